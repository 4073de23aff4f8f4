/*
 * Frame element whose copy only sets copyFlag and leaves the range and clip untouched.
 */
package emo.wp.model;

import doc.model.api.RawDocument;
import emo.system.link.ClipItem;

public class CopyFlagModel extends FrameElement {

    public CopyFlagModel(RawDocument b) {
        super(b);
    }

    @Override
    public void copy(long[] range, ClipItem clip) {
        this.copyFlag = true;
    }
}
