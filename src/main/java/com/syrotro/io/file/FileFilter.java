/*
 * Integer codes for file categories. FileFilterHelper.enableFileType matches them as exact values
 * in a switch, not as bit masks.
 */
package com.syrotro.io.file;

public interface FileFilter {

    public final static int WP = 0x1;
    public final static int SS = 0x2;
    public final static int PG = 0x4;
    public final static int EIO = 0x20;
    public final static int TXT = 0x10;
    public final static int PDF = 0x8;
    public final static int ZIP = 0x24;
    public final static int PHOTO = 0x21;
    public final static int AUDIO = 0x22;
    public final static int ALL = 0x7F;
    public final static int OTHER = 0x80;
}
