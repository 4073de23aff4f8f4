/*
 * Shows a modal two-button confirmation for deleting a comment. The constructor stores the host
 * activity and a Callback and passes this dialog to an ActivityMultiWindowHelper as its listener.
 * onCreate sets a titleless style, onCreateView inflates the layout into rootView, and
 * onViewCreated captures the dialog window, blocks cancelling and wires the buttons through
 * initView. onStart, and later each window-mode change, sizes and places the window through
 * initLayout, which reads window, title, cancel and baseLayout and so can only run after
 * onViewCreated. Tapping delete dismisses and then calls Callback.delete; tapping cancel only
 * dismisses.
 */
package com.syrotro.dialog.comment;

import com.syrotro.utils.DpPxUtils;
import android.content.DialogInterface;
import android.content.res.Configuration;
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
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WidgetUtil;

import emo.main.SystemConfig;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

/**
 * 删除、取消 批注窗口
 */

public class CommentConfimDelDialog extends DialogFragment implements View.OnClickListener, ActivityMultiWindowHelper.MultiWindowModeListener {

    /**
     * Set in onCreateView and used as the root for every findViewById in initView.
     */
    private View rootView = null;
    private TextView title;
    private TextView delete;
    private TextView cancel;
    private LinearLayout baseLayout;
    private Callback callback;
    /**
     * Stays null until onViewCreated; initLayout dereferences it without a check, so that method
     * must not run earlier.
     */
    private Window window = null;
    private AppCompatActivity activity;
    /**
     * Built in the constructor with this dialog as its MultiWindowModeListener;
     * onConfigurationChanged asks it to update.
     */
    private ActivityMultiWindowHelper multiWindowHelper;

    /**
     * The activity is used instead of getContext() for inflation and for the portrait-phone and
     * window-mode checks.
     */
    public CommentConfimDelDialog(AppCompatActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        multiWindowHelper = new ActivityMultiWindowHelper(activity, this);
    }

    /**
     * Two paths: when the device type code is not 2 and SystemConfig.PHONE is false, the window is
     * centred at a fixed 286dp width and returns early. Otherwise it is anchored bottom-centre,
     * and its width, its bottom offset wlp.y and the title and cancel margins are chosen by
     * portrait-phone layout first, then by windowMode, then by orientation.
     */
    public void initLayout(int windowMode) {
        if(DeviceInfo.getCurrentDeviceType() != 2 && (!SystemConfig.PHONE)){
            window.setGravity(Gravity.CENTER);
            //设置 wlp 属性
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = DpPxUtils.dip2px(getContext(), 286);
            window.setAttributes(wlp);
            return;
        }
        // Only the default windowMode case reads this orientation.
        int orientation = getResources().getConfiguration().orientation;
        //设置底部居中显示
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        //设置 wlp 属性
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Portrait phone layout: lifted 18dp, 283dp wide, and the title uses the same top
        // dimension for both its top and bottom margin.
        if (UiUtil.isPortraitPhoneLayout(activity)) {
            wlp.y = DpPxUtils.dip2px(getContext(), 18);
            wlp.width = DpPxUtils.dip2px(getContext(), 283);
            LinearLayout.LayoutParams textContentLayoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
            textContentLayoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_top), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_top));
            title.setLayoutParams(textContentLayoutParams);
            LinearLayout.LayoutParams cancelLayoutParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
            cancelLayoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_top), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_bottom));
            cancel.setLayoutParams(cancelLayoutParams);
        } else {
            // Mode 1 stretches the dialog to the full window width and uses the landscape margin
            // dimensions whatever the orientation.
            switch (windowMode) {
                case 1:
                    wlp.y = DpPxUtils.dip2px(getContext(), 28);
                    // Clearing the decor padding lets the MATCH_PARENT width reach the window
                    // edges, and the base layout margins are zeroed for the same reason.
                    window.getDecorView().setPadding(0,0,0,0);
                    wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    LinearLayout.LayoutParams rootLayoutParams = (LinearLayout.LayoutParams) baseLayout.getLayoutParams();
                    rootLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    rootLayoutParams.setMargins(0,0,0,0);
                    baseLayout.setLayoutParams(rootLayoutParams);

                    LinearLayout.LayoutParams textContentLayoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                    textContentLayoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_top_land), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_bottom_land));
                    title.setLayoutParams(textContentLayoutParams);
                    LinearLayout.LayoutParams cancelLayoutParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
                    cancelLayoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_top_land), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_bottom_land));
                    cancel.setLayoutParams(cancelLayoutParams);
                    break;
                // Any other mode gives a 304dp wide window lifted 28dp; only the title and cancel
                // margins differ between landscape and portrait.
                default:
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        wlp.y = DpPxUtils.dip2px(getContext(), 28);
                        wlp.width = DpPxUtils.dip2px(getContext(), 304);
                        LinearLayout.LayoutParams textContentLayoutParams2 = (LinearLayout.LayoutParams) title.getLayoutParams();
                        textContentLayoutParams2.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_top_land), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_bottom_land));
                        title.setLayoutParams(textContentLayoutParams2);
                        LinearLayout.LayoutParams cancelLayoutParams2 = (LinearLayout.LayoutParams) cancel.getLayoutParams();
                        cancelLayoutParams2.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_top_land), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_bottom_land));
                        cancel.setLayoutParams(cancelLayoutParams2);
                    } else {
                        wlp.y = DpPxUtils.dip2px(getContext(), 28);
                        wlp.width = DpPxUtils.dip2px(getContext(), 304);

                        LinearLayout.LayoutParams textContentLayoutParams2 = (LinearLayout.LayoutParams) title.getLayoutParams();
                        textContentLayoutParams2.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_top), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_title_margin_top));
                        title.setLayoutParams(textContentLayoutParams2);
                        LinearLayout.LayoutParams cancelLayoutParams2 = (LinearLayout.LayoutParams) cancel.getLayoutParams();
                        cancelLayoutParams2.setMargins(0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_top), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_cancel_margin_bottom));
                        cancel.setLayoutParams(cancelLayoutParams2);
                    }
                    break;
            }
        }

        //设置宽度
        window.setAttributes(wlp);
    }


    /**
     * Needs rootView from onCreateView. Both buttons report to onClick; delete gets a stroke pulse
     * and cancel an alpha touch effect, and the font weights are 70 for title and delete and 65
     * for cancel.
     */
    public void initView() {
        title = rootView.findViewById(R.id.text_content);
        baseLayout = rootView.findViewById(R.id.ll_alert_root);
        cancel = rootView.findViewById(R.id.cancel);
        delete = rootView.findViewById(R.id.delete);
        cancel.setOnClickListener(this);
        delete.setOnClickListener(this);
        // 初始化触觉反馈
        TouchFeedback.attachStrokePulse(getContext(),delete);
        TouchFeedback.attachAlphaFeedback(getContext(),cancel);
        VivoPhoneToolsUtil.setFontWeight(rootView.findViewById(R.id.text_content),70);
        VivoPhoneToolsUtil.setFontWeight(rootView.findViewById(R.id.delete),70);
        VivoPhoneToolsUtil.setFontWeight(rootView.findViewById(R.id.cancel),65);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is non-null here because a DialogFragment creates its dialog before its
        // view.
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // With both cancel paths off, back presses and outside touches do not close the dialog, so
        // the two buttons are its only exits.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();

    }

    /**
     * Buttons are matched by identity. Delete dismisses before calling the callback, so the
     * callback runs while the dialog is already closing.
     */
    @Override
    public void onClick(View v) {
        if (v == cancel) {
            dismiss();
        }
        if (v == delete) {
            dismiss();
            callback.delete();
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent; the returned view becomes the dialog's content.
        rootView = LayoutInflater.from(activity).inflate(R.layout.yozo_ui_dialog_delete_comment, null);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is not redone here directly; the helper's update is requested instead.
        multiWindowHelper.requestUpdate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is shown during onStart, so the layout is applied on every start using the
        // current window mode code.
        initLayout(UiUtil.getWindowModeCode(activity));
    }

    @Override
    public void onMultiWindowModeChanged(int windowModeCode, int left, int top, int right, int bottom, int orientation) {
        // Only the mode code is used; the bounds and orientation arguments are ignored because
        // initLayout reads orientation from resources.
        initLayout(windowModeCode);
    }

    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setStyle must take effect before the dialog is created, which is why it is called in
        // onCreate.
        super.onCreate(savedInstanceState);
        // 设置 Dialog 标题栏不显示
        setStyle(STYLE_NO_TITLE, com.syrotro.office.base.R.style.yozo_ui_dialog_style);
    }

    /**
     * delete is invoked from onClick after the dialog has been dismissed.
     */
    public interface Callback {
        void delete();

        void cancel();
    }
}
