/*
 * Holds account and login settings deserialized with Gson: per-platform ids and keys, the
 * preferred ordering of login options, and feature flags for the login panel, friend permissions
 * and user storage defaults. Each field maps to one JSON key through @SerializedName and is read
 * back through a plain getter; nothing is computed or validated here.
 */
package com.bytedance.ttgame.channel.adapter;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountConfig {
    /**
     * String fields stay null when their key is absent from the JSON, so callers must handle a
     * missing id or key.
     */
    @SerializedName("aweme_platform_key")
    private String awemePlatformKey;
    @SerializedName("toutiao_platform_key")
    private String toutiaoPlatformKey;
    @SerializedName("aweme_platform_id")
    private String awemePlatfromId;
    @SerializedName("toutiao_platform_id")
    private String toutiaoPlatformId;

    @SerializedName("facebook_platform_id")
    private String facebookPlatFormId;
    @SerializedName("line_platform_id")
    private String linePlatFormId;
    @SerializedName("google_platForm_id")
    private String googlePlatFormId;
    @SerializedName("google_id")
    private String googleAppId;
    @SerializedName("google_web_id")
    private String googleWebAppId;
    @SerializedName("line_channel_id")
    private String lineChannelId;
    @SerializedName("twitter_platform_id")
    private String twitterPlatFormId;
    @SerializedName("kakao_platfrom_id")
    private String kakaoPlatFormId;
    @SerializedName("vk_platfrom_id")
    private String vkPlatFormId;

    @SerializedName("twitter_key")
    private String twitterKey;

    @SerializedName("twitter_secret")
    private String twitterSecret;

    @SerializedName("tiktok_platform_id")
    private String tiktokPlatformId;
    @SerializedName("tiktok_key")
    private String tiktokKey;
    /**
     * Unlike the other fields, these two are public, so they can be set directly as well as read
     * through their getters.
     */
    @SerializedName("google_play_platform_id")
    public String googlePlayPlatFormId;
    @SerializedName("google_play_id")
    public String googlePlayId;

    /**
     * Order of login options as sent in the config. It is null when the key is missing and
     * otherwise keeps the order of the JSON array.
     */
    @SerializedName("sort")
    private List<String> sort;

    /**
     * The initializer runs when Gson builds the object through the class's no-argument
     * constructor. A config without this key therefore still allows the panel to be closed, while
     * an explicit false in the JSON overrides it.
     */
    @SerializedName("login_panel_can_be_closed")
    private boolean login_panel_can_be_closed = true;

    /**
     * These permission flags have no initializer, so they are false unless the JSON sets them to
     * true.
     */
    @SerializedName("toutiao_friend_permission")
    public boolean toutiao_friend_permission;

    @SerializedName("aweme_friend_permission")
    public boolean aweme_friend_permission;

    @SerializedName("aweme_relation_follow")
    public boolean aweme_relation_follow;

    @SerializedName("facebook_friend_permission")
    public boolean facebook_friend_permission;

    @SerializedName("aweme_video_list_data_permission")
    public boolean aweme_video_list_data_permission;

    /**
     * Like login_panel_can_be_closed, the two storage defaults start as true and stay so when the
     * JSON omits them.
     */
    @SerializedName("gsdk_user_info_no_db_default")
    private boolean gsdk_user_info_no_db_default = true;

    @SerializedName("gsdk_fusion_user_no_db_default")
    private boolean gsdk_fusion_user_no_db_default = true;

    @SerializedName("sms_channel_id")
    private String sms_channel_id;

    /**
     * Getters return the deserialized values as they are; no defaults are filled in at read time.
     */
    public String getAwemePlatformKey() {
        return awemePlatformKey;
    }

    public String getToutiaoPlatformKey() {
        return toutiaoPlatformKey;
    }

    public String getAwemePlatfromId() {
        return awemePlatfromId;
    }

    public String getToutiaoPlatformId() {
        return toutiaoPlatformId;
    }

    public String getFacebookPlatFormId() {
        return facebookPlatFormId;
    }

    public String getLinePlatFormId() {
        return linePlatFormId;
    }

    public String getGooglePlatFormId() {
        return googlePlatFormId;
    }

    public String getGoogleAppId() {
        return googleAppId;
    }

    public String getGoogleWebAppId() {
        return googleWebAppId;
    }

    public String getLineChannelId() {
        return lineChannelId;
    }

    public String getTwitterPlatFormId() {
        return twitterPlatFormId;
    }

    public String getKakaoPlatFormId() {
        return kakaoPlatFormId;
    }

    public String getVkPlatFormId() {
        return vkPlatFormId;
    }

    public String getTwitterKey() {
        return twitterKey;
    }

    public String getTwitterSecret() {
        return twitterSecret;
    }

    public String getTiktokPlatformId() {
        return tiktokPlatformId;
    }

    public String getTiktokKey() {
        return tiktokKey;
    }

    public String getGooglePlayPlatFormId() {
        return googlePlayPlatFormId;
    }

    public String getGooglePlayId() {
        return googlePlayId;
    }

    public List<String> getSort() {
        return sort;
    }

    public boolean isLogin_panel_can_be_closed() {
        return login_panel_can_be_closed;
    }

    public boolean isToutiao_friend_permission() {
        return toutiao_friend_permission;
    }

    public boolean isAweme_friend_permission() {
        return aweme_friend_permission;
    }

    public boolean isAweme_relation_follow() {
        return aweme_relation_follow;
    }

    public boolean isFacebook_friend_permission() {
        return facebook_friend_permission;
    }

    public boolean isAweme_video_list_data_permission() {
        return aweme_video_list_data_permission;
    }

    public boolean isGsdk_user_info_no_db_default() {
        return gsdk_user_info_no_db_default;
    }

    public boolean isGsdk_fusion_user_no_db_default() {
        return gsdk_fusion_user_no_db_default;
    }

    public String getSms_channel_id() {
        return sms_channel_id;
    }
}
