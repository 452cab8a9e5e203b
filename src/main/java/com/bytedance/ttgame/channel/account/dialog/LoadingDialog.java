/*
 * Shows a full-screen, immersive loading overlay as a dialog with an inflated progress layout.
 * show() wraps the base dialog's show with window flags and keeps the immersive state by
 * reapplying it whenever the system UI visibility changes. The dismiss and show callbacks hide and
 * reveal the progress container.
 */
package com.bytedance.ttgame.channel.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bytedance.ttgame.account.R;
import com.bytedance.ttgame.module.account.api.LoginLogger;

public class LoadingDialog extends Dialog implements
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    private RelativeLayout mRelativeLayoutLoading;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);

        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated from the application context rather than the dialog's own
        // context, with no parent.
        Context acContext = context.getApplicationContext();
        View layout = LayoutInflater.from(acContext).inflate(R.layout.view_loading, null);
        setContentView(layout);

        mRelativeLayoutLoading = layout.findViewById(R.id.rl_progress_bar);
    }

    @Override
    public void show() {
        try {
            // The window is not focusable while it is being shown. The finally block clears the
            // flag again, even when show throws, so the dialog can take focus afterwards.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            setFullScreen();
            // When the user reveals the system bars, the visibility flags change, and this
            // listener hides the bars again through setFullScreen.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    setFullScreen();
                }
            });
        } catch (Exception e) {
            LoginLogger.e("gsdk_account", "LoadingDialog: " + e.getMessage());
        } finally {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sticky immersive mode hides both the status bar and the navigation bar, while the layout
        // stays stable beneath them.
        getWindow().getDecorView().setSystemUiVisibility(0
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mRelativeLayoutLoading.setVisibility(View.GONE);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        mRelativeLayoutLoading.setVisibility(View.VISIBLE);
    }
}
