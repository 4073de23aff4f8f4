package emo.doors;

import java.io.File;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Vector;

import app.autosave.RealTimeSaver;
import emo.commonkit.image.ImageLib;
import emo.interfaces.ss.SpreadsheetBook;

/**
 * The open books of the application, the active one among them, and the application settings.
 * <p>
 * Books are found by name (their book name, file name or path) or by the id of their spreadsheet
 * book. Each book can have an auxiliary book that undo records and clips keep copies in.
 * <p>
 * Settings are addressed as (table, row, column). Each table is a sheet, so a setting row can
 * also be read as a whole (caption labels keep their list in row 48 of table 0). An unset setting
 * reads as null and the caller's default applies.
 */
public class DoorsRegistry {

    /** Set while a book is written by the real-time saver. */
    public static boolean inSave;

    /** Set while the saver writes its stream. */
    public static boolean writing;

    private static DoorsRegistry instance;

    private static final Vector<DoorsWorkbook> books = new Vector<DoorsWorkbook>();

    private static final IdentityHashMap<DoorsWorkbook, DoorsWorkbook> auxBooks =
            new IdentityHashMap<DoorsWorkbook, DoorsWorkbook>();

    private static final HashMap<Integer, BaseSheet> settings = new HashMap<Integer, BaseSheet>();

    private static DoorsWorkbook active;

    private static DoorsWorkbook current;

    private static boolean loading;

    private static String basePath;

    private final Vector<ImageLib> imageLibs = new Vector<ImageLib>();

    public static synchronized DoorsRegistry getInstance() {
        if (instance == null) {
            instance = new DoorsRegistry();
        }
        return instance;
    }

    // ---------------------------------------------------------------- registering

    public static synchronized void register(DoorsWorkbook book) {
        if (book != null && !books.contains(book)) {
            books.add(book);
        }
    }

    /** Takes the book out; the active and current book fall back to the last one left. */
    public static synchronized void unregister(DoorsWorkbook book) {
        if (book == null) {
            return;
        }
        books.remove(book);
        DoorsWorkbook aux = auxBooks.remove(book);
        if (aux != null) {
            aux.dispose();
        }
        if (active == book) {
            active = books.isEmpty() ? null : books.lastElement();
        }
        if (current == book) {
            current = active;
        }
    }

    public static void closeBinder(DoorsWorkbook book) {
        unregister(book);
        if (book != null) {
            book.dispose();
        }
    }

    public static void releaseBinder(String name) {
        closeBinder(findBook(name));
    }

    /** Drops every registered book. */
    public static synchronized void reset() {
        books.clear();
        for (DoorsWorkbook aux : auxBooks.values()) {
            aux.dispose();
        }
        auxBooks.clear();
        active = null;
        current = null;
        loading = false;
    }

    /** Drops the books that were disposed meanwhile. */
    public static synchronized void release() {
        for (int i = books.size() - 1; i >= 0; i--) {
            DoorsWorkbook book = books.get(i);
            if (book instanceof WorkBookDocument && ((WorkBookDocument) book).isDisposed()) {
                unregister(book);
            }
        }
    }

    /** Registers the book under its (possibly new) name and path and makes it active. */
    public static void updateBinder(DoorsWorkbook book, int sheetId, Object info, boolean modified, int type) {
        register(book);
        if (book != null && modified) {
            book.setModified(true);
        }
        setActive(book);
    }

    public static void compact(DoorsWorkbook book) {
        release();
    }

    public static void setLoading(boolean b) {
        loading = b;
    }

    public static boolean isLoading() {
        return loading;
    }

    public void addImageLib(ImageLib lib) {
        if (lib != null && !imageLibs.contains(lib)) {
            imageLibs.add(lib);
        }
    }

    public Vector<ImageLib> getImageLibs() {
        return imageLibs;
    }

    // ---------------------------------------------------------------- the active book

    public static synchronized void setActive(DoorsWorkbook book) {
        if (book != null) {
            register(book);
        }
        active = book;
        current = book;
    }

    public static synchronized DoorsWorkbook getActive() {
        if (active == null && !books.isEmpty()) {
            active = books.lastElement();
        }
        return active;
    }

    public static DoorsWorkbook getDocument() {
        return getActive();
    }

    public static synchronized DoorsWorkbook getCurrent() {
        return current != null ? current : getActive();
    }

    /** A book handed over to be disposed once the current work is done (set by setPendingBook). */
    private static DoorsWorkbook pendingBook;

    public static synchronized void setPendingBook(DoorsWorkbook book) {
        pendingBook = book;
    }

    public static synchronized DoorsWorkbook getPendingBook() {
        return pendingBook;
    }

    public static synchronized void clearPendingBook() {
        pendingBook = null;
    }

    /** The locale the documents are shown in. */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /** The spreadsheet book of the active book, or null. */
    public SpreadsheetBook getBookInterface() {
        DoorsWorkbook book = getActive();
        return book == null ? null : book.getDocumentInfo();
    }

    // ---------------------------------------------------------------- lists

    public static synchronized Vector<DoorsWorkbook> getBooks() {
        return new Vector<DoorsWorkbook>(books);
    }

    // ---------------------------------------------------------------- looking books up

    private static boolean matches(DoorsWorkbook book, String name) {
        if (name.equals(book.getBookName()) || name.equals(book.getSavePath())) {
            return true;
        }
        String path = book.getNamePath() + book.getOnlyName();
        if (name.equals(path) || name.equals(book.getOnlyName())) {
            return true;
        }
        return new File(name).getName().equals(book.getOnlyName()) && book.getOnlyName().length() > 0
                && new File(name).getPath().equals(new File(path).getPath());
    }

    /** The registered book with that book name, file name or path, or null. */
    public static synchronized DoorsWorkbook findBook(String name) {
        if (name == null) {
            return null;
        }
        for (int i = books.size() - 1; i >= 0; i--) {
            DoorsWorkbook book = books.get(i);
            if (matches(book, name)) {
                return book;
            }
        }
        return null;
    }








    public static DoorsWorkbook getBook(String name) {
        return findBook(name);
    }


    public static DoorsWorkbook getDocument(String name) {
        return findBook(name);
    }




    public static boolean hasWorkbook(String name) {
        return findBook(name) != null;
    }

    /** The registered book whose spreadsheet book has that id, or null. */
    public static synchronized DoorsWorkbook getBook(int bookId) {
        for (DoorsWorkbook book : books) {
            SpreadsheetBook info = book.getDocumentInfo();
            if (info != null && info.getBookID() == bookId) {
                return book;
            }
        }
        return null;
    }

    public static DoorsWorkbook getDocument(int bookId) {
        return getBook(bookId);
    }

    /** A sheet id keeps its meaning between books. */
    public static int mapSheetID(int sheetId) {
        return sheetId;
    }

    // ---------------------------------------------------------------- auxiliary books

    /** The book that undo records and clips of book keep their copies in, made on first use. */
    public static synchronized DoorsWorkbook getAuxBinder(DoorsWorkbook book) {
        if (book == null) {
            return null;
        }
        DoorsWorkbook aux = auxBooks.get(book);
        if (aux == null) {
            if (auxBooks.containsValue(book)) {
                return book;
            }
            aux = new WorkBookDocument();
            auxBooks.put(book, aux);
        }
        return aux;
    }

    /** The book whose auxiliary book this is, or the book itself. */
    public static synchronized DoorsWorkbook getHostWorkbook(DoorsWorkbook book) {
        for (java.util.Map.Entry<DoorsWorkbook, DoorsWorkbook> e : auxBooks.entrySet()) {
            if (e.getValue() == book) {
                return e.getKey();
            }
        }
        return book;
    }

    // ---------------------------------------------------------------- making books

    /** A new empty book that is not registered (clips, comments). */
    public static DoorsWorkbook createBinder() {
        return new WorkBookDocument();
    }

    public static DoorsWorkbook createBook(int[] sheetIds, boolean register, RealTimeSaver saver) {
        WorkBookDocument book = new WorkBookDocument(sheetIds, saver);
        if (register) {
            register(book);
        }
        return book;
    }

    /**
     * A spreadsheet book for path with sheetCount sheets (0: none yet; the .xlsx reader adds them by id);
     * registered, it is the active one.
     */
    public static DoorsWorkbook createBook(String path, int sheetCount, boolean register) {
        WorkBookDocument book = new WorkBookDocument(path, sheetCount, -1, !register);
        if (register) {
            setActive(book);
        }
        return book;
    }

    public static DoorsWorkbook createBook(String path, int sheetCount) {
        return createBook(path, sheetCount, true);
    }

    public static DoorsWorkbook createBookForImport(String path, int sheetCount) {
        return createBook(path, sheetCount, false);
    }

    public static DoorsWorkbook createBinder(String path, int sheetCount, boolean register) {
        return createBook(path, sheetCount, register);
    }

    public static DoorsWorkbook createReadBinder(String path, int sheetCount) {
        return createBook(path, sheetCount, false);
    }

    public static DoorsWorkbook openWorkbook(String path, int sheetCount) {
        return createBook(path, sheetCount, true);
    }

    /** A registered book for path; cancelled asks for none. */
    public static DoorsWorkbook createDocument(String path, int sheetCount, boolean register, boolean cancelled) {
        if (cancelled) {
            return null;
        }
        return createBook(path, sheetCount, register);
    }

    /** 2 for a presentation, 1 for a text document, from the file's extension. */
    static int appTypeOf(String path) {
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".ppt") || p.endsWith(".pptx") || p.endsWith(".pps") || p.endsWith(".ppsx")
                || p.endsWith(".pot") || p.endsWith(".potx") || p.endsWith(".dps") || p.endsWith(".uop")) {
            return 2;
        }
        return 1;
    }

    /** The document sheet (text or slides, by the file name) of a new book, registered as the active one. */
    private static DoorsSheet newDocumentSheet(String path, int type) {
        WorkBookDocument book = new WorkBookDocument(path);
        setActive(book);
        return book.getSheetByNumber(type | 0x40);
    }

    private static DoorsSheet defaultSpecification;

    /**
     * The text sheet that the documents of standalone text views (the formula bar, dialog fields)
     * keep their text in: the text sheet (type 1, not added as an application) of one book made on
     * first use. The book is not registered, so it is never an open document.
     */
    public static synchronized DoorsSheet getDefaultSpecification() {
        if (defaultSpecification == null || defaultSpecification.getParent() == null) {
            WorkBookDocument book = new WorkBookDocument("");
            defaultSpecification = book.getSheetByNumber(1 | 0x40);
        }
        return defaultSpecification;
    }

    public static DoorsSheet createSheet(String path) {
        return newDocumentSheet(path, appTypeOf(path));
    }

    public static DoorsSheet createShowSheet(String path) {
        return newDocumentSheet(path, 2);
    }

    /**
     * Copies the document sheet of the given type from src into dst (with its auxiliary sheet
     * rows) and gives the new sheet's id, or -1.
     */
    public static int copySheet(DoorsWorkbook src, DoorsWorkbook dst, int type, int index, boolean register,
            Object info) {
        if (!(dst instanceof WorkBookDocument) || src == null) {
            return -1;
        }
        DoorsSheet from = null;
        for (DoorsSheet s : src.getAllSheets()) {
            if (AttrUtil.getSheetAppType(s.getID()) == type) {
                from = s;
                break;
            }
        }
        if (from == null) {
            return -1;
        }
        DoorsSheet to = ((WorkBookDocument) dst).getSheetByNumber(type | 0x40);
        int rows = from.getRowCount();
        for (int r = 0; r < rows; r++) {
            AttrUtil.copyRow(from, r, to, r, 0);
        }
        DoorsSheet fromAux = from.getAuxSheet();
        DoorsSheet toAux = to.getAuxSheet();
        if (fromAux != null && toAux != null && fromAux != from && toAux != to) {
            for (int r = 0; r < fromAux.getRowCount(); r++) {
                AttrUtil.copyRow(fromAux, r, toAux, r, 0);
            }
        }
        return to.getID();
    }

    // ---------------------------------------------------------------- settings

    public static synchronized BaseSheet table(int t) {
        BaseSheet s = settings.get(t);
        if (s == null) {
            s = new BaseSheet(null, 0, -1000000 - t);
            settings.put(t, s);
            if (t == 0) {
                s.setDoorsUnit(36, 2, "M/d/yyyy"); // the default date format (FieldHandler's DATE field, DialogAction)
            }
        }
        return s;
    }

    public static Object getSetting(int t, int row, int col) {
        return table(t).getDoorsUnit(row, col);
    }

    public static void setSetting(int t, int row, int col, Object value) {
        table(t).setDoorsUnit(row, col, value);
    }

    public static void setValue(int t, int row, int col, Object value) {
        setSetting(t, row, col, value);
    }

    public static void setValue(int t, int row, int col, boolean value) {
        setSetting(t, row, col, Boolean.valueOf(value));
    }

    public static void setValue(int t, int row, int col, long value) {
        setSetting(t, row, col, Long.valueOf(value));
    }

    public static void setOption(int t, int row, int col, int value) {
        setSetting(t, row, col, Integer.valueOf(value));
    }

    public static void setAttribute(int t, int row, int col, int value) {
        setSetting(t, row, col, Integer.valueOf(value));
    }

    public static void setBooleanSetting(int t, int row, int col, boolean value) {
        setSetting(t, row, col, Boolean.valueOf(value));
    }

    /** The measurement unit chosen in the options (table 0, row 2, column 3), 0 when unset. */
    public static int getUnitType() {
        Object v = getSetting(0, 2, 3);
        return v instanceof Integer ? (Integer) v : 0;
    }

    /** Defaults for new documents, read from the settings. */
    public static DocumentDefaults getDocumentDefaults() {
        return DocumentDefaults.INSTANCE;
    }

    /** Defaults for new documents. */
    public static final class DocumentDefaults {
        static final DocumentDefaults INSTANCE = new DocumentDefaults();

        /** The default column width in layout pixels (table 0, row 7, column 1), 72 when unset. */
        public int getColumnWidth() {
            Object v = getSetting(0, 7, 1);
            return v instanceof Integer ? (Integer) v : 72;
        }
    }

    // ---------------------------------------------------------------- paths

    private static String filesDir() {
        try {
            android.content.Context c = emo.main.MainApp.getInstance().getContext();
            if (c != null) {
                return c.getFilesDir().getAbsolutePath();
            }
        } catch (Throwable e) {
            // no application context: fall back to the temp dir
        }
        return System.getProperty("java.io.tmpdir");
    }

    public static void setBasePath(String path) {
        basePath = path;
    }

    /** The folder of the active book's file, or the application's files folder. */
    public static String getBasePath() {
        if (basePath != null) {
            return basePath;
        }
        DoorsWorkbook book = getActive();
        if (book != null && book.getNamePath().length() > 0) {
            return book.getNamePath();
        }
        return filesDir();
    }

    /** The active book's file name without its extension. */
    public static String getDocumentPrefix() {
        DoorsWorkbook book = getActive();
        String name = book == null ? "" : book.getOnlyName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getTempDir() {
        File dir = new File(filesDir(), "temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getTemplateDir() {
        File dir = new File(filesDir(), "template");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
