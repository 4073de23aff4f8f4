/*
 * A plain Dialog that reads the host activity's rotation, window mode, navigation bar height and
 * decor width once in each constructor. formatWindowParams uses those values to place the window
 * at the bottom, or beside a side navigation bar in split-screen. setSelfNavigationBarPosition
 * uses them to pick a colour resource for an ImmersionBar configuration.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.ui.device.DeviceInfo2;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.WidgetUtil;

import emo.utils.UiUtil;


public class BaseNavigationBarDialog extends Dialog {
    protected int windowMode ;
    protected int displayRotation;
    protected int virtualH ;
    protected int windowWidthNoNavigationBar ;
    protected boolean isLandscape ;
    private Activity mContext;

    /**
     * Every constructor zeroes the fields, stores the activity and fills the fields through
     * getWindowMode. They are not refreshed later unless getWindowMode is called again.
     */
    public BaseNavigationBarDialog(@NonNull Context context, Activity activity) {
        super(context);
        displayRotation = 0;
        isLandscape = false;
        windowMode = 0;
        virtualH = 0;
        windowWidthNoNavigationBar = 0;
        this.mContext=activity;
        getWindowMode();
    }

    public BaseNavigationBarDialog(@NonNull Context context, Activity activity, int themeResId) {
        super(context, themeResId);
        displayRotation = 0;
        isLandscape = false;
        windowMode = 0;
        virtualH = 0;
        windowWidthNoNavigationBar = 0;
        this.mContext=activity;
        getWindowMode();
    }

    protected BaseNavigationBarDialog(@NonNull Context context, Activity activity, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        displayRotation = 0;
        isLandscape = false;
        windowMode = 0;
        virtualH = 0;
        windowWidthNoNavigationBar = 0;
        this.mContext=activity;
        getWindowMode();
    }

    /**
     * 分屏模式下根据导航栏位置调整宽度和位置，其他情况显示在下方
     */
    protected void formatWindowParams(WindowManager.LayoutParams lp) {
        // With no activity, the params are left unchanged, including their gravity.
        if (this.mContext == null) {
            return;
        }
        if ((windowMode == 1
                || windowMode == 2
                || windowMode == 3)) {
            // -1 is the same status for which getWindowMode skips reading virtualH, so nothing is
            // subtracted and the window sits at the bottom.
            if (WidgetUtil.getNavigationBarStatus(this.mContext) == -1) {
                lp.gravity = Gravity.BOTTOM;
                return;
            }
            // Rotation 90 with isNotAtEdge true, or rotation 270 with it false, narrows the window
            // by virtualH and anchors it left or right. For example, a 2400 px width and a 120 px
            // bar give 2280 px.
            if (displayRotation == Surface.ROTATION_90
                    && UiUtil.isNotAtEdge(this.mContext, virtualH)) {
                lp.width = windowWidthNoNavigationBar - virtualH;
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            } else if (displayRotation == Surface.ROTATION_270
                    && !UiUtil.isNotAtEdge(this.mContext, virtualH)) {
                lp.width = windowWidthNoNavigationBar - virtualH;
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            } else {
                lp.gravity = Gravity.BOTTOM;
            }
        } else {
            lp.gravity = Gravity.BOTTOM;
        }
    }

    /**
     * 判断横竖、分屏、最简类型等
     */
    protected void getWindowMode() {
        if (this.mContext == null) {
            return;
        }
        displayRotation = this.mContext.getWindowManager().getDefaultDisplay().getRotation();
        isLandscape = (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270);
        windowMode = UiUtil.getWindowModeCode(this.mContext);
        int navigationShowType = WidgetUtil.getNavigationBarStatus(this.mContext);
        if (navigationShowType != -1) {
            // The height is read through the dialog's context, while the status check uses the
            // activity.
            virtualH = WidgetUtil.getNavigationBarHeight(getContext());
        }

        // Read at construction time; the decor view reports a width of 0 until it has been laid
        // out.
        windowWidthNoNavigationBar = this.mContext.getWindow().getDecorView().getWidth();
    }
    public void setSelfNavigationBarPosition(boolean isDialogAtBottom) {
        if (this.mContext == null) {
            return;
        }
        // Unlike the fragment version, a non-bottom dialog here always gets a config: grey for
        // modes 1-3 and black for any other mode.
        ImmersionBar mWtatusBarConfig = null;
        if (isDialogAtBottom) {
        // For bottom dialogs, modes 1-3 use the grey dialog colour, 4-6 the bottom toolbar colour,
        // and any code outside 0-6 the black colour.
        switch (windowMode) {
            case 1:
            case 2:
            case 3:
                mWtatusBarConfig = ImmersionBar.p0(this.mContext, this)
                        .N(R.color._grey_dialog_backgroud);
                break;

            case 4:
            case 5:
            case 6:
                mWtatusBarConfig = ImmersionBar.p0(this.mContext, this)
                        .N(R.color.yozo_ui_bottom_toolbar_bg_color);
                break;
            case 0:
                // In mode 0 a folded device takes the V() configuration instead of a colour
                // resource. Otherwise landscape uses black and portrait the bottom navigation bar
                // colour.
                if (DeviceInfo2.isFolded(getContext())) {
                    mWtatusBarConfig = ImmersionBar.p0(this.mContext, this).V();
                    break;
                }
                if (isLandscape) {
                    mWtatusBarConfig = ImmersionBar.p0(this.mContext, this)
                            .N(R.color._black_dialog_backgroud);
                } else {
                    mWtatusBarConfig = ImmersionBar.p0(this.mContext, this)
                            .N(R.color.yozo_ui_bottom_navigation_bar_color);
                }
                break;
            default:
                mWtatusBarConfig = ImmersionBar.p0(this.mContext, this)
                        .N(R.color._black_dialog_backgroud);
                break;

        }
        } else {
            switch (windowMode) {
                case 1:
                case 2:
                case 3:
                    mWtatusBarConfig = ImmersionBar.p0(this.mContext, this)
                            .N(R.color._grey_dialog_backgroud);
                    break;
            default:
                mWtatusBarConfig = ImmersionBar.p0(this.mContext, this)
                        .N(R.color._black_dialog_backgroud);
            }

        }
        if (mWtatusBarConfig == null) {
            return;
        }
        mWtatusBarConfig.D();
    }
}
