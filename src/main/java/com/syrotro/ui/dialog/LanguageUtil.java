/*
 * Format codes drive both directions. appendNumber writes an int through small converters: roman,
 * repeated letters and Chinese counting. parseNumber tries the forms in a fixed order: plain
 * digits, single circled, stem or branch characters, roman, repeated letters, then the two Chinese
 * digit sets. It returns the first match with its code. The digit strings are tables indexed by
 * value, so the writing and reading sides use the same characters.
 */
package com.syrotro.ui.dialog;

import java.util.Locale;

/**
 * Language helpers: the UI language, and list numbers written in the numbering formats of text
 * documents (the format codes of Word lists: 0 decimal, 1/2 upper/lower roman, 3/4 upper/lower
 * letter, 5 ordinal, 14/19 full-width digits, 18 circled, 22 decimal with a leading zero, 23
 * bullet, 30 heavenly stems, 31 earthly branches, 37/39 Chinese counting, 38 Chinese legal).
 */
public class LanguageUtil {

    /**
     * Index i holds the character for digit i, so charAt(d) writes a digit and indexOf reads it
     * back.
     */
    private static final String CHINESE_DIGITS = "〇一二三四五六七八九";
    private static final String CHINESE_LEGAL_DIGITS = "零壹贰叁肆伍陆柒捌玖";
    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    /**
     * Ten stems and twelve branches; values cycle through them.
     */
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    /**
     * Twenty circled numbers, for 1 to 20.
     */
    private static final String CIRCLED = "①②③④⑤⑥⑦⑧⑨⑩⑪⑫⑬⑭⑮⑯⑰⑱⑲⑳";
    /**
     * Paired by index, largest first, subtractive pairs included, so one greedy pass writes
     * standard numerals.
     */
    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] ROMAN_DIGITS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    /**
     * Compares only the language, so every Chinese region counts.
     */
    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Appends value written in the given numbering format; an unknown format writes decimal and
     * the bullet format (23) writes nothing.
     */
    public static void appendNumber(int value, int format, StringBuffer buffer) {
        switch (format) {
            case 1:
                buffer.append(toRoman(value));
                break;
            case 2:
                buffer.append(toRoman(value).toLowerCase(Locale.ROOT));
                break;
            case 3:
                buffer.append(toLetters(value));
                break;
            case 4:
                buffer.append(toLetters(value).toLowerCase(Locale.ROOT));
                break;
            case 5:
                buffer.append(value).append(ordinalSuffix(value));
                break;
            case 14:
            case 19:
                // Each ASCII digit is moved by the same distance to its full-width form, e.g. 42
                // becomes ４２.
                for (char c : String.valueOf(value).toCharArray()) {
                    buffer.append((char) (c - '0' + '０'));
                }
                break;
            case 18:
                // Values outside 1..20 fall back to plain decimal.
                if (value >= 1 && value <= CIRCLED.length()) {
                    buffer.append(CIRCLED.charAt(value - 1));
                } else {
                    buffer.append(value);
                }
                break;
            case 22:
                // Only 0..9 gets the zero: 7 writes 07, 12 stays 12.
                if (value >= 0 && value < 10) {
                    buffer.append('0');
                }
                buffer.append(value);
                break;
            case 23:
                break;
            case 30:
                // 1 is the first stem and 11 the first again; values below 1 write 〇.
                buffer.append(value >= 1 ? STEMS.charAt((value - 1) % STEMS.length()) : '〇');
                break;
            case 31:
                buffer.append(value >= 1 ? BRANCHES.charAt((value - 1) % BRANCHES.length()) : '〇');
                break;
            case 37:
            case 39:
                buffer.append(toChinese(value, CHINESE_DIGITS, "十百千万"));
                break;
            case 38:
                buffer.append(toChinese(value, CHINESE_LEGAL_DIGITS, "拾佰仟万"));
                break;
            default:
                buffer.append(value);
                break;
        }
    }

    /**
     * Reads a list number: {format, value}, with -1 for what is not recognised; null for an
     * empty text. "3" gives {0, 3}, "03" {22, 3}, "iv" {2, 4}, "i" {2, 1}, "C" {3, 3}, "十二" {39, 12}.
     */
    public static int[] parseNumber(String text) {
        // Whitespace-only text passes this check and yields {-1, -1} after trimming, not null.
        if (text == null || text.isEmpty()) {
            return null;
        }
        String s = text.trim();
        if (s.isEmpty()) {
            return new int[]{-1, -1};
        }
        // A leading zero on two or more digits marks code 22, so "0" alone reads as plain decimal.
        if (allDigits(s)) {
            int v = parseInt(s);
            return new int[]{s.length() > 1 && s.charAt(0) == '0' ? 22 : 0, v};
        }
        // Single characters are looked up in the circled, stem and branch tables before roman and
        // letters are tried.
        if (s.length() == 1) {
            char c = s.charAt(0);
            int i;
            if ((i = CIRCLED.indexOf(c)) >= 0) {
                return new int[]{18, i + 1};
            }
            if ((i = STEMS.indexOf(c)) >= 0) {
                return new int[]{30, i + 1};
            }
            if ((i = BRANCHES.indexOf(c)) >= 0) {
                return new int[]{31, i + 1};
            }
        }
        int roman = fromRoman(s.toUpperCase(Locale.ROOT));
        if (roman > 0 && (s.length() > 1 || roman == 1) && isRomanCase(s)) {
            // The case of the first character picks upper (1) or lower (2).
            return new int[]{Character.isUpperCase(s.charAt(0)) ? 1 : 2, roman};
        }
        int letters = fromLetters(s);
        if (letters > 0) {
            return new int[]{Character.isUpperCase(s.charAt(0)) ? 3 : 4, letters};
        }
        // The counting digits are tried before the legal ones.
        int chinese = fromChinese(s, CHINESE_DIGITS, "十百千万");
        if (chinese >= 0) {
            return new int[]{39, chinese};
        }
        int legal = fromChinese(s, CHINESE_LEGAL_DIGITS, "拾佰仟万");
        if (legal >= 0) {
            return new int[]{38, legal};
        }
        return new int[]{-1, -1};
    }

    /**
     * @return the decimal value of the text, or -1 when it is not a number
     */
    public static int parseInt(String text) {
        if (text == null) {
            return -1;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Character.isDigit also accepts digits of other scripts, e.g. full-width ３ gives 3.
     */
    public static int parseInt(char c) {
        return Character.isDigit(c) ? Character.digit(c, 10) : -1;
    }

    private static boolean allDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        // Nine digits stay below 1,000,000,000, within int range, so parseInt cannot fail on them;
        // longer runs are not treated as digits at all.
        return s.length() <= 9;
    }

    private static String ordinalSuffix(int value) {
        // 11, 12 and 13 (also 111, 212 and so on) take "th"; otherwise the last digit decides:
        // 21st, 22nd, 23rd.
        int mod100 = value % 100;
        if (mod100 >= 11 && mod100 <= 13) {
            return "th";
        }
        switch (value % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    private static String toRoman(int value) {
        // Outside 1..3999 the decimal form is written.
        if (value <= 0 || value >= 4000) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder();
        // Example: 1994 gives M, CM, XC, IV, which makes MCMXCIV.
        for (int i = 0; i < ROMAN_VALUES.length; i++) {
            while (value >= ROMAN_VALUES[i]) {
                sb.append(ROMAN_DIGITS[i]);
                value -= ROMAN_VALUES[i];
            }
        }
        return sb.toString();
    }

    private static int fromRoman(String s) {
        int value = 0;
        int pos = 0;
        // Symbols are matched greedily in table order. The round trip through toRoman rejects
        // non-standard forms: "IIII" sums to 4, but 4 writes back as "IV".
        for (int i = 0; i < ROMAN_VALUES.length && pos < s.length(); i++) {
            while (s.startsWith(ROMAN_DIGITS[i], pos)) {
                value += ROMAN_VALUES[i];
                pos += ROMAN_DIGITS[i].length();
            }
        }
        return pos == s.length() && value > 0 && toRoman(value).equals(s) ? value : -1;
    }

    private static boolean isRomanCase(String s) {
        return s.equals(s.toUpperCase(Locale.ROOT)) || s.equals(s.toLowerCase(Locale.ROOT));
    }

    /**
     * 1 A, 26 Z, 27 AA, 28 BB (letters repeat, as lists number them).
     */
    private static String toLetters(int value) {
        if (value <= 0) {
            return String.valueOf(value);
        }
        // Example: 28 gives letter (27 % 26) = B, repeated 27 / 26 + 1 = 2 times, so BB.
        char c = (char) ('A' + (value - 1) % 26);
        int repeat = (value - 1) / 26 + 1;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < repeat; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    private static int fromLetters(String s) {
        char first = s.charAt(0);
        if (!(first >= 'A' && first <= 'Z') && !(first >= 'a' && first <= 'z')) {
            return -1;
        }
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) != first) {
                return -1;
            }
        }
        // Example: "bbb" gives 2 + 26 * 2 = 54, the inverse of toLetters.
        return (Character.toUpperCase(first) - 'A' + 1) + 26 * (s.length() - 1);
    }

    /**
     * Chinese numerals below 100000: 12 is 十二, 105 一百零五.
     */
    private static String toChinese(int value, String digits, String units) {
        if (value < 0 || value >= 100000) {
            return String.valueOf(value);
        }
        if (value < 10) {
            return String.valueOf(digits.charAt(value));
        }
        // The ordinary table writes a lone zero as 〇 but uses 零 inside larger numbers; the legal
        // table uses its own first character for both. The reference comparison holds because
        // appendNumber passes the constant itself.
        char zeroChar = digits == CHINESE_DIGITS ? '零' : digits.charAt(0);
        StringBuilder sb = new StringBuilder();
        int[] powers = {10000, 1000, 100, 10};
        // Units are reordered to line up with powers, largest first.
        char[] unitChars = {units.charAt(3), units.charAt(2), units.charAt(1), units.charAt(0)};
        boolean zero = false;
        // A zero place after a written digit sets one pending zero character, written before the
        // next non-zero place. Runs of zeros therefore collapse (1005 gives 一千零五) and trailing
        // zeros write nothing (1000 gives 一千).
        for (int i = 0; i < powers.length; i++) {
            int d = value / powers[i];
            value %= powers[i];
            if (d == 0) {
                zero = sb.length() > 0;
                continue;
            }
            if (zero) {
                sb.append(zeroChar);
                zero = false;
            }
            // A leading ten drops its one: 12 gives 十二, but 112 gives 一百一十二.
            if (!(d == 1 && powers[i] == 10 && sb.length() == 0)) {
                sb.append(digits.charAt(d));
            }
            sb.append(unitChars[i]);
        }
        // The ones digit, preceded by a pending zero, as in 105 giving 一百零五.
        if (value > 0) {
            if (zero) {
                sb.append(zeroChar);
            }
            sb.append(digits.charAt(value));
        }
        return sb.toString();
    }

    /**
     * A digit waits in current until a unit multiplies it, and a unit with no digit before it
     * counts as one. 零 is read as zero in both tables. Example: 一百零五 gives 100, then current 0,
     * then current 5, so the total is 105.
     */
    private static int fromChinese(String s, String digits, String units) {
        int total = 0;
        int current = -1;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int d = c == '零' ? 0 : digits.indexOf(c);
            int u = units.indexOf(c);
            if (d >= 0) {
                current = d;
            } else if (u >= 0) {
                int unit = u == 0 ? 10 : u == 1 ? 100 : u == 2 ? 1000 : 10000;
                total += (current < 0 ? 1 : current) * unit;
                current = -1;
            } else {
                return -1;
            }
        }
        if (current > 0) {
            total += current;
        }
        // A zero total is kept only for the table's bare zero character: "〇" reads as counting
        // zero, and "零" as legal zero.
        return total > 0 || s.equals(String.valueOf(digits.charAt(0))) ? total : -1;
    }
}
