package com.bytedance.ttgame.framework.gbridge.plugin;

import android.util.Log;

public class SdkLog {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
