/*
 * Turns an install time, given either as a 13-character millisecond string or as a packed DOS
 * date-time integer, into a short Chinese "time ago" label. It also measures the distance between
 * two timestamps or two date strings. The pattern fields are public and not final. stampToDate2
 * and getTimeDaysDistance read DEFULT_FORMATE_8 on each call, so reassigning it changes their
 * output. getInstallMsgFormatTime decodes DOS input with getDateDos and falls back to stampToDate2
 * for future or long-past times.
 */
package com.syrotro.architecture.tools;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static String DEFAULT_FORMAT = "yyyyMMddHHmmss";

    public static String DEFAULT_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";

    public static String DEFAULT_FORMAT_3 = "yyyy/MM/dd HH:mm:ss";

    public static String DEFAULT_FORMAT_10 = "yyyy-MM-dd HH:mm";

    public static String DEFAULT_FORMAT_9 = "yyyyMMddHHmm";

    public static String DEFAULT_FORMAT_11 = "yyyyMMddHHmm";

    public static String DEFAULT_FORMAT_13 = "yyyy年MM月";

    public static String DEFAULT_FORMAT_4 = "MM/dd HH:mm:ss";

    public static String DEFAULT_FORMAT_6 = "HH:mm";

    public static String DEFAULT_FORMAT_1 = "MM-dd HH:mm";

    public static String DEFAULT_FORMAT_5 = "MM月dd日 HH:mm";

    public static String DEFAULT_FORMAT_7 = "MM-dd";

    public static String DEFAULT_FORMAT_12 = "yyyy-MM";

    public static String DEFULT_FORMATE_8 = "yyyy-MM-dd";

    private static final int WEEK_LEN = 7;

    /**
     * Unpacks the DOS layout. Bits 25 and up hold years since 1980, 21–24 the 1-based month, 16–20
     * the day, 11–15 the hour, 5–10 the minute, and 0–4 the seconds divided by two. The unsigned
     * shift keeps the year field at 0–127, so a year field of 0 gives 1980. The Calendar starts at
     * the current instant, so milliseconds keep their current value. Leniency rolls out-of-range
     * fields over: a seconds field of 30 becomes 60 seconds, which is the next minute.
     */
    private static Date getDateDos(int dosTime) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, (dosTime >>> 25) + 1980);
        cal.set(Calendar.MONTH, ((dosTime >>> 21) & 0x0F) - 1);
        cal.set(Calendar.DAY_OF_MONTH, (dosTime >>> 16) & 0x1F);
        cal.set(Calendar.HOUR_OF_DAY, (dosTime >>> 11) & 0x1F);
        cal.set(Calendar.MINUTE, (dosTime >>> 5) & 0x3F);
        cal.set(Calendar.SECOND, (dosTime & 0x1F) * 2);
        return cal.getTime();
    }

    public static String getInstallMsgFormatTime(String installTime) {
        String retFormat = "";

        long time = 0;

        try {
            // Only the string length decides the branch. Every other length is parsed as an int,
            // and a value outside int range throws, which ends in the catch below.
            if (installTime.length() == 13) { //毫秒时间戳不处理
                time = Long.parseLong(installTime);
            } else {
                time = getDateDos(Integer.parseInt(installTime)).getTime();
            }

            Date now = new Date(System.currentTimeMillis());
            Date targetDate = new Date(time);

            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(now);

            Calendar targetCalendar = Calendar.getInstance();
            targetCalendar.setTime(targetDate);

            // Both calendars hold the same instants as now and time, so timeDiff is simply now
            // minus time in milliseconds.
            BigDecimal tdb = new BigDecimal(nowCalendar.getTime().getTime());
            BigDecimal timeDiff = tdb.subtract(new BigDecimal(targetCalendar.getTime().getTime()));
            // A month is a fixed 30 days. The int product 2,592,000 is small enough before the
            // long factor widens it to milliseconds.
            long monthDiff = timeDiff.longValue() / (30 * 24 * 60 * 60 * 1000L);
            long days = timeDiff.longValue() / (24 * 60 * 60 * 1000L);
            long hoursResidue = timeDiff.longValue() % (24 * 60 * 60 * 1000L);
            long hours = hoursResidue / (60 * 60 * 1000L);
            long minResidue = hoursResidue % (60 * 60 * 1000L);
            long minutes = minResidue / (60 * 1000L);
            long second = minResidue % (60 * 1000L) / 1000L;
            // A target in the future, such as from clock skew, shows as a plain yyyy-MM-dd date
            // instead of a negative age.
            if (timeDiff.longValue() < 0) {
                retFormat = stampToDate2(time + "");
                return retFormat;
            }

            // Examples: 10 days gives monthDiff 0 and "10天前". 45 days gives monthDiff 1 and "1月前".
            // 200 days gives monthDiff 6, which is over 5, so a plain date is shown.
            if (days > 0) {
                if (monthDiff > 0) {
                    if (monthDiff > 5) {
                        retFormat = stampToDate2(time + "");
                    } else {
                        retFormat = monthDiff + "月前";
                    }
                } else {
                    retFormat = days + "天前";
                }
            } else if (days == 0) {
                if (hours > 0) {
                    retFormat = hours + "小时前";
                } else {
                    // Differences under one minute are rounded up, so 20 seconds shows as "1分钟前"
                    // rather than 0. A 90-minute difference shows as "1小时前".
                    minutes = minutes == 0 ? (minutes + 1) : minutes;
                    retFormat = minutes + "分钟前";
                }
            }
            if ("".equals(retFormat)) {
                retFormat = stampToDate2(time + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as null input or a non-numeric string, yields this fixed text
            // rather than an exception.
            retFormat = "1970-01-01";
        }

        return retFormat;
    }

    public static String stampToDate2(String s) {
        // Produces a date only, with no time part, and throws NumberFormatException for
        // non-numeric input.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DEFULT_FORMATE_8);
        long lt = Long.parseLong(s);
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }

    @SuppressLint({"SimpleDateFormat"})
    public static long getServerFormatTime(String s) throws ParseException {
        // The string is read as local time in the default zone. Input that does not start with the
        // full pattern throws ParseException to the caller.
        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_FORMAT_2);
        return format.parse(s).getTime();
    }

    public static long getTimeMinuteDistance(long timeNow, long timeOld) {
        long m = 0L;
        // Returns 0 when timeNow is not later than timeOld. Otherwise the result is truncated, so
        // 119,999 ms gives 1 minute.
        if (timeNow > timeOld) {
            m = Math.abs(timeNow - timeOld) / 60000L;
        }
        return m;
    }

    public static long getTimeStampDistance(long timeNow, long timeOld) {
        long d = 0L;
        if (timeNow > timeOld) {
            // Counts whole 86,400,000 ms days with truncation, so 1.5 days gives 1. Equal or
            // reversed arguments give 0.
            d = Math.abs(timeNow - timeOld) / 86400000L;
        }
        return d;
    }

    /**
     * The result is positive when timeNow is the later date. Any parse failure returns 0, which
     * cannot be told apart from the same day.
     */
    public static int getTimeDaysDistance(String timeNow, String timeOld) {
        int d = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DEFULT_FORMATE_8);
            Date start = simpleDateFormat.parse(timeNow);
            Date end = simpleDateFormat.parse(timeOld);
            Calendar curCalendar = Calendar.getInstance();
            curCalendar.setTime(start);
            int nYear = curCalendar.get(Calendar.YEAR);
            int nDay = curCalendar.get(Calendar.DAY_OF_YEAR);
            Loger.d("timeNow:" + timeNow + "timeOld:" + timeOld + "nDay  :" + nDay + "nYear:" + nYear);
            curCalendar.setTime(end);
            int oYear = curCalendar.get(Calendar.YEAR);
            int oDay = curCalendar.get(Calendar.DAY_OF_YEAR);
            Loger.d("oDay  :" + oDay + "oYear:" + oYear);
            // Across years the millisecond gap is rounded to days, so a 23-hour or 25-hour day
            // from a daylight-saving shift still counts as 1.
            if (nYear > oYear) {
                d = (int) Math.round((start.getTime() - end.getTime()) / 86400000.0);
                Loger.d("年份大于  最后间隔:" + d);
            } else if (nYear == oYear) {
                // Within one year, subtracting day-of-year values gives an exact calendar-day
                // difference.
                d = (nDay - oDay);
                Loger.d("年份等于  最后间隔:" + d);
            } else {
                d = (int) Math.round((start.getTime() - end.getTime()) / 86400000.0);
                Loger.d("年份小于  最后间隔:" + d);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return d;
    }

}
