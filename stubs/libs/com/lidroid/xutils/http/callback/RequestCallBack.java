/*
 * Small replacement for xUtils 2.x, written for this project from the app's calls; not the
 * original library. Receives a request's progress and outcome, always on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Has no onCancelled, unlike xUtils' RequestCallBack.
 */
public abstract class RequestCallBack<T> {

    /** Called once before the request is made. */
    public void onStart() {
    }

    /** Bytes received so far (current) of total; total is -1 when the server gives no length. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
