/*
 * Shared string keys, request codes, provider authorities, paths and limits for the file-opening
 * module. It holds only constants, grouped into nested interfaces whose fields are implicitly
 * public static final.
 */
package com.syrotro.vivo.file.door.multiprocess;

import android.os.Environment;

public class Constants {

    public static final String EDN_FB_HISTORY_ITEM = "edn_fb_history_item";

    public static final String FILE_PROVIDER = "com.syrotro.office.ui.FILE_PROVIDER";

    public static final String VALIDATE_OK = "VALIDATE_OK";

    public interface AppFrameConsts {

        String FILEPROVIDER_VIVOGALLERY_CONTENT_URI = "com.vivo.gallery.fileProvider";
        String FILEPROVIDER_FILEMANAGER_CONTENT_URI = "com.android.filemanager.fileprovider";
        String FILEPROVIDER_QQ_CONTENT_URI = "com.tencent.mobileqq.fileprovider";
        String FILEPROVIDER_QQHD_CONTENT_URI = "com.tencent.minihd.qq.fileprovider";
        String FILEPROVIDER_TIM_CONTENT_URI = "com.tencent.tim.fileprovider";
        String FILEPROVIDER_WEIXIN_CONTENT_URI = "com.tencent.mm.external.fileprovider";
        String FILEPROVIDER_AHUXUESHU_CONTENT_URI = "com.ahuxueshu.file_provider";

        /**
         * 打开是否成功
         */
        String EXTRA_OPEN_SUCCEED = "OPEN_SUCCEED";

        /**
         * 新建文档
         */
        String ACTION_CREATE_WP = "CREATE_WP";
        String ACTION_CREATE_SS = "CREATE_SS";
        String ACTION_CREATE_PG = "CREATE_PG";

    }

    /**
     * Built once, when the class is first initialised, from the external storage root at that
     * moment plus a hidden subfolder joined with the platform separator.
     */
    public static final String MOULD_DOWNLOAD_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + java.io.File.separator + "yozoCloud/.mouldDownLoad";

    /**
     * A fixed absolute path string, unlike the download path above, which is resolved from
     * Environment when the class loads.
     */
    public static final String BLANK_NEW_PATH = "/sdcard/.tmp/Yozo_Office/Temp/新建空白";

    public static final int BRUSH_UNSELECT = 0;
    public static final int BRUSH_SELECT = 2;

    public static final int TOURIST_MAX_CONVERT_COUNT = 5;

    /**
     * The codes are distinct (1001 to 1003), so a result handler can tell the three results apart.
     */
    public interface RequestCode {
        int REQUEST_CODE_CHOOSE_PHOTO_FB = 1002;
        /**
         * 从反馈页面进入
         */
        int REQUEST_CODE_FROM_FEEDBACK = 1001;
        int REQUEST_CODE_SELECT_CONVERT_FILES = 1003;
    }

	public interface BundleKey {

		String FILE_TYPE = "file_type";
		/**
		 * 从反馈进入标志
		 */
		String REQUEST_STR_FROM_FEEDBACK = "REQUEST_STR_FROM_FEEDBACK";

		String FOLDER_FILE_MODEL = "folder_fileModel";

	}

    /**
     * Extra keys for passing file paths, models and names. Inside Constants this nested File hides
     * java.io.File, so the path above has to spell out java.io.File.
     */
    public interface File {
        String FILE_PATHS = "FILE_PATHS";
        String FILE_MODELS = "FILE_MODELS";
        String FILE_NAMES = "FILE_NAMES";
    }

}
