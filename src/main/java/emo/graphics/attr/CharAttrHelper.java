/*
 * Reads and writes character-level attributes in two stores. The first is SharedAttrLib ranges
 * (start, end), reached through getInt/getFloat and the set/commit calls; the second is
 * ESimpleAttributeSet/AttributeSet2 sets, reached through AttributeUtil.setAttr and
 * STAttrStyleManager.getAttribute. The writeX methods keep floats in the second store as integer
 * thousandths, and the readX methods divide them back. Colour is resolved from a scheme index
 * under -441, an RGB under -440 and an alpha under -439, and the shadow accessors reuse these same
 * keys. Multi-step writers feed each returned int in as the next end, so their calls must run in
 * sequence.
 */
package emo.graphics.attr;

import doc.model.api.AttributeSet2;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.commonobj.pg.ColorScheme;
import emo.commonpg.PGRenderUtils;
import emo.doors.SharedAttrLib;
import emo.doors.AttrUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.AttributeUtil;

public class CharAttrHelper {
    public static int getKerning(SharedAttrLib attrLib, int start, int end) {
        return attrLib.getInt(start, end, -439);
    }

    /**
     * value * 10000 / 10 is value * 1000, truncated toward zero. For example, 2.5f stores 2500,
     * which readBlur turns back into 2.5, while 0.0015f stores 1 and comes back as 0.001.
     */
    public static void writeBlur(ESimpleAttributeSet attrSet, float value) {
        // stored as thousandths
        AttributeUtil.setAttr(attrSet, -604, (int) (value * 10000.0f / 10.0f));
    }

    public static int getSize(SharedAttrLib attrLib, int start, int end) {
        return attrLib.getInt(start, end, -444);
    }

    /**
     * Uses the same thousandths scaling as writeBlur, under -514; readThickness divides by 1000 to
     * undo it.
     */
    public static void writeThickness(ESimpleAttributeSet attrSet, float value) {
        AttributeUtil.setAttr(attrSet, -514, (int) (value * 10000.0f / 10.0f));
    }

    public static int getVariant(SharedAttrLib attrLib, int start, int end) {
        int value = attrLib.getInt(start, end, -564);
        // An unset value becomes -1, so the > 0 test in isShadowEnabled passes only for a stored
        // positive variant.
        return !AttrUtil.isSet(value) ? -1 : value;
    }

    /**
     * Stores thousandths under -513, which readLeading reads back.
     */
    public static void writeLeading(ESimpleAttributeSet attrSet, float value) {
        AttributeUtil.setAttr(attrSet, -513, (int) (value * 10000.0f / 10.0f));
    }

    public static int getLead(SharedAttrLib attrLib, int start, int end) {
        return attrLib.getInt(start, end, -443);
    }

    public static void writeCount(ESimpleAttributeSet attrSet, int value) {
        AttributeUtil.setAttr(attrSet, -511, value);
    }

    public static float getRatio(SharedAttrLib attrLib, int start, int end) {
        return attrLib.getFloat(start, end, -412);
    }

    public static float getRight(SharedAttrLib attrLib, int start, int end) {
        return attrLib.getFloat(start, end, -410);
    }

    public static int getGap(SharedAttrLib attrLib, int start, int end) {
        return attrLib.getInt(start, end, -442);
    }

    public static float getMidline(SharedAttrLib attrLib, int start, int end) {
        return attrLib.getFloat(start, end, -411);
    }

    public static float getLeft(SharedAttrLib attrLib, int start, int end) {
        return attrLib.getFloat(start, end, -409);
    }

    public static float getFactor(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -490);
        if (AttrUtil.isFloatSet(value)) {
            return value;
        }
        // An unset factor defaults to 1.0, so isSameStyle treats a missing factor and an explicit
        // 1.0 as equal.
        return 1.0f;
    }

    public static float readDescent(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        // The int from getAttribute is widened to float before the unset test, so ints close
        // enough to round to the same float as Integer.MIN_VALUE also read as 0.
        float f = attrStyleManager.getAttribute(attrSet, -516);
        // Integer.MIN_VALUE means the attribute is unset
        if (f == -2.14748365E9f) {
            return 0.0f;
        }
        // Undoes the thousandths scaling, so a stored 1250 gives 1.25. Key -516 is also the one
        // writeOutline writes.
        return f / 1000.0f;
    }

    public static float readAscent(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        // Key -515 is the one writeShadow writes. The unset and /1000 handling match readDescent.
        float f = attrStyleManager.getAttribute(attrSet, -515);
        if (f == -2.14748365E9f) {
            return 0.0f;
        }
        return f / 1000.0f;
    }

    public static Color readColor(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        int i = attrStyleManager.getAttribute(attrSet, -512);
        // Integer.MIN_VALUE + 1 is the marker writeColor stores for null, so a null colour reads
        // back as null. Every other int, Integer.MIN_VALUE included, becomes a colour through
        // ColorUtil.fromRgb.
        return i == Integer.MIN_VALUE + 1 ? null : ColorUtil.fromRgb(i);
    }

    public static int readEmphasis(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        int i = attrStyleManager.getAttribute(attrSet, -613);
        // Only Integer.MIN_VALUE maps to -1; every other int, negative ones included, is returned
        // as stored.
        return i == Integer.MIN_VALUE ? -1 : i;
    }

    public static float readBaseline(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        float f = attrStyleManager.getAttribute(attrSet, -517);
        if (f == -2.14748365E9f) {
            return 0.0f;
        }
        return f / 1000.0f;
    }

    public static int readLevel(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        int i = attrStyleManager.getAttribute(attrSet, -598);
        // Clamps at 0, so both the Integer.MIN_VALUE unset marker and any negative level read as
        // 0.
        return i <= 0 ? 0 : i;
    }

    public static float readOutline(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        // Reads key -601, the one writeOutlineWidth writes, and returns it through the same
        // thousandths scaling.
        float f = attrStyleManager.getAttribute(attrSet, -601);
        if (f == -2.14748365E9f) {
            return 0.0f;
        }
        return f / 1000.0f;
    }

    public static float readShadow(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        // Reads -602, the key writeBorderWidth writes.
        float f = attrStyleManager.getAttribute(attrSet, -602);
        if (f == -2.14748365E9f) {
            return 0.0f;
        }
        return f / 1000.0f;
    }

    public static float readGlow(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        float f = attrStyleManager.getAttribute(attrSet, -603);
        if (f == -2.14748365E9f) {
            return 0.0f;
        }
        return f / 1000.0f;
    }

    public static float readBlur(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        float f = attrStyleManager.getAttribute(attrSet, -604);
        if (f == -2.14748365E9f) {
            return 0.0f;
        }
        return f / 1000.0f;
    }

    public static float readThickness(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        float f = attrStyleManager.getAttribute(attrSet, -514);
        if (f == -2.14748365E9f) {
            return 0.0f;
        }
        return f / 1000.0f;
    }

    public static float readLeading(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        float f = attrStyleManager.getAttribute(attrSet, -513);
        if (f == -2.14748365E9f) {
            return 0.0f;
        }
        return f / 1000.0f;
    }

    public static int readCount(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        int i = attrStyleManager.getAttribute(attrSet, -511);
        // Uses the same clamp as readLevel, so a count of -3 written by writeCount reads back as
        // 0.
        return i <= 0 ? 0 : i;
    }

    public static int readCountFromArray(STAttrStyleManager attrStyleManager, short[] attrs) {
        // Works like readCount, but looks the key up in a raw short[] attribute array through the
        // other getAttribute overload.
        int i = attrStyleManager.getAttribute(attrs, -511);
        return i <= 0 ? 0 : i;
    }

    public static int setRise(SharedAttrLib attrLib, int start, int end, float rise) {
        // getRise reads this key back, with 0.5 when it is unset.
        return attrLib.setFloatAttr(start, end, -492, rise);
    }

    public static int setDrop(SharedAttrLib s, int start, int end, float drop) {
        return s.setFloatAttr(start, end, -493, drop);
    }

    public static int createStyle(SharedAttrLib attrLib, int start, int end, int lead, int gap, int kerning) {
        // Delegates with a null colour, so no -440 entry is written and the list is sized 4.
        return createStyleWithColor(attrLib, start, end, lead, gap, kerning, null);
    }

    public static int setUnderline(SharedAttrLib attrLib, int start, int end, boolean value) {
        return attrLib.setIntAttr(start, end, -491, value ? 1 : 0);
    }

    public static int createStyleWithColor(SharedAttrLib s, int start, int end, int lead, int gap, int kerning, Color color) {
        // The capacity equals the number of puts that follow: four keys, plus -440 when a colour
        // is given.
        int handle = s.newAttrList(color == null ? 4 : 5);
        // The flag under -445, the key isItalic reads, is 1 only when lead is between 0 and 19,
        // the same rule setSize uses. lead itself lands on -444, the key getSize reads; gap lands
        // on -443, getLead's key; and kerning on -442, getGap's key.
        s.putInt(handle, -445, lead >= 0 && lead < 20 ? 1 : 0);
        s.putInt(handle, -444, lead);
        s.putInt(handle, -443, gap);
        s.putInt(handle, -442, kerning);
        if (color != null) {
            s.putInt(handle, -440, color.getRGB());
        }
        return s.commit(handle, start, end);
    }

    public static int setItalic(SharedAttrLib attrLib, int start, int end, boolean value) {
        return attrLib.setIntAttr(start, end, -445, value ? 1 : 0);
    }

    public static int createStyleFull(SharedAttrLib s, int start, int end, boolean bold, int size, int lead, int gap, int tint, Color tail, int head) {
        // bold is forced off for sizes outside 0..19, matching the -445 rule in setSize. For
        // example, bold with size 20 stores 0.
        if (bold && (size < 0 || size >= 20)) {
            bold = false;
        }
        // an explicit colour is only stored when no scheme index is given
        int handle = s.newAttrList(tint == -1 && tail != null ? 7 : 6);
        s.putInt(handle, -445, bold ? 1 : 0);
        s.putInt(handle, -444, size);
        s.putInt(handle, -443, lead);
        s.putInt(handle, -442, gap);
        s.putInt(handle, -441, tint);
        if (tint == -1 && tail != null) {
            s.putInt(handle, -440, tail.getRGB());
        }
        // head lands on -439, the key getKerning reads and resolveColor uses as alpha.
        s.putInt(handle, -439, head);
        int result = s.commit(handle, start, end);
        // When there is no scheme index (-1) and no colour, any -440 already on the range is
        // removed from the committed result. With tint -1 and a colour, -440 was just written;
        // with a tint set, any existing -440 is kept as it is.
        return (tint != -1 || tail != null) ? result : s.removeAttr(start, result, -440);
    }

    public static int setPadding(SharedAttrLib attrLib, int start, int end, float value) {
        return attrLib.setFloatAttr(start, end, -566, value);
    }

    public static int createStyleFlagged(SharedAttrLib attrLib, int start, boolean bold, int size, int lead, int gap, int flags, Color color, int kerning) {
        // Passes -1 as the end, as createShadowAttr also does. flags goes to the scheme index key
        // -441 and kerning to -439.
        return createStyleFull(attrLib, start, -1, bold, size, lead, gap, flags, color, kerning);
    }

    public static int setGutter(SharedAttrLib attrLib, int start, int end, float value) {
        return attrLib.setFloatAttr(start, end, -565, value);
    }

    public static int applyScheme(SharedAttrLib s, int start, int end, ColorScheme scheme) {
        // With a scheme, resolveColor returns null only when no scheme index is set and no RGB is
        // stored. In that case the range is left alone and end is returned.
        if (resolveColor(s, start, end, scheme, 0) != null) {
            int tint = getHighlight(s, start, end);
            // Only indices 0..7 are replaced: setColorAttr writes the scheme colour as an explicit
            // RGB and resets the index to -1. An index of 9, for example, leaves the range
            // unchanged.
            if (tint >= 0 && tint <= 7) {
                return setColorAttr(s, start, end, scheme.getSchemeValue(tint));
            }
            return end;
        }
        return end;
    }

    public static int setColorAttr(SharedAttrLib s, int start, int end, Color color) {
        if (color != null) {
            // Both keys go into one list and one commit. Setting -441 to -1 drops any scheme
            // index, so resolveColor uses the RGB under -440.
            int handle = s.newAttrList(2);
            s.putInt(handle, -441, -1);
            s.putInt(handle, -440, color.getRGB());
            return s.commit(handle, start, end);
        }
        // For null, the RGB is removed first, and the scheme index is then set to -1 on the range
        // that removeAttr returns.
        return s.setIntAttr(start, s.removeAttr(start, end, -440), -441, -1);
    }

    public static boolean isSameStyle(SharedAttrLib s, int start, int end, int start2, int end2) {
        // Compares ten scalar properties through their getters, so defaults apply. An unset rise
        // or drop reads 0.5 and an unset factor or scale reads 1.0, which makes unset values equal
        // to explicit defaults.
        if (isItalic(s, start, end) != isItalic(s, start2, end2) || getSize(s, start, end) != getSize(s, start2, end2) || getLead(s, start, end) != getLead(s, start2, end2) || getGap(s, start, end) != getGap(s, start2, end2) || getHighlight(s, start, end) != getHighlight(s, start2, end2) || getKerning(s, start, end) != getKerning(s, start2, end2) || getRise(s, start, end) != getRise(s, start2, end2) || getDrop(s, start, end) != getDrop(s, start2, end2) || getCharScale(s, start, end) != getCharScale(s, start2, end2) || getFactor(s, start, end) != getFactor(s, start2, end2)) {
            return false;
        }
        Color c2 = getCharColor(s, start, end);
        Color c1 = getCharColor(s, start2, end2);
        // Two colours match when both are null, or when both are non-null and equal; one null and
        // one non-null is a mismatch. getCharColor folds in the -439 alpha, so alpha differences
        // count.
        if (c2 != null || c1 != null) {
            if (c2 == null || c1 == null) {
                return false;
            }
            if (c2 != null && c1 != null && !c2.equals(c1)) {
                return false;
            }
        }
        return true;
    }

    public static int setMargin(SharedAttrLib attrLib, int start, int end, float value) {
        return attrLib.setFloatAttr(start, end, -567, value);
    }

    public static float getRise(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -492);
        if (AttrUtil.isFloatSet(value)) {
            return value;
        }
        // An unset rise defaults to 0.5, as getDrop's does.
        return 0.5f;
    }

    public static int setMode(SharedAttrLib attrLib, int start, int end, int value) {
        return attrLib.setIntAttr(start, end, -572, value);
    }

    public static float getDrop(SharedAttrLib s, int start, int end) {
        float f = s.getFloat(start, end, -493);
        if (AttrUtil.isFloatSet(f)) {
            return f;
        }
        return 0.5f;
    }

    public static int setPitch(SharedAttrLib attrLib, int start, int end, float value) {
        return attrLib.setFloatAttr(start, end, -568, value);
    }

    public static boolean isUnderline(SharedAttrLib s, int start, int end) {
        // Only a stored 1 counts; setUnderline writes 1 or 0.
        return s.getInt(start, end, -491) == 1;
    }

    public static int setTilt(SharedAttrLib attrLib, int start, int end, float value) {
        return attrLib.setFloatAttr(start, end, -569, value);
    }

    public static boolean isItalic(SharedAttrLib s, int start, int end) {
        // True only for a stored 1 under -445, which setSize and the createStyle methods derive
        // from the size range.
        return s.getInt(start, end, -445) == 1;
    }

    public static int setHighlight(SharedAttrLib attrLib, int start, int end, int value) {
        return attrLib.setIntAttr(start, end, -441, value);
    }

    public static int getFlags(SharedAttrLib attrLib, int start, int end) {
        return attrLib.getInt(start, end, -413);
    }

    public static int setSkew(SharedAttrLib attrLib, int start, int end, float value) {
        return attrLib.setFloatAttr(start, end, -570, value);
    }

    public static float getPadding(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -566);
        return !AttrUtil.isFloatSet(value) ? 0.0f : value;
    }

    public static int setSlant(SharedAttrLib attrLib, int start, int end, float value) {
        return attrLib.setFloatAttr(start, end, -571, value);
    }

    public static float getGutter(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -565);
        return !AttrUtil.isFloatSet(value) ? 0.0f : value;
    }

    public static int setKerning(SharedAttrLib attrLib, int start, int end, int value) {
        return attrLib.setIntAttr(start, end, -439, value);
    }

    public static Color getCharColor(SharedAttrLib s, int start, int end) {
        // Resolves without a scheme in mode 0, so scheme indices never pick a scheme colour here
        // and the RGB under -440 is used.
        return resolveColor(s, start, end, null, 0);
    }

    public static int setSize(SharedAttrLib s, int start, int end, int size) {
        // Sizes below 0 or above 20 are stored as 21. For example, setSize(-3) and setSize(40)
        // both store 21 with flag 0, setSize(20) stores 20 with flag 0, and setSize(7) stores 7
        // with flag 1.
        if (size < 0 || size >= 21) {
            size = 21;
        }
        int handle = s.newAttrList(2);
        s.putInt(handle, -445, size >= 0 && size < 20 ? 1 : 0);
        s.putInt(handle, -444, size);
        return s.commit(handle, start, end);
    }

    public static Color resolveColor(SharedAttrLib attrLib, int start, int end, ColorScheme scheme, int mode) {
        int tint = getHighlight(attrLib, start, end);
        // scheme indices 0..7 take their colour from the scheme when one is given
        int color = (tint < 0 || tint > 7 || scheme == null) ? attrLib.getInt(start, end, -440) : scheme.getSchemeValue(tint).getRGB();
        // Null is returned only for tint -1 with no stored RGB. Any other tint goes on to decode
        // whatever int the colour step produced.
        if (tint == -1 && !AttrUtil.isSet(color)) {
            return null;
        }
        int kerning = getKerning(attrLib, start, end);
        // A value under -439 below 255 becomes the alpha; otherwise the colour is opaque. For
        // example, RGB 0x336699 with kerning 128 gives components 0x33, 0x66 and 0x99 at alpha
        // 128, while kerning 300 gives the same RGB opaque.
        Color ret = kerning < 255 ? ColorUtil.fromComponentsWithAlpha(color >> 16 & 255, color >> 8 & 255, color & 255, kerning) : ColorUtil.fromComponents(color >> 16 & 255, color >> 8 & 255, color & 255);
        // Mode 1 converts the result to grey through PGRenderUtils.toGray; every other mode
        // returns it in colour.
        if (mode == 1) {
            return PGRenderUtils.toGray(ret);
        }
        return ret;
    }

    public static int setVariant(SharedAttrLib attrLib, int start, int end, int value) {
        return attrLib.setIntAttr(start, end, -564, value);
    }

    public static float getMargin(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -567);
        return !AttrUtil.isFloatSet(value) ? 0.0f : value;
    }

    public static int setLead(SharedAttrLib attrLib, int start, int end, int value) {
        return attrLib.setIntAttr(start, end, -443, value);
    }

    public static float getCharScale(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -494);
        if (AttrUtil.isFloatSet(value)) {
            return value;
        }
        return 1.0f;
    }

    public static int setGap(SharedAttrLib attrLib, int start, int end, int value) {
        return attrLib.setIntAttr(start, end, -442, value);
    }

    public static float[] getCharFloats(SharedAttrLib attrLib, int start, int end) {
        // Reads an object value under 105, with 536870968 as the second key argument, and casts it
        // to float[]. A stored value of another type throws ClassCastException.
        return (float[]) attrLib.getObject(start, end, 105, 536870968);
    }

    public static int setFactor(SharedAttrLib attrLib, int start, int end, float value) {
        return attrLib.setFloatAttr(start, end, -490, value);
    }

    public static float getBottom(SharedAttrLib attrLib, int start, int end) {
        return attrLib.getFloat(start, end, -408);
    }

    public static void writeOutline(ESimpleAttributeSet attrSet, float value) {
        AttributeUtil.setAttr(attrSet, -516, (int) (value * 10000.0f / 10.0f));
    }

    public static float getTop(SharedAttrLib attrLib, int start, int end) {
        return attrLib.getFloat(start, end, -407);
    }

    public static void writeShadow(ESimpleAttributeSet attrSet, float value) {
        AttributeUtil.setAttr(attrSet, -515, (int) (value * 10000.0f / 10.0f));
    }

    public static int getMode(SharedAttrLib attrLib, int start, int end) {
        int value = attrLib.getInt(start, end, -572);
        // An unset mode reads as 7, unlike the other int getters here, which fall back to -1 or 0.
        return !AttrUtil.isSet(value) ? 7 : value;
    }

    public static void writeColor(ESimpleAttributeSet attrSet, Color color) {
        // Integer.MIN_VALUE + 1 marks "no colour"
        AttributeUtil.setAttr(attrSet, -512, color == null ? Integer.MIN_VALUE + 1 : color.getRGB());
    }

    public static float getPitch(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -568);
        return !AttrUtil.isFloatSet(value) ? 0.0f : value;
    }

    public static void writeBaseline(ESimpleAttributeSet attrSet, float value) {
        AttributeUtil.setAttr(attrSet, -517, (int) (value * 10000.0f / 10.0f));
    }

    public static void writeLevel(ESimpleAttributeSet attrSet, int value) {
        AttributeUtil.setAttr(attrSet, -598, value);
    }

    public static float getTilt(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -569);
        return !AttrUtil.isFloatSet(value) ? 0.0f : value;
    }

    public static int getHighlight(SharedAttrLib s, int start, int end) {
        // Returning -1 for unset matches the "no scheme index" value that setColorAttr writes, so
        // resolveColor sees both cases the same way.
        int v = s.getInt(start, end, -441);
        if (AttrUtil.isSet(v)) {
            return v;
        }
        return -1;
    }

    public static void writeOutlineWidth(ESimpleAttributeSet attrSet, float value) {
        AttributeUtil.setAttr(attrSet, -601, (int) (value * 10000.0f / 10.0f));
    }

    public static void writeBorderWidth(ESimpleAttributeSet attrSet, float value) {
        AttributeUtil.setAttr(attrSet, -602, (int) (value * 10000.0f / 10.0f));
    }

    public static float getSkew(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -570);
        return !AttrUtil.isFloatSet(value) ? 0.0f : value;
    }

    public static void writeGlow(ESimpleAttributeSet attrSet, float value) {
        AttributeUtil.setAttr(attrSet, -603, (int) (value * 10000.0f / 10.0f));
    }

    public static float getSlant(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -571);
        return !AttrUtil.isFloatSet(value) ? 0.0f : value;
    }

    // Shadow accessors under the names the shape code and the file formats use. The shadow row
    // keeps the legacy style under the size key (-444, 0 none), the variant (1 outer, 2
    // perspective), the mode, colour and its scheme index, the transparency (0-255) as kerning,
    // the x/y scale as pitch and tilt, the skews as skew and slant, the blur as gutter, the angle
    // as padding and the distance as margin; a legacy style's x/y offsets as lead and gap.

    public static int getShadowType(SharedAttrLib s, int start, int end) {
        // The shadow style lives under the size key -444. An unset value reads 0, so
        // isShadowEnabled counts it as no shadow.
        int style = getSize(s, start, end);
        return AttrUtil.isSet(style) ? style : 0;
    }

    /** The shadow's opacity as an alpha (0-255). */
    public static int getShadowAlpha(SharedAttrLib s, int start, int end) {
        int t = getKerning(s, start, end);
        // The stored value is a transparency, so it is inverted: 64 gives alpha 191 and 0 gives
        // 255. A value that is unset or outside 0..255 also gives a fully opaque 255.
        return AttrUtil.isSet(t) && t >= 0 && t <= 255 ? 255 - t : 255;
    }

    /** The shadow colour, taken from the scheme when the shadow names a scheme colour. */
    public static Color getShadowColors(SharedAttrLib s, int start, int end, ColorScheme scheme, int mode) {
        int index = getHighlight(s, start, end);
        // Accepts scheme indices 0..11, a wider range than the 0..7 that resolveColor uses.
        // Otherwise it falls back to getCharColor, which passes no scheme.
        if (scheme != null && index >= 0 && index <= 11) {
            return scheme.getSchemeValue(index);
        }
        return getCharColor(s, start, end);
    }

    public static boolean isShadowEnabled(SharedAttrLib s, int start, int end) {
        // A shadow counts as on when either the legacy style or the variant is positive; unset
        // values read as 0 and -1 respectively.
        return getShadowType(s, start, end) > 0 || getVariant(s, start, end) > 0;
    }

    /** An outer shadow is drawn filled. */
    public static boolean isShadowFilled(SharedAttrLib s, int start, int end) {
        return getVariant(s, start, end) == 1;
    }

    /** Turns the shadow off (style and variant 0) or on (the default style 13 when it has none). */
    public static int setShadowEnabled(SharedAttrLib s, int start, int end, boolean on) {
        if (!on) {
            // Off writes style 0 and then variant 0, passing the end returned by the first write
            // into the second. setSize(0) also stores 1 under -445.
            end = setSize(s, start, end, 0);
            return setVariant(s, start, end, 0);
        }
        // On keeps an existing positive style and returns end untouched. Otherwise style 13 is
        // written, even when a variant already turns the shadow on.
        return getShadowType(s, start, end) > 0 ? end : setSize(s, start, end, 13);
    }

    public static int setShadowVisible(SharedAttrLib s, int start, int end, boolean visible) {
        return setShadowEnabled(s, start, end, visible);
    }

    public static int setShadowVisible(SharedAttrLib s, int start, int end, int visible) {
        // Any nonzero int means on.
        return setShadowEnabled(s, start, end, visible != 0);
    }

    /** Sets the legacy shadow style with its x and y offsets (-2 keeps an offset). */
    public static int setShadowValue(SharedAttrLib s, int start, int end, int style, float dx, float dy) {
        end = setSize(s, start, end, style);
        // The float offsets are truncated to int, so 3.7 stores 3 and -2.5 stores -2.
        if (dx != -2) {
            end = setLead(s, start, end, (int) dx);
        }
        if (dy != -2) {
            end = setGap(s, start, end, (int) dy);
        }
        return end;
    }

    /**
     * Sets a whole shadow: on, style, offsets (-1 keeps), transparency (-1 keeps) and colour.
     */
    public static int setShadowAttr(SharedAttrLib s, int start, int end, boolean on, int style, float dx, float dy,
                                    int transparency, Color color, int schemeIndex) {
        // Off ignores every other argument and clears the style and variant through
        // setShadowEnabled.
        if (!on) {
            return setShadowEnabled(s, start, end, false);
        }
        // The style is written even when it is 0; setSize maps values outside 0..20 to 21.
        end = setSize(s, start, end, style);
        if (dx != -1) {
            end = setLead(s, start, end, (int) dx);
        }
        if (dy != -1) {
            end = setGap(s, start, end, (int) dy);
        }
        if (transparency != -1) {
            end = setKerning(s, start, end, transparency);
        }
        if (color != null) {
            // The colour is written before the scheme index because setColorAttr resets -441 to
            // -1. Writing schemeIndex afterwards keeps it, whereas swapping the two steps would
            // lose it whenever both are given.
            end = setColorAttr(s, start, end, color);
        }
        if (schemeIndex != -1) {
            end = setHighlight(s, start, end, schemeIndex);
        }
        return end;
    }

    /**
     * A new shadow record of the row: on, legacy style, x/y offsets, the scheme colour index (-1
     * none), the colour and its alpha (0-255, kept as the shadow's kerning like setShadowAttr).
     */
    public static int createShadowAttr(SharedAttrLib s, int row, boolean on, int style, int dx, int dy,
                                       int schemeIndex, Color color, int alpha) {
        // The int offsets are widened to float, so -1 still means keep. alpha goes in as the
        // transparency argument, which setShadowAttr stores under -439.
        return setShadowAttr(s, row, -1, on, style, dx, dy, alpha, color, schemeIndex);
    }

    /** Whether two shadow rows describe the same shadow. */
    public static boolean isSameShadowAttr(SharedAttrLib s, int start1, int end1, int start2, int end2) {
        // Identical ranges count as equal without any attributes being read.
        if (start1 == start2 && end1 == end2) {
            return true;
        }
        Color c1 = getCharColor(s, start1, end1), c2 = getCharColor(s, start2, end2);
        // Compares the style, variant, -439 transparency, pitch, gutter, padding, margin, both
        // offsets and the resolved colour, using a null-safe equals for the colour.
        return getShadowType(s, start1, end1) == getShadowType(s, start2, end2)
                && getVariant(s, start1, end1) == getVariant(s, start2, end2)
                && getKerning(s, start1, end1) == getKerning(s, start2, end2)
                && getPitch(s, start1, end1) == getPitch(s, start2, end2)
                && getGutter(s, start1, end1) == getGutter(s, start2, end2)
                && getPadding(s, start1, end1) == getPadding(s, start2, end2)
                && getMargin(s, start1, end1) == getMargin(s, start2, end2)
                && getLead(s, start1, end1) == getLead(s, start2, end2) && getGap(s, start1, end1) == getGap(s, start2, end2)
                && (c1 == null ? c2 == null : c1.equals(c2));
    }

    public static int getShadowDx(SharedAttrLib s, int start, int end) {
        // Truncates the float under the gutter key toward zero, so 4.9 gives 4; an unset value
        // reads 0.0 and gives 0.
        return (int) getGutter(s, start, end);
    }

    public static int setShadowAngle(SharedAttrLib s, int start, int end, float angle) {
        // Stores the angle under the padding key -566, which getPadding reads back with 0.0 when
        // it is unset.
        return setPadding(s, start, end, angle);
    }

    // The outer shadow as the DrawingML readers and writers name its parts (see the layout above;
    // EffectWriter reads the same keys back).

    public static int setShadowDirection(SharedAttrLib s, int start, int end, float angle) {
        // Performs the same write as setShadowAngle.
        return setShadowAngle(s, start, end, angle);
    }

    /** The legacy offsets (lead and gap, 0 when unset) as whole points, as the VML and DrawingML writers take them. */
    public static int getShadowDistanceX(SharedAttrLib s, int start, int end) {
        int x = getLead(s, start, end);
        return AttrUtil.isSet(x) ? x : 0;
    }

    public static int getShadowDistanceY(SharedAttrLib s, int start, int end) {
        // Uses the same isSet fallback as getShadowDistanceX, for the gap key -442.
        int y = getGap(s, start, end);
        return AttrUtil.isSet(y) ? y : 0;
    }

}
