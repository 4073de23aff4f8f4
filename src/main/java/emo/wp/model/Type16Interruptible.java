package emo.wp.model;

import doc.model.api.AttributeSet2;
import doc.model.api.RawDocument;

/**
 * Tracker of a text area's document (content type 16, plain text of several lines): line breaks
 * (type 2, the Shift+Enter break of KeyActionHandler) go in as usual, every other break (column 1,
 * page or section 3 and up) is taken and not inserted, since a text area has no columns or pages.
 */
public class Type16Interruptible extends FrameElement {

    public Type16Interruptible(RawDocument doc) {
        super(doc);
    }

    @Override
    public void insertBreak(long offset, AttributeSet2 attrs, int type, int mode) {
        if (type != 2) {
            this.copyFlag = true;
        }
    }
}
