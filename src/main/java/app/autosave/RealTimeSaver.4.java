package app.autosave;

import app.doc.Base642;
import app.autosave.CodecState;
import emo.commonkit.CommonFiles;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.main.SystemConfig;

import app.util.DoorSheetUtils;
import app.util.AwManager;
import app.util.ErrorLogger;
import app.util.StoragePaths;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

/**
 * 实时保存：文档编辑的实时持久化引擎。
 */
public class RealTimeSaver implements Runnable {

    private static File savedFile;
    public static boolean suspended;
    private static Random random;
    private static Vector<Integer> indexCache = new Vector<>();
    private static Vector<Long> offsetCache = new Vector<>();
    public static String tempDir = StoragePaths.getPath(6);
    // 实时保存路径: temp + "RealTimeSave"
    public static String realTimeSaveDir = tempDir + File.separatorChar + "RealTimeSave";
    private static final Object lock2 = new Object();
    private static final int[] excludedUnitCodes = {600002, 600011};
    private static final String[] macroExtensions = {"docm", "dotm", "xlsm", "xltm", "pptm", "potm", "ppsm", "xml"};
    private int flags;
    private int[] blockSizes;
    private boolean closed;
    private int[] hiddenRows;
    private String[] sheetNames;
    private String docName;
    private boolean cancelled;
    private CellModel activeCell;
    private DocHeader state;
    private ValueRecord cacheHelper;
    private boolean dirty;
    private String buildTag;
    private long lastPos;
    long baseOffset;
    private long pos;
    long checksum;
    private long checkpoint;
    private long elapsed;
    private boolean needsFlush;
    private long created;
    private long byteCount;
    private boolean reloaded;
    private long cursorPos;
    transient boolean active;
    private long offsetB;
    private long startTime;
    private int[] columnIds;
    public boolean asCopy;
    private int[] collated;
    private String fileName;
    private byte[] data;
    private int[] lockedRows;
    private int[] colWidths;
    private String baseName;
    private long[] lengths;
    private CodecState codec;
    private long[] indexOffsets;
    private KeyInfo helper;
    private String rootPath;
    private boolean saveRequested;
    long originalLength;
    public boolean autoFlag;
    long end;
    private boolean compressed;
    long elapsedTime;
    private long timestamp;
    private boolean encrypted;
    private int index;
    private boolean checkedOnce;
    private BinderFile stream;
    private int cols;
    private long[] chunkSizes;
    private File backupFile;
    private byte[] header;
    transient Vector<Integer> dirtyIds = new Vector<>();
    private boolean autoSave = false;
    private boolean enabled = true;
    private String autoMode = "0";
    private long headerSize;
    private byte[] attachment;

    /**
     * Reads records until the stream position reaches endPos. Mode 6 reads workbook records; other
     * modes read sheet records, passing in the sheet, row and column of the last cell read.
     */
    private void readRecordRange(BinderFile stream, DoorsWorkbook workbook, long startPos, long endPos, boolean isZPS31, int readMode) throws IOException {

        if (this.state == null) {
            this.state = new DocHeader();
        }
        if (!stream.relocated) {
            stream.seek(startPos);
        } else {
            // A relocated stream starts at the header's data offset, not at startPos, while the
            // loop still counts against startPos and endPos.
            stream.seek(this.state.dataOffset());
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
                // I/O errors abort the read, so a truncated stream is not scanned byte by byte.
                throw e;
            } catch (Throwable t) {
                ErrorLogger.writeException(t);
                // Skipping one byte guarantees progress past a record that cannot be parsed;
                // reading resumes at the next byte.
                stream.skip(1);
                currentPosition = stream.position();
                if (currentPosition < endPos)
                    continue;
                break;
            }

            if ((readMode == 2 || readMode == 3 || readMode == 4 || readMode == 1 || readMode == 6) && obj instanceof CellRecord) {

                CellRecord cellRecord = (CellRecord) obj;
                currentSheetIndex = cellRecord.sheetIndex;
                startRow = cellRecord.rowIndex;
                startColumn = cellRecord.startColumn;
                this.activeCell = cellRecord.cell;

                // The sheet is looked up only when the sheet index changes.
                if (lastSheetIndex != currentSheetIndex) {
                    sheet = workbook.getSheet(currentSheetIndex);
                    lastSheetIndex = currentSheetIndex;
                }

                // Cells outside 65536 rows by 16384 columns are dropped, and row and column are
                // shifted down by one, so row 1, column 1 lands at (0, 0).
                if (sheet != null && startRow >= 0 && startRow <= 65536 && startColumn >= 0 && startColumn <= 16384)
                    sheet.setCellForRead(startRow - 1, startColumn - 1, activeCell);
            }

            if (obj instanceof ObjectRecord) {

                ObjectRecord objectRecord = (ObjectRecord) obj;
                // The target sheet is cached by id. A row of -65536 seen when the sheet changes
                // carries an Integer passed to ensureCapacity.
                if (dSheet == null || dSheet.getID() != objectRecord.sheetId) {
                    dSheet = workbook.findDoorsSheet(objectRecord.sheetId);
                    if (objectRecord.row == -65536 && dSheet != null) {
                        dSheet.ensureCapacity(((Integer) objectRecord.value).intValue());
                    }
                }

                // Records with a negative row or column are not stored as cells.
                if (dSheet != null && objectRecord.row >= 0 && objectRecord.column >= 0) {
                    dSheet.setCellObjectForFC(objectRecord.row, objectRecord.column, objectRecord.value, 2);
                }

                if (!foundFlag && isZPS31 && objectRecord.sheetId == 0 && objectRecord.row == 0 && objectRecord.column == 20) {
                    foundFlag = true;
                }
            }

            // Only a mode 6 read that starts at offset 40 keeps the value record.
            if (readMode == 6 && obj instanceof ValueRecord && startPos == 40L) {
                this.cacheHelper = (ValueRecord) obj;
                this.cacheHelper.reset();
            }

            currentPosition = stream.position();
            if (currentPosition < endPos)
                continue;
            break;
        }

    }

    /**
     * True only when the decoded digest has the same length as sourceData and every byte matches.
     * A null sourceData or a failed decode gives false.
     */
    private boolean verifyChecksum(String digestNumeric, byte[] sourceData) {

        if (sourceData == null)
            return false;
        byte[] expectedDigestBytes = null;

        try {
            // The helper decodes the digest only when present and enabled; otherwise it is read as
            // Base642.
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

    /**
     * Creates tempDir with its parents, not realTimeSaveDir.
     */
    private static void ensureSaveFolder() {
        File folder = CommonFiles.getFile(tempDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Fills row 7 of unit sheet 600001 and writes units 1 to length-1 as records; unit 0 is not
     * written. With three ids, xp gets 4 slots and x gets 9; with no ids, xp gets 1 and x gets 6.
     */
    private void writeHeaderSheet(DoorsWorkbook workbook, BinderFile stream, long offsetB, int[] sheetIds, int[] filterIds, boolean isZPS31) throws IOException {

        int[] ids = sheetIds;
        if (sheetIds == null)
            ids = DoorSheetUtils.getUniqueIds(workbook);
        int totalSheetCount = (ids == null) ? 1 : ids.length + 1;

        long[] xp = new long[totalSheetCount];
        long[] x = new long[totalSheetCount + 5];

        SpreadsheetBook book = workbook.getBook();

        DoorsSheet dSheet = workbook.getDoorsSheet(600001);

        dSheet.setDoorsUnit(7, 1, 0);
        dSheet.setDoorsUnit(7, 2, 0);
        dSheet.setDoorsUnit(7, 3, 1);
        dSheet.setDoorsUnit(7, 4, 0);

        dSheet.setDoorsUnit(7, 5, timestamp);
        dSheet.setDoorsUnit(7, 6, 0L);
        dSheet.setDoorsUnit(7, 7, 0L);
        dSheet.setDoorsUnit(7, 8, 0L);
        dSheet.setDoorsUnit(7, 9, 0L);
        dSheet.setDoorsUnit(7, 10, 0L);

        dSheet.setDoorsUnit(7, 11, xp);
        dSheet.setDoorsUnit(7, 12, x);

        dSheet.setDoorsUnit(7, 13, EditDispatcher.formatTag);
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
        dSheet.setDoorsUnit(7, 41, workbook.getRevision());

        buildSheetTable(book, isZPS31, sheetIds);

        dSheet.setDoorsUnit(7, 42, hiddenRows);
        dSheet.setDoorsUnit(7, 43, sheetNames);
        dSheet.setDoorsUnit(7, 44, getFlags());

        if (workbook.getSecurityLevel() > 0) {
            dSheet.setDoorsUnit(7, 45, attachment);
        }

        dSheet.setDoorsUnit(7, 46, types);

        int propertyEnd = workbook.getDoorsSheet(600001).getRowDataLength(7);
        ObjectRecord objectRecord = new ObjectRecord();
        int tmpLength = 0;
        for (int i = 1; i < propertyEnd; i++) {
            objectRecord.set(600001, 7, i, workbook.getDoorsUnit(600001, 7, i));
            // 记下第 17 项开始写入的位置
            if (i == 17) {
                stream.flush();
                tmpLength = (int) stream.writePosition();
            }
            stream.writeRecord(objectRecord, (byte) 3);
        }
        // The record for unit 2 was already written with 0, so the on-disk value only changes
        // through the patch at offsetB + 40 below.
        dSheet.setDoorsUnit(7, 2, tmpLength);
        stream.flush();
        long endB = stream.writePosition();
        stream.seekWrite(offsetB + 38L + 2L);
        stream.writeInt(tmpLength);
        // offsetB + 136 holds the end of the property block.
        stream.seekWrite(offsetB + 95L + 16L + 8L + 17L);
        stream.writeLong(endB);
        // Return to the end so later writes append after the block.
        stream.seekWrite(endB);

        // The attachment is only kept in unit 45 while the records are written.
        if (workbook.getSecurityLevel() > 0) {
            dSheet.setDoorsUnit(7, 45, null);
        }
    }

    private void releaseSheetsFor(DoorsWorkbook workbook, BinderFile stream, long currentPosition, long propertyEnd) throws IOException {
        readRecordRange(stream, workbook, currentPosition, propertyEnd, false, 5);
    }

    /**
     * Moves the static index and offset caches into units 24 and 25 and clears them, so each save
     * consumes the pending entries once.
     */
    private boolean saveSheetIds(DoorsWorkbook workbook, BinderFile stream) throws IOException {

        int indexLen = indexCache.size();
        int[] sheetIds = new int[indexLen];
        for (int i = 0; i < indexLen; i++) {
            sheetIds[i] = indexCache.get(i);
        }
        int poxpLen = offsetCache.size();
        long[] poxp = new long[poxpLen];
        for (int i = 0; i < poxpLen; i++) {
            poxp[i] = offsetCache.get(i);
        }

        DoorsSheet dSheet = workbook.getDoorsSheet(600001);
        dSheet.setDoorsUnit(1, 24, sheetIds);
        dSheet.setDoorsUnit(1, 25, poxp);
        indexCache.clear();
        offsetCache.clear();
        dSheet.setDoorsUnit(1, 30, SystemConfig.getVersion());
        if (dSheet != null) {
            int propertyEnd = dSheet.getRowDataLength(1);
            ObjectRecord or = new ObjectRecord();
            for (int i = 0; i < propertyEnd; i++) {
                or.set(600001, 1, i, workbook.getDoorsUnit(600001, 1, i));
                stream.writeRecord(or, (byte) 3);
            }
            // When the last unit of row 1 is not a Long, one extra Long record is appended at
            // index propertyEnd.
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
        if (this.needsFlush) {
            // The flag is cleared before the refresh, so one scheduled save triggers at most one
            // refresh.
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

    /**
     * Ids are ordered as regular sheets, then FT sheets, then table sheets. Regular sheets come
     * from the book only when isZPS31 is set; given sheetIds override that count. Unit (10,7) gets
     * the regular sheet names in the same order.
     */
    private int[] collectSheetIds(DoorsSheet doorsSheet, SpreadsheetBook book, boolean isZPS31, int[] sheetIds) {

        // A null book yields an empty array and leaves unit (10,7) unchanged.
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

    /**
     * Returns null for a missing file, an unhandled type, a failed import or any exception. A
     * failure to get the canonical path keeps the path as given.
     */
    private static DoorsWorkbook openDocumentFile(String filePath, boolean readOnly, boolean needRename) {

        File orgFile = new File(filePath);
        if (!orgFile.exists()) {
            return null;
        }
        try {
            orgFile = orgFile.getCanonicalFile();
        } catch (IOException e0) {
        }
        int type = CommonFiles.getFileType(orgFile);

        if (type == 2) {
            return loadFromFile(orgFile);
        }

        DoorsWorkbook wk = null;
        try {
            if (type == 1) {
                Object[] ret = MainApp.getInstance().getMainControl().fileMethods.openFile(orgFile, 2, true);
                if (ret != null) {
                    wk = (DoorsWorkbook) ret[1];
                }
            } else if (type == 7 || type == 8 || type == 10 || type == 11 || type == 24 || type == 28 || type == 29 || type == 27 || type == 13 || type == 12 || type == 30) {
                wk = MainApp.getInstance().getMainControl().fileMethods.importFile(orgFile, type, 1, 2);
                if (wk == null) {
                    return null;
                }
            } else if (type == 26) {
                // The read-only state is cleared only for the import and then restored.
                int oldtype = CommonFiles.getReadOnlyState(orgFile);
                if (oldtype != -1) {
                    CommonFiles.clearReadOnly(orgFile);
                }
                wk = MainApp.getInstance().getMainControl().fileMethods.importFile(orgFile, type, 1, 2);
                if (oldtype != -1) {
                    CommonFiles.restoreReadOnly(orgFile, oldtype);
                }
                if (wk == null) {
                    return null;
                }
            } else if (filePath.toLowerCase().endsWith(".csv")) {
                wk = MainApp.getInstance().getMainControl().fileMethods.importFile(orgFile, 12, 1, 2);
                if (wk == null) {
                    return null;
                }
            }

        } catch (Exception e) {
            // The registry is reset before logging so a failed import leaves no partial
            // registration.
            DoorsRegistry.reset();
            ErrorLogger.writeException(e);
            return null;
        }
        if (wk == null) {
            return null;
        }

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
        // Pending offsets become the committed ones only when something changed and active is set.
        // Both change flags are always cleared.
        this.docName = null;

        boolean changed = this.cancelled || this.dirty;
        if (changed && active) {
            this.cursorPos = this.offsetB;
            this.checkpoint = this.elapsed;
            this.created = this.byteCount;
            this.lastPos = this.pos;
            this.lengths = this.indexOffsets;
            this.lockedRows = this.colWidths;
            if (this.index > 0) {
                // With originalLength 1000, end 400 and baseOffset 600, the new length is 1200.
                this.originalLength = this.originalLength - this.end + this.baseOffset;
            }

            this.end = this.baseOffset;
            this.elapsedTime = this.checksum;
            this.headerSize = 0x2009L;
            this.rootPath = SystemConfig.getVersion();

        }

        this.cancelled = false;
        this.dirty = false;
    }

    /**
     * Schedules a save when forced or already requested.
     */
    private void saveIfChanged(boolean active) {
        if (active || this.saveRequested) {
            scheduleSave();
        }
    }

    /**
     * Only mode 7 strips the directory, splitting on the platform separator or '/', whichever is
     * last. "a/b\c.txt" gives "c.txt" on Windows; every other mode returns the path unchanged.
     */
    public static String trimPathPrefix(String path, int off) {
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
        if (workbook != null) {
            String filePath = workbook.getAuthor();
            if (!DoorSheetUtils.isSupportedFileType(filePath, 1) && (x & 31) != 0) {
                if (AwManager.showErrorKey("q51402") == 0) {
                    File file = CommonFiles.getFile(filePath);
                    CommonFiles.clearReadOnly(file);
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
        // needsFlush makes the next releaseSharedAttrs refresh once; the undo state is kept during
        // EIO conversion.
        this.needsFlush = true;
        if (!MainControl.forEIOConvert) {
            clearUndoState();
        }
    }

    /**
     * Returns the timestamp stored in column 5 of the row 7 records. It falls back to
     * file.lastModified when the version string differs, the file is too short, no such record
     * exists or reading fails; a zero header pointer returns 0 instead.
     */
    private static long readSavedTimestamp(File file) {
        BinderFile bf = null;

        try {
            bf = new BinderFile(file, "r");
            long pos = DocHeader.versionOffset();
            if (file.length() > 60L + pos + 1L) {
                bf.seek(pos);
                if ("1.2-0000-100".equals(DocHeader.readString(30, bf))) {
                    bf.seek(DocHeader.headerPointerOffset());
                    int recordStart = bf.readInt();
                    if (recordStart == 0) {
                        return 0L;
                    }
                    bf.seek(recordStart);
                    long len = bf.length();
                    pos = 0L;
                    while (pos < len) {
                        Object wordBinder = bf.readRecord();
                        pos = bf.position();
                        if (wordBinder instanceof ObjectRecord) {
                            ObjectRecord wb = (ObjectRecord) wordBinder;
                            // The first object record outside row 7 ends the scan.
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
            // Running off the end of the file is the normal way the scan stops, so EOF is not
            // logged.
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

    /**
     * Writes the chunk tables at fixed offsets after pos. With pos 0 and three offsets: slot1 163,
     * slot2 190, slot3 217, slot4 244, offsets 267 and map 318 (294 + 8 per offset). chunkIndexes
     * needs at least five entries, and pos must fit in an int.
     */
    private void writeFileHeader(BinderFile stream, DoorsWorkbook workbook, long pos, long[] chunkIndexes, long[] chunkOffsets) {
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
            long addStrOff = stream.writePosition();
            stream.seekWrite(DocHeader.headerPointerOffset());
            stream.writeInt((int) pos);

            // Stores the distance from chunkIndexes[4] to the write position taken before any
            // seek, directly after the header pointer.
            stream.writeInt((int) (addStrOff - chunkIndexes[4]));

            stream.seekWrite(slot1Pos);
            stream.writeLong(chunkIndexes[1]);

            stream.seekWrite(slot2Pos);
            stream.writeLong(chunkIndexes[2]);

            stream.seekWrite(slot3Pos);
            stream.writeLong(chunkIndexes[3]);

            stream.seekWrite(slot4Pos);
            stream.writeLong(chunkIndexes[4]);

            stream.seekWrite(offsetsPos);

            ObjectOps.shared.writeArray(mmIFiOff, stream, null);
            stream.flush();

            stream.seekWrite(mapPos);

            ObjectOps.shared.writeArray(mmIMap, stream, null);
            stream.flush();

            // The completion flag is written last, after both arrays are flushed, so a file cut
            // off earlier never carries it.
            stream.seekWrite(DocHeader.completeFlagOffset());
            stream.writeInt(1);
        } catch (IOException e) {
            AwManager.showTitledDialog("w10727", getFileName(workbook.getAuthor()), "");
            ErrorLogger.writeException(e);
        }
    }

    private static long nextRandomLong() {
        // The generator is created on first use and shared by all instances.
        if (random == null)
            random = new Random();
        return random.nextLong();
    }

    /**
     * Takes the bytes before the first zero as UTF-8. Null or empty input and the name "RESERVED"
     * give null; a leading zero gives an empty string.
     */
    protected static String decodeName(byte[] docSample) {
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

    /**
     * For each id in unit (7,15) whose sheet exists, writes the aux sheet and then the sheet.
     * offs[0] is the start of the first written sheet, and offs[k] is the end of the k-th. Ids {5,
     * 9} with 9 missing give ids {5, 0} and offs {start, end of 5, 0}.
     */
    private void writeSheetData(DoorsWorkbook workbook, BinderFile writer) throws IOException {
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
                        offs[num] = writer.writePosition();
                    }
                    writeSheet(writer, ds.getAuxSheet());
                    writeSheet(writer, ds);
                    offs[(num = num + 1)] = writer.writePosition();
                }
            }
            if (num < offs.length) {

                sheetIds = ids;
                sheetOffsets = offs;

                this.colWidths = sheetIds;
                this.indexOffsets = sheetOffsets;

            }
        } else {
            // Without sheet ids, a single offset records the current position.
            writer.flush();
            sheetOffsets = new long[1];
            this.indexOffsets = sheetOffsets;
            sheetOffsets[0] = writer.writePosition();
        }

    }

}
