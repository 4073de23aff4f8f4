package emo.fc.chart;

import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ApplicationChart;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.Chart;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.image.ImportContext;
import emo.fc.image.chart.ChartPartWriter;
import emo.fc.oox.xlsx.XLSXToSS;
import emo.graphics.objects.SolidObject;
import emo.fc.export.ChartElementReader;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.Text;
import emo.spreadsheet.WorkBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 * Reads a DrawingML chart part (c:chartSpace of an xlsx, docx or pptx package) into a chart row
 * of a doors sheet, filled the way the .xls chart reader (ChartReader, SheetLoader) and the UOF
 * chart reader (emo.fc.export.ChartElementReader) fill it: the chart type of the first chart
 * group (16209; later groups per series, 16243/16242), the series sources (16208) with their
 * ranges and cached values, the legend (458752), the chart and axis titles (786432) and the flag
 * word (-197). In an xlsx the ranges refer to the workbook's own sheets; a docx or pptx chart
 * keeps its data in an embedded workbook that is not read: its cached values are written into the
 * chart's data table, which its series take.
 */
public class XlsxChartImporter {

    private final ImportContext context;
    private final XLSXToSS workbookReader;
    /** The chart's own drawing (c:userShapes), read by the xlsx drawing reader after the chart. */
    private String drawingPath;
    private DoorsSheet book;
    private int chartId;
    private int chartFlags;
    /** The sheet the series ranges are read against; null when only cached values are used. */
    private Worksheet sheet;
    /** A pptx or docx chart's data table, which its cached data are written into; null in an xlsx. */
    private Worksheet table;

    public XlsxChartImporter(ImportContext context, XLSXToSS workbookReader) {
        this.context = context;
        this.workbookReader = workbookReader;
    }

    /** The part of the chart's user shapes, or null when the last chart read has none. */
    public String getDrawingPath() {
        return drawingPath;
    }

    /**
     * xlsx: reads the chart part into the chart row recNumber of auxSheet. anchorType 1 is a
     * chart sheet; with fitToWindow (its sheet view's zoomToFit) the chart is sized with the
     * window (flag 2, which the .xls reader sets when fNotSizeWith is clear).
     */
    public void importChart(String path, DoorsSheet auxSheet, int recNumber, int anchorType, boolean fitToWindow) {
        DoorsSheet main = auxSheet.getMainSheet();
        this.sheet = main instanceof Worksheet ? (Worksheet) main : null;
        this.table = null;
        if (!read(path, auxSheet, recNumber)) {
            return;
        }
        if (anchorType != 1) {
            embedded();
        } else if (fitToWindow) {
            chartFlags |= 2;
            ChartAttrUtil.setIntAttrSimple(book, chartId, 196608, -197, chartFlags);
        }
    }

    /** An embedded chart has no size of its own (16197/16198 -1), as the UOF reader marks one. */
    private void embedded() {
        ChartAttrUtil.setOthersInt(book, chartId, 196608, 16197, -1);
        ChartAttrUtil.setOthersInt(book, chartId, 196608, 16198, -1);
    }

    /**
     * pptx: makes a chart row on doc for the chart object and reads the part into it. True when
     * the part held a chart.
     */
    public boolean importChart(String path, DoorsSheet doc, SolidObject object, float width, float height, int objectColumn) {
        return insertChart(path, doc, object);
    }

    /** docx: the same for a chart object in a text document. */
    public void insertChart(String path, DoorsSheet doc, SolidObject object, float width, float height, int docPrId) {
        insertChart(path, doc, object);
    }

    private boolean insertChart(String path, DoorsSheet doc, SolidObject object) {
        this.sheet = null;
        // the chart's data sheet: a table sheet of the document's book, as an inserted chart's
        // (EmbedTable)
        SpreadsheetBook wk = doc.getParent().getDocumentInfo();
        if (wk == null) {
            wk = new WorkBook(doc.getParent(), 0, false);
        }
        table = wk.addTableSheet();
        doc = table.getAuxSheet();
        int row = doc.setSingleRowObject(new Chart[] {new Chart()});
        object.setDataByPointer(new ApplicationChart(doc, row));
        object.setObjectType(3);
        object.setFCReadFlag(true);
        if (!read(path, doc, row)) {
            return false;
        }
        embedded();
        return true;
    }

    private boolean read(String path, DoorsSheet doc, int row) {
        this.book = doc;
        this.chartId = row;
        this.drawingPath = null;
        Element root = path == null || context == null ? null : context.readPart(path);
        Element chart = child(root, "chart");
        Element plotArea = child(chart, "plotArea");
        if (plotArea == null) {
            return false;
        }
        SeriesRangeBuilder.resetState();
        // bit 1: only visible cells are plotted (the .xls sheet properties' fPlotVisOnly)
        chartFlags = isOn(child(chart, "plotVisOnly"), true) ? 1 : 0;
        // how empty cells are drawn, -196 as the .xls reader stores mdBlank: 0 gap, 1 zero, 2 span
        String blanks = val(child(chart, "dispBlanksAs"));
        ChartAttrUtil.setIntAttrSimple(book, chartId, 196608, -196, "zero".equals(blanks) ? 1 : "span".equals(blanks) ? 2 : 0);

        Element userShapes = child(root, "userShapes");
        if (userShapes != null) {
            drawingPath = context.resolveTarget(context.getRelationships(path), userShapes.attributeValue("id"), null, 0);
        }

        // Chart groups: the first gives the chart type, the series of later groups keep theirs.
        List<SeriesSource> sources = new ArrayList<>();
        List<Element> groups = new ArrayList<>();
        // the groups in the file's order: the first on the primary axes, each numbered (16242) as the .xls reader numbers them
        List<Element> order = new ArrayList<>();
        for (Element e : children(plotArea)) {
            if (e.getName().endsWith("Chart")) {
                order.add(e);
                // a stock chart gives the type even when its volume bars come first
                groups.add("stockChart".equals(e.getName()) ? 0 : groups.size(), e);
            }
        }
        boolean hasBarGroup = child(plotArea, "stockChart") != null && child(plotArea, "barChart") != null;
        int firstType = -1;
        for (Element group : groups) {
            int type = chartType(group, hasBarGroup);
            int first = sources.size();
            boolean primary = String.valueOf(val(child(group, "axId"))).equals(String.valueOf(val(child(order.get(0), "axId"))));
            for (Element ser : children(group)) {
                if ("ser".equals(ser.getName())) {
                    // the series' order and chart group, as the .xls reader marks each series
                    ChartAttrUtil.setIntAttrNoLog(book, chartId, 655360, sources.size(), 16244, sources.size());
                    ChartAttrUtil.setIntAttrNoLog(book, chartId, 655360, sources.size(), 16242, order.indexOf(group));
                    // a series of no line (c:spPr a:ln a:noFill, as stock series are written) has none, as the wizard stores it
                    if (child(child(child(ser, "spPr"), "ln"), "noFill") != null) {
                        ChartAttrUtil.setIntAttrStored(book, chartId, 655360, sources.size(), 72, -155, 1);
                    }
                    // the series' marker (c:symbol, as the writer names them): none -163 1, else 2 and its type -162, as the .xls reader stores them
                    int symbol = java.util.Arrays.asList(ChartPartWriter.SYMBOLS).indexOf(val(child(child(ser, "marker"), "symbol")));
                    if (symbol >= 0) {
                        ChartAttrUtil.setIntAttrStored(book, chartId, 655360, sources.size(), 30, -163, symbol == 0 ? 1 : 2);
                    }
                    if (symbol > 0) {
                        ChartAttrUtil.setIntAttrStored(book, chartId, 655360, sources.size(), 30, -162, symbol);
                    }
                    if ("stockChart".equals(group.getName())) {
                        // a stock series is drawn as a line, as the wizard and the .xls reader mark it
                        ChartAttrUtil.setIntAttrNoLog(book, chartId, 655360, sources.size(), 16243, 2 << 16);
                        ChartAttrUtil.setIntAttrWithDefaults(book, chartId, 655360, sources.size(), -180, primary ? 1 : 0);
                    }
                    sources.add(readSeries(ser, sources.size()));
                }
            }
            // the gap width, overlap and first-slice angle on the group's slot (59 on the secondary axes), as the .xls reader stores them
            String[] names = {"gapWidth", "overlap", "firstSliceAng"};
            for (int k = 0; k < 3; k++) {
                if (child(group, names[k]) != null) {
                    ChartAttrUtil.setIntAttrRow(book, chartId, 196608, primary ? 58 : 59, new int[]{-133, -132, -126}[k], parseInt(val(child(group, names[k])), 0));
                }
            }
            // vary colours (-458) on the group's slot, as the .xls reader stores the group's fVaried
            Element vary = child(group, "varyColors");
            if (vary != null) {
                ChartAttrUtil.setIntAttrRow(book, chartId, 196608, primary ? 58 : 59, -458, "0".equals(val(vary)) || "false".equals(val(vary)) ? 0 : 1);
            }
            if ("stockChart".equals(group.getName())) {
                // high-low lines and up-down bars on the group's slot, as the .xls reader stores them
                if (child(group, "hiLowLines") != null) {
                    ChartAttrUtil.setIntAttrRow(book, chartId, 196608, primary ? 58 : 59, -121, 1);
                }
                if (child(group, "upDownBars") != null) {
                    ChartAttrUtil.setIntAttrRow(book, chartId, 196608, primary ? 58 : 59, -120, 1);
                }
            }
            if (firstType == -1) {
                firstType = type;
                ChartAttrUtil.setOthersInt(book, chartId, 196608, 16209, type);
            } else {
                // Series of another group keep their own type, as the .xls reader marks a second
                // chart group's series (each group numbered above, 16242, which the chart view draws a group by):
                // on the secondary pair (-180 0) when its axes are not the first group's.
                for (int i = first; i < sources.size(); i++) {
                    ChartAttrUtil.setIntAttrWithDefaults(book, chartId, 655360, i, -180, primary ? 1 : 0);
                    ChartAttrUtil.setIntAttrNoLog(book, chartId, 655360, i, 16243, type);
                }
            }
        }
        if (!sources.isEmpty()) {
            ChartAttrUtil.setOthersInt(book, chartId, 196608, 16208,
                    book.setSingleRowObject(sources.toArray(new SeriesSource[0])));
        }

        readAxes(plotArea);
        readLegend(child(chart, "legend"));
        boolean titled = readTitle(child(chart, "title"), 0);
        // a chart area of no fill (c:spPr a:noFill, as slides' charts are written) is none, as the .xls reader stores it
        if (child(child(root, "spPr"), "noFill") != null) {
            ChartAttrUtil.setIntAttrRow(book, chartId, 196608, 19, -210, 1);
        }

        if (SeriesRangeBuilder.isSeriesLayoutRows(book, chartId)) {
            chartFlags |= 0x100;
        }
        ChartAttrUtil.setIntAttrSimple(book, chartId, 196608, -197, chartFlags);
        ChartDataUtils.normalizeSeriesLayout(book, chartId);
        // A single series is not given its name as a title when the automatic title is deleted
        // (the UOF reader's rule for a single series without a title).
        if (!titled && sources.size() == 1 && isOn(child(chart, "autoTitleDeleted"), false)
                && ChartDataUtils.getChartObjectAt(book, chartId, 786432, 0) == null) {
            ChartAttrUtil.setIntAttrWithDefaults(book, chartId, 786432, 0, -187, 4096);
        }
        return true;
    }

    /**
     * The engine's chart type word (type << 16) + subtype of a chart group, by the .xls reader's
     * numbering: 0 column, 1 bar, 2 line, 3 pie, 4 scatter, 5 area (surface too), 6 doughnut,
     * 7 radar, 8 bubble, 9 stock, 10 cylinder, 11 cone, 12 pyramid; subtype 0 clustered,
     * 1 stacked, 2 percent, 3 more for 3-D (bars) or markers (lines).
     */
    private int chartType(Element group, boolean hasBarGroup) {
        String name = group.getName();
        int grouping = grouping(val(child(group, "grouping")));
        int type;
        int kind = 0;
        switch (name) {
            case "barChart":
            case "bar3DChart": {
                type = "bar".equals(val(child(group, "barDir"))) ? 1 : 0;
                // 3-D of grouping standard: the series one behind the other (6), as the writer writes it
                kind = grouping + ("bar3DChart".equals(name) ? "standard".equals(val(child(group, "grouping"))) ? 6 : 3 : 0);
                // cylinders, cones and pyramids: 0 to 2 columns, 3 to 5 bars, 6 in depth (the .xls writer's numbering)
                String shape = val(child(group, "shape"));
                int solid = kind == 6 ? 6 : grouping + 3 * type;
                if ("cylinder".equals(shape)) {
                    type = 10;
                    kind = solid;
                } else if ("cone".equals(shape) || "coneToMax".equals(shape)) {
                    type = 11;
                    kind = solid;
                } else if ("pyramid".equals(shape) || "pyramidToMax".equals(shape)) {
                    type = 12;
                    kind = solid;
                }
                break;
            }
            case "lineChart":
            case "line3DChart":
                type = 2;
                // the 3-D line is subtype 6, drawn with its series axis (ChartDataUtils.usesFourthAxis)
                kind = "line3DChart".equals(name) ? 6 : grouping + (isOn(child(group, "marker"), true) && hasMarkers(group) ? 3 : 0);
                break;
            case "pieChart":
            case "pie3DChart":
            case "ofPieChart": {
                type = 3;
                kind = ("pie3DChart".equals(name) ? 1 : 0) + (isExploded(group) ? 3 : 0);
                // as the .xls reader: 3 and 4 swap (exploded 3-D pie 3, exploded pie 4)
                if (kind == 3) {
                    kind = 4;
                } else if (kind == 4) {
                    kind = 3;
                }
                break;
            }
            case "doughnutChart":
                type = 6;
                break;
            case "scatterChart": {
                type = 4;
                String style = val(child(group, "scatterStyle"));
                if ("line".equals(style) || "smooth".equals(style)) {
                    kind = 2;
                } else if ("marker".equals(style)) {
                    kind = 0;
                } else {
                    kind = 1;
                }
                break;
            }
            case "areaChart":
            case "area3DChart":
                type = 5;
                kind = grouping + ("area3DChart".equals(name) ? 3 : 0);
                break;
            case "surfaceChart":
            case "surface3DChart":
                // the .xls reader takes a surface as a stacked area
                type = 5;
                kind = 1;
                break;
            case "radarChart": {
                type = 7;
                String style = val(child(group, "radarStyle"));
                kind = "filled".equals(style) ? 2 : "marker".equals(style) ? 1 : 0;
                break;
            }
            case "bubbleChart":
                type = 8;
                kind = isOn(child(group, "bubble3D"), false) ? 1 : 0;
                break;
            case "stockChart": {
                type = 9;
                int count = named(group, "ser").size();
                // high-low-close, open-high-low-close; with a volume (bar) group 2 and 3
                kind = (count >= 4 ? 1 : 0) + (hasBarGroup ? 2 : 0);
                break;
            }
            default:
                type = 0;
                kind = grouping;
                break;
        }
        return (type << 16) + kind;
    }

    private static int grouping(String value) {
        if ("stacked".equals(value)) {
            return 1;
        }
        if ("percentStacked".equals(value)) {
            return 2;
        }
        return 0;
    }

    private boolean hasMarkers(Element group) {
        for (Element ser : children(group)) {
            if ("ser".equals(ser.getName())) {
                Element marker = child(ser, "marker");
                if (marker == null || !"none".equals(val(child(marker, "symbol")))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isExploded(Element group) {
        for (Element ser : children(group)) {
            if ("ser".equals(ser.getName()) && parseInt(val(child(ser, "explosion")), 0) > 0) {
                return true;
            }
        }
        return false;
    }

    /** One c:ser: name, categories (or x values), values (or y values), bubble sizes. */
    private SeriesSource readSeries(Element ser, int index) {
        SeriesSource source = new SeriesSource(index);
        int refFlags = 0;

        MultiRange nameRange = null;
        Element tx = child(ser, "tx");
        if (tx != null) {
            Element ref = child(tx, "strRef");
            nameRange = ref != null ? ChartElementReader.parseRange(text(child(ref, "f")), 0, sheet) : null;
            String name = ref != null ? join(cachedStrings(child(ref, "strCache"))) : text(child(tx, "v"));
            if (nameRange != null) {
                refFlags |= 1;
            }
            if (name != null) {
                SeriesRangeBuilder.setCellString(book, source, name);
            }
        }

        MultiRange categoryRange = null;
        Element cat = child(ser, "cat");
        if (cat == null) {
            cat = child(ser, "xVal");
        }
        if (cat != null) {
            Element ref = firstChild(cat, "strRef", "numRef", "multiLvlStrRef");
            if (ref != null) {
                categoryRange = ChartElementReader.parseRange(text(child(ref, "f")), 2, sheet);
                if (categoryRange != null) {
                    refFlags |= 2;
                }
            }
            Element cache = ref != null ? firstChild(ref, "strCache", "numCache", "multiLvlStrCache")
                    : firstChild(cat, "strLit", "numLit");
            String[] categories = "multiLvlStrCache".equals(cache == null ? null : cache.getName())
                    ? cachedStrings(child(cache, "lvl")) : cachedStrings(cache);
            if (categories != null) {
                SeriesRangeBuilder.setCellStrings(book, source, categories);
            }
        }

        MultiRange valueRange = null;
        Element val = child(ser, "val");
        if (val == null) {
            val = child(ser, "yVal");
        }
        if (val != null) {
            Element ref = child(val, "numRef");
            if (ref != null) {
                valueRange = ChartElementReader.parseRange(text(child(ref, "f")), 1, sheet);
                if (valueRange != null) {
                    refFlags |= 4;
                }
            }
            double[] values = cachedNumbers(ref != null ? child(ref, "numCache") : child(val, "numLit"));
            if (values != null) {
                SeriesRangeBuilder.setSeriesValues(book, source, 32760, values);
            }
        }

        MultiRange bubbleRange = null;
        Element bubble = child(ser, "bubbleSize");
        if (bubble != null) {
            Element ref = child(bubble, "numRef");
            if (ref != null) {
                bubbleRange = ChartElementReader.parseRange(text(child(ref, "f")), 1, sheet);
                if (bubbleRange != null) {
                    refFlags |= 8;
                }
            }
            double[] sizes = cachedNumbers(ref != null ? child(ref, "numCache") : child(bubble, "numLit"));
            if (sizes != null) {
                SeriesRangeBuilder.setSeriesValues(book, source, 32761, sizes);
            }
        }

        // a series without values gets one zero, as the .xls reader leaves none empty
        if (valueRange == null && SeriesRangeBuilder.getSeriesValues(book, source, 32760) == null) {
            SeriesRangeBuilder.setSeriesValues(book, source, 32760, new double[] {0.0});
        }
        if (table != null) {
            // the cached data go into the chart's data table, as an inserted chart's (ChartUtils.createChart) are laid
            // out: the categories in row 0, the series' name and values in its row; the series takes them from there
            String name = SeriesRangeBuilder.getCellString(book, source);
            String[] categories = SeriesRangeBuilder.getCellStrings(book, source);
            double[] values = SeriesRangeBuilder.getSeriesValues(book, source, 32760);
            String bookName = table.getBook().getBookName();
            int r = index + 1, n = Math.max(values.length, categories == null ? 0 : categories.length);
            table.setCellValue(r, 0, name, 1);
            for (int j = 0; j < n; j++) {
                if (categories != null && j < categories.length) {
                    Object category = categories[j];
                    try {
                        // a scatter's x values are numbers; other charts' categories stay as written ("2020", "01")
                        category = child(ser, "xVal") != null ? Double.valueOf(categories[j]) : category;
                    } catch (RuntimeException e) {
                    }
                    table.setCellValue(0, j + 1, category, 1);
                }
                table.setCellValue(r, j + 1, j < values.length && !Double.isNaN(values[j]) ? values[j] : null, 1);
            }
            nameRange = name == null ? null : new MultiRange(bookName, table.getID(), r, 0, r, 0, false);
            categoryRange = categories == null ? null : new MultiRange(bookName, table.getID(), 0, 1, 0, n, false);
            valueRange = new MultiRange(bookName, table.getID(), r, 1, r, n, false);
            refFlags = (name == null ? 0 : 1) | (categories == null ? 0 : 2) | 4;
            // an edited table is what is saved: no cache left to go stale (the writer writes cached values and categories first)
            SeriesRangeBuilder.setCellString(book, source, null);
            SeriesRangeBuilder.setSeriesValues(book, source, 32760, null);
            SeriesRangeBuilder.setCellStrings(book, source, null);
        }
        SeriesRangeBuilder.setSeriesRanges(book, chartId, source, nameRange, categoryRange, valueRange, bubbleRange);
        SeriesRangeBuilder.setSeriesFlags(source, refFlags);
        return source;
    }

    /**
     * Axes, indexed as the .xls reader indexes them (primary category 0, value 1, series 4;
     * secondary category 2, value 3). Per axis: the tick word -189 (low nibble 8 category, 1
     * value; major tick none 0x10, out 0x20, in 0x40, cross 0x80; minor the same shifted by 4;
     * labels none 0x1000, high 0x2000, low 0x4000, next to the axis 0x8000, as ChartReader reads
     * the tick record); for a value axis its scale (135 min, 136 max, 137 major, 138 minor unit,
     * 139 where the crossing axis crosses it; -140 keeps 0x1F for the automatic ones, 0x80
     * reversed, 0x100 crossed at the maximum, as ChartReader reads the value range); its major and
     * minor gridlines in bits 1 and 6 of -190, as the .xls reader reads them. Its title
     * goes to title slot 1 (category) or 2 (value), 3 and 4 for the secondary axes (ChartReader's
     * slots), a series axis's to slot 9. An axis not deleted (c:delete) sets its bit 0x10, 0x20, 0x40,
     * 0x80 or 0x200 (series) of the flag word, which the chart view and the chart menu take as the axis shown.
     */
    private void readAxes(Element plotArea) {
        int categoryAxes = 0;
        int valueAxes = 0;
        boolean scatter = !hasCategoryAxis(plotArea);
        for (Element axis : children(plotArea)) {
            String name = axis.getName();
            boolean category = "catAx".equals(name) || "dateAx".equals(name);
            boolean series = "serAx".equals(name);
            boolean value = "valAx".equals(name);
            if (!category && !value && !series) {
                continue;
            }
            // In a scatter or bubble chart both axes are valAx; the first of a pair is the x axis.
            boolean xAxis = category || (value && scatter && categoryAxes == valueAxes);
            boolean primary = series || (xAxis ? categoryAxes++ == 0 : valueAxes++ == 0);
            int index = series ? 4 : (xAxis ? 0 : 1) + (primary ? 0 : 2);
            Element crossing = crossingAxis(plotArea, axis);
            ChartAttrUtil.setIntAttrWithDefaults(book, chartId, 131072, index, -189, tickWord(axis, value));
            int lines = ChartAttrUtil.readIntAttrStored(book, chartId, 131072, index, -190);
            lines = ChartAttrUtil.setBitFlag(lines, child(axis, "majorGridlines") != null, 1);
            ChartAttrUtil.setIntAttrWithDefaults(book, chartId, 131072, index, -190,
                    ChartAttrUtil.setBitFlag(lines, child(axis, "minorGridlines") != null, 6));
            // the value axis crossing at the last category (0x100) and a reversed category or series axis (0x80): its -140, as the .xls reader keeps them
            int flags = ("max".equals(val(child(crossing, "crosses"))) ? 0x100 : 0)
                    | ("maxMin".equals(val(child(child(axis, "scaling"), "orientation"))) ? 0x80 : 0);
            if (value) {
                readScale(axis, crossing, index);
            } else if (flags != 0) {
                ChartAttrUtil.setIntAttrStored(book, chartId, 131072, index, 29, -140,
                        ChartAttrUtil.readIntAttrFull(book, chartId, 131072, index, 29, -140) | flags);
            }
            // a deleted axis (c:delete) is read as the .xls reader reads a hidden one, but not shown
            if (isOn(child(axis, "delete"), false)) {
                continue;
            }
            chartFlags |= series ? 0x200 : xAxis ? (primary ? 0x10 : 0x40) : (primary ? 0x20 : 0x80);
            readTitle(child(axis, "title"), series ? 9 : xAxis ? (primary ? 1 : 3) : (primary ? 2 : 4));
        }
    }

    private static int tickWord(Element axis, boolean value) {
        int word = value ? 0x1 : 0x8;
        word |= tickBits(val(child(axis, "majorTickMark")));
        word |= tickBits(val(child(axis, "minorTickMark"))) << 4;
        String label = val(child(axis, "tickLblPos"));
        word |= "none".equals(label) ? 0x1000 : "high".equals(label) ? 0x2000 : "low".equals(label) ? 0x4000 : 0x8000;
        return word;
    }

    /** Schema default (absent) is cross. */
    private static int tickBits(String mark) {
        return "none".equals(mark) ? 0x10 : "out".equals(mark) ? 0x20 : "in".equals(mark) ? 0x40 : 0x80;
    }

    private void readScale(Element axis, Element crossing, int index) {
        int bits = 0x1F;
        Element scaling = child(axis, "scaling");
        String[] names = {"min", "max", "majorUnit", "minorUnit"};
        for (int i = 0; i < names.length; i++) {
            Element e = i < 2 ? child(scaling, names[i]) : child(axis, names[i]);
            Double v = parseDouble(val(e));
            if (v != null) {
                bits ^= 1 << i;
                ChartAttrUtil.setDoubleAttr(book, chartId, 131072, index, 135 + i, v);
            }
        }
        // where the crossing axis crosses this one is written on the crossing axis
        Double crossAt = parseDouble(val(child(crossing, "crossesAt")));
        if (crossAt != null) {
            bits ^= 0x10;
            ChartAttrUtil.setDoubleAttr(book, chartId, 131072, index, 139, crossAt);
        }
        if ("maxMin".equals(val(child(scaling, "orientation")))) {
            bits |= 0x80;
        }
        if ("max".equals(val(child(crossing, "crosses")))) {
            bits |= 0x100;
        }
        ChartAttrUtil.setIntAttrStored(book, chartId, 131072, index, 29, -140, bits);
    }

    /** The axis whose c:crossAx names this axis's c:axId. */
    private static Element crossingAxis(Element plotArea, Element axis) {
        String id = val(child(axis, "axId"));
        for (Element other : children(plotArea)) {
            if (other != axis && id != null && id.equals(val(child(other, "crossAx")))
                    && other.getName().endsWith("Ax")) {
                return other;
            }
        }
        return null;
    }

    private static Double parseDouble(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean hasCategoryAxis(Element plotArea) {
        return child(plotArea, "catAx") != null || child(plotArea, "dateAx") != null;
    }

    /**
     * c:legend, as the .xls reader stores the legend record: position (bottom 1, corner 2, top 3,
     * right 4, left 5) and 16225 0 for a legend laid out in a row (bottom, top); flag 8.
     */
    private void readLegend(Element legend) {
        if (legend == null) {
            return;
        }
        chartFlags |= 8;
        String pos = val(child(legend, "legendPos"));
        int position = 4;
        int vertical = 1;
        if ("b".equals(pos)) {
            position = 1;
            vertical = 0;
        } else if ("tr".equals(pos)) {
            position = 2;
        } else if ("t".equals(pos)) {
            position = 3;
            vertical = 0;
        } else if ("l".equals(pos)) {
            position = 5;
        }
        ChartAttrUtil.setOthersInt(book, chartId, 458752, 16220, position);
        ChartAttrUtil.setOthersInt(book, chartId, 458752, 16225, vertical);
    }

    /**
     * A c:title's text (rich text paragraphs, or a reference's cached text) as the title object
     * of the slot, in the chart's default text style, as the .xls reader stores a title. False
     * when there is no title or it has no text of its own (an automatic title).
     */
    private boolean readTitle(Element title, int slot) {
        Element tx = child(title, "tx");
        if (tx == null) {
            return false;
        }
        String text;
        Element rich = child(tx, "rich");
        if (rich != null) {
            StringBuilder sb = new StringBuilder();
            for (Element p : children(rich)) {
                if (!"p".equals(p.getName())) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                for (Element r : children(p)) {
                    if ("r".equals(r.getName()) || "fld".equals(r.getName())) {
                        String t = text(child(r, "t"));
                        if (t != null) {
                            sb.append(t);
                        }
                    }
                }
            }
            text = sb.toString();
        } else {
            Element ref = child(tx, "strRef");
            text = ref != null ? join(cachedStrings(child(ref, "strCache"))) : null;
        }
        if (text == null || text.length() == 0) {
            return false;
        }
        int style = ChartAttrUtil.getDefaultStyleId(book);
        ChartDataUtils.setObjectAt(book, chartId, 786432, slot, new Text(style, text.toCharArray(), book));
        ChartAttrUtil.setIntAttrWithDefaults(book, chartId, 786432, slot, 10, style);
        Element bodyPr = rich == null ? null : child(rich, "bodyPr");
        if (bodyPr != null && "-5400000".equals(bodyPr.attributeValue("rot"))) {
            ChartAttrUtil.setIntAttrStored(book, chartId, 786432, slot, 26, -255, 90); // upright, as the .xls reader keeps it
        }
        if (slot == 0) {
            // a title of its own text, not the series name's automatic one (-187 bit 0), as ChartReader clears it
            ChartAttrUtil.setIntAttrWithDefaults(book, chartId, 786432, 0, -187, ChartAttrUtil.setBitFlag(
                    ChartAttrUtil.readIntAttrStored(book, chartId, 786432, 0, -187), false, 0));
        }
        return true;
    }

    /** The c:pt values of a cache or literal by their idx (ptCount long), null when none. */
    private static String[] cachedStrings(Element cache) {
        if (cache == null) {
            return null;
        }
        int count = parseInt(val(child(cache, "ptCount")), 0);
        List<Element> pts = named(cache, "pt");
        for (Element pt : pts) {
            count = Math.max(count, parseInt(pt.attributeValue("idx"), 0) + 1);
        }
        if (count == 0) {
            return null;
        }
        String[] values = new String[count];
        for (Element pt : pts) {
            values[parseInt(pt.attributeValue("idx"), 0)] = text(child(pt, "v"));
        }
        return values;
    }

    /** The numbers of a cache or literal; a point without a value is NaN (a gap). */
    private static double[] cachedNumbers(Element cache) {
        String[] texts = cachedStrings(cache);
        if (texts == null) {
            return null;
        }
        double[] values = new double[texts.length];
        for (int i = 0; i < texts.length; i++) {
            try {
                values[i] = texts[i] == null ? Double.NaN : Double.parseDouble(texts[i].trim());
            } catch (NumberFormatException e) {
                values[i] = Double.NaN;
            }
        }
        return values;
    }

    private static String join(String[] parts) {
        if (parts == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : parts) {
            if (s != null) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /** A boolean c:* element's val; absent element gives def, absent val the schema's true. */
    private static boolean isOn(Element e, boolean def) {
        if (e == null) {
            return def;
        }
        String v = e.attributeValue("val");
        return v == null || "1".equals(v) || "true".equals(v);
    }

    private static String val(Element e) {
        return e == null ? null : e.attributeValue("val");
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
    private static List<Element> children(Element e) {
        return e == null ? new ArrayList<Element>() : (List<Element>) e.elements();
    }

    private static List<Element> named(Element e, String name) {
        List<Element> list = new ArrayList<>();
        for (Element c : children(e)) {
            if (name.equals(c.getName())) {
                list.add(c);
            }
        }
        return list;
    }

    private static Element child(Element e, String name) {
        for (Element c : children(e)) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        return null;
    }

    private static Element firstChild(Element e, String... names) {
        for (String name : names) {
            Element c = child(e, name);
            if (c != null) {
                return c;
            }
        }
        return null;
    }
}
