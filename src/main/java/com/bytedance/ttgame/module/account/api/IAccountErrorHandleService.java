package com.bytedance.ttgame.module.account.api;

import com.bytedance.ttgame.base.GSDKError;

public interface IAccountErrorHandleService {
    ClientError getClientError();

    NetworkError getNetworkError();

    interface ClientError {
        GSDKError createGSDKError(String message);
    }

    interface NetworkError {
        GSDKError createGSDKError(Throwable throwable);
    }
}
