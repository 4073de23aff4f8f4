package emo.graphics.function;

import app.editor.ShapeObject;

/**
 * Which objects draw a legacy shadow.
 */
public final class ShapeKindCheck {

    private ShapeKindCheck() {
    }

    /** Shadow style 0 is none; charts and groups draw no shadow of their own. */
    public static boolean canDrawShadow(ShapeObject shape, int shadowType) {
        return shape != null && shadowType > 0 && shape.getObjectType() != 3 && !shape.isComposite()
                && shape.getShapeByPointer() != null;
    }
}
