package com.syrotro.multiprocess;

import emo.pg.animatic.PGPlayActivity;

/**
 * 播放窗口
 */

public class PGPlayActivityAbstract extends PGPlayActivity {

}
