/*
 * Builds the same protection-removal password prompt as a VDialog built through VDialogBuilder,
 * with the title, the content view and cancel and confirm buttons. showOpenPDFPasswordVDialog
 * inflates the content, creates and shows the dialog, then fetches its positive button and calls
 * initListener to hook the text watcher, the newline filter and the show-password checkbox. The
 * dialog is made non-dismissible and non-cancelable, and the positive handler turns dismissibility
 * back on only when the Callback accepts the password. A rejected password shows the error line
 * and clears the field instead.
 */
package com.syrotro.ui.dialog;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.office.base.R;

import emo.dialog.password.PasswordMasker;

public class SheetProtectCancelPhoneVDialog {

    private static final String TAG = "SampleUser";
    private Context context;
    private Callback callback;
    private EditText edit;
    private VButton sure;
    /**
     * Defaults to the cancel-protection prompt string set in the constructor; setTitleId must be
     * called before showOpenPDFPasswordVDialog to have any effect.
     */
    private int titleId;
    private VDialog dialog;
    private TextView passwordError;
    private CheckBox passwordShowCheck;

    public interface Callback {
        boolean passwordSure(String password);

        void passwordCancel();

    }

    public SheetProtectCancelPhoneVDialog() {
    }

    public SheetProtectCancelPhoneVDialog(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.titleId = R.string.yozo_ui_text_input_password_cancel_protect;
    }

    /**
     * Null until showOpenPDFPasswordVDialog has run; setDialogDismissible and dismiss also depend
     * on that call.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * 设置标题id
     */
    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    /**
     * Needs edit, sure and passwordShowCheck to be assigned, so it runs only at the end of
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
                // Same enable and error-hiding rule as the fragment dialog, but with no relayout,
                // because the builder manages the sizing.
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
        // Multi-character inserts are rebuilt without newline characters, and single characters
        // are left as typed by returning null.
        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source != null && source.length() > 1) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    for (int i = 0; i < source.length(); i++) {
                        if (source.charAt(i) != '\n') {
                            ssb.append((source.charAt(i)));
                        }
                    }
                    return ssb;
                }
                return null;
            }
        }});

        edit.setTransformationMethod(asteriskPasswordTransfor);
        passwordShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (compoundButton.isChecked()) {
                    edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    Editable etext = edit.getText();
                    if (etext == null) {
                        return;
                    }
                    edit.setSelection(etext.length());
                } else {
                    edit.setTransformationMethod(asteriskPasswordTransfor);
                    Editable etext = edit.getText();
                    if (etext == null) {
                        return;
                    }
                    edit.setSelection(etext.length());
                }
            }
        });

    }

    public Dialog showOpenPDFPasswordVDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_vdialog_sheet_protect_cancel_phone, null);

        passwordShowCheck = view.findViewById(R.id.checkbox_show_password);

        edit = view.findViewById(R.id.et_password);
        passwordError = view.findViewById(R.id.textView_password_wrong);

        VDialogBuilder builder = new VDialogBuilder(context, -1);
        builder.setTitle(titleId).setView(view).setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only reports the cancel to the callback; closing is left to the dialog itself.
                callback.passwordCancel();
            }
        }).setPositiveButton(R.string.yozo_ui_str_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On rejection the error line is shown and the field cleared, which disables the
                // confirm button through the watcher; on acceptance the dialog is made
                // dismissible.
                if (!callback.passwordSure(edit.getText().toString())) {
                    if (passwordError != null) {
                        passwordError.setVisibility(View.VISIBLE);
                    }
                    edit.setText("");
                } else {
                    SheetProtectCancelPhoneVDialog.this.dialog.setDialogDismissible(true);
                }
            }
        });
        dialog = builder.create();
        // Together with setCancelable(false), this keeps the prompt open until the positive
        // handler accepts a password or code calls setDialogDismissible or dismiss.
        dialog.setDialogDismissible(false);
        dialog.setCancelable(false);
        dialog.setTitleScrollable(true);
        dialog.setAutoTitleScrollable();

        dialog.show();

        // Fetched after show() and before initListener, whose watcher enables and disables this
        // button as the text changes.
        sure = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        initListener();

        return dialog;
    }

    /**
     * Lets callers release the non-dismissible lock from outside, for example after handling the
     * password themselves.
     */
    public void setDialogDismissible(boolean enable) {
        dialog.setDialogDismissible(enable);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
