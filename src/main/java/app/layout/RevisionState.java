package app.layout;

import doc.model.api.Element2;
import emo.simpletext.view.BaseView;
import layout.view.LayoutView;

/**
 * The view of a tracked revision shown beside the text (a balloon): the kind of the revision
 * and its state.
 */
public class RevisionState extends BaseView {

    private byte revisionType;
    private byte state;

    public RevisionState(Element2 element, byte revisionType) {
        super(element);
        this.revisionType = revisionType;
    }

    /**
     * The text shown for a leaf that carries a default text: the text when the leaf's show flag
     * is set, else null.
     */
    public static String resolveShowText(int showFlag, String text) {
        return showFlag != 0 && showFlag != Integer.MIN_VALUE ? text : null;
    }

    public byte getRevisionType() {
        return revisionType;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    /**
     * The height the balloon's text needs: its child views (the balloon's paragraphs) laid out
     * one below the other, insets excluded. CommentHandler grows a balloon by what this exceeds
     * its current height.
     */
    public float getContentHeight() {
        float h = 0;
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            h += v.getHeight();
        }
        return h;
    }
}
