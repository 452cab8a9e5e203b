package com.bytedance.ttgame.main.internal.net;

public interface IRetrofitService {
    IRetrofit createAccountGsdkRetrofit();

    boolean useAccountPrivatizationHost();
}
