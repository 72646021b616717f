/*
 * Shows a modal progress dialog that is built once per instance and reused. showDialog sets the
 * bar's maximum and the cancel behaviour and then shows the dialog; setPrograss moves the bar and
 * dimiss hides it. setProMax and setPrograss do nothing before the first showDialog, because the
 * bar is only looked up then.
 */
package com.elvomex.l30band.utils.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.elvomex.l30band.R;
import com.elvomex.l30band.utils.MyDialog;

/**
 * 自定义Dialog：DialogFirmwareUtil
 */
public class DialogFirmwareUtil {
    private MyDialog myDialog;
    private ProgressBar mProgressBar;

    public void showDialog(Activity activity, boolean cancelable, int max) {
        if (myDialog == null) {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_style, null);
            mProgressBar = ((ProgressBar) view.findViewById(R.id.progressBar1));
            myDialog = new MyDialog(activity, view, R.style.customDialog);
        }
        // The maximum is applied on every call, so a reused dialog can start a new range without
        // being rebuilt.
        setProMax(max);
        myDialog.setCancelable(cancelable);
        // Touches outside never close it; whether Back closes it depends on cancelable.
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
    }

    public void setProMax(int max) {
        if (mProgressBar != null) {
            mProgressBar.setMax(max);
        }
    }

    public void setPrograss(int currentProgress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(currentProgress);
        }
    }

    public void dimiss() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }
}
