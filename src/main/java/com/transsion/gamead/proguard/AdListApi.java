/*
 * Retrofit declaration of the ad-list endpoint: a POST to CoreUrls.ADLIST whose body is the
 * encrypted RequestFormat and whose reply is an EncryptResponseFormat.
 */
package com.transsion.gamead.proguard;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;
import com.transsion.gamecore.httprequest.CoreUrls;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AdListApi {
    @POST(CoreUrls.ADLIST)
    Call<EncryptResponseFormat> requestAdList(@Body RequestFormat request);
}
