package emo.spreadsheet;

import emo.spreadsheet.FormulaParser;
import app.util.MessageHelper;
import doc.model.api.Element2;
import emo.commonkit.SSUndoManager;
import emo.commonkit.TextKit;
import emo.commonkit.UndoRecorder;
import emo.commonkit.number.FormulaParsingException;
import emo.commonkit.number.NumberFormatKit;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsContext;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.ss.calc.recalc.RecalcNotifier;
import emo.ss.kit.ElementKit;
import emo.ss.model.ArrayFormula;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.copy.CopyStatus;
import emo.ss.model.copy.ValuePaster;
import emo.ss.model.format.SheetRefTable;
import emo.ss.model.pivot.model.PivotEditCheck;
import emo.ss1.undo.UndoEdit;
import emo.ss.filter.CellAttrUtil;
import emo.ss1.util.RangeEditUtil;
import java.util.Vector;

public class WorkBook extends AbstractETableModel
        implements AttributedObject, SpreadsheetBook, Runnable {

    private SheetRefTable edm;
    public CellAttrSource libSet;
    private DoorsWorkbook parent;

    /**
     * Sets a cell's value in the selected sheets: converts the input, applies the cell
     * attributes, records the undo edits and refreshes the sheets.
     */
    @Override
    public Object setValueAt(Object value, int row, int column, int inputType, DCellAttr attr,
            boolean showWarning) {
        Object originalValue = value;
        boolean resetFlag0 = getResetFlag ();
        Worksheet[] selSheet0;
        try{
            selSheet0 = getSelectSheets();
            Vector<BasicRange> selRanges = getSelectVector ();
            // A pivot result of -1 rejects the edit. A result of 1 means the pivot handled the
            // value and nothing more is done.
            int pivotResult = PivotEditCheck.setPivotCellValue(selSheet0[0], row, column, value);
            if (pivotResult == -1) {
                return Boolean.FALSE;
            }
            if (pivotResult == 1) {
                return null;
            }
            // A null value changes nothing and only notifies recalculation.
            if (value==null){
                RecalcNotifier.onActiveRecalc (this);
                return null;
            }
            resetFlag(false);
            boolean isArrayAction = false;
            // The message key is returned even when no warning is shown, so callers can report it
            // themselves.
            if(inputType==0&&MultiCalculationSupport.isArrayRangeSelected(this)){
                if(!MultiCalculationSupport.canPasteArrayRanges(getBookName(), selSheet0, selRanges)){
                    if(showWarning){
                        MessageHelper.showMessage("w10203");
                    }
                    return "w10203";
                }
                isArrayAction = true;
            }
            // While sharing is active, array input is downgraded to type 1, so it goes through the
            // selection paste below instead of the array formula path.
            if (RangeEditUtil.isSharingActive(this)&&inputType==2){
                inputType=1;
            }
            mustSave();
            ECompoundEdit edits = new ECompoundEdit();
            boolean isDynFmla;
            String text;
            String primitiveText = "";
            Object newValue;
            if(originalValue instanceof Element2){
                text = TextKit.getPlainText((Element2)originalValue);
                newValue = text;
                isDynFmla=true;

            } else{
                text = originalValue.toString();
                newValue = text;
                isDynFmla=false;
            }
            if(newValue!=null&&text.length()>0){
                try{
                    // The undo label is capped at 32 characters. A 40-character entry keeps its
                    // first 29 characters plus "...".
                    if(text.length()>32){
                        primitiveText = text.substring(0, 29)+"...";
                    } else{
                        primitiveText = text;
                    }
                    Worksheet sh = getSheet ();
                    boolean isStartQuote = TextKit.startsWithQuote(text);
                    boolean textFormat=false;
                    if(!isStartQuote){
                        textFormat = isTextFormat1(sh, row, column);
                        if (!textFormat){
                            Object oldV = newValue;
                            // Array input (type 2) is parsed in mode 2; all other input uses mode
                            // 0.
                            Object parsedValue = FormulaParser.parseValue(text, sh,
                                    inputType==2 ? (short) 2 : (short) 0);
                            // A numeric result replaces any caller-supplied attr with a fresh one;
                            // only the parser's attributes get merged in below.
                            if (parsedValue instanceof Number){
                                attr = new DCellAttr();
                                attr.setApostrophe= true;
                            }else{
                                if(attr==null){
                                    attr = new DCellAttr();
                                }
                                attr.setApostrophe = true;
                                if(parsedValue instanceof String){
                                    if (((String)parsedValue).length()!=0){
                                        attr.isApostrophe = TextKit.startsWithQuote((String)parsedValue);
                                        // If parsing gave back the typed text unchanged, the
                                        // original value is kept, so rich Element2 input is not
                                        // flattened to plain text.
                                        if (parsedValue.equals(oldV)){
                                            parsedValue=originalValue;
                                        }
                                    }else{
                                        // A parse result of an empty string clears the cell value.
                                        parsedValue=null;
                                    }
                                }
                            }
                            attr.add(FormulaParser.getParsedAttr());
                            originalValue = parsedValue;
                        }
                    }
                    if (textFormat||isStartQuote){
                        if(attr==null){
                            attr = new DCellAttr();
                        }
                        attr.setApostrophe = true;
                        attr.isApostrophe = isStartQuote;
                        // A dynamic formula-like entry in a text-formatted cell is stored as its
                        // plain text.
                        if (textFormat&&isDynFmla
                                && FormulaParser.parseTextValue(text, sh) instanceof SheetFormula){
                            originalValue=text;
                        }

                    }
                    // Rich input containing a line feed (10) or carriage return (13) turns on
                    // wrapping.
                    if (isDynFmla&&(text.indexOf (10)!=-1||text.indexOf (13)!=-1)){
                        attr.setWrap = true;
                        attr.isWrap = true;
                    }
                    // Drops the leading quote, e.g. "'123" is stored as "123".
                    if(attr.isApostrophe){
                        if(originalValue instanceof String){
                            originalValue = ((String)originalValue).substring(1);
                        }else if(originalValue instanceof ComposeElement){
                            ElementKit.removeElement(sh, ((ComposeElement)originalValue));
                        }
                    }

                    // Reconciles a parsed number with the number format the cell already has.
                    if (originalValue instanceof Number){
                        DCellAttr cellAttr = CellAttrUtil.getEntireCellAttrFromLib(libSet, getSheet(), row, column);
                        if (cellAttr != null && cellAttr.hasNumber){
                            int index = cellAttr.numberIndex;
                            // Index 11 is resolved to a concrete type from the format string
                            // before comparing.
                            if (index==11){
                                index = NumberFormatKit.detectNumberType(cellAttr.numberFormat);
                            }
                            // Number index 9 leaves the typed text as the value
                            if (index!=9){
                                // When the parsed type matches the cell's type, the cell's own
                                // format string is kept.
                                if (index==attr.numberIndex){
                                    attr.numberFormat = cellAttr.numberFormat;
                                }else if (index==1&&attr.numberIndex==8){
                                    attr.hasNumber = false;
                                }
                                newValue = originalValue;
                            }
                        } else {
                            newValue = originalValue;
                        }
                    } else {
                        newValue = originalValue;
                    }
                }catch (FormulaParsingException ex) {
                    // Formula error
                    CellEditorHost host = this.getSsMainControl().getCellEditor();
                    if (host != null && host.getEditorView() instanceof SimpleTextView) {
                        this.getSsMainControl().setStatus(this.getSheet(), 1);
                    }
                    return Boolean.FALSE;
                }
            } else{
                // Empty input clears the cell.
                newValue = null;
            }
            BasicRange[] ranges = new BasicRange[selRanges.size()];
            selRanges.toArray(ranges);

            if (inputType==2&&canOperate(selSheet0, ranges, 21, 0)!=null){
                return Boolean.FALSE;
            }
            boolean flag = true;
            if(inputType==2&&(newValue instanceof SheetFormula||newValue instanceof SheetFormula[])){
                if (RangeEditUtil.checkRangesEditableFlag(this, selSheet0, selRanges, true)){
                    return null;
                }
                if(!RangeEditUtil.canPasteRanges(selSheet0, selRanges)
                        || !PivotEditCheck.checkRangesNotInPivot(selSheet0, selRanges, true)){
                    return Boolean.FALSE;
                }

                CopyStatus.reset();
                RangeEditUtil.copyRangesValues(selSheet0, selRanges);

                if(newValue==null){
                    if (!MultiCalculationSupport.checkSheetsRanges(getBookName(), selSheet0, selRanges)){
                        return Boolean.FALSE;
                    }
                    edits.addEdit(MultiCalculationSupport.createUndoEditOfType(this, 0));
                    clearRangeValue(selSheet0, ranges, edits, 4);
                    edits.end();
                    UndoRecorder.recordEdit(edits, this, SSUndoManager.getUndoRedoText(primitiveText, row, column, 0));
                    return null;
                }else{
                    flag = ArrayFormula.applyArrayFormulaChecked(this, selSheet0, selRanges, newValue, row, column,
                            primitiveText, edits);
                    if (flag){
                        RangeEditUtil.updateLinks(selSheet0, selRanges);
                    }
                }
            }else if(inputType!=1&&inputType!=2){
                for (int i = selSheet0.length-1; i >=0; i--) {
                    if (!selSheet0[i].isChartSheet ()&&
                            RangeEditUtil.checkRangeProtected(selSheet0[i],
                                                        row, column, row, column, 0, true, false)){
                        return null;
                    }
                }
                if (!RangeEditUtil.canPasteRange(selSheet0, row, column, 1, 1)){
                    return Boolean.FALSE;
                }
                if (canOperate(selSheet0, ranges, 19, 0)!=null){
                    return null;
                }

                RangeEditUtil.copyValuesInRange(selSheet0, row, column, row, column);
                // The multi-calculation undo edit is added first, ahead of the per-sheet edits.
                if(isArrayAction) {
                    if (!MultiCalculationSupport.checkRangeListStatic(getBookName(),
                            getSelectSheetID(), row, column, row, column)) {
                        return Boolean.FALSE;
                    }
                    edits.addEdit(MultiCalculationSupport.createUndoEdit(this));
                }
                String id = "";
                Object valuePut = newValue;
                for (int i = 0; i < selSheet0.length; i++) {
                    Worksheet wc = selSheet0[i];
                    if(wc.getSheetChartFlag()){
                        continue;
                    }
                    // Formula arrays are indexed by the sheet's position in selSheet0, chart
                    // sheets included, so the array needs one entry per selected sheet.
                    if (newValue instanceof SheetFormula[]){
                        valuePut = ((SheetFormula[])newValue)[i];
                    }
                    // The attribute undo edit is recorded before the attribute is changed.
                    edits.addEdit(new UndoEdit.RangeAttrEdit(wc, row, column, row, column, 0));
                    DCellAttr cellAtts = wc.getAttribute(row, column);

                    boolean isDate = isDateTimeFormate(attr);
                    boolean isDateEntireAtt = false;
                    // If both the parsed and the existing attributes are date/time, the parsed
                    // number format is dropped and the cell keeps its own.
                    if (isDate){
                        isDateEntireAtt = isDateTimeFormate(cellAtts);
                        if (isDateEntireAtt){
                            attr.clearNumberFormat();
                        }
                    }
                    if (attr != null) {
                        if (cellAtts == null) {
                            int index = libSet.getAttrIndex2(attr);
                            if (index != -1) {
                                wc.setAttrIndex(row, column, index, 0);
                            }
                        } else {
                            // A clone is modified, so the object returned by getAttribute stays
                            // unchanged.
                            cellAtts = (DCellAttr) cellAtts.clone ();
                            cellAtts.add(attr);
                            int index = libSet.getAttrIndex2(cellAtts);
                            // With no library entry, the index becomes -2 whenever any of the row,
                            // column or sheet attribute indexes differs from -1.
                            if(index == -1 && (index != wc.getRowAttrIndex(row)
                                    || index != wc.getColAttrIndex(column)
                                    || index != ((Sheet) wc).sheetAttrIndex)) {
                                index = -2;
                            }
                            int oldIndex = wc.getEntireAttrIndex(row, column);
                            // The attribute index is written only when it actually changes.
                            if (index != oldIndex) {
                                wc.setAttrIndex(row, column, index, 0);
                            }
                        }
                    }
                    Object olv = wc.getCellValue(row, column);
                    UndoEdit2 edit = null;
                    if (valuePut == null && wc.getCell(row, column)==null){
                        edit = fillSingleCell(wc, row, column, valuePut);
                        // A failed fill ends the compound edit and rejects the entry.
                        if (edit==null){
                            edits.end();
                            return Boolean.FALSE;
                        }
                        edits.addEdit(edit);
                    } else {
                        // Each sheet gets its own formula clone. A compose element owned by
                        // another aux sheet is cloned into this sheet's aux sheet.
                        if (valuePut instanceof SheetFormula)
                            valuePut = ((DoorsAttribute)valuePut).clone();
                        else if(valuePut instanceof ComposeElement) {
                            ComposeElement ele = (ComposeElement)valuePut;
                            if (ele.getSheet() != wc.getAuxSheet()) {
                                valuePut = ele.clone(ele.getSheet(), -1, wc.getAuxSheet(), -1, 0);
                            }
                        }
                        edit = fillSingleCell(wc, row, column, valuePut);

                        if (valuePut instanceof SheetFormula) {
                            SheetFormula sfla = (SheetFormula)valuePut;
                            sfla.setRecalculated(wc.isCalculated());
                        } else if(valuePut == null) {
                            // Clearing a value also removes the cell's hyperlink.
                            wc.deleteHyperLink(row, column);
                        }
                        if(edit == null) {
                            edits.end();
                            return Boolean.FALSE;
                        }

                        edits.addEdit(edit);
                    }

                    // Adds one character per edited sheet, built from the sheet ID; the string is
                    // passed to the sheet undo record.
                    id += (char) wc.getID();
                    RecalcNotifier.onValueChangedFlag(olv, parent.getAuthor(), ((Sheet) wc).id, row, column, valuePut,
                            valuePut instanceof SheetFormula);

                    edits.addEdit(wc.configRowHeight(row, row, true, 5));
                    if (isChangedColumnWidth(valuePut)){
                        // The column width is adjusted only when the cell is not marked fit.
                        if (cellAtts == null || (cellAtts!=null&&!cellAtts.isFit)) {
                            edits.addEdit(wc.formatColumnWidth(row, column));
                        }
                    }
                    wc.fireEvents(2L);
                }

                fireFunChanged (selSheet0, new BasicRange[]{new BasicRange (row,column,row,column)}, 19, edits);
                edits.end();

                // In app types 1 and 2, an active editing table takes the edit through its
                // mediator; otherwise it goes to the sheet undo record.
                if (MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) {
                    // An embedded table in edit mode reports the edit to the active mediator
                    if (MainApp.getInstance().getActiveTable() != null && MainApp.getInstance().getActiveTable().isEditing()) {
                        MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(edits, SSUndoManager.getUndoRedoText(primitiveText, selRanges, 0));
                        if (MainApp.getInstance().getAppType() == 2)
                            MainApp.getInstance().actionEvent(663, Boolean.TRUE);
                        else if (MainApp.getInstance().getAppType() == 1 && MainApp.getInstance().getEWord() != null) {
                            MainApp.getInstance().getEWord().postInvalidate();
                        }
                    } else {
                        UndoRecorder.recordSheetEdit(edits, SSUndoManager.getUndoRedoText(primitiveText, selRanges, 0), parent.getAuthor(), id);
                    }
                } else {
                    UndoRecorder.recordSheetEdit(edits, SSUndoManager.getUndoRedoText(primitiveText, selRanges, 0), parent.getAuthor(), id);
                }

                CopyStatus.reset();
                flag = true;

            }else{
                if (RangeEditUtil.checkRangesEditableFlag(this, selSheet0, selRanges, true)){
                    return null;
                }

                if(!RangeEditUtil.canPasteRanges(selSheet0, selRanges)
                        || !PivotEditCheck.checkRangesNotInPivot(selSheet0, selRanges, true)){
                    return Boolean.FALSE;
                }

                RangeEditUtil.copyRangesValues(selSheet0, selRanges);

                RangeEditUtil.updateLinks(selSheet0, selRanges);

                flag = ValuePaster.pasteToSelection(this, row, column, newValue, attr, primitiveText, edits);
            }
            if(!flag) {
                return Boolean.FALSE;
            }
        }finally{
            resetFlag(resetFlag0);
            // The selection is read again, since the edit may have changed it.
            selSheet0 = getSelectSheets();
            if (selSheet0!=null){
                for (int i = selSheet0.length-1; i >=0; i--) {
                    selSheet0[ i].fireSheetChanged(4);
                }
            }
            final DoorsWorkbook doors = DoorsContext.getPendingBook();
            if (doors != null) {
                doors.dispose();
                DoorsContext.clearPendingBook();
                if (edm != null) {
                    edm.clearCaches();
                }
            }
        }
        return null;
    }

}
