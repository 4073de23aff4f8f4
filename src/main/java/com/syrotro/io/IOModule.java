/*
 * Keeps the module's global setup in static fields: the application and its context, build info,
 * an optional dialog, a cache-path hook and the office file helper. configApplication must run
 * before getContext, and so before FileRepository is used. configOfficeFileUtil installs the
 * mapping from extensions and MIME types to the numeric file types; until it is called,
 * getOfficeFileUtil hands out a fallback that rejects every suffix.
 */
package com.syrotro.io;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.syrotro.io.file.BaseFileConfig;

import java.util.Arrays;
import java.util.List;

import org.litepal.LitePal;

public class IOModule {
    /**
     * 此模块的版本号
     */
    public static String VERSION_NAME;
    /**
     * 此模块的编译渠道
     */
    public static String FLAVOR;
    private static Application mApplication;
    private static DialogFragment fragment;

    private static OfficeFileUtil officeFileUtil;
    private static OfficeBaseConfig officeBaseConfig;
    private static WeLinkUtil4IO mWeLinkUtil4IO;

    public static Context getContext() {
        // Throws if configApplication has not set mApplication yet.
        return mApplication.getBaseContext();
    }

    public static void configApplication(Application application, String versionName, String flavor) {
        mApplication = application;
        VERSION_NAME = versionName;
        FLAVOR = flavor;
        // LitePal needs this call before any of its database operations, so configApplication has
        // to come early in application startup.
        LitePal.initialize(application);
    }

    public static void configDevInfo(DialogFragment dialogFragment){
        fragment = dialogFragment;
    }

    /**
     * Allowed suffixes, matched exactly and case-sensitively. It also lists archive types, so
     * a.zip passes fileSuffixFilter while fileExtensionToFileType still returns -1 for zip.
     */
    private static final List<String> typeList = Arrays.asList("doc","docx","pdf","ppt","pptx","xls","xlsx","txt","xlt","xltx","dot","dotx","pot","potx","wps","wpt","et","ett","dps","dpt","zip","rar","jar","7z","gz","tar");

    public static void configOfficeFileUtil(){
        officeFileUtil = new OfficeFileUtil() {
            @Override
            public int appMimeTypeToFileType(String str) {

                // Only the subtype after the first slash is compared, e.g.
                // application/vnd.ms-excel gives 2; the Office Open XML subtypes fall through to
                // -1.
                String[] s = str.split("/");

                switch (s[1]) {
                    case "msword":
                        return 1;
                    case "vnd.ms-powerpoint":
                        return 3;
                    case "vnd.ms-excel":
                        return 2;
                    case "pdf":
                        return 5;
                    default:
                        return -1;
                }

            }

            @Override
            public boolean cacheFileFilter(String pathName) {
                // The two cache roots are read from BaseFileConfig on first use and then kept in
                // the static fields; each stays unresolved until that lookup returns a non-null
                // value.
                if (moduleCachePath == null) {
                    moduleCachePath = BaseFileConfig.getModuleCachePath();
                }
                if (cloudCachePath == null) {
                    cloudCachePath = BaseFileConfig.getCloudCachePath();
                }
                // A path counts as cache if it contains any of the four roots anywhere in it, not
                // only as a prefix.
                return  pathName.contains(moduleCachePath) ||
                        pathName.contains(cloudCachePath) ||
                        pathName.contains(BaseFileConfig.FILE_CACHE_PATH) ||
                        pathName.contains(BaseFileConfig.MOULD_DOWN_PATH);
            }

            @Override
            public int fileExtensionToFileType(String perfix) {

                int type = -1;
                // Matching is case-sensitive, so DOCX yields -1 while docx yields 1.
                switch (perfix) {
                    case "doc":
                    case "dot":
                    case "wps":
                    case "wpt":
                    case "dotx":
                    case "docx":
                    case "eio":
                        type = 1;
                        break;
                    case "xls":
                    case "xlt":
                    case "et":
                    case "xlsx":
                    case "ett":
                    case "xltx":
                        type = 2;
                        break;
                    case "ppt":
                    case "pot":
                    case "dps":
                    case "dpt":
                    case "pptx":
                    case "potx":
                        type = 3;
                        break;
                    case "pdf":
                        type = 5;
                        break;
                    case "txt":
                        type = 6;
                        break;
                    default:
                        type = -1;
                        break;
                }

                return type;
            }

            @Override
            public boolean fileSuffixFilter(String fileSuffix) {
                return typeList.contains(fileSuffix);
            }
        };
    }

    public static void configWeLinkUtil(WeLinkUtil4IO weLinkUtil){
        mWeLinkUtil4IO = weLinkUtil;
    }

    public static void initBaseConfig(OfficeBaseConfig baseConfig){
        officeBaseConfig = baseConfig;
        // The boolean returned by initBaseConfig is not used.
        officeBaseConfig.initBaseConfig();
    }

    public static void showDevInfo(@NonNull FragmentManager fm){
        // Does nothing until configDevInfo has supplied a dialog; the dialog is shown under the
        // tag "logo".
        if (fragment != null){
            fragment.show(fm,"logo");
        }
    }

    public static boolean isCacheFile(String path){
        // Throws if configWeLinkUtil has not been called.
        return mWeLinkUtil4IO.isCacheFile(path);
    }



    @NonNull
    public static OfficeFileUtil getOfficeFileUtil() {

        // The fallback is a new object on every call and answers 0 for both type mappings and
        // false for both filters, so every suffix is rejected until configOfficeFileUtil runs.
        return officeFileUtil == null ? new OfficeFileUtil() {
            @Override
            public int appMimeTypeToFileType(String str) {

                return 0;
            }

            @Override
            public boolean cacheFileFilter(String pathName) {

                return false;
            }

            @Override
            public int fileExtensionToFileType(String perfix) {
                return 0;
            }

            @Override
            public boolean fileSuffixFilter(String fileSuffix) {
                return false;
            }
        } : officeFileUtil;
    }

    /**
     * These static fields are filled lazily by cacheFileFilter in the configured helper.
     */
    private static String moduleCachePath = null;
    private static String cloudCachePath = null;

    public interface WeLinkUtil4IO {
        /**
         * @param path 全路径
         * @return 是否属于缓存文件
         */
        boolean isCacheFile(String path);
    }

    public interface OfficeBaseConfig {
        boolean  initBaseConfig();
    }

    public interface OfficeFileUtil {
        boolean cacheFileFilter(String pathName);

        /**
         * 是否属于支持的文件后缀
         *
         * @param fileSuffix 文件后缀名
         */
        boolean fileSuffixFilter(String fileSuffix);

        /**
         * 转换本地存储的默认文件类型
         *
         * @param perfix ex: doc , docx, ppt, pptx
         * @return int 其中 1=doc, 2=xls, 3=ppt, 5=pdf, 6=txt, -1=unknown;
         */
        int fileExtensionToFileType(String perfix);

        /**
         * 根据 MIME 类型转换文件类型，如 application/msword
         *
         * @param mineTypeResp MIME 类型
         * @return int 其中 1=doc, 2=xls, 3=ppt, 5=pdf, -1=unknown;
         */
        int appMimeTypeToFileType(String mineTypeResp);
    }
}
