package com.syrotro.multiprocess;

import emo.pg.animatic.PGPlayPadActivity;

/**
 * 平板横屏窗口
 */
public class PGPlayPadActivity2 extends PGPlayPadActivity {
}
