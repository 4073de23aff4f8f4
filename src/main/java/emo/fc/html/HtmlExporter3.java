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
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.io.XMLWriter;
import app.doc.DoorsUnitUtil;
import emo.commonkit.Units;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.number.NumberFormatUtil;
import emo.fc.biff.FieldCodeWriter;
import emo.fc.biff.FontMetricsUtil;
import emo.interfaces.ss.SheetFormula;
import emo.main.MainControl;
import orge.dom4j.Branch;
import orge.dom4j.tree.DefaultIValue;
import emo.commonkit.CommonFiles;
import emo.commonobj.AttrHelper;
import emo.commonobj.Picture;
import emo.doors.file.TypeRegistry;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.LinkRangeModel;
import emo.simpletext.model.ComposeElement;
import emo.commonkit.number.NumberUtil;
import app.editor.ShapeEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsAttribute;
import emo.interfaces.ss.RowColumnFormat;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ParagraphElement;
import emo.wp.control.TextObject;
import emo.wp.model.WPStyleManager;
import orge.dom4j.tree.CompoundAttribute;
import emo.commonkit.FillPaintKit;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.caption.LinkPathUtils;
import emo.commonkit.PictureStreamUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.commonkit.number.FormatResult;
import emo.doors.file.FilePathObject;
import emo.wp.model.WPDocument;
import java.io.File;
import orge.dom4j.Document;
import app.util.AwManager;
import orge.dom4j.DocumentHelper;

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

    /** Set nowhere now: the pieces' other name of freeColorIndex (the constructor's 0x3f is its start). */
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

    /** The exported workbook is book (export sets it); the readers use that. */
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

    private ExportContext2 namespaces;

    private boolean enableRemarks;

    private IntObjectMap borderTable;

    private int formatCount;

    private IntHashtable cellKindTable;

    /** Never read; the constructor's first argument is the sheet DIV's id, numberFormatCache (writeBody, writeHead). */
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
        this.numberFormatCache = defaultStyle;
        this.defaultFontName = defFont;
        this.pageTitle = pageTitle;
        // The palette holds 56 entries. Sixteen colours from BitFlags.colorTable, starting at its
        // index 32, fill slots 24 to 39.
        colorPalette = new Color[24 + 32];
        System.arraycopy(BitFlags.colorTable, 32, colorPalette, 24, 16);
        this.freeColorIndex = 0x3f;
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
            if (this.sheetModel.getEntry(268435484, i) != null) {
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
                        if (hasBorderSide(attrIndex_2, 2) || hasBorderOnSide(this.sheet.getConditionalFormat(subRow_, this.curColumn), 2)) {
                            DCellAttr temp = (DCellAttr) this.attrTable.get(attrIndex_2);
                            // When the attribute table has no entry, the conditional-format
                            // attribute supplies the border fields instead.
                            if (temp == null) {
                                temp = this.sheet.getConditionalFormat(subRow_, this.curColumn);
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
                        if (hasBorderSide(attrIndex_2, 0) || hasBorderOnSide(sheet.getConditionalFormat(curRow, this.curColumn + this.level), 0)) {
                            DCellAttr temp = (DCellAttr) this.attrTable.get(attrIndex_2);
                            if (temp == null) {
                                temp = sheet.getConditionalFormat(curRow, this.curColumn + this.level);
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
        FileOutputStream stream = null;
        try {

            buildCommentIndex();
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

            String file = BitFlags.getTempPath(".tmp");
            stream = new FileOutputStream(file);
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
            while (this.curRow < this.colorIndex) {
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
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    FcShapeLayout.logException(ex);
                }
            }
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
                int attrIndex = findConditionalAttr(element, mergedCellData, -1);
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

            int key = getEffectiveAttrIndex(this.curRow, this.curColumn);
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
            writeCell(element, cell, attrIndex, attrIdx, hidder);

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
                    borderIndex = findConditionalAttr(element, mergedCellData, attrIndex);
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


    
    /** The rows written: one past the last row that holds data (writeBody, trimTrailingRows). */
    private int colorIndex;

    private boolean hideZeroValues;

    /**
     * 判断单元格能否与其右侧相邻单元格合并显示。
     */
    private boolean isMergeableRight(int row, int col) {

        // Column 16383 is the last one, so a cell there never extends to the right.
        int col2 = col + 1;
         if(col2 > 16383) {
            return false;
        }
        CellModel cellModel;
        int attrIndex = sheet.getEntireAttrIndex(row, col);
        DCellAttr cellAttr1 = (DCellAttr)attrTable.get(attrIndex);
        cellModel = sheet.getCell(row, col2);
        // Any value in the right cell stops the extension, whatever the formatting of either cell.
        if(cellModel != null && cellModel.getCellValue() != null ) {
            return false;
        }
        DCellAttr cellAttr2 = (DCellAttr)attrTable.get(sheet.getEntireAttrIndex(row, col2));
        // rows[1] holds the anchor columns of the objects in this row. An object anchored in
        // either cell keeps the two cells apart.
        if (rowObjects != null && rowObjects.size() > 0) {
            IntList[] rows = rowObjects.get(row);
            if (rows != null && (containsRow(rows[1], col) || containsRow(rows[1], col2))) {
                return false;
            }
        }
        if(cellAttr1 == null) {	//若为null，表明是默认值
            if(cellModel != null && cellModel.getCellValue() != null) {
                return false;	//有值
            }
            if(hasVisibleBorder(cellAttr2)) {
            	return false;	//边框非默认值
            }
        	return true;
        }
        if(cellAttr1.isMerge || cellAttr1.horAlign == 3) {	//合并单元格或右对齐的单元格不向右延伸
            return false;
        }

        // With default formatting on the right, only the left cell's own borders decide.
        if(cellAttr2 == null) {
        	if(hasVisibleBorder(cellAttr1)) {
        		return false;	//边框非默认值
        	}
        	return true;
        }
        // Fill, top border and bottom border must match exactly, or the joined cell would show two
        // styles.
        if(cellAttr1.hasFillEffect != cellAttr2.hasFillEffect || cellAttr1.fillIndex != cellAttr2.fillIndex) {
        	return false;	//底纹
        } else if(cellAttr1.hasTopB != cellAttr2.hasTopB || cellAttr1.tbType != cellAttr2.tbType || cellAttr1.tbWidth != cellAttr2.tbWidth) {
        	return false;	//上边框的边框
        } else if(cellAttr1.hasBottomB != cellAttr2.hasBottomB || cellAttr1.bbType != cellAttr2.bbType || cellAttr1.bbWidth != cellAttr2.bbWidth) {
        	return false;	//下边框线型和宽度
        } else if(cellAttr1.hasRightB || cellAttr2.hasLeftB) {	//中间边框
        	if(cellAttr1.hasRightB != cellAttr2.hasRightB || cellAttr1.rbType != cellAttr2.rbType || cellAttr1.rbWidth != cellAttr2.rbWidth) {
        		return false;	//右边框线型和宽度
        	}
        	if(cellAttr2.hasLeftB && cellAttr2.lbType > -1 && cellAttr2.lbWidth > 0) {
        		return false;	//左边框线型和宽度
        	}
        }
        return true;
    }

    /**
     * 是否是符号字体。
     */
    private boolean isSymbolFont(String fontName) {
    	// Matching ignores case but is otherwise exact, so a name with extra spaces or a style
    	// suffix is not recognised.
    	if("Symbol".equalsIgnoreCase(fontName) || "Wingdings".equalsIgnoreCase(fontName) ||
    		   "Wingdings 2".equalsIgnoreCase(fontName) || "Wingdings 3".equalsIgnoreCase(fontName) ||
    		   "Webdings".equalsIgnoreCase(fontName) || "Bookshelf Symbol 7".equalsIgnoreCase(fontName) ||
               "MS Outlook" .equalsIgnoreCase(fontName)){
    		return true;
    	}
    	return false;
    }

 
    /**
     * 判断下划线是双线还是单线。
     */
    private String getUnderlineStyle(int underLineStyle) {
    	// Every value other than 3, including 0 and unknown codes, yields "single".
    	String lineStyle = "single";
    	if (underLineStyle == 2) {
    		lineStyle = "single";
    	} else if (underLineStyle == 3) {
    		lineStyle = "double";
    	}
    	return lineStyle;
    }

    /**
     * 遍历查找相邻的边框
     * @param dref 行号
     * @param ref 列号
     * @param isRow 正在查找的是否是行
     * @param isUpOrLeft true:向上或者向左查找，否则向下或者向右查找
     * @param type 几号边框
     * @return true：找到了相邻边框
     */
    private boolean findAdjacentAttr(int dref, int ref, boolean isRow,
    				boolean isUpOrLeft, int type) {
    	int row, col;
    	// When both mergeRows2 and colIndexes are set, the neighbour is the previous or next entry
    	// in that array, not the adjacent row or column number. Without both, a plain step of one
    	// applies.
    	if(mergeRows2 != null && colIndexes != null) {
    		int idx;
    		if(isRow) {
	    		idx = -1;
	    		// Searching from the end picks the last matching entry when a value repeats.
	    		for(int i=mergeRows2.length; --i>=0;) {
	    			if(mergeRows2[i] == dref) {
	    				idx = i;
	    				break;
	    			}
	    		}
    		} else {
    			idx = -1;
    			for(int i=colIndexes.length; --i>=0;) {
    				if(colIndexes[i] == ref) {
    					idx = i;
    					break;
    				}
    			}
    		}

    		// A row or column that is not in the array has no neighbour.
    		if(idx < 0) {
    			return false;
    		}
    		if(isUpOrLeft) {
    			if(--idx < 0) {
    				return false;
    			}
    		} else {
    			idx++;
    			if(isRow) {
    				if(idx >= mergeRows2.length) {
    					return false;
    				}
    			} else {
    				if(idx >= colIndexes.length) {
    					return false;
    				}
    			}
    		}

    		if(isRow) {
    			col = ref;
    			row = mergeRows2[idx];
    		} else {
    			col = colIndexes[idx];
    			row = dref;
    		}
    	} else {
	        // Here the bounds are 65536 rows and 256 columns. A neighbour beyond them counts as
	        // having no border.
	        if (isUpOrLeft) {
	        	if(isRow) {
	        		row = dref - 1;
	        		col = ref;
	        		if(row < 0) {
		                return false;
		            }
	        	} else {
	        		row = dref;
	        		col = ref - 1;
	        		if(col < 0) {
		                return false;
		            }
	        	}
	        } else {
	        	if(isRow) {
	        		row = dref + 1;
	        		col = ref;
	        		if(row > 65535) {
		                return false;
		            }
	        	} else {
	        		row = dref;
	        		col = ref + 1;
	        		if(col > 255) {
		                return false;
		            }
	        	}
	        }
    	}
        return hasBorderSide(sheet.getAttrIndex(row, col), type);
    }

    private String getVerticalAlign(int vertAlign) {
    	// Codes outside 0 to 3 fall back to middle.
    	String valign = "middle";
        switch (vertAlign) {
		case 0:
			valign = "top";
			break;
		case 1:
			valign = "middle";
			break;
		case 2:
			valign = "bottom";
			break;
		case 3:
			valign = "justify";
			break;
		default:
			break;
		}
        return valign;
    }

    private String getHorizontalAlign(int horAlign) {
        // Code 0 and unknown codes keep General.
        String halign = "General";
        switch (horAlign) {
        case 1:
            halign = "left";
            break;
        case 2:
            halign = "center";
            break;
        case 3:
            halign = "right";
            break;
        case 4:
            halign = "fill";
            break;
        case 5:
            halign = "justify";
            break;
        case 6:
            halign = "center-across";
            break;
        case 7:
            halign = "121";
            break;
        default:
            break;
        }
        return halign;
    }

    /**
     * 测量可用宽度内能放下的字符，并将这些字符放入 textBuffer。
     * 全部放下时从可用宽度中减去已用宽度。
     * @return 能放下的字符数
     */
    private int measureTextLength(DCellAttr cellAttr, String text) {
        int len = 0;

        EIOCmpstFontMetrics metric = FontCache.getCmpstMetrics(NumberFormatUtil.getFont(sheet, cellAttr));

        // The buffer is cleared first so that it only ever holds the fitted prefix of this text.
        this.textBuffer.setLength(0);
        int textLength = text.length();
        // Example with every char 5 wide and availWidth 12 on "abc": the running widths are 5, 10
        // and 15. The third exceeds 12, so 2 is returned, textBuffer holds "ab" and availWidth
        // stays 12. With availWidth 20 all three fit, 3 is returned and availWidth becomes 5.
        for (int i = 0; i < textLength; i++) {
        	char ch = text.charAt(i);
            len += metric.charWidth(ch);
            if (len > this.availWidth) {	//如果总的字符宽度大于单元格宽度
                return i;
            }
            this.textBuffer.append(ch);
        }
        // Width is consumed only when the whole text fits, so a later call starts from what is
        // left. Empty text returns 0 and leaves availWidth as it is.
        this.availWidth -= len;
        return textLength;
    }

    private void writeArrayFormula(SheetFormula cellFormula, Element cellEle) {
        String content;
        BasicRange arrayRange = findMergeRange(this.curRow, this.curColumn);
        if (arrayRange == null) {
            return;
        }

        int beginRow = arrayRange.getStartRow();
        int beginColumn = arrayRange.getStartColumn();
        // Only the top-left cell of the range writes x:arrayrange and x:fmla. The other cells of
        // the array write nothing here.
        if (this.curRow - beginRow == 0 && this.curColumn - beginColumn == 0) {	//是起始行和起始列
        	int rowspan = arrayRange.getRowCount();
        	int colspan = arrayRange.getColumnCount();
        	String arrayRef = SheetUtils.toRangeAddress(beginColumn, beginRow, colspan, rowspan);
            cellEle.addAttribute("x:arrayrange", arrayRef);

            // revert must return the formula wrapped in braces, because the outer characters are
            // cut off. A result shorter than two characters would throw
            // StringIndexOutOfBoundsException.
            content = sheet.revert(cellFormula, this.curRow, this.curColumn);
            //去除数组公式的{ } 大括号
            content = content.substring(1, content.length() - 1);
            
            // Text with a space and no double quote goes through the two-argument addAttribute.
            // All other text uses the three-argument form.
            if ((content.indexOf(" ") != -1 && content.indexOf('"') == -1)) {
            	cellEle.addAttribute("x:fmla", content);
            } else {
            	cellEle.addAttribute("x:fmla", content, true);
            }
        }
    }

    /**
     * 写入工作表选项（WorksheetOptions）节点。
     */
    private void writeWorksheetOptions(Element eleWksht, DoorsSheet doorsSheet, int cursorIndex, FieldCodeWriter formCodeWriter) {
        Element element = eleWksht.addElement(new QName("WorksheetOptions", this.namespaces.excelNamespace));
        
        // Scaled by 20 and rounded half up: a global height of 13.5 × Units.scale gives 270.
        int rowHeight = (int)(this.sheet.getGlobalRowHeight()*20/Units.scale + 0.5);
        element.addElement(new QName("DefaultRowHeight", this.namespaces.excelNamespace)).addText(cachedString(rowHeight));

        if (!this.book.getRowSelectedFlag(doorsSheet)) {
            element.addElement(new QName("NoSummaryRowsBelowDetail", this.namespaces.excelNamespace));
        }

        if (!this.book.getColumnSelectedFlag(doorsSheet)) {
            element.addElement(new QName("NoSummaryColumnsRightDetail", this.namespaces.excelNamespace));
        }

        DoorsUnitUtil pageFormat = this.sheet.getReportInfo();
        if (pageFormat.isFitToPage()) {
            element.addElement(new QName("FitToPage", this.namespaces.excelNamespace));
        }

        if (!MainControl.forEIOConvert) {	//打印设置
        	writePrintSetup(element, pageFormat, formCodeWriter);
        }
        
        int value;
        // Bit 1 of this flag word marks rows as zero height. The same word is read again further
        // down for the hidden bits.
        Integer objValue = (Integer)doorsSheet.getCellObjectForFC(201, 4);
        if (objValue != null) {
            value = objValue.intValue();
            if ((value & 1) == 1) {
                element.addElement(new QName("ZeroHeight", this.namespaces.excelNamespace));
            }
        }
        
        int[] layout = (int[]) doorsSheet.getCellObjectForFC(210, 1);
        // Without layout data or its row object the method returns here. Panes, zoom, visibility,
        // tab colour and protection are then not written.
        if (layout == null)
            return;

        int candidate = layout[0];
        Object[] visibleCand = doorsSheet.getRowObject(candidate);
        if (visibleCand == null) {
            return;
        }

        Object[] rowInfo;
        if (visibleCand[13] instanceof Integer) {
            rowInfo = doorsSheet.getSingleRowObjectForFC((Integer) visibleCand[13]);
            if (rowInfo != null) {

                if (rowInfo[0] != null) {
                    element.addElement(new QName("TopRowVisible", this.namespaces.excelNamespace)).addText(rowInfo[0].toString());
                }

                if (rowInfo[1] != null) {
                    element.addElement(new QName("LeftColumnVisible", this.namespaces.excelNamespace)).addText(rowInfo[1].toString());
                }
            }
        }
        Object obj = visibleCand[7];
        int fz = obj instanceof Integer ? (Integer) obj : 0, i, j;
        if (fz > 0) {

        	Object active = visibleCand[2];
            if (active instanceof Integer) {
            	
            	int activePane = ((Integer) active).intValue();
            	// Pane numbers 0 and 3 are swapped on output; 1 and 2 pass through unchanged.
            	if (activePane == 0) {
            		activePane = 3;
            	} else if (activePane == 3) {
            		activePane = 0;
            	}
            	
            	element.addElement(new QName("ActivePane", this.namespaces.excelNamespace)).addText(cachedString(activePane));
            }

            // fz of 4 or more means frozen panes, and 1 to 3 mean a split.
            if (fz >= 4) {
                element.addElement(new QName("FreezePanes", this.namespaces.excelNamespace));
                element.addElement(new QName("FrozenNoSplit", this.namespaces.excelNamespace));
            }

            // For a split the truncated position is multiplied by 20, so 12.7 becomes 12 and then
            // 240. For frozen panes the offset stored for object 13 is subtracted instead. Results
            // that are not positive are not written.
            i = 0;
            if (visibleCand[0] instanceof Float) {
            	i = ((Float) visibleCand[0]).intValue();//取整
            }
            if (fz > 0 && fz < 4) {	//1<=fz<=3
            	i *= 20;
            } else if (visibleCand[13] instanceof Integer) {
                Object ptr = doorsSheet.getCellObject((Integer) visibleCand[13], 1);
                if (ptr instanceof Integer)
                    i -= ((Integer) ptr).intValue();
            }
            if (i > 0)
                element.addElement(new QName("SplitVertical", this.namespaces.excelNamespace)).addText(cachedString(i));

            j = 0;
            if (visibleCand[1] instanceof Float) {
            	j = ((Float) visibleCand[1]).intValue();
            }
            if (fz > 0 && fz < 4) {	//1<=fz<=3
            	j *= 20;
            } else if (visibleCand[13] instanceof Integer) {
                Object ptr = doorsSheet.getCellObject((Integer) visibleCand[13], 0);
                if (ptr instanceof Integer)
                    j -= ((Integer) ptr).intValue();
            }
            if (j > 0)
                element.addElement(new QName("SplitHorizontal", this.namespaces.excelNamespace)).addText(cachedString(j));

            int rightTag = FontMetricsUtil.getPaneIndex(fz, candidate, doorsSheet);
            rowInfo = doorsSheet.getSingleRowObjectForFC(rightTag);
            if (rowInfo != null) {
                if (rowInfo[1] instanceof Integer) {
                    element.addElement(new QName("LeftColumnRightPane", this.namespaces.excelNamespace)).addText(rowInfo[1].toString());
                }

                if (rowInfo[0] instanceof Integer) {
                    element.addElement(new QName("TopRowBottomPane", this.namespaces.excelNamespace)).addText(rowInfo[0].toString());
                }
            }

        }

        this.writePanes(element.addElement(new QName("Panes", this.namespaces.excelNamespace)), visibleCand, doorsSheet);
        if (!this.sheet.getSheetChartFlag()) {
            if (visibleCand[11] instanceof Float) {
                j = (int) ((Float) visibleCand[11] * 100);
                // Only zoom from 10 to 400 percent is written. The factor is scaled by 100 and
                // truncated, so 1.5 gives 150, while 0.05 gives 5 and is dropped.
                if (j > 9 && j < 401) {
                    element.addElement(new QName("Zoom", this.namespaces.excelNamespace)).addText(cachedString(j));
                }
            }

            if (visibleCand[10] instanceof Float) {
                j = (int) ((Float) visibleCand[10] * 100);
                if (j > 9 && j < 401) {
                    element.addElement(new QName("PageBreakZoom", this.namespaces.excelNamespace)).addText(cachedString(j));
                }
            }
        } else if (cursorIndex > 0) {
            element.addElement(new QName("Zoom", this.namespaces.excelNamespace)).addText(String.valueOf(cursorIndex));
        }

        if (this.dirty) {
            element.addElement(new QName("DisplayFormulas", this.namespaces.excelNamespace));
        }

        if (!this.hideZeroValues) {
            element.addElement(new QName("DoNotDisplayZeros", this.namespaces.excelNamespace));
        }

        if (this.formatCount == this.sheet.getID()) {
            element.addElement(new QName("Selected", this.namespaces.excelNamespace));
        }

        if (visibleCand[3] instanceof Boolean) {
            if (!(Boolean) visibleCand[3]) {
            	element.addElement(new QName("DoNotDisplayGridlines", this.namespaces.excelNamespace));
            }
        }
        
        if (visibleCand[5] instanceof Boolean) {
            if (!(Boolean) visibleCand[5]) {
            	element.addElement(new QName("DoNotDisplayHeadings", this.namespaces.excelNamespace));
            }
        }
        
        if (visibleCand[8] instanceof Boolean) {
        	if ((Boolean) visibleCand[8]) {
        		element.addElement(new QName("ShowPageBreakZoom", this.namespaces.excelNamespace));
        	}
        }

        if (visibleCand[4] instanceof Integer) {
            j = ((Integer) visibleCand[4]).intValue();
            j = findColorIndex(j);
            // The palette index is written offset by 8; TabColorIndex below uses the same offset.
            element.addElement(new QName("GridlineColorIndex", this.namespaces.excelNamespace)).addText(cachedString(j + 8));
        }
        
        objValue = (Integer)doorsSheet.getCellObjectForFC(201, 4);
        if (objValue != null) {
            value = objValue.intValue();
            // The pattern 12 is tested before bit 4 because the very-hidden pattern also contains
            // bit 4.
            if ((value & 12) == 12) {
                element.addElement(new QName("Visible", this.namespaces.excelNamespace)).addText("SheetVeryHidden");
            } else if ((value & 4) == 4) {
                element.addElement(new QName("Visible", this.namespaces.excelNamespace)).addText("SheetHidden");
            }
        }

        objValue = (Integer)doorsSheet.getCellObjectForFC(201, 27);
        if (objValue != null) {
            value = objValue.intValue();
            element.addElement(new QName("TabColorIndex", this.namespaces.excelNamespace)).addText(cachedString(findColorIndex(value) + 8));
        }

        writeProtection(element);
    }

    /**
     * 将文字中的空格转换为html中的 &amp;nbsp; 和 mso-spacerun 段标签。
     * 首尾空格先去掉；连续空格中第5、10……个空格不输出。
     *
     * @param textBuf 转换之前的文字内容。
     * @return 转换后的文字。
     */

    private String convertSpacesToHtml(String textBuf) {
        // Trimming happens first, so only inner runs of char 32 are converted. Tabs and other
        // whitespace inside the text are copied unchanged.
        textBuf = textBuf.trim();
        String text = "";
        int count = 0;
        int length = textBuf.length();
        String oneChar;
        // Example: "a   b" becomes a<span style='mso-spacerun:yes'>&nbsp;&nbsp;&nbsp;</span>b.
        for (int i = 0; i < length; i++) {
            if (textBuf.charAt(i) == 32) {
                count++;
                if (count == 1) {
                	text += "<span style='mso-spacerun:yes'>&nbsp;";
                } else {
                    // Within a run every fifth space is dropped: five spaces give four &nbsp;, and
                    // ten give eight.
                    if (count % 5 != 0)
                        text += "&nbsp;";
                }
            } else {
                oneChar = textBuf.substring(i, i + 1);
                if (count > 0) {
                	text += "</span>" + oneChar;
                    count = 0;
                } else {
                	text += oneChar;
                }
            }
        }

        if (count > 0)
        	text += "</span>";

        return text;
    }

    private void buildCommentIndex() {
        // The map is replaced even when there are no objects, so later lookups see an empty map
        // rather than an old one.
        this.rowObjects = new HashMap<Integer, IntList[]>();
        int[] nums = (int[]) this.currentSheet.getDoorsUnit(201, 43);
        if (nums == null || nums.length == 0)
            return;

        ShapeObject shape;
        IntList[] temp;
        int row, col;
        for (int it : nums) {
            shape = (ShapeObject) this.currentSheet.getCellObjectForFC(49, it);
            if (shape == null)
                continue;

            // Comments are indexed by the cell they belong to, and other objects by their top-left
            // anchor.
            if (shape.getObjectType() == 10) {	//批注
                row = shape.getCommentRow();
                col = shape.getCommentColumn();
            } else {
                row = shape.getStartRow();
                col = shape.getStartColumn();
            }

            temp = (IntList[]) this.rowObjects.get(row);
            if (temp == null) {
                temp = new IntList[2];
                temp[0] = new IntList();
                temp[1] = new IntList();
                this.rowObjects.put(row, temp);
            }

            // temp[0] and temp[1] are parallel lists of object ids and their columns, in the order
            // found. One row can hold several entries.
            temp[0].add(it);
            temp[1].add(col);
            // colorIndex and maxColumn end one past the largest row and column seen. This method
            // only ever raises them.
            if (row >= this.colorIndex) {
                this.colorIndex = row + 1;
            }

            if (col >= this.maxColumn) {
                this.maxColumn = col + 1;
            }
        }
    }

    /**
     * 设置该 sheet 在操作簿中的顺序号。
     *
     * @param no sheet 顺序号。
     */
    private void setSheetIndex(int no) {
        this.baseIndex = no;
    }

    private String toColorName(Color color) {
        if (color == null) {
            return "windowtext";
        }
        return getColorName(color, "windowtext");
    }

    private void setStyleIndex(int index) {
        this.commentCount = index;
    }

    private String getBorderLineStyle(int borderStyle) {
    	String lineStyle = "solid";
        switch (borderStyle) {
        case 1:
            lineStyle = "hairline";
            break;
        case 2:
            lineStyle = "dotted";
            break;
        case 3:
            lineStyle = "dashed";
            break;
        case 4:
            lineStyle = "dot-dash";
            break;
        case 5:
            lineStyle = "dot-dot-dash";
            break;
        case 6:
        	lineStyle = "double";
        	break;
        default:
            break;
        }
        return lineStyle;
    }

    private DefaultIValue createDataValue() {
        DefaultIValue value = new DefaultIValue(true);
        value.setEscapeText(false);
        value.setQuoteStrategy(2);
        value.addAttribute("mso-data-placement", "same-cell");
        return value;
    }

    private String toPointSize(int borderStyle, float borderSize) {
    	String sizeStr = "1.0pt";
    	// Double lines always get 2.0pt, whatever the width.
    	if(borderStyle == 6) {
    		sizeStr = "2.0pt";	//双线时最细为 2.0pt
    	} else if(borderSize == 1.0) {
    		sizeStr = "0.5pt";
    	} else if(borderSize == 1.5) {
    		sizeStr = "1.0pt";
    	} else if(borderSize == 2.25) {
    		sizeStr = "1.5pt";
    	} else {
    		// Other widths are printed as they stand, so 3.0 becomes "3.0pt". In forEIOConvert
    		// mode, widths below 1 are raised to 1.0pt.
    		if(MainControl.forEIOConvert && borderSize < 1) {
    			sizeStr = "1.0pt";
    		} else {
    			sizeStr = Float.toString(borderSize).concat("pt");
    		}
    	}
    	return sizeStr;
    }

    /**
     * 向html文档中添加文本。
     * 如果文本行之间用换行符分隔，文本行之间插入<BR>标签
     */
    private void addTextWithBreaks(Element tag, String value) {
        // Example: "a\nb\n" adds a, BR, b, BR and then an empty text. Every line break becomes one
        // BR, including a trailing one.
        int offset = value.indexOf("\n");

        if(offset >= 0) {	//含有换行符时
	        int basePos = offset+1;
	        
	        String toAppend = value.substring(0, offset);
	        // Segments with no space and no special characters are added with the false flag; all
	        // others use the one-argument form.
	        if(toAppend.indexOf(" ") == -1 && !BitFlags.hasSpecialChars(toAppend)){
	        	tag.addText(toAppend, false);
	        } else {
	        	tag.addText(toAppend);
	        }
	        tag.addElement("BR");
	
	        while (true) {
	            offset = value.indexOf("\n", basePos);
	            if (offset < 0) {
	            	toAppend = value.substring(basePos);
	            	if(toAppend.indexOf(" ") == -1 && !BitFlags.hasSpecialChars(toAppend)){
	            		tag.addText(toAppend, false);
	    	        } else {
	    	        	tag.addText(toAppend);
	    	        }
	                break;
	            } else {
	                toAppend = value.substring(basePos, offset);
	                if(toAppend.indexOf(" ") == -1 && !BitFlags.hasSpecialChars(toAppend)){
		            	tag.addText(toAppend, false);
		            } else {
		            	tag.addText(toAppend);
		            }
	            }
	            tag.addElement("BR");
	            basePos = offset + 1;
	        }
        } else {			//不含换行符时
        	if(value.indexOf(" ") == -1 && !BitFlags.hasSpecialChars(value)){
        		tag.addText(value, false);
	        } else {
	        	tag.addText(value);
	        }
        }
    }

    /**
     * 写条件格式Office XP的扩展语法.
     *
     * @param condindexes 条件格式索引数组.
     */
    private void writeConditionalFormats(Element parent, int[] condindexes) {
        int temp;
        String _ref;
        Branch eleCondition;
        Element elementRange;
        temp = condindexes.length;
        QName qN0 = new QName("ConditionalFormatting", this.namespaces.excelNamespace);
        QName qN1 = new QName("Range", this.namespaces.excelNamespace);
        QName qN2 = new QName("Condition", this.namespaces.excelNamespace);
        QName qN3 = new QName("Qualifier", this.namespaces.excelNamespace);
        QName qN4 = new QName("Value1", this.namespaces.excelNamespace);
        Object[] rowObjs;
        int indexes[];
        for (int i = 0; i < temp; i++) {
            rowObjs = this.currentSheet.getRowObject(condindexes[i]);
            // Row object fields 1 to 4 hold the first row, first column, last row and last column,
            // parsed from their string form.
            int _firstRow = Integer.parseInt(rowObjs[1].toString());
            int _lastRow = Integer.parseInt(rowObjs[3].toString());
            int _firstColumn = Integer.parseInt(rowObjs[2].toString());
            int _lastColumn = Integer.parseInt(rowObjs[4].toString());
            _ref = SheetUtils.toRangeAddress(_firstColumn, _firstRow, _lastColumn, _lastRow);
            // A null range ends the whole method, so the remaining conditional formats are not
            // written either.
            if (_ref == null) {
                return;
            }

            eleCondition = parent.addElement(qN0);
            elementRange = eleCondition.addElement(qN1);
            elementRange.addText(_ref);
            // Field 5 lists the ids of this format's conditions, and each one becomes a Condition
            // element.
            indexes = (int[]) rowObjs[5];

            for (int ind : indexes) {
                rowObjs = this.currentSheet.getRowObject(ind);
                addCellContent(eleCondition.addElement(qN2), rowObjs, qN3, qN4);
            }
        }
    }

	private int attrCount;

	private int[] rowIndexes;

	private int[] columnIndexes;

    /** The workbook's shared attribute library is sheetModel (export sets it from book); the fill readers use that. */
	private SharedAttrLib sharedAttrLib;

	private boolean ignoreStyles;

	private Vector<DCellAttr> styleAttrs;

	private boolean styleWritten;

	private Vector<Integer> attrIndexes;

	private int rowCount;

	private int columnCount;

	/**
	 * Writes autofilter attributes only on the header row of the filter range. filterInfo[0] is
	 * the range, [1] the filter type per column, and [2] the row-object index per column that
	 * holds that column's criteria.
	 */
	private void writeAutoFilter(Element parent, Object[] filterInfo) {
		BasicRange rangeData = (BasicRange) filterInfo[0];
		int startRow = rangeData.getStartRow();
		if (curRow == startRow) {
			int endRow = rangeData.getEndRow();
			int startCol = rangeData.getStartColumn();
			int endCol = rangeData.getEndColumn();
			// For columns 2 to 4 and rows 0 to 9, width is 3 and height is 10. The range address
			// goes only on the first column's cell.
			int width = endCol - startCol + 1;
			int height = endRow - startRow + 1;
			if (curColumn == startCol) {
				QName qname = new QName("autofilterrange", namespaces.namespaces);
				parent.addAttribute(qname, SheetUtils.toRangeAddress(startCol, startRow, width, height));
			}
			int columnIndex = curColumn - startCol;
			// Columns outside the range return here, before the per-column arrays are indexed.
			if (columnIndex < 0 || columnIndex > endCol - startCol) {
				return;
			}
			int filterType = ((int[]) filterInfo[1])[columnIndex];
			int[] beginFilterData = (int[]) filterInfo[2];
			Object[] beginFilterInfo = currentSheet.getRowObject(beginFilterData[columnIndex]);

			QName qname;
			if (filterType == 0) {
				qname = new QName("autofilter", namespaces.namespaces);
				parent.addAttribute(qname, "all");
				return;
			}
			if (filterType == 2
					|| filterType == 3
					|| filterType == 5
					|| filterType == 6) { // top10
				Object value = beginFilterInfo[0];
				String attrValue = null;
				// A true flag at [0] means a bottom filter. A true flag at [2] appends % to the
				// count at [1].
				if (value instanceof Boolean) {
					attrValue = ((Boolean) value).booleanValue() ? "bottom" : "top";
					qname = new QName("autofilter", namespaces.namespaces);
					parent.addAttribute(qname, attrValue);
				}
				value = beginFilterInfo[2];
				if (value instanceof Boolean) {
					attrValue = ((Boolean) value).booleanValue() ? beginFilterInfo[1].toString() + "%"
							: beginFilterInfo[1].toString();
					qname = new QName("autofiltervalue", namespaces.namespaces);
					parent.addAttribute(qname, attrValue);
				}
				return;
			}
			/* custom */
			qname = new QName("autofilter", namespaces.namespaces);
			parent.addAttribute(qname, "custom");
			String relation = null;
			// The custom criteria sit at [3] and [4] for the first operator and value, and at [6]
			// and [7] for the second. [5] is a flag, and true joins the two with "or".
			Object value = beginFilterInfo[5];
			if (value instanceof Boolean) {
				relation = "," + (((Boolean) value).booleanValue() ? "or" : "and") + ",";
			}
			int op1 = 0;
			int op2 = 0;
			value = beginFilterInfo[3];
			if (value instanceof Integer) {
				op1 = ((Integer) value).intValue();
			}
			value = beginFilterInfo[6];
			if (value instanceof Integer) {
				op2 = ((Integer) value).intValue();
			}
			Object value1 = beginFilterInfo[4];
			Object value2 = beginFilterInfo[7];

			if (value1 != null && value2 != null) {
				String sub1 = buildCriteria(op1, value1.toString());
				String sub2 = buildCriteria(op2, value2.toString());

				String result = sub1 + relation + sub2;
				// An empty second value drops the join and the second criterion.
				if (value2.toString().length() == 0)
					result = sub1;
				parent.addAttribute("x:".concat("autofiltervalue"), result, false);
			}
		}
	}

	/**
	 * Appends CSS declarations, each led by ';', to styleBuffer without clearing it. Colour,
	 * weight and style are always written, with defaults. Underline, strike-through, left and top
	 * borders and fill are written only when set.
	 */
	private void writeCellStyle(DCellAttr attr) {
		if (ignoreStyles) {
			this.styleBuffer.append(";mso-ignore:style");
		}
		Color fontColor;
		if (attr.hasFGround && (fontColor = attr.fontColor) != null) {
			// findColorIndex runs before the colour name is written, and its return value is
			// discarded.
			findColorIndex(fontColor.getRGB());
			this.styleBuffer.append(';');
			this.styleBuffer.append("color");
			this.styleBuffer.append(":");
			this.styleBuffer.append(getColorName(attr.fontColor, "windowtext"));
		} else {
			this.styleBuffer.append(';');
			this.styleBuffer.append("color");
			this.styleBuffer.append(":");
			this.styleBuffer.append("windowtext");
		}

		if (attr.isBold) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-weight");
			this.styleBuffer.append(":");
			this.styleBuffer.append("700");
		} else {
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-weight");
			this.styleBuffer.append(":400");
		}

		if (attr.isItalic) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-style");
			this.styleBuffer.append(":");
			this.styleBuffer.append("italic");
		} else {
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-style");
			this.styleBuffer.append(":");
			this.styleBuffer.append("normal");
		}

		if (attr.hasUType && attr.underLineType != 0) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("text-decoration");
			this.styleBuffer.append(":");
			this.styleBuffer.append("underline");
			this.styleBuffer.append(';');
			this.styleBuffer.append("text-underline-style");
			this.styleBuffer.append(":");
			this.styleBuffer.append(getUnderlineStyle(attr.underLineType));
		}

		if (attr.hasDelLine && attr.delLineType > 0) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("text-line-through");
			this.styleBuffer.append(":");
			this.styleBuffer.append("single");
		}

		// A border type of -1 means no border is written.
		if (attr.hasLeftB && attr.lbType != -1) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("border-left");
			this.styleBuffer.append(":");
			this.styleBuffer.append(toPointSize(attr.lbType, attr.lbWidth));
			this.styleBuffer.append(" ");
			this.styleBuffer.append(getBorderLineStyle(attr.lbType));
			this.styleBuffer.append(" ");
			this.styleBuffer.append(toColorName(attr.lbColor));
		}
		if (attr.hasTopB && attr.tbType != -1) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("border-top");
			this.styleBuffer.append(":");
			this.styleBuffer.append(toPointSize(attr.tbType, attr.tbWidth));
			this.styleBuffer.append(" ");
			this.styleBuffer.append(getBorderLineStyle(attr.tbType));
			this.styleBuffer.append(" ");
			this.styleBuffer.append(toColorName(attr.tbColor));
		}
		if (attr.hasFillEffect) {
			Color bgColor = getFillColor(attr);
			if (bgColor != null) {
				findColorIndex(bgColor.getRGB());
			}
			this.styleBuffer.append(';');
			this.styleBuffer.append("background");
			this.styleBuffer.append(":");
			// A null fill colour falls back to "auto".
			this.styleBuffer.append(getColorName(bgColor, "auto"));
			this.styleBuffer.append(';');
			this.styleBuffer.append("mso-pattern");
			this.styleBuffer.append(":");
			this.styleBuffer.append("auto none");
		}
	}

	private int findConditionalAttr(Element parent, Vector<Object[]> vectorData, int t) {
		int ca = t;
		int i = 0;
		while (i < vectorData.size()) {
			Object[] objs = (Object[]) vectorData.elementAt(i);
			int row0, col0, row1, col1;
			if (objs.length > 6 && objs[6] != null) {
				// Only the first range of the array is tested.
				BasicRange[] range = (BasicRange[]) objs[6];
				row0 = range[0].r0();
				col0 = range[0].c0();
				row1 = range[0].r1();
				col1 = range[0].c1();
			} else {
				row0 = Integer.parseInt(objs[1].toString());
				// With no stored range, objs[1..4] hold start row, start column, row count and
				// column count. For start row 5 with 3 rows, row1 is 5 + 3 - 1 = 7.
				row1 = Integer.parseInt(objs[3].toString()) + Integer.parseInt(objs[1].toString()) - 1;
				col0 = Integer.parseInt(objs[2].toString());
				col1 = Integer.parseInt(objs[4].toString()) + Integer.parseInt(objs[2].toString()) - 1;
			}
			if (row0 <= this.curRow && this.curRow <= row1 && col0 <= this.curColumn && this.curColumn <= col1) {
				// The first matching range with a conditional format wins and its index replaces
				// t. When nothing matches, t is returned unchanged.
				DCellAttr condAttr = sheet.getConditionalFormat(curRow, curColumn);
				if (condAttr != null) {
					if (ignoreStyles) {
						writeCellStyle(condAttr);
					}
					int condAttrIdx = attrIndexer.getAttrIndex2(condAttr);
					this.attrTable.put(condAttrIdx, condAttr.clone());
					ca = condAttrIdx;
					break;
				}
			} else if (this.curRow > row1) {
				// Entries whose last row is above the current row can never match again, so they
				// are removed from the caller's vector. This relies on rows being visited in
				// ascending order. The decrement cancels the i++ below so the next entry is not
				// skipped.
				vectorData.remove(objs);
				i--;
			}
			i++;
		}
		return ca;
	}

	private void writeCommentScript(Element parent) {
		Branch ifElement = parent.addIFElement("[if !supportAnnotations]", (short) 15);
		Element styleElement = ifElement.addElement("STYLE");
		// This id must match document.styleSheets.dynCom in the script below, which adds its rules
		// to this sheet.
		styleElement.addAttribute("id", "dynCom");
		styleElement.addAttribute("type", "text/css");
		styleElement.addComment(" ");

		// This clears styleBuffer and drops any style text still held in it.
		this.styleBuffer.setLength(0);
		this.styleBuffer.append("\n");
		this.styleBuffer.append("function msoCommentShow(com_id,anchor_id)\n");
		this.styleBuffer.append("{\n");
		this.styleBuffer.append("   if(msoBrowserCheck())\n");
		this.styleBuffer.append("   {\n");
		this.styleBuffer.append("       c = document.all(com_id);\n");
		this.styleBuffer.append("       a = document.all(anchor_id);\n");
		this.styleBuffer.append("       if (null != c)\n");
		this.styleBuffer.append("       {\n");
		this.styleBuffer.append("           var cw = c.offsetWidth;\n");
		this.styleBuffer.append("           var ch = c.offsetHeight;\n");
		this.styleBuffer.append("           var aw = a.offsetWidth;\n");
		this.styleBuffer.append("           var ah = a.offsetHeight;\n");
		this.styleBuffer.append("           var x = a.offsetLeft;\n");
		this.styleBuffer.append("           var y = a.offsetTop;\n");
		this.styleBuffer.append("           var el = a;\n");
		this.styleBuffer.append("           while (el.tagName != \"BODY\")\n");
		this.styleBuffer.append("           {\n");
		this.styleBuffer.append("               el = el.offsetParent;\n");
		this.styleBuffer.append("               x = x + el.offsetLeft;\n");
		this.styleBuffer.append("               y = y + el.offsetTop;\n");
		this.styleBuffer.append("           }\n");
		this.styleBuffer.append("           var bw = document.body.clientWidth;\n");
		this.styleBuffer.append("           var bh = document.body.clientHeight;\n");
		this.styleBuffer.append("           var bsl = document.body.scrollLeft;\n");
		this.styleBuffer.append("           var bst = document.body.scrollTop;\n");
		this.styleBuffer
				.append("           if (x + cw + ah/2 > bw + bsl && x + aw - ah/2 - cw >= bsl)\n");
		this.styleBuffer.append("           {\n");
		this.styleBuffer.append("               c.style.left = x + aw - ah / 2 - cw;\n");
		this.styleBuffer.append("           }\n");
		this.styleBuffer.append("           else\n");
		this.styleBuffer.append("           {\n");
		this.styleBuffer.append("               c.style.left = x + ah/2;\n");
		this.styleBuffer.append("           }\n");
		this.styleBuffer
				.append("           if (y + ch + ah/2 > bh + bst && y + ah/2 - ch >= bst)\n");
		this.styleBuffer.append("           {\n");
		this.styleBuffer.append("               c.style.top = y + ah/2 - ch;\n");
		this.styleBuffer.append("           }\n");
		this.styleBuffer.append("           else\n");
		this.styleBuffer.append("           {\n");
		this.styleBuffer.append("               c.style.top = y + ah/2;\n");
		this.styleBuffer.append("           }\n");
		this.styleBuffer.append("           c.style.visibility = \"visible\";\n");
		this.styleBuffer.append("       }\n");
		this.styleBuffer.append("   }\n");
		this.styleBuffer.append("}\n");
		this.styleBuffer.append("\n");

		this.styleBuffer.append("function msoCommentHide(com_id)\n");
		this.styleBuffer.append("{\n");
		this.styleBuffer.append("   if(msoBrowserCheck())\n");
		this.styleBuffer.append("   {\n");
		this.styleBuffer.append("       c = document.all(com_id)\n");
		this.styleBuffer.append("       if (null != c)\n");
		this.styleBuffer.append("       {\n");
		this.styleBuffer.append("           c.style.visibility = \"hidden\";\n");
		// Hidden comments are moved to -10000 so they stay off screen until msoCommentShow places
		// them.
		this.styleBuffer.append("           c.style.left = \"-10000\";\n");
		this.styleBuffer.append("           c.style.top = \"-10000\";\n");
		this.styleBuffer.append("       }\n");
		this.styleBuffer.append("   }\n");
		this.styleBuffer.append("}\n");
		this.styleBuffer.append("\n");

		this.styleBuffer.append("function msoBrowserCheck()\n");
		this.styleBuffer.append("{\n");
		this.styleBuffer.append("   ms=navigator.appVersion.indexOf(\"MSIE\");\n");
		// For "MSIE 6.0" the character five past the match is "6". Only that one digit is read.
		this.styleBuffer.append("   vers = navigator.appVersion.substring(ms+5, ms+6);\n");
		this.styleBuffer.append("   ie4 = (ms>0) && (parseInt(vers) >=4);\n");
		this.styleBuffer.append("   return ie4;\n");
		this.styleBuffer.append("}\n");
		this.styleBuffer.append("\n");

		this.styleBuffer.append("if (msoBrowserCheck())\n");
		this.styleBuffer.append("{\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomspan1\",\"position:relative\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"position:absolute\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"left:-1.5ex\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"width:2ex\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"height:0.5em\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"font-size:0.5em\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"color:red\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomhide\",\"display: none\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top:-10000\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left:-10000\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"z-index: 100\");\n");
		this.styleBuffer.append("}\n");

		Element scriptElement = ifElement.addElement("script");
		scriptElement.addAttribute("language", "JavaScript");
		// The script body is added as an HTML comment inside the script element.
		scriptElement.addComment(this.styleBuffer.toString());
	}

	/**
	 * Writes a cell value into td, or into font and format elements under tr, and returns the
	 * text. forSheet skips per-cell alignment and font markup. Composed text and embedded objects
	 * return early without calling writeCellContent.
	 */
	private String writeCellValue(Element tr, Element td, Object cellVal, int attrIdx,
			CellModel cellModel, boolean forSheet) {
		String text = "";
		int cellFmt = 0;
		Element element = tr;
		int typeFlag = TypeRegistry.typeCodeOf(cellVal.getClass());
		DCellAttr cellAttr = (DCellAttr) this.attrTable.get(attrIdx);
		// When styles are ignored, a missing attribute stays null. Then no alignment or font
		// markup is written, and an empty cell returns "".
		if (!ignoreStyles && cellAttr == null) {
			cellAttr = this.book.getDefAttr();
			if (cellAttr == null) {
				cellAttr = new DCellAttr();
			}
		}
		if (forSheet || cellAttr == null) {
		} else {
			cellFmt = cellAttr.horAlign;
			if (cellFmt > 0) {
				// Alignment 6 is written as 2.
				td.addAttribute("align", getHorizontalAlign(cellFmt == 6 ? 2 : cellFmt));
			}
			if (cellAttr.isWrap) {
				td.addAttribute("nowrap", "false");
			}
			if (!ignoreStyles) {
				String face;
				element = tr.addElement("font");

				if (typeFlag == -1879048201) {// plain text

					if (cellAttr.hasReplaceFontName && CommonFiles.isFontAvailable(cellAttr.replaceFontName)) {
						face = cellAttr.replaceFontName;
					} else {
						face = cellAttr.enname;
					}
				} else if (typeFlag == 995328) {// ComposeElement
					SheetUtils.getPlainText((ComposeElement) cellVal);
					if(!cellAttr.hasReplaceFontName || !CommonFiles.isFontAvailable(cellAttr.replaceFontName)){
						face = cellAttr.enname;
					}else{
						face = cellAttr.replaceFontName;
					}
				} else {
					face = cellAttr.enname;
				}
				element.addAttribute("face", face);

				Color lineClor = Color.BLACK;
				String colorName = getColorName(cellAttr.hasFGround ? cellAttr.fontColor : lineClor, "windowtext");
				element.addAttribute("color", colorName);

				if(cellAttr.hasNumber){
					String format = cellAttr.numberFormat;
					// A number format containing [Red] turns negative values red, and
					// mso-ignore:color is added with it.
					if(format != null && format.indexOf("[Red]") != -1 && cellVal.toString().startsWith("-")){
						element.addAttribute("color", "#FF0000");
						element.addAttribute("style", "mso-ignore:color");
					}
				}
				
				// Each flag nests a new element inside the previous one, in the order s, B, I, U,
				// and the text lands in the innermost one.
				if (cellAttr.hasDelLine && cellAttr.delLineType > 0) {
					element = element.addElement("s");
				}
				if (cellAttr.isBold) {
					element = element.addElement("B");
				}
				if (cellAttr.isItalic) {
					element = element.addElement("I");
				}

				if (cellAttr.hasUType && cellAttr.underLineType != 0) {
					element = element.addElement("U");
				}
			}
		}

		boolean fmt = false;
		switch (typeFlag) {
		case 0: // empty cell
			if (cellAttr == null) {
				return "";
			}
			// With styles ignored, an empty cell with a border gets an ideographic space rather
			// than empty text.
			if (ignoreStyles && !forSheet && cellAttr.hasBorder()) {
				text = TextConstants.ideographicSpaceString;
			}
			return text;
		case -1879048203: // Boolean
			text = ((Boolean) cellVal).toString().toUpperCase();
			if (!forSheet && cellFmt == 0) {
				td.addAttribute("align", "center");
			}
			break;
		case -1879048210:
		case -1879048209:
		case -1879048208:
		case -1879048207: { // numbers
			// Zero shows as an ideographic space when hideZeroValues is false, but x:num always
			// keeps the raw value. The float comparison also treats values too small for a float,
			// such as 1e-50, as zero.
			text = !hideZeroValues && ((Number) cellVal).floatValue()- 0.0f == 0 ? 
					TextConstants.ideographicSpaceString : formatCellText(attrIdx, cellVal);
			td.addAttribute("x:num", cellVal.toString());
			if (cellFmt == 0 && !forSheet) {
				td.addAttribute("align", "right");
			}
			fmt = true;
			break;
		}
		case 995328: { // ComposeElement
			return this.writeCell(td, element, cellVal, cellAttr); 
		}
		case -1879048201: {// plain text
			text = writeStyledText(element, cellVal.toString(), cellAttr, attrIdx);
			break;
		}
		case 2883584: { // formula
			SheetFormula superData = (SheetFormula) cellVal;
			// When dirty is false the cached result is written. When it is true, the formula text
			// from revert is written instead.
			if (!this.dirty) {
				Object obj = superData.getValue();
				if (obj instanceof Number) {
					td.addAttribute("x:num", obj.toString());
					if (cellFmt == 0) {
						td.addAttribute("align", "right");
					}
					if (hideZeroValues || !(((Number) obj).floatValue()- 0.0f == 0)) {
						text = formatCellText(attrIdx, obj);
					} else if (!forSheet) {
						text = TextConstants.ideographicSpaceString;
					}
					fmt = true;
				}else if(obj instanceof Picture ){
					// A picture result is shown as "0".
					text = "0";
					fmt = true;
				}else if(obj != null){
					String str = obj.toString();
					
					boolean isBoolean = obj instanceof Boolean; 
					
					if(isBoolean)
						str = str.toUpperCase();
					
					// With no explicit alignment, errors and booleans are centred.
					if (cellFmt == 0 && !forSheet && (obj instanceof FormulaCommonError || isBoolean)) {
						if(isBoolean)
							str = str.toUpperCase();
						
						td.addAttribute("align", "center");
						text = str;
					}else if(str.length() == 0){
						if(!forSheet)
							text = TextConstants.ideographicSpaceString;
					}else{
						// These result types are written as #NAME?.
						if(obj instanceof AttrHelper || obj instanceof LinkRangeModel){
							str = "#NAME?";
						}
						text = str;
					}
				}else{
					text = null;
					fmt = true;
				}
			} else {
				text = sheet.revert(superData, curRow, curColumn);
			}
			
			if(ignoreStyles)
				writeFormula(superData, td);
			break;
		}
		case 2752512: { // FormulaCommonError
			FormulaCommonError obj = (FormulaCommonError) cellVal;
			text = obj.getCommonErrorString();
			// Each '*' in the error string becomes '#' in x:err.
			td.addAttribute("x:err", text.replace('*', '#'));
			if (cellFmt == 0 && !forSheet) {
				td.addAttribute("align", "center");
			}
			break;
		}
		case 1:
		case 65536:
		case 1703936:
		case 1716224:
		case 1716480:
		case 3080192: { // embedded objects
			ShapeObject shapeObj = FcShapeLayout.createPictureObject(currentSheet, sheet, attrTable, cellModel, curRow,
					curColumn, cellVal, typeFlag, false);
			if (shapeObj != null) {
				// The writer is created once and pointed at this exporter again on later calls.
				if (this.pool == null) {
					this.pool = new VmlShapeWriter(1, this.namespaces, this);
					this.pool.clearState();
				} else {
					this.pool.setSource(1, this.namespaces, this);
				}
				this.pool.writeSheetShape(element, shapeObj, true, this.curRow, this.curColumn);
				int objPtr = shapeObj.getShapePointer();
				// Negative pointers and Integer.MAX_VALUE mean no slot. Valid ones are cleared in
				// the sheet after the shape is written.
				if(objPtr >= 0 && objPtr != Integer.MAX_VALUE){
					currentSheet.modifyCellObject(26,objPtr,null);
				}
				
				objPtr = shapeObj.getDataPointer();
				if(objPtr >= 0 && objPtr != Integer.MAX_VALUE){
					currentSheet.modifyCellObject(48,objPtr,null);
				}
			}
			return text;
		}
		default:
			return "";
		}

		// fmt is true only for number results and formula results, and writeCellContent receives
		// it.
		if (fmt) {
			writeCellContent(td, element, cellModel, text, cellAttr, true, forSheet);
		} else {
			writeCellContent(td, element, cellModel, text, cellAttr, false, forSheet);
		}
		return text;
	}

    private int[] rowValues;

    private int[] columnValues;

    private HashMap<Integer, Color> colorMap;

    private int[][] cellGrid = null;

    private byte flags;

    private void addCellContent(final Element element, final Object[] rule, final QName qualifierTag, final QName value1Tag) {
        try {
            final Object kindValue = rule[1];
            int kind;
            if (kindValue != null) {
                kind = (int)kindValue;
            }
            else {
                kind = -1;
            }
            if (kind == 0) {
                final Object operatorValue = rule[2];
                if (operatorValue != null) {
                    final int operator = (int)operatorValue;
                    if (operator >= 0 && operator <= 7) {
                        element.addElement(qualifierTag).addText(this.getOperatorName(operator));
                    }
                }
            }
            final Object value1 = rule[3];
            if (value1 != null) {
                String value1Text;
                if (value1 instanceof SheetFormula) {
                    final SheetFormula formula1 = (SheetFormula)((DoorsAttribute)value1).clone();
                    formula1.setFormulaType(0);
                    value1Text = this.sheet.revert(formula1, 0, 0);
                }
                else if (kind == 0) {
                    value1Text = value1.toString();
                }
                else {
                    value1Text = "=\"" + value1.toString() + "\"";
                }
                element.addElement(value1Tag).addText(value1Text);
            }
            final Object value2 = rule[4];
            if (value2 != null) {
                String value2Text;
                if (value2 instanceof SheetFormula) {
                    final SheetFormula formula2 = (SheetFormula)((DoorsAttribute)value2).clone();
                    formula2.setFormulaType(0);
                    value2Text = this.sheet.revert(formula2, 0, 0);
                }
                else if (kind == 0) {
                    value2Text = value2.toString();
                }
                else {
                    value2Text = "=\"" + value2.toString() + "\"";
                }
                element.addElement(new QName("Value2", this.namespaces.namespaceUri)).addText(value2Text);
            }
            final Object attrValue = rule[5];
            int attrIndex;
            if (attrValue != null) {
                attrIndex = (int)attrValue;
            }
            else {
                attrIndex = -1;
            }
            final DCellAttr cellAttr = this.attrIndexer.getCellAttr(attrIndex);
            if (cellAttr != null) {
                final DefaultIValue style = this.buildCellStyle(cellAttr, false, true);
                element.addElement(new QName("Format", this.namespaces.namespaceUri)).add(new CompoundAttribute("Style", style));
            }
        }
        catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void writeColumns(final Element element) {
        final Object cellObjectForFC = this.currentSheet.getCellObjectForFC(201, 4);
        final boolean hiddenByDefault = cellObjectForFC != null && (((Number)cellObjectForFC).intValue() & 0x2) == 0x2;
        final int globalColumnWidth = this.sheet.getGlobalColumnWidth();
        final int maxColumn = this.maxColumn;
        this.columnWidths = new int[maxColumn + 1];
        for (int i = maxColumn; i >= 0; --i) {
            this.columnWidths[i] = this.sheet.getColumnWidth(i);
        }
        this.maxColumn = this.computeRowCount(this.sheet, this.maxColumn, globalColumnWidth);
        if (this.maxColumn >= this.columnWidths.length) {
            this.columnWidths = new int[this.maxColumn + 1];
            for (int j = this.maxColumn; j >= 0; --j) {
                this.columnWidths[j] = globalColumnWidth;
            }
        }
        element.addAttribute("border", "0");
        element.addAttribute("cellpadding", "1");
        element.addAttribute("cellspacing", "0");
        element.addAttribute("nowrap", "true");
        element.addAttribute("STYLE", "border-collapse:collapse;table-layout:fixed");
        String width;
        if (this.sheet.getRowDataSize(-1) == 0) {
            width = this.cachedString(globalColumnWidth * this.maxColumn);
        }
        else {
            this.curColumn = 1;
            int totalWidth = 0;
            while (this.curColumn <= this.maxColumn + 1) {
                final Element col = element.addElement("col");
                final CellModel cell = this.sheet.getCell(-1, this.curColumn - 1);
                this.styleBuffer.setLength(0);
                if (cell != null) {
                    final int attrIndex = cell.getAttrIndex();
                    if (attrIndex >= 0) {
                        col.addAttribute("class", this.getStyleName((DCellAttr)this.attrTable.get(attrIndex), false));
                    }
                }
                final RowColumnFormat header = this.sheet.getColumnHeader(this.curColumn - 1);
                if (header != null && header.getGroupLevel() > 0) {
                    this.styleBuffer.append("mso-outline-level".concat(":"));
                    this.styleBuffer.append(header.getGroupLevel());
                    this.styleBuffer.append(';');
                }
                RowColumnFormat format;
                int columnWidth;
                boolean hide;
                if (cell != null && (format = (RowColumnFormat)cell.getCellValue()) != null) {
                    if (format.isManualModify()) {
                        this.styleBuffer.append("mso-width-source:userset;");
                    }
                    columnWidth = format.getColumnWidth();
                    if (columnWidth < 0) {
                        columnWidth = globalColumnWidth;
                    }
                    hide = format.isHide();
                }
                else {
                    hide = hiddenByDefault;
                    columnWidth = globalColumnWidth;
                }
                if (hide) {
                    col.addAttribute("width", "0");
                    this.styleBuffer.append("display:none");
                    this.styleBuffer.append(';');
                    this.styleBuffer.append("mso-width-alt:");
                    this.styleBuffer.append(this.cachedString(columnWidth * 32));
                }
                else {
                    col.addAttribute("width", this.cachedString(columnWidth));
                    this.styleBuffer.append("width");
                    this.styleBuffer.append(":");
                    this.styleBuffer.append(Double.toString(NumberUtil.toPoints(columnWidth)));
                    this.styleBuffer.append("pt");
                }
                totalWidth += columnWidth;
                this.columnWidths[this.curColumn - 1] = columnWidth;
                col.addAttribute("STYLE", this.styleBuffer.toString());
                ++this.curColumn;
            }
            width = this.cachedString(totalWidth);
        }
        element.addAttribute("width", width);
    }

    private void writeDataValidations(final Element parent, final int[] validationIds) {
        final int length = validationIds.length;
        final QName validationTag = new QName("DataValidation", this.namespaces.namespaceUri);
        final QName rangeTag = new QName("Range", this.namespaces.namespaceUri);
        for (int i = 0; i < length; ++i) {
            final Object[] rowObject = this.currentSheet.getRowObject(validationIds[i]);
            if (rowObject == null) {
                break;
            }
            if (rowObject.length == 0) {
                break;
            }
            final Object[] rule = this.currentSheet.getRowObject(Integer.parseInt(rowObject[5].toString()));
            final int lastCol = Integer.parseInt(rowObject[4].toString());
            final int firstCol = Integer.parseInt(rowObject[2].toString());
            final int lastRow = Integer.parseInt(rowObject[3].toString());
            final int firstRow = Integer.parseInt(rowObject[1].toString());
            final String rangeAddress = SheetUtils.toRangeAddress(firstCol, firstRow, lastCol - firstCol + 1, lastRow - firstRow + 1);
            if (rangeAddress == null || rangeAddress.length() == 0) {
                break;
            }
            final Object value1 = rule[3];
            final Branch element = parent.addElement(validationTag);
            element.addElement(rangeTag).addText(rangeAddress);
            try {
                final Object typeValue = rule[1];
                int type = 0;
                if (typeValue != null) {
                    type = Integer.parseInt(typeValue.toString());
                    if (type != 0) {
                        element.addElement(new QName("Type", this.namespaces.namespaceUri)).addText(this.validationTypeName(type));
                    }
                }
                final Object operatorValue = rule[2];
                if (operatorValue != null) {
                    final int operator = (int)operatorValue;
                    if (operator != 0) {
                        element.addElement(new QName("Qualifier", this.namespaces.namespaceUri)).addText(this.getOperatorName(operator));
                    }
                }
                final Object blankFlag = rule[5];
                if (blankFlag instanceof Boolean && !(boolean)blankFlag) {
                    element.addElement(new QName("UseBlank", this.namespaces.namespaceUri));
                }
                final Object comboFlag = rule[6];
                if (comboFlag instanceof Boolean && !(boolean)comboFlag) {
                    element.addElement(new QName("ComboHide", this.namespaces.namespaceUri));
                }
                final Object value2 = rule[4];
                String valueText = null;
                String boundText = null;
                if (value1 != null && value2 == null) {
                    if (value1 instanceof SheetFormula) {
                        valueText = this.sheet.revert((SheetFormula)value1, 0, 0);
                    }
                    else {
                        valueText = value1.toString();
                    }
                    if (type == 3 || type == 7) {
                        valueText = "\"" + valueText + "\"";
                    }
                    element.addElement(new QName("Value", this.namespaces.namespaceUri)).addText(valueText);
                }
                else if (value1 != null && value2 != null) {
                    if (value1 instanceof SheetFormula) {
                        boundText = this.sheet.revert((SheetFormula)value1, 0, 0);
                    }
                    else {
                        boundText = value1.toString();
                    }
                    element.addElement(new QName("Min", this.namespaces.namespaceUri)).addText(boundText);
                    if (value2 instanceof SheetFormula) {
                        boundText = this.sheet.revert((SheetFormula)value2, 0, 0);
                    }
                    else {
                        boundText = value2.toString();
                    }
                    element.addElement(new QName("Max", this.namespaces.namespaceUri)).addText(boundText);
                }
                final Object inputFlag = rule[7];
                if (inputFlag instanceof Boolean && !(boolean)inputFlag) {
                    element.addElement(new QName("InputHide", this.namespaces.namespaceUri));
                }
                if (rule[8] != null && rule[8].toString().length() != 0) {
                    element.addElement(new QName("InputTitle", this.namespaces.namespaceUri)).addText(rule[8].toString());
                }
                if (rule[9] != null && rule[9].toString().length() != 0) {
                    element.addElement(new QName("InputMessage", this.namespaces.namespaceUri)).addText(rule[9].toString());
                }
                final Object errorFlag = rule[10];
                if (errorFlag instanceof Boolean && !(boolean)errorFlag) {
                    element.addElement(new QName("ErrorHide", this.namespaces.namespaceUri));
                }
                if (rule[11] != null) {
                    final int errorStyle = (int)rule[11];
                    if (errorStyle == 1 || errorStyle == 2) {
                        element.addElement(new QName("ErrorStyle", this.namespaces.namespaceUri)).addText(this.messageTypeName(errorStyle));
                    }
                }
                if (rule[13] != null && rule[13].toString().length() != 0) {
                    element.addElement(new QName("ErrorMessage", this.namespaces.namespaceUri)).addText(rule[13].toString());
                }
                if (rule[12] != null && rule[12].toString().length() != 0) {
                    element.addElement(new QName("ErrorTitle", this.namespaces.namespaceUri)).addText(rule[12].toString());
                }
            }
            catch (Exception ex) {
                FcShapeLayout.logException(ex);
            }
        }
    }

    private Vector<Element2> getSelectedCells(final ShapeObject shapeObject) {
        ParagraphElement paragraphElement = null;
        if (shapeObject == null) {
            return null;
        }
        final ShapeEditor dataByPointer = shapeObject.getDataByPointer();
        if (dataByPointer instanceof TextObject) {
            final ComposeElement range = ((TextObject)dataByPointer).getRange();
            final Document2 document = TextControl.getInstance().getTextEditor(this.currentSheet, 12).getDocument();
            final int startParaRow = range.getStartParaRow(document);
            final int endParaRow = range.getEndParaRow(document);
            final Vector<Element2> vector = new Vector<Element2>(2);
            int paraAlignType = 0;
            if (endParaRow == startParaRow + 1) {
                final Object[] singleRowObjectForFC = this.currentSheet.getSingleRowObjectForFC(startParaRow);
                final int n = this.currentSheet.getColumnCount(startParaRow) - 1;
                if (n < 1) {
                    return null;
                }
                if (n == 1) {
                    final String text = ((Element2)singleRowObjectForFC[1]).getText();
                    if (text.length() == 1 && (text.endsWith(String.valueOf('\n')) || text.endsWith(String.valueOf('\r')))) {
                        return null;
                    }
                    vector.add((Element2)singleRowObjectForFC[1]);
                }
                else {
                    for (int length = singleRowObjectForFC.length, i = 1; i < length; ++i) {
                        if (singleRowObjectForFC[i] != null) {
                            vector.add((Element2)singleRowObjectForFC[i]);
                        }
                    }
                }
                paragraphElement = (ParagraphElement)singleRowObjectForFC[0];
            }
            else if (endParaRow > startParaRow) {
                for (int j = startParaRow; j < endParaRow; ++j) {
                    final Object[] singleRowObjectForFC2 = this.currentSheet.getSingleRowObjectForFC(j);
                    if (singleRowObjectForFC2 != null) {
                        if (paragraphElement == null) {
                            paragraphElement = (ParagraphElement)singleRowObjectForFC2[0];
                        }
                        for (int length2 = singleRowObjectForFC2.length, k = 1; k < length2; ++k) {
                            if (singleRowObjectForFC2[k] != null) {
                                vector.add((Element2)singleRowObjectForFC2[k]);
                            }
                        }
                    }
                }
            }
            int m;
            if (paragraphElement != null) {
                if (AttributeUtil.hasAttribute(paragraphElement, -329, document)) {
                    paraAlignType = ((WPStyleManager)document.getAttributeStyleManager()).getParaAlignType(paragraphElement);
                }
                m = TextAttrUtil.getVerticalAlignType(shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib());
                if (paraAlignType == 4) {
                    paraAlignType = 7;
                }
                if (m == 4) {
                    m = 7;
                }
            }
            else {
                m = 0;
            }
            final int j2 = TextAttrUtil.getTextFlowType(shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib());
            if ((j2 == 1 || j2 == 3) && paraAlignType != 3) {
                paraAlignType = 3;
            }
            this.setSheetIndex(paraAlignType);
            this.setStyleIndex(m);
            return vector;
        }
        return null;
    }

    private DCellAttr buildCellAttr(final STAttrStyleManager attributeStyleManager, final AttributeSet2 set, final boolean b) {
        (this.cellAttr = new DCellAttr()).hasEnName = true;
        if (!b && HtmlUtils.isNotEmpty(attributeStyleManager.getLatinName(set)) || !AttributeUtil.hasAttribute(set, 109, this.document) || !this.isSymbolFont(attributeStyleManager.getReplaceFontName(set))) {
            this.cellAttr.enname = attributeStyleManager.getLatinName(set);
        }
        else {
            this.cellAttr.enname = attributeStyleManager.getReplaceFontName(set);
        }
        final float fontSize = attributeStyleManager.getFontSize(set);
        float n;
        if (!(fontSize <= 409.0f)) {
            n = 409.0f;
        }
        else {
            n = fontSize;
        }
        this.cellAttr.hasSize = true;
        this.cellAttr.size = n;
        if (attributeStyleManager.isItalic(set)) {
            this.cellAttr.isItalic = true;
            this.cellAttr.setItalic(true);
        }
        final int strikeType = attributeStyleManager.getStrikeType(set);
        if (strikeType > 0) {
            this.cellAttr.hasDelLine = true;
            this.cellAttr.delLineType = strikeType;
        }
        final Color fontColor = attributeStyleManager.getFontColor(set);
        if (fontColor != null) {
            this.cellAttr.hasFGround = true;
            this.cellAttr.fontColor = fontColor;
        }
        if (attributeStyleManager.isBold(set)) {
            this.cellAttr.isBold = true;
            this.cellAttr.setBold(true);
        }
        int scriptType = attributeStyleManager.getScriptType(set);
        if (scriptType > 0) {
            this.cellAttr.hasSupSub = true;
            this.cellAttr.supSub = scriptType;
        }
        scriptType = attributeStyleManager.getUnderlineType(set);
        if (scriptType != 0) {
            this.cellAttr.hasUType = true;
            this.cellAttr.underLineType = attributeStyleManager.getUnderlineType(set);
            final Color underlineColor = attributeStyleManager.getUnderlineColor(set);
            if (underlineColor != null) {
                this.cellAttr.hasUColor = true;
                this.cellAttr.underLineColor = attributeStyleManager.getUnderlineColor(set);
            }
        }
        return this.cellAttr;
    }

    private void writeTextCells(final Element element, final Vector<Element2> vector, final ShapeObject shapeObject) {
        if (!(shapeObject.getDataByPointer() instanceof TextObject)) {
            return;
        }
        if (vector == null) {
            return;
        }
        final Document2 document = TextControl.getInstance().getTextEditor(this.currentSheet, 12).getDocument();
        for (int size = vector.size(), i = 0; i < size; ++i) {
            final Element2 leaf = vector.elementAt(i);
            final AttributeSet2 attributes = leaf.getAttributes();
            final STAttrStyleManager stAttrStyleManager = (WPStyleManager)document.getAttributeStyleManager();
            if (!stAttrStyleManager.isFieldHidden(attributes)) {
                String text = leaf.getText();
                if (text != null) {
                    if (text.length() != 0) {
                        final String[] splitTextRuns = FcShapeLayout.splitTextRuns(text);
                        if (splitTextRuns != null) {
                            if (splitTextRuns.length != 0) {
                                final int length = splitTextRuns.length;
                                // too many runs: write the whole text with the first run's format
                                if (length > 5000) {
                                    final Element font = element.addElement("font");
                                    element.setIgnoreFormat(true);
                                    final DCellAttr buildCellAttr = this.buildCellAttr(stAttrStyleManager, attributes, FontUtil.isAsianChar(text.charAt(0)));
                                    font.addAttribute("class", this.getStyleName(buildCellAttr));
                                    Element textElement;
                                    if (buildCellAttr.hasDelLine && buildCellAttr.delLineType > 0) {
                                        textElement = font.addElement("S");
                                    }
                                    else {
                                        textElement = font;
                                    }
                                    if (buildCellAttr.hasSupSub) {
                                        final int supSub = buildCellAttr.supSub;
                                        if (supSub == 1) {
                                            textElement = font.addElement("SUP");
                                        }
                                        else if (supSub == 2) {
                                            textElement = font.addElement("SUB");
                                        }
                                    }
                                    if (text.indexOf(11) != -1) {
                                        text = text.replace('\u000b', '\n');
                                    }
                                    final int index = text.indexOf(13);
                                    if (index != -1) {
                                        text = text.substring(0, index);
                                    }
                                    int index2 = text.indexOf(10);
                                    int fromIndex = 0;
                                    while (index2 != -1) {
                                        final String substring = text.substring(fromIndex, index2);
                                        if (substring.length() != 0) {
                                            textElement.addText(substring);
                                        }
                                        textElement.addElement("BR");
                                        fromIndex = index2 + 1;
                                        index2 = text.indexOf(10, fromIndex);
                                    }
                                    if (fromIndex < text.length()) {
                                        textElement.addText(text.substring(fromIndex));
                                    }
                                }
                                else {
                                    for (int j = 0; j < length; ++j) {
                                        final Element font = element.addElement("font");
                                        element.setIgnoreFormat(true);
                                        String run = splitTextRuns[j];
                                        if (run != null) {
                                            if (run.length() != 0) {
                                                final DCellAttr buildCellAttr2 = this.buildCellAttr(stAttrStyleManager, attributes, FontUtil.isAsianChar(run.charAt(0)));
                                                font.addAttribute("class", this.getStyleName(buildCellAttr2));
                                                Element textElement;
                                                if (buildCellAttr2.hasDelLine && buildCellAttr2.delLineType > 0) {
                                                    textElement = font.addElement("S");
                                                }
                                                else {
                                                    textElement = font;
                                                }
                                                if (buildCellAttr2.hasSupSub) {
                                                    final int supSub2 = buildCellAttr2.supSub;
                                                    if (supSub2 == 1) {
                                                        textElement = font.addElement("SUP");
                                                    }
                                                    else if (supSub2 == 2) {
                                                        textElement = font.addElement("SUB");
                                                    }
                                                }
                                                if (FontUtil.isSymbolFont(stAttrStyleManager.getReplaceFontName(attributes))) {
                                                    final char[] charArray = run.toCharArray();
                                                    if (charArray != null) {
                                                        // keep only the low 12 bits of each char
                                                        for (int k = 0; k < charArray.length; ++k) {
                                                            charArray[k] &= '\u0fff';
                                                        }
                                                        run = new String(charArray);
                                                    }
                                                }
                                                final int index3 = run.indexOf(11);
                                                if (index3 != -1) {
                                                    run = run.replace('\u000b', '\n');
                                                }
                                                final int index4 = run.indexOf(13);
                                                if (index4 != -1) {
                                                    run = run.substring(0, index4);
                                                }
                                                int index5 = run.indexOf(10);
                                                int fromIndex2 = 0;
                                                while (index5 != -1) {
                                                    final String substring2 = run.substring(fromIndex2, index5);
                                                    if (substring2.length() != 0) {
                                                        textElement.addText(substring2);
                                                    }
                                                    textElement.addElement("BR");
                                                    fromIndex2 = index5 + 1;
                                                    index5 = run.indexOf(10, fromIndex2);
                                                }
                                                if (fromIndex2 < run.length()) {
                                                    textElement.addText(run.substring(fromIndex2));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private int columnOffset;

    private Vector<DCellAttr> styleList;

    private String lastFontName = null;

    /**
     * 构造一个单元格的样式形式
     *
     * @param attr     一个单元格的样式
     * @param complete 是否完整
     */
    private DefaultIValue buildCellStyle(DCellAttr attr, boolean complete, boolean includeCellProps) {
        // Builds the CSS-style declaration for one cell attribute. Font properties are always
        // considered; the alignment, number format, border, fill and indent properties only when
        // includeCellProps is set. The .fontN classes pass false, and .styleN, td and .style0 pass
        // true. On any exception, the error is logged and the style built so far is returned.
        DefaultIValue style = new DefaultIValue(complete);
        style.setEscapeText(false);
        style.setQuoteStrategy(2);
        Color color;
        String fontFamily;
        try {
            // Every colour is passed to findColorIndex before its name is taken from getColorName.
            // Keep that pairing when adding colour properties.
            if (attr.hasFGround && (color = attr.fontColor) != null) {
                this.findColorIndex(color.getRGB());
                style.addAttribute("color", this.getColorName(attr.fontColor, "windowtext"));
            } else if (complete && attr.fontColor == null) {
                style.addAttribute("color", "windowtext");
            }

            if (attr.hasSize) {
                style.addAttribute("font-size", Float.toString(attr.size) + "pt");
            }

            if (attr.hasReplaceFontName && CommonFiles.isUsable(attr.replaceFontName)) {
                String replaceFontName = attr.replaceFontName;
                style.addAttribute("font-family", replaceFontName);
            } else if (attr.hasEnName) {
                // A font name that needs quoting is entity-escaped, and sans-serif is appended as
                // the fallback. For example, Arial becomes "Arial, sans-serif".
                fontFamily = BitFlags.needsQuoting(attr.enname) ? DefaultIValue.escapeAttributeEntities(attr.enname, true) + ", sans-serif" : attr.enname + ", sans-serif";
                style.addAttribute("font-family", fontFamily);
            }

            // Weight and style are written on every call, even for incomplete styles, so a class
            // always resets bold and italic.
            style.addAttribute("font-weight", attr.isBold ? "700" : "400");
            if (attr.isItalic) {
                style.addAttribute("font-style", "italic");
            } else {
                style.addAttribute("font-style", "normal");
            }

            if (attr.hasUType && attr.underLineType != 0) {
                style.addAttribute("text-decoration", "underline");
                style.addAttribute("text-underline-style", this.getUnderlineStyle(attr.underLineType));
            }

            if (includeCellProps) {
                if (attr.hasDegree) {
                    style.addAttribute("mso-rotate", this.cachedString(attr.degree));
                }

                if (attr.orientation) {
                    style.addAttribute("layout-flow", "vertical");
                }

                if (attr.hasNumber) {
                    fontFamily = attr.numberFormat;
                    // A missing number format is treated as "General" before the rewrites below.
                    if (fontFamily == null) {
                        fontFamily = "General";
                    }

                    if (this.hasComments) {
                        fontFamily = this.fixLeadingYen(fontFamily, attr.numberIndex);
                    }

                    if ("[DBNum5]General".equals(fontFamily)) {
                        fontFamily = "\"￥\"#,##0;[Red]\"￥\"#,##0";
                    }
                    if("#,##0.0;[Red]\"\\\"!-#,##0.0".equals(fontFamily)){
                        fontFamily="General";
                    }

                    String fmt, tmp;
                    // For number-format index 4, a format starting with "aaa" gets the [$-804]
                    // prefix. Formats with AM/PM, a leading 'd' or a leading "mmm" get [$-409],
                    // except "d\ ;@". Among the rest, only the three DBNum1 patterns below are
                    // rewritten, and every other format passes unchanged. For example, "mmm-yy"
                    // becomes "[$-409]mmm-yy".
                    if (attr.numberIndex == 4) {
                        if (fontFamily.startsWith("aaa")) {
                            fmt = "[$-804]";
                            tmp = fmt.concat(fontFamily);
                            fontFamily = tmp;
                        } else if (fontFamily.indexOf("AM/PM") == -1 && (fontFamily.length() <= 0 || fontFamily.charAt(0) != 'd') && !fontFamily.startsWith("mmm")) {
                            if ("[DBNum1]m\"月\"d\"日\";@".equals(fontFamily)) {
                                fontFamily = "[DBNum1][$-804]m\"月\"d\"日\";@";
                            } else if ("[DBNum1]yyyy\"年\"m\"月\";@".equals(fontFamily)) {
                                fontFamily = "[DBNum1][$-804]yyyy\"年\"m\"月\";@";
                            } else if ("[DBNum1]yyyy\"年\"m\"月\"d\"日\";@".equals(fontFamily)) {
                                fontFamily = "[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\";@";
                            }
                        } else if (!fontFamily.equals("d\\ ;@")) {
                            fmt = "[$-409]";
                            tmp = fmt.concat(fontFamily);
                            fontFamily = tmp;
                        }
                    } else if ("0.0Kgr".equals(fontFamily)) {
                        fontFamily = "0.0\\\\K\\\\g\\\\r";
                    }

                    // The format is entity-escaped and wrapped in literal double quotes inside the
                    // attribute value.
                    style.addAttribute("mso-number-format", "\"" + DefaultIValue.escapeAttributeEntities(fontFamily, true) + "\"");
                }

                if (attr.hasHorAlign) {
                    style.addAttribute("text-align", this.getHorizontalAlign(attr.horAlign));
                } else {
                    style.addAttribute("text-align", "General");
                }

                style.addAttribute("vertical-align", attr.hasVerAlign ? this.getVerticalAlign(attr.verAlign) : "middle");
                // Wrapping needs both isWrap and setWrap; otherwise word-break is written instead
                // of white-space.
                if (attr.isWrap && attr.setWrap) {
                    style.addAttribute("white-space", "normal");
                } else {
                    style.addAttribute("word-break", "break-word");
                }

                if (attr.isFit && attr.setFit) {
                    style.addAttribute("mso-text-control", "shrinktofit");
                }

                if (attr.hasLeftB) {
                    // styleBuffer is one scratch buffer shared by this method, replaceChar and
                    // writeComments. It must be cleared before each use and read with toString
                    // before another user refills it. Helpers called while it is being filled must
                    // not write to it.
                    this.styleBuffer.setLength(0);
                    // A border type of -1 writes an explicit "none" rather than leaving the side
                    // out.
                    if (attr.lbType != -1) {
                        this.styleBuffer.append(this.toPointSize(attr.lbType, attr.lbWidth));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.getBorderLineStyle(attr.lbType));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.toColorName(attr.lbColor));
                        style.addAttribute("border-left", this.styleBuffer.toString());
                    } else {
                        style.addAttribute("border-left", "none");
                    }
                }

                if (attr.hasRightB) {
                    this.styleBuffer.setLength(0);
                    if (attr.rbType != -1) {
                        this.styleBuffer.append(this.toPointSize(attr.rbType, attr.rbWidth));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.getBorderLineStyle(attr.rbType));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.toColorName(attr.rbColor));
                        style.addAttribute("border-right", this.styleBuffer.toString());
                    } else {
                        style.addAttribute("border-right", "none");
                    }
                }

                if (attr.hasTopB) {
                    this.styleBuffer.setLength(0);
                    if (attr.tbType != -1) {
                        this.styleBuffer.append(this.toPointSize(attr.tbType, attr.tbWidth));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.getBorderLineStyle(attr.tbType));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.toColorName(attr.tbColor));
                        style.addAttribute("border-top", this.styleBuffer.toString());
                    } else {
                        style.addAttribute("border-top", "none");
                    }
                }

                if (attr.hasBottomB) {
                    this.styleBuffer.setLength(0);
                    String bottomBorder = "none";
                    if (attr.bbType != -1) {
                        this.styleBuffer.append(this.toPointSize(attr.bbType, attr.bbWidth));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.getBorderLineStyle(attr.bbType));
                        this.styleBuffer.append(" ");
                        this.styleBuffer.append(this.toColorName(attr.bbColor));
                        bottomBorder = this.styleBuffer.toString();
                    }

                    style.addAttribute("border-bottom", bottomBorder);
                }

                // Diagonals are written only when present with a real type; unlike the sides, they
                // never write "none".
                if (attr.hasLTopB && attr.ltbType != -1) {
                    this.styleBuffer.setLength(0);
                    this.styleBuffer.append(this.toPointSize(attr.ltbType, attr.ltbWidth));
                    this.styleBuffer.append(" ");
                    this.styleBuffer.append(this.getBorderLineStyle(attr.ltbType));
                    this.styleBuffer.append(" ");
                    this.styleBuffer.append(this.toColorName(attr.ltbColor));
                    style.addAttribute("mso-diagonal-down", this.styleBuffer.toString());
                }

                if (attr.hasRTopB && attr.rtbType != -1) {
                    this.styleBuffer.setLength(0);
                    this.styleBuffer.append(this.toPointSize(attr.rtbType, attr.rtbWidth));
                    this.styleBuffer.append(" ");
                    this.styleBuffer.append(this.getBorderLineStyle(attr.rtbType));
                    this.styleBuffer.append(" ");
                    this.styleBuffer.append(this.toColorName(attr.rtbColor));
                    style.addAttribute("mso-diagonal-up", this.styleBuffer.toString());
                }

                // The fill type selects the branch. -1 uses a solid colour, 2 uses a pattern with
                // front and back colours, and 0 uses an effect. Any other type writes "auto" for
                // both background and pattern.
                if (attr.hasFillEffect) {
                    style.setQuoteStrategy(2);
                    int fillIndex = attr.fillIndex;
                    int fillType = FillPaintKit.getFillType(this.sheetModel, 268435479, fillIndex);
                    if (fillType == -1) {
                        color = FillPaintKit.getFillColor(this.sheetModel, 268435479, fillIndex);
                        if (color != null) {
                            this.findColorIndex(color.getRGB());
                        }
                        style.addAttribute("background", this.getColorName(color, "auto"));
                        style.addAttribute("mso-pattern", "auto none");
                    } else if (fillType != 0) {
                        if (fillType == 2) {
                            int patternIndex = FillPaintKit.getPatternType(this.sheetModel, 268435479, fillIndex);
                            Color patternColor = FillPaintKit.getPatternForeColor(this.sheetModel, 268435479, fillIndex);
                            Color backColor = FillPaintKit.getPatternBackColor(this.sheetModel, 268435479, fillIndex);
                            if (patternColor != null) {
                                this.findColorIndex(patternColor.getRGB());
                            }
                            if (backColor != null) {
                                this.findColorIndex(backColor.getRGB());
                            }
                            style.addAttribute("background", this.getColorName(backColor, "auto"));
                            this.styleBuffer.setLength(0);
                            this.styleBuffer.append(this.getColorName(patternColor, "auto"));
                            this.styleBuffer.append(" ");
                            this.styleBuffer.append(this.patternName(patternIndex));
                            style.addAttribute("mso-pattern", this.styleBuffer.toString());
                        } else {
                            style.addAttribute("background", "auto");
                            style.addAttribute("mso-pattern", "auto");
                        }
                    } else {
                        int effectType = FillPaintKit.getColorMode(this.sheetModel, 268435479, fillIndex);
                        // Effect types 0 and 1 use the effect colour, type 2 writes white, and any
                        // other effect writes no background.
                        if (effectType != 0 && effectType != 1) {
                            if (effectType == 2) {
                                this.findColorIndex(0);
                                style.addAttribute("background", this.getColorName(Color.white, "auto"));
                                style.addAttribute("mso-pattern", "auto none");
                            }
                        } else {
                            color = FillPaintKit.getGradientFirstColor(this.sheetModel, 268435479, fillIndex);
                            if (color != null) {
                                this.findColorIndex(color.getRGB());
                            }
                            style.addAttribute("background", this.getColorName(color, "auto"));
                            style.addAttribute("mso-pattern", "auto none");
                        }
                    }
                }

                if (attr.hasLeftIndent && attr.leftIndent > 0) {
                    // Indent is 28px per level. For example, level 3 gives padding-left 84px and
                    // mso-char-indent-count 3.
                    style.addAttribute("padding-left", 28*attr.leftIndent+"px");
                    style.addAttribute("mso-char-indent-count", this.cachedString(attr.leftIndent));
                }
            }
        } catch (Exception exception) {
            FcShapeLayout.logException(exception);
        }

        return style;
    }

    /**
     * 过滤出标签text中的特殊字符
     */
    private String replaceChar(String text, char target, String replacement) {
        // Replaces every occurrence of target. For example, ('a<b', '<', "&lt;") gives "a&lt;b".
        // An empty text gives an empty string.
        this.styleBuffer.setLength(0);
        int index = 0;

        for (int length = text.length(); index < length; ++index) {
            char current = text.charAt(index);
            if (target == current) {
                this.styleBuffer.append(replacement);
            } else {
                this.styleBuffer.append(current);
            }
        }

        return this.styleBuffer.toString();
    }

    /**
     * Writes one comment block per entry in commentList. Entries whose getFormulaIndex is -1 are
     * skipped. The label number links the ids _com_N, _anchor_N, _msocom_N and _msoanchor_N, so
     * these names must stay in step with the anchors written in the cells.
     */
    private void writeComments(Element element) {
        DefaultIValue listStyle = new DefaultIValue();
        listStyle.addAttribute("mso-element", "comment-list");
        element.add(new CompoundAttribute("STYLE", listStyle));
        Element rule = element.addIFElement("[if !supportAnnotations]", (short) 15).addElement("hr");
        rule.addAttribute("class", "msocomhide");
        rule.addAttribute("align", "left");
        rule.addAttribute("size", "1");
        rule.addAttribute("width", "33%");
        QName shapeName = new QName("SHAPE", this.namespaces.namespaceUri);

        int count = this.commentList.size();

        for (int index = 0; index < count; ++index) {
            int cellIndex = this.commentList.get(index);
            int number = this.getFormulaIndex(cellIndex);
            if (number == -1) {
                continue;
            }

            String label = this.cachedString(number);
            ShapeObject shape = (ShapeObject) this.currentSheet.getCellObjectForFC(49, cellIndex);
            Element commentDiv = element.addElement("DIV");
            DefaultIValue commentStyle = new DefaultIValue();
            commentStyle.addAttribute("mso-element", "comment");
            commentDiv.add(new CompoundAttribute("STYLE", commentStyle));
            Element textDiv = commentDiv.addIFElement("[if !supportAnnotations]", (short) 15).addElement("DIV");
            String commentId = "_com_" + label;
            String anchorId = "_anchor_" + label;
            textDiv.addAttribute("id", commentId);
            textDiv.addAttribute("class", "msocomtxt");
            this.styleBuffer.setLength(0);
            this.styleBuffer.append("msoCommentShow('");
            this.styleBuffer.append(commentId);
            this.styleBuffer.append("','");
            this.styleBuffer.append(anchorId);
            this.styleBuffer.append("')");
            textDiv.addAttribute("onmouseover", this.styleBuffer.toString());
            textDiv.addAttribute("onmouseout", "msoCommentHide('" + commentId + "')");
            textDiv.addAttribute("language", "JavaScript");
            textDiv.addIFElement("", (short) 19);
            Element innerDiv = textDiv.addElement("DIV");
            Element link = innerDiv.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
            link.addAttribute("class", "msocomhide");
            link.addAttribute("HRef", "#_msoanchor_" + label);
            link.addAttribute("Name", "_msocom_" + label);
            link.addText("[" + label + "]");
            Element span = innerDiv.addElement("SPAN");
            DefaultIValue spanStyle = new DefaultIValue();
            spanStyle.addAttribute("mso-ignore", "vglayout");
            span.add(new CompoundAttribute("STYLE", spanStyle));
            Vector<Element2> cells = this.getSelectedCells(shape);
            // The shape object is begun on the span before the shape DIV is added, so the DIV
            // comes after that output.
            this.pool.writeSheetShape(span, shape, false, this.maxColumn - 2, 0);
            Element shapeDiv = span.addElement("DIV");
            shapeDiv.addAttribute(shapeName, this.pool.lookupString(shape.getColumnNumber()));
            DefaultIValue shapeStyle = new DefaultIValue();
            shapeStyle.addAttribute("padding", ".75pt 0pt 0pt .75pt");
            shapeStyle.addAttribute("text-align", BitFlags.getName(ColorUtil.alignNames, this.baseIndex));
            shapeDiv.add(new CompoundAttribute("STYLE", shapeStyle));
            shapeDiv.addAttribute("class", "shape");
            this.writeTextCells(shapeDiv, cells, shape);
            // This is added after the text cells, so it is the last entry inside the text DIV.
            textDiv.addIFElement("[if !supportAnnotations]", (short) 18);
        }

    }

    /**
     * Emits the style sheet in a fixed order: BR, table, .style0, td, .font0, then .font1..N from
     * styleList and .style1..N from cellAttrs. Class number N takes list element N-1, because
     * number 0 is the workbook default.
     */
    private void writeStyles(Element element) {
        Element styleElement = element.addSpeicalElement("BR", (short) 20);
        DefaultIValue style = this.createDataValue();
        styleElement.add(new CompoundAttribute("**", style));
        styleElement = element.addSpeicalElement("table", (short) 20);
        style = this.createWrapValue();
        styleElement.add(new CompoundAttribute("**", style));
        DCellAttr defAttr = this.book.getDefAttr();
        // A workbook without a default attribute uses a fresh DCellAttr for .style0, td and
        // .font0.
        if (defAttr == null) {
            defAttr = new DCellAttr();
        }

        styleElement = element.addSpeicalElement(".".concat("style").concat("0"), (short) 20);
        style = this.buildCellStyle(defAttr, true, true);
        style.addAttribute("mso-protection", "locked visible");
        styleElement.add(new CompoundAttribute("**", style));
        styleElement = element.addSpeicalElement("td", (short) 20);
        style = this.buildCellStyle(defAttr, true, true);
        // td names style0 as its parent, so both are built from the same default attribute.
        style.addAttribute("mso-style-parent", "style".concat("0"));
        style.addAttribute("overflow", "hidden");
        styleElement.add(new CompoundAttribute("**", style));
        styleElement = element.addSpeicalElement(".font0", (short) 20);
        style = this.buildCellStyle(defAttr, true, false);
        styleElement.add(new CompoundAttribute("**", style));
        int number = 0;
        // A null list produces no numbered classes.
        int count = this.styleList != null ? this.styleList.size() : 0;

        Element entry;
        DefaultIValue entryStyle;
        while (number < count) {
            ++number;
            entry = element.addSpeicalElement(".font" + number, (short) 20);
            entryStyle = this.buildCellStyle(this.styleList.elementAt(number - 1), true, false);
            entry.add(new CompoundAttribute("**", entryStyle));
        }

        number = 0;
        count = this.cellAttrs != null ? this.cellAttrs.size() : 0;

        while (number < count) {
            ++number;
            entry = element.addSpeicalElement(".style" + number, (short) 20);
            entryStyle = this.buildCellStyle(this.cellAttrs.elementAt(number - 1), true, true);
            entry.add(new CompoundAttribute("**", entryStyle));
        }

    }


    /**
     * Unknown type codes return null, so callers must check before writing the name.
     */
    private String validationTypeName(int type) {
        switch (type) {
            case 1:
                return "Whole";
            case 2:
                return "Decimal";
            case 3:
                return "List";
            case 4:
                return "Date";
            case 5:
                return "Time";
            case 6:
                return "TextLength";
            case 7:
                return "Custom";
            default:
                return null;
        }
    }


    private DefaultIValue createWrapValue() {
        DefaultIValue value = new DefaultIValue(true);
        value.setEscapeText(false);
        value.setQuoteStrategy(2);
        value.addAttribute("word-wrap", "break-word");
        return value;
    }

    /**
     * Only 1 and 2 have names; any other code returns null.
     */
    private String messageTypeName(int type) {
        switch (type) {
            case 1:
                return "Warn";
            case 2:
                return "Info";
            default:
                return null;
        }
    }


    /**
     * 写入到链接的标签
     */
    private Element writeHyperlink(Element element, CellModel cell, int attrIndex, int cellIndex) {
        // Returns the element that the cell text should go into. That is the SPAN inside the
        // anchor, or the anchor itself for file links, or the given element unchanged when the
        // cell has no hyperlink.
        HyperLink hyperLink = (HyperLink) this.currentSheet.getCellObjectForFC(30, cellIndex);
        if (hyperLink != null) {
            Element link = element.addElement("a");
            int linkIndex = hyperLink.getHyperlinkIndex(); //表示链接类型
            String address = hyperLink.getHyperlinkAddress();
            String empty = "";
            String tipText = hyperLink.getTipText();// 提示文本
            if (tipText != null && !tipText.isEmpty()) {
                link.addAttribute("title", tipText, true);
            }

            // Internal link. For type 0, the text before the last '!' is taken as the sheet name
            // and mapped to that sheet's exported page, while the full address is kept as the
            // fragment. For example, a sheet at index 1 gives "Sheet2" + fileExtension +
            // "#Sheet2!A1". With no '!', when the sheet is not found or is the book's only one (its page is
            // the file itself), only the "#" is prefixed.
            if (linkIndex == 1) { //内部链接文档
                if (hyperLink.getHyperlinkType() == 0) {
                    int markIndex = address.lastIndexOf('!');
                    if (markIndex >= 0) {
                        String sheetPart = address.substring(0, markIndex);
                        String sheetName= LinkPathUtils.toSheetName(sheetPart);
                        sheetPart = sheetName;
                        // getSheetIndex plus one is positive only for an index of zero or more, and
                        // only then, in a book of several sheets (a page each), is the page prefix added.
                        int sheetNumber = this.book.getSheetIndex(sheetPart) + 1; //返回工作表的编号，编号从1开始
                        if (sheetNumber > 0 && this.book.getSheetVector().size() > 1) {
                            address = "Sheet" + sheetNumber + this.fileExtension + "#" + address;
                        }
                    } else {
                        address = "#" + address;
                    }
                } else {
                    address = "#" + address;
                }
            } else if (linkIndex == 3 && !address.startsWith("mailto:")) { //邮件链接
                address = "mailto:".concat(address);
            } else if (linkIndex == 0) { // 链接到外部文件
                String absoluteAddress = hyperLink.getAbsoluteAddress();
                String lowerAddress = absoluteAddress.toLowerCase();
                if (!lowerAddress.startsWith("http:") && !lowerAddress.startsWith("https:") && !lowerAddress.startsWith("www.") && !lowerAddress.startsWith("ftp://") && !lowerAddress.startsWith("news:") && !lowerAddress.startsWith("javascript:")) {
                    link.addAttribute("href", "file:///" + absoluteAddress, true);
                    return link;
                }
            }

            link.addAttribute("href", address, true);
            element = link.addElement("SPAN");
            if (attrIndex >= 0) {
                DCellAttr attr = (DCellAttr) this.attrTable.get(attrIndex);
                if (attr != null) {
                    // Link text keeps the cell's font colour, defaulting to windowtext. The link
                    // underline is turned off unless the cell has an underline type above zero.
                    element.addAttribute("STYLE", (attr.underLineType <= 0 ? "text-decoration:none;" : empty) + "color:" + this.getColorName(attr.fontColor, "windowtext"));
                }
            }

        }

        return element;
    }


    /**
     * Counts how many columns a value of the given width spills into, starting at column, as long
     * as each column can be merged to the right. Each counted column's width is added to
     * availWidth, so the caller must reset availWidth first. Example: width 100 with column widths
     * 60 and 50 counts 60 (40 left), then 50 (-10 left) and stops, returning count + 2 and adding
     * 110 to availWidth.
     */
    private int countColumns(int width, int column, int count) {
        if (this.isMergeableRight(this.curRow, column)) {
            int columnWidth;
            // Columns beyond the stored widths fall back to the sheet's global column width.
            if (column < this.columnWidths.length) {
                columnWidth = this.columnWidths[column]; //获取到列的宽度
            } else {
                columnWidth = this.sheet.getGlobalColumnWidth();
            }

            int remaining = width - columnWidth;
            this.availWidth += columnWidth;
            ++count;
            if (remaining > 0) {
                count = this.countColumns(remaining, column + 1, count);
            }
        }

        return count;
    }

    /**
     * 写入单元格里的文本
     *
     * @param element       单元格对应的元素
     * @param text          写入的文本
     * @param styleClass    应用的类样式
     * @param attr          单元格样式
     */
    private void writeCellText(Element element, String text, String styleClass, DCellAttr attr,
                               boolean inSpan, boolean useTextHelper) {
        //需要换行
        if (String.valueOf('\n').equals(text)) {
            // A text that is exactly one newline becomes a BR and nothing else, not even the class
            // attribute.
            element.addElement("BR");
            return;
        }
        if (inSpan) {
            // The class attribute is set only when writing inside a span.
            element.addAttribute("class", styleClass);
        }
        Element textElement;
        //当前存在删除线
        if (attr.hasDelLine && attr.delLineType > 0) {
            textElement = element.addElement("s");
            //上标
            if (attr.hasSupSub && attr.supSub == 1) {
                textElement = textElement.addElement("sup");
                if (!useTextHelper) {
                    textElement.addText(this.normalizeSymbolChars(text));
                } else {
                    addTextWithBreaks(textElement, text, true);
                }
            } else if (attr.hasSupSub && attr.supSub == 2) {
            //下标
                textElement = textElement.addElement("sub");
                if (!useTextHelper) {
                    textElement.addText(this.normalizeSymbolChars(text));
                } else {
                    addTextWithBreaks(textElement, text, true);
                }
            } else if (!useTextHelper) {
                textElement.addText(this.normalizeSymbolChars(text));
            } else {
                addTextWithBreaks(textElement, text, true);
            }
        }

        int supSub;
        //存在上标或者下标并且没有删除线
        if (attr.hasSupSub && !attr.hasDelLine) {
            supSub = attr.supSub;
            if (supSub == 1) {
                textElement = element.addElement("sup");
                if (!useTextHelper) {
                    textElement.addText(this.normalizeSymbolChars(text));
                } else {
                    addTextWithBreaks(textElement, text, true);
                }
            } else if (supSub == 2) {
                textElement = element.addElement("sub");
                if (!useTextHelper) {
                    textElement.addText(this.normalizeSymbolChars(text));
                } else {
                    addTextWithBreaks(textElement, text, true);
                }
            }
        }
        //不存在删除线不存在上下标
        if (!attr.hasDelLine && !attr.hasSupSub) {
            //含有空格字符
            if (text.indexOf(' ') != -1) {
                //不为空、不存在span、不需要转义
                if (!isBlank(text) && !inSpan && !BitFlags.needsQuoting(text)) {

                    if (useTextHelper) {
                        addTextWithBreaks(element, text, false);
                        return;
                    }

                    element.addText(this.normalizeSymbolChars(text), false);
                    return;
                }

                if (useTextHelper) {
                    addTextWithBreaks(element, text, true);
                    return;
                }
            } else if (useTextHelper) {
                addTextWithBreaks(element, text, true);
                return;
            }

            // Reached for text without spaces, or with spaces that failed the check above, when
            // the text helper is not used.
            element.addText(this.normalizeSymbolChars(text));
        }
    }

	private boolean fitColumns;

	private boolean includeHeader;

	private String numberFormatCache = null;

	private String writeCell(Element parent, Element colElem, Object obj, DCellAttr attr) {
		Element child = colElem;
		boolean wrapText = attr != null ? attr.isWrap : false;
		colElem.setIgnoreFormat(true);
		ComposeElement composeElement = (ComposeElement) obj;
		String plainText = SheetUtils.getPlainText(composeElement);
		if ((attr != null && attr.isApostrophe)) {
			colElem.addAttribute("x:str", "'".concat(plainText), true);
		}

		Element2[] paragraphs = document.getParagraphs0(composeElement);
		int leafCount = 0;
		for (int pIdx = paragraphs.length - 1; pIdx >= 0; pIdx--) {
			leafCount += document.getLeafCount0(paragraphs[pIdx]);
		}
		// A cell with no leaves gets no child content; only the plain text is returned.
		if (leafCount <= 0) {
			return plainText;
		}
		// paragraphs is non-empty here, because leafCount > 0 needs at least one paragraph.
		long startOffset = paragraphs[0].getStartOffset(document);

		int charWidth = sheet.calculateWidth(curRow, curColumn, false);
		if (attr != null && attr.hasLeftIndent && attr.leftIndent > 0) {
			// Each indent step adds 28 to the measured width; indent 2 adds 56.
			charWidth += attr.leftIndent * 28;
		}
		availWidth = columnWidths[curColumn];
		if (colSpan > 1) {
			for (int oIdx = 1; oIdx < colSpan; oIdx++) {
				// Columns beyond the width table reuse the last column's width.
				availWidth += ((curColumn + oIdx >= columnWidths.length) ? columnWidths[columnWidths.length - 1]
						: columnWidths[curColumn + oIdx]);
			}
		}

		int span = fitColumns && charWidth > availWidth
				? countColumns(charWidth - availWidth, curColumn, 1)
				: 1;

		// A wider span applies only when the text is not wrapped, or when it is wrapped with
		// horAlign 6.
		if (span <= 1 || (wrapText && !(wrapText && attr.horAlign == 6))) {
		} else {
			if (span > colSpan) {
				parent.addAttribute("colspan", Integer.toString(span));
				styleBuffer.append(';');
				int index = styleBuffer.indexOf("mso-ignore".concat(":"));
				if (index > -1) {
					// "mso-ignore:" is 11 characters long, so "colspan " goes in right after the
					// colon and joins any value already there instead of adding a second
					// mso-ignore entry.
					styleBuffer.insert(11 + index, "colspan".concat(" "));
				} else {
					styleBuffer.append("mso-ignore:colspan");
				}
				if (span > colSpan) {
					colSpan = span;
				}
			}
		}

		boolean ppFlag = false;
		// startOffset must grow by each leaf's length on every path, including empty leaves and
		// the first leaf, or getLeaf would return the same leaf again.
		for (int lIdx = 0, lCount = leafCount; lIdx < lCount; lIdx++) {
			Element2 leaf = document.getLeaf(startOffset);
			String textValue = getTextValue(leaf, lIdx == lCount - 1);
			if (textValue == null || textValue.length() == 0) {
				startOffset += leaf.getLength(document);
				continue;
			} else {
				int textLength = textValue.length();
				DCellAttr styleAttr = buildCellAttr(styleManager, leaf.getAttributes(),
						FontUtil.isFarEastChar(textValue.charAt(0)));
				String fontName = getStyleName(styleAttr);
				if (lIdx == 0) {
					startOffset += leaf.getLength(document);
					if (wrapText || (attr != null && attr.horAlign == 5)) {
						writeCellText(child.addElement("font"), textValue, fontName, styleAttr, true, wrapText);
					} else {
						int remainingText = measureTextLength(styleAttr, textValue);
						// textBuffer is read only after measureTextLength has run, so these two
						// calls must stay in this order.
						writeCellText(child.addElement("font"), textBuffer.toString(), fontName, styleAttr, true, wrapText);
						if (remainingText < textLength) {
							// the text past the visible part goes into a hidden SPAN
							child = child.addElement("SPAN");
							child.addText(textValue.substring(remainingText, textLength));
							child.addAttribute("STYLE", "display:none");
							ppFlag = true;
						}
					}
					continue;
				} else if (ppFlag) {
					writeCellText(child.addElement("font"), textValue, fontName, styleAttr, true, wrapText);
				} else if (wrapText || (attr != null && attr.horAlign == 5)) {
					writeCellText(child.addElement("font"), textValue, fontName, styleAttr, true, wrapText);
				} else {
					int remainingText = measureTextLength(styleAttr, textValue);
					writeCellText(child.addElement("font"), textBuffer.toString(), fontName, styleAttr, true, wrapText);
					if (remainingText < textLength) {
						child = child.addElement("SPAN");
						writeCellText(child.addElement("font"), textValue.substring(remainingText, textLength), fontName, styleAttr, true, wrapText);
						child.addAttribute("STYLE", "display:none");
						ppFlag = true;
					}
				}
				startOffset += leaf.getLength(document);
			}
		}
		return plainText;
	}

	private void writeFormula(SheetFormula formula, Element cellElem) {
		int type2 = formula.getFormulaType();
		switch (type2) {
			case 2:
				writeArrayFormula(formula, cellElem);
				return;
			// Formula type 3 writes nothing; type 2 is written as an array formula.
			case 3:
				return;
			default:
				String formulaStr = sheet.revert(formula, curRow, curColumn);
				if (formulaStr != null) {
					// 32 is a space and 34 a double quote. A formula with no space, or with a
					// quote, takes the three-argument addAttribute.
					if (formulaStr.indexOf(32) == -1 || formulaStr.indexOf(34) != -1) {
						cellElem.addAttribute("x:fmla", formulaStr, true);
					} else {
						cellElem.addAttribute("x:fmla", formulaStr);
					}
				}
				return;
		}
	}

	private void writePicture(Element element, ShapeObject shapeObject, int position) {
		Picture pictureObj = (Picture) shapeObject.getDataByPointer();
		Element newElement;
		String attrValue;
		String imagePath = PictureStreamUtil.resolvePicturePath(pictureObj, 0);
		imagePath = namespaces.resolvePath(imagePath, false);
		newElement = element.addElement(new QName("Source", namespaces.namespace));
		newElement.addText(imagePath);

		// The slot number picks the alignment. Slots 0 and 3 are left, 2 and 5 are right, and the
		// middle slots are centered.
		switch (position) {
			case 0:
			case 3:
				attrValue = "left";
				break;
			case 2:
			case 5:
				attrValue = "right";
				break;
			default:
				attrValue = "center";
		}
		newElement = element.addElement(new QName("Location", namespaces.namespace));
		newElement.addText(attrValue);

		attrValue = Double.toString(NumberUtil.convertUnit(shapeObject.getHeight()));
		newElement = element.addElement(new QName("Height", namespaces.namespace));
		newElement.addText(attrValue);

		attrValue = Double.toString(NumberUtil.convertUnit(shapeObject.getWidth()));
		newElement = element.addElement(new QName("Width", namespaces.namespace));
		newElement.addText(attrValue);

		// LockAspectRatio is written as an empty element; its presence is the flag.
		if (shapeObject.getLockRatio() == 1) {
			newElement = element.addElement(new QName("LockAspectRatio", namespaces.namespace));
		}

		double cropValue;
		cropValue = pictureObj.getCropBottom();
		if (cropValue > 0) {
			attrValue = Double.toString(NumberUtil.convertUnit(cropValue));
			newElement = element.addElement(new QName("cropbottom", namespaces.namespace));
			newElement.addText(attrValue);
		}
		cropValue = pictureObj.getCropLeft();
		if (cropValue > 0) {
			attrValue = Double.toString(NumberUtil.convertUnit(cropValue));
			newElement = element.addElement(new QName("cropleft", namespaces.namespace));
			newElement.addText(attrValue);
		}
		cropValue = pictureObj.getCropRight();
		if (cropValue > 0) {
			attrValue = Double.toString(NumberUtil.convertUnit(cropValue));
			newElement = element.addElement(new QName("cropright", namespaces.namespace));
			newElement.addText(attrValue);
		}
		cropValue = pictureObj.getCropTop();
		if (cropValue > 0) {
			attrValue = Double.toString(NumberUtil.convertUnit(cropValue));
			newElement = element.addElement(new QName("croptop", namespaces.namespace));
			newElement.addText(attrValue);
		}

		// Brightness, contrast and color type are written only for pictures that have a sheet.
		// Like the crop values, brightness and contrast are left out when not positive.
		if (pictureObj.getISheet() != null) {
			cropValue = pictureObj.getLum();
			if (cropValue > 0) {
				attrValue = Double.toString(NumberUtil.convertUnit(cropValue));
				newElement = element.addElement(new QName("brightness", namespaces.namespace));
				newElement.addText(attrValue);
			}
			cropValue = pictureObj.getContrast();
			if (cropValue > 0) {
				attrValue = Double.toString(NumberUtil.convertUnit(cropValue));
				newElement = element.addElement(new QName("Contrast", namespaces.namespace));
				newElement.addText(attrValue);
			}
			int colorType = pictureObj.getMode();
			switch (colorType) {
				default:
					attrValue = "Automatic";
					break;
				case 1:
					attrValue = "grayscale";
					break;
				case 2:
					attrValue = "BlackAndWhite";
					break;
			}
			newElement = element.addElement(new QName("ColorType", namespaces.namespace));
			newElement.addText(attrValue);
		}
	}

	private String getColorName(Color color, String strDefault) {
		if (color == null) {
			return strDefault;
		}
		// The cache is keyed by color only, so the string built with the first caller's strDefault
		// is reused for later calls with other defaults. A null color is never cached.
		String tempStr = colorNames.get(color);
		if (tempStr == null) {
			tempStr = HtmlUtils.toHexColor(color, strDefault);
			colorNames.put(color, tempStr);
		}
		return tempStr;
	}

	private String fixLeadingYen(String formatStr, int symbolState) {
		// A leading ¥ is wrapped in quotes only when symbolState is 2 and the format has no quoted
		// ¥ yet.
		if (symbolState == 2 && formatStr.startsWith("¥")) {
			int pos = formatStr.indexOf("\"¥\"");
			if (pos == -1) {
				return replaceChar(formatStr, '¥', "\"¥\"");
			}
		}
		return formatStr;
	}

	private int getFormulaIndex(int attrIndex) {
		if (borderTable != null) {
			Object temp = borderTable.get(attrIndex);
			if (temp != null) {
				return (Integer) temp;
			}
		}
		// Returns -1 when there is no table or no entry for attrIndex.
		return -1;
	}

	private void addTextWithBreaks(Element target, String text, boolean asAttribute) {
		if (text.indexOf('\n', 0) < 0) {
			String formated = normalizeSymbolChars(text);
			if (asAttribute) {
				target.addText(formated);
			} else {
				target.addText(formated, false);
			}
			return;
		}

		int offset = 0, index = 0;
		String subStr = null;
		int length = text.length();
		// Each '\n' becomes a BR, and empty pieces add no text. "a\n\nb" gives a, BR, BR, b, and a
		// trailing newline ends with a BR.
		while ((index = text.indexOf('\n', offset)) >= 0) {
			subStr = text.substring(offset, index);
			if (subStr != null && subStr.length() > 0) {
				subStr = normalizeSymbolChars(subStr);
				if (asAttribute) {
					target.addText(subStr);
				} else {
					target.addText(subStr, false);
				}
			}
			target.addElement("BR");
			offset = index + 1;
		}
		if (offset < length) {
			subStr = text.substring(offset);
			if (subStr != null && subStr.length() > 0) {
				subStr = normalizeSymbolChars(subStr);
				if (asAttribute) {
					target.addText(subStr);
				} else {
					target.addText(subStr, false);
				}
			}
		}
	}

	private Color getFillColor(DCellAttr attr) {
		if (this.colorByIndex == null) {
			this.colorByIndex = new HashMap<Integer, Color>();
		}
		int index = attr.fillIndex;
		Color fillColor = this.colorByIndex.get(index);
		if (fillColor != null) {
			return fillColor;
		}
		// Only a base color (type -1) or a shadow color (type 0 with color mode 0 or 1) is cached.
		// Every other fill returns null, is not cached and is looked up again on the next call.
		int type = FillPaintKit.getFillType(this.sheetModel, 268435479, index);
		if (type == -1) {
			fillColor = FillPaintKit.getFillColor(sheetModel, 268435479, index);
		} else if (type == 0) {
			int cMode = FillPaintKit.getColorMode(this.sheetModel, 268435479, index);
			if ((cMode == 0) || (cMode == 1)) {
				fillColor = FillPaintKit.getGradientFirstColor(this.sheetModel, 268435479, index);
			} else {
				return fillColor;
			}
		} else {
			return fillColor;
		}

		this.colorByIndex.put(index, fillColor);

		return fillColor;
	}

	// Moves colorIndex back past trailing rows that hold no content and no own row format.
	private void trimTrailingRows(int defaultHeight) {
		int startRow = colorIndex;
		int maxDataRow = sheet.getMaxDataRow() + 1;
		int rowEnd = startRow;
		while ((rowEnd >= 0) && !(this.hasRangeForRow(rowEnd))) {
			boolean trimmed = false;
			// Rows and columns here are read one below their loop value: getRowDataSize and
			// getCell take rowEnd - 1, and getCell takes column - 1. When column reaches 0 the
			// cell read is at column index -1, which the else branch treats as the row's
			// RowColumnFormat.
			int column = sheet.getRowDataSize(rowEnd - 1) + 1;
			if (rowEnd >= maxDataRow || column <= 0) {
				rowEnd--;
				continue;
			}

			while (--column >= 0) {
				CellModel cell = sheet.getCell(rowEnd - 1, column - 1);
				if (cell == null) {
					continue;
				}

				if (cell.getAttrIndex() < 0) {
					Object content = cell.getCellValue();
					if (column > 0) {
						// A real cell keeps its row if it has content or this object type. The
						// row's format cell keeps it only if the height differs from defaultHeight
						// or the row is hidden or grouped.
						if (content != null || ((DoorsAttribute) cell).getDoorsObjectType() == 2822400) {
							trimmed = true;
							break;
						}
					} else {
						if (content instanceof RowColumnFormat) {
							RowColumnFormat rowFmt = (RowColumnFormat) cell.getCellValue();
							if ((rowFmt.getRowHeight() != defaultHeight) || (rowFmt.isHide() || rowFmt.getGroupLevel() > 0)) {
								trimmed = true;
								break;
							}
						}
					}
				} else {
					trimmed = true;
					break;
				}
			}
			if (trimmed) {
				break;
			}
			rowEnd--;
		}
		// colorIndex becomes one past the last row that must be kept, or 0 when every row down to
		// 0 was empty.
		colorIndex = rowEnd + 1;
	}

	private String buildCriteria(int type, String value) {
		StringBuilder sb = new StringBuilder();

		switch (type) {
			case 1:
				sb.append("=").append(value);
				break;
			case 2:
				sb.append("!=").append(value);
				break;
			case 3:
				sb.append(">").append(value);
				break;
			case 4:
				sb.append(">=").append(value);
				break;
			case 5:
				sb.append("<").append(value);
				break;
			case 6:
				sb.append("<=").append(value);
				break;
			case 7:
				// Types 7 to 12 add "*" after, before or around the value. Type 11 with "ab" gives
				// "=*ab*". Unknown types give "all".
				sb.append("=").append(value).append("*");
				break;
			case 8:
				sb.append("!=").append(value).append("*");
				break;
			case 9:
				sb.append("=*").append(value);
				break;
			case 10:
				sb.append("!=").append("*").append(value);
				break;
			case 11:
				sb.append("=*").append(value).append("*");
				break;
			case 12:
				sb.append("!=").append("*").append(value).append("*");
				break;
			default:
				sb.append("all");
				break;
		}

		return sb.toString();

	}

	private void writePageBreaks(Element pWorksheet, DoorsSheet sheet) {
		Branch ele = null;
		int COL_AREAS = 32, ROW_AREAS = 33;
		int breaks[] = null;

		int nColBreaks = 0;
		breaks = (int[]) sheet.getCellObjectForFC(201, COL_AREAS);
		if (breaks != null && (nColBreaks = breaks.length) > 0) {
			QName tag = new QName("PageBreaks", namespaces.namespace),
					tag_c = new QName("ColBreaks", namespaces.namespace),
					tag_cb = new QName("ColBreak", namespaces.namespace),
					tag_cr = new QName("Column", namespaces.namespace);
			ele = pWorksheet.addElement(tag);

			Branch pbreak;
			pbreak = ele.addElement(tag_c);
			for (int i = 0; i < nColBreaks; i++) {
				pbreak.addElement(tag_cb)
						.addElement(tag_cr)
						.addText(Integer.toString(breaks[i]));
			}
		}

		int[] rBreaks = (int[]) sheet.getCellObjectForFC(201, ROW_AREAS);
		if (rBreaks != null) {
			int nRowBreaks = rBreaks.length;
			if (nRowBreaks > 0) {
				QName tag = new QName("PageBreaks", namespaces.namespace),
						tag_c = new QName("RowBreaks", namespaces.namespace),
						tag_cb = new QName("RowBreak", namespaces.namespace),
						tag_cr = new QName("Row", namespaces.namespace);
				// Column and row breaks share one PageBreaks element, created by whichever kind
				// comes first.
				if (ele == null) {
					ele = pWorksheet.addElement(tag);
				}
				Branch pbreak;
				pbreak = ele.addElement(tag_c);
				for (int i = 0; i < nRowBreaks; i++) {
					pbreak.addElement(tag_cb)
							.addElement(tag_cr)
							.addText(Integer.toString(rBreaks[i]));
				}
			}
		}

	}

	private String getStyleName(DCellAttr attr) {
		if (attr == null) {
			return "font0";
		}
		if (styleList == null) {
			styleList = new Vector<DCellAttr>();
		}

		int index = styleList.indexOf(attr);
		if (index < 0) {
			styleList.addElement(attr);
			// Style names are 1-based list positions, font1, font2 and so on, and font0 is kept
			// for a null attr. Entries are only ever appended, so a name stays valid for the whole
			// instance.
			return "font" + styleList.size();
		}
		return "font" + (index + 1);
	}

	private void writePanes(Element parent, Object[] obj, DoorsSheet sheet) {
		QName tag = new QName("Pane", namespaces.namespace),
				number = new QName("Number", namespaces.namespace),
				actRow = new QName("ActiveRow", namespaces.namespace),
				actCol = new QName("ActiveCol", namespaces.namespace),
				dataSelect = new QName("RangeSelection", namespaces.namespace);

		// obj[13] to obj[16] hold row-object indices for the four panes, which are written with
		// pane numbers 3, 1, 2 and 0.
		if (obj[13] == null) {
		} else {
			Integer index = ((Integer) obj[13]);
			Object[] sp_lt = sheet.getRowObject(index);
			if (sp_lt != null) {
				Branch pane = parent.addElement(tag);
				pane.addElement(number).addText("3");
				// Only this pane falls back to 0 when the active row or column is missing.
				if (sp_lt[2] == null) {
					pane.addElement(actRow).addText("0");
				} else {
					pane.addElement(actRow).addText(sp_lt[2].toString());
				}

				if (sp_lt[3] == null) {
					pane.addElement(actCol).addText("0");
				} else {
					pane.addElement(actCol).addText(sp_lt[3].toString());
				}

				BasicRange[] selections = (BasicRange[]) sp_lt[4];
				if (selections != null) {
					pane.addElement(dataSelect).addText(joinRanges(selections));
				}
			}
		}

		if (obj[14] != null && obj[14] instanceof Integer) {
			Integer index = ((Integer) obj[14]);
			Object[] sp_rt = sheet.getRowObject(index);
			if (sp_rt != null) {
				Branch pane = parent.addElement(tag);
				pane.addElement(number).addText("1");
				pane.addElement(actRow).addText(sp_rt[2].toString());
				pane.addElement(actCol).addText(sp_rt[3].toString());

				BasicRange[] selections = (BasicRange[]) sp_rt[4];
				if (selections != null) {
					pane.addElement(dataSelect).addText(joinRanges(selections));
				}
			}
		}

		if (obj[15] != null && obj[15] instanceof Integer) {
			Integer index = ((Integer) obj[15]);
			Object[] sp_lb = sheet.getRowObject(index);
			if (sp_lb != null) {
				Branch pane = parent.addElement(tag);
				pane.addElement(number).addText("2");
				pane.addElement(actRow).addText(sp_lb[2].toString());
				pane.addElement(actCol).addText(sp_lb[3].toString());

				BasicRange[] selections = (BasicRange[]) sp_lb[4];
				if (selections != null) {
					pane.addElement(dataSelect).addText(joinRanges(selections));
				}
			}
		}

		if (obj[16] != null && obj[16] instanceof Integer) {
			Integer index = ((Integer) obj[16]);
			Object[] sp_rb = sheet.getRowObject(index);
			if (sp_rb != null) {
				Branch pane = parent.addElement(tag);
				pane.addElement(number).addText("0");
				pane.addElement(actRow).addText(sp_rb[2].toString());
				pane.addElement(actCol).addText(sp_rb[3].toString());

				BasicRange[] selections = (BasicRange[]) sp_rb[4];
				if (selections != null) {
					pane.addElement(dataSelect).addText(joinRanges(selections));
				}
			}
		}
	}

	private void writePrintSetup(Element element, DoorsUnitUtil doc, FieldCodeWriter fieldCodeWriter) {
		Branch printInfo = element.addElement(new QName("Print", namespaces.namespace));

		printInfo.addElement(new QName("ValidPrinterInfo", namespaces.namespace));

		int temp = doc.getPaperSize();
		printInfo.addElement(new QName("PaperSizeIndex", namespaces.namespace))
				.addText(cachedString(temp));

		temp = doc.getFitPagesTall();
		// Fit values outside 1..32767 are written as 0.
		if (temp < 1 || temp > 32767) temp = 0;
		printInfo.addElement(new QName("FitHeight", namespaces.namespace))
				.addText(cachedString(temp));

		temp = doc.getFitPagesWide();
		if (temp < 1 || temp > 32767) temp = 0;
		printInfo.addElement(new QName("FitWidth", namespaces.namespace))
				.addText(cachedString(temp));

		// Scale is written only for 10..400, and never for 100.
		if ((temp = doc.getScale()) != 100 && temp > 9 && temp < 401)
			printInfo.addElement(new QName("Scale", namespaces.namespace))
					.addText(cachedString(temp));

		if (doc.isLeftToRight()) {
			printInfo.addElement(new QName("LeftToRight", namespaces.namespace));
		}

		if (doc.isPrintGridlines()) {
			printInfo.addElement(new QName("Gridlines", namespaces.namespace));
		}

		if (doc.isPrintHeadings()) {
			printInfo.addElement(new QName("RowColHeadings", namespaces.namespace));
		}

		String cText = null;
		byte cByte = doc.getCommentPrintMode();
		if (cByte > 0) {
			if (cByte == 1) {
				cText = "SheetEnd";
			} else if (cByte == 2) {
				cText = "InPlace";
			}
			if (cText != null) {
				printInfo.addElement(new QName("CommentsLayout", namespaces.namespace)).addText(cText);
			}
		}
		if ((cByte = doc.getErrorPrintMode()) > 0) {
			cText = null;
			if (cByte == 1) {
				cText = "Blank";
			} else if (cByte == 2) {
				cText = "Dash";
			} else if (cByte == 3) {
				cText = "NA";
			}
			if (cText != null) {
				printInfo.addElement(new QName("PrintRrors", namespaces.namespace)).addText(cText);
			}
		}

		if (fieldCodeWriter != null) {
			ShapeObject[] objects = fieldCodeWriter.getObjects();
			if (objects != null) {
				Element pElement;
				QName tag_header = new QName("HeaderPicture", namespaces.namespace),
						tag_footer = new QName("FooterPicture", namespaces.namespace);
				// slots 0..2 belong to the header, 3..5 to the footer
				for (int l = 5; l >= 0; l--) {
					if (objects[l] != null && (objects[l].getObjectType() == 0)) {
						pElement = l > 2 ? printInfo.addElement(tag_footer) : printInfo.addElement(tag_header);
						writePicture(pElement, objects[l], l);
					}
				}
			}
		}
	}

	// Widens the given column count so that text overflowing its cell and the shapes stay visible.
	private int computeRowCount(Worksheet sheet, int initialCount, int percentWidth) {
		int rowCount = initialCount;
		DCellAttr defaultAttr = new DCellAttr();
		int maxRow = sheet.getMaxDataRow();
		// The scan is capped at 65536 rows and 16384 columns, whatever the sheet reports.
		if (maxRow > 65536) {
			maxRow = 65536;
		}

		int currentRow;

		int[] shapeExtents = null;

		for (currentRow = maxRow; --currentRow >= 0; ) {
			if (sheet.isRowHide(currentRow)) {
				continue;
			}
			int columnCount = sheet.getRowEnd(currentRow);
			if (columnCount > 16384) {
				columnCount = 16384;
			}
			if (columnCount > columnWidths.length) {
				columnCount = columnWidths.length;
			}
			while (--columnCount >= 0) {
				CellModel cell = sheet.getCell(currentRow, columnCount);
				if (cell == null) {
					continue;
				}
				Object content = cell.getCellValue();
				if (content == null || !((content instanceof String) || content instanceof ComposeElement || content instanceof SheetFormula)) {
					continue;
				}

				DCellAttr attr = (DCellAttr) attrTable.get(cell.getAttrIndex());
				if (attr == null) {
					attr = defaultAttr;
				}
				// Merged or wrapped cells, or cells with horAlign 3, end the scan of this row
				// without widening it.
				if (attr != null && (attr.isMerge || attr.isWrap || attr.horAlign == 3)) {
					break;
				}

				int expandWidth = sheet.calculateWidth(currentRow, columnCount, false);
				int availWidth = columnWidths[columnCount];
				int deltaWidth = expandWidth - availWidth;
				if (deltaWidth > 0) {
					// Overflow is turned into extra columns by rounding up. Delta 150 at
					// percentWidth 64 gives 150/64 + 1 = 3, so a cell in column 4 asks for 4 + 3 +
					// 1 = 8 columns. percentWidth must be positive.
					int offset = deltaWidth / percentWidth + 1;
					int targetColumn = offset + columnCount + 1;
					if (targetColumn > rowCount) {
						rowCount = targetColumn;
					}
				} else {
					int targetColumn = columnCount + 1;
					if (targetColumn > rowCount) {
						rowCount = targetColumn;
					}

					if (shapeExtents == null) {
						// The shape extent is computed at most once per call, and only when some
						// cell fits its column. Its entry 1 plus one is the column count the
						// shapes need.
						shapeExtents = ((SSShapeObjectManager) sheet.getShapeModel()).computeExtent();
					}
					if (shapeExtents[1] + 1 > rowCount) {
						rowCount = shapeExtents[1] + 1;
					}
				}
				// Only the rightmost cell with text, rich text or formula content is measured in
				// each row.
				break;
			}
		}

		return rowCount;
	}

	private int[][] rangeTable = null;

	private String baseName = null;

	private void addPageStyle(Element element, FieldCodeWriter fieldWriter,
			int pageIndex) {
		DoorsUnitUtil reportInfo = this.sheet.getReportInfo();
		DefaultIValue value = new DefaultIValue();
		value.setQuoteStrategy(2);
		value.setCSS(true);
		value.setEscapeText(false);
		this.styleBuffer.setLength(0);
		if (fieldWriter != null) {
			String header = fieldWriter.getBodyText(pageIndex);
			if (header.length() > 0) {
				value.addAttribute("mso-header-data", "'" + header + "'");
			}
			String footer = fieldWriter.getFooterText(pageIndex);
			if (footer.length() > 0) {
				value.addAttribute("mso-footer-data", "'" + footer + "'");
			}
		}
		// margins rounded to hundredths of an inch, in CSS order top right bottom left
		double top = (int) (FontMetricsUtil.toInches(reportInfo.getTopMargin()) * 100.0 + 0.5) / 100.0;
		// Worked example: a margin of 0.748 in gives (int)(74.8 + 0.5) = 75, so 0.75in is written.
		// Each side is rounded on its own.
		this.styleBuffer.append(Double.toString(top));
		this.styleBuffer.append("in");
		double right = (int) (FontMetricsUtil.toInches(reportInfo.getRightMargin()) * 100.0 + 0.5) / 100.0;
		this.styleBuffer.append(" ");
		this.styleBuffer.append(Double.toString(right));
		this.styleBuffer.append("in");
		double bottom = (int) (FontMetricsUtil.toInches(reportInfo.getBottomMargin()) * 100.0 + 0.5) / 100.0;
		this.styleBuffer.append(" ");
		this.styleBuffer.append(Double.toString(bottom));
		this.styleBuffer.append("in");
		double left = (int) (FontMetricsUtil.toInches(reportInfo.getLeftMargin()) * 100.0 + 0.5) / 100.0;
		this.styleBuffer.append(" ");
		this.styleBuffer.append(Double.toString(left));
		this.styleBuffer.append("in");
		value.addAttribute("margin", this.styleBuffer.toString());
		double headerMargin = (int) (FontMetricsUtil.toInches(reportInfo.getHeaderMargin()) * 100.0 + 0.5) / 100.0;
		this.styleBuffer.setLength(0);
		this.styleBuffer.append(Double.toString(headerMargin));
		this.styleBuffer.append("in");
		value.addAttribute("mso-header-margin", this.styleBuffer.toString());
		double footerMargin = (int) (FontMetricsUtil.toInches(reportInfo.getFooterMargin()) * 100.0 + 0.5) / 100.0;
		this.styleBuffer.setLength(0);
		this.styleBuffer.append(Double.toString(footerMargin));
		this.styleBuffer.append("in");
		value.addAttribute("mso-footer-margin", this.styleBuffer.toString());
		if (reportInfo.isLandscape()) {
			value.addAttribute("mso-page-orientation", "landscape");
		}
		if (reportInfo.getPageHorizontalAlign() == 1) {
			value.addAttribute("mso-horizontal-page-align", "center");
		}
		if (reportInfo.getPageVerticalAlign() == 1) {
			value.addAttribute("mso-vertical-page-align", "center");
		}
		element.addSpeicalElement("@page", (short) 20).add(new CompoundAttribute("**", value));
	}

	/**
	 * Fallback order is cell, then row, then column, then the sheet default; -1 means nothing is
	 * set at that level.
	 */
	private int getEffectiveAttrIndex(int row, int column) {
		int attrIndex = this.sheet.getAttrIndex(row, column);
		if (attrIndex == -1) {
			attrIndex = this.sheet.getRowAttrIndex(row);
		}
		if (attrIndex == -1) {
			attrIndex = this.sheet.getColAttrIndex(column);
		}
		return attrIndex == -1 ? this.sheet.getAttrIndex() : attrIndex;
	}

	private String getOperatorName(int operator) {
		switch (operator) {
		case 0:
			return "Between";
		case 1:
			return "NotBetween";
		case 2:
			return "Equal";
		case 3:
			return "NotEqual";
		case 4:
			return "Greater";
		case 5:
			return "Less";
		case 6:
			return "GreaterOrEqual";
		case 7:
			return "LessOrEqual";
		default:
			return null;
		}
	}

	/**
	 * Reads the cell at curRow/curColumn, not at attrIndex, so both must point at the cell being
	 * written. Number index 9 bypasses formatting; a null attr still formats.
	 */
	private String formatCellText(int attrIndex, Object cellValue) {
		DCellAttr attr = (DCellAttr) this.attrTable.get(attrIndex);
		if ((attr != null) && (attr.numberIndex == 9)) {
			return cellValue.toString();
		}
		FormatResult result = NumberFormatUtil.format(this.sheet, this.curRow, this.curColumn);
		return (attr != null) && (attr.isFit) ? result.getFitText() : result.getText();
	}

	/**
	 * Can fold several following rows into one row element by advancing curRow. The caller must
	 * treat curRow as the last row consumed. Returns true only past the last data row, when
	 * nextRow equals colorIndex and hasRangeForRow(curRow) is false.
	 */
	private boolean writeRowHeight(Element element, int attrIndex,
			int defaultHeight) {
		int nextRow = this.curRow + 1;
		int maxDataRow = this.sheet.getMaxDataRow();

		if (nextRow <= maxDataRow) {
			int row = nextRow - 1;
			boolean emptyRow = this.sheet.getRowDataSize(row) <= 0;
			// Reset here; writeRowStyle sets counter to the buffer offset where its height text
			// starts, except for hidden rows, which leave it at -1.
			this.counter = -1;
			CellModel rowCell = this.sheet.getCell(row, -1);
			int height;
			int repeat = 1;
			// Row 0 and rows where hasRangeForRow holds always get their own format and are never
			// folded into neighbours.
			if ((this.curRow == 0) || (hasRangeForRow(this.curRow))) {
				if ((!emptyRow) && (rowCell != null)) {
					height = writeRowStyle(element, attrIndex,
							(RowColumnFormat) rowCell.getCellValue(), defaultHeight);
				} else {
					height = writeRowStyle(element, attrIndex, null, defaultHeight);
				}
			} else if (emptyRow || (this.sheet.getRowDataSize(row) <= 0)) {
				if (emptyRow) {
					height = writeRowStyle(element, attrIndex, null, defaultHeight);

					while ((this.curRow < this.colorIndex)
							&& (nextRow + 1 < maxDataRow)
							&& (this.sheet.getRowDataSize(nextRow) > 0)
							&& (hasRangeForRow(this.curRow))
							&& (hasRangeForRow(this.curRow + 1))) {
						repeat++;
						this.curRow += 1;
						nextRow++;
					}
				} else {
					height = writeRowStyle(element, attrIndex,
							rowCell != null ? (RowColumnFormat) rowCell.getCellValue() : null,
							defaultHeight);

					while ((this.curRow < this.colorIndex)
							&& (nextRow + 1 < maxDataRow)
							&& (this.sheet.getRowDataSize(nextRow) > 0)
							&& (this.sheet.getCell(nextRow, -1) == rowCell)
							&& (hasRangeForRow(this.curRow))
							&& (hasRangeForRow(this.curRow + 1))) {
						repeat++;
						this.curRow += 1;
						nextRow++;
					}
				}
			} else {
				if (rowCell == null) {
					height = writeRowStyle(element, attrIndex, null,
							defaultHeight);
				} else {
					height = writeRowStyle(element, attrIndex,
							(RowColumnFormat) rowCell.getCellValue(), defaultHeight);
				}
			}

			// Empty rows without a range are collapsed into one element and their heights added
			// up. The style buffer is rebuilt from scratch, replacing whatever writeRowStyle put
			// there.
			if ((emptyRow) && (!hasRangeForRow(this.curRow))) {
				int spanRows = 1;
				while ((this.curRow < this.colorIndex)
						&& (this.sheet.getRowDataSize(this.curRow + 1) <= 0)
						&& (!hasRangeForRow(this.curRow))
						&& (!hasRangeForRow(this.curRow + 1))) {
					height += this.sheet.getRowHeight(this.curRow);
					spanRows++;
					this.curRow += 1;
				}

				// Drops the height written by writeRowStyle before the summed height is written.
				element.removeAttribute("height", true);
				element.addAttribute("height", cachedString(height));
				this.styleBuffer.setLength(0);
				this.styleBuffer.append("height");
				this.styleBuffer.append(":");
				this.styleBuffer.append(Double.toString(NumberUtil.toPoints(height)));
				this.styleBuffer.append("pt");
				this.styleBuffer.append(';');
				this.styleBuffer.append("mso-xlrowspan");
				this.styleBuffer.append(":");
				this.styleBuffer.append(cachedString(spanRows));
			}
			// Worked example: height 300 with repeat 3 writes height="900", and the style height
			// is toPoints(300) * 3 with mso-xlrowspan:3.
			if (repeat > 1) {
				element.addAttribute("height",
						cachedString(height * repeat));
				// Cuts the buffer back to where writeRowStyle began its height text, so the
				// multiplied height replaces it instead of following it.
				if (this.counter > 0)
					this.styleBuffer.delete(this.counter, this.styleBuffer
							.length());
				this.styleBuffer.append("height");
				this.styleBuffer.append(":");
				this.styleBuffer.append(Double.toString(NumberUtil.toPoints(height)
						* repeat));
				this.styleBuffer.append("pt");
				this.styleBuffer.append(';');
				this.styleBuffer.append("mso-xlrowspan");
				this.styleBuffer.append(":");
				this.styleBuffer.append(cachedString(repeat));
			}
			if (this.styleBuffer.length() > 0)
				element.addAttribute("style", this.styleBuffer.toString());
		} else {
			if ((nextRow == this.colorIndex) && (!hasRangeForRow(this.curRow))) {
				return true;
			}
			element.addAttribute("height", cachedString(defaultHeight));
		}
		return false;
	}

	/**
	 * Maps fill pattern codes to mso-pattern names; any code not listed gives "none".
	 */
	static String patternName(int pattern) {
		switch (pattern) {
		case 1:
			return "gray-50";
		case 2:
			return "thin-reverse-diag-stripe";
		case 3:
			return "thin-vert-stripe";
		case 7:
			return "thin-horz-cross";
		case 8:
			return "gray-0625";
		case 10:
			return "thin-diag-stripe";
		case 11:
			return "thin-horz-stripe";
		case 23:
			return "diag-cross";
		case 24:
			return "gray-25";
		case 26:
			return "diag-stripe";
		case 32:
			return "thin-diag-cross";
		case 35:
			return "vert-stripe";
		case 38:
			return "thick-diag-cross";
		case 43:
			return "horz-stripe";
		case 16:
			return "gray-125";
		case 17:
			return "gray-75";
		case 18:
			return "reverse-diag-stripe";
		}
		return "none";
	}

	/**
	 * Clears styleBuffer and leaves the row style text in it; the caller emits the style
	 * attribute. Returns the height in sheet units, which is defaultHeight when there is no format
	 * or its height is not positive.
	 */
	private int writeRowStyle(Element element, int attrIndex,
			RowColumnFormat rowFormat, int defaultHeight) {
		int height = defaultHeight;
		this.styleBuffer.setLength(0);
		// The row's group level is written as mso-outline-level; level 0 or no format writes nothing.
		if (rowFormat != null && rowFormat.getGroupLevel() > 0) {
			this.styleBuffer.append("mso-outline-level".concat(":"));
			this.styleBuffer.append(rowFormat.getGroupLevel());
			this.styleBuffer.append(';');
		}
		if (rowFormat != null) {
			height = rowFormat.getRowHeight();
			if (height <= 0)
				height = defaultHeight;
			if (attrIndex >= 0) {
				element.addAttribute("class",
						getStyleName(
								(DCellAttr) this.attrTable.get(attrIndex),
								false));
			}

			if (rowFormat.isManualModify()) {
				this.styleBuffer.append("mso-height-source:userset;");
			}
			// Hidden rows get height="0", and a height that differs from the default goes into
			// mso-height-alt. Because counter is not set, the caller cannot rewrite this text.
			if (rowFormat.isHide()) {
				this.styleBuffer.append("display:none");
				element.addAttribute("height", "0");
				if (height != defaultHeight) {
					this.styleBuffer.append(';');
					this.styleBuffer.append("mso-height-alt:");
					this.styleBuffer.append(cachedString(height));
					this.styleBuffer.append("pt");
				}

			} else {
				element.addAttribute("height",
						cachedString(height));
				this.counter = this.styleBuffer.length();
				this.styleBuffer.append("height:");
				this.styleBuffer.append(Double.toString(NumberUtil
						.toPoints(height)));
				this.styleBuffer.append("pt");
			}
		} else {
			element.addAttribute("height",
					cachedString(defaultHeight));
			this.counter = this.styleBuffer.length();
			this.styleBuffer.append("height:");
			this.styleBuffer.append(Double.toString(NumberUtil.toPoints(defaultHeight)));
			this.styleBuffer.append("pt");
		}
		return height;
	}

	/**
	 * Bounds are inclusive. Entries are scanned from last to first, so on overlap the later entry
	 * wins; null entries are skipped.
	 */
	private BasicRange findMergeRange(int row, int column) {
		if (this.mergedRanges == null) {
			return null;
		}
		int i = this.mergedRanges.length;

		while (--i >= 0) {
			BasicRange range = this.mergedRanges[i];

			if ((range != null) && (row >= range.r0())
					&& (row <= range.r1())
					&& (column >= range.c0())
					&& (column <= range.c1())) {
				return range;
			}
		}
		return null;
	}

	/**
	 * objectLists[0] holds object ids and objectLists[1] the columns they sit in. Matched ids are
	 * removed from the list, so each object is handled once. Comments (type 10) are only queued
	 * for the comment block; other shapes are written now.
	 */
	private boolean writeObjects(Element element, IntList[] objectLists, int row, int column) {
		boolean written = false;
		if ((objectLists != null) && (containsRow(objectLists[1], column))) {

			// Once the current cell span reaches the row end, objects at or right of column are
			// taken here so none are left behind.
			boolean toRowEnd = this.sheet.getRowEnd(this.curRow) <= this.curColumn + this.colSpan;
			int count = objectLists[0].size();

			int objectColumn;
			for (int j = 0; j < count; j++) {
				int objectId = objectLists[0].get(j);
				ShapeObject shape = (ShapeObject) this.currentSheet
						.getCellObjectForFC(49, objectId);
				boolean inCell = false;
				if (shape != null) {
					objectColumn = shape.getObjectType() == 10 ? shape.getCommentColumn() : shape.getStartColumn();

					inCell = toRowEnd ? objectColumn >= column : objectColumn == column;
				}

				if (inCell) {
					if (shape.getObjectType() == 10) {
						if (this.commentList == null)
							this.commentList = new IntList(5);
						this.commentList.add(objectId);
					} else {
						this.pool.writeSheetShape(element, shape,
								false, this.curRow, this.curColumn);
						written = true;
					}
					// Decrementing j and count keeps the loop on the element that slid into the
					// removed slot.
					objectLists[0].remove(j);
					j--;
					count--;
				}
			}
		}
		return written;
	}

	/**
	 * Produces comma-separated range addresses; the leading comma is cut off, and the result is
	 * empty when every range is null. This overwrites styleBuffer.
	 */
	private String joinRanges(BasicRange[] ranges) {
		int length = ranges.length;
		this.styleBuffer.setLength(0);
		for (int j = 0; j < length; j++) {
			BasicRange range = ranges[j];
			if (range != null) {
				this.styleBuffer.append(",");
				this.styleBuffer.append(SheetUtils.toRangeAddress(range
						.c0(), range.r0(), range
						.getColumnCount(), range
						.getRowCount()));
			}
		}

		return this.styleBuffer.length() > 1 ? this.styleBuffer
				.substring(1) : "";
	}

	/**
	 * Worked example: a range covering rows 2 to 4 and columns 1 to 3, met at cell (2,1), gives
	 * colSpan 3 and rowSpan 3. Ranges ending above curRow are dropped because rows are visited
	 * top-down.
	 */
	private void updateMergeSpan() {
		if (this.mergeRangeList == null) {
			return;
		}
		for (int i = 0; i < this.mergeRangeList.size(); i++) {
			BasicRange range = this.mergeRangeList
					.elementAt(i);
			if (range != null) {
				if ((this.curRow == range.getStartRow())
						&& (this.curColumn == range.getStartColumn())) {
					this.level = (this.colSpan = range.getEndColumn()
							- this.curColumn + 1);

					this.mergeRows = (this.rowSpan = range.getEndRow()
							- this.curRow + 1);
					break;
				}
				if (this.curRow > range.getEndRow()) {
					this.mergeRangeList.remove(range);
					i--;
				}
			}
		}
	}

	private void writeBody(Element html, Element head) {

		((SSShapeObjectManager) this.sheet.getShapeModel()).removeExtendedCells();
		this.commentList = null;
		this.borderTable = null;
		this.commentSeq = 0;
		this.colorIndex = this.sheet.getMaxDataRow();
		this.maxColumn = this.sheet.getMaxDataColumn();
		if (MainControl.forEIOConvert) {
			// Conversion output is capped to a 65536-row, 256-column grid.
			if (this.colorIndex > 65535)
				this.colorIndex = 65536;
			if (this.maxColumn > 255) {
				this.maxColumn = 256;
			}
		}
		int[] doorsUnit = (int[]) this.currentSheet.getDoorsUnit(201,
				43);
		if ((doorsUnit != null) && (doorsUnit.length != 0)) {
			if (this.pool == null) {
				this.pool = new VmlShapeWriter(1, this.namespaces,
						this);
				this.pool.clearState();
			} else {
				this.pool.setSource(1, this.namespaces,
						this);
			}
			// Bumped to 1 so a sheet with no data but objects still yields at least one row and
			// column.
			if (this.colorIndex == 0)
				this.colorIndex = 1;
			if (this.maxColumn == 0)
				this.maxColumn = 1;
		}
		loadRanges(this.currentSheet);
		this.mergeRangeList = null;
		Vector<BasicRange> mergeVector = this.sheet.getMergeVector();
		if (mergeVector != null) {
			// Cloned because updateMergeSpan removes entries and the sheet's own vector must stay
			// intact.
			this.mergeRangeList = ((Vector) mergeVector.clone());
		}
		this.cellKindTable = new IntHashtable();
		int i = this.mergeRangeList == null ? -1 : this.mergeRangeList
				.size() - 1;

		while (i >= 0) {
			BasicRange range = this.mergeRangeList
					.elementAt(i);
			int startRow = range.getStartRow();
			int startColumn = range.getStartColumn();

			if ((range.getEndRow() - startRow > 1000)
					&& (range.getEndColumn() - startColumn > 100)) {
				i--;
			} else {
				// Key example: row 3, column 7 gives 300007. Keys stay distinct while columns are
				// below 100000. Ranges over 1000 rows and over 100 columns get no entry.
				this.cellKindTable.put(startRow * 100000 + startColumn, 1);
				i--;
			}
		}

		Element body = html.addElement("body");
		body.addAttribute("vlink", "purple");
		int attrIndex = this.sheet.getAttrIndex();
		if (attrIndex >= 0) {
			body.addAttribute("class",
					getStyleName((DCellAttr) this.attrTable.get(attrIndex), false));
		}
		FilePathObject background = (FilePathObject) this.currentSheet.getCellObjectForFC(201, 26);

		if (background != null) {
			String path = background.getPath();

			if (!PictureStreamUtil.fileExists(path))
				path = PictureStreamUtil.resolvePicturePath(background, 3);
			File file = new File(path);
			if (file.exists()) {
				body.addAttribute("background",
						this.namespaces.addResource(path, false));
			}
		}
		Element sheetDiv = body.addElement("DIV");
		sheetDiv.addAttribute("id", this.numberFormatCache);
		sheetDiv.addAttribute("align", "center");
		sheetDiv.addAttribute("x:publishsource", "EXCEL");
		Element table = sheetDiv.addElement("table");

		writeSheet(table);
		// cellKindTable is only meaningful while writeSheet runs.
		this.cellKindTable = null;

		if (this.commentList != null) {
			Element commentDiv = body.addElement("DIV");
			writeComments(commentDiv);
			// If writeComments added only one child element, the div is removed.
			if (commentDiv.elements().size() == 1)
				body.remove(commentDiv);
		}
		if (this.pool != null) {
			this.pool.writeTableRules(head, this.currentSheet);

			this.pool.flushCache();
		}
	}

	/**
	 * Handles only element type 1; other types return null. One trailing '\r' is dropped, and a
	 * trailing '\n' only when trimLineFeed is set.
	 */
	private String getTextValue(Element2 textElement, boolean trimLineFeed) {
		if (textElement.getElementType() == 1) {
			String text = textElement.getText();
			char[] chars = text.toCharArray();
			int length = chars.length;

			int last = length - 1;
			return String.valueOf(chars, 0, ((chars[last] == '\r') || ((trimLineFeed) && (chars[last] == '\n'))) ? length - 1
					: length);
		}

		return null;
	}

	private void writeHead(Element head, int pageIndex,
			int sheetOption, FieldCodeWriter fieldWriter) {

		Element element = head.addElement("meta");
		element.addAttribute("Name", "ProgId");
		element.addAttribute("content", "Excel.Sheet");
		if (this.pageTitle != null) {
			element = head.addElement("TITLE".toLowerCase());
			element.addText(this.pageTitle);
		}
		element = head.addElement("link");
		element.addAttribute("rel", "Stylesheet");
		element = head.addElement("link");
		element.addAttribute("id", "Main-File");
		element.addAttribute("rel", "Main-File");
		this.styleBuffer.setLength(0);
		this.styleBuffer.append("../");
		this.styleBuffer.append(this.fileName);
		element.addAttribute("href", this.styleBuffer.toString());

		Branch branch = head.addIFComment("[if !mso]");
		Element vmlStyle = branch.addElement("STYLE");

		vmlStyle.addText("v\\:* {behavior:url(#default#VML);}", false);
		vmlStyle.addText("o\\:* {behavior:url(#default#VML);}", false);
		vmlStyle.addText("w\\:* {behavior:url(#default#VML);}", false);
		vmlStyle.addText("x\\:* {behavior:url(#default#VML);}", false);
		vmlStyle.addText(".shape {behavior:url(#default#VML);}", false);

		if (!this.includeHeader) {
			branch = head.addIFComment("[if !mso]");
			element = branch.addElement("style");

			element.addText("v\\:* {display:none;}");
		}

		Branch msoBranch = head.addIFComment("[if gte mso 9]");
		Element sheetStyle = head.addElement("style");
		sheetStyle.addAttribute("id", this.numberFormatCache
				.concat("_Styles"));
		// Page setup (margins, header and footer) is left out when converting.
		if (!MainControl.forEIOConvert) {
			addPageStyle(sheetStyle, fieldWriter, pageIndex);
		}
		writeStyles(sheetStyle);
		Element xml = msoBranch.addElement("xml");
		xml.addElement(new QName("ExcelWorkbook", this.namespaces.excelNamespace)).addElement(new QName("ExcelWorksheets", this.namespaces.excelNamespace))
				.addElement(new QName("ExcelWorksheet", this.namespaces.excelNamespace)).addElement(new QName("Name", this.namespaces.excelNamespace)).addText(this.sheet.getName(), true);

		writeCellExtras(xml, sheetOption, fieldWriter);
		SheetHtmlWriter.writeNames(xml, this.book, this.namespaces);
	}

	/**
	 * A null attr maps to "style0". Otherwise names are 1-based positions in cellAttrs: the first
	 * distinct attr becomes "style1", and equal attrs share a name. The clone keeps later changes
	 * to attr out of the stored entry.
	 */
	private String getStyleName(DCellAttr attr,
			boolean clearEnName) {
		if (attr == null)
			return "style0";
		DCellAttr attrCopy = (DCellAttr) attr.clone();

		if (clearEnName) {
			attrCopy.hasEnName = false;
		}
		if (this.cellAttrs == null)
			this.cellAttrs = new Vector<>();
		int i = -1;
		int j = 0;

		int k = this.cellAttrs.size();

		while (j < k) {
			if (this.cellAttrs.get(j).equals(attrCopy)) {
				i = j;
				break;
			}
			j++;
		}

		if (i < 0) {
			this.cellAttrs.addElement(attrCopy);
			return "style".concat(String.valueOf(this.cellAttrs.size()));
		}

		return "style".concat(String.valueOf(i + 1));
	}

	private void writeDocument(Document htmlDocument, int pageIndex,
			FieldCodeWriter fieldWriter) {
		Element html = htmlDocument.addElement(new QName("html",
				this.namespaces.namespace));

		this.namespaces.declareNamespaces(html);
		Element head = html.addElement("head");
		Element meta = head.addElement("meta");
		meta.addAttribute("http-equiv", "Content-Type");
		meta
				.addAttribute("content", TextConstants.htmlContentType, false);

		this.currentSheet = this.sheet.getAuxSheet();
		int[] sheetIds = (int[]) this.currentSheet
				.getCellObjectForFC(210, 1);
		this.dirty = false;
		// Defaults apply unless the sheet options hold Boolean values that override them.
		this.hideZeroValues = true;

		if (sheetIds != null) {
			Object option;
			int i = sheetIds[0];
			option = this.currentSheet.getCellObjectForFC(i, 9);
			if ((option instanceof Boolean)) {
				this.hideZeroValues = ((Boolean) option).booleanValue();
			}

			option = this.currentSheet.getCellObjectForFC(i, 6);

			if ((option instanceof Boolean)) {
				this.dirty = ((Boolean) option).booleanValue();
			}
		}

		// Chart sheets get no body; only the head is written.
		if (!this.sheet.getSheetChartFlag()) {
			this.document = new WPDocument(this.currentSheet, 7);
			this.styleManager = this.document.getAttributeStyleManager();
			writeBody(html, head);
			if ((this.commentList != null) && (this.commentList.size() > 0)) {
				writeCommentScript(head);
			}
		}
		// The head is written last, so getStyleName calls made for the body have already filled
		// cellAttrs when writeStyles runs.
		writeHead(head, pageIndex, 100, fieldWriter);
	}

    private boolean fixedWidthMode;

    /**
     * Modes 0 and 1 write nothing. Mode 3 writes ProtectContents False, and any other mode writes
     * True.
     */
    private void writeProtection(Element writer) {
        byte mode = this.sheet.getProtectedStatus();
        if (mode == 0 || mode == 1) return;

        writer.addElement(new QName("ProtectContents", this.namespaces.defaultNamespace))
                .addText(mode == 3 ? "False" : "True");

        boolean[] options = this.sheet.getProtectOptions();

        // Options are read by position and must hold exactly 16 flags. Otherwise only
        // ProtectObjects and ProtectScenarios are written, both False.
        if (options == null || options.length != 16) {
            writer.addElement(new QName("ProtectObjects", this.namespaces.defaultNamespace))
                    .addText("False");
            writer.addElement(new QName("ProtectScenarios", this.namespaces.defaultNamespace))
                    .addText("False");
            return;
        }

        // Flags 13 and 14 count only in mode 2.
        if (options[13] && mode == 2) {
            writer.addElement(new QName("ProtectObjects", this.namespaces.defaultNamespace))
                    .addText("True");
        } else {
            writer.addElement(new QName("ProtectObjects", this.namespaces.defaultNamespace))
                    .addText("False");
        }

        if (options[14] && mode == 2) {
            writer.addElement(new QName("ProtectScenarios", this.namespaces.defaultNamespace))
                    .addText("True");
        } else {
            writer.addElement(new QName("ProtectScenarios", this.namespaces.defaultNamespace))
                    .addText("False");
        }

        // EnableSelection is written only when flag 0 is false; flag 1 then picks UnlockedCells
        // over NoSelection.
        if (!options[0] && options[1]) {
            writer.addElement(new QName("EnableSelection", this.namespaces.defaultNamespace))
                    .addText("UnlockedCells");
        } else if (!options[0] && !options[1]) {
            writer.addElement(new QName("EnableSelection", this.namespaces.defaultNamespace))
                    .addText("NoSelection");
        }

        // Flags 2 to 12 each add an empty Allow element when set.
        if (options[2])
            writer.addElement(new QName("AllowFormatCells", this.namespaces.defaultNamespace));
        if (options[3])
            writer.addElement(new QName("AllowSizeCols", this.namespaces.defaultNamespace));
        if (options[4])
            writer.addElement(new QName("AllowSizeRows", this.namespaces.defaultNamespace));
        if (options[5])
            writer.addElement(new QName("AllowInsertCols", this.namespaces.defaultNamespace));
        if (options[6])
            writer.addElement(new QName("AllowInsertRows", this.namespaces.defaultNamespace));
        if (options[7])
            writer.addElement(new QName("AllowInsertHyperlinks", this.namespaces.defaultNamespace));
        if (options[8])
            writer.addElement(new QName("AllowDeleteCols", this.namespaces.defaultNamespace));
        if (options[9])
            writer.addElement(new QName("AllowDeleteRows", this.namespaces.defaultNamespace));
        if (options[10])
            writer.addElement(new QName("AllowSort", this.namespaces.defaultNamespace));
        if (options[11])
            writer.addElement(new QName("AllowFilter", this.namespaces.defaultNamespace));
        if (options[12])
            writer.addElement(new QName("AllowUsePivotTables", this.namespaces.defaultNamespace));
    }

    /**
     * Sides are 0 left, 1 right, 2 top and 3 bottom. A side counts only when its flag is set and
     * its type is not -1. A negative index, an unknown attribute or any other side gives false.
     */
    private boolean hasBorderSide(int index, int side) {
        if (index < 0) return false;
        final DCellAttr attr = (DCellAttr) this.attrTable.get(index);
        if (attr == null) return false;
        switch (side) {
            case 0: // LEFT
                return attr.hasLeftB && attr.lbType != -1;
            case 1: // RIGHT
                return attr.hasRightB && attr.rbType != -1;
            case 2: // TOP
                return attr.hasTopB && attr.tbType != -1;
            case 3: // BOTTOM
                return attr.hasBottomB && attr.bbType != -1;
            default:
                return false;
        }
    }

    /**
     * Elements are appended in this order: worksheet options, page breaks, data tables,
     * conditional formats, data validations. Conditional formats are written for an empty array
     * too, while the other two need at least one index.
     */
    private void writeCellExtras(Element writer, int row, FieldCodeWriter fieldCodeWriter) {
        this.writeWorksheetOptions(writer, this.currentSheet, row, fieldCodeWriter);
        this.writePageBreaks(writer, this.currentSheet);

        int[] objIndices = (int[]) this.currentSheet.getCellObjectForFC(210, 14);
        if (objIndices != null && objIndices.length > 0) {
            this.writeDataTables(this.currentSheet, writer, objIndices);
        }
        objIndices = (int[]) this.currentSheet.getCellObjectForFC(210, 7);
        if (objIndices != null) {
            this.writeConditionalFormats(writer, objIndices);
        }

        objIndices = (int[]) this.currentSheet.getCellObjectForFC(210, 10);
        if (objIndices != null && objIndices.length > 0) {
            this.writeDataValidations(writer, objIndices);
        }
    }


    /**
     * Same side test as hasBorderSide, but it takes the attribute itself; null gives false.
     */
    private boolean hasBorderOnSide(DCellAttr attr, int side) {
        if (attr == null) return false;
        final boolean result;
        switch (side) {
            case 0:
                result = attr.hasLeftB && attr.lbType != -1;
                break;
            case 1:
                result = attr.hasRightB && attr.rbType != -1;
                break;

            case 2:
                result = attr.hasTopB && attr.tbType != -1;
                break;

            case 3:
                result = attr.hasBottomB && attr.bbType != -1;
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    private void writeCellContent(Element cellDiv, Element textContainer,
                                  CellModel cell, String text, DCellAttr attr,
                                  boolean isStyledText, boolean styledTextDone) {
        if (text != null && text.length() != 0) {
            // Outside fixed-width mode, text is added as is, with no width measuring or column
            // spanning.
            if (!this.fixedWidthMode) {
                textContainer.addText(text, true);
                return;
            } else if (styledTextDone) {
                textContainer.addText(text);
                return;
            } else {
                // The width available to the text is this column plus the next colSpan - 1
                // columns. Columns past the end of columnWidths reuse the last width. Example:
                // widths {64, 80, 100}, curColumn 1 and colSpan 3 give 80 + 100 + 100 = 280.
                this.availWidth = this.columnWidths[this.curColumn];

                if (this.colSpan > 1) {
                    for (int i = 1; i < this.colSpan; i++) {
                        if (i + this.curColumn >= this.columnWidths.length) {
                            this.availWidth += this.columnWidths[this.columnWidths.length - 1];
                        } else {
                            this.availWidth += this.columnWidths[this.curColumn + i];
                        }
                    }
                }

                final DCellAttr finalAttr;
                // A missing attribute falls back to one default DCellAttr, created once and reused
                // on later calls.
                if (attr == null) {
                    if (this.defaultAttr == null)
                        this.defaultAttr = new DCellAttr();
                    finalAttr = this.defaultAttr;
                } else {
                    finalAttr = attr;
                }

                if (isStyledText) {
                    final char[] chars = text.toCharArray();
                    final int len = chars.length;
                    this.textBuffer.setLength(0);
                    int consecutiveSpaces = 0;
                    for (int i = 0; i < len; ++i) {
                        if (chars[i] == ' ') {
                            ++consecutiveSpaces;
                        } else {
                            consecutiveSpaces = 0;
                        }
                        // Keeps at most two spaces of any run and drops a space only at index 0.
                        // For example, " a    b" becomes "a  b", while "  a" becomes " a".
                        if (consecutiveSpaces <= 2 && (i != 0 || chars[i] != ' ')) {
                            this.textBuffer.append(chars[i]);
                        }
                    }
                    this.measureTextLength(finalAttr, this.textBuffer.toString());

                    Element target = textContainer;
                    if (finalAttr.hasNumber) {
                        String fmt = finalAttr.numberFormat;
                        // The sign is read from the string form of the cell value, so only values
                        // whose text starts with "-" are wrapped in the red font element.
                        if (fmt != null && fmt.indexOf("[Red]") != -1) {
                            if (cell.getCellValue().toString().startsWith("-")) {
                                target = textContainer.addElement("font");
                                target.addAttribute("color", "#FF0000");
                                target.addAttribute("style", "mso-ignore:color");
                            }
                        }
                    }

                    // Strikethrough wraps any sup or sub inside the s element. When it applies,
                    // the text is written here and the method returns.
                    if (finalAttr.hasDelLine && finalAttr.delLineType > 0) {
                        Element s = target.addElement("s");
                        if (!finalAttr.hasSupSub) {
                            s.addText(text);
                            return;
                        }
                        final int type = finalAttr.supSub;
                        Element inner;
                        if (type <= 0) {
                            s.addText(text);
                            return;
                        } else if (type == 1) {
                            inner = s.addElement("sup");
                            inner.addText(text);
                            return;
                        } else if (type == 2) {
                            inner = s.addElement("sub");
                            inner.addText(text);
                            return;
                        }
                    }
                    if (finalAttr.hasSupSub) {
                        final int type = finalAttr.supSub;
                        // supSub of 0 or less means no sup or sub; this falls through to plain
                        // output.
                        if (type <= 0) {

                        } else {
                            Element inner;
                            if (type == 1) {
                                inner = target.addElement("sup");
                            } else if (type == 2) {
                                inner = target.addElement("sub");
                            } else {
                                return;
                            }
                            inner.addText(text);
                            return;
                        }
                    }

                    String output;
                    // numberIndex 11 converts spaces in the original text, not in the collapsed
                    // copy held in textBuffer.
                    if (finalAttr.numberIndex == 11) {
                        output = this.convertSpacesToHtml(text);
                    } else if (BitFlags.hasSpecialChars(this.textBuffer.toString())) {
                        target.addText(this.textBuffer.toString());
                        return;
                    } else {
                        output = this.textBuffer.toString();
                    }
                    target.addText(output, false);
                    return;
                } else {
                    if (finalAttr.isWrap && finalAttr.horAlign != 6) {
                        this.addTextWithBreaks(textContainer, text);
                        return;
                    } else if (finalAttr.isMerge) {
                        textContainer.addText(text);
                        return;
                    } else {
                        int horAlign = finalAttr.horAlign;
                        if (horAlign == 5) {
                            textContainer.addText(text);
                            return;
                        } else if (horAlign == 6) {
                            int col = this.curColumn + 1;
                            int colSpan = 1;
                            final int row = this.curRow;
                            // Scans right from the next column, and a missing cell stops the scan.
                            // Empty cells that also use horAlign 6 extend the span. Other cells
                            // are stepped over only while the span is still 1; once it has grown,
                            // they end it.
                            while (col < this.maxColumn) {
                                CellModel nextCell = this.sheet.getCell(row, col);
                                if (nextCell == null) {
                                    break;
                                }
                                // Falls back to the workbook default, then to a fresh DCellAttr,
                                // so nextAttr is never null below.
                                DCellAttr nextAttr = (DCellAttr) this.attrTable.get(nextCell.getAttrIndex());
                                if (nextAttr == null) {
                                    nextAttr = this.book.getDefAttr();
                                    if (nextAttr == null) {
                                        nextAttr = new DCellAttr();
                                    }
                                }
                                if (nextAttr.horAlign == 6 && nextCell.getCellValue() == null) {
                                    ++colSpan;
                                    ++col;
                                } else if (colSpan <= 1) {
                                    ++col;
                                } else {
                                    break;
                                }
                            }
                            // A colspan is written only when it exceeds the span already recorded
                            // for this cell, so colSpan only grows.
                            if (colSpan > 1 && colSpan > this.colSpan) {
                                cellDiv.addAttribute("colspan", Integer.toString(colSpan));
                                this.styleBuffer.append(';');
                                // When a mso-ignore declaration already exists, "colspan " is
                                // inserted right after its colon so one declaration lists both.
                                // For example, "mso-ignore:color" becomes "mso-ignore:colspan
                                // color". Otherwise a new declaration is appended.
                                final int idx = this.styleBuffer.indexOf("mso-ignore".concat(":"));
                                if (idx > -1) {
                                    this.styleBuffer.insert(idx + "mso-ignore".length() + 1, "colspan".concat(" "));
                                } else {
                                    this.styleBuffer.append("mso-ignore:colspan");
                                }
                                this.colSpan = colSpan;
                            }
                            textContainer.addText(text);
                            return;
                        }

                        int textWidth = FontCache.getCmpstMetrics(NumberFormatUtil.getFont(this.sheet, finalAttr)).stringWidth(text);
                        if (finalAttr.hasLeftIndent && finalAttr.leftIndent > 0) {
                            // Each indent level adds 28 to the measured width, e.g. leftIndent 2
                            // adds 56.
                            textWidth += finalAttr.leftIndent * 28;
                        }
                        // With horAlign 2 the text never widens into neighbouring columns; if too
                        // wide, it is split below instead.
                        if (this.availWidth <= textWidth && finalAttr.horAlign != 2) {
                            final int colSpan = this.countColumns(textWidth, this.curColumn, 1);
                            if (colSpan > 1 && colSpan > this.colSpan) {
                                cellDiv.addAttribute("colspan", Integer.toString(colSpan));
                                this.styleBuffer.append(';');
                                final int idx = this.styleBuffer.indexOf("mso-ignore".concat(":"));
                                if (idx > -1) {
                                    this.styleBuffer.insert(idx + "mso-ignore".length() + 1, "colspan".concat(" "));
                                } else {
                                    this.styleBuffer.append("mso-ignore:colspan");
                                }
                                this.colSpan = colSpan;
                            }
                        }
                        // Text that does not fit is split. The fitting part stays visible, and the
                        // remainder goes into a SPAN with display:none. For example, text "abcdef"
                        // with textLen 4 hides "ef".
                        if (this.availWidth > textWidth) {
                            textContainer.addText(text);
                        } else {
                            final int textLen = this.measureTextLength(finalAttr, text);
                            // Nothing earlier in this branch writes textBuffer, so visible is
                            // whatever measureTextLength left there. textLen is used as the count
                            // of leading characters that stay visible; the rest of text goes into
                            // the hidden span below.
                            final String visible = textBuffer.toString();
                            if (visible.indexOf(' ') != -1 || BitFlags.hasSpecialChars(visible))
                                textContainer.addText(visible);
                            else
                                textContainer.addText(visible, false);
                            final int fullLen = text.length();
                            if (textLen < fullLen) {
                                final Element span = textContainer.addElement("SPAN");
                                final String hidden = text.substring(textLen, fullLen);
                                if (hidden.indexOf(' ') != -1 || BitFlags.hasSpecialChars(hidden))
                                    span.addText(hidden);
                                else
                                    span.addText(hidden, false);
                                span.addAttribute("STYLE", "display:none");
                            }
                        }
                    }
                }
            }
        } else {
            // Empty cell
            if (attr != null && this.hasAdjacentBorder(attr)) {
                // An empty cell next to a border gets an ideographic space so the cell is not
                // written empty.
                cellDiv.addText(TextConstants.ideographicSpaceString);
            }
        }
    }

    /**
     * Each range is {startRow, endRow, startCol, endCol}, all inclusive. Returns true only when
     * the current cell lies in a range and its conditional format has a visible border. With no
     * data tables it returns false without checking any range.
     */
    private boolean isInConditionalRange(int[][] conditionalRanges, Vector<Object[]> dataTables) {
        if (conditionalRanges != null) {
            if (dataTables == null || dataTables.size() == 0) return false;
            for (int[] conditionalRange : conditionalRanges) {
                int startRow = conditionalRange[0];
                int endRow = conditionalRange[1];
                int startCol = conditionalRange[2];
                int endCol = conditionalRange[3];

                if (startRow <= this.curRow && this.curRow <= endRow &&
                        startCol <= this.curColumn && this.curColumn <= endCol) {
                    final DCellAttr conditionRes = this.sheet.getConditionalFormat(this.curRow, this.curColumn);
                    if (this.hasVisibleBorder(conditionRes))
                        return true;
                }
            }

        }
        return false;
    }

    /**
     * Widens the current cell to the right over empty columns. Each absorbed column advances
     * curColumn, so on return it has moved span - 1 columns.
     */
    private void writeMergedColumns(Element e, IntList blankColumns, Vector<Object[]> dataTables, int attrIdx) {
        int span = 1;
        while (this.curColumn < this.maxColumn) {
            CellModel bCell = this.sheet.getCell(this.curRow + 1, this.curColumn);
            int bBCellA = -1;
            if (bCell == null)
                bBCellA = this.getEffectiveAttrIndex(this.curRow + 1, this.curColumn);
            else
                bBCellA = bCell.getAttrIndex();
            DCellAttr bCellAttr = null;
            if (bBCellA >= 0)
                bCellAttr = (DCellAttr) this.attrTable.get(bBCellA);
            CellModel rCell = this.sheet.getCell(this.curRow, this.curColumn + 1);
            int rCellA = -1;
            if (rCell == null)
                rCellA = this.getEffectiveAttrIndex(this.curRow, this.curColumn + 1);
            else
                rCellA = rCell.getAttrIndex();
            DCellAttr rCellAttr = null;
            if (rCellA >= 0)
                rCellAttr = (DCellAttr) this.attrTable.get(rCellA);
            CellModel brCell = this.sheet.getCell(this.curRow + 1, this.curColumn - 1);
            int bRCellA = -1;
            if (brCell == null)
                bRCellA = this.getEffectiveAttrIndex(this.curRow + 1, this.curColumn - 1);
            else
                bRCellA = brCell.getAttrIndex();
            DCellAttr brCellAttr = null;
            if (bRCellA >= 0)
                brCellAttr = (DCellAttr) this.attrTable.get(bRCellA);
            CellModel lCell = this.sheet.getCell(this.curRow, this.curColumn - 2);
            int lCellA = -1;
            if (lCell == null)
                lCellA = this.getEffectiveAttrIndex(this.curRow, this.curColumn - 2);
            else
                lCellA = lCell.getAttrIndex();
            DCellAttr lCellAttr = null;
            if (lCellA >= 0)
                lCellAttr = (DCellAttr) this.attrTable.get(lCellA);
            // Stops at a column that holds a cell, is listed in blankColumns, lies in a bordered
            // conditional range, or has a different attribute index. It also stops where a border
            // touches the gap: a top border on the cell below or below-left, a left border on the
            // cell to the right, or a right border two columns left.
            if (sheet.getCell(this.curRow, this.curColumn) != null || this.containsRow(blankColumns, this.curColumn) ||
                    this.isInConditionalRange(this.cellSpans, dataTables) ||
                    attrIdx != this.getEffectiveAttrIndex(this.curRow, this.curColumn) ||
                    this.hasBorderOnSide(bCellAttr, 2) ||
                    this.hasBorderOnSide(rCellAttr, 0) ||
                    this.hasBorderOnSide(brCellAttr, 2) ||
                    this.hasBorderOnSide(lCellAttr, 1)) {
                break;
            } else {
                ++span;
                ++this.curColumn;
            }
        }
        if (span > 1) {
            if (span > this.colSpan)
                this.colSpan = span;
            // Width is the global column width times span, e.g. 64 * 3 = 192. Unlike
            // writeCellContent, this always appends mso-ignore:colspan as a new declaration.
            e.addAttribute("width", this.cachedString(this.sheet.getGlobalColumnWidth() * span));
            e.addAttribute("colspan", this.cachedString(span));
            this.styleBuffer.append(';');
            this.styleBuffer.append("mso-ignore");
            this.styleBuffer.append(":");
            this.styleBuffer.append("colspan");
        }
    }

    /**
     * Linear scan from the end of the list; a null list gives false.
     */
    private boolean containsRow(IntList cols, int targetCol) {
        if (cols != null) {
            int count = cols.size();
            while (--count >= 0) {
                if (cols.get(count) == targetCol) {
                    return true;
                }
            }

        }
        return false;
    }

    // Maps symbol-font characters in U+F020..U+F0FF down to their low-byte code points.
    private String normalizeSymbolChars(String str) {
        if (str != null && str.length() != 0) {
            this.textBuffer.setLength(0);
            for (int i = 0, n = str.length(); i < n; i++) {
                final char c = str.charAt(i);
                // 61440 is 0xF000, so U+F041 becomes U+0041. The result is built in textBuffer,
                // replacing its contents.
                final char ch = (c >= '\uf020' && c <= '\uf0ff') ? (char) (c - 61440) : c;
                this.textBuffer.append(ch);
            }
            return this.textBuffer.toString();
        }
        return str;
    }

    /**
     * A null or empty map means no row has ranges.
     */
    private boolean hasRangeForRow(int row) {
        return this.rowObjects != null
                && this.rowObjects.size() != 0
                && this.rowObjects.get(row) != null;
    }

    /**
     * Returns text when the caller still has to write it, and null when the text has already been
     * added inside s, sup or sub.
     */
    private String writeStyledText(Element webContainer, String text, DCellAttr attr,
                                   int justify) {
        // Set before the null check, so it applies even when attr is null.
        webContainer.setIgnoreFormat(true);
        if (attr == null)
            return text;
        // The x:str attribute holds the text with a leading apostrophe.
        if (attr.isApostrophe)
            webContainer.addAttribute("x:str", "'".concat(text), true);

        Element inner;
        if (attr.hasDelLine && attr.delLineType > 0) {
            final Element s = webContainer.addElement("s");
            if (!attr.hasSupSub) {
                s.addText(text);
                return null;
            }
            final int type = attr.supSub;
            if (type <= 0) {
                s.addText(text);
                return null;
            } else if (type == 1) {
                inner = s.addElement("sup");
                inner.addText(text);
                return null;
            } else if (type == 2) {
                inner = s.addElement("sub");
                inner.addText(text);
                return null;
            }
        }

        if (!attr.hasSupSub) return text;

        final int type = attr.supSub;
        if (type <= 0) return text;

        if (type == 1) {
            inner = webContainer.addElement("sup");
        } else {
            if (type != 2) return text;
            inner = webContainer.addElement("sub");
        }
        inner.addText(text);

        return null;
    }

    /**
     * A merged cell counts as visible at once. A border side counts only with its flag set, a type
     * other than -1 and a width above 0. A fill counts only when fillIndex is above 0 and
     * FillPaintKit reports a gradient.
     */
    private boolean hasVisibleBorder(DCellAttr attr) {
        if (attr == null) return false;

        if (attr.isMerge) return true;

        if (attr.hasRightB && attr.rbType != -1 && attr.rbWidth > 0.0F)
            return true;
        if (attr.hasLeftB && attr.lbType != -1 && attr.lbWidth > 0.0F)
            return true;
        if (attr.hasTopB && attr.tbType != -1 && attr.tbWidth > 0.0F)
            return true;
        if (attr.hasBottomB && attr.bbType != -1 && attr.bbWidth > 0.0F)
            return true;

        if (attr.hasFillEffect && attr.fillIndex > 0)
            return FillPaintKit.isFillOn(this.sheetModel, 268435479, attr.fillIndex);

        return false;
    }

    /**
     * An attribute must exist for cellAttrIdx, since it is dereferenced without a check. Each side
     * adds ";border-<side>:<size> <style> <color>" to styleBuffer.
     */
    private void writeBorderStyles(int cellAttrIdx, Element output) {
        DCellAttr attr = (DCellAttr) this.attrTable.get(cellAttrIdx);
        if (attr.hasLeftB && attr.lbType != -1) {
            DCellAttr adjacent = null;
            final int y = this.curColumn;
            if (y - 1 >= 0) {
                final int idx = this.sheet.getAttrIndex(this.curRow, y - 1);
                if (idx >= 0) {
                    adjacent = (DCellAttr) this.attrTable.get(idx);
                }
            }
            // The left border is left out when findAdjacentAttr is true, unless the left neighbour
            // is merged and has no right border.
            if (this.findAdjacentAttr(this.curRow, this.curColumn, false, true, 1)
                    && (adjacent == null || !adjacent.isMerge || adjacent.rbType != -1)) {
            } else {
                this.styleBuffer.append(';');
                this.styleBuffer.append("border-left");
                this.styleBuffer.append(":");
                this.styleBuffer.append(this.toPointSize(attr.lbType, attr.lbWidth));
                this.styleBuffer.append(" ");
                this.styleBuffer.append(this.getBorderLineStyle(attr.lbType));
                this.styleBuffer.append(" ");
                this.styleBuffer.append(this.toColorName(attr.lbColor));
            }
        }

        // The right border is always written from this cell's own attribute, with no neighbour
        // check.
        if (attr.hasRightB && attr.rbType != -1) {
            this.styleBuffer.append(';');
            this.styleBuffer.append("border-right");
            this.styleBuffer.append(":");
            this.styleBuffer.append(this.toPointSize(attr.rbType, attr.rbWidth));
            this.styleBuffer.append(" ");
            this.styleBuffer.append(this.getBorderLineStyle(attr.rbType));
            this.styleBuffer.append(" ");
            this.styleBuffer.append(this.toColorName(attr.rbColor));
        }

        if (attr.hasTopB && attr.tbType != -1) {
            DCellAttr adjacent = null;
            final int y = this.curRow;
            if (y - 1 >= 0) {
                final int index = this.sheet.getAttrIndex(y - 1, this.curColumn);
                if (index >= 0) {
                    adjacent = (DCellAttr) this.attrTable.get(index);
                }
            }

            // Same rule as the left side, using the cell above and its bottom border.
            if (this.findAdjacentAttr(this.curRow, this.curColumn, true, true, 3)
                    && (adjacent == null || !adjacent.isMerge || adjacent.bbType != -1)) {
            } else {
                this.styleBuffer.append(';');
                this.styleBuffer.append("border-top");
                this.styleBuffer.append(":");
                this.styleBuffer.append(this.toPointSize(attr.tbType, attr.tbWidth));
                this.styleBuffer.append(" ");
                this.styleBuffer.append(this.getBorderLineStyle(attr.tbType));
                this.styleBuffer.append(" ");
                this.styleBuffer.append(this.toColorName(attr.tbColor));
            }
        }

        if (attr.hasBottomB && attr.bbType != -1) {
            this.styleBuffer.append(';');
            this.styleBuffer.append("border-bottom");
            this.styleBuffer.append(":");
            this.styleBuffer.append(this.toPointSize(attr.bbType, attr.bbWidth));
            this.styleBuffer.append(" ");
            this.styleBuffer.append(this.getBorderLineStyle(attr.bbType));
            this.styleBuffer.append(" ");
            this.styleBuffer.append(this.toColorName(attr.bbColor));
        } else if (this.rowSpan > 1) {
            final int aIndex = this.sheet.getAttrIndex(this.curRow + this.rowSpan - 1, this.curColumn);
            final DCellAttr attr2 = (DCellAttr) this.attrTable.get(aIndex);
            if (attr2.hasBottomB && attr2.bbType != -1) {
                this.styleBuffer.append(';');
                this.styleBuffer.append("border-bottom");
                this.styleBuffer.append(":");
                this.styleBuffer.append(this.toPointSize(attr2.bbType, attr2.bbWidth));
                this.styleBuffer.append(" ");
                this.styleBuffer.append(this.getBorderLineStyle(attr2.bbType));
                this.styleBuffer.append(" ");
                this.styleBuffer.append(this.toColorName(attr2.bbColor));
            }
        }

        if (attr.hasFillEffect) {
            final Color gradColor = this.getFillColor(attr);
            if (gradColor != null) {
                output.addAttribute("bgcolor", gradColor != null ? this.getColorName(gradColor, "windowtext") : "windowtext");
            }
        }
    }

    private String fileName;

    private SpreadsheetBook book;

    /** The parts of this class named the workbook's attribute set both this and attrIndexer; export now sets attrIndexer, which the writers use. */
    private CellAttrSource libSet;

    private int position;

    /** Never filled; the dispose clears rowObjects, the per-row object lists (one field in the pieces). */
    private HashMap<Integer, IntList[]> cellList;

    private boolean exportStarted;

    private boolean isSpeedLevel;

    private byte freeColorIndex;

    protected boolean writeTextObject(Element xmlElement,
                                      ShapeObject shapeObject,
                                      Worksheet s) {
        ShapeEditor se = shapeObject.getDataByPointer();
        if (se instanceof TextObject) {
            ComposeElement ce = ((TextObject) se).getRange();

            Document2 doc = TextControl.getInstance().getTextEditor(currentSheet, 12).getDocument();

            int indexRow = ce.getStartParaRow(doc);
            int lastRow = ce.getEndParaRow(doc);

            Vector vc = new Vector(2);
            ParagraphElement pe = null;
            Object[] os = null;
            if (lastRow == indexRow + 1) {
                os = currentSheet.getSingleRowObjectForFC(indexRow);
                int count = currentSheet.getColumnCount(indexRow) - 1;

                if (count < 1) {
                    return false;
                } else if (count == 1) {
                    String value = ((Element2) os[1]).getText();
                    if (!(value.length() == 1 && (value.endsWith(String.valueOf('\n'))
                            || value.endsWith(String.valueOf('\r'))))) {
                        vc.add((Element2) os[1]);
                    } else {
                        return false;
                    }
                } else {
                    for (int i = 1, size = os.length; i < size; i++) {
                        if (os[i] == null) {
                            continue;
                        }
                        vc.add((Element2) os[i]);
                    }
                }
                pe = (ParagraphElement) os[0];
            } else if (lastRow > indexRow) {
                for (; indexRow < lastRow; indexRow++) {
                    os = currentSheet.getSingleRowObjectForFC(indexRow);
                    if (os != null) {
                        if (pe == null) {
                            pe = (ParagraphElement) os[0];
                        }
                        for (int i = 1, size = os.length; i < size; i++) {
                            if (os[i] != null) {
                                vc.add((Element2) os[i]);
                            }
                        }
                    }
                }
            }


            int align = 0;
            int vAlign = 0;
            if (pe != null) {
                if (AttributeUtil.hasAttribute(pe, -329, doc)) // 段落是否设置了水平对齐
                {
                    WPStyleManager wpm = (WPStyleManager) doc.getAttributeStyleManager();
                    align = wpm.getParaAlignType(pe);
                }
                vAlign = TextAttrUtil.getVerticalAlign(
                        shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib());

                if (align == 4) {
                    align = 7;
                }
                if (vAlign == 4) {
                    vAlign = 7;
                }
            }
            int fill = TextAttrUtil.getFitMode(
                    shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib());

            if (fill == 1 || fill == 3) {
                if (align != 3) {
                    align = 3;
                }
            }
            setSheetIndex(align);
            setStyleIndex(vAlign);
            for (int i = 0, size = vc.size(); i < size; i++) {
                Element2 ele = (Element2) vc.elementAt(i);
                AttributeSet2 set = ele.getAttributes();
                STAttrStyleManager stattr = (WPStyleManager) doc.getAttributeStyleManager();
                if (stattr.isFieldHidden(set)) {
                    continue;
                }
                String attValue = ele.getText();
                if (attValue == null || attValue.length() == 0) {
                    continue;
                }
                String[] str = FcShapeLayout.splitTextRuns(attValue);
                if (str == null || str.length == 0) {
                    continue;
                }
                int len = str.length;

                if (len > 5000) {
                    // 片段过多时整段文本只输出一个font标签
                    Element e1 = xmlElement.addElement("font");
                    xmlElement.setIgnoreFormat(true);
                    DCellAttr attr = buildCellAttr(stattr, set, FontUtil.isWideChar(attValue.charAt(0)));
                    e1.addAttribute("class", getStyleName(attr)); // 应设置每个font标签的css样式

                    Element textElement = e1;
                    if (attr.hasDelLine && attr.delLineType > 0) {
                        textElement = e1.addElement("S");
                    }
                    if (attr.hasSupSub) {
                        int type = attr.supSub;
                        if (type == 1) {
                            textElement = e1.addElement("SUP");
                        } else if (type == 2) {
                            textElement = e1.addElement("SUB");
                        }
                    }

                    if (attValue.indexOf(11) != -1) // \u000b characters
                    {
                        char a = '\u000b';
                        char b = '\n';
                        attValue = attValue.replace(a, b);
                    }
                    int lePos = attValue.indexOf(13);

                    if (lePos != -1) // \r
                    {
                        attValue = attValue.substring(0, lePos);
                    }

                    int temPos = attValue.indexOf('\n');
                    int index = 0;
                    while (temPos != -1) {
                        String temStr = attValue.substring(index, temPos);
                        if (temStr.length() != 0) {
                            textElement.addText(temStr);
                        }
                        textElement.addElement("BR"); // Enter

                        index = temPos + 1;
                        temPos = attValue.indexOf('\n', index);
                    }

                    if (index < attValue.length()) {
                        textElement.addText(attValue.substring(index));
                    }
                } else {
                    for (int j = 0; j < len; j++) {
                        Element e1 = xmlElement.addElement("font");
                        xmlElement.setIgnoreFormat(true);
                        String as = str[j];
                        if (as == null || as.length() == 0) {
                            continue;
                        }
                        DCellAttr attr = buildCellAttr(stattr, set, FontUtil.isWideChar(as.charAt(0)));
                        e1.addAttribute("class", getStyleName(attr)); // 应设置每个font标签的css样式

                        Element textElement = e1;
                        if (attr.hasDelLine && attr.delLineType > 0) {
                            textElement = e1.addElement("S");
                        }
                        if (attr.hasSupSub) {
                            int type = attr.supSub;
                            if (type == 1) {
                                textElement = e1.addElement("SUP");
                            } else if (type == 2) {
                                textElement = e1.addElement("SUB");
                            }
                        }

                        if (FontUtil.isSymbolFont(stattr.getReplaceFontName(set))) {
                            char[] chs = as.toCharArray();
                            if (chs != null) {
                                int k = 0, len1 = chs.length;
                                for (; k < len1; k++) {
                                    chs[k] = (char) (chs[k] & 0xfff);
                                }
                                as = new String(chs);
                            }
                        }

                        if (as.indexOf(11) != -1) // \u000b characters
                        {
                            char a = '\u000b';
                            char b = '\n';
                            as = as.replace(a, b);
                        }
                        int lePos = as.indexOf(13);

                        if (lePos != -1) // \r
                        {
                            as = as.substring(0, lePos);
                        }

                        int temPos = as.indexOf('\n');
                        int index = 0;
                        while (temPos != -1) {
                            String temStr = as.substring(index, temPos);
                            if (temStr.length() != 0) {
                                textElement.addText(temStr);
                            }
                            textElement.addElement("BR"); // Enter

                            index = temPos + 1;
                            temPos = as.indexOf('\n', index);
                        }

                        if (index < as.length()) {
                            textElement.addText(as.substring(index));
                        }
                    }
                }
            }
        }
        return true;
    }

    protected void loadRanges(DoorsSheet sh) {
        this.mergedRanges = null;

        int len = sh.getColumnCount(213);
        if (len == 0) {
            return;
        }
        mergedRanges = new BasicRange[len];

        Object[] rs = sh.getRowObject(213);

        for (int i = len - 1; i >= 0; i--) {
            mergedRanges[i] = (BasicRange) rs[i];
        }
    }

    protected void writeCell(Element e, CellModel cm, int attrIndex, int cellAttributeIndex, boolean needEdit) {
        if (colSpan > 1) {
            e.addAttribute("colspan", String.valueOf(colSpan));
        }
        if (rowSpan > 1) {
            e.addAttribute("rowspan", String.valueOf(rowSpan));
        }
        Object obj = cm.getCellValue();
        if (attrIndex >= 0 && obj == null) {
            DCellAttr cellAttr = (DCellAttr) attrTable.get(attrIndex);
            if (cellAttr != null) {
                if (!CommonFiles.isEmpty(cellAttr.enname)) {
                    e.addText(TextConstants.ideographicSpaceString);
                }
            }
        }
        DoorsAttribute doorsObject = (DoorsAttribute) cm;
        Element mE = e;
        //超链接
        if (doorsObject.getDoorsObjectType() == 2822400) {
            int hyperlinkValue = cm.getExtAttrValue(32715);
            if (hyperlinkValue != Integer.MAX_VALUE) {
                mE = writeHyperlink(e, cm, attrIndex, hyperlinkValue);
            }
        }
        String strVal = null;
        if (obj != null) {
            strVal = writeCellValue(mE, e, obj, attrIndex, cm, needEdit);
        }

        // 批注
        if (doorsObject.getDoorsObjectType() == 2822400) {
            int commentIndex = cm.getExtAttrValue(32716);
            if (commentIndex != Integer.MAX_VALUE) {
                addComment(mE, commentIndex);
            }
        }
        boolean fontFlag = false;
        if (attrIndex >= 0) {
            DCellAttr attr = (DCellAttr) attrTable.get(attrIndex);
            if (strVal != null && strVal.length() > 0) {
                fontFlag = FontUtil.isWideChar(strVal.charAt(0));
            }
            e.addAttribute("class", getStyleName(attr, fontFlag));
        } else if (attrIndex == -1) {
            int attIndex = sheet.getRowAttrIndex(curRow);
            if (attIndex == -1) {
                attIndex = sheet.getColAttrIndex(curColumn);
            }
            if (attIndex == -1) {
                attIndex = sheet.getAttrIndex();
            }
            if (attIndex >= 0) {
                DCellAttr attr = (DCellAttr) attrTable.get(attIndex);
                if (strVal != null && strVal.length() > 0) {
                    fontFlag = FontUtil.isWideChar(strVal.charAt(0));
                }
                e.addAttribute("class", getStyleName(attr, fontFlag));
            }
        }

        // 列宽设置
        if (curRow == 0) { //第一行设置宽度
            if (colIndexes != null && colIndexes.length > 0) {
                for (int i = colIndexes.length; --i >= 0; ) {
                    if (colIndexes[i] == curColumn) { // 需要设置列宽
                        int totalWidth = 0;
                        for (int j = 0; j < colSpan; j++) {
                            totalWidth += sheet.getColumnWidth(curColumn + j);
                        }
                        e.addAttribute("width", cachedString(totalWidth));
                        break;
                    }
                }
            }
        }
    }

    public void release() {
        outputFormat = null;
        fileName = null;
        fileExtension = null;

        book = null;
        attrIndexer = null;
        sheet = null;
        currentSheet = null;
        namespaces = null;
        if (document != null) {
            document.dispose();
            document = null;
        }
        if (styleManager != null) {
            styleManager.dispose();
            styleManager = null;
        }
        cellKindTable = null;
        mergedRanges = null;
        colorPalette = null;
        cellAttr = null;
        styleBuffer = null;
        textBuffer = null;
        columnWidths = null;
        sheetModel = null;
        mergeRows2 = null;
        colIndexes = null;
        defaultAttr = null;
        if (attrTable != null) {
            attrTable.clear();
            attrTable = null;
        }
        if (fontTable != null) {
            fontTable.clear();
            fontTable = null;
        }
        if (commentList != null) {
            commentList.release();
            commentList = null;
        }

        if (borderTable != null) {
            borderTable.clear();
            borderTable = null;
        }

        if (rowObjects != null) {
            rowObjects.clear();
            rowObjects = null;
        }
        if (mergeRangeList != null) {
            mergeRangeList.clear();
            mergeRangeList = null;
        }
        if (attrMap != null) {
            attrMap.clear();
            attrMap = null;
        }

        if (styleList != null) {
            styleList.clear();
            styleList = null;
        }

        if (cellAttrs != null) {
            cellAttrs.clear();
            cellAttrs = null;
        }
        if (colorNames != null) {
            colorNames.clear();
            colorNames = null;
        }
        if (colorByIndex != null) {
            colorByIndex.clear();
            colorByIndex = null;
        }
        if (hiddenColumns != null) {
            hiddenColumns.clear();
            hiddenColumns = null;
        }
        if (pool != null) {
            pool.reset();
            pool = null;
        }
    }

    // 在预置颜色及自定义颜色中查找，找不到时分配新的自定义颜色
    public int findColorIndex(int RGB) {
        RGB = RGB & 0x00ffffff; // 忽略alpha通道信息
        int cIndex = -1;
        for (int i = 8; i < freeColorIndex; i++) {
            Color color = BitFlags.colors[i];
            if ((color.getRGB() & 0x00ffffff) == RGB) {
                cIndex = i;
                break;
            }
        }
        if (cIndex == -1) {
            for (int i = freeColorIndex + 1; i < 64; i++) {
                Color color = colorPalette[i - 8];
                if (color != null && (color.getRGB() & 0x00ffffff) == RGB) {
                    cIndex = i;
                    break;
                }
            }
        }

        if (cIndex == -1) { //之前再没有，则添加
            if (freeColorIndex < 8) {
                colorPalette[55] = new Color(RGB & 0x00ffffff);
                return 55;
            }
            colorPalette[freeColorIndex-- - 8] = new Color(RGB & 0x00ffffff);
            cIndex = freeColorIndex + 1;
            while (freeColorIndex > 7 && colorPalette[freeColorIndex - 8] != null) {
                freeColorIndex--;
            }
        } else {
            if (colorPalette[cIndex - 8] == null) {
                colorPalette[cIndex - 8] = new Color(RGB & 0x00ffffff);
            }
        }

        return cIndex - 8;
    }

    protected int getBaseIndex() {
        return baseIndex;
    }

    /**
     * 整个输出的入口
     *
     * @param url:输出html路径
     * @param book:电子表格文档对象
     * @param namespaces:资源路径
     * @throws Exception
     */
    public void export(String url, SpreadsheetBook book, ExportContext2 namespaces) throws Exception {
        if (book == null) {
            return;
        }
        Object obj = book.getDoorsUnit(0, 1, 11);
        if (obj != null) {
            int[] arr = (int[]) obj;
            if (arr.length >= 2 && arr[1] > 0) {
                AwManager.showErrorKey("w11415");
                return;
            }
        }

        FileOutputStream xmlFos = new FileOutputStream(url);
        HTMLWriter out = null;
        try {
        HtmlUtils.cleanFileList(namespaces);
        book.saveData();

        exportStarted = true;
        hasComments = false;

        this.book = book;
        attrIndexer = book.getLibSet();
        sheetModel = this.book.getSharedAttrLib();
        initCellAttrs();
        hiddenColumns = this.book.getSelectSheetID();
        Object obj2 = this.book.getParent().getDoorsUnit(600001, 10, 5);
        isSpeedLevel = obj2 == null || !(obj2 instanceof Boolean) || (Boolean) obj2 == true ? true : false;

        this.namespaces = namespaces;
        this.fileName = url.substring(url.lastIndexOf(File.separator) + 1);
        int pos = url.lastIndexOf('.');
        this.fileExtension = url.substring(pos);
        String basePath = url.substring(0, pos) + ".files";
        if (!namespaces.prepared) {
            namespaces.prepare();
        }
        out = new HTMLWriter(xmlFos);

        out.getOutputFormat().getEncoding();
        out.getOutputFormat().setEncoding(TextConstants.fileEncoding);
        FieldCodeWriter fieldWriter = null;
        DoorsSheet ds = this.book.getParent().getDoorsSheet(265537);
        if (ds != null) {
            fieldWriter = new FieldCodeWriter(ds);
            DCellAttr ca = this.book.getDefAttr() != null ? this.book.getDefAttr() : new DCellAttr();
            fieldWriter.setCellAttr(ca);
        }

        if (defaultFontName != null) {
            sheet = this.book.getSheet(defaultFontName);
        }
        if (sheet == null) {
            sheet = this.book.getSheet();
        }
        Document xDoc = DocumentHelper.createDocument();
        writeDocument(xDoc, this.book.getSheetIndex(sheet), fieldWriter); // 写入有效内容xml文档
        out.write(xDoc);
        xDoc.clearContent();
        if (fieldWriter != null) {
            fieldWriter.release();
        }

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } finally {
                xmlFos.close();
            }
        }
    }

    protected int getDepth() {
        return this.commentCount;
    }
}
