/*
 * Opens a document from an incoming Intent by binding to an in-app IAppFrameManager service and
 * starting the right viewer through StartOfficeService. open stores the intent and binds on first
 * use, and onServiceConnected then runs openFile. openFile works out the file path, brings an
 * already open document's task to the front, and can offer a dialog to restore an autosave.
 * openFile0 then picks the spreadsheet, word, slides, PDF or text handler by extension, MIME type,
 * browser dispatch type or file content. mFilePath and isExportPdf are set in openFile and read by
 * the later steps, and most outcomes are reported through MDIStarterListener.openFileEnd, where -1
 * means nothing was opened.
 */
package com.syrotro.multiprocess;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;
import com.syrotro.appres.R;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.Utils;

import emo.main.AutoSaveHandle;

import java.io.File;

import app.util.DialogFactory;

public class MDIStarterHelper {
    private static final String TAG = "MDIStarterHelper";

    /**
     * Last intent passed to open, kept so onServiceConnected can open it once the asynchronous
     * bind completes.
     */
    private Intent mIntent;
    private final Context mContext;

    /**
     * Read only by openFile0 when the resolved path does not exist on disk: TYPE_SS starts the
     * spreadsheet handler, TYPE_WP the word handler, and anything else, including the default -1,
     * the text handler.
     */
    private int browserDispatchType = -1;

    /**
     * These codes pick the class name in getCls and are also the values compared against
     * browserDispatchType.
     */
    private static final int TYPE_SS = 0;
    private static final int TYPE_WP = 1;
    private static final int TYPE_PG = 2;
    private static final int TYPE_PDF = 3;
    private static final int TYPE_TXT = 4;

    /**
     * Recomputed on each openFile call; when true it skips bring-to-front and slot bookkeeping,
     * removes any existing task for the path, and uses "_ExportPdf" target names.
     */
    private boolean isExportPdf = false;

    public MDIStarterHelper(Context context) {
        mContext = context;
    }

    /**
     * Unbinds only when bindService reported success, since unbinding a connection that was never
     * bound makes Android throw IllegalArgumentException.
     */
    public void disconnect() {
        if (mIsBind) {
            mContext.unbindService(mConnection);
        }
    }

    public int getBrowserDispatchType() {
        return browserDispatchType;
    }

    /**
     * If the service is not bound yet, the intent is only stored and opened later from
     * onServiceConnected; if bound but disconnected, it waits for the reconnection callback, which
     * opens the stored intent.
     */
    public void open(Intent intent) {
        mIntent = intent;
        if (!mIsBind) {
            connect();
        } else {
            if (mFrameService != null) {
                openFile(intent);
            }
        }
    }

    public void setBrowserDispatchType(int browserDispatchType) {
        this.browserDispatchType = browserDispatchType;
    }

    public void setMDIStarterListener(MDIStarterListener listener) {
        mListener = listener;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("__MDI", "MDIStarterHelper.onServiceConnected");
            // asInterface turns the raw binder into a proxy; a null result leaves the pending
            // intent unopened.
            mFrameService = IAppFrameManager.Stub.asInterface(service);
            if (mFrameService != null) {
                openFile(mIntent);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("__MDI", "MDIStarterHelper.onServiceDisconnected");
            // Cleared so open does not call into a dead service until Android reconnects and
            // onServiceConnected runs again.
            mFrameService = null;
        }
    };

    private MDIStarterListener mListener = null;

    private boolean mIsBind = false;

    /**
     * Binds by action; the service resolves to whichever component in this package declares that
     * action.
     */
    private void connect() {
        if (!mIsBind) {
            Intent intent = new Intent();
            intent.setAction("com.aidl.IAppFrameManager");
            // Restricting the intent to this package makes it explicit, which Android requires for
            // bindService since API 21.
            intent.setPackage(mContext.getPackageName());
            // Holds the bindService result; when it is false no connection callback follows and
            // the stored intent is never opened.
            mIsBind = mContext.bindService(intent, mConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private IAppFrameManager mFrameService = null;

    /**
     * TYPE_PDF and TYPE_TXT have their own activity classes, while the spreadsheet, word and
     * slides types all share AppFrameActivity and are told apart by suffixes added in the start*
     * methods.
     */
    private String getCls(int index) {
        if (index == TYPE_PDF) {
            return "com.syrotro.pdf.multiprocess.PDFPhoneActivity";
        }
        if (index == TYPE_TXT) {
            return "com.syrotro.vivo.txtreader.multiprocess.TxtPhoneActivity";
        }
        return "com.syrotro.multiprocess.AppFrameActivity";
    }

    private String mFilePath = null;
    /**
     * Tries sources in order, returning at the first hit: an existing "File_Path", then a
     * non-empty "File_Path_Extra" on API 24+ (taken without an existence check), then a "file:"
     * data URI, then a "content:" path.
     */
    private void getFilePath(Intent intent) {
        String sFilePath = intent.getStringExtra("File_Path");
        if (sFilePath != null && new File(sFilePath).exists()) {
            mFilePath = sFilePath;
            return;
        }

        if (Build.VERSION.SDK_INT >= 24) {
            String sFilePathNew = intent.getStringExtra("File_Path_Extra");
            if (sFilePathNew != null && sFilePathNew.length() > 0) {
                mFilePath = sFilePathNew;
                return;
            }
        }

        // Strip the "file://" prefix from the data URI
        String dataPath = Uri.decode(intent.getDataString());
        if (dataPath != null && dataPath.startsWith("file:")) {
            int idx = dataPath.indexOf("file:");
            if (idx >= 0) {
                mFilePath = dataPath.substring(idx + 5 + 2);
                return;
            }
        }

        // At this point mFilePath still holds the decoded data string seeded by openFile, so a
        // content URI is turned into a path by FileUtil.ParseContentPath using the "contentpath"
        // shared preferences.
        if (mFilePath.startsWith("content:")) {
            mFilePath = FileUtil.ParseContentPath(mContext, intent,
                    mContext.getSharedPreferences("contentpath", 0),
                    mFilePath, null);
        }
    }

    /**
     * The service maps the activity code to a task id; if the lookup throws, taskId stays -1 and
     * no task is moved, but the listener is still told the code with self false.
     */
    private void moveTaskToFront(int activityCode) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        int taskId = -1;
        if (activityManager != null) {
            try {
                taskId = mFrameService.getActivityTaskId(activityCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (taskId >= 0) {
            activityManager.moveTaskToFront(taskId, 0);
        }
        if (mListener != null) {
            mListener.openFileEnd(activityCode, false);
        }
    }

    private void openFile(final Intent srcIntent) {
        Intent tmpIntent = srcIntent;
        // An intent with neither data nor extras means "reopen the last file", which needs storage
        // permission and a path that still exists; failures report -1.
        if (tmpIntent == null || (tmpIntent.getData() == null && tmpIntent.getExtras() == null)) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.i("__MDI", "MDIStartHelper openLatestFile noPermission");
                if (mListener != null) {
                    mListener.openFileEnd(-1, false);
                }
                return;
            }
            String latestFilePath = Utils.readLatestFilePath(mContext);
            File file = new File(latestFilePath);
            if (!file.exists()) {
                Toast.makeText(mContext, R.string.yozo_ui_file_not_exist,
                        Toast.LENGTH_SHORT).show();
                Log.i("__MDI", "MDIStartHelper openLatestFile fileNotExist");
                if (mListener != null) {
                    mListener.openFileEnd(-1, false);
                }
                return;
            }
            // The fresh intent carries only "File_Path", so getFilePath resolves it on its first
            // branch.
            tmpIntent = new Intent();
            tmpIntent.putExtra("File_Path", latestFilePath);
        }

        try {
            boolean exportPdf = tmpIntent.getBooleanExtra("ExportPdf", false);
            long exportTime = tmpIntent.getLongExtra("ExportTime", 0);
            // Export mode needs both the flag and a timestamp within five seconds of now; for
            // example, an ExportTime 3000 ms old enables it, while one 6000 ms old or a missing
            // time (0) does not.
            isExportPdf = exportPdf && Math.abs(System.currentTimeMillis() - exportTime) < 5 * 1000;

            // Seeds mFilePath with the decoded data string, or "" when there is none, before
            // getFilePath refines it.
            mFilePath = Uri.decode(tmpIntent.getDataString());
            if (mFilePath == null) {
                mFilePath = "";
            }
            getFilePath(tmpIntent);

            // A non-negative code means the service already has this path open, so outside export
            // mode its task is brought forward instead of opening a second copy.
            int activityCode = mFrameService.getActivityCode(mFilePath);
            if (activityCode >= 0 && !isExportPdf) {
                moveTaskToFront(activityCode);
                return;
            }
            if (isExportPdf) {
                // In export mode the existing task for the path is removed so a fresh export
                // instance can start.
                mFrameService.removeTaskByPath(mFilePath);
            }
            final String autoSavePath = AutoSaveHandle
                    .getAutoSavePathByFilePath(mContext, mFilePath);
            final Intent intent = tmpIntent;

            // The dialog is shown only when AutoSaveHandle returns a path longer than one
            // character and that file exists on disk.
            if (autoSavePath != null && autoSavePath.length() > 1
                    && new File(autoSavePath).exists()) {
                Dialog dlgbox = DialogFactory.createConfirmDialog(mContext, 0,
                        com.syrotro.office.home.ui.R.string.a0000_wi0003,
                        com.syrotro.office.home.ui.R.string.a0000_SESUME_Y,
                        com.syrotro.office.home.ui.R.string.a0000_SESUME_N,
                        (dialog, which) -> {
                            // First button: after clearing the autosave record, the autosave path
                            // is passed as "AutoSavePath" so the opened document can use it.
                            AutoSaveHandle.deleteExitedAutoSaveFile(mContext, mFilePath);
                            dialog.dismiss();
                            if (mListener != null) {
                                mListener.autoSaveDlgStatus(false);
                            }
                            intent.putExtra("AutoSavePath", autoSavePath);
                            openFile0(intent);
                        },
                        (dialog, which) -> {
                            // Second button: clears the record and also deletes the autosave file
                            // from disk, then opens the document without it.
                            AutoSaveHandle.deleteExitedAutoSaveFile(mContext, mFilePath);
                            dialog.dismiss();
                            try {
                                File tempFile = new File(autoSavePath);
                                tempFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mListener != null) {
                                mListener.autoSaveDlgStatus(false);
                            }
                            openFile0(intent);
                        });
                dlgbox.show();
                // Non-cancelable stops back or outside touches from silently closing the dialog;
                // the key listener below handles back itself.
                dlgbox.setCancelable(false);
                dlgbox.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        // Back dismisses without choosing either option and reports -1, so no
                        // document is opened.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if (mListener != null) {
                                mListener.autoSaveDlgStatus(false);
                                mListener.openFileEnd(-1, false);
                            }
                        }
                        // Returning false leaves the key event unconsumed.
                        return false;
                    }
                });
                // Only the dialog's visibility is reported here; openFileEnd follows once a button
                // or back is pressed.
                if (mListener != null) {
                    mListener.autoSaveDlgStatus(true);
                }
            } else {
                openFile0(intent);
            }
        } catch (RemoteException e) {
            // A remote failure in getActivityCode or removeTaskByPath ends the attempt with -1.
            e.printStackTrace();
            if (mListener != null) {
                mListener.openFileEnd(-1, false);
            }
        }
    }

    /**
     * Dispatch order: extension on the path, then the intent's MIME type, then browserDispatchType
     * for missing files, then content sniffing; an unrecognised result falls to the -1 report at
     * the end.
     */
    private void openFile0(Intent intent) {
        if (mFilePath != null) {
            // Lowercasing makes the extension checks case-insensitive, so "/sdcard/Report.DOCX"
            // matches the word pattern.
            String lowerPath = mFilePath.toLowerCase();
            if (lowerPath.endsWith(".pdf")) {
                startPdfActivity(intent);
                return;
            } else if (lowerPath.matches("^.*?\\.(txt|log|lrc|cpp|c|h|asm|s|java|asp|bat|bas|prg|cmd)$")) {
                startTxtActivity(intent);
                return;
            } else if (lowerPath.matches("^.*?\\.(doc|docx|dot|dotx|wps|wpt|rtf|htm|html|dotm|docm|xml)$")) {
                startWpActivity(intent);
                return;
            } else if (lowerPath.matches("^.*?\\.(xlsx|xls|xlt|xltx|et|ett|csv|xlsm|xlsb)$")) {
                startSsActivity(intent);
                return;
            } else if (lowerPath.matches("^.*?\\.(pptx|pps|ppt|pot|potx|dps|dpt|pptm|potm|ppsm|ppsx)$")) {
                startPgActivity(intent);
                return;
            }

            // Used when the path has no recognised extension, as with many content paths; only the
            // mapped extensions listed here are routed.
            String mimeType = intent.getType();
            if (mimeType != null) {
                String fileExt = new MimeTypeHelper().getHashMap().get(mimeType);
                if (fileExt != null && (fileExt.equals(".pdf")
                        || fileExt.equals(".txt")
                        || fileExt.equals(".doc")
                        || fileExt.equals(".docx")
                        || fileExt.equals(".xls")
                        || fileExt.equals(".xlsx")
                        || fileExt.equals(".ppt")
                        || fileExt.equals(".pptx"))) {
                    // ".txt" is the one listed extension not matched by the branches above, so it
                    // reaches the final else and the text handler.
                    if (fileExt.equals(".pdf")) {
                        startPdfActivity(intent);
                    } else if (fileExt.equals(".doc") || fileExt.equals(".docx")) {
                        startWpActivity(intent);
                    } else if (fileExt.equals(".xls") || fileExt.equals(".xlsx")) {
                        startSsActivity(intent);
                    } else if (fileExt.equals(".ppt") || fileExt.equals(".pptx")) {
                        startPgActivity(intent);
                    } else {
                        startTxtActivity(intent);
                    }
                    return;
                }
            }

            File file = new File(mFilePath);
            if (!file.exists()) {//文件不存在
                int dispatchType = getBrowserDispatchType();
                switch (dispatchType) {
                    case TYPE_SS:
                        startSsActivity(intent);
                        break;
                    case TYPE_WP:
                        startWpActivity(intent);
                        break;
                    default:
                        startTxtActivity(intent);
                }
                return;
            }

            // Content sniffing: a null type means PDF if FileUtil recognises one, otherwise text.
            String type = FileUtil.isMSFile(file);
            if (type == null) {
                if (FileUtil.isPdfFile(file)) {
                    startPdfActivity(intent);
                } else {
                    startTxtActivity(intent);
                }
                return;
            }

            // A type string other than these falls through to the -1 report.
            if (type.equals("ms") || type.equals("pptx")) {
                startPgActivity(intent);
                return;
            } else if (type.equals("rtf") || type.equals("docx")) {
                startWpActivity(intent);
                return;
            } else if (type.equals("xlsx")) {
                startSsActivity(intent);
                return;
            }
        }

        // Reached when mFilePath is null or the sniffed type is not handled above.
        if (mListener != null) {
            mListener.openFileEnd(-1, false);
        }
    }

    private void startOfficeActivity(Intent intent, String cls, int flag, int index) {
        boolean isNewProcess = false;
        // Without a slot index (-1) and outside export mode nothing is started and the listener
        // just receives -1.
        if (index >= 0 || isExportPdf) {
            Intent officeIntent = packageIntent(intent, cls);
            // Example: "/sdcard/docs/a.xlsx" has its last "/" at 12, so fileName is "a.xlsx"; a
            // path with no "/" gives pos -1 and the whole path.
            int pos = mFilePath.lastIndexOf("/");
            String fileName = mFilePath.substring(pos + 1);
            officeIntent.putExtra("FileName", fileName);

            Log.i("__MDI", "MDIStarterHelper => startService StartOfficeService");
            // setClass replaces the activity component set by packageIntent, so the target
            // activity name reaches the service only through "StartPackageName".
            officeIntent.setClass(mContext, StartOfficeService.class);
            officeIntent.putExtra("StartPackageName", cls);

            // From API 26 a background app must use startForegroundService, and the service must
            // then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= 26) {
                mContext.startForegroundService(officeIntent);
            } else {
                mContext.startService(officeIntent);
            }

            if (!isExportPdf) {
                try {
                    // The flag base plus the slot index identifies the started activity; for
                    // example, the spreadsheet base 4096 with index 2 sends 4098.
                    mFrameService.setOnStartActivity(flag + index);
                    isNewProcess = (mFrameService.getActiveClientListSize() == 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mListener != null) {
            // self is true only when the service reported no active clients and a real slot index
            // was assigned.
            mListener.openFileEnd(index, isNewProcess && index != -1);
        }
    }

    private void startPdfActivity(Intent intent) {
        int index = -1;
        try {
            index = mFrameService.getActivityIndexForPdf();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Example: index 0 gives "com.syrotro.pdf.multiprocess.PDFPhoneActivity0" with flag base
        // 12288; the index is fetched even in export mode.
        startOfficeActivity(intent, getCls(TYPE_PDF) + index, 12288, index);
    }
    private void startPgActivity(Intent intent) {
        int index = -1;
        // Produces names like "com.syrotro.multiprocess.AppFrameActivity_PG1", or the "_ExportPdf"
        // variant with index left at -1.
        String pgName = getCls(TYPE_PG) + "_PG";
        if (isExportPdf) {
            pgName += "_ExportPdf";
        } else {
            try {
                index = mFrameService.getActivityIndexForPg();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            pgName += index;
        }
        startOfficeActivity(intent, pgName, 8192, index);
    }
    private void startSsActivity(Intent intent) {
        int index = -1;
        // Same naming scheme as the slides handler with the "_SS" suffix and flag base 4096.
        String ssName = getCls(TYPE_SS) + "_SS";
        if (isExportPdf) {
            ssName += "_ExportPdf";
        } else {
            try {
                index = mFrameService.getActivityIndexForSs();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            ssName += index;
        }
        startOfficeActivity(intent, ssName, 4096, index);
    }
    private void startTxtActivity(Intent intent) {
        int index = -1;
        try {
            index = mFrameService.getActivityIndexForTxt();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Text targets are TxtPhoneActivity plus the index, with flag base 16384.
        startOfficeActivity(intent, getCls(TYPE_TXT) + index, 16384, index);
    }
    private void startWpActivity(Intent intent) {
        int index = -1;
        // Word targets use the "_WP" suffix and flag base 0, so the flag sent is just the index.
        String wpName = getCls(TYPE_WP) + "_WP";
        if (isExportPdf) {
            wpName += "_ExportPdf";
        } else {
            try {
                index = mFrameService.getActivityIndexForWp();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            wpName += index;
        }
        startOfficeActivity(intent, wpName, 0, index);
    }

    private Intent packageIntent(Intent intent, String cls) {
        // This extra is written to the caller's intent as well as to the copy made next.
        intent.putExtra("OpenFileTime", System.currentTimeMillis());
        Intent router = new Intent(intent);
        router.setComponent(new ComponentName(mContext.getPackageName(), cls));

        int flags = router.getFlags();
        if (!isExportPdf) {
            // Clearing NO_HISTORY and EXCLUDE_FROM_RECENTS keeps the document visible in recents,
            // and MULTIPLE_TASK with NEW_DOCUMENT gives each opened file its own task.
            if ((Intent.FLAG_ACTIVITY_NO_HISTORY & flags) != 0) {
                flags &= ~Intent.FLAG_ACTIVITY_NO_HISTORY;
                router.setFlags(flags);
            }

            if ((Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS & flags) != 0) {
                flags &= ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
                router.setFlags(flags);
            }

            router.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            router.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        return router;
    }

    /**
     * openFileEnd gets the slot or activity code opened, or -1 when nothing opened;
     * autoSaveDlgStatus tracks the restore dialog's visibility.
     */
    public interface MDIStarterListener {
        void openFileEnd(int index, boolean self);
        void autoSaveDlgStatus(boolean visible);
    }
}
