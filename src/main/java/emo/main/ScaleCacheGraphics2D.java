/*
 * Wraps an Android Canvas drawing context so that painting into a scale cache stops as soon as
 * that cache is missing or reports itself disposed. The static createGraphics factory builds the
 * instance, gives it a com.android.java.awt.GraphicsContext over the canvas as its delegate, and
 * then runs init with the context, canvas and paint. From then on nearly every drawing, text,
 * query, state and transform method first runs checkDisposed and then forwards its arguments
 * unchanged to the superclass. Disposing the cache therefore turns the next such call into an
 * AbortPaintException, which unwinds whatever paint is in progress. The scaleCache reference is
 * the only state this class adds, and getCopy passes that same reference to the copies it makes.
 */
package emo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;


import com.android.java.awt.Color;
import com.android.java.awt.Composite;
import com.android.java.awt.Polygon;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.image.RenderedImage;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.BufferedImageOp;
import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Graphics;
import com.android.java.awt.GraphicsConfiguration;
import com.android.java.awt.Image;

import emo.commonkit.font.GraphicsContext;

import com.android.java.awt.font.FontRenderContext;
import com.android.java.awt.font.GlyphVector;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.image.renderable.RenderableImage;

import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Map;

import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.TextEffectAttrs;

public class ScaleCacheGraphics2D extends GraphicsContext {

    /**
     * The cache whose disposed state gates every guarded call below; it is assigned once in the
     * constructor and never reassigned in this class. A null value counts the same as a disposed
     * cache, so an instance built with null throws on its first guarded call.
     */
    private ScaleCacheAbstract scaleCache;

    /**
     * Stores the cache and nothing else; a delegate and init are not set here, and createGraphics
     * supplies both after construction.
     */
    public ScaleCacheGraphics2D(ScaleCacheAbstract scaleCache) {
        this.scaleCache = scaleCache;
    }

    /**
     * Unchecked, so it can leave any overridden method below without a throws clause and pass up
     * through the superclass drawing code to whoever started the paint. It carries only a message
     * and adds no fields of its own.
     */
    public static class AbortPaintException extends RuntimeException {
        public AbortPaintException(String message) {
            super(message);
        }
    }

    // Aborts painting once the owning scale cache is gone or disposed.
    private void checkDisposed() {
        // The null test comes first so that isDisposed is never called on a null reference; either
        // condition alone aborts. For example, a non-null cache whose isDisposed returns false
        // passes both tests and the caller continues, while a null cache stops at the first test.
        if (scaleCache == null || scaleCache.isDisposed()) {
            // Throwing instead of returning a flag lets each override stay a two-line forwarder:
            // once this line runs, the super call that follows it is never reached.
            throw new AbortPaintException("强行退出绘制");
        }
    }

    /**
     * The steps run in this order: construct with the cache, set the delegate that wraps the
     * canvas, then init with context, canvas and paint, so the delegate is already in place when
     * init runs. Neither setDelegate nor init is overridden in this class, so building the object
     * never throws AbortPaintException even if the cache is already disposed; the first guarded
     * call afterwards does.
     */
    public static ScaleCacheGraphics2D createGraphics(ScaleCacheAbstract scaleCache, Context context, Canvas canvas, Paint paint) {
        ScaleCacheGraphics2D scaleCacheGraphics2D = new ScaleCacheGraphics2D(scaleCache);
        scaleCacheGraphics2D.setDelegate(new com.android.java.awt.GraphicsContext(canvas));
        scaleCacheGraphics2D.init(context, canvas, paint);
        return scaleCacheGraphics2D;
    }

    /**
     * Each override from here on has the same shape: checkDisposed, then the same call on the
     * superclass with the arguments untouched. Because the check comes first, a call made after
     * disposal draws or changes nothing. For example, if the cache is disposed between a fillRect
     * and the drawString that follows it, the rectangle's pixels stay on the canvas, and
     * drawString throws before any text reaches it.
     */
    @Override
    public void addRenderingHints(Map hints) {
        checkDisposed();
        super.addRenderingHints(hints);
    }

    /**
     * Geometry helpers that only compute and return a value are guarded as well, so a paint
     * routine that is still measuring also stops after disposal instead of getting a result.
     */
    @Override
    public int anotherLocation(float[] points, int index, boolean flag, ArrayList<Integer> list) {
        checkDisposed();
        return super.anotherLocation(points, index, flag, list);
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        checkDisposed();
        super.clearRect(x, y, width, height);
    }

    @Override
    public void clip(Shape shape) {
        checkDisposed();
        super.clip(shape);
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        checkDisposed();
        super.clipRect(x, y, width, height);
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        checkDisposed();
        super.copyArea(x, y, width, height, dx, dy);
    }

    /**
     * Builds the copy from the delegate, not from this object: getDelegate() runs the disposed
     * check, and GraphicsContext.createGraphics wraps the cloned delegate in a plain
     * GraphicsContext rather than a ScaleCacheGraphics2D. Calls made on the returned copy
     * therefore do not pass through checkDisposed.
     */
    @Override
    public Graphics create() {
        GraphicsContext copy = GraphicsContext.createGraphics((Graphics2D) getDelegate().create());
        // super.getGrayFlag() skips this class's guarded getter; the disposed check has already
        // run inside getDelegate() on the line above. Copying the flag gives the new context the
        // same gray flag value this one has at the moment of copying.
        copy.setGrayFlag(super.getGrayFlag());
        return copy;

    }

    /**
     * Guarded like the drawing calls, so once the cache is disposed this throws and the superclass
     * disposeView does not run.
     */
    @Override
    public void disposeView() {
        checkDisposed();
        super.disposeView();
    }

    @Override
    public void draw(Shape shape) {
        checkDisposed();
        super.draw(shape);
    }

    @Override
    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        checkDisposed();
        super.draw3DRect(x, y, width, height, raised);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        checkDisposed();
        super.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    /**
     * The Android Bitmap entry points get the same check as the awt-style image calls, so both
     * routes that put bitmaps onto the canvas stop at the same moment.
     */
    @Override
    public void drawBitmap(Bitmap bitmap, int x, int y, Paint paint) {
        checkDisposed();
        super.drawBitmap(bitmap, x, y, paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int x, int y, int width, int height, Paint paint) {
        checkDisposed();
        super.drawBitmap(bitmap, x, y, width, height, paint);
    }

    @Override
    public void drawBytes(byte[] data, int offset, int length, int x, int y) {
        checkDisposed();
        super.drawBytes(data, offset, length, x, y);
    }

    @Override
    public void drawChars(char[] data, int offset, int length, int x, int y) {
        checkDisposed();
        super.drawChars(data, offset, length, x, y);
    }

    /**
     * Each script-specific text path (Arab, Asian, Hindi, normal and complex characters) has its
     * own check, because each forwards to the superclass directly; none of them relies on another
     * path to test the cache first.
     */
    @Override
    public void drawCharsInArabFont(char[] chars, int offset, int length, float x, float y, float width, short kind, int mode, float scale) {
        checkDisposed();
        super.drawCharsInArabFont(chars, offset, length, x, y, width, kind, mode, scale);
    }

    @Override
    public void drawCharsInAsianFont(char[] chars, int offset, int length, float x, float y, float width, float height, short kind, int mode, float scale) {
        checkDisposed();
        super.drawCharsInAsianFont(chars, offset, length, x, y, width, height, kind, mode, scale);
    }

    @Override
    public void drawCharsInHindiFont(char[] chars, int offset, int length, float x, float y, float width, float height, short kind, int mode, float scale) {
        checkDisposed();
        super.drawCharsInHindiFont(chars, offset, length, x, y, width, height, kind, mode, scale);
    }

    @Override
    public void drawCharsInNormalFont(char[] chars, int offset, int length, float x, float y, float width, float height, short kind, int mode, float scale) {
        checkDisposed();
        super.drawCharsInNormalFont(chars, offset, length, x, y, width, height, kind, mode, scale);
    }

    @Override
    public void drawComplexChars(int index, float x, float y, float width, float height, short kind, int mode, float scale) {
        checkDisposed();
        super.drawComplexChars(index, x, y, width, height, kind, mode, scale);
    }

    @Override
    public void drawDoubleStrikeThrough(float x, float y, float width, short kind, boolean flag, float scale) {
        checkDisposed();
        super.drawDoubleStrikeThrough(x, y, width, kind, flag, scale);
    }

    @Override
    public void drawDoubleStrikeThrough4Asian(int x, int y, int width, short kind, float scale) {
        checkDisposed();
        super.drawDoubleStrikeThrough4Asian(x, y, width, kind, scale);
    }

    /**
     * The Graphics2D passed in is handed to super as given; only this object's cache is checked,
     * not anything about that argument.
     */
    @Override
    public void drawEffectChars(Graphics2D graphics, char[] chars, int offset, int length, int x, int y, Font font, boolean flag, int mode, float scale) {
        checkDisposed();
        super.drawEffectChars(graphics, chars, offset, length, x, y, font, flag, mode, scale);
    }

    @Override
    public void drawFullwidthSpace(float x, float y, int style, boolean flag, int mode, float width, float scale) {
        checkDisposed();
        super.drawFullwidthSpace(x, y, style, flag, mode, width, scale);
    }

    @Override
    public void drawGlyphVector(GlyphVector glyphs, float x, float y) {
        checkDisposed();
        super.drawGlyphVector(glyphs, x, y);
    }

    /**
     * After disposal the drawImage overloads throw instead of returning false, so a caller cannot
     * mistake an aborted paint for an image that is simply not complete yet.
     */
    @Override
    public boolean drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        checkDisposed();
        return super.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        checkDisposed();
        return super.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    @Override
    public boolean drawImage(Image image, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        checkDisposed();
        return super.drawImage(image, x, y, width, height, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image image, int x, int y, int width, int height, ImageObserver observer) {
        checkDisposed();
        return super.drawImage(image, x, y, width, height, observer);
    }

    @Override
    public boolean drawImage(Image image, int x, int y, Color bgcolor, ImageObserver observer) {
        checkDisposed();
        return super.drawImage(image, x, y, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image image, int x, int y, ImageObserver observer) {
        checkDisposed();
        return super.drawImage(image, x, y, observer);
    }

    @Override
    public boolean drawImage(Image image, AffineTransform transform, ImageObserver observer) {
        checkDisposed();
        return super.drawImage(image, transform, observer);
    }

    @Override
    public void drawImage(BufferedImage image, BufferedImageOp op, int x, int y) {
        checkDisposed();
        super.drawImage(image, op, x, y);
    }

    @Override
    public boolean drawImageDirect(String name, Image image, int x, int y, int width, int height, ImageObserver observer, float alpha, int mode) {
        checkDisposed();
        return super.drawImageDirect(name, image, x, y, width, height, observer, alpha, mode);
    }

    /**
     * Simple shape primitives such as lines, ovals, polygons and rectangles are guarded one by
     * one, so a long run of small strokes stops at the first call made after disposal rather than
     * at the end of the run.
     */
    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        checkDisposed();
        super.drawLine(x1, y1, x2, y2);
    }

    @Override
    public void drawNoBreakSpace(char c, float x, float y, float width, short kind, float scale) {
        checkDisposed();
        super.drawNoBreakSpace(c, x, y, width, kind, scale);
    }

    @Override
    public void drawNoBreakSpace0(char c, float x, float y, float width, float height, short kind, int mode, float scale) {
        checkDisposed();
        super.drawNoBreakSpace0(c, x, y, width, height, kind, mode, scale);
    }

    @Override
    public void drawOtherCtrlChar(char c, float x, float y, float width, short kind, float scale) {
        checkDisposed();
        super.drawOtherCtrlChar(c, x, y, width, kind, scale);
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        checkDisposed();
        super.drawOval(x, y, width, height);
    }

    @Override
    public void drawPolygon(Polygon polygon) {
        checkDisposed();
        super.drawPolygon(polygon);
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int pointCount) {
        checkDisposed();
        super.drawPolygon(xPoints, yPoints, pointCount);
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int pointCount) {
        checkDisposed();
        super.drawPolyline(xPoints, yPoints, pointCount);
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        checkDisposed();
        super.drawRect(x, y, width, height);
    }

    @Override
    public void drawRenderableImage(RenderableImage image, AffineTransform transform) {
        checkDisposed();
        super.drawRenderableImage(image, transform);
    }

    @Override
    public void drawRenderedImage(RenderedImage image, AffineTransform transform) {
        checkDisposed();
        super.drawRenderedImage(image, transform);
    }

    /**
     * The painters for formatting marks (returns, text breaks, tabs, spaces and control
     * characters) are guarded too, so mark painting stops together with the text around it.
     */
    @Override
    public void drawReturn(float x, float y, short kind, boolean flag, float scale) {
        checkDisposed();
        super.drawReturn(x, y, kind, flag, scale);
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        checkDisposed();
        super.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    @Override
    public void drawSingleStrikeThrough(float x, float y, float width, short kind, boolean flag, float scale) {
        checkDisposed();
        super.drawSingleStrikeThrough(x, y, width, kind, flag, scale);
    }

    @Override
    public void drawSingleStrikeThrough4Asian(int x, int y, int width, short kind, float scale) {
        checkDisposed();
        super.drawSingleStrikeThrough4Asian(x, y, width, kind, scale);
    }

    @Override
    public void drawSomeLine4AutoShap(CharAttrs attrs, float x1, float y1, float x2, float y2, short kind, float scale) {
        checkDisposed();
        super.drawSomeLine4AutoShap(attrs, x1, y1, x2, y2, kind, scale);
    }

    @Override
    public void drawSpace(float x, float y, int style, boolean flag, int mode, float width, int count, short kind, float scale) {
        checkDisposed();
        super.drawSpace(x, y, style, flag, mode, width, count, kind, scale);
    }

    @Override
    public void drawSpecialReturn(float x, float y, short kind, float scale) {
        checkDisposed();
        super.drawSpecialReturn(x, y, kind, scale);
    }

    @Override
    public void drawSpecialTextBreak(float x, float y, short kind, float scale) {
        checkDisposed();
        super.drawSpecialTextBreak(x, y, kind, scale);
    }

    /**
     * All four drawString overloads are checked separately; the String and
     * AttributedCharacterIterator forms are not routed through one another here.
     */
    @Override
    public void drawString(String text, float x, float y) {
        checkDisposed();
        super.drawString(text, x, y);
    }

    @Override
    public void drawString(String text, int x, int y) {
        checkDisposed();
        super.drawString(text, x, y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        checkDisposed();
        super.drawString(iterator, x, y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        checkDisposed();
        super.drawString(iterator, x, y);
    }

    @Override
    public void drawStringInAsianFont(String text, int x, int y, int width, short kind, float scale) {
        checkDisposed();
        super.drawStringInAsianFont(text, x, y, width, kind, scale);
    }

    @Override
    public void drawTab(float x, float y, float width, short kind, int mode, float scale) {
        checkDisposed();
        super.drawTab(x, y, width, kind, mode, scale);
    }

    @Override
    public void drawTextBreak(float x, float y, short kind, boolean flag, float scale) {
        checkDisposed();
        super.drawTextBreak(x, y, kind, flag, scale);
    }

    /**
     * Each of the five drawUnderline overloads carries its own check, as do the input and 4SS
     * variants below, because every one of them forwards straight to super.
     */
    @Override
    public void drawUnderline(float x1, float y1, float x2, float y2, int style, boolean flag, boolean secondFlag, float scale) {
        checkDisposed();
        super.drawUnderline(x1, y1, x2, y2, style, flag, secondFlag, scale);
    }

    @Override
    public void drawUnderline(int x, int y, int width, float thickness, float scale) {
        checkDisposed();
        super.drawUnderline(x, y, width, thickness, scale);
    }

    @Override
    public void drawUnderline(int x, int y, int width, float thickness, float offset, float scale) {
        checkDisposed();
        super.drawUnderline(x, y, width, thickness, offset, scale);
    }

    @Override
    public void drawUnderline(int x, int y, int width, boolean flag, float scale) {
        checkDisposed();
        super.drawUnderline(x, y, width, flag, scale);
    }

    @Override
    public void drawUnderline(int x, int y, int width, boolean flag, float thickness, float scale) {
        checkDisposed();
        super.drawUnderline(x, y, width, flag, thickness, scale);
    }

    @Override
    public void drawUnderline4Input(float x1, float y1, float x2, float y2, int style, boolean flag, boolean secondFlag, float scale, boolean input) {
        checkDisposed();
        super.drawUnderline4Input(x1, y1, x2, y2, style, flag, secondFlag, scale, input);
    }

    @Override
    public void drawUnderline4SS(float x, float y, int style, boolean flag, float scale) {
        checkDisposed();
        super.drawUnderline4SS(x, y, style, flag, scale);
    }

    @Override
    public void drawUnicodeCtrlChar(char c, float x, float y, boolean flag, boolean secondFlag, float scale) {
        checkDisposed();
        super.drawUnicodeCtrlChar(c, x, y, flag, secondFlag, scale);
    }

    /**
     * Both user-canvas line methods are guarded, including the variant ending in 0, which forwards
     * to its own superclass counterpart.
     */
    @Override
    public void drawlineUserCanvas(int x1, int y1, int x2, int y2) {
        checkDisposed();
        super.drawlineUserCanvas(x1, y1, x2, y2);
    }

    @Override
    public void drawlineUserCanvas0(int x1, int y1, int x2, int y2) {
        checkDisposed();
        super.drawlineUserCanvas0(x1, y1, x2, y2);
    }

    @Override
    public void fill(Shape shape) {
        checkDisposed();
        super.fill(shape);
    }

    @Override
    public void fill3DRect(int x, int y, int width, int height, boolean raised) {
        checkDisposed();
        super.fill3DRect(x, y, width, height, raised);
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        checkDisposed();
        super.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        checkDisposed();
        super.fillOval(x, y, width, height);
    }

    @Override
    public void fillPolygon(Polygon polygon) {
        checkDisposed();
        super.fillPolygon(polygon);
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int pointCount) {
        checkDisposed();
        super.fillPolygon(xPoints, yPoints, pointCount);
    }

    /**
     * Plain fills and the shading fill are guarded the same way, so background and shading
     * painting stop with the foreground.
     */
    @Override
    public void fillRect(int x, int y, int width, int height) {
        checkDisposed();
        super.fillRect(x, y, width, height);
    }

    @Override
    public void fillRect4Shading(int x, int y, int width, int height) {
        checkDisposed();
        super.fillRect4Shading(x, y, width, height);
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        checkDisposed();
        super.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /**
     * Overridden with an empty body: this neither checks the cache nor calls the superclass free,
     * so calling it does nothing and never throws, even after disposal.
     */
    @Override
    public void free() {
    }

    /**
     * Getters throw as well: after disposal even reading the clip, color, font or transform
     * aborts, so a paint routine cannot go on using state it reads from this context.
     */
    @Override
    public Rectangle getClipBounds() {
        checkDisposed();
        return super.getClipBounds();
    }

    @Override
    public Rectangle getClipBounds(Rectangle rect) {
        checkDisposed();
        return super.getClipBounds(rect);
    }

    @Override
    public CharAttrs getFontAttr() {
        checkDisposed();
        return super.getFontAttr();
    }

    @Override
    public AffineTransform getTransform() {
        checkDisposed();
        return super.getTransform();
    }

    @Override
    public float[] getAnotherPoint(float x1, float y1, float x2, float y2, float x3, float y3, float[] result, double angle, boolean flag, Shape shape) {
        checkDisposed();
        return super.getAnotherPoint(x1, y1, x2, y2, x3, y3, result, angle, flag, shape);
    }

    @Override
    public Color getBackground() {
        checkDisposed();
        return super.getBackground();
    }

    @Override
    public FontMetrics getFontMetrics() {
        checkDisposed();
        return super.getFontMetrics();
    }

    @Override
    public FontMetrics getFontMetrics(Font font) {
        checkDisposed();
        return super.getFontMetrics(font);
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        checkDisposed();
        return super.getFontRenderContext();
    }

    /**
     * Guarded, so code that wants to draw on the Android Canvas directly cannot get it once the
     * cache is disposed. A Canvas fetched before disposal is a separate reference and is not
     * affected by this check.
     */
    @Override
    public Canvas getCanvas() {
        checkDisposed();
        return super.getCanvas();
    }

    @Override
    public Shape getClip() {
        checkDisposed();
        return super.getClip();
    }

    @Override
    public Rectangle getClipRect() {
        checkDisposed();
        return super.getClipRect();
    }

    @Override
    public Color getColor() {
        checkDisposed();
        return super.getColor();
    }

    @Override
    public Composite getComposite() {
        checkDisposed();
        return super.getComposite();
    }

    /**
     * Returns a new instance bound to the same scaleCache, so disposing that one cache aborts both
     * objects. No disposed check runs here, and the copy receives only the cache reference; no
     * delegate is set and init is not called.
     */
    @Override
    public Object getCopy() {
        ScaleCacheGraphics2D scaleCacheGraphics2D = new ScaleCacheGraphics2D(scaleCache);
        return scaleCacheGraphics2D;
    }

    /**
     * Guarded, so both outside callers and create() throw here after disposal. Through virtual
     * dispatch, any superclass code that calls getDelegate() on this object also reaches this
     * check.
     */
    @Override
    public Graphics2D getDelegate() {
        checkDisposed();
        return super.getDelegate();
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        checkDisposed();
        return super.getDeviceConfiguration();
    }

    @Override
    public int getDeviceID() {
        checkDisposed();
        return super.getDeviceID();
    }

    @Override
    public Font getFont() {
        checkDisposed();
        return super.getFont();
    }

    /**
     * The public getter is guarded, whereas create() reads the flag through super.getGrayFlag(),
     * which skips this check.
     */
    @Override
    public boolean getGrayFlag() {
        checkDisposed();
        return super.getGrayFlag();
    }

    @Override
    public Paint getLineAndroidPaint() {
        checkDisposed();
        return super.getLineAndroidPaint();
    }

    @Override
    public int getPageOrient() {
        checkDisposed();
        return super.getPageOrient();
    }

    @Override
    public com.android.java.awt.Paint getPaint() {
        checkDisposed();
        return super.getPaint();
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key key) {
        checkDisposed();
        return super.getRenderingHint(key);
    }

    @Override
    public RenderingHints getRenderingHints() {
        checkDisposed();
        return super.getRenderingHints();
    }

    @Override
    public String getReplaceFontName() {
        checkDisposed();
        return super.getReplaceFontName();
    }

    @Override
    public float[] getScaleArray(float[] first, float[] second, float[] third, float scale, Shape shape, ArrayList<Integer> list) {
        checkDisposed();
        return super.getScaleArray(first, second, third, scale, shape, list);
    }

    @Override
    public Paint getShadingPaint() {
        checkDisposed();
        return super.getShadingPaint();
    }

    @Override
    public int getShowType() {
        checkDisposed();
        return super.getShowType();
    }

    @Override
    public Paint getSpaint() {
        checkDisposed();
        return super.getSpaint();
    }

    @Override
    public Stroke getStroke() {
        checkDisposed();
        return super.getStroke();
    }

    /**
     * Protected hooks such as this one and initDeviceID are guarded too. Because Java dispatches
     * virtually, any call the superclass makes to them on this object reaches the override and its
     * check.
     */
    @Override
    protected float getThickness(float size) {
        checkDisposed();
        return super.getThickness(size);
    }

    /**
     * Hit-testing throws rather than returning false, so a caller that culls shapes by hit or
     * hitClip stops the paint instead of silently skipping shapes.
     */
    @Override
    public boolean hit(Rectangle rect, Shape shape, boolean onStroke) {
        checkDisposed();
        return super.hit(rect, shape, onStroke);
    }

    @Override
    public boolean hitClip(int x, int y, int width, int height) {
        checkDisposed();
        return super.hitClip(x, y, width, height);
    }

    @Override
    protected void initDeviceID() {
        checkDisposed();
        super.initDeviceID();
    }

    /**
     * The feature flag queries (autofit underline, row crunode, shading, print device, print
     * table, return, dashed frame, space and tab display) are all guarded, so a paint routine that
     * branches on them stops before it takes either branch.
     */
    @Override
    public boolean isPaintAutofitToTextUnderLine() {
        checkDisposed();
        return super.isPaintAutofitToTextUnderLine();
    }

    @Override
    public boolean isPaintRowCrunode() {
        checkDisposed();
        return super.isPaintRowCrunode();
    }

    @Override
    public boolean isPaintShading() {
        checkDisposed();
        return super.isPaintShading();
    }

    @Override
    public boolean isPrintDevice() {
        checkDisposed();
        return super.isPrintDevice();
    }

    @Override
    public boolean isPrintTable() {
        checkDisposed();
        return super.isPrintTable();
    }

    @Override
    public boolean isReturnShow() {
        checkDisposed();
        return super.isReturnShow();
    }

    @Override
    public boolean isShowDashedFrame() {
        checkDisposed();
        return super.isShowDashedFrame();
    }

    @Override
    public boolean isSpaceShow() {
        checkDisposed();
        return super.isSpaceShow();
    }

    @Override
    public boolean isTabShow() {
        checkDisposed();
        return super.isTabShow();
    }

    /**
     * Receives the character array and length as given and forwards them unchanged; this class
     * neither copies nor inspects them.
     */
    @Override
    public void mapSpecialFont(char[] chars, int length, boolean flag) {
        checkDisposed();
        super.mapSpecialFont(chars, length, flag);
    }

    /**
     * Both list arguments are passed to super unchanged; this class adds no handling of its own
     * for empty or null lists.
     */
    @Override
    public float[] parseShape(Shape shape, float[] points, ArrayList<Integer> list, ArrayList<Integer> otherList) {
        checkDisposed();
        return super.parseShape(shape, points, list, otherList);
    }

    /**
     * Transform changes made through rotate, scale, shear, translate, transform and setTransform
     * are refused after disposal, so this context's transform stops changing at the same call
     * where its drawing stops.
     */
    @Override
    public void rotate(double theta) {
        checkDisposed();
        super.rotate(theta);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        checkDisposed();
        super.rotate(theta, x, y);
    }

    @Override
    public void scale(double sx, double sy) {
        checkDisposed();
        super.scale(sx, sy);
    }

    /**
     * State setters are guarded as well: a setBackground, setColor or setFont after disposal
     * throws before the superclass call runs, so the value set earlier stays in place.
     */
    @Override
    public void setBackground(Color color) {
        checkDisposed();
        super.setBackground(color);
    }

    @Override
    public void setBorderPaint(com.android.java.awt.Paint paint) {
        checkDisposed();
        super.setBorderPaint(paint);
    }

    @Override
    public void setCharDirection(byte dir) {
        checkDisposed();
        super.setCharDirection(dir);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        checkDisposed();
        super.setClip(x, y, width, height);
    }

    @Override
    public void setClip(Shape shape) {
        checkDisposed();
        super.setClip(shape);
    }

    @Override
    public void setColor(Color color) {
        checkDisposed();
        super.setColor(color);
    }

    @Override
    public void setComposite(Composite composite) {
        checkDisposed();
        super.setComposite(composite);
    }

    @Override
    public void setDeviceID(int id) {
        checkDisposed();
        super.setDeviceID(id);
    }

    @Override
    public void setEsealColor(Color color) {
        checkDisposed();
        super.setEsealColor(color);
    }

    /**
     * Both setFont overloads carry their own check; the CharAttrs form is not routed through the
     * single-argument form here.
     */
    @Override
    public void setFont(Font font) {
        checkDisposed();
        super.setFont(font);
    }

    @Override
    public void setFont(Font font, CharAttrs attrs) {
        checkDisposed();
        super.setFont(font, attrs);
    }

    @Override
    public void setFontAttrs(CharAttrs attrs) {
        checkDisposed();
        super.setFontAttrs(attrs);
    }

    @Override
    public void setGrayFlag(boolean flag) {
        checkDisposed();
        super.setGrayFlag(flag);
    }

    @Override
    public void setIsPrintTable(boolean printTable) {
        checkDisposed();
        super.setIsPrintTable(printTable);
    }

    @Override
    public void setLeafDir(byte dir) {
        checkDisposed();
        super.setLeafDir(dir);
    }

    @Override
    public void setNeedF0(boolean need) {
        checkDisposed();
        super.setNeedF0(need);
    }

    @Override
    public void setPageOrient(int orient) {
        checkDisposed();
        super.setPageOrient(orient);
    }

    @Override
    public void setPaint(com.android.java.awt.Paint paint) {
        checkDisposed();
        super.setPaint(paint);
    }

    @Override
    public void setPaintAutofitToTextUnderLine(boolean paint) {
        checkDisposed();
        super.setPaintAutofitToTextUnderLine(paint);
    }

    @Override
    public void setPaintMode() {
        checkDisposed();
        super.setPaintMode();
    }

    @Override
    public void setPaintRowCrunode(boolean paint) {
        checkDisposed();
        super.setPaintRowCrunode(paint);
    }

    @Override
    public void setPaintShading(boolean paint) {
        checkDisposed();
        super.setPaintShading(paint);
    }

    @Override
    public void setRenderingHint(RenderingHints.Key key, Object value) {
        checkDisposed();
        super.setRenderingHint(key, value);
    }

    @Override
    public void setRenderingHints(Map hints) {
        checkDisposed();
        super.setRenderingHints(hints);
    }

    @Override
    public void setReplaceFontName(String name) {
        checkDisposed();
        super.setReplaceFontName(name);
    }

    @Override
    public void setShowDashedFrame(boolean show) {
        checkDisposed();
        super.setShowDashedFrame(show);
    }

    /**
     * The three booleans are passed to super in the same order; this class reads none of them
     * itself.
     */
    @Override
    public void setShowFormatMark(boolean first, boolean second, boolean third) {
        checkDisposed();
        super.setShowFormatMark(first, second, third);
    }

    @Override
    public void setShowType(int type) {
        checkDisposed();
        super.setShowType(type);
    }

    @Override
    public void setSpaint(Paint paint) {
        checkDisposed();
        super.setSpaint(paint);
    }

    @Override
    public void setStroke(Stroke stroke) {
        checkDisposed();
        super.setStroke(stroke);
    }

    /**
     * Text effect attributes are guarded like the other text state, so they cannot be changed
     * after disposal either.
     */
    @Override
    public void setTextEffectAttrs(TextEffectAttrs attrs) {
        checkDisposed();
        super.setTextEffectAttrs(attrs);
    }

    @Override
    public void setTransform(AffineTransform transform) {
        checkDisposed();
        super.setTransform(transform);
    }

    /**
     * Switching between XOR and paint mode is guarded just like setPaintMode above, so the
     * compositing mode stays as it was at disposal.
     */
    @Override
    public void setXORMode(Color color) {
        checkDisposed();
        super.setXORMode(color);
    }

    @Override
    public void shear(double shx, double shy) {
        checkDisposed();
        super.shear(shx, shy);
    }

    @Override
    public void transform(AffineTransform transform) {
        checkDisposed();
        super.transform(transform);
    }

    @Override
    public void translate(double tx, double ty) {
        checkDisposed();
        super.translate(tx, ty);
    }

    /**
     * Both translate overloads are guarded; the int form is not routed through the double form
     * here, so each one carries its own check.
     */
    @Override
    public void translate(int x, int y) {
        checkDisposed();
        super.translate(x, y);
    }
}
