package com.android.java.awt;

import android.os.Build;

import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

/**
 * Clip and background helpers for Graphics. A saved state is the clip that was in force;
 * restoring sets it back.
 */
public final class GraphicsUtil {

    private GraphicsUtil() {
    }

    /**
     * The clip in force, to hand back to restore. It is the user-space clip; for a canvas graphics
     * it also keeps the clip in canvas coordinates, so that restore is exact even after the
     * transform has changed.
     */
    public static Object save(Graphics g) {
        Shape user = g.getClip();
        return g instanceof GraphicsContext ? new SavedClip(user, ((GraphicsContext) g).deviceClip()) : user;
    }

    /** Sets back a clip returned by save. */
    public static void restore(Graphics g, Object saved) {
        if (saved instanceof SavedClip && g instanceof GraphicsContext) {
            ((GraphicsContext) g).setDeviceClip(((SavedClip) saved).device);
        } else if (saved instanceof SavedClip) {
            g.setClip(((SavedClip) saved).user);
        } else {
            g.setClip((Shape) saved);
        }
    }

    /** A saved clip: behaves as the user-space clip and remembers the canvas-space one. */
    private static final class SavedClip implements Shape {
        final Shape user;
        final Shape device;

        SavedClip(Shape user, Shape device) {
            this.user = user;
            this.device = device;
        }

        @Override
        public Rectangle getBounds() {
            return user.getBounds();
        }

        @Override
        public Rectangle2D getBounds2D() {
            return user.getBounds2D();
        }

        @Override
        public boolean contains(double x, double y) {
            return user.contains(x, y);
        }

        @Override
        public boolean contains(Point2D p) {
            return user.contains(p);
        }

        @Override
        public boolean intersects(double x, double y, double w, double h) {
            return user.intersects(x, y, w, h);
        }

        @Override
        public boolean intersects(Rectangle2D r) {
            return user.intersects(r);
        }

        @Override
        public PathIterator getPathIterator(AffineTransform at) {
            return user.getPathIterator(at);
        }

        @Override
        public PathIterator getPathIterator(AffineTransform at, double flatness) {
            return user.getPathIterator(at, flatness);
        }
    }

    /** Same as {@link #save(Graphics)}. */
    public static Object saveClip(Graphics g) {
        return save(g);
    }

    /** Same as {@link #restore(Graphics, Object)}. */
    public static void restoreClip(Graphics g, Object saved) {
        restore(g, saved);
    }

    /** Same as {@link #save(Graphics)}. */
    public static Object saveState(Graphics g) {
        return save(g);
    }

    /** Same as {@link #restore(Graphics, Object)}. */
    public static void restoreState(Graphics g, Object saved) {
        restore(g, saved);
    }

    /** Same as {@link #save(Graphics)}. */
    public static Object c(Graphics g) {
        return save(g);
    }

    /** Same as {@link #restore(Graphics, Object)}. */
    public static void a(Graphics g, Object saved) {
        restore(g, saved);
    }

    /** Same as {@link #save(Graphics)}. */
    public static Object d(Graphics g) {
        return save(g);
    }

    /** Same as {@link #restore(Graphics, Object)}. */
    public static void b(Graphics g, Object saved) {
        restore(g, saved);
    }

    /**
     * Gives the canvas back down to saveCount (its own save and restore calls made on the side)
     * and then sets the clip.
     */
    public static void c(Graphics2D g, Shape clip, int saveCount) {
        if (g instanceof GraphicsContext) {
            android.graphics.Canvas canvas = ((GraphicsContext) g).getCanvas();
            if (canvas.getSaveCount() > saveCount) {
                canvas.restoreToCount(saveCount);
            }
        }
        g.setClip(clip);
    }

    public static void setClip(Graphics g, Shape clip) {
        g.setClip(clip);
    }

    public static void setClip(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    /** Same as {@link #setClip(Graphics, Shape)}. */
    public static void e(Graphics2D g, Shape clip) {
        g.setClip(clip);
    }

    /** Narrows the clip to the shape. */
    public static void clip(Graphics2D g, Shape s) {
        g.clip(s);
    }

    /** Same as {@link #clip(Graphics2D, Shape)}. */
    public static void d(Graphics2D g, Shape s) {
        g.clip(s);
    }

    /** Same as {@link #clip(Graphics2D, Shape)}. */
    public static void applyBounds(Graphics2D g, Rectangle r) {
        g.clip(r);
    }

    /** Same as {@link #clip(Graphics2D, Shape)}. */
    public static void clipBounds(Graphics2D g, Rectangle r) {
        g.clip(r);
    }

    /** Narrows the clip to the rectangle. */
    public static void clipRect(Graphics g, int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }

    /** Same as {@link #clipRect(Graphics, int, int, int, int)}. */
    public static void clipTo(Graphics g, int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }

    /** Same as {@link #clipRect(Graphics, int, int, int, int)}. */
    public static void e(Graphics g, int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }

    /**
     * Whether Android lacks clip replacement (Region.Op.REPLACE and other widening ops stopped
     * working in API 28), so that a clip can only be widened by restoring the canvas.
     */
    public static boolean clipReplaceUnsupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** Same as {@link #clipReplaceUnsupported()}. */
    public static boolean f() {
        return clipReplaceUnsupported();
    }

    /** Same as {@link #clipReplaceUnsupported()}. */
    public static boolean g() {
        return clipReplaceUnsupported();
    }

    /** Large pictures are always limited to the size their callers allow. */
    public static boolean isLargeImageAllowed() {
        return false;
    }

    /** Paints the rectangle white, as the page under exported pictures. */
    public static void fillBackground(Graphics g, int x, int y, int width, int height) {
        Paint p = g.getPaint();
        g.setColor(Color.white);
        g.fillRect(x, y, width, height);
        g.setPaint(p);
    }

    /** Clears the rectangle to transparent. */
    public static void fillRect(Graphics g, int x, int y, int width, int height) {
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            Composite old = g2.getComposite();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
            g2.fillRect(x, y, width, height);
            g2.setComposite(old);
        } else {
            g.clearRect(x, y, width, height);
        }
    }

    /**
     * East Asian families that carry hand-hinted bitmaps for small sizes (SimSun, MingLiU, MS Mincho and
     * their kin): at those sizes their text is drawn without antialiasing.
     */
    private static final java.util.Set<String> HINTED_FONTS = new java.util.HashSet<>(java.util.Arrays.asList(
            "simsun", "nsimsun", "\u5b8b\u4f53", "\u65b0\u5b8b\u4f53", "mingliu", "pmingliu", "mingliu_hkscs",
            "\u7d30\u660e\u9ad4", "\u65b0\u7d30\u660e\u9ad4", "ms mincho", "ms pmincho",
            "\uff4d\uff53 \u660e\u671d", "\uff4d\uff53 \uff50\u660e\u671d", "ms gothic", "ms pgothic",
            "\uff4d\uff53 \u30b4\u30b7\u30c3\u30af", "\uff4d\uff53 \uff50\u30b4\u30b7\u30c3\u30af",
            "gulim", "gulimche", "batang", "batangche", "dotum", "dotumche", "gungsuh", "gungsuhche",
            "\uad74\ub9bc", "\ubc14\ud0d5", "\ub3cb\uc6c0", "\uad81\uc11c"));

    /** Whether the family is one whose small sizes are bitmap-hinted (see HINTED_FONTS). */
    public static boolean isHintedFont(String family) {
        return family != null && HINTED_FONTS.contains(family.trim().toLowerCase(java.util.Locale.ROOT));
    }
}
