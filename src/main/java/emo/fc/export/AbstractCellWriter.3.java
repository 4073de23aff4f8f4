package emo.fc.export;

import com.android.java.awt.Color;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPStyleManager;
import app.doc.util.ShortTableSearch;
import app.editor.ShapeObject;
import app.table.model.Table;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import java.util.ArrayList;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.io.EXMLWriter;

public abstract class AbstractCellWriter {
    protected Document document;

    protected Element dataRoot;

    protected DoorsWorkbook docSource;

    protected Document2 docContext2;

    protected STAttrStyleManager styleManager;

    protected Element rootElement2;

    protected int attrSeq;

    public ArrayList<ShapeObject> objectList;

    private int linkIndex;

    private boolean enabled;

    private boolean inCell;

    private boolean hasMerge;

    private int revisionCounter;

    private int bnCounter;

    protected ShapeXmlWriter elementWriter;

    private int[] indexArray;

    private IntList auxObj;

    private Vector<String> attrValues;

    private int attrIndex;

    private CellAttrSource sheetRef;

    protected DoorsSheet tableModel;

    private long lastOffset;

    protected Vector<Boolean> boolFlags;

    private Vector<int[]> rangeList;

    private Element pendingElement;

    private int[] attrBuffer = new int[3];

    private void writeBookmark(Bookmark bookmark, String name, String ref) {
        Element relation = XmlBuilder.addElementWithAttributes(rootElement2, "关系", "u0073", "名称");
        XmlBuilder.setAttribute(relation, "u0073", "名称", name);
        Element dataElement = XmlBuilder.addElementWithAttributes(relation, "UOF", "u0072", "用户数据引用 引用类型");
        XmlBuilder.setAttribute(dataElement, "u0072", "用户数据引用", ref);
        XmlBuilder.setAttribute(dataElement, "u0072", "引用类型", "range");
        Element restrictElement = XmlBuilder.addElementWithAttributes(relation, "限制", "u0070", "可否显示 可否编辑 可否打印");
        // Visibility and editability are the inverse of the bookmark's hide and read-only flags.
        // Printability is copied as is.
        XmlBuilder.setAttribute(restrictElement, "u0070", "可否显示", Boolean.toString(!bookmark.getHide()));
        XmlBuilder.setAttribute(restrictElement, "u0070", "可否编辑", Boolean.toString(!bookmark.getReadonly()));
        XmlBuilder.setAttribute(restrictElement, "u0070", "可否打印", Boolean.toString(bookmark.getPrint()));
        String nodePath = mapStyleName(name);
        // The user-XML node path is written only when mapStyleName returns a non-empty value.
        if (HtmlUtils.isNotEmpty(nodePath)) {
            XmlBuilder.setAttribute(XmlBuilder.addElementWithAttributes(relation, "用户XML", "u0071", "节点路径"), "u0071", "节点路径", nodePath);
        }
        String[] fieldNames = bookmark.getDocFieldList(docContext2);
        if (fieldNames != null) {
            // Created once and kept in pendingElement, so every bookmark with field names adds its
            // content list under the same extension element.
            if (pendingElement == null) {
                pendingElement = writeExtension("UOF/用户数据集/用户数据/关系/UOF");
            }
            Element contentElement = XmlBuilder.addElementWithAttributes(pendingElement, "公文域内容列表", "w2012", "公文域引用标识");
            XmlBuilder.setAttribute(contentElement, "w2012", "公文域引用标识", ref);
            int length = fieldNames.length;
            for (int index = 0; index < length; index++) {
                XmlBuilder.setText(XmlBuilder.addChild(contentElement, "公文域内容", "w2013"), fieldNames[index]);
            }
        }
    }

    private void writeDomainEnd(Element element) {
        XmlBuilder.addChild(element, "域结束", "t0081");
    }

    private void writeBorder(Element element, short[] borderData, boolean shadow, float spacing) {
        // A missing or empty border array writes line type "none" and nothing else.
        if (borderData == null || borderData.length == 0) {
            XmlBuilder.setAttribute(element, "u", "线型", "none");
            return;
        }
        int lineType = styleManager.getBorderLineType(borderData);
        Color borderColor = styleManager.getBorderColor(borderData);
        float borderWidth = styleManager.getBorderWidth(borderData);
        writeLineAttributes(element, lineType);
        // Negative width or spacing is left out. A missing color is written as "auto".
        if (borderWidth >= 0) {
            XmlBuilder.setAttribute(element, "u", "宽度", Float.toString(borderWidth));
        }
        if (spacing >= 0) {
            XmlBuilder.setAttribute(element, "u", "边距", Float.toString(spacing));
        }
        XmlBuilder.setAttribute(element, "u", "颜色", (borderColor != null ? ValueParser.formatColor(borderColor) : "auto"));
        if (shadow) {
            XmlBuilder.setAttribute(element, "u", "阴影", "true");
        }
    }

    private void writeTable(Element element, Object[] objs, EXMLWriter writer) {
        try {
            // The table object is looked up in row 0x59 of tableModel, at the column index stored
            // under key 0x3EB0 in the element's other attributes. Any lookup that fails returns
            // without output.
            int attaIndex = ShortTableSearch.findValue(((Element2) objs[0]).getOtherAttr(), 0x3EB0);
            if (attaIndex < 0 || attaIndex > tableModel.getColumnCount(0x59)) {
                return;
            }
            Object cellObject = tableModel.getCellObjectForFC(0x59, attaIndex);
            if (!(cellObject instanceof Table)) {
                return;
            }
            Table table = (Table) cellObject;
            if (docSource == null || docSource.getDocumentInfo() == null) {
                return;
            }
            int sheetID = table.getSheetID();
            Worksheet sheet = docSource.getDocumentInfo().getSheet(sheetID);
            if (sheet == null) {
                return;
            }
            DoorsSheet auxSheet = sheet.getAuxSheet();
            if (auxSheet == null) {
                return;
            }
            // Fetched once and reused for every later table.
            if (sheetRef == null) {
                sheetRef = docSource.getDocumentInfo().getLibSet();
            }
            // A clone, so removing finished ranges during the walk leaves the sheet's merge vector
            // as it was.
            Vector mergeRanges = sheet.getMergeVector() != null ? ((Vector) sheet.getMergeVector().clone()) : null;
            int rowCount = table.getRowCount();
            // The last column reported by the table is never written. Widths are in thousandths,
            // and an unset width (Integer.MAX_VALUE) becomes 25000, which is written as 25.0.
            int colLimit = table.getColCount() - 1;
            float[] colWidths = new float[colLimit];
            for (int col2 = 0; col2 < colLimit; col2++) {
                int colWidth = sheet.getColExtAttrIndex(col2, 0x3F87);
                if (Integer.MAX_VALUE == colWidth) {
                    colWidth = 25000;
                }
                colWidths[col2] = (colWidth / 1000.0F);
            }

            Element tableElement = XmlBuilder.addElementWithAttributes(element, "文字表", "t0128", "类型");
            // With a writer, the table is streamed: each finished part is written and then
            // detached. Only the current row stays in the tree, and the table element itself is
            // detached after flush. Without a writer the whole tree stays attached to element.
            if (writer != null) {
                writer.writeBeginElement(tableElement);
            }
            AttributeSet2 tableAttrs = ((Element2) objs[0]).getAttributes();
            int leftIndent = BookmarkSupport.getTableIndent(tableAttrs, auxSheet, styleManager.getDirection(tableAttrs) == 1, docContext2, (WPStyleManager) styleManager);
            int[] margins = BookmarkSupport.getCellMargins(auxSheet);
            DCellAttr sheetAttr = sheetRef.getCellAttr(sheet.getAttrIndex());
            Element tableBody = writeTableProps(tableElement, auxSheet, sheet, leftIndent, margins, tableAttrs, table, colWidths);
            if (writer != null) {
                writer.write(tableBody);
                tableBody.detach();
            }

            // Both flags come from row 0xCB of the aux sheet. repeatFlag is passed to writeCell as
            // relative and selects relative instead of absolute widths.
            Integer flagValueObj = (Integer) auxSheet.getCellObjectForFC(0xCB, 0);
            boolean flagValue = (flagValueObj != null && flagValueObj.intValue() != 0);
            boolean repeatFlag = (Integer.valueOf(1).equals(auxSheet.getCellObjectForFC(0xCB, 12)));
            for (int row = 0; row < rowCount; row++) {
                try {
                    Element rowElement = writeTableRow(tableElement, row, sheet);
                    int cellLimit = BookmarkSupport.getCellLimit(row, colLimit, sheet);
                    int inRun = 0;
                    int col = 0;
                    // merged cells met before the first content cell do not count toward the leading gap
                    int mergedCount = 0;
                    // Walks the row left to right, with col always the next column to place.
                    // Before the first content cell (inRun 0), empty or non-content columns are
                    // skipped. Once a run has started, those columns are skipped only while they
                    // exist and lie below cellLimit. Otherwise the rest of the row, colLimit - col
                    // columns, becomes one trailing grid span.
                    while (col < colLimit) {
                        CellModel cellAt = sheet.getCell(row, col);
                        if (cellAt == null || !(TableUtils.getCellElement(sheet, row, col) instanceof ComposeElement) || col >= cellLimit) {
                            if (inRun == 0) {
                                col = col + 1;
                                if (cellAt != null && sheetRef.getCellAttr(cellAt.getAttrIndex()) != null && sheetRef.getCellAttr(cellAt.getAttrIndex()).isMerge) {
                                    mergedCount = mergedCount + 1;
                                }

                                continue;
                            }

                            if (cellAt != null && col < cellLimit) {
                                col = col + 1;
                                continue;
                            }

                            setGridSpan(rowElement, colLimit - col);
                            break;
                        }

                        DCellAttr cellAttr = sheetRef.getCellAttr(cellAt.getAttrIndex());
                        if (inRun == 0) {
                            // Leading gap as a grid span, not counting merged cells skipped so
                            // far. For example, colLimit 5 with a merged cell at column 0, an
                            // empty one at 1 and content at 2 gives a gap of 1.
                            int gap = col - mergedCount;
                            if (gap > 0) {
                                setGridSpan(rowElement, gap);
                            }

                            inRun = 1;
                        }

                        if (cellAttr == null) {
                            cellAttr = new DCellAttr();
                        }

                        // Merged cells are matched against ranges whose start column is col. At
                        // the start row the cell is written once with its spans. At rows inside or
                        // at the end of the range, the covered columns are skipped without writing
                        // anything.
                        if (mergeRanges != null && cellAttr.setMerge && cellAttr.isMerge) {
                            int size = mergeRanges.size();
                            boolean found = false;
                            for (int m = 0; m < size; m++) {
                                BasicRange range = (BasicRange) mergeRanges.get(m);
                                if (range == null || col != range.getStartColumn()) {
                                    continue;
                                }
                                int startRow = range.getStartRow();
                                if (row == startRow) {
                                    found = true;
                                    CellModel endCell = sheet.getCell(range.getEndRow(), col);
                                    if (endCell != null) {
                                        DCellAttr endAttr = sheetRef.getCellAttr(endCell.getAttrIndex());
                                        if (endAttr != null) {
                                            // Changes go to a copy, not to the attribute returned
                                            // by getCellAttr. The merged cell takes its bottom
                                            // border from the cell in the range's last row.
                                            cellAttr = (DCellAttr) cellAttr.clone();
                                            cellAttr.hasBottomB = endAttr.hasBottomB;
                                            cellAttr.bbColor = endAttr.bbColor;
                                            cellAttr.bbType = endAttr.bbType;
                                            cellAttr.bbWidth = endAttr.bbWidth;
                                        }

                                    }

                                    cellAttr = BookmarkSupport.mergeEndColumnAttr(cellAttr, sheetRef, sheet, row, range.getEndColumn());
                                    writeCell(rowElement, auxSheet, sheet, row, col, rowCount, cellLimit, cellAttr, range, repeatFlag, flagValue, margins, sheetAttr);
                                    col = col + range.getColumnCount();
                                    // A single-row range ends here. Removing it from the cloned
                                    // list keeps later rows from matching it; the sheet's own
                                    // merge vector is untouched.
                                    if (startRow == range.getEndRow()) {
                                        mergeRanges.remove(m);
                                    }

                                    break;
                                }

                                if (row > startRow && row < range.getEndRow()) {
                                    col = col + range.getColumnCount();
                                    found = true;
                                    break;
                                }

                                if (row == range.getEndRow()) {
                                    col = col + range.getColumnCount();
                                    // The range's last row has been consumed, so it is dropped
                                    // from the working list.
                                    mergeRanges.remove(m);
                                    found = true;
                                    break;
                                }
                            }

                            // The cell is marked merged but no range starts or covers it here, so
                            // it is written as a plain one-column cell. The merge flags are
                            // cleared on a copy.
                            if (!found) {
                                DCellAttr plainAttr = (DCellAttr) cellAttr.clone();
                                plainAttr.isMerge = false;
                                plainAttr.setMerge = false;
                                writeCell(rowElement, auxSheet, sheet, row, col, rowCount, cellLimit, plainAttr, null, repeatFlag, flagValue, margins, sheetAttr);
                                col = col + 1;
                            }
                        } else {
                            writeCell(rowElement, auxSheet, sheet, row, col, rowCount, cellLimit, cellAttr, null, repeatFlag, flagValue, margins, sheetAttr);
                            col = col + 1;
                        }
                    }

                    // The row holds only its 表行属性 child, so no cell was written. A grid span of 1
                    // is added so the row is not empty.
                    if (rowElement.nodeCount() < 2) {
                        setGridSpan(rowElement, 1);
                    }

                    if (writer != null) {
                        writer.write(rowElement);
                        rowElement.detach();
                    }
                } catch (Exception ex) {
                    FcShapeLayout.logException(ex);
                    return;
                }
            }
            if (writer != null) {
                writer.writeEndElement(tableElement);
                writer.flush();
                tableElement.detach();
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
            return;
        }
    }

    private void writeCell(Element element, DoorsSheet auxSheet, Worksheet sheet, int row, int col, int totalRows, int cellLimit, DCellAttr cellAttr, BasicRange range, boolean relative, boolean extraFlag, int[] margins, DCellAttr fallbackAttr) throws Exception {
        Element cellElement = XmlBuilder.addChild(element, "单元格", "t0148");
        Element cellPropsElement = XmlBuilder.addChild(cellElement, "单元格属性", "t0149");

        try {
            int widthAttr = sheet.getExtAttrIndex(row, col, 0x3F89);
            if (widthAttr != Integer.MAX_VALUE && widthAttr > 0) {
                Element widthElement = XmlBuilder.addElementWithAttributes(cellPropsElement, "宽度", "t0150", "绝对值 相对值");
                String unit;
                String value;
                // Absolute widths are converted and capped at 1584000, written as 1584.0. Relative
                // widths are capped at 100000, written as 100.0.
                if (!relative) {
                    int widthValue = BookmarkSupport.convertUnit(widthAttr);
                    if (widthValue > 1584000) {
                        widthValue = 1584000;
                    }

                    unit = "绝对值";
                    value = Float.toString(widthValue / 1000.0F);
                } else {
                    unit = "相对值";
                    if (widthAttr > 100000) {
                        widthAttr = 100000;
                    }

                    value = Float.toString(widthAttr / 1000.0F);
                }

                XmlBuilder.setAttribute(widthElement, "t0150", unit, value);
            }

            Element marginElement = XmlBuilder.addElementWithAttributes(cellPropsElement, "单元格边距", "t0151", "上 左 右 下");
            // A value of 0 under 0x3F8B means the cell's own indents are used, each written as 0
            // when unset. Otherwise the table-wide margins apply, stored in the order top, left,
            // bottom, right.
            if (sheet.getExtAttrIndex(row, col, 0x3F8B) == 0) {
                boolean hasTopIndent = cellAttr.hasTopIndent;
                String topValue = hasTopIndent ? Float.toString(BookmarkSupport.convertUnit(cellAttr.topIndent) / 1000.0F) : "0";
                XmlBuilder.setAttribute(marginElement, "t0151", "上", topValue);
                XmlBuilder.setAttribute(marginElement, "t0151", "左", cellAttr.hasLeftIndent ? Float.toString(BookmarkSupport.convertUnit(cellAttr.leftIndent) / 1000.0F) : "0");
                XmlBuilder.setAttribute(marginElement, "t0151", "右", cellAttr.hasRightIndent ? Float.toString(BookmarkSupport.convertUnit(cellAttr.rightIndent) / 1000.0F) : "0");
                XmlBuilder.setAttribute(marginElement, "t0151", "下", cellAttr.hasBottomIndent ? Float.toString(BookmarkSupport.convertUnit(cellAttr.bottomIndent) / 1000.0F) : "0");
            } else if (margins != null && margins.length > 0) {
                XmlBuilder.setAttribute(marginElement, "t0151", "上", Float.toString(margins[0] / 1000.0F));
                XmlBuilder.setAttribute(marginElement, "t0151", "左", Float.toString(margins[1] / 1000.0F));
                XmlBuilder.setAttribute(marginElement, "t0151", "右", Float.toString(margins[3] / 1000.0F));
                XmlBuilder.setAttribute(marginElement, "t0151", "下", Float.toString(margins[2] / 1000.0F));
            }

            // End row and column are exclusive bounds for the border writer. A cell without a
            // range covers exactly one row and one column.
            int endCol = col + 1;
            int endRow = row + 1;
            int rowSpan;
            int columnCount;
            if (range != null) {
                rowSpan = range.getRowCount();
                if (rowSpan > 1) {
                    endRow = row + rowSpan;
                }

                columnCount = range.getColumnCount();
                if (columnCount > 1) {
                    endCol = col + columnCount;
                }
            } else {
                rowSpan = 1;
                columnCount = 1;
            }

            DCellAttr cellBase = sheetRef.getCellAttr(sheet.getAttrIndex());
            Element cellProps = cellPropsElement;
            writeAllBorders(cellPropsElement, cellAttr, cellBase, col, row, cellLimit, totalRows, auxSheet, extraFlag, endCol, endRow);
            writeFillPattern(cellProps, cellAttr, false);
            int verAlign;
            if (cellAttr.hasVerAlign) {
                verAlign = cellAttr.verAlign;
                // An out-of-range alignment index falls back to 0 rather than indexing past
                // VERTICAL_ALIGN_NAMES.
                if (verAlign >= ExportConstants.VERTICAL_ALIGN_NAMES.length || verAlign < 0) {
                    verAlign = 0;
                }
            } else if (fallbackAttr != null && fallbackAttr.hasVerAlign) {
                verAlign = fallbackAttr.verAlign;
                if (verAlign >= ExportConstants.VERTICAL_ALIGN_NAMES.length || verAlign < 0) {
                    verAlign = 0;
                }
            } else {
                verAlign = 0;
            }

            XmlBuilder.setText(XmlBuilder.addChild(cellProps, "垂直对齐方式", "t0154"), ExportConstants.VERTICAL_ALIGN_NAMES[verAlign]);
            if (rowSpan > 1) {
                XmlBuilder.setAttribute(XmlBuilder.addElementWithAttributes(cellProps, "跨行", "t0155", "值"), "t0155", "值", Integer.toString(rowSpan));
            }

            if (columnCount > 1) {
                XmlBuilder.setAttribute(XmlBuilder.addElementWithAttributes(cellProps, "跨列", "t0156", "值"), "t0156", "值", Integer.toString(columnCount));
            }

            boolean wrapFlag = cellAttr.setWrap && cellAttr.isWrap;
            XmlBuilder.addBooleanElement(cellProps, "自动换行", "t0157", "值", wrapFlag);
            boolean fitFlag = cellAttr.setFit && cellAttr.isFit;
            XmlBuilder.addBooleanElement(cellProps, "适应文字", "t0158", "值", fitFlag);
            int diagIndex = sheet.getExtAttrIndex(row, col, 0x3F8E);
            // Only indices 1 to 7 are written, mapped to DIAGONAL_TYPE_NAMES[index - 1]. Any other
            // value writes no diagonal header.
            if (diagIndex > 0 && diagIndex <= 7) {
                XmlBuilder.setAttribute(XmlBuilder.addElementWithAttributes(cellProps, "斜线表头", "t0215", "类型"), "t0215", "类型", ExportConstants.DIAGONAL_TYPE_NAMES[diagIndex - 1]);
            }
        } catch (Exception error) {
            FcShapeLayout.logException(error);
        }

        Object rangeObj = TableUtils.getCellElement(sheet, row, col);
        if (rangeObj instanceof BasicRange && auxSheet != null) {
            BasicRange cellRange = (BasicRange) rangeObj;
            int startRow = cellRange.getStartRow();
            int stopRow = cellRange.getRowCount() + startRow;
            for (; startRow < stopRow; startRow++) {
                Object[] singleRowObjects = auxSheet.getSingleRowObjectForFC(startRow);
                int columnCount = auxSheet.getColumnCount(startRow);
                // For the last paragraph only, lastOffset is the paragraph start plus the lengths
                // of its text runs up to the first null. For example, start 40 with runs of 3 and
                // 5 gives 48.
                if (startRow == stopRow - 1) {
                    lastOffset = ((ParagraphElement) singleRowObjects[0]).getStartOffset(docContext2);
                    int length = singleRowObjects.length;
                    for (int k = 1; k < length; k++) {
                        Text text = (Text) singleRowObjects[k];
                        if (text == null) {
                            break;
                        }

                        lastOffset = lastOffset + text.length();
                    }
                }

                writeParagraph(cellElement, singleRowObjects, columnCount, null, null);
                // Reset after every paragraph, so only the last paragraph of a cell is written
                // with lastOffset set.
                lastOffset = -1;
            }

        }
    }

    private void writeRegionStart(Element element, int type, String name, String id) {
        Element parent = wrapSentence(element);
        String typeName = getAreaTypeName(type);
        Element startElement = XmlBuilder.addElementWithAttributes(parent, "区域开始", "t0121", "标识符 名称 类型");
        XmlBuilder.setAttribute(startElement, "t0121", "标识符", id);
        // The name attribute is optional; identifier and type are always written.
        if (HtmlUtils.isNotEmpty(name)) {
            XmlBuilder.setAttribute(startElement, "t0121", "名称", name);
        }

        XmlBuilder.setAttribute(startElement, "t0121", "类型", typeName);
    }

    private Element writeTableRow(Element element, int row, Worksheet sheet) throws Exception {
        Element rowElement = XmlBuilder.addChild(element, "行", "t0143");
        Element rowProps = XmlBuilder.addChild(rowElement, "表行属性", "t0144");

        try {
            int rowAttr = sheet.getRowExtAttrIndex(row, 0x3F84);
            // Integer.MAX_VALUE means unset and is treated as 0, which writes no height. A value
            // of 1 under 0x3F8D makes the height fixed; anything else makes it a minimum.
            if (rowAttr == Integer.MAX_VALUE) {
                rowAttr = 0;
            }

            if (rowAttr > 0) {
                String heightText = Float.toString(rowAttr / 1000.0F);
                XmlBuilder.setAttribute(XmlBuilder.addElementWithAttributes(rowProps, "高度", "t0145", "固定值 最小值"), "t0145", Integer.valueOf(1).equals(Integer.valueOf(sheet.getRowExtAttrIndex(row, 0x3F8D))) ? "固定值" : "最小值", heightText);
            }

            if (sheet.getRowExtAttrIndex(row, 0x3F85) == 1) {
                XmlBuilder.setAttribute(XmlBuilder.addElementWithAttributes(rowProps, "跨页", "t0146", "值"), "t0146", "值", "true");
            }

            if (sheet.getRowExtAttrIndex(row, 0x3F86) == 1) {
                XmlBuilder.setAttribute(XmlBuilder.addElementWithAttributes(rowProps, "表头行", "t0147", "值"), "t0147", "值", "true");
            }

        } catch (Exception error) {
            FcShapeLayout.logException(error);
        }

        return rowElement;
    }

    private void writeRegionEnd(Element element, int type, String ref) {
        // Type 2 also writes the hyperlink from indexArray, before the region end marker is added.
        if (type == 2) {
            writeHyperlink(indexArray, ref);
        }

        Element parent = wrapSentence(element);
        XmlBuilder.setAttribute(XmlBuilder.addElementWithAttributes(parent, "区域结束", "t0122", "标识符引用"), "t0122", "标识符引用", ref);
    }

}
