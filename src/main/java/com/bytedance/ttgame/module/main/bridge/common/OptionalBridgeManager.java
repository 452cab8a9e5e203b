/*
 * Creates optional SDK bridge modules by reflection, with no compile-time reference to any module
 * class. The class names below are plain strings. getBridgeInstance loads the class named by its
 * argument, calls that class's (String, IApplicationProvider) constructor and returns the result
 * as an IBridgeModule. A module that is absent from the build, or that fails with an Exception
 * while being built, yields null rather than an exception, so callers must check the result before
 * use.
 */
package com.bytedance.ttgame.module.main.bridge.common;

import android.text.TextUtils;

import com.bytedance.ttgame.framework.gbridge.IApplicationProvider;
import com.bytedance.ttgame.framework.gbridge.IBridgeModule;
import com.bytedance.ttgame.framework.gbridge.plugin.SdkLog;

import java.lang.reflect.Constructor;

/**
 * 可选模块注入管理类
 */
public class OptionalBridgeManager {
    /**
     * Each constant is a fully qualified class name in the form Class.forName accepts. Nothing
     * here checks these names, so a typo surfaces only at run time, as a null from
     * getBridgeInstance.
     */
    public static final String RATING_CLASS_NAME = "com.bytedance.ttgame.module.rating.bridge.RatingModule";
    public static final String LIVE_CLASS_NAME = "com.bytedance.ttgame.module.live.bridge.LiveModule";
    public static final String AD_CLASS_NAME = "com.bytedance.ttgame.module.ad.bridge.AdModule";
    public static final String APPSFLYER_CLASS_NAME = "com.bytedance.ttgame.module.appsflyer.bridge.AppsFlyerModule";
    public static final String RTC_CLASS_NAME = "com.bytedance.ttgame.module.rtc.bridge.RTCModule";
    public static final String WEBVIEW_CLASS_NAME = "com.bytedance.ttgame.module.webview.bridge.WebViewModule";
    public static final String DEEPLINK_CLASS_NAME = "com.bytedance.ttgame.module.deeplink.bridge.DeeplinkModule";
    public static final String VOICE_CLASS_NAME = "com.bytedance.ttgame.module.voice.bridge.VoiceModule";
    public static final String IM_CLASS_NAME = "com.bytedance.ttgame.module.im.bridge.ImModule";
    public static final String FRIEND_CHAIN_CLASS_NAME = "com.bytedance.ttgame.module.friendchain.bridge.FriendChainModule";
    public static final String RN_CLASS_NAME = "com.bytedance.ttgame.module.rn.bridge.ReactNativeModule";
    public static final String TRANSLATE_CLASS_NAME = "com.bytedance.ttgame.module.translate.bridge.TranslateModule";
    public static final String GAMEROOM_CLASS_NAME = "com.bytedance.ttgame.module.gameroom.bridge.GameRoomModule";
    public static final String FIREBASE_CLASS_NAME = "com.bytedance.ttgame.module.firebase.bridge.FirebaseModule";

    //合规模块
    public static final String COOKIE_CLASS_NAME = "com.bytedance.ttgame.module.compliance.bridge.cookie.CookieModule";
    public static final String ANTIADDICTION_CLASS_NAME = "com.bytedance.ttgame.module.compliance.bridge.antiaddiction.AntiAddictionModule";
    public static final String REAL_NAME_CLASS_NAME = "com.bytedance.ttgame.module.compliance.bridge.realname.RealNameModule";
    public static final String PRIVACY_CLASS_NAME = "com.bytedance.ttgame.module.compliance.bridge.privacy.PrivacyModule";
    public static final String AGEGATE_CLASS_NAME = "com.bytedance.ttgame.module.compliance.bridge.agegate.AgeGateModule";
    public static final String PROTOCOL_CLASS_NAME = "com.bytedance.ttgame.module.compliance.bridge.protocol.ProtocolModule";

    public static final String CRASH_CLASS_NAME = "com.bytedance.ttgame.module.crash.bridge.CrashModule";
    public static final String PUSH_CLASS_NAME = "com.bytedance.ttgame.module.push.bridge.PushModule";
    public static final String DOWNLOAD_CLASS_NAME = "com.bytedance.ttgame.module.download.bridge.DownloadModule";
    public static final String UPGRADE_CLASS_NAME = "com.bytedance.ttgame.module.upgrade.bridge.UpgradeModule";
    public static final String EMOTICON_CLASS_NAME = "com.bytedance.ttgame.module.emoticon.bridge.EmoticonModule";
    public static final String MEDIAUPLOAD_CLASS_NAME = "com.bytedance.ttgame.module.mediaupload.bridge.MediaUploadModule";
    public static final String VIDEOUPLOAD_CLASS_NAME = "com.bytedance.ttgame.module.videoupload.bridge.VideoUploadModule";
    public static final String MARKETING_CLASS_NAME = "com.bytedance.ttgame.module.marketing.bridge.MarketingModule";
    public static final String SHARE_CLASS_NAME = "com.bytedance.ttgame.module.share.bridge.ShareModule";
    public static final String ADPANGLE_CLASS_NAME = "com.bytedance.ttgame.module.adpangle.bridge.AdPangleModule";
    public static final String ADIRON_CLASS_NAME = "com.bytedance.ttgame.module.adironsource.bridge.AdIronSourceModule";
    public static final String LOCATION_CLASS_NAME = "com.bytedance.ttgame.module.location.bridge.LocationModule";
    public static final String DEBUG_CLASS_NAME = "com.bytedance.ttgame.module.debug.bridge.DebugSdkModule";

    public static final String THANOS_CLASS_NAME = "com.bytedance.ttgame.module.thanos.bridge.ThanosModule";
    public static final String GEAS_CLASS_NAME = "com.bytedance.ttgame.module.geas.bridge.GeasModule";

    public static final String ASR_CLASS_NAME = "com.bytedance.ttgame.module.asr.bridge.AsrModule";
    /**
     * Shares its package with RTC_CLASS_NAME, so the two names differ only in the simple class
     * name.
     */
    public static final String GAME_RTC_CLASS_NAME = "com.bytedance.ttgame.module.rtc.bridge.GameRTCModule";
    public static final String CLOUDGAME_CLASS_NAME = "com.bytedance.ttgame.module.cloudgame.bridge.CloudGameModule";
    public static final String UNITE_LIVE_CLASS_NAME = "com.bytedance.ttgame.module.unitelive.bridge.UniteLiveModule";
    public static final String QRCODE_CLASS_NAME = "com.bytedance.ttgame.module.qrcode.bridge.QRCodeModule";
    public static final String SCREEN_RECORD_CLASS_NAME = "com.bytedance.ttgame.module.screenrecord.bridge.ScreenRecordModule";

    //游戏网络模块
    public static final String GNA_CLIENT_CLASS_NAME = "com.bytedance.ttgame.module.gna.bridge.GnaClientModule";
    /**
     * These four names and GNA_CLIENT_CLASS_NAME all live in the same gna bridge package.
     */
    public static final String GAME_NET_DIAGNOSIS_CLASS_NAME = "com.bytedance.ttgame.module.gna.bridge.GameNetDiagnosisModule";
    public static final String NET_MNA_CLASS_NAME = "com.bytedance.ttgame.module.gna.bridge.NetMnaModule";
    public static final String NET_MPA_CLASS_NAME = "com.bytedance.ttgame.module.gna.bridge.NetMpaModule";
    public static final String NET_EXPERIENCE_CLASS_NAME = "com.bytedance.ttgame.module.gna.bridge.NetExperienceModule";

    public static final String GAME_LIVE_CLASS_NAME = "com.bytedance.ttgame.module.gamelivesdk.bridge.GameLiveModule";
    public static final String VIDEO_PLAYER_CLASS_NAME = "com.bytedance.ttgame.module.gamevideoplayer.bridge.GameVideoPlayerModule";

    /**
     * Returns null for a null or empty className without touching reflection. domesticOrOverSea
     * and applicationProvider are passed unchanged as the constructor's two arguments. Every call
     * builds a fresh instance, and nothing is cached between calls.
     */
    public static IBridgeModule getBridgeInstance(String className, String domesticOrOverSea, IApplicationProvider applicationProvider) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // Class.forName uses the caller's class loader and runs the class's static initializer
            // on first load. If the module is not packaged, the resulting ClassNotFoundException
            // is caught below.
            Class<?> classType = Class.forName(className);
            //构造
            Constructor<?> constructor = classType.getConstructor(String.class, IApplicationProvider.class);
            // An exception thrown inside the module's constructor arrives wrapped in
            // InvocationTargetException. A loaded class that does not implement IBridgeModule
            // fails the cast with ClassCastException. Both are caught below.
            return (IBridgeModule) constructor.newInstance(domesticOrOverSea, applicationProvider);
        } catch (Exception e) {
            e.printStackTrace();

            // The log tag is the method name, and the text is the exception's own message.
            SdkLog.e("getBridgeInstance", e.getMessage());
        }
        // Reached only after a caught failure. From the return value alone, callers cannot tell a
        // missing module from one whose construction failed.
        return null;
    }
}
