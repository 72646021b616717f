/*
 * Compares the version passed in with the server firmware version stored in the app's shared
 * preferences and reports the result through UpdateCallBack. Both strings are parsed as decimal
 * numbers. If the passed version is lower, a dialog offers download (onOk) or cancel (onCancel);
 * otherwise onUnUpdate is called at once.
 */
package com.elvomex.l30band.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;

public class CheckIsUpdateUtil {

public static void checkVersion(Activity activity, String version, UpdateCallBack updateCallBack) {
	Log.e("软件版本", "软件版本号为:" + version);
	if (!TextUtils.isEmpty(version)) {
		String server_version = L30BandApplication.getInstance().sp.getString(
				"server.firmware.version", "");
		// An empty stored version throws here like any non-numeric text; the exception is printed
		// and no callback runs, the same as for an empty or null version passed in.
		try {
			double sver = Double.parseDouble(server_version);
			double bver = Double.parseDouble(version);
			// The comparison is numeric, so a device version of "1.2" against a server version of
			// "1.10" is 1.2 > 1.1 and onUnUpdate fires.
			if (bver < sver) {
				Logger.msg("***********************版本小于" + sver);
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.create();
				alertDialog.setMessage(activity
						.getString(R.string.Firmware_upgrade_required));
				// With cancel disabled, the dialog is left only through its two buttons, and each
				// button reports back.
				alertDialog.setCancelable(false);
				alertDialog.setButton(activity
						.getString(R.string.Download_now),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												 int which) {
								updateCallBack.onOk();
							}
						});
				alertDialog.setButton2(activity
						.getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												 int which) {
								updateCallBack.onCancel();
							}
						});
				alertDialog.show();
			} else {
				updateCallBack.onUnUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

public interface UpdateCallBack {
	void onUnUpdate();

	void onOk();

	void onCancel();
}
}
