package com.bytedance.ttgame.main.internal;

import com.google.gson.annotations.SerializedName;

/**
 * The SDK's settings, read from res/raw/gsdk_config.json.
 */
public class SdkConfig {
    @SerializedName("screen_orientation")
    public String screenOrientation;
    @SerializedName("account_host")
    public String accountHost;
    @SerializedName("use_account_privatization_host")
    public boolean useAccountPrivatizationHost;
}
