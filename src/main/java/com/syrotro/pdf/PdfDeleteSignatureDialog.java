/*
 * Shows a two-button confirmation dialog for deleting a signature and fits it to the screen.
 * onCreate sets a no-title style, onCreateView inflates the root view, and onViewCreated captures
 * the dialog window, blocks cancelling and binds the buttons through initView. onStart then runs
 * initLayout, and it runs again whenever the multi-window helper reports a new window mode.
 * initLayout relies on window, title, cancel and baseLayout, so it must not run before
 * onViewCreated. Delete dismisses the dialog and then calls Callback.sure; cancel only dismisses
 * it.
 */
package com.syrotro.pdf;

import com.syrotro.utils.DpPxUtils;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WidgetUtil;
import com.syrotro.vivo.pdf.R;

import emo.main.SystemConfig;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

public class PdfDeleteSignatureDialog extends DialogFragment implements View.OnClickListener, ActivityMultiWindowHelper.MultiWindowModeListener {
    private TextView title;
    private TextView cancel,delete;
    private LinearLayout baseLayout;
    private View  rootView = null;
    /**
     * Stays null until onViewCreated assigns it; initLayout dereferences it without a check.
     */
    private Window window = null;
    private Callback callback;
    private AppCompatActivity activity;
    /**
     * Built with this dialog as its listener, so mode changes arrive through
     * onMultiWindowModeChanged.
     */
    private ActivityMultiWindowHelper multiWindowHelper;


    public PdfDeleteSignatureDialog(AppCompatActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        multiWindowHelper = new ActivityMultiWindowHelper(activity, this);
    }

    /**
     * On device type 2 or a phone configuration, the window is anchored bottom-centre and offset
     * upward by params.y. Otherwise it is centred at 286dp wide. The phone layout has three cases:
     * a portrait phone layout gets an 18dp lift and 283dp width; any mode other than 1 outside
     * landscape gets 28dp and 304dp; anything else gets the landscape margins. For example,
     * windowMode 2 in landscape on a non-portrait layout reaches the inner else branch: 28dp lift,
     * 304dp width and the _land dimensions.
     */
    public void initLayout(int windowMode) {
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            //显示在底部居中
            int orientation = getResources().getConfiguration().orientation;
            // With BOTTOM gravity, params.y is measured upward from the bottom edge.
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams params = window.getAttributes();
            if (UiUtil.isPortraitPhoneLayout(activity)){
                params.y = DpPxUtils.dip2px(getContext(), 18);
                params.width = DpPxUtils.dip2px(getContext(), 283);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_top), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_top));
                title.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) cancel.getLayoutParams();
                layoutParams2.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_top), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_bottom));
                cancel.setLayoutParams(layoutParams2);
            } else if (windowMode != 1 && orientation != Configuration.ORIENTATION_LANDSCAPE) {
                //非多窗口的竖屏使用竖屏边距
                params.y = DpPxUtils.dip2px(getContext(), 28);
                params.width = DpPxUtils.dip2px(getContext(), 304);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_top), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_top));
                title.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) cancel.getLayoutParams();
                layoutParams2.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_top), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_bottom));
                cancel.setLayoutParams(layoutParams2);
            } else {
                // Mode 1 stretches the dialog to full width. Clearing the decor padding and the
                // baseLayout margins lets MATCH_PARENT reach both edges.
                if (windowMode == 1) {
                    params.y = DpPxUtils.dip2px(getContext(), 28);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    LinearLayout.LayoutParams baseLayoutParams = (LinearLayout.LayoutParams) baseLayout.getLayoutParams();
                    baseLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    baseLayoutParams.setMargins(0, 0, 0, 0);
                    baseLayout.setLayoutParams(baseLayoutParams);
                } else {
                    params.y = DpPxUtils.dip2px(getContext(), 28);
                    params.width = DpPxUtils.dip2px(getContext(), 304);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_top_land), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_bottom_land));
                title.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) cancel.getLayoutParams();
                layoutParams2.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_top_land), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_bottom_land));
                cancel.setLayoutParams(layoutParams2);
            }
            // Writes the edited attributes back so the window is laid out with the new offset and
            // width.
            window.setAttributes(params);
        } else {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DpPxUtils.dip2px(getContext(), 286);
            window.setAttributes(params);
        }
    }

    /**
     * Looks up views in rootView, so it needs onCreateView to have run first.
     */
    public void initView() {
        title = rootView.findViewById(R.id.text_content);
        baseLayout = rootView.findViewById(R.id.ll_alert_root);
        cancel = rootView.findViewById(R.id.cancel);
        delete = rootView.findViewById(R.id.delete);

        cancel.setOnClickListener(this);
        delete.setOnClickListener(this);

        // Delete gets a stroke pulse and cancel an alpha change as touch feedback.
        TouchFeedback.attachStrokePulse(getContext(),delete);
        TouchFeedback.attachAlphaFeedback(getContext(),cancel);
        // Sets the title and delete text to weight 70 and the cancel text to 65.
        VivoPhoneToolsUtil.setFontWeight(rootView.findViewById(R.id.text_content), 70);
        VivoPhoneToolsUtil.setFontWeight(rootView.findViewById(R.id.delete), 70);
        VivoPhoneToolsUtil.setFontWeight(rootView.findViewById(R.id.cancel), 65);
    }

    @Override
    public void onClick(View v) {

        if (v == cancel) {
            dismiss();
        }

        // Dismisses before calling sure, so the callback runs while the dialog is already closing.
        if (v == delete) {
            dismiss();
            callback.sure();
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks the helper to recheck the window mode; its listener call below reruns initLayout.
        multiWindowHelper.requestUpdate();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在此处, 设置DialogFragment的整体样式
        int style = DialogFragment.STYLE_NO_TITLE;
        // The theme comes from the base module's resources, not this module's R.
        int theme = com.syrotro.office.base.R.style.yozo_ui_dialog_style;
        setStyle(style, theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the activity's inflater with no parent, so the root's own layout_ attributes are
        // not applied.
        rootView = LayoutInflater.from(activity).inflate(R.layout.yozo_pdf_delete_signature_dialog, null);
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Adds nothing beyond the default dismissal handling.
        super.onDismiss(dialog);
    }

    @Override
    public void onMultiWindowModeChanged(int windowMode, int realScreenHeight, int realScreenWidth, int screenHeight, int screenWidth, int notchHeight) {
        initLayout(windowMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart the view and window are bound, so the current window mode can be applied at
        // once.
        initLayout(UiUtil.getWindowModeCode(activity));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captured here because initLayout reads it later.
        window = getDialog().getWindow();
        //禁用窗口的根视图
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        //禁止取消对话框
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * sure is called only after the delete button is tapped.
     */
    public interface Callback {
        void sure();
    }
}
