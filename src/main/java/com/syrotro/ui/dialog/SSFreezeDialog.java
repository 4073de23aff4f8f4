/*
 * Bottom-anchored dialog fragment that offers three mutually exclusive freeze checkboxes for a
 * spreadsheet view. Each toggle is forwarded to the hosting activity through performAction, and
 * then the dialog closes. Views are looked up in onViewCreated; onStart then sizes the window
 * through initLayout, which picks the width, height and checkbox margins from the window mode
 * code, the fold state and the display rotation. initLayout also reruns whenever the multi-window
 * helper reports a change. The freezeChecked flag, left by the last checkbox change, decides in
 * onDismiss whether the outside dismiss listener is told.
 */
package com.syrotro.ui.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;

import com.syrotro.AppFrameActivityAbstract;
import com.syrotro.upgrade.R;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WidgetUtil;

import emo.main.OfficeBaseApplication;
import emo.main.Utils;
import emo.utils.ActivityMultiWindowHelper;

import emo.utils.UiUtil;

/**
 * Acts as the check listener for all three checkboxes and as the multi-window listener of its own
 * helper, so both user input and window changes come back into this class.
 */
public class SSFreezeDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener, ActivityMultiWindowHelper.MultiWindowModeListener {

    private View detailView = null;
    private TextView title;
    private CheckBox freezeCurrent;
    private CheckBox freezeRow;
    private CheckBox freezeCol;
    private Window window = null;
    /**
     * Host that receives every freeze toggle through performAction and supplies the window manager
     * used for the rotation check.
     */
    private AppFrameActivityAbstract activity;
    /**
     * True only when the most recent onCheckedChanged call turned an option on; onDismiss reads it
     * to decide whether to notify the listener.
     */
    private boolean freezeChecked = false;
    /**
     * Called from onDismiss only when no option was left checked, for example after unchecking or
     * after closing with the X icon.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Navigation bar height added to some dialog heights; getWindowMode refreshes it and it stays
     * 0 when the bar status reads -1 on the first pass.
     */
    protected int virtualH = 0;
    /**
     * 除去虚拟键的宽
     */
    protected int windowWidthNoNavigationBar = 0;
    private ImageView close;
    private DialogFragment phoneMoreDialog;
    private ActivityMultiWindowHelper multiWindowHelper;

    /**
     * The helper is built with this fragment as its listener, so its callbacks arrive in
     * onMultiWindowModeChanged.
     */
    public SSFreezeDialog(AppFrameActivityAbstract activity, DialogFragment phoneMoreDialog) {
        this.activity = activity;
        this.phoneMoreDialog = phoneMoreDialog;
        this.multiWindowHelper = new ActivityMultiWindowHelper(activity, this);
    }

    /**
     * Must run after initView, because it reads the checkboxes' layout params; onStart guarantees
     * this, since onViewCreated comes first.
     */
    private void initLayout() {
        // Bails out quietly if the dialog has no window or no attributes, and leaves the layout
        // untouched.
        window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (params == null) {
            return;
        }
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Mode code from UiUtil selects the size branch below; codes that have no case keep full
        // width and the window's existing height.
        int mode = UiUtil.getWindowModeCode(activity);
        // Landscape means the default display is rotated by 90 or 270 degrees; 0 and 180 count as
        // portrait.
        int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean isLandscape = orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270;
        // Casting assumes each checkbox sits in a RelativeLayout; the 28/31 dp margins set here
        // are the defaults that some branches below override.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) freezeCurrent.getLayoutParams();
        layoutParams.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 28);
        layoutParams.rightMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 31);
        freezeCurrent.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) freezeRow.getLayoutParams();
        layoutParams1.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 28);
        layoutParams1.rightMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 31);
        freezeRow.setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) freezeCol.getLayoutParams();
        layoutParams2.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 28);
        layoutParams2.rightMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 31);
        freezeCol.setLayoutParams(layoutParams2);

        // Must precede the switch, because several heights add virtualH.
        getWindowMode();

        // Width already defaults to MATCH_PARENT, so cases that set only a height stay full width.
        switch (mode) {
            case 0:
                if (DeviceInfo2.isFolded(getContext())) {
                    params.width = Utils.dip2px(activity, 452);
                    // Height is the dp size converted by dip2px plus virtualH; for example, if 360
                    // dp converts to 1080 px and the bar is 126 px, the height is 1206 px.
                    params.height = Utils.dip2px(activity, 360) + virtualH;
                    layoutParams.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
                    layoutParams.rightMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
                    freezeCurrent.setLayoutParams(layoutParams);

                    layoutParams1.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
                    layoutParams1.rightMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
                    freezeRow.setLayoutParams(layoutParams1);

                    layoutParams2.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
                    layoutParams2.rightMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
                    freezeCol.setLayoutParams(layoutParams2);
                } else {
                    if (isLandscape) {
                        params.width = Utils.dip2px(activity, 452);
                        params.height = Utils.dip2px(activity, 288);
                        layoutParams.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
                        layoutParams.rightMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
                        freezeCurrent.setLayoutParams(layoutParams);

                        layoutParams1.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
                        layoutParams1.rightMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
                        freezeRow.setLayoutParams(layoutParams1);

                        layoutParams2.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
                        layoutParams2.rightMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 42);
                        freezeCol.setLayoutParams(layoutParams2);
                    } else {
                        params.height = Utils.dip2px(activity, 360) + virtualH;
                        layoutParams.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 28);
                        layoutParams.rightMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 31);
                        freezeCurrent.setLayoutParams(layoutParams);

                        layoutParams1.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 28);
                        layoutParams1.rightMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 31);
                        freezeRow.setLayoutParams(layoutParams1);

                        layoutParams2.leftMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 28);
                        layoutParams2.rightMargin = Utils.dip2px(OfficeBaseApplication.getInstance(), 31);
                        freezeCol.setLayoutParams(layoutParams2);
                    }
                }
                break;
            // In mode 2, folded devices keep full width at 360 dp high, while other devices get a
            // 360 x 330 dp box.
            case 2:
                if (DeviceInfo2.isFolded(getContext())) {
                    params.height = Utils.dip2px(activity, 360);
                } else {
                    params.width = Utils.dip2px(activity, 360);
                    params.height = Utils.dip2px(activity, 330);
                }
                break;
            case 3:
                params.width = Utils.dip2px(activity, 360);
                params.height = Utils.dip2px(activity, 330);
                break;
            case 1:
                params.height = Utils.dip2px(activity, 330);
                break;
            case 6:
            case 5:
                params.height = Utils.dip2px(activity, 360);
                break;
            // Modes 4 and 7 let the content decide the height.
            case 4:
            case 7:
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            default:
                break;
        }
        //取消dialog两边自带的空隙
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Removes horizontal margin along with the decor padding, so MATCH_PARENT truly spans the
        // screen.
        params.horizontalMargin = 0f;
        // The cutout mode needs API 28 and is applied only on folded devices, keeping the dialog
        // out of the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (DeviceInfo2.isFolded(activity)) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
        }
        // Nothing set on params takes effect until it is written back here.
        window.setAttributes(params);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);
    }

    /**
     * Called once from onViewCreated; it wires all three checkboxes to onCheckedChanged, so any of
     * them can dismiss the dialog.
     */
    private void initView() {
        title = (TextView) detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_title);
        freezeCurrent = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_ss_option_id_freeze_current);
        freezeRow = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_ss_option_id_freeze_first_row);
        freezeCol = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_ss_option_id_freeze_first_col);
        freezeCurrent.setOnCheckedChangeListener(this);
        freezeRow.setOnCheckedChangeListener(this);
        freezeCol.setOnCheckedChangeListener(this);

        // The close icon is optional in the layout, so its listener is attached only when the view
        // exists.
        close = detailView.findViewById(com.syrotro.vivo.office.R.id.imv_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }


        VivoPhoneToolsUtil.setFontWeight(title, 75);
        VivoPhoneToolsUtil.setFontWeight(freezeCurrent, 60);
        VivoPhoneToolsUtil.setFontWeight(freezeRow, 60);
        VivoPhoneToolsUtil.setFontWeight(freezeCol, 60);
        NightModeHelper.setViewNightMode(activity, freezeCurrent, 0);
        NightModeHelper.setViewNightMode(activity, freezeRow, 0);
        NightModeHelper.setViewNightMode(activity, freezeCol, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Styling must be set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, com.syrotro.vivo.pdf.R.style.moreDialogStyleNew);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the activity as context and no parent, so layout params come from the
        // dialog window rather than a container.
        detailView = View.inflate(activity, com.syrotro.vivo.office.R.layout.yozo_ui_option_page_layout_ss_view_freeze_read, null);
        return detailView;
    }

    /**
     * 设置导航栏颜色
     */
    private void setSelfNavigationBar() {
        // Mode 0 on a folded device adds an extra builder call fed with the inverse of the
        // night-mode flag; every other case sets only the bar colour.
        if (UiUtil.getWindowModeCode(activity) == 0 && DeviceInfo2.isFolded(getContext())) {
            com.gyf.immersionbar.ImmersionBar.with(this).P(!NightModeHelper.isNightMode(requireContext())).N(com.syrotro.appres.R.color.yozo_ui_bottom_navigation_bar_color).D();
        } else {
            com.gyf.immersionbar.ImmersionBar.with(this).N(com.syrotro.appres.R.color.yozo_ui_bottom_navigation_bar_color).D();
        }
    }


    /**
     * Despite its name it returns nothing; it fills virtualH and windowWidthNoNavigationBar as
     * side effects and needs an attached activity.
     */
    protected void getWindowMode() {
        //底部虚拟键的高度
        if (WidgetUtil.getNavigationBarStatus(getActivity()) != -1) {
            virtualH = WidgetUtil.getNavigationBarHeight(getContext());
        }
        // Decor width is 0 if the activity's decor view has not been laid out yet.
        windowWidthNoNavigationBar = getActivity().getWindow().getDecorView().getWidth();
    }



    @Override
    public void onStart() {
        super.onStart();
        // Sizing runs on every start, so returning from the background reapplies the mode-based
        // layout.
        initLayout();
        setSelfNavigationBar();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Caches the window early; initLayout reassigns it on each run.
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            // Disables the decor view itself; child views keep their own enabled state.
            decorView.setEnabled(false);
        }
        //点击空白处取消dialog
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        initView();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Checking one option unchecks the other two, and each of those setChecked(false) calls
     * re-enters this method with isChecked false when that box was checked, which sends its own
     * false action and dismiss before the outer call finishes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reset first, so that an uncheck leaves the flag false; a nested re-entry also resets it,
        // but the outer call sets it true again afterwards.
        freezeChecked = false;
        if (buttonView.getId() == com.syrotro.vivo.office.R.id.yozo_ui_ss_option_id_freeze_current) {
            if (isChecked) {
                freezeRow.setChecked(false);
                freezeCol.setChecked(false);
                freezeRow.setSelected(false);
                freezeCol.setSelected(false);
                freezeChecked = true;
            }

            // Sent for both checking and unchecking, with isChecked telling the activity which one
            // happened.
            activity.performAction(363, isChecked);
        }
        if (buttonView.getId() == com.syrotro.vivo.office.R.id.yozo_ui_ss_option_id_freeze_first_row) {
            if (isChecked) {
                freezeCurrent.setChecked(false);
                freezeCol.setChecked(false);
                freezeCurrent.setSelected(false);
                freezeCol.setSelected(false);
                freezeChecked = true;
            }

            activity.performAction(364, isChecked);
        }
        if (buttonView.getId() == com.syrotro.vivo.office.R.id.yozo_ui_ss_option_id_freeze_first_col) {
            if (isChecked) {
                freezeCurrent.setChecked(false);
                freezeRow.setChecked(false);
                freezeCurrent.setSelected(false);
                freezeRow.setSelected(false);
                freezeChecked = true;
            }
            activity.performAction(365, isChecked);
        }

        // Every change closes the dialog, so at most one option is changed per opening.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!freezeChecked && onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The helper's callback then calls initLayout, so rotation and resizing redo the sizing
        // without recreating the dialog.
        multiWindowHelper.requestUpdate();
    }

    @Override
    public void onMultiWindowModeChanged(int type, int l, int t, int width, int height, int screenWidth) {
        initLayout();
    }

}
