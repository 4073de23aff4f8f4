/*
 * Package-private listener with eleven callbacks carrying notifications about opening, layout,
 * bitmaps and closing. It declares only the signatures that implementors must supply.
 */
package com.syrotro.vivo.setting;

import android.graphics.Bitmap;
import android.graphics.RectF;

interface OpenCallback {
    /**
     * 打开文件
     */
    void openInitView(int nFormatID);

    void openDownloadFile(String text);

    void openCompleted(int result);

    void scrollView();

    void layoutComplete(int pages);

    void calculateCompleted(RectF rf);

    void appViewCreated(int x, int y);

    void callBack(int msgId, Object object, Object object2);

    void createBitmap(Bitmap bitmap);

    void closeFile();

    void onPGEndPlaying();
}
