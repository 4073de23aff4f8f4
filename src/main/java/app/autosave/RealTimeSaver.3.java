package app.autosave;

import com.android.java.awt.Rectangle;

import app.doc.Base642;
import app.solid.SolidLinkUtils;
import app.util.DoorSheetUtils;
import app.util.AwManager;
import app.util.ErrorLogger;
import app.util.StoragePaths;
import emo.commonkit.ChartUtils;
import emo.commonkit.CommonFiles;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.doors.BoundDoorsSheet;
import emo.doors.DelegatingSheet;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.LongObjectMap;
import emo.doors.file.FilePathObject;
import emo.doors.WorkBookDocument;
import emo.doors.file.FileConstants;
import emo.doors.file.ValueCache;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.main.MainTool;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import app.autosave.ImageCache;
import office.formats.FormatTables;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class RealTimeSaver implements Runnable {

    private long duration;
    long checkpoint;
    long end;
    private long elapsed;

    private int[] colIndexes;
    private boolean ignoreLock;
    private byte[] encryptedKey;
    private String[] names;
    private byte[] passwordData;

    private boolean isTemp;

    private String fileName;
    private String encodingName;
    private int mode = 0;
    transient boolean active;
    private int index;

    private byte[] attachment;

    long baseOffset;
    private long offsetB;
    long checksum;

    private String currentPath;
    private boolean dirty;

    private long elapsedTime;

    private int lastError;
    long originalLength;

    private boolean exportMode;

    private boolean cancelled;
    private long headerSize;

    public boolean autoFlag;

    public static int main_xl;
    public static boolean realTimeEnabled;
    private String baseName;
    private int[] columnIds;
    /**
     * Static, so these vectors are shared by every saver.
     */
    private static Vector<Integer> sheetIds = new Vector<Integer>();
    private static Vector<Long> sheetOffsets = new Vector<Long>();

    private long startOffset;
    private long fileSize;
    private long created;
    private long dataOffset;
    private long dataLength;

    private BinderFile stream;

    private String sourcePath;
    private String passwordText;
    private Properties options;

    private boolean compactFormat;
    private boolean isCompressed;
    private boolean readOnly;
    private boolean modified;
    private boolean initialized = false;
    /**
     * Read once at class load. realTimeSaveDir is built from it on the next line, so a later
     * change to tempDir does not move realTimeSaveDir.
     */
    public static String tempDir = StoragePaths.getPathByType(6);
    public static String realTimeSaveDir = RealTimeSaver.tempDir + File.separatorChar + "RealTimeSave";
    private String autoMode = "0";

    // stands in for a null cell value in the sheet cache
    private static final Object EMPTY_VALUE = new Object();
    private static final String[] MACRO_EXTENSIONS = {"docm", "dotm", "xlsm", "xltm", "pptm", "potm", "ppsm", "xml"};

    transient Hashtable<Integer, LongObjectMap> sheetCache = new Hashtable<Integer, LongObjectMap>();
    transient Vector<Integer> dirtyIds = new Vector<Integer>();

    public boolean autoSaveEnabled;
    private static int fileVersion = 1;
    private static File backupDir;
    private File backupFile2;
    private long offset;
    private KeyInfo helper;
    private long dataOffset2;
    private DoorsWorkbook document;

    /**
     * Returns the stored data offset or length, replacing an out-of-range value with the default
     * and keeping it. Only the low 32 bits are compared with 8201. The offset branch replaces
     * values above 8201, and the length branch replaces values below 8201.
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

    /**
     * The registry is checked first, so an already open document is reused rather than read again.
     */
    public static DoorsWorkbook getOrOpenDocument(String path) {
        DoorsWorkbook doc = DoorsRegistry.find(path);
        if (doc != null) {
            return doc;
        }
        return openDocumentFile(path, false, true);
    }

    /**
     * The version string sits at a fixed distance from the header start. The file is seeked back
     * to offset, so either reader starts at the header itself.
     */
    private static DocHeader readHeader(long offset, BinderFile file) {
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
            // End of file gives null silently, while other read errors are logged and also give
            // null.
            if (!(exp instanceof EOFException)) {
                ErrorLogger.writeException(exp);
            }
            return null;
        }
    }

    /**
     * Scanning stops at the first zero after element 0. For example, {5, 9, 0, 20} gives 9. A null
     * or empty array gives Long.MAX_VALUE.
     */
    private long maxOffset(long[] array) {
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

    /**
     * Pending editors are saved first unless skipped or during conversion. Sheets of app type 1 or
     * 3 then get the default scale.
     */
    private void applyCellUnits(DoorsWorkbook doc, boolean skipEditors) {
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
        int[] ids = doc.getSheetIDs();
        // A null id array counts as empty, and ids without a sheet are skipped. The image and
        // value caches are cleared even then.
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
        // The document is registered only after its records were read. An exception leaves it
        // unregistered.
        readRecordRange(ditFile, doc, fileSize, threshold, true, 1);
        DoorsRegistry.register(doc);
    }

    /**
     * Each add copies into an array one longer, and the table then holds the new array. A caller
     * keeping the old array does not see the added rectangle.
     */
    private static void addRectangle(CellModel cell, Hashtable<CellModel, Rectangle[]> table, Rectangle rectangle) {
        Rectangle[] rects = table.get(cell);
        if (rects == null) {
            table.put(cell, new Rectangle[]{rectangle});
        } else {
            Rectangle[] rect2 = new Rectangle[rects.length + 1];
            System.arraycopy(rects, 0, rect2, 0, rects.length);
            rect2[rects.length] = rectangle;
            table.put(cell, rect2);
        }
    }

    private static int readCount(BinderFile file, int itemSize, int minCount) throws IOException {
        int count = file.readInt();
        // The product is taken as a long so a huge count cannot overflow int and slip past the
        // check. For example, with 40 bytes left, a count of 6 at 8 bytes each (48 bytes) throws,
        // and so does any count below minCount.
        if (count < minCount || (long) count * itemSize > file.length() - file.getPosition()) {
            throw new IOException("Invalid record count: " + count);
        }
        return count;
    }

    /**
     * Layout from start: the header size as a long, an offset count (at least 1) and that many
     * longs, then a sheet count and that many ints. Record offsets are relative to the position
     * just after these tables.
     */
    public static DoorsWorkbook readDocument(BinderFile file, long start, long end) throws IOException {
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

        WorkBookDocument doc = new WorkBookDocument(sheetIds, new RealTimeSaver());
        doc.getSheetOrder(1342177280);
        RealTimeSaver mainSave = doc.getMainSave();
        mainSave.setQuietMode(false);
        // Only the low 32 bits are kept, so 0x1_0000_0010 becomes 16.
        mainSave.headerSize = 4294967295L & headerSize;
        file.setBounds(headerSize, headerSize, headerSize);
        file.setDocument(doc);
        long base = file.getPosition();
        // A non-negative first offset means the table holds start/end pairs. They are read first,
        // and the main run is then cut to end at base + offsets[0]. For example, offsets {100,
        // 180, 200} read 100..180 as one pair and then base..base+100. The odd last offset is not
        // used as a pair.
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

        // Runs after every record is in, so shape and link adjustment sees complete sheets.
        // FileConstants is reset at both ends so no state carries into the next read.
        releaseSheets(doc);
        FileConstants.reset();
        return doc;
    }

    /**
     * A null path or a read failure gives null, and the failure is logged.
     */
    public static ClipItem loadClipItem(String path) {
        if (path == null) {
            return null;
        } else {
            DoorsWorkbook doc = null;

            try {
                BinderFile file = new BinderFile(path, "r");
                doc = readDocumentSimple(file, 0L, file.length());
                file.close();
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
        // Only web builds name the type, and unknown types keep the default name.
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

    /**
     * Like readDocument, but it reads no sheet id table, sets the file bounds before reading the
     * offset table, and skips recoverData.
     */
    public static DoorsWorkbook readDocumentSimple(BinderFile file, long start, long end) throws IOException {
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

        long base = file.getPosition();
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
        // Without an index, with mode 0, or for an unsupported file type, the whole temp file is
        // written, unless the format is compact.
        if (index <= 0 || mode == 0 || !DoorSheetUtils.isSupportedFileType(target.getName(), 0)) {
            if (!compactFormat && !writeToFile(temp, target, 0, -1L, true)) {
                result = false;
                if (cancelled) {
                    AwManager.showTitledDialog("w10727", target.getAbsolutePath(), "");
                }

                // A failed write must not leave an empty target behind.
                if (target != null && target.length() == 0L) {
                    target.delete();
                }
            }
        } else {
            if (dirty) {
                writeToFile(this.getFile(), target, 0, -1L, true);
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

            // Example: originalLength 1000, end 600 and baseOffset 100 leave 500 bytes of local
            // data.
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
                // The target is cut back to checksum + loacalDataLen when the copy left it longer.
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

    /**
     * Only a header with exactly 16 values is applied. Units are copied from sheet 1001 into row 1
     * of sheet 600001; for example, items 1 to 4 of group 1 go to slots 3 to 6. Failures are
     * logged and the rest is abandoned.
     */
    private void applyHeader(DocHeader header, DoorsWorkbook doc) {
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

    /**
     * With autosave on, the first four unit slots of row 9 are cleared only where set, and type 6
     * also disposes sheet 600004.
     */
    private void cleanupSheets(int docType) {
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

        for (int j = sheetIds.length - 1; j >= 0; --j) {
            DoorsSheet sheet = this.document.getDoorsSheet(sheetIds[j]);
            if ((sheet.getAppType() == 1 || sheet.getAppType() == 3) && sheet instanceof BoundDoorsSheet) {
                if (this.autoSaveEnabled) {
                    ((BoundDoorsSheet) sheet).dirty = true;
                }

                DoorsSheet auxSheet = sheet.getAuxSheet();
                // Row 67 of a delegating aux sheet is cleared only when the header size is below
                // 18.
                if (auxSheet instanceof DelegatingSheet && this.headerSize < 18L) {
                    auxSheet.clearRow(67);
                }
            }
        }

    }


    /**
     * With macroEx, type 0 gives .xls, type 2 gives .ppt and any other type gives .doc. Otherwise
     * template picks .eit over .eio.
     */
    private static String getExtension(boolean template, int docType, boolean macroEx) {
        if (macroEx) {
            return docType != 0 ? (docType != 2 ? ".doc" : ".ppt") : ".xls";
        } else {
            return template ? ".eit" : ".eio";
        }
    }

    private void recoverFromFile(File source, long offset, boolean skipEditors, boolean applyHeader) {
        long fileLen = source.length();
        String name = CommonFiles.getFileName(source).toLowerCase();
        // The name is lower-cased first, so any case of .bak makes the document visible and
        // autosaved before reading.
        if (name.endsWith(".bak")) {
            this.document.setVisible(true);
            this.document.setAutoSave(true);
        }

        BinderFile ditFile = null;

        try {
            ditFile = new BinderFile(source, "r");
            ditFile.setBounds(this.dataOffset, this.startOffset, this.dataLength);
            ditFile.setDocument(this.document);
            this.readRecordRange(ditFile, this.document, offset, fileLen, skipEditors, 6);
            ditFile.close();
            // already closed, so the finally block leaves it alone
            ditFile = null;
            if (this.document.getDocumentInfo() != null) {
                this.document.getDocumentInfo().getLibSet().refresh();
            }
        } catch (IOException exp) {
            // Read errors are logged, not rethrown, so the caller gets whatever was read so far.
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
        RealTimeSaver saver = new RealTimeSaver();
        saver.isTemp = true;
        return saver.openDocument(file, "", 1, false);
    }

    private boolean isAvailable() {
        return true;
    }

    private void restoreBackup(File target) {
        if (this.backupFile2 != null) {
            writeData(this.backupFile2, target, 0, -1L);
            this.backupFile2.delete();
            // Cleared so a second call does nothing.
            this.backupFile2 = null;
        }
    }

    private boolean promptPassword() {
        if (passwordData == null) {
            return true;
        }
        // Asks until a correct password is given. A result of 0 cancels, and a result of 2 sets
        // mode 2 and goes on without checking.
        while (true) {
            PasswordDialog dialog = new PasswordDialog(MainTool.getContext(), true, getDocumentName(),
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
            if (password != null && checkPassword(password, passwordData)) {
                encodingName = password;
                return true;
            }
            // A wrong or missing password shows the message and asks again.
            AwManager.showMessage("e10053");
        }
    }

    private boolean skipPrompt(int promptType, boolean unused) {
        byte expected = 2;
        if (promptType == expected && (promptType != expected || this.sourcePath == null)) {
            return true;
        } else {
            return this.isAllowed(this.currentPath);
        }
    }

    private byte[] getKeyBytes() {
        // A null or empty name gives null without decoding.
        return this.encodingName != null && this.encodingName.length() > 0 ? Base642.decode(this.encodingName) : null;
    }

    private byte[] getEncryptedData() throws FileNotFoundException {
        if (this.fileName != null && this.fileName.length() > 0) {
            KeyInfo keyInfo = this.helper;
            if (keyInfo != null) {
                // The view mode is taken from the key info before the key source is chosen.
                // Without a non-empty file name or key info, the result is null.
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

    /**
     * Reads records from start until the file position reaches end. A record that fails to read is
     * skipped, and reading goes on from wherever the position then stands.
     */
    private static void readRecords(DoorsWorkbook doc, BinderFile file, long start, long end) throws IOException {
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
                if ((start = file.getPosition()) >= end) {
                    return;
                }
                continue;
            }

            if (record instanceof CellRecord) {
                CellRecord cellRecord = (CellRecord) record;
                rowOnSheet = cellRecord.sheetIndex;
                columnOnSheet = cellRecord.rowIndex;
                sheetIndex = cellRecord.startColumn;
                CellModel cell = cellRecord.cell;
                // The sheet is looked up again only when the index changes, so a run of records
                // for one sheet reuses it.
                if (lastSheetIndex != rowOnSheet) {
                    sheet = doc.getSheet(rowOnSheet);
                    lastSheetIndex = rowOnSheet;
                }

                // The record holds 1-based values, so both are shifted down by one before storing.
                // Values above 65536 or 16384 are dropped.
                if (sheet != null && columnOnSheet >= 0 && columnOnSheet <= 65536 && sheetIndex >= 0 && sheetIndex <= 16384) {
                    sheet.setCell(columnOnSheet - 1, sheetIndex - 1, cell);
                }
            }

            if (record instanceof ObjectRecord) {
                ObjectRecord objectRecord = (ObjectRecord) record;
                if (currentSheet == null || currentSheet.getID() != objectRecord.sheetId) {
                    currentSheet = doc.getSheetAt(objectRecord.sheetId);

                    // A row of -65536 marks a record whose value is the capacity to reserve. It is
                    // only checked on the record that switches sheets.
                    if (objectRecord.row == -65536) {
                        currentSheet.ensureCapacity((Integer) objectRecord.value);
                    }
                }

                // Object records with a negative row or column are never stored.
                if (currentSheet != null && objectRecord.row >= 0 && objectRecord.column >= 0) {
                    currentSheet.setCellObjectForFC(objectRecord.row, objectRecord.column, objectRecord.value, 2);
                }
            }

            if ((start = file.getPosition()) >= end) {
                break;
            }
        }
    }

    /**
     * 查找单元格的合并区域
     */
    private static Rectangle findMergedArea(int row, int column, CellModel cell, Worksheet sheet, Hashtable<CellModel, Rectangle[]> covered) {
        // Grows downward while the same cell object (by identity) repeats. It then grows rightward
        // while every row of the span holds that cell and the column is not already covered.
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
            // Only areas reaching 3 in some direction are returned, so a 2x2 block gives null
            // while a 2-row, 3-column block gives Rectangle(column, row, 3, 2).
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
        if (column >= 0) {
            // The row goes in the high 32 bits and the column is added below it, so row 2, column
            // 5 gives 0x2_0000_0005. A negative column is ignored.
            long key = ((long) row << 32) + (long) column;
            LongObjectMap cache = this.sheetCache.get(sheetId);
            if (cache == null) {
                cache = new LongObjectMap();
                sheetCache.put(sheetId, cache);
                // Storing the marker means a null value still counts as an entry.
                cache.put(key, obj == null ? EMPTY_VALUE : obj);
                // Each sheet id enters dirtyIds once, on its first write. 600002 is put at the
                // front, and the others follow in order of first write.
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

    /**
     * Runs only when sheet 600002 exists. Null attribute entries are skipped.
     */
    private static void disposeSharedAttrs(DoorsWorkbook doc) {
        if (doc.getDoorsSheet(600002) != null) {
            Object[] attrs = doc.getSharedAttrLib().getAttributes(536870979);
            if (attrs != null) {
                int count = attrs.length;

                for (int i = 0; i < count; ++i) {
                    FilePathObject attr = (FilePathObject) attrs[i];
                    if (attr != null) {
                        attr.release();
                    }
                }
            }

        }
    }

}
