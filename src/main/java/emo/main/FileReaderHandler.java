/*
 * Opens a document and relays the open process between the UI and an in-process FileReaderService.
 * readFile records the path, type and read-only state, then either sends the service a Messenger
 * request or, for new files and near-empty template-type files, opens a template on a worker
 * thread. Both routes deliver their results to ViewHandler, which drives the FileReadCallback, the
 * progress dialogs and the password dialogs. Password dialogs send the typed text to the service,
 * keyed by the path hash, and get the verdict through the stored passwordChecked listener.
 * readFile must run before any other call, because the other calls use the path, the service
 * messenger and the callback it stores.
 */
package emo.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AwManager;

import com.torviria.widget.dialog.VigourDialogBuilder;
import com.syrotro.office.base.R;
import com.syrotro.utils.WriteActionLog;

import doc.model.api.Document2;
import emo.doors.DoorsWorkbook;
import emo.simpletext.control.TextControl;

import java.io.File;

public class FileReaderHandler {

    /**
     * Delay in milliseconds before the loading dialog is dismissed, after the view has been
     * created and its first draw has been requested from the service.
     */
    private static final int DISMISS_DIALOG_DELAY_SHORT = 100;
    private static final int DISMISS_DIALOG_DELAY_LONG = 5000;
    /**
     * Starts as the type passed to readFile and is overwritten by the type in each open result;
     * type 42 is rewritten to 24 before the first request.
     */
    private int msFileType;
    private Context mContext;
    private boolean mIsReadOnly;// 打开方式只读
    private boolean hasEditPassword;//软件内部的编辑密码

    private String mFilePath;
    private Handler mUIHandler;
    /**
     * Messenger of the in-process service; all requests go through it, so it is null until
     * readFile binds the service and again after dispose.
     */
    private Messenger mServiceMsger;
    /**
     * Wraps mUIHandler and rides on every request as replyTo, so the service's replies land in
     * ViewHandler.handleMessage.
     */
    private Messenger mReceiveReplyMsger;
    private FileReaderService mFileReaderService;
    private FileReadCallback mFileReadCallback;
    /**
     * Set to true only while message 264 builds the view, so callers can tell that onCreateView is
     * still in progress.
     */
    private boolean isCreatingView;
    /**
     * New files skip the service entirely and are built from a template on a worker thread; this
     * flag also suppresses action 862 when the result arrives.
     */
    private boolean mIsNewFile;

    public FileReaderHandler(Context context) {
        mContext = context;
    }

    /**
     * Packs the path-hash key into arg1, the file type into arg2 and the payload into obj. Any
     * failure, including a null service messenger before readFile or after dispose, is printed and
     * the request is dropped, so callers get no error back.
     */
    private void sendServiceMsg(int msgId, int key, int fileType, Object obj) {

        Message msg = Message.obtain(null, msgId);

        msg.arg1 = key;
        msg.arg2 = fileType;
        msg.obj = obj;
        // Without replyTo the service would have no way to answer, and no result, password verdict
        // or error would reach ViewHandler.
        msg.replyTo = mReceiveReplyMsger;

        try {
            mServiceMsger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for a password on the generic dialog. OK sends request 283 with the typed text, and
     * Cancel tells the listener. Because the dialog becomes passwordChecked, the next password
     * result that ViewHandler handles calls onPasswordChecked on it.
     */
    public void checkFilePassword(String filePath, final NewPasswordDialog.OnPasswordCheckedLister lister) {
        NewPasswordDialog dlg = new NewPasswordDialog(mContext,
                new NewPasswordDialog.InputPasswordListener() {
                    @Override
                    public void cancelClicked() {
                        if (lister != null)
                            lister.onEditPasswordCanceled();
                    }

                    @Override
                    public void okClicked(String input) {

                        // The key comes from the path stored by readFile, not from the filePath
                        // argument, so it matches the key of the original open request.
                        sendServiceMsg(283, mFilePath.hashCode(), msFileType,
                                input);
                    }

                    @Override
                    public void readOnlyClicked() {

                    }
                }, 1, filePath, "vivo");
        dlg.show();
        // The dialog is registered as the result receiver only after it is shown. A verdict always
        // needs a round trip to the service first, so it cannot arrive before registration.
        setPasswordChecked(dlg);
        dlg.setListener(lister);
    }

    /**
     * Tablet-style variant of checkFilePassword. It is built on the activity held by MainApp,
     * which must be an AppCompatActivity because the dialog is shown through its support fragment
     * manager.
     */
    public void checkPadFilePassword(String filePath, final OpenPasswordPadDialog.OnPasswordCheckedLister lister) {
        OpenPasswordPadDialog dlg = new OpenPasswordPadDialog(MainApp.getInstance().getActivity(),
                new OpenPasswordPadDialog.Callback() {
                    @Override
                    public void passwordSure(String input) {
                        sendServiceMsg(283, mFilePath.hashCode(), msFileType,
                                input);
                    }

                    @Override
                    public void passwordCancel() {
                        if (lister != null)
                            lister.onEditPasswordCanceled();
                    }
                }
        );
        // Unlike the generic variant, the dialog is registered before it is shown.
        setPasswordChecked(dlg);
        dlg.setListener(lister);
        dlg.show(((AppCompatActivity) MainApp.getInstance().getActivity()).getSupportFragmentManager(), "");
    }

    /**
     * Phone-style variant. It sends the same request 283 and routes the verdict the same way
     * through passwordChecked.
     */
    public void checkPhoneFilePassword(String filePath, final OpenPasswordPhoneVDialog.OnPasswordCheckedLister listener) {
        OpenPasswordPhoneVDialog dlg = new OpenPasswordPhoneVDialog(MainApp.getInstance().getActivity(),
                new OpenPasswordPhoneVDialog.Callback() {
                    @Override
                    public void passwordSure(String input) {
                        sendServiceMsg(283, mFilePath.hashCode(), msFileType,
                                input);
                    }

                    @Override
                    public void passwordCancel() {
                        if (listener != null)
                            listener.onEditPasswordCanceled();
                    }
                }
        );
        setPasswordChecked(dlg);
        dlg.setListener(listener);
        dlg.showOpenPasswordVDialog();
    }

    /**
     * Holds the last password dialog registered. Each new dialog replaces the previous one, and
     * the field is not cleared after a verdict, so later results go to the same dialog.
     */
    passwordChecked passwordChecked;

    public void setPasswordChecked(passwordChecked lister) {
        this.passwordChecked = lister;
    }

    public passwordChecked getPasswordChecked() {
        return this.passwordChecked;
    }

    /**
     * Receives the service's verdict: true for messages 291 and 292, false for 280 and 284.
     */
    public interface passwordChecked {
        void onPasswordChecked(boolean success);
    }

    /**
     * Handles every reply from the service and from the readFile worker thread. The no-argument
     * Handler constructor binds it to the Looper of the thread that calls readFile, so all
     * callbacks and dialogs run there.
     */
    private class ViewHandler extends Handler {
        int waterMarkColor = 0;
        int waterMarkSize = 0;
        String waterMarkText = null;
        boolean isTiled = false;

        public ViewHandler(String waterMarkText, int waterMarkColor, int waterMarkSize, boolean isTiled) {
            this.waterMarkText = waterMarkText;
            this.waterMarkColor = waterMarkColor;
            this.waterMarkSize = waterMarkSize;
            this.isTiled = isTiled;
        }

        @Override
        public void handleMessage(Message msg) {
            // An exception in any case is printed and swallowed, so one malformed message cannot
            // stop the handler; the rest of that case is skipped.
            try {
                switch (msg.what) {
                    // A complete open result, from the service or from the worker thread. The
                    // callback gets the type, the view, a layout refresh and the end notification
                    // in that order, and then both progress dialogs are closed.
                    case 256:
                        WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_SUCCEED", "");

                        // Messages from the worker thread never set arg1, so onFileEnd below
                        // receives 0 for them.
                        FileHelper.OpenFileResult result = (FileHelper.OpenFileResult) msg.obj;

                        msFileType = result.fileType;
                        if (mFileReadCallback != null) {
                            mFileReadCallback.setFileType(msFileType);
                            mFileReadCallback.setRealFileType(result.realFileType);
                        }

                        // Only types 4, 28 and 32 keep TextControl's sheet table; every other type
                        // has it disposed before the new view is built.
                        if (msFileType != 4 && msFileType != 28 && msFileType != 32) {
                            TextControl.getInstance().disposeSheetTable();
                        }
                        // The worker thread's new-file branch can deliver a result whose binder is
                        // null, hence this check.
                        if (result.binder != null) {
                            result.binder.setReadOnly(mIsReadOnly);
                        }
                        if (mFileReadCallback != null) {
                            mFileReadCallback.onCreateView(result.binder, null);
                            mFileReadCallback.onRefreshLayout();
                            mFileReadCallback.onFileEnd(msg.arg1);
                        }

                        ProgressDialogUtil.Instance().dismissNewDlg();
                        ProgressDialogUtil.Instance().dismissDlg();
                        if (!mIsNewFile)
                            YozoApplication.getInstance().performActionFromApplication(862, null);
                        break;
                    // Opening the template for a new file failed. Whichever option the user picks
                    // on the error dialog posts 259 to this handler, which closes the file.
                    case 276:
                        WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_TEMPLATE_FAILED", "");
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        AwManager.showErrorWithListener(mContext, "w10630", new AwManager.OnChooseListener() {
                            @Override
                            public void onChoose(int which) {
                                sendEmptyMessage(259);
                            }
                        });
                        break;
                    // The file needs an open password. In conversion mode no UI is shown and -2
                    // goes to the open callback. Otherwise a phone or tablet dialog sends the text
                    // as request 279 while a verification dialog is shown, and Cancel posts 259.
                    case 278:
                        WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_SHOW_OPENPASSWORD_DIALOG", "");
                        if (SystemConfig.IS_DOCUMENT_CONVERSION) {
                            if (MainApp.getInstance().getOpenCallback() != null)
                                MainApp.getInstance().getOpenCallback().openFileResult(-2);
                        } else {

                            if (SystemConfig.PHONE) {
                                OpenPasswordPhoneVDialog phoneDialog = new OpenPasswordPhoneVDialog(MainApp.getInstance().getActivity(),
                                        new OpenPasswordPhoneVDialog.Callback() {
                                            @Override
                                            public void passwordSure(String input) {
                                                ProgressDialogUtil.Instance().showVirifyDialog(mContext);
                                                sendServiceMsg(279, mFilePath.hashCode(), msFileType,
                                                        input);
                                            }

                                            @Override
                                            public void passwordCancel() {
                                                sendEmptyMessage(259);
                                            }
                                        });
                                // Registered so that the verdict of request 279 (291 on success,
                                // 280 on failure) reaches this dialog.
                                setPasswordChecked(phoneDialog);
                                phoneDialog.showOpenPasswordVDialog();
                            } else {
                                OpenPasswordPadDialog padDialog = new OpenPasswordPadDialog(MainApp.getInstance().getActivity(),
                                        new OpenPasswordPadDialog.Callback() {
                                            @Override
                                            public void passwordSure(String input) {
                                                ProgressDialogUtil.Instance().showVirifyDialog(mContext);
                                                sendServiceMsg(279, mFilePath.hashCode(), msFileType,
                                                        input);
                                            }

                                            @Override
                                            public void passwordCancel() {
                                                sendEmptyMessage(259);
                                            }
                                        });
                                setPasswordChecked(padDialog);
                                padDialog.show(((AppCompatActivity) MainApp.getInstance().getActivity()).getSupportFragmentManager(), "");
                            }
                            if (mFileReadCallback != null)
                                mFileReadCallback.hasOpenPassword();
                        }
                        break;
                    // An edit password was found, so the file is forced read-only and request 260
                    // continues the open. Unlike most cases, the callback is used here without a
                    // null check.
                    case 282:
                        WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_SHOW_EDITPASSWORD_DIALOG", "");
                        mIsReadOnly = true;
                        mFileReadCallback.hasEditPassword();
                        sendServiceMsg(260, mFilePath.hashCode(), msFileType, null);
                        break;
                    // The service has a parsed model. The binder is marked read-only if needed and
                    // handed to the callback together with the Document2 in obj. A returned pane
                    // triggers request 263; a null pane posts 285 with no payload, which reports
                    // generic error 0.
                    case 264:
                        WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_CREATVIEW", "");
                        isCreatingView = true;
                        FileHelper.OpenFileResult result2 = (FileHelper.OpenFileResult) msg.obj;
                        msFileType = result2.fileType;
                        if (mFileReadCallback != null) {
                            mFileReadCallback.setFileType(msFileType);
                        }
                        if (msFileType != 4 && msFileType != 28 && msFileType != 32) {
                            TextControl.getInstance().disposeSheetTable();
                        }

                        result2.binder.setReadOnly(mIsReadOnly);
                        ApplicationPane applicationPane = mFileReadCallback.onCreateView(result2.binder, (Document2) result2.obj);

                        // Conversion mode only builds the view: no draw request is sent and no
                        // dismissal is scheduled.
                        if (SystemConfig.IS_DOCUMENT_CONVERSION) {
                            // nothing is sent back to the service in document conversion mode
                        } else {
                            if (applicationPane != null) {
                                int msgId;
                                // Both branches send 263. Only types 4, 28 and 32 attach the
                                // pane's view as the payload.
                                if (msFileType == 4 || msFileType == 28
                                        || msFileType == 32) {
                                    msgId = 263;
                                    sendServiceMsg(msgId, mFilePath.hashCode(), msFileType, applicationPane.getView());
                                } else {
                                    msgId = 263;
                                    sendServiceMsg(msgId, mFilePath.hashCode(), msFileType, null);
                                }
                                // Delaying the dismissal by DISMISS_DIALOG_DELAY_SHORT gives the
                                // service's draw time to start before the loading dialog
                                // disappears.
                                postDelayed(dismissNewDlgRunnable, DISMISS_DIALOG_DELAY_SHORT);
                            } else {
                                sendEmptyMessage(285);
                            }
                        }

                        isCreatingView = false;
                        break;
                    // Loading finished through the service. Action 862 always runs, and 896 runs
                    // too on MINI_PAD; the callback then receives the service's arg1.
                    case 261:
                        WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_END", "");
                        YozoApplication.getInstance().performActionFromApplication(862, null);
                        if (SystemConfig.MINI_PAD)
                            YozoApplication.getInstance().performActionFromApplication(896, null);
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        if (mFileReadCallback != null) {
                            mFileReadCallback.onFileEnd(msg.arg1);
                        }
                        break;
                    // Cancel or close. An active PDF export is cancelled instead of closing the
                    // file. This is also where every error dialog's acknowledge button ends up.
                    case 259:
                        WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_CANCEL", "");
                        ProgressDialogUtil.Instance().dismissDlg();
                        if (MainApp.getInstance() != null && MainApp.getInstance().isExportPdf()) {
                            MainApp.getInstance().cancelExportPdf();
                        } else
                            mFileReadCallback.onFileClose();
                        break;
                    // The model changed. After dispose the callback or path is null and the
                    // message is ignored. Only type 27 takes a sheet index from an Integer
                    // payload; every other case passes -1.
                    case 265:
                        WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_UPDATAVIEW", "");
                        if (mFileReadCallback == null || mFilePath == null) {
                            return;
                        }
                        int index = -1;
                        if (msFileType == 27) {
                            if (msg.obj instanceof Integer) {
                                index = (Integer) msg.obj;
                            }
                        }
                        mFileReadCallback.onModelUpdate(index);
                        if (!(msFileType == 4
                                || msFileType == 28
                                || msFileType == 32)) {
                            // Types other than 4, 28 and 32 ask the service to draw again after
                            // each update. Those three types were given a view with 263 and get no
                            // new request here.
                            sendServiceMsg(263, mFilePath.hashCode(), msFileType, null);
                        }
                        break;
                    // The open password was accepted. The registered dialog is notified, the
                    // verification spinner closes and either the PDF-export dialog or the loading
                    // dialog reappears while loading resumes.
                    case 291:
                        WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_OPENPASSWORD_SUCCESS", "");
                        if (passwordChecked != null) {
                            passwordChecked.onPasswordChecked(true);
                        }
                        ProgressDialogUtil.Instance().dismissVerifyDialog();
                        if (MainApp.getInstance() != null && MainApp.getInstance().isExportPdf()) {
                            mFileReadCallback.smallActivity();
                            ProgressDialogUtil.Instance().showExportPdfDlg(mContext);
                        } else {
                            ProgressDialogUtil.Instance().showNewDialog(mContext, mFilePath);
                        }
                        break;
                    // The edit password was accepted. Only the dialog and the verification spinner
                    // are involved; loading is not restarted here.
                    case 292:
                        WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_EDITPASSWORD_SUCCESS", "");
                        if (passwordChecked != null) {
                            passwordChecked.onPasswordChecked(true);
                        }
                        ProgressDialogUtil.Instance().dismissVerifyDialog();
                        break;
                    // Both password failures are handled alike, so the registered dialog cannot
                    // tell an open-password failure from an edit-password failure.
                    case 280:
                    case 284:
                        WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_OPENPASSWORD_ERROR|MESSAGE_OPEN_FILE_EDITPASSWORD_ERROR", "");
                        ProgressDialogUtil.Instance().dismissVerifyDialog();
                        if (passwordChecked != null) {
                            passwordChecked.onPasswordChecked(false);
                        }
                        break;
                    // Opening failed. The result code in obj picks the error number and text. For
                    // example, 5 gives file_too_large with error 5, and -2 gives error 1 with the
                    // default text. Code 1 changes the text but keeps error 4, and a null payload
                    // gives 0. A payload of any other type only dismisses the dialog.
                    case 285:

                        WriteActionLog.onEvent(null, "MESSAGE_OPEN_FILE_CRASHED", "");
                        ProgressDialogUtil.Instance().dismissNewDlg();
                        String errorText = mContext.getResources().getString(R.string.a0000_w10272);
                        int error = 4;
                        Object o = msg.obj;
                        if (o == null || o instanceof FileHelper.OpenFileResult) {
                            if (o != null) {
                                int resultCode = ((FileHelper.OpenFileResult) o).result;
                                if (resultCode == -2) {
                                    error = 1;
                                } else if (resultCode == 3) {
                                    errorText = mContext.getResources().getString(R.string.a0000_w10272);
                                    error = 2;
                                } else if (resultCode == 1) {
                                    errorText = mContext.getResources().getString(R.string.a0000_c10270);
                                } else if (resultCode == 2 || resultCode == -1) {
                                    errorText = mContext.getResources().getString(R.string.a0000_w10419);
                                    error = 0;
                                } else if (resultCode == 4 || resultCode == -110) {
                                    error = 3;
                                } else if (resultCode == 5) {
                                    errorText = mContext.getResources().getString(R.string.file_too_large);
                                    error = 5;
                                } else {
                                    error = 0;
                                }
                            } else {
                                error = 0;
                            }

                            // In conversion mode the crash is reported to the callback and no
                            // dialog is shown.
                            if (SystemConfig.IS_DOCUMENT_CONVERSION) {
                                if (mFileReadCallback != null) {
                                    mFileReadCallback.onFileCrash(error, errorText);
                                }
                                break;
                            }


                            // Tablets get a fragment dialog and phones get a non-cancelable alert.
                            // In both, the only way out is the button, which posts 259 to close
                            // the file.
                            if (!SystemConfig.PHONE) {
                                OpenFileFailPadDialog dlg = new OpenFileFailPadDialog(
                                        MainApp.getInstance().getActivity(), new OpenFileFailPadDialog.Callback() {
                                    @Override
                                    public void sure() {
                                        sendEmptyMessage(259);
                                    }
                                }
                                );
                                dlg.show(((AppCompatActivity) MainApp.getInstance().getActivity()).getSupportFragmentManager(), "");
                            } else {

                                VigourDialogBuilder builder = new VigourDialogBuilder(MainApp.getInstance().getActivity(), -1);
                                builder.setTitle(R.string.yozo_ui_loading_fail);
                                builder.setNegativeButton(R.string.yozo_ui_known, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendEmptyMessage(259);
                                    }
                                });
                                Dialog titleDialog = builder.create();
                                titleDialog.setCancelable(false);
                                titleDialog.setCanceledOnTouchOutside(false);
                                titleDialog.show();
                            }


                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isCreatingView() {
        return isCreatingView;
    }

    /**
     * Posted with a delay from case 264. dispose removes it along with the pending messages if the
     * handler is torn down first.
     */
    private Runnable dismissNewDlgRunnable = new Runnable() {
        @Override
        public void run() {
            ProgressDialogUtil.Instance().dismissNewDlg();

        }
    };

    /**
     * Tears down the open. Pending messages and runnables are removed, the service is destroyed
     * and every reference is nulled. The worker thread reads mUIHandler before posting, so a
     * result that finishes after this point is dropped. Exceptions are swallowed, so dispose can
     * be called more than once.
     */
    public void dispose() {

        System.out.println("-----------unbindService---------");
        try {

            if (mUIHandler != null) {
                mUIHandler.removeCallbacksAndMessages(null);
                mUIHandler = null;
            }
            mContext = null;
            if (mFileReaderService != null) {
                mFileReaderService.onDestroy();
            }
            mFileReaderService = null;
            mReceiveReplyMsger = null;
            mServiceMsger = null;
            mFilePath = null;
            mFileReadCallback = null;

        } catch (Exception e) {

        }
    }


    /**
     * Callback that ViewHandler drives through the open. onCreateView returning null makes message
     * 264 fall into the crash path with error 0.
     */
    public interface FileReadCallback {
        void onFileEnd(int start);

        void hasOpenPassword();

        void hasEditPassword();

        void onFileClose();

        boolean isReadOnlyStartType();

        boolean viewIsReadyToShow();

        void smallActivity();

        ApplicationPane onCreateView(DoorsWorkbook binder, Document2 document);

        void onModelUpdate(int currSheetId);

        void onRefreshLayout();

        void onFileCrash(int error, String msg);


        void setFileType(int msFileType);

        void setRealFileType(int fileType);

    }


    /**
     * Starts an open. The state used by every later message is stored, and a handler is created on
     * the calling thread, which therefore needs a Looper. The request then goes either to the
     * in-process service or to a worker thread that builds the document from a template.
     */
    public void readFile(String filename, String filePath, boolean isNewFile, int fileType, String waterMarkText, int waterMarkColor, int waterMarkSize, boolean isTiled,
                         FileReadCallback callback) {

        File file = new File(filePath);
        this.msFileType = fileType;
        this.mFilePath = filePath;
        this.mIsNewFile = isNewFile;
        // Only existing files can start read-only, when FileHelper reports them not writable. New
        // files always start editable, though message 282 can still force read-only later.
        this.mIsReadOnly = !mIsNewFile && !FileHelper.canWrite(file);
        this.mFileReadCallback = callback;
        YozoApplication.getInstance().setOpenFilePath(filePath);


        mUIHandler = new ViewHandler(waterMarkText, waterMarkColor, waterMarkSize, isTiled);

        // The service is used for existing files unless the type is 27, 28 or 29 and the file is
        // at most 1 byte. For example, an existing type-28 file of length 0 goes to the worker
        // branch and is built from a bundled template; new files always go there too.
        if(!mIsNewFile && (msFileType != 28 && msFileType != 29 && msFileType != 27 || file.length() > 1)){
            mReceiveReplyMsger = new Messenger(mUIHandler);

            if (MainApp.getInstance() != null && MainApp.getInstance().isExportPdf()) {
                mFileReadCallback.smallActivity();
                ProgressDialogUtil.Instance().showExportPdfDlg(mContext);
            } else {
                if (!SystemConfig.IS_DOCUMENT_CONVERSION) {
                    if (mContext instanceof Activity) {
                        // The loading dialog appears only when the context is an Activity and not
                        // in conversion mode. It shows filename, or the path when filename is
                        // empty, and closing it runs action 862.
                        ProgressDialogUtil.Instance().showNewDialog(mContext, !TextUtils.isEmpty(filename) ? filename : filePath, new OpenFileLoadingDialog.CallBack() {
                            @Override
                            public void onFileLoadCancel(Dialog dialog) {
                            }

                            @Override
                            public void onLoadingDialogDismiss() {
                                YozoApplication.getInstance().performActionFromApplication(862, null);
                            }
                        });
                    }
                }
            }


            // The service is created and bound in this process; its Messenger becomes the channel
            // that sendServiceMsg uses.
            mFileReaderService = new FileReaderService();
            mFileReaderService.onBind(filePath);
            mServiceMsger = mFileReaderService.mMessenger;

            // The first request depends on the type: 4, 5, 6 and 24 send 277, 37 sends 286, and
            // 27, 28 and 29 send 281. Everything else sends 260. For example, type 42 sends 260,
            // and because of the rewrite below its arg2 carries 24.
            int msgId;
            if (msFileType == 4 || msFileType == 5
                    || msFileType == 6 || msFileType == 24) {
                msgId = 277;
            } else if (msFileType == 37) {
                msgId = 286;
            } else if (msFileType == 28
                    || msFileType == 27
                    || msFileType == 29) {
                msgId = 281;
            } else {
                msgId = 260;
            }
            // type 42 is passed on to the service as type 24
            if(msFileType == 42) {
                msFileType = 24;
            }
            sendServiceMsg(msgId, mFilePath.hashCode(), msFileType, null);
            System.out.println("-----------onServiceConnected---------" + " ThreadID: " + Thread.currentThread().getId());
        } else {
            // Opens the document off the calling thread and posts one result message (256, 276 or
            // 285) to mUIHandler.
            new Thread(){
                @Override
                public void run() {
                    Message resultMsg = Message.obtain();
                    FileHelper.OpenFileResult fileResult;
                    // Existing near-empty file: a bundled template is chosen by type (28 uses the
                    // word path, 29 the ppt path and anything else the excel path) and copied to a
                    // temp path under the file's name.
                    if (!mIsNewFile) {
                        String tempFile;
                        if (msFileType == 28) {
                            tempFile = "template/word/06.dot";
                        } else if (msFileType == 29) {
                            tempFile = "template/ppt/00.pot";
                        } else {
                            tempFile = "template/excel/03.xlt";
                        }
                        tempFile = FileHelper.getTempFilePath(mContext, file.getName(), tempFile);
                        fileResult = FileHelper.openTempFile(new File(tempFile), true);
                        // A failed template open is reported as result 3, which case 285 maps to
                        // error 2 with the default text.
                        if (fileResult == null || fileResult.binder == null) {
                            fileResult = new FileHelper.OpenFileResult();
                            fileResult.result = 3;
                            resultMsg.what = 285;
                            resultMsg.obj = fileResult;
                        } else {
                            // Naming the book after the file and pointing its save target at the
                            // original file means the user's file, not the temp copy, is written
                            // on save.
                            fileResult.binder.setBookName(file.getName());
                            fileResult.binder.getMainSave().setSaveFile(file);
                            resultMsg.what = 256;
                            resultMsg.obj = fileResult;
                        }
                    }else{
                        // For a new file, filePath is used as the template source and filename as
                        // the temp name. A null result posts 276, and any non-null result posts
                        // 256, even without a binder.
                        String tempFile = FileHelper.getTempFilePath(mContext, filename, filePath);
                        fileResult = FileHelper.openTempFile(new File(tempFile), true);
                        if (fileResult == null) {
                            resultMsg.what = 276;
                        } else {
                            resultMsg.what = 256;
                        }
                        resultMsg.obj = fileResult;
                    }
                    // mUIHandler is read once into a local, so a dispose racing this thread can at
                    // worst make the result be dropped here, with no null dereference.
                    Handler handler = mUIHandler;
                    if (handler != null) {
                        handler.sendMessage(resultMsg);
                    }
                }
            }.start();
        }

    }
}
