package emo.wp.funcs.field;

import emo.wp.funcs.autocorrect.AutoTextDict;
import app.solid.SolidLinkUtils;
import doc.model.api.Document2;
import emo.commonkit.number.NumberUtil;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.func.field.Field;
import emo.wp.funcs.field.formula.FieldCalc;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Reading and formatting of field codes. A field code is the field's name, its arguments (quoted
 * when they hold blanks) and its switches: {@code \* name} for the number or text format,
 * {@code \# picture} for a number picture, {@code \@ picture} for a date picture, and the one-letter
 * switches of each field (e.g. {@code XE "main:sub" \b \r bookmark}, {@code TOC \o "1-3" \h},
 * {@code INDEX \c "2" \h "A"}, {@code HYPERLINK \l "name"}).
 * <p>
 * Field ids are those of {@link FieldHandler}; number formats are the styles of
 * {@link NumberUtil#formatNumber(int, byte)} (0 arabic, 1 upper roman, 2 lower roman, 3 upper letters,
 * 4 lower letters, 5 Chinese numerals, 6 circled numbers, 7 full-width digits), -1 none; text formats
 * 0 as written, 1 upper case, 2 lower case, 3 first letter capital, 4 every word capitalised.
 */
public final class FieldUtility {

    /** Field names by field id (the ids the handlers switch on). */
    private static final Object[][] FIELD_NAMES = {
            {46, "FILEPATH"}, {49, "WORKSHEETNAME"}, {55, "PAGE"}, {56, "REVNUM"}, {57, "SECTION"},
            {58, "SECTIONPAGES"}, {59, "SEQ"}, {60, "="}, {64, "AUTOTEXT"}, {66, "HYPERLINK"}, {71, "PAGEREF"},
            {74, "STYLEREF"}, {75, "CREATEDATE"}, {76, "DATE"}, {77, "EDITTIME"}, {78, "PRINTDATE"},
            {79, "SAVEDATE"}, {80, "TIME"}, {81, "INDEX"}, {86, "TOC"}, {87, "XE"}, {88, "AUTHOR"},
            {89, "COMMENTS"}, {90, "DOCPROPERTY"}, {91, "FILENAME"}, {92, "FILENAMEPATH"}, {93, "FILESIZE"}, {94, "INFO"},
            {95, "KEYWORDS"}, {96, "LASTSAVEDBY"}, {97, "NUMCHARS"}, {98, "NUMPAGES"}, {99, "NUMWORDS"},
            {100, "SUBJECT"}, {101, "TEMPLATE"}, {102, "TITLE"}, {109, "USERADDRESS"}, {110, "USERINITIALS"},
            {111, "USERNAME"}, {117, "MERGEFIELD"}, {131, "FORMTEXT"}, {132, "FORMCHECKBOX"},
            {133, "FORMDROPDOWN"}, {134, "ADDIN"}};

    /** Names of the number formats of {@code \*}, by number format. */
    private static final String[][] NUMBER_FORMATS = {
            {"Arabic"}, {"ROMAN"}, {"roman"}, {"ALPHABETIC"}, {"alphabetic"},
            {"CHINESENUM3", "CHINESENUM2", "CHINESENUM1", "ChineseCounting"}, {"GB1", "GB2", "GB3", "CIRCLENUM"},
            {"DBNUM1", "DBCHAR"}};

    /** Names of the text formats of {@code \*}, from format 1 on. */
    private static final String[] TEXT_FORMATS = {"Upper", "Lower", "FirstCap", "Caps"};

    /** Check box characters of the Wingdings 2 font: empty box, checked box, crossed box. */
    private static final String[] TEMPLATE_TEXTS = {"\u00a3", "R", "T"};

    private FieldUtility() {
    }

    // ------------------------------------------------------------------ codes and names

    /** The code of the field: the text between its start mark and its separator, trimmed. */
    public static String getFieldCode(Document2 doc, Field field) {
        return field == null ? "" : field.getFieldCode(doc, field);
    }

    /** The code of the innermost field around offset, or null when offset is in no field. */
    public static String getFieldCode(Document2 doc, long offset) {
        Object handler = doc.getHandler(4);
        if (!(handler instanceof FieldHandler)) {
            return null;
        }
        Field field = ((FieldHandler) handler).getInsideField(offset, true);
        return field == null ? null : getFieldCode(doc, field);
    }

    /** The name of the field id, or "" for an id without a name. */
    public static String getFieldName(int id) {
        for (Object[] entry : FIELD_NAMES) {
            if ((Integer) entry[0] == id) {
                return (String) entry[1];
            }
        }
        return "";
    }

    /** The field id that the first word of the code names (any case), or -1. */
    public static int getSuitedFieldIDForName(String code) {
        String name = code == null ? "" : code.trim();
        if (name.startsWith("=")) {
            return 60;
        }
        int end = 0;
        while (end < name.length() && !Character.isWhitespace(name.charAt(end)) && name.charAt(end) != '\\'
                && name.charAt(end) != '"') {
            end++;
        }
        name = name.substring(0, end);
        for (Object[] entry : FIELD_NAMES) {
            if (((String) entry[1]).equalsIgnoreCase(name)) {
                return (Integer) entry[0];
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ parsing

    /**
     * The words of the code: blanks separate them, quotes hold blanks inside one word (the quotes are
     * dropped) and a backslash starts a switch word (a backslash-quote keeps a quote).
     */
    static List<String> tokens(String code) {
        List<String> out = new ArrayList<>();
        if (code == null) {
            return out;
        }
        StringBuilder b = new StringBuilder();
        boolean quoted = false;
        boolean word = false;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '\\' && quoted && i + 1 < code.length() && code.charAt(i + 1) == '"') {
                b.append('"');
                i++;
            } else if (c == '"') {
                quoted = !quoted;
                word = true;
            } else if (!quoted && Character.isWhitespace(c)) {
                if (word) {
                    out.add(b.toString());
                    b.setLength(0);
                    word = false;
                }
            } else {
                b.append(c);
                word = true;
            }
        }
        if (word) {
            out.add(b.toString());
        }
        return out;
    }

    /** The index of the switch word sw (e.g. "\\b") among the words, or -1. */
    private static int switchIndex(List<String> words, String sw, boolean ignoreCase) {
        for (int i = 1; i < words.size(); i++) {
            String w = words.get(i);
            if (ignoreCase ? w.equalsIgnoreCase(sw) : w.equals(sw)) {
                return i;
            }
        }
        return -1;
    }

    /** The argument after the switch sw, or null when the switch is missing or has none. */
    private static String switchArgument(String code, String sw) {
        List<String> words = tokens(code);
        int i = switchIndex(words, sw, true);
        if (i < 0 || i + 1 >= words.size() || isSwitch(words.get(i + 1))) {
            return null;
        }
        return words.get(i + 1);
    }

    private static boolean isSwitch(String word) {
        return word.length() > 1 && word.charAt(0) == '\\';
    }

    /** All arguments of the {@code \*} switches. */
    private static List<String> formatNames(String code) {
        List<String> words = tokens(code);
        List<String> out = new ArrayList<>();
        for (int i = 1; i + 1 < words.size(); i++) {
            if (words.get(i).equals("\\*")) {
                out.add(words.get(i + 1));
            }
        }
        return out;
    }

    /**
     * True when the code holds the switch sw outside quoted text. A one-letter switch ("\\l") must end
     * there; a longer one ("\\& selected") may be the start of the code's text.
     */
    public static boolean hasSwitch(String code, String sw, boolean ignoreCase) {
        if (code == null || sw == null || sw.isEmpty()) {
            return false;
        }
        String text = ignoreCase ? code.toLowerCase(Locale.ROOT) : code;
        String key = ignoreCase ? sw.toLowerCase(Locale.ROOT) : sw;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && quoted && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && text.startsWith(key, i)) {
                int end = i + key.length();
                if (key.length() > 2 || end >= text.length() || !Character.isLetterOrDigit(text.charAt(end))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The argument text of the code: the words after the field name up to the first switch. */
    public static String getCustomText(String code) {
        List<String> words = tokens(code);
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < words.size() && !isSwitch(words.get(i)); i++) {
            if (b.length() > 0) {
                b.append(' ');
            }
            b.append(words.get(i));
        }
        if (code != null && code.trim().startsWith("=") && words.size() > 0 && words.get(0).length() > 1) {
            // "=1+2": the formula follows the equals sign without a blank
            return (words.get(0).substring(1) + (b.length() > 0 ? " " + b : "")).trim();
        }
        return b.toString();
    }

    /** The argument text of a code of the field id (its name is not part of the result). */
    public static String getCustomText(String code, int fieldId) {
        return getCustomText(code);
    }

    // ------------------------------------------------------------------ number and text formats

    /** The number format of the code's {@code \*} switch, or -1. */
    public static int getNumberFormat(String code) {
        for (String name : formatNames(code)) {
            for (int f = 0; f < NUMBER_FORMATS.length; f++) {
                for (String n : NUMBER_FORMATS[f]) {
                    if (n.equals(name) || f != 1 && f != 2 && f != 3 && f != 4 && n.equalsIgnoreCase(name)) {
                        return f;
                    }
                }
            }
        }
        return -1;
    }

    /** The {@code \*} switch that writes the number format. */
    public static String getNumberFormatCode(byte format) {
        int f = format >= 0 && format < NUMBER_FORMATS.length ? format : 0;
        return "\\* " + NUMBER_FORMATS[f][0];
    }

    /** n written in the number format (plain digits for -1). */
    /**
     * The currency symbol of the currency number picture of fields (WpmodelObj.NUMBER_SHOW_4):
     * the default locale's, never null.
     */
    public static String getNumberSymbol() {
        String symbol = DecimalFormatSymbols.getInstance().getCurrencySymbol();
        return symbol == null ? "" : symbol;
    }

    public static String getFormatedNum(int format, int n) {
        if (format < 0) {
            return String.valueOf(n);
        }
        return NumberUtil.formatNumber(n, (byte) format);
    }

    public static String getFormatedNum(byte format, int n) {
        return getFormatedNum((int) format, n);
    }

    /** The picture of the code's {@code \#} switch, or null. */
    public static String getNumberPictureFormat(String code) {
        return switchArgument(code, "\\#");
    }

    /** The value written by the number picture (plain when there is none). */
    public static String getFormatedNumberPicture(String picture, double value) {
        if (picture == null || picture.trim().isEmpty()) {
            return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        }
        return SolidLinkUtils.formatNumber(value, picture.trim());
    }

    public static String getFormatedNumberPicture(String picture, int value) {
        return getFormatedNumberPicture(picture, (double) value);
    }

    /** The text format of the code's {@code \*} switches (0 when none). */
    public static int getTextFormat(String code) {
        for (String name : formatNames(code)) {
            for (int f = 0; f < TEXT_FORMATS.length; f++) {
                if (TEXT_FORMATS[f].equalsIgnoreCase(name)) {
                    return f + 1;
                }
            }
        }
        return 0;
    }

    /** The text in the text format. */
    public static String getFormatedText(int format, String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        switch (format) {
            case 1:
                return text.toUpperCase();
            case 2:
                return text.toLowerCase();
            case 3:
                return Character.toUpperCase(text.charAt(0)) + text.substring(1).toLowerCase();
            case 4:
                return capitialWordFirst(text.toLowerCase());
            default:
                return text;
        }
    }

    /** Every word of the text begins with a capital letter. */
    public static String capitialWordFirst(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(text.length());
        boolean start = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            b.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return b.toString();
    }

    /** The check box character of a box field: 0 empty, 1 checked, 2 crossed (font Wingdings 2). */
    public static String getFormatedTemplateText(int template) {
        return TEMPLATE_TEXTS[template >= 0 && template < TEMPLATE_TEXTS.length ? template : 0];
    }

    /** The date/time picture of the code's {@code \@} switch, or null. */
    public static String getTimeDateFormat(String code) {
        return switchArgument(code, "\\@");
    }

    /** The shift a page field adds to the page number ("PAGE + 1" gives 1), 0 when none. */
    public static int getPageNumber(String code) {
        List<String> words = tokens(code);
        int shift = 0;
        for (int i = 1; i < words.size(); i++) {
            String w = words.get(i);
            if (isSwitch(w)) {
                break;
            }
            String number = w;
            int sign = 1;
            if (w.equals("+") || w.equals("-")) {
                if (i + 1 >= words.size()) {
                    break;
                }
                sign = w.equals("-") ? -1 : 1;
                number = words.get(++i);
            } else if (w.startsWith("+") || w.startsWith("-")) {
                sign = w.startsWith("-") ? -1 : 1;
                number = w.substring(1);
            }
            try {
                shift += sign * Integer.parseInt(number.trim());
            } catch (NumberFormatException e) {
                // not a number: no shift
            }
        }
        return shift;
    }

    /**
     * Evaluates the formula and writes the result by the picture (plain without one). A formula that
     * cannot be evaluated gives the calculator's error text, or the formula itself when fill-in text
     * is allowed.
     */
    public static String executeFormula(String formula, String picture, boolean fillIn) {
        String text = formula == null ? "" : formula.trim();
        if (text.startsWith("=")) {
            text = text.substring(1);
        }
        double value = FieldCalc.calcFieldFormula(text);
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            String error = FieldCalc.getErrorMessage();
            return fillIn || error == null ? text : error;
        }
        return getFormatedNumberPicture(picture, value);
    }

    // ------------------------------------------------------------------ names of fields

    /**
     * The name a name field shows: its argument, or with alias the part after a "|" (the name's
     * alias) when it has one.
     */
    public static String getShowNameOrAlias(String code, boolean alias) {
        String text = getCustomText(code);
        int bar = text.indexOf('|');
        if (bar >= 0) {
            return alias ? text.substring(bar + 1).trim() : text.substring(0, bar).trim();
        }
        return text;
    }

    /** The label of a SEQ field (its first argument). */
    public static String getSEQLabel(String code) {
        List<String> words = tokens(code);
        return words.size() > 1 && !isSwitch(words.get(1)) ? words.get(1) : "";
    }

    /** The heading level of a SEQ field's {@code \s} switch, or null. */
    public static String getSEQStyleNO(String code) {
        return switchArgument(code, "\\s");
    }

    /** The bookmark of a HYPERLINK field ({@code \l}), or null. */
    public static String getHyperlinkBookmark(String code) {
        return switchArgument(code, "\\l");
    }

    /** The index of the AUTOTEXT field's entry in the auto text entries, or -1. */
    public static int getAutoTextEntryIndex(String code) {
        String name = getCustomText(code, 64).trim();
        Vector<?> entries = AutoTextDict.getEntries(false);
        for (int i = 0; entries != null && i < entries.size(); i++) {
            if (name.equalsIgnoreCase(String.valueOf(entries.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ index entries (XE) and index (INDEX)

    /** The number of levels of an entry (1 for a main entry alone). */
    public static int getXELevel(String entry) {
        if (entry == null || entry.isEmpty()) {
            return 0;
        }
        return entry.split(":", -1).length;
    }

    /** Level i of an entry (0 the main entry), or "" past its levels. */
    public static String getXESubEntry(String entry, int level) {
        if (entry == null || level < 0) {
            return "";
        }
        String[] parts = entry.split(":", -1);
        return level < parts.length ? parts[level] : "";
    }

    /** What the page of an XE entry shows: 0 a cross reference ({@code \t}), 2 a bookmark's pages ({@code \r}), 1 its page. */
    public static int getXEPageType(String code) {
        if (hasSwitch(code, "\\t", true)) {
            return 0;
        }
        if (hasSwitch(code, "\\r", true)) {
            return 2;
        }
        return 1;
    }

    public static String getXECrossRef(String code) {
        String s = switchArgument(code, "\\t");
        return s == null ? "" : s;
    }

    public static String getXEBookmarkName(String code) {
        String s = switchArgument(code, "\\r");
        return s == null ? "" : s;
    }

    public static boolean isXEPageNumBold(String code) {
        return hasSwitch(code, "\\b", true);
    }

    public static boolean isXEPageNumItalic(String code) {
        return hasSwitch(code, "\\i", true);
    }

    /** The columns of an INDEX field ({@code \c}), 0 when not given. */
    public static int getIndexColumnCount(String code) {
        String s = switchArgument(code, "\\c");
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 0 indented index, 1 run-in index ({@code \r}). */
    public static int getIndexType(String code) {
        return hasSwitch(code, "\\r", true) ? 1 : 0;
    }

    /** The index has letter headings ({@code \h}). */
    public static boolean hasIndexHeader(String code) {
        return hasSwitch(code, "\\h", true);
    }

    /** The letter headings have a text of their own. */
    public static boolean hasIndexHeaderContent(String code) {
        String s = switchArgument(code, "\\h");
        return s != null && !s.trim().isEmpty();
    }

    /** The page numbers are aligned right: the separator ({@code \e}) is a tab. */
    public static boolean hasRightAlign(String code) {
        String s = switchArgument(code, "\\e");
        return s != null && s.indexOf('\t') >= 0;
    }

    /** The leader of the right-aligned page numbers' tab: 1 dots (the default), 0 none. */
    public static int getIndexLeader(String code) {
        return hasRightAlign(code) ? 1 : 0;
    }

    // ------------------------------------------------------------------ tables of contents (TOC)

    /** The heading levels of a TOC's {@code \o} switch ("1-3" gives {1, 3}); null when none. */
    public static int[] getStyle(String code) {
        String s = switchArgument(code, "\\o");
        if (s == null) {
            return hasOutline(code) ? new int[] {1, 9} : null;
        }
        String[] parts = s.split("-");
        try {
            int from = Integer.parseInt(parts[0].trim());
            int to = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : from;
            return new int[] {from, to};
        } catch (NumberFormatException e) {
            return new int[] {1, 9};
        }
    }

    /** The styles and levels of a TOC's {@code \t} switch ("Name,1,Other,2"), or null. */
    /**
     * The styles of the {@code \t} switch as {name, level} pairs ("Style A,1,Style B,2"); a style
     * given without a level is level 1. Null without the switch.
     */
    public static String[][] getOtherStyles(String code) {
        String s = switchArgument(code, "\\t");
        if (s == null) {
            return null;
        }
        String[] parts = s.split(",");
        String[][] pairs = new String[(parts.length + 1) / 2][];
        for (int i = 0; i < pairs.length; i++) {
            String level = 2 * i + 1 < parts.length ? parts[2 * i + 1] : "1";
            pairs[i] = new String[] {parts[2 * i], level};
        }
        return pairs;
    }

    public static boolean hasOutline(String code) {
        return hasSwitch(code, "\\o", true);
    }

    /** The entries show page numbers (no {@code \n} switch). */
    public static boolean hasPage(String code) {
        return !hasSwitch(code, "\\n", true);
    }

    /** The page numbers are aligned right (no separator of their own, {@code \p}). */
    public static boolean hasRightAlignTOC(String code) {
        return !hasSwitch(code, "\\p", true);
    }

    /** The leader of the right-aligned page numbers: 1 dots, 0 none when they are not aligned right. */
    public static int getTocLeader(String code) {
        return hasRightAlignTOC(code) ? 1 : 0;
    }

    // ------------------------------------------------------------------ editing

    /** Replaces [start, end) of the view's document with a field whose code is text (param appended). */
    public static Field insertField(SimpleTextView view, long start, long end, String text, String param) {
        Document2 doc = view.getDocument();
        String code = param == null || param.isEmpty() ? text : text + " " + param;
        if (end > start) {
            doc.remove(start, end - start);
        }
        FieldHandler handler = (FieldHandler) doc.getHandler(4);
        Field field = handler.insertField(start, getSuitedFieldIDForName(code), code);
        view.fireUndoableEditUpdate("");
        return field;
    }

    /** Inserts a PAGE field in the number format at the caret. */
    public static Field insertPageNumber(SimpleTextView view, int format) {
        long dot = Math.min(view.getSelectionStart(), view.getSelectionEnd());
        String code = "PAGE" + (format > 0 ? " " + getNumberFormatCode((byte) format) : "");
        return insertField(view, dot, Math.max(view.getSelectionStart(), view.getSelectionEnd()), code, null);
    }

    /** Turns the field at offset into plain text (its result stays). */
    public static void unlinkField(SimpleTextView view, long offset) {
        Document2 doc = view.getDocument();
        FieldHandler handler = (FieldHandler) doc.getHandler(4);
        Field field = handler.getInsideField(offset, false);
        if (field != null) {
            handler.changeFieldToNormalText(field);
            view.fireUndoableEditUpdate("");
        }
    }
}
