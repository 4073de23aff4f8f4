/*
 * Shows a rename prompt for saving a file, pre-filled with the name minus its extension, and
 * reports the user's choice through a callback. The constructor splits the name into base and
 * suffix. onCreateView fills the edit box and wires OK and Cancel. OK validates the base name with
 * confirmFileName, re-appends the suffix, dismisses and calls renamed. onStart and onViewCreated
 * fix the window at the bottom, make it non-cancelable and focus the edit box after a short delay.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.InputCheckUtil;
import com.syrotro.utils.VivoPhoneToolsUtil;

import java.util.Objects;

public class FileSaveRenameDialog extends DialogFragment {

    private final FileSaveRenameCallback callback;
    private final String fileName;
    private final String fileSuffix;

    private View rootView = null;

    /**
     * Splits at the last dot: for "report.docx" the editable part is "report", and ".docx" is kept
     * to be re-appended on OK. A name with no dot makes lastIndexOf return -1, and substring then
     * throws StringIndexOutOfBoundsException.
     */
    public FileSaveRenameDialog(String fileName, FileSaveRenameCallback callback) {
        this.callback = callback;
        int indexOfPoint = fileName.lastIndexOf(".");
        this.fileSuffix = fileName.substring(indexOfPoint);
        this.fileName = fileName.substring(0, indexOfPoint);
    }

    /**
     * Checks run in a fixed order and only the first failure is shown, as a toast. A 150-character
     * name that also has an emoji gets the too-long message. Exactly 100 characters passes.
     * Returns true only when no check matches.
     */
    protected boolean confirmFileName(String name) {
        int showMessageRes = 0;
        if (name != null && name.length() > 100) {
            showMessageRes = R.string.yozo_ui_filenmae_tolong;
        } else if (name == null || name.length() <= 0) {
            showMessageRes = R.string.yozo_ui_filenmae_not_null;
        } else if (InputCheckUtil.isSpecialChar(name)
                || InputCheckUtil.containEmojiChar(name)
                || InputCheckUtil.containCR(name)) {
            showMessageRes = R.string.yozo_ui_filenmae_illeagal;
        } else {
            return true;
        }
        Toast.makeText(getContext(), getString(showMessageRes), Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置窗口动画
        Objects.requireNonNull(getDialog()).getWindow().getAttributes().windowAnimations = R.style.permissionDialogAnimation;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.yozo_ui_layout_phone_file_save_rename, null);

        EditText etFileName = rootView.findViewById(R.id.yozo_ui_file_save_name_edit);
        etFileName.setText(fileName);

        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback the OK button does nothing: no validation and no dismissal.
                boolean canCallback = callback != null;

                if (canCallback) {
                    String editFileName = ((EditText) rootView.findViewById(R.id.yozo_ui_file_save_name_edit)).getText().toString();
                    boolean inputLegality = confirmFileName(editFileName);
                    if (inputLegality) {
                        // The constructor's suffix is re-attached, so the callback receives a full
                        // name such as "report2.docx".
                        editFileName = editFileName + fileSuffix;
                        dismiss();
                        callback.renamed(editFileName);
                    }
                }
            }
        });
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always closes the dialog, even with no callback set.
                FileSaveRenameDialog.this.dismiss();
                if (null != callback) {
                    callback.cancel();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //设置弹出窗口与屏幕同宽，贴住底部
        WindowManager.LayoutParams params = Objects.requireNonNull(getDialog()).getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);

        final EditText view = rootView.findViewById(R.id.yozo_ui_file_save_name_edit);

        // Together with the delayed focus request below, this highlights the whole pre-filled name
        // once focus arrives after 500 ms, so typing replaces it.
        view.setSelectAllOnFocus(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
            }
        }, 500);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back key and outside taps cannot close the dialog; only the OK and Cancel handlers
        // dismiss it.
        setCancelable(false);
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);

        TextView textView = rootView.findViewById(R.id.yozo_ui_file_save_rename_title);
        VivoPhoneToolsUtil.setFontWeight(textView, 75);

        TextView textViewOk = rootView.findViewById(R.id.btn_ok);
        VivoPhoneToolsUtil.setFontWeight(textViewOk, 70);

        TextView textViewCancel = rootView.findViewById(R.id.btn_cancel);
        VivoPhoneToolsUtil.setFontWeight(textViewCancel, 70);
    }

    /**
     * renamed gets the validated name with its original suffix, after dismiss has been called;
     * cancel follows dismissal from the Cancel button.
     */
    public interface FileSaveRenameCallback {
        void renamed(String name);

        void cancel();
    }

}
