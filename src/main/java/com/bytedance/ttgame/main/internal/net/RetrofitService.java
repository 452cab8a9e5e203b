package com.bytedance.ttgame.main.internal.net;

import com.bytedance.retrofit2.SsCallAdapterFactory;
import com.bytedance.ttgame.main.internal.SdkConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the account server's HTTP client from the SDK settings.
 */
public class RetrofitService implements IRetrofitService {

    private final SdkConfig sdkConfig;

    public RetrofitService(SdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    @Override
    public IRetrofit createAccountGsdkRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(sdkConfig.accountHost)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new SsCallAdapterFactory())
                .build();
        return retrofit::create;
    }

    @Override
    public boolean useAccountPrivatizationHost() {
        return sdkConfig.useAccountPrivatizationHost;
    }
}
