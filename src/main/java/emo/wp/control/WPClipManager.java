package emo.wp.control;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.ui.labels2.MenuLabels;
import emo.fc.html.ExportContext2;
import emo.fc.html.HtmlTableWriter;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.wp.model.WPDocument;

/**
 * Copy and paste of text in the text views: copies a range of a view's document into a clip item
 * (handed to the clipboard unless suppressed), pastes a clip item into a view with its formats
 * (keep source), merged with the destination's styles (match destination, paste mode 2) or as
 * plain text, and keeps the state that the paste code around it reads: the item in work, the end
 * of the last paste, the caret and selection to show after it.
 */
public final class WPClipManager {

    public static final WPClipManager INSTANCE = new WPClipManager();

    /** Set while a text box's text is pasted into a shape (WPShapeMediator). */
    public boolean pasting;

    /** The clip item being copied or pasted. */
    private ClipItem currentItem;
    /** A copy is not handed to the clipboard (the caller keeps the item to itself). */
    private boolean suppressed;
    /** The paste replaces found text (find and replace with the clipboard's content). */
    private boolean pasteInReplace;
    private boolean paragraphMode;
    /** 0 keep source formats, 2 merge the clip's styles into the destination's, 4 into the built-in styles. */
    private int pasteMode;
    private long pasteStart = -1;
    private long pasteEnd = -1;
    private long caretOffset = -1;
    private long[] selectedOffsets;

    private WPClipManager() {
    }

    // ---------------------------------------------------------------- copy

    /** Copies the first selected range of the view; null when nothing is selected. */
    public ClipItem copySelection(SimpleTextView view) {
        long[] selection = view.getSelectionArray2();
        if (selection == null || selection[0] < 1) {
            return null;
        }
        return copyRange(view, new long[] {selection[2], selection[3]});
    }

    /** Copies [range[0], range[1]) of the view's document into a new clip item. */
    public ClipItem copyRange(SimpleTextView view, long[] range) {
        long start = Math.min(range[0], range[1]);
        long end = Math.max(range[0], range[1]);
        if (end <= start) {
            suppressed = false;
            return null;
        }
        Document2 doc = view.getDocument();
        ClipItem item = new ClipItem();
        currentItem = item;
        doc.copy(start, end - start, item);
        if (item.getSourceObjectType() == -1) {
            item.setData("Unicode String", doc.getTextString(start, end - start));
        }
        // The range as an HTML page in the clip folder; the HTML flavour holds its path (ClipboardHelper).
        String html = ClipboardHelper.getClipDir() + "clip.html";
        if (doc instanceof WPDocument && new HtmlTableWriter().exportToHtml((WPDocument) doc, html,
                new ExportContext2(0), new SelectionList(new long[] {start, end}, (short) 0, false, doc))) {
            item.setData(ClipItem.HTML_DATAFLAVOR, html);
        }
        if (!suppressed) {
            item.setDelayFlag(true);
            ClipboardHelper.onItemReady(item);
        }
        suppressed = false;
        return item;
    }

    /** Copies the selection and removes it (one undo step). */
    public ClipItem cutSelection(SimpleTextView view) {
        long[] selection = view.getSelectionArray2();
        ClipItem item = copySelection(view);
        if (item == null) {
            return null;
        }
        item.setCut(true);
        view.initActiveCompoundEdit();
        long start = Math.min(selection[2], selection[3]);
        long end = Math.max(selection[2], selection[3]);
        view.getDocument().remove(start, end - start);
        view.getCaret().moveCaret(start);
        view.fireUndoableEditUpdate(MenuLabels.cut);
        return item;
    }

    // ---------------------------------------------------------------- paste

    /**
     * Pastes the item with its formats over range ({start, end}; null: the view's selection).
     * Returns false when there is nothing to paste.
     */
    public boolean paste(SimpleTextView view, ClipItem item, long[] range) {
        if (item == null || !item.hasContent()) {
            return false;
        }
        Document2 doc = view.getDocument();
        long pos = removeRange(view, range);
        currentItem = item;
        beginPaste();
        pasteStart = pos;
        long length = doc.getAreaEndOffset(pos);
        doc.paste(pos, item);
        notifyPaste(pos + doc.getAreaEndOffset(pos) - length);
        finishPaste(view);
        return true;
    }

    /** Pastes the item, merging its styles into the destination's (paste mode 2). */
    public boolean pasteMatchDestination(SimpleTextView view, ClipItem item, long[] range) {
        int mode = pasteMode;
        pasteMode = 2;
        try {
            return paste(view, item, range);
        } finally {
            pasteMode = mode;
        }
    }

    /** Pastes the item's text with the formats of the destination. */
    public boolean pastePlainText(SimpleTextView view, ClipItem item, long[] range) {
        String text = item == null ? null : item.toString();
        if (text == null || text.length() == 0) {
            return false;
        }
        long pos = removeRange(view, range);
        pasteLinkString(view, pos, text);
        finishPaste(view);
        return true;
    }

    /** Pastes the item the way the paste option says: 1 match destination, 2 plain text, else keep source. */
    public void pasteWithOption(SimpleTextView view, ClipItem item, long[] range, int option) {
        if (option == 1) {
            pasteMatchDestination(view, item, range);
        } else if (option == 2) {
            pastePlainText(view, item, range);
        } else {
            paste(view, item, range);
        }
    }

    /** Inserts text at pos with the attributes there (paragraph breaks as '\r'); returns its length. */
    public long pasteLinkString(SimpleTextView view, long pos, String text) {
        if (text == null || text.length() == 0) {
            text = " ";
        }
        String s = text.replace("\r\n", "\r").replace('\n', '\r');
        if (s.length() > 1 && s.charAt(s.length() - 1) == '\r') {
            s = s.substring(0, s.length() - 1);
        }
        Document2 doc = view.getDocument();
        AttributeSet2 attrs = doc.getLeaf(Math.max(doc.getAreaStartOffset(pos), pos - 1)).getAttributes();
        beginPaste();
        pasteStart = pos;
        doc.insertString(pos, s, attrs);
        notifyPaste(pos + s.length());
        return s.length();
    }

    /** Pastes the item at pos with its formats; returns the pasted length. */
    public long pasteLinkClip(SimpleTextView view, long pos, ClipItem item) {
        if (!paste(view, item, new long[] {pos, pos})) {
            return 0L;
        }
        return pasteEnd - pos;
    }

    /** Pastes a linked item at pos; getPasteEnd gives where it ends. */
    public boolean pasteLink(SimpleTextView view, ClipItem item, long pos) {
        return paste(view, item, new long[] {pos, pos});
    }

    /** Removes the range (or the view's selection when null) and returns where to paste. */
    private long removeRange(SimpleTextView view, long[] range) {
        long start;
        long end;
        if (range == null) {
            long[] selection = view.getSelectionArray2();
            if (selection == null || selection[0] < 1) {
                return view.getCaret().getDotOffset();
            }
            start = selection[2];
            end = selection[3];
        } else {
            start = range[0];
            end = range[1];
        }
        long from = Math.min(start, end);
        long to = Math.max(start, end);
        if (to > from) {
            view.getDocument().remove(from, to - from);
        }
        return from;
    }

    /** Puts the caret where the paste asks (setCaretOffset) or after the pasted content. */
    private void finishPaste(SimpleTextView view) {
        long caret = caretOffset >= 0 ? caretOffset : pasteEnd;
        caretOffset = -1;
        selectedOffsets = null;
        if (caret >= 0 && !pasting) {
            view.getCaret().moveCaret(caret);
        }
    }

    // ---------------------------------------------------------------- the state of a paste

    /** A paste starts: its end is not known yet. */
    public void beginPaste() {
        pasteStart = -1;
        pasteEnd = -1;
    }

    /** The content pasted so far ends at end. */
    public void notifyPaste(long end) {
        pasteEnd = end;
    }

    /** A cell of a table paste is filled up to end; the caret goes there. */
    public void pasteFinished(SimpleTextView view, long end, int[] indexs, ClipItem item) {
        currentItem = item;
        notifyPaste(end);
        caretOffset = end;
    }

    /** Moves the end of the paste (shapes put in at the paste position). */
    public void moveBound(long end) {
        pasteEnd = end;
    }

    public long getPasteEnd() {
        return pasteEnd;
    }

    public long getPasteStart() {
        return pasteStart;
    }

    public ClipItem getClipItem() {
        return currentItem;
    }

    public void setCaretOffset(long offset) {
        caretOffset = offset;
    }

    public void setSelectedOffsets(long[] offsets) {
        selectedOffsets = offsets;
    }

    public long[] getSelectedOffsets() {
        return selectedOffsets;
    }

    public int getPasteMode() {
        return pasteMode;
    }

    public void setPasteMode(int mode) {
        pasteMode = mode;
    }

    public boolean isParagraphMode() {
        return paragraphMode;
    }

    public void setParagraphMode(boolean paragraphMode) {
        this.paragraphMode = paragraphMode;
    }

    /** The next copy is not handed to the clipboard. */
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public void setPasteInReplace(boolean pasteInReplace) {
        this.pasteInReplace = pasteInReplace;
    }

    public boolean isPasteInReplace() {
        return pasteInReplace;
    }

    // ---------------------------------------------------------------- formats kept over a paste

    /** The paragraph and character attributes at offset, to be put back over pasted content. */
    public static Object[] saveAttrContent(Document2 doc, long offset) {
        return new Object[] {
                new ESimpleAttributeSet(doc.getParagraph(offset).getAttributes(), doc),
                new ESimpleAttributeSet(doc.getLeaf(offset).getAttributes(), doc)};
    }

    /** Puts attributes saved by saveAttrContent over [start, start + length). */
    public static void restoreAttrContent(Document2 doc, long start, long length, Object[] content) {
        if (content == null || length <= 0) {
            return;
        }
        doc.setParagraphAttributes(start, length, (AttributeSet2) content[0]);
        doc.setLeafAttributes(start, length, (AttributeSet2) content[1]);
    }
}
