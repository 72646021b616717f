/*
 * Request body for a user image upload, filled by AppModel.userHeaderUpload.
 */
package com.elvomex.l30band.exchange.reqresp;

import com.elvomex.l30band.exchange.reqresp.base.BaseReq;

public class HeaderUploadReq extends BaseReq {

    public String userId;
    public String image;
    public String imageSuffix;

}
