/*
 * Keeps a book's change-tracking log: each ChangeRecord is stored in row 20 of doors sheet 0 at
 * its serial number (slots from 1, with slot 0 holding a closing text with the current date and
 * time), while cells carry the serial of their record in ext attribute 16249, and the author list
 * and filter settings sit in rows 2 and 1 of doors sheet 600010. The record* and addTrack* methods
 * check a record, cap the log at serial 1024, give it a first comment, paint row and column
 * headers for visible changes and store it. When cells, ranges or sheets move, shiftTrackRanges
 * and moveTrackRanges rewrite stored first ranges, and refreshAllHeaders repaints headers from the
 * whole log. createHistorySheet, commentAt and describeChange turn records into a table or text,
 * and mergeTracks pushes tracked cells into another book. The nested undoable edits remove and
 * re-store records by serial, sharing the static fields warnedTooMany, trackCount and adjusting
 * with the outer methods.
 */
package emo.ss.model;

import com.android.java.awt.Color;

import emo.chart.model.ApplicationChart;
import emo.commonkit.CellFactory;
import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.media.Media;
import emo.commonkit.number.TextUtil;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ss.model.data.AutoFilterData;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.resource.object.TrackChangeConstantsObj;
import emo.simpletext.model.ComposeElement;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.copy.CopyRange;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.copy.ECut;
import emo.ss.model.copy.SheetCopier;
import emo.ss.model.data.SortCondition;
import emo.ss.model.data.TrackObject;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.pastelink.LinkShifter;
import emo.spreadsheet.Sheet;
import emo.ss1.rowview.PositionIterator;
import emo.ss.filter.RangeOps;
import app.calc.function.DateFunctions;
import app.calc.function.FormulaText;
import app.calc.function.FormulaUtil;
import app.util.AwManager;
import app.ui.labels.HistoryLabels;

import java.util.Vector;

public final class TrackOperate {
    /**
     * Set once the over-1024 warning has been shown, so later overflows stay silent;
     * recordTrackChange, recordValueChange and addTrackSilently also refuse every record while it
     * is true. recordCellRange, recordSheetRange, clearTracks and the edit builders reset it to
     * false.
     */
    public static boolean warnedTooMany;
    /**
     * Incremented by addTrackRecord, recordTrackChange and recordValueChange, but not by
     * addTrackSilently or addTrackForAuthor. The edit builders hand it to CutTrackEdit, which
     * takes that many trailing slots of the log, and then zero it, so it must count only the
     * records stored since the last reset.
     */
    public static int trackCount;
    /**
     * Paint used by applyHeaderColors for the headers of visible changes, set in the static block;
     * resetHeaderColors paints black instead.
     */
    private static final Color headerColor;
    /**
     * True only while TrackEdit.undo runs; it makes shiftTrackRanges and moveTrackRanges reuse
     * each record's stored adjust flag instead of recomputing it from the current position, so
     * records keep the flag set by the last pass that ran without it.
     */
    public static boolean adjusting;

    /**
     * Moves cell-change records within one sheet after the block of rowCount x colCount cells at
     * (row, col) moves to (delta, deltaColumn). The scan walks serials from 1 and stops at the
     * first empty slot; records of other kinds are left alone. Headers are repainted from the
     * whole log at the end, since ranges may have changed.
     */
    public static void shiftTrackRanges(SpreadsheetBook book, int row, int col, int rowCount, int colCount, int delta, int deltaColumn) {
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        // Inclusive block: row 3 with rowCount 2 and col 1 with colCount 3 gives rows 3..4 and
        // columns 1..3.
        BasicRange changeRange = new BasicRange(row, col, rowCount + row - 1, colCount + col - 1);
        int index = 1;
        ChangeRecord track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index);
        while (track != null) {
            String adjustFlag;
            BasicRange firstRange;
            if (track.getChangeDescription().equals(HistoryLabels.cellChange)) {
                firstRange = track.getFirstRange();
                // Flag "1" marks a record with a corner of its first range inside the block, "2"
                // any other; the flag is stored on the record so a later adjusting pass reads it
                // back instead of testing the range again.
                if (TrackOperate.adjusting) {
                    adjustFlag = track.getAdjustFlag();
                } else if (TrackOperate.rangesOverlap(firstRange, changeRange)) {
                    adjustFlag = "1";
                    track.setAdjustFlag("1");
                } else {
                    adjustFlag = "2";
                    track.setAdjustFlag("2");
                }
                // Only records with a corner in the block are rewritten, and each is reduced to
                // the single cell at its start, whatever its earlier size.
                if (firstRange != null && TrackOperate.rangesOverlap(firstRange, changeRange)) {
                    int r = firstRange.getStartRow();
                    int c = firstRange.getStartColumn();
                    if (adjustFlag.equals("1")) {
                        // Translate by the block's offset: with the block at row 3, col 2 moved to
                        // delta 10, deltaColumn 2, a record starting at (4, 2) becomes (11, 2).
                        r = r + delta - row;
                        c = c + deltaColumn - col;
                        firstRange = new BasicRange(r, c, r, c);
                        track.setFirstRange(firstRange);
                    } else if (adjustFlag.equals("2")) {
                        // Reached only under adjusting, when the stored flag is "2" but the range
                        // now overlaps the block; the record stays at its start cell.
                        firstRange = new BasicRange(r, c, r, c);
                        track.setFirstRange(firstRange);
                    }
                }
            }
            ++index;
            track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index);
        }
        TrackOperate.refreshAllHeaders(book);
    }

    /**
     * Same walk as shiftTrackRanges, but it also rewrites the record's sheet id: flag "1" records
     * are translated by (delta - row, deltaColumn - col) and given sheetId, flag "2" records keep
     * their start cell and get targetSheetId. The records' sheet ids are not compared with either
     * argument, so a record on any sheet whose range lies in the block is affected.
     */
    public static void moveTrackRanges(SpreadsheetBook book, int sheetId, int targetSheetId, int row, int col, int rowCount, int colCount, int delta, int deltaColumn) {
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        BasicRange changeRange = new BasicRange(row, col, row + rowCount - 1, col + colCount - 1);
        int index = 1;
        ChangeRecord track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index);
        while (track != null) {
            String adjustFlag;
            BasicRange firstRange;
            if (track.getChangeDescription().equals(HistoryLabels.cellChange)) {
                firstRange = track.getFirstRange();
                if (TrackOperate.adjusting) {
                    adjustFlag = track.getAdjustFlag();
                } else if (TrackOperate.rangesOverlap(firstRange, changeRange)) {
                    adjustFlag = "1";
                    track.setAdjustFlag("1");
                } else {
                    adjustFlag = "2";
                    track.setAdjustFlag("2");
                }
                // The move test uses rangesIntersect while the flag comes from rangesOverlap, so a
                // record that crosses the block without a corner inside it, such as a wide range
                // spanning it, gets flag "2": it is collapsed to its start cell and given
                // targetSheetId without being translated.
                if (firstRange != null && TrackOperate.rangesIntersect(firstRange, changeRange)) {
                    int r = firstRange.getStartRow();
                    int c = firstRange.getStartColumn();
                    if (adjustFlag.equals("1")) {
                        r = r + delta - row;
                        c = c + deltaColumn - col;
                        track.setFirstRange(new BasicRange(r, c, r, c));
                        track.setSheetId(sheetId);
                    } else if (adjustFlag.equals("2")) {
                        track.setFirstRange(new BasicRange(r, c, r, c));
                        track.setSheetId(targetSheetId);
                    }
                }
            }
            ++index;
            track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index);
        }
        TrackOperate.refreshAllHeaders(book);
    }

    /**
     * Follows cells inserted into the area [beginRow..endRow] x [beginColumn..endColumn] of sheet
     * sheetId with the cell-change records there: style 0 shifts the cells right of the area by
     * its width, any other style shifts the cells below it by its height (the two ways an
     * inserted block pushes cells). The records of the pushed band move with moveTrackRanges.
     */
    public static void moveTrackArea(SpreadsheetBook book, int sheetId, int beginColumn, int beginRow, int endColumn, int endRow, int style) {
        Worksheet sheet = book.getSheet(sheetId);
        if (sheet == null || endRow < beginRow || endColumn < beginColumn) {
            return;
        }
        if (style == 0) {
            // Style 0: the band from beginColumn to the sheet's last column (or endColumn if
            // larger), on rows beginRow..endRow, moves right by the area's width. Area rows 5..6,
            // columns 2..3 with getMaxColumn 10 gives a band of columns 2..10 and a delta column
            // of 4, so records move 4 - 2 = 2 columns right.
            int colCount = Math.max(sheet.getMaxColumn(), endColumn) - beginColumn + 1;
            moveTrackRanges(book, sheetId, sheetId, beginRow, beginColumn, endRow - beginRow + 1, colCount,
                    beginRow, endColumn + 1);
        } else {
            // Other styles: the band from beginRow to the last row, on columns
            // beginColumn..endColumn, moves down by the area's height; rows 5..6 with getMaxRow 20
            // gives 16 rows and delta row 7, a shift of 2 rows.
            int rowCount = Math.max(sheet.getMaxRow(), endRow) - beginRow + 1;
            moveTrackRanges(book, sheetId, sheetId, beginRow, beginColumn, rowCount, endColumn - beginColumn + 1,
                    endRow + 1, beginColumn);
        }
    }

    /**
     * Drops the book's history sheet with UndoHelper.skipRangeEdits held true for the call and
     * cleared after it. Every record-adding method except addTrackRecord calls this first, so a
     * shown history table is dropped before those methods change the log.
     */
    public static void removeHistory(SpreadsheetBook book) {
        UndoHelper.skipRangeEdits = true;
        book.removeHistorySheet();
        UndoHelper.skipRangeEdits = false;
    }

    /**
     * Exact, case-sensitive comparison of the record's author with the given name.
     */
    private static boolean isAuthorEqual(ChangeRecord track, String pickName) {
        if (track.getAuthor().equals(pickName)) {
            return true;
        }
        return false;
    }

    /**
     * cRestore 0 or 1 accepts only unreviewed records; any other value rejects every record.
     * authorFilter 0 means any author, 1 everyone but the current user, and n ≥ 2 the author stored
     * at list position n - 1. A null range array matches every record; otherwise the record must
     * be on sheet sid with a range hitting one of them.
     */
    public static boolean matchesSheetRanges(SpreadsheetBook book, ChangeRecord track, int sid, int cRestore, int authorFilter, BasicRange[] range) {
        boolean isReviewed;
        boolean isValidAuthor = false;
        boolean isInRange = false;
        boolean isSheetInAuthor = false;
        isReviewed = (cRestore == 0 || cRestore == 1) && !track.isReviewedFlag();
        if (authorFilter == 0) {
            isValidAuthor = true;
        } else if (authorFilter == 1) {
            isValidAuthor = !track.getAuthor().equals(SheetOptions.getUserDisplayName());
        } else {
            // Author names sit from slot 1 of row 2, so filter 2 reads slot 1 and filter 3 reads
            // slot 2, the second name ever registered.
            Object authorObj = book.getDoorsUnit(600010, 2, authorFilter - 1);
            isValidAuthor = TrackOperate.isAuthorEqual(track, authorObj != null ? (String)authorObj : "");
        }
        if (range == null ? true : (range != null && track.getSheetId() == sid ? TrackOperate.intersectsAny(track, range) : false)) {
            isInRange = true;
        }
        if (isReviewed && isValidAuthor && isInRange) {
            isSheetInAuthor = true;
        }
        return isSheetInAuthor;
    }

    /**
     * Marks each listed record as reviewed and accepted, then stamps the serial of the list's last
     * record into ext attribute 16249 of every cell of that record's first range (on its sheet)
     * and second range (on its second sheet). Cells under the other records keep their stamps. A
     * null or empty list changes nothing.
     */
    public static void markVectorAccepted(Vector list, SpreadsheetBook book) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); ++i) {
            ChangeRecord track = (ChangeRecord)list.get(i);
            track.setReviewedFlag(true);
            track.setAcceptFlag(true);
        }
        // Only the last element is used for stamping, so list order decides which serial the cells
        // show; a list from collectRelatedTracks is sorted ascending, so its last entry has the
        // highest serial.
        ChangeRecord track = (ChangeRecord)list.get(list.size() - 1);
        BasicRange firstRange = track.getFirstRange();
        BasicRange secondRange = track.getSecondRange();
        if (firstRange != null) {
            int r1 = firstRange.getStartRow();
            int c1 = firstRange.getStartColumn();
            int r2 = firstRange.getEndRow();
            int c2 = firstRange.getEndColumn();
            Worksheet sheet = book.getSheet(track.getSheetId());
            int pos = track.getSerialNum();
            if (sheet != null) {
                for (int i = r1; i <= r2; ++i) {
                    for (int j = c1; j <= c2; ++j) {
                        sheet.setExtAttrIndex(i, j, 16249, pos);
                    }
                }
            }
        }
        if (secondRange != null) {
            int r1 = secondRange.getStartRow();
            int c1 = secondRange.getStartColumn();
            int r2 = secondRange.getEndRow();
            int c2 = secondRange.getEndColumn();
            Worksheet sheet = book.getSheet(track.getSecondSheetId());
            int pos = track.getSerialNum();
            if (sheet != null) {
                for (int i = r1; i <= r2; ++i) {
                    for (int j = c1; j <= c2; ++j) {
                        sheet.setExtAttrIndex(i, j, 16249, pos);
                    }
                }
            }
        }
    }

    /**
     * Paints black every header any stored record touches, without repainting visible changes
     * afterwards; clearTracks calls it before the log row is disposed, because the records' ranges
     * are what say which headers to reset.
     */
    public static void refreshHeaderColors(SpreadsheetBook book) {
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        if (hiddenSheet == null) {
            return;
        }
        int i = 1;
        ChangeRecord track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, i);
        while (track != null) {
            TrackOperate.resetHeaderColors(book, track);
            ++i;
            track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, i);
        }
    }

    /**
     * Appends a record without most checks of recordTrackChange: it does not remove the history
     * sheet, test warnedTooMany up front or check whether the change is effective, and it
     * registers the current user, not the record's author, in the author list with its own loop.
     * Records on a sheet id of 100000 or above are dropped.
     */
    public static void addTrackRecord(SpreadsheetBook book, ChangeRecord track) {
        if (!TrackOperate.isSheetIdValid(track)) {
            return;
        }
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        DoorsSheet doorsSheet = book.getDoorsSheet(600010);
        String authorString = SheetOptions.getUserDisplayName();
        int index = 1;
        Object s = doorsSheet.getDoorsUnit(2, index);
        boolean isSame = true;
        // Scans author slots from 1; isSame stays true only when the user's name is absent, and
        // index then points at the first empty slot, where the name is appended.
        while (s != null) {
            if (((String)s).equals(authorString)) {
                isSame = false;
                break;
            }
            ++index;
            s = doorsSheet.getDoorsUnit(2, index);
        }
        if (isSame) {
            book.setDoorsUnit(600010, 2, index, authorString);
        }
        // The next serial is the row's data length, so records go after the highest used slot; an
        // empty row gives 0, bumped to 1 because slot 0 holds the closing text written below.
        if ((index = hiddenSheet.getRowDataLength(20)) == 0) {
            ++index;
        }
        // More than 1024 means the log is full: the warning is shown once and the record is
        // neither numbered nor stored. warnedTooMany keeps later calls quiet until something
        // resets it.
        if (index > 1024) {
            if (!warnedTooMany) {
                AwManager.showErrorKey("w10375");
                warnedTooMany = true;
            }
            return;
        }
        // The first comment is the same header buildCommentText starts with: author, the comma
        // label, date, a space, time, then a colon and two spaces.
        track.setFirstComment(track.getAuthor() + HistoryLabels.comma + track.getDate() + ' ' + track.getTime() + ":  ");
        track.getSecondSheetId();
        // Headers are painted only when the record passes the book's display filter; records that
        // fail it are still stored.
        if (TrackOperate.isVisibleChange(track, book)) {
            TrackOperate.applyHeaderColors(book, track);
        }
        track.setSerialNum(index);
        hiddenSheet.setDoorsUnit(20, index, track);
        // Slot 0 is rewritten on every append with the closing labels around the current date and
        // time; createHistorySheet prints it below its table.
        hiddenSheet.setDoorsUnit(20, 0, HistoryLabels.endString1 + TrackOperate.currentDateText() + HistoryLabels.endString2 + TrackOperate.currentTimeText() + HistoryLabels.endString3 + HistoryLabels.dot);
        ++trackCount;
    }

    /**
     * Undoes the header paint of one record by setting to black each row header r1..r2 and column
     * header c1..c2 of its first range on its sheet, and of its second range on the second sheet.
     * Sheet-move records and records whose first sheet is gone are skipped. There is no whole-row
     * or whole-column exemption here, so a range over rows 0..0xFFFF visits 65536 row headers.
     */
    public static void resetHeaderColors(SpreadsheetBook book, ChangeRecord track) {
        if (track.getChangeDescription().equals(HistoryLabels.sheetMove)) {
            return;
        }
        int first = track.getSheetId();
        BasicRange firstRange = track.getFirstRange();
        BasicRange secondRange = track.getSecondRange();
        Worksheet firstSheet = book.getSheet(first);
        if (firstSheet == null) {
            return;
        }
        Color black = Color.black;
        if (firstRange != null) {
            int r1 = firstRange.getStartRow();
            int c1 = firstRange.getStartColumn();
            int r2 = firstRange.getEndRow();
            int c2 = firstRange.getEndColumn();
            for (int i = r1; i <= r2; ++i) {
                // Headers already black are skipped, so only headers that need a change are
                // written.
                if (firstSheet.getRowHeaderForeGround(i).equals(black)) continue;
                firstSheet.setRowHeaderForeGround(i, black);
            }
            for (int i = c1; i <= c2; ++i) {
                if (firstSheet.getColumnHeaderForeGround(i).equals(black)) continue;
                firstSheet.setColumnHeaderForeGround(i, black);
            }
        }
        Worksheet sheet = firstSheet;
        if (secondRange != null) {
            // A second sheet id of -1 means the second range lies on the first sheet.
            if (track.getSecondSheetId() != -1) {
                sheet = book.getSheet(track.getSecondSheetId());
            }
            int r1 = secondRange.getStartRow();
            int c1 = secondRange.getStartColumn();
            int r2 = secondRange.getEndRow();
            int c2 = secondRange.getEndColumn();
            for (int i = r1; i <= r2; ++i) {
                if (sheet.getRowHeaderForeGround(i).equals(black)) continue;
                sheet.setRowHeaderForeGround(i, black);
            }
            for (int i = c1; i <= c2; ++i) {
                if (sheet.getColumnHeaderForeGround(i).equals(black)) continue;
                sheet.setColumnHeaderForeGround(i, black);
            }
        }
    }

    /**
     * Paints headerColor on the headers of a record's ranges, with the same sheet choice as
     * resetHeaderColors; the local named black holds headerColor. Rows are skipped when a range
     * spans rows 0..0xFFFF and columns when it spans columns 0..0x3FFF: a range of rows 0..0xFFFF
     * and column 3 paints only column header 3, not every row header.
     */
    public static void applyHeaderColors(SpreadsheetBook book, ChangeRecord track) {
        if (track.getChangeDescription().equals(HistoryLabels.sheetMove)) {
            return;
        }
        int first = track.getSheetId();
        BasicRange firstRange = track.getFirstRange();
        BasicRange secondRange = track.getSecondRange();
        Worksheet firstSheet = book.getSheet(first);
        if (firstSheet == null) {
            return;
        }
        Color black = headerColor;
        if (firstRange != null) {
            int r1 = firstRange.getStartRow();
            int c1 = firstRange.getStartColumn();
            int r2 = firstRange.getEndRow();
            int c2 = firstRange.getEndColumn();
            if (!(r1 == 0 && r2 == 0xFFFF)) {
                for (int i = r1; i <= r2; ++i) {
                    if (firstSheet.getRowHeaderForeGround(i).equals(black)) continue;
                    firstSheet.setRowHeaderForeGround(i, black);
                }
            }
            if (!(c1 == 0 && c2 == 0x3FFF)) {
                for (int i = c1; i <= c2; ++i) {
                    if (firstSheet.getColumnHeaderForeGround(i).equals(black)) continue;
                    firstSheet.setColumnHeaderForeGround(i, black);
                }
            }
        }
        Worksheet sheet = firstSheet;
        if (secondRange != null) {
            if (track.getSecondSheetId() != -1) {
                sheet = book.getSheet(track.getSecondSheetId());
            }
            int r1 = secondRange.getStartRow();
            int c1 = secondRange.getStartColumn();
            int r2 = secondRange.getEndRow();
            int c2 = secondRange.getEndColumn();
            if (!(r1 == 0 && r2 == 0xFFFF)) {
                for (int i = r1; i <= r2; ++i) {
                    if (sheet.getRowHeaderForeGround(i).equals(black)) continue;
                    sheet.setRowHeaderForeGround(i, black);
                }
            }
            if (!(c1 == 0 && c2 == 0x3FFF)) {
                for (int i = c1; i <= c2; ++i) {
                    if (sheet.getColumnHeaderForeGround(i).equals(black)) continue;
                    sheet.setColumnHeaderForeGround(i, black);
                }
            }
        }
    }

    /**
     * Appends authorString at the first empty slot of row 2 in doors sheet 600010 unless an equal
     * name is already there, so each name is listed once and keeps the slot it first got;
     * authorColor and the author filters depend on those slot positions.
     */
    public static void addAuthor(SpreadsheetBook book, String authorString) {
        DoorsSheet hiddenSheet = book.getDoorsSheet(600010);
        int index = 1;
        Object author = hiddenSheet.getDoorsUnit(2, index);
        while (author != null) {
            if (authorString.equals(author)) {
                break;
            }
            ++index;
            author = hiddenSheet.getDoorsUnit(2, index);
        }
        if (author == null) {
            hiddenSheet.setDoorsUnit(2, index, authorString);
        }
    }

    /**
     * Writes a rowCount x colCount block of serial stamps into ext attribute 16249, with num[i][j]
     * landing on cell (row + i, column + j) of the view info's sheet; num must be at least that
     * large. It is the write side of getExtAttrValues, so stamps read from one block can be placed
     * on another.
     */
    public static void setExtAttrValues(SheetViewInfo wInfo, int[][] num, int rowCount, int colCount) {
        Worksheet wSheet = wInfo.getSheet();
        int r = wInfo.getRow();
        int c = wInfo.getColumn();
        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < colCount; ++j) {
                wSheet.setExtAttrIndex(i + r, j + c, 16249, num[i][j]);
            }
        }
    }

    /**
     * Repaints headers only while RangeOps.isSharingActive reports the book as active.
     */
    public static void refreshIfCompleted(SpreadsheetBook book) {
        if (RangeOps.isSharingActive(book)) {
            TrackOperate.refreshAllHeaders(book);
        }
    }

    /**
     * Rebuilds the history sheet from the log. A first pass looks for any record passing
     * isUnfilteredTrack; if none does, the history flag at slot 5 of row 1 in doors sheet 600010
     * is cleared through the active registry workbook, a message is shown and no sheet is added.
     * Otherwise a second pass writes one row per passing record under a header row, an auto filter
     * is set over columns 0..8, the closing text goes below the table, and the new sheet is
     * activated.
     */
    public static void createHistorySheet(SpreadsheetBook book) {
        TrackOperate.removeHistory(book);
        // Boxed 0, passed three times to the AutoFilterData constructor.
        Integer intOBJ = 0;
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        if (hiddenSheet == null) {
            return;
        }
        int index = 1;
        ChangeRecord track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index);
        boolean contains = false;
        while (track != null) {
            if (TrackOperate.isUnfilteredTrack(book, track)) {
                contains = true;
                break;
            }
            ++index;
            track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index);
        }
        if (!contains) {
            DoorsRegistry.getActive().setDoorsUnit(600010, 1, 5, Boolean.FALSE);
            AwManager.showErrorKey("w10283");
            return;
        }
        // addHistorySheet may give null, and then nothing is written.
        Worksheet historySheet = book.addHistorySheet();
        if (historySheet == null) {
            return;
        }
        // the sheet name text is kept from row to row
        String moveName = "";
        // Row 0 holds the headers for columns 0..8. outputRow is the next row, starting at 1.
        historySheet.setProtect("", 2075);
        historySheet.setCell(0, 1, CellFactory.createCell(HistoryLabels.date));
        historySheet.setCell(0, 2, CellFactory.createCell(HistoryLabels.time));
        historySheet.setCell(0, 3, CellFactory.createCell(HistoryLabels.author));
        historySheet.setCell(0, 4, CellFactory.createCell(HistoryLabels.change));
        historySheet.setCell(0, 5, CellFactory.createCell(HistoryLabels.sheet));
        historySheet.setCell(0, 6, CellFactory.createCell(HistoryLabels.range));
        historySheet.setCell(0, 7, CellFactory.createCell(HistoryLabels.newValue));
        historySheet.setCell(0, 8, CellFactory.createCell(HistoryLabels.oldValue));
        // Header style of blue, 14 point, bold and wrapped text, applied as a row format to row 0
        // and as the attribute of the action-number cell at column 0.
        DCellAttr attr = new DCellAttr();
        attr.hasFGround = true;
        attr.fontColor = Color.blue;
        attr.size = 14.0f;
        attr.setBold(true);
        attr.isWrap = true;
        historySheet.addRowFormat(0, attr);
        historySheet.setCell(0, 0, CellFactory.createCell(HistoryLabels.actionNumber, book.getLibSet().getAttrIndex(attr)));
        // The second pass restarts at serial 1; outputRow counts only the records written, so rows
        // stay packed when records are filtered out.
        track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index = 1);
        int outputRow = 1;
        while (track != null) {
            if (TrackOperate.isUnfilteredTrack(book, track)) {
                historySheet.setCell(outputRow, 0, CellFactory.createCell(ColorUtil.toText(track.getSerialNum())));
                historySheet.setCell(outputRow, 1, CellFactory.createCell(track.getDate()));
                historySheet.setCell(outputRow, 2, CellFactory.createCell(track.getTime()));
                historySheet.setCell(outputRow, 3, CellFactory.createCell(track.getAuthor()));
                historySheet.setCell(outputRow, 4, CellFactory.createCell(track.getChangeDescription()));
                int firstSheetId = track.getSheetId();
                int secondSheetId = track.getSecondSheetId();
                // Column 5 shows the first sheet's name, then for a two-sheet record the separator
                // and the second sheet's name, e.g. "Sheet1", separator, "Sheet2".
                if (firstSheetId != -1 && book.getSheet(firstSheetId) != null) {
                    moveName = book.getSheet(firstSheetId).getName();
                }
                if (secondSheetId != -1 && book.getSheet(secondSheetId) != null) {
                    moveName = (moveName + TextUtil.separator()).concat(book.getSheet(secondSheetId).getName());
                }
                historySheet.setCell(outputRow, 5, CellFactory.createCell(moveName));
                historySheet.setCell(outputRow, 6, CellFactory.createCell(track.getRangeDescription()));
                Object newValue = track.getNewValue();
                CellModel newCell;
                // Column 7: a non-move record whose new text is not an embedded object gets its
                // value written when it is not a cell change, or when it is a cell change whose
                // new value is non-null and not an Integer, Long or Double; formulas become text
                // relative to the first range's start. Numeric values otherwise become numeric
                // cells, and every other case falls back to the record's new string, so a null
                // cell-change value shows as its text form.
                if (!TrackOperate.isMoveChange(track) && !TrackOperate.isEmbeddedObject(track.getNewString()) && (!track.getChangeDescription().equals(HistoryLabels.cellChange) || newValue != null && !(newValue instanceof Integer) && !(newValue instanceof Long) && !(newValue instanceof Double))) {
                    if (!(newValue instanceof SheetFormula)) {
                        newCell = CellFactory.createCell(track.getNewValue());
                    } else {
                        int startRow = track.getFirstRange().getStartRow();
                        int startColumn = track.getFirstRange().getStartColumn();
                        newCell = CellFactory.createCell(FormulaText.formulaToText((SheetFormula)newValue, book.getSheet(firstSheetId), startRow, startColumn));
                    }
                } else if (newValue instanceof Integer || newValue instanceof Long || newValue instanceof Double) {
                    newCell = CellFactory.createCell(newValue);
                } else {
                    newCell = CellFactory.createCell(track.getNewString());
                }
                historySheet.setCell(outputRow, 7, newCell);
                Object oldValue = track.getOldValue();
                // Column 8 makes the same choice for the old value, but tests the old value itself
                // for an embedded object, so an old picture, media item or formula is shown
                // through getOldString.
                if (!TrackOperate.isMoveChange(track) && !TrackOperate.isEmbeddedObject(track.getOldValue()) && (!track.getChangeDescription().equals(HistoryLabels.cellChange) || oldValue != null && !(oldValue instanceof Integer) && !(oldValue instanceof Long) && !(oldValue instanceof Double))) {
                    if (oldValue instanceof SheetFormula) {
                        int startRow = track.getFirstRange().getStartRow();
                        int startColumn = track.getFirstRange().getStartColumn();
                        historySheet.setCell(outputRow, 8, CellFactory.createCell(FormulaText.formulaToText((SheetFormula)oldValue, book.getSheet(firstSheetId), startRow, startColumn)));
                    } else {
                        historySheet.setCell(outputRow, 8, CellFactory.createCell(track.getOldValue()));
                    }
                } else {
                    historySheet.setCell(outputRow, 8, !(oldValue instanceof Integer) && !(oldValue instanceof Long) && !(oldValue instanceof Double) ? CellFactory.createCell(track.getOldString()) : CellFactory.createCell(oldValue));
                }
                ++outputRow;
            }
            ++index;
            track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index);
        }
        // Nine default sort conditions and zero order entries, one for each of columns 0..8, with
        // 8 passed as the last filtered column.
        SortCondition[] condition = new SortCondition[9];
        int[] columnOrder = new int[9];
        for (int i = 0; i < 9; ++i) {
            condition[i] = new SortCondition();
            columnOrder[i] = 0;
        }
        ((Sheet)historySheet).setAutoFilterData((AutoFilterData)ClassFactory.newInstance("emo.ss.model.data.AutoFilterData", intOBJ, intOBJ, intOBJ, 8, columnOrder, condition));
        // outputRow is one past the last entry, so + 1 leaves a blank row before the closing text
        // from slot 0.
        historySheet.setCellValue(outputRow + 1, 0, hiddenSheet.getDoorsUnit(20, 0));
        historySheet.configColumnWidth(3, 0, 8, 65535);
        // After the configColumnWidth call, each of columns 3..8 gets 16 units added to its
        // current width.
        for (int i = 3; i <= 8; ++i) {
            historySheet.setColumnWidth(i, historySheet.getColumnWidth(i) + 16, false);
        }
        // The new sheet becomes the active sheet of the application's active table.
        MainApp.getInstance().getActiveTable().setActiveSheet(historySheet.getID());
    }

    /**
     * True only when the history flag (slot 5 of row 1 in doors sheet 600010) is TRUE and the
     * record passes the shared filter; a missing flag counts as false, and createHistorySheet then
     * finds no record.
     */
    private static boolean isUnfilteredTrack(SpreadsheetBook book, ChangeRecord track) {
        Boolean filter = (Boolean)book.getDoorsUnit(600010, 1, 5);
        boolean filterFlag = filter != null ? filter : false;
        if (filterFlag && TrackOperate.passesFilter(track, book)) {
            return true;
        }
        return false;
    }

    /**
     * Applies the filter stored in row 1 of doors sheet 600010: a mode at slot 8, an author
     * position at slot 9 and ranges at slot 10, with a sheet id at slot 13 read by matchesRanges.
     * All three tests must pass.
     */
    private static boolean passesFilter(ChangeRecord track, SpreadsheetBook book) {
        int whoPos;
        Object modeObj = book.getDoorsUnit(600010, 1, 8);
        int mode = modeObj instanceof Integer ? (Integer)modeObj : -1;
        boolean kind = false;
        // Mode 0 passes every record except one that is reviewed and not accepted; mode 1 passes
        // all; any other mode, or a missing or non-Integer slot read as -1, leaves kind false so
        // no record passes.
        switch (mode) {
            case 0: {
                if (track.isReviewedFlag() && !track.isAcceptFlag()) break;
                kind = true;
                break;
            }
            case 1: {
                kind = true;
            }
        }
        Object objWho = book.getDoorsUnit(600010, 1, 9);
        whoPos = objWho != null ? (Integer)objWho : 0;
        // Position 0 or missing selects WHOOBJ[0], which passes every author; 1 selects WHOOBJ[1],
        // which passes records not by the current user; n above 1 reads author slot n - 1, falling
        // back to WHOOBJ[0] when that slot is empty. A stored author whose name equals one of the
        // WHOOBJ strings is therefore handled as that entry.
        String who = TrackChangeConstantsObj.WHOOBJ[0];
        if (whoPos == 1) {
            who = TrackChangeConstantsObj.WHOOBJ[1];
        } else if (whoPos > 1) {
            Object authObj = book.getDoorsUnit(600010, 2, whoPos - 1);
            who = authObj != null ? (String)authObj : TrackChangeConstantsObj.WHOOBJ[0];
        }
        boolean author = true;
        if (who.equals(TrackChangeConstantsObj.WHOOBJ[0])) {
            author = true;
        } else if (who.equals(TrackChangeConstantsObj.WHOOBJ[1])) {
            String myName = SheetOptions.getUserDisplayName();
            author = !track.getAuthor().equals(myName);
        } else {
            author = TrackOperate.isAuthorEqual(track, who);
        }
        Object rangesObj = book.getDoorsUnit(600010, 1, 10);
        BasicRange[] ranges1 = (BasicRange[])rangesObj;
        boolean rangeFlag = true;
        // A null or empty range list sets no range limit.
        if (ranges1 != null && ranges1.length != 0) {
            rangeFlag = TrackOperate.matchesRanges(track, ranges1, book);
        }
        if (kind && author && rangeFlag) {
            return true;
        }
        return false;
    }

    /**
     * True when the show-in-workbook flag (slot 6 of row 1 in doors sheet 600010) is TRUE, the
     * record passes passesFilter and it is not rejected. It gates header painting, redo repainting
     * and the cell comments built by commentAt.
     */
    public static boolean isVisibleChange(ChangeRecord track, SpreadsheetBook book) {
        Boolean filter = (Boolean)book.getDoorsUnit(600010, 1, 6);
        boolean showInBook = filter != null ? filter : false;
        if (showInBook && TrackOperate.passesFilter(track, book) && !track.isRejectFlag()) {
            return true;
        }
        return false;
    }

    /**
     * Tests a record against the area r1..r2 x c1..c2 and then applies the same checks as
     * isVisibleChange. A record with no range gives false; when its first range misses, the result
     * is whether its second range intersects, without the filter; a record with only a second
     * range that misses gives false. Only when an existing first range intersects, or only a
     * second range exists and intersects, is the book's filter consulted.
     */
    public static boolean isVisibleInArea(ChangeRecord track, SpreadsheetBook book, int r1, int c1, int r2, int c2) {
        BasicRange firstRange = track.getFirstRange();
        BasicRange secondRange = track.getSecondRange();
        BasicRange range = new BasicRange(r1, c1, r2, c2);
        if (firstRange == null && secondRange == null) {
            return false;
        }
        if (firstRange != null && secondRange != null && !TrackOperate.rangesIntersect(firstRange, range) && !TrackOperate.rangesIntersect(secondRange, range)) {
            return false;
        }
        if (firstRange != null && !TrackOperate.rangesIntersect(firstRange, range)) {
            return secondRange != null && TrackOperate.rangesIntersect(secondRange, range);
        }
        if (secondRange != null && !TrackOperate.rangesIntersect(secondRange, range) && firstRange == null) {
            return firstRange != null && TrackOperate.rangesIntersect(firstRange, range);
        }
        Boolean filter = (Boolean)book.getDoorsUnit(600010, 1, 6);
        boolean showInBook = filter != null ? filter : false;
        return showInBook && TrackOperate.passesFilter(track, book) && !track.isRejectFlag();
    }

    /**
     * Inclusive test on each axis: two intervals overlap when an endpoint of one lies in the
     * other, which also covers full containment, and both axes must overlap. Rows 2..5 against
     * 5..9 overlap at row 5, yet with columns 0..0 against 1..3 the result is false.
     */
    public static boolean rangesIntersect(BasicRange a, BasicRange b) {
        int r1a = a.getStartRow();
        int c1a = a.getStartColumn();
        int r2a = a.getEndRow();
        int c2a = a.getEndColumn();
        int r1b = b.getStartRow();
        int c1b = b.getStartColumn();
        int r2b = b.getEndRow();
        int c2b = b.getEndColumn();
        if ((r1a >= r1b && r1a <= r2b || r2a >= r1b && r2a <= r2b || r1b >= r1a && r1b <= r2a || r2b >= r1a && r2b <= r2a) && (c1a >= c1b && c1a <= c2b || c2a >= c1b && c2a <= c2b || c1b >= c1a && c1b <= c2a || c2b >= c1a && c2b <= c2a)) {
            return true;
        }
        return false;
    }

    // true when a corner of the first range lies inside the second range
    private static boolean rangesOverlap(BasicRange a, BasicRange b) {
        // Unlike rangesIntersect, a range that only passes through the other fails here: rows
        // 1..10, columns 1..10 against rows 4..5, columns 4..5 gives false, since none of its
        // corners lies inside the smaller block. With a single-cell first range this is a plain
        // test that the cell lies inside the second range.
        int r1a = a.getStartRow();
        int c1a = a.getStartColumn();
        int r2a = a.getEndRow();
        int c2a = a.getEndColumn();
        int r1b = b.getStartRow();
        int c1b = b.getStartColumn();
        int r2b = b.getEndRow();
        int c2b = b.getEndColumn();
        return r1a >= r1b && r1a <= r2b && (c1a >= c1b && c1a <= c2b || c2a >= c1b && c2a <= c2b)
                || r2a >= r1b && r2a <= r2b && (c1a >= c1b && c1a <= c2b || c2a >= c1b && c2a <= c2b)
                || c1a >= c1b && c1a <= c2b && (r1a >= r1b && r1a <= r2b || r2a >= r1b && r2a <= r2b)
                || c2a >= c1b && c2a <= c2b && (r1a >= r1b && r1a <= r2b || r2a >= r1b && r2a <= r2b);
    }

    /**
     * The sheet filter (slot 13, 0 when missing) must equal the record's first or second sheet id;
     * the record then passes when its first or second range intersects any filter range.
     */
    private static boolean matchesRanges(ChangeRecord track, BasicRange[] ranges1, SpreadsheetBook book) {
        Object sheetOption = book.getDoorsUnit(600010, 1, 13);
        int sheetIdFilter = sheetOption != null ? (Integer)sheetOption : 0;
        if (sheetIdFilter != track.getSheetId() && sheetIdFilter != track.getSecondSheetId()) {
            return false;
        }
        for (int i = 0; i < ranges1.length; ++i) {
            BasicRange rangeFilter = ranges1[i];
            BasicRange trackRange1 = track.getFirstRange();
            if (trackRange1 != null && TrackOperate.rangesIntersect(trackRange1, rangeFilter)) {
                return true;
            }
            BasicRange trackRange2 = track.getSecondRange();
            if (trackRange2 == null || !TrackOperate.rangesIntersect(trackRange2, rangeFilter)) continue;
            return true;
        }
        return false;
    }

    /**
     * Same range test as matchesRanges without the sheet check; matchesSheetRanges checks the
     * sheet itself before calling.
     */
    private static boolean intersectsAny(ChangeRecord track, BasicRange[] range) {
        for (int i = 0; i < range.length; ++i) {
            BasicRange a = range[i];
            BasicRange b = track.getFirstRange();
            if (b != null && TrackOperate.rangesIntersect(b, a)) {
                return true;
            }
            b = track.getSecondRange();
            if (b == null || !TrackOperate.rangesIntersect(b, a)) continue;
            return true;
        }
        return false;
    }

    private static boolean isMoveChange(ChangeRecord track) {
        if (track.getChangeDescription().equals(HistoryLabels.rangeMove)) {
            return true;
        }
        return false;
    }

    /**
     * Formulas count here along with pictures and media, so createHistorySheet shows such values
     * through their stored text.
     */
    private static boolean isEmbeddedObject(Object obj) {
        return obj instanceof Picture || obj instanceof Media || obj instanceof SheetFormula;
    }

    /**
     * Both sheet ids must be below 100000; -1, used for a missing second sheet, passes.
     */
    private static boolean isSheetIdValid(ChangeRecord track) {
        if (track.getSheetId() < 100000 && track.getSecondSheetId() < 100000) {
            return true;
        }
        return false;
    }

    /**
     * Stores a record for the current user and returns its serial, or -1 when refused. Order:
     * sheet-id check, history removal, refusal while warnedTooMany is set, isChangeRecordable,
     * author registration, the 1024 cap, first comment, header paint, storage at the serial,
     * closing text, then trackCount. With isChangeRecordable, a cell change whose old and new
     * values are equal or both null is still stored.
     */
    public static int recordTrackChange(SpreadsheetBook book, ChangeRecord track) {
        if (!TrackOperate.isSheetIdValid(track)) {
            return -1;
        }
        // Removal comes before the warnedTooMany and recordability checks, so the history sheet is
        // dropped even when the record is then refused.
        TrackOperate.removeHistory(book);
        if (warnedTooMany) {
            return -1;
        }
        if (!TrackOperate.isChangeRecordable(book, track)) {
            return -1;
        }
        String authorString = SheetOptions.getUserDisplayName();
        TrackOperate.addAuthor(book, authorString);
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        // Serial taken from the row's data length as in addTrackRecord, with 0 bumped to 1 to keep
        // slot 0 for the closing text.
        int index = hiddenSheet.getRowDataLength(20);
        if (index == 0) {
            ++index;
        }
        if (index > 1024) {
            if (!warnedTooMany) {
                AwManager.showErrorKey("w10375");
                warnedTooMany = true;
            }
            return -1;
        }
        track.setFirstComment(track.getAuthor() + HistoryLabels.comma + track.getDate() + ' ' + track.getTime() + ":  ");
        if (TrackOperate.isVisibleChange(track, book)) {
            TrackOperate.applyHeaderColors(book, track);
        }
        track.setSerialNum(index);
        book.setDoorsUnit(0, 20, index, track);
        book.setDoorsUnit(0, 20, 0, HistoryLabels.endString1 + TrackOperate.currentDateText() + HistoryLabels.endString2 + TrackOperate.currentTimeText() + HistoryLabels.endString3 + HistoryLabels.dot);
        ++trackCount;
        return index;
    }

    /**
     * Same steps and return values as recordTrackChange, but the record must pass
     * isEffectiveChange, so an unchanged or all-null value is refused with -1.
     */
    public static int recordValueChange(SpreadsheetBook book, ChangeRecord track) {
        if (!TrackOperate.isSheetIdValid(track)) {
            return -1;
        }
        TrackOperate.removeHistory(book);
        if (warnedTooMany) {
            return -1;
        }
        if (!TrackOperate.isEffectiveChange(book, track)) {
            return -1;
        }
        String authorString = SheetOptions.getUserDisplayName();
        TrackOperate.addAuthor(book, authorString);
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        int index = hiddenSheet.getRowDataLength(20);
        if (index == 0) {
            ++index;
        }
        if (index > 1024) {
            if (!warnedTooMany) {
                AwManager.showErrorKey("w10375");
                warnedTooMany = true;
            }
            return -1;
        }
        track.setFirstComment(track.getAuthor() + HistoryLabels.comma + track.getDate() + ' ' + track.getTime() + ":  ");
        if (TrackOperate.isVisibleChange(track, book)) {
            TrackOperate.applyHeaderColors(book, track);
        }
        track.setSerialNum(index);
        book.setDoorsUnit(0, 20, index, track);
        book.setDoorsUnit(0, 20, 0, HistoryLabels.endString1 + TrackOperate.currentDateText() + HistoryLabels.endString2 + TrackOperate.currentTimeText() + HistoryLabels.endString3 + HistoryLabels.dot);
        ++trackCount;
        return index;
    }

    /**
     * Same as recordValueChange except that trackCount is not incremented, so the record is never
     * counted into a CutTrackEdit; buildSheetCopyEdit covers its record with a TrackEdit instead,
     * and mergeTracks adds no edit.
     */
    public static int addTrackSilently(SpreadsheetBook book, ChangeRecord track) {
        if (!TrackOperate.isSheetIdValid(track)) {
            return -1;
        }
        TrackOperate.removeHistory(book);
        if (warnedTooMany) {
            return -1;
        }
        if (!TrackOperate.isEffectiveChange(book, track)) {
            return -1;
        }
        String authorString = SheetOptions.getUserDisplayName();
        TrackOperate.addAuthor(book, authorString);
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        int index = hiddenSheet.getRowDataLength(20);
        if (index == 0) {
            ++index;
        }
        if (index > 1024) {
            if (!warnedTooMany) {
                AwManager.showErrorKey("w10375");
                warnedTooMany = true;
            }
            return -1;
        }
        track.setFirstComment(track.getAuthor() + HistoryLabels.comma + track.getDate() + ' ' + track.getTime() + ":  ");
        if (TrackOperate.isVisibleChange(track, book)) {
            TrackOperate.applyHeaderColors(book, track);
        }
        track.setSerialNum(index);
        book.setDoorsUnit(0, 20, index, track);
        book.setDoorsUnit(0, 20, 0, HistoryLabels.endString1 + TrackOperate.currentDateText() + HistoryLabels.endString2 + TrackOperate.currentTimeText() + HistoryLabels.endString3 + HistoryLabels.dot);
        return index;
    }

    /**
     * Stores a record as given: it registers the record's own author rather than the current user,
     * skips the warnedTooMany early exit and any effectiveness test, and does not increment
     * trackCount. The 1024 cap still applies.
     */
    public static int addTrackForAuthor(SpreadsheetBook book, ChangeRecord track) {
        if (!TrackOperate.isSheetIdValid(track)) {
            return -1;
        }
        TrackOperate.removeHistory(book);
        TrackOperate.addAuthor(book, track.getAuthor());
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        int index = hiddenSheet.getRowDataLength(20);
        if (index == 0) {
            ++index;
        }
        if (index > 1024) {
            if (!warnedTooMany) {
                AwManager.showErrorKey("w10375");
                warnedTooMany = true;
            }
            return -1;
        }
        track.setFirstComment(track.getAuthor() + HistoryLabels.comma + track.getDate() + ' ' + track.getTime() + ":  ");
        if (TrackOperate.isVisibleChange(track, book)) {
            TrackOperate.applyHeaderColors(book, track);
        }
        track.setSerialNum(index);
        book.setDoorsUnit(0, 20, index, track);
        book.setDoorsUnit(0, 20, 0, HistoryLabels.endString1 + TrackOperate.currentDateText() + HistoryLabels.endString2 + TrackOperate.currentTimeText() + HistoryLabels.endString3 + HistoryLabels.dot);
        return index;
    }

    /**
     * Decides whether a record shows a real change. Records on chart sheets are refused; range and
     * sheet moves otherwise pass; both values null or either one an AttrHelper fail. When both
     * values exist, pairs of Media, of Picture or of ComposeElement compare their new and old
     * strings, and other pairs use equals: Integer 5 against Integer 5 fails, null against "a"
     * passes.
     */
    public static boolean isEffectiveChange(SpreadsheetBook book, ChangeRecord track) {
        Object newValue = track.getNewValue();
        Object oldValue = track.getOldValue();
        String changeDescription = track.getChangeDescription();
        Worksheet wSheet = null;
        if (book != null) {
            wSheet = book.getSheet(track.getSheetId());
            if (wSheet != null && wSheet.getSheetChartFlag()) {
                return false;
            }
        }
        if (changeDescription.equals(HistoryLabels.rangeMove) || changeDescription.equals(HistoryLabels.sheetMove)) {
            return true;
        }
        if (oldValue == null && newValue == null) {
            return false;
        }
        if (newValue instanceof AttrHelper || oldValue instanceof AttrHelper) {
            return false;
        }
        if (newValue != null && oldValue != null) {
            if (newValue instanceof Media && oldValue instanceof Media || newValue instanceof Picture && oldValue instanceof Picture) {
                if (track.getNewString().equals(track.getOldString())) {
                    return false;
                }
            } else if (newValue instanceof ComposeElement && oldValue instanceof ComposeElement) {
                if (track.getNewString().equals(track.getOldString())) {
                    return false;
                }
            } else if (newValue.equals(oldValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looser than isEffectiveChange: only chart sheets and AttrHelper values are refused, so equal
     * or null values are accepted.
     */
    public static boolean isChangeRecordable(SpreadsheetBook book, ChangeRecord track) {
        Object newValue = track.getNewValue();
        Object oldValue = track.getOldValue();
        String changeDescription = track.getChangeDescription();
        Worksheet wSheet = null;
        if (book != null) {
            wSheet = book.getSheet(track.getSheetId());
            if (wSheet != null && wSheet.getSheetChartFlag()) {
                return false;
            }
        }
        if (changeDescription.equals(HistoryLabels.rangeMove) || changeDescription.equals(HistoryLabels.sheetMove)) {
            return true;
        }
        if (oldValue instanceof AttrHelper || newValue instanceof AttrHelper) {
            return false;
        }
        return true;
    }

    /**
     * Restores the old value into the start cell of the record's first range only, and only when
     * LinkShifter.tryOpenLinkAt accepts that cell; returns whether the value was written.
     */
    public static boolean revertCellValue(SpreadsheetBook book, ChangeRecord track) {
        BasicRange firstRange = track.getFirstRange();
        Object oldValue = track.getOldValue();
        int sheetId = track.getSheetId();
        if (firstRange != null) {
            int r1 = firstRange.getStartRow();
            int c1 = firstRange.getStartColumn();
            Worksheet sheet = book.getSheet(sheetId);
            if (LinkShifter.tryOpenLinkAt(sheet, r1, c1, true)) {
                TrackOperate.restoreCell(sheet, r1, c1, oldValue);
                return true;
            }
        }
        return false;
    }

    /**
     * Records one cell change per cell of the block, each with the cell's current value in the
     * newValue position and the same oldValue, through recordValueChange so unchanged cells are
     * skipped. warnedTooMany is cleared first so an earlier overflow does not silence this batch;
     * accepted records stamp their serial on the cell, and one sheet event is fired after the
     * whole block.
     */
    public static void recordCellRange(Worksheet cSheet, int r1, int c1, int rowCount, int colCount, Object oldValue) {
        warnedTooMany = false;
        int sheetId = cSheet.getID();
        SpreadsheetBook book = cSheet.getBook();
        for (int r2 = r1; r2 < r1 + rowCount; ++r2) {
            for (int c2 = c1; c2 < c1 + colCount; ++c2) {
                int pos;
                Object newValue = cSheet.getCellValue(r2, c2);
                ChangeRecord track = (ChangeRecord)ClassFactory.newInstance("emo.ss.model.data.TrackObject", HistoryLabels.cellChange, sheetId, newValue, oldValue, r2, c2, book);
                if (!((pos = TrackOperate.recordValueChange(book, track)) >= 0)) continue;
                cSheet.setExtAttrIndex(r2, c2, 16249, pos);
            }
        }
        cSheet.fireEvents(549755813888L);
    }

    /**
     * Writes the value with mode 1 and then runs Recalculator.onRangeChanged for that one cell, so
     * formulas depending on it are updated.
     */
    public static void restoreCell(Worksheet wSheet, int r, int c, Object value) {
        SpreadsheetBook book = wSheet.getBook();
        Object formerValue = wSheet.getCellValue(r, c);
        wSheet.setCellValue(r, c, value, 1);
        Recalculator.onRangeChanged(book, wSheet, r, c, r, c);
    }

    /**
     * Records every cell from the last data row and column back to (0, 0) against an old-value
     * snapshot that may be shorter or ragged; entries outside it are taken as null. A snapshot of
     * 2 rows gives oldRowCount 1, so rows 2 and above compare with null. recordTrackChange is
     * used, so equal values are stored too, and successful serials are stamped on the cells.
     */
    public static void recordArrayValues(Object[][] oldValue, Worksheet cSheet) {
        int rowCount = cSheet.getMaxDataRow() - 1;
        int colCount = cSheet.getMaxDataColumn() - 1;
        if (rowCount < 0 || colCount < 0) {
            return;
        }
        SpreadsheetBook book = cSheet.getBook();
        Object oldColValue = null;
        int oldRowCount = oldValue != null ? oldValue.length - 1 : -1;
        int sheetId = cSheet.getID();
        for (int i = rowCount; i >= 0; --i) {
            int oldColCount = oldRowCount >= i && oldValue[i] != null ? oldValue[i].length - 1 : -1;
            for (int j = colCount; j >= 0; --j) {
                int pos;
                oldColValue = null;
                if (oldColCount >= j) {
                    oldColValue = oldValue[i][j];
                }
                Object newValue = cSheet.getCellValue(i, j);
                ChangeRecord track = (ChangeRecord)ClassFactory.newInstance("emo.ss.model.data.TrackObject", HistoryLabels.cellChange, sheetId, oldColValue, newValue, i, j, cSheet.getBook());
                if (!((pos = TrackOperate.recordTrackChange(book, track)) >= 0)) continue;
                cSheet.setExtAttrIndex(i, j, 16249, pos);
            }
        }
        cSheet.fireEvents(549755813888L);
    }

    /**
     * Builds the copy edit for a record's two sheets, then sends every cell-change record with a
     * corner in rows 0..0xFFFF, columns 0..0x3FFF to the first sheet's id with zero offset: each
     * keeps its start cell, shrinks to one cell and gets that id. Returns false when either sheet
     * is missing.
     */
    public static boolean copySheetTracked(SpreadsheetBook book, ChangeRecord track) {
        Worksheet faSheet = book.getSheet(track.getSheetId());
        Worksheet fbSheet = book.getSheet(track.getSecondSheetId());
        if (faSheet == null || fbSheet == null) {
            return false;
        }
        UndoHelper.skipRangeEdits = true;
        SheetCopier.buildCopyEdit(fbSheet, faSheet);
        TrackOperate.moveTrackRanges(book, faSheet.getID(), faSheet.getID(), 0, 0, 0x10000, 0x4000, 0, 0);
        UndoHelper.skipRangeEdits = false;
        return true;
    }

    /**
     * For a record with both ranges of equal size, builds a cut edit with a clip item at the
     * second range and a view range at the first, then translates the records in the second block
     * onto the first: second range at row 10 and first at row 2 moves a record at row 11 to row 3.
     * Different sizes give false with no change.
     */
    public static boolean copyRangeTracked(SpreadsheetBook book, ChangeRecord track) {
        BasicRange firstRange = track.getFirstRange();
        BasicRange secondRange = track.getSecondRange();
        String bookName = book.getBookName();
        if (firstRange != null && secondRange != null) {
            int aRow = firstRange.getStartRow();
            int aCol = firstRange.getStartColumn();
            int bRow = secondRange.getStartRow();
            int bCol = secondRange.getStartColumn();
            int aRC = firstRange.getRowCount();
            int aCC = firstRange.getColumnCount();
            int bRC = secondRange.getRowCount();
            int bCC = secondRange.getColumnCount();
            int sheetAID = track.getSheetId();
            int sheetBID = track.getSecondSheetId();
            // skipRangeEdits is set before the size check, so the mismatch path clears it again
            // before returning.
            UndoHelper.skipRangeEdits = true;
            if (aRC != bRC || aCC != bCC) {
                UndoHelper.skipRangeEdits = false;
                return false;
            }
            if (sheetBID != -1) {
                SheetViewInfo src = CopyHelper2.createRange(bookName, sheetAID, aRow, aCol, aRC, aCC);
                ECut.buildCutEdit(CopyHelper2.createClipItem(bookName, sheetBID, bRow, bCol, aRC, aCC), null, src, (byte)-1);
                TrackOperate.moveTrackRanges(book, sheetAID, sheetAID, bRow, bCol, aRC, aCC, aRow, aCol);
            } else {
                SheetViewInfo src = CopyHelper2.createRange(bookName, sheetAID, aRow, aCol, aRC, aCC);
                ECut.buildCutEdit(CopyHelper2.createClipItem(bookName, sheetAID, bRow, bCol, aRC, aCC), null, src, (byte)-1);
                TrackOperate.shiftTrackRanges(book, bRow, bCol, aRC, aCC, aRow, aCol);
            }
            UndoHelper.skipRangeEdits = false;
            return true;
        }
        return false;
    }

    /**
     * Records each non-empty existing cell of the block as a change from null to its value through
     * recordValueChange, stamping accepted serials; both warnedTooMany and trackCount are zeroed
     * first, so trackCount afterwards counts only this batch.
     */
    public static void recordSheetRange(Worksheet cSheet, int r1, int c1, int rowCount, int colCount) {
        warnedTooMany = false;
        int sheetId = cSheet.getID();
        trackCount = 0;
        SpreadsheetBook book = cSheet.getBook();
        PositionIterator<CellModel> pi = cSheet.iterator(r1, c1, rowCount, colCount);
        while (pi.hasNext()) {
            int pos;
            int r = pi.getRow();
            int c = pi.getCol();
            CellModel cell = pi.next();
            Object newValue = cell.getCellValue();
            if (newValue == null) continue;
            ChangeRecord track = (ChangeRecord)ClassFactory.newInstance("emo.ss.model.data.TrackObject", HistoryLabels.cellChange, sheetId, newValue, null, r, c, book);
            if (!((pos = TrackOperate.recordValueChange(book, track)) >= 0)) continue;
            cSheet.setExtAttrIndex(r, c, 16249, pos);
        }
        cSheet.fireEvents(549755813888L);
    }

    /**
     * Same idea as isEffectiveChange for a raw value pair: both null or any AttrHelper gives
     * false; pairs of Media, Picture or SheetFormula compare their valueText, and other pairs use
     * equals. Two pictures with the same image path count as unchanged, and a value against null
     * counts as changed.
     */
    private static boolean isChangedValue(Object orideObj, Object oldValue) {
        if (orideObj == null && oldValue == null) {
            return false;
        }
        if (oldValue instanceof AttrHelper || orideObj instanceof AttrHelper) {
            return false;
        }
        if (orideObj != null && oldValue != null) {
            if (oldValue instanceof Media && orideObj instanceof Media || oldValue instanceof Picture && orideObj instanceof Picture || oldValue instanceof SheetFormula && orideObj instanceof SheetFormula) {
                if (TrackOperate.valueText(oldValue) != null && TrackOperate.valueText(oldValue).equals(TrackOperate.valueText(orideObj))) {
                    return false;
                }
            } else if (oldValue.equals(orideObj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Text used by isChangedValue: null gives the HistoryLabels.black label, pictures their image
     * path, media their file name, formulas their value string, and anything else toString.
     */
    private static String valueText(Object value) {
        if (value == null) {
            return HistoryLabels.black;
        }
        if (value instanceof String) {
            return value.toString();
        }
        if (value instanceof Picture) {
            return ((Picture)value).getImagePath();
        }
        if (value instanceof Media) {
            return ((Media)value).getFileName();
        }
        if (value instanceof SheetFormula) {
            return ((SheetFormula)value).getValueString();
        }
        return value.toString();
    }

    /**
     * Uses the active workbook rather than a book argument; gives empty text when there is no
     * active workbook or document info.
     */
    public static String columnName(int col) {
        DoorsWorkbook wb = DoorsRegistry.getActive();
        if (wb != null) {
            SpreadsheetBook bk = wb.getDocumentInfo();
            if (bk != null) {
                return bk.getColumnName(col);
            }
        }
        return "";
    }

    /**
     * One-based row text, prefixed with 'R' when SheetOptions.isUseTabs() is set: row index 4
     * gives "5" or "R5".
     */
    private static String rowLabel(int r) {
        StringBuffer rowBuf = new StringBuffer();
        if (SheetOptions.isUseTabs()) {
            rowBuf.append('R');
        }
        rowBuf.append(r + 1);
        return rowBuf.toString();
    }

    /**
     * Joins row label and column name in an order set by SheetOptions.isUseTabs(): the row label
     * first when set, otherwise the column name first, so row index 4 gives "R5" followed by the
     * column name, or the column name followed by "5".
     */
    public static String cellAddress(int r, int col) {
        StringBuffer addressBuf = new StringBuffer();
        String tail;
        if (SheetOptions.isUseTabs()) {
            addressBuf.append(TrackOperate.rowLabel(r));
            tail = TrackOperate.columnName(col);
        } else {
            addressBuf.append(TrackOperate.columnName(col));
            tail = TrackOperate.rowLabel(r);
        }
        return addressBuf.append(tail).toString();
    }

    /**
     * Builds the comment text for one cell. It needs sharing to be active, a stamp in ext
     * attribute 16249 that passes SheetUtils.checkFlag, and a stored, unrejected record at that
     * serial that names this sheet as its first or second sheet; otherwise the result is null.
     */
    public static String commentAt(Worksheet wSheet, int r, int col) {
        SpreadsheetBook book = wSheet.getBook();
        if (!RangeOps.isSharingActive(book)) {
            return null;
        }
        int sheetId = wSheet.getID();
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        int pos = wSheet.getExtAttrIndex(r, col, 16249);
        if (!SheetUtils.checkFlag(pos)) {
            return null;
        }
        ChangeRecord track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, pos);
        if (track == null) {
            return null;
        }
        int IDA = track.getSheetId();
        int IDB = track.getSecondSheetId();
        if (track.isRejectFlag()) {
            return null;
        }
        if (IDA == sheetId || IDB == sheetId) {
            BasicRange rangeA = track.getFirstRange();
            BasicRange rangeB = track.getSecondRange();
            BasicRange cell = new BasicRange(r, col, r, col);
            boolean isChangeInCell = false;
            // For a same-sheet record (second id -1) the cell must lie in either range and the
            // record must be visible; for a two-sheet record the cell must lie in the first range
            // on the first sheet or in the second range on the second sheet.
            boolean matches = IDB == -1 && (rangeA != null && TrackOperate.rangesOverlap(cell, rangeA) || rangeB != null && TrackOperate.rangesOverlap(cell, rangeB)) ? TrackOperate.isVisibleChange(track, book) : (IDA == sheetId && rangeA != null && TrackOperate.rangesOverlap(cell, rangeA) ? true : IDB == sheetId && rangeB != null && TrackOperate.rangesOverlap(cell, rangeB));
            if (matches) {
                isChangeInCell = true;
            }
            String text = null;
            // Visibility is tested again for every match, so a two-sheet record hidden by the
            // filter yields null.
            if (isChangeInCell && TrackOperate.isVisibleChange(track, book)) {
                text = TrackOperate.buildCommentText(book, track);
            }
            return text;
        }
        return null;
    }

    /**
     * Builds the text commentAt returns: a header line of author, date and time in the
     * first-comment form plus a newline, then a sentence for the kind of change. Descriptions
     * other than cell change, range move and sheet move give the header alone.
     */
    private static String buildCommentText(SpreadsheetBook book, ChangeRecord track) {
        StringBuffer b = new StringBuffer();
        b.append(track.getAuthor());
        b.append(HistoryLabels.comma);
        b.append(track.getDate());
        b.append(' ');
        b.append(track.getTime());
        b.append(":  ");
        b.append('\n');
        String header = b.toString();
        b.setLength(0);
        String description = track.getChangeDescription();
        BasicRange firstRange = track.getFirstRange();
        BasicRange secondRange = track.getSecondRange();
        if (description.equals(HistoryLabels.cellChange)) {
            b.append(HistoryLabels.changedCell);
            b.append(track.getRangeDescription());
            b.append(String.format(HistoryLabels.from, track.getOldString(), track.getNewString()));
            b.append(HistoryLabels.rightQuote);
            b.append(HistoryLabels.dot);
        } else if (description.equals(HistoryLabels.rangeMove)) {
            if (firstRange != null) {
                int r1 = firstRange.getStartRow();
                int r2 = firstRange.getEndRow();
                int c1 = firstRange.getStartColumn();
                int c2 = firstRange.getEndColumn();
                // Label choice: one cell uses movedCell, rows 0..65535 a column label, columns
                // 0..16383 a row label, and any other block movedCells.
                b.append(r1 == r2 && c1 == c2 ? HistoryLabels.movedCell : (r1 == 0 && r2 == 65535 ? HistoryLabels.movedColumn : (c1 == 0 && c2 == 16383 ? HistoryLabels.movedRow : HistoryLabels.movedCells)));
                // The first sheet's name is added in parentheses only for two-sheet moves whose
                // first sheet still exists.
                if (track.getSecondSheetId() != -1 && book.getSheet(track.getSheetId()) != null) {
                    String moveName = book.getSheet(track.getSheetId()).getName();
                    b.append("(");
                    b.append(moveName);
                    b.append(")");
                }
                // Whole-column spans print as column names, e.g. columns 2..4 as name(2):name(4)
                // and a single column without the colon; whole-row spans print only rowLabel(r1),
                // even when they cover several rows.
                if (r1 == 0 && r2 == 65535) {
                    b.append(TrackOperate.columnName(c1));
                    if (c1 != c2) {
                        b.append(":");
                        b.append(TrackOperate.columnName(c2));
                    }
                } else {
                    b.append(c1 == 0 && c2 == 16383 ? TrackOperate.rowLabel(r1) : track.getRangeDescription(firstRange));
                }
            } else {
                // With no first range the single-cell label is used, with getRangeDescription
                // given null.
                b.append(HistoryLabels.movedCell);
                b.append(track.getRangeDescription(firstRange));
            }
            if (secondRange != null) {
                int r1 = secondRange.getStartRow();
                int r2 = secondRange.getEndRow();
                int c1 = secondRange.getStartColumn();
                int c2 = secondRange.getEndColumn();
                b.append(r1 == r2 && c1 == c2 ? HistoryLabels.toCell : (r1 == 0 && r2 == 65535 ? HistoryLabels.toColumn : (c1 == 0 && c2 == 16383 ? HistoryLabels.toRow : HistoryLabels.toCells)));
                if (track.getSecondSheetId() != -1 && book.getSheet(track.getSecondSheetId()) != null) {
                    String moveName = book.getSheet(track.getSecondSheetId()).getName();
                    b.append("(");
                    b.append(moveName);
                    b.append(")");
                }
                if (r1 == 0 && r2 == 65535) {
                    b.append(TrackOperate.columnName(c1));
                    if (c1 != c2) {
                        b.append(":");
                        b.append(TrackOperate.columnName(c2));
                    }
                } else {
                    b.append(c1 == 0 && c2 == 16383 ? TrackOperate.rowLabel(r1) : track.getRangeDescription(secondRange));
                }
            } else {
                b.append(HistoryLabels.toCell);
                b.append(track.getRangeDescription(secondRange));
            }
            b.append(HistoryLabels.dot);
        } else if (description.equals(HistoryLabels.sheetMove)) {
            // Sheet moves name both sheets in parentheses, leaving a pair empty when the id is -1
            // or the sheet is gone.
            b.append(HistoryLabels.movedSheet);
            b.append("(");
            int sheetId = track.getSheetId();
            int sheetSecId = track.getSecondSheetId();
            if (sheetId != -1 && book.getSheet(sheetId) != null) {
                b.append(book.getSheet(sheetId).getName());
            }
            b.append(")");
            b.append(HistoryLabels.toSheet);
            b.append("(");
            if (sheetSecId != -1 && book.getSheet(sheetSecId) != null) {
                b.append(book.getSheet(sheetSecId).getName());
            }
            b.append(")");
            b.append(HistoryLabels.dot);
        }
        return header + b.toString();
    }

    /**
     * Colour for a record's author: the current user gets rgb(5, 5, 150); anyone else gets an
     * entry of the ten-colour table picked by the author's slot modulo 10. Slot 3 gives orange,
     * slot 10 green, slot 12 light gray. An unlisted author ends with index at the first empty
     * slot.
     */
    public static Color authorColor(SpreadsheetBook book, ChangeRecord track) {
        DoorsSheet hiddenSheet = book.getDoorsSheet(600010);
        int index = 1;
        Color[] c = new Color[]{Color.green, Color.yellow, Color.lightGray, Color.orange, Color.cyan, Color.black, Color.magenta, Color.darkGray, Color.pink, Color.red};
        String myName = SheetOptions.getUserDisplayName();
        if (track.getAuthor().equals(myName)) {
            return ColorUtil.rgb(5, 5, 150);
        }
        Object author = hiddenSheet.getDoorsUnit(2, index);
        while (author != null) {
            if (track.getAuthor().equals(author)) break;
            ++index;
            author = hiddenSheet.getDoorsUnit(2, index);
        }
        // One % already brings index below 10, so this loop runs at most once.
        while (index >= 10) {
            index %= 10;
        }
        return c[index];
    }

    /**
     * Formats year-month-day from DateFunctions.nowParts, padding month and day to two digits:
     * month 3 and day 7 give "-03-07" after the year.
     */
    public static String currentDateText() {
        int[] n = DateFunctions.nowParts();
        return n[0] + "-" + (n[1] < 10 ? "0" + n[1] : n[1]) + '-' + (n[2] < 10 ? "0" + n[2] : n[2]);
    }

    /**
     * Hours and minutes only, each padded to two digits: 9 and 5 give "09:05".
     */
    public static String currentTimeText() {
        int[] n = DateFunctions.nowParts();
        StringBuffer t = new StringBuffer();
        if (n[3] < 10) {
            t.append('0');
        }
        t.append(n[3]);
        t.append(':');
        if (n[4] < 10) {
            t.append('0');
        }
        t.append(n[4]);
        return t.toString();
    }

    /**
     * Reads the 16249 stamps of a rowCount x columnCount block at the view info's position. The
     * array is sized from the CopyRange's own counts, so wInfo must be a CopyRange at least as
     * large as the requested block; entries beyond the requested block stay 0.
     */
    public static int[][] getExtAttrValues(SheetViewInfo wInfo, int rowCount, int columnCount) {
        Worksheet worksheet = wInfo.getSheet();
        int r = wInfo.getRow();
        int c = wInfo.getColumn();
        CopyRange copyRange = (CopyRange)wInfo;
        int rows = copyRange.rowCount;
        int cols = copyRange.columnCount;
        int[][] extAttrInfo = new int[rows][cols];
        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < columnCount; ++j) {
                extAttrInfo[i][j] = worksheet.getExtAttrIndex(i + r, j + c, 16249);
            }
        }
        return extAttrInfo;
    }

    /**
     * Text for a record without the author header, for cell changes, range moves and sheet moves.
     * It follows buildCommentText's body but prints every range through getRangeDescription, with
     * no whole-row or whole-column labels.
     */
    public static String describeChange(SpreadsheetBook book, ChangeRecord track) {
        StringBuffer b = new StringBuffer();
        String changeDes = track.getChangeDescription();
        if (changeDes.equals(HistoryLabels.cellChange)) {
            b.append(HistoryLabels.changedCell);
            b.append(track.getRangeDescription());
            b.append(String.format(HistoryLabels.from, track.getOldString(), track.getNewString()));
            b.append(HistoryLabels.rightQuote);
            b.append(HistoryLabels.dot);
        } else if (changeDes.equals(HistoryLabels.rangeMove)) {
            if (track.getFirstRange() != null) {
                int r1 = track.getFirstRange().getStartRow();
                int r2 = track.getFirstRange().getEndRow();
                int c1 = track.getFirstRange().getStartColumn();
                int c2 = track.getFirstRange().getEndColumn();
                b.append(r1 == r2 && c1 == c2 ? HistoryLabels.movedCell : HistoryLabels.movedCells);
                if (track.getSecondSheetId() != -1) {
                    String moveName = book.getSheet(track.getSheetId()).getName();
                    b.append("(");
                    b.append(moveName);
                    b.append(")");
                }
            } else {
                b.append(HistoryLabels.movedCell);
            }
            b.append(track.getRangeDescription(track.getFirstRange()));
            if (track.getSecondRange() != null) {
                int r1 = track.getSecondRange().getStartRow();
                int r2 = track.getSecondRange().getEndRow();
                int c1 = track.getSecondRange().getStartColumn();
                int c2 = track.getSecondRange().getEndColumn();
                b.append(r1 == r2 && c1 == c2 ? HistoryLabels.toCell : HistoryLabels.toCells);
                if (track.getSecondSheetId() != -1) {
                    String moveName = book.getSheet(track.getSecondSheetId()).getName();
                    b.append("(");
                    b.append(moveName);
                    b.append(")");
                }
            } else {
                b.append(HistoryLabels.toCell);
            }
            b.append(track.getRangeDescription(track.getSecondRange()));
            b.append(HistoryLabels.dot);
        } else if (changeDes.equals(HistoryLabels.sheetMove)) {
            b.append(HistoryLabels.movedSheet);
            b.append("(");
            int sheetId = track.getSheetId();
            int sheetSecId = track.getSecondSheetId();
            if (sheetId != -1) {
                b.append(book.getSheet(sheetId).getName());
            }
            b.append(")");
            b.append(HistoryLabels.toSheet);
            b.append("(");
            if (sheetSecId != -1) {
                b.append(book.getSheet(sheetSecId).getName());
            }
            b.append(")");
            b.append(HistoryLabels.dot);
        }
        return "" + b.toString();
    }

    /**
     * Collects records with serials above srcTrack's, up to lastTrackRow, that touch the same
     * cells, skipping empty slots and records both reviewed and rejected. How ranges are compared
     * depends on whether each record names one sheet (second id -1) or two. A cell-change source
     * keeps only cell-change records; other sources keep records of every kind.
     */
    private static Vector findOverlappingTracks(SpreadsheetBook book, ChangeRecord srcTrack) {
        ChangeRecord track;
        Vector list = new Vector();
        String changeDes = srcTrack.getChangeDescription();
        boolean isCellChange = changeDes != null && changeDes.equals(HistoryLabels.cellChange);
        int index = srcTrack.getSerialNum() + 1;
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        int rowStart = index;
        int rowEnd = TrackOperate.lastTrackRow(book);
        BasicRange srcRange1 = srcTrack.getFirstRange();
        BasicRange srcRange2 = srcTrack.getSecondRange();
        int srcSheetIdA = srcTrack.getSheetId();
        int srcSheetIdB = srcTrack.getSecondSheetId();
        index = rowStart;
        while (index <= rowEnd) {
            track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index);
            // Empty slots and records that are both reviewed and rejected are skipped. Every
            // other record is considered.
            if (track != null && (!track.isReviewedFlag() || !track.isRejectFlag())) {
                int sheetIdA = track.getSheetId();
                int sheetIdB = track.getSecondSheetId();
                BasicRange formerStartRange1 = track.getFirstRange();
                BasicRange formerStartRange2 = track.getSecondRange();
                boolean isRelated;
                // Both on one sheet: same sheet, and any range of the record intersects any range
                // of the source.
                if (srcSheetIdB == -1 && sheetIdB == -1) {
                    isRelated = srcSheetIdA == sheetIdA && (formerStartRange1 != null && (srcRange1 != null && TrackOperate.rangesIntersect(formerStartRange1, srcRange1) || srcRange2 != null && TrackOperate.rangesIntersect(formerStartRange1, srcRange2)) || formerStartRange2 != null && (srcRange1 != null && TrackOperate.rangesIntersect(formerStartRange2, srcRange1) || srcRange2 != null && TrackOperate.rangesIntersect(formerStartRange2, srcRange2)));
                } else if (srcSheetIdB == -1) {
                    // Source on one sheet, record on two: if both of the record's sheets are the
                    // source's, any range pair counts; if only its first sheet is, its first range
                    // is tested; if only its second sheet is, its second range is tested.
                    if (srcSheetIdA == sheetIdA && srcSheetIdA == sheetIdB) {
                        isRelated = formerStartRange1 != null && (srcRange1 != null && TrackOperate.rangesIntersect(formerStartRange1, srcRange1) || srcRange2 != null && TrackOperate.rangesIntersect(formerStartRange1, srcRange2)) || formerStartRange2 != null && (srcRange1 != null && TrackOperate.rangesIntersect(formerStartRange2, srcRange1) || srcRange2 != null && TrackOperate.rangesIntersect(formerStartRange2, srcRange2));
                    } else if (srcSheetIdA == sheetIdA) {
                        isRelated = formerStartRange1 != null && (srcRange1 != null && TrackOperate.rangesIntersect(formerStartRange1, srcRange1) || srcRange2 != null && TrackOperate.rangesIntersect(formerStartRange1, srcRange2));
                    } else {
                        isRelated = srcSheetIdA == sheetIdB && formerStartRange2 != null && (srcRange1 != null && TrackOperate.rangesIntersect(formerStartRange2, srcRange1) || srcRange2 != null && TrackOperate.rangesIntersect(formerStartRange2, srcRange2));
                    }
                } else if (sheetIdB == -1) {
                    // Source on two sheets, record on one: if the record's sheet is both source
                    // sheets, any pair counts; if it is the source's first sheet, the record's
                    // ranges are tested against the source's first range; when it is the source's
                    // second sheet, against the source's second range.
                    if (srcSheetIdA == sheetIdA && srcSheetIdB == sheetIdA) {
                        isRelated = formerStartRange1 != null && (srcRange1 != null && TrackOperate.rangesIntersect(formerStartRange1, srcRange1) || srcRange2 != null && TrackOperate.rangesIntersect(formerStartRange1, srcRange2)) || formerStartRange2 != null && (srcRange1 != null && TrackOperate.rangesIntersect(formerStartRange2, srcRange1) || srcRange2 != null && TrackOperate.rangesIntersect(formerStartRange2, srcRange2));
                    } else if (srcSheetIdA == sheetIdA) {
                        isRelated = formerStartRange1 != null && srcRange1 != null && TrackOperate.rangesIntersect(formerStartRange1, srcRange1) || formerStartRange2 != null && srcRange1 != null && TrackOperate.rangesIntersect(formerStartRange2, srcRange1);
                    } else {
                        isRelated = srcSheetIdB == sheetIdA && (formerStartRange1 != null && srcRange2 != null && TrackOperate.rangesIntersect(formerStartRange1, srcRange2) || formerStartRange2 != null && srcRange2 != null && TrackOperate.rangesIntersect(formerStartRange2, srcRange2));
                    }
                } else {
                    // Both on two sheets: the sheet pairs must match in order, and the first
                    // ranges or the second ranges must intersect.
                    isRelated = srcSheetIdB == sheetIdB && srcSheetIdA == sheetIdA && (formerStartRange1 != null && srcRange1 != null && TrackOperate.rangesIntersect(formerStartRange1, srcRange1) || formerStartRange2 != null && srcRange2 != null && TrackOperate.rangesIntersect(formerStartRange2, srcRange2));
                }
                if (isRelated && (!isCellChange || track.getChangeDescription().equals(HistoryLabels.cellChange))) {
                    list.add(track);
                }
            }
            ++index;
        }
        return list;
    }

    /**
     * Expands findOverlappingTracks transitively: the loop bound is re-read each pass, so records
     * appended to list are searched for later overlaps too. A source at serial 3 that overlaps
     * serial 5, which overlaps serial 8, gives [5, 8]. The source itself is not included, since
     * only higher serials are searched, and the list is sorted by ascending serial.
     */
    public static Vector collectRelatedTracks(SpreadsheetBook book, ChangeRecord srcTrack) {
        Vector list = TrackOperate.findOverlappingTracks(book, srcTrack);
        Vector overlaps = new Vector();
        for (int i = 0; i < list.size(); ++i) {
            ChangeRecord track = (ChangeRecord)list.get(i);
            overlaps = TrackOperate.findOverlappingTracks(book, track);
            if (overlaps.size() == 0) continue;
            int overlapCount = overlaps.size();
            int sizeList = list.size();
            for (int m = 0; m < overlapCount; ++m) {
                track = (ChangeRecord)overlaps.get(m);
                boolean isExist = false;
                // Only entries present before this inner pass are checked for duplicates. The
                // records in overlaps come from distinct serial slots, so they cannot repeat among
                // themselves.
                for (int n = 0; n < sizeList; ++n) {
                    if (!track.equals((ChangeRecord)list.get(n))) continue;
                    isExist = true;
                    break;
                }
                if (isExist) continue;
                list.add(track);
            }
            sizeList = list.size();
        }
        TrackOperate.sortBySerial(list);
        return list;
    }

    /**
     * Selection sort by serial in place: for each position the smallest serial from there on is
     * removed and reinserted at that position. Vector.remove(Object) removes the first element
     * equal to the chosen one, and the same vector is returned.
     */
    private static Vector sortBySerial(Vector tempList) {
        int n = tempList.size();
        if (n == 0) {
            return tempList;
        }
        ChangeRecord track = (ChangeRecord)tempList.get(0);
        int small = track.getSerialNum();
        for (int index = 0; index < n; ++index) {
            track = (ChangeRecord)tempList.get(index);
            small = track.getSerialNum();
            for (int i = index + 1; i < n; ++i) {
                ChangeRecord trackI = (ChangeRecord)tempList.get(i);
                int serialI = trackI.getSerialNum();
                if (small <= serialI) continue;
                track = trackI;
                small = serialI;
            }
            tempList.remove(track);
            tempList.insertElementAt(track, index);
        }
        return tempList;
    }

    /**
     * Copies tracked cells of this book into otherBook. Records are visited from the highest slot
     * below getRowDataLength down to 1, skipping empty slots; compareCellRange writes the first
     * range's stamped cells into the other book's sheet with the same id, and when any cell was
     * written the record is deep-copied, added with addTrackSilently and its new serial stamped
     * there. A message is shown once if anything was copied, and the first two entries of this
     * book's int array at (0, 1, 15) are written into otherBook's array at the same place.
     */
    public static void mergeTracks(SpreadsheetBook book, SpreadsheetBook otherBook) {
        int maxTrackNum = book.getDoorsSheet(0).getRowDataLength(20);
        int[] sigArr = (int[])otherBook.getDoorsUnit(0, 1, 15);
        int i = maxTrackNum - 1;
        boolean alert = false;
        int lastSerial = -1;
        while (i > 0) {
            TrackObject track = (TrackObject)book.getDoorsUnit(0, 20, i);
            if (track == null) {
                --i;
                continue;
            }
            BasicRange firstRange = track.getFirstRange();
            // lastSerial starts at -1 and compareCellRange returns it unchanged in state[0], so
            // every call here gets -1.
            int[] state = TrackOperate.compareCellRange(lastSerial, i, book.getSheet(track.getSheetId()), otherBook.getSheet(track.getSheetId()), firstRange.getStartRow(), firstRange.getStartColumn(), firstRange.getEndRow(), firstRange.getEndColumn());
            lastSerial = state[0];
            TrackObject srcTrack = null;
            if (state[1] == 1) {
                // addTrackSilently sets the serial and first comment on the copy, leaving this
                // book's record unchanged.
                srcTrack = (TrackObject)SheetUtils.deepCopy(track);
                // newSerial is -1 when addTrackSilently refuses the record, and that value is what
                // gets stamped.
                int newSerial = TrackOperate.addTrackSilently(otherBook, srcTrack);
                int row = firstRange.getStartRow();
                int height = firstRange.getEndRow();
                int col = firstRange.getStartColumn();
                int width = firstRange.getEndColumn();
                for (int m = row; m <= height; ++m) {
                    for (int n = col; n <= width; ++n) {
                        otherBook.getSheet(srcTrack.getSheetId()).setExtAttrIndex(m, n, 16249, newSerial);
                    }
                }
                if (track.getSecondRange() != null) {
                    BasicRange secRamgeM = track.getSecondRange();
                    row = secRamgeM.getStartRow();
                    height = secRamgeM.getEndRow();
                    col = secRamgeM.getStartColumn();
                    width = secRamgeM.getEndColumn();
                    for (int m = row; m <= height; ++m) {
                        for (int n = col; n <= width; ++n) {
                            otherBook.getSheet(srcTrack.getSheetId()).setExtAttrIndex(m, n, 16249, newSerial);
                        }
                    }
                }
            }
            if (!alert) {
                alert = state[1] == 1;
            }
            // For copied records the second range is compared as well, on the second sheet or on
            // the first when the second id is -1; its result is not kept.
            if (srcTrack != null) {
                BasicRange tarRange = track.getSecondRange();
                if (tarRange != null) {
                    int sheetId = srcTrack.getSecondSheetId() == -1 ? srcTrack.getSheetId() : srcTrack.getSecondSheetId();
                    TrackOperate.compareCellRange(lastSerial, i, book.getSheet(sheetId), otherBook.getSheet(sheetId), tarRange.getStartRow(), tarRange.getStartColumn(), tarRange.getEndRow(), tarRange.getEndColumn());
                }
            }
            --i;
        }
        if (alert) {
            AwManager.showErrorKey("c11446");
        }
        if (sigArr != null) {
            int[] selfSig = (int[])book.getDoorsUnit(0, 1, 15);
            if (selfSig != null) {
                sigArr[0] = selfSig[0];
                sigArr[1] = selfSig[1];
                otherBook.setDoorsUnit(0, 1, 15, sigArr);
            }
        }
    }

    /**
     * Writes into otherSheet the cells of r1..r2 x c1..c2 that carry stamp index in selfSheet, and
     * returns {lastState, 1 if any cell was written, else 0}. Charts and pictures are skipped. A
     * cell whose other value is empty, or that has no change comment in the other book, is
     * overwritten with a converted copy; one whose other value differs and has a comment is
     * overwritten only for lastState 1 or 3, so with mergeTracks' -1 it is left as it is.
     */
    private static int[] compareCellRange(int lastState, int index, Worksheet selfSheet, Worksheet otherSheet, int r1, int c1, int r2, int c2) {
        int[] stateArr = new int[2];
        stateArr[0] = lastState;
        for (int row = r1; row <= r2; ++row) {
            for (int col = c1; col <= c2; ++col) {
                CellModel tCell = selfSheet.getCell(row, col);
                // Cells with no cell model or with another record's stamp are skipped.
                if (tCell == null || tCell.getExtAttrValue(16249) != index) continue;
                Object value = tCell.getCellValue();
                Object otherValue = otherSheet.getCellValue(row, col);
                if (lastState == 2) {
                    stateArr[0] = lastState;
                    stateArr[1] = 0;
                }
                if (value instanceof ApplicationChart || value instanceof Picture) continue;
                if (otherValue != null && TrackOperate.commentAt(otherSheet, row, col) != null) {
                    if (!otherValue.equals(value)) {
                        if (lastState < 2) {
                            String[] parameter = new String[4];
                            parameter[0] = otherSheet.getName();
                            String tempStr = TrackOperate.commentAt(otherSheet, row, col);
                            parameter[1] = tempStr.substring(tempStr.indexOf("\n"), tempStr.length());
                            tempStr = TrackOperate.commentAt(selfSheet, row, col);
                            if (tempStr != null) {
                                int splitPos = tempStr.indexOf("\n");
                                parameter[2] = tempStr;
                                if (splitPos >= 0) {
                                    parameter[2] = tempStr.substring(0, splitPos);
                                    parameter[2] = parameter[2].trim();
                                    parameter[2] = parameter[2].substring(0, parameter[2].length() - 1).concat(" ");
                                }
                                parameter[3] = tempStr.substring(splitPos, tempStr.length());
                            }
                            stateArr[0] = lastState;
                        }
                        if (lastState == 1 || lastState == 3) {
                            otherSheet.clearCells(row, col, row, col, 0);
                            otherSheet.setCellValue(row, col, TrackOperate.convertValue(selfSheet, otherSheet, value, row, col));
                            stateArr[1] = 1;
                        }
                    }
                } else {
                    otherSheet.setCellValue(row, col, TrackOperate.convertValue(selfSheet, otherSheet, value, row, col));
                    stateArr[1] = 1;
                }
            }
        }
        return stateArr;
    }

    /**
     * Copies a value for another sheet. Formulas of type 1 are rebuilt from the source's
     * shared-formula entry at the formula's index, shifted by column offset col minus the anchor
     * column and row offset row minus the anchor row: cell (7, 3) against an anchor at (5, 1)
     * gives 2 and 2. Other formulas are cloned, and the cached result is cloned separately and set
     * on the new formula.
     */
    private static Object convertValue(Worksheet source, Worksheet target, Object value, int row, int col) {
        if (value instanceof SheetFormula) {
            SheetFormula formula = (SheetFormula)value;
            Object cachedValue = formula.getValue();
            SheetFormula result;
            if (formula.getFormulaType() == 1) {
                FormulaRange range = source.getSharedDataArray()[formula.getIndex()];
                result = FormulaUtil.rebuildFormula(range.getFormula(), col - range.getFormulaCol(), row - range.getFormulaRow(), source, row, col, true);
            } else {
                result = (SheetFormula)TrackOperate.cloneValue(source, target, value);
            }
            result.setValue(TrackOperate.cloneValue(source, target, cachedValue));
            return result;
        }
        return TrackOperate.cloneValue(source, target, value);
    }

    /**
     * Builds the undoable tracking for copying sheet into destination; null when sharing is off in
     * both books.
     */
    public static UndoEdit2 buildSheetCopyEdit(Worksheet sheet, Worksheet destination) {
        int targetSheetId;
        int srcSheetId;
        SpreadsheetBook srcBook = sheet.getBook();
        SpreadsheetBook tarBook = destination.getBook();
        if (!RangeOps.isSharingActive(srcBook) && !RangeOps.isSharingActive(tarBook)) {
            return null;
        }
        ECompoundEdit compEdit = new ECompoundEdit();
        // Same book: one sheet-move record over rows 0..0xFFFF and columns 0..0x3FFF from source
        // to destination id. Before storing it, moveTrackRanges over that block gives each
        // cell-change record with a corner inside it the destination id and collapses it to its
        // start cell, since all offsets are 0. The record is added silently and covered by a
        // TrackEdit, and the counters are reset.
        if (srcBook == tarBook) {
            int r1 = 0;
            int c1 = 0;
            int r2 = 0xFFFF;
            int c2 = 0x3FFF;
            srcSheetId = sheet.getID();
            targetSheetId = destination.getID();
            BasicRange srcRange = new BasicRange(r1, c1, r2, c2);
            BasicRange tarRange = new BasicRange(r1, c1, r2, c2);
            ChangeRecord track = (ChangeRecord)ClassFactory.newInstance("emo.ss.model.data.TrackObject", HistoryLabels.sheetMove, srcSheetId, targetSheetId, null, null, srcRange, tarRange, srcBook);
            TrackOperate.moveTrackRanges(tarBook, targetSheetId, targetSheetId, r1, c1, r2 + 1, c2 + 1, r1, c1);
            TrackOperate.addTrackSilently(srcBook, track);
            compEdit.addEdit(new TrackEdit(tarBook, track));
            compEdit.end();
            TrackOperate.trackCount = 0;
            TrackOperate.warnedTooMany = false;
            return compEdit;
        }
        // Different books: the target scan covers the larger of the two sheets' max row and
        // column, so cells beyond one sheet's extent are still compared.
        int srcMaxR = sheet.getMaxRow();
        int srcMaxC = sheet.getMaxColumn();
        int tarMaxR = destination.getMaxRow();
        int tarMaxC = destination.getMaxColumn();
        if (srcMaxR > tarMaxR) {
            tarMaxR = srcMaxR;
        }
        if (srcMaxC > tarMaxC) {
            tarMaxC = srcMaxC;
        }
        if (RangeOps.isSharingActive(srcBook)) {
            TrackOperate.removeHistory(srcBook);
            srcSheetId = sheet.getID();
            // Source book: every non-empty source cell is logged as changed to null, since
            // isChangedValue is false here only for null or AttrHelper values; addTrackRecord is
            // used so trackCount counts them for the CutTrackEdit.
            for (int i = 0; i < srcMaxR; ++i) {
                for (int j = 0; j < srcMaxC; ++j) {
                    Object oldValue = sheet.getCellValue(i, j);
                    Object newValue = null;
                    if (!TrackOperate.isChangedValue(oldValue, newValue)) continue;
                    ChangeRecord srcTrack = (ChangeRecord)ClassFactory.newInstance("emo.ss.model.data.TrackObject", HistoryLabels.cellChange, srcSheetId, oldValue, newValue, i, j, srcBook);
                    TrackOperate.addTrackRecord(srcBook, srcTrack);
                }
            }
            compEdit.addEdit(new CutTrackEdit(srcBook, TrackOperate.trackCount));
            TrackOperate.trackCount = 0;
            TrackOperate.warnedTooMany = false;
        }
        if (RangeOps.isSharingActive(tarBook)) {
            TrackOperate.removeHistory(tarBook);
            targetSheetId = destination.getID();
            // Target book: a cell is logged when the destination value differs from the source
            // value at the same position, with the destination value in the newValue position and
            // the source value as oldValue.
            for (int i = 0; i < tarMaxR; ++i) {
                for (int j = 0; j < tarMaxC; ++j) {
                    Object oldValue = sheet.getCellValue(i, j);
                    Object newValue = destination.getCellValue(i, j);
                    if (!TrackOperate.isChangedValue(newValue, oldValue)) continue;
                    ChangeRecord tarTrack = (ChangeRecord)ClassFactory.newInstance("emo.ss.model.data.TrackObject", HistoryLabels.cellChange, targetSheetId, newValue, oldValue, i, j, tarBook);
                    TrackOperate.addTrackRecord(tarBook, tarTrack);
                }
            }
            compEdit.addEdit(new CutTrackEdit(tarBook, TrackOperate.trackCount));
            TrackOperate.trackCount = 0;
            TrackOperate.warnedTooMany = false;
        }
        compEdit.end();
        return compEdit;
    }

    private static Object cloneValue(Worksheet sheet, Worksheet destination, Object value) {
        // DoorsAttribute values are cloned between the two sheets' aux sheets. Anything else is deep
        // copied.
        if (value instanceof DoorsAttribute) {
            return ((DoorsAttribute)value).clone(sheet.getAuxSheet(), -1, destination.getAuxSheet(), -1, 0);
        }
        return SheetUtils.deepCopy(value);
    }

    /**
     * Builds the tracking edit for moving a block of cells from srcInfo to tarInfo; null when
     * sharing is off in both books. Attribute edits for ext attribute 16249 over the target and
     * source blocks are added before any stamp is written.
     */
    public static UndoEdit2 buildCellMoveEdit(SheetViewInfo srcInfo, SheetViewInfo tarInfo) {
        TrackEdit trackEdit;
        String srcBookName = srcInfo.getBookName();
        String tarBookName = tarInfo.getBookName();
        SpreadsheetBook srcBook = srcInfo.getBook();
        SpreadsheetBook tarBook = tarInfo.getBook();
        if (!RangeOps.isSharingActive(srcBook) && !RangeOps.isSharingActive(tarBook)) {
            return null;
        }
        int srcSheetId = srcInfo.getSheetID();
        int tarSheetId = tarInfo.getSheetID();
        Worksheet srcSheet = srcBook.getSheet(srcSheetId);
        Worksheet tarSheet = tarBook.getSheet(tarSheetId);
        int r1 = srcInfo.getRow();
        int c1 = srcInfo.getColumn();
        int tarRow = tarInfo.getRow();
        int tarCol = tarInfo.getColumn();
        int rowCount = srcInfo.getRowsCount();
        int colCount = srcInfo.getColumnsCount();
        ECompoundEdit compoundEdit = new ECompoundEdit();
        // Offsets from source to target: source at (2, 3) and target at (10, 5) give disR 8 and
        // disC 2, so target cell (11, 6) is compared with source cell (3, 4).
        int disC = tarCol - c1;
        int disR = tarRow - r1;
        int tarRowEnd = rowCount + tarRow;
        int tarColEnd = colCount + tarCol;
        compoundEdit.addEdit(new ExtendEdit.OthersAttrEdit(tarSheet, tarRow, tarCol, tarRowEnd - 1, tarColEnd - 1, 16249));
        int r2 = rowCount + r1;
        int c2 = colCount + c1;
        compoundEdit.addEdit(new ExtendEdit.OthersAttrEdit(srcSheet, r1, c1, r2 - 1, c2 - 1, 16249));
        // Across books each side is logged as cell changes: source cells become changes to null,
        // target cells changes from the source value. recordTrackChange's result is stamped
        // directly, so a refused record leaves -1 on its cell.
        if (!srcBookName.equals(tarBookName)) {
            boolean isSrcActive = RangeOps.isSharingActive(srcBook);
            boolean isTarActive = RangeOps.isSharingActive(tarBook);
            if (isSrcActive) {
                UndoHelper.skipRangeEdits = true;
                srcBook.removeHistorySheet();
                UndoHelper.skipRangeEdits = false;
                for (int row = r1; row < r2; ++row) {
                    for (int column = c1; column < c2; ++column) {
                        Object oldValue = srcSheet.getCellValue(row, column);
                        srcSheet.setExtAttrIndex(row, column, 16249, TrackOperate.recordTrackChange(srcBook, (ChangeRecord)ClassFactory.newInstance("emo.ss.model.data.TrackObject", HistoryLabels.cellChange, srcSheetId, oldValue, null, row, column, srcBook)));
                    }
                }
                compoundEdit.addEdit(new CutTrackEdit(srcBook, TrackOperate.trackCount));
                TrackOperate.trackCount = 0;
                TrackOperate.warnedTooMany = false;
            }
            if (isTarActive) {
                UndoHelper.skipRangeEdits = true;
                tarBook.removeHistorySheet();
                UndoHelper.skipRangeEdits = false;
                for (int row = tarRow; row < tarRowEnd; ++row) {
                    for (int column = tarCol; column < tarColEnd; ++column) {
                        Object oldValue = srcSheet.getCellValue(row - disR, column - disC);
                        Object targetValue = tarSheet.getCellValue(row, column);
                        tarSheet.setExtAttrIndex(row, column, 16249, TrackOperate.recordTrackChange(tarBook, (ChangeRecord)ClassFactory.newInstance("emo.ss.model.data.TrackObject", HistoryLabels.cellChange, tarSheetId, targetValue, oldValue, row, column, tarBook)));
                    }
                }
                compoundEdit.addEdit(new CutTrackEdit(tarBook, TrackOperate.trackCount));
                TrackOperate.trackCount = 0;
                TrackOperate.warnedTooMany = false;
            }
            compoundEdit.end();
            return compoundEdit;
        }
        BasicRange srcRange = new BasicRange(r1, c1, r2 - 1, c2 - 1);
        BasicRange tarRange = new BasicRange(tarRow, tarCol, tarRowEnd - 1, tarColEnd - 1);
        // Same book, same sheet: records in the source block are shifted to the target, then one
        // range-move record is stored and, if accepted, its serial is stamped on every cell of
        // both blocks.
        if (srcSheetId == tarSheetId) {
            TrackOperate.shiftTrackRanges(srcBook, r1, c1, rowCount, colCount, tarRow, tarCol);
            ChangeRecord tarTrack = (ChangeRecord)ClassFactory.newInstance("emo.ss.model.data.TrackObject", HistoryLabels.rangeMove, srcSheetId, null, null, srcRange, tarRange, srcBook);
            int serialNum = TrackOperate.recordValueChange(srcBook, tarTrack);
            if (serialNum >= 0) {
                int column;
                int x = rowCount - 1;
                while (x >= 0) {
                    column = colCount - 1;
                    while (column >= 0) {
                        srcSheet.setExtAttrIndex(r1 + x, c1 + column, 16249, serialNum);
                        tarSheet.setExtAttrIndex(tarRow + x, tarCol + column, 16249, serialNum);
                        --column;
                    }
                    --x;
                }
            }
            trackEdit = new TrackEdit(srcBook, tarTrack);
        } else {
            // Same book, different sheets: moveTrackRanges gives moved records the target sheet id
            // (passed for both id arguments), and the range-move record names both sheets.
            TrackOperate.moveTrackRanges(tarBook, tarSheetId, tarSheetId, r1, c1, rowCount, colCount, tarRow, tarCol);
            ChangeRecord tarTrack = (ChangeRecord)ClassFactory.newInstance("emo.ss.model.data.TrackObject", HistoryLabels.rangeMove, srcSheetId, tarSheetId, null, null, srcRange, tarRange, srcBook);
            int serialNum = TrackOperate.recordValueChange(srcBook, tarTrack);
            if (serialNum >= 0) {
                int column;
                int x = rowCount - 1;
                while (x >= 0) {
                    column = colCount - 1;
                    while (column >= 0) {
                        srcSheet.setExtAttrIndex(r1 + x, c1 + column, 16249, serialNum);
                        tarSheet.setExtAttrIndex(tarRow + x, tarCol + column, 16249, serialNum);
                        --column;
                    }
                    --x;
                }
            }
            trackEdit = new TrackEdit(srcBook, tarTrack);
        }
        // trackCount is zeroed because the range-move record is covered by the TrackEdit, not by a
        // CutTrackEdit.
        compoundEdit.addEdit(trackEdit);
        TrackOperate.trackCount = 0;
        TrackOperate.warnedTooMany = false;
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Two passes over the log, each stopping at the first empty slot: all touched headers go
     * black, then visible records paint theirs. In that order a header shared by a hidden and a
     * visible record ends up painted.
     */
    public static void refreshAllHeaders(SpreadsheetBook book) {
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        if (hiddenSheet == null) {
            return;
        }
        int index = 1;
        ChangeRecord track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index);
        while (track != null) {
            TrackOperate.resetHeaderColors(book, track);
            ++index;
            track = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index);
        }
        int index2 = 1;
        ChangeRecord track2 = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index2);
        while (track2 != null) {
            if (TrackOperate.isVisibleChange(track2, book)) {
                TrackOperate.applyHeaderColors(book, track2);
            }
            ++index2;
            track2 = (ChangeRecord)hiddenSheet.getDoorsUnit(20, index2);
        }
    }

    /**
     * Highest serial slot, used as an inclusive bound: a data length of 6 gives 5, and an empty
     * row gives 0.
     */
    public static int lastTrackRow(SpreadsheetBook book) {
        DoorsSheet hiddenSheet = book.getDoorsSheet(0);
        int index = hiddenSheet.getRowDataLength(20);
        return index > 0 ? index - 1 : index;
    }

    /**
     * Headers are reset while the records still exist, since their ranges say which headers to
     * clear; the counters then start fresh.
     */
    public static void clearTracks(SpreadsheetBook book) {
        TrackOperate.refreshHeaderColors(book);
        book.getDoorsSheet(0).disposeDoorsRow(20);
        warnedTooMany = false;
        trackCount = 0;
    }

    public static void clearAuthors(SpreadsheetBook book) {
        book.getDoorsSheet(600010).clearRow(2);
    }

    static {
        warnedTooMany = false;
        trackCount = 0;
        headerColor = ColorUtil.rgb(177, 33, 9);
        adjusting = false;
    }

    /**
     * Undo entry for a batch of records stored together. It snapshots the last addCount slots of
     * the log when constructed, so it must be built right after the batch is added and before any
     * other record is appended.
     */
    public static class CutTrackEdit
    extends EAbstractUndoableEdit {
        SpreadsheetBook currentBook;
        ChangeRecord[] trackArray;
        int count;

        public CutTrackEdit(SpreadsheetBook book, int addCount) {
            this.count = addCount;
            this.currentBook = book;
            this.trackArray = new ChangeRecord[addCount];
            this.initTrackArray();
        }

        /**
         * With a data length of 12 and addCount 3, slots 9, 10 and 11 are taken. When the log is
         * shorter than addCount the array stays unfilled.
         */
        private void initTrackArray() {
            int totalTrack = this.currentBook.getDoorsSheet(0).getRowDataLength(20);
            int trackCount = this.trackArray.length;
            if (totalTrack > 0 && totalTrack >= trackCount) {
                for (int i = 0; i < trackCount; ++i) {
                    this.trackArray[i] = (ChangeRecord)this.currentBook.getDoorsUnit(0, 20, totalTrack - trackCount + i);
                }
            }
        }

        @Override
        public void clear() {
            this.currentBook = null;
            this.trackArray = null;
        }

        /**
         * Puts each record back at its own serial and repaints its headers if it is visible.
         */
        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            for (int i = 0; i < this.count; ++i) {
                this.currentBook.setDoorsUnit(0, 20, this.trackArray[i].getSerialNum(), this.trackArray[i]);
                if (!TrackOperate.isVisibleChange(this.trackArray[i], this.currentBook)) continue;
                TrackOperate.applyHeaderColors(this.currentBook, this.trackArray[i]);
            }
            return true;
        }

        /**
         * Empties each record's slot and blackens its headers, then repaints from the remaining
         * log so headers shared with other visible records are painted again.
         */
        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            for (int i = 0; i < this.count; ++i) {
                this.currentBook.setDoorsUnit(0, 20, this.trackArray[i].getSerialNum(), null);
                TrackOperate.resetHeaderColors(this.currentBook, this.trackArray[i]);
            }
            TrackOperate.refreshAllHeaders(this.currentBook);
            return true;
        }
    }

    /**
     * Undo entry for one record: redo and undo store or remove it at its serial and, for range and
     * sheet moves, replay or reverse the shift of the cell-change records the move carried.
     */
    public static class TrackEdit
    extends EAbstractUndoableEdit {
        private SpreadsheetBook book;
        private ChangeRecord obj;

        public TrackEdit(SpreadsheetBook book, ChangeRecord track) {
            this.book = book;
            this.obj = track;
        }

        @Override
        public void clear() {
            this.obj = null;
        }

        @Override
        public boolean redo() {
            int sheet1Id;
            if (!super.redo()) {
                return false;
            }
            this.book.getDoorsSheet(0).setDoorsUnit(20, this.obj.getSerialNum(), this.obj);
            String change2 = this.obj.getChangeDescription();
            if (change2.equals(HistoryLabels.rangeMove)) {
                sheet1Id = this.obj.getSheetId();
                int sheet2Id = this.obj.getSecondSheetId();
                BasicRange firstRange = this.obj.getFirstRange();
                BasicRange secondRange = this.obj.getSecondRange();
                int r1 = secondRange.getStartRow();
                int c1 = secondRange.getStartColumn();
                int r2 = secondRange.getEndRow();
                int c2 = secondRange.getEndColumn();
                int rowCount = r2 - r1 + 1;
                int colCount = c2 - c1 + 1;
                int actR = firstRange.getStartRow();
                int actC = firstRange.getStartColumn();
                // Redo replays the move: the block at the first range's start, sized like the
                // second range, goes to the second range's start. With first range rows 2..3 and
                // second rows 10..11 on one sheet, records at rows 2..3 move to rows 10..11;
                // across sheets, flag "1" records get sheet2Id.
                if (sheet2Id == -1 || sheet1Id == sheet2Id) {
                    TrackOperate.shiftTrackRanges(this.book, actR, actC, rowCount, colCount, r1, c1);
                } else {
                    TrackOperate.moveTrackRanges(this.book, sheet2Id, sheet1Id, actR, actC, rowCount, colCount, r1, c1);
                }
            } else if (change2.equals(HistoryLabels.sheetMove)) {
                // Sheet move: each cell-change record with a corner in the whole-sheet block keeps
                // its start cell and gets the second sheet's id.
                sheet1Id = this.obj.getSecondSheetId();
                int sheet2Id = sheet1Id;
                int r1 = 0;
                int c1 = 0;
                int rowCount = 0x10000;
                int colCount = 0x4000;
                int actR = 0;
                int actC = 0;
                TrackOperate.moveTrackRanges(this.book, sheet2Id, sheet1Id, r1, c1, rowCount, colCount, actR, actC);
            }
            if (TrackOperate.isVisibleChange(this.obj, this.book)) {
                TrackOperate.applyHeaderColors(this.book, this.obj);
            }
            return true;
        }

        @Override
        public boolean undo() {
            int sheet2Id;
            if (!super.undo()) {
                return false;
            }
            // adjusting makes the reverse shift reuse the flags stored by the last pass that ran
            // without it, rather than recomputing them at the moved positions.
            TrackOperate.adjusting = true;
            this.book.getDoorsSheet(0).setDoorsUnit(20, this.obj.getSerialNum(), null);
            String change2 = this.obj.getChangeDescription();
            if (change2.equals(HistoryLabels.rangeMove)) {
                int sheet1Id = this.obj.getSheetId();
                sheet2Id = this.obj.getSecondSheetId();
                BasicRange firstRange = this.obj.getFirstRange();
                BasicRange secondRange = this.obj.getSecondRange();
                int r1 = firstRange.getStartRow();
                int c1 = firstRange.getStartColumn();
                int r2 = firstRange.getEndRow();
                int c2 = firstRange.getEndColumn();
                int rowCount = r2 - r1 + 1;
                int colCount = c2 - c1 + 1;
                int actR = secondRange.getStartRow();
                int actC = secondRange.getStartColumn();
                // Reverse move: the block at the second range's start, sized like the first range,
                // returns to the first range's start; across sheets, flag "1" records get sheet1Id
                // back and flag "2" records get sheet2Id.
                if (sheet2Id == -1 || sheet1Id == sheet2Id) {
                    TrackOperate.shiftTrackRanges(this.book, actR, actC, rowCount, colCount, r1, c1);
                } else {
                    TrackOperate.moveTrackRanges(this.book, sheet1Id, sheet2Id, actR, actC, rowCount, colCount, r1, c1);
                }
            } else if (change2.equals(HistoryLabels.sheetMove)) {
                // Undo of a sheet move gives the records the first sheet's id again.
                sheet2Id = this.obj.getSheetId();
                int sheet1Id = sheet2Id;
                int r1 = 0;
                int c1 = 0;
                int rowCount = 0x10000;
                int colCount = 0x4000;
                int actR = 0;
                int actC = 0;
                TrackOperate.moveTrackRanges(this.book, sheet1Id, sheet2Id, r1, c1, rowCount, colCount, actR, actC);
            }
            // adjusting is cleared before repainting, which does not read it.
            TrackOperate.adjusting = false;
            TrackOperate.resetHeaderColors(this.book, this.obj);
            TrackOperate.refreshAllHeaders(this.book);
            return true;
        }
    }

    /**
     * Same snapshot, redo and undo as CutTrackEdit; its clear drops only the record array and
     * keeps the book reference.
     */
    public static class MultiTrackEdit
    extends EAbstractUndoableEdit {
        SpreadsheetBook book;
        ChangeRecord[] trackArray;
        int count;

        public MultiTrackEdit(SpreadsheetBook book, int addCount) {
            this.book = book;
            this.count = addCount;
            this.trackArray = new ChangeRecord[addCount];
            this.initTrackArray();
        }

        private void initTrackArray() {
            int totalTrack = this.book.getDoorsSheet(0).getRowDataLength(20);
            int trackCount = this.trackArray.length;
            if (totalTrack > 0 && totalTrack >= trackCount) {
                for (int i = 0; i < trackCount; ++i) {
                    this.trackArray[i] = (ChangeRecord)this.book.getDoorsUnit(0, 20, totalTrack - trackCount + i);
                }
            }
        }

        @Override
        public void clear() {
            this.trackArray = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            for (int i = 0; i < this.count; ++i) {
                this.book.setDoorsUnit(0, 20, this.trackArray[i].getSerialNum(), this.trackArray[i]);
                if (!TrackOperate.isVisibleChange(this.trackArray[i], this.book)) continue;
                TrackOperate.applyHeaderColors(this.book, this.trackArray[i]);
            }
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            for (int i = 0; i < this.count; ++i) {
                this.book.setDoorsUnit(0, 20, this.trackArray[i].getSerialNum(), null);
                TrackOperate.resetHeaderColors(this.book, this.trackArray[i]);
            }
            TrackOperate.refreshAllHeaders(this.book);
            return true;
        }
    }
}
