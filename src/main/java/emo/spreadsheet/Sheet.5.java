package emo.spreadsheet;

import app.editor.ObjectManager;
import emo.doors.AttrHelper;
import emo.doors.AttributedObject;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.MSheetEvent;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.model.MergeRangeFunction;
import emo.ss.model.ValidationUtils;
import emo.ss.model.copy.SheetCopier;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.model.state.SheetView;
import emo.ss.model.undo.ExtendEdit.FreezeRowColumnEdit;
import emo.ss.model.undo.ExtendEdit.RangeEdit;
import emo.ss.model.undo.ExtendEdit.SheetEdit;
import emo.ss.model.undo.ExtendEdit.ValidationEdit;
import emo.ss.pastelink.LinkShifter;
import emo.ss.plugins.shape.SSAutoShapeUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.MergeOps;
import emo.ss1.rowview.GridBase;
import emo.ss1.undo.UndoEdit;
import emo.ss1.undo.UndoEdit.RowColumnHideEdit;
import emo.ss1.undo.UndoRange;
import emo.ss1.undo.UndoRange.CellRangeSnapshot;
import emo.ss1.undo.UndoRange.ColumnsSnapshot;
import emo.ss1.undo.UndoRange.RowsSnapshot;
import emo.ss1.undo.UndoRange.SheetSnapshot;
import java.util.Vector;

public class Sheet extends BaseSheet implements AttrHelper, AttributedObject, Worksheet {

    public int sheetAttrIndex = -1;
    public int totalColumnWidth = -1;

    private SheetView[] sheetViewModel;

    private byte manModify;

    private byte hide;

    public CellTable sheetData;

    public SpreadsheetBook parent;

    public Vector validationVector;

    public byte hasColumnHidden;

    public int hiddenColumns;

    private ObjectManager shapeModel;

    private boolean useMergeClone;

    private Vector mergeVectorCloneFC;

    public UndoEdit2 configRowHeight(int from, int to, boolean ignoreManModify, int ext, boolean rowAutoFit){
        // The book's reset flag is turned off for the duration and restored in finally, including
        // on an early return.
        boolean resetFlag = parent.getResetFlag();
        parent.resetFlag(false);
        // Bit 4 of ext turns on undo recording. Without it the method returns null.
        boolean undo = (ext & 4) != 0;
        try{
            ECompoundEdit edit = undo ? new ECompoundEdit() : null;

            // 整表行范围时, 按表及列的默认属性重设全局行高
            if(to - from + 1 == 65536 && !isRowManModify()){
                int defaultHeight = parent.getDefaultRowHeight();
                // Only a sheet attribute index of 1 or more replaces the book default. The field
                // starts at -1.
                if (sheetAttrIndex >= 1) {
                    defaultHeight = AutoFitter.getAttrHeight(((WorkBook) parent).libSet.getAttribute(sheetAttrIndex));
                }
                for(int i = getRowEnd(-1) - 1; i >= 0; i--){
                    int height = AutoFitter.getAttrHeight(((WorkBook) parent).libSet.getAttribute(getColAttrIndex(i)));
                    if(height > defaultHeight){
                        defaultHeight = height;
                    }
                }

                if(defaultHeight != getGlobalRowHeight()){
                    UndoEdit2 globalHeightEdit = setGlobalRowHeight(defaultHeight, ext);
                    if(edit != null){
                        edit.addEdit(globalHeightEdit);
                    }
                }
            }

            // end is clamped to the last used row. When no used row lies in [from, to], only the
            // shapes are adjusted.
            int end = Math.min(getMaxRow() - 1, to);
            int[] heights;
            Vector<BasicRange> vector = new Vector<>();
            // The shape adjustment spans all columns, 0..16383, of the requested rows, even rows
            // past the last used one.
            BasicRange range = new BasicRange(from, 0, to, 16383);
            vector.add(range);

            if(end < from){
                UndoEdit2 undoEdit = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil().adjustShapesForRanges(vector, true);
                if(edit != null){
                    edit.addEdit(undoEdit);
                    edit.end();
                }

                return edit;
            }else{
                heights = AutoFitter.getRowHeightsWithFlag(this, from, end, rowAutoFit);
            }


            for(int i = heights.length -1; i >= 0; i--){
                int row = i + from;
                UndoEdit2 rowAuto = null;

                // In this mode hidden rows are shown, and heights are applied. A row whose height
                // already matches only loses its manual-modify flag.
                if(!ignoreManModify){
                    if(isRowHide(row)){
                        rowAuto = setRowHide(row, false, ext);
                        if(edit != null) edit.addEdit(rowAuto);
                    }

                    int rowHeight = getRowHeight(row);

                    if(rowHeight != heights[i]){
                        rowAuto = setRowHeight(row, heights[i], false, ext);
                        if(edit != null) edit.addEdit(rowAuto);
                    }else if(isRowManualModify(row)){
                        rowAuto = setRowManModify(row, false, ext);
                        if(edit != null) edit.addEdit(rowAuto);
                    }
                }else{
                    // In this mode rows marked as manually modified are left alone.
                    if(!isRowManualModify(row) && getRowHeight(row, true) != heights[i]){
                        rowAuto = setRowHeight(row, heights[i], false, ext);
                        if(edit != null) edit.addEdit(rowAuto);
                    }
                }
            }

            UndoEdit2 undoEdit = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil().adjustShapesForRanges(vector, true);
            if(edit != null){
                edit.addEdit(undoEdit);
                edit.end();
            }

            return edit;
        } finally{
            parent.resetFlag(resetFlag);
        }
    }

    @Override
    public UndoEdit2 configRowHeight(int from, int to, boolean ignoreManModify, boolean rowAutoFit){
        return configRowHeight(from, to, ignoreManModify, 4,
                rowAutoFit);
    }

    @Override
    public void configRowHeightNoUndo(int from, int to){

        // Bit 1 of manModify disables this refit entirely.
        if((manModify & 1) == 1){
            return;
        }

        boolean resetFlag = parent.getResetFlag();
        try{
            parent.resetFlag(false);
            useMergeClone = true;
            MergeRangeFunction mr = getMergeCellsManager(false);
            Vector<BasicRange> vector = mr != null ? mr.getRanges() : null;
            mergeVectorCloneFC = vector;
            // During the refit a copy of the merge ranges is used, so row changes made inside the
            // loop do not alter the list being read.
            mergeVectorCloneFC = vector == null ? null : (Vector) vector.clone();

            int end = getMaxRow() - 1;
            end = end <= to ? end : to;

            int i = from;
            int j = 0;

            boolean correct = true;

            for(; i <= end; i++){
                if(!isRowManualModify(i)){
                    int rowHeight = getRowHeight(i);

                    int autoHeight = AutoFitter.getRowAutoHeight(this, i);

                    if(rowHeight != autoHeight){
                        // A difference of at most 2 counts as matching. The row is only flagged as
                        // manually modified rather than resized.
                        if(Math.abs(rowHeight - autoHeight) <= 2){
                            setRowManModify(i, true, 0);
                        }else{
                            setRowHeight(i, autoHeight, false, 0);
                        }
                    }

                    // This stays true only while every row checked so far was within tolerance.
                    // One larger difference disables the early stop for the rest of the range.
                    correct = correct & (Math.abs(rowHeight - autoHeight) <= 2);

                    j++;
                    // The scan stops after more than 128 non-manual rows have all been within
                    // tolerance. Otherwise it runs to end.
                    if(j > 128 && correct){
                        break;
                    }
                }
            }
            useMergeClone = false;
            mergeVectorCloneFC = null;
        } finally{
            parent.resetFlag(resetFlag);
        }
    }

    /**
     * Events 1, 2 and 8 never carry arg. 4, 16, 32, 64 and 128 pass it through. Any other ID
     * returns null.
     */
    public MSheetEvent createEvent(int eventID, Object arg){
        switch(eventID){
            case 1:
                return new MSheetEvent(this, this.getBook(), null, 1);

            case 2:
                return new MSheetEvent(this, this.getBook(), null, 2);

            case 4:
                return new MSheetEvent(this, this.getBook(), arg, 4);

            case 8:
                return new MSheetEvent(this, this.getBook(), null, 8);

            case 16:
                return new MSheetEvent(this, this.getBook(), arg, 16);

            case 32:
                return new MSheetEvent(this, this.getBook(), arg, 32);

            case 64:
                return new MSheetEvent(this, this.getBook(), arg, 64);

            case 128:
                return new MSheetEvent(this, this.getBook(), arg, 128);
        }
        return null;
    }

    public UndoEdit2 cutSheet(Worksheet targetSheet){
        return SheetCopier.buildCopyEdit(this, targetSheet);
    }

    @Override
    public void deleteColumns(int col, int num){
        sheetData.deleteColumns(col, num);
        Vector getDelRngs = null;
        if(validationVector != null){
            getDelRngs = ValidationUtils.collectAfterColumnDelete(this, col, num);
            setValidationVector(getDelRngs);
        }
        // Deleting columns invalidates the hidden-column counters and the cached total width (-1,
        // as at creation). They are reset, not adjusted.
        hasColumnHidden = 0;
        hiddenColumns = 0;
        totalColumnWidth = -1;
        this.fireEvents(1024L);
    }


    public void deleteExtAttrIndex(int row, int col, int attrIndex){
        this.deleteExtAttrIndex(row, col, attrIndex, 0);
    }

    @Override
    public void deleteExtAttrIndex(int row, int col, int attrIndex, int ext){
        CellModel cell = getCell(row, col);
        if(cell != null){
            // Flag 0x400 is always added to the caller's ext. Comment data is refreshed even when
            // the cell is absent.
            setCell(row, col, cell.delExtAttrValue(attrIndex), ext | 0x400);
        }

        refreshCommentData(attrIndex);
    }

    public Vector deleteHRangeAdjustMerge(int startRow, int startCol, int rowNum, int colNum){
        Vector vec = new Vector();
        MergeOps opt = new MergeOps();
        vec = opt.adjustMergesForHorizontalDelete(this, startRow, startCol, rowNum, colNum);
        return vec;
    }

    @Override
    public void deleteHyperLink(int row, int col){
        this.deleteHyperLink(row, col, 0);
    }

    public void deleteHyperLink(int row, int col, int ext){
        deleteExtAttrIndex(row, col, 32715, ext);
    }

    public UndoEdit2 deleteRange(int startRow, int startCol, int rowNum, int colNum, boolean shiftType, int ext){
        return this.deleteRange(UndoEdit.createEdit(this, startRow, startCol, rowNum, colNum, false), shiftType, ext);
    }

    /**
     * Type 30 deletes whole rows, 50 clears the whole sheet, and 10 deletes whole columns. Any
     * other type deletes a block and shifts cells up when shiftType is true, or left when it is
     * false.
     */
    public UndoEdit2 deleteRange(UndoRange undoRange, boolean shiftType, int ext){

        UndoEdit2 undo = null;
        int type = undoRange.getType();
        int startRow = undoRange.getStartRow();
        int rowNum = undoRange.getRowSpan();
        int startCol = undoRange.getStartColumn();
        int colNum = undoRange.getColumnSpan();

        ECompoundEdit cedit = (ext & 4) != 0 ? new ECompoundEdit() : null;

        // 如果是删除行
        switch(type){
            case 30:

                SheetView[] views = sheetViewModel;
                if(views != null){
                    int count = views.length;
                    for(int i = 0; i < count; i++){
                        if((sheetViewModel[i].getSplitFreezeType() & 0xc) != 0){
                            int splitY = sheetViewModel[i].getSplitY();
                            if(splitY > startRow){
                                // A split below the deleted block moves up by rowNum. A split
                                // inside the block lands on startRow. For example, with splitY 10,
                                // startRow 3 and rowNum 4, rows 3..6 go and the split becomes 6.
                                int temp = splitY > startRow + rowNum - 1 ? splitY - rowNum : startRow;
                                int old = sheetViewModel[i].getPaneStartRow(0);
                                // The split must stay below the first pane's start row, so it is
                                // raised to at least old + 1.
                                if(temp <= old){
                                    temp = old + 1;
                                }
                                sheetViewModel[i].setSplitY(temp);
                            }
                        }
                    }

                    if(cedit != null){
                        cedit.addEdit(new FreezeRowColumnEdit(this, false, undoRange));
                    }

                }

                // 删除行时，处理数据有效性
                Vector delRows = null;
                if(validationVector != null && cedit != null){
                    delRows = validationVector;
                    ValidationEdit vEdit = new ValidationEdit(this, delRows, 0);
                    cedit.addEdit(vEdit);
                }

                UndoEdit2 rowGroup = GroupEditFactory.deleteRowsGroupEdit(parent, startRow, rowNum);

                if(cedit != null){
                    cedit.addEdit(rowGroup);
                }
                if(cedit != null){
                    UndoEdit2 rowRange = new UndoEdit.RangeContentEdit(this, startRow, -1, startRow + rowNum - 1, 16383);
                    cedit.addEdit(rowRange);

                    // The snapshot is taken before deleteRows runs, so undo restores the rows as
                    // they were.
                    RowsSnapshot rowSnapshot = new RowsSnapshot(this, startRow, rowNum, false);

                    undo = new RangeEdit(rowSnapshot, null, shiftType, ext | 0x400);
                    cedit.addEdit(undo);
                }

                GridBase sheetData = this.sheetData;
                sheetData.setRowRange(65537, Math.min(sheetData.getMaxDataRow(),
                        rowNum + 65535) + 1);

                deleteRows(startRow, rowNum);

                UndoEdit2 mergeEdits = MergeOps.deleteRowMerges(this, startRow, rowNum, ext);
                if(cedit != null){
                    cedit.addEdit(mergeEdits);
                }
                break;

            // 删除整个工作表的内容
            case 50:
                Vector sheetRegions = null;
                if(validationVector != null && cedit != null){
                    sheetRegions = validationVector;
                    ValidationEdit vEdit = new ValidationEdit(this, sheetRegions, 0);
                    cedit.addEdit(vEdit);
                }

                if(cedit != null){
                    UndoEdit2 sheetRange = new UndoEdit.RangeContentEdit(this, 0, 0, 65535, 16383, ext);
                    cedit.addEdit(sheetRange);

                    SheetSnapshot sheetSnapshot = new SheetSnapshot(this, false);

                    undo = new RangeEdit(sheetSnapshot, null, shiftType, ext | 0x400);
                    cedit.addEdit(undo);
                }

                sheetData = this.sheetData;
                sheetData.setRowRange(65537, Math.min(sheetData.getMaxDataRow(),
                        rowNum + 65535) + 1);

                deleteRows(-1, rowNum);

                UndoEdit2 sheetMerges = MergeOps.deleteRowMerges(this, startRow, rowNum, ext);
                if(cedit != null){
                    cedit.addEdit(sheetMerges);
                }


                UndoEdit2 group = GroupEditFactory.deleteRowsGroupEdit(parent, startRow, rowNum);
                if(cedit != null){
                    cedit.addEdit(group);
                }

                deleteColumns(-1, colNum);

                // When the sheet is cleared, row and column hiding is cleared too. The current
                // hide byte is recorded first so undo can restore it.
                if(isRowHide()){
                    if(cedit != null){
                        UndoEdit2 rhid = new RowColumnHideEdit(this, hide, true);
                        cedit.addEdit(rhid);
                    }
                    setRowHide(false);

                }
                if(isColumnHide()){
                    if(cedit != null){
                        UndoEdit2 chid = new RowColumnHideEdit(this, hide, false);
                        cedit.addEdit(chid);
                    }
                    setColumnHide(false);
                }
                break;

            // 删除列
            case 10:
                views = sheetViewModel;
                if(views != null){
                    int count = views.length;
                    for(int i = 0; i < count; i++){
                        if((sheetViewModel[i].getSplitFreezeType() & 0xc) != 0){
                            int splitX = sheetViewModel[i].getSplitX();
                            if(splitX > startCol){
                                // Same rule as for rows: a split right of the block moves left by
                                // colNum, one inside it lands on startCol, and it is kept above
                                // the first pane's column count.
                                int temp = splitX > startCol + colNum - 1 ? splitX - colNum : startCol;
                                int old = sheetViewModel[i].getPaneColumnCount(0);
                                if(temp <= old){
                                    temp = old + 1;
                                }
                                sheetViewModel[i].setSplitX(temp);
                            }
                        }
                    }
                    if(cedit != null){
                        cedit.addEdit(new FreezeRowColumnEdit(this, false, undoRange));
                    }

                }

                // 删除列时，处理数据有效性
                Vector delColumns = null;
                if(validationVector != null && cedit != null){
                    delColumns = validationVector;
                    ValidationEdit vEdit = new ValidationEdit(this, delColumns, 0);
                    cedit.addEdit(vEdit);
                }


                UndoEdit2 colGroup = GroupEditFactory.deleteColumnsGroupEdit(parent, startCol, colNum);

                if(cedit != null){
                    cedit.addEdit(colGroup);
                }

                if(cedit != null){
                    ColumnsSnapshot colSnapshot = new ColumnsSnapshot(this, startCol, colNum, true);
                    undo = new RangeEdit(colSnapshot, null, shiftType, ext | 0x400);
                    cedit.addEdit(undo);
                }

                deleteColumns(startCol, colNum);

                UndoEdit2 columnsEdits = MergeOps.deleteColumnMerges(this, startCol, colNum, ext);
                if(cedit != null){
                    cedit.addEdit(columnsEdits);
                }

                break;


            // 删除范围, 上移或左移
            default:
                // This is read before the delete, so the row-height refit below still covers rows
                // that held data in the affected columns.
                int maxRow = getMaxRow(startCol, startCol + colNum - 1);
                if(shiftType){
                    Vector vec = deleteVRangeAdjustMerge(startRow, startCol, rowNum, colNum);

                    // 删除数据有效性
                    Vector regions = null;
                    if(validationVector != null && cedit != null){
                        regions = validationVector;
                        ValidationEdit vEdit = new ValidationEdit(this, regions, 0);
                        cedit.addEdit(vEdit);
                    }

                    // Merges overlapping the range are collected and recorded before the cells
                    // move, then applied again after the shift. Shift-up adds flag 0x10 when
                    // applying them again and shift-left does not.
                    UndoEdit2 mergeEdit = this.mergeCellsForInsertDeleteBefore(vec);
                    if(cedit != null){
                        cedit.addEdit(mergeEdit);
                    }

                    if(cedit != null){
                        CellRangeSnapshot snapshot = new CellRangeSnapshot(this, startRow, startCol, rowNum, colNum, true);
                        undo = new RangeEdit(snapshot, null, shiftType, ext | 0x400);
                        cedit.addEdit(undo);
                    }

                    // Links are shifted before the cells move, while the old positions are still
                    // in place.
                    undo = LinkShifter.deleteRowRange(getBook(), this, startRow, startCol, rowNum, colNum);
                    if(cedit != null){
                        cedit.addEdit(undo);
                    }


                    deleteRangeShiftToUp(startRow, startCol, rowNum, colNum);
                    mergeEdit = this.mergeCellsForInsertDelete(vec, ext | 0x10);
                    if(cedit != null){
                        cedit.addEdit(mergeEdit);
                    }


                }else{
                    Vector vec = deleteHRangeAdjustMerge(startRow, startCol, rowNum, colNum);

                    // 删除数据有效性
                    Vector regions = null;
                    if(validationVector != null && cedit != null){
                        regions = validationVector;
                        ValidationEdit vEdit = new ValidationEdit(this, regions, 0);
                        cedit.addEdit(vEdit);
                    }

                    UndoEdit2 mergeEdit = this.mergeCellsForInsertDeleteBefore(vec);
                    if(cedit != null){
                        cedit.addEdit(mergeEdit);
                    }

                    if(cedit != null){
                        CellRangeSnapshot snapshot = new CellRangeSnapshot(this, startRow, startCol, rowNum, colNum, true);
                        undo = new RangeEdit(snapshot, null, shiftType, ext | 0x400);
                        cedit.addEdit(undo);
                    }

                    undo = LinkShifter.deleteColumnRange(getBook(), this, startRow, startCol, rowNum, colNum);
                    if(cedit != null){
                        cedit.addEdit(undo);
                    }

                    deleteRangeShiftToLeft(startRow, startCol, rowNum, colNum);
                    mergeEdit = this.mergeCellsForInsertDelete(vec, ext);
                    if(cedit != null){
                        cedit.addEdit(mergeEdit);
                    }
                }

                // Sheets where isFTSheet() is true skip the row-height refit.
                if(!isFTSheet()){
                    UndoEdit2 rows = configRowHeight(startRow, maxRow, true);
                    if(cedit != null){
                        cedit.addEdit(rows);
                    }
                }

                break;

        }
        if(cedit != null){
            cedit.end();
        }

        // This is the compound edit, or null when bit 4 of ext is clear. The undo variable
        // assigned above is never returned on its own.
        return cedit;
    }

    /**
     * shiftType 2 shifts left, 3 shifts up, 1 deletes rows and 0 deletes columns. Any other value
     * deletes nothing, yet pivots and shapes are still handled.
     */
    @Override
    public UndoEdit2 deleteRange(Vector<BasicRange> vector, int shiftType, int ext){
        ECompoundEdit compound = null;
        if((ext & 4) != 0){
            compound = new ECompoundEdit();
        }

        int rangeCount = vector.size();
        SSAutoShapeUtil optimize = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil();
        optimize.setMode(shiftType);

        if(compound != null){
            // SheetEdit(this, 1) and SheetEdit(this, -1) bracket every edit recorded for the
            // batch.
            UndoEdit2 bbbEdit = new SheetEdit(this, 1);
            compound.addEdit(bbbEdit);
        }

        for(int i = 0; i < rangeCount; i++){
            BasicRange r = vector.get(i);
            int startRow = r.getStartRow();
            int startCol = r.getStartColumn();
            int endRow = r.getEndRow();
            int rowNum = r.getRowCount();
            int colNum = r.getColumnCount();

            optimize.saveRange(r);

            // 删除选区内的数据透视表
            int endCol = startCol + colNum - 1;
            // Pivot tables inside each range are removed before the cells are deleted.
            UndoEdit2 removeEdit = PivotTableUtils.removePivotsInRangeOfSheet(this,
                    startRow, startCol, endRow, endCol);
            if(compound != null){
                compound.addEdit(removeEdit);
            }

            UndoEdit2 currentEdit = null;
            switch(shiftType){
                case 2:// 左移
                    // For shifts the end row is recomputed from the row count rather than taken
                    // from the range.
                    endRow = rowNum + startRow - 1;
                    currentEdit = delToLeft(startRow, startCol, endRow, endCol, ext);
                    break;
                case 3:// 上移
                    endRow = rowNum + startRow - 1;
                    currentEdit = delToUp(startRow, startCol, endRow, endCol, ext);
                    break;
                case 1:
                    currentEdit = deleteRows(startRow, startCol, rowNum, colNum, ext);
                    break;
                case 0:
                    currentEdit = deleteColumns(startRow, startCol, rowNum, colNum, ext);
                    break;
            }

            if(compound != null){
                compound.addEdit(currentEdit);
            }

            // 自动形状处理
            UndoEdit2 replaceEdit = optimize.hideShapesInRange(r);
            if(compound != null){
                compound.addEdit(replaceEdit);
            }
        }

        // After column deletion, the sheet's rows are auto-fitted and all saved shapes are hidden
        // in one pass.
        if(shiftType == 0){
            // 自动形状处理
            UndoEdit2 rowEdit = AutoFitter.autoFitSheetRows(this, 4);
            if(compound != null){
                compound.addEdit(rowEdit);
            }

            UndoEdit2 replaceEdit = optimize.hideAll();
            if(compound != null){
                compound.addEdit(replaceEdit);
            }
        }

        if(compound != null){
            UndoEdit2 aaaEdit = new SheetEdit(this, -1);
            compound.addEdit(aaaEdit);
            compound.end();
        }

        return compound;
    }

    @Override
    public void deleteRangeShiftToLeft(int startRow, int startCol, int rowNum, int colNum){
        sheetData.deleteRangeShiftToLeft(startRow, startCol, rowNum, colNum);
        if(validationVector != null){
            Vector delRegions = ValidationUtils.collectShiftLeftRange(this, startRow, startCol, rowNum, colNum);
            setValidationVector(delRegions);
        }
        this.fireEvents(2048L);
    }

    @Override
    public void deleteRangeShiftToUp(int startRow, int startCol, int rowNum, int colNum){
        // The maximum row is read before the cells shift, so the loop below still reaches the rows
        // that held data.
        int sheetMaxRow = getMaxRow();

        // This call takes 1-based inclusive bounds, while this method takes a 0-based start and a
        // count. For example, startRow 2 with rowNum 3 becomes rows 3..5 here, which are 0-based
        // rows 2..4.
        sheetData.deleteRangeShiftToUp(startRow + 1, startCol + 1, startRow + rowNum, startCol
                + colNum);

        // 上移后末尾空出的行: 有行属性时, 按列属性索引(无列属性则用表属性索引)重设单元格属性
        int noAttr = sheetAttrIndex == -1 ? -2 : sheetAttrIndex;
        int endCol = startCol + colNum - 1;
        // Rows vacated at the bottom run from max(sheetMaxRow - rowNum, startRow) to sheetMaxRow -
        // 1. For example, with sheetMaxRow 100 and rowNum 3 they are rows 97..99. The start never
        // goes above the first deleted row.
        int startRowShift = Math.max(sheetMaxRow - rowNum, startRow);
        for(int row = sheetMaxRow - 1; row >= startRowShift; row--){
            // Only rows that carry their own row attribute are reset. Other vacated rows keep
            // whatever the shift left.
            if(getRowAttrIndex(row) != -1){
                for(int col = startCol; col <= endCol; col++){
                    int colAttr = getColAttrIndex(col);
                    if(colAttr != -1){
                        setAttrIndex(row, col, colAttr, 0);
                    }else{
                        setAttrIndex(row, col, noAttr, 0);
                    }
                }
            }
        }

        if(validationVector != null){
            Vector delRegions = ValidationUtils.collectRowDeleteRange(this, startRow, startCol, rowNum, colNum);
            setValidationVector(delRegions);
        }
        this.fireEvents(2048L);
    }

}
