package com.bytedance.ttgame.channel.account.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.channel.account.SdkUserInfo;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Tag;

/**
 * The account server's login endpoints; the flag travels with the request as its tag.
 */
public interface LoginApi {
    @POST("gsdk/account/login")
    Call<SdkUserInfo> login(@Tag Boolean addCommonParams, @Body Map<String, Object> request);

    @POST("gsdk/account/privatization/login")
    Call<SdkUserInfo> loginPrivatization(@Tag Boolean addCommonParams, @Body Map<String, Object> request);
}
