/*
 * Holds the spreadsheet side's static undo flags and records edits into its undo manager.
 * recordSheetEdit and recordRangeEdit, the latter reached through recordEdit, recordChartEdit and
 * recordChartEditWithFlag, first honour discardPending, drop empty edits and skip a found book
 * whose sheet number is non-zero. They may wrap the edit in a state edit through createStateEdit,
 * then give it to the newest running collection or else to the current undo manager, tag it with
 * book and sheet flag strings and refresh the undo display. startCollectEdit and endCollectEdit
 * bracket such recordings into one compound edit. The rest read and write the undo limit setting
 * and mode flags, and fetch or lazily create the undo manager service.
 */
package emo.commonkit;

import app.error.strings.InsertStrings;
import office.ui.labels.TitleStrings;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.WorkBookDocument;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;

import java.util.Vector;

public class UndoHelper {
    /**
     * Read by getUndoLevel; no method here changes it.
     */
    public static int undoLevel=0;
    public static boolean formatPainting;
    public static boolean chartMode;
    public static boolean undoEnabled = true;
    /**
     * When set, the next recordSheetEdit or recordRangeEdit clears the current undo manager, kills
     * its edit instead of recording it, and clears this flag.
     */
    public static boolean discardPending;
    public static boolean skipSheetEdits;
    public static boolean skipRangeEdits;
    public static byte formatPainterMode;
    /**
     * Starts from SheetOptions.isUseTabs() when the class loads; setDataTableRcMode changes it
     * only after every book accepts the new mode.
     */
    public static boolean dataTableRcMode = SheetOptions.isUseTabs();


    /**
     * 根据操作名称把编辑包装成带状态的复合编辑
     */
    public static UndoEdit2 createStateEdit(UndoEdit2 edit, SpreadsheetBook model,
                                            String name, boolean update) {
        // Names are compared with ==, so they match by identity, such as the same literal or
        // constant; a null model or the first fixed name returns the edit unwrapped.
        if (name == "\u6e90\u5220\u9664" ||
                model == null) {
            return edit;
        }

        // Every wrapped edit marks the model as needing a save before its wrapper is built.
        model.mustSave();
        ECompoundEdit ce = null;
        // Each branch builds emo.ss.model.undo.SSStateEdit through ClassFactory with its own
        // argument list, so the argument count and types decide which construction runs.
        if (name == "\u63d2\u5165\u6587\u672c\u6846" || name == "\u63d2\u5165\u516c\u5f0f" || name == InsertStrings.insertText) {
            ce = (ECompoundEdit) ClassFactory.newInstance("emo.ss.model.undo.SSStateEdit",
                    false, model, false, update, true);
        } else if (name == "\u5220\u9664" || name == "\u526a\u5207") {
            ce = (ECompoundEdit) ClassFactory.newInstance("emo.ss.model.undo.SSStateEdit",
                    true, model, update);
        } else if (name == "\u63d2\u5165\u81ea\u9009\u56fe\u5f62" || name == "\u63d2\u5165\u8fde\u63a5\u7ebf"
                || name == "\u63d2\u5165\u81ea\u7531\u66f2\u7ebf" || name == "\u63d2\u5165\u4efb\u610f\u591a\u8fb9\u5f62"
                || name == "\u63d2\u5165\u66f2\u7ebf" || name == "\u63d2\u5165\u7bad\u5934"
                || name == "\u63d2\u5165\u76f4\u7ebf" || name == "\u63d2\u5165\u6587\u672c\u6846"
                || name == "\u63d2\u5165\u5bf9\u8c61" || name == TitleStrings.title
                || name == "\u6d6e\u4e8e\u5de5\u4f5c\u8868\u4e0a\u65b9" || name == "\u63d2\u5165\u56fe\u7247") {
            ce = (ECompoundEdit) ClassFactory.newInstance("emo.ss.model.undo.SSStateEdit",
                         model, update);
        } else if (name == "\u81ea\u52a8\u586b\u5145" || name == "\u62d6\u653e") {
            ce = (ECompoundEdit) ClassFactory.newInstance("emo.ss.model.undo.SSStateEdit",
                    true, model, update);
        } else if (name == "\u5d4c\u5165\u5355\u5143\u683c") {
            // This branch passes true in place of the update argument.
            ce = (ECompoundEdit) ClassFactory.newInstance("emo.ss.model.undo.SSStateEdit",false, model,true);
        } else {
            ce = (ECompoundEdit) ClassFactory.newInstance("emo.ss.model.undo.SSStateEdit",
                    true, model, update);

        }

        // The original edit becomes the wrapper's child, and end() closes the wrapper so nothing
        // more joins it.
        ce.addEdit(edit);
        ce.end();
        return ce;
    }


    /**
     * Uses the model's book name and selected ids as identifiers, with update true and the state
     * and chart flags false; a null model records nothing.
     */
    public static void recordEdit(UndoEdit2 edit, SpreadsheetBook model, String text) {
        recordEditForSheet(edit, text, model, true);
    }


    private static void recordEditForSheet(UndoEdit2 edit, String name, SpreadsheetBook model, boolean update) {
        if (model != null) {
            recordChartEdit(edit, name, model.getBookName(), model.getSelectID(), update, false);
        }
    }


    public static void recordSheetEdit(UndoEdit2 edit, String name, String book_name, String sheet_ids) {
        // The discard check comes before any other test, so even a null or empty edit clears the
        // manager here.
        if (discardPending) {
            getCurrentUndoManager().discardAllEdits();
            if (edit != null) {
                edit.die();
            }
            discardPending = false;
            return;
        }
        // Missing or empty sheet ids, or a null or empty edit, record nothing.
        if (sheet_ids == null || sheet_ids.equals("") || edit == null || edit.isEmpty()) {
            return;
        }

        DoorsWorkbook workbook = DoorsRegistry.findBook(book_name);
        // A found book with a non-zero sheet number is skipped; an unknown book is still recorded,
        // but with a null model, so createStateEdit returns the edit unwrapped.
        if (workbook !=null && workbook.getSheetNumber() != 0){
            return;
        }
        UndoEdit2 e = createStateEdit(edit, workbook != null ? workbook.getDocumentInfo() : null, name, false);

        e.setPresentationName(name);
        // Inside a collection the edit joins the compound edit instead of the manager, and the
        // flags below are still set on it.
        if (!collect(e)) {
            getCurrentUndoManager().addEdit(e);
        }
        int size = sheet_ids.length();
        String[] bookSheetFlag = new String[size];

        // One flag per character of sheet_ids: normalEdit, that character, then the book name; ids
        // "AB" for book X give normalEdit+"AX" and normalEdit+"BX".
        for (int i = 0; i < size; ++i) {
            bookSheetFlag[i] = SSUndoManager.normalEdit + new String(new char[]{sheet_ids.charAt(i)}).concat(book_name);
        }
        e.setBookSheetFlag(bookSheetFlag);

        MainApp.getInstance().updateUndo(getCurrentUndoManager());
    }

    /**
     * 记录编辑并为其设置工作簿和工作表标记，标记由编辑类型字符、标识字符和名称组成
     */
    public static void recordRangeEdit(UndoEdit2 edit, String undoName, String sheet_name, String book_name,
                                       int[] sheet_ids, int[] identifiers, boolean update, boolean sp, boolean cv) {
        if (discardPending) {
            getCurrentUndoManager().discardAllEdits();
            if (edit != null) {
                edit.die();
            }
            discardPending = false;
            return;
        }

        if (edit == null || edit.isEmpty()) {
            return;
        }

        DoorsWorkbook workbook = DoorsRegistry.findBook(book_name);
        if (workbook !=null && workbook.getSheetNumber() != 0){
            return;
        }
        // Only with update is the edit wrapped, and sp, not update, is passed as createStateEdit's
        // update argument.
        if (update) {
            edit = createStateEdit(edit, workbook != null ? workbook.getDocumentInfo() : null, undoName, sp);
        }

        edit.setPresentationName(undoName);
        if (!collect(edit)) {
            getCurrentUndoManager().addEdit(edit);
        }
        // identifiers must be non-null; a non-empty sheet name adds one flag per sheet id, so 2
        // identifiers, sheet name S and 3 sheet ids give 5 flags, two ending in the book name and
        // three in S.
        int hasSheet = sheet_name != null && sheet_name.length() > 0 ? 1 : 0;
        int size = identifiers.length;
        if (hasSheet != 0) {
            size+= (sheet_ids != null? sheet_ids.length: 0);
        }
        String[] bookSheetFlag = new String[size];
        // cv picks the chart-edit type character instead of the normal one for every flag of this
        // edit.
        char flag = cv? SSUndoManager.chartEdit: SSUndoManager.normalEdit;
        if (hasSheet != 0) {
            int i;
            for (i = 0; i < identifiers.length; ++i) {
                bookSheetFlag[i] = flag + new String(new char[]{(char) identifiers[i]}).concat(book_name);
            }
            int j = 0;
            while (i<size) {
                bookSheetFlag[i++] = flag + new String(new char[]{(char) sheet_ids[j++]}).concat(sheet_name);
            }
        } else {
            for (int i = 0; i < size; ++i) {
                bookSheetFlag[i] = flag + new String(new char[]{(char) identifiers[i]}).concat(book_name);
            }
        }
        edit.setBookSheetFlag(bookSheetFlag);

        MainApp.getInstance().updateUndo(getCurrentUndoManager());
    }

    public static void recordChartEdit(UndoEdit2 edit, String name, String book_name, int[] identifiers, boolean update, boolean state) {
        recordChartEditWithFlag(edit, name, book_name, identifiers, update,state,false);
    }

    public static void recordChartEditWithFlag(UndoEdit2 edit, String name, String book_name, int[] identifiers, boolean update, boolean state,boolean sp) {
        // Parameters shift on the way: state arrives as recordRangeEdit's sp and sp as its cv,
        // with no sheet name or sheet ids.
        recordRangeEdit(edit, name,null, book_name, null, identifiers, update,state, sp);
    }

    /**
     * The only instance, reached through getInstance; the collectors it serves are static.
     */
    private static final UndoHelper instance = new UndoHelper();

    /** Collectors started by startCollectEdit and not yet ended, the latest last. */
    private static final java.util.ArrayDeque<Object[]> collectors = new java.util.ArrayDeque<>();

    /**
     * Whether a range link whose stored row has no load-remote flag (RangeDoorsUnit column 3)
     * loads its outside book's updates when the document opens. No setting holds it; such a link
     * is not loaded unasked.
     */
    public static boolean getDefaultLoadRemote() {
        return false;
    }

    public static UndoHelper getInstance() {
        return instance;
    }

    /**
     * From now on the recorded edits go into one compound edit instead of the undo manager, until
     * endCollectEdit of the same mode.
     */
    public void startCollectEdit(int mode) {
        // Collections nest: a newer start takes all recorded edits until it ends, even while an
        // older one of another mode is still open.
        collectors.addLast(new Object[] {Integer.valueOf(mode), new ECompoundEdit()});
    }

    /** Stops the latest collection of the mode and returns the edits recorded since its start, ended. */
    public ECompoundEdit endCollectEdit(int mode) {
        ECompoundEdit edit = null;
        // Searches from the newest entry for the mode and removes only that entry; with no match a
        // fresh, empty compound edit is returned.
        java.util.Iterator<Object[]> it = collectors.descendingIterator();
        while (it.hasNext()) {
            Object[] c = it.next();
            if (((Integer) c[0]).intValue() == mode) {
                edit = (ECompoundEdit) c[1];
                it.remove();
                break;
            }
        }
        if (edit == null) {
            edit = new ECompoundEdit();
        }
        edit.end();
        return edit;
    }

    /** Hands the edit to the running collection, if one runs. */
    private static boolean collect(UndoEdit2 edit) {
        // Only the newest collector receives edits, whatever its mode; with none open the caller
        // adds the edit to the undo manager.
        Object[] c = collectors.peekLast();
        if (c == null) {
            return false;
        }
        ((ECompoundEdit) c[1]).addEdit(edit);
        return true;
    }

    public static byte getFormatPainterMode() {
        return formatPainterMode;
    }

    /**
     * Reads setting (0, 17, 1), the key setUndoLimit writes; a missing value or a non-Integer
     * gives 35.
     */
    public static int getUndoLimit() {
        Object limit = DoorsRegistry.getSetting(0, 17, 1);
        if (limit instanceof Integer && limit !=null  ) {
            return  ((Integer) limit).intValue();
        } else {
            return 35;
        }
    }

    public static int getUndoLevel() {
        return undoLevel;
    }

    public static SSUndoManager getUndoManager(){
        SSUndoManager undoManager = (SSUndoManager) MainApp.getInstance().getService(SSUndoManager.class);
        if (undoManager == null) {
            undoManager = new SSUndoManager(-1);
            MainApp.getInstance().registerService(SSUndoManager.class, undoManager);
        }
        return undoManager;
    }

    /**
     * An app type above 0 uses a separate manager registered as "EmbedSSUndoManager"; otherwise
     * this is the same class-keyed manager getUndoManager returns, created on first use.
     */
    public static SSUndoManager getCurrentUndoManager(){
        SSUndoManager undoManager = null;
        if (MainApp.getInstance().getAppType() > 0){
            undoManager = (SSUndoManager) MainApp.getInstance().getService("EmbedSSUndoManager");
            if (undoManager == null) {
                undoManager = new SSUndoManager(-1);
                MainApp.getInstance().registerService("EmbedSSUndoManager", undoManager);
            }
        }else{
            undoManager = (SSUndoManager) MainApp.getInstance().getService(SSUndoManager.class);
            if (undoManager == null) {
                undoManager = new SSUndoManager(-1);
                MainApp.getInstance().registerService(SSUndoManager.class, undoManager);
            }
        }
        return undoManager;
    }

    public static boolean isFormatPainting() {
        return formatPainting;
    }

    /**
     * Returns chartMode, the same flag as isChartMode.
     */
    public static boolean isForcedDraw() {
        return chartMode;
    }

    public static boolean isChartMode() {
        return chartMode;
    }

    public static boolean isDataTableRcMode() {
        return dataTableRcMode;
    }

    public static boolean isBusy() {
        return formatPainting || chartMode;
    }

    public static boolean isUndoEnabled() {
        return undoEnabled;
    }

    public static void resetState() {
    }

    /**
     * Stores the mode and also passes it to the active mediator.
     */
    public static void setFormatPainterMode2(byte mode) {
        formatPainterMode = mode;
        MainApp.getInstance().getActiveMediator().setFormatPainterMode(mode);
    }

    public static void setUndoLimit(int undoLimit) {
        DoorsRegistry.setOption(0, 17, 1, undoLimit);
    }

    public static void setDataTableRcMode(SpreadsheetBook model, boolean dataTableRcMode) {
        // The model's reset flag is switched off for the whole change and restored in finally,
        // including after the early return.
        boolean oldFlag = true;
        if (model != null) {
            oldFlag = model.getResetFlag();
            model.resetFlag(false);
        }
        try {

            Vector<DoorsWorkbook> workbooks = DoorsRegistry.getBooks();
            int count = workbooks.size();
            for (int i = 0; i < count; i++) {
                DoorsWorkbook doc = workbooks.get(i);
                SpreadsheetBook dataModel = doc.getDocumentInfo();
                // Only a switch to false is checked: each book whose RC flag differs clears unused
                // attributes and validates its names, and one failing book stops the change.
                if (dataModel != null && !dataTableRcMode) {
                    if (dataModel.isRCFlag()!=dataTableRcMode) {
                        dataModel.clearUnusedAttrs();
                        if (!dataModel.validateName(dataTableRcMode)) {
                            return;
                        }
                    }
                }
            }
            // Reached only when every book passed, so the static flag, the sheet tab option and
            // each book's RC flag change together, on a freshly read book list.
            UndoHelper.dataTableRcMode = dataTableRcMode;
            workbooks = DoorsRegistry.getBooks();
            count = workbooks.size();

            SheetOptions.setSheetTabFlag(dataTableRcMode);
            for (int i = 0; i < count; i++) {

                WorkBookDocument doc = (WorkBookDocument) workbooks.get(i);
                SpreadsheetBook dataModel = doc.getDocumentInfo();
                if (dataModel != null) {
                    dataModel.setRCFlag(dataTableRcMode);
                }
            }
            if (model != null) {
                model.setDataTableRC(dataTableRcMode);
            }
        } finally {
            if (model != null) {
                model.resetFlag(oldFlag);
            }
        }
    }

}
