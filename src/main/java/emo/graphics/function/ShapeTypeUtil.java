package emo.graphics.function;

import app.editor.EditorController;
import app.editor.ShapeObject;

import emo.graphics.shapes.BaseShape;

/**
 * Gives objects the outline of a shape type.
 */
public final class ShapeTypeUtil {

    private ShapeTypeUtil() {
    }

    /** Changes each object to the type of the shape, keeping its frame. */
    public static void setAutoShapeType(EditorController controller, ShapeObject[] objs, BaseShape shape) {
        if (objs == null || shape == null) {
            return;
        }
        for (ShapeObject o : objs) {
            if (o != null && o.getShapeType() != shape.getType()) {
                o.changeType(shape.getType());
            }
        }
    }
}
