/*
 * Turns a number-format menu action into a cell attribute and applies it to the selection, with
 * undo. A call enters through apply or applyFormat. Top-level menu IDs go straight to presetAttr,
 * which picks a fixed format and category index. Option IDs go through buildFormatAttr: it reads
 * the active cell's format, derives decimals, currency, negative style and separator from it with
 * the static parsers, resets to the group's preset, then lets applyOption change one setting and
 * rebuild the string through buildFormats and the per-category builders. The builders share the
 * instance fields as working state, and colorizeFormat normalizes the result before it is stored.
 */
package emo.dialog.numberformat;

import emo.commonkit.UndoHelper;
import emo.commonkit.number.FormatScanner;
import emo.commonkit.number.NumberFormatParser;
import emo.commonkit.number.TextUtil;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.resource.object.format.CellsConstantsObj;
import emo.ss.filter.CellAttrUtil;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds the working state of one format computation; apply runs on the shared INSTANCE, so these
 * fields are overwritten by each call rather than kept per book.
 */
public class NumberFormatHelper {
    /**
     * Five candidate format strings filled by a builder: the accounting builder fills slots 0 to 3
     * and joins them with ';' into one four-section format, while the currency and number builders
     * fill all five and keep one chosen by negativeStyle.
     */
    private String[] sectionFormats;
    /**
     * Whether to group thousands; first taken from isAccounting on the cell's format, then
     * possibly replaced by a Boolean menu value.
     */
    private boolean thousandsSeparator;
    private String currencyPrefix;
    /**
     * Symbol text written into currency and accounting formats: a formatSym entry, or "[$" +
     * stringCurrency entry + "]" when currencyType lies past the builder's style table.
     */
    private String currencySymbol;
    /**
     * Numeric core such as "0.00", recreated by buildFormats before a builder prefixes it in place
     * with "#" or "#,##".
     */
    private StringBuffer formatBuffer;
    /**
     * Number of zeros buildFormats writes after the point; the step action 225 keeps it at 0 or
     * more.
     */
    private int decimalPlaces;
    /**
     * Index 0 to 4 into sectionFormats for the number and currency builders, in the layout
     * getNegativeStyle also returns: 0 red with minus, 1 plain, 2 red without minus, 3
     * parentheses, 4 red parentheses.
     */
    private int negativeStyle;
    /**
     * Index into formatSym, stringCurrency and the ACCOUNT_TYPE and type tables; 0 leaves
     * currencyPrefix empty in the currency builder.
     */
    private int currencyType;
    private String numberFormat;
    /**
     * Category index stored with the format; presetAttr pairs 1 with "0.00", 2 with the currency
     * preset, 3 with the accounting preset, 6 with "0.00%", 8 with "0.00E+00", 9 with "@" and 0
     * with "General".
     */
    private int numberIndex;
    /**
     * Shared instance behind apply; its fields carry over from one call to the next.
     */
    public static NumberFormatHelper INSTANCE;

    static {
        INSTANCE = new NumberFormatHelper();
    }

    /**
     * Starts as a General cell at index 0 with two decimals and all style codes at 0;
     * buildFormatAttr replaces these from the active cell before any build.
     */
    public NumberFormatHelper() {
        this.numberFormat = "General";
        this.numberIndex = 0;
        // Five empty slots, so a builder that fills only some of them leaves strings rather than
        // nulls in the rest; the accounting builder leaves slot 4 as it was.
        this.sectionFormats = new String[]{"", "", "", "", ""};
        this.decimalPlaces = 2;
        this.negativeStyle = 0;
        this.currencyType = 0;
    }

    /**
     * Concatenates s n times; an n of 0 or less gives "", so repeat(2, "?") is "??" and repeat(0,
     * "?") adds nothing to the accounting zero section.
     */
    private String repeat(int n, String s) {
        String result = "";
        int i = 0;
        while (i < n) {
            result = String.valueOf(result) + s;
            ++i;
        }
        return result;
    }

    /**
     * Reads the format of the active cell in the active view; a cell with no attribute counts as
     * General at index 0, which gives 0 decimals, currency 0 and negative style 1. The derived
     * decimals, currency, style and separator survive presetAttr, which replaces only numberFormat
     * and numberIndex. So a cell "#,##0.0" followed by action 199 with value 3 keeps the separator
     * flag isAccounting gave for the old format, and the number builder yields three decimals.
     */
    private DCellAttr buildFormatAttr(SpreadsheetBook book, int menuID, Object value) {
        Worksheet sheet = book.getSheet();
        int r = sheet.getActiveRow(book.getActiveViewID());
        int c = sheet.getActiveColumn(book.getActiveViewID());
        DCellAttr cellAttr = CellAttrUtil.getEntireCellAttrFromLib(book.getLibSet(), sheet, r, c);
        if (cellAttr == null) {
            this.numberFormat = "General";
            this.numberIndex = 0;
        } else {
            this.numberFormat = cellAttr.numberFormat;
            this.numberIndex = cellAttr.numberIndex;
        }
        this.decimalPlaces = NumberFormatHelper.countDecimals(this.numberFormat);
        this.currencyType = NumberFormatHelper.getCurrencyType(this.numberFormat);
        this.negativeStyle = NumberFormatHelper.getNegativeStyle(this.numberFormat);
        this.thousandsSeparator = NumberFormatHelper.isAccounting(this.numberFormat);
        // The returned attribute is dropped; the call matters because it sets numberIndex to the
        // group's category, which no builder sets. For 225 it has no case and changes nothing, so
        // the step keeps the cell's own category and format.
        this.presetAttr(book, menuID, value);
        this.applyOption(menuID, value);
        DCellAttr attr = new DCellAttr();
        attr.hasNumber = true;
        // The returned attribute is new, so the cell's other attribute values are not carried in
        // it.
        attr.numberFormat = this.colorizeFormat(this.numberFormat);
        attr.numberIndex = this.numberIndex;
        return attr;
    }

    /**
     * Picks the Chinese or English date list by the default locale; presetAttr uses entry 0, and
     * action 220 indexes the list with the menu value.
     */
    private String[] getDateFormats() {
        if (this.isChinese()) {
            return CellsConstantsObj.CHN_DATE_FORMAT;
        }
        return CellsConstantsObj.ENG_DATE_FORMAT;
    }

    /**
     * Counts the zeros directly after the first ".0": "#,##0.000" gives 3 and "0.00%" gives 2,
     * while null, "General", "0" and "0.#0" give 0 because ".0" does not occur in them.
     */
    public static int countDecimals(String format) {
        if (format == null) {
            return 0;
        }
        int pos = format.indexOf(".0");
        if (pos == -1) {
            return 0;
        }
        int i = pos + 1;
        int count = 0;
        while (i < format.length() && format.charAt(i) == '0') {
            ++count;
            ++i;
        }
        return count;
    }

    /**
     * Whether the format groups thousands with a separator ("#,##0.00" true, "0.00" false): the
     * number panel's "1000 separator" switch (action 315). Commas inside quotes or brackets and
     * trailing scaling commas ("0,") do not count.
     */
    public static boolean getSymbol(String format) {
        if (format == null) {
            return false;
        }
        // Strips quoted literals and bracketed tags, then keeps only the first section, so a comma
        // in text such as "\"a,0\"" or in later sections is ignored.
        String plain = format.replaceAll("\"[^\"]*\"", "").replaceAll("\\[[^\\]]*\\]", "");
        int semicolon = plain.indexOf(';');
        if (semicolon != -1) {
            plain = plain.substring(0, semicolon);
        }
        for (int i = plain.indexOf(','); i != -1; i = plain.indexOf(',', i + 1)) {
            // "#,##0" has its comma at index 1 followed by '#', so it returns true at once.
            if (i + 1 < plain.length() && (plain.charAt(i + 1) == '#' || plain.charAt(i + 1) == '0')) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an index in the sectionFormats layout; null gives 1. RED_ARRAY entries are tried
     * from last to first against the upper-cased format, and the first one found decides: a ')'
     * after it gives 4, otherwise a '-' outside brackets gives 0, otherwise 2. With no entry
     * found, any ')' gives 3 and anything else gives 1, so "#,##0.00_);(#,##0.00)" with no red
     * entry yields 3.
     */
    public static int getNegativeStyle(String format) {
        if (format == null) {
            return 1;
        }
        format = format.toUpperCase();
        int i = CellsConstantsObj.RED_ARRAY.length;
        while (--i >= 0) {
            int pos = format.indexOf(CellsConstantsObj.RED_ARRAY[i]);
            if (pos == -1) continue;
            if (format.indexOf(41, pos) != -1) {
                return 4;
            }
            if (format.replaceAll("\\[[^\\]]*\\]", "").indexOf("-") != -1) {
                return 0;
            }
            return 2;
        }
        if (format.indexOf(41) != -1) {
            return 3;
        }
        return 1;
    }

    public static int getCurrencyType(String format) {
        if (format == null) {
            return 0;
        }
        // Returns 0 when the first section, searched from its second character up to the first
        // ';', holds a quote and the format lacks the sequence quote, backslash, quote.
        // substring(1, ...) needs the first ';' at index 1 or later.
        if (format.indexOf(59) != -1 && format.substring(1, format.indexOf(59)).indexOf("\"") != -1 && format.indexOf("\"\\\"") == -1) {
            return 0;
        }
        if (format.indexOf("$") != -1 || format.indexOf("\uffe5") != -1 || format.indexOf(165) != -1) {
            int i;
            if (format.indexOf("\uffe5") != -1 && format.indexOf("[$\uffe5-804]") == -1) {
                return 1;
            }
            // "$#", "$ *" and "$*" give index 2 unless "US$" occurs.
            if ((format.indexOf("$#") != -1 || format.indexOf("$ *") != -1 || format.indexOf("$*") != -1) && format.indexOf("US$") == -1) {
                return 2;
            }
            // Indices 0 to 2 are settled above, so the scan starts at 3 and returns the first
            // formatSym entry contained in the format, not the longest.
            int i2 = 3;
            while (i2 < CellsConstantsObj.formatSym.length) {
                if (format.indexOf(CellsConstantsObj.formatSym[i2]) != -1) {
                    return i2;
                }
                ++i2;
            }
            // Continues in stringCurrency from formatSym.length, so an index found here lies past
            // the formatSym table; the builders then take the "[$...]" form when the index is also
            // past their style table.
            i = CellsConstantsObj.formatSym.length;
            while (i < CellsConstantsObj.stringCurrency.length) {
                if (format.indexOf(CellsConstantsObj.stringCurrency[i]) != -1) {
                    return i;
                }
                ++i;
            }
        }
        return 0;
    }

    /**
     * Same locale choice as getDateFormats, for the time lists used by presetAttr and action 222.
     */
    private String[] getTimeFormats() {
        if (this.isChinese()) {
            return CellsConstantsObj.CHN_TIME_FORMAT;
        }
        return CellsConstantsObj.ENG_TIME_FORMAT;
    }

    /**
     * Changes one setting of the state prepared by buildFormatAttr. value must be an Integer for
     * the decimal, currency, negative-style and list-index IDs and a Boolean for the separator IDs
     * 200, 208, 213 and 217; another type fails with ClassCastException. The buildFormats argument
     * ties each option to its category: 199 to 201 number, 207 to 210 currency, 212 to 214
     * accounting, 216 to 218 percent and 203 scientific. IDs without a case change nothing.
     */
    private void applyOption(int menuID, Object value) {
        switch (menuID) {
            case 212: {
                this.decimalPlaces = ((Integer) value).intValue();
                this.buildFormats(3);
                break;
            }
            case 213: {
                this.thousandsSeparator = (Boolean) value;
                this.buildFormats(3);
                break;
            }
            case 214: {
                this.currencyType = (Integer) value;
                this.buildFormats(3);
                break;
            }
            case 218: {
                this.negativeStyle = (Integer) value;
                this.buildFormats(6);
                break;
            }
            case 220: {
                // An index at or past the list length falls back to entry 0, so index 7 in a
                // five-entry list yields the first date format.
                this.numberFormat = this.getDateFormats()[((Integer) value).intValue() < this.getDateFormats().length ? (Integer) value : 0];
                break;
            }
            case 222: {
                this.numberFormat = this.getTimeFormats()[((Integer) value).intValue() < this.getTimeFormats().length ? (Integer) value : 0];
                break;
            }
            case 205: {
                // Sets numberIndex 7 again, matching presetAttr's fraction group.
                this.numberFormat = CellsConstantsObj.stringFractionFormat[((Integer) value).intValue() < CellsConstantsObj.stringFractionFormat.length ? (Integer) value : 0];
                this.numberIndex = 7;
                break;
            }
            case 225: {
                // Increase or decrease the decimal places of the current format
                int tmp = this.decimalPlaces;
                // value is a signed step: 2 decimals stepped by +1 on "0.00%" give "0.000%", while
                // 2 stepped by -3 give -1, which is clamped to 0.
                this.decimalPlaces = tmp + ((Integer) value).intValue();
                if (this.decimalPlaces < 0) {
                    this.decimalPlaces = 0;
                }
                // Rebuilds in the cell's own category. Indices 1, 2, 3, 6 and 8 have builders; any
                // other index leaves numberFormat as read from the cell, so a date or text cell
                // keeps its format.
                this.buildFormats(this.numberIndex);
                break;
            }
            case 227: {
                this.numberFormat = CellsConstantsObj.stringSpecialFormat[((Integer) value).intValue() < CellsConstantsObj.stringSpecialFormat.length ? (Integer) value : 0];
                break;
            }
            case 203: {
                this.decimalPlaces = (Integer) value;
                this.buildFormats(8);
                break;
            }
            case 208: {
                this.thousandsSeparator = (Boolean) value;
                this.buildFormats(2);
                break;
            }
            case 201: {
                this.negativeStyle = (Integer) value;
                this.buildFormats(1);
                break;
            }
            case 200: {
                this.thousandsSeparator = (Boolean) value;
                this.buildFormats(1);
                break;
            }
            case 217: {
                this.thousandsSeparator = (Boolean) value;
                this.buildFormats(6);
                break;
            }
            case 210: {
                this.negativeStyle = (Integer) value;
                this.buildFormats(2);
                break;
            }
            case 209: {
                this.currencyType = (Integer) value;
                this.buildFormats(2);
                break;
            }
            case 199: {
                this.decimalPlaces = (Integer) value;
                this.buildFormats(1);
                break;
            }
            case 207: {
                this.decimalPlaces = (Integer) value;
                this.buildFormats(2);
                break;
            }
            case 216: {
                this.decimalPlaces = (Integer) value;
                this.buildFormats(6);
            }
        }
    }

    /**
     * True when the default locale's language code contains "zh"; it follows the JVM default, not
     * the book.
     */
    private boolean isChinese() {
        return Locale.getDefault().getLanguage().contains("zh");
    }

    /**
     * Treats a comma width of 3 or 4 from NumberFormatParser.computeCommaWidth as thousands
     * grouping; the result seeds thousandsSeparator in buildFormatAttr.
     */
    public static boolean isAccounting(String format) {
        int width = NumberFormatParser.computeCommaWidth(format);
        return width == 3 || width == 4;
    }

    /**
     * Normalizes a format before it is stored: null becomes "", the first custom-list entry
     * becomes "General", and bracketed colour names from the colour arrays become [Red], [Blue]
     * and the other fixed names.
     */
    private String colorizeFormat(String format) {
        if (format == null) {
            return "";
        }
        String[] strings = CellsConstantsObj.stringCustom;
        int pos = format.indexOf(strings[0]);
        // Only the first occurrence is checked with FormatScanner.isOutsideQuotes; nothing is
        // replaced when that entry is already "General".
        if (pos != -1 && !strings[0].equals("General") && FormatScanner.isOutsideQuotes(format, pos)) {
            format = format.replace(strings[0], "General");
        }
        // Tags need both brackets, so a format without '[' or ']' skips all eight colour scans.
        if (format.indexOf(91) != -1 && format.indexOf(93) != -1) {
            // Replace localized color tags with their canonical names
            int i = CellsConstantsObj.RED_ARRAY.length;
            // Each array is walked from its last entry, and only the first bracketed entry found
            // is rewritten, together with all its occurrences because String.replace replaces
            // every match.
            while (--i >= 0) {
                String color = "[" + CellsConstantsObj.RED_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Red]");
                    break;
                }
            }
            i = CellsConstantsObj.BLUE_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + CellsConstantsObj.BLUE_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Blue]");
                    break;
                }
            }
            i = CellsConstantsObj.CYAN_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + CellsConstantsObj.CYAN_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Cyan]");
                    break;
                }
            }
            i = CellsConstantsObj.GREEN_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + CellsConstantsObj.GREEN_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Green]");
                    break;
                }
            }
            i = CellsConstantsObj.MAGENTA_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + CellsConstantsObj.MAGENTA_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Magenta]");
                    break;
                }
            }
            i = CellsConstantsObj.WHITE_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + CellsConstantsObj.WHITE_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[White]");
                    break;
                }
            }
            i = CellsConstantsObj.YELLOW_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + CellsConstantsObj.YELLOW_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Yellow]");
                    break;
                }
            }
            i = CellsConstantsObj.BLACK_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + CellsConstantsObj.BLACK_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Black]");
                    break;
                }
            }
        }
        return format;
    }

    private void buildAccountingFormats() {
        // Prefixes the core built by buildFormats: "0.00" becomes "#,##0.00" with grouping and
        // "#0.00" without.
        if (this.thousandsSeparator) {
            this.formatBuffer.insert(0, "#,##");
        } else {
            this.formatBuffer.insert(0, "#");
        }
        byte type = 0;
        if (this.currencyType < CellsConstantsObj.ACCOUNT_TYPE.length) {
            type = CellsConstantsObj.ACCOUNT_TYPE[this.currencyType];
            this.currencySymbol = CellsConstantsObj.formatSym[this.currencyType];
        } else {
            type = 4;
            this.currencySymbol = "[$" + CellsConstantsObj.stringCurrency[this.currencyType] + "]";
        }
        // Layouts differ in where the symbol sits relative to the number and the '*' fill, whether
        // a space separates them, where the minus goes and whether padding is "_ " or "_-";
        // layouts 0 and 4 produce identical sections.
        switch (type) {
            case 0: {
                this.sectionFormats[0] = "_ " + this.currencySymbol + "* " + this.formatBuffer.toString() + "_ ";
                this.sectionFormats[1] = "_ " + this.currencySymbol + "* -" + this.formatBuffer.toString() + "_ ";
                this.sectionFormats[2] = "_ " + this.currencySymbol + "* \"-\"" + this.repeat(this.decimalPlaces, "?") + "_ ";
                this.sectionFormats[3] = "_ @_ ";
                break;
            }
            case 5: 
            case 1: {
                this.sectionFormats[0] = "_-" + this.currencySymbol + "* " + this.formatBuffer.toString() + "_-";
                this.sectionFormats[1] = "-" + this.currencySymbol + "* " + this.formatBuffer.toString() + "_-";
                this.sectionFormats[2] = "_-" + this.currencySymbol + "* \"-\"" + this.repeat(this.decimalPlaces, "?") + "_-";
                this.sectionFormats[3] = "_-@_-";
                break;
            }
            case 4: {
                this.sectionFormats[0] = "_ " + this.currencySymbol + "* " + this.formatBuffer.toString() + "_ ";
                this.sectionFormats[1] = "_ " + this.currencySymbol + "* -" + this.formatBuffer.toString() + "_ ";
                this.sectionFormats[2] = "_ " + this.currencySymbol + "* \"-\"" + this.repeat(this.decimalPlaces, "?") + "_ ";
                this.sectionFormats[3] = "_ @_ ";
                break;
            }
            case 11: {
                this.sectionFormats[0] = "_ " + this.currencySymbol + " * " + this.formatBuffer.toString() + "_ ";
                this.sectionFormats[1] = "_ " + this.currencySymbol + " * -" + this.formatBuffer.toString() + "_ ";
                this.sectionFormats[2] = "_ " + this.currencySymbol + " * \"-\"" + this.repeat(this.decimalPlaces, "?") + "_ ";
                this.sectionFormats[3] = "_ @_ ";
                break;
            }
            case 6: {
                this.sectionFormats[0] = "_ * " + this.formatBuffer.toString() + "  " + this.currencySymbol + "_-";
                this.sectionFormats[1] = "_ * " + this.formatBuffer.toString() + "  " + this.currencySymbol + "-";
                this.sectionFormats[2] = "_ * \"-\"" + this.repeat(this.decimalPlaces, "?") + this.currencySymbol + "_- ";
                this.sectionFormats[3] = "_ @_ ";
                break;
            }
            case 12: {
                this.sectionFormats[0] = "_-* " + this.formatBuffer.toString() + "  " + this.currencySymbol + "_-";
                this.sectionFormats[1] = "_-* " + this.formatBuffer.toString() + "  " + this.currencySymbol + "-";
                this.sectionFormats[2] = "_-* \"-\"" + this.repeat(this.decimalPlaces, "?") + this.currencySymbol + "_- ";
                this.sectionFormats[3] = "_-@_-";
                break;
            }
            case 2: {
                this.sectionFormats[0] = "_-" + this.currencySymbol + "* " + this.formatBuffer.toString() + "_ ";
                this.sectionFormats[1] = "_-" + this.currencySymbol + "* -" + this.formatBuffer.toString() + " ";
                this.sectionFormats[2] = "_-" + this.currencySymbol + "* \"-\"" + this.repeat(this.decimalPlaces, "?") + "_ ";
                this.sectionFormats[3] = "_-@_ ";
                break;
            }
            case 10: {
                this.sectionFormats[0] = "_-" + this.currencySymbol + " * " + this.formatBuffer.toString() + "_-";
                this.sectionFormats[1] = String.valueOf(this.currencySymbol) + " * -" + this.formatBuffer.toString() + " ";
                this.sectionFormats[2] = "_-" + this.currencySymbol + " * \"-\"" + this.repeat(this.decimalPlaces, "?") + "_-";
                this.sectionFormats[3] = "_-@_ ";
                break;
            }
            case 9: {
                this.sectionFormats[0] = "_-" + this.currencySymbol + " * " + this.formatBuffer.toString() + "_-";
                this.sectionFormats[1] = "_-" + this.currencySymbol + " * " + this.formatBuffer.toString() + "-";
                this.sectionFormats[2] = "_-" + this.currencySymbol + " * \"-\"" + this.repeat(this.decimalPlaces, "?") + "_-";
                this.sectionFormats[3] = "_-@_-";
                break;
            }
            case 8: {
                this.sectionFormats[0] = "_-* " + this.formatBuffer.toString() + this.currencySymbol + "_-";
                this.sectionFormats[1] = "-* " + this.formatBuffer.toString() + this.currencySymbol + "_-";
                this.sectionFormats[2] = "_-* \"-\"" + this.repeat(this.decimalPlaces, "?") + this.currencySymbol + "_-";
                this.sectionFormats[3] = "_-@_-";
                break;
            }
            case 7: {
                this.sectionFormats[0] = "_-" + this.currencySymbol + " * " + this.formatBuffer.toString() + "_-";
                this.sectionFormats[1] = "-" + this.currencySymbol + " * " + this.formatBuffer.toString() + "_-";
                this.sectionFormats[2] = "_-" + this.currencySymbol + " * \"-\"" + this.repeat(this.decimalPlaces, "?") + "_-";
                this.sectionFormats[3] = "_-@_-";
                break;
            }
            case 3: {
                this.sectionFormats[0] = "_-* " + this.formatBuffer.toString() + " " + this.currencySymbol + "_-";
                this.sectionFormats[1] = "-* " + this.formatBuffer.toString() + " " + this.currencySymbol + "_-";
                this.sectionFormats[2] = "_-* \"-\"" + this.repeat(this.decimalPlaces, "?") + " " + this.currencySymbol + "_-";
                this.sectionFormats[3] = "_-@_-";
            }
        }
        // Joins slots 0 to 3 with ';'; slot 4 is not part of an accounting format.
        this.numberFormat = String.valueOf(this.sectionFormats[0]) + ";" + this.sectionFormats[1] + ";" + this.sectionFormats[2] + ";" + this.sectionFormats[3];
    }

    /**
     * Builds the five negative-number variants of a currency format and keeps the one at
     * negativeStyle. The layout is type[currencyType] with the formatSym symbol, or layout 4 with
     * the "[$...]" form past that table. With layout 0, symbol S and "#,##0.00", style 0 gives
     * "S#,##0.00;[Red]-S#,##0.00" and style 3 gives "S#,##0.00_);(S#,##0.00)".
     */
    private void buildCurrencyFormats() {
        if (this.thousandsSeparator) {
            this.formatBuffer.insert(0, "#,##");
        } else {
            this.formatBuffer.insert(0, "#");
        }
        if (this.currencyType != 0) {
            // Takes the first space-delimited token of the stringCurrency entry, with "R$" given a
            // trailing space; StringTokenizer.nextToken throws NoSuchElementException when the
            // entry is empty or all spaces.
            this.currencyPrefix = new StringTokenizer(CellsConstantsObj.stringCurrency[this.currencyType], " ").nextToken();
            if (this.currencyPrefix.equals("R$")) {
                this.currencyPrefix = "R$ ";
            }
        } else {
            this.currencyPrefix = "";
        }
        byte style = 0;
        if (this.currencyType < CellsConstantsObj.type.length) {
            style = CellsConstantsObj.type[this.currencyType];
            this.currencySymbol = CellsConstantsObj.formatSym[this.currencyType];
        } else {
            this.currencySymbol = "[$" + CellsConstantsObj.stringCurrency[this.currencyType] + "]";
            style = 4;
        }
        // Each layout fills the slots in getNegativeStyle's order. Layouts 5 and 7 put minus-sign
        // variants in slots 3 and 4 instead of parentheses, and layout 0 puts a single-section
        // format in slot 1.
        switch (style) {
            case 0: {
                String buffered = String.valueOf(this.currencySymbol) + this.formatBuffer.toString();
                this.sectionFormats[0] = String.valueOf(buffered) + ";[Red]-" + buffered;
                this.sectionFormats[1] = buffered;
                this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
                this.sectionFormats[3] = String.valueOf(buffered) + "_);(" + buffered + ")";
                this.sectionFormats[4] = String.valueOf(buffered) + "_);[Red](" + buffered + ")";
                break;
            }
            case 1: {
                String buffered = String.valueOf(this.currencySymbol) + this.formatBuffer.toString();
                this.sectionFormats[0] = String.valueOf(buffered) + ";[Red]-" + buffered;
                this.sectionFormats[1] = String.valueOf(buffered) + ";-" + buffered;
                this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
                this.sectionFormats[3] = String.valueOf(buffered) + "_);(" + buffered + ")";
                this.sectionFormats[4] = String.valueOf(buffered) + "_);[Red](" + buffered + ")";
                break;
            }
            case 5: {
                String buffered = String.valueOf(this.currencySymbol) + this.formatBuffer.toString();
                this.sectionFormats[0] = String.valueOf(buffered) + ";[Red]-" + buffered;
                this.sectionFormats[1] = String.valueOf(buffered) + ";-" + buffered;
                this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
                this.sectionFormats[3] = String.valueOf(buffered) + ";-" + buffered;
                this.sectionFormats[4] = String.valueOf(buffered) + ";[Red]-" + buffered;
                break;
            }
            case 4: {
                // Layout 4 puts a space after the symbol and writes the minus after that space, so
                // style 1 gives "S #,##0.00;S -#,##0.00".
                String buffered = String.valueOf(this.currencySymbol) + " " + this.formatBuffer.toString();
                this.sectionFormats[0] = String.valueOf(buffered) + ";[Red]" + this.currencySymbol + " -" + this.formatBuffer.toString();
                this.sectionFormats[1] = String.valueOf(buffered) + ";" + this.currencySymbol + " -" + this.formatBuffer.toString();
                this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
                this.sectionFormats[3] = String.valueOf(buffered) + "_);(" + buffered + ")";
                this.sectionFormats[4] = String.valueOf(buffered) + "_);[Red](" + buffered + ")";
                break;
            }
            case 11: {
                String buffered = String.valueOf(this.currencySymbol) + this.formatBuffer.toString();
                this.sectionFormats[0] = String.valueOf(buffered) + ";[Red]" + this.currencySymbol + "-" + this.formatBuffer.toString();
                this.sectionFormats[1] = String.valueOf(buffered) + ";" + this.currencySymbol + "-" + this.formatBuffer.toString();
                this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
                this.sectionFormats[3] = String.valueOf(buffered) + "_);(" + buffered + ")";
                this.sectionFormats[4] = String.valueOf(buffered) + "_);[Red](" + buffered + ")";
                break;
            }
            case 2: {
                String buffered = String.valueOf(this.currencySymbol) + " " + this.formatBuffer.toString();
                this.sectionFormats[0] = String.valueOf(buffered) + ";[Red]-" + buffered;
                this.sectionFormats[1] = String.valueOf(buffered) + ";-" + buffered;
                this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
                this.sectionFormats[3] = String.valueOf(buffered) + "_);(" + buffered + ")";
                this.sectionFormats[4] = String.valueOf(buffered) + "_);[Red](" + buffered + ")";
                break;
            }
            case 10: {
                // Layouts 10, 8, 6 and 3 put the symbol after the number; layout 10 also writes
                // its minus between the number and the symbol.
                String buffered = String.valueOf(this.formatBuffer.toString()) + " " + this.currencySymbol;
                this.sectionFormats[0] = String.valueOf(this.formatBuffer.toString()) + "_- " + this.currencySymbol + ";[Red]" + this.formatBuffer.toString() + "- " + this.currencySymbol;
                this.sectionFormats[1] = String.valueOf(this.formatBuffer.toString()) + "_- " + this.currencySymbol + ";" + this.formatBuffer.toString() + "- " + this.currencySymbol;
                this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
                this.sectionFormats[3] = String.valueOf(buffered) + "_);(" + buffered + ")";
                this.sectionFormats[4] = String.valueOf(buffered) + "_);[Red](" + buffered + ")";
                break;
            }
            case 9: {
                String buffered = String.valueOf(this.currencySymbol) + " " + this.formatBuffer.toString();
                this.sectionFormats[0] = String.valueOf(buffered) + "_-;[Red]" + buffered + " -";
                this.sectionFormats[1] = String.valueOf(buffered) + "_-;" + buffered + " -";
                this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
                this.sectionFormats[3] = String.valueOf(buffered) + "_);(" + buffered + ")";
                this.sectionFormats[4] = String.valueOf(buffered) + "_);[Red](" + buffered + ")";
                break;
            }
            case 8: {
                String buffered = String.valueOf(this.formatBuffer.toString()) + this.currencySymbol;
                this.sectionFormats[0] = String.valueOf(buffered) + ";[Red]-" + buffered;
                this.sectionFormats[1] = String.valueOf(buffered) + ";-" + buffered;
                this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
                this.sectionFormats[3] = String.valueOf(buffered) + "_);(" + buffered + ")";
                this.sectionFormats[4] = String.valueOf(buffered) + "_);[Red](" + buffered + ")";
                break;
            }
            case 7: {
                String buffered = String.valueOf(this.currencySymbol) + " " + this.formatBuffer.toString();
                this.sectionFormats[0] = String.valueOf(buffered) + ";[Red]-" + buffered;
                this.sectionFormats[1] = String.valueOf(buffered) + ";-" + buffered;
                this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
                this.sectionFormats[3] = String.valueOf(buffered) + ";-" + buffered;
                this.sectionFormats[4] = String.valueOf(buffered) + ";[Red]-" + buffered;
                break;
            }
            case 6: {
                String buffered = String.valueOf(this.formatBuffer.toString()) + " " + this.currencySymbol;
                this.sectionFormats[0] = String.valueOf(buffered) + "_-;[Red]" + buffered + "-";
                this.sectionFormats[1] = String.valueOf(buffered) + "_-;" + buffered + "-";
                this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
                this.sectionFormats[3] = String.valueOf(buffered) + "_);(" + buffered + ")";
                this.sectionFormats[4] = String.valueOf(buffered) + "_);[Red](" + buffered + ")";
                break;
            }
            case 3: {
                String buffered = String.valueOf(this.formatBuffer.toString()) + " " + this.currencySymbol;
                this.sectionFormats[0] = String.valueOf(buffered) + ";[Red]-" + buffered;
                this.sectionFormats[1] = String.valueOf(buffered) + ";-" + buffered;
                this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
                this.sectionFormats[3] = String.valueOf(buffered) + "_);(" + buffered + ")";
                this.sectionFormats[4] = String.valueOf(buffered) + "_);[Red](" + buffered + ")";
            }
        }
        // negativeStyle can come straight from a menu value through 201, 210 or 218; a value above
        // 4 falls back to 0 so the index stays within the five slots.
        if (this.negativeStyle > 4) {
            this.negativeStyle = 0;
        }
        this.numberFormat = this.sectionFormats[this.negativeStyle];
    }

    /**
     * Resets formatBuffer to "0" plus the decimals, so 3 decimals give "0.000" and 0 give "0",
     * then dispatches: 1 number, 2 currency, 3 accounting, 6 percent, 8 scientific. Any other type
     * builds nothing and leaves numberFormat as it was. Because the builders prefix formatBuffer
     * in place, each must run right after this reset.
     */
    private void buildFormats(int formatType) {
        this.formatBuffer = new StringBuffer("0");
        if (this.decimalPlaces >= 1) {
            // Format codes always use '.' as the decimal sign, whatever the locale.
            this.formatBuffer.append('.');
            this.formatBuffer.append(this.repeat(this.decimalPlaces, "0"));
        }
        switch (formatType) {
            case 2: {
                this.buildCurrencyFormats();
                break;
            }
            case 1: {
                this.buildGeneralFormats();
                break;
            }
            case 3: {
                this.buildAccountingFormats();
                break;
            }
            case 6: {
                this.buildPercent();
                break;
            }
            case 8: {
                this.buildScientific();
            }
        }
    }

    /**
     * Sets numberFormat and numberIndex to the fixed preset of the group containing menuID and
     * returns a new attribute with the same values and hasNumber set. Groups: 198 to 201 "0.00"/1,
     * 202 to 203 scientific/8, 204 to 205 first fraction/7, 206 to 210 currency/2, 211 to 214
     * accounting/3, 215 to 218 percent/6, 219 to 220 first date/4, 221 to 222 first time/5, 223
     * "@"/9, 226 to 227 first special/10, 224 General/0. Other IDs, such as 225, change no state.
     */
    private DCellAttr presetAttr(SpreadsheetBook book, int menuID, Object value) {
        DCellAttr attr = new DCellAttr();
        attr.hasNumber = true;
        switch (menuID) {
            case 198: 
            case 199: 
            case 200: 
            case 201: {
                this.numberFormat = "0.00";
                attr.numberFormat = "0.00";
                this.numberIndex = 1;
                attr.numberIndex = 1;
                break;
            }
            case 202: 
            case 203: {
                this.numberFormat = "0.00E+00";
                attr.numberFormat = "0.00E+00";
                this.numberIndex = 8;
                attr.numberIndex = 8;
                break;
            }
            case 204: 
            case 205: {
                this.numberFormat = CellsConstantsObj.stringFractionFormat[0];
                attr.numberFormat = this.numberFormat;
                this.numberIndex = 7;
                attr.numberIndex = 7;
                break;
            }
            case 206: 
            case 207: 
            case 208: 
            case 209: 
            case 210: {
                this.numberFormat = "\uffe5#,##0.00;\uffe5-#,##0.00";
                attr.numberFormat = "\uffe5#,##0.00;\uffe5-#,##0.00";
                this.numberIndex = 2;
                attr.numberIndex = 2;
                break;
            }
            case 211: 
            case 212: 
            case 213: 
            case 214: {
                this.numberFormat = "_ \uffe5* #,##0.00_ ;_ \uffe5* -#,##0.00_ ;_ \uffe5* \"-\"??_ ;_ @_ ";
                attr.numberFormat = "_ \uffe5* #,##0.00_ ;_ \uffe5* -#,##0.00_ ;_ \uffe5* \"-\"??_ ;_ @_ ";
                this.numberIndex = 3;
                attr.numberIndex = 3;
                break;
            }
            case 215: 
            case 216: 
            case 217: 
            case 218: {
                this.numberFormat = "0.00%";
                attr.numberFormat = "0.00%";
                this.numberIndex = 6;
                attr.numberIndex = 6;
                break;
            }
            case 219: 
            case 220: {
                this.numberFormat = this.getDateFormats()[0];
                attr.numberFormat = this.numberFormat;
                this.numberIndex = 4;
                attr.numberIndex = 4;
                break;
            }
            case 221: 
            case 222: {
                this.numberFormat = this.getTimeFormats()[0];
                attr.numberFormat = this.numberFormat;
                this.numberIndex = 5;
                attr.numberIndex = 5;
                break;
            }
            case 223: {
                this.numberFormat = "@";
                attr.numberFormat = "@";
                this.numberIndex = 9;
                attr.numberIndex = 9;
                break;
            }
            case 226: 
            case 227: {
                this.numberFormat = CellsConstantsObj.stringSpecialFormat[0];
                attr.numberFormat = this.numberFormat;
                this.numberIndex = 10;
                attr.numberIndex = 10;
                break;
            }
            case 224: {
                this.numberFormat = "General";
                attr.numberFormat = "General";
                this.numberIndex = 0;
                attr.numberIndex = 0;
            }
        }
        return attr;
    }

    /**
     * Builds the five number variants and keeps the one at negativeStyle; with "#,##0.00", style 0
     * gives "#,##0.00_ ;[Red]-#,##0.00_ " and style 2 gives "#,##0.00;[Red]#,##0.00". There is no
     * clamp here, so negativeStyle must already lie within 0 to 4.
     */
    private void buildGeneralFormats() {
        if (this.thousandsSeparator) {
            this.formatBuffer.insert(0, "#,##");
        } else {
            this.formatBuffer.insert(0, "#");
        }
        String buffered = this.formatBuffer.toString();
        this.sectionFormats[0] = String.valueOf(buffered) + "_ ;[Red]-" + buffered + "_ ";
        this.sectionFormats[1] = String.valueOf(buffered) + "_ ";
        this.sectionFormats[2] = String.valueOf(buffered) + ";[Red]" + buffered;
        this.sectionFormats[3] = String.valueOf(buffered) + "_);(" + buffered + ")";
        this.sectionFormats[4] = String.valueOf(buffered) + "_);[Red](" + buffered + ")";
        this.numberFormat = this.sectionFormats[this.negativeStyle];
    }

    /**
     * Ignores negativeStyle and currency; without grouping nothing is prefixed, so 2 decimals give
     * "0.00%", and with it "#,##0.00%".
     */
    private void buildPercent() {
        if (this.thousandsSeparator) {
            this.formatBuffer.insert(0, "#,##");
        }
        this.numberFormat = String.valueOf(this.formatBuffer.toString()) + "%";
    }

    /**
     * Appends the exponent to the core: 2 decimals give "0.00E+00"; with 0 decimals the core is
     * "0" and the result is "0.E+00", which keeps a point before the exponent.
     */
    private void buildScientific() {
        this.numberFormat = String.valueOf(this.formatBuffer.toString()) + "E+00";
        if (this.decimalPlaces == 0) {
            this.numberFormat = String.valueOf(this.formatBuffer.toString()) + ".E+00";
        }
    }

    /**
     * Builds the attribute, passes it with the selected sheets and ranges to changeRangeAttribute
     * inside one compound edit, then records that edit for undo under the book name and selection
     * ID.
     */
    public void applyFormat(SpreadsheetBook book, int menuID, Object value) {
        // Top-level menu entries apply a preset; sub-options adjust the active cell's format
        DCellAttr attr = menuID == 198 || menuID == 202 || menuID == 204 || menuID == 206 || menuID == 211 || menuID == 215 || menuID == 219 || menuID == 221 || menuID == 223 || menuID == 224 || menuID == 226 ? this.presetAttr(book, menuID, value) : this.buildFormatAttr(book, menuID, value);
        Worksheet[] worksheets = book.getSelectSheets();
        Vector<BasicRange> ranges = book.getSelectVector();
        ECompoundEdit cedit = new ECompoundEdit();
        book.changeRangeAttribute(worksheets, ranges, attr, cedit, 4);
        // Ends the compound edit after the change has added its edits and before it is handed to
        // the undo record.
        cedit.end();
        UndoHelper.recordRangeEdit(cedit, "\u8bbe\u7f6e\u5355\u5143\u683c\u683c\u5f0f", null, book.getBookName(), null, book.getSelectID(), true, false, false);
    }

    /** Applies the number format menu item menuID with value to the selection of book. */
    public static void apply(SpreadsheetBook book, int menuID, Object value) {
        // Runs on the shared INSTANCE, so the working fields left by the previous call are
        // overwritten here.
        INSTANCE.applyFormat(book, menuID, value);
    }
}
