/*
 * Shows a dialog with directions for using a permission. The user can close it only with its
 * button, which dismisses it and then shows whichever follow-up dialog the constructor received.
 * Phones (device type 2 or the PHONE flag) inflate one layout and sit at the bottom of the screen,
 * while other devices inflate a pad layout that is centered. The window is sized again on every
 * start, after configuration changes and on multi-window callbacks. A static flag tracks whether
 * the dialog is up: it is set on construction and on each start, and cleared on dismiss.
 */
package com.syrotro.widget;

import com.syrotro.utils.DpPxUtils;
import android.content.DialogInterface;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.torviria.widget.dialog.VDialog;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WidgetUtil;

import emo.main.SystemConfig;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import com.syrotro.ui.device.TouchFeedback;

public class PermissionUseDirecte extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener {
    /**
     * Static holder shared across instances, written only through setUseDirecteDialog and read
     * through getUseDirecteDialog.
     */
    private static PermissionUseDirecte useDirecteDialog;
    /**
     * Other classes can read this flag to tell whether this dialog is showing.
     */
    public static boolean useDirecteIsShow;
    /**
     * Each constructor fills only one of these two follow-up dialogs, and the other stays null, so
     * the button handler checks both.
     */
    private PermissionDialogPhone permissionDialogPhone;
    private VDialog vDialog;
    /**
     * Assigned in onViewCreated, and initLayout dereferences it, so initLayout must not run before
     * the view is created.
     */
    private Window window = null;
    private AppCompatActivity context;
    private LinearLayout baseLayout;
    private View rootView = null;
    private ActivityMultiWindowHelper multiWindowHelper;
    private TextView cancel;

    public static PermissionUseDirecte getUseDirecteDialog() {
        return useDirecteDialog;
    }

    public PermissionUseDirecte(AppCompatActivity context, VDialog vDialog) {
        this.vDialog = vDialog;
        this.context = context;
        useDirecteIsShow = true;
        // The helper reports window-mode changes back through onMultiWindowModeChanged.
        multiWindowHelper = new ActivityMultiWindowHelper(context, this);
    }

    public PermissionUseDirecte(AppCompatActivity context, PermissionDialogPhone permissionDialogPhone) {
        this.permissionDialogPhone = permissionDialogPhone;
        this.context = context;
        useDirecteIsShow = true;
        multiWindowHelper = new ActivityMultiWindowHelper(context, this);
    }

    private void initView() {
        baseLayout = rootView.findViewById(R.id.layout_permission_use_direct_root);
        cancel = rootView.findViewById(R.id.btn_know);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this dialog before opening the follow-up, so the two are not shown
                // together; the phone dialog goes through the parent fragment manager with an
                // empty tag.
                PermissionUseDirecte.this.dismiss();
                if (permissionDialogPhone != null) {
                    permissionDialogPhone.show(getParentFragmentManager(), "");
                }
                if (vDialog != null) {
                    vDialog.show();
                }
            }
        });


        // Same device test as onCreateView and initLayout, so btn_know and permission_title must
        // exist in both inflated layouts.
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            TouchFeedback.attachAlphaFeedback(context, cancel);
            VivoPhoneToolsUtil.setFontWeight(rootView.findViewById(R.id.btn_know), 65);
        }
        VivoPhoneToolsUtil.setFontWeight(rootView.findViewById(R.id.permission_title), 75);
    }


    // Phone: full-width dialog anchored at the bottom; otherwise a fixed-width centered dialog
    public void initLayout(int windowModeCode) {
        WindowManager.LayoutParams attr = window.getAttributes();
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) baseLayout.getLayoutParams();
            // Portrait phone layout: fixed width with equal left, right and bottom margins and no
            // top margin.
            if (UiUtil.isPortraitPhoneLayout(getActivity())) {
                params.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
                int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
                params.setMargins(margin, 0, margin, margin);
            } else {
                if (windowModeCode == Configuration.ORIENTATION_PORTRAIT) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin));
                } else {
                    params.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                    int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                    params.setMargins(margin, 0, margin, margin);
                }
            }
            baseLayout.setLayoutParams(params);
            // The window spans the full width and is anchored at the bottom, while baseLayout's
            // own width and margins shape the visible card.
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.gravity = Gravity.BOTTOM;
        } else {
            // Non-phone devices get a window 286 dp wide, centered.
            attr.width = DpPxUtils.dip2px(getContext(), 286.0F);
            attr.gravity = Gravity.CENTER;
        }
        window.setAttributes(attr);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks the helper to re-report the mode, which leads back to initLayout.
        multiWindowHelper.requestUpdate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, com.syrotro.office.base.R.style.yozo_ui_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            // Inflated with no parent, so window size comes from initLayout rather than from the
            // container.
            rootView = LayoutInflater.from(context).inflate(R.layout.permmision_layout_direction_for_use, null);
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.permmision_layout_direction_for_use_pad, null);
        }
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        useDirecteIsShow = false;
    }

    @Override
    public void onMultiWindowModeChanged(int windowingMode, int left, int top, int right, int bottom, int taskWindowingMode) {
        // The windowing mode is passed straight in as initLayout's mode code.
        initLayout(windowingMode);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onStart() {
        super.onStart();
        // onViewCreated runs before onStart, so window and baseLayout are already set here.
        initLayout(UiUtil.getWindowModeCode(context));
        // Sets the flag again when the fragment restarts, because onDismiss may have cleared it.
        useDirecteIsShow = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            // The decor view is disabled, and cancel and outside touches are turned off below, so
            // the button is the only way to close the dialog.
            decorView.setEnabled(false);
        }
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    public void setUseDirecteDialog(PermissionUseDirecte useDirecteDialog) {
        PermissionUseDirecte.useDirecteDialog = useDirecteDialog;
    }
}
