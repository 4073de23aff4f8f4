package emo.wp.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Interruptible;
import doc.model.api.RawDocument;
import emo.system.link.ClipItem;

/**
 * Base of a document tracker (WPDocument.addDocTracker, DocTrackers): every edit of the document
 * is offered to its trackers first, and a tracker that sets its flag (copyFlag: isInterrupted)
 * has handled the edit itself, so the document does not do it. This base handles nothing: each
 * edit method leaves the flag as it is, and the document edits as usual. A subclass overrides
 * the edits it takes over and sets copyFlag in them (CopyFlagModel takes copy and copies nothing).
 */
public class FrameElement implements Interruptible {

    /** The document the tracker watches. */
    protected final RawDocument document;

    /** Set by an edit method that handled the edit; DocTrackers reads and clears it. */
    protected boolean copyFlag;

    public FrameElement(RawDocument document) {
        this.document = document;
    }

    @Override
    public boolean isInterrupted() {
        return copyFlag;
    }

    @Override
    public void setInterrupted(boolean interrupted) {
        this.copyFlag = interrupted;
    }

    @Override
    public void changeCase(long offset, long length, int type) {
    }

    @Override
    public void copy(long[] ranges, ClipItem clip) {
    }

    @Override
    public void insertBreak(long offset, AttributeSet2 attrs, int type, int mode) {
    }

    @Override
    public void insertNote(long offset, AttributeSet2 attrs, int type, String text, int mode) {
    }

    @Override
    public void insertShapeLeaf(long offset, AttributeSet2 attrs) {
    }

    @Override
    public long insertString(long offset, String text, AttributeSet2 attrs) {
        return offset;
    }

    @Override
    public void insertString(long offset, String text, AttributeSet2 attrs, AttributeSet2 paraAttrs, int mode) {
    }

    @Override
    public void insertString(long offset, String[] texts, String last, AttributeSet2[] attrs) {
    }

    @Override
    public void moveShapeLeaf(long from, long to) {
    }

    @Override
    public void paste(long offset, ClipItem clip) {
    }

    @Override
    public void remove(long offset, long length) {
    }

    @Override
    public void removeShapeLeaf(long offset, long length) {
    }

    @Override
    public void setDocAttributes(AttributeSet2 attrs) {
    }

    @Override
    public void setLeafAttributes(long offset, long length, AttributeSet2 attrs) {
    }

    @Override
    public void setLeafStyle(long offset, long length, int style) {
    }

    @Override
    public void setParagraphAttributes(long offset, int start, int end, AttributeSet2 attrs) {
    }

    @Override
    public void setParagraphAttributes(long offset, long length, AttributeSet2 attrs) {
    }

    @Override
    public void setParagraphStyle(long offset, long length, int style) {
    }

    @Override
    public void setSectionAttributes(long offset, long length, AttributeSet2 attrs) {
    }
}
