/*
 * Classifies a number format code into an integer category, using exact lookups in fixed tables
 * and the sequence of token types that NumberFormatParser produces for the code's first section.
 * detectNumberType first tries the fixed date and time tables. It then splits the code on unquoted
 * semicolons with splitFormatSections, parses the first section into parts, and matches their
 * token-type list against the constant TYPES_ arrays, with extra tests on token texts and on the
 * other sections. Codes with three sections, unparseable sections or unmatched patterns end as 11.
 * All methods are static and each call builds its own parser, so calls share only the read-only
 * constant tables.
 */
package emo.commonkit.number;

import emo.resource.object.format.CellsConstantsObj;

import java.util.Arrays;

/**
 * 数字格式分类器。
 *
 */
public class NumberFormatClassifier {

    // 格式节中各记号类型的序列，名称即序列内容
    private static final int[] TYPES_28 = {28};
    /**
     * Each array is matched with Arrays.equals against the per-call token-type list, so both
     * length and order must agree exactly. The arrays from here through TYPES_3_9_0_10_0_11_0_29
     * are tested only when the format has nothing but a third part.
     */
    private static final int[] TYPES_13 = {13};
    private static final int[] TYPES_12 = {12};
    private static final int[] TYPES_7 = {7};
    private static final int[] TYPES_3_12 = {3, 12};
    private static final int[] TYPES_3_7 = {3, 7};
    private static final int[] TYPES_7_0 = {7, 0};
    private static final int[] TYPES_7_0_8 = {7, 0, 8};
    private static final int[] TYPES_6_0_0 = {6, 0, 0};
    private static final int[] TYPES_8_0_7 = {8, 0, 7};
    private static final int[] TYPES_7_0_6 = {7, 0, 6};
    private static final int[] TYPES_6_0_7_0 = {6, 0, 7, 0};
    private static final int[] TYPES_7_0_8_0 = {7, 0, 8, 0};
    private static final int[] TYPES_3_8_0_7 = {3, 8, 0, 7};
    private static final int[] TYPES_3_7_0_6 = {3, 7, 0, 6};
    private static final int[] TYPES_7_0_0_6 = {7, 0, 0, 6};
    private static final int[] TYPES_6_0_7_0_8 = {6, 0, 7, 0, 8};
    private static final int[] TYPES_7_0_8_0_6 = {7, 0, 8, 0, 6};
    private static final int[] TYPES_26_6_0_7_0 = {26, 6, 0, 7, 0};
    private static final int[] TYPES_26_7_0_8_0 = {26, 7, 0, 8, 0};
    private static final int[] TYPES_8_0_7_0_6 = {8, 0, 7, 0, 6};
    private static final int[] TYPES_26_3_6_0_7_0 = {26, 3, 6, 0, 7, 0};
    private static final int[] TYPES_26_3_7_0_8_0 = {26, 3, 7, 0, 8, 0};
    private static final int[] TYPES_6_0_7_0_8_0 = {6, 0, 7, 0, 8, 0};
    private static final int[] TYPES_3_8_0_7_0_6 = {3, 8, 0, 7, 0, 6};
    private static final int[] TYPES_6_0_0_0_9_0_10 = {6, 0, 0, 0, 9, 0, 10};
    private static final int[] TYPES_26_6_0_7_0_8_0 = {26, 6, 0, 7, 0, 8, 0};
    private static final int[] TYPES_26_3_6_0_7_0_8_0 = {26, 3, 6, 0, 7, 0, 8, 0};
    private static final int[] TYPES_6_0_7_0_8_0_9_0_10 = {6, 0, 7, 0, 8, 0, 9, 0, 10};
    private static final int[] TYPES_3_6_0_0_0_9_0_10_0_29 = {3, 6, 0, 0, 0, 9, 0, 10, 0, 29};
    private static final int[] TYPES_6_0_7_0_8_0_9_0_10_0_29 = {6, 0, 7, 0, 8, 0, 9, 0, 10, 0, 29};
    private static final int[] TYPES_3_6_0_7_0_8_0_9_0_10_0_29 = {3, 6, 0, 7, 0, 8, 0, 9, 0, 10, 0, 29};
    /**
     * Used only for two-token third parts; the match also needs the first token's text to start
     * with "DBNum" and not equal "DBNum3".
     */
    private static final int[] TYPES_26_28 = {26, 28};
    private static final int[] TYPES_27_28 = {27, 28};
    private static final int[] TYPES_43_28 = {43, 28};
    private static final int[] TYPES_9_0_10 = {9, 0, 10};
    private static final int[] TYPES_9_0_10_0 = {9, 0, 10, 0};
    private static final int[] TYPES_9_0_10_0_11 = {9, 0, 10, 0, 11};
    private static final int[] TYPES_29_9_0_10_0 = {29, 9, 0, 10, 0};
    private static final int[] TYPES_9_0_10_0_29 = {9, 0, 10, 0, 29};
    private static final int[] TYPES_26_9_0_10_0 = {26, 9, 0, 10, 0};
    private static final int[] TYPES_3_9_0_10_0_29 = {3, 9, 0, 10, 0, 29};
    private static final int[] TYPES_9_0_10_0_11_0 = {9, 0, 10, 0, 11, 0};
    private static final int[] TYPES_26_3_9_0_10_0 = {26, 3, 9, 0, 10, 0};
    private static final int[] TYPES_26_29_9_0_10_0 = {26, 29, 9, 0, 10, 0};
    private static final int[] TYPES_29_9_0_10_0_11_0 = {29, 9, 0, 10, 0, 11, 0};
    private static final int[] TYPES_26_3_29_9_0_10_0 = {26, 3, 29, 9, 0, 10, 0};
    private static final int[] TYPES_9_0_10_0_11_0_29 = {9, 0, 10, 0, 11, 0, 29};
    private static final int[] TYPES_3_9_0_10_0_11_0_29 = {3, 9, 0, 10, 0, 11, 0, 29};
    /**
     * The arrays from here to the end are tested only in the branch that merges the tokens of the
     * first and second parts, with the first part's tokens placed first.
     */
    private static final int[] TYPES_1_5 = {1, 5};
    private static final int[] TYPES_1_0_1 = {1, 0, 1};
    private static final int[] TYPES_1_0_1_5 = {1, 0, 1, 5};
    private static final int[] TYPES_0_1 = {0, 1};
    private static final int[] TYPES_3_1 = {3, 1};
    private static final int[] TYPES_0_1_5 = {0, 1, 5};
    private static final int[] TYPES_1_0_3 = {1, 0, 3};
    private static final int[] TYPES_3_1_5 = {3, 1, 5};
    private static final int[] TYPES_3_0_1 = {3, 0, 1};
    private static final int[] TYPES_0_1_0_1 = {0, 1, 0, 1};
    private static final int[] TYPES_1_0_3_5 = {1, 0, 3, 5};
    private static final int[] TYPES_1_5_0_3 = {1, 5, 0, 3};
    private static final int[] TYPES_3_1_0_1 = {3, 1, 0, 1};
    private static final int[] TYPES_3_0_1_5 = {3, 0, 1, 5};
    private static final int[] TYPES_1_0_1_3 = {1, 0, 1, 3};
    private static final int[] TYPES_0_1_0_1_5 = {0, 1, 0, 1, 5};
    private static final int[] TYPES_1_0_1_0_3 = {1, 0, 1, 0, 3};
    private static final int[] TYPES_3_1_0_1_5 = {3, 1, 0, 1, 5};
    private static final int[] TYPES_3_0_1_0_1 = {3, 0, 1, 0, 1};
    private static final int[] TYPES_1_0_1_0_3_5 = {1, 0, 1, 0, 3, 5};
    private static final int[] TYPES_1_0_1_5_0_3 = {1, 0, 1, 5, 0, 3};
    private static final int[] TYPES_3_0_1_0_1_5 = {3, 0, 1, 0, 1, 5};
    private static final int[] TYPES_1_0 = {1, 0};
    private static final int[] TYPES_1_0_1_0 = {1, 0, 1, 0};
    private static final int[] TYPES_5_4_1_5 = {5, 4, 1, 5};
    private static final int[] TYPES_5_0_4_1_5 = {5, 0, 4, 1, 5};
    private static final int[] TYPES_5_3_4_1_5 = {5, 3, 4, 1, 5};
    private static final int[] TYPES_5_4_1_0_1_5 = {5, 4, 1, 0, 1, 5};
    private static final int[] TYPES_5_3_0_4_1_5 = {5, 3, 0, 4, 1, 5};
    private static final int[] TYPES_5_4_1_0_3_5 = {5, 4, 1, 0, 3, 5};
    private static final int[] TYPES_5_0_4_1_0_1_5 = {5, 0, 4, 1, 0, 1, 5};
    private static final int[] TYPES_5_4_1_5_0_3_5 = {5, 4, 1, 5, 0, 3, 5};
    private static final int[] TYPES_5_3_4_1_0_1_5 = {5, 3, 4, 1, 0, 1, 5};
    private static final int[] TYPES_5_4_1_0_1_3_5 = {5, 4, 1, 0, 1, 3, 5};
    private static final int[] TYPES_5_3_0_4_1_0_1_5 = {5, 3, 0, 4, 1, 0, 1, 5};
    private static final int[] TYPES_5_4_1_0_1_0_3_5 = {5, 4, 1, 0, 1, 0, 3, 5};
    private static final int[] TYPES_5_4_1_0_1_5_0_3_5 = {5, 4, 1, 0, 1, 5, 0, 3, 5};
    /**
     * The arrays containing 25 or 23 lead to results 7 and 8; those rules check only the type
     * sequence and, for 23, the last token's text.
     */
    private static final int[] TYPES_1_0_1_25 = {1, 0, 1, 25};
    private static final int[] TYPES_1_0_1_25_1 = {1, 0, 1, 25, 1};
    private static final int[] TYPES_1_0_1_25_0 = {1, 0, 1, 25, 0};
    private static final int[] TYPES_1_0_23_1 = {1, 0, 23, 1};

    /**
     * 统计指定字符在字符串中的出现次数（从 '.0' 中的 0 起统计，或从头）
     */
    private static int countChar(String str, char ch, boolean countBeforeDot) {
        // indexOf returns -1 when ".0" is absent, so start becomes 0 and the scan covers the whole
        // string. Otherwise start is the index of the '0' right after the first ".0". For
        // "#,##0.00", start is 6.
        int start = str.indexOf(".0") + 1;
        int count = 0;
        // With the flag set, only indices start..length-1 are counted. For "#,##0.00" and '0',
        // that gives the two zeros after the point, so the result is 2, not 3.
        if (countBeforeDot) {
            // The post-decrement test i-- > start checks i before decrementing it, so the body
            // sees i from length-1 down to start inclusive.
            for (int i = str.length(); i-- > start; ) {
                if (str.charAt(i) == ch) count++;
            }
        } else {
            // Counts over the whole string, ignoring ".0".
            for (int i = str.length(); i-- > 0; ) {
                if (str.charAt(i) == ch) count++;
            }
        }
        return count;
    }

    /**
     * 将格式代码按分号拆分为各节。
     *
     * @param formatCode 格式代码字符串
     * @return 拆分后的数组，无法拆分时返回 null
     */
    public static String[] splitFormatSections(String formatCode) {
        // A null code, or one whose end position FormatScanner.isOutsideQuotes rejects, cannot be
        // split and yields null.
        if (formatCode == null || !FormatScanner.isOutsideQuotes(formatCode, formatCode.length())) {
            return null;
        }
        int firstPart = -1;
        int secondPart = -1;
        int thirdPart = -1;
        int sectionCount = 0;
        // sectionCount is incremented before the switch on the same index. The first index
        // recorded for each count is therefore the position of that semicolon itself, and the
        // substring bounds below use +1 to skip it.
        for (int i = 0; i < formatCode.length(); i++) {
            // Semicolons that isOutsideQuotes rejects for their position are treated as text and
            // do not start a section.
            if (formatCode.charAt(i) == ';' && FormatScanner.isOutsideQuotes(formatCode, i)) {
                sectionCount++;
            }
            // From the fourth unquoted semicolon on, sectionCount reaches 4 or more and no case
            // applies. The final switch then returns null, as it does for zero semicolons.
            switch (sectionCount) {
                case 1:
                    if (firstPart == -1) {
                        firstPart = i;
                    }
                    break;
                case 2:
                    if (secondPart == -1) {
                        secondPart = i;
                    }
                    break;
                case 3:
                    if (thirdPart == -1) {
                        thirdPart = i;
                    }
                    break;
            }
        }
        // Example: "0.00;[Red]-0.00;0" has semicolons at 4 and 15, so case 2 returns {"0.00",
        // "[Red]-0.00", "0"}. Empty sections are kept, so "0;" gives {"0", ""}. The result always
        // has 2 to 4 elements.
        switch (sectionCount) {
            case 3: {
                String fourthPart = formatCode.substring(thirdPart + 1, formatCode.length());
                String thirdStr = formatCode.substring(secondPart + 1, thirdPart);
                String secondStr = formatCode.substring(firstPart + 1, secondPart);
                return new String[] {formatCode.substring(0, firstPart), secondStr, thirdStr, fourthPart};
            }
            case 2: {
                String thirdStr = formatCode.substring(secondPart + 1, formatCode.length());
                String secondStr = formatCode.substring(firstPart + 1, secondPart);
                return new String[] {formatCode.substring(0, firstPart), secondStr, thirdStr};
            }
            case 1: {
                String secondStr = formatCode.substring(firstPart + 1, formatCode.length());
                return new String[] {formatCode.substring(0, firstPart), secondStr};
            }
        }
        // Reached with zero semicolons or more than three. Callers read null as a single-section
        // code.
        return null;
    }

    /**
     * @return 中文日期格式返回 4，中文时间格式返回 5，否则返回 -1
     */
    private static int chineseDateTimeType(String formatCode) {
        // The comparisons are exact apart from letter case. The date tables are searched before
        // the time tables, so a string found in both yields 4.
        String[] chnDate = CellsConstantsObj.CHN_DATE;
        String[] chnDateFormat = CellsConstantsObj.CHN_DATE_FORMAT;
        String[] chnTime = CellsConstantsObj.CHN_TIME;
        String[] chnTimeFormat = CellsConstantsObj.CHN_TIME_FORMAT;

        for (int i = chnDate.length; --i >= 0; ) {
            if (chnDate[i].equalsIgnoreCase(formatCode)) return 4;
        }
        for (int i = chnDateFormat.length; --i >= 0; ) {
            if (chnDateFormat[i].equalsIgnoreCase(formatCode)) return 4;
        }
        for (int i = chnTime.length; --i >= 0; ) {
            if (chnTime[i].equalsIgnoreCase(formatCode)) return 5;
        }
        for (int i = chnTimeFormat.length; --i >= 0; ) {
            if (chnTimeFormat[i].equalsIgnoreCase(formatCode)) return 5;
        }
        return -1;
    }

    /**
     * 根据格式代码判定数值类型。
     *
     * @param formatCode 格式代码
     * @return 数值类型编号
     */
    /** The coarse category of a format code (see NumberFormatParser.getFormatType); 11 is "other". */
    public static int getCategory(String formatCode) {
        // A null code maps to 0 without calling the parser.
        return formatCode == null ? 0 : NumberFormatParser.getFormatType(formatCode);
    }

    /**
     * Returns 0 for null, 4 or 5 for the fixed date and time tables, and otherwise a code chosen
     * from the parsed token pattern. 11 is the fallback for every unmatched case. Result 2
     * survives only when the code has at least one unquoted semicolon.
     */
    public static int detectNumberType(String formatCode) {
        int result = 0;
        String workingCode = formatCode;
        // result stays 0 until a rule assigns it. A single token of type 28 in the third part
        // leaves it at 0, and that is returned.
        if (workingCode == null) return result;

        // Exact table matches take priority over any parsing.
        int chineseType = chineseDateTimeType(workingCode);
        if (chineseType != -1) return chineseType;

        String[] sections = splitFormatSections(workingCode);
        // Any code with exactly three sections is 11, whatever its contents.
        if (sections != null && sections.length == 3) {
            return 11;
        }
        // 从 TEMP 数组反向查找对应的 CHN 格式并使用其分节
        if (sections != null && sections.length == 2 && sections[1].equals("@")) {
            // TEMP_CHN_DATE_FORMAT and CHN_DATE_FORMAT are read as parallel arrays. The match at
            // index i is replaced by the CHN_DATE_FORMAT entry at the same index, so that array
            // must have at least as many entries.
            for (int i = CellsConstantsObj.TEMP_CHN_DATE_FORMAT.length; --i >= 0; ) {
                if (workingCode.equals(CellsConstantsObj.TEMP_CHN_DATE_FORMAT[i])) {
                    workingCode = CellsConstantsObj.CHN_DATE_FORMAT[i];
                    // The sections are recomputed from the replacement, so later tests on
                    // sections[1] see the replacement's second section. If the replacement has no
                    // unquoted semicolon, sections becomes null.
                    sections = splitFormatSections(workingCode);
                    break;
                }
            }
        }
        // Only the first section is parsed. The other sections are consulted only through the
        // sections array in the tests below.
        String sectionStr = (sections == null) ? workingCode : sections[0];

        NumberFormatParser parser = new NumberFormatParser();
        // splitSections yields the parts as indices 0 to 2, and any of them may be null. The
        // branches below depend on which ones are present.
        FormatPart[] formatParts = parser.splitSections(sectionStr);
        // An unparseable first section is 11.
        if (formatParts == null) return 11;

        // Here parts 0 and 1 are both absent. If part 2 is absent too, all three are missing and
        // the result is 11.
        if (formatParts[0] == null && formatParts[1] == null) {
            // 仅有第三部分：日期、时间等格式
            FormatPart textSection = formatParts[2];
            if (textSection == null) return 11;

            FormatToken[] tokens = textSection.getTokens();
            int len = textSection.getTokenCount();
            // Only the token types drive matching. Token texts are read later for the DBNum and
            // single-space checks.
            int[] type = new int[len];
            for (int j = 0; j < len; j++) {
                type[j] = tokens[j].type;
            }

            // Apart from the one-token rules and the two-token rules for 3_12, 3_7 and DBNum,
            // every pattern here requires exactly two sections with "@" as the second. Any other
            // layout gives 11.
            switch (len) {
                case 1:
                    // A lone type-28 token breaks out with result still 0, so the method returns
                    // 0.
                    if (Arrays.equals(type, TYPES_28)) {
                        break;
                    }
                    if (Arrays.equals(type, TYPES_13)) {
                        result = 9;
                    } else if (Arrays.equals(type, TYPES_12)
                            || (Arrays.equals(type, TYPES_7) && sections != null
                            && sections.length == 2 && sections[1].equals("@"))) {
                        result = 4;
                    } else {
                        result = 11;
                    }
                    break;

                case 2:
                    // Type sequences 3_12 and 3_7 give 4 with or without sections. 7_0 gives 4
                    // only with the "@" second section.
                    if (Arrays.equals(type, TYPES_3_12) || Arrays.equals(type, TYPES_3_7)
                            || (Arrays.equals(type, TYPES_7_0) && sections != null
                            && sections.length == 2 && sections[1].equals("@"))) {
                        result = 4;
                    } else if ((Arrays.equals(type, TYPES_26_28) || Arrays.equals(type, TYPES_27_28)
                            || Arrays.equals(type, TYPES_43_28))
                            && tokens[0].text.startsWith("DBNum")
                            && !tokens[0].text.equals("DBNum3")) {
                        // Example: a first token "DBNum1" with types {26, 28} gives 10, while
                        // "DBNum3" with the same types falls to 11.
                        result = 10;
                    } else {
                        result = 11;
                    }
                    break;

                case 3:
                    // Without an "@" second section, three-token third parts are always 11.
                    if (sections != null && sections.length == 2 && sections[1].equals("@")) {
                        if (Arrays.equals(type, TYPES_7_0_8) || Arrays.equals(type, TYPES_6_0_0)
                                || Arrays.equals(type, TYPES_8_0_7) || Arrays.equals(type, TYPES_7_0_6)) {
                            result = 4;
                        } else if (Arrays.equals(type, TYPES_9_0_10)) {
                            result = 5;
                        } else {
                            result = 11;
                        }
                    } else {
                        result = 11;
                    }
                    break;

                case 4:
                    if (sections != null && sections.length == 2 && sections[1].equals("@")) {
                        if (Arrays.equals(type, TYPES_6_0_7_0) || Arrays.equals(type, TYPES_7_0_8_0)
                                || Arrays.equals(type, TYPES_3_8_0_7) || Arrays.equals(type, TYPES_3_7_0_6)
                                || Arrays.equals(type, TYPES_7_0_0_6)) {
                            result = 4;
                        } else if (Arrays.equals(type, TYPES_9_0_10_0)) {
                            result = 5;
                        } else {
                            result = 11;
                        }
                    } else {
                        result = 11;
                    }
                    break;

                case 5:
                    if (sections != null && sections.length == 2 && sections[1].equals("@")) {
                        if (Arrays.equals(type, TYPES_6_0_7_0_8) || Arrays.equals(type, TYPES_7_0_8_0_6)
                                || Arrays.equals(type, TYPES_26_6_0_7_0) || Arrays.equals(type, TYPES_26_7_0_8_0)
                                || Arrays.equals(type, TYPES_8_0_7_0_6)) {
                            // Even when a five-token date pattern matches, a second token that is
                            // exactly one space forces 11.
                            if (" ".equals(tokens[1].text)) {
                                result = 11;
                            } else {
                                result = 4;
                            }
                        } else if (Arrays.equals(type, TYPES_9_0_10_0_11) || Arrays.equals(type, TYPES_29_9_0_10_0)
                                || Arrays.equals(type, TYPES_9_0_10_0_29) || Arrays.equals(type, TYPES_26_9_0_10_0)) {
                            result = 5;
                        } else {
                            result = 11;
                        }
                    } else {
                        result = 11;
                    }
                    break;

                case 6:
                    // Same "@" requirement as the other lengths. Checking it first means the type
                    // comparisons below only run for "@" formats.
                    if (sections == null || sections.length != 2 || !sections[1].equals("@")) {
                        result = 11;
                    } else if (Arrays.equals(type, TYPES_26_3_6_0_7_0) || Arrays.equals(type, TYPES_26_3_7_0_8_0)
                            || Arrays.equals(type, TYPES_6_0_7_0_8_0) || Arrays.equals(type, TYPES_3_8_0_7_0_6)) {
                        result = 4;
                    } else if (Arrays.equals(type, TYPES_3_9_0_10_0_29) || Arrays.equals(type, TYPES_9_0_10_0_11_0)
                            || Arrays.equals(type, TYPES_26_3_9_0_10_0) || Arrays.equals(type, TYPES_26_29_9_0_10_0)) {
                        result = 5;
                    } else {
                        result = 11;
                    }
                    break;

                case 7:
                    if (sections != null && sections.length == 2 && sections[1].equals("@")) {
                        if (Arrays.equals(type, TYPES_29_9_0_10_0_11_0) || Arrays.equals(type, TYPES_26_3_29_9_0_10_0)
                                || Arrays.equals(type, TYPES_9_0_10_0_11_0_29)) {
                            result = 5;
                        } else if (Arrays.equals(type, TYPES_6_0_0_0_9_0_10)
                                || Arrays.equals(type, TYPES_26_6_0_7_0_8_0)) {
                            result = 4;
                        } else {
                            result = 11;
                        }
                    } else {
                        result = 11;
                    }
                    break;

                case 8:
                    if (sections != null && sections.length == 2 && sections[1].equals("@")) {
                        if (Arrays.equals(type, TYPES_26_3_6_0_7_0_8_0)) {
                            result = 4;
                        } else if (Arrays.equals(type, TYPES_3_9_0_10_0_11_0_29)) {
                            result = 5;
                        } else {
                            result = 11;
                        }
                    } else {
                        result = 11;
                    }
                    break;

                case 9:
                    if (sections == null || sections.length != 2 || !sections[1].equals("@")) {
                        result = 11;
                    } else {
                        // Lengths 9 through 12 each accept exactly one type sequence, mapped to 4.
                        result = Arrays.equals(type, TYPES_6_0_7_0_8_0_9_0_10) ? 4 : 11;
                    }
                    break;

                case 10:
                    if (sections == null || sections.length != 2 || !sections[1].equals("@")) {
                        result = 11;
                    } else {
                        result = Arrays.equals(type, TYPES_3_6_0_0_0_9_0_10_0_29) ? 4 : 11;
                    }
                    break;

                case 11:
                    if (sections == null || sections.length != 2 || !sections[1].equals("@")) {
                        result = 11;
                    } else {
                        result = Arrays.equals(type, TYPES_6_0_7_0_8_0_9_0_10_0_29) ? 4 : 11;
                    }
                    break;

                case 12:
                    if (sections == null || sections.length != 2 || !sections[1].equals("@")) {
                        result = 11;
                    } else {
                        result = Arrays.equals(type, TYPES_3_6_0_7_0_8_0_9_0_10_0_29) ? 4 : 11;
                    }
                    break;

                // Third parts with no tokens, or with more than 12, are 11.
                default:
                    result = 11;
                    break;
            }
        } else if (formatParts[2] == null) {
            // 前两部分合并后按数字、货币、会计等格式判定
            FormatPart first = formatParts[0];
            // This branch runs when part 2 is absent, so at least one of parts 0 and 1 is present.
            // Otherwise the previous branch would have been taken.
            FormatPart second = formatParts[1];
            FormatToken[] tokens = null;
            int len;
            int[] type;
            // When part 0 is absent, len starts at 0 and tokens and type stay null. If part 1 is
            // also absent, len stays 0 and the switch default returns 11 before any token is read.
            if (first != null) {
                tokens = first.getTokens();
                len = first.getTokenCount();
                type = new int[len];
                for (int j = 0; j < len; j++) {
                    type[j] = tokens[j].type;
                }
            } else {
                len = 0;
                type = null;
            }
            // The merged list is part 0's tokens followed by part 1's. Example: part 0 types {1,
            // 0} and part 1 types {1} give {1, 0, 1}.
            if (second != null) {
                int total = second.getTokenCount() + len;
                FormatToken[] merged = new FormatToken[total];
                if (tokens != null) {
                    // Skipped when part 0 is absent, in which case len is 0 and the merged list is
                    // just part 1's tokens.
                    System.arraycopy(tokens, 0, merged, 0, len);
                }
                for (int j = len; j < total; j++) {
                    merged[j] = second.getTokens()[j - len];
                }
                type = new int[total];
                for (int j = 0; j < total; j++) {
                    type[j] = merged[j].type;
                }
                tokens = merged;
                len = total;
            }

            // len is at least 1 in every numbered case, so reading tokens[0] there cannot run past
            // the array.
            switch (len) {
                case 1:
                    // A single token whose text is "000000" is 10, regardless of the sections.
                    if (tokens[0].text.equalsIgnoreCase("000000")) {
                        result = 10;
                        break;
                    }
                    // These texts can only give 1, and only with two sections whose second
                    // contains '#' and also a name from RED_ARRAY, '(' or '-'. Every other layout
                    // is 11.
                    if (tokens[0].text.equalsIgnoreCase("0_ ") || tokens[0].text.equalsIgnoreCase("###0_")) {
                        // splitFormatSections never returns fewer than two sections, so reading
                        // sections[1] is within bounds whenever sections is non-null.
                        if (sections != null) {
                            boolean hasColor = false;
                            // The second section is upper-cased before the search, so the colour
                            // names in RED_ARRAY are found in any letter case in the format code.
                            for (int i = CellsConstantsObj.RED_ARRAY.length; --i >= 0; ) {
                                if (sections[1].toUpperCase().contains(CellsConstantsObj.RED_ARRAY[i])) {
                                    hasColor = true;
                                    break;
                                }
                            }
                            if (sections.length == 2 && sections[1].contains("#")
                                    && (hasColor || sections[1].indexOf('(') != -1 || sections[1].indexOf('-') != -1)) {
                                result = 1;
                                break;
                            }
                        }
                        result = 11;
                        break;
                    }
                    // A lone "###0" with no semicolon sets 2. The final check then turns that into
                    // 11, because sections is null.
                    if (tokens[0].text.equalsIgnoreCase("###0")) {
                        if (sections == null) {
                            result = 2;
                            break;
                        }
                        if (sections.length == 2) {
                            boolean hasColor = false;
                            for (int i = CellsConstantsObj.RED_ARRAY.length; --i >= 0; ) {
                                if (sections[1].toUpperCase().contains(CellsConstantsObj.RED_ARRAY[i])) {
                                    hasColor = true;
                                    break;
                                }
                            }
                            // Setting 1 here only blocks the test for 2 below. Control still
                            // reaches the fallback to 11 after the if, so an uncoloured second
                            // section containing '[' ends as 11.
                            if (!hasColor && sections[1].indexOf('[') != -1) {
                                result = 1;
                            }
                            if (result == 0 && sections[1].contains("#")
                                    && (hasColor || sections[1].indexOf('(') != -1 || sections[1].indexOf('-') != -1)) {
                                result = 2;
                                break;
                            }
                        } else if (sections.length == 4) {
                            // Four sections with a single "###0" token are accepted as 2 with no
                            // check on the other sections.
                            result = 2;
                            break;
                        }
                    }
                    // Shared fallback for single tokens that matched none of the text rules above.
                    result = 11;
                    break;

                case 2:
                    // One type-1 token followed by a type-5 token gives 1 when the first text has
                    // '#' or the second has a space or ')'.
                    if (Arrays.equals(type, TYPES_1_5)) {
                        if (tokens[0].text.contains("#") || tokens[1].text.contains(" ")
                                || tokens[1].text.contains(")")) {
                            result = 1;
                        } else {
                            result = 11;
                        }
                        break;
                    }
                    // Only 0_1 and 3_1 go on to the currency-symbol test. 1_0 can give 6, when the
                    // first text does not start with '?' and the second ends with '%'.
                    if (!Arrays.equals(type, TYPES_0_1) && !Arrays.equals(type, TYPES_3_1)) {
                        if (Arrays.equals(type, TYPES_1_0) && !tokens[0].text.startsWith("?")
                                && tokens[1].text.endsWith("%")) {
                            result = 6;
                        } else {
                            result = 11;
                        }
                        break;
                    }
                    {
                        // The first token's text is taken as the symbol and must appear in the
                        // second section.
                        String symbol = tokens[0].text;
                        boolean knownSymbol = false;
                        if (sections != null) {
                            // A sections array of length 1 never comes from splitFormatSections.
                            // In practice, this requires exactly two sections with the symbol in
                            // the second; four sections give 11.
                            if (sections.length != 1 && (sections.length != 2 || !sections[1].contains(symbol))) {
                                result = 11;
                                break;
                            }
                            // The loop stops at index 1, so formatSym[0] is never treated as a
                            // known symbol.
                            for (int i = CellsConstantsObj.formatSym.length; --i >= 1; ) {
                                if (symbol.equals(CellsConstantsObj.formatSym[i])) {
                                    knownSymbol = true;
                                    break;
                                }
                            }
                        } else {
                            // 无分节时不比较前四个货币符号
                            for (int i = CellsConstantsObj.formatSym.length; --i >= 4; ) {
                                // Without sections, only formatSym[4] and later entries count.
                                // Even on a match, the 2 set below is turned into 11 at the end,
                                // because sections is null.
                                if (symbol.equals(CellsConstantsObj.formatSym[i])) {
                                    knownSymbol = true;
                                    break;
                                }
                            }
                        }
                        // An unknown symbol gives 11.
                        result = knownSymbol ? 2 : 11;
                    }
                    break;

                case 3:
                    // With '#' in the first token and "." as the second, the result depends on the
                    // sections. Two sections need the '#' plus a colour, '(' or '-' test. Four
                    // sections give 2, and any other count gives 11. With no sections, the 2 set
                    // below becomes 11 at the end.
                    if (Arrays.equals(type, TYPES_1_0_1)) {
                        if (tokens[0].text.contains("#") && tokens[1].text.equals(".")) {
                            if (sections != null) {
                                if (sections.length == 2) {
                                    boolean hasColor = false;
                                    for (int i = CellsConstantsObj.RED_ARRAY.length; --i >= 0; ) {
                                        if (sections[1].toUpperCase().contains(CellsConstantsObj.RED_ARRAY[i])) {
                                            hasColor = true;
                                            break;
                                        }
                                    }
                                    if (sections[1].contains("#")
                                            && (hasColor || sections[1].indexOf('(') != -1 || sections[1].indexOf('-') != -1)) {
                                        result = 2;
                                    } else {
                                        result = 11;
                                    }
                                    break;
                                }
                                // This length test comes after the two-section return, so only
                                // four sections get through to 2.
                                if (sections.length != 4) {
                                    result = 11;
                                    break;
                                }
                            }
                            result = 2;
                            break;
                        }
                        // A '0'-based token followed by "." gives 1, but only with exactly two
                        // sections.
                        if (tokens[0].text.contains("0") && tokens[1].text.equals(".")
                                && sections != null && sections.length == 2) {
                            result = 1;
                        } else {
                            result = 11;
                        }
                        break;
                    }
                    // These three-token patterns give 2 only when the whole working code has no
                    // double quote. Otherwise they give 11.
                    if ((Arrays.equals(type, TYPES_0_1_5) || Arrays.equals(type, TYPES_1_0_3)
                            || Arrays.equals(type, TYPES_3_1_5) || Arrays.equals(type, TYPES_3_0_1))
                            && workingCode.indexOf('"') == -1) {
                        result = 2;
                    } else {
                        result = 11;
                    }
                    break;

                case 4:
                    // 11 when the first text lacks '#' and the last text has neither a space nor
                    // ')'. Also 11 when there are more than two sections. Otherwise 1.
                    if (Arrays.equals(type, TYPES_1_0_1_5)) {
                        if ((!tokens[0].text.contains("#") && !tokens[3].text.contains(" ")
                                && !tokens[3].text.contains(")"))
                                || (sections != null && sections.length > 2)) {
                            result = 11;
                        } else {
                            result = 1;
                        }
                        break;
                    }
                    // Same currency rule as the two-token case: exactly two sections, the symbol
                    // present in the second, and the symbol found at formatSym[1] or later.
                    if (Arrays.equals(type, TYPES_0_1_0_1)) {
                        String symbol = tokens[0].text;
                        if (sections != null && sections.length == 2 && sections[1].indexOf(symbol) != -1) {
                            boolean knownSymbol = false;
                            for (int i = CellsConstantsObj.formatSym.length; --i >= 1; ) {
                                if (symbol.equals(CellsConstantsObj.formatSym[i])) {
                                    knownSymbol = true;
                                    break;
                                }
                            }
                            result = knownSymbol ? 2 : 11;
                            break;
                        }
                        result = 11;
                        break;
                    }
                    if (Arrays.equals(type, TYPES_1_0_3_5) || Arrays.equals(type, TYPES_1_5_0_3)
                            || Arrays.equals(type, TYPES_3_1_0_1) || Arrays.equals(type, TYPES_3_0_1_5)
                            || Arrays.equals(type, TYPES_1_0_1_3)) {
                        // Any double quote anywhere in the working code, even outside the first
                        // section, makes these patterns 11.
                        result = workingCode.indexOf('"') != -1 ? 11 : 2;
                    } else if (Arrays.equals(type, TYPES_5_4_1_5)
                            && (" ".equals(tokens[0].text) || "-".equals(tokens[0].text))
                            && tokens[3].text.indexOf('&') != -1) {
                        // Requires the first token text to be exactly " " or "-" and the last text
                        // to contain '&'.
                        result = 3;
                    } else if (Arrays.equals(type, TYPES_1_0_1_0) && !tokens[0].text.startsWith("#")) {
                        // A first text starting with '#' skips this rule and ends as 11.
                        result = tokens[3].text.endsWith("%") ? 6 : 11;
                    } else if (Arrays.equals(type, TYPES_1_0_1_25)) {
                        // Decided by the type sequence alone.
                        result = 7;
                    } else if (Arrays.equals(type, TYPES_1_0_23_1) && tokens[3].text.equalsIgnoreCase("00")) {
                        // Needs the last token text to equal "00", compared ignoring case.
                        result = 8;
                    } else {
                        result = 11;
                    }
                    break;

                case 5:
                    if (Arrays.equals(type, TYPES_0_1_0_1_5) || Arrays.equals(type, TYPES_1_0_1_0_3)
                            || Arrays.equals(type, TYPES_3_1_0_1_5) || Arrays.equals(type, TYPES_3_0_1_0_1)) {
                        // Same double-quote rule as the shorter patterns.
                        result = workingCode.indexOf('"') != -1 ? 11 : 2;
                    } else if ((Arrays.equals(type, TYPES_5_0_4_1_5) || Arrays.equals(type, TYPES_5_3_4_1_5))
                            && (" ".equals(tokens[0].text) || "-".equals(tokens[0].text))) {
                        // As with the other 3 results of five or more tokens, the first text must
                        // be exactly " " or "-".
                        result = 3;
                    } else if ((Arrays.equals(type, TYPES_1_0_1_25_1) || Arrays.equals(type, TYPES_1_0_1_25_0))
                            && !("??".equals(tokens[2].text) && "??".equals(tokens[4].text))) {
                        // Rejected only when both tokens[2] and tokens[4] are "??". One "??" alone
                        // still gives 7.
                        result = 7;
                    } else {
                        result = 11;
                    }
                    break;

                case 6:
                    if (Arrays.equals(type, TYPES_1_0_1_0_3_5) || Arrays.equals(type, TYPES_1_0_1_5_0_3)
                            || Arrays.equals(type, TYPES_3_0_1_0_1_5)) {
                        // Same double-quote rule, applied to six-token patterns.
                        result = workingCode.indexOf('"') != -1 ? 11 : 2;
                    } else if ((Arrays.equals(type, TYPES_5_4_1_0_1_5) || Arrays.equals(type, TYPES_5_3_0_4_1_5)
                            || Arrays.equals(type, TYPES_5_4_1_0_3_5))
                            && (" ".equals(tokens[0].text) || "-".equals(tokens[0].text))) {
                        // Same first-token rule as the other 3 results.
                        result = 3;
                    } else {
                        result = 11;
                    }
                    break;

                case 7:
                    if ((Arrays.equals(type, TYPES_5_0_4_1_0_1_5) || Arrays.equals(type, TYPES_5_4_1_5_0_3_5)
                            || Arrays.equals(type, TYPES_5_3_4_1_0_1_5) || Arrays.equals(type, TYPES_5_4_1_0_1_3_5))
                            && (" ".equals(tokens[0].text) || "-".equals(tokens[0].text))
                            && sections != null && sections.length == 4
                            && countChar(sections[0], '0', true) == countChar(sections[2], '?', false)) {
                        // Also needs exactly four sections, where the zeros from the first ".0"
                        // onward in section 0 equal all '?' in section 2. Example: "#,##0.00"
                        // counts 2 and "-??" counts 2, so the result is 3.
                        result = 3;
                    } else {
                        result = 11;
                    }
                    break;

                case 8:
                    if ((Arrays.equals(type, TYPES_5_3_0_4_1_0_1_5) || Arrays.equals(type, TYPES_5_4_1_0_1_0_3_5))
                            && (" ".equals(tokens[0].text) || "-".equals(tokens[0].text))) {
                        // Same first-token rule as the other 3 results.
                        result = 3;
                    } else {
                        result = 11;
                    }
                    break;

                case 9:
                    if (Arrays.equals(type, TYPES_5_4_1_0_1_5_0_3_5)
                            && (" ".equals(tokens[0].text) || "-".equals(tokens[0].text))) {
                        // The longest pattern here is nine tokens. Anything longer falls to the
                        // default.
                        result = 3;
                    } else {
                        result = 11;
                    }
                    break;

                default:
                    // Covers the empty merge (len 0) and merges longer than nine tokens.
                    result = 11;
                    break;
            }
        } else {
            // Reached when part 2 is present together with part 0 or part 1.
            result = 11;
        }

        // Every path that set 2 while sections is null, such as a lone "###0" or a symbol matched
        // in the no-sections loop, ends as 11 here.
        if (result == 2 && sections == null) {
            result = 11;
        }
        return result;
    }
}
