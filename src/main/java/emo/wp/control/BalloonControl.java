package emo.wp.control;

import com.android.java.awt.Rectangle;

import emo.simpletext.control.SimpleTextView;
import emo.wp.funcs.comment.BalloonInfo;

/**
 * The balloons of one text view: comments (and revisions) shown beside the page. They follow the
 * view's comment display (SimpleTextView.isViewComment, which WPShapeView turns on when a comment
 * is opened).
 */
public class BalloonControl implements BalloonInfo {

    private final SimpleTextView view;

    public BalloonControl(SimpleTextView view) {
        this.view = view;
    }

    @Override
    public boolean isShowBalloon() {
        return view.isViewComment();
    }

    /** Brings the caret at offset back into sight after the text around it changed. */
    public static void updateCaretView(EWord word, long offset, boolean bias) {
        if (word == null) {
            return;
        }
        Rectangle r = word.modelToView(offset, bias);
        if (r != null) {
            word.scrollRectToVisible(r);
        }
    }
}
