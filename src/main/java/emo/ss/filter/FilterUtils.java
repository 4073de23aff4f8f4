/*
 * Decides which rows of a worksheet range pass a set of auto-filter criteria, and supplies the
 * helpers that filtering uses. getMatchingRows splits the FilterItem list into groups with
 * groupByRow, then tests each data row against the groups with matchesCriteria. matchesCriteria
 * compares a cell in one of three ways: numerically, through
 * ConditionalFormatUtil.compareByOperator, or by its trimmed display text using TextFinder or
 * matchesText. The other static helpers unwrap formula results, detect blank values, parse
 * criterion text into numbers, read wildcard patterns, and trim or clamp ranges to where data
 * lies. No state is shared, because every method works only on its arguments and the sheet.
 */
package emo.ss.filter;

import com.android.java.awt.Color;

import app.formula.parser.FormulaParser2;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberUtil;
import emo.commonobj.CellRange;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.object.CellAddress;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.dialog.edit.RangeChecks;
import emo.ss.dialog.edit.TextFinder;
import emo.ss.dialog.filter.FilterItem;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * 电子表格中的自动筛选工具集
 * 
 */
public class FilterUtils {
    
    /**
     * 重绘工作表的形状对象 
     * @param sheet
     */
    public static void refreshShapes(Worksheet sheet) {
        ((SSShapeObjectManager)sheet.getShapeModel()).getAutoShapeUtil().hideAll();
    }
    
  //##########################################################################################
    //进行筛选的方法
    //##########################################################################################

    /**
     * 根据给定的条件，给出范围内符合给定条件的所有行号
     * 同一组内的条件为“与”的关系，组与组之间为“或”的关系；结果的第一项为范围的首行
     * 
     * @param items 筛选条件
     * @param sheet 当前工作表
     * @param range 筛选的范围
     * @return 符合条件的行号
     */
    public static int[] getMatchingRows(FilterItem[] items, Worksheet sheet, CellRange range) {
        boolean isNeedEmptyZero = !sheet.getDisplayZero(sheet.getBook().getActiveViewID());     // 不显示零值时，0 视为空白
        FilterItem[][] itemGroup = groupByRow(items);       // 将筛选条件分组
        final int groupCount = itemGroup.length;
        FilterItem[] itemList;

        // len and lens cover the whole range, header row included; a cell's cache slot is
        // values[row - firstRow - 1][col - firstCol].
        int len = range.lastRow - range.firstRow + 1, lens = range.lastCol - range.firstCol + 1;
        Object[][] values = new Object[len][lens];  // 缓存范围内单元格的值
        int index = 0;
        // itemGroup[0] is read here, so items must not be empty. Every group row has the same
        // length (maxLen from groupByRow), so columns bounds each group.
        int columns = itemGroup[0].length;

        // The names are swapped: start holds the last row and end holds the first (header) row.
        // Data rows are scanned from end + 1 up to start.
        int start = range.lastRow, end = range.firstRow;

        // The array is sized for the worst case, where every data row matches. Slot 0 always holds
        // the header row, and begin is the next free slot.
        int[] result = new int[start - end + 1];
        result[0] = end;
        int begin = 1;

        // 根据每组条件，遍历范围内的数据
        outer: for (int row = end + 1; row <= start; row ++, index ++) {
            // Groups are ORed: the first group whose items all hold stores the row, and continue
            // outer skips the remaining groups, so each row is added at most once.
            for (int i = 0; i < groupCount; i++) {
                itemList = itemGroup[i];
                boolean matched = true;
                condition: for (int j = 0; j < columns; j++) {
                    // A null slot is the padding groupByRow leaves after a group that is shorter
                    // than the longest one.
                    if (itemList[j] == null) {      // 本组条件已全部判断
                        break ;
                    }
                    FilterItem item = itemList[j];
                    int col = item.getIndex();
                    int index_ = col - range.firstCol;
                    Object value = sheet.getCellValue(row, col);
                    // The cache keeps the first non-null value read for this cell, so later groups
                    // that test the same column of this row compare against the stored value.
                    if (values[index][index_] == null) {
                        values[index][index_] = value;
                    }
                    value = values[index][index_];
                    int optr = item.getKind();
                    Object compare = item.getValue();
                    // 非数字或数字格式化的文本
                    String txt = item.getText();
                    boolean otherType = item.isValid();
                    // hasSpecial is passed as true, so matchesCriteria uses the item's pre-parsed
                    // numeric state and value instead of inspecting compare. item.isValid() is
                    // passed as the text-format flag.
                    if (!matchesCriteria(sheet, isNeedEmptyZero, value, row, col, optr, compare, txt, otherType, true, item)) {
                        matched = false;
                        break condition;
                    }
                }

                if (matched) {
                    result[begin] = row;
                    begin++;
                    continue outer;
                }
            }

        }

        // Shrinks the result to the rows actually found. Example: range rows 0..4 with rows 2 and
        // 4 matching gives begin 3 and result {0, 2, 4}.
        if (result.length != begin) {
            int[] newResult = new int[begin];
            System.arraycopy(result, 0, newResult, 0, begin);
            return newResult;
        }

        return result;
    }

    // 如果传进来的数据为公式类型，则需要拿取它结果值的类型
    public static Object unwrapValue(Object value) {
        // Recurses until the value is no longer a SheetFormula, so a formula whose result is
        // itself a formula still yields the final plain value.
        if ((value instanceof SheetFormula)) {
            return unwrapValue(((SheetFormula) value).getValue());
        }
        return value;
    }

    // 获取某个单元格的值的类型
    public static int getValueType(Object value, DCellAttr attrso) {
        // Type 0 covers both a null value and any class not handled below.
        if (value == null) {
            return 0;
        }

        if ((value instanceof Number)) {
            int numFormat;
            // The cell's number format index counts only when the attribute exists and has
            // hasNumber set; otherwise 0 is used and the number gets type 3. Example: a Double
            // whose attribute has numberIndex 4 returns 4, and the same Double with a null
            // attribute returns 3.
            if ((attrso != null) && (attrso.hasNumber)) {
                numFormat = attrso.numberIndex;
            } else {
                numFormat = 0;
            }

            if (numFormat == 4) {
                return 4;
            } else if (numFormat == 5) {
                return 5;
            } else {
                return 3;
            }
        } else if (((value instanceof String)) || ((value instanceof ComposeElement))) {
            return -1;
        } else if (((value instanceof Boolean))) {
            return 1;
        } else if ((value instanceof SheetFormula)) {
            // Formula values are typed by their result, using the same cell attribute.
            return getValueType(((SheetFormula) value).getValue(), attrso);
        }
        return 0;
    }

    // 将字符串用计算公式解析
    public static Object parseNumber(String txt) {

        Object result = txt;
        // Null or empty text returns null rather than the text itself.
        if ((txt == null) || (txt.length() == 0)) {
            return null;
        } else {
            double value = FormulaParser2.parseNumber(txt, null);
            // value != value is true only for NaN, which is how FormulaParser2 reports text it
            // could not read as a number; the original string is returned in that case.
            if (value != value){
                result = txt;
            } else {
                result = Double.valueOf(value);
            }
        }
        return result;
    }

    /**
     * 返回模式串中第一个未转义的通配符之前的文字部分，~? 与 ~* 按普通字符处理
     * [?] - 匹配任意单个字符
     * [*] - 匹配任意字符序列
     *  [~] - 转义符
     */
    public static String getLiteralPrefix(String pattern) {
        int len = pattern.length();
        char[] prefixChars = new char[len];
        int prefixLen = 0, length = len - 1;
        // The look-ahead after '~' is taken only before the last character, so it stays inside
        // the string. Example: "ab~*c*" gives "ab*c".
        for (int i = 0; i < len; ++i) {
            char ch = pattern.charAt(i);
            // A '~' that is not followed by '?' or '*', or that is the last character, falls
            // through and is kept as an ordinary character, so "a~b" gives "a~b".
            if ((ch == '~') && (i < length)) {
                char nextC = pattern.charAt((i + 1));
                if ((nextC == '?') || (nextC == '*')) {
                    prefixChars[(prefixLen++)] = nextC;
                    i++;
                    continue;
                }
            }
            // The first unescaped wildcard ends the prefix. Example: "x?y" gives "x", and "*abc"
            // gives "".
            if ((ch == '?') || (ch == '*')) {
                return new String(prefixChars, 0, prefixLen);
            }

            prefixChars[(prefixLen++)] = ch;
        }

        return new String(prefixChars, 0, prefixLen);
    }

    /**
     * 判断字符串中是否包含通配符或转义符
     * [?] - 匹配任意单个字符
     * [*] - 匹配任意字符序列
     *  [~] - 转义符
     */
    public static boolean hasWildcard(String pattern) {
        // A lone '~' also counts, so "a~b" returns true even though it has no '?' or '*'.
        return (pattern.indexOf('~') != -1) || (pattern.indexOf('*') != -1) || (pattern.indexOf('?') != -1);
    }

    /**
     * 单元格的值是否符合条件
     * @param sheet
     * @param isNeedEmptyZero  是否将0值视为空白
     * @param value   单元格的值
     * @param row     单元格的行数
     * @param col     单元格的列数
     * @param optrType  筛选条件的类型
     * @param optrValue 筛选比较的值
     * @param optrText  筛选比较的值的文本形式
     * @param textFormat   选择的值是否以文本形式比较
     * @param hasSpecial  是否使用筛选条件中已解析的数值
     * @param filterItem  筛选条件
     * @return
     */
    public static boolean matchesCriteria(Worksheet sheet, boolean isNeedEmptyZero, Object value, int row, int col, int optrType, Object optrValue, String optrText, boolean textFormat, boolean hasSpecial, FilterItem filterItem) {
        boolean result = true;
        
        // Types 0 and below mean no condition, so every cell passes. From the code below, 1 to 6
        // are equal, not equal, greater, greater-or-equal, less and less-or-equal, and 7 to 12 are
        // begins with, does not begin with, ends with, does not end with, contains and does not
        // contain.
        if (optrType <= 0) {
            return true;
        } 
        
        Object optrValue_;
        // 比较类条件（1~6）
        if ((optrType < 7) && (optrType > 0)) { 
            // An empty criterion in types 1 to 6 tests for a blank cell, and type 2 inverts that
            // to mean non-blank; the other comparison types also reduce to the blank test here.
            if ((optrText == null) || (optrText.length() == 0)) {
                result = isEmptyValue(value, isNeedEmptyZero);
                if (optrType == 2) {
                    result = !result;
                }
                return result;
            }
            // A null cell against a non-empty comparison criterion passes only for "not equal".
            if (value == null) {
                result = optrType == 2;
                return result;
            } else {
                optrValue_ = optrValue;
            }
        } else {
            // For types 7 to 12 only the comparison value is defaulted; the text criterion
            // optrText is still what gets matched.
            if (optrValue == null) {    // 无筛选值时，默认设置为空字符串
                optrValue_ = "";
            } else {
                optrValue_ = optrValue;
            }
        }
        
        Object cellValue = unwrapValue(value);
        boolean isCellValueNumber = cellValue instanceof Number;

        // 以文本形式比较时，不进行数值比较，只根据单元格的显示文本进行比较
        if (textFormat) {
            if (isCellValueNumber) {        // 单元格为数字时，仅条件 2、8、10、12 视为匹配
                result = (optrType == 2) || (optrType == 10) || (optrType == 8) || (optrType == 12);
                return result;
            }

            String cellValue_ ;     // 取单元格的显示文本
            if (sheet != null) {
                    cellValue_ = SheetUtils.toDisplayString(sheet.getBook(), cellValue, sheet.getAttribute(row, col));
            } else {
                cellValue_ = cellValue.toString();
            }
            // Trimming means leading or trailing spaces in the displayed text never affect the
            // match.
            if ((cellValue_ != null) && (cellValue_.length() > 0)) {
                cellValue_ = cellValue_.trim();
            }

            // The sixth argument is true only for types 1 and 2. equals then requires the match to
            // start at 0 and end at the full text length, that is, to span the whole display text.
            int[] match = TextFinder.findMatch(optrText, cellValue_, false, false, true, (optrType == 1) || (optrType == 2), 0);
            boolean equals = (match != null) && (match[0] == 0) && (match[1] == cellValue_.length());
            switch (optrType) {
                case 1:
                    result = equals;
                    break;
                case 2:
                    result = !equals;
                    break;
                case 3:
                    result = !equals;
                    break;
                case 5:
                    result = false;
                    break;
                case 6:
                    result = equals;
                    break;
                case 7:
                    // Type 7 holds only when a match exists and starts at index 0. Type 8, below,
                    // is its exact negation.
                    result = (match == null) || (match[0] != 0);
                    result = !result;
                    break;
                case 8:
                    result = (match == null) || (match[0] != 0);
                    break;
                case 9:
                    if (match == null) {
                        result = false;
                        break;
                    }
                    // Ends-with search: findMatch is retried with its last argument going from
                    // length - 1 down to 0, the first hit is kept, and it passes only when that
                    // hit ends at the text length.
                    int cellValueCount = cellValue_.length();
                    result = false;
                    while (cellValueCount > 0) {
                        match = TextFinder.findMatch(optrText, cellValue_, false, false, true, false, (--cellValueCount));
                        if (match != null) {
                            result = match[1] == (cellValue_.length());
                            break;
                        }
                    }
                    break;
                case 10:
                    // Passes when nothing matches, or when the first match does not reach the end
                    // of the text.
                    result = (match == null) || (match[1] != (cellValue_.length()));
                    break;
                case 11:
                    result = match != null;
                    break;
                case 12:
                    result = match == null;
                    break;
                default:
                    result = true;
            }
            return result;
        }

        boolean isNumberFilterItem = false;      // 筛选条件是否为数字

        // With hasSpecial the item's numeric state (0 or above) decides whether the criterion is a
        // number; otherwise the already parsed optrValue_ must be a Number.
        if (hasSpecial) {
            isNumberFilterItem = filterItem.getNumericState() >= 0;
        } else {
            isNumberFilterItem = optrValue_ instanceof Number;       // 已解析出用户输入筛选值是数字的前提下
        }

        double optrNum = 0.0D;
        if ((optrType >= 2) && (optrType <= 6)) {
            if (isCellValueNumber ^ isNumberFilterItem) {
                /** 以下是表达式成立的情况(表达式成立代表当前是数字和时间日期混合的情况)
                 ( (true  ^ false) || (true  ^ true ) ) ====> true
                 ( (false ^ true ) || (false ^ true ) ) ====> true
                 ( (false ^ false) || (false ^ false) ) ====> false
                 **/
                result = (optrType == 2);   // 如果筛选条件为不等于的话，就会为true，其他条件的话为false
                return result;
            }
            // Reached only when both sides are numbers, since the XOR above has already returned
            // for mixed cases; when neither is a number, control falls through to the text
            // comparison.
            if (isCellValueNumber) {     // 单元格和筛选条件均为数字时按数值比较，否则按文本比较
                double cellNum = 0.0D;
                if ((isCellValueNumber)) {
                    Number kk = (Number)cellValue;
                    cellNum = kk.doubleValue();
                }
                // The compared number comes from the FilterItem when hasSpecial is set, and
                // otherwise from optrValue.
                if (hasSpecial) {
                    optrNum = filterItem.getNumericValue();
                } else if (isNumberFilterItem) {
                    optrNum = ((Number) optrValue).doubleValue();
                }
                switch (optrType) {
                    case 2:
                        result = !(cellNum == optrNum);
                        break;
                    case 3:
                        result = cellNum > optrNum;
                        break;
                    case 4:
                        result = cellNum >= optrNum;
                        break;
                    case 5:
                        result = cellNum < optrNum;
                        break;
                    case 6:
                        result = cellNum <= optrNum;
                        break;
                    default:
                        result = true;
                        break;
                }
                return result;
            }
        }

        // Equality between numbers is tested with NumberUtil.difference rather than ==. Without
        // hasSpecial an unequal pair still falls through to the display-text test, so a cell shown
        // as "1.50" can match the criterion text "1.50" ignoring case.
        if ((isCellValueNumber) && (isNumberFilterItem)) {
            if (optrType == 1) {
                double ff ;
                if (hasSpecial) {
                    ff = filterItem.getNumericValue();
                } else {
                    ff = ((Number) optrValue).doubleValue();
                }

                double parse = NumberUtil.difference(ff, ((Number) cellValue).doubleValue());

                if (parse == 0) {
                    return true;
                } else {
                    if (hasSpecial) {
                        return false;
                    }
                }
            }
        }

        String cellValue_ ;     // 取单元格的显示文本
        if (sheet != null) {
            cellValue_ = SheetUtils.toDisplayString(sheet.getBook(), cellValue, sheet.getAttribute(row, col));
        } else {
            cellValue_ = cellValue.toString();
        }
        if ((cellValue_ != null) && (cellValue_.length() > 0)) {
            cellValue_ = cellValue_.trim();
        }
        // A null display string counts as a match for every type.
        if (cellValue_ == null) {
            return true;
        }
        boolean equals ;
        switch (optrType) {
            case 1:
                equals = cellValue_.equalsIgnoreCase(optrText);
                result = equals;
                break;
            case 2:
                equals = cellValue_.equalsIgnoreCase(optrText);
                result = !equals;
                break;
            case 3:
                // Filter types 3, 4, 5 and 6 map to compareByOperator operator codes 4, 6, 5 and 7
                // respectively. This mapping is shared with matchesCriteriaAlt and must stay in
                // step with it.
                result = ConditionalFormatUtil.compareByOperator(cellValue, optrValue_, null, 4, false);
                break;
            case 4:
                result = ConditionalFormatUtil.compareByOperator(cellValue, optrValue_, null, 6, false);
                break;
            case 5:
                result = ConditionalFormatUtil.compareByOperator(cellValue, optrValue_, null, 5, false);
                break;
            case 6:
                result = ConditionalFormatUtil.compareByOperator(cellValue, optrValue_, null, 7, false);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                result = matchesText(cellValue_, optrText, optrType);       // 这里需要的是原始字符串，否则无法很好地比对通配符和忽略通配符比较
                break;
            default:
                result = true;
        }
        return result;
    }

    /**
     * 是否为空白的字符串
     * @param value
     * @return
     */
    public static boolean isBlank(String value) {
        // value must not be null. The empty string returns true, since the loop never runs.
        // Character.isSpaceChar accepts Unicode space, line and paragraph separators but not tab
        // or newline, so "\t" is not blank.
        char[] cs = value.toCharArray();
        for (char c : cs) {
            if (!Character.isSpaceChar(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取单元格是否为空白值
     * @param value     单元格的值
     * @param hasZero   是否将0值视为空白
     * @return
     */
    public static boolean isEmptyValue(Object value, boolean hasZero) {
        if (value == null) {
            return true;
        }
        // Formula cells are judged by their result. Booleans, ComposeElement text and any other
        // types are never blank.
        Object value_ = unwrapValue(value);
        boolean result = false;
        if ((value_ instanceof String)) {
            String string = (String)value_;
            result = (string.length() == 0) || (isBlank(string));
        } else if (((value_ instanceof Number)) &&
                (hasZero)) {
            Number number = (Number)value_;
            double d = number.doubleValue();
            result = d == 0.0D;
        }

        return result;
    }

    // 与 matchesCriteria 相同，但单元格不是数字而筛选条件是数字时，条件 1、3 视为匹配
    public static boolean matchesCriteriaAlt(Worksheet sheet, boolean hasZero, Object value, int row, int col, int type, Object criteriaValue, String criteria, boolean needtext, boolean hasSpecial, FilterItem filterItem) {
        boolean result = true;
        if (type <= 0) {
            return true;
        }
        Object compareValue;
        if ((type < 7) && (type > 0)) {
            if ((criteria == null) || (criteria.length() == 0)) {
                result = isEmptyValue(value, hasZero);
                if (type == 2) {
                    result = !result;
                }
                return result;
            }
            if (value == null) {
                result = type == 2;
                return result;
            } else {
                compareValue = criteriaValue;
            }
        } else {
            if (criteriaValue == null) {
                compareValue = "";
            } else {
                compareValue = criteriaValue;
            }
        }

        Object cellObj = unwrapValue(value);
        boolean isCellObjNumber = cellObj instanceof Number;

        if (needtext) {
            if (isCellObjNumber) {
                result = (type == 2) || (type == 10) || (type == 8) || (type == 12);
                return result;
            }

            String cellValue;
            if (sheet != null) {
                cellValue = SheetUtils.toDisplayString(sheet.getBook(), cellObj, sheet.getAttribute(row, col));
            } else {
                cellValue = cellObj.toString();
            }
            if ((cellValue != null) && (cellValue.length() > 0)) {
                cellValue = cellValue.trim();
            }

            int[] match = TextFinder.findMatch(criteria, cellValue, false, false, true, (type == 1) || (type == 2), 0);
            boolean equals = (match != null) && (match[0] == 0) && (match[1] == cellValue.length());
            switch (type) {
                case 1:
                    result = equals;
                    break;
                case 2:
                    result = !equals;
                    break;
                case 3:
                    result = !equals;
                    break;
                case 5:
                    result = false;
                    break;
                case 6:
                    result = equals;
                    break;
                case 7:
                    result = (match == null) || (match[0] != 0);
                    result = !result;
                    break;
                case 8:
                    result = (match == null) || (match[0] != 0);
                    break;
                case 9:
                    if (match == null) {
                        result = false;
                        break;
                    }
                    int cellValueCount = cellValue.length();
                    result = false;
                    while (cellValueCount > 0) {
                        match = TextFinder.findMatch(criteria, cellValue, false, false, true, false, (--cellValueCount));
                        if (match != null) {
                            result = match[1] == (cellValue.length());
                            break;
                        }
                    }
                    break;
                case 10:
                    result = (match == null) || (match[1] != (cellValue.length()));
                    break;
                case 11:
                    result = match != null;
                    break;
                case 12:
                    result = match == null;
                    break;
                default:
                    result = true;
            }
            return result;
        }

        boolean condiIsNumber = false;

        if (hasSpecial) {
            condiIsNumber = filterItem.getNumericState() >= 0;
        } else {
            condiIsNumber = compareValue instanceof Number;
        }

        double secondNumber = 0.0D;
        if ((type >= 2) && (type <= 6)) {
            // Example: for type 3 with cell text "abc" and criterion 5, this returns true, while
            // matchesCriteria returns false. A number cell with a text criterion still passes only
            // type 2.
            if (isCellObjNumber ^ condiIsNumber) {
                if (!isCellObjNumber) {
                    result = (type == 3) || (type == 1);
                } else {
                    result = type == 2;
                }
                return result;
            }
            if (isCellObjNumber) {
                double x ;
                if ((isCellObjNumber)) {
                    Number kk = (Number)cellObj;
                    x = kk.doubleValue();
                } else x = 0.0;

                if (hasSpecial) {
                    secondNumber = filterItem.getNumericValue();
                } else if (condiIsNumber) {
                    secondNumber = ((Number) compareValue).doubleValue();
                }

                switch (type) {
                    case 2:
                        result = !(x == secondNumber);
                        break;
                    case 3:
                        result = x > secondNumber;
                        break;
                    case 4:
                        result = x >= secondNumber;
                        break;
                    case 5:
                        result = x < secondNumber;
                        break;
                    case 6:
                        result = x <= secondNumber;
                        break;
                    default:
                        result = true;

                }
                return result;
            }
        }

        // Same numeric-equality shortcut as in matchesCriteria: with hasSpecial a numeric
        // difference decides the result outright, and otherwise the display text gets a second
        // chance.
        if ((isCellObjNumber) && (condiIsNumber)) {

            if (type == 1) {
                double x;
                if (hasSpecial) {
                    x = filterItem.getNumericValue();
                } else {
                    x = ((Number) compareValue).doubleValue();
                }

                double parse = NumberUtil.difference(x, ((Number) cellObj).doubleValue());

                if (parse == 0) {
                    return true;
                } else {
                    if (hasSpecial) {
                        return false;
                    }
                }
            }
        }

        String cellValue;
        if (sheet != null) {
            cellValue = SheetUtils.toDisplayString(sheet.getBook(), cellObj, sheet.getAttribute(row, col));
        } else {
            cellValue = cellObj.toString();
        }
        if ((cellValue != null) && (cellValue.length() > 0)) {
            cellValue = cellValue.trim();
        }
        if (cellValue == null) {
            return true;
        }

        switch (type) {
            case 1:
                result = cellValue.equalsIgnoreCase(criteria);
                break;
            case 2:
                boolean equals = cellValue.equalsIgnoreCase(criteria);
                result = !equals;
                break;
            case 3:
                // Uses the same type-to-operator mapping (3→4, 4→6, 5→5, 6→7) as matchesCriteria.
                result = ConditionalFormatUtil.compareByOperator(cellObj, compareValue, null, 4, false);
                break;
            case 4:
                result = ConditionalFormatUtil.compareByOperator(cellObj, compareValue, null, 6, false);
                break;
            case 5:
                result = ConditionalFormatUtil.compareByOperator(cellObj, compareValue, null, 5, false);
                break;
            case 6:
                result = ConditionalFormatUtil.compareByOperator(cellObj, compareValue, null, 7, false);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                result = matchesText(cellValue, criteria, type);
                break;
            default:
                result = true;
        }

        return result;
    }

    /**
     * 判断选择是否只是单个单元格，或者恰好是一个合并区域
     *
     * @param sheet
     * @param selectedCells
     * @return
     */
    public static boolean isSelectionMerged(Worksheet sheet, Vector<BasicRange> selectedCells) {
        // A single-cell selection counts as merged without querying the sheet.
        if (RangeChecks.isSingleCellList(selectedCells)) {     // 检测是否仅选择了单个单元格
            return true;
        }
        // Several separate ranges can never be one merged area.
        if (selectedCells.size() > 1) {
            return false;
        }
        BasicRange dr = selectedCells.get(0);
        int firstRow = dr.getStartRow();
        int lastRow = dr.getEndRow();
        int firstCol = dr.getStartColumn();
        int lastCol = dr.getEndColumn();
        // Returns true only when the intersecting merge found by the sheet has exactly the same
        // four bounds as the selection. A selection that only partly covers a merge, or covers
        // more than one, returns false.
        BasicRange mr = sheet.getIntersectMerge(firstRow, firstCol, lastRow, lastCol);
        if ((mr != null) && (mr.getStartRow() == firstRow) && (mr.getEndRow() == lastRow) && (mr.getStartColumn() == firstCol) && (mr.getEndColumn() == lastCol)) {
            return true;
        }
        return false;
    }

    /**
     * 获取 DataBase、Criteria、Extract 名称的定义
     *
     * @param sheet
     * @return
     */
    public static DefinedName[] getFilterRanges(Worksheet sheet) {
        // Null from the book means there are no name entries at all, and the method returns null.
        Object[] rowfilters = sheet.getBook().getDoorsRowObject(0, 21);
        if (rowfilters == null) {
            return null;
        }

        int sheetId = sheet.getID();

        DefinedName database = null;
        DefinedName criteria = null;
        DefinedName extract = null;
        boolean getDatabase = false;
        boolean getCriteria = false;
        boolean getExtract = false;
        for (int i = 0; i < rowfilters.length; i++) {
            if ((rowfilters[i] instanceof DefinedName)) {
                DefinedName tmp = (DefinedName) rowfilters[i];
                // The first name is taken case-insensitively. An entry whose isSpecial is true and
                // whose sheet ID equals this sheet's ID locks in the result for that name. An
                // entry whose isSpecial is false is stored but can still be replaced by a later
                // entry with the same name.
                if ((!getDatabase) && ("DataBase".equalsIgnoreCase(tmp.getRangeName()))) {
                    if ((!tmp.isSpecial()) || (tmp.getSheetID() == sheetId)) {
                        getDatabase = tmp.isSpecial();
                        database = tmp;
                    }
                }
                if ((!getCriteria) && ("Criteria".equalsIgnoreCase(tmp.getRangeName()))) {
                    if ((!tmp.isSpecial()) || (tmp.getSheetID() == sheetId)) {
                        getCriteria = tmp.isSpecial();
                        criteria = tmp;
                    }
                }
                if ((!getExtract) && ("Extract".equalsIgnoreCase(tmp.getRangeName()))) {
                    if ((!tmp.isSpecial()) || (tmp.getSheetID() == sheetId)) {
                        getExtract = tmp.isSpecial();
                        extract = tmp;
                    }
                }
            }
            // The scan stops early only once all three names are locked in; otherwise it runs to
            // the end of the array.
            if ((getDatabase) && (getCriteria) && (getExtract)) {
                break;
            }
        }
        // Null means none of the three names exists; otherwise the array always has three slots,
        // in the order DataBase, Criteria, Extract, and a missing name leaves its slot null.
        if ((database == null) && (criteria == null) && (extract == null)) {
            return null;
        }

        DefinedName[] ranges = new DefinedName[3];
        ranges[0] = database;
        ranges[1] = criteria;
        ranges[2] = extract;
        return ranges;
    }

    private static boolean matchesText(String cellValue, String criteria, int andorNum) {
        int cellValueLen = cellValue.length();
        int criteriaLen = criteria.length();
        boolean result = false;
        // A criterion longer than the cell text cannot begin, end or be contained in it, so only
        // the negative types 8, 10 and 12 pass. Example: cell "ab" with criterion "abc" passes
        // type 8 and fails type 7.
        if (cellValueLen < criteriaLen) {
            return (andorNum == 8) || (andorNum == 10) || (andorNum == 12);
        }

        int offset = 0;
        switch (andorNum) {
            case 7:
                // regionMatches with true ignores case, so "Apple" begins with "ap".
                result = cellValue.regionMatches(true, offset, criteria, 0, criteriaLen);
                break;
            case 8:
                result = !cellValue.regionMatches(true, offset, criteria, 0, criteriaLen);
                break;
            case 9:
                // Ends-with compares the last criteriaLen characters: "Apple" with "LE" checks
                // offset 3 and passes.
                offset = cellValueLen - criteriaLen;
                return cellValue.regionMatches(true, offset, criteria, 0, criteriaLen);
            case 10:
                offset = cellValueLen - criteriaLen;
                return !cellValue.regionMatches(true, offset, criteria, 0, criteriaLen);
            case 11:
                // Contains and not-contains use the same TextFinder search as the text-format
                // path, rather than plain regionMatches.
                result = (TextFinder.findMatch(criteria, cellValue, false, false, true, false, 0) != null);
                break;
            case 12:
                result = (TextFinder.findMatch(criteria, cellValue, false, false, true, false, 0) == null);
                break;
            default:
                result = true;
                break;
        }

        return result;
    }

    /**
     * 将选择的区域调整
     * 调整的条件是选择的区域的首尾行或首尾列，如果未包含任何数据，那么这一行或列就会被忽略掉
     * [sheet] - 工作表
     * [r] - 选择区域
     * [headR] - 要检查的行
     * [filterCol] - 要检查的列
     *
     * @return 返回调整之后的选择区域范围
     */
    public static BasicRange trimRange(Worksheet sheet, BasicRange r, int headR, int filterCol) {
        int firstRow = r.getStartRow();
        int lastRow = r.getEndRow();
        int firstCol = r.getStartColumn();
        int lastCol = r.getEndColumn();

        boolean noData;
        // Negative start indexes are raised to 0 before any cell is read.
        if (firstCol < 0) {
            firstCol = 0;
        }
        if (firstRow < 0) {
            firstRow = 0;
        }
        // An edge row is dropped only when it is the checked row headR and has no non-null value
        // in any column of the range.
        if (headR == firstRow) {
            noData = true;
            for (int i = firstCol; i <= lastCol; i++) {
                if (sheet.getCellValue(headR, i) != null) {
                    noData = false;
                    break;
                }
            }
            if (noData) {
                firstRow++;
            }
        }
        if (headR == lastRow) {
            noData = true;
            for (int i = firstCol; i <= lastCol; i++) {
                if (sheet.getCellValue(headR, i) != null) {
                    noData = false;
                    break;
                }
            }
            if (noData) {
                lastRow--;
            }
        }
        // The column checks run after the row trimming, so only the rows that remain are scanned
        // for the filter column.
        if (filterCol == firstCol) {
            noData = true;
            for (int i = firstRow; i <= lastRow; i++) {
                if (sheet.getCellValue(i, filterCol) != null) {
                    noData = false;
                    break;
                }
            }
            if (noData) {
                firstCol++;
            }
        }
        if (filterCol == lastCol) {
            noData = true;
            for (int i = firstRow; i <= lastRow; i++) {
                if (sheet.getCellValue(i, filterCol) != null) {
                    noData = false;
                    break;
                }
            }
            if (noData) {
                lastCol--;
            }
        }
        if (firstRow - lastRow == 2) {
            firstRow--;
            lastRow++;
        }
        if (firstCol - lastCol == 2) {
            firstCol--;
            lastCol++;
        }

        return new BasicRange(firstRow, firstCol, lastRow, lastCol);
    }

    /**
     * 设置行表头字体的颜色
     * @param sheet
     * @param row
     * @param co
     */
    public static void setRowHeaderForeground(Worksheet sheet, int row, Color co) {
        // Colors are compared by reference, so a different Color object with the same value still
        // calls the setter.
        if (sheet.getRowHeaderForeGround(row) != co) {
            sheet.setRowHeaderForeGround(row, co);
        }
    }

    /**
     * 将条件分组，层级为 0 的条件开始一个新组
     * @param items
     * @return
     */
    private static FilterItem[][] groupByRow(FilterItem[] items) {
        final int length = items.length;
        int row = 0;
        int col = 0;
        int maxLen = 1;
        int count = 1;
        // First pass: each level-0 item starts a new group, and count tracks the position within
        // the current group, giving the group count row and the longest group length maxLen.
        // Example: levels {0, 1, 0} give row 2 and maxLen 2.
        for (int i = 0; i < length; i ++, count ++) {
            if (items[i].getLevel() == 0) {
                row ++;
                count = 1;
            }
            if (count > maxLen) {
                maxLen = count ;
            }
        }
        // All group rows share length maxLen, so shorter groups are padded with null, which
        // getMatchingRows treats as the end of a group. For {a(0), b(1), c(0)} the result is {{a,
        // b}, {c, null}}.
        FilterItem[][] result = (FilterItem[][]) Array.newInstance(FilterItem.class, row, maxLen);
        // The first item must have level 0, so that index becomes 0 before the first store.
        int index = -1;
        for (int i = 0; i < length; i ++, col ++) {
            if (items[i].getLevel() == 0) {
                index ++;
                col = 0;
            }
            result[index][col] = items[i];
        }
        return result;
    }
    
    /**
     * 将用户选择范围区域与数据对比，再进行范围裁剪
     * @param addr
     * @param sheet
     */
    public static void clampToData(CellAddress addr, Worksheet sheet) {
        if ((addr == null) || (sheet == null)) {
            return ;
        }
        // The end row is capped at one less than getMaxDataRow(). Example: a maximum of 10 caps
        // the end row at 9; a maximum of 0 gives -1, which the next check turns into the start
        // row.
        int max = sheet.getMaxDataRow() -1;
        if (addr.getEndRow() > max) {
            addr.setEndRow(max);
        }
        // An end row of -1, whether passed in or produced by the cap, collapses the range to its
        // start row.
        if (addr.getEndRow() == -1) {
            addr.setEndRow(addr.getStartRow());
        }
        // Columns are capped at getMaxDataColumn() itself, with no minus one, and -1 again
        // collapses to the start column.
        max = sheet.getMaxDataColumn();
        if (addr.getEndColumn() > max) {
            addr.setEndColumn(max);
        }
        if (addr.getEndColumn() == -1) {
            addr.setEndColumn(addr.getStartColumn());
        }
    }
}
