/*
 * Reply to an image upload; Gson fills data from the JSON body.
 */
package com.elvomex.l30band.exchange.reqresp;

import com.elvomex.l30band.exchange.reqresp.base.BaseResp;

public class HeaderUploadResp extends BaseResp {


    public Data data;

   public class Data
   {
       public String imgUrl;
   }


}
