package com.drarevel.snap;

import android.app.Application;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.GameSdkConfigService;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.MainInternalService;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;
import com.bytedance.ttgame.main.internal.net.RetrofitService;
import com.bytedance.ttgame.module.account.AccountErrorHandleService;
import com.bytedance.ttgame.module.account.api.IAccountErrorHandleService;
import com.bytedance.ttgame.module.account.toutiao.account.TTAccountInternalService;
import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi;

/**
 * Gives the SDK's ModuleManager the application context and the services the app creates.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ModuleManager.INSTANCE.init(this);
        MainInternalService mainInternalService = new MainInternalService(this);
        ModuleManager.INSTANCE.registerService(IMainInternalService.class, mainInternalService);
        ModuleManager.INSTANCE.registerService(IGameSdkConfigService.class, new GameSdkConfigService(this));
        ModuleManager.INSTANCE.registerService(IRetrofitService.class, new RetrofitService(mainInternalService.getSdkConfig()));
        ModuleManager.INSTANCE.registerService(IAccountErrorHandleService.class, new AccountErrorHandleService());
        ModuleManager.INSTANCE.registerService(ITTAccountInternalApi.class, new TTAccountInternalService());
    }
}
