/*
 * Callback receiving either the parsed response or an ErrorResp for one request.
 */
package com.elvomex.l30band.exchange;

import com.elvomex.l30band.exchange.reqresp.base.BaseResp;

public interface ResultListener<T extends BaseResp> {
    void onSuccess(T resp);
    void onFailed(ErrorResp error);
}
