/*
 * Static helpers that resolve content and http URIs to local file paths, copy, name, hash, sniff
 * and clean up files, and look files up in MediaStore. ParseContentPath and getRealPath try a
 * chain of resolvers in turn (provider-specific path rewriting, a SharedPreferences cache,
 * MediaStore DATA queries, DocumentsContract document IDs), moving on whenever a step yields null
 * or a path that does not exist, and fall back to a destination path under a temp folder when no
 * real path is found. getFileFromUri hands the stream copy to CopyFileAsyncTask and reports the
 * outcome through GetFileCallback once the copy finishes. getFileUri and getMediaFileIdInDatabase
 * classify a file with isImageFile, isAudioFile or isVideoFile, query the matching MediaStore
 * table by absolute path, and ask for a media scan when no row is found. The lazily created
 * dateFormat is static state reused by every call of getNowDateTimeString.
 */
package com.syrotro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import app.util.StoragePaths;

import push.sdk.UpnpLog;

import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.android.file.utils.FileFilterHelper;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.office.home.ui.R;
import com.syrotro.share.FileShareUriUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import com.syrotro.vivo.office.vivo_sdk.util.ReflectionUnit;

public class FileUtil {
    /**
     * Tag passed to Loger and UpnpLog by the MediaStore lookups below.
     */
    private static final String LOGTAG = "FileUtils";
    /**
     * Created on the first call of getNowDateTimeString and reused by every later call.
     */
    private static SimpleDateFormat dateFormat;
    private static String mMimeType = "";

    /**
     * Root folder for the destination paths that ParseContentPath builds when a content URI has no
     * readable real path; read from BaseFileConfig once, when the class loads.
     */
    public static final String USER_TEMP_CONTENT_PATH = BaseFileConfig.getCloudCachePath();
    /**
     * Read from BaseFileConfig once, when the class loads, like the path above.
     */
    public static final String APP_TEMP_FILES_PATH = BaseFileConfig.getAppTempFilesDir();

    /**
     * 根据intent提供的文件URI解析出文件所在路径，并通过回调传出intent的extras
     *
     * @param intent 查看文档/打开方式 intent
     */
    public static String ParseContentPath(Context context, Intent intent, SharedPreferences sp, String uriPath, ParseFilePathCallback callback) {
        // Only content: URIs are resolved; any other scheme comes back unchanged. The resolvers
        // below parse intent.getDataString() rather than uriPath, so the two are expected to name
        // the same resource; uriPath itself is used only by the cursor fallback and as the failure
        // result.
        if (uriPath.startsWith("content:")) {
            String path = uriPath;
            try {
                // When external storage is not mounted, nothing is resolved and path keeps its
                // starting value, uriPath.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Uri uri = Uri.parse(intent.getDataString());
                    // Resolvers run in a fixed order: provider-specific rewriting, then a path
                    // stored earlier in sp under the intent's data string, then the
                    // MediaStore/DocumentsContract chain in getRealPath. Each later step runs only
                    // when the earlier result is null or names a file that does not exist.
                    String documentPath = getOtherAppProvideRealPath(uri);
                    if (documentPath == null || !new File(documentPath).exists()) {
                        documentPath = sp.getString(intent.getDataString(), "");
                    }
                    if (documentPath == null || !new File(documentPath).exists()) {
                        documentPath = getRealPath(context, uri);
                    }
                    // An existing real path is returned as is. An empty string from sp fails this
                    // test and falls through to the stream branch.
                    if (documentPath != null && !documentPath.isEmpty() && new File(documentPath).exists()) {
                        path = documentPath;
                    } else {
                        // With no real path, the URI can only be read as a stream. Opening it here
                        // only tests readability: nothing is copied and the stream is closed
                        // below. A failure to open is logged and leaves inputStream null, which
                        // selects the cursor branch.
                        InputStream inputStream = null;
                        try {
                            inputStream = context.getContentResolver().openInputStream(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (inputStream != null) {
                            // The result is a destination for a later copy: a per-second
                            // timestamped folder under USER_TEMP_CONTENT_PATH plus a file name.
                            // For example, a URI ending in "Report%20A.docx" decodes to "Report
                            // A.docx", passes the extension test, and gives
                            // USER_TEMP_CONTENT_PATH/<timestamp>/Report A.docx.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
                            path = USER_TEMP_CONTENT_PATH + File.separator + dateFormat.format(new Date());
                            String fileUri = Uri.decode(intent.getDataString());
                            String fileName = fileUri.substring(fileUri.lastIndexOf("/") + 1);
                            // When the decoded last segment lacks a known document extension, the
                            // provider's DATA column is asked for a better name and its last
                            // segment is used. If reading that column throws, the whole URI path
                            // is used instead, and lastPathSegment trims it below.
                            if (!fileName.toLowerCase().matches("^.*?\\.(doc|docx|xls|xlsx|ppt|pptx|txt|wps|wpt|et|ett|dps|dpt|pdf)$")) {
                                try {
                                    String[] projection = {MediaStore.MediaColumns.DATA};
                                    Uri imageUri = intent.getData();

                                    if (imageUri != null) {
                                        Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
                                        if (cursor != null) {
                                            if (cursor.moveToFirst()) {
                                                try {
                                                    fileName = cursor.getString(0);
                                                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                                                } catch (Exception e) {
                                                    fileName = imageUri.getPath();
                                                } finally {
                                                    // The cursor is closed in finally whether the name
                                                    // read succeeds or throws; the else branch below
                                                    // closes it when there are no rows.
                                                    cursor.close();
                                                }
                                            } else {
                                                cursor.close();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // lastPathSegment drops any directory part and turns "." or ".." into
                            // "", so the name stays a single segment inside the timestamped
                            // folder.
                            path += File.separator + lastPathSegment(fileName);
                            // The stream was opened only to test readability, so it is closed
                            // without being read.
                            inputStream.close();

                            // The intent's extras are handed to the callback only on this stream
                            // branch, not when a real path was found and not on the cursor branch.
                            if (null != callback) {
                                Bundle extras = intent.getExtras();
                                callback.bundleCallback(extras);
                            }
                        } else {

                            // When the stream could not be opened, the URI is queried for metadata
                            // instead. The name comes from DISPLAY_NAME, and the last row wins if
                            // several are returned.
                            Cursor cursor = null;
                            try {
                                cursor = context.getContentResolver().query(Uri.parse(uriPath), new String[]{
                                        MediaStore.Files.FileColumns._ID,
                                        MediaStore.Files.FileColumns.DATA,
                                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                                        MediaStore.Files.FileColumns.SIZE
                                }, null, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (cursor != null) {
                                String fileName = "";
                                try {
                                    String[] data = new String[1];
                                    data[0] = MediaStore.Files.FileColumns.DISPLAY_NAME;
                                    int nameid = cursor.getColumnIndex(data[0]);

                                    // With no rows, fileName stays "" and the path ends in a bare
                                    // separator.
                                    while (cursor.moveToNext()) {
                                        fileName = cursor.getString(nameid);
                                    }
                                    // Unlike the stream branch, no timestamped folder is added
                                    // here, so equal display names map to the same path.
                                    path = USER_TEMP_CONTENT_PATH + "/" + lastPathSegment(fileName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A missing DISPLAY_NAME column gives index -1 and getString
                                    // throws, so a random "Email-" name in 0..9999 is used
                                    // instead.
                                    path = USER_TEMP_CONTENT_PATH + "/Email-" + (int) (Math.random() * 10000);
                                } finally {
                                    cursor.close();
                                }
                            } else {
                                // A failed or null query leaves nothing to name, so the original
                                // URI string is returned.
                                return uriPath;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // Only inputStream.close() throws an IOException here; the result falls back to
                // uriPath.
                e.printStackTrace();
                path = uriPath;
            }
            return path;
        }
        return uriPath;
    }

    /**
     * Copies the stream behind intent.getData() into StoragePaths.tempOfficeDir under a random
     * "Email-N" name, with N from 0 to 9999, and returns that file path. uriPath is returned
     * unchanged when the intent has no data, the stream is null, or an IOException escapes.
     */
    public static String ParseHttpPath(Context context, Intent intent, String uriPath) {
        String path = uriPath;
        try {
            if (intent.getData() != null) {
                InputStream inputStream = context.getContentResolver().openInputStream(intent.getData());
                if (inputStream != null) {
                    try {
                        String tempDir = StoragePaths.tempOfficeDir;
                        String filePath = tempDir + "/Email-" + (int) (Math.random() * 10000);
                        // The first read takes at most 10 bytes and is used to sniff the type. new
                        // String(bs, 0, 10) decodes all 10 slots, so a shorter first read leaves
                        // zero bytes in the tail.
                        byte[] bs = new byte[10];
                        int temp = inputStream.read(bs);
                        // On an empty stream nothing is written, yet path is still set to the
                        // unwritten filePath below.
                        if (temp != -1) {
                            String typeString = new String(bs, 0, 10);
                            // Any occurrence of "PDF" in those bytes picks a fresh random number
                            // with a ".pdf" suffix.
                            if (typeString.contains("PDF")) {
                                filePath = tempDir + "/Email-" + (int) (Math.random() * 10000) + ".pdf";
                            }
                            File file = new File(filePath);
                            // The output stream is opened in append mode, so an existing file with
                            // the same random name is deleted first. Otherwise the parent
                            // directory is created if it is missing.
                            if (file.exists()) {
                                file.delete();
                            } else {
                                File directory = new File(tempDir);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }
                            }

                            FileOutputStream fileOutputStream = new FileOutputStream(filePath, true);
                            try {
                                // The sniffed bytes are written first, then the rest of the stream
                                // in 4 KB chunks, so the copy matches the source byte for byte.
                                fileOutputStream.write(bs, 0, temp);
                                int length;
                                byte[] buf = new byte[4096];
                                while ((length = inputStream.read(buf)) != -1) {
                                    fileOutputStream.write(buf, 0, length);
                                }
                            } finally {
                                // The output file is closed in finally even when a write fails,
                                // and the input stream is closed by the outer finally.
                                fileOutputStream.close();
                            }
                        }
                        path = filePath;
                    } finally {
                        inputStream.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 计算单个文件的大小
     *
     * @param file 文件
     */
    public static float calculateFileSize(File file) {
        // Converts bytes to MiB. For example, 3,145,728 bytes gives 3.0; a missing file reports
        // length 0 and gives 0.
        return (float) file.length() / (1024 * 1024);
    }

    /**
     * 计算文件列表的总大小
     *
     * @param files 文件列表
     */
    public static float calculateFilesSize(File[] files) {
        // Sums each file's size in MiB; an empty array gives 0. Directories add whatever
        // File.length reports for them, not the size of their contents.
        float result = 0.0f;
        for (File file : files) {
            result += (float) file.length() / (1024 * 1024);
        }
        return result;
    }

    /**
     * 去除文件名中的无效字符
     */
    public static String checkValidFileName(String fileName) {
        // Null is returned unchanged. Each of / \ : * < > ? | is dropped and all other characters
        // are kept in order, so "a:b?.doc" becomes "ab.doc"; a name made only of these characters
        // becomes "".
        if (fileName == null) {
            return fileName;
        }
        StringBuilder builder = new StringBuilder();
        char temp;
        for (int i = 0; i < fileName.length(); i++) {
            temp = fileName.charAt(i);
            if (temp != ('/') && temp != ('\\') && temp != (':') && temp != ('*')
                    && temp != ('<') && temp != ('>') && temp != ('?') && temp != ('|')) {
                builder.append(temp);
            }
        }
        return builder.toString();
    }

    /*
     * Java文件操作 压缩图片
     */
    public static File compressBitmapToFile(Bitmap bmp) {
        // The bitmap is encoded in memory as JPEG at quality 50, then written to a file with a
        // random non-negative numeric name at the external storage root. An IOException is only
        // logged, and the File is returned whether or not it was written.
        Random r = new Random();

        // 将位图压缩为.jpg
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);

        // 命名为.png文件
        String filename = r.nextInt(Integer.MAX_VALUE) + ".png";
        File file = new File(Environment.getExternalStorageDirectory() + "/"
                + filename);
        try {
            // The encoded bytes are copied through a 100 KB buffer until the in-memory stream
            // returns -1.
            int buffer_size = 1024 * 100;
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            byte[] buffer = new byte[buffer_size];
            while (true) {
                int count = is.read(buffer);
                if (count == -1) {
                    break;
                }
                fos.write(buffer, 0, count);
            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * 将一个inputstream流内容写入到指定文件中
     */
    public static boolean copyFile(InputStream resources, String desFilePath) {
        // makeSuccess tracks whether the parent directory exists or could be created. The method
        // owns the input stream and closes it on every path after the null check. It returns false
        // for a null stream, a failed mkdirs, any exception during the copy, or a failed close of
        // the output; a failed close of the input also turns the result false.
        boolean makeSuccess = true;
        if (resources == null) {
            return false;
        }

        OutputStream os = null;
        try {
            File desFile = new File(desFilePath);
            // A destination with no parent directory makes getParent return null and new
            // File(null) throw a NullPointerException, which the catch turns into false.
            String path = desFile.getParent();
            File file = new File(path);
            if (!file.exists()) {
                makeSuccess = file.mkdirs();
            }
            if (!makeSuccess) {
                return false;
            }
            os = new FileOutputStream(desFilePath);
            byte[] buffer = new byte[1024];
            int length;
            // The loop ends when read returns 0 or -1.
            while ((length = resources.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (resources != null) {
                try {
                    resources.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    makeSuccess = false;
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return makeSuccess;
    }

    /**
     * 将srcFile文件内容写入到desFile文件
     */
    public static boolean copyFile(String srcFile, String desFile) {
        // A null source gives false, and a source equal to the destination gives true without
        // touching the file. Otherwise it behaves like the stream overload, but opens the source
        // file itself, and copy failures are also reported to WriteActionLog under
        // "COPY_IOEXCETION".
        if (srcFile == null)
            return false;
        else if (srcFile.equals(desFile)) {
            return true;
        }

        InputStream resources = null;
        OutputStream os = null;
        boolean makeSuccess = true;
        try {
            resources = new FileInputStream(srcFile);
            File desFiles = new File(desFile);
            String path = desFiles.getParent();
            File file = new File(path);
            if (!file.exists()) {
                makeSuccess = file.mkdirs();
            }
            if (!makeSuccess) {
                return false;
            }
            os = new FileOutputStream(desFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = resources.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WriteActionLog.onEvent(null, "COPY_IOEXCETION", e.toString());
            return false;
        } finally {
            if (resources != null) {
                try {
                    resources.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    makeSuccess = false;
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return makeSuccess;
    }

    /**
     * Copies the content behind uri into desFile through the activity's ContentResolver in 4 KB
     * chunks. A null stream writes nothing, creates no file and returns normally, so the caller
     * sees success. An IOException from opening, reading or writing propagates to the caller,
     * while close errors are only logged.
     */
    private static void copyFileFromUri(Activity activity, Uri uri, File desFile) throws IOException {
        InputStream resources = null;
        OutputStream os = null;
        try {
            resources = activity.getContentResolver().openInputStream(uri);
            if (resources != null) {
                os = new FileOutputStream(desFile);
                byte[] buffer = new byte[1024 * 4];
                int length;
                while ((length = resources.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
            }
        } finally {
            if (resources != null) {
                try {
                    resources.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 新建或者重命名文件
     */
    public static String createOrRenameFile(File file) {
        // Splits the file's name into base and extension with getFileInfo, then looks for a free
        // name in the file's own directory.
        String[] nameAndExt = getFileInfo(file);
        return createOrRenameFile(file, nameAndExt[0], nameAndExt[1]);
    }

    /**
     * Returns the first path in the parent directory that does not exist yet, trying name+ext,
     * then name(1)+ext, name(2)+ext and so on. For example, with "a.doc" and "a(1).doc" taken, the
     * result is "a(2).doc". The file itself is not created; a missing parent is created, a failed
     * mkdirs is ignored, and a file with no parent gives null.
     */
    public static String createOrRenameFile(File file, String name, String ext) {
        File dir = file.getParentFile();
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                Loger.d("Created directory " + dir.getAbsolutePath());
            }
        }

        File newFile = new File(dir, name + ext);

        int i = 1;
        while (newFile.exists() && i < Integer.MAX_VALUE) {
            newFile = new File(dir, name + "(" + i + ")" + ext);
            i++;
        }
        return newFile.getAbsolutePath();
    }

    /**
     * Same split as createOrRenameFile, but the search uses the "-<src label>N" pattern below.
     */
    public static String createOrRenameSrcFile(Context context, File file) {
        String[] nameAndExt = getFileInfo(file);
        return createOrRenameSrcFile(context, file, nameAndExt[0], nameAndExt[1]);
    }

    /**
     * Builds names as name + "-" + the localized src label + counter + ext. The first candidate
     * uses counter 1, and the loop tries counter 1 again before 2, 3 and so on, so the first new
     * name actually tried is counter 2. Returns null when the parent is missing or cannot be
     * created; the file is not created.
     */
    public static String createOrRenameSrcFile(Context context, File file, String name, String ext) {
        File dir = file.getParentFile();
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        File newSrcFile = new File(dir, name + "-" + context.getResources().getString(R.string.yozo_ui_file_name_src) + "1" + ext);

        int i = 1;
        while (newSrcFile.exists() && i < Integer.MAX_VALUE) {
            newSrcFile = new File(dir, name + "-" + context.getResources().getString(R.string.yozo_ui_file_name_src) + i + ext);
            i++;
        }
        return newSrcFile.getAbsolutePath();
    }

    /**
     * Deletes the file, then removes its parent directory if that is left empty. This clears
     * one-file folders such as the per-second temp folders; it goes only one level up, and nothing
     * happens for a file that does not exist.
     */
    public static void deleteTempFile(String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            File directory = file.getParentFile();
            if (file.delete() && directory != null && directory.isDirectory()) {
                File[] files = directory.listFiles();
                if (files == null || files.length <= 0) {
                    directory.delete();
                }
            }
        }
    }

    /**
     * Walks the tree below file and deletes every regular file whose last modification is more
     * than durationTime milliseconds ago. A subdirectory left empty after its own pass is deleted
     * regardless of age; the top directory itself is never removed.
     */
    public static void deleteTimeSlotFiles(File file, long durationTime) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteTimeSlotFiles(f, durationTime);
                    File[] files1 = f.listFiles();
                    if (files1 == null || files1.length == 0) {
                        f.delete();
                    }
                } else {
                    if(f.exists()) {
                        long time = f.lastModified();
                        long nowTime = System.currentTimeMillis();
                        if ((nowTime - time) > durationTime)// 超过时长未修改的文件直接删除
                            f.delete();
                    }
                }
            }
        }
    }

    /**
     * 控制目录中的文件数量：删除超过durationTime未修改的文件，直到文件数不超过dirMaxNum
     * dirMaxNum 文件最多的个数
     */
    public static void deleteTimeSlotFiles(File file, long durationTime, long dirMaxNum) {
        // Non-recursive cap on a directory's entry count. For example, with 120 entries and
        // dirMaxNum 100, deleteNum is 20, and files older than durationTime are deleted in
        // listFiles order until 20 deletions succeed. Subdirectories count toward the total but
        // are never deleted, so the directory can stay over the cap when too few files are old
        // enough.
        File[] files = file.listFiles();
        if (files == null || files.length <= dirMaxNum)
            return;
        long deleteNum = files.length - dirMaxNum;

        long deleteCount = 0;
        for (File f : files) {
            if (!f.isFile()) {
                continue;
            }
            if (!f.exists()) {
                continue;
            }
            long time = f.lastModified();
            long nowTime = System.currentTimeMillis();
            if (((nowTime - time) > durationTime) && f.delete()) {
                deleteCount++;
            }
            if (deleteCount >= deleteNum) {
                break;
            }
        }
    }

    public static FileModel fileModelChangeFromFile(File file) {
        // Delegates to FileModel.from without any checks of its own.
        return FileModel.from(file);
    }

    private static String fillMD5(String md5) {
        // BigInteger.toString(16) drops leading zero digits, so the hex is left-padded one "0" per
        // recursive call until it is 32 characters long. For example, a digest whose first byte is
        // 0x0f prints 31 digits and gets a single "0" prepended.
        return md5.length() == 32 ? md5 : fillMD5("0" + md5);
    }

    /**
     * Returns the text after the last '/'. For example, "a/b/c.doc" gives "c.doc" and "dir/" gives
     * "". "." and ".." give "" so they can never act as directory steps; null stays null.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        String result = name.substring(name.lastIndexOf('/') + 1);
        if (".".equals(result) || "..".equals(result)) {
            return "";
        }
        return result;
    }

    /**
     * 获取上下文指定Uri的文件ID。
     *
     * @param context 上下文。
     * @param uri     uri。
     * @return 文件ID，获取失败时返回-1。
     * @see #getContentFilePath(android.app.Activity, android.net.Uri)
     */
    public static int getContentFileId(Context context, Uri uri) {
        // Returns the first row's _ID, or -1 when the query fails or returns null, has no rows, or
        // has no _ID column. Every exception is swallowed.
        int contentId = -1;
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, new String[]{MediaStore.MediaColumns._ID}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    if (column > -1) {
                        contentId = cursor.getInt(column);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // ignore
        }
        return contentId;
    }

    /**
     * 获取上下文指定Uri的文件名称。
     *
     * @param activity 上下文。
     * @param uri      uri。
     * @return 文件名称。
     * @see #getContentFilePath(android.app.Activity, android.net.Uri)
     */
    public static String getContentFileName(Activity activity, Uri uri) {
        // The URI's last segment is trusted when it already ends in a known document extension.
        // Otherwise the DATA path from getContentFilePath replaces it when that path is not empty.
        // For example, ".../document/1234" with DATA "/sdcard/Docs/a.pdf" gives "a.pdf", and with
        // no DATA it gives "1234"; a null segment returns null.
        String path = uri.getLastPathSegment();
        if (path != null && !path.toLowerCase().matches("^.*?\\.(doc|docx|xls|xlsx|ppt|pptx)$")) {
            String temp = getContentFilePath(activity, uri);
            if (!TextUtils.isEmpty(temp)) {
                path = temp;
            }
        }
        if (path != null && path.length() > 0) {
            return path.substring(path.lastIndexOf(File.separator) + 1);
        }

        return path;
    }

    /**
     * 获取上下文指定Uri的文件真实路径。
     *
     * @param activity 上下文。
     * @param uri      uri。
     * @return 文件真实路径。
     */
    public static String getContentFilePath(Activity activity, Uri uri) {
        // Resolves only content URIs; any other scheme gives null. The query is not wrapped in a
        // try, so provider exceptions reach the caller.
        String path = null;
        if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            String selection = null;
            String[] selectionArgs = null;
            if (isMediaDocument(uri)
                    && DocumentsContract.isDocumentUri(activity, uri)) {
                // Media document IDs have the form "type:id". For example, "image:42" queries the
                // Images table with _id=42. An unknown type keeps the original URI but still adds
                // the _id selection.
                String wholeID = DocumentsContract.getDocumentId(uri);
                String[] ids = wholeID.split(":");
                if (ids.length >= 2) {
                    String idUri = ids[0];
                    if ("image".equals(idUri)) {
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(idUri)) {
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(idUri)) {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    selection = "_id=?";
                    selectionArgs = new String[]{ids[1]};
                }
            }
            Cursor cur = activity.getContentResolver().query(uri, proj, selection, selectionArgs, null);
            if (cur != null) {
                try {
                    if (cur.moveToFirst()) {
                        int columnIndex = cur.getColumnIndex(proj[0]);
                        if (columnIndex >= 0) {
                            path = cur.getString(columnIndex);
                        }
                    }
                } finally {
                    cur.close();
                }
            }
        }
        return path;
    }

    /**
     * 获取指定路径文件的拷贝文件路径。
     * <p>
     * 文件已存在时，在文件名后追加副本标识，直到得到一个不存在的文件路径。
     * </p>
     *
     * @param context  上下文。
     * @param filePath 指定的文件路径。
     * @return 拷贝文件的完整路径。
     */
    public static String getCopyOfFilePath(Context context, String filePath) {
        // The extension is taken from the last '.', so filePath must contain one or substring(-1)
        // throws. While the candidate names an existing regular file, the localized copy label is
        // inserted before the extension again. For example, with "a.doc" and "a<copy>.doc" both
        // taken, the result is "a<copy><copy>.doc".
        String filePathExtension = filePath.substring(filePath.lastIndexOf("."));
        StringBuilder tmpFilePath = new StringBuilder(filePath);
        File file = null;
        boolean bCreate = true;
        while (bCreate) {
            file = new File(tmpFilePath.toString());
            if (file.isFile() && file.exists()) {
                filePath = tmpFilePath.toString().substring(0,
                        tmpFilePath.toString().lastIndexOf("."));
                tmpFilePath.delete(0, tmpFilePath.length()).append(filePath).append(
                        context.getResources().getString(R.string.yozo_ui_file_save_name_copy)).append(
                        filePathExtension);
            } else {
                bCreate = false;
            }
        }
        return tmpFilePath.toString();
    }

    /**
     * 获取创建文档类型，并填充创建文档用到的文档名及模板路径。
     *
     * @param context               上下文。
     * @param open                  intent。
     * @param action                intent的action。
     * @param defNameAndFilePathArr 返回创建文档用到的信息：<br>
     *                              [0] 文档名<br>
     *                              [1] 模板路径<br>
     * @return 「-1」不是创建新文档的intent操作<br>
     * 「4」创建文字文档<br>
     * 「5」创建表格文档<br>
     * 「6」创建演示文档<br>
     */
    public static int getCreateType(Context context, Intent open, String action, String[] defNameAndFilePathArr) {
        // Returns -1 for any other action and leaves the array untouched; otherwise it returns 4,
        // 5 or 6 as documented. FILE_NAME and FILE_PATH come from the intent, and if either is
        // empty both are replaced by the first two items of that type's resource array, so the
        // array passed in needs at least two slots.
        if ("CREATE_WP".equals(action) || "CREATE_SS".equals(action)
                || "CREATE_PG".equals(action)) {
            defNameAndFilePathArr[0] = open.getStringExtra("FILE_NAME");
            defNameAndFilePathArr[1] = open.getStringExtra("FILE_PATH");
            if ("CREATE_WP".equals(action)) {
                if (TextUtils.isEmpty(defNameAndFilePathArr[0]) || TextUtils.isEmpty(defNameAndFilePathArr[1])) {
                    String[] wp = context.getResources().getStringArray(R.array.yozo_ui_default_template_wp);
                    defNameAndFilePathArr[0] = wp[0];
                    defNameAndFilePathArr[1] = wp[1];
                }
                return 4;
            } else if ("CREATE_SS".equals(action)) {
                if (TextUtils.isEmpty(defNameAndFilePathArr[0]) || TextUtils.isEmpty(defNameAndFilePathArr[1])) {
                    String[] ss = context.getResources().getStringArray(R.array.yozo_ui_default_template_ss);
                    defNameAndFilePathArr[0] = ss[0];
                    defNameAndFilePathArr[1] = ss[1];
                }
                return 5;
            } else if ("CREATE_PG".equals(action)) {
                if (TextUtils.isEmpty(defNameAndFilePathArr[0]) || TextUtils.isEmpty(defNameAndFilePathArr[1])) {
                    String[] pg = context.getResources().getStringArray(R.array.yozo_ui_default_template_pg);
                    defNameAndFilePathArr[0] = pg[0];
                    defNameAndFilePathArr[1] = pg[1];
                }
                return 6;
            }
        }
        return -1;
    }

    /**
     * Returns the DATA column of the first row, or null when there is no cursor, no rows, or any
     * exception, including getColumnIndexOrThrow failing. The cursor is closed in finally on every
     * path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The name is lowercased, and the part after the last '.' is returned without its dot; a
     * ".tar" part just before it is kept, so "a.TAR.GZ" gives "tar.gz" and "Report.DOCX" gives
     * "docx". A name with no dot or an empty name gives null. A name ending in '.' gives "."
     * because a one-character extension is never trimmed.
     */
    public static String getExtensionWithoutDot(String fileName) {
        String extension = null;
        if (fileName != null && fileName.length() > 0) {
            fileName = fileName.toLowerCase();
            final int fileExtensionStartPos = fileName.lastIndexOf('.');
            if (fileExtensionStartPos >= 0) {
                extension = fileName.substring(fileExtensionStartPos);

                // Keep double extensions such as .tar.gz together.
                String textBeforeLastExtension = fileName.substring(0, fileExtensionStartPos);
                if (textBeforeLastExtension.length() > 0) {
                    int indexOfSeparatorForTwoExt = textBeforeLastExtension.lastIndexOf('.');
                    if (indexOfSeparatorForTwoExt >= 0) {
                        String secondPartOfNameExt = textBeforeLastExtension.substring(indexOfSeparatorForTwoExt);
                        if (secondPartOfNameExt.length() > 0) {
                            // If text before last extension has an extension of itself
                            if (".tar".equalsIgnoreCase(secondPartOfNameExt)) {
                                extension = fileName.substring(indexOfSeparatorForTwoExt);
                            }
                        }

                    }
                }

                if (extension != null && extension.length() > 1) {
                    extension = extension.substring(1);
                }
            }
        }
        return extension;
    }

    /**
     * 获取指定uri对应的文件名称。
     *
     * @param context         {@link Activity}。
     * @param uri             URI对象。
     * @param getFileCallback 获取方式回调。
     */
    public static void getFileFromUri(Activity context, Uri uri, GetFileCallback getFileCallback) {
        // A null callback fails at once with a NullPointerException. file: URIs succeed
        // immediately with an empty name and the URI path. Next, an absolute DATA path that exists
        // is returned directly, again with an empty name. Only after that are mounted storage and
        // a content: scheme required for an asynchronous copy; http and other schemes leave
        // fileName null and fail.
        Objects.requireNonNull(getFileCallback, "请提供一个getFileCallback参数以供回调。");
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            getFileCallback.onSucceed("", uri.getPath());
            return;
        }
        String temp = getContentFilePath(context, uri);
        if (!TextUtils.isEmpty(temp) && temp.startsWith(File.separator) && (new File(temp)).exists()) {
            getFileCallback.onSucceed("", temp);
            return;
        }
        {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                getFileCallback.onFailed(null);
                return;
            }
        }
        String fileName = null;
        if ("content".equals(scheme)) {
            fileName = lastPathSegment(getContentFileName(context, uri));
        } else if ("http".equals(scheme)) {

        }
        if (!TextUtils.isEmpty(fileName)) {
            // Each call gets a folder named after the current second, so two calls within the same
            // second share a folder and equal names overwrite each other. Both callbacks run after
            // the background copy ends: success with the name and temp path, failure otherwise.
            final File tempFile = new File(getTempFolder(), fileName);
            final String finalFileName = fileName;
            new CopyFileAsyncTask(context, new Runnable() {
                @Override
                public void run() {
                    getFileCallback.onSucceed(finalFileName, tempFile.getAbsolutePath());
                }
            }, new Runnable() {
                @Override
                public void run() {
                    getFileCallback.onFailed(null);
                }
            }).execute(uri, tempFile);
        } else {
            getFileCallback.onFailed(null);
        }
    }

    public static int getFileIcon(Context context, String fileName) {
        // Type codes are checked in a fixed order and the first match wins. That order sets the
        // precedence when a name matches more than one code, and any name matching none gets the
        // generic icon.
        if (FileFilterHelper.enableFileType(1, fileName)) {
            return R.drawable.ic_home_adapter_file_wp;
        }
        if (FileFilterHelper.enableFileType(32, fileName)) {
            return R.drawable.yozo_ui_o_icon;
        }
        if (FileFilterHelper.enableFileType(2, fileName)) {
            return R.drawable.ic_home_adapter_file_ss;
        }
        if (FileFilterHelper.enableFileType(4, fileName)) {
            return R.drawable.ic_home_adapter_file_pg;
        }
        if (FileFilterHelper.enableFileType(8, fileName)) {
            return R.drawable.ic_home_adapter_file_pdf;
        }
        if (FileFilterHelper.enableFileType(16, fileName)) {
            return R.drawable.ic_home_adapter_file_txt;
        }
        if (FileFilterHelper.enableFileType(36, fileName)) {
            return R.drawable.ic_home_adapter_file_zip;
        }
        return R.drawable.ic_home_adapter_file_other;
    }

    /**
     * 获取文件的文件名和扩展名。
     *
     * @param file 文件。
     * @return 文件名和扩展名的数组，第一个元素是文件名，第二个元素是扩展名。
     */
    public static String[] getFileInfo(File file) {
        // Splits at the last '.', and the extension keeps its dot, unlike getExtensionWithoutDot.
        // For example, "a.b.doc" gives {"a.b", ".doc"}, ".hidden" gives {"", ".hidden"}, and
        // "readme" gives {"readme", ""}.
        String name = file.getName();
        int dotPos = name.lastIndexOf(".");
        String nameWithoutExt;
        String ext;
        if (dotPos == -1) {
            nameWithoutExt = name;
            ext = "";
        } else {
            nameWithoutExt = name.substring(0, dotPos);
            ext = name.substring(dotPos, name.length());
        }

        return new String[]{nameWithoutExt, ext};
    }

    public static String getFileMD5(File file) {
        // Anything that is not a regular file, including a missing path or a directory, gives
        // null.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is hashed in 1 KB chunks. Any exception while opening or reading gives
            // null, and fillMD5 pads the hex to 32 characters.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return fillMD5(bigInt.toString(16));
    }

    public static String getFileNormalName(Context context, String fileName) {
        // Starts from the word-processor description, so a name matching no type code gets that
        // label. The checks use the same precedence order as getFileIcon.
        String typeString = context.getResources().getString(R.string.yozo_ui_content_description_wp_type);
        if (FileFilterHelper.enableFileType(1, fileName)) {
            typeString = context.getResources().getString(R.string.yozo_ui_content_description_wp_type);
        } else if (FileFilterHelper.enableFileType(32, fileName)) {
            typeString = context.getResources().getString(R.string.yozo_ui_content_description_eio_type);
        } else if (FileFilterHelper.enableFileType(2, fileName)) {
            typeString = context.getResources().getString(R.string.yozo_ui_content_description_ss_type);
        } else if (FileFilterHelper.enableFileType(4, fileName)) {
            typeString = context.getResources().getString(R.string.yozo_ui_content_description_pg_type);
        } else if (FileFilterHelper.enableFileType(8, fileName)) {
            typeString = context.getResources().getString(R.string.yozo_ui_content_description_pdf_type);
        } else if (FileFilterHelper.enableFileType(16, fileName)) {
            typeString = context.getResources().getString(R.string.yozo_ui_content_description_txt_type);
        } else if (FileFilterHelper.enableFileType(36, fileName)) {
            typeString = context.getResources().getString(R.string.yozo_ui_content_description_zip_type);
        }
        return typeString;
    }

    public static String getFileSignatureCode(String filePath) {
        String result = filePath;
        try {
            File file = new File(filePath);
            // Hashes path + length + lastModified, so the code changes when the file is resized or
            // touched. For example, "/a.doc" with length 1024 and time 5000 hashes the string
            // "/a.doc10245000". A missing file still hashes, with both values 0.
            result = filePath + file.length() + file.lastModified();
            result = FileUtil.getStringMD5(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getFileSuffix(File file) {
        String name = file.getName();
        int size = name.lastIndexOf('.');
        // Returns the text after the last '.' with its case kept, so "a.Doc" gives "Doc"; a name
        // with no dot is returned whole.
        return name.substring(size + 1);
    }

    public static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            return null;
        }

        Uri result = null;

        if (VersionUtils.isAboveTen()) {
            result = FileShareUriUtil.getUriFromFileProvider(context, file);
        } else {
            result = getFileUriWithFileScheme(file);
        }
        if (file != null && file.exists() && file.isFile()) {

            if (FileUtil.isImageFile(context, file)) {
                long id = getMediaFileIdInDatabase(context, file);
                if (id != -1) {
                    result = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                } else {
                    FileUtil.scanMediaFile(context, file);
                }
            } else if (FileUtil.isAudioFile(context, file)) {
                long id = getMediaFileIdInDatabase(context, file);
                if (id != -1) {
                    result = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                } else {
                    FileUtil.scanMediaFile(context, file);
                }
            } else {
                if (FileUtil.isVideoFile(context, file)) {
                    long id = getMediaFileIdInDatabase(context, file);
                    if (id != -1) {
                        result = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    } else {
                        FileUtil.scanMediaFile(context, file);
                    }
                } else {//如果不是媒体文件，获取FileUri的时候，先尝试获取ContentUri
                    // Non-media files are looked up in the generic external Files table, so a row
                    // there also yields a content URI.
                    long fileId = getMediaFileIdInDatabase(context, file);
                    if (fileId != -1) {
                        result = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), fileId);
                    } else {
                        FileUtil.scanMediaFile(context, file);
                    }
                }
            }
        }
        return result;
    }

    public static Uri getFileUriWithFileScheme(File file) {
        if (file == null) {
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * 当该文件无效或在媒体库中找不到时，返回-1。
     */
    public static long getMediaFileIdInDatabase(Context context, File file) {
        long ret = -1;
        // Missing files, directories, and a null context or file are only logged and give -1.
        if (context == null || file == null || !file.exists() || file.isDirectory()) {
            UpnpLog.debug(LOGTAG, "==getMediaFileIdInDatabase==");
        } else {
            Uri uri = null;
            // The table is chosen by the same classification as getFileUri, falling back to the
            // generic Files table. Each isX call runs its own MediaStore query first.
            if (FileUtil.isImageFile(context, file)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (FileUtil.isAudioFile(context, file)) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if (FileUtil.isVideoFile(context, file)) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {//非媒体文件类型的其他文件。
                uri = MediaStore.Files.getContentUri("external");
            }

            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                String[] columns = new String[]{MediaStore.MediaColumns._ID};
                // Rows are matched by exact absolute path in the DATA column; a failed query
                // leaves cursor null and the result -1.
                cursor = resolver.query(uri, columns, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                // With at least one row, the first row's _ID is returned. An interrupt while
                // waiting leaves -1, and the cursor is closed in every case.
                if (cursor != null && cursor.getCount() > 0) {
                    while (!cursor.moveToFirst()) {
                        FileUtil.class.wait(200);
                    }
                    ret = cursor.getLong(0);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Loger.d(LOGTAG, "==getMediaFileIdInDatabase==" + "ret:" + ret);
        }
        return ret;
    }

    public static String getMimeType(String url) {
        String type = "";
        // MimeTypeMap returns "" for a URL with no extension and a null type for an extension it
        // does not know, so the result can be null even though it starts as "".
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        Loger.d("extension: " + extension);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        Loger.d("type: " + type);
        return type;
    }

    /**
     * 获取当前的日期时间字串，格式为：yyyyMMdd-HHmmss
     */
    public static String getNowDateTimeString() {
        // Formats the current local time with the shared pattern, which produces a 15-character
        // string such as yyyyMMdd-HHmmss.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        }
        return dateFormat.format(new java.util.Date());
    }

    private static String getOtherAppProvideRealPath(Uri uri) {
        String filePath = null;
        //Android Q之前的版本就继续使用之前的方式
        if (Build.VERSION.SDK_INT <= 29) {//小于等于Q
            // content://com.tencent.mobileqq.fileprovider/external_files/tencent/QQfile_recv/
            if (uri.getAuthority() != null && uri.getPath() != null) {
                if (uri.getAuthority().toLowerCase().contains("com.tencent.mobileqq.fileprovider".toLowerCase())) {
                    filePath = uri.getPath().replace("/external_files", "");
                }
                if (uri.getAuthority().toLowerCase().contains("com.tencent.tim.fileprovider".toLowerCase())) {
                    filePath = uri.getPath().replace("/external_files", "");
                } else if (uri.getAuthority().toLowerCase().contains("com.tencent.mm.external.fileprovider".toLowerCase())) {// content://com.tencent.mm.external.fileprovider/external/tencent/MicroMsg/Download/
                    filePath = uri.getPath().replace("/external", Environment.getExternalStorageDirectory().getAbsolutePath());
                } else if (uri.getAuthority().toLowerCase().contains("com.android.filemanager.fileprovider".toLowerCase())) {
                    filePath = uri.getPath().replace("/extfiles", Environment.getExternalStorageDirectory().getAbsolutePath());
                } else if (uri.getAuthority().toLowerCase().contains("com.vivo.gallery.fileProvider".toLowerCase())) {
                    filePath = uri.getPath().replace("/root/storage/emulated/0", Environment.getExternalStorageDirectory().getAbsolutePath());
                }
            }
        }

        // These two authorities are checked on every API level, and each is returned only when the
        // built file exists. Both are also reported to WriteActionLog.
        if (uri.getAuthority() != null) {
            if (uri.getAuthority().contains("com.ahuxueshu.file_provider")) {
                String ahuFilePath = uri.getPath().replace("/external_storage_root", Environment.getExternalStorageDirectory().getAbsolutePath());
                WriteActionLog.onEvent(null, "AHU", ahuFilePath);
                if (new File(ahuFilePath).exists()) {
                    return ahuFilePath;
                }
            }

            if (uri.getAuthority().contains("com.hqjy.zikao.student.provider")) {
                String songGuoUriString = uri.toString();
                if (songGuoUriString.contains("HQJY/SongGuo/studyMaterials")) {
                    // Builds the path from a fixed folder under external storage plus the last
                    // segment of the URI string.
                    String songGuoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HQJY/SongGuo/studyMaterials/" + songGuoUriString.substring(songGuoUriString.lastIndexOf("/") + 1);
                    WriteActionLog.onEvent(null, "SONGGUO", songGuoFilePath);
                    if (new File(songGuoFilePath).exists()) {
                        return songGuoFilePath;
                    }
                }
            }
        }

        return filePath;
    }

    /**
     * 根据文件的uri，返回文件的实际路径地址
     */
    public static String getRealPath(Context context, Uri uri) {
        String filePath = null;

        try {
            ContentResolver cr = context.getContentResolver();
            // First choice is the provider's own DATA column, and an empty column is returned as
            // is.
            Cursor cursor = cr.query(uri, new String[]{
                    MediaStore.MediaColumns.DATA
            }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column > -1) {
                        filePath = cursor.getString(column);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // If the query throws, a path is derived from the URI path. For example,
            // "/root_files/Download/a.pdf" loses its first two segments and becomes
            // "/storage/emulated/0/Download/a.pdf". A path already containing
            // "/storage/emulated/0" is cut to start there.
            String uriPath = uri.getPath();
            if (uriPath.contains("/storage/emulated/0")) {
                filePath = uriPath.substring(uriPath.indexOf("/storage/emulated/0"));
            } else {
                String path = uriPath.substring(uriPath.indexOf("/") + 1);
                path = path.substring(path.indexOf("/") + 1);
                filePath = "/storage/emulated/0/" + path;
            }
        }

        // Neither result is checked for existence here; callers such as ParseContentPath test the
        // file themselves. Only a null moves on to getRealPath2 and then to the provider-specific
        // rewrite.
        if (filePath != null) {
            return filePath;
        } else {
            filePath = getRealPath2(context, uri);
            if (filePath != null) {
                return filePath;
            } else {
                return getOtherAppProvideRealPath(uri);
            }
        }

    }

    @SuppressLint("NewApi")
    private static String getRealPath2(Context context, Uri uri) {
        try {
            // Document URIs are checked only from API 19, the level where DocumentsContract
            // exists.
            final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
            String selection = null;
            String[] selectionArgs = null;
            // Uri is different in versions after KITKAT (Android 4.4)
            if (needToCheckUri && DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    // An external-storage document id "primary:Download/a.pdf" becomes the
                    // external storage root + "/Download/a.pdf". Other volumes fall back to a DATA
                    // query on the original URI.
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return getDataColumn(context, uri, selection, selectionArgs);
                } else if (isDownloadsDocument(uri)) {
                    final String id = DocumentsContract.getDocumentId(uri);
                    // The download id must be numeric: Long.parseLong throws otherwise, and the
                    // outer catch returns null.
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));

                    return getDataColumn(context, contentUri, null, null);
                } else if (isMediaDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    // A media id "video:7" queries the Video table with _id=7. An unknown type
                    // leaves contentUri1 null, the query fails inside getDataColumn, and the
                    // result is null.
                    final String type = split[0];

                    Uri contentUri1 = null;
                    if ("image".equals(type)) {
                        contentUri1 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri1 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri1 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    selection = "_id=?";
                    selectionArgs = new String[]{split[1]};

                    return getDataColumn(context, contentUri1, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Plain content URIs that are not documents go straight to the DATA query.
                return getDataColumn(context, uri, selection, selectionArgs);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                uri.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 将字串转换为其MD5值。
     *
     * @param srcContent 原内容字串。
     * @return MD5值。
     */
    public static String getStringMD5(String srcContent) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // The string is hashed as UTF-8 and returned as 32 lowercase hex digits. null is
            // returned only if the platform lacks MD5.
            digest.update(srcContent.getBytes(StandardCharsets.UTF_8));
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return fillMD5(bigInt.toString(16));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File getTempFolder() {
        // Names a folder under tempOfficeDir after the current second and creates it. The mkdirs
        // result is ignored, so an existing folder is simply reused.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
        String formatTime = simpleDateFormat.format(new Date());
        File result = new File(StoragePaths.tempOfficeDir, formatTime);
        result.mkdirs();
        return result;
    }

    public static boolean getThumbnailFromRar(String rarFilePath, String thumbnailFilePath) {
        // The file is opened as a ZIP archive. The first non-directory entry whose name contains
        // "docProps/thumbnail." is extracted to thumbnailFilePath, overwriting it, and true is
        // returned. It returns false when the archive cannot be opened, has no such entry, or the
        // copy or a stream close fails; zf is closed in every case.
        ZipFile zf = null;
        try {
            File ddd = new File(rarFilePath);
            zf = new ZipFile(ddd);
            Enumeration<?> entries = zf.entries();
            ZipEntry ze = null;

            while (entries.hasMoreElements()) {
                ze = (ZipEntry) entries.nextElement();
                if (!ze.isDirectory() && ze.getName().contains("docProps/thumbnail.")) {
                    int k = 0;
                    byte[] bufferbyte = new byte[10240];
                    // 创建解压缩文件
                    File df = new File(thumbnailFilePath);
                    OutputStream out = null;
                    InputStream in = null;

                    try {
                        out = new FileOutputStream(df); // 初始化字节输出流
                        in = zf.getInputStream(ze); // 初始化指定文件的字节输入流
                        // Extraction goes through a 10 KB buffer and stops when read returns 0 or
                        // -1.
                        while ((k = in.read(bufferbyte)) > 0) {// 循环读取解压缩文件
                            out.write(bufferbyte, 0, k); // 输出流写入缩文件
                        }
                    } catch (Exception e) {
                        return false;
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    public static boolean isAudioFile(Context context, File file) {
        if (file == null || context == null) {
            return false;
        }

        // An extension is required; a null one returns false before any lookup.
        String fileExtension = getExtensionWithoutDot(file.getName());
        if (fileExtension == null) {
            return false;
        }

        String mimeType = null;
        // For the m4a and 3gp family, the MIME type recorded in the MediaStore audio table is
        // preferred. Every other extension gets a type guessed from a dummy name "a.<ext>", which
        // is also the fallback when no row exists.
        if (isGetFileMimeTypeFromDatabase(fileExtension)) {

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, MediaStore.Audio.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    mimeType = cursor.getString(1);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (mimeType == null) {
                mimeType = ReflectionUnit.getMimeTypeForFile("a." + fileExtension);
            }
        } else {
            mimeType = ReflectionUnit.getMimeTypeForFile("a." + fileExtension);
        }

        // Above Android 10 the MIME string is tested directly. If that test fails, or on older
        // versions, the MIME type is mapped to a file-type code and that code is tested instead.
        if (VersionUtils.isAboveTen() && ReflectionUnit.isAudioFileType(mimeType)) {
            return true;
        } else {
            int fileType = ReflectionUnit.getFileTypeForMimeType(mimeType);
            if (ReflectionUnit.isAudioFileType(fileType)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isGetFileMimeTypeFromDatabase(String fileExtension) {
        // Only m4a, 3gp and 3gpp, in any case, return true. These containers can hold audio or
        // video, so the extension alone cannot settle the type and the media database is asked.
        if (fileExtension == null) {
            return false;
        } else if ("m4a".equalsIgnoreCase(fileExtension)
                || "3gp".equalsIgnoreCase(fileExtension)
                || "3gpp".equalsIgnoreCase(fileExtension)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isImageFile(Context context, File file) {
        if (file == null || context == null) {
            return false;
        }

        // Unlike the audio and video checks, the Images table is queried for every file regardless
        // of extension. The guess from the file name is used only when no row gives a MIME type.
        String mimeType = null;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                mimeType = cursor.getString(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (mimeType == null) {
            mimeType = ReflectionUnit.getMimeTypeForFile("a." + getExtensionWithoutDot(file.getName()));
        }
        // The same two-step test as isAudioFile: the MIME string above Android 10, otherwise the
        // mapped file-type code.
        if (VersionUtils.isAboveTen() && ReflectionUnit.isImageFileType(mimeType)) {
            return true;
        } else {
            int fileType = ReflectionUnit.getFileTypeForMimeType(mimeType);
            if (ReflectionUnit.isImageFileType(fileType)) {
                return true;
            }
        }

        return false;
    }

    public static String isMSFile(File file) {
        long length = 0;
        if (file != null) {
            length = file.length();
        }
        String type = null;
        RandomAccessFile raf1 = null;

        // A null file, a missing file, or one of 8 bytes or fewer gives null without opening
        // anything.
        if (length <= 8) {
            return type;
        }
        long key = 0;
        try {
            raf1 = new RandomAccessFile(file, "r");
            byte[] b = new byte[8];

            raf1.seek(0);
            raf1.read(b, 0, b.length);

            // The first 8 bytes are read as four big-endian 16-bit words. The first three are
            // packed into a 48-bit key, so key >>> 8 holds the first five bytes and is compared
            // with one fixed constant for "rtf".
            int code1 = ((b[0] & 0xFF) << 8) + ((b[1] & 0xFF) << 0);
            int code2 = ((b[2] & 0xFF) << 8) + ((b[3] & 0xFF) << 0);
            int code3 = ((b[4] & 0xFF) << 8) + ((b[5] & 0xFF) << 0);
            int code4 = ((b[6] & 0xFF) << 8) + ((b[7] & 0xFF) << 0);

            long longCode1 = (long) code1;
            longCode1 = longCode1 << 32;
            long longCode2 = (long) code2;
            longCode2 = longCode2 << 16;
            long longCode3 = (long) code3;

            key = longCode1 + longCode2 + longCode3;

            if ((key >>> 8) == 529831982182l) {
                return "rtf";
            }
            // Shifting in the fourth word makes key all 8 bytes as a big-endian long, which is
            // compared with a second fixed constant for "ms". Any other header, or an IOException,
            // gives null.
            key = key << 16;
            int keyCode4 = code4;
            long longCode4 = (long) keyCode4;
            key = key + longCode4;
            if (key == -3400479537158350111L) {
                return "ms";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf1 != null) {
                try {
                    raf1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return type;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * 根据zip包中的条目判断OPC文件类型（docx/xlsx/pptx）
     */
    private static String isOPCFile(File file) {
        String fileType = null;

        try {
            FileInputStream fis = new FileInputStream(file);
            // The first four bytes are read as a little-endian int and must equal the ZIP local
            // file header signature. A file shorter than four bytes gets -1 from some reads and
            // cannot match.
            int sign = fis.read() + (fis.read() << 8) + (fis.read() << 16) + (fis.read() << 24);
            if (sign == 0x04034b50) {
                fis.close();
                // The file is reopened so ZipInputStream starts at offset 0. Entries are scanned
                // in order until a main part for a word, spreadsheet or presentation package is
                // found; otherwise the result stays null.
                fis = new FileInputStream(file);
                ZipInputStream zis = new ZipInputStream(fis);
                ZipEntry entry = null;
                while ((entry = zis.getNextEntry()) != null) {
                    String entryName = entry.getName();
                    if ("word/document.xml".equalsIgnoreCase(entryName)
                            || (entryName.startsWith("word/document") && entryName.endsWith(".xml"))) {
                        fileType = "docx";
                        break;
                    } else if ("xl/workbook.xml".equalsIgnoreCase(entryName) || "xl\\workbook.xml".equalsIgnoreCase(entryName)) {
                        fileType = "xlsx";
                        break;
                    } else if ("ppt/presentation.xml".equalsIgnoreCase(entryName)) {
                        fileType = "pptx";
                        break;
                    }

                    zis.closeEntry();
                }

                zis.close();
            }

            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileType;
    }

    public static boolean isPdfFile(File file) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Reads at most the first 8 bytes and searches them, lowercased, for "%pdf", so the
            // marker may start anywhere within those bytes. An IOException is logged and reported
            // to WriteActionLog as "PDF_IOEXCETION", and the result is false.
            byte[] b = new byte[8];
            fileInputStream.read(b);
            String typeString = new String(b);
            return typeString.toLowerCase().contains("%pdf");
        } catch (IOException e) {
            e.printStackTrace();
            WriteActionLog.onEvent(null, "PDF_IOEXCETION", e.toString());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean isVideoFile(final Context context, final File file) {
        if (file == null || context == null) {
            return false;
        }

        String fileExtension = getExtensionWithoutDot(file.getName());
        if (fileExtension == null) {
            return false;
        }

        String mimeType = null;
        // For the shared m4a and 3gp family, the MediaStore video table's MIME type is preferred;
        // other extensions skip the query.
        if (isGetFileMimeTypeFromDatabase(fileExtension)) {
            /*
             * 从媒体库查询mimeType
             */
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    mimeType = cursor.getString(1);

                    Loger.d(LOGTAG, "==isVideoFile==" + "file.getAbsolutePath():" + file.getAbsolutePath() + "mimeType" + mimeType);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (mimeType == null) {
            mimeType = ReflectionUnit.getMimeTypeForFile("a." + fileExtension);
        }

        // The same two-step test as the audio and image checks, applied to video types.
        if (VersionUtils.isAboveTen() && ReflectionUnit.isVideoFileType(mimeType)) {
            return true;
        } else {
            int fileType = ReflectionUnit.getFileTypeForMimeType(mimeType);
            if (ReflectionUnit.isVideoFileType(fileType)) {
                return true;
            }
        }

        return false;
    }

    public static String readCountAudio(Context context) {
        String content;
        // Reads the whole app-private "countAudio.txt" as UTF-8, sizing the buffer from
        // available(). A missing file or any error gives "".
        try (FileInputStream inputStream = context.openFileInput("countAudio.txt")) {
            int len = inputStream.available();
            byte[] buffer = new byte[len];
            inputStream.read(buffer);
            content = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            content = "";
        }
        return content;
    }

    public static String readCountCamera(Context context) {
        String content;
        // The same read as readCountAudio, for "countCamera.txt".
        try (FileInputStream inputStream = context.openFileInput("countCamera.txt")) {
            int len = inputStream.available();
            byte[] buffer = new byte[len];
            inputStream.read(buffer);
            content = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            content = "";
        }
        return content;
    }

    public static String readFile(Context context) {
        String content;
        // The same read as readCountAudio, for "permission.txt".
        try (FileInputStream inputStream = context.openFileInput("permission.txt")) {
            int len = inputStream.available();
            byte[] buffer = new byte[len];
            inputStream.read(buffer);
            content = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            content = "";
        }
        return content;
    }

    public static File saveBitmap(Bitmap bm) {
        // Encodes the bitmap as JPEG at quality 100 and writes it to the external storage root
        // under a name built from the current second with a ".png" suffix. A second save within
        // the same second overwrites the first. Errors are only logged, and the File is returned
        // either way.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        String date = simpleDateFormat.format(new java.util.Date(System.currentTimeMillis()));
        String filename = date + ".png";

        File file = new File(Environment.getExternalStorageDirectory() + "/" + filename);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    public static File saveBitmap(Bitmap bitmap, @NonNull String bitName) {
        // Writes the bitmap as PNG to the public Pictures directory under bitName, overwriting any
        // file of that name. Errors are only logged, and the File is still returned when the write
        // fails.
        File file = null;
        try {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), bitName);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Loger.e(e.getLocalizedMessage());
        }

        return file;
    }

    public static void scanMediaFile(Context context, File file) {
        if (context == null || file == null) {
            return;
        }

        // Asks the media scanner to index the file. The broadcast is asynchronous, so a
        // getMediaFileIdInDatabase call made right after it can still return -1. Send failures are
        // only logged.
        Uri fileFileUri = getFileUriWithFileScheme(file);
        Intent scanSdIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        scanSdIntent.setData(fileFileUri);
        try {
            context.sendBroadcast(scanSdIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void writerCountAudio(String count, Context context) {
        try {
            // The file is overwritten in MODE_PRIVATE. getBytes uses the platform default charset,
            // which is UTF-8 on Android and so matches the reader.
            FileOutputStream outputStream = context.openFileOutput("countAudio.txt", Context.MODE_PRIVATE);
            outputStream.write(count.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writerCountCamera(String count, Context context) {
        try {
            // The same overwrite as writerCountAudio, for "countCamera.txt".
            FileOutputStream outputStream = context.openFileOutput("countCamera.txt", Context.MODE_PRIVATE);
            outputStream.write(count.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writerFile(String permission, Context context) {
        try {
            // The same overwrite as writerCountAudio, for "permission.txt".
            FileOutputStream outputStream = context.openFileOutput("permission.txt", Context.MODE_PRIVATE);
            outputStream.write(permission.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 本接口用于{@link FileUtil#getFileFromUri(Activity, Uri, GetFileCallback)}方法调用回调使用。
     */
    public interface GetFileCallback {
        /**
         * 获取成功时调用此方法回调。
         *
         * @param fileName 文件名称。
         * @param filePath 文件路径。
         */
        void onSucceed(String fileName, String filePath);

        /**
         * 获取失败时调用此方法回调。
         *
         * @param errorCode 异常类型，目前还未知。
         */
        void onFailed(Object errorCode);
    }

    /**
     * 放置uri文件到文件目录。
     */
    public static class CopyFileAsyncTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * A weak reference keeps a running copy from holding the activity alive. If the activity
         * is collected first, copyFileFromUri gets null, the resulting exception is caught, and
         * the failure callback runs.
         */
        private WeakReference<Activity> activityRef;
        private Runnable succeedCallback;
        private Runnable failedCallback;

        public CopyFileAsyncTask(Activity activity, Runnable succeedCallback, Runnable failedCallback) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.succeedCallback = succeedCallback;
            this.failedCallback = failedCallback;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                // params must be in the order (Uri, File), matching execute(uri, tempFile) in
                // getFileFromUri. A wrong type throws a ClassCastException, which is caught and
                // reported as failure.
                Uri uri = (Uri) params[0];
                File desFile = (File) params[1];
                FileUtil.copyFileFromUri(activityRef.get(), uri, desFile);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // A cancelled task reports failure, so the caller always gets exactly one callback.
            failedCallback.run();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after the background copy. Only an explicit true runs the
            // success callback.
            if (result != null && result) {
                succeedCallback.run();
            } else {
                failedCallback.run();
            }

        }

    }

    /**
     * 本接口用于{@link FileUtil#ParseContentPath(Context, Intent, SharedPreferences, String, ParseFilePathCallback)}方法调用回调使用。
     */
    public interface ParseFilePathCallback {
        /**
         * 获取回调bundle从参数，例如uri，
         *
         * @param extras 参数。
         */
        void bundleCallback(Bundle extras);
    }

}
