/*
 * Shows the same password prompt as a VDialog built with VDialogBuilder instead of a dialog
 * fragment. showOpenPasswordVDialog inflates the content, creates and shows the dialog, then takes
 * the positive button and calls initListener. That order matters because the TextWatcher and
 * onPasswordChecked use sure, edit and passwordError. The positive button sends the text to
 * Callback.passwordSure, and onPasswordChecked later either dismisses and notifies the listener or
 * shows the error and clears the field.
 */
package emo.main;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.office.base.R;

import emo.dialog.password.PasswordMasker;

public class OpenPasswordPhoneVDialog implements FileReaderHandler.passwordChecked{

    private static final String TAG = "LoneLY";
    /**
     * Created in showOpenPasswordVDialog and null until then, which onPasswordChecked checks
     * before dismissing.
     */
    private VDialog dialog;
    private EditText edit;//输入框
    private TextView passwordError;//输入错误提示
    private CheckBox passwordShowCheck;//显示密码

    /**
     * Taken from the shown dialog, so it stays null until showOpenPasswordVDialog has run.
     */
    private VButton sure;

    private OnPasswordCheckedLister listener;
    private Callback callback;


    private Context context;
    public OpenPasswordPhoneVDialog() {

    }

    public OpenPasswordPhoneVDialog(Context context, Callback callback){
        this.context = context;
        this.callback = callback;
    }

    /**
     * Needs edit, sure and passwordShowCheck to be bound already. It applies the masking, newline
     * filtering and show-password toggle without any layout recalculation.
     */
    private void initListener(){
        PasswordMasker asteriskPasswordTransfor = new PasswordMasker();
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text enables the positive button and hides an earlier error, while
                // empty text disables it.
                if (charSequence.length() > 0) {
                    sure.setEnabled(true);
                    if (passwordError != null) {
                        passwordError.setVisibility(View.GONE);
                    }
                } else {
                    sure.setEnabled(false);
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
                // Only inserts longer than one character are rebuilt without '\n', and returning
                // null keeps a single character unchanged.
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

        edit.setFilters(new InputFilter[]{inputFilter});

        edit.setTransformationMethod(asteriskPasswordTransfor);

        // Switches between plain and masked display with the one masker created above, then moves
        // the cursor to the end.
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

    }

    @Override
    public void onPasswordChecked(boolean pwdRight) {
        if (pwdRight) {
            if (dialog != null) {
                // The dialog was made non-dismissible when it was built, so dismissing is turned
                // back on before dismiss() is called.
                dialog.setDialogDismissible(true);
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onPasswordChecked(true);
            }
        } else {
            if (passwordError == null) {
                return;
            }
            // The error is shown before the field is cleared. The clear triggers onTextChanged
            // with empty text, which disables sure and leaves the error visible.
            passwordError.setVisibility(View.VISIBLE);
            sure.setEnabled(false);
            edit.setText("");
            if (listener != null) {
                listener.onPasswordChecked(false);
            }
        }
    }

    public void setListener(OnPasswordCheckedLister listener) {
        this.listener = listener;
    }

    public void showOpenPasswordVDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_vdialog_open_password, null);
        passwordShowCheck = view.findViewById(R.id.yozo_id_open_password_show_pwd_check);
        edit = view.findViewById(R.id.yozo_id_open_password_edit);
        passwordError = view.findViewById(R.id.yozo_id_open_password_error);

        VDialogBuilder vDialogBuilder = new VDialogBuilder(context, -1);
        vDialogBuilder.setTitle(R.string.yozo_ui_file_has_edit_password).setView(view)
                .setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Notifies the callback first, then makes the dialog dismissible again.
                        callback.passwordCancel();
                        OpenPasswordPhoneVDialog.this.dialog.setDialogDismissible(true);
                    }
                })
                .setPositiveButton(R.string.yozo_ui_str_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only forwards the text, and whether the dialog closes is decided later
                        // in onPasswordChecked.
                        callback.passwordSure(edit.getText().toString());
                    }
                });
        dialog = vDialogBuilder.create();
        // Stays non-dismissible and non-cancelable while the password is still pending.
        dialog.setDialogDismissible(false);
        dialog.setCancelable(false);
        dialog.setTitleScrollable(true);
        dialog.setAutoTitleScrollable();
        dialog.show();
        // Looked up after show(), and initListener comes next because its TextWatcher writes to
        // sure.
        sure = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        initListener();
    }

    public interface Callback {

        void passwordCancel();

        void passwordSure(String password);

    }

    public interface OnPasswordCheckedLister {
        /**
         * 密码校验返回结果
         *
         * @param isRight 是否校验正确
         */
        void onPasswordChecked(boolean isRight);

        void onEditPasswordCanceled();
    }

}
