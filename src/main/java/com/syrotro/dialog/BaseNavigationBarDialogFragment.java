/*
 * Base dialog fragment that, on each start, reads the activity's rotation, window mode code,
 * navigation bar height and decor width into protected fields, then sets the dialog's
 * accessibility page title. Subclasses use those fields through the format helpers to choose
 * window gravity, width and layout params. They also use them through
 * setSelfNavigationBarPosition, which styles the navigation bar with ImmersionBar according to the
 * mode. The helpers read values that onStart refreshes, so calling them earlier sees the defaults
 * (zero or false).
 */
package com.syrotro.dialog;

import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.WidgetUtil;


import emo.utils.UiUtil;

public abstract class BaseNavigationBarDialogFragment extends DialogFragment {

    /**
     * Surface rotation constant from the default display; isLandscape is derived from it.
     */
    protected int displayRotation;

    /**
     * Code from UiUtil.getWindowModeCode; modes 1 to 3 drive the gravity and width changes below,
     * and setSelfNavigationBarPosition also branches on 0 and 4 to 6.
     */
    protected int windowMode;

    protected boolean isLandscape;

    /**
     * Navigation bar height in pixels, set only when the bar status is not -1, otherwise keeping
     * its previous value.
     */
    protected int virtualH = 0;

    /**
     * Decor view width at onStart; it is 0 if the decor has not been laid out yet.
     */
    protected int windowWidthNoNavigationBar = 0;

    protected boolean isDialogAtBottom = false;

    private void setContentDescriptionSetting() {
        ContentDescriptionUtils.setPageTitleForDialog(getDialog(), getActivity());
    }

    /**
     * Left-aligns only when all conditions hold: for example mode 2, bar status not -1, not folded
     * and not at the top edge gives BOTTOM|LEFT; any failed check gives plain BOTTOM.
     */
    protected int formatWindowGravityMode() {
        int windowGravity;
        if ((windowMode == 1
                || windowMode == 2 || windowMode == 3)
                && WidgetUtil.getNavigationBarStatus(getActivity()) != -1 && !DeviceInfo2.isFolded(getContext()) && UiUtil.isNotAtTopEdge(getActivity())) {
            windowGravity = Gravity.BOTTOM | Gravity.LEFT;
        } else {
            windowGravity = Gravity.BOTTOM;
        }
        return windowGravity;
    }

    /**
     * Same condition as formatWindowGravityMode: for example width 1080 with virtualH 126 returns
     * 954; otherwise the width comes back unchanged.
     */
    protected int formatWindowMaxWidth(int windowWidth) {
        if ((windowMode == 1
                || windowMode == 2 || windowMode == 3)
                && WidgetUtil.getNavigationBarStatus(getActivity()) != -1 && !DeviceInfo2.isFolded(getContext()) && UiUtil.isNotAtTopEdge(getActivity())) {
            windowWidth = windowWidth - virtualH;
        }
        return windowWidth;
    }

    /**
     * Sets gravity to BOTTOM whatever the mode and returns the same params object it was given.
     */
    protected WindowManager.LayoutParams formatWindowParams(WindowManager.LayoutParams params) {
        if ((windowMode == 1
                || windowMode == 2 || windowMode == 3)
                && WidgetUtil.getNavigationBarStatus(getActivity()) != -1 && !DeviceInfo2.isFolded(getContext())) {
            UiUtil.isNotAtTopEdge(getActivity());
        }
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    /**
     * Called from onStart so that the fields reflect the current rotation and mode each time the
     * dialog becomes visible.
     */
    protected void getWindowMode() {
        displayRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        isLandscape = displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270;
        //判断当前状态
        windowMode = UiUtil.getWindowModeCode(getActivity());
        if (WidgetUtil.getNavigationBarStatus(getActivity()) != -1) {
            virtualH = WidgetUtil.getNavigationBarHeight(getContext());
        }
        windowWidthNoNavigationBar = getActivity().getWindow().getDecorView().getWidth();
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindowMode();
        setContentDescriptionSetting();
    }

    /**
     * Every branch builds a fresh ImmersionBar from this fragment and passes the inverse of night
     * mode to P; the colour given to N depends on the mode, and the parameter shadows the field of
     * the same name.
     */
    public void setSelfNavigationBarPosition(boolean isDialogAtBottom) {
        ImmersionBar immersionBar;
        if (isDialogAtBottom) {
            switch (windowMode) {
                case 0:
                    if (isLandscape) {
                        immersionBar = ImmersionBar.with(this);
                        immersionBar.l0()
                                .P(!NightModeHelper.isNightMode(requireContext()))
                                .N(R.color._black_dialog_backgroud);
                    } else {
                        immersionBar = ImmersionBar.with(this);
                        immersionBar.P(!NightModeHelper.isNightMode(requireContext()))
                                .N(R.color.yozo_ui_bottom_navigation_bar_color);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    immersionBar = ImmersionBar.with(this);
                    immersionBar.P(!NightModeHelper.isNightMode(requireContext()))
                            .N(R.color._grey_dialog_backgroud);
                    break;
                case 4:
                case 5:
                case 6:
                    immersionBar = ImmersionBar.with(this);
                    immersionBar.P(!NightModeHelper.isNightMode(requireContext()))
                            .N(R.color.yozo_ui_bottom_toolbar_bg_color);

                    break;
                default:
                    //底导
                    immersionBar = ImmersionBar.with(this);
                    immersionBar.l0()
                            .P(!NightModeHelper.isNightMode(requireContext()))
                            .N(R.color._black_dialog_backgroud)
                            .n(false);
                    break;
            }
        } else {
            if (windowMode == 1 || windowMode == 2 || windowMode == 3) {
                immersionBar = ImmersionBar.with(this);
                immersionBar.l0()
                        .N(R.color._grey_dialog_backgroud);
            } else {
                immersionBar = ImmersionBar.with(this);
                immersionBar.l0().N(R.color._black_dialog_backgroud).n(false);
            }

        }
        // Each branch assigns immersionBar, so D is called once on whichever bar was configured.
        immersionBar.D();
    }
}
