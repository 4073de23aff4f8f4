/*
 * A bottom-anchored dialog that puts a caller-supplied content view under a title bar with cancel
 * and OK buttons. Its height is either the screen height less the status bar or, in landscape
 * windowed mode, the full screen. The constructor inflates the layout, wires the button clicks,
 * and registers the dialog itself as the platform dismiss listener, which then forwards each
 * dismiss to its own list of listeners. show() sizes the window through
 * onDialogOrientationChanged, which ends by calling the changeTitleUIParams hook that subclasses
 * extend. Status-bar inset callbacks are debounced on the main thread and then repeat that sizing.
 * Cutout-mode changes go to a CutoutPadder that is created on first use.
 */
package com.syrotro.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.CutoutPadder;
import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.WindowInsetListener;

import com.syrotro.AppFrameActivity;
import com.syrotro.architecture.tools.InputUtil;
import com.syrotro.ui.widget.CustomDialogTitle;
import com.syrotro.upgrade.R;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.StatusBarUtil;

import emo.main.AndroidScreenUtil;
import emo.main.YozoApplication;
import emo.utils.UiUtil;

import java.util.ArrayList;

public class FullScreenBaseDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener, emo.utils.UiUtil.DisplayCutoutModeListener, WindowInsetListener {

    /**
     * Created on the first onDisplayCutoutModeChanged call and reused for every later mode change.
     */
    private CutoutPadder matchDisplayCutoutModeHelper;
    protected AppFrameActivity context;
    private TextView title;
    private View ok;
    private View cancel;
    private View rl;
    private FrameLayout content;
    /**
     * Stays null until the first addOnDismissListener call, so every reader checks for null first.
     */
    private ArrayList<DialogInterface.OnDismissListener> onDismissListeners;
    /**
     * Whether the status bar is shown. The inset callback sets it, and on API 30+
     * onDialogOrientationChanged reads it again. It decides whether the status-bar height is taken
     * off the window height.
     */
    private boolean mIsTopStatusBarShow_VersionCodes30 = false;
    /**
     * Kept as one instance so that removeCallbacks in onActivityStatusBarInsetChanged can cancel a
     * run that is still pending.
     */
    private final Runnable changeTitleParamsRunnable = () -> onDialogOrientationChanged();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View mDialogLayout;

    public FullScreenBaseDialog(@NonNull AppFrameActivity context) {
        super(context, R.style.not_full_screen_base_dialog_style);
        this.context = context;
        // The whole dialog view is inflated once here. getMatchViews later finds its title bar and
        // content frame again from this same view.
        mDialogLayout = getLayoutInflater().inflate(com.syrotro.vivo.office.R.layout.yozo_ui_full_screen_base_dialog_layout, null);
        // Passes this dialog and its unpopulated layout to the application's action dispatcher
        // before any child view is looked up.
        YozoApplication.getInstance().performActionFromApplication(670, new Object[]{this, 0, mDialogLayout});
        rl = mDialogLayout.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_full_screen_base_dialog_id_rl);
        cancel = mDialogLayout.findViewById(R.id.dialog_title_cancel);
        title = mDialogLayout.findViewById(R.id.dialog_title_text);
        ok = mDialogLayout.findViewById(R.id.dialog_title_ok);
        content = mDialogLayout.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_full_screen_base_dialog_id_framelayout);
        if (rl instanceof CustomDialogTitle){
            ((CustomDialogTitle) rl).useDarkMode(true);
        }
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        // Registers through super because this class's own setOnDismissListener always throws.
        // onDismiss then passes the event on to the added listeners.
        super.setOnDismissListener(this);
        // 标题栏中的元素适配深浅色模式
        context.castViewController().changeTitleStyleForDialog(this);

        // 无障碍朗读标题
        setContentDescriptionSetting();
    }

    /**
     * 适配各形态的返回键样式
     */
    private void changeTitleBackButtonUIParams(View cancel, boolean isLandscape) {
        if (cancel != null) {
            ViewGroup.MarginLayoutParams cancelParams = (ViewGroup.MarginLayoutParams) cancel.getLayoutParams();
            // Width and height come from one dimension, so the back button stays square. In
            // landscape windowed mode the _land margin and size are used instead.
            cancelParams.setMarginStart(context.getResources().getDimensionPixelSize(
                    !isLandscape ? com.syrotro.appres.R.dimen.yozo_title_tool_item_margin_start : com.syrotro.appres.R.dimen.yozo_title_tool_item_margin_start_land));
            cancelParams.width = cancelParams.height = context.getResources().getDimensionPixelSize(!isLandscape ? com.syrotro.appres.R.dimen.yozo_title_tool_item_size
                    : com.syrotro.appres.R.dimen.yozo_title_tool_item_size_land);
            cancel.setLayoutParams(cancelParams);
        }
    }

    private void setContentDescriptionSetting() {
        ContentDescriptionUtils.setPageTitleForDialog(this, context);
    }

    /**
     * Null listeners and duplicates are dropped, so each added listener is called once per
     * dismiss, in the order it was added.
     */
    public void addOnDismissListener(DialogInterface.OnDismissListener l) {
        if (l != null) {
            if (onDismissListeners == null) {
                onDismissListeners = new ArrayList<>();
            }
            if (!onDismissListeners.contains(l)) {
                onDismissListeners.add(l);
            }
        }
    }

    /**
     * 修改标题栏的高度
     */
    protected void changeTitleUIParams() {
        // A multi-window-like layout uses the landscape toolbar height. Every other layout uses
        // the dialog title height.
        int dimensionPixelSize = (UiUtil.isMultiWindowLike(context,
                context.getResources().getConfiguration().orientation)) ?
                context.getResources().getDimensionPixelSize(com.syrotro.appres.R.dimen.yozo_ui_toolbar_height_land) :
                context.getResources().getDimensionPixelSize(com.syrotro.appres.R.dimen.yozo_ui_dialog_title_height);
        if (rl != null) {
            ViewGroup.LayoutParams lp = rl.getLayoutParams();
            lp.height = dimensionPixelSize;

            boolean isLandscapeWindowed = UiUtil.isLandscapeWindowed(context);
            if (cancel != null) {
                // 适配各形态的返回键样式
                changeTitleBackButtonUIParams(cancel, isLandscapeWindowed);
            }

            if (ok != null) {
                // 适配各形态的OK键样式
                int margin = isLandscapeWindowed ? DpPxUtils.dip2px(context, 30) : DpPxUtils.dip2px(context, 24);
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) ok.getLayoutParams();
                marginParams.setMarginEnd(margin);
                ok.setLayoutParams(marginParams);
            }

            // The title height is applied after the button parameters. requestLayout then lays the
            // bar out again with all the changes together.
            rl.setLayoutParams(lp);
            rl.requestLayout();
        }
    }

    /**
     * @param context Activity or Dialog
     * @return 获取通知栏高度
     */
    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Reads the platform's status_bar_height dimension and returns 0 when the resource id
        // cannot be found.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public void onActivityStatusBarInsetChanged(boolean isTopStatusBarShow) {
        mIsTopStatusBarShow_VersionCodes30 = isTopStatusBarShow;
        // Each callback cancels the pending run and schedules a new one 100ms later. A burst of
        // inset changes therefore leads to a single resize that uses the last value.
        handler.removeCallbacks(changeTitleParamsRunnable);
        handler.postDelayed(changeTitleParamsRunnable, 100);
    }

    @Override
    public void onClick(View v) {
        if (v == cancel) {
            processCancel();
        } else if (v == ok) {
            processOk();
        }
    }

    /**
     * 横竖屏切换时调用
     */
    @Override
    public void onDialogOrientationChanged() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is pinned to the bottom at full width, so any height below the screen height
        // leaves a gap at the top.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        boolean isLandscapeWindowed = UiUtil.isLandscapeWindowed(context);
        if (!isLandscapeWindowed) {
            // Outside landscape windowed mode the fullscreen flag is cleared so the status bar
            // stays visible. The starting height is the first element returned by
            // getScreenHeightWidth.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
            int[] screenHeightWidth = AndroidScreenUtil.getScreenHeightWidth(context);
            int height = screenHeightWidth[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WindowInsets rootWindowInsets = this.context.getWindow().getDecorView().getRootWindowInsets();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // On API 30+ status-bar visibility is read again from the activity's decor
                    // insets, which replaces the value the inset callback stored.
                    mIsTopStatusBarShow_VersionCodes30 = rootWindowInsets.getInsets(WindowInsets.Type.statusBars()).top > 0;
                }
            }
            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            boolean b = UiUtil.fillWindowInfo(context, windowInfo);
            if (b) {
                if (windowInfo.windowMode != 7) {
                    // The status bar is subtracted only when the window mode is not 7, the
                    // position is 1 or 2, and the device is folded or (on API 30+) the status bar
                    // is showing. For example, a height of 2400 with an 80px bar gives 2320.
                    if ((windowInfo.position == 1 || windowInfo.position == 2)
                            && (DeviceInfo2.isFolded(context) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mIsTopStatusBarShow_VersionCodes30))) {
                        height = height - statusBarHeight;
                    }
                }
                lp.height = height;
            } else {
                // When fillWindowInfo fails, landscape subtracts the status bar height and
                // portrait uses AndroidScreenUtil.getBottomHight.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    lp.height = height - statusBarHeight;
                } else {
                    lp.height = AndroidScreenUtil.getBottomHight(context);
                }
            }
        } else {
            // Landscape windowed mode sets the fullscreen flag and a MATCH_PARENT height, so the
            // dialog also covers the status-bar area.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        window.setAttributes(lp);
        // The title bar is resized after the window attributes are applied, so subclass overrides
        // of changeTitleUIParams run on every sizing pass.
        changeTitleUIParams();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (onDismissListeners != null && !onDismissListeners.isEmpty()) {
            // Each listener receives the same DialogInterface, in the order it was added.
            for (DialogInterface.OnDismissListener listener : onDismissListeners) {
                listener.onDismiss(dialog);
            }
        }
    }

    @Override
    public void onDisplayCutoutModeChanged(int mode) {
        if (matchDisplayCutoutModeHelper == null) {
            matchDisplayCutoutModeHelper = new CutoutPadder(new CutoutPadder.CutoutCallback() {
                @Override
                public Activity getActivity() {
                    return context;
                }

                @Override
                public View[] getMatchViews(int mode) {
                    // Returns the title bar and the content frame for every mode, so both get
                    // cutout padding together.
                    return new View[]{
                            mDialogLayout.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_full_screen_base_dialog_id_rl),
                            mDialogLayout.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_full_screen_base_dialog_id_framelayout)
                    };
                }

                @Override
                public boolean shouldMatchDisplayCutoutMode(boolean flag) {
                    // Cutout matching applies only when it is requested and the activity is not in
                    // window mode seven.
                    return flag && !UiUtil.isWindowModeSeven(getActivity());
                }
            });
        }
        matchDisplayCutoutModeHelper.postMatch(mode);
    }

    public void processCancel() {
        // Hides the keyboard before dismissing. processOk only dismisses, so subclasses override
        // it to do their work first.
        InputUtil.hideInput(context, cancel);
        dismiss();
    }

    public void processOk() {
        dismiss();
    }

    public void removeOnDismissListener(DialogInterface.OnDismissListener l) {
        if (onDismissListeners != null && l != null) {
            onDismissListeners.remove(l);
        }
    }

    public void setContainer(View view) {
        // Only one content view is kept: any earlier view is removed before the new one is added.
        content.removeAllViews();
        content.addView(view);
    }

    public void setOkBtnGone() {
        ok.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void setOnDismissListener(OnDismissListener listener) {
        // Declared final and always throws. Dismiss listeners must go through
        // addOnDismissListener, because the platform slot is already taken by this dialog.
        throw new UnsupportedOperationException("此方法已被征用，请使用addOnDismissListener代替。");
    }

    public void setTitle(String titleText) {
        // A null title leaves the current text unchanged. When the title bar is a
        // CustomDialogTitle, it receives the text as well.
        if (titleText != null) {
            title.setText(titleText);
            if(rl instanceof CustomDialogTitle){
                ((CustomDialogTitle)rl).setTitle(titleText);
            }
        }
    }

    @Override
    public void show() {
        // super.show() runs first so the window exists before its attributes are changed. Sizing,
        // padding removal, the white background and the cutout mode then follow.
        super.show();
        onDialogOrientationChanged();

        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        ActivityStatusBarUtil.setupDisplayCutoutMode(this, context.getResources().getConfiguration());
    }
}
