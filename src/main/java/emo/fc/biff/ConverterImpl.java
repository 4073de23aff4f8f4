package emo.fc.biff;

import app.chart.ChartObject;
import app.commonobj.style.TextAttribute2;
import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.doc.DoorsUnitUtil;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import emo.commonkit.BitFlags;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import emo.commonobj.RandomFile;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.FontDefaults;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.doors.info.DoorsInfoAccessor;
import emo.doors.object.FormulaCommonError;
import emo.fc.chart.ChartBiffWriter;
import emo.fc.document.CompoundDocumentWriter;
import emo.fc.document.WriterContext;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeContext;
import emo.frame.shape.ShapeRecordWriter;
import emo.frame.shape.TimingWriter;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.model.data.Name;
import emo.ss.model.state.SheetView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The .xls (BIFF8) workbook writer: the workbook globals (fonts, number formats, XF records,
 * palette, sheet list, defined names, shared strings) and each worksheet's cells, rows, columns, merged ranges
 * and window, written into the "Workbook" stream of a compound file. The chart and shape record
 * writers call back into it for the globals tables (palette, fonts, formats, pictures, sheets).
 * It also writes an embedded table or chart as the workbook stream of an OLE storage.
 */
public class ConverterImpl implements FileDataWriter {

    /** Set when the sheet tabs are hidden or not all shown (FCMethods): WINDOW1 hides the tabs. */
    public boolean tabIndex;

    /** Set when the workbook is written as an object embedded in another document. */
    public boolean embedded;

    private static final int MAX_ROWS = 65536;
    private static final int MAX_COLUMNS = 256;
    /** Longest record body; the rest goes to CONTINUE records. */
    private static final int MAX_RECORD = 8224;
    /** The fill row of cell fills in the shared attribute library (as FontSizeUtils writes them). */
    private static final int CELL_FILL_ROW = 0x10000017;
    /** Number of style XF records before the first cell XF. */
    private static final int STYLE_XFS = 15;
    private static final String[] ERROR_NAMES = {"#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A"};
    private static final int[] ERROR_CODES = {0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A};

    private SpreadsheetBook book;
    private CellAttrSource libSet;
    private SharedAttrLib sharedLib;

    /** The 56 palette colours (indexes 8 to 63) as RGB; used marks the slots handed out. */
    private int[] palette;
    private boolean[] used;

    private List<byte[]> fonts;
    private Map<String, Integer> fontIndexes;
    private Map<String, Integer> formats;
    private int nextFormat;
    private List<byte[]> xfs;
    private Map<String, Integer> xfIndexes;
    private Map<Integer, Integer> attrXfs;
    private List<String> strings;
    private Map<String, Integer> stringIndexes;
    private int stringTotal;
    private List<String> sheetNames;
    /** The book's defined names as the NAME records write them, in order: name, sheet tab (0: the book's), tokens. */
    private List<Object[]> names;
    /** The spans of sheets {first, last} the formulas name, EXTERNSHEET entries after the one entry a sheet. */
    private final List<int[]> spans = new ArrayList<>();
    /** The sheet tab (from 1) whose formulas are encoded, 0 for a book's name: the names a formula can mean. */
    private int sheetTab;
    private PictureTable pictureTable;
    /** The drawings of the sheets and the pictures they store, for the workbook's drawing group. */
    private ShapeContext shapes;
    private WriteContext context;
    private byte[] bytes;

    public ConverterImpl() {
        open();
    }

    /** The written file's extern-sheet entries for the book's references (ChartSeriesWriter2's series). */
    public final BookTable bookTable = new BookTable();

    /**
     * The EXTERNSHEET table the file gets (writeGlobals: one SUPBOOK, this workbook, one entry a sheet,
     * then one a span of sheets that a formula names) seen from a book's reference table (SpreadsheetBook.getNamesIndex/getRefText:
     * path, book, first sheet, last sheet).
     */
    public final class BookTable {
        /**
         * The EXTERNSHEET index of the book's reference namesIndex: the entry of the sheet it names
         * when it names one of this book's sheets; -1 when the file has no entry for it (another
         * book, or no such sheet).
         */
        public int findBookIndex(int namesIndex, SpreadsheetBook book) {
            String[] ref = book == null || namesIndex < 0 ? null : book.getRefText(namesIndex);
            if (ref == null || ref.length < 3) {
                return -1;
            }
            if (ref[1].length() > 0 && !ref[1].equalsIgnoreCase(book.getOnlyName())) {
                return -1;
            }
            return getSheetIndex(ref[2]);
        }
    }

    /** The ids of the pictures written in the workbook's drawing group, handed out from 1. */
    public static class PictureTable {
        private int count;

        public int nextId() {
            return ++count;
        }
    }

    // ---------------------------------------------------------------- FileDataWriter

    @Override
    public void open() {
        palette = new int[56];
        for (int i = 0; i < 56; i++) {
            Color c = BitFlags.DEFAULT_PALETTE[i + 8];
            palette[i] = c == null ? 0 : c.getRGB() & 0xFFFFFF;
        }
        used = new boolean[56];
        fonts = new ArrayList<>();
        fontIndexes = new HashMap<>();
        formats = new HashMap<>();
        nextFormat = 164;
        xfs = new ArrayList<>();
        xfIndexes = new HashMap<>();
        attrXfs = new HashMap<>();
        strings = new ArrayList<>();
        stringIndexes = new HashMap<>();
        stringTotal = 0;
        sheetNames = new ArrayList<>();
        names = new ArrayList<>();
        pictureTable = new PictureTable();
        shapes = new ShapeContext();
        context = new WriteContext();
    }

    /**
     * Writes the workbook (a SpreadsheetBook) to file as a compound file holding its "Workbook"
     * stream; path is the file's path. False when there is no workbook to write.
     */
    @Override
    public boolean writeTo(Object object, File file, String path) throws Exception {
        if (!(object instanceof SpreadsheetBook)) {
            return false;
        }
        context.base = path;
        RandomFile stream = writeWorkbook((SpreadsheetBook) object);
        CompoundDocumentWriter builder = new CompoundDocumentWriter();
        WriterContext root = builder.createEntry("Root Entry", 5, null, -1, 0);
        root.addChild(builder.createEntry("Workbook", 2, stream, -1, 0));
        if (!builder.save(root, null, false, true)) {
            return false;
        }
        bytes = builder.getBytes();
        if (file != null) {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }
        return true;
    }

    @Override
    public void flush() {
        xfIndexes.clear();
        attrXfs.clear();
        stringIndexes.clear();
    }

    @Override
    public void dispose() {
        book = null;
        libSet = null;
        sharedLib = null;
        fonts.clear();
        fontIndexes.clear();
        formats.clear();
        xfs.clear();
        xfIndexes.clear();
        attrXfs.clear();
        strings.clear();
        stringIndexes.clear();
        sheetNames.clear();
    }

    /** The bytes of the compound file the last writeTo wrote. */
    @Override
    public byte[] toBytes() {
        return bytes;
    }

    // ---------------------------------------------------------------- embedded objects

    /**
     * The workbook stream of an embedded object, for the OLE storage the caller builds: an
     * embedded table writes its workbook, an embedded chart a workbook holding the chart. Null
     * for other objects.
     */
    public WriterContext writeOleObject(ShapeEditor shape, WriterContext storage, CompoundDocumentWriter builder) throws IOException {
        RandomFile stream;
        if (shape instanceof SheetTableView) {
            Worksheet sheet = ((SheetTableView) shape).getSheet();
            if (sheet == null || sheet.getBook() == null) {
                return null;
            }
            embedded = true;
            stream = writeWorkbook(sheet.getBook());
        } else if (shape instanceof ChartObject) {
            stream = writeChartWorkbook((ChartObject) shape, null);
        } else {
            return null;
        }
        return builder.createEntry("Workbook", 2, stream, -1, 0);
    }

    /**
     * A storage holding the chart as a workbook of its own (its "Workbook" stream: globals and
     * the chart's substream), for a chart embedded in another document.
     */
    public WriterContext writeChart(ChartObject chart, ShapeObject shape) throws IOException {
        RandomFile stream = writeChartWorkbook(chart, shape);
        CompoundDocumentWriter builder = new CompoundDocumentWriter();
        WriterContext storage = builder.createEntry("", 1, null, -1, 0);
        storage.addChild(builder.createEntry("Workbook", 2, stream, -1, 0));
        return storage;
    }

    private RandomFile writeChartWorkbook(ChartObject chart, ShapeObject shape) throws IOException {
        // the chart's records first: they register their fonts, formats and colours here
        if (book == null && chart.getSheet() != null && chart.getSheet().getMainSheet() instanceof Worksheet) {
            bindBook(((Worksheet) chart.getSheet().getMainSheet()).getBook());
        }
        RandomFile chartStream = new RandomFile();
        ChartBiffWriter writer = new ChartBiffWriter(chartStream, chart.getSheet(), chart.getIndex(), 2);
        writer.setColorMapper(this);
        writer.setChartSource(shape);
        writer.write(shape);
        sheetNames.clear();
        sheetNames.add("Chart1");
        names.clear();
        RandomFile out = new RandomFile();
        int[] positions = writeGlobals(out, new int[]{2});
        patchInt(out, positions[0], out.getPosition());
        out.write(chartStream.getData());
        return out;
    }

    private byte[] writeChartSheet(ChartObject chart) throws IOException {
        RandomFile out = new RandomFile();
        ChartBiffWriter writer = new ChartBiffWriter(out, chart.getSheet(), chart.getIndex(), 1);
        writer.setColorMapper(this);
        writer.write(null);
        return out.getData();
    }

    // ---------------------------------------------------------------- globals tables (callbacks)

    /** The model's attribute of a cell attribute index. */
    public DCellAttr getCellAttr(int index) {
        return libSet == null ? new DCellAttr() : libSet.getAttrOrDefault(index, true);
    }

    public PictureTable getPictureTable() {
        return pictureTable;
    }

    /** The EXTERNSHEET index of a sheet by name (one entry a sheet, in sheet order); -1 if none. */
    public int getSheetIndex(String sheetName) {
        for (int i = 0; i < sheetNames.size(); i++) {
            if (sheetNames.get(i).equalsIgnoreCase(sheetName)) {
                return i;
            }
        }
        return -1;
    }

    /** The EXTERNSHEET index of the sheets first to last (a span: added when new); -1 if a sheet is unknown. */
    private int spanIndex(int first, int last) {
        if (first < 0 || last < 0 || first == last) {
            return first < 0 || last < 0 ? -1 : first;
        }
        for (int i = 0; i < spans.size(); i++) {
            if (spans.get(i)[0] == Math.min(first, last) && spans.get(i)[1] == Math.max(first, last)) {
                return sheetNames.size() + i;
            }
        }
        spans.add(new int[]{Math.min(first, last), Math.max(first, last)});
        return sheetNames.size() + spans.size() - 1;
    }

    /**
     * The palette index (8 to 63) of a colour: its slot when the palette holds it, else a slot no
     * one was given yet, from the end, now holding it, else the nearest colour.
     */
    public int toPaletteIndex(int rgb) {
        rgb &= 0xFFFFFF;
        for (int i = 0; i < 56; i++) {
            if (palette[i] == rgb) {
                used[i] = true;
                return i + 8;
            }
        }
        for (int i = 55; i >= 0; i--) {
            if (!used[i]) {
                palette[i] = rgb;
                used[i] = true;
                return i + 8;
            }
        }
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < 56; i++) {
            long dr = ((palette[i] >> 16) & 255) - ((rgb >> 16) & 255);
            long dg = ((palette[i] >> 8) & 255) - ((rgb >> 8) & 255);
            long db = (palette[i] & 255) - (rgb & 255);
            long d = dr * dr + dg * dg + db * db;
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best + 8;
    }

    /**
     * The FONT index of a text attribute (chart texts); mode (a rotated or scaled text) keeps
     * fonts of different uses apart.
     */
    public int addFont(TextAttribute2 attr, int mode) {
        String name = attr.getFontName();
        if (name == null || name.length() == 0) {
            name = attr.getAsiaName();
        }
        Color color = attr.getFontColor();
        return fontIndex(name, Math.max(attr.getFontSize(), 0), attr.isBold(), attr.isItalic(),
                attr.getUnderlineType() > 0 ? 1 : 0, attr.isStrikeSet(), 0,
                color == null ? 0x7FFF : toPaletteIndex(color.getRGB()), mode);
    }

    /**
     * The FONT index of a text run's attributes (a shape's text): the East Asian font when the
     * run is East Asian text (isCheck), else the Latin one.
     */
    public int getFontIndex(AttributeSet2 set, STAttrStyleManager manager, boolean isCheck) {
        String name = isCheck ? manager.getAsiaName(set) : manager.getLatinName(set);
        Color color = manager.getFontColor(set);
        int underline = manager.getUnderlineType(set);
        return fontIndex(name, manager.getFontSize(set), manager.isBold(set), manager.isItalic(set),
                underline <= 0 ? 0 : underline == 3 ? 2 : 1, manager.getStrikeType(set) > 0, 0,
                color == null ? 0x7FFF : toPaletteIndex(color.getRGB()), 0);
    }

    /**
     * The FORMAT index of a number format code: 0 (General) for none, else the code's own index
     * from 164 on, given once a code. type is the model's number category (0 general).
     */
    public int addNumberFormat(String code, int type) {
        if (code == null || code.length() == 0 || "General".equalsIgnoreCase(code)) {
            return 0;
        }
        Integer index = formats.get(code);
        if (index == null) {
            index = nextFormat++;
            formats.put(code, index);
        }
        return index;
    }

    // ---------------------------------------------------------------- the workbook

    private void bindBook(SpreadsheetBook workbook) {
        this.book = workbook;
        this.libSet = workbook.getLibSet();
        this.sharedLib = workbook.getSharedAttrLib();
    }

    private RandomFile writeWorkbook(SpreadsheetBook workbook) throws IOException {
        bindBook(workbook);
        Vector<Worksheet> sheets = workbook.getSheetVector();
        List<Worksheet> list = new ArrayList<>();
        sheetNames.clear();
        spans.clear();
        for (int i = 0; i < sheets.size(); i++) {
            Worksheet sheet = sheets.elementAt(i);
            if (sheet != null) {
                list.add(sheet);
                String name = sheet.getName();
                sheetNames.add(name == null || name.length() == 0 ? "Sheet" + (list.size()) : name);
            }
        }
        collectNames(workbook);
        // the sheets' records first: they fill the fonts, formats, XFs, colours and strings
        List<byte[]> bodies = new ArrayList<>();
        Worksheet active = workbook.getSheet();
        // the field codes of the sheets' headers and footers, from the sheet HeaderFooterBuilder reads them into
        FieldCodeWriter headers = null;
        DoorsSheet headerSheet = workbook.getParent() == null ? null : workbook.getParent().getSheetByID(22);
        if (headerSheet != null) {
            headers = new FieldCodeWriter(headerSheet);
            headers.setCellAttr(workbook.getDefAttr() != null ? workbook.getDefAttr() : new DCellAttr());
        }
        int[] types = new int[list.size()];
        for (Worksheet sheet : list) {
            sheetTab = sheets.indexOf(sheet) + 1;
            // a chart sheet: BOUNDSHEET type 2 and its chart's substream, as the chart writer writes a chart sheet (type 1)
            ChartObject chart = sheet.getSheetChartFlag() ? sheet.getIApplicationChart() : null;
            types[bodies.size()] = chart == null ? 0 : 2;
            bodies.add(chart == null ? writeSheet(sheet, sheet == active, headers, sheets.indexOf(sheet)) : writeChartSheet(chart));
        }
        if (headers != null) {
            headers.release();
        }
        RandomFile out = new RandomFile();
        int[] states = new int[list.size()];
        for (int i = 0; i < states.length; i++) {
            // the sheet's state flags as the reader keeps them: 4 hidden, 8 very hidden
            Object flags = list.get(i).getAuxSheet() == null ? null
                    : list.get(i).getAuxSheet().getCellObjectForFC(201, 4);
            int value = flags instanceof Integer ? (Integer) flags : 0;
            states[i] = (value & 8) != 0 ? 2 : (value & 4) != 0 ? 1 : 0;
        }
        int activeIndex = Math.max(0, list.indexOf(active));
        int[] positions = writeGlobals(out, types, states, activeIndex);
        for (int i = 0; i < bodies.size(); i++) {
            patchInt(out, positions[i], out.getPosition());
            out.write(bodies.get(i));
        }
        return out;
    }

    private int[] writeGlobals(RandomFile out, int[] types) throws IOException {
        return writeGlobals(out, types, new int[types.length], 0);
    }

    /** The globals substream; the positions of the BOUNDSHEET offsets to patch, a sheet each. */
    private int[] writeGlobals(RandomFile out, int[] types, int[] states, int activeIndex) throws IOException {
        writeBof(out, 0x0005);
        record(out, 0x0042, 2);          // CODEPAGE: UTF-16
        out.writeShortLE(1200);
        writeWindow1(out, activeIndex);
        record(out, 0x0022, 2);          // DATEMODE: 1 for a 1904 book
        out.writeShortLE(book != null && book.is1904DateSystem() ? 1 : 0);
        byte[] defaultFont = fontRecord(defaultFontName(), defaultFontSize(), false, false, 0, false, 0, 0x7FFF);
        for (int i = 0; i < 4; i++) {
            writeRecord(out, 0x0031, defaultFont);
        }
        for (byte[] font : fonts) {
            writeRecord(out, 0x0031, font);
        }
        for (Map.Entry<String, Integer> format : formats.entrySet()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            putShort(body, format.getValue());
            putString(body, format.getKey(), true);
            writeRecord(out, 0x041E, body.toByteArray());
        }
        byte[] styleXf = xfRecord(0, 0, 0xFFF5, 0x20, 0, 0, 0, 0, 0, 0x20C0);
        for (int i = 0; i < STYLE_XFS; i++) {
            writeRecord(out, 0x00E0, styleXf);
        }
        writeRecord(out, 0x00E0, xfRecord(0, 0, 0x0001, 0x20, 0, 0, 0, 0, 0, 0x20C0));
        for (byte[] xf : xfs) {
            writeRecord(out, 0x00E0, xf);
        }
        record(out, 0x0293, 4);          // STYLE: Normal
        out.writeShortLE(0x8000);
        out.writeByte(0);
        out.writeByte(0xFF);
        record(out, 0x0092, 2 + 56 * 4); // PALETTE
        out.writeShortLE(56);
        for (int rgb : palette) {
            out.writeByte((rgb >> 16) & 255);
            out.writeByte((rgb >> 8) & 255);
            out.writeByte(rgb & 255);
            out.writeByte(0);
        }
        int[] positions = new int[sheetNames.size()];
        for (int i = 0; i < sheetNames.size(); i++) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            putInt(body, 0);
            body.write(i < states.length ? states[i] : 0);
            body.write(i < types.length ? types[i] : 0);
            putString(body, sheetNames.get(i), false);
            positions[i] = out.getPosition() + 4;
            writeRecord(out, 0x0085, body.toByteArray());
        }
        if (!sheetNames.isEmpty()) {
            record(out, 0x01AE, 4);      // SUPBOOK: this workbook
            out.writeShortLE(sheetNames.size());
            out.writeShortLE(0x0401);
            record(out, 0x0017, 2 + 6 * (sheetNames.size() + spans.size())); // EXTERNSHEET: one entry a sheet, then the spans
            out.writeShortLE(sheetNames.size() + spans.size());
            for (int i = 0; i < sheetNames.size() + spans.size(); i++) {
                out.writeShortLE(0);
                out.writeShortLE(i < sheetNames.size() ? i : spans.get(i - sheetNames.size())[0]);
                out.writeShortLE(i < sheetNames.size() ? i : spans.get(i - sheetNames.size())[1]);
            }
            for (Object[] name : names) {
                writeName(out, name);
            }
        }
        if (!shapes.getDrawings().isEmpty()) {
            // MSODRAWINGGROUP: the drawing group (DggContainer) of the sheets' drawings with the picture store
            RandomFile group = new RandomFile();
            FcShapeLayout.writeRecordHeader(0xF000, 0x0F, 0, group);
            new TimingWriter(group, shapes).write((byte) 1);
            group.writeRange(4, group.getMark() - 8);
            writeContinued(out, 0x00EB, group.getData(), 0, group.getLength());
        }
        writeSharedStrings(out);
        record(out, 0x000A, 0);
        return positions;
    }

    /**
     * The book's defined names as the .xlsx writer takes them (Name.formulaTexts: the formula's text from its
     * tokens), each formula encoded; a name whose formula the encoder cannot write is left out.
     */
    private void collectNames(SpreadsheetBook workbook) {
        names.clear();
        for (Map.Entry<Name, String> entry : Name.formulaTexts(workbook)) {
            Name name = entry.getKey();
            sheetTab = name.isSpecial() ? workbook.getSheetIndex(name.getSheetID()) + 1 : 0;
            byte[] tokens = encodeFormula(entry.getValue());
            if (tokens != null) {
                names.add(new Object[]{name.getName(), sheetTab, tokens});
            }
        }
    }

    /** NAME: a defined name and its formula; a built-in name by its code, as the reader reads it. */
    private static void writeName(RandomFile out, Object[] name) throws IOException {
        String text = (String) name[0];
        byte[] tokens = (byte[]) name[2];
        int builtin = -1;
        for (int code = 0; code < 14; code++) {
            if (FontSizeUtils.builtinName(code).equals(text)) {
                builtin = code;
            }
        }
        boolean wide = isWide(text);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        putShort(body, builtin >= 0 ? 0x20 : tokens.length == 0 ? 0x0F : 0); // a hidden function name has no tokens
        body.write(0);                   // no shortcut key
        body.write(builtin < 0 ? text.length() : 1);
        putShort(body, tokens.length);
        putShort(body, 0);
        putShort(body, (Integer) name[1]);
        putInt(body, 0);                 // no menu, description, help or status text
        if (builtin < 0) {
            body.write(wide ? 1 : 0);
            putChars(body, text, wide);
        } else {
            body.write(0);
            body.write(builtin);
        }
        body.write(tokens, 0, tokens.length);
        writeRecord(out, 0x0018, body.toByteArray());
    }

    /** The place of the defined name a formula of sheetTab means (the sheet's own name first, then the book's); -1 if none. */
    private int nameIndex(String text) {
        int found = -1;
        for (int i = 0; i < names.size(); i++) {
            int tab = (Integer) names.get(i)[1];
            if (((String) names.get(i)[0]).equalsIgnoreCase(text) && (tab == sheetTab || tab == 0 && found < 0)) {
                found = i;
            }
        }
        return found;
    }

    private void writeWindow1(RandomFile out, int activeIndex) throws IOException {
        record(out, 0x003D, 18);
        out.writeShortLE(0);
        out.writeShortLE(0);
        out.writeShortLE(0x3FFF);
        out.writeShortLE(0x2000);
        // horizontal and vertical scroll bars, and the sheet tabs unless they are hidden
        out.writeShortLE(tabIndex || embedded ? 0x18 : 0x38);
        out.writeShortLE(activeIndex);
        out.writeShortLE(0);
        out.writeShortLE(1);
        out.writeShortLE(600);
    }

    /** SST: every string of the cells, split over CONTINUE records where it grows too long. */
    private void writeSharedStrings(RandomFile out) throws IOException {
        List<ByteArrayOutputStream> records = new ArrayList<>();
        ByteArrayOutputStream current = new ByteArrayOutputStream();
        putInt(current, stringTotal);
        putInt(current, strings.size());
        records.add(current);
        for (String s : strings) {
            boolean wide = isWide(s);
            if (current.size() + 4 + (wide ? 2 : 1) > MAX_RECORD) {
                current = new ByteArrayOutputStream();
                records.add(current);
            }
            putShort(current, s.length());
            current.write(wide ? 1 : 0);
            int done = 0;
            while (done < s.length()) {
                int room = (MAX_RECORD - current.size()) / (wide ? 2 : 1);
                if (room <= 0) {
                    current = new ByteArrayOutputStream();
                    records.add(current);
                    current.write(wide ? 1 : 0);
                    continue;
                }
                int n = Math.min(room, s.length() - done);
                putChars(current, s.substring(done, done + n), wide);
                done += n;
            }
        }
        for (int i = 0; i < records.size(); i++) {
            writeRecord(out, i == 0 ? 0x00FC : 0x003C, records.get(i).toByteArray());
        }
    }

    // ---------------------------------------------------------------- a worksheet

    private byte[] writeSheet(Worksheet sheet, boolean active, FieldCodeWriter headers, int index) throws IOException {
        RandomFile out = new RandomFile();
        writeBof(out, 0x0010);
        // the page: header and footer, then the margins and the setup (in inches; the page setup's are in points)
        BiffRecordWriter records = new BiffRecordWriter(out, context);
        DoorsUnitUtil page = sheet.getReportInfo();
        records.writeHidden(page.isPrintHeadings());    // PRINTHEADERS
        records.writeVisible(page.isPrintGridlines());  // PRINTGRIDLINES
        // WSBOOL: breaks shown, summaries below and right (the default), and whether the page is fitted to pages
        records.writeSheetBool(0xC1, page.isFitToPage() ? 1 : 0);
        // the manual page breaks, rows (aux 201, 33) and columns (201, 32) as XLSXToSS and the sheet keep them
        Object breaks = sheet.getAuxSheet().getCellObjectForFC(201, 33);
        if (breaks instanceof int[] && ((int[]) breaks).length > 0) {
            records.writeHorizontalPageBreaks((int[]) breaks);
        }
        breaks = sheet.getAuxSheet().getCellObjectForFC(201, 32);
        if (breaks instanceof int[] && ((int[]) breaks).length > 0) {
            records.writeVerticalPageBreaks((int[]) breaks);
        }
        if (headers != null) {
            String header = headers.getBodyText(index);
            if (header.length() > 0) {
                records.writeHeaderFooter(header, true);
            }
            String footer = headers.getFooterText(index);
            if (footer.length() > 0) {
                records.writeHeaderFooter(footer, false);
            }
        }
        records.writeHorizontalCenter(page.getPageHorizontalAlign());
        records.writeVerticalCenter(page.getPageVerticalAlign());
        records.writeLong(Double.doubleToLongBits(page.getLeftMargin() / 72));
        records.writeDoubleSetting(Double.doubleToLongBits(page.getRightMargin() / 72));
        records.writeTopMargin(Double.doubleToLongBits(page.getTopMargin() / 72));
        records.writeBottomMargin(Double.doubleToLongBits(page.getBottomMargin() / 72));
        // SETUP: paper, scale, first page (1 unless the sheet has one), pages wide and tall to fit, portrait unless the page is wider than high,
        // over then down, black and white, comments (at the end or as displayed) and errors, 600 dpi, one copy
        int comments = page.getCommentPrintMode();
        // the first page number HeaderFooterBuilder keeps in the sheet's section (0xFFFF none; 0 a sheet the readers had none for)
        int start = headers != null ? headers.getCellIndex(index) : 0xFFFF;
        boolean usePage = start > 0 && start != 0xFFFF;
        records.writeSetup(usePage ? start : 1, (page.getPageWidth() > page.getPageHeight() ? 0 : 2) | (page.isLeftToRight() ? 1 : 0)
                        | (page.isMonochrome() ? 8 : 0) | (comments != 0 ? 0x20 : 0) | (usePage ? 0x80 : 0),
                (comments == 1 ? 2 : 0) | page.getErrorPrintMode() << 2,
                Double.doubleToLongBits(page.getHeaderMargin() / 72), Double.doubleToLongBits(page.getFooterMargin() / 72),
                600, 600, page.getPaperSize(), Math.max(0, page.getFitPagesWide()), Math.max(0, page.getFitPagesTall()), page.getScale());
        // PROTECT, SCENPROTECT and OBJPROTECT (unless the options let scenarios and objects be edited) and PASSWORD (the key), as SheetRecordLoader reads them
        if (sheet.getAuxSheet().getCellObjectForFC(201, 10) instanceof Long) {
            Object key = sheet.getProtectPass();
            record(out, 0x0012, 2);
            out.writeShortLE(1);
            record(out, 0x00DD, 2);
            out.writeShortLE((sheet.getProtectOption() & 0x4000) == 0 ? 1 : 0);
            record(out, 0x0063, 2);
            out.writeShortLE((sheet.getProtectOption() & 0x2000) == 0 ? 1 : 0);
            if (key instanceof Integer && (Integer) key != -1) {
                record(out, 0x0013, 2);
                out.writeShortLE((Integer) key);
            }
        }
        int charWidth = FontMetricsUtil.charWidth(defaultFontName(), (int) defaultFontSize());
        int defaultHeight = sheet.getGlobalRowHeight();
        int defaultWidth = sheet.getGlobalColumnWidth();
        record(out, 0x0225, 4);          // DEFAULTROWHEIGHT, its rows' heights kept (not fitted) as the readers keep it in (201, 5)
        out.writeShortLE(Integer.valueOf(1).equals(sheet.getAuxSheet().getCellObjectForFC(201, 5)) ? 1 : 0);
        out.writeShortLE(twips(defaultHeight));
        record(out, 0x0055, 2);          // DEFCOLWIDTH, in characters less one as the reader counts
        out.writeShortLE(Math.max(0, Math.round((float) defaultWidth / charWidth) - 1));
        int maxColumn = Math.min(sheet.getMaxColumn(), MAX_COLUMNS);
        int c = 0;
        while (c < maxColumn) {
            int width = sheet.getColumnWidth(c, true); // a hidden column's own width, as the readers keep it
            boolean hidden = sheet.isColumnHide(c);
            int level = level(sheet.getColumnHeader(c));
            if (width == defaultWidth && !hidden && level == 0) {
                c++;
                continue;
            }
            int last = c;
            while (last + 1 < maxColumn && sheet.getColumnWidth(last + 1, true) == width
                    && sheet.isColumnHide(last + 1) == hidden && level(sheet.getColumnHeader(last + 1)) == level
                    && sheet.isColumnManualModify(last + 1) == sheet.isColumnManualModify(c)) {
                last++;
            }
            record(out, 0x007D, 12);     // COLINFO
            out.writeShortLE(c);
            out.writeShortLE(last);
            out.writeShortLE(Math.min(0xFFFF, Math.max(0, Math.round(width * 256f / charWidth))));
            out.writeShortLE(STYLE_XFS);
            out.writeShortLE((hidden ? 1 : 0) | (sheet.isColumnManualModify(c) ? 2 : 0) | level << 8); // the outline level in bits 8-10, as SheetRecordLoader reads it
            out.writeShortLE(0);
            c = last + 1;
        }
        // the cells, row by row, with the used range for DIMENSIONS
        int maxRow = Math.min(sheet.getMaxRow(), MAX_ROWS);
        int maxDataColumn = Math.min(sheet.getMaxDataColumn(), MAX_COLUMNS);
        int firstRow = -1;
        int lastRow = -1;
        int firstCol = MAX_COLUMNS;
        int lastCol = -1;
        RandomFile rows = new RandomFile();
        RandomFile cells = new RandomFile();
        for (int r = 0; r < maxRow; r++) {
            boolean hidden = sheet.isRowHide(r);
            int rowFirst = -1;
            int rowLast = -1;
            if (sheet.getRowEnd(r) > 0) {
                for (c = 0; c < maxDataColumn; c++) {
                    CellModel cell = sheet.getCell(r, c);
                    if (cell != null && writeCell(cells, sheet, r, c, cell)) {
                        if (rowFirst < 0) {
                            rowFirst = c;
                        }
                        rowLast = c;
                    }
                }
            }
            int height = sheet.getRowHeight(r, true);
            int level = level(sheet.getRowHeader(r));
            if (rowFirst < 0 && !hidden && height == defaultHeight && level == 0) {
                continue;
            }
            if (rowFirst >= 0) {
                firstRow = firstRow < 0 ? r : firstRow;
                lastRow = r;
                firstCol = Math.min(firstCol, rowFirst);
                lastCol = Math.max(lastCol, rowLast);
            }
            record(rows, 0x0208, 16);    // ROW
            rows.writeShortLE(r);
            rows.writeShortLE(Math.max(rowFirst, 0));
            rows.writeShortLE(rowLast + 1);
            rows.writeShortLE(twips(height));
            rows.writeIntLE(0);
            rows.writeShortLE(0x0100 | (height != defaultHeight && sheet.isRowManualModify(r) ? 0x40 : 0) | (hidden ? 0x20 : 0) | level); // level: bits 0-2
            rows.writeShortLE(STYLE_XFS);
        }
        record(out, 0x0200, 14);         // DIMENSIONS
        out.writeIntLE(firstRow < 0 ? 0 : firstRow);
        out.writeIntLE(lastRow + 1);
        out.writeShortLE(firstRow < 0 ? 0 : firstCol);
        out.writeShortLE(lastCol + 1);
        out.writeShortLE(0);
        out.write(rows.getData());
        out.write(cells.getData());
        writeDrawing(out, sheet);
        // frozen panes (the view's split types 12, 8 and 4: both, columns, rows) as WINDOW2's flag and PANE, split ones as PANE
        Object view = sheet.getSheetViewModel(0);
        int freeze = view instanceof SheetView ? ((SheetView) view).getSplitFreezeType() : 0;
        boolean frozen = freeze == 12 || freeze == 8 || freeze == 4;
        writeWindow2(out, active, frozen, view, sheet.getRightToLeftForTable());
        // SCL: the zoom (the view's scale, in points to a pixel) as a fraction of 100, as SheetRecordUtil.readZoom reads it
        int zoom = view instanceof SheetView ? Math.round(((SheetView) view).getZoomPercent() / Units.PIXELS_PER_POINT * 100) : 100;
        if (zoom != 100 && zoom >= 10 && zoom <= 400) {
            record(out, 0x00A0, 4);
            out.writeShortLE(zoom);
            out.writeShortLE(100);
        }
        int pane = 3;
        if (freeze > 0) { // a split (3, 2, 1) in whole points at the zoom written in twips, the far panes' top row and left column
            SheetView shown = (SheetView) view;
            int x = frozen ? shown.getSplitX() : Math.round(shown.getSplitX() / Units.scale / Units.scale) * 20;
            int y = frozen ? shown.getSplitY() : Math.round(shown.getSplitY() / Units.scale / Units.scale) * 20;
            pane = x > 0 && y > 0 ? 0 : y > 0 ? 2 : 1;
            records.writePane(x, y, frozen ? y : Math.max(0, shown.getPaneStartRow(2)), frozen ? x : Math.max(0, shown.getPaneColumnCount(1)), (byte) pane);
        }
        // SELECTION: the active cell, in the active pane, as CellRecordReader.readRangeList reads it
        records.writeSelection(sheet.getActiveRow(), sheet.getActiveColumn(), pane, null);
        record(out, 0x0099, 2);          // STANDARDWIDTH: the default width in 1/256 of a character, as COLINFO's
        out.writeShortLE(Math.min(0xFFFF, Math.round(defaultWidth * 256f / charWidth)));
        writeMergedCells(out, sheet.getMergeVector());
        if (sheet.getTabColor() != null) { // SHEETEXT: the tab colour as a palette index, as SheetLoader reads it
            records.writeSheetExtension(toPaletteIndex(sheet.getTabColor().getRGB()));
        }
        record(out, 0x000A, 0);
        return out.getData();
    }

    /**
     * The sheet's objects as the shape writer writes a sheet (mode 1): the drawing (DgContainer) in
     * MSODRAWING records, split after each shape's container where its OBJ record (a chart's substream after it) goes,
     * which the writer puts in a stream of its own and notes by the drawing's length (cache: {position, length}); then
     * the comments' NOTE records.
     */
    private void writeDrawing(RandomFile out, Worksheet sheet) throws IOException {
        ShapeObject[] all = sheet.getShapeModel() == null ? null : sheet.getShapeModel().getAllObjects(false);
        List<ShapeObject> top = new ArrayList<>();
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i] != null && all[i].getParentObject() == null) {
                top.add(all[i]);
            }
        }
        if (top.isEmpty()) {
            return;
        }
        RandomFile drawing = new RandomFile();
        RandomFile objects = new RandomFile();
        IntObjectMap cache = new IntObjectMap();
        ShapeRecordWriter writer = new ShapeRecordWriter((byte) 1, shapes);
        writer.setup(sheet, objects, cache, null, null, false);
        writer.setAttrSource(this);
        FcShapeLayout.writeRecordHeader(0xF002, 0x0F, 0, drawing);
        writer.writeAll(top.toArray(new ShapeObject[0]), false, drawing);
        drawing.writeRange(4, drawing.getMark() - 8 + writer.getTextBoxes());
        shapes.beginSlide();
        int[] ends = cache.keys();
        Arrays.sort(ends);
        int from = 0;
        for (int end : ends) {
            writeContinued(out, 0x00EC, drawing.getData(), from, end);
            int[] object = (int[]) cache.get(end);
            out.write(objects.getData(), object[0], object[1]);
            from = end;
        }
        writeContinued(out, 0x00EC, drawing.getData(), from, drawing.getLength());
        // NOTE: each comment's cell, shown or not, its OBJ id (the writer keeps the comments and their ids) and its
        // author, the book's as the note writer names it (VmlShapeWriter: DoorsInfoAccessor.getVersion)
        Vector<ShapeObject> notes = writer.getGroupedObjects();
        String author = book.getParent() == null ? null : DoorsInfoAccessor.getVersion(book.getParent());
        ByteArrayOutputStream name = new ByteArrayOutputStream();
        putString(name, author == null ? "" : author, true);
        for (int i = 0; notes != null && i < notes.size(); i++) {
            record(out, 0x001C, 8 + name.size() + 1);
            out.writeShortLE(notes.get(i).getCommentRow());
            out.writeShortLE(notes.get(i).getCommentColumn());
            out.writeShortLE(notes.get(i).getCommentVisible() == 1 ? 2 : 0);
            out.writeShortLE(writer.getIdTracker().get(i));
            out.write(name.toByteArray());
            out.writeByte(0);
        }
    }

    /** Bytes from..to as a record of the id and CONTINUE records, at most MAX_RECORD each. */
    private static void writeContinued(RandomFile out, int id, byte[] data, int from, int to) throws IOException {
        for (int start = from; start < to; start += MAX_RECORD) {
            int n = Math.min(MAX_RECORD, to - start);
            record(out, start == from ? id : 0x003C, n);
            out.write(data, start, n);
        }
    }

    /** A height in pixels as twentieths of a point, the inverse of the reader's. */
    private static int twips(int pixels) {
        return Math.max(0, Math.min(0x7FFF, Math.round(pixels * 20f / emo.commonkit.Units.PIXEL_SCALE)));
    }

    /** A cell's record; false when it has no value and no attribute of its own. */
    private boolean writeCell(RandomFile out, Worksheet sheet, int row, int col, CellModel cell) throws IOException {
        Object value = cell.getCellValue();
        int attrIndex = cell.getAttrIndex();
        int xf = attrIndex < 0 ? STYLE_XFS : xfIndex(attrIndex);
        if (value instanceof emo.ss1.data.Formula) {
            emo.ss1.data.Formula formula = (emo.ss1.data.Formula) value;
            value = formula.getValue();
            if (value instanceof ComposeElement) {
                value = ((ComposeElement) value).getText();
            }
            String text = sheet.revert(formula, row, col);
            BasicRange array = formula.getFormulaType() == 2 && text.startsWith("{=") ? arrayRange(sheet, row, col) : null;
            byte[] tokens = encodeFormula(array != null ? text.substring(1, text.length() - 1) : text);
            if (tokens != null && array != null) {
                // an array formula (reverted as {=..}): each cell of its range points (PtgExp) at the first cell, whose
                // ARRAY record holds the tokens, as SheetRecordLoader reads them
                int first = array.getStartRow();
                int firstCol = array.getStartColumn();
                writeFormula(out, row, col, xf, value, new byte[]{1, (byte) first, (byte) (first >> 8), (byte) firstCol, (byte) (firstCol >> 8)});
                if (row == first && col == firstCol) {
                    record(out, 0x0221, 14 + tokens.length);
                    out.writeShortLE(first);
                    out.writeShortLE(array.getEndRow());
                    out.writeByte(firstCol);
                    out.writeByte(array.getEndColumn());
                    out.writeShortLE(0);
                    out.writeIntLE(0);
                    out.writeShortLE(tokens.length);
                    out.write(tokens);
                }
                return true;
            }
            if (tokens != null) {
                writeFormula(out, row, col, xf, value, tokens);
                return true;
            }
            // a formula the encoder cannot write keeps its last result as the cell's value
        }
        if (value instanceof ComposeElement) {
            // the text without its last paragraph mark, as the sheet's layout takes it (SheetLayoutUtil)
            value = ((ComposeElement) value).getText();
            if (((String) value).endsWith("\r")) {
                value = ((String) value).substring(0, ((String) value).length() - 1);
            }
        }
        if (value instanceof Boolean || value instanceof FormulaCommonError) {
            record(out, 0x0205, 8);      // BOOLERR
            out.writeShortLE(row);
            out.writeShortLE(col);
            out.writeShortLE(xf);
            if (value instanceof Boolean) {
                out.writeByte((Boolean) value ? 1 : 0);
                out.writeByte(0);
            } else {
                out.writeByte(errorCode(value.toString()));
                out.writeByte(1);
            }
        } else if (value instanceof Number) {
            record(out, 0x0203, 14);     // NUMBER
            out.writeShortLE(row);
            out.writeShortLE(col);
            out.writeShortLE(xf);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value != null && value.toString().length() > 0) {
            record(out, 0x00FD, 10);     // LABELSST
            out.writeShortLE(row);
            out.writeShortLE(col);
            out.writeShortLE(xf);
            out.writeIntLE(stringIndex(value.toString()));
        } else if (attrIndex >= 0) {
            record(out, 0x0201, 6);      // BLANK
            out.writeShortLE(row);
            out.writeShortLE(col);
            out.writeShortLE(xf);
        } else {
            return false;
        }
        return true;
    }

    /**
     * FORMULA: the tokens with the last result (a STRING record follows a text result); the
     * formula is marked to be calculated again when the file is opened.
     */
    private void writeFormula(RandomFile out, int row, int col, int xf, Object value, byte[] tokens) throws IOException {
        record(out, 0x0006, 22 + tokens.length);
        out.writeShortLE(row);
        out.writeShortLE(col);
        out.writeShortLE(xf);
        String text = null;
        if (value instanceof Number) {
            out.writeDouble(((Number) value).doubleValue());
        } else {
            int kind;
            int data = 0;
            if (value instanceof Boolean) {
                kind = 1;
                data = (Boolean) value ? 1 : 0;
            } else if (value instanceof FormulaCommonError) {
                kind = 2;
                data = errorCode(value.toString());
            } else if (value == null || value.toString().length() == 0) {
                kind = 3;
            } else {
                kind = 0;
                text = value.toString();
            }
            out.writeByte(kind);
            out.writeByte(0);
            out.writeByte(data);
            out.writeByte(0);
            out.writeShortLE(0);
            out.writeShortLE(0xFFFF);
        }
        out.writeShortLE(0x0002);
        out.writeIntLE(0);
        out.writeShortLE(tokens.length);
        out.write(tokens);
        if (text != null) {
            int max = (MAX_RECORD - 3) / (isWide(text) ? 2 : 1);
            if (text.length() > max) {
                text = text.substring(0, max);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            putString(body, text, true);
            writeRecord(out, 0x0207, body.toByteArray());
        }
    }

    /** The BIFF8 tokens of a formula's text, null when it holds what the encoder cannot write. */
    private byte[] encodeFormula(String text) {
        if (text == null) {
            return null;
        }
        String f = text.trim();
        if (f.startsWith("=")) {
            f = f.substring(1);
        }
        try {
            FormulaEncoder encoder = new FormulaEncoder(f);
            encoder.parseComparison();
            while (encoder.take(",")) { // a union (print titles of columns and rows): ptgUnion
                encoder.parseComparison();
                encoder.out.write(0x10);
            }
            encoder.skipSpaces();
            if (encoder.pos != f.length() || encoder.out.size() == 0) {
                return null;
            }
            return encoder.out.toByteArray();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Formula text to BIFF8 tokens in reverse Polish order (recursive descent by Excel's operator
     * precedence): numbers, strings, logicals, errors, cell and area references (with a sheet:
     * through the EXTERNSHEET entry of that sheet or span of sheets), the operators, parentheses, the
     * built-in functions of the reader's table (others as _xlfn. names), the book's defined names.
     * Anything else throws.
     */
    private final class FormulaEncoder {
        private final String f;
        private int pos;
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        FormulaEncoder(String f) {
            this.f = f;
        }

        void skipSpaces() {
            while (pos < f.length() && f.charAt(pos) == ' ') {
                pos++;
            }
        }

        private boolean take(String s) {
            skipSpaces();
            if (f.startsWith(s, pos)) {
                pos += s.length();
                return true;
            }
            return false;
        }

        void parseComparison() {
            parseConcat();
            while (true) {
                int op;
                if (take("<=")) {
                    op = 0x0A;
                } else if (take(">=")) {
                    op = 0x0C;
                } else if (take("<>")) {
                    op = 0x0E;
                } else if (take("<")) {
                    op = 0x09;
                } else if (take(">")) {
                    op = 0x0D;
                } else if (take("=")) {
                    op = 0x0B;
                } else {
                    return;
                }
                parseConcat();
                out.write(op);
            }
        }

        private void parseConcat() {
            parseAdditive();
            while (take("&")) {
                parseAdditive();
                out.write(0x08);
            }
        }

        private void parseAdditive() {
            parseMultiplicative();
            while (true) {
                if (take("+")) {
                    parseMultiplicative();
                    out.write(0x03);
                } else if (take("-")) {
                    parseMultiplicative();
                    out.write(0x04);
                } else {
                    return;
                }
            }
        }

        private void parseMultiplicative() {
            parsePower();
            while (true) {
                if (take("*")) {
                    parsePower();
                    out.write(0x05);
                } else if (take("/")) {
                    parsePower();
                    out.write(0x06);
                } else {
                    return;
                }
            }
        }

        private void parsePower() {
            parseUnary();
            while (take("^")) {
                parseUnary();
                out.write(0x07);
            }
        }

        private void parseUnary() {
            if (take("-")) {
                parseUnary();
                out.write(0x13);
            } else if (take("+")) {
                parseUnary();
                out.write(0x12);
            } else {
                parsePrimary();
                while (take("%")) {
                    out.write(0x14);
                }
            }
        }

        private void parsePrimary() {
            skipSpaces();
            if (pos >= f.length()) {
                throw new IllegalArgumentException(f);
            }
            char c = f.charAt(pos);
            if (c == '(') {
                pos++;
                parseComparison();
                expect(')');
                out.write(0x15);
            } else if (c == '"') {
                parseString();
            } else if (c == '#') {
                parseError();
            } else if (Character.isDigit(c) || c == '.') {
                if (!parseReference()) {
                    parseNumber();
                }
            } else if (!parseReference()) {
                parseName();
            }
        }

        private void expect(char c) {
            skipSpaces();
            if (pos >= f.length() || f.charAt(pos) != c) {
                throw new IllegalArgumentException(f);
            }
            pos++;
        }

        private void parseNumber() {
            int start = pos;
            while (pos < f.length() && (Character.isDigit(f.charAt(pos)) || f.charAt(pos) == '.')) {
                pos++;
            }
            if (pos < f.length() && (f.charAt(pos) == 'E' || f.charAt(pos) == 'e')) {
                pos++;
                if (pos < f.length() && (f.charAt(pos) == '+' || f.charAt(pos) == '-')) {
                    pos++;
                }
                while (pos < f.length() && Character.isDigit(f.charAt(pos))) {
                    pos++;
                }
            }
            double d = Double.parseDouble(f.substring(start, pos));
            if (d == Math.rint(d) && d >= 0 && d <= 0xFFFF) {
                out.write(0x1E);
                putShort(out, (int) d);
            } else {
                out.write(0x1F);
                long bits = Double.doubleToLongBits(d);
                putInt(out, (int) bits);
                putInt(out, (int) (bits >>> 32));
            }
        }

        private void parseString() {
            StringBuilder b = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= f.length()) {
                    throw new IllegalArgumentException(f);
                }
                char c = f.charAt(pos++);
                if (c == '"') {
                    if (pos < f.length() && f.charAt(pos) == '"') {
                        b.append('"');
                        pos++;
                        continue;
                    }
                    break;
                }
                b.append(c);
            }
            if (b.length() > 255) {
                throw new IllegalArgumentException(f);
            }
            out.write(0x17);
            putString(out, b.toString(), false);
        }

        private void parseError() {
            for (int i = 0; i < ERROR_NAMES.length; i++) {
                if (f.regionMatches(true, pos, ERROR_NAMES[i], 0, ERROR_NAMES[i].length())) {
                    pos += ERROR_NAMES[i].length();
                    out.write(0x1C);
                    out.write(ERROR_CODES[i]);
                    return;
                }
            }
            throw new IllegalArgumentException(f);
        }

        /** A function call, TRUE or FALSE, or a defined name. */
        private void parseName() {
            int start = pos;
            while (pos < f.length() && (Character.isLetterOrDigit(f.charAt(pos)) || f.charAt(pos) == '.'
                    || f.charAt(pos) == '_')) {
                pos++;
            }
            String name = f.substring(start, pos).toUpperCase();
            if (name.length() == 0) {
                throw new IllegalArgumentException(f);
            }
            skipSpaces();
            if (pos < f.length() && f.charAt(pos) == '(') {
                pos++;
                int index = -1;
                for (int i = 0; i < CellValueCodec.FUNCTIONS.length; i++) {
                    if (name.equals(CellValueCodec.FUNCTIONS[i])) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    // a function the table lacks (IFERROR): a call of the hidden function name _xlfn.NAME, its
                    // ptgName first, then ptgFuncVar 255 (the reader's call of a name)
                    if (nameIndex("_xlfn." + name) < 0) {
                        names.add(new Object[]{"_xlfn." + name, 0, new byte[0]});
                    }
                    out.write(0x23);
                    putShort(out, nameIndex("_xlfn." + name) + 1);
                    putShort(out, 0);
                }
                int args = 0;
                skipSpaces();
                if (pos < f.length() && f.charAt(pos) == ')') {
                    pos++;
                } else {
                    while (true) {
                        skipSpaces();
                        if (pos < f.length() && (f.charAt(pos) == ',' || f.charAt(pos) == ')')) {
                            out.write(0x16);
                        } else {
                            parseComparison();
                        }
                        args++;
                        if (take(",")) {
                            continue;
                        }
                        expect(')');
                        break;
                    }
                }
                if (index < 0) {
                    out.write(0x42);
                    out.write(args + 1);
                    putShort(out, 255);
                } else if (CellValueCodec.FIXED_ARGS[index] >= 0) {
                    if (CellValueCodec.FIXED_ARGS[index] != args) {
                        throw new IllegalArgumentException(name);
                    }
                    out.write(0x41);
                    putShort(out, index);
                } else {
                    out.write(0x42);
                    out.write(args);
                    putShort(out, index);
                }
            } else if (name.equals("TRUE") || name.equals("FALSE")) {
                out.write(0x1D);
                out.write(name.equals("TRUE") ? 1 : 0);
            } else if (nameIndex(name) >= 0) {
                out.write(0x23);
                putShort(out, nameIndex(name) + 1);
                putShort(out, 0);
            } else {
                throw new IllegalArgumentException(name);
            }
        }

        /**
         * A cell, area, whole-column or whole-row reference at pos, with an optional sheet; false
         * (pos unchanged) when there is none.
         */
        private boolean parseReference() {
            int start = pos;
            int ixti = -1;
            String sheetName = null;
            if (f.charAt(pos) == '\'') {
                StringBuilder b = new StringBuilder();
                int p = pos + 1;
                while (p < f.length()) {
                    char c = f.charAt(p++);
                    if (c == '\'') {
                        if (p < f.length() && f.charAt(p) == '\'') {
                            b.append('\'');
                            p++;
                            continue;
                        }
                        break;
                    }
                    b.append(c);
                }
                if (p < f.length() && f.charAt(p) == '!') {
                    sheetName = b.toString();
                    pos = p + 1;
                } else {
                    return false;
                }
            } else {
                int bang = pos;
                while (bang < f.length() && (Character.isLetterOrDigit(f.charAt(bang)) || f.charAt(bang) == '_'
                        || f.charAt(bang) == '.')) {
                    bang++;
                }
                if (bang < f.length() && bang > pos && f.charAt(bang) == '!') {
                    sheetName = f.substring(pos, bang);
                    pos = bang + 1;
                }
            }
            if (sheetName != null) {
                ixti = getSheetIndex(sheetName);
                if (ixti < 0 && sheetName.indexOf(':') > 0) {
                    ixti = spanIndex(getSheetIndex(sheetName.substring(0, sheetName.indexOf(':'))),
                            getSheetIndex(sheetName.substring(sheetName.indexOf(':') + 1)));
                }
                if (ixti < 0) {
                    throw new IllegalArgumentException(sheetName);
                }
            }
            int[] first = readCellPart();
            if (first == null) {
                pos = start;
                if (sheetName != null) {
                    throw new IllegalArgumentException(f);
                }
                return false;
            }
            int[] second = null;
            if (pos < f.length() && f.charAt(pos) == ':') {
                int colon = pos;
                pos++;
                second = readCellPart();
                if (second == null) {
                    pos = colon;
                }
            }
            // a whole column (A:A) or row (1:1) needs both ends of one kind
            boolean columns = first[0] < 0;
            boolean rows = first[2] < 0;
            if (columns || rows) {
                if (second == null || (second[0] < 0) != columns || (second[2] < 0) != rows) {
                    pos = start;
                    if (sheetName != null) {
                        throw new IllegalArgumentException(f);
                    }
                    return false;
                }
            }
            if (pos < f.length() && (Character.isLetterOrDigit(f.charAt(pos)) || f.charAt(pos) == '(')) {
                pos = start;
                if (sheetName != null) {
                    throw new IllegalArgumentException(f);
                }
                return false;
            }
            if (second == null) {
                out.write(ixti < 0 ? 0x24 : 0x3A);
                if (ixti >= 0) {
                    putShort(out, ixti);
                }
                putShort(out, first[0]);
                putShort(out, columnField(first));
            } else {
                if (columns) {
                    first[0] = 0;
                    second[0] = MAX_ROWS - 1;
                    first[1] = second[1] = 0;
                }
                if (rows) {
                    first[2] = 0;
                    second[2] = MAX_COLUMNS - 1;
                    first[3] = second[3] = 0;
                }
                out.write(ixti < 0 ? 0x25 : 0x3B);
                if (ixti >= 0) {
                    putShort(out, ixti);
                }
                putShort(out, Math.min(first[0], second[0]));
                putShort(out, Math.max(first[0], second[0]));
                putShort(out, columnField(first[2] <= second[2] ? first : second));
                putShort(out, columnField(first[2] <= second[2] ? second : first));
            }
            return true;
        }

        /** The column with the row (bit 15) and column (bit 14) relative flags. */
        private int columnField(int[] part) {
            return (part[2] & 0x3FFF) | (part[1] == 0 ? 0x8000 : 0) | (part[3] == 0 ? 0x4000 : 0);
        }

        /**
         * [$]column[$]row, [$]column or [$]row at pos: {row, row absolute, column, column
         * absolute}, -1 for the part that is absent; null when there is none.
         */
        private int[] readCellPart() {
            int p = pos;
            int colAbs = 0;
            if (p < f.length() && f.charAt(p) == '$') {
                colAbs = 1;
                p++;
            }
            int col = 0;
            int letters = 0;
            while (p < f.length() && letters < 3 && Character.isLetter(f.charAt(p)) && f.charAt(p) < 128) {
                col = col * 26 + (Character.toUpperCase(f.charAt(p)) - 'A' + 1);
                letters++;
                p++;
            }
            int rowAbs = 0;
            int q = p;
            if (q < f.length() && f.charAt(q) == '$') {
                rowAbs = 1;
                q++;
            }
            int row = 0;
            int digits = 0;
            while (q < f.length() && Character.isDigit(f.charAt(q)) && digits < 6) {
                row = row * 10 + (f.charAt(q) - '0');
                digits++;
                q++;
            }
            if (letters == 0 && digits == 0) {
                return null;
            }
            if (letters > 0 && col > MAX_COLUMNS) {
                return null;
            }
            if (digits > 0 && (row < 1 || row > MAX_ROWS)) {
                return null;
            }
            if (letters == 0 && colAbs == 1 && rowAbs == 0) {
                // "$1": the dollar belonged to the row
                rowAbs = 1;
            }
            pos = digits > 0 ? q : p;
            return new int[]{digits > 0 ? row - 1 : -1, rowAbs, letters > 0 ? col - 1 : -1, colAbs};
        }
    }

    private void writeWindow2(RandomFile out, boolean active, boolean frozen, Object view, boolean rightToLeft) throws IOException {
        record(out, 0x023E, 18);
        // gridlines and headers unless the view hides them, zeros, automatic grid colour, right to left, outline symbols;
        // the active sheet selected; frozen panes (without a split)
        boolean grid = !(view instanceof SheetView) || ((SheetView) view).hasGridline();
        boolean headers = !(view instanceof SheetView) || ((SheetView) view).hasHeader();
        out.writeShortLE(0x00B0 | (grid ? 2 : 0) | (headers ? 4 : 0) | (rightToLeft ? 0x40 : 0) | (active ? 0x0600 : 0) | (frozen ? 0x0108 : 0));
        out.writeShortLE(0);
        out.writeShortLE(0);
        out.writeShortLE(64);
        out.writeShortLE(0);
        out.writeShortLE(0);
        out.writeShortLE(0);
        out.writeIntLE(0);
    }

    /** The range of the sheet's array formula that holds the cell, null when none does. */
    private static BasicRange arrayRange(Worksheet sheet, int row, int col) {
        for (BasicRange range : emo.ss.model.ArrayFormula.getRanges(sheet)) {
            if (range != null && range.contains(row, col)) {
                return range;
            }
        }
        return null;
    }

    /** The outline level of a row's or column's format, 0 without one. */
    private static int level(emo.interfaces.ss.RowColumnFormat format) {
        return format == null ? 0 : Math.min(7, format.getGroupLevel());
    }

    private void writeMergedCells(RandomFile out, Vector<BasicRange> ranges) throws IOException {
        if (ranges == null || ranges.isEmpty()) {
            return;
        }
        List<BasicRange> list = new ArrayList<>();
        for (BasicRange range : ranges) {
            if (range != null && range.getStartRow() >= 0 && range.getStartRow() < MAX_ROWS
                    && range.getStartColumn() >= 0 && range.getStartColumn() < MAX_COLUMNS) {
                list.add(range);
            }
        }
        for (int start = 0; start < list.size(); start += 1026) {
            int n = Math.min(1026, list.size() - start);
            record(out, 0x00E5, 2 + 8 * n);
            out.writeShortLE(n);
            for (int i = start; i < start + n; i++) {
                BasicRange range = list.get(i);
                out.writeShortLE(range.getStartRow());
                out.writeShortLE(Math.min(range.getEndRow(), MAX_ROWS - 1));
                out.writeShortLE(range.getStartColumn());
                out.writeShortLE(Math.min(range.getEndColumn(), MAX_COLUMNS - 1));
            }
        }
    }

    // ---------------------------------------------------------------- tables

    private int stringIndex(String s) {
        stringTotal++;
        Integer index = stringIndexes.get(s);
        if (index == null) {
            index = strings.size();
            strings.add(s);
            stringIndexes.put(s, index);
        }
        return index;
    }

    /** The XF index of a model cell attribute index. */
    private int xfIndex(int attrIndex) {
        Integer xf = attrXfs.get(attrIndex);
        if (xf != null) {
            return xf;
        }
        byte[] record = cellXf(getCellAttr(attrIndex));
        String key = new String(record, java.nio.charset.StandardCharsets.ISO_8859_1);
        xf = xfIndexes.get(key);
        if (xf == null) {
            xf = STYLE_XFS + 1 + xfs.size();
            xfs.add(record);
            xfIndexes.put(key, xf);
        }
        attrXfs.put(attrIndex, xf);
        return xf;
    }

    /** The XF record of a cell attribute, the inverse of what the reader makes of one. */
    private byte[] cellXf(DCellAttr a) {
        String name = fontName(a);
        int underline = a.hasUType ? (a.underLineType == 3 ? 2 : a.underLineType > 0 ? 1 : 0) : 0;
        int font = fontIndex(name == null ? defaultFontName() : name, a.hasSize ? a.size : defaultFontSize(),
                a.isBold, a.isItalic, underline, a.hasDelLine && a.delLineType > 0,
                a.hasSupSub ? a.supSub : 0,
                a.hasFGround && a.fontColor != null ? toPaletteIndex(a.fontColor.getRGB()) : 0x7FFF, 0);
        int format = a.hasNumber ? addNumberFormat(a.numberFormat, a.numberIndex) : 0;
        int protection = (a.hasLocked && !a.isLocked ? 0 : 1) | (a.hasHidden && a.isHidden ? 2 : 0)
                | (a.setApostrophe && a.isApostrophe ? 8 : 0);
        int align = (a.hasHorAlign ? a.horAlign & 7 : 0) | (a.setWrap && a.isWrap ? 8 : 0)
                | ((a.hasVerAlign ? Math.min(a.verAlign, 4) : 2) << 4);
        int rotation = 0;
        if (a.setOrientation && a.orientation) {
            rotation = 255;
        } else if (a.hasDegree && a.degree > 0 && a.degree <= 90) {
            rotation = a.degree;
        } else if (a.hasDegree && a.degree < 0 && a.degree >= -90) {
            rotation = 90 - a.degree;
        }
        int indent = (a.hasLeftIndent ? Math.min(a.leftIndent, 15) : 0) | (a.setFit && a.isFit ? 0x10 : 0);
        int left = a.hasLeftB ? FontSizeUtils.borderCode(a.lbType, a.lbWidth) : 0;
        int right = a.hasRightB ? FontSizeUtils.borderCode(a.rbType, a.rbWidth) : 0;
        int top = a.hasTopB ? FontSizeUtils.borderCode(a.tbType, a.tbWidth) : 0;
        int bottom = a.hasBottomB ? FontSizeUtils.borderCode(a.bbType, a.bbWidth) : 0;
        int border1 = left | (right << 4) | (top << 8) | (bottom << 12)
                | (lineColor(left, a.lbColor) << 16) | (lineColor(right, a.rbColor) << 23);
        int border2 = lineColor(top, a.tbColor) | (lineColor(bottom, a.bbColor) << 7);
        // the diagonals down (left top) and up (right top): one style and colour, the up line's when both, as SSToXLSX
        boolean up = a.hasRTopB && a.rtbType >= 0;
        boolean down = a.hasLTopB && a.ltbType >= 0;
        int diagonal = up ? FontSizeUtils.borderCode(a.rtbType, a.rtbWidth) : down ? FontSizeUtils.borderCode(a.ltbType, a.ltbWidth) : 0;
        border1 |= (down ? 1 << 30 : 0) | (up ? 1 << 31 : 0);
        border2 |= (lineColor(diagonal, up ? a.rtbColor : a.ltbColor) << 14) | (diagonal << 21);
        int colors = 0x40 | (0x41 << 7);
        if (a.hasFillEffect && a.fillIndex >= 0 && sharedLib != null) {
            int pattern = FontSizeUtils.toWorkbookPattern(FillPaintKit.getPatternType(sharedLib, CELL_FILL_ROW, a.fillIndex));
            if (pattern > 1 && pattern <= 18) {
                Color fore = FillPaintKit.getPatternForeColor(sharedLib, CELL_FILL_ROW, a.fillIndex);
                Color back = FillPaintKit.getPatternBackColor(sharedLib, CELL_FILL_ROW, a.fillIndex);
                border2 |= pattern << 26;
                colors = (fore == null ? 0x40 : toPaletteIndex(fore.getRGB()))
                        | ((back == null ? 0x41 : toPaletteIndex(back.getRGB())) << 7);
            } else {
                Color fill = FillPaintKit.getFillColor(sharedLib, CELL_FILL_ROW, a.fillIndex);
                if (fill != null) {
                    border2 |= 1 << 26;
                    colors = toPaletteIndex(fill.getRGB()) | (0x41 << 7);
                }
            }
        }
        return xfRecord(font, format, protection, align, rotation, indent, 0xFC, border1, border2, colors);
    }

    private int lineColor(int style, Color color) {
        if (style == 0) {
            return 0;
        }
        return color == null ? 64 : toPaletteIndex(color.getRGB());
    }

    private int fontIndex(String name, float size, boolean bold, boolean italic, int underline,
                          boolean strike, int script, int color, int mode) {
        if (name == null || name.length() == 0) {
            name = defaultFontName();
        }
        String key = name + '|' + size + '|' + bold + '|' + italic + '|' + underline + '|' + strike
                + '|' + script + '|' + color + '|' + mode;
        Integer index = fontIndexes.get(key);
        if (index == null) {
            // indexes 0 to 3 are the default font, 4 is never used
            index = fonts.size() + 5;
            fonts.add(fontRecord(name, size, bold, italic, underline, strike, script, color));
            fontIndexes.put(key, index);
        }
        return index;
    }

    /** The book's default font (its Normal style, as SSToXLSX.initStyles writes it), else the app's. */
    private String defaultFontName() {
        DCellAttr def = book == null ? null : book.getDefAttr();
        String name = def == null ? null : fontName(def);
        name = name == null || name.length() == 0 ? FontDefaults.getFontName() : name;
        return name == null || name.length() == 0 ? "Arial" : name;
    }

    /** The attribute's own font name: its Latin name, else its Asian one. */
    private static String fontName(DCellAttr a) {
        return a.hasEnName && a.enname != null ? a.enname : a.hasAsiaName ? a.asianame : null;
    }

    private float defaultFontSize() {
        DCellAttr def = book == null ? null : book.getDefAttr();
        return def != null && def.hasSize && def.size > 0 ? def.size : FontDefaults.getFontSize();
    }

    private static byte[] fontRecord(String name, float size, boolean bold, boolean italic, int underline,
                                     boolean strike, int script, int color) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        putShort(body, Math.round(size * 20));
        putShort(body, (italic ? 2 : 0) | (strike ? 8 : 0));
        putShort(body, color);
        putShort(body, bold ? 700 : 400);
        putShort(body, script);
        body.write(underline);
        body.write(0);                    // family
        body.write(1);                    // character set: default
        body.write(0);
        putString(body, name.length() > 255 ? name.substring(0, 255) : name, false);
        return body.toByteArray();
    }

    private static byte[] xfRecord(int font, int format, int type, int align, int rotation, int indent,
                                   int usedFlags, int border1, int border2, int colors) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        putShort(body, font);
        putShort(body, format);
        putShort(body, type);
        body.write(align);
        body.write(rotation);
        body.write(indent);
        body.write(usedFlags);
        putInt(body, border1);
        putInt(body, border2);
        putShort(body, colors);
        return body.toByteArray();
    }

    private static int errorCode(String name) {
        for (int i = 0; i < ERROR_NAMES.length; i++) {
            if (ERROR_NAMES[i].equalsIgnoreCase(name)) {
                return ERROR_CODES[i];
            }
        }
        return 0x2A;
    }

    // ---------------------------------------------------------------- records

    private static void writeBof(RandomFile out, int type) throws IOException {
        record(out, 0x0809, 16);
        out.writeShortLE(0x0600);
        out.writeShortLE(type);
        out.writeShortLE(0x0DBB);
        out.writeShortLE(0x07CC);
        out.writeIntLE(0);
        out.writeIntLE(6);
    }

    private static void record(RandomAccessStream out, int id, int size) throws IOException {
        out.writeShortLE(id);
        out.writeShortLE(size);
    }

    private static void writeRecord(RandomAccessStream out, int id, byte[] body) throws IOException {
        record(out, id, body.length);
        out.write(body);
    }

    private static void patchInt(RandomFile out, int position, int value) {
        int here = out.getPosition();
        out.seek(position);
        out.writeIntLE(value);
        out.seek(here);
    }

    private static boolean isWide(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0xFF) {
                return true;
            }
        }
        return false;
    }

    /** A string with its length (a byte, or two bytes when longLength) and its flags byte. */
    private static void putString(ByteArrayOutputStream body, String s, boolean longLength) {
        boolean wide = isWide(s);
        if (longLength) {
            putShort(body, s.length());
        } else {
            body.write(s.length());
        }
        body.write(wide ? 1 : 0);
        putChars(body, s, wide);
    }

    private static void putChars(ByteArrayOutputStream body, String s, boolean wide) {
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            body.write(ch & 0xFF);
            if (wide) {
                body.write(ch >> 8);
            }
        }
    }

    private static void putShort(ByteArrayOutputStream body, int value) {
        body.write(value & 0xFF);
        body.write((value >> 8) & 0xFF);
    }

    private static void putInt(ByteArrayOutputStream body, int value) {
        putShort(body, value);
        putShort(body, value >>> 16);
    }
}
