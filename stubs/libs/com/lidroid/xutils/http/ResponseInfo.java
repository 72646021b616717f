/*
 * Small replacement for xUtils 2.x, written for this project from the app's calls; not the
 * original library. What a finished request hands to RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

/**
 * Holds only the result; xUtils' ResponseInfo also gives the status code.
 */
public final class ResponseInfo<T> {

    /** The response body as text for HttpUtils.send, the written file for HttpUtils.download. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
