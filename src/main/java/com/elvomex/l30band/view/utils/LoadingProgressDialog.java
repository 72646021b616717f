package com.elvomex.l30band.view.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog of BaseActivity and BaseFragment: a spinner with a message. Back cancels it.
 */
public class LoadingProgressDialog extends Dialog {

	private TextView messageText;

	public LoadingProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		messageText = new TextView(context);
		messageText.setPadding(padding, 0, 0, 0);
		layout.addView(messageText);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}
}
