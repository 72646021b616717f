package com.teltetra.common.utils;

import android.os.AsyncTask;

public class ThreadTask {

	/**
	 * 异步任务回调，由 {@link SyncTaskSimpleWrap} 调用
	 */
	public interface OnThreadTask {

		/** 任务开始前，UI线程 */
		void beforeThreadRun();

		/** 后台线程 */
		void onThreadRun() throws Exception;

		/** 任务结束后，UI线程 */
		void onAfterUIRun();
	}

	/**
	 * 包装简单的异步方式
	 *
	 */
	public class SyncTaskSimpleWrap extends AsyncTask< Void, Void, Void> {

		private OnThreadTask callback;

		public SyncTaskSimpleWrap(OnThreadTask task) {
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
}
