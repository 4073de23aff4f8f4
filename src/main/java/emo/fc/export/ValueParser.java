package emo.fc.export;

import java.text.DecimalFormat;

import com.android.java.awt.Color;

import emo.commonkit.number.FormulaParsingException;

/**
 * Text values of the XML writers and readers: numbers, flags, colours, lists and ids.
 */
public class ValueParser {

    /** The index of value in names, -1 when it is not there or is null. */
    public static int indexOf(String[] names, String value) {
        if (names == null || value == null) {
            return -1;
        }
        for (int i = 0; i < names.length; i++) {
            if (value.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }


    /** value, or def as text when value is null. */
    public static String valueOrDefault(String value, int def) {
        return value != null ? value : String.valueOf(def);
    }

    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }



    public static int parseIntValue(String s) {
        return parseInt(s, 0);
    }

    public static double parseDouble(String s, double def) {
        if (s == null) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float parseFloat(String s, float def) {
        return (float) parseDouble(s, def);
    }

    public static float parseFloat(String s, int def) {
        return (float) parseDouble(s, def);
    }

    public static float parseFloat(String s) {
        return (float) parseDouble(s, 0);
    }



    /** "true" (any case) and "1" are true. */
    public static boolean parseBoolean(String s) {
        if (s == null) {
            return false;
        }
        String t = s.trim();
        return "true".equalsIgnoreCase(t) || "1".equals(t);
    }



    /** The flag, or def when s is null or empty. */
    public static boolean parseBooleanOrDefault(String s, boolean def) {
        return s == null || s.trim().length() == 0 ? def : parseBoolean(s);
    }



    /** "#rrggbb"; "auto" for null. */
    public static String colorToString(Color color) {
        if (color == null) {
            return "auto";
        }
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }




    /** The colour of "#rrggbb" or "rrggbb"; null for "auto", null or text that is no colour. */
    public static Color parseColor(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        if (t.startsWith("#")) {
            t = t.substring(1);
        }
        if (t.length() != 6) {
            return null;
        }
        try {
            return new Color(Integer.parseInt(t, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The words of a blank-separated list; an empty array for null. */
    public static String[] splitAttrList(String s) {
        if (s == null || s.trim().length() == 0) {
            return new String[0];
        }
        return s.trim().split("\\s+");
    }

    /** The values of a list separated by blanks or commas. */
    public static String[] splitValues(String s) {
        if (s == null || s.trim().length() == 0) {
            return new String[0];
        }
        return s.trim().split("[\\s,]+");
    }

    /** value kept within -max and max. */
    public static float limit(float value, float max) {
        return Math.max(-max, Math.min(max, value));
    }


    /** prefix followed by the number: ("bn", 3) gives "bn3". */
    public static String formatIndexed(String prefix, int n) {
        return prefix + n;
    }

    /**
     * The engine's line spacing rule of a UOF 行距 类型, the inverse of what the UOF writers write
     * (BaseExporter/AbstractCellXmlWriter): at-least 3, fixed 4, multi-lines 5 (the reader turns
     * the multiples 1, 1.5 and 2 into rules 0, 1 and 2); anything else single spacing, 0.
     */
    public static int parseSpacingType(String type) {
        if ("at-least".equals(type)) {
            return 3;
        }
        if ("fixed".equals(type)) {
            return 4;
        }
        if ("multi-lines".equals(type)) {
            return 5;
        }
        return 0;
    }

    /**
     * The engine's border line type of a UOF 线型/虚实 pair, the inverse of the border writers
     * (AbstractCellXmlWriter.writeLineAndDash, BaseExporter's border line): single 0, single
     * square-dot 1, thick-between-thin square-dot 2, single dash 3, single dash-dot 4, single
     * dash-dot-dot 5, double 6, thin-thick 8, thick 9, thick-thin 10, single wave 17, double wave 18;
     * -1 for none or no line type. Where the writers give two types one pair the first is taken; an
     * unknown dash keeps the line's own type.
     */
    public static int parseLineType(String lineType, String dash) {
        int line = indexOf(ExportConstants.LINE_TYPES, lineType);
        if (line <= 0) {
            return -1;
        }
        int d = indexOf(ExportConstants.DASH_TYPES, dash);
        if (line == 1) {
            switch (d) {
                case 2:
                    return 1;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 7:
                    return 5;
                case 8:
                    return 17;
                default:
                    return 0;
            }
        }
        switch (line) {
            case 2:
                return d == 8 ? 18 : 6;
            case 3:
                return 9;
            case 4:
                return 8;
            case 5:
                return 10;
            default:
                return 2;
        }
    }

    /**
     * The engine's underline type of a UOF 下划线 线型/虚实 pair, the inverse of
     * AbstractCellXmlWriter.writeBorderStyle (BaseExporter writes a subset of the same pairs):
     * none 0, single 1, double 3, thick 4, dotted 5/6, dash 7/8, long-dash 9/10, dash-dot 11/12,
     * dash-dot-dot 13/14, wave 15/16, double wave 17 (the second of each pair thick); an unknown
     * dash keeps the plain line.
     */
    public static int parseUnderlineType(String lineType, String dash) {
        int line = indexOf(ExportConstants.LINE_TYPES, lineType);
        if (line <= 0) {
            return 0;
        }
        int d = indexOf(ExportConstants.DASH_TYPES, dash);
        if (line == 2) {
            return d == 8 ? 17 : 3;
        }
        boolean thick = line == 6;
        int base;
        switch (d) {
            case 2:
                base = 5;
                break;
            case 3:
                base = 7;
                break;
            case 5:
                base = 9;
                break;
            case 4:
                base = 11;
                break;
            case 7:
                base = 13;
                break;
            case 8:
                base = 15;
                break;
            default:
                return thick ? 4 : 1;
        }
        return thick ? base + 1 : base;
    }

    /**
     * The slide id of a slide identifier as the UOF presentation writer gives it ("slide_" + the
     * slide's id, PresentationXmlExporter.writeSlide); -1 for any other identifier.
     */
    public static int parseSlideId(String ref) {
        String prefix = ExportConstants.ID_PREFIXES[0];
        if (ref == null || !ref.startsWith(prefix)) {
            return -1;
        }
        return parseInt(ref.substring(prefix.length()), -1);
    }

    /** n written with a java.text.DecimalFormat pattern (ExportConstants.NUMBER_PATTERNS). */
    public static String formatNumber(String pattern, int n) {
        return new DecimalFormat(pattern).format(n);
    }

    /** "ID" followed by the number. */
    public static String toId(int n) {
        return "ID" + n;
    }


    /**
     * Names of list number formats, indexed by the text engine's level format code (the Word
     * number format codes: 0 decimal, 1 upper roman ... 22 decimal with leading zero, 23 bullet).
     */
    private static final String[] NUMBERING_FORMATS = {"decimal", "upper-roman", "lower-roman",
            "upper-letter", "lower-letter", "ordinal", "cardinal-text", "ordinal-text", "hex",
            "chicago", "ideograph-digital", "japanese-counting", "aiueo", "iroha",
            "decimal-full-width", "decimal-half-width", "japanese-legal", "japanese-digital-ten-thousand",
            "decimal-enclosed-circle", "decimal-full-width2", "aiueo-full-width", "iroha-full-width",
            "decimal-zero", "bullet", "ganada", "chosung", "decimal-enclosed-fullstop",
            "decimal-enclosed-paren", "decimal-enclosed-circle-chinese", "ideograph-enclosed-circle",
            "ideograph-traditional", "ideograph-zodiac", "ideograph-zodiac-traditional",
            "taiwanese-counting", "ideograph-legal-traditional", "taiwanese-counting-thousand",
            "taiwanese-digital", "chinese-counting", "chinese-legal-simplified",
            "chinese-counting-thousand"};

    /** The name of a list number format code, "" for a code without a name. */
    public static String numberingFormat(int formatCode) {
        return formatCode >= 0 && formatCode < NUMBERING_FORMATS.length ? NUMBERING_FORMATS[formatCode] : "";
    }

    /** The format code of a list number format name (the inverse of numberingFormat), -1 if unknown. */
    public static byte parseNumberFormat(String name) {
        return (byte) indexOf(NUMBERING_FORMATS, name == null ? null : name.trim());
    }

    /** Tab leaders by the text engine's index: none, dot, hyphen, underscore, heavy, middle dot. */
    private static final String[] TAB_LEADERS = {"none", "dot", "hyphen", "underscore", "heavy", "middle-dot"};

    /** The name of a tab leader, "none" for an index without one. */
    public static String getLeaderName(int leader) {
        return leader >= 0 && leader < TAB_LEADERS.length ? TAB_LEADERS[leader] : TAB_LEADERS[0];
    }

    /** The index of a tab leader name (the inverse of getLeaderName), 0 when unknown. */
    public static int parseTabLeader(String name) {
        int i = indexOf(TAB_LEADERS, name);
        return i < 0 ? 0 : i;
    }

    /** The index of value in names ignoring case, -1 when it is not there or is null. */
    public static int findIndex(String[] names, String value) {
        if (names == null || value == null) {
            return -1;
        }
        for (int i = 0; i < names.length; i++) {
            if (value.equalsIgnoreCase(names[i])) {
                return i;
            }
        }
        return -1;
    }


    /** A boolean flag as XML spreadsheets write it: "1" or "true" (any case) is set. */
    public static boolean parseFlag(String s) {
        if (s == null) {
            return false;
        }
        String t = s.trim();
        return "1".equals(t) || "true".equalsIgnoreCase(t);
    }

    /**
     * The number a text holds: a Long for an integer, a Double for a decimal (grouping commas
     * allowed), the trimmed text itself when it is no number.
     */
    public static Object parseNumber(String s) throws FormulaParsingException {
        if (s == null) {
            throw new FormulaParsingException("null");
        }
        String t = s.trim().replace(",", "");
        try {
            return Long.valueOf(Long.parseLong(t));
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(Double.parseDouble(t));
            } catch (NumberFormatException e2) {
                return s.trim();
            }
        }
    }

    /** Date patterns tried for a typed date, after the caller's own pattern. */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy/M/d",
            "yyyy.M.d", "M/d/yyyy", "yyyy\u5e74M\u6708d\u65e5"};

    /**
     * A date text as a day number (days since 1899-12-30, the spreadsheets' serial date), read
     * with pattern when one is given, else with the common date patterns; -1 when it is no date.
     */
    public static int parseDate(String s, String pattern) {
        if (s == null) {
            return -1;
        }
        String t = s.trim();
        java.util.ArrayList<String> patterns = new java.util.ArrayList<String>();
        if (pattern != null) {
            patterns.add(pattern);
        }
        java.util.Collections.addAll(patterns, DATE_PATTERNS);
        for (String p : patterns) {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(p, java.util.Locale.ROOT);
            f.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            java.util.Date d = f.parse(t, pos);
            if (d != null && pos.getIndex() == t.length()) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTime(d);
                java.util.Calendar base = java.util.Calendar.getInstance();
                base.clear();
                base.set(1899, java.util.Calendar.DECEMBER, 30);
                long local = c.getTimeInMillis() + c.get(java.util.Calendar.ZONE_OFFSET) + c.get(java.util.Calendar.DST_OFFSET);
                long baseLocal = base.getTimeInMillis() + base.get(java.util.Calendar.ZONE_OFFSET) + base.get(java.util.Calendar.DST_OFFSET);
                return (int) Math.floor((local - baseLocal) / 86400000.0);
            }
        }
        return -1;
    }

    /**
     * A length given in a UOF measurement unit, in points: cm, mm, pt, inch (in), pica (pc) and px
     * (and their Chinese names); any other unit is taken as points.
     */
    public static double convertUnit(float value, String unit) {
        if (unit == null) {
            return value;
        }
        switch (unit.trim().toLowerCase()) {
            case "cm":
            case "厘米":
                return value * 72.0 / 2.54;
            case "mm":
            case "毫米":
                return value * 72.0 / 25.4;
            case "inch":
            case "in":
            case "英寸":
                return value * 72.0;
            case "pica":
            case "pc":
                return value * 12.0;
            case "px":
                return value * 0.75;
            default:
                return value;
        }
    }

    /** A UOF boolean: 1 for "true"/"1"/"on", 0 for "false"/"0"/"off", -1 when absent or anything else. */
    public static int parseTriState(String s) {
        if (s == null) {
            return -1;
        }
        String t = s.trim();
        if ("true".equalsIgnoreCase(t) || "1".equals(t) || "on".equalsIgnoreCase(t)) {
            return 1;
        }
        if ("false".equalsIgnoreCase(t) || "0".equals(t) || "off".equalsIgnoreCase(t)) {
            return 0;
        }
        return -1;
    }

    /**
     * A time in seconds: a plain number of seconds, or an XML duration (PnDTnHnMn.nS, the date
     * part counting days only); 0 for text that is neither.
     */
    public static float parseSeconds(String s) {
        if (s == null) {
            return 0f;
        }
        String t = s.trim();
        if (!t.startsWith("P") && !t.startsWith("-P")) {
            return (float) parseDouble(t, 0);
        }
        boolean negative = t.startsWith("-");
        double seconds = 0;
        boolean inTime = false;
        StringBuilder number = new StringBuilder();
        for (int i = negative ? 2 : 1; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == 'T') {
                inTime = true;
            } else if (Character.isDigit(c) || c == '.') {
                number.append(c);
            } else {
                double v = number.length() > 0 ? parseDouble(number.toString(), 0) : 0;
                number.setLength(0);
                if (c == 'D') {
                    seconds += v * 86400;
                } else if (c == 'H' && inTime) {
                    seconds += v * 3600;
                } else if (c == 'M' && inTime) {
                    seconds += v * 60;
                } else if (c == 'S' && inTime) {
                    seconds += v;
                }
            }
        }
        return (float) (negative ? -seconds : seconds);
    }

    /**
     * A time in seconds as an XML duration ("PT2.5S", "-PT1S"), the form parseSeconds reads back;
     * whole seconds are written without a fraction.
     */
    public static String formatSeconds(float seconds) {
        String number = new java.math.BigDecimal(Float.toString(Math.abs(seconds))).stripTrailingZeros().toPlainString();
        return (seconds < 0 ? "-PT" : "PT") + number + "S";
    }

    /** A time in whole seconds (a document's editing time) as an XML duration ("PT90S"), as parseSeconds reads it. */
    public static String formatDuration(long seconds) {
        return (seconds < 0 ? "-PT" + (-seconds) : "PT" + seconds) + "S";
    }

    /** A UOF "is shown" flag as a visibility mark: 1 when it is true, 0 when false or absent. */
    public static int parseVisible(String s) {
        return parseTriState(s) == 1 ? 1 : 0;
    }

    /**
     * The language tag (such as zh-CN) of a Windows language id, as BitFlags.getLanguageId reads
     * it back; fallback when the id is none it knows.
     */
    public static String toLanguageTag(int languageId, String fallback) {
        if (languageId > 0) {
            for (java.util.Locale locale : java.util.Locale.getAvailableLocales()) {
                if (locale.getCountry().length() == 0 || locale.getVariant().length() > 0) {
                    continue;
                }
                String tag = locale.getLanguage() + "-" + locale.getCountry();
                if (emo.commonkit.BitFlags.getLanguageId(tag) == languageId) {
                    return tag;
                }
            }
        }
        return fallback;
    }

    /**
     * The UOF 图案 类型 of a fill pattern code t: name (t % 8) * 6 + t / 8 of
     * ExportConstants.PATTERN_TYPES, as ShapeXmlWriter.patternIndex; null for a code without a name.
     */
    public static String getPatternName(int index) {
        String[] names = ExportConstants.PATTERN_TYPES;
        return index >= 0 && index < names.length ? names[index % 8 * 6 + index / 8] : null;
    }

    /** The fill pattern index of a UOF 图案 类型, the inverse of getPatternName; 0 when absent or unknown. */
    public static int parsePatternType(String name) {
        int index = indexOf(ExportConstants.PATTERN_TYPES, name);
        return index < 0 ? 0 : index % 6 * 8 + index / 6;
    }

    /**
     * ExportConstants.PLACEHOLDER_TYPES index of each of the engine's placeholder types 0 to 24
     * (0 none; 1 to 12 the masters' and pages' own: title, body, centred title, notes slide image,
     * notes body, date, number, footer, header, subtitle, slide image, handout body; 13 to 24 a
     * slide's: title, body, centred title, subtitle, vertical title, vertical body, object, chart,
     * table, clip art, organisation chart, media).
     */
    private static final int[] PLACEHOLDER_NAME_INDEX = {-1, 0, 1, 18, 14, 16, 2, 4, 3, 5, 17, 14, 15,
            0, 1, 18, 17, 13, 12, 6, 7, 8, 9, 10, 11};
    /** A slide's placeholder type of each PLACEHOLDER_TYPES name. */
    private static final int[] PLACEHOLDER_SLIDE_TYPES = {13, 14, 6, 8, 7, 9, 19, 20, 21, 22, 23, 24, 18,
            17, 11, 14, 14, 16, 15};

    /** The UOF 占位符 name of an engine placeholder type; null for none (0, -1) or an unknown type. */
    public static String formatPlaceHolderType(int type) {
        if (type <= 0 || type >= PLACEHOLDER_NAME_INDEX.length) {
            return null;
        }
        return ExportConstants.PLACEHOLDER_TYPES[PLACEHOLDER_NAME_INDEX[type]];
    }

    /**
     * The engine placeholder type of a UOF 占位符 name on a page of the given model type, the
     * inverse of formatPlaceHolderType: a thumbnail flag "true" (written for the slide images 4
     * and 11) makes it the slide image; the slide's type is then mapped for masters (0, title
     * master 1), notes (3) and handouts (5) as the .pptx reader maps a placeholder. 0 for no or an
     * unknown name.
     */
    public static int parsePlaceHolderType(String name, int modelType, String thumbnail) {
        int index = indexOf(ExportConstants.PLACEHOLDER_TYPES, name);
        if (index < 0) {
            return 0;
        }
        int type = "true".equals(thumbnail) ? 11 : PLACEHOLDER_SLIDE_TYPES[index];
        switch (modelType) {
            case 0:
                if (type == 13 || type == 17) {
                    return 1;
                }
                if (type == 14 || type == 18) {
                    return 2;
                }
                return type == 15 ? 3 : type == 16 ? 10 : type;
            case 1:
                if (type == 13 || type == 15) {
                    return 3;
                }
                return type == 14 || type == 16 ? 10 : type;
            case 3:
                return type == 11 ? 4 : type == 14 ? 5 : type;
            case 5:
                return type == 11 ? 11 : type == 14 ? 12 : 0;
            default:
                return type;
        }
    }

    /**
     * The automatic date and time format index of a header/footer date text, as the UOF 1 writer
     * writes it (Presentation.getDateTimeString: the date formatted with the auto format): the
     * first Chinese, else English, format whose output has the text's form (digit and letter runs
     * as such, the other characters equal); 0 when none has.
     */
    public static int parseLevel(String text) {
        String form = dateForm(text);
        for (int language = 0; language <= 1; language++) {
            int count = emo.pg.model.PgModelUtil.getDateTimeFormatCount(language);
            for (int i = 0; i < count; i++) {
                String sample = emo.pg.model.PgModelUtil.formatDateTime(language, i);
                if (sample != null && dateForm(sample).equals(form)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /** text with each run of ASCII digits as "0" and each run of ASCII letters as "a". */
    private static String dateForm(String text) {
        StringBuilder b = new StringBuilder();
        char last = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char k = c >= '0' && c <= '9' ? '0' : (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ? 'a' : c;
            if (k != last || (k != '0' && k != 'a')) {
                b.append(k);
            }
            last = k;
        }
        return b.toString();
    }
}
