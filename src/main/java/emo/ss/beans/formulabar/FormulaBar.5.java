package emo.ss.beans.formulabar;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import app.editor2.CaretListener;
import app.sheet.keys.InCellEditor;
import app.ui.dialog.SheetDialog;
import app.sheet.autofilter.FormulaTipView;
import com.android.java.awt.Point;
import com.android.java.awt.event.a;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.TextUtil;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.IFormulaBar;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextInput;
import emo.ss.ctrl.SheetView;
import emo.ss.model.event.RangeChangeListener;
import emo.ss1.data.Formula;

public class FormulaBar implements a, RangeChangeListener, CaretListener, IFormulaBar, AttributedObject {
    /**
     * Static, so all FormulaBar instances share one formula text area.
     */
    public static FTextArea formula;
    private String addrText;
    private int enable;
    private String formulaText;
    private boolean isExtend;
    private String selectRangeStr;
    private String text;
    private int visible;
    private Context mContext;
    private FunctionListPane funcListPane;
    private FormulaBarViewInteractive formulaBarViewInteractive;
    private FormulaTipView messagePanel;
    public SheetDialog editFunction;
    private boolean flag;
    private String oldFront = "";
    private String oldBack = "";
    private String[] currentFuncNames;

    public void enterButtonClick(){
        SheetView table = this.getTable();
        // Editing is stopped only when a table exists, and the bar status is refreshed only if
        // stopEditing reports success.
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
        // Passing -1, -1 selects the active cell.
        return getEWord(-1, -1);
    }

    /**
     * A negative row or column stands for the active sheet's active cell. Returns null when there
     * is no table or when the main cell editor is not an InCellEditor.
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
                    // The end offset is start plus length minus one: start 3 with text "abcd"
                    // gives 3 to 6.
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
     * True for ASCII punctuation, space, tab and newline, their full-width forms, and the list
     * separator from TextUtil. Letters and digits give false. The ASCII comma counts only when it
     * is the list separator.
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
                ch == '<' || ch == TextUtil.getListSeparator() || ch == '>' ||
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

    public TextInput getInput() {
        // When the formula area has no input, a fresh TextInput is built and not kept, so each
        // such call returns a new one.
        TextInput d = formula.getInput();
        if(d == null){
            return new TextInput(formula, true);
        }
        return d;
    }

    public String getMessage() {
        return "";
    }

    public Point getMessageLocation() {
        return null;
    }

    @Override
    public FormulaTipView getMessagePanel() {
        // Created once with the table current at the first call; later calls reuse it.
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
     * Builds the range to prefill for a formula at (parramRow, parramCol), as text from
     * SheetUtils.toRangeRef. A run of numbers above the cell wins over one to its left. It returns
     * "" when neither search finds a number.
     */
    public String getParamstring(Worksheet sheet,int parramRow, int parramCol, int parramEndRow, int parramEndCol,boolean isSum) {
        String result = "";
        SpreadsheetBook book = sheet.getBook();
        // Only a single cell, or a selection whose end row is 65535 or end column is 16383, gets a
        // suggestion. Any other selection returns "".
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
                for(; parramFlag >=0; parramFlag--){
                    Object upvalue = sheet.getCellValue(parramFlag, parramCol);
                    DCellAttr cellStyle = book.getSheet().getCellAttr(parramFlag, parramCol);
                    // Side effect: this overwrites the formulaText field, which getEditorText
                    // returns, with the display text of the last cell scanned here.
                    formulaText = SheetView.getCellDisplayText(book, book.getSheet(), parramFlag, parramCol, upvalue, cellStyle, false);
                    boolean cellEmptyFlag = false;
                    boolean isArrayFormulaF = false;
                    boolean isDynamicArrayFormulaF = false;
                    boolean isPivotTabelF = false;

                    if(upvalue instanceof SheetFormula){
                        // This local shadows the static formula text area for the rest of the
                        // block. The cast assumes every SheetFormula value here is a Formula.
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

                    // Three kinds of cell end the search with nothing found: one whose display
                    // text is exactly TRUE or FALSE, one with the -1879048203 value type, and a
                    // number under format index 4 (or 5, except the cell directly above). Text,
                    // blanks and other formulas are stepped over.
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
                    formulaText = SheetView.getCellDisplayText(book, book.getSheet(), parramRow, parramFlag, leftvalue, cellStyle, false);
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
                        if (cellStyle.numberIndex == 4 || (cellStyle.numberIndex == 5 && parramFlag != parramRow-1)) {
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
                    // The sum runs along the row instead, although a number was found further up,
                    // when the cell right above holds no number or formula but the cell right to
                    // the left does.
                    if (!(upcellValue instanceof Long || upcellValue instanceof Double || upcellValue instanceof SheetFormula)
                            && (leftcellValue instanceof Double || leftcellValue instanceof Long || leftcellValue instanceof SheetFormula)){
                        // 上面不是数字,左边是数字
                        // 查找左边是否有相邻的
                        int leftFlag = parramCol - 1;
                        // 遍历找左边单元格是否有数字或公式
                        for(; leftFlag >= 0; leftFlag--){
                            // The adjacent left cell already passed the test above, so this loop
                            // stops at once with leftFlag at parramCol - 1.
                            leftcellValue = sheet.getCellValue(parramRow, leftFlag);
                            if(leftcellValue instanceof Long || leftcellValue instanceof Double || leftcellValue instanceof SheetFormula){
                                break;
                            }
                        }

                        int leftFlag2 = leftFlag;
                        int startCol = 0;
                        int endCol = parramCol - 1;
                        // Walks left over numbers and formulas that isAutoSumCell rejects, and the
                        // start column becomes the one right of the first other cell. Running past
                        // column 0 leaves startCol at 0. The isSum flag is not consulted on this
                        // path.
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
                        // Widens the rows so merged cells in the range are covered whole.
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

                        // The bottom of the range stays at the row just above the cell, so blanks
                        // and text between it and the nearest number are included. Example: cell
                        // in row 10, numbers in rows 2 to 6, rows 7 to 9 empty and text in row 1
                        // gives rows 2 to 9.
                        int parramButtomRow = upFlag;
                        int topRow = 0;
                        int buttomRow = parramRow - 1;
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

                            // Any non-null cell with format index 4, or 5 other than the cell
                            // directly above, ends the run whatever its value type. The first scan
                            // stopped on such cells only when they held numbers.
                            if(cellStyle != null && upcellValue != null){
                                if (cellStyle.numberIndex == 4 || (cellStyle.numberIndex == 5 && parramButtomRow != parramRow-1)) {
                                    cellEmptyFlag = true;
                                }
                            }

                            if(!cellEmptyFlag && (upcellValue instanceof Long || upcellValue instanceof Double || isArrayFormulaF || isDynamicArrayFormulaF)){
                                // With isSum false, auto-sum cells count as ordinary numbers and
                                // the run continues through them.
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
                            // Reached for blanks, text, other formulas, format 4/5 cells and an
                            // auto-sum cell met after the first number. In each case the run
                            // starts one row below the stopping cell.
                            topRow = parramButtomRow + 1;
                            break;
                        }
                        // 全部符合数字或者公式的多单元格
                        int leftCol = parramCol;
                        int rightCol = parramCol;
                        // Widens the columns so merged cells in the range are covered whole.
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
                    // The end column stays at parramCol - 1, so blanks and text between the cell
                    // and the nearest number are part of the range.
                    int j = parramLeftCol;
                    int startCol = 0;
                    int endCol = parramCol - 1;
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
                        // As in the upward walk, the range begins one column right of the cell
                        // that stopped the run.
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



}
