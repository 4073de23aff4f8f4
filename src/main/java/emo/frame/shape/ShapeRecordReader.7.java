package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableAttr;
import text.chars.ScaleFactors;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ClassFactory;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.fc.f.animation.FcDocumentBuilder;
import emo.fc.f.animation.SlideUtils;
import emo.fc.biff.WorkbookReader;
import emo.interfacekit.table.TableFactory;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Reads shape records from the slide stream and rebuilds table shapes as a hidden auxiliary
 * worksheet. It also restores selection, formulas, picture values and cell anchors. reader and
 * reader2 are positioned streams. skip(n) moves to the absolute mark n, and seekRelative(n) moves
 * forward by n bytes.
 */
public class ShapeRecordReader {

    private static final int SHAPE_COMPLEX_MAGIC = 0xF004;

    private ShapeObject currentObject;
    private ShapeObject currentShape;
    private ShapeObject[] shapes;
    private BasicSlide slide;
    private FcDocumentBuilder docContext;
    private Worksheet sheetContext;
    private WorkbookReader cacheContext;
    private IntObjectMap dataSource;
    private ShapeFactory shapeTable;
    private DoorsSheet sheet;
    private IntList commonObject;
    private int anchorFlags;
    private boolean dirty;

    private RandomAccessStream reader;

    private RandomAccessStream reader2;

    private int[] bounds;
    private AttrHelper attribs;

    private boolean readShapeRecord(int remaining) throws IOException {
        // Cleared first so that a shape left over from an earlier call is never reused. Only
        // readSubRecord below can set it.
        currentObject = null;

        reader.seekRelative(2);
        int recInstance = reader.readVarInt();
        int recLen = reader.readInt();
        // Each record header takes 8 bytes: 2 skipped, a var-int instance and a 4-byte length.
        // remaining counts both headers and bodies.
        remaining -= 8;

        // Any other record type is stepped over whole and yields no table.
        if (recInstance != SHAPE_COMPLEX_MAGIC) {
            reader.seekRelative(recLen);
            return false;
        }

        remaining -= recLen;
        HtmlWriter shapeHeader = readSubRecord(recLen);

        if (shapeHeader.rowCount <= 0) {
            if (currentObject != null) {
                DoorsSheet page = currentObject.getCellObjectSheet();
                int pix = currentObject.getShapePointer();
                // Negative pointers and Integer.MAX_VALUE both mean "not set". Only real entries
                // are released from the sheet.
                if (pix >= 0 && pix != Integer.MAX_VALUE) {
                    page.modifyCellObject(26, pix, null);
                }
                pix = currentObject.getDataPointer();
                if (pix >= 0 && pix != Integer.MAX_VALUE) {
                    page.modifyCellObject(48, pix, null);
                }
                currentObject = null;
            }
            return false;
        }

        ArrayList vec = new ArrayList();
        int rowCount = shapeHeader.rowCount;
        Object[] columnVecs = new Object[rowCount];
        // There is one list per table row. The list collects that row's cell records.
        for (int i = 0; i < shapeHeader.rowCount; i++) {
            columnVecs[i] = new ArrayList();
        }

        ArrayList<HtmlWriter> verticalCells = new ArrayList<>();
        ArrayList<HtmlWriter> horizontalCells = new ArrayList<>();
        ArrayList<HtmlWriter> diagonalCells = new ArrayList<>();

        Worksheet mapper = null;
        SpreadsheetBook cellId;

        DoorsWorkbook bookHandle = sheet.getParent();
        cellId = bookHandle.getDocumentInfo();
        if (cellId == null) {
            cellId = (SpreadsheetBook) ClassFactory.create("emo.ss1.WorkBook", bookHandle);
            bookHandle.setDocumentInfo(cellId);
        }

        mapper = cellId.addFTSheet();
        DoorsSheet ftSheet = mapper.getAuxSheet();
        int sheetId = mapper.getID();
        Table qualId = TableFactory.createTable();
        qualId.setStartRow(0);
        qualId.setStartCol(0);
        qualId.setSheetID(sheetId);
        int sessionId = sheet.setCellObject(89, qualId);

        this.docContext.init(true, ftSheet, (TextObject) currentObject.getDataByPointer());

        // sorted, distinct column edges of all cells
        IntList keys = new IntList();

        // Sibling records are read until the budget runs out or a record of another type turns up.
        // That record's body is skipped before the loop stops. Kind 1 records are cells: they are
        // grouped by row, and their left and right x values become column edges.
        do {
            reader.seekRelative(2);
            recInstance = reader.readVarInt();

            recLen = reader.readInt();
            remaining -= 8;

            if (recInstance == SHAPE_COMPLEX_MAGIC) {
                remaining -= recLen;
                HtmlWriter spTableDcgMA = readSubRecord(recLen);
                if (spTableDcgMA != null) {
                    vec.add(spTableDcgMA);
                    if (spTableDcgMA.kind != 1) {
                        // kind 20 is a border line: zero width is vertical, zero height is horizontal
                        if (spTableDcgMA.kind == 20) {
                            if (spTableDcgMA.width == 0) {
                                verticalCells.add(spTableDcgMA);
                            } else if (spTableDcgMA.height == 0) {
                                horizontalCells.add(spTableDcgMA);
                            } else {
                                diagonalCells.add(spTableDcgMA);
                            }
                        }
                    } else {
                        insertIntoGroups(columnVecs, spTableDcgMA);
                        addSortedEntry(keys, spTableDcgMA.left);
                        addSortedEntry(keys, spTableDcgMA.right);
                    }
                }
            } else {
                reader.seekRelative(recLen);
                break;
            }
        } while (remaining > 0);

        SharedAttrLib shareAttLib;

        // The table shape's own text is forced to wrap and autofit, horizontal, at unit scales.
        // Its fill and line are hidden so only the cells draw.
        if (currentObject != null) {
            shareAttLib = currentObject.getShareAttLib();
            int curRow = currentObject.getTextAttRow();

            int newTxtAttLib = currentObject.getTextAttLib();
            newTxtAttLib = TextAttrUtil.setWordWrap(shareAttLib, curRow, newTxtAttLib, true);
            newTxtAttLib = TextAttrUtil.setAutoFit(shareAttLib, curRow, newTxtAttLib, true);
            newTxtAttLib = TextAttrUtil.setVerticalText(shareAttLib, curRow, newTxtAttLib, false);
            newTxtAttLib = TextAttrUtil.setFontScale(shareAttLib, curRow, newTxtAttLib, 1.0f);
            newTxtAttLib = TextAttrUtil.setLineSpacingScale(shareAttLib, curRow, newTxtAttLib, 1.0f);
            newTxtAttLib = TextAttrUtil.setCharSpacingScale(shareAttLib, curRow, newTxtAttLib, 1.0f);
            newTxtAttLib = TextAttrUtil.setWidthScale(shareAttLib, curRow, newTxtAttLib, 1.0f);

            currentObject.setPGFreeTable(true);
            currentObject.setTextAttLib(newTxtAttLib);

            int newFillAttLib = currentObject.getFillAttLib();
            newFillAttLib = FillPaintKit.setVisible(shareAttLib, currentObject.getFillAttRow(), newFillAttLib, false);
            currentObject.setFillAttLib(newFillAttLib);

            int lineAttRow = currentObject.getLineOtherLib();
            lineAttRow = FillPaintKit.setVisible(shareAttLib, currentObject.getFillAttRow(), lineAttRow, false);
            currentObject.setLineOtherLib(lineAttRow);
        } else {
            vec.clear();
            verticalCells.clear();
            horizontalCells.clear();
            diagonalCells.clear();
            // Drops the table object registered under type 89 above, so an aborted read leaves no
            // entry behind.
            sheet.delCellObject(89, sessionId);
            return false;
        }

        Vector<BasicRange> vectorA = new Vector<>();

        CellAttrSource libSet = cellId.getLibSet();

        int edgeVector = columnVecs.length;
        edgeVector++;

        // There are rowCount + 1 edges: the top of every row, then the table bottom in the last
        // slot.
        int[] rowEdges = new int[edgeVector];
        edgeVector--;

        // top edge of each row is the smallest top of its cells
        for (int j = 0; j < edgeVector; j++) {
            ArrayList vector = (ArrayList) columnVecs[j];
            // A row with no cells gives no height, so the whole table is abandoned after the same
            // cleanup.
            if (vector.size() <= 0) {
                vec.clear();
                verticalCells.clear();
                horizontalCells.clear();
                diagonalCells.clear();
                sheet.delCellObject(89, sessionId);
                return false;
            }

            rowEdges[j] = ((HtmlWriter) vector.get(0)).top;

            int k = vector.size();
            for (int m = 0; m < k; m++) {
                if (rowEdges[j] > ((HtmlWriter) vector.get(m)).top) {
                    rowEdges[j] = ((HtmlWriter) vector.get(m)).top;
                }
            }
        }

        // The bottom edge is taken from the first cell of the last row. For example, tops 0, 100,
        // 250 with that bottom at 400 give row heights 100, 150 and 150.
        rowEdges[edgeVector] = ((HtmlWriter) ((ArrayList) columnVecs[rowCount - 1]).get(0)).bottom;

        // This is the ratio of scaled to unscaled size, applied to every row height and column
        // width. A header 300 wide drawn at 600 doubles every column.
        float factX = shapeHeader.scaledWidth / shapeHeader.width;

        float factY = shapeHeader.scaledHeight / shapeHeader.height;

        for (int m = 0; m < rowCount; m++) {
            mapper.setRowExtAttrIndex(m, 16269, 1);
            // Height is stored in display units times 1000, truncated to int. With factY 2, a row
            // of 0.5 display units is stored as 2000... wait, 0.5 × 1000 × 2 is stored as 1000.
            mapper.setRowExtAttrIndex(m, 16260,
                    (int) (TableUtils.toDisplayUnits((rowEdges[m + 1] - rowEdges[m]) / ScaleFactors.UNIT_SCALE) * 1000.0F * factY));
        }

        int[] colEdges = keys.toArray();

        // With edges {0, 100, 300}, com becomes 2 columns. setCell is called at (rowCount, 3), and
        // then com is 2 again. Column index com is the hidden extra column, and the table range
        // below includes it.
        int com = colEdges.length - 1;
        com++;
        mapper.setCell(rowCount, com, null, 1024);
        com--;

        qualId.setEndRow(rowCount - 1);
        qualId.setEndCol(com);

        for (int i = 0; i < com; i++) {
            mapper.setColExtAttrIndex(i, 16263,
                    (int) (TableUtils.toDisplayUnits((colEdges[i + 1] - colEdges[i]) / ScaleFactors.UNIT_SCALE) * 1000.0F * factX));
        }

        // This is the sheet-wide default attribute: all six border slots, sides and both
        // diagonals, get line type -2.
        DCellAttr attr = new DCellAttr();
        attr.clear();
        attr.setBorderLineType(1, -2);
        attr.setBorderLineType(2, -2);
        attr.setBorderLineType(3, -2);
        attr.setBorderLineType(4, -2);
        attr.setBorderLineType(5, -2);
        attr.setBorderLineType(6, -2);

        mapper.setAttrIndex(libSet.addAttr(attr));
        ftSheet.setDoorsUnit(203, 18, 0);
        ftSheet.setDoorsUnit(203, 19, Theme.LINE_COLOR.getRGB());
        ftSheet.setDoorsUnit(203, 20, 0.50f);
        ftSheet.setDoorsUnit(203, 21, 0);
        ftSheet.setDoorsUnit(203, 22, Theme.LINE_COLOR.getRGB());
        ftSheet.setDoorsUnit(203, 23, 0.50f);

        // im carries the attribute of a merge anchor to the covered cells. It is reset to -1 after
        // each use, so unmerged empty cells get -1.
        int im = -1;
        for (int row = 0; row < rowCount; row++) {
            ArrayList vector = (ArrayList) columnVecs[row];
            int numL = vector.size();
            // This is a cursor into the row's cells. A cell is taken only when its left equals the
            // current column edge, so each row's cells must be ordered left to right or later
            // cells are never placed.
            int spTableDcgMB = 0;
            // the column after the last edge is a hidden extra column
            for (int col = 0; col <= com; col++) {
                CellModel ec = (CellModel) ClassFactory.newInstance("emo.ss1.Cell");
                int spTableDcgFP;
                int targetCol;

                // Every row's extra column gets a fresh empty paragraph, stored as the cell's text
                // index.
                if (col == com) {
                    mapper.setCell(row, com, ec, 1024);
                    this.docContext.newParagraph();
                    spTableDcgFP = this.docContext.currentIndex();
                    targetCol = com;
                } else {
                    mapper.setCellForRead(row, col, ec);

                    boolean merge = false;
                    int nr = vectorA.size();
                    for (int m = 0; m < nr; m++) {
                        BasicRange mr = vectorA.elementAt(m);
                        if (row >= mr.getStartRow() && row <= mr.getEndRow() && col >= mr.getStartColumn() && col <= mr.getEndColumn()) {
                            im = mapper.getAttrIndex(mr.getStartRow(), mr.getStartColumn());
                            merge = true;
                            break;
                        }
                    }

                    HtmlWriter spTableDcgMT = null;
                    if (!merge && spTableDcgMB < numL) {
                        HtmlWriter spTableDcgVG = (HtmlWriter) vector.get(spTableDcgMB);
                        if (spTableDcgVG.left == colEdges[col]) {
                            spTableDcgMB++;
                            spTableDcgMT = spTableDcgVG;
                        }
                    }

                    if (spTableDcgMT == null) {
                        mapper.setAttrIndex(row, col, im, 1024);
                        targetCol = col;
                        im = -1;
                        spTableDcgFP = -1;
                    } else {
                        if (spTableDcgMT.textOffset != -1) {
                            // Jumps to the cell's text and reads it. The resulting paragraph index
                            // is kept in textIndex for the second pass.
                            reader.skip(spTableDcgMT.textOffset);
                            this.docContext.readText(spTableDcgMT.textLength);
                            spTableDcgMT.textIndex = this.docContext.currentIndex();
                        }

                        spTableDcgFP = spTableDcgMT.textIndex;

                        // number of further rows the cell spans
                        int rowSpan = 0;
                        int tempH = spTableDcgMT.height;
                        // Counts how many following rows the height covers. A partial overlap
                        // counts as a row, but an exact fit adds none. With rows 100, 150, 150 and
                        // height 250 the span is 1. With height 260 it is 2.
                        if (tempH > rowEdges[row + 1] - rowEdges[row]) {
                            for (int r = row; r < rowCount; r++) {
                                tempH -= rowEdges[r + 1] - rowEdges[r];
                                rowSpan++;
                                if (tempH <= 0) {
                                    rowSpan--;
                                    break;
                                }
                            }
                        }

                        // number of further columns the cell spans
                        int colSpan = 0;
                        targetCol = 0;
                        // If the left edge matches no column edge, the cell stays in this column
                        // and spans no columns.
                        while (targetCol < com && spTableDcgMT.left != colEdges[targetCol]) {
                            targetCol++;
                        }
                        if (targetCol < com) {
                            int tempV = spTableDcgMT.width;
                            if (tempV > colEdges[targetCol + 1] - colEdges[targetCol]) {
                                for (int c = targetCol; c < com; c++) {
                                    tempV -= colEdges[c + 1] - colEdges[c];
                                    colSpan++;
                                    if (tempV <= 0) {
                                        colSpan--;
                                        break;
                                    }
                                }
                            }
                        } else {
                            targetCol = col;
                        }

                        attr.clear();

                        // Recording the range makes later cells inside it reuse the anchor's
                        // attribute instead of reading a cell.
                        if (rowSpan != 0 || colSpan != 0) {
                            BasicRange mr = new BasicRange(row, targetCol, rowSpan + row, colSpan + targetCol);

                            vectorA.add(mr);

                            attr.setMerge = true;
                            attr.isMerge = true;
                        }

                        this.applyCellAttributes(attr, spTableDcgMT, mapper, row, targetCol, shareAttLib, factX);
                        // Slots 1 to 4 take a line on the left, top, right and bottom edge that
                        // covers the whole side. Slots 5 and 6 take a diagonal whose box equals
                        // the cell's box, not reversed and reversed.
                        this.applyBorderAttrs(attr, this.findMatchingCell(verticalCells, spTableDcgMT, 1), 1);
                        this.applyBorderAttrs(attr, this.findMatchingCell(horizontalCells, spTableDcgMT, 2), 2);
                        this.applyBorderAttrs(attr, this.findMatchingCell(verticalCells, spTableDcgMT, 3), 3);
                        this.applyBorderAttrs(attr, this.findMatchingCell(horizontalCells, spTableDcgMT, 4), 4);
                        this.applyBorderAttrs(attr, this.findMatchingCell(diagonalCells, spTableDcgMT, 5), 5);
                        this.applyBorderAttrs(attr, this.findMatchingCell(diagonalCells, spTableDcgMT, 6), 6);
                        int attrIndex = libSet.addAttr(attr);
                        mapper.setAttrIndex(row, targetCol, attrIndex, 1024);
                    }
                }

                // Only cells holding text, and the extra column, are linked to a paragraph.
                if (spTableDcgFP != -1) {
                    mapper.setExtAttrIndex(row, targetCol, 32708, spTableDcgFP);
                }
            }
        }

        this.docContext.finishTable(sessionId);
        mapper.setMergeVector(vectorA);

        TableUtils.registerTable(this.docContext.container, qualId);

        // Second pass, run after the table exists. Each cell's property and text records are read
        // into the elements created in the first pass.
        for (int i = 0; i < rowCount; i++) {
            ArrayList vector = (ArrayList) columnVecs[i];
            int k = vector.size();
            for (int row = 0; row < k; row++) {
                HtmlWriter spTableDcgMT = (HtmlWriter) vector.get(row);
                if (spTableDcgMT.propsOffset != -1) {
                    reader.skip(spTableDcgMT.propsOffset);
                    SlideUtils.readRecordHeader(reader, this.docContext.headerReader.header);
                    int[] iArr = this.docContext.headerReader.header;
                    // A style is read only along the chain 5000, 5002, 4026 (whose body is
                    // skipped), 5003. Any other header ends the chain, and the reader then jumps
                    // to propsEnd.
                    if (iArr[1] == 5000) {
                        SlideUtils.readRecordHeader(reader, iArr);
                        iArr = this.docContext.headerReader.header;
                        if (iArr[1] == 5002) {
                            SlideUtils.readRecordHeader(reader, iArr);
                            iArr = this.docContext.headerReader.header;
                            if (iArr[1] == 4026) {
                                reader.seekRelative(iArr[2]);
                                SlideUtils.readRecordHeader(reader, this.docContext.headerReader.header);
                                iArr = this.docContext.headerReader.header;
                                if (iArr[1] == 5003) {
                                    this.docContext.readStyleRecord();
                                }
                            }
                        }
                    }

                    reader.skip(spTableDcgMT.propsEnd);
                }

                if (spTableDcgMT.textOffset != -1) {
                    // The target element is found by the paragraph index saved in the first pass.
                    this.docContext.setTargetElement((ComposeElement) ftSheet.getCellObjectForFC(23, spTableDcgMT.textIndex));

                    reader.skip(spTableDcgMT.textOffset);
                    this.readPlaceholderRecord(spTableDcgMT.textLength, null);
                }
            }
        }

        TableAttr tableAttr = qualId.getTableAttr();
        if (tableAttr == null) {
            tableAttr = qualId.createTableAttr();
        }
        tableAttr.setAutoFormat(false);
        qualId.setTableAttr(tableAttr);

        this.slide.addObject4FC(currentObject);

        int modType = this.slide.getModelType();
        if (modType == 0 || modType == 3 || modType == 1 || modType == 2) {
            currentObject.setTemplateObj(true);
        }

        vec.clear();
        verticalCells.clear();
        horizontalCells.clear();
        diagonalCells.clear();

        // Registered by shape id so that restoreSelection can find the table later.
        this.shapeTable.putShape(shapeHeader.shapeId, currentObject);

        return true;
    }

    private void restoreSelection() throws IOException {

        // The layout is a count, 4 skipped bytes, then that many shape ids. Ids with no registered
        // shape are ignored.
        int selectedNumber = reader.readInt();
        reader.seekRelative(4);

        int index;
        int i;
        ShapeObject currentObject = null;
        for (i = 0; i < selectedNumber; i++) {
            index = reader.readInt();
            currentObject = shapeTable.getShape(index);
            if (currentObject != null) {
                currentObject.setSelected(null, true);
                // Type 3 shapes carry a chart, which is marked selected as well.
                if (currentObject.getObjectType() == 3) {
                    ApplicationChart chart = (ApplicationChart) currentObject.getDataByPointer();
                    chart.setSelected(true);
                }
            }
        }
    }

    /**
     * The layout is a 2-byte formula index followed by 4 bytes. Any failure, and the results
     * "=null" or "=*REF!", give null.
     */
    private String readFormula(int startMark, int fmark) throws IOException {
        int l = reader2.getMark();
        short extIndex = reader2.readShort();
        reader2.seekRelative(4);

        String formula = null;
        SheetFormula f = null;

        try {
            f = cacheContext.formulaTable.getFormula(extIndex);
            if (f == null) {
                // With no formula, the reader is left just past the 6 header bytes.
                reader2.skip(l + 6);
            }

            if (f != null) {
                formula = sheetContext.revert(f, 0, 0);

                if ("=null".equals(formula) || "=*REF!".equals(formula)) {
                    formula = null;
                }
            }
        } catch (Exception e) {
            // a formula that cannot be reverted is treated as absent
        } finally {
            // Runs even after an exception. The reader ends at startMark + fmark whenever both
            // index and fmark are set.
            if (extIndex != -1 && fmark != -1) {
                reader2.skip(fmark + startMark);
            }
        }

        return formula;
    }

    /**
     * Returns the position 4 bytes past the first 3011 header, or -1 if there is none. The reader
     * is always moved back to where the search began.
     */
    private int findShapePointer(int remaining) throws IOException {

        int l = reader.getMark();
        while (remaining > 0) {
            int i = reader.readVarInt();
            int recType = reader.readVarInt();
            int recLen = reader.readInt();
            remaining -= 8;
            if (recType == 3011) {
                reader.seekRelative(4);
                int pos = reader.getPosition();
                reader.skip(l);

                return pos;
            } else if ((i & 0xf) == 0x0f) {
                // container record: continue with its children
            } else {
                remaining -= recLen;
                reader.seekRelative(recLen);
            }
        }
        reader.skip(l);
        return -1;
    }

    /**
     * Returns the first line in vec that borders tableCell on the side given by flag, or null.
     * Flags: 1 left, 2 top, 3 right, 4 bottom, 5 diagonal, 6 reversed diagonal.
     */
    private HtmlWriter findMatchingCell(ArrayList<HtmlWriter> vec, HtmlWriter tableCell, int flag) {
        int count = vec.size();
        HtmlWriter cell = null;

        for (int i = 0; i < count; i++) {
            cell = vec.get(i);

            if (flag == 1) {
                if (tableCell.left == cell.left && tableCell.top >= cell.top && tableCell.bottom <= cell.bottom) {
                    return cell;
                }
            } else if (flag == 2) {
                if (tableCell.top == cell.top && tableCell.left >= cell.left && tableCell.right <= cell.right) {
                    return cell;
                }
            } else if (flag == 3) {
                if (tableCell.right == cell.left && tableCell.top >= cell.top && tableCell.bottom <= cell.bottom) {
                    return cell;
                }
            } else if (flag == 4) {
                if (tableCell.bottom == cell.top && tableCell.left >= cell.left && tableCell.right <= cell.right) {
                    return cell;
                }
            } else if (flag == 5) {
                if (!cell.reversed && tableCell.left == cell.left && tableCell.right == cell.right && tableCell.top == cell.top && tableCell.bottom == cell.bottom) {
                    return cell;
                }
            } else if (flag == 6) {
                if (cell.reversed && tableCell.left == cell.left && tableCell.right == cell.right && tableCell.top == cell.top && tableCell.bottom == cell.bottom) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * Types 19 and 49 depend only on dotted: 1 gives 2, 7 gives 5, 8 gives 6, anything else 4.
     * Unlisted types fall back on dotted too, but there 0 gives 1.
     */
    private static int mapLineType(int msoType, int dotted) {
        switch (msoType) {

            case 1:
            case 2:
                return 2;
            case 3:
                return 1;
            case 5:
            case 42:
                return 3;
            case 10:
                return 1;
            case 12:
                return 3;
            case 13:
            case 14:
            case 17:
            case 18:
                return 2;
            case 15:
            case 16:
                return 1;
            case 49:
            case 19:
                switch (dotted) {
                    case 1:
                        return 2;
                    case 7:
                        return 5;
                    case 8:
                        return 6;
                    default:
                        return 4;
                }
        }

        switch (dotted) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 4;
        }
    }

    /**
     * Only String and String[] can be resolved, and proxies are refused. Any other class, any read
     * error or a non-array result leaves the shape's picture value unchanged.
     */
    private void restorePictureValues(byte[] buffer) {
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(buffer);
            ois = new ObjectInputStream(bais) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!String[].class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in picture values");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in picture values");
                }
            };
            Object obj = ois.readObject();
            if (obj instanceof String[]) {
                String[] value = (String[]) obj;
                currentShape.setPictureCustomValue(value);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Types 19 and 49 return defaultType as given. Unlisted types narrow it to 0, 1 or 4.
     */
    private static int mapFillType(int msoType, int defaultType) {
        switch (msoType) {
            case 3:
                return 6;
            case 10:
                return 5;
            case 12:
            case 42:
                return 2;
            case 13:
            case 17:
                return 0;
            case 14:
            case 18:
                return 1;
            case 15:
                return 6;
            case 16:
                return 5;
            case 49:
            case 19:
                return defaultType;
        }

        switch (defaultType) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 4;
        }
    }

    /**
     * Keys in commonObject are consumed in order, with anchorFlags as the cursor. Each call
     * advances at most one key, even when offset has passed several.
     */
    private int nextValue(int offset) {
        if (commonObject != null && commonObject.size() > 0) {
            int v = commonObject.get(anchorFlags);
            if (offset >= v) {
                anchorFlags++;
                return (Integer) dataSource.get(v);
            }
        }
        return -1;
    }

    private void setObjectBounds(ShapeObject obj, float left, float top, float right, float bottom) {
        float[] fs;

        // Without a worksheet there is no grid to anchor to, so the shape keeps its previous
        // anchors.
        if (sheetContext == null) {
            return;
        }
        // Each call returns row, column, and the horizontal and vertical fractions within that
        // cell.
        fs = SheetUtils.toCellPosition(sheetContext, left, top);
        obj.setStartRow((int) fs[0]);
        obj.setStartColumn((int) fs[1]);
        obj.setStartCellHorScale(fs[2]);
        obj.setStartCellVerScale(fs[3]);

        fs = SheetUtils.toCellPosition(sheetContext, right, bottom);
        obj.setEndRow((int) fs[0]);
        obj.setEndColumn((int) fs[1]);
        obj.setEndCellHorScale(fs[2]);
        obj.setEndCellVerScale(fs[3]);
    }
}
