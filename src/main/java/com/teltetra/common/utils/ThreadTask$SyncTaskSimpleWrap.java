package com.teltetra.common.utils;

import android.os.AsyncTask;

/**
 * 包装简单的异步方式
 *
 */
public class ThreadTask$SyncTaskSimpleWrap extends AsyncTask< Void, Void, Void> {

	/**
	 * Receives the task argument; the ThreadTask constructor argument is ignored and never stored.
	 */
	private ThreadTask_OnThreadTask callback;

	public ThreadTask$SyncTaskSimpleWrap(ThreadTask callback, ThreadTask_OnThreadTask task) {
		this.callback = task;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Exceptions are logged and swallowed, so onAfterUIRun still runs after a failed
		// background step.
		try {
			callback.onThreadRun();
		} catch (Exception e) {
			LogUtil.e("SyncTaskSimpleWrap", e.toString());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		callback.onAfterUIRun();
	}

	@Override
	protected void onPreExecute() {
		callback.beforeThreadRun();
	}
}
