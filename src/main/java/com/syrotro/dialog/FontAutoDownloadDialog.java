/*
 * Shows a full-screen, non-cancelable prompt that asks whether fonts should be downloaded
 * automatically, and reports the answer through Callback. onViewCreated captures the dialog
 * window, which initView and onStart rely on. initView wires the confirm and cancel buttons.
 * onStart clears the bottom padding and calls initLayout, which adds navigation-bar padding again
 * only for window mode 0 in portrait. An ActivityMultiWindowHelper is bound to the host activity
 * and asked to update on configuration changes.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;
import com.syrotro.utils.WidgetUtil;

import java.util.Objects;

public class FontAutoDownloadDialog extends BaseNavigationBarDialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener {
    private Activity activity;
    private Window window = null;
    private View rootView = null;
    private TextView confirm;
    private TextView cancel;
    private Callback callback;
    private int layoutCount = 0;

    private ActivityMultiWindowHelper multiWindowHelper;

    /**
     * Used when the fragment is recreated without arguments. onAttach then fills activity and the
     * helper, but callback stays null, so both buttons only dismiss.
     */
    public FontAutoDownloadDialog() {
    }

    public FontAutoDownloadDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);

    }

    private void initView() {
        confirm = rootView.findViewById(R.id.yozo_id_font_download_confirm);
        cancel = rootView.findViewById(R.id.yozo_id_font_download_cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Confirm always reports true. dismissAllowingStateLoss lets the dialog close
                    // even after the activity state has been saved.
                    callback.confirm(true);
                }
                dismissAllowingStateLoss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.cancel();
                }
                dismissAllowingStateLoss();
            }
        });

        TouchFeedback.attachScaleFeedback(activity, confirm);
        TouchFeedback.attachAlphaFeedback(activity,cancel);

        VivoPhoneToolsUtil.setFontWeight(confirm, 65);
        VivoPhoneToolsUtil.setFontWeight(cancel, 65);

        // On API 26 and higher the light-navigation-bar flag is ORed into the current flags, so
        // flags already set on the decor view are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * 根据窗口模式设置弹出窗口布局
     *
     * @param mode int
     */
    protected void initLayout(int mode) {
        // Fills the screen with content anchored at the bottom. On a navigation bar 48 px high,
        // mode 0 in portrait pads the decor view's bottom by 48 px; other modes and landscape keep
        // the zero padding set in onStart.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;

        int systemUIHeight = WidgetUtil.getNavigationBarHeight(getContext());

        /* 竖屏且模式为0时添加底部偏移 */
        if (mode == 0 && !isLandscape) {
            window.getDecorView().setPadding(0, 0, 0, systemUIHeight);
        }
        window.setAttributes(params);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only runs when the no-argument constructor was used. The host must be an
        // AppCompatActivity, or the cast throws ClassCastException.
        if (activity == null) {
            activity = (Activity) context;
            multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Needs multiWindowHelper, which is set either by the two-argument constructor or by
        // onAttach.
        multiWindowHelper.requestUpdate();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_font_auto_download, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Padding is reset before initLayout, so a change from portrait mode 0 to another mode
        // does not keep the old bottom padding.
        window.getDecorView().setPadding(0, 0, 0, 0);


        layoutCount = 0;
        initLayout(UiUtil.getWindowModeCode(activity));
        setSelfNavigationBarPosition(false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // window must be set here, before initView and the later onStart, because both use it
        // without a null check.
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // Back presses and outside taps are ignored, so the dialog closes only through confirm or
        // cancel.
        setCancelable(false);
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    public void onMultiWindowModeChanged(int windowingMode, int fullStackId, int dockedStackId, int fullStackBounds, int dockedStackBounds, int activity_window_mode) {
    }

    public interface Callback {
        void confirm(boolean isAutoDownload);

        void cancel();
    }
}
