/*
 * Opens documents handed in by an Intent, using a same-package service reached through the
 * IAppFrameManager AIDL interface to track which document activities are already running. open()
 * binds first, and once the binder arrives the stored request runs through a fixed order: create
 * from a bundled template, reopen the last file for a bare intent, take a VIVO_FILE_DOOR intent as
 * given, or resolve a path or content URI. A document that the service already knows has its task
 * brought forward. Otherwise an auto-saved copy may be offered for recovery, then a document kind
 * is chosen by extension, MIME type or file header, and a numbered activity is started whose class
 * comes from the start type and device type. Results go back through FileOpenListener, with
 * negative codes for failures.
 */
package com.syrotro.vivo.file.door.multiprocess;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.torviria.widget.dialog.VigourDialogBuilder;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.android.file.utils.FileFilterHelper;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.vivo.file.door.R;
import com.syrotro.vivo.file.door.multiprocess.aidl.IAppFrameManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件入口：通过aidl与多进程框架服务通信，按文件类型分配并启动对应的文档Activity，
 * 已打开的文档则移到前台
 */
public class FileDoorWrapper extends ContextWrapper {

    /**
     * Plain path extra; getFilePath accepts it only when the file exists, and startOfficeActivity
     * fills it from the File extra when the caller left it out.
     */
    private static final String FilePathKey_VIVO = "File_Path";
    /**
     * Fallback path key, read by getFilePath only on API 24 and later, where any non-empty value
     * is returned without an existence check; openFileWithIntent also reads it when the File extra
     * is missing.
     */
    private static final String FilePathKey_VIVO_SDK24 = "File_Path_Extra";
    /**
     * Set by startOfficeActivity only if absent, so a display name supplied by the caller is kept.
     */
    private static final String FileNameKey = "File_Name";
    /**
     * Boolean extra marking a note call; it decides which save-directory key is read and which
     * transition animation pair is used.
     */
    public final static String KEY_VIVO_NOTE_OPEN = "VIVO_NOTE";
    /**
     * When true on a note call, the save directory comes from KEY_VIVO_SAVE_CACHE_DIR_NEW instead
     * of KEY_VIVO_SAVE_CACHE_DIR.
     */
    public final static String KEY_VIVO_NEW_NOTE_CREATE_FILE = "new_create_doc";
    public final static String KEY_VIVO_SAVE_CACHE_DIR = "Cache_Directory";
    public final static String KEY_VIVO_SAVE_CACHE_DIR_NEW = "save_dir";
    /**
     * Base name chosen by the caller for a new document, without extension; when empty,
     * getCreateType builds one.
     */
    public final static String KEY_VIVO_NEW_FILE_NAME = "New_File_Name";
    /**
     * Integer extra used as the second lookup into the frame service when the path lookup finds no
     * running activity; a negative value or a missing extra skips this lookup.
     */
    public final static String KEY_VIVO_XSPACE_FILE_ID = "file_id";
    /**
     * Together with KEY_VIVO_NOTE_OPEN it selects the activity_open animation pair instead of the
     * task_open pair when a document activity starts.
     */
    public final static String KEY_INNER_CALL = "InnerCall";
    /**
     * Action of the broadcast sent after an existing task is brought forward; it carries the task
     * id under ACTION_TASK_ID and the re-read flag.
     */
    public static final String ACTION_TASK_MOVE_FRONT = "move_to_front";
    public static final String ACTION_TASK_ID = "task_id";
    /**
     * Filled with the recovered auto-save path when the user accepts recovery in the dialog.
     */
    public static final String AUTOSAVE_PRIVATE = "AutoSavePath";
    /**
     * Read from the incoming intent, defaulting to false, and copied into the move-to-front
     * broadcast.
     */
    public static final String KEY_DOC_UPDATE_RE_READ = "key_update_re_read";

    /**
     * Points at this wrapper itself, so binding, toasts and startActivity all go through the
     * wrapped FragmentActivity.
     */
    private final Context mContext;
    /**
     * Binding callback: a non-null proxy marks the wrapper as bound and replays mIntent. This is
     * how a request made through open() before the binding finished gets served.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFrameService = IAppFrameManager.Stub.asInterface(service);
            if (null != mFrameService) {
                mIsBind = true;
                openFile(mIntent);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With mIsBind reset, the next open() binds again instead of calling into a dead
            // proxy.
            mFrameService = null;
            mIsBind = false;
        }
    };
    /**
     * Supplied by the host; it looks up and deletes auto-saved copies for a path and records
     * whether the recovery dialog is showing.
     */
    private final AutoSaveHandleForDispatch mAutoSaveHandle;
    /**
     * Last request passed to open(). onServiceConnected reads it, so a second open() before the
     * connection arrives replaces the first request.
     */
    private Intent mIntent;
    private FileOpenListener mListener = null;
    /**
     * connect() sets this to the result of bindService, before the proxy exists. While bound but
     * not yet connected, open() only stores the intent, and the callback opens it later.
     */
    private boolean mIsBind = false;
    /**
     * Null until onServiceConnected. The lookup and start methods call it directly, so they must
     * run only after the connection exists.
     */
    private IAppFrameManager mFrameService = null;

    /**
     * The base must be an Activity, because getBaseContext() is later cast to Activity for
     * overridePendingTransition.
     */
    public FileDoorWrapper(FragmentActivity base, @NonNull AutoSaveHandleForDispatch autoSaveHandle) {
        super(base);
        mContext = this;
        mAutoSaveHandle = autoSaveHandle;
    }

    /**
     * Only the value CODE_FILE_DOOR_STACK_EMPTY counts as full. It shows a long toast and stops
     * the start, while other negative indexes pass on to startOfficeActivity.
     */
    private boolean activityIsFull(int code) {

        if (code == FileOpenListener.CODE_FILE_DOOR_STACK_EMPTY) {
            Toast.makeText(mContext, R.string.yozo_ui_activity_is_full, Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }

    /**
     * 处理数据恢复
     *
     * @param filePath intent传入的文件路径
     * @param intent   外部启动的intent
     * @return 处理成功
     */
    private boolean autoSaveHandle(final String filePath, final Intent intent) {
        Loger.w("看有没有上次关闭的文件-" + filePath);
        // The auto-save record is looked up by the original document path. The copy itself must
        // still exist on disk before recovery is considered.
        final String temp = mAutoSaveHandle.getAutoSavePathByFilePath(mContext, filePath);
        Loger.i("获取恢复的文件temp:" + temp);
        if (!TextUtils.isEmpty(temp) && new File(temp).exists()) {
            String type = intent.getStringExtra("FILE_URI_TAG");
            // A non-empty FILE_URI_TAG extra skips the question. The copy and its record are
            // discarded and the original is opened from a runnable posted to the current thread's
            // Looper, so it runs after this method has already returned true.
            boolean needRestart = (type != null && !type.isEmpty());
            if (needRestart) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAutoSaveHandle.deleteExitedAutoSaveFile(mContext, filePath);
                        try {
                            new File(temp).delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mAutoSaveHandle.autoSaveDlgStatus(false);
                        openFinal(filePath, intent);
                    }
                });
            } else {
                // Without that tag the user decides. The positive button keeps the copy by passing
                // its path under AUTOSAVE_PRIVATE, and the neutral button deletes the copy file.
                // Both clear the record and the dialog flag before calling openFinal.
                VigourDialogBuilder builder = new VigourDialogBuilder(this, -1);
                builder.setTitle(R.string.a0000_wi0003);
                builder.setPositiveButton(R.string.a0000_SESUME_Y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAutoSaveHandle.deleteExitedAutoSaveFile(mContext, filePath);
                        mAutoSaveHandle.autoSaveDlgStatus(false);
                        intent.putExtra(FileDoorWrapper.AUTOSAVE_PRIVATE, temp);
                        openFinal(filePath, intent);
                    }
                });
                builder.setNeutralButton(R.string.a0000_SESUME_N, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAutoSaveHandle.deleteExitedAutoSaveFile(mContext, filePath);
                        try {
                            new File(temp).delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mAutoSaveHandle.autoSaveDlgStatus(false);
                        openFinal(filePath, intent);
                    }
                });
                Dialog dialog = builder.create();
                // The Back key, on key-up, dismisses without opening anything and reports
                // CODE_BACK. The dialog ignores default cancel and outside touches, so back and
                // the two buttons are the only exits.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if (null != mListener) {
                                mListener.openFileEnd(FileOpenListener.CODE_BACK);
                            }
                            return true;
                        }
                        return false;
                    }
                });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            // Set to true right after scheduling either path. The button handlers and the posted
            // runnable set it back to false later, so the final state is false once one of them
            // runs.
            mAutoSaveHandle.autoSaveDlgStatus(true);
            return true;
        }
        return false;
    }

    /**
     * Binds by an action equal to the AIDL interface's class name, restricted to this package;
     * BIND_AUTO_CREATE starts the service if needed. Repeated calls do nothing while mIsBind is
     * true.
     */
    private void connect() {
        if (!mIsBind) {
            Intent intent = new Intent();
            intent.setAction(IAppFrameManager.class.getName());
            intent.setPackage(mContext.getPackageName());
            mIsBind = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Deletes only the direct entries of the directory. A subdirectory that still has contents
     * stays, because File.delete fails on non-empty directories. A missing path or a plain file
     * does nothing.
     */
    public static void deleteDirFiles(String currDir) {
        File file = new File(currDir);
        File d;
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (null != files) {
                for (File file1 : files) {
                    d = file1;
                    d.delete();
                }
            }
        }
    }

    /**
     * BigInteger.toString(16) drops leading zero digits, so this pads recursively to 32
     * characters; a 30-character result gets two leading zeros.
     */
    private String fillMD5(String md5) {
        return md5.length() == 32 ? md5 : fillMD5("0" + md5);
    }

    /**
     * Maps a type code to an activity class prefix: 8 is PDF, 16 is text and anything else is the
     * office frame. Phone classes are used when the start type contains "phone" or isPdf is true.
     * Pad classes are used for a "pad" start type, or when the start type has neither and the
     * device type is 1 or 3. Callers pass the export flag as isPdf. Example: start type "pad",
     * code 16, isPdf false gives TxtPadActivity.
     */
    private String getCls(int fileType, boolean isPdf) {
        boolean isPhone;
        String sType = getStartType(this);
        String result = "";
        if (null != sType && sType.contains("phone")) {
            isPhone = true;
        } else {
            isPhone = false;
        }
        if (isPhone) {
            //手机入口
            if (isPdf) {
                switch (fileType) {
                    case 8:
                        result = "com.syrotro.pdf.multiprocess.PDFPhoneActivity";
                        break;
                    case 16:
                        result = "com.syrotro.vivo.txtreader.multiprocess.TxtPhoneActivity";
                        break;
                    default:
                        result = "com.syrotro.multiprocess.AppFrameActivity";
                        break;
                }
            } else {
                switch (fileType) {
                    case 8:
                        result = "com.syrotro.pdf.multiprocess.PDFPhoneActivity";
                        break;
                    case 16:
                        result = "com.syrotro.vivo.txtreader.multiprocess.TxtPhoneActivity";
                        break;
                    default:
                        result = "com.syrotro.multiprocess.AppFrameActivity";
                        break;
                }
            }
        } else if (null != sType && sType.contains("pad")) {
            if (isPdf) {
                switch (fileType) {
                    case 8:
                        result = "com.syrotro.pdf.multiprocess.PDFPhoneActivity";
                        break;
                    case 16:
                        result = "com.syrotro.vivo.txtreader.multiprocess.TxtPhoneActivity";
                        break;
                    default:
                        result = "com.syrotro.multiprocess.AppFrameActivity";
                        break;
                }
            } else {
                switch (fileType) {
                    case 8:
                        result = "com.syrotro.pdfdesk.multiprocess.PdfPadActivity";
                        break;
                    case 16:
                        result = "com.syrotro.txt.multiprocess.TxtPadActivity";
                        break;
                    default:
                        result = "com.syrotro.office.ui.pad_mini.multiprocess.AppPadFrameActivity";
                        break;
                }
            }
        } else {
            if (isPdf) {
                switch (fileType) {
                    case 8:
                        result = "com.syrotro.pdf.multiprocess.PDFPhoneActivity";
                        break;
                    case 16:
                        result = "com.syrotro.vivo.txtreader.multiprocess.TxtPhoneActivity";
                        break;
                    default:
                        result = "com.syrotro.multiprocess.AppFrameActivity";
                        break;
                }
            } else {
                int deviceType = DeviceInfo.getCurrentDeviceType();
                //设备类型为1或3时走平板入口，其余走手机入口
                if (deviceType != 1 && deviceType != 3) {
                    switch (fileType) {
                        case 8:
                            result = "com.syrotro.pdf.multiprocess.PDFPhoneActivity";
                            break;
                        case 16:
                            result = "com.syrotro.vivo.txtreader.multiprocess.TxtPhoneActivity";
                            break;
                        default:
                            result = "com.syrotro.multiprocess.AppFrameActivity";
                            break;
                    }
                } else {
                    switch (fileType) {
                        case 8:
                            result = "com.syrotro.pdfdesk.multiprocess.PdfPadActivity";
                            break;
                        case 16:
                            result = "com.syrotro.txt.multiprocess.TxtPadActivity";
                            break;
                        default:
                            result = "com.syrotro.office.ui.pad_mini.multiprocess.AppPadFrameActivity";
                            break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Splits at the last dot and keeps the dot with the extension: "a.b.doc" gives {"a.b", ".doc"}
     * and "README" gives {"README", ""}.
     */
    private static String[] getFileInfo(File file) {
        String name = file.getName();
        String prefix = "";
        String ext = "";

        int extStartIndex = name.lastIndexOf(".");
        if (extStartIndex == -1) {
            prefix = name;
        } else {
            prefix = name.substring(0, extStartIndex);
            ext = name.substring(extStartIndex);
        }
        return new String[]{prefix, ext};
    }

    /**
     * Tries, in order: File_Path if that file exists; on API 24 and later, File_Path_Extra if
     * non-empty; a decoded file: data URI with its scheme stripped; a content: URI resolved by
     * Internal.vivoParseContentPath; otherwise the decoded data string, or an empty string for no
     * data.
     */
    private String getFilePath(Intent intent) {
        String filePath = intent.getStringExtra(FilePathKey_VIVO);

        if (filePath != null && (new File(filePath)).exists()) {
            Loger.w("FilePathKey_VIVO:" + filePath);
            return filePath;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            filePath = intent.getStringExtra(FilePathKey_VIVO_SDK24);
            if (filePath != null && filePath.length() > 0) {
                return filePath;
            }
        }
        String path = Uri.decode(intent.getDataString());
        if(null!=path&&path.startsWith("file:")){
            Loger.w("file:"+path);
            int indexOfFile = path.indexOf("file:");
            if (indexOfFile >= 0) {
                filePath = path.substring(indexOfFile + "file://".length());
                return filePath;
            }
        }
        filePath = Uri.decode(intent.getDataString());
        Loger.w("decode:" + filePath);
        filePath = null == filePath ? "" : filePath;
        if (filePath.startsWith("content:")) {
            // The "contentpath" preferences map a content URI string to a known real path and
            // serve as one of the fallbacks inside vivoParseContentPath.
            filePath = Internal.vivoParseContentPath(this, intent, getSharedPreferences("contentpath", Context.MODE_PRIVATE));
            Loger.w("content file path:" + filePath);
        }
        return filePath;
    }

    /**
     * Splits the file name so the numbering below can go between prefix and extension.
     */
    private static String getNewFileName(Context context, String vivoNoteSaveCacheDir, File file) {
        String fileName[] = getFileInfo(file);
        return getNewFileName(context, vivoNoteSaveCacheDir, fileName[0], fileName[1]);
    }

    /**
     * Finds the first name that is free in both the save directory and the open cache: prefix+ext,
     * then prefix(1)+ext, prefix(2)+ext and so on, and returns it without extension. With Doc.doc
     * taken in either place and Doc(1).doc free, the result is "Doc(1)". If the documents
     * directory is also null, File(null, child) treats the name as relative.
     */
    private static String getNewFileName(Context context, String vivoNoteSaveCacheDir, String prefix, String ext) {

        if (null == vivoNoteSaveCacheDir) {
            vivoNoteSaveCacheDir = getVivoDocumentsDirectory(context);
        }

        String cacheDir = BaseFileConfig.getOpenCachePath();
        int fileNameSuf = 1;

        File targetFilePath = new File(vivoNoteSaveCacheDir, prefix + ext);
        File cacheFilePath = new File(cacheDir, prefix + ext);
        while (fileNameSuf < Integer.MAX_VALUE) {
            if (!targetFilePath.exists() && !cacheFilePath.exists()) {
                break;
            }
            targetFilePath = new File(vivoNoteSaveCacheDir, prefix + "(" + fileNameSuf + ")" + ext);
            cacheFilePath = new File(cacheDir, prefix + "(" + fileNameSuf + ")" + ext);
            fileNameSuf++;
        }
        String fileName = cacheFilePath.getName();
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        return fileName;
    }

    /**
     * Reads the YozoStartType application meta-data and returns an empty string when the package
     * lookup fails. Callers treat a null result like a start type matching neither "phone" nor
     * "pad".
     */
    private static String getStartType(Context context) {
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo == null) {
            return "";
        }
        return applicationInfo.metaData.getString("YozoStartType");
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits, or null when the algorithm is
     * unavailable; isMoveTaskToFront uses it as the URI tag for service lookups.
     */
    private String getStringMD5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes(StandardCharsets.UTF_8));
            BigInteger bigInteger = new BigInteger(1, md5.digest());
            String result = bigInteger.toString(16);
            return fillMD5(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the documents folder under external storage from a string resource and creates it if
     * missing. Returns null when storage is absent, when the folder exists but is not writable, or
     * when mkdirs fails.
     */
    private static String getVivoDocumentsDirectory(Context context) {
        File sdPath = Environment.getExternalStorageDirectory();
        String documentsDir = null;
        if (sdPath != null && sdPath.exists()) {
            File documents = new File(sdPath.getAbsolutePath()
                    + "/" + context.getResources().getString(R.string.yozo_ui_vivo_documents_sub_path));
            if (documents.exists()) {
                if (documents.canWrite()) {
                    documentsDir = documents.getAbsolutePath();
                }
            } else {
                if (documents.mkdirs()) {
                    documentsDir =
                            documents.getAbsolutePath();
                }
            }
        }
        return documentsDir;
    }

    /**
     * Only note calls have a save directory; other intents return null, which makes getNewFileName
     * fall back to the documents directory.
     */
    private static String getVivoNoteSaveCacheDirectory(Intent intent) {
        if (null == intent) {
            return null;
        }
        if (!isVivoNoteCall(intent)) {
            return null;
        }
        String key = KEY_VIVO_SAVE_CACHE_DIR;
        boolean bNew = isVivoNewNoteCreateFileCall(intent);
        if (bNew) {
            key = KEY_VIVO_SAVE_CACHE_DIR_NEW;
        }
        return intent.getStringExtra(key);
    }

    /**
     * 通过文件头判断是rtf还是OLE复合文档
     */
    public static String isMSFile(File file) {
        // A null file, or one of 8 bytes or less, returns null without being opened.
        long length = file == null ? 0 : file.length();
        if (length <= 8) {
            return null;
        }

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            byte[] b = new byte[8];
            raf.seek(0);
            raf.read(b, 0, 8);
            // Bytes are paired big-endian into four 16-bit words, and magic holds the first six
            // bytes as a 48-bit value. Shifting right by 8 compares the first five bytes, and
            // shifting left by 16 plus the fourth word rebuilds all eight bytes for the second
            // test. Only "rtf", "ms" or null come back, with null for read errors.
            int first = ((b[0] & 0xff) << 8) + ((b[1] & 0xff) << 0);
            int second = ((b[2] & 0xff) << 8) + ((b[3] & 0xff) << 0);
            int third = ((b[4] & 0xff) << 8) + ((b[5] & 0xff) << 0);
            int fourth = ((b[6] & 0xff) << 8) + ((b[7] & 0xff) << 0);
            long magic = ((long) first << 32) + ((long) second << 16) + third;
            if ((magic >>> 8) == 0x7b5c727466L) {
                return "rtf";
            } else if (((magic << 16) + fourth) == 0xd0cf11e0a1b11ae1L) {
                return "ms";
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    private boolean isMoveTaskToFront(String filePath, Intent intent) {
        int code = -1;

        try {
            code = mFrameService.getActivityCode(filePath);
            if (code < 0) {
                int fileId = intent.getIntExtra(KEY_VIVO_XSPACE_FILE_ID, -1);
                if (fileId >= 0) {
                    code = mFrameService.getActivityCodeUseXFileId(fileId);
                }
            }
            if (code < 0) {
                String intentData = intent.getDataString();
                if (intentData != null && intentData.startsWith("content://")) {
                    Uri uri = Uri.parse(intentData);
                    // Parsing and re-serializing keeps the URI string as given, so a repeated
                    // content URI yields the same tag.
                    String md5 = getStringMD5(uri.toString());
                    code = mFrameService.getActivityCodeUseUriTag(md5);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        if (code >= 0) {
            //Aidl中有打开代码
            moveTaskToFront(code, intent);
            return true;
        }

        return false;
    }

    /**
     * pdf 判断
     */
    public static boolean isPdfFile(File pdfFile) {
        // Reads up to eight leading bytes, decodes them with the platform charset, lowercases them
        // and looks for "%pdf" anywhere in them. A missing or unreadable file gives false.
        InputStream in = null;
        try {
            in = new FileInputStream(pdfFile);
            byte[] bs = new byte[8];
            //读取Pdf文件流
            in.read(bs);
            //文件头中包含%pdf即认为是pdf
            String result = new String(bs);
            result = result.toLowerCase();
            return result.contains("%pdf");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 判断是否为便签新建文档的调用
     */
    private static boolean isVivoNewNoteCreateFileCall(Intent intent) {
        // A null intent counts as not a new-note call.
        if (null == intent) {
            return false;
        }
        return intent.getBooleanExtra(KEY_VIVO_NEW_NOTE_CREATE_FILE, false);
    }

    private static boolean isVivoNoteCall(Intent intent) {
        if (null == intent) {
            return false;
        }
        return intent.getBooleanExtra(KEY_VIVO_NOTE_OPEN, false);
    }

    /**
     * 将已启动的Activity推到前面
     */
    private void moveTaskToFront(int code, Intent intent) {
        // Asks the service for the task id of the activity code. On phones, moveToFront relaunches
        // the numbered class; otherwise ActivityManager moves the task forward. A negative or
        // unavailable task id reports CODE_MOVE_TASK_TO_FRONT_FAIL, and nothing is broadcast.
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        int where = -1;
        if (null != activityManager) {
            try {
                where = mFrameService.getActivityTaskId(code);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (where >= 0) {
            if (DeviceInfo.isPhone()) {
                moveToFront(code, where);
            } else {
                activityManager.moveTaskToFront(where, 0);
            }
            Intent messageIntent = new Intent();
            messageIntent.setAction(ACTION_TASK_MOVE_FRONT);
            messageIntent.putExtra(ACTION_TASK_ID, where);

            boolean bKeyUpdate = false;
            try {
                // A failure while reading the extra from the intent falls back to false, so the
                // broadcast is still sent.
                bKeyUpdate = intent.getBooleanExtra(KEY_DOC_UPDATE_RE_READ, false);
            } catch (Exception e) {

            }
            messageIntent.putExtra(KEY_DOC_UPDATE_RE_READ, bKeyUpdate);
            sendBroadcast(messageIntent);
            // getIdentifier returns 0 for a missing name, so the transition is overridden only
            // when all four framework animations exist. Note calls use the activity_open pair and
            // the rest use the task_open pair.
            int animEnterId = getResources().getIdentifier("activity_open_enter", "anim", "android");
            int animExitId = getResources().getIdentifier("activity_open_exit", "anim", "android");
            int animEnterId2 = getResources().getIdentifier("task_open_enter", "anim", "android");
            int animExitId2 = getResources().getIdentifier("task_open_exit", "anim", "android");
            if (animEnterId != 0 && animExitId != 0 && animEnterId2 != 0 && animExitId2 != 0) {
                boolean isVivoNote = intent.getBooleanExtra(KEY_VIVO_NOTE_OPEN, false);
                Activity activity = (Activity) getBaseContext();
                activity.overridePendingTransition(isVivoNote ? animEnterId : animEnterId2, isVivoNote ? animExitId : animExitId2);
            }
            if (null != mListener) {
                mListener.openFileEnd(code);
            }
        } else {
            if (null != mListener) {
                mListener.openFileEnd(FileOpenListener.CODE_MOVE_TASK_TO_FRONT_FAIL);
            }
        }
    }

    /**
     * 打开外部发来的请求
     */
    private void openFile(Intent intent) {
        if (isNewFile(intent)) {
            // For CREATE_ actions in the service's original state, leftover files in the open
            // cache are removed first; this has to happen before tyrOpenCreateTemplateFile copies
            // the new template into that same directory.
            try {
                boolean bOriginalState = mFrameService.isOriginalState();
                if (bOriginalState) {
                    String userTempPath = BaseFileConfig.getOpenCachePath();
                    deleteDirFiles(userTempPath);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        // The handlers are tried in order, and the first one that returns true ends the request:
        // template creation, a bare intent, then the VIVO_FILE_DOOR action; only then is a path
        // resolved.
        WriteActionLog.onEvent("openFile step 1", intent.getAction());
        if (tyrOpenCreateTemplateFile(intent)) {
            WriteActionLog.onEvent("openFile ", intent.getAction());
            WriteActionLog.onEvent("openFile step 2", intent.toString());
            return;
        }
        if (tryOpenEmptyIntent(intent)) {
            WriteActionLog.onEvent("openFile step 3", intent.toString());
            return;
        }
        if (tyrOpenFileDoorIntent(intent)) {
            WriteActionLog.onEvent("openFile step 4", intent.toString());
            return;
        }
        /* 判断是否是导出pdf */
        boolean isExportPdf = intent.getBooleanExtra("ExportPdf", false);
        long exportTime = intent.getLongExtra("ExportTime", 0);

        // The export flag counts only if ExportTime lies within 5000 ms of now. An export intent
        // stamped 7 seconds ago yields isExportPdf false and opens normally. The start methods
        // read this derived extra, not ExportPdf.
        intent.putExtra("isExportPdf", isExportPdf && Math.abs(System.currentTimeMillis() - exportTime) < 5 * 1000);
        final String filePath = getFilePath(intent);
        WriteActionLog.onEvent("openFile filePath ", filePath);
        openFileWithFilePath(intent, filePath);
    }

    /**
     * @param intent
     * @param filePath 指定path打开文件
     */
    private void openFileWithFilePath(Intent intent, @NonNull final String filePath) {
        // The File is stored as a Serializable extra under File's class name, the key that
        // openFileWithIntent and startOfficeActivity read back.
        intent.putExtra(File.class.getName(), new File(filePath));
        openFileWithIntent(intent);
    }

    private void openFileWithIntent(final Intent newIntent) {
        File file = (File) newIntent.getSerializableExtra(File.class.getName());
        boolean isTemporaryTemplate = newIntent.getBooleanExtra(Intent.EXTRA_TEMPLATE, false);
        String filePath = "";
        // When the File extra is missing or absent on disk, the path keys are tried first; if they
        // give nothing, the File's own path is used even though it may not exist.
        if (null == file || !file.exists()) {
            filePath = newIntent.getExtras().getString(FilePathKey_VIVO,
                    newIntent.getExtras().getString(FilePathKey_VIVO_SDK24, ""));
            Loger.e("file不存在!取FilePathKey=" + filePath);
        }
        if (TextUtils.isEmpty(filePath)) {
            if (null != file) {
                filePath = file.getPath();
            } else {
                filePath = "";
                Loger.e("file is null");
            }
        }
        String dataString = "";
        String uriString = Uri.decode(newIntent.getDataString());
        if (null != uriString && !uriString.isEmpty()) {
            dataString = uriString;
        }
        String from = newIntent.getStringExtra("from");
        String data = newIntent.getStringExtra("data");
        // The checks below apply only to requests with no content: path or data. Requests from the
        // private-file source named in the from extra go straight to openPrivateFile.
        if (!filePath.startsWith("content:") && (data == null || !data.startsWith("content:"))) {
            if (from != null && "com.vivo.xspace.open_hide_file".equals(from)) {
                openPrivateFile(newIntent);
                return;
            }
            if (!dataString.startsWith("content:")) {
                if (!(new File(filePath)).exists()) {
                    if (null != mListener) {
                        mListener.openFileEnd(FileOpenListener.CODE_FILE_NOT_EXIST);
                        return;
                    }
                }
            }
        }

        boolean isExportPdf = newIntent.getBooleanExtra("ExportPdf", false);

        // 临时模板不需要判断是否在其他页面已打开
        if (!isTemporaryTemplate) {

            // isMoveTaskToFront runs before the export flag is checked, so a running document is
            // brought forward even for an export; only the early return is skipped.
            if (isMoveTaskToFront(filePath, newIntent) && !isExportPdf) {
                Loger.i("恢复拉起:" + filePath);
                WriteActionLog.onEvent("move to front", filePath);
                return;
            }
        }

        if (isExportPdf) {
            // For an export, the service drops any task registered for this path before the export
            // activity starts.
            try {
                mFrameService.removeTaskByPath(filePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // When recovery takes over, the request ends here, and openFinal runs later from the
        // dialog or the posted runnable.
        if (autoSaveHandle(filePath, newIntent)) {
            WriteActionLog.onEvent("open autosave file", filePath);
            Loger.i("恢复文件：" + filePath);
            return;
        }

        openFinal(filePath, newIntent);
    }

    private void openFinal(String filePath, Intent intent) {
        // The order of decision is: extension filters for PDF (8), text (16), word (1), sheet (2)
        // and slides (4); then the MIME type mapped to an extension; then the file header; and for
        // a missing file, the action name.
        String filePathLowerCase = filePath.toLowerCase();
        if (FileFilterHelper.enableFileType(8, filePathLowerCase)) {
            startPdfActivity(intent);
            return;
        } else if (FileFilterHelper.enableFileType(16, filePath.toLowerCase())) {
            startTxtActivity(intent);
            return;
        } else if (FileFilterHelper.enableFileType(1, filePath.toLowerCase())) {
            startWpActivity(intent);
            return;
        } else if (FileFilterHelper.enableFileType(2, filePath.toLowerCase())) {
            startSsActivity(intent);
            return;
        } else if (FileFilterHelper.enableFileType(4, filePath.toLowerCase())) {
            startPgActivity(intent);
            return;
        }
        String mimeString = intent.getType();
        if (!TextUtils.isEmpty(mimeString)) {
            String _mimeString = new MimeTypeHelper().getHashMap().get(mimeString);
            List<String> sAllowedExtas = Arrays.asList(".pdf", ".txt", ".doc", ".docx", ".dot", ".dotx", ".xls", ".xlsx", ".xlt", ".xltx", ".ppt", ".pptx", ".pot", ".potx", ".pps", ".ppsx");
            // Only the 16 listed extensions are accepted. ".txt" reaches the default branch and
            // starts the text activity. An unmapped MIME type falls through to header detection.
            if (sAllowedExtas.contains(_mimeString) && _mimeString != null) {
                switch (_mimeString) {
                    case ".doc":
                    case ".dot":
                    case ".docx":
                    case ".dotx":
                        startWpActivity(intent);
                        break;
                    case ".xls":
                    case ".xlt":
                    case ".xlsx":
                    case ".xltx":
                        startSsActivity(intent);
                        break;
                    case ".ppt":
                    case ".pot":
                    case ".pps":
                    case ".pptx":
                    case ".potx":
                    case ".ppsx":
                        startPgActivity(intent);
                        break;
                    case ".pdf":
                        startPdfActivity(intent);
                        break;
                    default:
                        startTxtActivity(intent);
                        break;
                }
                return;
            } else {
                Loger.e("文件后缀匹配失败!");
                WriteActionLog.onEvent("file match failed", _mimeString);
            }
        }
        // An empty path with no usable MIME type ends with CODE_FILE_NOT_EXIST.
        if (TextUtils.isEmpty(filePath)) {
            if (null != mListener) {
                mListener.openFileEnd(FileOpenListener.CODE_FILE_NOT_EXIST);
            }
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            // isMSFile yields only "rtf", "ms" or null. An OLE header starts the slides activity,
            // RTF starts the word activity, and a file with neither is tested for PDF and
            // otherwise opened as text.
            String type = isMSFile(file);
            if (null == type) {
                if (isPdfFile(file)) {
                    startPdfActivity(intent);
                } else {
                    startTxtActivity(intent);
                }

            } else if (type.equals("ms") || type.equals("pptx")) {
                startPgActivity(intent);
            } else if (type.equals("rtf") || type.equals("docx")) {
                startWpActivity(intent);
            } else if (type.equals("xlsx")) {
                startSsActivity(intent);
            }
        } else {
            String action = intent.getAction();
            // For a path that does not exist, an action containing "vivopdf" in any letter case
            // opens as PDF, and anything else opens as text.
            if (action != null && action.toLowerCase().contains("vivopdf")) {
                startPdfActivity(intent);
            } else {
                startTxtActivity(intent);
            }
        }
    }

    private void openPrivateFile(Intent intent) {
        // fromQuarantine is set to true before the file_type switch; values outside 1 to 4,
        // including the default 0, open as text.
        int fileType = intent.getIntExtra("file_type", 0);
        intent.putExtra("fromQuarantine", true);
        switch (fileType) {
            case 1://PPT
                startPgActivity(intent);
                return;
            case 2://EXCEL
                startSsActivity(intent);
                return;
            case 3://WORD
                startWpActivity(intent);
                return;
            case 4://PDF
                startPdfActivity(intent);
                return;
            default:
                startTxtActivity(intent);

        }
    }

    /**
     * Copies the intent and targets cls in this package. Non-export starts clear NO_HISTORY and
     * EXCLUDE_FROM_RECENTS, add MULTIPLE_TASK and CLEAR_WHEN_TASK_RESET, and stamp OpenFileTime.
     * Export starts keep the caller's flags unchanged.
     */
    private Intent packageIntent(Intent intent, String cls, boolean isExportPdf) {
        Intent ret = new Intent(intent);
        ret.setComponent(new ComponentName(mContext.getPackageName(), cls));
        int flag = ret.getFlags();
        if (!isExportPdf) {
            if ((flag & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
                flag &= (~Intent.FLAG_ACTIVITY_NO_HISTORY);
                ret.setFlags(flag);
            }
            if ((flag & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0) {
                ret.setFlags(flag & (~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            }
            ret.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            ret.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            ret.putExtra("OpenFileTime", System.currentTimeMillis());
        }
        return ret;
    }

    private void startOfficeActivity(Intent intent, String cls, int baseCode, int index, boolean isExportPdf) {
        Loger.d("startOfficeActivity:" + cls);
        // The activity code is baseCode + index. For a sheet with base 4 << 10 = 4096 and index 2,
        // the code is 4098.
        WriteActionLog.onEvent("startOfficeActivity", cls + "\t" + "code=" + index + "\t" + "startcode=" + baseCode);
        // When the File extra is present, the listener hears the path first, and the name and path
        // extras are filled for the target activity.
        if (intent.hasExtra(File.class.getName())) {
            File file = (File) intent.getSerializableExtra(File.class.getName());
            String filePath = file.getPath();
            if (null != mListener) {
                mListener.openFile(filePath);
            }
            intent.putExtra("FileName", file.getName());
            if (!intent.hasExtra(FileNameKey)) {
                intent.putExtra(FileNameKey, file.getName());
            }
            if (!intent.hasExtra(FilePathKey_VIVO)) {
                intent.putExtra(FilePathKey_VIVO, file.getPath());
            }
        }
        boolean firstTime = false;
        boolean isContains = false;

        // A negative index other than the full marker, such as -1 after a RemoteException, skips
        // the start. The service is still told index + baseCode, and the listener still receives
        // that index.
        if (index >= 0 || isExportPdf) {
            Intent intentActivity = packageIntent(intent, cls, isExportPdf);

            if (!isExportPdf) {
                try {
                    // A task id above zero means this code is already running. The new intent then
                    // gets ManualClose, and the service is told -1 instead of the code.
                    isContains = mFrameService.getActivityTaskId(baseCode + index) > 0;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (isContains) {
                    intentActivity.putExtra("ManualClose", true);
                }
            }

            mContext.startActivity(intentActivity);
            int animEnterId = getResources().getIdentifier("activity_open_enter", "anim", "android");
            int animExitId = getResources().getIdentifier("activity_open_exit", "anim", "android");
            int animEnterId2 = getResources().getIdentifier("task_open_enter", "anim", "android");
            int animExitId2 = getResources().getIdentifier("task_open_exit", "anim", "android");
            if (animEnterId != 0 && animExitId != 0 && animEnterId2 != 0 && animExitId2 != 0) {
                boolean isVivoNote = intentActivity.getBooleanExtra(KEY_VIVO_NOTE_OPEN, false);
                boolean isInner = intentActivity.getBooleanExtra(KEY_INNER_CALL, false);
                Activity activity = (Activity) getBaseContext();
                boolean isShow = isVivoNote || isInner;
                activity.overridePendingTransition(isShow ? animEnterId : animEnterId2, isShow ? animExitId : animExitId2);
            }
            Loger.d("startActivity:" + cls);
        }
        if (!isExportPdf) {
            try {
                mFrameService.
                        setOnStartActivity(isContains ? -1 : index + baseCode);

                // The original state, read after the start is registered, decides whether the
                // listener gets firstTimeOpenFileEnd or openFileEnd; an export reports SYSTEM_EXIT
                // instead of the index.
                firstTime = mFrameService.isOriginalState();

                Loger.i("isOriginalState:" + firstTime);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (null != mListener) {

            if (firstTime) {
                Loger.i("firstTimeOpenFileEnd:" + index);
                mListener.firstTimeOpenFileEnd(index);
            } else {
                Loger.i("openFileEnd:" + index);
                mListener.openFileEnd(isExportPdf ? FileOpenListener.SYSTEM_EXIT : index);

            }
        }
    }

    private void startPdfActivity(Intent intent) {
        // Service failure leaves index at -1, which startOfficeActivity treats as nothing to
        // start.
        int index = -1;
        try {
            index = mFrameService.getActivityIndexForPdf();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (activityIsFull(index)) {
            return;
        }
        boolean isExportPdf = intent.getBooleanExtra("isExportPdf", false);

        String cls = getCls(8, isExportPdf);
        // The class name is the prefix plus the index, so index 3 on a phone gives
        // PDFPhoneActivity3. An export uses the _ExportPdf suffix instead of the index. The PDF
        // base code is 12 << 10 = 12288.
        String clsName = isExportPdf ? cls + "_ExportPdf" : cls + index;

        startOfficeActivity(intent, clsName, 12 << 10, index, isExportPdf);
    }

    private void startPgActivity(Intent intent) {
        int index = -1;
        try {
            index = mFrameService.getActivityIndexForPg();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (activityIsFull(index)) {
            return;
        }
        boolean isExportPdf = intent.getBooleanExtra("isExportPdf", false);
        String cls = getCls(4, isExportPdf);
        cls += "_PG";
        // Slides classes get _PG before the index, so index 0 in the phone frame gives
        // AppFrameActivity_PG0. The base code is 8 << 10 = 8192.
        String clsName = isExportPdf ? cls + "_ExportPdf" : cls + index;

        startOfficeActivity(intent, clsName, 8 << 10, index,
                isExportPdf);
    }

    /**
     * 启动表格文档
     */
    private void startSsActivity(Intent intent) {
        int index = -1;
        try {
            index = mFrameService.getActivityIndexForSs();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (activityIsFull(index)) {
            return;
        }
        boolean isExportPdf = intent.getBooleanExtra("isExportPdf", false);
        String cls = getCls(2, isExportPdf);
        cls += "_SS";
        // Sheet classes get _SS before the index, and the base code is 4 << 10 = 4096.
        String clsName = isExportPdf ? cls + "_ExportPdf" : cls + index;

        startOfficeActivity(intent, clsName, 4 << 10, index,
                isExportPdf);
    }

    private void startTxtActivity(Intent intent) {
        int index = -1;
        try {
            index = mFrameService.getActivityIndexForTxt();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (activityIsFull(index)) {
            return;
        }
        boolean isExportPdf = intent.getBooleanExtra("isExportPdf", false);
        String cls = getCls(16, isExportPdf);
        // Text classes take the index directly, and the base code is 16 << 10 = 16384.
        String clsName = isExportPdf ? cls + "_ExportPdf" : cls + index;

        startOfficeActivity(intent, clsName, 16 << 10, index, isExportPdf);
    }

    /**
     * 启动word文档
     */
    private void startWpActivity(Intent intent) {
        int index = -1;
        try {
            index = mFrameService.getActivityIndexForWp();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (activityIsFull(index)) {
            return;
        }
        boolean isExportPdf = intent.getBooleanExtra("isExportPdf", false);
        String cls = getCls(1, isExportPdf);
        cls += "_WP";
        // Word classes get _WP. The base code is 0, so word activity codes equal the index, which
        // is the range 0 to 9 that moveToFront expects.
        String clsName = isExportPdf ? cls + "_ExportPdf" : cls + index;

        startOfficeActivity(intent, clsName, 0, index,
                isExportPdf);
    }

    private boolean tryOpenEmptyIntent(Intent intent) {
        // Only a null intent, or one with neither data nor extras, is handled here; any other
        // intent returns false to continue.
        Uri uri = null == intent ? null : intent.getData();
        Bundle bundle = null == intent ? null : intent.getExtras();
        if (null != uri || null != bundle) {
            return false;
        }

        // Before API 23 the permission is granted at install time. From API 23 on, storage write
        // permission must be granted, or CODE_NO_PERMISSION is reported.
        boolean granted = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (granted) {

            String latestFilePath = Internal.readLatestFilePath(mContext);
            File latestFile = new File(latestFilePath);
            if (!latestFile.exists()) {
                Toast.makeText(mContext, R.string.yozo_ui_file_not_exist, Toast.LENGTH_SHORT).show();
                if (null != mListener) {
                    mListener.openFileEnd(FileOpenListener.CODE_FILE_NOT_EXIST);
                }
                return true;
            }
            // The last-opened path is reopened through a fresh intent, so nothing from the bare
            // incoming intent is carried over.
            Intent newIntent = new Intent();
            openFileWithFilePath(newIntent, latestFilePath);
        } else {
            if (null != mListener) {
                mListener.openFileEnd(FileOpenListener.CODE_NO_PERMISSION);
            }
        }
        return true;
    }

    private boolean tyrOpenCreateTemplateFile(Intent intent) {

        // getCreateType copies a template into the intent for a known create action and returns 1,
        // 2 or 4, which are the same type codes the start methods use.
        int type = Internal.getCreateType(this, intent);
        if (type == 1) {
            Loger.i("新建doc文件");
            startWpActivity(intent);
            return true;
        } else if (type == 2) {
            Loger.i("新建SS文件");
            startSsActivity(intent);
            return true;
        } else if (type == 4) {
            Loger.i("新建PG文件");
            startPgActivity(intent);
            return true;
        }
        // Clearing EXTRA_TEMPLATE keeps a caller-supplied true from making openFileWithIntent skip
        // the already-open check.
        intent.putExtra(Intent.EXTRA_TEMPLATE, false);
        return false;
    }

    private boolean tyrOpenFileDoorIntent(Intent intent) {
        // This action skips getFilePath, so the intent must already carry the File extra or one of
        // the path keys.
        String action = intent.getAction();
        if ("VIVO_FILE_DOOR".equals(action)) {
            openFileWithIntent(intent);
            return true;
        }
        return false;
    }

    public void disconnect() {
        // Unbinds only when connect() recorded a successful bind.
        if (mIsBind) {
            mContext.unbindService(mConnection);
        }
    }

    /**
     * 判断是否是新建文档
     */
    protected boolean isNewFile(Intent newIntent) {

        // Only the three CREATE_ actions count. openFile uses this to decide whether to clear the
        // open cache.
        if (null != newIntent) {
            String action = newIntent.getAction();
            if ("CREATE_WP".equals(action) || "CREATE_SS".equals(action) || "CREATE_PG".equals(action)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps an activity code back to a numbered phone class by range: the code minus its base gives
     * the index, so 4098 gives AppFrameActivity_SS2, started with a plain intent. Codes outside
     * the five ranges fall back to ActivityManager.moveTaskToFront with the task id. A missing
     * class is only logged.
     */
    public void moveToFront(int code, int taskId) {
        String activityClspath = null;
        int startIndex = 0;
        if (code >= 0 && code <= 9) {
            activityClspath = "com.syrotro.multiprocess.AppFrameActivity_WP" + (code - startIndex);
        } else if (code >= 4096 && code <= 4105) {
            startIndex = 4 << 10;
            activityClspath = "com.syrotro.multiprocess.AppFrameActivity_SS" + (code - startIndex);
        } else if (code >= 8192 && code <= 8201) {
            startIndex = 8 << 10;
            activityClspath = "com.syrotro.multiprocess.AppFrameActivity_PG" + (code - startIndex);
        } else if (code >= 16384 && code <= 16393) {
            startIndex = 16 << 10;
            activityClspath = "com.syrotro.vivo.txtreader.multiprocess.TxtPhoneActivity" + (code - startIndex);
        } else if (code >= 12288 && code <= 12297) {
            startIndex = 12 << 10;
            activityClspath = "com.syrotro.pdf.multiprocess.PDFPhoneActivity" + (code - startIndex);
        }
        if (activityClspath != null && activityClspath.length() > 0) {
            try {
                Intent activityIntent = new Intent(mContext, Class.forName(activityClspath));
                mContext.startActivity(activityIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (null != activityManager) {
                activityManager.moveTaskToFront(taskId, 0);
            }
        }
    }

    /**
     * Entry point. An unbound wrapper binds and lets onServiceConnected open the stored intent. A
     * connected one opens right away. If bound but still waiting for the proxy, only the stored
     * intent is replaced.
     */
    public void open(Intent intent) {
        mIntent = intent;
        if (!mIsBind) {
            connect();
        } else if (null != mFrameService) {
            openFile(intent);
        }
    }

    public void setOpenListener(FileOpenListener listener) {
        this.mListener = listener;
    }

    /**
     * Non-negative codes are activity codes or indexes; negative codes are the failure values
     * declared below.
     */
    public interface FileOpenListener {

        int CODE_FILE_NOT_EXIST = -1;
        int CODE_MOVE_TASK_TO_FRONT_FAIL = -2;
        int CODE_NO_PERMISSION = -3;
        int CODE_BACK = -4;
        /**
         * The service returns this in place of an activity index, and activityIsFull turns it into
         * a toast.
         */
        int CODE_FILE_DOOR_STACK_EMPTY = -996;
        /**
         * Reported instead of the index after an export activity starts.
         */
        int SYSTEM_EXIT = -100;

        /**
         * 代表打开了新文件
         */
        void openFile(String filePath);

        /**
         * 文件拉起结束时的状态，如果有异常，code值负数
         */
        void openFileEnd(int code);

        /**
         * Called instead of openFileEnd when the service reports its original state after a start;
         * it receives the index.
         */
        void firstTimeOpenFileEnd(int code);
    }

    public static class Internal {
        /**
         * Evaluated once when the class loads. Names built for content URIs that cannot be
         * resolved are placed under this directory.
         */
        public static final String USER_TEMP_CONTENT_PATH = BaseFileConfig.getCloudCachePath();

        /**
         * 根据新建action拷贝模板文件，返回文档类型，失败返回0
         */
        public static int getCreateType(Context context, Intent intent) {
            // A missing action returns 0. The new file name comes from the caller, or on a phone
            // start type from a default name made unique by getNewFileName, or otherwise from a
            // fixed blank-name resource.
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return 0;
            }
            String newFileName = intent.getStringExtra(KEY_VIVO_NEW_FILE_NAME);
            if (TextUtils.isEmpty(newFileName)) {
                String sType = getStartType(context);
                boolean isPhone = false;
                if (null != sType && sType.contains("phone")) {
                    isPhone = true;
                }
                if (isPhone) {
                    String cache = BaseFileConfig.getOpenCachePath();
                    String fileNamePath = "";
                    switch (action) {
                        case "CREATE_SS":
                            fileNamePath = context.getResources().getString(R.string.yozo_ui_new_file_default_name_excel) + ".xls";
                            break;
                        case "CREATE_PG":
                            fileNamePath = context.getResources().getString(R.string.yozo_ui_new_file_default_name_ppt) + ".ppt";
                            break;
                        case "CREATE_WP":
                        default:
                            fileNamePath = context.getResources().getString(R.string.yozo_ui_new_file_default_name_word) + ".doc";
                            break;
                    }
                    String cacheFile = cache + "/" + fileNamePath;
                    String vivoNoteSaveCacheDir = getVivoNoteSaveCacheDirectory(intent);
                    // Uniqueness is checked against the open cache and the note save directory, or
                    // the documents directory. If the default name X is taken as X.doc, the name
                    // becomes X(1).
                    newFileName = getNewFileName(context, vivoNoteSaveCacheDir, new File(cacheFile));
                } else {
                    newFileName = context.getResources().getString(R.string.yozo_ui_new_blank);
                }
            }
            // Each create action copies its template under the new name plus extension and returns
            // its type code. A failed copy, or an unknown action, returns 0.
            switch (action) {
                case "CREATE_WP":
                    if (applyFileToIntent(context, intent, "template/word/新建空白.dot",
                            newFileName + ".doc")) {
                        return 1;
                    }
                    return 0;
                case "CREATE_SS":
                    if (applyFileToIntent(context, intent, "template/excel/新建空白.xlt",
                            newFileName + ".xls")) {
                        return 2;
                    }
                    return 0;
                case "CREATE_PG":
                    if (applyFileToIntent(context, intent, "template/ppt/新建空白.pot",
                            newFileName + ".ppt")) {
                        return 4;
                    }
                default:
                    return 0;
            }
        }

        /**
         * Rewrites paths for a fixed set of file-provider authorities by replacing the provider's
         * root segment. Authorities are matched as case-insensitive substrings, and a later match
         * overwrites an earlier one. Unknown authorities return null, and only the last two rules
         * check that the result exists.
         */
        private static String getOtherAppProvideRealPath(Uri uri) {

            if (null == uri.getAuthority() || null == uri.getPath()) {
                return null;
            }

            String filePath = null;
            //QQ
            if (uri.getAuthority().toLowerCase().contains("com.tencent.mobileqq.fileprovider".toLowerCase())) {
                // The root segment is simply removed, so "/external_files/Download/a.doc" becomes
                // "/Download/a.doc".
                filePath = uri.getPath().replace("/external_files", "");
            }

            //TIM
            if (uri.getAuthority().toLowerCase().contains("com.tencent.tim.fileprovider".toLowerCase())) {
                filePath = uri.getPath().replace("/external_files", "");
            }

            //WX
            if (uri.getAuthority().toLowerCase().contains("com.tencent.mm.external.fileprovider".toLowerCase())) {
                filePath = uri.getPath().replace("/external", Environment.getExternalStorageDirectory().getAbsolutePath());
            }

            // vivo文件管理器
            if (uri.getAuthority().toLowerCase().contains("com.android.filemanager.fileprovider".toLowerCase())) {
                filePath = uri.getPath().replace("/extfiles", Environment.getExternalStorageDirectory().getAbsolutePath());
            }

            //Vivo 相册
            if (uri.getAuthority().toLowerCase().contains("com.vivo.gallery.fileProvider".toLowerCase())) {
                filePath = uri.getPath().replace("/root/storage/emulated/0", Environment.getExternalStorageDirectory().getAbsolutePath());
            }

            if (uri.getAuthority().toLowerCase().contains("com.ahuxueshu.file_provider".toLowerCase())) {
                filePath = uri.getPath().replace("/external_storage_root", Environment.getExternalStorageDirectory().getAbsolutePath());
                if (!(new File(filePath)).exists()) {
                    filePath = null;
                }
            }
            if (uri.getAuthority().toLowerCase().contains("com.tencent.minihd.qq.fileprovider".toLowerCase())) {
                filePath = uri.getPath().replace("/external_files", Environment.getExternalStorageDirectory().getAbsolutePath());
                if (!(new File(filePath)).exists()) {
                    filePath = null;
                }
            }
            return filePath;
        }

        /**
         * Returns the DATA column of the first row. No cursor, no row, no such column, or any
         * exception gives null.
         */
        private static String getRealPath(Context context, Uri contentUri) {
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (columnIndex > -1) {
                            String realPath = cursor.getString(columnIndex);
                            cursor.close();
                            return realPath;
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 读取latest.data中记录的最新打开文件路径
         */
        private static String readLatestFilePath(Context context) {
            // Reads the whole latest.data file from internal storage as UTF-8 and returns an empty
            // string when it is missing or unreadable.
            String path = context.getFilesDir().getAbsolutePath() + File.separator + "latest.data";
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(path);
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                return new String(buffer, StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return "";
        }
        //===========================================================================
        //                              各种Intent解析
        //===========================================================================
        // region

        public static String vivoParseContentPath(Context context, Intent intent, SharedPreferences sp) {
            // Data that is not a content URI comes back decoded, and so does any URI while
            // external storage is not mounted.
            String path = Uri.decode(intent.getDataString());
            if (!path.startsWith("content:")) {
                return path;
            }
            try {
                File file;

                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return path;
                }

                Uri uri = Uri.parse(intent.getDataString());

                // Candidates are tried in order: the provider rewrite, the preferences entry keyed
                // by the raw data string, then the MediaStore DATA column. The first one that
                // exists and is readable is returned.
                String filePath = getOtherAppProvideRealPath(uri);

                if (null == filePath || !(new File(filePath).exists())) {
                    filePath = sp.getString(intent.getDataString(), "");
                }
                if (null == filePath || !(new File(filePath).exists())) {
                    filePath = getRealPath(context, uri);
                }
                if (null != filePath && !filePath.isEmpty() && (new File(filePath).exists())) {
                    file = new File(filePath);
                    if (file.canRead()) {
                        return filePath;
                    }
                }

                InputStream fileInputStream = null;
                try {
                    // If the stream cannot be opened, the name is taken from DISPLAY_NAME and
                    // placed under USER_TEMP_CONTENT_PATH. The loop keeps the last row's name.
                    // Nothing is copied here, so the returned path need not exist.
                    fileInputStream = context.getContentResolver().openInputStream(uri);
                } catch (Exception e) {
                    fileInputStream = null;
                    e.printStackTrace();
                }
                if (null == fileInputStream) {
                    Cursor cursor = null;
                    try {
                        cursor = context.getContentResolver().query(Uri.parse(path), new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE}, null,
                                null, null);
                    } catch (Exception e) {
                        cursor = null;
                        e.printStackTrace();
                    }
                    if (cursor == null) {
                        return path;
                    }
                    String fileName = "";
                    try {
                        int nameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                        while (cursor.moveToNext()) {
                            fileName = cursor.getString(nameColumn);
                        }
                        path = USER_TEMP_CONTENT_PATH + "/" + fileName;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If reading the name fails, the fallback is "Email-" plus a random number
                        // from 0 to 9999.
                        path = USER_TEMP_CONTENT_PATH + "/Email-" + (int) (Math.random() * 10000);
                    } finally {
                        cursor.close();
                    }
                    return path;
                }
                // The yyyy_MM_dd_HH_mm_ss pattern gives one subfolder per second, and the file
                // name is the URI's last segment.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
                String subFile = USER_TEMP_CONTENT_PATH;
                subFile += File.separator + sdf.format(new Date());
                path = Uri.decode(intent.getDataString());
                String name = path.substring(path.lastIndexOf("/") + 1);
                //预期 name 应该是 *.wps* 之类；但在有些情况但不是这样，比如 155817557500114e6fea3be6.
                if (!name.toLowerCase().matches("^.*?\\.(doc|docx|xls|xlsx|ppt|pptx|txt|wps|wpt|et|ett|dps|dpt|pdf)$")) {
                    try {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Uri uri2 = intent.getData();
                        if (uri2 != null) {
                            Cursor cursor = context.getContentResolver().query(uri2, proj, null, null, null);
                            // 获取管理器的数据游标
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    try {
                                        name = cursor.getString(0);
                                        name = name.substring(name.lastIndexOf("/") + 1);
                                    } catch (Exception e) {
                                        name = uri2.getPath();
                                    }
                                }
                                cursor.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The stream was opened only to prove the content is readable, and it is closed
                // without being read.
                fileInputStream.close();
                path = subFile + File.separator + name;

            } catch (IOException e) {
                e.printStackTrace();
            }
            return path;
        }

        /**
         * 新建文档,拷贝模板到缓存目录
         */
        private static boolean applyFileToIntent(Context context, final Intent intent,
                                                 String targetPath, String fileName) {
            // Refuses a name whose canonical path leaves the open cache, such as "../x.doc". It
            // replaces an existing file, copies the asset template into a newly created one, and
            // on success stores the File extra and sets EXTRA_TEMPLATE to true.
            String cache = BaseFileConfig.getOpenCachePath();
            File cachePath = new File(cache + "/" + fileName);
            if (!isInsideDir(new File(cache + "/"), cachePath)) {
                return false;
            }
            if (cachePath.exists()) {
                cachePath.delete();
            }
            boolean result = false;
            try {
                result = cachePath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (result) {
                FileDataSourceImpl.getInstance().copyAssetsToDst(context, targetPath, cachePath.getPath());
                intent.putExtra(File.class.getName(), cachePath);
                intent.putExtra(Intent.EXTRA_TEMPLATE, true);
            }
            return result;
        }

        private static boolean isInsideDir(File dir, File file) {
            try {
                // Adding the separator stops a sibling directory from passing as inside: with base
                // "/a/cache/", the file "/a/cache2/x" is rejected. Canonical paths resolve ".."
                // and symbolic links before the comparison.
                String base = dir.getCanonicalPath();
                if (!base.endsWith(File.separator)) {
                    base += File.separator;
                }
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // endregion
    }
}
