/*
 * Undoable record for moving a sheet's content onto another sheet. At construction it snapshots
 * sheet-level settings of both sheets: merged ranges, background, attribute index, gridlines, hide
 * flags and shared-formula arrays, plus the target's default width and height. Redo reruns the
 * content copy with no compound edit and fires two events. Undo writes both snapshots back, stores
 * each sheet's shared formulas, recalculates shared data on both, and then updates formula cells
 * from the target's book toward the source's.
 */
package emo.ss.model.copy;

import app.calc.function.FormulaUtil;

import com.android.java.awt.Color;

import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.recalc.DepUtil;

import java.io.File;
import java.util.Vector;

/**
 * The fields without a from prefix describe the target; globalCW and globalRH are the target's
 * only.
 */
class ECutSheetEdit extends EAbstractUndoableEdit {
    int attrIndex;
    int fromAttrIndex;
    private File fromSheetPicture;
    private boolean gridLine;
    private Color gridLineColor;
    private boolean fromGridLine;
    private Color fromGridLineColor;
    private Vector mergeVector;
    private Vector fromMergeVector;
    private File sheetPicture;
    private int globalCW;
    private int globalRH;
    private boolean fromRowHide;
    private boolean fromColumnHide;
    private boolean toRowHide;
    private boolean toColumnHide;
    private Worksheet from = null;
    private Worksheet to = null;
    private FormulaRange[] fromSda = null;
    private FormulaRange[] toSda = null;

    /**
     * The target's merges are cloned range by range, while the source's merges are deep-copied
     * through SheetUtils. Backgrounds are read through each book's getSheet(getID()) rather than
     * from the worksheet itself.
     */
    ECutSheetEdit(Worksheet from, Worksheet to) {
        Vector<BasicRange> mergeVector = to.getMergeVector();
        this.mergeVector = new Vector();
        if (mergeVector != null) {
            int size = mergeVector.size();
            for (int i = 0; i < size; i++) {
                this.mergeVector.add(mergeVector.get(i).clone());
            }
        }
        this.fromMergeVector = (Vector) SheetUtils.deepCopy(from.getMergeVector());
        String background = to.getBook().getSheet(to.getID()).getBackground();
        if (background != null) {
            this.sheetPicture = new File(background);
        }
        String fromBackground = from.getBook().getSheet(from.getID()).getBackground();
        if (fromBackground != null) {
            this.fromSheetPicture = new File(fromBackground);
        }
        this.attrIndex = to.getAttrIndex();
        this.fromAttrIndex = from.getAttrIndex();
        this.from = from;
        this.to = to;
        this.gridLine = to.hasGridline();
        this.gridLineColor = to.getGridlineColor();
        this.fromGridLine = from.hasGridline();
        this.fromGridLineColor = from.getGridlineColor();
        this.globalCW = to.getGlobalColumnWidth();
        this.globalRH = to.getGlobalRowHeight();
        this.fromRowHide = from.isRowHide();
        this.fromColumnHide = from.isColumnHide();
        this.toRowHide = to.isRowHide();
        this.toColumnHide = to.isColumnHide();
        this.fromSda = from.getSharedDataArray();
        this.toSda = to.getSharedDataArray();
    }

    @Override
    public void clear() {
        super.clear();
        this.mergeVector = null;
        this.from = null;
        this.to = null;
    }

    @Override
    public boolean redo() {
        // Fails when either sheet's book is gone; redo re-applies the copy without recording
        // nested undo.
        if (!super.redo() || this.to.getBook() == null || this.from.getBook() == null) {
            return false;
        }
        SheetCopier.copySheetContent(this.from, this.to, null);
        this.to.fireEvents(262144L);
        this.to.fireEvents(16777216L);
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo() || this.to.getBook() == null || this.from.getBook() == null) {
            return false;
        }
        // The target's settings are restored first, then the source's.
        this.to.setMergeVector(this.mergeVector);
        File file = this.sheetPicture;
        if (file != null) {
            this.to.setSheetPicture(file);
        } else {
            this.to.setSheetPicture((com.android.java.awt.Image) null);
            this.to.setBackground(null);
        }
        this.to.setAttrIndex(this.attrIndex);
        this.to.setGridlineFlag(this.gridLine);
        this.to.setGridlineColor(this.gridLineColor);
        // An unchanged width still fires event 8 so views refresh; the row height uses event 4 in
        // the same way.
        if (this.globalCW != this.to.getGlobalColumnWidth()) {
            this.to.setStandardColumnWidth(this.globalCW);
        } else {
            this.to.fireEvents(8L);
        }
        if (this.globalRH != this.to.getGlobalRowHeight()) {
            this.to.setStandardRowHeight(this.globalRH);
        } else {
            this.to.fireEvents(4L);
        }
        this.from.setMergeVector(this.fromMergeVector);
        this.from.setGridlineFlag(this.fromGridLine);
        this.from.setGridlineColor(this.fromGridLineColor);
        File fromFile = this.fromSheetPicture;
        if (fromFile != null) {
            this.from.setSheetPicture(fromFile);
        } else {
            this.from.setSheetPicture((com.android.java.awt.Image) null);
            this.from.setBackground(null);
        }
        this.from.setRowHide(this.fromRowHide);
        this.from.setColumnHide(this.fromColumnHide);
        this.to.setRowHide(this.toRowHide);
        this.to.setColumnHide(this.toColumnHide);
        this.from.setAttrIndex(this.fromAttrIndex);
        // Both shared-formula arrays are stored before either recalcSharedData call, so each
        // recalculation sees both restored arrays.
        ECopySheet.storeSharedFormulas(this.to, this.toSda);
        ECopySheet.storeSharedFormulas(this.from, this.fromSda);
        DepUtil.recalcSharedData(this.from, true);
        DepUtil.recalcSharedData(this.to, true);
        this.to.fireEvents(16777216L);
        Worksheet[] toSheets = {this.to};
        // Updates formula cells from the target's book toward the source's; the false flag differs
        // from the true used by the copy.
        FormulaUtil.updateSheetCells(toSheets[0].getBook(), this.from.getBook(), toSheets, new Worksheet[]{this.from}, false);
        return true;
    }
}
