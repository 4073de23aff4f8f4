package emo.fc.html;

import com.android.java.awt.Color;

import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import app.doc.util.ShortTableSearch;
import app.table.model.Table;
import app.table.model.TableCell;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlTableWriter {
    private boolean endnoteActive;
    private int footnoteIndex;
    private boolean hasSavedState;
    private Vector<Long> bookmarkStarts2;
    private Vector<Long> bookmarkEnds2;
    private Vector<Long> colStartOffsets;
    private Vector<Long> colEndOffsets;
    private Vector<String> bookmarkNames2;
    private Vector<String> classNames;
    private boolean inFormField;
    private boolean formFieldClosed;
    private HyperLink currentLink;
    private int tableDepth;
    private boolean dirty;
    private Vector<Long> fieldPositions;
    private IntList anchorIds;
    private IntList attrBuffer;
    private int commentCount;
    private int currentColSpan;
    private ElementRecord currentField;
    private WPDocument document;
    private Vector<ElementRecord> fieldStack;
    private DoorsSheet auxSheet;
    private boolean inTable;
    private DoorsWorkbook book;
    private SpreadsheetBook workbook;
    private boolean pendingSection;
    private WPStyleManager styleManager;
    private boolean contentModified;
    private Vector<String> classNames2;
    private CellAttrSource attrLibrary;
    private HyperLink pendingLink;
    private boolean inListMode;
    private boolean savedFormFieldClosed;
    private Element currentElement;
    private long rangeStart;
    private boolean hasSavedRows;
    private Element savedElement;
    private long rangeEnd;
    private short[] fontIds;
    private long lastPosition;
    private byte fontFamily;
    private long currentStart;
    private boolean pendingFlag;
    private int startColumnIndex;
    private int fieldIndex;
    private int columnIndex;
    private int savedColSpan;
    private ExportContext state;
    private ElementRecord entryCursor;
    private boolean abort;
    private boolean firstRow;
    private ParagraphElement currentParagraph;
    private ParagraphElement endPara;
    private int currentIndex = -1;
    private Vector<String> bookmarks = new Vector<>();
    private Vector<Long> pendingStarts2 = new Vector<>();
    private Vector<Long> bookmarkPositions = new Vector<>();
    private Vector<Long> savedColStarts = new Vector<>();
    private Vector<Long> longIdsB = new Vector<>();
    private Vector<String> classAttributes = new Vector<>();
    private Vector<String> savedStyleNames = new Vector<>();
    private Vector<Long> completedStarts = new Vector<>();
    private IntList listIds = new IntList();
    private IntList helperBuffer = new IntList();
    private Vector<ElementRecord> entryList = new Vector<>();
    private Vector<Element2> listWriters = new Vector<>();

    private void exportTable(Element element, Object[] args) {
        Table table;
        Worksheet sheet;
        DoorsSheet tableSheet;
        Vector mergeRanges;
        int rowCount;
        int colCount;
        float[] widths;
        Element tableElement;
        boolean hasHeaderFlag;
        DCellAttr sheetAttr;
        String styleName;
        IntList spans;
        boolean equalsOne;
        try {
            int tableIndex = ShortTableSearch.findValue(((Element2) args[0]).getOtherAttr(), 16048);
            // A negative index, or one above getColumnCount(89), ends the export without adding
            // any element. Only a Table stored at that cell goes on past the next check.
            if (tableIndex < 0 || tableIndex > this.auxSheet.getColumnCount(89)) {
                return;
            }
            Object cellObject = this.auxSheet.getCellObjectForFC(89, tableIndex);
            if (!(cellObject instanceof Table)) {
                return;
            }
            table = (Table) cellObject;
            DoorsWorkbook currentBook = this.book;
            if (currentBook == null) {
                return;
            }
            // The workbook info is fetched once and cached. Later tables reuse it, and a null
            // result stops this table before anything is written.
            if (this.workbook == null && (this.workbook = currentBook.getDocumentInfo()) == null) {
                return;
            }
            sheet = this.workbook.getSheet(table.getSheetID());
            if (sheet == null) {
                return;
            }
            tableSheet = sheet.getAuxSheet();
            if (tableSheet == null) {
                return;
            }
            // The attribute library is likewise fetched once and kept for the writer's lifetime.
            if (this.attrLibrary == null) {
                this.attrLibrary = this.workbook.getLibSet();
            }
            // Merge ranges are removed from this list as their rows are finished, so the sheet's
            // own vector is cloned first. A sheet with no merge vector leaves this null, and then
            // every cell takes the plain path.
            mergeRanges = sheet.getMergeVector() != null ? (Vector) sheet.getMergeVector().clone() : null;
            AttributeSet2 attributes = ((Element2) args[0]).getAttributes();
            rowCount = table.getRowCount();
            // The last grid column is not exported. Arrays sized by colCount, such as widths, hold
            // one entry per exported column.
            colCount = table.getColCount() - 1;
            widths = new float[colCount];
            for (int col = 0; col < colCount; col++) {
                int colWidth = sheet.getColExtAttrIndex(col, 16263);
                // Columns without a stored width use the default of 25000
                if (Integer.MAX_VALUE == colWidth) {
                    colWidth = 25000;
                }
                // Stored widths are in thousandths, so 25000 becomes 25.0. Later code multiplies
                // this by Units.pixelScale to get pixel widths.
                widths[col] = colWidth / 1000.0F;
            }
            tableElement = element.addElement("table");
            int offset = BookmarkSupport.getTableOffset(attributes, tableSheet,
                    this.styleManager.getDirection(attributes) == 1, this.document, this.styleManager);
            // A non-zero Integer means the table has a header, and a missing value means it does
            // not. A value of any other type throws here and ends the export in the catch below.
            Integer headerFlag = (Integer) tableSheet.getCellObjectForFC(203, 0);
            hasHeaderFlag = headerFlag != null && headerFlag.intValue() != 0;
            int[] colInfo = BookmarkSupport.getColumnFlags(tableSheet);
            sheetAttr = this.attrLibrary.getCellAttr(sheet.getAttrIndex());
            styleName = this.cellStyle(tableElement, tableSheet, sheet, offset, colInfo, attributes, table, true,
                    this.styleManager.isNeedRaoPai(attributes), hasHeaderFlag);
            spans = new IntList();
            // This is true only when the stored object equals Integer 1. A null or any other value
            // gives false.
            equalsOne = Integer.valueOf(1).equals(tableSheet.getCellObjectForFC(203, 12));
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return;
        }

        Element headElement = null;
        boolean misaligned = false;
        try {
            // THEAD is opened only when row 0 is a header row. Consecutive header rows go into it,
            // and the first ordinary row clears headElement, so later header rows are written to
            // the table body.
            for (int row = 0; row < rowCount; row++) {
                boolean isHeaderRow = sheet.getRowExtAttrIndex(row, 16262) == 1;
                if (row == 0 && isHeaderRow) {
                    headElement = tableElement.addElement("THEAD");
                }
                DefaultIValue rowStyle = new DefaultIValue();
                Element rowElement;
                if (headElement != null && isHeaderRow) {
                    rowElement = this.writeRow(headElement, row, sheet, rowStyle);
                } else {
                    rowElement = this.writeRow(tableElement, row, sheet, rowStyle);
                    headElement = null;
                }
                int endColumn = BookmarkSupport.getRowEndColumn(row, colCount, sheet);
                DCellAttr leftBorderAttr = null;
                DefaultIValue leftMargin = null;
                int col = 0;
                boolean wroteCell = false;
                int skippedMerged = 0;
                int leftNextRow = -1;
                boolean started = false;
                int rightNextRow = -1;
                DCellAttr rightBorderAttr = null;
                DefaultIValue rightMargin = null;
                while (col < colCount) {
                    CellModel cell = sheet.getCell(row, col);
                    // A cell counts as empty when it is missing, is not a ComposeElement, or lies
                    // at or past the row's end column.
                    if (cell == null || !(TableUtils.getCellElement(sheet, row, col) instanceof ComposeElement)
                            || col >= endColumn) {
                        // Once a content cell has been written, empty cells before endColumn are
                        // skipped with no output. A missing cell or reaching endColumn closes the
                        // row with a right margin cell.
                        if (started) {
                            if (cell != null && col < endColumn) {
                                col++;
                                continue;
                            }
                            // The rest of the row is empty: pad it with a right margin cell
                            int marginWidth = 0;
                            for (int i = col; i < colCount; i++) {
                                marginWidth += (int) (widths[i] * Units.pixelScale);
                            }
                            rightMargin = this.addPlaceholderCell(rowElement, marginWidth, colCount - col,
                                    "mso-row-margin-right", rowStyle);
                            rightNextRow = row + 1;
                            boolean bordered = false;
                            // The right margin is kept for border styling only when a next row
                            // exists, its grid cell here is not selected, and that row reaches the
                            // last column. Otherwise the placeholder cell stays in the row but
                            // gets no border.
                            if (rightNextRow < rowCount) {
                                try {
                                    TableCell gridCell = table.getCellForGrid(rightNextRow, col);
                                    if (gridCell != null && !gridCell.isSelected()
                                            && BookmarkSupport.getRowEndColumn(rightNextRow, colCount, sheet) == colCount) {
                                        rightBorderAttr = TableUtils.getCellAttr(sheet,
                                                gridCell.getRange().getStartRow(),
                                                gridCell.getRange().getStartColumn());
                                        bordered = true;
                                    }
                                } catch (Exception e) {
                                    FcShapeLayout.logException(e);
                                }
                            }
                            if (!bordered) {
                                rightMargin = null;
                                rightBorderAttr = null;
                                rightNextRow = -1;
                            }
                            // Any margin cell sets misaligned, which later adds the fixed-width
                            // guard row.
                            misaligned = true;
                            break;
                        }
                        col++;
                        // Merged cells skipped before the first content cell are not counted
                        // toward the left margin. For example, col 3 with one skipped merged cell
                        // gives 2 leading columns.
                        if (cell != null && this.attrLibrary.getCellAttr(cell.getAttrIndex()) != null
                                && this.attrLibrary.getCellAttr(cell.getAttrIndex()).isMerge) {
                            skippedMerged++;
                        }
                    } else {
                        DCellAttr cellAttr = this.attrLibrary.getCellAttr(cell.getAttrIndex());
                        if (!started) {
                            // Leading empty columns become a left margin cell
                            int leadingColumns = col - skippedMerged;
                            if (leadingColumns > 0) {
                                int marginWidth = 0;
                                for (int i = 0; i < leadingColumns; i++) {
                                    marginWidth += (int) (widths[i] * Units.pixelScale);
                                }
                                DefaultIValue margin = this.addPlaceholderCell(rowElement, marginWidth, leadingColumns,
                                        "mso-row-margin-left", rowStyle);
                                int nextRow = row + 1;
                                if (nextRow < rowCount) {
                                    try {
                                        // The border source is the next row's grid cell just left
                                        // of the first content column. It is used only when that
                                        // row starts at column 0.
                                        TableCell gridCell = table.getCellForGrid(nextRow, col - 1);
                                        if (gridCell != null && !gridCell.isSelected()
                                                && BookmarkSupport.getRowStartColumn(nextRow, colCount, sheet) == 0) {
                                            leftBorderAttr = TableUtils.getCellAttr(sheet,
                                                    gridCell.getRange().getStartRow(),
                                                    gridCell.getRange().getStartColumn());
                                            leftMargin = margin;
                                            leftNextRow = nextRow;
                                        }
                                    } catch (Exception e) {
                                        FcShapeLayout.logException(e);
                                    }
                                }
                                misaligned = true;
                            }
                            started = true;
                        }
                        if (cellAttr == null) {
                            cellAttr = new DCellAttr();
                        }
                        // Merge handling needs a merge list and both setMerge and isMerge. Other
                        // cells are written as single cells at their column width.
                        if (mergeRanges != null && cellAttr.setMerge && cellAttr.isMerge) {
                            int size = mergeRanges.size();
                            boolean handled = false;
                            for (int i = 0; i < size; i++) {
                                BasicRange range = (BasicRange) mergeRanges.get(i);
                                // Ranges are matched by start column only. The current row's
                                // position in the range then decides whether a cell is written or
                                // skipped.
                                if (range != null && col == range.getStartColumn()) {
                                    int rangeEndColumn = range.getEndColumn() + 1;
                                    int startRow = range.getStartRow();
                                    // The top row of a merge writes one cell whose width is the
                                    // sum of all covered columns.
                                    if (row == startRow) {
                                        float mergedWidth = 0.0F;
                                        for (int j = col; j < rangeEndColumn; j++) {
                                            mergedWidth += widths[j];
                                        }
                                        // The merged cell takes its bottom border from its last row
                                        CellModel lastCell = sheet.getCell(range.getEndRow(), col);
                                        if (lastCell != null) {
                                            DCellAttr lastAttr = this.attrLibrary.getCellAttr(lastCell.getAttrIndex());
                                            if (lastAttr != null) {
                                                // The bottom border is set on a clone rather than on
                                                // the attribute object returned by the library.
                                                cellAttr = (DCellAttr) cellAttr.clone();
                                                cellAttr.hasBottomB = lastAttr.hasBottomB;
                                                cellAttr.bbColor = lastAttr.bbColor;
                                                cellAttr.bbType = lastAttr.bbType;
                                                cellAttr.bbWidth = lastAttr.bbWidth;
                                            }
                                        }
                                        cellAttr = BookmarkSupport.adjustMergedAttr(cellAttr, this.attrLibrary, sheet, row,
                                                range.getEndColumn());
                                        this.writeCell(rowElement, tableSheet, sheet, row, col, rowCount, endColumn,
                                                cellAttr, range, mergedWidth, equalsOne, hasHeaderFlag, styleName,
                                                sheetAttr);
                                        // Horizontal merges are recorded as start and
                                        // exclusive-end pairs. spans is set to null only together
                                        // with misaligned = true, and this guard keeps it from
                                        // being read after that.
                                        if (!misaligned && range.getColumnCount() > 1) {
                                            int pairCount = spans.size() / 2;
                                            for (int k = 0; k < pairCount; k++) {
                                                if (col > spans.get(k) && col < spans.get(k + 1)
                                                        || rangeEndColumn > spans.get(k)
                                                        && rangeEndColumn < spans.get(k + 1)) {
                                                    spans.dispose();
                                                    misaligned = true;
                                                    spans = null;
                                                    break;
                                                }
                                            }
                                            if (!misaligned) {
                                                spans.add(col);
                                                spans.add(rangeEndColumn);
                                            }
                                        }
                                        // Every column covered by the merge is consumed here, so
                                        // none of them is visited again in this row.
                                        col += range.getColumnCount();
                                        // A single-row merge is finished once written and is
                                        // dropped. Multi-row ranges stay in the list until their
                                        // last row.
                                        if (startRow == range.getEndRow()) {
                                            mergeRanges.remove(i);
                                            wroteCell = true;
                                        }
                                        handled = true;
                                        break;
                                    }
                                    // Middle rows of a vertical merge emit no cell for the covered
                                    // columns.
                                    if (row > startRow && row < range.getEndRow()) {
                                        col = range.getColumnCount() + col;
                                        handled = true;
                                        break;
                                    }
                                    // The last row of a merge also emits no cell, and it drops the
                                    // range so later rows cannot match it.
                                    if (row == range.getEndRow()) {
                                        col = range.getColumnCount() + col;
                                        mergeRanges.remove(i);
                                        handled = true;
                                        break;
                                    }
                                }
                            }
                            // A cell flagged as merged but matching no range is written as a
                            // single cell. Its merge flags are cleared on a clone.
                            if (!handled) {
                                DCellAttr plainAttr = (DCellAttr) cellAttr.clone();
                                plainAttr.isMerge = false;
                                plainAttr.setMerge = false;
                                this.writeCell(rowElement, tableSheet, sheet, row, col, rowCount, endColumn, plainAttr,
                                        null, widths[col], equalsOne, hasHeaderFlag, styleName, sheetAttr);
                                col++;
                                wroteCell = true;
                            }
                        } else {
                            int nextCol = col + 1;
                            this.writeCell(rowElement, tableSheet, sheet, row, col, rowCount, endColumn, cellAttr, null,
                                    widths[col], equalsOne, hasHeaderFlag, styleName, sheetAttr);
                            col = nextCol;
                            wroteCell = true;
                        }
                    }
                }
                // A row that wrote no real cell still gets a cell from addMisalignedRowCell.
                if (!wroteCell) {
                    this.addMisalignedRowCell(rowElement);
                }
                // The style attribute is added only when the placeholder cells contributed
                // entries.
                if (rowStyle.size() > 0) {
                    rowStyle.setQuoteStrategy(2);
                    rowElement.add(new CompoundAttribute("style", rowStyle));
                }
                // The bottom border of a margin cell comes first from the next row's top border.
                // Failing that, it comes from the table's stored border settings.
                if (leftMargin != null || rightMargin != null) {
                    try {
                        DCellAttr tableAttr = this.attrLibrary.getCellAttr(sheet.getAttrIndex());
                        if (tableAttr == null) {
                            tableAttr = BookmarkSupport.getDefaultTableAttr(tableSheet);
                        }
                        Integer borderTypeValue = (Integer) tableSheet.getCellObjectForFC(203, 18);
                        int borderType;
                        Color borderColor;
                        float borderWidth = 0.0F;
                        // A missing border type, or -2, gives type -2 with no color and zero
                        // width.
                        if (borderTypeValue != null && borderTypeValue.intValue() != -2) {
                            borderType = borderTypeValue;
                            Integer colorValue = (Integer) tableSheet.getCellObjectForFC(203, 19);
                            borderColor = colorValue != null ? TableUtils.toColor(colorValue.intValue()) : null;
                            Float widthValue = (Float) tableSheet.getCellObjectForFC(203, 20);
                            if (widthValue != null) {
                                borderWidth = widthValue;
                            }
                        } else {
                            borderType = -2;
                            borderColor = null;
                        }
                        if (leftMargin != null && leftBorderAttr != null) {
                            // A top border of type -1 is treated as absent, and the table-level
                            // border is used instead.
                            if (leftBorderAttr.hasTopB && leftBorderAttr.tbType != -1) {
                                this.state.addBorderStyle(leftBorderAttr.tbColor, leftBorderAttr.tbType,
                                        leftBorderAttr.tbWidth, leftMargin, "border-bottom", "mso-border-bottom-alt");
                            } else if (tableAttr != null) {
                                if (leftNextRow == 0 && !hasHeaderFlag) {
                                    if (tableAttr.hasTopB) {
                                        this.state.addBorderStyle(tableAttr.tbColor, tableAttr.tbType,
                                                tableAttr.tbWidth, leftMargin, "border-bottom",
                                                "mso-border-bottom-alt");
                                    }
                                } else {
                                    this.state.addBorderStyle(borderColor, borderType, borderWidth, leftMargin,
                                            "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                        if (rightMargin != null && rightBorderAttr != null) {
                            if (rightBorderAttr.hasTopB && rightBorderAttr.tbType != -1) {
                                this.state.addBorderStyle(rightBorderAttr.tbColor, rightBorderAttr.tbType,
                                        rightBorderAttr.tbWidth, rightMargin, "border-bottom", "mso-border-bottom-alt");
                            } else if (tableAttr != null) {
                                if (rightNextRow == 0 && !hasHeaderFlag) {
                                    if (tableAttr.hasTopB) {
                                        this.state.addBorderStyle(tableAttr.tbColor, tableAttr.tbType,
                                                tableAttr.tbWidth, rightMargin, "border-bottom",
                                                "mso-border-bottom-alt");
                                    }
                                } else {
                                    this.state.addBorderStyle(borderColor, borderType, borderWidth, rightMargin,
                                            "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }
            }

            if (misaligned) {
                // Row of fixed-width cells for renderers that cannot show misaligned columns
                Element guardRow = tableElement.addIFElement("[if !supportMisalignedColumns]", (short) 15)
                        .addElement("tr");
                guardRow.addAttribute("height", "0");
                DefaultIValue noBorder = new DefaultIValue();
                noBorder.setQuoteStrategy(2);
                noBorder.addAttribute("border", "none");
                // Guard cells repeat the truncated pixel width of every exported column, including
                // columns covered by merges.
                for (int col = 0; col < colCount; col++) {
                    Element guardCell = guardRow.addElement("td");
                    guardCell.addAttribute("width", Integer.toString((int) (widths[col] * Units.pixelScale)));
                    guardCell.add(new CompoundAttribute("style", noBorder));
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    // Resets the per-export state, restoring the saved values where present.
    private void resetState() {
        // Positions and the current paragraph are restored from their saved counterparts before
        // the lists are rebuilt.
        this.startColumnIndex = this.columnIndex;
        this.rangeStart = this.lastPosition;
        this.rangeEnd = this.currentStart;
        this.currentParagraph = this.endPara;
        this.dirty = false;
        // Every list is cleared before any saved values are copied in. Without this, a second
        // reset would append duplicates.
        this.fieldPositions.clear();
        this.anchorIds.reset();
        this.attrBuffer.reset();
        this.commentCount = 0;
        this.currentColSpan = 0;
        this.currentField = null;
        this.fieldStack.clear();
        this.hasSavedState = false;
        this.bookmarkStarts2.clear();
        this.bookmarkEnds2.clear();
        this.colStartOffsets.clear();
        this.colEndOffsets.clear();
        this.bookmarkNames2.clear();
        this.classNames = null;
        this.bookmarks.clear();
        boolean savedRows = this.hasSavedRows;
        if (savedRows) {
            // dirty becomes true only when saved rows exist, and it is false otherwise.
            this.dirty = savedRows;
            int size = this.completedStarts.size();
            // completedStarts, listIds and helperBuffer are read by the same index. The two
            // IntLists must hold at least completedStarts.size() entries.
            for (int i = 0; i < size; i++) {
                this.fieldPositions.add(this.completedStarts.elementAt(i));
                this.anchorIds.add(this.listIds.get(i));
                this.attrBuffer.add(this.helperBuffer.get(i));
            }
            this.commentCount = this.fieldIndex;
            this.currentColSpan = this.savedColSpan;
            this.currentField = this.entryCursor;
            this.fieldStack.addAll(this.entryList);
        }

        boolean savedTable = this.inTable;
        if (savedTable) {
            this.hasSavedState = savedTable;
            this.bookmarkStarts2.addAll(this.pendingStarts2);
            this.bookmarkEnds2.addAll(this.bookmarkPositions);
            this.colStartOffsets.addAll(this.savedColStarts);
            this.colEndOffsets.addAll(this.longIdsB);
            this.bookmarkNames2.addAll(this.classAttributes);
            // classNames stays null unless a saved list exists, and it then gets its own Vector
            // rather than sharing classNames2.
            if (this.classNames2 != null) {
                this.classNames = new Vector<>();
                this.classNames.addAll(this.classNames2);
            }
            this.bookmarks.addAll(this.savedStyleNames);
        }

        this.currentLink = this.pendingLink;
        this.inFormField = this.inListMode;
        this.formFieldClosed = this.savedFormFieldClosed;
        this.abort = this.firstRow;
        // The saved element, font ids, font family and flag are moved rather than copied. The
        // saved fields are reset to null, -1 and false, so a later reset does not restore them
        // again.
        this.currentElement = this.savedElement;
        this.savedElement = null;
        ExportContext context = this.state;
        context.fontIds = this.fontIds;
        this.fontIds = null;
        context.fontFamily = this.fontFamily;
        this.fontFamily = -1;
        context.pendingFlag = this.pendingFlag;
        this.pendingFlag = false;
    }
}
