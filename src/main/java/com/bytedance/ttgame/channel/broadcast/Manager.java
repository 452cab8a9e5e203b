/*
 * Static helpers that report device state to the game SDK: headset connection, charging status and
 * battery level, network state, notch detection, and screen brightness reading and writing. Each
 * no-argument query fetches the application context or top activity from ModuleManager and falls
 * back to a fixed value when it is missing. Headset and battery changes are pushed to a
 * StateChangedCallback through one shared receiver per kind, kept in static fields between the
 * register and unregister calls. Brightness is read and written through system settings, scaled
 * between 0 and the device's maximum.
 */
package com.bytedance.ttgame.channel.broadcast;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.NetStateManager;
import com.bytedance.ttgame.main.internal.lifecycle.ILifecycleService;
import com.bytedance.ttgame.main.internal.log.IGLogService;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.rocketapi.callback.StateChangedCallback;

import java.lang.ref.WeakReference;

public class Manager {

    /**
     * Reassigned on every headset query; nothing else reads it between calls.
     */
    private static AudioManager mAudioManager;
    /**
     * At most one receiver of each kind exists at a time. The unregister methods clear these
     * fields, so the next register creates a fresh receiver with the new callback.
     */
    private static HeadsetBroadcast mHeadsetBroadcast;
    private static BatteryBroadcast mBatteryBroadcast;

    public static boolean isHeadsetPlugged() {
        Context context = ModuleManager.INSTANCE.getAppContext();
        if (context != null) {
            return isHeadsetPlugged(context);
        }
        return false;
    }

    public static boolean isHeadsetPlugged(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // 检测蓝牙耳机是否连接

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, which counts as no Bluetooth
        // headset.
        int headsetState = btAdapter != null ? btAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)
                : BluetoothProfile.STATE_DISCONNECTED;

        // Either a wired headset or a connected Bluetooth headset profile counts as plugged.
        if (mAudioManager.isWiredHeadsetOn() || BluetoothProfile.STATE_CONNECTED == headsetState) {
            return true;
        }
        return false;
    }

    public static void headsetRegisterReceiver(
            Context context, StateChangedCallback callback) {
        // While a receiver is already held, a later registration reuses it. The new callback is
        // therefore not used until headsetUnregisterReceiver has cleared the field.
        if (mHeadsetBroadcast == null) {
            mHeadsetBroadcast = new HeadsetBroadcast(callback);
        }
        // The application context is used for both register and unregister, so the pairing holds
        // even when callers pass different activities.
        context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(mHeadsetBroadcast, mHeadsetBroadcast.getIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mHeadsetBroadcast, mHeadsetBroadcast.getIntentFilter());
        }
    }

    public static void headsetUnregisterReceiver(Context context) {
        context = context.getApplicationContext();
        if (mHeadsetBroadcast != null) {
            context.unregisterReceiver(mHeadsetBroadcast);
            mHeadsetBroadcast = null;
        }
    }

    public static boolean isCharging() {
        Context context = ModuleManager.INSTANCE.getAppContext();
        if (context != null) {
            return isCharging(context);
        }
        return false;
    }

    public static boolean isCharging(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing a null receiver registers nothing and only returns the current sticky
            // battery broadcast, which may be null.
            batteryStatus = context.registerReceiver(null, ifilter, Context.RECEIVER_EXPORTED);
        } else {
            batteryStatus = context.registerReceiver(null, ifilter);
        }

        int status = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
        // A full battery that is still plugged in is also reported as charging.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        return isCharging;
    }

    public static void batteryRegisterReceiver(
            Context context, StateChangedCallback callback) {
        // The callback receives the current state once before the receiver is registered, so
        // callers start with a known value instead of waiting for the next battery broadcast.
        if (isCharging(context)) {
            callback.stateChanged(true);
        } else {
            callback.stateChanged(false);
        }

        if (mBatteryBroadcast == null) {
            mBatteryBroadcast = new BatteryBroadcast(callback);
        }

        context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(mBatteryBroadcast, mBatteryBroadcast.getIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mBatteryBroadcast, mBatteryBroadcast.getIntentFilter());
        }
    }

    public static void batteryUnregisterReceiver(Context context) {
        context = context.getApplicationContext();
        if (mBatteryBroadcast != null) {
            context.unregisterReceiver(mBatteryBroadcast);
            mBatteryBroadcast = null;
        }
    }

    /**
     * 获取电池电量
     */
    public static double getBatteryLevel() {
        Context context = ModuleManager.INSTANCE.getAppContext();
        if (context != null) {
            return getBatteryLevel(context);
        } else {
            return 0;
        }
    }

    public static double getBatteryLevel(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            batteryStatus = context.registerReceiver(null, ifilter, Context.RECEIVER_EXPORTED);
        } else {
            batteryStatus = context.registerReceiver(null, ifilter);
        }

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        // The raw level is divided by the scale reported in the same broadcast; for example, level
        // 45 with scale 100 gives 0.45.
        return level / (double) scale;
    }

    /**
     * 获取当前网络状态
     *
     * @return -1：没有上下文
     */
    public static int getCurrentNetState() {
        Context context = ModuleManager.INSTANCE.getAppContext();
        if (context != null) {
            return NetStateManager.INSTANCE.getCurrentNetState(context);
        }
        // Returned only when no application context is available; other values come from
        // NetStateManager.
        return -1;
    }

    /**
     * 判断是否是刘海凹进屏幕的设备
     */
    public static int isConcaveDevice() {
        IGLogService logService = ModuleManager.INSTANCE.getService(IGLogService.class);
        // Stays -1 when the web view service is missing or its call throws; otherwise it holds the
        // service's result. Either outcome is logged when a log service exists.
        int enable = -1;
        try {
            IWebViewService webViewService = ModuleManager.INSTANCE.getService(IWebViewService.class);
            if (webViewService != null) {
                enable = webViewService.isConcaveDevice();
            }
            if (logService != null) {
                logService.d("gsdk_webview", "isConcaveDevice:" + enable);
            }
        } catch (Exception e) {
            if (logService != null) {
                logService.d("gsdk_webview", "isConcaveDevice error: "  + e);
            }
        }
        return enable;
    }

    /**
     * 获取屏幕亮度
     * 取值范围 0 ~ 1.0
     */
    public static double getScreenBrightness() {
        // Stays 0 when there is no lifecycle service or top-activity reference.
        double brightness = 0;
        ILifecycleService lifecycleService = ModuleManager.INSTANCE.getService(ILifecycleService.class);
        if (lifecycleService != null) {
            WeakReference<Activity> topActivity = lifecycleService.getTopActivity();
            if (topActivity != null) {
                Activity activity = topActivity.get();
                brightness = getScreenBrightness(activity);
            }
        }
        return brightness;
    }

    /**
     * 获取屏幕亮度 0 ~ 1.0
     */
    public static float getScreenBrightness(Activity activity) {
        int value = 0;
        int maxBrightness = getMaxBrightness();
        try {
            value = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored setting is scaled by the device maximum; for example, 128 with a maximum of
        // 255 gives about 0.502. If the setting cannot be read, value stays 0 and so does the
        // result.
        return value / (float) maxBrightness;
    }

    /**
     * 设置亮度 亮度范围 0 ~ 1
     */
    public static void setScreenBrightness(Activity activity, float brightness) {
        // 关闭自动亮度调节
        setManualMode(activity);
        // From Android 6.0, without write permission the system settings screen is opened and this
        // call returns without changing brightness. The caller must call again once the user
        // grants access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0 起修改系统设置需要用户手动授权
            if (!Settings.System.canWrite(activity)) {
                // 申请权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            } else {
                // 修改屏幕亮度
                int value = (int) (brightness * getMaxBrightness());
                // The fraction is scaled by the maximum and truncated; for example, 0.5 with a
                // maximum of 255 gives 127.
                setBrightness(activity, value);
            }
        } else {
            // 修改屏幕亮度
            int value = (int) (brightness * getMaxBrightness());
            setBrightness(activity, value);
        }
    }

    /**
     * 更新设备中的设置项
     *
     * @param context    context
     */
    private static void setBrightness(Activity context, int value) {
        // 将要执行设置亮度，把值告知系统
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        // 更新系统通告数据库，便于其他程序可以得知已经被更改
        context.getContentResolver().notifyChange(uri, null);
    }


    /**
     * 获取设备最大亮度值，默认255
     */
    private static int getMaxBrightness() {
        int maxBrightness = 255;
        try {
            Resources system = Resources.getSystem();
            // getIdentifier returns 0 when the resource name does not exist, in which case the 255
            // default is kept.
            int resId = system.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            if (resId != 0) {
                maxBrightness = system.getInteger(resId);
            }
        } catch (Exception e) {
            // 有的设备未配置此项，故返回通用最大亮度255
        }
        return maxBrightness;
    }


    /**
     * Automatic mode is switched off first so the system does not override the value written
     * afterwards. Only automatic mode is changed, and any failure to read or write the setting is
     * printed and ignored.
     */
    private static void setManualMode(Activity activity) {
        try {
            int mode = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
