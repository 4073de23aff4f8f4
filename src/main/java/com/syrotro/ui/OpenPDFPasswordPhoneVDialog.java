/*
 * Shows the same password prompt in a library dialog built by VDialogBuilder, with cancel and
 * confirm buttons that report to Callback. showOpenPDFPasswordVDialog must be called first,
 * because it creates dialog, binds edit, passwordError and passwordShowCheck, and wires the
 * listeners. The other methods dereference those fields. The prompt masks by default, strips
 * newlines from pasted text, and enables confirm only while text is present.
 */
package com.syrotro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.vivo.pdf.R;

import emo.dialog.password.PasswordMasker;

import java.util.Timer;
import java.util.TimerTask;

public class OpenPDFPasswordPhoneVDialog {
    private static final String TAG = "PwdVDialog";
    private Context context;
    private VDialog dialog;
    private EditText edit;
    private TextView passwordError;
    /**
     * Holds the dialog's positive button; it is assigned only after the dialog is shown.
     */
    private VButton sure;
    private OpenPDFPasswordPhoneVDialog.Callback callback;
    private CheckBox passwordShowCheck;

    public OpenPDFPasswordPhoneVDialog() {
    }

    public OpenPDFPasswordPhoneVDialog(Context context, OpenPDFPasswordPhoneVDialog.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Needs sure, edit and passwordShowCheck to be set, so it runs at the end of
     * showOpenPDFPasswordVDialog.
     */
    private void initListener() {
        PasswordMasker asteriskPasswordTransfor = new PasswordMasker();
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only while there is text, and typing hides any shown error.
                if (s.length() > 0) {
                    sure.setEnabled(true);
                    if (passwordError != null) {
                        passwordError.setVisibility(View.GONE);
                    }
                } else {
                    sure.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Multi-character inserts lose their newlines ("ab\ncd" becomes "abcd"), while
                // single characters pass unchanged through the null return.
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
                // Switches between plain text and the shared masker, then moves the caret to the
                // end of the text.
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
    }

    public void closeSoftInput() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 获取dialog
     */
    public Dialog getDialog() {
        // Exposes the dialog as a platform Dialog so callers can work with it without the library
        // type.
        return (Dialog) dialog;
    }

    public View getEditPasswordView() {
        return edit;
    }

    public void setDialogDismissible(boolean dismissible) {
        dialog.setDialogDismissible(dismissible);
    }

    public void setPasswordIncorrectTextVisibility(boolean isVisibility) {
        // Clearing the text also disables confirm through the text watcher.
        if (isVisibility) {
            // 清空之前的密码
            edit.setText("");
        }
        passwordError.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    public Dialog showOpenPDFPasswordVDialog() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.yozo_ui_pdf_vdialog_open_password, null);
        // init dialog view
        passwordShowCheck = contentView.findViewById(R.id.yozo_id_open_password_show_pwd_check);
        edit = contentView.findViewById(R.id.yozo_id_open_password_edit);
        passwordError = contentView.findViewById(R.id.yozo_id_open_password_error);
        VDialogBuilder dialogBuilder = new VDialogBuilder(context, -1);
        // The title and both buttons come from resources; cancel only notifies the callback.
        dialogBuilder.setTitle(R.string.yozo_ui_file_has_edit_password).setView(contentView).setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.passwordCancel();
            }
        }).setPositiveButton(R.string.yozo_ui_str_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm passes the text as typed; any wrong-password handling is left to the
                // callback.
                callback.passwordSure(edit.getText().toString());
            }
        });
        dialog = dialogBuilder.create();
        // Not dismissible and not cancelable, so the two buttons are the intended exits.
        dialog.setDialogDismissible(false);
        dialog.setCancelable(false);
        dialog.setTitleScrollable(true);
        dialog.setAutoTitleScrollable();
        dialog.show();
        // The positive button is read only after show(), and initListener uses it, so these steps
        // must stay after show().
        sure = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        initListener();
        return dialog;
    }

    /**
     * 打开输入法，输入框获取焦点，延时300ms弹出
     */
    public void showSoftInputWindow(View view) {
        // Focuses the view now and asks for the keyboard 300 ms later from a timer task; the timer
        // is cancelled after that single run.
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
        }, 300);//delay time
    }

    public interface Callback {
        void passwordSure(String password);

        void passwordCancel();
    }

}
