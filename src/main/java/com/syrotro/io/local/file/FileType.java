/*
 * Integer constants that tag file categories, with OTHER (-1) as the fallback value.
 */
package com.syrotro.io.local.file;

/**
 * Description: 类型说明
 */
public interface FileType {
    int OTHER = -1;
    int WP = 1;
    int SS = 2;
    int PG = 3;
    int ALL = 4;
    int PDF = 5;
    int TXT = 6;
    int HTML = 7;
    int ZIP = 8;
}
