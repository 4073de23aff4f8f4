package emo.ss.beans.formulabar;

import android.content.Context;

import app.editor.ShapeObject;
import app.editor2.CaretListener;
import doc.model.api.DocumentEvent;
import app.calc.function.FormulaText;
import app.sheet.FunctionInfo;
import app.sheet.MessagePanel;
import app.util.ErrorDialog;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.event.a;
import emo.commonkit.CommonUtil;
import emo.commonkit.DataTableUtil;
import emo.commonkit.ReferenceParser;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.commonobj.RangeRef;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.FontDefaults;
import emo.ebeans.Theme;
import emo.interfaces.ss.FormulaBar2;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.simpletext.control.TextChangeListener;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.event.RangeChangeListener;
import emo.ss.model.funcs.NameFunction;
import java.util.Vector;

public class FormulaBar implements a, RangeChangeListener, CaretListener, FormulaBar2, AttributedObject {
    public static FTextArea formula;
    private FunctionListPane funcListPane;
    private IntList funcPos;

    private boolean isDisplay = true;
    private int FORMULA_HEIGHT = Theme.scaleDp(40);
    private FormulaBarViewInteractive formulaBarViewInteractive;

    /**
     * 为了传递计算后的地址字符串
     */
    private String addrText;

    boolean dFunction;
    private Context mContext;
    private boolean flag;
    private String text;
    private int enable;
    private String[] currentFuncNames, definedNames;

    private String formulaText;
    private long p0, p1;
    private int visible;
    private int lastTextLength;

    public FunctionInfo editFunction;
    private String editText;
    private boolean eventFlag;
    public boolean fontInit;
    private int funcNameEnd;
    private int funcNameStart;
    private boolean isChooseSum;
    private boolean isExtend;
    boolean isF2;
    private Color lastFontColor;
    private int lastL;
    private int lastR;
    private MessagePanel messagePanel;
    private boolean messageShow;
    private boolean selectParam;
    private String selectRangeStr;
    boolean showFunction;
    private String oldFront = "";
    private String oldBack = "";
    private StringBuffer buff = new StringBuffer();
    boolean execute = true;
    boolean formulaBarEnable = true;
    boolean canProcessItemEvent = true;

    public FormulaBar(Context context) {
        mContext = context;
        Font font = new Font(FontDefaults.fallbackFontName, 0, Utils.dip2px(context, 18.0F));
        // formula is static, so each new FormulaBar replaces the text area that every instance
        // uses.
        formula = new FTextArea(context, 600, 80, false);
        formula.installInput(getInput());
        formula.setFormulaEditor(true);
        // Detaches the area's own undo manager from its document, so edits here are not recorded
        // there.
        formula.getDocument().removeUndoListener(formula.getUndoManager());
        formula.setNeedAutoCorrect(false);
        formula.setFont(font);
        formula.setOriginFont(font);
        formula.setViewBackground(Color.WHITE);
        formula.addCaretListener(this);
        if (SystemConfig.PHONE) {
            formula.setLimit(10000);
            formula.addViewChangeListener(new TextChangeListener() {

                public void insertUpdate(DocumentEvent e) {

                }

                public void removeUpdate(DocumentEvent e) {

                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    // Reads formulaBarViewInteractive when an event arrives, so it relies on the
                    // assignment at the end of the constructor.
                    if(formulaBarViewInteractive.isChangeUpdateListenerOn()){
                        formulaBarViewInteractive.resetSize(true);
                    }
                }

                @Override
                public void updateStructure(DocumentEvent docEvent) {

                }
            });
        }
        funcListPane = new FunctionListPane(mContext, this);
        formulaBarViewInteractive = SystemConfig.PHONE ? new PhoneFormulaBarViewInteractive(context,this) : new FormulaBarViewInteractive(context,this);
    }

    /**
     * An end of -1 marks a single row or column, so startRow 3 with endRow -1 becomes rows 3..3.
     */
    public static void addOneRange(Vector vector, CellReference rr) {
        int row1 = rr.startRow;
        int col1 = rr.startColumn;
        int row2 = rr.endRow;
        int col2 = rr.endColumn;
        if (row2 == -1)
            row2 = row1;
        if (col2 == -1)
            col2 = col1;

        BasicRange ref = new BasicRange(row1, col1, row2, col2);
        vector.add(ref);
    }

    /**
     * With rc true, row autoSumR is scanned from col1 up to, but not including, autoSumC. With rc
     * false, column autoSumC is scanned from row1 up to autoSumR. The result is true at the first
     * non-empty cell, and false if none is found or the scan is empty. Note that blankRow walks
     * columns and blankCol walks rows.
     */
    private boolean canAutoSum(Worksheet sheet, int row1, int col1, int row2, int col2, int autoSumR, int autoSumC, boolean rc) {
        boolean ret = false;
        Object value = sheet.getCellValue(autoSumR, autoSumC);
        String valueString = (value != null ? value.toString() : null);

        BasicRange mergeRange = SheetLayoutUtil.findMergedRange(sheet, autoSumR, autoSumC);

        if (rc) {
            // A merged target that ends on the last selected column and spans several columns
            // rules out the auto sum.
            if (mergeRange != null && mergeRange.getEndColumn() == col2) {
                if (mergeRange.getStartColumn() != mergeRange.getEndColumn()) {
                    return false;
                }
            }

            // A merged target that starts on the first selected row in the auto-sum column is
            // accepted without scanning.
            if (mergeRange != null && row1 == mergeRange.getStartRow() && autoSumC == mergeRange.getStartColumn()) {
                return true;
            }

            for (int blankRow = col1; blankRow < autoSumC; blankRow++) {
                value = sheet.getCellValue(autoSumR, blankRow);
                String tmpValue = (value == null ? "" : value.toString());
                BasicRange mergeRange2 = SheetLayoutUtil.findMergedRange(sheet, autoSumR, blankRow);
                // With a merged target, the check ends false on an unmerged scanned cell (while
                // the merge reaches autoSumR) or on a cell merged from a different start row.
                if (mergeRange != null && mergeRange2 == null && mergeRange.getEndRow() >= autoSumR) {
                    return false;
                } else if (mergeRange != null && mergeRange2 != null
                        && mergeRange.getStartRow() != mergeRange2.getStartRow()) {
                    return false;
                }

                if (tmpValue == null || tmpValue.length() == 0) {
                    continue;
                } else {
                    return true;
                }
            }
        } else {
            if (mergeRange != null && mergeRange.getEndRow() == row2) {
                if (mergeRange.getStartRow() != mergeRange.getEndRow()) {
                    return false;
                }
            }

            if (mergeRange != null && autoSumR == mergeRange.getStartRow() && col1 == mergeRange.getStartColumn()) {
                return true;
            }

            for (int blankCol = row1; blankCol < autoSumR; blankCol++) {
                value = sheet.getCellValue(blankCol, autoSumC);
                String tmpValue = (value == null ? "" : value.toString());
                BasicRange mergeRange2 = SheetLayoutUtil.findMergedRange(sheet, blankCol, autoSumC);
                if (mergeRange != null && mergeRange2 == null && mergeRange.getEndColumn() >= autoSumC) {
                    return false;
                } else if (mergeRange != null && mergeRange2 != null
                        && mergeRange.getStartColumn() != mergeRange2.getStartColumn()) {
                    return false;
                }

                if (tmpValue == null || tmpValue.length() == 0) {
                    continue;
                } else {
                    return true;
                }
            }
        }
        return ret;
    }

    public static void error(SheetView target) {
        String msgText = "w10225";
        ErrorDialog.showErrorKey(msgText);
        target.isTouchHandled();
    }

    /**
     * Scans row by row and returns the row (rc) or the column of the first non-null cell found.
     * With nothing found it returns row1 or col1. For rc false, over rows 2..4 and columns 1..3, a
     * value at (3,2) gives 2 even if (4,1) also holds one.
     */
    private int firstValueLabel(Worksheet sheet, int row1, int col1, int row2, int col2, boolean rc) {
        int result = (rc ? row1 : col1);
        boolean find = false;
        int row = row1;

        while (row <= row2) {
            int col = col1;
            while (col <= col2) {
                Object value = sheet.getCellValue(row, col);
                value = sheet.getCellValue(row, col);
                if (value != null) {
                    result = (rc ? row : col);
                    find = true;
                    break;
                }
                col++;
            }
            if (find)
                break;
            row++;
        }
        return result;
    }

    /**
     * True only when c is a formula prefix and op is an operator or separator, in ASCII,
     * full-width or one private-use form. '@' and full-width '@' give true whatever c is.
     */
    private boolean getFlag(char c, char op) {
        if (SheetLayoutUtil.isFormulaPrefixChar(c)) {
            if (op == '+' ||
                    op == '-' ||
                    op == '=' ||
                    op == '*' ||
                    op == '^' ||
                    op == '/' ||
                    op == '&' ||
                    op == TextUtil.getListSeparator() ||
                    op == '<' ||
                    op == '>' ||
                    op == '(' ||
                    op == '!' ||
                    op == '.' ||
                    op == ':' ||
                    op == ' ' ||
                    op == '\uff0b' ||
                    op == '\uff0d' ||
                    op == '\uff1d' ||
                    op == '\uff0a' ||
                    op == '\uff3e' ||
                    op == '\uff0f' ||
                    op == '\uff06' ||
                    op == '\uff0c' ||
                    op == '\uff1c' ||
                    op == '\uff1e' ||
                    op == '\uff08' ||
                    op == '\uff01' ||
                    op == '\uff0e' ||
                    op == '\uff1a' ||
                    op == '\ue5b5') {
                return true;
            }
        }
        if (op == '@' || op == '\uff20') return true;
        return false;
    }


    /**
     * Punctuation test that includes the locale list separator and full-width '@'. '.' is not in
     * the set.
     */
    private boolean getFlag1(char c) {
        if (c == '`' || c == '~' || c == '!' ||
                c == '@' || c == '\uff20' ||
                c == '#' || c == '$' ||
                c == '%' || c == '^' ||
                c == '&' || c == '*' ||
                c == '(' || c == ')' ||
                c == '_' || c == '-' ||
                c == '+' || c == '=' ||
                c == '|' || c == '\\' ||
                c == '{' || c == '[' ||
                c == '}' || c == ']' ||
                c == ':' || c == ';' ||
                c == '"' || c == '\'' ||
                c == '<' || c == TextUtil.getListSeparator() ||
                c == '>' || c == '?' ||
                c == '/') {
            return true;
        }
        return false;
    }


    /**
     * s must not be empty, since its last character is read. Parentheses, full-width ones
     * included, are counted in every character but the last. Unequal counts give the list
     * separator and equal counts give '+'. Unless the last character is ')', 0 is returned when
     * getFlag accepts it. For "=SUM(A1)" the counts are 0 and 1, so the list separator is
     * returned.
     */
    private char getFrontRangeString(String s) {
        int len = s.length();
        int l = 0;
        int j = 0;
        for (int i = len - 1 - 1; i >= 0; i--) {
            char c = s.charAt(i);
            if (c == ')' || c == '\uff09') l++;
            if (c == '(' || c == '\uff08') j++;
        }

        char c = s.charAt(len - 1);
        if (c == ')' || c == '\uff09') {
            if (l != j) {
                return TextUtil.getListSeparator();
            }
            return '+';
        }
        if (getFlag(c)) return 0;

        if (l != j) {
            return TextUtil.getListSeparator();
        }
        return '+';
    }


    private boolean getRCFlag(char c) {
        // In data-table RC mode, R and C in either case also count, besides the getSepFlag
        // characters.
        return DataTableUtil.isDataTableRcMode() ? getSepFlag(c) || c == 'r' || c == 'R' || c == 'c' || c == 'C' : getSepFlag(c);
    }


    /**
     * 按单个区域数得个数
     */
    private int getRangeToken(String s, int row, int col, Worksheet sheet, int type) {
        // Sheet names containing "(" or "," are not handled.
        int r = 0;
        int indx0, indx1, indx2, indx3;
        indx0 = s.indexOf(",");
        indx3 = 1;
        // Each pass reads one argument, from indx3 up to the next comma, or up to the next ")"
        // once no comma is left. indx3 starts at 1 to skip the opening parenthesis.
        for (int pos = 0; pos <= s.length() - 1; pos = indx3) {
            if (indx0 == -1) {
                indx0 = s.indexOf((int) ')', indx3);
                if (indx0 == -1) return r;
            }

            String range = s.substring(indx3, indx0);
            indx1 = range.indexOf((int) '(');
            // A piece holding "(" is a nested call. It is jumped over to just past the next ")"
            // and is never counted.
            if (indx1 != -1) {
                // skip past the closing parenthesis of the nested call
                indx0 = s.indexOf((int) ')', indx3 + indx1) + 1;
                indx2 = s.indexOf((int) ',', indx0);

            } else {
                indx0 = indx0 + 1;
                indx2 = s.indexOf((int) ',', indx0); //next comma
                RangeRef rts = ReferenceParser.parseReference(range, sheet);
                if (rts != null) {
                    // A reference lying wholly in the given row counts 1. A reference whose start
                    // or end row is set but differs makes the whole result 0. Pieces that do not
                    // parse are ignored, as are pieces whose start row is -1 while the end row is
                    // unset or equal.
                    if (type == 1) {//行
                        if (rts.startRow == -1 || rts.startRow != row || (rts.endRow != -1 && rts.endRow != row)) {
                            if (rts.startRow != -1 && rts.startRow != row) return 0;
                            if (rts.endRow != -1 && rts.endRow != row) return 0;
                        } else {
                            r++;
                        }
                    } else {//列
                        if (rts.startColumn == -1 || rts.startColumn != col || (rts.endColumn != -1 && rts.endColumn != col)) {
                            if (rts.startColumn != -1 && rts.startColumn != col) return 0;
                            if (rts.endColumn != -1 && rts.endColumn != col) return 0;
                        } else {
                            r++;
                        }
                    }
                }
            }
            indx3 = indx0;
            indx0 = indx2;

        }
        return r;
    }


    private void getSelectRangeInfo(SheetView ctr, SpreadsheetBook book, Worksheet sheet, Object value, int row, int col, int type) {

        // On a protected sheet, a hidden cell holding a formula shows empty text instead of the
        // formula.
        formulaText = sheet.isProtected() && sheet.getViewAttribute(row, col).isHidden && value instanceof SheetFormula ? "" : SheetView.getCellDisplayText(book, sheet, row, col, value, sheet.getViewAttribute(row, col), false);
        int bRow, bCol, eRow, eCol;
        Vector vect = ctr.getSelectVector();


        Vector mergeCellV = sheet.getMergeVector();
        int mergeSize;
        if (mergeCellV == null)
            mergeSize = 0;
        else
            mergeSize = mergeCellV.size();

        if (vect != null) { //selected objects
            int size = vect.size();
            if (size > 0) {
                int num = size - 1;
                boolean merge = false;
                // Both labelled blocks exit to the address fallback below. break skip runs after a
                // defined name is found, and break skip0 runs when the selection is exactly one
                // merged range, which also sets merge.
                skip0:{
                    skip:{

                        // Defaults to the last selection. With several selections, the last one
                        // containing (row, col) wins, and the default stays if none contains it.
                        BasicRange select = (BasicRange) vect.get(num);
                        if (size > 1) {
                            while (num >= 0) {
                                BasicRange u =  (BasicRange)vect.get(num);
                                if (u != null && u.contains(row, col)) {
                                    select = u;
                                    break;
                                }
                                num--;
                            }
                        }
                        if (select == null) return;
                        bRow = select.getStartRow();
                        bCol = select.getStartColumn();
                        eRow = select.getEndRow();
                        eCol = select.getEndColumn();

                        if (size == 1) {
                            NameFunction enumerate = NameFunction.getFunction(book);

                            // type 1, or a book without NameFunction, skips the name lookup, so a
                            // plain address is built.
                            addrText = (type == 1 || enumerate == null) ? null : enumerate.getNameAt(sheet, bRow, bCol, eRow, eCol);

                            if (addrText == null) { // for merge cell name
                                int i = 0;
                                while (i < mergeSize) {
                                    BasicRange range = (BasicRange)mergeCellV.get(i);
                                    if (range.getStartRow() == bRow && range.getStartColumn() == bCol && range.getEndRow() == eRow && range.getEndColumn() == eCol) {
                                        if (type == 1 || enumerate == null) {
                                            addrText = null;
                                        } else {
                                            addrText = enumerate.getNameAt(sheet, range.getStartRow(), range.getStartColumn(), range.getStartRow(), range.getStartColumn());
                                        }
                                        merge = true;
                                        break skip0;
                                    }
                                    i++;//merge
                                }
                            }else{
                                break skip;//name
                            }

                        } else { //multiple selections


                            for (int i = 0; i < mergeSize; i++) {
                                BasicRange range = (BasicRange)mergeCellV.get(i);
                                if (range.getStartRow() == bRow && range.getStartColumn() == bCol && range.getEndRow() == eRow && range.getEndColumn() == eCol) {
                                    merge = true;
                                    break skip0;
                                }
                            }
                        }
                    }

                }

                if (addrText == null || addrText.length() == 0) {
                    // A merged selection is addressed by its top-left cell alone. Otherwise rows
                    // 2..4 by columns 1..3 give width 3 and height 3.
                    int width = merge ? 1 : eCol - bCol + 1;
                    int height = merge ? 1 : eRow - bRow + 1;
                    boolean dataTableRcMode = DataTableUtil.dataTableRcMode;
                    addrText = SheetUtils.toAddressString(0, 0, bCol, bRow, width, height, dataTableRcMode, dataTableRcMode);
                }
            }
        }
    }

    /**
     * Returns the index of the first child shape whose name matches text, -1 if only the source
     * matches, and -2 if nothing does. Children are checked before the source.
     */
    private int getSelectedObjectType(ShapeObject source, String text) {
        int iType = -2;
        ShapeObject[] pvts = source.getObjects();
        if (pvts != null) {
            int size = pvts.length;
            for (int i = 0; i < size; i++) {
                if (SheetUtils.equalsSheetName(CommonUtil.getShapeName(pvts[i]), text)) {
                    return i;
                }
            }
        }

        if (SheetUtils.equalsSheetName(CommonUtil.getShapeName(source), text))
            iType = -1;

        return iType;
    }

    private boolean isAutoSumCell(Worksheet sheet, int r, int c, int recursion) {
        boolean sumFtest = false;
        Object value = sheet.getCellValue(r, c);
        String valueString = (value == null ? "" : value.toString());
        if (valueString == null || valueString.length() == 0)
            return recursion == 0;

        if (value instanceof SheetFormula) {
            SheetFormula formula = (SheetFormula) value;
            valueString = FormulaText.formulaToText(formula, sheet, r, c).trim();
        }

        if (valueString == null || valueString.length() < 6) // 至少五个字符为“=sum(”
            return false;


        // Both branches need isChooseSum. The SUM match is case-sensitive, while the SUBTOTAL
        // prefix is compared upper-cased. In both cases the text must end with ")".
        if (isChooseSum && valueString.indexOf("=SUM(") != -1) {
            if (!SheetUtils.equalsSheetName(valueString.substring(valueString.length() - 1), ")"))//没有)
                return false;//代表不是一个求和式
            // Keeps the argument list with its parentheses, so "=SUM(A1:A3)" becomes "(A1:A3)".
            // getRangeToken starts reading after that first character.
            valueString = valueString.substring(4, valueString.length());
            sumFtest = true;
        } else if (valueString != null && valueString.length() >= 11 && isChooseSum &&
                SheetUtils.equalsSheetName(valueString.substring(0, 10).toUpperCase(), "=SUBTOTAL(") && SheetUtils.equalsSheetName(valueString.substring(valueString.length() - 1), ")")) {
            // Drops the ten characters of "=SUBTOTAL(" plus two more, which assumes a one-digit
            // function number and its comma. For example, "=SUBTOTAL(9,A1:A3)" becomes "(A1:A3)",
            // the same shape the SUM branch produces.
            valueString = "(" + valueString.substring(12, valueString.length());
            sumFtest = true;
        }

        // The recursion value doubles as the getRangeToken type: 1 checks the row, and any other
        // positive value checks the column. A count of zero or less means the arguments are not
        // confined to that row or column.
        if (recursion > 0 && sumFtest && getRangeToken(valueString, r, c, sheet, recursion) <= 0) {
            sumFtest = false;
        }
        return sumFtest;
    }


    private String processSpecial(String text) {
        // Reuses the shared buffer, so calls must not overlap.
        buff.setLength(0);
        int i = 0;
        int l = text.length();

        while (i < l) {
            // Code points above 0xF000 are shifted down by 0xF000, so U+F041 becomes U+0041.
            // 0xF000 itself is kept.
            int t = text.codePointAt(i);
            if (t > 0XF000) t -= 0XF000;
            buff.append((char) t);
            i++;
        }

        return buff.toString();
    }

}
