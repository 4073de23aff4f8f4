/*
 * Holds process-wide static storage paths and format-support switches that other code reads and
 * may overwrite. The two getters prefer a subfolder of the app's external cache directory and
 * create it if it is absent. If the context or the cache directory cannot be obtained, the
 * exception is caught and they fall back to the fixed paths under the public Documents directory.
 * The seven switches all start false, and FileFilterHelper reads them when deciding which files to
 * accept.
 */
package com.syrotro.io.file;

import android.os.Environment;

import com.syrotro.io.IOModule;

import java.io.File;
import java.util.Objects;

public class BaseFileConfig {

    public  static String USER_AUTOSAVE_PATH;
    public  static String USER_DOWNLOAD_PATH;
    public  static String USER_NOTE_PATH;
    public  static String USER_PDF_PATH;
    public  static String USER_ADDATA_PATH;
    public  static String USER_TEMP_CONTENT_PATH;
    public  static String USER_TEMP_EIOFFICE;


    /**
     * Computed once when the class loads from the public Documents directory, so later storage
     * changes do not update it.
     */
    public static String CLOUD_DOWN_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
            + File.separator + "Yozo_Office" + File.separator + "yozoCloud";
    public static String FILE_CACHE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
            + File.separator + "Yozo_Office" + File.separator + "cache";
    public static String MOULD_DOWN_PATH = CLOUD_DOWN_PATH + File.separator + "mouldDownLoad";

    public static String MOULD_ASSETS_PATH = "template/welcome";

    /**
     * Returns the external cache directory plus a fixed subfolder. If requireNonNull throws
     * because the cache directory is null, FILE_CACHE_PATH is returned as is, without creating it.
     */
    public static String getCloudCachePath() {
        String path = FILE_CACHE_PATH;
        try {
            File cloudCache = IOModule.getContext().getExternalCacheDir();
            path = Objects.requireNonNull(cloudCache).getAbsolutePath() + File.separator + "yozoCloud";
            File cloudPath = new File(path);
            if (!cloudPath.exists()) {
                cloudPath.mkdirs();
            }
            path = cloudPath.getPath();
        } catch (Exception ex) {
            path = FILE_CACHE_PATH;
        }
        return path;
    }

    /**
     * Follows the same steps as getCloudCachePath, with a different subfolder name and
     * MOULD_DOWN_PATH as the fallback.
     */
    public static String getModuleCachePath() {
        String path = MOULD_DOWN_PATH;
        try {
            File cloudCache = IOModule.getContext().getExternalCacheDir();
            path = Objects.requireNonNull(cloudCache).getAbsolutePath() + File.separator + "mouldDownLoad";
            File cloudPath = new File(path);
            if (!cloudPath.exists()) {
                cloudPath.mkdirs();
            }
            path = cloudPath.getPath();
        } catch (Exception ex) {
            path = MOULD_DOWN_PATH;
        }
        return path;
    }


    public  static boolean IS_SUPPORT_TIFF = false;
    public  static boolean IS_SUPPORT_RAR_ZIP = false;
    public  static boolean IS_SHOW_PIC =false;
    public  static boolean SUPPORT_TXT = false;
    public  static boolean SUPPORT_PDF = false;
    public  static boolean SUPPORT_UOF = false;
    public  static boolean SUPPORT_OFD = false;
}
