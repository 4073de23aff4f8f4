package emo.pg.animatic;

/**
 * PPT播放控制器
 *
 */
public interface PlayController {

    /**
     * 上一个
     */
    void previous();

    /**
     * 下一个
     */
    void next();

    /**
     * 停止
     */
    void stop();
}
