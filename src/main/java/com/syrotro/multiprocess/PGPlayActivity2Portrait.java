package com.syrotro.multiprocess;

/**
 * 画屏竖版 播放窗口
 */
public class PGPlayActivity2Portrait extends PGPlayActivityAbstract {
}
