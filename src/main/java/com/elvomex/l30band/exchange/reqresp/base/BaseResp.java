/*
 * Common reply fields that every response class extends, set by Gson parsing.
 */
package com.elvomex.l30band.exchange.reqresp.base;

public class BaseResp {
    public int result;
    public String message;
}
