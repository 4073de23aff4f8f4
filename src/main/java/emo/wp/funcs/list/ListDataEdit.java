package emo.wp.funcs.list;

import java.util.ArrayList;

import app.solid.ListLevel;
import doc.model.api.Document2;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.control.TextObject;

/**
 * Undo step of the list data that a text edit does not restore by itself: the paragraphs' list
 * numbers (renumbered after the text is put back), the handler's outline setting, and the link
 * of a list level to a style. A step recorded before the change (when 2) renumbers on undo, one
 * recorded after it (when 1) on redo, one framing both ways (when 0) on both.
 */
public class ListDataEdit extends UndoEdit2 {

    private final Document2 doc;
    private ListHandler handler;
    private byte when;
    /** The lists to renumber (null: all, from the start of the areas). */
    private ArrayList<Integer> lists;
    private long[] areas;
    private boolean fireEvent = true;

    /** The outline setting swapped by undo and redo (the listType step). */
    private boolean outlineStep;
    private ListLevel[] outline;

    /** The link of level `level` of list `listIndex` to style `styleIndex` (the style link step). */
    private int styleIndex = -1;
    private int listIndex = -1;
    private byte level = -1;

    /** Renumbers every list of the document on undo (when 2) or redo (when 1). */
    public ListDataEdit(ListHandler handler, byte when) {
        this.handler = handler;
        this.doc = handler.getDocument();
        this.when = when;
    }

    /** Keeps the handler's outline setting before a list of type listType is applied. */
    public ListDataEdit(ListHandler handler, int listType) {
        this.handler = handler;
        this.doc = handler.getDocument();
        this.outlineStep = true;
        ListLevel[] setting = handler.getOutlineSetting();
        this.outline = setting == null ? null : setting.clone();
    }

    /** Undoes the removal of the link from level `level` of list listIndex to style styleIndex. */
    public ListDataEdit(Document2 doc, int styleIndex, int listIndex, byte level, int newListIndex) {
        this.doc = doc;
        this.styleIndex = styleIndex;
        this.listIndex = listIndex;
        this.level = level;
    }

    /** Renumbers the lists (a copy of them when copyLists) in areas; fireEvent is handed to the renumbering. */
    public ListDataEdit(ListHandler handler, long[] areas, ArrayList<Integer> lists, byte when, boolean copyLists,
            boolean fireEvent) {
        this(handler, when);
        this.areas = areas == null ? null : areas.clone();
        this.lists = copyLists && lists != null ? new ArrayList<>(lists) : lists;
        this.fireEvent = fireEvent;
    }

    /** Renumbers the lists (filled by the caller after it records the step) in the whole text. */
    public ListDataEdit(ListHandler handler, ArrayList<Integer> lists, byte when, boolean copyLists,
            boolean fireEvent) {
        this(handler, null, lists, when, copyLists, fireEvent);
    }

    /** Renumbers the lists both on undo and on redo (lists removed with their text). */
    public ListDataEdit(ListHandler handler, ArrayList<Integer> lists, boolean fireEvent) {
        this(handler, null, lists, (byte) 0, true, fireEvent);
    }

    /** Renumbers the lists of the document around the removal of a text box's text. */
    public ListDataEdit(TextObject textObject, boolean fireEvent, byte when) {
        this.doc = textObject.getDocument();
        Object h = doc.getHandler(5);
        this.handler = h instanceof ListHandler ? (ListHandler) h : null;
        this.when = when;
        this.fireEvent = fireEvent;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply(true);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(false);
        return true;
    }

    private void apply(boolean undo) {
        if (outlineStep) {
            ListLevel[] current = handler.getOutlineSetting();
            handler.setOutlineSetting(outline);
            outline = current;
        } else if (styleIndex >= 0) {
            Object data = ElementUtil.getObject(doc.getAuxSheet(), 53 + level, listIndex);
            if (data instanceof ListLevel) {
                ((ListLevel) data).setLinkStyle(undo ? styleIndex : -1);
            }
        } else if (handler != null && (when == 0 || when == (undo ? 2 : 1))) {
            renumber();
        }
    }

    private void renumber() {
        long[] range = areas != null ? areas : new long[] {0L, doc.getAreaEndOffset(0L)};
        if (lists != null && !lists.isEmpty()) {
            handler.updateBNSequence(lists, fireEvent, range, false);
        } else {
            handler.adjustBNSequence(range[0]);
        }
    }

    @Override
    public void clear() {
        super.clear();
        handler = null;
        lists = null;
        outline = null;
    }
}
