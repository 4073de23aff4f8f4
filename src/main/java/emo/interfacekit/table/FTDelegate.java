/*
 * Binds the free table under an editor caret to a delegate and routes table edits, caret moves and
 * selection repaints to that editor's table action manager. getFreeTable picks the editor view by
 * application id, and createFreeTable locates the table at the caret, stores the view in eword and
 * the new delegate in current, and registers the table with its document. Instance methods turn
 * the caret offset saved at creation into a row and grid column by scanning end offsets. The
 * static eword and selectList are shared by all callers, so setSelectRect and the instance
 * setFormula only work after createFreeTable has stored a view.
 */
package emo.interfacekit.table;

import android.view.View;

import app.editor.EditorController;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import app.editor2.EditWordHolder;
import doc.model.api.Document2;
import layout.view.FloatRectangle;
import app.ui.labels2.MenuLabels;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;

import java.util.ArrayList;

/**
 * 自由表格的操作代理类
 */
public class FTDelegate {

    /**
     * Most recently created delegate. It is replaced only when a table is found, so a failed
     * lookup leaves the previous delegate here.
     */
    private static FTDelegate current;
    private Document2 doc;
    private Table table;
    /**
     * Selection start captured at creation; getRow and getColumn compare against it, so they do
     * not follow later caret moves.
     */
    private long offset;
    private int sheetID;

    /**
     * View from the last createFreeTable call, stored even when no table is found; setSelectRect
     * repaints it and the instance setFormula edits through it.
     */
    private static SimpleTextView eword;

    /**
     * 自由表格选区矩形列表
     */
    public static ArrayList selectList;

    public static boolean fireDiagonalEvent;

    public static boolean isSetText;

    public FTDelegate(Document2 d, Table t, long offset) {
        doc = d;
        table = t;
        this.offset = offset;
    }

    /**
     * Resets only TableCellUtil.selectRect; selectList is left untouched.
     */
    public static void clearSelect() {
        TableCellUtil.selectRect.setRect(0, 0, 0, 0);
    }

    /**
     * 根据编辑器当前选区所在的表格创建代理，不在表格中时返回null
     */
    private static FTDelegate createFreeTable(SimpleTextView view) {
        eword = view;
        long offset = view.getSelectionStart();
        Document2 d = view.getDocument();
        Table t = TableCellUtil.findTable(view, TableCellUtil.locateTable(view));
        if (t != null) {
            current = new FTDelegate(d, t, offset);
            // Copied so getSheet can later look the worksheet up by id through TableUtils.
            current.sheetID = t.getSheetID();
            TableUtils.registerTable(d, t);
            return current;
        }
        return null;
    }

    public static void endFTCalculate() {
        MainApp.getInstance().getMainControl().ftCalculateStatus = false;
    }

    /**
     * Forwards only when the document has tables, so documents without tables skip the table
     * action manager.
     */
    public static void fireViewUpdate(SimpleTextView view, long startOffset, long endOffset, boolean update) {
        if (TableUtils.hasTables(view.getDocument())) {
            view.getTableManager().getTableActionManager().moveSelection(view, startOffset, endOffset, update);
        }
    }

    public static FTDelegate getCurrent() {
        return current;
    }

    public static SimpleTextView getEWord() {
        return eword;
    }

    /**
     * Cases 0 and 2 get the editor from the controller returned by getApplicationInfo(18, null);
     * any other id casts the application pane to EditWordHolder. Returns null when the editor is
     * not a SimpleTextView or the caret is not in a table.
     */
    public static FTDelegate getFreeTable(int appID) {
        switch (appID) {
            case 0:
                EditorController controller = (EditorController) MainApp.getInstance().getApplicationPane().getApplicationInfo(18, null);
                View view = controller.getView().getEditor();
                if (view instanceof SimpleTextView) {
                    return createFreeTable((SimpleTextView) view);
                }
                return null;
            default:
                // Although written before case 2, default runs only for ids other than 0 and 2,
                // because Java matches explicit cases first.
                View editor = ((EditWordHolder) MainApp.getInstance().getApplicationPane()).getEditor();
                if (editor instanceof SimpleTextView) {
                    return createFreeTable((SimpleTextView) editor);
                }
                return null;
            case 2:
                Object editorController = MainApp.getInstance().getApplicationPane().getApplicationInfo(18, null);
                View myEditor = ((EditorController) editorController).getView().getEditor();
                if (myEditor instanceof SimpleTextView) {
                    return createFreeTable((SimpleTextView) myEditor);
                }
                return null;
        }
    }

    public static boolean isDiagonalEvent() {
        return fireDiagonalEvent;
    }

    public static void setDiagonalEvent(boolean bo) {
        fireDiagonalEvent = bo;
    }

    /**
     * 自由表格公式的设置
     */
    public static void setFormula(SimpleTextView view, SheetFormula sf, int row, int column, Table table) {
        view.getTableManager().getTableActionManager().fillRange(view, sf, row, column, table);
    }

    /**
     * 自由表格交互设置选区属性
     *
     * @param left                区域左
     * @param top                 区域上
     * @param right               区域右
     * @param bottom              区域下
     * @param replaceSelectIndex  表示替换第几个选区,为-1时清空所有选区
     * @param deleteProctedSelect 从该索引开始的选区将被删除
     */
    public static void setSelectRect(float left, float top, float right, float bottom, int replaceSelectIndex, int deleteProctedSelect, float zoom) {
        // Repaints every old rectangle, trims the list, stores the new bounds, then repaints the
        // whole list, so both the old and the new highlight areas are redrawn. Each repaint is
        // scaled by zoom with a margin: x=10, width=20, zoom=1.5 repaints from 14 with width 35.
        FloatRectangle rect = null;
        if (selectList != null) {
            // Index -1 clears the list and returns without repainting. When the list is still
            // null, the first call creates it holding one rectangle even for -1.
            if (replaceSelectIndex == -1) {
                selectList.clear();
                return;
            }
            int len = selectList.size();
            for (int i = 0; i < len; ++i) {
                rect = (FloatRectangle) selectList.get(i);
                if (rect != null && rect.width > 0) {
                    eword.repaint((int) (rect.x * zoom) - 1, (int) (rect.y * zoom - 1), (int) (rect.width * zoom) + 5, (int) (rect.height * zoom) + 5);
                }
            }

            // 删除从deleteProctedSelect开始的选区
            if (deleteProctedSelect < len) {
                // Removes from the end down to deleteProctedSelect so earlier indices stay valid.
                // Example: 3 rectangles and deleteProctedSelect 2 removes only index 2.
                for (int i = len - 1; i >= deleteProctedSelect; i--) {
                    rect = (FloatRectangle) selectList.get(i);
                    if (rect != null && rect.width > 0) {
                        eword.repaint((int) (rect.x * zoom) - 1, (int) (rect.y * zoom - 1), (int) (rect.width * zoom) + 5, (int) (rect.height * zoom) + 5);
                    }
                    selectList.remove(i);
                }
            }
        }

        if (selectList == null) {
            selectList = new ArrayList();
            rect = new FloatRectangle(left, top, right, bottom);
            selectList.add(rect);
        } else if (selectList.size() >= replaceSelectIndex + 1) {
            rect = (FloatRectangle) selectList.get(replaceSelectIndex);
            rect.setBounds(left, top, right, bottom);
        } else {
            rect = new FloatRectangle(left, top, right, bottom);
            selectList.add(rect);
        }

        int len = selectList.size();
        for (int i = 0; i < len; ++i) {
            rect = (FloatRectangle) selectList.get(i);
            if (rect != null && rect.width > 0) {
                eword.repaint((int) (rect.x * zoom) - 1, (int) (rect.y * zoom - 1), (int) (rect.width * zoom) + 5, (int) (rect.height * zoom) + 5);
            }
        }

        for (int i = 0; i < len; ++i) {}
    }



    /**
     * 更新自由表格中的光标
     */
    public static void updateCaret(SimpleTextView view, long offset) {
        // Same guard as fireViewUpdate: no table lookup when the document has no tables.
        if (TableUtils.hasTables(view.getDocument()))
            view.getTableManager().getTableActionManager().selectTable(view, offset);
    }

    /**
     * Finds the row first, then returns the start grid column of the first cell whose end offset
     * passes the stored offset. Returns -1 when there is no such row or cell.
     */
    public int getColumn() {
        int row = getRow();
        if (row != -1) {
            TableRow tableRow = table.getRow(row);
            int n = tableRow.getChildrenCount();
            for (int i = 0; i < n; i++) {
                TableElement element = tableRow.getCell(i);
                if (element.getEndOffset() > offset) {
                    return element.getRange().getStartColumn();
                }
            }
        }
        return -1;
    }

    public int getColumnCount() {
        return table.getColumnCountForGrid();
    }

    /**
     * Linear scan returning the child index of the first row ending after offset; -1 when offset
     * is at or past the last row's end.
     */
    public int getRow() {
        int n = table.getChildrenCount();
        for (int i = 0; i < n; i++) {
            TableRow element = table.getRow(i);
            if (element.getEndOffset() > offset) {
                return i;
            }
        }
        return -1;
    }

    public int getRowCount() {
        return table.getRowCountForGrid();
    }

    public Worksheet getSheet() {
        return TableUtils.getSheetByID(doc, sheetID);
    }

    public int getSheetID() {
        return sheetID;
    }

    public Table getTable() {
        return table;
    }

    public Object getValue(int row, int column) {
        TableCell cell = table.getCellForGrid(row, column);
        // A value is returned only when the cell format has underline set; otherwise null.
        if (cell.getFormat().isUnderline()) {
            return cell.getValue();
        }
        return null;
    }

    public void setFormula(SheetFormula sf) {
        // Uses the shared eword rather than the view this delegate came from, then records an
        // undoable edit labelled with MenuLabels.formula.
        setFormula(eword, sf, getRow(), getColumn(), table);
        eword.fireUndoableEditUpdate(MenuLabels.formula);

    }
}
