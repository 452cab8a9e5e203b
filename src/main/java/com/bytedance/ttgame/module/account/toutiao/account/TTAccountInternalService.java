package com.bytedance.ttgame.module.account.toutiao.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi;

/**
 * Opens the account store and keeps the application context for the auth calls; each only once.
 */
public class TTAccountInternalService implements ITTAccountInternalApi {

    private SharedPreferences accountPreferences;
    private Context authContext;

    @Override
    public synchronized void initSpManager(Context context) {
        if (accountPreferences == null) {
            accountPreferences = context.getSharedPreferences("tt_account", Context.MODE_PRIVATE);
        }
    }

    @Override
    public synchronized void initAuthService(Context context) {
        if (authContext == null) {
            authContext = context.getApplicationContext();
        }
    }
}
