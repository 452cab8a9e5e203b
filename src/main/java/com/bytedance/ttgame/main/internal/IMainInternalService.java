package com.bytedance.ttgame.main.internal;

import android.content.Context;

import org.json.JSONObject;

public interface IMainInternalService {
    SdkConfig getSdkConfig();

    Context changeContextLocale(Context context);

    void sendLog(String event, JSONObject params);
}
