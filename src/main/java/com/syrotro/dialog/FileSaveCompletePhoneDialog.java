/*
 * Shows a bottom-anchored notice that a file was saved, whose two buttons dismiss it and then
 * report the choice through Callback. Unlike the pad variant, the card height is refit to the
 * message text. onStart applies the preset layout and registers a global-layout listener on the
 * message, and each layout pass that finds measured lines reruns initLayout and then
 * reCalculateLayoutHeight. The listener is removed after six such passes or on dismiss.
 * Multi-window changes, which the helper is asked to check on each configuration change, rerun the
 * preset and, once the message has lines, the refit.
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

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

public class FileSaveCompletePhoneDialog extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {
    private Activity activity;
    private Context context;
    private Callback callback;
    private ActivityMultiWindowHelper multiWindowHelper;
    private String filePath;
    private RelativeLayout baseLayout;
    private LinearLayout btnLayout;
    private TextView message;
    private ScrollView scrollView;
    private TextView title;
    private TextView sure;
    private TextView checkNow;
    private Window window = null;

    public interface Callback {

        void sure();

        void checkNow();
    }

    /**
     * Sole constructor; needs an AppCompatActivity for the helper, and callback must be non-null
     * before a button is pressed since both handlers call it directly.
     */
    public FileSaveCompletePhoneDialog(Activity activity, Callback callback, String filePath) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        this.filePath = filePath;
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }

    /**
     * Passes the current height as the base value, together with the card's views, to
     * calculateLayoutHeight. onGlobalLayout runs initLayout first, so in the folded and normal
     * cases the base is the 286dp or 242dp preset rather than the last refit value.
     */
    private void reCalculateLayoutHeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        layoutParams.height = VivoPhoneToolsUtil.calculateLayoutHeight(context, new View[]{title, btnLayout, checkNow, sure, scrollView, message}, layoutParams.height);

        baseLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes the refit listener when the dialog closes before reaching six counted passes.
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Uses the same three cases as the pad dialog, but also sets spacing for the button row,
     * buttons and scroll view, plus a preset height: 286dp when folded or in portrait, 242dp in
     * landscape. windowMode 1 sets only width and outer margins, leaving height and inner spacing
     * as they were. The window is anchored to the bottom.
     */
    protected void initLayout(int windowMode) {
        int widthPixel;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        LinearLayout.LayoutParams checkNowLayoutParams = (LinearLayout.LayoutParams) checkNow.getLayoutParams();
        LinearLayout.LayoutParams sureLayoutParams = (LinearLayout.LayoutParams) sure.getLayoutParams();
        RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (DeviceInfo2.isFolded(activity)) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
            widthPixel = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
            layoutParams.setMargins(widthPixel, widthPixel, widthPixel, widthPixel);
            if (UiUtil.isPortraitPhoneLayout(activity)) {
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
                widthPixel = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
                layoutParams.setMargins(widthPixel, widthPixel, widthPixel, widthPixel);
            }
            btnLayoutParams.setMargins(0, DensityUtil.dp2px(19), 0, DensityUtil.dp2px(12));
            titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), 0);
            checkNowLayoutParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
            sureLayoutParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
            scrollViewParams.setMargins(0, DensityUtil.dp2px(24), 0, 0);
            layoutParams.height = DensityUtil.dp2px(286);
        } else {
            if (windowMode == 1) {
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(28));
            } else {
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                widthPixel = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                layoutParams.setMargins(widthPixel, widthPixel, widthPixel, widthPixel);
                if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                    btnLayoutParams.setMargins(0, DensityUtil.dp2px(11), 0, DensityUtil.dp2px(6));
                    titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(30), DensityUtil.dp2px(28), 0);
                    checkNowLayoutParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                    sureLayoutParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                    scrollViewParams.setMargins(0, DensityUtil.dp2px(20), 0, 0);
                    layoutParams.height = DensityUtil.dp2px(242);
                } else {
                    btnLayoutParams.setMargins(0, DensityUtil.dp2px(19), 0, DensityUtil.dp2px(12));
                    titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), 0);
                    checkNowLayoutParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
                    sureLayoutParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
                    scrollViewParams.setMargins(0, DensityUtil.dp2px(24), 0, 0);
                    layoutParams.height = DensityUtil.dp2px(286);
                }
            }
        }

        baseLayout.setLayoutParams(layoutParams);
        WindowManager.LayoutParams padding = window.getAttributes();
        padding.width = WindowManager.LayoutParams.MATCH_PARENT;
        padding.gravity = Gravity.BOTTOM;
        window.setAttributes(padding);
    }

    /**
     * Caches every view that initLayout, reCalculateLayoutHeight and the layout listener read, so
     * none of them may run before this.
     */
    protected void initView() {
        title = (TextView) rootView.findViewById(R.id.yozo_id_file_save_complete_title);
        message = (TextView) rootView.findViewById(R.id.yozo_id_file_save_complete_message);
        String hint = getResources().getString(R.string.yozo_ui_dialog_phone_file_save_hint);
        message.setText(String.format(hint, filePath));
        checkNow = (TextView) rootView.findViewById(R.id.yozo_id_file_save_complete_check_now);
        sure = (TextView) rootView.findViewById(R.id.yozo_id_file_save_complete_sure);
        baseLayout = (RelativeLayout) rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        btnLayout = (LinearLayout) rootView.findViewById(R.id.yozo_id_file_save_complete_btn_layout);
        scrollView = (ScrollView) rootView.findViewById(R.id.yozo_id_file_save_complete_scroll_view);
        checkNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.checkNow();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, checkNow);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.sure();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, sure);

        VivoPhoneToolsUtil.setFontWeight(title, 75);
        VivoPhoneToolsUtil.setFontWeight(message, 55);
        VivoPhoneToolsUtil.setFontWeight(sure, 65);
        VivoPhoneToolsUtil.setFontWeight(checkNow, 65);

        // Light navigation bar on Android O and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int flags = window.getDecorView().getSystemUiVisibility(); // get current flag
            flags |= 0x00000010;      // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        multiWindowHelper.requestUpdate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen dialog style, against which initLayout then places the card at the
        // bottom.
        setStyle(STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
    }

    private View rootView = null;
    /**
     * Counts onGlobalLayout passes that found a measured message; reset in onStart so a restarted
     * dialog gets a fresh set of passes.
     */
    private int layoutCount = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_phone_file_save_complete, container);
        return rootView;
    }

    @Override
    public void onGlobalLayout() {
        // Adjusting the layout triggers this callback again; stop listening after a few passes
        if (message.getLineCount() > 0) {
            // Only passes after the message has lines are counted; earlier passes have no text
            // height to fit.
            layoutCount++;
            initLayout(UiUtil.getWindowModeCode(activity));
            reCalculateLayoutHeight();
            // With layoutCount starting at 0, removal happens on the sixth counted pass.
            if (layoutCount > 5) {
                message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(int windowMode, int newConfigWidth, int newConfigHeight, int oldConfigWidth, int oldConfigHeight, int orientation) {
        initLayout(windowMode);
        // Before the message is measured only the preset is applied; the refit is left to
        // onGlobalLayout.
        if (message.getLineCount() > 0) {
            reCalculateLayoutHeight();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Resets the pass count before the listener is attached again for this start.
        layoutCount = 0;
        initLayout(UiUtil.getWindowModeCode(activity));
        // Attached here, after onViewCreated has stored the window and views, and again on every
        // start.
        message.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // Back presses and outside touches do not close this dialog; within this class only the
        // two buttons call dismiss.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Replaces the callback that both button handlers call after dismissing.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
