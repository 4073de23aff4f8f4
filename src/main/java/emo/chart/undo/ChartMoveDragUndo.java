/*
 * Records a drag that moved or resized one chart element, and reverses it; undo and redo run the
 * same routine. Each constructor captures the chart's selected element and the scales to put back,
 * and some also capture the chart's data index. undoOrRedo reads the element's current scale
 * attributes, writes the stored ones and keeps the read values in the fields. Alternating undo and
 * redo therefore toggle between the two states. When chartAreaChanged is set, processChartArea
 * swaps a second group of four attributes the same way, and the chart is then flagged for layout
 * and told its data changed.
 */
package emo.chart.undo;

import emo.chart.control.ApplicationUtil;
import emo.chart.control.VChart;
import emo.commonkit.ChartAttrUtil;
import emo.doors.undo.EAbstractUndoableEdit;

/**
 *         处理图表被拖动移动、调整尺寸、坐标轴尺寸调整、数据系列位置及尺寸调整的撤销
 */
public class ChartMoveDragUndo extends EAbstractUndoableEdit {

    /**
     * Read from the chart when the object is built. It picks the switch branch and is reapplied to
     * the chart before every swap; it is -1 until set.
     */
    private int selectItem = -1;
    /**
     * Holds a data point position as two 16-bit halves, each one-based (see case 18). It is filled
     * only by the constructor taking four area scales without width and height, which the
     * three-scale overloads delegate to, and stays -1 otherwise.
     */
    private int dataIndex = -1;

    /**
     * The values written on the next swap; after each swap they hold the values that were
     * replaced.
     */
    private float xScale = -1;
    private float yScale = -1;
    /**
     * A value of -1 keeps the element's current width or height on the next swap. The swap then
     * stores the size it actually read, so the -1 lasts only until the first undo.
     */
    private float widthScale = -1;
    private float heightScale = -1;

    /**
     * A second set of values, swapped by processChartArea and only while chartAreaChanged is true.
     */
    private float areaXScale = -1;
    private float areaYScale = -1;
    private float areaWidthScale = -1;
    private float areaHeightScale = -1;

    private VChart vchart;

    /**
     * Stays true only for objects built directly by one of the two constructors that take area
     * scales; the delegating constructors set it back to false.
     */
    private boolean chartAreaChanged;

    /**
     * Swaps position and size but not the area values, because the flag set by the ten-argument
     * constructor is reset here.
     */
    public ChartMoveDragUndo(VChart vchart, float xScale, float yScale, float widthScale, float heightScale) {
        this(vchart, xScale, yScale, widthScale, heightScale, -1, -1, -1, -1, false);
        chartAreaChanged = false;
    }

    /**
     * A position-only variant that delegates to the data-point constructor, so the data index is
     * captured too. Whatever b is, the flag ends up false.
     */
    public ChartMoveDragUndo(VChart vchart, float xScale, float yScale, boolean b) {
        this(vchart, xScale, yScale, -1, -1, -1, -1, b);
        chartAreaChanged = false;
    }

    /**
     * Swaps position only: width and height stay -1, the flag is reset, and the data index is
     * still captured through delegation.
     */
    public ChartMoveDragUndo(VChart vchart, float xScale, float yScale) {
        this(vchart, xScale, yScale, -1, -1, -1, -1, false);
        chartAreaChanged = false;
    }

    /**
     * Enables the area swap. selectItem is taken from the chart now, so build the edit before the
     * selection changes.
     */
    public ChartMoveDragUndo(VChart vchart, float xScale, float yScale, float widthScale, float heightScale,
                             float areaXScale, float areaYScale, float areaWidthScale, float areaHeightScale, boolean modifyedArea) {
        this.vchart = vchart;
        this.selectItem = vchart.getSelectItem();
        this.xScale = xScale;
        this.yScale = yScale;
        this.widthScale = widthScale;
        this.heightScale = heightScale;

        this.areaXScale = areaXScale;
        this.areaYScale = areaYScale;
        this.areaWidthScale = areaWidthScale;
        this.areaHeightScale = areaHeightScale;

        chartAreaChanged = true;
    }

    /**
     * Same as the five-argument constructor; b leaves the flag false.
     */
    public ChartMoveDragUndo(VChart vchart, float xScale, float yScale, float widthScale, float heightScale, boolean b) {
        this(vchart, xScale, yScale, widthScale, heightScale, -1, -1, -1, -1, b);
        chartAreaChanged = false;
    }

    /**
     * Records dataIndex as well, for a data-point move. widthScale and heightScale keep -1, so for
     * any selection other than 18 the swap keeps the current width and height.
     */
    public ChartMoveDragUndo(VChart vchart, float xscale, float yScale,
                             float areaXScale, float areaYScale,
                             float areaWidthScale, float arearHeightScale,
                             boolean modifyedArea) {
        this.vchart = vchart;
        this.selectItem = vchart.getSelectItem();
        this.dataIndex = vchart.getDataIndex();
        this.xScale = xscale;
        this.yScale = yScale;
        this.areaXScale = areaXScale;
        this.areaYScale = areaYScale;
        this.areaWidthScale = areaWidthScale;
        this.areaHeightScale = arearHeightScale;
        chartAreaChanged = true;
    }

    /**
     * Reads all four current values before writing any of them, then keeps the read ones, so
     * calling it twice restores the start. Example: stored areaXScale 0.1 and current 0.3 leave
     * the attribute at 0.1 and the field at 0.3, and the next call reverses that.
     */
    private void processChartArea() {
        float oldxScale = ChartAttrUtil.readFloatSimple(vchart.isheet, vchart.chartIndex, 262144, 16211);
        float oldyScale = ChartAttrUtil.readFloatSimple(vchart.isheet, vchart.chartIndex, 262144, 16212);
        float oldwidth = ChartAttrUtil.readFloatSimple(vchart.isheet, vchart.chartIndex, 262144, 16213);
        float oldheight = ChartAttrUtil.readFloatSimple(vchart.isheet, vchart.chartIndex, 262144, 16214);
        ChartAttrUtil.setFloatAttrDefault(vchart.isheet, vchart.chartIndex, 262144, 16211, areaXScale);
        ChartAttrUtil.setFloatAttrDefault(vchart.isheet, vchart.chartIndex, 262144, 16212, areaYScale);
        ChartAttrUtil.setFloatAttrDefault(vchart.isheet, vchart.chartIndex, 262144, 16213, areaWidthScale);
        ChartAttrUtil.setFloatAttrDefault(vchart.isheet, vchart.chartIndex, 262144, 16214, areaHeightScale);
        areaXScale = oldxScale;
        areaYScale = oldyScale;
        areaWidthScale = oldwidth;
        areaHeightScale = oldheight;
    }

    /**
     * Undo and redo share this body because each run is a swap; the fields always hold the state
     * the other direction needs.
     */
    private void undoOrRedo() {

        if (vchart == null) {
            return;
        }

        // Reselects the recorded element, so the chart and the switch below refer to the dragged
        // element even if the selection has changed since.
        this.vchart.setSelectedItem(selectItem);

        // These stay -1 when no case matches. The default branch then writes nothing, and all four
        // scale fields become -1.
        float oldxScale = -1;
        float oldyScale = -1;
        float oldwidth = -1;
        float oldheight = -1;

        // swap the stored scales with the current ones of the selected element
        switch (selectItem) {
            case 2: // plot area
                // Each branch reads all four current values before writing, so none of them is
                // lost. A stored width or height of -1 writes back the value just read.
                oldxScale = ChartAttrUtil.readFloatSimple(vchart.isheet, vchart.chartIndex, 458752, 16221);
                oldyScale = ChartAttrUtil.readFloatSimple(vchart.isheet, vchart.chartIndex, 458752, 16222);
                oldwidth = ChartAttrUtil.readFloatSimple(vchart.isheet, vchart.chartIndex, 458752, 16223);
                oldheight = ChartAttrUtil.readFloatSimple(vchart.isheet, vchart.chartIndex, 458752, 16224);
                ChartAttrUtil.setFloatAttrDefault(vchart.isheet, vchart.chartIndex, 458752, 16221, xScale);
                ChartAttrUtil.setFloatAttrDefault(vchart.isheet, vchart.chartIndex, 458752, 16222, yScale);
                ChartAttrUtil.setFloatAttrDefault(vchart.isheet, vchart.chartIndex, 458752, 16223, widthScale == -1 ? oldwidth : widthScale);
                ChartAttrUtil.setFloatAttrDefault(vchart.isheet, vchart.chartIndex, 458752, 16224, heightScale == -1 ? oldheight : heightScale);
                break;
            case 1: // chart area
                oldxScale = ChartAttrUtil.readFloatSimple(vchart.isheet, vchart.chartIndex, 262144, 16211);
                oldyScale = ChartAttrUtil.readFloatSimple(vchart.isheet, vchart.chartIndex, 262144, 16212);
                oldwidth = ChartAttrUtil.readFloatSimple(vchart.isheet, vchart.chartIndex, 262144, 16213);
                oldheight = ChartAttrUtil.readFloatSimple(vchart.isheet, vchart.chartIndex, 262144, 16214);
                ChartAttrUtil.setFloatAttrDefault(vchart.isheet, vchart.chartIndex, 262144, 16211, xScale);
                ChartAttrUtil.setFloatAttrDefault(vchart.isheet, vchart.chartIndex, 262144, 16212, yScale);
                ChartAttrUtil.setFloatAttrDefault(vchart.isheet, vchart.chartIndex, 262144, 16213, widthScale == -1 ? oldwidth : widthScale);
                ChartAttrUtil.setFloatAttrDefault(vchart.isheet, vchart.chartIndex, 262144, 16214, heightScale == -1 ? oldheight : heightScale);
                break;
            // These selections share one attribute group and differ only by the sub-index given to
            // readFloatOthers and setFloatAttrNoLog: 0, 1, 2, 5, 6 and 8 for 7, 9, 8, 15, 16 and
            // 25.
            case 7:
                oldxScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 0, 16215);
                oldyScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 0, 16216);
                oldwidth = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 0, 16217);
                oldheight = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 0, 16218);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 0, 16215, xScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 0, 16216, yScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 0, 16217, widthScale == -1 ? oldwidth : widthScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 0, 16218, heightScale == -1 ? oldheight : heightScale);
                break;
            case 9:
                oldxScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 1, 16215);
                oldyScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 1, 16216);
                oldwidth = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 1, 16217);
                oldheight = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 1, 16218);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 1, 16215, xScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 1, 16216, yScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 1, 16217, widthScale == -1 ? oldwidth : widthScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 1, 16218, heightScale == -1 ? oldheight : heightScale);
                break;
            case 8:
                oldxScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 2, 16215);
                oldyScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 2, 16216);
                oldwidth = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 2, 16217);
                oldheight = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 2, 16218);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 2, 16215, xScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 2, 16216, yScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 2, 16217, widthScale == -1 ? oldwidth : widthScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 2, 16218, heightScale == -1 ? oldheight : heightScale);
                break;
            case 15:
                oldxScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 5, 16215);
                oldyScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 5, 16216);
                oldwidth = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 5, 16217);
                oldheight = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 5, 16218);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 5, 16215, xScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 5, 16216, yScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 5, 16217, widthScale == -1 ? oldwidth : widthScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 5, 16218, heightScale == -1 ? oldheight : heightScale);
                break;
            case 16:
                oldxScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 6, 16215);
                oldyScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 6, 16216);
                oldwidth = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 6, 16217);
                oldheight = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 6, 16218);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 6, 16215, xScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 6, 16216, yScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 6, 16217, widthScale == -1 ? oldwidth : widthScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 6, 16218, heightScale == -1 ? oldheight : heightScale);
                break;
            case 25:
                oldxScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 8, 16215);
                oldyScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 8, 16216);
                oldwidth = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 8, 16217);
                oldheight = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 786432, 8, 16218);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 8, 16215, xScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 8, 16216, yScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 8, 16217, widthScale == -1 ? oldwidth : widthScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 786432, 8, 16218, heightScale == -1 ? oldheight : heightScale);
                break;
            case 18: // data point
                // Restores the data point index so the chart targets the same point that was
                // moved.
                this.vchart.setDataIndex(dataIndex);
                // Makes both halves of dataIndex zero-based. For 0x00030005 the low half 5 gives 4
                // and the high half 3 gives 2, so the index is 0x00020004.
                int index = (dataIndex & 0xffff) - 1 + (((dataIndex >> 16) - 1) << 16);
                oldxScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 327680, index, 16226);
                oldyScale = ChartAttrUtil.readFloatOthers(vchart.isheet, vchart.chartIndex, 327680, index, 16227);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 327680, index, 16226, xScale);
                ChartAttrUtil.setFloatAttrNoLog(vchart.isheet, vchart.chartIndex, 327680, index, 16227, yScale);
                // Only position is swapped for a data point; the width and height fields keep
                // whatever they held.
                xScale = oldxScale;
                yScale = oldyScale;
                if (chartAreaChanged) {
                    processChartArea();
                }
                ChartAttrUtil.setNeedsLayOut(vchart.isheet, vchart.chartIndex, true);
                vchart.dataChange();
                // Returns before the shared tail, so this branch does not call repaintMTable.
                return;
            default:
                break;
        }
        // Keeps the values just replaced, so the next call writes them back.
        xScale = oldxScale;
        yScale = oldyScale;
        widthScale = oldwidth;
        heightScale = oldheight;

        // The area swap runs after the element swap. When the selection is 1, both touch the same
        // four attributes, and the area values are the ones left in place.
        if (chartAreaChanged) {
            processChartArea();
        }
        // Flags the chart for layout, notifies it of the change and repaints the book's table so
        // the new geometry shows.
        ChartAttrUtil.setNeedsLayOut(vchart.isheet, vchart.chartIndex, true);
        vchart.dataChange();
        ApplicationUtil.repaintMTable(vchart.isheet.getParent().getSpreadsheetBook(), false);

    }

    @Override
    public boolean redo() {
        // Swaps only when the base edit accepts the redo; otherwise it returns false and leaves
        // the chart alone.
        if (!super.redo())
            return false;
        undoOrRedo();
        return true;
    }

    @Override
    public boolean undo() {
        // Swaps only when the base edit accepts the undo; otherwise it returns false and leaves
        // the chart alone.
        if (!super.undo())
            return false;
        undoOrRedo();
        return true;
    }

}
