package com.elvomex.l30band;

import android.app.Activity;
import android.content.Context;

import com.elvomex.l30band.view.utils.LoadingProgressDialog;
import com.teltetra.common.WWBaseFragment;

import java.util.HashMap;

/**
 * Base of the tab fragments: the host context, a loading dialog, and a listener through which
 * MainActivity hands on back presses and activity results.
 */
public class BaseFragment extends WWBaseFragment {

	/**
	 * Called with args[0] = requestCode, args[1] = resultCode (Integers) and args[2] = the Intent
	 * or null.
	 */
	public interface OnfragmentListener {
		void mListener(Object... args);
	}

	/** Set in onAttach, so it is there before onCreate. */
	protected Context mContext;

	private LoadingProgressDialog loadingProgressDialog;

	private OnfragmentListener fragmentListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// The dialog is created here, against the host activity. showDialog, dismissDialog and
		// isDialogShow before onAttach would throw a NullPointerException.
		loadingProgressDialog = new LoadingProgressDialog(activity);
	}

	public void showDialog() {
		showDialog(getResourcesString(R.string.Loading));
	}

	public void showDialog(String msg) {
		loadingProgressDialog.setMessage(msg);
		loadingProgressDialog.show();
	}

	public void dismissDialog() {
		loadingProgressDialog.dismiss();
	}

	/** Whether the loading dialog is up; false once Back has cancelled it. */
	public boolean isDialogShow() {
		return loadingProgressDialog.isShowing();
	}

	public String getResourcesString(int resId) {
		// This reads mContext, so it only works after onAttach.
		return mContext.getResources().getString(resId);
	}

	public OnfragmentListener getFragmentListener() {
		return fragmentListener;
	}

	public void setFragmentListener(OnfragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	/**
	 * Sends the access token as a header with the following requests, as the server's JSON API
	 * expects.
	 */
	protected void setAccess_token(String access_token) {
		// All three headers are built again and handed over together on every call.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accept", "application/json");
		map.put("access_token", access_token);
		map.put("Content-Type", "application/json;charset=UTF-8");
		exchangeBase.setOtherParameterMap(map);
	}

	/**
	 * Throws NumberFormatException on text that is not a number, and NullPointerException on null.
	 */
	protected static double parseDouble(String value) {
		return Double.parseDouble(value);
	}
}
