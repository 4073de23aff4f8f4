package com.syrotro.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrotro.office.home.ui.R;
import com.syrotro.vivo.office.vivo_sdk.NexScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

/**
 * Each SignDataType flag is stored as a "TRUE" or "FALSE" text file in the app's private files
 * directory.
 */
public class VivoUtils {

    /**
     * 增加新的提示类型
     */
    public enum SignDataType {
        /**
         * PDF和Internal slide 中的侧滑提示toast
         */
        TYPE_PDF_ISF_SLIDING,
        /**
         * PDF,sheet,如果主界面和docx/ppt中收藏了文件，则弹出提示'请在文件管理中查看收藏的文件'
         */
        TYPE_FAVORITE_HINT,
        /**
         * PDF,sheet,如果主界面和docx/ppt中收藏了文件，则弹出收藏跳转提示：主菜单收藏/文件管理收藏
         */
        TYPE_FAVORITE_COMPLETE_HINT,

        /**
         * PDF 双指滑动提示框
         */
        TYPE_PDF_SCROLL_WITH_DOUBLE_FINGERS,

        /**
         * 主界面双指滑动提示框
         */
        TYPE_MAIN_SCROLL_WITH_DOUBLE_FINGERS,
        /**
         * 点击返回键时退出提示框
         */
        TYPE_QUIT_HINT,
        /**
         * sheet首次进入提示
         */
        TYPE_SS_CARD_VIEW_HINT,
        /**
         * 从第三方app打开文件时的文件提示框
         */
        TYPE_SOURCE_FILE_LONG_HINT,
        /**
         * 是否展示多任务挂起界面
         */
        TYPE_SHOW_MULTI_TASK,
        /**
         * 用于判断用户之前是否保存到过外置SD卡中
         */
        TYPE_IS_PUBLIC_SAVE,
        TYPE_CONTENT_FILE_SETTING,
        /**
         * 记录 更多-设置 是否已经选择【APP内容文件保存位置】
         */
        TYPE_TOOLTIP_MORE_SETTING_CONTENT_FILE_SAVE,
        /**
         * 记录 FG中是否已经选择【我的文件】
         */
        TYPE_TOOLTIP_PUBLIC_DIR_SAVED,
        /**
         * 记录用户是否打开过内容文件，用于只有用户没有打开过内容文件才显示弹框
         */
        TYPE_NOT_CONTENT_FILE_OPENED
    }

    /**
     * These names are persisted on disk, so renaming one loses the flag already saved. A type
     * without a case returns null, and both read and write then return false.
     */
    public static String getSignDataFileName(SignDataType type) {
        String ret_filename;
        switch (type) {
            case TYPE_PDF_ISF_SLIDING:
                ret_filename = "slidingToast.data";
                break;
            case TYPE_FAVORITE_HINT:
                ret_filename = "favoriteToast.data";
                break;
            case TYPE_FAVORITE_COMPLETE_HINT:
                ret_filename = "favoriteComplete.data";
                break;
            case TYPE_PDF_SCROLL_WITH_DOUBLE_FINGERS:
                ret_filename = "pdfScrollWithTwoFingersTip.data";
                break;
            case TYPE_MAIN_SCROLL_WITH_DOUBLE_FINGERS:
                ret_filename = "mainScrollWithTwoFingersTip.data";
                break;
            case TYPE_SS_CARD_VIEW_HINT:
                ret_filename = "ssCardViewHint.data";
                break;
            case TYPE_SOURCE_FILE_LONG_HINT:
                ret_filename = "sourceFileLongHint.data";
                break;
            case TYPE_SHOW_MULTI_TASK:
                ret_filename = "multitask.data";
                break;
            case TYPE_QUIT_HINT:
                ret_filename = "quit.data";
                break;
            case TYPE_IS_PUBLIC_SAVE:
                ret_filename = "publicSave.data";
                break;
            case TYPE_NOT_CONTENT_FILE_OPENED:
                ret_filename = "contentFileNotOpened.data";
                break;
            case TYPE_CONTENT_FILE_SETTING:
                ret_filename = "contentFileSetting.data";
                break;
            case TYPE_TOOLTIP_MORE_SETTING_CONTENT_FILE_SAVE:
                ret_filename = "tooltipContentFileSetting.data";
                break;
            case TYPE_TOOLTIP_PUBLIC_DIR_SAVED:
                ret_filename= "tooltipPublicDirSaved.data";
                break;
            default:
                ret_filename = null;
        }
        return ret_filename;
    }

    /**
     * A missing or unreadable file means show the hint, except for
     * TYPE_TOOLTIP_MORE_SETTING_CONTENT_FILE_SAVE, which defaults to not showing it.
     */
    public static boolean readCommonFileSign(Context context, SignDataType type) {
        //true: show hint; false:don't show hint
        String show_hint = "TRUE";
        String file_name = getSignDataFileName(type);
        if (file_name == null) {
            return false;
        }
        String dataFilePath = context.getFilesDir().getAbsolutePath()
                + File.separator + file_name;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(dataFilePath);
            // Sizes the buffer from available() and reads once, which for a small local file
            // returns the whole content.
            byte[] b = new byte[fis.available()];
            fis.read(b);
            show_hint = new String(b, StandardCharsets.UTF_8);
        } catch (IOException e) {
            //tips这里默认措置为false，而其他所有默认置为true
            show_hint = "TRUE";
            if (type == SignDataType.TYPE_TOOLTIP_MORE_SETTING_CONTENT_FILE_SAVE) {
                show_hint = "FALSE";
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The comparison is exact and case-sensitive, so any content other than "TRUE" reads as
        // false.
        return show_hint.equals("TRUE");
    }

    /**
     * Replaces the file content with the flag. Returns false for an unmapped type or a failed
     * write.
     */
    public static boolean writeCommonFileSign(Context context, SignDataType type, boolean showHint) {
        String dataFileName = getSignDataFileName(type);
        if (dataFileName == null) {
            return false;
        }
        String dataFilePath = context.getFilesDir().getAbsolutePath() + File.separator + dataFileName;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dataFilePath);
            String showHintFlag = showHint ? "TRUE" : "FALSE";
            fos.write(showHintFlag.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Intent extras that the file door and the apps that open files with us set
     * (FileDoorWrapper's keys).
     */
    private static final String KEY_VIVO_NOTE_OPEN = "VIVO_NOTE";
    private static final String KEY_VIVO_NEW_NOTE_CREATE_FILE = "new_create_doc";
    private static final String KEY_VIVO_SAVE_CACHE_DIR = "Cache_Directory";
    private static final String KEY_VIVO_SAVE_CACHE_DIR_NEW = "save_dir";
    private static final String KEY_INNER_CALL = "InnerCall";
    private static final String KEY_FROM = "from";
    private static final String KEY_FILE_NAME = "File_Name";
    private static final String KEY_XSPACE_FILE_ID = "file_id";
    private static final String KEY_FROM_QUARANTINE = "fromQuarantine";
    private static final String KEY_RECYCLED = "isRecycled";
    private static final String KEY_SAFE_BOX = "isSafeBox";
    private static final String FROM_XSPACE = "com.vivo.xspace.open_hide_file";
    private static final String ACTION_FILE_DOOR = "VIVO_FILE_DOOR";

    /**
     * The phone's apps that the app works with: the file manager (with its favourites service),
     * the notes and the private space.
     */
    private static final String FILE_MANAGER_PACKAGE = "com.android.filemanager";
    private static final String FILE_MANAGER_COLLECT_SERVICE = "com.android.filemanager.collect.CollectService";
    private static final String NOTES_PACKAGE = "com.android.notes";
    private static final String XSPACE_PACKAGE = "com.vivo.xspace";

    /**
     * The largest text scale that the document frame's toolbars follow.
     */
    private static final float MAX_FONT_SCALE = 1.3f;

    /**
     * Where the consent of the permission dialog is recorded (as PermissionDialogPhone does).
     */
    private static final Uri CONSENT_URI = Uri.parse("content://com.vivo.abe.user.conset.record.provider");

    public static boolean isVivoNoteCall(Intent intent) {
        return intent != null && intent.getBooleanExtra(KEY_VIVO_NOTE_OPEN, false);
    }

    public static boolean isVivoNewNoteCreateFileCall(Intent intent) {
        return intent != null && intent.getBooleanExtra(KEY_VIVO_NEW_NOTE_CREATE_FILE, false);
    }

    /**
     * The folder where the notes app wants the document saved, or null when the notes app didn't
     * send it.
     */
    public static String getVivoNoteSaveCacheDirectory(Intent intent) {
        if (!isVivoNoteCall(intent)) {
            return null;
        }
        return intent.getStringExtra(isVivoNewNoteCreateFileCall(intent) ? KEY_VIVO_SAVE_CACHE_DIR_NEW : KEY_VIVO_SAVE_CACHE_DIR);
    }

    /**
     * The app's documents folder in storage, made when missing; null when it can't be written.
     */
    public static String getVivoDocumentsDirectory(Context context) {
        File documents = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.yozo_ui_vivo_documents_sub_path));
        if (documents.exists() ? documents.canWrite() : documents.mkdirs()) {
            return documents.getAbsolutePath();
        }
        return null;
    }

    /**
     * The public documents folder, where documents of the notes app are saved.
     */
    public static String getVivoNotePublicDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
    }

    /**
     * Opened from inside the app (the file door marks such intents).
     */
    public static boolean isInnerCall(Intent intent) {
        return intent != null && intent.getBooleanExtra(KEY_INNER_CALL, false);
    }

    /**
     * A hidden file that the private space opened with us.
     */
    public static boolean isXSpaceFile(Intent intent) {
        return intent != null && FROM_XSPACE.equals(intent.getStringExtra(KEY_FROM));
    }

    /**
     * The name of the private space's file (its path holds a hidden name).
     */
    public static String getXSpaceFileName(Intent intent) {
        return intent.getStringExtra(KEY_FILE_NAME);
    }

    /**
     * Forgets that the document came from the private space (it was saved elsewhere).
     */
    public static void clearXSpaceSign(Intent intent) {
        intent.removeExtra(KEY_FROM);
        intent.removeExtra(KEY_XSPACE_FILE_ID);
    }

    public static boolean isQuarantineFile(Intent intent) {
        return intent != null && intent.getBooleanExtra(KEY_FROM_QUARANTINE, false);
    }

    /**
     * Opened from the file manager's recycle bin.
     */
    public static boolean isRecycled(Intent intent) {
        return intent != null && intent.getBooleanExtra(KEY_RECYCLED, false);
    }

    /**
     * Opened from the file manager's safe box.
     */
    public static boolean isSafeBox(Intent intent) {
        return intent != null && intent.getBooleanExtra(KEY_SAFE_BOX, false);
    }

    /**
     * Apps whose files are edited in place, without a copy in the public folder: the phone's own
     * file manager and notes, and this app.
     */
    public static boolean isWhiteListCalling(String packageName) {
        return FILE_MANAGER_PACKAGE.equals(packageName) || NOTES_PACKAGE.equals(packageName)
                || "com.syrotro.vivo.office".equals(packageName);
    }

    /**
     * Whether the file manager that keeps the favourites (FavoriteNotifyHelper's service) is here.
     */
    public static boolean isFavoriteSupport(Context context) {
        Intent intent = new Intent().setComponent(new ComponentName(FILE_MANAGER_PACKAGE, FILE_MANAGER_COLLECT_SERVICE));
        return context.getPackageManager().resolveService(intent, 0) != null;
    }

    /**
     * Whether the private space, which takes back edited files, is here.
     */
    public static boolean isXSpaceUpdateSupport(Context context) {
        return isInstalled(context, XSPACE_PACKAGE);
    }

    public static boolean isAtomNote(Context context) {
        return NexScreenUtils.isRomVersionAboveTHIRTEEN();
    }

    /**
     * On a phone the tablet's slide show activities are switched off.
     */
    public static void dynamicSetComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return;
            }
            for (ActivityInfo activity : info.activities) {
                if (activity.name.contains("PGPlayPadActivity")) {
                    pm.setComponentEnabledSetting(new ComponentName(context, activity.name),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names the activity's task in the recent apps after its document.
     */
    public static void dynamicSetTaskDescription(Activity activity) {
        Intent intent = activity.getIntent();
        String name = intent.getStringExtra(KEY_FILE_NAME);
        if (TextUtils.isEmpty(name)) {
            String path = intent.getStringExtra("File_Path");
            name = path != null ? new File(path).getName() : null;
        }
        if (!TextUtils.isEmpty(name)) {
            activity.setTaskDescription(new ActivityManager.TaskDescription(name));
        }
    }

    /**
     * The transition after the activity finished: the system's closing animation, or none.
     */
    public static void animFinishTransition(Activity activity, boolean animate) {
        if (animate) {
            int enter = activity.getResources().getIdentifier("activity_close_enter", "anim", "android");
            int exit = activity.getResources().getIdentifier("activity_close_exit", "anim", "android");
            activity.overridePendingTransition(enter, exit);
        } else {
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Opens a file as a document of its own, through the file door (DispatchActivity).
     */
    public static void openNewFile(Context context, String path, String uriTag) {
        Intent intent = new Intent(ACTION_FILE_DOOR);
        intent.setComponent(new ComponentName(context.getPackageName(), "com.syrotro.DispatchActivity"));
        intent.putExtra("File_Path", path);
        intent.putExtra("FILE_URI_TAG", uriTag);
        intent.putExtra(KEY_INNER_CALL, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Tells the media store and the file manager that a document was saved.
     */
    public static void sendFileSavedBroadcast(Context context, String type, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        Intent intent = new Intent("com.syrotro.vivo.office.FILE_SAVED");
        intent.putExtra("type", type);
        intent.putExtra("path", path);
        context.sendBroadcast(intent);
    }

    /**
     * Shows the file in the phone's file manager; nothing when that is missing.
     */
    public static void skipVivoFileManager(Activity activity, String path, boolean newTask) {
        skipVivoFileManagerEx(activity, path, newTask, false, false);
    }

    /**
     * As skipVivoFileManager; saved and isNew tell the file manager that the file was just saved
     * and is a new one.
     */
    public static void skipVivoFileManagerEx(Activity activity, String path, boolean newTask, boolean saved, boolean isNew) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(FILE_MANAGER_PACKAGE);
        if (intent == null) {
            return;
        }
        intent.putExtra("FilePathToBeOpenAfterScan", path);
        intent.putExtra("saved", saved);
        intent.putExtra("isNew", isNew);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * Shows the favourites of the phone's file manager; nothing when that is missing.
     */
    public static void skipVivoFileManagerFavorite(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(FILE_MANAGER_PACKAGE);
        if (intent != null) {
            intent.putExtra("show_favorite", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the phone's notes app; nothing when that is missing.
     */
    public static void skipVivoNotes(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(NOTES_PACKAGE);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Caps the resources' text scale, so that the toolbars keep their layout with large system
     * text.
     */
    public static void useMaxFontScale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale > MAX_FONT_SCALE) {
            configuration.fontScale = MAX_FONT_SCALE;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * Puts the permission text in the permission dialog's view and gives the view back.
     */
    public static View permissionText(Context context, View rootView, Object dialog) {
        TextView text = rootView.findViewById(R.id.permission_text);
        if (text != null) {
            text.setText(context.getString(R.string.yozo_ui_permission_text2));
        }
        return rootView;
    }

    /**
     * Records the user's answer to the permission dialog (1: agreed) with the phone's consent
     * record, version 20220817 (the storage notice).
     */
    public static void saveData(int agree, Context context) {
        saveConsent(context, agree, 20220817, 24180);
    }

    /**
     * As saveData, for the second notice (version 20211021).
     */
    public static void saveData2(int agree, Context context) {
        saveConsent(context, agree, 20211021, 24100);
    }

    private static void saveConsent(Context context, int agree, int version, int type) {
        try {
            ContentValues values = new ContentValues();
            values.put("package_name", context.getPackageName());
            values.put("version", version);
            values.put("timestamp", System.currentTimeMillis());
            values.put("type", type);
            values.put("timezone", TimeZone.getDefault().getID());
            values.put("agree", agree);
            context.getContentResolver().insert(CONSENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
