package emo.frame.shape;

/**
 * A VML shadow (v:shadow type, offset, offset2, origin and matrix, as the VML readers of .docx
 * (ShapeImporter) and HTML (TagRegistry) parse them) as the engine's shadow: {style, dx, dy}. The
 * style is the engine's preset 0..19, the DrawingML shdw1..shdw20 less one
 * (PresetPatternMapper.applyShadow). The perspective presets are told apart by the matrices the VML
 * writer (emo.fc.h.effect.VmlShapeWriter.writeShadow) writes for them: 2/3/6/7 skewed (.5 or -.5
 * high), 8/9 scaled by .75/1.25, 10/11/14/15 skewed with perspective, 18 (.5 high) and 19 (flipped)
 * unskewed. A double shadow is preset 12, an emboss the box preset 16 or 17 by the side it falls to,
 * and any other shadow the plain offset shadow 13 - as the DrawingML reader keeps an unscaled,
 * unskewed outer shadow. dx and dy are the offset as the engine keeps it for the preset: less the
 * preset's own offset, by the same amounts as PresetPatternMapper.applyShadow. A perspective matrix
 * that matches no preset gives style -1 (the callers then keep no shadow).
 */
public final class ShadowFormat {

    private ShadowFormat() {
    }

    /**
     * @param type 0 plain, 1 double, 2 perspective, 5 emboss
     * @param offsetX offset in points
     * @param offsetY offset in points
     * @param offset2X second offset (double shadows); not kept by the engine
     * @param offset2Y second offset
     * @param originX origin in 1/65536 of the shape; placed by the callers
     * @param originY origin in 1/65536 of the shape
     * @param matrix the perspective matrix {sxx, sxy, syx, syy, px, py} in 16.16, or null
     * @return {style, dx, dy}
     */
    public static int[] toShadowParams(int type, int offsetX, int offsetY, int offset2X, int offset2Y,
            int originX, int originY, float[] matrix) {
        int style;
        if (type == 2 && matrix != null) {
            style = perspectiveStyle(matrix);
        } else if (type == 1) {
            style = 12;
        } else if (type == 5) {
            style = offsetX + offsetY >= 0 ? 16 : 17;
        } else {
            style = 13;
        }
        int dx = offsetX;
        int dy = offsetY;
        switch (style) {
            case 8:
            case 9:
                dx += 6;
                dy += 6;
                break;
            case 12:
                dx += 3;
                dy += 3;
                break;
            case 13:
                dx -= 2;
                dy -= 2;
                break;
            case 16:
                dx--;
                dy--;
                break;
            case 17:
                dx++;
                dy++;
                break;
            default:
                break;
        }
        return new int[]{style, dx, dy};
    }

    private static int perspectiveStyle(float[] m) {
        float sxx = m[0];
        float sxy = m[1];
        float syy = m[3];
        float py = m.length > 5 ? m[5] : 0;
        if (sxy == 0) {
            if (sxx == 49152 && syy == 49152) {
                return 8;
            }
            if (sxx == 81920 && syy == 81920) {
                return 9;
            }
            if (sxx == 0 && syy > 0) {
                return 18;
            }
            if (sxx == 0 && syy < 0) {
                return 19;
            }
            return -1;
        }
        if (py == 0) {
            if (syy > 0) {
                return sxy > 0 ? 2 : 3;
            }
            if (syy < 0) {
                return sxy > 0 ? 6 : 7;
            }
            return -1;
        }
        if (syy >= 0) {
            return sxy > 0 ? 10 : 11;
        }
        return sxy > 0 ? 14 : 15;
    }
}
