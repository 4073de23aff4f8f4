/*
 * updateSheetRefs is the entry point. When deleted is true, it only rewrites the new sheets' own
 * references. Otherwise updateRefsInSheets walks every registered workbook and picks a rewrite by
 * role: remaining sheets of the old book, moved and other sheets of the new book, or sheets of
 * unrelated books. Each helper fetches a sheet's reference handles through getDoorsUnit, wraps
 * each in a RangeDoorsUnit and changes its local flag, book name, path and sheet ID through
 * setters. Books are matched by short name plus a path taken from the full name.
 */
package app.sheet.refs;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.funcs.RangeDoorsUnit;

import java.util.Vector;

/**
 * Updates sheet references in all open workbooks when sheets pass from one book to another.
 */
public final class RefUpdater {

    /** Points external references to the old book's sheet at the new book's sheet. */
    private static void renameMatchingRefs(SpreadsheetBook target, int targetSheetId,
            SpreadsheetBook oldOwner, SpreadsheetBook newOwner,
            int oldSheetId, int newSheetId) {
        // A null result leaves this sheet untouched; the same guard opens every helper.
        Object obj = target.getDoorsUnit(targetSheetId, 210, 13);
        if (obj == null) return;

        int[] handles = (int[]) obj;
        for (int idx = 0; idx < handles.length; idx++) {
            RangeDoorsUnit ref = new RangeDoorsUnit(target, targetSheetId, handles[idx]);
            String oldName = oldOwner.getOnlyName();
            String oldFull = oldOwner.getBookName();
            // The path is the full book name minus its trailing short name: full name
            // reports/q1.xls with short name q1.xls gives reports/.
            String oldPath = oldFull.substring(0, oldFull.length() - oldName.length());

            // Local references are skipped; only external ones matching the old book's name, path
            // and sheet ID are repointed.
            if (!ref.isLocal() && oldName.equals(ref.getBookName()) && oldPath.equals(ref.getPath()) && ref.getSheetId() == oldSheetId) {
                String newName = newOwner.getOnlyName();
                ref.setBookName(newName);
                String newFull = newOwner.getBookName();
                ref.setPath(newFull.substring(0, newFull.length() - newName.length()));
                ref.setSheetId(newSheetId);
            }
        }
    }

    /** Like renameMatchingRefs, but local references to the old sheet are made external as well. */
    private static void redirectRefs(SpreadsheetBook target, int targetSheetId,
            SpreadsheetBook oldOwner, SpreadsheetBook newOwner,
            int oldSheetId, int newSheetId) {
        Object obj = target.getDoorsUnit(targetSheetId, 210, 13);
        if (obj == null) return;

        int[] handles = (int[]) obj;
        for (int idx = 0; idx < handles.length; idx++) {
            RangeDoorsUnit ref = new RangeDoorsUnit(target, targetSheetId, handles[idx]);

            boolean redirect = false;

            // Local references to the old sheet are first made external, then share the repointing
            // below with matching external references.
            if (ref.isLocal() && ref.getSheetId() == oldSheetId) {
                ref.setLocal(false);
                redirect = true;
            } else {
                String oldName = oldOwner.getOnlyName();
                String oldFull = oldOwner.getBookName();
                String oldPath = oldFull.substring(0, oldFull.length() - oldName.length());

                if (oldName.equals(ref.getBookName()) && oldPath.equals(ref.getPath()) && ref.getSheetId() == oldSheetId) {
                    redirect = true;
                }
            }

            if (redirect) {
                String newName = newOwner.getOnlyName();
                ref.setBookName(newName);
                String newFull = newOwner.getBookName();
                ref.setPath(newFull.substring(0, newFull.length() - newName.length()));
                ref.setSheetId(newSheetId);
            }
        }
    }

    /** Turns external references to the old book's sheet into local references to the new sheet. */
    private static void clearMatchingRefs(SpreadsheetBook target, int targetSheetId,
            SpreadsheetBook oldOwner, int oldSheetId, int newSheetId) {
        Object obj = target.getDoorsUnit(targetSheetId, 210, 13);
        if (obj == null) return;

        int[] handles = (int[]) obj;
        for (int idx = 0; idx < handles.length; idx++) {
            RangeDoorsUnit ref = new RangeDoorsUnit(target, targetSheetId, handles[idx]);
            String oldName = oldOwner.getOnlyName();
            String oldFull = oldOwner.getBookName();
            String oldPath = oldFull.substring(0, oldFull.length() - oldName.length());

            // The reference becomes local: book name and path are set to empty strings, and only
            // the sheet ID is kept, now the new sheet's.
            if (!ref.isLocal() && oldPath.equals(ref.getPath()) && oldName.equals(ref.getBookName()) && ref.getSheetId() == oldSheetId) {
                boolean handle = true;
                ref.setLocal(handle);
                ref.setSheetId(newSheetId);
                ref.setBookName("");
                ref.setPath("");
            }
        }
    }

    /**
     * For local references and references to the old book: those naming one of the old sheets
     * become local references to the matching new sheet, the others are made to name the old book.
     */
    private static void resetSheetRefs(SpreadsheetBook target, int targetSheetId,
            SpreadsheetBook oldOwner, Worksheet[] oldSheets, Worksheet[] newSheets) {
        Object obj = target.getDoorsUnit(targetSheetId, 210, 13);
        if (obj == null) return;

        int[] handles = (int[]) obj;
        for (int idx = 0; idx < handles.length; idx++) {
            RangeDoorsUnit ref = new RangeDoorsUnit(target, targetSheetId, handles[idx]);

            String oldName = oldOwner.getOnlyName();
            String oldFull = oldOwner.getBookName();
            String oldPath = oldFull.substring(0, oldFull.length() - oldName.length());

            // Local references and references to the old book are handled; references to any other
            // book are left alone.
            if (ref.isLocal() || (oldPath.equals(ref.getPath()) && oldName.equals(ref.getBookName()))) {
                boolean redirected = false;
                // Linear search: the position of the first matching old sheet selects the new
                // sheet at the same position.
                for (int idx2 = 0; idx2 < oldSheets.length; idx2++) {
                    if (ref.getSheetId() == oldSheets[idx2].getID()) {
                        boolean handle = true;
                        ref.setLocal(handle);
                        ref.setSheetId(newSheets[idx2].getID());
                        ref.setBookName("");
                        ref.setPath("");
                        redirected = true;
                        break;
                    }
                }

                // No matching old sheet: the reference keeps its sheet ID but is made external to
                // the old book.
                if (!redirected) {
                    boolean handle = false;
                    ref.setLocal(handle);
                    String thisName = oldOwner.getOnlyName();
                    ref.setBookName(thisName);
                    String thisFull = oldOwner.getBookName();
                    ref.setPath(thisFull.substring(0, thisFull.length() - thisName.length()));
                }
            }
        }
    }

    /** Turns local references into external references to the given book. */
    private static void restoreDeletedRefs(SpreadsheetBook target, int targetSheetId,
            SpreadsheetBook newOwner) {
        Object obj = target.getDoorsUnit(targetSheetId, 210, 13);
        if (obj == null) return;

        int[] handles = (int[]) obj;
        for (int idx = 0; idx < handles.length; idx++) {
            RangeDoorsUnit ref = new RangeDoorsUnit(target, targetSheetId, handles[idx]);

            // Every local reference is converted whatever sheet it names, and its sheet ID is
            // kept.
            if (ref.isLocal()) {
                boolean handle = false;
                ref.setLocal(handle);
                String newName = newOwner.getOnlyName();
                ref.setBookName(newName);
                String newFull = newOwner.getBookName();
                ref.setPath(newFull.substring(0, newFull.length() - newName.length()));
            }
        }
    }

    /** Updates references in all open workbooks and their sheets. */
    private static void updateRefsInSheets(Worksheet[] oldSheets, Worksheet[] newSheets,
            SpreadsheetBook oldBook, SpreadsheetBook newBook) {
        // Walks every registered workbook, skipping those whose getDocumentInfo is null.
        Vector<DoorsWorkbook> workbooks = DoorsRegistry.getBooks();
        int bookCount = workbooks.size();

        for (int docIdx = 0; docIdx < bookCount; docIdx++) {
            DoorsWorkbook doc = workbooks.get(docIdx);
            SpreadsheetBook book = doc.getDocumentInfo();
            if (book == null) continue;

            Vector<Worksheet> sheets = book.getSheetVector();
            int sheetCount = sheets.size();

            if (book == oldBook) {
                // In the old book, only sheets other than the old sheets are updated
                for (int sheetIdx = 0; sheetIdx < sheetCount; sheetIdx++) {
                    Worksheet sheet = sheets.get(sheetIdx);
                    // oldSheets[idx] and newSheets[idx] are paired by position, so oldSheets needs
                    // at least newSheets.length entries.
                    for (int idx = 0; idx < newSheets.length; idx++) {
                        // deleted here means the sheet is not one of the old sheets; only such
                        // sheets get redirectRefs, once per pair.
                        boolean deleted = true;
                        for (int idx2 = 0; idx2 < oldSheets.length; idx2++) {
                            if (sheet == oldSheets[idx2]) {
                                deleted = false;
                                break;
                            }
                        }
                        if (deleted) {
                            redirectRefs(book, sheet.getID(), oldBook, newBook, oldSheets[idx].getID(), newSheets[idx].getID());
                        }
                    }
                }
            } else if (book == newBook) {
                // In the new book, the new sheets and the other sheets are handled differently
                for (int sheetIdx = 0; sheetIdx < sheetCount; sheetIdx++) {
                    Worksheet sheet = sheets.get(sheetIdx);
                    // Moved sheets get a single resetSheetRefs call; the book's other sheets get
                    // clearMatchingRefs per pair, so their external references to the old sheets
                    // become local.
                    boolean deleted = true;
                    for (int idx = 0; idx < newSheets.length; idx++) {
                        if (sheet == newSheets[idx]) {
                            resetSheetRefs(book, sheet.getID(), oldBook, oldSheets, newSheets);
                            deleted = false;
                            break;
                        }
                    }
                    if (deleted) {
                        for (int idx = 0; idx < newSheets.length; idx++) {
                            clearMatchingRefs(book, sheet.getID(), oldBook, oldSheets[idx].getID(), newSheets[idx].getID());
                        }
                    }
                }
            } else {
                // We're in some other book that may reference the old name/path
                for (int idx = 0; idx < newSheets.length; idx++) {
                    // Unrelated books only have external references to the old sheets repointed to
                    // the new book, pair by pair.
                    for (int sheetIdx = 0; sheetIdx < sheetCount; sheetIdx++) {
                        Worksheet sheet = sheets.get(sheetIdx);
                        renameMatchingRefs(book, sheet.getID(), oldBook, newBook, oldSheets[idx].getID(), newSheets[idx].getID());
                    }
                }
            }
        }
    }

    /** Updates references after the given sheets passed from oldBook to newBook; nothing is done when both books are the same. */
    public static void updateSheetRefs(SpreadsheetBook oldBook, emo.interfaces.ss.Worksheet[] oldSheets,
                                       SpreadsheetBook newBook, Worksheet[] newSheets, boolean deleted) {
        // The same book on both sides means no reference has to change.
        if (oldBook == newBook) return;

        if (!deleted) {
            updateRefsInSheets(oldSheets, newSheets, oldBook, newBook);
        } else {
            // Only the new sheets are touched, and oldBook is passed as the owner, so their local
            // references become external references to oldBook.
            for (int idx = 0; idx < newSheets.length; idx++) {
                restoreDeletedRefs(newBook, newSheets[idx].getID(), oldBook);
            }
        }
    }
}
