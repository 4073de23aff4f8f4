/*
 * A bottom-anchored dialog for renaming a file: it shows the current name without its extension in
 * an editable field and the file type as a separate read-only label. The constructor inflates the
 * layout and sets width, gravity and animation; onCreate then wires the sure and cancel buttons
 * and fills both fields. Every click goes through onClick, which passes the view id and the
 * entered name, or an empty string, to the callback inherited from BaseDialog.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.syrotro.ui.dialog.LanguageUtil;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.FileUtils;

public class FileRenameBottomDialog extends BaseDialog {

    private View contentView;
    private String mFileName;
    private EditText documentName;
    private TextView documentType;
    private Context mContext;

    public FileRenameBottomDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The content view is inflated here, before onCreate runs, because onCreate looks up its child
     * views in it. The name passed in is kept for filling the field later.
     */
    public FileRenameBottomDialog(@NonNull Context context, int themeResId, String fileName) {
        super(context, themeResId);
        mFileName = fileName;
        mContext = context;
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.yozo_ui_dialog_file_rename, null);
        setContentView(contentView);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The dialog takes the full screen width minus 100 pixels, so on a 1080-pixel-wide screen
        // it is 980 pixels wide.
        params.width = context.getResources().getDisplayMetrics().widthPixels - 100;
        contentView.setLayoutParams(params);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);
    }

    @Override
    public void onClick(View v) {
        Callback callback;
        int id;
        String tag;
        if (v.getId() == R.id.sure){
            // A name made only of spaces counts as empty and triggers the toast, but a non-blank
            // name is passed on with its surrounding spaces intact.
            if (documentName.getText() != null && !documentName.getText().toString().trim().isEmpty())
            {
                callback = this.callback;
                id = v.getId();
                tag = documentName.getText().toString();
            }else
            {
                Toast.makeText(mContext, mContext.getString(R.string.file_name_is_not_empty), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else {
            // Every other click, including cancel, reports an empty tag, so the callback must tell
            // the actions apart by the id.
            callback = this.callback;
            id = v.getId();
            tag = "";
        }
        callback.onCall(id, tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        documentName = contentView.findViewById(R.id.edit_text);
        documentType = contentView.findViewById(R.id.file_type);

        // The name must contain a period. For "report.v2.docx" the field shows "report.v2", and
        // the next line puts the cursor after its 9 characters.
        documentName.setText(mFileName.substring(0,mFileName.lastIndexOf(".")));
        documentName.setSelection(mFileName.substring(0,mFileName.lastIndexOf(".")).length());

        // In Chinese the period is placed after the type label, as in "DOC.", and before it
        // otherwise.
        boolean zh = LanguageUtil.isChinese();

        // The value -1 shows "EPUB" in both languages. Any value other than 1, 2, 3, 5 or 6 leaves
        // the label's layout text unchanged.
        int type = FileUtils.enableFileType(mFileName);
        if (type != -1){
            switch (type){
                case 1:
                    documentType.setText(zh ? "DOC." : ".DOC");
                    break;
                case 2:
                    documentType.setText(zh ? "XLS." : ".XLS");
                    break;
                case 3:
                    documentType.setText(zh ? "PPT." : ".PPT");
                    break;
                case 5:
                    documentType.setText(zh ? "PDF." : ".PDF");
                    break;
                case 6:
                    documentType.setText(zh ? "TXT." : ".TXT");
                    break;
            }
        }else {
            documentType.setText("EPUB");
        }
    }
}
