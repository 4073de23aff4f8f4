/*
 * Shows a bottom-anchored, full-width confirmation sheet before an export on phones, with a title,
 * a scrollable message and confirm and cancel buttons. Sizing is redone from three triggers:
 * onStart, a global-layout listener on the message, and multi-window mode changes reported by
 * ActivityMultiWindowHelper. Each resize first sets the width and margins from the window mode and
 * screen, and then, once the message has lines, has the phone tools helper compute the content
 * height. The views and window are captured in onViewCreated, so every sizing path depends on it
 * having run; the dialog is not cancellable, so only its buttons close it.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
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

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

public class PrintRemindPhoneDialog extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The same object as activity, kept as a Context for the resource and touch-feedback calls.
     */
    private Context context;
    private Activity activity;
    private Callback callback;
    private Window window = null;
    private View rootView = null;
    private String content = null;
    private String titleString = null;
    private ActivityMultiWindowHelper multiWindowHelper;
    private TextView title;
    private LinearLayout btnLayout;
    private TextView sure;
    private TextView cancel;
    private TextView message;
    private ScrollView scrollView;
    private RelativeLayout baseLayout;
    /**
     * Counts the global-layout passes that resized the dialog since the last onStart; it bounds
     * the listener's work.
     */
    private int layoutCount = 0;

    public PrintRemindPhoneDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        // The activity must be an AppCompatActivity or this cast throws; the helper reports mode
        // changes to onMultiWindowModeChanged.
        multiWindowHelper = new ActivityMultiWindowHelper(((AppCompatActivity)this.activity), this);
    }

    public PrintRemindPhoneDialog(Activity activity, Callback callback, String content, String title) {
        this(activity, callback);
        this.content = content;
        this.titleString = title;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 重新计算高度
     */
    private void reCalculateLayoutHeight() {
        // Passes the current height in as the starting value and stores the helper's result, so
        // the height set by initLayout is what gets adjusted; callers only reach this once
        // message.getLineCount() is above zero.
        final RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams)baseLayout.getLayoutParams();
        linearLayoutParams.height = VivoPhoneToolsUtil.calculateLayoutHeight(context, new View[]{title, scrollView, message, btnLayout, sure, cancel}, linearLayoutParams.height);
        baseLayout.setLayoutParams(linearLayoutParams);
    }

    @Override
    public void dismiss() {
        // The listener is removed after dismissing; message is set in initView, so this relies on
        // onViewCreated having run.
        super.dismiss();
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    protected void initLayout(int mMode) {
        final RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams)baseLayout.getLayoutParams();
        final RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams)btnLayout.getLayoutParams();
        final RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)title.getLayoutParams();
        final LinearLayout.LayoutParams sureParams = (LinearLayout.LayoutParams)sure.getLayoutParams();
        final LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams)cancel.getLayoutParams();
        // There are three width rules. The UiUtil screen check on the activity wins first.
        // Portrait uses full width with 28 dp top and bottom margins. Any other mode uses fixed
        // dimension resources. Only that last branch sets a height and inner margins.
        if (UiUtil.isNexScreen(activity)) {
            baseLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
            int nexdialogMargin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
            baseLayoutParams.setMargins(nexdialogMargin, nexdialogMargin, nexdialogMargin, nexdialogMargin);
        } else if (mMode == Configuration.ORIENTATION_PORTRAIT) {
            baseLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            baseLayoutParams.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(28));
        } else {
            baseLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
            int dialogMargin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
            baseLayoutParams.setMargins(dialogMargin, dialogMargin, dialogMargin, dialogMargin);
            // This tests the current resource orientation, not mMode, so a non-portrait mode code
            // while the resources are portrait still takes the 302 dp branch.
            if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                // In landscape the sheet is 262 dp tall, with 11/6 dp button-row margins and 13 dp
                // button margins; the other branch uses 302 dp, 19/12 dp and 17 dp.
                baseLayoutParams.height = DensityUtil.dp2px(262);
                btnLayoutParams.setMargins(0, DensityUtil.dp2px(11), 0, DensityUtil.dp2px(6));
                titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(30), DensityUtil.dp2px(28), 0);
                sureParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                cancelParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
            } else {
                baseLayoutParams.height = DensityUtil.dp2px(302);
                btnLayoutParams.setMargins(0, DensityUtil.dp2px(19), 0, DensityUtil.dp2px(12));
                titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), 0);
                sureParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
                cancelParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
            }
        }

        // The edited params object only takes effect once it is set back on the view, which also
        // requests a new layout.
        baseLayout.setLayoutParams(baseLayoutParams);

        // The window always fills the width and sits at the bottom; the visible width comes from
        // baseLayout's width and margins inside it.
        final WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.gravity = android.view.Gravity.BOTTOM;
        window.setAttributes(windowParams);
    }

    /**
     * Needs rootView from onCreateView and window from onViewCreated; it binds the texts, the
     * click listeners and the navigation-bar flag.
     */
    protected void initView() {
        title = rootView.findViewById(R.id.yozo_id_print_remind_phone_title);

        btnLayout = rootView.findViewById(R.id.yozo_id_print_remind_phone_btn_layout);

        sure = rootView.findViewById(R.id.yozo_id_print_remind_phone_sure);

        cancel = rootView.findViewById(R.id.yozo_id_print_remind_phone_cancel);

        message = rootView.findViewById(R.id.yozo_id_print_remind_phone_message);


        scrollView = rootView.findViewById(R.id.yozo_id_print_remind_phone_message_scroll_view);

        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);

        // A null content or title leaves the layout's default text.
        if (content != null) {
            message.setText(content);
            if (content.equals((getString(R.string.yozo_ui_exprot_picture_remind_content)))) {

            } else if (content.equals((getString(R.string.yozo_ui_exprot_picture_safe_remind_content)))) {

            } else if (content.equals((getString(R.string.yozo_ui_exprot_pdf_remind_content)))) {

            } else if (content.equals((getString(R.string.yozo_ui_exprot_pdf_safe_remind_content)))){

            }
        }
        if (titleString != null) {
            title.setText(titleString);
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a non-null callback; the dialog is dismissed before confirmExport runs.
                dismiss();
                callback.confirmExport();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, sure);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, cancel);

        // The light navigation bar flag is only applied from API 26 upward, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= 26) {
            // 底部虚拟按键使用暗色图标
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizing is left to the multi-window helper rather than done here.
        multiWindowHelper.requestUpdate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the full-screen dialog style with no title bar; it is set in onCreate so that it
        // applies before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_print_remind_phone, container);
        return rootView;
    }

    @Override
    public void onGlobalLayout() {
        // A line count of zero means the message has not been laid out yet, so nothing is resized
        // until text exists.
        if (message.getLineCount() > 0) {
            // Each pass resets layout params, which requests another layout and fires this
            // listener again. The counter ends that loop: the sixth resizing pass removes the
            // listener.
            layoutCount++;
            initLayout(UiUtil.getWindowModeCode(activity));
            reCalculateLayoutHeight();

            if (layoutCount > 5) {
                message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(int newMode, int sw, int sh, int rotation, int dw, int dh) {
        // Width and margins follow newMode at once, but the height is only recomputed once the
        // message has text laid out.
        initLayout(newMode);
        if (message.getLineCount() > 0) {
            reCalculateLayoutHeight();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Resetting the counter gives a dialog that is shown again its six resize passes before
        // the listener removes itself.
        layoutCount = 0;
        initLayout(UiUtil.getWindowModeCode(activity));
        message.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetched before initView, which uses the window for the navigation-bar flag. The local
        // rootView is the window's decor view, not the inflated field that initView uses.
        window = getDialog().getWindow();
        View rootView = window.getDecorView();
        if (rootView != null) {
            rootView.setEnabled(false);
        }
        // Back and outside touches do nothing, so only the two buttons close the dialog.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }


    public interface Callback {
        void confirmExport();
    }
}
