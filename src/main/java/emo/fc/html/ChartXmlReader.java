package emo.fc.html;

import com.android.java.awt.Color;

import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.BitFlags;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.DoorsSheet;
import emo.fc.export.ChartElementReader;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.Text;

import java.util.ArrayList;
import java.util.List;

import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Reads the web chart of a workbook saved as a web page (an x:WebChart block: the chart of a chart
 * sheet, or of a chart shape's x:ClientData) into a chart row of a doors sheet, filled the way the
 * other chart readers fill one (XlsxChartImporter, ChartReader): the chart type (16209), the
 * series sources (16208) with their name, category and value ranges, the legend (458752), the
 * title (786432) and the flag word (-197). Series without a fill of their own take the
 * workbook's palette colours, as the .xls chart reader gives them. EditDispatcher writes the same
 * elements:
 * <pre>
 * WebChart / Chart: Title/Caption/Data, Options/SizeWithWindow, Legend/Placement,
 *   PlotArea/Graph: Type, SubType, Series: Index, Caption, Category, Value (each DataSource + Data:
 *   a reference such as Sheet1!$B$2:$B$5, or with DataSource -1 a literal: "text" or {1,2,3}),
 *   Fill/Color
 * </pre>
 */
public class ChartXmlReader {

    /** Graph type names by the engine's chart type (0 column .. 9 stock). */
    static final String[] TYPE_NAMES = {"Column", "Bar", "Line", "Pie", "Scatter", "Area", "Doughnut", "Radar",
            "Bubble", "Stock"};

    private final DoorsSheet book;
    /** 0 a chart shape on a sheet, 1 the chart of a chart sheet. */
    private final int mode;
    private final int chartId;
    private final HtmlImportContext context;
    private Color[] palette;
    /** The sheet's shape reader, whose palette-aware colour parsing reads the colours; null for a chart sheet. */
    private TagRegistry owner;
    private Worksheet sheet;
    private int chartFlags;

    public ChartXmlReader(DoorsSheet book, int mode, int chartId, HtmlImportContext context) {
        this.book = book;
        this.mode = mode;
        this.chartId = chartId;
        this.context = context;
    }

    /** The workbook's palette (o:Colors of the file), which the default series colours come from. */
    public void setColors(Color[] palette) {
        this.palette = palette;
    }

    public void setOwner(TagRegistry owner) {
        this.owner = owner;
    }

    /** Reads the x:WebChart element; nothing is read without one. */
    public void read(Node webChart) {
        if (!(webChart instanceof Element)) {
            return;
        }
        Element chart = child((Element) webChart, "Chart");
        Element plotArea = child(chart, "PlotArea");
        if (plotArea == null) {
            return;
        }
        DoorsSheet main = book.getMainSheet();
        sheet = main instanceof Worksheet ? (Worksheet) main : null;
        SeriesRangeBuilder.resetState();
        // bit 0: only visible cells are plotted, as a new chart of the engine
        chartFlags = 1;

        List<SeriesSource> sources = new ArrayList<>();
        int firstType = -1;
        for (Element graph : named(plotArea, "Graph")) {
            int type = chartType(text(child(graph, "Type")), text(child(graph, "SubType")));
            int first = sources.size();
            for (Element series : named(graph, "Series")) {
                if (context != null && context.cancelled) {
                    return;
                }
                sources.add(readSeries(series, sources.size()));
            }
            if (firstType == -1) {
                firstType = type;
                ChartAttrUtil.setOthersInt(book, chartId, 196608, 16209, type);
            } else {
                // the series of a later graph keep their own type, as a second chart group's series
                for (int i = first; i < sources.size(); i++) {
                    ChartAttrUtil.setIntAttrWithDefaults(book, chartId, 655360, i, -180, 0);
                    ChartAttrUtil.setIntAttrNoLog(book, chartId, 655360, i, 16243, type);
                    ChartAttrUtil.setIntAttrNoLog(book, chartId, 655360, i, 16242, 1);
                }
            }
        }
        if (!sources.isEmpty()) {
            ChartAttrUtil.setOthersInt(book, chartId, 196608, 16208,
                    book.setSingleRowObject(sources.toArray(new SeriesSource[0])));
        }
        readColors(plotArea, firstType >> 16, sources);
        readLegend(child(chart, "Legend"));
        readTitle(child(chart, "Title"));

        if (mode == 0) {
            // a chart shape has no size of its own; its frame gives it
            ChartAttrUtil.setOthersInt(book, chartId, 196608, 16197, -1);
            ChartAttrUtil.setOthersInt(book, chartId, 196608, 16198, -1);
        } else if (child(child(chart, "Options"), "SizeWithWindow") != null) {
            chartFlags |= 2;
        }
        if (SeriesRangeBuilder.isSeriesLayoutRows(book, chartId)) {
            chartFlags |= 0x100;
        }
        ChartAttrUtil.setIntAttrSimple(book, chartId, 196608, -197, chartFlags);
        ChartDataUtils.normalizeSeriesLayout(book, chartId);
    }

    /**
     * The engine's chart type word (type << 16) + subtype: the graph type by TYPE_NAMES (a "3D"
     * suffix adds 3 to the subtype of columns, bars, lines and areas), the subtype 0 clustered,
     * 1 stacked, 2 percent stacked; markers (a "Marker" subtype suffix) add 3 to a line,
     * "Exploded" makes pie subtype 4 (3-D exploded 3), scatter "Marker" 0 / "Line" or "Smooth" 2 /
     * else 1, radar "Marker" 1 / "Filled" 2, bubble "3D" 1 - the numbering XlsxChartImporter uses.
     */
    static int chartType(String typeName, String subType) {
        String name = typeName == null ? "" : typeName.trim();
        boolean threeD = name.endsWith("3D");
        if (threeD) {
            name = name.substring(0, name.length() - 2);
        }
        int type = 0;
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i].equalsIgnoreCase(name)) {
                type = i;
                break;
            }
        }
        String sub = subType == null ? "" : subType.trim();
        // a line's markers are a "Marker" suffix of its grouping ("StackedMarker"), or "Marker" alone
        boolean markers = sub.regionMatches(true, Math.max(0, sub.length() - 6), "Marker", 0, 6);
        String groupName = markers ? sub.substring(0, sub.length() - 6) : sub;
        int grouping = "Stacked".equalsIgnoreCase(groupName) ? 1
                : "PercentStacked".equalsIgnoreCase(groupName) || "Stacked100".equalsIgnoreCase(groupName) ? 2 : 0;
        int kind;
        switch (type) {
            case 0:
            case 1:
            case 5:
                kind = grouping + (threeD ? 3 : 0);
                break;
            case 2:
                kind = grouping + (threeD || markers ? 3 : 0);
                break;
            case 3:
                kind = "Exploded".equalsIgnoreCase(sub) ? (threeD ? 3 : 4) : (threeD ? 1 : 0);
                break;
            case 4:
                kind = "Marker".equalsIgnoreCase(sub) ? 0
                        : "Line".equalsIgnoreCase(sub) || "Smooth".equalsIgnoreCase(sub) ? 2 : 1;
                break;
            case 7:
                kind = "Filled".equalsIgnoreCase(sub) ? 2 : "Marker".equalsIgnoreCase(sub) ? 1 : 0;
                break;
            case 8:
                kind = threeD || "3D".equalsIgnoreCase(sub) ? 1 : 0;
                break;
            default:
                kind = 0;
                break;
        }
        return (type << 16) + kind;
    }

    /** One x:Series: its name (Caption), categories and values. */
    private SeriesSource readSeries(Element series, int index) {
        SeriesSource source = new SeriesSource(index);
        int refFlags = 0;

        MultiRange nameRange = null;
        Element caption = child(series, "Caption");
        if (caption != null) {
            String data = data(caption);
            if (isReference(caption, data)) {
                nameRange = ChartElementReader.parseRange(data, 0, sheet);
                if (nameRange != null) {
                    refFlags |= 1;
                }
            } else if (data != null) {
                SeriesRangeBuilder.setCellString(book, source, unquote(data));
            }
        }

        MultiRange categoryRange = null;
        Element category = child(series, "Category");
        if (category != null) {
            String data = data(category);
            if (isReference(category, data)) {
                categoryRange = ChartElementReader.parseRange(data, 2, sheet);
                if (categoryRange != null) {
                    refFlags |= 2;
                }
            } else if (data != null) {
                try {
                    SeriesRangeBuilder.setCellStrings(book, source, SeriesRangeBuilder.parseStrings(data));
                } catch (Exception e) {
                    // not an array of texts: the categories stay numbered
                }
            }
        }

        MultiRange valueRange = null;
        Element value = child(series, "Value");
        if (value != null) {
            String data = data(value);
            if (isReference(value, data)) {
                valueRange = ChartElementReader.parseRange(data, 1, sheet);
                if (valueRange != null) {
                    refFlags |= 4;
                }
            } else if (data != null) {
                try {
                    double[] values = SeriesRangeBuilder.parseDoubleArray(data);
                    if (values != null) {
                        SeriesRangeBuilder.setSeriesValues(book, source, 32760, values);
                    }
                } catch (Exception e) {
                    // not an array of numbers: the series gets its one zero below
                }
            }
        }
        // a series without values gets one zero, as the other chart readers leave none empty
        if (valueRange == null && SeriesRangeBuilder.getSeriesValues(book, source, 32760) == null) {
            SeriesRangeBuilder.setSeriesValues(book, source, 32760, new double[] {0.0});
        }
        SeriesRangeBuilder.setSeriesRanges(book, chartId, source, nameRange, categoryRange, valueRange, null);
        SeriesRangeBuilder.setSeriesFlags(source, refFlags);
        return source;
    }

    /**
     * Series fills: a series' own x:Fill/x:Color, else the palette colour the .xls chart reader
     * gives it (entry index + 10, wrapping past 63); pies and doughnuts colour each point of their
     * one series so. Lines, scatters and radars keep the engine's line colours.
     */
    private void readColors(Element plotArea, int type, List<SeriesSource> sources) {
        int count = sources.size();
        if (type == 2 || type == 4 || type == 7 || count == 0) {
            return;
        }
        Color[] colors = palette != null ? palette : BitFlags.defaultPalette.clone();
        List<Element> series = new ArrayList<>();
        for (Element graph : named(plotArea, "Graph")) {
            series.addAll(named(graph, "Series"));
        }
        if (type == 3 || type == 6) {
            double[] values = SeriesRangeBuilder.getSeriesValues(book, sources.get(0), 32760);
            int points = values == null ? 0 : values.length;
            for (int i = 0; i < points; i++) {
                int colorId = ChartDataUtils.buildSharedAttrOf(book, 2, paletteColor(colors, i).getRGB());
                ChartAttrUtil.setIntAttrWithDefaults(book, chartId, 327680, i, 68, colorId);
            }
            return;
        }
        for (int i = 0; i < count; i++) {
            Color color = i < series.size() ? color(text(child(child(series.get(i), "Fill"), "Color"))) : null;
            if (color == null) {
                color = paletteColor(colors, i);
            }
            int colorId = ChartDataUtils.buildSharedAttrOf(book, 2, color.getRGB());
            ChartAttrUtil.setIntAttrWithDefaults(book, chartId, 655360, i, 66, colorId);
        }
    }

    private static Color paletteColor(Color[] colors, int index) {
        int entry = index + 10;
        while (entry > 63) {
            entry -= 54;
        }
        Color color = entry < colors.length ? colors[entry] : null;
        return color != null ? color : BitFlags.defaultPalette[entry];
    }

    /** A colour value: #rrggbb or a name, or a palette entry in brackets ("#ff0000 [10]"). */
    private Color color(String value) {
        if (value == null) {
            return null;
        }
        if (owner != null) {
            return owner.parseColorOrDefault(value, null);
        }
        Color color = HtmlUtils.parseColor(value);
        if (color == null) {
            int start = value.indexOf('[');
            int end = value.indexOf(']');
            if (start != -1 && end > start) {
                color = BitFlags.getPaletteColor(parseInt(value.substring(start + 1, end), -1), palette, null);
            }
        }
        return color;
    }

    /**
     * x:Legend/x:Placement, stored as the other readers store the legend: position (bottom 1,
     * corner 2, top 3, right 4, left 5) and 16225 0 for a legend laid out in a row; flag 8.
     */
    private void readLegend(Element legend) {
        if (legend == null) {
            return;
        }
        chartFlags |= 8;
        String placement = text(child(legend, "Placement"));
        int position = 4;
        int vertical = 1;
        if ("Bottom".equalsIgnoreCase(placement)) {
            position = 1;
            vertical = 0;
        } else if ("Corner".equalsIgnoreCase(placement)) {
            position = 2;
        } else if ("Top".equalsIgnoreCase(placement)) {
            position = 3;
            vertical = 0;
        } else if ("Left".equalsIgnoreCase(placement)) {
            position = 5;
        }
        ChartAttrUtil.setOthersInt(book, chartId, 458752, 16220, position);
        ChartAttrUtil.setOthersInt(book, chartId, 458752, 16225, vertical);
    }

    /** x:Title/x:Caption: a literal text becomes the chart title (slot 0) in the default text style. */
    private void readTitle(Element title) {
        Element caption = child(title, "Caption");
        String data = caption == null ? null : data(caption);
        if (data == null || isReference(caption, data)) {
            return;
        }
        String text = unquote(data);
        if (text.length() == 0) {
            return;
        }
        int style = ChartAttrUtil.getDefaultStyleId(book);
        ChartDataUtils.setObjectAt(book, chartId, 786432, 0, new Text(style, text.toCharArray(), book));
        ChartAttrUtil.setIntAttrWithDefaults(book, chartId, 786432, 0, 10, style);
    }

    /** The x:Data text of a caption, category or value element, without a formula's leading "=". */
    private static String data(Element e) {
        String data = text(child(e, "Data"));
        if (data == null) {
            return null;
        }
        data = data.trim();
        return data.startsWith("=") ? data.substring(1) : data;
    }

    /** Cells are referred to unless the data source is -1 (literal) or the data is a literal. */
    private static boolean isReference(Element e, String data) {
        if (data == null || data.length() == 0) {
            return false;
        }
        if (parseInt(text(child(e, "DataSource")), 0) == -1) {
            return false;
        }
        char first = data.charAt(0);
        return first != '"' && first != '{';
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            return s.substring(1, s.length() - 1).replace("\"\"", "\"");
        }
        return s;
    }

    private static String text(Element e) {
        return e == null ? null : e.getText();
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Element> named(Element e, String name) {
        List<Element> list = new ArrayList<>();
        if (e == null) {
            return list;
        }
        for (Object c : e.elements()) {
            if (c instanceof Element && name.equalsIgnoreCase(((Element) c).getName())) {
                list.add((Element) c);
            }
        }
        return list;
    }

    private static Element child(Element e, String name) {
        List<Element> list = named(e, name);
        return list.isEmpty() ? null : list.get(0);
    }
}
