/*
 * Draws through Graphics2D into a TYPE_INT_ARGB BufferedImage that whiteImage prepares, then reads
 * single pixels back with getRGB. The reads check where fills, lines, text, clips, transforms,
 * alpha composites, gradients and Area shapes landed. Each test builds its own image, paints, and
 * compares exact ARGB values where an edge is crisp. Where antialiasing or blending makes the
 * exact value uncertain, it thresholds or counts one channel instead.
 */
package com.android.java.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.java.awt.geom.Area;
import com.android.java.awt.geom.Ellipse2D;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.BufferedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Shapes, text, clips, transforms and composites drawn into a bitmap-backed image and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsContextTest {
    /**
     * Opaque ARGB values as getRGB returns them: alpha 0xff in the top byte, then red, green and
     * blue.
     */
    private static final int WHITE = 0xffffffff;
    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;

    private static BufferedImage whiteImage(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.getGraphics();
        // The image is cleared through GraphicsUtil before any test drawing, so untouched pixels
        // read WHITE in the assertions. This first Graphics is disposed, and each test takes a
        // fresh one from createGraphics.
        GraphicsUtil.fillBackground(g, 0, 0, w, h);
        g.dispose();
        return img;
    }

    @Test
    public void shapesAndTextLandOnTheirPixels() {
        BufferedImage img = whiteImage(120, 80);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.red);
        g.fillRect(10, 10, 20, 20);
        g.setColor(Color.blue);
        g.drawLine(0, 50, 119, 50);
        g.fill(new Ellipse2D.Float(60, 10, 20, 20));
        g.setColor(Color.black);
        g.setFont(new Font("sans-serif", Font.BOLD, 24));
        g.drawString("WM", 40, 75);
        g.dispose();

        assertEquals(RED, img.getRGB(10, 10));
        // A fill of width 20 starting at 10 ends before 30, so (29,29) is the last red pixel and
        // (30,30) stays white.
        assertEquals(RED, img.getRGB(29, 29));
        assertEquals(WHITE, img.getRGB(30, 30));
        assertEquals(BLUE, img.getRGB(0, 50));
        assertEquals(BLUE, img.getRGB(119, 50));
        assertEquals(WHITE, img.getRGB(5, 49));
        assertEquals(BLUE, img.getRGB(70, 20));   // ellipse centre
        assertEquals(WHITE, img.getRGB(61, 11));  // outside the ellipse, inside its frame
        int dark = 0;
        for (int y = 55; y < 80; y++) {
            for (int x = 40; x < 90; x++) {
                // Only the blue channel is read: for black text over white, low blue means ink.
                // With the 0x80 midpoint, antialiased edge pixels count only when they are more
                // than half dark.
                if ((img.getRGB(x, y) & 0xff) < 0x80) {
                    dark++;
                }
            }
        }
        assertTrue("text leaves dark pixels, found " + dark, dark > 40);
        assertEquals(WHITE, img.getRGB(38, 70));  // left of the text
    }

    @Test
    public void transformsClipsAndTheirRestore() {
        BufferedImage img = whiteImage(100, 100);
        Graphics2D g = img.createGraphics();
        // Translate and then scale compose so that a user point (x, y) lands at device (50 + 2x,
        // 2y).
        g.translate(50, 0);
        g.scale(2, 2);
        g.setColor(Color.red);
        g.fillRect(0, 0, 5, 5);                   // device (50,0)-(60,10)
        assertEquals(RED, img.getRGB(59, 9));
        assertEquals(WHITE, img.getRGB(61, 11));

        g.clipRect(0, 10, 20, 30);                // device (50,20)-(90,80)
        // getClipBounds reports the clip in the current user space, so it returns the rectangle
        // exactly as passed, not its device position.
        assertEquals(new Rectangle(0, 10, 20, 30), g.getClipBounds());
        // The clip narrowed after save must be undone by restore. Otherwise the final black fill
        // would be limited to the small inner square.
        Object saved = GraphicsUtil.save(g);
        g.translate(5, 5);                        // the saved clip must not move with this
        // clipRect intersects with the earlier clip rather than replacing it. Because of the
        // translate(5,5) before it, the rectangle moves 10 device pixels per axis at scale 2.
        g.clipRect(0, 10, 5, 5);                  // device (60,30)-(70,40)
        g.setColor(Color.blue);
        // The fill is far larger than the image, so only the clip decides what turns blue.
        g.fillRect(-20, -20, 100, 100);
        assertEquals(BLUE, img.getRGB(65, 35));
        assertEquals(WHITE, img.getRGB(55, 35));
        assertEquals(RED, img.getRGB(55, 5));     // outside the clip, untouched

        GraphicsUtil.restore(g, saved);
        // With the identity transform, the 0..100 fill covers the whole image in device pixels, so
        // any limit on it comes from the clip.
        g.setTransform(new com.android.java.awt.geom.AffineTransform());
        g.setColor(Color.black);
        g.fillRect(0, 0, 100, 100);               // only the restored clip is painted
        // (55,25) and (89,79) lie inside the restored clip (50,20)-(90,80). (45,25) and (55,85)
        // lie outside it, and (55,5) keeps the first red fill.
        assertEquals(0xff000000, img.getRGB(55, 25));
        assertEquals(0xff000000, img.getRGB(89, 79));
        assertEquals(WHITE, img.getRGB(45, 25));
        assertEquals(WHITE, img.getRGB(55, 85));
        assertEquals(RED, img.getRGB(55, 5));
        g.dispose();
    }

    @Test
    public void compositesGradientsAndAreas() {
        BufferedImage img = whiteImage(100, 40);
        Graphics2D g = img.createGraphics();
        // SRC_OVER at alpha 0.5 blends half black with half white, giving about 0x7f or 0x80 per
        // channel. The window 0x70..0x90 allows for rounding.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g.setColor(Color.black);
        g.fillRect(0, 0, 10, 10);
        int grey = img.getRGB(5, 5) & 0xff;
        assertTrue("half black over white is grey, got " + grey, grey > 0x70 && grey < 0x90);

        // Back to full opacity, so the gradient and the later fills are not blended with what lies
        // beneath.
        g.setComposite(AlphaComposite.SrcOver);
        // The gradient runs from black at x 20 to white at x 80, so x 21 is nearly black and x 78
        // nearly white.
        g.setPaint(new GradientPaint(20, 0, Color.black, 80, 0, Color.white));
        g.fillRect(20, 0, 60, 10);
        assertTrue((img.getRGB(21, 5) & 0xff) < 0x20);
        assertTrue((img.getRGB(78, 5) & 0xff) > 0xe0);

        // a ring: a square with a hole cut out
        Area ring = new Area(new Rectangle2D.Float(20, 20, 20, 20));
        // Subtracting the circle centred at (30,30) with radius 5 leaves (21,21) in a corner of
        // the square and (30,30) in the hole.
        ring.subtract(new Area(new Ellipse2D.Float(25, 25, 10, 10)));
        assertTrue(ring.contains(21, 21));
        assertTrue(!ring.contains(30, 30));
        g.setColor(Color.red);
        g.fill(ring);
        assertEquals(RED, img.getRGB(21, 21));
        assertEquals(WHITE, img.getRGB(30, 30));

        // a stroked path covers its outline only
        GeneralPath p = new GeneralPath();
        p.moveTo(60, 20);
        p.lineTo(90, 20);
        p.lineTo(90, 38);
        // A 3-pixel stroke is centred on the path, so along the top edge it covers about y
        // 18.5..21.5. Thus (75,20) is blue, while (75,30), inside the open corner, stays white.
        g.setStroke(new BasicStroke(3));
        g.setColor(Color.blue);
        g.draw(p);
        assertEquals(BLUE, img.getRGB(75, 20));
        assertEquals(WHITE, img.getRGB(75, 30));
        // createStrokedShape returns the area the stroke paints; (90,30) lies on the vertical leg
        // from (90,20) to (90,38).
        assertTrue(new BasicStroke(3).createStrokedShape(p).contains(90, 30));
        g.dispose();
    }
}
