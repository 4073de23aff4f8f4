/*
 * Connects the platform input method to the editor views: text the keyboard commits, composes or
 * deletes is written straight into a SimpleTextView or a spreadsheet cell editor, while a
 * SpannableStringBuilder serves as the Editable that the BaseInputConnection superclass reads and
 * edits. An EditableWatcher span on that buffer forwards its text and span callbacks to
 * handleTextChanged and handleSpanEvent, which record changed ranges in a BatchState between
 * beginBatchEdit and endBatchEdit. When the outermost endBatchEdit sees a change and the IME asked
 * for monitoring, an ExtractedText update goes to the InputMethodManager. composingStart and
 * composingLength remember where the current composition sits in the editor, so that the next
 * composing, committing or deleting call removes it first. Pen-stylus private commands turn screen
 * rectangles into document offsets, then delete that range or place the caret there.
 */
package emo.simpletext.control;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.NoCopySpan;
import android.text.ParcelableSpan;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.MetaKeyKeyListener;
import android.text.style.ParagraphStyle;
import android.text.style.UpdateAppearance;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.java.awt.Point;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import app.sheet.keys.InCellEditor;
import app.editor2.EditorActions;
import emo.chart.control.ChartCommage;
import emo.interfaces.ss.CellEditorHost;
import emo.main.MainApp;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.ss.beans.formulabar.FTextArea;
import emo.ss.ctrl.SheetView;
import emo.ss.ctrl.navigation.ShortcutHandler;
import emo.ss.plugins.editor.control.SheetEditorControl;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TextInputConnection extends BaseInputConnection {
    /**
     * Single NoCopySpan instance shared by every connection; afterTextChanged removes it from the
     * buffer whenever the meta state it queries is non-zero.
     */
    private static final Object NO_COPY_MARKER;
    /**
     * Priority packed into the upper bits of the watcher span's flags in initEditable: 100 shifted
     * left by 16 is 6553600, and OR-ing in SPAN_INCLUSIVE_INCLUSIVE (18) gives 6553618.
     */
    private static int spanPriority;
    /**
     * Change record for the current batch edit, made by createBatchState; its batchDepth counts
     * nested beginBatchEdit calls, and the other fields decide whether endBatchEdit sends an
     * update.
     */
    private BatchState batchState;
    /**
     * Editable handed to the platform. The document itself lives in the editor views, so this
     * buffer carries only the selection spans, the watcher span and whatever the base class writes
     * into it. It is null after detach.
     */
    private SpannableStringBuilder editableText;
    /**
     * Uptime in milliseconds of the last caret move or focus gain; scheduleCaretBlink posts the
     * next tick 500 ms after this value.
     */
    private long lastCaretTime;
    /**
     * Created on first use in scheduleCaretBlink and kept for reuse, so that each reschedule can
     * cancel the tick already queued.
     */
    private BlinkHandler blinkHandler;
    /**
     * The watcher attached to editableText; it is kept between initEditable calls so the same
     * instance is reattached each time.
     */
    private EditableWatcher spanWatcher;
    /**
     * Last text passed to setComposingText; commitText, finishComposing and reset set it back to
     * null.
     */
    private CharSequence composingText;
    /**
     * Editor offset where the current composition was inserted, or -1 when none is tracked;
     * together with composingLength it forms the range deleted before the next composition or
     * commit.
     */
    private long composingStart;
    /**
     * Length in characters of the tracked composition; a value of 0 or -1 means there is nothing
     * in the editor to delete.
     */
    private long composingLength;
    /**
     * Set by the delete paths when they actually removed text; sendKeyEvent clears it before each
     * key and reads it afterwards to pick the argument for setDeleteChar.
     */
    private boolean deleted;
    /**
     * Listeners called by the notify methods; while the list is null each notify method does
     * nothing.
     */
    private ArrayList<TextWatcher> textWatchers = null;
    private boolean blinkEnabled = true;
    private TextView.BufferType bufferType = TextView.BufferType.NORMAL;
    /**
     * Editor that receives the input. It is null for a sheet-view connection until commitText
     * picks up an in-cell editor, and detach clears it.
     */
    private SimpleTextView textView;
    /**
     * Set only by the View constructor; commitText falls back to it when no editor view is
     * attached.
     */
    private SheetView sheetView;

    /**
     * Sheet-view form: v is cast to SheetView, so any other View type makes the constructor throw
     * ClassCastException.
     */
    public TextInputConnection(View v, boolean fullEditor) {
        super(v, fullEditor);
        this.textView = null;
        this.sheetView = (SheetView) v;
        initEditable();
    }

    /**
     * Editor form: the connection writes straight into v, and the sheet view stays null.
     */
    public TextInputConnection(SimpleTextView v, boolean fullEditor) {
        super(v, fullEditor);
        this.textView = v;
        initEditable();
    }

    /**
     * Stores the request whose token flushExtractedText uses to push updates later; without a
     * batch state the request is dropped.
     */
    private void setPendingRequest(ExtractedTextRequest cmd) {
        BatchState state = this.batchState;
        if (state != null) {
            state.request = cmd;
        }
    }

    static {
        Object oVar = new NoCopySpan.Concrete();
        NO_COPY_MARKER = oVar;
        spanPriority = 100;
    }

    /**
     * Attached as one span over the whole buffer with inclusive flags, so it still covers text
     * inserted at either end and receives both text and span callbacks, which it forwards to the
     * outer connection.
     */
    private class EditableWatcher implements TextWatcher, SpanWatcher {

        @Override
        public void beforeTextChanged(CharSequence buffer, int from, int length, int newLength) {
            buffer.toString();
            TextInputConnection.this.notifyBeforeTextChanged(buffer, from, length, newLength);
        }

        @Override
        public void onTextChanged(CharSequence buffer, int from, int delta_old_length, int delta_new_length) {
            TextInputConnection.this.handleTextChanged(buffer, from, delta_old_length, delta_new_length);
        }

        @Override
        public void afterTextChanged(Editable buffer) {
            TextInputConnection.this.notifyAfterTextChanged(buffer);
            // Once the listeners have run, the no-copy marker is removed if the meta state given
            // here is set.
            if (MetaKeyKeyListener.getMetaState(buffer, 65536) != 0) {
                buffer.removeSpan(TextInputConnection.NO_COPY_MARKER);
            }
        }

        /**
         * handleSpanEvent takes old start, new start, old end and new end in that order, so an
         * added span passes -1 for both old values.
         */
        @Override
        public void onSpanAdded(Spannable buffer, Object span, int start, int end) {
            TextInputConnection.this.handleSpanEvent(buffer, span, -1, start, -1, end);
        }

        /**
         * A removed span passes -1 for both new values; its old range still widens the batch range
         * in handleSpanEvent.
         */
        @Override
        public void onSpanRemoved(Spannable buffer, Object span, int start, int end) {
            TextInputConnection.this.handleSpanEvent(buffer, span, start, -1, end, -1);
        }

        @Override
        public void onSpanChanged(Spannable buffer, Object span, int oldStart, int oldEnd, int newStart, int newEnd) {
            TextInputConnection.this.handleSpanEvent(buffer, span, oldStart, newStart, oldEnd, newEnd);
        }
    }

    /**
     * Reports success without clearing anything, so the meta state tracked in the buffer is left
     * as it is.
     */
    @Override
    public boolean clearMetaKeyStates(int states) {
        return true;
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        return super.commitCompletion(text);
    }

    /**
     * Commits IME text into whichever editor is active. Text containing an emoji is dropped and
     * true is returned; a notice is shown unless Utils.isFastClick reports a repeat. With an
     * attached editor, the earlier composition is deleted first and the text is inserted at the
     * selection; in a sheet cell editor a lone newline becomes an Enter key instead. With no
     * attached editor but a sheet view, the active cell starts editing and its text is replaced.
     * Only the editor path calls the base commitText.
     */
    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // Runs before any filtering, so the application is told of every commit, including emoji
        // text that is then dropped.
        notifyInputEvent();
        if (Utils.hasEmoji(text.toString())) {
            if (!Utils.isFastClick()) {
                if (this.textView != null) {
                    YozoApplication.getInstance().performActionFromApplication(746, this.textView.getContext().getString(R.string.yozo_ui_do_not_print_expression));
                } else {
                    SheetView sheetView = this.sheetView;
                    if (sheetView == null) {
                        return true;
                    }
                    YozoApplication.getInstance().performActionFromApplication(746, sheetView.getContext().getString(R.string.yozo_ui_do_not_print_expression));
                }
            }
            return true;
        }
        // While pen writing is active, text arriving through this path marks the pen write as
        // effective.
        if (MainApp.getInstance() != null && MainApp.getInstance().isStartPenWrite()) {
            MainApp.getInstance().setPenWriteEffective(true);
        }
        SheetView sheetView2 = this.sheetView;
        // While the sheet is editing a cell through an InCellEditor, the commit is sent to that
        // cell's editor view; this also leaves textView non-null for later calls such as
        // deleteSurroundingText.
        if (sheetView2 != null && sheetView2.isEditing()) {
            CellEditorHost cellEditorHost = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
            if (cellEditorHost instanceof InCellEditor) {
                this.textView = cellEditorHost.getCellEditor();
            }
        }
        if (this.textView != null && this.textView.getParent() != null) {
            // An FTextArea is not edited directly: the text goes to the active sheet's in-cell
            // editor, and cell editing is started first when the sheet has no editor yet.
            if (this.textView instanceof FTextArea) {
                this.textView.getCaret().getDotOffset();
                SheetView activeSheet = MainApp.getInstance().getActiveTable();
                if (activeSheet != null) {
                    CellEditorHost cellEditor = activeSheet.getCellEditor();
                    if (cellEditor == null) {
                        activeSheet.startEditing(activeSheet.getActiveRow(), activeSheet.getActiveColumn(), false, false, false);
                        cellEditor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
                    }
                    if (cellEditor instanceof InCellEditor) {
                        SimpleTextView p = ((InCellEditor) activeSheet.getCellEditor()).getCellEditor();
                        long areaPos = ((InCellEditor) activeSheet.getCellEditor()).getStartOffset();
                        this.composingText = null;
                        // drop the composing text inserted earlier before committing
                        if (this.composingStart >= 0 && this.composingLength > 0) {
                            p.getInputAttrManager().startEdit();
                            EditorActions editorAction = p.getActionManager();
                            // Only the last two entries carry the range: a composition at offset
                            // 10 with length 3 deletes offsets 10 to 13.
                            long[] lArr = new long[4];
                            lArr[0] = 1;
                            lArr[1] = -1;
                            lArr[2] = this.composingStart;
                            lArr[3] = lArr[2] + this.composingLength;
                            editorAction.delete(p, lArr, false);
                            p.getInputAttrManager().endEdit();
                        }
                        // The composition ends with the commit, so both markers return to -1
                        // whether or not anything was deleted.
                        this.composingStart = -1L;
                        this.composingLength = -1L;
                        // Any non-empty commit, or one with a non-zero cursor position, closes the
                        // copy-paste popup; only an empty commit at position 0 leaves it open.
                        if (newCursorPosition != 0 || text.length() != 0) {
                            CopyPasteDialog.closeCopyPasteInstance();
                        }
                        if (text.length() > 0) {
                            // The text is inserted unless the app type is 0, the editor is a
                            // SheetEditorControl and the text is exactly "\n"; that case sets the
                            // table's Enter flag and dispatches KEYCODE_ENTER (66), as a hardware
                            // Enter would.
                            if (MainApp.getInstance().getAppType() != 0 || !(p instanceof SheetEditorControl) || !String.valueOf(text).equals("\n")) {
                                SelectionOps.insertText(text.toString(), p, true, true);
                            } else {
                                SheetView activeTable = MainApp.getInstance().getActiveTable();
                                activeTable.setEnterKeyEvent(true);
                                ShortcutHandler.dispatchKey(activeTable, 66);
                            }
                        }
                    }
                }
            } else {
                this.composingText = null;
                // drop the composing text inserted earlier before committing
                if (this.composingStart >= 0 && this.composingLength > 0) {
                    this.textView.getInputAttrManager().startEdit();
                    EditorActions editorAction2 = this.textView.getActionManager();
                    SimpleTextView simpleTextView = this.textView;
                    long[] lArr2 = new long[4];
                    lArr2[0] = 1;
                    lArr2[1] = -1;
                    lArr2[2] = this.composingStart;
                    lArr2[3] = lArr2[2] + this.composingLength;
                    editorAction2.delete(simpleTextView, lArr2, false);
                    this.textView.getInputAttrManager().endEdit();
                }
                this.composingStart = -1L;
                this.composingLength = -1L;
                if (newCursorPosition != 0 || text.length() != 0) {
                    CopyPasteDialog.closeCopyPasteInstance();
                }
                if (text.length() > 0) {
                    // Outside app type 0, or for editors that are not SheetEditorControl, the text
                    // is inserted at the selection as it is.
                    if (MainApp.getInstance().getAppType() != 0 || !(this.textView instanceof SheetEditorControl)) {
                        String string = text.toString();
                        SimpleTextView simpleTextView2 = this.textView;
                        SelectionOps.insertText(string, simpleTextView2, true, true);
                    } else if (String.valueOf(text).equals("\n")) {
                        SheetView activeTable2 = MainApp.getInstance().getActiveTable();
                        activeTable2.setEnterKeyEvent(true);
                        ShortcutHandler.dispatchKey(activeTable2, 66);
                    } else {
                        SheetView activeSheet = MainApp.getInstance().getActiveTable();
                        // The caret is made visible again before typing resumes in the cell.
                        if (!this.textView.getCaret().isVisible()) {
                            this.textView.getCaret().setVisible(true);
                        }
                        // After an Enter, the cell's whole text from the editor's start offset is
                        // selected and cleared, so the first typed text replaces the content, and
                        // the flag is dropped. Example: start offset 5 and text length 4 select 5
                        // to 8.
                        if (activeSheet.isEnterKeyEvent()) {
                            String textString = this.textView.getText();
                            long startOffset = ((InCellEditor) activeSheet.getCellEditor()).getStartOffset();
                            long endOffset = (textString.length() - 1) + startOffset;
                            this.textView.select(startOffset, endOffset);
                            this.textView.getActionManager().editClearContent(this.textView);
                            activeSheet.setEnterKeyEvent(false);
                        }
                        String string2 = text.toString();
                        SimpleTextView simpleTextView3 = this.textView;
                        SelectionOps.insertText(string2, simpleTextView3, true, true);
                    }
                }
            }
            // The base class then writes the same text into the mirror buffer, replacing its
            // composing region or selection; sendKeyEvent and the extracted-text paths read that
            // buffer later.
            return super.commitText(text, newCursorPosition);
        }
        // With no attached editor, the sheet view handles the commit itself and nothing is written
        // to the mirror buffer.
        SheetView sheetView3 = this.sheetView;
        if (sheetView3 != null) {
            // A newline moves the sheet as the Enter key does instead of entering text.
            if (TextUtils.equals(text, "\n")) {
                this.sheetView.setEnterKeyEvent(true);
                ShortcutHandler.dispatchKey(this.sheetView, 66);
            } else {
                // Other text opens the active cell for editing, selects the cell's whole text and
                // replaces it. Example: start offset 0 and cell text "abc" select 0 to 2 before
                // the insert.
                this.sheetView.editCellAt(sheetView3.getActiveRow(), this.sheetView.getActiveColumn(), true, false);
                CellEditorHost cellEditorHost2 = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
                if (cellEditorHost2 instanceof InCellEditor) {
                    SimpleTextView p2 = ((InCellEditor) cellEditorHost2).getCellEditor();
                    String cellText = p2.getText();
                    long ls = ((InCellEditor) this.sheetView.getCellEditor()).getStartOffset();
                    long le = (cellText.length() - 1) + ls;
                    p2.select(ls, le);
                    String string3 = text.toString();
                    SelectionOps.insertText(string3, p2, true, true);
                    // The text replaced the cell's, as after Enter on the editor path: the flag is
                    // dropped there too, so the next text does not replace this one.
                    this.sheetView.setEnterKeyEvent(false);
                }
            }
        }
        return true;
    }

    /**
     * Deletes around the caret in the editor rather than in the mirror buffer. It returns false
     * when both lengths are zero or no editor with a parent is attached. If deleting beforeLength
     * characters would reach before the start of the current document area, the editor's own
     * backspace is used. Otherwise, unless the IME is fullscreen with an empty mirror buffer, the
     * selection or the beforeLength characters before the caret are removed. afterLength is passed
     * only to the base class.
     */
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (beforeLength == 0 && afterLength == 0) {
            return false;
        }
        if (this.textView == null || this.textView.getParent() == null) {
            return false;
        }
        if (this.textView instanceof FTextArea) {
            // The in-cell editor's caret is moved to the FTextArea caret's relative position so
            // the delete happens where the user sees it: start offset 20 and dot 3 give 23.
            long da = this.textView.getCaret().getDotOffset();
            SheetView activeSheet = MainApp.getInstance().getActiveTable();
            if (activeSheet != null && activeSheet.getCellEditor() != null && (activeSheet.getCellEditor() instanceof InCellEditor)) {
                SimpleTextView p = ((InCellEditor) activeSheet.getCellEditor()).getCellEditor();
                long areaPos = ((InCellEditor) activeSheet.getCellEditor()).getStartOffset();
                p.getCaret().moveCaret(areaPos + da);
                long selectionStart = p.getSelectionStart();
                long selectionEnd = p.getSelectionEnd();
                long aPos = p.getDocument().getAreaStartOffset(selectionStart);
                // Example: area start 10, caret 11 and beforeLength 2 give 9, which is below 10,
                // so backspace is used instead of a range delete.
                if (selectionStart - beforeLength < aPos) {
                    if (p instanceof EWord) {
                        SelectionOps.backspace((EWord) p);
                        this.deleted = true;
                    } else if (p instanceof SheetEditorControl) {
                        SelectionOps.backspaceInCell(p);
                        this.deleted = true;
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) p.getContext().getSystemService("input_method");
                    // In fullscreen mode with an empty mirror buffer nothing is deleted on this
                    // path, and deleted keeps its previous value.
                    if (!imm.isFullscreenMode() || (imm.isFullscreenMode() && this.editableText.length() > 0)) {
                        // With a collapsed selection, beforeLength characters ending at the caret
                        // go (caret 15 and length 2 give 13 to 15); with a selection, the selected
                        // range goes and beforeLength is ignored.
                        long[] range = selectionStart == selectionEnd ? new long[]{1, -1, selectionStart - beforeLength, selectionStart} : new long[]{1, -1, selectionStart, selectionEnd};
                        if (MainApp.getInstance().getAppType() != 0 || !(p instanceof SheetEditorControl)) {
                            p.getActionManager().delete(p, range, true);
                        } else {
                            SelectionOps.backspaceInCell(p);
                            if (activeSheet != null) {
                                activeSheet.layoutEditor();
                            }
                        }
                        this.deleted = true;
                    }
                }
                // Any surrounding delete ends the tracked composition, so a later commit will not
                // delete an old range.
                this.composingStart = -1L;
                this.composingLength = -1L;
                // The base class edits the mirror buffer only when it has content; otherwise true
                // is returned without touching it.
                if (this.editableText.length() > 0) {
                    return super.deleteSurroundingText(beforeLength, afterLength);
                }
            }
        } else {
            long selectionStart2 = this.textView.getSelectionStart();
            long selectionEnd2 = this.textView.getSelectionEnd();
            int direction = selectionStart2 < selectionEnd2 ? -1 : selectionStart2 == selectionEnd2 ? 0 : 1;
            long aPos2 = this.textView.getDocument().getAreaStartOffset(selectionStart2);
            // Same area-boundary test as the FTextArea branch, applied to the attached editor's
            // own selection start.
            if (selectionStart2 - beforeLength < aPos2) {
                SimpleTextView simpleTextView = this.textView;
                if (simpleTextView instanceof EWord) {
                    SelectionOps.backspace((EWord) simpleTextView);
                    this.deleted = true;
                } else if (simpleTextView instanceof SheetEditorControl) {
                    SelectionOps.backspaceInCell(simpleTextView);
                    this.deleted = true;
                }
            } else {
                InputMethodManager imm2 = (InputMethodManager) this.textView.getContext().getSystemService("input_method");
                if (!imm2.isFullscreenMode() || (imm2.isFullscreenMode() && this.editableText.length() > 0)) {
                    // Component type 7, and app type 0 with a SheetEditorControl, use the cell
                    // backspace; everything else deletes the range before the caret or the
                    // selection.
                    if ((MainApp.getInstance().getAppType() == 0 && (this.textView instanceof SheetEditorControl)) || this.textView.getComponentType() == 7) {
                        SelectionOps.backspaceInCell(this.textView);
                        SheetView activeSheet2 = MainApp.getInstance().getActiveTable();
                        if (activeSheet2 != null) {
                            activeSheet2.layoutEditor();
                        }
                    } else {
                        // Same range rule as the FTextArea branch, run inside a compound edit
                        // started on the view.
                        long[] range2 = selectionStart2 == selectionEnd2 ? new long[]{1, -1, selectionStart2 - beforeLength, selectionStart2} : new long[]{1, -1, selectionStart2, selectionEnd2};
                        this.textView.initActiveCompoundEdit();
                        this.textView.getActionManager().delete(this.textView, range2, true);
                    }
                    this.deleted = true;
                }
            }
            this.composingStart = -1L;
            this.composingLength = -1L;
            if (this.editableText.length() > 0) {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }
        return true;
    }

    /**
     * Drops the editor and the mirror buffer; afterwards getEditable and getTextAfterCursor return
     * null and getExtractedText returns null.
     */
    public void detach() {
        this.textView = null;
        this.editableText = null;
    }

    /**
     * Each call lowers the depth by one, and only the step that reaches exactly zero finishes the
     * batch and flushes any pending update. An extra end call drives the depth negative, and then
     * the next begin only brings it back to zero. It always returns true.
     */
    @Override
    public boolean endBatchEdit() {
        BatchState state = this.batchState;
        if (state != null) {
            int batchDepth = state.batchDepth - 1;
            state.batchDepth = batchDepth;
            if (batchDepth == 0) {
                finishBatch(this.batchState);
            }
        }
        return true;
    }

    @Override
    public boolean finishComposingText() {
        return finishComposing(true);
    }

    /**
     * Returns the mirror buffer rather than the document, so the base class edits only that
     * buffer.
     */
    @Override
    public Editable getEditable() {
        return this.editableText;
    }

    /**
     * Builds a full snapshot of the mirror buffer. With GET_EXTRACTED_TEXT_MONITOR (1) in flags,
     * the request is stored so later batch ends push updates for it. The text set by fillFullText
     * is then replaced with the live buffer object itself. It returns null without an attached
     * editor or without a buffer.
     */
    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        SimpleTextView simpleTextView = this.textView;
        if (simpleTextView != null) {
            ExtractedText et = new ExtractedText();
            if (fillFullText(request, et)) {
                if ((flags & 1) != 0) {
                    setPendingRequest(request);
                }
                et.text = this.editableText;
                return et;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns up to n characters after the selection end of the mirror buffer. Negative selection
     * offsets count as 0, and an end before the start is moved up to the start. Example: buffer
     * length 10, selection end 7 and n 5 give len 3 and the range 7 to 10. GET_TEXT_WITH_STYLES
     * (1) keeps the spans; otherwise a plain string is returned.
     */
    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        CharSequence subText;
        Editable content = getEditable();
        if (content == null) {
            return null;
        }
        int ls = Selection.getSelectionStart(content);
        int le = Selection.getSelectionEnd(content);
        if (ls < 0) {
            ls = 0;
        }
        if (le < 0) {
            le = 0;
        }
        if (ls > le) {
            le = ls;
        }
        int len = n;
        if (le + len > content.length()) {
            len = content.length() - le;
        }
        if ((flags & 1) != 0) {
            subText = content.subSequence(le, le + len);
        } else {
            subText = TextUtils.substring(content, le, le + len);
        }
        return subText;
    }

    /**
     * Fills outText from the mirror buffer. A start of -2 leaves the text unset and refreshes only
     * flags and selection; a negative start sends the whole buffer with partial offsets -1.
     * Otherwise the range is widened over each ParcelableSpan touching it, stored as the partial
     * range in pre-batch coordinates, then shifted by delta and clamped to pick the new text.
     * Example: length 20, range 5 to 8, a span over 3 to 10 and delta 2 store 3 to 10 and send 3
     * to 12.
     */
    private boolean fillExtractedText(ExtractedTextRequest request, int partialStartOffset, int partialEndOffset, int delta, ExtractedText outText) {
        Editable content = this.editableText;
        if (content == null) {
            return false;
        }
        if (partialStartOffset != -2) {
            int N = content.length();
            if (partialStartOffset < 0) {
                outText.partialStartOffset = -1;
                outText.partialEndOffset = -1;
                partialStartOffset = 0;
                partialEndOffset = N;
            } else {
                if (content instanceof Spanned) {
                    Spanned sp = (Spanned) content;
                    ParcelableSpan[] spans = sp.getSpans(partialStartOffset, partialEndOffset, ParcelableSpan.class);
                    int i = spans.length;
                    while (i > 0) {
                        i--;
                        int j = sp.getSpanStart(spans[i]);
                        if (j < partialStartOffset) {
                            partialStartOffset = j;
                        }
                        int j2 = sp.getSpanEnd(spans[i]);
                        if (j2 > partialEndOffset) {
                            partialEndOffset = j2;
                        }
                    }
                }
                outText.partialStartOffset = partialStartOffset;
                outText.partialEndOffset = partialEndOffset;
                // Only the end moves by delta, because text inserted or removed inside the range
                // shifts its end and leaves its start in place.
                partialEndOffset += delta;
                if (partialStartOffset > N) {
                    partialStartOffset = N;
                } else if (partialStartOffset < 0) {
                    partialStartOffset = 0;
                }
                if (partialEndOffset > N) {
                    partialEndOffset = N;
                } else if (partialEndOffset < 0) {
                    partialEndOffset = 0;
                }
            }
            outText.text = (request.flags & 1) != 0 ? content.subSequence(partialStartOffset, partialEndOffset) : TextUtils.substring(content, partialStartOffset, partialEndOffset);
        }
        outText.flags = 0;
        // FLAG_SELECTING (2) is reported while the meta state the code queries is set on the
        // buffer.
        if (MetaKeyKeyListener.getMetaState(this.editableText, 65536) != 0) {
            outText.flags = 0 | 2;
        }
        // The snapshot starts at the buffer start, so the selection offsets read from the buffer's
        // Selection spans apply without adjustment, and they are -1 when no selection span exists.
        outText.startOffset = 0;
        outText.selectionStart = Selection.getSelectionStart(content);
        outText.selectionEnd = Selection.getSelectionEnd(content);
        return true;
    }

    /**
     * Passing -1 as the start asks for the whole buffer; end and delta are overwritten or unused
     * in that case.
     */
    public boolean fillFullText(ExtractedTextRequest request, ExtractedText outText) {
        return fillExtractedText(request, -1, -1, -1, outText);
    }

    /**
     * Batch record per connection. batchDepth counts nesting; changed and selectionPending say
     * whether an update is owed; rangeStart and rangeEnd mark the changed region in pre-batch
     * coordinates, with -1 for none and -2 for a selection-only update; delta is the net length
     * change; request is the stored monitor request, and extracted is reused for each update sent.
     */
    class BatchState {
        int batchDepth;
        boolean changed;
        int delta;
        boolean metaPending;
        int rangeEnd;
        int rangeStart;
        ExtractedTextRequest request;
        final Rect caretRect = new Rect();
        final RectF editorBounds = new RectF();
        final ExtractedText extracted = new ExtractedText();
        boolean selectionPending = false;

        BatchState() {
        }
    }

    /**
     * Runs when the outermost batch ends: a text or selection change calls onEditBegin and then
     * flushes, while a batch with only metaPending set sends nothing.
     */
    private void finishBatch(BatchState state) {
        if (state.changed || state.selectionPending) {
            onEditBegin();
            flushExtractedText();
        } else if (state.metaPending) {
        }
    }

    /**
     * Ends the composition. When the last composing text was non-empty, the copy-paste popup
     * closes and the markers reset, leaving the inserted text in the editor as committed. The base
     * class then clears the composing state of the mirror buffer. Without an editor only the base
     * call runs.
     */
    public boolean finishComposing(boolean finish) {
        if (this.textView == null) {
            return super.finishComposingText();
        }
        if (this.composingText != null && this.composingText.length() > 0) {
            CopyPasteDialog.closeCopyPasteInstance();
            try {
                boolean finalIsTextArea = this.textView instanceof FTextArea;
            } catch (Exception e) {
            }
            this.composingStart = -1L;
            this.composingLength = -1L;
        }
        this.composingText = null;
        return super.finishComposingText();
    }

    /**
     * Handles span changes on the mirror buffer: moves of the selection ends call the selection
     * hooks, restart the caret blink and report the range; appearance spans redraw or mark the
     * batch; meta trackers set pending flags; ParcelableSpan moves widen the range an update must
     * cover. Without an editor it returns at once, and any exception ends the handling silently.
     */
    private void handleSpanEvent(Spanned buffer, Object what, int oldStart, int newStart, int oldEnd, int newEnd) {
        try {
            if (this.textView == null) {
                return;
            }
            boolean notify = false;
            BatchState state = this.batchState;
            int selStart = -1;
            int selEnd = -1;
            // A move of the selection end, the caret side, also restarts the blink timer when the
            // view has focus, so the caret stays solid while it moves.
            if (what == Selection.SELECTION_END) {
                this.textView.isFocused();
                if (oldStart >= 0 || newStart >= 0) {
                    onSelectionChanged(Selection.getSelectionStart(buffer), oldStart, newStart);
                    onCaretMoved();
                    if (this.textView.isFocused()) {
                        this.lastCaretTime = SystemClock.uptimeMillis();
                        scheduleCaretBlink();
                    }
                }
                notify = true;
                selEnd = newStart;
            }
            if (what == Selection.SELECTION_START) {
                this.textView.isFocused();
                if (oldStart >= 0 || newStart >= 0) {
                    onSelectionChanged(Selection.getSelectionEnd(buffer), oldStart, newStart);
                }
                notify = true;
                selStart = newStart;
            }
            // Spans flagged SPAN_INTERMEDIATE (512) are in mid-update, so the range report waits
            // for the final change.
            if (notify && (buffer.getSpanFlags(what) & 512) == 0) {
                // Only one end is known from this event, so the other is read from the buffer: an
                // end moving to 7 with the start at 3 reports 3 to 7.
                int selStartFinal = selStart < 0 ? Selection.getSelectionStart(buffer) : selStart;
                int selEndFinal = selEnd < 0 ? Selection.getSelectionEnd(buffer) : selEnd;
                onSelectionRangeChanged(selStartFinal, selEndFinal);
            }
            // Inside a batch, the redraw is deferred by marking the batch changed; outside one,
            // the view is invalidated at once.
            if (what instanceof UpdateAppearance || what instanceof ParagraphStyle) {
                if (state != null && state.batchDepth != 0) {
                    state.changed = true;
                } else {
                    this.textView.invalidate();
                    onAppearanceChanged();
                }
            }
            // A selecting meta tracker means a selection-only update is owed; a meta change with a
            // live selection is either deferred to the batch end or reported straight away.
            if (MetaKeyKeyListener.isMetaTracker(buffer, what)) {
                if (state != null && MetaKeyKeyListener.isSelectingMetaTracker(buffer, what)) {
                    state.selectionPending = true;
                }
                if (Selection.getSelectionStart(buffer) >= 0) {
                    if (state != null && state.batchDepth != 0) {
                        state.metaPending = true;
                    } else {
                        onMetaChanged();
                    }
                }
            }
            // This applies only while the IME monitors the text. Inside a batch, rangeStart is
            // lowered to the span's smallest old or new offset; while it is still -1, no
            // comparison succeeds, so it stays -1 and the flush sends the whole buffer. Outside a
            // batch, changed is set so the next finished batch sends an update.
            if ((what instanceof ParcelableSpan) && state != null && state.request != null) {
                if (state.batchDepth != 0) {
                    if (oldStart >= 0) {
                        if (state.rangeStart > oldStart) {
                            state.rangeStart = oldStart;
                        }
                        if (state.rangeStart > oldEnd) {
                            state.rangeStart = oldEnd;
                        }
                    }
                    if (newStart >= 0) {
                        if (state.rangeStart > newStart) {
                            state.rangeStart = newStart;
                        }
                        if (state.rangeStart > newEnd) {
                            state.rangeStart = newEnd;
                        }
                    }
                    return;
                }
                state.changed = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * With blinking disabled, a queued tick is cancelled. Otherwise the handler is made on first
     * use and any queued tick is replaced by one at lastCaretTime plus 500 ms, so a move at uptime
     * 10000 schedules 10500.
     */
    private void scheduleCaretBlink() {
        if (!this.blinkEnabled) {
            BlinkHandler handler = this.blinkHandler;
            if (handler != null) {
                handler.removeCallbacks(handler);
            }
            return;
        }
        if (this.blinkHandler == null) {
            this.blinkHandler = new BlinkHandler(this);
        }
        BlinkHandler handler = this.blinkHandler;
        handler.removeCallbacks(handler);
        BlinkHandler handler1 = this.blinkHandler;
        handler1.postAtTime(handler1, this.lastCaretTime + 500L);
    }

    /**
     * Sends the owed update to the IME and clears changed and selectionPending first, so each
     * change is owed only once even when no request or service exists. A selection-only change
     * with no recorded range uses -2, which sends flags and selection without text. It returns
     * true only when an update went out.
     */
    private boolean flushExtractedText() {
        BatchState state = this.batchState;
        if (state != null) {
            boolean changed = state.changed;
            if (changed || state.selectionPending) {
                state.changed = false;
                state.selectionPending = false;
                ExtractedTextRequest request = state.request;
                if (request != null && this.textView != null) {
                    InputMethodManager imm = (InputMethodManager) this.textView.getContext().getSystemService("input_method");
                    if (imm != null) {
                        if (state.rangeStart < 0 && !changed) {
                            state.rangeStart = -2;
                        }
                        if (fillExtractedText(request, state.rangeStart, state.rangeEnd, state.delta, state.extracted)) {
                            imm.updateExtractedText(this.textView, request.token, this.batchState.extracted);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** The view got the focus: the caret blinks again, timed from now. */
    public void onFocusGained() {
        this.lastCaretTime = SystemClock.uptimeMillis();
        scheduleCaretBlink();
    }

    /**
     * Forgets the composition without touching the editor; text already inserted there stays.
     */
    public void reset() {
        this.composingStart = -1L;
        this.composingLength = -1L;
        this.composingText = null;
    }

    /**
     * Ignores the menu id and reports it as handled, so the base class never acts on the mirror
     * buffer.
     */
    @Override
    public boolean performContextMenuAction(int id) {
        return true;
    }

    /**
     * IME_ACTION_DONE (6) or IME_FLAG_NO_ENTER_ACTION (0x40000000) hides the soft keyboard of the
     * attached editor; every action, handled or not, returns true.
     */
    @Override
    public boolean performEditorAction(int editorAction) {
        if (editorAction == 6 || editorAction == 1073741824) {
            SimpleTextView simpleTextView = this.textView;
            if (simpleTextView != null) {
                simpleTextView.hideSoftInput();
            }
            return true;
        }
        return true;
    }

    /**
     * Handles the stylus private command named by the action string. The bundle's menu_action_name
     * picks undo-state or redo-state events, deleting the text under a stroke rectangle, or moving
     * the caret to it. Rectangle coordinates are mapped into the editor's space by app type and
     * sheet layout, then turned into offsets by hit tests. Null data goes to the base class; other
     * actions and every exception end with true.
     */
    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        try {
            if (action != null && action.equals("com.vivo.penwrite.private")) {
                if (data == null) {
                    return super.performPrivateCommand(action, data);
                }
                String selectionAction = data.getString("menu_action_name");
                if (selectionAction != null) {
                    if (selectionAction.equals("stylus_menu_action_get_can_undo")) {
                        MainApp.getInstance().actionEvent(37, null);
                    } else if (selectionAction.equals("stylus_menu_action_get_can_redo")) {
                        MainApp.getInstance().actionEvent(38, null);
                    } else if (selectionAction.equals("stylus_menu_action_delete")) {
                        RectF selectionRect = (RectF) data.getParcelable("path_rectf");
                        if (selectionRect != null) {
                            // Vertical offset subtracted from the stroke's y; it is 0 when the
                            // requested value is not an Integer.
                            Object objEdu = YozoApplication.getInstance().requestValueFromApplication(899);
                            int top2 = objEdu instanceof Integer ? ((Integer) objEdu).intValue() : 0;
                            boolean useWriteDotBack = (Boolean) MainApp.getInstance().getActionValue(884);
                            // With no attached editor, the active text view is taken; only when
                            // that is also missing and useWriteDotBack is set is the active
                            // chart's title editor used.
                            if (this.textView == null && (this.textView = TextControl.getActiveView()) == null && useWriteDotBack) {
                                this.textView = ChartCommage.getActiveVChart().getTitle().getTextObj().getEWord();
                            }
                            if (this.textView != null) {
                                boolean[] trailing = {false, false};
                                // Default mapping: stroke edges plus scroll, minus the toolbar
                                // offset. Example: left 120 with scrollX 30 gives x 150; top 400,
                                // scrollY 0 and offset 100 give y 300. The offsets found there
                                // serve as hints for the nearest-offset search below.
                                float left = selectionRect.left + this.textView.getScrollX();
                                float right = selectionRect.right + this.textView.getScrollX();
                                float rawTop = selectionRect.top + this.textView.getScrollY();
                                float toolbarOffset = top2;
                                float top = rawTop - toolbarOffset;
                                int hitY;
                                long startHint = SelectionOps.offsetAt(this.textView, new Point((int) left, hitY = (int) top));
                                long endHint = SelectionOps.offsetAt(this.textView, new Point((int) right, hitY));
                                // App type 2: coordinates are recomputed relative to the view's
                                // position inside the slide view's visible rectangle, and the
                                // hints are taken again.
                                if (MainApp.getInstance().getAppType() == 2) {
                                    Rect shapeRect = new Rect();
                                    MainApp.getInstance().getPresentationView().getNormalView().getSlideView().getGlobalVisibleRect(shapeRect);
                                    left = selectionRect.left - this.textView.getX() - shapeRect.left;
                                    right = selectionRect.right - this.textView.getX() - shapeRect.left;
                                    top = selectionRect.top - this.textView.getY() - toolbarOffset;
                                    int slideY;
                                    startHint = SelectionOps.offsetAt(this.textView, new Point((int) left, slideY = (int) top));
                                    endHint = SelectionOps.offsetAt(this.textView, new Point((int) right, slideY));
                                } else if (MainApp.getInstance().getAppType() == 0) {
                                    ViewGroup formulaBarToolbarContainer = MainApp.getInstance().getFormulaToolbarContainer();
                                    int top2AbsY;
                                    if (formulaBarToolbarContainer != null && formulaBarToolbarContainer.getVisibility() == 0) {
                                        int[] locations = new int[2];
                                        formulaBarToolbarContainer.getLocationOnScreen(locations);
                                        int top2ToHeight = formulaBarToolbarContainer.getMeasuredHeight();
                                        top2AbsY = locations[1] + top2ToHeight;
                                    } else {
                                        top2AbsY = (Integer) objEdu;
                                    }
                                    if (MainApp.getInstance().isFormulaBarFocus()) {
                                        this.textView = MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive().getFormulaBar();
                                        View formulaBarContainerView = MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive().getFormulaContainerView();
                                        int[] locations2 = new int[2];
                                        formulaBarContainerView.getLocationOnScreen(locations2);
                                        left = selectionRect.left - locations2[0];
                                        right = selectionRect.right - locations2[0];
                                        top = selectionRect.top - locations2[1];
                                    } else {
                                        if (MainApp.getInstance().getActiveTable().getSheetViewModel().hasHeader()) {
                                            top2AbsY += MainApp.getInstance().getActiveTable().getColumnHeaderHeight();
                                            left = selectionRect.left - this.textView.getX() - MainApp.getInstance().getActiveTable().getRowHeaderWidth();
                                            right = selectionRect.right - this.textView.getX() - MainApp.getInstance().getActiveTable().getRowHeaderWidth();
                                        } else {
                                            left = selectionRect.left - this.textView.getX();
                                            right = selectionRect.right - this.textView.getX();
                                        }
                                        top = selectionRect.top - this.textView.getY() - top2AbsY;
                                    }
                                }
                                // A negative hint means no position was found, so a plain XY hit
                                // test is used; otherwise the search starts near the hint. Both
                                // ends follow the same rule.
                                long topLeft = startHint < 0L ? this.textView.getUI().getOffsetAtXY(left, top, trailing, false) : this.textView.getUI().getOffsetNear(startHint, left, top, trailing, false);
                                long bottomRight;
                                if (endHint < 0L) {
                                    bottomRight = this.textView.getUI().getOffsetAtXY(right, top, trailing, false);
                                } else {
                                    bottomRight = this.textView.getUI().getOffsetNear(endHint, right, top, trailing, false);
                                }
                                // useWriteDotBack overrides both offsets with hit tests relative
                                // to the view's global visible rectangle, using the stroke's top
                                // edge for both ends.
                                if (useWriteDotBack) {
                                    Rect rect = new Rect();
                                    this.textView.getGlobalVisibleRect(rect);
                                    boolean[] dotTrailing = {true, false};
                                    float rectLeft = selectionRect.left - rect.left;
                                    float rectTop = selectionRect.top - rect.top;
                                    topLeft = this.textView.getUI().getOffsetAtXY(rectLeft, rectTop, dotTrailing, false);
                                    float rectRight = selectionRect.right - rect.left;
                                    bottomRight = this.textView.getUI().getOffsetAtXY(rectRight, rectTop, dotTrailing, false);
                                }
                                // Both offsets must resolve. A sheet editor selects and backspaces
                                // in the cell; other views, except FTextArea, are treated as EWord
                                // and return before the relayout. For an FTextArea, the offsets
                                // are shifted by the cell editor's start offset: start 4 and
                                // offsets 2 to 5 select 6 to 9.
                                if (topLeft >= 0L && bottomRight >= 0L) {
                                    SimpleTextView view = this.textView;
                                    SheetView activeSheet;
                                    if (view instanceof SheetEditorControl) {
                                        view.select(topLeft, bottomRight);
                                        SelectionOps.backspaceInCell(this.textView);
                                        activeSheet = MainApp.getInstance().getActiveTable();
                                    } else {
                                        if (!(view instanceof FTextArea)) {
                                            view.select(topLeft, bottomRight);
                                            SelectionOps.backspace((EWord) this.textView);
                                            return true;
                                        }
                                        activeSheet = MainApp.getInstance().getActiveTable();
                                        if (activeSheet == null || activeSheet.getCellEditor() == null || !(activeSheet.getCellEditor() instanceof InCellEditor)) {
                                            return true;
                                        }
                                        CellEditorHost cellEditor = activeSheet.getCellEditor();
                                        this.textView = cellEditor.getCellEditor();
                                        long selStart = cellEditor.getStartOffset();
                                        this.textView.select(topLeft + selStart, selStart + bottomRight);
                                        SelectionOps.backspaceInCell(this.textView);
                                    }
                                    activeSheet.layoutEditor();
                                }
                            }
                        }
                    } else if (selectionAction.equals("stylus_menu_action_move")) {
                        RectF selectionRect = (RectF) data.getParcelable("path_rectf");
                        if (selectionRect != null) {
                            Object objEdu = YozoApplication.getInstance().requestValueFromApplication(899);
                            int top2 = objEdu instanceof Integer ? ((Integer) objEdu).intValue() : 0;
                            boolean useWriteDotBack = (Boolean) MainApp.getInstance().getActionValue(884);
                            if (this.textView == null && (this.textView = TextControl.getActiveView()) == null && useWriteDotBack) {
                                this.textView = ChartCommage.getActiveVChart().getTitle().getTextObj().getEWord();
                            }
                            if (this.textView != null) {
                                boolean[] trailing = {false, false};
                                // The default mapping uses the larger x and y of the stroke, its
                                // bottom-right corner, while the app-type branches below switch to
                                // its top-left corner.
                                float left = Math.max(selectionRect.left, selectionRect.right) + this.textView.getScrollX();
                                float bottom = Math.max(selectionRect.top, selectionRect.bottom) + this.textView.getScrollY();
                                float toolbarOffset = top2;
                                float top = bottom - toolbarOffset;
                                long hint = SelectionOps.offsetAt(this.textView, new Point((int) left, (int) top));
                                if (MainApp.getInstance().getAppType() == 2) {
                                    Rect shapeRect = new Rect();
                                    MainApp.getInstance().getPresentationView().getNormalView().getSlideView().getGlobalVisibleRect(shapeRect);
                                    left = selectionRect.left - this.textView.getX() - shapeRect.left;
                                    top = selectionRect.top - this.textView.getY() - toolbarOffset;
                                    hint = SelectionOps.offsetAt(this.textView, new Point((int) left, (int) top));
                                } else if (MainApp.getInstance().getAppType() == 0) {
                                    ViewGroup formulaBarToolbarContainer = MainApp.getInstance().getFormulaToolbarContainer();
                                    int top2AbsY;
                                    if (formulaBarToolbarContainer != null && formulaBarToolbarContainer.getVisibility() == 0) {
                                        int[] locations = new int[2];
                                        formulaBarToolbarContainer.getLocationOnScreen(locations);
                                        int top2ToHeight = formulaBarToolbarContainer.getMeasuredHeight();
                                        top2AbsY = locations[1] + top2ToHeight;
                                    } else {
                                        top2AbsY = (Integer) objEdu;
                                    }
                                    if (MainApp.getInstance().isFormulaBarFocus()) {
                                        this.textView = MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive().getFormulaBar();
                                        View formulaBarContainerView = MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive().getFormulaContainerView();
                                        int[] locations2 = new int[2];
                                        formulaBarContainerView.getLocationOnScreen(locations2);
                                        left = selectionRect.left - locations2[0];
                                        top = selectionRect.top - locations2[1];
                                    } else {
                                        if (MainApp.getInstance().getActiveTable().getSheetViewModel().hasHeader()) {
                                            top2AbsY += MainApp.getInstance().getActiveTable().getColumnHeaderHeight();
                                            left = selectionRect.left - this.textView.getX() - MainApp.getInstance().getActiveTable().getRowHeaderWidth();
                                        } else {
                                            left = selectionRect.left - this.textView.getX();
                                        }
                                        top = selectionRect.top - this.textView.getY() - top2AbsY;
                                    }
                                }
                                long dot;
                                // Same hint rule as the delete action: a negative hint means a
                                // plain hit test, otherwise a search near the hint.
                                if (hint < 0L) {
                                    dot = this.textView.getUI().getOffsetAtXY(left, top, trailing, false);
                                } else {
                                    dot = this.textView.getUI().getOffsetNear(hint, left, top, trailing, false);
                                }
                                if (useWriteDotBack) {
                                    if (this.textView != null) {
                                        Rect textViewRect = new Rect();
                                        this.textView.getGlobalVisibleRect(textViewRect);
                                        left = selectionRect.left - textViewRect.left;
                                        top = selectionRect.top - textViewRect.top;
                                    }
                                    boolean[] dotTrailing = {true, false};
                                    dot = this.textView.getUI().getOffsetAtXY(left, top, dotTrailing, false);
                                }
                                Log.i("TAG", " --- downDot : " + dot);
                                if (dot >= 0L) {
                                    // The caret moves only when the offset resolved;
                                    // isWriteDotBack is passed as the second argument of selectAt.
                                    this.textView.getCaret().selectAt(dot, MainApp.getInstance().isWriteDotBack());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Empty hooks called from the span and text callbacks; they mark where reactions to
     * appearance, caret, edit-start and meta changes would run.
     */
    private void onAppearanceChanged() {
    }

    private void onCaretMoved() {
    }

    void onEditBegin() {
    }

    private void onMetaChanged() {
    }

    private void onSelectionChanged(int otherEnd, int oldPosition, int newPosition) {
    }

    /**
     * Protected hooks, so a subclass can watch the reported selection range and every text change
     * of the mirror buffer.
     */
    protected void onSelectionRangeChanged(int selStart, int selEnd) {
    }

    protected void onTextChangedAfter(CharSequence buffer, int start, int before, int after) {
    }

    /**
     * For a KEYCODE_DEL (67) key-down with a positive selection start in the mirror buffer, one
     * character is deleted in the editor inside a startEdit and endEdit pair: cell backspace for
     * app type 0 sheet editors, deleteSurroundingText(1, 0) otherwise. The view's delete flag is
     * set afterwards. Every event, including other keys, is then passed to the base class.
     */
    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        notifyInputEvent();
        if (this.textView == null) {
            return super.sendKeyEvent(event);
        }
        try {
            // Cleared for each event so the flag reflects only this key's delete.
            this.deleted = false;
            if (event.getKeyCode() == 67 && event.getAction() == 0) {
                int selectionStart = Selection.getSelectionStart(this.editableText);
                // A selection start of 0, or -1 when the buffer has no selection, skips the editor
                // delete; the flag logic below still runs.
                if (selectionStart > 0) {
                    if (this.textView instanceof FTextArea) {
                        long dot = this.textView.getCaret().getDotOffset();
                        SheetView activeSheet = MainApp.getInstance().getActiveTable();
                        if (activeSheet != null && activeSheet.getCellEditor() != null && (activeSheet.getCellEditor() instanceof InCellEditor)) {
                            SimpleTextView cellEditor = ((InCellEditor) activeSheet.getCellEditor()).getCellEditor();
                            InputAttrManager inputAttrManager = cellEditor.getInputAttrManager();
                            if (inputAttrManager != null) {
                                long startOffset = ((InCellEditor) activeSheet.getCellEditor()).getStartOffset();
                                // Only a collapsed selection is moved to match the FTextArea
                                // caret; an existing selection is left so that backspace removes
                                // it.
                                if (cellEditor.getCaret().getAnchorOffset() == cellEditor.getCaret().getDotOffset()) {
                                    cellEditor.getCaret().moveCaret(startOffset + dot);
                                }
                                inputAttrManager.startEdit();
                                if (MainApp.getInstance().getAppType() == 0 && cellEditor instanceof SheetEditorControl) {
                                    SelectionOps.backspaceInCell(cellEditor);
                                    this.deleted = true;
                                    activeSheet.layoutEditor();
                                } else {
                                    deleteSurroundingText(1, 0);
                                }
                                inputAttrManager.endEdit();
                            }
                        }
                    } else {
                        InputAttrManager inputAttrManager = this.textView.getInputAttrManager();
                        if (inputAttrManager != null) {
                            inputAttrManager.startEdit();
                            SimpleTextView simpleTextView;
                            if (MainApp.getInstance().getAppType() == 0 && (simpleTextView = this.textView) instanceof SheetEditorControl) {
                                try {
                                    SelectionOps.backspaceInCell(simpleTextView);
                                } catch (Exception e) {
                                }
                                this.deleted = true;
                                SheetView activeSheet = MainApp.getInstance().getActiveTable();
                                if (activeSheet != null) {
                                    activeSheet.layoutEditor();
                                }
                            } else {
                                deleteSurroundingText(1, 0);
                            }
                            inputAttrManager.endEdit();
                        }
                    }
                }
                // A completed delete clears the flag. A fullscreen IME sets it only when the
                // buffer had text before the caret, and any other case sets it.
                if (this.deleted) {
                    this.textView.setDeleteChar(false);
                } else if (((InputMethodManager) this.textView.getContext().getSystemService("input_method")).isFullscreenMode()) {
                    this.textView.setDeleteChar(selectionStart > 0);
                } else {
                    this.textView.setDeleteChar(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.sendKeyEvent(event);
    }

    /**
     * Replaces the previous composition in the editor. The old range is deleted, the selection
     * start becomes the new composing start, the text length becomes its length, and the text is
     * inserted there. Example: "ni" at offset 5 records 5 and 2; the next text deletes 5 to 7
     * first. Empty text records length 0, so nothing is deleted next time. A cursor position of -2
     * skips the base call; without an attached editor only composingText changes.
     */
    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        this.composingText = text;
        if (this.textView != null && this.textView.getParent() != null) {
            if (this.textView instanceof FTextArea) {
                long dot = this.textView.getCaret().getDotOffset();
                SheetView activeSheet = MainApp.getInstance().getActiveTable();
                if (activeSheet != null && activeSheet.getCellEditor() != null && (activeSheet.getCellEditor() instanceof InCellEditor)) {
                    SimpleTextView cellEditor = activeSheet.getCellEditor().getCellEditor();
                    // The in-cell editor's caret is placed at its start offset plus the FTextArea
                    // caret, so the composition lands where it is shown.
                    long startOffset = activeSheet.getCellEditor().getStartOffset();
                    cellEditor.getCaret().moveCaret(startOffset + dot);
                    // replace the previous composing text with the new one
                    if (this.composingStart >= 0L && this.composingLength > 0L) {
                        cellEditor.getInputAttrManager().startEdit();
                        EditorActions editorAction = cellEditor.getActionManager();
                        long[] lArr = new long[4];
                        lArr[0] = 1;
                        lArr[1] = -1;
                        lArr[2] = this.composingStart;
                        lArr[3] = lArr[2] + this.composingLength;
                        editorAction.delete(cellEditor, lArr, false);
                        cellEditor.getInputAttrManager().endEdit();
                    }
                    this.composingStart = cellEditor.getSelectionStart();
                    if ((this.composingLength = text.length()) > 0L) {
                        CopyPasteDialog.closeCopyPasteInstance();
                        try {
                            SelectionOps.insertText(text.toString(), cellEditor, true, false, cellEditor.getSelectionStart(), cellEditor.getSelectionEnd(), true);
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // replace the previous composing text with the new one
                if (this.composingStart >= 0L && this.composingLength > 0L) {
                    this.textView.getInputAttrManager().startEdit();
                    EditorActions editorAction2 = this.textView.getActionManager();
                    SimpleTextView simpleTextView = this.textView;
                    long[] lArr2 = new long[4];
                    lArr2[0] = 1;
                    lArr2[1] = -1;
                    lArr2[2] = this.composingStart;
                    lArr2[3] = lArr2[2] + this.composingLength;
                    editorAction2.delete(simpleTextView, lArr2, false);
                    this.textView.getInputAttrManager().endEdit();
                }
                this.composingStart = this.textView.getSelectionStart();
                if ((this.composingLength = text.length()) > 0L) {
                    CopyPasteDialog.closeCopyPasteInstance();
                    try {
                        // Whether a range is selected is passed to insertText, so a selection is
                        // replaced only when one exists.
                        boolean hasSelection = this.textView.getSelectionStart() != this.textView.getSelectionEnd();
                        String string = text.toString();
                        SimpleTextView simpleTextView2 = this.textView;
                        SelectionOps.insertText(string, simpleTextView2, true, hasSelection, simpleTextView2.getSelectionStart(), this.textView.getSelectionEnd(), true);
                    } catch (Exception e) {
                    }
                }
            }
            if (newCursorPosition == -2) {
                return true;
            }
            return super.setComposingText(text, newCursorPosition);
        }
        return true;
    }

    /**
     * Calls each listener in list order with the buffer after the change; the count is read once
     * before the loop.
     */
    private void notifyAfterTextChanged(Editable buffer) {
        ArrayList<TextWatcher> arrayList = this.textWatchers;
        if (arrayList != null) {
            int N = arrayList.size();
            for (int i = 0; i < N; i++) {
                this.textWatchers.get(i).afterTextChanged(buffer);
            }
        }
    }

    private void notifyBeforeTextChanged(CharSequence buffer, int from, int length, int newLength) {
        ArrayList<TextWatcher> arrayList = this.textWatchers;
        if (arrayList != null) {
            int N = arrayList.size();
            for (int i = 0; i < N; i++) {
                this.textWatchers.get(i).beforeTextChanged(buffer, from, length, newLength);
            }
        }
    }

    private void notifyTextChanged(CharSequence buffer, int from, int length, int newLength) {
        ArrayList<TextWatcher> arrayList = this.textWatchers;
        if (arrayList != null) {
            int N = arrayList.size();
            for (int i = 0; i < N; i++) {
                this.textWatchers.get(i).onTextChanged(buffer, from, length, newLength);
            }
        }
    }

    /**
     * Records a text change in the batch, running onEditBegin first when outside a batch. The
     * first change sets the range to start through start plus before; later ones lower the start
     * and raise the end to start plus before minus delta, which maps back to pre-batch
     * coordinates. delta adds the net growth. Example: 3 characters inserted at 5 give range 5 to
     * 5 and delta 3; replacing 2 at 10 then gives end 9 and delta stays 3.
     */
    private void handleTextChanged(CharSequence buffer, int start, int before, int after) {
        BatchState state = this.batchState;
        if (state == null || state.batchDepth == 0) {
            onEditBegin();
        }
        if (state != null) {
            state.changed = true;
            if (state.rangeStart < 0) {
                state.rangeStart = start;
                state.rangeEnd = start + before;
            } else {
                if (state.rangeStart > start) {
                    state.rangeStart = start;
                }
                if (state.rangeEnd < start + before - state.delta) {
                    state.rangeEnd = start + before - state.delta;
                }
            }
            state.delta += after - before;
        }
        notifyTextChanged(buffer, start, before, after);
        onTextChangedAfter(buffer, start, before, after);
    }

    /**
     * Makes a fresh empty mirror buffer and batch state, reports a zero-length text change to the
     * listeners, and attaches the watcher over the whole buffer. afterTextChanged is sent only
     * when listeners exist. Because the buffer is new, any composition or pending change recorded
     * before is no longer reflected in it.
     */
    public void initEditable() {
        boolean notify;
        this.editableText = new SpannableStringBuilder("");
        createBatchState();
        this.bufferType = TextView.BufferType.EDITABLE;
        int oldlen = 0;
        SpannableStringBuilder spannableStringBuilder = this.editableText;
        if (spannableStringBuilder != null) {
            oldlen = spannableStringBuilder.length();
            notifyBeforeTextChanged(this.editableText, 0, oldlen, this.editableText.length());
        } else {
            notifyBeforeTextChanged("", 0, 0, this.editableText.length());
        }
        ArrayList<TextWatcher> arrayList = this.textWatchers;
        if (arrayList != null && arrayList.size() != 0) {
            notify = true;
        } else {
            notify = false;
        }
        int len = this.editableText.length();
        SpannableStringBuilder spannableStringBuilder2 = this.editableText;
        if (spannableStringBuilder2 instanceof Spannable) {
            Spannable sp = spannableStringBuilder2;
            // Watchers of this class already on the buffer are removed before the single watcher
            // is added, so callbacks are never doubled.
            EditableWatcher[] watchers = (EditableWatcher[]) sp.getSpans(0, sp.length(), EditableWatcher.class);
            for (EditableWatcher watcher : watchers) {
                sp.removeSpan(watcher);
            }
            if (this.spanWatcher == null) {
                this.spanWatcher = new EditableWatcher();
            }
            // SPAN_INCLUSIVE_INCLUSIVE keeps the zero-length span growing with inserted text, and
            // the priority bits order it among the other watchers of the buffer.
            int scope = (spanPriority << 16) | 18;
            sp.setSpan(this.spanWatcher, 0, len, scope);
        }
        notifyTextChanged(this.editableText, 0, oldlen, len);
        onTextChangedAfter(this.editableText, 0, oldlen, len);
        if (notify) {
            notifyAfterTextChanged(this.editableText);
        }
    }

    /**
     * Only the outermost begin resets metaPending and delta. If a change from outside any batch is
     * still owed, the whole buffer becomes the range so the flush resends everything; otherwise
     * the range is -1. Nested begins only raise the depth, and true is always returned.
     */
    @Override
    public boolean beginBatchEdit() {
        BatchState state = this.batchState;
        if (state != null) {
            int batchDepth = state.batchDepth + 1;
            state.batchDepth = batchDepth;
            if (batchDepth == 1) {
                state.metaPending = false;
                state.delta = 0;
                if (state.changed) {
                    state.rangeStart = 0;
                    state.rangeEnd = this.editableText.length();
                } else {
                    state.rangeEnd = -1;
                    state.rangeStart = -1;
                    state.changed = false;
                }
            }
        }
        return true;
    }

    /**
     * Replaces the batch record, discarding its depth, ranges and any stored monitor request.
     */
    public void createBatchState() {
        this.batchState = new BatchState();
    }

    /**
     * Handler that is also its own Runnable, posted with itself as the callback. The weak
     * reference lets a queued tick run without keeping the connection reachable.
     */
    private static class BlinkHandler extends Handler implements Runnable {
        private boolean stopped;
        private WeakReference<TextInputConnection> tic;

        public BlinkHandler(TextInputConnection tic) {
            this.tic = null;
            this.stopped = false;
            this.tic = new WeakReference<>(tic);
        }

        @Override
        public void run() {
            if (this.stopped) {
                return;
            }
            // Any other queued copy is removed so at most one tick is waiting.
            removeCallbacks(this);
            TextInputConnection c = this.tic.get();
            if (c == null || c.textView == null || !c.textView.isFocused()) {
                return;
            }
            int selStart = Selection.getSelectionStart(c.editableText);
            int selEnd = Selection.getSelectionEnd(c.editableText);
            // The chain continues every 500 ms only while the selection is collapsed and valid; a
            // range selection or lost focus stops it until scheduleCaretBlink runs again.
            if (selStart == selEnd && selStart >= 0 && selEnd >= 0) {
                postAtTime(this, SystemClock.uptimeMillis() + 500);
            }
        }
    }

    /**
     * Tells the application that an input event arrived; commitText and sendKeyEvent call it
     * before doing anything else.
     */
    public void notifyInputEvent() {
        YozoApplication.getInstance().performActionFromApplication(783, null);
    }
}
