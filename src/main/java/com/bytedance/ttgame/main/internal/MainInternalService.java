package com.bytedance.ttgame.main.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.bytedance.ttgame.account.R;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class MainInternalService implements IMainInternalService {

    private static final String TAG = "gsdk_event";

    private final SdkConfig sdkConfig;

    public MainInternalService(Context context) {
        sdkConfig = new Gson().fromJson(new InputStreamReader(
                context.getResources().openRawResource(R.raw.gsdk_config), StandardCharsets.UTF_8), SdkConfig.class);
    }

    @Override
    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * Gives a context whose resources use the SDK's language, which follows the default locale.
     */
    @Override
    public Context changeContextLocale(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.getDefault());
        return context.createConfigurationContext(configuration);
    }

    @Override
    public void sendLog(String event, JSONObject params) {
        Log.i(TAG, event + " " + params);
    }
}
