/*
 * Keeps one shared instance that owns the editor's progress and waiting dialogs: a generic
 * ProgressDialog slot, a modal loading dialog, the file-open dialog, and save, merge, export-PDF
 * and verify dialogs. Each show method builds a dialog, stores it in its own field and shows it.
 * The matching dismiss method closes it and usually clears the field, so callers pair show and
 * dismiss calls on the same slot. Some show methods return early while their slot is still
 * showing, and some do nothing when SystemConfig.IS_DOCUMENT_CONVERSION is set. Delayed closing
 * goes through Handler posts, and the timed loading dialog uses a Timer whose task signals a
 * Handler.
 */
package emo.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrotro.ui.device.ProgressBarStyler;

import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.InputUtil;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.office.base.R;

import emo.simpletext.control.SimpleTextView;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressDialogUtil {

    /**
     * Created on the first Instance() call and reused afterwards; every dialog field below lives
     * on this one object.
     */
    private static ProgressDialogUtil mInstance;

    /**
     * Slot shared by showDialog, showAutoSaveDialog and showTxtSearchDialog, and through
     * showDialog by showSaveDlg, showOpenFileDlg and showSendMailDlg; each of these first calls
     * dismissDlg and then puts a new dialog here.
     */
    private ProgressDialog mDlg;

    // 模态，界面不能响应任何操作
    private Dialog mLoadDlg;

    // 文件加载进度框
    private Dialog newDialog;

    /**
     * Time in milliseconds from System.currentTimeMillis() when showNewDialog last created the
     * open-file dialog.
     */
    long newDialogShowTime;

    // 保存文档进度框
    private Dialog saveDlg;
    /**
     * Phone form of the save dialog; showSaveNewDlg fills either this or saveDlg, so
     * dissmissSaveNewDialog closes both.
     */
    private VDialog vSaveDlg;
    // 文档合并对话框
    private Dialog megerDlg;
    /**
     * Phone form of the merge dialog, filled instead of megerDlg when SystemConfig.PHONE is set.
     */
    private VDialog vMegerDlg;

    // 导出pdf对话框
    private Dialog exportPdfDlg;

    // 文档校验对话框
    private Dialog verifyDialog;

    // 打开文档进度框（显示文件类型图标）
    private OpenFileLoadingDialog loadingDialog;

    /**
     * Default delay in milliseconds for dismissDlgWithDelay and the no-argument dismissNewDlg.
     */
    private final int delayDismiss = 300;

    private ProgressDialogUtil() {
    }

    /**
     * There is no locking, so the first call creates the instance and later calls return the same
     * one.
     */
    public static ProgressDialogUtil Instance() {
        if (mInstance == null) {
            mInstance = new ProgressDialogUtil();
        }
        return mInstance;
    }

    /**
     * The posted runnable reads mDlg when it runs, 300 ms later, so it closes whatever dialog
     * holds the slot at that moment. If building the handler throws, the catch block closes the
     * dialog at once.
     */
    private void dismissDlgWithDelay() {
        Loger.d("dismissDlg");
        try {
            if (mDlg == null)
                return;
            Handler handler = new Handler(mDlg.getContext().getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDlg != null && mDlg.isShowing()) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                }
            }, delayDismiss);
        } catch (Exception e) {
            if (mDlg != null && mDlg.isShowing()) {
                mDlg.dismiss();
                mDlg = null;
            }
            Log.d("yozo", e.toString());
        }
    }

    public void dismissDlg() {
        try {
            if (mDlg == null)
                return;
            // Captures the current dialog so the posted close acts on it even if a show method has
            // already stored a new dialog in mDlg. The field is cleared only if it still holds the
            // captured one.
            final ProgressDialog dlg = mDlg;
            // Posting to the main looper of the dialog's context lets this be called from any
            // thread. The close then runs as a later message, not inside this call.
            Handler handler = new Handler(mDlg.getContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                        if (mDlg == dlg) {
                            mDlg = null;
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Fallback when the handler cannot be built: closes the dialog synchronously instead.
            if (mDlg != null && mDlg.isShowing()) {
                mDlg.dismiss();
                mDlg = null;
            }
            Log.d("yozo", e.toString());
        }

    }

    public void dismissExportPdfDlg() {
        if (exportPdfDlg != null && exportPdfDlg.isShowing()) {
            exportPdfDlg.dismiss();
            exportPdfDlg = null;
        }
    }

    /**
     * Calls dismiss without checking isShowing. mTimeHandler also calls it when the timed loading
     * dialog expires.
     */
    public void dismissLoadingDlg() {
        if (mLoadDlg != null) {
            mLoadDlg.dismiss();
            mLoadDlg = null;
        }
    }

    public void dismissNewDlg() {
        dismissNewDlg(delayDismiss);
    }

    /**
     * delay 不大于 0 时立即关闭，否则延迟关闭
     */
    public void dismissNewDlg(long delay) {
        Loger.d("dismissDlg");
        // Example: dismissNewDlg() waits 300 ms before closing, and dismissNewDlg(0) or any
        // negative delay closes at once.
        if (delay <= 0) {
            if (newDialog != null && newDialog.isShowing()) {
                newDialog.dismiss();
                newDialog = null;
            }
            return;
        }
        // A Handler built with no looper uses the calling thread's looper, so the delayed path
        // must be called on a thread that has one.
        final Handler handler = new Handler();
        // Captured for the same reason as in dismissDlg. A dialog opened by showNewDialog during
        // the delay is not cleared from newDialog.
        final Dialog dlg = newDialog;
        Runnable dismissNewDialogRun = new Runnable() {
            @Override
            public void run() {
                if (dlg != null && dlg.isShowing()) {
                    dlg.dismiss();
                    if (newDialog == dlg) {
                        newDialog = null;
                    }
                }
            }
        };
        handler.postDelayed(dismissNewDialogRun, delay);
    }

    public void dismissVerifyDialog() {
        if (verifyDialog != null) {
            verifyDialog.dismiss();
            verifyDialog = null;
        }
    }

    public void dissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void dissmissMegeringDialog() {
        if (megerDlg != null) {
            megerDlg.dismiss();
            megerDlg = null;
        }
        if (vMegerDlg != null) {
            vMegerDlg.dismiss();
            vMegerDlg = null;
        }
    }

    public void dissmissSaveNewDialog() {
        if (saveDlg != null) {
            saveDlg.dismiss();
            saveDlg = null;
        }
        if (vSaveDlg != null) {
            vSaveDlg.dismiss();
            vSaveDlg = null;
        }
    }

    public Dialog getExportPdfDlg() {
        return exportPdfDlg;
    }

    public Dialog getMegerDlg() {
        return megerDlg;
    }

    public Dialog getNewDialog() {
        return newDialog;
    }

    /**
     * Only a showing dialog is updated; otherwise the message is dropped.
     */
    public void setMessage(String msg) {
        if (mDlg != null && mDlg.isShowing()) {
            mDlg.setMessage(msg);
        }
    }

    public void showAutoSaveDialog(Context context, String msg) {

        // dismissDlg only posts the close of the old dialog. Because that runnable holds its own
        // reference, the new dialog stored in mDlg below stays untouched.
        dismissDlg();
        if (!SystemConfig.IS_DOCUMENT_CONVERSION) {
            mDlg = new ProgressDialog(context, R.style.yozo_ui_autosave_dialog);
            View view = LayoutInflater.from(context).inflate(R.layout._phone_autosave_dialog, null);
            TextView showText = view.findViewById(R.id._phone_reprogressdialog_top);
            showText.setText(msg);
            mDlg.show();
            // The content view is set after show(), so the inflated layout replaces the dialog's
            // own views.
            mDlg.setContentView(view);
            if (SystemConfig.PHONE) {
                ProgressBar progressbar = view.findViewById(R.id.yozo_id_auto_cycle);
                ProgressBarStyler.applyVigourStyle(progressbar);
            }
            mDlg.setIndeterminate(true);
            mDlg.setCancelable(false);
            final ProgressDialog odd = mDlg;
            DialogInterface.OnShowListener sl = new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    ((TextView) odd.findViewById(android.R.id.message)).setTextSize(18);
                }
            };
            mDlg.setOnShowListener(sl);
        }
    }

    public void showDialog(Context context, String msg) {
        dismissDlg();
        // Unlike the other mDlg methods, this one also shows nothing while MainApp reports a PDF
        // export in progress.
        if (!SystemConfig.IS_DOCUMENT_CONVERSION && !MainApp.getInstance().isExportPdf()) {
            mDlg = new ProgressDialog(context, R.style.yozo_ui_loading_dialog);
            View view = LayoutInflater.from(context).inflate(R.layout._phone_autocycle1, null);
            mDlg.show();
            mDlg.setContentView(view);
            if (SystemConfig.PHONE) {
                ProgressBar progressbar = view.findViewById(R.id.yozo_id_auto_cycle);
                ProgressBarStyler.applyVigourStyle(progressbar);
            }
            mDlg.setIndeterminate(true);
            mDlg.setCancelable(false);
            final ProgressDialog odd = mDlg;
            DialogInterface.OnShowListener sl = new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    ((TextView) odd.findViewById(android.R.id.message)).setTextSize(18);
                }
            };
            mDlg.setOnShowListener(sl);
        }
    }

    public void showExportPdfDlg(Context context) {
        // Only one export dialog at a time; a call while it is showing is ignored.
        if (exportPdfDlg != null && exportPdfDlg.isShowing()) {
            return;
        }
        // On phones the Vigour-style dialog is used, and its cancel button asks MainApp to cancel
        // the export. Elsewhere a non-cancelable ExportPdfLoadingDialog is used.
        if (SystemConfig.PHONE) {
            exportPdfDlg = new ExportPdfLoadingVDialog(context, new ExportPdfLoadingVDialog.Callback() {
                @Override
                public void onCancelClicked() {
                    if (MainApp.getInstance() != null) {
                        MainApp.getInstance().cancelExportPdf();
                    }
                }
            }).showExportPdfLoadingVDialog();
        } else {
            exportPdfDlg = new ExportPdfLoadingDialog(context);
            exportPdfDlg.setCancelable(false);
            exportPdfDlg.show();
        }
    }

    public void showExportPdfDlg(Context context, ExportPdfLoadingVDialog.Callback callback) {
        if (exportPdfDlg != null && exportPdfDlg.isShowing()) {
            return;
        }
        // Same as the overload above, but the phone dialog is also chosen when
        // DeviceInfo.isPhone() is true, and the caller supplies the cancel callback.
        if (SystemConfig.PHONE || DeviceInfo.isPhone()) {
            exportPdfDlg = new ExportPdfLoadingVDialog(context, callback).showExportPdfLoadingVDialog();
        } else {
            exportPdfDlg = new ExportPdfLoadingDialog(context);
            exportPdfDlg.setCancelable(false);
            exportPdfDlg.show();
        }
    }

    public void showLoadingDialog(Context context, int title, int fileTypeIcon) {

        // title and fileTypeIcon are resource ids, set on the dialog's title view and icon view
        // before showing. Each call builds a new dialog.
        loadingDialog = new OpenFileLoadingDialog(context);
        loadingDialog.getTitle().setText(title);
        loadingDialog.getFileTypeIcon().setImageResource(fileTypeIcon);
        loadingDialog.show();
    }

    public void showLoadingDlg(Context context, String msg) {
        Loger.d("dismissDlg");
        // While a loading dialog is showing, a new call changes nothing, including its message.
        if (mLoadDlg != null && mLoadDlg.isShowing())
            return;
        View customerLoadingView = View.inflate(context, R.layout.yozo_ui_loading_layout, null);
        mLoadDlg = new Dialog(context, R.style.yozo_ui_dialog_style);
        // The decor view is disabled so the modal window does not respond to input.
        View decView = mLoadDlg.getWindow().getDecorView();
        if (decView != null)
            decView.setEnabled(false);
        TextView contentText = customerLoadingView.findViewById(R.id.text_content);
        // With a null msg the layout's default text stays.
        if (msg != null)
            contentText.setText(msg);

        mLoadDlg.setContentView(customerLoadingView);
        if (SystemConfig.PHONE) {
            if (decView != null) {
                // The progress bar is looked up through the decor view, which holds the layout
                // only after the setContentView above.
                ProgressBar progressbar = decView.findViewById(R.id.yozo_id_auto_cycle);
                ProgressBarStyler.applyVigourStyle(progressbar);
            }
        }
        mLoadDlg.setCancelable(false);
        mLoadDlg.setCanceledOnTouchOutside(false);
        mLoadDlg.show();
    }

    /**
     * Shared between the timed showLoadingDlg and mTimeHandler, which cancels and clears it.
     */
    private Timer mTimer;

    /**
     * Shows the loading dialog, then schedules a task that fires after delay ms. The task runs on
     * the Timer's own thread, so it only sends a message. mTimeHandler closes the dialog and
     * cancels the Timer, so the repeating schedule in effect fires once. Timer.schedule rejects a
     * zero or negative period, so delay must be positive. A second call before expiry reuses the
     * Timer, and the first firing cancels everything.
     */
    public void showLoadingDlg(Context context, final String msg, long delay) {
        if (mTimer == null)
            mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mTimeHandler.sendEmptyMessage(0);
            }
        };
        showLoadingDlg(context, msg);
        mTimer.schedule(task, delay, delay);
    }

    @SuppressLint("HandlerLeak")
    private Handler mTimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissLoadingDlg();
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            super.handleMessage(msg);
        }

        ;
    };

    public void showMegerDlg(Context context) {
        // The phone path builds a new VDialog on every call. Only the other path skips when a
        // merge dialog is already showing.
        if (SystemConfig.PHONE) {
            VDialogBuilder vb = new VDialogBuilder(context, -1);
            vb.setVigourLoadingLayout(context.getString(R.string.a0000_megering));
            vMegerDlg = vb.create();
            vMegerDlg.setCancelable(false);
            vMegerDlg.setCanceledOnTouchOutside(false);
            vMegerDlg.show();
        } else {
            if (megerDlg != null && megerDlg.isShowing())
                return;
            megerDlg = new Dialog(context, R.style.yozo_ui_dialog_style);
            View decView = megerDlg.getWindow().getDecorView();
            if (decView != null)
                decView.setEnabled(false);

            megerDlg.setContentView(R.layout.yozo_ui_megering_dialog_pad);
            megerDlg.setCancelable(false);
            megerDlg.setCanceledOnTouchOutside(false);
            megerDlg.show();
        }
    }

    public void showNewDialog(Context context, String fileName) {
        showNewDialog(context, fileName, null, null);
    }

    public void showNewDialog(Context context, String fileName, OpenFileLoadingDialog.CallBack callBack) {
        showNewDialog(context, fileName, null, callBack);
    }

    public void showNewDialog(Context context, String fileName, String format) {
        showNewDialog(context, fileName, format, null);
    }

    /**
     * Keeps a showing open-file dialog when the new name contains the old name without its
     * extension. For example, showing "report.docx" and then a call with "report.docx" gives
     * oldName "report", so the dialog stays and only a non-null callBack is swapped in. When a
     * dialog is showing, fileName must not be null. A name whose only dot is at index 0 is
     * compared whole, because oldPoint must be above 0.
     */
    public void showNewDialog(Context context, String fileName, String format, OpenFileLoadingDialog.CallBack callBack) {
        if (SystemConfig.IS_DOCUMENT_CONVERSION) {
            return;
        }
        if (newDialog != null && newDialog.isShowing()) {
            if (newDialog instanceof OpenFileLoadingDialog) {
                String oldName = ((OpenFileLoadingDialog) newDialog).getFileName();
                int oldPoint = oldName.lastIndexOf(".");
                if (oldPoint > 0) oldName = oldName.substring(0, oldPoint);

                if (fileName.contains(oldName)) {
                    if (callBack != null) {
                        ((OpenFileLoadingDialog) newDialog).setCallBack(callBack);
                    }
                    return;
                }
            }
        }
        // Any other old dialog is closed before the new one replaces it, so only one open-file
        // dialog is tracked.
        if (newDialog != null) {
            newDialog.dismiss();
            newDialog = null;
        }
        newDialog = new OpenFileLoadingDialog(context, fileName, format);
        newDialog.setCancelable(false);
        ((OpenFileLoadingDialog) newDialog).setCallBack(callBack);
        newDialog.show();
        newDialogShowTime = System.currentTimeMillis();
    }

    public void showOpenFileDlg(Context context, final Handler handler) {
        // Shows the generic mDlg dialog with the open-file message. dismissDlg closes it.
        showDialog(context, context.getResources().getString(R.string.a0000_openfile_progress));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mDlg) {
                }
            }
        }, 5000);

    }

    // 选区较大时显示等待框并隐藏输入法
    public boolean showRevisionWaiting(SimpleTextView editorView) {
        if (editorView == null) {
            return false;
        }
        // The action value is cast and unboxed, so it must be a non-null Boolean.
        boolean isOpenProtected = (Boolean) MainApp.getInstance().getActionValue(510);
        if (isOpenProtected) {
            long start = editorView.getSelectionStart();
            long end = editorView.getSelectionEnd();
            // The selection length decides the wait. For example, selection 0..12000 gives 12000,
            // which is above 5000, so the timed loading dialog is shown for 12000 / 5 = 2400 ms.
            // The input method is then hidden and the method returns true. A 3000-character
            // selection returns false and shows nothing.
            long fileSize = end - start;
            long maxSize = 5 * 1000;
            if (fileSize > maxSize) {
                long showTime = fileSize / 5;
                showLoadingDlg(editorView.getContext(), null, showTime);
                InputUtil.hideInput(editorView.getContext(), editorView);
                return true;
            }
        }
        return false;
    }

    public void showSaveDlg(Context context) {
        String str = context.getResources().getString(R.string.a0000_savefile_progress);
        // Uses the generic mDlg slot, so dismissDlg closes it.
        showDialog(context, str);
    }

    public void showSaveNewDlg(Context context) {
        if (SystemConfig.PHONE) {
            // Each call creates a new dialog without checking for one already showing.
            // dissmissSaveNewDialog closes whichever form was created.
            VDialogBuilder vb = new VDialogBuilder(context, -1);
            vb.setVigourLoadingLayout(context.getString(R.string.a0000_file_saving));
            vSaveDlg = vb.create();
            vSaveDlg.setCancelable(false);
            vSaveDlg.setCanceledOnTouchOutside(false);
            vSaveDlg.show();
        } else {
            saveDlg = new Dialog(context, R.style.yozo_ui_dialog_style);
            View decView = saveDlg.getWindow().getDecorView();
            if (decView != null)
                decView.setEnabled(false);

            saveDlg.setContentView(R.layout.yozo_ui_saveing_dialog_pad);
            saveDlg.setCancelable(false);
            saveDlg.setCanceledOnTouchOutside(false);
            saveDlg.show();
        }
    }

    public void showSendMailDlg(Context context) {
        String str = context.getResources().getString(R.string.a0000_megering);
        // Goes through showDialog, so this dialog is also suppressed during PDF export and closed
        // by dismissDlg.
        showDialog(context, str);
    }

    public void showTxtSearchDialog(Context context, String msg) {
        dismissDlg();
        if (!SystemConfig.IS_DOCUMENT_CONVERSION) {
            // Same construction as showDialog, but without the PDF-export check.
            mDlg = new ProgressDialog(context, R.style.yozo_ui_loading_dialog);
            View view = LayoutInflater.from(context).inflate(R.layout._phone_autocycle1, null);
            mDlg.show();
            mDlg.setContentView(view);
            if (SystemConfig.PHONE) {
                ProgressBar progressbar = view.findViewById(R.id.yozo_id_auto_cycle);
                ProgressBarStyler.applyVigourStyle(progressbar);
            }
            mDlg.setIndeterminate(true);
            mDlg.setCancelable(false);
            final ProgressDialog odd = mDlg;
            DialogInterface.OnShowListener sl = new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    ((TextView) odd.findViewById(android.R.id.message)).setTextSize(18);
                }
            };
            mDlg.setOnShowListener(sl);
        }
    }

    public void showVirifyDialog(Context context) {
        // At most one verify dialog is tracked, and nothing is shown during PDF export. The field
        // is cleared only by dismissVerifyDialog, so further calls do nothing until then.
        if (verifyDialog != null || (MainApp.getInstance() != null && MainApp.getInstance().isExportPdf())) {
            return;
        } else {
            if (SystemConfig.PHONE) {
                verifyDialog = new YozoVerifyVDialog(context).showVerifyVDialog();
            } else {
                verifyDialog = new Dialog(context, R.style.yozo_ui_dialog_style);
                View decView = verifyDialog.getWindow().getDecorView();
                if (decView != null)
                    decView.setEnabled(false);

                verifyDialog.setContentView(R.layout.yozo_ui_loading_layout);
                if (SystemConfig.PHONE) {
                    ProgressBar progressbar = verifyDialog.findViewById(R.id.yozo_id_auto_cycle);
                    ProgressBarStyler.applyVigourStyle(progressbar);
                }
                verifyDialog.setCancelable(false);
                verifyDialog.setCanceledOnTouchOutside(false);
                verifyDialog.show();
            }
        }

    }
}
