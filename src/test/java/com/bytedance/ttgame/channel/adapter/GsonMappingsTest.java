package com.bytedance.ttgame.channel.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.channel.account.pojo.QuerySdkOpenIdResponse;
import com.bytedance.ttgame.module.common.ComponentInfo;
import com.google.gson.Gson;

import org.junit.Test;

public class GsonMappingsTest {

    private final Gson gson = new Gson();

    @Test
    public void accountConfigReadsItsMisspelledKeysAndKeepsTrueDefaults() {
        AccountConfig config = gson.fromJson("{\"kakao_platfrom_id\":\"k\",\"vk_platfrom_id\":\"v\","
                + "\"google_platForm_id\":\"g\",\"google_platform_id\":\"wrong\"}", AccountConfig.class);

        assertEquals("k", config.getKakaoPlatFormId());
        assertEquals("v", config.getVkPlatFormId());
        assertEquals("g", config.getGooglePlatFormId());
        assertTrue(config.isLogin_panel_can_be_closed());
        assertTrue(config.isGsdk_user_info_no_db_default());
        assertTrue(config.isGsdk_fusion_user_no_db_default());
        assertFalse(config.isToutiao_friend_permission());
        assertFalse(gson.fromJson("{\"login_panel_can_be_closed\":false}", AccountConfig.class).isLogin_panel_can_be_closed());
    }

    @Test
    public void openIdResponseSucceedsOnlyOnCodeZero() {
        QuerySdkOpenIdResponse ok = gson.fromJson("{\"code\":0,\"data\":{\"sdk_open_id\":\"open-1\"}}", QuerySdkOpenIdResponse.class);
        assertTrue(ok.isSuccess());
        assertEquals("open-1", ok.data.sdkOpenId);

        QuerySdkOpenIdResponse failed = gson.fromJson("{\"code\":1,\"message\":\"no\"}", QuerySdkOpenIdResponse.class);
        assertFalse(failed.isSuccess());
        assertNull(failed.data);
    }

    @Test
    public void componentInfoReadsItsNativeAndUnityNames() {
        ComponentInfo info = gson.fromJson("{\"name\":\"push\",\"android_name\":\"PushModule\",\"unity_name\":\"Push\"}", ComponentInfo.class);

        assertEquals("push", info.getName());
        assertEquals("PushModule", info.getNativeName());
        assertEquals("Push", info.getUnityName());
    }
}
