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
import app.autosave.RevisionLog;
import app.util.AwManager;
import app.util.ErrorLogger;
import emo.commonkit.CommonFiles;
import emo.commonkit.font.FontUtil;

import emo.doors.WorkBookDocument;
import emo.main.MainControl;
import app.solid.SolidLinkUtils;
import emo.commonkit.ChartUtils;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.doors.BoundDoorsSheet;
import emo.doors.DelegatingSheet;
import emo.doors.file.FilePathObject;
import emo.doors.file.ValueCache;
import emo.main.MainTool;
import emo.main.PasswordDialog;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import app.autosave.ImageCache;
import java.io.EOFException;
import java.io.FileNotFoundException;
import app.autosave.CodecState;
import emo.main.SystemConfig;
import emo.simpletext.model.ComposeElement;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import app.editor.ShapeObject;

import emo.commonkit.UndoHelper;
import emo.doors.info.DoorsInfoAccessor;
import java.util.Arrays;
import android.view.View;
import app.doc.codec.KeyEncoder;
import app.doc.codec.PasswordHasher;
import app.layout.PageLayoutView;
import layout.view.LayoutView;
import com.cydetia.swing.SwingUtilities;
import emo.main.FileHelper;
import emo.pg.view.PresentationView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.undo.UndoManagerRegistry;
import emo.ss.ctrl.SheetView;
import emo.ss.model.TrackOperate;
import emo.wp.control.EWord;
import java.text.DateFormat;
import java.util.Date;

/**
 * Realtime autosave engine: maintains an autosave file for the document,
 * tracks record/list offsets, and snapshots the document on save.
 */
public class RealTimeSaver implements Runnable {

    /**
     * Offset that updateSavedState copies into end after a save to another file; finalizeSave
     * subtracts end and adds this to originalLength to get the length of target data it keeps.
     */
    private long baseOffset;

    /**
     * Created when the key helper reports the enhanced or new key mode, during open or in
     * setPassword.
     */
    private RevisionLog changeLog;

    /**
     * Header parsed by loadHeader during openDocument. saveDocument creates an empty one when none
     * was read, stamps it with fileVersion and writes it first; readRecordRange seeks to its data
     * offset when the stream is relocated.
     */
    private DocHeader state;

    /**
     * When set, the next saveDocument also writes the sheet at FormatTables.rangeTable[22][0] with
     * its auxiliary sheet, then clears the flag so this happens once.
     */
    private boolean compressed;

    /**
     * Set on the savers loadFromFile creates; shouldSave returns false while it is set.
     */
    private boolean isTemp;

    private String saveDirectory;

    private String currentName;

    /**
     * Starts true; after a successful saveAs to a different path, a mode-0 saver deletes its
     * unencrypted previous source only while this is set.
     */
    private boolean dirtyFlag;

    /**
     * Returned by isLocked().
     */
    private boolean dirtyAll;

    /**
     * Header data copied in by loadFromState; while it is non-null, a temporary open asks for the
     * password through promptPassword before reading on.
     */
    private byte[] data;

    /**
     * Default path for reading and saving; saveToFileInternal compares each target against it,
     * ignoring case, to decide whether the save goes to another file.
     */
    private String currentPath;

    /**
     * Password accepted by promptPassword; getKeyBytes decodes it with Base642.decode for header
     * unit 28.
     */
    private String encodingName;

    /**
     * 0 puts autosave bases in realTimeSaveDir and any other value puts them beside the document
     * (see buildSavePath); openDocument also passes it to setSheetOrder.
     */
    private int saveMode;

    private long startOffset;

    /**
     * Reset to 0 on open and returned by getResultCode; a value of 1 makes a temporary open of
     * types 0, 1 or 8 check isAvailable.
     */
    private int formatId;

    /**
     * Set at the end of a temporary open. save then rewrites sourceFile through saveToFile instead
     * of the external writers; saveAs and setSourceFile clear it.
     */
    private boolean asCopy;

    /**
     * Open autosave stream. onSheetChanged and saveChanges append object records to it, and
     * closeStream closes it and deletes backupFile; nothing is recorded while it is null.
     */
    private BinderFile stream;

    private byte attempts;

    /**
     * Password text as passed to setPassword. getPasswordText returns it, and getEncryptedData
     * decodes it or reads a key file, depending on the key helper.
     */
    private String fileName;

    /**
     * When set, cleanupSheets clears units 1 to 4 of row 9 on settings sheet 600001 and marks
     * bound app-type 1 and 3 sheets dirty after a read; setSourceFile turns it on.
     */
    public boolean autoSaveEnabled;

    /**
     * Loaded from the header and written back into header unit 17 as 90 UTF-8 bytes. A temporary
     * open refuses the file when this isn't "0" and a registered book for the same path already
     * has sheets.
     */
    private String autoMode = "0";

    private String password;

    /**
     * File the document was read from or last saved to; openDocument, attachDocument,
     * setSourceFile and saveAs replace it.
     */
    private File sourceFile;

    private String docName;

    /**
     * Cell of the last CellRecord that readRecordRange placed.
     */
    private CellModel activeCell;

    private byte[] header;

    private int index;

    /**
     * The File or byte array openDocument received, or the file attachDocument set; saveToBytes
     * converts from it again when the multi-sheet option is on.
     */
    private Object lock;

    /**
     * While false, onSheetChanged records nothing. Writers clear it around their own record writes
     * and restore it afterwards.
     */
    public boolean saving = false;

    private DoorsSheet sheet;

    private boolean changed;

    private boolean initialized = false;

    private boolean cancelled;

    private String password2;

    private boolean checkedOnce;

    private String baseName;

    /**
     * Autosave backup that findBackupFile matched during a temporary open. closeStream deletes it,
     * and onSheetChanged records nothing while it is null.
     */
    private File backupFile;

    /**
     * Holds state.getVersion() after an open, which is added to the header's data length to give
     * end; updateSavedState replaces it with checksum.
     */
    long elapsedTime;

    private boolean verifyWrite;

    /**
     * Per-sheet cache of changes made after cancel(). Keys pack the row into the high 32 bits and
     * the column into the low 32, and values are unit objects or EMPTY_VALUE; saveChanges writes
     * and clears it.
     */
    transient Hashtable<Integer, LongObjectMap> sheetCache = new Hashtable<>();

    /**
     * Order in which saveChanges flushes sheetCache: putCellValue puts 600002 at the front and
     * appends every other sheet the first time it is cached.
     */
    transient Vector<Integer> dirtyIds = new Vector<>();

    /**
     * 8201 from the constructor, so isLegacyFormat stays true until loadFromState reads a header
     * value; updateSavedState sets 0x2009L, the same number. getFormat returns it, and
     * cleanupSheets compares it with 18.
     */
    private long headerSize;

    /**
     * Must be true for onSheetChanged to record anything; isBackgroundSave returns it.
     */
    private boolean autoSave = false;

    /**
     * dataOffset and dataLength both start at -1 and are handed to BinderFile.setBounds when
     * reading; getVersion replaces an out-of-range value with a fixed default before
     * writeHeaderSheet stores them in units 30 and 31.
     */
    private long dataOffset;

    private long dataLength;

    /**
     * Set by cancel() and cleared by saveChanges; while set, onSheetChanged caches each change in
     * sheetCache instead of writing it.
     */
    transient boolean active;

    private boolean enabled = true;

    private long[] chunkSizes;

    /**
     * Counter appended to generated file names by createSaveFile; only ever increased.
     */
    public static int fileIndex;

    /**
     * Length of target data that finalizeSave keeps ahead of the new block; updateSavedState
     * subtracts end and adds baseOffset when index is positive.
     */
    private long originalLength;

    private KeyInfo helper;

    /**
     * Save status. 2 is read-only and 0 sends every save through fileMethods.saveWorkbook;
     * setSaveType, attachDocument, setStatus, setSourceFile and saveAs change it.
     */
    private int mode = 0;

    private int flags;

    /**
     * Body split point loaded from the header. openDocument reads [savePos, lastPos) through
     * loadDocument and [lastPos, last lengths entry) after it; updateSavedState promotes pos into
     * it.
     */
    private long lastPos;

    /**
     * Header read position. When it is at or past maxOffsetA, openDocument reads the body in one
     * pass instead of the split order; updateSavedState promotes offsetB into it.
     */
    private long cursorPos;

    private boolean compactFormat;

    /**
     * Stored in header unit (7,5); readSavedTimestamp reads it back so findBackupFile can match an
     * autosave to its document. Open types 5 and 6 give it a random value.
     */
    private long timestamp;

    private byte[] attachment;

    private long checkpoint;

    private boolean ignoreLock;

    /**
     * While null or empty, save writes through writeFile2 or saveToFile. Otherwise save writes
     * contents or bytes and reports false, and a null value also routes an unwritable source to
     * saveWorkbook.
     */
    private Properties options;

    /**
     * Upper read bound from the header; loadFromState falls back to it for cursorPos.
     */
    private long maxOffsetA;

    long markOffset;

    /**
     * Offsets from the header, cut by loadFromState to one more entry than lockedRows; its last
     * entry splits the body reads in openDocument. updateSavedState replaces it with indexOffsets.
     */
    private long[] lengths;

    /**
     * Length of the block finalizeSave copies out of the temporary file, which ends at baseOffset;
     * updateSavedState copies it into elapsedTime.
     */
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

    /**
     * Sheet app-type codes, parallel to sheetNames. buildSheetTable rebuilds both and
     * writeHeaderSheet stores them as units 42 and 43; on open at least one code must be known to
     * LookupTables.
     */
    private int[] hiddenRows;

    private String[] sheetNames;

    private boolean encrypted;

    /**
     * ValueRecord met while replaying a backup from offset 40; readRecordRange resets it when it
     * is caught.
     */
    private ValueRecord cacheHelper;

    private long lastChecked;

    /**
     * Encoded password from setPassword or the header. hasNoData is true while it is null, and a
     * non-null value moves view mode 0 to 1 on open.
     */
    private byte[] encryptedKey;

    /**
     * When set, finalizeSave skips the range copy and the final truncation on the merge route.
     */
    private boolean isCompressed;

    private long duration;

    /**
     * Loaded from the header; its length bounds lengths in loadFromState, and updateSavedState
     * replaces it with colWidths.
     */
    private int[] lockedRows;

    private boolean checkedOnce2;

    private boolean autoSave2;

    private boolean inProgress;

    /**
     * Converted copy of the source (tempDir/name.bak1) that openDocument reads instead of the
     * original when conversion is needed; restoreBackup copies it over the target before a copy
     * save and deletes it.
     */
    private File backupFile2;

    private int lastError;

    long end;

    private boolean closing;

    /**
     * Sheet ids that writeSheetData actually wrote, zero-padded where a listed sheet was missing;
     * updateSavedState promotes it to lockedRows.
     */
    private int[] colWidths;

    public boolean autoFlag;

    private int[] columnIds;

    /**
     * Index table read by mapValue, defaulting to EditDispatcher.defaultIndexes when null;
     * openDocument holds it aside while replaying a backup and puts it back afterwards.
     */
    private int[] colIndexes;

    private boolean autoSaveEnabled2 = true;

    private boolean autoSaveEnabled3 = false;

    /**
     * Data-region positions from writeSheetData: the start and the end of each written sheet.
     * writeFileHeader stores them, and updateSavedState makes them the new lengths.
     */
    private long[] indexOffsets;

    private boolean autoSavePending = false;

    private boolean isFirstTime = true;

    private static File backupDir;

    public static boolean globalFlag;

    /**
     * writeSheets leaves these two sheets out; saveDocument writes the same codes (extraUnitCodes)
     * after FileConstants.release instead.
     */
    private static final int[] EXCLUDED_SHEET_CODES = { 600002, 600011 };

    private static final String[] MACRO_EXTENSIONS = { "docm", "dotm", "xlsm", "xltm", "pptm", "potm", "ppsm", "xml" };

    private static final Object lock2 = new Object();

    public static final String[] TEXT_EXTENSIONS = { "txt", "csv", "dbf" };

    private boolean needsWrite = true;

    /**
     * StoragePaths type 6; ensureSaveFolder creates it, and saveToFileInternal and the conversion
     * step put their temporary files in it.
     */
    public static String tempDir = StoragePaths.getPathByType(6);

    /**
     * Created on first use by nextRandomLong.
     */
    private static Random random;

    /**
     * Folder for autosave bases when saveMode is 0 and for the .imp files deleteImportFiles
     * removes.
     */
    public static String realTimeSaveDir = RealTimeSaver.tempDir + File.separatorChar + "RealTimeSave";

    /**
     * Book currently being read by openDocument. A non-temp read restores the previous value at
     * the end, and a temp read leaves it null.
     */
    public static DoorsWorkbook activeBook;

    /**
     * writeSheetRows and writeSheetCells append the sheet id here and its start position to
     * sheetOffsets; saveSheetIds stores both in row 1 of sheet 600001 and clears them. Shared by
     * every saver instance.
     */
    private static Vector<Integer> sheetIds = new Vector<>();

    private static Vector<Long> sheetOffsets = new Vector<>();

    private int max;

    static {
        // Runs after the field initializers above and assigns the same two values again; tempDir
        // must come first because realTimeSaveDir is built from it.
        tempDir = StoragePaths.getPathByType(6);
        realTimeSaveDir = tempDir + File.separatorChar + "RealTimeSave";
    }

    public boolean realtimeOff;

    /**
     * Book given to the constructor. buildSheetTable reads sheets through it, while most other
     * methods work on document.
     */
    private DoorsWorkbook workbook;

    /**
     * Creates an engine with no workbook attached.
     */
    public RealTimeSaver() {
        new Vector();
        new Vector();
        // 8201 keeps isLegacyFormat true until a header is loaded, and -1 marks dataOffset and
        // dataLength as unset so getVersion substitutes its default.
        headerSize = 8201L;
        dataOffset = -1;
        dataLength = -1;
        dirtyFlag = true;
        dirtyAll = false;
        // Empty password that save passes to writeFile2 and writeContents2.
        password2 = "";
        attachment = null;
        options = null;
        SheetOptions.isHideEmptyRows();
    }

    /**
     * Both workbook and document point at the book: buildSheetTable reads workbook, and the rest
     * of the class reads document.
     */
    public RealTimeSaver(DoorsWorkbook book) {
        this();
        workbook = book;
        document = book;
    }

    /**
     * Checks whether the document has any sheet that must be saved.
     */
    public static boolean hasUnsavedSheets(DoorsWorkbook doc) {
        if (doc == null) {
            return false;
        }
        // The book's own must-save flag counts only when it has at least one worksheet. Otherwise
        // any single DoorsSheet marked must-save is enough, and a null document has nothing to
        // save.
        SpreadsheetBook sbook = doc.getDocumentInfo();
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
            // Example: "RESERVED" with len 90 gives its 8 bytes followed by 82 zero bytes, and a
            // 100-byte string keeps only its first 90. decodeName reads such a block back up to
            // the first zero.
            byte[] padded = new byte[len];
            System.arraycopy(data, 0, padded, 0, data.length <= len ? data.length : len);
            data = padded;
            return data;
        } catch (UnsupportedEncodingException e) {
            return data;
        }
    }

    /**
     * Linear scan; a null list holds nothing, so writeSheets skips no sheet when unit (7,15) is
     * unset.
     */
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
        // Only for a book with sheets: the path string goes first, then the temporary file's bytes
        // via copyFile, which adds nothing when the path isn't a regular file.
        if (doc.hasSheets()) {
            String fileName = doc.getTempPath();
            File f = new File(fileName);
            out.writeString(fileName);
            copyFile(f, out);
        }
    }

    private String lookupSheetName(int sheetCode) {
        // LookupTables.indexes and labels are parallel arrays. Returns the label of the first
        // matching code, or null for an unknown code or a null table.
        int[] codes = LookupTables.indexes;
        int count = (codes == null ? 0 : codes.length);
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
        // offsetsPos marks the two placeholders patched at the end. readDocumentSimple reads this
        // layout: it treats the position right after the two lengths as its base, reads the tail
        // range first, then the body up to the first length.
        long offsetsPos = stream.getFilePointer();
        // two offsets, filled in once the lists have been written
        for (int i = 0; i < 2; i++) {
            stream.writeLong(-1L);
        }
        long listStart = stream.getFilePointer();
        int[] ids = doc.getSheetIDs();
        int rp = 0;
        DoorsSheet r = null;
        int SpreadSheetListNum = FormatTables.rangeTable[20][0];
        int QueryListNum = FormatTables.rangeTable[6][0];
        // The spreadsheet list and query list are skipped here because they are written after all
        // cell data, between queryListPos and endPos.
        for (int l = 0, len0 = ids.length; l < len0; l++) {
            if (ids[l] != SpreadSheetListNum && ids[l] != QueryListNum) {
                writeSheet(stream, doc.getDoorsSheet(ids[l]));
            }
        }
        // Cell records of every worksheet follow the unit records, each sheet via writeSheetCells,
        // which also appends to the shared sheet-position lists.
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
        long queryListPos = stream.getFilePointer();
        // After the cells comes the query list, then the first spreadsheet-list sheet if there is
        // one; getSheetIDs is read again, and rp stops at the first matching id.
        writeSheet(stream, doc.getDoorsSheet(QueryListNum));
        int[] ids2 = doc.getSheetIDs();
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
        long endPos = stream.getFilePointer();
        // Jump back to the two placeholder longs at offsetsPos and fill them with lengths measured
        // from listStart, not absolute positions. For example, listStart = 100, queryListPos = 900
        // and endPos = 1200 give 800 and 1100.
        stream.seek(offsetsPos);
        stream.writeLong(queryListPos - listStart);
        stream.writeLong(endPos - listStart);
        stream.seek(endPos);
    }

    /**
     * Rebuilds the table of sheet app types and their type names
     * ({@code hiddenRows} / {@code sheetNames}) from the sheets to be saved.
     */
    private void buildSheetTable(SpreadsheetBook inf, boolean block, int[] sheetids) {
        IntObjectMap m = new IntObjectMap();
        // With the block flag and at least one worksheet, the first LookupTables entry is always
        // in the table.
        if (block && inf != null && inf.getSheetVector().size() > 0) {
            m.put(LookupTables.indexes[0], LookupTables.labels[0]);
        }
        // Without ids, the app type (second int of each getAllCells entry's id array) of every
        // cell object is collected, keeping only types LookupTables knows.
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
            // With ids, each sheet's app type is added even when lookupSheetName returns null, so
            // a name may be null here.
            for (int i = sheetids.length - 1; i >= 0; i--) {
                DoorsSheet sheet0 = workbook.getDoorsSheet(sheetids[i]);
                int sheetAppType = sheet0.getAppType();
                if (m.get(sheetAppType) == null) {
                    m.put(sheetAppType, lookupSheetName(sheetAppType));
                }
            }
        }
        // Codes from the previous table that LookupTables doesn't know keep their old names, as
        // long as a name exists at the same index.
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
        // Both arrays are rebuilt in IntObjectMap.keys order, so codes and names stay parallel.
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
        // Acts only when the current application pane is an EditWordHolder: its editor saves the
        // current page and the document's tracker refreshes.
        ApplicationPane pane = MainApp.getInstance().getApplicationPane();
        if (pane instanceof EditWordHolder) {
            EditWordHolder eah = (EditWordHolder) pane;
            eah.getEditor().savePage();
            WPDocument doc = (WPDocument) eah.getEditor().getDocument();
            doc.getTracker().refreshEnabled();
        }
    }

    private void writeAuxSheets(BinderFile stream, Vector<Worksheet> sheets) throws IOException {
        // For each non-null worksheet, the auxiliary DoorsSheet's unit records come before the
        // sheet's own cell records; a null vector writes nothing.
        if (sheets == null) {
            return;
        }
        for (int i = 0, len = sheets.size(); i < len; i++) {
            Worksheet sheet = sheets.get(i);
            if (sheet != null) {
                DoorsSheet auxSheet = sheet.getAuxSheet();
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
        // The id and start position are recorded before any cell record, so saveSheetIds can later
        // point at this sheet.
        sheetIds.add(Integer.valueOf(id));
        sheetOffsets.add(Long.valueOf(stream.getFilePointer()));
        CellRecord cr = new CellRecord();
        // Non-FT sheets reset the book's need-save state as they are written.
        if (!sheet.isFTSheet()) {
            sheet.getBook().resetNeedSave();
        }
        // Maps each cell object to the rectangles already written as area records, so cells inside
        // them are skipped later.
        Hashtable<CellModel, Rectangle[]> overcells = new Hashtable<CellModel, Rectangle[]>();
        PositionIterator<CellModel> it = sheet.iteratorRow();
        while (it.hasNext()) {
            CellModel cell = it.next();
            if (!cell.isEmpty()) {
                int row = it.getRow();
                int col = it.getCol();
                // Cells past 0-based row 65535 or column 16383 are not written.
                if (row <= 65535 && col <= 16383 && !isCellCovered(overcells, row, col, cell)) {
                    Rectangle rect = findMergedArea(row, col, cell, sheet, overcells);
                    // A run of at least three rows or columns becomes one area record (type 125)
                    // with 1-based bounds. For x 2, y 4, width 3 and height 2 that is rowIndex 5,
                    // startColumn 3, recordType 6 (the last row) and endColumn 5.
                    if (rect != null) {
                        cr.sheetIndex = sheet.getID();
                        cr.rowIndex = (int) rect.getY() + 1;
                        cr.startColumn = (int) rect.getX() + 1;
                        cr.recordType = cr.rowIndex + (int) rect.getHeight() - 1;
                        cr.endColumn = cr.startColumn + (int) rect.getWidth() - 1;
                        cr.cell = cell;
                        stream.writeAreaRecord(cr, (byte) 125, (byte) 4);
                        addRectangle(cell, overcells, rect);
                    } else {
                        // Same cell object as the left neighbour: record 13 carries the 1-based
                        // position, with endColumn set to col, the neighbour's 1-based column.
                        CellModel cell2 = sheet.getCell(row, col - 1);
                        if (cell2 != null && cell == cell2) {
                            cr.rowIndex = row + 1;
                            cr.startColumn = col + 1;
                            cr.endColumn = col;
                            stream.writeRecord(cr, (byte) 13);
                        } else {
                            // Same object as the cell above: record 14 carries recordType = row,
                            // the upper neighbour's 1-based row. Any other cell is written in full
                            // as record 1 through init.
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
        // Example: for /docs/a.eio, saveMode 0 gives realTimeSaveDir/$a.eio and any other mode
        // gives /docs/$a.eio; findBackupFile adds the suffix and the numbering.
        String s = saveMode == 0 ? (realTimeSaveDir + File.separatorChar + "$" + exists.getName()) : (exists.getParent() + File.separatorChar + "$" + exists.getName());
        return s;
    }

    private void writeSheets(DoorsWorkbook doc, BinderFile stream) throws IOException {
        // Sheets listed in unit (7,15) of sheet 600001, which writeHeaderSheet fills just before,
        // are left to writeSheetData. Negative ids are skipped, and the two excluded codes come
        // later in saveDocument.
        int[] sheetIDs = doc.getSheetIDs();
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
            // Only types 0 and 2 are written; type 2 writes the sheet alone.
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
        // Looks beside the file for its name prefixed with ".$" or "$", depending on
        // Theme.arrowSign. Returns the file only if it exists, and null for a missing or null
        // input.
        if (file == null || !file.exists()) {
            return null;
        }
        String ext = emo.ebeans.Theme.arrowSign == 1 ? ".$" : "$";
        String str = file.getParent() + File.separatorChar + ext + file.getName();
        str += "";
        File tempFile = new File(str);
        return tempFile.exists() ? tempFile : null;
    }

    public static boolean isLocked(File doc) {
        return false;
    }

    private File findBackupFile(File file, String name, int action) {
        // Tries base+suffix, then base(2)+suffix, base(3)+suffix and so on. Returns the first
        // candidate whose stored id (.bak and .atr via readFileId) or timestamp (others via
        // readSavedTimestamp) equals the source's saved timestamp; stops with null at the first
        // missing name.
        String str = buildSavePath(file, name);
        String suffix = "";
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
        // Rectangles are half-open: x 2 with width 3 covers columns 2, 3 and 4 and not 5.
        Object obj = overcells.get(cell);
        if (obj == null) {
            return false;
        }
        Rectangle[] rects = (Rectangle[]) obj;
        for (Rectangle r : rects) {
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
        // Nothing is recorded unless recording and background autosave are on and both a backup
        // file and a stream are open.
        if (!saving || !autoSave || backupFile == null || stream == null) {
            return;
        }
        if (active) {
            putCellValue(sheetid, row, col, obj);
            return;
        }
        try {
            // inSave stays set for the write and is restored in the finally block, even when the
            // write fails.
            boolean oldb = DoorsRegistry.inSave;
            DoorsRegistry.inSave = true;
            FileConstants.refresh();
            DoorsSheet dsheet = null;
            if (workbook != null) {
                dsheet = workbook.getDoorsSheet(sheetid);
            }
            boolean flag = false;
            // Attributes are adjusted for saving before the record is built, and restored in the
            // finally block.
            if (obj instanceof DoorsAttribute) {
                flag = true;
                ((DoorsAttribute) obj).adjustBeforeSave(dsheet, row, col);
            }
            ObjectRecord res = new ObjectRecord();
            res.set(sheetid, row, col, obj);
            // saving is false during the write, so any notifySheetChanged the write triggers
            // returns at the first check. The flush sends each change to the file at once.
            saving = false;
            try {
                stream.writeRecord(res, (byte) 3);
                stream.flush();
            } finally {
                DoorsRegistry.inSave = oldb;
                saving = true;
                if (flag) {
                    ((DoorsAttribute) obj).adjustAfterSave(dsheet, row, col);
                }
            }
        } catch (IOException e) {
            // A failed write closes the stream, deletes the backup and stops recording.
            closeStream();
        }
    }

    private long readFileId(File doc) {
        // Reads the first long, and only when it equals the marker constant is the second long
        // returned as the id. Any error, including a short or missing file, gives -1.
        long version = -1;
        BinderFile dfile = null;
        try {
            dfile = new BinderFile(doc, "r");
            long ver = dfile.readLong();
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
        // Sorts the third field of each getAllCells entry into three title lists by the app type
        // in its id array (1, 2 or 3). The sheet names and the three lists then go to row 1 of
        // sheet 600001 (columns 19, 20, 21 and 31), and the book is registered.
        Object[][] sheetObjs = doc.getAllCells();
        Vector<String> vector1 = new Vector<String>();
        Vector<String> vector2 = new Vector<String>();
        Vector<String> vector3 = new Vector<String>();
        if (sheetObjs != null) {
            for (Object[] sheetObj : sheetObjs) {
                int[] oid = (int[]) sheetObj[0];
                int sheetAppType = oid[1];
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
        DoorsRegistry.register(doc);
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
        // lengths is cut to lockedRows.length + 1 entries: with 3 locked rows and 6 lengths, the
        // first 4 remain.
        if (lengths != null) {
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
        // For a header that isn't current, a lastPos past the first length falls back to 10248,
        // the same start openDocument uses for a header without a body offset.
        if (!header.current) {
            if (lengths != null && lastPos > lengths[0]) {
                lastPos = 10248L;
            }
        }
        // maxOffset of a null or empty lengths array is Long.MAX_VALUE, so cursorPos is then
        // replaced by maxOffsetA.
        if (cursorPos < maxOffset(lengths)) {
            cursorPos = maxOffsetA;
        }
    }

    private void checkFileName(DoorsWorkbook doc) {
        // Renames the first sheet to the book's file extension when they differ; a book without
        // sheets is left alone.
        Vector<DoorsSheet> sheets = doc.getAllSheets();
        if (sheets.size() > 0) {
            DoorsSheet sheet = sheets.get(0);
            if (!doc.getFileExtension().equals(sheet.getName())) {
                MainApp.getInstance().getMainControl().getNavigation();
                DoorSheetUtils.renameRecord(doc, sheets.get(0), doc.getFileExtension());
            }
        }
    }

    private byte[] getContentBytes() {
        // Header unit 33: baseName decoded with Base642.decode when it is present, else checksum2.
        if (baseName != null && baseName.length() > 0) {
            return Base642.decode(baseName);
        } else {
            return checksum2;
        }
    }

    public static int getMode() {
        // 1 by default; saveDocument and writeDocument2 switch it for the length of a save and put
        // it back.
        return fileVersion;
    }

    private boolean isProtected(DoorsWorkbook doc) {
        // An autosave book counts as protected. Otherwise unit (0,1,15) must be an int array whose
        // first element is 1; getFlags turns this into bit value 2.
        if (doc.isAutoSave()) {
            return true;
        }
        SpreadsheetBook book = doc.getDocumentInfo();
        if (book == null) {
            return false;
        }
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

    /**
     * Flushes outstream first so the copied bytes follow everything already buffered. Reads in
     * chunks of up to 8192 bytes until the length taken at the start is copied or a read returns
     * nothing; a 20000-byte file goes as 8192, 8192 and 3616.
     */
    public static void copyFile(File f, BinderFile outstream) throws IOException {
        if (!f.isFile()) {
            return;
        }
        byte[] buf = new byte[8192];
        long fleng = f.length();
        outstream.flush();
        BinderFile nstream = new BinderFile(f, "r");
        long tlen = 0l;
        try {
        while (true) {
            synchronized (buf) {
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
        } finally {
            nstream.close();
        }
        return;
    }

    public static File createSaveFile(int filetype, boolean toClient, boolean isTemp) {
        // fileIndex grows for every non-negative type. A negative type only lifts it from 0 to 1
        // and otherwise reuses the current index.
        if (!(filetype < 0)) {
            fileIndex++;
        } else if (fileIndex == 0) {
            fileIndex++;
        }
        String root = StoragePaths.getPathByType(0);
        File file = new File(root);
        // A regular file sitting at the root path is renamed to root + "backup" so the folder can
        // be created.
        if (file.isFile()) {
            file.renameTo(new File(root + "backup"));
            file = new File(root);
        }
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        // Name = root, getTypeName prefix, index and extension. While that file exists or a
        // registered book uses the name, the index rises: if prefix1.eio exists, prefix2.eio is
        // tried next.
        String filename = root + File.separator + getTypeName(filetype);
        String ext = getExtension(toClient, filetype, isTemp);
        StringBuilder sb = new StringBuilder();
        sb.append(filename).append(fileIndex);
        String newname = sb.append(ext).toString();
        while (true) {
            if (fileExists(newname) || DoorsRegistry.findBook(newname) != null) {
                sb = new StringBuilder();
                sb.append(filename).append(++fileIndex);
                newname = sb.append(ext).toString();
            } else {
                break;
            }
        }
        File f = new File(newname);
        // Non-negative types also make sure DoorsRegistry's temp folder exists.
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
        // Types 2 and 3 are stored as they are, 5 and 6 leave mode unchanged, and every other type
        // becomes 1.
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

    private boolean isTooShort(String[] recentPaths) {
        // True when any listed file is shorter than getTimeoutMillis() × 1000 bytes; a missing
        // file has length 0 and counts as short. saveDocument uses it to stop a save whose temp
        // parts changed.
        int millionMillis = SheetOptions.getTimeoutMillis();
        for (String path : recentPaths) {
            if (emo.commonkit.CommonFiles.getFile(path).length() < millionMillis * 1000L) {
                return true;
            }
        }
        return false;
    }


	public static int sharedMode;

	/**
	 * Cleared at the start of each save; if setExportMode sets it again during the write, save
	 * finishes with prepareSave(…, 8) instead.
	 */
	private boolean exportMode;

	private boolean skipAutoSave;

	private String lastName;

	/**
	 * Picks query refresh mode 1 (set) or 3 (clear) at the end of a temporary open.
	 */
	private boolean refreshQueries;

	private boolean pending;

	transient Hashtable<Integer, ObjectRecord> units = new Hashtable<>();

	private long dataStart;

	private byte[] data2;

	/**
	 * Book this saver works on. The constructors, openDocument, attachDocument, setBinder and the
	 * save methods set it, and release clears it.
	 */
	private DoorsWorkbook document;

	/**
	 * Reads data into a new workbook and returns it, or null on any refusal or failure. temp
	 * selects a registered, recoverable book with prompts and backup replay that stays active;
	 * otherwise a plain WorkBookDocument is read and the previously active book returns
	 * afterwards.
	 */
	private DoorsWorkbook openDocument(Object data, String path, int type, boolean temp) {
		if (data == null) {
			return null;
		}

		// Kept so saveToBytes can convert from the same source again.
		this.lock = data;

		File file;
		if (data instanceof File) {
			this.sourceFile = file = (File) data;
			path = CommonFiles.getPath(file);
			currentPath = path;
		} else if (data instanceof byte[]) {
			// A byte array without a path gets a newly generated file name; getSaveFile(-1) only
			// raises fileIndex from 0.
			if (path == null || path.length() == 0) {
				file = this.getSaveFile(-1);
				this.sourceFile = file;
				path = CommonFiles.getPath(file);
				currentPath = path;
			} else {
				this.sourceFile = CommonFiles.getFile(currentPath = path);
			}
		} else {
			// Any other source type clears path, so the rename step near the end is skipped.
			path = null;
		}

		// isImporting reports true until the finally block clears it.
		FileConstants.setReading(true);
		boolean forEIOConvert = MainControl.forEIOConvert;
		// No change is recorded while reading.
		this.saving = false;
		this.setSaveType(type);
		FormatHandler handler = FormatResolver.resolve(data).getConverter();

		boolean success = false;
		try {
			// A failing check counts as no conversion needed.
			success = handler.needsConversion(data);
		} catch (IOException exc) {
			success = false;
		}

		// The source has to be converted first; the converted copy is read instead.
		if (success) {
			ensureSaveFolder();

			String str = this.currentPath;
			// The last of File.separatorChar or '/' counts: currentPath /a/b/c.doc gives
			// tempDir/c.doc.bak1.
			int separatorIndex = Math.max(str.lastIndexOf(File.separatorChar), str.lastIndexOf(47));
			String backupPath = RealTimeSaver.tempDir + File.separatorChar + currentPath.substring(separatorIndex + 1) + ".bak1";
			this.backupFile2 = new File(backupPath);
			// A failed conversion ends the open before any book exists.
			if (!handler.convert(data, this.backupFile2)) {
				FileConstants.setReading(false);
				return null;
			}
		}

		BinderFile stream = null;
		DoorsWorkbook savedDoc = DoorsRegistry.getActive();
		// Set once the document is handed out; until then it is disposed on every exit.
		boolean opened = false;
		try {
			Object obj = this.backupFile2 == null ? data : this.backupFile2;
			stream = this.openStream(obj);
			// loadHeader copies the header into this saver's fields; the stream is closed here and
			// opened again for the body.
			this.state = this.loadHeader(0L, stream);
			stream.close();

			this.shouldSave(type);
			this.formatId = 0;

			// A temporary open is refused when the lowest bit of the header flags is set.
			if (temp && (this.state.flags & 1) != 0) {
				AwManager.showErrorKey("e10872");
				return null;
			} else if (temp && this.mode != 2 && !this.autoMode.equals("0")) {
				// Refuses when autoMode isn't "0" and a registered book for the same path already
				// has sheets.
				DoorsWorkbook found = DoorsRegistry.findBook(this.currentPath);
				DoorsWorkbook doors[] = found == null ? null : new DoorsWorkbook[] {found};
				int bookCount = doors == null ? 0 : doors.length;
				for (int i = 0; i < bookCount; i += 1) {
					if (doors[i].getSheetNumber() != 0) {
						AwManager.showErrorKey("w11253");
						return null;
					}
				}
			}
			// isLegacyFormat now reflects the headerSize loadFromState just copied.
			boolean currentFormat = !this.isLegacyFormat();
			if (type == 5 || type == 6) {
				this.timestamp = this.nextRandomLong();
			}

			String formatName = this.state.getFormatName();

			// An unsupported header or a missing format name ends the open; the message is left
			// out while converting.
			if (!this.state.supported || formatName == null) {
				if (!forEIOConvert) {
					AwManager.showErrorKey("w11035");
				}
				return null;
			}

			this.helper = new KeyInfo();
			// A stored key moves view mode 0 to 1 before the key helper takes the view mode.
			if (this.encryptedKey != null && this.getViewMode() == 0) {
				this.setViewMode(1);
			}

			this.helper.setViewMode(this.getViewMode());
			if (this.helper.getStatus() != 0 && this.encryptedKey != null) {
				if (forEIOConvert || !this.hasNoData()) {
					return null;
				}
				if (this.helper.isEnhanced()) {
					this.changeLog = new RevisionLog();
				} else if (this.helper.needsOlePassword()) {
					this.helper.setLegacyPassword(this.fileName);
					this.helper.save();
				} else if (this.helper.needsUserPassword()) {
					this.helper.loadUserPassword();
					this.helper.save();
				}
			}

			// Temporary opens that aren't read-only or type 7 check access. Header data means a
			// password prompt; a checked-once file asks whether to open read-only (answer 0),
			// normally, or not at all (answer 2).
			if (this.mode != 2 && temp && type != 7) {
				if (this.data != null) {
					if (forEIOConvert || !this.promptPassword()) {
						return null;
					}
				} else if (this.checkedOnce) {
					if (forEIOConvert) {
						return null;
					}

					int answer = AwManager.showTitledDialog("q61042", getFileName(currentPath), "");
					if (answer == 0) {
						this.mode = 2;
					} else if (answer == 2) {
						return null;
					}
				}
			}

			// At least one hidden-row code must be a sheet type LookupTables knows, otherwise the
			// file is refused.
			if (this.hiddenRows != null && this.hiddenRows.length != 0) {
				int hiddenCount = this.hiddenRows == null ? 0 : this.hiddenRows.length;
				boolean noSheetFound = true;
				for (int i = 0; i < hiddenCount; i += 1) {
					if (this.lookupSheetName(this.hiddenRows[i]) != null) {
						noSheetFound = false;
						break;
					}
				}
				if (noSheetFound) {
					AwManager.showErrorKey("w11199");
					return null;
				}
			}
			boolean headerSupported = this.state.supported;
			this.elapsedTime = this.state.getVersion();
			// end is the header's data length plus its version value.
			if (headerSupported) {
				this.end = this.state.getDataLength() + this.elapsedTime;
			} else {
				this.end = this.maxOffsetA;
			}

			boolean keepFormat = this.state.keepFormat || currentFormat;
			// An empty column-id list, or one longer than 65537 entries, is replaced by an empty
			// array before the book is created.
			if (this.columnIds == null || this.columnIds.length == 0 || this.columnIds.length > 65537) {
				this.columnIds = new int[0];
			}

			boolean recovering = false;
			if (temp) {
				// Temporary opens create a registered book and look for a .bak autosave whose
				// stored id matches this file's timestamp.
				this.document = DoorsRegistry.createBook(this.columnIds, false, this);
				this.document.setBookName(getFileName(this.currentPath));
				DoorsRegistry.register(this.document);
				this.document.setSheetNumber(0);

				if (this.autoSaveEnabled2) {
					this.backupFile = this.findBackupFile(this.sourceFile, this.sourceFile.getPath(), 1);
					if (this.backupFile != null && !this.isLocked(this.backupFile)) {
						// Only a backup of at least 40 bytes holds data to recover.
						if (this.backupFile.length() >= 40L) {
							if (this.lastPos == 0L && this.checkpoint == 0L) {
								this.sourceFile.getPath().startsWith("\\\\");
							}
							this.inProgress = true;
							this.document.setVisible(true);

							recovering = true;
						}
					} else {
						// Without a matching, unlocked backup, autosave recovery is turned off for
						// this saver.
						this.autoSaveEnabled2 = false;
					}
				}
			} else {
				// Other opens read into a plain WorkBookDocument that is active during the read.
				this.document = new WorkBookDocument(this.columnIds, this);
				this.document.setBookName(getFileName(this.currentPath));
				this.document.getSheetOrder(1073741824);
				DoorsRegistry.register(this.document);
				DoorsRegistry.setActive(this.document);
				this.document.setSheetNumber(0);
			}

			// Bit value 2 of the header flags opens the book protected.
			if ((this.state.flags & 2) != 0) {
				this.document.setProtected(true);
			}

			if (!this.skipPrompt(type, temp)) {
				return null;
			}

			// previousBook returns after a non-temp read; a temp read leaves activeBook null at
			// the end.
			DoorsWorkbook previousBook = RealTimeSaver.activeBook;
			RealTimeSaver.activeBook = this.document;
			if (this.mode == 2) {
				this.document.setReadOnly(true);
			}

			this.document.setSheetOrder(this.saveMode);
			obj = this.backupFile2 == null ? data : this.backupFile2;
			stream = this.openStream(obj);
			stream.attach(this.document);
			stream.setBounds(this.dataOffset, this.startOffset, this.dataLength);
			FileConstants.beginRead();
			// The body starts at the header's body offset, or at 10248 when the header isn't
			// supported.
			long savePos = headerSupported ? this.state.getBodyOffset() : 10248L;
			// Example: end 92168 and savePos 10248 give (92168 − 10248) / 8192 = 10 blocks.
			stream.setBlockCount((int) ((this.end - savePos) / 8192L));
			SpreadsheetBook tempDoc = this.document.getDocumentInfo();
			// When cursorPos reached maxOffsetA, the range after the last lengths entry is read
			// before the range from savePos up to it. Without a usable lengths array the whole
			// range is read at once.
			if (this.cursorPos >= this.maxOffsetA) {
				if (this.lengths != null && this.lengths.length > 0 && this.lengths[this.lengths.length - 1] < this.maxOffsetA) {
					this.readRecordRange(stream, this.document, this.lengths[this.lengths.length - 1], this.maxOffsetA, true, 1);
					this.readRecordRange(stream, this.document, savePos, this.lengths[this.lengths.length - 1], true, 1);
				} else {
					this.readRecordRange(stream, this.document, savePos, this.maxOffsetA, true, 1);
				}

				if (tempDoc != null) {
					tempDoc.recoverData();
				}

				FontUtil.initFonts(this.document);
			} else {
				// Otherwise records from the last lengths entry to cursorPos come first, then the
				// body up to lastPos, then the rest up to the last lengths entry.
				this.readRecordRange(stream, this.document, this.lengths[this.lengths.length - 1], this.cursorPos, false, 1);
				this.disposeSharedAttrs(this.document);
				FontUtil.initFonts(this.document);
				this.loadDocument(stream, this.document, savePos, this.lastPos);
				// A format id of 1 on these types needs isAvailable; if it says no, the document
				// is released and the previous active book returns.
				if (temp && (type == 1 || type == 0 || type == 8) && this.formatId == 1 && !this.isAvailable()) {
					this.release();
					DoorsRegistry.setActive(savedDoc);
					return null;
				}

				this.readRecordRange(stream, this.document, this.lastPos, this.lengths[this.lengths.length - 1], true, 1);
				if (tempDoc != null) {
					Vector<Worksheet> sheets = tempDoc.getSheetVector();
					if (sheets != null) {
						int sheetCount = sheets.size();
						// Worksheet names that collectSheetIds stored in unit (10,7) are applied
						// only when their count matches: [null, "A", null] gives template1, A,
						// template2.
						Object storedNames = this.document.getDoorsUnit(600001, 10, 7);
						if (storedNames instanceof String[]) {
							String strs[] = (String[]) storedNames;
							if (sheetCount == strs.length) {
								// Unnamed sheets get numbered default names.
								int templateNumber = 1;
								for (int i = 0; i < sheetCount; i += 1) {
									if (strs[i] == null) {
										sheets.get(i).setName("template".concat(String.valueOf(templateNumber)));
										templateNumber += 1;
									} else {
										sheets.get(i).setName(strs[i]);
									}
								}
							}
						}
					}
				}
				// recoverData(temp) returning false ends the open; the finally block disposes the
				// book.
				if (tempDoc != null && !tempDoc.recoverData(temp)) {
					return null;
				}
				// Headers past version 19 also carry records between created and end.
				if (this.state.getVersion() > 19) {
					readRecords(this.document, stream, this.created, this.end);
				}
			}

			// The range-table sheet at FormatTables.rangeTable[20][0] is dropped once reading is
			// done.
			this.document.getDoorsSheet(FormatTables.rangeTable[20][0]).dispose();
			if (!temp) {
				// A non-temp read deletes sourceFile when its path ends in .bak1, finishes the
				// book, and puts back the active book and activeBook.
				if (CommonFiles.getPath(this.sourceFile).endsWith(".bak1")) {
					this.sourceFile.delete();
				}

				this.document.refreshBook();
				this.releaseSheets(this.document);
				this.document.resetState();
				DoorsRegistry.setActive(savedDoc);
				RealTimeSaver.activeBook = previousBook;
			} else {
				// Replays the autosave backup from byte 40 as workbook records in batch mode, with
				// colIndexes held aside meanwhile. Type-1 sheets then get their solid links
				// adjusted, and mustSave marks the recovered book as changed.
				if (recovering) {
					RealTimeSaver.activeBook = this.document;
					this.inProgress = true;
					int tempColIndexes[] = this.colIndexes;
					this.colIndexes = null;
					this.document.getSharedAttrLib().setBatchMode(true);
					this.recoverFromFile(this.backupFile, 40L, false, false);

					if (tempDoc != null) {
						tempDoc.resetData();
					}
					int sheetIds[] = this.document.getSheetIDs();
					int idCount = sheetIds == null ? 0 : sheetIds.length;
					for (int i = 0; i < idCount; i += 1) {
						DoorsSheet sheet = this.document.getDoorsSheet(sheetIds[i]);
						if (sheet != null && sheet.getType() == 1) {
							this.releaseSheet(sheet);
						}
					}
					RealTimeSaver.activeBook.getSharedAttrLib().setBatchMode(false);
					this.colIndexes = tempColIndexes;
					this.document.mustSave();
				}
				this.cleanupSheets(type);
				this.document.resetState();
				DoorsRegistry.setLoading(false);
				if (!headerSupported) {
					this.applyHeader(this.state, this.document);
				}
				DoorsRegistry.release();

				try {
					// A recovered book not kept in its format and not on a path starting with two
					// backslashes is marked for saving; errors here are only logged.
					if (this.inProgress && !keepFormat && !this.currentPath.startsWith("\\\\")) {
						this.document.mustSave();
					}
				} catch (Exception exception0) {
					ErrorLogger.writeException(exception0);
				}

				if (recovering) {
					int len = this.lockedRows.length;
					int lockedCount = 0;
					for (int i = 0; i < len && this.lockedRows[i] >= 1; i += 1) {
						lockedCount += 1;
					}

					if (lockedCount > 0) {
						int nums[] = new int[lockedCount];
						System.arraycopy(this.lockedRows, 0, nums, 0, lockedCount);
					}
				}
				// When the caller's path differs from the one read, the book takes that path and
				// its name.
				if (path != null && !path.equals(this.currentPath)) {
					this.sourceFile = CommonFiles.getFile(path);
					this.currentPath = path;
					this.document.setBookName(getFileName(path));
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException exception) {
						}
					}
				}
				if (type != 5 && type != 6) {
					// Types other than 5 and 6 clear option 256.
					this.document.setOptionValue(256, null);
				}
				DoorsRegistry.setActive(this.document);
				DoorsRegistry.release();
				// A book that wasn't recovered gets save type 17 and active sheet 17, as
				// openDocumentFile also does.
				if (!this.inProgress) {
					this.document.setSaveType(17);
					this.document.setActiveSheetID(17);
				}
				RealTimeSaver.activeBook = null;
				this.asCopy = true;
				this.sourceFile.lastModified();
				String name = this.document.getBookName();
				MainApp.getInstance().getMainControl().getNavigation();
				// Names not of supported type 5 and not ending in .eio get an .eio name:
				// report.xls becomes report.eio, and a name without a dot just gains the
				// extension.
				if (!DoorSheetUtils.isSupportedFileType(name, 5) && !name.toLowerCase().endsWith(".eio")) {
					int dotIndex = name.lastIndexOf(46);
					MainApp.getInstance().getMainControl().getNavigation().setDocumentName(this.document,
							(dotIndex > 0 ? name.substring(0, dotIndex) : name).concat(".eio"));
				}
				if (this.document.getDocumentInfo() != null) {
					// Query refresh mode is 1 when refreshQueries is set, else 3.
					this.document.getDocumentInfo().openRefreshQuery(this.document.getDocumentInfo(), this.refreshQueries ? 1 : 3);
					this.document.getDocumentInfo().resetShowFlag();
				}
				FileConstants.setReading(false);
				// After a recovery the user is asked to save; answer 0 saves at once and stores
				// the book as option 26.
				if (temp && this.inProgress) {
					int answer = AwManager.showErrorKey("q51106");
					if (answer == 0) {
						MainApp.getInstance().getMainControl().fileMethods.saveWorkbook(this.document);
						this.document.setOptionValue(26, this.document);
					}
				}
			}
			// From here the book belongs to the caller, so the finally block leaves it alone.
			opened = true;
			return this.document;
		} catch (Exception exception) {
			ErrorLogger.writeException(exception);
			if (temp) {
				AwManager.showTitledDialog("w10727", getFileName(currentPath), "");
			}
			// The catch clears document after disposing it, so the finally block doesn't dispose
			// it a second time.
			if (this.document != null) {
				DoorsRegistry.unregister(this.document);
				this.document.dispose();
				this.document = null;
				DoorsRegistry.setActive(savedDoc);
			}
			return null;
		} finally {
			FileConstants.setReading(false);
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException exception4) {
				}
			}
			// Every early return inside the try passes through here. A book created before it is
			// unregistered and disposed, and the previous active book returns.
			if (!opened && this.document != null) {
				DoorsRegistry.unregister(this.document);
				this.document.dispose();
				DoorsRegistry.setActive(savedDoc);
			}
		}
	}

    /**
     * Digest promptPassword checks typed passwords against; while it is null no dialog is shown.
     */
    private byte[] passwordData;

    /**
     * Header position that updateSavedState promotes to cursorPos.
     */
    private long offsetB;

    /**
     * Set by saveToFileInternal when the target differs from currentPath, and by setUpdated.
     * finalizeSave then copies the source first, and updateSavedState promotes offsets; cleared
     * after each save.
     */
    private boolean dirty;

    public static int main_xl;

    private boolean realTimeEnabled = true;

    private String sourcePath;

    /**
     * Text shown in the password dialog; empty when null.
     */
    private String passwordText;

    private boolean readOnly;

    /** Whether the document changed since it was opened; the background reader (emo.fc.ReadTask) sets it. */
    public boolean modified;

    // stands in for a null cell value in the sheet cache
    private static final Object EMPTY_VALUE = new Object();

    private long offset;

    private long dataOffset2;

    /**
     * forOffset picks dataOffset, otherwise dataLength. A negative value, or one whose low 32 bits
     * fall on the rejected side of 8201, is replaced by a fixed default and stored back before
     * being returned.
     */
    private long getVersion(boolean forOffset) {
        if (forOffset) {
            long value = this.dataOffset;
            // out-of-range values fall back to the default version
            if (value < 0L || 8201L < (0xffffffffL & value)) {
                this.dataOffset = 27021597764231177L;
            }
            return this.dataOffset;
        }
        long value = this.dataLength;
        if (value < 0L || 8201L > (0xffffffffL & value)) {
            this.dataLength = 27021597764231177L;
        }
        return this.dataLength;
    }

    public static DoorsWorkbook getOrOpenDocument(String path) {
        // Returns a book already registered under the path; otherwise opens the file through
        // openDocumentFile.
        DoorsWorkbook doc = DoorsRegistry.findBook(path);
        if (doc != null) {
            return doc;
        }
        return openDocumentFile(path, false, true);
    }

    private static DocHeader readHeader(long offset, BinderFile file) {
        // The 30-byte version string at versionOffset() past offset selects the extended or basic
        // layout, and both are then read from offset itself. End of file gives null silently;
        // other read errors are logged first.
        DocHeader header = new DocHeader();
        try {
            file.seek(DocHeader.versionOffset() + offset);
            String version = DocHeader.readString(30, file);
            file.seek(offset);
            if (version.equals("1.2-0000-100")) {
                header.readExtended(file);
            } else {
                header.readBasic(file);
            }
            return header;
        } catch (IOException exp) {
            if (!(exp instanceof EOFException)) {
                ErrorLogger.writeException(exp);
            }
            return null;
        }
    }

    private long maxOffset(long[] array) {
        // Largest entry up to the first zero after index 0: [100, 300, 200, 0, 900] gives 300.
        // Null or empty input gives Long.MAX_VALUE.
        if (array != null && array.length >= 1) {
            long value = array[0];

            int size = array.length;

            for (int i = 1; i < size; i++) {
                if (array[i] == 0L) {
                    break;
                }

                if (array[i] > value) {
                    value = array[i];
                }
            }

            return value;
        } else {
            return Long.MAX_VALUE;
        }
    }

    private void releaseSheet(DoorsSheet sheet) {
        SolidLinkUtils.adjustSolidsAfterOpen(sheet);
    }

    private void applyCellUnits(DoorsWorkbook doc, boolean skipEditors) {
        // Unless saving locally or converting, pending editor pages are saved first. Then every
        // app-type 1 or 3 sheet gets unit (84,0) set to Units.defaultScale, walking from the last
        // sheet to the first.
        if (!skipEditors && !MainControl.forEIOConvert) {
            savePendingEditor(1);
            savePendingEditor(3);
        }

        Vector sheets = doc.getAllSheets();
        int size = sheets.size();

        int i = size - 1;
        while (true) {
            DoorsSheet sheet;
            if (i < 0) {
                break;
            }

            sheet = (DoorsSheet) sheets.get(i);
            if (sheet.getAppType() == 1 || sheet.getAppType() == 3) {
                sheet.setDoorsUnit(84, 0, new Float(Units.defaultScale));
            }

            --i;
        }
    }


    private static void releaseSheets(DoorsWorkbook doc) {
        // After a read, type-1 sheets get their shapes adjusted, charts in column 49 selected and
        // solids linked. Type-0 sheets of app type 1 or 3 scale link sizes against their auxiliary
        // sheet, and the image and value caches are cleared at the end.
        int[] ids = doc.getSheetIDs();
        int len = ids == null ? 0 : ids.length;

        for (int i = 0; i < len; i++) {
            DoorsSheet sheet = doc.getDoorsSheet(ids[i]);
            if (sheet != null) {
                if (sheet.getType() == 1) {
                    ShapeHelper.adjustSheet(sheet);
                    ChartUtils.selectChartsInColumn(sheet, 49);
                    ShapeHelper.linkNextSolids(sheet);
                } else if (sheet.getType() == 0 && (sheet.getAppType() == 1 || sheet.getAppType() == 3)) {
                    SolidLinkUtils.scaleLinkSizes(sheet, sheet.getAuxSheet());
                }
            }
        }

        ImageCache.reset();
        ValueCache.clearCaches();
    }

    private void loadDocument(BinderFile ditFile, DoorsWorkbook doc, long fileSize, long threshold) throws IOException {
        // Reads [fileSize, threshold), then registers the book again.
        readRecordRange(ditFile, doc, fileSize, threshold, true, 1);
        DoorsRegistry.register(doc);
    }

    private static void addRectangle(CellModel cell, Hashtable<CellModel, Rectangle[]> table, Rectangle rectangle) {
        // Appends by copying into an array one longer; the first rectangle for a cell creates a
        // one-element array.
        Rectangle[] rects = table.get(cell);
        if (rects == null) {
            table.put(cell, new Rectangle[]{rectangle});
        } else {
            Rectangle[] grown = new Rectangle[rects.length + 1];
            System.arraycopy(rects, 0, grown, 0, rects.length);
            grown[rects.length] = rectangle;
            table.put(cell, grown);
        }
    }

    private static int readCount(BinderFile file, int itemSize, int minCount) throws IOException {
        // Rejects counts below minCount or needing more bytes than remain: with 10 bytes left and
        // 8-byte items, a count of 2 (16 bytes) throws. The long product keeps large counts from
        // overflowing.
        int count = file.readInt();
        if (count < minCount || (long) count * itemSize > file.length() - file.getFilePointer()) {
            throw new IOException("Invalid record count: " + count);
        }
        return count;
    }

    public static DoorsWorkbook readDocument(BinderFile file, long start, long end) throws IOException {
        // Reads the layout writeDocument2 writes: a header long, the offset count and offsets,
        // then the sheet-id list. The position after the ids is the base all offsets are measured
        // from.
        FileConstants.reset();
        file.seek(start);
        long headerSize = file.readLong();
        int offsetCount = readCount(file, 8, 1);
        long[] offsets = new long[offsetCount];

        for (int i = 0; i < offsetCount; ++i) {
            offsets[i] = file.readLong();
        }

        int sheetCount = readCount(file, 4, 0);
        int[] sheetIds = new int[sheetCount];

        for (int i = 0; i < sheetCount; ++i) {
            sheetIds[i] = file.readInt();
        }

        // A fresh saver is attached to the new book, and its headerSize takes the low 32 bits of
        // the stored header long.
        WorkBookDocument doc = new WorkBookDocument(sheetIds, new RealTimeSaver());
        doc.getSheetOrder(1342177280);
        RealTimeSaver mainSave = doc.getMainSave();
        mainSave.setQuietMode(false);
        mainSave.headerSize = 4294967295L & headerSize;
        file.setBounds(headerSize, headerSize, headerSize);
        file.setDocument(doc);
        long base = file.getFilePointer();
        // A non-negative first offset means the stored ranges come first: each pair of offsets is
        // one range, and the body then ends at base + offsets[0]. Otherwise the caller's end bound
        // is used.
        if (offsets[0] >= 0L) {
            int rangeCount = offsetCount / 2;

            for (int i = 0; i < rangeCount; ++i) {
                readRecords(doc, file, base + offsets[i * 2], base + offsets[i * 2 + 1]);
            }

            disposeSharedAttrs(doc);
            DoorsSheet rangeSheet = doc.getDoorsSheet(FormatTables.rangeTable[20][0]);
            rangeSheet.dispose();
            end = base + offsets[0];
        }

        readRecords(doc, file, base, end);
        SpreadsheetBook book = doc.getDocumentInfo();
        if (book != null) {
            book.recoverData();
        }

        releaseSheets(doc);
        FileConstants.reset();
        return doc;
    }

    public static ClipItem loadClipItem(String path) {
        // Reads the whole file with readDocumentSimple; a null path or a read error (logged) gives
        // null.
        if (path == null) {
            return null;
        } else {
            DoorsWorkbook doc = null;

            try {
                BinderFile file = new BinderFile(path, "r");
                try {
                    doc = readDocumentSimple(file, 0L, file.length());
                } finally {
                    file.close();
                }
            } catch (IOException exp) {
                ErrorLogger.writeException(exp);
            }

            if (doc == null) {
                return null;
            } else {
                return ClipboardHelper.createItem(doc);
            }
        }
    }

    private static String getTypeName(int docType) {
        // Name prefix for createSaveFile. Outside the web build it is always the default word; on
        // the web, doc types 0, 1 and 2 get their own words.
        String name = "文件";
        if (MainControl.isWeb) {
            if (docType == 0) {
                name = "表格";
            } else if (docType == 1) {
                name = "文档";
            } else if (docType == 2) {
                name = "简报";
            }
        }

        return name;
    }

    private boolean hasNoData() {
        return encryptedKey == null;
    }

    public static DoorsWorkbook readDocumentSimple(BinderFile file, long start, long end) throws IOException {
        // Same as readDocument without the sheet-id list, so the base is the position right after
        // the offsets, which is writeDocument's listStart. Bounds come from the header long before
        // the offsets are read.
        FileConstants.reset();
        WorkBookDocument doc = new WorkBookDocument();
        file.seek(start);
        long headerSize = file.readLong();
        RealTimeSaver mainSave = doc.getMainSave();
        mainSave.setQuietMode(false);
        mainSave.headerSize = 4294967295L & headerSize;
        file.setBounds(headerSize, headerSize, headerSize);
        file.setDocument(doc);
        int offsetCount = readCount(file, 8, 1);
        long[] offsets = new long[offsetCount];

        for (int i = 0; i < offsetCount; ++i) {
            offsets[i] = file.readLong();
        }

        long base = file.getFilePointer();
        if (offsets[0] >= 0L) {
            int rangeCount = offsetCount / 2;

            for (int i = 0; i < rangeCount; ++i) {
                readRecords(doc, file, base + offsets[i * 2], base + offsets[i * 2 + 1]);
            }

            disposeSharedAttrs(doc);
            DoorsSheet rangeSheet = doc.getDoorsSheet(FormatTables.rangeTable[20][0]);
            rangeSheet.dispose();
            end = base + offsets[0];
        }

        readRecords(doc, file, base, end);
        releaseSheets(doc);
        FileConstants.reset();
        return doc;
    }

    private boolean finalizeSave(File target, File temp) throws IOException {
        boolean result = true;
        // Direct route for a first save (index ≤ 0), mode 0 or a target not of supported type 0:
        // the temporary file is copied over the whole target unless compactFormat is set. A failed
        // copy leaves no empty target behind.
        if (index <= 0 || mode == 0 || !DoorSheetUtils.isSupportedFileType(target.getName(), 0)) {
            if (!compactFormat && !writeToFile(temp, target, 0, -1L, true)) {
                result = false;
                if (cancelled) {
                    AwManager.showTitledDialog("w10727", target.getAbsolutePath(), "");
                }

                if (target != null && target.length() == 0L) {
                    target.delete();
                }
            }
        } else {
            // Merge route. When saving to another file the source is copied to the target first;
            // appendAndTruncate then puts the target's bytes past end behind the new data and
            // rewrites the target from the temporary file.
            if (dirty) {
                writeToFile(this.getSourceFile(), target, 0, -1L, true);
            }

            result = this.appendAndTruncate(temp, target, end);
            if (!result) {
                if (cancelled) {
                    AwManager.showTitledDialog("w10727", target.getAbsolutePath(), "");
                }

                if (target != null && target.length() == 0L) {
                    target.delete();
                }

                temp.delete();
                return result;
            }

            // Example: originalLength 5000, end 3000 and baseOffset 3200 give 5200. The
            // checksum-byte block that ends at baseOffset in the temporary file is copied to that
            // position.
            long loacalDataLen = originalLength - end + baseOffset;
            if (compactFormat) {
                duration = duration - end + baseOffset;
            }

            if (!isCompressed) {
                result = copyFileRange(temp, baseOffset - checksum, checksum, target, loacalDataLen);
                if (!result) {
                    if (cancelled) {
                        AwManager.showTitledDialog("w10727", target.getAbsolutePath(), "");
                    }

                    if (target != null && target.length() == 0L) {
                        target.delete();
                    }

                    temp.delete();
                    return result;
                }

                BinderFile targetFile;
                // The target is cut back to checksum + loacalDataLen when it came out longer.
                if (!compactFormat && target.length() > checksum + loacalDataLen) {
                    targetFile = new BinderFile(target, "rw");
                    targetFile.setLength(checksum + loacalDataLen);
                    targetFile.close();
                } else if (compactFormat && target.length() > duration) {
                    targetFile = new BinderFile(target, "rw");
                    targetFile.setLength(checksum + loacalDataLen);
                    targetFile.close();
                }
            }
        }
        return result;
    }

    private void applyHeader(DocHeader header, DoorsWorkbook doc) {
        // Only when the header's values array has 16 entries: legacy units of sheet 1001 are
        // copied to row 1 of sheet 600001. The pattern is (1,1..4)→3..6, (1,5)→18, (2,1..9)→7..15,
        // (2,10)→16, (3,1)→17 and (3,2..3)→1..2; errors are logged.
        if (!header.ignored) {
            Object[] values = header.getValues(null);
            if (values != null && values.length == 16) {
                try {
                    int i;
                    for (i = 1; i < 5; ++i) {
                        doc.setDoorsUnit(600001, 1, i + 2, doc.getDoorsUnit(1001, 1, i));
                    }

                    doc.setDoorsUnit(600001, 1, 18, doc.getDoorsUnit(1001, 1, 5));

                    for (i = 1; i < 10; ++i) {
                        doc.setDoorsUnit(600001, 1, i + 6, doc.getDoorsUnit(1001, 2, i));
                    }

                    doc.setDoorsUnit(600001, 1, 16, doc.getDoorsUnit(1001, 2, 10));
                    doc.setDoorsUnit(600001, 1, 17, doc.getDoorsUnit(1001, 3, 1));

                    for (i = 2; i < 4; ++i) {
                        doc.setDoorsUnit(600001, 1, i - 1, doc.getDoorsUnit(1001, 3, i));
                    }

                    doc.setDoorsUnit(600001, 1, 17, doc.getDoorsUnit(1001, 3, 1));
                } catch (Exception exp) {
                    ErrorLogger.writeException(exp);
                }
            }
        }
    }

    private void cleanupSheets(int docType) {
        // Runs after a temporary read, starting with releaseSheets. With autoSaveEnabled, settings
        // units 1 to 4 of row 9 are cleared, and for type 6 sheet 600004 is disposed.
        releaseSheets(this.document);
        if (this.autoSaveEnabled) {
            DoorsSheet settingsSheet = this.document.getDoorsSheet(600001);
            if (settingsSheet != null) {
                int i = 1;
                for (; i <= 4; ++i) {
                    if (settingsSheet.getDoorsUnit(9, i) != null) {
                        settingsSheet.setDoorsUnit(9, i, (Object) null, 0);
                    }
                }
            }

            if (docType == 6) {
                settingsSheet = this.document.getDoorsSheet(600004);
                if (settingsSheet != null) {
                    settingsSheet.dispose();
                }
            }
        }

        int[] sheetIds = this.document.getSheetIDs();

        // Bound app-type 1 and 3 sheets are marked dirty under autosave, and a delegating
        // auxiliary sheet loses row 67 while headerSize is below 18.
        for (int j = sheetIds.length - 1; j >= 0; --j) {
            DoorsSheet sheet = this.document.getDoorsSheet(sheetIds[j]);
            if ((sheet.getAppType() == 1 || sheet.getAppType() == 3) && sheet instanceof BoundDoorsSheet) {
                if (this.autoSaveEnabled) {
                    ((BoundDoorsSheet) sheet).dirty = true;
                }

                DoorsSheet auxSheet = sheet.getAuxSheet();
                if (auxSheet instanceof DelegatingSheet && this.headerSize < 18L) {
                    auxSheet.clearRow(67);
                }
            }
        }

    }


    private static String getExtension(boolean template, int docType, boolean macroEx) {
        // macroEx picks an Office-style extension by doc type: 0 gives .xls, 2 gives .ppt,
        // anything else .doc. Otherwise template chooses .eit over .eio.
        if (macroEx) {
            return docType != 0 ? (docType != 2 ? ".doc" : ".ppt") : ".xls";
        } else {
            return template ? ".eit" : ".eio";
        }
    }

    private void recoverFromFile(File source, long offset, boolean skipEditors, boolean applyHeader) {
        long fileLen = source.length();
        String name = CommonFiles.getFileName(source).toLowerCase();
        // A source named .bak makes the book visible and marks it as autosaved before the replay.
        if (name.endsWith(".bak")) {
            this.document.setVisible(true);
            this.document.setAutoSave(true);
        }

        BinderFile ditFile = null;

        try {
            ditFile = new BinderFile(source, "r");
            ditFile.setBounds(this.dataOffset, this.startOffset, this.dataLength);
            ditFile.setDocument(this.document);
            // Records from offset to the file's end are read as workbook records (mode 6); a read
            // error is logged and the partly read book is kept.
            this.readRecordRange(ditFile, this.document, offset, fileLen, skipEditors, 6);
            ditFile.close();
            // already closed, so the finally block leaves it alone
            ditFile = null;
            if (this.document.getDocumentInfo() != null) {
                this.document.getDocumentInfo().getLibSet().release();
            }
        } catch (IOException exp) {
            ErrorLogger.writeException(exp);
        } finally {
            if (ditFile != null) {
                try {
                    ditFile.close();
                } catch (IOException closeExp) {
                    ErrorLogger.writeException(closeExp);
                }
            }

        }

    }


    private static DoorsWorkbook loadFromFile(File file) {
        // Opens an already-converted file (type 2) with a throw-away saver: isTemp keeps
        // shouldSave false, and temp false skips prompts and backups.
        RealTimeSaver saver = new RealTimeSaver();
        saver.isTemp = true;
        return saver.openDocument(file, "", 1, false);
    }

    private boolean isAvailable() {
        return true;
    }

    private void restoreBackup(File target) {
        // Copies the converted .bak1 copy onto the target and deletes it; nothing happens when no
        // conversion took place.
        if (this.backupFile2 != null) {
            writeData(this.backupFile2, target, 0, -1L);
            this.backupFile2.delete();
            this.backupFile2 = null;
        }
    }

    private boolean promptPassword() {
        // Without passwordData no dialog is shown. The dialog repeats until a password passes
        // verifyChecksum (kept in encodingName), the user cancels (result 0, open refused) or
        // chooses read-only (result 2, mode 2).
        if (passwordData == null) {
            return true;
        }
        while (true) {
            PasswordDialog dialog = new PasswordDialog(MainTool.getContext(), true, getFileName(currentPath),
                    passwordText == null ? "" : passwordText);
            dialog.show();
            int result = dialog.getResult();
            if (result == 0) {
                return false;
            }
            if (result == 2) {
                mode = 2;
                return true;
            }
            String password = dialog.getPassword();
            if (password != null && verifyChecksum(password, passwordData)) {
                encodingName = password;
                return true;
            }
            AwManager.showErrorKey("e10053");
        }
    }

    private boolean skipPrompt(int promptType, boolean unused) {
        byte expected = 2;
        // True at once for prompt type 2 without a sourcePath; otherwise isAllowed decides, and it
        // accepts every context.
        if (promptType == expected && (promptType != expected || this.sourcePath == null)) {
            return true;
        } else {
            return this.isAllowed(this.currentPath);
        }
    }

    private byte[] getKeyBytes() {
        // Header unit 28: encodingName decoded with Base642.decode, or null when no password was
        // accepted.
        return this.encodingName != null && this.encodingName.length() > 0 ? Base642.decode(this.encodingName) : null;
    }

    private byte[] getEncryptedData() throws FileNotFoundException {
        // Header unit 27: nothing without a password. Otherwise the key helper's mode becomes the
        // view mode, and the bytes come from decoding fileName or, for a key file, from the key
        // path.
        if (this.fileName != null && this.fileName.length() > 0) {
            KeyInfo keyInfo = this.helper;
            if (keyInfo != null) {
                this.setViewMode(keyInfo.getMode());
                if (this.helper.isBase64() || this.helper.isEncoded()) {
                    return Base642.decode(this.fileName);
                }
                if (this.helper.isKeyFile()) {
                    return KeyInfo.readKey(this.helper.getKeyPath());
                }
            }
        }
        return null;
    }

    private static void readRecords(DoorsWorkbook doc, BinderFile file, long start, long end) throws IOException {
        // Reads records from start until the file pointer reaches end; a record that fails to read
        // is passed over by going on from wherever the pointer stopped.
        file.seek(start);
        Worksheet sheet = null;
        DoorsSheet currentSheet = null;
        int rowOnSheet = 0;
        int columnOnSheet = 0;
        int sheetIndex = 0;
        int lastSheetIndex = -1;

        while (start < end) {
            Object record;
            try {
                record = file.readRecord(doc, sheet, rowOnSheet, columnOnSheet, sheetIndex);
            } catch (IOException exp) {
                if ((start = file.getFilePointer()) >= end) {
                    return;
                }
                continue;
            }

            // Cell record indexes are 1-based. The sheet is looked up again only when its index
            // changes, and cells outside 65536 rows or 16384 columns are dropped.
            if (record instanceof CellRecord) {
                CellRecord cellRecord = (CellRecord) record;
                rowOnSheet = cellRecord.sheetIndex;
                columnOnSheet = cellRecord.rowIndex;
                sheetIndex = cellRecord.startColumn;
                CellModel cell = cellRecord.cell;
                if (lastSheetIndex != rowOnSheet) {
                    sheet = doc.getSheet(rowOnSheet);
                    lastSheetIndex = rowOnSheet;
                }

                if (sheet != null && columnOnSheet >= 0 && columnOnSheet <= 65536 && sheetIndex >= 0 && sheetIndex <= 16384) {
                    sheet.setCell(columnOnSheet - 1, sheetIndex - 1, cell);
                }
            }

            if (record instanceof ObjectRecord) {
                ObjectRecord objectRecord = (ObjectRecord) record;
                if (currentSheet == null || currentSheet.getID() != objectRecord.sheetId) {
                    currentSheet = doc.getSheetAt(objectRecord.sheetId);

                    // Row -65536 is the marker writeSheetRows puts first for each sheet; its value
                    // gives the sheet's capacity.
                    if (objectRecord.row == -65536) {
                        currentSheet.ensureCapacity((Integer) objectRecord.value);
                    }
                }

                if (currentSheet != null && objectRecord.row >= 0 && objectRecord.column >= 0) {
                    currentSheet.setCellObjectForFC(objectRecord.row, objectRecord.column, objectRecord.value, 2);
                }
            }

            if ((start = file.getFilePointer()) >= end) {
                break;
            }
        }
    }

    /**
     * 查找单元格的合并区域
     */
    private static Rectangle findMergedArea(int row, int column, CellModel cell, Worksheet sheet, Hashtable<CellModel, Rectangle[]> covered) {
        // Counts rows down while the cell below is the same object, then widens column by column
        // while the next column isn't covered and holds that object in every counted row. Only 3
        // or more rows or columns give a rectangle: 2 × 2 gives null, 2 rows × 4 columns gives
        // Rectangle(column, row, 4, 2).
        if (cell != null && row >= 0 && column >= 0) {
            int rowCount = 1;

            while (cell == sheet.getCell(row + rowCount, column)) {
                ++rowCount;
            }

            int columnCount = 1;

            while (!isCellCovered(covered, row, column + columnCount, cell) && cell == sheet.getCell(row, column + columnCount)) {
                boolean mismatch = false;
                for (int i = row; i < row + rowCount; ++i) {
                    if (cell != sheet.getCell(i, column + columnCount)) {
                        mismatch = true;
                        break;
                    }
                }

                if (mismatch) {
                    break;
                }

                ++columnCount;
            }
            if (rowCount < 3 && columnCount < 3) {
                return null;

            } else {
                return new Rectangle(column, row, columnCount, rowCount);
            }
        } else {
            return null;
        }
    }

    private void putCellValue(int sheetId, int row, int column, Object obj) {
        // Key example: row 3, column 5 gives (3 << 32) + 5, which saveChanges splits back with >>
        // 32 and a cast to int. Negative columns are ignored, and null is stored as EMPTY_VALUE.
        if (column >= 0) {
            long key = ((long) row << 32) + (long) column;
            LongObjectMap cache = this.sheetCache.get(sheetId);
            if (cache == null) {
                cache = new LongObjectMap();
                sheetCache.put(sheetId, cache);
                cache.put(key, obj == null ? EMPTY_VALUE : obj);
                // The first change on sheet 600002 puts that sheet at the front of dirtyIds, so
                // saveChanges writes it before the others.
                if (sheetId == 600002) {
                    this.dirtyIds.insertElementAt(sheetId, 0);
                } else {
                    this.dirtyIds.add(sheetId);
                }
            } else {
                cache.put(key, obj == null ? EMPTY_VALUE : obj);
            }

        }
    }

    private static void disposeSharedAttrs(DoorsWorkbook doc) {
        // Only when sheet 600002 exists: every FilePathObject attribute of that type code in the
        // shared library is disposed.
        if (doc.getDoorsSheet(600002) != null) {
            Object[] attrs = doc.getSharedAttrLib().getAttributes(536870979);
            if (attrs != null) {
                int count = attrs.length;

                for (int i = 0; i < count; ++i) {
                    FilePathObject attr = (FilePathObject) attrs[i];
                    if (attr != null) {
                        attr.dispose();
                    }
                }
            }

        }
    }

    private static File savedFile;

    public static boolean suspended;

    private static Vector<Integer> indexCache = new Vector<>();

    private static Vector<Long> offsetCache = new Vector<>();

    private static final int[] excludedUnitCodes = {600002, 600011};

    private static final String[] macroExtensions = {"docm", "dotm", "xlsm", "xltm", "pptm", "potm", "ppsm", "xml"};

    private boolean closed;

    /**
     * Written into header unit 19 as 90 bytes; encodeFixed writes "RESERVED" while it is null.
     */
    private String buildTag;

    private long pos;

    private boolean reloaded;

    private long startTime;

    private int[] collated;

    private CodecState codec;

    /**
     * When set, saveIfChanged schedules a save even when not forced; isSaveRequired returns it.
     */
    private boolean saveRequested;

    /**
     * Reads records from startPos, or from the header's data offset once the stream is relocated,
     * until endPos. readMode 6 reads workbook-level records; other modes read sheet records
     * relative to the previous cell.
     */
    private void readRecordRange(BinderFile stream, DoorsWorkbook workbook, long startPos, long endPos, boolean isZPS31, int readMode) throws IOException {

        if (this.state == null) {
            this.state = new DocHeader();
        }
        if (!stream.relocated) {
            stream.seek(startPos);
        } else {
            stream.seek(this.state.getDataOffset());
        }
        long currentPosition = startPos;

        int currentSheetIndex = 0;
        int startRow = 0;
        int startColumn = 0;
        boolean foundFlag = false;
        int lastSheetIndex = -1;
        Worksheet sheet = null;
        DoorsSheet dSheet = null;
        Object obj = null;

        while (currentPosition < endPos) {

            try {
                if (readMode == 6) {
                    obj = stream.readWorkbookRecord(workbook, 1);
                } else {
                    obj = stream.readSheetRecord(sheet, currentSheetIndex, startRow, startColumn);
                }
            } catch (IOException e) {
                throw e;
            } catch (Throwable t) {
                ErrorLogger.writeException(t);
                stream.skip(1);
                currentPosition = stream.getFilePointer();
                if (currentPosition < endPos)
                    continue;
                break;
            }

            // Cell records place cells with 1-based indexes through setCellForRead, under the same
            // bounds as readRecords.
            if ((readMode == 2 || readMode == 3 || readMode == 4 || readMode == 1 || readMode == 6) && obj instanceof CellRecord) {

                CellRecord cellRecord = (CellRecord) obj;
                currentSheetIndex = cellRecord.sheetIndex;
                startRow = cellRecord.rowIndex;
                startColumn = cellRecord.startColumn;
                this.activeCell = cellRecord.cell;

                if (lastSheetIndex != currentSheetIndex) {
                    sheet = workbook.getSheet(currentSheetIndex);
                    lastSheetIndex = currentSheetIndex;
                }

                if (sheet != null && startRow >= 0 && startRow <= 65536 && startColumn >= 0 && startColumn <= 16384)
                    sheet.setCellForRead(startRow - 1, startColumn - 1, activeCell);
            }

            if (obj instanceof ObjectRecord) {

                ObjectRecord objectRecord = (ObjectRecord) obj;
                if (dSheet == null || dSheet.getID() != objectRecord.sheetId) {
                    dSheet = workbook.getDoorsSheet(objectRecord.sheetId);
                    // The capacity marker is applied only when the sheet exists.
                    if (objectRecord.row == -65536 && dSheet != null) {
                        dSheet.ensureCapacity(((Integer) objectRecord.value).intValue());
                    }
                }

                if (dSheet != null && objectRecord.row >= 0 && objectRecord.column >= 0) {
                    dSheet.setCellObjectForFC(objectRecord.row, objectRecord.column, objectRecord.value, 2);
                }

                if (!foundFlag && isZPS31 && objectRecord.sheetId == 0 && objectRecord.row == 0 && objectRecord.column == 20) {
                    foundFlag = true;
                }
            }

            // A ValueRecord met while replaying from byte 40, the start recoverFromFile uses, is
            // kept and reset.
            if (readMode == 6 && obj instanceof ValueRecord && startPos == 40L) {
                this.cacheHelper = (ValueRecord) obj;
                this.cacheHelper.reset();
            }

            currentPosition = stream.getFilePointer();
            if (currentPosition < endPos)
                continue;
            break;
        }

    }

    private boolean verifyChecksum(String digestNumeric, byte[] sourceData) {

        // The typed text becomes expected bytes either by Base642.decode or, when the key helper
        // is enabled, through the helper. It matches only when the length and every byte equal
        // sourceData; a missing source never matches.
        if (sourceData == null)
            return false;
        byte[] expectedDigestBytes = null;

        try {
            if (this.helper == null || !this.helper.isEnabled()) {
                expectedDigestBytes = Base642.decode(digestNumeric);
            } else if (this.helper.isEnabled()) {
                this.helper.setInput(digestNumeric);
                expectedDigestBytes = KeyInfo.toBytes(this.helper.getOutput());
            }

            if (expectedDigestBytes == null || expectedDigestBytes.length != sourceData.length) {
                return false;
            }

            // Compare from the last byte backwards
            for (int i = expectedDigestBytes.length - 1; i >= 0; --i) {
                if (expectedDigestBytes[i] != sourceData[i]) {
                    return false;
                }
            }

            return true;

        } catch (FileNotFoundException e) {
            return false;
        }
    }

    private static void ensureSaveFolder() {
        // Creates tempDir when it is missing; a failure isn't reported.
        File folder = CommonFiles.getFile(tempDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    private void writeHeaderSheet(DoorsWorkbook workbook, BinderFile stream, long offsetB, int[] sheetIds, int[] filterIds, boolean isZPS31) throws IOException {

        int[] ids = sheetIds;
        if (sheetIds == null)
            ids = DoorSheetUtils.getUniqueIds(workbook);
        // Default ids come from getUniqueIds. The two arrays get one slot more than ids, and five
        // more than that.
        int totalSheetCount = (ids == null) ? 1 : ids.length + 1;

        long[] xp = new long[totalSheetCount];
        long[] x = new long[totalSheetCount + 5];

        SpreadsheetBook book = workbook.getBook();

        DoorsSheet dSheet = workbook.getDoorsSheet(600001);

        // Row 7 of sheet 600001 is filled completely before anything is written, so writeSheets
        // and writeSheetData can read unit (7,15) back afterwards.
        dSheet.setDoorsUnit(7, 1, 0);
        dSheet.setDoorsUnit(7, 2, 0);
        dSheet.setDoorsUnit(7, 3, 1);
        dSheet.setDoorsUnit(7, 4, 0);

        // Unit 5 holds timestamp, which readSavedTimestamp later reads back from the file.
        dSheet.setDoorsUnit(7, 5, timestamp);
        dSheet.setDoorsUnit(7, 6, 0L);
        dSheet.setDoorsUnit(7, 7, 0L);
        dSheet.setDoorsUnit(7, 8, 0L);
        dSheet.setDoorsUnit(7, 9, 0L);
        dSheet.setDoorsUnit(7, 10, 0L);

        dSheet.setDoorsUnit(7, 11, xp);
        dSheet.setDoorsUnit(7, 12, x);

        dSheet.setDoorsUnit(7, 13, EditDispatcher.formatTag);
        // collectSheetIds also stores the worksheet names in unit (10,7).
        dSheet.setDoorsUnit(7, 14, collectSheetIds(dSheet, book, isZPS31, filterIds));
        dSheet.setDoorsUnit(7, 15, ids);
        dSheet.setDoorsUnit(7, 16, null);
        dSheet.setDoorsUnit(7, 17, encodeFixed(autoMode, 90));
        dSheet.setDoorsUnit(7, 19, encodeFixed(buildTag, 90));
        dSheet.setDoorsUnit(7, 21, encodeFixed(SystemConfig.getVersion(), 90));
        dSheet.setDoorsUnit(7, 22, encodeFixed(System.getProperty("java.version"), 90));
        dSheet.setDoorsUnit(7, 27, getEncryptedData());
        dSheet.setDoorsUnit(7, 28, getKeyBytes());
        dSheet.setDoorsUnit(7, 33, getContentBytes());
        // Unit 29 depends on whether getWorkbookTypes returns an array; unit 46 stores that array
        // itself.
        long[] types = getWorkbookTypes();
        dSheet.setDoorsUnit(7, 29, types != null ? 315251973915942921L : 27021597764231177L);
        dSheet.setDoorsUnit(7, 30, getVersion(true));
        dSheet.setDoorsUnit(7, 31, getVersion(false));
        dSheet.setDoorsUnit(7, 32, checkedOnce);

        dSheet.setDoorsUnit(7, 34, 3);

        dSheet.setDoorsUnit(7, 35, this.cols);

        dSheet.setDoorsUnit(7, 36, chunkSizes);
        dSheet.setDoorsUnit(7, 37, header);
        dSheet.setDoorsUnit(7, 38, this.flags);
        dSheet.setDoorsUnit(7, 39, blockSizes);

        dSheet.setDoorsUnit(7, 40, encodeFixed(SheetOptions.getUserDisplayName(), -1));
        dSheet.setDoorsUnit(7, 41, DoorsInfoAccessor.getVersion(workbook));

        buildSheetTable(book, isZPS31, sheetIds);

        dSheet.setDoorsUnit(7, 42, hiddenRows);
        dSheet.setDoorsUnit(7, 43, sheetNames);
        dSheet.setDoorsUnit(7, 44, getFlags());

        // The attachment sits in unit 45 only for the write and is taken out again at the end.
        if (workbook.getSecurityLevel() > 0) {
            dSheet.setDoorsUnit(7, 45, attachment);
        }

        dSheet.setDoorsUnit(7, 46, types);

        // Units 1 up to the row's data length minus 1 go out as object records; the position just
        // before unit 17 is flushed and kept.
        int propertyEnd = workbook.getDoorsSheet(600001).getRowDataLength(7);
        ObjectRecord objectRecord = new ObjectRecord();
        int tmpLength = 0;
        for (int i = 1; i < propertyEnd; i++) {
            objectRecord.set(600001, 7, i, workbook.getDoorsUnit(600001, 7, i));
            // 记下第 17 项开始写入的位置
            if (i == 17) {
                stream.flush();
                tmpLength = (int) stream.getFilePointer();
            }
            stream.writeRecord(objectRecord, (byte) 3);
        }
        // Unit 2 gets that position only after the records are written, so the file holds it only
        // through the patch below.
        dSheet.setDoorsUnit(7, 2, tmpLength);
        stream.flush();
        long endB = stream.getFilePointer();
        // Patches the int at offsetB + 40 with the unit-17 position and the long at offsetB + 136
        // with the end of this block, then returns to the end.
        stream.seek(offsetB + 38L + 2L);
        stream.writeInt(tmpLength);
        stream.seek(offsetB + 95L + 16L + 8L + 17L);
        stream.writeLong(endB);
        stream.seek(endB);

        if (workbook.getSecurityLevel() > 0) {
            dSheet.setDoorsUnit(7, 45, null);
        }
    }

    private void releaseSheetsFor(DoorsWorkbook workbook, BinderFile stream, long currentPosition, long propertyEnd) throws IOException {
        // Reads [currentPosition, propertyEnd) in mode 5 without the unit-20 check.
        readRecordRange(stream, workbook, currentPosition, propertyEnd, false, 5);
    }

    private boolean saveSheetIds(DoorsWorkbook workbook, BinderFile stream) throws IOException {

        // Turns the shared position lists into arrays in units (1,24) and (1,25) and clears them,
        // then writes all of row 1. If the row's last unit isn't a Long, a Long constant is
        // appended as one more unit.
        int indexLen = RealTimeSaver.sheetIds.size();
        int[] sheetIds = new int[indexLen];
        for (int i = 0; i < indexLen; i++) {
            sheetIds[i] = RealTimeSaver.sheetIds.get(i);
        }
        int poxpLen = sheetOffsets.size();
        long[] poxp = new long[poxpLen];
        for (int i = 0; i < poxpLen; i++) {
            poxp[i] = sheetOffsets.get(i);
        }

        DoorsSheet dSheet = workbook.getDoorsSheet(600001);
        dSheet.setDoorsUnit(1, 24, sheetIds);
        dSheet.setDoorsUnit(1, 25, poxp);
        RealTimeSaver.sheetIds.clear();
        sheetOffsets.clear();
        dSheet.setDoorsUnit(1, 30, SystemConfig.getVersion());
        if (dSheet != null) {
            int propertyEnd = dSheet.getRowDataLength(1);
            ObjectRecord or = new ObjectRecord();
            for (int i = 0; i < propertyEnd; i++) {
                or.set(600001, 1, i, workbook.getDoorsUnit(600001, 1, i));
                stream.writeRecord(or, (byte) 3);
            }
            Object o = workbook.getDoorsUnit(600001, 1, propertyEnd - 1);
            if (!(o instanceof Long)) {
                or.set(600001, 1, propertyEnd, Long.valueOf(-2158126927774613504L));
                stream.writeRecord(or, (byte) 3);
            }
            return true;
        }
        return false;
    }

    private void releaseSharedAttrs(DoorsWorkbook workbook) {
        // Refreshes the shared attribute library once after scheduleSave asked for it.
        if (this.needsFlush) {
            this.needsFlush = false;
            workbook.getSharedAttrLib().refresh();
        }
    }

    /**
     * 打开文档文件。
     *
     * @param filePath 文件全路径
     * @return DoorsWorkbook，失败为 null
     */
    public static DoorsWorkbook openDocument(String filePath, boolean readOnly) {
        return openDocumentFile(filePath, readOnly, false);
    }

    private int[] collectSheetIds(DoorsSheet doorsSheet, SpreadsheetBook book, boolean isZPS31, int[] sheetIds) {

        // Order: worksheets (or the given ids, looked up in the book), then FT sheets, then table
        // sheets. Only the first group's names go into unit (10,7), which openDocument reads back
        // to name worksheets; a null book gives an empty array.
        if (book == null)
            return new int[0];

        int i, init;
        Vector<Worksheet> sheetVec = isZPS31 ? book.getSheetVector() : null;
        Vector<Worksheet> chartsheetVec = book.getFTSheetVector();
        Vector<Worksheet> dialogsheetVec = book.getTableSheetVector();
        int sheetLength = sheetVec == null ? 0 : sheetVec.size();
        int chartLength = chartsheetVec == null ? 0 : chartsheetVec.size();
        int dialogLength = dialogsheetVec == null ? 0 : dialogsheetVec.size();

        if (sheetIds != null) {
            sheetLength = sheetIds.length;
        }
        int[] sheetIDs = new int[sheetLength + chartLength + dialogLength];

        String[] names = new String[sheetLength];

        DoorsSheet dSheet;
        for (i = init = 0; i < sheetLength; i++) {
            if (sheetIds == null) {
                dSheet = sheetVec.get(i);
            } else {// 使用 sheetIds
                dSheet = book.getSheet(sheetIds[i]);
            }
            sheetIDs[init++] = dSheet.getID();
            names[i] = dSheet.getName();
        }
        doorsSheet.setDoorsUnit(10, 7, names);
        for (i = 0; i < chartLength; i++, init++) {
            dSheet = chartsheetVec.get(i);
            sheetIDs[init] = dSheet.getID();
        }
        for (i = 0; i < dialogLength; i++, init++) {
            dSheet = dialogsheetVec.get(i);
            sheetIDs[init] = dSheet.getID();
        }
        return sheetIDs;
    }

    private static DoorsWorkbook openDocumentFile(String filePath, boolean readOnly, boolean needRename) {

        // A missing file gives null, and a canonicalisation failure keeps the original path.
        File orgFile = new File(filePath);
        if (!orgFile.exists()) {
            return null;
        }
        try {
            orgFile = orgFile.getCanonicalFile();
        } catch (IOException e0) {
        }
        int type = CommonFiles.getFileType(orgFile);

        // Type 2 is read by this class, and type 1 and a fixed set of other types go through the
        // main control's file methods. Type 26 has its file attributes cleared for the read and
        // restored afterwards, .csv files of other types are read as type 12, and anything else
        // gives null.
        if (type == 2) {
            return loadFromFile(orgFile);
        }

        DoorsWorkbook wk = null;
        try {
            if (type == 1) {
                Object[] ret = MainApp.getInstance().getMainControl().fileMethods.processFile(orgFile, 2, true);
                if (ret != null) {
                    wk = (DoorsWorkbook) ret[1];
                }
            } else if (type == 7 || type == 8 || type == 10 || type == 11 || type == 24 || type == 28 || type == 29 || type == 27 || type == 13 || type == 12 || type == 30) {
                wk = MainApp.getInstance().getMainControl().fileMethods.processOtherFile2(orgFile, type, 1, 2);
                if (wk == null) {
                    return null;
                }
            } else if (type == 26) {
                int oldtype = CommonFiles.getAttributes(orgFile);
                if (oldtype != -1) {
                    CommonFiles.clearAttributes(orgFile);
                }
                wk = MainApp.getInstance().getMainControl().fileMethods.processOtherFile2(orgFile, type, 1, 2);
                if (oldtype != -1) {
                    CommonFiles.restoreReadOnly(orgFile, oldtype);
                }
                if (wk == null) {
                    return null;
                }
            } else if (filePath.toLowerCase().endsWith(".csv")) {
                wk = MainApp.getInstance().getMainControl().fileMethods.processOtherFile2(orgFile, 12, 1, 2);
                if (wk == null) {
                    return null;
                }
            }

        } catch (Exception e) {
            // A failed read resets the registry and is logged.
            DoorsRegistry.reset();
            ErrorLogger.writeException(e);
            return null;
        }
        if (wk == null) {
            return null;
        }

        // Every book read here gets the same sheet order, save type 17 and active sheet 17.
        wk.getSheetOrder(1073741824);

        wk.setSaveType(17);

        wk.setActiveSheetID(17);

        return wk;
    }

    /**
     * 按模式 0 处理路径（原样返回）。
     */
    public static String getFileName(String fp) {
        return trimPathPrefix(fp, 0);
    }

    /**
     * Commits the pending offsets as the saved state.
     */
    private void updateSavedState(boolean active) {
        this.docName = null;

        // Offsets are promoted only after a successful save that went to a new file (cancelled) or
        // to another path (dirty). The positions that save wrote become the ones the next read
        // uses.
        boolean changed = this.cancelled || this.dirty;
        if (changed && active) {
            this.cursorPos = this.offsetB;
            this.checkpoint = this.elapsed;
            this.created = this.byteCount;
            this.lastPos = this.pos;
            this.lengths = this.indexOffsets;
            this.lockedRows = this.colWidths;
            // Example: originalLength 5000, end 3000 and baseOffset 3200 give 5200, the same
            // length finalizeSave kept.
            if (this.index > 0) {
                this.originalLength = this.originalLength - this.end + this.baseOffset;
            }

            this.end = this.baseOffset;
            this.elapsedTime = this.checksum;
            this.headerSize = 0x2009L;
            this.rootPath = SystemConfig.getVersion();

        }

        // Both flags are cleared whether or not anything was promoted.
        this.cancelled = false;
        this.dirty = false;
    }

    /**
     * Schedules a save when forced or already requested.
     */
    private void saveIfChanged(boolean active) {
        // Forced saves and requested saves both go through scheduleSave.
        if (active || this.saveRequested) {
            scheduleSave();
        }
    }

    public static String trimPathPrefix(String path, int off) {
        // Only off 7 strips the folder, using the last File separator or '/': "/a/b.txt" gives
        // "b.txt". Every other value returns the path unchanged.
        String name = path;
        if (off == 7) {
            int indexOfSeparator = Math.max(path.lastIndexOf(File.separatorChar), path.lastIndexOf('/'));
            if (indexOfSeparator >= 0)
                name = path.substring(indexOfSeparator + 1);
        }
        return name;
    }

    /**
     * @param workbook 文档
     * @param x        标志位
     * @return boolean 是否允许覆盖
     */
    public static boolean canOverwrite(DoorsWorkbook workbook, int x) {
        // For an unsupported file name with any of the low five flag bits set, the user is asked.
        // Answer 0 clears the file's attributes and allows the write, any other answer refuses,
        // and a null book is always allowed.
        if (workbook != null) {
            String filePath = workbook.getAuthor();
            if (!DoorSheetUtils.isSupportedFileType(filePath, 1) && (x & 31) != 0) {
                if (AwManager.showErrorKey("q51402") == 0) {
                    File file = CommonFiles.getFile(filePath);
                    CommonFiles.clearAttributes(file);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Queue a deferred full save.
     */
    private void scheduleSave() {
        // needsFlush makes the next saveDocument refresh the shared attribute library. Unless
        // converting, the book's undo history and other pending edits are dropped now.
        this.needsFlush = true;
        if (!MainControl.forEIOConvert) {
            releaseEdits();
        }
    }

    private static long readSavedTimestamp(File file) {
        // Only extended headers ("1.2-0000-100") in files long enough past versionOffset are
        // searched. The int at headerPointerOffset gives where the header records start, and
        // records are scanned while they stay in row 7 until column 5 holds a Long.
        BinderFile bf = null;

        try {
            bf = new BinderFile(file, "r");
            long pos = DocHeader.versionOffset();
            if (file.length() > 60L + pos + 1L) {
                bf.seek(pos);
                if ("1.2-0000-100".equals(DocHeader.readString(30, bf))) {
                    bf.seek(DocHeader.headerPointerOffset());
                    int recordStart = bf.readInt();
                    // A zero start gives 0. Any other outcome, including read errors, falls back
                    // to the file's lastModified.
                    if (recordStart == 0) {
                        return 0L;
                    }
                    bf.seek(recordStart);
                    long len = bf.length();
                    pos = 0L;
                    while (pos < len) {
                        Object wordBinder = bf.readRecord();
                        pos = bf.getFilePointer();
                        if (wordBinder instanceof ObjectRecord) {
                            ObjectRecord wb = (ObjectRecord) wordBinder;
                            if (wb.row != 7) {
                                break;
                            }
                            if (wb.column == 5 && wb.value instanceof Long) {
                                return ((Long) wb.value).longValue();
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            if (!(e instanceof EOFException)) {
                ErrorLogger.writeException(e);
            }
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                }
            }
        }

        return file.lastModified();
    }

    private void writeFileHeader(BinderFile stream, DoorsWorkbook workbook, long pos, long[] chunkIndexes, long[] chunkOffsets) {
        // Slots lie at fixed distances past pos. With pos 1000 and three chunk offsets, slots 1–4
        // sit at 1163, 1190, 1217 and 1244, the offset array at 1267 and the map at 1318.
        int mmIFiLen = chunkOffsets.length;
        long slot1Pos = 95L + pos + 16L + 8L + 17L + 19L + 8L;
        long slot2Pos = slot1Pos + 19L + 8L;
        long slot3Pos = slot2Pos + 19L + 8L;
        long slot4Pos = slot3Pos + 19L + 8L;
        long offsetsPos = slot4Pos + 19L - 4L + 8L;
        long mapPos = 19L + offsetsPos + mmIFiLen * 8 + 4L + 4L;
        long[] mmIFiOff = new long[mmIFiLen];
        for (int i = 0; i < mmIFiLen; i++) {
            mmIFiOff[i] = chunkOffsets[i];
        }
        int mmILgLen = chunkIndexes.length, mmTtINum = mmIFiLen + mmILgLen;
        // 先放 chunkIndexes，后接 chunkOffsets
        long[] mmIMap = new long[mmTtINum];
        for (int i = 0; i < mmTtINum; i++) {
            if (i < mmILgLen) {
                mmIMap[i] = chunkIndexes[i];
            } else {
                mmIMap[i] = mmIFiOff[i - mmILgLen];
            }
        }

        try {
            long addStrOff = stream.getFilePointer();
            stream.seek(DocHeader.headerPointerOffset());
            // The header pointer gets pos, and the next int gets the bytes from chunkIndexes[4] to
            // the current end, which for saveDocument is blockLength.
            stream.writeInt((int) pos);

            stream.writeInt((int) (addStrOff - chunkIndexes[4]));

            stream.seek(slot1Pos);
            stream.writeLong(chunkIndexes[1]);

            stream.seek(slot2Pos);
            stream.writeLong(chunkIndexes[2]);

            stream.seek(slot3Pos);
            stream.writeLong(chunkIndexes[3]);

            stream.seek(slot4Pos);
            stream.writeLong(chunkIndexes[4]);

            stream.seek(offsetsPos);

            stream.writeValue(mmIFiOff, 0, 0, 0);
            stream.flush();

            stream.seek(mapPos);

            stream.writeValue(mmIMap, 0, 0, 0);
            stream.flush();

            // The complete flag is written last, after every other patch.
            stream.seek(DocHeader.completeFlagOffset());
            stream.writeInt(1);
        } catch (IOException e) {
            // A failure shows the save-error message and is logged; the caller isn't told.
            AwManager.showTitledDialog("w10727", getFileName(workbook.getAuthor()), "");
            ErrorLogger.writeException(e);
        }
    }

    private static long nextRandomLong() {
        if (random == null)
            random = new Random();
        return random.nextLong();
    }

    protected static String decodeName(byte[] docSample) {
        // Reverse of encodeFixed: the bytes up to the first zero, decoded as UTF-8. "RESERVED" and
        // empty input both give null.
        if (docSample == null || docSample.length < 1)
            return null;

        int len = docSample.length;
        int index;
        for (index = 0; index < len && docSample[index] != 0; ++index) {
            // consume until first 0 (C-style string termination)
        }

        byte[] bytClsName = new byte[index];
        System.arraycopy(docSample, 0, bytClsName, 0, index);

        String strClsName = null;
        try {
            strClsName = new String(bytClsName, "UTF8");
        } catch (UnsupportedEncodingException e) {
            // leave strClsName = null
        }

        if (strClsName != null && strClsName.equals("RESERVED")) {
            return null;
        }

        return strClsName;

    }

    private static BinderFile openStream(Object o) throws IOException {
        return CommonFiles.openBinder(o);
    }

    private void writeSheetData(DoorsWorkbook workbook, BinderFile writer) throws IOException {
        // Writes each existing sheet listed in unit (7,15), auxiliary sheet first. offs[0] is the
        // position before the first and offs[k] the position after the k-th, so ids [5, 9, 12]
        // with 9 missing give ids [5, 12, 0] and offs [p0, p1, p2, 0].
        Object obj = workbook.getDoorsSheet(600001).getDoorsUnit(7, 15);
        int[] sheetIds = null;
        long[] sheetOffsets;
        if (obj != null && (sheetIds = (int[]) obj).length != 0) {
            int len = sheetIds.length;
            int num = 0;
            int[] ids = new int[len];
            long[] offs = new long[len + 1];
            for (int i = 0; i < len; i++) {
                DoorsSheet ds = workbook.getDoorsSheet(sheetIds[i]);
                if (ds != null) {
                    ids[num] = sheetIds[i];
                    if (num == 0) {
                        writer.flush();
                        offs[num] = writer.getFilePointer();
                    }
                    writeSheet(writer, ds.getAuxSheet());
                    writeSheet(writer, ds);
                    offs[(num = num + 1)] = writer.getFilePointer();
                }
            }
            if (num < offs.length) {

                sheetIds = ids;
                sheetOffsets = offs;

                this.colWidths = sheetIds;
                this.indexOffsets = sheetOffsets;

            }
        } else {
            // Without a list only the current position is stored.
            writer.flush();
            sheetOffsets = new long[1];
            this.indexOffsets = sheetOffsets;
            sheetOffsets[0] = writer.getFilePointer();
        }

    }

    // 文本文件名后缀
    public static final String[] textExtensions = {"txt", "csv", "dbf"};

    private boolean hasFlagB;

    private long lastWriteTime;

    private boolean hasQ0;

    private static ClipItem createClipItem(emo.doors.DoorsWorkbook wb, int sheetId, app.editor.ShapeObject[] shapes) {
        // For each shape, copies its object from column 49 of the auxiliary sheet into the clip's
        // binder and records a seven-int root entry with the new position, which the copy also
        // gets as its column number.
        ClipItem clip = emo.system.link.ClipboardHelper.newItem();
        int sheetCount = shapes.length;
        int[][][] roots = new int[1][][];
        int[][] data = new int[sheetCount][7];
        java.util.List<doc.model.api.DocumentMetadata> texts = new ArrayList<>();
        int pos = 0;
        emo.doors.DoorsSheet sheet = wb.getDoorsSheet(sheetId), auxSheet = sheet.getAuxSheet();
        for (int i = 0; i < sheetCount; i++) {
            pos = emo.doors.AttrUtil.copyObject(auxSheet, 49, shapes[i].getColumnNumber(), clip.getDataBinder(), 49, -1, 268435456);
            int[] obj = new int[]{1, 1769472, auxSheet.getID(), 49, pos, -1, -1};
            data[i] = obj;
            ((app.editor.ShapeObject) clip.getDataBinder().getSheetByID(auxSheet.getID()).getCellObject(49, pos)).setColumnNumber(pos);
            // Text editors inside composite shapes add copies of their text ranges, which become
            // the clip's text nodes when there are any.
            if (shapes[i].isComposite()) {
                app.editor.ShapeObject[] objs = shapes[i].getObjects();
                int objCount = objs.length;
                for (int j = 0; j < objCount; j++) {
                    if (objs[j] != null) {
                        app.editor.ShapeEditor editer = objs[j].getDataByPointer();
                        if (editer instanceof app.editor2.TextObjectEditor) {
                            app.editor2.TextObjectEditor text = (app.editor2.TextObjectEditor) editer;
                            ComposeElement acp = text.getRange();

                            doc.model.api.DocumentMetadata r = (doc.model.api.DocumentMetadata) text.getEWord().getDocument().copy(clip.getDataBinder(), acp);
                            texts.add(r);
                        }
                    }
                }
            }
        }
        roots[0] = data;
        clip.setRoots(roots);
        int textCnt = texts.size();
        if (textCnt > 0) {
            app.content.ContentHolder[] nodes = new app.content.ContentHolder[textCnt];
            for (int i = 0; i < textCnt; i++) {
                nodes[i] = (app.content.ContentHolder) texts.get(i);
            }
            clip.setTextObjectNodes(nodes);
        }

        return clip;
    }

    private int getFlags() {
        // Bit value 1 comes from hasFlagB and bit value 2 from isProtected; writeHeaderSheet
        // stores the result in unit 44.
        int status = 0;
        status = this.hasFlagB ? status | 1 : status;
        status = isProtected(this.document) ? status | 2 : status;
        return status;
    }

    private static void closeQuietly(BinderFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 将 srcFile 中指定范围的内容复制到 dstFile 的指定位置
     */
    private boolean copyFileRange(File srcFile, long srcPos, long srcSize, File dstFile, long newDstPos) {
        // Copies srcSize bytes from srcPos after seeking the target to newDstPos, then forces them
        // to disk. Any failure is logged, both files are closed and false is returned.
        BinderFile srcIO = null;
        BinderFile toIO = null;
        try {
            srcIO = new BinderFile(srcFile, "r");
            FileChannel srcChannel = srcIO.getRandomAccessFile().getChannel();
            toIO = new BinderFile(dstFile, "rw");
            FileChannel toChannel = toIO.getRandomAccessFile().getChannel();
            toIO.seek(newDstPos);
            srcChannel.transferTo(srcPos, srcSize, toChannel);
            toChannel.force(true);
            srcIO.close();
            toIO.close();
            return true;
        } catch (Exception e) {
            ErrorLogger.writeException(e);
            closeQuietly(srcIO);
            closeQuietly(toIO);
        }
        return false;
    }

    /**
     * 复制文件到临时目录，并在副本中写入随机值
     */
    public static void saveToRealTime(emo.doors.DoorsWorkbook document, File fromFile) {
        // Does nothing unless the wrap-text option is on; an unusable temp folder shows the
        // save-error message.
        if (!emo.doors.info.SheetOptions.isWrapText()) {
            return;
        }
        String tempPath = emo.doors.info.SheetOptions.getTempPath();
        File tempDir = new File(tempPath);
        String toPath = tempPath + File.separator + fromFile.getName();
        File toFile = new File(toPath);
        if (!tempDir.isDirectory() && !tempDir.mkdirs()) {
            app.util.AwManager.showTitledDialog("w10727", toPath, "");
            return;
        }
        writeData(fromFile, toFile, 0, -1L);
        // Only a copy with file status 2 gets one long inside its header overwritten with a random
        // value; errors in that step are ignored.
        int error = emo.commonkit.CommonFiles.getFileStatus(toFile);
        if (error == 2) {
            try {
                BinderFile stream = new BinderFile(toFile, "rw");

                stream.seek(DocHeader.getHeaderOffset());

                stream.seek(stream.readLong() + 92 + 19 - 2);

                stream.writeLong(nextRandomLong());

                stream.close();
            } catch (Exception e) {

            }
        }
    }

    public static boolean writeData(Object from, File toFile, int startPos, long size) {
        // Returns true when the copy succeeded.
        boolean error = false;
        error = writeToFile(from, toFile, startPos, size, error);
        return error;
    }

    private long[] getWorkbookTypes() {
        // Only a spreadsheet workbook gives a type array ({3}), which makes writeHeaderSheet pick
        // the other unit-29 constant.
        if (this.document.getDocumentInfo() != null && this.document.getDocumentInfo().isSSWorkBook()) {
            return new long[]{3L};
        }
        return null;
    }

    public static void writeDocument2(BinderFile stream, emo.doors.DoorsWorkbook document) throws IOException {
        // fileVersion is 2 for the write and is restored in the finally block.
        int sheetType = fileVersion;
        RealTimeSaver.fileVersion = 2;
        try {
            stream.attach(document);
            stream.writeLong(27021597764231177L);

            stream.writeInt(2);

            long p1 = stream.getFilePointer();

            for (int i = 0; i < 2; i++) { // 几个tag信息
                stream.writeLong(-1L);
            }

            SpreadsheetBook book = document.getDocumentInfo();

            int[] ids = null;

            // The id list after the offsets holds worksheets, FT sheets, then table sheets;
            // readDocument reads it to create the book.
            if (book != null) {
                book.clearUnusedData();
                Vector<Worksheet> sheets = book.getSheetVector();
                Vector<Worksheet> sheets2 = book.getFTSheetVector();
                Vector<Worksheet> sheets3 = book.getTableSheetVector();
                int sheetCount = sheets == null ? 0 : sheets.size();
                int ftSheetCount = sheets2 == null ? 0 : sheets2.size();
                int tableSheetCount = sheets3 == null ? 0 : sheets3.size();
                ids = new int[sheetCount + ftSheetCount + tableSheetCount];

                int collectionIdx = 0;
                for (int i = 0; i < sheetCount; i++) {
                    Worksheet sheet = sheets.get(i);

                    ids[collectionIdx++] = sheet.getID();
                }
                for (int i = 0; i < ftSheetCount; i++) {
                    Worksheet sheet = sheets2.get(i);
                    ids[collectionIdx++] = sheet.getID();
                }
                for (int i = 0; i < tableSheetCount; i++) {
                    Worksheet sheet = sheets3.get(i);
                    ids[collectionIdx++] = sheet.getID();
                }
            } else {
                ids = new int[]{};
            }

            int idCount = ids.length;

            stream.writeInt(idCount);

            for (int i = 0; i < idCount; i++) {
                stream.writeInt(ids[i]);
            }

            // pos is the base both lengths are measured from, the same base readDocument finds
            // after the id list.
            long pos = stream.getFilePointer();

            DoorsSheet sheet = null;

            ids = document.getSheetIDs();

            int id1 = office.formats.FormatTables.rangeTable[20][0];
            int id2 = office.formats.FormatTables.rangeTable[6][0];
            int idCount2 = ids.length;
            // Unit records of every sheet except the spreadsheet and query lists come first, then
            // cell records: worksheets, table sheets, then FT sheets.
            for (int i = 0; i < idCount2; i++) {
                if (ids[i] == id1 || ids[i] == id2) {
                    continue;
                }
                writeSheet(stream, document.getDoorsSheet(ids[i]));
            }

            if (book != null) {

                Vector<Worksheet> sheets = book.getSheetVector();
                if (sheets != null) {
                    int count = sheets.size();
                    for (int i = 0; i < count; i++) {
                        Worksheet sheet2 = sheets.get(i);
                        if (sheet2 == null) {
                            continue;
                        }
                        writeSheetCells(stream, sheet2);
                    }
                }
                Vector<Worksheet> sheets2 = book.getTableSheetVector();
                if (sheets2 != null) {
                    int count = sheets2.size();
                    for (int i = 0; i < count; i++) {
                        Worksheet sheet2 = sheets2.get(i);
                        if (sheet2 == null) {
                            continue;
                        }
                        writeSheetCells(stream, sheet2);
                    }
                }
                Vector<Worksheet> sheets3 = book.getFTSheetVector();
                if (sheets3 != null) {
                    int count = sheets3.size();
                    for (int i = 0; i < count; i++) {
                        Worksheet sheet2 = sheets3.get(i);
                        if (sheet2 == null) {
                            continue;
                        }
                        writeSheetCells(stream, sheet2);
                    }
                }
            }

            // The tail range starts with sheet 600002 and ends after the first spreadsheet-list
            // sheet; readDocument reads it before the body.
            long pos2 = stream.getFilePointer();
            writeSheet(stream, document.getDoorsSheet(600002));

            ids = document.getSheetIDs();
            for (int i = 0, l = ids.length; i < l; i++) {
                if (ids[i] == id1) {
                    sheet = document.getDoorsSheet(ids[i]);
                    break;
                }
            }

            // 辅助表存在时再写入。
            if (sheet != null) {
                writeSheet(stream, sheet);
                emo.doors.file.FileConstants.reset();
            }

            long p2 = stream.getFilePointer();

            stream.seek(p1);

            //tag
            stream.writeLong(pos2 - pos);
            stream.writeLong(p2 - pos);

            stream.seek(p2);
        } finally {
            RealTimeSaver.fileVersion = sheetType;
        }
    }

    /**
     * 将文件或字节数组的内容复制至指定文件
     */
    private static boolean writeToFile(Object fromObject, File toFile, int startPos, long size, boolean error) {
        // Copies from startPos over size bytes, or the whole source when size is negative or too
        // large; a null argument or an I/O error gives false, and missing parent folders are
        // created.
        if (fromObject == null || toFile == null) {
            return false;
        }
        BinderFile toIO = null;
        FileChannel fromChannel = null;
        try {
            File toPath = toFile.getParentFile();
            if (!toPath.exists()) {
                toPath.mkdirs();
            }
            toIO = new BinderFile(toFile, "rw");
            FileChannel toChannel = toIO.getRandomAccessFile().getChannel();
            long sizeTmp = size;
            if (fromObject instanceof File) {
                fromChannel = new BinderFile((File) fromObject, "r").getRandomAccessFile().getChannel();
                sizeTmp = size >= 0 && size <= fromChannel.size() ? size : fromChannel.size();
                fromChannel.transferTo(startPos, sizeTmp, toChannel);
            } else if (fromObject instanceof byte[]) {
                ByteBuffer bbuf = ByteBuffer.wrap((byte[]) fromObject);
                sizeTmp = size >= 0 && size <= bbuf.capacity() ? size : bbuf.capacity();

                bbuf.position(startPos);
                bbuf.limit((int) sizeTmp + startPos);

                toChannel.write(bbuf);
            }

            // A negative size cuts the target to the copied length: a 100-byte array with size -1
            // leaves a 100-byte file. With a size given, later bytes of the target stay.
            if (size < 0) {
                toChannel.truncate(sizeTmp);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fromChannel != null) {
                    fromChannel.close();
                }
                if (toIO != null) {
                    toIO.close();
                }
            } catch (IOException ex) {

            }
        }
        return true;
    }

    /**
     * 判断是否是{@code extensions}中的一个后缀名
     */
    private boolean hasExtension(String[] extensions, String fileName) {
        // Compares the text after the last dot (or the whole name without one), ignoring case:
        // "Book.XLSM" matches "xlsm".
        int sep = fileName.lastIndexOf('.');
        if (sep >= 0) {
            fileName = fileName.substring(sep + 1);
        }
        for (int i = extensions.length - 1; i >= 0; i--) {
            if (extensions[i].equalsIgnoreCase(fileName)) {
                return true;
            }
        }
        return false;
    }

    private static void writeSheet(BinderFile stream, DoorsSheet sheet) throws IOException {
        // Writes every unit under the sheet's own id.
        writeSheetRows(stream, sheet, -1);
    }

    private void checkEIOConvert(emo.doors.DoorsWorkbook document, boolean b) {
        if (!b && document != emo.doors.DoorsRegistry.getActive() && MainControl.forEIOConvert) {

        }
    }

    /**
     * 将{@code toFile}中{@code toPos}之后的内容追加至{@code source}末尾，再用{@code source}的全部内容覆盖{@code toFile}
     */
    private boolean appendAndTruncate(File source, File toFile, long toPos) {
        // Example: with a 1000-byte toFile and toPos 600, its last 400 bytes go behind source's
        // content, then toFile is emptied and refilled with all of source. Both channels are
        // forced to disk; failures are logged and give false.
        BinderFile fromIO = null;
        BinderFile toIO = null;
        try {
            fromIO = new BinderFile(source, "rw");
            FileChannel fromChannel = fromIO.getRandomAccessFile().getChannel();

            fromIO.seek(source.length());
            toIO = new BinderFile(toFile, "rw");
            FileChannel toChannel = toIO.getRandomAccessFile().getChannel();

            if (toFile.length() > toPos) {
                toChannel.transferTo(toPos, toFile.length() - toPos, fromChannel);
            }
            fromChannel.force(true);
            toChannel.truncate(0);
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
            toChannel.force(true);
            fromIO.close();
            toIO.close();
            return true;
        } catch (Exception e) {
            ErrorLogger.writeException(e);
            closeQuietly(fromIO);
            closeQuietly(toIO);
        }
        return false;
    }

    private static void writeSheetRows(BinderFile stream, DoorsSheet sheet, int targetId) throws IOException {
        // A null sheet writes nothing and isn't recorded.
        if (sheet == null) {
            return;
        }

        int row = sheet.getMaxDataRow();

        if (targetId == -1) {
            targetId = sheet.getID();
        }

        // The id and start position go into the shared lists that saveSheetIds stores.
        sheetIds.add(targetId);
        sheetOffsets.add(stream.getFilePointer());

        ObjectRecord data = new ObjectRecord();
        // The first record uses row and column -1 << 16 (-65536) and carries the highest data row;
        // the readers use it to size the sheet.
        data.set(targetId, -1 << 16, -1 << 16, emo.commonkit.ColorUtil.valueOf(row));
        stream.writeRecord(data, (byte) 3);

        // Rows 0 to the highest data row, columns from each row's data length down to 0; only
        // non-null units are written.
        for (int i = 0; i <= row; i++) {
            int col = sheet.getRowDataLength(i);

            while (col >= 0) {
                Object obj = sheet.getCellObjectForFC(i, col);
                if (obj != null) {
                    data.set(targetId, i, col, obj);
                    stream.writeRecord(data, (byte) 3);
                }
                col--;
            }
        }

        stream.flush();
    }

    /**
     * 删除关联的导入备份文件
     */
    private void deleteImportFiles(String fileName) {
        // Removes name0.imp, name1.imp and so on in realTimeSaveDir, stopping at the first one
        // that is missing or empty; without a name the book's file extension is used.
        if (fileName == null && document == null) {
            return;
        }
        if (fileName == null) {
            fileName = document.getFileExtension();
        }
        int i = 0;
        while (true) {
            File importFile = new File(realTimeSaveDir + File.separatorChar + fileName + i + ".imp");
            if (importFile.length() <= 0) {
                break;
            }
            importFile.delete();
            i++;
        }

    }

    private static File workFile;

    public static DoorsWorkbook currentBook;

    // 表示缓存中的空值
    private static final Object NULL_VALUE = new Object();

    /**
     * Sheets saveDocument writes after the shared attribute library is released; writeSheets skips
     * the same codes.
     */
    private static final int[] extraUnitCodes = {600002, 600011};

    /**
     * Set by saveDocument when the temp-part check stops a save. tryWrite clears it first and runs
     * saveDocument once more when it is set, and that second run skips the check.
     */
    private boolean flushed;

    private String savedPath;

    /**
     * End of the sheet-id block of the latest save; blockLength holds the length of that block.
     */
    long dataEnd;

    /**
     * Position after the FT and table auxiliary sheets, stored as chunk boundary 1.
     */
    private long auxSheetsEnd;

    long blockLength;

    private long documentPos;

    /**
     * Temp part names seen by the previous saveDocument, compared to tell whether the set changed.
     */
    private String[] lastParts;

    private long extraPos;

    private long sheetIdsPos;

    private long eioOffset;

    private long lastTime;

    private int[] sheetCodes;

    private int[] sheetFlags;

    private String title;

    private byte[] buffer;

    private String path;

    /**
     * dataEnd of the first save. Each saveDocument starts from it, and the finally block sets it
     * once.
     */
    long savedDataEnd;

    long savedBlockLength;

    private int count;

    private File targetFile;


    private boolean saveDocument(BinderFile stream, DoorsWorkbook book, boolean local, int autoSave)
    {
        if(document==null)
        {
            document = book;
        }
        // Save modes other than 1 set the compatibility bit for the save, cleared in the finally
        // block. Mode 1 takes the timestamp from the source file for names not of supported type
        // 1.
        if (autoSave != 1)
        {
            long begin = System.currentTimeMillis();
            boolean busy = isBusy();
            // 最多等待5秒
            while (busy && System.currentTimeMillis() - begin <= 5000)
                ;
            setCompatFlag(true);
        }
        else
        {
            if (!DoorSheetUtils.isSupportedFileType(book.getBookName(), 1))
                timestamp = sourceFile.lastModified();
        }
        // needClear holds for saves to a new file or path. Only other saves begin a FileConstants
        // save and switch fileVersion (mode 1 gives 2, mode 2 gives 1), and both are undone in the
        // finally block.
        boolean needClear = cancelled || dirty;
        boolean wasSaving = saving;
        // Recording stops for the whole save, and the earlier state returns in the finally block.
        saving = false;
        applyCellUnits(book, local);
        book.setModified(false);
        if (!local && UndoHelper.getUndoLevel() == 1 && SheetOptions.isFreezeEnabled() && book.getDocumentInfo() != null)
        {
            book.getDocumentInfo().recalculateWholeBook(book.getDocumentInfo());
        }
        // A save to a new file in a non-zero mode compacts the book first when getSheetIndex(1)
        // isn't 0.
        if (this.mode != 0 && cancelled)
        {
            if (book.getSheetIndex(1) != 0)
                DoorsRegistry.compact(book);
        }

        FileConstants.reset();

        int v = fileVersion;
        if(!needClear)
        {
            FileConstants.beginSave();
            if(autoSave==1)
            {
                fileVersion = 2;
            }
            else if(autoSave==2)
            {
                fileVersion = 1;
            }

        }

        DoorsRegistry.register(book);

        checkEIOConvert(book, local);
        // Each save starts from the values of the first save.
        dataEnd = savedDataEnd;
        blockLength = savedBlockLength;

        // The remark is kept here and written back in the finally block for non-zero modes.
        String preserve = DoorsInfoAccessor.getRemark(book);
        String[] oldParts = null;
        try
        {
            writeSheetNames(book, null);
            // Local saves set unit (1,18) to FALSE; attachDocument sets it TRUE.
            if (local)//修改doors里面的值
                book.setDoorsUnit(600001, 1, 18, Boolean.FALSE);


            // 写文件文档部分
            stream.setWorkbook(book);
            stream.setBaseOffset(0L);
            currentBook = book;

            // The header goes first at the current position, then the header sheet, whose patches
            // are relative to startPos.
            if (state == null)
            {
                state = new DocHeader();
            }
            state.setVersion(fileVersion);
            state.write(stream);



            stream.flush();
            long startPos = stream.getFilePointer();
            writeHeaderSheet(book, stream, startPos, null, null, true);


            // 写文件数据
            stream.flush();
            long sheetsPos = stream.getFilePointer();
            // Clearing the shared lists here means saveSheetIds stores only positions of sheets
            // written by this save.
            sheetIds.clear();
            sheetOffsets.clear();

            writeSheets(book, stream);

            // The optional compressed sheet is written once.
            if (compressed)
            {
                DoorsSheet compressSheet = book.getDoorsSheet(FormatTables.rangeTable[22][0]);
                writeSheet(stream, compressSheet.getAuxSheet());
                writeSheet(stream, compressSheet);
                compressed = false;
            }

            stream.flush();
            SpreadsheetBook sb = book.getDocumentInfo();
            // FT and table sheets with their auxiliaries, then auxSheetsEnd, then the worksheets;
            // this order fixes the chunk boundaries written below.
            if (sb != null)
            {
                writeAuxSheets(stream, sb.getFTSheetVector());
                writeAuxSheets(stream, sb.getTableSheetVector());
            }
            stream.flush();
            auxSheetsEnd = stream.getFilePointer();
            if (sb != null)
            {
                writeAuxSheets(stream, sb.getSheetVector());
            }

            stream.flush();

            // 写入数据区
            writeSheetData(book, stream);
            stream.flush();


            // Only a non-local save to a new file that hasn't already failed the check runs it.
            // The part names are compared with lastParts element by element while the largest part
            // is tracked.
            if (!local && !flushed && cancelled)
            {
                oldParts = FileConstants.getTempParts();
                long maxTempSize = 0;
                String largestPart = null;
                int passLength = oldParts==null?0:oldParts.length;
                boolean sameParts = passLength ==(lastParts==null?0:lastParts.length); //判断是否相等
                for(int jsx=0; jsx < passLength; jsx++)
                {
                    if(sameParts)
                    {
                        String partName = oldParts[jsx];
                        if (!partName.equals(lastParts[jsx]))
                        {
                            sameParts = false;
                        }
                    }
                    File partFile = CommonFiles.getFile(oldParts[jsx]);
                    long partSize = partFile.length();
                    if (partSize > maxTempSize)
                    {
                        largestPart = oldParts[jsx];
                        maxTempSize = partSize;
                    }
                }

                // If the temp part list changed since the last save and a part is too short,
                // flushed is set so later saves skip this check. The finally block still stores
                // oldParts in lastParts.
                if (passLength > 0 && !sameParts && isTooShort(oldParts))
                {
                    flushed = true;
                    return false;
                }

            }


            // Fonts are collected, the book registered and shared attributes refreshed and
            // released before sheets 600002 and 600011 are written.
            FontUtil.collect(book);
            DoorsRegistry.register(book);
            releaseSharedAttrs(book);
            FileConstants.release(book);
            int cnt = extraUnitCodes.length;
            for(int ix=0; ix<cnt; ix++)
            {
                int code = extraUnitCodes[ix];
                DoorsSheet sheet = book.getDoorsSheet(code);
                if (sheet != null)
                    writeSheet(stream, sheet);
            }


            // The range-table sheet is dropped once all data is out.
            int unitId = FormatTables.rangeTable[20][0];
            DoorsSheet unitSheet = book.getDoorsSheet(unitId);
            if (unitSheet != null)
                unitSheet.dispose();
            stream.flush();
            FileConstants.reset();
            this.eioOffset = stream.getFilePointer();
            stream.flush();
            this.documentPos = stream.getFilePointer();



            // After the extra sheets come eioOffset, then documentPos and the temporary document
            // file, then sheetIdsPos and the sheet-id rows; blockLength is the size of that last
            // block.
            writeDocumentFile(book, stream);
            stream.flush();
            this.sheetIdsPos = stream.getFilePointer();
            this.saveSheetIds(book, stream);
            stream.flush();
            this.dataEnd = stream.getFilePointer();
            this.blockLength = this.dataEnd - this.sheetIdsPos;

            // The five chunk boundaries in file order. writeFileHeader stores entries 1 to 4 in
            // its slots and all five, followed by indexOffsets, in its map.
            long[] splitPositions= new long[5];
            splitPositions[0] = sheetsPos;
            splitPositions[1] = auxSheetsEnd;
            splitPositions[2] = eioOffset;
            splitPositions[3] = documentPos;
            splitPositions[4] = sheetIdsPos;

            writeFileHeader(stream, book, startPos, splitPositions,
                                 indexOffsets);

            return true;
        }
        catch (IOException e)
        {
            ErrorLogger.writeException(e);
            // The error message naming the target is shown only for a save to a new file.
            if (cancelled)
            {
                AwManager
                    .showTitledDialog("w10727",
                                      docName,
                                      "");
            }
            return false;
        }
        catch (Exception e)
        {
            ErrorLogger.writeException(e);
            return false;
        }
        finally
        {
            setCompatFlag(false);
            if(!needClear)
            {
                FileConstants.endSave();
                fileVersion = v;
            }
            if (autoSave != 0)
                DoorsInfoAccessor.setRemark(book, preserve);
            saving = wasSaving;
            // lastParts is updated even when the check above ended the save, so the retry compares
            // against these parts.
            this.lastParts = oldParts;
            if (savedDataEnd == 0)
                savedDataEnd = dataEnd;
        }
    }



    public static String exportClipToFile(DoorsWorkbook book, int index,
            ShapeObject[] shapes)
    {
        // Clip mode 1 is set while the clip item is built and written, and reset to 0 afterwards.
        // The temporary file is deleted when the VM exits, and the returned name is null when no
        // file was created.
        String fileName = CommonFiles.createTempName(".tmp");

        File file = new File(fileName);
        ClipboardHelper.setClipMode(1);

        ClipItem item = createClipItem(book, index, shapes);
        ClipboardHelper.setCurrentItem(item, false);

        BinderFile binder = null;
        try
        {
            binder = new BinderFile(file, "rw");
            // writeDocument writes the layout readDocumentSimple reads, which is what loadClipItem
            // uses.
            writeDocument(binder, item.getDataBinder());
            if (item.getDataBinder() != null)
            {
                item.getDataBinder().dispose();
            }
            item.dispose();
            file.deleteOnExit();
            binder.close();
        }
        catch (IOException e)
        {
            ErrorLogger.writeException(e);
            closeQuietly(binder);
        }

        ClipboardHelper.setClipMode(0);
        if (!file.exists())
        {
            fileName = null;
        }

        return fileName;
    }

    public void saveChanges()
    {
        // active is cleared first, so changes arriving after this call go straight to the stream.
        // Without a document or a stream the cached changes are dropped.
        active = false;
        if (document == null || stream == null)
        {
            for(LongObjectMap cache: sheetCache.values())
            {
                cache.clear();
            }

        }
        else
        {
            try
            {
                boolean previous = DoorsRegistry.writing;
                FileConstants.reset();
                int sheetSize = dirtyIds.size();
                ObjectRecord objectRecord = new ObjectRecord();
                for (int i = 0; i < sheetSize; i++)
                {
                    int sheetIndex = dirtyIds.get(i);
                    LongObjectMap map = sheetCache.get(sheetIndex);
                    Integer sheetIndexInteger=sheetIndex;
                    DoorsSheet sheet = document.getDoorsSheet(sheetIndexInteger);
                    if (sheet != null)
                    {
                        long[] keys = map.keys();
                        // Ascending keys give row order and, within a row, column order for
                        // non-negative rows, because the row sits in the high 32 bits.
                        Arrays.sort(keys); // 按照key递增顺序排序
                        for (long key : keys)
                        {
                            Object obj = map.get(key);
                            // EMPTY_VALUE stands for a cached null and is written as null.
                            if (obj == EMPTY_VALUE)
                                obj = null;
                            DoorsRegistry.writing = true;
                            boolean needAdjust =  obj instanceof DoorsAttribute;
                            if (needAdjust)
                                ((DoorsAttribute) obj).adjustBeforeSave(sheet,
                                                                        (int) (key >> 32),
                                                                        (int) key);
                            // Splits the key back: (3 << 32) + 5 gives row 3 and column 5.
                            int c = (int) (key >> 32);
                            int t = (int) (key);
                            objectRecord.set(sheetIndex, c, t, obj);
                            // Recording is off during the write, and the registry's writing flag
                            // is put back in the finally block.
                            saving = false;
                            try
                            {
                                stream.writeRecord(objectRecord, ((byte) 3));
                            }
                            finally
                            {
                                saving = true;
                                DoorsRegistry.writing = previous;
                                if (needAdjust)
                                    ((DoorsAttribute) obj).adjustAfterSave(sheet,
                                                                           c,
                                                                           t);
                            }
                        }
                    }
                    map.clear();
                }

                stream.flush();
                DoorsRegistry.writing = previous;
            }
            catch (IOException ioe)
            {
                // A write failure closes the stream and deletes the backup; the caches are still
                // cleared below.
                closeStream();
            }
        }
        sheetCache.clear();
        dirtyIds.clear();
    }

    public boolean trySaveDocument(DoorsWorkbook book) throws IOException
    {
        // Any exception, not just I/O, turns into false.
        try {
            boolean result = save(book,false);
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    private static int nextId = 1;

    private static Vector<Integer> pendingIds = new Vector<>();

    private static Vector<Long> pendingTimes = new Vector<>();

    private boolean quickMode;

    private boolean repairNeeded;

    private DocHeader docHeader;

    private BinderState binderState;

    private String recentName;

    private int flags2;

    /**
     * Set after a successful save; isTextFile checks it.
     */
    private boolean savedBefore;

    private boolean reopened;

    private boolean sheetChanged;

    private long checkTime;

    private byte[] verifyKey;

    private String verifiedPassword;

    /**
     * Save confirmation. While false, save reports success without writing for an existing file
     * being edited, and defers to prepareSave for a book whose author path isn't valid;
     * isSaveConfirmed returns it.
     */
    private boolean saveChk;

    private long saveTime;

    /**
     * When false, save asks for confirmation (w60231) before writing.
     */
    private boolean templateMode = true;

    private boolean editMode = false;

    private boolean lockEnabled = true;

    public boolean save(DoorsWorkbook workbook, boolean saveImmediately) throws IOException {
        if (this.document == null) {
            this.document = workbook;
        }

        if (isSaveBlocked()) {
            if (this.attempts > 1) {
                String fileName = this.currentPath == null ? ""
                        : this.currentPath;
                AwManager.showTitledDialog("w10847", fileName, "");
                return false;
            }
        }

        // Read-only savers always save through the main control's file methods.
        if (this.mode == 2) {
            return MainApp.getInstance().getMainControl().fileMethods
                    .saveWorkbook(workbook);
        }
        this.exportMode = false;

        ApplicationPane appPane = MainApp.getInstance().getApplicationPane();
        SpreadsheetBook documentInfo = workbook.getDocumentInfo();
        boolean isSheetMode = (appPane != null)
                && (MainApp.getInstance().getAppType() == 0);
        // Formats and places this saver doesn't rewrite itself go to saveWorkbook too. That covers
        // mode 0, a non-copy mode-1 save of a FormatTables extension outside protected view, a
        // copy whose name isn't supported type 1, paths containing "Temporary Internet Files", an
        // unwritable source without options, and macro extensions.
        if ((this.mode == 0)
                || ((!this.asCopy)
                && (this.mode == 1)
                && (!SheetOptions.isProtectedView())
                && (hasExtension(FormatTables.extensions, this.currentPath)))
                || ((this.asCopy)
                && (!DoorSheetUtils.isSupportedFileType(
                        this.currentPath, 1)))
                || (this.currentPath.indexOf("Temporary Internet Files") != -1)
                || ((this.options == null) && (!CommonFiles.canWrite(this.sourceFile)))
                || (hasExtension(macroExtensions, this.currentPath))) {
            return MainApp.getInstance().getMainControl().fileMethods
                    .saveWorkbook(workbook);
        }

        boolean selection = false;
        // In sheet mode selection is switched off for the save. An application-info 23 entry
        // aborts the save, restoring selection in sheet mode.
        if (isSheetMode) {
            selection = MainApp.getInstance().getMainControl().getSsMainControl()
                    .canSelection();
            MainApp.getInstance().getMainControl().getSsMainControl().setCanSelection(false);
            if (appPane.getApplicationInfo(23, null) != null) {
                MainApp.getInstance()
                        .getMainControl().getSsMainControl().setCanSelection(selection);
                return false;
            }
        } else if ((appPane != null) && (appPane.getApplicationInfo(23,
                null) != null)) {
            return false;
        }

        // Tracked changes from the file on disk are merged into an autosave book before it is
        // written over.
        if ((workbook.isAutoSave()) && (this.mode != 0)
                && (this.sourceFile.exists())) {
            File file = this.sourceFile;
            DoorsWorkbook newWorkbook = openDocument(CommonFiles.getPath(file), true);
            if (newWorkbook != null) {
                TrackOperate.mergeTracks(newWorkbook.getDocumentInfo(),
                        workbook.getDocumentInfo());
                newWorkbook.dispose();
            }
            DoorsRegistry.release();
        }

        workbook.setSaveType(16384);
        // For an existing file with getSheetIndex(3) 0, an unconfirmed save reports success
        // without writing.
        boolean editing = (workbook.getSheetIndex(3) == 0)
                && (this.sourceFile.exists());
        if (editing) {
            if (!this.saveChk) {
                return true;
            }
            isTextFile();
        }

        // An unconfirmed save of a book whose author path isn't valid is handed to prepareSave on
        // the UI thread and reports false for now.
        if ((!this.saveChk) && (!workbook.getMainSave().isSaveConfirmed())
                && (!CommonFiles.isValidPath(workbook.getAuthor()))) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MainApp.getInstance().getMainControl().fileMethods.prepareSave(RealTimeSaver.this.document, 4);
                }
            });
            return false;
        }

        if ((!this.templateMode)
                && (AwManager.showTitledDialog("w60231", this.currentPath, "") != 0)) {
            return false;
        }

        MainApp.getInstance().getMainControl().getNavigation().addDocument(workbook, workbook.getAuthor());

        if ((UndoHelper.getUndoLevel() == 1)
                && (SheetOptions.isFreezeEnabled())
                && (workbook.getDocumentInfo() != null)) {
            workbook.getDocumentInfo().recalculateWholeBook(workbook
                    .getDocumentInfo());
        }

        // Unit (1,6) of sheet 600001 gets the current date and time as text.
        workbook.setDoorsUnit(600001, 1, 6, DateFormat
                .getDateTimeInstance().format(new Date()));

        // With the watch-window option on, the current source is first copied to "Backup of
        // <name>.ebk" beside it.
        if (SheetOptions.isShowWatchWindow()) {
            String bakName = getSourceFile().getName();

            File file = new File(getSourceFile().getParent() + File.separator
                    + "Backup of " + bakName + ".ebk");

            writeData(getSourceFile(), file, 0, -1L);
        }

        boolean result;
        // Nothing is written while referenced books aren't saved.
        if ((documentInfo == null) || (documentInfo.checkReferedBookSaved())) {
            saveIfChanged(this.asCopy);

            // Copy save: scheduleSave runs, cancelled marks a save to a new file, a pending .bak1
            // copy is restored over the source, and saveToFile writes through saveDocument. With
            // options set the bytes are produced but the result is false.
            if (this.asCopy) {
                this.cancelled = true;

                if ((this.options == null) || (this.options.isEmpty())) {
                    restoreBackup(this.sourceFile);
                    result = saveToFile(this.sourceFile, workbook);
                } else {
                    saveToBytes(workbook);
                    result = false;
                }

            } else {
                // Text files in app type 2 go through saveWorkbook.
                if ((MainApp.getInstance().getAppType() == 2)
                        && (this.currentPath.endsWith(".txt"))) {
                    return MainApp.getInstance().getMainControl().fileMethods
                            .saveWorkbook(workbook);
                }

                if ((this.options == null) || (this.options.isEmpty())) {
                    result = MainApp.getInstance().getMainControl().fileMethods
                            .writeFile2(workbook, this.currentPath, this.password2);
                } else {
                    MainApp.getInstance().getMainControl().fileMethods.writeContents2(
                            workbook, workbook.getAuthor(), this.password2);
                    result = false;
                }

                // An exportMode set during the write replaces the result with prepareSave(…, 8).
                if (this.exportMode) {
                    result = MainApp.getInstance().getMainControl().fileMethods
                            .prepareSave(workbook, 8);
                }
            }

            // Success sets save type 1 and savedBefore.
            if (result) {
                workbook.setSaveType(1);
                this.sourceFile.lastModified();
                this.savedBefore = true;
                if (this.asCopy) {
                    SheetOptions.isMultiSheet();
                }
                return true;
            }
            return false;
        }

        return false;
    }

    public boolean isLocked() {
        return this.dirtyAll;
    }

    public boolean isSpecialFlag() {
        return (this.flags2 & 4) != 0;
    }

    public int mapIndex(int sheetIndex) {
        return mapValue(sheetIndex, 200000);
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public int mapValue(int sheetIndex, int unitId) {
        // Returns colIndexes[sheetIndex], loading EditDispatcher.defaultIndexes when none are
        // present; an index outside the table throws.
        if (this.colIndexes == null) {
            this.colIndexes = EditDispatcher.defaultIndexes;
        }

        return this.colIndexes[sheetIndex];
    }

    public boolean isUpToDate() {
        // True when unit (19,2) is a Long not older than unit (1,6). If (1,6) isn't a Long the
        // stamp alone is enough, and without a Long stamp the answer is false.
        Object stamp = this.document.getDoorsUnit(600001, 19, 2);
        if (stamp instanceof Long) {
            long stampValue = (Long) stamp;
            Object other = this.document.getDoorsUnit(600001, 1, 6);
            if (other instanceof Long) {
                return stampValue >= (Long) other;
            }
            return true;
        }
        return false;
    }

    public boolean isSupported() {
        return !this.unsupportedFormat;
    }

    /** Whether a file read or save is still marked busy (FileConstants.setBusy). */
    public boolean isBusy() {
        return FileConstants.isBusy();
    }

    /** Set when a save was asked for in a format no writer handles (FCMethods). */
    private boolean unsupportedFormat;

    /** Whether the document was saved to its main file (SheetOptions.isMainSaved/setMainSaved). */
    private boolean mainSaveFlag;

    public void setUnsupportedFormat(boolean unsupported) {
        this.unsupportedFormat = unsupported;
    }

    /** Whether hyperlinks to other files are saved with absolute paths (else relative to the document). */
    private boolean saveAbsoluteLinks;

    public boolean isSaveAbsoluteLinks() {
        return this.saveAbsoluteLinks;
    }

    public void setSaveAbsoluteLinks(boolean absolute) {
        this.saveAbsoluteLinks = absolute;
    }

    /** Whether a document file is being read in (the importers run). */
    public boolean isImporting() {
        return FileConstants.isReading();
    }

    /** The kind of the document's file by its name (CommonFiles.getFileType). */
    public int getFileType() {
        return CommonFiles.getFileType(this.sourceFile);
    }

    /** Whether a save was asked for (paste links back up and reset their book names around it). */
    public boolean isSaveRequired() {
        return this.saveRequested;
    }

    /** Whether saving was confirmed for this document (a save is then not deferred to the UI thread). */
    public boolean isSaveConfirmed() {
        return this.saveChk;
    }

    /** Keeps where the document was last saved to and when. */
    private void recordSavedFile(DoorsWorkbook workbook, File path) {
        this.savedPath = path.getAbsolutePath();
        workbook.setSaveTime(System.currentTimeMillis());
    }

    public boolean isMainSaveFlag() {
        return this.mainSaveFlag;
    }

    public void setMainSaveFlag(boolean flag) {
        this.mainSaveFlag = flag;
    }

    /**
     * Sets the given bits of the save flags; bit 1 is the compatibility flag (setCompatFlag) that
     * the importers of other formats set.
     */
    public void setSaveFlag(int flag) {
        this.flags2 |= flag;
    }

    /** Whether changes are recorded in the autosave stream (painting turns it off for a while). */
    public boolean isRecording() {
        return this.saving;
    }

    public void setRecording(boolean recording) {
        this.saving = recording;
    }

    /** Marks the document as changed since its last save (the readers do, for a protected file). */
    public void setUpdated(boolean updated) {
        this.dirty = updated;
    }

    /** Whether the autosave in the background is on (paste links snapshot their columns for it). */
    public boolean isBackgroundSave() {
        return this.autoSave;
    }

    /** 0 while the document has no file of its own, else 1. */
    public int getSaveState() {
        return this.currentPath == null ? 0 : 1;
    }

    /** Whether the sheet tabs are shown in the document's active view. */
    public boolean isTabsShown() {
        SpreadsheetBook info = this.document == null ? null : this.document.getDocumentInfo();
        return info == null || info.getSheetTabFlag();
    }

    /** Whether the tab bar is shown at all (the application setting). */
    public boolean isAllTabsShown() {
        return SheetOptions.isShowTabsBar();
    }

    public void notifySheetChanged(int first, int second, int third, Object value) {
        onSheetChanged(first, second, third, value);
    }

    public boolean isCheckedOnce() {
        return this.checkedOnce;
    }

    public boolean isLegacyFormat() {
        return this.headerSize == 8201L;
    }

    public boolean needsRepair() {
        return this.repairNeeded;
    }

    public int addToSheetColumn(String text) {
        // Marks the book for saving even for empty text, which returns 0. Otherwise stores the
        // hash in the first empty slot of row 16 from 1, or at getColumnCount(16) when all are
        // taken, and returns that slot for checkPassword and removeEntry.
        this.document.mustSave();
        if ((text == null) || (text.length() == 0)) {
            return 0;
        }

        DoorsSheet sheet = this.document.getDoorsSheet(600001);
        int nUnits = sheet.getColumnCount(16);

        int unit = 1;
        for (unit = 1; (unit < nUnits)
                && (sheet.getDoorsUnit(16, unit) != null); unit++) {
        }
        sheet.setDoorsUnit(16, unit, PasswordHasher.hash(text));
        return unit;
    }

    public void setSaveFile(File path) {
        this.sourceFile = path;
    }

    public String getRootPath() {
        return this.rootPath;
    }

    public boolean isFlag2Set() {
        return (this.flags2 & 2) != 0;
    }

    public int[] getSelectedIndexes() {
        return this.rowCounts;
    }

    public void attachDocument(DoorsWorkbook workbook) {
        // Takes the book's author as path and source. Read-only books get mode 2 and others 1;
        // unit (1,30) gets the format tag, (1,18) TRUE, and the save time becomes now.
        if (workbook == null) {
            return;
        }

        this.document = workbook;
        this.currentPath = workbook.getAuthor();

        File file = new File(this.currentPath);
        this.sourceFile = file;
        this.lock = file;
        file.lastModified();

        if (workbook.isReadOnly()) {
            this.mode = 2;
        } else {
            this.mode = 1;
        }

        checkFileName(workbook);

        workbook.setDoorsUnit(600001, 1, 30, "EIO2006");
        workbook.setDoorsUnit(600001, 1, 18, Boolean.TRUE);

        workbook.setSaveTime(System.currentTimeMillis());
    }

    public String getOriginalName() {
        return this.currentName;
    }

    public DoorsSheet getSheet() {
        return this.sheet;
    }

    public boolean isTextFile() {
        // Only after a successful save in app type 0: true when the author path, lowercased, ends
        // with txt, csv or dbf.
        if ((this.savedBefore) && (MainApp.getInstance().getAppType() == 0)) {
            String fileName = this.document.getAuthor();
            fileName = fileName.toLowerCase();
            for (int i = textExtensions.length - 1; i >= 0; i--)
                if (fileName.endsWith(textExtensions[i])) {
                    return true;
                }
        }
        return false;
    }

    public int getResultCode() {
        return this.formatId;
    }

    public void setViewMode(int viewMode) {
        this.cols = viewMode;
    }

    public File getSourceFile() {
        return this.sourceFile;
    }

    public boolean isIgnoreLock() {
        return this.ignoreLock;
    }

    public void setStatus(int status) {
        this.mode = status;
    }

    public int getViewMode() {
        return this.cols;
    }

    public void setEncodingName(String encodingName) {
        this.encodingName = encodingName;
    }

    public int getStatus() {
        return this.mode;
    }

    public void setSourceFile(File file) {
        // Mode 0 sends later saves through saveWorkbook, and autoSaveEnabled is switched on.
        this.mode = 0;
        this.asCopy = false;
        this.sourceFile = file;
        this.currentPath = file.getAbsolutePath();
        this.autoSaveEnabled = true;
    }

    public void setExportMode(boolean flag) {
        this.exportMode = flag;
    }

    public String getCurrentPath() {
        return this.currentPath;
    }

    public void setPassword(String fileName) {
        setPassword(fileName, true);
    }

    public void setPassword(String fileName, boolean save) {
        if (save) {
            this.document.mustSave();
        }

        // An empty or null name is stored as it is, and the stored key stays unchanged.
        if ((fileName == null) || (fileName.length() == 0)) {
            this.fileName = fileName;
            return;
        }

        // Otherwise a KeyInfo is loaded. A new helper gets a RevisionLog, a legacy helper takes
        // the name as legacy password, a current one is reset and takes it; the name is kept and
        // encoded into encryptedKey.
        this.helper = new KeyInfo();
        this.helper.load();

        if ((this.helper.isNew()) && (this.changeLog == null)) {
            this.changeLog = new RevisionLog();
        } else {
            if (this.helper.isLegacy()) {
                this.helper.setLegacyPassword(fileName);
                this.helper.save();
            } else if (this.helper.isCurrent()) {
                this.helper.reset();
                this.helper.setPassword(fileName);
                this.helper.save();
            }
        }

        this.fileName = fileName;
        this.encryptedKey = KeyEncoder.encode(fileName);
    }

    public boolean isModifiedSinceOpen() {
        return this.modified;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isReadOnlySuggested() {
        return this.readOnly;
    }

    public void setSaveMode(int saveMode) {
        this.saveMode = saveMode;
    }

    public void setCheckedOnce(boolean flag) {
        this.checkedOnce = flag;
    }

    public void setAutoRecover(boolean flag) {
    }

    public String getEncodingName() {
        return this.encodingName;
    }

    public boolean isAllowed(String context) {
        return true;
    }

    public void setQuietMode(boolean flag) {
    }

    public void setCompatFlag(boolean enabled) {
        // Sets or clears only bit value 1: flags2 5 stays 5 when enabling and becomes 4 when
        // disabling.
        this.flags2 = (enabled ? this.flags2 | 0x1 : this.flags2 & 0xFFFFFFFE);
    }

    public String getPassword() {
        return getPasswordText(false);
    }

    public boolean checkPassword(String password, int index) {
        // Slot 0 stands for no password, so only null or empty text passes. Otherwise the verify
        // key is tried first (remembering the password), then the stored hash at that slot of row
        // 16.
        if (index == 0) {
            return password == null || password.length() == 0;
        }
        byte[] key = this.verifyKey;
        if (key != null && verifyChecksum(password, key)) {
            this.verifiedPassword = password;
            return true;
        }
        return verifyChecksum(password, (byte[]) this.document.getDoorsSheet(600001).getDoorsUnit(16, index));
    }

    public String getPasswordText(boolean ignoreCompatMode) {
        return this.fileName;
    }

    public long getFormat() {
        return this.headerSize;
    }

    public void cancel() {
        this.active = true;
    }

    public int getPageCount() {
        return this.lastError;
    }

    public DocHeader loadHeader(long offset, BinderFile file) {
        // Copies the header into the fields only when it could be read; otherwise returns null and
        // leaves the fields as they were.
        DocHeader loaded = readHeader(offset, file);
        if (loaded != null) {
            loadFromState(loaded);
            return loaded;
        }
        return null;
    }

    public void removeEntry(int index) {
        this.document.getDoorsSheet(600001).setDoorsUnit(16, index, null);
        this.document.mustSave();
    }

    public boolean isReadOnlyAllowed() {
        return false;
    }

    public String getSourcePath() {
        return this.docName;
    }

    public void releaseEdits() {
        String bookName = this.document.getAuthor();
        UndoHelper.getUndoManager().discardAllEditsInCertainBook(bookName, 2);
        String bookId = String.valueOf(System.identityHashCode(this.document));
        UndoManagerRegistry.instance.clearBookSheet(bookId);
        ApplicationPane appPane = MainApp.getInstance().getApplicationPane();
        if (appPane != null && appPane instanceof PresentationView) {
            appPane.getApplicationInfo(257, null);
        }
        if (MainApp.getInstance().getMainControl().getAutoShapeManager() != null
                && MainApp.getInstance().getMainControl().getAutoShapeManager().listener != null) {
            MainApp.getInstance().getMainControl().getAutoShapeManager().listener.handleEvent(this.document);
        }
        SpreadsheetBook documentInfo = this.document.getDocumentInfo();
        if (documentInfo != null) {
            documentInfo.clearUnusedData();
        }
    }

    public void saveSilently() {
        saveIfChanged(false);
    }

    public int copyCell(DoorsWorkbook source, int index) {
        // Copies a byte-array entry of row 16 from another book into the first empty slot here, or
        // the slot after the last, and returns the new slot. Slots ≤ 0 come back as given, and a
        // non-array entry gives 0; the clone keeps the books from sharing one array.
        if (index <= 0) {
            return index;
        }
        DoorsSheet srcSheet = source.getDoorsSheet(600001);

        Object value = srcSheet.getDoorsUnit(16, index);
        if ((value == null) || (!(value instanceof byte[]))) {
            return 0;
        }

        DoorsSheet dstSheet = this.document.getDoorsSheet(600001);
        int newIndexs = dstSheet.getColumnCount(16);

        int newIndex = 1;
        for (newIndex = 1; newIndex < newIndexs; newIndex++) {
            Object unit = dstSheet.getDoorsUnit(16, newIndex);
            if (unit == null) {
                break;
            }
        }

        dstSheet.setDoorsUnit(16, newIndex, ((byte[]) value).clone());
        return newIndex;
    }

    public void resaveLast(DoorsWorkbook book, String recentLabel) {
        // Saves to backupDir only when it has been set.
        File dir = RealTimeSaver.backupDir;
        if (dir != null) {
            saveToFile(dir, book);
        }
    }

    @Override
    public void run() {
    }

    public boolean saveAs(File file, DoorsWorkbook workbook, View mainControl) {
        boolean savePdf = SystemConfig.WORD_SAVEAS_PDF;
        // With the option on, targets ending in .pdf are exported according to the view type, with
        // threaded image loading off during the export.
        if (savePdf && file != null && file.getAbsolutePath().endsWith(".pdf")) {
            boolean success = false;
            MainApp.getInstance().setNoThreadLoadImage(false);
            if (mainControl instanceof EWord) {
                success = FileHelper.saveWordToPdf(mainControl, file, null, null, false) == 1;
            } else if (mainControl instanceof PresentationView) {
                success = FileHelper.savePptToPdf(mainControl, file, null, null, false) == 1;
            } else if (mainControl instanceof SheetView) {
                success = FileHelper.saveXlsToPdf_vivo(mainControl, file, MainApp.getInstance().getSStoPdfType(), null, null, false) == 1;
            }
            MainApp.getInstance().setNoThreadLoadImage(true);
            return success;
        }
        // Word views wait, polling every 100 ms, until page layout is complete before writing.
        if (mainControl instanceof EWord) {
            PageLayoutView page1 = (PageLayoutView) TextControl.getInstance().getIRoot(((EWord) mainControl).getDocument(), 10);
            if (page1 != null) {
                LayoutView layout = (LayoutView) page1;
                try {
                    // wait until the document layout is complete
                    while (!page1.isLayoutComplete()) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (this.document == null) {
            this.document = workbook;
        }
        String fName = file.getAbsolutePath();
        String oldName = workbook.getAuthor();
        String newName = getFileName(fName);

        // The book takes the new name first and gets the old one back if the write fails; the old
        // source is unlocked before writing.
        workbook.setBookName(newName);
        if (CommonFiles.getLockState(this.sourceFile) != -1) {
            CommonFiles.unlockFile(sourceFile);  //解锁
        }
        boolean result = FileHelper.saveToMSFile(workbook, file,
                mainControl);

        if (!result) {
            workbook.setBookName(oldName);
            return false;
        }

        this.asCopy = false;
        // After success, a mode-0 saver deletes its previous, unencrypted source when saving to
        // another path.
        if (this.mode == 0) {
            if ((this.sourceFile != null) && (!this.encrypted)) {
                if (this.dirtyFlag) {
                    if (!this.sourceFile.getAbsolutePath().equals(file.getAbsolutePath())) {  //不是原主文件
                        this.sourceFile.delete();
                    }
                }
            }
        }
        this.sourceFile = file;    //被保存文件
        file.lastModified();
        // Mode 4 and the new path stay for later saves, and the new file is locked (.ppt and .pot
        // with lock mode 2).
        this.mode = 4;
        this.currentPath = fName;    //重新赋值为另存为主文件
        if (this.sourceFile != null && this.sourceFile.exists()) {
            String fname = this.currentPath.toLowerCase();
            if (fname.endsWith(".ppt") || fname.endsWith(".pot")) {
                CommonFiles.lockFileWithMode(this.sourceFile, 2);
            } else {
                CommonFiles.lockFile(this.sourceFile);
            }
        }
        return true;
    }

    public boolean isShared() {
        return false;
    }

    public boolean tryWrite(BinderFile stream, DoorsWorkbook workbook,
                            boolean encrypt, int mode) {
        try {
            // flushed starts false. If the first attempt fails after setting it, one more attempt
            // runs, which then skips the temp-part check; exceptions are logged and give false.
            this.flushed = false;

            boolean result = saveDocument(stream, workbook, encrypt, mode);
            if (result) {
                return true;
            }

            if (this.flushed) {
                return saveDocument(stream, workbook, encrypt, mode);
            }
            return false;
        } catch (Exception ex) {
            ErrorLogger.writeException(ex);
            return false;
        }
    }

    public byte[] saveToBytes(DoorsWorkbook workbook) {
        BinderFile stream = null;

        byte[] buffer = null;
        try {
            // Writes into an in-memory stream; with the multi-sheet option on, the bytes come from
            // converting lock instead. updateSavedState always runs, told whether bytes were
            // produced.
            stream = new BinderFile();

            if (tryWrite(stream, workbook, false, 0)) {
                buffer = stream.toByteArray();
            }

            if (SheetOptions.isMultiSheet()) {
                buffer = FormatResolver.resolve(this.lock).getConverter().convert(this.lock);
            }
            return buffer;
        } catch (IOException e) {
            buffer = null;
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ex) {
            }
            updateSavedState(buffer != null);
        }
    }

    public void release() {
        // Unlocks the source, unregisters the book and clears document before disposing it, then
        // clears the busy state.
        if ((this.sourceFile != null) && (CommonFiles.getLockState(this.sourceFile) != -1)) {
            CommonFiles.unlockFile(this.sourceFile);  //解锁
        }
        if (this.document != null) {
            DoorsWorkbook doc = this.document;
            DoorsRegistry.unregister(doc);
            this.document = null;
            doc.dispose();
        }

        FileConstants.setBusy(false);
    }

    public boolean saveToFile(File path, DoorsWorkbook workbook) {
        return saveToFileInternal(path, workbook, false, 0);
    }

    /**
     * Saves the document in the format its file name gives (the writer's save and save as).
     */
    public boolean saveToFile(File path, DoorsWorkbook workbook, View mainControl) {
        return saveAs(path, workbook, mainControl);
    }

    /**
     * The document this saver keeps (set once its file has been read).
     */
    public void setBinder(DoorsWorkbook workbook) {
        this.document = workbook;
    }

    public void closeStream() {
        // Closing the stream also deletes the backup file. Import files are removed and recording
        // stops even when there was no stream.
        try {
            if (this.stream != null) {
                this.stream.close();
                this.stream = null;
                this.backupFile.delete();
            }

            deleteImportFiles(null);
        } catch (IOException ex) {
        }

        this.saving = false;
    }

    /**
     * Writes the workbook to a temporary file first and hands it over to
     * {@code path} once the write succeeded.
     */
    public boolean saveToFileInternal(File path, DoorsWorkbook workbook,
                                      boolean encrypt, int mode1) {
        if ((path == null) || (workbook == null)) {
            AwManager.showTitledDialog("w10727", path == null ? "" : path.getAbsolutePath(), "");
            return false;
        }

        BinderFile dst = null;
        File tmpFile = null;
        boolean success = false;

        try {
            ensureSaveFolder();

            // A fresh temporary name in tempDir, made unique by the current time.
            tmpFile = new File(tempDir + File.separatorChar + "Template.tem"
                    + System.currentTimeMillis());

            dst = new BinderFile(tmpFile, "rw");

            this.docName = path.getAbsolutePath();
            // dirty is true when the target path differs from currentPath, ignoring case;
            // finalizeSave and updateSavedState both depend on it.
            this.dirty = (!path.getPath().equalsIgnoreCase(this.currentPath));

            success = tryWrite(dst, workbook, encrypt, mode1);

            if (!success) {
                return false;
            }

            // Synced to disk before finalizeSave reads the temporary file.
            dst.getRandomAccessFile().getFD().sync();

            if (finalizeSave(path, tmpFile)) {
                recordSavedFile(workbook, path);
                return success;
            }
            return false;
        } catch (IOException ex) {
            return false;
        } finally {
            if (dst != null) {
                try {
                    dst.close();
                } catch (IOException ex) {
                }
            }
            // updateSavedState gets the write's result even when finalizeSave failed, and the
            // temporary file is always deleted.
            updateSavedState(success);
            tmpFile.delete();
        }
    }
}
