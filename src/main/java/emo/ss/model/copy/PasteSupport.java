/*
 * Pastes a clipped source range into a destination range and builds the undo record for the paste.
 * paste rejects merged-cell conflicts and records the destination contents. copyCells then writes
 * every source cell into each tiled copy of the destination, adjusting formulas, pictures, charts,
 * hyperlinks and change tracking, and finally fires events, updates paste links and starts
 * recalculation. pasteDrag calls paste once per selected sheet and records a single compound undo
 * edit under a fixed label. Both the source and the destination view objects are cast to CopyRange
 * throughout, so they must be CopyRange instances.
 */
package emo.ss.model.copy;

import app.calc.function.FormulaCalculator;
import app.calc.function.FormulaUtil;
import app.ui.labels.HistoryLabels;
import app.util.AwManager;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ClassFactory;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.media.Media;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.TrackOperate;
import emo.ss.model.data.SharedData;
import emo.ss.model.undo.SSStateEdit;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoEdit;
import emo.system.link.ClipItem;

import java.util.Vector;
import com.android.java.awt.Rectangle;

public class PasteSupport {
    
    /**
     * Returns null without writing anything when the destination partly overlaps a merge, or
     * contains a merge while its origin differs from the source origin. Both checks are skipped
     * while the book is recovering. Otherwise it returns the closed compound edit.
     */
    public static ECompoundEdit paste(ClipItem clipItem, SheetViewInfo dataSheet, boolean skipBlanks, boolean transpose, int type){
        ECompoundEdit undoCompoundEdit = new ECompoundEdit();
        
        SheetViewInfo srcSheetInfo = (SheetViewInfo)clipItem.getAssistant();
        Worksheet out_ws = srcSheetInfo.getSheet();
        Worksheet ws = dataSheet.getSheet();
        if (!ws.getParent().isRecovering()) {
            CopyRange cr = (CopyRange) dataSheet;
            int atSheetRow = cr.row;
            int atSheetColumn = cr.column;
            // Last row and column are inclusive: a destination starting at row 4 with 3 rows ends
            // at row 6.
            int atSheetLastRow = atSheetRow + cr.rowCount - 1;
            int atSheetLastColumn = atSheetColumn + cr.columnCount - 1;
            if (CopyHelper.hasMergeOverlap(ws, atSheetRow, atSheetColumn, atSheetLastRow, atSheetLastColumn)) {
                AwManager.showErrorKey("w10008");
                return null;
            }
            if (CopyHelper.hasMergeInside(ws, cr.row, cr.column, cr.row + cr.rowCount - 1, cr.column + cr.columnCount - 1)) {
                if (cr.row != ((CopyRange)srcSheetInfo).row || cr.column != ((CopyRange)srcSheetInfo).column) {
                    AwManager.showErrorKey("w10324");
                    return null;
                }
            }
        }
        
        CopyRange cr = (CopyRange) dataSheet;
        int row = cr.row;
        int col = cr.column;
        int rowCount = cr.rowCount;
        int colCount = cr.columnCount;
        
        // The range edit is created before copyCells runs, while the destination cells still hold
        // their old values.
        undoCompoundEdit.addEdit(new UndoEdit.RangeContentEdit(ws, row, col, rowCount + row -1, colCount + col -1));
        copyCells(clipItem, dataSheet, skipBlanks, transpose, type);
        BasicRange area = new BasicRange(cr.row, cr.column, cr.row + cr.rowCount - 1, cr.column + cr.columnCount - 1);
        Vector<BasicRange> vec = new Vector<BasicRange>();
        vec.add(area);
        undoCompoundEdit.addEdit(MultiCalculationSupport.createUndoOfType(dataSheet.getBook(), 0));
        
        // Sheet-name verification is added only for type 1 and only when the source view has a
        // sheet.
        if(out_ws != null && type==1){
            undoCompoundEdit.addEdit(ECut.verifySheetName(out_ws, ws, srcSheetInfo, dataSheet));
        }
        // The pending track count is packed into an edit, then the static counter and warning flag
        // are reset so the next operation starts counting from zero.
        if (RangeOps.isSharingActive(dataSheet.getBook())) {
            undoCompoundEdit.addEdit(new TrackOperate.MultiTrackEdit(dataSheet.getBook(), TrackOperate.trackCount));
            TrackOperate.warnedTooMany = false;
            TrackOperate.trackCount = 0;
        }
        undoCompoundEdit.addEdit(CopyHelper.configRowHeightEdit(ws, dataSheet));
        // Row-height adjustment is added last, and end() closes the compound edit so no further
        // edits join it.
        undoCompoundEdit.end();
        return undoCompoundEdit;
    }

    /**
     * Copies each source cell into every tile of the destination, transposing coordinates when
     * asked. type 1 moves formulas with reference adjustment. Other types paste computed values,
     * and null for link-range formulas.
     */
    private static void copyCells(ClipItem clipItem, SheetViewInfo dataSheet, boolean skipBlanks, boolean transpose, int type) {
        
        SheetViewInfo srcSheetInfo = (SheetViewInfo) clipItem.getAssistant();
        int srcRow = ((CopyRange) srcSheetInfo).row;
        int srcCol = ((CopyRange) srcSheetInfo).column;
        int srcRowCount = ((CopyRange) srcSheetInfo).rowCount;
        int srcColCount = ((CopyRange) srcSheetInfo).columnCount;
        
        CopyRange r = (CopyRange) dataSheet;
        int desRow = r.row;
        int desCol = r.column;
        int desRowCount = r.rowCount;
        
        int rowCount = dataSheet.getRowsCount();
        int colCount = dataSheet.getColumnsCount();
        
        // Counts how many whole copies of the source fit in the destination. Example: 6
        // destination rows and 2 source rows give rowNum 3. When transposed, destination rows are
        // divided by source columns. Integer division drops partial tiles, so 7 / 2 = 3.
        int rowNum = transpose?(rowCount/srcColCount):(rowCount/srcRowCount);
        int colNum = transpose?(colCount/srcRowCount):(colCount/srcColCount);
        
        SpreadsheetBook desBook = dataSheet.getBook();
        SpreadsheetBook srcBook = srcSheetInfo.getBook();
        
        Worksheet desSheet = dataSheet.getSheet();
        Worksheet srcSheet = srcSheetInfo.getSheet();
        
        // Rectangle is used only for its intersection test, with rows on x and columns on y for
        // both rectangles, so the axes stay consistent.
        Rectangle srcRect = new Rectangle(srcRow, srcCol, srcRowCount, srcColCount);
        boolean intersect = srcRect.intersects(desRow, desCol, r.rowCount, r.columnCount);
        // The number of tiles, used below to decide whether a moved formula is worth storing as a
        // shared formula.
        int fillCount = rowNum * colNum;
        boolean sameSheet = srcSheetInfo.getBookName() == dataSheet.getBookName()
                && srcSheet.getID() == desSheet.getID();
        boolean sameRegion = srcRow == desRow && srcCol == desCol && srcRowCount == r.rowCount && srcColCount == r.columnCount;
        // Pasting onto exactly the source range on the same sheet limits the loops to the used
        // rows and columns.
        if (sameSheet && sameRegion) {
            srcRowCount = ((CopyRange) srcSheetInfo).usedRowsCount;
            srcColCount = ((CopyRange) srcSheetInfo).usedColumnsCount;
        }
        // For a whole-sheet source, the counts become the source sheet's data extent. Destination
        // rows from its last data row down to the source's last data row are emptied and then
        // restyled.
        if (srcSheetInfo.isSheet()) {
            int desR = desSheet.getMaxDataRow() - 1;
            int srcR = srcSheet.getMaxDataRow() - 1;
            srcRowCount = srcSheet.getMaxDataRow();
            srcColCount = srcSheet.getMaxDataColumn();
            if (srcR < desR) {
                for (int i = desR; i >= srcR; i--) {
                    int end = desSheet.getRowEnd(i);
                    for (int j = 0; j < end; j++) {
                        desSheet.setCellValue(i, j, null);
                    }
                }
                CellAttrUtil.applyStyleToRange(desSheet, (short) 128, srcR, 0, desR, 16383, 1024);
            }
        }
        boolean sharing = RangeOps.isSharingActive(desBook);
        // For a form copy, formulas are replaced by their results before pasting.
        boolean doorCalc = srcSheetInfo.isFormCopy();
        if (sameSheet && intersect && !sameRegion) {
            srcSheetInfo.saveBinder(null);
        }
        
        SharedData sharedData = null;
        int sharedIndex = -1;
        Object value = null;
        SheetFormula sharedFormula = null;
        for (int x = srcRowCount - 1; x >= 0; x--) {
            for (int y = srcColCount - 1; y >= 0; y--) {
                // Per-cell state is reset so that a shared formula from the previous source cell
                // is never reused for this one.
                value = null;
                sharedData = null;
                sharedIndex = -1;
                sharedFormula = null;
                CellModel cell = srcSheetInfo.getCell(null, x, y);
                if(cell!=null){ value = cell.getCellValue();}
                
                if (doorCalc && (value instanceof SheetFormula)) {
                    value = ((SheetFormula)value).getValue();
                }
                // With skipBlanks, null-valued source cells are skipped entirely and the
                // destination keeps its content. Without it, a missing source cell writes null.
                if(!skipBlanks||value!=null){
                        // a single formula moved into many places is stored once as a shared formula
                        if (type == 1 && fillCount > 5 && value instanceof SheetFormula && ((SheetFormula)value).getFormulaType() == 0) {
                            // The shared formula spans from this cell's position in the first tile
                            // to its position in the last tile. Example, not transposed: desRow
                            // 10, srcRowCount 2, rowNum 3, x 1 gives rows 11 through 10 + 2*2 + 1
                            // = 15.
                            sharedData = new SharedData(desSheet, srcRow + x, srcCol + y, desRow + (transpose?y:x), desCol + (transpose?x:y), desRow + (transpose?(rowNum-1)*srcColCount+y:(rowNum-1)*srcRowCount + x), desCol+(transpose?(colNum - 1)*srcRowCount+x:(colNum-1)*srcColCount + y)  , (SheetFormula)((DoorsAttribute)value).clone());
                            sharedIndex = desSheet.getSharedFormulaIndex(sharedData);
                            sharedData.setIndex(sharedIndex);
                            sharedFormula = sharedData.getSharedFormula();
                        }
                        
                        for (int i = rowNum - 1; i >= 0; i--) {
                            for (int j = colNum - 1; j >= 0; j--) {
                                // Tile (i, j) is offset by whole source blocks. Example: desRow
                                // 10, srcRowCount 2, i 2, x 1 gives row 15. When transposed, the
                                // source column offset y becomes the row offset and the block
                                // height is srcColCount.
                                int desX = transpose?desRow + srcColCount * i + y:desRow + srcRowCount * i + x ;
                                int desY = transpose?desCol + srcRowCount * j + x:desCol + srcColCount * j + y;
                                
                                // The old value is read before the overwrite, both to release
                                // media and to record it in change tracking.
                                Object oldV = desSheet.getCellValue(desX, desY);
                                if (oldV instanceof Media){
                                    CopyHelper2.releaseMedia(oldV);
                                }
                                
                                Object value2 = null;
                                if(cell == null){
                                    value2 = value;
                                }else {
                                    if (value instanceof SheetFormula) {
                                        SheetFormula f = (SheetFormula)value;
                                        int formulaType = f.getFormulaType();
                                        if (type != 1 &&  (f.getValue() instanceof LinkRangeModel)) {
                                            value2 = null;
                                        } else if (type == 1) {
                                            if (sharedFormula != null) {
                                                value2 = ((DoorsAttribute) sharedFormula).clone();
                                            } else {
                                                if (transpose) {
                                                    FormulaRange sharedF;
                                                    // A formula of type 1 points into the source sheet's
                                                    // shared data array. It is rebuilt as a standalone
                                                    // formula for this cell before its tokens are moved.
                                                    // value is overwritten, so later tiles of this
                                                    // source cell start from the rebuilt formula.
                                                    if (f.getFormulaType() == 1) {
                                                        sharedF = srcSheet.getSharedDataArray()[((SheetFormula)value).getIndex()];
                                                        SheetFormula val = sharedF.getFormula();
                                                        int formulaCol = sharedF.getFormulaCol();
                                                        int formulaRow = sharedF.getFormulaRow();
                                                        value = FormulaUtil.rebuildFormula(val, srcCol + y - formulaCol, srcRow + x - formulaRow, srcSheet, srcRow + x, srcCol + y, true);
                                                    }
                                                    value2 = FormulaUtil.moveTokens((SheetFormula)value, desBook, srcBook, dataSheet.getSheetID(), desSheet, srcRow + x, srcCol + y, desX, desY, false);
                                                    
                                                } else {
                                                    // Row offset is srcRowCount*i + desRow - srcRow.
                                                    // Example: source row 2, destination row 10, 3
                                                    // source rows, i 1 gives 3 + 10 - 2 = 11.
                                                    value2 = FormulaUtil.moveFormula(desBook, srcBook, (SheetFormula)value, desSheet, srcSheetInfo.getSheet(), srcRow + x, srcCol + y, srcRowCount * i + desRow - srcRow, desCol + srcColCount * j - srcCol, false);
                                                }
                                            }
                                        } else {
                                            value2 = f.getValue();
                                        }
                                        // The new formula takes the destination sheet's calculated
                                        // flag and keeps formula type 2 if the source had it.
                                        if (value2 != null && value2 instanceof SheetFormula) {
                                            SheetFormula sheetFormula = (SheetFormula)value2;
                                            sheetFormula.setRecalculated(desSheet.isCalculated());
                                            if (formulaType == 2) {
                                                sheetFormula.setFormulaType(2);
                                            }
                                        }
                                    } else {
                                        value2 = value;
                                    }
                                    // AttrHelper values are converted against the source book.
                                    // Without a source sheet, continue skips the write, hyperlink
                                    // and tracking for this tile.
                                    if (value instanceof AttrHelper) {
                                        if (srcSheetInfo.getSheet() != null) {
                                            value2 = ((AttrHelper)value).convert(srcSheetInfo.getSheet().getParent());
                                        }else {
                                            continue;
                                        }
                                    }

                                    // Pictures are cloned from the source auxiliary sheet into the
                                    // destination's. The extended attribute is copied only when
                                    // its flag check passes.
                                    if (value instanceof Picture) {
                                        value2 = ((Picture)value).clone(srcSheet.getAuxSheet(), -1, desSheet.getAuxSheet(), -1, 0);
                                        
                                        int attr = cell.getExtAttrValue(1703936);
                                        if(SheetUtils.checkFlag(attr)){
                                            desSheet.setExtAttrIndex(desX, desY, 1703936, attr);
                                        }
                                    }
                                    // Rich text is pasted as plain text, and charts are cloned
                                    // into the destination auxiliary sheet.
                                    if (value2 instanceof ComposeElement) {
                                        value2 = SheetUtils.getPlainText((ComposeElement)value2);
                                    } else if (value2 instanceof ApplicationChart) {
                                        value2 = ((ApplicationChart)value2).clone(srcSheet.getAuxSheet(), -1, desSheet.getAuxSheet(), -1, 0);
                                    }
                                }
                                
                                DCellAttr attr = desSheet.getAttribute(desX, desY);
                                // The apostrophe flag is cleared on a cloned attribute, so the
                                // destination's shared attribute object is not modified. The test
                                // looks at the source value, not the converted one.
                                if (attr != null && attr.isApostrophe && !(value instanceof String)) {
                                    attr = (DCellAttr)attr.clone();
                                    attr.isApostrophe = false;
                                    desSheet.setAttribute(desX, desY, attr, 0);
                                }
                                desSheet.setCellValue(desX, desY, value2);
                                CellModel dstCell = desSheet.getCell(desX, desY);
                                // A source hyperlink is copied when the source index is not
                                // 0x7FFFFFFF, and the destination either is not type 2 or holds
                                // 0x7FFFFFFF itself. The link is cloned so each destination cell
                                // gets its own object.
                                if (cell != null && cell.getType() == 2) {
                                    HyperLink link;
                                    if (cell.getExtAttrValue(32715) != 0x7FFFFFFF) {
                                        if (dstCell == null || dstCell.getType() != 2) {
                                            link = srcSheet.getHyperLink(cell.getExtAttrValue(32715));
                                            if (link != null) {
                                                desSheet.setHyperLink(desX, desY, (HyperLink)link.clone());
                                            }
                                        } else if (dstCell.getExtAttrValue(32715) == 0x7FFFFFFF) {
                                            link = srcSheet.getHyperLink(cell.getExtAttrValue(32715));
                                            if (link != null) {
                                                desSheet.setHyperLink(desX, desY, (HyperLink)link.clone());
                                            }
                                        }
                                    }
                                }
                                // Each written cell gets a change record carrying the old and new
                                // values, unless range edits are being skipped.
                                if (sharing && !UndoHelper.skipRangeEdits) {
                                    desSheet.setExtAttrIndex(desX, desY, 16249, TrackOperate.recordTrackChange(desBook, (ChangeRecord)ClassFactory.newInstance("emo.ss.model.data.TrackObject", new Object[]{HistoryLabels.cellChange, dataSheet.getSheetID(), oldV, value2, desX, desY, desBook})));
                                }
                            }
                        }
                        // Shared formulas are recalculated once, after every tile of this source
                        // cell has been written.
                        if (type == 1 && sharedData != null) {
                            FormulaCalculator.recalcSharedFormulas(sharedData, sharedIndex);
                        }
                }
            }
        }
        // Events, link updates and recalculation run once for the whole destination, after all
        // writes are done.
        desSheet.fireEvents(4L);
        PasteLinkHelper.updateLinksInRange(desRow, desCol, desRowCount, r.columnCount, desSheet);
        Recalculator.onRangeChanged(desBook, desSheet, desRow, desCol, desRow + desRowCount - 1, desCol + r.columnCount - 1);
    }
	
	/**
	 * Repeats a paste of the same cell block for every selected source sheet, with nr, nc, rc and
	 * cc also forming the new destination selection. Returns false on the first failure. Edits
	 * already made on other sheets are still recorded for undo.
	 */
	public static boolean pasteDrag(int ox, int oy, int rc, int cc, int nr, int nc, SpreadsheetBook srcbook, SpreadsheetBook desbook) {
        String srcbookname = srcbook.getBookName();
        String desbookname = desbook.getBookName();
        Vector<BasicRange> selvec = desbook.getSelectVector();
        int[] sheetIDs = srcbook.getSelectID();
        int deIndex = desbook.getSheetIndex(desbook.getSheet());
        int[] deOrder = new int[sheetIDs.length];
        deOrder[0] = deIndex;
        Vector<BasicRange> desselvec = new Vector<BasicRange>();
        desselvec.add(new BasicRange(nr, nc, nr + rc - 1, nc + cc - 1));
        // Across books, the selected sheets map to consecutive destination indices starting at the
        // current sheet. If any such sheet is missing, the method stops before pasting anything.
        // Within one book, the destination's own selected sheet indices are used.
        if (srcbookname != desbookname) {
            for (int k = 1; k < sheetIDs.length; k++) {
                int o = deIndex + k;
                if (desbook.getSheetFromIndex(o) == null) {
                    AwManager.showErrorKey("w10005");
                    return false;
                }
                deOrder[k] = o;
            }
            desbook.setSelectSheetsIndex(deOrder);
        } else {
            deOrder = desbook.getSelectSheetsIndex();
        }
        ECompoundEdit editRoot = new ECompoundEdit();
        // Each sheet pastes with blanks included, no transpose, and type 2.
        for (int j = sheetIDs.length - 1; j >= 0; --j) {
            int oID = sheetIDs[j];
            Worksheet desSheet = desbook.getSheetFromIndex(deOrder[j]);
            int nID = desSheet.getID();
            ClipItem o = CopyHelper2.createClipItem(srcbookname, oID, ox, oy, rc, cc);
            SheetViewInfo desSheetInfo = CopyHelper2.createRange(desbookname, nID, nr, nc, rc, cc);
            // Any message other than "CORRECT" is shown as an error and ends the drag.
            String msgID = desSheetInfo.pastable((byte)-1);
            if (msgID != "CORRECT") {
                AwManager.showErrorKey(msgID);
                // j < length - 1 means a later sheet was already pasted, so the partial edit is
                // recorded to keep it undoable.
                recordDone(editRoot, desbook, j < sheetIDs.length - 1);
                return false;
            }
            if(RangeOps.checkPasteLinkState(desSheetInfo.getSheet(), nr, nc, rc, cc) == 2){
                recordDone(editRoot, desbook, j < sheetIDs.length - 1);
                return false;
            }
            ECompoundEdit undo = PasteSupport.paste(o, desSheetInfo, false, false, 2);
            if (undo == null) {
                recordDone(editRoot, desbook, j < sheetIDs.length - 1);
                return false;
            }
            editRoot.addEdit(undo);
        }
        // The copy state is cleared only after every sheet pasted successfully.
        CopyHelper2.clearCopyState();
        if (desbook.getSheet() != null) {
            desbook.getSheet().fireEvents(0x40000000L);
        }
        desbook.setSelectVector(desselvec, true);
        editRoot.end();
        UndoHelper.recordEdit(editRoot, desbook, "\u62d6\u653e");
        // The selection before and after the drag is attached to the edit just recorded, so undo
        // can restore it.
        SSStateEdit undo = (SSStateEdit)UndoHelper.getCurrentUndoManager().editToBeUndone();
        if (undo != null) {
            undo.setSelectVector(selvec, desselvec);
        }
        return true;
    }

    /**
     * Closes and records the compound edit only when some sheet was already pasted. An empty edit
     * is never recorded.
     */
    private static void recordDone(ECompoundEdit editRoot, SpreadsheetBook desbook, boolean done) {
        if (done) {
            editRoot.end();
            UndoHelper.recordEdit(editRoot, desbook, "\u62d6\u653e");
        }
    }
}
