package emo.ss.beans.group;

import emo.commonkit.CellFactory;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.FunctionHandler;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss.ctrl.SheetView;
import emo.ss1.data.HeaderItem;

/**
 * Row and column outline groups. A row's or column's group level lives in its header format
 * (HeaderItem, levels 0 to 7); the outline settings of a sheet live in its aux sheet: row 217
 * for rows and row 218 for columns, column 0 holding whether the summary row (column) is below
 * (right of) its detail, column 1 the automatic-styles flag and column 2 the highest level in
 * use, which also tells that the sheet has groups.
 */
public class GroupEditFactory implements FunctionHandler {

    private static final int MAX_LEVEL = 7;

    /** Levels handed in by an import before its sheet exists; index = row or column. */
    private static byte[] rowLevels;
    private static byte[] columnLevels;

    private Worksheet sheet;

    /** The sheet's outline, registered with it so that it follows the sheet's changes. */
    public GroupEditFactory(Worksheet sheet) {
        this.sheet = sheet;
        sheet.registerFunListener(this);
    }

    // ---- levels -------------------------------------------------------------------------------

    private static int getLevel(Worksheet sheet, int index, boolean row) {
        RowColumnFormat f = row ? sheet.getRowHeader(index) : sheet.getColumnHeader(index);
        return f == null ? 0 : f.getGroupLevel();
    }

    private static void setLevel(Worksheet sheet, int index, boolean row, int level) {
        level = Math.max(0, Math.min(MAX_LEVEL, level));
        if (level > 0) {
            DoorsSheet aux = sheet.getAuxSheet();
            int unitRow = row ? 217 : 218;
            Object max = aux.getDoorsUnit(unitRow, 2);
            if (!(max instanceof Integer) || (Integer) max < level) {
                aux.setDoorsUnit(unitRow, 2, Integer.valueOf(level));
            }
        }
        RowColumnFormat f = row ? sheet.getRowHeader(index) : sheet.getColumnHeader(index);
        if (f == null) {
            if (level == 0) {
                return;
            }
            f = CellFactory.getHeaderItem(-1, 0, level, 0);
        } else if (f.getGroupLevel() == level) {
            return;
        } else {
            f = ((HeaderItem) f).setGroupLevel((byte) level);
        }
        if (row) {
            sheet.setRowHeader(index, f, 0);
        } else {
            ((Sheet) sheet).setColumnHeader(index, f, 0);
        }
    }

    /** Undo of level changes: the levels of count rows (columns) from start, before and after. */
    private static final class LevelEdit extends UndoEdit2 {
        private Worksheet sheet;
        private final boolean row;
        private final int start;
        private byte[] before;
        private byte[] after;

        LevelEdit(Worksheet sheet, boolean row, int start, byte[] before) {
            this.sheet = sheet;
            this.row = row;
            this.start = start;
            this.before = before;
            this.after = read(sheet, row, start, before.length);
        }

        private void apply(byte[] levels) {
            for (int i = 0; i < levels.length; i++) {
                setLevel(sheet, start + i, row, levels[i]);
            }
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            apply(before);
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            apply(after);
            return true;
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
            before = after = null;
        }
    }

    private static byte[] read(Worksheet sheet, boolean row, int start, int count) {
        byte[] levels = new byte[Math.max(0, count)];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = (byte) getLevel(sheet, start + i, row);
        }
        return levels;
    }

    /**
     * Inserted rows (columns) that fall inside a group join it: they take the lower of the levels
     * on either side of them.
     */
    private static UndoEdit2 insertGroups(SpreadsheetBook book, int start, int count, boolean row) {
        Worksheet sheet = book.getSheet();
        if (sheet == null || count <= 0 || start <= 0) {
            return null;
        }
        int limit = row ? 65535 : 16383;
        int level = Math.min(getLevel(sheet, start - 1, row),
                start + count <= limit ? getLevel(sheet, start + count, row) : 0);
        byte[] before = read(sheet, row, start, count);
        for (int i = 0; i < count; i++) {
            setLevel(sheet, start + i, row, level);
        }
        return new LevelEdit(sheet, row, start, before);
    }

    public static UndoEdit2 insertRowGroups(SpreadsheetBook book, int row, int count) {
        return insertGroups(book, row, count, true);
    }

    public static UndoEdit2 insertColumnGroups(SpreadsheetBook book, int column, int count) {
        return insertGroups(book, column, count, false);
    }

    /**
     * Called before the rows (columns) are deleted: the edit puts their levels back when the
     * deletion is undone; the levels move with the deleted headers themselves.
     */
    private static UndoEdit2 deleteGroups(SpreadsheetBook book, int start, int count, boolean row) {
        Worksheet sheet = book.getSheet();
        if (sheet == null || count <= 0) {
            return null;
        }
        byte[] levels = read(sheet, row, start, count);
        for (byte level : levels) {
            if (level != 0) {
                return new DeletedLevels(sheet, row, start, levels);
            }
        }
        return null;
    }

    private static final class DeletedLevels extends UndoEdit2 {
        private Worksheet sheet;
        private final boolean row;
        private final int start;
        private final byte[] levels;

        DeletedLevels(Worksheet sheet, boolean row, int start, byte[] levels) {
            this.sheet = sheet;
            this.row = row;
            this.start = start;
            this.levels = levels;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            for (int i = 0; i < levels.length; i++) {
                setLevel(sheet, start + i, row, levels[i]);
            }
            return true;
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
        }
    }

    public static UndoEdit2 deleteRowsGroupEdit(SpreadsheetBook book, int row, int count) {
        return deleteGroups(book, row, count, true);
    }

    public static UndoEdit2 deleteColumnsGroupEdit(SpreadsheetBook book, int column, int count) {
        return deleteGroups(book, column, count, false);
    }

    /** Whole rows (columns) copied carry their group levels to the target rows (columns). */
    public static UndoEdit2 copyGroups(SheetViewInfo source, SheetViewInfo target) {
        BasicRange src = source.getSelect();
        BasicRange dst = target.getSelect();
        Worksheet from = source.getSheet();
        Worksheet to = target.getSheet();
        if (src == null || dst == null || from == null || to == null) {
            return null;
        }
        boolean rows = src.getStartColumn() == 0 && src.getEndColumn() >= 16383;
        boolean columns = src.getStartRow() == 0 && src.getEndRow() >= 65535;
        if (rows == columns) {
            return null;
        }
        int start = rows ? src.getStartRow() : src.getStartColumn();
        int count = rows ? src.getEndRow() - start + 1 : src.getEndColumn() - start + 1;
        int dest = rows ? dst.getStartRow() : dst.getStartColumn();
        byte[] levels = read(from, rows, start, count);
        byte[] before = read(to, rows, dest, count);
        for (int i = 0; i < count; i++) {
            setLevel(to, dest + i, rows, levels[i]);
        }
        return new LevelEdit(to, rows, dest, before);
    }

    /** A copied sheet keeps its outline: the levels travel with the header cells, the settings here. */
    public static UndoEdit2 createSheetEdit(Worksheet source, Worksheet target) {
        DoorsSheet from = source.getAuxSheet();
        DoorsSheet to = target.getAuxSheet();
        for (int unitRow = 217; unitRow <= 218; unitRow++) {
            for (int col = 0; col <= 2; col++) {
                Object value = from.getDoorsUnit(unitRow, col);
                if (value != null) {
                    to.setDoorsUnit(unitRow, col, value);
                }
            }
        }
        if (hasGroup(to)) {
            new GroupEditFactory(target);
        }
        return null;
    }

    /**
     * A fill over whole rows or columns copies their levels along with the cells, so nothing is
     * left to undo here beyond the cells' own edits.
     */
    public static UndoEdit2 createEdit(SpreadsheetBook book, int operation) {
        ECompoundEdit edit = new ECompoundEdit();
        edit.end();
        return edit;
    }

    public static boolean hasGroup(DoorsSheet aux) {
        if (aux == null) {
            return false;
        }
        Object rows = aux.getDoorsUnit(217, 2);
        Object columns = aux.getDoorsUnit(218, 2);
        return rows instanceof Integer && (Integer) rows > 0 || columns instanceof Integer && (Integer) columns > 0;
    }

    /** Summary rows below their detail (the default). */
    public static boolean isRowSelected(DoorsSheet aux) {
        Object v = aux == null ? null : aux.getDoorsUnit(217, 0);
        return !(v instanceof Boolean) || (Boolean) v;
    }

    /** Summary columns right of their detail (the default). */
    public static boolean isColumnSelected(DoorsSheet aux) {
        Object v = aux == null ? null : aux.getDoorsUnit(218, 0);
        return !(v instanceof Boolean) || (Boolean) v;
    }

    public static void setSettingInfo(DoorsSheet aux, boolean rowsBelow, boolean columnsRight) {
        aux.setDoorsUnit(217, 0, Boolean.valueOf(rowsBelow));
        aux.setDoorsUnit(218, 0, Boolean.valueOf(columnsRight));
    }

    // ---- import: levels collected before they are applied to a sheet ------------------------

    private static byte[] grow(byte[] a, int index) {
        if (a == null) {
            a = new byte[Math.max(64, index + 1)];
        } else if (index >= a.length) {
            byte[] b = new byte[Math.max(a.length * 2, index + 1)];
            System.arraycopy(a, 0, b, 0, a.length);
            a = b;
        }
        return a;
    }

    public static void setRowLevel(int row, int level) {
        if (row >= 0) {
            rowLevels = grow(rowLevels, row);
            rowLevels[row] = (byte) level;
        }
    }

    public static void setColumnLevel(int column, int level) {
        if (column >= 0) {
            columnLevels = grow(columnLevels, column);
            columnLevels[column] = (byte) level;
        }
    }

    public static void clearLevelArray() {
        rowLevels = null;
        columnLevels = null;
    }

    /** Applies the collected row (rows true) or column levels to the sheet. */
    public static void createGroups(WorkBook book, Worksheet sheet, boolean rows) {
        byte[] levels = rows ? rowLevels : columnLevels;
        if (levels == null || sheet == null) {
            return;
        }
        boolean any = false;
        for (int i = 0; i < levels.length; i++) {
            if (levels[i] != 0) {
                setLevel(sheet, i, rows, levels[i]);
                any = true;
            }
        }
        if (any && sheet.getFunction(GROUP_FUNCTION) == null) {
            new GroupEditFactory(sheet);
        }
    }

    /** Applies the collected row (est true) or column levels to the sheet; the caller clears them. */
    public static void dealLevelArray(WorkBook book, Worksheet sheet, boolean est) {
        createGroups(book, sheet, est);
    }

    // ---- view -----------------------------------------------------------------------------------

    private static SheetView activeView;

    /** The outline follows the view's sheet: the view is repainted when levels change. */
    public static void refresh(SheetView view) {
        activeView = view;
        refresh();
    }

    public static void refresh() {
        SheetView view = activeView;
        if (view != null) {
            view.postInvalidate();
        }
    }

    // ---- FunctionHandler ------------------------------------------------------------------------

    static final int GROUP_FUNCTION = 6;

    @Override
    public Object canOperate(FunctionChange change, boolean flag, int type) {
        return null;
    }

    @Override
    public void checkViewStatus(Worksheet sheet, BasicRange[] ranges, int type, int flag) {
    }

    @Override
    public void dispose() {
        if (sheet != null) {
            sheet.unRegisterFunListener(this);
            sheet = null;
        }
    }

    @Override
    public void funChanged(FunctionChange change, ECompoundEdit undo) {
    }

    @Override
    public int getFunID() {
        return GROUP_FUNCTION;
    }

    @Override
    public void save() {
    }
}
