/*
 * Turns one chart described by an XML element tree into a chart object of the spreadsheet model,
 * writing every setting through ChartAttrUtil under the pair book and chartId. readChart is the
 * entry point: it binds the sheet, lets createChart build the chart object for the given chart
 * type, lets readChartBounds fix the chart size, then hands each root child to a reader chosen by
 * its locID, in document order. The readers share the fields book, chartId, chartWidth,
 * chartHeight and defaultValue, and OR bits into chartFlags, which readChart writes once at the
 * end. Series formats (s0086) must come before series (s0094), because readSeries pairs its
 * children with the indexes that readSeriesFormats returns.
 */
package emo.fc.export;

import app.editor.ShapeObject;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ApplicationChart;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.CellFactory;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.chart.Chart;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import app.commonobj.style.TextAttribute2;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.Text;
import emo.ss.plugins.shape.SSShapeObjectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 * 从 XML 元素读取图表并写入图表属性
 */
public class ChartElementReader {

    /**
     * Sheet that readChart is given; createChart takes its auxiliary sheet and parent from it, and
     * parseRange resolves references against it.
     */
    private Worksheet sheet;
    /**
     * Auxiliary sheet of sheet, set by createChart; every attribute write and shared-attribute
     * lookup in this class goes through it, so no reader may run before createChart.
     */
    private DoorsSheet book;
    /**
     * Shared attribute library of the document that owns book; readTextAttributes resolves text
     * attribute ids in it and readFill passes it to the shape loader.
     */
    private SharedAttrLib sharedAttrLib;
    /**
     * Id returned by book.setSingleRowObject for the new chart; together with book it addresses
     * every attribute written here.
     */
    private int chartId;
    /**
     * Shape holding the chart, created only for chart types 0 and 2; readChartBounds uses it for
     * type 0, so type 0 needs createChart to have set it first.
     */
    private ShapeObject chartShape;
    /**
     * seriesType and seriesSubType hold the last decoded series type and are not reset between
     * series or readChart calls, so a series whose subtype key is not found reuses the previous
     * subtype; chartFlags gathers bits from several readers and readChart writes it once;
     * defaultValue is the text attribute id given to axis titles that have no text attributes of
     * their own.
     */
    private int seriesType, seriesSubType, chartFlags, defaultValue;
    /**
     * Chart size after scaling: the width and height attributes (fallbacks 360 and 240) multiplied
     * by owner.scaleFactor; the layout, title and axis title readers divide scaled coordinates by
     * these to get fractions of the chart.
     */
    private float chartWidth, chartHeight;
    /**
     * Supplies scaleFactor, font name resolution, and the shape loader and shape attributes that
     * readFill uses.
     */
    private FieldProcessor owner;


    /**
     * Only owner is set here; all other fields are set when readChart runs.
     */
    public ChartElementReader(FieldProcessor processor) {
         this.owner = processor;
    }


    /**
     * 转换数据区域字符串
     */
    public static MultiRange parseRange(String text, int type, Worksheet sheet) {
        // Returns null when the text names no range, when no sheet is resolved, when the shape
        // check fails, or when any exception is thrown; readSeries uses type 0 for a series name,
        // 1 for series values and 2 for categories, and type 2 gets no shape check.
        try {
            Vector ranges = new Vector();
            // collectRanges fills ranges with BasicRange entries and returns the sheet they refer
            // to, which need not be the sheet passed in.
            Worksheet toSheet = SeriesRangeBuilder.collectRanges(text, ranges, sheet);
            int size = ranges.size();
            if (toSheet == null || size == 0) {
                return null;

            } else {
                int rowCount, colCount;
                BasicRange range;
                range = (BasicRange)ranges.get(0);
                colCount = range.getColumnCount();
                rowCount = range.getRowCount();
                // Only the first range is tested for shape. For values (type 1) a 5x1 or 1x5 block
                // passes but a 3x2 block is rejected; for a name (type 0) any second range, or a
                // first range with more than one row and more than one column, is rejected.
                if ((colCount > 1 && rowCount > 1 && type == 1) // 系列值不支持多行多列区域
                        || (type == 0 && (size > 1 || (colCount > 1 && rowCount > 1)))) { // 系列名不支持多行多列或多区域
                    return null;
                }

                // Clips each range to the last data row and column of the target sheet, which are
                // one less than getMaxDataRow and getMaxDataColumn; the loop below reads size
                // entries from the clipped list, so it relies on one clipped entry per input
                // range.
                ArrayList clippedRanges = SeriesRangeBuilder.clipRanges(ranges,
                        toSheet.getMaxDataRow() - 1, toSheet.getMaxDataColumn() - 1);
                int[] startRows = null;
                int[] startCols = null;
                int[] endRows = null;
                int[] endCols = null;
                // Builds four parallel arrays, one slot per range in source order: entry i of
                // startRows, startCols, endRows and endCols together describe range i.
                for (int i = 0; i < size; i++) {
                    range = (BasicRange)clippedRanges.get(i);
                    startRows = SeriesRangeBuilder.appendInt(startRows, range.getStartRow());
                    startCols = SeriesRangeBuilder.appendInt(startCols, range.getStartColumn());
                    endRows = SeriesRangeBuilder.appendInt(endRows, range.getEndRow());
                    endCols = SeriesRangeBuilder.appendInt(endCols, range.getEndColumn());
                }

                MultiRange mutliRange = new MultiRange();
                mutliRange.setStartRows(startRows);
                mutliRange.setStartColumns(startCols);
                mutliRange.setEndColumns(endCols);
                mutliRange.setEndRows(endRows);
                // Book name, sheet id and sheet name come from the sheet the reference resolved
                // to, so a reference into another sheet keeps pointing there.
                mutliRange.setBookName(toSheet.getBook().getBookName());
                mutliRange.setSheetID(toSheet.getID());
                mutliRange.sheetName = toSheet.getName();
                return mutliRange;
            }
        } catch (Exception e) {
        }
        // Reached only after an exception, which is discarded; readSeries then treats a name or
        // category text as literal text instead.
        return null;
    }


    /**
     * Maps a dash name, compared without case, to a line style code: DASH_TYPES entry 5 gives 2,
     * entry 3 gives 3, entry 4 gives 4 and entry 7 gives 5; null, empty and every other name give
     * 1.
     */
    private int parseLineStyle(String value) {
        if (value != null && value.length() > 0) {
            if (ExportConstants.DASH_TYPES[5].equalsIgnoreCase(value)) {
                return 2;

            } else if (ExportConstants.DASH_TYPES[3].equalsIgnoreCase(value)) {
                return 3;

            } else if (ExportConstants.DASH_TYPES[4].equalsIgnoreCase(value)) {
                return 4;

            } else if (ExportConstants.DASH_TYPES[7].equalsIgnoreCase(value)) {
                return 5;
            }
        }
        return 1;
    }

    /**
     * 创建图表独立对象
     */
    private void createChart(int chartType, int[] embeddedSheetId) {
        // The chart types differ in where the new Chart lives: type 0 wraps it in a SolidObject
        // shape of object type 3, type 1 registers it on the document info under the sheet id, and
        // type 2 wraps it in a shape and also puts it into a new cell at the position named by the
        // two ints of embeddedSheetId.
        int sheetId, sheetStyleId;
        ApplicationChart chart;
        // book must be set before the switch because every branch allocates the chart on it
        // through setSingleRowObject.
        this.book = this.sheet.getAuxSheet();
        // 文档样式管理器
        this.sharedAttrLib = this.book.getParent().getSharedAttrLib();
        switch (chartType) {
            case 0:
                this.chartId = this.book.setSingleRowObject(new Chart[]{new Chart()});
                this.chartShape = new SolidObject(this.book,
                        new ApplicationChart(this.book, this.chartId), 1, null, null);
                this.chartShape.setObjectType(3);
                this.chartShape.setFCReadFlag(true);
                break;

            case 1:
                this.chartId = this.book.setSingleRowObject(new Chart[]{new Chart()});
                chart = new ApplicationChart(this.book, this.chartId);
                // Type 1 creates no chartShape, which is why readChartBounds handles type 1
                // without touching the shape.
                this.sheet.getParent().getDocumentInfo().setIApplicationChart(this.sheet.getID(), chart);
                break;

            case 2:
                // With a null embeddedSheetId nothing is allocated, and chartId and chartShape
                // keep the values of the previous call.
                if (embeddedSheetId != null) {
                    this.chartId = this.book.setSingleRowObject(new Chart[]{new Chart()});
                    chart = new ApplicationChart(this.book, this.chartId);
                    this.chartShape = new SolidObject(this.book, chart, 1, null, null);
                    this.chartShape.setObjectType(3);
                    this.chartShape.setFCReadFlag(true);
                    sheetId = embeddedSheetId[0];
                    sheetStyleId = embeddedSheetId[1];
                    // The new cell takes the attribute index of the existing cell, so it keeps
                    // that cell's formatting; if no cell exists there the method returns at once,
                    // skipping the state reset and the chartFlags start value below.
                    CellModel chartCell = this.sheet.getCell(sheetId, sheetStyleId);
                    if (chartCell == null) {
                        return;
                    }

                    CellModel cell = CellFactory.createCell(chart, chartCell.getAttrIndex());
                    this.sheet.setCellForRead(sheetId, sheetStyleId, cell);
                }
                break;
        }
        // Clears SeriesRangeBuilder state before the series of this chart are read, and chartFlags
        // restarts at 1 so bits from an earlier chart do not carry over.
        SeriesRangeBuilder.resetState();
        this.chartFlags = 1;
    }

    private void readAxis(Element axisElement, int axisType) {
        // Marks the axis in chartFlags, bit 0x10 for axisType 0 and 0x20 for any other value;
        // every attribute below is written under mask 131072 at index axisType.
        if (axisType == 0) {
            this.chartFlags |= 0x10;

        } else {
            this.chartFlags |= 0x20;
        }
        Element childElement;
        int attrValue, flag1, flag2;
        String value;

        // Packed tick word written at -189: bits 4 to 7 and 8 to 11 are each replaced by one set
        // bit from a TICK_TYPES lookup, and the top four bits are narrowed to one bit by a third
        // lookup.
        attrValue = 0xF148;
        if (axisType != 0) {
            attrValue = 0xF141;
        }

        // flag1 is written at -190 near the end; it starts at 0x31, drops to 0x21 when the axis
        // has a number format of its own, and gains 0x08 when option s0071 is on.
        flag1 = 0x0031;
        value = axisElement.attributeValue("\u4e3b\u523b\u5ea6\u7c7b\u578b");
        if (value != null && value.length() > 0) {
            int flag = ValueParser.indexOf(ExportConstants.TICK_TYPES, value);
            // Only indexes 0 to 3 are used: the nibble is cleared and bit index + 4 set. Example:
            // index 0 on 0xF148 gives (0xF148 & 0xFF0F) | 0x10 = 0xF118; an absent or unknown
            // value leaves the nibble as it was.
            if (flag >= 0 && flag <= 3) {
                flag += 4;
                attrValue = (attrValue & 0XFF0F) | (1 << flag);
            }
        }

        value = axisElement.attributeValue("\u6b21\u523b\u5ea6\u7c7b\u578b");
        if (value != null && value.length() > 0) {
            int flag = ValueParser.indexOf(ExportConstants.TICK_TYPES, value);
            // Same scheme on bits 8 to 11. Example: index 1 gives flag 9, so (0xF148 & 0xF0FF) |
            // 0x200 = 0xF248.
            if (flag >= 0 && flag <= 3) {
                flag += 8;
                attrValue = (attrValue & 0XF0FF) | (1 << flag);
            }
        }
        // 刻度线标志
        value = axisElement.attributeValue("\u523b\u5ea6\u7ebf\u6807\u5fd7");
        if (value != null && value.length() > 0) {
            int flag = ValueParser.indexOf(ExportConstants.TICK_TYPES, value);
            // Each AND keeps the low twelve bits and one of the top four, which both start values
            // have all set: index 0 keeps 0x1000, 1 keeps 0x4000, 2 keeps 0x2000, and 3, -1 or
            // anything else keeps 0x8000; e.g. 0xF148 becomes 0x1148 for index 0.
            if (flag == 0) {
                attrValue &= 0X1FFF;

            } else if (flag == 1) {
                attrValue &= 0X4FFF;

            } else if (flag == 2) {
                attrValue &= 0X2FFF;

            } else {
                attrValue &= 0X8FFF;
            }
        }

        // The tick word is stored here before the child formats are read and stored again with the
        // same value at the end of the method.
        ChartAttrUtil.setIntAttrWithDefaults(this.book, this.chartId,
                131072, axisType, -189, attrValue);
        // 线条填充
        childElement = XmlBuilder.findChild(axisElement, "s0062");
        // An absent s0062 still writes a default line state through readLineFormat; the returned
        // shadow flag is not used for axes.
        readLineFormat(childElement, 131072, axisType, 70);
        // 数字格式
        childElement = XmlBuilder.findChild(axisElement, "s0063");
        // Read only when the link attribute is not "true" in any case; the category index (0 when
        // the attribute is absent, -1 when it is not in NUMBER_CATEGORIES) is stored first at (25,
        // -260).
        if (childElement != null && !"true".equalsIgnoreCase(childElement.attributeValue("\u94fe\u63a5\u5230\u6e90"))) {
            value = childElement.attributeValue("\u5206\u7c7b\u540d\u79f0");
            flag2 = value != null && value.length() > 0
                    ? ValueParser.indexOf(ExportConstants.NUMBER_CATEGORIES, value) : 0;
            value = childElement.attributeValue("\u683c\u5f0f\u7801");
            ChartAttrUtil.setIntAttrStored(this.book, this.chartId,
                    131072, axisType, 25, -260, flag2);
            // The attribute just stored at 25 is read back so that insertSharedStringAttr merges
            // the format code into it under id 124, and the returned shared id then replaces
            // attribute 25; this is why the category must be stored before the format code.
            int formatAttr = ChartAttrUtil.readIntAttrStored(this.book, this.chartId,
                    131072, axisType, 25);
            int formatCodeId = ChartAttrUtil.insertSharedStringAttr(this.book, 268435485, formatAttr, 124, value);
            ChartAttrUtil.setIntAttrWithDefaults(this.book, this.chartId,
                    131072, axisType, 25, formatCodeId);
            // Clears bit 0x10 of flag1, 0x31 becoming 0x21.
            flag1 = 0x0021;
        }

        // 文本属性
        childElement = XmlBuilder.findChild(axisElement, "s0059");
        readTextAttributes(childElement, 131072, axisType, 10);

        // 坐标轴选项
        childElement = XmlBuilder.findChild(axisElement, "s0064");
        if (childElement != null) {
            List<Element> dataElements = childElement.elements();
            int size = dataElements.size();
            // flag3 starts at 0x023F; each explicit value below XORs off one of its low six bits,
            // so s0065 and s0066 alone give 0x023C, and a tag repeated with text toggles its bit
            // back on.
            int flag3 = 0x023F;
            for (int i = 0; i < size; i++) {
                Element axisOpt = dataElements.get(i);
                String optTag = axisOpt.attributeValue("locID");
                if ("s0074".equals(optTag)) {
                    String tmp = axisOpt.getText();
                    if (tmp != null && tmp.length() > 0) {
                        // Float.valueOf throws NumberFormatException on non-numeric text, and
                        // nothing in this method catches it.
                        ChartAttrUtil.setFloatAttrExt(this.book, this.chartId,
                                131072, axisType, 29, -137, Float.valueOf(tmp));
                    }

                } else if ("s0075".equals(optTag)) {
                    String tmp = axisOpt.getText();
                    if (tmp != null && tmp.length() > 0) {
                        ChartAttrUtil.setIntAttrStored(this.book, this.chartId,
                                131072, axisType, 29, -139, ValueParser.parseInt(tmp, 1));
                        flag3 ^= 0x0020;
                    }

                } else if ("s0076".equals(optTag)) {
                    String tmp = axisOpt.getText();
                    if (tmp != null && tmp.length() > 0) {
                        ChartAttrUtil.setIntAttrStored(this.book, this.chartId,
                                131072, axisType, 29, -136, ValueParser.parseInt(tmp, 1));
                    }
                } else if ("s0065".equals(optTag)) {
                    String tmp = axisOpt.getText();
                    if (tmp != null && tmp.length() > 0) {
                        // The five double options s0065 to s0069 go to ids 135 to 139 and clear
                        // bits 0x01 to 0x10 in turn; ValueParser gets 0.0 as fallback for s0065
                        // and 1.0 for the rest.
                        ChartAttrUtil.setDoubleAttr(this.book, this.chartId,
                                131072, axisType, 135, Double.valueOf(ValueParser.parseDouble(tmp, 0.0)));
                        flag3 ^= 0x0001;
                    }

                } else if ("s0066".equals(optTag)) {
                    String tmp = axisOpt.getText();
                    if (tmp != null && tmp.length() > 0) {
                        ChartAttrUtil.setDoubleAttr(this.book, this.chartId,
                                131072, axisType, 136, Double.valueOf(ValueParser.parseDouble(tmp, 1.0)));
                        flag3 ^= 0x0002;
                    }

                } else if ("s0067".equals(optTag)) {
                    String tmp = axisOpt.getText();
                    if (tmp != null && tmp.length() > 0) {
                        ChartAttrUtil.setDoubleAttr(this.book, this.chartId,
                                131072, axisType, 137, Double.valueOf(ValueParser.parseDouble(tmp, 1.0)));
                        flag3 ^= 0x0004;
                    }

                } else if ("s0068".equals(optTag)) {
                    String tmp = axisOpt.getText();
                    if (tmp != null && tmp.length() > 0) {
                        ChartAttrUtil.setDoubleAttr(this.book, this.chartId,
                                131072, axisType, 138, Double.valueOf(ValueParser.parseDouble(tmp, 1.0)));
                        flag3 ^= 0x0008;
                    }
                } else if ("s0069".equals(optTag)) {
                    String tmp = axisOpt.getText();
                    if (tmp != null && tmp.length() > 0) {
                        ChartAttrUtil.setDoubleAttr(this.book, this.chartId,
                                131072, axisType, 139, Double.valueOf(ValueParser.parseDouble(tmp, 1.0)));
                        flag3 ^= 0x0010;
                    }
                } else if ("s0070".equals(optTag)) {
                    String tmp = axisOpt.getText();
                    if (tmp != null && tmp.length() > 0) {
                        ChartAttrUtil.setIntAttrStored(this.book, this.chartId,
                                131072, axisType, 29, -138, ValueParser.indexOf(ExportConstants.CROSS_TYPES, tmp));
                    }
                } else if ("s0071".equals(optTag)) {
                    String tmp = axisOpt.attributeValue("\u503c");
                    // Only an exact match with BOOLEAN_VALUES entry 1 turns the option on; it sets
                    // 0x40 in flag3 and 0x08 in flag1.
                    if (tmp != null && tmp.equals(ExportConstants.BOOLEAN_VALUES[1])) {
                        flag3 |= 0X0040;
                        flag1 |= 0X0008;
                    }

                } else if ("s0073".equals(optTag) || "s0077".equals(optTag)) {
                    // The presence of s0073 or s0077 alone sets bit 0x80; their content is not
                    // read.
                    flag3 |= 0X0080;
                }
            }
            // Written once after the loop and only when s0064 exists, so an axis without options
            // leaves (29, -140) untouched.
            ChartAttrUtil.setIntAttrStored(this.book, this.chartId,
                    131072, axisType, 29, -140, flag3);
        }
        // 文本方向
        Element shapeElement = XmlBuilder.findChild(axisElement, "s0020");
        if (shapeElement != null) {
            readTextLayout(shapeElement, 131072, axisType, 26);
        }
        // flag1 is stored whole here, which replaces any 0x02 bit that readLegendPosition added
        // for the same index if that element came earlier in the document.
        ChartAttrUtil.setIntAttrWithDefaults(this.book, this.chartId,
                131072, axisType, -190, flag1);
        ChartAttrUtil.setIntAttrWithDefaults(this.book, this.chartId,
                131072, axisType, -189, attrValue);
    }

    /**
     * 区域位置、大小及线条、阴影
     */
    private void readLayout(Element layoutElement) {
        // Coordinates share the units of the chart width and height attributes; multiplying by
        // scaleFactor and dividing by the already scaled chartWidth gives a fraction of the chart,
        // e.g. x 36 on a chart 360 wide gives 0.1. readChartBounds must have set chartWidth and
        // chartHeight.
        String percentX = layoutElement.attributeValue("x\u5750\u6807");
        String percentY = layoutElement.attributeValue("y\u5750\u6807");
        String percentWidth = layoutElement.attributeValue("\u5bbd\u5ea6");
        String percentHeight = layoutElement.attributeValue("\u9ad8\u5ea6");

        if (percentX != null && percentY != null && percentWidth != null && percentWidth != null) {
            float horScale = ValueParser.parseFloat(percentX, -1F) * owner.scaleFactor / chartWidth;
            float verScale = ValueParser.parseFloat(percentY, -1F) * owner.scaleFactor / chartHeight;
            float width = ValueParser.parseFloat(percentWidth, -1F) * owner.scaleFactor / chartWidth;
            float height = ValueParser.parseFloat(percentHeight, -1F) * owner.scaleFactor / chartHeight;
            // All four fractions are stored only when none is negative and the rectangle fits
            // inside the chart (x + width and y + height at most 1); a value that fails to parse
            // becomes -1 and so drops all four.
            if (horScale >= 0
                    && verScale >= 0
                    && width >= 0
                    && height >= 0
                    && (horScale + width) <= 1
                    && (verScale + height <= 1)) {
                ChartAttrUtil.setFloatAttrDefault(book, chartId, 262144, 16211, horScale);
                ChartAttrUtil.setFloatAttrDefault(book, chartId, 262144, 16212, verScale);
                ChartAttrUtil.setFloatAttrDefault(book, chartId, 262144, 16213, width);
                ChartAttrUtil.setFloatAttrDefault(book, chartId, 262144, 16214, height);
            }
        }
        // s0057 gives the line format and s0058 the fill of mask 262144; without a fill element
        // the row attribute (19, -210) is set to 1 here, since readFill stores nothing for null.
        Element childElement = XmlBuilder.findChild(layoutElement, "s0057");
        readLineFormat(childElement, 262144, -1, 27);

        childElement = XmlBuilder.findChild(layoutElement, "s0058");
        if (childElement == null) {
            ChartAttrUtil.setIntAttrRow(book, chartId, 262144, 19, -210, 1);

        } else {
            this.readFill(childElement, 262144, -1, 19);
        }
    }

    /**
     * 图表区线条、阴影、文本属性
     */
    private void readAxisOptions(Element optionsElement) {
        // Chart-area formats go under mask 196608 with index -1; a line element with its shadow
        // attribute on makes readLineFormat return 1, which stores 10 at -199.
        int flag = readLineFormat(XmlBuilder.findChild(optionsElement, "s0057"),
                196608, -1, 27);
        if (flag == 1) {
            ChartAttrUtil.setIntAttrSimple(this.book, this.chartId,
                    196608, -199, 10);
        }

        // Same rule as readLayout: without s0058 the row attribute (19, -210) is set to 1.
        Element propertyElement = XmlBuilder.findChild(optionsElement, "s0058");
        if (propertyElement == null) {
            ChartAttrUtil.setIntAttrRow(this.book, this.chartId,
                    196608, 19, -210, 1);

        } else {
            readFill(propertyElement, 196608, -1, 19);
        }

        Element notesElement = XmlBuilder.findChild(optionsElement, "s0059");
        // The text attribute id stored here at attribute 10 is what readChart reads back to
        // replace defaultValue.
        readTextAttributes(notesElement, 196608, -1, 10);
    }

    /**
     * 数据系列
     */
    private void readSeries(Element series, int[] attrIds) {
        // Works only when attrIds, the array readSeriesFormats returned, has exactly one entry per
        // child; otherwise nothing is stored, so an s0094 that comes before s0086, or has a
        // different child count, is ignored. Child i is paired with attrIds[i] by position.
        List<Element> elements = series.elements();
        int index = 0;
        int size = elements == null ? 0 : elements.size();
        if (attrIds != null && attrIds.length == size) {
            IntObjectMap tmpMap = new IntObjectMap(size);
            // maxId tracks the largest id so the collecting loop below knows where to stop.
            int maxId = 0;
            for (int i = 0; i < size; i++) {
                if (attrIds[i] > maxId) {
                    maxId = attrIds[i];
                }
                Element seriesElement = elements.get(i);
                String tmp = seriesElement.attributeValue("locID");
                // Every child gets a SeriesSource keyed by its id, but only s0095 children fill
                // it; the others go into the map empty.
                SeriesSource source = new SeriesSource(attrIds[i]);
                if ("s0095".equals(tmp)) {
                    // 系列名：引用区域或静态文本
                    String name = seriesElement.attributeValue("\u7cfb\u5217\u540d");
                    MultiRange nameRange;
                    int refFlags;
                    if (name != null && name.length() > 0) {
                        // A name quoted at both ends is never tried as a reference. Example:
                        // ="Sales" does not start with a quote, so it is tried as a range first;
                        // if that gives null, the leading = is dropped and then the quotes,
                        // storing Sales. A bare "" keeps its quotes because its length is not
                        // above 2.
                        if (name.startsWith("\"") && name.endsWith("\"")) {
                            nameRange = null;
                        } else {
                            nameRange = parseRange(name, 0, this.sheet);
                        }
                        // refFlags records which parts are references: 1 for the name, 2 for the
                        // categories, 4 for the values; setSeriesFlags stores it after the ranges.
                        if (nameRange != null) {
                            refFlags = 1;
                        } else {
                            if (name.startsWith("=")) {
                                name = name.substring(1);
                            }
                            if (name.startsWith("\"") && name.endsWith("\"") && name.length() > 2) {
                                name = name.substring(1, name.length() - 1);
                            }
                            SeriesRangeBuilder.setCellString(this.book, source, name);
                            refFlags = 0;
                        }
                    } else {
                        refFlags = 0;
                        nameRange = null;
                    }

                    // 分类名
                    String category = seriesElement.attributeValue("\u5206\u7c7b\u540d");
                    MultiRange categoryRange;
                    if (category != null && category.length() > 0) {
                        // Categories are tried as a type 2 reference first; otherwise they are
                        // split into strings, and a parse failure is dropped, leaving the series
                        // without categories.
                        categoryRange = parseRange(category, 2, this.sheet);
                        if (categoryRange != null) {
                            refFlags |= 2;
                        } else {
                            try {
                                String[] categories = SeriesRangeBuilder.parseStrings(category);
                                SeriesRangeBuilder.setCellStrings(this.book, source, categories);
                            } catch (Exception ignore) {
                            }
                        }
                    } else {
                        categoryRange = null;
                    }

                    // 系列值：先按数值列表解析，失败时按引用区域解析
                    String values = seriesElement.attributeValue("\u7cfb\u5217\u503c");
                    MultiRange valueRange;
                    if (values != null && values.length() > 0) {
                        double[] documentValues = null;
                        try {
                            // Values are tried as a number list first and as a reference only when
                            // that gives nothing, so text parseDoubleArray accepts is stored as
                            // literal values; text that is neither leaves valueRange null and bit
                            // 4 clear.
                            documentValues = SeriesRangeBuilder.parseDoubleArray(values);
                        } catch (Exception ignore) {
                        }
                        if (documentValues == null || documentValues.length <= 0) {
                            valueRange = parseRange(values, 1, this.sheet);
                            if (valueRange != null) {
                                refFlags |= 4;
                            }
                        } else {
                            SeriesRangeBuilder.setSeriesValues(this.book, source, 32760, documentValues);
                            valueRange = null;
                        }
                    } else {
                        valueRange = null;
                    }

                    // The three ranges, each possibly null, are attached to the series in one
                    // call.
                    SeriesRangeBuilder.setSeriesRanges(this.book, this.chartId, source,
                            nameRange, categoryRange, valueRange, null);
                    SeriesRangeBuilder.setSeriesFlags(source, refFlags);

                    // 图表类型
                    String type = seriesElement.attributeValue("\u7c7b\u578b");
                    String subType = type + "-" + seriesElement.attributeValue("\u5b50\u7c7b\u578b");
                    // seriesType starts as the index of the type in CHART_TYPES; when the key
                    // type-subtype is found in CHART_SUBTYPES, the flat index is split into type
                    // and subtype by the bands below. When it is not found, seriesSubType keeps
                    // its earlier value.
                    seriesType = ValueParser.indexOf(ExportConstants.CHART_TYPES, type);
                    int subIndex = ValueParser.indexOf(ExportConstants.CHART_SUBTYPES, subType);
                    if (subIndex >= 0) {
                        // Bands: 0 to 6 give type 0 with the index as subtype; 7 to 29 are shifted
                        // down by one and split into groups of six, so 13 gives type 2 subtype 0
                        // and 29 gives type 4 subtype 4; 30 to 32 give type 5, 33 to 34 type 6, 35
                        // to 37 type 7, 38 type 8, 39 to 42 type 9, 43 to 49 type 10, 50 to 56
                        // type 11 and 57 on type 12, each with its offset in the band as subtype.
                        if (subIndex < 7) {
                            seriesType = 0;

                        } else if (subIndex < 30) {
                            subIndex--;
                            seriesType = subIndex / 6;
                            subIndex %= 6;

                        } else if (subIndex < 33) {
                            seriesType = 5;
                            subIndex -= 30;

                        } else if (subIndex < 35) {
                            seriesType = 6;
                            subIndex -= 33;

                        } else if (subIndex < 38) {
                            seriesType = 7;
                            subIndex -= 35;

                        } else if (subIndex < 39) {
                            seriesType = 8;
                            subIndex -= 38;

                        } else if (subIndex < 43) {
                            seriesType = 9;
                            subIndex -= 39;

                        } else if (subIndex < 50) {
                            seriesType = 10;
                            subIndex -= 43;

                        } else if (subIndex < 57) {
                            seriesType = 11;
                            subIndex -= 50;

                        } else {
                            seriesType = 12;
                            subIndex -= 57;
                        }
                        seriesSubType = subIndex;
                    }
                    // Packed as (type << 16) + subtype, e.g. type 2 subtype 1 gives 131073; every
                    // s0095 child writes the same chart-wide key 16209, so the last one wins.
                    ChartAttrUtil.setOthersInt(this.book, this.chartId, 196608,
                            16209, (seriesType << 16) + seriesSubType);
                    // For types 0 and 1, a subtype not divisible by 3 (1, 2, 4, 5) stores 100 at
                    // (58, -132); subtypes 0, 3 and 6 do not.
                    if (seriesType < 2 && seriesSubType % 3 != 0) {
                        ChartAttrUtil.setIntAttrRow(this.book, this.chartId, 196608,
                                58, -132, 100);
                    }
                }
                // A repeated id replaces the earlier source in the map.
                tmpMap.put(attrIds[i], source);
            }
            // 按索引顺序收集系列
            SeriesSource[] sources = new SeriesSource[size];
            int count = 0;
            // Ids 0 to maxId are visited in ascending order, so sources end up sorted by id
            // whatever the child order; gaps are skipped, and when ids repeat or are negative the
            // tail of the array stays null.
            for (; index <= maxId; index++) {
                Object found = tmpMap.get(index);
                if (found != null) {
                    sources[count] = (SeriesSource) found;
                    count++;
                }
            }
            DoorsSheet book = this.book;
            // The sorted array is allocated as a row object on book and its id stored at 16208.
            ChartAttrUtil.setOthersInt(book, this.chartId,
                    196608, 16208, book.setSingleRowObject(sources));
        }
    }
    /**
     * 数据点
     */
    private void readDataPoints(Element ptsElement) {
        // Each s0091 child names a series and a point, both one-based with fallback 1; they are
        // made zero-based and packed as (series << 16) + point, so series 2, point 3 gives 65538,
        // the index readDataLabels uses under mask 327680. Other children are ignored.
        List<Element> dataElements = ptsElement.elements();
        int row, col, size = (dataElements == null ? 0 : dataElements.size());
        Element childElement;
        for (int i = 0; i < size; i++) {
            childElement = dataElements.get(i);
            String tmp = childElement.attributeValue("locID");
            if ("s0091".equals(tmp)) {
                row = ValueParser.parseInt(childElement.attributeValue("\u7cfb\u5217"), 1) - 1;
                col = ValueParser.parseInt(childElement.attributeValue("\u70b9"), 1) - 1;
                readDataLabels(childElement, 327680, (row << 16) + col);
            }
        }
    }
    /**
     * 图例
     */
    private void readLegend(Element legendElement) {
        // Bit 4 marks the legend as present even when it is hidden below.
        chartFlags |= 4;
        // Boolean.parseBoolean gives false for a null attribute or any text other than true in any
        // case, so an absent attribute hides the legend.
        boolean visible = Boolean.parseBoolean(legendElement.attributeValue("\u662f\u5426\u663e\u793a\u56fe\u4f8b"));
        int flag = ChartAttrUtil.readIntAttrStoredFlag(book, chartId, 393216, -192);
        if (!visible) {
            // Hiding keeps only bits 1 to 3 of the stored flag: 0x7 becomes 0x6 and 0x13 becomes
            // 0x2.
            ChartAttrUtil.setIntAttrSimple(book, chartId, 393216, -192, flag & 0xE);
        }
        // 线条、文本
        readLineFormat(XmlBuilder.findChild(legendElement, "s0057"),
                393216, -1, 27);
        readTextAttributes(XmlBuilder.findChild(legendElement, "s0059"),
                393216, -1, 10);
    }
    /**
     * 坐标轴位置
     */
    private void readLegendPosition(Element legendPosElement) {
        List<Element> dataElements = legendPosElement.elements();
        String position, tmp;
        int index;
        int size = (dataElements == null ? 0 : dataElements.size());
        for (int i = 0; i < size; i++) {
            Element childElement = dataElements.get(i);
            tmp = childElement.attributeValue("locID");
            if ("s0093".equals(tmp)) {
                position = childElement.attributeValue("\u4f4d\u7f6e");
                // POSITIONS entry 0 selects axis index 0 and entry 1 index 1, case ignored; any
                // other text, including a null position, skips the child.
                index = 1;
                if (ExportConstants.POSITIONS[0].equalsIgnoreCase(position)) {
                    index = 0;
                } else if (!ExportConstants.POSITIONS[1].equalsIgnoreCase(position)) {
                    continue;
                }
                // Reads the current word at -190 and ORs in 0x02, keeping what readAxis stored;
                // since readAxis writes -190 whole, this bit survives only when the matching axis
                // element came earlier in the document.
                int value = ChartAttrUtil.readIntAttrNoStore(this.book, this.chartId,
                        131072, index, -190, true);
                value |= 0X0002;
                ChartAttrUtil.setIntAttrWithDefaults(book, chartId,
                        131072, index, -190, value);
                // The s0093 element itself carries the line attributes, read into attribute 71 of
                // that axis.
                readLineFormat(childElement, 131072, index, 71);
            }
        }
    }
    /**
     * 图表标题
     */
    private void readTitle(Element titleElement) {
        // Bit 8 marks the chart as having a title.
        chartFlags |= 8;
        String value = titleElement.attributeValue("\u4f4d\u7f6e");
        if (value != null) {
            int flag;
            boolean condition;
            // Exact, case-sensitive matches: TITLE_POSITIONS 0 gives 1, 1 gives 3, 2 gives 2, 3
            // gives 5 and any other text 4; only the first two also reset 16225 to 0. A null
            // position stores neither.
            if (value.equals(ExportConstants.TITLE_POSITIONS[0])) {
                flag = 1;
                condition = true;
            } else if (value.equals(ExportConstants.TITLE_POSITIONS[1])) {
                flag = 3;
                condition = true;
            } else if (value.equals(ExportConstants.TITLE_POSITIONS[2])) {
                flag = 2;
                condition = false;
            } else {
                flag = value.equals(ExportConstants.TITLE_POSITIONS[3]) ? 5 : 4;
                condition = false;
            }
            ChartAttrUtil.setOthersInt(book, chartId, 458752, 16220, flag);
            if (condition) {
                ChartAttrUtil.setOthersInt(book, chartId, 458752, 16225, 0);
            }
        }
        // 位置
        float horScale, verScale, width, height;

        value = titleElement.attributeValue("x\u5750\u6807");
        String y = titleElement.attributeValue("y\u5750\u6807");
        String w = titleElement.attributeValue("\u5bbd\u5ea6");
        String h = titleElement.attributeValue("\u9ad8\u5ea6");
        // Fractions are computed as in readLayout, but each must lie in [0, 1) and the rectangle
        // is not checked against the chart edge; when width or height is absent or out of range
        // (parse failure gives -1), only x and y are stored. Example: x 180 on a chart 360 wide
        // stores 0.5.
        if (value != null && y != null) {
            horScale = ValueParser.parseFloat(value, -1F) * owner.scaleFactor / chartWidth;
            verScale = ValueParser.parseFloat(y, -1F) * owner.scaleFactor / chartHeight;
            width = ValueParser.parseFloat(w, -1F) * owner.scaleFactor / chartWidth;
            height = ValueParser.parseFloat(h, -1F) * owner.scaleFactor / chartHeight;
            if (horScale >= 0 && verScale >= 0 && horScale < 1 && verScale < 1
                    && width >= 0 && height >= 0 && width < 1 && height < 1) {
                ChartAttrUtil.setFloatAttrDefault(book, chartId, 458752, 16221, horScale);
                ChartAttrUtil.setFloatAttrDefault(book, chartId, 458752, 16222, verScale);
                ChartAttrUtil.setFloatAttrDefault(book, chartId, 458752, 16223, width);
                ChartAttrUtil.setFloatAttrDefault(book, chartId, 458752, 16224, height);

            } else if (horScale >= 0 && verScale >= 0 && horScale < 1 && verScale < 1) {
                ChartAttrUtil.setFloatAttrDefault(book, chartId, 458752, 16221, horScale);
                ChartAttrUtil.setFloatAttrDefault(book, chartId, 458752, 16222, verScale);
            }
        }
        // 子元素：线条填充(s0057)、阴影(s0058)、文本属性(s0059)以及系列文本(s0084)
        List<Element> dataElements = titleElement.elements();
        String tmp;
        int hasFill = 0;

        int size = (dataElements == null ? 0 : dataElements.size());
        // A title without children returns here, so it gets no default fill below.
        if (size == 0) {
            return;
        }

        for (int i = 0; i < size; i++) {
            Element childElement = dataElements.get(i);
            tmp = childElement.attributeValue("locID");
            if ("s0057".equals(tmp)) {
                // A shadowed title line stores 15 at -185.
                if (readLineFormat(childElement, 458752, -1, 27) == 1) {
                    ChartAttrUtil.setIntAttrSimple(book, chartId, 458752, -185, 15);
                }

            } else if ("s0058".equals(tmp)) {
                readFill(childElement, 458752, -1, 19);
                hasFill = 1;

            } else if ("s0059".equals(tmp)) {
                readTextAttributes(childElement, 458752, -1, 10);

            } else if ("s0084".equals(tmp)) {
                // The series number of s0084 is used one-based as parsed, fallback 1, as the index
                // under mask 524288, whereas the data label readers subtract one.
                int index = ValueParser.parseInt(childElement.attributeValue("\u7cfb\u5217"), 1);
                readTextAttributes(XmlBuilder.findChild(childElement, "s0059"), 524288, index, 10);
            }
        }
        // hasFill stays 0 unless an s0058 child was seen; then the fill built by
        // buildSharedAttrOf(book, 1, 16777215) is stored at 19.
        if (hasFill == 0) {// 默认为透明
            int index = ChartDataUtils.buildSharedAttrOf(book, 1, 16777215);
            ChartAttrUtil.setIntAttrSimple(book, chartId, 458752, 19, index);
        }
    }

    /**
     * 数据标签格式
     */
    private void readDataLabels(Element childElement, int objectMask, int index) {
        int flagLocId, lineLocId, fillLocId;
        // Mask 655360 comes from readSeriesFormats and selects ids -182, 72 and 66 for the flag,
        // line and fill; any other mask, here 327680 from readDataPoints, selects -178, 74 and 68.
        if (objectMask == 655360) {
            flagLocId = -182;
            lineLocId = 72;
            fillLocId = 66;

        } else {
            flagLocId = -178;
            lineLocId = 74;
            fillLocId = 68;
        }

        List<Element> dataElements = childElement.elements();
        Element subElement;

        String value, categoryName, seriesName, tmp;
        int size = (dataElements == null ? 0 : dataElements.size());
        // Only an exact match with BOOLEAN_VALUES entry 1 turns a label part on.
        String valueName = ExportConstants.BOOLEAN_VALUES[1];
        boolean flag = false;
        int i, labelFlags;
        for (i = 0; i < size; i++) {
            subElement = dataElements.get(i);
            value = subElement.attributeValue("locID");
            if ("s0057".equals(value)) {
                if (readLineFormat(subElement, objectMask, index, lineLocId) == 1) {
                    ChartAttrUtil.setIntAttrWithDefaults(book, chartId, objectMask, index, flagLocId, 1);
                }

            } else if ("s0058".equals(value)) {
                readFill(subElement, objectMask, index, fillLocId);
                flag = true;

            } else if ("s0088".equals(value)) {
                // Label flags start at 0x40 and add 0x01, 0x02, 0x04, 0x08 and 0x20 for the five
                // part attributes in order; e.g. only the first and third on gives 0x45.
                labelFlags = 0x40;
                seriesName = subElement.attributeValue("\u7cfb\u5217\u540d");
                if (valueName.equals(seriesName)) {
                    labelFlags |= 0x01;
                }

                categoryName = subElement.attributeValue("\u7c7b\u522b\u540d");
                if (valueName.equals(categoryName)) {
                    labelFlags |= 0x02;
                }

                tmp = subElement.attributeValue("\u6570\u503c");
                if (valueName.equals(tmp)) {
                    labelFlags |= 0x04;
                }

                tmp = subElement.attributeValue("\u767e\u5206\u6570");
                if (valueName.equals(tmp)) {
                    labelFlags |= 0x08;
                }

                tmp = subElement.attributeValue("\u56fe\u4f8b\u6807\u5fd7");
                if (valueName.equals(tmp)) {
                    labelFlags |= 0x20;
                }

                tmp = subElement.attributeValue("\u5206\u9694\u7b26");
                if (tmp != null) {
                    // The separator is an index into DELIMITERS, fallback -1; the string at that
                    // index is stored at (31, 125), while a negative, non-numeric or too large
                    // index stores nothing.
                    int delimiterValue = NumberUtil2.parseInt(tmp, -1);
                    if (delimiterValue >= 0 && delimiterValue < ExportConstants.DELIMITERS.length) {
                        tmp = ExportConstants.DELIMITERS[delimiterValue];
                        ChartAttrUtil.setStringAttrFull(book, chartId, objectMask, index,
                                31, 125, tmp);
                    }
                }

                // Stored once per s0088 child, after the separator.
                ChartAttrUtil.setIntAttrStored(book, chartId, objectMask, index,
                        31, -134, labelFlags);
            }
        }
        // Without an s0058 child the label fill gets the same default shared attribute as a title
        // without fill.
        if (!flag) {
            int locType = ChartDataUtils.buildSharedAttrOf(book, 1, 16777215);
            ChartAttrUtil.setIntAttrWithDefaults(book, chartId, objectMask, index, fillLocId, locType);
        }
    }
    /**
     * 各系列格式，返回每个元素对应的系列索引
     */
    private int[] readSeriesFormats(Element rootElement) {
        // The returned array has one slot per child in child order; s0087 children fill their slot
        // with the zero-based series number and other children leave 0. readSeries pairs these
        // slots with its own children by position.
        List<Element> dataElements = rootElement.elements();
        Element subElement;
        String tmp;

        int size = dataElements == null ? 0 : dataElements.size();
        int[] ret  = new int[size];
        for (int i = 0; i < size; i++) {
            subElement = dataElements.get(i);
            tmp = subElement.attributeValue("locID");
            if ("s0087".equals(tmp)) {
                int seriesRow = ValueParser.parseInt(subElement.attributeValue("\u7cfb\u5217"), 1) - 1;
                // Stores the child's position i at 16244 for that series, then reads its label
                // formats under mask 655360.
                ChartAttrUtil.setIntAttrNoLog(book, chartId,
                        655360, seriesRow, 16244, i);
                readDataLabels(subElement, 655360, seriesRow);
                ret[i] = seriesRow;
            }
        }
        return ret;
    }
    /**
     * 坐标轴标题
     */
    private void readAxisTitles(Element propertiesElement) {
        // Only s0097 children are used. POSITIONS entries 0, 1 and 2, case ignored, map to indexes
        // 1, 2 and 0 under mask 786432; an unknown position or an empty name skips the child.
        List<Element> dataElements = propertiesElement.elements();
        Element quantityElement;
        String location, value;
        int dimension, maxQuantity, i;
        maxQuantity = (dataElements == null ? 0 : dataElements.size());

        for (i = 0; i < maxQuantity; i++) {
            quantityElement = dataElements.get(i);
            if ("s0097".equals(quantityElement.attributeValue("locID"))) {
                // 方位
                location = quantityElement.attributeValue("\u4f4d\u7f6e");
                if (ExportConstants.POSITIONS[0].equalsIgnoreCase(location)) {
                    dimension = 1;

                } else if (ExportConstants.POSITIONS[1].equalsIgnoreCase(location)) {
                    dimension = 2;

                } else if (ExportConstants.POSITIONS[2].equalsIgnoreCase(location)) {
                    dimension = 0;

                } else {
                    continue;
                }
                // 名称
                value = quantityElement.attributeValue("\u540d\u79f0");
                if (value == null || value.length() == 0) {
                    continue;
                }
                // The name gets a trailing newline before it is wrapped in a Text object.
                value += "\n";

                // 坐标
                String posX = quantityElement.attributeValue("x\u5750\u6807");
                if (posX != null && posX.length() > 0) {
                    // Float.parseFloat throws on non-numeric text and nothing here catches it; a
                    // valid x becomes a fraction of chartWidth, e.g. 90 on a chart 360 wide gives
                    // 0.25.
                    ChartAttrUtil.setFloatAttrNoLog(book, this.chartId,
                            786432, dimension, 16215, Float.parseFloat(posX) * owner.scaleFactor / chartWidth);
                }
                String posY = quantityElement.attributeValue("y\u5750\u6807");
                if (posY != null && posY.length() > 0) {
                    ChartAttrUtil.setFloatAttrNoLog(book, chartId,
                            786432, dimension, 16216, Float.parseFloat(posY) * owner.scaleFactor / chartHeight);
                }
                // 线条填充
                Element fillStyle = XmlBuilder.findChild(quantityElement, "s0057");
                // The shape word stored at -187 is 14 when the title line has a shadow and 10
                // otherwise.
                int shapeFlag = readLineFormat(fillStyle, 786432, dimension, 27) == 1 ? 14 : 10;
                // 阴影
                Element shadowElement = XmlBuilder.findChild(quantityElement, "s0058");
                // readFill stores nothing for a null s0058, so no fill is written then.
                readFill(shadowElement, 786432, dimension, 19);
                // 文本属性
                Element fontElement = XmlBuilder.findChild(quantityElement, "s0059");
                readTextAttributes(fontElement, 786432, dimension, 10);
                // Reading attribute 10 back after readTextAttributes shows whether a text style
                // was stored; -1 means none, and then defaultValue is stored instead, so the Text
                // object below is always built with the final id.
                int textAttr = ChartAttrUtil.readIntAttrStored(book, chartId,
                        786432, dimension, 10);
                readTextLayout(XmlBuilder.findChild(quantityElement, "s0020"), 786432, dimension, 26);
                // 未设置文本属性时使用默认样式
                if (textAttr == -1) {
                    textAttr = defaultValue;
                    ChartAttrUtil.setIntAttrWithDefaults(book, chartId,
                            786432, dimension, 10, textAttr);
                }

                // 设置文本
                Text text = new Text(textAttr, value.toCharArray(), book);
                // Stores the title text as the object at this index; readChart later checks index
                // 0 of this mask.
                ChartDataUtils.setObjectAt(book, chartId,
                        786432, dimension, text);
                ChartAttrUtil.setIntAttrWithDefaults(book, chartId,
                        786432, dimension, -187, shapeFlag);
            }
        }
    }

    /**
     * 文本方向、对齐及旋转
     */
    private void readTextLayout(Element textElement, int objectMask, int index, int attrId) {
        // A null element stores nothing.
        if (textElement == null) {
            return;
        }
        List<Element> evtDataElements = textElement.elements();
        Element eventDataElement;

        int size, i, vertical, angle, direction, alignment, scale, horizontal;
        String tmp;

        size = evtDataElements == null ? 0 : evtDataElements.size();
        // Defaults are horizontal 1, scale 100 and zero for vertical, angle, direction and
        // alignment; buildLegendAttr packs all six whatever children are present.
        vertical = 0;
        angle = 0;
        direction = 0;
        alignment = 0;
        scale = 100;
        horizontal = 1;

        for (i = 0; i < size; i++) {
            eventDataElement = evtDataElements.get(i);
            tmp = eventDataElement.attributeValue("locID");
            // TEXT_ORIENTATIONS entry 0 keeps horizontal text; any other text sets vertical 1 and
            // horizontal 0; null text changes nothing.
            if ("s0118".equals(tmp)) {
                String text = eventDataElement.getText();
                if (text != null) {
                    if (text.equals(ExportConstants.TEXT_ORIENTATIONS[0])) {
                        horizontal = 1;
                    } else {
                        horizontal = 0;
                        vertical = 1;
                    }
                }

            } else if (!"s0119".equals(tmp)) {
                if ("s0081".equals(tmp)) {
                    int value = ValueParser.parseInt(eventDataElement.getText(), 100);
                    // A scale outside 0 to 1000, or text that does not parse, falls back to 100.
                    scale = value >= 0 && value <= 1000 ? value : 100;

                } else if ("s0115".equals(tmp)) {
                    String text = eventDataElement.getText();
                    int found = ValueParser.indexOf(ExportConstants.TEXT_DIRECTIONS, text);
                    // An unknown direction or alignment keeps the previous value instead of
                    // storing -1.
                    if (found != -1) {
                        direction = found;
                    }
                } else if ("s0116".equals(tmp)) {
                    String text = eventDataElement.getText();
                    int found = ValueParser.indexOf(ExportConstants.TEXT_ALIGNMENTS, text);
                    if (found != -1) {
                        alignment = found;
                    }

                } else if ("s0118".equals(tmp)) {
                    String text = eventDataElement.getText();
                    if (ValueParser.indexOf(ExportConstants.TEXT_ORIENTATIONS, text) == 3) {
                        vertical = 1;
                    }
                }

            } else {
                // 旋转角度
                String text = eventDataElement.getText();
                // An angle within -90 to 90 turns horizontal off and is kept; anything outside
                // resets the angle to 0 and horizontal to 1. Children apply in document order, so
                // s0119 45 after a vertical s0118 gives vertical 1, horizontal 0, angle 45.
                if (text != null && text.length() > 0) {
                    angle = ValueParser.parseInt(text, 0);
                    if (angle <= 90 && angle >= -90) {
                        horizontal = 0;
                    } else {
                        angle = 0;
                        horizontal = 1;
                    }
                }
            }
        }
        int ret = ChartDataUtils.buildLegendAttr(this.book, horizontal, scale,
                vertical, angle, direction, alignment);
        // Index -1 addresses the object itself and any other index an entry of it, as in the other
        // readers.
        if (index == -1) {
            ChartAttrUtil.setIntAttrSimple(this.book, this.chartId, objectMask, attrId, ret);

        } else {
            ChartAttrUtil.setIntAttrWithDefaults(this.book, this.chartId, objectMask, index, attrId, ret);
        }
    }
    /**
     * 图表大小及位置
     */
    private void readChartBounds(int chartType, Element chartElement) {
        // Width and height fall back to 360 and 240 before scaling; these scaled values are what
        // every later fraction divides by.
        this.chartWidth = ValueParser.parseFloat(chartElement.attributeValue("\u5bbd\u5ea6"), 360f) * owner.scaleFactor;
        this.chartHeight = ValueParser.parseFloat(chartElement.attributeValue("\u9ad8\u5ea6"), 240f) * owner.scaleFactor;
        int horSize = -1, verSize;
        if (chartType == 0) {
            // Type 0 anchors the shape at row 0, column 0 with x and y as offsets, sizes it to the
            // scaled chart and adds it to the sheet's shape model; both size attributes 16197 and
            // 16198 get -1. chartShape must come from createChart.
            float x = ValueParser.parseFloat(chartElement.attributeValue("x\u5750\u6807"), 0f) * owner.scaleFactor;
            float y = ValueParser.parseFloat(chartElement.attributeValue("y\u5750\u6807"), 0f) * owner.scaleFactor;
            String cellPosition = chartElement.attributeValue("\u968f\u52a8\u65b9\u5f0f");
            // A cell position not in CELL_POSITIONS falls back to 0.
            int temp = ValueParser.indexOf(ExportConstants.CELL_POSITIONS, cellPosition);
            if (temp == -1) {
                temp = 0;
            }
            this.chartShape.setCellPosition(temp);
            FcShapeLayout.applyDefaultStyle(this.chartShape);
            // 设置起始位置
            this.chartShape.setStartRow(0);
            this.chartShape.setStartColumn(0);
            // 设置起始位置比例
            this.chartShape.setStartCellHorScale(x);
            this.chartShape.setStartCellVerScale(y);
            // 设置宽高
            this.chartShape.setSize(this.chartWidth, this.chartHeight);
            SSShapeObjectManager shapeManager = (SSShapeObjectManager)sheet.getShapeModel();
            shapeManager.addObjectWithEdit(this.chartShape, false);
            ChartAttrUtil.setOthersInt(this.book, chartId,
                    196608, 16197, -1);
            ChartAttrUtil.setOthersInt(this.book, chartId,
                    196608, 16198, -1);

        } else if (chartType == 1) { // 独立工作表
            String posMode = chartElement.attributeValue("\u968f\u52a8\u65b9\u5f0f");
            int temp = ValueParser.indexOf(ExportConstants.CELL_POSITIONS, posMode);
            // For type 1, CELL_POSITIONS index 0 sets chartFlags bit 2 and stores -1 for both
            // sizes; any other value, including not found, stores each size as a truncated count
            // of Units.sizeUnit. Type 2 only gets its width and height.
            if (temp == 0) {
                chartFlags |= 2;
                verSize = -1;

            } else {
                horSize = (int)(chartWidth / Units.sizeUnit);
                verSize = (int)(chartHeight / Units.sizeUnit);
            }
            ChartAttrUtil.setOthersInt(book, chartId,
                    196608, 16197, horSize);
            ChartAttrUtil.setOthersInt(book, chartId,
                    196608, 16198, verSize);
        }
    }

    /**
     * 颜色（g0034）或形状属性填充
     */
    private void readFill(Element element, int objectMask, int index, int attrId) {
        int locValue;
        // Results go out through attributes only: locValue is the shared attribute id and
        // shadowFlag the value stored at -210 beside it; a null element leaves locValue -1, so
        // nothing is stored.
        int shadowFlag = 2;
        if (element == null) {
            shadowFlag = 1;
            locValue = -1;
        } else {
            Element tmpElement = XmlBuilder.findChild(element, "g0034");
            if (tmpElement != null) {
                String colorValue = tmpElement.getText();
                // auto, case ignored, stores only (attrId, -210) = 0 and only for mask 786432,
                // then returns before the general store below.
                if ("auto".equalsIgnoreCase(colorValue)) {
                    if (objectMask == 786432) {
                        ChartAttrUtil.setIntAttrStored(book, chartId, objectMask, index, attrId, -210, 0);
                    }
                    return;
                }
                // An explicit color becomes a shared attribute of kind 2 built from its RGB value.
                locValue = ChartDataUtils.buildSharedAttrOf(book, 2, ValueParser.parseColor(colorValue).getRGB());
            } else {
                // Without a g0034 child the element is read as shape attributes into
                // sharedAttrLib, using the owner's loader or, when the owner has none, a new
                // loader on book.
                ShapeXmlLoader loader = owner.shapeLoader;
                if (loader == null) {
                    loader = new ShapeXmlLoader(0, book, null);
                    owner.getShapeAttributes().setSharedAttrLib(book.getParent().getSharedAttrLib());
                }
                locValue = loader.loadAttributes(element, null, sharedAttrLib, 268435479, 0);
            }
        }
        // Index -1 stores the object's own attribute and row; any other index stores the entry at
        // that index.
        if (locValue != -1) {
            if (index == -1) {
                ChartAttrUtil.setIntAttrSimple(this.book, this.chartId, objectMask, attrId, locValue);
                ChartAttrUtil.setIntAttrRow(this.book, this.chartId, objectMask, attrId, -210, shadowFlag);

            } else {
                ChartAttrUtil.setIntAttrWithDefaults(this.book, this.chartId, objectMask, index, attrId, locValue);
                ChartAttrUtil.setIntAttrStored(this.book, this.chartId, objectMask, index, attrId, -210, shadowFlag);
            }
        }
    }

    /**
     * 文本属性
     */
    private void readTextAttributes(Element textElement, int objectMask, int index, int attrId) {
        // Each child sets one field of a TextAttribute2 together with its set-flag, so only fields
        // present in the XML are stored; later children overwrite earlier ones, e.g. a t0093 color
        // after t0088 replaces its font color.
        if (textElement == null) {
            return;
        }
        TextAttribute2 attrs = new TextAttribute2();
        List<Element> dataElements = textElement.elements();
        int flag, i, size;
        String tmp, fontFamily, colorValue;
        Element evtDataElement, subElement;
        size = dataElements.size();
        flag = 0;
        float fontSize;
        for (i = 0; i < size; i++) {
            evtDataElement = dataElements.get(i);
            tmp = evtDataElement.attributeValue("locID");
            if ("t0088".equals(tmp)) {
                // 西文字体引用
                fontFamily = owner.resolveFontName(evtDataElement.attributeValue("\u897f\u6587\u5b57\u4f53\u5f15\u7528"), 0);
                if (fontFamily != null && fontFamily.length() > 0) {
                    attrs.setLatinFontName(fontFamily);
                    attrs.setLatinFontNameSet(true);
                }
                // 中文字体引用
                fontFamily = owner.resolveFontName(evtDataElement.attributeValue("\u4e2d\u6587\u5b57\u4f53\u5f15\u7528"), 1);
                if (fontFamily != null && fontFamily.length() > 0) {
                    attrs.setEastAsianFontName(fontFamily);
                    attrs.setEastAsianFontNameSet(true);
                }

                fontSize = ValueParser.parseFloat(evtDataElement.attributeValue("\u5b57\u53f7"), -1.0F);
                // Sizes below 0.5, or text that does not parse (fallback -1), are ignored.
                if (fontSize >= 0.5) {
                    attrs.setFontSize(fontSize);
                    attrs.setFontSizeSet(true);
                }
                // 字体色
                colorValue = evtDataElement.attributeValue("\u989c\u8272");
                if (colorValue != null && !"auto".equals(colorValue)) {
                    attrs.setFontColor(ValueParser.parseColor(colorValue));
                    attrs.setFontColorSet(true);
                }

            } else if ("t0089".equals(tmp)) {
                if (!ValueParser.parseBoolean(evtDataElement.attributeValue("\u503c"))) {
                    continue;
                }
                // The two boolean children add 1 and 2 to flag, so both on gives font style 3;
                // when neither is on flag stays 0 and no style is stored.
                flag++;
                flag = (byte) flag;

            } else if ("t0090".equals(tmp)) {
                if (!ValueParser.parseBoolean(evtDataElement.attributeValue("\u503c"))) {
                    continue;
                }
                flag += 2;
                flag = (byte) flag;

            } else if ("t0094".equals(tmp)) {// 上标/下标
                int locType = ValueParser.indexOf(
                        ExportConstants.SCRIPT_TYPES,
                        evtDataElement.attributeValue("\u7c7b\u578b"));
                // SCRIPT_TYPES index 1 sets superscript and 2 subscript; 0 or not found sets
                // nothing.
                if (locType == 1) {
                    attrs.setSuperscript((byte) 2);
                    attrs.setSuperscriptSet(true);
                } else if (locType == 2) {
                    attrs.setSubscript((byte) 2);
                    attrs.setSubscriptSet(true);
                }
            } else if ("t0095".equals(tmp)) {// 下划线类型
                int linetype = ValueParser.parseUnderlineType(
                        evtDataElement.attributeValue("\u7ebf\u578b"),
                        evtDataElement.attributeValue("\u865a\u5b9e"));
                // When this boolean is on the underline type becomes 1 whatever parseUnderlineType
                // returned; a negative type leaves the underline and its color unset.
                if (ValueParser.parseBoolean(evtDataElement.attributeValue("\u5b57\u4e0b\u5212\u7ebf"))) {
                    linetype = 1;
                }
                if (linetype >= 0) {
                    attrs.setUnderlineType(linetype);
                    attrs.setUnderlineTypeSet(true);
                    colorValue = evtDataElement.attributeValue("\u989c\u8272");
                    if (colorValue != null && !"auto".equals(colorValue)) {
                        attrs.setUnderlineColor(ValueParser.parseColor(colorValue));
                        attrs.setUnderlineColorSet(true);
                    }
                }
            } else if ("t0099".equals(tmp)) {
                int locType = ValueParser.indexOf(ExportConstants.EFFECT_TYPES, evtDataElement.attributeValue("\u7c7b\u578b"));
                // EFFECT_TYPES index 0 gives shadow and 1 outline; STRIKE_TYPES and TEXT_EFFECTS
                // below follow the same index-to-field pattern, other indexes setting nothing.
                if (locType == 0) {
                    attrs.setShadow((byte) 2);
                    attrs.setShadowSet(true);

                } else if (locType == 1) {
                    attrs.setOutline((byte) 2);
                    attrs.setOutlineSet(true);
                }
            } else if ("t0100".equals(tmp)) {
                if (ValueParser.parseBoolean(evtDataElement.attributeValue("\u503c"))) {
                    attrs.setHidden((byte) 2);
                    attrs.setHiddenSet(true);
                }
            } else if ("t0101".equals(tmp)) {
                int locType = ValueParser.indexOf(ExportConstants.STRIKE_TYPES, evtDataElement.attributeValue("\u7c7b\u578b"));
                if (locType == 1) {
                    attrs.setStrikethrough((byte) 2);
                    attrs.setStrikethroughSet(true);
                } else if (locType == 2) {
                    attrs.setDoubleStrikethrough((byte) 2);
                    attrs.setDoubleStrikethroughSet(true);
                }
            } else if ("t0205".equals(tmp)) {
                int levelType = ValueParser.indexOf(ExportConstants.TEXT_EFFECTS, evtDataElement.attributeValue("\u503c"));
                if (levelType == 0) {
                    attrs.setEmboss((byte) 2);
                    attrs.setEmbossSet(true);

                } else if (levelType == 1) {
                    attrs.setEngrave((byte) 2);
                    attrs.setEngraveSet(true);
                }
            } else if ("t0093".equals(tmp)) {// 文本颜色
                List<Element> colorElements = evtDataElement.elements();
                int colorCount = colorElements.size();
                for (int j = 0; j < colorCount; j++) {
                    subElement = colorElements.get(j);
                    if ("g0034".equals(subElement.attributeValue("locID"))) {
                        colorValue = subElement.getText();
                        if (HtmlUtils.isNotEmpty(colorValue) && !"auto".equals(colorValue)) {
                            attrs.setFontColor(ValueParser.parseColor(colorValue));
                            attrs.setFontColorSet(true);
                        }
                    }
                }
            }
        }
        if (flag != 0) {
            attrs.setFontStyle((byte)flag);
            attrs.setFontStyleSet(true);
        }
        // getAttrID turns the collected fields into an id in sharedAttrLib; a negative id stores
        // nothing and leaves attribute attrId as it was.
        flag = AttributeUtil.getAttrID(attrs, sharedAttrLib);
        if (flag >= 0) {
            if (index == -1) {
                ChartAttrUtil.setIntAttrSimple(book, chartId, objectMask, attrId, flag);

            } else {
                ChartAttrUtil.setIntAttrWithDefaults(book, chartId, objectMask, index, attrId, flag);
            }
        }
    }

    /**
     * 线条填充，返回 1 表示有阴影，否则为 0
     */
    private int readLineFormat(Element lineElement, int objectMask, int index, int attrId) {
        // mode 0 means no line attribute is stored, 1 a line of type none, 2 a drawn line.
        int mode = 0;
        if (lineElement == null) {
            // For a null element only the -155 row flag is set: 0 for index -1, and for an indexed
            // entry 1 under mask 786432 and 0 under other masks; the shadow result is 0.
            if (index == -1) {
                ChartAttrUtil.setIntAttrRow(book, chartId, objectMask, attrId, -155, 0);

            } else {
                int flag = objectMask == 786432 ? 1 : 0;
                ChartAttrUtil.setIntAttrStored(book, chartId, objectMask, index, attrId, -155, flag);
            }
            return 0;
        }
        // Integer.MAX_VALUE stays as the color when no color or auto (case ignored) is given and
        // is passed to buildAxisAttr as is.
        int locColor = Integer.MAX_VALUE;
        String type = lineElement.attributeValue("\u7ebf\u578b");
        int locType, width;
        if (type != null && type.length() > 0) {
            if (type.equals("none")) {
                locType = 0;
                width = 1;
                mode = 1;
            } else {
                locType = parseLineStyle(lineElement.attributeValue("\u865a\u5b9e"));
                String w = lineElement.attributeValue("\u5bbd\u5ea6");
                if (w != null && w.length() != 0) {
                    width = ValueParser.parseInt(w, 1);
                    // A width outside 1 to 4 becomes 2; an absent width, or text that does not
                    // parse (fallback 1), gives 1.
                    if (width < 1 || width > 4) {
                        width = 2;
                    }
                } else {
                    width = 1;
                }
                // 颜色
                String lineColor = lineElement.attributeValue("\u989c\u8272");
                if (lineColor != null && lineColor.length() != 0 && !"auto".equalsIgnoreCase(lineColor)) {
                    locColor = ValueParser.parseColor(lineColor).getRGB();
                }
                mode = 2;
            }
        } else {
            // Without a type attribute mode stays 0, so no line attribute is stored, but the
            // shadow flag is still read and returned.
            locType = 0;
            width = 1;
        }
        String s_flag = lineElement.attributeValue("\u9634\u5f71");
        // Returns 1 only for an exact match with BOOLEAN_VALUES entry 1; callers use it to set
        // their own shadow word.
        int drawShadow = ExportConstants.BOOLEAN_VALUES[1].equals(s_flag) ? 1 : 0;
        // 设置属性
        if (mode != 0) {
            int flag = ChartDataUtils.buildAxisAttr(book,
                    mode, locType, width, locColor);
            if (index == -1) {
                ChartAttrUtil.setIntAttrSimple(book, chartId, objectMask, attrId, flag);
            } else {
                ChartAttrUtil.setIntAttrWithDefaults(book, chartId, objectMask, index, attrId, flag);
            }
        }
        return drawShadow;
    }

    protected void readChart(Element chartRoot, Worksheet chartSheet, int chartType, int[] embeddedSheetIds) {
        // Order matters: createChart sets book and chartId, readChartBounds needs the shape from
        // createChart and sets chartWidth and chartHeight for the child readers, and defaultValue
        // must exist before any s0096 titles.
        this.sheet = chartSheet;
        createChart(chartType, embeddedSheetIds);
        readChartBounds(chartType, chartRoot);
        // 默认文本样式
        defaultValue = ChartAttrUtil.getDefaultStyleId(this.book);
        // 开始读取子元素
        Element rootChild;
        List<Element> dataElements = chartRoot.elements();
        String tmp;
        int rootDataMax = (dataElements == null ? 0 : dataElements.size());

        int[] oldSeriesIds = null;
        // Children are handled in document order; oldSeriesIds carries the s0086 result to a later
        // s0094, and unknown locIDs are skipped.
        for (int i = 0; i < rootDataMax; i++) {
            rootChild = dataElements.get(i);
            tmp = rootChild.attributeValue("locID");
            if ("s0056".equals(tmp)) {
                readAxisOptions(rootChild);
                int layerShowIndex = ChartAttrUtil.readIntAttrStoredBool(
                        book, chartId, 196608, 10, false);
                // The chart-area text style replaces the default style for later axis titles only
                // when attribute 10 reads neither -1 nor Integer.MAX_VALUE.
                if(layerShowIndex != -1 && layerShowIndex != Integer.MAX_VALUE){
                    defaultValue = layerShowIndex;
                }

            } else if ("s0060".equals(tmp)) {
                readLayout(rootChild);

            } else if ("s0061".equals(tmp)) {
                readAxis(rootChild, 0);

            } else if ("s0082".equals(tmp)) {
                readAxis(rootChild, 1);

            } else if ("s0083".equals(tmp)) {
                readTitle(rootChild);

            } else if ("s0085".equals(tmp)) {
                readLegend(rootChild);

            } else if ("s0086".equals(tmp)) {
                oldSeriesIds = readSeriesFormats(rootChild);

            } else if ("s0090".equals(tmp)) {
                readDataPoints(rootChild);

            } else if ("s0092".equals(tmp)) {
                readLegendPosition(rootChild);

            } else if ("s0094".equals(tmp)) {
                readSeries(rootChild, oldSeriesIds);

            } else if ("s0096".equals(tmp)) {
                readAxisTitles(rootChild);
            }
        }

        // Bit 0x100 comes from the series layout; all bits set by the readers above are in
        // chartFlags before it is stored once.
        if(SeriesRangeBuilder.isSeriesLayoutRows(this.book, chartId)){
            chartFlags |= 0x100;
        }
        ChartAttrUtil.setIntAttrSimple(this.book, this.chartId, 196608,
                -197, this.chartFlags);
        // Normalization runs after the flags are stored.
        ChartDataUtils.normalizeSeriesLayout(this.book, this.chartId);

        // When s0086 had exactly one child and no axis title object exists at index 0 of mask
        // 786432, that index gets 4096 at -187.
        if(oldSeriesIds != null && oldSeriesIds.length==1
                && ChartDataUtils.getChartObjectAt(book, chartId, 786432, 0) == null){
            ChartAttrUtil.setIntAttrWithDefaults(book, chartId, 786432, 0, -187, 4096);
        }
    }
}
