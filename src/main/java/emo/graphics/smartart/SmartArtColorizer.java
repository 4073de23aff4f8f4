/*
 * Recolors a SmartArt shape tree for a chosen color index. recolorSmartArt stores the index on the
 * shape and maps related layout types onto one shared type. For each type it gathers child and
 * assist shapes into a Vector and passes that list to a scheme method. Each scheme turns the index
 * into a category and a palette group, looks up fixed RGB values in getPaletteColor, and funnels
 * every shape through applyShapeColors. The static currentShape is set before any scheme runs and
 * is read inside applyShapeColors. Styles are applied only after all recoloring.
 */
package emo.graphics.smartart;

import app.editor.ShapeObject;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.graphics.attr.BorderAttrHelper;

import java.util.Vector;

/**
 * Every member is static, and currentShape is the only state kept between calls, so each recolor
 * pass has to run start to finish before another begins.
 */
public class SmartArtColorizer {
    // SmartArt currently being recolored, consulted when applying shades
    private static ShapeObject currentShape;

    /**
     * Looks up a fixed color by palette and role. Palettes 3 to 8 share one layout: roles 1 to 12
     * give fixed tints and shades, and every other role, 0 included, returns the palette's base
     * color at the end of its block. Any other palette index, such as 1 or the -1 that
     * getColorGroup returns for unknown indexes, uses one shared table covering roles 13 to 21 and
     * falls back to black. For example, getPaletteColor(3, 14) returns palette 3's base color,
     * because role 14 is only handled outside the palette blocks.
     */
    private static Color getPaletteColor(int paletteIndex, int role) {
        if (paletteIndex == 3) {
            if (role == 1) {
                return ColorUtil.getColor(208, 216, 232);
            }
            if (role == 2) {
                return ColorUtil.getColor(194, 205, 225);
            }
            if (role == 3) {
                return ColorUtil.getColor(233, 237, 244);
            }
            if (role == 4) {
                return ColorUtil.getColor(71, 116, 171);
            }
            if (role == 5) {
                return ColorUtil.getColor(161, 180, 212);
            }
            if (role == 6) {
                return ColorUtil.getColor(56, 93, 138);
            }
            if (role == 7) {
                return ColorUtil.getColor(186, 199, 222);
            }
            if (role == 8) {
                return ColorUtil.getColor(178, 193, 219);
            }
            if (role == 9) {
                return ColorUtil.getColor(75, 123, 180);
            }
            if (role == 10) {
                return ColorUtil.getColor(61, 102, 150);
            }
            if (role == 11) {
                return ColorUtil.getColor(83, 131, 190);
            }
            if (role == 12) {
                return ColorUtil.getColor(115, 148, 197);
            }
            // Fallback for role 0 and any role outside 1..12; callers use role 0 to get this base
            // color.
            return ColorUtil.getColor(79, 129, 189);
        }
        if (paletteIndex == 4) {
            if (role == 1) {
                return ColorUtil.getColor(232, 208, 208);
            }
            if (role == 2) {
                return ColorUtil.getColor(226, 194, 194);
            }
            if (role == 3) {
                return ColorUtil.getColor(244, 233, 233);
            }
            if (role == 4) {
                return ColorUtil.getColor(174, 72, 69);
            }
            if (role == 5) {
                return ColorUtil.getColor(214, 161, 160);
            }
            if (role == 6) {
                return ColorUtil.getColor(140, 56, 54);
            }
            if (role == 7) {
                return ColorUtil.getColor(223, 187, 186);
            }
            if (role == 8) {
                return ColorUtil.getColor(220, 179, 178);
            }
            if (role == 9) {
                return ColorUtil.getColor(183, 76, 73);
            }
            if (role == 10) {
                return ColorUtil.getColor(153, 62, 60);
            }
            if (role == 11) {
                return ColorUtil.getColor(193, 84, 82);
            }
            if (role == 12) {
                return ColorUtil.getColor(200, 115, 114);
            }
            return ColorUtil.getColor(192, 80, 77);
        }
        if (paletteIndex == 5) {
            if (role == 1) {
                return ColorUtil.getColor(222, 231, 209);
            }
            if (role == 2) {
                return ColorUtil.getColor(213, 224, 196);
            }
            if (role == 3) {
                return ColorUtil.getColor(239, 243, 234);
            }
            if (role == 4) {
                return ColorUtil.getColor(140, 169, 80);
            }
            if (role == 5) {
                return ColorUtil.getColor(192, 210, 164);
            }
            if (role == 6) {
                return ColorUtil.getColor(113, 137, 63);
            }
            if (role == 7) {
                return ColorUtil.getColor(208, 221, 188);
            }
            if (role == 8) {
                return ColorUtil.getColor(203, 218, 181);
            }
            if (role == 9) {
                return ColorUtil.getColor(148, 178, 85);
            }
            if (role == 10) {
                return ColorUtil.getColor(123, 148, 69);
            }
            if (role == 11) {
                return ColorUtil.getColor(156, 188, 93);
            }
            if (role == 12) {
                return ColorUtil.getColor(169, 195, 121);
            }
            return ColorUtil.getColor(155, 187, 89);
        }
        if (paletteIndex == 6) {
            if (role == 1) {
                return ColorUtil.getColor(216, 211, 224);
            }
            if (role == 2) {
                return ColorUtil.getColor(205, 198, 215);
            }
            if (role == 3) {
                return ColorUtil.getColor(237, 234, 240);
            }
            if (role == 4) {
                return ColorUtil.getColor(115, 90, 146);
            }
            if (role == 5) {
                return ColorUtil.getColor(179, 168, 196);
            }
            if (role == 6) {
                return ColorUtil.getColor(92, 71, 118);
            }
            if (role == 7) {
                return ColorUtil.getColor(199, 191, 211);
            }
            if (role == 8) {
                return ColorUtil.getColor(192, 184, 206);
            }
            if (role == 9) {
                return ColorUtil.getColor(122, 95, 154);
            }
            if (role == 10) {
                return ColorUtil.getColor(101, 78, 128);
            }
            if (role == 11) {
                return ColorUtil.getColor(130, 103, 163);
            }
            if (role == 12) {
                return ColorUtil.getColor(148, 128, 174);
            }
            return ColorUtil.getColor(128, 100, 162);
        }
        if (paletteIndex == 7) {
            if (role == 1) {
                return ColorUtil.getColor(208, 227, 234);
            }
            if (role == 2) {
                return ColorUtil.getColor(193, 219, 229);
            }
            if (role == 3) {
                return ColorUtil.getColor(233, 241, 245);
            }
            if (role == 4) {
                return ColorUtil.getColor(67, 155, 179);
            }
            if (role == 5) {
                return ColorUtil.getColor(160, 202, 217);
            }
            if (role == 6) {
                return ColorUtil.getColor(53, 125, 145);
            }
            if (role == 7) {
                return ColorUtil.getColor(186, 215, 226);
            }
            if (role == 8) {
                return ColorUtil.getColor(177, 210, 223);
            }
            if (role == 9) {
                return ColorUtil.getColor(71, 164, 189);
            }
            if (role == 10) {
                return ColorUtil.getColor(58, 136, 157);
            }
            if (role == 11) {
                return ColorUtil.getColor(80, 173, 199);
            }
            if (role == 12) {
                return ColorUtil.getColor(112, 183, 205);
            }
            return ColorUtil.getColor(75, 172, 198);
        }
        if (paletteIndex == 8) {
            if (role == 1) {
                return ColorUtil.getColor(252, 221, 207);
            }
            if (role == 2) {
                return ColorUtil.getColor(251, 211, 193);
            }
            if (role == 3) {
                return ColorUtil.getColor(253, 239, 233);
            }
            if (role == 4) {
                return ColorUtil.getColor(224, 135, 63);
            }
            if (role == 5) {
                return ColorUtil.getColor(249, 190, 158);
            }
            if (role == 6) {
                return ColorUtil.getColor(182, 109, 49);
            }
            if (role == 7) {
                return ColorUtil.getColor(251, 206, 185);
            }
            if (role == 8) {
                return ColorUtil.getColor(250, 201, 176);
            }
            if (role == 9) {
                return ColorUtil.getColor(236, 143, 66);
            }
            if (role == 10) {
                return ColorUtil.getColor(197, 119, 54);
            }
            if (role == 11) {
                return ColorUtil.getColor(247, 152, 75);
            }
            if (role == 12) {
                return ColorUtil.getColor(248, 165, 110);
            }
            return ColorUtil.getColor(247, 150, 70);
        }
        // These roles are reachable only when paletteIndex lies outside 3..8; callers reach this
        // table with palette 1 or with a group of -1.
        if (role == 13) {
            return ColorUtil.getColor(27, 65, 113);
        }
        if (role == 14) {
            return ColorUtil.getColor(31, 73, 125);
        }
        if (role == 15) {
            return ColorUtil.getColor(238, 236, 225);
        }
        if (role == 16) {
            return ColorUtil.getColor(204, 207, 215);
        }
        if (role == 17) {
            return ColorUtil.getColor(203, 203, 203);
        }
        if (role == 18) {
            return ColorUtil.getColor(189, 193, 204);
        }
        if (role == 19) {
            return ColorUtil.getColor(170, 170, 170);
        }
        if (role == 20) {
            return ColorUtil.getColor(171, 177, 191);
        }
        if (role == 21) {
            return ColorUtil.getColor(22, 56, 98);
        }
        // Any role not handled above, including roles 1 to 12 with a palette outside 3..8, ends
        // here.
        return Color.black;
    }

    /**
     * Steps each RGB channel from start toward end in integer units, with index 0 giving start.
     * Callers pass index 0..total-1, so the end color itself is never reached, and total must be
     * positive. Worked example for red 100 to 107 over total 3 at index 2: rd is 7, 7/3 is 2, so r
     * is 100 + 2*2 = 104. The remainder is 1, and index 2 is greater than 1, so one is added and r
     * becomes 105.
     */
    private static Color interpolateColor(Color start, Color end, int index, int total) {
        int r0 = start.getRed();
        int g0 = start.getGreen();
        int b0 = start.getBlue();
        int r1 = end.getRed();
        int g1 = end.getGreen();
        int b1 = end.getBlue();
        int rd = r1 - r0;
        int r = r0 + (rd / total * index);
        int gd = g1 - g0;
        int g = g0 + (gd / total * index);
        int bd = b1 - b0;
        int b = b0 + (bd / total * index);
        // Java's % keeps the sign of the dividend, so a channel that decreases has a remainder of
        // zero or less and gets no correction below. For red going down by 7 over 3 steps, the
        // remainder is -1 and is skipped.
        int rdm = rd % total;
        int gdm = gd % total;
        int bdm = bd % total;
        if (rdm > 0) {
            // Adds min(index, remainder), so the leftover units from integer division are spread
            // one per step over the first steps instead of being dropped.
            r += index <= rdm ? index : rdm;
        }
        if (gdm > 0) {
            g += index <= gdm ? index : gdm;
        }
        if (bdm > 0) {
            b += index <= bdm ? index : bdm;
        }
        return ColorUtil.getColor(r, g, b);
    }

    /**
     * Blends two colors linearly in hue, saturation and brightness, moving the fraction
     * index/totalFloat of the way from start to end. For example, index 1 with totalFloat 2 lands
     * halfway between the HSB components. The hue difference is taken directly, without choosing
     * the shorter way around the color wheel.
     */
    private static Color blendHsbColor(Color start, Color end, float index, float totalFloat) {
        float[] hsb0 = new float[3];
        Color.RGBtoHSB(start.getRed(), start.getGreen(), start.getBlue(), hsb0);
        float[] hsb1 = new float[3];
        Color.RGBtoHSB(end.getRed(), end.getGreen(), end.getBlue(), hsb1);
        float dh = hsb1[0] - hsb0[0];
        float ds = hsb1[1] - hsb0[1];
        float db = hsb1[2] - hsb0[2];
        // Guards against division by zero. With a total of zero, index is used directly as the
        // fraction.
        if (totalFloat == 0.0f) {
            totalFloat = 1.0f;
        }
        float h = hsb0[0] + ((dh * index) / totalFloat);
        float s = hsb0[1] + ((ds * index) / totalFloat);
        float b = hsb0[2] + ((db * index) / totalFloat);
        return Color.getHSBColor(h, s, b);
    }

    /**
     * Single point through which every scheme writes colors. It sets the fill, line and text
     * colors together (in that parameter order), then replaces the shape's fill attribute entry
     * with one that computeChecked derives from the current fill attributes and shadeIdx. Null
     * colors are passed through unchanged.
     */
    private static void applyShapeColors(ShapeObject shape, Color fill, Color line, Color text, int shadeIdx) {
        // layout type 85 uses a half shade instead of none
        if (currentShape != null && currentShape.getSmartArt_Type() == 85 && shadeIdx == 0) {
            // Checks the raw stored type, not the normalized one, and only changes a shade of
            // exactly 0, so an explicit shade such as 10 or 60 is kept.
            shadeIdx = 50;
        }
        shape.setSmartArt_Color(fill, line, text);
        shape.setFillAttLib(shape.getFillInfo().computeChecked(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib(), shadeIdx));
    }

    /**
     * Applies one set of colors and one shade to each shape in order; an empty list changes
     * nothing.
     */
    private static void applyColorsToAll(Vector<ShapeObject> shapes, Color fill, Color line, Color text, int shadeIdx) {
        for (ShapeObject shape : shapes) {
            applyShapeColors(shape, fill, line, text, shadeIdx);
        }
    }

    /**
     * Accent scheme chosen by colorIndex. Index 1 uses a fixed shared-table gray, 2 and 3 another
     * shared entry, and 4 cycles base colors across palettes 4 to 8 with white text. Categories 1
     * to 6 each pick a fill or gradient from the index's palette group. Any other index has
     * category -1 and, apart from 1 to 4, leaves the shapes untouched.
     */
    private static void applyAccentColors(Vector<ShapeObject> shapes, int colorIndex) {
        int type = getColorCategory(colorIndex);
        int paletteType = getColorGroup(colorIndex);
        if (colorIndex == 1) {
            applyColorsToAll(shapes, getPaletteColor(1, 19), null, null, 0);
            return;
        }
        if (colorIndex == 2 || colorIndex == 3) {
            applyColorsToAll(shapes, getPaletteColor(1, 20), null, null, 0);
        } else if (colorIndex == 4) {
            // Role 0 across rows 4 to 8 with fillMode 0: each shape gets a palette base fill, a
            // null line and white text.
            applyPaletteDefault(shapes, 0, true, Color.white, 0);
        } else if (type == 1) {
            applyColorsDefault(shapes, null, colorIndex, true, false, 0);
        } else if (type == 2 || type == 3) {
            // Categories 2 and 3 share one flat role-8 fill with a null line and black text.
            applyColorsToAll(shapes, getPaletteColor(paletteType, 8), null, Color.black, 0);
        } else if (type == 4) {
            Color start = getPaletteColor(paletteType, 9);
            Color mid = getPaletteColor(paletteType, 5);
            // The line slot gets null because setFill is false, and text is white; colors step
            // from role 9 toward role 5 across the shapes.
            applyLinearGradient(shapes, null, start, mid, true, false, false, Color.white);
        } else if (type == 5) {
            Color start = getPaletteColor(paletteType, 9);
            Color mid = getPaletteColor(paletteType, 5);
            // Mirror gradient without setFill, so the line slot gets null; text is chosen inside
            // the mirror method.
            applyMirrorGradientIndexed(shapes, null, start, mid, true, false, false);
        } else if (type == 6) {
            Color start = getPaletteColor(paletteType, 9);
            Color mid = getPaletteColor(paletteType, 2);
            applyLinearGradient(shapes, null, start, mid, true, false, false, Color.white);
        }
    }

    /**
     * Shorthand for applyColorScheme with Color.white as the line argument, which the scheme later
     * passes on as the text color in most branches.
     */
    private static void applyColorsDefault(Vector<ShapeObject> shapes, Vector<Integer> groups, int colorIndex, boolean first, boolean second, int shadeIdx) {
        applyColorScheme(shapes, groups, colorIndex, first, second, shadeIdx, Color.white);
    }

    /**
     * Always starts at palette row 4, so the rows cycle through 4 to 8, with shade 0.
     */
    private static void applyPaletteDefault(Vector<ShapeObject> shapes, int role, boolean first, Color line, int fillMode) {
        applyPaletteColors(shapes, 4, role, first, line, fillMode, 0);
    }

    /**
     * The first int goes to applyPaletteColors as the starting palette row and the second as the
     * role. grayIncrement true selects fillMode 1, where the line equals the fill; false selects
     * fillMode 2, where the line stays white.
     */
    private static void applyPaletteShade(Vector<ShapeObject> shapes, int paletteIndex, int role, boolean first, Color line, boolean grayIncrement) {
        applyPaletteColors(shapes, paletteIndex, role, first, line, grayIncrement ? 1 : 2, 0);
    }

    /**
     * Gives every shape in a group the same rampColor fill, with a shade that grows with the
     * group's position. groups == null means one shape per group; otherwise each entry counts
     * consecutive shapes, and the counts must not add up to more than shapes.size() or Vector.get
     * throws. lineColor is passed as the text color. The line is white when first is false or
     * rampColor equals white, and null otherwise.
     */
    private static void applyRampColors(Vector<ShapeObject> shapes, Vector<Integer> groups, Color rampColor, Color lineColor, boolean first) {
        int total = groups == null ? shapes.size() : groups.size();
        int key = 0;
        for (int i = 0; i < total; i++) {
            int count = groups == null ? 1 : groups.get(i);
            for (int j = 0; j < count; j++) {
                ShapeObject shape = shapes.get(key++);
                Color alt = first ? rampColor : Color.white;
                // shade grows with the group position
                int shade = total == 1 ? 10 : 50 / total * (i + 1);
                // Maps the first flag to a line color: a non-white ramp color becomes null, while
                // white (either from first being false or from rampColor itself being white) is
                // kept.
                if (!alt.equals(Color.white)) {
                    alt = null;
                }
                applyShapeColors(shape, rampColor, alt, lineColor, shade);
            }
        }
    }

    /**
     * HSB gradient with shade 0; descend puts the gradient color in the fill slot, and applyFill
     * decides whether the other slot repeats it or is white.
     */
    private static void applyRampGradient(Vector<ShapeObject> shapes, Vector<Integer> groups, Color topColor, Color bottomColor, Color line, boolean descend, boolean applyFill) {
        applyIndexedGradient(shapes, groups, topColor, bottomColor, line, descend, applyFill, 0);
    }

    /**
     * Gives each group one color stepped by interpolateColor; the first group gets start and the
     * last gets one step short of end. For 1 group that means start only. first decides whether
     * the stepped color is the fill and the other color the line, or the reverse. The other color
     * is the stepped color when secondSwitch is set, white otherwise, and null when setFill is
     * false.
     */
    private static void applyLinearGradient(Vector<ShapeObject> shapes, Vector<Integer> groups, Color start, Color end, boolean first, boolean secondSwitch, boolean setFill, Color line) {
        int total = groups == null ? shapes.size() : groups.size();
        int key = 0;
        for (int i = 0; i < total; i++) {
            int count = groups == null ? 1 : groups.get(i);
            for (int j = 0; j < count; j++) {
                ShapeObject shape = shapes.get(key++);
                Color mid = interpolateColor(start, end, i, total);
                Color alt = secondSwitch ? mid : Color.white;
                if (!setFill) {
                    alt = null;
                }
                if (first) {
                    applyShapeColors(shape, mid, alt, line, 0);
                } else {
                    applyShapeColors(shape, alt, mid, line, 0);
                }
            }
        }
    }

    /**
     * Same stepping as the linear gradient, but with setFill fixed to true so the second slot is
     * never null.
     */
    private static void applyRadialGradient(Vector<ShapeObject> shapes, Vector<Integer> groups, Color start, Color end, boolean first, boolean secondSwitch, Color line) {
        applyLinearGradient(shapes, groups, start, end, first, secondSwitch, true, line);
    }

    /**
     * Mirror gradient with setFill fixed to true.
     */
    private static void applyMirrorGradient(Vector<ShapeObject> shapes, Vector<Integer> groups, Color start, Color end, boolean first, boolean secondSwitch) {
        applyMirrorGradientIndexed(shapes, groups, start, end, first, secondSwitch, true);
    }

    /**
     * Blends toward end up to the middle group and back toward start afterwards. For 5 groups, mid
     * is 2, the indexes run 0,1,2,2,1 and the divisor is 3, giving fractions 0, 1/3, 2/3, 2/3,
     * 1/3. For 4 groups, the indexes 0,1,2,1 over a divisor of 2 give 0, 0.5, 1, 0.5.
     */
    private static void applyMirrorGradientIndexed(Vector<ShapeObject> shapes, Vector<Integer> groups, Color start, Color end, boolean first, boolean secondSwitch, boolean setFill) {
        int total = groups == null ? shapes.size() : groups.size();
        int key = 0;
        for (int i = 0; i < total; i++) {
            int count = groups == null ? 1 : groups.get(i);
            // colors run up to the middle group and back down again
            int mid = total / 2;
            int index = i > mid ? (total - i) : i;
            for (int j = 0; j < count; j++) {
                ShapeObject shape = shapes.get(key++);
                // Adding total % 2 keeps odd counts from reaching the full end color. With an even
                // count, the middle group gets exactly end.
                Color mirror = blendHsbColor(start, end, (float) index, (float) (mid + (total % 2)));
                Color alt = secondSwitch ? mirror : Color.white;
                if (!setFill) {
                    alt = null;
                }
                Color tertiary = Color.white;
                Color dark = Color.black;
                // The comparison is by reference, not by RGB value, so black text is chosen when
                // the color in the fill slot is the Color.white constant that alt holds when
                // secondSwitch is false; otherwise text is white.
                Color textColor = (first ? mirror : alt) == tertiary ? dark : tertiary;
                if (first) {
                    applyShapeColors(shape, mirror, alt, textColor, 0);
                } else {
                    applyShapeColors(shape, alt, mirror, textColor, 0);
                }
            }
        }
    }

    /**
     * HSB gradient in which the first group gets start and, with two or more groups, the last gets
     * exactly end, since the divisor is total-1. For 3 groups the fractions are 0, 0.5 and 1; a
     * single group divides by 1 and stays at start. The shape count per group follows groups, as
     * in the other gradient methods.
     */
    private static void applyIndexedGradient(Vector<ShapeObject> shapes, Vector<Integer> groups, Color start, Color end, Color line, boolean descend, boolean applyFill, int shadeIdx) {
        int total = groups == null ? shapes.size() : groups.size();
        int key = 0;
        for (int i = 0; i < total; i++) {
            int count = groups == null ? 1 : groups.get(i);
            for (int j = 0; j < count; j++) {
                ShapeObject shape = shapes.get(key++);
                // The divisor is total for a single group only to keep it nonzero; index 0 gives
                // start either way.
                Color grad = blendHsbColor(start, end, (float) i, (float) (total == 1 ? total : total - 1));
                Color alt = applyFill ? grad : Color.white;
                if (descend) {
                    applyShapeColors(shape, grad, alt, line, shadeIdx);
                } else {
                    applyShapeColors(shape, alt, grad, line, shadeIdx);
                }
            }
        }
    }

    /**
     * Applies one set of colors to all shapes. The defaults are a white fill, and a line and text
     * that are black for index 1 and white otherwise. Indexes 2 and 3 take shared-table fills and
     * lines with black text, and the categories pick palette roles from the index's group.
     * Category 6 also raises the shade to 20. Unknown indexes keep the defaults.
     */
    private static void applyLevelColors(Vector<ShapeObject> shapes, int colorIndex) {
        Color primaryFill = Color.white;
        Color lineColor = colorIndex == 1 ? Color.black : Color.white;
        Color fontColor = lineColor;
        int openShade = 0;
        int type = getColorCategory(colorIndex);
        int paletteType = getColorGroup(colorIndex);
        if (colorIndex == 2) {
            primaryFill = getPaletteColor(1, 13);
            lineColor = getPaletteColor(1, 14);
            fontColor = Color.black;
        } else if (colorIndex != 3) {
            if (colorIndex == 4 || colorIndex == 5) {
                // Index 5 is category 1 but is caught here first; the result matches the
                // category-1 path, since group 4 minus 1 is also palette 3.
                primaryFill = getPaletteColor(3, 0);
            } else if (type == 1) {
                // Category 1 looks one palette lower than its group: index 5 maps to group 4 and
                // then palette 3, and index 8 maps to group 7 and then palette 6.
                int line = paletteType - 1;
                primaryFill = getPaletteColor(line, 0);
            } else if (type == 2) {
                lineColor = getPaletteColor(paletteType, 4);
                fontColor = Color.black;
            } else if (type == 3) {
                primaryFill = getPaletteColor(paletteType, 0);
            } else if (type == 4) {
                primaryFill = getPaletteColor(paletteType, 4);
            } else if (type == 5) {
                primaryFill = getPaletteColor(paletteType, 10);
            } else if (type == 6) {
                primaryFill = getPaletteColor(paletteType, 0);
                openShade = 20;
            }
        } else {
            primaryFill = getPaletteColor(1, 14);
            lineColor = getPaletteColor(1, 15);
            fontColor = Color.black;
        }
        applyColorsToAll(shapes, primaryFill, lineColor, fontColor, openShade);
    }

    /**
     * Single-node form of the level colors, with the color in the line slot for index 1, index 2
     * and category 2, and in the fill slot otherwise; text is white except for index 1 and index
     * 2. Index 4 uses palette 3 here, and category 1 again looks one palette below its group.
     */
    private static void applyNodeScheme(ShapeObject node, int colorIndex) {
        Color primaryFill = Color.white;
        Color secondaryFill = Color.white;
        Color fontColor = Color.white;
        int type = getColorCategory(colorIndex);
        int paletteType = getColorGroup(colorIndex);
        int openShade = 0;
        if (colorIndex == 1) {
            fontColor = Color.black;
            secondaryFill = Color.black;
        } else if (colorIndex == 2) {
            secondaryFill = getPaletteColor(1, 13);
            fontColor = getPaletteColor(1, 14);
        } else if (colorIndex == 3) {
            primaryFill = getPaletteColor(1, 14);
        } else if (colorIndex == 4) {
            primaryFill = getPaletteColor(3, 0);
        } else if (type == 1) {
            int line = paletteType - 1;
            primaryFill = getPaletteColor(line, 0);
        } else if (type == 2) {
            secondaryFill = getPaletteColor(paletteType, 4);
        } else if (type == 3) {
            primaryFill = getPaletteColor(paletteType, 0);
        } else if (type == 4) {
            primaryFill = getPaletteColor(paletteType, 4);
        } else if (type == 5) {
            primaryFill = getPaletteColor(paletteType, 10);
        } else if (type == 6) {
            primaryFill = getPaletteColor(paletteType, 0);
            openShade = 20;
        }
        applyShapeColors(node, primaryFill, secondaryFill, fontColor, openShade);
    }

    /**
     * Chooses a light fill for one shape from the index (role 1, 7, 8 or a shared-table entry).
     * The variable named textColor, always white, goes into the line slot, and black goes into the
     * text slot. Unknown indexes get a white fill.
     */
    private static void applyShapeTextColor(ShapeObject shape, int colorIndex) {
        Color textColor = Color.white;
        Color fillColor = Color.white;
        int type = getColorCategory(colorIndex);
        int paletteType = getColorGroup(colorIndex);
        if (colorIndex == 1) {
            fillColor = getPaletteColor(1, 19);
        } else if (colorIndex == 2 || colorIndex == 3) {
            fillColor = getPaletteColor(1, 20);
        } else if (colorIndex == 4) {
            fillColor = getPaletteColor(4, 1);
        } else if (type == 1) {
            fillColor = getPaletteColor(paletteType, 1);
        } else if (type == 2) {
            fillColor = getPaletteColor(paletteType, 8);
        } else if (type == 3) {
            fillColor = getPaletteColor(paletteType, 8);
        } else if (type == 4 || type == 6) {
            fillColor = getPaletteColor(paletteType, 1);
        } else if (type == 5) {
            fillColor = getPaletteColor(paletteType, 7);
        }
        applyShapeColors(shape, fillColor, textColor, Color.black, 0);
    }

    /**
     * The first branch runs only for category -1 or category 2, and never for index 4. That covers
     * indexes 1 to 3, unknown indexes and the category-2 indexes, which get one flat fill, line
     * and text for all shapes. Every other index goes to applyColorScheme with first false and
     * black as the line argument.
     */
    private static void applyTextScheme(Vector<ShapeObject> shapes, int colorIndex) {
        int type = getColorCategory(colorIndex);
        if ((type < 3 || type > 6) && type != 1 && colorIndex != 4) {
            Color fillColor = Color.white;
            Color fontColor = Color.black;
            Color lineColor = Color.black;
            if (colorIndex == 1) {
                fillColor = getPaletteColor(1, 17);
                lineColor = fontColor;
            } else if (colorIndex == 2) {
                fillColor = getPaletteColor(1, 16);
                fontColor = getPaletteColor(1, 14);
                lineColor = fontColor;
            } else if (colorIndex == 3) {
                fillColor = getPaletteColor(1, 15);
                lineColor = getPaletteColor(1, 14);
            } else if (getColorCategory(colorIndex) == 2) {
                // Repeats the category test already held in type; reached only for category-2
                // indexes, which get a light role-1 fill and a base-color line.
                fillColor = getPaletteColor(getColorGroup(colorIndex), 1);
                lineColor = getPaletteColor(getColorGroup(colorIndex), 0);
            }
            for (ShapeObject shape : shapes) {
                applyShapeColors(shape, fillColor, lineColor, fontColor, 0);
            }
            return;
        }
        applyColorScheme(shapes, null, colorIndex, false, false, 0, Color.black);
    }

    /**
     * Central scheme: indexes 1 to 3 get fixed flat colors, index 4 cycles palettes, and
     * categories 1 to 6 use gradients, ramps or flat palette colors from the index's group. first
     * selects whether the main color is the fill or the line, and secondSwitch whether the other
     * slot repeats it. The line argument is passed on to the helpers, which use it as the text
     * color. A null or empty list returns at once, and an empty groups vector becomes null,
     * meaning one shape per group. Unknown indexes above 4 change nothing.
     */
    private static void applyColorScheme(Vector<ShapeObject> shapes, Vector<Integer> groups, int colorIndex, boolean first, boolean secondSwitch, int shadeIdx, Color line) {
        if (shapes == null || shapes.size() < 1) {
            return;
        }
        if (groups != null && groups.isEmpty()) {
            groups = null;
        }
        int type = getColorCategory(colorIndex);
        int paletteType = getColorGroup(colorIndex);
        if (colorIndex == 1) {
            applyColorsToAll(shapes, Color.white, Color.black, Color.black, 0);
            return;
        }
        if (colorIndex == 2) {
            applyColorsToAll(shapes, Color.white, getPaletteColor(1, 13), getPaletteColor(1, 14), 0);
            return;
        }
        if (colorIndex == 3) {
            Color startColor = getPaletteColor(1, 14);
            Color endColor = secondSwitch ? startColor : getPaletteColor(1, 15);
            if (!first) {
                startColor = getPaletteColor(1, 15);
                endColor = getPaletteColor(1, 14);
            }
            Color white = Color.white;
            // Reference comparison against the Color.white constant; when the color in the fill
            // slot is that constant, the text switches to black.
            if (first ? startColor == white : endColor == white) {
                white = Color.black;
            }
            applyColorsToAll(shapes, startColor, endColor, white, 0);
            return;
        }
        if (colorIndex == 4) {
            int role = 4;
            // The value 4 goes in as the starting palette row and shadeIdx as the role, so
            // shadeIdx 0 gives the base colors of palettes 4 to 8 in turn.
            applyPaletteShade(shapes, role, shadeIdx, first, line, secondSwitch);
        } else if (type == 1) {
            // shadeIdx serves as the palette role here. Category-1 groups are 4 to 7, so the
            // second palette, paletteType + 1, stays within 5 to 8.
            Color primary = getPaletteColor(paletteType, shadeIdx);
            int colIdx = paletteType + 1;
            Color secondary = getPaletteColor(colIdx, shadeIdx);
            applyRampGradient(shapes, groups, primary, secondary, line, first, secondSwitch);
        } else if (type == 2) {
            // With first set, the line uses role 4; otherwise shadeIdx picks the role, so shadeIdx
            // 0 gives the base color. The fill is always white.
            int role = first ? 4 : shadeIdx;
            Color primary = getPaletteColor(paletteType, role);
            applyColorsToAll(shapes, Color.white, primary, Color.black, 0);
        } else if (type == 3) {
            Color primary = getPaletteColor(paletteType, 0);
            Color secondary = secondSwitch ? primary : Color.white;
            if (first) {
                applyColorsToAll(shapes, primary, secondary, line, 0);
            } else {
                applyColorsToAll(shapes, secondary, primary, line, 0);
            }
        } else if (type == 4) {
            applyRadialGradient(shapes, groups, getPaletteColor(paletteType, 4), getPaletteColor(paletteType, 5), first, secondSwitch, line);
        } else if (type == 5) {
            applyMirrorGradient(shapes, groups, getPaletteColor(paletteType, 6), getPaletteColor(paletteType, 7), first, secondSwitch);
        } else if (type == 6) {
            if (!first) {
                // Subtracting 2 turns each category-6 index into the category-4 index of the same
                // group: 13 becomes 11, 18 becomes 16, and 38 becomes 36. The not-first case is
                // therefore drawn as a radial gradient.
                int newType = colorIndex - 2;
                applyColorScheme(shapes, groups, newType, first, secondSwitch, shadeIdx, line);
                return;
            }
            Color start = getPaletteColor(paletteType, 0);
            applyRampColors(shapes, groups, start, line, secondSwitch);
        }
    }

    /**
     * Cycles the palette row as paletteRow + i % 5, so starting at row 4 the shapes get rows
     * 4,5,6,7,8,4,... and starting at row 3 they get 3..7. fillMode 0 makes the second color null,
     * 1 makes it equal the primary, and any other value leaves it white. first chooses which slot
     * holds the primary. tertiary is the text color.
     */
    private static void applyPaletteColors(Vector<ShapeObject> shapes, int paletteRow, int colorRole, boolean first, Color tertiary, int fillMode, int shadeIdx) {
        int total = shapes.size();
        Color primary = null;
        Color secondary = Color.white;
        for (int i = 0; i < total; i++) {
            ShapeObject shape = shapes.get(i);
            int rowIndex = paletteRow + (i % 5);
            primary = getPaletteColor(rowIndex, colorRole);
            if (fillMode == 0) {
                secondary = null;
            } else if (fillMode == 1) {
                secondary = primary;
            }
            if (first) {
                applyShapeColors(shape, primary, secondary, tertiary, shadeIdx);
            } else {
                applyShapeColors(shape, secondary, primary, tertiary, shadeIdx);
            }
        }
    }

    /**
     * Outline colors for the given index; the fixed 4 passed along is not read by
     * applyOutlineLevels.
     */
    private static void applyDefaultOutline(Vector<ShapeObject> shapes, int colorIndex) {
        applyOutlineLevels(shapes, 4, colorIndex);
    }

    /**
     * Light background fill: role 1 of the group for categories 1 to 4 and 6, and role 7 for
     * category 5, with index 1 to 4 taking fixed entries. The line is null and the text black.
     * Unknown indexes get a white fill.
     */
    private static void applyBackgroundScheme(Vector<ShapeObject> shapes, int colorIndex) {
        Color primary = Color.white;
        int type = getColorCategory(colorIndex);
        int paletteType = getColorGroup(colorIndex);
        if (colorIndex == 1) {
            primary = getPaletteColor(1, 17);
        } else if (colorIndex == 2 || colorIndex == 3) {
            primary = getPaletteColor(1, 16);
        } else if (colorIndex == 4) {
            primary = getPaletteColor(4, 1);
        } else if (type == 1 || type == 3 || type == 4 || type == 2 || type == 6) {
            primary = getPaletteColor(paletteType, 1);
        } else if (type == 5) {
            primary = getPaletteColor(paletteType, 7);
        }
        applyColorsToAll(shapes, primary, null, Color.black, 0);
    }

    /**
     * Outline colors by index. Flat branches fall through to the final call with primary as the
     * fill and secondary as the line. The gradient and palette branches return early. Category 6
     * first ramps from its group's role-2 color and then runs the category-4 outline of the same
     * group on the same shapes, so the radial colors are the ones set last.
     */
    private static void applyOutlineLevels(Vector<ShapeObject> shapes, int role, int colorIndex) {
        Color primary = Color.white;
        Color secondary = Color.white;
        Color line = Color.black;
        int type = getColorCategory(colorIndex);
        int paletteType = getColorGroup(colorIndex);
        if (colorIndex == 1) {
            applyColorsToAll(shapes, getPaletteColor(1, 17), line, line, 0);
            return;
        }
        if (colorIndex == 2) {
            primary = getPaletteColor(1, 16);
            secondary = getPaletteColor(1, 13);
        } else if (colorIndex == 3) {
            primary = getPaletteColor(1, 18);
            secondary = getPaletteColor(1, 15);
        } else {
            if (colorIndex == 4) {
                // Rows 3 to 7 with role 2 and fillMode 2, so each fill is a role-2 tint and each
                // line stays white.
                applyPaletteShade(shapes, 3, 2, true, line, false);
                return;
            }
            if (type == 1) {
                // HSB gradient between role 2 of two adjacent palettes, with the gradient in the
                // fill slot and a white line.
                applyRampGradient(shapes, null, getPaletteColor(paletteType, 2), getPaletteColor(paletteType + 1, 2), line, true, false);
                return;
            }
            if (type == 2) {
                primary = getPaletteColor(paletteType, 1);
                secondary = getPaletteColor(paletteType, 4);
            } else if (type == 3) {
                primary = getPaletteColor(paletteType, 2);
                applyColorsToAll(shapes, primary, secondary, line, 0);
                return;
            } else if (type == 4) {
                // secondary is still white here and is passed as the text color; secondSwitch is
                // false, so the line is white as well.
                applyRadialGradient(shapes, null, getPaletteColor(paletteType, 2), getPaletteColor(paletteType, 3), true, false, secondary);
                return;
            } else if (type == 5) {
                applyMirrorGradient(shapes, null, getPaletteColor(paletteType, 2), getPaletteColor(paletteType, 7), true, false);
                return;
            } else {
                // ramp from the group's light color, then reapply the outline of another scheme
                int nextIndex;
                if (colorIndex == 13) {
                    applyRampColors(shapes, null, getPaletteColor(3, 2), Color.white, false);
                    nextIndex = 11;
                } else if (colorIndex == 18) {
                    applyRampColors(shapes, null, getPaletteColor(4, 2), Color.white, false);
                    // Same follow-up as the other category-6 indexes; 16 is the category-4 index
                    // of group 4.
                    applyDefaultOutline(shapes, 16);
                    return;
                } else if (colorIndex == 23) {
                    applyRampColors(shapes, null, getPaletteColor(5, 2), Color.white, false);
                    nextIndex = 21;
                } else if (colorIndex == 28) {
                    applyRampColors(shapes, null, getPaletteColor(6, 2), Color.white, false);
                    nextIndex = 26;
                } else if (colorIndex == 33) {
                    applyRampColors(shapes, null, getPaletteColor(7, 2), Color.white, false);
                    nextIndex = 31;
                } else if (colorIndex == 38) {
                    applyRampColors(shapes, null, getPaletteColor(8, 2), Color.white, false);
                    nextIndex = 36;
                } else {
                    // Reached only for indexes with no category outside 1 to 4, leaving the shapes
                    // untouched.
                    return;
                }
                applyDefaultOutline(shapes, nextIndex);
                return;
            }
        }
        applyColorsToAll(shapes, primary, secondary, line, 0);
    }

    /**
     * Flat fill at shade 60 with a null line and white text. Indexes 1 to 4 take fixed entries;
     * all others use role 2 of their group. An unknown index such as 0 has group -1, so
     * getPaletteColor(-1, 2) falls through the shared table to black.
     */
    private static void applyFillPalette(Vector<ShapeObject> shapes, int colorIndex) {
        Color role = Color.white;
        int paletteType = getColorGroup(colorIndex);
        if (colorIndex == 1) {
            role = ColorUtil.getColor(188, 188, 188);
        } else if (colorIndex == 2 || colorIndex == 3) {
            paletteType = 1;
            role = getPaletteColor(paletteType, 18);
        } else if (colorIndex == 4) {
            role = getPaletteColor(3, 2);
        } else {
            role = getPaletteColor(paletteType, 2);
        }
        applyColorsToAll(shapes, role, null, Color.white, 60);
    }

    /**
     * End or connector shapes at shade 10 with black text. Index 4 cycles role 1 over palette rows
     * 4 to 8, with the line equal to the fill. Category 1 uses an HSB gradient between role 1 of
     * two adjacent palettes. Categories 3 to 6 use a light fill, and curved decides whether the
     * line repeats it or is white. Index 1 and unknown indexes keep a white fill and black line.
     */
    private static void applyEndColors(Vector<ShapeObject> shapes, int colorIndex, boolean curved) {
        Color fillColor = Color.white;
        Color lineColor = Color.black;
        Color fontColor = Color.black;
        int type = getColorCategory(colorIndex);
        int paletteType = getColorGroup(colorIndex);
        if (colorIndex == 2) {
            lineColor = getPaletteColor(1, 14);
            fontColor = lineColor;
        } else if (colorIndex == 3) {
            fillColor = getPaletteColor(1, 16);
            lineColor = fillColor;
        } else if (colorIndex == 4) {
            applyPaletteColors(shapes, 4, 1, true, fontColor, 1, 10);
            return;
        } else if (type == 1) {
            int colIdx = paletteType + 1;
            Color start = getPaletteColor(paletteType, 1);
            Color end = getPaletteColor(colIdx, 1);
            applyIndexedGradient(shapes, null, start, end, fontColor, true, true, 10);
            return;
        } else if (type == 2) {
            lineColor = getPaletteColor(paletteType, 0);
        } else if (type == 3 || type == 4 || type == 6) {
            fillColor = getPaletteColor(paletteType, 1);
            lineColor = curved ? fillColor : Color.white;
        } else if (type == 5) {
            fillColor = getPaletteColor(paletteType, 7);
            lineColor = curved ? fillColor : Color.white;
        }
        applyColorsToAll(shapes, fillColor, lineColor, fontColor, 10);
    }

    /**
     * Classifies an index: 5 to 8 are category 1. From 9 to 38 the category repeats every five,
     * equal to (index - 9) % 5 + 2; for example 9 gives 2, 13 gives 6 and 14 gives 2 again.
     * Indexes 1 to 4 and anything outside 5..38 give -1.
     */
    private static int getColorCategory(int colorIndex) {
        switch (colorIndex) {
            case 5:
            case 6:
            case 7:
            case 8:
                return 1;
            case 9:
            case 14:
            case 19:
            case 24:
            case 29:
            case 34:
                return 2;
            case 10:
            case 15:
            case 20:
            case 25:
            case 30:
            case 35:
                return 3;
            case 11:
            case 16:
            case 21:
            case 26:
            case 31:
            case 36:
                return 4;
            case 12:
            case 17:
            case 22:
            case 27:
            case 32:
            case 37:
                return 5;
            case 13:
            case 18:
            case 23:
            case 28:
            case 33:
            case 38:
                return 6;
            default:
                return -1;
        }
    }

    /**
     * Palette group for an index: 9 to 38 map to (index - 9) / 5 + 3, so 9..13 give 3 and 34..38
     * give 8, while 5 to 8 map to index - 1. All other values, including 1 to 4, give -1, which
     * sends palette lookups to the shared table.
     */
    private static int getColorGroup(int colorIndex) {
        if (colorIndex >= 9 && colorIndex <= 13) {
            return 3;
        }
        if ((colorIndex >= 14 && colorIndex <= 18) || colorIndex == 5) {
            return 4;
        }
        if ((colorIndex >= 19 && colorIndex <= 23) || colorIndex == 6) {
            return 5;
        }
        if ((colorIndex >= 24 && colorIndex <= 28) || colorIndex == 7) {
            return 6;
        }
        if ((colorIndex >= 29 && colorIndex <= 33) || colorIndex == 8) {
            return 7;
        }
        // Final range check: the only group left is 34..38; anything else, including 1 to 4 and
        // values above 38, is -1.
        if (colorIndex < 34 || colorIndex > 38) {
            return -1;
        }
        return 8;
    }

    // maps layout types that share a coloring scheme onto one representative type
    private static int normalizeSmartArtType(int type) {
        if (type == 13) {
            return 12;
        }
        if (type == 21) {
            return 19;
        }
        if (type == 26 || type == 56 || type == 46) {
            return 23;
        }
        if (type == 60 || type == 61 || type == 59 || type == 74 || type == 79 || type == 65) {
            return 37;
        }
        if (type == 72 || type == 50 || type == 73 || type == 105 || type == 5 || type == 27) {
            return 1;
        }
        if (type == 113) {
            return 43;
        }
        if (type == 117) {
            return 116;
        }
        if (type == 125) {
            return 126;
        }
        // Types not listed keep their own value. If no branch in recolorSmartArt matches, only the
        // style step runs.
        return type;
    }

    /**
     * Applies one border width to each non-null shape; null entries are skipped rather than
     * failing.
     */
    private static void setBorderWidths(Vector<ShapeObject> shapes, double width) {
        for (ShapeObject shape : shapes) {
            if (shape != null) {
                shape.setSmartArt_borderWidth(width);
            }
        }
    }

    /**
     * Reads the color a node ended up with after a scheme ran. For index 1, index 2 and the
     * category-2 indexes (9, 14, ..., 34), applyColorScheme gives a white fill with the color on
     * the line, so the border color is returned; for all other indexes the fill color is returned.
     */
    private static Color getNodeColor(ShapeObject node, int colorIndex) {
        if (colorIndex == 1 || colorIndex == 2 || colorIndex == 9 || colorIndex == 14 || colorIndex == 19 || colorIndex == 24 || colorIndex == 29 || colorIndex == 34) {
            return node.getSmartArt_BorderColor();
        }
        return node.getSmartArt_FillColor();
    }

    /**
     * Puts the given node color into the line slot and a light fill, chosen by index, into the
     * fill slot; with index 2 the text also takes the node color. Indexes other than 1, 2, 3 and
     * category 2 keep a white fill.
     */
    private static void applyAccentColor(ShapeObject shape, Color color, int colorIndex, int shadeIdx) {
        Color shapeBorder = Color.white;
        Color shapeFont = Color.black;
        if (colorIndex == 1) {
            shapeBorder = getPaletteColor(1, 17);
        } else if (colorIndex == 2) {
            shapeBorder = getPaletteColor(1, 16);
            shapeFont = color;
        } else if (colorIndex == 3) {
            shapeBorder = getPaletteColor(1, 15);
        } else if (getColorCategory(colorIndex) == 2) {
            shapeBorder = getPaletteColor(getColorGroup(colorIndex), 1);
        }
        applyShapeColors(shape, shapeBorder, color, shapeFont, shadeIdx);
    }

    /**
     * Walks the employee tree depth first from parent. For each descendant that has assists it
     * appends the assist at position colorIdx, so every assist array met must be longer than
     * colorIdx. The parent's own assists are not added, and results accumulate in the caller's
     * vector.
     */
    private static void collectChildShapes(ShapeObject parent, Vector<ShapeObject> children, int colorIdx) {
        ShapeObject[] childrenArray = parent.getEmployeeObjects();
        if (childrenArray == null) {
            return;
        }
        for (int i = 0; i < childrenArray.length; i++) {
            ShapeObject[] assistObjects = childrenArray[i].getAssistObjects();
            if (assistObjects != null) {
                children.add(childrenArray[i].getAssistObjects()[colorIdx]);
            }
            collectChildShapes(childrenArray[i], children, colorIdx);
        }
    }

    /**
     * Sets only the line color and then a value of 2.0 through BorderAttrHelper.setRadius. Fill
     * and text are not touched, and applyShapeColors is bypassed.
     */
    private static void setLineColor(ShapeObject shape, Color lineColor) {
        shape.setLineOtherLib(shape.getLineInfo().getFillIndex(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(), lineColor));
        shape.setLineAttLib(BorderAttrHelper.setRadius(shape.getShareAttLib(), shape.getLineAttRow(), shape.getLineAttLib(), 2.0f));
    }

    /**
     * Colors only the line slot of each child, leaving fill and text null. Index 4 copies the
     * first shape's fill and category 1 the last shape's fill, so it must run after shapes have
     * been recolored and shapes must not be empty. Index 1 and unknown indexes give black.
     */
    private static void applyChildFillColors(Vector<ShapeObject> shapes, Vector<ShapeObject> children, int colorIndex) {
        Color fillColor = Color.black;
        int type = getColorCategory(colorIndex);
        int group = getColorGroup(colorIndex);
        if (colorIndex == 2 || colorIndex == 3) {
            fillColor = getPaletteColor(1, 21);
        } else if (colorIndex == 4) {
            fillColor = shapes.get(0).getSmartArt_FillColor();
        } else if (type == 1) {
            fillColor = shapes.get(shapes.size() - 1).getSmartArt_FillColor();
        } else if (type == 2 || type == 3) {
            fillColor = getPaletteColor(group, 10);
        } else if (type == 4) {
            fillColor = getPaletteColor(group, 11);
        } else if (type == 5 || type == 6) {
            fillColor = getPaletteColor(group, 12);
        }
        applyColorsToAll(children, null, fillColor, null, 0);
    }

    /**
     * Uses only the first employee: its first assist gets lineColor, and the first assist of every
     * employee below it gets targetLine. Shapes without employees are left alone, and the first
     * employee must have assists.
     */
    private static void applyChildLineColors(ShapeObject shape, int colorIndex) {
        Vector<ShapeObject> children;
        ShapeObject[] subChildren = shape.getEmployeeObjects();
        if (subChildren == null) {
            return;
        }
        ShapeObject parent = subChildren[0];
        ShapeObject target = parent.getAssistObjects()[0];
        children = new Vector<ShapeObject>();
        collectChildShapes(parent, children, 0);
        Color lineColor = Color.black;
        Color targetLine = Color.black;
        int type = getColorCategory(colorIndex);
        int group = getColorGroup(colorIndex);
        if (colorIndex == 2) {
            lineColor = getPaletteColor(1, 13);
            targetLine = getPaletteColor(1, 14);
        } else if (colorIndex == 3) {
            lineColor = getPaletteColor(1, 14);
            targetLine = getPaletteColor(1, 18);
        } else if (colorIndex == 4) {
            lineColor = getPaletteColor(4, 0);
            targetLine = getPaletteColor(3, 2);
        } else if (type == 1) {
            lineColor = getPaletteColor(group, 0);
            targetLine = getPaletteColor(group, 2);
        } else if (type == 2 || type == 4) {
            lineColor = getPaletteColor(group, 4);
            targetLine = getPaletteColor(group, 0);
        } else if (type == 3) {
            lineColor = getPaletteColor(group, 0);
            targetLine = getPaletteColor(group, 2);
        } else if (type == 5) {
            lineColor = getPaletteColor(group, 6);
            targetLine = getPaletteColor(group, 0);
        } else if (type == 6) {
            lineColor = getPaletteColor(group, 0);
            targetLine = lineColor;
        }
        setLineColor(target, lineColor);
        if (children.size() > 0) {
            for (ShapeObject child : children) {
                setLineColor(child, targetLine);
            }
        }
    }

    /**
     * Fills one shape with a deep palette color (role 9 or role 4), with a null line and white
     * text; index 1 and unknown indexes give black.
     */
    private static void applyOutlineColor(ShapeObject shape, int colorIndex) {
        Color fillColor = Color.black;
        int type = getColorCategory(colorIndex);
        int group = getColorGroup(colorIndex);
        if (colorIndex == 2 || colorIndex == 3) {
            fillColor = getPaletteColor(1, 13);
        } else if (colorIndex == 4) {
            fillColor = getPaletteColor(4, 9);
        } else if (type == 1 || type == 4 || type == 5 || type == 6) {
            fillColor = getPaletteColor(group, 9);
        } else if (type == 2 || type == 3) {
            fillColor = getPaletteColor(group, 4);
        }
        applyShapeColors(shape, fillColor, null, Color.white, 0);
    }

    /**
     * Flat colors with the given shade followed by a fixed border width. Index 1 to 3 use
     * shared-table fills; every categorized index draws its line from its group's base color, and
     * category 2 also gets a light fill.
     */
    private static void applyBorderedScheme(Vector<ShapeObject> shapes, double width, int shadeIdx, int colorIndex) {
        Color fillColor = Color.white;
        Color lineColor = Color.black;
        Color fontColor = Color.black;
        int type = getColorCategory(colorIndex);
        int paletteType = getColorGroup(colorIndex);
        if (colorIndex == 1) {
            fillColor = getPaletteColor(1, 17);
        } else if (colorIndex == 2) {
            fillColor = getPaletteColor(1, 16);
            fontColor = getPaletteColor(1, 14);
        } else if (colorIndex == 3) {
            fillColor = getPaletteColor(1, 15);
        } else if (colorIndex == 4) {
            lineColor = getPaletteColor(3, 0);
        } else {
            if (type == 2) {
                fillColor = getPaletteColor(paletteType, 1);
            }
            lineColor = getPaletteColor(paletteType, 0);
        }
        applyColorsToAll(shapes, fillColor, lineColor, fontColor, shadeIdx);
        setBorderWidths(shapes, width);
    }

    /**
     * Public entry point. It stores colorIndex on the shape first, so the index is kept even when
     * there are no children and nothing is recolored or styled. The branch is chosen by the
     * normalized type, and each branch builds shape lists in a fixed order because gradients and
     * palettes depend on list position. Where getNodeColor is used, it reads colors that an
     * earlier scheme call in the same branch has just set.
     */
    public static void recolorSmartArt(ShapeObject shape, int colorIndex) {
        shape.setSmartArt_ColorType(colorIndex);
        int type = shape.getSmartArt_Type();
        type = normalizeSmartArtType(type);
        ShapeObject[] children = shape.getEmployeeObjects();
        if (children == null || children.length == 0) {
            return;
        }
        Vector<ShapeObject> shapes = new Vector<ShapeObject>();
        // Nothing here adds to groups, so it reaches applyColorScheme empty and is turned into
        // null there, with every shape forming its own group.
        Vector<Integer> groups = new Vector<Integer>();
        // Set before any scheme runs so that applyShapeColors can check the raw type for the
        // type-85 shade rule.
        currentShape = shape;
        if (type == 1) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
        } else if (type == 2) {
            // Each child is followed by its last assist, so gradients and palette cycling count
            // both: a child takes step 0 and its assist step 1. Each child needs a non-empty
            // assist array.
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                shapes.add(assistChildren[assistChildren.length - 1]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
        } else if (type == 3) {
            for (int i = 0; i < children.length; i++) {
                // Only the first assist of each child is colored; the children themselves keep
                // their colors.
                shapes.add(children[i].getAssistObjects()[0]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
        } else if (type == 4) {
            // Only line colors change here, through the employee tree; the shapes list is not
            // used.
            applyChildLineColors(shape, colorIndex);
        } else if (type == 6) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            for (int i = 0; i < children.length; i++) {
                // Reads the child's color as set by the scheme just above, then passes it to the
                // first assist when present.
                Color nodeColor = getNodeColor(children[i], colorIndex);
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null) {
                    applyAccentColor(assistChildren[0], nodeColor, colorIndex, 0);
                }
            }
        } else if (type == 7) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // secondSwitch true makes the second slot repeat the main color instead of white.
            applyColorsDefault(shapes, groups, colorIndex, true, true, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            applyEndColors(shapes, colorIndex, true);
        } else if (type == 8) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, true, 0);
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                // The accent on assist 1 follows the color that assist 0 just received; every
                // child needs at least two assists.
                Color nodeColor = getNodeColor(assistChildren[0], colorIndex);
                applyAccentColor(assistChildren[1], nodeColor, colorIndex, 0);
            }
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                // Takes assists 2, 4, 6 and so on, and colors them with first false, which swaps
                // the fill and line slots.
                for (int j = 2; j < assistChildren.length; j += 2) {
                    shapes.add(assistChildren[j]);
                }
            }
            applyColorsDefault(shapes, groups, colorIndex, false, false, 0);
        } else if (type == 9) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            // Assist 0 gets outline colors and assist 1 the default scheme, each list with its own
            // gradient positions.
            applyDefaultOutline(shapes, colorIndex);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[1]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
        } else if (type == 10) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, true, 0);
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                Color nodeColor = getNodeColor(children[i], colorIndex);
                applyAccentColor(assistChildren[0], nodeColor, colorIndex, 0);
            }
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[1]);
            }
            applyEndColors(shapes, colorIndex, true);
        } else if (type == 11) {
            // Children use the default scheme; then all of their assists form one list for end
            // colors with curved false, which makes the end lines white.
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                for (int j = 0; j < assistChildren.length; j++) {
                    shapes.add(assistChildren[j]);
                }
            }
            applyEndColors(shapes, colorIndex, false);
        } else if (type == 12) {
            // Assist 0 of each child gets the default scheme with repeated colors, and assist 1
            // gets the light background fill.
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, true, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[1]);
            }
            applyBackgroundScheme(shapes, colorIndex);
        } else if (type == 14) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null) {
                    for (ShapeObject assist : assistChildren) {
                        // Assists with node type 7 are collected for the scheme below; every other
                        // assist keeps its fill and line and only takes the parent child's current
                        // text color.
                        if (assist.getSmartArt_NodeType() == 7) {
                            shapes.add(assist);
                        } else {
                            applyShapeColors(assist, null, null, children[i].getSmartArt_FontColor(), 0);
                        }
                    }
                }
            }
            // The line argument is null here, so helpers that pass it on as text set a null text
            // color.
            applyColorScheme(shapes, groups, colorIndex, false, false, 0, null);
        } else if (type == 15) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // Children get the light background; all of their assists then share one
            // default-scheme list.
            applyBackgroundScheme(shapes, colorIndex);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null) {
                    for (int j = 0; j < assistChildren.length; j++) {
                        shapes.add(assistChildren[j]);
                    }
                }
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
        } else if (type == 16) {
            // The SmartArt's own first assist is recolored alone, as a one-shape list, before the
            // children.
            shapes.add(shape.getAssistObjects()[0]);
            applyEndColors(shapes, colorIndex, true);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            applyDefaultOutline(shapes, colorIndex);
        } else if (type == 17) {
            // The SmartArt's own first assist gets the light shape-text colors; the children and
            // their first assists follow.
            applyShapeTextColor(shape.getAssistObjects()[0], colorIndex);
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            applyDefaultOutline(shapes, colorIndex);
        } else if (type == 18) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // Children get flat colors at shade 60 with a 0.75 border width; their first assists
            // get outline colors.
            applyBorderedScheme(shapes, 0.75, 60, colorIndex);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            applyDefaultOutline(shapes, colorIndex);
        } else if (type == 19) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // Children use the default scheme; the first assists that exist get outline colors.
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null) {
                    shapes.add(assistChildren[0]);
                }
            }
            applyDefaultOutline(shapes, colorIndex);
        } else if (type == 20) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // Children and their first assists are recolored as two separate lists, so each
            // restarts its gradient at the first shape.
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
        } else if (type == 22) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // First level: flat level colors. The two default-scheme passes below cover
            // second-level employees and then their first assists; each child must have employees,
            // and each employee must have assists.
            applyLevelColors(shapes, colorIndex);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] subChildren = children[i].getEmployeeObjects();
                for (int j = 0; j < subChildren.length; j++) {
                    shapes.add(subChildren[j]);
                }
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] subChildren = children[i].getEmployeeObjects();
                for (int j = 0; j < subChildren.length; j++) {
                    shapes.add(subChildren[j].getAssistObjects()[0]);
                }
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
        } else if (type == 23) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // Children use the default scheme; the first assists that exist get end colors with
            // curved lines.
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null && assistChildren.length > 0) {
                    shapes.add(assistChildren[0]);
                }
            }
            applyEndColors(shapes, colorIndex, true);
        } else if (type == 24) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // Same as the accent handling above but with repeated colors, and every child must
            // have assists.
            applyColorsDefault(shapes, groups, colorIndex, true, true, 0);
            for (int i = 0; i < children.length; i++) {
                Color nodeColor = getNodeColor(children[i], colorIndex);
                applyAccentColor(children[i].getAssistObjects()[0], nodeColor, colorIndex, 0);
            }
        } else if (type == 25) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // Children keep their fill and line and only take black text. Assist 0 is colored with
            // slots swapped, and the remaining assists take the default with repeated colors.
            applyColorsToAll(shapes, null, null, Color.black, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            applyColorsDefault(shapes, groups, colorIndex, false, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                for (int j = 1; j < assistChildren.length; j++) {
                    shapes.add(assistChildren[j]);
                }
            }
            applyColorsDefault(shapes, groups, colorIndex, true, true, 0);
        } else if (type == 28) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            // Text defaults to white. It switches to black for index 1 or category 2 and to a
            // shared-table color for index 2; none of these tests depends on the loop variable.
            Color fontColor = Color.white;
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (colorIndex == 1 || getColorCategory(colorIndex) == 2) {
                    fontColor = Color.black;
                } else if (colorIndex == 2) {
                    fontColor = getPaletteColor(1, 13);
                }
                applyShapeColors(assistChildren[0], null, null, fontColor, 0);
            }
        } else if (type == 29) {
            // The SmartArt's first assist and the first child get a deep outline fill; only the
            // first child's employees get the default scheme, so that child must have employees.
            applyOutlineColor(shape.getAssistObjects()[0], colorIndex);
            applyOutlineColor(children[0], colorIndex);
            ShapeObject[] subChildren = children[0].getEmployeeObjects();
            for (int i = 0; i < subChildren.length; i++) {
                shapes.add(subChildren[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
        } else if (type == 30) {
            for (ShapeObject child : children) {
                shapes.add(child);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            // Children are walked from last to first, so their assists receive gradient positions
            // in reverse order.
            for (int i = children.length - 1; i >= 0; i--) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null) {
                    for (int j = 0; j < assistChildren.length; j++) {
                        shapes.add(assistChildren[j]);
                    }
                }
            }
            applyEndColors(shapes, colorIndex, true);
        } else if (type == 32) {
            // The SmartArt's first assist alone gets the default scheme; as a one-shape list it
            // takes the first color of any gradient. The children then get the text scheme.
            shapes.add(shape.getAssistObjects()[0]);
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyTextScheme(shapes, colorIndex);
        } else if (type == 37) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null) {
                    shapes.add(assistChildren[0]);
                }
            }
            applyAccentColors(shapes, colorIndex);
            // The raw type distinguishes 60 from the other types mapped onto 37; only type 60 gets
            // the 0.75 border width.
            if (shape.getSmartArt_Type() == 60) {
                setBorderWidths(shapes, 0.75);
            }
        } else if (type == 41) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null) {
                    shapes.add(assistChildren[0]);
                }
            }
            // Assist 0 gets outline colors; assist 1, where present, gets accent colors.
            applyDefaultOutline(shapes, colorIndex);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null && assistChildren.length > 1) {
                    shapes.add(assistChildren[1]);
                }
            }
            applyAccentColors(shapes, colorIndex);
        } else if (type == 43) {
            // The background is applied only when the SmartArt has its own assists; the children
            // are colored either way.
            ShapeObject[] assistChildren = shape.getAssistObjects();
            if (assistChildren != null) {
                shapes.add(assistChildren[0]);
                applyBackgroundScheme(shapes, colorIndex);
            }
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
        } else if (type == 114) {
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // Each child gets the light shape-text colors, and then all assists of all
                    // children share one default-scheme list.
                    applyShapeTextColor(children[i], colorIndex);
                }
                for (int i = 0; i < children.length; i++) {
                    ShapeObject[] assistChildren = children[i].getAssistObjects();
                    for (int j = 0; j < assistChildren.length; j++) {
                        shapes.add(assistChildren[j]);
                    }
                }
                applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            }
        } else if (type == 126) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null) {
                    shapes.add(assistChildren[0]);
                }
            }
            applyDefaultOutline(shapes, colorIndex);
        } else if (type == 124) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // Children get the flat fill at shade 60, and their first assists get the light
            // background.
            applyFillPalette(shapes, colorIndex);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            applyBackgroundScheme(shapes, colorIndex);
        } else if (type == 116) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // Uses black as the line argument where other branches use white, then takes accent
            // colors from each child's resulting color.
            applyColorScheme(shapes, groups, colorIndex, true, false, 0, Color.black);
            for (int i = 0; i < children.length; i++) {
                Color nodeColor = getNodeColor(children[i], colorIndex);
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null) {
                    applyAccentColor(assistChildren[0], nodeColor, colorIndex, 0);
                }
            }
        } else if (type == 127) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            applyDefaultOutline(shapes, colorIndex);
            for (int i = 0; i < children.length; i++) {
                Color nodeColor = getNodeColor(children[i], colorIndex);
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null && assistChildren.length > 1) {
                    // Accent on assist 1 uses shade 10, and runs after the outline pass on assist
                    // 0.
                    applyAccentColor(assistChildren[1], nodeColor, colorIndex, 10);
                }
            }
        } else if (type == 56) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null && assistChildren.length > 0) {
                    shapes.add(assistChildren[0]);
                }
            }
            applyColorsDefault(shapes, groups, colorIndex, true, true, 0);
        } else if (type == 122) {
            for (int i = 0; i < children.length; i++) {
                // Collects the second-level employees of each child across all children for one
                // default-scheme list; children without employees add nothing.
                ShapeObject[] subChildren = children[i].getEmployeeObjects();
                if (subChildren != null && subChildren.length > 0) {
                    for (int j = 0; j < subChildren.length; j++) {
                        shapes.add(subChildren[j]);
                    }
                }
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            // Assist 0 of each child gets bordered flat colors at shade 60 with a 0.75 width, and
            // assist 1 gets outline colors; each child needs at least two assists.
            applyBorderedScheme(shapes, 0.75, 60, colorIndex);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[1]);
            }
            applyDefaultOutline(shapes, colorIndex);
        } else if (type == 123) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // Children get flat level colors, and their first assists get the light background.
            applyLevelColors(shapes, colorIndex);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i].getAssistObjects()[0]);
            }
            applyBackgroundScheme(shapes, colorIndex);
        } else if (type == 47) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            // Children get level colors; their employees, where present, share one default-scheme
            // list.
            applyLevelColors(shapes, colorIndex);
            shapes.clear();
            for (int i = 0; i < children.length; i++) {
                ShapeObject[] subChildren = children[i].getEmployeeObjects();
                if (subChildren != null && subChildren.length > 0) {
                    for (int j = 0; j < subChildren.length; j++) {
                        shapes.add(subChildren[j]);
                    }
                }
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
        } else if (type == 48) {
            // The SmartArt's first assist gets the light shape-text colors. Each child only takes
            // black text, and its first assist joins the default-scheme list.
            applyShapeTextColor(shape.getAssistObjects()[0], colorIndex);
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    applyShapeColors(children[i], null, null, Color.black, 0);
                    shapes.add(children[i].getAssistObjects()[0]);
                }
                applyColorsDefault(shapes, null, colorIndex, true, false, 0);
            }
        } else if (type == 71) {
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // As above, but without the SmartArt's own assist.
                    applyShapeColors(children[i], null, null, Color.black, 0);
                    shapes.add(children[i].getAssistObjects()[0]);
                }
                applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            }
        } else if (type == 83) {
            if (children != null) {
                Vector<ShapeObject> childrenOfChildren = new Vector<ShapeObject>();
                for (int i = 0; i < children.length; i++) {
                    // Each child gets a single-node scheme. Its assists join one default list, and
                    // the first assist of each of those assists is collected separately, so every
                    // such assist must have assists of its own.
                    applyNodeScheme(children[i], colorIndex);
                    ShapeObject[] assistChildren = children[i].getAssistObjects();
                    if (assistChildren != null) {
                        for (int j = 0; j < assistChildren.length; j++) {
                            shapes.add(assistChildren[j]);
                            childrenOfChildren.add(assistChildren[j].getAssistObjects()[0]);
                        }
                    }
                }
                applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
                // Runs after the default scheme, because the child line color may be copied from
                // the first or last shape's new fill.
                applyChildFillColors(shapes, childrenOfChildren, colorIndex);
            }
        } else if (type == 84) {
            if (children != null) {
                Vector<ShapeObject> childrenOfChildren = new Vector<ShapeObject>();
                for (int i = 0; i < children.length; i++) {
                    applyNodeScheme(children[i], colorIndex);
                    ShapeObject[] assistChildren = children[i].getAssistObjects();
                    if (assistChildren != null) {
                        for (int j = 0; j < assistChildren.length; j++) {
                            shapes.add(assistChildren[j]);
                            childrenOfChildren.add(assistChildren[j].getAssistObjects()[0]);
                        }
                    }
                }
                applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
                // Unlike the previous branch, the collected second-level assists get accent
                // colors.
                applyAccentColors(childrenOfChildren, colorIndex);
            }
        } else if (type == 85) {
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    ShapeObject[] assistChildren = children[i].getAssistObjects();
                    // Each child is followed by all of its assists in one list. For this raw type,
                    // applyShapeColors raises every shade of 0 to 50.
                    shapes.add(children[i]);
                    if (assistChildren != null) {
                        for (int j = 0; j < assistChildren.length; j++) {
                            shapes.add(assistChildren[j]);
                        }
                    }
                }
                applyColorScheme(shapes, groups, colorIndex, true, false, 0, Color.black);
            }
        } else if (type == 86) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            for (int i = 0; i < children.length; i++) {
                Color nodeColor = getNodeColor(children[i], colorIndex);
                ShapeObject[] assistChildren = children[i].getAssistObjects();
                if (assistChildren != null) {
                    applyAccentColor(assistChildren[0], nodeColor, colorIndex, 0);
                }
            }
            // Besides the children and their accents, each of the SmartArt's own assists gets the
            // light shape-text colors.
            ShapeObject[] shapeAssists = shape.getAssistObjects();
            if (shapeAssists != null) {
                for (int i = 0; i < shapeAssists.length; i++) {
                    applyShapeTextColor(shapeAssists[i], colorIndex);
                }
            }
        } else if (type == 115) {
            for (int i = 0; i < children.length; i++) {
                shapes.add(children[i]);
            }
            applyColorsDefault(shapes, groups, colorIndex, true, false, 0);
            shapes.clear();
            // The SmartArt's own first assist gets the light background after the children.
            shapes.add(shape.getAssistObjects()[0]);
            applyBackgroundScheme(shapes, colorIndex);
        }
        // Runs for every type that gets past the empty-children check, including types with no
        // recolor branch, and always after the colors are set.
        SmartArtStyleApplier.applyStyle(shape);
    }
}
