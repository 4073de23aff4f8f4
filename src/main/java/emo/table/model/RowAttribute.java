package emo.table.model;

import app.table.model.Flaggable;
import app.table.model.TableRow;
import doc.model.api.Document2;
import emo.commonkit.Units;
import emo.doors.AttrUtil;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.table.model.undo.TableAttrUndo;

/**
 * 行的扩展属性.
 */
public class RowAttribute implements Flaggable {
    private TableRow row;
    private Document2 document;
    private Worksheet sheet;
    private int sheetId;

    /**
     * The sheet ID, document and sheet are captured once here and are not refreshed later.
     */
    public RowAttribute(TableRow r) {
        this.row = r;
        sheetId = row.getSheetID();
        document = row.getDocument();
        sheet = TableUtils.getSheetByID(document, sheetId);
    }

    @Override
    public void setFlag(int flag) {
        // Each setter compares with the current value, read through row.getFlags(), and returns
        // early when nothing changes. Otherwise the undo entry with the old value is fired before
        // the write.
        int oldFlag = row.getFlags().getFlag();
        if (oldFlag == flag) {
            return;
        }
        if (document.getUndoFlag()) {
            TableAttrUndo rowHeightAttrEdit = new TableAttrUndo(row, Integer.valueOf(oldFlag), 16412);
            document.fireUndoableEditUpdate(rowHeightAttrEdit);
        }
        TableRangeEditor.setRowHeightAttr(sheet, getRowIndex(), 16412, flag);
    }

    @Override
    public int getFlag() {
        return sheet.getRowExtAttrIndex(getRowIndex(), 16412);
    }

    @Override
    public void setEnabled(boolean enable) {
        boolean oldEnabled = row.getFlags().isEnabled();
        if (oldEnabled == enable) {
            return;
        }
        if (document.getUndoFlag()) {
            TableAttrUndo rowHeightAttrEdit = new TableAttrUndo(row, Boolean.valueOf(oldEnabled), 16262);
            document.fireUndoableEditUpdate(rowHeightAttrEdit);
        }
        if (enable) {
            TableRangeEditor.setRowHeightAttr(sheet, getRowIndex(), 16262, 1);
        } else {
            TableRangeEditor.setRowHeightAttr(sheet, getRowIndex(), 16262, 0);
        }
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the stored value is exactly 1.
        return sheet.getRowExtAttrIndex(getRowIndex(), 16262) == 1;
    }

    @Override
    public void setScale(float percent) {
        // A negative scale is clamped to 0. The value is stored in thousandths, so 1.5 becomes
        // 1500.
        if (percent < 0) {
            percent = 0;
        }
        float oldScale = row.getFlags().getScale();
        if (oldScale == percent) {
            return;
        }
        if (document.getUndoFlag()) {
            TableAttrUndo rowHeightAttrEdit = new TableAttrUndo(row, Float.valueOf(oldScale), 16260);
            document.fireUndoableEditUpdate(rowHeightAttrEdit);
        }

        TableRangeEditor.setRowHeightAttr(sheet, getRowIndex(), 16260, (int) (TableUtils.truncateToPrecision(percent) * 1000));
    }

    /**
     * 获取缩放比例.
     */
    @Override
    public float getScale() {
        int percent = sheet.getRowExtAttrIndex(getRowIndex(), 16260);
        float per = 0;
        if (AttrUtil.isSet(percent)) {
            // A negative stored value is reset to 0 in the sheet, so this getter can write. Zero
            // and negative values both return 0.
            if (percent <= 0) {
                if (percent < 0) {
                    TableRangeEditor.setRowHeightAttr(sheet, getRowIndex(), 16260, 0);
                }
                return 0;
            }
            per = Units.toDisplayValue(percent);
            per = per / 1000;
        }
        return per;
    }

    @Override
    public boolean isDirty() {
        // Dirty exactly when the scale is not zero.
        return getScale() != 0f;
    }

    @Override
    public void setStep(int step) {
        // The old value is read unreduced from the same key that this setter writes.
        int oldStep = sheet.getRowExtAttrIndex(getRowIndex(), 16269);
        if (oldStep == step) {
            return;
        }
        if (document.getUndoFlag()) {
            TableAttrUndo rowHeightAttrEdit = new TableAttrUndo(row, Integer.valueOf(oldStep), 16269);
            document.fireUndoableEditUpdate(rowHeightAttrEdit);
        }
        TableRangeEditor.setRowHeightAttr(sheet, getRowIndex(), 16269, step);
    }

    @Override
    public int getLevel() {
        int step = sheet.getRowExtAttrIndex(getRowIndex(), 16269);
        // Only a stored 1 gives 1. Every other value, undefined included, gives 0.
        return step == 1 ? 1 : 0;
    }

    @Override
    public void setVisible(boolean b) {
        // The old value comes from isReadOnly, which reads the same key this method writes.
        boolean oldVisible = row.getFlags().isReadOnly();
        if (oldVisible == b) {
            return;
        }
        if (document.getUndoFlag()) {
            TableAttrUndo rowHeightAttrEdit = new TableAttrUndo(row, Boolean.valueOf(oldVisible), 16261);
            document.fireUndoableEditUpdate(rowHeightAttrEdit);
        }
        if (b) {
            TableRangeEditor.setRowHeightAttr(sheet, getRowIndex(), 16261, 1);
        } else {
            TableRangeEditor.setRowHeightAttr(sheet, getRowIndex(), 16261, 0);
        }
    }

    @Override
    public boolean isReadOnly() {
        return sheet.getRowExtAttrIndex(getRowIndex(), 16261) == 1;
    }

    @Override
    public void setLevel(int level) {
        // getType reads the same key this method writes, unchanged.
        int levelOld = row.getFlags().getType();
        if (levelOld == level) {
            return;
        }
        if (document.getUndoFlag()) {
            TableAttrUndo rowHeightAttrEdit = new TableAttrUndo(row, Integer.valueOf(levelOld), 16403);
            document.fireUndoableEditUpdate(rowHeightAttrEdit);
        }
        TableRangeEditor.setRowHeightAttr(sheet, getRowIndex(), 16403, level);
    }

    @Override
    public int getType() {
        return sheet.getRowExtAttrIndex(getRowIndex(), 16403);
    }

    /**
     * The row's manual page break mark: row attribute 16404, 1 when a page break stands before
     * the row. No reader or writer of a file format shows a key for it; 16404 is the free row
     * attribute number after the row level key 16403.
     */
    @Override
    public void setPageBreak(boolean b) {
        boolean oldBreak = row.getFlags().hasPageBreak();
        if (oldBreak == b) {
            return;
        }
        if (document.getUndoFlag()) {
            TableAttrUndo rowHeightAttrEdit = new TableAttrUndo(row, Boolean.valueOf(oldBreak), 16404);
            document.fireUndoableEditUpdate(rowHeightAttrEdit);
        }
        TableRangeEditor.setRowHeightAttr(sheet, getRowIndex(), 16404, b ? 1 : 0);
    }

    @Override
    public boolean hasPageBreak() {
        return sheet.getRowExtAttrIndex(getRowIndex(), 16404) == 1;
    }

    public int getRowIndex() {
        return row.getIndex();
    }

    @Override
    public void dispose() {
        row = null;
        document = null;
        sheet = null;
    }
}
