/*
 * Base fragment that serves as the listener for its own ExchangeBase and shows a loading dialog
 * from beforeThreadRun until getConnectCount() drops to zero in onAfterUIRun or onCancelLoad.
 * ExchangeBase.start takes its Context from getActivity(), so requests should start while the
 * fragment is attached. onPause, and any dismissal of the dialog through FragmentDismissListener,
 * call stop(), after which results in flight come back through onCancelLoad.
 */
package com.teltetra.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltetra.common.exchange.ExchangeBase;
import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.exchange.IExchangeListener;
import com.teltetra.common.utils.LogUtil;

public class WWBaseFragment extends Fragment implements IExchangeListener {

    public ExchangeBase exchangeBase;

    private Dialog loadingDialog;

    private boolean dialogIsShow = true;

    @Override
    public void beforeThreadRun() {
        LogUtil.d(WWBaseFragment.class.getSimpleName(), "调用beforeThreadRun()：之前");
        if (dialogIsShow && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public boolean isDialogIsShow() {
        return dialogIsShow;
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        LogUtil.d(WWBaseFragment.class.getSimpleName(), "调用onAfterUIRun()：之后");
        // The count has already been lowered for this result, so the dialog stays up while other
        // requests of this fragment are still outstanding.
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCancelLoad(String actionUrl) {
        LogUtil.d(WWBaseFragment.class.getSimpleName(), "接口" + '"' + actionUrl + '"' + "取消加载成功");
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exchangeBase = new ExchangeBase();
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Dismissing here also fires FragmentDismissListener, which stops the exchange before
            // the fragment is torn down.
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onParseDataRun(ExchangeBean exchangeBean) {
        LogUtil.d(WWBaseFragment.class.getSimpleName(), "调用onParseDataRun()：之中");
    }

    @Override
    public void onPause() {
        super.onPause();
        exchangeBase.stop();
    }

    public void setDialogIsShow(boolean dialogIsShow) {
        this.dialogIsShow = dialogIsShow;
    }

    public void setLoadingDialog(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
        // loadingDialog must not be null, and this replaces any dismiss listener the dialog
        // already had.
        this.loadingDialog.setOnDismissListener(new FragmentDismissListener(this));
    }

}
