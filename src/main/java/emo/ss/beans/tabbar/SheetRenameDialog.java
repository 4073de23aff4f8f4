/*
 * Shows a modal dialog for renaming a sheet, prefilled with the current name, and checks the typed
 * name on every edit. A TextWatcher tests length, sheet-name validity, emoji and carriage returns.
 * setErrorState then switches the red underline, the error message and the confirm button
 * together. On confirm, the trimmed name is checked for emptiness and for a clash through the
 * active table's SheetTabBar before a rename action is fired. The view fields are created only in
 * showRenameDialog, so the watcher and setErrorState rely on it having run first.
 */
package emo.ss.beans.tabbar;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.office.base.R;
import com.syrotro.utils.InputCheckUtil;

import com.syrotro.ui.device.NightModeHelper;
import emo.commonkit.SheetUtils;
import emo.main.MainApp;
import emo.main.YozoApplication;

public class SheetRenameDialog {
    /**
     * Name the sheet had when the dialog was opened; a confirmed name equal to it fires no rename.
     */
    private String originalName;

    private Context context;
    private VDialog dialog;
    private VButton positiveButton;

    private EditText nameEdit;
    private View deleteButton;
    private TextView errorText;
    public SheetRenameDialog(Context context, String name) {
        this.context = context;
        originalName = name;
    }
    /**
     * Each edit is checked in order. A non-empty name over 30 characters gets the too-long error.
     * One failing the sheet-name, emoji or carriage-return checks gets the illegal error. Anything
     * else clears the error. Empty text hides the delete button and disables confirm.
     */
    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                deleteButton.setVisibility(View.VISIBLE);

                String str = s.toString();
                if (str.length() > 30) {
                    setErrorState(true, R.string.yozo_ui_file_save_rename_error_tolong);
                    // Cuts the text to its first 31 characters, so a 35-character paste keeps 31.
                    // The watcher is removed around setText so the replacement does not run these
                    // checks again, and the error set above stays shown.
                    str = str.substring(0, 31);
                    nameEdit.removeTextChangedListener(nameWatcher);
                    nameEdit.setText(str);
                    nameEdit.setSelection(str.length());
                    nameEdit.addTextChangedListener(nameWatcher);
                } else if (!SheetUtils.isValidName(str)
                        || InputCheckUtil.containEmojiChar(str)
                        || InputCheckUtil.containCR(str)) {
                    setErrorState(true, R.string.yozo_ui_file_save_rename_error_illegal);
                } else {
                    setErrorState(false, -1);
                }
            } else {
                deleteButton.setVisibility(View.GONE);
                // Clearing the error enables the confirm button, so it is disabled again on the
                // next line for empty input.
                setErrorState(false, -1);
                positiveButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void addNameWatcher() {
        nameEdit.addTextChangedListener(nameWatcher);
    }

    /**
     * The error path always disables the confirm button and the other path always enables it, so
     * the button follows the last check. errorId is only read when error is true.
     */
    private void setErrorState(boolean error, int errorId) {
        if (error) {
            nameEdit.setBackground(context.getDrawable(R.drawable.torviria_edittext_textfield_bg_light_bottomline_stroke_1dp_red_rom13_5));
            errorText.setText(context.getString(errorId));
            errorText.setVisibility(View.VISIBLE);
            positiveButton.setEnabled(false);
        } else {
            errorText.setVisibility(View.GONE);
            nameEdit.setBackground(context.getDrawable(R.drawable.torviria_edittext_textfield_bg_light_bottomline_stroke_1dp_rom13_5));
            positiveButton.setEnabled(true);
        }
    }

    /**
     * Hides the soft keyboard for the window holding v, using that view's window token.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void showRenameDialog() {
        View editView = LayoutInflater.from(context).inflate(R.layout.yozo_ui_vdialog_sheet_rename, null);

        nameEdit = editView.findViewById(R.id.yozo_id_rename_edit);
        deleteButton = editView.findViewById(R.id.yozo_id_rename_edit_text_delete);
        errorText = editView.findViewById(R.id.yozo_id_rename_error);

        NightModeHelper.setViewNightMode(context, deleteButton, 0);

        final VDialogBuilder builder = new VDialogBuilder(context, -2);
        builder.setTitle(R.string.yozo_office_ss_sheet_rename)
                .setView(editView)
                .setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        hideKeyboard(nameEdit);
                        dialog.setDialogDismissible(true);
                    }
                })
                .setPositiveButton(R.string.yozo_ui_str_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        // Whitespace is trimmed first, so a name of only spaces counts as empty.
                        // That case posts the empty-name message and returns before the
                        // dismissible flag is set to true.
                        String name = String.valueOf(nameEdit.getText()).trim();
                        if (name.equals("")) {
                            YozoApplication.getInstance().performActionFromApplication(746, context.getString(R.string.yozo_office_ss_sheet_name_empty));
                            return;
                        }
                        SheetTabBar stb = MainApp.getInstance().getActiveTable().getSheetTabBar();
                        dialog.setDialogDismissible(true);
                        // An unchanged name skips both the duplicate check and the rename event. A
                        // new name accepted by checkSheetName is sent with event 423.
                        if (!originalName.equals(name)) {
                            if (stb.checkSheetName(name, false)) {
                                YozoApplication.getInstance().performActionEvent(423, name);
                            } else {
                                // keep the dialog open and show the duplicate-name error
                                dialog.setDialogDismissible(false);
                                setErrorState(true, R.string.yozo_ui_sheet_rename_error_exist);
                            }
                        }
                        hideKeyboard(nameEdit);
                    }
                });

        dialog = builder.create();
        // The dialog starts non-dismissible and non-cancelable. The button handlers set the
        // dismissible flag to true only on cancel, an unchanged name or a name accepted by
        // checkSheetName.
        dialog.setDialogDismissible(false);
        dialog.setCancelable(false);
        dialog.setAutoTitleScrollable();
        dialog.show();
        // The positive button is fetched after show(). The watcher and setErrorState both use it,
        // so validation must not run before this line.
        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // The original name is set before the watcher is attached, so the prefill is not checked
        // and shows no error.
        nameEdit.setText(originalName);
        nameEdit.setSelectAllOnFocus(true);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher's empty branch, which hides this button and
                // disables confirm.
                nameEdit.setText("");
            }
        });

        addNameWatcher();
    }

}
