/*
 * Shows a bottom-anchored, non-cancelable prompt with cover and cancel buttons, and calls
 * Callback.cover after dismissing when cover is pressed. Views are inflated in onCreateView and
 * wired in onViewCreated. onStart sizes them with initLayout and sets navigation bar colouring
 * through ImmersionBar. A global layout listener on the message then resizes the dialog through
 * calculateLayoutHeight for up to six counted passes, and centres the message when it fits on one
 * line. The dialog can also be rebuilt without arguments, in which case onAttach fills in the
 * activity and the multi-window helper.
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

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;
import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;

/**
 * 导出PDF文件的二次提示框
 */
public class ExportPdfConfirmTipsPhoneDialog extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Bound by initView from rootView; initLayout, onGlobalLayout and dismiss read them, so none
     * of those may run before onViewCreated.
     */
    private TextView title;
    private LinearLayout btnLayout;
    private TextView cover;
    private TextView cancel;
    private TextView message;
    private ScrollView scrollView;
    private RelativeLayout baseLayout;

    /**
     * Set either by the argument constructor or, for a dialog built without arguments, by onAttach
     * from the attaching context.
     */
    private Activity activity;
    private Context context;
    /**
     * 回调
     */
    private Callback callback;

    /** 窗口 */
    private Window window = null;
    private View rootView = null;
    private ActivityMultiWindowHelper multiWindowHelper;
    /**
     * Counts global layout passes in which the message already had lines; it is reset in onStart,
     * and once it passes 5 the listener is removed.
     */
    private int layoutCount = 0;

    public ExportPdfConfirmTipsPhoneDialog(Activity activity,  Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        // The activity must be an AppCompatActivity, or this cast throws; the dialog registers
        // itself as the helper's listener.
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) this.activity, this);
    }

    /**
     * The fragment manager rebuilds fragments through a public no-argument constructor; activity,
     * context and helper then stay null until onAttach.
     */
    public ExportPdfConfirmTipsPhoneDialog() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The null check keeps values from the argument constructor. Only a dialog built without
        // arguments takes the attaching context, which must be an AppCompatActivity for both casts
        // to succeed.
        if (activity == null) {
            activity = (Activity) context;
            this.context = context;
            multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
        }
    }

    /**
     * 正确计算布局
     */
    private void reCalculateLayoutHeight() {
        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        // The height set by initLayout goes in as the starting value and is replaced by the
        // returned height; setLayoutParams applies it on the next layout.
        int height = VivoPhoneToolsUtil.calculateLayoutHeight(context, new View[]{title, btnLayout, cover, cancel, scrollView, message}, baseLayoutParams.height);
        baseLayoutParams.height = height;
        baseLayout.setLayoutParams(baseLayoutParams);
    }

    private void setDisplayCutoutMode() {
        ActivityStatusBarUtil.setupDisplayCutoutModePhone(this);
    }

    private void setSelfNavigationBar() {
        // Only with window mode code 0 on a folded device is the extra call added, taking the
        // opposite of the night-mode flag; both paths pass the same colour resource to the chain.
        if (UiUtil.getWindowModeCode(activity) == 0 && DeviceInfo2.isFolded(getContext())) {
            ImmersionBar.with(this)
                    .P(!NightModeHelper.isNightMode(activity))
                    .N(R.color._black_dialog_backgroud)
                    .D();
        } else {
            ImmersionBar.with(this).N(R.color._black_dialog_backgroud).D();
        }
    }

    @Override
    public void dismiss() {
        // Both buttons call this first, so the listener added in onStart is removed on either
        // exit, even before six passes.
        super.dismiss();
        //弹窗消失，取消布局监听
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * 初始化布局大小
     */
    protected void initLayout(int mode) {
        // Only the outer box, button row, title and two buttons are adjusted; the message and
        // scroll view keep the margins from the layout file.
        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) cover.getLayoutParams();
        LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();

        float height;
        // Folded devices ignore mode and get the resource width and margin, which the nested
        // screen check may swap, plus a 250 starting height.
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



            btnLayoutParams.setMargins(0, DensityUtil.dp2px(20), 0, DensityUtil.dp2px(12));
            titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), 0);
            coverParams.setMargins(DensityUtil.dp2px(16), DensityUtil.dp2px(17), DensityUtil.dp2px(16), DensityUtil.dp2px(17));
            cancelParams.setMargins(DensityUtil.dp2px(16), DensityUtil.dp2px(17), DensityUtil.dp2px(16), DensityUtil.dp2px(17));
            height = 250;
            baseLayoutParams.height = DensityUtil.dp2px(height);
        } else {
            // Mode 1 fills the window width with 28 top and bottom margins and leaves the height
            // and child margins as previously set.
            if (mode == 1) {
                baseLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                baseLayoutParams.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(28));
            } else {
                baseLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);

                int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                baseLayoutParams.setMargins(margin, margin, margin, margin);
                // Other modes choose by orientation: landscape uses 214 with 13 button margins,
                // portrait 248 with 17. The folded branch differs from portrait in its button row
                // top margin, button side margins and height.
                if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                    //横屏
                    btnLayoutParams.setMargins(0, DensityUtil.dp2px(19), 0, DensityUtil.dp2px(6));
                    titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(30), DensityUtil.dp2px(28), 0);
                    coverParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                    cancelParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                    height = 214;
                } else {
                    btnLayoutParams.setMargins(0, DensityUtil.dp2px(21), 0, DensityUtil.dp2px(12));
                    titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), 0);
                    coverParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
                    cancelParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
                    height = 248;
                }
                baseLayoutParams.height = DensityUtil.dp2px(height);
            }
        }

        //  设置布局
        baseLayout.setLayoutParams(baseLayoutParams);
        // Reached in every branch: the window matches its parent's width and sits at the bottom,
        // so the values above only shape the inner box.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * 初始化布局
     */
    protected void initView() {
        title = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_tips_title);
        btnLayout = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_tips_btn_layout);
        cover = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_tips_cover);
        cancel = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_tips_cancel);
        message = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_tips_message);
        scrollView = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_tips_scroll_view);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);

        // The dialog is dismissed before cover() runs. A dialog rebuilt by the fragment manager has
        // no callback until setCallback is called.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.cover();
                }
            }
        });
        ContentDescriptionUtils.setButtonType2(cover);
        ContentDescriptionUtils.setButtonType2(cancel);
        TouchFeedback.attachAlphaFeedback(context, cover);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, cancel);
        // 设置字体
        VivoPhoneToolsUtil.setFontWeight(title, 75);
        VivoPhoneToolsUtil.setFontWeight(message, 55);
        VivoPhoneToolsUtil.setFontWeight(cover, 65);
        VivoPhoneToolsUtil.setFontWeight(cancel, 65);
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists from API 26, hence the check; OR-ing keeps
        // the decor view's existing flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks the helper, which has this dialog as its listener, to update; the resizing is done
        // in onMultiWindowModeChanged.
        multiWindowHelper.requestUpdate();
        setDisplayCutoutMode();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here because a DialogFragment applies its style when the dialog is
        // created, after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_phone_export_pdf_confirm_tips, container);
        return rootView;
    }

    @Override
    public void onGlobalLayout() {
        // getLineCount stays 0 until the message TextView has a layout, so those early passes are
        // neither sized nor counted.
        if (message.getLineCount() > 0) {
            layoutCount++;
            initLayout(UiUtil.getWindowModeCode(activity));
            reCalculateLayoutHeight();
            // Example: a one-line message is centred; once wrapping gives two or more lines it is
            // aligned to the start. Each counted pass checks this again.
            if (message.getLineCount() == 1) {
                message.setGravity(Gravity.CENTER);
            } else {
                message.setGravity(Gravity.START);
            }

            // The listener is removed on the sixth counted pass, when layoutCount becomes 6;
            // passes one to five keep it.
            if (layoutCount > 5) {
                message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(int mode, int left, int top, int width, int height, int orientation) {
        // Uses the mode the helper reports rather than asking UiUtil, and re-measures only once
        // the message has lines.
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
        // Reset on every start, so a dialog shown again gets a fresh six counted passes after the
        // fixed size is applied.
        layoutCount = 0;
        initLayout(UiUtil.getWindowModeCode(activity));
        message.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setDisplayCutoutMode();
        // Runs on every start after the cutout setup, so the navigation bar styling is applied
        // again each time the dialog is shown.
        setSelfNavigationBar();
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
     * Replaces the callback given to the constructor. With null, the cover button only dismisses.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * cover takes no parameters, so any file or state it acts on has to be held by the
     * implementing object.
     */
    public interface Callback {
        /**
         * 覆盖
         */
        void cover();
    }
}
