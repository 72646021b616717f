/*
 * Builds a dialog with the given theme and sets the supplied view as its content.
 */
package com.elvomex.l30band.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 以给定View为内容的对话框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, View contentView, int themeResId) {
		super(context, themeResId);
		// The content is set here, so the dialog is ready to show as soon as it is constructed.
		setContentView(contentView);
	}
}
