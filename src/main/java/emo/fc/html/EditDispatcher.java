package emo.fc.html;

import com.android.java.awt.Color;

import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.BitFlags;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.Text;

import org.dom4j.Namespace;
import org.dom4j.QName;

import orge.dom4j.Element;

/**
 * Writes a chart row of a doors sheet as the x:WebChart block of a workbook saved as a web page
 * (the chart of a chart sheet, or of a chart shape's x:ClientData): the elements ChartXmlReader
 * reads back - the graph type and subtype, each series' name, category and value references (or
 * their literal texts and numbers when they refer to no cells), series fills, the legend, the
 * title and, for a chart sheet sized with its window, x:Options/x:SizeWithWindow.
 */
public class EditDispatcher {

    private final DoorsSheet book;
    private final int chartId;
    private final VmlShapeWriter shapeWriter;
    /** The sheet writer of the export, whose colour names the series fills share. */
    private final SheetHtmlWriter sheetWriter;

    public EditDispatcher(DoorsSheet book, int chartId, VmlShapeWriter shapeWriter, SheetHtmlWriter sheetWriter) {
        this.book = book;
        this.chartId = chartId;
        this.shapeWriter = shapeWriter;
        this.sheetWriter = sheetWriter;
    }

    /**
     * Writes the chart into the x:WebChart element. mode 1 is the chart of a chart sheet, 0 a
     * chart shape; zoom is the scale the frame draws the chart at, which the chart XML (it keeps no
     * sizes of its own) does not need.
     */
    public void writeWebChart(Element webChart, int mode, float zoom) {
        Namespace ns = shapeWriter.context.excelNamespace;
        Element chart = webChart.addElement(new QName("Chart", ns));
        int flags = ChartAttrUtil.readIntAttrStoredFlag(book, chartId, 196608, -197);

        String title = titleText();
        if (title != null) {
            Element caption = chart.addElement(new QName("Title", ns)).addElement(new QName("Caption", ns));
            writeData(caption, ns, quote(title), false);
        }
        if (mode == 1 && BitFlags.isBitSet(flags, 1)) {
            chart.addElement(new QName("Options", ns)).addElement(new QName("SizeWithWindow", ns));
        }

        Element graph = chart.addElement(new QName("PlotArea", ns)).addElement(new QName("Graph", ns));
        int typeWord = ChartAttrUtil.readIntSimple(book, chartId, 196608, 16209);
        String[] names = typeNames(typeWord >> 16, typeWord & 0xFFFF);
        graph.addElement(new QName("Type", ns)).addText(names[0]);
        if (names[1] != null) {
            graph.addElement(new QName("SubType", ns)).addText(names[1]);
        }
        DoorsSheet main = book.getMainSheet();
        Worksheet sheet = main instanceof Worksheet ? (Worksheet) main : null;
        int[] indices = ChartDataUtils.getSeriesIndices(book, chartId, false);
        for (int i = 0; indices != null && i < indices.length; i++) {
            SeriesSource source = ChartDataUtils.getSeriesSourceAt(book, chartId, indices[i]);
            if (source != null) {
                writeSeries(graph, ns, source, indices[i], i, sheet);
            }
        }

        if ((flags & 8) != 0) {
            int position = ChartAttrUtil.readIntSimple(book, chartId, 458752, 16220);
            String placement = position == 1 ? "Bottom" : position == 2 ? "Corner" : position == 3 ? "Top"
                    : position == 5 ? "Left" : "Right";
            chart.addElement(new QName("Legend", ns)).addElement(new QName("Placement", ns)).addText(placement);
        }
    }

    private void writeSeries(Element graph, Namespace ns, SeriesSource source, int seriesIndex, int order, Worksheet sheet) {
        Element series = graph.addElement(new QName("Series", ns));
        series.addElement(new QName("Index", ns)).addText(String.valueOf(order));

        MultiRange name = SeriesRangeBuilder.findSeriesRange(source, 16236, book, chartId);
        if (name != null) {
            writeData(series.addElement(new QName("Caption", ns)), ns, SeriesRangeBuilder.formatReference(name, sheet), true);
        } else {
            String text = SeriesRangeBuilder.getCellString(book, source);
            if (text != null) {
                writeData(series.addElement(new QName("Caption", ns)), ns, quote(text), false);
            }
        }

        MultiRange category = SeriesRangeBuilder.findSeriesRange(source, 16237, book, chartId);
        if (category != null) {
            writeData(series.addElement(new QName("Category", ns)), ns, SeriesRangeBuilder.formatReference(category, sheet), true);
        } else {
            String[] texts = SeriesRangeBuilder.getCellStrings(book, source);
            if (texts != null && texts.length > 0) {
                StringBuilder sb = new StringBuilder("{");
                for (int i = 0; i < texts.length; i++) {
                    sb.append(i > 0 ? "," : "").append(quote(texts[i] == null ? "" : texts[i]));
                }
                writeData(series.addElement(new QName("Category", ns)), ns, sb.append('}').toString(), false);
            }
        }

        MultiRange values = SeriesRangeBuilder.findSeriesRange(source, 16238, book, chartId);
        if (values != null) {
            writeData(series.addElement(new QName("Value", ns)), ns, SeriesRangeBuilder.formatReference(values, sheet), true);
        } else {
            double[] numbers = SeriesRangeBuilder.getSeriesValues(book, source, 32760);
            if (numbers != null && numbers.length > 0) {
                StringBuilder sb = new StringBuilder("{");
                for (int i = 0; i < numbers.length; i++) {
                    sb.append(i > 0 ? "," : "").append(SeriesRangeBuilder.formatNumberString(numbers[i]));
                }
                writeData(series.addElement(new QName("Value", ns)), ns, sb.append('}').toString(), false);
            }
        }

        // a fill of the series' own (state 2 = a colour, as ChartDataUtils.buildSharedAttrOf stores it)
        int fill = ChartAttrUtil.readIntAttrNoStore(book, chartId, 655360, seriesIndex, 66, false);
        if (fill != Integer.MAX_VALUE && fill != -1
                && ChartAttrUtil.readIntAttrChecked(book, 268435479, fill, -210) == 2) {
            Color color = new Color(ChartAttrUtil.readIntAttrChecked(book, 268435479, fill, -229));
            series.addElement(new QName("Fill", ns)).addElement(new QName("Color", ns))
                    .addText(sheetWriter.colorName(color, "auto"));
        }
    }

    /** A DataSource (0 the workbook's cells, -1 a literal) and its Data. */
    private static void writeData(Element parent, Namespace ns, String data, boolean reference) {
        parent.addElement(new QName("DataSource", ns)).addText(reference ? "0" : "-1");
        parent.addElement(new QName("Data", ns)).addText(data);
    }

    private static String quote(String s) {
        return '"' + s.replace("\"", "\"\"") + '"';
    }

    /** The chart title's text (title slot 0), or null. */
    private String titleText() {
        Object title = ChartDataUtils.getChartObjectAt(book, chartId, 786432, 0);
        if (title instanceof Text) {
            char[] chars = ((Text) title).copyChars();
            if (chars != null && chars.length > 0) {
                return new String(chars);
            }
        }
        return null;
    }

    /**
     * The graph Type and SubType names of the engine's chart type and subtype, the numbering
     * ChartXmlReader.chartType reads (its inverse; null: no subtype element).
     */
    static String[] typeNames(int type, int kind) {
        String name = type >= 0 && type < ChartXmlReader.TYPE_NAMES.length ? ChartXmlReader.TYPE_NAMES[type] : "Column";
        String[] grouping = {"Clustered", "Stacked", "PercentStacked"};
        switch (type) {
            case 0:
            case 1:
            case 5:
                return new String[]{kind >= 3 ? name + "3D" : name, grouping[kind % 3]};
            case 2:
                return new String[]{name, kind == 3 ? "Marker" : grouping[kind % 3] + (kind > 3 ? "Marker" : "")};
            case 3:
                return new String[]{kind == 1 || kind == 3 ? name + "3D" : name, kind >= 3 ? "Exploded" : null};
            case 4:
                return new String[]{name, kind == 0 ? "Marker" : kind == 2 ? "Line" : null};
            case 7:
                return new String[]{name, kind == 2 ? "Filled" : kind == 1 ? "Marker" : null};
            case 8:
                return new String[]{name, kind == 1 ? "3D" : null};
            default:
                return new String[]{name, null};
        }
    }
}
