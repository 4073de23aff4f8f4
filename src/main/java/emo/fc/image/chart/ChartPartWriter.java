package emo.fc.image.chart;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.chart.ChartObject;
import app.editor.ShapeObject;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ChartDataUtils;
import emo.chart.model.ChartSeriesData;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.DoorsSheet;
import emo.fc.image.AbstractFileWriter;
import emo.fc.oox.xlsx.SSToXLSX;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.Text;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Writes a chart object as a DrawingML chart part (charts/chartN.xml, c:chartSpace) of the OOXML
 * package being written; the inverse of emo.fc.chart.XlsxChartImporter: the chart type word
 * (16209: type << 16 + subtype, the .xls reader's numbering) gives the chart group, a series of
 * another kind (16243) or on the secondary axes (-180 0) is written in a group of its own on axes 3
 * and 4, each series (16208) with its name, categories and values as literals (the chart's data is not
 * written as an embedded workbook; in a workbook's own package, with the references of the cells
 * they are taken from and the values as their cache), then the axes, the legend (flag 8 of -197,
 * position 16220) and the chart and axis titles (slots 0 to 4 of 786432).
 */
public class ChartPartWriter {

    private static final String CHART_NS = "http://schemas.openxmlformats.org/drawingml/2006/chart";
    private static final String CHART_REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart";
    private static final String CHART_TYPE = "application/vnd.openxmlformats-officedocument.drawingml.chart+xml";
    private static final int CATEGORY_AXIS = 1;
    private static final int VALUE_AXIS = 2;
    /** The series (depth) axis, slot 4 of the importer and the .xls reader. */
    private static final int SERIES_AXIS = 5;
    /** c:symbol names by marker type (-162, the .xls imk numbering; 0 none), as the importer reads them back. */
    public static final String[] SYMBOLS = {"none", "square", "diamond", "triangle", "x", "star", "dash", "dash", "circle", "plus"};

    private final Namespace c = new Namespace("c", CHART_NS);
    private final Namespace a;
    private final DoorsSheet book;
    private final AbstractFileWriter context;
    private String fileName;

    /** book: the sheet that holds the chart's rows; context: the package writer (wordFolder or a workbook's xl folder, contentType). */
    public ChartPartWriter(DoorsSheet book, AbstractFileWriter context) {
        this.book = book;
        this.context = context;
        this.a = context.appNameSpace;
    }

    /** The name of the part last written ("chart1.xml"), relative to the charts folder. */
    public String getFileName() {
        return fileName;
    }

    /**
     * Writes the chart of shape (its data is the chart object; the callers pass mode 0, a chart
     * of the main document part) into the next free charts/chartN.xml and registers its type.
     */
    public void write(ShapeObject shape, int mode) {
        String[] written = context.mainRelShip == null ? null : context.mainRelShip.getTargetsByType(CHART_REL);
        write(shape, mode, (written == null ? 0 : written.length) + 1);
    }

    /**
     * As write(shape, mode), into charts/chart[number].xml: a workbook's charts are related from
     * its sheets' drawings (xl/charts), and their series keep the references of their cells.
     */
    public void write(ShapeObject shape, int mode, int number) {
        fileName = null;
        Object data = shape == null ? null : shape.getDataByPointer();
        if (!(data instanceof ChartObject) || book == null) {
            return;
        }
        int row = ((ChartObject) data).getIndex();
        fileName = "chart" + number + ".xml";

        Document document = DocumentHelper.createDocument();
        Element space = document.addElement(new QName("chartSpace", c));
        space.add(a);
        space.add(context.relNameSpace);
        val(space, "roundedCorners", "0");
        Element chart = space.addElement(new QName("chart", c));
        boolean titled = writeTitle(chart, row, 0);
        val(chart, "autoTitleDeleted", titled ? "0" : "1");
        Element plotArea = chart.addElement(new QName("plotArea", c));
        plotArea.addElement(new QName("layout", c));
        int flags = ChartAttrUtil.readIntAttrStoredFlag(book, row, 196608, -197);
        // the chart groups: the chart's type, then each series' kind on its axis pair (1 the secondary),
        // the primary ones first, as the .xls writer's two passes
        int[] indices = ChartDataUtils.getSeriesIndices(book, row, false);
        List<Long> groups = new ArrayList<>(Collections.singleton((long) kindOf(row, -1)));
        boolean empty = indices != null;
        for (int i = 0; indices != null && i < indices.length; i++) {
            long group = (long) pairOf(row, indices[i]) << 32 | kindOf(row, indices[i]);
            empty &= group != groups.get(0);
            if (!groups.contains(group)) {
                groups.add(group);
            }
        }
        if (empty) {
            // the chart's own group holds no series (a stock group on the secondary axes, its volume on the first): not written
            groups.remove(0);
        }
        groups.sort(Comparator.comparingLong(group -> group >> 32));
        int[] axisTypes = {-1, -1};
        for (long group : groups) {
            int pair = (int) (group >> 32);
            int type = (int) group >> 16;
            if (writeGroup(plotArea, row, type, (int) group & 0xFFFF, pair, indices) && axisTypes[pair] == -1) {
                axisTypes[pair] = (int) group;
            }
        }
        for (int pair = 0; pair < 2; pair++) {
            if (axisTypes[pair] != -1) {
                int type = axisTypes[pair] >> 16;
                writeAxis(plotArea, row, type == 4 || type == 8 ? "valAx" : "catAx", CATEGORY_AXIS + 2 * pair, VALUE_AXIS + 2 * pair, "b");
                writeAxis(plotArea, row, "valAx", VALUE_AXIS + 2 * pair, CATEGORY_AXIS + 2 * pair, pair == 0 ? "l" : "r");
                if (pair == 0 && seriesAxis(type, axisTypes[pair] & 0xFFFF)) {
                    writeAxis(plotArea, row, "serAx", SERIES_AXIS, VALUE_AXIS, "b");
                }
            }
        }
        // an unset flag word: no legend, visible cells only (the importer's default)
        boolean unset = flags == Integer.MAX_VALUE;
        if (!unset && (flags & 8) != 0) {
            writeLegend(chart, row);
        }
        val(chart, "plotVisOnly", unset || (flags & 1) != 0 ? "1" : "0");
        val(chart, "dispBlanksAs", "gap");

        boolean workbook = context instanceof SSToXLSX;
        String folder = (workbook ? ((SSToXLSX) context).getXLFolder() : context.appType == 2 ? context.folder + File.separator + "ppt"
                : context.wordFolder) + File.separator + "charts";
        context.createXmlFile(folder + File.separator + fileName, document);
        context.contentType.addOverride((workbook ? "/xl/charts/" : context.appType == 2 ? "/ppt/charts/" : "/word/charts/") + fileName, CHART_TYPE);
    }

    /** The type word (16209) of the chart (index -1) or of a series (16243), 0 when unset. */
    private int kindOf(int row, int index) {
        int word = index < 0 ? ChartAttrUtil.readIntSimple(book, row, 196608, 16209) : ChartDataUtils.findSeriesKindIndex(book, row, index);
        // a stock chart's series, marked as lines (as the wizard and the .xls reader mark them), are its stock group
        int chart = index < 0 ? word : kindOf(row, -1);
        return word == Integer.MAX_VALUE ? 0 : word == 2 << 16 && chart >> 16 == 9 ? chart : word;
    }

    /** The axis pair of a series: 1 the secondary (-180 0, as the importer and the .xls reader mark it), else 0. */
    private int pairOf(int row, int index) {
        return ChartAttrUtil.readIntAttrStored(book, row, 655360, index, -180) == 0 ? 1 : 0;
    }

    /**
     * The chart group of the type word, with the series of that kind on the axis pair (1 the
     * secondary, axes 3 and 4); true when it is drawn on two axes. Subtypes 3 to 5 are the 3-D
     * forms of bars and areas and the marked forms of lines (the importer's numbering).
     */
    private boolean writeGroup(Element plotArea, int row, int type, int kind, int pair, int[] indices) {
        int grouping = kind % 3;
        boolean threeD = kind >= 3;
        Element group;
        boolean axes = true;
        String marker = null;
        boolean exploded = false;
        switch (type) {
            case 1:
            case 0:
                group = plotArea.addElement(new QName(threeD ? "bar3DChart" : "barChart", c));
                val(group, "barDir", type == 1 ? "bar" : "col");
                // subtype 6: the 3-D column with its series one behind the other
                val(group, "grouping", kind == 6 ? "standard" : groupingName(grouping, true));
                break;
            case 10:
            case 11:
            case 12:
                // subtypes 3 to 5 are the bars, 6 the columns in depth (the .xls writer's numbering)
                group = plotArea.addElement(new QName("bar3DChart", c));
                val(group, "barDir", kind / 3 == 1 ? "bar" : "col");
                val(group, "grouping", kind == 6 ? "standard" : groupingName(grouping, true));
                break;
            case 2:
                // subtypes 3 to 5 are the same groupings with markers, 6 the 3-D line
                group = plotArea.addElement(new QName(kind == 6 ? "line3DChart" : "lineChart", c));
                val(group, "grouping", groupingName(grouping, false));
                marker = threeD ? null : "none";
                break;
            case 3:
                group = plotArea.addElement(new QName(kind == 1 || kind == 3 ? "pie3DChart" : "pieChart", c));
                exploded = kind == 3 || kind == 4;
                axes = false;
                break;
            case 4:
                group = plotArea.addElement(new QName("scatterChart", c));
                val(group, "scatterStyle", kind == 0 ? "marker" : kind == 2 ? "line" : "lineMarker");
                break;
            case 5:
                group = plotArea.addElement(new QName(threeD ? "area3DChart" : "areaChart", c));
                val(group, "grouping", groupingName(grouping, false));
                break;
            case 6:
                group = plotArea.addElement(new QName("doughnutChart", c));
                axes = false;
                break;
            case 7:
                group = plotArea.addElement(new QName("radarChart", c));
                val(group, "radarStyle", kind == 2 ? "filled" : kind == 1 ? "marker" : "standard");
                break;
            case 8:
                group = plotArea.addElement(new QName("bubbleChart", c));
                break;
            case 9:
                group = plotArea.addElement(new QName("stockChart", c));
                break;
            default:
                group = plotArea.addElement(new QName("barChart", c));
                val(group, "barDir", "col");
                val(group, "grouping", "clustered");
                break;
        }
        if (type != 9) {
            // the group's vary colours (-458), else on for pies and doughnuts, as the .xls writer writes fVaried
            int vary = ChartAttrUtil.readIntAttrWithRow(book, row, 196608, 58 + pair, -458);
            val(group, "varyColors", vary == 1 || vary == -1 && (type == 3 || type == 6) ? "1" : "0");
        }
        int count = indices == null ? 0 : indices.length;
        for (int i = 0; i < count; i++) {
            SeriesSource source = ChartDataUtils.getSeriesSourceAt(book, row, indices[i]);
            if (source != null && pairOf(row, indices[i]) == pair && kindOf(row, indices[i]) == (type << 16) + kind) {
                writeSeries(group, source, row, i, type, marker, exploded);
            }
        }
        // the gap width, overlap and first-slice angle on the group's slot (58 + pair), as the .xls writer reads them
        String gap = Integer.toString(ChartAttrUtil.readIntAttrWithRow(book, row, 196608, 58 + pair, -133));
        String angle = Integer.toString(ChartAttrUtil.readIntAttrWithRow(book, row, 196608, 58 + pair, -126));
        switch (type) {
            case 0:
            case 1:
                val(group, "gapWidth", gap);
                if (!threeD) {
                    val(group, "overlap", Integer.toString(ChartAttrUtil.readIntAttrWithRow(book, row, 196608, 58 + pair, -132)));
                }
                break;
            case 10:
                val(group, "gapWidth", gap);
                val(group, "shape", "cylinder");
                break;
            case 11:
                val(group, "gapWidth", gap);
                val(group, "shape", "cone");
                break;
            case 12:
                val(group, "gapWidth", gap);
                val(group, "shape", "pyramid");
                break;
            case 2:
                if (kind != 6) {
                    val(group, "marker", "1");
                }
                break;
            case 3:
                if (group.getName().equals("pieChart")) {
                    val(group, "firstSliceAng", angle);
                }
                break;
            case 6:
                val(group, "firstSliceAng", angle);
                val(group, "holeSize", "50");
                break;
            case 8:
                val(group, "bubble3D", kind == 1 ? "1" : "0");
                break;
            case 9:
                group.addElement(new QName("hiLowLines", c));
                if (ChartAttrUtil.readIntAttrWithRow(book, row, 196608, 58 + pair, -120) == 1) {
                    group.addElement(new QName("upDownBars", c));
                }
                break;
            default:
                break;
        }
        if (axes) {
            val(group, "axId", Integer.toString(CATEGORY_AXIS + 2 * pair));
            val(group, "axId", Integer.toString(VALUE_AXIS + 2 * pair));
        }
        if (pair == 0 && seriesAxis(type, kind)) {
            val(group, "axId", Integer.toString(SERIES_AXIS));
        }
        return axes;
    }

    /** The 3-D groups written with grouping standard, the series one behind the other, and the 3-D line: they have a series axis. */
    private static boolean seriesAxis(int type, int kind) {
        return type < 13 && ChartDataUtils.usesFourthAxis(type, kind);
    }

    private static String groupingName(int grouping, boolean bar) {
        if (grouping == 1) {
            return "stacked";
        }
        if (grouping == 2) {
            return "percentStacked";
        }
        return bar ? "clustered" : "standard";
    }

    /** One c:ser, in the element order of the group's series type. */
    private void writeSeries(Element group, SeriesSource source, int row, int index, int type, String marker, boolean exploded) {
        Element ser = group.addElement(new QName("ser", c));
        val(ser, "idx", Integer.toString(index));
        val(ser, "order", Integer.toString(index));
        // a name taken from a cell: the cell's text, as the chart draws it (the .xls writer's ChartSeriesWriter2 takes it so)
        String name = SeriesRangeBuilder.findSeriesRange(source, 16236, book, row) != null
                ? ChartSeriesData.getSeriesName(book, row, source.getIndex()) : SeriesRangeBuilder.getCellString(book, source);
        String nameRef = reference(source, 16236, row);
        if (nameRef != null) {
            Element ref = ser.addElement(new QName("tx", c)).addElement(new QName("strRef", c));
            ref.addElement(new QName("f", c)).setText(nameRef);
            writeStrings(ref, "strCache", name == null ? null : new String[] {name});
        } else if (name != null) {
            Element tx = ser.addElement(new QName("tx", c));
            tx.addElement(new QName("v", c)).setText(name);
        }
        if (type == 9 && ChartAttrUtil.readIntAttrFull(book, row, 655360, source.getIndex(), 72, -155) == 1) {
            // a stock series of no line (as the wizard makes them): drawn by its high-low lines only
            Element sp = ser.addElement(new QName("spPr", c));
            sp.addElement(new QName("ln", a)).addElement(new QName("noFill", a));
        }
        if (marker != null || type == 9) {
            Element m = ser.addElement(new QName("marker", c));
            // the series' own marker (-163 2, as the wizard marks a stock chart's close), else none
            val(m, "symbol", ChartAttrUtil.readIntAttrFull(book, row, 655360, source.getIndex(), 30, -163) == 2
                    ? SYMBOLS[ChartAttrUtil.readIntAttrFull(book, row, 655360, source.getIndex(), 30, -162)] : "none");
        }
        if (exploded) {
            val(ser, "explosion", "25");
        }
        if (type == 0 || type == 1 || type >= 10) {
            val(ser, "invertIfNegative", "0");
        }
        boolean xy = type == 4 || type == 8;
        // a series taken from cells (an inserted chart's table) has no cached values or sizes: its cells' ones, as the chart draws them
        int count = ChartSeriesData.getMaxPointCount(book, row, false);
        String[] categories = SeriesRangeBuilder.getCellStrings(book, source);
        if (categories == null && SeriesRangeBuilder.findSeriesRange(source, 16237, book, row) != null) {
            categories = ChartSeriesData.getCategoryStrings(book, row, source.getIndex(), count, null);
        }
        String categoryRef = reference(source, 16237, row);
        if (categoryRef != null) {
            Element ref = ser.addElement(new QName(xy ? "xVal" : "cat", c)).addElement(new QName("strRef", c));
            ref.addElement(new QName("f", c)).setText(categoryRef);
            writeStrings(ref, "strCache", categories);
        } else if (categories != null) {
            writeStrings(ser.addElement(new QName(xy ? "xVal" : "cat", c)), "strLit", categories);
        }
        double[] values = SeriesRangeBuilder.getSeriesValues(book, source, 32760);
        if (values == null && SeriesRangeBuilder.findSeriesRange(source, 16238, book, row) != null) {
            values = ChartSeriesData.getSeriesValues(book, row, source.getIndex(), count);
        }
        writeNumbers(ser, xy ? "yVal" : "val", values, reference(source, 16238, row));
        if (type == 8) {
            values = SeriesRangeBuilder.getSeriesValues(book, source, 32761);
            if (values == null && SeriesRangeBuilder.findSeriesRange(source, 16239, book, row) != null) {
                values = ChartSeriesData.getBubbleValues(book, row, source.getIndex(), count);
            }
            writeNumbers(ser, "bubbleSize", values, reference(source, 16239, row));
        }
        if (type == 2 || type == 4) {
            val(ser, "smooth", "0");
        }
    }

    /**
     * The text of the cells a series takes its part from (16236 name, 16237 categories, 16238
     * values, 16239 bubble sizes, as the .xls chart writer reads them), as the sheet's HTML export
     * writes it; null outside a workbook (the chart's data is not a workbook of the package) or
     * when the part is not taken from cells.
     */
    private String reference(SeriesSource source, int part, int row) {
        MultiRange range = context instanceof SSToXLSX ? SeriesRangeBuilder.findSeriesRange(source, part, book, row) : null;
        String text = range == null ? null : SeriesRangeBuilder.formatReference(range, (Worksheet) book.getMainSheet());
        return text == null || text.length() == 0 ? null : text.startsWith("=") ? text.substring(1) : text;
    }

    /** A c:strLit or c:strCache of the texts in holder. */
    private void writeStrings(Element holder, String name, String[] texts) {
        Element lit = holder.addElement(new QName(name, c));
        int count = texts == null ? 0 : texts.length;
        val(lit, "ptCount", Integer.toString(count));
        for (int i = 0; i < count; i++) {
            if (texts[i] != null) {
                Element pt = lit.addElement(new QName("pt", c));
                pt.addAttribute("idx", Integer.toString(i));
                pt.addElement(new QName("v", c)).setText(texts[i]);
            }
        }
    }

    /** A c:numLit of the values, or with its cells' reference a c:numRef of it and the values; NaN is a missing point (a gap). */
    private void writeNumbers(Element ser, String name, double[] values, String reference) {
        Element holder = ser.addElement(new QName(name, c));
        if (reference != null) {
            holder = holder.addElement(new QName("numRef", c));
            holder.addElement(new QName("f", c)).setText(reference);
        }
        Element lit = holder.addElement(new QName(reference != null ? "numCache" : "numLit", c));
        lit.addElement(new QName("formatCode", c)).setText("General");
        int count = values == null ? 0 : values.length;
        val(lit, "ptCount", Integer.toString(count));
        for (int i = 0; i < count; i++) {
            if (!Double.isNaN(values[i])) {
                Element pt = lit.addElement(new QName("pt", c));
                pt.addAttribute("idx", Integer.toString(i));
                double v = values[i];
                pt.addElement(new QName("v", c)).setText(v == Math.rint(v) && Math.abs(v) < 1e15
                        ? Long.toString((long) v) : Double.toString(v));
            }
        }
    }

    /**
     * An axis, with the gridlines of its slot (id - 1: category 0, value 1, secondary 2 and 3, series 4): major bit 1,
     * minor bit 6 of -190; its tick marks and labels (-189) and its direction (-140 0x80); and its title, title slot id
     * (1 category, 2 value, 3 and 4 the secondary ones, 9 the series axis), as the importer and the .xls writer keep them.
     */
    private void writeAxis(Element plotArea, int row, String name, int id, int crossId, String position) {
        Element axis = plotArea.addElement(new QName(name, c));
        val(axis, "axId", Integer.toString(id));
        Element scaling = axis.addElement(new QName("scaling", c));
        int scale = ChartAttrUtil.readIntAttrFull(book, row, 131072, id - 1, 29, -140);
        val(scaling, "orientation", (scale & 0x80) != 0 ? "maxMin" : "minMax");
        if ("valAx".equals(name)) {
            scale(scaling, "max", row, id, scale, 1);
            scale(scaling, "min", row, id, scale, 0);
        }
        // an axis is shown by its bit of the flag word (0x10, 0x20, 0x40, 0x80, 0x200), as the .xls writer and the chart menu take it
        int shown = ChartAttrUtil.readIntAttrStoredFlag(book, row, 196608, -197);
        val(axis, "delete", (shown & 1 << (id == SERIES_AXIS ? 9 : id + 3)) == 0 ? "1" : "0");
        val(axis, "axPos", position);
        int lines = ChartAttrUtil.readIntAttrStored(book, row, 131072, id - 1, -190);
        if ((lines & 2) != 0) {
            axis.addElement(new QName("majorGridlines", c));
        }
        if ((lines & 64) != 0) {
            axis.addElement(new QName("minorGridlines", c));
        }
        writeTitle(axis, row, id == SERIES_AXIS ? 9 : id);
        int ticks = ChartAttrUtil.readIntAttrStored(book, row, 131072, id - 1, -189);
        val(axis, "majorTickMark", tick(ticks >> 4, "in", "out", "cross", "out"));
        val(axis, "minorTickMark", tick(ticks >> 8, "in", "out", "cross", "none"));
        val(axis, "tickLblPos", tick(ticks >> 12, "low", "high", "nextTo", "nextTo"));
        val(axis, "crossAx", Integer.toString(crossId));
        // at the value of the axis it crosses (its 139), or at its maximum when that one has bit 0x100 of -140 (the .xls
        // reader's fMaxCross); the secondary value axis at the right: it crosses its category axis at the last category
        int crossed = ChartAttrUtil.readIntAttrFull(book, row, 131072, crossId - 1, 29, -140);
        if (!scale(axis, "crossesAt", row, crossId, crossed, 4)) {
            val(axis, "crosses", id == VALUE_AXIS + 2 || (crossed & 0x100) != 0 ? "max" : "autoZero");
        }
        if ("catAx".equals(name)) {
            val(axis, "auto", "1");
            val(axis, "lblAlgn", "ctr");
            val(axis, "lblOffset", "100");
        } else if ("valAx".equals(name)) {
            val(axis, "crossBetween", "between");
            scale(axis, "majorUnit", row, id, scale, 2);
            scale(axis, "minorUnit", row, id, scale, 3);
        }
    }

    /** Scale value 135 + bit (min, max, major, minor unit, crossing) of axis id where its automatic bit of -140 is clear; false if set. */
    private boolean scale(Element holder, String name, int row, int id, int flags, int bit) {
        if ((flags & 1 << bit) != 0) {
            return false;
        }
        val(holder, name, Double.toString(ChartAttrUtil.readDoubleAttr(book, row, 131072, id - 1, 135 + bit)));
        return true;
    }

    /** A nibble of the tick word -189 as the chart view reads it (VAxis): bit 0 none, then 2, 1, 3 (in, out, cross; low, high, next to). */
    private static String tick(int bits, String in, String out, String cross, String unset) {
        return (bits & 1) != 0 ? "none" : (bits & 4) != 0 ? in : (bits & 2) != 0 ? out : (bits & 8) != 0 ? cross : unset;
    }

    /** The legend at its position (bottom 1, corner 2, top 3, right 4, left 5, as the importer stores it). */
    private void writeLegend(Element chart, int row) {
        int position = ChartAttrUtil.readIntSimple(book, row, 458752, 16220);
        String pos;
        switch (position) {
            case 1:
                pos = "b";
                break;
            case 2:
                pos = "tr";
                break;
            case 3:
                pos = "t";
                break;
            case 5:
                pos = "l";
                break;
            default:
                pos = "r";
                break;
        }
        Element legend = chart.addElement(new QName("legend", c));
        val(legend, "legendPos", pos);
        val(legend, "overlay", "0");
    }

    /** The title of the slot (0 the chart's) as rich text, one paragraph a line; false when the chart has none. */
    private boolean writeTitle(Element chart, int row, int slot) {
        Object title = ChartDataUtils.getChartObjectAt(book, row, 786432, slot);
        String text = title instanceof Text ? ((Text) title).getText() : null;
        if (text == null || text.length() == 0) {
            return false;
        }
        Element t = chart.addElement(new QName("title", c));
        Element rich = t.addElement(new QName("tx", c)).addElement(new QName("rich", c));
        Element bodyPr = rich.addElement(new QName("bodyPr", a));
        if (ChartAttrUtil.readIntAttrFull(book, row, 786432, slot, 26, -255) == 90) {
            bodyPr.addAttribute("rot", "-5400000"); // turned upright, as the chart view stands a value axis title
        }
        // the stored text ends with its paragraph's mark, no line of its own (the .xls writer, CellStyleWriter, drops it too)
        for (String line : text.replaceFirst("\n\\z", "").split("\r\n|\r|\n", -1)) {
            Element p = rich.addElement(new QName("p", a));
            Element r = p.addElement(new QName("r", a));
            r.addElement(new QName("t", a)).setText(line);
        }
        val(t, "overlay", "0");
        return true;
    }

    private Element val(Element parent, String name, String value) {
        Element e = parent.addElement(new QName(name, c));
        e.addAttribute("val", value);
        return e;
    }
}
