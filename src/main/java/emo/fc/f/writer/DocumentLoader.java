package emo.fc.f.writer;

import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.fc.table.BookmarkSupport;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Loading of a text document that is shown before its reader has finished. While the view is
 * already live, a reader keeps what it would write into the document's sheets in its change log
 * (a {@link Dos}); once the view object has arrived or the build is complete, buildWord puts the
 * logged rows, cell objects and bookmarks into the document in the order they were made.
 */
public class DocumentLoader {

    /** What every document builder answers to the loader. */
    public interface Callback {

        /** The change log of a background build; null when the reader writes directly. */
        Dos getDos();

        /** The document type the reader builds (the open type code). */
        int getType();
    }

    /**
     * The change log of one background build: new paragraph rows of the main sheet, cell objects
     * for the given row codes (101 paragraph cells, 102 group values, 104 and 105 note and
     * field elements) and bookmarks.
     */
    public static class Dos {

        /** Turned on once something has been logged. */
        public boolean active;
        /** Set by the reader when it has read its whole input. */
        public boolean loadFinished;
        /** The document and main sheet that the logged rows go to. */
        public WPDocument document;
        public DoorsSheet sheet;
        /** The sheet's row count when the first row was logged; logged rows follow it. */
        public int sheetRowCount;
        /** The first element (the paragraph) of each logged row, in order. */
        public final Vector<Element2> rows = new Vector<>();
        /** The section elements the logged rows were inserted under. */
        public final Vector<ComposeElement> sections = new Vector<>();
        /** Rows inserted into the sheet by the last apply, by which later row indexes move. */
        public int offset;

        private final List<Object[]> pendingRows = new ArrayList<>();
        private final List<long[]> pendingInserts = new ArrayList<>();
        private final List<Object[]> cells = new ArrayList<>();
        private final Vector<Bookmark> bookmarks = new Vector<>();

        public void setLoadFinished(boolean finished) {
            this.loadFinished = finished;
        }

        /** A paragraph cell (row code 101) at index n. */
        public void addObject(Element2 element, int n) {
            setCellObject(101, n, element);
        }

        /** A group value (row code 102) at column col. */
        public void putGroupValue(Object value, int col) {
            setCellObject(102, col, value);
        }

        /** A note element (row code 104) at index. */
        public void addElement(Element2 element, int index) {
            setCellObject(104, index, element);
        }

        /** A field or name element (row code 105) at index. */
        public void addExtraElement(Element2 element, int index) {
            setCellObject(105, index, element);
        }

        /** A cell object for any row code. */
        public void setCellObject(int row, int col, Object value) {
            cells.add(new Object[]{row, col, value});
            active = true;
        }

        /**
         * A row that starts an area: it is inserted into the sheet at row, under parent (a section
         * element when the row belongs to one), at the offsets start to end.
         */
        public void insertFirst(WPDocument doc, DoorsSheet target, Element2 parent, Element2[] elements,
                                long start, long end, int row) {
            if (document == null) {
                document = doc;
                sheet = target;
                sheetRowCount = row;
            }
            if (parent instanceof ComposeElement && !sections.contains(parent)) {
                sections.add((ComposeElement) parent);
            }
            pendingRows.add(new Object[]{row, elements});
            pendingInserts.add(new long[]{start, 1});
            rows.add(elements != null && elements.length > 0 ? elements[0] : null);
            active = true;
        }

        /** A row that follows the last logged one. */
        public void appendRow(Element2[] elements) {
            int row = pendingRows.isEmpty() ? sheetRowCount : (Integer) pendingRows.get(pendingRows.size() - 1)[0] + 1;
            pendingRows.add(new Object[]{row, elements});
            rows.add(elements != null && elements.length > 0 ? elements[0] : null);
            active = true;
        }

        /** Records that count rows were inserted at start (their sections must follow them). */
        public void flush(WPDocument doc, long start, int count) {
            if (document == null) {
                document = doc;
            }
            pendingInserts.add(new long[]{start, count});
        }

        /** Bookmarks read after the document was handed to the view. */
        public void collectBookmarks(Vector<Bookmark> vector) {
            if (vector != null) {
                bookmarks.addAll(vector);
                active = true;
            }
        }

        /**
         * Puts everything logged into the document, in order, and empties the log. Returns the
         * number of rows inserted.
         */
        public int apply() {
            int inserted = 0;
            if (sheet != null) {
                for (Object[] r : pendingRows) {
                    int row = (Integer) r[0];
                    sheet.insertSysRows(row, 1);
                    sheet.setSingleRowObjectForFC(row, (Object[]) r[1]);
                    inserted++;
                }
                for (long[] ins : pendingInserts) {
                    notifyInsert(document, (int) ins[1], ins[0]);
                }
            }
            DoorsSheet target = sheet != null ? sheet : document != null ? document.getSysSheet() : null;
            if (target != null) {
                for (Object[] c : cells) {
                    target.setCellObjectForFC((Integer) c[0], (Integer) c[1], c[2]);
                }
            }
            if (!bookmarks.isEmpty() && document != null) {
                BookmarkSupport.insertBookmarks(bookmarks, document, document.getAuxSheet());
            }
            pendingRows.clear();
            pendingInserts.clear();
            cells.clear();
            bookmarks.clear();
            rows.clear();
            sheetRowCount += inserted;
            offset = inserted;
            return inserted;
        }
    }

    /**
     * The view object of a text document has arrived, or its reader has built everything: what
     * the reader logged while the document was already shown is put into the document.
     */
    public static void buildWord(Callback reader, Object word) {
        if (reader == null) {
            return;
        }
        Dos dos = reader.getDos();
        if (dos != null && dos.active) {
            dos.apply();
            // the reader numbered the lists when it reached the end of the text (BookmarkSync.finishLoading),
            // before the rows logged here were in the document
            if (dos.loadFinished && dos.document != null) {
                emo.wp.funcs.list.BNUtility.adjustList(dos.document, null, emo.wp.funcs.list.BNUtility.ADJUST_FC_DOC);
            }
        }
    }

    /**
     * count paragraph rows were inserted into the main sheet at the document offset start: the
     * section that holds start ends count rows later, and every later section moves down by
     * count rows. Rows of another area (headers, footers, notes) are in no section of the body,
     * and rows appended after the end of the last section are in none yet (the reader emits the
     * section over them when it reaches the section's end).
     */
    public static void notifyInsert(WPDocument doc, int count, long start) {
        if (doc == null || count == 0) {
            return;
        }
        long area = ElementFactory.getAreaType(start);
        if (area != ElementFactory.BODY) {
            // The readers keep the blocks of rows in the order body, headers (range row 102),
            // footers (103), footnotes (104), endnotes (105): a row of one block moves the ranges
            // of the blocks after it.
            if (area >= ElementFactory.HEADER && area <= ElementFactory.FOOTNOTE) {
                moveRanges(doc, 102 + (int) (area >>> 60), 105, -1, count);
            }
            return;
        }
        int n = doc.getSectionCount();
        int index = doc.getSectionIndex(start);
        int movedRow = -1;
        for (int i = Math.max(index, 0); i < n; i++) {
            Element2 e = doc.getSectionElement(i);
            if (!(e instanceof ComposeElement)) {
                continue;
            }
            ComposeElement section = (ComposeElement) e;
            if (i > index) {
                section.setStartParaRow(section.getStartParaRow(doc) + count);
            } else {
                movedRow = section.getEndParaRow(doc);
                if (movedRow > section.getStartParaRow(doc) && start >= section.getEndOffset(doc)) {
                    continue;
                }
            }
            section.setEndParaRow(section.getEndParaRow(doc) + count);
        }
        // The readers keep the rows of headers, footers and notes after the body's rows (they
        // are inserted at counters that move with each body row): their ranges move down too.
        if (movedRow >= 0) {
            moveRanges(doc, 102, 105, movedRow, count);
            // and the texts of the text boxes and comments (range row 23), laid out after the body's rows
            moveRanges(doc, 23, 23, movedRow, count);
        }
    }

    /** Moves the ranges of range rows fromRangeRow to toRangeRow that start at or after row down by count rows. */
    private static void moveRanges(WPDocument doc, int fromRangeRow, int toRangeRow, int row, int count) {
        DoorsSheet sheet = doc.getSysSheet();
        for (int rangeRow = fromRangeRow; rangeRow <= toRangeRow; rangeRow++) {
            int columns = ElementUtil.getColumnCount(sheet, rangeRow);
            for (int c = 0; c < columns; c++) {
                Object o = sheet.getCellObject(rangeRow, c);
                if (o instanceof ComposeElement && ((ComposeElement) o).getStartParaRow(doc) >= row) {
                    ComposeElement range = (ComposeElement) o;
                    range.setStartParaRow(range.getStartParaRow(doc) + count);
                    range.setEndParaRow(range.getEndParaRow(doc) + count);
                }
            }
        }
    }
}
