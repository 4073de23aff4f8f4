/*
 * Pastes a copied spreadsheet range into a destination range and gathers the undoable steps into
 * one compound edit. The two public methods check the destination first. They then clear or
 * replace merges, validation and conditional formats. Cell contents go to copyCells for a plain
 * paste, or to applyArithmeticPaste for a paste that combines values with an operator. After that,
 * both methods copy attributes, merges, validations, conditional formats and comments, run the
 * sheet-name check, record tracked changes and set row heights, in that order. Both helpers read
 * the source through the clip's assistant view and tile it across the destination by whole-number
 * repeat counts. They walk source cells from the bottom-right corner backwards, and end by firing
 * events, updating paste links and marking the destination rectangle for recalculation.
 */
package emo.ss.model.copy;

import app.calc.function.FormulaCalculator;
import app.calc.function.FormulaText;
import app.calc.function.FormulaUtil;
import app.formula.parser.FormulaParser2;
import ui.strings.UiStrings;
import app.editor.ShapeObject;
import app.ui.labels.HistoryLabels;
import app.util.AwManager;

import com.android.java.awt.Rectangle;

import emo.chart.model.ApplicationChart;
import emo.commonkit.CellFactory;
import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.media.Media;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.AttrUtil;
import emo.doors.SharedAttrLib;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsWorkbook;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.ConditionalFormatManager;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.TrackOperate;
import emo.ss.model.data.SharedData;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.ExtendedCell;
import emo.spreadsheet.FormattedCell;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoEdit;
import emo.system.link.ClipItem;

/**
 * RangeCopier2 — 复制粘贴核心引擎。
 */
public class RangeCopier2 {

    /**
     * 粘贴
     *
     * @param clip 源和文档的附加信息
     * @param viewInfo 包含目标工作表、范围的信息
     * @param isOverlap 为真时跳过源中的空单元格
     * @param isTranspose 转置的情况下, 使用
     * @param pasteMode 使用何种形式的复制
     */
    public static UndoEdit2 paste(ClipItem clip, SheetViewInfo viewInfo, boolean isOverlap, boolean isTranspose, int pasteMode) {
        // Every sub-edit below is appended in order, and end() at the bottom closes the compound
        // so undo treats the paste as one step; the early return on a merge conflict hands back
        // null without ending it.
        ECompoundEdit edit = new ECompoundEdit();
        // The clip's assistant is later cast to CopyRange as well, so the source view must be a
        // CopyRange; the same holds for the destination view cast just below.
        SheetViewInfo sourceViewInfo = (SheetViewInfo) clip.getAssistant();
        Worksheet srcWorksheet = sourceViewInfo.getSheet();
        Worksheet dstWorksheet = viewInfo.getSheet();
        CopyRange destCopyRange = (CopyRange) viewInfo;
        int dstRow = destCopyRange.row;
        int dstCol = destCopyRange.column;
        int dstRowCount = destCopyRange.rowCount;
        int dstColCount = destCopyRange.columnCount;
        // 恢复时不先删除合并单元格
        if(!dstWorksheet.getParent().isRecovering()){
            CopyRange srcCopyRange = (CopyRange) sourceViewInfo;
            int srcRowCount = srcCopyRange.rowCount;
            int srcColCount = srcCopyRange.columnCount;
            // Transposing swaps the source dimensions so the merge check covers the block as it
            // lands, for example a 2-row by 5-column source occupies 5 rows by 2 columns at the
            // destination.
            if (isTranspose) {
                int tmp = srcRowCount;
                srcRowCount = srcColCount;
                srcColCount = tmp;
            }
            // 目标范围含合并单元格时提示，并禁止复制
            if (CopyHelper.hasMergeOverlap(dstWorksheet, dstRow, dstCol, dstRow + srcRowCount - 1, dstCol + srcColCount - 1)) {
                // Aborts before any sub-edit has been added, so nothing needs to be undone.
                AwManager.showErrorKey("w10008");
                return null;
            }
            // Merges are removed across the whole destination rectangle, which can be larger than
            // the source footprint checked above; end row and column are start plus count minus
            // one, inclusive.
            edit.addEdit(MergeOps.removeMergesInRange(dstWorksheet, dstRow, dstCol, dstRow + dstRowCount - 1, dstCol + dstColCount - 1));
        }
        // Together with the rectangle test below, this decides whether the destination keeps its
        // validation and conditional formats.
        boolean sameSource = sourceViewInfo.getBookName() == viewInfo.getBookName()
                && srcWorksheet.getID() == dstWorksheet.getID();
        // The Rectangle uses the row as x and the column as y, and intersects gets the source in
        // the same order, so the axes match; destination (2,0,3,3) and source (0,0,3,3) overlap in
        // rows 2 to 2.
        com.android.java.awt.geom.Rectangle2D rect = new Rectangle(dstRow, dstCol, dstRowCount, dstColCount);
        // && binds tighter than ||, so the empty branch runs either for an overlapping same-sheet
        // paste or for any paste into a book with sharing active.
        if (sameSource && rect.intersects(((CopyRange) sourceViewInfo).row, ((CopyRange) sourceViewInfo).column,
                ((CopyRange) sourceViewInfo).rowCount, ((CopyRange) sourceViewInfo).columnCount) ||
                RangeOps.isSharingActive(viewInfo.getBook())) {
            // 当目标范围和源单元格相交时（如自动扩展复制）不移除有效性和条件格式，目标范围为共享时不移除有效性和条件格式
        } else {
            edit.addEdit(dstWorksheet.clearRangeValidation(dstRow, dstCol, dstRowCount, dstColCount));
            // 清除条件格式范围也加了撤消
            ConditionalFormatManager cfm = ((ConditionalFormatManager) dstWorksheet.getFunction(4));
            // A sheet whose function slot 4 is empty yields null, and then only the validation
            // clearing is recorded.
            if (cfm != null) {
                edit.addEdit(cfm.createRangeUpdateEdit(dstRow, dstCol, dstRowCount, dstColCount));
            }
        }
        // Runs after the merge removal above, so the destination ends up with the source's merge
        // layout, transposed when requested.
        edit.addEdit(CellCopyHelper.copyMerges(sourceViewInfo, viewInfo, isTranspose));
        // Added before copyCells writes any cell; keep this order so the content edit sits ahead
        // of the cell changes in the compound.
        edit.addEdit(new UndoEdit.RangeContentEdit(dstWorksheet, dstRow, dstCol, dstRow + dstRowCount - 1, dstCol + dstColCount - 1));
        // copyCells appends its own comment-removal edits to the same compound.
        copyCells(clip, viewInfo, isOverlap, isTranspose, pasteMode, edit);
        // 整行或整列，且不跳过空单元格，且非转置时，使用快速复制属性的方法
        CopyRange srcCopyRange = (CopyRange) sourceViewInfo;
        // The fast path applies only to a source spanning 16384 columns or 65536 rows, with no
        // blank skipping and no transposing; its flag forwards whether pasteMode is 6.
        if ((srcCopyRange.columnCount == 16384
                        || srcCopyRange.rowCount == 65536)
                && !isOverlap && !isTranspose) {
            edit.addEdit(CopyAttrEdits.createAttrEdit(
                    sourceViewInfo, viewInfo, pasteMode == 6));
        } else {
            // This per-cell path adds no sub-edit to the compound.
            CellCopyHelper.copyCellAttributes(sourceViewInfo, viewInfo, isOverlap, isTranspose);
        }
        // Runs after the attributes are copied, so merge attributes are set on top of what was
        // just pasted.
        CellCopyHelper.setMergeAttr(viewInfo);
        // Uses the untransposed source counts; the swap near the top only affected the local
        // copies inside the merge check.
        edit.addEdit(RangeCopyHelper.copyValidations(srcWorksheet, dstWorksheet, srcCopyRange.row, srcCopyRange.column,
                srcCopyRange.rowCount, srcCopyRange.columnCount, dstRow, dstCol, dstRowCount, dstColCount, isTranspose));

        // 复制条件格式
        edit.addEdit(RangeCopyHelper.copyConditionalFormats(srcWorksheet, dstWorksheet, srcCopyRange.row, srcCopyRange.column,
                srcCopyRange.rowCount, srcCopyRange.columnCount, dstRow, dstCol, dstRowCount, dstColCount, isTranspose));

        // Comments are copied in every mode except 8.
        if (pasteMode != 8) {
            edit.addEdit(CommentCopier.copyComments(sourceViewInfo, viewInfo, isTranspose));
        }
        // Gets both sheets and both views so references between them can be checked after the
        // cells are in place.
        edit.addEdit(ECut.verifySheetName(srcWorksheet, dstWorksheet, sourceViewInfo, viewInfo));
        // 共享状态下，粘贴完成后记录跟踪修订
        if(RangeOps.isSharingActive(viewInfo.getBook())){
            // Wraps the count held in the static TrackOperate.trackCount in one edit, then resets
            // that counter and the warning flag so the next paste starts from zero; this must come
            // after every cell write.
            edit.addEdit(new TrackOperate.MultiTrackEdit(viewInfo.getBook(), TrackOperate.trackCount));
            TrackOperate.warnedTooMany  = false;
            TrackOperate.trackCount = 0;
        }

        // The row-height edit comes last, after content and attributes have settled.
        edit.addEdit(CopyHelper.configRowHeightEdit(dstWorksheet, viewInfo));

        edit.end();
        return edit;
    }

    /**
     * 选择性粘贴
     * @param clip 剪贴板内容
     * @param viewInfo 要复制到的地方
     * @param ext 数学运算 --- 1 加 2 减 3 乘 4 除
     * @param isOverlap 为真时跳过源中的空单元格
     * @param isTranspose 转置的情况下, 使用
     */
    public static UndoEdit2 pasteSpecial(ClipItem clip, SheetViewInfo viewInfo, int ext, boolean isOverlap, boolean isTranspose, int pasteMode) {
        // Same pipeline as paste, but the cell step combines values through the operator in ext,
        // and merge, validation and conditional-format handling depends on pasteMode.
        ECompoundEdit edit = new ECompoundEdit();
        SheetViewInfo sourceViewInfo = (SheetViewInfo) clip.getAssistant();
        Worksheet srcWorksheet = sourceViewInfo.getSheet();
        Worksheet dstWorksheet = viewInfo.getSheet();
        CopyRange viewInfoCopyRange = ((CopyRange) viewInfo);
        int dstRow = viewInfoCopyRange.row;
        int dstCol = viewInfoCopyRange.column;
        int dstRowCount = viewInfoCopyRange.rowCount;
        int dstColCount = viewInfoCopyRange.columnCount;

        // isOK is false when hasFormulaInRange reports a formula in the destination; the paste
        // then stops with error w10203 before any edit is added.
        boolean isOK = !CopyHelper.hasFormulaInRange(viewInfo.getBookName(),dstWorksheet.getID(),dstRow,dstCol,dstRowCount,dstColCount);
        if (!isOK) {
            AwManager.showErrorKey("w10203");
            return null;
        }

        // 阻止粘贴范围内，存在模拟运算表时的操作
        boolean isExist = !CopyHelper.dataTableIntersects(
            viewInfo.getBookName(), dstWorksheet.getID(),
            dstRow, dstCol, dstRowCount, dstColCount);
        // isExist is true when no data table intersects the destination, so this branch fires when
        // one does.
        if (!isExist) {
            AwManager.showErrorKey("w10013");
            return null;
        }

        // Only modes 0 and 6 touch merges, validation and conditional formats; other modes leave
        // the destination's merges as they are.
        if (pasteMode == 0 || pasteMode == 6) {
            // 恢复时不先删除合并单元格
            if(!dstWorksheet.getParent().isRecovering()){
                // Unlike paste, this check uses the destination size, not the possibly transposed
                // source size.
                if (CopyHelper.hasMergeOverlap(dstWorksheet, dstRow, dstCol, dstRow + dstRowCount - 1, dstCol + dstColCount - 1)) {
                    AwManager.showErrorKey("w10008");
                    return null;
                }

                edit.addEdit(MergeOps.removeMergesInRange(dstWorksheet, dstRow, dstCol, dstRow + dstRowCount - 1, dstCol + dstColCount - 1));
            }

            // Same rule as in paste: an overlapping same-sheet paste or a shared book keeps the
            // destination's validation and conditional formats.
            boolean sameSource = sourceViewInfo.getBookName() == viewInfo.getBookName()
                    && srcWorksheet.getID() == dstWorksheet.getID();
            com.android.java.awt.geom.Rectangle2D rect = new Rectangle(dstRow, dstCol, dstRowCount, dstColCount);

            if (sameSource && rect.intersects(((CopyRange) sourceViewInfo).row, ((CopyRange) sourceViewInfo).column,
                    ((CopyRange) sourceViewInfo).rowCount, ((CopyRange) sourceViewInfo).columnCount) ||
                    RangeOps.isSharingActive(viewInfo.getBook())) {
                // 当目标范围和源单元格相交时（如自动扩展复制）不移除有效性和条件格式，目标范围为共享时不移除有效性和条件格式
            } else {
                edit.addEdit(dstWorksheet.clearRangeValidation(dstRow, dstCol, dstRowCount, dstColCount));
                // 清除条件格式范围也加了撤消
                ConditionalFormatManager cfm = ((ConditionalFormatManager) dstWorksheet.getFunction(4));
                if (cfm != null) {
                    edit.addEdit(cfm.createRangeUpdateEdit(dstRow, dstCol, dstRowCount, dstColCount));
                }
            }
            edit.addEdit(CellCopyHelper.copyMerges(sourceViewInfo, viewInfo, isTranspose));
        }

        // Added before applyArithmeticPaste changes any cell, keeping the content edit ahead of
        // the writes.
        edit.addEdit(new UndoEdit.RangeContentEdit(
                dstWorksheet, dstRow, dstCol, dstRow + dstRowCount - 1, dstCol + dstColCount - 1));

        // ext picks the operator: 1 add, 2 subtract, 3 multiply, 4 divide; any other value clears
        // numeric targets.
        applyArithmeticPaste(clip, viewInfo, ext, isOverlap, isTranspose, pasteMode, edit);

        // 整行或整列，且不跳过空单元格，且非转置时，使用快速复制属性的方法
        CopyRange srcCopyRange = (CopyRange) sourceViewInfo;
        // Same fast-path condition as in paste; it runs in every mode, not only 0 and 6.
        if ((srcCopyRange.columnCount == 16384
                || srcCopyRange.rowCount == 65536)
                && !isOverlap && !isTranspose) {
            edit.addEdit(CopyAttrEdits.createAttrEdit(
                    sourceViewInfo, viewInfo, pasteMode == 6));
        } else {
            // 覆盖是用新的覆盖原有的, 所以需要放在下面
            CellCopyHelper.copyCellAttributes(sourceViewInfo, viewInfo, isOverlap, isTranspose);
        }
        CellCopyHelper.setMergeAttr(viewInfo);

        // 复制有效性和条件格式
        if (pasteMode == 0 || pasteMode == 6) {
            // Validations and conditional formats are copied only in modes 0 and 6, matching the
            // clearing done above.
            edit.addEdit(RangeCopyHelper.copyValidations(srcWorksheet, dstWorksheet, srcCopyRange.row, srcCopyRange.column,
                    srcCopyRange.rowCount, srcCopyRange.columnCount, dstRow, dstCol, dstRowCount, dstColCount, isTranspose));
            edit.addEdit(RangeCopyHelper.copyConditionalFormats(srcWorksheet, dstWorksheet, srcCopyRange.row, srcCopyRange.column,
                    srcCopyRange.rowCount, srcCopyRange.columnCount, dstRow, dstCol, dstRowCount, dstColCount, isTranspose));
        }

        // Comments follow the same rule as in paste: every mode except 8.
        if (pasteMode != 8) {
            edit.addEdit(CommentCopier.copyComments(sourceViewInfo, viewInfo, isTranspose));
        }
        // The sheet-name check runs only in modes 0, 6 and 1.
        if (pasteMode == 0 || pasteMode == 6 || pasteMode == 1) {
            edit.addEdit(ECut.verifySheetName(srcWorksheet, dstWorksheet, sourceViewInfo, viewInfo));
        }
        // 共享状态下，粘贴完成后记录跟踪修订
        if(RangeOps.isSharingActive(viewInfo.getBook())){
            // As in paste, the accumulated track count is recorded, then the static counter and
            // the warning flag are reset.
            edit.addEdit(new TrackOperate.MultiTrackEdit(viewInfo.getBook(), TrackOperate.trackCount));
            TrackOperate.warnedTooMany  = false;
            TrackOperate.trackCount = 0;
        }

        // Row heights are adjusted after all content and attribute changes.
        edit.addEdit(CopyHelper.configRowHeightEdit(dstWorksheet, viewInfo));

        // Closes the compound; it is returned to the caller as an UndoEdit2.
        edit.end();
        return edit;
    }

    /**
     * 把源范围的单元格（按放大倍数重复）复制到目标范围。
     */
    private static void copyCells(ClipItem clip, SheetViewInfo vi,
            boolean isOverlap, boolean transpose, int pasteMode, ECompoundEdit edit) {
        // Source and destination are both read as CopyRange; sr and sc are the source origin, r
        // and c the destination origin.
        SheetViewInfo src = (SheetViewInfo) clip.getAssistant();
        CopyRange srcRg = (CopyRange) src;
        int sr = srcRg.row;
        int sc = srcRg.column;
        CopyRange dstRg = (CopyRange) vi;
        int r = dstRg.row;
        int c = dstRg.column;
        int sh = srcRg.rowCount;
        int sw = srcRg.columnCount;
        int dh = dstRg.rowCount;
        int dw = dstRg.columnCount;
        // Whole-number division: a 6-row destination over a 2-row source gives 3 vertical tiles,
        // while a 5-row destination gives 2 and its last row is not written; when transposed,
        // destination rows are divided by the source width.
        int bih = transpose ? dh / sw : dh / sh;  //源范围被复制的次数（放大倍数）
        int biw = transpose ? dw / sh : dw / sw;
        Worksheet sws = null, nws = null;
        nws = vi.getSheet();
        sws = src.getSheet();
        // rect is the source rectangle in row and column order; it serves both the overlap test
        // and the later check that spares comments on cells inside the source.
        Rectangle rect = new Rectangle(sr, sc, sh, sw);
        boolean isSameRegion = rect.intersects(r, c, dh, dw);
        // 当（sr,sc,sh,sw)==（r,c,dh,dw)时，只处理源中使用过的区域
        boolean isSameNoChangeRegion = (sr == r && sc == c
                && sh == dh && sw == dw);

        // More than five tiles, such as 2 by 3 giving 6, makes each plain formula register as one
        // shared formula instead of being moved per tile.
        boolean isMultiple = (bih * biw > 5);

        boolean isSharing = RangeOps.isSharingActive(vi.getBook());
        boolean isSameSheet = src.getBookName() == vi.getBookName() && sws.getID() == nws.getID();
        // bih and biw were already computed from the full counts, so they stay 1 here; only the
        // number of source cells walked shrinks.
        if(isSameSheet && isSameNoChangeRegion ){
                sh = srcRg.usedRowsCount;
                sw = srcRg.usedColumnsCount;
        }
        // On sheets whose ID is at least 465537, hyperlinks are deleted at every written cell.
        boolean ishyper = nws.getID()>=465537;
        // A clip whose source object type is -1 writes no cells; the caller's later steps still
        // run.
        if (clip.getSourceObjectType() == -1) {
            return;
        }
        // fnb and owd matter only at the cross-book branch, where both being null leads to
        // createCell instead of clone.
        SpreadsheetBook fnb = clip.getDataBinder().getDocumentInfo();
        DoorsWorkbook owd = sws.getParent();

        // For a whole-sheet source the loop bounds become the source's data extent; if the
        // destination has more data rows, the extra rows are emptied and restyled. For example,
        // destination max row 10 and source 4 clear rows 9 down to 3, then style 128 covers rows 3
        // to 9, columns 0 to 16383.
        if (src.isSheet()) {
            int mrtemp = nws.getMaxDataRow() - 1;
            int mrtemp2 = sws.getMaxDataRow() - 1;
            sh = sws.getMaxDataRow();
            sw = sws.getMaxDataColumn();
            // 当前有数据区域大于源数据有数据区域，需要清除多出的区域
            if (mrtemp2 < mrtemp) {
                for (int n = mrtemp; n >= mrtemp2; n--) {
                    int minCol = nws.getRowEnd(n);
                    for (int m = 0; m < minCol; m++) {
                        nws.setCellValue(n, m, null);
                    }
                }
                CellAttrUtil.applyStyleToRange(nws, (short) 128,
                        mrtemp2, 0, mrtemp, 16383, 1024);
            }
        }

        // 如果同一个表，且这两个区域有相交的部分，则需要在做任何操作前保存binder copy，因为源后面可能就变了
        if (isSameSheet && isSameRegion && !isSameNoChangeRegion) {
            // Skipped for an identical region, where each cell is written back onto itself and no
            // later read can see a changed cell.
            src.saveBinder(null);
        }
        // isNotIgrone decides below whether a same-book source cell is cloned or the same
        // CellModel instance is placed at the destination.
        boolean isNotIgrone = src.isDataSaved();
        SharedData sd = null;
        int fid = -1;

        boolean report = false;
        SheetFormula sfm = null;
        // Walks source cells from bottom-right to top-left, writing each one to every tile before
        // moving to the next; sfm is reset per cell, but sd and fid keep their last values.
        for (int k = sh - 1; k >= 0; k--) {
            for (int m = sw - 1; m >= 0; m--) {
                Object value = null;
                DCellAttr attr = null;
                sfm = null;
                // k and m are offsets from the source origin, not sheet coordinates.
                CellModel cm = src.getCell(null, k, m);
                    if (cm != null) {
                        value = cm.getCellValue();
                        // A form copy swaps a formula for its computed value, so the formula
                        // branch further down is not taken for it.
                        if(src.isFormCopy() && value instanceof SheetFormula){
                            value = ((SheetFormula) value).getValue();
                        }
                        attr = src.getBook().getLibSet().getCellAttr(cm.getAttrIndex());
                    }

                // With isOverlap, an empty source cell is skipped unless its attribute is a merge,
                // so empty merged cells still overwrite the destination.
                if (isOverlap && value == null
                                && (attr == null
                                    || (attr != null && !attr.isMerge))) {
                        continue;
                }

                // 多次重复时，把公式登记为共享公式
                if (isMultiple  && value instanceof SheetFormula) {
                    // Only formula type 0 is shared. The shared area runs from the first tile's
                    // cell to the last tile's, for example sh 2, bih 4, r 10, k 1 gives last row
                    // (4-1)*2+10+1 = 17.
                    SheetFormula srcFor = (SheetFormula)value;
                    if (srcFor.getFormulaType() == 0) {
                            sd = new SharedData(nws, sr + k, sc + m, r + (transpose ? m : k), c + (transpose ? k : m),
                                          (transpose ? (bih - 1) * sw + r + m : (bih - 1) * sh + r + k),
                                          (transpose ? (biw - 1) * sh + c + k : (biw - 1) * sw + c + m),
                                          (SheetFormula) ((DoorsAttribute) srcFor).clone());
                        // The index returned by the sheet is stored on sd, and sfm becomes the
                        // shared formula that each tile clones below.
                        fid = nws.getSharedFormulaIndex(sd);
                        sd.setIndex(fid);
                        sfm = sd.getSharedFormula();
                    }
                }

                // 除扩展单元格、图片和图表外的单元格
                boolean isNormal = !(cm instanceof ExtendedCell) &&
                        (cm == null || !(cm.getCellValue() instanceof Picture)) &&
                        (cm == null || !(cm.getCellValue() instanceof ApplicationChart));

                // isNormal is false for extended cells and for cells holding a picture or chart;
                // those go through the cell's own clone with flag 1073741824. Tiles are also
                // visited backwards.
                for (int i = bih - 1; i >= 0; i--) {
                    for (int j = biw - 1; j >= 0; j--) {
                        // Untransposed, the row is tile step plus origin plus offset, for example
                        // sh 3, i 2, r 5, k 1 gives 12; transposed, source column m becomes the
                        // row offset and the tile step is sw.
                        int start_r = transpose ? sw * i + r + m : sh * i + r + k;
                        int start_c = transpose ? c + sh * j + k : c + sw * j + m;
                        CellModel dc = nws.getCell(start_r, start_c);
                        Object destValue = nws.getCellValue(start_r, start_c);
                        // A destination extended cell outside the source rectangle loses the
                        // comment flagged in ext attribute 32716; the removal is recorded, and
                        // report triggers event 131072 at the end. Nothing is removed while
                        // recovering.
                        if (dc instanceof ExtendedCell  && !rect.contains(start_r, start_c)
                                && ! nws.getParent().isRecovering()) {
                            int idx = dc.getExtAttrValue(32716);
                            if (SheetUtils.checkFlag(idx)) {
                                ShapeObject co = nws.getComment(idx);
                                if (co != null) {
                                    edit.addEdit(nws.getShapeModel().removeObject(co, 0));
                                    report = true;
                                }
                            }
                        }
                        // Media held by the cell about to be overwritten is released first.
                        if (destValue instanceof Media) {
                            CopyHelper2.releaseMedia(destValue);
                        }
                        CellModel newCell;
                        int notolb = 0;
                        // In the same book, a cell is cloned when data was saved or it holds a
                        // formula; otherwise the source instance itself is placed. A cross-book
                        // cell is cloned, or rebuilt from its value when both workbook references
                        // are null.
                        if (isNormal) {        // 下面其实是把单元格复制给了另一个单元格。
                            if (cm != null) {
                                if ((src.getBookName() == vi.getBookName())
                                     && ((isSameSheet && !isNotIgrone)|| !(cm.getCellValue() instanceof ComposeElement))) {
                                        if(isNotIgrone || cm.getCellValue() instanceof SheetFormula) {
                                            DoorsAttribute dcmc = (DoorsAttribute) cm;
                                            newCell = (CellModel) dcmc.clone(sws, -1,
                                                    nws, -1, 0);
                                        }
                                        else
                                            newCell = cm;
                                } else {
                                    if (owd == null && fnb == null) {
                                        newCell = CellFactory.createCell(cm.getCellValue());
                                    } else {
                                        DoorsAttribute dcmc = (DoorsAttribute) cm;
                                        newCell = (CellModel) dcmc.clone(sws,
                                                -1, nws, -1, 0);
                                    }
                                }
                            } else {
                                newCell = null;
                            }
                        } else {
                            // notolb is 1 when the source extended cell carries the 32716 flag;
                            // such cells are set with flag 1025 and skipped entirely while
                            // recovering.
                            notolb = cm instanceof ExtendedCell &&
                                    SheetUtils.checkFlag(cm.getExtAttrValue(32716)) ? 1 : 0;
                            if (cm != null) {
                                newCell = (CellModel) cm.clone(sws, -1, nws, -1, 1073741824, false);
                            } else {
                                newCell = null;
                            }
                                // Mode 8 strips ext attributes 32716 and 32709 from the cloned
                                // cell.
                                if(pasteMode == 8){
                                    newCell = newCell.delExtAttrValue(32716).delExtAttrValue(32709);
                                }

                        }
                        // 属性索引为-2的格式化单元格换成普通单元格
                        if(newCell instanceof FormattedCell && newCell.getAttrIndex() == -2){
                            // A formatted cell whose attribute index is -2 is replaced by a plain
                            // cell with the same value.
                            newCell = CellFactory.createCell(newCell.getCellValue());
                        }
                        // Read before setCell, so it is the destination's earlier attribute index,
                        // used by mode 6.
                        int sourceIndex = nws.getAttrIndex(start_r, start_c);
                        if(notolb != 0){
                            if (!nws.getParent().isRecovering()) {
                                nws.setCell(start_r, start_c, newCell, 1025);
                            }
                        } else {
                            nws.setCell(start_r, start_c, newCell);
                        }

                        // Runs after the cell is set, so a hyperlink carried in by the paste is
                        // removed as well.
                        if (ishyper) {
                            nws.deleteHyperLink(start_r,start_c);
                        }
                        Object newValue;
                        if (newCell != null) {
                            newValue = newCell.getCellValue();
                        } else {
                            newValue = null;
                        }
                        // 保留目标原有样式，只去掉边框
                        if(pasteMode == 6){
                            // Mode 6 clones the destination cell's current attribute (or a fresh
                            // one), clears its borders, hands it to applyBorders with the earlier
                            // index resolved by fillIndexOrNone, and sets it with flag 525312.
                            EditDispatcher cam = (EditDispatcher) nws.getBook().getLibSet();
                            int old = cam.fillIndexOrNone(sourceIndex);
                            DCellAttr sourceAttr = nws.getCellAttr(start_r, start_c);
                            if (sourceAttr == null) {
                                sourceAttr = new DCellAttr();
                            }
                            sourceAttr = (DCellAttr) sourceAttr.clone();
                            sourceAttr.clearBorder();
                            cam.applyBorders(old, sourceAttr);
                            nws.setAttribute(start_r, start_c, sourceAttr, 525312);
                        }

                        // The source formula is rewritten for each tile: mode 8 writes its
                        // computed value, a shared registration clones sfm, transposed formulas
                        // are moved token by token, and others are shifted by the tile offset.
                        if (value instanceof SheetFormula) {
                            if (pasteMode == 8) {
                                nws.setCellValue(start_r, start_c, ((SheetFormula) value).getValue(), 0);
                            } else {
                                SheetFormula srcFormula = (SheetFormula) value;
                                int formulaType = srcFormula.getFormulaType();
                                if (sfm != null) {
                                    newValue = ((DoorsAttribute) sfm).clone();
                                } else if (transpose) {
                                    // Type 1 formulas point into the source sheet's shared data
                                    // array and are rebuilt relative to the shared anchor, for
                                    // example anchor column 3 and source column 5 give colOffset
                                    // 2.
                                    if (srcFormula.getFormulaType() == 1) {
                                        FormulaRange sharedRange = sws.getSharedDataArray()[srcFormula.getIndex()];
                                        SheetFormula sharedFm = sharedRange.getFormula();
                                        int srcCol = m + sc;
                                        int colOffset = srcCol - sharedRange.getFormulaCol();
                                        int srcRow = k + sr;
                                        newValue = FormulaUtil.rebuildFormula(sharedFm, colOffset,
                                                srcRow - sharedRange.getFormulaRow(), sws, srcRow, srcCol, true);
                                    }
                                    // For a type other than 1, newValue is still the cloned cell's
                                    // value, and its tokens are moved from the source cell to
                                    // start_r, start_c.
                                    newValue = FormulaUtil.moveTokens((SheetFormula) newValue, vi.getBook(),
                                            src.getBook(), nws.getID(), nws, sr + k, sc + m, start_r,
                                            start_c, false);
                                } else {
                                    // The row shift is r + sh*i - sr, for example r 10, sr 2, sh
                                    // 3, i 1 gives a shift of 11 rows.
                                    newValue = FormulaUtil.moveFormula(vi.getBook(), src.getBook(), srcFormula, nws, sws,
                                            sr + k, sc + m, r + sh * i - sr,
                                            c + sw * j - sc, false);
                                }
                                // The moved formula takes the sheet's calculated flag, and type 2
                                // is kept because the move may not preserve it.
                                if (newValue != null && newValue instanceof SheetFormula) {
                                    SheetFormula newFormula = (SheetFormula) newValue;
                                    newFormula.setRecalculated(nws.isCalculated());
                                    if (formulaType == 2) {
                                        newFormula.setFormulaType(2);
                                    }
                                }
                                nws.setCellValue(start_r, start_c, newValue, 0);
                            }
                        } else if (newValue instanceof AttrHelper) {
                            if (sws != null) {
                                nws.setCellValue(start_r, start_c, ((AttrHelper) newValue).convert(sws.getParent()));
                            } else {
                                nws.setCellValue(start_r, start_c, null);
                            }
                        }

                        // In a shared book, each written cell gets a track record of its previous
                        // value destValue and the new value.
                        if (isSharing) {
                            nws.setExtAttrIndex(start_r, start_c, 16249,
                                    TrackOperate.recordTrackChange(vi.getBook(), (ChangeRecord) ClassFactory.newInstance("emo.ss.model.data.TrackObject",
                                            HistoryLabels.cellChange, Integer.valueOf(nws.getID()), destValue,
                                            newValue, Integer.valueOf(start_r), Integer.valueOf(start_c), src.getBook())));
                        }
                    }
                }
                // After all tiles of a source cell are written, the shared formula at fid is
                // recalculated; fid stays -1 until the first registration.
                if (fid != -1) {
                    FormulaCalculator.recalcSharedFormulas(sd, fid);
                }
            }
        }

        // Event 4 is fired once after all writes; links and recalculation cover the full
        // destination rectangle, with inclusive end coordinates.
        nws.fireEvents(4L);
        PasteLinkHelper.updateLinksInRange(r, c, dh, dw, nws);
        Recalculator.onRangeChanged(nws.getBook(), nws, r, c, r + dh - 1, c + dw - 1);
        if (report) {
            // Fired only when at least one destination comment was removed.
            nws.fireEvents(131072L);
        }
    }

    /**
     * 用加, 减, 乘, 除的方法粘贴
     *
     * @param clip 被复制进去的内容
     * @param viewInfo 目标表和范围
     * @param ext 数学运算 --- 1 加 2 减 3 乘 4 除
     * @param isOverlap 为真时跳过源中的空单元格
     * @param isTranspose 转置的情况下, 使用
     * @param pasteMode 粘贴类型
     */
    private static void applyArithmeticPaste(ClipItem clip, SheetViewInfo viewInfo,
            int ext, boolean isOverlap, boolean isTranspose, int pasteMode, ECompoundEdit edit) {
        // Same geometry as copyCells: bih and biw are whole-number tile counts, and transposing
        // swaps which source side divides each destination side.
        SheetViewInfo src = (SheetViewInfo) clip.getAssistant();
        CopyRange srcRg = (CopyRange) src;
        int sr = srcRg.row;
        int sc = srcRg.column;
        CopyRange dstRg = (CopyRange) viewInfo;
        int r = dstRg.row;
        int c = dstRg.column;
        int sh = srcRg.rowCount;
        int sw = srcRg.columnCount;
        int dh = dstRg.rowCount;
        int dw = dstRg.columnCount;
        int bih = isTranspose ? dh / sw : dh / sh;
        int biw = isTranspose ? dw / sh : dw / sw;

        SpreadsheetBook bsrc = src.getBook();
        SpreadsheetBook bdst = viewInfo.getBook();
        Worksheet sws = null, nws = null;
        nws = viewInfo.getSheet();
        sws = src.getSheet();
        Rectangle rect = new Rectangle(sr, sc, sh, sw);
        // rect is the source rectangle; it is also used later to keep comments on cells inside the
        // source.
        boolean isSameRegion = rect.intersects(r, c, dstRg.rowCount, dstRg.columnCount);
        boolean isSameNoChangeRegion = (sr == r && sc == c
                && sh == dstRg.rowCount && sw == dstRg.columnCount);

        boolean isSharing = RangeOps.isSharingActive(viewInfo.getBook());
        boolean isSameSheet = src.getBookName() == viewInfo.getBookName() && sws.getID() == nws.getID();
        // When the destination equals the source on the same sheet, only the used rows and columns
        // are walked.
        if(isSameSheet && isSameNoChangeRegion ){
            sh = srcRg.usedRowsCount;
            sw = srcRg.usedColumnsCount;
        }
        // A source object type of -1 writes nothing.
        if(clip.getSourceObjectType() == -1){
            return;
        }

        // 如果同一个表，且这两个区域有相交的部分，则需要在做任何操作前保存binder copy，因为源后面可能就变了
        if (isSameSheet && isSameRegion && !isSameNoChangeRegion) {
            // Saving the binder first keeps later source reads from seeing cells already
            // overwritten by this paste.
            src.saveBinder(null);
        }
        // Empty source cells are skipped whatever isOverlap says, so they never change the
        // destination here.
        for (int k = sh - 1; k >= 0; k--) {
            for (int m = sw - 1; m >= 0; m--) {
                Object value = null;
                CellModel cm = src.getCell(null, k, m);
                if (cm == null) {
                    continue;
                } else {
                    value = cm.getCellValue();
                    // A form copy turns a formula into its value, which then goes through the
                    // numeric path.
                    if(src.isFormCopy() && value instanceof SheetFormula){
                        value = ((SheetFormula) value).getValue();
                    }
                }

                if (isOverlap && value == null) {
                    continue;
                }

                // AttrHelper values are converted against the source workbook; the cell is skipped
                // when there is no source sheet.
                if (value instanceof AttrHelper) {
                    if(src.getSheet() == null){
                        continue;
                    }else {
                        value = ((AttrHelper) value).convert(src.getSheet().getParent());
                    }
                }

                // Modes 2 and 8 also reduce formulas to values before the operation.
                if ((pasteMode == 2 || pasteMode == 8)
                        && value instanceof SheetFormula) {
                    value = ((SheetFormula) value).getValue();
                }

                // Values that are neither Long, Double nor formula are never written; modes 0, 6
                // and 8 copy only their attributes, and other modes leave the destination
                // untouched.
                if (!((value instanceof Long) || (value instanceof Double)
                        || (value instanceof SheetFormula))) {
                    // 对非数值类型单元格的处理：只复制属性
                    if (pasteMode == 0 || pasteMode == 6
                            || pasteMode == 8) {
                        for (int i = bih - 1; i >= 0; i--) {
                            for (int j = biw - 1; j >= 0; j--) {
                                int start_r = -1;
                                int start_c = -1;
                                if (isTranspose) {
                                    // Transposed, source column m becomes the row offset and
                                    // source row k the column offset, with tile steps sw and sh.
                                    start_r = r + i * sw + m;
                                    start_c = c + j * sh + k;
                                } else {
                                    start_r = r + i * sh + k;
                                    start_c = c + j * sw + m;
                                }

                                // sourceIndex here is the destination's attribute before anything
                                // is set, used by mode 6.
                                CellModel dc = nws.getCell(start_r, start_c);
                                Object destValue = nws.getCellValue(start_r, start_c);
                                int sourceIndex = nws.getAttrIndex(start_r, start_c);
                                // Comments on extended destination cells outside the source
                                // rectangle are removed through ExtendCellUtil and recorded in the
                                // compound, except while recovering.
                                if (dc instanceof ExtendedCell  && !rect.contains(start_r, start_c)
                                        && ! nws.getParent().isRecovering()) {
                                    int idx = dc.getExtAttrValue(32716);
                                    if (SheetUtils.checkFlag(idx) && nws.getComment(idx) != null) {
                                        edit.addEdit(ExtendCellUtil.removeExtendedCellAttrs(nws, start_r, start_c, start_r, start_c, 4));
                                    }
                                }
                                if (destValue instanceof Media) {
                                    CopyHelper2.releaseMedia(destValue);
                                }

                                if (isSharing) {
                                    nws.setExtAttrIndex(start_r, start_c, 16249,
                                            TrackOperate.recordTrackChange(bdst, (ChangeRecord) ClassFactory.newInstance("emo.ss.model.data.TrackObject",
                                                    HistoryLabels.cellChange, Integer.valueOf(nws.getID()), null,
                                                    destValue, Integer.valueOf(start_r), Integer.valueOf(start_c), bsrc)));
                                }
                                // Indices below 1 become -1; an index from another book is first
                                // copied into the destination's shared library, and the returned
                                // index is used.
                                int attrIndex = cm != null ? cm.getAttrIndex() : -1;
                                if (attrIndex >= 1 && clip.getSourceObjectType() != -1) {
                                    if (bsrc != bdst) {
                                        attrIndex = SharedAttrLib.copyAttr(clip.getDataBinder().getSharedAttrLib(),
                                                viewInfo.getBook().getSharedAttrLib(), 268435484, attrIndex, 0);
                                    }
                                } else {
                                    attrIndex = -1;
                                }
                                // 保留目标原有样式，只去掉边框
                                if(pasteMode == 6)
                                {
                                    // Unlike copyCells, mode 6 here starts from the source
                                    // attribute looked up in the destination library, clears its
                                    // borders and applies the borders kept from the earlier
                                    // destination index.
                                    CellAttrSource csl = nws.getBook().getLibSet();
                                    EditDispatcher cam = (EditDispatcher) csl;
                                    int old = cam.fillIndexOrNone(sourceIndex);
                                    DCellAttr sourceAttr = csl.getCellAttr(attrIndex);
                                    if (sourceAttr == null) {
                                        sourceAttr = new DCellAttr();
                                    }
                                    sourceAttr = (DCellAttr) sourceAttr.clone();
                                    sourceAttr.clearBorder();
                                    cam.applyBorders(old, sourceAttr);
                                    nws.setAttribute(start_r, start_c, sourceAttr, 525312);
                                }
                                else {
                                    // The index passes through sanitizeEffectIndex before being
                                    // set with flag 1024.
                                    nws.setAttrIndex(start_r,start_c,((EditDispatcher) nws.getLibSet()).sanitizeEffectIndex(attrIndex),1024);
                                }
                            }
                        }
                    }
                } else {
                    // Numbers and formulas reach every tile; attributes are handled first, then
                    // the arithmetic.
                    for (int i = bih - 1; i >= 0; i--) {
                        for (int j = biw - 1; j >= 0; j--) {
                            int start_r = -1;
                            int start_c = -1;
                            if (isTranspose) {
                                start_r = i * sw + r + m;
                                start_c = c + j * sh + k;
                            } else {
                                start_r = i * sh + r + k;
                                start_c = c + j * sw + m;
                            }

                            Object destValue = nws.getCellValue(start_r, start_c);
                            int sourceIndex = nws.getAttrIndex(start_r, start_c);
                            // Same attribute rules as the non-numeric branch, for modes 0, 6 and 8
                            // only.
                            if (pasteMode == 0 || pasteMode == 6 || pasteMode == 8) {
                                int attrIndex = cm.getAttrIndex();
                                if (attrIndex >= 1) {
                                    if (bsrc != bdst) {
                                        attrIndex = SharedAttrLib.copyAttr(clip.getDataBinder().getSharedAttrLib(),
                                                viewInfo.getBook().getSharedAttrLib(), 268435484, attrIndex, 0);
                                    }
                                } else {
                                    attrIndex = -1;
                                }
                                if (pasteMode == 6) {
                                    CellAttrSource csl = nws.getBook().getLibSet();
                                    EditDispatcher cam = (EditDispatcher) csl;
                                    int old = cam.fillIndexOrNone(sourceIndex);
                                    DCellAttr sourceAttr = csl.getCellAttr(attrIndex);
                                    if (sourceAttr == null) {
                                        sourceAttr = new DCellAttr();
                                    }
                                    sourceAttr = (DCellAttr) sourceAttr.clone();
                                    sourceAttr.clearBorder();
                                    cam.applyBorders(old, sourceAttr);
                                    nws.setAttribute(start_r, start_c, sourceAttr, 525312);
                                } else {
                                    nws.setAttrIndex(start_r, start_c, attrIndex, 1024);
                                }
                                // The auxiliary ext attribute 32715 is copied from the source aux
                                // sheet to the destination aux sheet when its flag is set.
                                int auxIdx = cm.getExtAttrValue(32715);
                                if (SheetUtils.checkFlag(auxIdx)) {
                                    nws.setExtAttrIndex(start_r, start_c, 32715,
                                            AttrUtil.copyAttr(32715, auxIdx, sws.getAuxSheet(),
                                                    nws.getAuxSheet(), 0));
                                }
                                CellModel dc = nws.getCell(start_r, start_c);
                                // While recovering, continue skips the rest of this tile,
                                // including the arithmetic.
                                if (dc instanceof ExtendedCell && !rect.contains(start_r, start_c)) {
                                    if (nws.getParent().isRecovering()) {
                                        continue;
                                    }
                                    int idx = dc.getExtAttrValue(32716);
                                    if (SheetUtils.checkFlag(idx) && nws.getComment(idx) != null) {
                                        edit.addEdit(ExtendCellUtil.removeExtendedCellAttrs(nws, start_r, start_c, start_r, start_c, 4));
                                    }
                                }
                            }

                            // 目标为空、数值或公式时才做运算
                            if (destValue == null || destValue instanceof Long
                                    || destValue instanceof SheetFormula || destValue instanceof Double) {
                                // Only an empty, numeric or formula destination is combined; a
                                // destination holding other values keeps them.
                                boolean isDouble = value instanceof Double;
                                if ((isDouble || value instanceof Long)
                                        && (destValue == null || destValue instanceof Double || destValue instanceof Long)) {
                                    // 两边都是数值时直接计算
                                    double a = ((Number) value).doubleValue();
                                    // An empty destination counts as 0, and it is the left
                                    // operand: with ext 2, source 3 and destination 10 give 10 - 3
                                    // = 7.
                                    double b = destValue == null ? 0 : ((Number) destValue).doubleValue();
                                    Object result;
                                    switch (ext) {
                                        case 1: // add
                                            // The double result is passed through
                                            // ColorUtil.toNumberValue before being stored.
                                            result = ColorUtil.toNumberValue(a + b);
                                            break;
                                        case 2: // sub
                                            result = ColorUtil.toNumberValue(b - a);
                                            break;
                                        case 3: // mul
                                            result = ColorUtil.toNumberValue(b * a);
                                            break;
                                        case 4: // div
                                            // Dividing by a zero source value stores error 8
                                            // instead of a number.
                                            if (a == 0) {
                                                result = FormulaCommonError.getError(8);
                                            } else {
                                                result = ColorUtil.toNumberValue(b / a);
                                            }
                                            break;
                                        default:
                                            // An ext outside 1 to 4 stores null, emptying the
                                            // cell.
                                            result = null;
                                            break;
                                    }
                                    // The result is stored directly, with no formula left behind.
                                    nws.setCellValue(start_r, start_c, result, 0);
                                    if (isSharing) {
                                        nws.setExtAttrIndex(start_r, start_c, 16249,
                                                TrackOperate.recordTrackChange(bdst, (ChangeRecord) ClassFactory.newInstance("emo.ss.model.data.TrackObject",
                                                        HistoryLabels.cellChange, Integer.valueOf(nws.getID()), destValue,
                                                        result, Integer.valueOf(start_r), Integer.valueOf(start_c), bsrc)));
                                    }
                                } else {
                                    // 有公式参与时，拼接成新公式
                                    String text;
                                    // When a formula takes part, a new formula text is built as
                                    // the destination part, then UiStrings.operatorSymbols[ext],
                                    // then the bracketed source part. For example, destination 5
                                    // and source formula =A1*2 join "=5" and "(A1*2)".
                                    if (value instanceof SheetFormula)
                                    {
                                        // Untransposed, these are the tile's shift from the source
                                        // cell; the transposed type 1 branch overwrites them with
                                        // offsets from the shared anchor.
                                        int targetRow = r + i * sh - sr;
                                        int targetCol = c + j * sw - sc;
                                        SpreadsheetBook sourceBook = bsrc;
                                        SpreadsheetBook targetBook = bdst;
                                        Object moved;
                                        if (isTranspose) {
                                            SheetFormula sfTemp = (SheetFormula) value;
                                            if (sfTemp.getFormulaType() == 1) {
                                                FormulaRange divideEvenlyRange = sws.getSharedDataArray()[sfTemp.getIndex()]; //取得原内容
                                                SheetFormula sharedFm = divideEvenlyRange.getFormula();
                                                int srcTargetCol = m + sc;
                                                targetCol = srcTargetCol - divideEvenlyRange.getFormulaCol();
                                                int srcTargetRow = k + sr;
                                                targetRow = srcTargetRow - divideEvenlyRange.getFormulaRow();
                                                value = FormulaUtil.rebuildFormula(sharedFm, targetCol, targetRow, sws, srcTargetRow, srcTargetCol, true);
                                            }
                                            moved = FormulaUtil.moveTokens((SheetFormula) value, bdst, bsrc, viewInfo.getSheetID(), nws, k + sr, m + sc, start_r, start_c, false);
                                        } else {
                                            moved = FormulaUtil.moveFormula(targetBook, sourceBook, (SheetFormula) value, nws, src.getSheet(), k + sr, m + sc, targetRow, targetCol, false);
                                        }
                                        // Any result other than the "#REF!" literal is turned into
                                        // text; a formula such as =A1*2 becomes (A1*2) after its
                                        // leading character is dropped.
                                        if (moved != "#REF!") {
                                            if (moved instanceof SheetFormula) {
                                                SheetFormula movedFormula = (SheetFormula) moved;
                                                String str = FormulaText.formulaToText(movedFormula, nws, start_r, start_c);
                                                // For type 2 the first and last characters are
                                                // trimmed before the leading character is dropped.
                                                if (movedFormula.getFormulaType() == 2) {
                                                    str = str.substring(1, str.length() - 1);
                                                }
                                                text = "(" + str.substring(1) + ")";
                                            } else {
                                                // A moved value that is not a formula is used as its
                                                // string form, without brackets.
                                                text = moved.toString();
                                            }
                                        } else {
                                            // A reference error keeps its place in the new formula
                                            // as a bracketed error.
                                            text = "(#REF!)";
                                        }
                                    } else if (value instanceof Long) {
                                        text = "" + value;
                                    } else if (isDouble) {
                                        // A Double source is written with Java's default
                                        // formatting, so 2.0 becomes "2.0".
                                        text = "" + ((Double) value).doubleValue();
                                    } else {
                                        text = "0";
                                    }

                                    String str_dst = "=";
                                    if (destValue instanceof SheetFormula) {
                                        // A destination formula is wrapped in brackets without its
                                        // leading character; a Long 5 gives "=5", and an empty
                                        // cell gives "=0".
                                        str_dst = "=" + "(" + FormulaText.formulaToText(((SheetFormula) destValue), nws, start_r, start_c).substring(1) + ")";
                                    } else if (destValue instanceof Long) {
                                        str_dst = "=" + destValue;
                                    } else if (destValue instanceof Double) {
                                        str_dst = "=" + ((Double) destValue).doubleValue();
                                    } else if (destValue == null) {
                                        str_dst = "=" + "0";
                                    }
                                    // The joined text is parsed at the destination cell, for
                                    // example "=0", the operator symbol for ext, and "4" for an
                                    // empty destination and source 4.
                                    Object result = FormulaParser2.parseFormula(str_dst + UiStrings.operatorSymbols[ext] + text, nws, start_r, start_c);
                                    // At undo level 1 the parsed formula's value is set to 0
                                    // before it is stored.
                                    if (result instanceof SheetFormula && UndoHelper.getUndoLevel() == 1) {
                                        ((SheetFormula) result).setValue(new Integer(0));
                                    }
                                    // The parsed result replaces the destination value, and in a
                                    // shared book its change is tracked with destValue as the
                                    // previous value.
                                    nws.setCellValue(start_r, start_c, result, 0);
                                    if (isSharing) {
                                        nws.setExtAttrIndex(start_r, start_c, 16249,
                                                TrackOperate.recordTrackChange(bdst, (ChangeRecord) ClassFactory.newInstance("emo.ss.model.data.TrackObject",
                                                HistoryLabels.cellChange, Integer.valueOf(nws.getID()), destValue,
                                                result, Integer.valueOf(start_r), Integer.valueOf(start_c), bsrc)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Same ending as copyCells: event 4, then link update and recalculation over the whole
        // destination rectangle.
        nws.fireEvents(4L);
        PasteLinkHelper.updateLinksInRange(r, c, dh, dw, nws);
        // 通知计算引擎范围更新
        Recalculator.onRangeChanged(
                nws.getBook(), nws,
                r, c,
                r + dh - 1,
                c + dw - 1);

    }
}
