/*
 * Static helpers that turn the current time or an epoch-millisecond timestamp into text with fixed
 * date patterns, and convert a date string from one pattern to another. Every method builds a new
 * SimpleDateFormat, so calls share no formatter state. All of them use the default time zone. All
 * use the default locale except formatDate, which uses Locale.CHINA.
 */
package com.syrotro.architecture.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Lowercase hh is the 12-hour clock, so the pattern needs the a marker to tell morning from
     * afternoon. FORMAT_5 puts that marker before the hour instead of after it.
     */
    public static final String FORMAT_1 = "yyyy-MM-dd hh:mm a";
    public static final String FORMAT_2 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_3 = "yyyy-MM-dd";
    public static final String FORMAT_4 = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String FORMAT_5 = "yyyy-MM-dd a hh:mm";

    public static final String FORMAT_6 = "yyyy/MM/dd";
    public static final String FORMAT_7 = "yyyyMMddHHmmss";

    public static String getCurrentDate(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * 将一种时间格式，转为另一种时间格式
     */
    public static String getFormatTimeFromPatternToPattern(String src_format, String dst_format, String src_date) {
        // The source pattern must match src_date exactly enough to parse, while the destination
        // pattern only controls output.
        SimpleDateFormat srcDateFormat = new SimpleDateFormat(src_format);
        SimpleDateFormat dstDateFormat = new SimpleDateFormat(dst_format);
        try {
            return dstDateFormat.format(srcDateFormat.parse(src_date));
        } catch (ParseException e) {
            // On a parse failure the caller gets the input back unchanged, so a failed conversion
            // looks the same as a string that already fit dst_format.
            e.printStackTrace();
            return src_date;
        }
    }

    public static String stampToDate1(long time, boolean showClearTime) {
        SimpleDateFormat simpleDateFormat;
        // The flag only moves the AM/PM marker: true gives the FORMAT_5 layout, false gives
        // FORMAT_1. Both use the 12-hour clock.
        if (showClearTime) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm");
        } else {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        }
        return simpleDateFormat.format(new Date(time));
    }

    public static String stampToDate2(String s) {
        // The String overloads use Long.parseLong without catching, so empty or non-numeric input
        // throws NumberFormatException.
        return stampToDate2(Long.parseLong(s));
    }

    public static String stampToDate2(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(time));
    }


    public static String stampToDate3(String s) {
        return stampToDate3(Long.parseLong(s));
    }

    public static String stampToDate3(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(time));
    }

    public static String stampToDate4(String s) {
        return stampToDate4(Long.parseLong(s));
    }

    public static String stampToDate4(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return simpleDateFormat.format(new Date(time));
    }

    public static String formatDate(String format) {
        // Locale.CHINA changes locale-sensitive text, such as the AM/PM marker, but the time zone
        // stays the default.
        SimpleDateFormat format1 = new SimpleDateFormat(format, Locale.CHINA);
        return format1.format(new Date(System.currentTimeMillis()));
    }

}
