/*
 * Holds process-wide static setup for the file module: the application Context (also used to
 * initialize LitePal), an optional dialog shown on demand, a base-config hook and the file-type
 * mapper. config should run first so that getContext returns non-null. configOfficeFileUtil
 * installs a mapper that turns extensions and MIME types into FileFilter codes and tests paths
 * against the cache folders in BaseFileConfig. Until it runs, getOfficeFileUtil hands back a
 * fallback that answers 0 or false. All state lives in static fields shared by every caller.
 */
package com.syrotro.android.file;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;

import org.litepal.LitePal;

public class AndroidFileModule {

    /**
     * The warning is suppressed because config stores whatever Context it is given in a static
     * field; the parameter is meant to be the Application.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static DialogFragment fragment;
    private static OfficeBaseConfig officeBaseConfig;
    private static OfficeFileUtil officeFileUtil;


    /**
     * Stores the context and initializes LitePal with it, so it must run before any LitePal access
     * or any use of getContext.
     */
    public static void config(Context application) {
        context = application;
        LitePal.initialize(context);
    }

    /**
     * 调用方法时，注意防止内存泄露 在Activity onDestroy中释放
     */
    public static void configDevInfo(DialogFragment dialogFragment) {
        fragment = dialogFragment;
    }


    public static void configOfficeFileUtil() {
        // Each call replaces any earlier mapper with a new instance that behaves the same way.
        officeFileUtil = new OfficeFileUtil() {

            @Override
            public int fileExtensionToFileType(String fileExtension) {
                // Matching is exact and case-sensitive, and extensions are compared without a dot:
                // "docx" returns WP, while "DOCX" or ".docx" fall to OTHER. A null extension
                // throws NullPointerException from the String switch.
                switch (fileExtension) {
                    /*************************** Writer ***************************/
                    case "doc":
                    case "docx":
                    case "dot":
                    case "dotx":
                    case "wps":
                    case "wpt":
                    case "eio":
                        return FileFilter.WP;
                    /*************************** TXT ***************************/
                    case "txt":
                        return FileFilter.TXT;
                    /*************************** Spread Sheet ***************************/
                    case "xls":
                    case "xlsx":
                    case "xlt":
                    case "xltx":
                    case "et":
                    case "ett":
                        return FileFilter.SS;
                    /*************************** Pre Gallery ***************************/
                    case "ppt":
                    case "pptx":
                    case "pot":
                    case "potx":
                    case "dps":
                    case "dpt":
                        return FileFilter.PG;
                    /*************************** PDF ***************************/
                    case "pdf":
                        return FileFilter.PDF;
                    default:
                        return FileFilter.OTHER;
                }
            }

            @Override
            public boolean cacheFileFilter(String filePath) {
                // This is a substring test, not a prefix check: a path counts as cached if any of
                // the four cache folders appears anywhere in it.
                return filePath.contains(BaseFileConfig.getCloudCachePath())
                        || filePath.contains(BaseFileConfig.getModuleCachePath())
                        || filePath.contains(BaseFileConfig.FILE_CACHE_PATH)
                        || filePath.contains(BaseFileConfig.MOULD_DOWN_PATH)
                        ;
            }

            @Override
            public boolean fileSuffixFilter(String fileSuffix) {
                // The list is built again on every call. Besides office and text suffixes it
                // accepts archive suffixes such as zip and 7z, and matching is case-sensitive like
                // the switch above.
                return Arrays.asList(
                        "doc",
                        "docx",
                        "pdf",
                        "ppt",
                        "pptx",
                        "xls",
                        "xlsx",
                        "txt",
                        "xlt",
                        "xltx",
                        "dot",
                        "dotx",
                        "pot",
                        "potx",
                        "wps",
                        "wpt",
                        "et",
                        "ett",
                        "dps",
                        "dpt",
                        "zip",
                        "rar",
                        "jar",
                        "7z",
                        "gz",
                        "tar"
                ).contains(fileSuffix);
            }

            @Override
            public int appMimeTypeToFileType(String mimeType) {
                // Only the part after the first slash is compared, so "application/pdf" gives
                // "pdf" and then PDF, and "application/msword" gives WP. A string with nothing
                // after a slash has no element 1 and throws ArrayIndexOutOfBoundsException.
                String[] mimeTypeSplit = mimeType.split("/");

                switch (mimeTypeSplit[1]) {
                    /*************************** Writer ***************************/
                    case "msword":
                        return FileFilter.WP;
                    /*************************** Spread Sheet ***************************/
                    case "vnd.ms-excel":
                        return FileFilter.SS;
                    /*************************** Pre Gallery ***************************/
                    case "vnd.ms-powerpoint":
                        return FileFilter.PG;
                    /*************************** PDF ***************************/
                    case "pdf":
                        return FileFilter.PDF;
                    default:
                        return FileFilter.OTHER;
                }
            }

        };
    }

    @NonNull
    public static OfficeFileUtil getOfficeFileUtil() {
        // The result is never null. Without configOfficeFileUtil, a fresh no-op mapper is built on
        // each call, and its 0 matches no FileFilter constant, so callers see an unknown type
        // rather than OTHER.
        return officeFileUtil != null ? officeFileUtil : new OfficeFileUtil() {
            @Override
            public int fileExtensionToFileType(String fileExtension) {
                return 0;
            }

            @Override
            public boolean cacheFileFilter(String filePath) {
                return false;
            }

            @Override
            public boolean fileSuffixFilter(String fileSuffix) {
                return false;
            }

            @Override
            public int appMimeTypeToFileType(String mimeType) {
                return 0;
            }
        };
    }

    /**
     * Keeps the config and runs its setup at once; the boolean that initBaseConfig returns is not
     * checked.
     */
    public static void initBaseConfig(OfficeBaseConfig baseConfig) {
        officeBaseConfig = baseConfig;
        baseConfig.initBaseConfig();
    }

    /**
     * Does nothing if configDevInfo was never called; otherwise the dialog is shown under the tag
     * "logo".
     */
    public static void showDevInfo(@NonNull FragmentManager manager) {
        if (fragment != null) {
            fragment.show(manager, "logo");
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The int results are FileFilter codes, as produced by the implementation in
     * configOfficeFileUtil.
     */
    public interface OfficeFileUtil {
        int fileExtensionToFileType(String fileExtension);

        boolean cacheFileFilter(String filePath);

        boolean fileSuffixFilter(String fileSuffix);

        int appMimeTypeToFileType(String mimeType);
    }

    public interface OfficeBaseConfig {
        boolean initBaseConfig();
    }
}
