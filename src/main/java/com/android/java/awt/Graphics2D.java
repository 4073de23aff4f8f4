/*
 * Extends Graphics with Java2D-style operations: filling arbitrary shapes, full affine transforms,
 * composites, rendering hints, a background colour, and drawing images with transforms or filters.
 * Everything here is left abstract except the two 3D rectangle helpers. Those draw their edges
 * with fillRect instead of drawLine, and they save the current Paint rather than only the Color,
 * restoring it with setPaint at the end.
 */
package com.android.java.awt;

import com.android.java.awt.font.FontRenderContext;
import com.android.java.awt.font.GlyphVector;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.BufferedImageOp;
import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.image.RenderedImage;
import com.android.java.awt.image.renderable.RenderableImage;

import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Graphics with shapes, transforms, composites and rendering hints.
 */
public abstract class Graphics2D extends Graphics {

    protected Graphics2D() {
    }

    @Override
    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        // The Paint is saved and restored with setPaint, rather than the colour with setColor, so
        // whatever paint was set before the call is put back.
        Paint p = getPaint();
        Color c = getColor();
        Color brighter = c.brighter();
        Color darker = c.darker();
        setColor(raised ? brighter : darker);
        // Covers the same (width+1) by (height+1) outline as Graphics.draw3DRect. For x 0, y 0,
        // width 3, height 2: the left column is x 0 for y 0 to 2, the top row is y 0 for x 1 to 2,
        // the bottom row is y 2 for x 1 to 3, and the right column is x 3 for y 0 to 1.
        fillRect(x, y, 1, height + 1);
        fillRect(x + 1, y, width - 1, 1);
        setColor(raised ? darker : brighter);
        fillRect(x + 1, y + height, width, 1);
        fillRect(x + width, y, 1, height);
        setPaint(p);
    }

    /** A raised or lowered filled rectangle. */
    public void fill3DRect(int x, int y, int width, int height, boolean raised) {
        Paint p = getPaint();
        Color c = getColor();
        Color brighter = c.brighter();
        Color darker = c.darker();
        if (!raised) {
            setColor(darker);
        } else if (p != c) {
            setColor(c);
        }
        // The interior is inset one pixel on every side, and the edges fill the outer ring, so the
        // whole rectangle covers exactly width by height. For width 4 and height 3, the interior
        // is 2 by 1 at (1,1), with edges at x 0, y 0, y 2 and x 3.
        fillRect(x + 1, y + 1, width - 2, height - 2);
        setColor(raised ? brighter : darker);
        fillRect(x, y, 1, height);
        fillRect(x + 1, y, width - 2, 1);
        setColor(raised ? darker : brighter);
        fillRect(x + 1, y + height - 1, width - 1, 1);
        fillRect(x + width - 1, y, 1, height - 1);
        setPaint(p);
    }

    public abstract boolean drawImage(Image img, AffineTransform xform, ImageObserver obs);

    public abstract void drawImage(BufferedImage img, BufferedImageOp op, int x, int y);

    public abstract void drawRenderedImage(RenderedImage img, AffineTransform xform);

    public abstract void drawRenderableImage(RenderableImage img, AffineTransform xform);

    public abstract void drawString(String str, float x, float y);

    public abstract void drawString(AttributedCharacterIterator iterator, float x, float y);

    public abstract void drawGlyphVector(GlyphVector g, float x, float y);

    public abstract void fill(Shape s);

    /** Whether s (its outline when onStroke) touches the device rectangle rect. */
    public abstract boolean hit(Rectangle rect, Shape s, boolean onStroke);

    public abstract GraphicsConfiguration getDeviceConfiguration();

    public abstract void setComposite(Composite comp);

    public abstract Composite getComposite();

    public abstract Object getRenderingHint(RenderingHints.Key hintKey);

    public abstract void addRenderingHints(Map<?, ?> hints);

    public abstract void rotate(double theta);

    public abstract void shear(double shx, double shy);

    public abstract void transform(AffineTransform tx);

    public abstract void setTransform(AffineTransform tx);

    public abstract AffineTransform getTransform();

    public abstract void setBackground(Color color);

    public abstract Color getBackground();

    public abstract void clip(Shape s);

    public abstract FontRenderContext getFontRenderContext();
}
