package com.bytedance.ttgame.module.account;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.module.account.api.IAccountErrorHandleService;

/**
 * Turns client-side faults and failed requests into the SDK's errors.
 */
public class AccountErrorHandleService implements IAccountErrorHandleService {

    public static final int CLIENT_ERROR_CODE = -105001;
    public static final int NETWORK_ERROR_CODE = -103001;

    @Override
    public ClientError getClientError() {
        return message -> new GSDKError(CLIENT_ERROR_CODE, "Client error: " + message);
    }

    @Override
    public NetworkError getNetworkError() {
        return throwable -> new GSDKError(NETWORK_ERROR_CODE, "Network error, please check your connection and try again",
                NETWORK_ERROR_CODE, String.valueOf(throwable), null);
    }
}
