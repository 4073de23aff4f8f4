package app.table.model;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;

import emo.doors.AttributedObject;
import emo.doors.BasicRange;

/**
 * Underlies tables, rows and cells, which all extend it. It covers a span of document offsets, a
 * parent, an index among siblings, a child count, a range, a width and a sheet ID, plus a replace
 * of children that takes old and new DocumentEvents.
 */
public interface TableElement extends AttributedObject {
    long getStartOffset();

    /**
     * The override marker shows dispose comes from AttributedObject or one of its supertypes.
     */
    @Override
    void dispose();

    long getEndOffset();

    TableElement getParent();

    boolean containOffset(long offset);

    Document2 getDocument();

    int getType();

    BasicRange getRange();

    float getWidth();

    int getChildrenCount();

    int getIndex();

    void setIndex(int value);

    int getElemIndex(Document2 doc, long offset);

    void setParent(TableElement parent);

    /**
     * Replaces count children from start with a TableElement array, and takes both an old and a
     * new DocumentEvent.
     */
    void replace(Document2 source, int start, int count, TableElement[] children, DocumentEvent oldEvent, DocumentEvent newEvent);

    int getSheetID();
}
