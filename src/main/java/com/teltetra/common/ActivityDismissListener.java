/*
 * Stops the activity's ExchangeBase whenever its loading dialog is dismissed, so results still
 * pending arrive through onCancelLoad.
 */
package com.teltetra.common;

import android.content.DialogInterface;

final class ActivityDismissListener implements DialogInterface.OnDismissListener {

    private WWBaseActivity activity;

    ActivityDismissListener(WWBaseActivity activity){
        this.activity = activity;
    }

    public final void onDismiss(final DialogInterface dialog) {
        this.activity.exchangeBase.stop();
    }

}
