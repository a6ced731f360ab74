/*
 * Retrofit service with a single POST call that sends a RequestFormat body to the channel endpoint
 * and returns an EncryptResponseFormat envelope.
 */
package com.transsion.gamecore.api;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;
import com.transsion.gamecore.httprequest.CoreUrls;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ChannelApi {
    @POST(CoreUrls.CHANNEL)
    Call<EncryptResponseFormat> requestFirstPlatform(@Body RequestFormat data);
}
