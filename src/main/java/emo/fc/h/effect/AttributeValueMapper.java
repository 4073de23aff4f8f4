package emo.fc.h.effect;

import com.android.java.awt.Color;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.SharedAttrLib;
import emo.fc.image.ColorResolver;
import emo.fc.image.ImportContext;
import emo.fc.export.ValueParser;
import emo.fc.image.BorderTypes;
import java.util.ArrayList;
import java.util.List;
import orge.dom4j.Element;

/**
 * Maps DrawingML attribute values of effects, lines and tiles to the codes the attribute sets
 * store, and back. The codes are those the shape readers use: rectangle alignment tl, t, tr, l,
 * ctr, r, bl, b, br is 0..8, compound and dash types are indexes of BorderTypes' tables, and the
 * line cap is sq 0, rnd 1, flat 2.
 */
public class AttributeValueMapper {

    private static final String[] RECT_ALIGN = {"tl", "t", "tr", "l", "ctr", "r", "bl", "b", "br"};

    /** Shadow algn; absent or unknown gives 7 ("b", DrawingML's default for shadows). */
    public int getShadowAlignment(String algn) {
        int i = ValueParser.findIndex(RECT_ALIGN, algn);
        return i < 0 ? 7 : i;
    }

    /** Tile algn; -1 when absent or unknown, and the caller leaves the alignment unset. */
    public int getTileAlignment(String algn) {
        return ValueParser.findIndex(RECT_ALIGN, algn);
    }

    /** The algn name of code 0..8, null for any other code. */
    public String getAlignName(int align) {
        return align >= 0 && align < RECT_ALIGN.length ? RECT_ALIGN[align] : null;
    }

    /** cmpd; an unknown value gives 0 (sng), as the shape line reader does. */
    public int getCompoundType(String cmpd) {
        int i = ValueParser.findIndex(BorderTypes.COMPOUND_TYPES, cmpd);
        return i < 0 ? 0 : i;
    }

    /** The cmpd name of a compound code, null outside the table. */
    public String toLineStyleName(int compound) {
        return compound >= 0 && compound < BorderTypes.COMPOUND_TYPES.length ? BorderTypes.COMPOUND_TYPES[compound] : null;
    }

    /** The val of a prstDash element; -1 when unknown, which the writers skip. */
    public int getDashType(Element prstDash) {
        return ValueParser.findIndex(BorderTypes.DASH_TYPES, prstDash.attributeValue("val"));
    }

    /** The prstDash name of dash code 0..7, null for any other code. */
    public String toDashName(int dash) {
        return dash >= 0 && dash < BorderTypes.DASH_TYPES.length ? BorderTypes.DASH_TYPES[dash] : null;
    }

    /** Line cap as a BasicStroke cap: flat 0, rnd 1, sq 2; anything else -1, and the caller skips it. */
    public int mapCapType(String cap) {
        if ("rnd".equals(cap)) {
            return 1;
        } else if ("sq".equals(cap)) {
            return 2;
        } else if ("flat".equals(cap)) {
            return 0;
        }
        return -1;
    }

    /** Focus rectangles (l, t, r, b) of path gradient variants 4..8, as the shape readers classify them. */
    private static final int[][] FILL_RECTS = {
            {100000, 100000, -100000, -100000}, {-100000, 100000, 100000, -100000}, {50000, 50000, 50000, 50000},
            {100000, -100000, -100000, 100000}, {-100000, -100000, 100000, 100000}};

    /** The path gradient variant 4..8 of a focus rectangle, -1 when it matches none. */
    public int mapFillRect(int l, int t, int r, int b) {
        for (int i = 0; i < FILL_RECTS.length; i++) {
            int[] rect = FILL_RECTS[i];
            if (rect[0] == l && rect[1] == t && rect[2] == r && rect[3] == b) {
                return i + 4;
            }
        }
        return -1;
    }

    /** The focus rectangle {l, t, r, b} of variant 4..8; all 0 for any other, which the writers skip. */
    public int[] getRectBounds(int variant) {
        return variant >= 4 && variant <= 8 ? FILL_RECTS[variant - 4].clone() : new int[4];
    }

    /**
     * The variant of a linear gradient of the given angle (whole degrees, a:lin ang): 0 runs the
     * style's own way (90, 0, 45 and 135 degrees), 1 the opposite (270, 180, 225, 315), each over
     * 45 degrees round its angle, as PresetPatternMapper buckets a:lin for VML and
     * DrawingMlShapeWriter writes the variants back (0 and 2 one way, 1 and 3 the other); -1 for
     * an angle outside a turn.
     */
    public int getLinearGradientVariant(int angle) {
        if (angle < 0 || angle >= 360) {
            return -1;
        }
        return angle >= 158 && angle < 338 ? 1 : 0;
    }

    /** The path of a path gradient: circle 1, rect 2, shape 3; anything else 0. */
    public int mapPathType(String path) {
        if ("circle".equals(path)) {
            return 1;
        } else if ("rect".equals(path)) {
            return 2;
        } else if ("shape".equals(path)) {
            return 3;
        }
        return 0;
    }

    /**
     * The start of a gradient fill: the fill on, not auto, no scheme colour, no pattern, merged
     * over spec (as the HTML shape reader starts its gradients). Returns the new spec.
     */
    public int createBaseFill(SharedAttrLib lib, int row, int spec) {
        int fill = lib.createRow(4);
        lib.putInt(fill, -233, 1);
        lib.putInt(fill, -480, 0);
        lib.putInt(fill, -231, 0);
        lib.putInt(fill, -104, 0);
        return lib.commit(fill, row, spec);
    }

    /**
     * Packed ARGB of gradient stops: each colour's RGB with the stop's transparency percent as
     * the alpha byte ((100 - t) * 255 / 100; a stop without a transparency keeps alpha 0).
     * null when a colour is missing.
     */
    public int[] mapColors(Color[] colors, int[] transparencies) {
        if (colors == null) {
            return null;
        }
        int[] values = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == null) {
                return null;
            }
            int rgb = colors[i].getRGB() & 0xFFFFFF;
            if (transparencies != null && i < transparencies.length) {
                rgb |= ((100 - transparencies[i]) * 255 / 100) << 24;
            }
            values[i] = rgb;
        }
        return values;
    }

    /** The stops of a gradient (packed colours, positions 0..1) merged over spec; the new spec. */
    public int applyGradientStops(SharedAttrLib lib, int row, int spec, int[] colors, float[] fractions) {
        int stops = lib.createRow(2);
        lib.setArray(stops, 112, colors, 536870967);
        lib.setArray(stops, 99, fractions, 536870968);
        return lib.commit(stops, row, spec);
    }

    /**
     * The stops of a gsLst in order: position (pos, 1/1000 %; -1 when missing), colour (phClr
     * stands for phColor, alpha for its opacity), transparency percent and the stop's luminance
     * shift, which the gradient keeps apart from the colour (ColorResolver's gradient mode).
     */
    public void parseGradientStops(Element gsLst, ImportContext context, IntList positions, ArrayList colors,
                                   IntList transparencies, IntList luminances, Color phColor, int alpha) {
        ColorResolver resolver = context.getColorResolver();
        List<?> stops = gsLst.elements();
        for (int i = 0; i < stops.size(); i++) {
            Element gs = (Element) stops.get(i);
            if (!"gs".equals(gs.getName())) {
                continue;
            }
            positions.add(NumberUtil2.parseInt(gs.attributeValue("pos"), -1));
            resolver.setGradientMode(true);
            resolver.parse(gs, phColor, alpha);
            resolver.setGradientMode(false);
            colors.add(resolver.getColor());
            transparencies.add(resolver.getTransparency());
            luminances.add(resolver.getSpaceIndex());
        }
    }

    /**
     * The transparency percent of a blip (the picture fill's transparency): from its a:alphaModFix
     * amt, opacity in 1/1000 %, so 60000 gives 40; the last one wins; 0 without one. A missing
     * amt is the schema's 100000 (opaque).
     */
    public int getBlipMode(Element blip) {
        int transparency = 0;
        if (blip == null) {
            return transparency;
        }
        List<?> children = blip.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            if ("alphaModFix".equals(child.getName())) {
                transparency = (100000 - NumberUtil2.parseInt(child.attributeValue("amt"), 100000)) / 1000;
            }
        }
        return transparency;
    }

    /**
     * The {x, y} offset of a preset shadow (a:prstShdw shdwN, preset = N - 1) moved by the preset's
     * own displacement, as PresetPatternMapper moves it for a text's preset shadow: 0 and 8/9 by
     * (6, 6), 1 by (-6, 6), 4 by (6, -6), 5 by (-6, -6), 12 by (3, 3), 13 by (-2, -2), 16 by
     * (-1, -1), 17 by (1, 1); the other presets keep the offset from dir and dist.
     */
    public int[] computeOffset(int preset, int[] offset) {
        int dx = 0;
        int dy = 0;
        switch (preset) {
            case 0:
            case 8:
            case 9:
                dx = 6;
                dy = 6;
                break;
            case 1:
                dx = -6;
                dy = 6;
                break;
            case 4:
                dx = 6;
                dy = -6;
                break;
            case 5:
                dx = -6;
                dy = -6;
                break;
            case 12:
                dx = 3;
                dy = 3;
                break;
            case 13:
                dx = -2;
                dy = -2;
                break;
            case 16:
                dx = -1;
                dy = -1;
                break;
            case 17:
                dx = 1;
                dy = 1;
                break;
        }
        return new int[] {offset[0] + dx, offset[1] + dy};
    }
}
