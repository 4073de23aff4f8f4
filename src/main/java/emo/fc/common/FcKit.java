package emo.fc.common;

import java.util.Calendar;

/**
 * Field and date helpers of the RTF writer.
 */
public class FcKit {

    /**
     * A time in milliseconds as the packed date of RTF revision marks: minutes in bits 0-5, hours
     * in 6-10, day of month in 11-15, month in 16-19, years since 1900 in 20-28 and day of week
     * (0 Sunday) in 29-31. A time of 0 or less gives 0.
     */
    public static int toRtfDate(long time) {
        if (time <= 0) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.MINUTE)
                | c.get(Calendar.HOUR_OF_DAY) << 6
                | c.get(Calendar.DAY_OF_MONTH) << 11
                | (c.get(Calendar.MONTH) + 1) << 16
                | (c.get(Calendar.YEAR) - 1900) << 20
                | (c.get(Calendar.DAY_OF_WEEK) - 1) << 29;
    }

    /**
     * Whether the field's code can be written as an RTF field instruction. The form check box
     * (124), macro button (126) and the document-link fields 131 to 134 are written from their
     * results alone.
     */
    public static boolean isWritableField(int type) {
        return type != 124 && type != 126 && (type < 131 || type > 134);
    }

    /** Whether a field that is not writable still keeps its code; none does. */
    public static boolean isKeptField(int type) {
        return false;
    }

    /**
     * Whether the field's code is a command followed by arguments that are kept for the result:
     * hyperlinks (86) and references (81, 87), whose target the writer needs.
     */
    public static boolean isCommandField(int type) {
        return type == 81 || type == 86 || type == 87;
    }
}
