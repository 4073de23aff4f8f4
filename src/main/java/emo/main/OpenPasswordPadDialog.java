/*
 * Full-screen dialog fragment that asks for a document's open password, passes the typed text to a
 * Callback and then reacts to the verdict in onPasswordChecked. onViewCreated stores the dialog
 * window before initView runs, because initView wires the field, the buttons and a global layout
 * listener that reports keyboard changes to onChange. initLayout places the content and is rerun
 * whenever the keyboard state, the configuration or the error label changes, and on start. A
 * correct password dismisses the dialog; a wrong one clears the field, shows the error and reopens
 * the keyboard.
 */
package emo.main;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.base.R;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.keyboard.GlobalLayoutListener;
import com.syrotro.utils.keyboard.OnKeyboardChangedListener;

import emo.dialog.password.PasswordMasker;

import java.util.Timer;
import java.util.TimerTask;

public class OpenPasswordPadDialog extends DialogFragment implements FileReaderHandler.passwordChecked, OnKeyboardChangedListener {

    /**
     * Told the verdict of each check; on success it is called after the dialog has been dismissed.
     */
    public interface OnPasswordCheckedLister {
        void onPasswordChecked(boolean result);

        void onEditPasswordCanceled();
    }

    private Window window = null;
    private Context context;
    private Activity activity;
    private View rootView = null;
    /**
     * Last keyboard state reported to onChange, reused when margins or configuration change so the
     * layout matches the keyboard.
     */
    private boolean keyboardIsShow;
    private RelativeLayout baseLayout;
    private CheckBox passwordShowCheck;
    private EditText edit;
    private TextView cancel;
    private TextView sure;
    private TextView passwordError;
    private Callback callback;
    private OnPasswordCheckedLister listener;

    /**
     * passwordSure gets the raw field text on each Sure tap; passwordCancel runs after the dialog
     * is dismissed from the Cancel button.
     */
    public interface Callback {
        void passwordSure(String password);

        void passwordCancel();
    }

    /**
     * Leaves activity, context and callback null; onCreate then dismisses the dialog unless
     * setCallback was called first.
     */
    public OpenPasswordPadDialog() {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public OpenPasswordPadDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
    }

    /**
     * With the error shown, the error label gets 31 dp side and 10 dp top margins and the
     * show-password row 10 dp top; with it hidden the row moves to 18 dp top. The layout is then
     * redone with the stored keyboard state.
     */
    private void changeErrorMargin(boolean flag) {
        int dp5 = DensityUtil.dp2px(10);
        int dp9 = DensityUtil.dp2px(18);
        int dp15 = DensityUtil.dp2px(31);
        RelativeLayout.LayoutParams layoutParams;
        if(flag) {
            layoutParams = (RelativeLayout.LayoutParams) passwordError.getLayoutParams();
            layoutParams.setMargins(dp15, dp5, dp15,  0);
            passwordError.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.yozo_id_open_password_show_pwd_layout).getLayoutParams();
            layoutParams.setMargins(0, dp5, 0,  0);
            rootView.findViewById(R.id.yozo_id_open_password_show_pwd_layout).setLayoutParams(layoutParams);
        }else {
            layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.yozo_id_open_password_show_pwd_layout).getLayoutParams();
            layoutParams.setMargins(0, dp9, 0,  0);
            rootView.findViewById(R.id.yozo_id_open_password_show_pwd_layout).setLayoutParams(layoutParams);
        }
        initLayout(keyboardIsShow);
    }

    private void closeSoftInput() {
        // 关闭输入法
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Reads the system status bar dimension by name; getIdentifier returns 0 when it is absent, so
     * the height falls back to 0.
     */
    private int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Landscape with the keyboard up pins the content to the top, centred horizontally, because
     * centring it would leave part of it under the keyboard; otherwise it is centred in the
     * window. Both branches remove the other branch's rules so toggling never leaves conflicting
     * rules behind.
     */
    protected void initLayout(boolean isShow){
        int marginTop = DensityUtil.dp2px(30) - getStatusBarHeight(context);
        // Clamped at zero: if dp2px(30) gives 90 px and the status bar is 72 px the top margin is
        // 18 px, but a 96 px status bar gives 0, not -6.
        marginTop = (marginTop >= 0) ? marginTop : 0;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();

        if ((Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) && isShow) {
            params.setMargins(0, marginTop, 0, 0);
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }else {
            params.setMargins(0, 0, 0, 0);
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        baseLayout.setLayoutParams(params);

        // Needs window, so this must run only after onViewCreated has assigned it.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    protected void initView(){

        Utils.setNightModeView(context, rootView.findViewById(R.id.yozo_id_open_password_divide), 0);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        PasswordMasker asteriskPasswordTransfor = new PasswordMasker();
        passwordShowCheck = (CheckBox) rootView.findViewById(R.id.yozo_id_open_password_show_pwd_check);
        passwordShowCheck.setChecked(false);
        edit = rootView.findViewById(R.id.yozo_id_open_password_edit);
        edit.requestFocus();
        cancel = (TextView) rootView.findViewById(R.id.yozo_id_open_password_cancel);
        sure = (TextView) rootView.findViewById(R.id.yozo_id_open_password_sure);
        passwordError = rootView.findViewById(R.id.yozo_id_open_password_error);
        passwordError.setVisibility(View.GONE);
        // baseLayout must already be assigned here, since this call ends in initLayout.
        changeErrorMargin(false);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sure is usable only with at least one character; typing again after a wrong
                // password also hides the error and restores the normal margins.
                if(s.length() > 0) {
                    sure.setEnabled(true);
                    sure.setAlpha(1f);
                    if(passwordError != null) {
                        passwordError.setVisibility(View.GONE);
                        changeErrorMargin(false);
                    }
                } else {
                    sure.setEnabled(false);
                    sure.setAlpha(0.3f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                // Returning null keeps a single typed character as it is; only longer inputs such
                // as a paste are rebuilt, so pasting "ab\ncd" is stored as "abcd".
                if(src == null || src.length() <= 1){
                    return null;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder();
                for (int i = 0; i < src.length(); i++) {
                    char item = src.charAt(i);
                    if(item != '\n'){
                        builder.append(item);
                    }
                }
                return builder;
            }
        }});
        edit.setTransformationMethod(asteriskPasswordTransfor);

        //显示密码
        passwordShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Swaps between plain text and the masking transformation, then puts the cursor
                // back after the last character so it does not jump when the display changes.
                if (buttonView.isChecked()) {

                    edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    Editable etable = edit.getText();
                    if (etable == null) {
                        return;
                    }
                    edit.setSelection(etable.length());
                } else {
                    edit.setTransformationMethod(asteriskPasswordTransfor);
                    Editable etable = edit.getText();
                    if (etable == null) {
                        return;
                    }

                    edit.setSelection(etable.length());
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here; it closes only when onPasswordChecked reports
                // success or the user cancels.
                callback.passwordSure(edit.getText().toString());
            }
        });
        TouchFeedback.attachScaleFeedback(context, sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before hiding the keyboard and before notifying the callback, so the
                // callback sees a closed dialog.
                dismiss();
                closeSoftInput();
                callback.passwordCancel();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, cancel);

        //键盘变化监听
        ViewTreeObserver vto = window.getDecorView().getViewTreeObserver();
        GlobalLayoutListener layoutListener = new GlobalLayoutListener(window.getDecorView(), this);
        vto.addOnGlobalLayoutListener(layoutListener);

        // Title weight 75, show-password label 60, buttons 65.
        VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.yozo_id_open_password_title), 75);
        VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.yozo_id_open_password_show_pwd_title), 60);
        VivoPhoneToolsUtil.setFontWeight(sure, 65);
        VivoPhoneToolsUtil.setFontWeight(cancel, 65);
    }

    @Override
    public void onChange(boolean showKeyboard, int keyboardHeight, int windowDecorViewVisibleDisplayFrameHeightDiffValue, int rectBottom) {
        keyboardIsShow = showKeyboard;
        initLayout(showKeyboard);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayout(keyboardIsShow);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_dialog_style);
        // Rebuilt by the fragment manager, the dialog has no context or callback to check the
        // password with, so it closes before its view is made.
        if (callback == null) {
            // Dismissing with state loss allowed avoids an exception if the state is already
            // saved.
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated straight into the container so the layout's root parameters apply to the dialog
        // content.
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_open_password_pad, container);
        return rootView;
    }

    @Override
    public void onPasswordChecked(boolean inflag) {
        // A wrong password leaves the dialog open for another try, while a correct one closes it
        // before telling the listener.
        if(inflag){
            dismiss();
            if(listener != null) {
                listener.onPasswordChecked(true);
            }
        }
        else{
            // 设置焦点，弹出键盘
            showSoftInputWindow(edit);
            if (passwordError != null){
                passwordError.setVisibility(View.VISIBLE);
                changeErrorMargin(true);
                sure.setEnabled(false);
                sure.setAlpha(0.3f);
                // Clearing the text fires onTextChanged with an empty field, which disables Sure
                // again but does not hide the error; the error stays until the next character is
                // typed.
                edit.setText("");
                if(listener != null) {
                    listener.onPasswordChecked(false);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing the decor padding lets the MATCH_PARENT window set in initLayout reach the
        // screen edges.
        window.getDecorView().setPadding(0,0,0,0);
        // Starts centred; onChange repositions the content once the keyboard is reported.
        initLayout(false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be assigned before initView, which reads the window directly and through
        // initLayout.
        window = getDialog().getWindow();
        View v = window.getDecorView();
        if (v != null) {
            v.setEnabled(false);
        }
        // With both back-press and outside-touch cancel off, the dialog closes only through Cancel
        // or a correct password.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    public void setListener(OnPasswordCheckedLister listener) {
        this.listener = listener;
    }

    /**
     * 管理窗口,如设置获取焦点.
     */
    public void showSoftInputWindow(final View view) {
        view.requestFocus();
        // The 300 ms delay gives the focused view time to attach before the keyboard is requested;
        // the task runs on the Timer's own thread.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) view
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(view, 0);
                }
                // Cancelling after the single run ends the Timer's thread so each call leaves no
                // thread behind.
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 300);// 300毫秒之后
    }
}
