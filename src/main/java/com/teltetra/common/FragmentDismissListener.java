/*
 * Stops a WWBaseFragment's ExchangeBase when its loading dialog closes; the fragment's
 * exchangeBase must already exist, as created in onCreate.
 */
package com.teltetra.common;

import android.content.DialogInterface;

final class FragmentDismissListener implements DialogInterface.OnDismissListener {

    private WWBaseFragment fragment;

    FragmentDismissListener(WWBaseFragment fragment){
        this.fragment = fragment;
    }

    public final void onDismiss(final DialogInterface dialog) {
        this.fragment.exchangeBase.stop();
    }

}
