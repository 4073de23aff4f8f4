/*
 * Undoes and redoes inserting or deleting a column of a chart's shape model, also restoring the
 * chart's selected item and data index. For deletes, and for inserts of type 0, the shape stored
 * in slot 49 at doorsNumber is taken out and held in a field while absent, then put back when the
 * column returns. The constructor records the selection before the change, and each undo saves the
 * current selection for the following redo. Undo and redo both finish by ending line editing in
 * the active editor and marking its view as changed.
 */
package emo.chart.undo;

import android.view.ViewGroup;

import app.chart.view.ChartObjectModel;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;

import emo.chart.control.VChart;
import emo.chart.control.VChartArea;
import emo.chart.model.ApplicationChart;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.graphics.GraphicsEditView;
import emo.interfaces.ss.PivotCellProvider;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

/**
 * <p>
 * Description: it is responsible for chart sheet operate when insert (delete)
 * row (column)
 * </p>
 */
public class ChartDoorsUndoEdit extends EAbstractUndoableEdit {

    /**
     * type 1 removes a column on redo and reinserts it on undo; types 0 and 2 do the reverse.
     * deleteType 2 leaves slot 49 untouched.
     */
    int index, doorsNumber, type, deleteType;
    private VChart vChart;
    private int dataIndex;
    private int selectItem;
    /**
     * The slot-49 cell object held while its column is absent; it is null while the object sits in
     * the sheet.
     */
    private Object object;
    private int oldDataIndex;
    private int oldSelectItem;

    /**
     * @param type         插入还是删除 0插入1删除
     * @param deleteType   是否选择数据源
     * @param vChart       对应垂直图表
     * @param index        要变到的位置
     * @param doorsNumber  变化的行/列号
     */
    public ChartDoorsUndoEdit(int type, int deleteType, VChart vChart, int index, int doorsNumber) {
        super();
        this.index = index;
        this.doorsNumber = doorsNumber;
        this.vChart = vChart;
        this.type = type;
        this.deleteType = deleteType;
        // A delete has already removed the column, so its shape is taken out of the sheet now so
        // that undo can put it back.
        if ((type == 1) && (deleteType != 2)) {
            object = vChart.isheet.getCellObject(49, doorsNumber);
            vChart.isheet.modifyCellObject(49, doorsNumber, null);
        }
        // The selection at construction time, which undo restores.
        this.selectItem = vChart.getSelectItem();
        this.dataIndex = vChart.getDataIndex();
    }

    @Override
    public void clear() {
        vChart = null;
        // Drops the held shape from its sheet slot and disposes it, since the edit can no longer
        // restore it.
        if (this.object instanceof ShapeObject) {
            ShapeObject shape = (ShapeObject) this.object;
            shape.clear(shape.getCellObjectSheet(), 49,
                    shape.getCellObjectSheet().getID());
            shape.dispose();
        }
        object = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo())
            return false;
        undoOrRedo(false);

        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo())
            return false;

        undoOrRedo(true);
        return true;
    }

    private void undoOrRedo(boolean undo) {
        VChart chart = vChart;
        // Undo first saves the current selection into oldSelectItem and oldDataIndex, so that the
        // following redo reapplies it.
        if (undo) {
            this.oldSelectItem = chart.getSelectItem();
            this.oldDataIndex = chart.getDataIndex();

            chart.setSelectedItem(this.selectItem, true);
            chart.setDataIndex(this.dataIndex);
            VChartArea bodyarea = chart.getChartArea();
            bodyarea.setDI(this.dataIndex);

        } else {
            chart.setSelectedItem(this.oldSelectItem, true);
            chart.setDataIndex(this.oldDataIndex);
            VChartArea bodyarea = chart.getChartArea();
            bodyarea.setDI(this.oldDataIndex);
        }

        ChartObjectModel shapemodel = chart.getChartShapeModel();

        switch (type) {
            case 0:
            case 1:
            case 2: {
                // Undoing a delete puts the held object back before reinserting the column at
                // index.
                if (type == 1) {
                    if (undo) {
                        if (deleteType != 2) {
                            chart.isheet.modifyCellObject(49, doorsNumber, object);
                            object = null;
                        }
                        shapemodel.insertColumnAt(index, doorsNumber);
                    } else {
                        // Before removing the column again, any chart in that slot that is being
                        // edited ends its edit, so no editor stays open on a removed shape.
                        ShapeObject sobj = (ShapeObject) chart.isheet.getCellObject(49,
                                doorsNumber);
                        if ((sobj.getObjectType() == 3)
                                && (sobj.getDataByPointer() instanceof ApplicationChart)) {
                            ApplicationChart achart = (ApplicationChart) sobj
                                    .getDataByPointer();
                            if (achart != null && achart.isEditing()
                                    && achart.getVChart().getParentComponent() != null)
                                achart.stopEdit((ViewGroup) achart.getVChart()
                                        .getParentComponent());
                        }

                        shapemodel.removeColumnIndex(doorsNumber);
                        if (deleteType != 2) {
                            object = chart.isheet.getCellObject(49, doorsNumber);
                            chart.isheet.modifyCellObject(49, doorsNumber, null);
                        }
                    }
                } else {
                    // Redoing an insert restores the held object for type 0, reinserts the column,
                    // and then selects and focuses the chart in the active table; any exception
                    // there is ignored.
                    if (!undo) {
                        if ((type == 0) && (deleteType != 2)) {
                            chart.isheet.modifyCellObject(49, doorsNumber, object);
                            object = null;
                        }
                        shapemodel.insertColumnAt(index, doorsNumber);

                        try {
                            SheetView table = MainApp.getInstance()
                                    .getActiveTable();
                            if (table != null) {
                                ShapeObject object = (ShapeObject) chart
                                        .getApplicatinChart().getSolidObject();
                                object.setSelected((EditHandler) table.getPivotValue(22, null), true);

                                table.getPivotValue(44, Boolean.FALSE);
                                table.invalidate();

                                    ((EditorController) table
                                            .getPivotValue(21, null)).getView().getComponent()
                                            .requestFocus();
                            }

                        } catch (Exception ex) {

                        }
                    } else {
                        // Undoing an insert removes the column, and for type 0 holds its shape
                        // until redo.
                        shapemodel.removeColumnIndex(doorsNumber);
                        if ((type == 0) && (deleteType != 2)) {
                            object = chart.isheet.getCellObject(49, doorsNumber);
                            chart.isheet.modifyCellObject(49, doorsNumber, null);
                        }
                    }
                }
                break;
            }
        }

        PivotCellProvider controller = MainApp.getInstance().getActiveTable();
        if (controller != null) {

                EditorController view = (EditorController) controller
                        .getPivotValue(21, null);
                if (view != null) {
                    boolean is编辑状态 = view.getView().isEditing();
                    // An editor that is editing with nothing selected is stopped; line editing is
                    // then turned off and the view is marked changed.
                    if (view.getSelectedObjects() == null && is编辑状态) {
                        view.stopAll();
                    }
                    view.getView().setLineEdit(false);
                    ((GraphicsEditView) view.getView()).setChanged(true);
                }
        }
    }
}
