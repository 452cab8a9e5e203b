/*
 * Sends an activation code through the account login endpoint and reports the outcome to the UI
 * through three single-shot events: needLoad toggles a loading state, message carries an error
 * text, and closeEvent signals success. verifyActivationCode adds the code to the shared parameter
 * map, picks the private-host or regular login call, and enqueues it. The callback stores the
 * resulting SdkUserInfo, which callers then read through getSdkUserInfo. Any extra request
 * parameters must be set through setParamsMap before verifyActivationCode, because the code is
 * written into that same map.
 */
package com.bytedance.ttgame.channel.activationcode.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.channel.account.SdkUserInfo;
import com.bytedance.ttgame.channel.account.api.LoginApi;
import com.bytedance.ttgame.channel.account.dialog.ActivationCodeLog;
import com.bytedance.ttgame.channel.account.ui.SingleLiveEvent;
import com.bytedance.ttgame.channel.event.AppLogEventUtils;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;
import com.bytedance.ttgame.module.account.api.IAccountErrorHandleService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivationCodeViewModel extends AndroidViewModel {

    /**
     * Only stored and returned here; nothing in this class reads it, so its meaning depends on
     * callers.
     */
    private boolean isCancel = false;
    private SingleLiveEvent<Boolean> needLoad = new SingleLiveEvent<>();
    private SingleLiveEvent<String> message = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> closeEvent = new SingleLiveEvent<>();
    private LoginApi loginApi;
    /**
     * Null until the first response or failure arrives; each later request replaces it.
     */
    private SdkUserInfo sdkUserInfo;
    /**
     * Request body for the login call. verifyActivationCode creates it when null and adds
     * activation_code to it, so a map passed to setParamsMap is modified in place.
     */
    private Map<String, Object> paramsMap;

    public void setParamsMap(Map<String, Object> paramsMap) {
        this.paramsMap = paramsMap;
    }

    public ActivationCodeViewModel(@NonNull Application application) {
        super(application);
        IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
        // The API proxy is built once per view model and reused for every verification.
        loginApi = retrofitService.createAccountGsdkRetrofit()
                .create(LoginApi.class);
    }

    public SingleLiveEvent<String> getMessage() {
        return message;
    }

    public SingleLiveEvent<Boolean> getNeedLoad() {
        return needLoad;
    }

    public SingleLiveEvent<Boolean> getCloseEvent() {
        return closeEvent;
    }

    public SdkUserInfo getSdkUserInfo() {
        return sdkUserInfo;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    public void verifyActivationCode(String code) {
        AppLogEventUtils.sendAggLoginCall();
        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }
        paramsMap.put("activation_code", code);
        // postValue is used for all events because the Retrofit callbacks may run off the main
        // thread. The loading state is switched on before the call is made and switched off in
        // both callbacks.
        needLoad.postValue(true);
        Call<SdkUserInfo> sdkUserInfoCall;
        IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
        // The service is asked on every call, so a change of host setting takes effect on the next
        // verification.
        if (retrofitService.useAccountPrivatizationHost()) {
            sdkUserInfoCall = loginApi.loginPrivatization(true, paramsMap);
        } else {
            sdkUserInfoCall = loginApi.login(true, paramsMap);
        }
        sdkUserInfoCall.enqueue(new Callback<SdkUserInfo>() {
            @Override
            public void onResponse(Call<SdkUserInfo> call, SsResponse<SdkUserInfo> response) {
                needLoad.postValue(false);
                if (response.body() != null) {
                    sdkUserInfo = response.body();
                    String logId = getTTLogId(response);
                    sdkUserInfo.setTtLogId(logId);
                    // A body with code 0 counts as success and closes the screen. Any other code
                    // shows the server's message and keeps the screen open; for example, code 1
                    // posts response.body().getMessage().
                    if (response.body().getCode() != 0) {
                        ActivationCodeLog.verifyActivationCodeResult(0);
                        message.postValue(response.body().getMessage());
                    } else {
                        ActivationCodeLog.verifyActivationCodeResult(1);
                        closeEvent.postValue(true);
                    }
                } else {
                    // An empty body is turned into a client error. sdkUserInfo still gets set so
                    // callers see a code and message, and no verification result is logged on this
                    // path.
                    GSDKError gsdkError = ModuleManager.INSTANCE.getService(IAccountErrorHandleService.class).getClientError().createGSDKError("response body is null");
                    sdkUserInfo = new SdkUserInfo();
                    sdkUserInfo.setCode(gsdkError.getCode());
                    sdkUserInfo.setMessage(gsdkError.getMessage());
                    message.postValue(gsdkError.getMessage());
                }
            }

            @Override
            public void onFailure(Call<SdkUserInfo> call, Throwable throwable) {
                // Transport failures are mapped to a network error. The loading state is cleared
                // and the error text shown, mirroring the empty-body path.
                GSDKError gsdkError = ModuleManager.INSTANCE.getService(IAccountErrorHandleService.class).getNetworkError().createGSDKError(throwable);
                needLoad.postValue(false);
                message.postValue(gsdkError.getMessage());
                sdkUserInfo = new SdkUserInfo();
                sdkUserInfo.setCode(gsdkError.getCode());
                sdkUserInfo.setMessage(gsdkError.getMessage());
            }
        });
    }


    /**
     * Scans every response header for x-tt-logid, ignoring case. If several match, the last one
     * wins: headers X-TT-LOGID: a then x-tt-logid: b give b. Returns null for a null response, no
     * headers, or no match.
     */
    public static String getTTLogId(SsResponse ssResponse) {
        if (ssResponse == null) {
            return null;
        }
        String logid = null;
        //获取TTlog-id
        List<Header> headerList = ssResponse.headers();
        if (headerList != null && headerList.size() > 0) {
            for (Header header : headerList) {
                if ("x-tt-logid".equalsIgnoreCase(header.getName())) {
                    logid = header.getValue();
                }
            }
        }
        return logid;
    }
}
