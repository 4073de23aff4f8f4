/*
 * Static helpers for copying tables between a spreadsheet clip and a word-processing document.
 * When pasting, the clip's cell attributes (borders, fill, alignment, indent, text direction) are
 * written onto table cells or onto the table's row attribute and border style. Other helpers
 * flatten table cells into ordered paragraph and element lists, collect the cells in an offset
 * span, decide a paste mode from the selection, and extract cell text with a tab after each cell.
 * Every method works only on the documents, sheets and shared attribute libraries passed in.
 */
package emo.table.model.copy;

import app.doc.util.ShortTableSearch;
import app.table.model.CellFormat;
import app.table.model.Flaggable;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.commonkit.FillPaintKit;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.doors.AbstractDoorsObject;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.simpletext.model.TextUndoManager;
import emo.system.link.ClipItem;
import emo.table.model.FTModel;
import emo.table.model.TableRangeEditor;
import emo.wp.control.ViewStateHelper;
import emo.wp.model.ParagraphTextUtil;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Has no fields, so no state carries over between calls.
 */
public class TableCopyUtils {

    /**
     * Copies type, color and width for all six edges. A source type of -1 becomes -2 in the
     * target; every other value is copied as is (source lbType 3 gives target lbType 3, source
     * tbType -1 gives -2). All six has* flags are then set true, so every edge counts as set on
     * the target even when the source had no border.
     */
    static void copyBorders(DCellAttr target, DCellAttr source) {
        target.tbType = (source.tbType == -1) ? -2 : source.tbType;
        target.tbColor = source.tbColor;
        target.tbWidth = source.tbWidth;
        target.lbType = (source.lbType == -1) ? -2 : source.lbType;
        target.lbColor = source.lbColor;
        target.lbWidth = source.lbWidth;
        target.rbType = (source.rbType == -1) ? -2 : source.rbType;
        target.rbColor = source.rbColor;
        target.rbWidth = source.rbWidth;
        target.bbType = (source.bbType == -1) ? -2 : source.bbType;
        target.bbColor = source.bbColor;
        target.bbWidth = source.bbWidth;
        target.ltbType = (source.ltbType == -1) ? -2 : source.ltbType;
        target.ltbColor = source.ltbColor;
        target.ltbWidth = source.ltbWidth;
        target.rtbType = (source.rtbType == -1) ? -2 : source.rtbType;
        target.rtbColor = source.rtbColor;
        target.rtbWidth = source.rtbWidth;
        target.hasTopB = target.hasLeftB = target.hasRightB = target.hasBottomB = target.hasRTopB = target.hasLTopB = true;
    }

    /**
     * sharedLib is the source library and the target library is the sheet's workbook library. The
     * record is copied, and target.fillIndex repointed to the new id, only when the fill is on and
     * its type is -1 or 2. Any other case leaves the target's fill fields untouched.
     */
    static void copyFillEffect(DCellAttr target, DCellAttr source, SharedAttrLib sharedLib, Worksheet sheet) {
        int index = source.fillIndex;
        int type = FillPaintKit.getFillType(sharedLib, 268435479, index);
        boolean isGrad = FillPaintKit.isFillOn(sharedLib, 268435479, index);
        if (isGrad && (type == -1 || type == 2)) {
            int id = SharedAttrLib.copyAttr(sharedLib, sheet.getParent().getSharedAttrLib(), 268435479, index, sheet.getID());
            target.hasFillEffect = true;
            target.fillIndex = id;
        }
    }

    /**
     * The clip's assistant supplies the source attributes and its data binder supplies the
     * workbook. The cell's range fixes the block of rows and columns. Only the top-left cell gets
     * the full attribute set (alignment, indent, direction, fill, fit). After that, every cell in
     * the block, the top-left one included, has its attribute read back from doc and gets borders.
     */
    static void copyCellRange(Document2 doc, ClipItem clip, SharedAttrLib sharedLib, CellAttrSource srcAttrs, CellAttrSource tgtAttrs, Worksheet sheet, TableCell cell) {
        SheetViewInfo srcInfo = (SheetViewInfo) clip.getAssistant();
        DoorsWorkbook wb = clip.getDataBinder();
        BasicRange range = cell.getRange();
        int startRow = range.getStartRow(), startCol = range.getStartColumn();
        int endRow = range.getEndRow(), endCol = range.getEndColumn();
        DCellAttr srcCellAttr = srcInfo.getCellAttr(wb, startRow, startCol);
        if (srcCellAttr != null) {
            DCellAttr targetAttr = TableUtils.copyCellAttr(doc, sheet.getID(), startRow, startCol);
            // tmpAttr and targetAttr name the same object, so the edits copyCellAttributes makes
            // are exactly what setCellAttr stores next.
            DCellAttr tmpAttr = targetAttr;
            copyCellAttributes(doc, sharedLib, sheet, cell, tmpAttr, srcCellAttr);
            TableRangeEditor.setCellAttr(doc, sheet.getID(), startRow, startCol, targetAttr);
            // Extended attribute 16267 is set to 1 on the top-left cell only when the source cell
            // has a left indent.
            if (srcCellAttr.hasLeftIndent) {
                TableUtils.setCellExtAttr(sheet, startRow, startCol, 16267, 1);
            }
        }
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                DCellAttr newAttr = TableUtils.copyCellAttr(doc, sheet.getID(), row, col);
                DCellAttr origAttr = srcInfo.getCellAttr(wb, row, col);
                if (origAttr != null) {
                    copyBorders(newAttr, origAttr);
                } else {
                    // A cell with no source attribute gets type -2 on all six edges with every
                    // flag set, the same result copyBorders gives for source types of -1.
                    newAttr.tbType = newAttr.lbType = newAttr.rbType = newAttr.bbType = newAttr.rtbType = newAttr.ltbType = -2;
                    newAttr.hasTopB = newAttr.hasLeftB = newAttr.hasRightB = newAttr.hasBottomB = newAttr.hasRTopB = newAttr.hasLTopB = true;
                }
                TableRangeEditor.setCellAttr(doc, sheet.getID(), row, col, newAttr);
            }
        }
    }

    /**
     * Horizontal alignment is written as paragraph attributes over the element's offsets in doc,
     * not into target. Vertical alignment, indent, direction, fill and fit go into target. For the
     * indent, the spin value is multiplied by 28, truncated and scaled by 1000. A spin value of 2
     * gives 56, which is stored as 56000 if truncation leaves it unchanged.
     */
    private static void copyCellAttributes(Document2 doc, SharedAttrLib sharedLib, Worksheet sheet, TableElement cell, DCellAttr target, DCellAttr source) {
        applyHorizontalAlign(doc, cell, source);
        copyVerticalAlign(target, source);
        // The flag is copied even when false. A source without an indent therefore clears the
        // target's flag, but leftIndent keeps its old value.
        target.hasLeftIndent = source.hasLeftIndent;
        if (source.hasLeftIndent) {
            target.leftIndent = (int) (TableUtils.truncateToPrecision(source.getLIndentSpinValue() * 28) * 1000);
        }
        copyTextDirection(target, source);
        copyFillEffect(target, source, sharedLib, sheet);
        copyFitFlag(target, source);
    }

    /**
     * Builds the table-wide row attribute from the source sheet's default cell attribute. The
     * starting point is the table's current attribute copy, or a fresh DCellAttr when there is
     * none. Whichever branch runs, the result is stored with setRowAttr and then mirrored into the
     * table's border style.
     */
    public static void copySheetAttributes(Document2 doc, SheetViewInfo srcInfo, SharedAttrLib sharedLib, CellAttrSource srcAttrs, CellAttrSource tgtAttrs, Worksheet sheet, Table table) {
        DCellAttr srcCellAttr = TableRangeEditor.getCellAttrCopyAt(doc, sheet.getID());
        if (srcCellAttr == null) {
            srcCellAttr = new DCellAttr();
        }
        DCellAttr cellAttr = srcAttrs.getCellAttr(srcInfo.getSheetAttrIndex());
        DoorsSheet auxSheet = sheet.getAuxSheet();
        if (cellAttr != null) {
            copyCellAttributes(doc, sharedLib, sheet, table, srcCellAttr, cellAttr);
            copyBorders(srcCellAttr, cellAttr);
            // Unlike copyCellAttributes, this takes the raw leftIndent field, not the spin value,
            // and stores the scaled value in aux unit 203/3.
            auxSheet.setDoorsUnit(203, 3, (int) (TableUtils.truncateToPrecision(cellAttr.leftIndent * 28) * 1000));
        } else {
            // With no source sheet attribute, the table gets vertical alignment 1 and all six
            // edges set to type -2.
            srcCellAttr.verAlign = 1;
            srcCellAttr.hasTopB = srcCellAttr.hasLeftB = srcCellAttr.hasRightB = srcCellAttr.hasBottomB = srcCellAttr.hasRTopB = srcCellAttr.hasLTopB = true;
            srcCellAttr.tbType = srcCellAttr.lbType = srcCellAttr.rbType = srcCellAttr.bbType = srcCellAttr.rtbType = srcCellAttr.ltbType = -2;
        }
        TableRangeEditor.setRowAttr(doc, sheet.getID(), srcCellAttr);
        // Units 203/18 and 203/21 must be written before setTableBorders reads them, so titleType
        // and axisType come out as -2 rather than their -1 default.
        auxSheet.setDoorsUnit(203, 18, -2);
        auxSheet.setDoorsUnit(203, 21, -2);
        setTableBorders(table, auxSheet, srcCellAttr);
    }

    /**
     * The clip's first root holds the sheet index at [2] and the start row, start column, end row
     * and end column at [3] to [6]. The result has one list per row giving the columns where a
     * cell begins. Empty cells are left out, and the columns a merged range covers after its first
     * one are skipped. Example: cells at columns 0 to 4 with 1 to 3 merged give [0, 1, 4].
     */
    static ArrayList<ArrayList> collectMergeIndexes(ClipItem clip) {
        ArrayList<ArrayList> list = new ArrayList<ArrayList>();
        SpreadsheetBook model = clip.getDataBinder().getDocumentInfo();
        int[] start = clip.getRoots()[0][0];
        Worksheet sheet = model.getSheet(start[2]);
        Vector<BasicRange> mergeVector = sheet.getMergeVector();
        for (int row = start[3]; row <= start[5]; row++) {
            ArrayList<Integer> rowIdxs = new ArrayList<Integer>();
            list.add(rowIdxs);
            ColLoop:
            for (int col = start[4]; col <= start[6]; col++) {
                if (sheet.getCell(row, col) == null) {
                    continue;
                }
                int index = sheet.getAttrIndex(row, col);
                DCellAttr ia = model.getLibSet().getCellAttr(index);
                // A cell flagged as merged but found in no range of mergeVector falls through and
                // is added like any plain cell.
                if (ia != null && ia.isMerge) {
                    int size = mergeVector.size();
                    for (int m = 0; m < size; m++) {
                        BasicRange range = mergeVector.get(m);
                        if (!range.contains(row, col)) {
                            continue;
                        }
                        rowIdxs.add(Integer.valueOf(col));
                        // skip the remaining columns of the merged range
                        col += range.getEndColumn() - range.getStartColumn();
                        continue ColLoop;
                    }
                }
                rowIdxs.add(Integer.valueOf(col));
            }
        }
        return list;
    }

    /**
     * Writes the row attribute's borders into the table's border ChartStyle object in place. A
     * null srcCellAttr leaves the style unchanged.
     */
    private static void setTableBorders(Table table, DoorsSheet sheet, DCellAttr srcCellAttr) {
        ChartStyle chartStyle = table.getTableAttr().getBorderColor();
        if (srcCellAttr != null) {
            // The six borders go into ChartStyle fields by position, not by name. Left goes to
            // fillType/shadowColor/shadowWidth and right to shadowType/textColor/textWidth. Top
            // goes to mode/lineColor/lineWidth and bottom to lineType/fillColor/fillWidth. ltb
            // goes to gridType/titleColor/titleWidth and rtb to textType/gridColor/gridWidth, as
            // CellAttrEditor.mergeInheritedBorders reads them.
            chartStyle.fillType = srcCellAttr.lbType;
            chartStyle.shadowColor = srcCellAttr.lbColor;
            chartStyle.shadowWidth = srcCellAttr.lbWidth;
            chartStyle.shadowType = srcCellAttr.rbType;
            chartStyle.textColor = srcCellAttr.rbColor;
            chartStyle.textWidth = srcCellAttr.rbWidth;
            chartStyle.mode = srcCellAttr.tbType;
            chartStyle.lineColor = srcCellAttr.tbColor;
            chartStyle.lineWidth = srcCellAttr.tbWidth;
            chartStyle.lineType = srcCellAttr.bbType;
            chartStyle.fillColor = srcCellAttr.bbColor;
            chartStyle.fillWidth = srcCellAttr.bbWidth;
            chartStyle.gridType = srcCellAttr.ltbType;
            chartStyle.titleColor = srcCellAttr.ltbColor;
            chartStyle.titleWidth = srcCellAttr.ltbWidth;
            chartStyle.textType = srcCellAttr.rtbType;
            chartStyle.gridColor = srcCellAttr.rtbColor;
            chartStyle.gridWidth = srcCellAttr.rtbWidth;
            // The last six style fields come from aux units 203/18 to 203/23. Missing units
            // default to type -1, a null color and width 0.5f. Colors are stored as ints and
            // converted, and widths must be stored as Float, or the casts throw
            // ClassCastException.
            Object o1 = sheet.getDoorsUnit(203, 18);
            Object o2 = sheet.getDoorsUnit(203, 19);
            Object o3 = sheet.getDoorsUnit(203, 20);
            Object o4 = sheet.getDoorsUnit(203, 21);
            Object o5 = sheet.getDoorsUnit(203, 22);
            Object o6 = sheet.getDoorsUnit(203, 23);
            chartStyle.titleType = o1 != null ? (int) o1 : -1;
            chartStyle.axisColor = o2 != null ? TableUtils.toColor((int) o2) : null;
            chartStyle.axisWidth = o3 != null ? (Float) o3 : 0.5f;
            chartStyle.axisType = o4 != null ? (int) o4 : -1;
            chartStyle.legendColor = o5 != null ? TableUtils.toColor((int) o5) : null;
            chartStyle.legendWidth = o6 != null ? (Float) o6 : 0.5f;
        }
    }

    /**
     * Walks the compose element's paragraph rows from last to first. For each paragraph,
     * other-attribute key 16048 locates an object in column 89 of the document's aux sheet, and
     * each one found is collected. A second pass then deletes rows through
     * TableRangeEditor.deleteTableRow, in that bottom-to-top order.
     */
    static void releaseCellObjects(Document2 doc, WPClipItemInfo[][] values, FTModel model, int colSpan, int rowIdx, ComposeElement compose) {
        DoorsSheet sheet = compose.getSheet();
        int start = compose.getStartParaRow(null);
        int end = compose.getEndParaRow(null);
        ArrayList<Object> tables = new ArrayList<Object>();
        for (int i = end - 1; i >= start; i--) {
            ParagraphElement ep = (ParagraphElement) ElementUtil.getElement(sheet, i, 0);
            // Paragraph rows with no element are skipped, as are paragraphs with no object.
            if (ep == null) {
                continue;
            }
            int attrIndex = ShortTableSearch.findValue(ep.getOtherAttr(), 16048);
            Object obj = (FTModel) doc.getAuxSheet().getCellObject(89, attrIndex);
            if (obj == null) {
                continue;
            }
            tables.add(obj);
        }
        int count = tables.size();
        for (int i = 0; i < count; i++) {
            Table table = (Table) tables.get(i);
            TableRangeEditor.deleteTableRow(table, true);
        }
    }

    /**
     * Runs only when the active undo edit is an ECompoundEdit; any other edit, or none, leaves
     * everything as it is. The edit is ended, undone with the editor prepared, and then discarded
     * with die. The view is restored at the editor's current zoom.
     */
    static void undoLastEdit(Document2 doc) {
        TextUndoManager undoManager = (TextUndoManager) doc.getUndoListener();
        UndoEdit2 edit = undoManager.getActiveUndoEdit();
        if (edit != null && edit instanceof ECompoundEdit) {
            ECompoundEdit compoundEdit = (ECompoundEdit) edit;
            SimpleTextView editor = ((WPDocument) doc).getEditor();
            compoundEdit.end();
            ViewStateHelper.prepareEditor(editor);
            compoundEdit.undo();
            compoundEdit.die();
            ViewStateHelper.restoreViewState(editor, TextControl.getInstance().getCurrentViewZoomData(editor), false);
        }
    }

    /**
     * Only rows whose scale is 0 are changed. The scan covers every child except the last one. If
     * none of those cells has text direction 0 or 4, the scale becomes 75. Directions [2, 1] give
     * 75, and any 0 keeps the scale at 0. A row whose only child is the last one also gets 75,
     * because the loop never runs.
     */
    static void setDefaultRowHeights(Table table) {
        int rows = table.getRowCount();
        for (int row = 0; row < rows; row++) {
            TableRow tableRow = table.getRow(row);
            Flaggable flag = tableRow.getFlags();
            if (flag.getScale() == 0.0f) {
                int itemCount = tableRow.getChildrenCount();
                boolean isDefaultRatio = true;
                for (int cell = 0, cells = itemCount - 1; cell < cells; cell++) {
                    TableCell cellItem = tableRow.getCell(cell);
                    CellFormat format = cellItem.getFormat();
                    int dir = format.getTextDirection();
                    if (dir == 0 || dir == 4) {
                        isDefaultRatio = false;
                    }
                }
                if (isDefaultRatio) {
                    flag.setScale(75.0f);
                }
            }
        }
    }

    /**
     * For each cell, right to left and leaving out the last child, the format's align value is
     * used as an index into attribute type 268435479. The record is unlocked while it is read,
     * then locked again. A fill of type -1 becomes a pattern fill in the same color. A fill of
     * type 2 has its pattern type remapped through mapAlignCode. Every other case gives 0.
     */
    static void remapSharedAttributes(Table table, Worksheet worksheet) {
        SharedAttrLib sharedLib = worksheet.getParent().getSharedAttrLib();
        int tr, tc, index, addr;
        int rows = table.getRowCount();
        for (tr = 0; tr < rows; ++tr) {
            TableRow row = table.getRow(tr);
            int cols = row.getChildrenCount();
            for (tc = cols - 2; tc >= 0; tc--) {
                TableCell cell = row.getCell(tc);
                CellFormat format = cell.getFormat();
                index = format.getAlign();
                sharedLib.setAttrLock(268435479, index, false);
                boolean b = FillPaintKit.isFillOn(sharedLib, 268435479, index);
                if (b) {
                    int fillType = FillPaintKit.getFillType(sharedLib, 268435479, index);
                    if (fillType == -1) {
                        addr = FillPaintKit.setPatternFill(sharedLib, 268435479, index, 0, 1, null, -1, FillPaintKit.getFillColor(sharedLib, 268435479, index), 0);
                    } else if (fillType == 2) {
                        addr = FillPaintKit.setPatternType(sharedLib, 268435479, index, mapAlignCode(FillPaintKit.getPatternType(sharedLib, 268435479, index)));
                    } else {
                        addr = 0;
                    }
                } else {
                    addr = 0;
                }
                // The result is stored only when it differs from the current index. With the fill
                // off and index 5, rotation is set to 0; with index 0 nothing is written.
                if (index != addr) {
                    format.setRotation(addr);
                }
                sharedLib.setAttrLock(268435479, index, true);
            }
        }
    }

    /**
     * Does nothing when b is false. Otherwise, a cell keeps its index only if its fill is on with
     * type 2; every other cell has its rotation set to 0. A cell already at index 0 is left as is,
     * since addr then equals index.
     */
    public static void clearDistributedAlign(Table table, Worksheet worksheet, boolean b) {
        if (b) {
            SharedAttrLib sharedLib = worksheet.getParent().getSharedAttrLib();
            int tr, tc, index, addr;
            int rows = table.getRowCount();
            for (tr = 0; tr < rows; ++tr) {
                TableRow row = table.getRow(tr);
                int cols = row.getChildrenCount();
                for (tc = cols - 2; tc >= 0; tc--) {
                    TableCell cell = row.getCell(tc);
                    CellFormat format = cell.getFormat();
                    index = format.getAlign();
                    sharedLib.setAttrLock(268435479, index, false);
                    // fillType starts at -1 and is read only when the fill is on, so a cell whose
                    // fill is off never reaches the type-2 case.
                    int fillType = -1;
                    boolean isGradientFill = FillPaintKit.isFillOn(sharedLib, 268435479, index);
                    if (isGradientFill) {
                        fillType = FillPaintKit.getFillType(sharedLib, 268435479, index);
                    }
                    if (isGradientFill && fillType == 2) {
                        addr = index;
                    } else {
                        addr = 0;
                    }
                    if (index != addr) {
                        format.setRotation(addr);
                    }
                    sharedLib.setAttrLock(268435479, index, true);
                }
            }
        }
    }

    /**
     * Degree -90 maps to direction 3 and degree 90 to direction 2. Any other degree clears only
     * the flag and leaves textDirection as it was. A true orient type then overrides both and sets
     * direction 1, so degree 90 with orient true yields 1.
     */
    static void copyTextDirection(DCellAttr target, DCellAttr source) {
        int dire = source.getDegree();
        target.hasTextDirection = false;
        if (dire == -90) {
            target.hasTextDirection = true;
            dire = 3;
            target.textDirection = dire;
        } else if (dire == 90) {
            target.hasTextDirection = true;
            dire = 2;
            target.textDirection = dire;
        }
        boolean b = source.getOrientType();
        if (b) {
            target.hasTextDirection = true;
            dire = 1;
            target.textDirection = dire;
        }
    }

    /**
     * Only ever sets the flag. A false source leaves target.isFit as it was.
     */
    static void copyFitFlag(DCellAttr target, DCellAttr source) {
        if (source.isFit) {
            target.isFit = true;
        }
    }

    /**
     * Horizontal index 3 maps to paragraph alignment 2, and 2 or 6 map to 1. Any other index
     * returns before the document is touched. The alignment covers the element's whole span: start
     * offset 100 and end offset 120 give a length of 20.
     */
    static void applyHorizontalAlign(Document2 targetWPDoc, TableElement cell, DCellAttr srcCellAttr) {
        int hAlignment = srcCellAttr.getHorizontalIndex();
        int align = 0;
        switch (hAlignment) {
            case 3:
                align = 2;
                break;
            case 2:
            case 6:
                align = 1;
                break;
            default:
                return;
        }
        ESimpleAttributeSet ps = new ESimpleAttributeSet();
        targetWPDoc.getAttributeStyleManager().setParaAlignType(ps, align);
        ((WPDocument) targetWPDoc).msetParagraphAttributes(cell.getStartOffset(), cell.getEndOffset() - cell.getStartOffset(), ps);

    }

    /**
     * Used by remapSharedAttributes to translate a pattern type code. Any code not listed returns
     * -1, which is passed on to setPatternType unchanged.
     */
    private static int mapAlignCode(int code) {
        switch (code) {
            case 0:
                return 2;
            case 1:
                return 13;
            case 16:
                return 6;
            case 24:
                return 7;
            case 32:
                return 8;
            case 40:
                return 11;
            case 8:
                return 3;
            case 17:
                return 18;
            case 25:
                return 19;
            case 33:
                return 20;
            case 41:
                return 23;
            case 9:
                return 15;
            case 2:
                return 25;
            case 18:
                return 27;
            case 26:
                return 28;
            case 34:
                return 29;
            case 42:
                return 30;
            case 10:
                return 26;
            case 3:
                return 31;
            case 27:
                return 34;
            case 11:
                return 32;
            case 35:
                return 35;
            case 19:
                return 33;
            case 43:
                return 36;
            case 4:
                return 37;
            case 12:
                return 38;
            case 36:
                return 41;
            case 20:
                return 40;
            case 28:
                return 39;
            case 44:
                return 42;
            case 5:
                return 43;
            case 13:
                return 44;
            case 45:
                return 48;
            case 37:
                return 47;
            case 21:
                return 45;
            case 6:
                return 49;
            case 14:
                return 50;
            case 7:
                return 55;
            case 15:
                return 56;
            case 23:
                return 57;
            case 31:
                return 58;
            case 30:
                return 52;
            case 38:
                return 58;
            case 46:
                return 54;
            case 29:
                return 46;
            case 22:
                return 51;
            case 39:
                return 59;
            case 47:
                return 60;
            default:
                break;
        }
        return -1;
    }

    /**
     * Always writes verAlign. Source 2 maps to 2, source 1 or 3 maps to 1, and any other value,
     * including negatives, maps to 0.
     */
    static void copyVerticalAlign(DCellAttr target, DCellAttr source) {
        int vAlignment = source.getVerticalIndex();
        int align = -1;
        switch (vAlignment) {
            case 2:
                align = 2;
                target.verAlign = align;
                break;
            case 1:
            case 3:
                align = 1;
                target.verAlign = align;
                break;
            default:
                align = 0;
                target.verAlign = align;
                break;
        }
    }

    /**
     * Creates three records in the sheet's workbook library: one of type 268435470 for the text,
     * one of type 268435468 for the compose element and one of type 268435469 for the paragraph.
     * Their short arrays differ only in the last value. The compose rows are set up first, and its
     * first paragraph row then gets the paragraph in column 0 and the Text in column 1. The
     * paragraph starts at startOffs.
     */
    static ComposeElement createComposeElement(DoorsSheet sheet, long startOffs, String text) {
        SharedAttrLib sharedLib = sheet.getParent().getSharedAttrLib();
        int textAttrIndex = sharedLib.createAttrRecord(new short[]{-307, 0, -1}, 268435470);
        Text text2 = new Text(textAttrIndex, text.toCharArray(), sheet);
        int composeAttrIndex = sharedLib.createAttrRecord(new short[]{-307, 0, -1}, 268435468);
        ComposeElement compose = new ComposeElement(sheet, -1, -1, composeAttrIndex, (short) 10000);
        ElementUtil.initRows(sheet, compose, 1, 2);
        int start = compose.getStartParaRow(null);
        int paraAttrIndex = sharedLib.createAttrRecord(new short[]{-307, 0, 0}, 268435469);
        ParagraphElement p = new ParagraphElement();
        p.setStartOffs(startOffs);
        p.setSharedAttrIndex(sharedLib, paraAttrIndex, sheet.getID(), sheet.getID());
        ElementUtil.setObject(null, sheet, start, 0, p);
        ElementUtil.setObject(null, sheet, start, 1, text2);
        return compose;
    }

    /**
     * Appends elements in row order. A paragraph carrying a nested table (key 16048, column 89) is
     * replaced by that table's contents, through collectFromModel, instead of being added. Any
     * other paragraph is added, followed by its non-null leaf elements from columns 1 to the
     * column count. Nested tables are flattened row by row at any depth.
     */
    static void collectParagraphs(Document2 doc, ArrayList<Element2> op, ComposeElement cell) {
        DoorsSheet sheet = cell.getSheet();
        int start = cell.getStartParaRow(null);
        int end = cell.getEndParaRow(null);
        for (int i = start; i < end; i++) {
            ParagraphElement ep = (ParagraphElement) ElementUtil.getElement(sheet, i, 0);
            int attrIndex = ShortTableSearch.findValue(ep.getOtherAttr(), 16048);
            Object obj = (FTModel) doc.getAuxSheet().getCellObject(89, attrIndex);
            if (obj != null) {
                collectFromModel((FTModel) obj, doc, op);
                continue;
            }
            op.add(ep);
            int charCount = ElementUtil.getColumnCount(sheet, i);
            for (int c = 0; c < charCount; c++) {
                Element2 element2 = (Element2) ElementUtil.getElement(sheet, i, c + 1);
                if (element2 == null) {
                    continue;
                }
                op.add(element2);
            }
        }
    }

    /**
     * Visits every cell of the model's row and column block in the sheet with the model's ID. Each
     * ComposeElement cell goes back to collectParagraphs, so the recursion is as deep as the table
     * nesting.
     */
    static void collectFromModel(FTModel model, Document2 doc, ArrayList<Element2> op) {
        int sRow = model.getStartRow();
        int eRow = model.getEndRow();
        int sCol = model.getStartCol();
        int eCol = model.getEndCol();
        Worksheet srcWS = TableUtils.getSheetByID(doc, model.getSheetID());
        for (int row = sRow; row <= eRow; row++) {
            for (int col = sCol; col <= eCol; col++) {
                Object cell1 = TableUtils.getCellElement(srcWS, row, col);
                if (cell1 instanceof ComposeElement) {
                    collectParagraphs(doc, op, (ComposeElement) cell1);
                }
            }
        }
    }

    /**
     * Steps through offsets s to e. Whenever a new cell is met, it is added and s jumps into that
     * cell's last offset. Between two found cells, the loop below walks getPrevCell from the
     * earlier one and adds each cell it passes. When values is not null, it also records the range
     * of each passed cell's left neighbour, unless that neighbour or the range is already listed.
     */
    static ArrayList<TableCell> collectCellsInRange(long s, long e, ArrayList<BasicRange> values, Table parent, Document2 wp) {
        ArrayList<TableCell> al = new ArrayList<TableCell>();
        TableCell sCell = null;
        for (; s < e; s++) {
            TableCell cell = parent.getCell(s, wp);
            if (cell != null && sCell != cell) {
                if (sCell != null) {
                    // add the cells lying between the previous cell and this one
                    while (true) {
                        sCell = sCell.getPrevCell();
                        if (sCell == cell) {
                            break;
                        }
                        al.add(sCell);
                        TableElement left = sCell.getLeftCell();
                        if (!al.contains(left) && values != null) {
                            BasicRange range = left.getRange();
                            if (!values.contains(range)) {
                                values.add(range);
                            }
                        }
                    }
                }
                al.add(cell);
                // Setting s to end minus 1 lets the loop's s++ land on the next cell's first
                // offset. A cell ending at 15 sets s to 14, and the next pass reads offset 15.
                s = cell.getEndOffset() - 1;
                sCell = cell;
            }
        }
        return al;
    }

    /**
     * Same offset walk as collectCellsInRange, but it adds only the cells met directly. The jump
     * and the sCell check keep each cell from being added twice in a row.
     */
    static ArrayList<TableCell> collectCellsWithoutRange(long s, long e, Table parent, Document2 wp) {
        ArrayList<TableCell> al = new ArrayList<TableCell>();
        TableCell sCell = null;
        for (; s < e; s++) {
            TableCell cell = parent.getCell(s, wp);
            if (cell != null && sCell != cell) {
                al.add(cell);
                s = cell.getEndOffset() - 1;
                sCell = cell;
            }
        }
        return al;
    }

    /**
     * Adds only paragraphs that TableUtils.isTableElement accepts and that have a nested table
     * object. Each one is followed by the table-holding paragraphs found inside that table, so
     * outer paragraphs always come before inner ones.
     */
    static void collectNestedParagraphs(Document2 doc, ArrayList<Element2> op, ComposeElement cell) {
        DoorsSheet sheet = cell.getSheet();
        int start = cell.getStartParaRow(null);
        int end = cell.getEndParaRow(null);
        for (int i = start; i < end; i++) {
            ParagraphElement ep = (ParagraphElement) ElementUtil.getElement(sheet, i, 0);
            if (!TableUtils.isTableElement(ep, doc)) {
                continue;
            }
            int attrIndex = ShortTableSearch.findValue(ep.getOtherAttr(), 16048);
            Object obj = (FTModel) doc.getAuxSheet().getCellObject(89, attrIndex);
            if (obj != null) {
                op.add(ep);
                collectNestedFromModel((FTModel) obj, doc, op);
            }
        }
    }

    /**
     * Mirror of collectFromModel that recurses through collectNestedParagraphs, so only
     * table-holding paragraphs are collected.
     */
    static void collectNestedFromModel(FTModel model, Document2 doc, ArrayList<Element2> op) {
        int sRow = model.getStartRow();
        int eRow = model.getEndRow();
        int sCol = model.getStartCol();
        int eCol = model.getEndCol();
        Worksheet srcWS = TableUtils.getSheetByID(doc, model.getSheetID());
        for (int row = sRow; row <= eRow; row++) {
            for (int col = sCol; col <= eCol; col++) {
                Object cell1 = TableUtils.getCellElement(srcWS, row, col);
                if (cell1 instanceof ComposeElement) {
                    collectNestedParagraphs(doc, op, (ComposeElement) cell1);
                }
            }
        }
    }

    /**
     * In the parent with index 0, the returned codes are 16 for a cell at the parent's start
     * column, 14 for a selected cell and 11 otherwise. In any other parent they are 12, 15 and 13.
     * The column test comes first, so a selected cell at the start column gets 16 or 12.
     */
    public static int getCellKind(TableCell cell) {
        if (cell.getParent().getIndex() == 0) {
            if (cell.getRange().getStartColumn() == cell.getParent().getRange().getStartColumn()) {
                return 16;
            }
            if (cell.isSelected()) {
                return 14;
            }
            return 11;
        }

        if (cell.getRange().getStartColumn() == cell.getParent().getRange().getStartColumn()) {
            return 12;
        }
        if (cell.isSelected()) {
            return 15;
        }
        return 13;
    }

    /**
     * The target row wraps around the clip's row count. With rowCount 3, row 4 becomes index 1. If
     * that column holds only one cell, the result is -1; otherwise it is the column index stored
     * at that position. A rowCount of 0 throws ArithmeticException.
     */
    static int getPasteIndex(ClipItem item, int column, int row, int rowCount, int colSpan, FTPasteStrategy strategy) {
        int idx = row % rowCount;
        if (idx >= strategy.getColumnRowCount(column)) {
            return -1;
        }
        return (Integer) strategy.getColumnCells(column).get(idx);
    }

    /**
     * Java's remainder keeps the sign of index: 7 with span 3 gives 1, and -1 gives -1.
     */
    static int wrapIndex(ClipItem item, int index, int span) {
        return index % span;
    }

    /**
     * Returns null when either argument is null, or when key -311 of the paragraph's shared record
     * (type 268435469) is not 0. It then switches to the aux sheet's own aux sheet. A missing key
     * 16048 (negative result) or no aux sheet also gives null; otherwise it returns the object in
     * column 89.
     */
    static Object findParagraphObject(DoorsWorkbook book, DoorsSheet aux, ParagraphElement ep) {
        if (book == null || aux == null) {
            return null;
        }
        SharedAttrLib sharedLib = book.getSharedAttrLib();
        int attrIndex = ep.getSharedAttrIndex();
        if (ShortTableSearch.findValue(sharedLib.getAttrValue(268435469, attrIndex), -311) != 0) {
            return null;
        }
        aux = aux.getAuxSheet();
        attrIndex = ShortTableSearch.findValue(ep.getOtherAttr(), 16048);
        if (attrIndex < 0 || aux == null) {
            return null;
        }
        return (AbstractDoorsObject) aux.getCellObject(89, attrIndex);
    }

    /**
     * Largest row count over the strategy's clip columns, or 0 when there are no columns.
     */
    static int getMaxCount(FTPasteStrategy strategy) {
        int columnSpan = strategy.clipColumns, maxRows = 0;
        for (int i = 0; i < columnSpan; i++) {
            maxRows = Math.max(strategy.getColumnRowCount(i), maxRows);
        }
        return maxRows;
    }

    /**
     * c runs over grid rows and r over grid columns. Each ComposeElement cell adds the number of
     * its paragraph rows: a cell spanning rows 4 to 6 adds 3. Empty and non-compose cells add
     * nothing.
     */
    public static int countRows(ClipItem clip, Table table) {
        int rows = 0;
        Worksheet sheet = clip.getDataBinder().getSheet(table.getSheetID());
        int dataRows = table.getRowCountForGrid(), dataCols = table.getColumnCountForGrid();
        for (int c = 0; c < dataRows; c++) {
            for (int r = 0; r < dataCols; r++) {
                Object cell = TableUtils.getCellElement(sheet, c, r);
                if (cell == null || ((cell instanceof ComposeElement) == false)) {
                    continue;
                }
                BasicRange compose = (ComposeElement) cell;
                rows += compose.getEndRow() - compose.getStartRow() + 1;
            }
        }
        return rows;
    }

    /**
     * Picks a paste mode from the selection type (eye) and the clip's caret state (eyeType). Only
     * when eye is -2 are eye, eyeType, tableLevel and exType recomputed from the editor and the
     * clip; otherwise the caller's values are used. Several cases compare the selection's table
     * level with the clip's. For example, eyeType 2, eye 12 and tableLevel 2 give 19 when exType
     * is 1 and 18 when exType is 2. Any combination not listed returns 24.
     */
    public static int computePasteMode(SimpleTextView editor, ClipItem tableItem, int eye, int eyeType, int tableLevel, int exType, long[] off) {
        int kind = 20;
        // Source object type 5 reads caret state and table level from the clip's FTClipInfo
        // assistant. exType is the table level across the first to last selection offsets.
        if (tableItem.getSourceObjectType() == 5) {
            if (eye == -2) {
                eye = TableCellUtil.getSelectionType(editor, off, false);
                if (eye == -1) {
                    return TableCellUtil.getDefaultPasteMode(editor, tableItem);
                }
                FTClipInfo sheetItem = (FTClipInfo) tableItem.getAssistant();
                eyeType = sheetItem.getCaretState();
                tableLevel = sheetItem.getTableLevel();
                exType = TableCellUtil.getTableLevel(editor.getDocument(), off[0], off[off.length - 1]);
            }
            if (eyeType == 4) {
                if (eye == 12 || eye == 16) {
                    return 19;
                } else if (eye == 4 || eye == 2) {
                    return 18;
                } else if (eye == 10 || eye == 14 || eye == 15) {
                    return 26;
                } else if (eye == 3 || eye == 9) {
                    return 20;
                } else if (eye == 8 || eye == 13 || eye == 11) {
                    return 21;
                }
            } else if (eyeType == 2) {
                if (eye == 12 || eye == 16) {
                    return exType < tableLevel ? 19 : 18;
                } else if (eye == 2 || eye == 4) {
                    return 18;
                } else if (eye == 10 || eye == 14 || eye == 15) {
                    return 26;
                } else if (eye == 8) {
                    return 21;
                } else if (eye == 13 || eye == 11) {
                    return exType < tableLevel ? 21 : kind;
                } else if (eye == 3 || eye == 9) {
                    return 20;
                }
            } else if (eyeType == 3) {
                if (eye == 11 || eye == 16) {
                    return exType < tableLevel ? 23 : 22;
                } else if (eye == 14) {
                    return 25;
                } else if (eye == 15 || eye == 10) {
                    return 26;
                } else if (eye == 13 || eye == 12) {
                    return exType < tableLevel ? 21 : kind;
                } else if (eye == 3 || eye == 2 || eye == 9 || eye == 4) {
                    return 20;
                } else if (eye == 8) {
                    return 21;
                }
            } else if (eyeType == 9 && eye == 8) {
                return 21;
            } else if ((eyeType == 9) || (eyeType == 8)) {
                if (eye == 13 || eye == 12 || eye == 11 || eye == 16) {
                    return exType < tableLevel ? 21 : kind;
                } else if (eye == 10 || eye == 14 || eye == 15) {
                    return 26;
                } else if (eye != -1 && eye != 17) {
                    return 20;
                }
            }
        } else if (tableItem.getSourceObjectType() == 0 && tableItem.getShapeType() == -1) {
            if (eye == -2) {
                eye = TableCellUtil.getSelectionType(editor, off, false);
            }
            if (eye == -1) {
                return TableCellUtil.getDefaultPasteMode(editor, tableItem);
            } else if (eye == 4 || eye == 2) {
                return 18;
            } else if (eye == 3 || eye == 8 || eye == 9) {
                return 20;
            } else if (eye == 17 || eye == -1 || eye == 10) {
                return 24;
            } else if (eye == 12 || eye == 16) {
                return 19;
            } else if (eye == 11 || eye == 13) {
                return 21;
            } else if (eye == 14 || eye == 15) {
                return 26;
            }
        }
        return 24;
    }

    /**
     * Paragraph rows come from the cell's compose element, measured in wp, and the paragraphs
     * themselves from the sheet's aux sheet. A paragraph holding a nested table adds that table's
     * plain text. Any other paragraph adds its text, where in the last paragraph the final \r, or
     * \n if there is none, becomes a tab. For example, "abc\r" turns into "abc\t". Empty
     * paragraphs add nothing.
     */
    static void appendCellText(Document2 wp, Worksheet sheet, int row, int col, StringBuffer result) {
        Object cell = TableUtils.getCellElement(sheet, row, col);
        if (cell == null) {
            return;
        }
        ComposeElement compose = (ComposeElement) cell;
        int start = compose.getStartParaRow(wp), end = compose.getEndParaRow(wp);
        for (int pr = start; pr < end; pr++) {
            ParagraphElement para = (ParagraphElement) ElementUtil.getElement(sheet.getAuxSheet(), pr, 0);
            int markAttr = ShortTableSearch.findValue(para.getOtherAttr(), 16048);
            FTModel nested = (FTModel) wp.getAuxSheet().getCellObject(89, markAttr);
            if (nested != null) {
                // 嵌套表格
                result.append(TableRangeEditor.getPlainText(nested, wp.getAuxSheet().getParent()));
            } else {
                StringBuffer paraText = ParagraphTextUtil.getTextBuffer(wp, para.getStartOffset(wp), para.getLength(wp), true);
                if (paraText.length() > 0) {
                    if (pr == end - 1) {
                        int i = paraText.lastIndexOf("\r");
                        if (i == -1) {
                            i = paraText.lastIndexOf("\n");
                        }
                        if (i != -1) {
                            paraText.replace(i, i + 1, "\t");
                        }
                    }
                    result.append(paraText);
                }
            }
        }
    }

    /**
     * Like appendCellText, but reads from the clip. Rows run from the compose element's start row
     * to its end row inclusive, and only Text elements are taken. Nested tables are looked up only
     * when the aux sheet ID lies in 165537 to 199998. Outside that band sourceSheet stays null, so
     * findParagraphObject returns null and the plain-text path runs.
     */
    static void appendRangeText(ClipItem clip, Worksheet sheet, int row, int col, StringBuffer result) {
        Object cell = TableUtils.getCellElement(sheet, row, col);
        if (cell == null) {
            return;
        }
        BasicRange compose = (ComposeElement) cell;
        int start = compose.getStartRow(), end = compose.getEndRow() + 1;
        DoorsSheet auxSheet = sheet.getAuxSheet();
        for (int pr = start; pr < end; pr++) {
            ParagraphElement para = (ParagraphElement) ElementUtil.getElement(auxSheet, pr, 0);
            DoorsSheet sourceSheet = null;
            if (auxSheet.getID() >= 165537 && auxSheet.getID() < 199999) {
                int type = auxSheet.getParentDoorsData().getSheetType();
                sourceSheet = auxSheet.getParent().getSheetByType(type);
            }
            FTModel nested = (FTModel) findParagraphObject(clip.getDataBinder(), sourceSheet, para);
            if (nested != null) {
                TableRangeEditor.appendCellText(nested, clip.getDataBinder(), result);
            } else {
                int charCount = ElementUtil.getColumnCount(auxSheet, pr);
                for (int c = 0; c < charCount; c++) {
                    Object element = ElementUtil.getElement(auxSheet, pr, c + 1);
                    if (element instanceof Text) {
                        StringBuffer buffer = new StringBuffer(((Text) element).getText());
                        if (buffer.length() > 0) {
                            // The separator step runs for every Text element in the last
                            // paragraph. If there is no \r or \n, the last \b is removed instead:
                            // "x\b" becomes "x".
                            if (pr == end - 1) {
                                int i = buffer.lastIndexOf("\r");
                                if (i == -1) {
                                    i = buffer.lastIndexOf("\n");
                                }
                                if (i == -1) {
                                    int b = buffer.lastIndexOf("\b");
                                    if (b != -1) {
                                        buffer.delete(b, b + 1);
                                    }
                                }
                                if (i != -1) {
                                    buffer.replace(i, i + 1, "\t");
                                }
                            }
                            result.append(buffer);
                        }
                    }
                }
            }
        }
    }

    /**
     * For a forward selection the table is looked up at the last offset minus 1, the final
     * character inside the selection. Otherwise the first offset is used: {10, 20} looks at 19,
     * {20, 10} at 20 and {5} at 5.
     */
    public static Table getTableAt(long[] offsets, Document2 wp) {
        return TableUtils.findTableAt(offsets[0] < offsets[offsets.length - 1] ? offsets[offsets.length - 1] - 1 : offsets[0], wp);
    }

}
