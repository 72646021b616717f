/*
 * Small replacement for xUtils 2.x, written for this project from the app's calls; not the
 * original library. Why a request failed: an error status from the server or an I/O error.
 */
package com.lidroid.xutils.exception;

/**
 * Carries no exception code, unlike xUtils' HttpException.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
