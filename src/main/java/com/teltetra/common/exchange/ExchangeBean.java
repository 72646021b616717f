/*
 * Carries one request and its result between ExchangeBase and a listener: url and postContent go
 * in, and callBackContent and state come back. action identifies the request in onCancelLoad.
 * ExchangeBase.start clones the bean before handing it to the worker, so callbacks receive the
 * copy rather than the caller's instance.
 */
package com.teltetra.common.exchange;

public class ExchangeBean implements Cloneable {

    /**
     * Stays "0" unless the request fails, when the worker sets it to "-1".
     */
    public String state = "0";

    public String url;

    public String postContent;

    public String callBackContent;

    public String action = "";

    public Object contextObj;

    public Object parseBeanClass;

    public String getAction() {
        return action;
    }

    public String getCallBackContent() {
        return callBackContent;
    }

    public Object getContextObj() {
        return contextObj;
    }

    public Object getParseBeanClass() {
        return parseBeanClass;
    }

    public String getPostContent() {
        return postContent;
    }

    public String getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCallBackContent(String callBackContent) {
        this.callBackContent = callBackContent;
    }

    public void setContextObj(Object contextObj) {
        this.contextObj = contextObj;
    }

    public void setParseBeanClass(Object parseBeanClass) {
        this.parseBeanClass = parseBeanClass;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Object clone() {
        ExchangeBean obj = null;
        try {
            obj = (ExchangeBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
