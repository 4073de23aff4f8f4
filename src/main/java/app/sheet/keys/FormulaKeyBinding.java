/*
 * Routes key presses from a sheet's in-cell text editor. processKeyBinding picks a branch by
 * modifier combination (Alt, Ctrl alone, Shift alone, Ctrl+Shift, none), then edits through the
 * inherited text binding, passes the key to ShortcutHandler, or lets the formula bar's function
 * list take it. After text or caret changes it calls syncFormulaBar to copy the text, caret or
 * selection into the formula bar. For typed characters it may call tryAutoComplete, which searches
 * the active column above and below the active cell for one text value starting with the typed
 * prefix, writes it into the editor and selects the added tail. When the character before the
 * caret is an operator, the editor's autoCorrect is run.
 */
package app.sheet.keys;

import android.view.KeyEvent;

import app.editor2.SelectionHandler;
import app.sheet.autofilter.CellValidator;
import app.ui.labels2.MenuLabels;
import app.util.ErrorLogger;
import doc.model.api.AttributeSet2;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.wp.control.WpShortcutControl;
import emo.simpletext.model.ComposeElement;
import emo.ss.ctrl.SheetView;
import emo.ss.ctrl.navigation.ShortcutHandler;

import java.util.Vector;

public class FormulaKeyBinding extends WpShortcutControl {
    /**
     * Reassigned from MainApp's active table at the start of every processKeyBinding call, loaded
     * lazily by tryAutoComplete when null, and cleared by dispose.
     */
    private SheetView table;

    /**
     * 在输入文本过程中判断当前字符是否为公式运算符。
     */
    private static boolean isFormulaOperator(char key) {
        // True for the listed punctuation, space, tab, newline, carriage return and the
        // ideographic full stop; letters and digits give false. Callers use it to trigger
        // autoCorrect after an operator and, with digits, to decide that a text is not worth
        // completing.
        return key == '`' || key == '~' || key == '!' || key == '@' || key == '#'
                || key == '$' || key == '%' || key == '^' || key == '&' || key == '*'
                || key == '(' || key == ')' || key == '_' || key == '-' || key == '+'
                || key == '=' || key == '|' || key == '\\' || key == '{' || key == '['
                || key == '}' || key == ']' || key == ':' || key == ';' || key == '"'
                || key == 39 /* single quote */ || key == '<' || key == ',' || key == '>'
                || key == '.' || key == '?' || key == ' ' || key == '\t' || key == '\n'
                || key == 39 || key == '\r' || key == '。';
    }

    /**
     * 同步编辑栏公式输入内容。
     */
    public void syncFormulaBar(SimpleTextView textView, String text, boolean isSyncInputState) {
        // When the formula bar owns focus, the edit comes from the bar itself, so nothing is
        // copied back into it.
        if (MainApp.getInstance().getMainControl().formulaBar.isFormulaFocusOwner()) {
            return;
        }
        // last is taken before stripping, so a trailing carriage return is dropped: "abc\r" has
        // length 4 and becomes "abc".
        int last = text.length() - 1;
        if (text.endsWith("\r")) {
            text = text.substring(0, last);
        }
        MainApp.getInstance().getMainControl().formulaBar.getFormula().stopInputState();
        // 编辑公式时，修改公式文本
        if (isSyncInputState) {
            // Callers pass false after pure caret moves, so only the caret or selection below is
            // copied and the bar text stays as it is.
            MainApp.getInstance().getMainControl().formulaBar.getFormula().setText(text);
        }

        // Editor offsets are reused as bar offsets. Equal ends mean a bare caret, which is moved
        // in the bar. Otherwise the same range is selected there.
        int selectionStart = (int) textView.getSelectionStart();
        int selectionEnd = (int) textView.getSelectionEnd();

        if (selectionStart == selectionEnd) {
            SelectionHandler caretAdapter = MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret();
            if (caretAdapter != null) {
                caretAdapter.moveCaret(selectionStart);
            }
        } else {
            MainApp.getInstance().getMainControl().formulaBar.formulaSelect(selectionStart, selectionEnd);
        }
    }

    /*
     * (non-Javadoc)
     * @see emo.wp.control.WpShortcutControl#dispose()
     */
    @Override
    public void dispose() {
        // Only the sheet reference is released; the next processKeyBinding call fetches it again,
        // so the instance can still be used.
        this.table = null;
    }

    /*
     * (non-Javadoc)
     * @see emo.wp.control.WpShortcutControl#processKeyBinding(android.view.KeyEvent, java.lang.Object)
     */
    @Override
    public boolean processKeyBinding(KeyEvent e, Object source) {
        // source is cast without a check, so callers must pass the editor's SimpleTextView. With
        // no active table the key is reported as not handled.
        SimpleTextView textView = (SimpleTextView) source;
        if ((this.table = MainApp.getInstance().getActiveTable()) == null) {
            return false;
        }

        boolean isHandled = false;

        int keyCode = e.getKeyCode();
        e.getModifiers();
        boolean isShiftPressed = e.isShiftPressed();
        boolean isCtrlPressed = e.isCtrlPressed();
        boolean isAltPressed = e.isAltPressed();

        // Key-up events return false right away, so every later branch works on key-down events.
        if (e.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        // Keycode 0 toggles the function-name list and, once the list is hidden, validates the
        // active cell against the table's Alt-down list; it then continues into the branches
        // below, where Alt alone ends in the final else and is consumed. Alt+Enter lets the base
        // binding act on Enter, then copies the whole text to the bar. Every other Alt key is
        // consumed.
        if (isAltPressed) {
            switch (keyCode) {
                case 0:
                    MainApp.getInstance().getMainControl().formulaBar.showOrHideFunctionNames();
                    if (!MainApp.getInstance().getMainControl().formulaBar.isFunctionNamesShowing()) {
                        final Vector list = this.table.getAltDownList();
                        CellValidator.checkActiveCellValidation(this.table, list);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    super.processKeyBinding(e, source);
                    this.syncFormulaBar(textView, textView.getText(), true);
                    return true;
                default:
                    return true;
            }
        }

        // Ctrl alone: Enter goes to ShortcutHandler, DEL edits through the base binding and syncs
        // text, caret keys move and sync only the caret, and Page Up/Down leave the switch for the
        // ShortcutHandler call at the end. Every other key is consumed.
        if (isCtrlPressed && !isShiftPressed) {
            switch (keyCode) {
                case 8:
                    this.table.getSsMainControl().isFormulaSelect();
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                    ShortcutHandler.handleKeyEvent(e, table);
                    return true;
                case KeyEvent.KEYCODE_DEL:
                    super.processKeyBinding(e, source);
                    this.syncFormulaBar(textView, textView.getText(), true);
                    return true;
                // break leaves the switch, so the method returns whatever
                // ShortcutHandler.handleKeyEvent reports.
                case KeyEvent.KEYCODE_PAGE_UP:
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    break;
                case KeyEvent.KEYCODE_MOVE_HOME:
                case KeyEvent.KEYCODE_MOVE_END:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    super.processKeyBinding(e, source);
                    this.syncFormulaBar(textView, textView.getText(), false);
                    return true;
                default:
                    return true;
            }
        } else if (!isCtrlPressed && isShiftPressed) {
            switch (keyCode) {
                // 删除插入点前一个字符或当前选择
                case 4: {
                    // Nothing is removed when a bare caret sits at the editor's start offset.
                    // Otherwise a bare caret is widened one character back (caret 5 selects 4..5)
                    // and the selection is cleared. Unlike the unmodified branch, the formula bar
                    // is not updated here.
                    long startOffset = ((InCellEditor) this.table.getSsMainControl().getCellEditor()).getStartOffset();
                    long selectionStart = textView.getSelectionStart();
                    long selectionEnd = textView.getSelectionEnd();
                    if (selectionStart == startOffset && selectionStart == selectionEnd) {
                        return true;
                    }
                    textView.select(selectionStart == selectionEnd ? selectionStart - 1 : selectionStart, selectionEnd);
                    textView.getActionManager().editClearContent(textView);
                    return true;
                }
                case 16: {
                    // Autocorrect runs only when the caret offset equals text length minus one;
                    // with text length 6 that is offset 5. The needAutoCorrect flag is set only
                    // around the call.
                    int offset = (int) textView.getCaret().getDotOffset();
                    if (offset == textView.getText().length() - 1) {
                        textView.setNeedAutoCorrect(true);
                        CellEditorHost editor = this.table.getSsMainControl().getCellEditor();
                        ((InCellEditor) editor).autoCorrect(offset);
                        textView.setNeedAutoCorrect(false);
                    }
                    return true;
                }
                // Handed straight to ShortcutHandler without editing the text.
                case KeyEvent.KEYCODE_TAB:
                case KeyEvent.KEYCODE_ENTER:
                    ShortcutHandler.handleKeyEvent(e, table);
                    return true;
                // break sends these to the ShortcutHandler call at the end of the method.
                case KeyEvent.KEYCODE_F4:
                case KeyEvent.KEYCODE_F8:
                    break;
                case KeyEvent.KEYCODE_MOVE_HOME:
                case KeyEvent.KEYCODE_MOVE_END:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    super.processKeyBinding(e, source);
                    this.syncFormulaBar(textView, textView.getText(), false);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With no text or only "\r", the key is consumed without moving anything.
                    if (textView.getText() != null && !textView.getText().equals("\r")) {
                        super.processKeyBinding(e, source);
                        this.syncFormulaBar(textView, textView.getText(), false);
                    }
                    return true;

                default:
                    // The base binding inserts the character first, so the checks below see the
                    // text after insertion.
                    super.processKeyBinding(e, source);
                    // A true result means tryAutoComplete replaced the text with a completion. In
                    // that case the operator autocorrect and the sync below are skipped.
                    if ((e.getAction() == KeyEvent.ACTION_DOWN) && (e.getKeyCode() != 8)) {
                        isHandled = tryAutoComplete((Integer) e.getSource(), textView);
                    }
                    // Only when the controller reports that selection is possible are the select
                    // range's bounds recomputed after the edit.
                    if (this.table.getSsMainControl().canSelection()) {
                        this.table.getSelectRange().updateBounds();
                    }
                    if ((e.getAction() == KeyEvent.ACTION_DOWN) && !isHandled) {

                        // 当前插入点前一个字符为公式运算符时对其进行转化
                        int pos = (int) textView.getCaret().getDotOffset();
                        String str = textView.getText();

                        if ((pos >= 1 && pos < str.length()) && isFormulaOperator(str.charAt(pos - 1))) {
                            textView.setNeedAutoCorrect(true);
                            CellEditorHost editor = this.table.getSsMainControl().getCellEditor();
                            ((InCellEditor) editor).autoCorrect(pos);
                            textView.setNeedAutoCorrect(false);
                        }

                        // 编辑状态下同步编辑栏
                        this.syncFormulaBar(textView, textView.getText(), true);

                        // In formula-select mode the bar redraws its reference border after the
                        // text has been synced.
                        if (this.table.getSsMainControl().isFormulaSelect() && MainApp.getInstance().getMainControl().formulaBar != null) {
                            MainApp.getInstance().getMainControl().formulaBar.disPlayFormulaBorder();
                        }
                    }
                    return true;
            }
        } else if (isCtrlPressed && isShiftPressed) {
            // Ctrl+Shift: Enter and F9 go to ShortcutHandler, Page Up/Down break out to the final
            // call, caret keys move and sync only the caret, and every other key is consumed.
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_F9:
                    ShortcutHandler.handleKeyEvent(e, table);
                    return true;
                case KeyEvent.KEYCODE_PAGE_UP:
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    break;
                case KeyEvent.KEYCODE_MOVE_HOME:
                case KeyEvent.KEYCODE_MOVE_END:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    super.processKeyBinding(e, source);
                    this.syncFormulaBar(textView, textView.getText(), false);
                    return true;
                default:
                    return true;
            }
        } else {
            // Ctrl and Shift are both clear here, since the branches above cover every combination
            // of them, so only Alt can still be set; such keys are consumed.
            if (isCtrlPressed || isAltPressed || isShiftPressed) {
                return true;
            }
            switch (keyCode) {
                // 删除插入点前一个字符或当前选择，并同步编辑栏
                case 4: {
                    // Same one-character deletion as the Shift branch, followed by updateCellInfo.
                    // Then, unless the bar owns focus, the deletion is repeated in the bar on the
                    // bar's own selection, so both texts stay equal without a full resync. The
                    // bar's guard compares its caret with the cell editor's start offset.
                    long startOffset = ((InCellEditor) this.table.getSsMainControl().getCellEditor()).getStartOffset();
                    long selectionStart = textView.getSelectionStart();
                    long selectionEnd = textView.getSelectionEnd();
                    if (selectionStart == startOffset && selectionStart == selectionEnd) {
                        return true;
                    }
                    textView.select(selectionStart == selectionEnd ? selectionStart - 1 : selectionStart, selectionEnd);
                    textView.getActionManager().editClearContent(textView);
                    ((InCellEditor) this.table.getSsMainControl().getCellEditor()).updateCellInfo();
                    if (!MainApp.getInstance().getMainControl().formulaBar.isFormulaFocusOwner()) {
                        long formulaSelectionStart = MainApp.getInstance().getMainControl().formulaBar.getFormulaSelectionStart();
                        long formulaSelectionEnd = MainApp.getInstance().getMainControl().formulaBar.getFormulaSelectionEnd();
                        if (formulaSelectionStart == startOffset && formulaSelectionStart == formulaSelectionEnd) {
                            return true;
                        }
                        MainApp.getInstance().getMainControl().formulaBar.formulaSelect(formulaSelectionStart == formulaSelectionEnd ? formulaSelectionStart - 1 : formulaSelectionStart, formulaSelectionEnd);
                        MainApp.getInstance().getMainControl().formulaBar.getFormula().getActionManager().editClearContent(MainApp.getInstance().getMainControl().formulaBar.getFormula());
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_ENTER:
                    // When the function list is showing it gets the key first; focus returns to
                    // the table in both cases.
                    if (MainApp.getInstance().getMainControl().formulaBar.isFunctionNamesShowing()) {
                        MainApp.getInstance().getMainControl().formulaBar.processFuncListKey(e);
                    }
                    this.table.requestFocus();
                    return true;
                case KeyEvent.KEYCODE_ESCAPE:
                    // Escape closes the function list if it is shown. Otherwise, if the select
                    // range is not empty, the table discards the edits and repaints.
                    if (MainApp.getInstance().getMainControl().formulaBar.isFunctionNamesShowing()) {
                        MainApp.getInstance().getMainControl().formulaBar.processFuncListKey(e);
                    } else if (!this.table.getSelectRange().isEmpty()) {
                        this.table.discardEdits();
                        this.table.invalidate();
                    }

                    return true;
                case KeyEvent.KEYCODE_F2:
                    // F2 toggles between two statuses: focus owner 0 sets status 1 on the active
                    // sheet, and any other owner refocuses the table and sets status 0.
                    if (this.table.getSsMainControl().getFocusOwner() == 0) {
                        this.table.getSsMainControl().setStatus(this.table.getActiveSheet(), 1);
                    } else {
                        this.table.requestFocus();
                        this.table.getSsMainControl().setStatus(this.table.getActiveSheet(), 0);
                    }
                    return true;
                case KeyEvent.KEYCODE_F4:
                    break;
                case KeyEvent.KEYCODE_TAB:
                    // With the function list shown, Tab is given to the list. Otherwise break
                    // leads to the ShortcutHandler call at the end.
                    if (MainApp.getInstance().getMainControl().formulaBar.isFunctionNamesShowing()) {
                        MainApp.getInstance().getMainControl().formulaBar.processFuncListKey(e);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_SPACE: {
                    // The word before the caret is autocorrected before ShortcutHandler processes
                    // the space, using the same length-minus-one test as the Shift branch. The
                    // editor is then laid out again.
                    int offset = (int) textView.getCaret().getDotOffset();
                    if (offset == textView.getText().length() - 1) {
                        textView.setNeedAutoCorrect(true);
                        CellEditorHost editor = this.table.getSsMainControl().getCellEditor();
                        ((InCellEditor) editor).autoCorrect(offset);
                        textView.setNeedAutoCorrect(false);
                    }
                    ShortcutHandler.handleKeyEvent(e, table);
                    table.layoutEditor();
                    return true;
                }
                case KeyEvent.KEYCODE_F8:
                case KeyEvent.KEYCODE_F9:
                    // Handled by ShortcutHandler, after which the editor layout is redone.
                    ShortcutHandler.handleKeyEvent(e, table);
                    table.layoutEditor();
                    return true;
                case KeyEvent.KEYCODE_INSERT: {
                    // An empty insert-type string turns overwrite mode on for the cell editor; any
                    // non-empty string turns it off.
                    boolean isReplace = this.table.getSsMainControl().getInsertType().length() == 0;
                    ((InCellEditor) this.table.getCellEditor()).setOverwrite(isReplace);
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Left and Right move the caret even while the function list is shown, unlike
                    // Up, Down, Home and End below.
                    super.processKeyBinding(e, source);
                    this.syncFormulaBar(textView, textView.getText(), false);
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_MOVE_HOME:
                case KeyEvent.KEYCODE_MOVE_END:
                    // 函数列表显示时由列表处理按键
                    if (MainApp.getInstance().getMainControl().formulaBar.isFunctionNamesShowing()) {
                        MainApp.getInstance().getMainControl().formulaBar.processFuncListKey(e);
                    } else {
                        super.processKeyBinding(e, source);
                        this.syncFormulaBar(textView, textView.getText(), false);
                    }
                    return true;
                case KeyEvent.KEYCODE_PAGE_UP:
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    // Page keys go to the visible function list. Otherwise they fall into the
                    // default branch and are processed like any other key.
                    if (MainApp.getInstance().getMainControl().formulaBar.isFunctionNamesShowing()) {
                        MainApp.getInstance().getMainControl().formulaBar.processFuncListKey(e);
                        return true;
                    }
                    // fall through
                default:
                    // Completion is tried here only when SheetOptions.isShowPageBreaks is true
                    // (tryAutoComplete checks the same flag) and the key code is not 8. The rest
                    // repeats the Shift default branch.
                    super.processKeyBinding(e, source);
                    boolean isDown = SheetOptions.isShowPageBreaks() && e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() != 8;
                    if (isDown) {
                        isHandled = tryAutoComplete((Integer) e.getSource(), textView);
                    }
                    if (e.getAction() == KeyEvent.ACTION_DOWN) {
                        if (!isHandled) {

                            // 当前插入点前一个字符为公式运算符时对其进行转化
                            int pos = (int) textView.getCaret().getDotOffset();
                            String str = textView.getText();

                            if ((pos >= 1 && pos < str.length()) && isFormulaOperator(str.charAt(pos - 1))) {
                                textView.setNeedAutoCorrect(true);
                                CellEditorHost editor = this.table.getSsMainControl().getCellEditor();
                                ((InCellEditor) editor).autoCorrect(pos);
                                textView.setNeedAutoCorrect(false);
                            }

                            // 编辑状态下同步编辑栏
                            this.syncFormulaBar(textView, textView.getText(), true);

                            if (this.table.getSsMainControl().isFormulaSelect() && MainApp.getInstance().getMainControl().formulaBar != null) {
                                MainApp.getInstance().getMainControl().formulaBar.disPlayFormulaBorder();
                            }
                        }
                    }
                    // After every default key, the bar's select-range string is reset to null.
                    MainApp.getInstance().getMainControl().formulaBar.setSelectRangeStr(null);
                    return true;
            }
        }

        // Reached only by keys that broke out of a switch; the result says whether ShortcutHandler
        // handled them.
        return ShortcutHandler.handleKeyEvent(e, table);
    }

    /**
     * 尝试进行文本自动完成。
     */
    public boolean tryAutoComplete(Object source, SimpleTextView cedit) {
        // The whole completion feature depends on SheetOptions.isShowPageBreaks.
        if (!SheetOptions.isShowPageBreaks()) {
            return false;
        }
        // The field can be null when this is called without a preceding processKeyBinding, for
        // example after dispose.
        if (this.table == null) {
            this.table = MainApp.getInstance().getActiveTable();
        }

        if (this.table == null) {
            return false;
        }

        CellEditorHost editor = this.table.getSsMainControl().getCellEditor();
        // offset is the editor's start offset, used at the end to place the selection of the
        // completed tail. It stays 0 if the editor is not an InCellEditor.
        long offset = 0;
        if (editor != null && editor instanceof InCellEditor) {
            offset = ((InCellEditor) editor).getStartOffset();
        }
        String text = cedit.getText();

        if (text == null || text.length() <= 0) {
            return false;
        }
        int len = text.length();
        int last = len - 1;
        // A trailing "\r", or a trailing "\n" when the text is longer than one character, is
        // removed. If everything left is digits or operators, no completion is tried: "12+3\r"
        // becomes "12+3", the loop reaches k == len, and false is returned. Text without such an
        // ending skips this test.
        if (text.charAt(last) == '\r' || (text.charAt(last) == '\n' && len > 1)) {
            text = text.substring(0, last);
            char[] chars = text.toCharArray();
            --len;
            int k = 0;
            for (; k < len; k++) {
                if (Character.isDigit(chars[k]) || isFormulaOperator(chars[k])) {
                    continue;
                } else {
                    break;
                }
            }
            // 只含数字和运算符时不进行自动完成
            if (k == len) {
                return false;
            }
        }

        Worksheet sheet = this.table.getActiveSheet();
        int row = this.table.getActiveRow();
        int col = this.table.getActiveColumn();

        BasicRange range, mr = null;
        Vector<BasicRange> list = sheet.getMergeVector();
        Object value;
        DCellAttr attr;
        int size = list == null ? 0 : list.size();
        // hasMatch records that a candidate was found and s holds the completed text; an empty s
        // at the end means no completion.
        boolean hasMatch = false;
        String s = "";
        boolean isMerged;
        int j = row, n, i;

        Object v2, v3;
        int cRow, neighborRow, neighborCol;

        // 向上查找匹配的单元格
        while (j >= 1 && Math.abs(j - row) < 0x64) {
            i = j - 1;
            attr = sheet.getAttribute(i, col);
            isMerged = false;
            if (attr != null && attr.isMerge && size != 0) {
                for (n = 0; n < size; n++) {
                    mr = list.get(n);
                    if (mr.contains(i, col)) {
                        isMerged = true;
                        break;
                    }
                }
            }
            if (isMerged) {
                // j moves to the merge's first row. The ++j below offsets the --j at the end of
                // the loop, so the next row checked is the one just above the merge: for a merge
                // of rows 3..5 reached at row 5, row 2 comes next.
                j = mr.getStartRow();
                if (mr.getStartColumn() > col || col > mr.getEndColumn()) {
                    --j;
                    continue;
                }
                attr = sheet.getAttribute(j, mr.getStartColumn());
                if (attr != null && attr.isApostrophe) {
                    value = null;
                } else {
                    value = this.table.getCellValue(j, mr.getStartColumn());
                }
                ++j;
            } else if (attr != null && attr.isApostrophe) {
                value = null;
            } else {
                value = this.table.getCellValue(i, col);
            }

            // Merges that start left of the active column offer no value. Formula cells are
            // compared by their computed value, and rich text is flattened to a string without its
            // trailing "\r". Non-string values cannot match.
            if (!isMerged || (isMerged && mr.getStartColumn() == col)) {
                if (value instanceof SheetFormula) {
                    value = ((SheetFormula) value).getValue();
                }
                if (value instanceof String || value instanceof ComposeElement) {
                    if (value instanceof ComposeElement) {
                        value = ((ComposeElement) value).getText();
                        cRow = ((String) value).length() - 1;
                        if (((String) value).endsWith("\r")) {
                            value = ((String) value).substring(0, cRow);
                        }
                    }
                    // The prefix test ignores case. A second match must equal the first
                    // completion, ignoring case ("apple" and "Apple" agree); otherwise, as with
                    // "apple" and "apricot", s is emptied and the scan stops. The downward scan
                    // then compares any further match with the empty s and clears it again, so no
                    // completion is offered.
                    if (((String) value).toLowerCase().startsWith(text.toLowerCase())) {
                        if (hasMatch) {

                            if (s.length() >= 1) {
                                cRow = s.length();
                            } else
                                cRow = 0;

                            if (!((String) value).equalsIgnoreCase(s.substring(0, cRow))) {
                                s = "";
                                break;
                            }

                        }
                        // 防止当前单元格值为空格而引发的自动补余
                        if (text.trim().length() == 0) {
                            s = "";
                            break;
                        }
                        hasMatch = true;
                        // The typed characters keep their case and the rest comes from the cell:
                        // "ap" plus "Apple" gives "apple".
                        s = text + ((String) value).substring(text.length());
                    }
                }
            }
            // For columns 0..0x3FFF, the cells to the right and left on the checked row are also
            // read, with merged neighbours read from their top-left cell. The edge columns skip
            // the missing side. The scan stops at a row where the cell and both neighbours are
            // empty. Outside that column range it stops at the first empty cell.
            if (col >= 0 && col <= 0x3FFF) {
                v2 = null;
                v3 = null;
                if (col != 0x3FFF) {
                    neighborRow = j - 1;
                    neighborCol = col + 1;
                    attr = sheet.getAttribute(neighborRow, neighborCol);
                    if (attr != null && attr.isMerge) {
                        range = this.table.getMergeCell(neighborRow, neighborCol);
                    } else {
                        range = null;
                    }
                    if (range != null) {
                        v2 = this.table.getCellValue(range.getStartRow(), range.getStartColumn());
                    } else
                        v2 = this.table.getCellValue(neighborRow, neighborCol);

                }
                if (col != 0) {
                    neighborRow = j - 1;
                    neighborCol = col - 1;
                    attr = sheet.getAttribute(neighborRow, neighborCol);
                    if (attr != null && attr.isMerge) {
                        range = this.table.getMergeCell(neighborRow, neighborCol);
                    } else {
                        range = null;
                    }
                    if (range != null) {
                        v3 = this.table.getCellValue(range.getStartRow(), range.getStartColumn());
                    } else
                        v3 = this.table.getCellValue(neighborRow, neighborCol);
                }
                if (value == null && v2 == null && v3 == null) {
                    break;
                }
            } else if (value == null) {
                break;
            }
            --j;
        }
        // 向下查找匹配的单元格
        col = this.table.getActiveColumn();
        j = row;
        while (j < 0xFFFF && Math.abs(j - row) < 0x64) {
            i = j + 1;
            attr = sheet.getAttribute(i, col);
            isMerged = false;
            if (attr != null && attr.isMerge && size != 0) {
                for (n = 0; n < size; n++) {
                    mr = list.get(n);
                    if (mr.contains(i, col)) {
                        isMerged = true;
                        break;
                    }
                }
            }
            if (isMerged) {
                j = mr.getEndRow();
                if (mr.getStartColumn() > col || col > mr.getEndColumn()) {
                    ++j;
                    continue;
                }
                attr = sheet.getAttribute(mr.getStartRow(), mr.getStartColumn());
                if (attr != null && attr.isApostrophe) {
                    value = null;
                } else {
                    value = this.table.getCellValue(mr.getStartRow(), mr.getStartColumn());
                }
                --j;
            } else {
                value = attr != null && attr.isApostrophe ? null : this.table.getCellValue(i, col);
            }

            if ((!isMerged)
                    || (isMerged && mr.getStartColumn() == col)) {

                if (value instanceof SheetFormula) {
                    value = ((SheetFormula) value).getValue();
                }
                if (value instanceof String || value instanceof ComposeElement) {
                    if (value instanceof ComposeElement) {
                        value = ((ComposeElement) value).getText();
                        cRow = ((String) value).length() - 1;
                        if (((String) value).endsWith("\r")) {
                            value = ((String) value).substring(0, cRow);
                        }
                    }

                    if (((String) value).toLowerCase().startsWith(text.toLowerCase())) {
                        // Same ambiguity rule as above, written inline: s.substring(0, s.length())
                        // is the whole of s.
                        if (hasMatch && (!((String) value).equalsIgnoreCase(s.substring(0, s.length() >= 1 ? s.length() : 0)))) {
                            s = "";
                            break;
                        }
                        // 防止当前单元格值为空格而引发的自动补余
                        if (text.trim().length() == 0) {
                            s = "";
                            break;
                        }
                        hasMatch = true;
                        s = text + ((String) value).substring(text.length());
                    }
                }
            }

            if (col >= 0 && col <= 0x3FFF) {
                v2 = null;
                v3 = null;
                if (col != 0x3FFF) {
                    neighborRow = j + 1;
                    neighborCol = col + 1;
                    attr = sheet.getAttribute(neighborRow, neighborCol);
                    if (attr != null && attr.isMerge) {
                        range = this.table.getMergeCell(neighborRow, neighborCol);
                    } else {
                        range = null;
                    }
                    if (range != null) {
                        v2 = this.table.getCellValue(range.getStartRow(), range.getStartColumn());
                    } else
                        v2 = this.table.getCellValue(neighborRow, neighborCol);
                }
                if (col != 0) {
                    neighborRow = j + 1;
                    neighborCol = col - 1;
                    attr = sheet.getAttribute(neighborRow, neighborCol);
                    if (attr != null && attr.isMerge) {
                        range = this.table.getMergeCell(neighborRow, neighborCol);
                    } else {
                        range = null;
                    }
                    if (range != null) {
                        v3 = this.table.getCellValue(range.getStartRow(), range.getStartColumn());
                    } else
                        v3 = this.table.getCellValue(neighborRow, neighborCol);
                }
                if (value == null && v2 == null && v3 == null) {
                    break;
                }
            } else if (value == null) {
                break;
            }
            ++j;
        }

        // 获取补余
        if (!s.equalsIgnoreCase("")) {
            long editsta = cedit.getCaret().getDotOffset();
            // 清空内容
            cedit.getActionManager().editClearContent(cedit);
            // 去回车
            if (s.endsWith("\r")) {
                s = s.substring(0, s.length() - 1);
            }
            // 修改
            long startOffset = ((InCellEditor) editor).getStartOffset();
            try {
                // endOffset uses the text length after clearing, plus the start offset, minus one.
                long endOffset = cedit.getText().length() + startOffset - 1L;

                AttributeSet2 attrSet = cedit.getInputAttributes();
                //Disable listener
                cedit.stopViewEvent();
                cedit.initActiveCompoundEdit();

                // 修改
                cedit.replaceSelection(s, startOffset, endOffset, attrSet);
                cedit.fireUndoableEditUpdate(MenuLabels.typing2);
                if (s.endsWith("\r")) {
                    s = s.substring(0, s.length() - 1);
                }

                // The bar text is set directly unless a formula is being edited or the key came
                // from the bar's own formula view. Any exception in this block is logged under a
                // fixed code.
                if (!this.table.getSsMainControl().isFormulaEdit() && source != MainApp.getInstance().getMainControl().formulaBar.getFormula()) {
                    MainApp.getInstance().getMainControl().formulaBar.setFormula(s);
                }
                cedit.startViewEvent();
            } catch (Exception e) {
                ErrorLogger.logException("SS036030", e);
            }
            // When the completion is no longer than the typed text, the saved caret is restored.
            // Otherwise the added tail is selected: start offset 0, "ap" completed to "apple"
            // selects 2..5, so the next keystroke replaces it.
            if (text.length() == s.length()) {
                cedit.getCaret().moveCaret(editsta);
            } else {
                cedit.select(offset + text.length(), offset + s.length());
            }

            // The method returns without touching the bar selection when the editing column has
            // width and either the key came from the bar or the editing row has height. Otherwise
            // the editor's caret or selection is copied into the bar.
            if (source == MainApp.getInstance().getMainControl().formulaBar.getFormula()
                    || this.table.getRowHeight(this.table.getEditingRow()) > 0) {
                if (this.table.getColumnWidth(this.table.getEditingColumn()) > 0) {
                    return true;
                }
            }
            int start = (int) cedit.getSelectionStart();
            int end = (int) cedit.getSelectionEnd();

            if (start == end) {
                SelectionHandler caretAdapter = MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret();
                if (caretAdapter != null) {
                    caretAdapter.moveCaret(start);
                }
            } else {
                MainApp.getInstance().getMainControl().formulaBar.formulaSelect(start, end);
            }
            return true;
        }
        // Reached when no single completion was found.
        return false;

    }
}
