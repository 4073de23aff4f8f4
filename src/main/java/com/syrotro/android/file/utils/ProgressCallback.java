package com.syrotro.android.file.utils;

/**
 * Download progress listener. progress is a percentage; the two sizes are the file total and the
 * amount received so far.
 */
public interface ProgressCallback {

    /**
     * 进度回调
     * @param progress      百分比进度
     * @param fileSizes     文件大小
     * @param downloadSize  已下载文件大小
     */
    void onProgress(float progress, long fileSizes, long downloadSize);
}
