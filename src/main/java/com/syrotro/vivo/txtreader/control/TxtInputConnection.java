/*
 * Connects an input method to a TxtScrollView. Composing and committed text is inserted straight
 * into the scroll view, and the start position and length of the current composing run are
 * remembered so that the next update first deletes that run. A private SpannableStringBuilder
 * serves as the base class's editable and as the source for extracted-text reports sent to the
 * InputMethodManager. Batch-edit nesting and change ranges are kept in an InputMethodState, and
 * the report is sent when the outermost batch ends. setText must run first: until then the state
 * is null, batch edits do nothing and extraction returns false.
 */
package com.syrotro.vivo.txtreader.control;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.syrotro.vivo.txtreader.beans.SelectionInfo;
import com.syrotro.vivo.txtreader.beans.TxtEditorInfo;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;

public class TxtInputConnection extends BaseInputConnection {
    private static int PRIORITY = 100;
    private TxtScrollView textScrollView;

    private SpannableStringBuilder mText;

    /**
     * Negative markers for the change range. EXTRACT_UNKNOWN (-1) makes extractTextInternal send
     * the whole text. EXTRACT_NOTHING (-2) makes it send no text, only flags and selection.
     */
    static final int EXTRACT_UNKNOWN = -1;
    static final int EXTRACT_NOTHING = -2;
    /**
     * Stays null until createInputMethodState runs, which setText calls. While it is null,
     * beginBatchEdit, endBatchEdit and reportExtractedText do nothing.
     */
    InputMethodState mInputMethodState;

    private ChangeWatcher mChangeWatcher;
    /**
     * Where the current composing run was inserted in the scroll view, and its length. A null
     * selection and a length of -1 mean no run is pending; commitText, finishComposingText and
     * deleteSurroundingText reset both.
     */
    private SelectionInfo inputSelection;
    private int inputLen;

    public TxtInputConnection(TxtScrollView view, boolean fullEditor) {
        super(view, fullEditor);
        textScrollView = view;
    }


    /**
     * The argument is not read. Each call discards any pending request and nesting by building a
     * new state, and resets the buffer to an empty builder. The watcher is created on the first
     * call only and then reused.
     */
    public void setText(TxtEditorInfo tei) {
        createInputMethodState();
        String txt = "";
        mText = new SpannableStringBuilder(txt);
        if (mChangeWatcher == null) {
            mChangeWatcher = new ChangeWatcher();
        }
    }

    /**
     * finishBatchEdit calls this just before reportExtractedText, but its body is empty, so it
     * changes nothing there.
     */
    void updateAfterEdit() {

    }

    /**
     * Returns the internal editable text of this connection.
     */
    @Override
    public Editable getEditable() {
        // This is null until setText runs. Base-class calls such as super.commitText edit this
        // buffer, not the scroll view's text.
        return mText;
    }

    /**
     * Fills outText from mText and returns false only when mText is null. A start of
     * EXTRACT_NOTHING leaves outText.text as it was and sets only flags and selection. Any other
     * negative start sends the whole buffer, with partial offsets of -1 to mark a full
     * replacement.
     */
    private boolean extractTextInternal(
            ExtractedTextRequest request, int partialStartOffset,
            int partialEndOffset, int delta, ExtractedText outText) {
        SpannableStringBuilder content = mText;

        if (content != null) {
            if (partialStartOffset != EXTRACT_NOTHING) {
                final int N = content.length();
                if (partialStartOffset < 0) {
                    outText.partialStartOffset = outText.partialEndOffset = -1;
                    partialStartOffset = 0;
                    partialEndOffset = N;
                } else {
                    // Adjust offsets to ensure we contain full spans.
                    if (content instanceof Spanned) {
                        Spanned spanned = (Spanned) content;
                        Object[] spans = spanned.getSpans(partialStartOffset,
                                partialEndOffset, ParcelableSpan.class);
                        int i = spans.length;
                        while (i > 0) {
                            i--;
                            int j = spanned.getSpanStart(spans[i]);
                            if (j < partialStartOffset) partialStartOffset = j;
                            j = spanned.getSpanEnd(spans[i]);
                            if (j > partialEndOffset) partialEndOffset = j;
                        }
                    }
                    // The partial offsets are recorded before the delta is applied, so they name
                    // the replaced range of the old text. The end is then moved by delta to cover
                    // the new text. For example, a change over 3..10 with delta +2 reports 3..10
                    // but takes the text from 3..12, clamped to 0..N.
                    outText.partialStartOffset = partialStartOffset;
                    outText.partialEndOffset = partialEndOffset;
                    // Now use the delta to determine the actual amount of text
                    // we need, clamped to the content.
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
                // subSequence keeps the spans when the request asks for styles;
                // TextUtils.substring returns plain characters.
                if ((request.flags & InputConnection.GET_TEXT_WITH_STYLES) != 0) {
                    outText.text =
                            content.subSequence(partialStartOffset, partialEndOffset);
                } else {
                    outText.text =
                            TextUtils.substring(content, partialStartOffset, partialEndOffset);
                }
            }
            outText.flags = 0;
            if (MetaKeyKeyListener.getMetaState(mText, 65536)
                    != 0) {
                outText.flags |= ExtractedText.FLAG_SELECTING;
            }
            // The extracted region always starts at the buffer's start, so the selection offsets
            // below are absolute positions in mText.
            outText.startOffset = 0;
            outText.selectionStart = Selection.getSelectionStart(content);
            outText.selectionEnd = Selection.getSelectionEnd(content);
            return true;
        }
        return false;
    }

    /**
     * Sends the changed text to the input method if an extract request is pending.
     */
    private boolean reportExtractedText() {
        final InputMethodState ims = mInputMethodState;
        if (ims == null) {
            return false;
        }
        final boolean contentChanged = ims.mContentChanged;
        // Both flags are cleared before the request is checked. A change made while no request is
        // pending is therefore dropped, not kept for later.
        if (contentChanged || ims.mSelectionModeChanged) {
            ims.mContentChanged = false;
            ims.mSelectionModeChanged = false;
            final ExtractedTextRequest req = ims.mExtractedTextRequest;
            if (req == null) {
                return false;
            }
            InputMethodManager imm = (InputMethodManager) textScrollView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // If only the selection mode changed and no range was recorded, only flags and
                // selection are sent and no text.
                if (ims.mChangedStart < 0 && !contentChanged) {
                    ims.mChangedStart = EXTRACT_NOTHING;
                }
                // Returns true only when the manager exists and extraction succeeded.
                if (extractTextInternal(req, ims.mChangedStart, ims.mChangedEnd,
                        ims.mChangedDelta, ims.mExtractedText)) {
                    imm.updateExtractedText(textScrollView, req.token,
                            ims.mExtractedText);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean beginBatchEdit() {
        final InputMethodState ims = mInputMethodState;
        if (ims != null) {
            int nesting = ++ims.mBatchEditNesting;
            if (nesting == 1) {
                ims.mCursorChanged = false;
                ims.mChangedDelta = 0;
                // A change already pending before the batch widens the range to the whole buffer,
                // 0..length, so that the report covers it.
                if (ims.mContentChanged) {
                    // We already have a pending change from somewhere else,
                    // so turn this into a full update.
                    ims.mChangedStart = 0;
                    ims.mChangedEnd = mText.length();
                } else {
                    ims.mChangedStart = EXTRACT_UNKNOWN;
                    ims.mChangedEnd = EXTRACT_UNKNOWN;
                    ims.mContentChanged = false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean endBatchEdit() {
        final InputMethodState ims = mInputMethodState;
        if (ims != null) {
            int nesting = --ims.mBatchEditNesting;
            if (nesting == 0) {
                finishBatchEdit(ims);
            }
        }
        return true;
    }

    /**
     * Replaces any earlier state, so nesting, flags and any pending extract request are lost.
     */
    public void createInputMethodState() {
        final InputMethodState ims = new InputMethodState();
        mInputMethodState = ims;
    }

    @Override
    public boolean finishComposingText() {
        inputSelection = null;
        inputLen = -1;
        return super.finishComposingText();
    }

    /**
     * The value is -1 after a commit, finish or surrounding delete. Otherwise it is the length of
     * the last composing text, which can be 0.
     */
    public int getInputLen() {
        return inputLen;
    }

    public SelectionInfo getInputSelection() {
        return inputSelection;
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_DONE ||
                actionCode == EditorInfo.IME_FLAG_NO_ENTER_ACTION) {
            textScrollView.hideInput();
        }

        return true;
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        try {
            if (action != null && action.equals("com.vivo.penwrite.private")) {
                if (data == null || textScrollView == null) {
                    return super.performPrivateCommand(action, data);
                }
                // Only location[1] is used. The rectangle's top is shifted by the scroll y and by
                // the view's screen y, while left and right are shifted by the scroll x alone. For
                // example, scrollY 200, top 500 and screen y 100 give y = 600.
                int[] location = new int[2];

                textScrollView.getLocationOnScreen(location);
                String string = data.getString("menu_action_name");
                if (string != null) {
                    if (string.equals("stylus_menu_action_get_can_undo")) {
                        textScrollView.undo();
                    } else if (string.equals("stylus_menu_action_get_can_redo")) {
                        textScrollView.redo();
                    } else {
                        if (string.equals("stylus_menu_action_delete")) {

                            RectF bundle = (RectF) data.getParcelable("path_rectf");
                            if (bundle != null) {
                                float x = textScrollView.getScrollX() + bundle.left;
                                float right = textScrollView.getScrollX() + bundle.right;
                                float y = textScrollView.getScrollY() + bundle.top - location[1];
                                textScrollView.deleteSelectText(x, right, y);
                            }
                            return true;
                        } else if (string.equals("stylus_menu_action_move")) {

                            RectF bundle = (RectF) data.getParcelable("path_rectf");
                            if (bundle != null) {
                                float x = textScrollView.getScrollX() + bundle.left;
                                float y = textScrollView.getScrollY() + bundle.top - location[1];
                                textScrollView.enterEdit(x, y);
                            }

                            return true;
                        }

                    }
                    return true;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Only the down event of the delete key goes to the view's backSpace. Its up event and all
        // other keys go to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            textScrollView.backSpace();
        } else {
            return super.sendKeyEvent(event);
        }
        return true;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        if (inputSelection != null && inputLen > 0) {
            textScrollView.deleteText(inputSelection.getStartParagraph(),
                    inputSelection.getStartOffset(),
                    inputSelection.getStartParagraph(), inputSelection.getStartOffset() + inputLen);
        }
        inputSelection = textScrollView.getSelectionInfo();
        if (inputSelection == null) {
            inputSelection = textScrollView.getCursorSelectionInfo();
        }
        inputLen = text.length();
        if (inputLen > 0) {
            textScrollView.insert(text.toString(), true);
        }
        // With EXTRACT_NOTHING as the cursor position, the base class is skipped, so mText does
        // not receive this composing text.
        if (newCursorPosition == EXTRACT_NOTHING) {
            return true;
        }
        return super.setComposingText(text, newCursorPosition);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (inputSelection != null && inputLen > 0) {
            textScrollView.deleteText(inputSelection.getStartParagraph(),
                    inputSelection.getStartOffset(),
                    inputSelection.getStartParagraph(), inputSelection.getStartOffset() + inputLen);
        }
        inputSelection = null;
        inputLen = -1;
        textScrollView.insert(text.toString());
        return super.commitText(text, newCursorPosition);
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        if (leftLength == 0 && rightLength == 0) {
            return false;
        }
        inputSelection = null;
        inputLen = -1;
        if (mText != null && mText.length() > 0) {
            textScrollView.backSpace();
            return super.deleteSurroundingText(leftLength, rightLength);
        }
        return false;
    }

    @Override
    public boolean performContextMenuAction(int id) {
        return true;
    }

    /**
     * Runs after the outermost endBatchEdit and reports only when content or selection mode
     * changed during the batch.
     */
    private void finishBatchEdit(final InputMethodState ims) {
        if (ims.mContentChanged || ims.mSelectionModeChanged) {
            updateAfterEdit();
            reportExtractedText();
        }
    }

    /**
     * Per-connection extract state. mChangedStart and mChangedEnd give the changed range and
     * mChangedDelta the length change, all fed to extractTextInternal. mExtractedText is one
     * instance reused by every report.
     */
    static class InputMethodState {
        ExtractedTextRequest mExtractedTextRequest;
        final ExtractedText mExtractedText = new ExtractedText();
        int mBatchEditNesting;
        boolean mCursorChanged;
        boolean mSelectionModeChanged;
        boolean mContentChanged;
        int mChangedStart, mChangedEnd, mChangedDelta;
    }

    /**
     * Both text-watcher and span-watcher callbacks have empty bodies. setText creates one instance
     * and keeps it.
     */
    private class ChangeWatcher implements TextWatcher, SpanWatcher {


        @Override
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {

        }

        @Override
        public void onSpanAdded(Spannable text, Object what, int start, int end) {

        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {

        }


        @Override
        public void beforeTextChanged(final CharSequence buffer, int start,
                                      int before, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence buffer, int start,
                                  int before, int after) {

        }

        @Override
        public void afterTextChanged(Editable buffer) {

        }

    }
}
