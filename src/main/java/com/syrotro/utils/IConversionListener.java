/*
 * Callbacks for a format conversion: the first converted image, progress state updates, and the
 * final result with its file Uri.
 */
package com.syrotro.utils;

import android.net.Uri;

public interface IConversionListener {
    /**
实现目标：格式转换的监听器，添加回调方法显示部分图片文件
 */
    // 监听首张图片转换结果
    void onConversionResult4FirstBitmap(String fileSource, Object object);

    /**
     * 状态推送监听
     */
    void onConversionUpdate(int state, String message);
    /**
     * 转换结果监听
     */
    void onConversionResult(String tag, int state, Uri file, String message);
}
