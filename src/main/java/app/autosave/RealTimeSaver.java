package app.autosave;

import com.android.java.awt.Rectangle;

import office.formats.FormatTables;
import app.doc.Base642;
import app.autosave.KeyInfo;
import app.meta.AppMeta;
import app.editor2.EditWordHolder;
import app.util.DoorSheetUtils;
import app.util.StoragePaths;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.LongObjectMap;
import emo.doors.file.FileConstants;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.ss1.rowview.PositionIterator;
import emo.wp.model.WPDocument;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * Realtime autosave engine: maintains an autosave file for the document,
 * tracks record/list offsets, and snapshots the document on save.
 */
public class RealTimeSaver implements Runnable {

    private long baseOffset;

    private RevisionLog changeLog;

    private DocHeader state;

    private boolean compressed;

    private boolean isTemp;

    private String saveDirectory;

    private String currentName;

    private boolean dirtyFlag;

    private boolean dirtyAll;

    private byte[] data;

    private String currentPath;

    private String encodingName;

    private int saveMode;

    private long startOffset;

    private int formatId;

    private boolean asCopy;

    private BinderFile stream;

    private byte attempts;

    private String fileName;

    public boolean autoSaveEnabled;

    private String autoMode = "0";

    private String password;

    private File sourceFile;

    private String docName;

    private CellModel activeCell;

    private byte[] header;

    private int index;

    private Object lock;

    private boolean saving = false;

    private DoorsSheet sheet;

    private boolean changed;

    private boolean initialized;

    private boolean cancelled;

    private String password2;

    private boolean checkedOnce;

    private String baseName;

    private File backupFile;

    long elapsedTime;

    private boolean verifyWrite;

    transient Hashtable<Integer, LongObjectMap> sheetCache = new Hashtable<>();

    transient Vector<Integer> dirtyIds = new Vector<>();

    private long headerSize;

    private boolean autoSave = false;

    private long dataOffset;

    private long dataLength;

    transient boolean active;

    private boolean enabled;

    private long[] chunkSizes;

    public static int fileIndex;

    private long originalLength;

    private KeyInfo helper;

    private int mode = 0;

    private int flags;

    private long lastPos;

    private long cursorPos;

    private boolean compactFormat;

    private long timestamp;

    private byte[] attachment;

    private long checkpoint;

    private boolean ignoreLock;

    private Properties options;

    private long maxOffsetA;

    long markOffset;

    private long[] lengths;

    long checksum;

    private int[] blockSizes;

    private String[] names;

    private boolean needsFlush;

    private int[] rowCounts;

    private String rootPath;

    private long fileSize;

    private int cols;

    private long created;

    private byte[] checksum2;

    long elapsed;

    private static int fileVersion = 1;

    private long byteCount;

    private int[] hiddenRows;

    private String[] sheetNames;

    private boolean encrypted;

    private ValueRecord cacheHelper;

    private long lastChecked;

    private byte[] encryptedKey;

    private boolean isCompressed;

    private long duration;

    private int[] lockedRows;

    private boolean checkedOnce2;

    private boolean autoSave2;

    private boolean inProgress;

    private File backupFile2;

    private int lastError;

    long end;

    private boolean closing;

    private int[] colWidths;

    public boolean autoFlag;

    private int[] columnIds;

    private int[] colIndexes;

    private boolean autoSaveEnabled2;

    private boolean autoSaveEnabled3 = false;

    private long[] indexOffsets;

    private boolean autoSavePending = false;

    private boolean isFirstTime = true;

    private static File backupDir;

    public static boolean globalFlag;

    private static final int[] EXCLUDED_SHEET_CODES = { 600002, 600011 };

    private static final String[] MACRO_EXTENSIONS = { "docm", "dotm", "xlsm", "xltm", "pptm", "potm", "ppsm", "xml" };

    private static final Object lock2 = new Object();

    public static final String[] TEXT_EXTENSIONS = { "txt", "csv", "dbf" };

    private boolean needsWrite = true;

    public static String tempDir;

    private static Random random;

    public static String realTimeSaveDir;

    public static DoorsWorkbook activeBook;

    private static Vector<Integer> sheetIds = new Vector<>();

    private static Vector<Long> sheetOffsets = new Vector<>();

    private int max;

    static {
        tempDir = StoragePaths.getPathByType(6);
        // buildSavePath uses this directory when saveMode is 0.
        realTimeSaveDir = tempDir + File.separatorChar + "RealTimeSave";
    }

    public boolean realtimeOff;

    private DoorsWorkbook workbook;

    /**
     * Creates an engine with no workbook attached.
     */
    public RealTimeSaver() {
        new Vector();
        new Vector();
        headerSize = 8201L;
        // dataOffset and dataLength stay at -1 until loadFromState copies them from a header.
        dataOffset = -1;
        dataLength = -1;
        dirtyFlag = true;
        dirtyAll = false;
        password2 = "";
        attachment = null;
        options = null;
        SheetOptions.isHideEmptyRows();
    }

    public RealTimeSaver(DoorsWorkbook book) {
        this();
        workbook = book;
    }

    /**
     * Checks whether the document has any sheet that must be saved.
     */
    public static boolean hasUnsavedSheets(DoorsWorkbook doc) {
        if (doc == null) {
            return false;
        }
        SpreadsheetBook sbook = doc.getDocumentInfo();
        // The info's must-save flag counts only when the book has at least one worksheet;
        // otherwise each sheet's own flag decides.
        if (sbook != null && sbook.isMustSave()) {
            Vector<Worksheet> worksheets = sbook.getSheetVector();
            if (worksheets != null && worksheets.size() > 0 && sbook.isMustSave()) {
                return true;
            }
        }
        Vector<DoorsSheet> all = doc.getAllSheets();
        if (all != null) {
            for (int i = 0, len = all.size(); i < len; i++) {
                DoorsSheet s = all.elementAt(i);
                if (s != null && s.isMustSave()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean fileExists(String path) {
        return new File(path).exists();
    }

    private boolean isSaveBlocked() {
        return false;
    }

    /**
     * Encodes {@code str} (or "RESERVED" when null) as UTF-8, padded or
     * truncated to {@code len} bytes; a negative {@code len} returns the
     * encoded bytes as they are.
     */
    protected static byte[] encodeFixed(String str, int len) {
        byte[] data = null;
        try {
            data = (str == null ? "RESERVED" : str).getBytes("UTF8");
            if (len < 0) {
                return data;
            }
            byte[] data2 = new byte[len];
            // Copies min(data.length, len) bytes, and the rest stays zero. For example, "AB" with
            // len 4 gives 41 42 00 00. Truncation can cut a multi-byte UTF-8 character in half.
            System.arraycopy(data, 0, data2, 0, data.length <= len ? data.length : len);
            data = data2;
            return data;
        } catch (UnsupportedEncodingException e) {
            // data is still null here, because the exception can only come from getBytes.
            return data;
        }
    }

    private boolean containsId(int id, int[] list) {
        if (list == null) {
            return false;
        }
        for (int i : list) {
            if (id == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the path and content of the workbook's temporary file to the stream.
     */
    private void writeDocumentFile(DoorsWorkbook doc, BinderFile out) throws IOException {
        if (doc.hasSheets()) {
            String fileName = doc.getTempPath();
            File f = new File(fileName);
            out.writeString(fileName);
            // copyFile writes nothing when the temp path is not a regular file, so the path string
            // may be followed by no content.
            copyFile(f, out);
        }
    }

    private String lookupSheetName(int sheetCode) {
        int[] codes = LookupTables.indexes;
        int count = (codes == null ? 0 : codes.length);
        // Linear search over the parallel indexes and labels tables; null when the code is absent.
        for (int i = 0; i < count; i++) {
            if (LookupTables.indexes[i] == sheetCode) {
                return LookupTables.labels[i];
            }
        }
        return null;
    }

    /**
     * Writes the whole workbook to {@code stream}, sheet-record by sheet-record,
     * with cross-reference header fields.
     */
    public static void writeDocument(BinderFile stream, DoorsWorkbook doc) throws IOException {
        stream.beginDocument(doc);
        stream.writeLong(27021597764231177L);
        stream.writeInt(2);
        long r0 = stream.getFilePointer();
        // two offsets, filled in once the lists have been written
        for (int i = 0; i < 2; i++) {
            stream.writeLong(-1L);
        }
        long r1 = stream.getFilePointer();
        int[] ids = doc.getSheetIDs();
        int rp = 0;
        DoorsSheet r = null;
        int SpreadSheetListNum = FormatTables.rangeTable[20][0];
        int QueryListNum = FormatTables.rangeTable[6][0];
        // The spreadsheet list and query list are skipped here because they are written after all
        // cell data, between r2 and r3.
        for (int l = 0, len0 = ids.length; l < len0; l++) {
            if (ids[l] != SpreadSheetListNum && ids[l] != QueryListNum) {
                writeSheet(stream, doc.getDoorsSheet(ids[l]));
            }
        }
        SpreadsheetBook inf = doc.getDocumentInfo();
        if (inf != null) {
            Vector<Worksheet> sheets = inf.getSheetVector();
            if (sheets != null) {
                for (int i = 0, len0 = sheets.size(); i < len0; i++) {
                    Worksheet sheet = sheets.get(i);
                    if (sheet != null) {
                        writeSheetCells(stream, sheet);
                    }
                }
            }
        }
        long r2 = stream.getFilePointer();
        writeSheet(stream, doc.getDoorsSheet(QueryListNum));
        int[] ids2 = doc.getSheetIDs();
        // Only the first sheet whose id matches SpreadSheetListNum is written; rp keeps counting
        // from zero because it was not used before.
        for (int len0 = ids2.length; rp < len0; rp++) {
            if (ids2[rp] == SpreadSheetListNum) {
                r = doc.getDoorsSheet(ids2[rp]);
                break;
            }
        }
        if (r != null) {
            writeSheet(stream, r);
            FileConstants.refresh();
        }
        long r3 = stream.getFilePointer();
        // Jump back to the two placeholder longs at r0 and fill them with lengths measured from
        // r1, not absolute positions. For example, r1 = 100, r2 = 900 and r3 = 1200 give 800 and
        // 1100.
        stream.seek(r0);
        stream.writeLong(r2 - r1);
        stream.writeLong(r3 - r1);
        // Return to the end so that later writes append after the lists rather than overwrite
        // them.
        stream.seek(r3);
    }

    /**
     * Rebuilds the table of sheet app types and their type names
     * ({@code hiddenRows} / {@code sheetNames}) from the sheets to be saved.
     */
    private void buildSheetTable(SpreadsheetBook inf, boolean block, int[] sheetids) {
        IntObjectMap m = new IntObjectMap();
        if (block && inf != null && inf.getSheetVector().size() > 0) {
            m.put(LookupTables.indexes[0], LookupTables.labels[0]);
        }
        // Without explicit ids, all cells are scanned and only types with a known name are added.
        // With ids, every type is added, even when its name is null.
        if (sheetids == null || sheetids.length <= 0) {
            Object[][] sheets = workbook.getAllCells();
            int slen = (sheets == null ? 0 : sheets.length);
            for (int i = 0; i < slen; i++) {
                int[] oid = (int[]) sheets[i][0];
                int sheetAppType = oid[1];
                if (m.get(sheetAppType) == null) {
                    String sheetTypeName = lookupSheetName(sheetAppType);
                    if (sheetTypeName != null) {
                        m.put(sheetAppType, sheetTypeName);
                    }
                }
            }
        } else {
            for (int i = sheetids.length - 1; i >= 0; i--) {
                DoorsSheet sheet0 = workbook.getDoorsSheet(sheetids[i]);
                int sheetAppType = sheet0.getAppType();
                if (m.get(sheetAppType) == null) {
                    m.put(sheetAppType, lookupSheetName(sheetAppType));
                }
            }
        }
        // Earlier types that lookupSheetName cannot name are carried over with their old name from
        // the same index. This relies on hiddenRows and sheetNames being parallel.
        int hr = (hiddenRows == null ? 0 : hiddenRows.length);
        for (int i = 0; i < hr; i++) {
            if (m.get(hiddenRows[i]) == null) {
                if (lookupSheetName(hiddenRows[i]) == null) {
                    if (sheetNames != null && sheetNames.length > i) {
                        m.put(hiddenRows[i], sheetNames[i]);
                    }
                }
            }
        }
        // Rebuild hiddenRows and sheetNames as parallel arrays in the order that m.keys() returns.
        int[] hids = m.keys();
        hr = hids.length;
        hiddenRows = new int[hr];
        sheetNames = new String[hr];
        for (int i = 0; i < hr; i++) {
            hiddenRows[i] = hids[i];
            sheetNames[i] = (String) m.get(hids[i]);
        }
        m.clear();
    }

    private void savePendingEditor(int type) {
        ApplicationPane pane = MainApp.getInstance().getApplicationPane();
        if (pane instanceof EditWordHolder) {
            EditWordHolder eah = (EditWordHolder) pane;
            eah.getEditor().savePage();
            WPDocument doc = (WPDocument) eah.getEditor().getDocument();
            doc.getTracker().update();
        }
    }

    private void writeAuxSheets(BinderFile stream, Vector<Worksheet> sheets) throws IOException {
        if (sheets == null) {
            return;
        }
        for (int i = 0, len = sheets.size(); i < len; i++) {
            Worksheet sheet = sheets.get(i);
            if (sheet != null) {
                DoorsSheet auxSheet = sheet.getAuxSheet();
                // Each worksheet's auxiliary sheet is written before that worksheet's cells.
                writeSheet(stream, auxSheet);
                writeSheetCells(stream, sheet);
            }
        }
    }

    /**
     * Writes every populated cell of {@code sheet} into {@code stream} as a
     * cell record, with merged-range (horizontal/vertical) offsets.
     */
    private static void writeSheetCells(BinderFile stream, Worksheet sheet) throws IOException {
        int id = sheet.getID();
        // sheetIds and sheetOffsets are static parallel lists: entry i holds a sheet id and the
        // stream position where its cells begin.
        sheetIds.add(Integer.valueOf(id));
        sheetOffsets.add(Long.valueOf(stream.getFilePointer()));
        // A single record object is reused for every cell, so any field a branch does not assign
        // keeps the value from the previous record.
        CellRecord cr = new CellRecord();
        if (!sheet.isFTSheet()) {
            sheet.getBook().resetNeedSave();
        }
        Hashtable<CellModel, Rectangle[]> overcells = new Hashtable<CellModel, Rectangle[]>();
        PositionIterator<CellModel> it = sheet.iteratorRow();
        while (it.hasNext()) {
            CellModel cell = it.next();
            if (!cell.isEmpty()) {
                int row = it.getRow();
                int col = it.getCol();
                // Only cells within 65536 rows and 16384 columns (0-based limits 65535 and 16383)
                // are written; cells outside are dropped silently.
                if (row <= 65535 && col <= 16383 && !isCellCovered(overcells, row, col, cell)) {
                    Rectangle rect = findMergedArea(row, col, cell, sheet, overcells);
                    if (rect != null) {
                        cr.sheetIndex = sheet.getID();
                        // Rectangles are 0-based, while records are 1-based and inclusive;
                        // recordType carries the last row. For example, y = 2, height = 3, x = 1,
                        // width = 2 gives rows 3 to 5 and columns 2 to 3.
                        cr.rowIndex = (int) rect.getY() + 1;
                        cr.startColumn = (int) rect.getX() + 1;
                        cr.recordType = cr.rowIndex + (int) rect.getHeight() - 1;
                        cr.endColumn = cr.startColumn + (int) rect.getWidth() - 1;
                        cr.cell = cell;
                        stream.writeAreaRecord(cr, (byte) 125, (byte) 4);
                        // Remember the area so that later positions inside it are skipped by
                        // isCellCovered.
                        addRectangle(cell, overcells, rect);
                    } else {
                        // If the same cell object sits to the left, this is a horizontal
                        // continuation (record 13). endColumn is then the 1-based column of that
                        // left neighbour.
                        CellModel cell2 = sheet.getCell(row, col - 1);
                        if (cell2 != null && cell == cell2) {
                            cr.rowIndex = row + 1;
                            cr.startColumn = col + 1;
                            cr.endColumn = col;
                            stream.writeRecord(cr, (byte) 13);
                        } else {
                            // If the same object sits directly above, this is a vertical
                            // continuation (record 14) whose recordType is the 1-based row above.
                            // Otherwise a full cell record (type 1) is written.
                            CellModel cell3 = sheet.getCell(row - 1, col);
                            if (cell3 == null || cell != cell3) {
                                cr.init(id, row + 1, col + 1, cell);
                                stream.writeRecord(cr, (byte) 1);
                            } else {
                                cr.rowIndex = row + 1;
                                cr.startColumn = col + 1;
                                cr.recordType = row;
                                stream.writeRecord(cr, (byte) 14);
                            }
                        }
                    }
                }
            }
        }
        overcells.clear();
    }

    /**
     * Builds the autosave base path: {@code $name} in the RealTimeSave
     * directory when saveMode is 0, else beside the file.
     */
    private String buildSavePath(File exists, String filename) {
        // For example, "/a/Book.xls" becomes "<realTimeSaveDir>/$Book.xls" when saveMode is 0, and
        // "/a/$Book.xls" otherwise.
        String s = saveMode == 0 ? (realTimeSaveDir + File.separatorChar + "$" + exists.getName()) : (exists.getParent() + File.separatorChar + "$" + exists.getName());
        return s;
    }

    private void writeSheets(DoorsWorkbook doc, BinderFile stream) throws IOException {
        int[] sheetIDs = doc.getSheetIDs();
        // Unit (7, 15) of sheet 600001 lists sheet ids to skip; null means none are skipped.
        Object valuesObj = doc.getDoorsSheet(600001).getDoorsUnit(7, 15);
        int[] values = valuesObj == null ? null : (int[]) valuesObj;
        for (int i = 0; i < sheetIDs.length; i++) {
            if (containsId(sheetIDs[i], values)) {
                continue;
            }
            DoorsSheet sheet = doc.getDoorsSheet(sheetIDs[i]);
            if (sheetIDs[i] < 0 || containsId(sheetIDs[i], EXCLUDED_SHEET_CODES)) {
                continue;
            }
            // Sheet types other than 0 and 2 are not written.
            switch(sheet.getType()) {
                case 0:
                    // type 0 writes its auxiliary sheet first, then itself
                    writeSheet(stream, sheet.getAuxSheet());
                case 2:
                    writeSheet(stream, sheet);
                    break;
                default:
                    break;
            }
        }
    }

    public static File findTempFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        // The prefix is ".$" or "$" depending on Theme.arrowSign. For example, "/d/Book.xls" maps
        // to "/d/.$Book.xls" or "/d/$Book.xls".
        String ext = emo.ebeans.Theme.arrowSign == 1 ? ".$" : "$";
        String str = file.getParent() + File.separatorChar + ext + file.getName();
        str += "";
        File f2 = new File(str);
        return f2.exists() ? f2 : null;
    }

    public static boolean isLocked(File doc) {
        return false;
    }

    private File findBackupFile(File file, String name, int action) {
        String str = buildSavePath(file, name);
        String suffix = "";
        // Action 1 is .bak, 2 is .atr, 3 is .ets; any other action uses no suffix.
        if (action == 1) {
            suffix = ".bak";
        } else if (action == 2) {
            suffix = ".atr";
        } else if (action == 3) {
            suffix = ".ets";
        }
        File autoFile = new File(str + suffix);
        long oldid = 0;
        int i = 2;
        // Names are tried as "$name.bak", "$name(2).bak", "$name(3).bak" and so on. The first one
        // whose stored id or timestamp equals the file's saved timestamp is returned. The search
        // stops with null at the first name that does not exist.
        while (autoFile.exists()) {
            if (action == 1 || action == 2) {
                oldid = readFileId(autoFile);
            } else {
                oldid = readSavedTimestamp(autoFile);
            }
            if (oldid == readSavedTimestamp(file)) {
                return autoFile;
            }
            autoFile = new File(str + "(" + i + ")" + suffix);
            i++;
        }
        return null;
    }

    private static boolean isCellCovered(Hashtable<CellModel, Rectangle[]> overcells, int row, int col, CellModel cell) {
        Object obj = overcells.get(cell);
        if (obj == null) {
            return false;
        }
        Rectangle[] rects = (Rectangle[]) obj;
        for (Rectangle r : rects) {
            // Each rectangle is half-open. A rectangle with y = 2 and height = 3 covers rows 2, 3
            // and 4, but not row 5.
            if ((row >= r.y && row < r.y + r.height) && (col >= r.x && col < r.x + r.width)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records one changed value in the autosave stream; while {@code active}
     * the change is handed to {@code putCellValue} instead.
     */
    private void onSheetChanged(int sheetid, int row, int col, Object obj) {
        if (!saving || !autoSave || backupFile == null || stream == null) {
            return;
        }
        if (active) {
            putCellValue(sheetid, row, col, obj);
            return;
        }
        try {
            // inSave is forced on for the write and then set back to its earlier value, not to
            // false, so an outer save still in progress keeps it set.
            boolean oldb = DoorsRegistry.inSave;
            DoorsRegistry.inSave = true;
            FileConstants.refresh();
            DoorsSheet dsheet = null;
            if (workbook != null) {
                dsheet = workbook.getDoorsSheet(sheetid);
            }
            boolean flag = false;
            // A DoorsAttribute is adjusted for the sheet and cell before it is written and
            // adjusted back afterwards, so the live object is left as it was.
            if (obj instanceof DoorsAttribute) {
                flag = true;
                ((DoorsAttribute) obj).adjustBeforeSave(dsheet, row, col);
            }
            ObjectRecord res = new ObjectRecord();
            res.set(sheetid, row, col, obj);
            // onSheetChanged returns early while saving is false, so a change raised during this
            // write is not logged again. Both flags are restored only after the record is flushed.
            saving = false;
            stream.writeRecord(res, (byte) 3);
            stream.flush();
            DoorsRegistry.inSave = oldb;
            saving = true;
            if (flag) {
                ((DoorsAttribute) obj).adjustAfterSave(dsheet, row, col);
            }
        } catch (IOException e) {
            closeStream();
        }
    }

    private long readFileId(File doc) {
        long version = -1;
        BinderFile dfile = null;
        try {
            dfile = new BinderFile(doc, "r");
            long ver = dfile.readLong();
            // The second long is read as the id only when the first long equals this marker.
            // Otherwise, or on any read error, -1 is returned.
            if (ver == 17592186044415L) {
                version = dfile.readLong();
            }
        } catch (Exception e) {
        } finally {
            if (dfile != null) {
                try {
                    dfile.close();
                } catch (IOException e) {
                }
            }
        }
        return version;
    }

    private static void writeSheetNames(DoorsWorkbook doc, AppMeta meta) {
        SpreadsheetBook sheetInfo = doc.getDocumentInfo();
        String[] sheetNames = sheetInfo == null ? new String[] {} : doc.getDocumentInfo().getAllSheetName();
        Object[][] sheetObjs = doc.getAllCells();
        Vector<String> vector1 = new Vector<String>();
        Vector<String> vector2 = new Vector<String>();
        Vector<String> vector3 = new Vector<String>();
        if (sheetObjs != null) {
            for (Object[] sheetObj : sheetObjs) {
                int[] oid = (int[]) sheetObj[0];
                int sheetAppType = oid[1];
                // Names are grouped by app type 1, 2 and 3; names of other types are dropped.
                if (sheetAppType == 1) {
                    vector1.addElement((String) sheetObj[2]);
                } else if (sheetAppType == 2) {
                    vector2.addElement((String) sheetObj[2]);
                } else if (sheetAppType == 3) {
                    vector3.addElement((String) sheetObj[2]);
                }
            }
        }
        String[] titles1 = new String[vector1.size()];
        if (vector1.size() != 0) {
            for (int i = 0; i < vector1.size(); i++) {
                titles1[i] = vector1.get(i);
            }
        }
        String[] titles2 = new String[vector2.size()];
        if (vector2.size() != 0) {
            for (int i = 0; i < vector2.size(); i++) {
                titles2[i] = vector2.get(i);
            }
        }
        String[] titles3 = new String[vector3.size()];
        if (vector3.size() != 0) {
            for (int i = 0; i < vector3.size(); i++) {
                titles3[i] = vector3.get(i);
            }
        }
        if (meta != null) {
            meta.setTags(sheetNames);
            throw null;
        }
        doc.setDoorsUnit(600001, 1, 19, sheetNames);
        doc.setDoorsUnit(600001, 1, 20, titles1);
        doc.setDoorsUnit(600001, 1, 21, titles2);
        doc.setDoorsUnit(600001, 1, 31, titles3);
        DoorsRegistry.refreshDocument(doc);
    }

    /**
     * Copies the engine's parsed document header fields into this object.
     */
    private void loadFromState(DocHeader header) {
        lastChecked = header.lastChecked;
        rootPath = header.getRootPath();
        timestamp = header.timestamp;
        baseName = header.getBaseName();
        autoMode = header.getAutoMode();
        columnIds = header.getColumnIds();
        lockedRows = header.getLockedRows();
        changed = header.isChanged();
        colIndexes = header.getColIndexes();
        headerSize = header.getHeaderSize();
        startOffset = header.getStartOffset();
        dataOffset = header.getDataOffset();
        dataLength = header.getDataLength();
        checkedOnce = header.isCheckedOnce();
        lastPos = header.getLastPos();
        lengths = header.getLengths();
        if (lengths != null) {
            // Keep at most lockedRows.length + 1 entries in lengths. For example, 3 locked rows
            // and 6 lengths keep the first 4.
            if (lengths.length - 1 > lockedRows.length) {
                long[] sheetIndexs = new long[lockedRows.length + 1];
                System.arraycopy(lengths, 0, sheetIndexs, 0, sheetIndexs.length);
                lengths = sheetIndexs;
            }
        }
        cursorPos = header.getCursorPos();
        checkpoint = header.getCheckpoint();
        created = header.getCreated();
        maxOffsetA = header.getMaxOffset();
        encryptedKey = header.getEncryptedKey();
        data = header.getData();
        checksum2 = header.getChecksum();
        lastError = header.getLastError();
        cols = header.getCols();
        chunkSizes = header.getChunkSizes();
        this.header = header.getHeader();
        flags = header.getFlags();
        blockSizes = header.getBlockSizes();
        password = header.getPassword();
        formatId = header.getFormatId();
        hiddenRows = header.getHiddenRows();
        sheetNames = header.getSheetNames();
        attachment = header.getAttachment();
        header.isCompactMode();
        // For a header that is not current, a lastPos beyond the first length is reset to 10248.
        if (!header.current) {
            if (lengths != null && lastPos > lengths[0]) {
                lastPos = 10248L;
            }
        }
        if (cursorPos < maxOffset(lengths)) {
            cursorPos = maxOffsetA;
        }
    }

    private void checkFileName(DoorsWorkbook doc) {
        Vector<DoorsSheet> sheets = doc.getAllSheets();
        if (sheets.size() > 0) {
            DoorsSheet sheet = sheets.get(0);
            // The first sheet's name is kept equal to the file extension and renamed when the two
            // differ.
            if (!doc.getFileExtension().equals(sheet.getName())) {
                MainApp.getInstance().getMainControl().getNavigation();
                DoorSheetUtils.renameRecord(doc, sheets.get(0), doc.getFileExtension());
            }
        }
    }

    private byte[] getContentBytes() {
        // A non-empty baseName is Base64-decoded; otherwise checksum2 is returned as it is.
        if (baseName != null && baseName.length() > 0) {
            return Base642.decode(baseName);
        } else {
            return checksum2;
        }
    }

    public static int getMode() {
        return fileVersion;
    }

    private boolean isProtected(DoorsWorkbook doc) {
        if (doc.isAutoSave()) {
            return true;
        }
        SpreadsheetBook book = doc.getDocumentInfo();
        if (book == null) {
            return false;
        }
        // Protection comes from the first element of the int[] stored in unit (0, 1, 15); any
        // other kind of value means not protected.
        Object obj = book.getDoorsUnit(0, 1, 15);
        if (!(obj instanceof int[])) {
            return false;
        }
        return ((int[]) obj)[0] == 1;
    }

    public static File getSaveFile(int filetype) {
        return getSaveFileWithOption(filetype, false);
    }

    public static File getSaveFileWithOption(int filetype, boolean isProtected) {
        return createSaveFile(filetype, isProtected, false);
    }

    public static void copyFile(File f, BinderFile outstream) throws IOException {
        // Anything that is not a regular file copies nothing and raises no error.
        if (!f.isFile()) {
            return;
        }
        byte[] buf = new byte[8192];
        long fleng = f.length();
        // Flush pending output before the file's bytes are appended to it.
        outstream.flush();
        BinderFile nstream = new BinderFile(f, "r");
        long tlen = 0l;
        while (true) {
            synchronized (buf) {
                // Each read is at most 8192 bytes, and the last one takes the remainder. For
                // example, 20000 bytes are read as 8192, 8192 and 3616. A read returning 0 or less
                // ends the copy early.
                int len = (fleng - tlen) - 8192 >= 0 ? 8192 : (int) ((fleng - tlen) & -1 & ~0);
                len = nstream.read(buf, 0, len);
                if (len > 0) {
                    tlen += len;
                    outstream.write(buf, 0, len);
                    if (tlen >= fleng) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        nstream.close();
        return;
    }

    public static File createSaveFile(int filetype, boolean toClient, boolean isTemp) {
        // Non-negative file types always advance fileIndex. Negative types reuse the current
        // index, except that an index of 0 is first moved to 1.
        if (!(filetype < 0)) {
            fileIndex++;
        } else if (fileIndex == 0) {
            fileIndex++;
        }
        String root = StoragePaths.getPathByType(0);
        File file = new File(root);
        // A plain file occupying the root path is renamed with a "backup" suffix so that the
        // directory can be created there.
        if (file.isFile()) {
            file.renameTo(new File(root + "backup"));
            file = new File(root);
        }
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        String filename = root + File.separator + getTypeName(filetype);
        String ext = getExtension(toClient, filetype, isTemp);
        StringBuilder sb = new StringBuilder();
        sb.append(filename).append(fileIndex);
        String newname = sb.append(ext).toString();
        while (true) {
            // Keep increasing the index until the name is neither on disk nor registered with
            // DoorsRegistry.
            if (fileExists(newname) || DoorsRegistry.findByPath(newname) != null) {
                sb = new StringBuilder();
                sb.append(filename).append(++fileIndex);
                newname = sb.append(ext).toString();
            } else {
                break;
            }
        }
        File f = new File(newname);
        if (filetype >= 0) {
            String tempdir = DoorsRegistry.getTempDir();
            file = new File(tempdir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdirs();
            }
        }
        return f;
    }

    private void setSaveType(int type) {
        // Types 2 and 3 are stored as given, types 5 and 6 leave mode unchanged, and every other
        // type becomes 1.
        if (type != 2 && type != 3) {
            if (type != 5 && type != 6) {
                type = 1;
            } else {
                return;
            }
        }
        mode = type;
    }

    /**
     * Returns false for save type 4 or for a temporary workbook.
     */
    private boolean shouldSave(int saveType) {
        return saveType != 4 && !isTemp;
    }

    /**
     * Returns true when any listed file is shorter than the timeout value times 1000 bytes. An
     * empty array returns false.
     */
    private boolean isTooShort(String[] recentPaths) {
        int millionMillis = SheetOptions.getTimeoutMillis();
        for (String path : recentPaths) {
            // Multiply by 1000L so the product is computed as a long. For example, 3,000,000 ×
            // 1000 would overflow an int.
            if (emo.commonkit.CommonFiles.toFile(path).length() < millionMillis * 1000L) {
                return true;
            }
        }
        return false;
    }

}
