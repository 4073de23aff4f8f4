/*
 * Shows a non-cancelable phone dialog that asks whether to save a file, with save, not-save and
 * cancel buttons that dismiss it and then report to a Callback. The view is inflated in
 * onCreateView and wired in onViewCreated and initView, which also applies the title and message
 * from the arguments. It is then sized in onStart through initLayout, which picks the width,
 * margins and height from the fold state, the window mode code and the orientation. A
 * global-layout listener on the message then re-runs initLayout and reCalculateLayoutHeight once
 * the line count is known, for at most six counted passes; multi-window changes re-run the same
 * pair. Only the Activity-taking constructors enable this sizing, because onStart skips it when
 * activity is null.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.TouchFeedback;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

/**
 * 文件保存提示
 */
public class FileSaveHintPhoneDialog extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Receives the user's choice; each method is called after the matching button has dismissed
     * the dialog.
     */
    public interface Callback {
        void save();

        void notSave();

        void cancel();
    }


    private static final String TAG = "LoneLY";

    /**
     * Argument keys read in initView: TITLE and MESSAGE replace the layout's default text, and
     * LAYOUT is a boolean that, when false, hides the title and lowers the dialog height.
     */
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String LAYOUT = "layout";


    private Context context;
    private TextView title;
    private TextView message;
    private TextView save;
    private TextView notSave;
    private TextView cancel;
    private LinearLayout btnLayout;
    private ScrollView scrollView;
    private RelativeLayout baseLayout;
    private ActivityMultiWindowHelper multiWindowHelper;
    private Callback callback;
    /**
     * Set in onViewCreated and used by onStart and initLayout, so those calls must come after the
     * view is created.
     */
    private Window window = null;
    private View rootView = null;
    private int layoutCount = 0;//已处理的全局布局回调次数
    /**
     * Stays false when no arguments are given, so initLayout then hides the title in every branch.
     */
    private boolean needTitle;
    private Activity activity;
    /**
     * When true, the not-save button is hidden and the no-title heights are reduced by one button
     * row.
     */
    private boolean isNewFile;

    private void setDisplayCutoutMode() {
        ActivityStatusBarUtil.setupDisplayCutoutModePhone(this);
    }

    /**
     * Leaves activity, callback and the multi-window helper null; onStart then skips layout
     * sizing, and onConfigurationChanged skips the helper update.
     */
    public FileSaveHintPhoneDialog() {
    }

    /**
     * activity must be an AppCompatActivity, or the cast for the helper throws ClassCastException;
     * this dialog registers itself as the helper's listener.
     */
    public FileSaveHintPhoneDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }

    /**
     * Same as the two-argument constructor, plus the flag that hides the not-save button.
     */
    public FileSaveHintPhoneDialog(Activity activity, Callback callback, boolean isNewFile) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        this.isNewFile = isNewFile;
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen style with no title; initLayout later sizes the content box inside
        // it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
    }

    @Override
    public void onStart() {
        super.onStart();
        setDisplayCutoutMode();
        // Clears the decor padding so the bottom-gravity window can span the full width that
        // initLayout sets.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Resets the pass counter so that each start again allows up to six re-layouts.
        layoutCount = 0;
        if (activity != null) {
            initLayout(UiUtil.getWindowModeCode(activity));
            // Registered after the first initLayout, so later passes can resize once the message
            // has a line count.
            message.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes the listener in case fewer than six counted passes ran.
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        window = dialog.getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // Back presses and outside taps do not cancel the dialog; it closes through its buttons or
        // a dismiss() call.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        initView();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated into the container; rootView is kept for the lookups in initView and the
        // comparison in onTouch.
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_phone_file_save_hint, container);
        return rootView;
    }

    protected void initView() {
        title = rootView.findViewById(R.id.yozo_id_file_save_hint_title);
        message = rootView.findViewById(R.id.yozo_id_file_save_hint_message);
        save = rootView.findViewById(R.id.yozo_id_file_save_hint_save);
        notSave = rootView.findViewById(R.id.yozo_id_file_save_hint_not_save);
        cancel = rootView.findViewById(R.id.yozo_id_file_save_hint_cancel);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        scrollView = rootView.findViewById(R.id.yozo_id_file_save_hint_srcoll_view);
        btnLayout = rootView.findViewById(R.id.yozo_id_file_save_hint_btn_layout);

        // For a new file, only save and cancel are offered.
        if (isNewFile) {
            notSave.setVisibility(View.GONE);
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button dismisses the dialog first and then reports the choice; with a null
                // callback the button only closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.save();
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context, save);
        setContentDescriptionSetting();
        notSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (callback != null) {
                    callback.notSave();
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context, notSave);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (callback != null) {
                    callback.cancel();
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context, cancel);

        Bundle args = getArguments();
        if (args != null) {
            // Posted so the line count is read after the text is laid out: more than one line is
            // left-aligned, a single line is centered.
            message.post(new Runnable() {
                @Override
                public void run() {
                    message.setGravity(message.getLineCount() > 1 ? Gravity.LEFT : Gravity.CENTER);
                }
            });

            // Falls back to the layout's current text when a key is missing.
            String title = args.getString(TITLE, this.title.getText().toString());
            String message = args.getString(MESSAGE, this.message.getText().toString());
            // Defaults to true when arguments exist but lack the LAYOUT key.
            needTitle = args.getBoolean(LAYOUT, true);

            this.title.setText(title);
            this.message.setText(message);
        }

        VivoPhoneToolsUtil.setFontWeight(title, 75);
        VivoPhoneToolsUtil.setFontWeight(message, 75);
        VivoPhoneToolsUtil.setFontWeight(save, 60);
        VivoPhoneToolsUtil.setFontWeight(notSave, 60);
        VivoPhoneToolsUtil.setFontWeight(cancel, 60);
        int SDK_INT = Build.VERSION.SDK_INT;
        // The ImmersionBar settings apply only from API 21; from API 26 the navigation bar also
        // takes the dialog background color.
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImmersionBar immersionBar = ImmersionBar.with(this);
            immersionBar.g0(false);
            immersionBar.N(R.color.yozo_ui_dialog_back_color);
            immersionBar.D();
            if (SDK_INT >= Build.VERSION_CODES.O) {
                View decorView = window.getDecorView();
                //设置底部系统下拉区背景色
                if (getActivity() != null && getActivity().getResources() != null) {
                    window.setNavigationBarColor(getActivity().getResources().getColor(R.color.yozo_ui_dialog_back_color));
                    // OR-ing keeps the existing system UI flags and adds the light-navigation-bar
                    // flag.
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
            }
        }
    }

    private void setContentDescriptionSetting() {
        ContentDescriptionUtils.setUnImportantDistrict(message);
        ContentDescriptionUtils.setButtonType2(save);
        ContentDescriptionUtils.setButtonType2(notSave);
        ContentDescriptionUtils.setButtonType2(cancel);
    }

    /**
     * Sets the content box for three cases: a folded device, any window mode code other than 1
     * (split by orientation), and mode 1, which fills the width with 28dp top and bottom margins.
     * The heights set here are base values that reCalculateLayoutHeight may replace. Example:
     * portrait, no title, new file gives 260dp - 48dp = 212dp.
     */
    protected void initLayout(int windowMode) {

        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
        LinearLayout.LayoutParams saveParams = (LinearLayout.LayoutParams) save.getLayoutParams();
        LinearLayout.LayoutParams notSaveParams = (LinearLayout.LayoutParams) notSave.getLayoutParams();
        LinearLayout.LayoutParams cancalParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // The folded branch starts from the normal width and margin, then switches to the other
        // dimension pair when the portrait phone layout applies.
        if (DeviceInfo2.isFolded(activity)) {
            baseLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
            int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
            baseLayoutParams.setMargins(margin, margin, margin, margin);

            if (UiUtil.isPortraitPhoneLayout(activity)) {
                //适配NEX横竖屏规范
                baseLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
                int margin2 = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
                baseLayoutParams.setMargins(margin2, margin2, margin2, margin2);
            }

            titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), 0);
            btnLayoutParams.setMargins(0, DensityUtil.dp2px(18), 0, DensityUtil.dp2px(12));
            saveParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
            notSaveParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
            cancalParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
            // Example: with no title and a new file, the height is 260dp - 56dp = 204dp.
            baseLayoutParams.height = DensityUtil.dp2px(304);//默认
            if (!needTitle) {
                title.setVisibility(View.GONE);
                scrollParams.setMargins(0, DensityUtil.dp2px(40), 0, 0);
                baseLayoutParams.height = DensityUtil.dp2px(260);//默认
                if (isNewFile) {
                    baseLayoutParams.height -= DensityUtil.dp2px(56);
                }
            }
        } else if (windowMode != 1) {
            baseLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
            int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
            baseLayoutParams.setMargins(margin, margin, margin, margin);
            int orientation = getResources().getConfiguration().orientation;
            // Landscape uses smaller margins and heights; with no title and a new file, the height
            // is 212dp - 48dp = 164dp.
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {//横屏
                titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(30), DensityUtil.dp2px(28), 0);
                btnLayoutParams.setMargins(0, DensityUtil.dp2px(15), 0, DensityUtil.dp2px(6));
                saveParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                notSaveParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                cancalParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                scrollParams.setMargins(0, DensityUtil.dp2px(20), 0, 0);
                baseLayoutParams.height = DensityUtil.dp2px(252);//默认
                if (!needTitle) {
                    title.setVisibility(View.GONE);
                    scrollParams.setMargins(0, DensityUtil.dp2px(30), 0, 0);
                    baseLayoutParams.height = DensityUtil.dp2px(212);//默认
                    if (isNewFile) {
                        baseLayoutParams.height -= DensityUtil.dp2px(48);
                    }
                }
            } else {//竖屏重新赋值
                titleParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), 0);
                btnLayoutParams.setMargins(0, DensityUtil.dp2px(23), 0, DensityUtil.dp2px(12));
                saveParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
                notSaveParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
                cancalParams.setMargins(DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17), DensityUtil.dp2px(17));
                baseLayoutParams.height = DensityUtil.dp2px(304);//默认
                if (!needTitle) {
                    title.setVisibility(View.GONE);
                    scrollParams.setMargins(0, DensityUtil.dp2px(40), 0, 0);
                    baseLayoutParams.height = DensityUtil.dp2px(260);//默认
                    if (isNewFile) {
                        baseLayoutParams.height -= DensityUtil.dp2px(48);
                    }
                }
            }
        } else {
            // Window mode 1 keeps the layout's own title and button margins, and its own height
            // unless the title is hidden.
            baseLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            baseLayoutParams.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(28));
            if (!needTitle) {
                title.setVisibility(View.GONE);
                scrollParams.setMargins(0, DensityUtil.dp2px(40), 0, 0);
                baseLayoutParams.height = DensityUtil.dp2px(260);//默认
                if (isNewFile) {
                    baseLayoutParams.height -= DensityUtil.dp2px(56);
                }
            }
        }
        baseLayout.setLayoutParams(baseLayoutParams);

        // The dialog window always spans the full width and sits at the bottom; the width and
        // margins of baseLayout decide the visible box.
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);
    }


    /**
     * Passes the visible views, with null in place of a hidden title or not-save button, plus the
     * height from initLayout; the helper's result becomes the new height.
     */
    private void reCalculateLayoutHeight() {
        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        int layoutHeight = VivoPhoneToolsUtil.calculateLayoutHeight(context, new View[]{needTitle ? title : null, message, save, isNewFile ? null : notSave, cancel, btnLayout, scrollView}, baseLayoutParams.height);
        baseLayoutParams.height = layoutHeight;

        baseLayout.setLayoutParams(baseLayoutParams);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null when the no-argument constructor was used.
        if (multiWindowHelper != null) {
            multiWindowHelper.requestUpdate();
        }
        setDisplayCutoutMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        setDisplayCutoutMode();
    }

    @Override
    public void onGlobalLayout() {
        // The line count is 0 until the message has been measured, so those passes are ignored and
        // not counted.
        int lineCount = message.getLineCount();
        if (lineCount > 0) {
            layoutCount++;
            // initLayout runs first so that, where it sets a base height, reCalculateLayoutHeight
            // starts from that height rather than from its own previous result.
            initLayout(UiUtil.getWindowModeCode(activity));
            reCalculateLayoutHeight();
            message.setGravity(message.getLineCount() == 1 ? Gravity.CENTER : Gravity.START);
            // The sixth counted pass removes the listener, because each resize triggers further
            // layout passes.
            if (layoutCount > 5) {//如果回调5次以上，就取消监听
                message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(int windowModeCode, int originX, int originY, int width, int height, int screenSize) {
        // Resizes for the reported mode; the height is recalculated only once the message has
        // lines.
        initLayout(windowModeCode);
        if (message.getLineCount() > 0) {
            reCalculateLayoutHeight();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press on the root view outside the padded bounds of baseLayout dismisses the dialog;
        // returning false leaves the event to other handlers.
        if (v == rootView) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                int left = baseLayout.getLeft() + baseLayout.getPaddingLeft();
                int top = baseLayout.getTop() + baseLayout.getPaddingTop();
                int right = baseLayout.getRight() - baseLayout.getPaddingRight();
                int bottom = baseLayout.getBottom() - baseLayout.getPaddingBottom();
                float x = event.getX();
                float y = event.getY();

                if (x < left || x > right || y < top || y > bottom) {
                    dismiss();
                }
            }
        }
        return false;
    }
}
