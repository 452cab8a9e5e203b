package com.google.android.games.vkquality;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Stand-in for the VkQuality library (its native library cannot load here). It recommends a
 * graphics API from the Vulkan version that the device declares, instead of a data file: no Vulkan
 * fails the start (-2); Android before 10 (3) or Vulkan below 1.1 (4) recommend GLES; otherwise
 * Vulkan (1).
 */
public class VKQuality {

    private static final int VULKAN_1_1 = 0x401000;

    private final Context context;
    private boolean started;

    public VKQuality(Context context) {
        this.context = context;
    }

    public int StartVkQualityWithFlags(String dataFile, int flags) {
        if (vulkanVersion() == 0) {
            return -2;
        }
        started = true;
        return 0;
    }

    public int GetVkQuality() {
        if (!started) {
            return -1;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return 3;
        }
        if (vulkanVersion() < VULKAN_1_1) {
            return 4;
        }
        return 1;
    }

    public void StopVkQuality() {
        started = false;
    }

    private int vulkanVersion() {
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        // The package manager gives null when the device declares no features.
        for (int i = 0; features != null && i < features.length; i++) {
            if (PackageManager.FEATURE_VULKAN_HARDWARE_VERSION.equals(features[i].name)) {
                return features[i].version;
            }
        }
        return 0;
    }
}
