package app.autosave;

import android.view.View;
import office.formats.FormatTables;
import app.doc.codec.KeyEncoder;
import app.doc.codec.PasswordHasher;
import app.autosave.RevisionLog;
import app.layout.PageLayoutView;
import layout.view.LayoutView;
import app.util.DoorsSheetUtils;
import app.util.AwManager;
import app.util.ErrorLogger;
import app.util.StoragePaths;
import com.cydetia.swing.SwingUtilities;
import emo.commonkit.CommonFiles;
import emo.commonkit.UndoHelper;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.LongObjectMap;
import emo.doors.file.FileConstants;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.ApplicationPane;
import emo.main.FileHelper;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.pg.view.PresentationView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.undo.UndoManagerRegistry;
import emo.ss.ctrl.SheetView;
import emo.ss.model.TrackOperate;
import emo.wp.control.EWord;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class RealTimeSaver implements Runnable {
    private static int nextId = 1;
    private static File backupDir;
    public static DoorsWorkbook activeBook;
    private static Vector<Integer> pendingIds = new Vector<>();
    private static Vector<Long> pendingTimes = new Vector<>();
    public static String tempDir = StoragePaths.getPathByType(6);
    private static final String[] macroExtensions = {"docm", "dotm", "xlsm", "xltm", "pptm", "potm", "ppsm", "xml"};
    public static final String[] textExtensions = {"txt", "csv", "dbf"};
    private Object lock;
    private int[] sheetIds;
    private boolean quickMode;
    private int formatId;
    private int[] blockSizes;
    private String[] sheetNames;
    public boolean autoSaveEnabled;
    private String docName;
    private boolean cancelled;
    private boolean ignoreLock;
    private boolean repairNeeded;
    private DoorsSheet sheet;
    private DocHeader docHeader;
    private String currentName;
    private BinderState binderState;
    private int[] rowCounts;
    private boolean dirty;
    private String recentName;
    private int flags2;
    private String currentPath;
    private boolean savedBefore;
    private long fileSize;
    long duration;
    private long timestamp;
    private boolean flushed;
    private long lastPos;
    private long dataOffset;
    private boolean exportMode;
    private long baseOffset;
    private boolean reopened;
    transient boolean active;
    private boolean sheetChanged;
    private long checkTime;
    private int[] hiddenRows;
    public boolean closing;
    private int[] colIndexes;
    private byte[] encryptedKey;
    private String fileName;
    private byte[] header;
    private String encodingName;
    private int[] lockedRows;
    private byte[] verifyKey;
    private String verifiedPassword;
    private long[] sheetOffsets;
    private RevisionLog changeLog;
    private KeyInfo helper;
    private String rootPath;
    private byte attempts;
    private boolean saveChk;
    public boolean asCopy;
    private boolean encrypted;
    private long saveTime;
    private boolean pending;
    private boolean checkedOnce;
    private BinderFile stream;
    private int lastError;
    private File backupFile;
    private int cols;
    private File sourceFile;
    private long[] lengths;
    private File backupFile2;
    private byte[] data;
    transient Hashtable<Integer, LongObjectMap> sheetCache = new Hashtable<>();
    private boolean initialized = false;
    private boolean templateMode = true;
    private boolean editMode = false;
    private boolean saving = false;
    private boolean lockEnabled = true;
    private String autoMode = "0";
    private int mode = 0;
    private long headerSize;
    private long maxOffsetA;
    private long dataLength;
    private boolean dirtyFlag;
    private boolean dirtyAll;
    private String password2;
    private Properties options;
    private DoorsWorkbook document;

    public boolean save(DoorsWorkbook workbook, boolean saveImmediately) throws IOException {
        if (this.document == null) {
            this.document = workbook;
        }

        // After more than one attempt, a blocked save shows w10847 with the current path, or empty
        // text if it is null, and stops.
        if (isSaveBlocked()) {
            if (this.attempts > 1) {
                String fileName = this.currentPath == null ? ""
                        : this.currentPath;
                AwManager.showTitledDialog("w10847", fileName, "");
                return false;
            }
        }

        if (this.mode == 2) {
            return MainApp.getInstance().getMainControl().fileMethods
                    .saveFile(workbook);
        }
        this.exportMode = false;

        ApplicationPane appPane = MainApp.getInstance().getApplicationPane();
        SpreadsheetBook documentInfo = workbook.getDocumentInfo();
        boolean isSheetMode = (appPane != null)
                && (MainApp.getInstance().getAppType() == 0);
        // Any of these conditions hands the whole save to the general file methods instead of this
        // saver. Mode 0 always goes there, as do macro-enabled or xml paths, paths under a browser
        // cache folder, and sources that cannot be written when no options are set.
        if ((this.mode == 0)
                || ((!this.asCopy)
                && (this.mode == 1)
                && (!SheetOptions.isProtectedView())
                && (hasExtension(FormatTables.extensions, this.currentPath)))
                || ((this.asCopy)
                && (!DoorsSheetUtils.isSupportedFileType(
                        this.currentPath, 1)))
                || (this.currentPath.indexOf("Temporary Internet Files") != -1)
                || ((this.options == null) && (!CommonFiles.canWrite(this.sourceFile)))
                || (hasExtension(macroExtensions, this.currentPath))) {
            return MainApp.getInstance().getMainControl().fileMethods
                    .saveFile(workbook);
        }

        boolean selection = false;
        // Selection is switched off for the save. When application info 23 is present, the
        // previous setting is put back and the save is abandoned.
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

        // An auto-saved book first reopens its copy on disk and merges that copy's tracked changes
        // into the in-memory book. The reopened copy is disposed and the registry cache is cleared
        // before anything is written.
        if ((workbook.isAutoSave()) && (this.mode != 0)
                && (this.sourceFile.exists())) {
            File file = this.sourceFile;
            DoorsWorkbook newWorkbook = openDocument(CommonFiles.getPath(file), true);
            TrackOperate.mergeTracks(newWorkbook.getDocumentInfo(),
                    workbook.getDocumentInfo());
            newWorkbook.dispose();
            DoorsRegistry.clearCache();
        }

        // Save type 16384 stays set for the whole save. It is replaced by 1 only when a write
        // reports success, so on failure it remains.
        workbook.setSaveType(16384);
        // When the third sheet index is 0 and the source exists, the book counts as being edited.
        // Without saveChk this returns true without writing anything.
        boolean editing = (workbook.getSheetIndex(3) == 0)
                && (this.sourceFile.exists());
        if (editing) {
            if (!this.saveChk) {
                return true;
            }
            isTextFile();
        }

        // The save is redone later on the UI thread with mode 4. This call reports false because
        // nothing has been written yet.
        if ((!this.saveChk) && (!workbook.getMainSave().isSaveConfirmed())
                && (!CommonFiles.isValidPath(workbook.getAuthor()))) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MainApp.getInstance().getMainControl().fileMethods.saveWithMode(RealTimeSaver.this.document, 4);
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

        // Writes the save time as formatted date text into unit (600001, 1, 6). isUpToDate only
        // compares against a Long in that unit, so after this call any Long stamp counts as
        // current.
        workbook.setDoorsUnit(600001, 1, 6, DateFormat
                .getDateTimeInstance().format(new Date()));

        if (SheetOptions.isShowWatchWindow()) {
            String bakName = getFile().getName();

            File file = new File(getFile().getParent() + File.separator
                    + "Backup of " + bakName + ".ebk");

            writeData(getFile(), file, 0, -1L);
        }

        boolean result;
        // Saving only happens when there is no spreadsheet info or every referenced book is
        // already saved. Otherwise the result is false.
        if ((documentInfo == null) || (documentInfo.checkReferedBookSaved())) {
            saveIfChanged(this.asCopy);

            // When saving as a copy with options, only bytes are produced and the result is always
            // false. Without options, the backup is restored into the source file before it is
            // written.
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
                if ((MainApp.getInstance().getAppType() == 2)
                        && (this.currentPath.endsWith(".txt"))) {
                    return MainApp.getInstance().getMainControl().fileMethods
                            .saveFile(workbook);
                }

                if ((this.options == null) || (this.options.isEmpty())) {
                    result = MainApp.getInstance().getMainControl().fileMethods
                            .saveToPath(workbook, this.currentPath, this.password2);
                } else {
                    MainApp.getInstance().getMainControl().fileMethods.saveWithOptions(
                            workbook, workbook.getAuthor(), this.password2);
                    result = false;
                }

                // exportMode is cleared at the start of every save, so this only runs if something
                // called during this save sets it again. Its result replaces the earlier one.
                if (this.exportMode) {
                    result = MainApp.getInstance().getMainControl().fileMethods
                            .saveWithMode(workbook, 8);
                }
            }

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

    /**
     * The column indexes default lazily. sheetIndex must lie within the array, or the lookup
     * throws.
     */
    public int mapValue(int sheetIndex, int unitId) {
        if (this.colIndexes == null) {
            this.colIndexes = EditDispatcher.defaultIndexes;
        }

        return this.colIndexes[sheetIndex];
    }

    /**
     * Returns false when the stamp is missing or not a Long. Otherwise it is true unless the other
     * unit holds a larger Long.
     */
    public boolean isUpToDate() {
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
        return true;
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

    /**
     * Marks the book as needing a save even for empty text. For empty text it returns 0, which is
     * the "no entry" index. Only the hash of the text is stored.
     */
    public int addToSheetColumn(String text) {
        this.document.mustSave();
        if ((text == null) || (text.length() == 0)) {
            return 0;
        }

        DoorsSheet sheet = this.document.getDoorsSheet(600001);
        int nUnits = sheet.getColumnCount(16);

        int unit = 1;
        // Takes the first free slot from 1 upward. When slots 1 to count-1 are all taken, the loop
        // ends at count. Example: with a column count of 4 and slots 1 to 3 filled, the entry goes
        // to slot 4.
        for (unit = 1; (unit < nUnits)
                && (sheet.getDoorsUnit(16, unit) != null); unit++) {
        }
        sheet.setDoorsUnit(16, unit, PasswordHasher.hash(text));
        return unit;
    }

    public void setFile(File path) {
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

    /**
     * Read-only books get mode 2, which sends every save to the general file methods. All others
     * get mode 1. The lock object is the book's file.
     */
    public void attachDocument(DoorsWorkbook workbook) {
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

    public File getFile() {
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

    /**
     * Mode 0 routes later saves to the general file methods.
     */
    public void setSourceFile(File file) {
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

    /**
     * The parameter carries the password text, and getPassword returns it as stored. Null or empty
     * clears it without touching key info or the encoded key.
     */
    public void setPassword(String fileName, boolean save) {
        if (save) {
            this.document.mustSave();
        }

        if ((fileName == null) || (fileName.length() == 0)) {
            this.fileName = fileName;
            return;
        }

        this.helper = new KeyInfo();
        this.helper.load();

        // A new key store gets a revision log only if none exists yet. Otherwise a legacy store
        // takes the legacy password and a current one is reset first. Both are saved afterwards.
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
        // Only bit 0 changes; all other flag bits are kept.
        this.flags2 = (enabled ? this.flags2 | 0x1 : this.flags2 & 0xFFFFFFFE);
    }

    public String getPassword() {
        return getPasswordText(false);
    }

    /**
     * Index 0 means no password, so only null or empty text matches it. A match against the cached
     * verify key is checked first and remembers the password. Otherwise the stored entry at this
     * index in column 16 is checked.
     */
    public boolean checkPassword(String password, int index) {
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

    /**
     * The undo manager is looked up under the identity hash of the book, so it is removed for this
     * exact instance only.
     */
    public void releaseEdits() {
        String bookName = this.document.getAuthor();
        UndoHelper.getUndoManager().discardAllEditsInCertainBook(bookName, 2);
        String bookId = String.valueOf(System.identityHashCode(this.document));
        UndoManagerRegistry.shared.removeManager(bookId);
        ApplicationPane appPane = MainApp.getInstance().getApplicationPane();
        if (appPane != null && appPane instanceof PresentationView) {
            appPane.getApplicationInfo(257, null);
        }
        if (MainApp.getInstance().getMainControl().getAutoShapeManager() != null
                && MainApp.getInstance().getMainControl().getAutoShapeManager().bookHandler != null) {
            MainApp.getInstance().getMainControl().getAutoShapeManager().bookHandler.release(this.document);
        }
        SpreadsheetBook documentInfo = this.document.getDocumentInfo();
        if (documentInfo != null) {
            documentInfo.clearUnusedData();
        }
    }

    public void saveSilently() {
        saveIfChanged(false);
    }

    /**
     * Indexes of 0 or below are passed back unchanged. A missing or non-byte entry yields 0. The
     * bytes are cloned so the two books do not share one array.
     */
    public int copyCell(DoorsWorkbook source, int index) {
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
        // PDF export turns off threaded image loading for the export and turns it back on
        // afterwards. Only Word, presentation and sheet views produce a PDF; any other view
        // reports false.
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
        // A Word document must finish layout before it is written, so this polls every 100 ms. An
        // interrupt ends the wait early and the save continues.
        if (mainControl instanceof EWord) {
            PageLayoutView page1 = (PageLayoutView) TextControl.getInstance().getIRoot(((EWord) mainControl).getDocument(), 10);
            if (page1 != null) {
                LayoutView layout = (LayoutView) page1;
                try {
                    // wait until the document layout is complete
                    while (!layout.isLayoutFinished()) {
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

        // The book takes the new name before the write and gets its old name back if the write
        // fails.
        workbook.setBookName(newName);
        // The lock on the old source is released before writing.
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
        // In mode 0, a flagged, unencrypted previous source is deleted, but only when it is a
        // different file from the new target.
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
        this.mode = 4;
        this.currentPath = fName;    //重新赋值为另存为主文件
        if (this.sourceFile != null && this.sourceFile.exists()) {
            String fname = this.currentPath.toLowerCase();
            // ppt and pot files are locked with mode 2; every other type gets the default lock.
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

    /**
     * Makes at most one retry, and only when the first attempt set flushed. Exceptions are logged
     * and reported as false, never thrown.
     */
    public boolean tryWrite(BinderFile stream, DoorsWorkbook workbook,
                            boolean encrypt, int mode) {
        try {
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

    /**
     * Returns null when the write fails. In multi-sheet mode the buffer is always replaced by the
     * converter's output for the lock object, even after a failed write. The saved state is
     * updated in finally, whether or not an exception escapes.
     */
    public byte[] saveToBytes(DoorsWorkbook workbook) {
        BinderFile stream = null;

        byte[] buffer = null;
        try {
            stream = new BinderFile();

            if (tryWrite(stream, workbook, false, 0)) {
                buffer = stream.toByteArray();
            }

            if (SheetOptions.isMultiSheet()) {
                buffer = FormatResolver.resolve(this.lock).getConverter().convert(this.lock);
            }
            return buffer;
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

    /**
     * The file is unlocked first. The book is unregistered and the field is cleared before
     * dispose, so this saver never hands out a disposed book.
     */
    public void release() {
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
     * The backup file is deleted only when a stream was open. saving is cleared even if closing
     * fails.
     */
    public void closeStream() {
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
        // A null path or workbook shows w10727 with the path, or empty text when the path is null.
        if ((path == null) || (workbook == null)) {
            AwManager.showTitledDialog("w10727", path == null ? "" : path.getAbsolutePath(), "");
            return false;
        }

        BinderFile dst = null;
        File tmpFile = null;
        boolean success = false;

        try {
            ensureSaveFolder();

            // The temporary file gets a millisecond suffix so that separate saves write to
            // different names.
            tmpFile = new File(tempDir + File.separatorChar + "Template.tem"
                    + System.currentTimeMillis());

            dst = new BinderFile(tmpFile, "rw");

            this.docName = path.getAbsolutePath();
            // The target counts as a different file when its path differs from the current path,
            // ignoring case.
            this.dirty = (!path.getPath().equalsIgnoreCase(this.currentPath));

            success = tryWrite(dst, workbook, encrypt, mode1);

            if (!success) {
                return false;
            }

            // Forces the temporary file's bytes to disk before finalizeSave hands it over to the
            // target path.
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
            // Runs on every exit, so the saved state always reflects success and the temporary
            // file is always removed.
            updateSavedState(success);
            tmpFile.delete();
        }
    }
}
