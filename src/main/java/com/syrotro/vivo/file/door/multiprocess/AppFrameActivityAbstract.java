/*
 * Integer start codes for the pages, spaced 0x1000 apart from 0 up to 0x4000, with one constant
 * for each document kind.
 */
package com.syrotro.vivo.file.door.multiprocess;

public class AppFrameActivityAbstract {
    /**
     * 启动各个页面的启动码
     */
    public static final int ACTIVITY_START_CODE_WP = 0;

    public static final int ACTIVITY_START_CODE_SS = 0x1000;

    public static final int ACTIVITY_START_CODE_PG = 0x2000;

    public static final int ACTIVITY_START_CODE_PDF = 0x3000;

    public static final int ACTIVITY_START_CODE_TXT = 0x4000;
}
