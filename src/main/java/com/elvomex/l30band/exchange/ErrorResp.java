/*
 * Describes a failed request; msg and headers may be null depending on where it failed.
 */
package com.elvomex.l30band.exchange;

import org.apache.http.Header;

public class ErrorResp {
	//状态码，请求数据编码失败时为 -1
    public int statusCode;
    /**
     * 错误信息
     */
    public String msg;

    public Header[] headers;
}
