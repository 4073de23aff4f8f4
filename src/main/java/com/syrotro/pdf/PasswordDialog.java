/*
 * Shows a password prompt whose confirm button, clear icon, underline color and error hint follow
 * the text field's content, and reports the outcome through InputPasswordListener. The constructor
 * wires every view: a TextWatcher keeps the buttons in step with the text, a checkbox swaps
 * between masked and plain display, and an InputFilter strips newlines from multi-character
 * insertions. setPasswordIncorrectTextVisibility empties the field, marks the underline and shows
 * or hides the hint, while setDialogWindowAttr places the window. The soft keyboard is requested
 * 300 ms after construction.
 */
package com.syrotro.pdf;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.vivo.pdf.R;

import emo.dialog.password.PasswordMasker;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 输入密码对话框
 */
public class PasswordDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView mBtnConfirm = null;
    private TextView mBtnCancel = null;
    private EditText mPassword = null;
    /**
     * Starts INVISIBLE rather than GONE, so it keeps its space and showing it later does not shift
     * the layout.
     */
    private TextView mPasswordIncorrect = null;
    private InputPasswordListener mListener = null;
    private View mPasswordDelete = null;
    private View clear;
    /**
     * Underline that takes the enable color while typing and the not-enable color from
     * setPasswordIncorrectTextVisibility.
     */
    private View line;
    private CheckBox passwordShowCheck;

    /**
     * Receives the typed text on confirm, and a cancel signal from the cancel button or the back
     * key; nothing in this dialog dismisses itself on either.
     */
    public interface InputPasswordListener {
        void okClicked(String password);
        void cancelClicked();
    }

    public PasswordDialog(Context context, InputPasswordListener listener, int theme) {
        super(context, R.style.yozo_ui_password_dialog);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(com.syrotro.office.base.R.layout.yozo_ui_password_vivo_layout, null);
        setContentView(view);

        mBtnConfirm = view.findViewById(R.id.sure_btn);
        mBtnCancel = view.findViewById(R.id.cancel_btn);
        clear = view.findViewById(R.id.icon_clear);
        clear.setOnClickListener(this);
        mPassword = view.findViewById(R.id.password_edit);
        mPasswordIncorrect = view.findViewById(R.id.yozo_id_password_hint);
        mPasswordIncorrect.setVisibility(View.INVISIBLE);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        line = view.findViewById(R.id.line1);
        if (line != null) {
            line.setBackgroundColor(mContext.getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_password_line_enable));
        }
        final PasswordMasker asteriskPasswordTransfor = new PasswordMasker();
        // Confirm starts disabled because the field starts empty; the watcher below re-enables it.
        mBtnConfirm.setEnabled(false);
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text disables and deselects confirm and hides the clear icon; typing one
                // character turns all three back on.
                mBtnConfirm.setEnabled(editable.length() > 0);
                mBtnConfirm.setSelected(editable.length() > 0);
                clear.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);


                // Only non-empty text clears the error state, so the setText("") inside
                // setPasswordIncorrectTextVisibility leaves the hint and the not-enable line color
                // in place.
                if (editable.length() > 0) {
                    mPasswordIncorrect.setVisibility(View.INVISIBLE);
                    line.setBackgroundColor(mContext.getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_password_line_enable));
                }
            }
        });

        passwordShowCheck = view.findViewById(com.syrotro.office.base.R.id.yozo_id_show_password);
        passwordShowCheck.setChecked(false);
        // Starts masked to match the unchecked box.
        mPassword.setTransformationMethod(asteriskPasswordTransfor);
        passwordShowCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Either branch then moves the cursor after the last character, so it stays at the
                // end when the display switches.
                if (compoundButton.isChecked()) {
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    Editable etext = mPassword.getText();
                    if (etext == null) {
                        return;
                    }
                    mPassword.setSelection(etext.length());
                } else {
                    mPassword.setTransformationMethod(asteriskPasswordTransfor);
                    Editable etext = mPassword.getText();
                    if (etext == null) {
                        return;
                    }
                    mPassword.setSelection(etext.length());
                }
            }
        });

        // Outside taps never close the prompt; the back key goes to onBackPressed below.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        mListener = listener;
        // Only insertions longer than one character are rebuilt, with every newline dropped:
        // pasting "ab\ncd" inserts "abcd". Returning null keeps single typed characters as they
        // are.
        mPassword.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if(source!=null&&source.length()>1) {
                    SpannableStringBuilder builder =new SpannableStringBuilder();
                    for(int i=0;i<source.length();i++) {
                        char temp =source.charAt(i);
                        if(temp =='\n') {
                            continue;
                        }
                        builder.append(temp);
                    }
                    return builder;
                }
                return null;
            }
        }});
        showSoftInputWindow(mPassword);
    }

    public View getPasswordView() {
        return mPassword;
    }

    @Override
    public void onBackPressed() {
        if (mListener != null) {
            mListener.cancelClicked();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sure_btn) {
            mListener.okClicked(mPassword.getText().toString());
        } else if (id == R.id.cancel_btn) {
            mListener.cancelClicked();
        } else if(id == R.id.icon_clear){
            // Clearing fires the watcher with empty text, which disables confirm and hides this
            // icon.
            mPassword.setText("");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void setDialogWindowAttr() {
        Window window = getWindow();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        WindowManager.LayoutParams lp = window.getAttributes();

        // Phones keep the window's default gravity and only shift it 58 dp on the y axis; other
        // devices center it.
        if (DeviceInfo.isPhone()) {
            lp.y = DensityUtil.dp2px(58.0f);
        } else {
            getWindow().setGravity(Gravity.CENTER);
        }
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(com.syrotro.office.base.R.style.bottom_popwindow_anim_style);
    }

    public void setPasswordIncorrectTextVisibility(boolean visible) {
        if (visible) {
            // Emptying first triggers the watcher, which disables confirm but leaves the hint
            // alone, so the visibility set below stands.
            mPassword.setText("");
        }
        line.setBackgroundColor(mContext.getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_password_line_not_enable));
        mPasswordIncorrect.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * 显示软键盘
     */
    public void showSoftInputWindow(final View view) {
        // Focus is taken at once, but the keyboard request waits 300 ms on a one-shot Timer;
        // cancelling inside run ends the timer's thread after this single task, and the request is
        // made from that thread.
        view.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(view, 0);
                }
            }
        }, 300);
    }
}
