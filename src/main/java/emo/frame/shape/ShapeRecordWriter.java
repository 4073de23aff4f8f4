/*
 * Writes drawing objects as nested binary records into recordStream, starting from writeAll.
 * writeHeader reserves the shape ID range and sets idCounter. writeObjects and writeObject then
 * walk the object tree, and writeShapeList appends reference records at the end. Every ID comes
 * from nextShapeId and is also stored by column number in the shared ShapeContext, so records
 * written later can find it. In mode 1 each shape also gets an object record, text and chart data
 * in stream, and cache notes where that data lies. In mode 2, free tables become one shape per
 * cell and one per border line. Call setup, setAttrSource or setSlide as the mode needs before
 * writeAll, and call reset afterwards.
 */
package emo.frame.shape;

import com.android.java.awt.Color;

import text.chars.ScaleFactors;
import app.chart.ChartObject;
import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.layout.table.view.TableView;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.font.FontUtil;
import emo.commonkit.media.Media;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.fc.chart.ChartBiffWriter;
import emo.fc.document.WriterContext;
import emo.fc.f.animation.AnimationEffectWriter;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.fc.biff.ConverterImpl;
import emo.fc.html.HtmlUtils;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.file.ole.OleObject;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import emo.interfaces.pg.SlidePreview;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfacekit.table.TableUtils;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.resource.object.format.TextureConstantsObj;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.control.TextObject;
import emo.wp.model.WPStyleManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 将图形对象写为 OfficeArt 绘图记录。
 * 工作表模式下同时写出对应的对象记录、文字和图表数据。
 */
public class ShapeRecordWriter {
    // 当前正在处理的形状的唯一标识符
    private int shapeId;
    /**
     * Worksheet of the drawing in mode 1. It is passed to prepareSheet and ChartWriter and
     * compared by name when writing range links, and its auxiliary sheet supplies the paragraph
     * rows that writeParagraphs reads.
     */
    private Worksheet sheet;
    /**
     * Passed unchanged to ShapePropertyWriter.prepareSheet and to every ChartWriter; only setup
     * assigns it.
     */
    private WriterContext context;
    // OLE 对象的显示类型
    private int oleDisplayType;
    // 对象到形状 ID 的映射
    private HashMap<ShapeObject, Integer> objectIndexMap;
    /**
     * Second output, used only in mode 1 outside chartMode. Object records, their text and their
     * chart data go here, while shape containers go to recordStream.
     */
    private RandomAccessStream stream;
    /**
     * Filled by writeObject. The key is the recordStream position just after a shape's container;
     * the value is a two-element array holding the start and the byte length of that shape's data
     * in stream.
     */
    private IntObjectMap cache;

    /**
     * Handed to ShapePropertyWriter.prepareSheet in mode 1; only setup assigns it.
     */
    Hashtable<ShapeObject, AttrHelper> objectMap;
    /**
     * Objects of type 10, in the order writeShapeProperties meets them. idTracker holds their
     * object record numbers at the same positions, so the two lists must always grow together.
     */
    private Vector<ShapeObject> groupedObjects;
    private IntList idTracker;
    /**
     * When true, writeObject writes no object records, text or charts into stream, and
     * writeObjects records each child's array position in objectIndex.
     */
    private boolean chartMode;
    /**
     * Position of the current child within its own array, passed to prepareSheet. It is only
     * updated in chartMode, and a nested group overwrites it with positions inside that group.
     */
    private int objectIndex;
    /**
     * State shared with the property and image writers: the column-number-to-shape-ID map, the
     * base shape ID, picture headers, blip IDs, shape count and the data store.
     */
    private ShapeContext modelContext;
    // 绘图记录流
    private RandomAccessStream recordStream;
    // 对象数组（ShapeObject）的直接引用
    private ShapeObject[] objects;

    // 图形 ID 分配的计数器
    private int idCounter;
    /**
     * Chooses the branches taken. Mode 1 prepares sheet output and object records, mode 2 prepares
     * slides and expands free tables, and mode 3 uses the data store and tableInfo. nextShapeId
     * also treats 103 like 3 for its ID floor.
     */
    private byte mode;
    /** The bytes of the text boxes' client text box records, written with their OBJ records, not in recordStream. */
    private int textBoxes;
    /**
     * Slide passed to prepareSlide and to writeSlideText for cell text; only setSlide assigns it.
     */
    private BasicSlide slide;
    /**
     * Supplies animationInfos, documentWriter and overlapsTable for slide and table output. Only
     * setSlide assigns it, so mode 2 output and table expansion need that call first.
     */
    private AnimationEffectWriter sheetContext;

    /**
     * Source of the picture table, sheet and font indexes and colour mapping for object records
     * and charts. writeTableShape reads cell attributes from a local of the same name instead.
     */
    private ConverterImpl attrSource;

    /**
     * Only read in modes 3 and 103: its shapeId sets the floor in nextShapeId, and in mode 3 it is
     * passed to prepareShape.
     */
    private TableInfo tableInfo;

    /**
     * Copied into every ShapePropertyWriter in writeObject, together with scaleY and alignMode.
     * alignMode starts at -1.
     */
    protected float scaleX;
    protected float scaleY;
    protected byte alignMode = -1;

    /**
     * @param mode 写出模式
     * @param modelContext 形状写出上下文
     */
    public ShapeRecordWriter(byte mode, ShapeContext modelContext) {
        // tableInfo stays null here, so nextShapeId never lifts the counter above a table's ID
        // range.
        setModeAndContext(mode, modelContext);
    }

    /**
     * @param mode 写出模式
     * @param modelContext 形状写出上下文
     * @param tableInfo 表格信息
     */
    public ShapeRecordWriter(byte mode, ShapeContext modelContext, TableInfo tableInfo) {
        // The order of these two steps does not matter, because setModeAndContext only assigns
        // mode and modelContext.
        this.tableInfo = tableInfo;
        setModeAndContext(mode, modelContext);
    }

    /**
     * Writes meta infomations of table.
     */
    private boolean writeTableShape(Table table, ShapeObject object) throws IOException {
        // Returns false if the table, book, worksheet or auxiliary sheet is missing, before
        // anything is written. The caller in writeObjects then writes the object as one ordinary
        // shape instead of expanding it.
        if (table == null || !(table instanceof Table)) {
            return false;
        }
        SpreadsheetBook book = object.getCellObjectSheet().getParent().getBook();
        int worksheetId = table.getSheetID();
        if (book == null) {
            return false;
        }
        Worksheet worksheet = book.getSheet(worksheetId);
        if (worksheet == null) {
            return false;
        }
        DoorsSheet mainSheet = worksheet.getAuxSheet();
        if (mainSheet == null) {
            return false;
        }
        // This local hides the attrSource field: every cell and sheet attribute read in this
        // method comes from the book's library set.
        CellAttrSource attrSource = book.getLibSet();
        Vector<BasicRange> mergeVector;
        if (worksheet.getMergeVector() != null) {
            // A clone of the merge list is scanned, so the worksheet's own list is left as it is.
            // A sheet with no list behaves as having no merged regions.
            mergeVector = (Vector<BasicRange>) worksheet.getMergeVector()
                    .clone();
        } else {
            mergeVector = new Vector<BasicRange>();
        }
        float x1 = object.getX();
        float y1 = object.getY();
        float x2 = object.getX2();
        float y2 = object.getY2();
        int rowCount = table.getRowCount();
        // The grid is taken as one column narrower than getColCount reports. widths, the per-row
        // column loops and the last-column tests all use this reduced count.
        int columnCount = table.getColCount() - 1;
        float heights[] = new float[rowCount];
        float widths[] = new float[columnCount];
        boolean useViewSizes = false;
        // If any row's extended attribute 16269 differs from 1, the measured sizes of the laid-out
        // table view are tried for the whole table instead of the grid sizes.
        for (int i = 0; i < rowCount; i++) {
            if (worksheet.getRowExtAttrIndex(i, 16269) != 1) {
                useViewSizes = true;
                break;
            }
        }

        TableView tView = null;
        if (useViewSizes) {
            TextObject textObject = (TextObject) object.getDataByPointer();
            // If no view is found at the table's start offset, the grid sizes are used after all.
            // If a view is found, its arrays replace both widths and heights.
            tView = TableSpanUtil.findTableView(textObject.getView(), table.getStartOffset());
            if (tView != null) {
                widths = TableSpanUtil.getColumnWidths(null, tView);
                heights = TableSpanUtil.getRowHeights(tView, null);
            } else {
                useViewSizes = false;
            }
        }
        if (!useViewSizes) {
            for (int i = 0; i < columnCount; i++) {
                widths[i] = table.getColumnWidthForGrid(i);
            }
            for (int i = 0; i < rowCount; i++) {
                heights[i] = table.getRowHeightForGrid(i);
            }
        }

        //写TABLE数据
        int start = recordStream.getMark();
        FcShapeLayout.writeRecordHeader(61443, 15, 0, recordStream);
        FcShapeLayout.writeRecordHeader(61444, 15, 0, recordStream);
        FcShapeLayout.writeRecordHeader(61449, 1, 16, recordStream);
        recordStream.skipBytes((int) (x1 * ScaleFactors.presentationScale));
        recordStream.skipBytes((int) (y1 * ScaleFactors.presentationScale));
        recordStream.skipBytes((int) (x2 * ScaleFactors.presentationScale));
        recordStream.skipBytes((int) (y2 * ScaleFactors.presentationScale));
        FcShapeLayout.writeRecordHeader(61450, 2, 8, recordStream);
        // The ID comes from the shared counter, so the cell and border shapes written below all
        // receive higher IDs, in the order they are written.
        int shape_id = nextShapeId(null);
        this.modelContext.setObjectShapeId(object.getObjectID(), shape_id);
        recordStream.skipBytes(shape_id);
        recordStream.skipBytes(513);
        FcShapeLayout.writeRecordHeader(61451, 19, 6, recordStream);
        recordStream.skipTo(127);
        recordStream.skipBytes(16777472);

        // The record length grows with the row count because one 4-byte height per row follows it:
        // 3 rows give 3 * 4 + 18 = 30.
        FcShapeLayout.writeRecordHeader(61730, 35, rowCount * 4 + 18, recordStream);
        recordStream.skipTo(927);
        // Placeholder type 21 writes 3 here; every other placeholder type writes 1.
        if (object.getPlaceHolderType() == 21)
            recordStream.skipBytes(3);
        else
            recordStream.skipBytes(1);

        recordStream.skipTo(50080);
        // The row-height list holds its size and count fields, then each row height scaled by
        // presentationScale, in row order.
        recordStream.skipBytes((rowCount * 4 + 6));// 有几行就写几个单元格数值，占的字节数
        recordStream.skipTo(rowCount);                      // 行数
        recordStream.skipTo(rowCount);
        recordStream.skipTo(4);
        for (int i = 0; i < rowCount; i++) {
            recordStream.skipBytes((int) (heights[i] * ScaleFactors.presentationScale));   // 行高
        }

        // Anchor of the whole table, written in the order y1, x1, x2, y2, which differs from the
        // order of the bounding-box record above.
        FcShapeLayout.writeRecordHeader(61456, 0, 8, recordStream);
        recordStream.skipTo((int) (y1 * ScaleFactors.presentationScale));
        recordStream.skipTo((int) (x1 * ScaleFactors.presentationScale));
        recordStream.skipTo((int) (x2 * ScaleFactors.presentationScale));
        recordStream.skipTo((int) (y2 * ScaleFactors.presentationScale));

        //写动画数据
        HashMap<Integer, AnimationInfo> animationInfos = sheetContext.animationInfos;
        // Animation data is written only when the slide context holds an entry for this object ID.
        // Its length goes to start1 + 4 and excludes the 8-byte header.
        if (animationInfos != null && animationInfos.get(object.getObjectID()) != null) {
            int start1 = recordStream.getMark();
            FcShapeLayout.writeRecordHeader(61457, 15, 0, recordStream);
            ShapePropertyWriter.writeAnimation(recordStream, sheetContext, object, sheetContext.animationInfos.get(object.getObjectID()), shape_id);
            recordStream.writeRange(start1 + 4, recordStream.getMark() - start1 - 4 * 2); //write record
        }

        // start + 12 is the length slot of the inner container header, which begins 8 bytes after
        // start. Both 8-byte headers are excluded, hence 4 * 4. The outer length at start + 4 is
        // written only at the end, after all cells and borders.
        recordStream.writeRange(start + 12, recordStream.getMark() - start - 4 * 4); //write header
        DCellAttr sheetAttr = attrSource.getCellAttr(worksheet.getAttrIndex());

        //本sheet的默认内边框
        int tbType;
        Color tbColor;
        float tbWidth;
        // The default inner lines come from the auxiliary sheet. Keys 18 to 20 give the type,
        // colour and width used for top lines, and keys 21 to 23 those used for right and left
        // lines. A missing type or type -2 means no default, with width 0 and a null colour.
        Integer gridType = (Integer) mainSheet.getCellObjectForFC(203, 18);
        if (gridType != null && gridType.intValue() != -2) {
            tbType = gridType;
            Integer gridColor = (Integer) mainSheet.getCellObjectForFC(203, 19);
            tbColor = gridColor != null ? TableUtils.toColor(gridColor.intValue()) : null;
            Float gridWidth = (Float) mainSheet.getCellObjectForFC(203, 20);
            tbWidth = gridWidth != null ? gridWidth.floatValue() : 0.0F;
        } else {
            tbType = -2;
            tbWidth = 0.0F;
            tbColor = null;
        }

        int rbType;
        Color rbColor;
        float rbWidth;
        gridType = (Integer) mainSheet.getCellObjectForFC(203, 21);
        if (gridType != null && gridType.intValue() != -2) {
            rbType = gridType;
            Integer gridColor = (Integer) mainSheet.getCellObjectForFC(203, 22);
            if (gridColor != null) {
                rbColor = TableUtils.toColor(gridColor.intValue());
            } else {
                rbColor = null;
            }
            Float gridWidth = (Float) mainSheet.getCellObjectForFC(203, 23);
            if (gridWidth != null) {
                rbWidth = gridWidth;
            } else {
                rbWidth = 0.0F;
            }
        } else {
            rbWidth = 0.0F;
            rbType = -2;
            rbColor = null;
        }

        SharedAttrLib infoAttr = object.getShareAttLib();

        // Borders are collected per cell and written only after every cell shape. All line shapes
        // therefore follow the cell shapes in the stream and take later IDs.
        ArrayList<CellBorder> lines = new ArrayList<CellBorder>();

        // Left and right default to 7200. The margin checks below compare against these two
        // constants to decide whether a margin is written at all.
        final int DEFAULT_LEFT_INDENT = 7200;
        final int DEFAULT_RIGHT_INDENT = 7200;
        final int DEFAULT_TOP_INDENT = 0;
        final int DEFAULT_BOTTOM_INDENT = 0;

        //get the cell attr from mainsheet
        int[] ints = BookmarkSupport.getCellPadding(mainSheet);

        //table cell attr,used to confired the final text area of the table,these attr is used all for the table
        DCellAttr tableAttr = book.getLibSet().getCellAttr(worksheet.getAttrIndex());

        // Table-wide margins, in left, top, right, bottom order. Each one takes the sheet cell
        // attribute's value when that flag is set and the default otherwise; a missing attribute
        // gives all defaults.
        int[] tableCellIndent = new int[4];
        if (tableAttr != null)
            if (tableAttr.hasLeftIndent)
                tableCellIndent[0] = tableAttr.leftIndent;
            else
                tableCellIndent[0] = DEFAULT_LEFT_INDENT;     // 默认左内边距
        else
            tableCellIndent[0] = DEFAULT_LEFT_INDENT;         // 空引用默认值

        if (tableAttr != null)
            if (tableAttr.hasTopIndent)
                tableCellIndent[1] = tableAttr.topIndent;
            else
                tableCellIndent[1] = DEFAULT_TOP_INDENT;      // 默认上内边距
        else
            tableCellIndent[1] = DEFAULT_TOP_INDENT;          // 空引用默认值

        if (tableAttr != null)
            if (tableAttr.hasRightIndent)
                tableCellIndent[2] = tableAttr.rightIndent;
            else
                tableCellIndent[2] = DEFAULT_RIGHT_INDENT;    // 默认右内边距
        else
            tableCellIndent[2] = DEFAULT_RIGHT_INDENT;        // 空引用默认值

        if (tableAttr != null)
            if (tableAttr.hasBottomIndent)
                tableCellIndent[3] = tableAttr.bottomIndent;
            else
                tableCellIndent[3] = DEFAULT_BOTTOM_INDENT;   // 默认下内边距
        else
            tableCellIndent[3] = DEFAULT_BOTTOM_INDENT;       // 空引用默认值

        Vector<Object> contents = null;
        // 上一行的实际列数
        int cols = 0;
        // Each row starts its cells at the left edge x1 and at the running row top y1, which grows
        // by the row height after the row. rightCol is the number of columns this row really has,
        // as BookmarkSupport reports it.
        for (int row = 0; row < rowCount; row++) {
            int rightCol = BookmarkSupport.getRowColumnEnd(row, columnCount, worksheet);
            if (row == 0)
                cols = rightCol;

            float cellX = x1;
            for (int col = 0; col < columnCount; col++) {
                CellModel cell = null;

                boolean isMerge = false;

                // 超出本行实际列数的单元格
                if (rightCol <= col) {
                    isMerge = true;
                } else {
                    cell = worksheet.getCell(row, col);
                }

                DCellAttr attr = null;
                if (cell != null) {
                    attr = attrSource.getCellAttr(cell.getAttrIndex());
                }

                //get backgroud color
                int fillIndex = 0;

                // A cell's own fill wins only when it has a fill effect; otherwise the sheet
                // attribute's fill index is used. Index 0 means no background.
                if (attr != null && attr.hasFillEffect) {
                    fillIndex = attr.fillIndex;
                } else if (sheetAttr != null)
                    fillIndex = sheetAttr.fillIndex;

                // A missing cell gets a blank attribute, so the flags read below are false and the
                // margins fall back to the table values.
                if (attr == null) {
                    attr = new DCellAttr();
                }

                boolean merge = false;
                float cellwidth = 0f;
                float cellheight = 0f;
                Object value = null;

                int colout = col;
                int rowout = row;

                BasicRange rego = null;

                //如果此列包含在合并列中
                if (attr.setMerge && attr.isMerge) {

                    // Only a region that starts in this column matches. Example, a region over
                    // rows 0 to 1 and columns 0 to 1. At row 0, column 0 the cell spans w0 + w1 by
                    // h0 + h1 and is written. At row 1, column 0 merge stays false, so cellX moves
                    // by w0 + w1 and the cell is skipped. A merged-flagged column 1 matches no
                    // region, so its width stays 0 and it is skipped without moving cellX.
                    for (int i = 0, size = mergeVector.size(); i < size; i++) {
                        BasicRange reg = mergeVector.get(i);
                        if (reg == null)
                            continue;
                        int colIndex = reg.getStartColumn();

                        if (col != colIndex) {
                            continue;
                        }

                        int startRow = reg.getStartRow();
                        int endRow = reg.getEndRow();
                        int colspan = reg.getEndColumn();
                        // rowout and colout keep the region's last row and column. The border code
                        // uses them to decide whether the merged shape draws the outer bottom and
                        // right lines.
                        rowout = endRow;
                        colout = colspan;

                        if (row == startRow) {
                            merge = true;
                            // 累加列宽（包含当前列）
                            float totalcolwidth = 0f;
                            for (int colIdx = colIndex; colIdx <= colspan; colIdx++) {
                                totalcolwidth += widths[colIdx];
                            }
                            // 累加行高
                            float totalRowHeight = 0f;
                            for (int rowIdx = startRow; rowIdx <= endRow; rowIdx++) {
                                totalRowHeight += heights[rowIdx];
                            }
                            cellwidth = totalcolwidth;
                            cellheight = totalRowHeight;
                            rego = reg;
                            break;

                        }
                        // 中间行：只累加列宽
                        if (row > startRow && row < endRow) {
                            float totalcolwidth = 0f;
                            for (int colIdx = colIndex; colIdx <= colspan; colIdx++) {
                                totalcolwidth += widths[colIdx];
                            }
                            cellwidth = totalcolwidth;
                            cellheight = 0;
                            break;
                        }
                        if (row == endRow) {
                            float totalcolwidth = 0f;
                            for (int colIdx = colIndex; colIdx <= colspan; colIdx++) {
                                totalcolwidth += widths[colIdx];
                            }
                            cellwidth = totalcolwidth;
                            cellheight = 0;
                            break;
                        }
                    }
                    if (!merge) {
                        // 合并区域中的非首行单元格只推进横坐标
                        cellX += cellwidth;
                        if (col == columnCount - 1) {
                            cellX = x1;
                        }
                        continue;
                    }
                    // Cells beyond the row's real column count get no content. Only cells inside
                    // it fetch their element, which later supplies text and bullets.
                    if (!isMerge) {
                        value = TableUtils.getCellElement(worksheet, row, col);
                    }
                } else {
                    cellwidth = widths[col];
                    cellheight = heights[row];
                    if (!isMerge) {
                        value = TableUtils.getCellElement(worksheet, row, col);
                    }
                }

                // Each cell becomes its own shape container: a shape record with a fresh ID, then
                // a property table. Its header at cellheadermark is written again once the number
                // of properties is known.
                int start2 = recordStream.getMark();
                FcShapeLayout.writeRecordHeader(61444, 15, 0, recordStream);
                FcShapeLayout.writeRecordHeader(61450, 18, 8, recordStream);
                recordStream.skipBytes(nextShapeId(null));
                recordStream.skipBytes(2562);

                int cellheadermark = recordStream.getMark();
                FcShapeLayout.writeRecordHeader(61451, 0, 0, recordStream);

                recordStream.skipTo(128);
                recordStream.skipBytes(object.getDataPointer() + row * col + 9040);

                // When extended attribute 16267 is set for the cell, the sheet-wide padding wins
                // over any per-cell or table margin.
                boolean marginEnabled = worksheet.getExtAttrIndex(row, col, 16267) != 0;
                int marginLeftTwip;
                int marginTopTwip;
                int marginRightTwip;
                int marginBottomTwip;

                if (marginEnabled) {
                    marginTopTwip = ints[0];
                    marginLeftTwip = ints[1];
                    marginBottomTwip = ints[2];
                    marginRightTwip = ints[3];
                } else {
                    if (!attr.hasLeftIndent)
                        marginLeftTwip = tableCellIndent[0]; // 默认左内边距
                    else
                        marginLeftTwip = attr.leftIndent; // 单元格自定义左内边距

                    if (!attr.hasTopIndent)
                        marginTopTwip = tableCellIndent[1]; // 默认上内边距
                    else
                        marginTopTwip = attr.topIndent; // 单元格自定义上内边距

                    if (!attr.hasRightIndent)
                        marginRightTwip = tableCellIndent[2]; // 默认右内边距
                    else
                        marginRightTwip = attr.rightIndent; // 单元格自定义右内边距

                    if (!attr.hasBottomIndent)
                        marginBottomTwip = tableCellIndent[3]; // 默认下内边距
                    else
                        marginBottomTwip = attr.bottomIndent; // 单元格自定义下内边距
                }

                // propsSetted starts at 1 for the entry written with skipTo(128) and counts each
                // optional entry written below, because the table header carries the total.
                int propsSetted = 1;
                // Margins are scaled by 12700 / 1000, so a margin of 3600 gives 45720. Left and
                // right are left out when equal to 7200, and top and bottom when equal to 3600. A
                // table top or bottom default of 0 is therefore still written, as 0.
                if (marginLeftTwip != DEFAULT_LEFT_INDENT) {
                    recordStream.skipTo(129);
                    recordStream.skipBytes((int) (marginLeftTwip * 12700.0F / 1000.0F));
                    propsSetted += 1;
                }

                if (marginTopTwip != 3600) {
                    recordStream.skipTo(130);
                    recordStream.skipBytes((int) (marginTopTwip * 12700.0F / 1000.0F));
                    propsSetted += 1;
                }

                if (marginRightTwip != DEFAULT_RIGHT_INDENT) {
                    recordStream.skipTo(131);
                    recordStream.skipBytes((int) (marginRightTwip * 12700.0F / 1000.0F));
                    propsSetted += 1;
                }

                if (marginBottomTwip != 3600) {
                    recordStream.skipTo(132);
                    recordStream.skipBytes((int) (marginBottomTwip * 12700.0F / 1000.0F));
                    propsSetted += 1;
                }
                //write text verticle aligment
                int wordVerticalAligment = 0;
                if (attr.hasVerAlign) {
                    if (attr.hasHorAlign && attr.horAlign == 1) {
                        if (attr.verAlign == 0)
                            wordVerticalAligment = 3;
                        else if (attr.verAlign == 1)
                            wordVerticalAligment = 4;
                        else if (attr.verAlign == 2)
                            wordVerticalAligment = 5;
                        else
                            wordVerticalAligment = 0;
                    } else
                        wordVerticalAligment = attr.verAlign;
                } else if (attr.hasHorAlign && attr.horAlign == 1)
                    wordVerticalAligment = 3;
                else
                    wordVerticalAligment = 0;

                if (wordVerticalAligment > 0) {
                    recordStream.skipTo(135);
                    recordStream.skipBytes(wordVerticalAligment);
                    propsSetted += 1;
                } // fi

                // Text direction is written only when it is set and positive; 0 and negative
                // values are omitted.
                if (attr.hasTextDirection && attr.textDirection > 0) {
                    recordStream.skipTo(136);
                    recordStream.skipBytes(attr.textDirection);
                    propsSetted += 1;
                }
                // Both branches set bit 17; only the fit flag decides bit 1, so fitting and
                // non-fitting cells differ in that bit alone.
                int fitTextBits = 0;
                if (attr.setFit && attr.isFit)
                    fitTextBits = BitFlags.setBit(BitFlags.setBit(fitTextBits, 1, true), 17, true);
                else
                    fitTextBits = BitFlags.setBit(BitFlags.setBit(fitTextBits, 1, false), 17, true);

                if (fitTextBits != 0) {
                    recordStream.skipTo(191);
                    recordStream.skipBytes(fitTextBits);
                    propsSetted += 1;
                } // fi
                boolean hasBackground = false;
                int fillType = 0;
                Color fillFG = null;
                Color fillBG = null;

                //get the background of style
                if (fillIndex > 0 && FillPaintKit.isFillOn(infoAttr, 268435479, fillIndex)) {
                    int type = FillPaintKit.getFillType(infoAttr, 268435479, fillIndex);
                    if (type == 2 || type == -1) {
                        hasBackground = true;
                        fillType = FillPaintKit.getPatternType(infoAttr, 268435479, fillIndex);
                        if (fillType == -1) {
                            fillFG = FillPaintKit.getFillColor(infoAttr, 268435479, fillIndex);
                        } else {
                            fillFG = FillPaintKit.getPatternForeColor(infoAttr, 268435479, fillIndex);
                        }
                        if (fillFG == null) {
                            fillFG = Theme.shadowColor; //default
                        }
                        fillBG = FillPaintKit.getPatternBackColor(infoAttr, 268435479, fillIndex);

                        if (fillBG == null) {
                            fillBG = Theme.highlightText; //default
                        }
                    }
                }

                String fileName = null;
                // What is written depends on the pattern type. Type 0 writes the back colour only.
                // Types 1 and -1 write the fore colour, and -1 also its transparency. Any other
                // type writes a pattern flag and both colours. Extended attribute 16609 equal to 1
                // adds the skipTo(386) entry for types other than 1 and -1.
                if (hasBackground && !isMerge) {
                    //write background color and texture type
                    if (fillType == 0) {
                        if (fillBG != null) {
                            recordStream.skipTo(385);
                            recordStream.writeByte(fillBG.getRed());
                            recordStream.writeByte(fillBG.getGreen());
                            recordStream.writeByte(fillBG.getBlue());
                            recordStream.writeByte(0);
                            propsSetted += 1;
                        } // fi
                        if (worksheet.getExtAttrIndex(row, col, 16609) == 1) {
                            recordStream.skipTo(386);
                            recordStream.skipBytes(32768);
                            propsSetted += 1;
                        } // fi
                    } else if (fillType != 1 && fillType != -1) {
                        recordStream.skipTo(384);
                        recordStream.skipBytes(1);
                        propsSetted += 1;
                        if (fillFG != null) {
                            recordStream.skipTo(385);
                            recordStream.writeByte(fillFG.getRed());
                            recordStream.writeByte(fillFG.getGreen());
                            recordStream.writeByte(fillFG.getBlue());
                            recordStream.writeByte(0);
                            propsSetted += 1;
                        } // fi
                        if (worksheet.getExtAttrIndex(row, col, 16609) == 1) {
                            recordStream.skipTo(386);
                            recordStream.skipBytes(32768);
                            propsSetted += 1;
                        } // fi
                        if (fillBG != null) {
                            recordStream.skipTo(387);
                            recordStream.writeByte(fillBG.getRed());
                            recordStream.writeByte(fillBG.getGreen());
                            recordStream.writeByte(fillBG.getBlue());
                            recordStream.writeByte(0);
                            propsSetted += 1;
                        } // fi
                    } else {
                        if (fillFG != null) {
                            recordStream.skipTo(385);
                            recordStream.writeByte(fillFG.getRed());
                            recordStream.writeByte(fillFG.getGreen());
                            recordStream.writeByte(fillFG.getBlue());
                            recordStream.writeByte(0);
                            propsSetted += 1;
                        }
                        if (fillType == -1) {
                            int trans = FillPaintKit.getTransparency(infoAttr, 268435479, fillIndex);
                            if (trans != 0) {
                                recordStream.skipTo(386);
                                // Example: transparency 25 gives 65536 - 25 * 655.36 = 49152, and
                                // 100 gives 0. A transparency of 0 writes nothing.
                                int value1 = (int) (65536.0 - trans * 655.36);
                                recordStream.skipBytes(value1);
                                propsSetted += 1;
                            } // fi
                        } // fi
                    }

                    // Types 2 to 60 also carry a texture picture. If getCurrentIndex is -1, a new
                    // picture header is appended and its number is the new picture count;
                    // otherwise the number found by setPictureIndex is used. The name length is
                    // announced as 2 * (length + 1) bytes.
                    if (fillType > 1 && fillType < 61) {

                        int index = ScaleFactors.textureIndexes[fillType];

                        ShapeImageWriter shapeImageWriter = new ShapeImageWriter(modelContext);
                        shapeImageWriter.setContext(sheetContext);
                        fileName = BitFlags.getName(TextureConstantsObj.key1, index);
                        shapeImageWriter.setPictureIndex(index, mode, true);
                        // a pattern stored before (setPictureIndex's cache, by pattern) gives its number
                        int id3 = modelContext.getCurrentIndex();
                        if (id3 == -1) {
                            modelContext.getPictureHeaders().add(shapeImageWriter.getHeader());
                            id3 = modelContext.getPictureCount();
                        }
                        recordStream.skipTo(16774);
                        recordStream.skipBytes(id3);
                        propsSetted += 1;
                        if (fileName != null && fileName.length() != 0) {
                            recordStream.skipTo(49543);
                            recordStream.skipBytes(2 * (fileName.length() + 1));
                            propsSetted += 1;
                        }
                    }
                }
                // These five entries are written for every cell, which is why propCount adds 5 to
                // propsSetted. The value after skipTo(447) changes only with whether a background
                // was written.
                recordStream.skipTo(447);
                if (hasBackground && !isMerge) {
                    recordStream.skipBytes(1376273);
                } else {
                    recordStream.skipBytes(1376257);
                }

                recordStream.skipTo(448);
                recordStream.skipBytes(134217729);

                recordStream.skipTo(511);
                recordStream.skipBytes(524288);

                recordStream.skipTo(513);
                recordStream.skipBytes(134217730);

                recordStream.skipTo(575);
                recordStream.skipBytes(131072);

                // Example: with propsSetted 3, propCount is 8 and the table header becomes (8 <<
                // 4) + 3 = 131.
                int propCount = propsSetted + 1 + 1 + 1 + 1 + 1;

                // The texture name is appended after all entries, followed by a 2-byte zero, which
                // matches the 2 * (length + 1) bytes announced with skipTo(49543).
                if (fileName != null && fileName.length() != 0) {
                    recordStream.writeString(fileName);
                    recordStream.writeShort(0);
                } // fi
                // The table header is written last because the entry count is only known now. Then
                // the record length is stored, excluding its 8-byte header.
                recordStream.writeWords(cellheadermark, (propCount << 4) + 3);
                recordStream.writeRange(cellheadermark + 4, recordStream.getMark() - cellheadermark - 4 * 2); //write record

                // cellBottom uses y1, the running row top, so a merged cell reaches down over all
                // the rows it spans. The anchor is written in presentationScale units.
                float cellRight = cellwidth + cellX;
                float cellBottom = cellheight + y1;
                FcShapeLayout.writeRecordHeader(61455, 0, 16, recordStream);
                recordStream.skipBytes((int) (ScaleFactors.presentationScale * cellX));
                recordStream.skipBytes((int) (ScaleFactors.presentationScale * y1));
                recordStream.skipBytes((int) (ScaleFactors.presentationScale * cellRight));
                recordStream.skipBytes((int) (ScaleFactors.presentationScale * cellBottom));

                // An animation container is opened for the cell text. If collectBullets finds
                // nothing, only its 8-byte header was written and skip(start_in) is called with
                // the container's start; otherwise its length is stored.
                int start_in = recordStream.getMark();
                FcShapeLayout.writeRecordHeader(61457, 15, 0, recordStream);
                ComposeElement range = null;
                if (value instanceof ComposeElement) {
                    range = (ComposeElement) value;
                }
                if (range != null) {
                    // contents is created once and cleared for each cell, so one vector serves the
                    // whole table.
                    if (contents == null) {
                        contents = new Vector<Object>();
                    } else {
                        contents.clear();
                    }
                    sheetContext.documentWriter.collectBullets(contents, range);
                    int size2 = contents.size();
                    if (size2 > 0) {
                        ShapeKindCheck.writeAnimationRecord(recordStream, contents);
                    } // fi
                } // fi

                if (recordStream.getMark() - start_in == 8) {
                    recordStream.skip(start_in);
                } else {
                    recordStream.writeRange(start_in + 4, recordStream.getMark() - start_in - 4 * 2);
                }

                start_in = recordStream.getMark();
                // The text container holds the cell element's slide text. A cell without a
                // composite element gets a fixed 4-byte record of type 3999 instead.
                FcShapeLayout.writeRecordHeader(61453, 15, 0, recordStream);
                if (range != null) {
                    sheetContext.documentWriter.writeSlideText(recordStream, range, object, slide);
                } else {
                    FcShapeLayout.writeRecordHeader(3999, 0, 4, recordStream);
                    recordStream.skipBytes(7);
                    byte[] bytes = {};
                    recordStream.write(bytes);
                }
                recordStream.writeRange(start_in + 4, recordStream.getMark() - start_in - 4 * 2);
                recordStream.writeRange(start2 + 4, recordStream.getMark() - start2 - 4 * 2);

                //绘制单元格四条边线
                int lastRow = rowCount - 1;
                boolean hasBottomLine = (row == lastRow) || (merge && rowout == lastRow);
                if (hasBottomLine) {
                    //底部边框
                    CellBorder mcbline = new CellBorder();
                    mcbline.x1 = cellX;
                    mcbline.y1 = cellBottom;
                    mcbline.x2 = cellRight;
                    mcbline.y2 = cellBottom;
                    mcbline.visible = attr.hasBottomB;
                    mcbline.type = attr.bbType;
                    mcbline.width = attr.bbWidth;
                    mcbline.color = attr.bbColor;
                    // Cells beyond the row's column count never show this line. A merged cell
                    // takes the bottom line of the cell at its last row and first column. On the
                    // last row, a type of -1 falls back to the sheet attribute's bottom line when
                    // that has one.
                    if (isMerge) {
                        mcbline.visible = false;
                        mcbline.type = -2;
                    } else {
                        DCellAttr zheattr;
                        if (merge && rego != null) {
                            CellModel zhecell = worksheet.getCell(rego.getEndRow(), rego.getStartColumn());
                            if (zhecell != null) {
                                zheattr = attrSource.getCellAttr(zhecell.getAttrIndex());
                            } else {
                                zheattr = attr;
                            }
                            if (zheattr != null) {
                                mcbline.visible = zheattr.hasBottomB;
                                mcbline.type = zheattr.bbType;
                                mcbline.width = zheattr.bbWidth;
                                mcbline.color = zheattr.bbColor;
                            }
                        } else {
                            zheattr = attr;
                        }
                        if (zheattr.bbType == -1 && row == lastRow && sheetAttr != null) {
                            if (sheetAttr.hasBottomB) {
                                mcbline.visible = sheetAttr.hasBottomB;
                                mcbline.type = sheetAttr.bbType;
                                mcbline.width = sheetAttr.bbWidth;
                                mcbline.color = sheetAttr.bbColor;
                            }
                        }
                    }
                    lines.add(mcbline);
                }
                int lastCol = columnCount - 1;
                boolean hasRightLine = (col == lastCol) || (merge && colout == lastCol);
                if (hasRightLine) {
                    //右部边框
                    CellBorder mcbline = new CellBorder();
                    mcbline.x1 = cellRight;
                    mcbline.y1 = y1;
                    mcbline.x2 = cellRight;
                    mcbline.y2 = cellBottom;
                    mcbline.visible = attr.hasRightB;
                    mcbline.type = attr.rbType;
                    mcbline.width = attr.rbWidth;
                    mcbline.color = attr.rbColor;
                    // A merged cell takes the right line of the cell at its first row and last
                    // column. Type -1 falls back to the sheet's right line on the last column, and
                    // elsewhere to the default right-and-left line from keys 21 to 23.
                    if (isMerge) {
                        mcbline.visible = false;
                        mcbline.type = -2;
                    } else {
                        DCellAttr zheattr;
                        if (merge && rego != null) {
                            CellModel zhecell = worksheet.getCell(rego.getStartRow(), rego.getEndColumn());
                            if (zhecell != null) {
                                zheattr = attrSource.getCellAttr(zhecell.getAttrIndex());
                            } else {
                                zheattr = attr;
                            }
                            if (zheattr != null) {
                                mcbline.visible = zheattr.hasRightB;
                                mcbline.type = zheattr.rbType;
                                mcbline.width = zheattr.rbWidth;
                                mcbline.color = zheattr.rbColor;
                            }
                        } else {
                            zheattr = attr;
                        }
                        if (zheattr.rbType == -1) {
                            if (col == lastCol) {
                                if (sheetAttr != null && sheetAttr.hasRightB) {
                                    mcbline.visible = sheetAttr.hasRightB;
                                    mcbline.type = sheetAttr.rbType;
                                    mcbline.width = sheetAttr.rbWidth;
                                    mcbline.color = sheetAttr.rbColor;
                                }

                            } else {
                                //default
                                mcbline.visible = true;
                                mcbline.type = rbType;
                                mcbline.width = rbWidth;
                                mcbline.color = rbColor;
                            }
                        }
                    }
                    lines.add(mcbline);
                }

                //上部边框

                CellBorder mcbline = new CellBorder();
                mcbline.x1 = cellX;
                mcbline.y1 = y1;
                mcbline.x2 = cellRight;
                mcbline.y2 = y1;
                mcbline.visible = attr.hasTopB;
                mcbline.type = attr.tbType;
                mcbline.width = attr.tbWidth;
                mcbline.color = attr.tbColor;
                // a line between two cells may be kept on one side only (the border tools set the selected cell's side, the
                // .pptx reader puts a:lnB on the cell's own bottom): an unset top takes the cell above's bottom
                CellModel side = row > 0 && mcbline.type < 0 ? worksheet.getCell(row - 1, col) : null;
                DCellAttr sideAttr = side != null ? attrSource.getCellAttr(side.getAttrIndex()) : null;
                if (sideAttr != null && sideAttr.hasBottomB && sideAttr.bbType >= 0) {
                    mcbline.visible = true;
                    mcbline.type = sideAttr.bbType;
                    mcbline.width = sideAttr.bbWidth;
                    mcbline.color = sideAttr.bbColor;
                }
                // A cell beyond this row's columns hides its top line unless this row is narrower
                // than the previous one and the column lies inside the previous row. Example:
                // previous row with 4 columns, this row with 2: columns 2 and 3 get the default
                // line, and columns beyond 3 get none.
                boolean useDefault = false;
                if (isMerge) {
                    if (rightCol >= cols) {
                        mcbline.visible = false;
                        mcbline.type = -2;
                        useDefault = false;
                    } else {
                        if (col >= cols) {
                            mcbline.visible = false;
                            mcbline.type = -2;
                            useDefault = false;
                        } else
                            useDefault = true;
                    }

                } else if (mcbline.type == -1) {
                    useDefault = true;
                }
                // Default top lines: row 0 copies the sheet's top line when the sheet has one, and
                // other rows use the default from keys 18 to 20. writeBorder still drops that
                // default when its type is -2.
                if (useDefault) {
                    if (row == 0) {
                        if (sheetAttr != null && sheetAttr.hasTopB) {
                            // use default
                            mcbline.visible = sheetAttr.hasTopB;
                            mcbline.type = sheetAttr.tbType;
                            mcbline.width = sheetAttr.tbWidth;
                            mcbline.color = sheetAttr.tbColor;
                        }
                    } else {
                        mcbline.visible = true;
                        mcbline.type = tbType;
                        mcbline.width = tbWidth;
                        mcbline.color = tbColor;
                    }
                }

                lines.add(mcbline);

                //左部边框
                mcbline = new CellBorder();
                mcbline.x1 = cellX;
                mcbline.y1 = y1;
                mcbline.x2 = cellX;
                mcbline.y2 = cellBottom;
                mcbline.visible = attr.hasLeftB;
                mcbline.type = attr.lbType;
                mcbline.width = attr.lbWidth;
                mcbline.color = attr.lbColor;
                // likewise an unset left takes the left cell's right
                side = col > 0 && mcbline.type < 0 ? worksheet.getCell(row, col - 1) : null;
                sideAttr = side != null ? attrSource.getCellAttr(side.getAttrIndex()) : null;
                if (sideAttr != null && sideAttr.hasRightB && sideAttr.rbType >= 0) {
                    mcbline.visible = true;
                    mcbline.type = sideAttr.rbType;
                    mcbline.width = sideAttr.rbWidth;
                    mcbline.color = sideAttr.rbColor;
                }
                useDefault = false;

                // Among cells beyond this row's columns, only the one at column rightCol gets a
                // left line, which closes the last real cell; the rest are hidden.
                if (isMerge) {
                    if (col != rightCol) {
                        mcbline.visible = false;
                        mcbline.type = -2;
                    } else
                        useDefault = true;
                } else if (mcbline.type == -1) {
                    useDefault = true;
                }

                // Default left lines: column 0 copies the sheet's left line as it stands, and
                // other columns use the default right-and-left line from keys 21 to 23.
                if (useDefault) {
                    if (col == 0) {
                        if (sheetAttr != null && sheetAttr != null) {
                            mcbline.visible = sheetAttr.hasLeftB;
                            mcbline.type = sheetAttr.lbType;
                            mcbline.width = sheetAttr.lbWidth;
                            mcbline.color = sheetAttr.lbColor;
                        }
                    } else {
                        mcbline.visible = true;
                        mcbline.type = rbType;
                        mcbline.width = rbWidth;
                        mcbline.color = rbColor;
                    }
                }
                lines.add(mcbline);

                //左上至右下边线
                if (!isMerge && attr.hasLTopB && attr.ltbType != -2
                        && attr.ltbType != -1) {
                    mcbline = new CellBorder();
                    mcbline.x1 = cellX;
                    mcbline.y1 = y1;
                    mcbline.x2 = cellRight;
                    mcbline.y2 = cellBottom;
                    mcbline.visible = true;
                    mcbline.type = attr.ltbType;
                    mcbline.width = attr.ltbWidth;
                    mcbline.color = attr.ltbColor;
                    lines.add(mcbline);
                } else if (!isMerge && attr.ltbType == -1 && sheetAttr != null && sheetAttr.hasLTopB
                        && sheetAttr.ltbType != -2) {
                    mcbline = new CellBorder();
                    mcbline.x1 = cellX;
                    mcbline.y1 = y1;
                    mcbline.x2 = cellRight;
                    mcbline.y2 = cellBottom;
                    mcbline.visible = true;
                    mcbline.type = sheetAttr.ltbType;
                    mcbline.width = sheetAttr.ltbWidth;
                    mcbline.color = sheetAttr.ltbColor;
                    lines.add(mcbline);
                } // fi
                // The second diagonal has the same end points as the first. Its diagonal flag
                // makes writeBorder use 2690 instead of 2562 in its shape record.
                if (!isMerge && attr.hasRTopB && attr.rtbType != -2
                        && attr.rtbType != -1) {
                    mcbline = new CellBorder();
                    mcbline.diagonal = true;
                    mcbline.x1 = cellX;
                    mcbline.y1 = y1;
                    mcbline.x2 = cellRight;
                    mcbline.y2 = cellBottom;
                    mcbline.visible = true;
                    mcbline.type = attr.rtbType;
                    mcbline.width = attr.rtbWidth;
                    mcbline.color = attr.rtbColor;
                    lines.add(mcbline);
                } else if (!isMerge && attr.rtbType == -1 && sheetAttr != null && sheetAttr.hasRTopB
                        && sheetAttr.rtbType != -2) {
                    mcbline = new CellBorder();
                    mcbline.diagonal = true;
                    mcbline.x1 = cellX;
                    mcbline.y1 = y1;
                    mcbline.x2 = cellRight;
                    mcbline.y2 = cellBottom;
                    mcbline.visible = true;
                    mcbline.type = sheetAttr.rtbType;
                    mcbline.width = sheetAttr.rtbWidth;
                    mcbline.color = sheetAttr.rtbColor;
                    lines.add(mcbline);
                } // fi

                // The next cell starts at this cell's right edge, so a merged span moves cellX by
                // its whole width.
                cellX = cellRight;

            }

            // y1 now holds the next row's top, and cols keeps this row's real column count for the
            // next row's top-line checks.
            y1 += heights[row];
            cols = rightCol;
        }

        // Every collected border becomes its own line shape with the next shared ID. The outer
        // container length then covers the cells, the animation data and the borders.
        int size = lines.size();
        for (int i = 0; i < size; i++) {
            CellBorder mcbline = lines.get(i);
            writeBorder(mcbline);
        }
        lines.clear();

        recordStream.writeRange(start + 4, recordStream.getMark() - start - 4 * 2); //write record
        return true;
    }

    private void writeShapeList() throws IOException {

        // Writes one reference record for each top-level type-1 object and for each type-1 child
        // of a group or composite, one level down through getObjects. The container header is
        // written again with ruleCount * 16 + 15, so three records give 63.
        int start = recordStream.getMark();
        FcShapeLayout.writeRecordHeader(61445, 0, 0, recordStream);

        int size = this.objects.length;
        int ruleCount = 0;
        for (int i = 0; i < size; i++) {
            ShapeObject shapeObject = this.objects[i];
            if (shapeObject == null) {
                continue;
            }
            int objectType = shapeObject.getObjectType();
            if (objectType == 22 || objectType == 21) {
                ShapeObject[] obs = ((CompositeObject) shapeObject).getObjects();
                for (ShapeObject child : obs) {
                    if (child.getObjectType() == 1) // 只处理自选图形
                    {
                        ruleCount = writeSimpleShape(child, ruleCount);
                    }
                }
            } else if (objectType == 1) { // 只处理自选图形
                ruleCount = writeSimpleShape(shapeObject, ruleCount);
            }
        }

        int mark = recordStream.getMark() - start;
        recordStream.writeWords(start, ruleCount * 16 + 15);
        recordStream.writeRange(start + 4, mark - 4 * 2); //write record

    }

    private int nextShapeId(ShapeObject object) {
        // Each call raises the shared counter first, so shapes get consecutive IDs in writing
        // order. In modes 3 and 103 with tableInfo, the counter is first lifted above the table's
        // range: table shapeId 2048 makes the next ID 3073. When an object is given, its ID is
        // also stored under its column number.
        idCounter++;
        if (mode == 3 || mode == 103) {
            if (this.tableInfo != null) {
                int table_id = this.tableInfo.shapeId;//shape_id
                if (idCounter <= table_id + 1024 * 1) {
                    idCounter = table_id + 1024 * 1 + 1;
                }
            }
        }
        if (object != null) {
            int order = object.getColumnNumber();
            modelContext.setColumnShapeId(order, idCounter);
        }
        return idCounter;
    }

    private int writeSimpleShape(ShapeObject shapeObject, int num) throws IOException {
        // Only chart shape types, shape type 19 and connectors produce a record, of types 61458,
        // 61460 and 61463. Each one raises the running count and gets twice the new count as its
        // ID, so the first three records get 2, 4 and 6. Other shapes return num unchanged.
        int _shape_text_num = num;
        int shape_text_id = -1;
        int shapeType = shapeObject.getShapeType();
        if (ShapeHelper.isChartShapeType(shapeType, false)) {
            shape_text_id = 61458;
        } else if (shapeType == 19) {
            shape_text_id = 61460;
        } else if (ShapeAttributeUtils.isConnector(shapeType)) {
            shape_text_id = 61463;
        }
        if (shape_text_id != -1) {
            _shape_text_num += 1;

            writeShapeRecord(shapeObject, shape_text_id, _shape_text_num * 2);
        }
        return _shape_text_num;

    }

    private String getElementText(Element2 element) {
        // Returns the text without one trailing CR or LF. A plain text element is used directly. A
        // composite element gathers the visible runs of its paragraph rows from the start row up
        // to, but not including, the end row, skipping column 0. Equal start and end rows, any
        // other element type, or an empty result give null.
        String text = null;
        if (element.getElementType() == 1) {
            char[] buffer = ((Text) element).getChars();
            int len = buffer.length;
            if (buffer[len - 1] == '\r' || buffer[len - 1] == '\n') {
                len--;
            }
            text = new String(buffer, 0, len);
        } else if (element.getType(null) == 2) {
            StringBuffer sb = new StringBuffer();
            ComposeElement range = (ComposeElement) element;
            int rowH = range.getStartParaRow(null);
            int bufferR = range.getEndParaRow(null);
            DoorsSheet toExport = range.getSheet();
            if (rowH != bufferR && toExport != null) {
                DoorsSheet auxSheet = toExport.getAuxSheet();
                TextControl control = TextControl.getInstance();
                Document2 doc = control.getTextEditor(auxSheet, 12).getDocument();
                while (rowH < bufferR) {
                    for (int k = 1, lenn = ElementUtil.getColumnCount(toExport, rowH); k < lenn; k++) {
                        Text te = (Text) ElementUtil.getElement(toExport, rowH, k);
                        if (te != null && !((WPStyleManager) doc.getAttributeStyleManager())
                                .isFieldHidden(te.getAttributes())) {
                            char[] chars = te.getChars();
                            AttributeSet2 set = te.getAttributes();
                            // Characters in a symbol font keep only their low 12 bits, so 0xF041
                            // becomes 0x041. The masking changes the array that getChars returned.
                            if (FontUtil.isSymbolFont(((WPStyleManager) doc.getAttributeStyleManager()).getReplaceFontName(set))) {
                                for (int l = 0; l < chars.length; l++) {
                                    chars[l] &= 0xfff;
                                }
                            }
                            sb.append(chars);
                        }
                    }
                    rowH++;
                }
                int len = sb.length();
                if (len == 0) {
                    return null;
                }
                if (sb.charAt(len - 1) == '\r' || sb.charAt(len - 1) == '\n') {
                    len--;
                }
                text = sb.substring(0, len);
            }
        }
        return text;
    }

    private int countObjects(ShapeObject[] objectArray) {
        // Counts array slots, null ones included, plus the direct children of groups (22) and
        // composites (21) recursively, plus one more for each composite. Example: a shape, a group
        // of two and a composite of one give 3 + 2 + 1 + 1 = 7.
        int count = 0;
        if (objectArray != null) {
            count += objectArray.length;
            for (int i = 0, size = objectArray.length; i < size; i++) {
                if (objectArray[i] == null) {
                    continue;
                }
                int type = objectArray[i].getObjectType();
                if (type == 22 || type == 21) {
                    int m = countObjects(((CompositeObject) objectArray[i]).getDirectChild());
                    count += m;
                    if (type == 21) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Gets the type of a ShapeObject, returning the corresponding cell type identifier.
     *
     * @param object the ShapeObject to determine the type for
     * @return the cell type identifier
     */
    private int getShapeKind(ShapeObject object) {
        // The checks run in order. Groups return 0 first, object type 10 returns 25, and any
        // object whose data has content type 7 returns 6 before the type-1 branch. For type 1,
        // shape type 0 is a line: line types 1 and 2 give 9 and any other gives 30.
        int objectType = object.getObjectType();
        int cellType = object.getShapeType();
        if (object.isGroup()) {
            return 0;
        } else if (objectType == 10) {
            return 25;
        } else if (object.getDataByPointer() != null && object.getDataByPointer().getContentType() == 7) {
            return 6;
        }
        if (objectType == 1) {
            if (cellType == 0) {
                int lineType = ((Line) object.getShapeByPointer()).getLineType();
                if (lineType == 0) {
                    return 30;
                } else if (lineType == 1 ||
                        lineType == 2) {
                    return 9;
                } else {
                    return 30;
                }
            } else if (cellType == 20) {
                return 1;
            } else if (cellType == 1
                    || cellType == 2) {
                return 2;
            } else if (cellType == 3) {
                return 3;
            } else if (cellType == 19) {
                return 4;
            } else
                return 30;
        } else if ((objectType == 3) ||
                (objectType == 14 &&
                        (PasteLinkUtils.getLinkedChartApplication(object) != null &&
                                modelContext.isImageExport() == false))) {
            // Charts (type 3) and linked charts (type 14 with a linked chart application, outside
            // image export) share kind 5; writeObject uses the same test to decide on chart
            // output.
            return 5;
        } else if (objectType == 0 ||
                objectType == 5 ||
                objectType == 6 ||
                objectType == 12 ||
                objectType == 9 ||
                objectType == 17 ||
                objectType == 8 ||
                objectType == 35) {
            return 8;
        } else if (cellType == 201) {
            return 20;
        } else {
            return 30;
        }
    }

    /**
     * 将连接器引用数据写入记录流
     * 用于图形文件格式的连接器或接合点声明。
     *
     * @param obj 要输出的形状对象。
     * @param id 规则 ID。
     * @throws IOException 如果生成过程中发生输入/输出错误。
     */
    private void writeConnectorRef(ShapeObject obj, int id) throws IOException {
        // Both connector ends resolve to shape IDs through their column numbers in modelContext,
        // so the attached shapes must already be written. An unattached end gives 0.
        AbsConnector shape = (Connector) obj.getShapeByPointer();
        ShapeObject starto = shape.getStartAim();
        int start = 0;
        if (starto != null) {
            int startOrder = starto.getColumnNumber();
            start = modelContext.getColumnShapeId(startOrder);
        }
        ShapeObject endo = shape.getEndAim();
        int end = 0;
        if (endo != null) {
            int endOrder = endo.getColumnNumber();
            end = modelContext.getColumnShapeId(endOrder);
        }
        // In mode 3, if either attached end is a top-level shape, both ends are written as 0.
        if (mode == 3) {
            if (start != 0 || end != 0) {
                if (starto != null && starto.getParentObject() == null
                        || endo != null && endo.getParentObject() == null) {
                    start = 0;
                    end = 0;
                }
            }
        }
        int objectOrder = obj.getColumnNumber();
        int outputId = modelContext.getColumnShapeId(objectOrder);
        // Six values follow: the record ID, the start shape, the end shape, this connector's own
        // shape ID, and the connection indexes at each end.
        recordStream.skipBytes(id);
        recordStream.skipBytes(start);
        recordStream.skipBytes(end);
        recordStream.skipBytes(outputId);
        recordStream.skipBytes(shape.getStartIndex());
        recordStream.skipBytes(shape.getEndIndex());
    }

    private void writeLineRef(ShapeObject obj, int id) throws IOException {
        // writeLineRef and writePictureRef write the same pair: the record ID and the object's
        // shape ID looked up by column number.
        int objectOrder = obj.getColumnNumber();
        int outputId = modelContext.getColumnShapeId(objectOrder);
        recordStream.skipBytes(id);
        recordStream.skipBytes(outputId);
    }

    private void writePictureRef(ShapeObject obj, int id) throws IOException {
        int objectOrder = obj.getColumnNumber();
        int outputId = modelContext.getColumnShapeId(objectOrder);
        recordStream.skipBytes(id);
        recordStream.skipBytes(outputId);
    }

    private void writeObjects(CompositeObject parent,
                              ShapeObject[] objects) throws IOException {
        // a flipped group's members are written unflipped, each nested group's about its own centre as the reader flips it
        FcShapeLayout.flipIfComposite(parent, true);
        // boxes saves textBoxes, so this container can count the 8-byte text boxes its members add
        // while they are written, even though those bytes go to stream.
        int start = recordStream.getMark();
        int boxes = textBoxes;
        FcShapeLayout.writeRecordHeader(61443, 15, 0, recordStream);
        ArrayList<ShapeObject> tableGroup = null;
        // The root has no object and is written as kind 0 with the base ID plus 1024. A nested
        // group first writes its header shape (kind 3) with a fresh ID. A composite (21) then
        // writes itself again as an ordinary shape, and that second ID replaces the first in the
        // column map.
        if (parent == null) {
            int id = modelContext.getBaseShapeId();
            writeObject(parent, (byte) 0, id + 1024, false); // 根结点
        } else {
            int id = nextShapeId(null);
            writeObject(parent, (byte) 3, id, false);
            if (parent.getObjectType() == 21) {
                int index = nextShapeId(parent);
                writeObject(parent, (byte) 2, index, false);
            }
        }

        int count = objects == null ? 0 : objects.length;

        // Children are handled by type. Groups and composites recurse, table groups (2006) are set
        // aside, free slide tables in mode 2 are expanded, and everything else becomes one
        // ordinary shape.
        for (int i = 0; i < count; i++) {
            if (chartMode == true) {
                objectIndex = i;
            }
            if (objects[i] == null) {
                continue;
            }
            int objectType = objects[i].getObjectType();
            if (objectType == 22) {
                CompositeObject group = (Group) objects[i];
                ShapeObject[] childObjects = group.getDirectChild();
                writeObjects(group, childObjects);
            } else if (objectType == 21) {
                CompositeObject composite = (CompositeObject) objects[i];
                ShapeObject[] childObjects = composite.getDirectChild();
                writeObjects(composite, childObjects);
            } else if (objectType == 2006) {
                if (tableGroup == null) {
                    tableGroup = new ArrayList<ShapeObject>();
                }
                tableGroup.add(objects[i]);
            } else {
                boolean isshapetable = false;
                // A free table that overlaps no other is expanded only in mode 2. Nested ones are
                // put in tableGroup and, with isshapetable still false, are also written here as
                // an ordinary shape. Top-level ones are expanded at once, and if writeTableShape
                // returns false they are written as an ordinary shape.
                if (mode == 2 && objects[i].getObjectType() == 7
                        && objects[i].isPGFreeTable() && !sheetContext.overlapsTable(objects[i])) {
                    if (objects[i].getParentObject() != null) {
                        if (tableGroup == null) {
                            tableGroup = new ArrayList<ShapeObject>();
                        }
                        tableGroup.add(objects[i]);
                    } else {
                        TextObject textObject = (TextObject) objects[i].getDataByPointer();
                        Table table = sheetContext.documentWriter.getTableStyle(textObject);
                        isshapetable = false;
                        if (table != null) {
                            isshapetable = writeTableShape(table, objects[i]);
                        }
                    }
                }
                if (!isshapetable) {
                    int id = nextShapeId(objects[i]);
                    writeObject(objects[i], (byte) 2, id, false);
                }
            }
        }
        // Outside mode 2, the table groups set aside are written inside this container before its
        // length is stored. That length adds textBoxes - boxes, so two text children add 16.
        if (tableGroup != null && mode != 2) {
            writeTableGroups(tableGroup);
        }
        int mark = recordStream.getMark() - start;
        recordStream.writeRange(start + 4, mark - 4 * 2 + textBoxes - boxes); //write record

        // In mode 2, the set-aside tables are expanded after this container's length is stored, so
        // their records follow the container and are not counted in it.
        if (tableGroup != null && mode == 2) {
            int size = tableGroup.size();
            for (int i = 0; i < size; i++) {
                ShapeObject sObject = tableGroup.get(i);
                TextObject textObject = (TextObject) sObject.getDataByPointer();
                Table table = sheetContext.documentWriter.getTableStyle(textObject);
                if (table != null) {
                    if (!sheetContext.overlapsTable(sObject)) {
                        writeTableShape(table, tableGroup.get(i));
                    }
                }
            }
        }
        // Mirrors the call made on entry, so the group's members end in their original
        // orientation.
        FcShapeLayout.flipIfComposite(parent, false);
    }

    /**
     * 将形状对象及其属性写入记录流
     *
     * @param object 要输出的形状对象。
     * @param kind 形状类型标识符：
     *             <ul>
     *               <li>0 - 根结点</li>
     *               <li>1 - 结尾形状</li>
     *               <li>3 - 组头部</li>
     *               <li>其他 - 普通形状</li>
     *             </ul>
     * @param id 形状标识 ID。
     * @param execel 为 true 时对象记录按类型 8 写出。
     * @throws IOException 如果生成过程中发生输入/输出错误。
     */
    private void writeObject(ShapeObject object, byte kind, int id, boolean execel) throws IOException {
        // The ID is registered under the object's column number before anything is written, so
        // reference records and connectors can find it. Negative column numbers are not
        // registered.
        if (object != null) {
            int columnNumber = object.getColumnNumber();
            if (columnNumber >= 0) {
                modelContext.setColumnShapeId(columnNumber, id);
            }
        }
        int start = recordStream.getMark();
        FcShapeLayout.writeRecordHeader(61444, 15, 0, recordStream);
        ShapePropertyWriter properties;
        // Kind 1 writes a shape with no object. Kinds 0 and 3 always pass false for execel, and
        // every other kind passes the flag through.
        switch (kind) {
            case 1:
                properties =
                        new ShapePropertyWriter(id, recordStream, modelContext);
                break;
            case 0:
            case 3:
                properties =
                        new ShapePropertyWriter(object, id,
                                recordStream, false, modelContext);
                break;
            default:
                properties =
                        new ShapePropertyWriter(object, id,
                                recordStream, execel, modelContext);
        }
        ShapeDataStore dataStore = null;
        // Only the preparation for the current mode is applied; mode 3 also hands the context's
        // data store to write.
        if (mode == 2) {
            properties.prepareSlide(slide, sheetContext);
        } else if (mode == 1) {
            properties.prepareSheet(sheet, this.context, this.objectMap, chartMode, objectIndex, attrSource);
        } else if (mode == 3) {
            dataStore = modelContext.getDataStore();
            properties.prepareShape(this.tableInfo);
        }
        properties.alignMode = this.alignMode;
        properties.scaleX = this.scaleX;
        properties.scaleY = this.scaleY;

        // 顶层直线先翻转再输出，输出后恢复
        boolean flipped = false;
        if (object != null
                && object.getParentObject() == null
                && object.getObjectType() == 1
                && object.getShapeType() == 0) {
            RotateOrFlipSupport.flipShape(object,
                    object.isHorizontalFlip(), object.isVerticalFlip());
            flipped = true;
        }
        properties.write(mode, kind, dataStore);
        if (flipped) {
            RotateOrFlipSupport.flipShape(object,
                    object.isHorizontalFlip(), object.isVerticalFlip());
        }
        // a text's client text box (8 bytes) is written after its OBJ record, but its container counts it
        int textBox = mode == 1 && kind != 0 && !chartMode && object.getDataByPointer() instanceof TextObject ? 8 : 0;
        // textBoxes adds up over the whole drawing until reset. writeObjects reads its growth, and
        // callers read the total through getTextBoxes.
        textBoxes += textBox;
        int mark = recordStream.getMark() - start;
        recordStream.writeRange(start + 4, mark - 4 * 2 + textBox); //write record

        // Only sheet output writes the second set of records: an object record in stream, the
        // object's ID in objectIndexMap, a header and text for text objects, and chart data for
        // charts. markers then hold where this output starts in stream and how many bytes it
        // takes.
        if (mode == 1 && kind != 0) {
            if (chartMode == false) {
                int[] markers = new int[2];
                int pos = stream.getMark();
                writeShapeProperties(object, execel);
                objectIndexMap.put(object, id);
                ShapeEditor data = object.getDataByPointer();
                if (data instanceof TextObject) {
                    stream.skipTo(236);
                    stream.skipTo(8);
                    stream.truncate(2);
                    stream.skipTo(61453);
                    stream.truncate(4);
                    writeTextObject(object, (TextObject) data);
                }

                boolean isChartObject = false;
                boolean isPasterLinkObject = false;
                ChartObject chartObject = null;
                int objectType = object.getObjectType();
                // For type 3 the data is the chart itself. A type 14 link uses the linked chart
                // application unless images are being exported, the same test getShapeKind applies
                // for kind 5.
                if (objectType == 3) {
                    // 普通图表对象(非链接对象)
                    isChartObject = true;
                    chartObject = (ChartObject) data;
                } else if (objectType == 14
                        && PasteLinkUtils.getLinkedChartApplication(object) != null
                        && modelContext.isImageExport() == false) {
                    // 链接对象
                    isPasterLinkObject = true;
                    chartObject = PasteLinkUtils.getLinkedChartApplication(object);
                }

                if (isChartObject || isPasterLinkObject) {
                    // 输出图表文件
                    RandomAccessStream inner = null;
                    ShapeObject[] objs = ChartAttrUtil.loadSeriesSources(
                            chartObject.getSheet(),
                            chartObject.getIndex(), false);
                    // When series sources exist, ChartWriter first writes the chart into an inner
                    // stream that ChartBiffWriter then receives. A linked chart uses its source's
                    // main sheet and view size instead of this sheet and the shape size.
                    if (objs != null) {
                        ChartWriter modelWriter =
                                new ChartWriter(context, modelContext, attrSource);
                        float w = object.getWidth();
                        float h = object.getHeight();
                        if (isPasterLinkObject == true) {
                            modelWriter.setSheet((Worksheet) chartObject.getSheet().getMainSheet());
                            w = chartObject.getIVChart().getViewWidth();
                            h = chartObject.getIVChart().getViewHeight();
                        } else {
                            modelWriter.setSheet(sheet);
                        }
                        inner =
                                modelWriter.writeChart(objs, w, h, (byte) 0);
                    }
                    ChartBiffWriter chartWriter = new ChartBiffWriter(stream,
                            chartObject.getSheet(), chartObject.getIndex(), 0);
                    chartWriter.setColorMapper(attrSource);
                    chartWriter.setChartSource(object);
                    chartWriter.outputStream = inner;
                    // Only a valid link target passes the object to write; every other chart
                    // passes null.
                    boolean isPasterLink = PasteLinkUtils.isValidLinkTarget(object);
                    if (isPasterLink)
                        chartWriter.write(object);
                    else
                        chartWriter.write(null);
                }
                markers[0] = pos;
                markers[1] = stream.getMark() - pos;
                // The key is the position after this shape's container, so the caller can match
                // that container to its object-record bytes.
                cache.put(recordStream.getMark(), markers);
            }
        }
    }

    /** 写自己的头结点值 **/
    private void writeHeader(boolean table) throws IOException {
        modelContext.getBaseShapeId();
        // The object offset is read and stored back unchanged. With an offset of 0, sz below is
        // 1024.
        int bodyout_num = modelContext.getObjectOffset();

        modelContext.setObjectOffset(bodyout_num);

        if (mode == 3 && this.objects != null) {
            modelContext.getDataStore().setCount(this.objects.length);
        }
        //write record
        int num = modelContext.getDrawings() == null ? 1 : modelContext.getDrawings().size() + 1;
        // The drawing count field is the number of known drawings plus one, shifted left by 4.
        // With no drawing list it is 1 << 4 = 16.
        FcShapeLayout.writeRecordHeader(61448, num << 4, 8, recordStream);

        int sz = bodyout_num + 1024;
        // Example: offset 0 and three plain shapes give sz 1024 and tot_count 4. spidMax is 1028
        // with a table; without one it is 1027 and idCounter starts at 1024, so the first
        // nextShapeId returns 1025. drawingId is 1024 + (4 / 1024) * 1024 = 1024.
        int tot_count = countObjects(this.objects) + 1;
        // Mode 2 adds one for each free table that is a direct child of a top-level group (type
        // 22).
        if (mode == 2) {
            int table_count = 0;
            if (this.objects != null) {
                int size = this.objects.length;
                for (int i = 0; i < size; i++) {
                    if (this.objects[i].getObjectType() != 22) {
                        continue;
                    }
                    ShapeObject[] objs = this.objects[i].getObjects();
                    if (objs == null) {
                        continue;
                    }
                    for (ShapeObject obj : objs) {
                        if (obj.isPGFreeTable()) {
                            table_count++;
                        }
                    }
                }
            }
            tot_count += table_count;
        }
        int spidMax = sz + tot_count;
        // With a table, idCounter starts one higher, so IDs begin at sz + 2 and spidMax keeps its
        // extra slot.
        if (table) {
            idCounter = sz + 1;
        } else {
            idCounter = sz;
            spidMax--;
        }
        // The stored shape count is one more than tot_count.
        modelContext.setShapeCount(tot_count + 1);
        int drawingId = sz + (tot_count / 1024) * 1024;

        recordStream.skipBytes(tot_count);
        recordStream.skipBytes(spidMax);
        modelContext.setDrawingId(drawingId);
    }

    // 属性处理
    private void writeShapeProperties(ShapeObject object, boolean execel) throws IOException {
        // Writes one object record into stream; the 2-byte slot at lengthMark receives the byte
        // count after it at the end. shapeId counts these calls, so object records are numbered 1,
        // 2, 3 in writing order until reset.
        stream.skipTo(93);
        int lengthMark = stream.getMark();
        stream.truncate(2);
        shapeId++;
        stream.skipTo(21);
        stream.skipTo(18);
        // The execel flag forces kind 8, and so does image export of types 15 and 27, of type 22
        // with execel, or of type 11 with a slide link shape.
        int type = getShapeKind(object);
        if (execel == true) {
            type = 8;
        }

        int objectType = object.getObjectType();
        if (modelContext.isImageExport() && (objectType == 15
                || objectType == 27 || (objectType == 22 && execel)
                || (objectType == 11 && PasteLinkUtils.getPgLinkShape(object) != null))) {
            type = 8;
        }
        stream.skipTo(type);
        stream.skipTo(shapeId);
        // Flags start at 4448 and become 352 when the print mode is 0. Object types -1 and 8
        // override both, with 289 and 4384.
        int flags = 4448;
        if (object.getPrintMode() == 0) {
            flags = 352;
        }
        if (objectType == -1) {
            flags = 289;
        } else if (objectType == 8) {
            flags = 4384;
        }
        stream.writeShort(flags);
        ShapeEditor data = object.getDataByPointer();
        // Objects whose data has content type 7 and a positive text library index write their data
        // pointer plus the object offset plus 848, then truncate(8). All other objects call
        // truncate(12) instead.
        if (data != null && data.getContentType() == 7 && object.getTextAttLib() > 0) {
            stream.skipBytes(object.getDataPointer()
                    + modelContext.getObjectOffset() + 848);
            stream.truncate(8);
        } else {
            stream.truncate(12);
        }
        // 处理OLE
        if (objectType == 17) {
            if (data instanceof OleObject) {
                oleDisplayType = ((OleObject) data).getDisTpye();
            }
        }
        // Type 0 and OLE objects share one sub-record layout, unless an image export has a
        // metafile for the OLE object, which then takes the picture path.
        if (objectType == 0
                || (objectType == 17
                && data instanceof OleObject
                && !(modelContext.isImageExport() && ((OleObject) data).getMetaFile() != null))) {
            stream.skipTo(7);
            stream.skipTo(2);
            stream.skipTo(65535);
            stream.skipTo(8);
            stream.skipTo(2);
            stream.truncate(2);
        } else if (modelContext.isImageExport()
                && (objectType == 5 || objectType == 6 || objectType == 12)) {
            stream.skipTo(7);
            stream.skipTo(2);
            stream.skipTo(2);
            stream.skipTo(8);
            stream.skipTo(2);
            stream.truncate(2);
            stream.skipTo(9);
            Media media = (Media) data;
            String extend = media.getFileName().toLowerCase();
            if (extend.endsWith("wav")) {
                stream.skipTo(30);
                byte[] b = {};
                stream.write(b);
            } else if (!extend.endsWith("avi")
                    && !extend.endsWith("")
                    && !extend.endsWith("mpeg")
                    && !extend.endsWith("")
                    && !extend.endsWith("")) {
                stream.skipTo(28);
                byte[] b = {};
                stream.write(b);
            } else {
                stream.skipTo(28);
                byte[] b = {};
                stream.write(b);
            }
            int metaId = attrSource.getPictureTable().nextId();
            stream.skipBytes(metaId);
        } else {
            // writePicture becomes true during image export for an OLE object with a metafile or
            // for a picture with a linked document.
            boolean writePicture = false;
            if (modelContext.isImageExport()) {
                if (objectType == 17 && data instanceof OleObject
                        && ((OleObject) data).getMetaFile() != null) {
                    writePicture = true;
                } else {
                    boolean isPicture = data instanceof Picture;
                    writePicture = isPicture && PasteLinkUtils.getLinkedDocument(object) != null
                            || !modelContext.isImageExport()
                            && (data instanceof SlidePreview || isPicture)
                            && PasteLinkUtils.getPgLinkShape(object) != null;
                }
            }
            // This path writes its own length and returns, so it skips the shared tail at the end
            // of the method.
            if (writePicture) {
                stream.skipTo(7);
                stream.skipTo(2);
                stream.skipTo(2);
                stream.skipTo(8);
                stream.skipTo(2);
                stream.skipTo(oleDisplayType == 0 ? 1 : 9);
                stream.skipTo(9);
                stream.skipTo(30);
                byte[] b = {};
                stream.write(b);
                int metaId = attrSource.getPictureTable().nextId();
                stream.skipBytes(metaId);
                stream.truncate(4);

                stream.writeWords(lengthMark, stream.getMark() - lengthMark - 2);
                return;
            }
            if (modelContext.isImageExport()
                    && (objectType == 15 || objectType == 27)) {
                stream.skipTo(7);
                stream.skipTo(2);
                stream.skipTo(2);
                stream.skipTo(8);
                stream.skipTo(2);
                stream.skipTo(oleDisplayType == 0 ? 1 : 9);
                stream.skipTo(9);
                stream.skipTo(32);
                byte[] b = {};
                stream.write(b);
                int metaId = attrSource.getPictureTable().nextId();
                stream.skipBytes(metaId);
            } else if (objectType == 10) {
                // Type 10 objects are remembered together with their object record number, in the
                // two parallel lists returned by getGroupedObjects and getIdTracker.
                if (groupedObjects == null) {
                    groupedObjects = new Vector<ShapeObject>();
                }
                groupedObjects.add(object);
                if (idTracker == null) {
                    idTracker = new IntList();
                }
                idTracker.add(shapeId);
                stream.skipTo(13);
                stream.skipTo(22);
                stream.truncate(22);
            } else if (objectType == -1) {
                stream.skipTo(12);
                stream.skipTo(20);
                byte[] empty = {};
                stream.write(empty);
                byte[] label = {};
                byte[] label1 = {};
                stream.skipTo(19);
                stream.skipTo(8174);
                if (object.isSelected()) {
                    stream.write(label1);
                } else {
                    stream.write(label);
                }

            } else if (objectType == 9
                    && data instanceof LinkRangeModel) {
                stream.skipTo(7);
                stream.skipTo(2);
                stream.skipTo(2);
                stream.skipTo(8);
                stream.skipTo(2);
                stream.skipTo(1);

                stream.skipTo(9);
                LinkRangeModel temp = (LinkRangeModel) data;
                int srow = temp.getStartRow();
                int scol = temp.getStartColumn();
                int erow = temp.getEndRow();
                int ecol = temp.getEndColumn();
                String sheetName = temp.getSheet().getName();
                if (HtmlUtils.isNotEmpty(sheetName)
                        && !sheetName.equals(sheet.getName())) {
                    stream.skipTo(20);
                    stream.skipTo(18);
                    stream.skipTo(11);
                    stream.truncate(4);
                    stream.writeByte(59);
                    int lenght = attrSource.getSheetIndex(sheetName);
                    stream.skipTo(lenght);
                } else {
                    stream.skipTo(18);
                    stream.skipTo(16);
                    stream.skipTo(9);
                    stream.truncate(4);
                    stream.writeByte(37);
                }
                stream.skipTo(srow);
                stream.skipTo(erow);
                stream.skipTo(scol);
                stream.skipTo(ecol);
                stream.truncate(1);
            } else {
                // group skipTo() and second skipTo() truncate 2
                if (object.isGroup() && !execel) {
                    stream.skipTo(6);
                    stream.skipTo(2);
                    stream.truncate(2);
                }
            }
        }
        // skip object anchor
        stream.truncate(4);
        // The 2-byte length leaves out the slot itself, so 20 bytes after lengthMark give 18.
        stream.writeWords(lengthMark, stream.getMark() - lengthMark - 2);
    }

    /**
     * 将形状规则记录写入记录流
     * 根据记录类型输出相应的引用数据。
     *
     * @param obj 要输出记录的形状对象。
     * @param type 记录类型。
     * @param id 规则 ID。
     * @throws IOException 如果生成过程中发生输入/输出错误。
     */
    private void writeShapeRecord(ShapeObject obj, int type, int id) throws IOException {
        //write header
        int start = recordStream.getMark();
        // The header takes the given type, and the body layout is chosen by the same three
        // constants set in writeSimpleShape. The length excludes the 8-byte header.
        FcShapeLayout.writeRecordHeader(type, 0, 0, recordStream);
        if (type == 61458) {
            writeConnectorRef(obj, id);
        } else if (type == 61460) {
            writeLineRef(obj, id);
        } else if (type == 61463) {
            writePictureRef(obj, id);
        }
        int mark = recordStream.getMark() - start;
        recordStream.writeRange(start + 4, mark - 4 * 2); //write record

    }

    private int writeParagraphs(ComposeElement range, boolean telarge, int len, int start, ShapeObject object) throws IOException {
        // Collects the text elements of the range's paragraph rows and writes one entry per text
        // run, with its character position and font index. Returns the run list size in bytes:
        // eight per entry plus one closing entry, so two runs give (2 + 1) * 8 = 24. Returns 0
        // when there is no text, or when a single row holds only a line break.
        int count = 0;
        int length = 0;
        DoorsSheet docSheet = sheet.getAuxSheet();
        TextControl control = TextControl.getInstance();
        Document2 doc = control.getTextEditor(docSheet, 12).getDocument();
        int row = range.getStartParaRow(doc);
        int rowe = range.getEndParaRow(doc);
        Vector<Element2> texts = new Vector<Element2>(2);
        ParagraphElement paraElement = null;
        // A single-row range reads that row directly. Fewer than two columns means no text, and a
        // lone CR or LF element counts as empty.
        if (rowe == row + 1) {
            Object[] objs = docSheet.getSingleRowObjectForFC(row);
            int rcount = docSheet.getColumnCount(row);
            int rcounts = rcount - 1;
            if (rcounts < 1) {
                return 0;
            } else if (rcounts == 1) {
                String str = ((Element2) objs[1]).getText();
                if (str.length() == 1 && (
                        str.endsWith(String.valueOf('\n'))
                                || str.endsWith(String.valueOf('\r')))) {
                    return 0;
                } else {
                    texts.add((Element2) objs[1]);
                }
            } else {
                for (int l = 1, count1 = objs.length; l < count1; l++) {
                    if (objs[l] != null) {
                        texts.add((Element2) objs[l]);
                    }
                }
            }
            paraElement = (ParagraphElement) objs[0];
        } else if (rowe > row) {
            for (int j = row; j < rowe; j++) {
                Object[] objs = docSheet.getSingleRowObjectForFC(j);
                if (objs != null) {
                    if (paraElement == null) {
                        paraElement = (ParagraphElement) objs[0];
                    }
                    for (int l = 1, count1 = objs.length; l < count1; l++) {
                        if (objs[l] != null) {
                            texts.add((Element2) objs[l]);
                        }
                    }
                }
            }
        }
        if (texts.size() == 0) {
            return 0;
        }
        // Alignment and anchor are both shifted up by one, with 4 mapped to 7, and text directions
        // 1 and 3 force alignment 3. Example: alignment 0 and anchor 0 give 1 and 1, so val is
        // 0x200 | 2 | 16 = 0x212. It is written at start, the position writeTextHeader returned
        // for its own alignment value.
        int s_align = 0;
        int s_anchor = 0;
        if (paraElement != null) {
            if (AttributeUtil.hasAttribute(paraElement, -329, doc)) {
                s_align = ((WPStyleManager) doc.getAttributeStyleManager()).getParaAlignType(paraElement);
            } else {
                s_align = 0;
            }
            s_anchor = TextAttrUtil.getVerticalAlign(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib());
            if (s_align == 4) {
                s_align = 7;
            } else {
                s_align = s_align + 1;
            }
            if (s_anchor == 4) {
                s_anchor = 7;
            } else {
                s_anchor = s_anchor + 1;
            }
        }

        int direction = TextAttrUtil.getTextDirection(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib());
        if ((direction == 1 || direction == 3) && s_align != 3) {
            s_align = 3;
        }
        int val = 0x200 | (s_align << 1) | (s_anchor << 4);

        stream.writeWords(start, val);
        stream.skipTo(60);
        // mark is the slot for the run list size, which receives count at the end.
        int mark = stream.getMark();
        stream.truncate(2);
        int size = texts.size();
        for (int l = 0; l < size; l++) {
            // Only large texts are cut. Once the written positions pass len, a closing entry at
            // the current position is added and l * 8 is returned.
            if ((telarge) && (length > len)) {
                stream.skipTo(length);
                stream.truncate(6);
                count = l * 8;
                return count;
            }
            Element2 ele = texts.elementAt(l);
            if (ele != null) {
                AttributeSet2 set =
                        ele.getAttributes();
                STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
                boolean isHide = manager.isFieldHidden(set);
                if (!isHide) {
                    String content = ele.getText();
                    // The first element is always written. Later elements that are only a single
                    // line break just move the position on by one.
                    if (l == 0 || content.length() != 1 || (!content
                            .endsWith(String.valueOf('\n')) && !content.endsWith(String.valueOf('\r')))) {

                        String contents[] = FcShapeLayout.splitTextRuns(content);
                        if (contents == null || contents.length == 0) {
                            continue;
                        }
                        int len1 = contents.length;
                        // An element that splits into more than 2000 runs is written as one run;
                        // its font depends on whether any character is Asian, found by scanning
                        // from the end. Otherwise each non-empty run takes its font from its first
                        // character.
                        if (len1 > 2000) {
                            char[] tes = content.toCharArray();
                            int i = content.length() - 1;
                            boolean isCheck = false;
                            for (; i >= 0; i--) {
                                if (FontUtil.isAsianChar(tes[i],
                                        false)) {
                                    isCheck = true;
                                    break;
                                }
                            }
                            int id =
                                    attrSource.getFontIndex(set, manager, isCheck);
                            stream.skipTo(length);
                            stream.skipTo(id);
                            stream.truncate(4);
                            length += content.length();
                            count += 1;
                        } else {
                            for (int i = 0; i < len1; i++) {
                                String str = contents[i];
                                if (str == null) {
                                    continue;
                                }
                                String temp = contents[i];
                                if (temp.length() == 0) {
                                    continue;
                                }
                                boolean isCheck = false;
                                if (FontUtil.isAsianChar(temp.charAt(0),
                                        false)) {
                                    isCheck = true;
                                }
                                int id =
                                        attrSource.getFontIndex(set, manager, isCheck);
                                stream.skipTo(length);
                                stream.skipTo(id);
                                stream.truncate(4);
                                length += temp.length();
                                count += 1;
                            }
                        }
                    } else {
                        length += 1;
                    }
                }
            }
        }

        // The closing entry sits at position len and adds one to count before count is turned into
        // bytes.
        stream.skipTo(len);
        stream.skipTo(6);
        stream.truncate(4);
        count += 1;
        count *= 8;
        stream.writeWords(mark, count);
        return count;
    }

    /**
     * 写表格的边线
     */
    private void writeBorder(CellBorder zhebord) throws IOException {
        // Type -2 writes nothing. Line types map to a style value: 1 to 2, 2 and 3 to 6, 4 to 3, 5
        // to 4, and anything else to 0. Style 0 leaves out the style entry and uses the shorter
        // table header.
        int zhetype = zhebord.type;
        if (zhetype == -2) {
            return;
        }
        int start;
        switch (zhetype) {
            case 1:
                start = 2;
                break;
            case 2:
            case 3:
                start = 6;
                break;
            case 4:
            case 5:
                start = zhetype - 1;
                break;
            default:
                start = 0;
                break;
        }
        int marks = recordStream.getMark();
        FcShapeLayout.writeRecordHeader(61444, 15, 0, recordStream);
        FcShapeLayout.writeRecordHeader(61450, 322, 8, recordStream);

        // Every border is its own shape with the next shared ID; the diagonal flag selects 2690
        // instead of 2562 for the shape record.
        recordStream.skipBytes(this.nextShapeId(null));
        if (zhebord.diagonal) {
            recordStream.skipBytes(2690);
        } else {
            recordStream.skipBytes(2562);
        }
        if (start == 0) {
            FcShapeLayout.writeRecordHeader(61451, 115, 42, recordStream);
        } else {
            FcShapeLayout.writeRecordHeader(61451, 131, 48, recordStream);
        }

        recordStream.skipTo(447);
        recordStream.skipBytes(1048576);
        // A null colour is replaced with black on the border object itself, before its RGB bytes
        // are written.
        if (zhebord.color == null) {
            zhebord.color = ColorUtil.toColor(Color.BLACK);
        }            //write border color
        recordStream.skipTo(448);
        recordStream.writeByte(zhebord.color.getRed());
        recordStream.writeByte(zhebord.color.getGreen());
        recordStream.writeByte(zhebord.color.getBlue());
        recordStream.writeByte(0);
        //write border width
        recordStream.skipTo(459);
        // The width is multiplied by 12700, so 0.5 gives 6350 and 2 gives 25400.
        recordStream.skipBytes((int) (zhebord.width * 12700));
        //写线的风格
        if (start != 0) {
            recordStream.skipTo(462);
            recordStream.skipBytes(start);
        }
        recordStream.skipTo(511);
        // Visibility changes only the value written after skipTo(511); an invisible border is
        // still written as a shape.
        if (zhebord.visible && zhebord.type != -2) {
            recordStream.skipBytes(655368);
        } else {
            recordStream.skipBytes(655360);
        }
        recordStream.skipTo(513);
        recordStream.skipBytes(134217730);
        recordStream.skipTo(575);
        recordStream.skipBytes(131072);
        recordStream.skipTo(703);
        recordStream.skipBytes(524288);
        // The anchor holds the border's two end points in presentationScale units.
        FcShapeLayout.writeRecordHeader(61455, 0, 16, recordStream);
        recordStream.skipBytes((int) (zhebord.x1 * ScaleFactors.presentationScale));
        recordStream.skipBytes((int) (zhebord.y1 * ScaleFactors.presentationScale));
        recordStream.skipBytes((int) (zhebord.x2 * ScaleFactors.presentationScale));
        recordStream.skipBytes((int) (zhebord.y2 * ScaleFactors.presentationScale));

        recordStream.writeRange(marks + 4, recordStream.getMark() - marks - 4 * 2); //write record

    }

    /**
     * 写表格组
     * @param groups 表格组对象
     */
    private void writeTableGroups(ArrayList<ShapeObject> groups) {
        // Each entry must be a TableGroup. A failure is logged and ends the loop, so the groups
        // after it are not written. Each group that completes is disposed after its records are
        // written.
        int mark;
        try {
            for (int k = 0, size = groups.size(); k < size; k++) {
                TableGroup group = (TableGroup) groups.get(k);
                //write group header
                FcShapeLayout.writeRecordHeader(61443, 15, 0, recordStream);
                int start = recordStream.getMark();
                FcShapeLayout.writeRecordHeader(61444, 15, 0, recordStream);
                //write original position of group
                mark = recordStream.getMark();
                FcShapeLayout.writeRecordHeader(61449, 1, 16, recordStream);
                // The old position is scaled by Units.ratio and groupScale, while the new position
                // in data below uses groupScale only.
                recordStream.skipBytes((int) (group.oldx0 * Units.ratio * ScaleFactors.groupScale));
                recordStream.skipBytes((int) (group.oldy0 * Units.ratio * ScaleFactors.groupScale));
                recordStream.skipBytes((int) (group.oldx1 * Units.ratio * ScaleFactors.groupScale));
                recordStream.skipBytes((int) (group.oldy1 * Units.ratio * ScaleFactors.groupScale));
                //write new group info
                FcShapeLayout.writeRecordHeader(61450, 2, 8, recordStream);
                int id = nextShapeId(null);
                recordStream.skipBytes(id);
                recordStream.skipBytes(513);
                //write new position of group
                byte[] data = new byte[13 * 2];
                System.arraycopy(FcShapeLayout.intToBytes4(id), 0, data, 0, 4);
                System.arraycopy(FcShapeLayout.intToBytes4((int) (group.x0 * ScaleFactors.groupScale)), 0, data, 4, 4);
                System.arraycopy(FcShapeLayout.intToBytes4((int) (group.y0 * ScaleFactors.groupScale)), 0, data, 8, 4);
                System.arraycopy(FcShapeLayout.intToBytes4((int) (group.x1 * ScaleFactors.groupScale)), 0, data, 12, 4);
                System.arraycopy(FcShapeLayout.intToBytes4((int) (group.y1 * ScaleFactors.groupScale)), 0, data, 16, 4);
                System.arraycopy(FcShapeLayout.intToBytes2(106), 0, data, 20, 2);
                ShapeDataStore dataStore = modelContext.getDataStore();
                dataStore.putBytes(group.getColumnNumber(), data);
                FcShapeLayout.writeRecordHeader(61730, 35, 12, recordStream);
                recordStream.skipTo(912);
                recordStream.skipBytes(1);
                recordStream.skipTo(914);
                recordStream.skipBytes(1);
                FcShapeLayout.writeRecordHeader(61456, 0, 4, recordStream);
                recordStream.skipBytes(0);
                FcShapeLayout.writeRecordHeader(61457, 0, 4, recordStream);
                recordStream.skipBytes(1);
                // start1 - mark is the byte count written after mark. It goes to the slot 4 bytes
                // before mark, and writing continues at start1.
                int start1 = recordStream.getMark();
                recordStream.skip(mark - 4);
                recordStream.skipBytes(start1 - mark);
                recordStream.skip(start1);

                //start write the innner shape
                int count = group.childType.size();
                int shape_type = 0;
                int shape_id = -1;
                for (int l = 0; l < count; l++) {
                    shape_type = group.childType.get(l);
                    FcShapeLayout.writeRecordHeader(61444, 15, 0, recordStream);
                    start1 = recordStream.getMark();
                    FcShapeLayout.writeRecordHeader(61450, (shape_type << 4) + 2, 8, recordStream);
                    shape_id = nextShapeId(null);
                    recordStream.skipBytes(shape_id);
                    float[] points = group.childPos.get(l);
                    // A type-20 child whose first y exceeds its second uses 2690 instead of 2562.
                    // Its two y values are swapped in the stored array itself, so the smaller one
                    // is written first.
                    if (shape_type == 20 && points[1] > points[3]) {
                        recordStream.skipBytes(2690); //需要反方向
                        float temp = points[1];
                        points[1] = points[3];
                        points[3] = temp;
                    } else {
                        recordStream.skipBytes(2562);
                    }
                    // Type 202 children are text boxes. Each one raises the blip ID by 65536 and
                    // stores it back, and the four entries from skipTo(129) to skipTo(132) are
                    // written as 0.
                    if (shape_type == 202) {
                        FcShapeLayout.writeRecordHeader(61451, 147, 54, recordStream);
                        recordStream.skipTo(128);
                        int blipid = modelContext.getBlipId() + 65536;
                        recordStream.skipBytes(blipid);
                        modelContext.setBlipId(blipid);

                        recordStream.skipTo(129);
                        recordStream.skipBytes(0);
                        recordStream.skipTo(130);
                        recordStream.skipBytes(0);
                        recordStream.skipTo(131);
                        recordStream.skipBytes(0);
                        recordStream.skipTo(132);
                        recordStream.skipBytes(0);
                        recordStream.skipTo(133);
                        recordStream.skipBytes(1);
                        recordStream.skipTo(191);
                        recordStream.skipBytes(131072);
                        recordStream.skipTo(447);
                        recordStream.skipBytes(1048576);
                        recordStream.skipTo(511);
                        recordStream.skipBytes(524288);

                    }
                    FcShapeLayout.writeRecordHeader(61455, 0, 16, recordStream);
                    recordStream.skipBytes((int) (points[0] * Units.ratio * ScaleFactors.groupScale));
                    recordStream.skipBytes((int) (points[1] * Units.ratio * ScaleFactors.groupScale));
                    recordStream.skipBytes((int) (points[2] * Units.ratio * ScaleFactors.groupScale));
                    recordStream.skipBytes((int) (points[3] * Units.ratio * ScaleFactors.groupScale));
                    FcShapeLayout.writeRecordHeader(61457, 0, 4, recordStream);
                    recordStream.skipBytes(1);
                    if (shape_type == 202) {
                        FcShapeLayout.writeRecordHeader(61453, 0, 4, recordStream);
                        recordStream.skipTo(0);
                        // id_lib counts the existing objects and paragraphs plus one before this
                        // box's paragraph is added, so boxes get consecutive numbers. The
                        // paragraph, offset and ID lists grow together, at matching indexes.
                        int id_lib = dataStore.objects.size() + dataStore.paragraphs.size() + 1;
                        recordStream.write(FcShapeLayout.intToBytes2(id_lib));
                        dataStore.paragraphs.add(group.paragraphMap.get(Integer.valueOf(l)));
                        dataStore.offsets.add(group.offsetMap.get(Integer.valueOf(l)));
                        dataStore.ids.add(Integer.valueOf(shape_id));
                        byte[] to_write = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1};
                        dataStore.writeTxbx(to_write);
                        to_write = FcShapeLayout.intToBytes4(shape_id);
                        dataStore.writeTxbx(to_write);
                        to_write = new byte[4];
                        dataStore.writeTxbx(to_write);

                    }
                    // The child's container size goes 4 bytes before start1 and writing resumes at
                    // start2. The group total uses the same steps with start and end.
                    int start2 = recordStream.getMark();
                    recordStream.skip(start1 - 4);
                    recordStream.skipBytes(start2 - start1);
                    recordStream.skip(start2);
                }
                int end = recordStream.getMark();
                recordStream.skip(start - 4);
                recordStream.skipBytes(end - start);
                recordStream.skip(end);
                //dispose group
                group.dispose();
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    /**
     * 分段处理UNICODE字符串
     * @param str 要写出的字符串
     * @throws IOException
     */
    private void writeTextChars(String str) throws IOException {
        // Splits the text into pieces that fit 8224 bytes, each with one flag byte. Example,
        // unicode with 5000 characters: 10000 bytes, len_min 8222, num 1. One piece of 4111
        // characters is written, then the remaining 889, with a size field of 10000 - 8222 + 1 =
        // 1779.
        boolean unicode = BitFlags.isUnicode(str);
        int len = str.length();
        int clength = unicode ? 2 : 1;
        int len_min = 8224 - clength;
        int num = len * clength / len_min;
        if (num == 0) {   //不超过最大记录长度
            stream.skipTo(60);
            stream.skipTo(len * clength + 1);
            stream.writeByte(unicode ? 1 : 0);//0 ANSI 1 UCS
            if (!unicode) {
                stream.writeBytes(str);
            } else {
                stream.writeString(str);
            }
        } else {
            String th = null;
            for (int i = 0; i < num; i++) {
                stream.skipTo(60);
                stream.skipTo(len_min + 1);
                stream.writeByte(unicode ? 1 : 0);//0 ANSI 1 UCS
                // A unicode piece takes len_min / 2 characters, which is exactly len_min bytes
                // here because 8222 is even.
                th = str.substring(0, unicode ? len_min / 2 : len_min);
                str = str.substring(th.length());
                if (!unicode) {
                    stream.writeBytes(th);
                } else {
                    stream.writeString(th);
                }
            }
            stream.skipTo(60);
            stream.skipTo(((len * clength) - (num * len_min)) + 1);
            stream.writeByte(unicode ? 1 : 0);//0 ANSI 1 UCS
            if (!unicode) {
                stream.writeBytes(str);
            } else {
                stream.writeString(str);
            }
        }
    }

    /**
     * 写文字的头结点:文字数据的属性部分
     * @return 返回对齐数据部分的起始位置
     */
    private int writeTextHeader(int length, ShapeObject obj) throws IOException {
        // Alignment and anchor are shifted up by one with 4 mapped to 7; an anchor of -1 counts as
        // 0 and direction 5 as 1. The returned position holds the alignment value, which
        // writeParagraphs replaces later.
        int align = TextAttrUtil.getHorizontalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib());
        int vertical = TextAttrUtil.getVerticalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib());
        if (vertical == -1) {
            vertical = 0;
        }
        int direction = TextAttrUtil.getTextDirection(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib());
        if (direction == 5) {
            direction = 1;
        }

        int s_align = 0;
        if (align == 4) {
            s_align = 7;
        } else {
            s_align = align + 1;
        }
        int s_anchor = 0;

        if (vertical == 4) {
            s_anchor = 7;
        } else {
            s_anchor = vertical + 1;
        }

        int val = 0x200 | (s_align << 1) | (s_anchor << 4);

        stream.writeInt(-1241443840);

        int mark1 = stream.getMark();
        stream.skipTo(val);

        stream.skipTo(direction);
        stream.truncate(6);
        stream.skipTo(length);
        stream.truncate(6);
        return mark1;

    }

    /**
     * 写文字
     * @param sobject 容器类
     * @param textObject 文本对象
     * @throws IOException
     */
    private void writeTextObject(ShapeObject sobject, TextObject textObject) throws IOException {
        ComposeElement range = textObject.getRange();
        String str = getElementText(range);
        //替换可能的换行符或制表符
        if (str != null && str.length() > 0) {
            str = str.replaceAll("\t", " ");	// Tab 用空格替代
            str = str.replaceAll("\r", "\n");	// 回车用换行符替代
        }
        // Texts under 8224 characters are never cut in writeParagraphs. Longer ones may be cut
        // there, and anything over 65534 characters is cut to 65534 here.
        boolean telarge = true;
        // A text that is a single line break, or no text at all, writes only a header with length
        // 0; the single-break case returns before any text is written.
        if (str != null && (str.length() == 1 && (str.charAt(0)) == '\n')) {
            writeTextHeader(0, sobject);
            return;
        }

        if (str == null || str.length() == 0) {
            writeTextHeader(0, sobject);
        } else {
            int wplength = str.length(); //writed length
            if (wplength < 8224) {
                telarge = false;
            } else if (wplength > 65534) {
                str = str.substring(0, 65534);
                wplength = str.length();
            }
            // offs is 16 bytes past the current position. Once the paragraphs are written, their
            // run list size is stored there.
            int offs = stream.getMark() + 4 * 4;
            int start1 = writeTextHeader(wplength, sobject);
            //替换可能的垂直制表符
            if (str.indexOf(11) != -1) {
                // Vertical tabs are replaced after the header is written, but one character
                // replaces one, so the length in the header still matches.
                str = str.replace((char) 11, '\n');
            }
            writeTextChars(str);
            int length = writeParagraphs(range, telarge, wplength, start1, sobject);
            stream.writeWords(offs, length);
        }
    }

    protected void setSlide(BasicSlide slide,
                            AnimationEffectWriter sheetContext) {
        // Must be called before mode 2 output and before any table expansion, since both read the
        // slide context's animation data and document writer.
        this.slide = slide;
        this.sheetContext = sheetContext;
    }

    public void setAttrSource(ConverterImpl attrSource) {
        this.attrSource = attrSource;
    }

    public void setup(Worksheet sheet, RandomAccessStream stream,
                      IntObjectMap cache,
                      WriterContext context, Hashtable<ShapeObject, AttrHelper> objectMap, boolean chartMode) {
        // Prepares sheet output. objectIndexMap is created only once and is then reused across
        // later setups.
        this.sheet = sheet;
        this.stream = stream;
        this.cache = cache;
        this.objectMap = objectMap;
        if (objectIndexMap == null) {
            objectIndexMap = new HashMap<ShapeObject, Integer>();
        }
        this.context = context;
        this.chartMode = chartMode;
    }

    /**
     * 返回对象索引.
     *
     * @return
     */
    protected HashMap<ShapeObject, Integer> getObjectIndexMap() {
        return objectIndexMap;
    }

    /**
     * 返回idTracker.
     *
     * @return
     */
    public IntList getIdTracker() {
        return idTracker;
    }

    /**
     * 返回groupedObjects.
     *
     * @return
     */
    public Vector<ShapeObject> getGroupedObjects() {
        return groupedObjects;
    }

    /** The bytes the drawing counts that are written with the OBJ records (the text boxes' client text boxes). */
    public int getTextBoxes() {
        return textBoxes;
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // 对象输出
    //

    public void setModeAndContext(byte mode, ShapeContext shapeContext) {
        this.modelContext = shapeContext;
        this.mode = mode;
    }

    public void writeAll(ShapeObject[] objects, boolean table, RandomAccessStream documentStream) throws IOException {
        // The order matters: the header sets idCounter, the objects then take their IDs, and the
        // shape list reads the column-to-ID map that the objects filled. With table outside mode
        // 1, a closing kind-1 shape with the base ID plus 1025 follows. The list is skipped when
        // objects is null.
        this.recordStream = documentStream;
        this.objects = objects;
        //write header 
        writeHeader(table);

        //handle objects
        writeObjects(null, objects);
        if ((mode != 1) &&
                table) {
            writeObject(null, (byte) 1, modelContext.getBaseShapeId() + 1025, false);
        }
        if (objects != null) {
            writeShapeList();
        }
    }

    /**
     * Resets all field of the <code>ShapeRecordWriter</code>.
     */

    public void reset() {
        // Clears the per-drawing output state and both ID counters. objectIndexMap is emptied but
        // kept, while mode, the contexts, attrSource and the scales keep their values.
        shapeId = 0;
        sheet = null;
        oleDisplayType = 0;
        if (objectIndexMap != null) {
            objectIndexMap.clear();
        } // fi
        stream = null;
        if (cache != null) {
            cache.clear();
            cache = null;
        } // fi
        if (groupedObjects != null) {
            groupedObjects.clear();
            groupedObjects = null;
        } // fi
        if (idTracker != null) {
            idTracker = null;
        } // fi

        recordStream = null;
        objects = null;
        idCounter = 0;
        slide = null;
    }

    /**
     * One border line between two points in table coordinates. Type -2 means writeBorder writes
     * nothing, and diagonal marks a cell's second diagonal.
     */
    class CellBorder {
        float x1;
        float y1;
        float x2;
        float y2;
        boolean visible;
        int type;
        float width;
        Color color;
        boolean diagonal;
    }

}
