/*
 * Logs a player in against the account server and keeps the shared config service in step with the
 * outcome. The verifyLogin overloads build a request map from device and config values, enqueue
 * it, and turn the reply into a UserInfoResult via getGSDKErrorFromServerErr and adapt. They then
 * branch to handleLoginSuccess or handleLoginFail. adapt writes the token, open id, region and
 * profile flags into IGameSdkConfigService. The failure path can hand off to an activation-code
 * view, whose answer goes back through handleActivationCodeVerify into the same success and
 * failure handlers. Token exchange, logout and a background read of the latest stored user sit
 * alongside, sharing the one retrofit instance.
 */
package com.bytedance.ttgame.channel.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.ttgame.account.R;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.channel.account.api.LoginApi;
import com.bytedance.ttgame.channel.account.pojo.VerifyLoginParams;
import com.bytedance.ttgame.channel.event.AppLogEventUtils;
import com.bytedance.ttgame.channel.osdk.OSDKDelegate;
import com.bytedance.ttgame.channel.utils.AccountUtil;
import com.bytedance.ttgame.channelapi.IChannelCallback;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.framework.module.util.SpUtil;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.ICoreInternalService;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.log.GLogPathData;
import com.bytedance.ttgame.main.internal.log.IGLogService;
import com.bytedance.ttgame.main.internal.net.IRetrofit;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;
import com.bytedance.ttgame.module.account.api.GAccountToast;
import com.bytedance.ttgame.module.account.api.IAccountErrorHandleService;
import com.bytedance.ttgame.module.account.api.LoginLogger;
import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.module.database.api.ConnectInfoDataNew;
import com.bytedance.ttgame.module.database.api.FusionUserInfoDao;
import com.bytedance.ttgame.module.database.api.FusionUserInfoData;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.rocketapi.account.ExchangeData;
import com.bytedance.ttgame.rocketapi.account.ExchangeTokenResponse;
import com.bytedance.ttgame.rocketapi.account.ExtraBindData;
import com.bytedance.ttgame.rocketapi.account.ExtraData;
import com.bytedance.ttgame.rocketapi.account.GameUserInfo;
import com.bytedance.ttgame.rocketapi.account.IAccountCallback;
import com.bytedance.ttgame.rocketapi.account.IAccountService;
import com.bytedance.ttgame.rocketapi.account.IExtraAccountCallback;
import com.bytedance.ttgame.rocketapi.account.ILoginInfoCallback;
import com.bytedance.ttgame.rocketapi.account.LatestUserInfo;
import com.bytedance.ttgame.rocketapi.account.UserInfo;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;
import com.bytedance.ttgame.rocketapi.account.internal.LoginEvent;
import com.bytedance.ttgame.sdk.module.core.internal.ServerErrorCodeMapping;
import com.bytedance.ttgame.sdk.module.ui.BaseDialog;
import com.bytedance.ttgame.sdk.module.ui.BaseDialogCancelable;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Each instance holds one retrofit client and an optional TTUserInfo that adapt copies into the
 * result's extra data. Every request in this class builds its LoginApi from that single client.
 */
public class AccountLoader {

    private static final String TAG = "gsdk_account_loader";

    /**
     * Used only to parse the JSON string the activation-code view hands back into an SdkUserInfo.
     */
    private Gson gson = new Gson();

    /**
     * Stays null when the no-arg constructor is used. In that case adapt skips all profile fields,
     * and the activation-code failure monitor is sent without a user id.
     */
    private TTUserInfo ttUserInfo = null;
    /**
     * Built once per loader from the retrofit service; every LoginApi in this class is created
     * from it.
     */
    private IRetrofit retrofit;

    /**
     * Keeps the profile so that adapt can fill nickname, avatar, bind data and similar fields into
     * ExtraData.
     */
    public AccountLoader(TTUserInfo ttUserInfo) {
        this.ttUserInfo = ttUserInfo;
        this.retrofit = ModuleManager.INSTANCE.getService(IRetrofitService.class).createAccountGsdkRetrofit();
    }

    /**
     * Leaves ttUserInfo null, so results carry only what the server reply and params provide.
     */
    public AccountLoader() {
        this.retrofit = ModuleManager.INSTANCE.getService(IRetrofitService.class).createAccountGsdkRetrofit();
    }

    /**
     * 校验 三方 token 并获取 sdk token
     *
     * @param activity
     * @param params   - client's params
     * @param callback - callback
     */
    public void verifyLogin(final Activity activity, final VerifyLoginParams params,
                            final IAccountCallback<UserInfoResult> callback,
                            final OpenVerfiyActivationCodeView openAction) {
        // Passes isSupportPoorNetwork false and isLogin true. A network failure is therefore
        // reported to the login-fail event and followed by resetUserInfo.
        verifyLogin(activity, params, callback, false, openAction,true);
    }

    /**
     * 校验 三方 token 并获取 sdk token
     *
     * @param activity
     * @param params   - client's params
     * @param callback - callback
     */
    public void verifyLogin(final Activity activity, final VerifyLoginParams params,
                     final IAccountCallback<UserInfoResult> callback,
                     final boolean isSupportPoorNetwork,
                     final OpenVerfiyActivationCodeView openAction,
                     final boolean isLogin) {
        // The log service may be absent, so it is looked up and null-checked before writing the
        // start trace.
        if(ModuleManager.INSTANCE.getService(IGLogService.class) != null) {
            ModuleManager.INSTANCE.getService(IGLogService.class).d("gsdk_account", new GLogPathData.Builder("login")
                    .setCurrentClass(getClass().getSimpleName())
                    .setCurrentMethod("verifyLogin")
                    .setCurrentLogic("start")
                    .build());
        }
        // Catches anything thrown while building or enqueuing the request. The catch block only
        // logs, dismisses the loading dialog and clears the logining flag; the callback is not
        // invoked from there.
        try {
            // Kept for the failure and activation-code handlers, which receive it along with the
            // request map.
            final long startTime = System.currentTimeMillis();
            // The aggregated login-call event is sent before the request is built, so it counts
            // attempts even when building throws.
            AppLogEventUtils.sendAggLoginCall();

            final LoginApi api = retrofit.create(LoginApi.class);
            // This same map is passed into handleLoginFail, where it reaches the activation-code
            // view's open method unchanged.
            Map<String, Object> request = new HashMap<>();
            request.put("iid", ModuleManager.INSTANCE.getService(IMainInternalService.class).getInstallId());
            request.put("device_id", ModuleManager.INSTANCE.getService(IMainInternalService.class).getDeviceId());
            request.put("adjust_id", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAdid());

            request.put("channel_id", params.getChannelId());
            request.put("data", params.getData());
            // is_quote is sent only when true; a false value leaves the key out of the request
            // entirely.
            if (params.isQuote()) {
                request.put("is_quote", params.isQuote());
            }
            request.put("login_id", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getLoginId());
            request.put("ui_flag", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag());
            // login_type is added only when the config holds a non-empty value, so an empty string
            // never reaches the server.
            if (!TextUtils.isEmpty(ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getLoginType())) {
                request.put("login_type", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getLoginType());
            }
            Call<SdkUserInfo> loginApiCall;
            // The privatization host switches to a separate endpoint; both endpoints take the same
            // flag and request map and return the same SdkUserInfo body.
            if (ModuleManager.INSTANCE.getService(IRetrofitService.class).useAccountPrivatizationHost()) {
                loginApiCall = api.loginPrivatization(true, request);
            } else {
                loginApiCall = api.login(true, request);
            }
            // The loading dialog appears only for a live activity on a bsdk channel with ui flag
            // 1. Each callback below checks the same condition before dismissing it, so show and
            // dismiss stay paired.
            if (activity != null && !activity.isFinishing()){
                if (isBsdkChannel() && ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag()==1){
                    AccountUtil.showDialog(activity);
                }
            }

            loginApiCall.enqueue(new Callback<SdkUserInfo>() {
                @Override
                public void onResponse(Call<SdkUserInfo> call, SsResponse<SdkUserInfo> response) {
                    if (activity != null && !activity.isFinishing()){
                        if (isBsdkChannel() && ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag() == 1){
                            AccountUtil.dissmissDialog(activity);
                        }
                    }
                    // A null body gives getGSDKErrorFromServerErr's -105999 error, and adapt then
                    // returns a result with no data, so this reply takes the failure branch.
                    UserInfoResult result = adapt(response.body(), params, getGSDKErrorFromServerErr(response.body()));
                    // The logining flag is cleared before any handler runs, including handlers
                    // that wait on a dialog.
                    ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setIsLogining(false);
                    // Success is judged on the mapped code. For example, server code 0 becomes
                    // GSDKError(0, msg, 0, msg), so getCode() is 0 and this branch is taken.
                    if (result.gsdkError.getCode() == 0) {
                        // On an OSDK login channel, success is reported only after
                        // OSDKDelegate.login succeeds. Its failure error replaces the server
                        // result, and a fresh result with no data goes to handleLoginFail.
                        if (OSDKDelegate.INSTANCE.isOSDKLoginChannel()) {
                            OSDKDelegate.INSTANCE.login(activity, response.body(), new ICallback<GSDKError>() {
                                @Override
                                public void onSuccess(GSDKError data) {

                                    handleLoginSuccess(result, callback, response.body().getData(), isLogin);
                                }

                                @Override
                                public void onFailed(GSDKError error) {
                                    UserInfoResult result = new UserInfoResult();
                                    result.gsdkError = error;
                                    handleLoginFail(activity, result, params, callback, openAction, isLogin, startTime, request, response);
                                }
                            });
                        }else if (activity != null && FlavorUtilKt.isI18nFlavor() && (result.data.getExtraData().getDeleteAccountStatus() == 2 || result.data.getExtraData().getDeleteAccountStatus() == 3) && ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag() == 1) {
                            // Only on the i18n flavor with ui flag 1 and delete-account status 2
                            // or 3 is the player asked whether to cancel the logoff. Any other
                            // status falls through to plain success.
                            Context context = ModuleManager.INSTANCE.getAppContext();
                            // The first action tries to cancel the logoff; the second treats the
                            // player's refusal as a login failure.
                            new BaseDialogCancelable(activity).show(context.getResources().getString(R.string.gsdk_account_logoff_tips), context.getResources().getString(R.string.gsdk_account_cancel_logoff), context.getResources().getString(R.string.gsdk_account_give_up), () -> {
                                try {
                                    // cancelLogoff is looked up by name on the account service implementation
                                    ModuleManager.INSTANCE.getService(IAccountService.class).getClass().getDeclaredMethod("cancelLogoff", IAccountCallback.class).invoke(ModuleManager.INSTANCE.getService(IAccountService.class), new IAccountCallback<GSDKError>() {
                                        @Override
                                        public void onSuccess(GSDKError gsdkError) {
                                            // The status is overwritten with 1 before success is
                                            // reported, so the game does not see the 2 or 3 that
                                            // triggered this dialog.
                                            if (result != null && result.data != null && result.data.getExtraData() != null) {
                                                result.data.getExtraData().setDeleteAccountStatus(1);
                                            }
                                            handleLoginSuccess(result, callback, response.body().getData(), isLogin);
                                        }

                                        @Override
                                        public void onFailed(GSDKError gsdkError) {
                                            // Shadows the outer result: the failure carries only
                                            // the cancel-logoff error and no user data.
                                            UserInfoResult result = new UserInfoResult();
                                            result.gsdkError = gsdkError;
                                            handleLoginFail(activity, result, params, callback, openAction, isLogin, startTime, request, response);
                                        }
                                    });
                                } catch (Exception e) {
                                    // Any reflection or invocation exception becomes error -105999
                                    // carrying the exception message, and takes the normal failure
                                    // path with a toast.
                                    e.printStackTrace();
                                    LoginLogger.e(TAG, e);
                                    UserInfoResult errorResult = new UserInfoResult();
                                    errorResult.gsdkError = ModuleManager.INSTANCE.getService(IAccountErrorHandleService.class).convertError(-105999, e.getMessage());
                                    handleLoginFail(activity, errorResult, params, callback, openAction, isLogin, startTime, request, response);
                                }
                            }, () -> {
                                // Refusal is reported as -105031 with a localized message. The
                                // twelve-argument call passes showtoast false, so this failure
                                // shows no toast.
                                UserInfoResult refuseResult = new UserInfoResult();
                                refuseResult.gsdkError = ModuleManager.INSTANCE.getService(IAccountErrorHandleService.class).convertError(-105031, context.getString(R.string.gsdk_account_refuse_cancel_logoff));
                                handleLoginFail(activity, refuseResult, params, callback, openAction, isLogin, startTime, request, response, null, null, false);
                            });
                        } else {
                            // Neither an OSDK channel nor a pending deletion case, so success is
                            // reported directly.
                            handleLoginSuccess(result, callback, response.body().getData(), isLogin);
                        }
                    } else {
                        // A non-zero mapped code, including the null-body case, goes to failure
                        // handling along with the raw response for log-id lookup.
                        handleLoginFail(activity, result, params, callback, openAction, isLogin, startTime, request, response);
                    }
                }

                @Override
                public void onFailure(Call<SdkUserInfo> call, Throwable t) {
                    // Transport failure: the error is built from the Throwable by the network
                    // error factory, not from any server code.
                    ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setIsLogining(false);
                    if (activity != null && !activity.isFinishing()){
                        if (isBsdkChannel() && ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag()==1){
                            AccountUtil.dissmissDialog(activity);
                        }
                    }

                    UserInfoResult result = new UserInfoResult();
                    IAccountErrorHandleService errorHandleService = ModuleManager.INSTANCE.getService(IAccountErrorHandleService.class);
                    result.gsdkError = errorHandleService.getNetworkError().createGSDKError(t);

                    // The callback is null-checked here, unlike the success handlers, which call
                    // it unconditionally.
                    if (callback != null) {
                        callback.onFailed(result);
                    }

                    // The failure event, with the request URL, is skipped when poor network is
                    // supported or when this is not a login.
                    if (!isSupportPoorNetwork && isLogin) {
                        AppLogEventUtils.loginFail(result.gsdkError, t, loginApiCall.request().getUrl());
                    }

                    // Only a login clears stored user info after a network failure; other callers
                    // keep the current session.
                    if (isLogin) {
                        resetUserInfo();
                    }
                }
            });

        } catch (Exception e) {
            // A missing log service is tolerated here as well, before the same dialog and
            // logining-flag cleanup as the callbacks.
            LoginLogger.e(TAG, e);
            if(ModuleManager.INSTANCE.getService(IGLogService.class) != null) {
                ModuleManager.INSTANCE.getService(IGLogService.class).e("gsdk_account", new GLogPathData.Builder("login")
                        .setCurrentClass(getClass().getSimpleName())
                        .setCurrentMethod("verifyLogin")
                        .setCurrentLogic("excepetion: "+e)
                        .build());
            }

            if (activity != null && !activity.isFinishing()){
                if (isBsdkChannel() && ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag()==1){
                    AccountUtil.dissmissDialog(activity);
                }
            }
            ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setIsLogining(false);
        }
    }

    /**
     * Delegates with no extra callback, so no channel uid is reported.
     */
    final void handleLoginSuccess(UserInfoResult result,
                                  IAccountCallback<UserInfoResult> callback,
                                  UserSdkData data, boolean isLogin) {
        handleLoginSuccess(result, callback, data, isLogin, null);
    }

    /**
     * Order matters: the game callback fires first, then the extra callback with the channel uid,
     * then LoginEvent. Fusion info is then saved on bsdk channels, a login-success event is sent
     * for logins, and the first-login show time is set to 0. callback must be non-null. data must
     * be non-null when ext is given or on bsdk channels.
     */
    private void handleLoginSuccess(UserInfoResult result,
                                    IAccountCallback<UserInfoResult> callback,
                                    UserSdkData data, boolean isLogin,
                                    IExtraAccountCallback<String> ext) {
        callback.onSuccess(result);

        if(ext != null) {
            ext.onSuccess(data.getChannel_uid());
        }

        EventBus.getDefault().post(new LoginEvent());

        if (isBsdkChannel()) {
            FusionUserInfoDataManager.saveFusionUserInfo(data, ModuleManager.INSTANCE.getService(IDatabaseService.class).getFusionUserInfoDao());
        }

        if (isLogin) {
            AppLogEventUtils.loginSuccess();
        }
        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setFirstLoginShowTime(0L);
        LoginLogger.d(TAG, "verifyLogin -> update login id 1, loginId:%s",
                ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getLoginId());
    }

    /**
     * Entry with a response but no extra callback or log id; the toast stays enabled.
     */
    final void handleLoginFail(Activity activity, UserInfoResult result,
                               VerifyLoginParams params,
                               IAccountCallback<UserInfoResult> callback,
                               OpenVerfiyActivationCodeView openAction,
                               boolean isLogin, long startTime, Map<String, Object> request,
                               SsResponse<SdkUserInfo> response) {
        handleLoginFail(activity, result, params, callback, openAction, isLogin, startTime, request, response, null, null, true);
    }

    /**
     * Entry without a response, used by the activation-code path, so the log id can come only from
     * the logId argument.
     */
    private void handleLoginFail(Activity activity, UserInfoResult result,
                                 VerifyLoginParams params,
                                 IAccountCallback<UserInfoResult> callback,
                                 OpenVerfiyActivationCodeView openAction,
                                 boolean isLogin, long startTime, Map<String, Object> request,
                                 IExtraAccountCallback<String> ext,
                                 String logId) {
        // A null response means getTTLogId returns null, so an empty logId here leaves the failure
        // event without one.
        handleLoginFail(activity, result, params, callback, openAction, isLogin, startTime, request, null, ext, logId, true);
    }

    /**
     * Entry with both response and extra callback, used by the verifyLogin variant that takes ext.
     */
    private void handleLoginFail(Activity activity, UserInfoResult result,
                                 VerifyLoginParams params,
                                 IAccountCallback<UserInfoResult> callback,
                                 OpenVerfiyActivationCodeView openAction,
                                 boolean isLogin, long startTime, Map<String, Object> request,
                                 SsResponse<SdkUserInfo> response,
                                 IExtraAccountCallback<String> ext) {
        handleLoginFail(activity, result, params, callback, openAction, isLogin, startTime, request, response, ext, null, true);
    }

    /**
     * Two outcomes. Extra error code -3001 hands off to the activation-code view. Any other error
     * is logged, shown to the player and reported, and user info is reset when isLogin is true.
     */
    final void handleLoginFail(Activity activity, UserInfoResult result,
                               VerifyLoginParams params,
                               IAccountCallback<UserInfoResult> callback,
                               OpenVerfiyActivationCodeView openAction,
                               boolean isLogin, long startTime, Map<String, Object> request,
                               SsResponse<SdkUserInfo> response,
                               IExtraAccountCallback<String> ext,
                               String logId, boolean showtoast) {
        // On this branch no toast is shown and resetUserInfo is not called, even for a login.
        if (result.gsdkError.getExtraErrorCode() == -3001) {
            AppLogEventUtils.reportActivationCodeStatus();

            // Receives the raw JSON result of the activation-code view. A parse failure is turned
            // into a client-error SdkUserInfo, so handleActivationCodeVerify always gets a non-null
            // body on that path.
            IChannelCallback<String> oc = new IChannelCallback<String> () {

                @Override
                public void onResult(int apiResult, String jsonObj) {
                    SdkUserInfo userInfo = null;
                    try {
                        userInfo = gson.fromJson(jsonObj, SdkUserInfo.class);
                    } catch (Exception e) {
                        IAccountErrorHandleService errorHandleService = ModuleManager.INSTANCE.getService(IAccountErrorHandleService.class);
                        GSDKError error = errorHandleService.getClientError().createGSDKError(e.getMessage());
                        userInfo = new SdkUserInfo();
                        userInfo.setCode(error.getCode());
                        userInfo.setMessage(error.getMessage());
                    }

                    // The log id is read from a top-level ttLogId field. A missing field, or input
                    // that is not a JSON object, throws inside the try and leaves logId null.
                    String logId = null;
                    try {
                        JsonParser parse = new JsonParser();
                        JsonObject complexObj = parse.parse(jsonObj).getAsJsonObject();
                        logId = complexObj.get("ttLogId").getAsString();
                    } catch (Exception ignored) {

                    }

                    // Gson returns null for null or empty input. In that case the original -3001
                    // error is reused rather than building one from a missing body.
                    GSDKError err;
                    if (userInfo != null) {
                        err = new GSDKError(userInfo.getCode(), userInfo.getMessage());
                    } else {
                        err = result.gsdkError;
                    }

                    // The parsed body goes through the same success or failure handling as a
                    // direct activation-code request.
                    handleActivationCodeVerify(activity, userInfo, params, startTime, callback, logId, ext, err);
                }
            };

            // With no view, or when open returns false, the -3001 result is reported right away
            // and a channel-login-fail monitor event is sent. The event includes the user id only
            // when a TTUserInfo was supplied.
            if (openAction == null || !openAction.open(activity, request, params, oc)) {
                callback.onFailed(result);
                if (ttUserInfo != null) {
                    MonitorRbiUtils.channelLoginFailMonitor(result.gsdkError.getExtraErrorCode(),
                            result.gsdkError.getExtraErrorMessage(),
                            Long.valueOf(ttUserInfo.getUserId()));
                } else {
                    MonitorRbiUtils.channelLoginFailMonitor(result.gsdkError.getExtraErrorCode(),
                            result.gsdkError.getExtraErrorMessage());
                }
            }
        } else {
            // A log id passed in takes priority; otherwise it is taken from the x-tt-logid
            // response header, which is null when there is no response.
            if (isLogin) {
                String logid = logId;
                if (TextUtils.isEmpty(logId)) {
                    logid = getTTLogId(response);
                }
                AppLogEventUtils.loginFail(result.gsdkError, logid);

            }

            //登录时被封提示
            if (activity != null && !activity.isFinishing()
                    && ChannelLoginErrorCode.isFailNeedDialog(result.gsdkError.getExtraErrorCode())
                    && isLogin && ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag()==1) {
                // A non-empty appeal URL in the reply selects the two-button punish dialog.
                // Otherwise a single-button dialog shows the error message. In both cases the
                // callbacks fire only when the player acts on the dialog.
                if (response != null &&
                        response.body() != null &&
                        response.body().getData() != null &&
                        !TextUtils.isEmpty(response.body().getData().getAppealUrl())){

                    showPunishDialog(activity, result, response.body().getData().getAppealUrl(), callback,
                            ext);
                } else {
                    // The callback and extra callback run from the dialog's button action, not
                    // immediately.
                    new BaseDialog(activity).show(result.gsdkError.getMessage(),
                            activity.getResources().getString(
                                    R.string.gsdk_account_login_fail_tip),
                            () -> {
                                callback.onFailed(result);
                                if (ext != null) {
                                    ext.onFailed(String.valueOf(result.gsdkError.getExtraErrorCode()));
                                }
                            });
                }
            } else {
                //toast
                if (activity != null && ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag()==1 && showtoast) {
                    // Needs an activity, ui flag 1 and showtoast true; the cancel-logoff refusal
                    // passes false to suppress it.
                    GAccountToast.newBuilder(ModuleManager.INSTANCE.getAppContext(), result.gsdkError.getMessage());
                }
                // The game callback is reported before the extra callback, which receives the
                // extra error code as a string.
                callback.onFailed(result);
                if (ext != null) {
                    ext.onFailed(String.valueOf(result.gsdkError.getExtraErrorCode()));
                }
            }

            // Runs right after the dialog is shown, so stored user info is already reset by the
            // time the player dismisses it.
            if (isLogin) {
                resetUserInfo();
            }


        }
    }

    /**
     * Same request as the main overload, except is_quote is never sent and ui_flag goes in last.
     * The cancel-logoff dialog is not offered, and the handlers receive isLogin true together with
     * the extra callback.
     */
    public void verifyLogin(final Activity activity, final VerifyLoginParams params,
                            final IAccountCallback<UserInfoResult> callback,
                            final IExtraAccountCallback<String> ext,
                            final boolean isLogin,
                            final OpenVerfiyActivationCodeView openAction) {
        try {
            final long startTime = System.currentTimeMillis();
            AppLogEventUtils.sendAggLoginCall();

            final LoginApi api = retrofit.create(LoginApi.class);
            final Map<String, Object> request = new HashMap<String, Object>();
            request.put("iid", ModuleManager.INSTANCE.getService(IMainInternalService.class).getInstallId());
            request.put("device_id", ModuleManager.INSTANCE.getService(IMainInternalService.class).getDeviceId());
            request.put("adjust_id", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAdid());

            request.put("channel_id", params.getChannelId());
            request.put("data", params.getData());
            request.put("login_id", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getLoginId());
            if (!TextUtils.isEmpty(ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getLoginType())) {
                request.put("login_type", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getLoginType());
            }
            request.put("ui_flag", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag());

            Call<SdkUserInfo> loginApiCall;
            if (ModuleManager.INSTANCE.getService(IRetrofitService.class).useAccountPrivatizationHost()) {
                loginApiCall = api.loginPrivatization(true, request);
            } else {
                loginApiCall = api.login(true, request);
            }
            if (activity != null && !activity.isFinishing()){
                if (isBsdkChannel() && ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag()==1){
                    AccountUtil.showDialog(activity);
                }
            }

            loginApiCall.enqueue(new Callback<SdkUserInfo>() {
                @Override
                public void onResponse(Call<SdkUserInfo> call, SsResponse<SdkUserInfo> response) {
                    if (activity != null && !activity.isFinishing()){
                        if (isBsdkChannel() && ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag()==1){
                            AccountUtil.dissmissDialog(activity);
                        }
                    }

                    // With no callback the reply is dropped once the dialog is dismissed, and the
                    // later steps, including clearing the logining flag, do not run.
                    if (callback == null) {
                        return;
                    }

                    ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setIsLogining(false);

                    UserInfoResult result = adapt(response.body(), params, getGSDKErrorFromServerErr(response.body()));

                    if (result.gsdkError.getCode() == 0) {
                        if (OSDKDelegate.INSTANCE.isOSDKLoginChannel()) {
                            OSDKDelegate.INSTANCE.login(activity, response.body(), new ICallback<GSDKError>() {
                                @Override
                                public void onSuccess(GSDKError data) {
                                    // The extra callback is threaded through, so on success it
                                    // receives the channel uid from the reply data.
                                    handleLoginSuccess(result, callback, response.body().getData(), true, ext);
                                }

                                @Override
                                public void onFailed(GSDKError error) {
                                    UserInfoResult result = new UserInfoResult();
                                    result.gsdkError = error;
                                    // Same as the main overload: the OSDK error replaces the
                                    // server result, but the original response is still passed for
                                    // log-id lookup.
                                    handleLoginFail(activity, result, params, callback, openAction, true, startTime, request, response, ext);
                                }
                            });
                        } else {
                            handleLoginSuccess(result, callback, response.body().getData(), true, ext);
                        }
                    } else {
                        handleLoginFail(activity, result, params, callback, openAction, true, startTime, request, response, ext);
                    }
                }

                @Override
                public void onFailure(Call<SdkUserInfo> call, Throwable t) {
                    if (activity != null && !activity.isFinishing()){
                        if (isBsdkChannel() && ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag()==1){
                            AccountUtil.dissmissDialog(activity);
                        }
                    }
                    ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setIsLogining(false);

                    final UserInfoResult result = new UserInfoResult();
                    IAccountErrorHandleService errorHandleService = ModuleManager.INSTANCE.getService(IAccountErrorHandleService.class);
                    result.gsdkError = errorHandleService.getNetworkError().createGSDKError(t);

                    // Unlike the main overload, the failure event is always sent here, with the
                    // request URL taken from the call.
                    AppLogEventUtils.loginFail(result.gsdkError, t, loginApiCall.request().getUrl());
                    if (callback != null) {
                        callback.onFailed(result);
                        ext.onFailed(String.valueOf(result.gsdkError.getExtraErrorCode()));
                    }
                    // Stored user info is always reset after a network failure in this variant.
                    resetUserInfo();
                }
            });

        } catch (Exception e) {
            LoginLogger.e(TAG, e);
            if (activity != null && !activity.isFinishing()){
                if (isBsdkChannel() && ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag()==1){
                    AccountUtil.dissmissDialog(activity);
                }
            }
            ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setIsLogining(false);
        }
    }

    /**
     * Sends a caller-built request, such as the map the activation-code view received, without
     * adding any fields. No loading dialog is shown, yet handleActivationCodeVerify still
     * dismisses one when the bsdk condition holds.
     */
    public void verifyActivationCode(final Activity activity, Map<String, Object> request,
                                     final VerifyLoginParams params,
                                     final IAccountCallback<UserInfoResult> callback,
                                     final IExtraAccountCallback<String> ext) {

        AppLogEventUtils.sendAggLoginCall();
        final long startTime = System.currentTimeMillis();
        final LoginApi api = retrofit.create(LoginApi.class);
        Call<SdkUserInfo> loginApiCall;
        if (ModuleManager.INSTANCE.getService(IRetrofitService.class).useAccountPrivatizationHost()) {
            loginApiCall = api.loginPrivatization(true, request);
        } else {
            loginApiCall = api.login(true, request);
        }
        loginApiCall.enqueue(new Callback<SdkUserInfo>() {
            @Override
            public void onResponse(Call<SdkUserInfo> call, SsResponse<SdkUserInfo> response) {
                // Read before the body check, so even a null-body reply carries its log id into
                // failure reporting.
                String logId = getTTLogId(response);
                if (response.body() != null) {
                    // The activation-code result event reports 1 only for server code 0; every
                    // other outcome below reports 0.
                    if (response.body().getCode() == 0) {
                        AppLogEventUtils.reportActivationCodeResult(1);
                    } else {
                        AppLogEventUtils.reportActivationCodeResult(0);
                    }

                    handleActivationCodeVerify(activity, response.body(), params,
                            startTime, callback, logId, ext, getGSDKErrorFromServerErr(response.body()));

                } else {
                    // A null body becomes a client error wrapped in a stand-alone SdkUserInfo.
                    // getData() is then null, so adapt returns a result without data and failure
                    // handling follows.
                    AppLogEventUtils.reportActivationCodeResult(0);
                    GSDKError err = ModuleManager.INSTANCE.getService(IAccountErrorHandleService.class).getClientError().createGSDKError("response body is null.");
                    SdkUserInfo userInfo = new SdkUserInfo();
                    userInfo.setCode(err.getCode());
                    userInfo.setMessage(err.getMessage());
                    handleActivationCodeVerify(activity, userInfo, params,
                            startTime, callback, logId, ext, err);
                }

            }

            @Override
            public void onFailure(Call<SdkUserInfo> call, Throwable t) {
                // Transport failure: no log id is available, so null is passed, and the network
                // error is copied into a bare SdkUserInfo.
                AppLogEventUtils.reportActivationCodeResult(0);
                IAccountErrorHandleService errorHandleService = ModuleManager.INSTANCE.getService(IAccountErrorHandleService.class);
                GSDKError err = errorHandleService.getNetworkError().createGSDKError(t);
                SdkUserInfo userInfo = new SdkUserInfo();
                userInfo.setCode(err.getCode());
                userInfo.setMessage(err.getMessage());
                handleActivationCodeVerify(activity, userInfo, params, startTime, callback,
                        null, ext, err, t);
            }
        });
    }

    /**
     * Delegates without a Throwable.
     */
    private void handleActivationCodeVerify(Activity activity, SdkUserInfo userInfo, VerifyLoginParams params, long startTime,
                                            IAccountCallback<UserInfoResult> callback, String logId,
                                            IExtraAccountCallback<String> ext, GSDKError err) {
        handleActivationCodeVerify(activity, userInfo, params, startTime, callback, logId, ext, err, null);
    }

    /**
     * Shared tail for both activation-code sources: dismiss the dialog, adapt the reply with the
     * given error, then report success or failure with isLogin true. openAction and request are
     * passed as null, so if the result again carries extra error code -3001, handleLoginFail fails
     * at once instead of reopening the view.
     */
    private void handleActivationCodeVerify(Activity activity, SdkUserInfo userInfo, VerifyLoginParams params, long startTime,
                                            IAccountCallback<UserInfoResult> callback, String logId,
                                            IExtraAccountCallback<String> ext, GSDKError err, Throwable e) {
        if (activity != null && !activity.isFinishing()){
            if (isBsdkChannel() && ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUiFlag()==1){
                AccountUtil.dissmissDialog(activity);
            }
        }

        // With no callback nothing is adapted, so the config service is left untouched.
        if (callback == null) {
            return;
        }

        UserInfoResult result = adapt(userInfo, params, err);

        if (result.gsdkError.getCode() == 0) {
            if (OSDKDelegate.INSTANCE.isOSDKLoginChannel()) {
                OSDKDelegate.INSTANCE.login(activity, userInfo, new ICallback<GSDKError>() {
                    @Override
                    public void onSuccess(GSDKError data) {
                        handleLoginSuccess(result, callback, userInfo.getData(), true, ext);
                    }

                    @Override
                    public void onFailed(GSDKError error) {
                        // The OSDK error replaces the adapted result; failure gets no user data.
                        final UserInfoResult result = new UserInfoResult();
                        result.gsdkError = error;
                        handleLoginFail(activity, result, params, callback, null, true,
                                startTime, null, ext, logId);
                    }
                });
            }else {
                handleLoginSuccess(result, callback, userInfo.getData(), true, ext);
            }
        } else {
            handleLoginFail(activity, result, params, callback, null, true,
                    startTime, null, ext, logId);
        }

    }

    /**
     * Exchanges a code for an access token. A successful reply stores the open id, token and store
     * region; any failure clears all three to empty strings before the callback runs.
     */
    public void exchangeAccessToken(String token, final IAccountCallback<ExchangeTokenResponse> callback) {
        final LoginApi api = retrofit.create(LoginApi.class);
        final Map<String, Object> request = new HashMap<String, Object>();
        request.put("code", token);

        api.exchangeAccessToken(true, request).enqueue(new Callback<ExchangeTokenResponse>() {
            @Override
            public void onResponse(Call<ExchangeTokenResponse> call, SsResponse<ExchangeTokenResponse> response) {
                // Failure covers a missing response or body, a body that is not successful, and a
                // body without data. The stored values are cleared even when no callback was
                // given.
                if (response == null || response.body() == null || !response.body().isSuccess() || response.body().data == null) {
                    exchangeSetResult("", "", "");
                    if (callback == null) {
                        return;
                    }
                    // When a response exists, its body goes to onFailed as is. Only a missing
                    // response uses the synthetic code -1 "unknown" result.
                    if (response != null) {
                        callback.onFailed(response.body());
                    } else {
                        callback.onFailed(getTokenErrorResult(-1, "unknown"));
                    }
                    return;
                }

                ExchangeData data = response.body().data;
                exchangeSetResult(data.sdkOpenId, data.accessToken, data.storeRegion);
                if (callback != null) {
                    callback.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<ExchangeTokenResponse> call, Throwable t) {
                exchangeSetResult("", "", "");
                if (callback != null) {
                    // Network failure is reported as -103001 with the localized network-error
                    // message.
                    callback.onFailed(getTokenErrorResult(-103001, ModuleManager.INSTANCE.getService(ICoreInternalService.class).getAppContext().getResources().getString(R.string.gsdk_account_network_error)));
                }
            }
        });
    }

    /**
     * The app-log custom headers are refreshed only when setUniqueId returns true; the token and
     * region are written either way.
     */
    private void exchangeSetResult(String uniqueId, String token, String storeRegion) {
        if (ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setUniqueId(uniqueId)) {
            ModuleManager.INSTANCE.getService(IMainInternalService.class).appLogUpdateCustomHeaders();
        }
        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setAccessToken(token);
        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setStoreRegion(storeRegion);
    }

    /**
     * 登出接口
     *
     * @param callback callback
     */
    public void logout(final Context context, HashMap<String, Object> extraInfo,
                       final IAccountCallback<UserInfoResult> callback) {

        // Sends the current access token as token. extraInfo is copied in afterwards, so its own
        // token key would replace it, and it must be non-null for putAll.
        final LoginApi api = retrofit.create(LoginApi.class);
        HashMap<String, Object> p = new HashMap<>();
        p.put("token", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAccessToken());
        p.putAll(extraInfo);

        Call<SdkUserInfo> logoutApiCall;
        // 私有化功能
        if (ModuleManager.INSTANCE.getService(IRetrofitService.class).useAccountPrivatizationHost()) {
            logoutApiCall = api.logoutPrivatization(true, p);
        } else {
            logoutApiCall = api.logout(true, p);
        }
        logoutApiCall.enqueue(new Callback<SdkUserInfo>() {
            @Override
            public void onResponse(Call<SdkUserInfo> call, SsResponse<SdkUserInfo> response) {
                SdkUserInfo sdkUserInfo = response.body();
                // Only server code 0 counts as logout. It sends the logout log, runs dealLogout,
                // and reports a result carrying that code and message.
                if (sdkUserInfo != null && sdkUserInfo.getCode() == 0) {
                    ModuleManager.INSTANCE.getService(IMainInternalService.class).sendLog("logout", new JSONObject());
                    dealLogout(context);
                    UserInfoResult result = new UserInfoResult();
                    result.gsdkError = new GSDKError(sdkUserInfo.getCode(), sdkUserInfo.getMessage());

                    callback.onSuccess(result);
                    LoginLogger.d(TAG, "gsdk logout success");
                } else {
                    LoginLogger.d(TAG, "gsdk logout fail code = ", sdkUserInfo != null ? Integer.valueOf(sdkUserInfo.getCode()) : null);
                    // A null body gives a result whose gsdkError is left null by getErrorResult.
                    callback.onFailed(getErrorResult(sdkUserInfo));
                }
            }

            @Override
            public void onFailure(Call<SdkUserInfo> call, Throwable t) {
                // Network failure leaves the local session untouched; dealLogout runs only on a
                // confirmed server logout.
                LoginLogger.d(TAG, "gsdk logout fail, network timeout");
                if (callback != null) {
                    IAccountErrorHandleService errorHandleService = ModuleManager.INSTANCE.getService(IAccountErrorHandleService.class);
                    UserInfoResult result = new UserInfoResult();
                    result.gsdkError = errorHandleService.getNetworkError().createGSDKError(t);
                    callback.onFailed(result);
                }
            }
        });


    }

    /**
     * Builds the public result and also writes the session into the config service. This happens
     * even when error is non-zero, as long as the reply has data. The returned result always
     * carries the given error; data is set only past the early return.
     */
    final UserInfoResult adapt(SdkUserInfo sdkUserInfo, VerifyLoginParams params, GSDKError error) {
        UserInfoResult result = new UserInfoResult();
        result.gsdkError = error;
        // A null body, data or params, or server code -1011, returns just the error with data null
        // and no config writes.
        if (sdkUserInfo == null || sdkUserInfo.getData() == null || params == null || sdkUserInfo.getCode() == -1011) {
            return result;
        }

        UserInfo userInfo = new UserInfo();

        IGameSdkConfigService service = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class);
        // Headers are refreshed only when setUniqueId reports true, as in exchangeSetResult.
        if (service.setUniqueId(sdkUserInfo.getData().getSdkOpenId())) {
            ModuleManager.INSTANCE.getService(IMainInternalService.class).appLogUpdateCustomHeaders();
        }
        service.setAccessToken(sdkUserInfo.getData().getAccessToken());
        service.setStoreRegion(sdkUserInfo.getData().getStoreRegion());
        service.setUserCreateTime(sdkUserInfo.getData().getCreateTime());
        service.setsIsVerify(sdkUserInfo.getData().isVerified());
        service.setAgeType(sdkUserInfo.getData().getAgeType());

        userInfo.setToken(sdkUserInfo.getData().getAccessToken());

        ExtraData extraData = new ExtraData();
        // A user type of exactly 1 marks the player as guest; the raw type is kept alongside.
        extraData.setGuest(1 == params.getUserType());
        extraData.setUserType(params.getUserType());
        extraData.setVerified(sdkUserInfo.getData().isVerified());
        // The cloud value is cast straight to Integer. null passes through, while any other type
        // throws ClassCastException out of adapt.
        Integer identityType = (Integer) ModuleManager.INSTANCE.getService(ICloudService.class).fetchValue("identity_type");
        extraData.setIdentityType(identityType);
        if (ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig() != null) {
            extraData.setChannel(ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig().channel);
        }
        if (ModuleManager.INSTANCE.getService(IMainInternalService.class).getAppContext() != null) {
            extraData.setGuestEntrance(SpUtil.getSharedPreferences("is_guest_entrance", ModuleManager.INSTANCE.getService(IMainInternalService.class).getAppContext(), true));
        }

        // Profile fields come from the TTUserInfo given to the constructor. Two of them, user id
        // and cancel-logoff, are overwritten further down.
        if (ttUserInfo != null) {
            extraData.setUserId(ttUserInfo.getUserId());
            extraData.setNickname(ttUserInfo.getNickname());
            extraData.setEncryptedNickname(ttUserInfo.getEncryptedNickname());
            extraData.setAvatarUrl(ttUserInfo.getAvatarUrl());
            extraData.setEternalAvatar(ttUserInfo.getEternalAvatar());
            extraData.setToken(ttUserInfo.getToken());
            extraData.setBound(ttUserInfo.isBound());
            extraData.setLoginTime(ttUserInfo.getLoginTime());
            extraData.setHasPwd(ttUserInfo.hasPwd);
            extraData.setMobile(ttUserInfo.getMobile());

            if (ttUserInfo.getConnect_infos() != null) {
                List<ExtraBindData> extraBinds = new ArrayList<>();
                // Each connect info is copied field by field into a new ExtraBindData; a null list
                // leaves the i18n bind data unset.
                for (int i = 0; i < ttUserInfo.getConnect_infos().size(); i++) {
                    ExtraBindData extraBindData = new ExtraBindData();
                    extraBindData.user_type = ttUserInfo.getConnect_infos().get(i).user_type;
                    extraBindData.userId = ttUserInfo.getConnect_infos().get(i).userId;
                    extraBindData.nickname = ttUserInfo.getConnect_infos().get(i).nickname;
                    extraBindData.avatar_url = ttUserInfo.getConnect_infos().get(i).avatar_url;
                    extraBindData.eternalAvatar = ttUserInfo.getConnect_infos().get(i).eternalAvatar;
                    extraBindData.encryptedNickname = ttUserInfo.getConnect_infos().get(i).encryptedNickname;
                    extraBinds.add(extraBindData);
                }
                extraData.setI18nBindData(extraBinds);
            }
            extraData.setBindType(ttUserInfo.getBindType());
            extraData.setBindStatus(ttUserInfo.getBindStatus());
            extraData.setAccountCode(ttUserInfo.accountCode);
            extraData.setCancelLogoff(ttUserInfo.isCancelLogoff());
        }

        extraData.setChannelId(params.getChannelId());

        // Overrides any user id copied from ttUserInfo, so the params value always wins.
        extraData.setUserId(params.getUserId());
        JsonParser parse = new JsonParser();
        // params.getData() must parse as a JSON object. Anything else throws here, after the
        // config service has already been updated.
        JsonObject complexObj = parse.parse(params.getData()).getAsJsonObject();
        JsonElement cancel_logoff = complexObj.get("cancel_logoff");
        boolean mCancelLogoff = false;
        // For example, data {"cancel_logoff":true} yields true, while data without the key yields
        // false. The result replaces the value copied from ttUserInfo.
        if (cancel_logoff != null) {
            mCancelLogoff = cancel_logoff.getAsBoolean();
        }
        extraData.setCancelLogoff(mCancelLogoff);

        extraData.setDeleteAccountStatus(sdkUserInfo.getData().getDeleteAccountStatus());

        userInfo.setExtraData(extraData);

        result.data = userInfo;
        return result;

    }

    /**
     * Clears the stored session through the config service; called after login failures and on
     * logout.
     */
    final void resetUserInfo() {
        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).resetUserInfo();
    }

    /**
     * The server code is mapped through ServerErrorCodeMapping while the raw code and message are
     * kept as the extra pair; a null body leaves gsdkError null.
     */
    private UserInfoResult getErrorResult(SdkUserInfo sdkUserInfo) {
        UserInfoResult result = new UserInfoResult();
        if (sdkUserInfo != null) {
            result.gsdkError = new GSDKError(
                    ServerErrorCodeMapping.convertServerErrorCode(sdkUserInfo.getCode()),
                    sdkUserInfo.getMessage(), sdkUserInfo.getCode(), sdkUserInfo.getMessage());
        }

        return result;
    }

    /**
     * Wraps a code and message in an otherwise empty ExchangeTokenResponse for the failure
     * callback.
     */
    private ExchangeTokenResponse getTokenErrorResult(int code, String message) {
        ExchangeTokenResponse response = new ExchangeTokenResponse();
        response.code = code;
        response.message = message;

        return response;
    }

    /**
     * Exact, case-sensitive match of the channel op against bsdk or bsdkintl. It controls the
     * loading dialog and the fusion-info save.
     */
    final boolean isBsdkChannel() {
        return "bsdk".equals(ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig().getChannelOp()) || "bsdkintl".equals(ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig().getChannelOp());
    }

    /**
     * 获取 logid 字段
     */
    public static String getTTLogId(SsResponse response) {
        // Returns null for a null response or no headers. The name comparison is exact and
        // case-sensitive, and with repeated headers the last matching value wins.
        List<Header> headers = null;
        String x_tt_logid = null;
        if (response == null) {
            return null;
        }
        headers = response.headers();

        if (headers != null && headers.size() > 0) {
            //找到X-TT-LOGID字段
            for (Header header : headers) {
                if ("x-tt-logid".equals(header.getName())) {
                    x_tt_logid = header.getValue();
                }
            }
        }

        return x_tt_logid;
    }

    /**
     * 获取最新用户信息
     *
     * @param callback
     */
    public static void getLatestUserInfo(final ILoginInfoCallback callback) {
        // The database is read off the calling thread, on the AsyncTask pool, and the result is
        // handed to the main service's executor 3. If that service is missing, or any step throws,
        // the callback is never called.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Stays an empty LatestUserInfo unless both a history entry and a matching
                    // fusion record are found.
                    LatestUserInfo target = new LatestUserInfo();
                    IDatabaseService databaseService = ModuleManager.INSTANCE.getService(IDatabaseService.class);

                    List<UserInfoData> historyList = databaseService.getUserInfoDao()
                            .getHistoryAccountByThread();
                    FusionUserInfoDao fusionUserInfoDao = databaseService.getFusionUserInfoDao();
                    if (historyList != null && historyList.size() > 0) {
                        // Only the first history entry is used; its user id keys the fusion-info
                        // lookup, and the first fusion match is taken.
                        UserInfoData userInfoData = historyList.get(0);

                        if (!TextUtils.isEmpty("" + userInfoData.userId)) {
                            List<FusionUserInfoData> fusionUserInfoData = fusionUserInfoDao.getFusionUserInfo("" + userInfoData.userId);
                            if (fusionUserInfoData != null && fusionUserInfoData.size() > 0) {
                                FusionUserInfoData fusionUserInfo = fusionUserInfoData.get(0);
                                target = initLatestUserInfo(fusionUserInfo, userInfoData);
                            }
                        }
                    }


                    IMainInternalService mainService =
                            ModuleManager.INSTANCE.getService(IMainInternalService.class);
                    if (mainService != null) {
                        final LatestUserInfo finalLatestUserInfo = target;
                        mainService.getExecutor(3).execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(finalLatestUserInfo);
                            }
                        });
                    }

                } catch (Exception e) {
                    LoginLogger.w(TAG, "getLatestUserInfo -> database error: " + e);
                }

            }
        });
    }


    /**
     * 处理 退出登录 逻辑
     */
    public void dealLogout(Context context) {
        // The broadcast reads the unique id before resetUserInfo runs, so receivers get the open
        // id of the account being logged out. A null context skips the broadcast and the
        // auto-login flag but still clears the login state.
        if (context != null) {
            Intent intent = new Intent("com.bytedance.ttgame.module.account.LOGOUT");
            intent.putExtra("gsdk_sdk_open_id", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUniqueId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        if (context != null) {
            SpUtil.setSharedPreferences("is_auto_login", false, context.getApplicationContext());
        }
        LatestLoginInfoManager.setGsdkAccountIsLogin(false);
        resetUserInfo();
    }

    /**
     * Both buttons end in failure callbacks. The first reports at once; the second opens the
     * appeal URL in a web view titled with the customer-service string and reports when that
     * view's callback fires.
     */
    private void showPunishDialog(Activity activity, UserInfoResult result, String appealUrl,
                                  IAccountCallback<UserInfoResult> callback,
                                  IExtraAccountCallback<String> ext) {
        Context context = ModuleManager.INSTANCE.getService(IMainInternalService.class).getAppContext();
        new BaseDialogCancelable(activity).show(result.gsdkError.getMessage(),
                context.getResources().getString(R.string.gsdk_account_login_fail_tip),
                context.getResources().getString(R.string.gsdk_account_contact_service),
                () -> {
                    if (callback != null) {
                        callback.onFailed(result);
                    }
                    if (ext != null) {
                        ext.onFailed(String.valueOf(result.gsdkError.getExtraErrorCode()));
                    }
                },
                // opens the appeal page; closing it reports the failure as well
                () -> ModuleManager.INSTANCE.getService(IWebViewService.class).showWebViewWithCallback(activity,
                        context.getResources().getString(R.string.gsdk_account_customer_service), appealUrl, null,
                        () -> {
                            if (callback != null) {
                                callback.onFailed(result);
                            }
                            if (ext != null) {
                                ext.onFailed(String.valueOf(result.gsdkError.getExtraErrorCode()));
                            }
                        }));
    }


    /**
     * Implementations return true when they have shown the view and will answer through the
     * callback. false makes handleLoginFail report the -3001 failure immediately.
     */
    public interface OpenVerfiyActivationCodeView{
        boolean open(Activity activity, Map<String, Object> request, VerifyLoginParams params, IChannelCallback<String> callback);
    }

    /**
     * Either argument may be null: a null fusion record leaves the open id and token unset, and
     * null user data leaves the GameUserInfo empty. A user type of 1 marks a guest.
     */
    public static LatestUserInfo initLatestUserInfo(FusionUserInfoData userInfo, UserInfoData userInfoData) {
        LatestUserInfo latestUserInfo = new LatestUserInfo();
        GameUserInfo gameUserInfo = new GameUserInfo();
        if (userInfo != null) {
            latestUserInfo.sdkOpenId = userInfo.sdkOpenId;
            latestUserInfo.token = userInfo.accessToken;
        }
        if (userInfoData != null) {
            gameUserInfo.userType = userInfoData.userType;
            gameUserInfo.isGuest = userInfoData.userType == 1;
            gameUserInfo.isVerified = userInfoData.isVerified;
            gameUserInfo.userId = String.valueOf(userInfoData.userId);
            // Channel id and channel both come from the SDK config, not from the stored user
            // record.
            gameUserInfo.channelId = ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig().getChannelOp();//获取渠道分包op配置
            gameUserInfo.channel = ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig().channel;//获取渠道号
            // An empty connect-info list is stored as null rather than an empty list.
            if (userInfoData.connect_infos_new != null && !userInfoData.connect_infos_new.isEmpty()) {
                List<ExtraBindData> extraBinds = new ArrayList<>();
                for (ConnectInfoDataNew connectInfo : userInfoData.connect_infos_new) {
                    ExtraBindData extraBindData = new ExtraBindData();
                    extraBindData.userId = connectInfo.puid;
                    extraBindData.user_type = connectInfo.user_type;
                    extraBindData.avatar_url = connectInfo.avatar_url;
                    extraBindData.nickname = connectInfo.nickname;
                    extraBindData.eternalAvatar = connectInfo.eternalAvatar;
                    extraBindData.encryptedNickname = connectInfo.encryptedNickname;
                    extraBinds.add(extraBindData);
                }
                gameUserInfo.connect_infos = extraBinds;
            } else {
                gameUserInfo.connect_infos = null;
            }

            gameUserInfo.conflictUserId = String.valueOf(userInfoData.conflictUserId);
            gameUserInfo.accountCode = userInfoData.accountCode;
            gameUserInfo.loginTime = userInfoData.loginTime;

        }
        latestUserInfo.gameUserInfo = gameUserInfo;
        return latestUserInfo;
    }

    /**
     * Code 0 keeps code and message as both pairs. For example, a reply with code 0 and message ok
     * gives GSDKError(0, ok, 0, ok). A non-zero code is mapped for the main code with the raw code
     * kept second, and a null body becomes -105999 with a fixed message.
     */
    final GSDKError getGSDKErrorFromServerErr(SdkUserInfo sdkUserInfo) {
        GSDKError error;
        if (sdkUserInfo != null) {
            int code = sdkUserInfo.getCode();
            String message = sdkUserInfo.getMessage();
            if (code == 0) {
                error = new GSDKError(code, message, code, message);
            } else {
                error = new GSDKError(ServerErrorCodeMapping.convertServerErrorCode(code), message, code, message);
            }
        } else {
            error = new GSDKError(-105999, "sdkUserInfo is null");
        }
        return error;
    }
}
