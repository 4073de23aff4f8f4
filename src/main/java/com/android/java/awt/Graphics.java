/*
 * Declares the abstract drawing surface that concrete renderers implement, with state setters and
 * shape, text and image primitives. The few concrete methods are built only on abstract ones:
 * rectangle outlines and 3D edges from drawLine, polygon, char and byte drawing from the array or
 * string forms, and clip queries from getClipBounds. A subclass therefore gets them once those
 * primitives work. draw3DRect changes the current colour while drawing and restores it at the end.
 */
package com.android.java.awt;

import com.android.java.awt.image.ImageObserver;

import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A drawing surface with a current colour, paint, stroke, font, clip and transform.
 */
public abstract class Graphics {

    protected Graphics() {
    }

    public abstract Graphics create();

    public abstract void translate(int x, int y);

    public abstract void translate(double tx, double ty);

    public abstract void rotate(double theta, double x, double y);

    public abstract void scale(double sx, double sy);

    public abstract Color getColor();

    public abstract void setColor(Color c);

    public abstract Paint getPaint();

    public abstract void setPaint(Paint paint);

    public abstract Stroke getStroke();

    public abstract void setStroke(Stroke s);

    public abstract RenderingHints getRenderingHints();

    public abstract void setRenderingHint(RenderingHints.Key hintKey, Object hintValue);

    public abstract void setRenderingHints(Map<?, ?> hints);

    public abstract void setPaintMode();

    public abstract void setXORMode(Color c1);

    public abstract Font getFont();

    public abstract void setFont(Font font);

    public abstract FontMetrics getFontMetrics(Font f);

    public FontMetrics getFontMetrics() {
        // Measures in whatever font is current at the time of the call.
        return getFontMetrics(getFont());
    }

    public abstract Rectangle getClipBounds();

    public abstract void clipRect(int x, int y, int width, int height);

    public abstract void setClip(int x, int y, int width, int height);

    public abstract Shape getClip();

    public abstract void setClip(Shape clip);

    public abstract void copyArea(int x, int y, int width, int height, int dx, int dy);

    public abstract void draw(Shape s);

    public abstract void drawLine(int x1, int y1, int x2, int y2);

    public abstract void fillRect(int x, int y, int width, int height);

    public void drawRect(int x, int y, int width, int height) {
        // A negative width or height draws nothing at all.
        if (width < 0 || height < 0) {
            return;
        }
        if (height == 0 || width == 0) {
            // A zero side collapses the outline to a single line; when both sides are zero it is a
            // one-point line.
            drawLine(x, y, x + width, y + height);
        } else {
            // Each of the four lines stops one pixel short of the next corner, so no corner pixel
            // is drawn twice, which matters in XOR mode. For x 0, y 0, width 3, height 2 the lines
            // are (0,0)-(2,0), (3,0)-(3,1), (3,2)-(1,2) and (0,2)-(0,1), covering a 4 by 3
            // outline.
            drawLine(x, y, x + width - 1, y);
            drawLine(x + width, y, x + width, y + height - 1);
            drawLine(x + width, y + height, x + 1, y + height);
            drawLine(x, y + height, x, y + 1);
        }
    }

    public abstract void clearRect(int x, int y, int width, int height);

    public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    /** A raised or lowered rectangle outline: light top-left edges, dark bottom-right ones (or the reverse). */
    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        // The current colour is saved here and restored at the end, since the edges are drawn in
        // brighter and darker variants.
        Color c = getColor();
        Color brighter = c.brighter();
        Color darker = c.darker();
        setColor(raised ? brighter : darker);
        // The left edge spans the full height and the top edge starts at x+1, so the shared corner
        // is drawn only once.
        drawLine(x, y, x, y + height);
        drawLine(x + 1, y, x + width - 1, y);
        setColor(raised ? darker : brighter);
        drawLine(x + 1, y + height, x + width, y + height);
        drawLine(x + width, y, x + width, y + height - 1);
        setColor(c);
    }

    public abstract void drawOval(int x, int y, int width, int height);

    public abstract void fillOval(int x, int y, int width, int height);

    public abstract void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    public abstract void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    public abstract void drawPolyline(int[] xPoints, int[] yPoints, int nPoints);

    public abstract void drawPolygon(int[] xPoints, int[] yPoints, int nPoints);

    public void drawPolygon(Polygon p) {
        // Uses the polygon's public arrays directly, and npoints decides how many entries are
        // read.
        drawPolygon(p.xpoints, p.ypoints, p.npoints);
    }

    public abstract void fillPolygon(int[] xPoints, int[] yPoints, int nPoints);

    public void fillPolygon(Polygon p) {
        fillPolygon(p.xpoints, p.ypoints, p.npoints);
    }

    public abstract void drawString(String str, int x, int y);

    public abstract void drawString(AttributedCharacterIterator iterator, int x, int y);

    public void drawChars(char[] data, int offset, int length, int x, int y) {
        drawString(new String(data, offset, length), x, y);
    }

    public void drawBytes(byte[] data, int offset, int length, int x, int y) {
        // This String constructor builds each char with a high byte of zero, so byte values 0 to
        // 255 become the same code points without any charset decoding.
        drawString(new String(data, 0, offset, length), x, y);
    }

    public abstract boolean drawImage(Image img, int x, int y, ImageObserver observer);

    public abstract boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer);

    public abstract boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer);

    public abstract boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
                                      ImageObserver observer);

    public abstract boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
                                      int sy2, ImageObserver observer);

    public abstract boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
                                      int sy2, Color bgcolor, ImageObserver observer);

    public abstract void dispose();

    /** Copies the clip bounds into r, or returns r unchanged when there is no clip. */
    public Rectangle getClipBounds(Rectangle r) {
        // A null result means there is no clip.
        Rectangle clip = getClipBounds();
        if (clip != null) {
            // r is filled in place and returned, so a caller can reuse one Rectangle across calls.
            r.setBounds(clip);
        }
        return r;
    }

    public Rectangle getClipRect() {
        // Same as getClipBounds().
        return getClipBounds();
    }

    public boolean hitClip(int x, int y, int width, int height) {
        Rectangle clip = getClipBounds();
        // With no clip, every area counts as hit; otherwise only the clip's bounding box is
        // tested, so a non-rectangular clip can report a hit where nothing would be drawn.
        return clip == null || clip.intersects(x, y, width, height);
    }

    @Override
    public String toString() {
        return getClass().getName() + "[font=" + getFont() + ",color=" + getColor() + "]";
    }
}
