/*
 * Stops a WWBaseFragmentActivity's ExchangeBase when its loading dialog closes, so later request
 * results go to onCancelLoad instead of onAfterUIRun.
 */
package com.teltetra.common;

import android.content.DialogInterface;

final class FragmentActivityDismissListener implements DialogInterface.OnDismissListener {

    private WWBaseFragmentActivity activity;

    FragmentActivityDismissListener(WWBaseFragmentActivity activity){
        this.activity = activity;
    }

    public final void onDismiss(final DialogInterface dialog) {
        this.activity.exchangeBase.stop();
    }

}
