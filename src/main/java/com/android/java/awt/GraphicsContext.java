/*
 * Adapts the Graphics2D calls onto an Android Canvas, keeping colour, paint, stroke, font,
 * composite, hints, clip and transform as plain fields. These fields become android.graphics.Paint
 * settings and canvas calls only when something is drawn. Each drawing method takes the same path:
 * preparePaint sets up a Paint, begin syncs the state, saves the canvas and applies the clip,
 * stroke shift and transform, the canvas draws, and end restores. Changes to the clip and
 * transform are logged per canvas save level by markState, and syncState rolls them back once the
 * canvas has been restored below that level. For that reason every method that reads the clip or
 * transform calls syncState first.
 */
package com.android.java.awt;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import com.android.java.awt.font.FontRenderContext;
import com.android.java.awt.font.GlyphVector;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Arc2D;
import com.android.java.awt.geom.Area;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.NoninvertibleTransformException;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RoundRectangle2D;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.BufferedImageOp;
import com.android.java.awt.image.ColorModel;
import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.image.Raster;
import com.android.java.awt.image.RenderedImage;
import com.android.java.awt.image.renderable.RenderableImage;

import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Graphics2D that draws on an android.graphics.Canvas.
 *
 * <p>Each drawing call saves the canvas, applies this object's clip (kept in the canvas's own
 * coordinates) and transform, draws and restores, so several graphics objects may share one
 * canvas. Without an explicit clip the canvas's clip bounds serve as the clip. The colour starts
 * black, the background white, the stroke 1 pixel wide and the composite SrcOver. Strokes are
 * moved half a pixel so that integer lines cover whole pixels, unless KEY_STROKE_CONTROL is
 * VALUE_STROKE_PURE.
 */
public class GraphicsContext extends Graphics2D {
    /**
     * Starting font for every instance made by a constructor; create passes on the current font
     * instead.
     */
    private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);

    /**
     * Target of all drawing; it may be shared with other instances and with code that saves and
     * restores it directly.
     */
    private final Canvas canvas;
    /**
     * Set only by the Bitmap constructor and null otherwise; copyArea reads source pixels from it.
     */
    private final Bitmap bitmap;
    /**
     * Maps user coordinates to canvas coordinates and is concatenated onto the canvas in begin. It
     * is changed in place, so markState stores a copy of it rather than the same object.
     */
    private AffineTransform transform;
    /** The clip in canvas coordinates; null for none. */
    private Shape clip;
    /**
     * Android path built lazily from clip by clipPath(); every assignment to clip sets this back
     * to null so it is rebuilt from the new value.
     */
    private Path clipPath;
    /**
     * Clip and transform as they stood before the first change made at a canvas save level
     * ({level, clip, transform}), newest first: see markState.
     */
    private final java.util.ArrayDeque<Object[]> savedStates = new java.util.ArrayDeque<>();
    /**
     * color is the last Color set, while paint is what draws. They differ only after setPaint with
     * a non-Color paint, and XOR mode mixes color, not paint.
     */
    private Color color = Color.black;
    private Color background = Color.white;
    private Paint paint = Color.black;
    private Stroke stroke = new BasicStroke();
    private Font font = DEFAULT_FONT;
    private Composite composite = AlphaComposite.SrcOver;
    private RenderingHints hints = new RenderingHints(null);
    /**
     * Non-null while XOR mode is on; preparePaint XORs it with color, and applyComposite then
     * skips the composite.
     */
    private Color xorColor;
    /**
     * Reused for every fill to avoid allocations; preparePaint sets its colour, shader and
     * antialiasing afresh on each call.
     */
    private final android.graphics.Paint fillPaint = new android.graphics.Paint();
    /**
     * Reused for every BasicStroke outline; the stroke's settings are put on it after
     * preparePaint.
     */
    private final android.graphics.Paint strokePaint = new android.graphics.Paint();

    /**
     * Draws onto a canvas supplied by the caller; with no bitmap to read from, copyArea does
     * nothing in this form.
     */
    public GraphicsContext(Canvas canvas) {
        this(canvas, null);
    }

    /** Draws into the bitmap; copyArea works only in this form. */
    public GraphicsContext(Bitmap bitmap) {
        this(new Canvas(bitmap), bitmap);
    }

    private GraphicsContext(Canvas canvas, Bitmap bitmap) {
        this.canvas = canvas;
        this.bitmap = bitmap;
        // The style is set once for each Paint and never changed afterwards, which is why fills
        // and strokes use separate Paint objects.
        this.transform = new AffineTransform();
        fillPaint.setStyle(android.graphics.Paint.Style.FILL);
        strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
    }

    /**
     * The canvas; a caller about to save or restore it around clip or translate calls first gets
     * this object's state back to the canvas level it is at (see markState).
     */
    public Canvas getCanvas() {
        // Brings the clip and transform back in line with any restores already made on the canvas,
        // so the next markState compares against the right save level.
        syncState();
        return canvas;
    }

    @Override
    public Graphics create() {
        // The copy shares the canvas and bitmap but starts with an empty savedStates log of its
        // own. Its transform and hints are copied, so changes to them do not reach this object;
        // the other fields are shared references.
        GraphicsContext g = new GraphicsContext(canvas, bitmap);
        g.transform = new AffineTransform(transform);
        g.clip = clip;
        g.clipPath = clipPath;
        g.color = color;
        g.background = background;
        g.paint = paint;
        g.stroke = stroke;
        g.font = font;
        g.composite = composite;
        g.hints = new RenderingHints(hints);
        g.xorColor = xorColor;
        return g;
    }

    /** Nothing stays on the canvas between calls, so there is nothing to give back. */
    @Override
    public void dispose() {
    }

    // ---- state

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color c) {
        // A null colour is ignored rather than rejected, leaving both color and paint as they
        // were.
        if (c != null) {
            color = c;
            paint = c;
        }
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void setPaint(Paint p) {
        // A Color goes through setColor so that color and paint stay equal; null is ignored.
        if (p instanceof Color) {
            setColor((Color) p);
        } else if (p != null) {
            paint = p;
        }
    }

    @Override
    public Color getBackground() {
        return background;
    }

    @Override
    public void setBackground(Color color) {
        background = color;
    }

    @Override
    public Stroke getStroke() {
        return stroke;
    }

    @Override
    public void setStroke(Stroke s) {
        // Unlike setColor and setFont, a null value here is rejected with an exception.
        if (s == null) {
            throw new IllegalArgumentException("null Stroke");
        }
        stroke = s;
    }

    @Override
    public Composite getComposite() {
        return composite;
    }

    @Override
    public void setComposite(Composite comp) {
        if (comp == null) {
            throw new IllegalArgumentException("null Composite");
        }
        composite = comp;
    }

    @Override
    public void setPaintMode() {
        // Turns XOR mode off, so preparePaint and applyComposite use the paint and composite
        // again.
        xorColor = null;
    }

    @Override
    public void setXORMode(Color c1) {
        // Passing null has the same effect as setPaintMode.
        xorColor = c1;
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public void setFont(Font f) {
        if (f != null) {
            font = f;
        }
    }

    @Override
    public FontMetrics getFontMetrics(Font f) {
        return new FontMetrics(f);
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        // The transform is synced first so the context carries the transform in force after any
        // canvas restore. Fractional metrics are on only when the hint is explicitly
        // VALUE_FRACTIONALMETRICS_ON.
        syncState();
        return new FontRenderContext(transform, textAntialias(),
                RenderingHints.VALUE_FRACTIONALMETRICS_ON.equals(hints.get(RenderingHints.KEY_FRACTIONALMETRICS)));
    }

    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        // A null value removes the key, so the built-in defaults apply again: shape antialiasing
        // off, text antialiasing on, stroke shift on.
        if (hintValue == null) {
            hints.remove(hintKey);
        } else {
            hints.put(hintKey, hintValue);
        }
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return hints.get(hintKey);
    }

    @Override
    public void setRenderingHints(Map<?, ?> newHints) {
        // Replaces every hint, including the stroke-control and antialias keys that drawing reads.
        hints = new RenderingHints(newHints);
    }

    @Override
    public void addRenderingHints(Map<?, ?> newHints) {
        hints.putAll(newHints);
    }

    @Override
    public RenderingHints getRenderingHints() {
        // Returns a copy, so changes the caller makes to it do not reach this object.
        return new RenderingHints(hints);
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        // Always the first screen device's default configuration, whatever canvas this object
        // draws on.
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0].getDefaultConfiguration();
    }

    // ---- transform

    @Override
    public void translate(int x, int y) {
        // markState runs before the change, so the transform as it was can be rolled back when the
        // canvas is restored below the current save level.
        markState();
        transform.translate(x, y);
    }

    @Override
    public void translate(double tx, double ty) {
        markState();
        transform.translate(tx, ty);
    }

    @Override
    public void rotate(double theta) {
        markState();
        transform.rotate(theta);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        markState();
        transform.rotate(theta, x, y);
    }

    @Override
    public void scale(double sx, double sy) {
        markState();
        transform.scale(sx, sy);
    }

    @Override
    public void shear(double shx, double shy) {
        markState();
        transform.shear(shx, shy);
    }

    @Override
    public void transform(AffineTransform tx) {
        markState();
        // Concatenation applies tx to user coordinates first, before the existing transform.
        transform.concatenate(tx);
    }

    @Override
    public void setTransform(AffineTransform tx) {
        markState();
        // Copied so that later changes the caller makes to tx do not reach this object.
        transform = new AffineTransform(tx);
    }

    @Override
    public AffineTransform getTransform() {
        syncState();
        return new AffineTransform(transform);
    }

    /**
     * True when the transform has no shear terms, so a rectangle maps to an axis-aligned
     * rectangle. A 90-degree rotation has non-zero shear terms and takes the general shape path.
     */
    private boolean axisAligned() {
        syncState();
        return transform.getShearX() == 0 && transform.getShearY() == 0;
    }

    /**
     * Android's Matrix is a row-major 3x3 array: scaleX, skewX and transX in the first row, skewY,
     * scaleY and transY in the second, then 0 0 1. The double values are narrowed to float.
     */
    private static Matrix matrix(AffineTransform at) {
        Matrix m = new Matrix();
        m.setValues(new float[]{(float) at.getScaleX(), (float) at.getShearX(), (float) at.getTranslateX(),
                (float) at.getShearY(), (float) at.getScaleY(), (float) at.getTranslateY(), 0, 0, 1});
        return m;
    }

    // ---- clip

    /** The shape in canvas coordinates. */
    private Shape toDevice(Shape s) {
        syncState();
        // For a rectangle only its two corners are mapped, and setFrameFromDiagonal puts them in
        // order, so a flip still gives a positive size. For example, scale(-1, 1) maps
        // (0,0)-(10,5) to x from -10, width 10. Any other shape becomes a general shape, which is
        // not a Rectangle2D.
        if (s instanceof Rectangle2D && axisAligned()) {
            Rectangle2D r = (Rectangle2D) s;
            double[] pts = {r.getX(), r.getY(), r.getMaxX(), r.getMaxY()};
            transform.transform(pts, 0, pts, 0, 2);
            Rectangle2D.Double d = new Rectangle2D.Double();
            d.setFrameFromDiagonal(pts[0], pts[1], pts[2], pts[3]);
            return d;
        }
        return transform.createTransformedShape(s);
    }

    /** The shape in user coordinates. */
    private Shape toUser(Shape s) {
        syncState();
        try {
            AffineTransform inverse = transform.createInverse();
            if (s instanceof Rectangle2D && axisAligned()) {
                Rectangle2D r = (Rectangle2D) s;
                double[] pts = {r.getX(), r.getY(), r.getMaxX(), r.getMaxY()};
                inverse.transform(pts, 0, pts, 0, 2);
                Rectangle2D.Double d = new Rectangle2D.Double();
                d.setFrameFromDiagonal(pts[0], pts[1], pts[2], pts[3]);
                return d;
            }
            return inverse.createTransformedShape(s);
        } catch (NoninvertibleTransformException e) {
            // A transform that cannot be inverted, such as one with scale 0, yields an empty
            // rectangle, so getClip then reports nothing drawable.
            return new Rectangle();
        }
    }

    /** The clip in canvas coordinates, null for none. */
    Shape deviceClip() {
        // Unlike getClip, nothing is converted to user coordinates, and null comes back instead of
        // the canvas bounds.
        syncState();
        return clip;
    }

    void setDeviceClip(Shape s) {
        // markState runs before the overwrite so the earlier clip returns on a canvas restore.
        // clipPath is dropped because it was built from the old clip.
        markState();
        clip = s;
        clipPath = null;
    }

    private Path clipPath() {
        // Built at most once for each clip value. A GeneralPath is converted directly; a rectangle
        // or Area is wrapped in one first.
        if (clipPath == null) {
            clipPath = (clip instanceof GeneralPath ? (GeneralPath) clip : new GeneralPath(clip)).toPath();
        }
        return clipPath;
    }

    /**
     * Before a change of the clip or transform: the state as it stands is kept for the canvas's
     * current save level, once a level. The engine brackets clip and translate calls with
     * getCanvas().save()/restore() (SheetRenderer.paintCellRenderer: "canvas save and restore keep
     * the clipping local"), so a change made after a canvas save ends with the matching restore.
     */
    private void markState() {
        // syncState first drops log entries for levels already restored, so the comparison below
        // sees the current top.
        syncState();
        int level = canvas.getSaveCount();
        // Pushes only when the log is empty or its newest entry is for a lower level, so several
        // changes at one level keep the state from before the first of them. For example, at save
        // count 2, a translate followed by a clip pushes a single entry {2, ...}, and syncState
        // pops it once the count falls to 1.
        if (savedStates.isEmpty() || (Integer) savedStates.peek()[0] < level) {
            savedStates.push(new Object[]{level, clip, new AffineTransform(transform)});
        }
    }

    /** Takes back the changes made at canvas save levels that have been restored since. */
    private void syncState() {
        // Pops every entry above the current save count, newest first, so the last one popped is
        // the state from before the first change at the lowest restored level. Changes made at
        // save count 1 are never rolled back, since the count never drops below 1.
        while (!savedStates.isEmpty() && (Integer) savedStates.peek()[0] > canvas.getSaveCount()) {
            Object[] state = savedStates.pop();
            clip = (Shape) state[1];
            clipPath = null;
            transform = (AffineTransform) state[2];
        }
    }

    @Override
    public void clip(Shape s) {
        if (s == null) {
            return;
        }
        // Converted before markState, using the transform in force at this moment.
        Shape d = toDevice(s);
        markState();
        if (clip == null) {
            setDeviceClip(d);
        } else if (clip instanceof Rectangle2D && d instanceof Rectangle2D) {
            Rectangle2D r = new Rectangle2D.Double();
            Rectangle2D.intersect((Rectangle2D) clip, (Rectangle2D) d, r);
            setDeviceClip(r);
        } else {
            Area a = new Area(clip);
            a.intersect(new Area(d));
            setDeviceClip(a);
        }
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        clip(new Rectangle(x, y, width, height));
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle(x, y, width, height));
    }

    @Override
    public void setClip(Shape s) {
        // Null removes the clip, so drawing is then limited only by the canvas's own clip.
        setDeviceClip(s == null ? null : toDevice(s));
    }

    /** The clip in user coordinates; without a clip, the part of the canvas that can be drawn on. */
    @Override
    public Shape getClip() {
        syncState();
        // With no clip, the canvas clip bounds are reported in user coordinates. For example,
        // under translate(10, 20) a 100x50 canvas gives (-10, -20, 100, 50).
        if (clip == null) {
            Rect r = new Rect();
            canvas.getClipBounds(r);
            return toUser(new Rectangle2D.Double(r.left, r.top, r.width(), r.height()));
        }
        return toUser(clip);
    }

    @Override
    public Rectangle getClipBounds() {
        // getBounds gives the enclosing rectangle in whole pixels.
        return getClip().getBounds();
    }

    // ---- drawing helpers

    private void applyClip() {
        // Called inside a canvas save and before the transform is concatenated, because clip is
        // already in canvas coordinates. With no clip, the canvas keeps whatever clip it had.
        if (clip instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) clip;
            canvas.clipRect((float) r.getX(), (float) r.getY(), (float) r.getMaxX(), (float) r.getMaxY());
        } else if (clip != null) {
            canvas.clipPath(clipPath());
        }
    }

    /**
     * Returns the save count that end must be given. The order matters: the clip goes first, then
     * the half-pixel shift in canvas space, so the shift stays half a device pixel at any scale.
     * For example, a 1-pixel line at y 5 is centred on 5.5 and covers row 5 exactly.
     */
    private int begin(boolean strokeOffset) {
        syncState();
        int count = canvas.save();
        applyClip();
        if (strokeOffset && !RenderingHints.VALUE_STROKE_PURE.equals(hints.get(RenderingHints.KEY_STROKE_CONTROL))) {
            canvas.translate(0.5f, 0.5f);
        }
        canvas.concat(matrix(transform));
        return count;
    }

    private void end(int count) {
        // restoreToCount also undoes any extra saves, clips and scales a draw step made after
        // begin.
        canvas.restoreToCount(count);
    }

    private boolean textAntialias() {
        // Text antialiasing is on unless the hint is explicitly off, so with no hint set it is on.
        return !RenderingHints.VALUE_TEXT_ANTIALIAS_OFF.equals(hints.get(RenderingHints.KEY_TEXT_ANTIALIASING));
    }

    /**
     * Each AlphaComposite rule maps to the PorterDuff mode of the same name; SRC_OVER and any
     * unknown rule fall to SRC_OVER.
     */
    private static PorterDuff.Mode mode(int rule) {
        switch (rule) {
            case AlphaComposite.CLEAR:
                return PorterDuff.Mode.CLEAR;
            case AlphaComposite.SRC:
                return PorterDuff.Mode.SRC;
            case AlphaComposite.DST_OVER:
                return PorterDuff.Mode.DST_OVER;
            case AlphaComposite.SRC_IN:
                return PorterDuff.Mode.SRC_IN;
            case AlphaComposite.DST_IN:
                return PorterDuff.Mode.DST_IN;
            case AlphaComposite.SRC_OUT:
                return PorterDuff.Mode.SRC_OUT;
            case AlphaComposite.DST_OUT:
                return PorterDuff.Mode.DST_OUT;
            case AlphaComposite.DST:
                return PorterDuff.Mode.DST;
            case AlphaComposite.SRC_ATOP:
                return PorterDuff.Mode.SRC_ATOP;
            case AlphaComposite.DST_ATOP:
                return PorterDuff.Mode.DST_ATOP;
            case AlphaComposite.XOR:
                return PorterDuff.Mode.XOR;
            default:
                return PorterDuff.Mode.SRC_OVER;
        }
    }

    /** Sets the composite's blend mode and extra alpha, or XOR mode, on p. */
    private void applyComposite(android.graphics.Paint p) {
        // Cleared first because the Paint objects are reused and may still carry a mode from the
        // previous call.
        p.setXfermode(null);
        if (xorColor != null) {
            // Colour XOR has no Android blend mode; difference blending (API 29 and later) gives
            // the same self-inverting effect for the usual XOR against white.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                p.setBlendMode(BlendMode.DIFFERENCE);
            }
            // While XOR mode is on, the composite's rule and extra alpha are skipped entirely.
            return;
        }
        if (composite instanceof AlphaComposite) {
            AlphaComposite ac = (AlphaComposite) composite;
            if (ac.getRule() != AlphaComposite.SRC_OVER) {
                p.setXfermode(new PorterDuffXfermode(mode(ac.getRule())));
            }
            // The extra alpha multiplies the alpha already set and is rounded to the nearest
            // value. For example, alpha 255 with composite alpha 0.5 gives (int) (127.5 + 0.5) =
            // 128.
            if (ac.getAlpha() < 1.0f) {
                p.setAlpha((int) (p.getAlpha() * ac.getAlpha() + 0.5f));
            }
        }
    }

    /**
     * Prepares p to draw with the current paint over userBounds; false when the paint gives
     * nothing to draw.
     */
    private boolean preparePaint(android.graphics.Paint p, Rectangle2D userBounds, boolean antialias) {
        p.setAntiAlias(antialias);
        p.setShader(null);
        if (xorColor != null) {
            // The colour's RGB is color XOR xorColor with the top byte forced to 0xff, because
            // XORing two opaque alphas gives 0. For example, black XOR white gives 0xffffffff,
            // opaque white.
            p.setColor(0xff000000 | (color.getRGB() ^ xorColor.getRGB()));
        } else if (paint instanceof Color) {
            p.setColor(((Color) paint).getRGB());
        } else {
            Shader shader = createShader(paint, userBounds);
            if (shader == null) {
                return false;
            }
            // Opaque black lets the shader's own colours and alphas show unchanged; the alpha is
            // then lowered only for TexturePaint.
            p.setColor(0xff000000);
            p.setShader(shader);
            if (paint instanceof TexturePaint) {
                p.setAlpha(((TexturePaint) paint).getAlpha());
            }
        }
        applyComposite(p);
        return true;
    }

    /**
     * A shader, in user coordinates, that paints like p over userBounds; null when p gives no
     * colours. Gradients and textures map to Android shaders; other paints are rendered through
     * their PaintContext.
     */
    protected Shader createShader(Paint p, Rectangle2D userBounds) {
        if (p instanceof GradientPaint) {
            // The end points are in user coordinates, and begin's transform places them on the
            // canvas. Cyclic gradients mirror back and forth, while acyclic ones clamp to the end
            // colours.
            GradientPaint gp = (GradientPaint) p;
            Point2D p1 = gp.getPoint1();
            Point2D p2 = gp.getPoint2();
            return new LinearGradient((float) p1.getX(), (float) p1.getY(), (float) p2.getX(), (float) p2.getY(),
                    gp.getColor1().getRGB(), gp.getColor2().getRGB(),
                    gp.isCyclic() ? Shader.TileMode.MIRROR : Shader.TileMode.CLAMP);
        }
        if (p instanceof TexturePaint) {
            TexturePaint tp = (TexturePaint) p;
            Bitmap b = tp.getBitmap();
            if (b == null || b.isRecycled()) {
                return null;
            }
            Rectangle2D anchor = tp.getAnchorRect();
            BitmapShader shader = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Matrix m = new Matrix();
            // Scaled so that one tile fills the anchor rectangle, then moved to its corner. For
            // example, a 16x16 bitmap with anchor (4, 4, 32, 8) is scaled by 2 and 0.5, and the
            // tiles start at (4, 4).
            m.setScale((float) (anchor.getWidth() / b.getWidth()), (float) (anchor.getHeight() / b.getHeight()));
            m.postTranslate((float) anchor.getX(), (float) anchor.getY());
            shader.setLocalMatrix(m);
            return shader;
        }
        // Other paints are rendered into a raster in device pixels that is limited to the canvas.
        // Each canvas side counts as at least 1, so a canvas of size 0 still gives a 1x1 area.
        Rectangle dev = toDevice(userBounds).getBounds();
        dev = dev.intersection(new Rectangle(0, 0, Math.max(canvas.getWidth(), 1), Math.max(canvas.getHeight(), 1)));
        if (dev.isEmpty()) {
            return null;
        }
        // getTransform and getRenderingHints hand the context copies, so it cannot change this
        // object's state.
        PaintContext ctx = p.createContext(ColorModel.getRGBdefault(), dev, userBounds, getTransform(), getRenderingHints());
        Raster r = ctx == null ? null : ctx.getRaster(dev.x, dev.y, dev.width, dev.height);
        if (r == null) {
            return null;
        }
        // The first data bank is read as ARGB ints, starting at the buffer offset, with the
        // scanline stride as the row length.
        Bitmap b = Bitmap.createBitmap(r.getDataBuffer().getBankData()[0], r.getDataBuffer().getOffset(),
                r.getSampleModel().getScanlineStride(), dev.width, dev.height, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        try {
            // The raster is in device pixels while begin concatenates the transform, so the local
            // matrix maps it back. preTranslate places it at its device corner, then the inverse
            // transform takes that into user space. For example, under scale 2 a raster at device
            // (20, 10) lands at user (10, 5) at half size, which is one raster pixel per device
            // pixel.
            Matrix m = matrix(transform.createInverse());
            m.preTranslate(dev.x, dev.y);
            shader.setLocalMatrix(m);
        } catch (NoninvertibleTransformException e) {
            return null;
        }
        return shader;
    }

    private boolean shapeAntialias() {
        return RenderingHints.VALUE_ANTIALIAS_ON.equals(hints.get(RenderingHints.KEY_ANTIALIASING));
    }

    private static Path path(Shape s) {
        // The same conversion as clipPath, but without caching, since a drawn shape is used once.
        return (s instanceof GeneralPath ? (GeneralPath) s : new GeneralPath(s)).toPath();
    }

    // ---- shapes

    @Override
    public void fill(Shape s) {
        // The bounds passed in matter only for paints rendered through a PaintContext. Fills get
        // no half-pixel shift, so integer rectangles cover exactly their pixels.
        if (s == null || !preparePaint(fillPaint, s.getBounds2D(), shapeAntialias())) {
            return;
        }
        int c = begin(false);
        if (s instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) s;
            canvas.drawRect((float) r.getX(), (float) r.getY(), (float) r.getMaxX(), (float) r.getMaxY(), fillPaint);
        } else {
            canvas.drawPath(path(s), fillPaint);
        }
        end(c);
    }

    @Override
    public void draw(Shape s) {
        if (s == null) {
            return;
        }
        // Other strokes are outlined into a shape and filled, so they get the fill path and no
        // half-pixel shift.
        if (!(stroke instanceof BasicStroke)) {
            fill(stroke.createStrokedShape(s));
            return;
        }
        Rectangle2D bounds = s.getBounds2D();
        float w = ((BasicStroke) stroke).getLineWidth();
        // Widened by the full line width on every side so the painted area covers the stroke
        // outside the outline. For example, a 10x10 square with width 2 gives (-2, -2) and a size
        // of 14x14.
        bounds.setRect(bounds.getX() - w, bounds.getY() - w, bounds.getWidth() + 2 * w, bounds.getHeight() + 2 * w);
        if (!preparePaint(strokePaint, bounds, shapeAntialias())) {
            return;
        }
        ((BasicStroke) stroke).applyTo(strokePaint);
        int c = begin(true);
        canvas.drawPath(path(s), strokePaint);
        end(c);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // Drawn as a two-point path so it goes through draw and gets the stroke, paint and
        // half-pixel shift.
        GeneralPath p = new GeneralPath(GeneralPath.WIND_NON_ZERO, 2);
        p.moveTo(x1, y1);
        p.lineTo(x2, y2);
        draw(p);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        // Zero or negative sizes draw nothing. drawRect below accepts zero, which outlines a flat
        // rectangle as a line or a point.
        if (width > 0 && height > 0) {
            fill(new Rectangle(x, y, width, height));
        }
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        if (width >= 0 && height >= 0) {
            draw(new Rectangle(x, y, width, height));
        }
    }

    /** Fills the rectangle with the background colour, replacing what is there. */
    @Override
    public void clearRect(int x, int y, int width, int height) {
        // Sets fillPaint directly instead of calling preparePaint. The background colour with SRC
        // replaces pixels, alpha included, and ignores paint, composite and XOR mode. The SRC mode
        // left on fillPaint is cleared by applyComposite before the next fill.
        if (width <= 0 || height <= 0) {
            return;
        }
        fillPaint.setShader(null);
        fillPaint.setAntiAlias(false);
        fillPaint.setColor(background.getRGB());
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        int c = begin(false);
        canvas.drawRect(x, y, x + width, y + height, fillPaint);
        end(c);
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        draw(new com.android.java.awt.geom.Ellipse2D.Float(x, y, width, height));
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        fill(new com.android.java.awt.geom.Ellipse2D.Float(x, y, width, height));
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // drawArc strokes only the curve (OPEN), while fillArc fills a pie slice closed through
        // the centre.
        draw(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        fill(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
    }

    private static GeneralPath polyline(int[] xPoints, int[] yPoints, int nPoints, boolean close) {
        // Even-odd winding makes self-crossing polygons fill alternate regions. The capacity
        // nPoints + 1 leaves room for the close, and only the first nPoints entries of each array
        // are read.
        GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD, nPoints + 1);
        for (int i = 0; i < nPoints; i++) {
            if (i == 0) {
                p.moveTo(xPoints[0], yPoints[0]);
            } else {
                p.lineTo(xPoints[i], yPoints[i]);
            }
        }
        if (close && nPoints > 0) {
            p.closePath();
        }
        return p;
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        if (nPoints > 0) {
            draw(polyline(xPoints, yPoints, nPoints, false));
        }
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        if (nPoints > 0) {
            draw(polyline(xPoints, yPoints, nPoints, true));
        }
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        // Fewer than three points enclose no area, so nothing is filled, while drawPolygon still
        // outlines one or two points.
        if (nPoints > 2) {
            fill(polyline(xPoints, yPoints, nPoints, true));
        }
    }

    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        // rect is taken in device coordinates: the shape is converted to device space and the clip
        // is already there, so both are compared to rect unchanged. A clip that misses rect rules
        // out a hit before the shape is tested.
        Shape d = toDevice(onStroke ? stroke.createStrokedShape(s) : s);
        syncState();
        if (clip != null && !clip.intersects(rect)) {
            return false;
        }
        return d.intersects(rect);
    }

    /** Copies device pixels; only a graphics made on a bitmap can read them. */
    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        syncState();
        // The source is mapped through the transform, rounded out to whole pixels and cut to the
        // bitmap's area.
        Rectangle src = toDevice(new Rectangle(x, y, width, height)).getBounds()
                .intersection(new Rectangle(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        if (src.isEmpty()) {
            return;
        }
        // (dx, dy) is mapped as a vector by subtracting the mapped origin, so the translation is
        // not counted twice. For example, under scale 2, copyArea(0, 0, 10, 10, 5, 0) copies
        // device (0, 0, 20, 20) to device x 10.
        double[] d = {dx, dy};
        transform.transform(d, 0, d, 0, 1);
        double[] o = {0, 0};
        transform.transform(o, 0, o, 0, 1);
        // Copied out of the bitmap before drawing back into it, so source and target may overlap.
        Bitmap part = Bitmap.createBitmap(bitmap, src.x, src.y, src.width, src.height);
        // No transform and no stroke shift are applied, since the position is already in device
        // pixels. Only the clip applies, and SRC replaces target pixels, ignoring the composite.
        int c = canvas.save();
        applyClip();
        android.graphics.Paint p = new android.graphics.Paint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawBitmap(part, (float) (src.x + d[0] - o[0]), (float) (src.y + d[1] - o[1]), p);
        canvas.restoreToCount(c);
    }

    // ---- text

    @Override
    public void drawString(String str, int x, int y) {
        drawString(str, (float) x, (float) y);
    }

    @Override
    public void drawString(String str, float x, float y) {
        if (str == null) {
            throw new NullPointerException("String is null");
        }
        if (str.isEmpty()) {
            return;
        }
        android.graphics.Paint p = new android.graphics.Paint();
        font.applyTo(p);
        float width = p.measureText(str);
        android.graphics.Paint.FontMetrics fm = p.getFontMetrics();
        // The paint box runs from the baseline plus ascent, which is negative, down to the
        // descent. For example, ascent -11 and descent 3 at y 20 give a box starting at y 9 that
        // is 14 high.
        if (!preparePaint(p, new Rectangle2D.Float(x, y + fm.ascent, width, fm.descent - fm.ascent), textAntialias())) {
            return;
        }
        int c = begin(false);
        AffineTransform ft = font.getTransform();
        if (ft.isIdentity()) {
            canvas.drawText(str, x, y, p);
        } else {
            // The canvas moves to (x, y) before the font transform, so rotated or sheared text
            // turns about its own start point rather than the user origin.
            canvas.translate(x, y);
            canvas.concat(matrix(ft));
            canvas.drawText(str, 0, 0, p);
        }
        end(c);
    }

    /** Draws the characters of the iterator in the current font and paint. */
    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        StringBuilder sb = new StringBuilder();
        // Iterating from first() to DONE collects only the characters; any attributes on them are
        // dropped.
        for (char ch = iterator.first(); ch != AttributedCharacterIterator.DONE; ch = iterator.next()) {
            sb.append(ch);
        }
        drawString(sb.toString(), x, y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        drawString(iterator, (float) x, (float) y);
    }

    /** Glyph vectors are never built on this platform, so there is nothing to draw. */
    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
    }

    // ---- images

    private static Bitmap bitmapOf(Image img) {
        // Only a BufferedImage yields a bitmap here. Any other Image, or a recycled bitmap, gives
        // null, and callers then return false.
        Bitmap b = img instanceof BufferedImage ? ((BufferedImage) img).getBitmap() : null;
        return b == null || b.isRecycled() ? null : b;
    }

    private android.graphics.Paint imagePaint() {
        // Bitmap filtering is always on for smooth scaling, while antialiasing follows
        // KEY_ANTIALIASING. Paint and colour play no part, so images keep their own pixels under
        // the composite.
        android.graphics.Paint p = new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG);
        p.setAntiAlias(shapeAntialias());
        applyComposite(p);
        return p;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        Bitmap b = bitmapOf(img);
        if (b == null) {
            return false;
        }
        int c = begin(false);
        canvas.drawBitmap(b, x, y, imagePaint());
        end(c);
        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        Bitmap b = bitmapOf(img);
        if (b == null) {
            return false;
        }
        int c = begin(false);
        // A null source rectangle takes the whole bitmap, stretched into the destination.
        canvas.drawBitmap(b, null, new RectF(x, y, x + width, y + height), imagePaint());
        end(c);
        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        Bitmap b = bitmapOf(img);
        // The natural size is used so the background covers exactly the image's area.
        return b != null && drawImage(img, x, y, b.getWidth(), b.getHeight(), bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        if (bitmapOf(img) == null) {
            return false;
        }
        // The background is drawn first with fillRect, so it gets the same clip, transform and
        // composite as the image; a null bgcolor draws nothing.
        fillBackground(bgcolor, x, y, width, height);
        return drawImage(img, x, y, width, height, observer);
    }

    private void fillBackground(Color bgcolor, int x, int y, int width, int height) {
        if (bgcolor != null) {
            Paint p = paint;
            Color old = color;
            setColor(bgcolor);
            fillRect(x, y, width, height);
            // color and paint are put back directly rather than through setColor, so a non-Color
            // paint survives the background fill.
            color = old;
            paint = p;
        }
    }

    /** Draws the source rectangle (sx1, sy1)-(sx2, sy2) into the destination one, flipping as the corners say. */
    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
                             ImageObserver observer) {
        Bitmap b = bitmapOf(img);
        if (b == null) {
            return false;
        }
        // An empty source or destination gives nothing to draw but still reports success.
        if (sx1 == sx2 || sy1 == sy2 || dx1 == dx2 || dy1 == dy2) {
            return true;
        }
        int c = begin(false);
        // The destination box is clipped in user coordinates, then the source is mapped onto it,
        // with the last translate applying first. For example, source (10,0)-(20,10) into
        // (100,0)-(80,20) scales by -2 and 2, so source x 10 lands at 100 and x 20 at 80,
        // mirrored. The whole bitmap is drawn and the clip cuts it down.
        canvas.clipRect(Math.min(dx1, dx2), Math.min(dy1, dy2), Math.max(dx1, dx2), Math.max(dy1, dy2));
        canvas.translate(dx1, dy1);
        canvas.scale((float) (dx2 - dx1) / (sx2 - sx1), (float) (dy2 - dy1) / (sy2 - sy1));
        canvas.translate(-sx1, -sy1);
        canvas.drawBitmap(b, 0, 0, imagePaint());
        end(c);
        return true;
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
                             Color bgcolor, ImageObserver observer) {
        if (bitmapOf(img) == null) {
            return false;
        }
        // Uses the sorted corners and absolute sizes, so the background box is right whichever way
        // the destination is flipped.
        fillBackground(bgcolor, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1));
        return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        Bitmap b = bitmapOf(img);
        if (b == null) {
            return false;
        }
        int c = begin(false);
        // xform maps image pixels into user space before the graphics transform; a null xform
        // draws at the origin unchanged.
        canvas.drawBitmap(b, xform == null ? new Matrix() : matrix(xform), imagePaint());
        end(c);
        return true;
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        // filter with a null destination leaves the op to create the result image, which is then
        // drawn at its natural size.
        drawImage(op == null ? img : op.filter(img, null), x, y, null);
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        // Only rendered images that are also an Image can be drawn; any other kind is skipped.
        if (img instanceof Image) {
            drawImage((Image) img, xform, null);
        }
    }

    /** Renderable images have no implementation on this platform, so there is nothing to draw. */
    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
    }
}
