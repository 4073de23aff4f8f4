/*
 * Shows a password prompt for opening a file as a non-cancelable dialog fragment pinned to the
 * bottom of the screen, sized for the window mode, orientation and font scale. onCreateView
 * inflates rootView, onViewCreated stores the window and calls initView to bind views and
 * listeners, and onStart applies initLayout and registers the global layout listener. Pressing
 * sure hands the typed text to Callback.passwordSure, and the verdict comes back through
 * onPasswordChecked, which either dismisses and informs the listener or shows the error, clears
 * the field and reopens the keyboard. Text changes, global layout passes and multi-window changes
 * all resize the dialog through initLayout followed by reCalculateLayoutHeight.
 */
package emo.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syrotro.ui.device.TouchFeedback;

import com.report.ReportHelper;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.ImmersionDialogFragment;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.dialog.password.PasswordMasker;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements three listener interfaces itself, and each of those callbacks reads views bound in
 * initView, so none of them can run before onViewCreated has completed.
 */
public class OpenPasswordPhoneDialog extends ImmersionDialogFragment implements FileReaderHandler.passwordChecked, ActivityMultiWindowHelper.MultiWindowModeListener,
        ViewTreeObserver.OnGlobalLayoutListener{
    private static final String TAG = "LoneLY";

    private Context context;
    private Activity activity;
    /**
     * Taken from the dialog in onViewCreated, and read by initLayout and onStart, so both depend
     * on onViewCreated having run first.
     */
    private Window window = null;
    private ActivityMultiWindowHelper multiWindowHelper;
    /**
     * Holds the inflated content from onCreateView, and every view lookup in initView and
     * initLayout goes through it.
     */
    private View rootView = null;

    private String filePath;
    private TextView title, passwordHint, passwordError,showPwdText;//输入提示，输入错误提示
    private CheckBox passwordShowCheck;//显示密码
    private EditText edit;//输入框
    private LinearLayout showPwdLayout;
    private TextView cancel;//取消
    private TextView sure;//确定
    private RelativeLayout baseLayout;
    private LinearLayout btnLayout;

    /**
     * Optional observer of the verification result, and onPasswordChecked checks it for null
     * before each notification.
     */
    private OnPasswordCheckedLister listener;
    /**
     * Receives the cancel event and the typed password without any null check, so it must be
     * supplied by the constructor or setCallback before a button is pressed.
     */
    private Callback callback;
    /**
     * Counts the global layout passes during which the edit field already had lines, is reset to 0
     * in onStart, and stops the listener after six such passes.
     */
    private int layoutCount = 0;
    public OpenPasswordPhoneDialog(Activity activity, String filePath, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        this.filePath = filePath;
        // The cast requires the host to be an AppCompatActivity, otherwise construction throws
        // ClassCastException, and this instance is passed to the helper as its multi-window
        // listener.
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }

    private void closeSoftInput(){
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the edit field.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    private void reCalculateLayoutHeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        // The helper gets the views that make up the content together with the current height as
        // its starting value, and the error text is passed as null while it is hidden so its space
        // is not counted.
        layoutParams.height = VivoPhoneToolsUtil.calculateLayoutHeight(context,new View[]{
                title,
                sure,
                cancel,
                passwordHint,
                edit,
                passwordError.getVisibility() == View.VISIBLE ? passwordError : null,
                showPwdText,
                showPwdLayout,
                btnLayout
        }, layoutParams.height);

        // Reassigning the params is what makes the new height take effect in the layout.
        baseLayout.setLayoutParams(layoutParams);

    }

    /**
     * 使顶部全屏，适配凹陷屏
     */
    private void setDisplayCutoutMode() {
        // Does nothing unless the device is a phone and the dialog is showing, which is why
        // onStart, onResume and onConfigurationChanged each call it again.
        if (DeviceInfo.isPhone()) {
            final Dialog dialog = getDialog();
            if (dialog != null && dialog.isShowing()) {
                // The showing dialog is handed to an application-level action that applies the
                // cutout handling.
                YozoApplication.getInstance().performActionFromApplication(878, dialog);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the listener stops later layout passes from re-running initLayout, and it
        // requires edit to have been bound by initView.
        edit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Sets widths, margins and a fixed base height for one of three cases, then sets the edit
     * height and keeps the window at full width with bottom gravity. A windowMode of 1 selects the
     * split-screen and floating sizes.
     */
    protected void initLayout(int windowMode) {
        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        LinearLayout.LayoutParams cancelLayoutParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        LinearLayout.LayoutParams sureLayoutParams = (LinearLayout.LayoutParams) sure.getLayoutParams();
        RelativeLayout.LayoutParams showPwdLayoutParams = (RelativeLayout.LayoutParams) showPwdLayout.getLayoutParams();
        RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
        // This check comes before windowMode, so it wins even when windowMode is 1, and it sets
        // width and margins from dimensions while leaving the height unchanged.
        if (UiUtil.isNexScreen(activity)) {//NEX适配
            baseLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
            int padding = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
            baseLayoutParams.setMargins(padding, padding, padding, padding);
        } else if (windowMode == 1) {//分屏和悬浮的适配
            baseLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            baseLayoutParams.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(28));
            titleLayoutParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), DensityUtil.dp2px(24));
            cancelLayoutParams.setMargins(DensityUtil.dp2px(62), DensityUtil.dp2px(12), DensityUtil.dp2px(62), DensityUtil.dp2px(12));
            sureLayoutParams.setMargins(DensityUtil.dp2px(62), 0, DensityUtil.dp2px(62), DensityUtil.dp2px(12));
            // With the error line shown the box is 15 dp taller (350 against 335 dp) and the
            // show-password row moves closer, 12 dp instead of 22 dp.
            if (passwordError.getVisibility() == View.VISIBLE) {
                showPwdLayoutParams.setMargins(0,DensityUtil.dp2px(12), 0, DensityUtil.dp2px(2));
                baseLayoutParams.height = DensityUtil.dp2px(350);
            } else {
                showPwdLayoutParams.setMargins(0,DensityUtil.dp2px(22), 0, DensityUtil.dp2px(2));
                baseLayoutParams.height = DensityUtil.dp2px(335);
            }
            ((TextView)rootView.findViewById(R.id.yozo_id_open_password_show_pwd_text)).setTextSize(14);
        } else {//普通适配
            baseLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
            int padding = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
            baseLayoutParams.setMargins(padding, padding, padding, padding);
            // Any orientation other than landscape, including portrait and undefined, goes to the
            // default branch.
            int currentOrientation = getResources().getConfiguration().orientation;
            switch (currentOrientation) {
                default://竖屏
                    titleLayoutParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(48), DensityUtil.dp2px(28), DensityUtil.dp2px(22));
                    cancelLayoutParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(17), DensityUtil.dp2px(13), DensityUtil.dp2px(23));
                    sureLayoutParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(34), DensityUtil.dp2px(13), DensityUtil.dp2px(17));
                    btnLayoutParams.setMargins(0, DensityUtil.dp2px(13), 0,DensityUtil.dp2px(6));
                    // Portrait keeps the height at 372 dp in both cases and makes room for the
                    // error line by shrinking the show-password top margin from 42 dp to 16 dp.
                    if (passwordError.getVisibility() == View.VISIBLE) {
                        showPwdLayoutParams.setMargins(0, DensityUtil.dp2px(16), 0, DensityUtil.dp2px(2));
                    } else {
                        showPwdLayoutParams.setMargins(0, DensityUtil.dp2px(42), 0, DensityUtil.dp2px(2));
                    }
                    baseLayoutParams.height = DensityUtil.dp2px(372);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE://横屏版
                    titleLayoutParams.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(30), DensityUtil.dp2px(28), DensityUtil.dp2px(20));
                    cancelLayoutParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                    sureLayoutParams.setMargins(DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13), DensityUtil.dp2px(13));
                    btnLayoutParams.setMargins(0, DensityUtil.dp2px(6), 0, DensityUtil.dp2px(6));
                    // Landscape grows by 15 dp when the error is visible, giving 301 dp against
                    // 286 dp.
                    if (passwordError.getVisibility() == View.VISIBLE) {
                        showPwdLayoutParams.setMargins(0, DensityUtil.dp2px(11), 0, DensityUtil.dp2px(2));
                        baseLayoutParams.height = DensityUtil.dp2px(301);
                    } else {
                        showPwdLayoutParams.setMargins(0, DensityUtil.dp2px(23), 0, DensityUtil.dp2px(2));
                        baseLayoutParams.height = DensityUtil.dp2px(286);
                    }
                    break;
            }
        }
        RelativeLayout.LayoutParams editLayoutParams = (RelativeLayout.LayoutParams) edit.getLayoutParams();
        // Scales the dimension by the font scale and truncates the result, so 48 px at a scale of
        // 1.3 gives 62.4, which is stored as 62.
        editLayoutParams.height = (int)((float) activity.getResources().
                getDimensionPixelSize(R.dimen.yozo_ui_vivo_open_password_edit_height)
                * activity.getResources().getConfiguration().fontScale);
        baseLayout.setLayoutParams(baseLayoutParams);
        // Full width and bottom gravity are applied again on every call, so the window stays
        // anchored after each relayout.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void initView() {
        super.initView();
        //按文件类型上报
        if (!TextUtils.isEmpty(filePath)) {
            ReportHelper.reportDocTypeOpen(ReportHelper.docTypeOf(filePath));
        }

        PasswordMasker asteriskPasswordTransfor = new PasswordMasker();
        title = rootView.findViewById(R.id.yozo_id_open_password_title);
        passwordHint = rootView.findViewById(R.id.yozo_id_open_password_hint);
        passwordShowCheck = rootView.findViewById(R.id.yozo_id_open_password_show_pwd_check);
        // Starts in masked mode, with the box unchecked and the masker transformation set further
        // down.
        passwordShowCheck.setChecked(false);
        edit = rootView.findViewById(R.id.yozo_id_open_password_edit);
        edit.requestFocus();
        showPwdLayout = rootView.findViewById(R.id.yozo_id_open_password_show_pwd_layout);
        cancel = rootView.findViewById(R.id.yozo_id_open_password_cancel);
        sure = rootView.findViewById(R.id.yozo_id_open_password_sure);
        passwordError = rootView.findViewById(R.id.yozo_id_open_password_error);
        // Starts hidden, and onPasswordChecked shows it after a wrong password.
        passwordError.setVisibility(View.GONE);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        btnLayout = rootView.findViewById(R.id.yozo_id_open_password_btn_layout);
        showPwdText = rootView.findViewById(R.id.yozo_id_open_password_show_pwd_text);

        //输入变化时动态调整布局高度
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any text enables sure and hides an earlier error, while empty text disables
                // sure.
                if (charSequence.length() > 0) {
                    sure.setEnabled(true);
                    if (passwordError != null) {
                        passwordError.setVisibility(View.GONE);
                    }
                } else {
                    sure.setEnabled(false);
                }
                // The error visibility may have just changed, so margins and height are rebuilt,
                // and the content-based height is refined only once the field has laid-out lines.
                initLayout(UiUtil.getWindowModeCode(activity));
                if (edit.getLineCount() > 0) {
                    reCalculateLayoutHeight();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //防止回车
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Inserts longer than one character, such as a paste, are rebuilt without '\n', so
                // "ab\ncd" becomes "abcd". Returning null keeps the input unchanged.
                if (source != null && source.length() > 1) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    for (int i = 0; i < source.length(); i++) {
                        char c = source.charAt(i);
                        if (c == '\n') {
                            continue;
                        }
                        sb.append(c);
                    }
                    return sb;
                }
                return null;
            }
        };

        // setFilters replaces any filters already set on the field in the layout.
        edit.setFilters(new InputFilter[]{inputFilter});

        edit.setTransformationMethod(asteriskPasswordTransfor);

        // Checking the box shows the text as typed, and unchecking it restores the same masker
        // instance. In both cases the cursor is put back at the end of the text.
        passwordShowCheck.setOnCheckedChangeListener((checkBox, b) -> {
            if (checkBox.isChecked()) {
                edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                Editable ex = edit.getText();
                if (ex == null) {
                    return;
                }
                edit.setSelection(ex.length());
            } else {
                edit.setTransformationMethod(asteriskPasswordTransfor);
                Editable ex = edit.getText();
                if (ex == null) {
                    return;
                }
                edit.setSelection(ex.length());
            }
        });

        sure.setOnClickListener(v -> {
            // Only forwards the text, and the dialog stays open until onPasswordChecked reports
            // the result.
            callback.passwordSure(edit.getText().toString());

        });
        TouchFeedback.attachAlphaFeedback(context, sure);
        cancel.setOnClickListener(v -> {
            // Dismisses first, then hides the keyboard and notifies the callback, which receives
            // no password.
            dismiss();
            closeSoftInput();
            callback.passwordCancel();

        });
        TouchFeedback.attachAlphaFeedback(context, cancel);
        VivoPhoneToolsUtil.setFontWeight(title, 75);
        VivoPhoneToolsUtil.setFontWeight(sure, 60);
        VivoPhoneToolsUtil.setFontWeight(cancel, 60);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //对分屏悬浮状态时变动进行调整
        multiWindowHelper.requestUpdate();
        setDisplayCutoutMode();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_open_password_phone, container);
        return rootView;
    }

    /**
     * 输入框有行数后重新计算布局高度，多次布局后移除监听
     */
    @Override
    public void onGlobalLayout() {
        // Passes made before the field has any lines are ignored. Each counted pass re-runs
        // initLayout and the height calculation, and on the sixth pass (layoutCount 6 > 5) the
        // listener removes itself.
        if (edit.getLineCount() > 0) {
            layoutCount++;
            initLayout(UiUtil.getWindowModeCode(activity));
            reCalculateLayoutHeight();
            if (layoutCount > 5) {
                edit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(int windowMode, int displayMode, int orientation, int screenWidthDp, int screenHeightDp, int smallestScreenWidthDp) {
        // Uses the window mode passed in by the helper rather than querying it, and height
        // refinement again waits until the field has lines.
        initLayout(windowMode);
        if (edit.getLineCount() > 0) {
            reCalculateLayoutHeight();
        }
    }

    @Override
    public void onPasswordChecked(boolean pwdRight) {
        if (pwdRight) {
            // For a right password the dialog is dismissed first, and the listener, if there is
            // one, is told afterwards.
            dismiss();
            if(listener == null){
                return;
            }
            listener.onPasswordChecked(true);
        } else {
            // For a wrong password the keyboard reopens after a delay and the error is shown
            // before the field is cleared. The clear triggers onTextChanged with empty text, which
            // disables sure and leaves the error visible, since the error is hidden only on
            // non-empty text.
            showSoftInputWindow(edit);
            if (passwordError == null) {
                return;
            }
            passwordError.setVisibility(View.VISIBLE);
            sure.setEnabled(false);
            edit.setText("");
            if(listener == null){
                return;
            }
            listener.onPasswordChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setDisplayCutoutMode();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the decor padding so the content can span the full width of the window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Resetting the counter lets the global layout listener count up to six passes again after
        // each start, and dismiss removes that listener.
        layoutCount = 0;
        initLayout(UiUtil.getWindowModeCode(activity));
        edit.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setDisplayCutoutMode();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() must not be null at this point, and the window is kept for initLayout and
        // onStart.
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            // Disables only the decor view itself, and its children keep their own enabled state.
            decorView.setEnabled(false);
        }
        // Back presses and touches outside cannot close the dialog, so it is closed through its
        // buttons or after a right password.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(OnPasswordCheckedLister listener) {
        this.listener = listener;
    }

    /**
     * 显示软键盘
     */
    public void showSoftInputWindow(final View editText) {
        // Focus is requested at once and the keyboard is shown 300 ms later on the Timer thread.
        // The timer is cancelled inside its task, so its thread ends after that single run.
        editText.requestFocus();
        // 延迟300ms弹出软键盘
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(editText, 0);
                }
                timer.cancel();
            }

        }, 300);
    }

    /**
     * Implemented by the opener: passwordSure receives the typed text to verify, and
     * passwordCancel is called after the dialog has been dismissed.
     */
    public interface Callback {

        void passwordCancel();

        void passwordSure(String password);

    }

    /**
     * Receives the verification outcome after the dialog has already reacted to it.
     */
    public interface OnPasswordCheckedLister {
        /**
         * 密码校验返回结果
         * @param isRight 是否校验正确
         */
        void onPasswordChecked(boolean isRight);

        void onEditPasswordCanceled();
    }

}
