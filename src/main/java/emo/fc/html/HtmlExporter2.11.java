package emo.fc.html;

import com.android.java.awt.Color;
import emo.commonkit.number.NumberUtil;
import app.doc.util.ShortTableSearch;
import app.table.model.Table;
import app.table.model.TableCell;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.Units;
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
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Converts a DOORS word-processing document into HTML output.
 */
public class HtmlExporter2 {

    /**
     * This is the depth of nested writeSheetHtml calls.
     */
    private int nestingLevel;
    private WPDocument document;
    private DoorsSheet docSheet;
    private Vector<Long> bookmarkStarts;
    private DoorsSheet tableSheet;
    private Vector<Long> bookmarkEnds;
    private DoorsWorkbook workbook;
    private SpreadsheetBook spreadsheetBook;
    private Vector<Long> cellPositions;
    private TreeSet<Long> sortedOffsets;
    private WPStyleManager styleHelper;
    private int listOverrideLvl;
    private Hashtable<Long, Field> fieldsByOffset;
    private int noteType;
    private Vector<Long> fieldPositions;
    private ExportContext layout;
    private IntList attrCache;
    private boolean fixedLayout;
    private IntList fieldStarts;
    private int fieldCount;
    private ElementRecord currentField;
    /**
     * attrSource is filled lazily from the spreadsheet book on the first table written.
     */
    private CellAttrSource attrSource;
    private Vector<Long> pendingOffsets;

    /**
     * Builds an anchor whose href is "#" followed by the text after the \l switch. At most one
     * leading and one trailing double quote are removed. A \l at index 0, or no \l at all, gives a
     * bare "#".
     */
    private Element addHyperlink2(Element parent) {
        String href = currentField.text;
        int tokenIndex = href.indexOf("\\l");
        String result = "#";
        if (tokenIndex > 0) {
            String anchor = href.substring(tokenIndex + 2).trim();
            if (anchor.startsWith("\"")) {
                anchor = anchor.substring(1);
            }
            if (anchor.endsWith("\"")) {
                anchor = anchor.substring(0, anchor.length() - 1);
            }
            result = result + anchor;
        }
        Element link = parent.addElement("a");
        link.addAttribute("href", result);
        return link;
    }

    /**
     * Returns the display number of the note at position. The count keeps only earlier notes of
     * text type 1, then adds the section's start offset and applies its number format.
     */
    private String getNoteNumberText(long position, boolean isEndnote) {
        int auxSheetId = 0;
        long auxSheetIndex = 0L;
        Object tempObj = null;
        int noteIndex = 0;
        int sectionId = 0;
        long noteDoffset = 0L;
        int startIndex = 0;
        int formatLevel = 0;

        if (noteType == 0) {
            if (isEndnote) {
                auxSheetId = 0x68;
                auxSheetIndex = 0x3000000000000000L;
            } else {
                auxSheetId = 0x69;
                auxSheetIndex = 0x4000000000000000L;
            }
            startIndex = TextUtils2.countNotes(document, position, auxSheetIndex);

            // notes whose text type is not 1 do not take part in the numbering
            for (int i = startIndex - 1; i >= 0; i--) {
                tempObj = docSheet.getCellObjectForFC(auxSheetId, i);
                if (tempObj == null) continue;
                ComposeElement noteElement = (ComposeElement) tempObj;
                sectionId = noteElement.getPositionID();
                noteDoffset = document.getPosition(sectionId);
                if (styleHelper.getNoteTextType(document.getLeaf(noteDoffset).getAttributes()) == 1) continue;
                startIndex--;
            }

            if (isEndnote) {
                startIndex += layout.offsetB;
                formatLevel = layout.formatB;
            } else {
                startIndex += layout.offsetA;
                formatLevel = layout.formatA;
            }
        } else if (noteType == 1) {
            noteIndex = TextUtils2.findNoteIndex(position, 0x3000000000000000L, document);
            tempObj = docSheet.getCellObjectForFC(0x68, noteIndex);
            sectionId = ((ComposeElement) tempObj).getPositionID();
            noteDoffset = document.getPosition(sectionId);
            // In this mode the count is taken at the note's text position rather than at the
            // reference position.
            startIndex = TextUtils2.countNotes(document, noteDoffset, 0x3000000000000000L);
            for (int i = startIndex - 1; i >= 0; i--) {
                tempObj = docSheet.getCellObjectForFC(0x68, i);
                if (tempObj == null) continue;
                ComposeElement noteElement = (ComposeElement) tempObj;
                int sectionId2 = noteElement.getPositionID();
                long noteDoffset2 = document.getPosition(sectionId2);
                if (styleHelper.getNoteTextType(document.getLeaf(noteDoffset2).getAttributes()) == 1) continue;
                startIndex--;
            }
            startIndex += layout.offsetB;
            formatLevel = layout.formatB;
        } else if (noteType == 2) {
            noteIndex = TextUtils2.findNoteIndex(position, 0x4000000000000000L, document);
            tempObj = docSheet.getCellObjectForFC(0x69, noteIndex);
            sectionId = ((ComposeElement) tempObj).getPositionID();
            noteDoffset = document.getPosition(sectionId);
            startIndex = TextUtils2.countNotes(document, noteDoffset, 0x4000000000000000L);
            for (int i = startIndex - 1; i >= 0; i--) {
                tempObj = docSheet.getCellObjectForFC(0x69, i);
                if (tempObj == null) continue;
                ComposeElement noteElement = (ComposeElement) tempObj;
                int sectionId2 = noteElement.getPositionID();
                long noteDoffset2 = document.getPosition(sectionId2);
                if (styleHelper.getNoteTextType(document.getLeaf(noteDoffset2).getAttributes()) == 1) continue;
                startIndex--;
            }
            startIndex += layout.offsetA;
            formatLevel = layout.formatA;
        } else {
            return "1";
        }

        return NumberUtil.formatNumber(startIndex, (byte) formatLevel);
    }

    /**
     * Writes the table element in arg[0] as an HTML table built from its backing worksheet. It
     * returns without adding anything if any lookup during setup fails.
     */
    private void writeSheetHtml(Element parentElement, Object[] arg, HTMLWriter writer) {
        Table cTable;
        Worksheet tp;
        DoorsSheet auxSheet;
        Vector mergedRegion;
        float[] widths;
        int rowCount;
        int colCount;
        Element tableHolder;
        Element table;
        boolean hasTableFlag;
        DCellAttr tableAttr;
        String tableStyleText;
        IntList vml27Obj;
        boolean applyTO0RH;
        try {
            int cellAttrIndex = ShortTableSearch.findValue(((Element2) arg[0]).getOtherAttr(), 16048);
            // The index is accepted from 0 up to and including the column count of that sheet.
            if (cellAttrIndex < 0 || cellAttrIndex > tableSheet.getColumnCount(89)) return;
            Object tempObj = tableSheet.getCellObjectForFC(89, cellAttrIndex);
            if (!(tempObj instanceof Table)) return;
            cTable = (Table) tempObj;
            if (workbook == null) return;
            // The spreadsheet book is looked up once and reused for later tables. Without it, no
            // table is written.
            if (spreadsheetBook == null) {
                spreadsheetBook = workbook.getDocumentInfo();
                if (spreadsheetBook == null) return;
            }
            int sheetIndex = cTable.getSheetID();
            tp = spreadsheetBook.getSheet(sheetIndex);
            if (tp == null) return;
            auxSheet = tp.getAuxSheet();
            if (auxSheet == null) return;

            // nestingLevel is the depth of the table being written. The shared layout fields are
            // only touched at depth 1.
            nestingLevel++;
            if (attrSource == null) attrSource = spreadsheetBook.getLibSet();

            Vector repeatRegion = tp.getMergeVector();
            mergedRegion = null;
            // The loop below removes regions from mergedRegion once their last row is passed.
            // Working on a clone leaves the sheet's own merge vector untouched. Vector.clone is
            // shallow, so the BasicRange objects themselves are shared.
            if (repeatRegion != null) mergedRegion = (Vector) repeatRegion.clone();
            AttributeSet2 attrSet = ((Element2) arg[0]).getAttributes();
            rowCount = cTable.getRowCount();
            // One fewer than the table's column count. The last grid column gets no width and is
            // never written as a cell.
            colCount = cTable.getColCount() - 1;
            widths = new float[colCount];
            for (int index = 0; index < colCount; index++) {
                int cls = tp.getColExtAttrIndex(index, 16263);
                // A missing width (Integer.MAX_VALUE) becomes 25000. Widths are stored in
                // thousandths, so 1500 becomes 1.5.
                if (Integer.MAX_VALUE == cls) cls = 25000;
                widths[index] = cls / 1000f;
            }

            boolean isRtl = styleHelper.getDirection(attrSet) == 1;
            boolean isCellAligned = styleHelper.isNeedRaoPai(attrSet);
            int tableAlign = BookmarkSupport.getTableAlignment(attrSet, auxSheet, isRtl, document, styleHelper);
            // The table is wrapped in an aligned DIV only when isCellAligned is false. tableHolder
            // is what gets written and detached at the end.
            if (!isCellAligned) {
                if (tableAlign == 1) {
                    tableHolder = parentElement.addElement("DIV");
                    tableHolder.addAttribute("align", "center");
                    table = tableHolder.addElement("table");
                } else if (tableAlign == 2) {
                    tableHolder = parentElement.addElement("DIV");
                    tableHolder.addAttribute("align", "right");
                    table = tableHolder.addElement("table");
                } else {
                    tableHolder = table = parentElement.addElement("table");
                }
            } else {
                tableHolder = table = parentElement.addElement("table");
            }

            // The flag is set only for a non-null, non-zero value.
            Integer tableFlag = (Integer) auxSheet.getCellObjectForFC(203, 0);
            hasTableFlag = tableFlag != null && tableFlag.intValue() != 0;
            int[] columnPositions = BookmarkSupport.getColumnPositions(auxSheet);
            tableAttr = attrSource.getCellAttr(tp.getAttrIndex());
            tableStyleText = buildTableStyle(table, auxSheet, tp, tableAlign, columnPositions, attrSet, cTable,
                    isCellAligned, hasTableFlag);

            // Only the outermost table records alignment and source attributes on layout.
            if (nestingLevel == 1) {
                layout.misaligned = isCellAligned;
                layout.sourceAttr = styleHelper.getSourceAttr((Element2) arg[0]);
            }

            vml27Obj = new IntList();
            // This is true only for a stored Integer equal to 1. A null entry yields false.
            applyTO0RH = Integer.valueOf(1).equals(auxSheet.getCellObjectForFC(203, 12));
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return;
        }

        // set once a row no longer lines up with the table's column grid
        boolean applyTO0RH2 = false;
        Element currentReource = null;
        try {
            for (int x = 0; x < rowCount; x++) {
                // A THEAD is opened only if row 0 has this flag. It collects the unbroken run of
                // flagged rows from the top. Once an unflagged row resets currentReource to null,
                // later flagged rows go into the table body.
                boolean cmpVer = tp.getRowExtAttrIndex(x, 16262) == 1;

                if (x == 0 && cmpVer) {
                    currentReource = table.addElement("THEAD");
                }

                DefaultIValue rowStyle = new DefaultIValue();
                Element tableRow;
                if (currentReource != null && cmpVer) {
                    tableRow = addTableRow(currentReource, x, tp, rowStyle);
                } else {
                    tableRow = addTableRow(table, x, tp, rowStyle);
                    currentReource = null;
                }
                int limit = BookmarkSupport.countSpannedCells(x, colCount, tp);
                // c counts leading skipped columns whose cell is merged. They are subtracted so
                // merged columns are not counted again in the left margin.
                int c = 0;
                int realCols = 0;
                int addMarginCell = 0;
                int checkFlag = -1;
                DefaultIValue leftMarginStyle = null;
                DCellAttr leftMarginTopAttr = null;
                int rightCheckFlag = -1;
                DefaultIValue rightMarginStyle = null;
                DCellAttr rightMarginTopAttr = null;
                boolean vml = false;
                int y = 0;
                while (y < colCount) {
                    CellModel cm = tp.getCell(x, y);
                    boolean canWrite = cm != null && TableUtils.getCellElement(tp, x, y) instanceof ComposeElement && y < limit;
                    if (canWrite) {
                        DCellAttr ca = attrSource.getCellAttr(cm.getAttrIndex());
                        // vml turns true at the first writable cell. Before that, columns count
                        // toward the left margin; after it, an unwritable column ends the row.
                        if (!vml) {
                            // columns before the first written cell become a left row margin
                            int tempX = y - c;
                            if (tempX > 0) {
                                int aw = 0;
                                for (int i = 0; i < tempX; i++) {
                                    aw += (int) (widths[i] * Units.pixelFactor);
                                }
                                // A margin with zero pixel width still marks the row for the
                                // fallback at the end of the row.
                                if (aw == 0) addMarginCell = 1;
                                DefaultIValue marginStyle = addPlaceholderCell(tableRow, aw, tempX, "mso-row-margin-left", rowStyle);
                                // The margin cell's bottom border is taken from the cell below
                                // column y - 1. This happens only when that cell is unselected and
                                // the next row has no gap. y is at least 1 here because tempX > 0.
                                if (x + 1 < rowCount) {
                                    try {
                                        TableCell cell = cTable.getCellForGrid(x + 1, y - 1);
                                        if (cell != null && !cell.isSelected() && BookmarkSupport.getRowGap(x + 1, colCount, tp) == 0) {
                                            leftMarginTopAttr = TableUtils.getCellAttr(tp, cell.getRange().getStartRow(), cell.getRange().getStartColumn());
                                            leftMarginStyle = marginStyle;
                                            checkFlag = x + 1;
                                        }
                                    } catch (Exception e) {
                                        FcShapeLayout.logException(e);
                                    }
                                }
                                applyTO0RH2 = true;
                            }
                            // The left margin is built at most once per row, before its first
                            // written cell.
                            vml = true;
                        }

                        // A cell with no stored attributes is written with defaults.
                        if (ca == null) ca = new DCellAttr();
                        if (mergedRegion != null && ca.setMerge && ca.isMerge) {
                            boolean isFind = false;
                            int size = mergedRegion.size();
                            for (int i = 0; i < size; i++) {
                                BasicRange p = (BasicRange) mergedRegion.get(i);
                                if (p == null || y != p.getStartColumn()) continue;
                                // rowSpan holds one past the region's last column, not a row
                                // count. For a region covering columns 2..4 it is 5, and mcw
                                // becomes widths[2] + widths[3] + widths[4].
                                int rowSpan = p.getEndColumn() + 1;
                                int checkX = p.getStartRow();
                                if (x == checkX) {
                                    float mcw = 0.0f;
                                    for (int j = y; j < rowSpan; j++) {
                                        mcw += widths[j];
                                    }
                                    // The merged cell takes its bottom border from the cell at the
                                    // region's last row in the same column. The border fields are
                                    // set on the clone rather than on the object returned by
                                    // attrSource.
                                    CellModel temp = tp.getCell(p.getEndRow(), y);
                                    if (temp != null) {
                                        DCellAttr tempAttr = attrSource.getCellAttr(temp.getAttrIndex());
                                        if (tempAttr != null) {
                                            ca = (DCellAttr) ca.clone();
                                            ca.hasBottomB = tempAttr.hasBottomB;
                                            ca.bbColor = tempAttr.bbColor;
                                            ca.bbType = tempAttr.bbType;
                                            ca.bbWidth = tempAttr.bbWidth;
                                        }
                                    }
                                    ca = BookmarkSupport.mergeBorderAttr(ca, attrSource, tp, x, p.getEndColumn());
                                    writeTableCell(tableRow, auxSheet, tp, x, y, rowCount, limit, ca, p, mcw, applyTO0RH,
                                            hasTableFlag, tableStyleText, tableAttr);
                                    // vml27Obj is only read or written while applyTO0RH2 is false.
                                    // applyTO0RH2 is never set back to false in this call, so it
                                    // is never used again after it is set to null.
                                    if (!applyTO0RH2 && p.getColumnCount() > 1) {
                                        // merged spans crossing each other cannot share one column grid
                                        int arg27size = vml27Obj.size() / 2;
                                        for (int m = 0; m < arg27size; m++) {
                                            if (y > vml27Obj.get(m) && y < vml27Obj.get(m + 1) || rowSpan > vml27Obj.get(m) && rowSpan < vml27Obj.get(m + 1)) {
                                                vml27Obj.clear();
                                                applyTO0RH2 = true;
                                                vml27Obj = null;
                                                break;
                                            }
                                        }
                                        if (!applyTO0RH2) {
                                            vml27Obj.add(y);
                                            vml27Obj.add(rowSpan);
                                        }
                                    }
                                    // Moves past every column the region covers.
                                    y += p.getColumnCount();
                                    // A region that starts and ends on this row is finished now,
                                    // so it is dropped from the working copy and no later row can
                                    // match it.
                                    if (checkX == p.getEndRow()) {
                                        mergedRegion.remove(i);
                                        realCols = 1;
                                    }
                                    isFind = true;
                                    break;
                                } else if (x > checkX && x < p.getEndRow()) {
                                    y += p.getColumnCount();
                                    isFind = true;
                                    break;
                                } else if (x == p.getEndRow()) {
                                    y += p.getColumnCount();
                                    mergedRegion.remove(i);
                                    isFind = true;
                                    break;
                                }
                            }
                            // No region starts at this column, so the cell is written as an
                            // unmerged copy with its single column width.
                            if (!isFind) {
                                DCellAttr singleAttr = (DCellAttr) ca.clone();
                                singleAttr.isMerge = false;
                                singleAttr.setMerge = false;
                                writeTableCell(tableRow, auxSheet, tp, x, y, rowCount, limit, singleAttr, null, widths[y],
                                        applyTO0RH, hasTableFlag, tableStyleText, tableAttr);
                                y++;
                                realCols = 1;
                            }
                        } else {
                            writeTableCell(tableRow, auxSheet, tp, x, y, rowCount, limit, ca, null, widths[y], applyTO0RH,
                                    hasTableFlag, tableStyleText, tableAttr);
                            y++;
                            realCols = 1;
                        }
                    } else {
                        // Columns before the first writable cell produce no output. Merged ones
                        // are counted in c.
                        if (!vml) {
                            y++;
                            if (cm != null && attrSource.getCellAttr(cm.getAttrIndex()) != null
                                    && attrSource.getCellAttr(cm.getAttrIndex()).isMerge) {
                                c++;
                            }
                            continue;
                        }
                        // After the first written cell, a cell that is present but not writable,
                        // and lies within limit, is skipped with no output.
                        if (cm != null && y < limit) {
                            y++;
                            continue;
                        }
                        // the rest of the row becomes a right row margin
                        int lastSpannedCells = 0;
                        for (int n = y; n < colCount; n++) {
                            lastSpannedCells += (int) (widths[n] * Units.pixelFactor);
                        }
                        rightMarginStyle = addPlaceholderCell(tableRow, lastSpannedCells, colCount - y, "mso-row-margin-right", rowStyle);
                        rightCheckFlag = x + 1;
                        applyTO0RH2 = true;
                        boolean keepRightStyle = false;
                        // The right margin keeps its style only when the next row has an
                        // unselected cell at column y and spans all colCount columns. Otherwise
                        // all right-margin state is cleared.
                        if (rightCheckFlag < rowCount) {
                            try {
                                TableCell cell = cTable.getCellForGrid(rightCheckFlag, y);
                                if (cell != null && !cell.isSelected()
                                        && BookmarkSupport.countSpannedCells(rightCheckFlag, colCount, tp) == colCount) {
                                    rightMarginTopAttr = TableUtils.getCellAttr(tp, cell.getRange().getStartRow(), cell.getRange().getStartColumn());
                                    keepRightStyle = true;
                                }
                            } catch (Exception e) {
                                FcShapeLayout.logException(e);
                            }
                        }
                        if (!keepRightStyle) {
                            rightMarginTopAttr = null;
                            rightMarginStyle = null;
                            rightCheckFlag = -1;
                        }
                        // The right margin consumes every remaining column, so the row ends here.
                        break;
                    }
                }
                // The fallback is added when no plain cell was completed on this row, or when its
                // left margin had zero width.
                if (realCols == 0 || addMarginCell != 0) {
                    addMisalignedRowsFallback(tableRow);
                }
                // The style attribute is added only when margin cells contributed something to it.
                if (rowStyle.size() > 0) {
                    rowStyle.setQuoteStrategy(2);
                    tableRow.add(new CompoundAttribute("style", rowStyle));
                }

                Element2 attr = null;
                // Row-level attributes come from the element at column limit, the first column not
                // written as a cell. They are read from the second object stored for its row.
                Object temp = TableUtils.getCellElement(tp, x, limit);
                if (temp instanceof ComposeElement) {
                    Object[] objs = auxSheet.getSingleRowObjectForFC(((ComposeElement) temp).getStartRow());
                    if (objs != null && objs.length >= 2) {
                        attr = (Element2) objs[1];
                    }
                }
                if (attr != null) {
                    AttributeSet2 attrSet2 = attr.getAttributes();
                    if (attrSet2 != null) addRevisionAttrs(tableRow, attrSet2);
                }
                if (leftMarginStyle != null || rightMarginStyle != null) {
                    try {
                        DCellAttr auxSheetAttr = attrSource.getCellAttr(tp.getAttrIndex());
                        if (auxSheetAttr == null) {
                            auxSheetAttr = BookmarkSupport.defaultCellAttr(auxSheet);
                        }
                        int left = -2;
                        float leftWidth = 0;
                        Color leftColor = null;
                        Integer temp2 = (Integer) auxSheet.getCellObjectForFC(203, 18);
                        // A stored value of -2 leaves left at -2, with no colour and zero width.
                        if (temp2 != null && temp2.intValue() != -2) {
                            left = temp2.intValue();
                            temp2 = (Integer) auxSheet.getCellObjectForFC(203, 19);
                            if (temp2 != null) {
                                leftColor = TableUtils.toColor(temp2.intValue());
                            }
                            Float tempF = (Float) auxSheet.getCellObjectForFC(203, 20);
                            if (tempF != null) {
                                leftWidth = tempF.floatValue();
                            }
                        }
                        // The margin cell's bottom border mirrors the top border of the cell below
                        // it. If that cell has none, or its type is -1, the table-level border
                        // read from the aux sheet is used instead.
                        if (leftMarginStyle != null && leftMarginTopAttr != null) {
                            if (leftMarginTopAttr.hasTopB && leftMarginTopAttr.tbType != -1) {
                                layout.addBorder(leftMarginTopAttr.tbColor, leftMarginTopAttr.tbType, leftMarginTopAttr.tbWidth, leftMarginStyle, "border-bottom", "mso-border-bottom-alt");
                            } else if (auxSheetAttr != null) {
                                if (checkFlag == 0 && !hasTableFlag) {
                                    if (auxSheetAttr.hasTopB) {
                                        layout.addBorder(auxSheetAttr.tbColor, auxSheetAttr.tbType, auxSheetAttr.tbWidth, leftMarginStyle, "border-bottom", "mso-border-bottom-alt");
                                    }
                                } else {
                                    layout.addBorder(leftColor, left, leftWidth, leftMarginStyle, "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                        if (rightMarginStyle != null && rightMarginTopAttr != null) {
                            if (rightMarginTopAttr.hasTopB && rightMarginTopAttr.tbType != -1) {
                                layout.addBorder(rightMarginTopAttr.tbColor, rightMarginTopAttr.tbType, rightMarginTopAttr.tbWidth, rightMarginStyle, "border-bottom", "mso-border-bottom-alt");
                            } else if (auxSheetAttr != null) {
                                if (rightCheckFlag == 0 && !hasTableFlag) {
                                    if (auxSheetAttr.hasTopB) {
                                        layout.addBorder(auxSheetAttr.tbColor, auxSheetAttr.tbType, auxSheetAttr.tbWidth, rightMarginStyle, "border-bottom", "mso-border-bottom-alt");
                                    }
                                } else {
                                    layout.addBorder(leftColor, left, leftWidth, rightMarginStyle, "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }
            }

            // When any row has a margin or merged spans that cross, a zero-height row is appended
            // inside the [if !supportMisalignedColumns] conditional. It gives every grid column
            // its pixel width.
            if (applyTO0RH2) {
                Element ele = table.addIFElement("[if !supportMisalignedColumns]", (short) 15).addElement("tr");
                ele.addAttribute("height", "0");
                DefaultIValue style = new DefaultIValue();
                style.setQuoteStrategy(2);
                style.addAttribute("border", "none");
                for (int i = 0; i < colCount; i++) {
                    Element temp = ele.addElement("td");
                    temp.addAttribute("width", Integer.toString((int) (widths[i] * Units.pixelFactor)));
                    temp.add(new CompoundAttribute("style", style));
                }
            }
            // When a writer is given, the table is written out now and then detached from
            // parentElement. Without a writer it stays in the tree.
            if (writer != null) {
                writer.write(tableHolder, true);
                writer.flush();
                parentElement.remove(tableHolder);
            }

            // This matches the depth-1 assignment above. Nested tables neither set nor clear these
            // layout fields.
            if (nestingLevel == 1) {
                layout.misaligned = false;
                layout.sourceAttr = null;
            }
            nestingLevel--;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

}
