/*
 * Drives the spreadsheet formula bar: one text area, held in a static field, mirrors the active
 * cell's in-cell editor, and the rest of the class keeps the two in step with the grid.
 * refreshBarStatus gathers enable and visibility masks, the address text and the cell text, then
 * pushes them through updateStatus into setFormulaEditorText. While a formula is being edited,
 * caretUpdate and selectFunctionParamt split the editor text at the caret into oldFront and
 * oldBack. changeSelectRange and the int[] form of addFunction then splice a reference picked on
 * the grid between those two halves. The Worksheet form of addFunction inserts automatic
 * functions: it either writes the formulas directly and returns the old and new selections for
 * undo, or returns a map that addFunction(String, boolean) turns into an open cell edit with a
 * proposed argument. showBracket, showFuntionTip and showFunctionNames add bracket highlighting,
 * parameter hints and a name completion list on top of that shared state.
 */
package emo.ss.beans.formulabar;

import emo.graphics.function.ShapeHandleUtil;

import emo.ss.model.copy.CopyHelper2;
import android.content.Context;

import app.editor.ShapeObject;
import app.editor2.CaretListener;
import doc.model.api.DocumentEvent;
import app.calc.function.FormulaText;
import app.util.AwManager;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.event.ActionListener;
import emo.commonkit.ShapeHelper;
import emo.commonkit.ReferenceParser;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import app.calc.function.RangeRef;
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
import android.view.View;
import android.view.ViewGroup;
import app.editor2.SelectionHandler;
import doc.model.api.Document2;
import app.formula.parser.ArrayStateResolver;
import app.sheet.keys.InCellEditor;
import app.ui.dialog.SheetDialog;
import com.android.java.awt.Dimension;
import com.android.java.awt.Rectangle;
import com.android.java.awt.event.ActionEvent;
import emo.commonkit.ArrayKit;
import emo.main.MainApp;
import emo.resource.object.LocalizationConstsObj;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.FunToken;
import emo.ss.calc.parser.token.RangeToken;
import emo.ss1.data.Formula;
import emo.simpletext.control.SimpleTextView;
import java.util.ArrayList;
import app.formula.parser.FormulaParser2;
import emo.commonobj.DCellAttr;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ss.autofilter.AutoFilterFunction;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.copy.RangePasteOperations;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss1.undo.UndoEdit;
import java.util.HashMap;
import android.view.KeyEvent;
import office.ui.labels.FormulaStrings;
import app.sheet.autofilter.FormulaTipView;
import doc.model.api.AttributeSet2;
import emo.commonkit.UndoHelper;
import emo.commonkit.number.FormulaParsingException;
import emo.doors.undo.EUndoManager;
import emo.interfaces.ss.CellEditorHost;
import emo.main.ApplicationPane;
import emo.simpletext.control.WordRange;
import emo.ss.model.event.ERangeEvent;
import emo.ss.model.undo.SSStateEdit;
import android.widget.EditText;
import android.widget.Spinner;
import com.android.java.awt.Point;
import emo.simpletext.control.TextInputConnection;
import emo.chart.model.ApplicationChart;
import emo.commonkit.font.FontUtil;
import emo.commonobj.AttrHelper;
import emo.commonobj.Picture;
import emo.interfacekit.table.TableCellUtil;
import emo.simpletext.control.TextControl;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.graphics.function.GraphicsMediator;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.ss.beans.select.SheetRangeSelection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Receives caret moves from the shared text area through caretUpdate, which the constructor
 * registers, and grid selection changes through changeSelectRange. Most public methods look up the
 * active SheetView through getTable on every call rather than keeping one.
 */
public class FormulaBar implements ActionListener, RangeChangeListener, CaretListener, FormulaBar2, AttributedObject {
    /**
     * Static, so every FormulaBar shares one text area. Each constructor replaces it, and dispose
     * closes it and sets it to null for all instances. setFormula and setFormulaBar write through
     * FormulaBar.formula, which makes that sharing explicit at the call site.
     */
    public static FTextArea formula;
    /**
     * Name completion list. It is built in the constructor and set to null by dispose, and the
     * private showFunctionNames rebuilds it on demand when it is null at that point.
     */
    private FunctionListPane funcListPane;
    /**
     * Filled by ArrayStateResolver.resolveFunctionTip inside showFuntionTip. Its first element is
     * read as the offset where the current function starts, and that offset positions the hint
     * under the function.
     */
    private IntList funcPos;

    /**
     * Gate for disPlayFormulaBorder(boolean): while it is false, border requests do nothing.
     * addFunction(String, boolean) clears it only around opening the cell editor, so the border is
     * applied once, at the end of that call.
     */
    private boolean isDisplay = true;
    private int FORMULA_HEIGHT = Theme.scaleDp(40);
    private FormulaBarViewInteractive formulaBarViewInteractive;

    /**
     * 为了传递计算后的地址字符串
     */
    private String addrText;

    boolean dFunction;
    private Context mContext;
    /**
     * Re-entrancy toggle shared by caretUpdate and changeSelectRange. caretUpdate flips it on
     * entry and back on exit. changeSelectRange sets it to true before rewriting the editor, so a
     * caret event raised by that rewrite flips it to false and skips the block that clears range
     * highlights and resets the formula-select flags.
     */
    private boolean flag;
    /**
     * Autocomplete text recorded by showSelectListPane when more than one completion matches.
     */
    private String text;
    /**
     * Bit mask that refreshBarStatus rebuilds from zero on each call and hands to setEnable
     * through updateStatus.
     */
    private int enable;
    /**
     * currentFuncNames holds the sorted completion names last given to funcListPane, or null when
     * no list is showing. The array is reused when the next match count is the same.
     */
    private String[] currentFuncNames, definedNames;

    /**
     * Cell text that updateStatus pushes to the bar. The scanning loops in getParamstring and in
     * the Worksheet form of addFunction also assign it, so after those calls it holds the text of
     * the last cell they examined.
     */
    private String formulaText;
    /**
     * Editor offsets of the cell text recorded by showSelectListPane. p0 is the cell's start
     * offset, and p1 is p0 plus the text length minus one, which leaves out the trailing end mark.
     */
    private long p0, p1;
    /**
     * Visibility mask. refreshBarStatus starts it at 0x32 and adds 0x04 and 0x08 while a cell that
     * holds neither a chart nor a picture is being edited.
     */
    private int visible;
    /**
     * Text length at the last bracket highlight, or -1 once that highlight has been cleared.
     * showBracket uses it to shift lastL when the text has grown or shrunk since.
     */
    private int lastTextLength;

    /**
     * While this is non-null, showFuntionTip shows no parameter hint.
     */
    public SheetDialog editFunction;
    /**
     * Snapshot of the input taken by showFunctionNames. insertFunctionName rebuilds the cell text
     * from it with funcNameStart and funcNameEnd, so all three must come from the same call.
     */
    private String editText;
    /**
     * When true, caretUpdate returns at once. It is set around programmatic text changes in
     * editingStopped and in setFormula(String, boolean), so those changes do not recompute
     * oldFront and oldBack.
     */
    private boolean eventFlag;
    public boolean fontInit;
    /**
     * funcNameEnd is the exclusive end of the name being completed and funcNameStart its first
     * character, both as offsets into editText.
     */
    private int funcNameEnd;
    private int funcNameStart;
    /**
     * Set by the Worksheet form of addFunction to whether the function is SUM. isAutoSumCell
     * recognizes existing SUM or SUBTOTAL formulas only while it is true, and the value persists
     * until the next addFunction call.
     */
    private boolean isChooseSum;
    private boolean isExtend;
    boolean isF2;
    /**
     * Colour the last highlighted bracket had before it was shaded. showBracket restores it on the
     * next call, and null means there is nothing to restore.
     */
    private Color lastFontColor;
    /**
     * lastL and lastR are the offsets of the last highlighted closing and opening bracket. 0 means
     * none, so a bracket at offset 0 is never restored.
     */
    private int lastL = 0;
    private int lastR = 0;
    /**
     * Parameter hint view, created lazily by getMessagePanel with whichever table is active at
     * that moment.
     */
    private FormulaTipView messagePanel;
    /**
     * True while the parameter hint is on screen; it is cleared whenever the panel is hidden.
     */
    private boolean messageShow;
    private boolean selectParam;
    private String selectRangeStr;
    boolean showFunction;
    /**
     * oldFront is the editor text before the caret or selection, and oldBack the text after it,
     * both without the trailing end mark. The splicing methods insert a reference between them.
     * editingStopped resets both to empty strings and dispose sets them to null.
     */
    private String oldFront = "";
    private String oldBack = "";
    /**
     * Reused by processSpecial and cleared at the start of each call, so that method must not run
     * twice at once.
     */
    private StringBuffer buff = new StringBuffer();
    /**
     * Set by updateRangeNameList.
     */
    boolean execute = true;
    /**
     * When false, addFunction(String, boolean) returns without doing anything.
     */
    boolean formulaBarEnable = true;
    boolean canProcessItemEvent = true;

    /**
     * Builds the shared text area as a formula editor with no auto-correct, then creates the
     * completion list and the view wrapper. The view wrapper receives this instance.
     */
    public FormulaBar(Context context) {
        mContext = context;
        // Base font: the fallback font at 18 dp converted to pixels. The same font is stored as
        // the origin font.
        Font font = new Font(FontDefaults.fallbackFontName, 0, Utils.dip2px(context, 18.0F));
        formula = new FTextArea(context, 600, 80, false);
        // Installs the text area's own input connection, or a new one when it has none yet (see
        // getInput).
        formula.installInput(getInput());
        formula.setFormulaEditor(true);
        // Detaches the text area's undo manager from its document, so typing in the bar records no
        // undo steps there.
        formula.getDocument().removeUndoListener(formula.getUndoManager());
        formula.setNeedAutoCorrect(false);
        formula.setFont(font);
        formula.setOriginFont(font);
        formula.setViewBackground(Color.WHITE);
        // Caret moves in the bar come back to caretUpdate.
        formula.addCaretListener(this);
        // Phones get a 10000-character limit, which setFormulaEditorText uses when comparing
        // texts. They also get a listener that resizes the bar view on attribute changes when the
        // view allows it.
        if (SystemConfig.PHONE) {
            formula.setLimit(10000);
            formula.addViewChangeListener(new TextChangeListener() {

                public void insertUpdate(DocumentEvent e) {

                }

                public void removeUpdate(DocumentEvent e) {

                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    // formulaBarViewInteractive is assigned only at the end of the constructor, so
                    // this listener needs no changedUpdate to arrive before then.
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
        // SystemConfig.PHONE picks the phone variant, and many later branches test the same flag
        // to choose a layout.
        formulaBarViewInteractive = SystemConfig.PHONE ? new PhoneFormulaBarViewInteractive(context,this) : new FormulaBarViewInteractive(context,this);
    }

    /**
     * Adds one BasicRange to vector and treats an end row or end column of -1 as equal to the
     * start. For example, start (3, 2) with end row -1 and end column 5 adds rows 3..3, columns
     * 2..5.
     */
    public static void addOneRange(Vector vector, CellReference rr) {
        int row1 = rr.startRow;
        int col1 = rr.startCol;
        int row2 = rr.endRow;
        int col2 = rr.endCol;
        if (row2 == -1)
            row2 = row1;
        if (col2 == -1)
            col2 = col1;

        BasicRange ref = new BasicRange(row1, col1, row2, col2);
        vector.add(ref);
    }

    /**
     * Decides whether an automatic formula placed at (autoSumR, autoSumC) has anything to sum.
     * With rc true the formula ends a row, and the cells on row autoSumR from col1 up to autoSumC
     * - 1 are checked. With rc false it ends a column, and the cells on column autoSumC from row1
     * up to autoSumR - 1 are checked. The first non-empty cell gives true. If every checked cell
     * is empty, or none is checked, the result is false. Merged cells can reject or accept
     * earlier.
     */
    private boolean canAutoSum(Worksheet sheet, int row1, int col1, int row2, int col2, int autoSumR, int autoSumC, boolean rc) {
        boolean ret = false;
        Object value = sheet.getCellValue(autoSumR, autoSumC);
        String valueString = (value != null ? value.toString() : null);

        BasicRange mergeRange = SheetLayoutUtil.findMergedRange(sheet, autoSumR, autoSumC);

        // Row case: a sum cell inside a merge that ends at col2 and spans more than one column is
        // rejected. A merge that starts at row1 in the sum column is accepted outright.
        if (rc) {
            if (mergeRange != null && mergeRange.getEndColumn() == col2) {
                if (mergeRange.getStartColumn() != mergeRange.getEndColumn()) {
                    return false;
                }
            }

            if (mergeRange != null && row1 == mergeRange.getStartRow() && autoSumC == mergeRange.getStartColumn()) {
                return true;
            }

            // blankRow walks columns here. Example: with col1 0, autoSumC 4, cells 0 and 1 empty
            // and cell 2 holding a value, the loop returns true at column 2.
            for (int blankRow = col1; blankRow < autoSumC; blankRow++) {
                value = sheet.getCellValue(autoSumR, blankRow);
                String tmpValue = (value == null ? "" : value.toString());
                BasicRange mergeRange2 = SheetLayoutUtil.findMergedRange(sheet, autoSumR, blankRow);
                // When the sum cell is merged, a scanned cell outside any merge is rejected if the
                // sum cell's merge reaches down to this row or below. A scanned cell in a merge is
                // rejected if that merge starts on a different row.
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
            // Column case: the mirror of the row case with rows and columns swapped. Here blankCol
            // walks rows.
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

    /**
     * Shows the error for key w10225, then calls isTouchHandled on the view and discards the
     * result.
     */
    public static void error(SheetView target) {
        String msgText = "w10225";
        AwManager.showErrorKey(msgText);
        target.isTouchHandled();
    }

    /**
     * Returns the row (rc true) or the column (rc false) of the first non-null cell found by
     * scanning the block row by row, left to right. If every cell is null it returns row1 or col1.
     * Example: for rows 2..5, columns 1..3, with the first value at (4, 1), rc true gives 4 and rc
     * false gives 1. rangeHaveSum and sameFirstLabel compare these results to tell whether two
     * ranges begin at the same first value.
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
     * True when c can start a formula and op is an operator or separator, ASCII or full-width,
     * that a reference may follow directly. '@' and full-width '@' give true whatever c is. The
     * list separator comes from TextUtil, so it follows the locale setting. The int[] form of
     * addFunction, selectFunctionParamt and showFunctionNames(boolean) use this test to decide
     * whether a reference can go at the caret without a '+'.
     */
    private boolean getFlag(char c, char op) {
        if (SheetLayoutUtil.isFormulaStart(c)) {
            if (op == '+' ||
                    op == '-' ||
                    op == '=' ||
                    op == '*' ||
                    op == '^' ||
                    op == '/' ||
                    op == '&' ||
                    op == TextUtil.getListSeparator().charAt(0) ||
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
     * Word-boundary test used by showHelp. ASCII punctuation, full-width '@' and the list
     * separator count as boundaries; letters, digits, '.' and spaces do not.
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
                c == '<' || c == TextUtil.getListSeparator().charAt(0) ||
                c == '>' || c == '?' ||
                c == '/') {
            return true;
        }
        return false;
    }


    /**
     * Picks what goes between the text before the caret and a newly selected reference: 0 for
     * nothing, '+', or the list separator. Parentheses are counted in every character except the
     * last; a mismatch means the caret is inside an argument list, so the separator is used.
     * Examples: "=SUM(" ends in a getFlag character and gives 0; "=A1" has balanced counts and
     * gives '+'; "=SUM(A1" has one '(' and no ')' in "=SUM(A", so it gives the separator. s must
     * not be empty; changeSelectRange passes "=" when oldFront is empty.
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
                return TextUtil.getListSeparator().charAt(0);
            }
            return '+';
        }
        if (getFlag(c)) return 0;

        if (l != j) {
            return TextUtil.getListSeparator().charAt(0);
        }
        return '+';
    }


    /**
     * Boundary test for the name being completed. In data-table RC mode the letters r, R, c and C
     * also end a name.
     */
    private boolean getRCFlag(char c) {
        return UndoHelper.isDataTableRcMode() ? getSepFlag(c) || c == 'r' || c == 'R' || c == 'c' || c == 'C' : getSepFlag(c);
    }


    /**
     * 按单个区域数得个数
     */
    private int getRangeToken(String s, int row, int col, Worksheet sheet, int type) {
        // Sheet names containing "(" or "," are not handled.
        int r = 0;
        // Counts the comma-separated arguments in s that are references lying in row row (type 1)
        // or column col (any other type). It returns 0 as soon as a parsed reference starts or
        // ends outside that row or column, and arguments that do not parse count nothing. s is
        // read from index 1, after its opening parenthesis, which is the form isAutoSumCell
        // prepares. Example with "(X,Y)": the first pass takes "X" from index 1 to the comma at 2,
        // the second takes "Y" from 3 to the ')' at 4, and position 5 then passes the end.
        int indx0, indx1, indx2, indx3;
        // indx0 is the end of the current argument, indx3 its start and indx2 the comma after it.
        // When no comma is left, indx0 falls back to the next ')'.
        indx0 = s.indexOf(",");
        indx3 = 1;
        for (int pos = 0; pos <= s.length() - 1; pos = indx3) {
            if (indx0 == -1) {
                indx0 = s.indexOf((int) ')', indx3);
                if (indx0 == -1) return r;
            }

            String range = s.substring(indx3, indx0);
            indx1 = range.indexOf((int) '(');
            if (indx1 != -1) {
                // skip past the closing parenthesis of the nested call
                indx0 = s.indexOf((int) ')', indx3 + indx1) + 1;
                indx2 = s.indexOf((int) ',', indx0);

            } else {
                indx0 = indx0 + 1;
                indx2 = s.indexOf((int) ',', indx0); //next comma
                // A reference counts only when its start row or column, and its end when one is
                // present, both lie on the given line. A start of -1 neither counts nor rejects.
                RangeRef rts = ReferenceParser.parseReference(range, sheet);
                if (rts != null) {
                    if (type == 1) {//行
                        if (rts.startRow == -1 || rts.startRow != row || (rts.endRow != -1 && rts.endRow != row)) {
                            if (rts.startRow != -1 && rts.startRow != row) return 0;
                            if (rts.endRow != -1 && rts.endRow != row) return 0;
                        } else {
                            r++;
                        }
                    } else {//列
                        if (rts.startCol == -1 || rts.startCol != col || (rts.endCol != -1 && rts.endCol != col)) {
                            if (rts.startCol != -1 && rts.startCol != col) return 0;
                            if (rts.endCol != -1 && rts.endCol != col) return 0;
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


    /**
     * Fills formulaText and addrText for the active cell. The cell text is blank when the sheet is
     * protected, the cell's view attribute is hidden and the value is a formula. For a single
     * selection the address is a defined name when type is not 1. Failing that, a selection that
     * exactly matches a merged range takes the name at the merge's top-left cell. Otherwise the
     * address is built from the selection's corners.
     */
    private void getSelectRangeInfo(SheetView ctr, SpreadsheetBook book, Worksheet sheet, Object value, int row, int col, int type) {

        formulaText = sheet.isProtected() && sheet.getViewAttribute(row, col).isHidden && value instanceof SheetFormula ? "" : SheetView.getCellText(book, sheet, row, col, value, sheet.getViewAttribute(row, col), false);
        int bRow, bCol, eRow, eCol;
        Vector vect = ctr.getSelectVector();


        Vector mergeCellV = sheet.getMergeVector();
        int mergeSize;
        if (mergeCellV == null)
            mergeSize = 0;
        else
            mergeSize = mergeCellV.size();

        // With several selections, the one containing (row, col) is chosen, searching from the
        // last; if none contains it, the last one is used. A null entry returns without touching
        // addrText.
        if (vect != null) { //selected objects
            int size = vect.size();
            if (size > 0) {
                int num = size - 1;
                boolean merge = false;
                // skip0 is left with merge set when the selection equals a merged range, and skip
                // is left when a defined name was found. Both jumps, like falling through, reach
                // the address fallback below, which keeps any non-empty name.
                skip0:{
                    skip:{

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

                            // No name is looked up for type 1 or when the book has no name
                            // function.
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

                // Fallback address from the top-left corner and the size. Example: rows 1..2,
                // columns 1..3 give width 3 and height 2, while a merged selection is passed as 1
                // by 1. The RC flag selects the data-table reference style for both axes.
                if (addrText == null || addrText.length() == 0) {
                    int width = merge ? 1 : eCol - bCol + 1;
                    int height = merge ? 1 : eRow - bRow + 1;
                    boolean dataTableRcMode = UndoHelper.dataTableRcMode;
                    addrText = SheetUtils.toAddressString(0, 0, bCol, bRow, width, height, dataTableRcMode, dataTableRcMode);
                }
            }
        }
    }

    /**
     * Matches text against the names of source's child objects first and returns the index of the
     * first match. If no child matches, it returns -1 when source's own name matches and -2
     * otherwise.
     */
    private int getSelectedObjectType(ShapeObject source, String text) {
        int iType = -2;
        ShapeObject[] pvts = source.getObjects();
        if (pvts != null) {
            int size = pvts.length;
            for (int i = 0; i < size; i++) {
                if (SheetUtils.equalsSheetName(ShapeHelper.getShapeName(pvts[i]), text)) {
                    return i;
                }
            }
        }

        if (SheetUtils.equalsSheetName(ShapeHelper.getShapeName(source), text))
            iType = -1;

        return iType;
    }

    /**
     * Tells whether a cell can take, or already holds, an automatic sum. An empty cell qualifies
     * only when recursion is 0. Otherwise the value's text, or the formula text for formulas, must
     * be an existing SUM or SUBTOTAL formula ending in ')', and those are recognized only while
     * isChooseSum is set; any other value gives false. With recursion 1 or 2, getRangeToken must
     * also find its references on this cell's row (1) or column (2).
     */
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


        // Drops the first four characters, so "=SUM(X)" becomes "(X)", the argument list with its
        // opening parenthesis. This branch tests with indexOf, so the text need not start with
        // "=SUM(".
        if (isChooseSum && valueString.indexOf("=SUM(") != -1) {
            if (!SheetUtils.equalsSheetName(valueString.substring(valueString.length() - 1), ")"))//没有)
                return false;//代表不是一个求和式
            valueString = valueString.substring(4, valueString.length());
            sumFtest = true;
        } else if (valueString != null && valueString.length() >= 11 && isChooseSum &&
                SheetUtils.equalsSheetName(valueString.substring(0, 10).toUpperCase(), "=SUBTOTAL(") && SheetUtils.equalsSheetName(valueString.substring(valueString.length() - 1), ")")) {
            // For SUBTOTAL, twelve characters are dropped and '(' is put back, so "=SUBTOTAL(9,X)"
            // becomes "(X)". That removes the ten characters of "=SUBTOTAL(" and two more, such as
            // a one-digit function number and its separator.
            valueString = "(" + valueString.substring(12, valueString.length());
            sumFtest = true;
        }

        // An existing sum is confirmed only when at least one of its references lies along the
        // required row or column.
        if (recursion > 0 && sumFtest && getRangeToken(valueString, r, c, sheet, recursion) <= 0) {
            sumFtest = false;
        }
        return sumFtest;
    }


    /**
     * Maps each code point above 0xF000 down by 0xF000 and keeps the others, so U+F041 becomes
     * U+0041. The index advances one char at a time, and each code point is cast to char.
     * setFormula(String, String) applies this for languages that FontUtil marks as special.
     */
    private String processSpecial(String text) {
        buff.setLength(0);
        int i = 0;
        int l = text.length();

        while (i < l) {
            int t = text.codePointAt(i);
            if (t > 0XF000) t -= 0XF000;
            buff.append((char) t);
            i++;
        }

        return buff.toString();
    }


    /**
     * Narrows the range a new SUM should cover by walking back from the end of the row or column
     * towards its first non-null value. It looks for a formula containing the function whose id is
     * at index 130 of FUNCTION_ID_ARRAY. If one is found, its references decide the result: the
     * range collapses to a single formula cell, or it starts just after the formula cell where the
     * match was found. Without such a formula the input range comes back unchanged. Callers read
     * r0/r1 (vertical) or c0/c1 (horizontal) as the argument bounds.
     */
    private BasicRange rangeHaveSum(Worksheet worksheet, int startRow, int startCol, int endRow, int endCol,
            boolean vertical) {
        int firstValueLabel = firstValueLabel(worksheet, startRow, startCol, endRow, endCol, vertical);
        int lastValueIndex = vertical ? endRow : endCol;
        Formula formula = null;
        // start is the last index of the line. While walking back, valueCount counts non-null
        // cells and lastValueIndex ends at the smallest index seen with a value.
        int start = vertical ? endRow : endCol;
        int valueCount = 0;
        boolean sumFound = false;
        boolean otherFunctionFound = false;
        boolean valueBetween = false;
        // walk back from the end of the range towards the first value label
        for (int index = start; index >= firstValueLabel; index--) {
            Object value;
            if (vertical) {
                value = worksheet.getCellValue(index, startCol);
            } else {
                value = worksheet.getCellValue(startRow, index);
            }
            if (value != null) {
                valueCount++;
                lastValueIndex = index;
            }
            if (value instanceof Formula) {
                Formula cellFormula = (Formula) value;
                CToken[] tokenArray = cellFormula.getTokenArray();
                // Tokens are scanned from the end of the formula. The first matching function
                // token sets sumFound, and any other function token after it sets
                // otherFunctionFound, which stops further reference checks.
                for (int tokenIndex = tokenArray.length - 1; tokenIndex >= 0; tokenIndex--) {
                    CToken cToken = tokenArray[tokenIndex];
                    if (cToken instanceof FunToken) {
                        short type = cToken.type;
                        if (type == LocalizationConstsObj.FUNCTION_ID_ARRAY[130]) {
                            sumFound = true;
                            continue;
                        }
                        // formula keeps the first formula met before any match that contains a
                        // different function token. It is the candidate cell when several values
                        // have been counted.
                        if (!sumFound && type != LocalizationConstsObj.FUNCTION_ID_ARRAY[130] && formula == null) {
                            formula = cellFormula;
                        }
                        if (sumFound && type != LocalizationConstsObj.FUNCTION_ID_ARRAY[130]) {
                            otherFunctionFound = true;
                        }
                    }
                    if (sumFound && !otherFunctionFound) {
                        if (cToken instanceof RangeToken) {
                            RangeToken rangeToken = (RangeToken) cToken;
                            // References whose first value differs from this range's are ignored.
                            if (firstValueLabel != firstValueLabel(worksheet, rangeToken.startRow, rangeToken.startCol,
                                    rangeToken.endRow, rangeToken.endCol, vertical)) {
                                continue;
                            }
                            // When this formula cell is the only value counted so far, the range
                            // collapses to it.
                            if (valueCount == 1) {
                                if (vertical) {
                                    endRow = cellFormula.row;
                                    startRow = endRow;
                                    break;
                                }
                                startCol = cellFormula.col;
                                endCol = startCol;
                                break;
                            }
                            if (valueCount <= 1) {
                                continue;
                            }
                            // With more values counted, the earlier formula is used only when no
                            // value lies strictly between the end of the range and it, and one of
                            // its own references starts at the same first value.
                            if (formula != null) {
                                int limit = vertical ? formula.row : formula.col;
                                for (int between = start; between > limit; between--) {
                                    if ((vertical ? worksheet.getCellValue(between, startCol)
                                            : worksheet.getCellValue(startRow, between)) != null) {
                                        valueBetween = true;
                                        break;
                                    }
                                }
                                if (!valueBetween && sameFirstLabel(worksheet, formula.getTokenArray(), firstValueLabel,
                                        vertical)) {
                                    if (vertical) {
                                        endRow = formula.row;
                                        startRow = endRow;
                                        break;
                                    }
                                    startCol = formula.col;
                                    endCol = startCol;
                                    break;
                                }
                            }
                            // Otherwise the range begins just after this formula cell: the row is
                            // set here for vertical ranges, and the column below for horizontal
                            // ones.
                            if (vertical) {
                                startRow = lastValueIndex + 1;
                                break;
                            }
                        } else {
                            // Single-cell references get the same treatment as ranges, tested as
                            // one-cell blocks.
                            if (!(cToken instanceof CellToken)) {
                                continue;
                            }
                            CellToken cellToken = (CellToken) cToken;
                            int row = cellToken.row;
                            short col = cellToken.col;
                            if (firstValueLabel != firstValueLabel(worksheet, row, col, row, col, vertical)) {
                                continue;
                            }
                            if (valueCount == 1) {
                                if (vertical) {
                                    endRow = cellFormula.row;
                                    startRow = endRow;
                                    break;
                                }
                                startCol = cellFormula.col;
                                endCol = startCol;
                                break;
                            }
                            if (valueCount <= 1) {
                                continue;
                            }
                            if (formula != null) {
                                int limit = vertical ? formula.row : formula.col;
                                for (int between = start; between > limit; between--) {
                                    if ((vertical ? worksheet.getCellValue(between, startCol)
                                            : worksheet.getCellValue(startRow, between)) != null) {
                                        valueBetween = true;
                                        break;
                                    }
                                }
                                if (!valueBetween && sameFirstLabel(worksheet, formula.getTokenArray(), firstValueLabel,
                                        vertical)) {
                                    if (vertical) {
                                        endRow = formula.row;
                                        startRow = endRow;
                                        break;
                                    }
                                    startCol = formula.col;
                                    endCol = startCol;
                                    break;
                                }
                            }
                            if (vertical) {
                                startRow = lastValueIndex + 1;
                                break;
                            }
                        }
                        startCol = lastValueIndex + 1;
                        break;
                    }
                }
            }
            // Only the formula where the match was found is examined; the walk ends there.
            if (sumFound) {
                break;
            }
        }
        return new BasicRange(startRow, startCol, endRow, endCol);
    }

    /**
     * True when a range or cell reference begins at the same first value as label. Only references
     * met while scanning tokens from the end, before a second function token is passed, are
     * considered.
     */
    private boolean sameFirstLabel(Worksheet worksheet, CToken[] tokens, int label, boolean vertical) {
        int functionCount = 0;
        for (int index = tokens.length - 1; index >= 0; index--) {
            if (tokens[index] instanceof FunToken) {
                functionCount++;
            } else if (functionCount <= 1) {
                CToken cToken = tokens[index];
                if (cToken instanceof RangeToken) {
                    RangeToken rangeToken = (RangeToken) cToken;
                    if (label == firstValueLabel(worksheet, rangeToken.startRow, rangeToken.startCol,
                            rangeToken.endRow, rangeToken.endCol, vertical)) {
                        return true;
                    }
                } else if (cToken instanceof CellToken) {
                    CellToken cellToken = (CellToken) cToken;
                    int row = cellToken.row;
                    short col = cellToken.col;
                    if (label == firstValueLabel(worksheet, row, col, row, col, vertical)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void selectRangeOrObject(SheetView sheetView, String target) {
    }

    // resets the text attributes and shows the brackets at the given offsets in bold
    private void showBracketBold(SimpleTextView simpleTextView, long offset, int openBracket, int closeBracket) {
        // The bar's own text area is skipped, because showBracket shades it directly.
        if (simpleTextView == formula) {
            return;
        }
        // All text from offset onward is reset to no shading, not bold, black. An open or close
        // offset of 0 is taken as absent, so a bracket at offset 0 is never bolded.
        int length = simpleTextView.getText().length();
        Document2 document = simpleTextView.getDocument();
        STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
        ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
        short[] shading = attributeStyleManager.setShadingIndex(0,
                attributeStyleManager.setShadingForeground((Color) null,
                attributeStyleManager.setShadingBackground((Color) null, new short[0])));
        attributeStyleManager.setBold(eSimpleAttributeSet, false);
        attributeStyleManager.setCharShading(eSimpleAttributeSet, shading);
        attributeStyleManager.setFontColor(eSimpleAttributeSet, Color.BLACK);
        document.setLeafAttributes(offset, length, eSimpleAttributeSet);
        attributeStyleManager.setBold(eSimpleAttributeSet, true);
        if (openBracket != 0) {
            document.setLeafAttributes(((long) openBracket) + offset, 1, eSimpleAttributeSet);
        }
        if (closeBracket != 0) {
            document.setLeafAttributes(offset + ((long) closeBracket), 1, eSimpleAttributeSet);
        }
        simpleTextView.startViewEvent();
    }

    private void showFunctionDialog(Worksheet worksheet, String text, int offset) {

    }

    /**
     * Shows the completion list for the name that ends at end. It scans back from end - 1 to the
     * nearest getRCFlag boundary, and the name is the text after that boundary. Example: "=SU"
     * with end 3 stops at '=' at 0, so the name is "SU" and funcNameStart is 1; a scan that
     * reaches index 0 without a boundary also starts the name at 1. Matching is a prefix test
     * against FUNCTION_NAME_ARRAY after upper-casing. Returns true when the list is shown;
     * otherwise it hides the list and clears currentFuncNames.
     */
    private boolean showFunctionNames(SheetView sheetView, String input, int end, SimpleTextView simpleTextView,
            InCellEditor inCellEditor) {

        int pos = end - 1;
        // An end of 0, or one past the text, only hides the list.
        if (pos < 0 || pos >= input.length()) {
            FunctionListPane maiListPane = funcListPane;
            if (maiListPane != null) {
                maiListPane.hideFunctions();
            }
            currentFuncNames = null;
            return false;
        }
        char charAt = input.charAt(pos);
        // scan back to the start of the name being typed
        while (true) {
            if (getRCFlag(charAt)) {
                break;
            }
            if (pos <= 0) {
                break;
            }
            pos--;
            charAt = input.charAt(pos);
        }
        // pos stays at end - 1 when the character before the caret is a boundary or sits at index
        // 0; in that case no name is being typed.
        if (pos < end - 1) {
            editText = input;
            int nameStart = pos + 1;
            funcNameStart = nameStart;
            funcNameEnd = end;
            String upperCase = input.substring(nameStart, end).toUpperCase();
            String[] functionNames = LocalizationConstsObj.FUNCTION_NAME_ARRAY;
            int length = functionNames.length;
            ArrayList<String> arrayList = new ArrayList<>();
            for (int index = 0; index < length; index++) {
                if (functionNames[index].indexOf(upperCase) == 0) {
                    arrayList.add(functionNames[index]);
                }
            }

            if (arrayList.size() > 0) {
                int listX;
                int listY;
                if (funcListPane == null) {
                    funcListPane = new FunctionListPane(sheetView.getContext(), this);
                }
                if (currentFuncNames == null || currentFuncNames.length != arrayList.size()) {
                    currentFuncNames = new String[arrayList.size()];
                }
                arrayList.toArray(currentFuncNames);
                ArrayKit.sort(currentFuncNames);
                funcListPane.initFunctions(currentFuncNames);
                // The list is measured unconstrained so its height can be fixed in its layout
                // params before it is placed.
                funcListPane.getView().measure(0, 0);
                funcListPane.getView().getLayoutParams().height = funcListPane.getView().getMeasuredHeight();
                // In formula-edit mode the list sits 5 dp below the bar's text area, at the name's
                // start. Otherwise it follows the caret inside the bar's parent view, and on
                // phones it opens above that parent, moved down past its own top padding plus 3
                // dp.
                if (sheetView.getSsMainControl().isFormulaEdit()) {
                    int x = formula.modelToView(nameStart, false).x;
                    int[] location = new int[2];
                    formula.getLocationOnScreen(location);
                    listX = x + location[0];
                    listY = location[1] + formula.getHeight() + Theme.scaleDp(5);
                } else {
                    View view = formulaBarViewInteractive.getView();
                    Rectangle modelToView = formula.modelToView(formula.getCaretPosition(), false);
                    listX = ((int) ((ViewGroup) view.getParent()).getX()) + modelToView.x;
                    int y = ((int) ((ViewGroup) view.getParent()).getY()) + modelToView.y;
                    listY = y + modelToView.height;
                    if (SystemConfig.PHONE) {
                        // on phones the list opens above the formula bar
                        listY = (((int) ((ViewGroup) view.getParent()).getY()) - funcListPane.getView().getLayoutParams().height) + (funcListPane.getView().getPaddingTop());
                        listY += Theme.scaleDp(3);
                    }

                }
                // Negative positions are clamped to 0. Off phones the top padding is subtracted,
                // so the list's content lines up with the computed y.
                int showX = listX;
                int showY = listY;
                if (listY < 0) {
                    showY = 0;
                }
                if (showX < 0) {
                    showX = 0;
                }
                if (!SystemConfig.PHONE) {
                    showY -= funcListPane.getView().getPaddingTop();
                }
                funcListPane.showFunctions(showX, showY, false);
                return true;

            }
            FunctionListPane maiListPane2 = funcListPane;
            if (maiListPane2 != null) {
                maiListPane2.hideFunctions();
            }
        } else {
            FunctionListPane maiListPane3 = funcListPane;
            if (maiListPane3 != null) {
                maiListPane3.hideFunctions();
            }
        }
        currentFuncNames = null;
        return false;
    }

    /**
     * Shows the parameter hint for the function around offset. No hint is shown when the resolver
     * finds none, when the bar text before offset is empty or "=", or when the caret sits right
     * after a ')' at the very end. Offset 0 gives an empty prefix, so the character before it is
     * never read. While editFunction is set, nothing changes at all.
     */
    private void showFuntionTip(SheetView sheetView, String input, int offset, SimpleTextView simpleTextView,
            InCellEditor inCellEditor) {
        if (funcPos == null) {
            funcPos = new IntList();
        }
        String[] tips = ArrayStateResolver.resolveFunctionTip(input, funcPos, offset, sheetView.getActiveSheet());
        if (tips == null || formula.getText().substring(0, offset).equalsIgnoreCase("") || formula.getText().substring(0, offset).equalsIgnoreCase("=") || (formula.getText().charAt(offset - 1) == ')' && offset == formula.getText().length())) {
            getMessagePanel().hide(false);
            messageShow = false;
            getMessagePanel().setDrag(false);
        } else if (sheetView != null && editFunction == null) {
            sheetView.getActiveSheet();
            sheetView.getActiveSheet().getActiveRow();
            sheetView.getActiveSheet().getActiveColumn();
            int locationX = -1;
            int locationY = -1;
            if (getMessagePanel().isDragging()) {
                // keep the position the hint was dragged to
                locationX = getMessagePanel().getLocationX();
                locationY = getMessagePanel().getLocationY();
            } else if (offset - 1 < 0 || offset - 1 >= input.length()) {
                return;
            } else {
                // The hint is anchored at the function's start. In formula-edit mode it sits under
                // the bar's text area; otherwise it uses that offset in the cell editor plus the
                // container's x. The bar height falls back to the bottom of the caret rectangle
                // while the view has not been laid out yet.
                int functionStart = funcPos.get(0);
                int[] location = new int[2];
                if (sheetView.getSsMainControl().isFormulaEdit()) {
                    locationX = formula.modelToView(functionStart, false).x;
                    formula.getLocationOnScreen(location);
                    int screenX = locationX + location[0];
                    locationY = location[1] + formula.getHeight() + Theme.scaleDp(5);
                    locationX = screenX;
                } else {
                    Rectangle modelToView = simpleTextView.modelToView(inCellEditor.getStartOffset() + functionStart, false);
                    int caretX = modelToView.x;
                    View formulaContainerView = formulaBarViewInteractive.getFormulaContainerView();
                    View view = formulaBarViewInteractive.getView();
                    int barHeight = view.getHeight() == 0 ? modelToView.y + modelToView.height : view.getHeight();
                    locationX = ((int) formulaContainerView.getX()) + caretX;
                    int y = ((int) ((ViewGroup) view.getParent()).getY()) + barHeight;
                    locationY = SystemConfig.PHONE ? y - barHeight : y;
                }
            }
            Dimension screenSize = MainApp.getInstance().getScreenSize();
            Rectangle rectangle = new Rectangle(0, 0, screenSize.width, screenSize.height);
            // The hint may use the width from its x to the right edge of the screen, less both
            // paddings.
            int availableWidth = (screenSize.width - locationX) - getMessagePanel().getPaddingLeft();
            getMessagePanel().setMaxWidth(availableWidth - getMessagePanel().getPaddingRight());
            getMessagePanel().setTitle(null);
            getMessagePanel().showFormulaHint(sheetView, tips, funcPos, 2);
            sheetView.getRegionStartRow(sheetView.getActiveRegionViewID());
            sheetView.getRegionStartColumn(sheetView.getActiveRegionViewID());
            sheetView.getRowEdge(sheetView.getActiveRegionViewID());
            sheetView.getColumnEdge(sheetView.getActiveRegionViewID());
            if (SystemConfig.PHONE) {
                // on phones the hint is shown above the given position
                getMessagePanel().measure(0, 0);
                // The panel is lifted by its measured height, then moved back down by both
                // paddings and 3 dp.
                locationY -= getMessagePanel().getMeasuredHeight();
                locationY += getMessagePanel().getPaddingTop();
                locationY += getMessagePanel().getPaddingBottom();
                locationY += Theme.scaleDp(3);
            }
            getMessagePanel().showAt(locationX, locationY, rectangle);
            messageShow = true;
            getMessagePanel().refresh();
        }
    }

    /**
     * Scans left from the caret, then right from it, over the normalized text, and stops at
     * getFlag1 boundaries. Returns at once when the text area has no caret.
     */
    private void showHelp() {
        SelectionHandler activCaret = formula.getCaret();
        if (activCaret == null) {
            return;
        }
        int focusOffset = (int) activCaret.getFocusOffset();
        int length = formula.getText().length();
        String normalized = TextUtil.normalize(formula.getText());
        String str = "";
        int index = focusOffset;
        // collect the word around the caret
        while (index > 0) {
            String substring = normalized.substring(index - 1, index);
            char charAt = substring.charAt(0);
            if (!getFlag1(charAt)) {
                str = substring + str;
                index--;
            } else {
                int forward = focusOffset;
                while (forward < length) {
                    String substring2 = normalized.substring(forward, forward + 1);
                    char charAt2 = substring2.charAt(0);
                    if (!getFlag1(charAt2)) {
                        str = str + substring2;
                        forward++;
                    } else {
                        str.trim().length();
                        return;
                    }
                }
                str.trim().length();
                return;
            }
        }
        int forward = focusOffset;
        while (forward < length) {
            String substring3 = normalized.substring(forward, forward + 1);
            char charAt3 = substring3.charAt(0);
            if (!getFlag1(charAt3)) {
                str = str + substring3;
                forward++;
            } else {
                str.trim().length();
                return;
            }
        }
        str.trim().length();
    }

    /**
     * Pushes the state that refreshBarStatus gathered; obj and sheetView are not read.
     * setFormulaEditorText ignores null and leaves the text area alone when its text already
     * matches.
     */
    private void updateStatus(Object obj, SheetView sheetView) {
        setVisible(visible);
        setEnable(enable);
        setAddrText(addrText);
        setFormulaEditorText(formulaText);

    }

    @Override
    public void actionPerformed(ActionEvent event) {

    }

	/**
	 * Inserts an automatic function over the current selection on every selected sheet. When every
	 * range can take results directly, it writes them and returns {old selection, new selection}.
	 * When a range needs the user's input, it stops and returns a map: the cell to edit
	 * ("editRow", "editCol"), the head text ("fName"), a proposed argument ("address"), the range
	 * to highlight ("dashedRange") and the last range ("lastRange"). A blocked write returns the
	 * error key string w10203. compoundEdit may be null to skip undo recording.
	 */
	public Object addFunction(Worksheet sh, String functionName,
								 ECompoundEdit compoundEdit) {
		// Bit 4 is added to the change-format flags only when edits are being recorded.
		int op = compoundEdit != null ? 4 : 0;
		SpreadsheetBook book = sh.getBook();
		// The book's reset flag is cleared for the duration. It is put back before every return
		// and when an exception escapes.
		boolean signal = book.getResetFlag();
		book.resetFlag(false);

		int id[] = book.getSelectID();
		AutoFilterFunction autoFilter = (AutoFilterFunction) sh.getFunction(5);
		// SUM becomes SUBTOTAL with 9 when the sheet's auto filter has filter doors; other
		// functions keep their own name, so "MAX" gives "=MAX(".
		String headStr = autoFilter == null || !autoFilter.hasFilterDoors() || !SheetUtils.equalsSheetName(functionName, "SUM")
				? "=" + functionName + "("
				: "=SUBTOTAL(9,";

		boolean isSum = SheetUtils.equalsSheetName(functionName, "SUM");
		isChooseSum = isSum;

		// Merged ranges are taken out of the selection first. oldvec and ranges both come from
		// SheetUtils.deepCopy: oldvec is returned as the selection before the change, and ranges
		// is edited into the selection after it.
		Vector<BasicRange> newSelectedVector = SheetUtils.excludeMergedRanges(sh, book.getSelectVector());

		Vector<BasicRange> oldvec = (Vector<BasicRange>) SheetUtils.deepCopy(newSelectedVector);
		Vector<BasicRange> ranges = (Vector<BasicRange>) SheetUtils.deepCopy(newSelectedVector);
		Vector<BasicRange> addRanges = new Vector<BasicRange>();
		Object cellContent = null;
		int rangeCount = newSelectedVector.size();
		boolean allEmpty = false;

		BasicRange range = null;
		boolean handled = false;
		try {
			for (int i = 0; i < rangeCount; i++) {
				range = newSelectedVector.get(i);
				int startRow = range.getStartRow();
				int startColumn = range.getStartColumn();
				int endRow = range.getEndRow();
				int endColumn = range.getEndColumn();

				// these cases end the loop and are answered with a proposed range below
				if (SheetUtils.equalsSheetName(functionName, "RANGE")) {
					handled = true;
					break;
				}

				if (rangeCount == 1 && ((startRow == endRow && startColumn == endColumn)
						|| SheetLayoutUtil.selectionIntersectsMerge(sh))) {
					handled = true;
					break;
				}

				// 65535 and 16383 are the row and column limits this method uses throughout. A
				// range that reaches either edge is left to the user.
				if (endRow == 65535 || endColumn == 16383) {
					handled = true;
					break;
				}

				// allEmpty turns false at the first cell with non-empty text.
				allEmpty = true;
				for (int row = startRow; row <= endRow; row++) {
					for (int col = startColumn; col <= endColumn; col++) {
						Object Content = sh.getCellValue(row, col);
						String strContent = Content == null ? "" : Content.toString();
						if (strContent == null || strContent.length() == 0) {
							continue;
						}
						allEmpty = false;
						break;
					}
					if (!allEmpty) {
						break;
					}
				}

				if (allEmpty) {
					// An empty range is filled directly when there are several ranges, or when the
					// single range is one row or one column but not both (the XOR). A 1 x 5 range
					// passes this test and a 3 x 3 block does not. getParamstring proposes the
					// formula for the range's top-left cell, and an empty proposal hands the range
					// to the user instead.
					if (rangeCount != 1 || ((endRow == startRow) ^ (endColumn == startColumn))) {
						String paramstring = getParamstring(sh, startRow, startColumn, startRow, startColumn, isSum);
						if (!"".equals(paramstring)) {
							// Sheets are visited from the last selected id to the first.
							for (int j = id.length; j-- > 0;) {
								Worksheet currentSheet = book.getSheet(id[j]);
								if (currentSheet != null) {
									// The formula is parsed for the top-left cell. Its parsed cell
									// attributes are applied to the whole range, and pasteRange
									// copies the value across the range anchored at that cell.
									Object val = FormulaParser2.parse(headStr + paramstring + ")", currentSheet,
											startRow, startColumn);
									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(startRow, startColumn, endRow,
												endColumn, cell, op | 0x401);
										if (compoundEdit != null) {
											compoundEdit.addEdit(ue);
										}
									}
									if (compoundEdit != null) {
										compoundEdit.addEdit(new UndoEdit.RangeContentEdit(currentSheet, startRow,
												startColumn, endRow, endColumn));
									}
									UndoEdit2 fillEdit = RangePasteOperations.pasteRange(book, currentSheet, val, cell, startRow,
											startColumn, endRow, endColumn, startRow, startColumn);
									if (fillEdit == null) {
										// A failed fill skips the bookkeeping below for this sheet
										// only.
										continue;
									}
									if (compoundEdit != null) {
										compoundEdit.addEdit(fillEdit);
									}
								}
								addRanges.add(new BasicRange(startRow, startColumn, endRow, endColumn));
								Recalculator.onRangeChangedFlag(book, book.getSheet(id[j]), startRow, startColumn,
										endRow, endColumn, true);
								PasteLinkHelper.updateLinkRange(book, currentSheet, startRow, startColumn,
										endRow - startRow + 1, endColumn - startColumn + 1, true);
							}
							// This range is finished; the loop moves on to the next one.
							continue;
						}
					}
					handled = true;
					break;
				}

				int oldEndRow;
				boolean check;
				boolean hasRowBelow;
				// Multi-row ranges first look for a place for column results, either in the last
				// row or below it.
				if (startRow < endRow) {
					boolean skip = true;
					for (int row = startRow; row <= endRow; row++) {
						if (!isAutoSumCell(sh, row, startColumn, 0)) {
							skip = false;
							break;
						}
					}
					// A single column whose cells are all sum candidates, and whose last cell
					// already holds a SUM with references on its own row, is handed to the user
					// with allEmpty set.
					if (startColumn == endColumn && skip && isAutoSumCell(sh, endRow, startColumn, 1) && isSum) {
						allEmpty = true;
						handled = true;
						break;
					}
					// check whether the last row can take the sums, else look for a free row below
					int checkRow = endRow;
					check = true;
					hasRowBelow = true;
					// check stays true while every last-row cell is a sum candidate; for functions
					// other than SUM, any non-null cell rules the row out. From the first failing
					// column on, checkRow moves down until the next row's cell is a candidate. It
					// never moves back up, so it ends at the lowest row reached over all columns.
					// Example: rows 0..3 with numbers in row 3 and row 4 empty stop at checkRow 3,
					// so results go in row 4; an empty row 3 keeps check true, and results go in
					// row 3.
					for (int col = startColumn; col <= endColumn; col++) {
						if (check) {
							if (!isSum && sh.getCellValue(checkRow, col) != null) {
								check = false;
							} else {
								check = isAutoSumCell(sh, checkRow, col, 0);
							}
						}
						if (!check) {
							while (checkRow < 65535 && !isAutoSumCell(sh, checkRow + 1, col, 0)) {
								checkRow++;
							}
							// Reaching row 65535 means there is no free row below.
							hasRowBelow = checkRow < 65535;
						}
					}
					oldEndRow = endRow;
					// endRow becomes checkRow: unchanged when check holds, otherwise the row just
					// above the free row. oldEndRow keeps the selection's own last row.
					endRow = checkRow;
				} else {
					oldEndRow = endRow;
					check = false;
					hasRowBelow = false;
				}

				int oldEndColumn;
				boolean isAutoSum;
				boolean hasColumnRight;
				// Multi-column ranges do the same along the last column. The rightward search runs
				// only when neither the last row nor a row below was usable.
				if (startColumn < endColumn) {
					boolean islineSum = true;
					for (int col = startColumn; col <= endColumn; col++) {
						if (!isAutoSumCell(sh, startRow, col, 0)) {
							islineSum = false;
							break;
						}
					}
					// A single row that already ends in a SUM with references in its own column is
					// handed to the user.
					if (startRow == endRow && islineSum
							&& isAutoSumCell(sh, startRow, endColumn, 2)
							&& isSum) {
						allEmpty = true;
						handled = true;
						break;
					}
					// check whether the last column can take the sums, else look for a free column on the right
					oldEndColumn = endColumn;
					isAutoSum = true;
					hasColumnRight = true;
					for (int row = startRow; row <= endRow; row++) {
						if (isAutoSum) {
							if (!isSum && sh.getCellValue(row, endColumn) != null) {
								isAutoSum = false;
							} else {
								isAutoSum = isAutoSumCell(sh, row, endColumn, 0);
							}
						}
						if (!isAutoSum && !check && !hasRowBelow) {
							while (endColumn < 16383 && !isAutoSumCell(sh, row, endColumn + 1, 0)) {
								endColumn++;
							}
							hasColumnRight = endColumn < 16383;
						}
					}
				} else {
					oldEndColumn = endColumn;
					isAutoSum = false;
					hasColumnRight = false;
				}

				// Results in the last row take an argument running from startRow to the row above
				// them. canAutoSum is tested on the active sheet, and the formula is written to
				// each selected sheet. For SUM, rangeHaveSum may shorten the argument so that it
				// does not include an earlier sum.
				if (check && !isAutoSum) {
					// sums in the last row of the selection
					for (int j = id.length; j-- > 0;) {
						Worksheet currentSheet = book.getSheet(id[j]);
						if (currentSheet != null) {
							for (int column = startColumn; column <= endColumn; column++) {
								if (canAutoSum(sh, startRow, startColumn, endRow, endColumn, endRow,
										column, false)) {
									int lastSumRow;
									int endrow1 = endRow - 1;
									if (isSum) {
										BasicRange beforeRange = rangeHaveSum(currentSheet, startRow,
												column, endrow1, column, true);
										lastSumRow = beforeRange.r0();
										endrow1 = beforeRange.r1();
									} else {
										lastSumRow = startRow;
									}

									String cellRef = SheetUtils.toRangeRef(lastSumRow, column, endrow1, column);
									Object sumValue;

									try {
										// A parse failure writes null to the cell instead of
										// stopping the call.
										sumValue = FormulaParser2.parse(headStr + cellRef + ")", currentSheet, endRow, column);
									} catch (Exception ignored) {
										sumValue = null;
									}

									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(endRow, column, endRow,
												column, cell, op | 0x401);
										if (compoundEdit != null){
											compoundEdit.addEdit(ue);
										}
									}

									// A cell of range type 2 ends the whole operation with the
									// error key; cells already written in this call stay written.
									if (MultiCalculationSupport.getRangeType(book, endRow, column) == 2) {
										AwManager.showErrorKey("w10203");
										book.resetFlag(signal);
										return "w10203";
									}
									currentSheet.setCellValue(endRow, column, sumValue, compoundEdit);
								}
							}
						}
						// Bookkeeping for the finished row: the range is recorded, marked for
						// recalculation and passed to the link update.
						addRanges.add(new BasicRange(endRow, startColumn, endRow, endColumn));
						Recalculator.onRangeChangedFlag(book, book.getSheet(id[j]), endRow, startColumn, endRow, endColumn, true);
						PasteLinkHelper.updateLinkRange(book, currentSheet, endRow, startColumn, 1,
								endColumn - startColumn + 1, true);
					}
				} else if (isAutoSum && !check) {
					// sums in the last column of the selection
					for (int j = id.length; j-- > 0;) {
						// Mirror of the previous case for the last column; rows run to oldEndRow,
						// the selection's own last row.
						Worksheet currentSheet = book.getSheet(id[j]);
						if (currentSheet != null) {
							for (int row = startRow; row <= oldEndRow; row++) {
								if (canAutoSum(sh, startRow, startColumn, endRow, endColumn, row,
										endColumn, true)) {
									int lastSumColumn;
									int endcolumn1 = endColumn - 1;

									// For SUM, rangeHaveSum may narrow the argument along the row.
									// For other functions it runs from startColumn to the column
									// left of the result.
									if (isSum) {
										BasicRange beforeRange = rangeHaveSum(currentSheet, row, startColumn,
												row, endcolumn1, false);
										lastSumColumn = beforeRange.c0();
										endcolumn1 = beforeRange.c1();
									} else {
										lastSumColumn = startColumn;
									}
									String cellRef = SheetUtils.toRangeRef(row, lastSumColumn, row, endcolumn1);
									Object sumValue;

									try {
										sumValue = FormulaParser2.parse(headStr + cellRef + ")", currentSheet, row, endColumn);
									} catch (Exception ignored) {
										sumValue = null;
									}
									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(row, endColumn, row,
												endColumn, cell, op | 0x401);
										if (compoundEdit != null){
											compoundEdit.addEdit(ue);
										}
									}
									if (MultiCalculationSupport.getRangeType(book, row, endColumn) == 2) {
										AwManager.showErrorKey("w10203");
										book.resetFlag(signal);
										return "w10203";
									}
									currentSheet.setCellValue(row, endColumn, sumValue, compoundEdit);
								}
							}
						}
						addRanges.add(new BasicRange(startRow, endColumn, endRow, endColumn));
						Recalculator.onRangeChangedFlag(book, book.getSheet(id[j]), startRow, endColumn, endRow, endColumn, true);
						PasteLinkHelper.updateLinkRange(book, currentSheet, startRow, endColumn,
								endRow - startRow + 1, 1, true);
					}
				} else if (check && isAutoSum) {
					// sums in both the last row and the last column
					for (int j = id.length; j-- > 0;) {
						Worksheet currentSheet = book.getSheet(id[j]);
						if (currentSheet != null) {
							// Here arguments span the whole range without rangeHaveSum narrowing.
							// The column pass runs second, so when both tests pass, the corner
							// cell ends up holding the sum of its row.
							for (int column = startColumn; column <= endColumn; column++) {
								if (canAutoSum(sh, startRow, startColumn, endRow, endColumn, endRow, column,
										false)) {
									String cellRef = SheetUtils.toRangeRef(startRow, column, endRow - 1, column);
									Object sumValue;

									try {
										sumValue = FormulaParser2.parse(headStr + cellRef + ")", currentSheet, endRow, column);
									} catch (Exception ignored) {
										sumValue = null;
									}
									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(endRow, column,
												endRow, column, cell, op | 0x401);
										if (compoundEdit != null){
											compoundEdit.addEdit(ue);
										}
									}
									if (MultiCalculationSupport.getRangeType(book, endRow, column) == 2) {
										AwManager.showErrorKey("w10203");
										book.resetFlag(signal);
										return "w10203";
									}
									currentSheet.setCellValue(endRow, column, sumValue, compoundEdit);
								}
							}

							addRanges.add(new BasicRange(startRow, startColumn, endRow, endColumn));
							Recalculator.onRangeChangedFlag(book, book.getSheet(id[j]), endRow, startColumn, endRow, endColumn, true);
							PasteLinkHelper.updateLinkRange(book, currentSheet, endRow, startColumn, 1, endColumn - startColumn + 1, true);
							// Second pass: results down the last column, each over the cells to
							// its left.
							for (int row = startRow; row <= endRow; row++) {
								if (canAutoSum(sh, startRow, startColumn, endRow, endColumn, row, endColumn,
										true)) {
									String cellRef = SheetUtils.toRangeRef(row, startColumn, row, endColumn - 1);
									Object sumValue = null;

									try {
										sumValue = FormulaParser2.parse(headStr + cellRef + ")", currentSheet, row, endColumn);
									} catch (Exception ignored) {

									}
									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(row, endColumn,
												row, endColumn, cell, op | 0x401);
										if (compoundEdit != null){
											compoundEdit.addEdit(ue);
										}
									}
									if (MultiCalculationSupport.getRangeType(book, row, endColumn) == 2) {
										AwManager.showErrorKey("w10203");
										book.resetFlag(signal);
										return "w10203";
									}
									currentSheet.setCellValue(row, endColumn, sumValue,
											compoundEdit);
								}
							}

							addRanges.add(new BasicRange(startRow, endColumn, endRow, endColumn));
							Recalculator.onRangeChangedFlag(book, book.getSheet(id[j]), startRow, endColumn, endRow, endColumn, true);
							PasteLinkHelper.updateLinkRange(book, currentSheet, startRow, endColumn, endRow - startRow + 1, 1, true);
						}
					}
				} else if (!check && hasRowBelow) {
					// sums in the free row below the selection
					int sumRow = endRow + 1;
					// endRow is moved to the free row inside the sheet loop, so the selection
					// update after this chain sees the new value.
					for (int j = id.length; j-- > 0;) {
						Worksheet currentSheet = book.getSheet(id[j]);
						Worksheet[] sheets = new Worksheet[] { currentSheet };
						if (currentSheet != null) {
							endRow = sumRow;
							for (int column = startColumn; column <= endColumn; column++) {
								if (canAutoSum(sh, startRow, startColumn, endRow, endColumn, endRow, column,
										false)) {
									int tempLineEndRow = oldEndRow;
									// Hidden rows at the bottom of the original range are left out
									// of the argument: if the last row is hidden and the one above
									// is not, the argument ends one row earlier.
									while (sh.isRowHide(tempLineEndRow)) {
										tempLineEndRow--;
									}
									int lastSumRow;
									if (isSum) {
										BasicRange beforeRange = rangeHaveSum(currentSheet, startRow, column,
												tempLineEndRow, column, true);
										lastSumRow = beforeRange.r0();
										tempLineEndRow = beforeRange.r1();
									} else {
										lastSumRow = startRow;
									}
									String cellRef = SheetUtils.toRangeRef(lastSumRow, column, tempLineEndRow, column);
									Object val;

									try {
										val = FormulaParser2.parse(headStr + cellRef + ")", currentSheet, endRow, column);
									} catch (Exception ignored) {
										val = null;
									}

									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(endRow, column,
												endRow, column, cell, op | 0x401);
										if (compoundEdit != null){
											compoundEdit.addEdit(ue);
										}
									}
									if (MultiCalculationSupport.getRangeType(book, endRow, column) == 2) {
										AwManager.showErrorKey("w10203");
										book.resetFlag(signal);
										return "w10203";
									}
									BasicRange cellRange = new BasicRange(endRow, column, endRow, column);
									// Each written cell is reported through fireFunChanged before
									// it is set, and the whole result row is reported after the
									// loop.
									book.fireFunChanged(sheets, new BasicRange[] { cellRange }, 23, true, compoundEdit);
									currentSheet.setCellValue(endRow, column, val, compoundEdit);
								}
							}
							BasicRange sumRange = new BasicRange(endRow, startColumn, endRow, endColumn);
							Recalculator.onRangeChangedFlag(book, book.getSheet(id[j]), endRow, startColumn, endRow, endColumn, true);
							book.fireFunChanged(sheets, new BasicRange[] { sumRange }, 23, false, compoundEdit);
							PasteLinkHelper.updateLinkRange(book, currentSheet, endRow, startColumn, 1,
									endColumn - startColumn + 1, true);
						}
					}
				} else if (isAutoSum || !hasColumnRight) {
					handled = true;
					break;
				} else {
					// sums in the free column right of the selection
					int sumColumn = endColumn + 1;
					// Mirror of the row-below case for a free column on the right. This branch
					// recalculates through onRangeChanged and records the result column in
					// addRanges.
					for (int j = id.length; j-- > 0;) {
						Worksheet currentSheet = book.getSheet(id[j]);
						Worksheet[] sheets = new Worksheet[] { currentSheet };
						if (currentSheet != null) {
							endColumn = sumColumn;
							for (int row = startRow; row <= endRow; row++) {
								if (canAutoSum(sh, startRow, startColumn, endRow, endColumn, row, endColumn,
										true)) {
									int tempLineEndColumn = oldEndColumn;
									// Hidden columns at the right end of the original range are
									// left out of the argument.
									while (sh.isColumnHide(tempLineEndColumn)) {
										tempLineEndColumn--;
									}
									int lastSumColumn;
									if (isSum) {
										BasicRange beforeRange = rangeHaveSum(currentSheet, row, startColumn,
												row, tempLineEndColumn, false);
										lastSumColumn = beforeRange.c0();
										tempLineEndColumn = beforeRange.c1();
									} else {
										lastSumColumn = startColumn;
									}

									String cellRef = SheetUtils.toRangeRef(row, lastSumColumn, row, tempLineEndColumn);
									Object val;

									try {
										val = FormulaParser2.parse(headStr + cellRef + ")", currentSheet, row, endColumn);
									} catch (Exception ignored) {
										val = null;
									}

									DCellAttr cell = FormulaParser2.getParsedAttr();
									if (cell != null) {
										UndoEdit2 ue = currentSheet.changeRangeFormat(row, endColumn,
												row, endColumn, cell, op | 0x401);
										if (compoundEdit != null){
											compoundEdit.addEdit(ue);
										}
									}
									if (MultiCalculationSupport.getRangeType(book, row, endColumn) == 2) {
										AwManager.showErrorKey("w10203");
										book.resetFlag(signal);
										return "w10203";
									}
									book.fireFunChanged(sheets, new BasicRange[] { new BasicRange(row, endColumn, row, endColumn) },
											23, true, compoundEdit);
									currentSheet.setCellValue(row, endColumn, val, compoundEdit);
								}
							}
							BasicRange sumRange = new BasicRange(startRow, endColumn, endRow, endColumn);
							addRanges.add(sumRange);
							Recalculator.onRangeChanged(book, book.getSheet(id[j]), startRow, endColumn, endRow, endColumn);
							book.fireFunChanged(sheets, new BasicRange[] { sumRange }, 23, false, compoundEdit);
							PasteLinkHelper.updateLinkRange(book, currentSheet, startRow, endColumn,
									endRow - startRow + 1, 1, true);
						}
					}
				}

				// When recording, the range in the new selection is widened to include the result
				// row or column. The end row grows by one when endRow moved past the original last
				// row and the cell at (endRow, endColumn) now holds a value; the end column grows
				// whenever endColumn moved. Example: rows 0..3 with results in row 4 and a value
				// at the corner give rows 0..4.
				if (compoundEdit != null) {
					ranges.remove(range);
					BasicRange newRange = new BasicRange(range);
					if (sh.getCellValue(endRow, endColumn) == null) {
						newRange.setEndRow(oldEndRow);
					} else {
						newRange.setEndRow(oldEndRow < endRow ? oldEndRow + 1 : oldEndRow);
					}
					newRange.setEndColumn(oldEndColumn < endColumn ? oldEndColumn + 1 : oldEndColumn);
					ranges.add(newRange);
				}
				// Each processed range fires the sheet's events with mask 16777216 before the next
				// range starts.
				sh.fireEvents(16777216L);
			}

			// This also runs when a range was handed to the user. ranges then holds the selection
			// as copied at the start, plus any updates made before the break.
			sh.setSelectVector(ranges, true);
		} catch (Throwable e) {
			book.resetFlag(signal);
			throw e;
		}

		// Every range was written directly, so the before and after selections go back for the
		// undo record.
		if (!handled) {
			Object[] result = new Object[] { oldvec, ranges };
			book.resetFlag(signal);
			return result;
		}
		book.resetFlag(signal);

		if (handled) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String paramstring;
			int row_need_change = -1;
			int col_need_change;
			int row_previous;
			int col_previous;

			// Single-range or single-cell case: it looks up and to the left of the range's
			// top-left cell for numbers to propose as the argument, much like getParamstring.
			if (rangeCount == 1
					|| (range != null && (range.getStartRow() == range.getEndRow()
					&& range.getStartColumn() == range.getEndColumn()))) {
				row_need_change = range.getStartRow();
				col_need_change = range.getStartColumn();
				row_previous = row_need_change - 1;
				col_previous = col_need_change - 1;
				if ((row_need_change == row_need_change && col_need_change == col_need_change)
						|| (row_need_change == 65535 || col_need_change == 16383)) {
					// value is the cell above and lastLeftValue the cell to the left; each is null
					// in row 0 or column 0 respectively.
					Object value = row_need_change > 0 ? sh.getCellValue(row_previous, col_need_change) : null;
					Object lastLeftValue = col_need_change > 0 ? sh.getCellValue(row_need_change, col_previous) : cellContent;
					boolean upIsSum = false;
					int yPos = row_previous;

					// look upwards for a number to sum
					for (int row = yPos; row >= 0; row--) {
						// The scan stops with upIsSum true at the first Long or Double cell, or at
						// a formula with the first or second of the value-type codes. It stops
						// without a match at TRUE or FALSE text, at a formula with the third code,
						// or at a numeric cell whose number index is 4, or 5 on any row except the
						// one directly above. Example: target row 5, row 4 blank, a number in row
						// 3: upIsSum is true.
						Object cell = sh.getCellValue(row, col_need_change);
						DCellAttr cellAttr = book.getSheet().getCellAttr(row, col_need_change);
						formulaText = SheetView.getCellText(book, book.getSheet(), row,
								col_need_change, cell, cellAttr, false);
						boolean blnNumber = cell instanceof Long || cell instanceof Double;
						boolean blnFormula = false;
						boolean blnBoolean = false;
						boolean blnDate = false;
						if (cell instanceof SheetFormula) {
							Formula formula = (Formula) cell;
							blnFormula = formula.getValueType() == -1879048210;
							blnDate = formula.getValueType() == -1879048208;
							blnBoolean = formula.getValueType() == -1879048203;
						}
						boolean b = false;
						if (cellAttr != null) {
							switch (cellAttr.numberIndex) {
								case 4:
									b = blnNumber || blnFormula || blnDate;
									break;
								case 5:
									if (row != yPos) {
										b = blnNumber || blnFormula || blnDate;
									}
									break;
								default:
									break;
							}
						}
						if (b || formulaText.equals("TRUE") || formulaText.equals("FALSE") || blnBoolean) {
							upIsSum = false;
							break;
						} else if (blnNumber || blnFormula || blnDate) {
							upIsSum = true;
							break;
						}
					}

					// look to the left for a number to sum
					boolean leftIsSum = false;
					int xPos = col_previous;
					// The same rules as the upward scan, applied leftwards along the target row.
					for (int col = xPos; col >= 0; col--) {
						boolean blnFormula = false;
						boolean blnDate = false;
						boolean blnBoolean = false;
						Object cell = sh.getCellValue(row_need_change, col);
						DCellAttr cellAttr = book.getSheet().getCellAttr(row_need_change, col);
						formulaText = SheetView.getCellText(book, book.getSheet(), row_need_change,
								col, cell, cellAttr, false);
						if (cell instanceof SheetFormula) {
							Formula formula = (Formula) cell;
							blnFormula = formula.getValueType() == -1879048210;
							blnDate = formula.getValueType() == -1879048208;
							blnBoolean = formula.getValueType() == -1879048203;
						}

						boolean b =false;

						if (cellAttr != null) {
							switch (cellAttr.numberIndex) {
								case 4:
									b = cell instanceof Long || cell instanceof Double || blnFormula || blnDate;
									break;
								case 5:
									if (col != xPos) {
										b = cell instanceof Long || cell instanceof Double || blnFormula || blnDate;
									}
									break;
								default:
									break;
							}
						}
						if (b || formulaText.equals("TRUE") || formulaText.equals("FALSE") || blnBoolean) {
							break;
						} else if (cell instanceof Long || cell instanceof Double || blnFormula || blnDate) {
							leftIsSum = true;
							break;
						}
					}

					// Numbers above win, unless the cell right above holds no number or formula
					// while the cell right to the left does; the row part is then proposed.
					if (upIsSum) {
						if (!(value instanceof Long) && !(value instanceof Double) && !(value instanceof SheetFormula)
								&& (lastLeftValue instanceof Double || lastLeftValue instanceof Long
								|| lastLeftValue instanceof SheetFormula)) {
							// nothing numeric right above but a number on the left: propose the row part
							int xBegin;
							// xBegin is the nearest numeric cell to the left.
							for (xBegin = col_previous; xBegin >= 0; xBegin--) {
								Object cell = sh.getCellValue(row_need_change, xBegin);
								if (cell instanceof Long || cell instanceof Double || cell instanceof SheetFormula) {
									break;
								}
							}
							int endColTemp = xBegin;
							int startColTemp = 0;
							boolean reachedBegin = false;
							int x_temp = xBegin;
							// From xBegin the run extends left over numeric cells that are not sum
							// candidates. The nearest cell is also taken when it is an existing
							// SUM with references in its own column, while a nearest cell holding
							// any other sum becomes the whole argument. Unless the run stopped on
							// that case, its end widens to the cell just left of the target.
							// Example: numbers in columns 0..2, a blank column 3 and the target in
							// column 4 give columns 0..3.
							while (x_temp >= 0) {
								Object cell = sh.getCellValue(row_need_change, x_temp);
								if (cell instanceof Long || cell instanceof Double || cell instanceof SheetFormula) {
									if (!isAutoSumCell(sh, row_need_change, x_temp, 0)
											|| isAutoSumCell(sh, row_need_change, x_temp, 2) && x_temp == endColTemp) {
										x_temp--;
										startColTemp = x_temp + 1;
										continue;
									}
									if (x_temp == endColTemp) {
										startColTemp = x_temp;
										reachedBegin = true;
										break;
									}
								}
								startColTemp = x_temp + 1;
								break;
							}
							if (!reachedBegin) {
								endColTemp = col_previous;
							}
							int startRowTemp = row_need_change;
							int endRowTemp1 = startRowTemp;
							// Merged cells in the argument widen its rows to cover those merges.
							for (int x = startColTemp; x <= endColTemp; x++) {
								if (sh.isMergeCell(row_need_change, x)) {
									BasicRange r = sh.getMergeCell(row_need_change, x);
									startRowTemp = r.getStartRow() < startRowTemp ? r.getStartRow() : startRowTemp;
									endRowTemp1 = r.getEndRow() > endRowTemp1 ? r.getEndRow() : endRowTemp1;
								}
							}
							paramstring = SheetUtils.toRangeRef(startRowTemp, startColTemp, endRowTemp1, endColTemp);
							map.put("dashedRange", new BasicRange(startRowTemp, startColTemp, endRowTemp1, endColTemp));
						} else {
							// propose the column part above
							int y_row;
							// Vertical version: y_row is the nearest numeric cell above, and only
							// the first two value-type codes count as formulas.
							for (y_row = row_previous; y_row >= 0; y_row--) {
								boolean blnFormula = false;
								boolean blnDate = false;
								Object cell = sh.getCellValue(y_row, col_need_change);
								if (cell instanceof SheetFormula) {
									Formula formula = (Formula) cell;
									blnFormula = formula.getValueType() == -1879048210;
									blnDate = formula.getValueType() == -1879048208;
								}
								if (cell instanceof Long || cell instanceof Double || blnFormula
										|| blnDate) {
									break;
								}
							}

							int endRowTemp = y_row;
							int startRowTemp = 0;
							boolean reachedBegin = false;
							int y_Temp = y_row;
							// A numeric cell whose number index is 4, or 5 on any row except the
							// one directly above, ends the run. For functions other than SUM, sum
							// candidates are taken as plain values.
							while (y_Temp >= 0) {
								Object cell = sh.getCellValue(y_Temp, col_need_change);
								DCellAttr cellAttr = book.getSheet().getCellAttr(y_Temp, col_need_change);
								boolean blnFormula = false;
								boolean blnDate = false;
								if (cell instanceof SheetFormula) {
									Formula formula = (Formula) cell;
									blnFormula = formula.getValueType() == -1879048210;
									blnDate = formula.getValueType() == -1879048208;
								}
								boolean b = false;
								if (cellAttr != null && cell != null) {
									int numberIndex = cellAttr.numberIndex;
									if (numberIndex == 4 || numberIndex == 5 && y_Temp != row_previous) {
										b = true;
									}
								}
								if (!b && (cell instanceof Long || cell instanceof Double || blnFormula
										|| blnDate)) {
									if (!isAutoSumCell(sh, y_Temp, col_need_change, 0)
											|| isAutoSumCell(sh, y_Temp, col_need_change, 1) && y_Temp == endRowTemp
											|| !isSum) {
										y_Temp--;
										startRowTemp = y_Temp + 1;
										continue;
									}
									if (y_Temp == endRowTemp) {
										startRowTemp = y_Temp;
										reachedBegin = true;
										break;
									}
								}
								startRowTemp = y_Temp + 1;
								break;
							}
							if (!reachedBegin) {
								endRowTemp = row_previous;
							}
							int startColTemp = col_need_change;
							int endColTemp = startColTemp;
							// Merged cells widen the argument's columns.
							for (int y = startRowTemp; y <= endRowTemp; y++) {
								if (sh.isMergeCell(y, col_need_change)) {
									BasicRange r = sh.getMergeCell(y, col_need_change);
									startColTemp = r.getStartColumn() < startColTemp ? r.getStartColumn() : startColTemp;
									endColTemp = r.getEndColumn() > endColTemp ? r.getEndColumn() : endColTemp;
								}
							}
							paramstring = SheetUtils.toRangeRef(startRowTemp, startColTemp, endRowTemp, endColTemp);
							map.put("dashedRange", new BasicRange(startRowTemp, startColTemp, endRowTemp, endColTemp));
						}
					} else if (leftIsSum) {

						// Left-only case, with the same run rules as the upward case.
						int xBegin;
						for (xBegin = col_previous; xBegin >= 0; xBegin--) {
							Object cell = sh.getCellValue(row_need_change, xBegin);
							boolean blnFormula = false;
							boolean blnDate = false;
							if (cell instanceof SheetFormula) {
								Formula formula = (Formula) cell;
								blnFormula = formula.getValueType() == -1879048210;
								blnDate = formula.getValueType() == -1879048208;
							}
							if (cell instanceof Long || cell instanceof Double || blnFormula
									|| blnDate) {
								break;
							}
						}

						int endColTemp1 = xBegin;
						int startColTemp = 0;
						boolean reachedBegin = false;
						int x_temp = xBegin;
						while (x_temp >= 0) {
							Object cell = sh.getCellValue(row_need_change, x_temp);
							DCellAttr cellAttr = book.getSheet().getCellAttr(row_need_change, x_temp);
							boolean blnFormula = false;
							boolean blnDate = false;
							if (cell instanceof SheetFormula) {
								Formula formula = (Formula) cell;
								blnFormula = formula.getValueType() == -1879048210;
								blnDate = formula.getValueType() == -1879048208;
							}
							if (cellAttr != null && cell != null) {
								int numberIndex = cellAttr.numberIndex;
								// a time or date cell ends the search and keeps the start found so far
								if (numberIndex == 4 || numberIndex == 5 && x_temp != col_previous) {
									break;
								}
							}
							if (cell instanceof Long || cell instanceof Double || blnFormula
									|| blnDate) {
								if (!isAutoSumCell(sh, row_need_change, x_temp, 0)
										|| isAutoSumCell(sh, row_need_change, x_temp, 2) && x_temp == endColTemp1
										|| !isSum) {
									x_temp--;
									startColTemp = x_temp + 1;
									continue;
								}
								if (x_temp == endColTemp1) {
									startColTemp = x_temp;
									reachedBegin = true;
									break;
								}
							}
							startColTemp = x_temp + 1;
							break;
						}
						if (!reachedBegin) {
							endColTemp1 = col_previous;
						}

						int startRowTemp = row_need_change;
						int endRowTemp = startRowTemp;
						for (int x = startColTemp; x <= endColTemp1; x++) {
							if (sh.isMergeCell(row_need_change, x)) {
								BasicRange r = sh.getMergeCell(row_need_change, x);
								startRowTemp = r.getStartRow() < startRowTemp ? r.getStartRow() : startRowTemp;
								endRowTemp = r.getEndRow() > endRowTemp ? r.getEndRow() : endRowTemp;
							}
						}

						paramstring = SheetUtils.toRangeRef(startRowTemp, startColTemp, endRowTemp, endColTemp1);
						map.put("dashedRange", new BasicRange(startRowTemp, startColTemp, endRowTemp, endColTemp1));
					} else {
						// Nothing numeric was found either way: an empty argument and no
						// highlight.
						paramstring = "";
					}
				} else {
					paramstring = "";
				}
			} else {
				// Several ranges: the edit cell is the top-left of the range where the loop
				// stopped if that range was empty; otherwise row and column are both -1.
				if (allEmpty && range != null) {
					row_need_change = range.getStartRow();
					col_need_change = range.getStartColumn();
				} else {
					col_need_change = -1;
				}
				paramstring = "";
			}
			// These keys are read by addFunction(String, boolean).
			map.put("editRow", row_need_change);
			map.put("editCol", col_need_change);
			map.put("fName", headStr);
			map.put("address", paramstring);
			map.put("lastRange", range);
			return map;
		}
		return null;
	}

		
		public void addScrollPane() 
		{
		}

		/**
		 * 插入函数并记录撤消.
		 */
		@Override
		public void addFunction(String name)
		{
			addFunction(name, true);
		}

		
		
		/**
		 * Menu entry for automatic functions. While a cell is being edited it just commits the
		 * edit. Otherwise it runs the Worksheet form: an Object[] result is closed as one undo
		 * step named after the function, a map opens an edit holding the proposed formula, and a
		 * returned error key ends the call with nothing more done.
		 */
		public void addFunction(String name, boolean record) 
		{
			SheetView table = getTable();
			if (table == null || !formulaBarEnable)
				return;
			SpreadsheetBook book = table.getModel();
			Worksheet sheet = table.getActiveSheet();
			if (table.isEditing()) {
				enterButtonClick();
			} else {
				ECompoundEdit edit;
				if (record) {
					edit = new ECompoundEdit();
				} else {
					edit = null;
				}
				Object result = this.addFunction(sheet, name, edit);
				if (result instanceof Object[]) {
					Object[] value = (Object[]) result;
					Vector selectV = (Vector) value[0];
					Vector rowView = (Vector) value[1];
					if (edit != null) {
						edit.end();
						// Only SUM, AVERAGE, COUNT, COUNTA, MAX and MIN get a name; any other
						// function records an empty one.
						String undoName = name.equals("SUM") ? "\u81ea\u52a8\u6c42\u548c"
								: name.equals("AVERAGE") ? FormulaStrings.averageItem
								: name.equals("COUNT") ? FormulaStrings.countItem
								: name.equals("COUNTA") ? "\u8ba1\u6570\u503c"
								: name.equals("MAX") ? FormulaStrings.maximumItem
								: name.equals("MIN") ? FormulaStrings.minimumItem : "";
						UndoHelper.recordEdit(edit, book, undoName);
						// The edit just recorded is on top of the undo stack. Giving it both
						// selections lets undo and redo restore the matching selection.
						SSStateEdit slf = (SSStateEdit) ((ECompoundEdit) UndoHelper.getCurrentUndoManager().editToBeUndone());
						slf.setSelectVector(selectV, rowView);
					}
					refreshBarStatus(0);
					
				} else if (result instanceof HashMap) {
					HashMap map = (HashMap) result;
					BasicRange dvrange = (BasicRange) map.get("dashedRange");
					// The proposed argument is shown as the selected range on the grid.
					if (dvrange != null) {
						table.getSelectRange().selectRange(dvrange.r0(), dvrange.c0(),
								dvrange.r1(), dvrange.c1(), true);
					}

					int row = (Integer) map.get("editRow");// 行
					int column = (Integer) map.get("editCol");// 列
					String fName = (String) map.get("fName");// 函数头
					String formulaContent = (String) map
							.get("address");// 函数内容
					BasicRange bRange = (BasicRange) map
							.get("lastRange");
					// Opens the cell editor at the edit cell; see isDisplay.
					isDisplay = false;
					SimpleTextView eWord = getEWord(row, column);
					isDisplay = true;
					if (eWord != null) {

						// The sheet selection is set back to the last processed range.
						if (bRange != null) {
							Vector<BasicRange> columnV = new Vector<>();
							columnV.add(bRange);
							table.getActiveSheet().setSelectVector(columnV,
									true);
						}
						CellEditorHost cellEditor = MainApp.getInstance().getMainControl()
								.getSsMainControl().getCellEditor();

						if (cellEditor != null && cellEditor instanceof InCellEditor) {
							String result2 = fName + formulaContent + ")";
							InCellEditor incell = (InCellEditor) cellEditor;
							long startOffset = incell.getStartOffset();
							// The editor receives the head, the argument and ')', and the argument
							// is selected in both views, so the next keystroke or grid pick
							// replaces it. Example: "=SUM(" with argument X gives "=SUM(X)", which
							// selects 5..6 in the bar and the same span shifted by startOffset in
							// the cell editor.
							incell.setFormulaText(result2);
							oldFront = fName;
							oldBack = ")";
							formula.select(fName.length(), result2.length() - 1);
							eWord.select(
									formula.getSelectionStart() + startOffset,
									startOffset + formula.getSelectionEnd());
						}
					}

					disPlayFormulaBorder();
				}
			} // end of else
		}

		

		/**
		 * Splices addr into old over [range[0], range[1]), with the end clamped to old's length,
		 * and writes the result to the cell editor and the bar. A '+' goes before addr unless the
		 * character before the start is an operator according to getFlag('=', c). Examples: old
		 * "=SUM(A1)", range {5, 7}, addr "B2" give "=SUM(B2)" with the caret at 7; old "=A1",
		 * range {3, 3} give "=A1+B2" with the caret at 6. A null old returns at once.
		 */
		public void addFunction(int[] range, String addr, String old,
				boolean enterable) 
		{
			if (old == null) {
				return;
			}
			SimpleTextView eWord = this.getEWord();
			if (eWord != null) {
				// The cell editor stays read-only from here on, unless enterable makes it editable
				// again for the commit.
				eWord.setEditable(false);
			}

			int start = range[0];
			int end = old.length() < range[1] ? old.length() : range[1];

			try {
				if (start != 0
						&& !getFlag('=', old.substring(start - 1,
								start).charAt(0))) {
					oldFront = old.substring(0, start) + "+" + addr;
				} else {
					oldFront = old.substring(0, start) + addr;
				}
				oldBack = old.substring(end);
				// The first character is tested against itself: true only when it both starts a
				// formula and is a getFlag operator, or when it is '@'. Otherwise "=" is put in
				// front.
				if (oldFront.length() == 0 || !getFlag(oldFront.charAt(0), oldFront.charAt(0)))
					oldFront = "=" + oldFront;
			} catch (Exception e) {
				// 位置越界时保持原有内容
			}

			// 将最后一个右括号及其后的内容移到后半部分
			int pos = oldFront.lastIndexOf(')');
			// Example: a front of "=SUM(A1)+B2" moves ")+B2" to the back and leaves the caret at
			// 7.
			int crot = pos == -1 ? oldFront.length() : pos;
			if (crot != oldFront.length()) {
				oldBack = oldFront.substring(crot) + oldBack;
				oldFront = oldFront.substring(0, crot);
			}

			addr = oldFront.concat(oldBack);
			if (eWord != null) 
			{
				SheetView table = getTable();
				if (table != null) {
					((InCellEditor) table.getCellEditor())
							.replaceText(addr);
					formula.setText(addr);
					formula.getCaret().moveCaret(crot);
					table.layoutEditor();
					// Committing re-enables editing and stops it; if the table is still editing
					// afterwards, the formula-select flags are turned back on.
					if (enterable) {
						eWord.setEditable(true);
						table.stopEditing();
						if (table.isEditing())
							MainApp.getInstance().getMainControl()
									.getSsMainControl()
									.setFormulaSelectFlag(true, true);
					}
				}

			}
		}

		public boolean canTransferKeyEvent(KeyEvent PKeyEvent) {
			return true;
		}

		/**
		 * Cancels the current action. It re-enables the cell editor, then discards the edit if one
		 * is open, or else clears the copy state and refreshes the selection bounds. The bar is
		 * refreshed in both cases.
		 */
		@Override
		public void cancelButtonClick() {
			SheetView table = getTable();
			if (table != null) {
				CellEditorHost cellEditor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
				if (cellEditor instanceof InCellEditor) {
					SimpleTextView editor = ((InCellEditor) cellEditor).getCellEditor();
					if (editor != null) {
						editor.setEditable(true);
					}
				}
				if (table.isEditing()) {
					table.discardEdits();
				} else {
					CopyHelper2.clearCopyState();
					CopyHelper2.setCopyActive(false);
					table.getSelectRange().updateBounds();
				}
				refreshBarStatus(0);
				table.refreshView();
			}
		}

		/**
		 * Keeps the splice state in step with the caret in the bar. The cell editor's text, minus
		 * its last character, is split at the caret or selection into oldFront and oldBack. Unless
		 * the event came from changeSelectRange's own rewrite (see flag), it then clears range
		 * highlights in every sheet pane and updates the formula-select flags. For formula text
		 * that does not offer several autocomplete entries it shows the parameter hint, and for
		 * caret moves not caused by touch the name list too.
		 */
		@Override
		public void caretUpdate(WordRange event) {
			if (eventFlag) {
				return;
			}
			// Nothing happens without an active table or while the bar's text area is disabled. A
			// missing caret flips flag back before returning, so the toggle stays balanced.
			if (getTable() != null && formula.isEnabled()) {
				flag ^= true;
				if (getTable() != null && getTable().getCellEditor() != null
						&& getTable().getCellEditor() instanceof InCellEditor) {
					if (formula.getCaret() == null) {
						flag ^= true;
						return;
					}
					String text = getTable().getCellEditor().getCellEditor().getText();
					// 去掉末尾的结束符
					String content = text.substring(0, text.length() - 1);
					int start = (int) formula.getCaret().getDotOffset();
					int end;
					if (formula.getSelectedText() != "" && content != null) {
						start = (int) formula.getSelectionStart();
						end = (int) formula.getSelectionEnd();
					} else {
						end = -1;
					}
					// With no selection end and the caret at 0, end is set to 0, so oldBack
					// becomes the whole text.
					if (start <= 0 && end < start) {
						end = start;
					}
					char first;
					if (content.length() >= start && start >= 0 && content.length() > 0) {
						first = content.charAt(0);
					} else {
						first = '\0';
					}
					SheetView table = getTable();
					boolean isFormula = SheetLayoutUtil.isFormulaStart(first);
					// A lone '@' is not treated as a formula.
					if (first == '@' && content.length() <= 1) {
						isFormula = false;
					}
					if (content.length() >= start && start >= 0) {
						// oldBack starts at the selection end when a valid one exists, and at the
						// caret otherwise.
						oldFront = content.substring(0, start);
						oldBack = end != -1 && content.length() >= end ? content.substring(end) : content.substring(start);
					}
					// True here only when flag was false on entry, because it was flipped above.
					if (flag) {
						boolean formulaSelect = table.getSsMainControl().isFormulaSelect();
						boolean startsFormula = SheetLayoutUtil.isFormulaStart(first);
						ApplicationPane[] panes = MainApp.getInstance().getMainControl().getNavigation().getApplicationPanes(0);
						if (panes != null) {
							for (int i = 0; i < panes.length; i++) {
								Object applicationInfo = panes[i].getApplicationInfo(3, null);
								if (applicationInfo instanceof SheetView) {
									((SheetView) applicationInfo).getSelectRange().clearRanges();
								}
							}
						}
						table.getSsMainControl().setFormulaSelectFlag(isFormula, startsFormula);
						// The formula border is drawn when the state has just switched into
						// formula mode.
						if (formulaSelect != isFormula && isFormula && event != null) {
							disPlayFormulaBorder();
						}
					}
					if ((content.length() > 0 ? !showSelectListPane(content) : true) && isFormula) {
						InCellEditor cellEditor = (InCellEditor) table.getSsMainControl().getCellEditor();
						SimpleTextView editor = cellEditor.getCellEditor();
						editor.setInputAttrbutes(cellEditor.getFontAttrs());
						if (event != null) {
							// The hint and the list both need an event, since its start offset
							// gives the caret position.
							showFuntionTip(table, content, (int) event.getStart(), editor, cellEditor);
							if (!formula.isCaretUpdatedByTouching() && formula.getCaret().isVisible()) {
								showFunctionNames(table, content, (int) event.getStart(), editor, cellEditor);
							} else {
								FunctionListPane funcListPane = this.funcListPane;
								if (funcListPane != null && funcListPane.isShowing()) {
									this.funcListPane.hideFunctions();
								}
							}
						}
					} else {
						table.hideMessage();
						getMessagePanel().hide(true);
						messageShow = false;
					}
					// The bar is not refreshed while a shape undo or redo is in progress.
					if (!ShapeHandleUtil.inUndoRedo) {
						refreshBarStatus(0);
					}
				}
				flag ^= true;
			}
		}

		/**
		 * Writes a reference picked on the grid into the cell editor and mirrors the result in the
		 * bar. Events for a pane other than the active one, or with no text editor, are ignored.
		 * REPLACE swaps the address of an existing reference; NORMAL inserts the new reference
		 * between oldFront and oldBack. flag stays true throughout, so caret events raised by the
		 * rewrite skip their selection reset.
		 */
		@Override
		public void changeSelectRange(ERangeEvent event) {
			SheetView table = getTable();
			if (table == null) {
				return;
			}
			Worksheet activeSheet = table.getActiveSheet();
			// regionViewID is the active pane of the sheet's view model; only events from the
			// table's active region are handled.
			int regionViewID = ((emo.ss.model.state.SheetView) activeSheet.getSheetViewModel(table.getActiveSheetViewID()))
					.getActivePane();
			if (table.getActiveRegionViewID() != regionViewID) {
				return;
			}
			String text = formula.getText();
			int type = event.getType();
			CellEditorHost cellEditor = table.getCellEditor();
			SimpleTextView editor = null;
			View view;
			if (cellEditor == null) {
				view = null;
			} else {
				view = table.getCellEditor().getEditorView();
			}
			if (view instanceof SimpleTextView) {
				editor = (SimpleTextView) view;
			}
			if (editor == null) {
				return;
			}
			setSelectRangeStr(event.getSelectRangeString());
			// startOffset is where the cell text begins in the editor's document; event positions
			// are relative to the cell text.
			long startOffset = table.getCellEditor().getStartOffset();
			AttributeSet2 inputAttributes = editor.getInputAttributes();
			flag = true;
			if (type == ERangeEvent.REPLACE) {
				// 只替换引用中工作表名之后的地址部分
				long oldStart = event.getOldStringPosition() + startOffset;
				long oldEnd = event.getOldStringLength() + oldStart;
				int from = (int) (oldStart - startOffset);
				int to = (int) (oldEnd - startOffset);
				// sheetMark is the index of '!' in the old reference, or -1. Without '!' the
				// replacement covers exactly the old reference; with '!' at index k it starts at k
				// + 1 and keeps the sheet name. The new address has its own sheet prefix removed.
				long sheetMark = text.substring(from < 0 ? 0 : from, to >= text.length() ? text.length() - 1 : to)
						.indexOf('!');
				long replaceStart = oldStart + sheetMark + 1L;
				long replaceEnd = event.getOldStringLength() + replaceStart - sheetMark - 1L;
				String selectRangeString = event.getSelectRangeString();
				int indexOf = selectRangeString.indexOf('!');
				String address = indexOf != -1 ? selectRangeString.substring(indexOf + 1) : selectRangeString;
				((EUndoManager) editor.getUndoManager()).discardAllEdits();
				editor.initActiveCompoundEdit();
				editor.replaceSelection(address, replaceStart, replaceEnd, inputAttributes);
				text = editor.getText();
				String oldBack = this.oldBack;
				if (oldBack != null) {
					SelectionHandler caret;
					long dot;
					// The caret goes before the closing ')' when oldBack is just ')', and before
					// the trimmed oldBack otherwise. Example: "=SUM(B2)" at startOffset 0 with
					// oldBack ")" puts the caret at 7.
					if (oldBack.trim().equals(")")) {
						caret = editor.getCaret();
						dot = startOffset + editor.getText().trim().length() - 1L;
					} else {
						caret = editor.getCaret();
						dot = startOffset + editor.getText().trim().length() - this.oldBack.trim().length();
					}
					caret.moveCaret(dot);
				}
				disPlayFormulaBorder();
			} else if (type == ERangeEvent.NORMAL) {
				// An empty selection string leaves everything as it is.
				if (event.getSelectRangeString().equals("")) {
					return;
				}
				String oldFront = this.oldFront;
				String front;
				if (oldFront != null && oldFront.length() != 0) {
					front = this.oldFront;
				} else {
					front = "=";
				}
				// Example: oldFront "=SUM(" adds nothing before "B2", and oldBack ")" starts with
				// a getFlag character, so no separator follows: the result is "=SUM(B2)". An
				// oldBack starting with a letter gets the list separator in front of it.
				char frontRangeString = getFrontRangeString(front);
				text = new StringBuilder().append(front)
						.append(frontRangeString == '\0' ? event.getSelectRangeString()
						: frontRangeString + event.getSelectRangeString()).toString();
				String oldBack = this.oldBack;
				if (oldBack != null && oldBack.length() > 0) {
					StringBuilder builder;
					if (getFlag(this.oldBack.charAt(0))) {
						builder = new StringBuilder();
						builder.append(text);
					} else {
						builder = new StringBuilder();
						builder.append(text);
						builder.append(TextUtil.getListSeparator());
					}
					text = builder.append(this.oldBack.trim()).toString();
				}
				long end = editor.getText().length() + startOffset;
				// The new text is parsed only as a check. Error w10003 shows the error, resets the
				// grid selection and leaves the editor untouched; other parse errors are ignored.
				try {
					AwManager.setFormulaCheck(true);
					FormulaParser2.parse(text, activeSheet);
				} catch (FormulaParsingException e) {
					AwManager.setFormulaCheck(false);
					// 仅对该错误给出提示并恢复选区
					if ("w10003".equals(e.getErrorID())) {
						AwManager.showError(e.getErrorID());
						table.getSelectRange().reset();
						return;
					}
				} finally {
					AwManager.setFormulaCheck(false);
				}
				((EUndoManager) editor.getUndoManager()).discardAllEdits();
				editor.initActiveCompoundEdit();
				// The whole cell text is replaced, from the editor's start offset to the end of
				// its current text.
				editor.replaceSelection(text, startOffset, end, inputAttributes);
				String oldBack1 = this.oldBack;
				if (oldBack1 != null) {
					SelectionHandler caret;
					long dot;
					if (oldBack1.trim().equals(")")) {
						caret = editor.getCaret();
						dot = startOffset + editor.getText().trim().length() - 1L;
					} else {
						caret = editor.getCaret();
						dot = startOffset + editor.getText().trim().length() - this.oldBack.trim().length();
					}
					caret.moveCaret(dot);
				} else {
					disPlayFormulaBorder();
				}
				table.layoutEditor();
			}
			// A trailing carriage return is dropped before the text goes to the bar.
			String shown = text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
			formula.setText(shown);
			table.layoutEditor();
			if (MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
				MainApp.getInstance().getMainControl().getSsMainControl()
						.setStatus(table.getModel().getSheet(), "\u9009\u53d6");
			}
			editor.repaint();
			flag = false;
		}

		public void clearCurrentFuncNames() {
			currentFuncNames = null;
		}

		@Override
		public void clearField() {
		}

		@Override
		public void disPlayFormulaBorder() {
			disPlayFormulaBorder(false);
		}

		/**
		 * Calls applyFormulaInput on the active table, unless isDisplay is false or there is no
		 * table.
		 */
		public void disPlayFormulaBorder(boolean edit) 
		{
			if (isDisplay) {
				SheetView table = getTable();
				if (table != null) {
					table.applyFormulaInput(edit);
				}
			}
		}

		/**
		 * Releases the bar's resources. The text area is static, so this closes it for every
		 * FormulaBar, and later reads of formula find null.
		 */
		@Override
		public void dispose() 
		{
			addrText = null;
			formulaText = null;
			if (this.messagePanel != null) {
				this.messagePanel.clear();
				this.messagePanel = null;
				messageShow = false;
			}
			oldFront = null;
			oldBack = null;
			if (formula != null) {
				formula.removeCaretListener(this);
				formula.clearReference();
				formula.dispose(false);
				formula = null;
			}

			if (this.funcListPane != null) {
				this.funcListPane.dispose();
				this.funcListPane = null;
			}

			if (this.formulaBarViewInteractive != null) {
				formulaBarViewInteractive.dispose();
				formulaBarViewInteractive = null;
			}
			mContext = null;
		}

		public void doLayout() {
		}

		public void editFunctionDialogClosed() {
		}

		/**
		 * Called when cell editing ends; clears the splice state and hides the completion list. If
		 * the bar was in use, its text is cleared with eventFlag set so caretUpdate ignores the
		 * change, and the hint panel is hidden. Off phones the bar view is hidden in both cases.
		 */
		@Override
		public void editingStopped() {
			oldFront = "";
			oldBack = "";
			flag = false;
			currentFuncNames = null;
			FunctionListPane funcListPane = this.funcListPane;
			if (funcListPane != null) {
				funcListPane.hideFunctions();
			}
			FormulaBarViewInteractive formulaBarViewInteractive = this.formulaBarViewInteractive;
			if (formulaBarViewInteractive != null) {
				if (formulaBarViewInteractive.isUsingFormulaBar()) {
					this.formulaBarViewInteractive.setUsingFormulaBar(false);
					eventFlag = true;
					formula.setText("");
					eventFlag = false;
					refreshBarStatus(0);
					getMessagePanel().setVisible(false);
					if (!SystemConfig.PHONE) {
						this.formulaBarViewInteractive.hide();
					}
					this.formulaBarViewInteractive.resetSize();
				} else if (!SystemConfig.PHONE) {
					this.formulaBarViewInteractive.hide();
				}
			}
		}

    /**
     * Commits the edit, and refreshes the bar only when stopEditing reports success.
     */
    public void enterButtonClick(){
        SheetView table = this.getTable();
        if (table != null ? table.stopEditing() : false) {
            this.refreshBarStatus(0);
        }
    }

    @Override
    public void formulaSelect(long start, long end) {
        formula.select(start, end);
    }

    public String getAddrText() {
        return this.addrText;
    }

    public EditText getAddress(){
        return null;
    }

    public boolean getCaretUpdateFlag(){
        return this.flag;
    }

    public Spinner getCellAddress() {
        return null;
    }

    public int getComponentsEnable(){
        return this.enable;
    }

    public int getComponetsVisible() {
        return this.visible;
    }

    public String[] getCurrentFuncNames() {
        return this.currentFuncNames;
    }

    public SimpleTextView getEWord() {
        return getEWord(-1, -1);
    }

    /**
     * Returns the in-cell text view for (row, col); a negative value means the active row or
     * column. When nothing is being edited, it hit-tests the cell to open an editor and selects
     * all of its text except the final end mark. When an edit is already open, it returns that
     * editor's view unchanged. null means no table or no in-cell editor.
     */
    public SimpleTextView getEWord(int row, int col) {
        SimpleTextView sv = null;
        SheetView table = getTable();
        if(table == null){
            return null;
        }
        Worksheet sheet = table.getActiveSheet();
        if(row < 0){
            row = sheet.getActiveRow();
        }
        if(col < 0){
            col = sheet.getActiveColumn();
        }
        if(!table.isEditing()) {
            table.hitTestSelection(row, col, false);
            if(MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor){
                InCellEditor canell = (InCellEditor) MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
                if(canell != null){
                    sv = canell.getCellEditor();
                    String text = sv.getText();
                    InCellEditor cell = (InCellEditor) table.getCellEditor();
                    long startOffset = cell.getStartOffset();
                    // The editor's document holds the cell text from startOffset on; the last
                    // character is the end mark and stays unselected.
                    long endOffset = startOffset + text.length() - 1;
                    sv.select(startOffset, endOffset);
                    return sv;
                }
            }
        }
        if(!(MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor)){
            return null;
        }
        InCellEditor editor = (InCellEditor) MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
        if(editor != null){
            sv = editor.getCellEditor();
        }
        return sv;
    }

    @Override
    public SheetDialog getEditFunction() {
        return editFunction;
    }

    public String getEditorText() {
        return this.formulaText;
    }

    @Override
    public boolean getExtend() {
        return this.isExtend;
    }

    /**
     * Separator test: ASCII punctuation, tab, newline, space and the list separator, plus their
     * full-width forms. changeSelectRange uses it to decide whether oldBack already begins with a
     * separator, and getFrontRangeString whether the text ends in one. Unlike getSepFlag, it also
     * counts '"', '.' and their full-width forms.
     */
    public boolean getFlag(char ch) {
        return ch == '`' || ch == '~' || ch == '!' ||
                ch == '@' || ch == '#' || ch == '$' ||
                ch == '%' || ch == '\n' || ch == '^' ||
                ch == '&' || ch == '*' || ch == '(' ||
                ch == ')' || ch == '_' || ch == '-' ||
                ch == '+' || ch == '=' || ch == '|' ||
                ch == '\\' || ch == '{' || ch == '[' ||
                ch == '}' || ch == ']' || ch == ':' ||
                ch == ';' || ch == '"' || ch == '\'' ||
                ch == '<' || ch == TextUtil.getListSeparator().charAt(0) || ch == '>' ||
                ch == '.' || ch == '?' || ch == ' ' ||
                ch == '\t' || ch == '\'' || ch == '/' || ch == '\uff40' ||
                ch == '\uff5e' || ch == '\uff01' || ch == '\uff20' || ch == '\uff03' ||
                ch == '\uffe5' || ch == '\uff05' || ch == '\uff3e' || ch == '\uff06' ||
                ch == '\uff0a' || ch == '\uff08' || ch == '\uff09' || ch == '\uff3f' ||
                ch == '\uff0d' || ch == '\uff0b' || ch == '\uff1d' || ch == '\uff5c' ||
                ch == '\uff3c' || ch == '\uff5b' || ch == '\uff3b' || ch == '\uff5d' ||
                ch == '\uff3d' || ch == '\uff1a' || ch == '\uff1b' || ch == '\uff02' ||
                ch == '\uff07' || ch == '\uff1c' || ch == '\uff0c' || ch == '\uff1e' ||
                ch == '\uff0e' || ch == '\uff1f' || ch == '\ue5c1' || ch == '\'' ||
                ch == '\uff0f' || ch == ' ';
    }


    @Override
    public FTextArea getFormula(){
        return formula;
    }

    @Override
    public FormulaBarViewInteractive getFormulaBarViewInteractive() {
        return formulaBarViewInteractive;
    }

    @Override
    public long getFormulaSelectionEnd() {
        return formula.getSelectionEnd();
    }

    @Override
    public long getFormulaSelectionStart() {
        return formula.getSelectionStart();
    }

    @Override
    public FunctionListPane getFuncListPane() {
        return this.funcListPane;
    }

    public TextInputConnection getInput() {
        // When the formula area has no input, a fresh TextInputConnection is built and not kept, so each
        // such call returns a new one.
        TextInputConnection d = formula.getInput();
        if(d == null){
            return new TextInputConnection(formula, true);
        }
        return d;
    }

    public String getMessage() {
        return "";
    }

    public Point getMessageLocation() {
        return null;
    }

    /**
     * Built on first use, with whichever table is active then.
     */
    @Override
    public FormulaTipView getMessagePanel() {
        if(messagePanel==null){
            messagePanel = new FormulaTipView(mContext,getTable());
        }
        return this.messagePanel;
    }

    public String getOldBackText() {
        return this.oldBack;
    }

    public String getOldFrontText() {
        return this.oldFront;
    }

    /**
     * Proposes the argument for an automatic function at one cell. Only a single cell, or a range
     * reaching row 65535 or column 16383, gets a proposal; anything else returns "". The search
     * looks up the column and left along the row for numbers. Numbers above win, unless the cell
     * right above is not numeric while the one right to the left is. The chosen run is widened
     * over merged cells, and "" also means nothing numeric was found either way.
     */
    public String getParamstring(Worksheet sheet,int parramRow, int parramCol, int parramEndRow, int parramEndCol,boolean isSum) {
        String result = "";
        SpreadsheetBook book = sheet.getBook();
        if((parramRow == parramEndRow && parramCol == parramEndCol) || parramEndRow == 65535 || parramEndCol == 16383) {
                boolean hasUpcellValue = false;
                boolean hasLeftcellValue = false;
                Object upcellValue = null;
                Object leftcellValue = null;

                // 上一格的值
                if(parramRow > 0){
                    upcellValue = sheet.getCellValue(parramRow -1, parramCol);
                }

                // 左一格的值
                if(parramCol > 0){
                    leftcellValue = sheet.getCellValue(parramRow, parramCol - 1);
                }

                // 从上一行开始往上找数字,直到0行
                int parramFlag = parramRow -1;
                // A scan stops with a match at a Long or Double cell, or at a formula with the
                // first two value-type codes. TRUE or FALSE text, the third code, or a numeric
                // cell with number index 4 (or 5 beyond the adjacent row) stop it without one.
                for(; parramFlag >=0; parramFlag--){
                    Object upvalue = sheet.getCellValue(parramFlag, parramCol);
                    DCellAttr cellStyle = book.getSheet().getCellAttr(parramFlag, parramCol);
                    formulaText = SheetView.getCellText(book, book.getSheet(), parramFlag, parramCol, upvalue, cellStyle, false);
                    boolean cellEmptyFlag = false;
                    boolean isArrayFormulaF = false;
                    boolean isDynamicArrayFormulaF = false;
                    boolean isPivotTabelF = false;

                    if(upvalue instanceof SheetFormula){
                        Formula formula = ((Formula)upvalue);
                        isArrayFormulaF = formula.getValueType() == -1879048210;
                        isDynamicArrayFormulaF = formula.getValueType() == -1879048208;
                        isPivotTabelF = formula.getValueType() == -1879048203;
                    }

                    if (cellStyle != null) {
                        if (cellStyle.numberIndex == 4 || (cellStyle.numberIndex == 5 && parramFlag != parramRow-1)) {
                            if (upvalue instanceof Long || upvalue instanceof Double || isArrayFormulaF || isDynamicArrayFormulaF) {
                                cellEmptyFlag = true;
                            }
                        }
                    }

                    if(cellEmptyFlag || formulaText.equals("TRUE") || formulaText.equals("FALSE") || isPivotTabelF){
                        break;
                    }else if(upvalue instanceof Long || upvalue instanceof Double || isArrayFormulaF || isDynamicArrayFormulaF  ){
                        hasUpcellValue = true;
                        break;
                    }
                }

                // 从左一列开始往左找数字,直到0列
                parramFlag = parramCol -1;
                for(; parramFlag >=0; parramFlag--){
                    Object leftvalue = sheet.getCellValue(parramRow, parramFlag);
                    DCellAttr cellStyle = book.getSheet().getCellAttr(parramRow, parramFlag);
                    formulaText = SheetView.getCellText(book, book.getSheet(), parramRow, parramFlag, leftvalue, cellStyle, false);
                    boolean cellEmptyFlag = false;
                    boolean isArrayFormulaF = false;
                    boolean isDynamicArrayFormulaF = false;
                    boolean isPivotTabelF = false;

                    if(leftvalue instanceof SheetFormula){
                        Formula formula = ((Formula)leftvalue);
                        isArrayFormulaF = formula.getValueType() == -1879048210;
                        isDynamicArrayFormulaF = formula.getValueType() == -1879048208;
                        isPivotTabelF = formula.getValueType() == -1879048203;
                    }

                    if (cellStyle != null) {
                        if (cellStyle.numberIndex == 4 || (cellStyle.numberIndex == 5 && parramFlag != parramCol-1)) {
                            if (leftvalue instanceof Long || leftvalue instanceof Double || isArrayFormulaF || isDynamicArrayFormulaF) {
                                cellEmptyFlag = true;
                            }
                        }
                    }

                    if(cellEmptyFlag || formulaText.equals("TRUE") || formulaText.equals("FALSE") || isPivotTabelF){
                        break;
                    }else if(leftvalue instanceof Long || leftvalue instanceof Double || isArrayFormulaF || isDynamicArrayFormulaF  ){
                        hasLeftcellValue = true;
                        break;
                    }
                }

                if(hasUpcellValue){ // 上面找到
                    if (!(upcellValue instanceof Long || upcellValue instanceof Double || upcellValue instanceof SheetFormula)
                            && (leftcellValue instanceof Double || leftcellValue instanceof Long || leftcellValue instanceof SheetFormula)){
                        // 上面不是数字,左边是数字
                        // 查找左边是否有相邻的
                        int leftFlag = parramCol - 1;
                        // 遍历找左边单元格是否有数字或公式
                        for(; leftFlag >= 0; leftFlag--){
                            leftcellValue = sheet.getCellValue(parramRow, leftFlag);
                            if(leftcellValue instanceof Long || leftcellValue instanceof Double || leftcellValue instanceof SheetFormula){
                                break;
                            }
                        }

                        int leftFlag2 = leftFlag;
                        int startCol = 0;
                        int endCol = parramCol - 1;
                        // Numeric cells that are not sum candidates extend the run leftwards, an
                        // adjacent sum candidate becomes the whole argument, and anything else
                        // ends the run; endCol stays at the cell just left of the target. Example:
                        // numbers in columns 1..3 of the target row, a blank column 4 and the
                        // target in column 5 give columns 1..4.
                        while(leftFlag2 >= 0){
                            leftcellValue = sheet.getCellValue(parramRow, leftFlag2);
                            if(leftcellValue instanceof Long || leftcellValue instanceof Double || leftcellValue instanceof SheetFormula){
                                if(!isAutoSumCell(sheet, parramRow, leftFlag2, 0)){
                                    leftFlag2--;
                                    startCol = leftFlag2 + 1;
                                    continue;
                                }
                                // 紧邻的自动求和单元格: 只取这一格
                                if(leftFlag2 == leftFlag){
                                    startCol = leftFlag2;
                                    endCol = leftFlag;
                                    break;
                                }
                            }
                            startCol = leftFlag2 + 1;
                            break;
                        }
                        int topRow = parramRow;
                        int buttomRow = parramRow;
                        // Merged cells in the run extend its top and bottom rows.
                        for(int i = startCol; i <= endCol; i++){
                            if(sheet.isMergeCell(parramRow, i)){
                                BasicRange range = sheet.getMergeCell(parramRow, i);
                                if(range.getStartRow() < topRow){
                                    topRow = range.getStartRow();
                                }
                                if(range.getEndRow() > buttomRow){
                                    buttomRow = range.getEndRow();
                                }
                            }
                        }
                        result = SheetUtils.toRangeRef(topRow, startCol, buttomRow, endCol);
                    }else{
                        // 往上找到连续的数字 并且 合并单元处理
                        int upFlag = parramRow - 1;
                        for(; upFlag >= 0; upFlag--){
                            upcellValue = sheet.getCellValue(upFlag, parramCol);
                            boolean isArrayFormulaF = false;
                            boolean isDynamicArrayFormulaF = false;
                            if(upcellValue instanceof SheetFormula){
                                Formula formula = ((Formula)upcellValue);
                                isArrayFormulaF = formula.getValueType() == -1879048210;
                                isDynamicArrayFormulaF = formula.getValueType() == -1879048208;
                            }
                            if(upcellValue instanceof Long || upcellValue instanceof Double || isArrayFormulaF || isDynamicArrayFormulaF){
                                break;
                            }
                        }

                        int parramButtomRow = upFlag;
                        int topRow = 0;
                        int buttomRow = parramRow - 1;
                        // Upward run: the same rules, except that a number index of 4, or 5 beyond
                        // the row directly above, ends it. For functions other than SUM, sum
                        // candidates count as plain numbers.
                        while(parramButtomRow >= 0){
                            upcellValue = sheet.getCellValue(parramButtomRow, parramCol);
                            DCellAttr cellStyle = book.getSheet().getCellAttr(parramButtomRow, parramCol);
                            boolean isArrayFormulaF = false;
                            boolean isDynamicArrayFormulaF = false;
                            boolean cellEmptyFlag = false;

                            if(upcellValue instanceof SheetFormula){
                                Formula formula = ((Formula)upcellValue);
                                isArrayFormulaF = formula.getValueType() == -1879048210;
                                isDynamicArrayFormulaF = formula.getValueType() == -1879048208;
                            }

                            if(cellStyle != null && upcellValue != null){
                                if (cellStyle.numberIndex == 4 || (cellStyle.numberIndex == 5 && parramButtomRow != parramRow-1)) {
                                    cellEmptyFlag = true;
                                }
                            }

                            if(!cellEmptyFlag && (upcellValue instanceof Long || upcellValue instanceof Double || isArrayFormulaF || isDynamicArrayFormulaF)){
                                if(!isAutoSumCell(sheet, parramButtomRow, parramCol, 0) || !isSum){
                                    parramButtomRow--;
                                    topRow = parramButtomRow + 1;
                                    continue;
                                }
                                // 紧邻的自动求和单元格: 只取这一格
                                if(parramButtomRow == upFlag){
                                    buttomRow = upFlag;
                                    topRow = parramButtomRow;
                                    break;
                                }
                            }
                            topRow = parramButtomRow + 1;
                            break;
                        }
                        // 全部符合数字或者公式的多单元格
                        int leftCol = parramCol;
                        int rightCol = parramCol;
                        for(int i = topRow; i <= buttomRow; i++){
                            if(sheet.isMergeCell(i, parramCol)){
                                BasicRange range = sheet.getMergeCell(i, parramCol);
                                if(range.getStartColumn() < leftCol){
                                    leftCol = range.getStartColumn();
                                }
                                if(range.getEndColumn() > rightCol){
                                    rightCol = range.getEndColumn();
                                }
                            }
                        }
                        result = SheetUtils.toRangeRef(topRow, leftCol, buttomRow, rightCol);
                    }
                }else if(hasLeftcellValue){ // 找到 左边有一排数字
                    int parramLeftCol = parramCol - 1;
                    for(; parramLeftCol >=0; parramLeftCol--){
                        leftcellValue = sheet.getCellValue(parramRow, parramLeftCol);
                        boolean isArrayFormulaF = false;
                        boolean isDynamicArrayFormulaF = false;
                        if(leftcellValue instanceof SheetFormula){
                            Formula formula = ((Formula)leftcellValue);
                            isArrayFormulaF = formula.getValueType() == -1879048210;
                            isDynamicArrayFormulaF = formula.getValueType() == -1879048208;
                        }
                        if(leftcellValue instanceof Long || leftcellValue instanceof Double || isArrayFormulaF || isDynamicArrayFormulaF){
                            break;
                        }
                    }
                    int j = parramLeftCol;
                    int startCol = 0;
                    int endCol = parramCol - 1;
                    // For functions other than SUM, sum candidates count as plain numbers in this
                    // run as well.
                    while(j >= 0){
                        leftcellValue = sheet.getCellValue(parramRow, j);
                        DCellAttr cellStyle = book.getSheet().getCellAttr(parramRow, j);
                        boolean isArrayFormulaF = false;
                        boolean isDynamicArrayFormulaF = false;
                        if(leftcellValue instanceof SheetFormula){
                            Formula formula = ((Formula)leftcellValue);
                            isArrayFormulaF = formula.getValueType() == -1879048210;
                            isDynamicArrayFormulaF = formula.getValueType() == -1879048208;
                        }

                        // 数字格式为4或5的单元格: 到此为止,起始列保持不变
                        if (cellStyle != null && leftcellValue != null) {
                            if (cellStyle.numberIndex == 4 || (cellStyle.numberIndex == 5 && j != parramCol -1 )) {
                                break;
                            }
                        }

                        if(leftcellValue instanceof Long || leftcellValue instanceof Double || isArrayFormulaF || isDynamicArrayFormulaF){
                            if(!isAutoSumCell(sheet, parramRow, j, 0) || !isSum){
                                j--;
                                startCol = j + 1;
                                continue;
                            }
                            // 紧邻的自动求和单元格: 只取这一格
                            if(j == parramLeftCol){
                                startCol = j;
                                endCol = j;
                                break;
                            }
                        }
                        startCol = j + 1;
                        break;
                    }
                    int topRow = parramRow;
                    int buttomRow = parramRow;
                    for(int i = startCol; i <= endCol; i++){
                        if(sheet.isMergeCell(parramRow, i)){
                            BasicRange range = sheet.getMergeCell(parramRow, i);
                            if(range.getStartRow() < topRow){
                                topRow = range.getStartRow();
                            }
                            if(range.getEndRow() > buttomRow){
                                buttomRow = range.getEndRow();
                            }
                        }
                    }
                    result = SheetUtils.toRangeRef(topRow, startCol, buttomRow, endCol);
                }
            }
        return result;
    }

    public String getSelectRangeStr() {
        return this.selectRangeStr;
    }

	/**
	 * Builds the argument proposal for the active cell as a pair: index 0 is an address text from
	 * the table, and index 1 an inline array literal of the values. A Long, Double or Formula
	 * found above, no higher than the active region's start row, selects the upward case.
	 * Otherwise the left case is tried the same way, and with neither both entries are "".
	 */
	public String[] getfristpamstring(){
		SheetView table = getTable();
		StringBuilder fb = new StringBuilder();
		String[] re = new String[]{"", ""};
		int myRow = table.getActiveRow();
		int myCol = table.getActiveColumn();

		// The region start limits the first searches only when it lies above or left of the active
		// cell; otherwise they run to row or column 0.
		int startRow = table.getRegionStartRow(table.getActiveRegionViewID()) >= table.getActiveRow() ?0:table.getRegionStartRow(table.getActiveRegionViewID());
		int startCol = table.getRegionStartColumn(table.getActiveRegionViewID())>= table.getActiveColumn()?0:table.getRegionStartColumn(table.getActiveRegionViewID());
		Object value = null;
		Object temp = null;
		Object temp2 = null;
		if(myRow>0)
		    temp = table.getCellValue(myRow-1, myCol);
		if(myCol>0)
		    temp2 = table.getCellValue(myRow, myCol-1);
		// 向上遍历

		boolean trave1 = false;
		for(int r = myRow-1;r>=startRow;r--){
		    value = table.getCellValue(r, myCol);

			if(value instanceof Long || value instanceof Double||value instanceof Formula){
				trave1 = true;
				break;
			}
		}

		// 向左遍历

		boolean trave2 = false;
		for(int c = myCol-1;c>=startCol;c--){
		    value = table.getCellValue(myRow, c);
			if(value instanceof Long || value instanceof Double||value instanceof Formula){
				trave2 = true;
				break;
			}
		}

		if(trave1){
			fb.setLength(0);

			fb.append("{");
			// value now holds the last cell the leftward search read. Unless that is a Formula,
			// the pair comes back empty when the cell right above is not a number but the cell to
			// the left is.
			if(!((temp instanceof Long || temp instanceof Double) ||(value instanceof Formula))&& ((temp2 instanceof Double || temp2 instanceof Long )|| value instanceof Formula)){

				return re;
			}

            // r是数字连缀区的首起行号
            int r = myRow-1;
            // The run is found afresh from the active row up to row 0: first the nearest numeric
            // cell, then upwards while cells stay numeric. first is the top of that run.
            for(;r>=0; r--) {
                value = table.getCellValue(r, myCol);
    			if(value instanceof Long || value instanceof Double||value instanceof Formula){
    				break;
    			}
            }
            for(;r>=0; r--) {
                value = table.getCellValue(r, myCol);
    			if(!(value instanceof Long || value instanceof Double || value instanceof Formula)) {
    			    break;
    			}
            }
            int first = r+1;

			// Each row from first down to the row above the active cell adds one entry. Numbers
			// and formulas use toString, other values are quoted and empty cells give "", with
			// entries separated by ';' and closed with '}'. Example: Long 1 and 2 in rows 0 and 1,
			// row 2 empty and active row 3 give {1;2;""}.
			for(int i = first; i<=myRow-1;i++){
			    value = table.getCellValue(i, myCol);
				if(value instanceof Long || value instanceof Double || value instanceof Formula) {
					fb.append(value.toString());
				} else if(value == null) {
				    fb.append("\"\"");
				} else {
					fb.append("\"");
					fb.append(value.toString());
					fb.append("\"");
				}

				if(i==myRow-1){
					fb.append("}");
				}else{
					fb.append(";");
				}
			}
			re[1] = fb.toString();
			// 计算合并单元格显示

			int firstCol = myCol;
			int lastCol = firstCol;
			// Merged cells in the run widen its column span for the address.
			for(int i=first; i<=myRow-1; i++) {
				if(table.getModel().getSheet().isMergeCell(i, myCol)) {
                    BasicRange range = table.getMergeCell(i, myCol);
                    int r1 = range.getStartColumn();
                    int r2 = range.getEndColumn();
                    if(r1 < firstCol)
                        firstCol = r1;
                    if(r2 > lastCol)
                        lastCol = r2;
                }
			}
			re[0] = table.getAddressText(first, firstCol, myRow-1, lastCol, myRow, myCol);

		}else if(trave2){

			// Left case: the same steps along the active row.
			fb.setLength(0);
			fb.append("{");

			int c = myCol-1;
			for(;c>=0; c--) {
                value = table.getCellValue(myRow, c);
    			if(value instanceof Long || value instanceof Double || value instanceof Formula){
    				break;
    			}
            }
            for(;c>=0; c--) {
                value = table.getCellValue(myRow, c);
    			if(!(value instanceof Long || value instanceof Double || value instanceof Formula)) {
    			    break;
    			}
            }
            int first = c+1;

			for(int i = first; i<=myCol-1;i++){
			    value = table.getCellValue(myRow, i);
				if(value instanceof Long || value instanceof Double||value instanceof Formula) {
					fb.append(value.toString());
				} else if(value == null) {
				    fb.append("\"\"");
				} else {
					fb.append("\"");
					fb.append(value.toString());
					fb.append("\"");
				}

				if(i==myCol-1){
					fb.append("}");
				}else{
					fb.append(";");
				}
			}
			re[1] = fb.toString();
            int firstRow = myRow;
            int lastRow = firstRow;
            for(int i=first; i<=myCol-1; i++) {
                if(table.getModel().getSheet().isMergeCell(myRow, i)) {
                    BasicRange range = table.getMergeCell(myRow, i);
                    int r1 = range.getStartRow();
                    int r2 = range.getEndRow();
                    if(r1 < firstRow)
                        firstRow = r1;
                    if(r2 > lastRow)
                        lastRow = r2;
                }
            }
			re[0] = table.getAddressText(firstRow, first, lastRow, myCol-1, myRow, myCol);
		}else{
		    re[0] = "";
		    re[1] = "";
		}
		return re;
	}

	/**
	 * Replaces the name recorded by showFunctionNames with the chosen function. When the text
	 * after the name does not start with '(', "()" is added and the caret goes between the
	 * parentheses. Examples: "=SU" with name span 1..3 and SUM chosen gives "=SUM()" with the
	 * caret at 5; "=SU(A1)" gives "=SUM(A1)" with the caret at 4.
	 */
	@Override
	public void insertFunctionName()
	{
		if (funcListPane == null)
		{
			return;
		}
		SheetView table = getTable();
		String func = funcListPane.getSelectedValue();
		String sendStr = editText.substring(0, funcNameStart).concat(func);
		int caret = sendStr.length();
		if (editText.length() <= funcNameEnd || editText.charAt(funcNameEnd) != '(')
		{
			sendStr = sendStr.concat("()");
			caret = sendStr.length() - 1;
		}
		sendStr = sendStr.concat(editText.substring(funcNameEnd));
		((InCellEditor)table.getCellEditor()).replaceText(sendStr);
		((InCellEditor)table.getCellEditor()).setCaretPosition(caret);
	}

	@Override
	public boolean isAddressEditing()
	{
		return false;
	}

	/**
	 * True only while the bar view is showing and its text area has focus.
	 */
	@Override
	public boolean isFormulaFocusOwner()
	{
		return formulaBarViewInteractive.isShowing() && formula.hasFocus();
	}

	@Override
	public boolean isFunctionNamesShowing()
	{
		return funcListPane != null && funcListPane.isShowing();
	}

	public boolean isMessagePanelShow()
	{
		return messageShow;
	}

	@Override
	public boolean isVisible()
	{
		return false;
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void pasteFunction()
	{
	}

	@Override
	public void processFuncListKey(KeyEvent e)
	{
	}

	/**
	 * Recomputes the bar state for the active cell, using the top-left cell of any merge it lies
	 * in, and pushes it through updateStatus. Both masks start from fixed values on every call.
	 * Modes 0 to 2 with a table read the cell. Any other mode, or no table, only adds 0x10 when
	 * the active text view is inside a table and the mode is not 17.
	 */
	@Override
	public void refreshBarStatus(int insertMode)
	{
		SheetView table = getTable();
		enable = 0;
		addrText = "";
		formulaText = "";
		visible = 0x0032;
		if (table != null && (insertMode == 0 || insertMode == 1 || insertMode == 2))
		{
			Worksheet sheet = table.getActiveSheet();
			// A number type of 0 or 10 for the sheet's id enables extra bits below.
			byte type = SheetUtils.getNumberType(sheet.getID());
			int row = sheet.getActiveRow();
			int col = sheet.getActiveColumn();
			BasicRange merge = SheetLayoutUtil.findMergedRange(sheet, row, col);
			Object value;
			if (merge != null)
			{
				value = sheet.getCellValue(merge.getStartRow(), merge.getStartColumn());
			}
			else
			{
				value = sheet.getCellValue(row, col);
			}
			GraphicsMediator gmdtAIF = table.getMediator();
			// While editing, the text shown is the bar's own text. Bits 0x10, 0x02 and 0x20 depend
			// on formula-select mode and the number type, and 0x2c on the cell holding neither a
			// chart nor a picture.
			if (table.getSsMainControl().isEditing() && (!(value instanceof ApplicationChart) && !(value instanceof Picture)))
			{
				visible |= 0x0004 | 0x0008;
			}
			if (table.getSsMainControl().isEditing() && sheet != null)
			{
				if (table.getSsMainControl().isFormulaSelect())
				{
					enable |= 0x10;
					if (type == 0 || type == 10)
						enable |= 0x02 | 0x20;
				}
				formulaText = formula.getText();
				if (!(value instanceof ApplicationChart) && !(value instanceof Picture))
				{
					enable |= 0x2c;
					if (formulaText == null || formulaText.length() == 0)
						enable |= 0x10;
				}
			}
			else
			{
				// Not editing, with shapes selected: only the name list is updated, and the
				// address and text stay blank. With no shapes, mode 1 skips the name-list update
				// and mode 2 passes true to it.
				ShapeObject[] selected = gmdtAIF.getSelectedObjects();
				if (selected != null && selected.length > 0)
				{
					updateRangeNameList(false);
				}
				else
				{
					if (insertMode != 1)
						updateRangeNameList(insertMode == 2);
					if (type == 0 || type == 10)
						enable = 0x02;
					SpreadsheetBook spreadSheet = table.getModel();
					if(value instanceof AttrHelper)
					{
					    enable |= 0x20;
					}
					else if (!(value instanceof ApplicationChart) && !(value instanceof Picture))
					{
						// 0x30 for cells that are not protected and have no pivot found at them,
						// 0x20 otherwise; AttrHelper values get 0x20.
						enable |= ((spreadSheet == null || !spreadSheet.isProtected(sheet, row, col, 1, 1)) && PivotTableUtils.findPivot(sheet, row, col) == null) ? 0x30 : 0x20;
					}
					// Fills formulaText and addrText for the cell.
					getSelectRangeInfo(table, sheet.getBook(), sheet, value, row, col, insertMode);
				}
			}
			updateStatus(value, table);
		}
		else
		{
			SimpleTextView textEditor = TextControl.getActiveView();
			if (insertMode != 17 && textEditor != null && TableCellUtil.isInTable(textEditor))
				enable |= 0x10;
			updateStatus(null, table);
		}
	}

	@Override
	public void removeFormulaMessage(boolean b)
	{
		// Hides the hint only if it has ever been created.
		if (messagePanel != null)
		{
		    messagePanel.hide(b);
			messageShow = false;
		}
	}

	public void resetFuncListLocation(SheetView table)
	{
	}

	public void resetFuncTipLocation(SheetView table)
	{
	}

	/**
	 * Re-runs the hint at the bar's caret so it follows the text; does nothing while the panel is
	 * hidden.
	 */
	public void resetFunctionTipLocation()
	{
		if (getMessagePanel().isShowing())
		{
			SheetView table = getTable();
			InCellEditor editor = (InCellEditor)table.getSsMainControl().getCellEditor();
			SimpleTextView sctm = editor.getCellEditor();
			showFuntionTip(table, formula.getText(), (int)formula.getCaret().getDotOffset(), sctm, editor);
		}
	}

	/**
	 * Selects [start, end) of the formula in the bar, and the same span shifted by the cell's
	 * start offset in the cell editor; equal ends only move the caret. It recomputes oldFront and
	 * oldBack from the editor text and sets the formula-select flags. Picking a reference is
	 * allowed after an operator, but not right after '@' or full-width '@'. selectParam is true
	 * for the duration.
	 */
	public void selectFunctionParamt(int start, int end)
	{
		SheetView table = getTable();
		if(table.getCellEditor() != null && table.getCellEditor() instanceof InCellEditor) {
			InCellEditor editor = (InCellEditor) table.getCellEditor();
			SimpleTextView sctm = editor.getCellEditor();
			long editorStart = editor.getStartOffset();
			selectParam = true;
			if(formula.getCaret() != null) {
				if(start == end) {
					formula.getCaret().moveCaret(start);
				} else {
					formula.select(start, end);
				}

				String ss = sctm.getText();
				ss = ss.substring(0, ss.length() - 1);
				int caretPos = (int) formula.getCaret().getDotOffset();
				int end1 = -1;
				// oldBack starts at the selection end when a selection exists and its end is
				// within the text, and at the caret otherwise.
				if (formula.getSelectedText() == "" || ss == null) {
					end1 = -1;
				} else {
					caretPos = (int) formula.getSelectionStart();
					end1 = (int) formula.getSelectionEnd();
				}
				if(caretPos <= 0 && end1 < caretPos) {
					end1 = caretPos;
				}

				if(caretPos <= ss.length() && caretPos >= 0) {
                    // firstChar is the first character and prevChar the one before the caret;
                    // prevChar falls back to the first character when the caret is at 0, and both
                    // are 0 for empty text.
                    char prevChar = 0;
                    char firstChar = 0;
                    if(ss.length() > 0) {
                        prevChar = ss.charAt(0);
                        firstChar = prevChar;
                    }

                    if(caretPos >= 1)
                        prevChar = ss.charAt(caretPos - 1);

                    oldFront = ss.substring(0, caretPos);

                    oldBack = end1 == -1 || ss.length() < end1 ? ss.substring(caretPos) : ss.substring(end1);
                    boolean isPrefix = SheetLayoutUtil.isFormulaStart(firstChar);
                    boolean isAdd = getFlag(firstChar, prevChar);

                    // 特殊处理：前一字符为@号时不作为操作符
                    if(isAdd && !(prevChar == '@' || prevChar == 65312)) {
                        isAdd = true;
                    } else {
                        isAdd = false;
                    }
                    table.getSsMainControl().setFormulaSelectFlag(isPrefix, isAdd);
				}
			}

			if(start == end) {
				sctm.getCaret().moveCaret(editorStart + start);
			} else {
				sctm.select(start + editorStart, editorStart + end);
			}
			selectParam = false;
		}
	}

	@Override
	public void setAddrLetter(String sz)
	{
		addrText = sz;
	}

	@Override
	public void setAddrText(String sz)
	{
	}

	@Override
	public void setAddress(String address)
	{
	}

	public void setCaretUpdateFlag(boolean flag){
		this.flag = flag;

	}

	@Override
	public void setEnable(int mask)
	{
	}

	@Override
	public void setFormula(String text)
	{
		formula.setText(text);
	}

	@Override
	public void setFormula(String formulaText, String modelLangTag)
	{
		String formula = formulaText;
		if (FontUtil.isSpecialLanguage(modelLangTag))
		{
			formula = processSpecial(formula);
		}
		FormulaBar.formula.setText(formula);
	}

	/**
	 * opFor1D sets eventFlag for the duration of setText, so a true value keeps caretUpdate from
	 * reacting. The border is then redrawn when formula-select mode is on.
	 */
	public void setFormula(String text, boolean opFor1D)
	{
		eventFlag = opFor1D;
		FormulaBar.formula.setText(text);
		eventFlag = false;
		if (getTable().getSsMainControl().isFormulaSelect())
		{
			disPlayFormulaBorder();
		}
	}

	/**
	 * Shows the text of (myRow, myCol) in the bar: the open editor's trimmed text while editing,
	 * else the cell's display text, recomputed when modelLangTag is null. A trailing carriage
	 * return is removed. With several shapes selected the bar is cleared, with exactly one its
	 * text is kept, and with none it shows the cell text, collapsing its selection when not
	 * editing.
	 */
	@Override
	public void setFormulaBar(int myRow, int myCol, String modelLangTag)
	{
		SheetView table = getTable();
		if (table != null)
		{
			SpreadsheetBook spreadSheet = table.getModel();
			Worksheet sheet = table.getActiveSheet();
			String formula = modelLangTag;
			
			boolean reflash = (formula == null);
			Object value = sheet.getCellValue(myRow, myCol);
			DCellAttr attr = sheet.getViewAttribute(myRow, myCol);
			String c;
			if (table.isEditing() && getEWord() != null)
			{
				c = getEWord().getText().trim();
			}
			else
			{
				c = SheetView.getCellText(spreadSheet, sheet, myRow, myCol, value, attr, reflash);
			}
			if(c!=null)
			{
				if(c.length()!=0 && c.charAt(c.length()-1)=='\r')
				{
					c = c.substring(0, c.length()-1);
				}
			}
			
			GraphicsMediator select = table.getMediator();
			
			ShapeObject[] shapes = select.getSelectedObjects();
			
			if(shapes!=null){
				if(shapes.length > 1){
					FormulaBar.formula.setText("");
				}
			}else{
				FormulaBar.formula.setText(c);
				if (!table.isEditing())
				{
					FormulaBar.formula.select(0L, 0L);
				}
			}
			FormulaBar.formula.setEnabled(true);
		}
	}

	/**
	 * Boundary test that getRCFlag uses for completion names: the same set as getFlag(char)
	 * without '"', '.' and their full-width forms, so a dotted name is completed as one word.
	 */
	public boolean getSepFlag(char ch){
		return ch == '`' || ch == '~' || ch == '!' || ch == '@' || ch == '#' || ch == '$' || ch == '%' || ch == '\n'
				|| ch == '^'|| ch == '&' || ch == '*' || ch == '(' || ch == ')'	|| ch == '_' || ch == '-' || ch == '+'
				|| ch == '=' || ch == '|' || ch == '\\'|| ch == '{' || ch == '['	|| ch == '}' || ch == ']' || ch == ':'
				|| ch == ';' || ch == '\'' || ch == '<' || ch == TextUtil.getListSeparator().charAt(0) || ch == '>'	|| ch == '?'|| ch == ' '
				|| ch == '\t' || ch == '\''|| ch == '/'|| ch == '\uff40' || ch == '\uff5e' || ch == '\uff01'	|| ch == '\uff20'
				|| ch == '\uff03' || ch == '\uffe5'	|| ch == '\uff05' || ch == '\uff3e' || ch == '\uff06' || ch == '\uff0a'	|| ch == '\uff08'
				|| ch == '\uff09' || ch == '\uff3f'	|| ch == '\uff0d' || ch == '\uff0b' || ch == '\uff1d' || ch == '\uff5c'	|| ch == '\uff3c'
				|| ch == '\uff5b' || ch == '\uff3b'	|| ch == '\uff5d' || ch == '\uff3d' || ch == '\uff1a' || ch == '\uff1b'	|| ch == '\uff07'
				|| ch == '\uff1c' || ch == '\uff0c'	|| ch == '\uff1e' || ch == '\uff1f' || ch == '\ue5c1' || ch == '\'' || ch == '\uff0f' || ch == ' ';
	}

	@Override
	public SheetView getTable() {

		SheetView st = MainApp.getInstance().getActiveTable();
		if(st != null)
		{
			return st;
		}
		else
		{
			return null;
		}
	}

    /**
     * Replaces the bar's text without firing events, and only when the text differs. The
     * comparison uses arg cut to the text area's limit, so a 12000-character text against a limit
     * of 10000 compares only its first 10000 characters. After the rewrite the caret is hidden at
     * 0, focus goes back to the table, and the view scrolls to the start.
     */
    @Override
    public synchronized void setFormulaEditorText(String arg){
        if (arg == null)
            return;
        String tempStr = formula.getText();
        int lengthMax = formula.getLimit();
        String compareStr = arg;
        if (arg.length()>lengthMax){
            compareStr = arg.substring(0,lengthMax);
        }
        if(!compareStr.equals(tempStr)){
            if (arg.endsWith("\r")) {
                arg = arg.substring(0, arg.length()-1);
            }
            if (-1 == arg.indexOf('\n')) {
                arg.indexOf('\r');
            }
            formula.setAutoFireEvent(false);
            formula.remove(0, formula.getDocument().getLength(0L));
            formula.insertString(0, arg , null);
            formula.startViewEvent();
            formula.setAutoFireEvent(true);
            formula.select(0, 0);
            formula.getCaret().setVisible(false);
            if(getTable() != null){

                getTable().requestFocus();
            }
            formula.scrollTo(0, 0);
        }
    }

    @Override
    public void setFormularLetter(String arg){
        formulaText = arg;
    }

    @Override
    public void setMessagePanelShow(boolean flag){
        this.messageShow = flag;    	
    }

    /**
     * With true, decides from the cell editor's text whether a formula is being typed, and shows
     * the name list if so. With false, it only forgets the current names. The result is true only
     * when the list was shown.
     */
    @Override
    public boolean showFunctionNames(boolean flag) {
        if (flag) {
            SheetView table = getTable();
            if(table == null || !formula.isEnabled()){
                return false;
            }
            if (formula.getCaret() == null) {
                return false;
            }
            if (table != null && table.getCellEditor() != null && table.getCellEditor()  instanceof InCellEditor) {
                InCellEditor inCellEditor = (InCellEditor)table.getCellEditor();
                SimpleTextView ste = inCellEditor.getCellEditor();
                String text = ste.getText();
                int textLength = text.length();
                text = text.substring(0, textLength - 1);
                int caretPos = (int) ste.getCaret().getDotOffset();
                // lastChar is the text's first character, tested as a formula start; tmpChar is
                // the character before the caret, tested with getFlag to decide whether references
                // may be picked there.
                char lastChar = text.length() >= caretPos && caretPos >= 0 && text.length() > 0 ? text.charAt(0) : 0;
                char tmpChar = lastChar;
                if (caretPos >= 1 && text.length() >= caretPos) {
                    tmpChar = text.charAt(caretPos - 1);
                }
                boolean tipEnable = SheetLayoutUtil.isFormulaStart(lastChar);// 判断是否为公式前缀
                boolean selectEnable = getFlag(lastChar, tmpChar) && tmpChar != '@' && tmpChar != '＠' ? true : false;
                // 判断编辑框中的公式内容是否可以选择
                table.getSsMainControl().setFormulaSelectFlag(tipEnable, selectEnable);

                if (tipEnable) {
                    return showFunctionNames(table, text, caretPos, ste, inCellEditor);
                }
            }
        }
        else {            
            currentFuncNames = null;
        }
        return false;
    }

    
    @Override
    public void showOrHideFunctionNames() {
    	
    }

    /**
     * 判断是否有多个可供弹出选择的匹配项
     */
    public boolean showSelectListPane(String text) {
        // Returns true when more than one autocomplete entry matches; while editing, it also
        // records the text and the editor span p0..p1. caretUpdate uses a true result to suppress
        // hints.
        SheetView table = getTable();
        String[] strs = SheetLayoutUtil.getAutoCompleteList(table.getActiveSheet(), table.getActiveRow(), table.getActiveColumn(), text);
        if (strs.length > 1 ) {
            if (table.isEditing()) {
                this.text = text;
                InCellEditor inCellEditor = (InCellEditor)getTable().getCellEditor();
                p0 = inCellEditor.getStartOffset();
                p1 = p0 + inCellEditor.getCellEditor().getText().length() - 1;
            }

            return true;
        }
        return false;
    }

    /**
     * execute takes iskeyrelease, but is forced to true when no table is active.
     */
    public void updateRangeNameList(boolean iskeyrelease){
        execute = iskeyrelease;
        if(getTable() == null)
            execute = true;		
    }

    /**
     * Moves str to the front of a recent-functions list held in slots 2 to 11 of unit 17 in doors
     * table 0; RANGE, or str already at the front, leaves the list unchanged. Entries shift back
     * one slot until str's old slot is reached, and if str was absent the entry in the last slot
     * is overwritten. Example: slots 2..4 holding A, B, C with str C become C, A, B.
     */
    public void updateSysFunction(String str){
    	if(emo.commonkit.SheetUtils.equalsSheetName(str, "RANGE"))
        	return;
        DoorsSheet doors = DoorsRegistry.table(0);
        String oldName = doors.getDoorsUnit(17, 2).toString();
        if(emo.commonkit.SheetUtils.equalsSheetName(str, oldName)){
        	return;
        }
        // 将名称放在第2项，原有名称依次后移
    	for(int i = 3; i < 12; i++){
        	String next = doors.getDoorsUnit(17, i).toString();
        	doors.setDoorsUnit(17, i, oldName);
        	if(emo.commonkit.SheetUtils.equalsSheetName(str, next))
        		break;
        	oldName = next;
    	}
    	doors.setDoorsUnit(17, 2, str);
    }

    
    @Override
    public void updateUIStyle() {}

    /**
     * In overwrite mode, with a bare caret before the end of the text, the next character is
     * selected from start + 1 back to start, so typing replaces it.
     */
    public void setOvrMode(boolean mode) {
        int start = (int) formula.getSelectionStart();
        int end = (int) formula.getSelectionEnd();
        if(mode && start == end && formula.getText().length()> start){
            formula.getCaret().moveCaret(start + 1);
            formula.getCaret().extendSelection(start);
        }
    }

    
    // 添加公式光标变换动作
    public void showBracket(SheetView table, String currStr, int editOffset,
            SimpleTextView ste, long offset, boolean modify,SimpleTextView inputEditor,long editInputOffset) {
        // Highlights the bracket pair around the caret in ste and bolds it in inputEditor. It runs
        // only in formula-select mode, when the input editor's text without its trailing carriage
        // return equals currStr, and when ste has no selection. offset and editInputOffset place
        // currStr in each document. In the bar's own text area, reference tokens of types 250 and
        // 215 are first coloured from the range palette by their colour index. The previous
        // highlight is undone using lastR, lastL, lastFontColor and lastTextLength.
        if(!MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect())
            return;
        int selectEndOffset = editOffset - 1;

        if (selectEndOffset >= currStr.length()) {
            return;
        }
        String inputStr = inputEditor.getText();
        if(inputStr.endsWith("\r")){
            inputStr = inputStr.substring(0, inputStr.length()-1);
        }
        if(!inputStr.equals(currStr)){
            return;
        }
        // Any selection cancels the highlight.
        long caretPos = ste.getSelectionStart() - ste.getSelectionEnd();
        if(caretPos!=0){
            return;
        }
        Document2 doc = ste.getDocument();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        LinkedList[] formulas = FormulaParser2.getTokenRanges(
            currStr, table.getActiveSheet(), table.getActiveSheet().getActiveRow(),
                table.getActiveSheet().getActiveColumn());
        LinkedList formulaList = null;
        if (formulas != null) {
            formulaList = formulas[1];
        } else {
            return;
        }
        if (formulaList == null || formulaList.size() <= 0) {
            return;
        }
        int size = formulaList.size();
        if (ste == formula) {
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            asm.setFontColor(attr, Color.BLACK);
            doc.setLeafAttributes(offset, currStr.length(), attr);
            for (int i = 0; i < size; i++) {
                int[] info = (int[])formulaList.get(i);
                if ((info[0] == 250 || info[0] == 215)) {
                    if(info[2]>0){
                        // The colour index modulo the palette length picks the colour, so indexes
                        // that differ by the palette size share a colour; a non-positive index
                        // gives black.
                        Color color = SheetRangeSelection.colorPalette[(info[2])%SheetRangeSelection.colorPalette.length];
                        asm.setFontColor(attr, color);
                        doc.setLeafAttributes(info[1] + offset, 1, attr);
                    }
                    else{
                        asm.setFontColor(attr, Color.BLACK);
                        doc.setLeafAttributes(info[1] + offset, 1, attr);
                    }
                }
            }
        }
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        asm.setCharShading(attr, asm.setShadingIndex(0, asm.setShadingBackground(null, asm.setShadingForeground(null, new short[] { }))));
        asm.setBold(attr, false);
        doc.setLeafAttributes(offset, currStr.length(), attr);
        // 清空突出现实
        if (lastFontColor != null) {
            // The previous pair gets its old colour back. A closing bracket no longer at lastL is
            // looked for where the change in text length would have moved it: lastL 9 in a
            // 10-character text becomes 11 when the text now has 12 characters.
            if (lastR != 0 && lastR < currStr.length() && currStr.charAt(lastR) == '(') {
                asm.setFontColor(attr, lastFontColor);
                doc.setLeafAttributes(offset + lastR, 1, attr);
            }
            if (lastL != 0 && lastL < currStr.length()) {
                if (currStr.charAt(lastL) == ')') {
                    asm.setFontColor(attr, lastFontColor);
                    doc.setLeafAttributes(offset + lastL, 1, attr);
                } else if (currStr.length() != lastTextLength && lastTextLength != -1) {
                    lastL = lastL - lastTextLength + currStr.length();
                    if (lastL > 0 && lastL < currStr.length()
                            && currStr.charAt(lastL) == ')') {
                        asm.setFontColor(attr, lastFontColor);
                        doc.setLeafAttributes(offset + lastL, 1, attr);
                    }
                }
            }
            lastR = 0;
            lastL = 0;
            lastTextLength = -1;
        }
        // With the caret at 0 or 1 there is nothing before it to match.
        if (editOffset <= 1) {
            ste.startViewEvent();
            return;
        }
        // The back scan runs from the character before the caret down to index 1. record counts
        // '(' minus ')', and the scan stops at the first '(' not closed within the scanned part.
        // Example: "=SUM(A1,B2)" with the caret at 8 stops at the '(' at 4 with record 1.
        int record = 0;
        int insert = 0;
        // 向前查找未匹配的左括号
        for (; selectEndOffset > 0; selectEndOffset--) {
            if (currStr.charAt(selectEndOffset) == '(') {
                record++;
                insert--;
            }
            if (currStr.charAt(selectEndOffset) == ')') {
                insert++;
                record--;
            }
            if (insert < 0) {
                break;
            }
        }
        // Going forward from the caret, the match is the ')' at which record returns to 0, which
        // is index 10 in the example, and right becomes 0. Without a match, only the opening
        // bracket is shaded.
        if (record > 0) {
            int right = 1;
            // 向后查找与之匹配的右括号
            for (; editOffset < currStr.length(); editOffset++) {
                if (currStr.charAt(editOffset) == '(') {
                    record++;
                } else if (currStr.charAt(editOffset) == ')') {
                    record--;
                    if (record == 0) {
                        right = 0;
                        break;
                    }
                }
            }
            int[] info = null;
            int[] tmp = null;
            Color color = null;
            // The opening bracket's token colour, when its index is positive, sets the shading
            // colour; black falls back to blue.
            for (Iterator iterator = formulaList.iterator(); iterator.hasNext();) {
                tmp = (int[])iterator.next();
                if (tmp[1] == selectEndOffset) {
                    info = tmp;
                    break;
                }
            }
            if (info != null && info[2]>0) {
                color = SheetRangeSelection.colorPalette[(info[2])%SheetRangeSelection.colorPalette.length];
            } else {
                color = Color.BLACK;
            }
            Color shadingColor = color;
            if (color == null || color.equals(Color.BLACK)) {
                shadingColor = Color.BLUE;
            }
            if (right == 0) {
                attr = new ESimpleAttributeSet();
                asm.setCharShading(attr, asm
                        .setShadingIndex(0, asm
                                .setShadingBackground(shadingColor, asm
                                        .setShadingForeground(null, new short[] { }))));
                asm.setFontColor(attr, Color.WHITE);
                asm.setBold(attr, true);
                doc.setLeafAttributes(selectEndOffset + offset, 1, attr);
                doc.setLeafAttributes(editOffset + offset, 1, attr);
                showBracketBold(inputEditor,editInputOffset,selectEndOffset,editOffset);
                lastL = editOffset;

            } else {
                attr = new ESimpleAttributeSet();
                asm.setCharShading(attr, asm
                        .setShadingIndex(0, asm
                                .setShadingBackground(shadingColor, asm
                                        .setShadingForeground(null, new short[] { }))));
                asm.setFontColor(attr, Color.WHITE);
                asm.setBold(attr, true);
                doc.setLeafAttributes(selectEndOffset + offset, 1, attr);
                showBracketBold(inputEditor,editInputOffset,selectEndOffset,0);
                lastL = 0;
            }
            // Remembered so that the next call can undo this highlight.
            lastFontColor = color;
            lastR = selectEndOffset;
            lastTextLength = currStr.length();
        } else {
            ste.startViewEvent();
            return;
        }
        ste.startViewEvent();
        // fontInit records whether the highlight touched a view other than the bar's text area.
        if(inputEditor!=formula){
            fontInit=true;
        }
        else
            fontInit=false;
    }

    /**
     * Opens the bar showing formulaStr. When the bar already shows, it replaces the text and moves
     * the bar's caret to the cell editor's caret position relative to the cell's start offset.
     * Focus goes to the bar's text area in both cases.
     */
    @Override
    public void showFormulaBarDialog(String formulaStr) {
        FormulaBarViewInteractive formulaBarViewInteractive = this.formulaBarViewInteractive;
        if (formulaBarViewInteractive != null) {
            if (formulaBarViewInteractive.isShowing()) {
                SheetView table = getTable();
                if (table != null && table.getCellEditor() != null && table.getCellEditor() instanceof InCellEditor) {
                    long dot = table.getCellEditor().getCellEditor().getCaret().getDotOffset();
                    long startOffset = table.getCellEditor().getStartOffset();
                    this.formulaBarViewInteractive.setText(formulaStr);
                    formula.getCaret().moveCaret(dot - startOffset);
                }
            } else {
                this.formulaBarViewInteractive.showFormulaBarView();
                this.formulaBarViewInteractive.setText(formulaStr);
            }
        }
        formula.requestFocus();
    }

    @Override
    public void stopAddressEditing() {
    }

    
    public void showFunctionHelp(String funcStr) {
    }

    @Override
    public void setSelectRangeStr(String rangeAdressStr){
        selectRangeStr=rangeAdressStr;
    }

    public void setScrollPaneBounds() {
    }


    /**
     * Throws t as an unchecked type; the cast to the type variable lets checked exceptions pass
     * without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }

	
	public void setVisible(int x){
		
	}

	/**
	 * 设置公式编辑框的显示或隐藏
	 * @param flag 布尔值:隐藏/显示设置
	 */
	@Override
	public void setVisible(boolean flag) {
		// 0 and 8 are Android's View.VISIBLE and View.GONE. The bar is refreshed here only when it
		// is shown while no table is active.
		formula.setVisibility(flag ? 0 : 8);
		if (getTable() == null && flag) {
			refreshBarStatus(0);
		}
		getTable();
	}
}
