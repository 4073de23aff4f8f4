package emo.doors;

import app.autosave.RealTimeSaver;
import emo.commonkit.image.ImageLib;
import emo.doors.event.BinderListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.system.link.pastelink.PasteLinkHandler;
import emo.system.link.pastelink.PasteLinkSheet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Workbook contract. Through SheetContainer it also offers sheet lookups by key, index and type,
 * alongside the ID and index lookups declared here.
 */
public interface DoorsWorkbook extends SheetContainer {
    int getActiveSheetID();

    String getAuthor();

    String getBookName();

    Vector getSheetList();

    int getSheetCount();

    boolean isSaving();

    boolean isDirty();

    void setAttachment(Object object);

    Object[][] getAllCells();

    void setDoorsUnitValue(int sheetIndex, int row, int col, Object value);

    void setDoorsUnit(int sheetIndex, int row, int col, Object value);

    SpreadsheetBook getDocumentInfo();

    void setDocumentInfo(SpreadsheetBook documentInfo);

    /**
     * Sheet IDs and sheet indexes are both ints. getSheetByID, getSheetOrder and setActiveSheetID
     * take an ID. getSheet, getSheetByIndex and the sheetIndex parameters take an index. Pass each
     * method the kind it names.
     */
    int getSheetIndex(int id);

    DoorsWorkbook getParentBook();

    int[] getSheetIDs();

    int[] sortSheetIDs(int[] ids);

    boolean setOptionValue(int prop, Object value);

    PasteLinkHandler getLinkInfo();

    void appendObjects(Object[] objects);

    Object[] getAllObjects();

    void setProperty(String key, Object value);

    Object getOption(String key);

    String getSavePath();

    int getVersion();

    int getSaveVersion();

    boolean isEncrypted();

    void setEncrypted(boolean encrypted);

    boolean isProtected();

    void setProtected(boolean prot);

    boolean isReadOnly();

    void setReadOnly(boolean readOnly);

    String getFileExtension();

    void mustSave();

    void notSave();

    void setSavedFlag(boolean savedFlag);

    DoorsSheet getSheetByID(int id);

    Worksheet getSheet(int index);

    SharedAttrLib getSharedAttrLib();

    ImageLib getImageLib();

    Object getCurrentSelection();

    void setActiveSheetID(int id);

    boolean hasSheets();

    void resetState();

    void setSheetNames(String[] names);

    void refreshBook();

    void setSheetNumber(int number);

    void setRecovering(boolean recovering);

    boolean isRecovering();

    void setModified(boolean modified);

    long getSaveTime();

    void setSaveTime(long saveTime);

    void setPassword(String password);

    String getPassword();

    /**
     * decodeTextRange decodes length bytes starting at offset. decodeText and encodeText work on
     * whole arrays and strings.
     */
    String decodeString(byte[] bytes, int offset, int length);

    String bytesToString(byte[] bytes);

    byte[] stringToBytes(String text);

    default String decodeTextRange(byte[] bytes, int offset, int length) {
        return decodeString(bytes, offset, length);
    }

    default String decodeText(byte[] bytes) {
        return bytesToString(bytes);
    }

    default byte[] encodeText(String text) {
        return stringToBytes(text);
    }

    /** A hidden book (a template or a book opened for its data) shows no window. */
    void setHidden(boolean hidden);

    /** The document sheet of the given type flags, created when missing. */
    DoorsSheet getSheetByNumber(int flag);

    boolean isNewDocument();

    void setAutoSave(boolean autoSave);

    void dispose();

    RealTimeSaver getMainSave();

    void setSaveType(int saveType);

    int getSheetNumber();

    void setBookName(String bookName);

    DoorsWorkbook createSnapshot();

    DoorsSheet getSheetByIndex(int idx);

    Object getDoorsUnit(int sheetIndex, int row, int col);

    Hashtable getProperties();

    void closeAll();

    int getPageCount();

    /**
     * getAllSheets is typed Vector<DoorsSheet>, while getSheetList returns a raw Vector whose
     * elements need a cast.
     */
    Vector<DoorsSheet> getAllSheets();

    /** Whether a sheet of the book holds a chart (a chart sheet or a chart shape). */
    boolean hasChartData();

    /** Whether the book's charts came with cells, the data they are drawn from (a copied range). */
    boolean isSourceLinked();

    void setFilePath(String filePath);

    void setVisible(boolean visible);

    DoorsWorkbook copyBook();

    boolean isAutoSave();

    PasteLinkSheet getLinkManager();

    String[] getSheetNames();

    String getNamePath();

    String getOnlyName();

    String getDisplayName();

    MainControl getMainControl();

    String getTempPath();

    boolean isSheetModified();

    boolean isExported();

    void addBookListener(BinderListener bookListener);

    int getSheetOrder(int id);

    void setSheetOrder(int id);

    /** Other names document code reads the spreadsheet book of the workbook by. */
    SpreadsheetBook getWorkbook();

    SpreadsheetBook getWorkBook();

    SpreadsheetBook getBook();

    SpreadsheetBook getSpreadsheetBook();

    boolean isModified();

    /** The undo list of the workbook's edits. */
    emo.doors.undo.EUndoManager getUndoManager();

    DoorsSheet getOrCreateSheet(int id);

    /**
     * A new spreadsheet-type sheet with the given id, registered in the book: a worksheet's own
     * store (id 100000 + sheet number). rows/columns of -1 give the default size.
     */
    DoorsSheet createAuxSheet(int id, int rows, int columns);

    /** Takes sheet out of the book's sheets (a worksheet's store, or a book part being closed). */
    void removeDoorsSheet(DoorsSheet sheet);

    /**
     * Switches the book's change events: while off, mustSave and the save-state changes are
     * ignored (a change that must not mark the book modified).
     */
    void setEventEnabled(boolean enabled);

    DoorsSheet obtainSheet(int id);

    // ------------------------------------------------------------------ more names of the above

    /**
     * The sheet view showing this book: the application's active table when its sheet belongs to
     * this book's spreadsheet, else null (the book is not on screen).
     */
    default emo.ss.ctrl.SheetView getPageView() {
        emo.main.MainApp app = emo.main.MainApp.getInstance();
        emo.ss.ctrl.SheetView view = app == null ? null : app.getActiveTable();
        Worksheet active = view == null ? null : view.getActiveSheet();
        return active != null && getBook() != null && active.getBook() == getBook() ? view : null;
    }

    /** Identifies the book among the open books (callers compare two books' values). */
    default int getBookIndex() {
        return System.identityHashCode(this);
    }

    /** The book's key as its callers use it: its name (array formulas and undo flags are kept by book name). */
    default String getDocID() {
        return getBookName();
    }

    /** 1 while the book is being saved, else 0. */
    default int getBusyState() {
        return isSaving() ? 1 : 0;
    }

    /** 1 for a password-protected (encrypted) book, else 0. */
    default int getSecurityLevel() {
        return isEncrypted() ? 1 : 0;
    }

    default boolean isEditable() {
        return !isReadOnly();
    }

    /** True for the auxiliary book of another (DoorsRegistry.getAuxBinder): its host is that book. */
    default boolean isExternal() {
        return DoorsRegistry.getHostWorkbook(this) != this;
    }

    /** Marks the book's views as needing a full repaint (a sheet switch, a new sheet). */
    void setNeedRepaint(boolean needRepaint);


    /** Turns repainting of the book's views off while a long change runs, and on again. */
    void setRepaintEnabled(boolean enabled);


    /** Marks the view settings (zoom) as changed since the book was read. */
    void setViewChanged(boolean changed);

}
