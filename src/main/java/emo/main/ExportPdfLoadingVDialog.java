/*
 * Builds and shows a non-cancelable loading dialog for PDF export with a title, loading text and a
 * cancel button. It returns the shown dialog so the caller can close it later.
 */
package emo.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.office.base.R;

/**
 * description ： VDialog 版本的加载导出pdf的弹窗
 */
public class ExportPdfLoadingVDialog {
    private static final String TAG = "PdfExport";
    private Context context;
    private Callback callback;

    /**
     * Leaves context and callback null; showExportPdfLoadingVDialog needs the two-argument
     * constructor.
     */
    public ExportPdfLoadingVDialog() {
    }

    public ExportPdfLoadingVDialog(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Neither back presses nor outside touches close the dialog. The cancel button forwards to the
     * callback, which must therefore be non-null.
     */
    public Dialog showExportPdfLoadingVDialog() {
        //处理Dialog
        VDialogBuilder vDialogBuilder = new VDialogBuilder(this.context, -1);
        vDialogBuilder.setTitle(R.string.yozo_ui_export_pdf_now_title)
                .setVigourLoadingLayout(context.getString(R.string.yozo_ui_export_pdf_now_tips))           //设置内容区域弹框
                .setNegativeButton(R.string.yozo_ui_export_pdf_cancel, (DialogInterface dialog, int which) -> {
                    //点击取消时，回调到外层进行逻辑处理
                    callback.onCancelClicked();
                });

        VDialog vDialog = vDialogBuilder.create();
        vDialog.setCancelable(false);
        vDialog.setCanceledOnTouchOutside(false);
        vDialog.show();
        return vDialog;
    }

    public interface Callback {
        void onCancelClicked();
    }

}
