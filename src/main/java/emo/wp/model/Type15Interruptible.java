package emo.wp.model;

import doc.model.api.AttributeSet2;
import doc.model.api.RawDocument;

/**
 * Tracker of a text field's document (content type 15, a one-line field): it takes every break
 * (column 1, line 2, page or section 3 and up, as KeyActionHandler and WPEditActions insert them)
 * and inserts none, so the field's text stays one line.
 */
public class Type15Interruptible extends FrameElement {

    public Type15Interruptible(RawDocument doc) {
        super(doc);
    }

    @Override
    public void insertBreak(long offset, AttributeSet2 attrs, int type, int mode) {
        this.copyFlag = true;
    }
}
