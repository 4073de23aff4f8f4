/*
 * Reads and writes a set of line attributes on a SharedAttrLib range given by start and end, using
 * five keys: -202, -201, -200, -49 and -560. buildBorder stages four values in a new attribute
 * list and commits them in one call. Each setter writes one key through setIntAttr or
 * setFloatAttr, and each getter reads one key back. Getters replace a value that AttrUtil reports
 * as unset, or one outside an accepted range, with a fixed fallback. Every writer returns the int
 * that the library's commit or set call gives back.
 */
package emo.graphics.attr;

import emo.doors.SharedAttrLib;
import emo.doors.AttrUtil;

public class BorderAttrHelper {
    /**
     * Delegates with 0 as the last value, so key -49 is written as 0 and getSide reads it back as
     * 0.
     */
    public static int createBorder(SharedAttrLib s, int start, int end, int color, int tint, float f) {
        return buildBorder(s, start, end, color, tint, f, 0);
    }

    public static int buildBorder(SharedAttrLib s, int start, int end, int color, int tint, float alpha, int border) {
        // The capacity of 4 matches the four puts below. color lands on the key getStyle reads,
        // tint on getWidth's, alpha on getRadius's and border on getSide's.
        int pageOut = s.newAttrList(4);
        s.putInt(pageOut, -202, color);
        s.putInt(pageOut, -201, tint);
        s.putFloat(pageOut, -200, alpha);
        s.putInt(pageOut, -49, border);
        return s.commit(pageOut, start, end);
    }

    public static int getStyle(SharedAttrLib s, int start, int end) {
        int style = s.getInt(start, end, -202);
        if (AttrUtil.isSet(style)) {
            return style;
        }
        return -1;
    }

    public static int getSide(SharedAttrLib s, int start, int end) {
        int side = s.getInt(start, end, -49);
        // Only 0, 1 and 2 pass. An unset value, or one such as 3 or -1, falls back to 0.
        if (AttrUtil.isSet(side) && side > -1 && side < 3) {
            return side;
        }
        return 0;
    }

    public static int getCorner(SharedAttrLib s, int start, int end) {
        int corner = s.getInt(start, end, -560);
        // Same rule as getSide, applied to key -560, which setCorner writes.
        if (AttrUtil.isSet(corner) && corner > -1 && corner < 3) {
            return corner;
        }
        return 0;
    }

    public static int getWidth(SharedAttrLib s, int start, int end) {
        int width = s.getInt(start, end, -201);
        if (AttrUtil.isSet(width)) {
            return width;
        }
        return -1;
    }

    public static float getRadius(SharedAttrLib s, int start, int end) {
        float f = s.getFloat(start, end, -200);
        if (AttrUtil.isFloatSet(f)) {
            return f;
        }
        return -1.0f;
    }

    public static int setStyle(SharedAttrLib s, int start, int end, int style) {
        return s.setIntAttr(start, end, -202, style);
    }

    public static int setSide(SharedAttrLib s, int start, int end, int border) {
        return s.setIntAttr(start, end, -49, border);
    }

    public static int setCorner(SharedAttrLib s, int start, int end, int style) {
        return s.setIntAttr(start, end, -560, style);
    }

    public static int setWidth(SharedAttrLib s, int start, int end, int width) {
        return s.setIntAttr(start, end, -201, width);
    }

    public static int setRadius(SharedAttrLib s, int start, int end, float radius) {
        return s.setFloatAttr(start, end, -200, radius);
    }

    // The line accessors under the names the shape code and the file formats use: -202 is the dash
    // style, -201 the compound line kind, -200 the width in points, -49 the join and -560 the cap.

    /** The line join (0 miter, 1 round, 2 bevel), or -1 when the line does not set one. */
    public static int getJoinStyle(SharedAttrLib s, int start, int end) {
        int join = s.getInt(start, end, -49);
        // Uses the same key and range test as getSide, but the fallback is -1. Callers can
        // therefore tell an unset or out-of-range value, such as 5, apart from a stored 0.
        return AttrUtil.isSet(join) && join > -1 && join < 3 ? join : -1;
    }

    /** Turns the line on (1) or off (0): off clears its width. */
    public static int setLineAttr(SharedAttrLib s, int start, int end, int on) {
        // A nonzero on writes 0 under -49. A zero on instead writes 0.0 under -200 through
        // setRadius and leaves -49 untouched.
        return on != 0 ? s.setIntAttr(start, end, -49, 0) : setRadius(s, start, end, 0f);
    }
}
