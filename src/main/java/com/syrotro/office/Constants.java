/*
 * Holds the shared constants: a download path, a conversion limit, authorities of other apps' file
 * providers, intent action and extra keys, bundle keys, request codes and file-list keys. Nested
 * interfaces group related keys, and the compiler makes each of their fields public, static and
 * final.
 */
package com.syrotro.office;

import android.os.Environment;

public class Constants {

    /**
     * 印章模板下载路径
     */
    public static final String MOULD_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + java.io.File.separator + "yozoCloud/.mouldDownLoad";

    /**
     * 游客用户最大转换次数上限
     */
    public static final int TOURIST_MAX_CONVERT_COUNT = 5;

    /**
     * Keys and values for opening or creating documents through intents.
     */
    public interface AppFrameConsts {
        /**
         * Authorities of file providers in other apps, compared against the authority of a content
         * Uri received from them.
         */
        String FILEPROVIDER_QQ_CONTENT_URI = "com.tencent.mobileqq.fileprovider";
        String FILEPROVIDER_TIM_CONTENT_URI = "com.tencent.tim.fileprovider";
        String FILEPROVIDER_WEIXIN_CONTENT_URI = "com.tencent.mm.external.fileprovider";
        String FILEPROVIDER_SONGGUO_CONTENT_URI = "com.hqjy.zikao.student.provider";
        String FILEPROVIDER_AHUXUESHU_CONTENT_URI = "com.ahuxueshu.file_provider";
        String FILEPROVIDER_FILEMANAGER_CONTENT_URI = "com.android.filemanager.fileprovider";
        String FILEPROVIDER_VIVOGALLERY_CONTENT_URI = "com.vivo.gallery.fileProvider";
        // Intent启动任务的type类型
        String ACTION_CREATE_WP ="CREATE_WP";
        /**
         * Each create action names one document kind, so each string must stay distinct from the
         * others.
         */
        String ACTION_CREATE_SS ="CREATE_SS";
        String ACTION_CREATE_PG ="CREATE_PG";

        // 开图指定文件路径
        String EXTRA_FILE_PATH = "FILE_PATH";
        /**
         * These keys and FILE_PATH are extra names, so sender and receiver must use the same
         * strings.
         */
        String EXTRA_OPEN_SUCCEED = "OPEN_SUCCEED";
        String EXTRA_FILE_NAME = "FILE_NAME";
    }


    /**
     * Key names for values passed in a Bundle between screens.
     */
    public interface  BundleKey{
        String REQUEST_CODE="request_code";
        String IMG_URI_LIST="img_uri_list";
        String FILE_TYPE = "file_type";
        String REQUEST_STR_FROM_FEEDBACK = "REQUEST_STR_FROM_FEEDBACK";//调用反馈界面:请求自启动
    }

    /**
     * Codes for startActivityForResult-style requests; they must differ from each other and from
     * REQ_PERMISSION (6666) so results can be told apart.
     */
    public interface  RequestCode{
        int REQUEST_CODE_FROM_FEEDBACK = 1001;//调用反馈界面:请求自启动
        int REQUEST_CODE_CHOOSE_PHOTO_FB = 1002;
    }

    /**
     * Extra keys for passing lists of file paths, names and models together.
     */
    public interface File{
        String FILE_PATHS = "FILE_PATHS";
        String FILE_NAMES = "FILE_NAMES";
        String FILE_MODELS = "FILE_MODELS";
    }

    public static final String EDN_FB_HISTORY_ITEM = "edn_fb_history_item";
    public static final String VALIDATE_OK = "VALIDATE_OK";
    public static final String PRINTFILENAME = "printDemo.pdf";
    /**
     * Authority string for this app's own FileProvider; it must equal the authority declared for
     * that provider, or building content Uris fails.
     */
    public static final String FILE_PROVIDER = "com.syrotro.vivo.office.FILE_PROVIDER";
    public static final int REQ_PERMISSION = 6666;
    public static final int PDF_TYPE = 4;
}
