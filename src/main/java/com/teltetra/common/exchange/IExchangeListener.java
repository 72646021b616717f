/*
 * Callbacks ExchangeBase makes for each request; only onParseDataRun runs on the worker thread,
 * the rest on the Handler's thread.
 */
package com.teltetra.common.exchange;

public interface IExchangeListener {

    /**
     * 网络访问前所执行
     */
    void beforeThreadRun();

    /**
     * UI线程中所执行
     */
    void onAfterUIRun(ExchangeBean eb);

    /**
     * 取消加载所执行
     */
    void onCancelLoad(String action);

    /**
     * 二次解析线程所执行
     */
    void onParseDataRun(ExchangeBean eb);

}
