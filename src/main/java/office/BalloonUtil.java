package office;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import doc.model.api.Document2;
import emo.graphics.objects.SolidObject;

/** Helpers for the comment balloons of a document. */
public final class BalloonUtil {

    private static boolean pasting;

    private BalloonUtil() {
    }

    /** Set while the text of a copied comment is pasted into its new balloon. */
    public static void setPasting(boolean b) {
        pasting = b;
    }

    /**
     * Orders comment shapes by how near their start lies to offset (the comment that starts
     * closest to it first; the one that ends first on a tie). With offset 0 that is document order;
     * with an offset inside nested comments the innermost comes first.
     */
    public static void sortByOffset(List<Object> shapes, final Document2 doc, final long offset) {
        if (shapes == null || shapes.size() < 2 || doc == null) {
            return;
        }
        Collections.sort(shapes, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                SolidObject s1 = (SolidObject) a;
                SolidObject s2 = (SolidObject) b;
                long d1 = Math.abs(doc.getPosition(s1.getWpCommentStart()) - offset);
                long d2 = Math.abs(doc.getPosition(s2.getWpCommentStart()) - offset);
                if (d1 != d2) {
                    return d1 < d2 ? -1 : 1;
                }
                return Long.compare(doc.getPosition(s1.getWpCommentEnd()), doc.getPosition(s2.getWpCommentEnd()));
            }
        });
    }
}
