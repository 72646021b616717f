/*
 * Shows a confirm dialog with a message and OK and Cancel buttons that report to an OkOrCancel
 * callback and then close the dialog. The view and window size are fixed on the first call for the
 * instance. A call made while the dialog is already showing changes nothing, so the current text
 * and callback stay in place.
 */
package com.elvomex.l30band.utils.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvomex.l30band.R;
import com.elvomex.l30band.utils.DimensionUtil;
import com.elvomex.l30band.utils.MyDialog;

/**
 * 自定义Dialog：DialogTipUtil
 */
public class DialogTipUtil {
    private MyDialog myDialog;
    private Button mBtnOk, mBtnCancel;
    private TextView mTvVersion;


    public void showDialog(Activity activity, boolean cancelable, String text, final OkOrCancel okOrCancel) {
        // Uses a 120 dp side margin and a 158 dp height.
        showDialog(activity, cancelable, text, 120, 158, okOrCancel);
    }

    public void showDialog(Activity activity, boolean cancelable, String text, int dialogMaiginWidth, int dialogHeight, final OkOrCancel okOrCancel) {
        // The margin and height arguments only matter on this first call; later calls reuse the
        // window size set here.
        if (myDialog == null) {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_firmware_update, null);
            mTvVersion = (TextView) view.findViewById(R.id.tv_version);
            mBtnOk = ((Button) view.findViewById(R.id.btn_ok));
            mBtnCancel = ((Button) view.findViewById(R.id.btn_cancel));

            myDialog = new MyDialog(activity, view, R.style.customDialog);
            Window parameDialog = myDialog.getWindow();

            WindowManager.LayoutParams lp = parameDialog.getAttributes();
            lp.width = DimensionUtil.getWidth(activity) - DimensionUtil.dip2px(activity, dialogMaiginWidth);
            lp.height = DimensionUtil.dip2px(activity, dialogHeight);
            parameDialog.setAttributes(lp);
        }
        // Skips everything while the dialog is showing, so a second request cannot overwrite the
        // text or callback of the one on screen.
        if (!myDialog.isShowing()) {
            mTvVersion.setText(text);

            // Both listeners are replaced on each fresh show so the buttons call the latest
            // okOrCancel, which must not be null. The callback runs before the dialog is
            // dismissed.
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okOrCancel.cancel();
                    dimiss();
                }
            });
            mBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okOrCancel.ok();
                    dimiss();
                }
            });

            myDialog.setCancelable(cancelable);
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.show();
        }
    }
    /**
     * Safe to call before the first show or after the dialog has already closed, because of the
     * null and isShowing checks.
     */
    public void dimiss() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    /**
     * ok-cancel自定义事件
     */
    public static interface OkOrCancel {
        public void ok();
        public void cancel();
    }
}
