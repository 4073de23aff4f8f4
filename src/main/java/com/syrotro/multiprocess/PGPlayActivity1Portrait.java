package com.syrotro.multiprocess;

/**
 * 全屏窗口
 */
public class PGPlayActivity1Portrait extends PGPlayActivityAbstract {
}
