/*
 * Shows a password prompt for opening a protected PDF as a dialog fragment anchored to the bottom
 * of the window, and reports the typed password or a cancel through Callback. The card is resized
 * whenever its content or window changes. initLayout sets the width, margins and a fixed height
 * for each window mode, and reCalculateLayoutHeight then adjusts that height from the child views.
 * The two are driven by onStart, the text watcher, the global layout listener, multi-window
 * updates and setPasswordIncorrectTextVisibility. onViewCreated must run before onStart, because
 * it stores window and binds the views that initLayout reads.
 */
package com.syrotro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.ui.dialog.ImmersionDialogFragment;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.vivo.pdf.R;

import emo.dialog.password.PasswordMasker;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both listener interfaces so that multi-window changes and layout passes of the edit
 * box can each trigger a re-layout of the card.
 */
public class OpenPDFPasswordPhoneDialog extends ImmersionDialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {

    private Context context;
    private Activity activity;
    private View rootView = null;
    private TextView title;
    private CheckBox passwordShowCheck;
    private EditText edit;
    private TextView cancel;
    private TextView sure;
    private Callback callback;
    /**
     * Set in onViewCreated; initLayout and onStart dereference it, so neither can run before the
     * view is created.
     */
    private Window window = null;
    private ActivityMultiWindowHelper multiWindowHelper;
    /**
     * Counts onGlobalLayout passes in which the edit box has lines; onStart resets it, and once it
     * passes 5 the layout listener is removed.
     */
    private int layoutCount = 0;
    private TextView passwordError;
    private LinearLayout showPwdLayout;
    private RelativeLayout baseLayout;
    private LinearLayout btnLayout;
    private TextView passwordHint;
    private TextView showPwdText;

    public OpenPDFPasswordPhoneDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        // The cast means the dialog only works with an AppCompatActivity; any other Activity
        // throws ClassCastException here.
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }


    /**
     * 重新计算布局高度
     */
    private void reCalculateLayoutHeight() {
        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        // The error text is counted only while visible and is passed as null otherwise, so a
        // hidden error adds no height; the current height is handed in as the starting value and
        // the helper's result replaces it.
        baseLayoutParams.height = VivoPhoneToolsUtil.calculateLayoutHeight(context, new View[]{title, sure, cancel, passwordHint, edit, passwordError.getVisibility() == View.VISIBLE ? passwordError : null, showPwdText, showPwdLayout, btnLayout}, baseLayoutParams.height);
        baseLayout.setLayoutParams(baseLayoutParams);
    }

    /**
     * 隐藏输入法软键盘
     */
    public void closeSoftInput() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit box's window token, so initView must have bound edit first.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Detaching here stops later layout passes from calling initLayout on a dismissed dialog.
        this.edit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public View getEditPasswordView() {
        return edit;
    }

    /**
     * 初始化布局
     *
     * @param modeCode
     */
    protected void initLayout(int modeCode) {
        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        LinearLayout.LayoutParams cancelLayoutParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        LinearLayout.LayoutParams sureLayoutParams = (LinearLayout.LayoutParams) sure.getLayoutParams();
        RelativeLayout.LayoutParams showPwdLayoutParams = (RelativeLayout.LayoutParams) showPwdLayout.getLayoutParams();
        RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
        // Portrait phone layout gets a fixed width and equal margins from dimensions, and its
        // height is left as it was.
        if (UiUtil.isPortraitPhoneLayout(activity)) {
            baseLayoutParams.width = getResources().getDimensionPixelSize(
                    R.dimen.yozo_ui_vivo_nex_dialog_width);
            //手机固定了dp值
            int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
            baseLayoutParams.setMargins(margin, margin, margin, margin);
        } else if (modeCode == 1) {
            baseLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            baseLayoutParams.setMargins(0, DensityUtil.dp2px(28.0f), 0, DensityUtil.dp2px(28.0f));

            titleLayoutParams.setMargins(DensityUtil.dp2px(28.0f), DensityUtil.dp2px(40.0f), DensityUtil.dp2px(28.0f), DensityUtil.dp2px(24.0f));

            cancelLayoutParams.setMargins(DensityUtil.dp2px(62.0f), DensityUtil.dp2px(12.0f), DensityUtil.dp2px(62.0f), DensityUtil.dp2px(12.0f));
            sureLayoutParams.setMargins(DensityUtil.dp2px(62.0f), 0, DensityUtil.dp2px(62.0f), DensityUtil.dp2px(12.0f));

            // The show-password row sits 12 dp below a visible error and 22 dp below the edit box
            // otherwise, which makes up the 15 dp difference in card height.
            showPwdLayoutParams.setMargins(0, passwordError.getVisibility() == View.VISIBLE ? DensityUtil.dp2px(12.0f) : DensityUtil.dp2px(22.0f), 0, DensityUtil.dp2px(2.0f));

            float height = passwordError.getVisibility() == View.VISIBLE ? 350.0f : 335.0f;
            baseLayoutParams.height = DensityUtil.dp2px(height);
            TextView showPwdText = rootView.findViewById(R.id.yozo_id_open_password_show_pwd_text);
            showPwdText.setTextSize(14.0f);
        } else {
            baseLayoutParams.width = getResources().getDimensionPixelSize(
                    R.dimen.yozo_ui_vivo_normal_dialog_width);
            int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
            baseLayoutParams.setMargins(margin, margin, margin, margin);
            // In the remaining modes the title, button and show-password margins depend on
            // orientation, and landscape is shorter.
            if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                titleLayoutParams.setMargins(DensityUtil.dp2px(28.0f), DensityUtil.dp2px(30.0f), DensityUtil.dp2px(28.0f), DensityUtil.dp2px(20.0f));

                cancelLayoutParams.setMargins(DensityUtil.dp2px(13.0f), DensityUtil.dp2px(13.0f), DensityUtil.dp2px(13.0f), DensityUtil.dp2px(13.0f));
                sureLayoutParams.setMargins(DensityUtil.dp2px(13.0f), DensityUtil.dp2px(13.0f), DensityUtil.dp2px(13.0f), DensityUtil.dp2px(13.0f));
                btnLayoutParams.setMargins(0, DensityUtil.dp2px(6.0f), 0, DensityUtil.dp2px(6.0f));

                showPwdLayoutParams.setMargins(0, passwordError.getVisibility() == View.VISIBLE ? DensityUtil.dp2px(11.0f) : DensityUtil.dp2px(23.0f), 0, DensityUtil.dp2px(2.0f));
                // For example, a visible error in landscape gives dp2px(301), and a hidden one
                // gives dp2px(286).
                baseLayoutParams.height = passwordError.getVisibility() == View.VISIBLE ? DensityUtil.dp2px(301.0f) :
                        DensityUtil.dp2px(286.0f);
            } else {
                titleLayoutParams.setMargins(DensityUtil.dp2px(28.0f), DensityUtil.dp2px(48.0f), DensityUtil.dp2px(28.0f), DensityUtil.dp2px(22.0f));

                cancelLayoutParams.setMargins(DensityUtil.dp2px(13.0f), DensityUtil.dp2px(17.0f), DensityUtil.dp2px(13.0f), DensityUtil.dp2px(23.0f));
                sureLayoutParams.setMargins(DensityUtil.dp2px(13.0f), DensityUtil.dp2px(34.0f), DensityUtil.dp2px(13.0f), DensityUtil.dp2px(17.0f));
                btnLayoutParams.setMargins(0, DensityUtil.dp2px(13.0f), 0, DensityUtil.dp2px(6.0f));

                showPwdLayoutParams.setMargins(0, passwordError.getVisibility() == View.VISIBLE ? DensityUtil.dp2px(16.0f) : DensityUtil.dp2px(42.0f), 0, DensityUtil.dp2px(2.0f));
                // Portrait uses 372 dp whether or not the error shows, and only the show-password
                // top margin changes (16 or 42 dp).
                baseLayoutParams.height = DensityUtil.dp2px(372.0f);
            }
        }

        RelativeLayout.LayoutParams editLayoutParams = (RelativeLayout.LayoutParams) edit.getLayoutParams();
        // Scales the edit height by the font scale, and the int cast truncates; a 40 px dimension
        // at fontScale 1.3 becomes 52 px.
        editLayoutParams.height = (int) (activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_open_password_edit_height) * activity.getResources().getConfiguration().fontScale);
        baseLayout.setLayoutParams(baseLayoutParams);

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Stretches the window across the screen and pins it to the bottom, so the card's margins
        // decide where it appears.
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    /**
     * Runs from onViewCreated after rootView is inflated; every view field that the other methods
     * use is bound here.
     */
    @Override
    protected void initView() {
        super.initView();
        // Kept as one instance so the checkbox listener can switch back to the same masker.
        PasswordMasker asteriskPasswordTransfor = new PasswordMasker();
        title = rootView.findViewById(R.id.yozo_id_open_password_title);
        passwordHint = rootView.findViewById(R.id.yozo_id_open_password_hint);
        passwordShowCheck = rootView.findViewById(R.id.yozo_id_open_password_show_pwd_check);
        // The dialog always opens masked, which matches the masker set below.
        passwordShowCheck.setChecked(false);

        edit = rootView.findViewById(R.id.yozo_id_open_password_edit);
        edit.requestFocus();

        showPwdLayout = rootView.findViewById(R.id.yozo_id_open_password_show_pwd_layout);
        cancel = rootView.findViewById(R.id.yozo_id_open_password_cancel);
        sure = rootView.findViewById(R.id.yozo_id_open_password_sure);

        passwordError = rootView.findViewById(R.id.yozo_id_open_password_error);
        // 密码错误默认隐藏,
        passwordError.setVisibility(View.GONE);

        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        btnLayout = rootView.findViewById(R.id.yozo_id_open_password_btn_layout);
        showPwdText = rootView.findViewById(R.id.yozo_id_open_password_show_pwd_text);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only while there is text, and typing hides any earlier error.
                if (s.length() > 0) {
                    sure.setEnabled(true);
                    if (passwordError != null) {
                        passwordError.setVisibility(View.GONE);
                    }
                } else {
                    sure.setEnabled(false);
                }
                // Each edit re-runs initLayout; outside the portrait phone branch this resets the
                // height to a fixed value, so reCalculateLayoutHeight has to follow it to adjust
                // the height again.
                initLayout(UiUtil.getWindowModeCode(activity));
                // 输入框有行数时重新计算高度
                if (edit.getLineCount() > 0) {
                    reCalculateLayoutHeight();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only inserts longer than one character, such as a paste, are rewritten: "ab\ncd"
                // becomes "abcd". A single typed character is returned as null, which keeps it as
                // entered.
                if (null != source && source.length() > 1) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    for (int i = 0; i < source.length(); i++) {
                        char chartAt = source.charAt(i);
                        if (chartAt != '\n') {
                            sb.append(chartAt);
                        }
                    }
                    return sb;
                }
                return null;
            }
        }});
        edit.setTransformationMethod(asteriskPasswordTransfor);
        passwordShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Editable text;
                // Checked shows the plain text and unchecked restores the masker; either way the
                // caret is then moved after the last character.
                if (buttonView.isChecked()) {
                    edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    text = edit.getText();
                    if (text == null) {
                        return;
                    }
                } else {
                    edit.setTransformationMethod(asteriskPasswordTransfor);
                    text = edit.getText();
                    if (text == null) {
                        return;
                    }
                }
                edit.setSelection(text.length());
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only passes the text on and leaves the dialog open; the caller dismisses
                // it or calls setPasswordIncorrectTextVisibility.
                callback.passwordSure(edit.getText().toString());
            }
        });
        TouchFeedback.attachAlphaFeedback(context, sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog, hides the keyboard and then notifies the callback.
                dismiss();
                closeSoftInput();
                callback.passwordCancel();
            }
        });

        TouchFeedback.attachAlphaFeedback(context, cancel);
        VivoPhoneToolsUtil.setFontWeight(title, 75);
        VivoPhoneToolsUtil.setFontWeight(sure, 60);
        VivoPhoneToolsUtil.setFontWeight(cancel, 60);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks the multi-window helper to report again, which re-runs the layout through
        // onMultiWindowModeChanged.
        multiWindowHelper.requestUpdate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_pdf_dialog_open_password_phone, container);
        return rootView;
    }

    @Override
    public void onGlobalLayout() {
        // Waits until the edit box has laid out lines, so the height is measured from real
        // content.
        if (edit.getLineCount() > 0) {
            layoutCount++;
            // 进来重新设置
            initLayout(UiUtil.getWindowModeCode(activity));
            // 主动调用一遍
            reCalculateLayoutHeight();
            // 防止onGlobalLayout会被频繁回调
            if (layoutCount > 5) {
                // Removed on the sixth counted pass, which bounds how many re-layouts a single
                // show can cause.
                edit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(int windowingMode, int activityWidthPx, int activityHeightPx, int largeScreenType, int scaledDpi, int displayWindowingMode) {
        // The windowing mode is used directly as the mode code, so a value of 1 selects the
        // full-width branch of initLayout.
        initLayout(windowingMode);
        if (edit.getLineCount() > 0) {
            reCalculateLayoutHeight();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Resetting the counter gives each start a fresh set of layout passes, and the listener
        // added below is removed again in dismiss or once the count is exceeded.
        layoutCount = 0;
        this.initLayout(UiUtil.getWindowModeCode(activity));
        this.edit.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            // Together with the non-cancelable settings below, this leaves the two buttons as the
            // only way to close the dialog.
            decorView.setEnabled(false);
        }
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Clearing the text fires the watcher, which disables confirm; initLayout runs afterwards
     * because several heights depend on whether the error is visible.
     */
    public void setPasswordIncorrectTextVisibility(boolean isVisibility) {
        if (isVisibility) {
            // 清空之前的密码
            edit.setText("");
        }
        passwordError.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        // 显示或者隐藏，计算高度 原有布局修正
        this.initLayout(UiUtil.getWindowModeCode(activity));
    }

    /**
     * 打开输入法，输入框获取焦点，延时300ms弹出
     */
    public void showSoftInputWindow(View view) {
        // Takes focus at once, but the keyboard is requested 300 ms later from the timer's task,
        // and the timer is cancelled after its single run.
        view.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, 0);
                }
                timer.cancel();
            }
        }, 300);
    }

    /**
     * Receives the confirmed password or the cancel; neither method is called from anywhere else
     * in this class.
     */
    public interface Callback {
        public void passwordSure(String password);

        public void passwordCancel();
    }
}
