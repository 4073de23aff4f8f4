/*
 * Shows a bottom-anchored, non-cancelable confirmation dialog and hands the stored file path and
 * type to a Callback when the export button is pressed. The views are inflated in onCreateView,
 * then bound and wired in onViewCreated. onStart sizes them with initLayout from the fold state,
 * the window mode code and the orientation. A global layout listener on the message text then
 * re-runs initLayout and replaces the fixed height through calculateLayoutHeight, for at most six
 * counted passes. Multi-window changes reach onMultiWindowModeChanged through the helper built in
 * the constructor, which resizes the dialog the same way.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;
import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.TouchFeedback;

/**
 * 导出PDF文件的二次提示框
 */
public class ExportPdfConfirmPhoneDialog extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Bound by initView from rootView and null before onViewCreated, so initLayout, onGlobalLayout
     * and dismiss depend on that step having run first.
     */
    private TextView title;
    private LinearLayout btnLayout;
    private TextView export;
    private TextView cancel;
    private ScrollView scrollView;
    private TextView message;
    private RelativeLayout baseLayout;
    /**
     * Passed back unchanged to Callback.confirmExport when export is pressed; nothing else in this
     * class reads them.
     */
    private String filePath;
    private int fileType;
    /**
     * The same object is stored twice: as the Activity for device and window-mode queries, and as
     * the Context for the feedback and height helpers.
     */
    private Activity activity;
    private Context context;
    /**
     * 回调
     */
    private Callback callback;

    /** 窗口 */
    private Window window = null;
    /**
     * rootView is the layout inflated in onCreateView, and window is taken from the dialog in
     * onViewCreated; initView reads both, and initLayout writes the window attributes.
     */
    private View rootView = null;
    private ActivityMultiWindowHelper multiWindowHelper;
    /**
     * Counts global layout passes in which the message already had lines; it is reset to 0 in
     * onStart, and the listener is removed once it exceeds 5.
     */
    private int layoutCount = 0;

    public ExportPdfConfirmPhoneDialog(Activity activity, String filePath, int fileType, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.filePath = filePath;
        this.fileType = fileType;
        this.callback = callback;
        // The activity must be an AppCompatActivity, or this cast throws ClassCastException; the
        // dialog itself is registered as the helper's listener.
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) this.activity, this);
    }

    /**
     * 正确计算布局
     */
    private void reCalculateLayoutHeight() {
        // The height already set by initLayout is passed in as the starting value and overwritten
        // by the result; setLayoutParams makes the new height apply on the next layout.
        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        int height = VivoPhoneToolsUtil.calculateLayoutHeight(context, new View[]{title, scrollView, message, btnLayout, export, cancel}, baseLayoutParams.height);
        baseLayoutParams.height = height;
        baseLayout.setLayoutParams(baseLayoutParams);
    }

    /**
     * 设置内容标签
     */
    private void setContentDescriptionSetting() {
        // Only the title goes to setUnImportant; the two buttons are handled with setButtonType2
        // in initView.
        ContentDescriptionUtils.setUnImportant(title);
    }

    private void setDisplayCutoutMode() {
        // Called from onStart, onResume and onConfigurationChanged, so it is repeated whenever the
        // dialog becomes visible again or the configuration changes.
        ActivityStatusBarUtil.setupDisplayCutoutModePhone(this);
    }

    @Override
    public void dismiss() {
        // Both button handlers call this before anything else, so the listener added in onStart is
        // removed on either button, even when fewer than six passes were counted.
        super.dismiss();
        //弹窗消失，取消布局监听
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * 初始化布局大小
     */
    protected void initLayout(int mode) {
        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        LinearLayout.LayoutParams exportParams = (LinearLayout.LayoutParams) export.getLayoutParams();
        LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        // messageParams belongs to the scroll view, not the message TextView, so the message
        // spacing below is applied to the scroll view.
        RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

        float height;
        // The fold check takes precedence and ignores mode: a folded device always gets the
        // resource width and margin, which the nested screen check may swap for its own resources,
        // plus a 286 starting height.
        if (DeviceInfo2.isFolded(activity)) {
            //折叠屏布局
            baseLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);

            int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
            baseLayoutParams.setMargins(margin, margin, margin, margin);
            if (UiUtil.isNexScreen(activity)) {
                baseLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);

                margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
                baseLayoutParams.setMargins(margin, margin, margin, margin);
            }



            btnLayoutParams.setMargins(0, DensityUtil.dp2px(19), 0, DensityUtil.dp2px(12));
            titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), 0);
            exportParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
            cancelParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
            messageParams.setMargins(0, DensityUtil.dp2px(24), 0, 0);
            // The value is passed through DensityUtil.dp2px and is only a starting height;
            // reCalculateLayoutHeight replaces it once the message has lines.
            height = 286;
            baseLayoutParams.height = DensityUtil.dp2px(height);
        } else {
            // Mode 1 stretches the content to the window width with 28 top and bottom margins and
            // sets neither the height nor the child margins, so those keep what a previous call or
            // the layout file gave them.
            if (mode == 1) {
                baseLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                baseLayoutParams.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(28));
            } else {
                baseLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);

                int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                baseLayoutParams.setMargins(margin, margin, margin, margin);
                // Other modes choose by orientation. Landscape gets 242 with 13 button margins;
                // portrait gets 286 with the same margins as the folded branch.
                if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                    //横屏
                    btnLayoutParams.setMargins(0, DensityUtil.dp2px(11), 0, DensityUtil.dp2px(6));
                    titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(30), DensityUtil.dp2px(28), 0);
                    exportParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                    cancelParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                    messageParams.setMargins(0, DensityUtil.dp2px(20), 0, 0);
                    height = 242;
                } else {
                    btnLayoutParams.setMargins(0, DensityUtil.dp2px(19), 0, DensityUtil.dp2px(12));
                    titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), 0);
                    exportParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
                    cancelParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
                    messageParams.setMargins(0, DensityUtil.dp2px(24), 0, 0);
                    height = 286;
                }
                baseLayoutParams.height = DensityUtil.dp2px(height);
            }
        }

        //  设置布局
        baseLayout.setLayoutParams(baseLayoutParams);
        // Reached in every branch: the window itself is widened to match its parent and anchored
        // to the bottom, so the widths and margins above only shape the inner content.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * 初始化布局
     */
    protected void initView() {
        title = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_title);
        btnLayout = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_btn_layout);
        export = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_export);
        cancel = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_cancel);
        scrollView = rootView.findViewById(R.id.yozo_id_open_password_srcoll_view);
        message = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_message);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);

        setContentDescriptionSetting();
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the callback gets the values stored at
                // construction; callback must be non-null by now, set through the constructor or
                // setCallback.
                dismiss();
                callback.confirmExport(filePath, fileType);
            }
        });
        ContentDescriptionUtils.setButtonType2(export);
        TouchFeedback.attachAlphaFeedback(context, export);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ContentDescriptionUtils.setButtonType2(cancel);
        TouchFeedback.attachAlphaFeedback(context, cancel);
        // 设置字体
        VivoPhoneToolsUtil.setFontWeight(title, 75);
        VivoPhoneToolsUtil.setFontWeight(message, 55);
        VivoPhoneToolsUtil.setFontWeight(export, 65);
        VivoPhoneToolsUtil.setFontWeight(cancel, 65);
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists from API 26, hence the version check; OR-ing
        // it in keeps the flags already on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks the helper, which has this dialog as its listener, to update; the resizing itself
        // happens in onMultiWindowModeChanged, not here.
        multiWindowHelper.requestUpdate();
        setDisplayCutoutMode();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here because a DialogFragment applies its style when the dialog is
        // created, after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style_middle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in rootView because initView looks up every child view from it.
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_phone_export_pdf_confirm, container);
        return rootView;
    }

    @Override
    public void onGlobalLayout() {
        // getLineCount stays 0 until the message TextView has a layout, so early passes are
        // skipped and not counted.
        if (message.getLineCount() > 0) {
            layoutCount++;
            initLayout(UiUtil.getWindowModeCode(activity));
            reCalculateLayoutHeight();

            // Example: passes one to five leave the listener in place; on the sixth counted pass
            // layoutCount becomes 6 and the listener is removed, so sizing no longer follows later
            // text changes.
            if (layoutCount > 5) {
                message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(int mode, int left, int top, int width, int height, int orientation) {
        // Uses the mode reported by the helper instead of asking UiUtil, and only re-measures when
        // the message already has lines, as in onGlobalLayout.
        initLayout(mode);
        if (message.getLineCount() > 0) {
            reCalculateLayoutHeight();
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
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Reset on every start, so a dialog shown again gets a fresh six counted passes; the fixed
        // size is applied before the listener is added.
        layoutCount = 0;
        initLayout(UiUtil.getWindowModeCode(activity));
        message.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setDisplayCutoutMode();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // window must be set here, before initView and onStart use it; onViewCreated runs before
        // onStart in the fragment lifecycle.
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // 不能通过点击外面消失，只能通过按钮消失
        setCancelable(false);
        // 不能通过点击外面消失，只能通过按钮消失
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Replaces the constructor's callback; the export handler calls it directly, so it must be
     * non-null before export is pressed.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the caller; confirmExport runs only after the dialog has been dismissed by
     * the export button.
     */
    public interface Callback {
        /**
         * 确定导出
         * @param filePath  文件路径
         * @param fileType  文件类型
         */
        void confirmExport(String filePath, int fileType);
    }
}
