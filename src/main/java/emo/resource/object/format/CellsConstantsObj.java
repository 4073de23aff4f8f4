package emo.resource.object.format;

/**
 * Number-format tables of the cell format dialogs, the number format parser and the status bar.
 * Lists that are read in parallel (a display list and its format codes) keep the same length and
 * order. The currency tables (stringCurrency, formatSym, type, ACCOUNT_TYPE) share one index:
 * 0 is no currency, 1 the yuan (full-width sign), 2 the dollar; from 3 on formatSym holds a
 * "[$symbol-locale]" tag, so NumberFormatHelper.getCurrencyType finds them in a format code.
 */
public interface CellsConstantsObj {

    /** Colour names of a format code's colour tag; upper case, since callers upper-case the code. */
    String[] BLACK_ARRAY = {"BLACK", "黑色"};
    String[] BLUE_ARRAY = {"BLUE", "蓝色"};
    String[] CYAN_ARRAY = {"CYAN", "青色"};
    String[] GREEN_ARRAY = {"GREEN", "绿色"};
    String[] MAGENTA_ARRAY = {"MAGENTA", "洋红"};
    String[] RED_ARRAY = {"RED", "红色"};
    String[] WHITE_ARRAY = {"WHITE", "白色"};
    String[] YELLOW_ARRAY = {"YELLOW", "黄色"};

    /** Date list shown in Chinese (samples of 2001-3-14), parallel to CHN_DATE_FORMAT. */
    String[] CHN_DATE = {"2001/3/14", "2001年3月14日", "2001年3月", "3月14日", "二〇〇一年三月十四日",
            "二〇〇一年三月", "三月十四日", "星期三", "周三", "2001-3-14", "3/14", "3/14/01", "14-Mar", "14-Mar-01",
            "Mar-01", "2001/3/14 1:30 PM", "2001/3/14 13:30"};
    String[] CHN_DATE_FORMAT = {"yyyy/m/d", "yyyy\"年\"m\"月\"d\"日\"", "yyyy\"年\"m\"月\"", "m\"月\"d\"日\"",
            "[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\"", "[DBNum1][$-804]yyyy\"年\"m\"月\"", "[DBNum1][$-804]m\"月\"d\"日\"",
            "[$-804]aaaa", "[$-804]aaa", "yyyy-m-d", "m/d", "m/d/yy", "d-mmm", "d-mmm-yy", "mmm-yy",
            "yyyy/m/d h:mm AM/PM", "yyyy/m/d h:mm"};
    /** CHN_DATE_FORMAT codes as files write them with a text section; read back in parallel. */
    String[] TEMP_CHN_DATE_FORMAT = {"yyyy/m/d;@", "yyyy\"年\"m\"月\"d\"日\";@", "yyyy\"年\"m\"月\";@",
            "m\"月\"d\"日\";@", "[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\";@", "[DBNum1][$-804]yyyy\"年\"m\"月\";@",
            "[DBNum1][$-804]m\"月\"d\"日\";@", "[$-804]aaaa;@", "[$-804]aaa;@", "yyyy-m-d;@", "m/d;@", "m/d/yy;@",
            "d-mmm;@", "d-mmm-yy;@", "mmm-yy;@", "yyyy/m/d h:mm AM/PM;@", "yyyy/m/d h:mm;@"};
    /** Time list shown in Chinese (samples of 13:30:55), parallel to CHN_TIME_FORMAT. */
    String[] CHN_TIME = {"13:30:55", "13:30", "1:30 PM", "1:30:55 PM", "13时30分", "13时30分55秒",
            "下午1时30分", "下午1时30分55秒", "十三时三十分"};
    String[] CHN_TIME_FORMAT = {"h:mm:ss", "h:mm", "h:mm AM/PM", "h:mm:ss AM/PM", "h\"时\"mm\"分\"",
            "h\"时\"mm\"分\"ss\"秒\"", "上午/下午h\"时\"mm\"分\"", "上午/下午h\"时\"mm\"分\"ss\"秒\"",
            "[DBNum1][$-804]h\"时\"mm\"分\""};
    /** Date list shown in other languages, parallel to ENG_DATE_FORMAT. */
    String[] ENG_DATE = {"3/14/2001", "3/14", "3/14/01", "03/14/01", "14-Mar", "14-Mar-01", "14-Mar-2001",
            "Mar-01", "March-01", "March 14, 2001", "3/14/01 1:30 PM", "3/14/01 13:30", "M", "M-01"};
    String[] ENG_DATE_FORMAT = {"m/d/yyyy", "m/d", "m/d/yy", "mm/dd/yy", "d-mmm", "d-mmm-yy", "d-mmm-yyyy",
            "mmm-yy", "mmmm-yy", "mmmm d, yyyy", "m/d/yy h:mm AM/PM", "m/d/yy h:mm", "mmmmm", "mmmmm-yy"};
    /** Time list shown in other languages, parallel to ENG_TIME_FORMAT. */
    String[] ENG_TIME = {"1:30:55 PM", "13:30", "1:30 PM", "13:30:55", "30:55.2", "37:30:55",
            "3/14/01 1:30 PM", "3/14/01 13:30"};
    String[] ENG_TIME_FORMAT = {"h:mm:ss AM/PM", "h:mm", "h:mm AM/PM", "h:mm:ss", "mm:ss.0", "[h]:mm:ss",
            "m/d/yy h:mm AM/PM", "m/d/yy h:mm"};

    /** Fraction list (samples), parallel to stringFractionFormat. */
    String[] stringFraction = {"1/4", "21/25", "312/943", "1/2", "2/4", "4/8", "3/16", "3/10", "30/100"};
    String[] stringFractionFormat = {"# ?/?", "# ??/??", "# ???/???", "# ?/2", "# ?/4", "# ?/8", "# ??/16",
            "# ?/10", "# ??/100"};

    /** Special list, parallel to stringSpecialFormat; 3 is the amount in Chinese capitals. */
    String[] stringSpecial = {"Postal code", "Chinese numerals", "Chinese capital numerals", "RMB in capitals"};
    String[] stringSpecialFormat = {"000000", "[DBNum1][$-804]General", "[DBNum2][$-804]General",
            "[DBNum2][$RMB]General;[Red][DBNum2][$RMB]General"};

    /**
     * Custom list. 0 is the general format in its Chinese spelling ("G/" followed by four
     * characters, which the parser compares one by one); 3 and 4 write whole and fractional
     * numbers in Chinese numerals.
     */
    String[] stringCustom = {"G/通用格式", "0", "0.00", "[DBNum1][$-804]G/通用格式", "[DBNum1][$-804]0.00",
            "#,##0", "#,##0.00", "#,##0;-#,##0", "#,##0;[Red]-#,##0", "#,##0.00;-#,##0.00",
            "#,##0.00;[Red]-#,##0.00", "0%", "0.00%", "0.00E+00", "##0.0E+0", "# ?/?", "# ??/??", "@"};

    /** Currency list; the text before the first space is the symbol shown in previews. */
    String[] stringCurrency = {"None", "\uffe5 Chinese (PRC)", "$ English (US)", "€ Euro", "£ English (UK)",
            "HK$ Chinese (Hong Kong)", "NT$ Chinese (Taiwan)", "R$ Portuguese (Brazil)", "₩ Korean", "¥ Japanese",
            "kr Swedish", "CHF German (Switzerland)"};
    /** Symbol written into format codes, parallel to stringCurrency. */
    String[] formatSym = {"", "\uffe5", "$", "[$€-2]", "[$£-809]", "[$HK$-C04]", "[$NT$-404]", "[$R$-416]",
            "[$₩-412]", "[$¥-411]", "[$kr-41D]", "[$CHF-807]"};
    /** Currency format layout (see NumberFormatHelper.buildCurrencyFormats), parallel to stringCurrency. */
    byte[] type = {0, 11, 1, 2, 1, 1, 1, 2, 1, 1, 3, 2};
    /** Accounting format layout (see NumberFormatHelper.buildAccountingFormats), parallel to stringCurrency. */
    byte[] ACCOUNT_TYPE = {0, 0, 1, 2, 1, 1, 1, 2, 1, 1, 3, 2};

    /** Chinese numerals by value; months are named by SIMPLE_NUMBER[month] + "月". */
    String[] SIMPLE_NUMBER = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
}
