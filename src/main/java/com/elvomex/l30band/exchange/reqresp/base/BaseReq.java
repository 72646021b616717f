/*
 * Empty base type that bounds which objects CommentAsyncHttpClient.post accepts.
 */
package com.elvomex.l30band.exchange.reqresp.base;

public class BaseReq {
}
