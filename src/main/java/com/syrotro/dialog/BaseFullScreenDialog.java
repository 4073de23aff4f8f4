/*
 * Fits a title bar and back button around the system bars, but only on phones. initView installs a
 * window-insets listener and calls changeTitleUIParams, which sets window flags and bar colours by
 * whether the window is landscape-windowed. It then sizes the title view with the top padding from
 * getTitlePaddingTop and resizes the back button. The insets listener and onConfigurationChanged
 * re-run that layout, and on API 30+ the listener records whether a status bar inset exists.
 * Separately, onStart, onResume, configuration changes and a rotation watcher recompute the
 * display cutout mode and pass it to a lazily built CutoutPadder, which asks subclasses for the
 * views to pad.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.ui.device.CutoutPadder;
import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.StatusBarUtil;

import emo.utils.UiUtil;

public abstract class BaseFullScreenDialog extends com.syrotro.vivo.fullscreendialog.BaseFullScreenDialog {
    /**
     * True when the latest insets on API 30+ had a non-zero status bar top. getTitlePaddingTop
     * reads it for half-screen positions 1 and 2.
     */
    private boolean mIsTopStatusBarShow_VersionCodes30 = false;

    private boolean mIsStatusBarLight = false;

    private boolean mIsNavigationBarLight = true;

    /**
     * Used as a colour resource id; any value of 0 or below falls back to the default bottom
     * toolbar colour.
     */
    protected int navigationBarColor = 0;

    /**
     * When true, a freeform window does not get the extra status-bar-height padding in
     * getTitlePaddingTop.
     */
    private boolean mIgnoreCaptionInset = false;

    /**
     * Back button start margin in pixels. 0 means it is taken from the dimension resources
     * instead.
     */
    private int mBackImageLeftMarginFixedValue = 0;

    // 监听屏幕旋转
    private OrientationEventListener orientationEventListener;

    private CutoutPadder matchDisplayCutoutModeHelper;


    protected abstract View getTitleView();

    protected abstract View getBackBtnView();

    @Override
    protected void initView() {
        // On non-phones nothing below runs, not even the content description setup.
        if (!DeviceInfo.isPhone()) {
            return;
        }
        if (getDialog() != null) {
            // A custom listener replaces the decor view's own insets handling, so
            // handleWindowInsets forwards to onApplyWindowInsets itself to keep the default
            // behaviour.
            getDialog().getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
                return handleWindowInsets(v, insets);
            });
            changeTitleUIParams();
        }
        setContentDescriptionSetting();
    }

    private void setContentDescriptionSetting() {
        ContentDescriptionUtils.setPageTitleForDialog(getDialog(), getActivity());
    }

    private WindowInsets handleWindowInsets(View v, WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets statusBarInsets = insets.getInsets(WindowInsets.Type.statusBars());
            // Any positive top inset counts as a visible status bar. The title is re-laid out at
            // once so its padding follows the change.
            mIsTopStatusBarShow_VersionCodes30 = statusBarInsets.top > 0;
            changeTitleUIParams();
        }
        return v.onApplyWindowInsets(insets);
    }

    private void changeTitleUIParams() {
        int version = Build.VERSION.SDK_INT;
        if (getDialog() == null) {
            return;
        }
        Window mWindow = getDialog().getWindow();
        View view = mWindow.getDecorView();
        final boolean isLandscapeWindowed = UiUtil.isLandscapeWindowed(getActivity());
        // Landscape-windowed windows get a translucent, fullscreen status bar. Otherwise those
        // flags are cleared and the layout extends under a transparent status bar.
        if (isLandscapeWindowed) {
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mIsNavigationBarLight) {
                mWindow.setNavigationBarColor(getResources().getColor(navigationBarColor > 0 ? navigationBarColor : R.color.yozo_ui_bottom_toolbar_bg_color));
                if (version >= 26) {
                    // In this branch the call replaces all system UI visibility flags with the
                    // light navigation bar flag alone.
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
            }
        } else {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Flags are combined and then set in one call. For example, light status and light
            // navigation on API 26+ give LAYOUT_FULLSCREEN | LIGHT_STATUS_BAR |
            // LIGHT_NAVIGATION_BAR.
            int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (mIsStatusBarLight && version >= Build.VERSION_CODES.M) {
                uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            if (mIsNavigationBarLight) {
                if (version >= Build.VERSION_CODES.O) {
                    uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                mWindow.setNavigationBarColor(getResources().getColor(navigationBarColor > 0 ? navigationBarColor : R.color.yozo_ui_bottom_toolbar_bg_color));
            }
            view.setSystemUiVisibility(uiVisibility);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mWindow.setStatusBarColor(Color.TRANSPARENT);
        }
        // Without a title view the window flags above still apply. The title, back button and
        // changeContentUIParams are skipped.
        final View titleView = getTitleView();
        if (titleView == null) {
            return;
        }
        int paddingTop = getTitlePaddingTop();
        int paddingLeft = titleView.getPaddingLeft();
        int paddingRight = titleView.getPaddingRight();
        int paddingBottom = titleView.getPaddingBottom();
        final int toolbarHeight;
        if (UiUtil.isMultiWindowLike(activity, activity.getResources().getConfiguration().orientation)) {
            toolbarHeight = activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_toolbar_height_land);
        } else {
            toolbarHeight = activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_toolbar_height);
        }
        // The title grows by its top padding so the toolbar keeps its full height below it. For
        // example, a 144 px toolbar with 80 px padding gives a 224 px title.
        titleView.getLayoutParams().height = toolbarHeight + paddingTop;
        titleView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        changeTitleBackButtonUIParams(getBackBtnView(), isLandscapeWindowed);
        changeContentUIParams(isLandscapeWindowed);
    }

    /**
     * Hook called after the title and back button are resized; it does nothing by default.
     */
    protected void changeContentUIParams(boolean isLandscapeWindow) {

    }

    private void changeTitleBackButtonUIParams(View backBtnView, boolean isLandscapeWindowed) {
        if (backBtnView != null) {
            // The cast requires the back button's parent to supply MarginLayoutParams.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) backBtnView.getLayoutParams();
            layoutParams.setMarginStart(mBackImageLeftMarginFixedValue == 0
                    ? getResources().getDimensionPixelSize(isLandscapeWindowed ? R.dimen.yozo_title_tool_item_margin_start_land : R.dimen.yozo_title_tool_item_margin_start)
                    : mBackImageLeftMarginFixedValue);
            // Width and height get the same dimension, so the button stays square.
            layoutParams.height = layoutParams.width = getResources().getDimensionPixelSize(isLandscapeWindowed ? R.dimen.yozo_title_tool_item_size_land : R.dimen.yozo_title_tool_item_size);
            backBtnView.requestLayout();
        }
    }

    public void setNavigationBarLight(boolean navigationBarLight) {
        this.mIsNavigationBarLight = navigationBarLight;
    }

    public void setStatusBarLight(boolean statusBarLight) {
        this.mIsStatusBarLight = statusBarLight;
    }

    /**
     * 返回标题栏顶部padding
     *
     * @return 标题栏顶部padding
     */
    protected int getTitlePaddingTop() {
        // Padding starts at 0 and adds the status bar height case by case. With an 80 px status
        // bar: a portrait full window gives 80, window mode 7 gives 0, and a landscape-windowed
        // window gives 0. Half-screen position 1 or 2 gives 80 when folded, or on API 30+ with a
        // status bar inset seen, and 0 otherwise. A freeform window adds another 80 unless the
        // caption inset is ignored.
        int paddingTop = 0;
        boolean isLandscapeWindowed = UiUtil.isLandscapeWindowed(activity);
        boolean isFreeFormWindow = UiUtil.isFreeFormWindow(activity);
        final int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
        if (!isLandscapeWindowed) {
            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            if (UiUtil.fillWindowInfo(activity, windowInfo)) {
                if (windowInfo.windowMode == 7) {
                    paddingTop += 0;
                } else {
                    if (windowInfo.position == 1
                            || windowInfo.position == 2) {
                        // 如果是手机折叠后的半屏，也需要padding statusBarHeight
                        if (DeviceInfo2.isFolded(activity)) {
                            paddingTop += statusBarHeight;
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mIsTopStatusBarShow_VersionCodes30) {
                                // 状态栏显示出来时，需要padding statusBarHeight
                                paddingTop += statusBarHeight;
                            } else {
                                paddingTop += 0;
                            }
                        }
                    } else {
                        paddingTop += statusBarHeight;
                    }
                }
            } else {
                // When the window info cannot be filled, the full status bar height is used.
                paddingTop += statusBarHeight;
            }
        }
        if (isFreeFormWindow && !mIgnoreCaptionInset) {
            paddingTop += statusBarHeight;
        }
        return paddingTop;
    }

    public void setIgnoreCaptionInset(boolean ignoreCaptionInset) {
        this.mIgnoreCaptionInset = ignoreCaptionInset;
    }

    public void setBackImageLeftMarginFixedValue(int paddingLeft) {
        this.mBackImageLeftMarginFixedValue = paddingLeft;
    }

    /**
     * 获取需要动态适配 DisplayCutoutMode 的 View
     */
    protected View[] getMatchCutoutModeViews() {
        // The default null gives the padder no views; subclasses return the views to adjust.
        return null;
    }

    /**
     * Does nothing unless the device is a phone and the dialog exists and is showing.
     */
    private void setDisplayCutoutMode() {
        if (DeviceInfo.isPhone()) {
            Dialog dialog = getDialog();
            if (dialog != null && dialog.isShowing()) {
                Resources resources = getResources();
                if (resources != null) {
                    final int targetCutoutMode = ActivityStatusBarUtil
                            .setupDisplayCutoutMode(dialog, resources.getConfiguration());
                    postDisplayCutoutModeChanged(targetCutoutMode);
                }
            }
        }
    }

    /**
     * Window mode seven always turns matching off; otherwise the padder's flag passes through
     * unchanged.
     */
    protected boolean shouldMatchDisplayCutoutMode(boolean b) {
        return b && !UiUtil.isWindowModeSeven(activity);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDisplayCutoutMode();
        if (DeviceInfo.isPhone()) {
            changeTitleUIParams();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        //创建该对象监听是否屏幕旋转
        if (DeviceInfo.isPhone() && orientationEventListener == null) {
            orientationEventListener = new UiUtil.RotationWatcher(getContext()) {
                @Override
                protected void onDisplayRotationChanged() {
                    // Rotation updates re-run the cutout setup, in addition to the
                    // onConfigurationChanged path.
                    setDisplayCutoutMode();
                }
            };
            orientationEventListener.enable();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setDisplayCutoutMode();
    }

    @Override
    public void onStart() {
        super.onStart();
        setDisplayCutoutMode();
    }

    /**
     * 切换模式通知实现类
     */
    public void postDisplayCutoutModeChanged(int targetCutoutMode) {
        // The padder is built on first use and then reused. Its callback reads the activity and
        // the subclass overrides on each call, so later values are the ones it sees.
        if (matchDisplayCutoutModeHelper == null) {
            matchDisplayCutoutModeHelper = new CutoutPadder(new CutoutPadder.CutoutCallback() {
                @Override
                public Activity getActivity() {
                    return BaseFullScreenDialog.this.activity;
                }

                @Override
                public View[] getMatchViews(int mode) {
                    return BaseFullScreenDialog.this.getMatchCutoutModeViews();
                }

                @Override
                public boolean shouldMatchDisplayCutoutMode(boolean modePincipal) {
                    return BaseFullScreenDialog.this.shouldMatchDisplayCutoutMode(modePincipal);
                }
            });
        }
        matchDisplayCutoutModeHelper.postMatch(targetCutoutMode);
    }
}
