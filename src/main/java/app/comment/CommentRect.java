/*
 * Ties one screen rectangle to a primary comment and any extra comments drawn in it. Callers can
 * then test a document range or an editing state against every comment in that rectangle. The
 * multiComment flag is only stored for callers and printed by toString.
 */
package app.comment;

import android.graphics.Rect;

import doc.model.api.Document2;

import emo.graphics.objects.SolidObject;

import java.util.ArrayList;
import java.util.List;

public class CommentRect {
    boolean multiComment = false;

    /**
     * commentLength is not kept, and the given comment becomes the primary one without being added
     * to the extra list.
     */
    public CommentRect(Rect rect, SolidObject comment, int commentLength) {
        this.rect = rect;
        this.comment = comment;
    }

    Rect rect;
    private SolidObject comment = null;
    private List<SolidObject> comments = new ArrayList<>();

    public void addComment(SolidObject comment) {
        comments.add(comment);
    }

    /**
     * Turns each comment's start and end markers into document positions and returns true on the
     * first exact match, checking the primary comment and then the extras in insertion order. The
     * primary comment must be non-null. Example: a comment spanning 10 to 25 matches (10, 25) but
     * not (10, 24).
     */
    public boolean matchesRange(long startPos, long endPos, Document2 doc) {
        long start = doc.getPosition(this.comment.getWpCommentStart());
        long end = doc.getPosition(this.comment.getWpCommentEnd());
        if (start == startPos && end == endPos)
            return true;
        for (SolidObject c : comments) {
            start = doc.getPosition(c.getWpCommentStart());
            end = doc.getPosition(c.getWpCommentEnd());
            if (start == startPos && end == endPos)
                return true;
        }
        return false;
    }

    public Rect getRect() {
        return rect;
    }

    public SolidObject getComment() {
        return comment;
    }


    /**
     * Looks only at comments added through addComment, skipping null entries, and never at the
     * primary comment.
     */
    public boolean hasEditedComment() {
        if (comments != null) {
            int cCount = comments.size();
            for (int j = 0; j < cCount; j++) {
                SolidObject c = comments.get(j);
                if (c != null) {
                    if (c.isEdit()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean getMultiComment() {
        return multiComment;
    }

    public void setMultiComment(boolean multiComment) {
        this.multiComment = multiComment;
    }

    @Override
    public String toString() {
        return "CommentRect{" +
                "rect=[" + rect.left  +"\t"+ rect.top +"\t"+ rect.right  +"\t"+ rect.bottom +
                "], multiComment=" + multiComment +
                '}';
    }
}
