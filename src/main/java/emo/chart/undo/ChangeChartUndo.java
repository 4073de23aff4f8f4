/*
 * Records a chart's stored attribute row before a chart edit and lets undo and redo swap that
 * snapshot with the chart's current row. The constructor copies the chart row into an auxiliary
 * sheet and finds the ApplicationChart it belongs to. Each undo or redo goes through undoOrRedo,
 * which snapshots the live row, rebuilds it from the other snapshot with moveChartCopyToSrc, and
 * swaps the two snapshot indexes. It then saves the chart back to its shape or cell, clears the
 * selection on other shapes, relays out and recalculates the VChart, and restores the selected
 * item and data index. Redo reuses the selection that the preceding undo captured.
 */
package emo.chart.undo;

import app.chart.ChartObject;
import app.chart.ChartView;
import app.editor.AttributeResolver;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;

import emo.chart.control.ApplicationUtil;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.Chart;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;

public class ChangeChartUndo extends EAbstractUndoableEdit {

    /**
     * Target cell of a chart stored as a cell value; both stay -1 when the chart belongs to a
     * shape or to the sheet itself, and undoOrRedo tests for -1 to choose where to save.
     */
    private int row;
    private int col;
    /**
     * Only element 0 is read, as the row of chartSheet that holds the chart when the edit is
     * created.
     */
    private int[] rowObjectTypes;
    /**
     * When true, undoOrRedo also flags the chart for a data refresh and passes true to
     * repaintMTable.
     */
    private boolean isNeedRefreshData;
    private ShapeObject selectObj;
    private int selectItem;
    private int dataIndex;

    private DoorsSheet chartSheet;
    private Worksheet sheet;
    private DoorsSheet tempSheet; // 暂存style记录索引好
    /**
     * One-element arrays holding row indexes in tempSheet; undoOrRedo restores from
     * oldChartRows[0] and then swaps the two arrays, so undo and redo alternate between the two
     * snapshots.
     */
    private int[] oldChartRows; // 图表在暂存表中的记录行号
    private int[] newChartRows;
    private ApplicationChart appChart;
    /**
     * Selection captured during undo and applied during redo; both stay 0 until an undo has run.
     */
    private int oldSelectItem;
    private int oldDataIndex;

    public ChangeChartUndo(DoorsSheet chartSheet, int[] rowObjectTypes, int selectItem, int dataIndex, ShapeObject selectObj) {
        // Uses the chart sheet's main sheet as the worksheet and treats the chart as neither
        // cell-based nor tied to a refresh.
        this((Worksheet) chartSheet.getMainSheet(), chartSheet, rowObjectTypes, selectItem, dataIndex, selectObj, false, false, -1, -1);
    }

    public ChangeChartUndo(Worksheet sheet, DoorsSheet chartSheet, int[] rowObjectTypes, int selectItem, int dataIndex, ShapeObject selectObj) {
        this(sheet, chartSheet, rowObjectTypes, selectItem, dataIndex, selectObj, false, false, -1, -1);
    }

    public ChangeChartUndo(Worksheet sheet, DoorsSheet chartSheet, int[] rowObjectTypes, int selectItem, int dataIndex, ShapeObject selectObj, boolean isNeedRefreshData) {
        this(sheet, chartSheet, rowObjectTypes, selectItem, dataIndex, selectObj, isNeedRefreshData, false, -1, -1);
    }

    /**
     * The full constructor; the others delegate here, and isCell is true only in the row/col
     * variant.
     */
    public ChangeChartUndo(Worksheet sheet, DoorsSheet chartSheet, int[] rowObjectTypes, int selectItem, int dataIndex, ShapeObject selectObj, boolean isNeedRefreshData, boolean isCell, int row, int col) {
        super();
        this.row = row;
        this.col = col;
        this.rowObjectTypes = rowObjectTypes;
        this.isNeedRefreshData = isNeedRefreshData;
        this.selectObj = selectObj;
        this.selectItem = selectItem;
        this.dataIndex = dataIndex;
        this.chartSheet = chartSheet;
        this.sheet = sheet;
        // The snapshot store is the sheet of type 14 from the auxiliary binder of the chart
        // sheet's parent.
        this.tempSheet = DoorsRegistry.getAuxBinder(chartSheet.getParent()).getSheetByType(14);
        this.oldChartRows = new int[1];
        this.newChartRows = new int[1];
        // Passing -1 as the destination makes copyRow pick the target row, and the returned index
        // is kept as the first snapshot.
        this.oldChartRows[0] = AttrUtil.copyRow(this.chartSheet, this.rowObjectTypes[0], tempSheet, -1, 0x02000000);
        Object obj = null;
        // The chart comes from the selected shape's data, else from the active cell, else from the
        // sheet's own chart; if the cell or sheet object has the wrong type, the constructor
        // returns before appChart is assigned.
        if (selectObj != null) {
            obj = selectObj.getDataByPointer();
        } else if (isCell) {
            int id = sheet.getID();
            obj = sheet.getCellValue(sheet.getActiveRow(), sheet.getActiveColumn());
            if (!(obj instanceof ApplicationChart))
                return;
        } else {
            int id = sheet.getID();
            obj = sheet.getIApplicationChart();
            if (!(obj instanceof ChartObject))
                return;
        }
        this.appChart = (ApplicationChart) obj;
    }

    public ChangeChartUndo(Worksheet sheet, DoorsSheet chartSheet, int[] rowObjectTypes, int selectItem, int dataIndex, boolean isNeedRefreshData) {
        this(sheet, chartSheet, rowObjectTypes, selectItem, dataIndex, null, isNeedRefreshData, false, -1, -1);
    }

    /**
     * Cell-based variant: sets isCell, so the chart is read from the active cell, and undoOrRedo
     * later writes it back to (row, col).
     */
    public ChangeChartUndo(Worksheet sheet, DoorsSheet chartSheet, int[] rowObjectTypes, int selectItem, int dataIndex, boolean isNeedRefreshData, int row, int col) {
        this(sheet, chartSheet, rowObjectTypes, selectItem, dataIndex, null, isNeedRefreshData, true, row, col);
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

    /**
     * Returns the new cell index in dstSheet, or Integer.MAX_VALUE when srcCell is absent; then
     * any existing dstCell is removed instead. A present srcCell is always cloned to a fresh cell
     * (-1), so dstCell is not reused.
     */
    private static int copyCell(DoorsSheet srcSheet, int srcCell, DoorsSheet dstSheet, int dstCell) {
        int ret = Integer.MAX_VALUE;
        if (srcCell != Integer.MAX_VALUE) {
            ret = AttrUtil.cloneCellObject(srcSheet, 109, srcCell, dstSheet, 109,
                    -1, srcSheet.getID(), dstSheet.getID());
        } else if (dstCell != Integer.MAX_VALUE)
            AttrUtil.removeCellObject(dstSheet, 109, dstCell, dstSheet.getID());
        return ret;
    }

    /**
     * Like copyCell, but it overwrites dstRow when it exists and appends only when dstRow is
     * Integer.MAX_VALUE; an absent srcRow removes dstRow and returns Integer.MAX_VALUE.
     */
    private static int copyRow(DoorsSheet srcSheet, int srcRow, DoorsSheet dstSheet, int dstRow) {
        int ret = Integer.MAX_VALUE;
        if (srcRow != Integer.MAX_VALUE) {
            ret = AttrUtil.copyRow(srcSheet, srcRow, dstSheet, dstRow == Integer.MAX_VALUE ? -1 : dstRow,
                    0x02000000);
        } else if (dstRow != Integer.MAX_VALUE)
            AttrUtil.removeRow(dstSheet, dstRow, dstSheet.getID());
        return ret;
    }

    /*
     * 取消其它的shape的选
     */
    private void deSelOthersShape(Worksheet sheet, ShapeObject[] allshapeobjs) {
        // With several shapes, every one except nulls, type-21 shapes and selectObj is deselected,
        // and type-3 shapes holding a chart get selected item -1. A single type-21 shape has its
        // direct children handled the same way, but only if it has more than one child. A single
        // shape of any other type is left alone.
        if (allshapeobjs != null) {
            int len = allshapeobjs.length;
            if (len > 1) {
                for (int i = 0; i < len; i++) {
                    if (allshapeobjs[i] == null || allshapeobjs[i].getObjectType() == 21
                            || allshapeobjs[i].equals(selectObj))
                        continue;
                    // Deselection needs the active table's edit handler, so with no active table
                    // only the chart item reset below runs.
                    if (MainApp.getInstance().getActiveTable() != null)
                        allshapeobjs[i].setSelected(
                                (EditHandler) MainApp.getInstance().getActiveTable().getPivotValue(22, null),
                                false);
                    if (allshapeobjs[i].getObjectType() == 3) {
                        Object data = allshapeobjs[i].getDataByPointer();
                        if (data instanceof ApplicationChart) {
                            ((ApplicationChart) data).getVChart().setSelectedItem(-1);
                        }
                    }
                }
            } else if (len == 1) {
                if (allshapeobjs[0].getObjectType() == 21) {
                    ShapeObject[] childrens = allshapeobjs[0].getDirectChild();
                    if (childrens != null) {
                        int len_c = childrens.length;
                        if (len_c > 1) {
                            for (int i = 0; i < len_c; i++) {
                                if (childrens[i] == null || childrens[i].getObjectType() == 21
                                        || childrens[i].equals(selectObj))
                                    continue;
                                if (MainApp.getInstance().getActiveTable() != null)
                                    childrens[i].setSelected(
                                            (EditHandler) MainApp.getInstance().getActiveTable().getPivotValue(22,
                                                    null), false);
                                if (childrens[i].getObjectType() == 3) {
                                    Object data = childrens[i].getDataByPointer();
                                    if (data instanceof ApplicationChart) {
                                        ((ApplicationChart) data).getVChart().setSelectedItem(-1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Result index i holds the value of attribute CELL_DEFINE[i], so the arrays from two charts
     * line up entry by entry.
     */
    private static int[] getAllCells(short[] others) {
        int size = CELL_DEFINE.length;
        int[] ret = new int[size];
        for (int i = 0; i < size; i++) {
            ret[i] = AttrUtil.getInt(others, CELL_DEFINE[i]);
        }
        return ret;
    }

    /**
     * Same as getAllCells but over ROW_DEFINE, the rows that belong to the chart's data range.
     */
    private static int[] getAllRows(short[] others) {
        int size = ROW_DEFINE.length;
        int[] ret = new int[size];
        for (int i = 0; i < size; i++) {
            ret[i] = AttrUtil.getInt(others, ROW_DEFINE[i]);
        }
        return ret;
    }

    /**
     * Replaces the Chart at dstSheet row dstIndex with a clone of the Chart at srcSheet row
     * srcIndex, carrying its dependent rows and cells along. It does nothing if either index is
     * negative or either row lacks a Chart in slot 0.
     */
    public static void moveChartCopyToSrc(DoorsSheet srcSheet, int srcIndex, DoorsSheet dstSheet, int dstIndex) {
        if (srcIndex < 0 || dstIndex < 0) {
            return;
        }
        Object dstObj[] = dstSheet.getRowObject(dstIndex);
        if (dstObj == null || dstObj.length < 1)
            return;
        if (!(dstObj[0] instanceof Chart))
            return;
        Chart dstChart = (Chart) dstObj[0];
        Object srcObj[] = srcSheet.getRowObject(srcIndex);
        if (srcObj == null || srcObj.length < 1)
            return;
        if (!(srcObj[0] instanceof Chart))
            return;
        Chart srcChart = (Chart) srcObj[0];

        // Both charts' references are read before cloning, so the destination's existing rows can
        // be overwritten in place or removed.
        short[] srcOthers = srcChart.getOthers();
        short[] dstOthers = dstChart.getOthers();
        int[] srcRows = getAllRows(srcOthers);
        int[] dstRows = getAllRows(dstOthers);
        int[] srcCells = getAllCells(srcOthers);
        int[] dstCells = getAllCells(dstOthers);

        // The clone still holds the source's row and cell references, so the loops below replace
        // each one with the index that the copy receives in dstSheet.
        AbstractDoorsObject cloneChart = (Chart) srcChart.clone(srcSheet, srcIndex, dstSheet, dstIndex,
                838860800);
        // 先复制行属性
        short[] cloneOthers = cloneChart.getOthers();
        int size = srcRows.length;
        for (int i = 0; i < size; i++) {
            // Example: if srcRows[i] is Integer.MAX_VALUE and dstRows[i] is 5, copyRow removes row
            // 5 and the attribute becomes Integer.MAX_VALUE.
            cloneOthers = AttrUtil.setAttr(cloneOthers, ROW_DEFINE[i],
                    copyRow(srcSheet, srcRows[i], dstSheet, dstRows[i]), false);
        }
        // 复制cell属性
        size = srcCells.length;
        for (int i = 0; i < size; i++) {
            cloneOthers = AttrUtil.setAttr(cloneOthers, CELL_DEFINE[i],
                    copyCell(srcSheet, srcCells[i], dstSheet, dstCells[i]), false);
        }
        cloneChart.setOthers(cloneOthers);

        // The destination row keeps its index, so callers that hold dstIndex, such as
        // appChart.getIndex(), stay valid.
        dstSheet.modifyCellObject(dstIndex, 0, cloneChart);

    }

    /**
     * 根据类型和层级设置图表的选择
     *
     * @param type
     * @param depth
     */
    private void setChartSelected(VChart vChart, int type, int depth) {
        // For each listed type, selection falls back to item 0 when ChartDataUtils finds no chart
        // object for the index that the type maps to.
        if (type == 9) {
            if (ChartDataUtils.getChartObjectAt(vChart.isheet, vChart.chartIndex, 786432, 1) == null) {
                vChart.setSelectedItem(0);
            }
        } else if (type == 7) {
            if (ChartDataUtils.getChartObjectAt(vChart.isheet, vChart.chartIndex, 786432, 0) == null) {
                vChart.setSelectedItem(0);
            }
        } else if (type == 8) {
            if (ChartDataUtils.getChartObjectAt(vChart.isheet, vChart.chartIndex, 786432, 2) == null) {
                vChart.setSelectedItem(0);
            }
        } else if (type == 15) {
            if (ChartDataUtils.getChartObjectAt(vChart.isheet, vChart.chartIndex, 786432, 5) == null) {
                vChart.setSelectedItem(0);
            }
        } else if (type == 16) {
            if (ChartDataUtils.getChartObjectAt(vChart.isheet, vChart.chartIndex, 786432, 6) == null) {
                vChart.setSelectedItem(0);
            }
        } else if (type == 22) {
            if (ChartDataUtils.getChartObjectAt(vChart.isheet, vChart.chartIndex, 786432, 3) == null) {
                vChart.setSelectedItem(0);
            }
        } else if (type == 23) {
            if (ChartDataUtils.getChartObjectAt(vChart.isheet, vChart.chartIndex, 786432, 4) == null) {
                vChart.setSelectedItem(0);
            }
        } else if (type == 24) {
            if (ChartDataUtils.getChartObjectAt(vChart.isheet, vChart.chartIndex, 786432, 7) == null) {
                vChart.setSelectedItem(0);
            }
        } else if (type == 25) {
            if (ChartDataUtils.getChartObjectAt(vChart.isheet, vChart.chartIndex, 786432, 8) == null) {
                vChart.setSelectedItem(0);
            }
        } else if (type == 18) {
            // depth packs two 1-based indexes in its high and low 16 bits, and this converts them
            // to 0-based: depth 0x00020003 gives index 0x00010002.
            int index = ((depth >> 16) - 1) << 16;
            index += ((depth & 0x0000FFFF) - 1);
            // If bit 6 of the point's value is clear, the value for the high index is ORed in; if
            // bit 6 is clear there too, the chart-wide value is also ORed in first.
            int value = ChartAttrUtil.readIntAttrFull(vChart.isheet, vChart.chartIndex, 327680,
                    index, 31, -134);
            // 因为所以的都设置了，单个可能没设置，所以还需要判断行跟范围的设置
            if ((value >> 6 & 0x1) == 0) {
                int ivalue = ChartAttrUtil.readIntAttrFull(vChart.isheet, vChart.chartIndex, 655360,
                        index >> 16, 31, -134);
                if ((ivalue >> 6 & 0x1) == 0) {
                    ivalue |= ChartAttrUtil.readIntAttrWithRow(vChart.isheet, vChart.chartIndex, 196608,
                            31, -134);
                }
                value |= ivalue;
            }
            // If none of the low six bits are set after the merge, selection falls back to item 0.
            if ((value & 0x3f) == 0) {
                vChart.setSelectedItem(0);
            }
        }
        SolidObject object = (SolidObject) vChart.getApplicatinChart().getSolidObject();
        // The chart's own solid object is selected only when the app type is 1.
        if (object != null && MainApp.getInstance().getAppType() == 1) { // 设置图表对象选择
            object.setSelected(true);
        }
    }

    private void undoOrRedo(boolean isUndo) {
        // Stops without changing anything if the chart index is negative, past the aux sheet's
        // data rows, or points at an empty row.
        int index = appChart.getIndex();
        if (index < 0)
            return;
        if (index >= this.sheet.getAuxSheet().getMaxDataRow()) {
            return;
        } else {
            if (this.sheet.getAuxSheet().getRowObject(appChart.getIndex()) == null) {
                return;
            }
        }

        // The attribute 32703 value from before the restore is kept so that its cell can be
        // cleared afterwards if the restored chart no longer refers to it.
        int oldTextLensIndex = AttrUtil.getInt(
                ((Chart) appChart.getSheet().getRowObject(appChart.getIndex())[0]).getOthers(),
                32703);

        // Snapshots the current state first, so the next call can return to it.
        newChartRows[0] = AttrUtil.copyRow(this.sheet.getAuxSheet(), appChart.getIndex(), tempSheet,
                -1, 0x02000000);

        // The restore overwrites the live row in place; the swapped array then stores the live
        // index, and the next call replaces that entry with a new snapshot.
        moveChartCopyToSrc(tempSheet, oldChartRows[0], this.sheet.getAuxSheet(), appChart.getIndex());
        oldChartRows[0] = appChart.getIndex();

        int[] change = oldChartRows;
        oldChartRows = newChartRows;
        newChartRows = change;

        // The restored row is written back to wherever the chart lives: to the selected shape's
        // cell object, to the sheet's chart when no cell was given, or to the cell plus its chart
        // row.
        if (selectObj != null) {
            selectObj.justSave(selectObj.getCellObjectSheet().getParent().getMainSave(),
                    selectObj.getCellObjectSheet(), 49, selectObj.getDataPointer(),
                    false, 0);
        } else {
            if (this.row == -1 || this.col == -1) {
                this.sheet.getBook().setIApplicationChart(sheet.getID(), appChart);
            } else {
                this.sheet.setCellValue(this.row, this.col, appChart, 1);
                ((Chart) sheet.getAuxSheet().getRowObject(this.appChart.getIndex())[0]).justSave(
                        sheet.getParent().getMainSave(), sheet.getAuxSheet(), this.appChart.getIndex(), 0,
                        false, 0);
            }
        }

        VChart vChart = appChart.getVChart();

        // Selects the shape and syncs the chart view's mediator on chart sheets, or the editor
        // controller elsewhere, then ends editing; this is skipped while the chart is being
        // edited.
        if (!appChart.isEditing() && selectObj != null) {
            PivotCellProvider table = MainApp.getInstance().getActiveTable();
            if (table != null) {
                selectObj.setSelected((EditHandler) table.getPivotValue(22, null), true);

                if (sheet.getSheetChartFlag() && table.getPivotValue(26, null) != null) {
                    ((ChartView) table.getPivotValue(26,
                            null)).getChartMediator().synchronizeState(selectObj);
                    ((ChartView) table.getPivotValue(26, null)).getChartMediator().getView().stopEdit();
                } else {
                    ((EditorController) table.getPivotValue(21, null)).synchronizeState(selectObj);
                    ((EditorController) table.getPivotValue(21, null)).getView().stopEdit();
                }
            }
        }

        // 重新定位对象的选择状态;
        if (sheet.getSheetChartFlag()) {
            // On chart sheets the shapes come from the chart view's selection; on other sheets
            // they come from shape-model call 8.
            PivotCellProvider table = MainApp.getInstance().getActiveTable();
            if (table != null && table.getPivotValue(26, null) != null) {
                deSelOthersShape(sheet,
                        ((ChartView) table.getPivotValue(26, null)).getChartMediator().getSelectedObjects());
            }
        } else {
            deSelOthersShape(sheet, (ShapeObject[]) sheet.getShapeModel().call(8, null));
        }

        // Layout is always invalidated because the restored row may change anything; data is
        // refreshed only when requested.
        ChartAttrUtil.setNeedsLayOut(vChart.isheet, vChart.chartIndex, true);
        if (isNeedRefreshData) {
            ChartAttrUtil.setNeedsDataRefresh(vChart.isheet, vChart.chartIndex, true);
        }

        vChart.dataChange();

        // Stores the selection as it stands after the restore for the later redo; a value of -1
        // becomes 0 unless the current graphics is editing.
        if (isUndo) {
            oldSelectItem = vChart.getSelectItem();
            oldDataIndex = vChart.getDataIndex();
            if (oldSelectItem == -1) {
                MainApp.getInstance().getMainControl().getAutoShapeManager();
                if (!AttributeResolver.currentGraphics.isEditing()) {
                    oldSelectItem = 0;
                }
            }
        }

        vChart.setNeedLayout(true);
        vChart.setNeedRefreshData(true);
        vChart.recalc();
        vChart.setRecalc(false);

        // Only sheet charts fire this event on the worksheet.
        if (vChart.isSheetChart()) {
            sheet.fireEvents(0x01000000L);
        }

        PivotCellProvider ctrl = MainApp.getInstance().getActiveTable();
        // When the active table reports true for value 36, the current mediator selection is kept
        // rather than cleared.
        boolean inR直接操作数据模式 = false;
        if (ctrl != null && ctrl.getPivotValue(36, null) == Boolean.TRUE) {
            inR直接操作数据模式 = true;
        }
        // Undo applies the selection given at construction. If an object selection was active in
        // the editor or chart view, it is cleared and selectItem becomes 0 for this and later
        // undos.
        if (isUndo) {
            if ((selectItem >= 0 || selectItem == -2) && !inR直接操作数据模式) {
                vChart.getChartMediator().deSelectAll();
            }
            if (ctrl != null && ((EditorController) ctrl.getPivotValue(21, null)).isObjectSelect()) {
                ((EditorController) ctrl.getPivotValue(21, null)).setObjectSelected(false);
                selectItem = 0;
            }
            if (ctrl != null && ctrl.getPivotValue(26, null) != null && ((ChartView) ctrl.getPivotValue(26,
                    null)).getChartMediator().isObjectSelect()) {
                ((ChartView) ctrl.getPivotValue(26, null)).getChartMediator().setObjectSelected(false);
                selectItem = 0;
            }

            if (selectItem == -1) {
                MainApp.getInstance().getMainControl().getAutoShapeManager();
                if (!AttributeResolver.currentGraphics.isEditing()) {
                    selectItem = 0;
                }
            }
            // Data index is set on both the VChart and its chart area before setChartSelected can
            // replace an item that no longer exists.
            vChart.setDataIndex(dataIndex);
            vChart.setSelectedItem(selectItem, true);
            vChart.getChartArea().setDI(dataIndex);
            setChartSelected(vChart, selectItem, dataIndex);
        } else {
            // Redo mirrors undo but uses the selection saved by the last undo, and re-reads the
            // item after setSelectedItem for the existence check.
            if (oldSelectItem >= 0 && !inR直接操作数据模式) {
                vChart.getChartMediator().deSelectAll();
            }
            if (ctrl != null && ((EditorController) ctrl.getPivotValue(21, null)).isObjectSelect()) {
                ((EditorController) ctrl.getPivotValue(21, null)).setObjectSelected(false);
            }
            if (
                    ctrl != null && (ChartView) ctrl.getPivotValue(26, null) != null && ((ChartView) ctrl.getPivotValue(
                            26,
                            null)).getChartMediator().isObjectSelect()) {
                ((ChartView) ctrl.getPivotValue(26, null)).getChartMediator().setObjectSelected(false);
            }

            if (oldSelectItem == -1) {
                MainApp.getInstance().getMainControl().getAutoShapeManager();
                if (!AttributeResolver.currentGraphics.isEditing()) {
                    oldSelectItem = 0;
                }
            }
            vChart.setDataIndex(oldDataIndex);
            vChart.setSelectedItem(oldSelectItem, true);
            vChart.getChartArea().setDI(oldDataIndex);
            setChartSelected(vChart, vChart.getSelectItem(), oldDataIndex);
        }

        // Reads the same attribute from the restored chart; if its cell is missing and the old
        // index was a real one, the old cell at 95 is cleared.
        int oldTextLensIndex1 = AttrUtil.getInt(
                ((Chart) vChart.isheet.getRowObject(vChart.chartIndex)[0]).getOthers(),
                32703);
        if ((DoorsAttribute) vChart.isheet.getCellObject(95, oldTextLensIndex1) == null
                && !(oldTextLensIndex == Integer.MAX_VALUE
                || oldTextLensIndex == -1)) {
            vChart.isheet.modifyCellObject(95, oldTextLensIndex, null); // 需要删除令一段
        }
        vChart.repaint();

        MainApp.getInstance().getMainControl().getAutoShapeManager();
        AttributeResolver.currentGraphics.isEditing();
        // Repaints the workbook's table views, passing on whether data needs a refresh.
        ApplicationUtil.repaintMTable(this.sheet.getBook(), isNeedRefreshData);

        // App type 2 additionally gets action 663 with TRUE.
        if (MainApp.getInstance().getAppType() == 2) {
            MainApp.getInstance().actionEvent(663, Boolean.TRUE);
        }
    }

    /** 图表数据区域相关属性 */
    private static int[] ROW_DEFINE = new int[]{16199, 16200, 16201, 16202, 16203, 16204, 16205, 16206,
            16207, 16210, 16208};

    /**
     * Attribute IDs of the chart's dependent cells in cell type 109, copied by moveChartCopyToSrc
     * in the same way as ROW_DEFINE.
     */
    private static int[] CELL_DEFINE = new int[]{
            32683, 32682};
}
