/*
 * Holds one sheet's display settings and mirrors them into a row of the book's store. toValues
 * packs them into an eight-slot array, and recoverData reads the same slots back from row `row` of
 * table 0. Only setMode and setWidths write through at once, via setDoorsUnit, and only when doors
 * is non-null and row is at least 101. The other setters change the field alone. Set the row with
 * setRow before calling recoverData or the write-through setters; recoverData also needs doors,
 * which dispose clears.
 */
package emo.ss.model.state;

import emo.commonkit.ColorUtil;
import emo.doors.AttributedObject;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TreeNode;

public class SheetSetting  implements AttributedObject, PivotCellProvider {

    private int mode, row, level, sheetId;
    private int[] widths;
    private boolean enabled, showHeader, autoFit;
    private double ratio;
    private SpreadsheetBook doors;

    public SheetSetting(SpreadsheetBook doors) {
        super();
        this.doors = doors;
        // Defaults for a fresh setting: mode 1, everything switched on, level 0, ratio 0.618 and a
        // single zero width.
        mode = 1;
        enabled = true;
        showHeader = true;
        autoFit = true;
        level = 0;
        ratio = 0.618;
        widths = new int[]{0};
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAutoFit() {
        return autoFit;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    /**
     * @param mode the mode to set
     */
    public void setMode(int mode) {
        // Skipping unchanged values avoids a store write when the same mode is set again.
        if (this.mode != mode) {
            this.mode = mode;
            if (doors != null && row >= 101) {
                // Column 0 matches mode's slot in toValues, so the store and recoverData stay
                // aligned.
                doors.setDoorsUnit(0, row, 0, mode);
            }
        }
    }

    /**
     * @param row the row to set
     */
    public void setRow(int row) {
        this.row = row;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param ratio the ratio to set
     */
    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    /**
     * @param widths the widths to set
     */
    public void setWidths(int[] widths) {
        // The caller's array is kept as is, not copied, so later edits to it show through here and
        // in toValues.
        this.widths = widths;
        if (doors != null && row >= 101) {
            // Column 6 matches the widths slot in toValues.
            doors.setDoorsUnit(0, row, 6, widths);
        }
    }

    /**
     * @param autoFit the autoFit to set
     */
    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    @Override
    public Object getPivotValue(int rowindex, Object columnObject) {
        int k = 0;
        // Row 0 gives the mode, row 1 the store row, and row 2 the whole toValues array; any other
        // row gives null.
        switch (rowindex) {
            case 0:
                k = getMode();
                break;
            case 1:
                k = getRow();
                break;
            case 2:
                return toValues();
            default:
                return null;
        }
        return ColorUtil.valueOf(k);
    }

    /**
     * @return the mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public Object clone() {
        // Row is not copied, so the clone keeps row 0 and writes nothing through until setRow
        // gives it a row of 101 or more. Widths gets a fresh array below, so the two objects never
        // share it.
        SheetSetting setting = new SheetSetting(doors);
        setting.sheetId = sheetId;
        setting.enabled = this.enabled;
        setting.showHeader = this.showHeader;
        setting.autoFit = this.autoFit;
        setting.level = this.level;
        setting.mode = this.mode;
        setting.widths = new int[this.widths.length];
        System.arraycopy(this.widths, 0, setting.widths, 0,
                this.widths.length);
        setting.ratio = this.ratio;
        return setting;
    }

    @Override
    public void dispose() {
        widths = null;
        doors = null;
    }

    /**
     * @return the row
     */
    public int getRow() {
        return row;
    }

    @Override
    public TreeNode[][] getPivotCell() {
        return null;
    }

    /**
     * @return the ratio
     */
    public double getRatio() {
        return ratio;
    }

    /**
     * @param showHeader the showHeader to set
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public Object[] toValues() {
        // Slot order is mode, enabled, showHeader, autoFit, level, ratio, widths, sheetId, which
        // recoverData and the setDoorsUnit columns rely on.
        return new Object[]{mode, enabled, showHeader,
                autoFit, level, ratio, widths, sheetId};
    }

    /**
     * @param sheetId the sheetId to set
     */
    public void setSheetId(int sheetId) {
        this.sheetId = sheetId;
    }

    /**
     * @return the widths
     */
    public int[] getWidths() {
        return widths;
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    public void recoverData() {
        Object[] values = doors.getDoorsRowObject(0, row);
        if (values == null) return;

        // Each slot is applied only if it has the expected type, so a missing or wrongly typed
        // entry leaves the current field unchanged.
        if (values[0] instanceof Integer) {
            mode = (Integer) values[0];
        }
        if (values[1] instanceof Boolean) {
            enabled = (Boolean) values[1];
        }
        if (values[2] instanceof Boolean) {
            showHeader = (Boolean) values[2];
        }
        if (values[3] instanceof Boolean) {
            autoFit = (Boolean) values[3];
        }
        if (values[4] instanceof Integer) {
            level = (Integer) values[4];
        }
        if (values[5] instanceof Double) {
            ratio = (Double) values[5];
        }
        if (values[6] instanceof int[]) {
            widths = (int[]) values[6];
        }
        if (values[7] instanceof Integer) {
            sheetId = (Integer) values[7];
        }

        // a sheetId within this range overrides the stored mode
        if (sheetId >= 465537 &&
                sheetId <= 475536) {
            // The mode takes the id's own value: sheetId 470000 sets mode to 470000, while an id
            // outside the range keeps the stored mode.
            if (mode != sheetId) mode = sheetId;
        }
    }

    /**
     * @return the sheetId
     */
    public int getSheetId() {
        return sheetId;
    }
}
