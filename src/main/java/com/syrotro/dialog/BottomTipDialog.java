/*
 * Bottom-anchored dialog showing an optional title, message, up to two buttons and an optional
 * caller-supplied tip view. showDialog builds it through the argument constructor; the four texts
 * survive recreation through onSaveInstanceState and onCreate. In the lifecycle, onCreate sets the
 * style and onCreateView inflates the layout. onViewCreated then takes the window and runs
 * initView to bind texts, visibility and listeners, and onStart pins the window to the bottom at
 * full width. It also posts changeDlgUIParams, which sizes padding, margins and panel height from
 * the visible views and from portrait or folded state. A tap on the decor view or either button
 * dismisses the dialog.
 */
package com.syrotro.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

/**
 * 更改披露信息弹窗
 */
public class BottomTipDialog extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * title 文本
     */
    private TextView tvTitle;

    /**
     * Shown in tvTitle when non-empty, otherwise the title is hidden; saved under key "title".
     */
    private String mTitleText;
    /**
     * 更改披露说明文本
     */
    private TextView tvMessage;

    private String mTipsText;
    /**
     * 按钮一的文本
     */
    private TextView btn1;

    private String mBtn1Text;
    /**
     * 按钮二的文本
     */
    private TextView btn2;

    private String mBtn2Text;

    /**
     * Taken from the dialog in onViewCreated; initView, initLayout and onStart all rely on it
     * being set by then.
     */
    private Window window = null;

    /**
     * Inflated layout; initView finds every child view through it.
     */
    private View rootView = null;

    /**
     * Content panel whose padding, margins, width and height changeDlgUIParams rewrites.
     */
    private RelativeLayout baseLayout;

    /**
     * Must be an AppCompatActivity, since both the constructor and onAttach cast it for the
     * multi-window helper.
     */
    private Activity activity;

    private Context context;

    /**
     * Receives mTipView at full size and gets night-mode colouring in initView.
     */
    private FrameLayout mTipViewContainer;
    /**
     * 外部提供的提示视图，用以替换当前弹窗的tip文本，此视图的颜色需要适配夜间模式
     */
    private View mTipView;

    /**
     * Registered with this fragment as its MultiWindowModeListener.
     */
    private ActivityMultiWindowHelper multiWindowHelper;

    /**
     * Reset to 0 each time onStart runs.
     */
    private int layoutCount = 0;

    /**
     * 构造方法 ，外层传递 tipView
     *
     * @param activity 界面的上下文
     * @param tipView  布局页面
     * @param title    标题
     * @param message  tip
     * @param btn1     按钮一
     * @param btn2     按钮二
     * @param callback 回调
     */
    public BottomTipDialog(Activity activity, View tipView, String title, String message,
                           String btn1, String btn2, Callback callback) {
        // activity doubles as the context used for touch feedback and night-mode styling.
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
        mTipView = tipView;
        mTipsText = message;
        mBtn1Text = btn1;
        mBtn2Text = btn2;
        mTitleText = title;
    }

    /**
     * Used by the fragment manager when it rebuilds the dialog: the activity is taken in onAttach
     * and the texts from the saved state; the tip view and callback stay null.
     */
    public BottomTipDialog() {

    }

    /**
     * Fills in activity, context and the helper only when the no-argument constructor left them
     * null, so an instance built with arguments keeps its own activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (activity == null) {
            activity = (Activity) context;
            this.context = context;
            multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
        }
    }

    /**
     * Keys match those read back in onCreate; the tip view and callback are not saved.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitleText);
        outState.putString("message", mTipsText);
        outState.putString("btn1", mBtn1Text);
        outState.putString("btn2", mBtn2Text);
    }

    /**
     * useFullMode holds in portrait or when folded; for example, landscape and unfolded with both
     * buttons visible gives 20dp top and 16dp bottom padding, and with btn2 hidden the top becomes
     * 30dp.
     */
    private void changeDlgUIParams() {

        boolean useFullMode = UiUtil.isPortraitOrientation(activity) || DeviceInfo2.isFolded(context);

        baseLayout.setPadding(DensityUtil.dp2px(28),
                DensityUtil.dp2px(!useFullMode ? (btn2.getVisibility() == View.VISIBLE ? 20 : 30) : 40),
                DensityUtil.dp2px(28),
                DensityUtil.dp2px(!useFullMode ? 16 : 29));

        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        baseLayoutParams.setMargins(0, DensityUtil.dp2px(32), 0, DensityUtil.dp2px(28));
        baseLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);

        // Button margins are adjusted only for visible buttons, because hidden ones take no space.
        if (btn1.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams btn1LayoutParams = (LinearLayout.LayoutParams) btn1.getLayoutParams();
            btn1LayoutParams.topMargin = DensityUtil.dp2px(!useFullMode ? (btn2.getVisibility() == View.VISIBLE ? 14 : 29) : 45);
            btn1.setLayoutParams(btn1LayoutParams);
        }

        if (btn2.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams btn2LayoutParams = (LinearLayout.LayoutParams) btn2.getLayoutParams();
            btn2LayoutParams.topMargin = DensityUtil.dp2px(!useFullMode ? 23 : 34);
            btn2.setLayoutParams(btn2LayoutParams);
        }

        int tipViewHeight = 0;
        // The message is measured with no width limit, so its measured width is the length of one
        // unwrapped line.
        if (tvMessage.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams tipLayoutParams = (ViewGroup.MarginLayoutParams) tvMessage.getLayoutParams();
            tipLayoutParams.topMargin = DensityUtil.dp2px(!useFullMode ? 5 : 16);
            tvMessage.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Lines are estimated against a 248dp width: at density 2 that is 496px, so a 1200px
            // message gives ceil(2.42) = 3 lines and adds two line heights.
            int lines = (int) Math.ceil((float) tvMessage.getMeasuredWidth() / DensityUtil.dp2px(248));
            tipViewHeight += (lines - 1) * tvMessage.getMeasuredHeight();
        }

        // Also measured unconstrained, so its height is that of its content before any wrapping.
        LinearLayout baseScrollView = this.baseLayout.findViewById(R.id.yozo_id_change_night_mode_message_scroll_view);
        baseScrollView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Height is the content height plus extra message lines plus the same top padding used
        // above plus 20dp, or 28dp in full mode.
        baseLayoutParams.height = baseScrollView.getMeasuredHeight()
                + tipViewHeight
                + DensityUtil.dp2px(!useFullMode ? (btn2.getVisibility() == View.VISIBLE ? 20 : 30) : 40)
                + DensityUtil.dp2px(!useFullMode ? 20 : 28);

        this.baseLayout.setLayoutParams(baseLayoutParams);
    }


    /**
     * Skips showing when the fragment manager has already saved state, and any
     * IllegalStateException from show is caught and printed, so the call never throws for these
     * cases; the tag is an empty string.
     */
    public static void showDialog(FragmentActivity activity, View tipView, String title, String message, String btn1, String btn2, Callback callback) {

        DialogFragment dialog = new BottomTipDialog(activity, tipView, title, message, btn1, btn2, callback);

        try {
            if (activity.getSupportFragmentManager().isStateSaved()) {
                //如果已经保存了数据，在进行fragment 事务提交时 ，会崩掉 抛出 not save exception。
                return;
            }
            dialog.show(activity.getSupportFragmentManager(), "");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    protected void initLayout(int windowMode) {
        // Posted rather than called directly, so the measuring runs after the current pass, once
        // views and layout params exist.
        new Handler().post(this::changeDlgUIParams);
        // Window stretched to full width and anchored at the bottom of the screen.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Each text view is shown only when its string is non-empty, which changeDlgUIParams then
     * reads through visibility.
     */
    protected void initView() {
        //标题
        tvTitle = rootView.findViewById(R.id.yozo_tv_title);
        if (!TextUtils.isEmpty(mTitleText)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mTitleText);
        } else {
            tvTitle.setVisibility(View.GONE);
        }


        //tip 文本设置
        tvMessage = rootView.findViewById(R.id.yozo_tv_tip);
        if (!TextUtils.isEmpty(mTipsText)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(mTipsText);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        //按钮一文本
        btn1 = rootView.findViewById(R.id.yozo_btn_1);
        if (!TextUtils.isEmpty(mBtn1Text)) {
            btn1.setVisibility(View.VISIBLE);
            btn1.setText(mBtn1Text);
            ContentDescriptionUtils.setButtonType2(btn1);
        } else {
            btn1.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden. The dialog is dismissed first,
        // then the callback runs; a dialog rebuilt by the fragment manager has none.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (callback != null) {
                    callback.onBtn1Clicked();
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context, btn1);
        VivoPhoneToolsUtil.setFontWeight(btn1, 60);

        btn2 = rootView.findViewById(R.id.yozo_btn_2);
        if (!TextUtils.isEmpty(mBtn2Text)) {
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(mBtn2Text);
            ContentDescriptionUtils.setButtonType2(btn2);
        } else {
            btn2.setVisibility(View.GONE);
        }
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (callback != null) {
                    callback.onBtn2Clicked();
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context, btn2);
        VivoPhoneToolsUtil.setFontWeight(btn2, 60);

        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);

        mTipViewContainer = rootView.findViewById(R.id.yozo_tip_view_container);

        // Added only when supplied; a dialog rebuilt by the fragment manager has none, so the
        // container stays empty.
        if (mTipView != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTipViewContainer.addView(mTipView, params);
        }

        //夜间模式
        {
            // From API 26 the light navigation bar flag is added to the decor's existing flags.
            if (Build.VERSION.SDK_INT >= 26) {
                View view = window.getDecorView();
                view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            NightModeHelper.setViewNightMode(context, mTipViewContainer, 0);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-posted so the panel is resized for the new orientation or fold state.
        new Handler().post(this::changeDlgUIParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
        // On first creation the bundle is null and the constructor's texts stay; on rebuild the
        // saved texts replace them.
        if (savedInstanceState != null) {
            mTitleText = savedInstanceState.getString("title");
            mTipsText = savedInstanceState.getString("message");
            mBtn1Text = savedInstanceState.getString("btn1");
            mBtn2Text = savedInstanceState.getString("btn2");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_bottom_tip_dialog, container);
        return rootView;
    }

    @Override
    public void onMultiWindowModeChanged(int oldMode, int newMode, int oldLeft, int oldTop, int newLeft,
                                         int newTop) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // window and tvMessage are set in onViewCreated, which runs before onStart.
        window.getDecorView().setPadding(0, 0, 0, 0);
        layoutCount = 0;
        int windowMode = UiUtil.getWindowModeCode(activity);
        initLayout(windowMode);
        // The listener is added again on every start.
        tvMessage.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        window = getDialog().getWindow();

        View rootView = window.getDecorView();
        if (rootView != null) {
            rootView.setEnabled(true);
        }
        // Any touch on the decor view dismisses; returning false lets the event continue to other
        // handlers.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        setCancelable(true);
        // Also allows back-press and outside taps to cancel.
        getDialog().setCanceledOnTouchOutside(true);
        initView();
    }

    @Override
    public void onGlobalLayout() {
    }

    /**
     * Click callbacks, each invoked after dismiss from the matching button.
     */
    public interface Callback {
        void onBtn1Clicked();

        void onBtn2Clicked();
    }

    /**
     * Set by the constructor or by setCallback. Button clicks skip it when it is null.
     */
    private Callback callback;

    /**
     * Replaces any earlier callback; this is the only way to give a rebuilt dialog one.
     */
    public void setCallback(Callback cb) {
        this.callback = cb;
    }
}
