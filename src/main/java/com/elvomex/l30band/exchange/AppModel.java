/*
 * Packs caller values into request objects and posts them through CommentAsyncHttpClient from one
 * shared instance; results arrive later through the caller's ResultListener, not as a return
 * value.
 */
package com.elvomex.l30band.exchange;

import android.content.Context;

import com.elvomex.l30band.exchange.reqresp.HeaderUploadReq;
import com.elvomex.l30band.exchange.reqresp.HeaderUploadResp;

public class AppModel  {

    private static AppModel instance;
    private Context mContext;

    /**
     * Only the first call stores ctx; later calls get the same object and their context is
     * ignored.
     */
    public static AppModel getInstance(Context ctx) {
        if(instance == null) {
            instance = new AppModel();
            instance.mContext = ctx;
        }
        return instance;
    }


    /**
     * 用户头像上传
     *
     * @param userId
     * @param img
     * @param imgTye         图片后缀
     * @param resultListener
     */
    public void userHeaderUpload(String userId, String img, String imgTye, ResultListener<HeaderUploadResp> resultListener) {
        HeaderUploadReq req = new HeaderUploadReq();
        req.userId = userId;
        req.image = img;
        req.imageSuffix=imgTye;
        CommentAsyncHttpClient.post(mContext, Common.URL_USER_HEADER, req, HeaderUploadResp.class, resultListener);
    }


}
