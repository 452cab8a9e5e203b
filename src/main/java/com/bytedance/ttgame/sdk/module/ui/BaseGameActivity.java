package com.bytedance.ttgame.sdk.module.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ttgame.account.R;
import com.bytedance.ttgame.channel.account.dialog.LoadingDialog;

/**
 * Base of the SDK's full-screen screens: applies the screen orientation that the subclass provides
 * and owns the loading overlay.
 */
public abstract class BaseGameActivity extends FragmentActivity {

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orientation = provideScreenOrientation();
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    protected abstract String provideScreenOrientation();

    public abstract int getRootResId();

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.gsdk_loading_dialog);
            loadingDialog.setOnShowListener(loadingDialog);
            loadingDialog.setOnDismissListener(loadingDialog);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
