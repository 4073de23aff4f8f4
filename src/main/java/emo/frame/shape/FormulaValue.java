package emo.frame.shape;

/**
 * Escape entries of a shape path's segment info (type 5 in bits 13-15, the escape code in bits
 * 8-12), as the drawing format's specification numbers them.
 */
public final class FormulaValue {

    private FormulaValue() {
    }

    /**
     * The number of vertices the escape segment takes from the path's vertex list: 3 for the angle
     * ellipses (codes 1, 2), 4 for the arcs (3 to 6), 1 for the elliptical quadrants (7, 8), 2 for
     * the quadratic Bezier (9), 1 for the auto, corner, smooth and symmetric lines and curves (0x0C
     * to 0x13); 0 for the others (extension, no fill, no line, freeform, fill and line colour).
     */
    public static int getLength(int segment) {
        int escape = (segment >>> 8) & 0x1f;
        switch (escape) {
            case 0x01:
            case 0x02:
                return 3;
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
                return 4;
            case 0x07:
            case 0x08:
                return 1;
            case 0x09:
                return 2;
            case 0x0c:
            case 0x0d:
            case 0x0e:
            case 0x0f:
            case 0x10:
            case 0x11:
            case 0x12:
            case 0x13:
                return 1;
            default:
                return 0;
        }
    }
}
