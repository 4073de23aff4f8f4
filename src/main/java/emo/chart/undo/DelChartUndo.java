/*
 * Removes a chart from a worksheet and puts it back. The chart is either a floating chart held in
 * the auxiliary sheet or a chart stored as a cell value. The constructor captures the chart, its
 * position and its index, and for a floating chart also removes and disposes it at once. Undo
 * restores the chart at that position and index and redo removes it again; both then reapply a
 * selection and refresh layout and data. Shared series range state is cleared whenever a chart is
 * removed.
 */
package emo.chart.undo;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import emo.chart.control.VChart;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.Chart;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;

/**
 *         删除图表和恢复图表的撤销和重做
 */
public class DelChartUndo extends EAbstractUndoableEdit {

    private int selectItem = -1;
    
    /**
     * The chart selection seen just before a restore. Redo reapplies it, and a value of 0 or more
     * makes refreshChartRanges run.
     */
    private int oldSelectItem = -1;

    private Worksheet sheet;

    private int oldRow, oldColumn;

    private int chartType; // 0表示悬浮图表，1表示非悬浮图表

    private ApplicationChart appChart;

    private int chartRow;

    private GraphicsMediator media;

    /**
     * Set only for floating charts from the first two constructors. While it is null, the shape
     * reselection is skipped.
     */
    private ShapeObject solidObject;

    /**
     *
     * @param chartType
     *            0表示悬浮图表，1表示非悬浮图表
     */
    public DelChartUndo(Worksheet sheet, ShapeObject solidObject, int chartType, GraphicsMediator media) {
        this(sheet, solidObject, chartType, media, -1);
    }
    
    /**
    *
    * @param chartType
    *            0表示悬浮图表，1表示非悬浮图表
    */
   public DelChartUndo(Worksheet sheet, ShapeObject solidObject, int chartType, GraphicsMediator media,
           int selectItem) {
       this.chartType = chartType;
       this.media = media;
       this.sheet = sheet;
       this.selectItem = selectItem;
       if (chartType == 1) { // 数据系列那边的图表
           oldRow = sheet.getActiveRow();
           oldColumn = sheet.getActiveColumn();
           appChart = (ApplicationChart) sheet.getCellValue(oldRow, oldColumn);
       } else if (chartType == 0) { // 悬浮图表
           // Floating charts sit in row 48 of the auxiliary sheet, at the column given by the
           // shape's data pointer. The chart stops editing, is disposed and its cell is cleared
           // right away.
           oldRow = 48;
           oldColumn = solidObject.getDataPointer();
           this.solidObject = solidObject;
           appChart = (ApplicationChart) solidObject.getDataByPointer();
           appChart.stopEdit((GraphicsEditView) media.getView());
           appChart.dispose();
           sheet.getAuxSheet().modifyCellObject(oldRow, oldColumn, null);
       }

       // chartType must be 0 or 1; any other value leaves appChart null at this point.
       chartRow = appChart.getIndex();
       SeriesRangeBuilder.clearSharedState();
   }

    /**
     * A cell-chart variant with no shape, mediator or selection, so selectItem stays -1.
     */
    public DelChartUndo(Worksheet sheet, int r, int c) {
        this.sheet = sheet;
        this.chartType = 1;
        this.oldRow = r;
        this.oldColumn = c;
        this.appChart = (ApplicationChart) sheet.getCellValue(r, c);
        chartRow = appChart.getIndex();
        SeriesRangeBuilder.clearSharedState();

    }

    private void undoOrRedo(boolean isUndo) {
        if (isUndo) { // 恢复
            // The index is restored before the chart goes back, so later lookups through getIndex
            // reach the saved row.
            appChart.setIndex(chartRow);
            if (chartType == 0) {
                sheet.getAuxSheet().modifyCellObject(oldRow, oldColumn, appChart);
            } else if (chartType == 1) {
                sheet.setCellValue(oldRow, oldColumn, appChart, 1);

                DoorsSheet dsheet = sheet.getAuxSheet();

                // Cell charts also save their row-0 chart data from the auxiliary sheet through
                // the main save.
                Chart data = (Chart) dsheet.getRowObjectOneValue(chartRow, 0);
                data.justSave(sheet.getParent().getMainSave(), dsheet, chartRow, 0, false, 0);
            }
        } else {// 删除
            // Recaptured so the next undo restores the index the chart had when it was deleted.
            chartRow = appChart.getIndex();
            if (chartType == 0) {
                appChart = (ApplicationChart) sheet.getAuxSheet().getCellObject(oldRow, oldColumn);
                // The chart is fetched using the previous column. The cell that gets cleared uses
                // the shape's current data pointer.
                oldColumn = solidObject.getDataPointer();
                appChart.stopEdit((GraphicsEditView) media.getView());
                sheet.getAuxSheet().modifyCellObject(oldRow, oldColumn, null);
                appChart.dispose();
            } else if (chartType == 1) {
                appChart = (ApplicationChart) sheet.getCellValue(oldRow, oldColumn);
                sheet.setCellValue(oldRow, oldColumn, null, 1);
            }
            SeriesRangeBuilder.clearSharedState();
        }
        // An empty chart row leaves no view to update, so selection and refresh are skipped.
        if (sheet.getAuxSheet().getRowLength(appChart.getIndex()) == 0) {
            return;
        }

        VChart vc = appChart.getVChart();
        if (isUndo) { // 恢复
            // Remembers the current selection for redo, then applies the one recorded at deletion.
            oldSelectItem = vc.getSelectItem();
            vc.setSelectedItem(selectItem);
        } else {
            vc.setSelectedItem(oldSelectItem);
        }
        if (oldSelectItem >= 0) {
            SeriesRangeBuilder.refreshChartRanges(vc);
        }

        // Reselects the floating shape in the active table and stops its view editing, but only
        // when the chart is not being edited.
        if (!appChart.isEditing() && solidObject != null) {
            PivotCellProvider table = MainApp.getInstance().getActiveTable();
            if (table != null) {
                solidObject.setSelected((EditHandler) table.getPivotValue(22, null), true);
                ((EditorController) table.getPivotValue(21, null))
                        .synchronizeState(solidObject);
                ((EditorController) table.getPivotValue(21, null)).getView().stopEdit();
            }
        }

        // Marks the chart for both layout and data refresh before notifying and repainting it.
        ChartAttrUtil.setNeedsLayOut(sheet.getAuxSheet(), appChart.getIndex(), true);
        ChartAttrUtil.setNeedsDataRefresh(sheet.getAuxSheet(), appChart.getIndex(), true);
        vc.dataChange();
        vc.repaint();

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

}
