/*
 * Base class for the settings container activities that keeps the activity kind in step with the
 * window mode. On config change, multi-window change and resume, it asks an
 * ActivityMultiWindowHelper for an update. The geometry callback checks SettingUtil.isModeDialog,
 * and when the current class is the wrong kind, it relaunches the same intent as the other
 * container with "fragment_level" set to the fragment count, then finishes. Dialog-kind activities
 * get a wrap-content window and a root view sized to fixed dp dimensions, shrunk to fit the window
 * height. Subclasses must call setRootView after setting content, because resetInternal does
 * nothing while rootView is null.
 */
package com.syrotro.vivo.setting.v2;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.vivo.setting.DialogActivity;
import com.syrotro.vivo.setting.R;
import com.syrotro.vivo.setting.SettingUtil;

import emo.utils.ActivityMultiWindowHelper;

class VivoSettingBaseActivity2 extends AppCompatActivity implements ActivityMultiWindowHelper.MultiWindowModeListener {

    /**
     * The dialog root size is given in dp and converted with DensityUtil.dp2px.
     */
    private static final int DIALOG_WIDTH = 486;
    private static final int DIALOG_HEIGHT = 514;

    private ActivityMultiWindowHelper multiWindowHelper;

    private View rootView;

    private void adjustLayoutSize(View rootView) {

        ViewGroup.LayoutParams rootViewLayoutParams =
                rootView.getLayoutParams();
        // The old size is kept so the layout params are only reapplied when something actually
        // changed.
        int oldWidth = rootViewLayoutParams.width;
        int oldHeight = rootViewLayoutParams.height;
        rootViewLayoutParams.width = DensityUtil.dp2px(DIALOG_WIDTH);
        rootViewLayoutParams.height = DensityUtil.dp2px(DIALOG_HEIGHT);
        // WindowMetrics exists only from API 30. Below that, the fixed height is used unclamped.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics currentWindowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = currentWindowMetrics.getBounds();
            int height = bounds.height();
            // Keeps an 85 dp margin below the window height. For example, at 1 dp = 1 px with a
            // 560 px window, 514 + 85 > 560, so the height becomes 475.
            if (rootViewLayoutParams.height + DensityUtil.dp2px(85) > height) {
                rootViewLayoutParams.height = height - DensityUtil.dp2px(85);
            }
        }
        if (oldWidth != rootViewLayoutParams.width || oldHeight != rootViewLayoutParams.height) {
            rootView.setLayoutParams(rootViewLayoutParams);
        }
    }

    private void notifyOnMultiWindowModeChanged() {
        Loger.e("-");
        multiWindowHelper.requestUpdate();
    }

    private void resetInternal() {
        View rootView1 = rootView;
        // Before setRootView has run there is no content, so no relaunch is attempted.
        if (rootView1 == null) {
            return;
        }
        boolean dialog = SettingUtil.isModeDialog(getResources().getConfiguration().toString(), this);
        Loger.d("是否模态弹窗:" + dialog);
        if (dialog) {
            // Already the dialog kind, so nothing to switch.
            if (this instanceof DialogActivity) {
                return;
            }
            // Reusing the same intent keeps every extra, including "fragment_web_index" set by the
            // about page.
            getIntent().setClass(this, VivoPadSettingContainerDialogActivity.class);
            // The fragment count records the stack depth. For example, settings, about and
            // agreement gives 3, so the settings page reopens about (level above 1) and about
            // reopens the document (level above 2).
            getIntent().putExtra("fragment_level", getSupportFragmentManager().getFragments().size());
            startActivity(getIntent());
            Loger.e("退出activity");
            finish();
        } else {
            if (!(this instanceof DialogActivity)) {
                return;
            }
            getIntent().setClass(this, VivoPadSettingContainerActivity.class);
            getIntent().putExtra("fragment_level", getSupportFragmentManager().getFragments().size());
            startActivity(getIntent());
            Loger.e("退出activity");
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Loger.w("-");
        super.onConfigurationChanged(newConfig);
        notifyOnMultiWindowModeChanged();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Loger.w("-" + this);
        // Before super.onCreate, the dialog kind switches its window to wrap content, so the
        // window takes the size of the root view sized in setRootView.
        if (this instanceof DialogActivity) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(attributes);
        }
        multiWindowHelper = new ActivityMultiWindowHelper(this, this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Loger.w("-" + this);
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(int originX, int originY, int width, int height, int screenWidthDp, int screenHeightDp) {
        Loger.d("multiWindowHelper:");
        resetInternal();
        // Only the dialog kind is resized to the new window bounds.
        if (this instanceof DialogActivity) {
            adjustLayoutSize(rootView);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        Loger.w("-");
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        notifyOnMultiWindowModeChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Loger.w("-" + this);
        // Every resume re-checks the window mode, so the activity kind is corrected after
        // returning from elsewhere.
        notifyOnMultiWindowModeChanged();
    }

    /**
     * Stores the root for later mode checks and resizes. Only the dialog kind is sized and gets
     * the rounded-edge background.
     */
    public final void setRootView(View view) {
        rootView = view;
        int bgId;
        if (this instanceof DialogActivity) {
            adjustLayoutSize(view);
            bgId = R.drawable.yozo_ui_setting_dialog_drawable_round_edge;
        } else {
            bgId = R.drawable.yozo_ui_setting_dialog_drawable_round_no_edge;
        }
        view.setBackgroundResource(bgId);
    }
}
