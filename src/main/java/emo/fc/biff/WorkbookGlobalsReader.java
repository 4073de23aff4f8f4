/*
 * Reads the workbook globals record by record and keeps what each record holds. `load` reads each
 * record's id and size and hands the record to a reader method, then moves to the end of its body.
 * `buildCellAttrs` runs only after the EOF record (id 10), because font colours and XF fills index
 * a palette that may come later in the stream. The owner set by `setOwner` must be present before
 * `load`, which writes its formats, fonts and palette. The codec is shared state: it receives the
 * shared strings, extern sheet entries, name extra bytes and filter ranges, and sheet readers read
 * these later.
 */
package emo.fc.biff;

import app.convert.RandomAccessStream;
import com.android.java.awt.Color;
import emo.commonkit.BitFlags;
import emo.commonkit.ColorUtil;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonobj.DCellAttr;
import emo.commonobj.RandomFile;
import emo.doors.DoorsSheet;
import emo.fc.document.CompoundDocumentReader;
import emo.frame.shape.BaseExporter;
import emo.frame.shape.ShapeFactory;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.data.Name;
import emo.commonkit.SheetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The workbook globals of a BIFF8 workbook stream, from its first BOF to its EOF: the sheets
 * (names and visibility), fonts, number formats, cell formats (XF records, made cell attributes
 * of the sheet model), the palette, the shared strings, the defined names, the references to
 * other sheets, the window and the 1904 date system. The fonts, formats and palette go to the
 * owning {@link WorkbookReader}, which the sheet, chart and drawing readers ask for them.
 */
public class WorkbookGlobalsReader {

    /** The state of each sheet in workbook order: 0 visible, 1 hidden, 2 very hidden. */
    public int[] colFlags;

    /**
     * Receives the built-in formats, FORMAT codes, font names and raw font fields, and the
     * palette; `load` dereferences it at once, so `setOwner` must run first.
     */
    private WorkbookReader owner;
    private SpreadsheetBook workbook;
    private RandomAccessStream stream;
    private CellValueCodec codec;
    private CompoundDocumentReader file;
    private final Vector<String> sheetNames = new Vector<>();
    private final Vector<Integer> sheetStates = new Vector<>();
    /**
     * Created by the first record of id 213 only; later ones are skipped by the main loop.
     */
    private SheetHandler handler;
    private Object[] objectTable;
    /**
     * One cell attribute per FONT record, in record order, with no colour yet; `fontRefs` holds
     * the colour index and underline at the same position.
     */
    private final Vector<DCellAttr> fonts = new Vector<>();
    private final Vector<int[]> fontRefs = new Vector<>();
    /**
     * One 25-entry array per accepted XF record, in the layout `readXf` documents; the position in
     * this list is the XF index used for `objectTable`.
     */
    private final Vector<int[]> xfRecords = new Vector<>();
    /**
     * Grows across every extern sheet record, so the codec always receives all entries read so
     * far.
     */
    private final Vector<int[]> externSheets = new Vector<>();
    /**
     * One flag per record of id 430, in order; an extern sheet entry's first field indexes this
     * list.
     */
    private final Vector<Boolean> internalBooks = new Vector<>();
    /**
     * Stays null until a palette record is read; `load` falls back to a copy of the default
     * palette.
     */
    private Color[] palette;
    /**
     * The row object made by `initBookSettings` whose slots `readWindow1` overwrites.
     */
    private int settingsRowObj;
    /**
     * The next column of row 17 in the assist sheet; it advances for every NAME record, including
     * those whose formula is not parsed.
     */
    private int nameCount;
    /**
     * Makes `readWindow1` act on the first window record only.
     */
    private boolean windowRead;

    public void setOwner(WorkbookReader owner) {
        this.owner = owner;
    }

    /**
     * Reads the globals from the stream's position (the workbook's BOF record) to their EOF
     * record; the stream is left after it.
     */
    public void load(SpreadsheetBook workbook, RandomAccessStream stream, String path, CellValueCodec codec,
                     CompoundDocumentReader file, boolean viewMode) throws IOException {
        this.workbook = workbook;
        this.stream = stream;
        this.codec = codec;
        this.file = file;
        // The built-in formats are loaded once per owner and kept for later loads.
        if (this.owner.props == null) {
            this.owner.props = loadBuiltinFormats();
        }
        // Must precede the loop: `readWindow1` casts the object at (5, 2) of sheet 600001 to
        // `int[]` and writes `settingsRowObj`'s slots, both set here.
        initBookSettings();
        int id;
        do {
            int start = stream.getPosition();
            // A stream that ends without an EOF record stops here instead of reading past its end.
            if (start + 4 > stream.getLength()) {
                break;
            }
            id = stream.readUShort();
            int size = stream.readUShort();
            int body = stream.getPosition();
            switch (id) {
                case 133:
                    readBoundSheet();
                    break;
                case 49:
                    readFont();
                    break;
                case 1054:
                    readFormat();
                    break;
                case 224:
                    readXf(size);
                    break;
                case 146:
                    readPalette(size);
                    break;
                case 252:
                    readSharedStrings(size);
                    // `readContinued` has already moved past the CONTINUE records, and seeking to
                    // `body + size` would move back onto them; `continue` still checks `id != 10`,
                    // which is false here.
                    continue;
                case 24:
                    readName(size);
                    break;
                case 235:
                    readDrawingGroup(size);
                    // Skips the closing seek for the same reason as the shared strings.
                    continue;
                case 23:
                    readExternSheet();
                    break;
                case 430:
                    // The first field is discarded; the second decides this record's entry in
                    // `internalBooks`.
                    stream.readUShort();
                    this.internalBooks.add(stream.readUShort() == 0x0401);
                    break;
                case 61:
                    readWindow1();
                    break;
                case 34:
                    if (stream.readUShort() == 1) {
                        workbook.setDoorsUnit(600001, 10, 1, Boolean.TRUE);
                    }
                    break;
                case 213:
                    // The handler reads from the record's header, so the stream is first rewound
                    // to `start`. It then leaves the stream where it stops, and `continue` skips
                    // the closing seek.
                    if (this.handler == null) {
                        this.handler = new SheetHandler(file, stream, true);
                        stream.seek(start);
                        this.handler.readStream(workbook);
                        continue;
                    }
                    break;
                default:
                    break;
            }
            // The body size alone decides where the next record starts, so bytes a reader left
            // unread, or an unknown id, do no harm.
            stream.seek(body + size);
        } while (id != 10);
        // `clone` gives this book its own array, so later edits do not change the shared default.
        if (this.palette == null) {
            this.palette = BitFlags.DEFAULT_PALETTE.clone();
        }
        this.owner.backColors = this.palette;
        buildCellAttrs();
        // Copies the states into the public array in workbook order, for example {0, 1} for a
        // visible sheet followed by a hidden one.
        this.colFlags = new int[this.sheetStates.size()];
        for (int i = 0; i < this.colFlags.length; i++) {
            this.colFlags[i] = this.sheetStates.get(i);
        }
    }

    public Vector<String> getSheetNames() {
        return this.sheetNames;
    }

    public SheetHandler getSheetHandler() {
        return this.handler;
    }

    /** Formulas the sheets take from the globals by sheet name; none are kept for BIFF8. */
    public Hashtable<String, Hashtable<Integer, SheetFormula>> getCellStyleMap() {
        return null;
    }

    /** The cell attribute index of each XF record, by XF index (Integer; -1 for none). */
    public Object[] getObjectTable() {
        return this.objectTable;
    }

    /** The chart a chart sheet opens at; the globals name none. */
    public int[] getChartPos() {
        return null;
    }

    private static Properties loadBuiltinFormats() {
        Properties p = new Properties();
        // A missing resource or a read error leaves the properties empty rather than failing the
        // load.
        try (InputStream in = WorkbookGlobalsReader.class.getResourceAsStream("/emo/resource/NumberFormat.properties")) {
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            // the built-in formats stay empty: cells keep the General format
        }
        return p;
    }

    private void initBookSettings() {
        DoorsSheet sheetFC = this.workbook.getDoorsSheet(600001);
        // Default window tags; `readWindow1` overwrites entries 1 to 5 when a window record is
        // present.
        int[] info = new int[]{1, 1, 800, 600, 800, 600, 0, 0};
        sheetFC.setCellObjectForFC(5, 2, info);
        Object[] styleStr = new Object[8];
        styleStr[0] = ColorUtil.DEFAULT_OBJ;
        // Slots 1 to 3 start true; `readWindow1` sets them false when the matching option bits are
        // clear.
        styleStr[1] = Boolean.TRUE;
        styleStr[2] = Boolean.TRUE;
        styleStr[3] = Boolean.TRUE;
        styleStr[4] = ColorUtil.DEFAULT_INT;
        styleStr[5] = 0.5;
        styleStr[6] = new int[]{0};
        styleStr[7] = ColorUtil.DEFAULT_INT;
        DoorsSheet assist = this.workbook.getDoorsSheet(0);
        assist.setCellObjectForFC(1, 8, ColorUtil.DEFAULT_INT);
        sheetFC.setCellObjectForFC(5, 1, Integer.valueOf(1));
        // Returns the index of the new row object; that index is stored in `settingsRowObj` and
        // recorded at (11, 1) of the assist sheet.
        this.settingsRowObj = this.workbook.setDoorsRowObject(0, styleStr);
        assist.setCellObjectForFC(11, 1, new int[]{this.settingsRowObj});
    }

    private void readBoundSheet() throws IOException {
        // Skips the four leading bytes, then keeps only the two low bits of the state byte; the
        // byte after it is skipped.
        this.stream.readInt();
        int state = this.stream.readUByte() & 3;
        this.stream.readUByte();
        int count = this.stream.readUByte();
        String name = this.stream.readString(count, this.stream.readUByte());
        // Sheets are matched to the workbook's sheet vector by order of appearance. A record
        // beyond that vector's size still adds its name and state but changes no sheet.
        int index = this.sheetNames.size();
        this.sheetNames.add(name);
        this.sheetStates.add(state);
        Vector<Worksheet> sheets = this.workbook.getSheetVector();
        if (index < sheets.size()) {
            Worksheet sheet = sheets.elementAt(index);
            // An empty name keeps the sheet's current name.
            if (name.length() > 0) {
                sheet.setName(name);
            }
            // State 3 is kept in `sheetStates` but sets nothing on the sheet.
            if (state == 1) {
                sheet.getAuxSheet().setCellObjectForFC(201, 4, Integer.valueOf(4));
            } else if (state == 2) {
                sheet.getAuxSheet().setCellObjectForFC(201, 4, Integer.valueOf(12));
            }
        }
    }

    /** A FONT record: a cell attribute for the XF records and the owner's font table. */
    private void readFont() throws IOException {
        int height = this.stream.readUShort();
        int options = this.stream.readUShort();
        int colorIndex = this.stream.readUShort();
        int weight = this.stream.readUShort();
        int script = this.stream.readUShort();
        int underline = this.stream.readUByte();
        // Skips the three bytes between the underline byte and the name length.
        this.stream.seekRelative(3);
        int count = this.stream.readUByte();
        String name = this.stream.readString(count, this.stream.readUByte());
        DCellAttr attrs = new DCellAttr();
        // The height is in twentieths of a point, so 240 gives 12.0 before `toFontSize`.
        float size = height / 20.0F;
        attrs.hasSize = true;
        attrs.size = FontSizeUtils.toFontSize(size);
        if ((options & 2) != 0) {
            attrs.hasStyle = true;
            attrs.style |= 2;
            attrs.isItalic = true;
        }
        if ((options & 8) != 0) {
            attrs.hasDelLine = true;
            attrs.delLineType = 1;
        }
        // A weight of 400 stays regular; 700 and above set bold.
        if (weight >= 700) {
            attrs.isBold = true;
            attrs.hasStyle = true;
            attrs.style |= 1;
        }
        if (script == 1 || script == 2) {
            attrs.hasSupSub = true;
            attrs.supSub = script;
        }
        // Underline values 1 and 33 give type 2, and 2 and 34 give type 3; any other value leaves
        // the font without an underline.
        if (underline == 1 || underline == 33) {
            attrs.hasUType = true;
            attrs.underLineType = 2;
        } else if (underline == 2 || underline == 34) {
            attrs.hasUType = true;
            attrs.underLineType = 3;
        }
        attrs.hasEnName = true;
        attrs.enname = name;
        this.fonts.add(attrs);
        // Colour is deferred to `buildCellAttrs`, since the palette may not be read yet.
        this.fontRefs.add(new int[]{colorIndex, underline});
        this.owner.fontNames.add(name);
        this.owner.fontAttrs.add(new int[]{height, (options & 2) != 0 ? 1 : 0, (options & 8) != 0 ? 1 : 0,
                colorIndex, weight, script, underline});
    }

    /** A FORMAT record: the code goes to the owner's formats under its index in hex. */
    private void readFormat() throws IOException {
        int index = this.stream.readUShort();
        int count = this.stream.readUShort();
        String raw = this.stream.readString(count, this.stream.readUByte());
        // The key is the index in hex, so index 164 is stored under "a4"; `buildCellAttrs` builds
        // the same key.
        String code = FontSizeUtils.normalizeFormat(raw.equalsIgnoreCase("m/d/yy") ? "yyyy-m-d" : raw);
        this.owner.fontNameMap.put(Integer.toHexString(index), FontSizeUtils.convertFormat(code, new StringBuffer()));
    }

    /**
     * An XF record, kept as {font, format, locked, hidden, quote prefix, horizontal, wrap,
     * vertical, rotation, indent, shrink, left, right, top, bottom line styles, left, right, top,
     * bottom line colours, pattern, foreground, background}.
     */
    private void readXf(int size) throws IOException {
        // A record shorter than 20 bytes adds no entry to `xfRecords`.
        if (size < 20) {
            return;
        }
        int font = this.stream.readUShort();
        int format = this.stream.readUShort();
        int type = this.stream.readUShort();
        int align = this.stream.readUByte();
        int rotation = this.stream.readUByte();
        int indent = this.stream.readUByte();
        this.stream.readUByte();
        int border1 = this.stream.readInt();
        int border2 = this.stream.readInt();
        int colors = this.stream.readUShort();
        // Font indices above 3 are lowered by one, so 5 reads `fonts[4]`; the font table has no
        // index 4. For example, align 0x21 gives horizontal 1, wrap 0 and vertical 2. The colour
        // field gives its low 7 bits as foreground and the next 7 bits as background.
        this.xfRecords.add(new int[]{font > 3 ? font - 1 : font, format, type & 1, (type >> 1) & 1, (type >> 3) & 1,
                align & 7, (align >> 3) & 1, (align >> 4) & 7, rotation, indent & 15, (indent >> 4) & 1,
                border1 & 15, (border1 >> 4) & 15, (border1 >> 8) & 15, (border1 >> 12) & 15,
                (border1 >> 16) & 0x7f, (border1 >> 23) & 0x7f, border2 & 0x7f, (border2 >> 7) & 0x7f,
                (border2 >>> 26) & 0x3f, colors & 0x7f, (colors >> 7) & 0x7f,
                (border2 >> 21) & 15, (border2 >> 14) & 0x7f, border1 >>> 30}); // the diagonal's style, colour, directions
    }

    private void readPalette(int size) throws IOException {
        int count = this.stream.readUShort();
        // A count whose entries would not fit in the body leaves the palette unchanged.
        if (count * 4 > size - 2) {
            return;
        }
        Color[] colors = BitFlags.DEFAULT_PALETTE.clone();
        // Entries fill the palette from index 8 upward and leave 0 to 7 as in the default palette.
        // Each entry is four bytes, and the fourth byte is unused. Entries past the array's end
        // are not read; the main loop's seek skips them.
        for (int i = 0; i < count && i + 8 < colors.length; i++) {
            colors[i + 8] = ColorUtil.getColor(this.stream.readUByte(), this.stream.readUByte(), this.stream.readUByte());
            this.stream.readUByte();
        }
        this.palette = colors;
    }

    /**
     * The drawing group (MSODRAWINGGROUP and the CONTINUE records after it): the pictures of its
     * store go to the shape manager's list, where a sheet's picture shape finds its picture by
     * index (ShapeRecordReader.readPictureData).
     */
    private void readDrawingGroup(int size) throws IOException {
        RandomFile group = new RandomFile();
        for (byte[] part : readContinued(size)) {
            group.write(part);
        }
        // The first 8 bytes of the joined data are skipped, and the rest, `length - 8` bytes, go
        // to the exporter.
        group.seek(8);
        ShapeFactory shapes = this.owner.getShapeManager();
        new BaseExporter().read(group, null, group.getLength() - 8, shapes.getDataList(), shapes);
    }

    /** The SST record and the CONTINUE records after it, handed to the codec as one table. */
    private void readSharedStrings(int size) throws IOException {
        Vector<byte[]> parts = readContinued(size);
        int total = 0;
        for (byte[] part : parts) {
            total += part.length;
        }
        byte[] data = new byte[total];
        // `breaks` has one offset per CONTINUE record, the place where its bytes begin in the
        // joined data. Parts of 8224 and 100 bytes give 8324 bytes and `breaks` {8224}; a lone SST
        // gives an empty array.
        int[] breaks = new int[parts.size() - 1];
        int offset = 0;
        for (int i = 0; i < parts.size(); i++) {
            byte[] p = parts.get(i);
            if (i > 0) {
                breaks[i - 1] = offset;
            }
            System.arraycopy(p, 0, data, offset, p.length);
            offset += p.length;
        }
        this.codec.readSharedStrings(data, breaks);
    }

    /** The body of the record just begun (size bytes) and the bodies of the CONTINUE records after it, in order. */
    private Vector<byte[]> readContinued(int size) throws IOException {
        Vector<byte[]> parts = new Vector<>();
        byte[] first = new byte[size];
        this.stream.readBytes(first, 0, size);
        parts.add(first);
        // Collection stops when fewer than 4 bytes remain or when the next id is not 60. In the
        // second case the stream is rewound to that header, so the main loop reads that record
        // itself.
        while (this.stream.getPosition() + 4 <= this.stream.getLength()) {
            int pos = this.stream.getPosition();
            if (this.stream.readUShort() != 60) {
                this.stream.seek(pos);
                break;
            }
            byte[] part = new byte[this.stream.readUShort()];
            this.stream.readBytes(part, 0, part.length);
            parts.add(part);
        }
        return parts;
    }

    /** A NAME record: its text in row 17 of the assist sheet, the name itself in row 21. */
    private void readName(int size) throws IOException {
        int start = this.stream.getPosition();
        int options = this.stream.readUShort();
        // After the options come a skipped byte, the name length in characters, the formula size,
        // a skipped field, the sheet number, four skipped bytes and the string flags.
        this.stream.readUByte();
        int count = this.stream.readUByte();
        int formulaSize = this.stream.readUShort();
        this.stream.readUShort();
        int sheetId = this.stream.readUShort();
        this.stream.seekRelative(4);
        int flags = this.stream.readUByte();
        String rawName;
        if ((options & 0x20) != 0) {
            // For a built-in name, the first character is a code, two bytes wide when flag bit 0
            // is set. The remaining `count - 1` characters are skipped at the same width.
            rawName = FontSizeUtils.builtinName((flags & 1) != 0 ? this.stream.readUShort() : this.stream.readUByte());
            if (count > 1) {
                this.stream.seekRelative((flags & 1) != 0 ? (count - 1) * 2 : count - 1);
            }
        } else {
            rawName = this.stream.readString(count, flags);
        }
        String nameText = SheetUtils.toSafeName(rawName);
        DoorsSheet doorsSheet = this.workbook.getDoorsSheet(0);
        doorsSheet.setCellObjectForFC(17, this.nameCount++, nameText);
        this.workbook.getLibSet().reset(); // the name table, as the formulas compile their names into it
        int formulaStart = this.stream.getPosition();
        // Bytes between the end of the formula and the end of the record go to `codec.extraBytes`.
        // The stream then returns to `formulaStart` so that `parseFormula` reads the formula.
        // Names without such bytes clear any left from an earlier name.
        int extraLength = start + size - formulaStart - formulaSize;
        if (extraLength > 0) {
            this.stream.seekRelative(formulaSize);
            this.codec.extraBytes = new byte[extraLength];
            this.stream.readBytes(this.codec.extraBytes, 0, extraLength);
            this.stream.seek(formulaStart);
        } else {
            this.codec.extraBytes = null;
        }
        // The text is already stored in row 17, but a name with no formula, option bit 0x4 set, or
        // a null safe name gets no Name object.
        if (formulaSize <= 0 || (options & 4) != 0 || nameText == null) {
            return;
        }
        Vector<Worksheet> sheets = this.workbook.getSheetVector();
        // Sheet numbers count from 1, and 0 or an out-of-range value gives a workbook-level name.
        // The codec's sheet is cleared after parsing so that later parses do not inherit it. The
        // base cell is 0, 0 because a name is not relative to a cell.
        this.codec.sheet = sheetId > 0 && sheetId <= sheets.size() ? sheets.elementAt(sheetId - 1) : null;
        this.codec.baseRow = 0;
        this.codec.baseCol = 0;
        SheetFormula formula = this.codec.parseFormula(formulaSize, null, null, CellValueCodec.BIFF8);
        this.codec.sheet = null;
        byte[] refBytes = this.codec.getRefBytes();
        if (formula == null) { // a name of more than one reference (a union: print titles of columns and rows) too
            return;
        }
        Name name = new Name();
        if (sheetId > 0) {
            name.setSheetID(sheetId);
        }
        name.setNameOnly(nameText);
        name.setFormula(formula);
        // Each Name goes to the next free column of row 21.
        doorsSheet.setCellObjectForFC(21, doorsSheet.getRowLength(21), name);
        if (sheetId > 0 && refBytes != null && "_FilterDatabase".equals(nameText)) {
            if (this.codec.filterRanges == null) {
                this.codec.filterRanges = new Vector<>();
            }
            // A copy, so the codec's reference bytes keep their own first byte; that byte is
            // replaced by the sheet number.
            byte[] filterBytes = refBytes.clone();
            filterBytes[0] = (byte) sheetId;
            this.codec.filterRanges.add(filterBytes);
        }
    }

    private void readExternSheet() throws IOException {
        int count = this.stream.readUShort();
        for (int i = 0; i < count; i++) {
            // Each entry is {book index, first sheet, last sheet}. The sheet fields are cast to
            // `short`, so 0xFFFF becomes -1.
            this.externSheets.add(new int[]{this.stream.readUShort(), (short) this.stream.readUShort(), (short) this.stream.readUShort()});
        }
        this.codec.externSheets = this.externSheets.toArray(new int[0][]);
        boolean[] books = new boolean[this.internalBooks.size()];
        for (int i = 0; i < books.length; i++) {
            books[i] = this.internalBooks.get(i);
        }
        this.codec.internalBooks = books;
        // the entries of this book's own sheets where references look them up (ReferenceManager.getExternInfo),
        // laid out as BiffWorkbookReader.setupExternRefs lays out the older formats' entries
        DoorsSheet references = this.workbook.getExternDataManagerFC().getSheet();
        for (int i = 0; i < this.externSheets.size(); i++) {
            int[] entry = this.externSheets.get(i);
            // Only entries whose book is flagged in `internalBooks` are written, at column `i` of
            // row 1. That requires the 430 records to come before this one; an entry with a book
            // index beyond the list is left out.
            if (entry[0] < books.length && books[entry[0]]) {
                references.setCellObjectForFC(1, i, new int[]{0, entry[1], entry[2]});
            }
        }
    }

    /** The first WINDOW1 record: the window, the tab bar, the active and selected sheets. */
    private void readWindow1() throws IOException {
        if (this.windowRead) {
            return;
        }
        this.windowRead = true;
        DoorsSheet assist = this.workbook.getDoorsSheet(0);
        int[] tags = (int[]) this.workbook.getDoorsSheet(600001).getCellObjectForFC(5, 2);
        // Positions are divided by the fixed divisors. A left value of 1015 or more, or a top
        // value of 536 or more, becomes 0: a raw left of 15240 gives 1014 and is kept, while 15255
        // gives 1015 and becomes 0.
        int left = (int) (this.stream.readUShort() / 15.02);
        int top = (int) (this.stream.readUShort() / 15.45);
        tags[2] = left >= 1015 ? 0 : left;
        tags[3] = top >= 536 ? 0 : top;
        tags[4] = (int) (this.stream.readUShort() / 15.04);
        tags[5] = (int) (this.stream.readUShort() / 16.05);
        int options = this.stream.readUByte();
        // Option bit 0 sets tag 5 and takes precedence over bit 1, which sets tag 2; with neither
        // bit set, the default of 1 stays.
        if ((options & 1) == 1) {
            tags[1] = 5;
        } else if ((options & 2) == 2) {
            tags[1] = 2;
        }
        if ((options & 8) != 8) {
            assist.setCellObjectForFC(this.settingsRowObj, 1, Boolean.FALSE);
        }
        if ((options & 0x10) != 16) {
            assist.setCellObjectForFC(this.settingsRowObj, 2, Boolean.FALSE);
        }
        // Slot 3 is set either way, true exactly when bit 0x20 is set, unlike slots 1 and 2, which
        // are only ever turned off.
        assist.setCellObjectForFC(this.settingsRowObj, 3, Boolean.valueOf((options & 0x20) == 32));
        this.stream.readUByte();
        int activeSheet = this.stream.readUShort();
        // The record's active sheet counts from 0, and slot 0 stores it counted from 1.
        assist.setCellObjectForFC(this.settingsRowObj, 0, Integer.valueOf(activeSheet + 1));
        assist.setCellObjectForFC(this.settingsRowObj, 4, Integer.valueOf(this.stream.readUShort()));
        int selectedCount = this.stream.readUShort();
        // The selection array has at least one entry; it holds the active sheet first, followed by
        // zeros.
        int[] selection = new int[selectedCount >= 1 ? selectedCount : 1];
        selection[0] = activeSheet;
        assist.setCellObjectForFC(this.settingsRowObj, 6, selection);
        this.workbook.getDoorsSheet(600001).setCellObjectForFC(5, 2, tags);
    }

    /** The cell attribute of each XF record: its font, number format, alignment, borders and fill. */
    private void buildCellAttrs() {
        Color[] colors = this.palette;
        for (int i = 0; i < this.fonts.size(); i++) {
            int colorIndex = this.fontRefs.get(i)[0];
            int underline = this.fontRefs.get(i)[1];
            DCellAttr font = this.fonts.get(i);
            // Only palette indices 8 to 63 give a colour; any other index leaves the font's
            // default colour. An underlined font gets the same colour for its underline.
            if (colorIndex > 7 && colorIndex < 64) {
                font.hasFGround = true;
                font.fontColor = colors[colorIndex];
                if (underline != 0) {
                    font.hasUColor = true;
                    font.underLineColor = colors[colorIndex];
                }
            }
        }
        CellAttrSource libSet = this.workbook.getLibSet();
        Hashtable<DCellAttr, Integer> cache = new Hashtable<>();
        Vector<String> dateFormats = new Vector<>();
        float[] line = new float[2];
        Object[] table = new Object[this.xfRecords.size()];
        for (int i = 0; i < table.length; i++) {
            int[] xf = this.xfRecords.get(i);
            // Each XF clones its font, so its own settings do not change the shared font. A font
            // index outside the table gives an empty attribute.
            DCellAttr attrs = xf[0] >= 0 && xf[0] < this.fonts.size() ? (DCellAttr) this.fonts.get(xf[0]).clone() : new DCellAttr();
            String hex = Integer.toHexString(xf[1]);
            // A format index below 59 with no FORMAT record of its own is looked up under "INNER_"
            // plus its hex, so 14 reads "INNER_e". Other indices, such as 164, read "a4".
            String format = this.owner.lookupFontName(xf[1] < 59 && this.owner.fontNameMap.get(hex) == null ? "INNER_" + hex : hex);
            if (format != null && !"General".equalsIgnoreCase(format)) {
                int type = NumberFormatClassifier.detectNumberType(format);
                if (type != 0) {
                    attrs.hasNumber = true;
                    attrs.numberIndex = type;
                    attrs.numberFormat = format;
                    // Date formats (type 11) are collected once each and stored in row 22 after
                    // the loop.
                    if (type == 11 && !dateFormats.contains(format)) {
                        dateFormats.add(format);
                    }
                }
            }
            // Only unlocked XFs set the lock state; locked ones leave it unset.
            if (xf[2] == 0) {
                attrs.hasLocked = true;
                attrs.isLocked = false;
            }
            if (xf[3] == 1) {
                attrs.hasHidden = true;
                attrs.isHidden = true;
            }
            if (xf[4] == 1) {
                attrs.isApostrophe = true;
                attrs.setApostrophe = true;
            }
            if (xf[5] > 0) {
                attrs.hasHorAlign = true;
                attrs.horAlign = xf[5];
            }
            if (xf[6] == 1) {
                attrs.isWrap = true;
                attrs.setWrap = true;
            }
            attrs.hasVerAlign = true;
            attrs.verAlign = Math.min(xf[7], 4);
            int rotation = xf[8];
            // 255 sets vertical text orientation. Values 1 to 90 are kept, and 91 to 180 become
            // negative, so 135 gives -45.
            if (rotation == 255) {
                attrs.setOrientation(true);
            } else if (rotation > 0 && rotation <= 90) {
                attrs.hasDegree = true;
                attrs.degree = rotation;
            } else if (rotation > 90 && rotation <= 180) {
                attrs.hasDegree = true;
                attrs.degree = 90 - rotation;
            }
            if (xf[9] > 0) {
                attrs.hasLeftIndent = true;
                attrs.leftIndent = xf[9];
            }
            if (xf[10] == 1) {
                attrs.isFit = true;
                attrs.setFit = true;
            }
            int pattern = xf[19];
            if (pattern != 0) {
                Color front = ColorUtil.DEFAULT_FORE_COLOR;
                Color back = ColorUtil.DEFAULT_BACK_COLOR;
                // The foreground colour comes from the palette only for indices 8 to 63. Otherwise
                // a solid pattern (1) takes the default background, so the cell shows one colour.
                if (xf[20] > 7 && xf[20] < 64) {
                    front = colors[xf[20]];
                } else if (pattern == 1) {
                    front = back;
                }
                if (xf[21] > 7 && xf[21] < 64) {
                    back = colors[xf[21]];
                }
                attrs.hasFillEffect = true;
                attrs.fillIndex = FontSizeUtils.fillIndex(pattern, front, back, this.workbook.getSharedAttrLib());
            }
            if (xf[11] != 0) {
                // `borderStyle` writes the type and width into the shared `line` array. A negative
                // type means no border is set.
                FontSizeUtils.borderStyle(xf[11], line);
                if ((int) line[0] >= 0) {
                    attrs.hasLeftB = true;
                    attrs.lbType = (int) line[0];
                    attrs.lbWidth = line[1];
                    attrs.lbColor = lineColor(xf[15]);
                }
            }
            if (xf[12] != 0) {
                FontSizeUtils.borderStyle(xf[12], line);
                if ((int) line[0] >= 0) {
                    attrs.hasRightB = true;
                    attrs.rbType = (int) line[0];
                    attrs.rbWidth = line[1];
                    attrs.rbColor = lineColor(xf[16]);
                }
            }
            if (xf[13] != 0) {
                FontSizeUtils.borderStyle(xf[13], line);
                if ((int) line[0] >= 0) {
                    attrs.hasTopB = true;
                    attrs.tbType = (int) line[0];
                    attrs.tbWidth = line[1];
                    attrs.tbColor = lineColor(xf[17]);
                }
            }
            if (xf[14] != 0) {
                FontSizeUtils.borderStyle(xf[14], line);
                if ((int) line[0] >= 0) {
                    attrs.hasBottomB = true;
                    attrs.bbType = (int) line[0];
                    attrs.bbWidth = line[1];
                    attrs.bbColor = lineColor(xf[18]);
                }
            }
            // the diagonal: one style and colour for the line down (bit 0, top left to bottom right) and up (bit 1)
            if (xf[22] != 0 && xf[24] != 0) {
                FontSizeUtils.borderStyle(xf[22], line);
                if ((int) line[0] >= 0 && (xf[24] & 1) != 0) {
                    attrs.hasLTopB = true;
                    attrs.ltbType = (int) line[0];
                    attrs.ltbWidth = line[1];
                    attrs.ltbColor = lineColor(xf[23]);
                }
                if ((int) line[0] >= 0 && (xf[24] & 2) != 0) {
                    attrs.hasRTopB = true;
                    attrs.rtbType = (int) line[0];
                    attrs.rtbWidth = line[1];
                    attrs.rtbColor = lineColor(xf[23]);
                }
            }
            // An attribute equal to one seen earlier reuses that index, so `getAttrIndex2` runs
            // once per distinct attribute. The key is a clone.
            Integer index = cache.get(attrs);
            if (index == null) {
                index = libSet.getAttrIndex2(attrs);
                cache.put((DCellAttr) attrs.clone(), index);
            }
            table[i] = index;
        }
        this.objectTable = table;
        if (dateFormats.size() > 0) {
            this.workbook.setDoorsRowArray(0, 22, dateFormats.toArray());
        }
    }

    /** A palette colour of a line, black for the automatic colour. */
    private Color lineColor(int index) {
        int i = index;
        // Indices 0 to 7 read the palette eight places higher, so 2 reads entry 10; 64 and above
        // give black.
        if (i <= 7) {
            i += 8;
        } else if (i >= 64) {
            return Color.BLACK;
        }
        return this.palette[i];
    }
}
