/*
 * Serializes one chart, read from the chart attributes of a DoorsSheet, into a RandomAccessStream
 * as a long run of numeric values, strings and raw double bits. write drives the steps in a fixed
 * order: series grouping, header values, page setup, layout, a cell grid when useSheetData has
 * switched chartType to 3, protection, copying outputStream, the chart record, then writeChart and
 * writeSeriesData. chartFlags, labelWriter, seriesRefs and the FillWriter in styleWriter are
 * shared across these steps, and seriesRefs passes from writeChart to writeSeriesData. reset drops
 * styleWriter afterwards, so an instance writes once.
 */
package emo.fc.chart;

import emo.doors.DoorsRegistry;

import app.chart.render.BorderStyles;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import app.doc.DoorsUnitUtil;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;

import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ChartDataUtils;
import emo.chart.model.ChartSeriesData;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.CommonFiles;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.file.TypeRegistry;
import emo.fc.biff.ConverterImpl;
import emo.fc.biff.FieldCodeWriter;
import emo.fc.biff.FontMetricsUtil;
import emo.commonkit.BitFlags;
import emo.graphics.attr.BorderAttrHelper;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;

import java.io.IOException;

/**
 * Each instance holds the write state for a single chart, and most private methods read or update
 * these fields. The two constructors differ only in whether extraData is set.
 */
public class ChartBiffWriter {
    /**
     * Stream position taken in write, only for chartType 3, just before the truncate(226) call;
     * callers read it through getStreamOffset. It stays 0 for every other chart type.
     */
    private int streamOffset;
    /**
     * Optional ShapeObject or LinkRangeModel. For chart types other than 1, its width and height
     * times 0.75 replace the stored chart size in write; any other object type is ignored.
     */
    private Object chartSource;
    /**
     * Flag word read from chart attribute -197 at the start of write. writeAxisFlags tests its low
     * two bits, writeAxes runs only when the 4 bit is set, and write derives the useMargins
     * argument of writePageSetup from it.
     */
    private int chartFlags;
    /**
     * Filled at the end of writeChart from the ChartSeriesWriter2 series indexes, read once by
     * writeSeriesData, then set back to null. An entry of -1 makes that column's label strings go
     * out as parsed numbers.
     */
    private int[] seriesRefs;
    /**
     * Created lazily by whichever of writeLegend, writeAxes, writeTitle or the trend label loop
     * runs first; writeSeriesLabels relies on it already existing because writeChart calls
     * writeLegend before it.
     */
    private CellStyleWriter labelWriter;
    /**
     * Handed only to the first ChartSeriesWriter2 created in writeChart; reset clears it.
     */
    private byte[][] cacheData;
    /**
     * Turns RGB values into palette indexes for the tab colour in write and for shape line colours
     * in writeLinkFormat; setColorMapper also passes it to styleWriter.
     */
    public ConverterImpl colorMapper;
    /**
     * Six values set by useSheetData: start row, end row, start column, end column, 1 when the
     * series run along rows (0 for columns), and the row or column step per series.
     */
    private int[] sheetRange;
    /**
     * When set, its full content is copied into stream partway through write and the stream is
     * then disposed.
     */
    public RandomAccessStream outputStream;
    private RandomAccessStream stream;
    private DoorsSheet sheet;
    private int sheetIndex;
    /**
     * Chooses the output layout: 3 writes the embedded cell grid and skips page setup, 0 writes a
     * fixed page setup, 1 writes category labels, 2 forces landscape and writes a fixed trailer.
     * useSheetData sets it to 3 on success.
     */
    private int chartType;
    /**
     * FillWriter that writes block markers, line and fill specs and colour lookups; it is built by
     * createSeriesWriter and cleared by reset.
     */
    private FillWriter styleWriter;
    private Worksheet worksheet;
    /**
     * Optional bytes written, after the value 442, near the end of writeSeriesData.
     */
    private byte[] extraData;

    /**
     * createSeriesWriter both assigns styleWriter itself and returns it, so the assignment here
     * stores the same object twice; a subclass override of createSeriesWriter runs before the
     * subclass's own fields are initialised.
     */
    public ChartBiffWriter(RandomAccessStream stream, DoorsSheet sheet, int sheetIndex, int chartType) {
        this.stream = stream;
        this.sheet = sheet;
        this.sheetIndex = sheetIndex;
        this.chartType = chartType;
        this.styleWriter = createSeriesWriter(stream, sheet, sheetIndex);
        // The cast throws ClassCastException when the main sheet is not a Worksheet; worksheet is
        // later needed by page setup, useSheetData and the data sheet grid.
        this.worksheet = (Worksheet) sheet.getMainSheet();
    }

    public ChartBiffWriter(RandomAccessStream stream, DoorsSheet sheet, int sheetIndex, int chartType, byte[] extraData) {
        this.stream = stream;
        this.sheet = sheet;
        this.sheetIndex = sheetIndex;
        this.chartType = chartType;
        this.extraData = extraData;
        this.styleWriter = createSeriesWriter(stream, sheet, sheetIndex);
        this.worksheet = (Worksheet) sheet.getMainSheet();
    }

    /**
     * Writes a text cell for the series data blocks: the value 516, then len*2+9, then row before
     * col despite the parameter order, a truncate(2), the length, the value 1 and the text. For
     * "abc" the second value is 15. Unlike writeLabel, empty and null text still produce the
     * record with length 0.
     */
    private void writeStringRecord(int col, int row, String text) throws IOException {
        this.stream.skipTo(516);
        int len = text == null ? 0 : text.length();
        int b = (len * 2) + 9;
        this.stream.skipTo(b);
        this.stream.skipTo(row);
        this.stream.skipTo(col);
        this.stream.truncate(2);
        this.stream.skipTo(len);
        this.stream.writeByte(1);
        this.stream.writeString(text);
    }

    private void writeNumberRecord(int col, int row, double value) throws IOException {
        // Finite values go out as 515 and 14 followed by the raw IEEE bits of the double; NaN and
        // infinities go out as 513 and 6 with no value part, so no invalid double bits reach the
        // stream.
        if (!Double.isNaN(value) && !Double.isInfinite(value)) {
            this.stream.skipTo(515);
            this.stream.skipTo(14);
            this.stream.skipTo(row);
            this.stream.skipTo(col);
            this.stream.truncate(2);
            this.stream.setPosition(Double.doubleToLongBits(value));
            return;
        }
        this.stream.skipTo(513);
        this.stream.skipTo(6);
        this.stream.skipTo(row);
        this.stream.skipTo(col);
        this.stream.truncate(2);
    }

    /**
     * Dispatches on the registry type code of the runtime class. The four codes in the first group
     * are all cast to Number and written as values; booleans are written as the text "true" or
     * "false"; composed text is flattened to plain text; one code always becomes "#REF". Any type
     * without a case writes nothing.
     */
    private void writeCellValue(Object value, int row, int col) throws IOException {
        String text;
        switch (TypeRegistry.typeCodeOf(value.getClass())) {
            case -1879048210:
            case -1879048209:
            case -1879048208:
            case -1879048207:
                writeValueRecord(row, col, ((Number) value).doubleValue());
                return;
            case -1879048203:
                text = ((Boolean) value).toString();
                writeLabel(row, col, text);
                return;
            case -1879048201:
                text = value.toString();
                writeLabel(row, col, text);
                return;
            case 995328:
                text = SheetUtils.getPlainText((ComposeElement) value);
                writeLabel(row, col, text);
                return;
            case 2752512:
                text = "#REF";
                writeLabel(row, col, text);
                return;
            // A formula cell is written through its current value by recursion, so a formula
            // holding another formula unwraps again; a formula whose value is null writes no cell.
            case 2883584:
                SheetFormula formulaValue = (SheetFormula) value;
                Object inner = formulaValue.getValue();
                if (inner != null) {
                    writeCellValue(inner, row, col);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Writes the given leading value, then 2 and 1. write uses it three times, with 18, 221 and
     * 99, when the sheet carries a Long protection value.
     */
    private void writeSimpleRecord(int type) throws IOException {
        this.stream.skipTo(type);
        this.stream.skipTo(2);
        this.stream.skipTo(1);
    }

    /**
     * Writes 160, 4, the index and 100. writeChart passes the zoom computed in write, so a page
     * scale of 1.25 makes the index 125.
     */
    private void writeSeriesRef(int index) throws IOException {
        this.stream.skipTo(160);
        this.stream.skipTo(4);
        this.stream.skipTo(index);
        this.stream.skipTo(100);
    }

    /**
     * Writes 4164 and 4 followed by a computed flag and the chart's -196 attribute. The flag
     * starts at 1, gains 2 when chartFlags has bit 1 set, gains 4 when the 2 bit is clear, and
     * gains 8 and 16 when all four margin attributes exceed -0.999.
     */
    private void writeAxisFlags() throws IOException {
        this.stream.skipTo(4164);
        this.stream.skipTo(4);
        int val = this.chartFlags;
        int flag = 1;
        if ((val & 1) == 1) {
            flag = 1 | 2;
        }
        if ((val & 2) != 2) {
            flag |= 4;
        }
        float marginRight = ChartAttrUtil.readFloatSimple(this.sheet, this.sheetIndex, 262144, 16211);
        float marginTop = ChartAttrUtil.readFloatSimple(this.sheet, this.sheetIndex, 262144, 16212);
        float marginLeft = ChartAttrUtil.readFloatSimple(this.sheet, this.sheetIndex, 262144, 16213);
        float marginBottom = ChartAttrUtil.readFloatSimple(this.sheet, this.sheetIndex, 262144, 16214);
        // Each margin must satisfy m + 1 > 0.001, so a stored -1 on any side leaves 8 and 16 out.
        // Example: chartFlags 1 with all margins 0 yields 1|2|4|24 = 31.
        if (marginRight + 1.0f > 0.001d && marginTop + 1.0f > 0.001d && marginLeft + 1.0f > 0.001d && marginBottom + 1.0f > 0.001d) {
            flag |= 24;
        }
        this.stream.skipTo(flag);
        int blank = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 196608, -196);
        this.stream.skipTo(blank);
    }

    /**
     * Writes a labelled cell for the embedded data sheet: 4, then len*2+9, row, col, truncate(3),
     * the length, 1 and the text. Null or empty text writes nothing, so blank string cells leave
     * no trace. For "hi" the second value is 13.
     */
    private void writeLabel(int row, int col, String value) throws IOException {
        int length = value == null ? 0 : value.length();
        if (length == 0) {
            return;
        }
        this.stream.skipTo(4);
        this.stream.skipTo((length * 2) + 9);
        this.stream.skipTo(row);
        this.stream.skipTo(col);
        this.stream.truncate(3);
        this.stream.writeByte(length);
        this.stream.writeByte(1);
        this.stream.writeString(value);
    }

    /**
     * Fills in drawing group data for series that have neither an order (16242) nor a group
     * (16243) attribute by copying them from the series whose order is 0. The first loop indexes
     * every distinct order, the second assigns values. Example: series A with order 0, group 5 and
     * hide 0, series B with neither set, and chart-level 16209 of 7: B receives group 5, order 0
     * and hide 0.
     */
    private void groupSeries() {
        int[] groups = ChartDataUtils.getSeriesIndices(this.sheet, this.sheetIndex, false);
        int len = groups == null ? 0 : groups.length;
        if (len == 0) {
            return;
        }
        // pairs of (-order - 1, drawing group) and (-order - 1, hide flag)
        IntList groups_order = new IntList();
        // Kept index-aligned with groups_order, so the position just after a key holds the drawing
        // group in one list and the hide flag in the other.
        IntList groups_group_order = new IntList();
        for (int j = 0; j < len; j++) {
            int order = ChartAttrUtil.readIntOthersFlag(this.sheet, this.sheetIndex, 655360, groups[j], 16242, false);
            int group_order = ChartAttrUtil.readIntOthersFlag(this.sheet, this.sheetIndex, 655360, groups[j], 16243, false);
            // Only series with both attributes present are indexed; a series with only one of them
            // set is ignored by both loops.
            if (order != Integer.MAX_VALUE && group_order != Integer.MAX_VALUE) {
                int hide = 1;
                int key = -order - 1;
                // The first series seen with a given order wins; later series with the same order
                // add nothing.
                if (groups_order.indexOf(key) == -1) {
                    groups_order.add(key);
                    groups_order.add(group_order);
                    groups_group_order.add(key);
                    int hideValue = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 655360, groups[j], -180);
                    // A hide attribute other than 0 or 1 falls back to 1.
                    if (hideValue == 0 || hideValue == 1) {
                        hide = hideValue;
                    }
                    groups_group_order.add(hide);
                }
            }
        }
        // When the chart-level 16209 attribute is absent (Integer.MAX_VALUE) no series is ever
        // reassigned.
        int forceGroup = ChartAttrUtil.readIntSimpleFlag(this.sheet, this.sheetIndex, 196608, 16209, false);
        for (int j = 0; j < len; j++) {
            int order = ChartAttrUtil.readIntOthersFlag(this.sheet, this.sheetIndex, 655360, groups[j], 16242, false);
            int group_order = ChartAttrUtil.readIntOthersFlag(this.sheet, this.sheetIndex, 655360, groups[j], 16243, false);
            if (order == Integer.MAX_VALUE && group_order == Integer.MAX_VALUE) {
                // Key -1 is the key of order 0, so unassigned series always copy the series
                // ordered first.
                int index = groups_order.indexOf(-1);
                if (index != -1) {
                    index++;
                    int group = groups_order.get(index);
                    // The series is updated only when the copied group differs from the
                    // chart-level value; the writes use the NoLog and WithDefaults setters and so
                    // change the sheet model itself.
                    if (forceGroup != Integer.MAX_VALUE && group != forceGroup) {
                        ChartAttrUtil.setIntAttrNoLog(this.sheet, this.sheetIndex, 655360, groups[j], 16243, group);
                        ChartAttrUtil.setIntAttrNoLog(this.sheet, this.sheetIndex, 655360, groups[j], 16242, 0);
                        ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetIndex, 655360, groups[j], -180, groups_group_order.get(index));
                    }
                }
            }
        }
    }

    /**
     * Reports whether range2 is exactly range1's first rectangle moved by offset rows (isRow true)
     * or offset columns. range2 must sit on the same sheet with the same flag and book name and
     * must be one rectangle. Example: range1 rows 2..2, columns 3..8, offset 1, isRow true
     * requires range2 to be rows 3..3, columns 3..8.
     */
    private boolean sameRange(MultiRange range1, MultiRange range2, int offset, boolean isRow) {
        if (range2 == null || range1.getSheetID() != range2.getSheetID() || range1.getFlag() != range2.getFlag() || !range1.getBookName().equals(range2.getBookName())) {
            return false;
        }
        int[] rs = range1.getStartRows();
        int[] cs = range1.getStartColumns();
        int[] re = range1.getEndRows();
        int[] ce = range1.getEndColumns();
        int[] rs2 = range2.getStartRows();
        int[] cs2 = range2.getStartColumns();
        int[] re2 = range2.getEndRows();
        int[] ce2 = range2.getEndColumns();
        // A null bounds array or one with more than one entry in range2 fails the match; range1 is
        // assumed to be non-empty and only its first rectangle is compared.
        if (rs2 == null || rs2.length != 1 || cs2 == null || cs2.length != 1 || re2 == null || re2.length != 1 || ce2 == null || ce2.length != 1) {
            return false;
        }
        if (isRow) {
            if (cs[0] == cs2[0] && ce[0] == ce2[0] && rs[0] + offset == rs2[0] && re[0] + offset == re2[0]) {
                return true;
            }
        } else if (rs[0] == rs2[0] && re[0] == re2[0] && cs[0] + offset == cs2[0] && ce[0] + offset == ce2[0]) {
            return true;
        }
        return false;
    }

    /**
     * Runs at the end of write. It clears the FillWriter before dropping it, so styleWriter is
     * null afterwards and any later write on the same instance cannot reuse it.
     */
    private void reset() {
        this.labelWriter = null;
        FillWriter fillWriter = this.styleWriter;
        if (fillWriter != null) {
            fillWriter.clear();
            this.styleWriter = null;
        }
        this.cacheData = null;
    }

    /**
     * Writes up to three blocks, each led by 4197 and 2 and tagged 2 for label strings, 1 for
     * values and 3 for categories, laid out as a grid: each series uses its 16244 order as the
     * column and each point index as the row. The chart-type trailer, any extraData and a final
     * skipBytes(10) follow.
     */
    private void writeSeriesData(IntList seriesList, int chartRecordOffset) throws IOException {
        // For chartType 3 the cells were already written by writeDataSheet, so only the closing
        // skipBytes(10) remains.
        if (this.chartType == 3) {
            this.stream.skipBytes(10);
            return;
        }
        int count = seriesList == null ? 0 : seriesList.size();
        // With no series list, all three block headers are still written, with no cells under
        // them.
        if (count == 0) {
            this.stream.skipTo(4197);
            this.stream.skipTo(2);
            this.stream.skipTo(2);
            this.stream.skipTo(4197);
            this.stream.skipTo(2);
            this.stream.skipTo(1);
            this.stream.skipTo(4197);
            this.stream.skipTo(2);
            this.stream.skipTo(3);
        } else {
            int[] seriesIndices = seriesList.toArray();
            int[] colIndices = new int[count];
            SeriesSource[] sources = new SeriesSource[count];
            for (int j = 0; j < count; j++) {
                // The 16244 attribute becomes the column of every cell of the series in all three
                // blocks.
                colIndices[j] = ChartAttrUtil.readIntOthers(this.sheet, this.sheetIndex, 655360, seriesIndices[j], 16244);
                sources[j] = ChartDataUtils.getSeriesSourceAt(this.sheet, this.sheetIndex, seriesIndices[j]);
            }
            this.stream.skipTo(4197);
            this.stream.skipTo(2);
            this.stream.skipTo(2);
            // Flag words per series from SeriesRangeBuilder; the 2, 4 and 8 bits drive the
            // fallbacks and the category skip below.
            int[] attrs = new int[count];
            for (int j = 0; j < count; j++) {
                attrs[j] = SeriesRangeBuilder.getSeriesFlags(sources[j]);
            }
            String[][] idxs = new String[count][];
            int max = 0;
            for (int i = 0; i < count; i++) {
                idxs[i] = SeriesRangeBuilder.getCellStrings(this.sheet, sources[i]);
                // When a type-2 chart has no cell strings for a series but its 2 flag is set, the
                // strings are taken from the series' own category data, capped at the chart's
                // maximum point count.
                if (idxs[i] == null && this.chartType == 2 && (attrs[i] & 2) == 2) {
                    // the chart's own workbook holds no sheet of its cells (ChartSeriesWriter2 wrote the series by its values)
                    idxs[i] = ChartSeriesData.getCategoryStrings(this.sheet, this.sheetIndex, seriesIndices[i], ChartSeriesData.getMaxPointCount(this.sheet, this.sheetIndex, false), null);
                }
                int len = idxs[i] == null ? 0 : idxs[i].length;
                if (len > max) {
                    max = len;
                }
            }
            // Cells go out row by row, then series by series, so all first points precede all
            // second points. Rows beyond a series' own length are skipped.
            for (int row = 0; row < max; row++) {
                for (int col = 0; col < count; col++) {
                    if (idxs[col] != null && row < idxs[col].length && idxs[col][row] != null) {
                        // seriesRefs must hold at least count entries from the ChartSeriesWriter2
                        // run in writeChart. A -1 entry makes the string go through
                        // Double.parseDouble, which throws NumberFormatException for text that is
                        // not a number.
                        if (this.seriesRefs[col] == -1) {
                            writeNumberRecord(colIndices[col], row, Double.parseDouble(idxs[col][row]));
                        } else {
                            writeStringRecord(colIndices[col], row, idxs[col][row]);
                        }
                    }
                }
            }
            // Clearing here keeps the series references from one write out of any other call.
            if (this.seriesRefs != null) {
                this.seriesRefs = null;
            }
            this.stream.skipTo(4197);
            this.stream.skipTo(2);
            this.stream.skipTo(1);
            double[][] values = new double[count][];
            int maxValue = 0;
            for (int col = 0; col < count; col++) {
                // 32760 and 32761 select the value and category arrays from SeriesRangeBuilder; a
                // type-2 chart whose series has the 4 flag falls back to the stored series values.
                values[col] = SeriesRangeBuilder.getSeriesValues(this.sheet, sources[col], 32760);
                if (values[col] == null && this.chartType == 2 && (attrs[col] & 4) == 4) {
                    values[col] = ChartSeriesData.getSeriesValues(this.sheet, this.sheetIndex, seriesIndices[col], ChartSeriesData.getMaxPointCount(this.sheet, this.sheetIndex, false));
                }
                if (values[col] != null) {
                    maxValue = Math.max(maxValue, values[col] == null ? 0 : values[col].length);
                } else {
                    // With no values, a value range whose flag passes the 17 or 18 test gets a
                    // single value of 1.0 and the 4 flag toggled in attrs. The range lookup is
                    // assumed non-null here.
                    MultiRange range = SeriesRangeBuilder.findSeriesRange(sources[col], 16238, this.sheet, this.sheetIndex);
                    if (BitFlags.isBitSet(range.getFlag(), 17) || BitFlags.isBitSet(range.getFlag(), 18)) {
                        attrs[col] = attrs[col] ^ 4;
                        values[col] = new double[]{1.0d};
                        maxValue = Math.max(maxValue, 1);
                    }
                }
            }
            for (int row = 0; row < maxValue; row++) {
                for (int col = 0; col < count; col++) {
                    if (values[col] != null && values[col].length > row) {
                        writeNumberRecord(colIndices[col], row, values[col][row]);
                    }
                }
            }
            this.stream.skipTo(4197);
            this.stream.skipTo(2);
            this.stream.skipTo(3);
            // Category numbers are collected for every series but written only for series whose 8
            // flag is clear.
            double[][] categories = new double[count][];
            int maxCategory = 0;
            for (int col = 0; col < count; col++) {
                categories[col] = SeriesRangeBuilder.getSeriesValues(this.sheet, sources[col], 32761);
                if (categories[col] != null) {
                    maxCategory = Math.max(maxCategory, categories[col] == null ? 0 : categories[col].length);
                }
            }
            for (int row = 0; row < maxCategory; row++) {
                for (int col = 0; col < count; col++) {
                    if ((attrs[col] & 8) != 8 && categories[col] != null && categories[col].length > row) {
                        writeNumberRecord(colIndices[col], row, categories[col][row]);
                    }
                }
            }
        }
        // Type 1 writes one sheet view entry per sheet through writeCategoryLabels. Type 2 writes
        // a fixed run ending with 160, 4, the zoom and 100, the same pattern as writeSeriesRef.
        // Types 0 and 3 write nothing here.
        int type = this.chartType;
        if (type == 1) {
            writeCategoryLabels(chartRecordOffset);
        } else if (type == 2) {
            this.stream.skipTo(574);
            this.stream.skipTo(10);
            this.stream.skipTo(1541);
            this.stream.skipTo(2);
            this.stream.truncate(6);
            this.stream.skipTo(160);
            this.stream.skipTo(4);
            this.stream.skipTo(chartRecordOffset);
            this.stream.skipTo(100);
        }
        if (this.extraData != null) {
            this.stream.skipTo(442);
            this.stream.write(this.extraData);
        }
        this.stream.skipBytes(10);
    }

    /**
     * Writes the chart area frame: a 4196 block with two skipBytes(65536) calls, then a 4146 group
     * holding the line description and the fill description between a writeEndMarker true/false
     * pair. Line and fill come from chart attributes 27 and 19, replaced by the shape's own
     * libraries when the attributes select them.
     */
    private void writeLinkFormat(ShapeObject shape) throws IOException {
        this.stream.skipTo(4196);
        this.stream.skipTo(8);
        this.stream.skipBytes(65536);
        this.stream.skipBytes(65536);
        // lineOther is the -155 value of the line attribute. -1 or 0 lets the FillWriter's style
        // colours win, 1 switches to the shape's line libraries.
        int lineAtt = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 196608, 27);
        int lineOther = ChartAttrUtil.readIntAttrChecked(this.sheet, 268435487, lineAtt, -155);
        int fillAtt = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 196608, 19);
        boolean isGradient;
        int lineOtherLib;
        int lineAttLib;
        // The shape's fill library replaces fillAtt only when the -210 value of the current fill
        // is 1; isGradient is then the isFillOn result for that library.
        if (shape != null) {
            if (ChartAttrUtil.readIntAttrChecked(this.sheet, 268435479, fillAtt, -210) == 1) {
                fillAtt = shape.getFillAttLib();
                isGradient = FillPaintKit.isFillOn(this.sheet.getParent().getSharedAttrLib(), 268435479, fillAtt);
            } else {
                isGradient = false;
            }
            if (lineOther == 1) {
                lineOtherLib = shape.getLineOtherLib();
                lineAttLib = shape.getLineAttLib();
            } else {
                lineOtherLib = -1;
                lineAttLib = -1;
            }
        } else {
            lineOtherLib = -1;
            lineAttLib = -1;
            isGradient = false;
        }
        // Both flags come from bits of chart attribute -199. yAcrosstick is never set for chart
        // types 1 and 2, and when set it ORs 2 into byte 14 of the fill descriptor.
        boolean rightAxis = (ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 196608, -199) & 2) == 2;
        boolean yAcrosstick = (ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 196608, -199) & 4) == 4
                && this.chartType != 2 && this.chartType != 1;
        this.stream.skipTo(4146);
        this.stream.skipTo(4);
        // The right-axis case writes the value 4 where the other case calls truncate(2).
        if (rightAxis) {
            this.stream.skipTo(4);
        } else {
            this.stream.truncate(2);
        }
        this.stream.skipTo(1);
        this.styleWriter.writeEndMarker(this.stream, true);
        FillWriter fillWriter = this.styleWriter;
        // With a style colour set and no explicit line choice, the line is a solid fill built from
        // BorderStyles entry 0 of the style's fill type.
        if (fillWriter.hasFillColor && (lineOther == -1 || lineOther == 0)) {
            Color fillLineColor = BorderStyles.getLineColor(fillWriter.fillType, 0);
            int transparency = BorderStyles.getAreaBorderWeight(this.styleWriter.fillType, 0);
            this.stream.write(this.styleWriter.buildSolidFill(0, fillLineColor, transparency));
        } else if (lineOtherLib != -1 && lineOtherLib != Integer.MAX_VALUE) {
            SharedAttrLib slb = this.sheet.getParent().getSharedAttrLib();
            boolean hasBaseColor = FillPaintKit.isFillOn(slb, 268435479, lineOtherLib);
            this.stream.skipTo(4103);
            this.stream.skipTo(12);
            if (hasBaseColor) {
                Color outerColor = FillPaintKit.getFillColor(slb, 268435479, lineOtherLib);
                this.stream.writeByte((byte) outerColor.getRed());
                this.stream.writeByte((byte) outerColor.getGreen());
                this.stream.writeByte((byte) outerColor.getBlue());
                this.stream.truncate(3);
                float thickness = BorderAttrHelper.getRadius(slb, 268435483, lineAttLib);
                // Thickness maps to a code: below 1 gives -1, 2 or more gives 2, and in between
                // (int)(t - 0.5) gives 0 for 1.0 to under 1.5 and 1 for 1.5 to under 2.0.
                if (thickness < 1.0f) {
                    this.stream.skipTo(-1);
                } else if (thickness >= 2.0f) {
                    this.stream.skipTo(2);
                } else {
                    this.stream.skipTo((int) (thickness - 0.5f));
                }
                this.stream.skipTo(2);
                // colorMapper must be set by now; this branch runs only when a shape supplies a
                // line library.
                this.stream.skipTo(this.colorMapper.toPaletteIndex(outerColor.getRGB()));
            } else {
                this.stream.truncate(4);
                this.stream.skipTo(5);
                this.stream.truncate(4);
                this.stream.skipTo(77);
            }
        } else {
            // Default path: the chart's own line attribute 27 is written through
            // FillWriter.buildLineSpec.
            this.stream.write(fillWriter.buildLineSpec(lineAtt, 0, -1, 0));
        }
        // The fill decision mirrors the line decision: a style colour with -210 fill type -1 or 0
        // uses the BorderStyles paint, anything else uses the fill descriptor of fillAtt.
        int fillType = ChartAttrUtil.readIntAttrChecked(this.sheet, 268435479, fillAtt, -210);
        FillWriter fillWriter2 = this.styleWriter;
        if (fillWriter2.hasFillColor && (fillType == -1 || fillType == 0)) {
            Object[] patternHolder = new Object[3];
            Paint fillPaint = BorderStyles.getFillPaint(fillWriter2.fillType, 0, null, patternHolder);
            this.styleWriter.writeFill(this.stream, fillPaint, patternHolder, yAcrosstick);
        } else {
            byte[] fillSpec = fillWriter2.buildFillDescriptor(fillAtt, 0, isGradient);
            // The descriptor is assumed to hold at least 15 bytes.
            if (yAcrosstick) {
                fillSpec[14] = (byte) (fillSpec[14] | 2);
            }
            this.stream.write(fillSpec);
            FillWriter fillWriter3 = this.styleWriter;
            // Pattern fills need the shape data written right after the descriptor.
            if (fillWriter3.colorIsPattern) {
                fillWriter3.writeShapeData(this.stream, fillAtt, false);
            }
        }
        // Closes the group opened right after the 4146 entry.
        this.styleWriter.writeEndMarker(this.stream, false);
    }

    /**
     * Writes the chart body and returns the series list that writeSeriesData needs. After the
     * frame it builds per-series label flags and names, writes series sorted by their 16244 order
     * and then trend lines of known series, then legend, widths, axes, title and labels. It closes
     * with a 512 entry carrying the point counts and leaves seriesRefs set for writeSeriesData.
     */
    private IntList writeChart(int seriesIndex, double[] widths, ShapeObject shapeObject) throws IOException {
        this.styleWriter.writeEndMarker(this.stream, true);
        writeSeriesRef(seriesIndex);
        writeLinkFormat(shapeObject);
        int[] idxs = ChartDataUtils.getSeriesIndices(this.sheet, this.sheetIndex, false);
        int sourceCount = idxs == null ? 0 : idxs.length;
        // The chart-level label threshold is the low six bits (mask 63) of attribute -134 of the
        // chart's label attribute 31, or 0 when that attribute is -1 or absent.
        int seriesType = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 196608, 31);
        int throhold;
        if (seriesType != -1 && seriesType != Integer.MAX_VALUE) {
            throhold = ChartAttrUtil.readIntAttrWithRow(this.sheet, this.sheetIndex, 196608, 31, -134) & 63;
        } else {
            throhold = 0;
        }
        // pairs of (-series - 1, label flags)
        IntList seriesVisibility = new IntList(sourceCount * 2);
        // Index-aligned with idxs, so names[k] belongs to the k-th pair in seriesVisibility.
        String[] seriesNames = new String[sourceCount];
        // Chart-level label text, used whenever a series has no label text of its own.
        String name = ChartAttrUtil.readStringAttrStored(this.sheet, this.sheetIndex, 196608, 31, 125);
        for (int k = 0; k < sourceCount; k++) {
            seriesVisibility.add(-idxs[k] - 1);
            int visibilityMode = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 655360, idxs[k], 31);
            int visibility = ChartAttrUtil.readIntAttrFull(this.sheet, this.sheetIndex, 655360, idxs[k], 31, -134);
            // A series whose stored label attribute reads -1 takes the threshold, or -1 when the
            // threshold is 0, together with the chart-level name.
            if (visibilityMode == -1 && visibilityMode != Integer.MAX_VALUE) {
                if (throhold == 0) {
                    seriesVisibility.add(-1);
                } else {
                    seriesVisibility.add(throhold);
                }
                seriesNames[k] = name;
            } else {
                String seriesName = ChartAttrUtil.readStringAttrFull(this.sheet, this.sheetIndex, 655360, idxs[k], 31, 125);
                // With the isBitSet(visibility, 6) test true, the series flags are used as they
                // stand and the threshold is not merged; otherwise the threshold is ORed in.
                // Example: visibility 0 with threshold 3 gives 3.
                if (BitFlags.isBitSet(visibility, 6)) {
                    seriesVisibility.add(visibility);
                    seriesNames[k] = seriesName;
                } else {
                    seriesVisibility.add(visibility | throhold);
                    if (seriesName != null) {
                        seriesNames[k] = seriesName;
                    } else {
                        seriesNames[k] = name;
                    }
                }
            }
        }
        int seriesCount;
        int dataPointCount;
        IntList seriesList;
        ChartSeriesWriter2 csWriter;
        // idxs being null means no series at all, which leaves every count at 0 and skips both
        // writer loops.
        if (idxs != null) {
            dataPointCount = idxs.length;
            IntList chartSeriesOrder = new IntList();
            int chartType = ChartAttrUtil.readIntSimpleFlag(this.sheet, this.sheetIndex, 196608, 16209, false);
            // For these two chart-level 16209 values with exactly 4 or 5 series, the orders of
            // series 0 to n-2 are shifted up by one and order 0 is appended, so the last series is
            // written first. These reads use the loop index itself, not idxs[k].
            if (chartType == 589826 && dataPointCount == 4) {
                for (int k = 0; k < 3; k++) {
                    chartSeriesOrder.add(ChartAttrUtil.readIntOthers(this.sheet, this.sheetIndex, 655360, k, 16244) + 1);
                }
                chartSeriesOrder.add(0);
            } else if (chartType == 589827 && dataPointCount == 5) {
                for (int k = 0; k < 4; k++) {
                    chartSeriesOrder.add(ChartAttrUtil.readIntOthers(this.sheet, this.sheetIndex, 655360, k, 16244) + 1);
                }
                chartSeriesOrder.add(0);
            } else {
                for (int k = 0; k < dataPointCount; k++) {
                    chartSeriesOrder.add(ChartAttrUtil.readIntOthers(this.sheet, this.sheetIndex, 655360, idxs[k], 16244));
                }
            }
            csWriter = null;
            // Series are written in rising order value: for orders [2, 0, 1] the output is
            // idxs[1], idxs[2], idxs[0]. An order value that no series holds is passed over.
            for (seriesCount = 0; seriesCount < dataPointCount; seriesCount++) {
                int tmp = chartSeriesOrder.indexOf(seriesCount);
                if (tmp != -1) {
                    // One ChartSeriesWriter2 is reused across series; later series only repoint it
                    // with setCell, so its internal state carries over.
                    if (csWriter == null) {
                        csWriter = new ChartSeriesWriter2(this.stream, this.sheet, this.sheetIndex, idxs[tmp], seriesCount, 655360, this.chartType, this.sheetRange, this);
                        csWriter.setRecordCache(this.cacheData);
                    } else {
                        csWriter.setCell(idxs[tmp], seriesCount, 655360);
                    }
                    csWriter.writeSeries(seriesVisibility);
                }
            }
            seriesList = csWriter == null ? null : csWriter.getSeriesList();
        } else {
            csWriter = null;
            seriesCount = 0;
            dataPointCount = 0;
            seriesList = null;
        }
        // Each trend line entry holds its series index in the high 16 bits; trend lines of series
        // outside idxs are not written, though trendCount still counts them in the final totals.
        int[] trendIdx = ChartDataUtils.getTrendLinesByGroup(this.sheet, this.sheetIndex);
        int trendCount = trendIdx == null ? 0 : trendIdx.length;
        for (int pointIndex = 0; pointIndex < trendCount; pointIndex++) {
            int index = trendIdx[pointIndex] >> 16;
            int remove = 1;
            for (int k = 0; k < sourceCount; k++) {
                if (index == idxs[k]) {
                    remove = 0;
                }
            }
            if (remove == 0) {
                if (csWriter == null) {
                    // Trend lines continue the numbering after the last series and use 851968 in
                    // place of 655360; they pass null in place of seriesVisibility.
                    csWriter = new ChartSeriesWriter2(this.stream, this.sheet, this.sheetIndex, trendIdx[pointIndex], seriesCount + pointIndex, 851968, this.chartType, null, this);
                } else {
                    csWriter.setCell(trendIdx[pointIndex], seriesCount + pointIndex, 851968);
                }
                csWriter.writeSeries(null);
            }
        }
        // This order must hold: writeLegend creates labelWriter, which writeSeriesLabels later
        // uses without a null check.
        writeAxisFlags();
        writeLegend();
        new ChartSeriesWriter(this.stream, this.sheet, this.sheetIndex, this).writeSeries(0, widths);
        writeAxes();
        writeTitle(dataPointCount);
        writeSeriesLabels(seriesVisibility, sourceCount, seriesNames);
        // The -194 chart attribute is the default for each trend line's label flag whenever its
        // own -164 value is absent.
        int areAutoColor = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 196608, -194) != 0 ? 1 : 0;
        for (int i = 0; i < trendCount; i++) {
            int flag = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 851968, trendIdx[i], -172);
            // Only trend lines whose -172 flags have the 16 or 32 bit set get a label cell,
            // numbered after the series.
            if ((flag & 48) != 0) {
                if (this.labelWriter == null) {
                    this.labelWriter = new CellStyleWriter(this.stream, this.sheet, this.sheetIndex, this);
                }
                this.labelWriter.setFlags(dataPointCount + i);
                int rotatePrefValue = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 851968, trendIdx[i], -164, false);
                int rotateAvailable = rotatePrefValue == Integer.MAX_VALUE ? areAutoColor : rotatePrefValue != 0 ? 1 : 0;
                this.labelWriter.writeCell(8, trendIdx[i], rotateAvailable);
            }
        }
        this.styleWriter.writeEndMarker(this.stream, false);
        this.stream.skipTo(512);
        int padding = 14;
        this.stream.skipTo(14);
        // padding is 14 when no series writer ran. Otherwise it is 2, and the two truncate(4)
        // calls and two counts come before it.
        if (csWriter != null) {
            this.stream.truncate(4);
            padding = 2;
            int count;
            // For the embedded data sheet the count is the column span endColumn - startColumn;
            // other types take the writer's largest point count.
            if (this.chartType == 3) {
                int[] range = this.sheetRange;
                count = range[3] - range[2];
            } else {
                count = csWriter.getMaxCount();
            }
            this.stream.skipTo(count);
            this.stream.truncate(4);
            this.stream.skipTo(dataPointCount + trendCount);
        }
        this.stream.truncate(padding);
        // Read once by writeSeriesData and then cleared there; null when no series were written.
        this.seriesRefs = csWriter == null ? null : csWriter.getSeriesIndexes();
        return seriesList;
    }

    /**
     * Writes the axis block only when chartFlags has the 4 bit. It maps the -192 axis bits (1→8,
     * 2→1, 4→2, 8→4, so 3 becomes 9), then writes nested groups for fixed layout values, a label
     * cell and the axis line. Every path balances its writeEndMarker true and false calls.
     */
    private void writeAxes() throws IOException {
        if ((this.chartFlags & 4) != 4) {
            return;
        }
        int axisFlags = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 393216, -192);
        int axisFlag = 0;
        if ((axisFlags & 1) == 1) {
            axisFlag = 0 | 8;
        }
        if ((axisFlags & 2) == 2) {
            axisFlag |= 1;
        }
        if ((axisFlags & 4) == 4) {
            axisFlag |= 2;
        }
        if ((axisFlags & 8) == 8) {
            axisFlag |= 4;
        }
        this.stream.skipTo(4195);
        this.stream.skipTo(2);
        this.stream.skipTo(axisFlag);
        this.styleWriter.writeEndMarker(this.stream, true);
        this.stream.skipTo(4117);
        this.stream.skipTo(20);
        this.stream.skipTo(129);
        this.stream.truncate(2);
        this.stream.skipTo(2556);
        this.stream.truncate(2);
        this.stream.skipTo(496);
        this.stream.truncate(2);
        this.stream.skipTo(1222);
        this.stream.truncate(2);
        this.stream.skipTo(263);
        this.stream.skipTo(63);
        this.styleWriter.writeEndMarker(this.stream, true);
        this.stream.skipTo(4175);
        this.stream.skipTo(20);
        this.stream.skipTo(3);
        this.stream.skipTo(2);
        this.stream.truncate(16);
        // Created here when this is the first writer to need it.
        if (this.labelWriter == null) {
            this.labelWriter = new CellStyleWriter(this.stream, this.sheet, this.sheetIndex, this);
        }
        int rotatable = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 393216, -191) == 0 ? 0 : 1;
        this.labelWriter.writeCell(2, -1, rotatable);
        int lineAtt = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 393216, 27);
        int lineOther = ChartAttrUtil.readIntAttrChecked(this.sheet, 268435487, lineAtt, -155);
        // A style colour with no explicit line choice gives a solid line from BorderStyles entry
        // 12.
        if (this.styleWriter.hasFillColor && (lineOther == -1 || lineOther == 0)) {
            this.stream.skipTo(4146);
            this.stream.skipTo(4);
            this.stream.truncate(2);
            this.stream.skipTo(3);
            this.styleWriter.writeEndMarker(this.stream, true);
            Color c = BorderStyles.getLineColor(this.styleWriter.fillType, 12);
            this.stream.write(this.styleWriter.buildSolidFill(0, c, 1));
        } else if (lineAtt == -1) {
            this.styleWriter.writeEndMarker(this.stream, false);
            this.styleWriter.writeEndMarker(this.stream, false);
            return;
        } else {
            this.stream.skipTo(4146);
            this.stream.skipTo(4);
            this.stream.truncate(2);
            this.stream.skipTo(3);
            this.styleWriter.writeEndMarker(this.stream, true);
            this.stream.write(this.styleWriter.buildLineSpec(lineAtt, 0, -1, 2));
        }
        // The trailing fixed values and three closes match the three groups opened above in this
        // path.
        this.stream.skipTo(4106);
        this.stream.skipTo(16);
        this.stream.skipBytes(16777215);
        this.stream.truncate(4);
        this.stream.skipTo(1);
        this.stream.skipTo(1);
        this.stream.skipTo(78);
        this.stream.skipTo(77);
        this.styleWriter.writeEndMarker(this.stream, false);
        this.styleWriter.writeEndMarker(this.stream, false);
        this.styleWriter.writeEndMarker(this.stream, false);
    }

    /**
     * Writes the per-point and per-series label cells for the first sourceCount series. Nothing is
     * written without series or visibility pairs. It relies on labelWriter already being set by
     * writeLegend and clears its auxiliary state at the end.
     */
    private void writeSeriesLabels(IntList seriesVisibility, int sourceCount, String[] names) throws IOException {
        if (sourceCount == 0 || seriesVisibility == null || seriesVisibility.size() == 0) {
            return;
        }
        // All data points are passed to every series; writePointFormats filters them by the series
        // index in their high 16 bits.
        int[] points = ChartDataUtils.getDataPointIndices(this.sheet, this.sheetIndex);
        int seriesType = ChartAttrUtil.readIntSimple(this.sheet, this.sheetIndex, 196608, 16209);
        int[] srcIndices = ChartDataUtils.getSeriesIndices(this.sheet, this.sheetIndex, false);
        for (int idx = 0; idx < sourceCount; idx++) {
            writePointFormats(seriesVisibility, srcIndices[idx], names, points, seriesType);
        }
        this.labelWriter.clearAux();
    }

    /**
     * Writes two 4132 entries, tagged 2 and 3, each followed by a label cell. The first cell is
     * written visible when the chart's -194 attribute is non-zero and the second with the opposite
     * visibility.
     */
    private void writeLegend() throws IOException {
        if (this.labelWriter == null) {
            this.labelWriter = new CellStyleWriter(this.stream, this.sheet, this.sheetIndex, this);
        }
        int item = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 196608, -194);
        boolean visible = item != 0;
        this.stream.skipTo(4132);
        this.stream.skipTo(2);
        this.stream.skipTo(2);
        this.labelWriter.writeCell(1, 0, visible ? 1 : 0);
        this.stream.skipTo(4132);
        this.stream.skipTo(2);
        this.stream.skipTo(3);
        this.labelWriter.writeCell(1, 1, visible ? 0 : 1);
    }

    /**
     * Registers and writes every colour or font index the chart uses, via adjustExtent, in a fixed
     * order: chart (both auto variants), axis area, shown axes, titles, series, data points,
     * legend, legend items and trend lines. Sizes are turned into twentieths divided by 1.0355.
     * Stored sizes are used when both are positive: 400 gives (int)(8000 / 1.0355) = 7725.
     */
    private void writeLayout(double width, double height, int pw, int ph) throws IOException {
        int width2;
        int height2;
        if (pw > 0 && ph > 0) {
            width2 = (int) (pw * 20 / 1.0355f);
            height2 = (int) (ph * 20 / 1.0355f);
        } else {
            height2 = (int) ((20.0d * height) / 1.0355f);
            width2 = (int) ((width * 20.0d) / 1.0355f);
        }
        // secondaryIndex keeps the raw value, even -1, and is the fallback for the axis area,
        // axes, titles, series and legend below, while defaultIndex receives the default style id
        // when the value is -1.
        int pa = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 196608, 10);
        this.styleWriter.secondaryIndex = pa;
        if (pa == -1 && pa != Integer.MAX_VALUE) {
            pa = ChartAttrUtil.getDefaultStyleId(this.sheet);
        }
        this.styleWriter.defaultIndex = pa;
        int autoScale = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 196608, -194) != 0 ? 1 : 0;
        // A fresh pairList for this run of resolveColor calls.
        this.styleWriter.pairList = new IntList();
        // The chart index is resolved with autoScale and then with its inverse, so both variants
        // are registered before any element.
        int z = adjustExtent(adjustExtent(0, pa, autoScale, width2, height2), pa, autoScale == 1 ? 0 : 1, width2, height2);
        int axisPa = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 393216, 10);
        if (axisPa == -1) {
            axisPa = this.styleWriter.secondaryIndex;
            if (this.styleWriter.hasFillColor && axisPa == -1) {
                axisPa = this.styleWriter.lookupColor(12);
            }
        }
        int preference = ChartAttrUtil.readIntAttrStoredBool(this.sheet, this.sheetIndex, 393216, -191, false);
        z = adjustExtent(z, axisPa, preference == Integer.MAX_VALUE ? autoScale : preference != 0 ? 1 : 0, width2, height2);
        int[] axisIndices = ChartDataUtils.getAxisIndices(this.sheet, this.sheetIndex);
        int axisFlags = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 196608, -197);
        int axisCount = axisIndices == null ? 0 : axisIndices.length;
        // Only axes whose bit i + 4 is set in the -197 chart flags are included.
        for (int i = 0; i < axisCount; i++) {
            if (BitFlags.isBitSet(axisFlags, i + 4)) {
                int fgColor = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 131072, axisIndices[i], 10);
                if (fgColor == -1) {
                    fgColor = this.styleWriter.secondaryIndex;
                    if (this.styleWriter.hasFillColor && fgColor == -1) {
                        // With a style colour, missing axis colours use style entries 5, 33 or 6
                        // depending on the axis index.
                        fgColor = this.styleWriter.lookupColor(axisIndices[i] == 1 ? 5 : axisIndices[i] == 4 ? 33 : 6);
                    }
                }
                int autoValue = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 131072, axisIndices[i], -188, false);
                z = adjustExtent(z, fgColor, autoValue == Integer.MAX_VALUE ? autoScale : autoValue != 0 ? 1 : 0, width2, height2);
            }
        }
        int[] captions = ChartDataUtils.getTitleIndices(this.sheet, this.sheetIndex);
        int captionCount = captions == null ? 0 : captions.length;
        for (int j = 0; j < captionCount; j++) {
            int captionPa = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 786432, captions[j], 10);
            if (captionPa == -1) {
                captionPa = this.styleWriter.secondaryIndex;
                if (this.styleWriter.hasFillColor && captionPa == -1) {
                    captionPa = this.styleWriter.lookupColor(captions[j] == 0 ? 7 : 9);
                }
            }
            int autoValue = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 786432, captions[j], -186, false);
            z = adjustExtent(z, captionPa, autoValue == Integer.MAX_VALUE ? autoScale : autoValue != 0 ? 1 : 0, width2, height2);
        }
        int[] seriesIndices = ChartDataUtils.getSeriesIndices(this.sheet, this.sheetIndex, false);
        int seriesCount = seriesIndices == null ? 0 : seriesIndices.length;
        for (int j = 0; j < seriesCount; j++) {
            int seriesPa = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 655360, seriesIndices[j], 10);
            if (seriesPa == -1) {
                seriesPa = this.styleWriter.secondaryIndex;
                if (this.styleWriter.hasFillColor && seriesPa == -1) {
                    seriesPa = this.styleWriter.lookupColor(17);
                }
            }
            int autoValue = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 655360, seriesIndices[j], -174, false);
            z = adjustExtent(z, seriesPa, autoValue == Integer.MAX_VALUE ? autoScale : autoValue != 0 ? 1 : 0, width2, height2);
        }
        // Data points have no fallback; an index of -1 goes to adjustExtent unchanged.
        int[] dataPointIndices = ChartDataUtils.getDataPointIndices(this.sheet, this.sheetIndex);
        int count = dataPointIndices == null ? 0 : dataPointIndices.length;
        for (int i = 0; i < count; i++) {
            int pointPa = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 327680, dataPointIndices[i], 10);
            int autoValue = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 327680, dataPointIndices[i], -173, false);
            z = adjustExtent(z, pointPa, autoValue == Integer.MAX_VALUE ? autoScale : autoValue != 0 ? 1 : 0, width2, height2);
        }
        int legendPa = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 458752, 10);
        if (legendPa == -1) {
            legendPa = this.styleWriter.secondaryIndex;
            if (this.styleWriter.hasFillColor && legendPa == -1) {
                legendPa = this.styleWriter.lookupColor(2);
            }
        }
        int legendAuto = ChartAttrUtil.readIntAttrStoredBool(this.sheet, this.sheetIndex, 458752, -184, false);
        int isAutoFill;
        if (legendAuto == Integer.MAX_VALUE) {
            isAutoFill = autoScale;
        } else if (legendAuto != 0) {
            isAutoFill = 1;
        } else {
            isAutoFill = 0;
        }
        // A legend index of 0 or more also becomes the fallback for legend items below; otherwise
        // they fall back to pa.
        int z2 = adjustExtent(z, legendPa, isAutoFill, width2, height2);
        if (legendPa >= 0) {
            pa = legendPa;
        }
        int[] lineIndices = ChartDataUtils.getLegendItemIndices(this.sheet, this.sheetIndex);
        int legendCount = lineIndices == null ? 0 : lineIndices.length;
        for (int i = 0; i < legendCount; i++) {
            int itemPa = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 524288, lineIndices[i], 10);
            if (itemPa < 0) {
                itemPa = pa;
            }
            int autoValue = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 524288, lineIndices[i], -183, false);
            // isAutoFill is not reset per item, so an item without its own -183 value inherits the
            // previous item's value rather than the legend's.
            if (autoValue != Integer.MAX_VALUE) {
                isAutoFill = autoValue != 0 ? 1 : 0;
            }
            z2 = adjustExtent(z2, itemPa, isAutoFill, width2, height2);
        }
        int[] tableIndices = ChartDataUtils.getTrendLinesByGroup(this.sheet, this.sheetIndex);
        int tableCount = tableIndices == null ? 0 : tableIndices.length;
        for (int i = 0; i < tableCount; i++) {
            int tablePa = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 851968, tableIndices[i], 10);
            int autoValue = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 851968, tableIndices[i], -164, false);
            z2 = adjustExtent(z2, tablePa, autoValue == Integer.MAX_VALUE ? autoScale : autoValue != 0 ? 1 : 0, width2, height2);
        }
    }

    /**
     * Writes page setup and returns the scale that write turns into the zoom. Type 3 writes
     * nothing and type 0 writes fixed defaults, both returning 1.0. Otherwise it takes paper and
     * margins from the worksheet's report info, writes header and footer text, alignments, four
     * margins and the paper entry.
     */
    private double writePageSetup(double width, double height, boolean useMargins) throws IOException {
        int type = this.chartType;
        if (type == 3) {
            return 1.0;
        }
        if (type == 0) {
            this.stream.skipBytes(20);
            this.stream.skipBytes(21);
            this.stream.skipTo(131);
            this.stream.skipBytes(2);
            this.stream.skipTo(132);
            this.stream.skipBytes(2);
            this.stream.skipTo(161);
            this.stream.skipTo(34);
            this.stream.skipTo(20480);
            this.stream.skipTo(8192);
            this.stream.skipTo(1);
            this.stream.skipTo(1);
            this.stream.skipTo(1);
            this.stream.skipTo(68);
            this.stream.skipTo(111);
            this.stream.skipTo(114);
            this.stream.truncate(6);
            this.stream.skipTo(16352);
            this.stream.truncate(6);
            this.stream.skipTo(16352);
            this.stream.skipTo(83);
            return 1.0;
        }
        DoorsUnitUtil reportInfo = this.worksheet.getReportInfo();
        int landscape = reportInfo.isLandscape() ? 1 : 0;
        double paperWidth = reportInfo.getPaperWidth();
        double paperHeight = reportInfo.getPaperHeight();
        int paperSize = reportInfo.getPaperSize();
        double left = 0.0;
        // Paper without positive dimensions falls back to the DoorsUnitUtil defaults.
        if (paperWidth <= 0.0 || paperHeight <= 0.0) {
            paperSize = DoorsUnitUtil.DEFAULT_PAPER_SIZE;
            paperWidth = DoorsUnitUtil.DEFAULT_PAPER_WIDTH;
            paperHeight = DoorsUnitUtil.DEFAULT_PAPER_HEIGHT;
        }
        // The landscape flag is corrected to match the paper's shape: landscape paper taller than
        // wide becomes portrait, and portrait paper wider than tall becomes landscape.
        if (landscape != 0) {
            if (paperHeight > paperWidth) {
                landscape = 0;
            }
        } else if (paperHeight < paperWidth) {
            landscape = 1;
        }
        // Type 2 charts always print landscape; portrait paper is swapped so width is the longer
        // side.
        if (this.chartType == 2 && landscape == 0) {
            landscape = 1;
            double tmp = paperWidth;
            paperWidth = paperHeight;
            paperHeight = tmp;
        }
        // Without the 265537 sheet, the header and footer entries are written as bare 20 and 21
        // values with no text.
        DoorsSheet doorsSheet = this.sheet.getParent().getDoorsSheet(265537);
        if (doorsSheet == null) {
            this.stream.skipBytes(20);
            this.stream.skipBytes(21);
        } else {
            FieldCodeWriter fieldWriter = new FieldCodeWriter(doorsSheet);
            DCellAttr defAttr = this.worksheet.getBook().getDefAttr();
            fieldWriter.setCellAttr(defAttr == null ? new DCellAttr() : defAttr);
            int bookSheetIndex = this.worksheet.getBook().getSheetIndex(this.worksheet);
            String header = fieldWriter.getBodyText(bookSheetIndex);
            this.stream.skipTo(20);
            int length = header.length();
            // Only text 1 to 254 characters long is written, with len*2+3 first: "Page" gives 11.
            // Empty or longer text writes truncate(2) in its place.
            if (length > 0 && length < 255) {
                this.stream.skipTo(length * 2 + 3);
                this.stream.skipTo(length);
                this.stream.writeByte(1);
                this.stream.writeString(header);
            } else {
                this.stream.truncate(2);
            }
            String footer = fieldWriter.getFooterText(bookSheetIndex);
            this.stream.skipTo(21);
            int length1 = footer.length();
            if (length1 > 0 && length1 < 255) {
                this.stream.skipTo(length1 * 2 + 3);
                this.stream.skipTo(length1);
                this.stream.writeByte(1);
                this.stream.writeString(footer);
            } else {
                this.stream.truncate(2);
            }
        }
        this.stream.skipTo(131);
        this.stream.skipTo(2);
        if (reportInfo.getPageHorizontalAlign() == 1) {
            this.stream.skipTo(1);
        } else {
            this.stream.skipTo(0);
        }
        this.stream.skipTo(132);
        this.stream.skipTo(2);
        if (reportInfo.getPageVerticalAlign() == 1) {
            this.stream.skipTo(1);
        } else {
            this.stream.skipTo(0);
        }
        // portrait is the inverse of landscape, written below shifted left once (2 or 0).
        int portrait = landscape ^ 1;
        double right;
        double top;
        double bottom;
        double scale;
        // Type 2 uses zero margins and no scaling; left keeps its 0.0 start value.
        if (this.chartType == 2) {
            right = 0.0;
            top = 0.0;
            bottom = 0.0;
            scale = 1.0;
        } else if (!useMargins && height > 0.0 && width > 0.0) {
            if (!(width > paperWidth) && !(height > paperHeight)) {
                scale = 1.0;
            } else {
                // Example: paper 600 by 800 and chart 900 by 400 gives scale max(1.5, 0.5) = 1.5,
                // size 600 by 266.67, left 0 and top 266.67; write then uses zoom 150.
                scale = Math.max(width / paperWidth, height / paperHeight);
                width /= scale;
                height /= scale;
            }
            // center the chart on the page
            left = (paperWidth - width) / 2.0;
            top = (paperHeight - height) / 2.0;
            bottom = top;
            right = left;
        } else {
            left = reportInfo.getLeftMargin();
            right = reportInfo.getRightMargin();
            top = reportInfo.getTopMargin();
            bottom = reportInfo.getBottomMargin();
            scale = 1.0;
        }
        this.stream.skipTo(38);
        this.stream.skipTo(8);
        // Margins 38 to 41 go out as raw double bits after conversion through
        // FontMetricsUtil.toInches, in the order left, right, top, bottom.
        this.stream.setPosition(Double.doubleToLongBits(FontMetricsUtil.toInches(left)));
        this.stream.skipTo(39);
        this.stream.skipTo(8);
        this.stream.setPosition(Double.doubleToLongBits(FontMetricsUtil.toInches(right)));
        this.stream.skipTo(40);
        this.stream.skipTo(8);
        this.stream.setPosition(Double.doubleToLongBits(FontMetricsUtil.toInches(top)));
        this.stream.skipTo(41);
        this.stream.skipTo(8);
        this.stream.setPosition(Double.doubleToLongBits(FontMetricsUtil.toInches(bottom)));
        this.stream.skipTo(161);
        this.stream.skipTo(34);
        this.stream.skipTo(paperSize);
        this.stream.skipTo(100);
        this.stream.skipTo(1);
        this.stream.skipTo(1);
        this.stream.skipTo(1);
        this.stream.skipTo(portrait << 1);
        this.stream.skipTo(600);
        this.stream.skipTo(600);
        this.stream.setPosition(Double.doubleToLongBits(FontMetricsUtil.toInches(reportInfo.getHeaderMargin())));
        this.stream.setPosition(Double.doubleToLongBits(FontMetricsUtil.toInches(reportInfo.getFooterMargin())));
        this.stream.skipTo(0);
        // Scale stays 1.0 in every branch except the oversized-chart case, so the zoom is 100
        // unless the chart had to shrink.
        return scale;
    }

    /**
     * Writes label cells for one series: per-point labels that differ from the series label, then
     * the series label itself. The series' flags and name come from its pair in seriesVisibility,
     * located by the key -series-1; nameIndex is the pair's position and so indexes names.
     */
    private void writePointFormats(IntList seriesVisibility, int series, String[] names, int[] points, int chartKind) throws IOException {
        int size = seriesVisibility.size();
        int nameIndex = -1;
        int flags = -1;
        for (int k = 0; k < size; k += 2) {
            if (seriesVisibility.get(k) == -series - 1) {
                nameIndex = k / 2;
                flags = seriesVisibility.get(k + 1);
                break;
            }
        }
        int labelType = 4;
        int visible;
        // flags stays -1 when the series has no pair, which suppresses the series-level label at
        // the end.
        if (flags != -1) {
            int groupOrder = ChartAttrUtil.readIntOthersFlag(this.sheet, this.sheetIndex, 655360, series, 16243, false);
            // The drawing group from 16243, or chartKind when absent, is shifted right by 16 to
            // give the kind tested below.
            int kind = (groupOrder == -1 || groupOrder == Integer.MAX_VALUE ? chartKind : groupOrder) >> 16;
            // For kind 5, a label kind of 1 is rewritten as 2 keeping the 0x20 and 0x40 bits (0x41
            // becomes 0x42); otherwise a set 2 bit makes the series label type 9.
            if (kind == 5) {
                if ((flags & 0x1f) == 1) {
                    flags = flags & 0x60 | 2;
                } else if ((flags & 2) == 2) {
                    labelType = 9;
                }
            }
            // Except for kinds 3, 6 and 8, the mask 0xe7 clears the 8 and 16 bits and everything
            // above 0x80: 0x5f becomes 0x47.
            flags = kind != 3 && kind != 6 && kind != 8 ? flags & 0xe7 : flags;
            visible = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 655360, series, -174) == 0 ? 0 : 1;
        } else {
            labelType = 4;
            visible = 1;
        }
        // Series-level values are read once here and compared with each point's values below.
        if (points != null && points.length != 0) {
            int showKey = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 655360, series, -179, false) == 1 ? 1 : 0;
            int autoText = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 655360, series, -175, false);
            int seriesAuto;
            if (autoText != Integer.MAX_VALUE && autoText != -1) {
                seriesAuto = autoText == 1 ? 1 : 0;
            } else {
                int textAttr = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 655360, series, 25);
                seriesAuto = textAttr == -1 || textAttr == Integer.MAX_VALUE ? 1 : 0;
            }
            int seriesFont = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 655360, series, 10, false);
            int seriesAttr67 = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 655360, series, 67, false);
            int seriesAttr73 = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 655360, series, 73, false);
            int seriesAttr26 = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 655360, series, 26, false);
            int pointCount = points == null ? 0 : points.length;
            for (int p = 0; p < pointCount; p++) {
                // Only points whose high 16 bits equal this series are handled.
                if (points[p] >> 16 == series) {
                    int labelAttr = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 327680, points[p], 31, false);
                    String text = ChartAttrUtil.readSharedStringAttr(this.sheet, 268435491, labelAttr, 125);
                    int pointVisible = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 327680, points[p], -173) == 0 ? 0 : 1;
                    int pointFlags;
                    // A point with its own label attribute merges the series flags into its own
                    // unless the isBitSet(pointFlags, 6) test holds or the series flags are -1.
                    // When both flag words are exactly 64 the point is passed over.
                    if (labelAttr != -1 && labelAttr != Integer.MAX_VALUE) {
                        pointFlags = ChartAttrUtil.readIntAttrChecked(this.sheet, 268435491, labelAttr, -134);
                        int seriesFlags = seriesVisibility.get(seriesVisibility.indexOf(-(points[p] >> 16) - 1) + 1);
                        if (!BitFlags.isBitSet(pointFlags, 6) && seriesFlags != -1) {
                            pointFlags |= seriesFlags;
                        } else if (pointFlags == 64 && seriesFlags == 64) {
                            continue;
                        }
                    } else {
                        // A point without its own label inherits the series flags; if their low
                        // six bits are all clear it writes nothing. Series flags of -1 become 0,
                        // which the next test also skips.
                        int seriesFlags = seriesVisibility.get(seriesVisibility.indexOf(-(points[p] >> 16) - 1) + 1);
                        if (seriesFlags != -1) {
                            if ((seriesFlags & 0x3f) == 0) {
                                continue;
                            }
                            pointFlags = seriesFlags;
                        } else {
                            pointFlags = 0;
                        }
                    }
                    // A point label whose kind, text, visibility, key flag, auto-text state and
                    // attributes 10, 69, 75 and 26 all match the series is passed over, since the
                    // series-level label covers it. A point value of -1 or Integer.MAX_VALUE
                    // counts as matching.
                    if (pointFlags != -1 && pointFlags != 0) {
                        int labelKind = pointFlags & 0x1f;
                        // skip points whose label matches the series label
                        if (labelKind == (flags & 0x1f)
                                && (text == null ? names == null || names[nameIndex] == null : names != null && text.equals(names[nameIndex]))
                                && pointVisible == visible && ChartDataUtils.getChartObjectAt(this.sheet, this.sheetIndex, 327680, points[p]) == null
                                && (ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 327680, points[p], -176, false) == 1 ? 1 : 0) == showKey) {
                            int pointAutoText = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 327680, points[p], -177, false);
                            int pointAuto;
                            if (pointAutoText != Integer.MAX_VALUE && pointAutoText != -1) {
                                pointAuto = pointAutoText == 1 ? 1 : 0;
                            } else {
                                int textAttr = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 327680, points[p], 25);
                                pointAuto = textAttr != -1 && textAttr != Integer.MAX_VALUE ? 0 : 1;
                            }
                            // Point attributes 69 and 75 are compared with series attributes 67
                            // and 73.
                            if (pointAuto == seriesAuto) {
                                int pointFont = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 327680, points[p], 10, false);
                                if (pointFont == seriesFont || pointFont == -1 || pointFont == Integer.MAX_VALUE) {
                                    int pointAttr69 = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 327680, points[p], 69, false);
                                    if (pointAttr69 == seriesAttr67 || pointAttr69 == -1 || pointAttr69 == Integer.MAX_VALUE) {
                                        int pointAttr75 = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 327680, points[p], 75, false);
                                        if (pointAttr75 == seriesAttr73 || pointAttr75 == -1 || pointAttr75 == Integer.MAX_VALUE) {
                                            int pointAttr26 = ChartAttrUtil.readIntAttrNoStore(this.sheet, this.sheetIndex, 327680, points[p], 26, false);
                                            if (pointAttr26 == seriesAttr26 || pointAttr26 == -1 || pointAttr26 == Integer.MAX_VALUE) {
                                                continue;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Label kind 1 is never written per point for series whose group, or
                        // chartKind, has kind 5.
                        if (labelKind == 1) {
                            int pointGroup = ChartAttrUtil.readIntOthersFlag(this.sheet, this.sheetIndex, 655360, points[p] >> 16, 16243, false);
                            if (pointGroup == -1 || pointGroup == Integer.MAX_VALUE) {
                                pointGroup = chartKind;
                            }
                            if (pointGroup >> 16 == 5) {
                                continue;
                            }
                        }
                        // A point without its own text takes the series name; names is assumed
                        // non-null and nameIndex valid here.
                        if (text == null && names[nameIndex] != null) {
                            text = names[nameIndex];
                        }
                        this.labelWriter.setFlags(pointFlags);
                        this.labelWriter.setContent(text);
                        this.labelWriter.writeCell(5, points[p], pointVisible);
                    }
                }
            }
        }
        // The series label is written only when flags were found and their low five bits are not
        // all zero.
        if (flags == -1 || (flags & 0x1f) == 0) {
            return;
        }
        this.labelWriter.setFlags(flags);
        this.labelWriter.setContent(names[nameIndex]);
        this.labelWriter.writeCell(labelType, series, visible);
    }

    /**
     * Writes the title cell. Without a title object, a title is written only for single-series
     * charts whose series has a non-empty name string or a name range. visible is always 1, so the
     * result depends on the -186 attribute of title 0 alone.
     */
    private void writeTitle(int count) throws IOException {
        boolean hasTitle = ChartDataUtils.hasTitleObject(this.sheet, this.sheetIndex);
        int visible = 1;
        if (!hasTitle) {
            if (count != 1) {
                return;
            }
            int series = ChartDataUtils.getSeriesIndices(this.sheet, this.sheetIndex, false)[0];
            SeriesSource source = ChartDataUtils.getSeriesSourceAt(this.sheet, this.sheetIndex, series);
            String name = SeriesRangeBuilder.getCellString(this.sheet, source);
            MultiRange range = SeriesRangeBuilder.findSeriesRange(source, 16236, this.sheet, this.sheetIndex);
            if ((name == null || name.length() == 0) && range == null) {
                return;
            }
        }
        if (this.labelWriter == null) {
            this.labelWriter = new CellStyleWriter(this.stream, this.sheet, this.sheetIndex, this);
        }
        int shown = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetIndex, 786432, 0, -186) == 0 ? 0 : visible;
        this.labelWriter.writeCell(3, 0, shown);
    }

    /**
     * Writes one 574 and 10 entry per sheet id. The active sheet is marked with bytes 0, 6, and
     * sheets whose selection list holds the active sheet's index are marked with bytes 0, 2. The
     * first entry carries the zoom and later entries their own zoom from attribute 11.
     */
    private void writeCategoryLabels(int chartRecordOffset) throws IOException {
        int[] sheetIds = (int[]) this.sheet.getCellObjectForFC(210, 1);
        if (sheetIds != null) {
            DoorsSheet doorsSheet = DoorsRegistry.getHostWorkbook(this.sheet.getParent()).getDoorsSheet(0);
            int[] sheetRefs = (int[]) doorsSheet.getCellObjectForFC(11, 1);
            // -2 stands for no active sheet and is matched by no id read from the workbook, since
            // ids without a lookup stay -1.
            int activeId = -2;
            Object active = this.sheet.getCellObjectForFC(201, 1);
            if (active != null) {
                activeId = (Integer) active;
            }
            int length = sheetIds.length;
            for (int k = 0; k < length; k++) {
                this.stream.skipTo(574);
                this.stream.skipTo(10);
                int id = -1;
                int ref;
                // Sheets beyond the reference array get ref -1, so their id stays -1 and no lookup
                // happens.
                if (sheetRefs != null && k < sheetRefs.length) {
                    ref = sheetRefs[k];
                } else {
                    ref = -1;
                }
                if (ref > 0) {
                    Object idValue = doorsSheet.getCellObjectForFC(ref, 0);
                    if (idValue != null) {
                        id = ((Number) idValue).intValue();
                    }
                }
                if (id == activeId) {
                    this.stream.writeByte(0);
                    this.stream.writeByte(6);
                } else {
                    int[] selected = (int[]) doorsSheet.getCellObjectForFC(ref, 6);
                    boolean found = false;
                    if (selected != null) {
                        int index = doorsSheet.getParent().getSheet(activeId).getBook().getSheetIndex(activeId);
                        for (int i = selected.length - 1; i >= 0; i--) {
                            if (index == selected[i]) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        this.stream.writeByte(0);
                        this.stream.writeByte(2);
                    } else {
                        this.stream.skipTo(0);
                    }
                }
                this.stream.truncate(8);
                if (k == 0) {
                    this.stream.skipTo(160);
                    this.stream.skipTo(4);
                    this.stream.skipTo(chartRecordOffset);
                } else {
                    // A later sheet with no zoom, or a zoom outside 10 to 400 percent, skips the
                    // rest of its entry including the closing 100. Example: 0.75 gives 75 and is
                    // written; 0.05 gives 5 and is dropped.
                    Object zoom = this.sheet.getCellObjectForFC(sheetIds[k], 11);
                    if (zoom == null) {
                        continue;
                    }
                    int percent = (int) ((Float) zoom * 100.0F);
                    if (percent <= 9 || percent >= 401) {
                        continue;
                    }
                    this.stream.skipTo(160);
                    this.stream.skipTo(4);
                    this.stream.skipTo(percent);
                }
                this.stream.skipTo(100);
            }
        } else {
            // Without sheet ids an empty byte array is written.
            this.stream.write(new byte[]{});
        }
    }

    /**
     * Writes 4098 and 16, then either a truncate(8) followed by width and height each multiplied
     * by 65535 and truncated to int (300 gives 19660500), or a truncate(16) when either side is
     * not positive.
     */
    private void writeChartRecord(double width, double height) throws IOException {
        this.stream.skipTo(4098);
        this.stream.skipTo(16);
        if (width > 0.0 && height > 0.0) {
            this.stream.truncate(8);
            this.stream.skipBytes((int) (width * 65535.0));
            this.stream.skipBytes((int) (height * 65535.0));
        } else {
            this.stream.truncate(16);
        }
    }

    /**
     * Numeric cell for the embedded data sheet: 3, 15, row, col, a 0 byte, 0 and the raw double
     * bits. Unlike writeNumberRecord, it has no NaN or infinity branch.
     */
    private void writeValueRecord(int row, int col, double value) throws IOException {
        this.stream.skipTo(3);
        this.stream.skipTo(15);
        this.stream.skipTo(row);
        this.stream.skipTo(col);
        this.stream.writeByte(0);
        this.stream.skipTo(0);
        this.stream.setPosition(Double.doubleToLongBits(value));
    }

    /**
     * Resolves an index through FillWriter.resolveColor and writes a 4192 entry with the size,
     * line height and index only when autoScale is 1 and the index exceeds every earlier one. The
     * running maximum rises even for non-auto calls. Example: calls resolving 3 (auto), 2 (auto),
     * 5 (not auto) and 5 (auto) write only the first.
     */
    private int adjustExtent(int max, int font, int autoScale, int width, int height) throws IOException {
        int fontIndex = this.styleWriter.resolveColor(font, autoScale);
        if (autoScale == 1 && fontIndex > max) {
            this.stream.skipTo(4192);
            this.stream.skipTo(10);
            this.stream.skipTo(width);
            this.stream.skipTo(height);
            this.stream.skipTo(this.styleWriter.getLineHeight());
            this.stream.skipTo(1);
            this.stream.skipTo(fontIndex);
        }
        return fontIndex > max ? fontIndex : max;
    }

    /**
     * Writes the chart's own copy of the sheet cells in sheetRange, which useSheetData must have
     * set. It writes header values, the visible row or column segments, every non-null cell
     * through writeCellValue relative to the range origin, and a fixed trailer.
     */
    private void writeDataSheet() throws IOException {
        this.stream.skipTo(4178);
        this.stream.skipTo(4);
        this.stream.skipTo(513);
        this.stream.skipTo(16);
        this.stream.skipTo(4147);
        this.stream.truncate(2);
        this.stream.skipTo(140);
        this.stream.skipTo(4);
        this.stream.skipTo(86);
        this.stream.skipTo(86);
        this.stream.skipTo(4134);
        this.stream.skipTo(2);
        this.stream.skipTo(2);
        int[] range = this.sheetRange;
        int startRow = range[0];
        int endRow = range[1];
        int startColumn = range[2];
        int endColumn = range[3];
        // Both counts include their end row or column, so rows 2 to 4 give 3.
        int rowCount = endRow - startRow + 1;
        int columnCount = endColumn - startColumn + 1;
        int columnCountPos;
        // For row-laid series, hidden rows split the row span into visible segments. Each hidden
        // row ends one segment and the next row starts another, and an open last segment is closed
        // with endRow + 1. Example: rows 5 to 9 with row 7 hidden give bounds 5, 7, 8, 10, written
        // as 0, 2, 3, 5.
        if (range[4] == 1) {
            // bounds of the visible row segments between hidden rows
            IntList bounds = new IntList();
            bounds.add(startRow);
            for (int row = startRow; row <= endRow; row++) {
                if (this.worksheet.isRowHide(row)) {
                    bounds.add(row);
                    if (row < endRow) {
                        bounds.add(row + 1);
                    }
                }
            }
            if (bounds.size() % 2 != 0) {
                bounds.add(endRow + 1);
            }
            int size = bounds.size();
            this.stream.skipTo(4179);
            this.stream.skipTo(size * 2);
            for (int k = 0; k < size; k++) {
                this.stream.skipTo(bounds.get(k) - startRow);
            }
            this.stream.skipTo(4180);
            this.stream.skipTo(4);
            this.stream.truncate(2);
            // The column count's position is kept so it can be rewritten once the real last used
            // column is known.
            columnCountPos = this.stream.getPosition();
            this.stream.skipTo(columnCount);
        } else {
            this.stream.skipTo(4179);
            this.stream.skipTo(4);
            this.stream.truncate(2);
            this.stream.skipTo(rowCount);
            // bounds of the visible column segments between hidden columns
            IntList bounds = new IntList();
            bounds.add(startColumn);
            for (int column = startColumn; column <= endColumn; column++) {
                if (this.worksheet.isColumnHide(column)) {
                    bounds.add(column);
                    if (column < endColumn) {
                        bounds.add(column + 1);
                    }
                }
            }
            if (bounds.size() % 2 != 0) {
                bounds.add(endColumn + 1);
            }
            int size = bounds.size();
            this.stream.skipTo(4180);
            this.stream.skipTo(size * 2);
            for (int k = 0; k < size; k++) {
                this.stream.skipTo(bounds.get(k) - startColumn);
            }
            columnCountPos = 0;
        }
        this.stream.skipTo(4181);
        this.stream.skipTo(6);
        this.stream.skipTo(this.sheetRange[4]);
        this.stream.truncate(3);
        this.stream.writeByte(1);
        // The highest column index holding a non-null cell, relative to startColumn.
        int lastColumn = 0;
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                Object cellValue = this.worksheet.getCellValue(row + startRow, column + startColumn);
                if (cellValue != null) {
                    if (column > lastColumn) {
                        lastColumn = column;
                    }
                    writeCellValue(cellValue, row, column);
                }
            }
        }
        int usedColumns = lastColumn + 1;
        // In row layout only, a shorter used width overwrites the earlier count: 8 columns with
        // the last value in column 4 become 5.
        if (usedColumns < columnCount && this.sheetRange[4] == 1) {
            this.stream.writeShortAt(columnCountPos, usedColumns);
        }
        this.stream.skipTo(4183);
        this.stream.skipTo(1);
        this.stream.writeByte(1);
        this.stream.skipTo(4185);
        this.stream.skipTo(8);
        this.stream.skipTo(270);
        this.stream.skipTo(285);
        this.stream.skipTo(13155);
        this.stream.skipTo(6180);
        this.stream.skipTo(61);
        this.stream.skipTo(10);
        this.stream.skipTo(150);
        this.stream.skipTo(3675);
        this.stream.skipTo(8235);
        this.stream.skipTo(2370);
        this.stream.skipTo(0);
        this.stream.skipTo(62);
        this.stream.skipTo(14);
        this.stream.skipTo(257);
        this.stream.skipTo(1);
        this.stream.skipTo(257);
        this.stream.skipTo(256);
        this.stream.skipTo(256);
        this.stream.truncate(4);
        this.stream.skipTo(4184);
        this.stream.skipTo(2);
        this.stream.truncate(2);
        this.stream.skipTo(29);
        this.stream.skipTo(17);
        this.stream.skipTo(259);
        this.stream.skipTo(256);
        this.stream.truncate(2);
        this.stream.skipTo(256);
        this.stream.skipTo(256);
        this.stream.skipTo(256);
        this.stream.skipTo(256);
        this.stream.skipTo(256);
        this.stream.truncate(1);
        this.stream.skipTo(4148);
        this.stream.truncate(2);
    }

    protected FillWriter getStyleWriter() {
        return this.styleWriter;
    }

    public int getStreamOffset() {
        return this.streamOffset;
    }

    /**
     * Called from both constructors, so an override runs before a subclass's own field
     * initialisers.
     */
    protected FillWriter createSeriesWriter(RandomAccessStream stream, DoorsSheet sheet, int sheetIndex) {
        return this.styleWriter = new FillWriter(stream, sheet, sheetIndex);
    }

    /**
     * Checks whether every series reads adjacent single ranges of the main sheet, so that the
     * chart can carry the cells as its own data sheet.
     */
    public boolean useSheetData() {
        // Any exception during the checks, for example an order value outside 0 to count-1, makes
        // the method answer false and leaves sheetRange and chartType unchanged.
        try {
            int[] is = ChartDataUtils.getSeriesIndices(this.sheet, this.sheetIndex, false);
            int count = is == null ? 0 : is.length;
            if (count == 0) {
                return false;
            }
            SeriesSource[] sources = new SeriesSource[count];
            // Sources are stored by their 16244 order, so sources[0] is the first series by order
            // rather than by index.
            for (int k = 0; k < count; k++) {
                int order = ChartAttrUtil.readIntOthers(this.sheet, this.sheetIndex, 655360, is[k], 16244);
                sources[order] = ChartDataUtils.getSeriesSourceAt(this.sheet, this.sheetIndex, is[k]);
                if (sources[order] == null) {
                    return false;
                }
            }
            MultiRange nameRange = SeriesRangeBuilder.findSeriesRange(sources[0], 16236, this.sheet, this.sheetIndex);
            if (nameRange == null) {
                return false;
            }
            MultiRange categoryRange = SeriesRangeBuilder.findSeriesRange(sources[0], 16237, this.sheet, this.sheetIndex);
            if (categoryRange == null) {
                return false;
            }
            MultiRange valueRange = SeriesRangeBuilder.findSeriesRange(sources[0], 16238, this.sheet, this.sheetIndex);
            MultiRange extraRange = SeriesRangeBuilder.findSeriesRange(sources[0], 16239, this.sheet, this.sheetIndex);
            int seriesFlags = SeriesRangeBuilder.getSeriesFlags(sources[0]);
            String bookName = this.worksheet.getParent().getBookName();
            int id = this.worksheet.getID();
            // The name range must have none of the 0x6000 flag bits, lie on this worksheet, belong
            // to this book or name none, and be one rectangle that is a single row or a single
            // column.
            if ((nameRange.getFlag() & 0x6000) != 0) {
                return false;
            }
            String nameBook = nameRange.getBookName();
            if (nameRange.getSheetID() != id) {
                return false;
            }
            if (nameBook != null && !nameBook.equals(bookName)) {
                return false;
            }
            int[] startRows = nameRange.getStartRows();
            int[] startColumns = nameRange.getStartColumns();
            int[] endRows = nameRange.getEndRows();
            int[] endColumns = nameRange.getEndColumns();
            if (startColumns == null || startRows == null || endColumns == null || endRows == null
                    || startColumns.length != 1 || startRows.length != 1 || endRows.length != 1
                    || endColumns.length != 1) {
                return false;
            }
            int nameRow = startRows[0];
            int nameColumn = startColumns[0];
            if (nameRow != endRows[0] && nameColumn != endColumns[0]) {
                return false;
            }
            // The category range has the same checks with the 0x60000 mask.
            if ((categoryRange.getFlag() & 0x60000) != 0) {
                return false;
            }
            String categoryBook = categoryRange.getBookName();
            if (categoryRange.getSheetID() != id) {
                return false;
            }
            if (categoryBook != null && !categoryBook.equals(bookName)) {
                return false;
            }
            int[] startRows1 = categoryRange.getStartRows();
            int[] startColumns1 = categoryRange.getStartColumns();
            int[] endRows1 = categoryRange.getEndRows();
            int[] endColumns1 = categoryRange.getEndColumns();
            if (startColumns1 == null || startRows1 == null || endColumns1 == null || endRows1 == null
                    || startColumns1.length != 1 || startRows1.length != 1 || endRows1.length != 1
                    || endColumns1.length != 1) {
                return false;
            }
            int categoryRow = startRows1[0];
            int categoryColumn = startColumns1[0];
            boolean isRow;
            // A multi-cell category row must start one row above and one column right of the name
            // (row layout); a multi-cell category column must start one row below and one column
            // left of it (column layout). Any other shape fails.
            if (categoryRow != endRows1[0] || categoryColumn != endColumns1[0]) {
                if (categoryRow == endRows1[0]) {
                    if (categoryRow == nameRow - 1 && categoryColumn == nameColumn + 1) {
                        isRow = true;
                    } else {
                        return false;
                    }
                } else if (categoryColumn == endColumns1[0]) {
                    if (categoryRow == nameRow + 1 && categoryColumn == nameColumn - 1) {
                        isRow = false;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (categoryRow == nameRow - 1 && categoryColumn == nameColumn + 1) {
                isRow = true;
            } else if (categoryRow == nameRow + 1 && categoryColumn == nameColumn - 1) {
                isRow = false;
            } else {
                return false;
            }
            if (valueRange == null) {
                return false;
            }
            // Values must copy the category span one row further (row layout) or one column
            // further; the optional extra range must copy it two further.
            if (!sameRange(categoryRange, valueRange, 1, isRow)) {
                return false;
            }
            boolean hasExtra = extraRange != null;
            if (hasExtra && !sameRange(categoryRange, extraRange, 2, isRow)) {
                return false;
            }
            // Each series takes one row or column, or two when an extra range exists. Series k
            // must have its name, values and extra shifted by step*k while sharing the first
            // series' categories and flag word.
            int step = hasExtra ? 2 : 1;
            for (int k = 1; k < count; k++) {
                if (SeriesRangeBuilder.getSeriesFlags(sources[k]) != seriesFlags) {
                    return false;
                }
                MultiRange range = SeriesRangeBuilder.findSeriesRange(sources[k], 16236, this.sheet, this.sheetIndex);
                int offset = step * k;
                if (!sameRange(nameRange, range, offset, isRow)) {
                    return false;
                }
                MultiRange categories = SeriesRangeBuilder.findSeriesRange(sources[k], 16237, this.sheet, this.sheetIndex);
                if (!sameRange(categoryRange, categories, 0, isRow)) {
                    return false;
                }
                if (!sameRange(valueRange, SeriesRangeBuilder.findSeriesRange(sources[k], 16238, this.sheet, this.sheetIndex), offset, isRow)) {
                    return false;
                }
                if (hasExtra && !sameRange(extraRange, SeriesRangeBuilder.findSeriesRange(sources[k], 16239, this.sheet, this.sheetIndex), offset, isRow)) {
                    return false;
                }
            }
            if (isRow) {
                int startRow = categoryRange.getStartRows()[0];
                int startColumn = categoryRange.getStartColumns()[0] - 1;
                int endColumn = categoryRange.getEndColumns()[0];
                // Example in row layout: categories on row 2, columns 1 to 6, with two series and
                // step 1 give rows 2 to 4 and columns 0 to 6, the extra column holding the names.
                int endRow = count * step + startRow;
                // A hidden first row or column makes the grid unusable, since writeDataSheet's
                // segment bounds start there.
                if (this.worksheet.isRowHide(startRow)) {
                    return false;
                }
                this.sheetRange = new int[]{startRow, endRow, startColumn, endColumn, isRow ? 1 : 0, step};
            } else {
                int startRow = nameRange.getStartRows()[0];
                int endRow = categoryRange.getEndRows()[0];
                int startColumn = categoryRange.getStartColumns()[0];
                int endColumn = count * step + startColumn;
                if (this.worksheet.isColumnHide(startColumn)) {
                    return false;
                }
                this.sheetRange = new int[]{startRow, endRow, startColumn, endColumn, isRow ? 1 : 0, step};
            }
            // Switching to type 3 makes write emit the embedded data sheet and skip page setup and
            // the chart-specific trailers.
            this.chartType = 3;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setCacheData(byte[][] cacheData) {
        this.cacheData = cacheData;
    }

    public void setChartSource(Object chartSource) {
        this.chartSource = chartSource;
    }

    /**
     * Also hands the mapper to styleWriter, so it must be called before reset clears the writer.
     */
    public void setColorMapper(ConverterImpl colorMapper) {
        this.colorMapper = colorMapper;
        this.styleWriter.setShapeStyle(colorMapper);
    }

    /**
     * Writes the whole chart into stream in one fixed order; see the steps below. After reset this
     * instance cannot write again.
     */
    public void write(ShapeObject shape) throws IOException {
        // Runs first because it can change group and order attributes that writePointFormats later
        // reads.
        groupSeries();
        this.chartFlags = ChartAttrUtil.readIntAttrStoredFlag(this.sheet, this.sheetIndex, 196608, -197);
        // Stored width and height are kept as ints for writeLayout even when chartSource replaces
        // ds.
        int width = ChartAttrUtil.readIntSimple(this.sheet, this.sheetIndex, 196608, 16197);
        int height = ChartAttrUtil.readIntSimple(this.sheet, this.sheetIndex, 196608, 16198);
        double[] ds = {width, height};
        // For types other than 1, the source object's size times 0.75 replaces the stored size: a
        // width of 400 becomes 300.
        if (this.chartType != 1) {
            Object source = this.chartSource;
            if (source != null) {
                if (source instanceof ShapeObject) {
                    ds[0] = ((ShapeObject) source).getWidth() * 0.75;
                    ds[1] = ((ShapeObject) this.chartSource).getHeight() * 0.75;
                } else if (source instanceof LinkRangeModel) {
                    ds[0] = ((LinkRangeModel) source).getWidth() * 0.75;
                    ds[1] = ((LinkRangeModel) this.chartSource).getHeight() * 0.75;
                }
            }
        }
        if (this.chartType == 3) {
            this.stream.skipTo(2057);
            this.stream.skipTo(16);
            this.stream.skipTo(1664);
            this.stream.skipTo(32768);
        } else {
            this.stream.skipBytes(1050633);
            this.stream.skipBytes(2098688);
        }
        this.stream.skipBytes(130881711);
        this.stream.skipBytes(16585);
        this.stream.skipBytes(262);
        // The returned scale becomes the zoom passed to writeChart and writeSeriesData: scale 1.5
        // gives 150.
        double scale = writePageSetup(ds[0], ds[1], BitFlags.isBitSet(this.chartFlags, 1));
        if (this.chartType != 3) {
            this.stream.skipTo(51);
            this.stream.skipTo(2);
            if (this.chartType == 2) {
                this.stream.skipTo(1);
            } else {
                this.stream.skipTo(3);
            }
        }
        int type = this.chartType;
        // Only charts of type other than 0 and 3 write a tab colour, and only when attribute
        // 201/27 is present; a value that is neither a Color nor an Integer uses 8421504.
        if (type != 0 && type != 3) {
            Object tabColor = this.sheet.getCellObjectForFC(201, 27);
            if (tabColor != null) {
                this.stream.skipTo(2146);
                this.stream.skipTo(20);
                this.stream.write(new byte[]{});
                int rgb = 8421504;
                if (tabColor instanceof Color) {
                    rgb = ((Color) tabColor).getRGB();
                } else if (tabColor instanceof Integer) {
                    rgb = (Integer) tabColor;
                }
                this.stream.skipBytes(this.colorMapper.toPaletteIndex(rgb));
            }
        }
        writeLayout(ds[0], ds[1], width, height);
        // For the data-sheet layout, streamOffset records the position just before the
        // truncate(226) call, and the grid follows the fixed prelude.
        if (this.chartType == 3) {
            this.stream.skipTo(684);
            this.stream.skipTo(2);
            this.stream.skipTo(56);
            this.stream.skipTo(146);
            this.stream.skipTo(226);
            this.streamOffset = this.stream.getPosition();
            this.stream.truncate(226);
            this.stream.skipTo(4188);
            this.stream.skipTo(14);
            this.stream.skipTo(3);
            this.stream.truncate(4);
            this.stream.skipBytes(16777215);
            this.stream.truncate(4);
            writeDataSheet();
        }
        // A Long in 201/10 adds three fixed simple entries.
        Object protection = this.sheet.getCellObjectForFC(201, 10);
        if (protection != null && protection instanceof Long) {
            writeSimpleRecord(18);
            writeSimpleRecord(221);
            writeSimpleRecord(99);
        }
        // The other stream is read from its start and copied whole, then disposed, so it cannot be
        // reused after this call.
        RandomAccessStream output = this.outputStream;
        if (output != null) {
            output.seek(0);
            RandomAccessStream source = this.outputStream;
            CommonFiles.copyStream(source, this.stream, source.getLength());
            this.outputStream.dispose();
        }
        this.stream.skipTo(4097);
        this.stream.skipTo(2);
        this.stream.truncate(2);
        writeChartRecord(ds[0], ds[1]);
        int zoom = (int) (100.0 * scale);
        // writeChart must run first, since it both returns the series list and sets seriesRefs,
        // which writeSeriesData uses.
        writeSeriesData(writeChart(zoom, ds, shape), zoom);
        // Clears labelWriter, styleWriter and cacheData once every part is written.
        reset();
    }
}
