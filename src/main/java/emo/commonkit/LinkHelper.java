package emo.commonkit;

import app.editor.ShapeObject;

/** Chains of linked text boxes (the text flows from one box into the next). */
public final class LinkHelper {

    private LinkHelper() {
    }

    /** Whether the shape is in a chain: it has a box before or after it. */
    public static boolean isLinked(ShapeObject o) {
        return o != null && (o.getPreSolidInLink() != null || o.getNextSolidInLink() != null);
    }
}
