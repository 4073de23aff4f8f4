/*
 * Serves as the text editor that sits inside a spreadsheet table cell and routes hardware key
 * presses either to its own handling or to the inherited text view. Enter, arrow, backspace,
 * forward-delete and Tab act on the active table or on the caret and selection. Ctrl combinations
 * raise font, clipboard, search, save, undo and print actions through the application singletons.
 * A shift latch is set in onKeyDown and cleared only in onKeyUp, so arrow handling depends on that
 * pairing. setBounds and ssRequestCaretVisible look up the parent table view to clip the editor
 * below the column header and to make the caret focusable.
 */
package emo.ss.plugins.editor.control;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.ViewParent;

import app.editor2.SelectionHandler;
import doc.model.api.Document2;

import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.simpletext.control.KeyActionHandler;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordLayout;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.ctrl.SheetView;
import emo.ss.ctrl.navigation.CellNavigator;
import emo.ss.ctrl.navigation.ShortcutHandler;
import emo.wp.control.CommentEditor;
import emo.wp.control.KeyModifiers;
import emo.wp.control.SelectionOps;

public class SheetEditorControl extends SimpleTextView {

    public SheetEditorControl(Context context, Document2 doc, int length) {
        super(context, doc, length);
    }

    /**
     * Creates the sheet-specific UI on the first call and keeps it in the inherited wordUI field,
     * so later calls return that same instance.
     */
    @Override
    public WordLayout getUI() {
        if (wordUI == null) {
            wordUI = new SheetEditorUI();
        }
        return wordUI;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // When SystemConfig.PHONE is set and the application type is 0, gaining focus immediately
        // passes focus on to the static formula field of FormulaBar.
        if (SystemConfig.PHONE && gainFocus && MainApp.getInstance().getAppType() == 0) {
            FormulaBar.formula.requestFocus();
        }
    }


    /**
     * Keys consumed here return true, while shifted arrows, forward delete and anything not
     * handled reach the superclass call at the end.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With Ctrl held and mIsDone set, the key goes straight to the superclass and none of the
        // cell shortcuts below run.
        if (KeyModifiers.isCtrlDown(event) && mIsDone) {
            return super.onKeyDown(keyCode, event);
        }
        // The latch is only set here and stays true until onKeyUp sees a left or right shift key
        // released.
        if (KeyModifiers.isShiftDown(event)) {
            isShiftDown = true;
        }

        SheetView table = MainApp.getInstance().getActiveTable();
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // While the table is editing, Enter inserts a line break into its cell editor.
                // Otherwise the enter flag is raised only for the shortcut dispatch, so the table
                // can tell the key came from Enter, and is cleared again afterwards.
                if (table.isEditing()) {
                    SelectionOps.insertText("\n", table.getCellEditor().getCellEditor(), true, true);
                } else {
                    table.setEnterKeyEvent(true);
                    ShortcutHandler.dispatchKey(table, keyCode);
                    table.setEnterKeyEvent(false);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Without the latch the caret just moves and the key is consumed.
                if (!isShiftDown) {
                    emo.wp.control.EditDispatcher.moveCaretByKey(this, keyCode);
                    return true;
                } else {
                    // Ctrl+Shift+Right or Left extends the selection to the end or the start, and
                    // Ctrl+Shift+Up or Down does nothing here. After any shifted arrow, the break
                    // passes the event on to the superclass as well.
                    if (KeyModifiers.isCtrlDown(event) && KeyModifiers.isShiftDown(event)) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            KeyActionHandler.gotoHomeEndKey(this, KeyEvent.KEYCODE_MOVE_END, true);
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            KeyActionHandler.gotoHomeEndKey(this, KeyEvent.KEYCODE_MOVE_HOME, true);
                        }
                    } else {
                        emo.wp.control.EditDispatcher.extendSelection(this, keyCode);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DEL:
                // Backspace deletes the selection and refreshes the table only when isDeleteChar
                // allows it, but the key is consumed either way.
                if (isDeleteChar()) {
                    SelectionOps.deleteSelection(this);
                    table.requestRefresh();
                }
                return true;
            case KeyEvent.KEYCODE_TAB:
                // Tab is handed to the table navigator and never reaches the superclass.
                CellNavigator.handleTab(table, keyCode);
                return true;
            case KeyEvent.KEYCODE_FORWARD_DEL:
            default:
                // Forward delete shares the default branch; when isDeleteChar refuses, it drops
                // through the Ctrl check to the superclass.
                if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL && isDeleteChar()) {
                    // Focus and anchor are ordered into min and max, then both ends pass through
                    // TextControl.adjustOffset before they are compared.
                    long caret = this.getCaret().getFocusOffset();
                    long an = this.getCaret().getAnchorOffset();
                    long min = Math.min(caret, an);
                    long max = Math.max(caret, an);
                    long cb = TextControl.adjustOffset(this, min, min);
                    long ce = TextControl.adjustOffset(this, cb, max);


                    // Equal adjusted ends mean an empty selection, so one character after the
                    // caret is removed by replacing caret1 to caret1 + 1 with empty text; with the
                    // caret at 5, that is offsets 5 to 6.
                    if (cb == ce) {
                        if (isDeleteChar()) {
                            long caret1 = this.getCaret().getFocusOffset();
                            CommentEditor.replaceText("", this, true, true, caret1, caret1 + 1);
                        }
                    } else {
                        SelectionOps.deleteSelection(this);
                        table.requestRefresh();
                    }
                    // Forward delete still breaks out to the superclass call at the end.
                    break;
                }
                // Each Ctrl shortcut below first reports its type to TrackerReport, then acts and
                // returns true; Ctrl keys not listed fall through to the superclass.
                if (KeyModifiers.isCtrlDown(event)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_A:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.ALL_SELECT.getType());
                            this.getActionManager().editSelectAll(this);
                            return true;
                        case KeyEvent.KEYCODE_I:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.BIAS.getType());
                            // current font attribute values
                            Object[] obj = (Object[]) YozoApplication.getInstance().getActionValue(55);
                            // With no attribute array nothing changes, yet the key is still
                            // consumed; otherwise the boolean at index 4 is inverted, sent as
                            // action 57, and followed by action 462.
                            if (obj != null) {
                                boolean ita = (Boolean) obj[4];
                                MainApp.getInstance().actionEvent(57, !ita);

                                YozoApplication.getInstance().performActionFromApplication(
                                        462, null);
                            }
                            return true;
                        case KeyEvent.KEYCODE_C:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.COPE.getType());
                            this.getActionManager().editCopy(this);
                            // After copying, action 746 is raised with the copied-text resource
                            // string.
                            YozoApplication.getInstance().performActionFromApplication(746,
                            MainApp.getResourceString(R.string.yozo_txt_text_copied));
                            return true;
                        case KeyEvent.KEYCODE_V:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.PASTE.getType());
                            this.getActionManager().editPaste(this, 0);
                            return true;
                        case KeyEvent.KEYCODE_LEFT_BRACKET:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.REDUCE.getType());
                            Object[] obj2 = (Object[]) YozoApplication.getInstance().getActionValue(55);
                            int fontSize = 0;
                            // The current size comes from index 0 of the attribute array and is
                            // lowered by one only while above 5, so 12 becomes 11 and 5 stays 5.
                            if (obj2 != null) {
                                fontSize = (Integer) obj2[0];
                            }
                            if (fontSize > 5) {
                                MainApp.getInstance().actionEvent(128, (float) fontSize - 1);
                            }
                            return true;
                        case KeyEvent.KEYCODE_RIGHT_BRACKET:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.ADD.getType());
                            obj2 = (Object[]) YozoApplication.getInstance().getActionValue(55);
                            fontSize = 0;
                            if (obj2 != null) {
                                fontSize = (Integer) obj2[0];
                            }
                            // Raising stops at 72: 71 becomes 72 and 72 is left unchanged.
                            if (fontSize < 72) {
                                MainApp.getInstance().actionEvent(128, (float) fontSize + 1);
                            }
                            return true;
                        case KeyEvent.KEYCODE_F:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.SEARCH.getType());
                            YozoApplication.getInstance().performActionFromApplication(759,
                                    false);
                            return true;
                        case KeyEvent.KEYCODE_H:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.REPLACE.getType());
                            YozoApplication.getInstance().performActionFromApplication(767, false);
                            return true;
                        case KeyEvent.KEYCODE_U:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.UNDERLINE.getType());
                            obj = (Object[]) YozoApplication.getInstance().getActionValue(55);
                            if (obj != null) {
                                // Same toggle pattern as Ctrl+I, using index 5 and action 60.
                                boolean ita = (Boolean) obj[5];
                                MainApp.getInstance().actionEvent(60, !ita);

                                YozoApplication.getInstance().performActionFromApplication(
                                        462, null);
                            }
                            return true;
                        case KeyEvent.KEYCODE_S:
                            // Ctrl+Shift+S raises action 3 and plain Ctrl+S raises action 157;
                            // both are reported with the save-document type.
                            if (KeyModifiers.isShiftDown(event)) {
                                TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.SAVE_DOCUMENT.getType());
                                YozoApplication.getInstance().performActionFromApplication(
                                        3, false);
                            } else {
                                TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.SAVE_DOCUMENT.getType());
                                YozoApplication.getInstance().performActionFromApplication(157, false);
                            }
                            return true;
                        case KeyEvent.KEYCODE_W:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.CLOSE_DOCUMENT.getType());
                            YozoApplication.getInstance().performActionFromApplication(292, null);
                            return true;
                        case KeyEvent.KEYCODE_B:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.WIDER.getType());
                            obj = (Object[]) YozoApplication.getInstance().getActionValue(55);
                            if (obj != null) {
                                // Same toggle pattern, using index 3 and action 56.
                                boolean ita = (Boolean) obj[3];
                                MainApp.getInstance().actionEvent(56, !ita);

                                YozoApplication.getInstance().performActionFromApplication(
                                        462, null);
                            }
                            return true;
                        case KeyEvent.KEYCODE_X:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.CUT.getType());
                            this.getActionManager().editCut(this);
                            return true;
                        case KeyEvent.KEYCODE_Y:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.REDO.getType());
                            MainApp.getInstance().actionEvent(38, null);
                            return true;
                        case KeyEvent.KEYCODE_Z:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.UNDO.getType());
                            MainApp.getInstance().actionEvent(37, null);
                            return true;
                        case KeyEvent.KEYCODE_P:
                            TrackerReport.reportShortcut(ReportMiniPadEventId.ShortCutParam.ShortcutType.PRINT_PREVIEW.getType());
                            YozoApplication.getInstance().performActionFromApplication(768, null);
                            return true;
                    }
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing either shift key is the only place the latch is cleared; the event still goes
        // to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            isShiftDown = false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns the direct parent only when it is a SheetView and null otherwise, so both callers
     * check before using it.
     */
    private SheetView getTableParent() {
        ViewParent parent = getParent();
        if (parent instanceof SheetView) {
            return (SheetView) parent;
        }
        return null;
    }

    @Override
    public void setBounds(int px, int py, int pcx, int pcy) {
        // The word size takes the requested width and height before any clipping, so only the
        // laid-out rectangle is trimmed; without a table parent the requested bounds are used
        // unchanged.
        setWordSize(pcx, pcy);
        SheetView table = getTableParent();
        if (table != null) {

            // Example: header 40, table height 500, py 20 and pcy 60 give newY 40 and
            // visibleHeight min(80, 500) - 40 = 40, so the editor spans 40 to 80.
            int top = table.getColumnHeaderHeight();
            int bottom = table.getHeight();
            int newY = Math.max(top, py);
            // keep the editor below the column header and inside the table
            int visibleHeight = Math.min(py + pcy, bottom) - newY;
            // When nothing is visible, as with py 0 and pcy 30 under a 40 header giving -10, the
            // original height is kept and the editor is only moved down to the header.
            if (visibleHeight > 0) {
                pcy = visibleHeight;
            }
            py = newY;

        }
        layout(px, py, px + pcx, py + pcy);
    }

    @Override
    public void ssRequestCaretVisible() {
        SheetView editorView = getTableParent();
        // The caret is made focusable only while the parent table is editing and the caret is
        // already visible; otherwise nothing happens.
        if (editorView != null && editorView.isEditing()) {
            SelectionHandler selection = getCaret();
            if (selection.isVisible()) {
                selection.setFocusable(true);
            }
        }
    }
}
