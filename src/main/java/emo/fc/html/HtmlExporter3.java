package emo.fc.html;

import com.android.java.awt.Color;
import emo.fc.html.IntHashtable;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.commonkit.BitFlags;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.STAttrStyleManager;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import text.chars.TextConstants;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.io.XMLWriter;

// Writes a worksheet as an HTML table: cells, borders, spans and comment anchors.
public class HtmlExporter3 {

    private StringBuffer textBuffer = new StringBuffer();

    private SharedAttrLib sheetModel;

    private HashMap<Color, String> colorNames = new HashMap<>();

    private Color[] colorPalette;
    /** 单元格属性表(key是属性索引) */
    private IntObjectMap attrTable; 

    private Vector<DCellAttr> cellAttrs;

    private Vector<DCellAttr> extraCellAttrs;

    private IntObjectMap fontTable;

    private DCellAttr cellAttr;

    private int availWidth;

    protected int colSpan; // 合并的列数

    private boolean bordersEnabled; // 是否有边框线

    private boolean dirty;

    private byte borderMask;
    private IntList commentList;

    private BasicRange[] mergedRanges;

    private boolean hasBorder;

    private HashMap<Integer, IntList[]> rowObjects;

    private Vector<BasicRange> mergeRangeList;

    private int[][] cellSpans = null;

    private int level; // 合并单元格的宽度
    
    private HashMap<Integer, Color> colorByIndex;

    private int counter;

    private int commentCount;

    private boolean hasComments;

    private OutputFormat outputFormat;

    private VmlShapeWriter pool;

    /**
     * 行数
     */
    private int maxRow;

    /**
     * 列数
     */
    private int maxColumn;

    private Vector<Integer> hiddenColumns;

    /**
     * 合并单元格的行数
     */
    private int mergeRows;

    /**
     * 制作样式的临时缓冲区
     */
    private StringBuffer styleBuffer = new StringBuffer();

    private int[] mergeRows2;

    private int[] colIndexes;

    private int[] columnWidths;

    private STAttrStyleManager styleManager;

    protected String fileExtension;

    /** 列索引号 */
    protected int curColumn;

    private SpreadsheetBook workbook;

    /** 当前正在导出的工作表 */
    private DoorsSheet currentSheet;

    protected Worksheet sheet;

    /** 源单元格属性模型  */
    private CellAttrSource attrIndexer;

    private IntObjectMap attrMap = new IntObjectMap(20);

    /** 当前行号 */
    protected int curRow;

    protected int rowSpan;

    private int[] rowHeights;

    private ExportContext2 namespaces;

    private boolean enableRemarks;

    private IntObjectMap borderTable;

    private int formatCount;

    private IntHashtable cellKindTable;

    private String defaultStyle = null;

    private String sheetName;

    private int baseIndex;

    private int commentSeq;

    private String defaultFontName = null;

    private String pageTitle = null;

    private Document2 document;
    
    private DCellAttr defaultAttr;

    /**
     * 构造一个HTML导出器
     */
    public HtmlExporter3(String defaultStyle, String defFont, String pageTitle) {
        this.defaultStyle = defaultStyle;
        this.defaultFontName = defFont;
        this.pageTitle = pageTitle;
        // The palette holds 56 entries. Sixteen colours from BitFlags.colorTable, starting at its
        // index 32, fill slots 24 to 39.
        colorPalette = new Color[24 + 32];
        System.arraycopy(BitFlags.colorTable, 32, colorPalette, 24, 16);
        this.borderMask = 0x3f;
    }

    /**
     * 初始化所有的单元格属性，数据转存到attrTable和fontTable中
     */
    private void initCellAttrs() {
        int size = this.sheetModel.getAttrCount(268435484);
        IntObjectMap tempAttrs = null;
        DCellAttr attr = null;
        Object temp;
        // Capacity is about four thirds of the count plus one. For 30 attributes it is 41.
        this.attrTable = new IntObjectMap((size * 4) / 3 + 1);
        this.fontTable = new IntObjectMap((size * 4) / 3 + 1);
        // Attribute indices run from 1 to size inclusive, and index 0 is never filled. Every index
        // gets an attrTable entry: a clone when an attribute exists, otherwise an empty DCellAttr.
        for (int i = 1; i <= size; i++) {
            if (this.sheetModel.getAttr(268435484, i) != null) {
                attr = this.attrIndexer.getCellAttrByIndex(i);
                if (attr != null) {
                    this.attrTable.put(i, attr.clone());
                    tempAttrs = this.fontTable;
                    // Only indices with a real attribute get a class name in fontTable. Index 7
                    // maps to "style7".
                    temp = "style" + i;
                    tempAttrs.put(i, temp);
                } else {
                    tempAttrs = this.attrTable;
                    temp = new DCellAttr();
                    tempAttrs.put(i, temp);
                }
            } else {
                tempAttrs = this.attrTable;
                temp = new DCellAttr();
                tempAttrs.put(i, temp);
            }

        }

    }

    private void addComment(Element element, int row) {
        String sb, id3, id4;
        ShapeObject cbo = (ShapeObject) this.currentSheet.getCellObjectForFC(49, row);
        if (cbo == null)
            return;
        if (cbo.getObjectType() != 10)
            return;
        // The comment counter grows only for cell objects of type 10. It sets the number shown in
        // the anchor, so numbering follows the order in which cells are written.
        commentSeq++;
        if (this.borderTable == null)
            this.borderTable = new IntObjectMap();
        this.borderTable.put(cbo.getColumnNumber(), this.commentSeq);
        sb = this.cachedString(this.commentSeq);
        Element tempElement = element.addIFElement("[if !supportAnnotations]", (short) 15).addElement("SPAN");
        tempElement.addAttribute("class", "msocomspan" + 1);

        tempElement = tempElement.addElement("SPAN");
        tempElement.addAttribute("class", "msocomspan" + 2);

        // For comment 3 the ids are "_com_3" and "_anchor_3", the link is "#_msocom_3" and the
        // text is "[3]". All of them must stay in step for the show and hide script calls to
        // match.
        id3 = "_com_" + sb;
        id4 = "_anchor_" + sb;
        tempElement.addAttribute("id", id4);
        // textBuffer is shared scratch space and must be cleared before every use.
        this.textBuffer.setLength(0);
        this.textBuffer.append("msoCommentShow('");
        this.textBuffer.append(id3);
        this.textBuffer.append("','");
        this.textBuffer.append(id4);
        this.textBuffer.append("')");
        tempElement.addAttribute("onmouseover", this.textBuffer.toString());
        tempElement.addAttribute("onmouseout", "msoCommentHide('" + id3 + "')");
        tempElement.addAttribute("language", "JavaScript");
        tempElement = tempElement.addElement("a");
        tempElement.addAttribute("class", "msocomanch");
        tempElement.addAttribute("HRef", "#_msocom_" + sb);
        tempElement.addAttribute("Name", "_msoanchor_" + sb);
        tempElement.addText("[" + sb + "]");
    }

    /**
     * The cache maps any int to its decimal string. Spans, widths, heights and comment numbers can
     * share it, because a key always maps to the same text.
     */
    private String cachedString(int row) {
        String str = (String) this.attrMap.get(row);
        if (str == null) {
            str = Integer.toString(row);
            this.attrMap.put(row, str);
        }
        return str;
    }

    private void appendBorderStyles(int currentAttrIndex, int index, Element element, int state) {
        if (bordersEnabled) {
            // State 1 is the anchor of a merged cell, whose border must come from the far edge of
            // the merge. Sides are 0 left, 1 right, 2 top, 3 bottom, matching the lb, rb, tb and
            // bb fields read below.
            if (state == 1) {
                if (mergeRows > 1 && !hasBorderSide(currentAttrIndex, 3)) {
                    // Last row inside the merge. With curRow 5 and mergeRows 3, this is row 7.
                    int subRow = this.curRow + this.mergeRows - 1;
                    int attrIndex_1 = this.sheet.getAttrIndex(subRow, this.curColumn);
                    if (hasBorderSide(attrIndex_1, 3)) {
                        DCellAttr temp = (DCellAttr) this.attrTable.get(attrIndex_1);
                        this.styleBuffer.append(';');
                        this.styleBuffer.append("border-bottom");
                        this.styleBuffer.append(":");
                        this.styleBuffer.append(toPointSize(temp.bbType, temp.bbWidth));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(getBorderLineStyle(temp.bbType));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(toColorName(temp.bbColor));
                    } else {
                        // First row below the merge. With curRow 5 and mergeRows 3, this is row 8.
                        int subRow_ = this.curRow + 1 + this.mergeRows - 1;
                        int attrIndex_2 = this.sheet.getAttrIndex(subRow_, this.curColumn);
                        if (hasBorderSide(attrIndex_2, 2) || hasBorderOnSide(this.sheet.getConditionalFormat(this.curRow + 1, this.curColumn), 2)) {
                            DCellAttr temp = (DCellAttr) this.attrTable.get(attrIndex_2);
                            // When the attribute table has no entry, the conditional-format
                            // attribute supplies the border fields instead.
                            if (temp == null) {
                                temp = this.sheet.getConditionalFormat(this.curRow + 1, this.curColumn);
                            }
                            this.styleBuffer.append(';');
                            this.styleBuffer.append("border-bottom");
                            this.styleBuffer.append(":");
                            this.styleBuffer.append(toPointSize(temp.tbType, temp.tbWidth));
                            this.styleBuffer.append(" ");
                            this.styleBuffer.append(getBorderLineStyle(temp.tbType));
                            this.styleBuffer.append(" ");
                            this.styleBuffer.append(toColorName(temp.tbColor));
                        }
                    }
                }

                if (this.level > 1 && !hasBorderSide(currentAttrIndex, 1)) {
                    int attrIndex_1 = sheet.getAttrIndex(curRow, this.curColumn + this.level - 1);
                    if (hasBorderSide(attrIndex_1, 1)) {
                        DCellAttr temp = (DCellAttr) this.attrTable.get(attrIndex_1);
                        this.styleBuffer.append(';');
                        this.styleBuffer.append("border-right");
                        this.styleBuffer.append(":");
                        this.styleBuffer.append(toPointSize(temp.rbType, temp.rbWidth));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(getBorderLineStyle(temp.rbType));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(toColorName(temp.rbColor));
                    } else {
                        int attrIndex_2 = sheet.getAttrIndex(curRow, this.curColumn + this.level);
                        if (hasBorderSide(attrIndex_2, 0) || hasBorderOnSide(sheet.getConditionalFormat(curRow, this.curColumn + 1), 0)) {
                            DCellAttr temp = (DCellAttr) this.attrTable.get(attrIndex_2);
                            if (temp == null) {
                                temp = sheet.getConditionalFormat(curRow, this.curColumn + 1);
                            }
                            this.styleBuffer.append(';');
                            this.styleBuffer.append("border-right");
                            this.styleBuffer.append(":");
                            this.styleBuffer.append(toPointSize(temp.lbType, temp.lbWidth));
                            this.styleBuffer.append(" ");
                            this.styleBuffer.append(getBorderLineStyle(temp.lbType));
                            this.styleBuffer.append(" ");
                            this.styleBuffer.append(toColorName(temp.lbColor));
                        }
                    }
                }
            }

            // Each shared edge is drawn by the upper or left cell, which borrows its neighbour's
            // top or left border as its own bottom or right border, as in the blocks below. The
            // lower or right cell therefore drops its own top or left border so the line is not
            // drawn twice. Row 0 and column 0 keep theirs because no cell precedes them.
            if (curRow > 0 && hasBorderSide(currentAttrIndex, 2)) {
                this.styleBuffer.append(';');
                this.styleBuffer.append("border-top:none");
            }

            if (this.curColumn > 0 && hasBorderSide(currentAttrIndex, 0)) {
                this.styleBuffer.append(';');
                this.styleBuffer.append("border-left:none");
            }

            if (!hasBorderSide(currentAttrIndex, 3)) {
                int attrIndex_1 = this.sheet.getAttrIndex(curRow + 1, this.curColumn);
                if (hasBorderSide(attrIndex_1, 2) || hasBorderOnSide(this.sheet.getConditionalFormat(curRow + 1, this.curColumn), 2)) {
                    DCellAttr temp = (DCellAttr) this.attrTable.get(attrIndex_1);
                    if (temp == null) {
                        temp = this.sheet.getConditionalFormat(curRow + 1, this.curColumn);
                    }
                    this.styleBuffer.append(';');
                    this.styleBuffer.append("border-bottom");
                    this.styleBuffer.append(":");
                    this.styleBuffer.append(toPointSize(temp.tbType, temp.tbWidth));
                    this.styleBuffer.append(" ");
                    this.styleBuffer.append(getBorderLineStyle(temp.tbType));
                    this.styleBuffer.append(" ");
                    this.styleBuffer.append(toColorName(temp.tbColor));
                }
            }

            if (!hasBorderSide(currentAttrIndex, 1)) {
                int attrIndex_1 = sheet.getAttrIndex(curRow, this.curColumn + 1);
                if (hasBorderSide(attrIndex_1, 0) || hasBorderOnSide(sheet.getConditionalFormat(curRow, this.curColumn + 1), 0)) {
                    DCellAttr temp = (DCellAttr) this.attrTable.get(attrIndex_1);
                    if (temp == null) {
                        temp = sheet.getConditionalFormat(curRow, this.curColumn + 1);
                    }
                    this.styleBuffer.append(';');
                    this.styleBuffer.append("border-right");
                    this.styleBuffer.append(":");
                    this.styleBuffer.append(toPointSize(temp.lbType, temp.lbWidth));
                    this.styleBuffer.append(" ");
                    this.styleBuffer.append(getBorderLineStyle(temp.lbType));
                    this.styleBuffer.append(" ");
                    this.styleBuffer.append(toColorName(temp.lbColor));
                }
            }
        } else {
            // With bordersEnabled off, borders come only from writeBorderStyles, and only for a
            // valid non-negative attribute index.
            if (currentAttrIndex >= 0) {
                writeBorderStyles(currentAttrIndex, element);
            }
        }
    }

    /**
     * Null and empty text count as not blank. Only a string made entirely of ' ' characters counts
     * as blank, so tabs and other whitespace do not.
     */
    private boolean isBlank(String text) {
        int ch;
        if (text == null || text.length() <= 0)
            return false;

        for (int i = text.length() - 1; i >= 0; i--) {
            ch = text.charAt(i);
            if (ch != ' ')
                return false;
        }
        return true;
    }

    private void writeSheet(Element element) {
        try {

            buildCommentIndex();
            this.rowHeights = (int[]) this.currentSheet.getCellObjectForFC(217, 4);
            writeColumns(element);
            int[] navigateRowIds = (int[]) this.currentSheet.getCellObjectForFC(210, 9);
            boolean[] isHiddenColumns = null;
            Object[] navigateRowData = null;
            if (navigateRowIds != null && navigateRowIds.length > 0) {
                // Only the first navigate-row object is used, and a clone of it is taken.
                navigateRowData = (Object[]) this.currentSheet.getRowObject(navigateRowIds[0]).clone();
            }

            int[] mergedRangeIds_ = (int[]) this.currentSheet.getCellObjectForFC(210, 7);
            Vector<Object[]> mergedCellData = null;
            if (mergedRangeIds_ != null && mergedRangeIds_.length > 0) {
                int length = mergedRangeIds_.length;
                mergedCellData = new Vector<Object[]>((length * 4) / 3 + 1);
                // Merged-range rows are collected in reverse id order. cellSpans keeps that same
                // order.
                for (int k = length - 1; k >= 0; k--) {
                    mergedCellData.addElement((Object[]) this.currentSheet.getRowObject(mergedRangeIds_[k]).clone());
                }
            }

            if (mergedCellData != null && mergedCellData.size() > 0) {
                this.cellSpans = new int[mergedCellData.size()][4];
                for (int j = 0, k = mergedCellData.size(); j < k; j++) {
                    Object[] row = mergedCellData.elementAt(j);
                    this.cellSpans[j][0] = Integer.parseInt(row[1].toString());
                    // Spans are stored with inclusive ends, end = start + count - 1. A start of 2
                    // with a count of 3 covers 2..4.
                    this.cellSpans[j][1] = Integer.parseInt(row[3].toString()) + Integer.parseInt(row[1].toString()) - 1;
                    this.cellSpans[j][2] = Integer.parseInt(row[2].toString());
                    this.cellSpans[j][3] = Integer.parseInt(row[4].toString()) + Integer.parseInt(row[2].toString()) - 1;
                }
            }

            if (outputFormat == null) {
                outputFormat = new OutputFormat("  ", true);
                outputFormat.setEncoding(TextConstants.fileEncoding);
            }

            String file = BitFlags.tempFilePath(".tmp");
            FileOutputStream stream = new FileOutputStream(file);
            XMLWriter w = new HTMLWriter(stream, outputFormat);
            int curRowHeight = this.sheet.getGlobalRowHeight();
            trimTrailingRows(curRowHeight);
            int temp = 0;
            if (this.maxColumn > 0) {
                temp = maxColumn;
                // The array is created only when maxColumn > 0. When it is null, the column loop
                // below never runs, so it is never indexed.
                isHiddenColumns = new boolean[temp];
                while (--temp >= 0) {
                    isHiddenColumns[temp] = this.sheet.isColumnHide(temp);
                }
            }
            boolean isSheetHide = this.sheet.isHide();
            // One reusable tr element holds a single row. It is written to the temp file and then
            // emptied, so the DOM never holds more than one row of cells.
            Element bottom = element.addElement("tr");
            this.curRow = 0;
            while (this.curRow < this.maxRow) {
                int rowAttrIndex = this.sheet.getRowAttrIndex(this.curRow);
                // Rows for which writeRowHeight returns true are dropped completely. No td is
                // written for them and the shared tr is cleared.
                if (writeRowHeight(bottom, rowAttrIndex, curRowHeight)) {
                    this.curRow++;
                    bottom.removeAllChild();
                    continue;
                }

                // Row and column share one int key, row * 100000 + column; row 3, column 7 gives
                // 300007. Columns must stay below 100000, and the product must stay within int
                // range.
                temp = this.curRow * 100000;
                boolean isRowHidden = this.sheet.isRowHide(curRow);
                this.curColumn = 0;
                // writeCell advances curColumn itself: empty cells by one, filled cells by
                // colSpan. Any new path through writeCell must also advance it, or this loop never
                // ends.
                while (this.curColumn < maxColumn) {
                    int cellKind = cellKindTable.get(temp + this.curColumn);
                    this.rowSpan = this.colSpan = 1;
                    if (cellKind == 1) {
                        updateMergeSpan();
                    } else {
                        // A cell covered by a merged range, other than its anchor, gets no td,
                        // because the anchor's colspan and rowspan already cover it.
                        if (isInMergedRange(curRow, curColumn)) {
                            this.curColumn++;
                            continue;
                        }
                    }
                    /* 写单元格到bottom中 */
                    boolean needHidden = isHiddenColumns[this.curColumn] || isRowHidden || isSheetHide;
                    writeCell(bottom.addElement("td"), rowAttrIndex, navigateRowData, mergedCellData, cellKind, needHidden);
                }

                w.write(bottom, true);
                bottom.removeAllChild();
                this.curRow++;
                // Flushing every 300 rows bounds the writer's buffer on large sheets.
                if (this.curRow % 300 == 0)
                    w.flush();
            }
            element.remove(bottom);

            w.flush();
            w.close();
            // The element gets only a marker text naming the temp file, not the rows themselves.
            // The rows live in that file, which must outlive this method.
            element.addText("#RefFile@noEncode" + file);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private boolean isInMergedRange(int row, int col) {
        if (this.mergeRangeList != null && this.mergeRangeList.size() > 0) {
            for (int i = this.mergeRangeList.size() - 1; i >= 0; i--) {
                BasicRange range = this.mergeRangeList.elementAt(i);
                int sr = range.getStartRow();
                int er = range.getEndRow();
                int sc = range.getStartColumn();
                int ec = range.getEndColumn();
                // All four bounds are inclusive. A null or empty list matches nothing.
                if (sr <= row && row <= er && sc <= col && col <= ec)
                    return true;
            }
        }
        return false;
    }

    /**
     * 输出数据表(DataTable)内容
     */
    private void writeDataTables(DoorsSheet sheet, Element element, int[] indices) {
        if (indices == null || indices.length == 0)
            return;
        Element temp = null;
        int length = indices.length;
        QName dataTableName = new QName("DataTable", this.namespaces.namespace);
        QName rangeName = new QName("Range", this.namespaces.namespace);
        QName rowName = new QName("RowInputCell", this.namespaces.namespace);
        QName columnName = new QName("ColumnInputCell", this.namespaces.namespace);
        for (int i = 0; i < length; i++) {
            Object[] temp_ = sheet.getSingleRowObjectForFC(indices[i]);
            if (temp_ == null)
                continue;
            int[] values = (int[]) temp_[0];
            // A data table record needs at least 9 ints, indices 0 to 8. Shorter or missing
            // records are skipped.
            if (values.length < 9)
                continue;
            int index = 0;
            temp = element.addElement(dataTableName);
            // The range address adds 1 to the stored positions and uses the end minus start
            // differences as extents.
            String value = SheetUtils.toRangeAddress(values[2] + 1, values[1] + 1, values[4] - values[2], values[3] - values[1]);
            temp.addElement(rangeName).addText(value);
            int type = values[index++];
            // Type 0 writes only a row input cell, type 1 only a column input cell, and any other
            // type writes both.
            if (type == 0) {
                value = SheetUtils.toRangeAddress(values[6], values[5], -1, -1);
                temp = temp.addElement(rowName);
            } else if (type == 1) {
                value = SheetUtils.toRangeAddress(values[6], values[5], -1, -1);
                temp = temp.addElement(columnName);
            } else {
                value = SheetUtils.toRangeAddress(values[6], values[5], -1, -1);
                temp.addElement(rowName).addText(value);
                value = SheetUtils.toRangeAddress(values[8], values[7], -1, -1);
                temp = temp.addElement(columnName);
            }
            temp.addText(value);
        }
    }

    /**
     * 判断相邻单元格是否有边框线
     */
    private boolean hasAdjacentBorder(DCellAttr cellAttr) {
        DCellAttr attr;
        boolean hasTopBorder = false;
        boolean hasLeftBorder = false;
        // The first row has no cell above and the first column has no cell to the left, so those
        // checks are skipped.
        if (this.curRow >= 1) {
            attr = this.sheet.getAttribute(curRow - 1, curColumn);
            if (attr != null && attr.hasBottomB)
                hasTopBorder = true;
        }
        if (this.curColumn >= 1) {
            attr = this.sheet.getAttribute(curRow, curColumn - 1);
            if (attr != null && attr.hasRightB)
                hasLeftBorder = true;
        }
        return hasTopBorder || hasLeftBorder;
    }

    /**
     * 输出一个单元格到element中
     */
    private void writeCell(Element element, int attrIdx, Object[] navigateRowData, Vector<Object[]> mergedCellData, int cellKind, boolean hidder) {
        if (!hidder) {
            element.addAttribute("nowrap", "true");
        }
        // 设置element不对属性值进行编码
        element.setIgnoreFormat(true);
        CellModel cell = this.sheet.getCell(this.curRow, this.curColumn);
        boolean hasCBO = false;
        IntList[] buffer = null;

        // For a merged anchor, objects are searched in every row and column the span covers.
        // Otherwise only the current cell is searched.
        if (cellKind == 1 && this.rowObjects != null && this.rowObjects.size() > 0) {
            for (int k = this.curRow, to = this.curRow + this.rowSpan; k < to; k++) {
                buffer = this.rowObjects.get(k);
                if (buffer != null) {
                    for (int i = this.curColumn, to_ = this.curColumn + this.colSpan; i < to_; i++) {
                        if (writeObjects(element, buffer, k, i))
                            hasCBO = true;
                    }
                }
            }
        } else {
            if (this.rowObjects != null && this.rowObjects.size() > 0) {
                IntList[] objectIds = this.rowObjects.get(this.curRow);
                if (objectIds != null) {
                    hasCBO = writeObjects(element, objectIds, this.curRow, this.curColumn);
                    buffer = objectIds;
                }
            }
        }

        if (hasCBO) {
            String value;
            element.addAttribute("align", "left");
            element.addAttribute("valign", "top");
            if (this.colSpan > 1) {
                value = cachedString(this.colSpan);
                element.addAttribute("colspan", value);
            }
            if (this.rowSpan > 1) {
                value = cachedString(this.rowSpan);
                element.addAttribute("rowspan", value);
            }

            int width = 0;
            int r;
            // The size is the sum of the spanned column widths and row heights. Two columns of 64
            // and 80 give a width of 144.
            for (int i = this.curColumn; i < this.curColumn + this.colSpan; i++) {
                width += this.columnWidths[i];
            }
            int height = 0;
            for (r = this.curRow; r < this.curRow + this.rowSpan; r++) {
                height += this.sheet.getRowHeight(r);
            }

            value = cachedString(width);
            element.addAttribute("width", value);
            value = cachedString(height);
            element.addAttribute("height", value);
            Element sciptElement = element.addElement("SPAN");
            sciptElement.addAttribute("style", "mso-ignore:vglayout2");
            Element table = sciptElement.addElement("table");
            table.addAttribute("cellpadding", "0");
            table.addAttribute("cellspacing", "0");
            table.addAttribute("STYLE", "width:100%;table-layout:fixed;");
            Element tr = table.addElement("tr");
            // From here on, styles and text go into the inner td of the wrapper table, not the
            // outer cell.
            element = tr.addElement("td");
            if (!hidder) {
                element.addAttribute("nowrap", "true");
            }
            element.addAttribute("width", cachedString(width));
            element.addAttribute("height", cachedString(height));
        }

        // Every style piece starts with ';'. The length > 1 checks and substring(1) drop that
        // leading separator and skip a style that has no content.
        this.styleBuffer.setLength(0);
        if (cell == null) {
            if (!hidder && isInConditionalRange(this.cellSpans, mergedCellData)) {
                int attrIndex = resolveCellAttrIndex(element, mergedCellData, -1);
                appendBorderStyles(attrIndex, attrIdx, element, cellKind);
                if (this.styleBuffer.length() > 1) {
                    element.addAttribute("style", this.styleBuffer.substring(1));
                    element.addText(TextConstants.ideographicSpaceString);
                }
                // This empty-cell path advances by one column only and does not call
                // writeMergedColumns.
                this.curColumn++;
                return;
            }

            int key = findAttrIndex(this.curRow, this.curColumn);
            if (key >= 0) {
                element.addAttribute("class", getStyleName((DCellAttr) this.attrTable.get(key), true));
            }

            if (!hasCBO) {
                appendBorderStyles(key, attrIdx, element, cellKind);
                // The column is advanced before writeMergedColumns runs, so that method sees the
                // next column.
                this.curColumn++;
                writeMergedColumns(element, buffer == null ? null : buffer[1], mergedCellData, key);
                if (this.styleBuffer.length() > 1) {
                    element.addAttribute("style", this.styleBuffer.substring(1));
                    if (!hidder) {
                        element.addText(TextConstants.ideographicSpaceString);
                    }
                }
                return;
            }
            this.curColumn++;
            return;
        } else {
            int attrIndex = cell.getAttrIndex();
            // When the cell has no attribute of its own, the lookup falls back to the row
            // attribute, then the column attribute, then the sheet default.
            if (attrIndex < 0) {
                attrIndex = this.sheet.getRowAttrIndex(this.curRow);
                if (attrIndex < 0)
                    attrIndex = this.sheet.getColAttrIndex(this.curColumn);
                if (attrIndex < 0) {
                    attrIndex = this.sheet.getAttrIndex();
                }
            }
            writeCellValue(element, cell, attrIndex, attrIdx, hidder);

            if (navigateRowData != null && navigateRowData.length > 0) {
                writeAutoFilter(element, navigateRowData);
            }
            if (hidder) {
                if (this.styleBuffer.length() > 1) {
                    element.addAttribute("style", this.styleBuffer.substring(1));
                }
            } else {
                int borderIndex = attrIndex;
                if (mergedCellData != null && mergedCellData.size() > 0) {
                    borderIndex = resolveCellAttrIndex(element, mergedCellData, attrIndex);
                }
                appendBorderStyles(borderIndex, attrIdx, element, cellKind);
                if (this.styleBuffer.length() > 1) {
                    element.addAttribute("style", this.styleBuffer.substring(1));
                }
            }
        }
        // A filled cell skips all the columns its colspan covers.
        this.curColumn += this.colSpan;
    }

}
