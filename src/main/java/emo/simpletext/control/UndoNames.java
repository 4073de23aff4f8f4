package emo.simpletext.control;

/**
 * Undo names of the text view's own edits. Undo code compares names by identity (see
 * emo.commonkit.UndoHelper.createStateEdit), so each is the same constant literal the other edits use.
 */
public final class UndoNames {

    /** The name of a deletion ("删除"). */
    public static final String REMOVE = "\u5220\u9664";

    private UndoNames() {
    }
}
