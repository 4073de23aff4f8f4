/*
 * Turns one word-art style index into concrete settings for a piece of word art. applyWordArtStyle
 * sets the text layout of a WordArt object: type, mode, alignment, pitch, the erect and even-high
 * flags, and a 36-point font. applyEffects writes fill, outline colour, border, shadow and 3D
 * attributes onto a ShapeObject. Both methods handle indices 0–29, and the indices that set the
 * erect flag (5, 11, 17, 23, 29) are exactly the ones whose shape is rotated 90 degrees. Every
 * attribute change goes through a SharedAttrLib: each helper takes the shape's current attribute
 * index and returns a new one, which is stored back through the matching setter.
 */
package emo.graphics.wordart;

import app.editor.ShapeObject;

import com.android.java.awt.Color;

import emo.commonkit.AttributeChecker;
import emo.commonkit.font.FontCache;
import emo.commonkit.ColorUtil;
import emo.commonobj.PaintCache;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;

/**
 * 艺术字样式集合
 */
public final class WordArtStyles {

    /**
     * 艺术字默认使用的字体名
     */
    public static String getFontName() {
        // Uses the first entry of the theme's font family list, so changing the order of that list
        // changes the font of all new word art built by applyWordArtStyle.
        return Theme.fontFamilies[0];
    }

    /**
     * Mutates and returns the same WordArt; a null argument is returned as null with nothing done,
     * so callers can chain the result without a separate check.
     */
    public static WordArt applyWordArtStyle(WordArt obj, int idx) {
        if (obj != null) {
            // These four calls reset the shared defaults before the switch, so a case only sets
            // what differs. Without them, an erect flag, even-high flag or 0.8 pitch left over
            // from an earlier style would carry into the new one.
            obj.setWordArtIsErect(false);
            obj.setWordArtIsEvenHigh(false);
            obj.setWordArtAlign(2);
            obj.setWordArtPitch(1f);
            // The type is recorded for every index, including those the switch does not handle;
            // for such an index the mode keeps whatever value the object already had.
            obj.setWordArtType(idx);
            // Indices 0–29 each have a case, listed out of numeric order. Many of them only set
            // mode 1, and several indices share other modes (21 for 18, 20 and 23; 29 for 10 and
            // 15).
            switch (idx) {
                case 0:
                    obj.setWordArtMode(1);
                    break;
                case 2:
                    obj.setWordArtMode(9);
                    break;
                case 4:
                    obj.setWordArtMode(20);
                    break;
                case 5:
                    obj.setWordArtMode(1);
                    // Erect is set only for 5, 11, 17, 23 and 29, the same indices for which
                    // applyEffects rotates the shape by 90 degrees. Change both places together to
                    // keep them in step.
                    obj.setWordArtIsErect(true);
                    break;
                case 10:
                    obj.setWordArtMode(29);
                    break;
                case 13:
                    obj.setWordArtMode(1);
                    break;
                case 16:
                    obj.setWordArtMode(1);
                    // The only style that narrows the pitch below the 1f default set above.
                    obj.setWordArtPitch(0.8f);
                    break;
                case 19:
                    obj.setWordArtMode(27);
                    // The only style that turns on the even-high flag.
                    obj.setWordArtIsEvenHigh(true);
                    break;
                case 1:
                    obj.setWordArtMode(37);
                    break;
                case 3:
                    obj.setWordArtMode(26);
                    break;
                case 7:
                    obj.setWordArtMode(1);
                    break;
                case 11:
                    obj.setWordArtMode(1);
                    obj.setWordArtIsErect(true);
                    break;
                case 15:
                    obj.setWordArtMode(29);
                    break;
                case 17:
                    obj.setWordArtMode(1);
                    obj.setWordArtIsErect(true);
                    break;
                case 20:
                    obj.setWordArtMode(21);
                    break;
                case 6:
                    obj.setWordArtMode(1);
                    break;
                case 9:
                    obj.setWordArtMode(1);
                    break;
                case 12:
                    obj.setWordArtMode(1);
                    break;
                case 14:
                    obj.setWordArtMode(22);
                    break;
                case 21:
                    obj.setWordArtMode(35);
                    break;
                case 25:
                    obj.setWordArtMode(1);
                    break;
                case 28:
                    obj.setWordArtMode(1);
                    break;
                case 8:
                    obj.setWordArtMode(1);
                    break;
                case 18:
                    obj.setWordArtMode(21);
                    break;
                case 22:
                    obj.setWordArtMode(28);
                    break;
                case 23:
                    obj.setWordArtMode(21);
                    obj.setWordArtIsErect(true);
                    break;
                case 24:
                    obj.setWordArtMode(18);
                    break;
                case 26:
                    obj.setWordArtMode(6);
                    break;
                case 27:
                    obj.setWordArtMode(33);
                    break;
                case 29:
                    obj.setWordArtMode(1);
                    obj.setWordArtIsErect(true);
                    break;
                // An index outside 0–29, for example -1 or 30, falls through with only the
                // defaults and the type applied.
                default:
                    break;
            }
            // Runs after the switch for any non-null object, so every style, known or not, ends
            // with the theme's first font at size 36.
            obj.setTextFont(FontCache.getFontBySize(getFontName(), 0, 36f));
        }
        return obj;
    }

    /**
     * Builds the fill attribute for the effect styles that need more than a single solid colour.
     * Type 1 uses only shade; type 0 uses style, rotate and direction, plus the two colours when
     * style is negative. Any other type skips both branches and only runs the final computeChecked
     * step.
     */
    private static void applyFill(SharedAttrLib lib, ShapeObject shape, int type,
                                  Color beginColor, Color endColor, int style,
                                  int rotate, int direction, int shade) {
        // The row is read once and reused, while fillAtt is threaded through each call: every
        // helper takes the previous index and returns the one the next step builds on.
        PaintCache fillInfo = shape.getFillInfo();
        int fillRow = shape.getFillAttRow();
        int fillAtt = shape.getFillAttLib();
        // Shade-based fill. For case 8, shade is 16 and the other fill arguments are ignored.
        if (type == 1) {
            fillAtt = fillInfo.createFormatRecord(
                    lib, fillRow, fillAtt, shade);
        }
        if (type == 0) {
            // A non-negative style selects a gradient preset by number, and the colours passed in
            // are not used. Case 9, for example, passes style 6 with rotate 0 and direction 0.
            if (style >= 0) {
                fillAtt = fillInfo.computeGradient(lib, fillRow, fillAtt, style, null,
                        null, 0, 0, rotate, direction);
            } else {
                PaintCache fi = shape.getFillInfo();
                // With a negative style the colours define the fill. Case 10 passes beginColor
                // rgb(255, 204, 0) with endColor Color.red, so it takes this two-colour branch
                // with rotate 0 and direction 0.
                if (endColor != null) {
                    fillAtt = fi.computeLengthWithColor(lib, fillRow, fillAtt, -1,
                            beginColor, -1, endColor, 0, 0, rotate, direction);
                } else {
                    fillAtt = fi.computeLength(lib, fillRow, fillAtt, -1,
                            beginColor, -1, 0, 0, rotate, direction);
                }
            }
        }
        // Runs on every path, including an unknown type, so the stored index has always passed
        // through computeChecked.
        fillAtt = fillInfo.computeChecked(lib, fillRow, fillAtt, 0);
        // Only this final index is written back; the intermediate indices returned above are never
        // stored on the shape.
        shape.setFillAttLib(fillAtt);
    }

    /**
     * 根据艺术字样式索引，创建艺术字属性
     */
    public static ShapeObject applyEffects(ShapeObject shp, int effectIndex, WordArt wd) {
        // A null shape is returned unchanged. Indices outside 0–29 reach the default branch and
        // leave the shape untouched as well.
        if (shp != null) {
            ShapeObject shape = shp;
            SharedAttrLib lib = shape.getShareAttLib();
            // The fill attribute row is read once before the switch and passed to the fill and
            // line orientation calls in every case.
            int row = shape.getFillAttRow();
            switch (effectIndex) {
                // Each case follows the same order: fill, outline colour, border, shadow, then 3D,
                // with rotation first for the erect styles. Case 0 differs from cases 1–4 only by
                // a white fill instead of a black one.
                case 0:
                    shape.setFillAttLib(shape.getFillInfo().computeOrientation(
                            lib, row, shape.getFillAttLib(), Color.white));
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), Color.black));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(),
                            0, 0, 0.75f));
                    // The shadow call here passes false as its flag, together with 13 and a
                    // mid-grey rgb(128, 128, 128). The same shadow call is used for cases 0–5, 20
                    // and 24–29.
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    // Cases 0–23 set 3D through setThreeDOn, passing false everywhere except case
                    // 20. Cases 24–29 use checkThreeDColor instead.
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                // Cases 1 through 4 produce identical attributes: black fill, black outline, a
                // 0.75f border, the grey shadow and 3D off.
                case 1:
                    shape.setFillAttLib(shape.getFillInfo().computeOrientation(
                            lib, row, shape.getFillAttLib(), Color.black));
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), Color.black));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 2:
                    shape.setFillAttLib(shape.getFillInfo().computeOrientation(
                            lib, row, shape.getFillAttLib(), Color.black));
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), Color.black));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;

                case 3:
                    shape.setFillAttLib(shape.getFillInfo().computeOrientation(
                            lib, row, shape.getFillAttLib(), Color.black));
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), Color.black));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 4:
                    shape.setFillAttLib(shape.getFillInfo().computeOrientation(
                            lib, row, shape.getFillAttLib(), Color.black));
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), Color.black));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 5:
                    // Rotation is applied before the attribute calls. Apart from this line, case 5
                    // matches cases 1–4; it pairs with the erect flag set for index 5 in
                    // applyWordArtStyle.
                    shape.setRotateAngle(90f);
                    shape.setFillAttLib(shape.getFillInfo().computeOrientation(
                            lib, row, shape.getFillAttLib(), Color.black));
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), Color.black));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                // Case 6 is the first case whose shadow flag is true, with 5 and offsets of -5 and
                // -5 in place of the default shadow settings.
                case 6:
                    shape.setFillAttLib(shape.getFillInfo().computeOrientation(
                            lib, row, shape.getFillAttLib(), Color.white));
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), Color.black));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            5, -5, -5, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                // Solid fill from the RGB triple (3, 128, 124). The outline call receives null
                // instead of a colour, as do cases 10, 11, 12, 16, 17, 20 and 24–29.
                case 7:
                    shape.setFillAttLib(shape.getFillInfo().computeOrientation(
                            lib, row, shape.getFillAttLib(),
                            ColorUtil.rgb(3, 128, 124)));
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            5, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 8:
                    // Type 1 sends shade 16 to createFormatRecord. The colour, style, rotate and
                    // direction arguments are placeholders, because that branch does not read
                    // them.
                    applyFill(lib, shape, 1, null, null, -1, -1, -1, 16);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), ColorUtil.rgb(53, 107, 255)));
                    // The last border argument is 1f here instead of the usual 0.75f. Cases 8, 9,
                    // 10, 15 and 19 use 1f.
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 1f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            5, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 9:
                    // Gradient preset 6 with rotate 0 and direction 0. Shade is -1 because type 0
                    // never reads it.
                    applyFill(lib, shape, 0, null, null, 6, 0, 0, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), ColorUtil.rgb(194, 195, 199)));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 1f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 10:
                    // A two-colour fill from rgb(255, 204, 0) to Color.red, because style is -1
                    // and endColor is non-null. Case 15 reverses these two colours.
                    applyFill(lib, shape, 0, ColorUtil.rgb(255, 204, 0), Color.red, -1, 0, 0, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 1f));
                    // The shadow reuses Color.red from the fill, with 16 in the slot that holds 13
                    // for the default shadow.
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            16, 0, 0, -1, Color.red, 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 11:
                    // Another erect style: rotated 90 degrees, with a solid fill from the RGB
                    // triple (127, 128, 0) and a darker shadow colour.
                    shape.setRotateAngle(90f);
                    shape.setFillAttLib(shape.getFillInfo().computeOrientation(
                            lib, row, shape.getFillAttLib(), ColorUtil.rgb(127, 128, 0)));
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            17, 0, 0, -1,
                            ColorUtil.rgb(51, 49, 0), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 12:
                    // Gradient preset 10 with rotate 2 and direction 2, the only case with this
                    // combination.
                    applyFill(lib, shape, 0, null, null, 10, 2, 2, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            16, 0, 0, -1,
                            ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 13:
                    // Shade-based fill using 31. Cases 8, 13, 14, 16 and 22 are the type 1 fills,
                    // each with its own shade value.
                    applyFill(lib, shape, 1, null, null, -1, -1, -1, 31);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(),
                            ColorUtil.rgb(102, 62, 54)));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            3, 0, 0, -1,
                            ColorUtil.rgb(184, 170, 135), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 14:
                    // Shade-based fill with shade 29, paired with a shadow colour of rgb(153, 204,
                    // 255) and 19 in the second shadow slot.
                    applyFill(lib, shape, 1, null, null, -1, -1, -1, 29);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), ColorUtil.rgb(105, 105, 139)));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            19, 0, 0, -1,
                            ColorUtil.rgb(153, 204, 255), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 15:
                    // Fill from Color.red to rgb(255, 204, 0). The 0 passed as shade is ignored on
                    // this type 0 path. The shadow below uses offsets 5 and -10 in the gold of the
                    // fill.
                    applyFill(lib, shape, 0, Color.red, ColorUtil.rgb(255, 204, 0), -1, 0, 0, 0);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(),
                            ColorUtil.rgb(133, 54, 11)));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 1f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            12, 5, -10, -1,
                            ColorUtil.rgb(255, 204, 0), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 16:
                    // Shade 4, with shadow arguments 1, -5 and 10. This case also differs from the
                    // others through its mode and 0.8 pitch in applyWordArtStyle.
                    applyFill(lib, shape, 1, null, null, -1, -1, -1, 4);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            1, -5, 10, -1,
                            ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 17:
                    // Erect style with Color.gray used for both the fill and the shadow.
                    shape.setRotateAngle(90f);
                    shape.setFillAttLib(shape.getFillInfo().computeOrientation(
                            lib, row, shape.getFillAttLib(), Color.gray));
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            17, 0, 0, -1, Color.gray, 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 18:
                    // Gradient preset 20, which case 23 also uses. Case 23 adds the 90-degree
                    // rotation and changes the outline and shadow colours.
                    applyFill(lib, shape, 0, null, null, 20, 0, 0, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), ColorUtil.rgb(115, 63, 5)));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            12, 0, 0, -1, ColorUtil.rgb(12, 55, 97), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 19:
                    // A pink-to-white two-colour fill with direction 2. The same pink rgb(255,
                    // 153, 204) is reused for the outline and the shadow.
                    applyFill(lib, shape, 0, ColorUtil.rgb(255, 153, 204), Color.white, -1, 0, 2, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), ColorUtil.rgb(255, 153, 204)));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 1f));

                    // The shadow row and index are kept in locals because this case changes the
                    // shadow attributes further before storing them.
                    int sr = shape.getShadowAttRow();
                    int si = CharAttrHelper.createStyleFull(
                            lib, sr, shape.getShadowAttLib(), true,
                            8, 0, -6, -1, ColorUtil.rgb(255, 153, 204), 128);
                    // 新建属性集，将其中两项置0后与阴影属性合并
                    int idx = lib.allocateAttr(2);
                    // The keys -492 and -493 are written as 0 into the newly allocated set. Two
                    // entries are written, matching the 2 passed to allocateAttr.
                    lib.setAttr(idx, -492, 0);
                    lib.setAttr(idx, -493, 0);
                    // mergeAttr combines the new set with the shadow index built above, using the
                    // shadow row. Only its result is kept.
                    si = lib.mergeAttr(idx, sr, si);

                    // Storing the merged index, rather than the earlier si, is what makes the two
                    // zeroed entries take effect on the shape.
                    shape.setShadowAttLib(si);
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 20:
                    // Gradient preset 1. This is the only case that passes true to setThreeDOn
                    // below.
                    applyFill(lib, shape, 0, null, null, 1, 0, 0, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), true));
                    break;
                case 21:
                    // Gradient preset 11 with rotate 1, and 18 in the second shadow slot.
                    applyFill(lib, shape, 0, null, null, 11, 1, 0, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(),
                            ColorUtil.rgb(145, 144, 148)));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            18, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 22:
                    // Shade 15 fill with an rgb(102, 104, 143) outline and 4 in the second shadow
                    // slot.
                    applyFill(lib, shape, 1, null, null, -1, -1, -1, 15);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(),
                            ColorUtil.rgb(102, 104, 143)));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            4, 0, 0, -1, ColorUtil.rgb(128, 128, 128),
                            128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 23:
                    // The erect partner of case 18: same gradient preset 20, rotated 90 degrees,
                    // with its own outline and shadow colours.
                    shape.setRotateAngle(90f);
                    applyFill(lib, shape, 0, null, null, 20, 0, 0, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), ColorUtil.rgb(78, 67, 87)));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), true,
                            4, 0, 0, -1, ColorUtil.rgb(189, 127, 132), 128));
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                    break;
                case 24:
                    // Gradient preset 13 with direction 3. From here to case 29 the shadow flag is
                    // false and 3D comes from checkThreeDColor rather than setThreeDOn.
                    applyFill(lib, shape, 0, null, null, 13, 0, 3, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    // Passes 4 and the RGB triple (90, 53, 48) to checkThreeDColor. Cases 25, 26,
                    // 28 and 29 pass 2, and case 27 passes 13.
                    shape.setThreeDAttLib(AttributeChecker.checkThreeDColor(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), 4,
                            ColorUtil.rgb(90, 53, 48)));
                    break;
                case 25:
                    // Gradient preset 9 with rotate 2 and direction 3, and a light grey rgb(195,
                    // 195, 195) for the 3D colour.
                    applyFill(lib, shape, 0, null, null, 9, 2, 3, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128),
                            128));
                    shape.setThreeDAttLib(AttributeChecker.checkThreeDColor(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), 2,
                            ColorUtil.rgb(195, 195, 195)));
                    break;
                case 26:
                    // Gradient preset 21 with rotate 3 and direction 3, and a near-black 3D
                    // colour.
                    applyFill(lib, shape, 0, null, null, 21, 3, 3, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.checkThreeDColor(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), 2, ColorUtil.rgb(12, 12, 14)));
                    break;
                case 27:
                    // Two-colour fill from rgb(255, 204, 0) to rgb(255, 102, 0). Case 29 repeats
                    // it, and the first colour is reused for the 3D colour.
                    applyFill(lib, shape, 0, ColorUtil.rgb(255, 204, 0), ColorUtil.rgb(255, 102, 0), -1, 0, 0, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.checkThreeDColor(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), 13, ColorUtil.rgb(255, 204, 0)));
                    break;
                case 28:
                    // Gradient preset 16 with Color.white as the 3D colour.
                    applyFill(lib, shape, 0, null, null, 16, 0, 0, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.checkThreeDColor(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), 2, Color.white));
                    break;
                case 29:
                    // The erect form of case 27: the same fill, plus the 90-degree rotation. It
                    // passes 2 rather than 13 to checkThreeDColor.
                    shape.setRotateAngle(90f);
                    applyFill(lib, shape, 0, ColorUtil.rgb(255, 204, 0), ColorUtil.rgb(255, 102, 0), -1, 0, 0, -1);
                    shape.setLineOtherLib(shape.getLineInfo().computeOrientation(
                            lib, row, shape.getLineOtherLib(), null));
                    shape.setLineAttLib(BorderAttrHelper.createBorder(
                            lib, shape.getLineAttRow(), shape.getLineAttLib(), 0, 0, 0.75f));
                    shape.setShadowAttLib(CharAttrHelper.createStyleFull(
                            lib, shape.getShadowAttRow(), shape.getShadowAttLib(), false,
                            13, 0, 0, -1, ColorUtil.rgb(128, 128, 128), 128));
                    shape.setThreeDAttLib(AttributeChecker.checkThreeDColor(
                            lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), 2, ColorUtil.rgb(255, 204, 0)));
                    break;
                default:
                    break;
            }
        }
        // The caller gets back the same reference it passed in. All changes were made in place on
        // that shape.
        return shp;
    }
}
