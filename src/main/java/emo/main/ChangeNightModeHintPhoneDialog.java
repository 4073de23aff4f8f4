/*
 * Shows a non-cancelable, bottom-anchored hint dialog about night mode. Its only action closes the
 * dialog and asks the callback to close the file. The activity comes from the two-argument
 * constructor or, after the framework recreates the fragment through the empty constructor, from
 * onAttach, and it feeds both the window-mode lookup and the multi-window helper. onViewCreated
 * captures the window and wires the views. onStart sizes the layout and registers a global-layout
 * listener on the message. Each later layout pass or multi-window change re-runs initLayout, then
 * recomputes the content height once the message has laid out its lines.
 */
package emo.main;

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
import com.syrotro.office.base.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

public class ChangeNightModeHintPhoneDialog extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {

    private Activity activity;
    private Context context;

    private View rootView = null;
    private Window window = null;
    private TextView message;
    private TextView close;
    private LinearLayout btnLayout;
    private RelativeLayout baseLayout;
    private ScrollView scrollView;
    private Callback callback;
    /**
     * Counts global-layout passes that actually resized the content. onStart resets it to 0, so
     * each showing gets a fresh bounded run.
     */
    private int layoutCount = 0;

    /**
     * Built together with activity, in the constructor or in onAttach. It reports window-mode
     * changes to onMultiWindowModeChanged and is asked to update on configuration changes.
     */
    private ActivityMultiWindowHelper multiWindowHelper;

    /**
     * Used on framework recreation, where activity, context and the helper are filled in later by
     * onAttach.
     */
    public ChangeNightModeHintPhoneDialog() {
    }

    public ChangeNightModeHintPhoneDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        // The cast requires the activity to be an AppCompatActivity; any other Activity throws
        // ClassCastException here.
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }

    /**
     * Hands the message, scroll view, button row and close view, together with the current height,
     * to the helper and applies the height it returns. It starts from whatever height initLayout
     * last left on the base layout.
     */
    private void reCalculateLayoutHeight() {
        RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        rel.height = VivoPhoneToolsUtil.calculateLayoutHeight(context,
                new View[]{message, scrollView, btnLayout, close}, rel.height);
        baseLayout.setLayoutParams(rel);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the listener here as well covers a dismissal that happens before the pass limit
        // is reached.
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Portrait-phone layout uses the fixed dialog width and margin. Otherwise, window mode code 1
     * stretches the content to full width with 28dp top and bottom margins. Any other code uses
     * the normal width and margin, orientation-dependent inner margins and a wrap-content height.
     * The window itself is made full width and anchored to the bottom in every case.
     */
    protected void initLayout(int windowModeCode) {
        RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        if (UiUtil.isPortraitPhoneLayout(activity)) {
            rel.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
            int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
            rel.setMargins(margin, margin, margin, margin);
        } else {
            if (windowModeCode == 1) {
                rel.width = ViewGroup.LayoutParams.MATCH_PARENT;
                rel.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(28));
            } else {
                rel.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                rel.setMargins(margin, margin, margin, margin);
                int screenOrientation = getResources().getConfiguration().orientation;
                RelativeLayout.LayoutParams btnRel = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
                RelativeLayout.LayoutParams scrollViewRel = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                // Landscape uses tighter vertical spacing than portrait. The button row gets 20dp
                // above and 10dp below, against 28dp and 12dp. The scroll view gets 30dp from the
                // top, against 40dp.
                if (Configuration.ORIENTATION_LANDSCAPE == screenOrientation) {
                    btnRel.setMargins(0, DensityUtil.dp2px(20), 0, DensityUtil.dp2px(10));
                    scrollViewRel.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(30), DensityUtil.dp2px(28), 0);
                } else {
                    btnRel.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(12));
                    scrollViewRel.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), 0);
                }
                rel.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        baseLayout.setLayoutParams(rel);
        // 设置窗口
        WindowManager.LayoutParams wr = window.getAttributes();
        wr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wr.gravity = Gravity.BOTTOM;
        window.setAttributes(wr);
    }

    protected void initView() {
        message = rootView.findViewById(R.id.yozo_id_change_night_mode_message);
        btnLayout = rootView.findViewById(R.id.yozo_id_change_night_mode_close_layout);
        close = rootView.findViewById(R.id.yozo_id_change_night_mode_close);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        scrollView = rootView.findViewById(R.id.yozo_id_change_night_mode_message_scroll_view);

        // Dismisses first, then asks the callback to close the file. With a null callback the
        // click only closes the dialog.
        close.setOnClickListener((v) -> {
            dismiss();
            if (callback != null) {
                callback.closeFile();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, close);
        VivoPhoneToolsUtil.setFontWeight(close, 60);
        // The light navigation bar flag exists from API 26. OR-ing it into the current value keeps
        // the decor view's other flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = window.getDecorView();
            int defaultFlag = decorView.getSystemUiVisibility();
            defaultFlag = defaultFlag | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(defaultFlag);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fills the fields only when the empty constructor was used, so an activity passed to the
        // other constructor is kept.
        if (activity == null) {
            this.activity = (Activity) context;
            this.context = context;
            multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the helper re-check the window mode after a rotation or resize, which can lead back
        // to onMultiWindowModeChanged.
        multiWindowHelper.requestUpdate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the dialog is created, so the no-title full-screen style applies to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_change_night_mode_hint, container);
        return rootView;
    }

    @Override
    public void onGlobalLayout() {
        // A line count of 0 means the message has not been laid out yet. That pass is skipped and
        // not counted, since measuring would find nothing.
        if (this.message.getLineCount() > 0) {
            layoutCount++;
            int windowModeCode = UiUtil.getWindowModeCode(activity);
            this.initLayout(windowModeCode);
            this.reCalculateLayoutHeight();
            // Example: counts 1 to 5 keep the listener and count 6 removes it. This bounds the
            // loop in which each resize triggers another layout pass.
            if (layoutCount > 5) {
                message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(int windowingMode, int displayId, int taskId, int screenWidthDp, int screenHeightDp, int orientation) {
        // The windowing mode from the helper is used directly as the mode code. The height is
        // recomputed only once the message has lines.
        this.initLayout(windowingMode);
        if (message.getLineCount() > 0) {
            reCalculateLayoutHeight();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the decor padding so the content can reach the window edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        layoutCount = 0;
        int windowModeCode = UiUtil.getWindowModeCode(activity);
        this.initLayout(windowModeCode);
        // Registered on each start and removed after six counted passes or in dismiss.
        message.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog exists by onViewCreated, so window is set before initView and onStart use it.
        window = getDialog().getWindow();
        View contentView = window.getDecorView();
        if (contentView != null) {
            // Together with the next two calls, this stops back presses and outside touches from
            // closing the dialog, leaving the close button as the way out.
            contentView.setEnabled(false);
        }
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        initView();
    }

    /**
     * 设置回调接口
     * @param callback 回调
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives the close request only after the dialog has been dismissed.
     */
    public interface Callback {
        void closeFile();
    }
}
