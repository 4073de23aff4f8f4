package emo.fc.h.effect;

import app.editor.ShapeObject;
import emo.graphics.shapes.BaseShape;

/**
 * The a:avLst values that the DrawingML shape writer (DrawingMlShapeWriter) writes for the presets
 * of type 700 and up: the inverse of what the reader (PresetPatternMapper.parseAdjustValues) does
 * with those types. A value on the shape's 21600 grid becomes 1/100000 of the shape; for type 739
 * slot 0 is an angle (1/65536 degree, signed, back to 1/60000 degree in 0..360) and slot 2 a
 * distance from the centre 10800. The writer replaces the result for 729 and 744 with its own.
 */
public class ShapeEditor {

    public int[] computeAdjustments(ShapeObject shape) {
        BaseShape base = shape.getShapeByPointer();
        int[] adj = base != null ? base.getAdj() : null;
        if (adj == null) {
            return null;
        }
        int type = shape.getShapeType();
        int[] values = new int[adj.length];
        for (int i = 0; i < adj.length; i++) {
            if (type == 739 && i == 0) {
                values[i] = toAngle(adj[i]);
            } else if (type == 739 && i == 2) {
                values[i] = Math.round((10800 - adj[i]) / 21600f * 100000);
            } else {
                values[i] = Math.round(adj[i] / 21600f * 100000);
            }
        }
        return values;
    }

    /** An angle in 1/65536 degree (the reader keeps -180..180) in 1/60000 degree within a turn. */
    private static int toAngle(int value) {
        float degrees = value / 65536f;
        if (degrees < 0) {
            degrees += 360;
        }
        return Math.round(degrees * 60000);
    }
}
