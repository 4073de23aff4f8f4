/*
 * Shows a bottom-anchored dialog fragment with an optional title, message, caller-supplied view
 * and up to two buttons, and resizes its card to fit the current window shape. A static showDialog
 * builds the fragment with its texts and callback and shows it. onCreate, onViewCreated and
 * onStart then fill the views, set the cancel behaviour and place the window at the bottom at full
 * width. changeDlgUIParams is posted to the current thread's queue from onStart and from each
 * configuration change. In compact windows it caps the card height and gives the scroll area
 * whatever height is left after padding, title and buttons. The texts and the cancel flag survive
 * recreation through the saved-state bundle; the custom view and the callback do not.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

/**
 * Implements the multi-window and global-layout listener interfaces, but both callbacks have empty
 * bodies. The global-layout one is registered on tvMessage's view tree in onStart.
 */
public class BottomTipDialogForCardView extends BaseNavigationBarDialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {
    private View mTipView;
    /**
     * The four display texts. A null or empty value hides the matching view in initView, and all
     * four are written to and read back from the saved-state bundle.
     */
    private String mTipsText;
    private String mBtn1Text;
    private String mBtn2Text;
    private String mTitleText;

    /**
     * Set either by the full constructor or, for a fragment rebuilt through the no-argument
     * constructor, by onAttach; both paths cast the host to AppCompatActivity.
     */
    private Context context;
    private Activity activity;

    private RelativeLayout baseLayout;
    /**
     * window is assigned in onViewCreated and rootView in onCreateView. initView, initLayout and
     * onStart use both, so those methods depend on that lifecycle order.
     */
    private Window window = null;
    private View rootView = null;
    private ActivityMultiWindowHelper multiWindowHelper;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView btn1;
    private TextView btn2;
    /**
     * After recreation this is null unless setCallback is called again; the buttons then only
     * dismiss.
     */
    private Callback callback;

    /**
     * Defaults to true. It is read in onViewCreated to decide touch-to-dismiss and cancelability,
     * so setNeedCancelable must run before the view is created.
     */
    private boolean needCancelable = true;
    private FrameLayout mTipViewContainer;

    /**
     * Recomputes padding, margins and heights for the current window shape. Button heights come
     * from getHeight, so they reflect the last completed layout pass. The method is reached
     * through Handler.post from initLayout and onConfigurationChanged.
     */
    private void changeDlgUIParams() {
        boolean isLandscape = !UiUtil.isPortraitOrientation(activity) && !DeviceInfo2.isFolded(context);
        int windowMode = UiUtil.getWindowModeCode(activity);
        // Compact layout in landscape (not folded) or in window modes 4 and 5
        boolean isSmallWindow = isLandscape || windowMode == 5 || windowMode == 4;

        // Top padding in dp is 20 when compact with both buttons, 30 when compact with btn2 gone,
        // and 40 otherwise. Bottom padding is 6 when compact and 16 otherwise.
        int padding = isSmallWindow ? btn2.getVisibility() == View.VISIBLE ? 20 : 30 : 40;
        baseLayout.setPadding(0, DensityUtil.dp2px(padding), 0, DensityUtil.dp2px(isSmallWindow ? 6 : 16));
        ScrollView centerScrollView = baseLayout.findViewById(R.id.yozo_id_center_content_scroll_view);
        ViewGroup.LayoutParams centerParams = centerScrollView.getLayoutParams();
        // Reset to wrap content first, so the measure pass below reports the natural content
        // height and not a height left over from an earlier call.
        centerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        centerScrollView.setLayoutParams(centerParams);
        RelativeLayout.LayoutParams baseParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        int margin = isSmallWindow ? 4 : 6;
        // Fixed vertical margins of 32dp and 28dp; the compact height cap below subtracts these
        // same two values from the screen height.
        baseParams.setMargins(0, DensityUtil.dp2px(32), 0, DensityUtil.dp2px(28));
        baseParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
        baseParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // Sum of the visible buttons' heights plus their top margins. It is later subtracted from
        // the card height to size the scroll area.
        int bottomContentHeight = 0;
        if (btn1.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams btnParam = (LinearLayout.LayoutParams) btn1.getLayoutParams();
            // btn1's top margin is margin (4dp) when compact with btn2 shown, 20dp when compact
            // and alone, and 32dp otherwise.
            int topMargin1 = isSmallWindow ? btn2.getVisibility() == View.VISIBLE ? margin : 20 : 32;
            btnParam.topMargin = DensityUtil.dp2px(topMargin1);
            btn1.setLayoutParams(btnParam);
            bottomContentHeight = bottomContentHeight + btn1.getHeight() + btnParam.topMargin;
        }

        if (btn2.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams btnParam = (LinearLayout.LayoutParams) btn2.getLayoutParams();
            int topMargin1 = isSmallWindow ? 0 : 8;
            btnParam.topMargin = DensityUtil.dp2px(topMargin1);
            btn2.setLayoutParams(btnParam);
            bottomContentHeight = bottomContentHeight + btn2.getHeight() + btnParam.topMargin;
        }

        if (tvMessage.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams msgParam = (ViewGroup.MarginLayoutParams) tvMessage.getLayoutParams();
            msgParam.topMargin = DensityUtil.dp2px(isSmallWindow ? 8 : 16);
        }

        // Measured without constraints so tipHeight gets the title's height even before layout; a
        // hidden title contributes 0.
        tvTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ViewGroup.MarginLayoutParams titleParam = (ViewGroup.MarginLayoutParams)tvTitle.getLayoutParams();
        int tipHeight = tvTitle.getVisibility() == View.VISIBLE ? tvTitle.getMeasuredHeight() + titleParam.bottomMargin : 0;

        baseLayout.setLayoutParams(baseParams);
        // Measures the card with wrap-content heights to get its natural height in pixels.
        baseLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int baseBottom = baseLayout.getMeasuredHeight();
        if(isSmallWindow) {
            // Example: in a compact window with screenHeightDp 320 and a natural height above the
            // 300dp cap, the card height becomes the smaller of 320-32-28 and 300. That is 260dp
            // in pixels, which fits between the two margins.
            if (baseBottom > DensityUtil.dp2px(300)) {
                baseBottom = Math.min(DensityUtil.dp2px(getResources().getConfiguration().screenHeightDp) - DensityUtil.dp2px(32) - DensityUtil.dp2px(28), DensityUtil.dp2px(300));
                baseParams.height = baseBottom;
            } else {
                baseParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
        } else {
            baseParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        baseLayout.setLayoutParams(baseParams);
        if(isSmallWindow){
            // The scroll view gets the remainder. For example, a 260dp card with 20+6dp padding, a
            // 24dp title and 60dp of buttons leaves 150dp, and a longer message scrolls inside it.
            centerParams.height = baseBottom - baseLayout.getPaddingTop() - baseLayout.getPaddingBottom() - tipHeight - bottomContentHeight;
        } else {
            centerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        centerScrollView.setLayoutParams(centerParams);
    }

    /**
     * Shows the dialog as cancelable by default.
     */
    public static void showDialog(FragmentActivity activity, View view,  String title, String message, String btn1Txt, String btn2Txt, Callback callback){
        showDialog(activity, view, title, message, btn1Txt, btn2Txt, true, callback);
    }

    /**
     * The cancel flag is set before show so that onViewCreated sees it. The fragment is added
     * under an empty tag.
     */
    public static void showDialog(FragmentActivity activity, View view,  String title, String message, String btn1Txt, String btn2Txt, boolean cancelable, Callback callback){
        BottomTipDialogForCardView dialog = new BottomTipDialogForCardView(activity, view, title, message, btn1Txt, btn2Txt, callback);
        dialog.setNeedCancelable(cancelable);
        dialog.show(activity.getSupportFragmentManager(), "");
    }
    /**
     * Keeps the caller's view and texts for initView. The activity must be an AppCompatActivity
     * because of the cast made for the multi-window helper.
     */
    public BottomTipDialogForCardView(Activity activity, View view,  String title, String message, String btn1Txt, String btn2Txt, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
        mTipView = view;
        mTipsText = message;
        mBtn1Text = btn1Txt;
        mBtn2Text = btn2Txt;
        mTitleText = title;
    }

    /**
     * Used by the fragment manager when it recreates the dialog. Fields are then filled by
     * onAttach and, from saved state, by onCreate.
     */
    public BottomTipDialogForCardView() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fills activity, context and the helper only when the full constructor has not already
        // set them.
        if (activity == null) {
            activity = (Activity) context;
            this.context = context;
            multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("title", mTitleText);
        outState.putString("message", mTipsText);
        outState.putString("btn1", mBtn1Text);
        outState.putString("btn2", mBtn2Text);
        outState.putBoolean("needCancelable", needCancelable);
    }

    @Override
    public void onMultiWindowModeChanged(int windowMode, int taskRegionWidth, int taskRegionHeight, int downX, int downY, int moveX) {
    }

    protected void initLayout(int windowMode) {
        // Deferred, so the size pass runs after the current message and after the window
        // attributes below have been applied.
        new Handler().post(this::changeDlgUIParams);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    /**
     * Looks up the views, shows each text view only when its string is non-empty, and wires both
     * buttons. It needs rootView and window from the earlier lifecycle steps.
     */
    protected void initView() {
        tvTitle = rootView.findViewById(R.id.yozo_tv_title);
        if (!TextUtils.isEmpty(mTitleText)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mTitleText);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        tvMessage = rootView.findViewById(R.id.yozo_tv_tip);
        if (!TextUtils.isEmpty(mTipsText)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(mTipsText);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        btn1 = rootView.findViewById(R.id.yozo_btn_1);
        if (!TextUtils.isEmpty(mBtn1Text)) {
            btn1.setVisibility(View.VISIBLE);
            btn1.setText(mBtn1Text);
        } else {
            btn1.setVisibility(View.GONE);
        }
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying; a dialog rebuilt by the fragment manager has no
                // callback.
                dismiss();
                if (callback != null) {
                    callback.onBtn1Clicked();
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context,btn1);
        VivoPhoneToolsUtil.setFontWeight(btn1, 60);

        btn2 = rootView.findViewById(R.id.yozo_btn_2);
        if (!TextUtils.isEmpty(mBtn2Text)) {
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(mBtn2Text);
        } else {
            btn2.setVisibility(View.GONE);
        }
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onBtn2Clicked();
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context,btn2);
        VivoPhoneToolsUtil.setFontWeight(btn2, 60);

        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        mTipViewContainer = rootView.findViewById(R.id.yozo_tip_view_container);

        // The caller's view fills the container. After recreation mTipView is null, so the
        // container stays empty.
        if (mTipView != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTipViewContainer.addView(mTipView, layoutParams);
        }

        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists from API 26, hence the version check. The
        // flag is OR-ed in so the other visibility flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        NightModeHelper.setViewNightMode(context, mTipViewContainer, 0);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the size pass for the new orientation or window mode, after the pending messages
        // have run.
        new Handler().post(this::changeDlgUIParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the no-title full-screen style before the dialog is built. It then restores the
        // texts and the cancel flag when a saved state is present.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
        if (savedInstanceState != null) {
            mTitleText = savedInstanceState.getString("title");
            mTipsText = savedInstanceState.getString("message");
            mBtn1Text = savedInstanceState.getString("btn1");
            mBtn2Text = savedInstanceState.getString("btn2");
            needCancelable = savedInstanceState.getBoolean("needCancelable", needCancelable);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_bottom_tip_for_card_view_dialog, container);
        return rootView;
    }

    @Override
    public void onGlobalLayout() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the decor view's padding so the bottom-gravity card sits flush with the window
        // edges.
        window.getDecorView().setPadding(0,0,0,0);

        layoutCount = 0;
        int windowMode = UiUtil.getWindowModeCode(activity);
        initLayout(windowMode);
        tvMessage.getViewTreeObserver().addOnGlobalLayoutListener(this);

        setSelfNavigationBarPosition(false);
    }

    private int layoutCount = 0;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Dialog dialog = getDialog();
        // Captured here because initView and onStart both dereference it.
        window = dialog.getWindow();
        if (needCancelable) {
            View decorView = window.getDecorView();
            decorView.setEnabled(true);
            // Any touch that reaches the decor view dismisses the dialog. Returning false lets the
            // event continue to normal handling.
            decorView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return false;
                }
            });
        }
        // When not cancelable, back presses and outside touches are ignored and no decor touch
        // listener is installed.
        setCancelable(needCancelable);
        getDialog().setCanceledOnTouchOutside(needCancelable);
        initView();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onBtn1Clicked();
        void onBtn2Clicked();
    }

    /**
     * Takes effect only when called before the dialog's view is created.
     */
    public void setNeedCancelable(boolean needCancelable) {
        this.needCancelable = needCancelable;
    }
}
