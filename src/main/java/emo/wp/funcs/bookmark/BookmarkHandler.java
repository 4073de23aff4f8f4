package emo.wp.funcs.bookmark;

import android.graphics.Canvas;

import app.layout.LineLayoutView;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;
import emo.commonkit.font.GraphicsContext;
import emo.doors.DoorsSheet;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.AbstractHandler;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bookmarks of a document (handler 0). The bookmarks stand in row 63 of the document's
 * auxiliary sheet, sorted by their start; each keeps its start and end as position marks of the
 * document, so they follow the edits. Hidden bookmarks (cross-reference, hyperlink and table of
 * contents targets) have names that start with an underscore; type 8 marks document fields,
 * type 9 custom fields. Text removed over a whole bookmark removes the bookmark; a read-only
 * bookmark protects its text.
 */
public class BookmarkHandler extends AbstractHandler implements IBookmarkHandler {

    /** Row of the auxiliary sheet that holds the bookmarks. */
    public static final int ROW = 63;
    /** Type of the bookmark of a document field. */
    public static final int DOC_FIELD = 8;
    /** Type of the bookmark of a custom field. */
    public static final int CUSTOM_FIELD = 9;

    private static final String[] HIDDEN_PREFIXES = {"_Bm", "_Toc", "_Ref", "_Top", "_Hlk"};
    private static final Color FIELD_SHADING = new Color(0xD9, 0xD9, 0xD9);
    private static final Color MARK_COLOR = new Color(0x80, 0x80, 0x80);

    private final Document2 document;
    private int hiddenCounter;

    public BookmarkHandler(Document2 document) {
        this.document = document;
    }

    public static BookmarkHandler createManager(Document2 doc) {
        return new BookmarkHandler(doc);
    }

    @Override
    public Document2 getDocument() {
        return document;
    }

    @Override
    public int getHandlerType() {
        return 0;
    }

    private DoorsSheet sheet() {
        return document.getAuxSheet();
    }

    // ------------------------------------------------------------------ the list

    public int getBookmarkCount() {
        return ElementUtil.getColumnCount(sheet(), ROW);
    }

    /** The bookmark at index (in order of their starts), or null. */
    public Bookmark getBookmark(int index) {
        Object o = ElementUtil.getObject(sheet(), ROW, index);
        return o instanceof Bookmark ? (Bookmark) o : null;
    }

    private List<Bookmark> list() {
        int n = getBookmarkCount();
        List<Bookmark> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            Bookmark b = getBookmark(i);
            if (b != null) {
                out.add(b);
            }
        }
        return out;
    }

    private static Bookmark[] array(List<Bookmark> list) {
        return list.isEmpty() ? null : list.toArray(new Bookmark[0]);
    }

    /** All bookmarks in order of their starts, or null when there are none. */
    @Override
    public Bookmark[] getBookmarks() {
        return array(list());
    }

    /** The bookmarks that are not hidden, or null. */
    public Bookmark[] getNotHideBookmark() {
        List<Bookmark> out = new ArrayList<>();
        for (Bookmark b : list()) {
            if (!isHidden(b)) {
                out.add(b);
            }
        }
        return array(out);
    }

    /** The bookmarks of the type, or null. */
    public Bookmark[] getAllBookmark(int type) {
        return array(getAllBookmarks(type));
    }

    public ArrayList<Bookmark> getAllBookmarks(int type) {
        ArrayList<Bookmark> out = new ArrayList<>();
        for (Bookmark b : list()) {
            if (b.getTypeForObject() == type) {
                out.add(b);
            }
        }
        return out;
    }

    /** The bookmarks that overlap [start, end] (a collapsed bookmark counts when it lies in it), or null. */
    @Override
    public Bookmark[] getBookmarks(long start, long end) {
        List<Bookmark> out = new ArrayList<>();
        for (Bookmark b : list()) {
            long s = b.getStart(document);
            long e = b.getEnd(document);
            if (s == e ? s >= start && s <= end : s < end && e > start || s >= start && e <= end) {
                out.add(b);
            }
        }
        return array(out);
    }

    /** The bookmarks that start at offset, or null. */
    public Bookmark[] getAllBookmarkByStart(long offset) {
        List<Bookmark> out = new ArrayList<>();
        for (Bookmark b : list()) {
            if (b.getStart(document) == offset) {
                out.add(b);
            }
        }
        return array(out);
    }

    /** The bookmarks that lie inside [start, end] (inside: wholly, else touching it), or null. */
    public Bookmark[] findBookmark(long start, long end, boolean inside) {
        List<Bookmark> out = new ArrayList<>();
        for (Bookmark b : list()) {
            long s = b.getStart(document);
            long e = b.getEnd(document);
            if (inside ? s >= start && e <= end : s <= end && e >= start) {
                out.add(b);
            }
        }
        return array(out);
    }

    @Override
    public Bookmark getBookmark(String name) {
        if (name == null) {
            return null;
        }
        for (Bookmark b : list()) {
            if (name.equalsIgnoreCase(b.getName())) {
                return b;
            }
        }
        return null;
    }

    /** The innermost bookmark around offset, or null. */
    public Bookmark getBookmark(long offset) {
        return getBookmark(offset, -1, true);
    }

    public Bookmark getBookmark(long offset, int type) {
        return getBookmark(offset, type, true);
    }

    /**
     * The innermost bookmark of the type (any type for -1) that holds offset; with end, an offset at
     * the bookmark's end counts too.
     */
    public Bookmark getBookmark(long offset, int type, boolean end) {
        Bookmark found = null;
        long best = Long.MAX_VALUE;
        for (Bookmark b : list()) {
            if (type != -1 && b.getTypeForObject() != type) {
                continue;
            }
            long s = b.getStart(document);
            long e = b.getEnd(document);
            if (offset >= s && (offset < e || end && offset == e) && e - s < best) {
                best = e - s;
                found = b;
            }
        }
        return found;
    }

    /** The bookmark of a document field with the name, or null. */
    public Bookmark getDocField(String name) {
        Bookmark b = getBookmark(name);
        return b != null && b.getTypeForObject() == DOC_FIELD ? b : null;
    }

    /** The read-only bookmark that holds offset, or null. */
    public Bookmark getProctedBookmark(long offset) {
        for (Bookmark b : list()) {
            if (b.getReadonly() && offset >= b.getStart(document) && offset < b.getEnd(document)) {
                return b;
            }
        }
        return null;
    }

    /** The bookmark whose range is exactly [start, end], or null. */
    public Bookmark getSelectedBookmark(long start, long end) {
        return getSelectedBookmark(start, end, -1);
    }

    public Bookmark getSelectedBookmark(long start, long end, int type) {
        for (Bookmark b : list()) {
            if ((type == -1 || b.getTypeForObject() == type) && b.getStart(document) == Math.min(start, end)
                    && b.getEnd(document) == Math.max(start, end)) {
                return b;
            }
        }
        return null;
    }

    private static boolean isHidden(Bookmark b) {
        return b.getHide() || b.getName() != null && b.getName().startsWith("_");
    }

    // ------------------------------------------------------------------ adding and removing

    /** Adds a bookmark over [start, end] (one of the same name is replaced). */
    @Override
    public Bookmark createBookMark(long start, long end, String name, int type) {
        Bookmark old = getBookmark(name);
        if (old != null) {
            removeBookmark(name);
        }
        Bookmark b = new Bookmark(Math.min(start, end), Math.max(start, end), name, type, document);
        addBookmarkToDoors(document, b.getStart(document), b);
        return b;
    }

    /** A hidden bookmark with a generated name (the name's prefix tells the type). */
    public Bookmark createHideBookmark(long start, long end, int type) {
        String prefix = HIDDEN_PREFIXES[type >= 0 && type < HIDDEN_PREFIXES.length ? type : 0];
        String name;
        do {
            name = prefix + (100000000 + ++hiddenCounter);
        } while (getBookmark(name) != null);
        Bookmark b = createBookMark(start, end, name, type);
        b.setHide(true);
        return b;
    }

    /** The bookmark of a document field, read only when asked. */
    public Bookmark createDocFieldBookmark(long start, long end, String name, boolean readonly) {
        Bookmark b = createBookMark(start, end, name, DOC_FIELD);
        if (readonly && start != end) {
            b.setReadonly(true);
        }
        return b;
    }

    public Bookmark createCustomFieldBookmark(long start, long end, String name) {
        return createBookMark(start, end, name, CUSTOM_FIELD);
    }

    /** The mark of a custom field's end: a collapsed bookmark that does not replace the field's own. */
    public Bookmark createCustomFieldBookmark2(long start, long end, String name) {
        Bookmark b = new Bookmark(start, end, name, CUSTOM_FIELD, document);
        addBookmarkToDoors(document, start, b);
        return b;
    }

    /** Puts the bookmark into the list at its place by start. */
    public void addBookmarkToDoors(Document2 doc, long offset, Bookmark bookmark) {
        int n = getBookmarkCount();
        int i = 0;
        while (i < n) {
            Bookmark b = getBookmark(i);
            if (b != null && b.getStart(doc) > offset) {
                break;
            }
            i++;
        }
        sheet().insertCellObject(ROW, i, bookmark);
        sheet().setSaveFlag(true);
    }

    /** Sorts the list by the bookmarks' starts. */
    public void bookmarkQuikSort() {
        List<Bookmark> all = list();
        Collections.sort(all, (a, b) -> Long.compare(a.getStart(document), b.getStart(document)));
        for (int i = 0; i < all.size(); i++) {
            ElementUtil.setObject(document, sheet(), ROW, i, all.get(i));
        }
    }

    private void removeAt(int index) {
        sheet()._delRowObjectValues(ROW, index, 1);
        sheet().setSaveFlag(true);
    }

    /** Removes the bookmark of the name. */
    public void removeBookmark(String name) {
        int n = getBookmarkCount();
        for (int i = 0; i < n; i++) {
            Bookmark b = getBookmark(i);
            if (b != null && b.getName() != null && b.getName().equalsIgnoreCase(name)) {
                removeAt(i);
                return;
            }
        }
    }

    @Override
    public void deleteBookMark(String name) {
        removeBookmark(name);
    }

    /** Removes the bookmarks that lie wholly in [start, end]. */
    @Override
    public void deleteBookMark(long start, long end, Document2 doc) {
        for (int i = getBookmarkCount() - 1; i >= 0; i--) {
            Bookmark b = getBookmark(i);
            if (b != null && b.getStart(doc) >= start && b.getEnd(doc) <= end) {
                removeAt(i);
            }
        }
    }

    /** The bookmarks anchored at the object at offset go with it. */
    public void deleteBookmaraForObject(Document2 doc, long offset) {
        for (int i = getBookmarkCount() - 1; i >= 0; i--) {
            Bookmark b = getBookmark(i);
            if (b != null && b.getStart(doc) == offset && b.getEnd(doc) <= offset + 1) {
                removeAt(i);
            }
        }
    }

    /** The bookmarks whose start or end is the mark id go with the object of that mark. */
    public void deleteBookmaraForObject(Document2 doc, int positionId) {
        for (int i = getBookmarkCount() - 1; i >= 0; i--) {
            Bookmark b = getBookmark(i);
            if (b != null && (b.getStart() == positionId || b.getEnd() == positionId)) {
                removeAt(i);
            }
        }
    }

    /** The bookmarks anchored at mark oldId anchor at newId (an object got a new mark). */
    public void changeBMPostion(int oldId, int newId) {
        for (Bookmark b : list()) {
            if (b.getStart() == oldId) {
                b.setStart(newId);
            }
            if (b.getEnd() == oldId) {
                b.setEnd(newId);
            }
        }
    }

    /** Text [start, start + length) is removed: the bookmarks wholly in it go. */
    @Override
    public void remove(long start, long length) {
        if (length > 0) {
            deleteBookMark(start, start + length, document);
        }
    }

    public void remove(long start, long length, Document2 doc) {
        remove(start, length);
    }

    /** Text may be removed unless it cuts into a read-only bookmark. */
    public boolean canRemove(long start, long end, Document2 doc) {
        for (Bookmark b : list()) {
            if (b.getReadonly() && b.getStart(doc) < end && b.getEnd(doc) > start) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int[][] copy(Document2 doc, long start, long length, DocumentMetadata info) {
        return null;
    }

    // ------------------------------------------------------------------ viewing

    /** Selects the bookmark's text (or puts the caret at its start). */
    public boolean gotoBookmark(SimpleTextView view, String name, boolean select) {
        Bookmark b = getBookmark(name);
        if (b == null || view == null) {
            return false;
        }
        long s = b.getStart(document);
        long e = b.getEnd(document);
        if (select && s != e) {
            view.select(s, e);
        } else {
            view.getCaret().moveCaret(s);
        }
        return true;
    }

    /**
     * Paints the marks of the visible bookmarks that start or end in [start, end] of the row: a
     * grey bar at each bookmark edge.
     */
    @Override
    public void paintBookmark(Graphics g, long start, long end, SimpleTextView view, FloatRectangle rect,
            LayoutView row, float zoom, float x, float y) {
        if (g == null || row == null) {
            return;
        }
        Bookmark[] marks = getBookmarks(start, end);
        if (marks == null) {
            return;
        }
        g.setColor(MARK_COLOR);
        FloatRectangle r = new FloatRectangle();
        for (Bookmark b : marks) {
            if (isHidden(b)) {
                continue;
            }
            for (long edge : new long[] {b.getStart(document), b.getEnd(document)}) {
                if (edge < start || edge > end || row.modelToView(edge, false, r) == null) {
                    continue;
                }
                int px = (int) ((x + r.x) * zoom);
                g.drawLine(px, (int) ((y + r.y) * zoom), px, (int) ((y + r.y + r.height) * zoom));
            }
        }
    }

    /** Shades the text of the document fields (bookmarks of type 8) that the line holds in [start, end). */
    public void paintHideBookmarkBackground(Canvas canvas, GraphicsContext g, long start, long end, SimpleTextView view,
            Document2 doc, LineLayoutView line, float zoom, float x, float y, boolean selected) {
        if (g == null || line == null || selected) {
            return;
        }
        Bookmark[] marks = getBookmarks(start, end);
        if (marks == null) {
            return;
        }
        FloatRectangle from = new FloatRectangle();
        FloatRectangle to = new FloatRectangle();
        g.setColor(FIELD_SHADING);
        for (Bookmark b : marks) {
            if (b.getTypeForObject() != DOC_FIELD) {
                continue;
            }
            long s = Math.max(start, b.getStart(doc));
            long e = Math.min(end, b.getEnd(doc));
            if (s >= e || line.modelToView(s, false, from) == null || line.modelToView(e, false, to) == null) {
                continue;
            }
            g.fillRect((int) ((x + from.x) * zoom), (int) ((y + from.y) * zoom),
                    (int) Math.max(1, (to.x - from.x) * zoom), (int) (from.height * zoom));
        }
    }
}
