/*
 * Gson model of an open-id query reply, made of a code, a message and a data object holding the
 * open id.
 */
package com.bytedance.ttgame.channel.account.pojo;

import com.google.gson.annotations.SerializedName;

public class QuerySdkOpenIdResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public SdkOpenIdData data;

    public boolean isSuccess() {
        // A missing code field stays 0 after Gson parsing, so such a reply counts as success.
        return code == 0;
    }

    public class SdkOpenIdData {
        @SerializedName("sdk_open_id")
        public String sdkOpenId;
    }
}
