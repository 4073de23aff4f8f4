/*
 * A non-cancelable bottom dialog that asks whether to export all sheets or only the current one,
 * and passes the chosen radio button id to a Callback after closing itself. onViewCreated captures
 * the window and wires the views through initView. onStart and every multi-window change then
 * apply initLayout, which picks the width, margins and spacing from the fold state, windowing mode
 * and orientation. Unlike the message dialog, it does not measure its content; outside folded
 * devices and windowing mode code 1, its height is simply wrap-content.
 */
package com.syrotro.ui.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.dialog.BaseNavigationBarDialogFragment;
import com.syrotro.upgrade.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.TouchFeedback;

/**
 * Requires an AppCompatActivity, because the constructor casts the activity when it builds the
 * multi-window helper.
 */
public class ExportSelectPhoneDialog extends BaseNavigationBarDialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener {
    private Activity activity;
    private Callback callback;
    private ActivityMultiWindowHelper multiWindowHelper;
    private TextView title;
    private RadioGroup radioGroup;
    private RadioButton allSheet;
    private RadioButton currentSheet;
    private LinearLayout btnLayout;
    private RelativeLayout baseLayout;
    private TextView sure;
    private Window window = null;
    private View rootView = null;


    /**
     * This is the only constructor, so activity and the helper are always set here rather than in
     * onAttach.
     */
    public ExportSelectPhoneDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }

    /**
     * Reads the current layout params of the title, the button row and the button up front,
     * because the non-folded, non-mode-1 branch edits them in place. The final setLayoutParams on
     * the base layout then lays them out together.
     */
    protected void initLayout(int windowingMode) {
        ViewGroup.LayoutParams baseLt = baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams titleLt;
        RelativeLayout.LayoutParams btnLt;
        LinearLayout.LayoutParams sureLt;
        titleLt = (RelativeLayout.LayoutParams) title.getLayoutParams();
        btnLt = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
        sureLt = (LinearLayout.LayoutParams) sure.getLayoutParams();
        // On a folded device the normal width and margins are applied first, and the narrow width
        // and margins replace them when the layout is a portrait phone one; orientation margins
        // are not touched in this branch.
        if (DeviceInfo2.isFolded(activity)) {
            baseLt.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
            int m = getResources().getDimensionPixelSize(
                    R.dimen.yozo_ui_vivo_normal_dialog_margin);
            ((RelativeLayout.LayoutParams) baseLt).setMargins(m, m, m, m);
            if (UiUtil.isPortraitPhoneLayout(activity)) {
                baseLt.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
                int n = getResources().getDimensionPixelSize(
                        R.dimen.yozo_ui_vivo_nex_dialog_margin);
                ((RelativeLayout.LayoutParams) baseLt).setMargins(n, n, n, n);
            }
        } else {
            // Windowing mode code 1 makes the content full width with 28dp top and bottom margins
            // and leaves the height and inner margins as they were.
            if (windowingMode == 1) {
                baseLt.width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams) baseLt).setMargins(0, DensityUtil.dp2px(28f), 0, DensityUtil.dp2px(28f));
            } else {
                int temp = 0;
                baseLt.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                int m = getResources().getDimensionPixelSize(
                        R.dimen.yozo_ui_vivo_normal_dialog_margin);
                ((RelativeLayout.LayoutParams) baseLt).setMargins(m, m, m, m);
                int orientation = getResources().getConfiguration().orientation;
                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    // temp is a dp value for the button's margin on every side: landscape gives
                    // 13dp, portrait 17dp, both converted with dp2px below.
                    temp = 13;
                    titleLt.setMargins(DensityUtil.dp2px(28f), DensityUtil.dp2px(30f), DensityUtil.dp2px(28f), DensityUtil.dp2px(12f));
                    btnLt.setMargins(0, DensityUtil.dp2px(12f), 0, DensityUtil.dp2px(6f));
                } else {
                    temp = 17;
                    // Portrait spacing is looser than landscape: title 40dp above and 24dp below
                    // versus 30dp and 12dp, button row 20dp above and 12dp below versus 12dp and
                    // 6dp.
                    titleLt.setMargins(DensityUtil.dp2px(28f), DensityUtil.dp2px(40f), DensityUtil.dp2px(28f), DensityUtil.dp2px(24f));
                    btnLt.setMargins(0, DensityUtil.dp2px(20f), 0, DensityUtil.dp2px(12f));
                }
                sureLt.setMargins(DensityUtil.dp2px(temp), DensityUtil.dp2px(temp), DensityUtil.dp2px(temp), DensityUtil.dp2px(temp));
                baseLt.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        baseLayout.setLayoutParams(baseLt);
        // The window always fills the screen width and is anchored to the bottom; the visible
        // width is set on the base layout.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    protected void initView() {
        title = (TextView) rootView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_select_title);
        radioGroup = (RadioGroup) rootView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_radio);
        allSheet = (RadioButton) rootView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_all_table);
        currentSheet = (RadioButton) rootView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_current_table);
        btnLayout = (LinearLayout) rootView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_id_middle_dialog_select_sure_layout);
        baseLayout=(RelativeLayout) rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        sure = (TextView) rootView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_id_middle_dialog_select_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked id is read before dismissing; RadioGroup returns -1 when no button
                // is checked, and that value is passed on unchanged.
                int checkId = radioGroup.getCheckedRadioButtonId();
                ExportSelectPhoneDialog.this.dismiss();
                // The callback is invoked without a null check, so a non-null callback must be
                // supplied in the constructor or through setCallback before the user can tap.
                callback.sure(checkId);
            }
        });
        TouchFeedback.attachAlphaFeedback(activity,sure);
        // The title, both options and the button each get their own font weight value.
        VivoPhoneToolsUtil.setFontWeight(title, 75);
        VivoPhoneToolsUtil.setFontWeight(allSheet, 60);
        VivoPhoneToolsUtil.setFontWeight(currentSheet, 60);
        VivoPhoneToolsUtil.setFontWeight(sure, 65);

        //设置导航栏浅色样式
        if (Build.VERSION.SDK_INT >= 21&&Build.VERSION.SDK_INT >= 26) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()|View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes go through the helper, whose listener is this dialog, so the
        // layout is re-applied with the current windowing mode.
        multiWindowHelper.requestUpdate();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.syrotro.vivo.office.R.layout.yozo_ui_export_select_phone_dialog, container);
        return rootView;
    }

    @Override
    public void onMultiWindowModeChanged(int windowingMode, int x, int y, int width, int height, int systemUiVisibility) {
        // Only the layout rules are re-applied here; there is no height measurement step in this
        // dialog.
        initLayout(windowingMode);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing the decor view's padding lets the content use the full window width set in
        // initLayout.
        window.getDecorView().setPadding(0,0,0,0);
        initLayout(UiUtil.getWindowModeCode(activity));
        // Calls the base class's navigation bar positioning after the layout is applied, with
        // false as its argument.
        setSelfNavigationBarPosition(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();
        // Disabling the decor view affects only that view itself; its child views keep their own
        // enabled state.
        View decor = window.getDecorView();
        if (decor != null) {
            decor.setEnabled(false);
        }
        // Neither the back key nor a touch outside closes the dialog, so the confirm button is the
        // only way to leave it.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        /**
         * Receives the RadioGroup's checked view id, or -1 if nothing was selected.
         */
        void sure(int id);
    }
}
