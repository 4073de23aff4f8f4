package com.syrotro.io.callback;

/**
 * Plain ints, not bit flags: WP|SS gives 3, which is PG. OTHER (-1) marks an unknown type.
 */
public interface FileType {
    /**
     * 文字文档
     */
    int WP = 1;
    /**
     * 电子表格
     */
    int SS = 2;
    /**
     * 演示文稿
     */
    int PG = 3;
    /**
     * ALL files type
     */
    int ALL = 4;
    /**
     * pdf format
     */
    int PDF = 5;
    /**
     * txt format
     */
    int TXT = 6;
    /**
     * html file
     */
    int HTML = 7;

    /**
     * zip  file
     */
    int ZIP = 8;

    /**
     * un_known
     */
    int OTHER = -1;
}
