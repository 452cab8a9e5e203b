/*
 * Reports activation-code screen events (screen shown, screen closed, verification result). Each
 * method builds a small JSON payload and hands it, with an event name, to the main internal
 * service's sendLog.
 */
package com.bytedance.ttgame.channel.account.dialog;

import android.text.TextUtils;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.account.api.LoginLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationCodeLog {

    private final static String TAG = "gsdk_account_activation_coe";

    public static void sendLoginShowClose(String way, String page) {
        JSONObject data = new JSONObject();
        try {
            // An empty or null way is left out of the payload instead of being sent as an empty
            // value.
            if (!TextUtils.isEmpty(way)) {
                data.put("way", way);
            }
            data.put("page", page);
            data.put("login_id", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getLoginId());
        } catch (JSONException e) {
        }
        // The log is still sent if a put failed, because the JSONException above is swallowed. The
        // payload then holds only the keys added before the failure.
        ModuleManager.INSTANCE.getService(IMainInternalService.class).sendLog("login_show_close", data);
    }

    public static void showActivationCodeView() {
        try {
            JSONObject data = new JSONObject();
            ModuleManager.INSTANCE.getService(IMainInternalService.class).sendLog("activation_code_conversion_show", data);
        }  catch (Exception e) {
            LoginLogger.e(TAG, e);
        }
    }

    public static void verifyActivationCodeResult(int status) {
        try {
            JSONObject data = new JSONObject();
            data.put("status", status);
            ModuleManager.INSTANCE.getService(IMainInternalService.class).sendLog("activation_code_convert_result", data);
        } catch (Exception e) {
            LoginLogger.e(TAG, e);
        }
    }

}
