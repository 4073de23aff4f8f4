/*
 * Applies formatting commands (font style, size, colour, underline and effects, fill, wrap,
 * alignment, decimal places, column widths) to the selected ranges of one or more selected
 * worksheets in a spreadsheet book. Most instance setters send the change to the in-cell editor
 * when a cell is being edited. Otherwise they build a DCellAttr that flags only the fields being
 * changed and pass it to the book's range-change methods. They then record the returned undo edit
 * under a label and call setECtrlY with an array whose first element is the command number that
 * action dispatches on. The static helpers walk sheets and ranges from last to first, collecting
 * edits into an ECompoundEdit that is ended just before it is recorded. hasSelection refreshes the
 * cached selection, and currentAttr keeps the last attribute built by the number-format and
 * font-size methods.
 */
package emo.ss.model.format;

import com.android.java.awt.Color;

import app.sheet.keys.InCellEditor;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonkit.number.NumberFormatter;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.ActionHandler;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoEdit;

import java.util.Vector;

public class CellFormatter implements ActionHandler {
    /**
     * Cached selection vector, overwritten by every hasSelection call; the other methods read
     * their own local vector from the book instead of this field.
     */
    private Vector selection;
    /**
     * Scratch attribute written by applyAutoNumberFormat, changeDecimalPlaces and setFontSize;
     * after a call it holds either the active cell's attribute (when the call returned early) or
     * the attribute that call applied.
     */
    private DCellAttr currentAttr;
    /**
     * Preset point sizes in strictly ascending order from 1 to 72; adjacentFontSize
     * binary-searches this array and tests for 1 and 72 as its ends, so edits must keep it sorted
     * with those as the first and last entries.
     */
    private double fontSizes[] = {1, 2, 3, 4, 5, 5.5, 6.5, 7.5, 8, 9, 10, 10.5, 11,
            12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};
    
    /**
     * View that supplies the model through getModel, the editing state and the cell editor that
     * the instance setters forward to while a cell is being edited.
     */
    private SheetView controller;
    
    public CellFormatter(SheetView controller) {
        this.controller = controller;
    }
    
    /**
     * Applies one combined font change to the rectangle startRow..endRow by startCol..endCol and
     * returns its undo edit for the caller to record. With b true the font colour and underline
     * colour become blue with underline type 2; with b false they become black with underline type
     * 0. The name, size and style flags are set before resetFont runs, and the colour and
     * underline values are written after it.
     */
    public static UndoEdit2 applyUnderlineFont(Worksheet sheet,int startRow,int startCol,int endRow,int endCol,boolean b,int option){
         SpreadsheetBook book = sheet.getBook();
         boolean resetFlag = book.getResetFlag();
         // The reset flag is cleared for the duration of the change, and the value saved above is
         // put back in the finally block, so it is restored even when changeRangeFont throws.
         book.resetFlag(false);
         try{
             DCellAttr attr = new DCellAttr();
             attr.hasAsiaName = true;
             attr.hasEnName = true;
             attr.hasSize = true;
             attr.hasStyle = true;
             attr.resetFont();
             attr.hasFGround = true;
             attr.hasUColor = true;
             attr.hasUType = true;
             Color fontColor = Color.black;
             int type = 0;
             if (b){
                 fontColor = Color.blue;
                 type = 2;
             }
             attr.fontColor = fontColor;
             attr.underLineType = type;
             attr.underLineColor = fontColor;
             UndoEdit2 edit = sheet.changeRangeFont(startRow, startCol, endRow, endCol, attr, 0, option);
             // The event goes to the book's active sheet, which need not be the sheet passed in.
             book.getSheet().fireEvents(16777216L);
             return edit;
         }finally{
            book.resetFlag(resetFlag);
         }
    }
    
    /**
     * Applies setCellFormat with type 4 to every selected sheet and range of the book.
     */
    public static void setCellFormatForSelection(SpreadsheetBook book){
        setCellFormat(book, book.getSelectSheets(), book.getSelectVector(), 4);
    }

    /**
     * 设置单元格格式
     * @param sheets
     * @param selection
     * @param type
     */
    public static void setCellFormat(SpreadsheetBook book, Worksheet[] sheets, Vector<BasicRange> selection, int type){
        // A null sheet array ends the call before any compound edit is created, so nothing is
        // recorded.
        if(sheets == null){
            return;
        }
        ECompoundEdit ce = new ECompoundEdit();
        // Sheets and ranges are visited from last to first, and each range adds two edits to the
        // same compound edit, so they are recorded together as one entry.
        for (int j = sheets.length - 1; j >= 0; j--) {
            for (int i = selection.size() - 1; i >= 0; i--) {
                BasicRange range = selection.elementAt(i);
                int start_row = range.getStartRow();
                int start_col = range.getStartColumn();
                int end_row = range.getEndRow();
                int end_col = range.getEndColumn();
                // For each range the edit from CellAttrUtil.decreaseIndent is added first,
                // followed by the row-height edit for the same rows.
                UndoEdit2 edit = CellAttrUtil.decreaseIndent(book,sheets[j], start_row, start_col, end_row, end_col, type);
                ce.addEdit(edit);
                // type | 4 sets bit 4 on top of the caller's bits, so configRowHeight receives it
                // even when type lacks it.
                UndoEdit2 edit2 = sheets[j].configRowHeight(
                        start_row, end_row, type | 4);
                ce.addEdit(edit2);
            }
        }
        // The change event fires once, after every sheet and range is done; the compound edit is
        // ended after that and then recorded under the cell-format label.
        book.getSheet().fireEvents(16777216L);
        ce.end();
        UndoHelper.recordEdit(ce, book, "设置单元格格式");
    }

    /**
     * 列宽最适合的大小
     * @param book
     */
    public static void fitColumnWidthForSelection(SpreadsheetBook book){
        fitColumnWidth(book, book.getSelectSheets(), book.getSelectVector(), 4);
    }
    
    /**
     * 列宽最适合的大小
     * @param book
     * @param sheets
     * @param selection
     * @param type
     */
    public static void fitColumnWidth(SpreadsheetBook book,Worksheet[] sheets, Vector<BasicRange> selection, int type){
        if(sheets == null){
            return;
        }
        ECompoundEdit ce = new ECompoundEdit();
        for (int j = sheets.length - 1; j >= 0; j--) {
            for (int i = selection.size() - 1; i >= 0; i--) {
                BasicRange range = selection.elementAt(i);
                int start_row = range.getStartRow();
                int start_col = range.getStartColumn();
                int end_row = range.getEndRow();
                int end_col = range.getEndColumn();
                // Same loop shape as setCellFormat, but the first edit for each range comes from
                // CellAttrUtil.increaseIndent.
                UndoEdit2 edit = CellAttrUtil.increaseIndent(book,sheets[j], start_row, start_col, end_row, end_col, type);
                ce.addEdit(edit);
                //缺省列宽最适合
                int[] width = AutoFitter.getColumnWidths(sheets[j], start_row, start_col, end_row, end_col, false);
                if (null != width) {
                    for (int k = width.length - 1; k >= 0; k--) {
                        // Columns are only widened: a column whose fitted width is not larger than
                        // its current width keeps its width.
                        if (width[k] > sheets[j].getColumnWidth(start_col + k, true)) {
                            // The RowColHWEdit is created and added before setColumnWidth runs, so
                            // it is built while the column still has its old width.
                            ce.addEdit(new UndoEdit.RowColHWEdit(sheets[j],
                                    start_col + k, false));
                            sheets[j].setColumnWidth(start_col + k, width[k],
                                    false, 0);
                        }
                    }
                }
                //行高最适合
                UndoEdit2 edit2 = sheets[j].configRowHeight(start_row,  
                        end_row, type | 4);
                // Row heights for the range are configured after its column widths have been set.
                ce.addEdit(edit2);
            }
        }
        book.getSheet().fireEvents(16777216L);
        ce.end();
        UndoHelper.recordEdit(ce, book, "设置单元格格式");
    }
    
    /**
     * Finds the neighbouring preset size by binary search over fontSizes. On an exact match it
     * returns the next larger entry when up is true or the next smaller one otherwise, leaving 72
     * unchanged going up and 1 unchanged going down. Without a match the loop ends with lo at the
     * insertion point and hi = lo - 1, so up gives the smallest larger preset and down the largest
     * smaller one: 13 ends with lo 14 and hi 13, giving 14 up and 12 down.
     */
    private double adjacentFontSize(double size,boolean up){
        int hi = fontSizes.length-1;
        int lo = 0;
        int i;
        while(lo<=hi){
            i = (lo+hi)/2;
            if(size == fontSizes[i]){
                if(up){
                    if(size!=72)size = fontSizes[i+1];
                }else{
                    if(size!=1)size = fontSizes[i-1];
                }
                return size;
            }else if(size<fontSizes[i]){
                hi = i-1;
            }else{
                lo = i+1;
            }
        }
        // increaseFontSize calls this only for sizes below 72, and decreaseFontSize only for sizes
        // of at most 72.
        if(up)return fontSizes[lo];
        else return fontSizes[hi];
    }
    
    /**
     * Reloads the cached selection from the book and reports whether it holds at least one range;
     * many setters use it as a guard before touching the model.
     */
    private boolean hasSelection(){
        SpreadsheetBook book = controller.getModel();
        selection = book.getSelectVector();
        if(selection.size()<1)return false;
        else return true;
    }
    
    /**
     * Renders a value with the General format so the decimal-place methods can count its shown
     * digits; Double values use type 0 and any other value type 1. The returned text is what gets
     * measured, such as "3.14159" or an exponent form containing E.
     */
    private static String formatValueText(Object value, EIOCmpstFont font, boolean word2003Unit) {
    	int type = (value instanceof Double) ? 0 : 1;
    	return NumberFormatter.formatObject(type, value, 0,
    			"General", font, 500, word2003Unit).getText();
    }
    
    /**
     * Returns the font colour shared by the active cell and every cell of every selected range on
     * every selected sheet. It returns null when any colour differs or when the active cell's
     * attribute has a null colour. The start value is black when the active cell's attribute index
     * is below 1, and the scan goes cell by cell, so its cost grows with the number of selected
     * cells.
     */
    private Color commonFontColor(){
        SpreadsheetBook book = controller.getModel();
        int selectId[] = book.getSelectSheetsIndex();
        Vector<BasicRange> selection = book.getSelectVector();
        int row = book.getActiveRow();
        int col = book.getActiveColumn();
        Worksheet sheet = book.getSheet();
        int attrIndex = sheet.getEntireAttrIndex(row, col);
        CellAttrSource attrSource = book.getLibSet();
        Color fontColor = Color.black;
        if(attrIndex>=1){
            fontColor = attrSource.getCellAttr(attrIndex).fontColor;
            if(fontColor==null)return null;

        }
        // The same range vector is applied to each selected sheet, looked up by its index.
        for (int i = 0;i < selectId.length;i++) {
            sheet = book.getSheetFromIndex(selectId[i]);
            int selSize = selection.size();
            for (int r = 0;r < selSize;r++){  
                BasicRange range = selection.get(r);
                int startRow = range.getStartRow();
                int endRow = range.getEndRow();
                int startCol = range.getStartColumn();
                int endCol = range.getEndColumn();
                for (int rr = startRow;rr <= endRow;rr++) {
                    for (int c = startCol;c <= endCol;c++) {
                        int aindex = sheet.getEntireAttrIndex(rr, c);
                        // Cells sharing the active cell's attribute index are skipped because they
                        // carry the colour being compared, and cells whose index yields no
                        // attribute are skipped too; the first differing colour ends the scan with
                        // null.
                        if(aindex!=attrIndex){
                            DCellAttr attr = attrSource.getCellAttr(aindex);
                            if(attr==null)continue;
                            if(!fontColor.equals(attr.fontColor))return null;
                        }
                    }
                }
            }
        }
        return fontColor;
    }
    
    /**
     * Reports whether any cell in any selected range on any selected sheet has an underline type
     * above 0, stopping at the first hit; buildUnderlineEdit uses the answer to decide whether an
     * underline type is added along with the colour.
     */
    private boolean hasUnderlineInSelection(){
        SpreadsheetBook book = controller.getModel();
        int selectId[] = book.getSelectID();
        Vector<BasicRange> selection = controller.getModel().getSelectVector();
        int selSize = selection.size();
        for (int m = 0;m < selSize;m++){
            BasicRange range = selection.get(m);
            int startRow = range.getStartRow();
            int startCol = range.getStartColumn();
            int endRow = range.getEndRow();
            int endCol = range.getEndColumn();
            for(int i = 0;i < selectId.length;i++){
                Worksheet sheet = book.getSheet(selectId[i]);
                if(hasUnderlineInRange(sheet, startRow, startCol, endRow, endCol)){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 如果给定的范围里面有下划线，返回true,反之返回false
     * @param sheet当前工作表
     * @param startRow开始行号
     * @param startCol开始列号
     * @param endRow结束行
     * @param endCol结束列
     * @return
     */
    private boolean hasUnderlineInRange(Worksheet sheet,int startRow,int startCol,int endRow,int endCol){
        // A null sheet counts as having no underline.
        if(sheet == null)return false;
        int currentId = -1;
        CellAttrSource attrSource = sheet.getBook().getLibSet();
        for(int i = startRow;i <= endRow;i++){
            for(int j = startCol;j <= endCol;j++){
                int attrId = sheet.getEntireAttrIndex(i, j);
                // Attribute indexes below 1 count as no underline. currentId remembers the last
                // index looked up, so a run of consecutive cells sharing an index costs one
                // lookup; an index seen earlier but not directly before is looked up again.
                if(attrId>=1 && currentId!=attrId){
                    DCellAttr attr = attrSource.getCellAttr(attrId);
                    if(attr.underLineType>0)return true;
                    currentId = attrId;
                }
            }
        }
        return false;
    }
    
    /**
     * Sets only the underline colour. While a cell is being edited the colour goes to the in-cell
     * editor and the model is untouched. Otherwise buildUnderlineEdit makes the change, which is
     * recorded under the underline label and registered as {4, colour}, matching case 4 in action.
     */
    public void setUnderlineColor(Color underLineColor){
        // 编辑状态
        if (controller.isEditing()) {
            CellEditorHost editor = controller.getCellEditor();
            if (editor instanceof InCellEditor) {
                ((InCellEditor)editor).setUnderlineColor(underLineColor);
            }
            return;
        }
        SpreadsheetBook book = controller.getModel();
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> selection = book.getSelectVector();
        Worksheet sheet = book.getSheet();
        if (hasSelection() && (((sheet.getProtectOption() & 4) != 0)
                || !RangeOps.canEditRanges(book, sheets, selection))) {
            UndoEdit2 undo = buildUnderlineEdit(book, sheets, selection, underLineColor, 4);
            UndoHelper.recordEdit(undo, book, "下划线");
            book.setECtrlY(this, new Object[] {4, underLineColor});
        }
        
    }
    
    /**
     * Builds an attribute that flags only the font colour, substituting black for a null colour,
     * and returns the book's undo edit without recording it.
     */
    public UndoEdit2 changeFontColorRange(SpreadsheetBook book, Worksheet[] sheets,Vector selection,Color color, int flag) {
    	
        DCellAttr attr = new DCellAttr();
        attr.hasFGround = true;
        attr.fontColor = (color == null) ? Color.black : color;
        
        return book.changeRangeFont(sheets, selection, attr,0, flag);
    }
    
    /**
     * Same flow as setUnderlineColor: the in-cell editor while editing, otherwise a recorded
     * font-colour change registered as {8, colour} for case 8 of action.
     */
    public void setFontColor(Color color){
        if (controller.isEditing()) {
            CellEditorHost editor = controller.getCellEditor();
            if (editor instanceof InCellEditor) {
                ((InCellEditor)editor).setFontColor(color);
            }
            return;
        }
        SpreadsheetBook book = controller.getModel();
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> selection = book.getSelectVector();
        Worksheet sheet = book.getSheet();
        if (hasSelection() && (((sheet.getProtectOption() & 4) != 0) 
                || !RangeOps.canEditRanges(book, sheets, selection))) {
            // The flag here is 1028 where the other setters pass 4; 1028 is 1024 + 4, so bit 4 is
            // still set.
            UndoEdit2 undo = changeFontColorRange(book, sheets, selection, color, 1028);
            UndoHelper.recordEdit(undo, book, "字体");
            book.setECtrlY(this, new Object[] {8, color});
        }
    }
    
    /**
     * Adds a wrap-text change for the given ranges to the caller's compound edit; setWrap flags
     * the wrap field so isWrap is applied, and with an empty selection nothing is added.
     */
    public void changeWrapRange(SpreadsheetBook book, Worksheet[] sheets,Vector<BasicRange> selection,
            boolean wrapText, ECompoundEdit ce, int flag){
        if (!hasSelection())return;
        DCellAttr attr = new DCellAttr();
        attr.setWrap = true;
        attr.isWrap = wrapText;
        book.changeRangeAttribute(sheets, selection, attr, ce, flag);
    }
    
    /**
     * Wraps changeWrapRange in its own compound edit, ends and records it, then registers {6,
     * wrapText} for case 6 of action.
     */
    public void setWrapText(boolean wrapText) {
        SpreadsheetBook book = controller.getModel();
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> selection = book.getSelectVector();
        ECompoundEdit ce = new ECompoundEdit();
        changeWrapRange(book, sheets, selection, wrapText, ce, 4);
        ce.end();
        UndoHelper.recordEdit(ce, book, "设置单元格格式");
        book.setECtrlY(this, new Object[] {6, wrapText});
    }
    
    /**
     * Runs applyAutoNumberFormat over the selection inside one compound edit and records it under
     * the cell-format label.
     */
    public void setAutoNumberFormat(){
        SpreadsheetBook book = controller.getModel();
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> selection = book.getSelectVector();
        ECompoundEdit ce = new ECompoundEdit();
        applyAutoNumberFormat(book, sheets, selection, ce, 4);
        ce.end();
        UndoHelper.recordEdit(ce, book, "设置单元格格式");
    }
    
    /**
     * Dispatches a command given as an Object array: element 0 is the command number and the rest
     * are its arguments, in the same layouts the setters pass to setECtrlY. For example {7, 12.0f,
     * name} calls setFontSize(12.0f, name). Numbers outside 0 to 11 are ignored.
     */
    @Override
    public void action(Object option) {
        Object[] array = (Object[])option;
        switch((Integer)array[0]){
            case 0: // 设置填充颜色
                setFillColor((Integer)array[1]);
                break; 
                
            case 1: // 设置粗体
                setBold((Boolean)array[1]);
                break;
                
            case 2: // 设置斜体
                setItalic((Boolean)array[1]);
                break;
                
            case 3: // 设置下划线
                setUnderlineTypeAndColor((Integer)array[1],(Color)array[2]);
                break;
                
            case 4: // 设置下划线颜色
                setUnderlineColor((Color)array[1]);
                break;
            case 5:
                setUnderlineType((Integer)array[1]);
                break;
                
            case 6: // 设置文本换行
                setWrapText((Boolean)array[1]);
                break;
                
            case 7: // 设置字体大小
                // array[1] is cast to Float, which matches the float that setFontSize boxes into
                // its own registered array.
                setFontSize((Float)array[1],(String)array[2]);
                break;
                
            case 8: // 设置字体颜色
                setFontColor((Color)array[1]);
                break;
                
            case 9: // 增大字号
                increaseFontSize();
                break;
                
            case 10: // 减小字号
                decreaseFontSize();
                break;
                
            case 11: // 上下标
                setSuperSubScript((Integer)array[1],(Boolean)array[2]);
                break;
            default:
                break;
        }
    }
    
    /**
     * Removes one decimal place from the active cell's number format and applies the result to the
     * whole selection. The active cell of the book's current sheet decides the format, not the
     * sheets parameter. Without an explicit number format, the format is built from the value's
     * General text; with one, each format section is rewritten. Non-numeric values and some number
     * indexes end the call unchanged.
     */
    public void applyAutoNumberFormat(SpreadsheetBook book, Worksheet[] sheets, Vector<BasicRange> selection, ECompoundEdit ce, int type){
        if (!hasSelection()) {
            return;
        }
        Worksheet sheet = book.getSheet();
        StringBuffer fmt = new StringBuffer();
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();
        // A formula cell is measured by its computed value, so a formula yielding 2.5 is handled
        // like the number 2.5.
        Object cellValue = sheet.getCellValue(row, col);
        boolean word2003Unit = SheetOptions.isDoorsUnitSet(book.getParent());
        EIOCmpstFont fontAttr = NumberFormatter.getDefaultFont();
        DCellAttr activeAttr = sheet.getAttribute(row, col);
        currentAttr = activeAttr;
        if (cellValue instanceof SheetFormula) {
            cellValue = ((SheetFormula) cellValue).getValue();
        }
        // No attribute, or number index 0, means the cell has no explicit number format, so a
        // format is derived from the shown value.
        if (currentAttr == null || currentAttr.numberIndex == 0) {
            // Only Double and Long values continue; text, empty cells and other values end the
            // call without a change.
            if (!(cellValue instanceof Double) && !(cellValue instanceof Long)) {
                return;
            }
            currentAttr = new DCellAttr();
            currentAttr.hasNumber = true;
            currentAttr.numberIndex = 1;
            int decimalPoints = 10;
            String valueText = formatValueText(cellValue, fontAttr, word2003Unit);
            // A value shown without a decimal point has no decimals to remove, so nothing changes;
            // this includes exponent text without a point.
            if (valueText.indexOf('.') == -1) {
                return;
            }
            // Exponent text: the digits between the point and E are counted, capped at 10, and the
            // new format shows one fewer. For "1.2345E+10", E at 6 and the point at 1 give 4, so
            // two zeros go into "0.0E+00" to make "0.000E+00". One digit gives "0E+00" and two
            // give "0.0E+00".
            if (valueText.contains("E")) {
                decimalPoints = valueText.indexOf('E') - valueText.indexOf('.')
                        - 1;
                decimalPoints = decimalPoints > 10 ? 10 : decimalPoints;
                if (decimalPoints == 1) {
                    fmt.append("0E+00");
                } else {
                    fmt.append("0.0E+00");
                    if (decimalPoints != 2) {
                        // The insert position is taken from valueText, one past its point;
                        // insert(start, 0) writes the int 0 as the character '0'.
                        int start = valueText.indexOf('.') + 1;
                        int num = decimalPoints - 2;
                        while (num-- > 0) {
                            fmt.insert(start, 0);
                        }
                    }
                }
            } else if (cellValue instanceof Long) {
                return;
            } else {
                // decimalPoints is the count of digits after the point plus one, capped at 10.
                // "3.14159" has length 7 and its point at 1, giving 6, so four zeros follow "0."
                // and the format is "0.0000_ ", one decimal fewer than the five shown. A value
                // showing one decimal gives 2 and the format "0_ ".
                decimalPoints = valueText.length() - valueText.indexOf('.');
                decimalPoints = decimalPoints > 10 ? 10 : decimalPoints;
                if (decimalPoints == 2) {
                    fmt.append("0_ ");
                } else {
                    fmt.append("0.");
                    for (int i = 0; i < decimalPoints - 2; i++) {
                        fmt.append("0");
                    }
                    fmt.append("_ ");
                }
            }
            currentAttr.numberFormat = fmt.toString();
        } else {
            // Number indexes 4, 5, 7, 9 and 10 are excluded from decimal changes and end the call
            // unchanged.
            int numberIndex = currentAttr.numberIndex;
            if (numberIndex == 4
                    || numberIndex == 5
                    || numberIndex == 7
                    || numberIndex == 10
                    || numberIndex == 9) {
                return;
            }

            String formatText = currentAttr.numberFormat;
            // Splits the format into its sections, which are joined back with semicolons below;
            // when the splitter returns null the whole format is one section.
            String formatSections[] = NumberFormatClassifier
                    .splitFormatSections(formatText);
            if (formatSections == null) {
                formatSections = new String[] { currentAttr.numberFormat };
            }
            boolean canSetFormat = false; // 只考虑数字分区和中括号,统一认为是能设置的
            for (int i = 0; i < formatSections.length; i++) {
                String section = formatSections[i];
                String sectionTail = "";
                // indexOf(91) and indexOf(93) find the characters '[' and ']'. The next line's
                // indexOf(46, ...) finds '.' at or after the closing bracket, and a start of -1
                // when there is no bracket searches from the beginning.
                int firstEqualBraceIndex = section.indexOf(91); // 左中括号
                int secondEqualBraceIndex = section.indexOf(93); // 右中括号
                if (section.indexOf(46, secondEqualBraceIndex) == -1) {
                    canSetFormat = false;
                    // For a section with no point after a bracket: with no bracket at all the
                    // section stays as it is. With '[' before ']', the text from '[' on is set
                    // aside as a tail and only the part before it is edited, so "0.00[Red]" is
                    // edited as "0.00" and later gets "[Red]" back. Any other bracket layout
                    // leaves the section unchanged.
                    if (secondEqualBraceIndex < 0) {
                        continue;
                    }
                    else if (firstEqualBraceIndex < secondEqualBraceIndex
                            && firstEqualBraceIndex >= 0) {
                        sectionTail = section.substring(firstEqualBraceIndex);
                        section = section.substring(0, firstEqualBraceIndex);
                        secondEqualBraceIndex = -1;
                    } else {
                        continue;
                    }
                } else {
                    // canSetFormat true means a point lies after the bracket, so the whole section
                    // is edited and no tail is set aside.
                    canSetFormat = true;
                }
                // From here the variable holds the first point at or after the closing bracket, or
                // from the start once a tail was cut off; a section without a point is left
                // unchanged.
                firstEqualBraceIndex = section.indexOf('.',
                        secondEqualBraceIndex);
                if (firstEqualBraceIndex != -1) {
                    // A scientific format with one decimal becomes "0E+00", the number index
                    // becomes 11 and the loop stops, so later sections are not rewritten.
                    if (firstEqualBraceIndex == 1 && section.equals("0.0E+00")) {
                        // 如果当前定义了科学计数显示，则继续显示为科学计数
                        formatSections[i] = "0E+00";
                        numberIndex = 11;
                        break;
                    }
                    // When the section has ".0" but not ".00", each ".0" is dropped together with
                    // its point, so "0.0_ " becomes "0_ ". Otherwise one '0' after the point is
                    // dropped and the point is kept, so "0.000" becomes "0.00".
                    fmt.setLength(0);
                    //减少一位小数
                    if (section.indexOf(".0") != -1
                            && section.indexOf(".00") == -1) {
                        while (section.indexOf(".0") != -1) {
                            fmt.append(section.substring(0,
                                    firstEqualBraceIndex));
                            section = section.substring(firstEqualBraceIndex
                                    + 2, section.length());
                        }
                    } else {
                        while (section.indexOf(".0") != -1) {
                            fmt.append(section.substring(0,
                                    firstEqualBraceIndex + 1));
                            section = section.substring(firstEqualBraceIndex + 2,
                                    section.length());
                        }
                    }
                    fmt.append(section);
                    // The bracket tail is put back only for sections that were split at '[', so
                    // "0.00[Red]" ends as "0.0[Red]".
                    if(!canSetFormat){
                        fmt.append(sectionTail);
                    }
                    formatSections[i] = fmt.toString();
                }
            }
            // The fresh attribute carries only the number flag, the kept or updated number index
            // and the rebuilt format, so other cell properties are not part of the change.
            currentAttr = new DCellAttr();
            currentAttr.hasNumber = true;
            currentAttr.numberIndex = numberIndex;
            // Sections are rejoined with semicolons; with more than four sections the format stays
            // at a new DCellAttr's default.
            switch (formatSections.length) {
                case 4:
                    formatText = formatSections[0] + ";"
                            + formatSections[1] + ";"
                            + formatSections[2] + ";"
                            + formatSections[3];
                    break;
                case 3:
                    formatText = formatSections[0] + ";"
                            + formatSections[1] + ";"
                            + formatSections[2];
                    break;
                case 2:
                    formatText = formatSections[0] + ";"
                            + formatSections[1];
                    break;
                case 1:
                    formatText = formatSections[0];
                    break;
                default:
                    // 其他分区数保持新属性的默认格式
                    formatText = currentAttr.numberFormat;
                    break;
            }
            currentAttr.numberFormat = formatText;
        }
        // The single attribute is applied to every selected range on the passed sheets, and then
        // NotAttribute.applyNumberToSelection receives the same attribute.
        book.changeRangeAttribute(sheets,selection, currentAttr, ce, type);
        NotAttribute.applyNumberToSelection(controller,currentAttr);
    }
    
    /**
     * Lowers the selection's font size one step from the active cell's displayed size; while
     * editing, only the in-cell editor's refreshFontSize runs. From 1638 up it gives 1630, and
     * from 1630 up to 1638 it gives 1620. From 90 up it gives ten below the value's tens (95 gives
     * 80, 100 gives 90). Above 72 and below 90 it gives 72, and at 72 or less it moves to the
     * previous preset.
     */
    public void decreaseFontSize(){
        if(!hasSelection())return;
        if (controller.isEditing()) {
            CellEditorHost editor = controller.getCellEditor();
            if(editor instanceof InCellEditor){
                ((InCellEditor)editor).refreshFontSize();
            }
            return;
        }
        SpreadsheetBook book = controller.getModel();
        int row = book.getActiveRow() , col = book.getActiveColumn();
        // A copy of the active cell's view attribute, or a default DCellAttr when there is none,
        // supplies the current size.
        DCellAttr attr = book.getSheet().getViewAttribute(row, col);
        if (attr == null) {
            attr = new DCellAttr();
        } else {
            attr = (DCellAttr) attr.clone();
        } 
        // size starts at 72, and that value is kept for sizes above 72 and below 90.
        double sizeSet = attr.size;
        double size = 72;
        if(sizeSet>=1638)size = 1630;
        else if(sizeSet>=1630)size = 1620;
        else if(sizeSet>=90){
            // The cast applies before the division, so 95.5 becomes 95 and then 9 in integer
            // division, giving 80.
            size = ((int)sizeSet/10-1)*10;
        }else if(!(sizeSet>size)){
            size = adjacentFontSize(sizeSet,false);
        }
        // The applied attribute flags only the size, so other font properties are kept; {10} is
        // then registered for case 10 of action.
        attr = new DCellAttr();
        attr.hasSize = true;
        attr.size = (float)size;
        book.changeRangeFont(attr);
        book.setECtrlY(this, new Object[] {10});
    }
    
    /**
     * Builds and applies one font effect to the ranges and returns its undo edit, or returns null
     * for an unknown type without changing anything. Types 7 and 1 write fontEffect 1 and 2, 4
     * writes delLineType 2, 5 and 6 write supSub 1 and 2, 8 and 9 write fontEffect 4 and 8, and 10
     * and 11 write caps 1 and 2. With enable false the same field is written as 0.
     */
    public UndoEdit2 buildFontEffectEdit(SpreadsheetBook book, Worksheet[]sheets, Vector selection, int type,boolean enable,int flag){
    	
        DCellAttr attr = new DCellAttr();
        
        switch(type){
            case 7:// 单下划线
            	
                attr.hasFontEffect = true;
                attr.fontEffect = enable ? 1 : 0;
                // commonFontColor returns null for mixed colours, so only a uniformly coloured
                // selection is recoloured; here an all-white selection becomes black whenever the
                // underline is set or cleared.
                if (Color.white.equals(commonFontColor())) {
                	
                    attr.hasFGround = true;
                    attr.fontColor = Color.black;
                    
                }
                // Single underline sets control flag 1 and double underline control flag 2.
                attr.setCtrlFlag((byte) 1);
                
                break;
                
            case 1:// 双下划线
            	
                attr.hasFontEffect = true;
                attr.fontEffect = enable ? 2 : 0;
                if (Color.white.equals(commonFontColor())) {
                	
                    attr.hasFGround = true;
                    attr.fontColor = Color.black;
                    
                }
                attr.setCtrlFlag((byte) 2);
                
                break;
                
            case 4://删除线
            	
                attr.hasDelLine = true;
                attr.delLineType = enable ? 2 : 0;
                
                break;
                
            case 5://上标
            	
                attr.hasSupSub = true;
                attr.isSup = enable;
                attr.supSub = enable ? 1 : 0;
                
                break;
                
            case 6://下标
            	
                attr.hasSupSub = true;
                attr.isSub = enable;
                attr.supSub = enable ? 2 : 0;
                
                break;
                
            case 8://轮廓线
            	
                attr.hasFontEffect = true;
                
                // Turning outline on makes an all-black selection white, and turning it off makes
                // an all-white selection black; the shadow case below follows the same rule.
                if (enable) {
                    attr.fontEffect = 4;
                    if (Color.black.equals(commonFontColor())) {
                    	
                        attr.hasFGround = true;
                        attr.fontColor = Color.white;
                        
                    }
                } else {
                    attr.fontEffect = 0;
                    if (Color.white.equals(commonFontColor())) {
                    	
                        attr.hasFGround = true;
                        attr.fontColor = Color.black;
                        
                    }
                }
                
                break;
                
            case 9://阴影
                
            	attr.hasFontEffect = true;
                
                if (enable) {
                    attr.fontEffect = 8;
                    if (Color.black.equals(commonFontColor())) {
                    	
                        attr.hasFGround = true;
                        attr.fontColor = Color.white;
                        
                    }
                } else {
                    attr.fontEffect = 0;
                    if (Color.white.equals(commonFontColor())) {
                    	
                        attr.hasFGround = true;
                        attr.fontColor = Color.black;
                        
                    }
                }
                
                break;
                
            case 10://全部大写
            	
                attr.hasCaps = true;
                attr.caps = enable ? 1 : 0;
                
                break;
                
            case 11: //小型大写字母
            	
                attr.hasCaps = true;
                attr.caps = enable ? 2 : 0;
                
                break;
                
            default:
            	
            	return null;
            	
        }

        UndoEdit2 undo =  book.changeRangeFont(sheets, selection, attr,0,flag);
        
       return undo;
    }
    
    
    
    /**
     * Applies a font effect through buildFontEffectEdit, recorded under the superscript label for
     * type 5, the subscript label for type 6 and the general font label otherwise. While editing,
     * the in-cell editor's setFontEffect2 receives the type and flag instead. After recording, the
     * view is invalidated and {11, type, enable} is registered for case 11 of action.
     */
    public void setSuperSubScript(int type,boolean enable){
        if (controller.isEditing()) {
            CellEditorHost editor = controller.getCellEditor();
            if(editor instanceof InCellEditor){
                ((InCellEditor)editor).setFontEffect2(type, enable);
            }
            return;
        }
        SpreadsheetBook book = controller.getModel();
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> selection = book.getSelectVector();
        Worksheet sheet = book.getSheet();
        if (hasSelection() && (((sheet.getProtectOption() & 4) != 0) 
                || !RangeOps.canEditRanges(book, sheets, selection))) {
            String tip = null;
            if (type == 5) {
                tip = "上标";
            } else if (type == 6) {
                tip = "下标";
            }
            UndoEdit2 undo= buildFontEffectEdit(book, sheets, selection, type, enable, 4);
            UndoHelper.recordEdit(undo, book, tip != null ? tip : "字体");
            controller.invalidate();
            book.setECtrlY(this, new Object[] { 11, type, enable });
        }
    }
    
    /**
     * Runs changeDecimalPlaces over the selection inside one compound edit and records it under
     * the cell-format label.
     */
    public void increaseDecimalPlaces(){
        SpreadsheetBook book = controller.getModel();
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> selection = book.getSelectVector();
        ECompoundEdit ce = new ECompoundEdit();
        changeDecimalPlaces(book, sheets, selection, ce, 4);
        ce.end();
        UndoHelper.recordEdit(ce, book, "设置单元格格式");
    }
    
    /**
     * 改变小数位数
     * @param book 当前espreadSheetBook
     * @param sheets 工作表数据
     * @param selection 选区范围数组
     * @param ce 操作记录
     * @param type 类型
     */
    public void changeDecimalPlaces(SpreadsheetBook book,Worksheet[] sheets, Vector<BasicRange> selection,ECompoundEdit ce, int type){
        // Adds one decimal place to the active cell's number format and applies the result to the
        // selection; the mirror of applyAutoNumberFormat, using the same section and bracket
        // handling.
        if (!hasSelection()) {
            return;
        }
        int row,col;
        StringBuffer fmt = new StringBuffer();
        Worksheet workSheet = book.getSheet();
        boolean word2003Unit = SheetOptions.isDoorsUnitSet(book.getParent());
        EIOCmpstFont fontAttr = NumberFormatter.getDefaultFont();
        for(int s=0;s<selection.size();s++){
            row = workSheet.getActiveRow();
            col = workSheet.getActiveColumn();
            Object cellValue = workSheet.getCellValue(row,col);
            if (cellValue instanceof SheetFormula) {
                cellValue = ((SheetFormula) cellValue).getValue();
            }
            DCellAttr activeAttr = workSheet.getAttribute(row, col);
            currentAttr = activeAttr;
            // Without an explicit format only Long and Double values continue; the starting format
            // "0.0" with number index 1 is what a value shown with no point gets, one decimal.
            if(currentAttr==null||currentAttr.numberIndex==0){
                if (!(cellValue instanceof Long) && !(cellValue instanceof Double)) {
                    return;
                }
                String valueText = formatValueText(cellValue, fontAttr, word2003Unit);
                fmt = new StringBuffer("0.0");
                currentAttr = new DCellAttr();
                currentAttr.hasNumber = true;
                currentAttr.numberIndex = 1;
                int decimalPoints = 10;
                // Exponent text switches to "0.0E+00" with number index 8. When the text has a
                // point, one zero is inserted per digit shown between the point and E, capped at
                // 10: "1.23E+05" gives two, so the format becomes "0.000E+00".
                if(valueText.contains("E")){
                    fmt.setLength(0);
                    fmt.append("0.0E+00");
                    currentAttr.numberIndex= 8;
                    if(valueText.indexOf('.')!=-1){
                        //科学计数
                        int decimalPoints1 = valueText.indexOf('E') - valueText.indexOf('.')
                                - 1;
                        decimalPoints1 = decimalPoints1 > 10 ? 10 : decimalPoints1;
                        while (decimalPoints1-- > 0) {
                            fmt.insert(valueText.indexOf('.')+1, "0");
                        }
                    }
                }else if(cellValue instanceof Double && valueText.indexOf('.')!=-1){
                    //数值
                    decimalPoints = valueText.length() - valueText.indexOf('.');
                    // decimalPoints is the digit count after the point plus one, capped at 10, and
                    // decimalPoints - 1 zeros are appended to "0.0": "3.14" gives 3, two zeros and
                    // "0.000_ ", one decimal more than the two shown.
                    decimalPoints = decimalPoints > 10 ? 10 : decimalPoints;
                    for (int i = 0; i < decimalPoints - 1; i++) {
                        fmt.append("0");
                    }
                    fmt.append("_ ");
                }
                currentAttr.numberFormat = fmt.toString();
            }else{
                // An existing format is cloned, and the number indexes excluded in
                // applyAutoNumberFormat (4, 5, 7, 9, 10) end the call unchanged here too.
                currentAttr = (DCellAttr)activeAttr.clone();
                int numberIndex = currentAttr.numberIndex;
                if(numberIndex == 4
                        ||numberIndex == 5
                        ||numberIndex == 7
                        ||numberIndex == 10
                        ||numberIndex == 9) {
                    return;
                }
                
                String formatText = currentAttr.numberFormat;
                
                StringBuffer section = new StringBuffer();
                // Sections are handled as in applyAutoNumberFormat, except that the test below
                // looks for a '0' (character code 48) after the closing bracket rather than a
                // point.
                String formatSections[] = NumberFormatClassifier.splitFormatSections(formatText);
                if(formatSections==null){
                    formatSections = new String[] { currentAttr.numberFormat };
                }
                for(int i=0;i<formatSections.length;i++){
                    String sectionTail = "";
                    formatText = formatSections[i];
                    boolean canSetFormat = false; //只考虑数字分区和中括号,统一认为是能设置的
                    int firstEqualBraceIndex = formatText.indexOf(91); //左中括号
                    int secondEqualBraceIndex = formatText.indexOf(93); //右中括号
                    if(formatText.indexOf(48,secondEqualBraceIndex)==-1){
                        canSetFormat = false;
                        if(secondEqualBraceIndex<0){
                            continue;
                        }else if(firstEqualBraceIndex<secondEqualBraceIndex&&firstEqualBraceIndex>=0){
                            sectionTail = formatText.substring(firstEqualBraceIndex);
                            formatText = formatText.substring(0,firstEqualBraceIndex);
                            secondEqualBraceIndex = -1;
                        }else{
                            continue;
                        }
                    }else{
                        canSetFormat =true;
                    }
                    section.setLength(0);
                    // A one-digit scientific format "0E+00" becomes "0.0E+00", and the loop moves
                    // on to the next section.
                    if(formatText.equals("0E+00")){
                        // 如果当前定义了科学计数显示，则继续显示为科学计数
                        formatSections[i] = "0.0E+00";
                        continue;
                    }
                    int end = secondEqualBraceIndex;
                    // end starts at the closing bracket, or at -1, which searches from the start.
                    // Without a point, each '0' found gets ".0" after it, so "0_ " becomes "0.0_ "
                    // and "#,##0" becomes "#,##0.0". With a point, each point gets one extra '0'
                    // after it, so "0.00" becomes "0.000".
                    if(formatText.indexOf('.',secondEqualBraceIndex)==-1){
                        while((end = formatText.indexOf('0',end))!=-1){
                            section.append(formatText.substring(0,end+1).concat(".0"));
                            formatText = formatText.substring(end+1, formatText.length());
                        }
                    }else{
                        while((end = formatText.indexOf('.',end))!=-1){
                            section.append(formatText.substring(0,end+1).concat("0"));
                            formatText = formatText.substring(end+1, formatText.length());
                        }  
                    }
                    section.append(formatText);
                    if(!canSetFormat){
                        section.append(sectionTail);
                    }
                    formatSections[i] = section.toString();
                }
                currentAttr = new DCellAttr();
                currentAttr.hasNumber = true;
                currentAttr.numberIndex = numberIndex;
                // Rebuilds the format from up to four sections joined with semicolons.
                switch(formatSections.length){
                    case 4:
                        formatText = formatSections[0]+";"+formatSections[1]+";"+formatSections[2]+";"+formatSections[3];
                        break;
                    case 3:
                        formatText = formatSections[0]+";"+formatSections[1]+";"+formatSections[2];
                        break;
                    case 2:
                        formatText = formatSections[0]+";"+formatSections[1];
                        break;
                    case 1:
                        formatText  = formatSections[0];
                        break;
                }
                currentAttr.numberFormat = formatText;
            }
        }
        // The final attribute goes to every selected range of the passed sheets and then to
        // NotAttribute.applyNumberToSelection.
        book.changeRangeAttribute(sheets,selection, currentAttr, ce, type);
        NotAttribute.applyNumberToSelection(controller, currentAttr);
    }
    
    /**
     * Raises the selection's font size one step from the active cell's displayed size; while
     * editing, only the in-cell editor's increaseFontSize runs. From 1630 up it gives 1638. From
     * 72 up to below 1630 it goes to ten above the value's tens, so 72 gives 80 and 1625 gives
     * 1630. Below 72 it moves to the next preset, so 10.5 gives 11.
     */
    public void increaseFontSize(){
        if(!hasSelection())return;
        if (controller.isEditing()) {
            CellEditorHost editor = controller.getCellEditor();
            if(editor instanceof InCellEditor){
                ((InCellEditor)editor).increaseFontSize();
            }
            return;
        }
        SpreadsheetBook book = controller.getModel();
        int row = book.getActiveRow() , col = book.getActiveColumn();
        DCellAttr attr = book.getSheet().getViewAttribute(row, col);
        if (attr == null) {
            attr = new DCellAttr();
        } else {
            attr = (DCellAttr) attr.clone();
        } 
        double sizeSet = attr.size;
        double size;
        if(sizeSet>=1638 || sizeSet>=1630){
            size = 1638;
        }else if(sizeSet>=72){
            size = ((int)sizeSet/10+1)*10;
        }else{
            size = adjacentFontSize(sizeSet,true);
        }
        // Only the size is flagged in the applied attribute, and {9} is registered for case 9 of
        // action.
        attr = new DCellAttr();
        attr.hasSize = true;
        attr.size = (float)size;
        book.changeRangeFont(attr);
        book.setECtrlY(this, new Object[] {9});
    }
    
    /**
     * 清除水平对齐
     */
    public void clearHorizontalAlign(){
        // Clears horizontal alignment for the selection inside one compound edit and records it
        // under the cell-format label.
        SpreadsheetBook book = controller.getModel();
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> selection = book.getSelectVector();
        ECompoundEdit ce = new ECompoundEdit();
        applyClearHorizontalAlign(book, sheets, selection, ce, 4);
        ce.end();
        UndoHelper.recordEdit(ce, book, "设置单元格格式");
    }
    
    /**
     * Sets horizontal alignment 0 and left indent 0 for every selected range and adds the change
     * to the caller's compound edit; only hasHorAlign is flagged, with leftIndent written
     * alongside it.
     */
    public void applyClearHorizontalAlign(SpreadsheetBook book,Worksheet[] sheets, Vector<BasicRange> selection,ECompoundEdit ce, int type){
        if (!hasSelection()) {
            return;
        }
        DCellAttr attr = new DCellAttr();
        attr.hasHorAlign = true;
        attr.horAlign = 0;
        attr.leftIndent = 0;
        book.changeRangeAttribute(sheets, selection, attr, ce, type);
    }
    
    
    /**
     * 用于构建填充的UndoEdit
     * 
     * @param book SpreadSheetBook
     * @param sheets 工作表数组
     * @param selection 选中的单元格
     * @param propIndex 属性值
     * @param flag
     * @return
     */
    public UndoEdit2 buildFillEdit(SpreadsheetBook book, Worksheet[] sheets, Vector<BasicRange> selection, int propIndex, int flag) {
    	
    	// Returns null without any change when sheets or selection is null or nothing is selected.
    	if (sheets == null || selection == null || !hasSelection()) {
            return null;
        }
        DCellAttr attr = new DCellAttr();
        attr.hasFillEffect = true;    //有填充效果
        attr.fillIndex = propIndex;//背景色
        
        CellAttrSource src = book.getLibSet();
        // The fill attribute is converted once into a library attribute index, and that index is
        // what every range receives.
        int attrIndex = src.getAttrIndex2(attr);
        boolean resetFlag = book.getResetFlag();
        // Same reset-flag handling as applyUnderlineFont: cleared here and restored in the finally
        // block.
        book.resetFlag(false);
        
        ECompoundEdit edits = null;
        // Bit 4 of flag decides whether an undo record is collected; without it the fill is still
        // applied but the method returns null.
        int doBackUp = flag & 4;
        try {
            if (doBackUp != 0) {
                edits = new ECompoundEdit();
            }
            
            for (int j = sheets.length - 1; j >= 0; j--) {
            	
                for (int i = selection.size() - 1; i >= 0; i--) {
                	
                    BasicRange range = selection.get(i);
                    int startRow = range.getStartRow();
                    int startCol = range.getStartColumn();
                    int endRow = range.getEndRow();
                    int endCol = range.getEndColumn();
                    
                    // applyStyleByRegion receives the attribute index, the short 16, the range
                    // bounds and the caller's flag. Each range's edit is kept only when edits are
                    // being collected, and an event fires on that sheet after each range.
                    UndoEdit2 undo = CellAttrUtil.applyStyleByRegion(sheets[j], attrIndex,
                            (short) 16, startRow, startCol, endRow, endCol, flag);
                    
                    if (edits != null) {
                    	
                        edits.addEdit(undo);
                        
                    }
                    
                    sheets[j].fireEvents(16777216L);
                    
                }
                
            }
            
            if (edits != null) {
            	
                edits.end();
                
            }
            
        } finally {
        	
            book.resetFlag(resetFlag);
            
        }
        return edits;
    }
    
    /**
     * Applies fill index propIndex to the selection with flag 4, records the edit under the
     * cell-format label and registers {0, propIndex} for case 0 of action; unlike the font setters
     * it does not check the editing state.
     */
    public void setFillColor(int propIndex) {
    	
        SpreadsheetBook book = controller.getModel();
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> selection = book.getSelectVector();
        
        UndoEdit2 undo = buildFillEdit(book, sheets, selection, propIndex, 4);
        UndoHelper.recordEdit(undo, book, "设置单元格格式");
        
        book.setECtrlY(this, new Object[] {0, propIndex });
        
    }
    
    /**
     * Builds a bold or not-bold change: singleBoldItalic is 1 for bold and 2 for not bold, and
     * setStyle receives the new bold value with the fresh attribute's italic value.
     * changeRangeFont is called with 1, and the edit is returned unrecorded.
     */
    public UndoEdit2 buildBoldEdit(SpreadsheetBook book, Worksheet[] sheets, Vector selection, boolean fontValue, int flag) {
    	
        DCellAttr attr = new DCellAttr();
        attr.hasStyle = true;
        attr.singleBoldItalic = fontValue ? 1 : 2;
        
        attr.setStyle(fontValue, attr.isItalic);
        
        UndoEdit2 undo=book.changeRangeFont(sheets, selection, attr, 1, flag);
        
       return undo;
    }
    
    /**
     * Forwards to the in-cell editor while editing; otherwise records the bold edit under the bold
     * label and registers {1, bold} for case 1 of action.
     */
    public void setBold(boolean bold) {
    	
        if (controller.isEditing()) {
        	
            CellEditorHost editor = controller.getCellEditor();
            if(editor instanceof InCellEditor){
                ((InCellEditor)editor).setBold(bold);
            }
            return;
        }
        SpreadsheetBook book = controller.getModel();
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> selection = book.getSelectVector();
        Worksheet sheet = book.getSheet();
        if (hasSelection() && (((sheet.getProtectOption() & 4) != 0) 
                || !RangeOps.canEditRanges(book, sheets, selection))) {
            UndoEdit2 undo= buildBoldEdit(book, sheets, selection, bold,4);
            UndoHelper.recordEdit(undo, book, "粗体");
            book.setECtrlY(this, new Object[] {1, bold });
        }
    }
    
    /**
     * Italic counterpart of buildBoldEdit: singleBoldItalic is 3 for italic and 4 otherwise,
     * setStyle gets the fresh attribute's bold value with the new italic value, and
     * changeRangeFont is called with 2.
     */
    public UndoEdit2 buildItalicEdit(SpreadsheetBook book, Worksheet[] sheets,Vector selection,boolean fontValue,int flag){
    	
        DCellAttr attr = new DCellAttr();
        attr.hasStyle = true;
        attr.singleBoldItalic = fontValue ? 3 : 4;
        attr.setStyle(attr.isBold, fontValue);
        
       UndoEdit2 undo = book.changeRangeFont(sheets, selection, attr, 2,flag);
         
        return undo;
        
    }
    
    /**
     * Same flow as setBold, recorded under the italic label and registered as {2, italic}.
     */
    public void setItalic(boolean italic){
    	
        if (controller.isEditing()) {
        	
            CellEditorHost editor = controller.getCellEditor();
            
            if(editor instanceof InCellEditor){
            	
                ((InCellEditor)editor).setItalic(italic);
                
            }
            return;
            
        }
        SpreadsheetBook book = controller.getModel();
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> selection = book.getSelectVector();
        Worksheet sheet = book.getSheet();
        if (hasSelection() && (((sheet.getProtectOption() & 4) != 0) 
                || !RangeOps.canEditRanges(book, sheets, selection))) {
        	
            UndoEdit2 undo= buildItalicEdit(book, sheets,selection, italic,4);
            UndoHelper.recordEdit(undo, book, "斜体");
            book.setECtrlY(this, new Object[] {2, italic });
            
        }
    }
    
    /**
     * Sets the selection's font size. While editing only faceName reaches the in-cell editor,
     * whose setFontSize takes no size. Otherwise the attribute built here also becomes
     * currentAttr, resetFont runs after the size is written, and {7, size, faceName} is registered
     * for case 7 of action.
     */
    public void setFontSize(float size,String faceName){
    	
        if (controller.isEditing()) {
        	
            CellEditorHost editor = controller.getCellEditor();
            if(editor instanceof InCellEditor){
            	
                ((InCellEditor)editor).setFontSize(faceName);
            }
            return;
            
        }
        
        if (!hasSelection()) {
        	
            return;
        }
        currentAttr =  new DCellAttr();
        currentAttr.hasSize = true;
        currentAttr.size = size;
        currentAttr.resetFont();
        
        controller.getModel().changeRangeFont(currentAttr);
        controller.getModel().setECtrlY(this, new Object[] {7, size, faceName });
        
    }
    
    /**
     * Changes the underline type without the colour: singleUnderLine is 1 for any nonzero type and
     * 2 for type 0, and only hasUType is flagged among the underline fields.
     */
    public UndoEdit2 buildSingleUnderlineEdit(SpreadsheetBook book, Worksheet[] sheets, Vector selection, int underLineType,int flag) {
    	
        DCellAttr attr = new DCellAttr();
        attr.singleUnderLine = underLineType != 0 ? 1 : 2;

        attr.hasUType = true;
        attr.underLineType = underLineType;
        
        UndoEdit2 undo=book.changeRangeFont(sheets, selection, attr, 0, flag);
       
       return undo;
    }
    
    /**
     * Like buildSingleUnderlineEdit but also flags and sets the underline colour, so type and
     * colour change in one edit.
     */
    public UndoEdit2 buildUnderlineColorEdit(SpreadsheetBook book, Worksheet[] sheets, Vector selection, int underLineType, Color underLineColor, int flag) {
        DCellAttr attr = new DCellAttr();
        attr.singleUnderLine = underLineType != 0 ? 1 : 2;
        attr.hasUType = true;
        attr.underLineType = underLineType;
        attr.hasUColor = true;
        attr.underLineColor = underLineColor;

        UndoEdit2 undo = book.changeRangeFont(sheets, selection, attr, 0, flag);
         
        return undo;
        
    }
    
    /**
     * Same flow as setBold, recorded under the underline label and registered as {5, type} for
     * case 5 of action.
     */
    public void setUnderlineType(int underLineType) {
        if (controller.isEditing()) {
            CellEditorHost editor = controller.getCellEditor();
            if(editor instanceof InCellEditor){
                ((InCellEditor)editor).setUnderline(underLineType);
            }
            return;
        }
        SpreadsheetBook book = controller.getModel();
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> selection = book.getSelectVector();
        Worksheet sheet = book.getSheet();
        if (hasSelection() && (((sheet.getProtectOption() & 4) != 0) 
                || !RangeOps.canEditRanges(book, sheets, selection))) {
            UndoEdit2 undo = buildSingleUnderlineEdit(book, sheets, selection, underLineType,4);
            UndoHelper.recordEdit(undo, book, "下划线");
            book.setECtrlY(this, new Object[] {5, underLineType});
        }
    }
    
    /**
     * Sets underline type and colour together; while editing both go to the in-cell editor.
     * Otherwise the combined edit is recorded and {3, type, colour} is registered for case 3 of
     * action.
     */
    public void setUnderlineTypeAndColor(int underLineType, Color underLineColor) {
        if (controller.isEditing()) {
            CellEditorHost editor = controller.getCellEditor();
            if(editor instanceof InCellEditor){
                ((InCellEditor)editor).setUnderlineWithColor(underLineType, underLineColor);
            }
            return;
        }
        SpreadsheetBook book = controller.getModel();
        Worksheet[] sheets = book.getSelectSheets();
        Vector<BasicRange> selection = book.getSelectVector();
        Worksheet sheet = book.getSheet();
        if (hasSelection() && (((sheet.getProtectOption() & 4) != 0) 
                || !RangeOps.canEditRanges(book, sheets, selection))) {
            UndoEdit2 undo = buildUnderlineColorEdit(book, sheets, selection, underLineType,
                    underLineColor,4);
            UndoHelper.recordEdit(undo, book, "下划线");
            book.setECtrlY(this, new Object[] {3, underLineType, underLineColor});
        }
    }
    
    /**
     * @param book 当前工作簿
     * @param sheets 选区对应的工作表数组
     * @param selection 选区可能包含的多个选区范围
     * @param underLineColor 下划线颜色
     * @param flag 操作标志
     * @return 操作记录
     */
    public UndoEdit2 buildUnderlineEdit(SpreadsheetBook book,Worksheet[] sheets,Vector selection, Color underLineColor, int flag){
    	
        // When nothing in the selection is underlined, the edit also sets singleUnderLine 1 and
        // underline type 2; otherwise only the colour is flagged, and each cell keeps its
        // underline type.
        DCellAttr attr = new DCellAttr();
        if(!hasUnderlineInSelection()){
            attr.singleUnderLine = 1;
            attr.hasUType = true;
            attr.underLineType = 2;
        }
        attr.hasUColor = true;
        attr.underLineColor = underLineColor;
        UndoEdit2 undo = book.changeRangeFont(sheets, selection, attr, 0, flag);
       
        return undo;
    }
    
}
