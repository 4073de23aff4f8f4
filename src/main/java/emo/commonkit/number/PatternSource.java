package emo.commonkit.number;

/**
 * The sections of the pattern last parsed, for the renderers that build the text themselves: a
 * one-section pattern also serves negative numbers (with a minus sign) and zero.
 */
public final class PatternSource {

    private static String positive = "";
    private static String negative = "-";
    private static String negativeFill = "-";
    private static String zero = "";

    private PatternSource() {
    }

    public static void parse(String pattern) {
        String[] sections = pattern == null ? null : FormatScanner.splitSections(pattern);
        FormatOptions.formatDisabled = sections == null || sections.length > 4;
        if (FormatOptions.formatDisabled) {
            return;
        }
        positive = stripTags(sections[0]);
        if (sections.length > 1) {
            negative = stripTags(sections[1]);
            negativeFill = negative;
        } else {
            negative = "-" + positive;
            // after a leading fill the sign stands next to the number
            int star = positive.indexOf('*');
            negativeFill = star >= 0 && star + 2 <= positive.length()
                    ? positive.substring(0, star + 2) + "-" + positive.substring(star + 2) : negative;
        }
        zero = sections.length > 2 ? stripTags(sections[2]) : positive;
    }

    public static String getPositiveSection() {
        return positive;
    }

    public static String getNegativeSection() {
        return negative;
    }

    public static String getNegativeFillSection() {
        return negativeFill;
    }

    public static String getZeroSection() {
        return zero;
    }

    /** Drops condition tags ([>=100]); colour and currency tags stay for the renderers. */
    static String stripTags(String section) {
        StringBuilder b = new StringBuilder();
        int n = section.length();
        for (int i = 0; i < n; i++) {
            char c = section.charAt(i);
            if (c == '[' && i + 1 < n && "<>=".indexOf(section.charAt(i + 1)) >= 0) {
                int e = section.indexOf(']', i);
                if (e > 0) {
                    i = e;
                    continue;
                }
            }
            b.append(c);
        }
        return b.toString();
    }
}
