package com.teltetra.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示提示信息，同一时间只显示一个Toast
 */
public class ToastUtils {

	/**
	 * The toast on screen; a new message cancels it, so messages never queue up.
	 */
	private static Toast toast;

	public static void showTextToast(Context context, String msg) {
		showTextToast(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * @param duration Toast.LENGTH_SHORT/LENGTH_LONG, or a time in ms: anything over 2000 ms
	 *            shows as LENGTH_LONG
	 */
	public static void showTextToast(Context context, String msg, int duration) {
		int length = (duration == Toast.LENGTH_LONG || duration > 2000) ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT;
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), msg, length);
		toast.show();
	}
}
