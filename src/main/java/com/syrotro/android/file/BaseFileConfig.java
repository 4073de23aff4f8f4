/*
 * Gathers the module's storage locations and feature switches as mutable public statics. The fixed
 * paths are built once, at class load, from the external storage root. The getters instead ask
 * ArchCore for app-specific folders on every call. AndroidFileModule's cacheFileFilter compares
 * paths against several of these values.
 */
package com.syrotro.android.file;

import android.os.Environment;

import com.syrotro.architecture.ArchCore;

import java.io.File;

public class BaseFileConfig {
    /*********云文档下载路径**********/
    public static String CLOUD_DOWN_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Yozo_Office" + File.separator + "yozoCloud";
    /*********文件缓存路径**********/
    public static String FILE_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Yozo_Office" + File.separator + "cache";

    public static String FILE_RECYCLE_BIN_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Yozo_Office" + File.separator + "recycle_bin";
    public static String FILE_LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Yozo_Office" + File.separator + "network_log";
    /**
     * This path is derived once, at class load, from FILE_CACHE_PATH, so assigning FILE_CACHE_PATH
     * later does not change it. The two paths below behave the same way with respect to
     * CLOUD_DOWN_PATH.
     */
    public static String FILE_VERSIONS_CACHE_PATH = FILE_CACHE_PATH + File.separator + "versions";
    public static String MOULD_DOWN_PATH = CLOUD_DOWN_PATH + File.separator + "mouldDownLoad";//模版下载路径
    public static String ONEDRIVE_DOWN_PATH = CLOUD_DOWN_PATH + File.separator + "oneDriveDownLoad";//onedrive下载路径

    /**
     * These stay null unless other code assigns them; nothing in this class runs them.
     */
    public static Runnable serviceOnCreateCallback;
    public static Runnable serviceOnDestroyCallback;

    public static String MOULD_ASSETS_PATH = "template/welcome";                            //模版assets来源路径
    public static String MOULD_DST_PATH = "Yozo_Office/yozoCloud";                           //模版拷贝到的目的地路径
    public static String CACHE_UPLOAD_PATH = "/CacheToUpload";                              //缓存上传资源文件路径

    /**
     * These are fixed absolute paths, not built from Environment like the fields above.
     */
    public static String MY_FOLDER_PATH = "/storage/emulated/0/Documents";
    public static String MY_DOWNLOAD_PATH = "/storage/emulated/0/Download";


    /**
     * These have no initial value, so they stay null until they are assigned elsewhere.
     */
    public static String USER_DOWNLOAD_PATH;
    public static String USER_NOTE_PATH;
    public static String USER_PDF_PATH;
    public static String USER_TEMP_EIOFFICE;
    public static String USER_ADDATA_PATH;
    public static String USER_TEMP_CONTENT_PATH;
    public static String USER_AUTOSAVE_PATH;
    public static String USER_AUTOSAVE_MANUSCRIPT_PATH_KEY;//key

    /**
     * Every feature switch starts false.
     */
    public static boolean SUPPORT_UOF = false;
    public static boolean IS_SUPPORT_TIFF = false;
    public static boolean IS_SUPPORT_RAR_ZIP = false;
    public static boolean SUPPORT_PDF = false;
    public static boolean SUPPORT_TXT = false;
    public static boolean SUPPORT_OFD = false;
    public static boolean IS_SHOW_PIC = false;

    public static String clientList;

    /**
     * Each getter returns the ArchCore folder for the given subfolder name, and the value is
     * looked up again on every call rather than cached.
     */
    public static String getCloudCachePath() {
        return ArchCore.getAppExternalCacheDir("yozoCloud");
    }

    public static String getModuleCachePath() {
        return ArchCore.getAppExternalCacheDir("mouldDownLoad");
    }

    /**
     * 外部需要打开文件的缓存
     */
    public static String getOpenCachePath() {
        return ArchCore.getAppFilesDir("cacheToOpen");
    }

    /**
     * 外部内存缩略图存储区
     */
    public static String getThumbnailCachePath() {
        return ArchCore.getAppExternalCacheDir("thumbnail");
    }

    /**
     * 临时文件存储区
     */
    public static String getAppTempFilesDir() {
        return ArchCore.getAppFilesDir("tempFiles");
    }

    public static String getAppCacheToUploadDataPath() {
        return ArchCore.getAppFilesDir("cacheToUpload");
    }

    public static String getAppRecycleBinDataPath() {
        return ArchCore.getAppFilesDir("folderRecycleBin");
    }

    public static String getAppCookiesDataPath() {
        return ArchCore.getAppFilesDir("folderCookie");
    }

}
