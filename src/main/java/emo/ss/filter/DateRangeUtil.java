/*
 * Turns today's date into half-open [start, end) ranges of day serial numbers for day, week,
 * month, quarter, year and year-to-date filters. toSerial converts a year, month and day to a
 * serial in either the 1900 or the 1904 date system. Each range method reads today from one shared
 * Calendar, writes into a shared scratch array and returns a copy of it, which is why those
 * methods are synchronized. toSerial and isLeapYear touch no shared state.
 */
package emo.ss.filter;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateRangeUtil {

    /**
     * Scratch buffers reused by every call; returning clone() keeps a caller's result from being
     * overwritten by the next call.
     */
    private static int[] resultRange = new int[2], dateParts = new int[3];

    private static final int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Shared by all methods under the class lock. The Calendar field numbers used below are YEAR
     * (1), MONTH (2, zero-based, hence the +1), DAY_OF_MONTH (5), DAY_OF_YEAR (6) and DAY_OF_WEEK
     * (7).
     */
    private static final Calendar calendar = Calendar.getInstance(Locale.CHINA);

    /**
     * Today's serial shifted by dayOffset, spanning exactly one day: an offset of -1 gives
     * yesterday as [s - 1, s).
     */
    public static synchronized int[] getDayRange(int dayOffset, boolean d1904) {
        Calendar cal = calendar;
        cal.setTime(new Date());
        int startDay = DateRangeUtil.toSerial(cal.get(1), cal.get(2) + 1, cal.get(5), d1904) +
                dayOffset;
        int[] result = resultRange;
        result[0] = startDay;
        result[1] = startDay + 1;

        return result.clone();
    }

    /**
     * Sets day-of-year to serial - 1, then year 1900 and month January on the shared calendar. It
     * returns {year, month, day} read back from the calendar, with the month made 1-based.
     */
    public static synchronized int[] toYmd(int serial) {
        Calendar cal = calendar;
        cal.set(6, serial - 1);
        cal.set(1, 1900);
        cal.set(2, 0);
        int[] dateParts = DateRangeUtil.dateParts;
        dateParts[0] = cal.get(1);
        dateParts[1] = cal.get(2) + 1;
        dateParts[2] = cal.get(5);
        return dateParts.clone();
    }

    /**
     * Years outside 0..9999 return Integer.MAX_VALUE, and years below 1900 are read as offsets
     * from 1900, so 99 becomes 1999. The serial is 365 days per year plus every leap day up to and
     * including this year, minus the base of the chosen system, plus the days of the earlier
     * months and the day. Example for 2000-01-01 in the 1900 system: 730000 - 693959 + 485 =
     * 36526, minus 1 for January of a leap year, plus 1 gives 36526. The 1904 base is 1462 larger,
     * giving 35064.
     */
    public static int toSerial(int year, int month, int day, boolean d1904) {
        if (year < 0 || year > 9999)
            return Integer.MAX_VALUE;
        if (year < 1900) {
            year += 1900;
        }
        boolean leap = isLeapYear(year);
        int serial = year * 365 - (d1904 ? 695421 : 693959)
                + year / 4 - year / 100 + year / 400;
        for (int m = 0; m < month - 1; ++m) {
            serial += daysInMonth[m];
        }
        // The year's own Feb 29 is already in the leap count but has not happened yet before
        // March.
        if (month < 3 && leap) {
            --serial;
        }
        return serial += day;
    }

    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * A month of -1 means the current month. After adding the offset, a month below 1 becomes
     * December of the previous year and one above 12 becomes January of the next; for example,
     * January with offset -1 gives last December. The end is the first day of the following month,
     * wrapping to January.
     */
    public static synchronized int[] getMonthRange(int month, int monthOffset, boolean d1904) {
        Calendar cal = calendar;
        cal.setTime(new Date());
        int year = cal.get(1);
        int m = ((month == -1) ? (cal.get(2) + 1) : month) + monthOffset;
        if (m < 1) {
            m = 12;
            --year;
        } else if (m > 12) {
            m = 1;
            ++year;
        }
        resultRange[0] = DateRangeUtil.toSerial(year, m, 1, d1904);
        if (++m > 12) {
            ++year;
            m = 1;
        }
        resultRange[1] = DateRangeUtil.toSerial(year, m, 1, d1904);
        return resultRange.clone();
    }

    /**
     * Quarters are zero-based (0 is January to March), and -1 means the current quarter; results
     * out of range wrap one year, as months do. The start is the first day of month q * 3 + 1 and
     * the end is three months later, so q = 3 starts in October and ends on January 1 of the next
     * year.
     */
    public static synchronized int[] getQuarterRange(int quarter, int quarterOffset, boolean d1904) {
        Calendar cal = calendar;
        cal.setTime(new Date());
        int year = cal.get(1);
        int q = ((quarter == -1) ? (cal.get(2) / 3) : quarter) + quarterOffset;
        if (q < 0) {
            q = 3;
            --year;
        } else if (q > 3) {
            q = 0;
            ++year;
        }
        int month = q * 3 + 1;
        resultRange[0] = DateRangeUtil.toSerial(year, month, 1, d1904);
        if ((month += 3) > 12) {
            month = 1;
            ++year;
        }

        resultRange[1] = DateRangeUtil.toSerial(year, month, 1, d1904);
        return resultRange.clone();
    }

    /**
     * set(7, 1) moves the shared calendar to the Sunday of the current week, as the locale's week
     * rules place it. The range is the seven days from that Sunday, shifted by whole weeks.
     */
    public static synchronized int[] getWeekRange(int weekOffset, boolean d1904) {
        Calendar cal = calendar;
        cal.setTime(new Date());
        cal.set(7, 1);
        int startDay = DateRangeUtil.toSerial(cal.get(1), cal.get(2) + 1, cal.get(5), d1904) +
                weekOffset * 7;
        int[] result = resultRange;
        result[0] = startDay;
        result[1] = startDay + 7;
        return result.clone();
    }

    /**
     * January 1 of the offset year up to January 1 of the year after.
     */
    public static synchronized int[] getYearRange(int yearOffset, boolean d1904) {
        Calendar cal = calendar;
        cal.setTime(new Date());
        int d = cal.get(1) + yearOffset;
        resultRange[0] = DateRangeUtil.toSerial(d, 1, 1, d1904);
        resultRange[1] = DateRangeUtil.toSerial(d + 1, 1, 1, d1904);
        return resultRange.clone();
    }

    /**
     * Runs from January 1 of this year to the day after today.
     */
    public static synchronized int[] getYearToDateRange(boolean d1904) {
        Calendar cal = calendar;
        cal.setTime(new Date());
        int d = cal.get(1);
        int m = cal.get(2) + 1;
        int day = cal.get(5);

        int startDay = DateRangeUtil.toSerial(d, 1, 1, d1904);
        resultRange[0] = startDay;
        int endDay = DateRangeUtil.toSerial(d, m, day, d1904);
        endDay++;//结束值不在区间内，加 1 使今天也包含在内
        resultRange[1] = endDay;
        return resultRange.clone();
    }
}
