package emo.fc.common;

import java.util.Calendar;

/**
 * The packed date of Word files and RTF revision marks.
 */
public class FcKit {

    /**
     * A time in milliseconds as the packed date of Word files and RTF revision marks: minutes in
     * bits 0-5, hours in 6-10, day of month in 11-15, month in 16-19, years since 1900 in 20-28
     * and day of week (0 Sunday) in 29-31. A time of 0 or less gives 0.
     */
    public static int toRtfDate(long time) {
        return toRtfDate(time, Calendar.getInstance());
    }

    /** toRtfDate in the given calendar (its zone), which is reused. */
    public static int toRtfDate(long time, Calendar c) {
        if (time <= 0) {
            return 0;
        }
        c.setTimeInMillis(time);
        return c.get(Calendar.MINUTE)
                | c.get(Calendar.HOUR_OF_DAY) << 6
                | c.get(Calendar.DAY_OF_MONTH) << 11
                | (c.get(Calendar.MONTH) + 1) << 16
                | (c.get(Calendar.YEAR) - 1900) << 20
                | (c.get(Calendar.DAY_OF_WEEK) - 1) << 29;
    }

    /** The time of a packed date (toRtfDate's form) in this zone; its day of week is not read. */
    public static long fromRtfDate(int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1900 + (d >> 20 & 0x1FF), (d >> 16 & 0xF) - 1, d >> 11 & 0x1F, d >> 6 & 0x1F, d & 0x3F);
        return c.getTimeInMillis();
    }
}
