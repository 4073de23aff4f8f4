/*
 * Integer file-type codes. WP, SS, PG, PDF and TXT are single bits, ALL sets the low seven bits,
 * and OTHER is the next bit, outside ALL.
 */
package com.syrotro.android.file;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface FileFilter {
    int WP = 1;
    int SS = 2;
    int PG = 4;
    int PDF = 8;

    int TXT = 16;
    int EIO = 32;
    int PHOTO = 33;
    int AUDIO = 34;
    int ZIP = 36;

    int ALL_TEXT = 40;
    int ALL = 127;
    int OTHER = 128;

    /**
     * A source-only lint check; PHOTO, AUDIO and ZIP are not among its allowed values.
     */
    @IntDef(value = {WP, SS, PG, TXT, PDF, EIO, ALL, ALL_TEXT, OTHER})
    @Retention(RetentionPolicy.SOURCE)
    @interface Values {
    }
}
