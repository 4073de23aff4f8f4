package emo.commonkit.media;

import emo.commonkit.UndoHelper;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.format.NotAttribute;

/**
 * Puts a sound or video file into a cell of a sheet (SheetPane.insertContents, content types "2"
 * and "3"), the way a picture goes into a cell (NotAttribute.insertImageIntoSheet): the cell's
 * value becomes a Media of the file's kind (MediaFormats.getMediaKind), and the edit is recorded
 * for undo under the given name.
 */
public final class MediaInserter {

    private MediaInserter() {
    }

    public static void insert(String path, Worksheet sheet, int row, int col, String undoName) {
        if (path == null || sheet == null || sheet.getBook() == null) {
            return;
        }
        byte kind = MediaFormats.getMediaKind(path);
        // Only sound and video files (kinds 1 and 2, and MIDI 4) are media here.
        if (kind != 1 && kind != 2 && kind != 4) {
            return;
        }
        if (NotAttribute.isEditBlocked(sheet, row, col)) {
            return;
        }
        SpreadsheetBook book = sheet.getBook();
        Media media = new Media();
        media.setISheet(sheet.getAuxSheet());
        media.setFileName(path);
        media.setMediaType(kind);
        media.setMediaName(path);
        UndoEdit2 edit = sheet.fillRange(row, col, 1, 1, media, 5);
        Recalculator.onRangeChanged(book, sheet, row, col, row, col);
        sheet.fireEvents(4194304L);
        book.mustSave();
        if (edit != null && !edit.isEmpty()) {
            UndoHelper.recordEdit(edit, book, undoName);
        }
    }
}
