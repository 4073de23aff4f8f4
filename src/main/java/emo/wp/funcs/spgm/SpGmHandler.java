package emo.wp.funcs.spgm;

import doc.model.api.Document2;
import emo.simpletext.control.SimpleTextView;

/**
 * The spelling and grammar handler of a text view, made once per view by
 * SimpleTextView.getSTSpGmHandler / EWord.getSpGmHandler.
 */
public class SpGmHandler {

    private final SimpleTextView view;

    public SpGmHandler(SimpleTextView view) {
        this.view = view;
    }

    /**
     * "Ignore all" in one view (EWord.wpignoreAll): every error of the check type (1 spelling, 2
     * grammar) in the view's document whose text is word (length characters) is marked checked
     * without error when ignore is set, else not checked, so that the checker looks at it again.
     */
    public static void wpReSetState(long length, String word, int type, boolean ignore, SimpleTextView view) {
        Document2 doc = view.getDocument();
        if (doc == null || word == null) {
            return;
        }
        SpGmHelper.resetErrors(doc, word, length, type, ignore ? 0 : -1);
        view.repaint();
    }
}
