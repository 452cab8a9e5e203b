package com.bytedance.ttgame.module.account.toutiao.account.api;

import android.content.Context;

public interface ITTAccountInternalApi {
    void initSpManager(Context context);

    void initAuthService(Context context);
}
