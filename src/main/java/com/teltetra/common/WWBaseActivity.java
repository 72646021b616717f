/*
 * Base activity that serves as the listener for its own ExchangeBase and drives an optional
 * loading dialog from the request callbacks. onCreate builds the ExchangeBase and beforeThreadRun
 * shows the dialog. onAfterUIRun or onCancelLoad hides it once getConnectCount() reaches zero, so
 * overlapping requests share one dialog. Dismissing the dialog, by the user or by this code, calls
 * exchangeBase.stop() through ActivityDismissListener, and so does onPause, so any results still
 * in flight are then reported through onCancelLoad.
 */
package com.teltetra.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.teltetra.common.exchange.ExchangeBase;
import com.teltetra.common.exchange.ExchangeBean;
import com.teltetra.common.exchange.IExchangeListener;
import com.teltetra.common.utils.LogUtil;

/**
 * setDialogIsShow(boolean isShow)方法调用后，将覆盖自行定义的加载框设置。
 *
 */
public class WWBaseActivity extends Activity implements IExchangeListener {

    public ExchangeBase exchangeBase;

    private Dialog loadingDialog;

    /**
     * When false, the callbacks neither show nor dismiss the dialog, so turning it off while the
     * dialog is up leaves it showing until onDestroy.
     */
    private boolean dialogIsShow = true;

    @Override
    public void beforeThreadRun() {
        LogUtil.d(WWBaseActivity.class.getSimpleName(), "调用beforeThreadRun()：之前");
        if (dialogIsShow && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public boolean isDialogIsShow() {
        return dialogIsShow;
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        LogUtil.d(WWBaseActivity.class.getSimpleName(), "调用onAfterUIRun()：之后");
        // Example: two overlapping requests give a count of 2; the first result lowers it to 1 and
        // keeps the dialog, the second lowers it to 0 and dismisses it.
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCancelLoad(String actionUrl) {
        LogUtil.d(WWBaseActivity.class.getSimpleName(), "接口" + '"' + actionUrl + '"' + "取消加载成功");
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exchangeBase = new ExchangeBase();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onParseDataRun(ExchangeBean exchangeBean) {
        LogUtil.d(WWBaseActivity.class.getSimpleName(), "调用onParseDataRun()：之中");
    }

    @Override
    protected void onPause() {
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
        this.loadingDialog.setOnDismissListener(new ActivityDismissListener(this));
    }

}
