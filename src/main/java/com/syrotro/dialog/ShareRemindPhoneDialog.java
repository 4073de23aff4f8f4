/*
 * A bottom-anchored confirmation dialog that back presses and outside touches cannot close: its
 * sure button dismisses it and then calls the Callback, and cancel only dismisses. initLayout
 * sizes the content from the windowing mode, the screen type and the orientation.
 * reCalculateLayoutHeight then refines that height once the message text has been laid out into
 * lines. onStart registers a global-layout listener on the message that repeats both steps, and
 * multi-window changes go through the same pair. Views and the window are bound in onViewCreated,
 * so onStart and every listener depend on that having run first. The isFromXSpace flag survives
 * recreation through the saved-instance bundle.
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

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

public class ShareRemindPhoneDialog extends DialogFragment implements
        ActivityMultiWindowHelper.MultiWindowModeListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    private Context context;
    private View rootView;
    private Window window = null;
    private Callback callback;
    private TextView title;
    private TextView message;
    private ScrollView scrollView;
    private LinearLayout btnLayout;
    private TextView sure;
    private TextView cancel;

    private Activity activity;

    private ActivityMultiWindowHelper multiWindowHelper;
    /**
     * Counts global-layout passes in which the message already had lines. onStart resets it to 0,
     * and the listener is removed once it passes 5.
     */
    private int layoutCount = 0;
    private RelativeLayout baseLayout;
    /**
     * When false, initView replaces the message with the share-to-safe text; when true, the text
     * from the layout stays.
     */
    private boolean isFromXSpace;

    /**
     * The fragment manager uses this constructor when it recreates the dialog. In that case
     * activity, context and the helper are filled later by onAttach, and callback stays null until
     * setCallback is called.
     */
    public ShareRemindPhoneDialog() {
    }

    /**
     * The activity is cast to AppCompatActivity for the helper, so passing any other Activity
     * throws ClassCastException.
     */
    public ShareRemindPhoneDialog(Activity activity, Callback callback, boolean isFromXSpace) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        this.isFromXSpace = isFromXSpace;
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // activity is null only after the no-arg constructor. It is then taken from the attaching
        // context, which must also be an AppCompatActivity.
        if (activity == null) {
            activity = (Activity) context;
            this.context = context;
            multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFromXSpace", isFromXSpace);
    }

    @Override
    public void onGlobalLayout() {
        // getLineCount returns 0 until the text has been laid out. Sizing therefore waits for real
        // lines, and passes without lines do not count.
        if (message.getLineCount() > 0) {
            layoutCount++;
            initLayout(UiUtil.getWindowingMode(activity));
            reCalculateLayoutHeight();

            // stop listening after a few relayouts
            if (layoutCount > 5) {
                // Removal happens on the sixth counted pass, when layoutCount reaches 6. onStart
                // resets the count and adds the listener again, so each start gets up to six
                // passes.
                message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window is cached here because onStart and initLayout use it without checking; they
        // must not run before this.
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // Together with the next line, this stops back presses and outside touches from closing
        // the dialog. Only the two buttons dismiss it.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, which is why it is called in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
        if (savedInstanceState != null) {
            // If the key is missing, the value set by the constructor is kept.
            isFromXSpace = savedInstanceState.getBoolean("isFromXSpace", isFromXSpace);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_share_remind_phone, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the decor padding lets the content reach the window edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        // The reset gives each start a fresh budget of six relayouts.
        layoutCount = 0;

        // This is the first sizing, done before the text is measured. The listener added next
        // refines it once lines exist.
        initLayout(UiUtil.getWindowingMode(activity));
        message.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener is removed after the dismiss so that no later layout pass resizes a dialog
        // that is closing.
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    protected void initView() {
        title = rootView.findViewById(R.id.yozo_id_share_remind_phone_title);
        btnLayout = rootView.findViewById(R.id.yozo_id_share_remind_phone_btn_layout);
        message = rootView.findViewById(R.id.yozo_id_share_remind_phone_message);
        scrollView = rootView.findViewById(R.id.yozo_id_share_remind_phone_message_scroll_view);
        sure = rootView.findViewById(R.id.yozo_id_share_remind_phone_sure);
        cancel = rootView.findViewById(R.id.yozo_id_share_remind_phone_cancel);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        if (!isFromXSpace) {
            message.setText(getString(R.string.yozo_ui_share_to_safe_remind_content));
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareRemindPhoneDialog.this.dismiss();
                // The dialog is dismissed before confirm() runs. The callback may be null when the
                // dialog was rebuilt by the fragment manager and none was set again.
                if (callback != null) {
                    callback.confirm();
                }
            }
        });
        // The same alpha touch feedback is attached to both buttons.
        TouchFeedback.attachAlphaFeedback(context, sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareRemindPhoneDialog.this.dismiss();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, cancel);

        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, so older systems skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View view = window.getDecorView();
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Chooses one of three sizings. On a Nex screen it uses a fixed width and a uniform margin.
     * With windowingMode 1 it uses full width with 28dp top and bottom margins. Otherwise it uses
     * a fixed width and margin and a fixed height, 242dp in landscape or 282dp in portrait. Only
     * the last branch sets a height or the title and button margins; the first two keep the
     * earlier values.
     */
    protected void initLayout(int windowingMode) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        LinearLayout.LayoutParams sureParams = (LinearLayout.LayoutParams) sure.getLayoutParams();
        LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        if (UiUtil.isNexScreen(activity)) {
            int dialogWidth = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
            params.width = dialogWidth;
            int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
            params.setMargins(margin, margin, margin, margin);
        } else if (windowingMode == 1) {//全屏
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.setMargins(0, DensityUtil.dp2px(28f), 0, DensityUtil.dp2px(28f));
        } else {//分屏
            int dialogWidth = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
            params.width = dialogWidth;
            int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
            params.setMargins(margin, margin, margin, margin);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                // Compared with portrait, landscape loses 40dp of height. It also tightens the
                // title top margin from 40 to 30dp and the button margins from 17 to 13dp.
                params.height = DensityUtil.dp2px(242.f);
                btnLayoutParams.setMargins(0, DensityUtil.dp2px(11f), 0, DensityUtil.dp2px(6f));
                titleParams.setMargins(DensityUtil.dp2px(28f), DensityUtil.dp2px(30f), DensityUtil.dp2px(28f), 0);
                sureParams.setMargins(DensityUtil.dp2px(13f), DensityUtil.dp2px(13f), DensityUtil.dp2px(13f), DensityUtil.dp2px(13f));
                cancelParams.setMargins(DensityUtil.dp2px(13f), DensityUtil.dp2px(13f), DensityUtil.dp2px(13f), DensityUtil.dp2px(13f));
            } else {//竖屏
                params.height = DensityUtil.dp2px(282.f);
                btnLayoutParams.setMargins(0, DensityUtil.dp2px(19f), 0, DensityUtil.dp2px(12f));
                titleParams.setMargins(DensityUtil.dp2px(28f), DensityUtil.dp2px(40f), DensityUtil.dp2px(28f), 0);
                sureParams.setMargins(DensityUtil.dp2px(17f), DensityUtil.dp2px(17f), DensityUtil.dp2px(17f), DensityUtil.dp2px(17f));
                cancelParams.setMargins(DensityUtil.dp2px(17f), DensityUtil.dp2px(17f), DensityUtil.dp2px(17f), DensityUtil.dp2px(17f));
            }
        }

        // Setting the params again makes the layout pick up the changed width, margins and height.
        baseLayout.setLayoutParams(params);
        // Whatever the branch, the window spans the full width and sits at the bottom. The
        // content's margins and width decide what is visible.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    /**
     * Passes the views and the height left by initLayout to
     * VivoPhoneToolsUtil.calculateLayoutHeight, then applies the height it returns.
     */
    private void reCalculateLayoutHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        params.height = VivoPhoneToolsUtil.calculateLayoutHeight(context, new View[]{title, scrollView, message, btnLayout, sure, cancel}, params.height);
        baseLayout.setLayoutParams(params);
    }

    @Override
    public void onMultiWindowModeChanged(int windowingMode, int x, int y, int width, int height, int sdkStackId) {
        initLayout(windowingMode);
        if (message.getLineCount() > 0) {
            reCalculateLayoutHeight();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The helper is asked to update after a configuration change.
        multiWindowHelper.requestUpdate();
    }

    public interface Callback {
        void confirm();
    }

    /**
     * The callback is not saved with the instance state, so a recreated dialog needs this call, or
     * the sure button just dismisses.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
