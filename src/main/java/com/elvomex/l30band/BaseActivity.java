package com.elvomex.l30band;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.elvomex.l30band.view.utils.LoadingProgressDialog;
import com.teltetra.common.WWBaseActivity;

/**
 * Base of the app's activities (except MainActivity): a loading dialog, and the ALL_FINISH
 * broadcast that closes every open BaseActivity, e.g. the setup screens once binding is done.
 */
public class BaseActivity extends WWBaseActivity {

	/** Broadcast action: every BaseActivity finishes on it. */
	public static final String ALL_FINISH = "com.elvomex.l30band.ALL_FINISH";

	protected LoadingProgressDialog loadingProgressDialog;

	private final BroadcastReceiver allFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog exists only from onCreate on, so showLoadDialog and dismissDialog must not be
		// called earlier.
		loadingProgressDialog = new LoadingProgressDialog(this);
		IntentFilter filter = new IntentFilter(ALL_FINISH);
		// From API 33 on, the exported flag can be passed. RECEIVER_NOT_EXPORTED lets only this
		// app's own broadcasts (and the system's) reach the receiver, so no other app can close
		// these screens.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(allFinishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(allFinishReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate. Without it, the receiver would outlive the
		// activity and call finish() on a destroyed instance.
		unregisterReceiver(allFinishReceiver);
		super.onDestroy();
	}

	public void showLoadDialog() {
		showLoadDialog(getResourcesString(R.string.Loading));
	}

	public void showLoadDialog(String msg) {
		loadingProgressDialog.setMessage(msg);
		loadingProgressDialog.show();
	}

	public void dismissDialog() {
		loadingProgressDialog.dismiss();
	}

	public String getResourcesString(int resId) {
		return getResources().getString(resId);
	}
}
