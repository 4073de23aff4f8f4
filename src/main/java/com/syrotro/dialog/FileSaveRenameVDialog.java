/*
 * Shows a VDialog that lets the user rename a file before saving, with live validation and a check
 * for name collisions. The constructor splits the name at its last dot and picks the directory to
 * check for collisions. showFileSaveRenameVDialog builds and shows the dialog, then pre-fills the
 * edit box and attaches editTextWatcher, which flags bad input and enables or disables the confirm
 * button on each edit. The positive button refuses a name that already exists in that directory
 * and keeps the dialog open; otherwise it reports the full name through the callback.
 */
package com.syrotro.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.InputCheckUtil;
import com.syrotro.utils.VivoUtils;

import java.io.File;

public class FileSaveRenameVDialog {


    private final FileSaveRenameCallback callback;
    private final String fileName;
    private final String fileSuffix;
    private final String saveDirectory;
    private final Context context;
    private VDialog dialog;
    private View imageTextDelAll;
    private EditText edit;
    private TextView renameError;
    private VButton sure;

    /**
     * The same split as elsewhere: "memo.txt" gives "memo" and ".txt", and a name without a dot
     * makes substring throw. The collision directory defaults to the documents directory. When the
     * context is an Activity whose intent yields a non-null note cache directory, that directory
     * is used instead.
     */
    public FileSaveRenameVDialog(Context context, String fileName, FileSaveRenameCallback callback) {
        this.context = context;
        this.callback = callback;
        int indexOfPoint = fileName.lastIndexOf(".");
        this.fileSuffix = fileName.substring(indexOfPoint);
        this.fileName = fileName.substring(0, indexOfPoint);
        String directory = VivoUtils.getVivoDocumentsDirectory(context);
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            String vivoNoteSaveCacheDirectory = VivoUtils.getVivoNoteSaveCacheDirectory(intent);
            if (null != vivoNoteSaveCacheDirectory) {
                directory = vivoNoteSaveCacheDirectory;
            }
        }

        this.saveDirectory = directory;
    }

    private void requestEditFocus() {
        edit.requestFocus();
    }

    private void initListener() {
        edit.addTextChangedListener(editTextWatcher);
    }

    /**
     * Matches the button handlers, which also mark the dialog dismissible before it closes. Safe
     * to call before the dialog exists or after it has closed.
     */
    public void doDismiss() {
        if (null != dialog) {
            boolean showing = dialog.isShowing();
            if (showing) {
                dialog.setDialogDismissible(true);
                dialog.dismiss();
            }
        }
    }

    public void showFileSaveRenameVDialog() {
        @SuppressLint("InflateParams") View editText = LayoutInflater.from(context).inflate(R.layout.yozo_ui_vdialog_save_rename, null);
        edit = editText.findViewById(R.id.yozo_id_rename_edit);
        imageTextDelAll = editText.findViewById(R.id.yozo_id_rename_edit_text_delete);
        renameError = editText.findViewById(R.id.yozo_id_rename_error);
        VDialogBuilder vDialogBuilder = new VDialogBuilder(context, -2);
        vDialogBuilder.setTitle(R.string.yozo_ui_file_save_rename_title)
                .setView(editText)
                .setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileSaveRenameVDialog.this.dialog.setDialogDismissible(true);
                        callback.cancel();
                    }
                })
                .setPositiveButton(R.string.yozo_ui_str_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The suffix is appended before the existence check, so typing "memo" for
                        // "memo.txt" checks the path "<saveDirectory>/memo.txt".
                        String editFileName = edit.getText().toString() + fileSuffix;
                        if (null != saveDirectory) {
                            String checkFile = saveDirectory + "/" + editFileName;
                            File file = new File(checkFile);
                            boolean exists = file.exists();
                            // On a collision the method returns without marking the dialog
                            // dismissible, so it stays open. The text is selected for replacement
                            // and the confirm button stays disabled until the next edit re-runs
                            // the watcher.
                            if (exists) {
                                edit.selectAll();
                                edit.setBackground(context.getDrawable(R.drawable.vivo_torviria_edittext_textfield_bg_light_bottomline_stroke_bold_5dp_red_rom13_5));
                                renameError.setText(context.getResources().getString(R.string.yozo_ui_file_save_rename_error_exist));
                                renameError.setVisibility(View.VISIBLE);
                                sure.setEnabled(false);
                                return;
                            }
                        }
                        FileSaveRenameVDialog.this.dialog.setDialogDismissible(true);
                        callback.renamed(editFileName);
                    }
                });

        dialog = vDialogBuilder.create();
        dialog.setDialogDismissible(false);
        dialog.setCancelable(false);
        dialog.setAutoTitleScrollable();
        dialog.show();
        // The confirm button is read only after show(), and the watcher is attached last, after
        // setText(fileName). The pre-filled name therefore passes no validation and does not touch
        // sure, and sure is set before any onTextChanged can use it.
        sure = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        edit.setText(fileName);
        edit.setSelectAllOnFocus(true);
        new Handler().postDelayed(this::requestEditFocus, 500);
        imageTextDelAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text goes through the watcher's empty branch, which hides the error
                // and this icon and disables confirm.
                edit.setText("");
            }
        });
        initListener();
    }

    private final TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit leads to one of four outcomes: empty text, text longer than 30, text with
            // a rejected character, or acceptable text. All but the rejected-character case end
            // with confirm enabled or disabled here.
            if (s.length() > 0) {
                imageTextDelAll.setVisibility(View.VISIBLE);
                String e = s.toString();
                if (e.length() > 30) {
                    edit.setBackground(context.getDrawable(R.drawable.vivo_torviria_edittext_textfield_bg_light_bottomline_stroke_bold_5dp_red_rom13_5));
                    renameError.setText(context.getResources().getString(R.string.yozo_ui_file_save_rename_error_tolong));
                    renameError.setVisibility(View.VISIBLE);

                    // A 40-character paste is cut to its first 31 characters and the cursor moves
                    // to the end. Control then falls through to the final line, which leaves
                    // confirm disabled.
                    e = e.substring(0, 31);
                    // The watcher is detached around setText so the replacement text does not
                    // re-enter onTextChanged.
                    edit.removeTextChangedListener(editTextWatcher);
                    edit.setText(e);
                    edit.setSelection(e.length());
                    edit.addTextChangedListener(editTextWatcher);
                } else if (InputCheckUtil.isSpecialChar(e)
                        || InputCheckUtil.containEmojiChar(e)
                        || InputCheckUtil.containCR(e)) {
                    edit.removeTextChangedListener(editTextWatcher);
                    //特殊字符作为特殊情况校验，用户输入一个校验一个
                    e = e.substring(0, start) + e.substring(start + count);
                    edit.setText(e);
                    edit.setSelection(start);
                    edit.addTextChangedListener(editTextWatcher);
                    edit.setBackground(context.getDrawable(R.drawable.vivo_torviria_edittext_textfield_bg_light_bottomline_stroke_bold_5dp_red_rom13_5));
                    renameError.setText(context.getResources().getString(R.string.yozo_ui_file_save_rename_error_illegal));
                    renameError.setVisibility(View.VISIBLE);
                    // Confirm is disabled only when the removal empties the field; otherwise it
                    // keeps its previous state.
                    if (e.length() == 0) {
                        sure.setEnabled(false);
                        imageTextDelAll.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    renameError.setVisibility(View.GONE);
                    edit.setBackground(context.getDrawable(R.drawable.torviria_edittext_textfield_bg_light_bottomline_stroke_bold_5dp_rom13_5));
                    // Text made only of spaces passes the checks but still leaves confirm
                    // disabled.
                    sure.setEnabled(!InputCheckUtil.isAllSpaceCharacter(e));
                    return;
                }

            } else {
                renameError.setVisibility(View.GONE);
                imageTextDelAll.setVisibility(View.GONE);
                edit.setBackground(context.getDrawable(R.drawable.torviria_edittext_textfield_bg_light_bottomline_stroke_bold_5dp_rom13_5));
            }
            // Reached for empty and over-long text, and disables confirm in both cases.
            sure.setEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public interface FileSaveRenameCallback {
        void renamed(String name);

        void cancel();
    }

}
