package com.bytedance.ttgame.channel.event;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;

import org.json.JSONObject;

public class AppLogEventUtils {

    public static void sendAggLoginCall() {
        ModuleManager.INSTANCE.getService(IMainInternalService.class).sendLog("agg_login_call", new JSONObject());
    }
}
