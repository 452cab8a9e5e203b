package com.bytedance.ttgame.main.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GameSdkConfigService implements IGameSdkConfigService {

    public static final String PREFERENCES = "gsdk_config";
    public static final String KEY_SOURCE_TO_ACTIVATION = "source_to_activation";

    /** One login id per run of the app, shared by the events of its login flow. */
    private final String loginId = UUID.randomUUID().toString();
    private final SharedPreferences preferences;

    public GameSdkConfigService(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public String getLoginId() {
        return loginId;
    }

    @Override
    public void setSourceToActivation(String source) {
        preferences.edit().putString(KEY_SOURCE_TO_ACTIVATION, source).apply();
    }
}
