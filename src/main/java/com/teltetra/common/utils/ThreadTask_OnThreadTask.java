package com.teltetra.common.utils;

/**
 * 异步任务回调，由 {@link ThreadTask$SyncTaskSimpleWrap} 调用
 */
public interface ThreadTask_OnThreadTask {

	/** 任务开始前，UI线程 */
	void beforeThreadRun();

	/** 后台线程 */
	void onThreadRun() throws Exception;

	/** 任务结束后，UI线程 */
	void onAfterUIRun();
}
