/*
 * Sends a request object as an HTTP POST and turns the JSON reply into a typed response for a
 * ResultListener. post first encodes the request with K1Util, and on failure it reports an error
 * at once and skips the network. Otherwise it posts through one lazily created AsyncHttpClient,
 * and the handler either parses the body with a shared Gson into the caller's class or builds an
 * ErrorResp from status code and headers.
 */
package com.elvomex.l30band.exchange;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.elvomex.l30band.exchange.reqresp.base.BaseReq;
import com.elvomex.l30band.exchange.reqresp.base.BaseResp;
import com.elvomex.l30band.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class CommentAsyncHttpClient {

    /**
     * Created on first use by getAsyncHttpClient and then reused, so the user agent is set only
     * once.
     */
    private static AsyncHttpClient sClient;
    /**
     * One Gson serves every response; Gson instances can be shared across threads.
     */
    private static Gson sGson = new Gson();

    /**
     * 异步的POST请求
     *
     */
    public static <Req extends BaseReq, Resp extends BaseResp> void post(Context context,
                                                                         String url, Req req,
                                                                         final Class<Resp> clsResp,
                                                                         final ResultListener<Resp> resultListener) {


        /**
         * 将请求对象压缩编码
         */
        ByteArrayEntity byteArrayEntity = null;
        try {
            byteArrayEntity = new ByteArrayEntity(K1Util.gzipAndEncode(req));
        } catch (IOException e) {
            e.printStackTrace();
            // An encoding failure goes to the same listener as an HTTP failure, with status code
            // -1, and the return keeps a null entity from being posted.
            handleIOException(resultListener, e);
            return;
        }
        System.out.println("--------------1");
        System.out.println("--------------url:" + url);
        // The handler's callbacks run after the request finishes, so post returns before any
        // result is known.
        getAsyncHttpClient().post(context, url,byteArrayEntity, "application/json",new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                /**
                 * 输出获取到的数据
                 */
                Logger.msg( "response JSONObject data:" + response.toString());

                Resp resp = null;
                try {
                    // Parsing goes through the body's string form; if it does not fit clsResp, the
                    // exception becomes an ErrorResp carrying the real HTTP status and headers, so
                    // a 200 reply can still reach onFailed.
                    resp = sGson.fromJson(response.toString(), clsResp);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorResp errorResp = new ErrorResp();
                    errorResp.statusCode = statusCode;
                    errorResp.headers = headers;
                    errorResp.msg = e.getMessage();
                    resultListener.onFailed(errorResp);
                    return;
                }
                resultListener.onSuccess(resp);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // throwable may be null here, in which case the catch logs a placeholder message
                // instead of letting the exception escape before onFailed is called.
                try {
                    System.out.println("失败");
                    throwable.printStackTrace();
                    System.out.println("++++");
                    if (errorResponse != null) {
                        Logger.msg( "response error JSONObject data:" + errorResponse.toString());
                    } else {
                        Logger.msg( "response error JSONObject data:返回为null");
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Logger.msg( "response error JSONObject data:数据获取异常");
                }
                // Unlike the parse failure, msg stays null here; only status code and headers
                // describe the error.
                ErrorResp errorResp = new ErrorResp();
                errorResp.statusCode = statusCode;
                errorResp.headers = headers;
                resultListener.onFailed(errorResp);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.msg( "response error String data:" + responseString);
                // The cast picks the JSONObject overload for null, so string-bodied failures reach
                // the listener through the same path.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }


        });
    }

    private static AsyncHttpClient getAsyncHttpClient() {
        if (sClient == null) {
            sClient = new AsyncHttpClient();
            sClient.setUserAgent("Mozilla/5.0 (Linux; Android 4.2.1; en-us; Nexus " +
                    "5 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18" +
                    ".0.1025.166 Mobile Safari/535.19");
        }
        return sClient;
    }

    private static <Resp extends BaseResp> void handleIOException(ResultListener<Resp>
                                                                          resultListener,
                                                                  IOException ex) {
        // No response exists at this point, so headers stay null.
        ErrorResp errorResp = new ErrorResp();
        errorResp.statusCode = -1;
        errorResp.msg = ex.getMessage();
        resultListener.onFailed(errorResp);
    }

    private static byte[] inputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;

        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }

        byte[] results = bytestream.toByteArray();
        bytestream.close();
        return results;
    }

}
