/*
 * Reads one worksheet substream of a BIFF8 workbook, record by record, into a Worksheet and its
 * aux DoorsSheet. Its page setup goes to one row of the workbook parent's sheet 600006.
 * applySheetData drives the loop: a few records are read whole by helper readers, the rest go
 * through readRecord, and the stream is then set to the record's end, until EOF. Per-sheet state
 * lives in fields that resetState drops between sheets: the last formula cell, shared and array
 * ranges, drawing offset, note offsets and outline flags. finishSheet turns that state into
 * aux-sheet objects after the EOF and hands the drawing to ShapeLoader before the NOTE records are
 * matched to the comment shapes in commentMap.
 */
package emo.fc.biff;

import app.convert.RandomAccessStream;
import app.doc.DoorsUnitUtil;
import app.editor.ShapeObject;
import com.android.java.awt.Font;
import emo.commonkit.BitFlags;
import emo.commonkit.CellFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.commonkit.number.NumberUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.document.CompoundDocumentReader;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeLoader;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.spreadsheet.Cell;
import emo.ss1.data.Formula;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The worksheet substreams of a BIFF8 workbook: from after a sheet's BOF to its EOF, the cells
 * (numbers, shared and inline strings, booleans, errors, formulas with their shared, array and
 * table forms), rows and columns, merged cells, the window, panes, selection and zoom, the page
 * setup, header and footer, the drawing (read by the drawing layer's ShapeLoader) and the
 * comments that point at its shapes.
 */
public class SheetRecordLoader {

    /** The font of the workbook's default style: column widths count its digits. */
    public Font defaultFont;
    /** Headers [0] and footers [1] of the sheets, by sheet index. */
    public String[][] extraStrings;
    /** Shapes of the chart sheets' headers and footers, by sheet index. */
    public ShapeObject[][] shapeTable;
    /** The first page numbers of the sheets (SETUP's iPageStart), by sheet index, for HeaderFooterBuilder. */
    public int[] sheetLevels;
    /** Comment shapes of the sheet's drawing, by object id (the drawing reader fills them). */
    public HashMap<Integer, ShapeObject> commentMap;
    public Vector<ShapeObject> commentList;

    private final SpreadsheetBook workbook;
    private final RandomAccessStream stream;
    private final CompoundDocumentReader file;
    /**
     * Attribute index of each XF record, by XF index; xfAttr reads it and answers -1 for any entry
     * it can't use.
     */
    private final Object[] xfTable;
    private final WorkbookReader owner;
    /**
     * Optional pivot handler; when set, SXVIEW records are offered to it first and read normally
     * when it declines.
     */
    private SheetHandler listener;
    private Hashtable<String, Hashtable<Integer, SheetFormula>> cellFormulas;

    private Worksheet sheet;
    private DoorsSheet aux;
    private CellValueCodec codec;
    private CellRecordReader cells;
    /**
     * Page setup sheet (600006 of the workbook's parent), set by initPageSetup; every margin,
     * paper and print-flag record of this sheet writes into it.
     */
    private DoorsSheet dimSheet;
    /**
     * The row of the page setup sheet this sheet owns; its number is also stored in unit 42 of row
     * 201 of the aux sheet.
     */
    private int setupRow;
    /**
     * Aux row of the sheet's view object; WINDOW2, PANE, SELECTION and SCL records write into it.
     */
    private int viewId;
    /**
     * Pane state handed to the PANE reader: 12 when WINDOW2 marks the panes frozen, else 0.
     */
    private int frozen;
    /**
     * Pixel width of the default font's digit 0, the unit that every column width record
     * multiplies.
     */
    private int charWidth;
    private int sheetIndex;
    /**
     * Cached result of the formula cell read last, at curRow and curCol; the SHRFMLA, ARRAY, TABLE
     * and STRING records after a FORMULA apply to that cell.
     */
    private Object cellValue;
    private int curRow;
    private int curCol;
    /**
     * Array formulas parsed so far, index for index with formulaRanges' {firstRow, firstCol,
     * lastRow, lastCol}; both go to the codec when later formulas are parsed.
     */
    private Vector<SheetFormula> formulas;
    private Vector<int[]> formulaRanges;
    /**
     * Shared formula ranges as {firstRow, firstCol, lastRow, lastCol, aux row of the range
     * object}; a shared cell stores its range's index in this list.
     */
    private Vector<int[]> sharedRanges;
    /**
     * The token bytes, extra data included, of each shared formula, index for index with
     * sharedRanges.
     */
    private Vector<byte[]> sharedBytes;
    /**
     * Stream offset of the sheet's first MSODRAWING record, or -1 until one is met; finishSheet
     * reads the drawing from there.
     */
    private int drawingOffset;
    /**
     * Body offsets of the NOTE records, kept so they are read in finishSheet after the drawing has
     * supplied the comment shapes.
     */
    private IntList notes;
    /**
     * Set when a row has an outline level, so finishSheet builds the row level array only then;
     * colOutline does the same for columns.
     */
    private boolean rowOutline;
    private boolean colOutline;
    /**
     * Set when a COLINFO over every column gave the default width, so a later STANDARDWIDTH no
     * longer replaces it.
     */
    private boolean everyColumn;

    public SheetRecordLoader(SpreadsheetBook workbook, RandomAccessStream stream, CompoundDocumentReader file,
                             Object[] xfTable, int[] sheetStates, WorkbookReader owner) {
        this.workbook = workbook;
        this.stream = stream;
        this.file = file;
        this.xfTable = xfTable;
        this.owner = owner;
    }

    public void setListener(SheetHandler listener) {
        this.listener = listener;
    }

    public void setCellFormulas(Hashtable<String, Hashtable<Integer, SheetFormula>> formulas) {
        this.cellFormulas = formulas;
    }

    /** Readies the loader for the next sheet. */
    public void resetState() {
        // The per-sheet lists are dropped rather than cleared, so the ones created lazily are made
        // new for the next sheet.
        this.formulas = null;
        this.formulaRanges = null;
        this.sharedRanges = null;
        this.sharedBytes = null;
        this.notes = null;
        this.commentMap = null;
        this.commentList = null;
        this.cellValue = null;
        this.rowOutline = false;
        this.colOutline = false;
        this.everyColumn = false;
    }

    /** Lets go of everything the loader holds. */
    public void clearState() {
        // Also drops the tables shared by all sheets (headers, footers, first page numbers) and
        // the reused cell reader, so a new workbook starts empty.
        resetState();
        this.extraStrings = null;
        this.shapeTable = null;
        this.sheetLevels = null;
        this.cellFormulas = null;
        this.listener = null;
        this.cells = null;
        this.sheet = null;
        this.aux = null;
        this.codec = null;
    }

    /**
     * Reads one worksheet from the stream's position (after its BOF record) to its EOF record
     * into sheet and its aux sheet.
     */
    public void applySheetData(Worksheet sheet, DoorsSheet aux, CellValueCodec codec, boolean viewMode) throws Exception {
        this.sheet = sheet;
        this.aux = aux;
        this.codec = codec;
        // The codec parses formulas against this sheet until finishSheet unbinds it.
        codec.sheet = sheet;
        codec.setStream(this.stream);
        // One CellRecordReader serves every sheet of the workbook; bindSheet points it at the
        // current one.
        if (this.cells == null) {
            this.cells = new CellRecordReader(this.workbook.getLibSet());
        }
        this.cells.bindSheet(sheet);
        // -1 when the sheet isn't in the workbook's vector; the header, footer and first-page
        // tables then skip it.
        this.sheetIndex = this.workbook.getSheetVector().indexOf(sheet);
        // Without a default font, a digit counts as 7 pixels wide.
        this.charWidth = this.defaultFont != null ? FontMetricsUtil.charWidth(this.defaultFont.getName(), this.defaultFont.getSize()) : 7;
        // Reset for each sheet here, not in resetState, so every sheet starts with no drawing and
        // no frozen panes.
        this.drawingOffset = -1;
        this.frozen = 0;
        initSheetObjects();
        initPageSetup();
        // The zoom is static and shared by all sheets, so it returns to 1 before this sheet's SCL
        // record can set it.
        SheetRecordUtil.zoom = 1.0F;
        int id;
        do {
            int start = this.stream.getPosition();
            // Fewer than 4 bytes can't hold a record header, so the sheet ends there even without
            // an EOF.
            if (start + 4 > this.stream.getLength()) {
                break;
            }
            id = this.stream.readUShort();
            switch (id) {
                // These helper readers take the record from just after its id, size included.
                // continue skips the shared size-and-seek step below and, in a do-while, goes
                // straight to the EOF test.
                case 29:
                    this.cells.readRangeList(this.stream, this.viewId, aux);
                    continue;
                case 65:
                    this.cells.readFormatRecord(this.stream, this.viewId, aux, this.frozen, SheetRecordUtil.zoom);
                    continue;
                case 160:
                    SheetRecordUtil.readZoom(this.stream, aux, this.viewId);
                    continue;
                // TABLE applies to the formula cell read last, so it gets that cell's position and
                // cached value.
                case 566:
                    this.cells.readDataTable(this.stream, this.curRow, this.curCol, this.cellValue, CellValueCodec.BIFF8, this.workbook);
                    continue;
                // A BOF inside the sheet opens an embedded substream, which is passed over whole
                // so that its EOF doesn't end this sheet.
                case 2057:
                    skipSubstream();
                    continue;
                case 176:
                    // The handler reads the view from the record id, so the stream returns to the
                    // record start; when it declines or throws, the stream goes just past the id
                    // for the normal path.
                    if (this.listener != null) {
                        this.stream.seek(start);
                        try {
                            if (this.listener.readView(this.workbook, aux)) {
                                continue;
                            }
                        } catch (Exception e) {
                            FcShapeLayout.logException(e);
                        }
                        this.stream.seek(start + 2);
                    }
                    break;
                default:
                    break;
            }
            // Every other record has its size read here. After readRecord, the stream moves to the
            // record's end whatever that method read or threw, so a bad record costs only itself.
            int size = this.stream.readUShort();
            int body = this.stream.getPosition();
            try {
                readRecord(id, size, start);
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }
            this.stream.seek(body + size);
        } while (id != 10);
        // finishSheet moves the stream to the drawing and the notes, so the position after the EOF
        // is kept and restored for the workbook reader.
        int end = this.stream.getPosition();
        finishSheet(viewMode);
        this.stream.seek(end);
    }

    private void readRecord(int id, int size, int start) throws Exception {
        RandomAccessStream in = this.stream;
        switch (id) {
            // Of the DIMENSIONS bounds (two 32-bit rows, two 16-bit columns), the second of each
            // pair is read and a null cell is set there.
            case 512: {
                in.readInt();
                int row = in.readInt();
                in.readUShort();
                int col = in.readUShort();
                this.sheet.setCellForRead(row, col, null);
                break;
            }
            // BLANK: a cell with no value that carries only its format.
            case 513: {
                int row = in.readUShort();
                int col = in.readUShort();
                this.sheet.setCellForRead(row, col, CellFactory.createCell(null, xfAttr(in.readUShort())));
                break;
            }
            // MULBLANK: row, first column, one XF index per cell, then the last column. Six bytes
            // are the three fixed fields, so size 12 gives 3 cells. Neighbours with the same XF
            // share one cell object.
            case 190: {
                int row = in.readUShort();
                int col = in.readUShort();
                int count = (size - 6) >> 1;
                int lastXf = -1;
                CellModel cell = null;
                for (int i = 0; i < count; i++) {
                    int xf = in.readUShort();
                    if (xf != lastXf) {
                        cell = CellFactory.createCell(null, xfAttr(xf));
                        lastXf = xf;
                    }
                    this.sheet.setCellForRead(row, col + i, cell);
                }
                break;
            }
            // NUMBER: a whole value is stored as a long, so 3.0 becomes 3 and 2.5 stays a double.
            case 515: {
                int row = in.readUShort();
                int col = in.readUShort();
                int attr = xfAttr(in.readUShort());
                double number = in.readDouble();
                long asLong = (long) number;
                this.sheet.setCellForRead(row, col, asLong == number
                        ? CellFactory.createCell(asLong, attr) : CellFactory.createCell(number, attr));
                break;
            }
            // RK: the owner decodes the 32-bit compressed number, and the cell reader sets it with
            // the cell's format.
            case 638: {
                int row = in.readUShort();
                int col = in.readUShort();
                int attr = xfAttr(in.readUShort());
                this.cells.setFormattedValue(row, col, this.owner.decodeRkValue(in.readInt()), attr);
                break;
            }
            // MULRK: 6 bytes per cell (XF index and RK value) between the row and first column and
            // the last column, so size 18 gives 2 cells.
            case 189: {
                int row = in.readUShort();
                int col = in.readUShort();
                int count = (size - 6) / 6;
                for (int i = 0; i < count; i++) {
                    int attr = xfAttr(in.readUShort());
                    this.cells.setFormattedValue(row, col + i, this.owner.decodeRkValue(in.readInt()), attr);
                }
                break;
            }
            // LABELSST: the text is the workbook's shared string at the 32-bit index.
            case 253: {
                int row = in.readUShort();
                int col = in.readUShort();
                int attr = xfAttr(in.readUShort());
                this.sheet.setCellForRead(row, col, CellFactory.createCell(this.codec.getSharedString(in.readInt()), attr));
                break;
            }
            // LABEL and RSTRING: character count, option byte, then the text; any formatting runs
            // after it are passed over by the seek to the record's end.
            case 214:
            case 516: {
                int row = in.readUShort();
                int col = in.readUShort();
                int attr = xfAttr(in.readUShort());
                int count = in.readUShort();
                String text = in.readString(count, in.readUByte());
                this.sheet.setCellForRead(row, col, CellFactory.createCell(text, attr));
                break;
            }
            // BOOLERR: a value byte, then a flag byte. Flag 1 makes the value an error code;
            // otherwise any non-zero value is true.
            case 517: {
                int row = in.readUShort();
                int col = in.readUShort();
                int attr = xfAttr(in.readUShort());
                int value = in.readUByte();
                if (in.readUByte() == 1) {
                    this.sheet.setCellForRead(row, col, CellFactory.createCell(CellValueCodec.errorValue(value), attr));
                } else {
                    this.sheet.setCellForRead(row, col, CellFactory.createCell(value != 0, attr));
                }
                break;
            }
            case 6:
                readFormula(size);
                break;
            // readFormula reads a following STRING record itself, but the loop then returns to the
            // FORMULA's end, so the STRING is met here as well and sets the same text.
            case 519:
                applyFormulaString(readStringRecord());
                break;
            case 1212:
                readSharedFormula(size);
                break;
            case 545:
                readArrayFormula(size);
                break;
            case 520:
                readRow();
                break;
            case 125:
                readColumnInfo();
                break;
            // DEFCOLWIDTH: whole characters plus one, times the digit width; 8 with a 7-pixel
            // digit gives 63 pixels, stored in model units.
            case 85: {
                int width = (int) ((in.readUShort() + 1) * this.charWidth + 0.5);
                this.aux.setCellObjectForFC(201, 7, Double.valueOf(NumberUtil.pixelToUnit(width)));
                break;
            }
            case 153: // STANDARDWIDTH: the default width in 1/256 of a character, over DEFCOLWIDTH's whole characters
                if (!this.everyColumn) { // of the columns without COLINFO: none after one over every column
                    // With a 7-pixel digit, 2048 gives 2048 * 7 / 256 = 56 pixels.
                    this.aux.setCellObjectForFC(201, 7, Double.valueOf(NumberUtil.pixelToUnit((int) (in.readUShort() * this.charWidth / 256.0F + 0.5))));
                }
                break;
            // DEFAULTROWHEIGHT: an option word, then the height in twips. The height is scaled to
            // pixels and given both to the cell reader and to unit 6 of row 201.
            case 549: {
                int options = in.readUShort();
                if ((options & 1) == 1) {
                    this.aux.setCellObjectForFC(201, 5, Integer.valueOf(1));
                }
                // Bit 2 adds bit 1 to unit 4 of row 201, keeping any bits already there, and makes
                // the cell reader force styles.
                if ((options & 2) == 2) {
                    Integer formatOptions = (Integer) this.aux.getCellObjectForFC(201, 4);
                    this.aux.setCellObjectForFC(201, 4, Integer.valueOf((formatOptions != null ? formatOptions : 0) | 1));
                    this.cells.setForceStyle(true);
                }
                int height = (int) (in.readUShort() * Units.PIXEL_SCALE / 20.0F + 0.5);
                this.cells.setDefaultLineWidth(height);
                this.aux.setCellObjectForFC(201, 6, Double.valueOf(NumberUtil.pixelToUnit(height)));
                break;
            }
            case 229:
                readMergedCells();
                break;
            case 574:
                readWindow2();
                break;
            case 20:
            case 21:
                // An empty HEADER or FOOTER record carries no text. The table is made once for all
                // sheets, with headers in [0] and footers in [1].
                if (size > 0) {
                    int count = in.readUShort();
                    String text = in.readString(count, in.readUByte());
                    if (this.sheetIndex >= 0) {
                        if (this.extraStrings == null) {
                            this.extraStrings = new String[2][this.workbook.getSheetVector().size()];
                        }
                        this.extraStrings[id == 20 ? 0 : 1][this.sheetIndex] = text;
                    }
                }
                break;
            // LEFTMARGIN to BOTTOMMARGIN hold inches, converted to the model's margin unit over
            // initPageSetup's defaults.
            case 38:
                this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.MARGIN_LEFT, NumberUtil.inchToMargin(in.readDouble()));
                break;
            case 39:
                this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.MARGIN_RIGHT, NumberUtil.inchToMargin(in.readDouble()));
                break;
            case 40:
                this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.MARGIN_TOP, NumberUtil.inchToMargin(in.readDouble()));
                break;
            case 41:
                this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.MARGIN_BOTTOM, NumberUtil.inchToMargin(in.readDouble()));
                break;
            case 129: // WSBOOL: the page fitted to pages (SETUP's pages wide and tall), not scaled
                addPrintFlags((in.readUShort() & 0x100) != 0 ? DoorsUnitUtil.FLAG_FIT_TO_PAGE : 0);
                break;
            case 42: // PRINTHEADERS
                addPrintFlags(in.readUShort() != 0 ? DoorsUnitUtil.FLAG_HEADINGS : 0);
                break;
            case 43: // PRINTGRIDLINES
                addPrintFlags(in.readUShort() != 0 ? DoorsUnitUtil.FLAG_GRIDLINES : 0);
                break;
            case 131: // HCENTER
            case 132: // VCENTER
                this.dimSheet.setDoorsUnit(this.setupRow, id == 131 ? DoorsUnitUtil.HORIZONTAL_CENTERED
                        : DoorsUnitUtil.VERTICAL_CENTERED, Byte.valueOf((byte) (in.readUShort() != 0 ? 1 : 0)));
                break;
            case 161:
                readPageSetup();
                break;
            case 27: // HORIZONTALPAGEBREAKS: the rows that start a page, kept as XLSXToSS keeps rowBreaks
            case 26: // VERTICALPAGEBREAKS: the columns, as colBreaks
                // Each entry is the row or column, then 4 bytes of its start and end, which are
                // skipped; a later record of the same kind replaces the list.
                int[] breaks = new int[in.readUShort()];
                for (int i = 0; i < breaks.length; i++) {
                    breaks[i] = in.readUShort();
                    in.seekRelative(4);
                }
                this.aux.setCellObjectForFC(201, id == 27 ? 33 : 32, breaks);
                break;
            case 2146: // SHEETEXT: the tab colour's palette index, as SheetLoader reads a chart sheet's
                // Skips the 16-byte header to the option word whose low 7 bits hold the tab
                // colour's palette index; only 8 to 63 are looked up.
                in.seekRelative(16);
                int tab = in.readUShort() & 0x7F;
                if (tab > 7 && tab < 64 && this.owner.backColors != null) {
                    this.aux.setCellObjectForFC(201, 27, Integer.valueOf(this.owner.backColors[tab].getRGB()));
                }
                break;
            case 18: // PROTECT: the sheet protected with the options an .xlsx sheetProtection sheet="1" gives (XLSXToSS.processProtected)
                if (in.readUShort() == 1) {
                    // Protection options are kept in the high 32 bits of the long.
                    this.aux.setCellObjectForFC(201, 10, Long.valueOf(0xE003L << 32));
                }
                break;
            case 221: // SCENPROTECT and OBJPROTECT: scenarios (option 14) and objects (13) not edited
            case 99:
                // Acts only after PROTECT has stored its options; clearing 0x4000 from 0xE003
                // leaves 0xA003.
                if (in.readUShort() == 1 && this.aux.getCellObjectForFC(201, 10) instanceof Long) {
                    this.aux.setCellObjectForFC(201, 10, (Long) this.aux.getCellObjectForFC(201, 10) & ~((id == 221 ? 0x4000L : 0x2000L) << 32));
                }
                break;
            case 19: // PASSWORD: its key, kept in unit 16 of 600001 as setProtectForFc keeps an .xlsx one
                int key = in.readUShort();
                // A zero key means no password, and a key is kept only when PROTECT came before
                // it.
                if (key != 0 && this.aux.getCellObjectForFC(201, 10) instanceof Long) {
                    this.sheet.setProtectForFc(key, this.sheet.getProtectOptions());
                }
                break;
            case 236:
                // Only the first MSODRAWING offset is kept; ShapeLoader reads the sheet's later
                // drawing records on from it.
                if (this.drawingOffset == -1) {
                    this.drawingOffset = start;
                }
                break;
            case 28:
                if (this.notes == null) {
                    this.notes = new IntList();
                }
                // start + 4 passes the id and size, so the offset is the body's.
                this.notes.add(start + 4);
                break;
            default:
                break;
        }
    }

    /**
     * Attribute index of an XF index, or -1 when the table is missing, the index is out of range
     * or its entry isn't an Integer.
     */
    private int xfAttr(int xf) {
        Object[] table = this.xfTable;
        if (table != null && xf >= 0 && xf < table.length && table[xf] instanceof Integer) {
            return (Integer) table[xf];
        }
        return -1;
    }

    /** The view object of the sheet (row 210 of the aux sheet) and the position it starts at. */
    private void initSheetObjects() {
        // The workbook's number of views, from sheet 600001; 1 when it isn't set.
        Integer num = (Integer) this.workbook.getDoorsSheet(600001).getCellObjectForFC(5, 1);
        int count = num != null ? num : 1;
        int[] objs = new int[count];
        // Built from last to first, so viewId ends on view 0, the one the sheet's records fill;
        // each view gets its own position row.
        for (int i = count - 1; i >= 0; i--) {
            Object[] view = new Object[17];
            view[12] = i;
            // Gridlines (3) and headings (5) start on; readWindow2 turns each off when its bit is
            // clear.
            view[5] = view[3] = Boolean.TRUE;
            Object[] position = new Object[6];
            // WINDOW2 writes the top row and left column into slots 0 and 1 of this position
            // object.
            position[0] = ColorUtil.DEFAULT_INT;
            position[1] = ColorUtil.DEFAULT_INT;
            position[2] = ColorUtil.DEFAULT_INT;
            position[3] = ColorUtil.DEFAULT_INT;
            position[4] = new BasicRange();
            position[5] = ColorUtil.DEFAULT_INT;
            view[13] = this.aux.setSingleRowObject(position);
            objs[i] = this.viewId = this.aux.setSingleRowObject(view);
        }
        // The views' aux rows, in view order, for the sheet's row 210.
        this.aux.setCellObjectForFC(210, 1, objs);
    }

    /** The sheet's row of the page setup sheet, with the defaults a workbook page has. */
    private void initPageSetup() {
        this.dimSheet = this.workbook.getParent().getDoorsSheet(600006);
        // At least row 2 of the page setup sheet; the row number is also kept in the aux sheet so
        // the sheet can find its setup.
        this.setupRow = Math.max(2, this.dimSheet.getMaxRow());
        this.aux.setDoorsUnit(201, 42, Integer.valueOf(this.setupRow));
        // Defaults set before the sheet's own records, which overwrite whatever they carry; left
        // and right margins start at 1.9.
        this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.PRINT_MODE, Byte.valueOf((byte) 2));
        this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.PRINT_ORDER, Byte.valueOf((byte) 0));
        Double margin = NumberUtil.toMargin(1.9);
        this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.MARGIN_LEFT, margin);
        this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.MARGIN_RIGHT, margin);
    }

    /** A FORMULA record, with the STRING record of a text result that follows it. */
    private void readFormula(int size) throws IOException {
        RandomAccessStream in = this.stream;
        // FORMULA layout: row, column, XF, 8-byte result, options, 4 bytes, token size, tokens,
        // then any extra data, so 22 bytes precede the tokens.
        int body = in.getPosition();
        this.curRow = in.readUShort();
        this.curCol = in.readUShort();
        int attr = xfAttr(in.readUShort());
        // A null result is taken as a text result, looked for below in a following STRING record.
        this.cellValue = this.cells.readCellValue(in);
        int options = in.readUShort();
        in.readInt();
        int formulaSize = in.readUShort();
        // Option bit 8 marks a cell of a shared formula: its tokens are a byte and the row and
        // column of the range's first cell.
        if ((options & 8) != 0) {
            in.readUByte();
            setSharedFormulaCell(in.readUShort(), in.readUShort(), attr);
            return;
        }
        // Bytes after the tokens: size 40 with 11 token bytes leaves 7. The codec gets them, and
        // the stream returns to the tokens for the parser.
        int extra = size - 22 - formulaSize;
        int tokens = in.getPosition();
        if (extra > 0) {
            in.seekRelative(formulaSize);
            this.codec.extraBytes = new byte[extra];
            in.readBytes(this.codec.extraBytes, 0, extra);
            in.seek(tokens);
        } else {
            this.codec.extraBytes = null;
        }
        // The codec resolves relative references against this cell.
        this.codec.baseRow = this.curRow;
        this.codec.baseCol = this.curCol;
        SheetFormula formula = this.codec.parseFormula(formulaSize, this.formulas, this.formulaRanges, CellValueCodec.BIFF8);
        // The parser's stopping point isn't relied on; the stream goes to the record's end.
        in.seek(body + size);
        if (this.cellValue == null) {
            int next = in.getPosition();
            // A STRING record is taken only directly after the FORMULA; otherwise the stream
            // returns to where it was.
            if (next + 4 <= in.getLength() && in.readUShort() == 519) {
                int length = in.readUShort();
                int stringBody = in.getPosition();
                this.cellValue = readStringRecord();
                in.seek(stringBody + length);
            } else {
                in.seek(next);
            }
        }
        // With no parsed formula, the cell keeps just the cached value and its format.
        if (formula != null) {
            formula.setValue(this.cellValue);
            this.sheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(formula, attr));
        } else {
            this.sheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(this.cellValue, attr));
        }
    }

    /** The text of a STRING record whose size has been read. */
    private String readStringRecord() throws IOException {
        int count = this.stream.readUShort();
        return this.stream.readString(count, this.stream.readUByte());
    }

    /** A STRING record that comes on its own: the text result of the last formula cell. */
    private void applyFormulaString(String text) {
        this.cellValue = text;
        // The text goes onto the formula already set at the last formula cell; shared and array
        // references placed there are SheetFormulas too.
        CellModel cell = this.cells.getCell(this.curRow, this.curCol);
        if (cell != null && cell.getCellValue() instanceof SheetFormula) {
            ((SheetFormula) cell.getCellValue()).setValue(text);
        }
    }

    /** A cell of a shared formula whose first cell is (baseRow, baseCol). */
    private void setSharedFormulaCell(int baseRow, int baseCol, int attr) {
        Vector<int[]> ranges = this.sharedRanges;
        if (ranges != null) {
            // Searched from the newest range, so the latest SHRFMLA holding the base cell wins.
            // The SHRFMLA comes after its first cell, so that cell finds no range here and is kept
            // as a plain value until readSharedFormula replaces it.
            for (int i = ranges.size() - 1; i >= 0; i--) {
                int[] range = ranges.elementAt(i);
                if (baseRow >= range[0] && baseRow <= range[2] && baseCol >= range[1] && baseCol <= range[3]) {
                    // The cell stores its range's index in sharedRanges and the cached result.
                    SheetFormula formula = new Formula(1);
                    formula.setIndex(i);
                    formula.setValue(this.cellValue);
                    this.sheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(formula, attr));
                    return;
                }
            }
        }
        this.sheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(this.cellValue, attr));
    }

    /** A SHRFMLA record: the formula of a range; the cell read last is its first cell. */
    private void readSharedFormula(int size) throws IOException {
        // Made lazily, so the lists stay null on sheets without shared formulas, which finishSheet
        // tests for.
        if (this.sharedRanges == null) {
            this.sharedRanges = new Vector<>(4);
            this.sharedBytes = new Vector<>();
        }
        RandomAccessStream in = this.stream;
        int firstRow = in.readUShort();
        int lastRow = in.readUShort();
        int firstCol = in.readUByte();
        int lastCol = in.readUByte();
        in.readUShort();
        int formulaSize = in.readUShort();
        int tokens = in.getPosition();
        // Ten fixed bytes: the range (2+2+1+1), 2 unused and the token size. The rest, tokens and
        // extra data, is kept whole, and the stream returns for the parser; size 30 with 12 token
        // bytes leaves 8 extra.
        byte[] bytes = new byte[size - 10];
        in.readBytes(bytes, 0, bytes.length);
        in.seek(tokens);
        int extra = bytes.length - formulaSize;
        if (extra > 0) {
            this.codec.extraBytes = new byte[extra];
            System.arraycopy(bytes, formulaSize, this.codec.extraBytes, 0, extra);
        } else {
            this.codec.extraBytes = null;
        }
        // References of the shared formula resolve against the range's first cell.
        this.codec.baseRow = firstRow;
        this.codec.baseCol = firstCol;
        SheetFormula formula = this.codec.parseFormula(formulaSize, null, null, CellValueCodec.BIFF8);
        // An unparsed formula adds no range, so the first cell keeps its plain value.
        if (formula == null) {
            return;
        }
        // The index the shared cells store, taken before the add, so it matches the new entry's
        // position.
        int rangeIndex = this.sharedRanges.size();
        Object[] rangeObject = {firstRow, firstCol, new BasicRange(firstRow, firstCol, lastRow, lastCol), formula};
        this.sharedRanges.add(new int[]{firstRow, firstCol, lastRow, lastCol, this.aux.setSingleRowObject(rangeObject)});
        this.sharedBytes.add(bytes);
        SheetFormula sharedRef = new Formula();
        sharedRef.setFormulaType(1);
        sharedRef.setIndex(rangeIndex);
        sharedRef.setValue(this.cellValue);
        // Replaces the first cell, which was read as a plain value, and keeps its format.
        CellModel cell = this.cells.getCell(this.curRow, this.curCol);
        this.sheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(sharedRef, cell != null ? cell.getAttrIndex() : -1));
    }

    /** An ARRAY record: the array formula of a range; the cell read last is its first cell. */
    private void readArrayFormula(int size) throws IOException {
        RandomAccessStream in = this.stream;
        int firstRow = in.readUShort();
        int lastRow = in.readUShort();
        int firstCol = in.readUByte();
        int lastCol = in.readUByte();
        in.readUShort();
        in.readInt();
        int formulaSize = in.readUShort();
        int tokens = in.getPosition();
        // 14 fixed bytes: the range 6, options 2, 4 unused and the token size 2.
        int extra = size - 14 - formulaSize;
        if (extra > 0) {
            in.seekRelative(formulaSize);
            this.codec.extraBytes = new byte[extra];
            in.readBytes(this.codec.extraBytes, 0, extra);
            in.seek(tokens);
        } else {
            this.codec.extraBytes = null;
        }
        if (this.formulas == null) {
            this.formulas = new Vector<>(4);
            this.formulaRanges = new Vector<>(4);
        }
        this.codec.baseRow = firstRow;
        this.codec.baseCol = firstCol;
        SheetFormula formula = this.codec.parseFormula(formulaSize, this.formulas, this.formulaRanges, CellValueCodec.BIFF8);
        if (formula == null) {
            return;
        }
        // Type 2 marks an array formula. A clone goes into the list used for later parsing, and
        // this object becomes the first cell's value.
        formula.setFormulaType(2);
        this.formulas.add((SheetFormula) ((DoorsAttribute) formula).clone());
        this.formulaRanges.add(new int[]{firstRow, firstCol, lastRow, lastCol});
        formula.setValue(this.cellValue);
        // The array's range is registered with the book under this sheet's id.
        this.sheet.getBook().addKey(this.workbook.getBookName(), this.sheet.getID(), firstRow, firstCol, lastRow, lastCol);
        CellModel cell = this.cells.getCell(this.curRow, this.curCol);
        this.sheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(formula, cell != null ? cell.getAttrIndex() : -1));
    }

    private void readRow() throws IOException {
        RandomAccessStream in = this.stream;
        int row = in.readUShort();
        in.readUShort();
        int lastCol = in.readUShort();
        // Twips scaled by Units.PIXEL_SCALE / 20 and rounded; 588 pixels or more fall back to the
        // sheet's global row height.
        int height = (int) (in.readUShort() * Units.PIXEL_SCALE / 20.0F + 0.5);
        if (height >= 588) {
            height = this.sheet.getGlobalRowHeight();
        }
        in.readInt();
        // Option byte: bits 0-2 hold the outline level and bits 5-6 the row state; a zero height
        // adds bit 0 to the state.
        int options = in.readUByte();
        short outline = BitFlags.bits(0, 3, options);
        if (outline > 0) {
            this.rowOutline = true;
            this.workbook.setRowLevel(row, outline);
        }
        short state = BitFlags.bits(5, 2, options);
        if (height == 0) {
            state |= 1;
        }
        int attr = -1;
        // Bit 0x80: the row has its own format, whose XF index is the low 12 bits of the next
        // word.
        if ((options & 0x80) != 0) {
            in.readUByte();
            attr = xfAttr(BitFlags.bits(0, 12, in.readUShort()));
        }
        this.cells.applyLineStyleRaw(row, attr, state, height, outline, lastCol, false);
    }

    private void readColumnInfo() throws IOException {
        RandomAccessStream in = this.stream;
        // Widths are in 1/256 of a digit: 2560 with a 7-pixel digit gives 10 * 7 = 70 pixels.
        int first = in.readUShort();
        int last = in.readUShort();
        int width = in.readUShort();
        int attr = xfAttr(in.readUShort());
        int status = in.readUByte();
        short state = BitFlags.bits(0, 2, status);
        // A hidden column with zero width is given width -1.
        if ((status & 1) == 1 && width == 0) {
            width = -1;
        }
        // The outline level is the low 3 bits of the second option byte.
        short outline = BitFlags.bits(0, 3, in.readUByte());
        // a COLINFO over every column with the default format gives only a width: the sheet's default width, no column in use
        if (first == 0 && last >= 255 && attr == xfAttr(15) && (status & 1) == 0 && outline == 0) {
            this.everyColumn = true;
            this.aux.setCellObjectForFC(201, 7, Double.valueOf(NumberUtil.pixelToUnit((int) (width * this.charWidth / 256.0F + 0.5))));
            return;
        }
        // Each column of the span gets the level, and the workbook's level array is built in
        // finishSheet.
        if (outline > 0) {
            this.colOutline = true;
            for (int c = first; c <= last; c++) {
                this.workbook.setColumnLevel(c, outline);
            }
        }
        CellModel cell = CellFactory.createCell(CellFactory.getHeaderItem(
                (int) (width * this.charWidth / 256.0F + 0.5), state, outline, -16777216), attr);
        // One header cell object describes every column from first to last.
        this.cells.fillCellRange(first, last, cell);
    }

    private void readMergedCells() throws IOException {
        int count = this.stream.readUShort();
        DCellAttr attr = new DCellAttr();
        // Every merged cell gets this one merge attribute; blank, merged and cache serve all
        // ranges of this record.
        attr.isMerge = attr.setMerge = true;
        int mergeIndex = this.workbook.getLibSet().getAttrIndex(attr);
        IntObjectMap merged = new IntObjectMap(10);
        Cell blank = (Cell) CellFactory.createCell(null, mergeIndex);
        Hashtable<DCellAttr, Integer> cache = new Hashtable<>();
        Vector<BasicRange> ranges = new Vector<>();
        // Ranges from earlier MERGECELLS records are kept and added to, since a sheet's merges can
        // come in several records.
        BasicRange[] old = (BasicRange[]) this.aux.getCellObjectForFC(201, 17);
        if (old != null) {
            for (BasicRange r : old) {
                ranges.add(r);
            }
        }
        for (int i = 0; i < count; i++) {
            int firstRow = this.stream.readUShort();
            int lastRow = this.stream.readUShort();
            int firstCol = this.stream.readUShort();
            int lastCol = this.stream.readUShort();
            ranges.add(new BasicRange(firstRow, firstCol, lastRow, lastCol));
            this.cells.applyMergeAttributes(firstRow, firstCol, lastRow, lastCol, mergeIndex, merged, cache, blank, this.workbook.getParent());
        }
        if (ranges.size() > 0) {
            this.aux.setCellObjectForFC(201, 17, ranges.toArray(new BasicRange[0]));
        }
    }

    private void readWindow2() throws IOException {
        RandomAccessStream in = this.stream;
        // Option byte: 1 shows formulas, 2 gridlines, 4 headings, 8 frozen panes, 0x10 zero
        // values, 0x20 the default grid colour, 0x40 right to left.
        int options = in.readUByte();
        if ((options & 1) == 1) {
            this.aux.setCellObjectForFC(this.viewId, 6, Boolean.TRUE);
        }
        if ((options & 2) != 2) {
            this.aux.setCellObjectForFC(this.viewId, 3, Boolean.FALSE);
        }
        if ((options & 4) != 4) {
            this.aux.setCellObjectForFC(this.viewId, 5, Boolean.FALSE);
        }
        // Bit 8 gives pane state 12 for the PANE reader; bit 1 of the second byte sets it as well.
        this.frozen = (options & 8) == 8 ? 12 : 0;
        this.aux.setCellObjectForFC(this.viewId, 7, Integer.valueOf(0));
        if ((options & 0x10) != 16) {
            this.aux.setCellObjectForFC(this.viewId, 9, Boolean.FALSE);
        }
        // A clear 0x20 bit means a custom grid colour, whose palette index is read last.
        boolean customGridColor = (options & 0x20) != 32;
        if ((options & 0x40) == 64) {
            this.aux.setCellObjectForFC(201, 19, Boolean.TRUE);
        }
        if ((in.readUByte() & 1) == 1) {
            this.frozen = 12;
        }
        // The view's position row receives the top row and left column.
        int position = (Integer) this.aux.getCellObjectForFC(this.viewId, 13);
        this.aux.setCellObjectForFC(position, 0, Integer.valueOf(in.readUShort()));
        this.aux.setCellObjectForFC(position, 1, Integer.valueOf(in.readUShort()));
        this.aux.setCellObjectForFC(position, 5, ColorUtil.DEFAULT_INT);
        int colorIndex = in.readUShort();
        if (customGridColor && colorIndex > 7 && colorIndex < 64 && this.owner.backColors != null) {
            this.aux.setCellObjectForFC(this.viewId, 4, Integer.valueOf(this.owner.backColors[colorIndex].getRGB()));
        }
    }

    /** A SETUP record: paper, scale, first page number, orientation and the header and footer margins. */
    private void readPageSetup() throws IOException {
        RandomAccessStream in = this.stream;
        // SETUP fields in order: paper code, scale, first page number, pages wide, pages tall,
        // options.
        int paperSize = in.readUShort();
        int scale = in.readUShort();
        int start = in.readUShort();
        int wide = in.readUShort();
        int tall = in.readUShort();
        int options = in.readUShort();
        // the first page number (when fUsePage is set), handed to HeaderFooterBuilder as WorkbookReader hands a chart sheet's
        if ((options & 0x80) != 0 && this.sheetIndex >= 0) {
            // Made once for all sheets, sized to the workbook's sheet count.
            if (this.sheetLevels == null) {
                this.sheetLevels = new int[this.workbook.getSheetVector().size()];
            }
            this.sheetLevels[this.sheetIndex] = start;
        }
        // Skips the two resolution words before the header and footer margins.
        in.seekRelative(4);
        double header = in.readDouble();
        double footer = in.readDouble();
        // Option bit 4 set means paper, scale and orientation aren't valid and stay at their
        // defaults; bit 2 clear is landscape.
        if ((options & 4) == 0) {
            if (paperSize > 0) {
                this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.PAPER_SIZE, Integer.valueOf(paperSize));
                FontMetricsUtil.applyPaperSize(paperSize, this.setupRow, this.dimSheet, (options & 2) == 0);
            }
            // Only scales from 10 to 400 percent are kept.
            if (scale > 9 && scale < 401) {
                this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.SCALE, Integer.valueOf(scale));
            }
            addPrintFlags((options & 2) == 0 ? DoorsUnitUtil.FLAG_LANDSCAPE : 0);
        }
        // over then down, black and white; comments printed (at the end or as displayed) and errors, as ConverterImpl writes them
        addPrintFlags(((options & 1) != 0 ? DoorsUnitUtil.FLAG_OVER_THEN_DOWN : 0) | ((options & 8) != 0 ? DoorsUnitUtil.FLAG_BLACK_AND_WHITE : 0));
        // Bit 0x20 prints comments; 0x200 then chooses 1 (at the end) over 2 (as displayed), and
        // no 0x20 gives 0.
        this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.COMMENTS_LAYOUT, Byte.valueOf((byte) ((options & 0x20) == 0 ? 0 : (options & 0x200) != 0 ? 1 : 2)));
        // Bits 10 and 11 give the print-errors mode, 0 to 3.
        this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.PRINT_ERRORS, Byte.valueOf((byte) (options >> 10 & 3)));
        // pages wide and tall to fit to, 0 (as many as needed) as -1, as XLSXToSS keeps them
        this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.FIT_WIDTH, Integer.valueOf(wide > 0 && wide < 32676 ? wide : -1));
        // For example, tall 0 becomes -1 and tall 3 stays 3.
        this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.FIT_HEIGHT, Integer.valueOf(tall > 0 && tall < 32676 ? tall : -1));
        this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.HEADER_MARGIN, NumberUtil.inchToMargin(header));
        this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.FOOTER_MARGIN, NumberUtil.inchToMargin(footer));
    }

    /** Sets these bits of the page setup's print flags (DoorsUnitUtil.FLAG_*), keeping those set before. */
    private void addPrintFlags(int bits) {
        // Unset flags count as 0, so gridlines and then landscape leave both bits set.
        Object flags = this.dimSheet.getDoorsUnit(this.setupRow, DoorsUnitUtil.PRINT_FLAGS);
        this.dimSheet.setDoorsUnit(this.setupRow, DoorsUnitUtil.PRINT_FLAGS, Integer.valueOf((flags instanceof Integer ? (Integer) flags : 0) | bits));
    }

    /**
     * Passes over a substream inside the sheet's (an embedded chart's, after its OBJ record, which the drawing reader
     * reads with the shape) to its EOF, so that the sheet's records after it are read; the BOF's id has been read.
     */
    private void skipSubstream() throws IOException {
        // Skips the inner BOF's body, then counts nested BOFs up and EOFs down until its own EOF
        // brings the depth to 0 or the stream ends.
        int size = this.stream.readUShort();
        this.stream.seek(this.stream.getPosition() + size);
        int depth = 1;
        while (depth > 0 && this.stream.getPosition() + 4 <= this.stream.getLength()) {
            int id = this.stream.readUShort();
            int recordSize = this.stream.readUShort();
            depth += id == 2057 ? 1 : id == 10 ? -1 : 0;
            this.stream.seek(this.stream.getPosition() + recordSize);
        }
    }

    /** The end of a sheet: shared formulas, data tables, outlines, the drawing and the comments. */
    private void finishSheet(boolean viewMode) throws IOException {
        // Each shared range's aux row goes into unit 15 of the sheet's row 210.
        Vector<int[]> ranges = this.sharedRanges;
        if (ranges != null && ranges.size() > 0) {
            int[] ids = new int[ranges.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ranges.get(i)[4];
            }
            this.aux.setCellObjectForFC(210, 15, ids);
        }
        // Each data table the cell reader recorded gets a one-slot aux row, listed in unit 14 of
        // row 210.
        Vector tables = this.cells.recordedRanges;
        if (tables != null && tables.size() > 0) {
            int[] ids = new int[tables.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = this.aux.setSingleRowObject(new Object[]{tables.elementAt(i)});
            }
            this.aux.setCellObjectForFC(210, 14, ids);
        }
        if (this.rowOutline) {
            this.workbook.dealLevelArray(this.sheet, true);
        }
        if (this.colOutline) {
            this.workbook.dealLevelArray(this.sheet, false);
        }
        // The workbook's level arrays are cleared once applied, so the next sheet starts without
        // levels.
        if (this.rowOutline || this.colOutline) {
            this.workbook.clearLevelArray();
        }
        // The drawing is read after all cell records, starting from the first MSODRAWING, with a
        // scratch file as the shape loader's store.
        if (this.drawingOffset != -1) {
            try {
                this.stream.seek(this.drawingOffset);
                ShapeLoader loader = new ShapeLoader();
                loader.init(this.owner, this.stream, BitFlags.openStream(new File(BitFlags.getTempFilePath("xlsshape.data")), "rw", MainControl.isWeb));
                loader.apply(this.sheet, this.owner.backColors, this.file, false, null);
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }
        }
        // Done after the drawing, so the comment shapes are already in commentMap. Each NOTE gives
        // row, column, options (bit 2 shown) and the object id matched against the map.
        if (this.notes != null) {
            for (int i = 0; i < this.notes.size(); i++) {
                this.stream.seek(this.notes.get(i));
                int row = this.stream.readUShort();
                int col = this.stream.readUShort();
                int options = this.stream.readUShort();
                ShapeObject note = this.commentMap != null ? this.commentMap.get(this.stream.readUShort()) : null;
                if (note != null) {
                    note.setCommentRow(row);
                    note.setCommentColumn(col);
                    note.setCommentVisible((options & 2) != 0 ? 1 : 0);
                    // The note's column number is kept on the cell as extended attribute 32716.
                    this.cells.setExtendedAttr(row, col, 32716, note.getColumnNumber());
                }
            }
        }
        this.cells.removeDatabaseName(this.workbook.getParent(), this.sheet.getID(), this.workbook.getDoorsSheet(0));
        // Unbinds the codec from the sheet bound in applySheetData.
        this.codec.sheet = null;
    }
}
