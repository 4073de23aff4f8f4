/*
 * A full-screen password dialog that hands the typed text to a Callback and either closes or shows
 * an error, depending on the boolean it returns. The lifecycle sets things up in order: onCreate
 * picks the style, onCreateView inflates rootView, onViewCreated grabs the dialog window and runs
 * initView, and onStart applies the first layout. initLayout moves the content card between
 * centred and top-aligned, based on orientation and keyboardIsShow. It runs again whenever the
 * keyboard listener, a configuration change or the error-tip toggle alters the available space.
 * The Cancel button dismisses the dialog, hides the keyboard and notifies the callback.
 */
package com.syrotro.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import emo.main.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class SheetProtectCancelPadDialog extends DialogFragment implements OnKeyboardChangedListener {
    public static final String TITLE= "title";
    /**
     * Null until onViewCreated assigns the dialog window; initLayout and initView both dereference
     * it, so neither may run earlier.
     */
    private Window window = null;
    private Context context;
    private Callback callback;
    private View rootView = null;
    private TextView title;
    private TextView cancel;
    private TextView sure;
    private TextView passwordError;
    private CheckBox passwordShowCheck;
    private EditText edit;
    private RelativeLayout baseLayout;
    /**
     * Last keyboard state reported through onChange, so a later relayout from changeErrorMargin or
     * onConfigurationChanged can keep the same placement.
     */
    private boolean keyboardIsShow;

    private Activity activity;

    /**
     * The activity is stored both as activity and as context; the callback may be swapped later
     * through setCallback.
     */
    public SheetProtectCancelPadDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
    }

    /**
     * 根据是否出现或消失tips改变edittext下方的margin
     */
    private void changeErrorMargin(boolean show) {
        RelativeLayout.LayoutParams editLP;
        final int marginTop = DensityUtil.dp2px(10);
        final int distanceTop = DensityUtil.dp2px(18);
        final int startPadding = DensityUtil.dp2px(31);
        // When shown, the error text gets 10dp top and 31dp side margins and the show-password row
        // sits 10dp below it. When hidden, the row alone keeps an 18dp gap, so the vertical
        // spacing stays similar either way.
        if (show) {
            RelativeLayout.LayoutParams tempLP = (RelativeLayout.LayoutParams) passwordError.getLayoutParams();
            tempLP.setMargins(startPadding, marginTop, startPadding, 0);
            passwordError.setLayoutParams(tempLP);
            // Needs rootView and passwordError, so this is only callable after initView has found
            // them.
            editLP = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.yozo_id_open_password_show_pwd_layout).getLayoutParams();
            editLP.setMargins(0, marginTop, 0, 0);
            rootView.findViewById(R.id.yozo_id_open_password_show_pwd_layout).setLayoutParams(editLP);
        } else {
            editLP = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.yozo_id_open_password_show_pwd_layout).getLayoutParams();
            editLP.setMargins(0, distanceTop, 0, 0);
            rootView.findViewById(R.id.yozo_id_open_password_show_pwd_layout).setLayoutParams(editLP);
        }
        // The content height changed, so the card is repositioned using the current keyboard
        // state.
        initLayout(keyboardIsShow);
    }

    private void closeSoftInput() {
        // The keyboard is hidden using the password field's window token, so edit must already be
        // bound.
        InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    private int getStatusBarHeight(Context context) {
        int result = 0;
        // Reads the platform status_bar_height dimension by name; if the lookup finds no resource
        // it returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected void initLayout(boolean isOpen) {

        // 30dp top margin minus the status bar height, never negative
        int top = DensityUtil.dp2px(30) - getStatusBarHeight(context);
        if (top < 0) {
            top = 0;
        }
        // For example, if 30dp is 90px and the status bar is 72px, the top margin is 18px; a
        // taller status bar clamps it to 0.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        int orientation = this.getResources().getConfiguration().orientation;
        // In landscape with the keyboard up, the card is pinned to the top so it stays above the
        // keyboard; otherwise it is centred.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation && isOpen) {
            contentParams.setMargins(0, top, 0, 0);
            // RelativeLayout rules stay in the LayoutParams across calls, so each branch removes
            // the other's rules; otherwise CENTER_IN_PARENT and ALIGN_PARENT_TOP would both apply.
            contentParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            contentParams.setMargins(0, 0, 0, 0);
            contentParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        baseLayout.setLayoutParams(contentParams);
        // The window fills the screen, so all positioning is done by the rules on baseLayout
        // inside it.
        final WindowManager.LayoutParams params = window.getAttributes();
        final int width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = width;
        final int height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
    
    protected void initView() {
        Utils.setNightModeView(context, rootView.findViewById(R.id.yozo_id_open_password_divide),
                Color.TRANSPARENT);
        // baseLayout is assigned before changeErrorMargin runs further down, because that call
        // reaches initLayout, which needs it.
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        title = rootView.findViewById(R.id.textView_protect_title);

        // password show checkbox
        PasswordMasker asteriskPasswordTransfor = new PasswordMasker();
        passwordShowCheck = rootView.findViewById(R.id.checkbox_show_password);
        passwordShowCheck.setChecked(false);

        edit = rootView.findViewById(R.id.et_password);
        // Focus goes to the password field as soon as the view is bound.
        edit.requestFocus();
        cancel = rootView.findViewById(R.id.textView_cancel);
        sure = rootView.findViewById(R.id.textView_ok);
        // init ok button stroke
        final int strokeWidth = Utils.dip2px(context, 2.8f);
        // The OK button's background is expected to be a GradientDrawable; its stroke is set to
        // 2.8dp in the dialog font colour.
        final GradientDrawable drawable = (GradientDrawable) sure.getBackground();
        final int strokeColor = context.getResources().getColor(R.color.yozo_ui_vivo_dialog_font_color);
        drawable.setStroke(strokeWidth, strokeColor);
        passwordError = rootView.findViewById(R.id.textView_password_wrong);
        passwordError.setVisibility(View.GONE);
        // 调整edittext下面的margin
        changeErrorMargin(false);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // OK is enabled only while the field has text, and any new typing hides a visible
                // error tip and restores its spacing.
                if (s.length() > 0) {
                    sure.setEnabled(true);
                    sure.setAlpha(1);
                    // 隐藏tips
                    if (passwordError != null){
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

        edit.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Returning null keeps the source as typed, so any single-character input,
                        // including a lone '\n', goes through unchanged.
                        if (source == null || source.length() <= 1) {
                            return null;
                        }

                        // Multi-character input such as a paste has its newlines removed; for
                        // example "ab\ncd" is inserted as "abcd".
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        for (int i = 0; i < source.length(); i++) {
                            char tempChar = source.charAt(i);
                            if (tempChar != '\n') {
                                sb.append(tempChar);
                            }
                        }

                        return sb;
                    }
                }
        });

        // The field starts masked; the same PasswordMasker instance is reused when the checkbox is
        // unchecked.
        edit.setTransformationMethod(asteriskPasswordTransfor);

        passwordShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Swapping the transformation method moves the cursor, so the selection is put
                // back at the end of the text.
                if (buttonView.isChecked()) {
                    edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    Editable etext = edit.getText();
                    if (etext != null) {
                        edit.setSelection(etext.length());
                    }
                } else {
                    edit.setTransformationMethod(asteriskPasswordTransfor);
                    Editable etext = edit.getText();
                    if (etext != null) {
                        edit.setSelection(etext.length());
                    }
                }
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the callback is null, tapping OK does nothing.
                if (callback != null) {
                    // The callback decides whether the password is accepted; false keeps the
                    // dialog open with the error shown and the field cleared.
                    boolean isSucc = callback.passwordSure(edit.getText().toString());
                    if (!isSucc) {
                        if (passwordError != null){
                            passwordError.setVisibility(View.VISIBLE);
                            changeErrorMargin(true);
                        }
                        // Clearing the text also fires onTextChanged with empty input; the
                        // explicit disable and dim below give the same OK state.
                        edit.setText("");
                        sure.setEnabled(false);
                        sure.setAlpha(0.3f);
                    } else {
                        dismiss();
                    }

                }
            }
        });
        TouchFeedback.attachScaleFeedback(context, sure);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                closeSoftInput();
                callback.passwordCancel();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, cancel);

        // Watches the dialog's decor view for layout changes; GlobalLayoutListener reports
        // keyboard show and hide to onChange.
        final View activityRootView = window.getDecorView();
        activityRootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new GlobalLayoutListener(activityRootView, this));
        Bundle bundle = getArguments();
        if (bundle != null) {
            //有值的话覆盖旧值
            String title = bundle.getString(TITLE, this.title.getText().toString());
            this.title.setText(title);
        }

        VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.textView_protect_title), 75);
        VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.checkbox_show_password_message), 60);
        VivoPhoneToolsUtil.setFontWeight(sure, 65);
        VivoPhoneToolsUtil.setFontWeight(cancel, 65);
    }

    @Override
    public void onChange(boolean keyboardIsShow, int keyboardHeight, int screenHeight, int rootViewVisibleHeight) {
        // The state is saved before relayout so later relayouts reuse it.
        this.keyboardIsShow = keyboardIsShow;
        initLayout(keyboardIsShow);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An orientation change can switch between the centred and top-aligned placement, so the
        // layout is recomputed.
        initLayout(keyboardIsShow);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.yozo_ui_password_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_sheet_protect_cancel_pad, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing the decor padding lets the match-parent window reach the screen edges; the
        // first layout assumes the keyboard is hidden.
        window.getDecorView().setPadding(0, 0, 0, 0);
        initLayout(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window is available only once the dialog exists, and initView depends on it, so it
        // is fetched here before initView runs.
        window = this.getDialog().getWindow();
        View temp = window.getDecorView();
        if (temp != null) {
            temp.setEnabled(false);
        }
        // With back-press and outside-touch cancelling both off, the dialog closes only through
        // its buttons.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Focus is requested at once, but the keyboard is shown 300ms later on the Timer's own thread.
     * The timer cancels itself after that single run.
     */
    public void showSoftInputWindow(final View view) {
        view.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(view, 0);
                }
                timer.cancel();
            }
        }, 300);
    }

    /**
     * passwordSure returns true to accept and dismiss, or false to show the error; passwordCancel
     * is called after a Cancel tap.
     */
    public interface Callback {
        boolean passwordSure(String password);

        void passwordCancel();
    }
}
