/*
 * Gathers table operations run against a SimpleTextView: selection, table creation and insertion,
 * inserting and deleting cells, clipboard import, copy and paste, range fill, merge checks, cell
 * lookup by point and key input. Cells and ranges are passed as long keys, singly or in long
 * arrays. getCurrentKey returns one key and getKeys returns a Vector of them.
 */
package app.table.control;

import app.commonobj.style.ArrowStyle;
import app.commonobj.style.BorderModel;
import app.layout.table.view.TableView;
import app.table.model.Table;

import com.android.java.awt.geom.Point2D;

import doc.model.api.Document2;
import emo.commonobj.TableDefaults;
import emo.interfaces.ss.SheetFormula;
import emo.simpletext.control.SimpleTextView;
import emo.system.link.ClipItem;
import layout.view.FloatRectangle;

import java.util.Vector;

public interface TableActionManager {


    boolean canEdit(SimpleTextView tview);

    void moveSelection(SimpleTextView tview, long anchor, long focus, boolean key);

    long getCurrentKey(SimpleTextView tview, boolean rangeOnly);

    Vector<Long> getKeys(SimpleTextView tview, long key);

    void selectTable(SimpleTextView tview, long key);

    void setTableKey(long key, Document2 doc);

    Vector<FloatRectangle> getDataRows(SimpleTextView tview, long currentKey);

    TableRubber getControl(SimpleTextView tview, long key);

    /**
     * Builds a table for a key from TableDefaults with a width, a height and an int gap, while
     * insertFTTable inserts from the same defaults with a force flag.
     */
    Table createTable(long key, SimpleTextView tview, TableDefaults info, float width, float height, int gap);

    void insertFTTable(SimpleTextView tview, TableDefaults info, boolean force);

    int getCellCount(SimpleTextView tview);

    /**
     * The direction is passed as a byte, not as an int or an enum.
     */
    void insertCells(SimpleTextView tview, Table table, long[] keys, byte direct);

    /**
     * Takes keys and a format flag and returns an int, unlike insertCells, which returns nothing.
     */
    int deleteCells(SimpleTextView tview, long[] keys, boolean format);

    int getPasteCount(SimpleTextView tview, ClipItem wpClip);

    void importClip(SimpleTextView tview, Document2 doc, ClipItem wpClip);

    /**
     * pasteTable and pasteAtCell take the same five arguments: a view, a clip, a document and a
     * target key. pasteClip instead takes an add flag and an array of keys.
     */
    void pasteTable(SimpleTextView tview, ClipItem excelClip, Document2 doc, long targetKey);

    void pasteAtCell(SimpleTextView tview, ClipItem excelClip, Document2 doc, long targetKey);

    void pasteClip(boolean add, long[] keys, Document2 doc, SimpleTextView tview, ClipItem clip);

    void fillRange(SimpleTextView tview, SheetFormula sheet, int value, int key, Table table);

    ArrowStyle getCellRange(Table table, long[] keys);

    /**
     * Takes a start and end key, a flag for hidden cells, parent and target row and column
     * indexes, and a records flag, and answers with a boolean.
     */
    boolean canMerge(long startKey, long endKey, boolean includeHidden, SimpleTextView tview, int parentRow, int targetRow, int parentCol, boolean records);

    ClipItem copyToClip(long[] keys, Document2 doc, SimpleTextView tview);

    BorderModel getSheetLayout(SimpleTextView tview);

    /**
     * Finds a cell by key and by a float point, with an exclusive flag, and returns a TableView
     * rather than a TableCell.
     */
    TableView findCell(SimpleTextView tview, long key, boolean exclusive, Point2D.Float point);

    /**
     * Takes one char and an array of tables together with an int parentTable and a focus flag.
     */
    void applyKey(SimpleTextView tview, char key, Table[] table, int parentTable, boolean focus);

    /** Appends a row at the end of the table at the caret. */
    void appendRow(SimpleTextView tview);

    /** Appends a column at the right end of the table at the caret. */
    void appendColumn(SimpleTextView tview);
}
