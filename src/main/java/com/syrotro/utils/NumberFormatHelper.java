/*
 * Supplies preview strings and index lookups for a spreadsheet number-format picker. The currency,
 * fraction, special, date and time lists come straight from static tables in CellsConstantsObj.
 * The date and time tables are chosen by whether the UI locale is Chinese. Each index method scans
 * the matching format-code table from the end, ignoring case, and returns -1 when nothing matches.
 * Currency and plain-number previews format the fixed sample 12345.21 in five negative-number
 * styles. The class keeps no state between calls.
 */
package com.syrotro.utils;

import emo.commonkit.number.TextUtil;
import emo.resource.object.format.CellsConstantsObj;
import emo.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * 文件说明：数字格式工具类
 *
 */

public class NumberFormatHelper {

    /**
     * 获取货币格式列表
     *
     * @return 格式列表
     */
    public String[] getCurrencyFormatArray() {
        // The static table itself is returned, so every caller shares the same array.
        return CellsConstantsObj.stringCurrency;
    }

    /**
     * 获取经过排列好的所有数字（含货币符号）样式的字符串，主要用于界面显示
     *
     * @param symbolIndex 常规格式去掉0为开始index（如$、￥之类的列表）
     * @param dot         是否使用千位分隔符
     * @return 5个示例字符串，下标为2的为正数，其余为负数的不同写法
     */
    public String[] getCurrencyNumberFormatArray(int symbolIndex, boolean dot) {
        String[] datas = new String[5];
        //基础数字
        StringBuilder tmp = new StringBuilder("12345");
        char dec = TextUtil.getDecimalSeparator();
        tmp.append(dec);
        // Appends 2 then 1, giving "12345.21" when the locale's decimal separator is a period.
        for (int i = 2; i > 0; i--) {
            tmp.append(Integer.toString(i % 10));
        }
        //加入千位分隔符
        if (dot) {
            // Offset 2 falls after "12", giving "12,345.21" with a comma separator; a fixed offset
            // works because the sample's integer part always has five digits.
            tmp.insert(2, TextUtil.getGroupingSeparator());
        }

        String symbol = getCurrencySymbol(symbolIndex);
        byte por;
        // An index past the end of the style table falls back to style 4 (symbol, space, minus,
        // number).
        if (symbolIndex < CellsConstantsObj.type.length) {
            por = CellsConstantsObj.type[symbolIndex];
        } else {
            por = 4;
        }
        String value = tmp.toString();
        String[] tmps = new String[5];
        //成文格式的可以参看SSResourceObjectCons中stringCurrency字段的注释
        switch (por) {
            case 0/*没有对应格式的货币符号我们统一放到负数之前*/:
            case 1/*默认"-$111,111.11"*/:
                tmps[0] = "-" + symbol + value;
                tmps[1] = tmps[0];
                tmps[2] = symbol + value;
                tmps[3] = "(" + tmps[2] + ")";
                tmps[4] = tmps[3];
                break;
            case 2/*默认"-$ 111,111.11"*/:
                tmps[0] = "-" + symbol + " " + value;
                tmps[1] = tmps[0];
                tmps[2] = symbol + " " + value;
                tmps[3] = "(" + tmps[2] + ")";
                tmps[4] = tmps[3];
                break;
            case 3/*默认"-111,111.11 $"*/:
                tmps[0] = "-" + value + " " + symbol;
                tmps[1] = tmps[0];
                tmps[2] = value + " " + symbol;
                tmps[3] = "(" + tmps[2] + ")";
                tmps[4] = tmps[3];
                break;
            case 4/*默认"$ -111,111.11"*/:
                tmps[0] = symbol + " -" + value;
                tmps[1] = tmps[0];
                tmps[2] = symbol + " " + value;
                tmps[3] = "(" + tmps[2] + ")";
                tmps[4] = tmps[3];
                break;
            // Style 5 has no bracketed form; entries 3 and 4 put a minus in front of the positive
            // form instead.
            case 5/*默认"-$-111,111.11"*/:
                tmps[0] = "-" + symbol + "-" + value;
                tmps[1] = tmps[0];
                tmps[2] = symbol + value;
                tmps[3] = "-" + tmps[2];
                tmps[4] = tmps[3];
                break;
            case 6/*默认"111,111.11 $-"*/:
                tmps[0] = value + " " + symbol + "-";
                tmps[1] = tmps[0];
                tmps[2] = value + " " + symbol;
                tmps[3] = "(" + tmps[2] + ")";
                tmps[4] = tmps[3];
                break;
            case 7/*默认"-$ 111,111.11"*/:
                tmps[0] = "-" + symbol + " " + value;
                tmps[1] = tmps[0];
                tmps[2] = symbol + " " + value;
                tmps[3] = "(" + tmps[2] + ")";
                tmps[4] = tmps[3];
                break;
            case 8/*默认"-111,111.11$"*/:
                tmps[0] = "-" + value + symbol;
                tmps[1] = tmps[0];
                tmps[2] = value + symbol;
                tmps[3] = "(" + tmps[2] + ")";
                tmps[4] = tmps[3];
                break;
            case 9/*默认"$ 111,111.11-"*/:
                tmps[0] = symbol + " " + value + "-";
                tmps[1] = tmps[0];
                tmps[2] = symbol + " " + value;
                tmps[3] = "(" + tmps[2] + ")";
                tmps[4] = tmps[3];
                break;
            case 10/*默认"111,111.11- $"*/:
                tmps[0] = value + "- " + symbol;
                tmps[1] = tmps[0];
                tmps[2] = value + " " + symbol;
                tmps[3] = "(" + tmps[2] + ")";
                tmps[4] = tmps[3];
                break;
            case 11/*默认"$-111,111.11"*/:
                tmps[0] = symbol + "-" + value;
                tmps[1] = tmps[0];
                tmps[2] = symbol + value;
                tmps[3] = "(" + tmps[2] + ")";
                tmps[4] = tmps[3];
                break;
        }

        // The order is reversed; style 1 with "$" and grouping gives ["($12,345.21)",
        // "($12,345.21)", "$12,345.21", "-$12,345.21", "-$12,345.21"].
        datas[0] = tmps[4];
        datas[1] = tmps[3];
        datas[2] = tmps[2];
        datas[3] = tmps[1];
        datas[4] = tmps[0];

        return datas;
    }

    /**
     * 获取对应数字格式的货币符号
     *
     * @param index 数字格式下标，不包含常规（为0）
     * @return 对应货币符号
     */
    public String getCurrencySymbol(int index) {
        // Index 0 yields an empty symbol; any other index takes the table entry's text up to its
        // first space, and an entry that is empty or only spaces makes nextToken throw.
        String symbol = "";
        if (index != 0) {
            symbol = new StringTokenizer(CellsConstantsObj.stringCurrency[index], " ").nextToken();
            if ("R$".equals(symbol)) {
                // The trailing space makes styles that join symbol and value directly read "R$
                // 12345.21".
                symbol = "R$ ";
            }
        }
        return symbol;
    }


    public String[] getDateFormatArray() {
        if (UiUtil.isChineseLocale())
            return CellsConstantsObj.CHN_DATE;
        return CellsConstantsObj.ENG_DATE;
    }

    public int getDateFormatIndex(String fmt) {
        String[] fmtStr;
        if (UiUtil.isChineseLocale())
            fmtStr = CellsConstantsObj.CHN_DATE_FORMAT;
        else
            fmtStr = CellsConstantsObj.ENG_DATE_FORMAT;
        // Because the scan runs from the end, the later index wins when a code appears twice; a
        // null fmt throws NullPointerException.
        for (int i = fmtStr.length - 1; i >= 0; i--) {
            if (fmt.equalsIgnoreCase(fmtStr[i]))
                return i;
        }
        return -1;
    }

    public String[] getFractionFormatArray() {
        return CellsConstantsObj.stringFraction;
    }

    public int getFractionFormatIndex(String str) {
        String[] fmt = CellsConstantsObj.stringFractionFormat;
        for (int i = fmt.length - 1; i >= 0; i--) {
            if (str.equalsIgnoreCase(fmt[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The patterns are "###,###.00" or "#.00"; with comma the results are "(12,345.21)" twice,
     * "12,345.21", then "-12,345.21" twice, using DecimalFormat's default-locale symbols.
     */
    public String[] getNumberFormatArray(boolean comma) {
        String fixed = comma ? "###,###" : "#";
        // Two '0' characters force exactly two decimals, so 12345.2 would print as 12345.20.
        char[] chars = new char[2];
        Arrays.fill(chars, '0');
        fixed = fixed + "." + String.valueOf(chars);
        DecimalFormat[] fmts = new DecimalFormat[5];
        fmts[0] = new DecimalFormat("(" + fixed + ")");
        fmts[1] = fmts[0];
        fmts[2] = new DecimalFormat(fixed);
        fmts[3] = new DecimalFormat("-" + fixed);
        fmts[4] = fmts[3];

        String val = "12345.21";
        double value = Double.parseDouble(val);

        String[] numbers = new String[5];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = fmts[i].format(value);
        }
        return numbers;
    }

    public String[] getSpecialFormatArray() {
        if (UiUtil.isChineseLocale()) {
            return CellsConstantsObj.stringSpecial;
        }
        return CellsConstantsObj.stringSpecial;
    }

    public int getSpecialFormatIndex(String fmt) {
        String[] formats;
        if (UiUtil.isChineseLocale()) {
            formats = CellsConstantsObj.stringSpecialFormat;
        } else {
            formats = CellsConstantsObj.stringSpecialFormat;
        }
        for (int i = formats.length - 1; i >= 0; i--) {
            if (fmt.equalsIgnoreCase(formats[i]))
                return i;
        }
        return -1;
    }

    public String[] getTimeFormatArray() {
        if (UiUtil.isChineseLocale())
            return CellsConstantsObj.CHN_TIME;
        return CellsConstantsObj.ENG_TIME;
    }

    public int getTimeFormatIndex(String fmt) {
        String[] fmtStr;
        if (UiUtil.isChineseLocale())
            fmtStr = CellsConstantsObj.CHN_TIME_FORMAT;
        else
            fmtStr = CellsConstantsObj.ENG_TIME_FORMAT;
        for (int i = fmtStr.length - 1; i >= 0; i--) {
            if (fmt.equalsIgnoreCase(fmtStr[i]))
                return i;
        }
        return -1;
    }
}
