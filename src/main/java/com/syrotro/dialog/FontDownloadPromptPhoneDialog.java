/*
 * Shows a bottom-anchored font-download prompt as a DialogFragment and reports the user's choice
 * through Callback. Sizing goes through initLayout, which picks width, margins and sometimes a
 * fixed height from the portrait-phone check, the multi-window mode code and the orientation. It
 * then goes through reCalculateLayoutHeight, which adjusts that height from the inflated views
 * once the message text has lines. onStart sizes the dialog and registers a global-layout listener
 * on the message, which repeats both steps on later layout passes until it removes itself.
 * Multi-window changes repeat them through ActivityMultiWindowHelper. initView, run from
 * onViewCreated, fills the view fields that every later step reads.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

public class FontDownloadPromptPhoneDialog extends BaseNavigationBarDialogFragment
        implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * window 实例
     */
    private Window window = null;
    private RelativeLayout baseLayout;
    /**
     * 按钮区布局
     */
    private LinearLayout btnLayout;
    private TextView confirm;
    private TextView cancel;
    private ScrollView scrollView;
    /**
     * 提示信息
     */
    private TextView message;
    /**
     * 根布局
     */
    private View rootView = null;

    private ActivityMultiWindowHelper multiWindowHelper;

    /**
     * Counts layout passes in onGlobalLayout where the message had lines. It is reset to 0 in each
     * onStart, so the listener gets a fresh budget whenever the dialog starts again.
     */
    private int layoutCount = 0;

    private Callback callback;
    /**
     * Set by the two-argument constructor, or in onAttach when the no-argument constructor was
     * used. In that second case callback stays null and both buttons only dismiss.
     */
    private Activity activity;

    /**
     * Passes the current layout-param height as the starting value, together with the button area,
     * both buttons, the scroll view and the message, and applies whatever height
     * VivoPhoneToolsUtil returns.
     */
    private void reCalculateLayoutHeight() {
        RelativeLayout.LayoutParams baseParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        int newHeight = VivoPhoneToolsUtil.calculateLayoutHeight(activity, new View[]{btnLayout, confirm, cancel, scrollView, message}, baseParams.height);
        baseParams.height = newHeight;
        baseLayout.setLayoutParams(baseParams);
    }

    /**
     * 初始化布局
     */
    protected void initLayout(int windowModeCode) {
        RelativeLayout.LayoutParams baseParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
        // Portrait phone layout uses the nex width and margins; otherwise mode code 1 fills the
        // width with 28dp vertical margins, and any other code uses the normal width and margins
        // plus a fixed height chosen by orientation. The first two cases leave the height param as
        // it was.
        if (UiUtil.isPortraitPhoneLayout(activity)) {
            //开屏手机竖屏模式
            baseParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
            int dialogMargin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
            baseParams.setMargins(dialogMargin, dialogMargin, dialogMargin, dialogMargin);
        } else {
            //是否多窗口主窗口模式
            if (windowModeCode == 1) {
                //主窗口模式不分横竖屏都是底边对齐
                baseParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                baseParams.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(28));
            } else {
                //常规模式,屏幕方向,横竖屏
                baseParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                baseParams.setMargins(margin, margin, margin, margin);
                int orientation = getResources().getConfiguration().orientation;
                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    // These fixed heights are only starting values; reCalculateLayoutHeight
                    // replaces them once the message has lines.
                    baseParams.height = DensityUtil.dp2px(279);
                    btnLayoutParams.setMargins(0, DensityUtil.dp2px(12), 0, DensityUtil.dp2px(6));
                } else {
                    baseParams.height = DensityUtil.dp2px(319);
                    btnLayoutParams.setMargins(0, DensityUtil.dp2px(5), 0, DensityUtil.dp2px(12));
                }
            }
        }
        baseLayout.setLayoutParams(baseParams);
        //对话框放置到底部
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.BOTTOM;
        window.setAttributes(windowParams);
    }

    @Override
    public void onMultiWindowModeChanged(int windowModIntValue, int orientation, int panelX, int panelY, int panelWidth, int panelHeight) {
        initLayout(windowModIntValue);
        // Height recalculation needs laid-out text, so it is skipped while the message has no
        // lines; onGlobalLayout covers that case later.
        if (message.getLineCount() > 0) {
            reCalculateLayoutHeight();
        }
    }

    private void initView() {
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        btnLayout = rootView.findViewById(R.id.yozo_id_font_download_btn_layout);
        confirm = rootView.findViewById(R.id.yozo_id_font_download_confirm);
        cancel = rootView.findViewById(R.id.yozo_id_font_download_cancel);
        scrollView = rootView.findViewById(R.id.yozo_id_font_download_scroll_view);
        message = rootView.findViewById(R.id.yozo_id_font_download_prompt_message);

        confirm.setOnClickListener((v) -> {
            if (callback != null) {
                // The auto-download checkbox is read only at click time, and its state is passed
                // as autoDownLoad.
                CheckBox autoCheck = rootView.findViewById(R.id.yozo_id_font_auto_download_check);
                callback.confirm(autoCheck.isChecked());
            }
            // dismissAllowingStateLoss lets the click close the dialog even after the host's state
            // has been saved.
            dismissAllowingStateLoss();
        });

        cancel.setOnClickListener((v) -> {
            if (callback != null) {
                callback.cancel();
            }
            dismissAllowingStateLoss();
        });

        //添加按钮的触控反馈
        TouchFeedback.attachScaleFeedback(activity, confirm);
        TouchFeedback.attachAlphaFeedback(activity, cancel);
        //设置文字粗细
        VivoPhoneToolsUtil.setFontWeight(message, 55);
        VivoPhoneToolsUtil.setFontWeight(confirm, 65);
        VivoPhoneToolsUtil.setFontWeight(cancel, 65);

        //设置系统导航栏为浅色样式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = window.getDecorView();
            int vis = decorView.getSystemUiVisibility();
            vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(vis);
        }
    }

    public FontDownloadPromptPhoneDialog() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The null check keeps an activity given to the constructor and avoids building a second
        // helper.
        if (activity == null) {
            activity = getActivity();
            multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
        }
    }

    public FontDownloadPromptPhoneDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        //设置dialog充满屏幕的宽度
        window.getDecorView().setPadding(0, 0, 0, 0);
        layoutCount = 0;
        initLayout(UiUtil.getWindowModeCode(activity));
        // Registered on every start with the count reset; it is removed after enough passes or in
        // dismiss.
        message.getViewTreeObserver().addOnGlobalLayoutListener(this);
        //控制导航栏是否显示
        setSelfNavigationBarPosition(false);
    }

    @Override
    public void onGlobalLayout() {
        if (message.getLineCount() > 0) {
            layoutCount++;
            initLayout(UiUtil.getWindowModeCode(activity));
            reCalculateLayoutHeight();
            // Only passes with text increment the count. Starting from 0, passes 1 through 5 keep
            // listening and pass 6 removes the listener.
            if (layoutCount > 5) {
                //此时文字布局显示时,不再激活该监听器
                message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        //销毁监听器
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_phone_font_download_prompt, container);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题全屏样式
        setStyle(STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window is taken here, before initView, because initView's navigation-bar step and
        // later initLayout calls write to it.
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // With cancel disabled and outside touches ignored, back presses and outside taps do not
        // close the dialog; the buttons do.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizing on configuration change is delegated to the helper, whose listener here is
        // onMultiWindowModeChanged.
        multiWindowHelper.requestUpdate();
    }

    /**
     * confirm receives the checkbox state and cancel receives nothing; the dialog is dismissed
     * after either call.
     */
    public interface Callback {
        /**
         * @param autoDownLoad 是否自动下载缺失字体
         */
        void confirm(boolean autoDownLoad);

        void cancel();
    }
}
