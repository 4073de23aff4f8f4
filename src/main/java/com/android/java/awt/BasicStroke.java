/*
 * Describes an immutable pen whose constructor rejects bad widths, caps, joins, miter limits and
 * dash arrays and keeps its own copy of the dash array. applyTo copies these settings onto an
 * Android Paint, and createStrokedShape uses such a paint to turn a shape's outline into the
 * filled region the pen would cover. Equality and hashing ignore the dash phase when there is no
 * dash pattern.
 */
package com.android.java.awt;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.android.java.awt.geom.GeneralPath;

import java.util.Arrays;

/**
 * A pen: line width, end caps, joins and an optional dash pattern.
 */
public class BasicStroke implements Stroke {
    public static final int JOIN_MITER = 0;
    public static final int JOIN_ROUND = 1;
    public static final int JOIN_BEVEL = 2;
    public static final int CAP_BUTT = 0;
    public static final int CAP_ROUND = 1;
    public static final int CAP_SQUARE = 2;

    private final float width;
    private final int cap;
    private final int join;
    private final float miterlimit;
    private final float[] dash;
    private final float dashPhase;

    public BasicStroke() {
        // Defaults: width 1, square caps, miter joins, miter limit 10, solid line.
        this(1.0f, CAP_SQUARE, JOIN_MITER, 10.0f, null, 0.0f);
    }

    public BasicStroke(float width) {
        this(width, CAP_SQUARE, JOIN_MITER, 10.0f, null, 0.0f);
    }

    public BasicStroke(float width, int cap, int join) {
        this(width, cap, join, 10.0f, null, 0.0f);
    }

    public BasicStroke(float width, int cap, int join, float miterlimit) {
        this(width, cap, join, miterlimit, null, 0.0f);
    }

    public BasicStroke(float width, int cap, int join, float miterlimit, float[] dash, float dashPhase) {
        if (width < 0.0f) {
            throw new IllegalArgumentException("negative width");
        }
        if (cap != CAP_BUTT && cap != CAP_ROUND && cap != CAP_SQUARE) {
            throw new IllegalArgumentException("illegal end cap value");
        }
        // The miter limit is checked only for miter joins; round and bevel joins accept any limit.
        if (join == JOIN_MITER) {
            if (miterlimit < 1.0f) {
                throw new IllegalArgumentException("miter limit < 1");
            }
        } else if (join != JOIN_ROUND && join != JOIN_BEVEL) {
            throw new IllegalArgumentException("illegal line join value");
        }
        if (dash != null) {
            if (dashPhase < 0.0f) {
                throw new IllegalArgumentException("negative dash phase");
            }
            // At least one dash must be positive and none negative; an empty array counts as all
            // zero, so {} and {0, 0} throw while {0, 4} is accepted.
            boolean allzero = true;
            for (float d : dash) {
                if (d > 0.0f) {
                    allzero = false;
                } else if (d < 0.0f) {
                    throw new IllegalArgumentException("negative dash length");
                }
            }
            if (allzero) {
                throw new IllegalArgumentException("dash lengths all zero");
            }
        }
        this.width = width;
        this.cap = cap;
        this.join = join;
        this.miterlimit = miterlimit;
        // Cloned here and in getDashArray so callers cannot change the pattern after construction.
        this.dash = dash == null ? null : dash.clone();
        this.dashPhase = dashPhase;
    }

    public float getLineWidth() {
        return width;
    }

    public int getEndCap() {
        return cap;
    }

    public int getLineJoin() {
        return join;
    }

    public float getMiterLimit() {
        return miterlimit;
    }

    public float[] getDashArray() {
        return dash == null ? null : dash.clone();
    }

    public float getDashPhase() {
        return dashPhase;
    }

    /** Same as {@link #getLineWidth()}. */
    public float w() {
        return width;
    }

    /** Same as {@link #getDashArray()}. */
    public float[] s() {
        return getDashArray();
    }

    /** Same as {@link #getDashPhase()}. */
    public float t() {
        return dashPhase;
    }

    /** Same as {@link #getEndCap()}. */
    public int getCapStyle() {
        return cap;
    }

    /** Same as {@link #getLineJoin()}. */
    public int getJoinStyle() {
        return join;
    }

    /** Sets this pen's width, caps, joins and dashes on an Android paint. */
    void applyTo(Paint p) {
        p.setStrokeWidth(width);
        // The constructor already checked cap and join, so the last branch of each choice only
        // sees CAP_BUTT or JOIN_MITER.
        p.setStrokeCap(cap == CAP_ROUND ? Paint.Cap.ROUND : cap == CAP_SQUARE ? Paint.Cap.SQUARE : Paint.Cap.BUTT);
        p.setStrokeJoin(join == JOIN_ROUND ? Paint.Join.ROUND : join == JOIN_BEVEL ? Paint.Join.BEVEL : Paint.Join.MITER);
        p.setStrokeMiter(miterlimit);
        float[] intervals = dash;
        if (intervals != null && intervals.length % 2 == 1) {
            // Android needs pairs; an odd pattern repeats once to make whole pairs, as Java does.
            intervals = Arrays.copyOf(intervals, intervals.length * 2);
            System.arraycopy(dash, 0, intervals, dash.length, dash.length);
        }
        // A null array clears any path effect already on the paint, so a solid pen resets a paint
        // that was given a dash before.
        p.setPathEffect(intervals == null ? null : new DashPathEffect(intervals, dashPhase));
    }

    @Override
    public Shape createStrokedShape(Shape s) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        applyTo(p);
        // Any shape that is not a GeneralPath is first copied into one to get an Android Path.
        Path src = (s instanceof GeneralPath ? (GeneralPath) s : new GeneralPath(s)).toPath();
        Path dst = new Path();
        // getFillPath writes the outline of the stroked source into dst, using the width, caps,
        // joins and dash effect set by applyTo.
        p.getFillPath(src, dst);
        return new GeneralPath(dst);
    }

    /** Same as {@link #createStrokedShape(Shape)}. */
    public Shape a(Shape s) {
        return createStrokedShape(s);
    }

    /** Same as {@link #createStrokedShape(Shape)}. */
    public Shape applyTo(Shape s) {
        return createStrokedShape(s);
    }

    @Override
    public int hashCode() {
        int hash = Float.floatToIntBits(width);
        hash = hash * 31 + join;
        hash = hash * 31 + cap;
        hash = hash * 31 + Float.floatToIntBits(miterlimit);
        if (dash != null) {
            // The phase enters the hash only with a dash, in step with equals, which compares the
            // phase only when dash is non-null.
            hash = hash * 31 + Float.floatToIntBits(dashPhase);
            hash = hash * 31 + Arrays.hashCode(dash);
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BasicStroke)) {
            return false;
        }
        BasicStroke bs = (BasicStroke) obj;
        // Arrays.equals treats two null dash arrays as equal, so solid pens compare by width,
        // join, cap and miter limit alone.
        return width == bs.width && join == bs.join && cap == bs.cap && miterlimit == bs.miterlimit
                && Arrays.equals(dash, bs.dash) && (dash == null || dashPhase == bs.dashPhase);
    }
}
