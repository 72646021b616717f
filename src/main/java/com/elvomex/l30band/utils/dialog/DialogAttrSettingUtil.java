/*
 * Places a dialog window at the bottom of the screen, makes it as wide as the application's
 * SCREEN_WIDTH and gives it the dialogWindowAnim animation.
 */
package com.elvomex.l30band.utils.dialog;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;

/**
 * {@link Window window}设置Dialog的属性和动画
 */
public class DialogAttrSettingUtil {

    /**
     * 正常显示Dialog,显示在底部
     */
    public static void setDialogShowStyle(Window window){
        // 显示在底部，底部的弹窗
        window.setGravity(Gravity.BOTTOM);

        // The attributes are read, changed and written back with setAttributes so the new width
        // takes effect.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = L30BandApplication.getInstance().SCREEN_WIDTH;

        window.setAttributes(lp);
        //弹出动画
        window.setWindowAnimations(R.style.dialogWindowAnim);
    }
}
