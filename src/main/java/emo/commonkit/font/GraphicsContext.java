/*
 * Text views paint through this Graphics2D, and it sends shapes, images, transforms, clips and
 * plain strings to a wrapped delegate graphics. Next to the delegate it holds an Android canvas
 * and paint, and it uses them directly for bitmaps and for nested canvas saves. Text-run methods
 * clip the char range, apply the eseal colour or border paint, and slant italic Asian runs with a
 * shared shear transform. Format marks, underlines and strike-throughs are built as lines, dots
 * and glyphs in the mark colour, and the delegate's colour and stroke are restored afterwards.
 * Gray mode turns every colour set through setColor or setPaint into a luminance gray.
 */
package emo.commonkit.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Composite;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.GraphicsConfiguration;
import com.android.java.awt.Image;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.font.FontRenderContext;
import com.android.java.awt.font.GlyphVector;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Line2D;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.BufferedImageOp;
import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.image.RenderedImage;
import com.android.java.awt.image.renderable.RenderableImage;

import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.TextEffectAttrs;

import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Map;

/**
 * The engine's paint-time Graphics2D. Shapes, images and plain text go to a delegate Graphics2D
 * (by default the drawing layer's canvas graphics); this class adds what the text views need:
 * the Android canvas and paint, the device (screen 0, print or export 2), the colour mode
 * (showType), format marks (spaces, tabs, returns, breaks), underlines and strike-throughs and
 * the per-run character attributes.
 */
public class GraphicsContext extends Graphics2D {

    /** Shear for upright fonts drawn slanted (Asian fonts have no italic face); built on demand. */
    public static AffineTransform ANTICLOCKWISE_SHEAR_AT;

    /**
     * Every handed-on Graphics2D call goes to this delegate, so setDelegate must run before any of
     * them; most of those overrides use it without a null check.
     */
    private Graphics2D delegate;
    private Context context;
    /**
     * Used directly for bitmaps and save/restore, outside the delegate's transform stack, which
     * applyTransform copies in when needed.
     */
    private Canvas canvas;
    /**
     * Never null after init: a null paint passed to init is replaced by an anti-aliased paint.
     */
    private Paint spaint;
    private Paint linePaint;
    private Paint shadingPaint;
    /**
     * Reset to 0 by init through initDeviceID; isPrintDevice treats 2 as a print or export target.
     */
    private int deviceID;
    /**
     * markColor reads only the value 2, which forces marks to black.
     */
    private int showType;
    /**
     * When set, setColor and setPaint store a gray version of each colour, so getColor then
     * returns the gray colour.
     */
    private boolean grayFlag;
    private boolean printTable;
    /**
     * Starts true, so fillRect4Shading paints until it is switched off.
     */
    private boolean paintShading = true;
    private boolean paintRowCrunode;
    private boolean paintAutofitToTextUnderLine = true;
    private boolean showDashedFrame;
    /**
     * These three are set together by setShowFormatMark and gate the tab, space, return and break
     * marks.
     */
    private boolean tabShow;
    private boolean spaceShow;
    private boolean returnShow;
    private byte charDirection;
    private byte leafDir;
    private int pageOrient;
    private String replaceFontName;
    private boolean needF0;
    /**
     * When non-null, drawText draws every run in this colour, and this takes precedence over
     * borderPaint.
     */
    private Color esealColor;
    private CharAttrs fontAttrs;
    private TextEffectAttrs textEffectAttrs;
    /**
     * Used by drawText only when esealColor is null; the delegate's previous paint is restored
     * after each run.
     */
    private com.android.java.awt.Paint borderPaint;
    /** The save counts of saveCanvas calls not yet restored, innermost first (the pairs nest). */
    private final java.util.ArrayDeque<Integer> canvasSaveCounts = new java.util.ArrayDeque<>();

    /**
     * Leaves the delegate null; the static factories call setDelegate and init right after
     * construction.
     */
    public GraphicsContext() {
    }

    public static GraphicsContext createGraphics(Context context, Canvas canvas) {
        // The default paint has anti-aliasing on.
        return createGraphics(context, canvas, new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    public static GraphicsContext createGraphics(Context context, Canvas canvas, Paint paint) {
        GraphicsContext g = new GraphicsContext();
        // The delegate is a canvas graphics over the same canvas, so delegate drawing and the
        // direct canvas calls here land on one surface.
        g.setDelegate(new com.android.java.awt.GraphicsContext(canvas));
        g.init(context, canvas, paint);
        return g;
    }

    /** A graphics drawing into the bitmap, through a canvas on it. */
    public static GraphicsContext createGraphics(Context context, Bitmap bitmap) {
        // Each call builds a new canvas over the bitmap; the device stays at 0 (screen).
        return createGraphics(context, new Canvas(bitmap));
    }

    /**
     * Wraps a graphics that already draws somewhere; a canvas graphics lends its canvas. The
     * graphics must be a Graphics2D.
     */
    public static GraphicsContext createGraphics(Graphics from) {
        // Throws ClassCastException when the graphics is not a Graphics2D.
        Graphics2D graphics = (Graphics2D) from;
        if (graphics instanceof GraphicsContext) {
            GraphicsContext source = (GraphicsContext) graphics;
            GraphicsContext g = new GraphicsContext();
            // The copy shares the source's delegate object itself, so state set on one, such as
            // colour or transform, shows on the other.
            g.setDelegate(source.getDelegate());
            g.init(source.context, source.canvas, source.spaint);
            // These are assigned after init because init resets deviceID to 0. Only the device and
            // colour mode are copied; gray mode, format marks and the other flags start at their
            // defaults.
            g.deviceID = source.deviceID;
            g.showType = source.showType;
            return g;
        }
        GraphicsContext g = new GraphicsContext();
        g.setDelegate(graphics);
        // Only a canvas graphics can lend a canvas; any other graphics leaves canvas null, so the
        // direct-canvas methods do nothing on the result.
        Canvas c = graphics instanceof com.android.java.awt.GraphicsContext
                ? ((com.android.java.awt.GraphicsContext) graphics).getCanvas() : null;
        // There is no Android context here, so getContext returns null on this result.
        g.init(null, c, new Paint(Paint.ANTI_ALIAS_FLAG));
        return g;
    }

    public static GraphicsContext create(Context context, Canvas canvas) {
        // Same result as createGraphics(context, canvas), with a new anti-aliased paint.
        return createGraphics(context, canvas);
    }

    public void init(Context context, Canvas canvas, Paint paint) {
        this.context = context;
        this.canvas = canvas;
        // A null paint still leaves the graphics with a usable default paint.
        this.spaint = paint != null ? paint : new Paint(Paint.ANTI_ALIAS_FLAG);
        // This always runs last in init, so any device set before init is lost.
        initDeviceID();
    }

    protected void initDeviceID() {
        // Subclasses can override this to pick another device at init time; here it is always the
        // screen device 0.
        deviceID = 0;
    }

    public void setDelegate(Graphics2D delegate) {
        this.delegate = delegate;
    }

    public Graphics2D getDelegate() {
        return delegate;
    }

    public Context getContext() {
        return context;
    }

    public Canvas getCanvas() {
        // getCanvas and getAndroidCanvas are the same call and both return the canvas field, which
        // may be null.
        return syncedCanvas();
    }

    public Canvas getAndroidCanvas() {
        return syncedCanvas();
    }

    /**
     * The canvas, the drawing delegate's clip and transform first taken back to the canvas level
     * it is at: callers save and restore the canvas around their clip and translate calls.
     */
    private Canvas syncedCanvas() {
        if (delegate instanceof com.android.java.awt.GraphicsContext) {
            ((com.android.java.awt.GraphicsContext) delegate).getCanvas();
        }
        return canvas;
    }

    public Paint getSpaint() {
        return spaint;
    }

    public Paint getAndroidPaint() {
        // Same object as getSpaint; the field is shared with copies from create and
        // createGraphics(Graphics).
        return spaint;
    }

    public void setSpaint(Paint paint) {
        this.spaint = paint;
    }

    /** A stroke paint in the current colour, for lines drawn straight on the canvas. */
    public Paint getLineAndroidPaint() {
        // The paint is made once and reused, so each call resets its colour and width; callers
        // should not keep it across colour changes.
        if (linePaint == null) {
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
        }
        Color c = getColor();
        // With no colour it falls back to opaque black; the stroke width comes from a
        // BasicStroke's line width, or 1 for any other stroke.
        linePaint.setColor(c != null ? c.getRGB() : 0xff000000);
        Stroke s = getStroke();
        linePaint.setStrokeWidth(s instanceof BasicStroke ? ((BasicStroke) s).getLineWidth() : 1f);
        return linePaint;
    }

    /** A fill paint for shading behind text, in the current colour. */
    public Paint getShadingPaint() {
        // Made once and then reused; only the colour is refreshed on each call.
        if (shadingPaint == null) {
            shadingPaint = new Paint();
            shadingPaint.setStyle(Paint.Style.FILL);
        }
        Color c = getColor();
        shadingPaint.setColor(c != null ? c.getRGB() : 0xff000000);
        return shadingPaint;
    }

    public void saveCanvas() {
        if (canvas != null) {
            // The count from save is pushed so that restoreCanvas can unwind back to exactly this
            // level.
            canvasSaveCounts.push(syncedCanvas().save());
        }
    }

    public void restoreCanvas() {
        if (canvas != null && !canvasSaveCounts.isEmpty()) {
            // restoreToCount also drops any saves made after the matching saveCanvas and never
            // restored. Calls with no canvas or no pending save do nothing, so unmatched restores
            // are harmless.
            canvas.restoreToCount(canvasSaveCounts.pop());
        }
    }

    public void drawBitmap(Bitmap bitmap, int x, int y, Paint paint) {
        if (canvas == null || bitmap == null) {
            return;
        }
        // The save and restore pair keeps the concat from applyTransform off the canvas for later
        // drawing.
        canvas.save();
        applyTransform();
        canvas.drawBitmap(bitmap, x, y, paint);
        canvas.restore();
    }

    public void drawBitmap(Bitmap bitmap, int x, int y, int width, int height, Paint paint) {
        if (canvas == null || bitmap == null) {
            return;
        }
        canvas.save();
        applyTransform();
        // A null source rectangle draws the whole bitmap, scaled into the width by height box at
        // (x, y).
        canvas.drawBitmap(bitmap, null, new RectF(x, y, x + width, y + height), paint);
        canvas.restore();
    }

    private void applyTransform() {
        // Transforms are kept only on the delegate, so they are copied onto the canvas here to
        // make direct bitmap draws line up with delegate drawing.
        AffineTransform at = getTransform();
        if (at != null && !at.isIdentity()) {
            android.graphics.Matrix m = new android.graphics.Matrix();
            // Android's matrix is row-major: scale, skew and translate for x, then the same for y,
            // then the perspective row 0, 0, 1. AWT shearX (m01) maps to the x skew slot.
            m.setValues(new float[] {(float) at.getScaleX(), (float) at.getShearX(), (float) at.getTranslateX(),
                    (float) at.getShearY(), (float) at.getScaleY(), (float) at.getTranslateY(), 0, 0, 1});
            canvas.concat(m);
        }
    }

    /** Drops the canvas and paint; the graphics can no longer draw. */
    public void disposeView() {
        // With canvas null, saveCanvas, restoreCanvas and both drawBitmap methods do nothing. The
        // delegate and paint stay, so handed-on drawing still reaches the delegate.
        canvas = null;
        context = null;
    }

    /**
     * Does nothing.
     */
    public void free() {
    }

    public Object getCopy() {
        // Returns a blank graphics with no delegate and default state; nothing is copied from this
        // one.
        return new GraphicsContext();
    }

    // ---- state flags ----

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int id) {
        deviceID = id;
    }

    /** Device 2 is a print or export target (page bitmaps, printing, PDF). */
    public boolean isPrintDevice() {
        // Any other value, including the default 0, counts as a screen device.
        return deviceID == 2;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int type) {
        showType = type;
    }

    public boolean getGrayFlag() {
        return grayFlag;
    }

    public void setGrayFlag(boolean flag) {
        grayFlag = flag;
    }

    public boolean isPrintTable() {
        return printTable;
    }

    public void setIsPrintTable(boolean printTable) {
        this.printTable = printTable;
    }

    public boolean isPaintShading() {
        return paintShading;
    }

    public void setPaintShading(boolean paint) {
        paintShading = paint;
    }

    public boolean isPaintRowCrunode() {
        return paintRowCrunode;
    }

    public void setPaintRowCrunode(boolean paint) {
        paintRowCrunode = paint;
    }

    public boolean isPaintAutofitToTextUnderLine() {
        return paintAutofitToTextUnderLine;
    }

    public void setPaintAutofitToTextUnderLine(boolean paint) {
        paintAutofitToTextUnderLine = paint;
    }

    public boolean isShowDashedFrame() {
        return showDashedFrame;
    }

    public void setShowDashedFrame(boolean show) {
        showDashedFrame = show;
    }

    /** Which format marks are drawn: tabs, spaces and paragraph returns. */
    public void setShowFormatMark(boolean tab, boolean space, boolean paragraphReturn) {
        tabShow = tab;
        spaceShow = space;
        returnShow = paragraphReturn;
    }

    public boolean isTabShow() {
        return tabShow;
    }

    public boolean isSpaceShow() {
        return spaceShow;
    }

    public boolean isReturnShow() {
        return returnShow;
    }

    public void setCharDirection(byte dir) {
        charDirection = dir;
    }

    public void setLeafDir(byte dir) {
        leafDir = dir;
    }

    public int getPageOrient() {
        return pageOrient;
    }

    public void setPageOrient(int orient) {
        pageOrient = orient;
    }

    public String getReplaceFontName() {
        return replaceFontName;
    }

    public void setReplaceFontName(String name) {
        replaceFontName = name;
    }

    public void setNeedF0(boolean need) {
        needF0 = need;
    }

    public void setEsealColor(Color color) {
        esealColor = color;
    }

    public CharAttrs getFontAttr() {
        return fontAttrs;
    }

    public void setFontAttrs(CharAttrs attrs) {
        fontAttrs = attrs;
    }

    public void setFont(Font font, CharAttrs attrs) {
        // The font goes through setFont, so a null font keeps the delegate's current font, yet the
        // attributes are replaced even then.
        setFont(font);
        fontAttrs = attrs;
    }

    public void setTextEffectAttrs(TextEffectAttrs attrs) {
        textEffectAttrs = attrs;
    }

    public TextEffectAttrs getTextEffectAttrs() {
        return textEffectAttrs;
    }

    /** The paint of text outlines; null draws outlines in the text colour. */
    public void setBorderPaint(com.android.java.awt.Paint paint) {
        borderPaint = paint;
    }

    public com.android.java.awt.Paint getBorderPaint() {
        return borderPaint;
    }

    /** The colour that text and marks are drawn in; black-and-white modes override colours. */
    private Color markColor() {
        // Mode 2 draws marks in black whatever the current colour is; in other modes a null colour
        // falls back to black as well.
        if (showType == 2) {
            return Color.black;
        }
        Color c = getColor();
        return c != null ? c : Color.black;
    }

    protected float getThickness(float size) {
        // One unit per 14 points of size, never under 1: size 12 gives 1, and size 28 gives 2.
        return Math.max(1f, size / 14f);
    }

    // ---- text ----

    private void drawText(char[] chars, int offset, int length, float x, float y) {
        // Empty or null runs and a graphics with no delegate draw nothing.
        if (chars == null || length <= 0 || delegate == null) {
            return;
        }
        // The length is clamped to the chars after offset: with 5 chars, offset 2 and length 10,
        // only 3 chars are drawn.
        String text = new String(chars, offset, Math.min(length, chars.length - offset));
        if (esealColor != null) {
            // The delegate's colour is saved and put back, so the eseal colour applies to this run
            // only.
            Color old = delegate.getColor();
            delegate.setColor(esealColor);
            delegate.drawString(text, x, y);
            delegate.setColor(old);
            return;
        }
        if (borderPaint != null) {
            com.android.java.awt.Paint old = delegate.getPaint();
            delegate.setPaint(borderPaint);
            delegate.drawString(text, x, y);
            delegate.setPaint(old);
            return;
        }
        delegate.drawString(text, x, y);
    }

    public void drawCharsInNormalFont(char[] chars, int offset, int length, float x, float y, float width,
            float height, short kind, int mode, float scale) {
        // The position is multiplied by scale before drawing; the width, height, kind and mode
        // arguments do not change the output here.
        drawText(chars, offset, length, x * scale, y * scale);
    }

    public void drawEmojiCharsInNoramFont(char[] chars, int offset, int length, float x, float y, float width,
            float height, short kind, int mode, float scale) {
        drawText(chars, offset, length, x * scale, y * scale);
    }

    public void drawCharsInHindiFont(char[] chars, int offset, int length, float x, float y, float width,
            float height, short kind, int mode, float scale) {
        drawText(chars, offset, length, x * scale, y * scale);
    }

    public void drawCharsInArabFont(char[] chars, int offset, int length, float x, float y, float width, short kind,
            int mode, float scale) {
        drawText(chars, offset, length, x * scale, y * scale);
    }

    /**
     * Asian fonts have no italic face: an italic font is drawn upright under a shear about the
     * baseline point.
     */
    public void drawCharsInAsianFont(char[] chars, int offset, int length, float x, float y, float width,
            float height, short kind, int mode, float scale) {
        Font font = getFont();
        if (font != null && font.isItalic() && delegate != null) {
            if (ANTICLOCKWISE_SHEAR_AT == null) {
                // The transform is static and made once, so every instance shares it. With shearX
                // at -0.2, x' = x - 0.2y: a glyph top 10 units above the baseline (y = -10) shifts
                // 2 units right.
                ANTICLOCKWISE_SHEAR_AT = new AffineTransform(1, 0, -0.2, 1, 0, 0);
            }
            AffineTransform old = delegate.getTransform();
            // The code moves to the baseline point first and draws at (0, 0), so the shear pivots
            // there. Without this, the slant would grow with the run's distance from the origin.
            delegate.translate(x * scale, y * scale);
            delegate.transform(ANTICLOCKWISE_SHEAR_AT);
            drawText(chars, offset, length, 0, 0);
            // Putting back the saved transform undoes both the translate and the shear for later
            // drawing.
            delegate.setTransform(old);
            return;
        }
        drawText(chars, offset, length, x * scale, y * scale);
    }

    public void drawStringInAsianFont(String text, int x, int y, int width, short kind, float scale) {
        if (text != null) {
            char[] c = text.toCharArray();
            // The whole string is drawn as one Asian run, with height 0 and mode 0.
            drawCharsInAsianFont(c, 0, c.length, x, y, width, 0, kind, 0, scale);
        }
    }

    public void drawComplexChars(int index, float x, float y, float width, float height, short kind, int mode,
            float scale) {
        // The index becomes one UTF-16 char, which is drawn through drawText at x and y as given.
        char[] c = {(char) index};
        drawText(c, 0, 1, x, y);
    }

    public void drawEffectChars(Graphics2D graphics, char[] chars, int offset, int length, int x, int y, Font font,
            boolean flag, int mode, float scale) {
        // Without a given graphics this falls back to the delegate; if there is neither, nothing
        // is drawn.
        Graphics2D g = graphics != null ? graphics : delegate;
        if (g == null || chars == null) {
            return;
        }
        Font old = g.getFont();
        if (font != null) {
            g.setFont(font);
        }
        g.drawString(new String(chars, offset, length), x, y);
        // The caller's font is put back even when font was null and nothing was changed.
        g.setFont(old);
    }

    /** Characters of special fonts (symbol fonts) are drawn through the replacement font name. */
    public void mapSpecialFont(char[] chars, int length, boolean flag) {
        // Changes nothing unless a replacement font name is set.
        if (replaceFontName == null || chars == null) {
            return;
        }
        for (int i = 0; i < length && i < chars.length; i++) {
            // Chars in 0xf000-0xf0ff are changed in the caller's array by dropping the 0xf000
            // base: 0xf041 becomes 0x0041. Only the first length chars are checked.
            if (chars[i] >= 0xf000 && chars[i] <= 0xf0ff) {
                chars[i] -= 0xf000;
            }
        }
    }

    // ---- format marks ----

    private float fontSize() {
        Font f = getFont();
        // Falls back to 12 points when no font is set, so the mark geometry below still has a
        // size.
        return f != null ? f.getSize2D() : 12f;
    }

    private void markLine(float x1, float y1, float x2, float y2) {
        if (delegate == null) {
            return;
        }
        Color old = delegate.getColor();
        // Marks use markColor, and the delegate's colour is put back afterwards so the text colour
        // is not changed.
        delegate.setColor(markColor());
        delegate.draw(new Line2D.Float(x1, y1, x2, y2));
        delegate.setColor(old);
    }

    private void markString(String mark, float x, float y) {
        if (delegate == null) {
            return;
        }
        Color old = delegate.getColor();
        delegate.setColor(markColor());
        delegate.drawString(mark, x, y);
        delegate.setColor(old);
    }

    /** A dot in the middle of each shown space of the run. */
    public void drawSpace(float x, float y, int count, boolean flag, int mode, float width, int kind, short dir,
            float scale) {
        if (!spaceShow || count <= 0 || delegate == null) {
            return;
        }
        // Each space gets an equal share of the run width: width 30 and count 3 give step 10, with
        // dot centres at x+5, x+15 and x+25.
        float step = width / count;
        // The dots sit a third of the font size above the baseline: a 12-point font puts them at
        // y-4.
        float dotY = y - fontSize() / 3f;
        Color old = delegate.getColor();
        delegate.setColor(markColor());
        for (int i = 0; i < count; i++) {
            float cx = x + step * i + step / 2f;
            // Each dot is a 1 by 1 filled square centred on its point.
            delegate.fill(new Rectangle2D.Float(cx - 0.5f, dotY - 0.5f, 1f, 1f));
        }
        delegate.setColor(old);
    }

    /** A small square for each shown full-width space. */
    public void drawFullwidthSpace(float x, float y, int count, boolean flag, int mode, float width, float scale) {
        if (!spaceShow || count <= 0 || delegate == null) {
            return;
        }
        float step = width / count;
        // Half a space wide, but never under 2: a step of 10 gives a side of 5, drawn at x+2.5
        // with its top at y-6.
        float side = Math.max(2f, step / 2f);
        Color old = delegate.getColor();
        delegate.setColor(markColor());
        for (int i = 0; i < count; i++) {
            float cx = x + step * i + (step - side) / 2f;
            delegate.draw(new Rectangle2D.Float(cx, y - side - 1, side, side));
        }
        delegate.setColor(old);
    }

    public void drawNoBreakSpace(char c, float x, float y, float width, short kind, float scale) {
        if (spaceShow) {
            // A degree sign, raised a third of the font size like the space dots.
            markString("\u00b0", x, y - fontSize() / 3f);
        }
    }

    public void drawNoBreakSpace0(char c, float x, float y, float width, float height, short kind, int mode,
            float scale) {
        // Height and mode are ignored; the mark is the same as drawNoBreakSpace.
        drawNoBreakSpace(c, x, y, width, kind, scale);
    }

    /** An arrow across the tab's width. */
    public void drawTab(float x, float y, float width, short align, int position, float scale) {
        if (!tabShow || width <= 0) {
            return;
        }
        float my = y - fontSize() / 3f;
        // The arrow head is at most 3 units and never more than half the tab: width 4 gives a head
        // of 2.
        float head = Math.min(3f, width / 2f);
        markLine(x + 1, my, x + width - 1, my);
        // The two head strokes meet the shaft at its right end, one from above and one from below.
        markLine(x + width - 1 - head, my - head, x + width - 1, my);
        markLine(x + width - 1 - head, my + head, x + width - 1, my);
    }

    /** The paragraph mark; kind 1 is a right-to-left paragraph. */
    public void drawReturn(float x, float y, short kind, boolean flag, float scale) {
        if (returnShow) {
            // In a right-to-left paragraph the pilcrow is moved 8 units left so it sits before the
            // text end.
            markString("\u00b6", kind == 1 ? x - 8f : x, y);
        }
    }

    public void drawSpecialReturn(float x, float y, short kind, float scale) {
        // Drawn as a plain paragraph mark of the same kind.
        drawReturn(x, y, kind, false, scale);
    }

    /** The manual line break mark. */
    public void drawTextBreak(float x, float y, short kind, boolean flag, float scale) {
        if (returnShow) {
            // A return arrow at the baseline, shown under the same switch as paragraph marks.
            markString("\u21b5", x, y);
        }
    }

    public void drawSpecialTextBreak(float x, float y, short kind, float scale) {
        // Drawn as a plain manual line break mark.
        drawTextBreak(x, y, kind, false, scale);
    }

    public void drawUnicodeCtrlChar(char c, float x, float y, boolean flag, boolean show, float scale) {
        // A thin vertical bar from the baseline up to 0.8 of the font size, shown only when the
        // caller asks and space or return marks are on.
        if (show && (spaceShow || returnShow)) {
            markLine(x, y - fontSize() * 0.8f, x, y);
        }
    }

    public void drawOtherCtrlChar(char c, float x, float y, float width, short kind, float scale) {
        // Always asks for the bar, so only the format-mark switches decide whether it shows.
        drawUnicodeCtrlChar(c, x, y, false, true, scale);
    }

    // ---- lines ----

    /**
     * An underline from (x, y) over length in the current colour. Types: 1 single, 2 words, 3
     * double, 4 dotted, 6 thick, 7 dashed, 9 dot-dash, 10 dot-dot-dash, 11 wave; vertical text
     * draws the line downwards.
     */
    public void drawUnderline(float x, float y, float length, float weight, int type, boolean flag,
            boolean vertical, float scale) {
        if (delegate == null || length <= 0) {
            return;
        }
        // A weight of 0 or less becomes 1, and thick type 6 doubles it: weight 2 gives a stroke of
        // 4.
        float w = weight > 0 ? weight : 1f;
        if (type == 6) {
            w *= 2;
        }
        Stroke old = delegate.getStroke();
        float[] dash = null;
        // Dash lengths scale with the stroke: with w 2, dotted is 2 on 4 off, dashed is 8 on 4
        // off, and dot-dash and dot-dot-dash add 2-on, 4-off dots after the dash.
        if (type == 4) {
            dash = new float[] {w, w * 2};
        } else if (type == 7) {
            dash = new float[] {w * 4, w * 2};
        } else if (type == 9) {
            dash = new float[] {w * 4, w * 2, w, w * 2};
        } else if (type == 10) {
            dash = new float[] {w * 4, w * 2, w, w * 2, w, w * 2};
        }
        // Butt caps keep each dash at its set length; types without a dash array, such as 1, 2, 3
        // and 6, get a solid stroke.
        delegate.setStroke(dash != null
                ? new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f)
                : new BasicStroke(w));
        if (type == 11) {
            GeneralPath wave = new GeneralPath();
            // Each half wave spans twice the amplitude. With w 1 (amp 1.5, step 3) and length 10,
            // curves end at 3, 6, 9 and 10, and the control points alternate 1.5 above and below
            // the line.
            float amp = w * 1.5f;
            wave.moveTo(x, y);
            for (float p = 0; p < length; p += amp * 2) {
                float e = Math.min(length, p + amp * 2);
                if (vertical) {
                    // In vertical text the wave runs down y and swings left and right in x, with
                    // the same alternation.
                    wave.quadTo(x + ((p / (amp * 2)) % 2 == 0 ? amp : -amp), y + p + amp, x, y + e);
                } else {
                    wave.quadTo(x + p + amp, y + ((p / (amp * 2)) % 2 == 0 ? -amp : amp), x + e, y);
                }
            }
            delegate.draw(wave);
        } else {
            lineAlong(x, y, length, vertical);
            if (type == 3) {
                // The second line of a double underline is two stroke widths away: below in
                // horizontal text, left in vertical text.
                float gap = w * 2;
                lineAlong(vertical ? x - gap : x, vertical ? y : y + gap, length, vertical);
            }
        }
        // The caller's stroke is put back so underline widths and dashes do not leak into later
        // drawing.
        delegate.setStroke(old);
    }

    private void lineAlong(float x, float y, float length, boolean vertical) {
        delegate.draw(vertical ? new Line2D.Float(x, y, x, y + length) : new Line2D.Float(x, y, x + length, y));
    }

    public void drawUnderline(int x, int y, int width, boolean vertical, float scale) {
        // A solid single underline whose thickness follows the font size through getThickness.
        drawUnderline(x, y, width, getThickness(fontSize()), 1, false, vertical, scale);
    }

    public void drawUnderline(int x, int y, int width, boolean vertical, float thickness, float scale) {
        drawUnderline(x, y, width, thickness, 1, false, vertical, scale);
    }

    public void drawUnderline(int x, int y, int width, float thickness, float scale) {
        drawUnderline(x, y, width, thickness, 1, false, false, scale);
    }

    public void drawUnderline(int x, int y, int width, float thickness, float offset, float scale) {
        // The offset moves only y, so the line moves down, or up for a negative offset, from the
        // baseline.
        drawUnderline(x, y + offset, width, thickness, 1, false, false, scale);
    }

    /** The input-method composition underline: a thin dotted line unless input is false. */
    public void drawUnderline4Input(float x, float y, float length, float weight, int type, boolean flag,
            boolean vertical, float scale, boolean input) {
        // While composing, the line is forced to dotted type 4, with the caller's weight.
        drawUnderline(x, y, length, weight, input ? 4 : type, flag, vertical, scale);
    }

    public void drawUnderline4SS(float x, float y, int width, boolean vertical, float scale) {
        drawUnderline(x, y, width, getThickness(fontSize()), 1, false, vertical, scale);
    }

    /** A line through the middle of the text's x-height. */
    public void drawSingleStrikeThrough(float x, float y, float length, short dir, boolean vertical, float scale) {
        if (delegate == null) {
            return;
        }
        // A third of the font size above the baseline, or to the right in vertical text: size 12
        // gives an offset of 4 with a 1-unit stroke.
        float off = fontSize() / 3f;
        Stroke old = delegate.getStroke();
        delegate.setStroke(new BasicStroke(getThickness(fontSize())));
        lineAlong(vertical ? x + off : x, vertical ? y : y - off, length, vertical);
        delegate.setStroke(old);
    }

    public void drawDoubleStrikeThrough(float x, float y, float length, short dir, boolean vertical, float scale) {
        if (delegate == null) {
            return;
        }
        float off = fontSize() / 3f;
        // The lines sit gap units on each side of the single-strike position: size 24 gives offset
        // 8 and gap 2, so lines at y-10 and y-6 with stroke 24/14.
        float gap = Math.max(1.5f, fontSize() / 12f);
        Stroke old = delegate.getStroke();
        delegate.setStroke(new BasicStroke(getThickness(fontSize())));
        if (vertical) {
            lineAlong(x + off - gap, y, length, true);
            lineAlong(x + off + gap, y, length, true);
        } else {
            lineAlong(x, y - off - gap, length, false);
            lineAlong(x, y - off + gap, length, false);
        }
        delegate.setStroke(old);
    }

    public void drawSingleStrikeThrough4Asian(int x, int y, int width, short dir, float scale) {
        // Asian runs are always horizontal here.
        drawSingleStrikeThrough(x, y, width, dir, false, scale);
    }

    public void drawDoubleStrikeThrough4Asian(int x, int y, int width, short dir, float scale) {
        drawDoubleStrikeThrough(x, y, width, dir, false, scale);
    }

    /** Decoration lines of text in shapes, in the current colour. */
    public void drawSomeLine4AutoShap(CharAttrs attrs, float x1, float y1, float x2, float y2, short kind,
            float scale) {
        if (delegate != null) {
            // Drawn with the delegate's current colour and stroke; attrs and kind do not change
            // the line.
            delegate.draw(new Line2D.Float(x1, y1, x2, y2));
        }
    }

    public void drawlineUserCanvas(int x1, int y1, int x2, int y2) {
        drawLine(x1, y1, x2, y2);
    }

    public void drawlineUserCanvas0(int x1, int y1, int x2, int y2) {
        drawLine(x1, y1, x2, y2);
    }

    /** The gray background of a form field. */
    public void drawGrayRect(float x, float y, float width, float height, float scale) {
        if (delegate == null) {
            return;
        }
        Color old = delegate.getColor();
        // A fixed light gray that ignores gray mode and show type, with the previous colour
        // restored after the fill.
        delegate.setColor(new Color(0xd8, 0xd8, 0xd8));
        delegate.fill(new Rectangle2D.Float(x, y, width, height));
        delegate.setColor(old);
    }

    /** A check-box frame. */
    public void drawRect(float x, float y, float width, float height, float scale) {
        if (delegate != null) {
            delegate.draw(new Rectangle2D.Float(x, y, width, height));
        }
    }

    /** The cross of a checked box. */
    public void drawX(float x, float y, float width, float height, float scale) {
        if (delegate != null) {
            delegate.draw(new Line2D.Float(x, y, x + width, y + height));
            delegate.draw(new Line2D.Float(x, y + height, x + width, y));
        }
    }

    public void fillRect4Shading(int x, int y, int width, int height) {
        if (paintShading) {
            // Shading is skipped once setPaintShading(false) is called; it is on by default.
            fillRect(x, y, width, height);
        }
    }

    public boolean drawImageDirect(String name, Image image, int x, int y, int width, int height,
            ImageObserver observer, float alpha, int mode) {
        if (delegate == null) {
            return false;
        }
        Composite old = delegate.getComposite();
        // Only alpha below 1 changes the composite, with negative values clamped to 0; alpha of 1
        // or more draws with the current composite.
        if (alpha < 1f) {
            delegate.setComposite(com.android.java.awt.AlphaComposite.getInstance(
                    com.android.java.awt.AlphaComposite.SRC_OVER, Math.max(0f, alpha)));
        }
        boolean done = delegate.drawImage(image, x, y, width, height, observer);
        // The composite is restored after drawing, so the alpha applies only to this image.
        delegate.setComposite(old);
        return done;
    }

    // ---- shape geometry helpers ----

    /** Flattens a shape into points; list receives the segment type of each point. */
    public float[] parseShape(Shape shape, float[] points, ArrayList<Integer> list, ArrayList<Integer> otherList) {
        ArrayList<Float> out = new ArrayList<>();
        // A flatness of 1.0 turns curves into line segments, so only MOVETO, LINETO and CLOSE
        // segments come back.
        PathIterator it = shape.getPathIterator(null, 1.0);
        float[] c = new float[6];
        while (!it.isDone()) {
            int type = it.currentSegment(c);
            if (type != PathIterator.SEG_CLOSE) {
                out.add(c[0]);
                out.add(c[1]);
                if (list != null) {
                    list.add(type);
                }
            } else if (otherList != null) {
                // A CLOSE adds no point; it records the count of points so far. A triangle of
                // moveTo, lineTo, lineTo, close gives 6 floats, list [MOVETO, LINETO, LINETO] and
                // otherList [3].
                otherList.add(out.size() / 2);
            }
            it.next();
        }
        // The caller's array is reused when it is long enough. Slots past the point data keep
        // their old values, and the returned length can be larger than twice the point count.
        float[] result = points != null && points.length >= out.size() ? points : new float[out.size()];
        for (int i = 0; i < out.size(); i++) {
            result[i] = out.get(i);
        }
        return result;
    }

    /** The index of the next point after index that starts a new subpath, or the point count. */
    public int anotherLocation(float[] points, int index, boolean flag, ArrayList<Integer> list) {
        if (list == null) {
            // Without segment types, the count comes from the array length.
            return points.length / 2;
        }
        for (int i = index + 1; i < list.size(); i++) {
            // Indices in the list are point indices: for [MOVETO, LINETO, LINETO, MOVETO, LINETO]
            // and index 0, the result is 3.
            if (list.get(i) == PathIterator.SEG_MOVETO) {
                return i;
            }
        }
        return list.size();
    }

    /** The point at angle from (x3, y3) at the distance of (x1, y1)-(x2, y2). */
    public float[] getAnotherPoint(float x1, float y1, float x2, float y2, float x3, float y3, float[] result,
            double angle, boolean flag, Shape shape) {
        float[] r = result != null && result.length >= 2 ? result : new float[2];
        // The distance comes from the first two points: (0,0)-(3,4) gives 5, so angle 0 places the
        // point at (x3+5, y3).
        double len = Math.hypot(x2 - x1, y2 - y1);
        r[0] = (float) (x3 + len * Math.cos(angle));
        // With flag set, the y step is negated for y-down coordinates: angle π/2 then gives y3-5
        // instead of y3+5.
        r[1] = (float) (y3 + (flag ? -1 : 1) * len * Math.sin(angle));
        return r;
    }

    /** Scales the first points by scale about the shape's centre. */
    public float[] getScaleArray(float[] first, float[] second, float[] third, float scale, Shape shape,
            ArrayList<Integer> list) {
        Rectangle2D b = shape != null ? shape.getBounds2D() : null;
        double cx = b != null ? b.getCenterX() : 0;
        // With no shape, the centre is the origin.
        double cy = b != null ? b.getCenterY() : 0;
        float[] r = second != null && second.length >= first.length ? second : new float[first.length];
        for (int i = 0; i + 1 < first.length; i += 2) {
            // Each point moves toward or away from the centre: centre (10,10), point (14,10) and
            // scale 0.5 give (12,10). A trailing odd element is left out.
            r[i] = (float) (cx + (first[i] - cx) * scale);
            r[i + 1] = (float) (cy + (first[i + 1] - cy) * scale);
        }
        return r;
    }

    // ---- Graphics2D, handed to the delegate ----

    @Override
    public Graphics create() {
        // The delegate's own copy is wrapped. It is not a GraphicsContext unless the delegate is
        // one, so the new graphics takes the wrapping path, and the lines below then replace the
        // context, canvas and paint it set.
        GraphicsContext g = createGraphics((Graphics2D) delegate.create());
        g.context = context;
        g.canvas = canvas;
        // The copy shares this Android paint object and canvas, so paint changes made through
        // either one show in both.
        g.spaint = spaint;
        g.deviceID = deviceID;
        g.showType = showType;
        g.grayFlag = grayFlag;
        return g;
    }

    @Override
    public void dispose() {
        // A graphics from createGraphics(GraphicsContext) shares its source's delegate, so
        // disposing either disposes both; copies from create have their own delegate.
        if (delegate != null) {
            delegate.dispose();
        }
    }

    @Override
    public void translate(int x, int y) {
        // Transforms live only on the delegate; applyTransform reads them back when bitmaps are
        // drawn straight on the canvas.
        delegate.translate(x, y);
    }

    @Override
    public void translate(double tx, double ty) {
        delegate.translate(tx, ty);
    }

    @Override
    public void rotate(double theta) {
        delegate.rotate(theta);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        delegate.rotate(theta, x, y);
    }

    @Override
    public void scale(double sx, double sy) {
        delegate.scale(sx, sy);
    }

    @Override
    public void shear(double shx, double shy) {
        delegate.shear(shx, shy);
    }

    @Override
    public void transform(AffineTransform tx) {
        delegate.transform(tx);
    }

    @Override
    public void setTransform(AffineTransform tx) {
        delegate.setTransform(tx);
    }

    @Override
    public AffineTransform getTransform() {
        return delegate.getTransform();
    }

    @Override
    public Color getColor() {
        // In gray mode this returns the gray colour that setColor stored, not the one the caller
        // passed.
        return delegate.getColor();
    }

    @Override
    public void setColor(Color c) {
        // Null goes through unchanged. In gray mode, for example, pure red becomes gray 76.
        delegate.setColor(grayFlag && c != null ? toGray(c) : c);
    }

    private static Color toGray(Color c) {
        // Integer luminance with weights 30, 59 and 11 out of 100: (255*30)/100 = 76 for pure red.
        // Alpha is kept.
        int v = (c.getRed() * 30 + c.getGreen() * 59 + c.getBlue() * 11) / 100;
        return new Color(v, v, v, c.getAlpha());
    }

    @Override
    public com.android.java.awt.Paint getPaint() {
        return delegate.getPaint();
    }

    @Override
    public void setPaint(com.android.java.awt.Paint paint) {
        // Only plain colours are grayed; other paints, such as gradients, reach the delegate
        // unchanged.
        if (grayFlag && paint instanceof Color) {
            paint = toGray((Color) paint);
        }
        delegate.setPaint(paint);
    }

    @Override
    public Color getBackground() {
        return delegate.getBackground();
    }

    @Override
    public void setBackground(Color color) {
        delegate.setBackground(color);
    }

    @Override
    public Stroke getStroke() {
        return delegate.getStroke();
    }

    @Override
    public void setStroke(Stroke s) {
        delegate.setStroke(s);
    }

    @Override
    public Composite getComposite() {
        return delegate.getComposite();
    }

    @Override
    public void setComposite(Composite comp) {
        delegate.setComposite(comp);
    }

    @Override
    public RenderingHints getRenderingHints() {
        return delegate.getRenderingHints();
    }

    @Override
    public void setRenderingHints(Map<?, ?> hints) {
        delegate.setRenderingHints(hints);
    }

    @Override
    public void addRenderingHints(Map<?, ?> hints) {
        delegate.addRenderingHints(hints);
    }

    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        delegate.setRenderingHint(hintKey, hintValue);
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return delegate.getRenderingHint(hintKey);
    }

    @Override
    public void setPaintMode() {
        delegate.setPaintMode();
    }

    @Override
    public void setXORMode(Color c1) {
        delegate.setXORMode(c1);
    }

    @Override
    public Font getFont() {
        return delegate.getFont();
    }

    @Override
    public void setFont(Font font) {
        // A null font is ignored, so the delegate keeps its current font.
        if (font != null) {
            delegate.setFont(font);
        }
    }

    @Override
    public FontMetrics getFontMetrics(Font f) {
        return delegate.getFontMetrics(f);
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        return delegate.getFontRenderContext();
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        return delegate.getDeviceConfiguration();
    }

    @Override
    public Rectangle getClipBounds() {
        // Clips are held only by the delegate; saveCanvas and restoreCanvas do not save or restore
        // them.
        return delegate.getClipBounds();
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        delegate.clipRect(x, y, width, height);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        delegate.setClip(x, y, width, height);
    }

    @Override
    public Shape getClip() {
        return delegate.getClip();
    }

    @Override
    public void setClip(Shape clip) {
        delegate.setClip(clip);
    }

    @Override
    public void clip(Shape s) {
        delegate.clip(s);
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        delegate.copyArea(x, y, width, height, dx, dy);
    }

    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        return delegate.hit(rect, s, onStroke);
    }

    @Override
    public void draw(Shape s) {
        delegate.draw(s);
    }

    @Override
    public void fill(Shape s) {
        delegate.fill(s);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        delegate.drawLine(x1, y1, x2, y2);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        delegate.fillRect(x, y, width, height);
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        delegate.drawRect(x, y, width, height);
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        delegate.clearRect(x, y, width, height);
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        delegate.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        delegate.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        delegate.drawOval(x, y, width, height);
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        delegate.fillOval(x, y, width, height);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        delegate.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        delegate.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        delegate.drawPolyline(xPoints, yPoints, nPoints);
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        delegate.drawPolygon(xPoints, yPoints, nPoints);
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        delegate.fillPolygon(xPoints, yPoints, nPoints);
    }

    @Override
    public void drawString(String str, int x, int y) {
        // Plain strings bypass the eseal colour and border paint that drawText applies to text
        // runs.
        delegate.drawString(str, x, y);
    }

    @Override
    public void drawString(String str, float x, float y) {
        delegate.drawString(str, x, y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        delegate.drawString(iterator, x, y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        delegate.drawString(iterator, x, y);
    }

    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        delegate.drawGlyphVector(g, x, y);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        // Images go straight to the delegate; only drawImageDirect adds an alpha composite.
        return delegate.drawImage(img, x, y, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        return delegate.drawImage(img, x, y, width, height, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return delegate.drawImage(img, x, y, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
            ImageObserver observer) {
        return delegate.drawImage(img, x, y, width, height, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            ImageObserver observer) {
        return delegate.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            Color bgcolor, ImageObserver observer) {
        return delegate.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        return delegate.drawImage(img, xform, obs);
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        delegate.drawImage(img, op, x, y);
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        delegate.drawRenderedImage(img, xform);
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        delegate.drawRenderableImage(img, xform);
    }
}
