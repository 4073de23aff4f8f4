package com.syrotro.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times of files for the lists.
 */
public class TimeUtils {

    /**
     * A time in milliseconds as the pattern writes it, e.g. "yyyy-MM-dd HH:mm".
     */
    public static String stampToDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
