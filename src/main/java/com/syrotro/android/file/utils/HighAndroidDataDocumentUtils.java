/*
 * Translates storage paths under Android/data into Storage Access Framework tree and document URIs
 * and back, and manages the user's grant of that tree on API levels above 29. removeAndroidData
 * records the path and opens the system tree picker. onActivityResult then makes the grant
 * persistent and stores a flag keyed by that same path, so later calls skip the picker. Documents
 * reached this way can be copied into a local cache directory.
 */
package com.syrotro.android.file.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.syrotro.android.file.AndroidFileModule;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.android.file.object.bo.OfficeFileBO;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Objects;

/**
 * this class is for high android system to access
 * the android/data directory
 */
public class HighAndroidDataDocumentUtils {

    public static final String ANDROID_DATA_PATH = "/storage/emulated/0/Android/data";
    public static final String ANDROID_DATA_DOCUMENT_PATH = "/tree/primary:Android/data/document/primary:Android/data";
    public static final String ANDROID_DATA_CONVERT_PATH = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata";

    public static final String ANDROID_DATA_HIGH_KEY = "androidDataKey";


    public static final int REQUEST_CODE = 0xb;
    public static final boolean IS_USED_THIS = true;
    public static String root = Environment.getExternalStorageDirectory().getPath() + "/";

    public static final String ANDROID_DATA_YOZO_PATH = ANDROID_DATA_PATH+"/com.syrotro.office/";
    public static final String FILE_TEMPORARY_CACHE_PATH = BaseFileConfig.FILE_CACHE_PATH
            + File.separator
            + "androidData";


    /**
     * Example: "/storage/emulated/0/Android/data/x/" loses its trailing slash and becomes
     * ANDROID_DATA_CONVERT_PATH + "/document/primary%3AAndroid%2Fdata%2Fx".
     */
    public static String changeToUri(String path) {


        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        path = path.replace("/storage/emulated/0/", "").replace("/", "%2F");
        return ANDROID_DATA_CONVERT_PATH + "/document/" + "primary%3A" + path;
    }


    public static String changeToUri3(String path) {

        // Builds a tree URI for the given path, not a document URI, and a trailing slash is kept
        // as "%2F".
        path = path.replace("/storage/emulated/0/", "").replace("/", "%2F");
        return "content://com.android.externalstorage.documents/tree/primary%3A" + path;
    }

    public static boolean checkAndroidData(String path) {

        //需要跳过本apk包名的目录重定向
        if (path.startsWith(ANDROID_DATA_YOZO_PATH)){
            return false;
        }

        if (Build.VERSION.SDK_INT > 29) {
            return path.startsWith(ANDROID_DATA_PATH)
                    || path.startsWith(ANDROID_DATA_DOCUMENT_PATH)
                    || path.startsWith(ANDROID_DATA_CONVERT_PATH);
        } else {
            return false;
        }

    }

    public static boolean copyAndroidData(String file) {

        return true;
    }


    public static boolean copyDocumentFileToCache(String filePath) {

        DocumentFile documentFile = DocumentFile.fromSingleUri(AndroidFileModule.getContext(), Uri.parse(filePath));
        return copyFileData(documentFile, FILE_TEMPORARY_CACHE_PATH);
    }

    public static boolean copyFileData(DocumentFile documentFile, String toPath) {

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        File newFile = null;
        try {
            File dir = new File(toPath);
            // A document without a name makes requireNonNull throw; the catch below turns that
            // into false.
            String fileName = Objects.requireNonNull(documentFile.getName());
            newFile = new File(toPath, fileName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Returns null for a document that is not readable; the read below then throws, and
            // the copy reports false.
            inputStream = getInputStream(documentFile);
            fileOutputStream = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024];

            // The result of length() is not used.
            documentFile.length();
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
            // A non-null output stream means newFile was opened, so the partial copy is removed on
            // failure.
            if (fileOutputStream != null) {
                newFile.delete();
            }
            return false;
        }

    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public static OfficeFileBO createFromDocument(DocumentFile file){

        return OfficeFileBO.createFrom(file);
    }

    /**
     * get the SAF documentFile by the path
     */
    public static DocumentFile getDocumentFile(String path) {
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        path = path.replace("/storage/emulated/0/", "").replace("/", "%2F");

        // Uses the same path conversion as changeToUri but returns a single-document handle and
        // not a URI string.
        DocumentFile documentFile = DocumentFile.fromSingleUri(AndroidFileModule.getContext(),
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/"
                        + "primary%3A" + path));

        return documentFile;
    }

    public static InputStream getInputStream(DocumentFile documentFile) {
        InputStream inputStream = null;

        try {
            // A stream is opened only for a readable document; otherwise null comes back.
            if (documentFile != null && documentFile.canRead()) {
                inputStream = AndroidFileModule.getContext().getContentResolver().openInputStream(documentFile.getUri());

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return inputStream;
    }



    public static void onActivityResult(Context context, int requestCode, @Nullable Intent resultData) {

        if (null == resultData) {
            return;
        }
        if (requestCode == REQUEST_CODE) {

            Uri treeUri = resultData.getData();

            if (null != treeUri) {
                // 获取Uri的永久授权。
                int flags = resultData.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.getContentResolver().takePersistableUriPermission(treeUri, flags);

                // The key is built from the path that removeAndroidData stored before opening the
                // picker, so the two calls must happen in that order.
                SharedPreferencesUtil.getInstance(context).putBooleanSP(
                        ANDROID_DATA_HIGH_KEY + AndroidFileModuleLiveDataManager.getInstance().highAndroidDataPath.get(),
                        true);

            }

        }

    }

    public static boolean removeAndroidData(Activity activity, String path) {

        if (!checkAndroidData(path)) {
            return false;
        }

        // The picker is needed only when no grant flag has been stored for this exact path string.
        boolean needCallSystemDocument = !SharedPreferencesUtil.getInstance(activity)
                .getBooleanSPDefFalse(ANDROID_DATA_HIGH_KEY + path);

        if (needCallSystemDocument) {

            AndroidFileModuleLiveDataManager.getInstance().highAndroidDataPath.set(path);

            // Returns true only when the picker was launched; the caller then waits for the
            // activity result.
            startFor(activity, path);
            return true;
        }
        return false;

    }


    public static void startFor(Activity activity, String path) {

        Uri uri = Uri.parse(HighAndroidDataDocumentUtils.changeToUri(path));
        Intent intent =
                new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // Optionally, specify a URI for the directory that should be opened in
        // the system file picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // EXTRA_INITIAL_URI is only honoured from API 26, so older devices open the picker at
            // its default location.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * change the tree type path to path
     */
    public static String treeToPath(String path) {

        if (path.contains(ANDROID_DATA_CONVERT_PATH)){
            // Example: a URI ending "primary%3AAndroid%2Fdata%2Fx" keeps "Android%2Fdata%2Fx"
            // after the last "%3A", which becomes root + "Android/data/x". Paths without the
            // converted prefix are returned unchanged.
            int index = path.lastIndexOf("%3A");
            path = path.substring(index+3);
            path = root + path;
            path = path.replace("%2F","/");
        }


        return path;

    }

}
