/*
 * Base activity that applies the main service's locale to the activity context and takes the
 * screen orientation from the SDK config.
 */
package com.bytedance.ttgame.sdk.module.ui;

import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;

public class I18nBaseActivity extends BaseGameActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is swapped before super attaches it, so this activity's resources
        // resolve with the changed locale.
        super.attachBaseContext(changeContextLocale(newBase));
    }

    protected Context changeContextLocale(Context context) {
        return ModuleManager.INSTANCE.getService(IMainInternalService.class).changeContextLocale(context);
    }

    @Override
    protected String provideScreenOrientation() {
        // Without an SDK config, the orientation is an empty string.
        if (ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig() != null) {
            return ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig().screenOrientation;
        }
        return "";
    }

    @Override
    public int getRootResId() {
        return 0;
    }
}
