/*
 * Reads and writes paragraph-level attributes, split between two stores. SharedAttrLib ranges are
 * handled by setX/getX methods that work by key and substitute fixed fallbacks for unset values.
 * ESimpleAttributeSet/AttributeSet2 sets are handled by writeX/readX methods through AttributeUtil
 * and STAttrStyleManager. Floats in the second store are kept as integer thousandths. Opacity and
 * progress are clamped to 0..100 on both the write side and the read side.
 */
package emo.graphics.attr;

import doc.model.api.AttributeSet2;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.doors.SharedAttrLib;
import emo.doors.AttrUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.AttributeUtil;

public class ParagraphAttrHelper {
    public static int setSpacingMode(SharedAttrLib attrLib, int start, int end, int mode) {
        // getSpacingMode returns this key raw, with no fallback for unset.
        return attrLib.setIntAttr(start, end, -579, mode);
    }

    public static void writeIndentStart(ESimpleAttributeSet attrSet, int value) {
        AttributeUtil.setAttr(attrSet, -592, value);
    }

    public static void writeIndentEnd(ESimpleAttributeSet attrSet, int value) {
        AttributeUtil.setAttr(attrSet, -593, value);
    }

    public static int setLineSpacing(SharedAttrLib attrLib, int start, int end, float value) {
        return attrLib.setFloatAttr(start, end, -580, value);
    }

    public static int setKind(SharedAttrLib attrLib, int start, int end, int kind) {
        return attrLib.setIntAttr(start, end, -578, kind);
    }

    public static int setTint(SharedAttrLib attrLib, int start, int end, Color tint) {
        // A null tint writes nothing and returns end as given.
        return tint != null ? attrLib.setIntAttr(start, end, -587, tint.getRGB()) : end;
    }

    public static void writeBackgroundColor(ESimpleAttributeSet attrSet, Color color) {
        // Integer.MIN_VALUE + 1 marks "no colour"
        AttributeUtil.setAttr(attrSet, -596, color == null ? Integer.MIN_VALUE + 1 : color.getRGB());
    }

    public static int setShift(SharedAttrLib attrLib, int start, int end, float horiz) {
        return attrLib.setFloatAttr(start, end, -586, horiz);
    }

    public static void writeTracking(ESimpleAttributeSet attrSet, float value) {
        // stored as thousandths
        AttributeUtil.setAttr(attrSet, -595, (int) (value * 10000.0f / 10.0f));
    }

    public static int setOpacity(SharedAttrLib attrLib, int start, int end, int opacity) {
        // Clamped to 0..100 before storing, so 150 stores 100 and -5 stores 0. getOpacity applies
        // the same clamp on read.
        if (opacity < 0) {
            opacity = 0;
        }
        if (opacity > 100) {
            opacity = 100;
        }
        return attrLib.setIntAttr(start, end, -585, opacity);
    }

    public static void writeProgress(ESimpleAttributeSet attrSet, int value) {
        // Uses the same 0..100 clamp as setOpacity, mirrored on read by readProgress.
        if (value < 0) {
            value = 0;
        }
        if (value > 100) {
            value = 100;
        }
        AttributeUtil.setAttr(attrSet, -594, value);
    }

    public static int setWeight(SharedAttrLib attrLib, int start, int end, int value) {
        return attrLib.setIntAttr(start, end, -588, value);
    }

    public static void writeDepth(ESimpleAttributeSet attrSet, int value) {
        AttributeUtil.setAttr(attrSet, -597, value);
    }

    public static int setMaxLevel(SharedAttrLib attrLib, int start, int end, float value) {
        // getMaxLevel reads this key back, with 100.0 when it is unset.
        return attrLib.setFloatAttr(start, end, -583, value);
    }

    public static int setExtent(SharedAttrLib attrLib, int start, int end, int value) {
        return attrLib.setIntAttr(start, end, -584, value);
    }

    public static float readStretch(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        float f = attrStyleManager.getAttribute(attrSet, -589);
        // Integer.MIN_VALUE means the attribute is unset
        if (f == -2.14748365E9f) {
            return 0.0f;
        }
        // A stored 1500 reads as 1.5; writeStretch stores value * 1000, truncated.
        return f / 1000.0f;
    }

    public static float getOffset(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -582);
        return !AttrUtil.isFloatSet(value) ? 0.0f : value;
    }

    public static float readSkew(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        float f = attrStyleManager.getAttribute(attrSet, -590);
        if (f == -2.14748365E9f) {
            return 0.0f;
        }
        return f / 1000.0f;
    }

    public static float getScale(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -581);
        // An unset scale reads -1.0, unlike the 0.0 of getOffset and getShift or the 100.0 of
        // getLineSpacing and getMaxLevel.
        return !AttrUtil.isFloatSet(value) ? -1.0f : value;
    }

    public static float readZoom(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        float f = attrStyleManager.getAttribute(attrSet, -591);
        if (f == -2.14748365E9f) {
            // An unset zoom reads 100.0; writeZoom(100f) stores 100000, which also reads back as
            // 100.0.
            return 100.0f;
        }
        return f / 1000.0f;
    }

    public static int getSpacingMode(SharedAttrLib attrLib, int start, int end) {
        return attrLib.getInt(start, end, -579);
    }

    public static int readIndentStart(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        int i = attrStyleManager.getAttribute(attrSet, -592);
        // Every value at or below 0, the Integer.MIN_VALUE unset marker included, reads as 0.
        return i <= 0 ? 0 : i;
    }

    public static int readIndentEnd(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        int i = attrStyleManager.getAttribute(attrSet, -593);
        // Only the unset marker maps to 0, so negative end indents are kept, unlike in
        // readIndentStart.
        return i == Integer.MIN_VALUE ? 0 : i;
    }

    public static float getLineSpacing(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -580);
        // An unset line spacing reads 100.0, the same fallback as getMaxLevel.
        return !AttrUtil.isFloatSet(value) ? 100.0f : value;
    }

    public static int getKind(SharedAttrLib attrLib, int start, int end) {
        int value = attrLib.getInt(start, end, -578);
        return !AttrUtil.isSet(value) ? -1 : value;
    }

    public static Color getTint(SharedAttrLib attrLib, int start, int end) {
        int value = attrLib.getInt(start, end, -587);
        // There is no unset check: whatever int is stored is split into red, green and blue and
        // given alpha 255. For example, 0x80FF0000 becomes opaque (255, 0, 0).
        return ColorUtil.fromComponentsWithAlpha(value >> 16 & 255, value >> 8 & 255, value & 255, 255);
    }

    public static Color readBackgroundColor(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        int i = attrStyleManager.getAttribute(attrSet, -596);
        // The Integer.MIN_VALUE + 1 marker written by writeBackgroundColor for null reads back as
        // null; every other int becomes a colour.
        return i == Integer.MIN_VALUE + 1 ? null : ColorUtil.fromRgb(i);
    }

    public static int readEmphasis(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        int i = attrStyleManager.getAttribute(attrSet, -613);
        // Reads -613 exactly as CharAttrHelper.readEmphasis does, with Integer.MIN_VALUE mapped to
        // -1.
        return i == Integer.MIN_VALUE ? -1 : i;
    }

    public static float getShift(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -586);
        return !AttrUtil.isFloatSet(value) ? 0.0f : value;
    }

    public static float readTracking(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        float f = attrStyleManager.getAttribute(attrSet, -595);
        if (f == -2.14748365E9f) {
            return 0.0f;
        }
        return f / 1000.0f;
    }

    public static int getOpacity(SharedAttrLib attrLib, int start, int end) {
        int value = attrLib.getInt(start, end, -585);
        // Clamped like setOpacity, so any negative stored value, whatever its source, reads 0 and
        // anything above 100 reads 100.
        if (value < 0) {
            value = 0;
        }
        return value > 100 ? 100 : value;
    }

    public static int readProgress(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        int i = attrStyleManager.getAttribute(attrSet, -594);
        // Uses the same 0..100 clamp as getOpacity, applied to the set-based store.
        if (i < 0) {
            i = 0;
        }
        return i > 100 ? 100 : i;
    }

    public static int getWeight(SharedAttrLib attrLib, int start, int end) {
        int value = attrLib.getInt(start, end, -588);
        // An unset weight reads 0, as does an unset extent in getExtent.
        return !AttrUtil.isSet(value) ? 0 : value;
    }

    public static int readDepth(STAttrStyleManager attrStyleManager, AttributeSet2 attrSet) {
        int i = attrStyleManager.getAttribute(attrSet, -597);
        // Only Integer.MIN_VALUE maps to 0; every other value, negative ones included, passes
        // through.
        return i == Integer.MIN_VALUE ? 0 : i;
    }

    public static float getMaxLevel(SharedAttrLib attrLib, int start, int end) {
        float value = attrLib.getFloat(start, end, -583);
        return !AttrUtil.isFloatSet(value) ? 100.0f : value;
    }

    public static int getExtent(SharedAttrLib attrLib, int start, int end) {
        int value = attrLib.getInt(start, end, -584);
        return !AttrUtil.isSet(value) ? 0 : value;
    }

    public static void writeStretch(ESimpleAttributeSet attrSet, float value) {
        // value * 10000 / 10 equals value * 1000 before truncation, so 1.2345f stores 1234, which
        // readStretch returns as 1.234.
        AttributeUtil.setAttr(attrSet, -589, (int) (value * 10000.0f / 10.0f));
    }

    public static int setOffset(SharedAttrLib attrLib, int start, int end, float value) {
        return attrLib.setFloatAttr(start, end, -582, value);
    }

    public static void writeSkew(ESimpleAttributeSet attrSet, float value) {
        // Stores thousandths under -590, which readSkew reads back.
        AttributeUtil.setAttr(attrSet, -590, (int) (value * 10000.0f / 10.0f));
    }

    public static int setScale(SharedAttrLib attrLib, int start, int end, float value) {
        return attrLib.setFloatAttr(start, end, -581, value);
    }

    public static void writeZoom(ESimpleAttributeSet attrSet, float value) {
        // Zoom is stored in thousandths, so 75.5f becomes 75500 and readZoom returns 75.5.
        AttributeUtil.setAttr(attrSet, -591, (int) (value * 10000.0f / 10.0f));
    }

    // Reflection, glow and soft edge accessors under the names the shape code and the file
    // formats use.

}
