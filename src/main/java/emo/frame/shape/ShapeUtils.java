package emo.frame.shape;

import app.editor.ShapeObject;

/**
 * Helpers of the shape readers and writers: freeform paths, flips, WordArt spacing.
 */
public final class ShapeUtils {

    private ShapeUtils() {
    }

    /** The shape's flips: -1 none, 1 horizontal, 2 vertical, 3 both (a half turn). */
    public static int getFlipState(ShapeObject shape) {
        int state = (shape.isHorizontalFlip() ? 1 : 0) | (shape.isVerticalFlip() ? 2 : 0);
        return state == 0 ? -1 : state;
    }

    /**
     * The shape type a custom-geometry shape's name (wzName) stands for, the inverse of the names
     * the writers give: a VML shape type id "_x0000_tN" of the Word shape types 204-282
     * (FcShapeLayout.getWordShapeId), else the preset whose name it is (ShapeFactory.shapeName, as
     * the RTF writer writes wzName); 0 (a freeform drawn from its own path) for any other name.
     */
    public static int getShapeType(String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        if (name.startsWith("_x0000_t")) {
            try {
                int type = Integer.parseInt(name.substring(8));
                if (FcShapeLayout.getWordShapeId(type) != null) {
                    return type;
                }
            } catch (NumberFormatException e) {
                // not an id: looked up by name below
            }
        }
        for (int type = 1; type < 739; type++) {
            if (name.equals(emo.graphics.ShapeFactory.shapeName(type))) {
                return type;
            }
        }
        return 0;
    }

    /** WordArt letter spacing given as 16.16 fixed point (65536 = 100 %) as a factor. */
    public static float toPitch(int spacing) {
        return spacing / 65536f;
    }

    /**
     * The VML path of a freeform from its vertices (x, y pairs) and segment info (each entry:
     * type in bits 13-15 - 0 line to, 1 curve to, 2 move to, 3 close, 4 end, 5 escape - and a
     * count in the low 13 bits, the low 8 for escapes). A vertex whose high word is 0x8000 is a
     * guide reference, written "@n". buffer is cleared and used to build the path; null when
     * there is no segment.
     */
    public static String buildPath(StringBuffer buffer, int[] vertices, int[] segments) {
        buffer.setLength(0);
        if (segments == null || segments.length == 0) {
            return null;
        }
        int v = 0;
        for (int seg : segments) {
            int type = (seg >>> 13) & 7;
            int count = seg & 0x1fff;
            switch (type) {
                case 0:
                    v = appendPoints(buffer, 'l', vertices, v, Math.max(count, 1));
                    break;
                case 1:
                    v = appendPoints(buffer, 'c', vertices, v, 3 * Math.max(count, 1));
                    break;
                case 2:
                    v = appendPoints(buffer, 'm', vertices, v, 1);
                    break;
                case 3:
                    buffer.append('x');
                    break;
                case 4:
                    buffer.append('e');
                    break;
                case 5:
                    int escape = (seg >>> 8) & 0x1f;
                    if (escape == 0x0a) {
                        buffer.append("nf");
                    } else if (escape == 0x0b) {
                        buffer.append("ns");
                    }
                    v += 2 * (seg & 0xff);
                    break;
                default:
                    break;
            }
        }
        return buffer.length() == 0 ? null : buffer.toString();
    }

    /** Appends command and count points from vertex index v on; returns the next vertex index. */
    private static int appendPoints(StringBuffer buffer, char command, int[] vertices, int v, int count) {
        buffer.append(command);
        boolean first = true;
        for (int i = 0; i < 2 * count && vertices != null && v < vertices.length; i++, v++) {
            int value = vertices[v];
            if ((value >>> 16) == 0x8000) {
                buffer.append('@').append(value & 0xffff);
            } else {
                if (!first) {
                    buffer.append(',');
                }
                buffer.append(value);
            }
            first = false;
        }
        return v;
    }
}
