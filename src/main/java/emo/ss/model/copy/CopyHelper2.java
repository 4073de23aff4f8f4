package emo.ss.model.copy;

import android.content.Context;

import com.android.java.awt.image.BufferedImage;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.formula.parser.FormulaParser2;
import emo.commonkit.UndoHelper;
import emo.commonkit.image.ImageKit;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.commonkit.media.Media;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.fc.html.ExportContext2;
import emo.fc.html.SheetHtmlWriter;
import emo.graphics.objects.Group;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.main.MainTool;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ss.ctrl.SheetView;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.system.link.pastelink.PasteLinkUtils;

import java.util.Vector;

/**
 * The sheet's clipboard: the range last copied or cut (its ClipItem, whose assistant is the
 * CopyRange of the source), the copy mode the view shows it with (0 none, 1 copy, 2 cut, 3 format
 * painter) and the paste of it into a selection.
 */
public class CopyHelper2 extends CopyHelper {

    /** Set before a paste that may clear the copy state; the caller clears it when still set. */
    public static boolean needClear;

    private static byte copyMode;
    private static boolean copyActive;
    private static boolean cutFlag;
    private static boolean objectMode;
    private static boolean pasteInProgress;
    private static int copyCount;
    private static SpreadsheetBook copyBook;

    // ---- ranges and clip items -----------------------------------------------------------------

    private static SpreadsheetBook findBook(String bookName) {
        DoorsWorkbook workbook = DoorsRegistry.findBook(bookName);
        return workbook == null ? null : workbook.getDocumentInfo();
    }

    /** The area of rowCount by colCount cells at (row, col) of a sheet of the named book. */
    public static CopyRange createRange(String bookName, int sheetId, int row, int col, int rowCount, int colCount) {
        SpreadsheetBook book = findBook(bookName);
        Worksheet sheet = book == null ? null : book.getSheet(sheetId);
        if (sheet == null) {
            return null;
        }
        return new CopyRange(book, sheet, row, col, row + rowCount - 1, col + colCount - 1);
    }

    /** A clip item holding that area as its source. */
    public static ClipItem createClipItem(String bookName, int sheetId, int row, int col, int rowCount, int colCount) {
        ClipItem item = new ClipItem();
        item.setAssistant(createRange(bookName, sheetId, row, col, rowCount, colCount));
        item.setSourceSheetID(sheetId);
        item.setSourceObjectType(0);
        return item;
    }

    /** One part of a multi-range copy (isFormat: of a format-painter copy). */
    public static ClipItem createClip(SpreadsheetBook book, Worksheet sheet, int row, int col, int rowCount, int colCount,
            boolean isFormat) {
        ClipItem item = new ClipItem();
        item.setAssistant(new CopyRange(book, sheet, row, col, row + rowCount - 1, col + colCount - 1));
        item.setSourceSheetID(sheet.getID());
        item.setSourceObjectType(0);
        return item;
    }

    // ---- copy and cut --------------------------------------------------------------------------

    /**
     * Copies the ranges of the sheet: they become the clipboard's content and the view marks
     * them. mode 1 copies the format only (format painter). False when nothing is selected.
     */
    public static boolean copy(SpreadsheetBook book, Worksheet sheet, Vector<BasicRange> ranges, int mode) {
        if (book == null || sheet == null || ranges == null || ranges.isEmpty()) {
            return false;
        }
        ClipItem item = new ClipItem();
        CopyRange range;
        if (ranges.size() == 1) {
            BasicRange r = ranges.get(0);
            range = new CopyRange(book, sheet, r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
        } else {
            range = new CopyRange(book, sheet, new BasicRange[][] {ranges.toArray(new BasicRange[0])}, mode == 1);
        }
        item.setAssistant(range);
        item.setSourceSheetID(sheet.getID());
        item.setSourceObjectType(0);
        item.setCut(cutFlag);
        sharedClipItem = item;
        copyBook = book;
        copyMode = (byte) (cutFlag ? 2 : mode == 1 ? 3 : 1);
        copyActive = true;
        copyCount++;
        // The ranges as an HTML page in the clip folder; the HTML flavour holds its path (ClipboardHelper).
        String html = ClipboardHelper.getClipDir() + "clip.html";
        if (new SheetHtmlWriter().exportSelection(html, sheet, ranges, new ExportContext2(0))) {
            item.setData(ClipItem.HTML_DATAFLAVOR, html);
        }
        item.setDelayFlag(true);
        ClipboardHelper.onItemReady(item);
        sheet.fireEvents(1073741824L);
        return true;
    }

    /** Cuts the view's selection: a copy that the next paste moves. */
    public static boolean cut(SheetView view) {
        Worksheet sheet = view.getActiveSheet();
        if (sheet == null) {
            return false;
        }
        cutFlag = true;
        try {
            return copy(view.getModel(), sheet, sheet.getSelectVector(), 0);
        } finally {
            cutFlag = false;
        }
    }

    /** Copies the view's selection in format-painter mode. */
    public static boolean copyFormat(SpreadsheetBook book) {
        Worksheet sheet = book.getSheet();
        boolean done = sheet != null && copy(book, sheet, sheet.getSelectVector(), 1);
        if (done) {
            UndoHelper.formatPainting = true;
        }
        return done;
    }

    // ---- paste ---------------------------------------------------------------------------------

    /** Pastes the clipboard into the view's selection. */
    public static boolean paste(SheetView view) {
        SpreadsheetBook book = view.getModel();
        Worksheet sheet = view.getActiveSheet();
        if (book == null || sheet == null) {
            return false;
        }
        return paste(book, sheet, book.getSelectID(), sheet.getSelectVector(), -1);
    }

    /** Pastes the clipboard's content at the first selected range of the sheet. */
    public static boolean paste(SpreadsheetBook book, Worksheet sheet, int[] sheetIds, Vector<BasicRange> ranges, int mode) {
        ClipItem item = sharedClipItem != null ? sharedClipItem : ClipboardHelper.getCurrentItem();
        return pasteClip(book, sheet, sheetIds, ranges, item, (byte) mode, null);
    }

    /**
     * Pastes a clip item at the first of the ranges: a cut moves its source there (once), a copy
     * copies it. The paste is one undo step.
     */
    public static boolean pasteClip(SpreadsheetBook book, Worksheet sheet, int[] sheetIds, Vector<BasicRange> ranges,
            ClipItem item, byte mode, Object option) {
        if (item == null || !(item.getAssistant() instanceof CopyRange) || ranges == null || ranges.isEmpty()) {
            return false;
        }
        CopyRange source = (CopyRange) item.getAssistant();
        BasicRange at = ranges.get(0);
        int rows = Math.max(source.rowCount, 1);
        int columns = Math.max(source.columnCount, 1);
        CopyRange target = new CopyRange(book, sheet, at.getStartRow(), at.getStartColumn(),
                at.getStartRow() + rows - 1, at.getStartColumn() + columns - 1);
        String error = target.pastable(mode);
        if (!"CORRECT".equals(error)) {
            return false;
        }
        setPasteInProgress(true);
        try {
            UndoEdit2 edit;
            if (item.isCut()) {
                edit = ECut.buildCutEdit(item, null, target, mode);
                clearCopyState();
            } else {
                edit = RangeCopier2.paste(item, target, false, false, copyMode == 3 ? 1 : 0);
            }
            if (edit != null) {
                UndoHelper.recordEdit(edit, book, "\u7c98\u8d34");
            }
            Vector<BasicRange> pasted = new Vector<>();
            pasted.add(new BasicRange(target.row, target.column, target.row + rows - 1, target.column + columns - 1));
            sheet.setSelectVector(pasted, false);
            sheet.fireEvents(1073741824L);
            return true;
        } finally {
            setPasteInProgress(false);
        }
    }

    /** After a paste or a drop: a cut's source is gone, so its copy state ends. */
    public static void finishPaste() {
        if (copyMode == 2) {
            clearCopyState();
        }
    }

    /**
     * Readies the source range of a clip before an area of it is saved (saveClipData): the range
     * snapshots its used cells and their row and column data once (CopyRange.saveBinder without a
     * binder), so later edits of the sheet do not change what the clip holds.
     */
    public static void prepare(Worksheet sheet, CopyRange range, int startRow, int startCol, int endRow, int endCol) {
        if (sheet == null || range == null || range.isDataSaved()) {
            return;
        }
        range.saveBinder(null);
    }

    /**
     * Saves an area of a sheet into the clip item's data binder, on the binder's sheet of the
     * same id: with withCells its cell values, attributes and merges (SheetRangeCopier's steps),
     * and in any case the shapes lying in it. A caller that has copied the cells already passes
     * false (CopyHelper.pasteSheetRangeToClip).
     */
    public static void saveClipData(Worksheet sheet, ClipItem item, int startRow, int startCol, int endRow, int endCol,
            boolean withCells) {
        DoorsWorkbook binder = item != null ? item.getDataBinder() : null;
        if (sheet == null || binder == null || endRow < startRow || endCol < startCol) {
            return;
        }
        BasicRange range = new BasicRange(startRow, startCol, endRow, endCol);
        if (withCells) {
            SheetRangeCopier.copyCellValues(sheet, range, (Worksheet) binder.getSheetByType(sheet.getID()));
            SheetRangeCopier.copyAttributes(sheet, range, binder);
            SheetRangeCopier.copyMergeRanges(sheet, range, binder);
        }
        SheetRangeCopier.copyShapes(sheet, range, binder);
    }

    /** Copies the cells of a sheet's area into the same area of another sheet. */
    public static void copyRange(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, Worksheet target) {
        SpreadsheetBook book = sheet.getBook();
        CopyRange from = new CopyRange(book, sheet, startRow, startCol, endRow, endCol);
        CopyRange to = new CopyRange(target.getBook(), target, startRow, startCol, endRow, endCol);
        RangeCopier.copyRangeCell(from, to, null);
    }

    /**
     * The borders of a text table kept as a sheet, in TableCopyUtils.setTableBorders' layout: the
     * outer sides from the sheet's own attribute (left fillType, right shadowType, top mode, bottom
     * lineType), the inner lines from its aux sheet's units 203/18-20 (horizontal: titleType) and
     * 203/21-23 (vertical: axisType). Type -1 where a border is absent.
     */
    public static ChartStyle getTableStyle(Worksheet sheet) {
        ChartStyle style = new ChartStyle();
        DCellAttr attr = sheet.getBook().getLibSet().getCellAttrByIndex(sheet.getAttrIndex());
        style.fillType = attr != null && attr.hasLeftB ? attr.lbType : -1;
        style.shadowType = attr != null && attr.hasRightB ? attr.rbType : -1;
        style.mode = attr != null && attr.hasTopB ? attr.tbType : -1;
        style.lineType = attr != null && attr.hasBottomB ? attr.bbType : -1;
        if (attr != null) {
            style.shadowColor = attr.lbColor;
            style.shadowWidth = attr.lbWidth;
            style.textColor = attr.rbColor;
            style.textWidth = attr.rbWidth;
            style.lineColor = attr.tbColor;
            style.lineWidth = attr.tbWidth;
            style.fillColor = attr.bbColor;
            style.fillWidth = attr.bbWidth;
        }
        DoorsSheet aux = sheet.getAuxSheet();
        Object type = aux == null ? null : aux.getDoorsUnit(203, 18);
        Object color = aux == null ? null : aux.getDoorsUnit(203, 19);
        Object width = aux == null ? null : aux.getDoorsUnit(203, 20);
        style.titleType = type instanceof Integer ? (Integer) type : -1;
        style.axisColor = color instanceof Integer ? TableUtils.toColor((Integer) color) : null;
        style.axisWidth = width instanceof Float ? (Float) width : 0.5f;
        type = aux == null ? null : aux.getDoorsUnit(203, 21);
        color = aux == null ? null : aux.getDoorsUnit(203, 22);
        width = aux == null ? null : aux.getDoorsUnit(203, 23);
        style.axisType = type instanceof Integer ? (Integer) type : -1;
        style.legendColor = color instanceof Integer ? TableUtils.toColor((Integer) color) : null;
        style.legendWidth = width instanceof Float ? (Float) width : 0.5f;
        return style;
    }

    /**
     * A chart, OLE or media object (types 3, 14, 9) copied in another window arrives over the
     * system clipboard as the picture that window saved beside its binder file,
     * "<binder without extension>_<object id>.bmp" (the file PGPaste reads for the same types): the
     * copy is a picture shape on aux, with the source's bounds, showing it. Without that file the
     * source object, which the binder holds, is drawn into the picture.
     */
    public static ShapeObject copyShape(EditorController mediator, DoorsSheet aux, ShapeObject shape, String binderFileName) {
        BufferedImage image = null;
        int dot = binderFileName == null ? -1 : binderFileName.lastIndexOf('.');
        if (dot > 0) {
            image = ImageKit.getImage(binderFileName.substring(0, dot) + "_" + shape.getObjectID() + ".bmp", false, null, false);
        }
        if (image == null) {
            image = PasteLinkUtils.renderLinkImage(MainTool.getCanvas(), shape, null, false);
        }
        ShapeObject copy = new SolidObject(aux, 0, 1, null, mediator);
        copy.setXY(shape.getX(), shape.getY());
        copy.setSize(shape.getWidth(), shape.getHeight());
        PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), copy, image, true);
        return copy;
    }

    /**
     * A group copied in another window: its chart, OLE and media children become pictures
     * (copyShape), the others are cloned onto aux; each child gets its own column on aux before the
     * new group is formed.
     */
    public static ShapeObject copyGroup(SheetView view, DoorsSheet aux, DoorsSheet sourceSheet, String binderFileName, Group group) {
        EditorController mediator = view == null ? null : view.getMediator();
        ShapeObject[] children = group.getObjects();
        ShapeObject[] copies = new ShapeObject[children.length];
        for (int k = 0; k < children.length; k++) {
            int type = children[k].getObjectType();
            ShapeObject copy = type == 3 || type == 14 || type == 9
                    ? copyShape(mediator, aux, children[k], binderFileName)
                    : (ShapeObject) children[k].clone(sourceSheet, aux, 536870912, false);
            copy.setColumnNumber(aux.setCellObject(49, copy));
            copies[k] = copy;
        }
        Group copy = new Group(aux, copies.length);
        copy.group(copies, 0);
        return copy;
    }

    /** The stored value of a cell copied out. */
    public static Object getCellValue(Worksheet sheet, int row, int col) {
        return sheet.getCellValue(row, col);
    }

    /** Pasted text read as cell input at the given cell. */
    public static Object parseCellValue(String text, Worksheet sheet, int row, int col) {
        return FormulaParser2.parse(text, sheet, row, col);
    }

    /** A media cell value that is overwritten gives up its content. */
    public static void releaseMedia(Object value) {
        if (value instanceof Media) {
            ((Media) value).clearContent();
        }
    }

    // ---- state ---------------------------------------------------------------------------------

    /** Ends the copy (or cut): the clipboard keeps its content but the view no longer marks it. */
    public static void clearCopyState() {
        SpreadsheetBook book = copyBook;
        copyMode = 0;
        copyActive = false;
        objectMode = false;
        sharedClipItem = null;
        copyBook = null;
        if (book != null && book.getSheet() != null) {
            book.getSheet().fireEvents(1073741824L);
        }
    }

    /** Ends the copy state when it belongs to the book. */
    public static void clearCopyState(SpreadsheetBook book) {
        if (copyBook == null || copyBook == book) {
            clearCopyState();
        }
        clearFormatPainter();
    }

    /** Ends the copy state and empties the clipboard. */
    public static void clearClipboard() {
        clearCopyState();
        ClipboardHelper.itemStale = true;
        ClipboardHelper.clearCurrentItem();
    }

    public static void clearFormatPainter() {
        if (copyMode == 3) {
            clearCopyState();
        }
        UndoHelper.formatPainting = false;
    }

    /** Repaints the copy mark after the copied cells changed. */
    public static void refresh() {
        SpreadsheetBook book = copyBook;
        if (copyActive && book != null && book.getSheet() != null) {
            book.getSheet().fireEvents(1073741824L);
        }
    }

    public static byte getCopyMode() {
        return copyMode;
    }

    public static void setCopyMode(byte mode) {
        copyMode = mode;
    }

    public static boolean isCopyActive() {
        return copyActive;
    }

    public static void setCopyActive(boolean active) {
        copyActive = active;
    }

    public static void setCutFlag(boolean cut) {
        cutFlag = cut;
    }

    /** Drawing objects, not cells, were copied last. */
    public static void setObjectMode(boolean mode) {
        objectMode = mode;
    }

    public static boolean isObjectMode() {
        return objectMode;
    }

    public static void setPasteInProgress(boolean inProgress) {
        pasteInProgress = inProgress;
    }

    public static boolean isPasteInProgress() {
        return pasteInProgress;
    }

    /** How many copies were made while the copy state lasted. */
    public static int getCopyCount() {
        return copyMode == 0 ? 0 : copyCount;
    }

    /** A copied picture (or chart) travels with the clip item as its image. */
    public static void addPicture(Object image, ClipItem item, int objectId, int sheetId) {
        if (image != null && item != null) {
            item.setData(ClipItem.IMAGE_DATAFLAVOR, image);
        }
    }

    /** Whether the clipboard holds content for the given kind of target. */
    public static boolean hasClipContent(Context context, int type) {
        return ClipboardHelper.hasClipContent();
    }
}
