package emo.pg.animatic;

import android.graphics.Bitmap;

public interface PlayListener {

    /**
     * 播放开始触发
     * @param index 页下标
     */
    void playStart(int index);

    /**
     * 播放暂停触发
     * @param index 页下标
     */
    void playPause(int index);

    /**
     * 播放停止触发
     * @param index 页下标
     */
    void playStop(int index);

    /**
     * Gets each newly rendered frame; unlike the other callbacks, it carries no page index.
     */
    void onBitmapChanged(Bitmap bitmap);
}
