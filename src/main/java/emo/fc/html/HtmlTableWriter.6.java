package emo.fc.html;

import com.android.java.awt.Color;

import emo.fc.html.GridCell;
import app.table.model.Table;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.rtf.CharBuffer;
import emo.fc.table.BookmarkSupport;
import emo.frame.shape.FcShapeLayout;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * 将表格、批注锚点以及超链接文本写出为 HTML 元素。
 */
public class HtmlTableWriter {

    /**
     * commentStarts, commentEnds and commentIds are parallel lists read by the same index. An
     * entry is removed from all three at once when its reference is written.
     */
    private Vector<Long> commentStarts;
    private Vector<Long> commentEnds;
    /**
     * anchorStarts pairs with commentIndexes, and anchorEnds pairs with anchorSlots. Each pair
     * must keep equal lengths.
     */
    private Vector<Long> anchorStarts;
    private Vector<Long> anchorEnds;
    private IntList anchorSlots;
    private IntList commentIndexes;
    private IntList commentIds;
    private Vector<ShapeObject> commentFields;
    private boolean hasSavedState;
    private TreeSet<Long> pendingPositions;
    private HashMap<Integer, String> commentInitials;
    private HyperLink currentLink;
    private int tableDepth;
    private int sectionType;
    private IntList attrBuffer;
    private IntList anchorIds;
    private int currentColSpan;
    private AttrHelper fieldModel;
    private WPDocument document;
    private boolean inTable;
    private DoorsWorkbook book;
    private SpreadsheetBook workbook;
    private boolean endnoteActive;
    private WPStyleManager styleManager;
    private boolean fullRowFlag;
    private Vector<String> styleNames;
    private Table fieldSource;
    private CellAttrSource attrLibrary;
    private PivotAxis currentField;
    private BasicRange ranges[];
    private long rangeEnd;
    private int customStyleCount;
    private DoorsItem state;
    private boolean hasOpenRanges;
    private long lastPosition = -1L;
    private Vector<Long> pendingStarts = new Vector<>();
    private Vector<Long> pendingEnds = new Vector<>();
    private Vector<String> pendingNames = new Vector<>();
    private Vector<String> pendingIds = new Vector<>();
    private CharBuffer charBuffer = new CharBuffer();
    private long lastOffset = -1L;

    /**
     * Writes the single range of the linked sheet as an HTML table, one row element per sheet row.
     * Placeholder cells pad rows that start late or end early.
     */
    private void writeSheetTable(Element parent, Object[] parms) {
        try {
            // Only a single range with a table source is exported. Otherwise nothing is written.
            if (ranges == null || ranges.length != 1 || fieldSource == null) {
                return;
            }

            if (book == null) {
                return;
            }

            if (workbook == null) {
                workbook = book.getDocumentInfo();
                if (workbook == null) {
                    return;
                }
            }
            final Worksheet sheet = workbook.getSheet(fieldSource.getSheetID());
            if (sheet == null) {
                return;
            }
            final DoorsSheet auxSheet = sheet.getAuxSheet();
            if (auxSheet == null) {
                return;
            }
            if (attrLibrary == null) {
                attrLibrary = workbook.getLibSet();
            }
            // The sheet's merge list is copied because ranges are removed from it as they are used
            // up. The copy is shallow, so the range objects are still shared with the sheet.
            Vector mergeRanges = sheet.getMergeVector() != null ? (Vector) sheet.getMergeVector().clone() : null;
            AttributeSet2 oAttr = ((Element2) parms[0]).getAttributes();
            int startRow = ranges[0].getStartRow();
            int endRow = ranges[0].getEndRow();
            int startCol = ranges[0].getStartColumn();
            int endCol = ranges[0].getEndColumn();
            int sheetCols = fieldSource.getEndCol();
            float[] widths = new float[endCol - startCol + 1];
            for (int i = 0; i <= endCol - startCol; ++i) {
                // Widths are indexed by column minus startCol. Integer.MAX_VALUE marks an unset
                // width and is replaced by 25000, which becomes 25.0 after dividing by 1000.
                int value = sheet.getColExtAttrIndex(i + startCol, 16263);
                if (Integer.MAX_VALUE == value) {
                    value = 25000;
                }

                widths[i] = (float) value / 1000.0F;
            }

            Element table = parent.addElement("table");
            int direction = styleManager.getDirection(oAttr);
            boolean tableShapeRole = direction == 1;
            int shapeRole = BookmarkSupport.getShapeRole(oAttr, auxSheet, tableShapeRole, document, styleManager);
            int[] layoutTypes = BookmarkSupport.getLayoutTypes(auxSheet);
            DCellAttr tableAttr = attrLibrary.getCellAttr(sheet.getAttrIndex());
            boolean isWPSType = styleManager.isNeedRaoPai(oAttr);
            String tableStyleName = cellStyle(table, auxSheet, sheet, shapeRole, layoutTypes, oAttr, fieldSource, fieldSource.getColCount() - 1 == widths.length, isWPSType, false);
            Integer hideTitle = (Integer) auxSheet.getCellObjectForFC(203, 0);
            boolean hasHiddenTitle = hideTitle != null && hideTitle.intValue() != 0;
            IntList ifCellLMType = new IntList(); // 如果单元格描边类型是粗细双实线，记录其位置信息
            // equals turns a null from the sheet into false, so only the value 1 turns this on.
            boolean hideEndRows = Integer.valueOf(1).equals(auxSheet.getCellObjectForFC(203, 12));
            int maxCol = 0;
            // 置位后不再检查合并范围与已记录的列区间是否交叉
            boolean leftMerge = false;
            Element thead = null;
            while (startRow <= endRow) {
                // 导出行，如果是 THEAD 则添加行到 thead 元素下面
                boolean isTheadRow = sheet.getRowExtAttrIndex(startRow, 16262) == 1;
                // A THEAD is opened only when sheet row 0 is a heading row. Heading rows that
                // follow it stay in it, but the first body row clears thead, so heading flags on
                // later rows go into the table body.
                if (startRow == 0 && isTheadRow) {
                    thead = table.addElement("THEAD");
                }
                DefaultIValue headingRowStyle = new DefaultIValue(); // 存储行的样式（如 mso-row-margin），方便添加到行里。
                Element row;
                if (null != thead && isTheadRow) {
                    row = writeRow(thead, startRow, sheet, headingRowStyle);
                } else {
                    row = writeRow(table, startRow, sheet, headingRowStyle);
                    thead = null;
                }

                // Cells at or beyond maxCol are treated as empty below, which ends the row with a
                // right placeholder.
                maxCol = findLastFilledColumn(maxCol, startRow, startCol, endCol, sheetCols, sheet);
                int i = startCol;
                int cellStartCol = i; // 行左边补位的起始列
                boolean cellWritten = false;
                DCellAttr leftListAttr = null;
                DefaultIValue listStyleType = null;
                int leftMarginSpan = -1;
                boolean started = false;
                DefaultIValue rowCell = null;
                DCellAttr rightListAttr = null;
                int listRegionRow = -1;
                while (i <= endCol) {
                    CellModel cell = sheet.getCell(startRow, i);
                    if (cell != null && TableUtils.getCellElement(sheet, startRow, i) instanceof ComposeElement && i < maxCol) {
                        DCellAttr cellAttr = attrLibrary.getCellAttr(cell.getAttrIndex());
                        if (!started) {
                            // Columns before the first written cell become one left placeholder.
                            // Merged cells skipped there advance cellStartCol, so they are not
                            // counted in the span.
                            int span = i - cellStartCol;
                            if (span > 0) {
                                // 在行左边补位
                                int cellWidth = 0;
                                for (int j = 0; j < span; ++j) {
                                    cellWidth += (int) (widths[j] * Units.scale);
                                }
                                DefaultIValue marginStyle = addPlaceholderCell(row, cellWidth, span, "mso-row-margin-left", headingRowStyle);
                                if (startRow + 1 <= endRow) { // 添加左边补位后的底框
                                    try {
                                        GridCell tmp = fieldSource.getCellForGrid(startRow + 1, i - 1);
                                        // The left placeholder gets a bottom border only when the
                                        // next row starts at startCol, so the line runs under the
                                        // gap where the next row is wider.
                                        if (tmp != null && !tmp.isSelected()
                                                && findFirstFilledColumn(startRow + 1, startCol, endCol, sheet) == startCol) {
                                            leftListAttr = TableUtils.getCellAttr(sheet, tmp.getRange().getStartRow(), tmp.getRange().getStartColumn());
                                            listStyleType = marginStyle;
                                            leftMarginSpan = startRow + 1;
                                        }
                                    } catch (Exception e) {
                                        FcShapeLayout.logException(e);
                                    }
                                }
                                leftMerge = true;
                            }
                            started = true;
                        }

                        if (cellAttr == null) {
                            cellAttr = new DCellAttr();
                        }
                        if (mergeRanges != null && cellAttr.setMerge && cellAttr.isMerge) {
                            int size = mergeRanges.size();
                            boolean found = false;
                            for (int x = 0; x < size; ++x) {
                                BasicRange range = (BasicRange) mergeRanges.get(x);
                                // Only ranges starting at the current column apply. A range lying
                                // wholly below this row matches none of the three row tests and is
                                // passed over.
                                if (range == null || i != range.getStartColumn()) {
                                    continue;
                                }
                                // This is an exclusive end column, clamped to endCol. For example,
                                // a merge over columns 2 to 4 with endCol 10 gives 5, so the
                                // widths of columns 2, 3 and 4 are summed.
                                int endMergeCol = range.getEndColumn() + 1;
                                if (endMergeCol > endCol) {
                                    endMergeCol = endCol;
                                }
                                int rangeStartRow = range.getStartRow();
                                if (startRow == rangeStartRow) {
                                    float rangeWidth = 0.0F;
                                    for (int k = i; k < endMergeCol; ++k) {
                                        rangeWidth += widths[k - startCol];
                                    }
                                    CellModel lastCell = sheet.getCell(range.getEndRow(), i);
                                    if (lastCell != null) {
                                        DCellAttr cellAttr2 = attrLibrary.getCellAttr(lastCell.getAttrIndex());
                                        if (cellAttr2 != null) { // 获取合并单元格最后一个单元格的底框
                                            // The attribute is cloned before the bottom border of
                                            // the merge's last row is copied onto it, so the
                                            // library's attribute is not changed. The merged cell
                                            // then draws the bottom edge of the whole merged area.
                                            cellAttr = (DCellAttr) cellAttr.clone();
                                            cellAttr.hasBottomB = cellAttr2.hasBottomB;
                                            cellAttr.bbColor = cellAttr2.bbColor;
                                            cellAttr.bbType = cellAttr2.bbType;
                                            cellAttr.bbWidth = cellAttr2.bbWidth;
                                        }
                                    }

                                    cellAttr = BookmarkSupport.mergeEdgeBorders(cellAttr, attrLibrary, sheet, startRow, range.getEndColumn());
                                    writeCell(row, auxSheet, sheet, startRow, i, endRow + 1, maxCol, cellAttr, range, rangeWidth, hideEndRows, hasHiddenTitle, tableStyleName, tableAttr);

                                    // 判断合并范围是否包含了左边框为粗细粗双实线的单元格
                                    if (!leftMerge && range.getColumnCount() > 1) {
                                        int cellCount = ifCellLMType.size() / 2;
                                        for (int j = 0; j < cellCount; ++j) {
                                            if ((i > ifCellLMType.elementAt(j) && i < ifCellLMType.elementAt(j + 1))
                                                    || (endMergeCol > ifCellLMType.elementAt(j) && endMergeCol < ifCellLMType.elementAt(j + 1))) {
                                                ifCellLMType.clear();
                                                leftMerge = true;
                                                // From here on leftMerge stays true for the rest of
                                                // the table. Every later use of this list is guarded
                                                // by !leftMerge, so the null is never read.
                                                ifCellLMType = null;
                                                break;
                                            }
                                        }
                                        if (!leftMerge) {
                                            ifCellLMType.append(i);
                                            ifCellLMType.append(endMergeCol);
                                        }
                                    }
                                    i += range.getColumnCount();
                                    if (rangeStartRow == range.getEndRow()) {
                                        // A single-row merge is done once written, so it is
                                        // dropped and no later row matches it.
                                        mergeRanges.remove(x);
                                        cellWritten = true;
                                    }
                                    found = true;
                                    break;
                                }
                                // Rows strictly inside a multi-row merge get no cell for these
                                // columns, because the cell written on the merge's first row spans
                                // them.
                                if (startRow > rangeStartRow && startRow < range.getEndRow()) {
                                    i += range.getColumnCount();
                                    found = true;
                                    break;
                                }
                                // On a merge's last row its columns are skipped too, and the range
                                // is dropped because no later row can fall inside it.
                                if (startRow == range.getEndRow()) {
                                    i += range.getColumnCount();
                                    mergeRanges.remove(x);
                                    found = true;
                                    break;
                                }
                            }

                            // The cell is flagged as merged but no range starts at this column, so
                            // it is written as a plain cell. The flags are cleared on a copy, not
                            // on the library's attribute.
                            if (!found) {
                                DCellAttr singleAttr = (DCellAttr) cellAttr.clone();
                                singleAttr.isMerge = false;
                                singleAttr.setMerge = false;
                                writeCell(row, auxSheet, sheet, startRow, i, endRow + 1, maxCol, singleAttr, null, widths[i - startCol], hideEndRows, hasHiddenTitle, tableStyleName, tableAttr);
                                ++i;
                                cellWritten = true;
                            }
                        } else {
                            int endIndex = i + 1;
                            writeCell(row, auxSheet, sheet, startRow, i, endRow + 1, maxCol, cellAttr, null, widths[i - startCol], hideEndRows, hasHiddenTitle, tableStyleName, tableAttr);
                            i = endIndex;
                            cellWritten = true;
                        }
                        continue;
                    }
                    if (started) {
                        // A non-empty cell that is not a ComposeElement is skipped without ending
                        // the row.
                        if (cell != null && i < maxCol) {
                            ++i;
                            continue;
                        }
                        // 在行右边补位
                        int cellWidth = 0;
                        for (int j = i; j <= endCol; ++j) {
                            cellWidth += (int) (widths[j - startCol] * Units.scale);
                        }
                        rowCell = addPlaceholderCell(row, cellWidth, endCol - i + 1, "mso-row-margin-right", headingRowStyle);
                        listRegionRow = startRow + 1;
                        if (listRegionRow <= endRow) {
                            try {
                                GridCell tmp = fieldSource.getCellForGrid(listRegionRow, i);
                                // The right placeholder keeps its bottom border only when the next
                                // row reaches the right edge. Otherwise rowCell is cleared and no
                                // border is written for it.
                                if (tmp != null && !tmp.isSelected()
                                        && findLastFilledColumn(maxCol, listRegionRow, startCol, endCol, sheetCols, sheet) == endCol + 1) {
                                    rightListAttr = TableUtils.getCellAttr(sheet, tmp.getRange().getStartRow(), tmp.getRange().getStartColumn());
                                } else {
                                    rowCell = null;
                                    listRegionRow = -1;
                                }
                            } catch (Exception e) {
                                FcShapeLayout.logException(e);
                                rowCell = null;
                                rightListAttr = null;
                                listRegionRow = -1;
                            }
                        } else {
                            rowCell = null;
                            listRegionRow = -1;
                        }
                        leftMerge = true;
                        break;
                    }
                    ++i;
                    if (cell != null && attrLibrary.getCellAttr(cell.getAttrIndex()) != null
                            && attrLibrary.getCellAttr(cell.getAttrIndex()).isMerge) {
                        ++cellStartCol;
                    }
                }
                // A row in which no cell was written still gets a filler cell.
                if (!cellWritten) {
                    addMisalignedRowCell(row);
                }
                // Margin styles gathered from the placeholders are added as one style attribute
                // after all cells are written.
                if (headingRowStyle.size() > 0) {
                    headingRowStyle.setQuoteStrategy(2);
                    row.add(new CompoundAttribute("style", headingRowStyle));
                }
                if (listStyleType == null && rowCell == null) {
                    ++startRow;
                    continue;
                }
                // A failure while writing placeholder borders is logged and affects only this row.
                // A failure elsewhere ends the whole table.
                try {
                    DCellAttr leftLMAttr = attrLibrary.getCellAttr(sheet.getAttrIndex());
                    if (leftLMAttr == null) { // 使用表格的默认边框
                        leftLMAttr = BookmarkSupport.getDefaultCellAttr(auxSheet);
                    }
                    int defaultBorderLineType = -2; // 默认使用无边框线形
                    Color defaultBorderColor = null; // 默认边框颜色
                    float defaultBorderLineWidth = 0.0F; // 默认边框宽度
                    Integer borderLineT = (Integer) auxSheet.getCellObjectForFC(203, 18);
                    // A line type of -2 keeps the no-border default. Color and width are read only
                    // when a line type is set.
                    if (borderLineT != null && borderLineT != -2) {
                        defaultBorderLineType = borderLineT;
                        Integer borderColor = (Integer) auxSheet.getCellObjectForFC(203, 19);
                        if (borderColor != null) {
                            defaultBorderColor = TableUtils.toColor(borderColor);
                        }
                        Float tmp = (Float) auxSheet.getCellObjectForFC(203, 20);
                        if (tmp != null) {
                            defaultBorderLineWidth = tmp;
                        }
                    }
                    if (listStyleType != null && leftListAttr != null) {
                        // The next row's top border becomes the placeholder's bottom border, so
                        // the line between the rows stays continuous. A type of -1 falls back to
                        // the table's border.
                        if (leftListAttr.hasTopB && leftListAttr.tbType != -1) {
                            state.writeBorder(leftListAttr.tbColor, leftListAttr.tbType, leftListAttr.tbWidth, listStyleType, "border-bottom", "mso-border-bottom-alt");
                        } else if (leftLMAttr != null) {
                            if (leftMarginSpan == 0 && !hasHiddenTitle) {
                                if (leftLMAttr.hasTopB) {
                                    state.writeBorder(leftLMAttr.tbColor, leftLMAttr.tbType, leftLMAttr.tbWidth, listStyleType, "border-bottom", "mso-border-bottom-alt");
                                }
                            } else {
                                state.writeBorder(defaultBorderColor, defaultBorderLineType, defaultBorderLineWidth, listStyleType, "border-bottom", "mso-border-bottom-alt");
                            }
                        }
                    }
                    if (rowCell != null && rightListAttr != null) {
                        if (rightListAttr.hasTopB && rightListAttr.tbType != -1) {
                            state.writeBorder(rightListAttr.tbColor, rightListAttr.tbType, rightListAttr.tbWidth, rowCell, "border-bottom", "mso-border-bottom-alt");
                        } else if (leftLMAttr != null) {
                            if (listRegionRow == 0 && !hasHiddenTitle) {
                                if (leftLMAttr.hasTopB) {
                                    state.writeBorder(leftLMAttr.tbColor, leftLMAttr.tbType, leftLMAttr.tbWidth, rowCell, "border-bottom", "mso-border-bottom-alt");
                                }
                            } else {
                                state.writeBorder(defaultBorderColor, defaultBorderLineType, defaultBorderLineWidth, rowCell, "border-bottom", "mso-border-bottom-alt");
                            }
                        }
                    }
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
                ++startRow;
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Opens an a element for each pending comment that starts at startPos and ends at or after
     * endPos, each one nested in the previous. The innermost is returned, so the text that follows
     * lands inside all of them.
     */
    private Element writeCommentReferences(Element parent, long startPos, long endPos) {
        int size = commentStarts.size();
        if (size > 0) {
            int i = 0;
            while (i < size) {
                if (startPos != commentStarts.elementAt(i).longValue() || endPos > commentEnds.elementAt(i).longValue()) {
                    ++i;
                    continue;
                }
                int id = commentIds.get(i);
                parent = parent.addElement("a");
                DefaultIValue style = new DefaultIValue();
                CompoundAttribute attr = new CompoundAttribute("style", style);
                String initial = commentInitials.get(id);
                if (initial == null) {
                    initial = "u";
                }

                // The reference number is one-based. For example, id 2 with no recorded initial
                // gives "u_3".
                ++id;
                style.addAttribute("mso-comment-reference", initial + "_" + Integer.toString(id));
                parent.add(attr);
                // The end position and the zero-based id move to the end-anchor lists, and
                // writeCommentAnchors adds one when it writes the closing anchor.
                anchorEnds.addElement(commentEnds.get(i));
                anchorSlots.add(commentIds.get(i));

                // i is not advanced after removal, because the next entry shifts into position i.
                commentStarts.remove(i);
                commentEnds.remove(i);
                commentIds.remove(i);
                --size;
            }
        }
        return parent;
    }

    private void writeTextRun(Element parent, Element2 element2, long offset, String text) throws Exception {
        AttributeSet2 attrs = element2.getAttributes();
        // A link in the run's own attributes takes precedence over one from its style.
        currentLink = getHyperLink(attrs);
        if (currentLink == null) {
            currentLink = styleManager.getHyperLink(attrs);
        }
        if (currentLink != null) {
            if (hasSavedState) {
                // Saved bookmark anchors are written before the link element opens, so they sit
                // outside it.
                writeBookmarkAnchors(parent, offset);
            }
            parent = writeHyperlink(parent);
        }

        // The run is split around pending positions only when ranges are open, no custom style is
        // counted and a pending position falls within the run's span.
        if (hasOpenRanges && customStyleCount == 0 && BookmarkSupport.hasPositionInRange(offset, text.length() + offset, pendingPositions)) {
            writeTextRun2(parent, element2, offset, text);
        } else {
            writeSplitText(parent, element2, offset, text);
        }

        // Once the state reports the link ended, currentLink is cleared so the next run does not
        // continue it.
        if (state.hyperlinkEnded) {
            state.hyperlinkEnded = false;
            currentLink = null;
        }
    }

    /**
     * Writes start anchors for comments beginning at pos and end anchors for comments ending
     * there. Each is wrapped in an "[if !supportAnnotations]" conditional block.
     */
    private Element writeCommentAnchors(Element parent, long pos) {
        int size = anchorStarts.size();
        int size2 = anchorEnds.size();

        int i = 0;

        while (i < size) {
            if (pos != anchorStarts.elementAt(i).longValue()) {
                ++i;
            } else {
                int commentIndex = commentIndexes.get(i);
                Element anchor = parent.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
                anchor.addAttribute("class", "msocomanchor");
                anchor.addAttribute("id", "_anchor_".concat(Integer.toString(commentIndexes.get(i) + 1)));
                // For comment index 2 with no initial, this gives id "_anchor_3", name
                // "_msoanchor_3", href "#_msocom_3" and text "[u3]".
                int number = commentIndex + 1;
                anchor.addAttribute("name", "_msoanchor_" + Integer.toString(number));
                anchor.addAttribute("href", "#_msocom_" + Integer.toString(number));
                String initial = commentInitials.get(commentIndex);
                if (initial == null) {
                    initial = "u";
                }

                anchor.addText("[" + initial + Integer.toString(number) + "]");
                // A written start anchor is removed so it appears once. i stays put because the
                // next entry shifts into its place.
                anchorStarts.remove(i);
                commentIndexes.remove(i);
                --size;
            }
        }

        // End anchors link to "#_mso_" instead of "#_msocom_" and have no name attribute. This
        // loop removes nothing from anchorEnds or anchorSlots.
        for (i = 0; i < size2; ++i) {
            if (pos == anchorEnds.elementAt(i).longValue()) {
                int anchorIndex = anchorSlots.get(i);
                Element anchor = parent.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
                anchor.addAttribute("class", "msocomanchor");
                int number = anchorIndex + 1;
                anchor.addAttribute("id", "_anchor_".concat(Integer.toString(number)));
                anchor.addAttribute("href", "#_mso_" + Integer.toString(number));
                String initial = commentInitials.get(anchorIndex);
                if (initial == null) {
                    initial = "u";
                }
                anchor.addText("[" + initial + Integer.toString(number) + "]");
            }
        }
        return parent;
    }
}
