/*
 * Runs HTTP requests on worker threads and reports them to an IExchangeListener on the thread
 * whose Looper this Handler was created on. start checks connectivity, raises connectCount and
 * posts message 1 with a copy of the bean. handleMessage calls beforeThreadRun and launches
 * MyThread, which fetches, calls onParseDataRun on the worker and posts message 3 back. The shared
 * active flag, cleared by stop and set by start, decides whether a result goes to onAfterUIRun or
 * onCancelLoad.
 */
package com.teltetra.common.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltetra.common.WWBaseActivity;
import com.teltetra.common.WWBaseFragment;
import com.teltetra.common.broadcast.NetworkBroadcastReceiver;
import com.teltetra.common.utils.LogUtil;
import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class ExchangeBase extends Handler {

    /**
     * Incremented in start and decremented on message 3, or on message 2 when a request is
     * cancelled before its thread starts.
     */
    private int connectCount;

    /**
     * Replaced by each accepted start call, so the latest caller receives callbacks for every
     * request still queued.
     */
    IExchangeListener listener;

    /**
     * Read when a worker runs, not when start is called; if non-null, it is passed to the GET and
     * type 2 POST calls.
     */
    HashMap otherParameterMap;

    String requestType = "1";

    private String netPrompt = "当前网络不可用";

    private Context context;

    /**
     * Shared by all requests of this instance: stop cancels everything in flight, and the next
     * start re-enables all of them.
     */
    private boolean active;
    public int getConnectCount() {
        return connectCount;
    }

    public String getRequestType() {
        return requestType;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            ExchangeBean eb = (ExchangeBean)msg.obj;
            switch (msg.what) {
                case 1:
                    listener.beforeThreadRun();
                // Case 1 falls through into case 2, so after beforeThreadRun the same branch
                // either starts the worker or cancels the request.
                case 2:
                    // When stopped before the thread starts, connectCount is lowered and
                    // onCancelLoad is called.
                    if(active)
                        new MyThread((ExchangeBean)msg.obj).start();
                    else {
                        connectCount--;
                        listener.onCancelLoad(eb.getAction());
                    }
                break;
                case 3:
                    // Example: with a count of 2, this result leaves 1, so a listener checking
                    // getConnectCount() == 0 keeps its dialog open.
                    connectCount--;
                    if(active)
                        listener.onAfterUIRun(eb);
                    else
                        listener.onCancelLoad(eb.getAction());
                return;
            }
        }catch(Exception e){
            // Exceptions from casts or listener callbacks are printed and dropped, after
            // connectCount may already have been lowered.
            e.printStackTrace();
        }
    }

    public class MyThread extends Thread {
        private ExchangeBean bean = null;

        public MyThread(ExchangeBean msg) {
            bean = msg;
        }

        @Override
        public void run() {
            // If the thread was interrupted or has no bean, no message 3 is posted, so
            // connectCount stays raised.
            if (!this.isInterrupted() && bean != null) {
                try {
                    // requestType is read now, so a change made after start affects requests that
                    // have not yet run; an unknown type only logs an error and still reports the
                    // bean.
                    if (requestType.equals("1")) {
                        if (otherParameterMap == null)
                            bean.setCallBackContent(NetWorkUtils.requestByGet(bean.getUrl()));
                        else
                            bean.setCallBackContent(NetWorkUtils.requestByGet(bean.getUrl(), otherParameterMap));
                    } else if (requestType.equals("2")) {
                        if (otherParameterMap == null)
                            bean.setCallBackContent(NetWorkUtils.requestByPost(bean.getUrl(), bean
                                    .getPostContent()));
                        else
                            bean.setCallBackContent(NetWorkUtils.requestByPost(bean.getUrl(), bean
                                    .getPostContent(), otherParameterMap));
                    } else if(requestType.equals("3")){
                        bean.setCallBackContent(NetWorkUtils.requestURLConnectionPost(bean.getUrl(), bean
                                .getPostContent()));
                    } else {
                        LogUtil.e(ExchangeBase.class.getSimpleName(), "没有设置请求方式");
                    }
                } catch (java.net.SocketTimeoutException e) {
                    // A failure sets state to -1 and leaves callBackContent unchanged, yet the
                    // bean is still parsed and reported below.
                    bean.setState("-1");
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    bean.setState("-1");
                    e.printStackTrace();
                } catch (IOException e) {
                    bean.setState("-1");
                    e.printStackTrace();
                } catch (Exception e) {
                    bean.setState("-1");
                    e.printStackTrace();
                }
                // onParseDataRun runs on this worker thread; sendMessage then hands message 3 to
                // handleMessage on the Handler's thread.
                listener.onParseDataRun(bean);
                Message msg = new Message();
                msg.what = 3;
                msg.obj = bean;
                sendMessage(msg);
            }
        }

    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNetPrompt(String netPrompt) {
        this.netPrompt = netPrompt;
    }

    public void setOtherParameterMap(HashMap otherParameterMap) {
        this.otherParameterMap = otherParameterMap;
    }

    public void setRequestType(String requestType) {
        if (requestType != null)
            this.requestType = requestType;
    }

    public void start(Object obj,ExchangeBean bean){
        Context tempContext;
        // A WWBaseActivity is its own Context and a WWBaseFragment uses getActivity(); any other
        // caller needs setContext first.
        if(obj instanceof  WWBaseActivity){
            tempContext = (Context)obj;
        } else if(obj instanceof WWBaseFragment){
            tempContext = ((WWBaseFragment) obj).getActivity();
        } else if(context != null){
            tempContext = context;
        } else {
            LogUtil.e(ExchangeBase.class.getSimpleName(), "请设置context对象后再调用");
            return;
        }
        // 0 means no broadcast has been received yet, so the type is queried here and cached in
        // the shared static.
        if(NetworkBroadcastReceiver.NETWORK_STATE == 0){
            NetworkBroadcastReceiver.NETWORK_STATE = NetWorkUtils.getConnectedType(tempContext);
        }
        // The request stops here, before connectCount is raised, so no callback fires.
        if (NetworkBroadcastReceiver.NETWORK_STATE == -1) {
            LogUtil.e(ExchangeBase.class.getSimpleName(), "当前网络不可用");
            ToastUtils.showTextToast(tempContext, netPrompt);
            return;
        }
        LogUtil.d(ExchangeBase.class.getSimpleName(), "请求地址：" + bean.getUrl());
        if (getRequestType().equals("1")) {
            LogUtil.d(ExchangeBase.class.getSimpleName(), "请求方式：GET");
        } else if (getRequestType().equals("2")) {
            LogUtil.d(ExchangeBase.class.getSimpleName(), "请求方式：POST");
            LogUtil.d(ExchangeBase.class.getSimpleName(), "POST参数：" + bean.getPostContent());
        } else if (getRequestType().equals("3")) {
            LogUtil.d(ExchangeBase.class.getSimpleName(), "请求方式：HTTPS-POST");
            LogUtil.d(ExchangeBase.class.getSimpleName(), "POST参数：" + bean.getPostContent());
        }
        if (obj instanceof IExchangeListener) {
            active = true;
            connectCount++;
            listener = (IExchangeListener) obj;
            // contextObj is set before cloning so the copy carries it; the clone is shallow, but
            // later field assignments on the caller's bean do not reach it.
            bean.setContextObj(obj);
            Message msg = new Message();
            msg.what = 1;
            // 拷贝一份新对象交给工作线程。
            msg.obj = bean.clone();
            sendMessage(msg);
        } else {
            LogUtil.e(ExchangeBase.class.getSimpleName(), "非法操作，当前类未实现onThreadListener接口");
        }
    }

    public void stop(){
        // Only clears the flag and does not interrupt workers; results still arriving go to
        // onCancelLoad.
        active = false;
    }
}
