/*
 * Hosts the activation-code entry screen and turns its outcome into an SdkUserInfo event. onCreate
 * prepares the account services, passes the JSON params extra to the ViewModel once, and wires the
 * five-character input to verification. It also observes the ViewModel's loading, message and
 * close LiveData. Back, close and system back record a cancel and finish the screen, but only when
 * canBeClosed allows it. On final destruction, onDestroy posts the ViewModel's user info, or a
 * cancellation, through EventBus.
 */
package com.bytedance.ttgame.channel.activationcode.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.ttgame.account.R;
import com.bytedance.ttgame.channel.account.SdkUserInfo;
import com.bytedance.ttgame.channel.account.dialog.ActivationCodeLog;
import com.bytedance.ttgame.channel.activationcode.ui.view.ActivationCodeInput;
import com.bytedance.ttgame.channel.activationcode.viewmodel.ActivationCodeViewModel;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.account.api.LoginLogger;
import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi;
import com.bytedance.ttgame.sdk.module.ui.I18nBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ActivationCodeActivity extends I18nBaseActivity {

    private static String TAG = "ActivationCodeActivity";

    private ActivationCodeViewModel viewModel;

    private ActivationCodeInput activationCodeInput;

    private OnBackPressedCallback onBackPressedCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code_account);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both account services are initialised with the application context before the ViewModel
        // is created and used.
        ModuleManager.INSTANCE.getService(ITTAccountInternalApi.class).initSpManager(getApplicationContext());
        ModuleManager.INSTANCE.getService(ITTAccountInternalApi.class).initAuthService(getApplicationContext());
        this.viewModel = ViewModelProviders.of(this).get(ActivationCodeViewModel.class);
        // Params are parsed only on first creation. After a recreation, the ViewModel retained by
        // ViewModelProviders keeps the map it already has.
        if (savedInstanceState == null) {
            String params =  getIntent().getStringExtra("params");
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
            Map<String, Object> paramsMap = null;
            try {
                // Malformed JSON throws and falls back to an empty map. A null extra makes Gson
                // return null, so the map passed on can be null.
                paramsMap = new Gson().fromJson(params, type);
            } catch (Exception e) {
                paramsMap = new HashMap<>();
            }
            viewModel.setParamsMap(paramsMap);
        }

        activationCodeInput = findViewById(R.id.msg_code_view);
        // Verification runs each time the input reports five or more characters. Shorter content
        // triggers invalidContent, which does nothing here.
        activationCodeInput.setOnCompleteListener(new ActivationCodeInput.Listener() {
            @Override
            public void onComplete(String activationCode) {
                viewModel.verifyActivationCode(activationCode);
            }

            @Override
            public void invalidContent() {

            }

        });

        viewModel.getNeedLoad().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isNeed) {
                if (isNeed) {
                    showLoading();
                } else {
                    dismissLoadingDialog();
                }
            }
        });

        // Every message clears the input so the user types the code again, and the message is
        // shown as a short toast in the centre of the screen.
        viewModel.getMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                activationCodeInput.clearContent();
                Toast toast = Toast.makeText(ActivationCodeActivity.this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        // The activity finishes on any close event, whatever value the Boolean carries.
        viewModel.getCloseEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isCanceled) {
                finish();
            }
        });

        // After finishing, onDestroy posts the cancellation result unless the ViewModel's user
        // info has code 0.
        findViewById(R.id.img_back).setOnClickListener(view -> {
            viewModel.setCancel(true);
            ActivationCodeLog.sendLoginShowClose("back", "activation_code");
            finish();
        });

        findViewById(R.id.img_close).setOnClickListener(view -> {
            viewModel.setCancel(true);
            ActivationCodeLog.sendLoginShowClose("quit", "activation_code");
            finish();
        });

        // INVISIBLE rather than GONE keeps the buttons' space in the layout.
        if (!canBeClosed()) {
            findViewById(R.id.img_back).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_close).setVisibility(View.INVISIBLE);
        }

        ActivationCodeLog.showActivationCodeView();

        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setSourceToActivation("");

        // The enabled callback takes every system back press. When canBeClosed is false, the press
        // is swallowed and the screen stays open.
        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                LoginLogger.d(TAG, "onBackPressed");
                onBackPressedByUser();
            }
        };

        //add listener
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * A result is posted on destroy unless the screen is only being recreated; anything other than
     * a successful user info becomes a cancellation with code -105050.
     */
    @Override
    protected void onDestroy() {
        SdkUserInfo sdkUserInfo = viewModel.getSdkUserInfo();
        if (sdkUserInfo == null || sdkUserInfo.getCode() != 0) {
            sdkUserInfo = new SdkUserInfo();
            sdkUserInfo.setCode(-105050);
            sdkUserInfo.setMessage("Activation code verification is cancelled");
        }
        // A rotation or other configuration change destroys and recreates the activity. Posting at
        // that point would report a result while the screen is still in use.
        if (!isChangingConfigurations()) {
            EventBus.getDefault().post(sdkUserInfo);
        }
        super.onDestroy();
    }

    public void onBackPressedByUser() {
        // System back closes the screen only when the login panel allows it, and it is logged with
        // its own way value.
        if (canBeClosed()) {
            ActivationCodeLog.sendLoginShowClose("android_system_back", "activation_code");
            finish();
        }
    }

    @Override
    protected String provideScreenOrientation() {
        // Falls back to an empty orientation string when the SDK config is missing.
        if (ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig() != null) {
            return ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig().screenOrientation;
        }
        return "";
    }

    @Override
    protected Context changeContextLocale(Context context) {
        return ModuleManager.INSTANCE.getService(IMainInternalService.class).changeContextLocale(context);
    }

    /**
     * The login panel manager is reached through reflection, and its static isCanBeClosed is
     * invoked. A missing class or method, a failing call, or a null result (which throws on
     * unboxing) leaves the default of true.
     */
    private boolean canBeClosed() {
        boolean canBeClosed = true;
        try {
            Class<?> clazz = Class.forName("com.bytedance.ttgame.sdk.module.account.login.utils.LoginPanelManager");
            Method method = clazz.getMethod("isCanBeClosed");
            canBeClosed = (Boolean) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canBeClosed;
    }
}
