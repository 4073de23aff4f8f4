/*
 * Reads binary spreadsheet records into the workbook model; each record is a two-byte id, a
 * two-byte length and then the body. buildPart either opens the Book or Workbook stream of a
 * compound document, or reads a plain file or byte array whose first record id selects the chart,
 * single-sheet or multi-sheet path. Each path first runs readGlobalRecord over fonts, formats, XF
 * records, palette and names. buildCellAttrs then turns these into attribute indexes in
 * xfIndexMap, and only after that does readSheetRecord create cells that look them up. A formula
 * record leaves curRow, curCol and cellValue for the array, shared-formula and data-table records
 * after it.
 */
package emo.fc.biff;

import com.android.java.awt.Color;
import emo.fc.html.IntHashtable;

import text.chars.CharCodes;
import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;
import app.convert.DocBuilder;
import app.convert.DocBuilderAdapter;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.AttributeSet2;
import app.util.AwManager;
import emo.chart.model.ApplicationChart;
import emo.commonkit.CellFactory;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.CommonFiles;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonobj.ConvertException;
import emo.commonobj.DCellAttr;
import emo.commonobj.RandomFile;
import emo.commonobj.IntList;
import emo.commonobj.chart.Chart;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.fc.chart.ChartReader;
import emo.fc.document.CompoundDocumentReader;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeBuilder;
import emo.frame.shape.ShapeFactory;
import emo.frame.shape.ShapeReader;
import emo.commonkit.BitFlags;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.ss.model.data.Name;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss1.data.Formula;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Implements the DocBuilder lifecycle: buildPart reads the source, getBinder returns the built
 * workbook, and dispose drops buffers, caches and streams. One instance serves one source, and
 * most fields are scratch state of that read. readMultiSheetFile clears formatStrings, cellAttrs,
 * fontRefs, xPositions and xfRecords between sheets because each sheet there is read with its own
 * font, format and XF records.
 */
public class BiffWorkbookReader extends DocBuilderAdapter implements DocBuilder {
    /**
     * Cache for getBiff2AttrIndex, keyed by fontIndex * 1000000 + formatIndex * 1000 + alignment,
     * holding the attribute index plus one or a stored negative result. Only readSingleSheetFile
     * creates it; while it is null, getBiff2AttrIndex returns -1.
     */
    private IntHashtable attrIndexCache;
    /**
     * Formula and value codec bound to the workbook. Besides parsing formula bytes, it carries
     * state between readers: baseRow and baseCol for relative references, extraBytes read ahead of
     * a formula, filterRanges collected by readName for readAutoFilterInfo, and externRefs
     * consumed by setupExternRefs.
     */
    CellValueCodec context;
    /**
     * Parallel to cellAttrs. Entry i is {colorIndex, underline byte} for a biffVersion 4 font, or
     * {colorIndex, option word} otherwise; buildCellAttrs passes it to applyFontColor.
     */
    private Vector<int[]> fontRefs;
    /**
     * Raw XF fields in record order, so an XF index is a position in this list. readXf stores 26
     * ints per entry for biffVersion 4 and 8 ints otherwise, and buildCellAttrs reads the matching
     * layout.
     */
    private Vector<int[]> xfRecords;
    /**
     * Set when a palette record (id 146) is read. If it is still false after the global pass,
     * palette falls back to BitFlags.DEFAULT_PALETTE.
     */
    private boolean paletteLoaded;
    private Document2 composeDoc;
    private SharedAttrLib sharedAttrLib;
    private int paraAttr;
    private int richAttrId;
    /**
     * Column at which readName stores the next name text in row 17 of the workbook's DoorsSheet 0;
     * it grows by one per name record.
     */
    private int cellRowCounter;
    private int sheetIndex;
    private int curRow;
    private int curCol;
    /**
     * Header texts in row 0 and footer texts in row 1, indexed by sheetIndex. It is allocated on
     * the first non-empty header or footer, with sheetCount columns, or one column when sheetCount
     * is 0.
     */
    private String[][] headerFooter;
    /**
     * Array formulas parsed so far, with their ranges at the same index in formulaRanges. Both
     * lists are handed to parseFormula so that later formulas can resolve against them.
     */
    protected Vector<SheetFormula> formulas;
    /**
     * Result value of the most recent formula record, kept together with curRow and curCol.
     * readArrayFormula, readSharedFormula and the data-table reader rely on that formula record
     * coming before them.
     */
    private Object cellValue;
    private DoorsSheet dimSheet;
    private SpreadsheetBook workbook;
    /**
     * Row of dimSheet that holds the page settings of the current sheet: the DoorsSheet's max row,
     * but at least 2.
     */
    private int currentRow;
    private CellAttrSource libSet;
    /**
     * Shared formula ranges, each {firstRow, firstCol, lastRow, lastCol, id of the range object in
     * the aux sheet}. sharedFormulaBytes holds the matching record bytes at the same index.
     * readSheetAt clears both after each sheet.
     */
    private Vector<int[]> arrayRanges;
    private String fileName;
    private Vector<int[]> formulaRanges;
    private Vector<byte[]> sharedFormulaBytes;
    private String filePath;
    private Worksheet currentSheet;
    /**
     * Column count read from the auto-filter info record; it sizes rowObjIds and emptyRowIds.
     */
    private int colCount;
    private DoorsSheet auxSheet;
    /**
     * Style code per filter column. readAutoFilters overwrites the entry of each column it reads a
     * filter record for.
     */
    private int[] rowObjIds;
    private CellRecordReader styleFactory;
    private Object[] scratchArgs;
    private CompoundDocumentReader host;
    /**
     * Aux sheet object ids that readSheetAt writes to cell (210, 9) once the sheet is done.
     */
    private IntList pendingObjects;
    /**
     * Per column, the id of the filter object made by readAutoFilters. Entries still 0 at the end
     * of readSheetAt get a default filter object.
     */
    private int[] emptyRowIds;
    private RandomAccessStream stream;
    private int startRowIdx;
    /**
     * Record layout selector. 4 means a compound-document workbook; 3 a file with sheet list
     * records; 2 the same leading id without them. 0 and 1 stand for the two other leading ids,
     * and -1 holds until the first label record decides between 0 and 1. readColumnInfo may lower
     * it to 0.
     */
    private byte biffVersion;
    private int endRowIdx;
    /**
     * Created on first need by readNote, a drawing record or a chart sheet, using the palette and
     * cellAttrs current at that moment.
     */
    private ShapeReader shapeBuilder;
    private Vector<String> numberFormats;
    private boolean hasShapes;
    private ResourceBundle numberBundle;
    /**
     * Id of the view object last created by initSheetObjects. The window readers, the zoom reader
     * and the readers of records 29 and 65 write their settings into it.
     */
    private int lastObjId;
    /**
     * Makes readWindow1 act on its first record only; later records of that id are skipped.
     */
    private boolean sheetHandled;
    /**
     * Row object id of the workbook settings array made in initBookSettings. readWindow1 fills it,
     * and readCompoundWorkbook reads the active sheet from its column 0.
     */
    private int settingsRowObj;
    /**
     * Pixel width of one character of the first font, used to convert column widths. buildPart
     * starts it at 8.
     */
    private int defaultCharWidth;
    /**
     * Converted number formats in record order, for versions other than 4, so an XF's format index
     * is a position here. biffVersion 4 formats go to hexFormats instead.
     */
    private Vector<String> formatStrings;
    private boolean rowOutlineFlag;
    private Vector<String> sheetNameList;
    private boolean colOutlineFlag;
    /**
     * One DCellAttr per font record, in record order. XF records and rich-text runs refer to fonts
     * by their position here.
     */
    private Vector<DCellAttr> cellAttrs;
    private int indentLevel;
    private int sheetCount;
    private SheetHandler handler;
    private int bofOffset;
    private boolean chartLoaded;
    /**
     * Font positions from record 67, one per record, with indexes above 3 lowered by one.
     * getBiff2AttrIndex maps a cell's font number through this list when the number is in range.
     */
    private IntList xPositions;
    private ShapeFactory shapeHelper;
    /**
     * Colours by palette index. A palette record fills slots 8 onward and leaves slots 0 to 7
     * unset.
     */
    private Color[] palette;
    private ShapeBuilder chartSetup;
    private IntHashtable paraAttrCache;
    private FcShapeLayout shapeManager;
    /**
     * Rows and columns found hidden in the current sheet. They are cleared at the start of each
     * sheet and copied into shapeManager when a drawing record arrives, so a drawing sees only the
     * rows and columns read before it.
     */
    private IntList hiddenRows = new IntList();
    private IntList hiddenColumns = new IntList();
    /**
     * XF index mapped to attribute index plus one, filled by buildCellAttrs; readers subtract one
     * after the lookup.
     */
    private IntHashtable xfIndexMap = new IntHashtable();
    /**
     * Maps a DCellAttr to its attribute index, so equal attribute sets resolve to one index
     * without asking libSet again.
     */
    private Hashtable<DCellAttr, Integer> attrCache = new Hashtable<>();
    /**
     * biffVersion 4 formats keyed by the format id in lower-case hex; id 164, for example, is
     * stored under "a4".
     */
    private Hashtable<String, String> hexFormats = new Hashtable<>();
    /**
     * Shared read buffer. Lengths read as one byte (at most 255) fit its initial 2048 bytes;
     * lengths read as two bytes go through ensureBuffer first.
     */
    private byte[] buffer = new byte[2048];
    /**
     * Interning caches, so repeated numeric cell values share one boxed Long or Double.
     */
    private Hashtable<Long, Long> longCache = new Hashtable<>();
    private Hashtable<Double, Double> doubleCache = new Hashtable<>();
    /**
     * Decodes format strings, labels and compound-document sheet names. init switches it to GBK
     * for a Chinese default locale.
     */
    private Charset charset = Charset.defaultCharset();
    private File file;
    private byte[] data;

    /**
     * Reads from a file on disk. buildPart opens the stream, and only when no compound-document
     * reader is given.
     */
    public BiffWorkbookReader(CompoundDocumentReader reader, File fileToConvert) {
        this.init(reader, fileToConvert.getName(), fileToConvert.getAbsolutePath());
        this.file = fileToConvert;
    }

    /**
     * Reads from an in-memory copy; fileName serves as both the display name and the binder path.
     */
    public BiffWorkbookReader(CompoundDocumentReader reader, byte[] data, String fileName) {
        this.init(reader, fileName, fileName);
        this.data = data;
    }

    /**
     * Builds headers and footers for all sheets after reading. A failure is logged, and the rest
     * of the workbook is kept.
     */
    private void writeHeaderFooter() {
        if (this.headerFooter != null) {
            try {
                HeaderFooterBuilder builder = new HeaderFooterBuilder(this.workbook);
                builder.build(this.headerFooter, null, null);
                builder.release();
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }
        }
    }

    /**
     * Resolves a formula record flagged as part of a shared formula. It reads the anchor row and
     * column from the formula bytes and writes a type-1 Formula whose index points into
     * arrayRanges and which carries cellValue. Without a matching range, the cell keeps just the
     * value.
     */
    private void setSharedFormulaCell(int attrIndex) throws IOException {
        int firstRow = this.stream.readUShort();
        int firstCol = this.stream.readUShort();
        Vector<int[]> ranges = this.arrayRanges;
        if (ranges != null) {
            // Searched newest first, so when ranges overlap the latest one wins.
            for (int i = ranges.size() - 1; i >= 0; i--) {
                int[] range = this.arrayRanges.elementAt(i);
                // Matches the range's first cell or any cell inside it. For example, anchor (5, 2)
                // lies in range {3, 1, 8, 4}, because 3 <= 5 <= 8 and 1 <= 2 <= 4.
                if (firstRow == range[0] && firstCol == range[1]
                        || firstRow >= range[0] && firstRow <= range[2] && firstCol >= range[1] && firstCol <= range[3]) {
                    SheetFormula formula = new Formula(1);
                    formula.setIndex(i);
                    formula.setValue(this.cellValue);
                    this.currentSheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(formula, attrIndex));
                    return;
                }
            }
        }
        this.currentSheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(this.cellValue, attrIndex));
    }

    /**
     * Reads one sheet whose records follow the current stream position, in two passes over the
     * same span. readGlobalRecord first collects fonts, formats, XFs, palette and names up to
     * record 10, and buildCellAttrs converts them. The stream then rewinds, and readSheetRecord
     * builds cells up to record 10. Used by the single-sheet and multi-sheet paths.
     */
    private void readSheet() throws Exception {
        this.hasShapes = false;
        IntList columns = this.hiddenColumns;
        if (columns != null) {
            columns.clear();
        }
        IntList rows = this.hiddenRows;
        if (rows != null) {
            rows.clear();
        }
        // Start of the span; both passes begin here.
        int currentMark = this.stream.getPosition();
        this.stream.readUShort();
        // With biffVersion 3, the stream sits on the sheet's own leading record, whose body holds
        // the sheet type at byte offset 2. In other versions that record was already consumed, and
        // the read is undone below.
        if (this.biffVersion == 3) {
            int size = this.stream.readUShort();
            int sheetDataMark = this.stream.getPosition();
            this.stream.seekRelative(2);
            int sheetType = this.stream.readUShort();
            this.stream.seek(sheetDataMark + size);
            // Sheet type 32 is read as a chart: the aux sheet is flagged, a Chart row object is
            // registered with the workbook, and ChartReader consumes the records, so no cell pass
            // runs.
            if (sheetType == 32) {
                this.currentSheet.getAuxSheet().setCellObjectForFC(201, 3, Byte.valueOf((byte) 1));
                int chartId = this.currentSheet.getAuxSheet().setSingleRowObject(new Chart[]{new Chart()});
                ApplicationChart chart = new ApplicationChart(this.currentSheet.getAuxSheet(), chartId);
                this.workbook.setIApplicationChart(this.currentSheet.getID(), chart);
                ChartReader reader = new ChartReader(this.stream, this.currentSheet, chartId, 1);
                reader.setPalette(this.palette);
                reader.load();
                return;
            }
        } else {
            this.stream.seek(currentMark);
        }

        this.styleFactory.bindSheet(this.currentSheet);
        this.context.sheet = this.currentSheet;
        StringBuffer buffer = new StringBuffer();
        this.markPosition(this.stream.getPosition());
        int op;
        // readGlobalRecord skips every record it does not handle, so this loop walks over cell
        // records too until it reaches record 10.
        do {
            op = this.stream.readUShort();
            this.readGlobalRecord(op, buffer);
        } while (op != 10);
        this.markPosition(this.stream.getPosition());
        if (!this.paletteLoaded) {
            this.palette = BitFlags.DEFAULT_PALETTE;
        }
        // Must run between the two passes, because the cell readers look up xfIndexMap, which this
        // fills.
        this.buildCellAttrs();
        this.stream.seek(currentMark);
        this.auxSheet = this.currentSheet.getAuxSheet();
        // zoom is shared static state, so it is reset for every sheet before record 65 passes it
        // on.
        SheetRecordUtil.zoom = 1.0F;
        int sid;
        do {
            sid = this.stream.readUShort();
            this.readSheetRecord(sid);
        } while (sid != 10);

        // Formats collected by getBiff2AttrIndex for biffVersion 0 cells go into workbook row
        // array 22, the same place buildCellAttrs writes its dateFormats.
        if (this.biffVersion == 0) {
            Vector<String> formats = this.numberFormats;
            if (formats != null && formats.size() > 0) {
                this.workbook.setDoorsRowArray(0, 22, this.numberFormats.toArray());
            }
        }

        this.styleFactory.removeDatabaseName(this.workbook.getParent(), this.currentSheet.getID(), this.workbook.getDoorsSheet(0));
        // The shape model is asked to load from the aux sheet only when a note or drawing record
        // set hasShapes during the pass.
        if (this.hasShapes) {
            ((SSShapeObjectManager) this.currentSheet.getShapeModel()).loadFromAuxSheet();
        }
    }

    /**
     * Reads a file that has sheet list records. It creates a binder with sheetCount sheets and
     * skips the lead-in record. Then, for each sheet, it sets default page settings and the name,
     * reads the sheet with readSheet and clears the per-sheet tables. Sheets are read one after
     * another from the same stream.
     */
    private void readMultiSheetFile(int mode) throws Exception {
        // Mode 1 asks DoorsRegistry for a full binder and any other mode for a read binder; every
        // reading path makes the same choice.
        this.workbook = (mode == 1 ? DoorsRegistry.createBinder(this.filePath, this.sheetCount, true)
                : DoorsRegistry.createReadBinder(this.filePath, this.sheetCount)).getDocumentInfo();
        this.workbook.setFCFlag(24);
        this.context = new CellValueCodec(this.workbook);
        this.initBookSettings();
        this.styleFactory = new CellRecordReader(this.libSet = this.workbook.getLibSet());
        Vector<Worksheet> sheetList = this.workbook.getSheetVector();
        this.stream.seek(this.bofOffset);
        this.context.setStream(this.stream);
        this.context.setBook(this.workbook);
        this.formatStrings = new Vector<>();
        this.cellAttrs = new Vector<>();
        this.fontRefs = new Vector<>();
        this.xPositions = new IntList();
        this.xfRecords = new Vector<>();
        // 143: BOUNDSHEET header of a BIFF4 workbook
        if (this.stream.readUShort() == 143) {
            // Skips that record's body, leaving the stream on the first sheet's leading record,
            // which readSheet reads.
            this.stream.seekRelative(this.stream.readUShort());
            this.dimSheet = this.workbook.getParent().getDoorsSheet(600006);
            this.sheetIndex = 0;
            while (this.sheetIndex < this.sheetCount) {
                this.currentSheet = sheetList.elementAt(this.sheetIndex);
                // The sheet's page settings go into dimSheet row currentRow, and the aux sheet
                // records that row at (201, 42). Print mode, print order and the 1.9 margins are
                // defaults that later page records may overwrite.
                if ((this.currentRow = this.dimSheet.getMaxRow()) < 2) {
                    this.currentRow = 2;
                }
                (this.auxSheet = this.currentSheet.getAuxSheet()).setDoorsUnit(201, 42, Integer.valueOf(this.currentRow));
                this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.PRINT_MODE, Byte.valueOf((byte) 2));
                this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.PRINT_ORDER, Byte.valueOf((byte) 0));
                Double margin = NumberUtil.toMargin(1.9);
                this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.MARGIN_LEFT, margin);
                this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.MARGIN_RIGHT, margin);
                if (this.sheetNameList.elementAt(this.sheetIndex) != null) {
                    this.currentSheet.setName(this.sheetNameList.elementAt(this.sheetIndex));
                }
                this.initSheetObjects(this.auxSheet);
                this.getShapeFactory().setSharedAttrLib(this.currentSheet.getParent().getSharedAttrLib());
                this.readSheet();
                // Each sheet is read with its own fonts, formats and XF records, so these lists
                // start empty for the next sheet.
                this.formatStrings.clear();
                this.cellAttrs.clear();
                this.fontRefs.clear();
                this.xPositions.clear();
                this.xfRecords.clear();
                // Nothing follows the last sheet. Otherwise one whole record (id, length and that
                // many bytes) is skipped before the next sheet, as was done ahead of the first.
                if (this.sheetIndex != this.sheetCount - 1) {
                    this.stream.seekRelative(2);
                    this.stream.seekRelative(this.stream.readUShort());
                }
                this.sheetIndex++;
            }
        }
    }

    /**
     * Reads a one-sheet file: creates a one-sheet binder, applies default page settings, names the
     * sheet after the file, creates fresh per-sheet tables and calls readSheet. buildPart has
     * already moved the stream past the leading record.
     */
    private void readSingleSheetFile(int mode) throws Exception {
        this.workbook = (mode == 1 ? DoorsRegistry.createBinder(this.filePath, 1, true)
                : DoorsRegistry.createReadBinder(this.filePath, 1)).getDocumentInfo();
        this.workbook.setFCFlag(24);
        this.context = new CellValueCodec(this.workbook);
        this.initBookSettings();
        this.context.setStream(this.stream);
        this.context.setBook(this.workbook);
        this.styleFactory = new CellRecordReader(this.libSet = this.workbook.getLibSet());
        this.currentSheet = this.workbook.getSheet();
        if ((this.currentRow = (this.dimSheet = this.workbook.getParent().getDoorsSheet(600006)).getMaxRow()) < 2) {
            this.currentRow = 2;
        }
        (this.auxSheet = this.currentSheet.getAuxSheet()).setDoorsUnit(201, 42, Integer.valueOf(this.currentRow));
        this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.PRINT_MODE, Byte.valueOf((byte) 2));
        this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.PRINT_ORDER, Byte.valueOf((byte) 0));
        Double margin = NumberUtil.toMargin(1.9);
        this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.MARGIN_LEFT, margin);
        this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.MARGIN_RIGHT, margin);
        // The sheet name is the file name without its last extension: "report.xls" gives "report",
        // "data" stays "data", and ".xls" gives an empty name.
        int dot = this.fileName.lastIndexOf(".");
        this.currentSheet.setName(dot >= 0 ? this.fileName.substring(0, dot) : this.fileName);
        this.initSheetObjects(this.auxSheet);
        this.formatStrings = new Vector<>();
        this.cellAttrs = new Vector<>();
        this.fontRefs = new Vector<>();
        this.xPositions = new IntList();
        // Only this path creates attrIndexCache, so getBiff2AttrIndex builds attributes only here
        // and returns -1 everywhere else.
        this.attrIndexCache = new IntHashtable();
        this.xfRecords = new Vector<>();
        this.getShapeFactory().setSharedAttrLib(this.currentSheet.getParent().getSharedAttrLib());
        this.readSheet();
    }

    /**
     * Handles record 67. It takes the font index from the first word of the body, remaps it,
     * appends it to xPositions and skips the rest of the record by its length.
     */
    private void readXfFontIndex() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int fontIndex = this.stream.readUShort();
        // Indexes above 3 drop by one: 5 maps to 4, while 3 and 4 both map to 3.
        int index = fontIndex > 3 ? fontIndex - 1 : fontIndex;
        this.xPositions.add(index);
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads the window settings record of the biffVersion 0 layout, one byte per flag, into the
     * view object lastObjId and its linked position object. Flags that keep their default are not
     * written.
     */
    private void readWindow2Biff2() throws IOException {
        Boolean off = Boolean.FALSE;
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        DoorsSheet sheet = this.currentSheet.getAuxSheet();
        // Each byte is compared to 1 or 0 and, when it differs from the default, written to column
        // 6, 3, 5 or 9 of the view object; the order of the reads follows the record's byte order.
        if (this.stream.readUByte() == 1) {
            sheet.setCellObjectForFC(this.lastObjId, 6, Boolean.TRUE);
        }
        if (this.stream.readUByte() == 0) {
            sheet.setCellObjectForFC(this.lastObjId, 3, off);
        }
        if (this.stream.readUByte() == 0) {
            sheet.setCellObjectForFC(this.lastObjId, 5, off);
        }
        // indentLevel (12 or 0) is not stored here; record 65 passes it to readFormatRecord later.
        this.indentLevel = this.stream.readUByte() == 1 ? 12 : 0;
        sheet.setCellObjectForFC(this.lastObjId, 7, Integer.valueOf(0));
        if (this.stream.readUByte() == 0) {
            sheet.setCellObjectForFC(this.lastObjId, 9, off);
        }
        // Column 13 of the view object holds the id of the position object made by
        // initSheetObjects. The top row and left column go into its columns 0 and 1.
        int viewObj = (Integer) sheet.getCellObjectForFC(this.lastObjId, 13);
        int topRow = this.stream.readUShort();
        int leftCol = this.stream.readUByte();
        sheet.setCellObjectForFC(viewObj, 0, Integer.valueOf(topRow));
        sheet.setCellObjectForFC(viewObj, 1, Integer.valueOf(leftCol));
        sheet.setCellObjectForFC(viewObj, 5, ColorUtil.DEFAULT_INT);
        // Three words form an RGB colour; a colour whose getRGB is -16777216 leaves column 4
        // unset.
        int rgb = ColorUtil.getColor(this.stream.readUShort(), this.stream.readUShort(), this.stream.readUShort()).getRGB();
        if (rgb != -16777216) {
            sheet.setCellObjectForFC(this.lastObjId, 4, Integer.valueOf(rgb));
        }
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads an array formula record that follows a formula record. It parses the formula bytes
     * relative to the range's first cell and keeps a copy, with its range, in formulas and
     * formulaRanges. It then registers the range with the book and puts the formula, with
     * cellValue, into the cell at curRow, curCol.
     */
    private void readArrayFormula() throws Exception {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int firstRow = this.stream.readUShort();
        int lastRow = this.stream.readUShort();
        int firstCol = this.stream.readUByte();
        int lastCol = this.stream.readUByte();
        int formulaSize;
        // The header before the formula length differs by version. biffVersion 4 has 6 more bytes
        // and a word length; versions 0 and below have one byte and a byte length; the others have
        // 2 bytes and a word length.
        if (this.biffVersion == 4) {
            this.stream.seekRelative(6);
            formulaSize = this.stream.readUShort();
        } else if (this.biffVersion <= 0) {
            this.stream.seekRelative(1);
            formulaSize = this.stream.readUByte();
        } else {
            this.stream.seekRelative(2);
            formulaSize = this.stream.readUShort();
        }

        if (this.formulas == null) {
            this.formulas = new Vector<>(4);
            this.formulaRanges = new Vector<>(4);
        }

        // Relative references in the array formula are decoded against the range's top-left cell.
        this.context.baseRow = firstRow;
        this.context.baseCol = firstCol;
        SheetFormula formula = this.context.parseFormula(formulaSize, this.formulas, this.formulaRanges, this.biffVersion);
        if (formula != null) {
            formula.setFormulaType(2);
            // The list receives a clone taken before setValue is called on the formula.
            this.formulas.addElement((SheetFormula) ((DoorsAttribute) formula).clone());
            this.formulaRanges.addElement(new int[]{firstRow, firstCol, lastRow, lastCol});
            formula.setValue(this.cellValue);
            this.currentSheet.getBook().addKey(this.workbook.getBookName(), this.currentSheet.getID(), firstRow, firstCol, lastRow, lastCol);
            // The cell keeps the attribute index of the cell already at curRow, curCol, or -1 when
            // there is none.
            CellModel cell = this.styleFactory.getCell(this.curRow, this.curCol);
            int attrIndex = cell != null ? cell.getAttrIndex() : -1;
            this.currentSheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(formula, attrIndex));
        }

        this.stream.seek(currentMark + size);
    }

    /**
     * Reads a run of consecutive records with id 158, one per filtered column. Each becomes an
     * 8-slot filter array stored as an aux sheet row object, whose id goes into
     * filterObjects[column]. Style codes per column stay in rowObjIds and are handed back through
     * filterInfo[1].
     */
    private void readAutoFilters(Object[] filterInfo, int[] filterObjects) throws IOException {
        Boolean on = Boolean.TRUE;
        int[] seenColumns = new int[this.rowObjIds.length];
        int currentMark = this.stream.getPosition();
        // The loop reads the next record id itself. When that id is not 158, the stream is put
        // back to the id's position so the caller's loop reads it.
        for (int sid = 158; sid == 158; sid = this.stream.readShort()) {
            int size = this.stream.readUShort();
            int recordMark = this.stream.getPosition();
            // Slots: 0 is set for the bottom variants, 1 holds the top-N count (default 10), 2 is
            // set for the percent variants, 3 and 6 hold the two operators, 4 and 7 the two
            // values, and 5 the join flag.
            Object[] filter = new Object[8];
            Boolean off = Boolean.FALSE;
            filter[0] = off;
            filter[1] = 10;
            filter[2] = off;
            filter[3] = 1;
            filter[5] = off;
            filter[6] = 0;
            try {
                int column = this.stream.readUShort();
                seenColumns[column] = column;
                int options = this.stream.readUShort();
                boolean isSimple = (options & 4) == 4;
                int objectStyle = this.rowObjIds[column];
                // The join bits set the base style: value 1 sets slot 5 and style 1, value 0 gives
                // style 4, and other values keep the column's previous code.
                short joinType = BitFlags.bits(0, 2, options);
                if (joinType == 1) {
                    filter[5] = on;
                    objectStyle = 1;
                } else if (joinType == 0) {
                    objectStyle = 4;
                }
                // A top-N filter needs bit 0x10 and a nonzero count in the bits read from position
                // 7. For example, top 5 percent sets slot 2, style 6, and slot 1 to 5.
                short topCount = BitFlags.bits(7, 9, options);
                boolean isPercent = (options & 0x40) == 64;
                boolean isTop = (options & 0x20) == 32;
                if (topCount != 0 && (options & 0x10) == 16) {
                    if (isTop && !isPercent) {
                        objectStyle = 5;
                    } else if (!isTop && !isPercent) {
                        filter[0] = on;
                        objectStyle = 2;
                    } else if (isTop && isPercent) {
                        filter[2] = on;
                        objectStyle = 6;
                    } else if (!isTop && isPercent) {
                        filter[0] = on;
                        filter[2] = on;
                        objectStyle = 3;
                    }
                    filter[1] = (int) topCount;
                }

                // Each condition takes 10 bytes: type, operator and 8 value bytes. Type 2 is an RK
                // number in 4 bytes plus 4 unused; type 4 is an 8-byte double; type 6 is a string
                // whose length sits at value byte 4 and whose text follows both conditions; types
                // 8, 12, 14 and 0 are skipped.
                filter[4] = "";
                int firstType = this.stream.readUByte();
                int firstOperator = this.stream.readUByte();
                int firstLength = 0;
                if (firstType == 2) {
                    filter[4] = this.decodeRk(this.stream.readInt());
                    this.stream.seekRelative(4);
                } else if (firstType == 4) {
                    double value = this.stream.readDouble();
                    long asLong = (long) value;
                    if (value == asLong) {
                        // A whole double is stored as a Long, so 3.0 becomes 3, while 2.5 stays a
                        // Double.
                        filter[4] = asLong;
                    } else {
                        filter[4] = value;
                    }
                } else if (firstType == 6) {
                    this.stream.seekRelative(4);
                    firstLength = this.stream.readUByte();
                    this.stream.seekRelative(3);
                } else if (firstType == 8 || firstType == 12 || firstType == 14 || firstType == 0) {
                    this.stream.seekRelative(8);
                }

                filter[7] = "";
                int secondType = this.stream.readUByte();
                int secondOperator = this.stream.readUByte();
                int secondLength = 0;
                if (secondType == 2) {
                    filter[7] = this.decodeRk(this.stream.readInt());
                    this.stream.seekRelative(4);
                } else if (secondType == 4) {
                    double value = this.stream.readDouble();
                    long asLong = (long) value;
                    if (value == asLong) {
                        filter[7] = asLong;
                    } else {
                        filter[7] = value;
                    }
                } else if (secondType == 6) {
                    this.stream.seekRelative(4);
                    secondLength = this.stream.readUByte();
                    this.stream.seekRelative(3);
                } else if (secondType == 8 || secondType == 12 || secondType == 14 || secondType == 0) {
                    this.stream.seekRelative(8);
                }

                // wildcard position: 1 trailing, 2 leading, 3 both
                int firstWildcard;
                // For example, "*abc" gives the text "abc" with wildcard 2, and "abc*" gives "abc"
                // with wildcard 1. The text replaces the value in slot 4.
                if (firstLength > 0) {
                    this.stream.readBytes(this.buffer, 0, firstLength);
                    String text = new String(this.buffer, 0, firstLength);
                    boolean startsWith = text.startsWith("*");
                    boolean endsWith = text.endsWith("*");
                    if (startsWith && endsWith) {
                        text = text.substring(1, text.length() - 1);
                        firstWildcard = 3;
                    } else if (endsWith) {
                        firstWildcard = 1;
                        text = text.substring(0, text.length() - 1);
                    } else if (startsWith) {
                        text = text.substring(1, text.length());
                        firstWildcard = 2;
                    } else {
                        firstWildcard = 0;
                    }
                    filter[4] = text;
                } else {
                    firstWildcard = 0;
                }

                int secondWildcard;
                if (secondLength > 0) {
                    this.stream.readBytes(this.buffer, 0, secondLength);
                    String text = new String(this.buffer, 0, secondLength);
                    boolean startsWith = text.startsWith("*");
                    boolean endsWith = text.endsWith("*");
                    if (startsWith && endsWith) {
                        text = text.substring(1, text.length() - 1);
                        secondWildcard = 3;
                    } else if (endsWith) {
                        text = text.substring(0, text.length() - 1);
                        secondWildcard = 1;
                    } else if (startsWith) {
                        text = text.substring(1, text.length());
                        secondWildcard = 2;
                    } else {
                        secondWildcard = 0;
                    }
                    filter[7] = text;
                } else {
                    secondWildcard = 0;
                }

                // SheetRecordUtil.filterOperator combines each operator code with its wildcard
                // position.
                filter[3] = SheetRecordUtil.filterOperator(firstOperator, firstWildcard);
                filter[6] = SheetRecordUtil.filterOperator(secondOperator, secondWildcard);
                // A filter with option bit 0x04 and a top-N count ends up as style 10, overriding
                // the choices above.
                int style = isSimple && topCount != 0 ? 10 : objectStyle;
                this.rowObjIds[column] = style;
                filterObjects[column] = this.auxSheet.setSingleRowObject(filter);
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }
            // Remembers where the next record id starts, so the stream can be put back there when
            // the loop ends.
            this.stream.seek(size + recordMark);
            currentMark = this.stream.getPosition();
        }
        this.stream.seek(currentMark);
        filterInfo[1] = this.rowObjIds;
    }

    /**
     * Reads the auto-filter info record. It sets colCount and rowObjIds from the first word, then
     * finds the last filter range readName stored for this sheet and writes its BasicRange to
     * filterInfo[0].
     */
    private void readAutoFilterInfo(Object[] filterInfo) throws IOException {
        int length = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        try {
            this.rowObjIds = new int[this.colCount = this.stream.readUShort()];
            Vector filters = this.context.filterRanges;
            byte[] head = null;
            // Searched newest first. readName replaced byte 0 of each stored reference with the
            // sheet id, and here it is compared unsigned.
            for (int i = filters.size() - 1; i >= 0; i--) {
                byte[] candidate = (byte[]) filters.get(i);
                if ((candidate[0] & 0xff) == this.currentSheet.getID()) {
                    head = candidate;
                    break;
                }
            }
            if (head != null) {
                // Rows are two-byte values, high byte first, at bytes 6-7 and 9-10; columns are
                // single bytes at 8 and 11. The rows are also kept in startRowIdx and endRowIdx.
                int firstRow = this.startRowIdx = head[6] << 8 | head[7] & 0xff;
                int firstCol = head[8] & 0xff;
                int lastRow = this.endRowIdx = head[9] << 8 | head[10] & 0xff;
                int lastCol = head[11] & 0xff;
                int count = this.colCount;
                // A range wider than colCount, or with lastCol below firstCol, is cut to colCount
                // columns. For example, firstCol 2, lastCol 10 and count 4 give a width of 9 > 4,
                // so endCol becomes 5.
                int endCol = lastCol - firstCol + 1 > count || lastCol < firstCol ? count + firstCol - 1 : lastCol;
                filterInfo[0] = new BasicRange(firstRow, firstCol, lastRow, endCol);
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        this.stream.seek(currentMark + length);
    }

    /**
     * Writes a cell with no value but with its attribute. biffVersion 0 encodes the attribute in
     * three bytes, the first offset by 64; other versions use an XF index.
     */
    private void readBlank() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int row = this.stream.readUShort();
        int col = this.stream.readUShort();
        int attr = this.biffVersion == 0
                ? this.getBiff2AttrIndex(this.stream.readUByte() - 64, this.stream.readUByte(), this.stream.readUByte())
                : this.xfIndexMap.get(this.stream.readUShort()) - 1;
        this.stream.seek(currentMark + size);
        this.currentSheet.setCellForRead(row, col, CellFactory.createCell(null, attr));
    }

    /**
     * Reads a boolean or error cell. Type 1 turns the value byte into an error value; type 0 gives
     * true for any nonzero byte; other types write no cell. Failures are logged, and the record is
     * skipped by its length.
     */
    private void readBoolErr() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        try {
            int row = this.stream.readUShort();
            int col = this.stream.readUShort();
            int attr;
            if (this.biffVersion == 0) {
                attr = this.getBiff2AttrIndex(this.stream.readUByte() - 64, this.stream.readUByte(), this.stream.readUByte());
            } else {
                attr = this.xfIndexMap.get(this.stream.readUShort()) - 1;
            }
            int value = this.stream.readUByte();
            int type = this.stream.readUByte();
            if (type == 1) {
                this.currentSheet.setCellForRead(row, col, CellFactory.createCell(CellValueCodec.errorValue(value), attr));
            } else if (type == 0) {
                this.currentSheet.setCellForRead(row, col, CellFactory.createCell(value != 0, attr));
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads column settings for a column range. It fills the range with a header item holding the
     * pixel width, state, outline level and a default colour, plus the XF attribute when present.
     */
    private void readColumnInfo() throws IOException {
        int size = this.stream.readUShort();
        short columnState = 0;
        // A body shorter than 5 bytes switches biffVersion to 0, for this record and every later
        // one.
        if (size < 5) {
            this.biffVersion = 0;
        }
        int currentMark = this.stream.getPosition();
        int startCol;
        int endCol;
        if (this.biffVersion == 0) {
            startCol = this.stream.readUByte();
            endCol = this.stream.readUByte();
        } else {
            startCol = this.stream.readUShort();
            endCol = this.stream.readUShort();
        }
        int columnWidth = this.stream.readUShort();
        int xfAttr = -1;
        short columnOutlineLevel;
        // Other versions add an XF index, a status byte (low bit hidden, low two bits the state)
        // and an outline byte whose low three bits are the level.
        if (this.biffVersion > 0) {
            xfAttr = this.xfIndexMap.get(this.stream.readUShort()) - 1;
            int columnStatus = this.stream.readUByte();
            columnState = BitFlags.bits(0, 2, columnStatus);
            boolean isHidden = (columnStatus & 1) == 1;
            // A hidden column with width 0 gets width -1. Every column in the range with width <=
            // 0 or the hidden bit goes into hiddenColumns.
            if (isHidden && columnWidth == 0) {
                columnWidth = -1;
            }
            if (columnWidth <= 0 || isHidden) {
                for (int c = startCol; c <= endCol; c++) {
                    this.hiddenColumns.add(c);
                }
            }
            // Outline levels go to the workbook per column, and colOutlineFlag makes readSheetAt
            // process them after the sheet.
            columnOutlineLevel = BitFlags.bits(0, 3, this.stream.readUByte());
            if (columnOutlineLevel > 0) {
                this.colOutlineFlag = true;
                for (int c = startCol; c <= endCol; c++) {
                    this.workbook.setColumnLevel(c, columnOutlineLevel);
                }
            }
        } else {
            columnOutlineLevel = 0;
        }
        this.stream.seek(currentMark + size);
        // Width is in 1/256 of a character and is rounded to whole pixels. For example, 2560 with
        // defaultCharWidth 8 gives 2560 * 8 / 256 = 80, while a hidden width of -1 rounds to 0.
        CellModel cell = CellFactory.createCell(CellFactory.getHeaderItem(
                (int) (columnWidth * this.defaultCharWidth / 256.0F + 0.5), columnState, columnOutlineLevel, -16777216), xfAttr);
        this.styleFactory.fillCellRange(startCol, endCol, cell);
    }

    /**
     * Reads the sheet bounds record: skips the first and third words and writes a null cell at the
     * row and column given by the second and fourth.
     */
    private void readDimensions() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        this.stream.seekRelative(2);
        int row = this.stream.readUShort();
        this.stream.seekRelative(2);
        int col = this.stream.readUShort();
        this.currentSheet.setCellForRead(row, col, null);
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads an 8-byte double cell. A value equal to its long cast is stored as a Long, so 42.0
     * becomes 42, while 42.5, NaN and values beyond the long range stay Doubles.
     */
    private void readNumber() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int row = this.stream.readUShort();
        int col = this.stream.readUShort();
        int attr;
        if (this.biffVersion == 0) {
            attr = this.getBiff2AttrIndex(this.stream.readUByte() - 64, this.stream.readUByte(), this.stream.readUByte());
        } else {
            attr = this.xfIndexMap.get(this.stream.readUShort()) - 1;
        }
        double number = this.stream.readDouble();
        long asLong = (long) number;
        if (asLong == number) {
            this.currentSheet.setCellForRead(row, col, CellFactory.createCell(asLong, attr));
        } else {
            this.currentSheet.setCellForRead(row, col, CellFactory.createCell(number, attr));
        }
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads one font into cellAttrs, with its colour and underline data in fontRefs. The first
     * font of the list also sets defaultCharWidth.
     */
    private void readFont() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        String enName = "Arial";
        int fontSize;
        if (this.biffVersion == 4) {
            DCellAttr attrs = new DCellAttr();
            // Height is divided by 20 to get points. 12 points is left as the default, and any
            // other size is stored; for example, 200 gives 10 points and sets hasSize.
            float sizeFt = this.stream.readUShort() / 20.0F;
            double diff = sizeFt - 12.0F;
            if (diff > 0.001 || diff < -0.001) {
                attrs.hasSize = true;
                attrs.size = FontSizeUtils.toFontSize(sizeFt);
            }
            int options = this.stream.readUByte();
            if ((options & 2) == 2) {
                attrs.hasStyle = true;
                attrs.style |= 2;
                attrs.isItalic = true;
            }
            if ((options & 8) == 8) {
                attrs.hasDelLine = true;
                attrs.delLineType = 1;
            } else {
                attrs.delLineType = 0;
            }
            this.stream.seekRelative(1);
            int colorIndex = this.stream.readUShort();
            // A weight of exactly 700 is the only one treated as bold.
            if (this.stream.readUShort() == 700) {
                attrs.isBold = true;
                attrs.hasStyle = true;
                attrs.style |= 1;
            }
            int supSub = this.stream.readUShort();
            if (supSub == 1 || supSub == 2) {
                attrs.hasSupSub = true;
                attrs.supSub = supSub;
            }
            int underline = this.stream.readUByte();
            // Underline bytes 1 and 33 map to type 2, and 2 and 34 to type 3; other values leave
            // underline unset.
            if (underline != 1 && underline != 33) {
                if (underline == 2 || underline == 34) {
                    attrs.hasUType = true;
                    attrs.underLineType = 3;
                }
            } else {
                attrs.hasUType = true;
                attrs.underLineType = 2;
            }
            this.stream.seekRelative(3);
            int nameLen = this.stream.readUByte();
            if (nameLen > 0) {
                this.stream.readBytes(this.buffer, 0, nameLen);
                enName = new String(this.buffer, 0, nameLen);
            }
            attrs.hasEnName = true;
            attrs.enname = enName;
            if (this.fontRefs == null) {
                this.fontRefs = new Vector<>();
            }
            if (this.cellAttrs == null) {
                this.cellAttrs = new Vector<>();
            }
            this.fontRefs.addElement(new int[]{colorIndex, underline});
            this.cellAttrs.addElement(attrs);
            this.stream.seek(currentMark + size);
            // Only the first font goes on to the width computation; later fonts return here once
            // the list holds two or more.
            if (this.cellAttrs.size() >= 2) {
                return;
            }
            fontSize = (int) sizeFt;
        } else {
            float sizeFt = this.stream.readUShort() / 20.0F;
            DCellAttr attrs = new DCellAttr();
            double diff = sizeFt - 12.0F;
            if (diff > 0.001 || diff < -0.001) {
                attrs.hasSize = true;
                attrs.size = FontSizeUtils.toFontSize(sizeFt);
            }
            // Option bits: 0 bold, 1 italic, 2 underline, 3 strike-through.
            int options = this.stream.readUShort();
            long flags = options;
            if (BitFlags.bits(0, 1, flags) == 1) {
                attrs.isBold = true;
                attrs.hasStyle = true;
                attrs.style |= 1;
            }
            if (BitFlags.bits(1, 1, flags) == 1) {
                attrs.hasStyle = true;
                attrs.style |= 2;
                attrs.isItalic = true;
            }
            if (BitFlags.bits(2, 1, flags) == 1) {
                attrs.hasUType = true;
                attrs.underLineType = 2;
            }
            if (BitFlags.bits(3, 1, flags) == 1) {
                attrs.hasDelLine = true;
                attrs.delLineType = 1;
            }
            // 24 stays when the version has no colour byte here; versions 1 to 3 read it.
            int colorIndex = 24;
            if (this.biffVersion == 1 || this.biffVersion == 2 || this.biffVersion == 3) {
                colorIndex = this.stream.readUByte();
                this.stream.seekRelative(1);
            }
            int nameLen = this.stream.readUByte();
            if (nameLen > 0) {
                this.stream.readBytes(this.buffer, 0, nameLen);
                enName = new String(this.buffer, 0, nameLen);
            }
            attrs.hasEnName = true;
            attrs.enname = enName;
            this.stream.seek(currentMark + size);
            if (this.biffVersion == 0) {
                // BIFF2 keeps the font color in a following FONTCOLOR record
                if (this.stream.readUShort() == 69) {
                    size = this.stream.readUShort();
                    currentMark = this.stream.getPosition();
                    colorIndex = this.stream.readUByte();
                } else {
                    // Without a following record 69, the colour index is 64. The seek below then
                    // moves back to the end of the font record, undoing the two-byte id just read.
                    colorIndex = 64;
                }
                // When record 69 is present, currentMark and size describe that record, so this
                // seek skips it whole.
                this.stream.seek(currentMark + size);
            }
            this.fontRefs.addElement(new int[]{colorIndex, options});
            this.cellAttrs.addElement(attrs);
            if (this.cellAttrs.size() >= 2) {
                return;
            }
            fontSize = (int) sizeFt;
        }
        // Character width of the first font's name at its whole point size.
        this.defaultCharWidth = FontMetricsUtil.charWidth(enName, fontSize);
    }

    /**
     * Reads a number format string, converts it with FontSizeUtils and stores it: by hex id for
     * biffVersion 4, appended to formatStrings otherwise. A failed conversion leaves "General".
     */
    private void readFormat(StringBuffer strFormat) throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int numFormatId;
        // Only biffVersion 4 carries a format id. Versions 2 and 3 skip two bytes, and the rest
        // start directly with the length byte.
        if (this.biffVersion != 2 && this.biffVersion != 3) {
            if (this.biffVersion == 4) {
                numFormatId = this.stream.readUShort();
            } else {
                numFormatId = 0;
            }
        } else {
            this.stream.seekRelative(2);
            numFormatId = 0;
        }
        int length = this.stream.readUByte();
        String numFormat = "General";
        String rawFormat;
        if (length > 0) {
            this.stream.readBytes(this.buffer, 0, length);
            rawFormat = new String(this.buffer, 0, length, this.charset);
        } else {
            rawFormat = "General";
        }
        // "m/d/yy", in any letter case, is replaced by "yyyy-m-d" before normalizing.
        String normalized = FontSizeUtils.normalizeFormat(rawFormat.equalsIgnoreCase("m/d/yy") ? "yyyy-m-d" : rawFormat);
        try {
            numFormat = FontSizeUtils.convertFormat(normalized, strFormat);
        } catch (Exception e) {
        }
        // For versions other than 4, a format's index is its position in formatStrings, so each
        // record appends exactly one entry, even when conversion failed.
        if (this.biffVersion == 4) {
            this.hexFormats.put(Integer.toHexString(numFormatId), numFormat);
        } else {
            this.formatStrings.addElement(numFormat);
        }
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads a formula cell: attribute, cached result, formula bytes and any trailing extra data.
     * Version 4 shared formulas go to setSharedFormulaCell, and a string result is taken from the
     * record that follows. It leaves curRow, curCol and cellValue for the array, shared and
     * data-table records after it.
     */
    private void readFormula() throws Exception {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        this.curRow = this.stream.readUShort();
        this.curCol = this.stream.readUShort();
        // valueLen counts down from the body size by each header field: 4 for row and column, 3 or
        // 2 for the attribute, 8 for the result, then the option and length fields. What remains
        // is the bytes after the formula header.
        int valueLen = size - 4;
        int attr;
        if (this.biffVersion == 0) {
            attr = this.getBiff2AttrIndex(this.stream.readUByte() - 64, this.stream.readUByte(), this.stream.readUByte());
            valueLen -= 3;
        } else {
            attr = this.xfIndexMap.get(this.stream.readUShort()) - 1;
            valueLen -= 2;
        }
        valueLen -= 8;
        this.cellValue = this.styleFactory.readCellValue(this.stream);
        int formulaSize;
        if (this.biffVersion == 0) {
            this.stream.seekRelative(1);
            formulaSize = this.stream.readUByte();
            valueLen -= 2;
        } else if (this.biffVersion == 4) {
            int flag = this.stream.readUShort();
            this.stream.seekRelative(4);
            formulaSize = this.stream.readUShort();
            // Flag value 8 marks a shared formula. Skipping the first formula byte leaves the
            // anchor row and column for setSharedFormulaCell to read.
            if ((flag & 8) == 8) {
                this.stream.seekRelative(1);
                this.setSharedFormulaCell(attr);
                this.stream.seek(currentMark + size);
                return;
            }
            valueLen -= 8;
        } else {
            this.stream.seekRelative(2);
            formulaSize = this.stream.readUShort();
            valueLen -= 4;
        }

        // Bytes beyond the formula go to the codec as extraBytes; they are read ahead and the
        // stream is then rewound. For example, a version 4 body of 38 with formulaSize 11 leaves
        // 38 - 4 - 2 - 8 - 8 = 16, and 16 - 11 = 5 extra bytes.
        int left = valueLen - formulaSize;
        if (left > 0) {
            byte[] extra = new byte[left];
            int pos = this.stream.getPosition();
            this.stream.readBytes(extra, 0, left);
            this.context.extraBytes = extra;
            this.stream.seek(pos);
        }

        SheetFormula formula;
        // A parse failure is not fatal; the cell gets the plain value below.
        try {
            this.context.baseRow = this.curRow;
            this.context.baseCol = this.curCol;
            formula = this.context.parseFormula(formulaSize, this.formulas, this.formulaRanges, this.biffVersion);
        } catch (Exception e) {
            this.stream.seek(currentMark + size);
            formula = null;
        }

        this.stream.seek(currentMark + size);
        Object value = this.cellValue;
        if (value == null || value == "") {
            // a string result is stored in a following STRING record
            int pos = this.stream.getPosition();
            // Record ids 7 and 519 hold the string result; any other id is put back for the
            // caller.
            int op = this.stream.readUShort();
            if (op != 7 && op != 519) {
                this.stream.seek(pos);
            } else {
                int recordSize = this.stream.readUShort();
                int resultLen;
                if (this.biffVersion == 0) {
                    resultLen = this.stream.readUByte();
                } else {
                    resultLen = this.stream.readUShort();
                }
                if (resultLen > 0) {
                    this.ensureBuffer(resultLen);
                    this.stream.readBytes(this.buffer, 0, resultLen);
                    this.cellValue = new String(this.buffer, 0, resultLen);
                }
                // pos is before the id, so recordSize + 4 reaches the end of that string record.
                this.stream.seek(pos + recordSize + 4);
            }
        }

        if (formula != null) {
            formula.setValue(this.cellValue);
            this.currentSheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(formula, attr));
        } else {
            // Without a parsed formula, a cell that already holds a type-3 formula keeps it with
            // the new value. A cell holding another formula is left as it is, and any other cell
            // gets the plain value.
            CellModel originalCell = this.styleFactory.getCell(this.curRow, this.curCol);
            if (originalCell != null && originalCell.getCellValue() instanceof SheetFormula) {
                SheetFormula existing = (SheetFormula) originalCell.getCellValue();
                if (existing.getFormulaType() == 3) {
                    existing.setValue(this.cellValue);
                    this.currentSheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(existing, attr));
                }
            } else {
                this.currentSheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(this.cellValue, attr));
            }
        }
    }

    /**
     * Handles the records of the first pass: names, formats, fonts, workbook window, font
     * positions, palette, XFs, and the record handed to SheetHandler. Every other record is
     * skipped by its length, which keeps the stream aligned.
     */
    private void readGlobalRecord(int sid, StringBuffer buffer) throws IOException {
        switch (sid) {
            case 24:
            case 536:
                this.readName();
                break;
            case 30:
            case 1054:
                this.readFormat(buffer);
                break;
            case 49:
            case 561:
                this.readFont();
                break;
            case 61:
                this.readWindow1();
                break;
            case 67:
                this.readXfFontIndex();
                break;
            // Palette: the count word must fit the body at 4 bytes per entry (red, green, blue and
            // one skipped byte). Entries land in slots 8 onward.
            case 146: {
                this.paletteLoaded = true;
                int size = this.stream.readUShort();
                int currentMark = this.stream.getPosition();
                try {
                    int count = this.stream.readUShort();
                    if (count * 4 <= size - 2) {
                        this.palette = new Color[64];
                        for (int i = 0; i < count; i++) {
                            this.palette[i + 8] = ColorUtil.getColor(this.stream.readUByte(), this.stream.readUByte(), this.stream.readUByte());
                            this.stream.seekRelative(1);
                        }
                        // Missing entries come from the default palette. For example, a count of
                        // 16 fills slots 8-23 from the file and copies slots 24-63.
                        if (count < 56) {
                            System.arraycopy(BitFlags.DEFAULT_PALETTE, count + 8, this.palette, count + 8, 56 - count);
                        }
                    }
                } catch (Exception e) {
                }
                // Any read error above is ignored, and the record is still skipped by its length.
                this.stream.seek(size + currentMark);
                break;
            }
            case 224:
            case 579:
            case 1091:
                this.readXf();
                break;
            // The first record 213 hands the stream, put back to the record's id, to a new
            // SheetHandler that reads on from there. Once a handler exists, the record falls
            // through to the plain skip.
            case 213: {
                int pos = this.stream.getPosition();
                if (this.handler == null) {
                    this.handler = new SheetHandler(this.host, this.stream, true);
                    pos -= 2;
                    this.stream.seek(pos);
                    this.handler.readStream(this.workbook);
                    break;
                }
                this.stream.seek(pos);
            }
            // an already read record is skipped
            default:
                this.stream.seekRelative(this.stream.readUShort());
                break;
        }
    }

    /**
     * Reads a biffVersion 0 integer cell: three attribute bytes, then an unsigned 16-bit value
     * stored as a Long.
     */
    private void readInteger() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int row = this.stream.readUShort();
        int col = this.stream.readUShort();
        int attr = this.getBiff2AttrIndex(this.stream.readUByte() - 64, this.stream.readUByte(), this.stream.readUByte());
        this.currentSheet.setCellForRead(row, col, CellFactory.createCell((long) this.stream.readUShort(), attr));
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads a text cell. An empty string gives a cell with the attribute and a null value.
     */
    private void readLabel() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int row = this.stream.readUShort();
        int col = this.stream.readUShort();
        int attr;
        int length;
        if (this.biffVersion == 0) {
            int first = this.stream.readUByte();
            // Unlike the other version 0 cell readers, this one lowers the first attribute byte by
            // 64 only when the byte is at least 64.
            attr = this.getBiff2AttrIndex(first >= 64 ? first - 64 : first, this.stream.readUByte(), this.stream.readUByte());
            length = this.stream.readUByte();
        } else {
            attr = this.xfIndexMap.get(this.stream.readUShort()) - 1;
            length = this.stream.readUShort();
        }
        if (length > 0) {
            this.ensureBuffer(length);
            this.stream.readBytes(this.buffer, 0, length);
            this.currentSheet.setCellForRead(row, col, CellFactory.createCell(new String(this.buffer, 0, length, this.charset), attr));
        } else {
            this.currentSheet.setCellForRead(row, col, CellFactory.createCell(null, attr));
        }
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads a row of blank cells that share one record, with one XF word per cell. Errors are
     * logged, and the record is skipped by its length.
     */
    private void readMulBlank() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        try {
            int row = this.stream.readUShort();
            int firstCol = this.stream.readUShort();
            // The body is row, first column, the XF words and a trailing word, so a body of 12
            // gives (12 - 6) >> 1 = 3 cells.
            int count = size - 6 >> 1;
            int lastXf = -1;
            CellModel cell = null;
            for (int i = 0; i < count; i++) {
                int xf = this.stream.readUShort();
                if (xf >= 0) {
                    // One CellModel is reused for neighbouring cells with the same XF.
                    if (lastXf != xf) {
                        cell = CellFactory.createCell(null, this.xfIndexMap.get(xf) - 1);
                        lastXf = xf;
                    }
                    this.currentSheet.setCellForRead(row, firstCol + i, cell);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads consecutive RK cells in one row; each entry is an XF word followed by a 4-byte RK
     * value.
     */
    private void readMulRk() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int row = this.stream.readUShort();
        int col = this.stream.readUShort();
        // Six bytes per cell after a 6-byte frame: a body of 24 gives 3 cells, at col, col + 1 and
        // col + 2.
        int count = (size - 6) / 6;
        for (int i = 0; i < count; i++) {
            int attr = this.xfIndexMap.get(this.stream.readUShort()) - 1;
            this.currentSheet.setCellForRead(row, col, CellFactory.createCell(this.decodeRk(this.stream.readInt()), attr));
            col++;
        }
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads a defined name. It records the name's text in DoorsSheet 0, parses its formula
     * relative to (0, 0) and stores a Name with formula and sheet id. Filter-database names also
     * give readAutoFilterInfo its range. Errors are swallowed, and the record is skipped by its
     * length in every case.
     */
    private void readName() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        try {
            int options = this.stream.readUShort();
            this.stream.seekRelative(1);
            int nameLength = this.stream.readUByte();
            int formulaSize = this.stream.readUShort();
            int sheetId;
            // biffVersion 4 carries the sheet id among 8 more header bytes; other versions use
            // sheet id 0.
            if (this.biffVersion == 4) {
                this.stream.seekRelative(2);
                sheetId = this.stream.readUShort();
                this.stream.seekRelative(4);
            } else {
                sheetId = 0;
            }
            String rawName;
            // Option bit 0x20 or a zero length means a built-in name, given as one code byte that
            // FontSizeUtils.builtinName converts.
            if (nameLength > 0 && (options & 0x20) != 32) {
                this.stream.readBytes(this.buffer, 0, nameLength);
                rawName = new String(this.buffer, 0, nameLength);
            } else {
                rawName = FontSizeUtils.builtinName(this.stream.readUByte());
            }
            // Bytes after the name text and the formula. The header is 14 bytes for version 4 and
            // 6 otherwise.
            int extraLength = (this.biffVersion == 4 ? size - 14 : size - 6) - nameLength - formulaSize;
            String nameText = SheetUtils.toSafeName(rawName);
            DoorsSheet doorsSheet = this.workbook.getDoorsSheet(0);
            doorsSheet.setCellObjectForFC(17, this.cellRowCounter, nameText);
            this.cellRowCounter++;
            this.workbook.getLibSet().reset(); // the name table, as the formulas compile their names into it
            // The extra bytes follow the formula, so they are read ahead, and the stream is put
            // back to the formula start for parseFormula.
            if (extraLength > 0) {
                int pos = this.stream.getPosition();
                this.stream.seekRelative(formulaSize);
                byte[] extra = this.context.extraBytes = new byte[extraLength];
                this.stream.readBytes(extra, 0, extraLength);
                this.stream.seek(pos);
            }
            // Option bit 4 skips formula parsing; the name text is still recorded above.
            if (formulaSize > 0 && (options & 4) != 4) {
                this.context.baseRow = 0;
                this.context.baseCol = 0;
                SheetFormula formula = this.context.parseFormula(formulaSize, null, null, this.biffVersion);
                if (formula != null && nameText != null) {
                    byte[] refBytes = this.context.getRefBytes();
                    if (refBytes != null) {
                        Name name = new Name();
                        if (sheetId > 0) {
                            name.setSheetID(sheetId);
                        }
                        name.setNameOnly(nameText);
                        name.setFormula(formula);
                        doorsSheet.setCellObjectForFC(21, doorsSheet.getRowLength(21), name);
                        // Names "_FilterDatabase" and "_FilterDatenbank" with a sheet id also add
                        // their reference bytes to filterRanges for readAutoFilterInfo, cloned
                        // with byte 0 set to the sheet id.
                        if (sheetId > 0 && ("_FilterDatabase".equals(nameText) || "_FilterDatenbank".equals(nameText))) {
                            CellValueCodec codec = this.context;
                            if (codec.filterRanges == null) {
                                codec.filterRanges = new Vector<>();
                            }
                            byte[] filterBytes = refBytes.clone();
                            filterBytes[0] = (byte) sheetId;
                            this.context.filterRanges.addElement(filterBytes);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads a cell note whose text can continue over several records. It builds a comment shape
     * with fixed styling next to the cell and registers it with the sheet, and with shapeManager
     * for placement later.
     */
    private void readNote() throws IOException {
        this.hasShapes = true;
        // endOffset starts at the record's id and moves to the end of each record read. The loop
        // reads one header past the last record, and the final seek returns to endOffset.
        int endOffset = this.stream.getPosition() - 2;
        int recordSize = this.stream.readUShort();
        int row = this.stream.readUShort();
        int col = this.stream.readUShort();
        int remaining = this.stream.readUShort();
        String content = "";
        // Each chunk is the record size minus the 6 bytes of row, column and length; after it, the
        // next record's id, size and 6 bytes are consumed. For example, a 100-character note in
        // one record has size 106: the chunk is 100, and remaining drops to 0.
        while (remaining > 0) {
            endOffset += recordSize + 4;
            recordSize -= 6;
            this.ensureBuffer(recordSize);
            this.stream.readBytes(this.buffer, 0, recordSize);
            content = content + new String(this.buffer, 0, recordSize);
            remaining -= recordSize;
            this.stream.seekRelative(2);
            recordSize = this.stream.readUShort();
            this.stream.seekRelative(6);
        }
        // Comment box defaults: a fill from colour (255, 255, 226); CharAttrHelper sets size 13,
        // black and kerning 255 on the shadow attributes; the box size is fixed at 127 by 79.
        ShapeObject note = new SolidObject(this.currentSheet.getAuxSheet(), 10, 1, null, null);
        note.setFCReadFlag(true);
        ShapeReader.applyStyleDefaults(note, this.getShapeFactory());
        FcShapeLayout.applyDefaultStyle(note);
        note.setCommentVisible(0);
        note.setFillAttLib(FillPaintKit.setSolidColor(note.getShareAttLib(), note.getFillAttRow(), note.getFillAttLib(),
                ColorUtil.getColor(255, 255, 226)));
        note.setShadowAttLib(CharAttrHelper.setSize(note.getShareAttLib(), note.getShadowAttRow(), note.getShadowAttLib(), 13));
        note.setShadowAttLib(CharAttrHelper.setColorAttr(note.getShareAttLib(), note.getShadowAttRow(), note.getShadowAttLib(),
                Color.BLACK));
        note.setShadowAttLib(CharAttrHelper.setKerning(note.getShareAttLib(), note.getShadowAttRow(), note.getShadowAttLib(), 255));
        float verScale;
        // The box starts one row above the cell and one column to its right. For row 0 it starts
        // in row 0, with vertical scale 1 instead of 11.
        if (row == 0) {
            note.setStartRow(0);
            verScale = 1.0F;
        } else {
            note.setStartRow(row - 1);
            verScale = 11.0F;
        }
        note.setStartCellVerScale(verScale);
        note.setStartColumn(col + 1);
        note.setStartCellHorScale(14.0F);
        note.setSize(127.0F, 79.0F);
        note.setCommentRow(row);
        note.setCommentColumn(col);
        if (this.shapeBuilder == null) {
            this.shapeBuilder = new ShapeReader(this.host, this.stream, this.biffVersion, this.palette, this.cellAttrs, this.getShapeBuilder());
        }
        this.shapeBuilder.readText(this.stream, this.currentSheet.getAuxSheet(), note, -1, content, -1, 0);
        note.setFcNeedBool(true);
        note.setFirstPaint(true);
        ((SSShapeObjectManager) this.currentSheet.getShapeModel()).addObjectWithEdit(note, false);
        // Links the cell to the note through the shape's column number under key 32716.
        this.styleFactory.setExtendedAttr(row, col, 32716, note.getColumnNumber());
        this.stream.seek(endOffset);
        Vector<ShapeObject> notes = null;
        FcShapeLayout layout = this.shapeManager;
        // Notes are grouped per sheet in shapeManager.commentShapes; readCompoundWorkbook places
        // them after all sheets are read.
        HashMap<Worksheet, Vector<ShapeObject>> commentShapes = layout.commentShapes;
        if (commentShapes == null) {
            layout.commentShapes = new HashMap<>();
        } else {
            notes = commentShapes.get(this.currentSheet);
        }
        if (notes == null) {
            Vector<ShapeObject> sheetNotes = new Vector<>();
            sheetNotes.add(note);
            this.shapeManager.commentShapes.put(this.currentSheet, sheetNotes);
        } else {
            notes.add(note);
        }
    }

    /**
     * Reads one RK number cell and hands the value and attribute to
     * styleFactory.setFormattedValue.
     */
    private void readRk() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int row = this.stream.readUShort();
        int col = this.stream.readUShort();
        int attr = this.xfIndexMap.get(this.stream.readUShort()) - 1;
        this.styleFactory.setFormattedValue(row, col, this.decodeRk(this.stream.readInt()), attr);
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads a text cell with formatting runs. Each run is a start-offset byte and a font byte, and
     * it ends where the next run starts. Valid runs become a ComposeElement through
     * createRichText; no runs, an invalid run or a failure give a plain string.
     */
    private void readRichString() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int row = this.stream.readUShort();
        int col = this.stream.readUShort();
        int attr = this.xfIndexMap.get(this.stream.readUShort()) - 1;
        int length = this.stream.readUShort();
        this.ensureBuffer(length);
        this.stream.readBytes(this.buffer, 0, length);
        String str = new String(this.buffer, 0, length);
        try {
            int runCount = this.stream.readUByte();
            if (runCount == 0) {
                this.currentSheet.setCellForRead(row, col, CellFactory.createCell(str, attr));
            } else if (length + 9 + runCount * 2 == size) {
                int[][] runs = new int[runCount][3];
                boolean invalid = false;
                for (int i = 0; i < runCount; i++) {
                    int start;
                    int fontIndex;
                    int runLength;
                    // The next run's start is peeked and the stream put back, so the next loop
                    // step reads it again as its own start; the last run extends to the end of the
                    // text. For example, length 10 with runs (0, font 5) and (4, font 6) gives
                    // lengths 4 and 6.
                    if (i < runCount - 1) {
                        start = this.stream.readUByte();
                        fontIndex = this.stream.readUByte();
                        int mark = this.stream.getPosition();
                        runLength = this.stream.readUByte() - start;
                        this.stream.seek(mark);
                    } else {
                        start = this.stream.readUByte();
                        fontIndex = this.stream.readUByte();
                        runLength = length - start;
                    }
                    runs[i][0] = start;
                    runs[i][1] = fontIndex;
                    runs[i][2] = runLength;
                    // A run with zero or negative length makes the whole cell plain text.
                    if (!invalid && (start < 0 || runLength <= 0)) {
                        invalid = true;
                    }
                }
                if (!invalid) {
                    this.currentSheet.setCellForRead(row, col, CellFactory.createCell(this.createRichText(runs, this.buffer), attr));
                } else {
                    this.currentSheet.setCellForRead(row, col, CellFactory.createCell(str, attr));
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            this.currentSheet.setCellForRead(row, col, CellFactory.createCell(str, attr));
        }
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads row settings: height in pixels, hidden state, outline level and default attribute.
     * They are passed to styleFactory.applyLineStyleRaw after the stream moves to the record's
     * end.
     */
    private void readRow() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int row = this.stream.readUShort();
        this.stream.seekRelative(2);
        int lastCol = this.stream.readUShort();
        // The height word is divided by 20, scaled by Units.PIXEL_SCALE and rounded. A result of
        // 588 pixels or more is replaced by the sheet's global row height.
        int height = (int) (this.stream.readUShort() * Units.PIXEL_SCALE / 20.0F + 0.5);
        if (height >= 588) {
            height = this.currentSheet.getGlobalRowHeight();
        }
        short outlineLevel = 0;
        short rowState;
        int attr;
        // biffVersion 0: height 0 means hidden (height -1, state 1). A flag byte of 1 announces
        // format, alignment and font bytes for the row attribute, and here the font byte is not
        // offset by 64.
        if (this.biffVersion == 0) {
            int hidden;
            if (height == 0) {
                this.hiddenRows.add(row);
                height = -1;
                hidden = 1;
            } else {
                hidden = 0;
            }
            this.stream.seekRelative(2);
            if (this.stream.readUByte() == 1) {
                this.stream.seekRelative(3);
                int formatIndex = this.stream.readUByte();
                int alignment = this.stream.readUByte();
                attr = this.getBiff2AttrIndex(this.stream.readUByte(), formatIndex, alignment);
                rowState = (short) hidden;
            } else {
                rowState = (short) hidden;
                attr = -1;
            }
        } else {
            // Other versions: an option byte whose low 3 bits are the outline level and whose bits
            // 5-6 are the state. Height 0 adds the hidden bit, and bit 0x80 means that, after one
            // skipped byte, the low 12 bits of the next word are an XF index.
            this.stream.seekRelative(4);
            int options = this.stream.readUByte();
            long flags = options;
            outlineLevel = BitFlags.bits(0, 3, flags);
            if (outlineLevel > 0) {
                this.rowOutlineFlag = true;
                this.workbook.setRowLevel(row, outlineLevel);
            }
            rowState = BitFlags.bits(5, 2, flags);
            if (height == 0) {
                rowState |= 1;
            }
            if ((rowState & 1) == 1) {
                this.hiddenRows.add(row);
            }
            if ((options & 0x80) == 128) {
                this.stream.seekRelative(1);
                short xf = BitFlags.bits(0, 12, this.stream.readUShort());
                attr = this.xfIndexMap.get(xf) - 1;
            } else {
                attr = -1;
            }
        }
        this.stream.seek(currentMark + size);
        this.styleFactory.applyLineStyleRaw(row, attr, rowState, height, outlineLevel, lastCol, false);
    }

    /**
     * Only versions below 3 read paper size and scale here; in every version the record is skipped
     * by its length.
     */
    private void readPageSetup() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        if (this.biffVersion < 3) {
            this.stream.seekRelative(4);
            int paperSize = this.stream.readUShort();
            this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.PAPER_SIZE, Integer.valueOf(paperSize));
            FontMetricsUtil.applyPaperSize(paperSize, this.currentRow, this.dimSheet);
            int scale = this.stream.readUShort();
            // Scales from 10 to 400 are stored; any other value leaves the default.
            if (scale > 9 && scale < 401) {
                this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.SCALE, Integer.valueOf(scale));
            }
        }
        this.stream.seek(currentMark + size);
    }

    /**
     * Reads a shared formula record that follows a formula record. It either extends an earlier
     * range with identical bytes through findSharedFormula, or parses a new formula and registers
     * its range. Then it writes a type-1 Formula pointing at the range into the cell at curRow,
     * curCol.
     */
    private void readSharedFormula() throws IOException {
        if (this.arrayRanges == null) {
            this.arrayRanges = new Vector<>(4);
            this.sharedFormulaBytes = new Vector<>();
        }
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        try {
            int firstRow = this.stream.readUShort();
            int lastRow = this.stream.readUShort();
            int firstCol = this.stream.readUByte();
            int lastCol = this.stream.readUByte();
            this.stream.seekRelative(2);
            int formulaSize = this.stream.readUShort();
            int formulaMark = this.stream.getPosition();
            // Everything after the 10 header bytes (rows, columns, 2 skipped bytes, formula
            // length) is compared as one byte array.
            int length = size - 10;
            byte[] bytes = new byte[length];
            this.stream.readBytes(bytes, 0, length);
            int rangeIndex = this.findSharedFormula(bytes, firstRow, firstCol, lastRow, lastCol);
            if (rangeIndex == -1) {
                this.stream.seek(formulaMark);
                int extraLength = length - formulaSize;
                if (extraLength > 0) {
                    this.stream.seekRelative(formulaSize);
                    byte[] extra = this.context.extraBytes = new byte[extraLength];
                    this.stream.readBytes(extra, 0, extraLength);
                    this.stream.seek(formulaMark);
                }
                rangeIndex = this.arrayRanges.size();
                CellValueCodec codec = this.context;
                codec.baseRow = firstRow;
                codec.baseCol = firstCol;
                SheetFormula formula = codec.parseFormula(formulaSize, this.formulas, this.formulaRanges, this.biffVersion);
                if (formula == null) {
                    this.stream.seek(currentMark + size);
                    return;
                }
                // The aux sheet object holds first row, first column, the BasicRange and the
                // formula. Its id is element 4 of the arrayRanges entry, and findSharedFormula
                // updates the object when the range grows.
                Object[] rangeObject = {firstRow, firstCol, new BasicRange(firstRow, firstCol, lastRow, lastCol), formula};
                this.arrayRanges.addElement(new int[]{firstRow, firstCol, lastRow, lastCol, this.auxSheet.setSingleRowObject(rangeObject)});
                this.sharedFormulaBytes.addElement(bytes);
            }
            // The cell keeps its current attribute, or -1, and carries cellValue from the
            // preceding formula record.
            SheetFormula sharedRef = new Formula();
            sharedRef.setFormulaType(1);
            sharedRef.setIndex(rangeIndex);
            sharedRef.setValue(this.cellValue);
            CellModel cell = this.styleFactory.getCell(this.curRow, this.curCol);
            int attrIndex = cell != null ? cell.getAttrIndex() : -1;
            this.currentSheet.setCellForRead(this.curRow, this.curCol, CellFactory.createCell(sharedRef, attrIndex));
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        this.stream.seek(currentMark + size);
    }

    /**
     * Dispatcher of the second pass: each case reads its record and returns. Cases that break fall
     * through to the plain skip by length: filter records without filter names, a view record
     * SheetHandler did not take, and unknown ids.
     */
    private void readSheetRecord(int sid) throws Exception {
        switch (sid) {
            case 20:
            case 21: {
                // 20: header, 21: footer
                int size = this.stream.readUShort();
                int currentMark = this.stream.getPosition();
                int length = this.stream.readUByte();
                if (length > 0) {
                    // Allocated on the first non-empty header or footer; the text is stored under
                    // the current sheetIndex.
                    if (this.headerFooter == null) {
                        int count = this.sheetCount == 0 ? 1 : this.sheetCount;
                        this.headerFooter = new String[2][count];
                    }
                    this.stream.readBytes(this.buffer, 0, length);
                    this.headerFooter[sid == 20 ? 0 : 1][this.sheetIndex] = new String(this.buffer, 0, length);
                }
                this.stream.seek(size + currentMark);
                return;
            }
            case 28:
                this.readNote();
                return;
            case 29:
                this.styleFactory.readRangeList(this.stream, this.lastObjId, this.currentSheet.getAuxSheet());
                return;
            // Filter records are read only when context.filterRanges exists, which readName
            // creates for filter-database names. emptyRowIds is sized after readAutoFilterInfo has
            // set colCount.
            case 157:
                if (this.context.filterRanges != null) {
                    if (this.pendingObjects == null) {
                        this.pendingObjects = new IntList();
                    }
                    if (this.scratchArgs == null) {
                        this.scratchArgs = new Object[3];
                    }
                    this.readAutoFilterInfo(this.scratchArgs);
                    if (this.emptyRowIds == null) {
                        this.emptyRowIds = new int[this.colCount];
                    }
                    return;
                }
                break;
            case 158:
                if (this.context.filterRanges != null) {
                    if (this.scratchArgs == null) {
                        this.scratchArgs = new Object[3];
                    }
                    this.readAutoFilters(this.scratchArgs, this.emptyRowIds);
                    return;
                }
                break;
            case 189:
                this.readMulRk();
                return;
            case 190:
                this.readMulBlank();
                return;
            case 0:
                this.readDimensions();
                return;
            case 1:
            case 513:
                this.readBlank();
                return;
            case 2:
                this.readInteger();
                return;
            case 3:
            case 515:
                this.readNumber();
                return;
            // Label id 4 settles an undecided version (-1) to 0, and id 516 settles it to 1, which
            // fixes the attribute layout for the records that follow.
            case 4:
                if (this.biffVersion == -1) {
                    this.biffVersion = 0;
                }
                this.readLabel();
                return;
            case 516:
                if (this.biffVersion == -1) {
                    this.biffVersion = 1;
                }
                this.readLabel();
                return;
            case 5:
            case 517:
                this.readBoolErr();
                return;
            case 6:
            case 518:
            case 1030:
                this.readFormula();
                return;
            case 8:
            case 520:
                this.readRow();
                return;
            case 33:
            case 545:
                this.readArrayFormula();
                return;
            case 36:
            case 125:
                this.readColumnInfo();
                return;
            // Margins: the two skipped bytes are the record length, and the double that follows is
            // taken as the whole body. It is converted from inches and written to dimSheet row
            // currentRow.
            case 38:
                this.stream.seekRelative(2);
                this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.MARGIN_LEFT, NumberUtil.inchToMargin(this.stream.readDouble()));
                return;
            case 39:
                this.stream.seekRelative(2);
                this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.MARGIN_RIGHT, NumberUtil.inchToMargin(this.stream.readDouble()));
                return;
            case 40:
                this.stream.seekRelative(2);
                this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.MARGIN_TOP, NumberUtil.inchToMargin(this.stream.readDouble()));
                return;
            case 41:
                this.stream.seekRelative(2);
                this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.MARGIN_BOTTOM, NumberUtil.inchToMargin(this.stream.readDouble()));
                return;
            case 55:
            case 566:
                this.styleFactory.readDataTable(this.stream, this.curRow, this.curCol, this.cellValue, this.biffVersion, this.workbook);
                return;
            case 62:
                this.readWindow2Biff2();
                return;
            case 65:
                this.styleFactory.readFormatRecord(this.stream, this.lastObjId, this.currentSheet.getAuxSheet(), this.indentLevel, SheetRecordUtil.zoom);
                return;
            case 77:
                this.readPageSetup();
                return;
            case 85:
                this.readDefaultColumnWidth();
                return;
            // A drawing record. Hidden rows and columns read so far are copied into shapeManager
            // as ranges keyed by sheet id, then shapeBuilder reads the drawing; only rows and
            // columns read before this record are included.
            case 93: {
                this.hasShapes = true;
                if (this.shapeBuilder == null) {
                    this.shapeBuilder = new ShapeReader(this.host, this.stream, this.biffVersion, this.palette, this.cellAttrs, this.getShapeBuilder());
                }
                IntList rows = this.hiddenRows;
                if (rows != null && rows.size() != 0) {
                    FcShapeLayout layout = this.shapeManager;
                    if (layout.hiddenRows == null) {
                        layout.hiddenRows = new HashMap<>();
                    }
                    this.shapeManager.hiddenRows.put(this.currentSheet.getID(), FcShapeLayout.extractRanges(this.hiddenRows));
                }
                IntList columns = this.hiddenColumns;
                if (columns != null && columns.size() != 0) {
                    FcShapeLayout layout = this.shapeManager;
                    if (layout.hiddenColumns == null) {
                        layout.hiddenColumns = new HashMap<>();
                    }
                    this.shapeManager.hiddenColumns.put(this.currentSheet.getID(), FcShapeLayout.extractRanges(this.hiddenColumns));
                }
                this.shapeBuilder.read(this.currentSheet, null, false, this.getShapeFactory(), this.shapeManager);
                return;
            }
            case 160:
                SheetRecordUtil.readZoom(this.stream, this.currentSheet.getAuxSheet(), this.lastObjId);
                return;
            case 171:
                this.readGlobalColumnWidths();
                return;
            // SheetHandler gets the stream at the record id, and when readView returns true the
            // record is consumed. Otherwise, or on an error after showing a message, the stream
            // returns to the length word for the plain skip.
            case 176:
                if (this.handler != null) {
                    int pos = this.stream.getPosition();
                    try {
                        this.stream.seek(pos - 2);
                        if (this.handler.readView(this.workbook, this.auxSheet)) {
                            return;
                        }
                    } catch (Exception e) {
                        AwManager.showErrorKey("w11137");
                    }
                    this.stream.seek(pos);
                }
                break;
            case 214:
                this.readRichString();
                return;
            case 549:
                this.readDefaultRowHeight();
                return;
            case 574:
                this.readWindow2();
                return;
            case 638:
                this.readRk();
                return;
            case 1212:
                this.readSharedFormula();
                return;
            default:
                break;
        }
        // Unhandled records are skipped by their length word.
        this.stream.seekRelative(this.stream.readUShort());
    }

    // RK values: bit 0 scales by 100, bit 1 marks an integer
    private Object decodeRk(long value) {
        // The low two bits pick the decoding. The rest is used either as the top of a double's bit
        // pattern, shifted into the high 32 bits, or after an arithmetic shift by 2 as a signed
        // integer. For example, 402 has type 2 and gives 400 >> 2 = 100; 403 has type 3 and gives
        // 100 / 100.0 = 1.0, which is whole and so comes back as the Long 1.
        byte type = (byte) (int) (3L & value);
        double d;
        switch (type) {
            case 0:
                // Shifting left by 32 also drops the sign-extension bits the int argument gained
                // on its way into the long.
                d = Double.longBitsToDouble(value << 32);
                break;
            case 1:
                d = Double.longBitsToDouble((value & ~3L) << 32) / 100.0;
                break;
            case 2:
                d = (value & ~3L) >> 2;
                break;
            case 3:
                d = ((value & ~3L) >> 2) / 100.0;
                break;
            default:
                return null;
        }
        long asLong = (long) d;
        if (asLong == d) {
            return this.cacheLong(asLong);
        }
        return this.cacheDouble(d);
    }

    /**
     * Reads the window settings record of the later layout. It has an option byte whose bits map
     * to the view object like the bytes of readWindow2Biff2, a second option byte, top-row and
     * left-column words, and a palette index for the grid colour.
     */
    private void readWindow2() throws IOException {
        Boolean on = Boolean.TRUE;
        Boolean off = Boolean.FALSE;
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        DoorsSheet sheet = this.currentSheet.getAuxSheet();
        int options = this.stream.readUByte();
        if ((options & 1) == 1) {
            sheet.setCellObjectForFC(this.lastObjId, 6, on);
        }
        if ((options & 2) != 2) {
            sheet.setCellObjectForFC(this.lastObjId, 3, off);
        }
        if ((options & 4) != 4) {
            sheet.setCellObjectForFC(this.lastObjId, 5, off);
        }
        this.indentLevel = (options & 8) == 8 ? 12 : 0;
        sheet.setCellObjectForFC(this.lastObjId, 7, Integer.valueOf(0));
        if ((options & 0x10) != 16) {
            sheet.setCellObjectForFC(this.lastObjId, 9, off);
        }
        // Bit 0x20 clear means the grid colour index below is used; only indexes 8 to 63 are
        // looked up.
        boolean customGridColor = (options & 0x20) != 32;
        if ((options & 0x40) == 64) {
            sheet.setCellObjectForFC(201, 19, on);
        }
        // Bit 0 of the second option byte also sets indentLevel to 12.
        if ((this.stream.readUByte() & 1) == 1) {
            this.indentLevel = 12;
        }
        int viewObj = (Integer) sheet.getCellObjectForFC(this.lastObjId, 13);
        int topRow = this.stream.readUShort();
        int leftCol = this.stream.readUShort();
        sheet.setCellObjectForFC(viewObj, 0, Integer.valueOf(topRow));
        sheet.setCellObjectForFC(viewObj, 1, Integer.valueOf(leftCol));
        sheet.setCellObjectForFC(viewObj, 5, ColorUtil.DEFAULT_INT);
        int colorIndex = this.stream.readInt();
        if (customGridColor && colorIndex > 7 && colorIndex < 64) {
            sheet.setCellObjectForFC(this.lastObjId, 4, Integer.valueOf(this.palette[colorIndex].getRGB()));
        }
        this.stream.seek(currentMark + size);
    }

    /**
     * Attribute index for a DCellAttr, with null giving -1. Results are cached by attribute value,
     * and the cache key is a clone of the argument.
     */
    private int getAttrIndex(DCellAttr cellAttr) {
        if (cellAttr == null) {
            return -1;
        }
        Integer index = this.attrCache.get(cellAttr);
        if (index != null) {
            return index;
        }
        int newIndex = this.libSet.getAttrIndex2(cellAttr);
        this.attrCache.put((DCellAttr) cellAttr.clone(), newIndex);
        return newIndex;
    }

    /**
     * Stores one XF record's raw fields in xfRecords. buildCellAttrs interprets them after the
     * global pass, once the palette and fonts they refer to have been read.
     */
    private void readXf() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        if (this.biffVersion == 4) {
            int[] xf = new int[26];
            int fontIndex = this.stream.readUShort();
            // Slots: 0 font, 1 format id, 2-3 type flags, 4 the type bits from 4 up, 5 horizontal
            // alignment, 6 wrap, 7 vertical alignment, 8 bit 7, 9 rotation code, 10-14 single
            // bits, 15-16 fill colours, 17 fill pattern, 18-19 bottom style and colour, 20-22 top,
            // left and right styles, 23-25 top, left and right colours.
            xf[0] = fontIndex > 3 ? fontIndex - 1 : fontIndex;
            xf[1] = this.stream.readUShort();
            int typeFlags = this.stream.readUShort();
            xf[2] = (typeFlags & 4) == 4 ? 1 : 0;
            xf[3] = (typeFlags & 8) == 8 ? 1 : 0;
            xf[4] = BitFlags.bits(4, 12, typeFlags);
            int alignFlags = this.stream.readUShort();
            long align = alignFlags;
            xf[5] = BitFlags.bits(0, 3, align);
            xf[6] = (alignFlags & 8) == 8 ? 1 : 0;
            xf[7] = BitFlags.bits(4, 3, align);
            xf[8] = (alignFlags & 0x80) == 128 ? 1 : 0;
            xf[9] = BitFlags.bits(8, 2, align);
            xf[10] = (alignFlags & 0x400) == 1024 ? 1 : 0;
            xf[11] = (alignFlags & 0x800) == 2048 ? 1 : 0;
            xf[12] = (alignFlags & 0x1000) == 4096 ? 1 : 0;
            xf[13] = (alignFlags & 0x2000) == 8192 ? 1 : 0;
            xf[14] = (alignFlags & 0x4000) == 16384 ? 1 : 0;
            long fillColors = this.stream.readUShort();
            xf[15] = BitFlags.bits(0, 7, fillColors);
            xf[16] = BitFlags.bits(7, 7, fillColors);
            long bottom = this.stream.readUShort();
            xf[17] = BitFlags.bits(0, 6, bottom);
            xf[18] = BitFlags.bits(6, 3, bottom);
            xf[19] = BitFlags.bits(9, 7, bottom);
            long borders = this.stream.readUShort();
            xf[20] = BitFlags.bits(0, 3, borders);
            xf[21] = BitFlags.bits(3, 3, borders);
            xf[22] = BitFlags.bits(6, 3, borders);
            xf[23] = BitFlags.bits(9, 7, borders);
            long borderColors = this.stream.readUShort();
            xf[24] = BitFlags.bits(0, 7, borderColors);
            xf[25] = BitFlags.bits(7, 7, borderColors);
            if (this.xfRecords == null) {
                this.xfRecords = new Vector<>();
            }
            this.xfRecords.addElement(xf);
        } else {
            int fontIndex = this.stream.readUByte();
            int font = fontIndex > 3 ? fontIndex - 1 : fontIndex;
            int format = this.stream.readUByte();
            this.stream.seekRelative(2);
            int alignment = this.stream.readUByte();
            this.stream.seekRelative(1);
            int fill = this.stream.readUShort();
            int topBorder = this.stream.readUByte();
            int leftBorder = this.stream.readUByte();
            int bottomBorder = this.stream.readUByte();
            int rightBorder = this.stream.readUByte();
            this.xfRecords.addElement(new int[]{font, format, alignment, fill, topBorder, leftBorder, bottomBorder, rightBorder});
        }
        this.stream.seek(size + currentMark);
    }

    /**
     * Builds character attributes for one rich-text run from the font at refIndex, with indexes
     * above 3 lowered by one. Bold, italic, strike-through and font colour are always set, to null
     * or false when absent; size, script, underline and name are set only when the font has them.
     */
    private AttributeSet2 createCharAttrs(int refIndex, Document2 doc) {
        ESimpleAttributeSet set = new ESimpleAttributeSet(CharCodes.emptyShorts);
        int index = refIndex > 3 ? refIndex - 1 : refIndex;
        DCellAttr cellAttr = (DCellAttr) this.cellAttrs.get(index).clone();
        if (cellAttr == null) {
            return set;
        }
        STAttrStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        float size = cellAttr.size;
        if (size > 0.0F) {
            sm.setFontSize(set, FontSizeUtils.toFontSize(size));
        }
        if (cellAttr.isItalic) {
            sm.setItalic(set, true);
        } else {
            sm.setItalic(set, false);
        }
        if (cellAttr.hasDelLine && cellAttr.delLineType == 1) {
            sm.setStrikeType(set, 1);
        } else {
            sm.setStrikeType(set, 0);
        }
        Color fontColor = cellAttr.hasFGround ? cellAttr.fontColor : null;
        sm.setFontColor(set, fontColor);
        if (cellAttr.isBold) {
            sm.setBold(set, true);
        } else {
            sm.setBold(set, false);
        }
        if (cellAttr.hasSupSub) {
            sm.setScriptType(set, cellAttr.supSub);
        }
        if (cellAttr.hasUType) {
            sm.setUnderlineType(set, cellAttr.underLineType);
            if (cellAttr.hasUColor) {
                sm.setUnderlineColor(set, cellAttr.underLineColor);
            }
        }
        if (cellAttr.hasEnName) {
            sm.setLatinName(set, cellAttr.enname);
        }
        return set;
    }

    /**
     * Reads the workbook window record into the window tags at (5, 2) of DoorsSheet 600001 and,
     * for versions above 3, into the settings object.
     */
    private void readWindow1() throws IOException {
        Boolean off = Boolean.FALSE;
        if (this.sheetHandled) {
            this.stream.seekRelative(this.stream.readUShort());
            return;
        }
        this.sheetHandled = true;
        DoorsSheet assist = this.workbook.getDoorsSheet(0);
        int[] tags = (int[]) this.workbook.getDoorsSheet(600001).getCellObjectForFC(5, 2);
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        // Coordinates are divided by fixed factors and truncated; for example, a left of 1600
        // gives 106. A result of 1015 or more for x, or 536 or more for y, resets to 0.
        int left = (int) (this.stream.readUShort() / 15.02);
        int x = left >= 1015 ? 0 : left;
        int top = (int) (this.stream.readUShort() / 15.45);
        int y = top >= 536 ? 0 : top;
        tags[2] = x;
        tags[3] = y;
        tags[4] = (int) (this.stream.readUShort() / 15.04);
        tags[5] = (int) (this.stream.readUShort() / 16.05);
        // Option bit 1 sets tags[1] to 5; otherwise bit 2 sets it to 2.
        int options = this.stream.readUByte();
        if ((options & 1) == 1) {
            tags[1] = 5;
        } else if ((options & 2) == 2) {
            tags[1] = 2;
        }
        // Settings columns 1 and 2 are cleared when bits 0x08 and 0x10 are off, and column 3
        // follows bit 0x20. Column 0 holds the active sheet plus one, column 4 the next word, and
        // column 6 a selection array.
        if (this.biffVersion > 3) {
            if ((options & 8) != 8) {
                assist.setCellObjectForFC(this.settingsRowObj, 1, off);
            }
            if ((options & 0x10) != 16) {
                assist.setCellObjectForFC(this.settingsRowObj, 2, off);
            }
            assist.setCellObjectForFC(this.settingsRowObj, 3, Boolean.valueOf((options & 0x20) == 32));
            this.stream.seekRelative(1);
            int activeSheet = this.stream.readUShort();
            assist.setCellObjectForFC(this.settingsRowObj, 0, Integer.valueOf(activeSheet + 1));
            assist.setCellObjectForFC(this.settingsRowObj, 4, Integer.valueOf(this.stream.readUShort()));
            int selectedCount = this.stream.readUShort();
            // The array has one slot per selected sheet, with at least one slot; only slot 0 is
            // filled, with the active sheet.
            int[] selection = new int[selectedCount >= 1 ? selectedCount : 1];
            selection[0] = activeSheet;
            assist.setCellObjectForFC(this.settingsRowObj, 6, selection);
        }
        this.stream.seek(currentMark + size);
        this.workbook.getDoorsSheet(600001).setCellObjectForFC(5, 2, tags);
    }

    /**
     * Builds one paragraph of rich text. The text pieces are stored as Text objects in one aux
     * sheet row, from column 1 onward, and a ComposeElement spanning that row is returned. The
     * WPDocument and its base attribute ids are created once per sheet, because readSheetAt resets
     * composeDoc.
     */
    private ComposeElement createRichText(int[][] runs, byte[] bytes) {
        if (this.composeDoc == null) {
            this.paraAttr = ((WPStyleManager) (this.composeDoc = new WPDocument(this.auxSheet, -1)).getAttributeStyleManager())
                    .createElementAttrs(-1, 268435468);
            this.richAttrId = ((WPStyleManager) this.composeDoc.getAttributeStyleManager()).addAttrToPool(CharCodes.emptyShorts, 268435469);
        }
        if (this.paraAttrCache == null) {
            this.paraAttrCache = new IntHashtable();
        }
        // The row is the aux sheet's max row, or 251 when the max row is below 250.
        int maxRow = this.auxSheet.getMaxRow();
        int row = maxRow < 250 ? 251 : maxRow;
        this.auxSheet.setCellObjectForFC(row, 0, new ParagraphElement(this.richAttrId, 0L, 1L, this.composeDoc));
        int leadLength = runs[0][0];
        byte[] dest = new byte[255];
        int runCount = runs.length;
        Text[] texts;
        boolean hasLead;
        // Text before the first run gets its own piece with a new plain attribute, which shifts
        // the run pieces by one slot.
        if (leadLength > 0) {
            texts = new Text[runCount + 1];
            System.arraycopy(bytes, 0, dest, 0, leadLength);
            char[] chars = new String(dest, 0, leadLength).toCharArray();
            int leadAttr = this.richAttrId = ((WPStyleManager) this.composeDoc.getAttributeStyleManager())
                    .addAttrToPool(CharCodes.emptyShorts, 268435470);
            texts[0] = new Text(leadAttr, chars, this.auxSheet);
            hasLead = true;
        } else {
            texts = new Text[runCount];
            hasLead = false;
        }
        int last = runCount - 1;
        for (int i = 0; i < runCount; i++) {
            int fontIndex = runs[i][1];
            // Run attributes are cached per font index as pool id plus one, so a lookup result of
            // 0 means not added yet; the decrement below restores the id.
            int attrId = this.paraAttrCache.get(fontIndex);
            if (attrId == 0) {
                attrId = this.sharedAttrLib.addAttr(this.createCharAttrs(fontIndex, this.composeDoc).getAttributes(this.composeDoc), 268435470) + 1;
                this.paraAttrCache.put(fontIndex, attrId);
            }
            System.arraycopy(bytes, runs[i][0], dest, 0, runs[i][2]);
            char[] chars = new String(dest, 0, runs[i][2]).toCharArray();
            Text text;
            // The last piece ends with '\r'.
            if (i != last) {
                text = new Text(--attrId, chars, this.auxSheet);
            } else {
                int length = chars.length;
                char[] withEnd = new char[length + 1];
                System.arraycopy(chars, 0, withEnd, 0, length);
                withEnd[length] = '\r';
                text = new Text(--attrId, withEnd, this.auxSheet);
            }
            texts[hasLead ? i + 1 : i] = text;
        }
        // Pieces go into columns 1 to n of the row, in text order.
        for (int i = texts.length - 1; i >= 0; i--) {
            this.auxSheet.setCellObjectForFC(row, i + 1, texts[i]);
        }
        ComposeElement element = new ComposeElement(this.auxSheet, row, row + 1, this.paraAttr, (short) 350);
        element.setDataByPointer(this.composeDoc, this.auxSheet);
        return element;
    }

    /**
     * Sets the font colour and, when the font is underlined, the underline colour from the
     * palette. An index of 8-63 other than 29 is used as is, 1-7 is raised by 8, and anything else
     * becomes 0 and sets no font colour: 10 gives palette[10], 3 gives palette[11], and 29 or 64
     * give none.
     */
    private void applyFontColor(DCellAttr cellAttr, int underline, int colorIndex) {
        if (colorIndex > 7 && colorIndex < 64 && colorIndex != 29) {
            cellAttr.hasFGround = true;
            cellAttr.fontColor = this.palette[colorIndex];
        } else if (colorIndex <= 0 || colorIndex >= 8) {
            colorIndex = 0;
        } else {
            colorIndex += 8;
            cellAttr.hasFGround = true;
            cellAttr.fontColor = this.palette[colorIndex];
        }
        // biffVersion 4 passes the underline byte, where 1, 2, 33 or 34 mean underlined; other
        // versions pass the option word, where bit 2 decides.
        if (this.biffVersion == 4) {
            if (underline != 1 && underline != 2 && underline != 33 && underline != 34) {
                return;
            }
        } else if (BitFlags.bits(2, 1, underline) != 1) {
            return;
        }
        cellAttr.hasUColor = true;
        cellAttr.underLineColor = this.palette[colorIndex];
    }

    /**
     * Grows the buffer to exactly the needed length and never shrinks it.
     */
    private void ensureBuffer(int length) {
        if (length > this.buffer.length) {
            this.buffer = new byte[length];
        }
    }

    /**
     * Returns the one Double kept for this value, adding it on first use.
     */
    private Double cacheDouble(double d) {
        Double cached = this.doubleCache.get(d);
        if (cached == null) {
            cached = d;
            this.doubleCache.put(cached, cached);
        }
        return cached;
    }

    /**
     * Turns fonts and XF records into attribute indexes. It first applies each font's colour.
     * Then, for each XF, it clones its font's attributes, adds number format, alignment, rotation,
     * fill and borders, and maps the XF position to the index from getAttrIndex in xfIndexMap.
     */
    private void buildCellAttrs() {
        Vector<DCellAttr> attrList = this.cellAttrs;
        if (attrList != null) {
            for (int i = attrList.size() - 1; i >= 0; i--) {
                this.applyFontColor(this.cellAttrs.elementAt(i), this.fontRefs.elementAt(i)[1], this.fontRefs.elementAt(i)[0]);
            }
        }
        float[] fs = new float[2];
        // Collects each distinct format detected as type 11; they are written to workbook row
        // array 22 at the end.
        Vector dateFormats = new Vector<>(this.xfRecords.size() * 4 / 3 + 1);
        for (int i = this.xfRecords.size() - 1; i >= 0; i--) {
            int[] xf = this.xfRecords.elementAt(i);
            DCellAttr attrs;
            // An XF whose font index has no font gets empty attributes.
            try {
                attrs = (DCellAttr) this.cellAttrs.elementAt(xf[0]).clone();
            } catch (Exception e) {
                attrs = new DCellAttr();
            }
            if (this.biffVersion == 4) {
                int formatId = xf[1];
                // Format ids below 59 with no format from the file are looked up in the number
                // bundle as "INNER_" plus hex; other ids are looked up by hex, in hexFormats
                // first. For example, id 14 becomes "INNER_e", and id 164 becomes "a4".
                String format = this.lookupFormat(formatId < 59 && this.hexFormats.get(Integer.toHexString(formatId)) == null
                        ? "INNER_".concat(Integer.toHexString(formatId)) : Integer.toHexString(formatId), this.hexFormats);
                if ("General".equalsIgnoreCase(format)) {
                    format = "General";
                }
                int type = NumberFormatClassifier.detectNumberType(format);
                if (type != 0) {
                    attrs.hasNumber = true;
                    attrs.numberIndex = type;
                    attrs.numberFormat = format;
                    if (type == 11 && dateFormats.indexOf(format) < 0) {
                        dateFormats.addElement(format);
                    }
                }
                if (xf[3] == 1) {
                    attrs.isApostrophe = true;
                    attrs.setApostrophe = true;
                }
                // Horizontal values above 7 become 0, and vertical values above 3 become 3.
                int horAlign = xf[5];
                if (horAlign > 7) {
                    horAlign = 0;
                }
                if (horAlign >= 0) {
                    attrs.hasHorAlign = true;
                    attrs.horAlign = horAlign;
                }
                if (xf[6] == 1) {
                    attrs.isWrap = true;
                    attrs.setWrap = true;
                }
                int verAlign = xf[7];
                if (verAlign > 3) {
                    verAlign = 3;
                }
                if (verAlign >= 0) {
                    attrs.hasVerAlign = true;
                    attrs.verAlign = verAlign;
                }
                if (xf[8] == 1) {
                    attrs.isAddIndent = true;
                    attrs.setAddIndent = true;
                }
                // Rotation code 2 gives 90 degrees, 3 gives -90, and 1 sets the orientation flag.
                int rotation = xf[9];
                if (rotation > 0) {
                    if (rotation == 2) {
                        attrs.hasDegree = true;
                        attrs.degree = 90;
                    } else if (rotation == 1) {
                        attrs.setOrientation(true);
                    } else if (rotation == 3) {
                        attrs.hasDegree = true;
                        attrs.degree = -90;
                    }
                }
                // Pattern 0 means no fill. Colour indexes 8-63 come from the palette; for pattern
                // 1 without a palette foreground, the foreground takes the default background
                // colour.
                int pattern = xf[17];
                if (pattern != 0) {
                    Color frontCol = ColorUtil.DEFAULT_FORE_COLOR;
                    Color backCol = ColorUtil.DEFAULT_BACK_COLOR;
                    int front = xf[15];
                    if (front > 7 && front < 64) {
                        frontCol = this.palette[front];
                    } else if (pattern == 1) {
                        frontCol = backCol;
                    }
                    int back = xf[16];
                    if (back > 7 && back < 64) {
                        backCol = this.palette[back];
                    }
                    attrs.hasFillEffect = true;
                    attrs.fillIndex = FontSizeUtils.fillIndex(pattern, frontCol, backCol, this.workbook.getSharedAttrLib());
                }
                // Border colour 64 keeps the default. Values 0-7 are raised by 8, and values above
                // 64 are lowered by 56, so 3 gives palette[11] and 65 gives palette[9]. The other
                // sides follow the same rule.
                int bottomStyle = xf[18];
                int bottomColor = xf[19];
                if (bottomStyle != 0) {
                    FontSizeUtils.borderStyle(bottomStyle, fs);
                    if ((int) fs[0] >= 0) {
                        attrs.hasBottomB = true;
                        attrs.bbType = (int) fs[0];
                        attrs.bbWidth = fs[1];
                    }
                    if (bottomColor != 64) {
                        if (bottomColor <= 7) {
                            bottomColor += 8;
                        } else if (bottomColor > 64) {
                            bottomColor -= 56;
                        }
                        attrs.bbColor = this.palette[bottomColor];
                    }
                }
                int topStyle = xf[20];
                int topColor = xf[23];
                if (topStyle != 0) {
                    FontSizeUtils.borderStyle(topStyle, fs);
                    if ((int) fs[0] >= 0) {
                        attrs.hasTopB = true;
                        attrs.tbType = (int) fs[0];
                        attrs.tbWidth = fs[1];
                    }
                    if (topColor != 64) {
                        if (topColor <= 7) {
                            topColor += 8;
                        } else if (topColor > 64) {
                            topColor -= 56;
                        }
                        attrs.tbColor = this.palette[topColor];
                    }
                }
                int topStyle2 = xf[20];
                int topColor2 = xf[23];
                if (topStyle2 != 0) {
                    FontSizeUtils.borderStyle(topStyle2, fs);
                    if ((int) fs[0] >= 0) {
                        attrs.hasTopB = true;
                        attrs.tbType = (int) fs[0];
                        attrs.tbWidth = fs[1];
                    }
                    if (topColor2 != 64) {
                        if (topColor2 <= 7) {
                            topColor2 += 8;
                        } else if (topColor2 > 64) {
                            topColor2 -= 56;
                        }
                        attrs.tbColor = this.palette[topColor2];
                    }
                }
                int leftStyle = xf[21];
                int leftColor = xf[24];
                if (leftStyle != 0) {
                    FontSizeUtils.borderStyle(leftStyle, fs);
                    if ((int) fs[0] >= 0) {
                        attrs.hasLeftB = true;
                        attrs.lbType = (int) fs[0];
                        attrs.lbWidth = fs[1];
                    }
                    if (leftColor != 64) {
                        if (leftColor <= 7) {
                            leftColor += 8;
                        } else if (leftColor > 64) {
                            leftColor -= 56;
                        }
                        attrs.lbColor = this.palette[leftColor];
                    }
                }
                int rightStyle = xf[22];
                int rightColor = xf[25];
                if (rightStyle != 0) {
                    FontSizeUtils.borderStyle(rightStyle, fs);
                    if ((int) fs[0] >= 0) {
                        attrs.hasRightB = true;
                        attrs.rbType = (int) fs[0];
                        attrs.rbWidth = fs[1];
                    }
                    if (rightColor != 64) {
                        if (rightColor <= 7) {
                            rightColor += 8;
                        } else if (rightColor > 64) {
                            rightColor -= 56;
                        }
                        attrs.rbColor = this.palette[rightColor];
                    }
                }
                // Stored one higher than the index; readers subtract one.
                this.xfIndexMap.put(i, this.getAttrIndex(attrs) + 1);
            } else {
                // A format index with no entry in formatStrings falls back to "General".
                String format = "General";
                try {
                    format = this.formatStrings.elementAt(xf[1]);
                } catch (Exception e) {
                }
                if (format.equalsIgnoreCase("General")) {
                    format = "General";
                }
                int type = NumberFormatClassifier.detectNumberType(format);
                if (type != 0) {
                    attrs.hasNumber = true;
                    attrs.numberIndex = type;
                    attrs.numberFormat = format;
                    if (type == 11 && dateFormats.indexOf(format) < 0) {
                        dateFormats.addElement(format);
                    }
                }
                // Alignment byte: bits 0-2 horizontal, bit 3 wrap, bits 4-5 vertical, bits 6-7
                // rotation. biffVersion 1 has no vertical field and takes a set wrap bit as
                // vertical 0.
                int align = xf[2];
                int fill = xf[3];
                int wrapFlag = align & 8;
                if (wrapFlag == 8) {
                    attrs.setWrap(true);
                }
                long alignBits = align;
                short horAlign = BitFlags.bits(0, 3, alignBits);
                if (horAlign >= 0 && horAlign <= 7) {
                    attrs.hasHorAlign = true;
                    attrs.horAlign = horAlign;
                }
                if (this.biffVersion == 1) {
                    if (wrapFlag == 8) {
                        attrs.hasVerAlign = true;
                        attrs.verAlign = 0;
                    }
                } else {
                    short verAlign = BitFlags.bits(4, 2, alignBits);
                    if (verAlign >= 0 && verAlign <= 4) {
                        attrs.hasVerAlign = true;
                        attrs.verAlign = verAlign;
                    }
                    short rotation = BitFlags.bits(6, 2, alignBits);
                    if (rotation == 2) {
                        attrs.hasDegree = true;
                        attrs.degree = 90;
                    } else if (rotation == 1) {
                        attrs.setOrientation(true);
                    } else if (rotation == 3) {
                        attrs.hasDegree = true;
                        attrs.degree = -90;
                    }
                }
                // Fill word: pattern in bits 0-5, foreground index in bits 6-10, background index
                // in bits 11-15. Indexes 24 and 25, like those outside 8-63, keep the default
                // colours.
                long fillBits = fill;
                short pattern = BitFlags.bits(0, 6, fillBits);
                if (pattern != 0) {
                    Color frontCol = ColorUtil.DEFAULT_FORE_COLOR;
                    Color backCol = ColorUtil.DEFAULT_BACK_COLOR;
                    short frontIndex = BitFlags.bits(6, 5, fillBits);
                    if (frontIndex > 7 && frontIndex < 64 && frontIndex != 24 && frontIndex != 25) {
                        frontCol = this.palette[frontIndex];
                    } else if (pattern == 1) {
                        frontCol = ColorUtil.DEFAULT_BACK_COLOR;
                    }
                    short backIndex = BitFlags.bits(11, 5, fillBits);
                    if (backIndex > 7 && backIndex < 64 && backIndex != 24 && backIndex != 25) {
                        backCol = this.palette[backIndex];
                    }
                    attrs.hasFillEffect = true;
                    attrs.fillIndex = FontSizeUtils.fillIndex(pattern, frontCol, backCol, this.workbook.getSharedAttrLib());
                }
                // Each border byte holds the style in bits 0-2 and the colour index in bits 3-7.
                // Colour 24 keeps the default, and 0-7 are raised by 8.
                long top = xf[4];
                short topStyle = BitFlags.bits(0, 3, top);
                int topColor = BitFlags.bits(3, 5, top);
                if (topStyle != 0) {
                    FontSizeUtils.borderStyle(topStyle, fs);
                    if ((int) fs[0] >= 0) {
                        attrs.hasTopB = true;
                        attrs.tbType = (int) fs[0];
                        attrs.tbWidth = fs[1];
                    }
                    if (topColor != 24) {
                        if (topColor <= 7) {
                            topColor += 8;
                        } else if (topColor > 64) {
                            topColor -= 56;
                        }
                        attrs.tbColor = this.palette[topColor];
                    }
                }
                long left = xf[5];
                short leftStyle = BitFlags.bits(0, 3, left);
                int leftColor = BitFlags.bits(3, 5, left);
                if (leftStyle != 0) {
                    FontSizeUtils.borderStyle(leftStyle, fs);
                    if ((int) fs[0] >= 0) {
                        attrs.hasLeftB = true;
                        attrs.lbType = (int) fs[0];
                        attrs.lbWidth = fs[1];
                    }
                    if (leftColor != 24) {
                        if (leftColor <= 7) {
                            leftColor += 8;
                        } else if (leftColor > 64) {
                            leftColor -= 56;
                        }
                        attrs.lbColor = this.palette[leftColor];
                    }
                }
                long bottom = xf[6];
                short bottomStyle = BitFlags.bits(0, 3, bottom);
                int bottomColor = BitFlags.bits(3, 5, bottom);
                if (bottomStyle != 0) {
                    FontSizeUtils.borderStyle(bottomStyle, fs);
                    if ((int) fs[0] >= 0) {
                        attrs.hasBottomB = true;
                        attrs.bbType = (int) fs[0];
                        attrs.bbWidth = fs[1];
                    }
                    if (bottomColor != 24) {
                        if (bottomColor <= 7) {
                            bottomColor += 8;
                        } else if (bottomColor > 64) {
                            bottomColor -= 56;
                        }
                        attrs.bbColor = this.palette[bottomColor];
                    }
                }
                long right = xf[7];
                short rightStyle = BitFlags.bits(0, 3, right);
                int rightColor = BitFlags.bits(3, 5, right);
                if (rightStyle != 0) {
                    FontSizeUtils.borderStyle(rightStyle, fs);
                    if ((int) fs[0] >= 0) {
                        attrs.hasRightB = true;
                        attrs.rbType = (int) fs[0];
                        attrs.rbWidth = fs[1];
                    }
                    if (rightColor != 24) {
                        if (rightColor <= 7) {
                            rightColor += 8;
                        } else if (rightColor > 64) {
                            rightColor -= 56;
                        }
                        attrs.rbColor = this.palette[rightColor];
                    }
                }
                this.xfIndexMap.put(i, this.getAttrIndex(attrs) + 1);
            }
        }
        // Collected type-11 formats go to row array 22 only when there are any.
        if (dateFormats.size() > 0) {
            this.workbook.setDoorsRowArray(0, 22, dateFormats.toArray());
        }
    }

    private void markPosition(long pos) {
    }

    /**
     * Returns the one Long kept for this value, adding it on first use.
     */
    private Long cacheLong(long l) {
        Long cached = this.longCache.get(l);
        if (cached == null) {
            cached = l;
            this.longCache.put(cached, cached);
        }
        return cached;
    }

    /**
     * Checks whether the source is a standalone chart. The first record's id must be 9, 521 or
     * 1033, and the word at offset 2 of its body must be 32. A non-chart source returns false with
     * the stream back at 0; a chart is read whole into a one-sheet binder.
     */
    private boolean readChartFile(int mode) throws IOException {
        int bof = this.stream.readUShort();
        boolean isChart;
        if (bof == 9 || bof == 521 || bof == 1033) {
            this.stream.seekRelative(4);
            isChart = this.stream.readUShort() == 32;
        } else {
            isChart = false;
        }
        // Rewinds in both cases, so buildPart can read from the start.
        this.stream.seek(0);
        if (!isChart) {
            return false;
        }
        this.workbook = (mode == 1 ? DoorsRegistry.createBinder(this.filePath, 1, true)
                : DoorsRegistry.createReadBinder(this.filePath, 1)).getDocumentInfo();
        Worksheet sheet = this.workbook.getSheetVector().elementAt(0);
        this.workbook.setFCFlag(24);
        this.context = new CellValueCodec(this.workbook);
        this.initBookSettings();
        sheet.getAuxSheet().setCellObjectForFC(201, 3, Byte.valueOf((byte) 1));
        int chartId = sheet.getAuxSheet().setSingleRowObject(new Chart[]{new Chart()});
        ApplicationChart chart = new ApplicationChart(sheet.getAuxSheet(), chartId);
        this.workbook.setIApplicationChart(sheet.getID(), chart);
        ChartReader reader = new ChartReader(this.stream, sheet, chartId, 1);
        reader.setPalette(this.palette);
        reader.load();
        SpreadsheetBook book = this.workbook;
        if (book != null) {
            book.getMainSave().setSaveFlag(1);
            this.setupExternRefs();
            this.workbook.recoverData();
        }
        return true;
    }

    /**
     * Looks a format key up in the file's formats, then in the number bundle after normalizing. A
     * miss, a missing bundle or any error gives null.
     */
    private String lookupFormat(String key, Hashtable<String, String> formats) {
        try {
            String format = formats.get(key);
            if (format != null) {
                return format;
            }
            ResourceBundle bundle = this.numberBundle;
            if (bundle != null) {
                return FontSizeUtils.normalizeFormat(bundle.getString(key));
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Called only by readCompoundWorkbook; on the other paths numberBundle stays null, and
     * lookupFormat uses file formats only.
     */
    private void loadNumberBundle() {
        try {
            this.numberBundle = ResourceBundle.getBundle("emo/resource/NumberFormat");
        } catch (MissingResourceException e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Stores the source names and picks GBK as the charset when the default locale equals
     * Locale.CHINA or Locale.CHINESE, or has country CN and script Hans.
     */
    private void init(CompoundDocumentReader host, String fileName, String path) {
        this.host = host;
        this.fileName = fileName;
        this.filePath = path;
        this.chartLoaded = false;
        Locale locale = Locale.getDefault();
        if (Locale.CHINA.equals(locale) || Locale.CHINESE.equals(locale)
                || "CN".equals(locale.getCountry()) && "Hans".equals(locale.getScript())) {
            this.charset = Charset.forName("GBK");
        }
    }

    /**
     * Writes workbook-level defaults. Window tags {1, 1, 800, 600, 800, 600, 0, 0} go to (5, 2) of
     * DoorsSheet 600001, a view count of 1 goes to (5, 1), and an 8-slot settings object is listed
     * at (11, 1) of DoorsSheet 0 with its row id kept in settingsRowObj. readWindow1 later
     * overwrites parts of both.
     */
    private void initBookSettings() {
        DoorsSheet sheetFC = this.workbook.getDoorsSheet(600001);
        int[] info = new int[]{1, 1, 800, 600, 800, 600, 0, 0};
        sheetFC.setCellObjectForFC(5, 2, info);
        Object[] styleStr = new Object[8];
        styleStr[0] = ColorUtil.DEFAULT_OBJ;
        Boolean on = Boolean.TRUE;
        styleStr[1] = on;
        styleStr[2] = on;
        styleStr[3] = on;
        styleStr[4] = ColorUtil.DEFAULT_INT;
        styleStr[5] = 0.5;
        styleStr[6] = new int[]{0};
        styleStr[7] = ColorUtil.DEFAULT_INT;
        DoorsSheet assist = this.workbook.getDoorsSheet(0);
        assist.setCellObjectForFC(1, 8, ColorUtil.DEFAULT_INT);
        sheetFC.setCellObjectForFC(5, 1, Integer.valueOf(1));
        assist.setCellObjectForFC(11, 1, new int[]{this.settingsRowObj = this.workbook.setDoorsRowObject(0, styleStr)});
    }

    /**
     * Creates the view objects of one sheet, as many as the count at (5, 1) of DoorsSheet 600001,
     * or 1 if unset. Each is a 17-slot array linked in slot 13 to a 6-slot position object, and
     * the ids are listed at (210, 1). The loop runs downward, so lastObjId ends up as the id of
     * view 0.
     */
    private void initSheetObjects(DoorsSheet sheetFC) {
        Integer num = (Integer) this.workbook.getDoorsSheet(600001).getCellObjectForFC(5, 1);
        int size = num != null ? num : 1;
        int[] objs = new int[size];
        for (int i = size - 1; i >= 0; i--) {
            Object[] view = new Object[17];
            view[12] = i;
            Object[] position = new Object[6];
            view[5] = view[3] = Boolean.TRUE;
            Integer defaultInt = ColorUtil.DEFAULT_INT;
            position[0] = defaultInt;
            position[1] = defaultInt;
            position[2] = defaultInt;
            position[3] = defaultInt;
            position[4] = new BasicRange();
            position[5] = ColorUtil.DEFAULT_INT;
            view[13] = sheetFC.setSingleRowObject(position);
            objs[i] = this.lastObjId = sheetFC.setSingleRowObject(view);
        }
        sheetFC.setCellObjectForFC(210, 1, objs);
    }

    // extends an identical shared formula that continues the range on the next row
    private int findSharedFormula(byte[] bytes, int firstRow, int firstCol, int lastRow, int lastCol) {
        for (int i = this.sharedFormulaBytes.size() - 1; i >= 0; i--) {
            if (Arrays.equals(bytes, this.sharedFormulaBytes.elementAt(i))) {
                int[] range = this.arrayRanges.elementAt(i);
                // The same bytes, the same columns and a start directly below the stored last row
                // extend the range. For example, rows 2-4 followed by rows 5-7 become 2-7, and the
                // range object is updated.
                if (firstCol == range[1] && lastCol == range[3] && firstRow == range[2] + 1) {
                    range[2] = lastRow;
                    BasicRange rng = new BasicRange(range[0], firstCol, lastRow, lastCol);
                    this.auxSheet.setCellObjectForFC(range[4], 2, rng);
                    this.arrayRanges.set(i, range);
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Reads a compound-document workbook. It checks the stream, pre-scans the sheet list records
     * (id 133) for names and count, builds the binder and runs the global pass once for all
     * sheets. It then walks the sheet list again and reads each sheet at its stored offset with
     * readSheetAt. Finally it finishes SheetHandler, headers and footers, active sheet, external
     * references and comment placement.
     */
    private void readCompoundWorkbook(int mode) throws Exception {
        if ((this.stream = this.host.getStream("Book")) == null && (this.stream = this.host.getStream("Workbook")) == null) {
            throw new ConvertException("This stream is not a workBook stream !", 3);
        }
        // The first record id must be 2057; otherwise the stream is rejected.
        if (this.stream.readUShort() != 2057) {
            throw new ConvertException("This stream is not a workBook stream !", 3);
        }
        this.stream.getLength();
        // This path uses the biffVersion 4 layouts throughout.
        this.biffVersion = 4;
        this.stream.seekRelative(this.stream.readUShort());
        this.sheetCount = 0;
        int currentMark = this.stream.getPosition();
        this.sheetNameList = new Vector<>();
        int firstSheetPos = -1;
        int op;
        // Pre-scan: each id 133 record adds a sheet and its name, given by a length byte after 6
        // bytes. The position of the first such record is kept for the later walk.
        do {
            op = this.stream.readUShort();
            if (op != 133) {
                this.stream.seekRelative(this.stream.readUShort());
            } else {
                if (firstSheetPos == -1) {
                    firstSheetPos = this.stream.getPosition() - 2;
                }
                int size = this.stream.readUShort();
                int sheetMark = this.stream.getPosition();
                this.stream.seekRelative(6);
                this.sheetCount++;
                int length = this.stream.readUByte();
                if (length > 0) {
                    this.stream.readBytes(this.buffer, 0, length);
                    this.sheetNameList.addElement(new String(this.buffer, 0, length, this.charset));
                } else {
                    this.sheetNameList.addElement(null);
                }
                this.stream.seek(size + sheetMark);
            }
        } while (op != 10);
        // Back to just after the first record, for the global pass.
        this.stream.seek(currentMark);
        String path = this.filePath;
        int count = this.sheetCount;
        this.workbook = (mode == 1 ? DoorsRegistry.createBinder(path, count, true) : DoorsRegistry.createReadBinder(path, count)).getDocumentInfo();
        this.workbook.setFCFlag(24);
        (this.context = new CellValueCodec(this.workbook)).setStream(this.stream);
        this.context.setBook(this.workbook);
        this.initBookSettings();
        StringBuffer buffer = new StringBuffer();
        this.styleFactory = new CellRecordReader(this.libSet = this.workbook.getLibSet());
        this.sharedAttrLib = this.workbook.getParent().getSharedAttrLib();
        this.markPosition(this.stream.getPosition());
        do {
            op = this.stream.readUShort();
            this.readGlobalRecord(op, buffer);
        } while (op != 10);
        this.markPosition(this.stream.getPosition());
        if (!this.paletteLoaded) {
            this.palette = BitFlags.DEFAULT_PALETTE;
        }
        // The number bundle must be loaded before buildCellAttrs looks up built-in format ids.
        this.loadNumberBundle();
        this.buildCellAttrs();
        this.stream.seek(firstSheetPos);
        Vector<Worksheet> sheetList = this.workbook.getSheetVector();
        for (int i = sheetList.size() - 1; i >= 0; i--) {
            this.currentSheet = sheetList.elementAt(i);
            if (this.sheetNameList.elementAt(i) != null) {
                this.currentSheet.setName(this.sheetNameList.elementAt(i));
            }
        }
        // Second walk over the same records. Each id 133 record gives a 4-byte stream offset, a
        // state byte (low 2 bits) and a type byte, and sheets are matched to records in order
        // through sheetIndex.
        do {
            op = this.stream.readUShort();
            int size = this.stream.readUShort();
            int sheetMark = this.stream.getPosition();
            if (op == 133) {
                int sheetOffset = this.stream.readInt();
                short state = BitFlags.bits(0, 2, this.stream.readUByte());
                int type = this.stream.readUByte();
                this.currentSheet = sheetList.elementAt(this.sheetIndex);
                this.stream.seekRelative(this.stream.readUByte());
                DoorsSheet sheet = this.currentSheet.getAuxSheet();
                this.auxSheet = sheet;
                // State 1 stores 4, and state 2 or type 6 stores 12, at (201, 4) of the aux sheet.
                // Types 6 and 1 get view objects, but no sheet data is read for them.
                if (state == 1) {
                    sheet.setCellObjectForFC(201, 4, Integer.valueOf(4));
                } else if (state == 2 || type == 6) {
                    sheet.setCellObjectForFC(201, 4, Integer.valueOf(12));
                }
                this.initSheetObjects(this.auxSheet);
                if (type != 6 && type != 1) {
                    this.readSheetAt(sheetOffset);
                }
                this.sheetIndex++;
            }
            // Each record is skipped by its own length, so the walk stays on the sheet list
            // whatever position readSheetAt left.
            this.stream.seek(size + sheetMark);
        } while (op != 10);
        SheetHandler pivotHandler = this.handler;
        if (pivotHandler != null) {
            pivotHandler.setSheetNames(this.sheetNameList);
            this.handler.finish();
        }
        this.writeHeaderFooter();
        if (this.workbook != null) {
            if (this.host.isItemStorage()) {
                this.workbook.setScrap(true);
            }
            DoorsSheet doorsFC = this.workbook.getDoorsSheet(0);
            // Settings column 0 holds the active sheet plus one. When that sheet is hidden, column
            // 0 is set to the first visible sheet's ID and column 6 to {that ID - 1}.
            if ((this.currentSheet = sheetList.elementAt(((Integer) doorsFC.getCellObjectForFC(this.settingsRowObj, 0)).intValue() - 1)).isHide()) {
                for (int i = 0; i < sheetList.size(); i++) {
                    if (!(this.currentSheet = sheetList.elementAt(i)).isHide()) {
                        doorsFC.setCellObjectForFC(this.settingsRowObj, 0, Integer.valueOf(this.currentSheet.getID()));
                        int[] selection = {this.currentSheet.getID() - 1};
                        doorsFC.setCellObjectForFC(this.settingsRowObj, 6, selection);
                        break;
                    }
                }
            }
            this.setupExternRefs();
            this.workbook.setRefresh(true);
            this.workbook.getMainSave().setSaveFlag(1);
            this.workbook.recoverData();
            // Comments are placed after recoverData, with FC flag 24 set for the call and the
            // previous flag restored afterwards.
            if (this.shapeManager.commentShapes != null) {
                int fcFlag = this.workbook.getFCFlag();
                this.workbook.setFCFlag(24);
                this.shapeManager.placeComments(this.workbook);
                this.workbook.setFCFlag(fcFlag);
            }
        }
    }

    /**
     * Reads one sheet of a compound workbook at sheetDataOffset. It resets per-sheet state and
     * page defaults and reads the sheet's first record for its type. It then either loads a chart,
     * with an optional drawing, or runs readSheetRecord until record 10 and stores what the pass
     * collected: ranges, outlines, shared formulas, filters and shapes.
     */
    private void readSheetAt(int sheetDataOffset) throws Exception {
        this.hasShapes = false;
        IntList columns = this.hiddenColumns;
        if (columns != null) {
            columns.clear();
        }
        IntList rows = this.hiddenRows;
        if (rows != null) {
            rows.clear();
        }
        // Outline flags are per sheet; readRow and readColumnInfo set them during the pass.
        this.rowOutlineFlag = false;
        this.colOutlineFlag = false;
        this.composeDoc = null;
        this.styleFactory.bindSheet(this.currentSheet);
        this.context.sheet = this.currentSheet;
        if ((this.currentRow = (this.dimSheet = this.workbook.getParent().getDoorsSheet(600006)).getMaxRow()) < 2) {
            this.currentRow = 2;
        }
        this.auxSheet.setDoorsUnit(201, 42, Integer.valueOf(this.currentRow));
        this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.PRINT_MODE, Byte.valueOf((byte) 2));
        this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.PRINT_ORDER, Byte.valueOf((byte) 0));
        Double margin = NumberUtil.toMargin(1.9);
        this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.MARGIN_LEFT, margin);
        this.dimSheet.setDoorsUnit(this.currentRow, DoorsUnitUtil.MARGIN_RIGHT, margin);
        this.getShapeFactory().setSharedAttrLib(this.currentSheet.getParent().getSharedAttrLib());
        this.stream.seek(sheetDataOffset);
        this.markPosition(sheetDataOffset);
        // The sheet type is the word at offset 2 of the first record's body; 32 is read as a
        // chart.
        this.stream.readUShort();
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        this.stream.seekRelative(2);
        int sheetType = this.stream.readUShort();
        this.stream.seek(size + currentMark);
        if (sheetType == 32) {
            this.currentSheet.setSheetChartFlag(true);
            this.currentSheet.getAuxSheet().setCellObjectForFC(201, 3, Byte.valueOf((byte) 1));
            int chartId = this.currentSheet.getAuxSheet().setSingleRowObject(new Chart[]{new Chart()});
            ApplicationChart chart = new ApplicationChart(this.currentSheet.getAuxSheet(), chartId);
            this.workbook.setIApplicationChart(this.currentSheet.getID(), chart);
            ChartReader reader = new ChartReader(this.stream, this.currentSheet, chartId, 1);
            reader.setPalette(this.palette);
            reader.setCellAttrs(this.cellAttrs);
            reader.load();
            // When ChartReader reports a drawing offset, the drawing is read there with the shape
            // reader, and the stream then returns. The chart is laid out from two size attributes,
            // each multiplied by Units.PIXEL_SCALE.
            int shapeOffset = reader.getOffsetMark();
            if (shapeOffset != -1) {
                this.chartLoaded = true;
                int mark = this.stream.getPosition();
                this.stream.seek(shapeOffset);
                if (this.shapeBuilder == null) {
                    this.shapeBuilder = new ShapeReader(this.host, this.stream, this.biffVersion, this.palette, this.cellAttrs, this.getShapeBuilder());
                }
                this.stream.seekRelative(2);
                this.shapeBuilder.read(this.currentSheet, chart, this.chartLoaded, this.getShapeFactory(), this.shapeManager);
                this.stream.seek(mark);
                float width = ChartAttrUtil.readIntSimple(chart.getISheet(), chartId, 196608, 16197);
                float scale = Units.PIXEL_SCALE;
                float height = ChartAttrUtil.readIntSimple(chart.getISheet(), chartId, 196608, 16198) * scale;
                this.shapeManager.layoutChart(chart.getISheet(), chart, width * scale, height);
                FcShapeLayout.resetReadFlags(chart.getISheet());
                this.chartLoaded = false;
            }
            return;
        }
        // No filter rows are known yet for this sheet.
        this.startRowIdx = -1;
        this.endRowIdx = -1;
        SheetRecordUtil.zoom = 1.0F;
        int sid;
        do {
            sid = this.stream.readUShort();
            this.readSheetRecord(sid);
        } while (sid != 10);
        // Ranges recorded by styleFactory during the pass become one aux object each, with the id
        // list stored at (210, 14).
        Vector objects = this.styleFactory.recordedRanges;
        if (objects != null) {
            int count = objects.size();
            int[] objIds = new int[count];
            for (int i = count - 1; i >= 0; i--) {
                objIds[i] = this.auxSheet.setSingleRowObject(new Object[]{objects.elementAt(i)});
            }
            if (count > 0) {
                this.auxSheet.setCellObjectForFC(210, 14, objIds);
            }
        }
        // Outline levels set during the pass are turned into level arrays, and the workbook's
        // level data is then cleared.
        if (this.rowOutlineFlag) {
            this.workbook.dealLevelArray(this.currentSheet, true);
        }
        if (this.colOutlineFlag) {
            this.workbook.dealLevelArray(this.currentSheet, false);
        }
        if (this.rowOutlineFlag || this.colOutlineFlag) {
            this.workbook.clearLevelArray();
        }
        // Shared-formula range ids go to (210, 15), then arrayRanges and sharedFormulaBytes are
        // cleared so the next sheet starts fresh.
        Vector<int[]> ranges = this.arrayRanges;
        if (ranges != null) {
            int count = ranges.size();
            if (count > 0) {
                int[] rangeIds = new int[count];
                for (int i = count - 1; i >= 0; i--) {
                    rangeIds[i] = this.arrayRanges.elementAt(i)[4];
                }
                this.auxSheet.setCellObjectForFC(210, 15, rangeIds);
                this.arrayRanges.clear();
                this.sharedFormulaBytes.clear();
            }
        }
        this.styleFactory.removeDatabaseName(this.workbook.getParent(), this.currentSheet.getID(), this.workbook.getDoorsSheet(0));
        // When filter records were read, each column without one gets a default 8-slot filter.
        // scratchArgs (range, style codes, per-column filter ids) then becomes one object listed
        // at (210, 9).
        if (this.emptyRowIds != null) {
            Object[] emptyFilter = new Object[8];
            Boolean off = Boolean.FALSE;
            emptyFilter[0] = off;
            emptyFilter[1] = 10;
            emptyFilter[2] = off;
            emptyFilter[3] = 1;
            emptyFilter[4] = "";
            emptyFilter[5] = off;
            emptyFilter[6] = 0;
            emptyFilter[7] = "";
            int length = this.emptyRowIds.length;
            for (int i = 0; i < length; i++) {
                int[] ids = this.emptyRowIds;
                if (ids[i] == 0) {
                    ids[i] = this.auxSheet.setSingleRowObject(emptyFilter);
                }
            }
            Object[] args = this.scratchArgs;
            args[2] = this.emptyRowIds;
            if (args[1] == null) {
                args[1] = new int[length];
            }
            this.pendingObjects.add(this.auxSheet.setSingleRowObject(args));
        }
        IntList pending = this.pendingObjects;
        if (pending != null && pending.size() > 0) {
            this.auxSheet.setCellObjectForFC(210, 9, this.pendingObjects.toArray());
        }
        // Filter state is per sheet and is dropped here.
        this.emptyRowIds = null;
        this.scratchArgs = null;
        this.rowObjIds = null;
        IntList pendingList = this.pendingObjects;
        if (pendingList != null) {
            pendingList.clear();
            this.pendingObjects = null;
        }
        if (this.hasShapes) {
            ((SSShapeObjectManager) this.currentSheet.getShapeModel()).loadFromAuxSheet();
        }
        this.markPosition(this.stream.getPosition());
    }

    // BIFF2 cells carry font, format and alignment bytes instead of an XF index
    private int getBiff2AttrIndex(int fontIndex, int formatIndex, int alignment) {
        // Example key: font 2, format 5 and alignment 3 give 2005003. Format and alignment are
        // bytes, so each combination of values maps to its own key.
        int key = 1000000 * fontIndex + formatIndex * 1000 + alignment;
        IntHashtable cache = this.attrIndexCache;
        if (cache == null) {
            return -1;
        }
        // Attributes are built only when the lookup gives 0, which makes index -1. A negative
        // libSet result was stored unchanged, comes back below -1, and so is not retried; -1 is
        // returned.
        int index = cache.get(key) - 1;
        if (index < 0 && index > -2) {
            // The font number goes through xPositions when in range and then picks a font in
            // cellAttrs; an out-of-range number gives empty attributes.
            if (fontIndex >= 0 && fontIndex < this.xPositions.size()) {
                fontIndex = this.xPositions.get(fontIndex);
            }
            DCellAttr cellAttr;
            if (fontIndex >= 0 && fontIndex < this.cellAttrs.size()) {
                cellAttr = (DCellAttr) this.cellAttrs.elementAt(fontIndex).clone();
            } else {
                cellAttr = new DCellAttr();
            }
            String str;
            if (formatIndex >= 0 && formatIndex < this.formatStrings.size()) {
                str = this.formatStrings.elementAt(formatIndex);
            } else {
                str = "General";
            }
            if (!"General".equalsIgnoreCase(str)) {
                int type = NumberFormatClassifier.detectNumberType(str);
                if (type != 0) {
                    cellAttr.hasNumber = true;
                    cellAttr.numberIndex = type;
                    cellAttr.numberFormat = str;
                    if (type == 11) {
                        if (this.numberFormats == null) {
                            this.numberFormats = new Vector<>();
                        }
                        if (this.numberFormats.indexOf(str) < 0) {
                            this.numberFormats.addElement(str);
                        }
                    }
                }
            }
            // Alignment byte: bits 0-2 horizontal, with 0-4 kept. 0x08, 0x10, 0x20 and 0x40 add
            // thin left, right, top and bottom borders, and 0x80 adds fill pattern 17 in the
            // default colours.
            short horizontal = BitFlags.bits(0, 3, alignment);
            if (horizontal >= 0 && horizontal <= 4) {
                cellAttr.hasHorAlign = true;
                cellAttr.horAlign = horizontal;
            }
            if ((alignment & 8) == 8) {
                cellAttr.hasLeftB = true;
                cellAttr.lbType = 0;
                cellAttr.lbWidth = 1.0F;
            }
            if ((alignment & 0x10) == 16) {
                cellAttr.hasRightB = true;
                cellAttr.rbType = 0;
                cellAttr.rbWidth = 1.0F;
            }
            if ((alignment & 0x20) == 32) {
                cellAttr.hasTopB = true;
                cellAttr.tbType = 0;
                cellAttr.tbWidth = 1.0F;
            }
            if ((alignment & 0x40) == 64) {
                cellAttr.hasBottomB = true;
                cellAttr.bbType = 0;
                cellAttr.bbWidth = 1.0F;
            }
            if ((alignment & 0x80) == 128) {
                cellAttr.hasFillEffect = true;
                cellAttr.fillIndex = FontSizeUtils.fillIndex(17, ColorUtil.DEFAULT_FORE_COLOR, ColorUtil.DEFAULT_BACK_COLOR, this.workbook.getSharedAttrLib());
            }
            // Indexes are stored plus one; negative results are stored unchanged.
            index = this.libSet.getAttrIndex2(cellAttr);
            IntHashtable indexCache = this.attrIndexCache;
            if (index >= 0) {
                indexCache.put(key, index + 1);
            } else {
                indexCache.put(key, index);
            }
        }
        if (index < 0) {
            return -1;
        }
        return index;
    }

    /**
     * Default column width record: the stored character count plus one, times defaultCharWidth, in
     * pixels. For example, 8 with width 8 gives 72, which is stored at (201, 7) in units.
     */
    void readDefaultColumnWidth() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int width = (int) ((this.stream.readUShort() + 1) * this.defaultCharWidth + 0.5);
        this.auxSheet.setCellObjectForFC(201, 7, Double.valueOf(NumberUtil.pixelToUnit(width)));
        this.stream.seek(currentMark + size);
    }

    /**
     * Default row height record: bit 0 sets (201, 5); bit 1 ORs 1 into (201, 4) and forces
     * styleFactory's style. The height word is scaled like readRow's and passed to styleFactory
     * and to (201, 6).
     */
    void readDefaultRowHeight() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int options = this.stream.readUByte();
        if ((options & 1) == 1) {
            this.auxSheet.setCellObjectForFC(201, 5, Integer.valueOf(1));
        }
        this.stream.seekRelative(1);
        if ((options & 2) == 2) {
            Integer formatOptions = (Integer) this.auxSheet.getCellObjectForFC(201, 4);
            int currentOptions = formatOptions != null ? formatOptions.intValue() : 0;
            this.auxSheet.setCellObjectForFC(201, 4, Integer.valueOf(currentOptions | 1));
            this.styleFactory.setForceStyle(true);
        }
        int height = (int) (this.stream.readUShort() * Units.PIXEL_SCALE / 20.0F + 0.5);
        this.styleFactory.setDefaultLineWidth(height);
        this.auxSheet.setCellObjectForFC(201, 6, Double.valueOf(NumberUtil.pixelToUnit(height)));
        this.stream.seek(size + currentMark);
    }

    /**
     * Reads a bitmap of columns: each word covers 16 columns, low bit first. Each set bit fills
     * its column with a header item of width -1 that carries the attribute of the last cell in row
     * 0.
     */
    void readGlobalColumnWidths() throws IOException {
        int size = this.stream.readUShort();
        int currentMark = this.stream.getPosition();
        int count = this.stream.readUShort() / 2;
        int rowDataLength = this.currentSheet.getRowDataLength(0);
        CellModel predecessor = this.currentSheet.getCell(0, rowDataLength - 1);
        int attrIndex = predecessor != null ? predecessor.getAttrIndex() : -1;
        CellModel collapseCell = CellFactory.createCell(CellFactory.getHeaderItem(-1, (short) 0, (short) 0, ColorUtil.DEFAULT_COLOR.getRGB()), attrIndex);
        this.currentSheet.setCellForRead(0, 255, null);
        int col = 0;
        for (int i = 0; i < count; i++) {
            int pattern = this.stream.readUShort();
            // A word of 65535 fills all 16 columns at once. For example, word 5 at col 16 fills
            // columns 16 and 18.
            if (pattern == 65535) {
                this.styleFactory.fillCellRange(col, col + 15, collapseCell);
                col += 16;
            } else {
                for (int bit = 0; bit < 16; bit++) {
                    if (BitFlags.bits(bit, 1, pattern) == 1) {
                        this.styleFactory.fillCellRange(col, col, collapseCell);
                    }
                    col++;
                }
            }
        }
        this.stream.seek(size + currentMark);
    }

    @Override
    public void prepareBuild() {
    }

    @Override
    public void finishBuild() {
        CommonFiles.cleanup();
    }

    /**
     * Releases the read state: clears and drops the collections and caches, closes the stream and
     * the compound reader, and releases the shape helpers. It expects a build to have run, because
     * context is used without a check.
     */
    @Override
    public void dispose() {
        Vector<String> formats = this.formatStrings;
        if (formats != null) {
            formats.clear();
            this.formatStrings = null;
        }
        Vector<DCellAttr> attrList = this.cellAttrs;
        if (attrList != null) {
            attrList.clear();
            this.cellAttrs = null;
        }
        IntList positions = this.xPositions;
        if (positions != null) {
            positions.clear();
            this.xPositions = null;
        }
        RandomAccessStream in = this.stream;
        if (in != null) {
            in.close();
            this.stream = null;
        }
        ShapeReader reader = this.shapeBuilder;
        if (reader != null) {
            reader.release();
        }
        this.buffer = null;
        Vector<int[]> fonts = this.fontRefs;
        if (fonts != null) {
            fonts.clear();
            this.fontRefs = null;
        }
        Vector<int[]> xfs = this.xfRecords;
        if (xfs != null) {
            xfs.clear();
            this.xfRecords = null;
        }
        Hashtable<String, String> hex = this.hexFormats;
        if (hex != null) {
            hex.clear();
            this.hexFormats = null;
        }
        Vector<SheetFormula> formulaList = this.formulas;
        if (formulaList != null) {
            formulaList.clear();
            this.formulas = null;
        }
        Vector<int[]> fRanges = this.formulaRanges;
        if (fRanges != null) {
            fRanges.clear();
            this.formulaRanges = null;
        }
        Vector<int[]> aRanges = this.arrayRanges;
        if (aRanges != null) {
            aRanges.clear();
            this.arrayRanges = null;
        }
        Vector<byte[]> shared = this.sharedFormulaBytes;
        if (shared != null) {
            shared.clear();
            this.sharedFormulaBytes = null;
        }
        Vector<String> names = this.sheetNameList;
        if (names != null) {
            names.clear();
            this.sheetNameList = null;
        }
        Vector<String> numFormats = this.numberFormats;
        if (numFormats != null) {
            numFormats.clear();
            this.numberFormats = null;
        }
        this.palette = null;
        this.attrCache.clear();
        this.attrCache = null;
        this.hiddenRows.clear();
        this.hiddenRows = null;
        this.hiddenColumns.clear();
        this.hiddenColumns = null;
        this.xfIndexMap = null;
        this.paraAttrCache = null;
        this.context.dispose();
        this.context = null;
        ShapeFactory factory = this.shapeHelper;
        if (factory != null) {
            factory.release();
            this.shapeHelper = null;
        }
        FcShapeLayout layout = this.shapeManager;
        if (layout != null) {
            layout.dispose();
            this.shapeManager = null;
        }
        CompoundDocumentReader reader2 = this.host;
        if (reader2 != null) {
            reader2.close();
            this.host = null;
        }
        this.data = null;
        Hashtable<Long, Long> longs = this.longCache;
        if (longs != null) {
            longs.clear();
            this.longCache = null;
        }
        Hashtable<Double, Double> doubles = this.doubleCache;
        if (doubles != null) {
            doubles.clear();
            this.doubleCache = null;
        }
        this.chartSetup = null;
    }

    /**
     * Entry point; modes other than 1 and 2 do nothing. A compound-document reader goes to
     * readCompoundWorkbook. Otherwise a stream over the file or byte array is checked for a chart,
     * the first record id picks the layout and reader, and the workbook then gets its save, scrap,
     * external reference and refresh settings.
     */
    @Override
    public void buildPart(int mode) throws Exception {
        if (mode != 1 && mode != 2) {
            return;
        }
        this.shapeManager = new FcShapeLayout();
        this.defaultCharWidth = 8;
        if (this.host != null) {
            this.readCompoundWorkbook(mode);
            return;
        }
        if (this.file != null) {
            this.stream = new RandomFile(this.file, "r");
        } else if (this.data != null) {
            this.stream = new RandomFile(this.data, "r", 2048);
        }
        if (this.readChartFile(mode)) {
            return;
        }
        this.stream.getLength();
        this.stream.seek(0);
        // The first record's id is kept and its body skipped, leaving the stream on the second
        // record.
        int bof = this.stream.readUShort();
        this.stream.seekRelative(this.stream.readUShort());
        // 9 gives biffVersion 0, 521 gives 1, and 2057 gives -1, which the first label record
        // settles; for 1033 the result depends on sheet list records.
        switch (bof) {
            case 9:
                this.biffVersion = 0;
                this.readSingleSheetFile(mode);
                break;
            case 521:
                this.biffVersion = 1;
                this.readSingleSheetFile(mode);
                break;
            // Scans for id 133 records, each a name length byte and the name, decoded with the
            // platform default charset. It counts sheets and keeps the position after the last one
            // as bofOffset. Any found means the multi-sheet reader with biffVersion 3; none means
            // the single-sheet reader with 2.
            case 1033: {
                this.sheetCount = 0;
                int relative = this.stream.getPosition();
                this.sheetNameList = new Vector<>();
                int op;
                do {
                    op = this.stream.readUShort();
                    if (op != 133) {
                        this.stream.seekRelative(this.stream.readUShort());
                    } else {
                        int size = this.stream.readUShort();
                        int sheetMark = this.stream.getPosition();
                        int length = this.stream.readUByte();
                        if (length > 0) {
                            this.stream.readBytes(this.buffer, 0, length);
                            this.sheetNameList.addElement(new String(this.buffer, 0, length));
                        } else {
                            this.sheetNameList.addElement(null);
                        }
                        this.sheetCount++;
                        this.stream.seek(size + sheetMark);
                        this.bofOffset = this.stream.getPosition();
                    }
                } while (op != 10);
                this.stream.seek(relative);
                if (this.sheetCount != 0) {
                    this.biffVersion = 3;
                    this.readMultiSheetFile(mode);
                } else {
                    this.biffVersion = 2;
                    this.readSingleSheetFile(mode);
                }
                break;
            }
            case 2057:
                this.biffVersion = -1;
                this.readSingleSheetFile(mode);
                break;
            // Any other id reads nothing: workbook stays null, and the steps below are skipped.
            default:
                break;
        }
        this.writeHeaderFooter();
        SpreadsheetBook book = this.workbook;
        if (book != null) {
            book.getMainSave().setSaveFlag(1);
            this.workbook.setScrap(true);
            this.setupExternRefs();
            this.workbook.setRefresh(true);
            this.workbook.recoverData();
        }
    }

    @Override
    public int getPartCount() {
        return 5;
    }

    /**
     * Valid only after buildPart has created the workbook.
     */
    @Override
    public DoorsWorkbook getBinder() {
        return this.workbook.getParent();
    }

    /**
     * Created on first use and shared by notes, drawings and sheets of this read.
     */
    public ShapeFactory getShapeFactory() {
        if (this.shapeHelper == null) {
            this.shapeHelper = new ShapeFactory();
        }
        return this.shapeHelper;
    }

    public ShapeBuilder getShapeBuilder() {
        if (this.chartSetup == null) {
            this.chartSetup = new ShapeBuilder();
        }
        return this.chartSetup;
    }

    /**
     * Writes the external reference table collected by the codec. Each nonzero entry, minus one,
     * encodes two sheet indexes as first * 10000 + second, and an index not below the sheet count
     * becomes -1.
     */
    void setupExternRefs() {
        IntList refs = this.context.externRefs;
        if (refs == null) {
            return;
        }
        DoorsSheet dataSheet = this.workbook.getExternDataManagerFC().getSheet();
        dataSheet.setCellObjectForFC(2, 2, ColorUtil.DEFAULT_INT);
        dataSheet.setCellObjectForFC(2, 4, ColorUtil.DEFAULT_OBJ);
        dataSheet.setCellObjectForFC(2, 5, Boolean.FALSE);
        int bookSheetCount = this.workbook.getSheetCount();
        for (int i = refs.size() - 1; i >= 0; i--) {
            // Example with 3 sheets: entry 20004 gives 20003, so first is 2 and second is 3; 3 is
            // not below 3, so the row is {0, 2, -1}. Entries of 0 are skipped.
            int ref = refs.get(i) - 1;
            if (ref >= 0) {
                int firstSheet = ref / 10000;
                int lastSheet = -1;
                if (firstSheet >= bookSheetCount) {
                    firstSheet = -1;
                }
                int second = ref % 10000;
                if (second < bookSheetCount) {
                    lastSheet = second;
                }
                dataSheet.setCellObjectForFC(1, i, new int[]{0, firstSheet, lastSheet});
            }
        }
    }
}
