/*
 * Small replacement for xUtils 2.x, written for this project from the app's calls; not the
 * original library. Holds the request methods HttpUtils.send takes.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        /**
         * Only GET, unlike xUtils, which also has POST and others.
         */
        GET
    }
}
