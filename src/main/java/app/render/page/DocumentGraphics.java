/*
 * Implements Graphics2D for page rendering: it keeps its own drawing state (transform,
 * device-space clip, paint, alpha, font and stroke) and hands the actual painting to a
 * RenderContext. Shape outlines and fills all funnel into draw and fill, which call paintShape,
 * and non-empty strings go to paintText. Image draws work out placement transforms and start a run
 * through startRun. The clip is stored already mapped by the transform, so getClip maps it back
 * through the inverse, and alpha is recomputed whenever the composite or paint changes.
 */
package app.render.page;

import layout.view.LayoutView;
import emo.interfaces.ss.RenderContext;
import emo.simpletext.view.ObjectWriter;
import app.render.canvas.PaintRun;
import app.render.canvas.GlyphRun;

import com.android.java.awt.AlphaComposite;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Composite;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.GraphicsConfiguration;
import com.android.java.awt.Image;
import com.android.java.awt.Paint;
import com.android.java.awt.Polygon;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.font.FontRenderContext;
import com.android.java.awt.font.GlyphVector;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Arc2D;
import com.android.java.awt.geom.Area;
import com.android.java.awt.geom.Ellipse2D;
import com.android.java.awt.geom.Line2D;
import com.android.java.awt.geom.NoninvertibleTransformException;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RoundRectangle2D;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.BufferedImageOp;
import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.image.RenderedImage;
import com.android.java.awt.image.renderable.RenderableImage;
import emo.dialog.texture.NormalizedGradientPaint;

import java.text.AttributedCharacterIterator;
import java.util.Map;

public class DocumentGraphics extends Graphics2D {

	private Composite composite;
	
	/**
	 * Opacity from 0 to 255, taken from an SRC_OVER AlphaComposite's alpha or from a translucent
	 * Color paint.
	 */
	private int alpha = 255;
	private Paint paint;
	private PaintRun paintSource;
	private Font font;
	private Stroke stroke;
	/**
	 * The current stroke with its width and dashes rescaled by the transform's scale, updated when
	 * the transform changes through scale, setTransform or transform.
	 */
	private Stroke transformedStroke;
	/**
	 * Kept in device space, after the transform was applied; null means no clip is set.
	 */
	private Area clipArea;
	
	/**
	 * Pen position recorded by drawString when it is handed a null or empty string.
	 */
	private float textX, textY;
	
	private float fontSize;
	private float width;
	private float height;
	
	private AffineTransform transform;
	private RenderContext context;
	
	private ObjectWriter textRun;
	private LayoutView imageSource;
	private char[] chars;
	private int charIndex;

    /**
     * Starts with an identity transform, black paint, a 12-point plain font and a clip covering
     * the whole width by height page, then prepares the context before any drawing happens.
     */
    public DocumentGraphics(RenderContext context, float width, float height) {
            this.context = context;
            this.width = width;
            this.height = height;
            this.transform = new AffineTransform();
            this.paint = Color.black;
            this.setFont(new Font("sanserif", Font.PLAIN, 12));
            this.clipArea = new Area(new Rectangle2D.Float(0, 0, width, height));
            context.init();
    }
	
	private GlyphRun createRun(Image image, AffineTransform at){
		return context.startRun();
	}

	private GlyphRun createRunAt(Image image, AffineTransform at, float x, float y){
		return context.startRun();
	}
	
    // Scales the dash pattern and line width of a basic stroke by the current transform's scale
    private Stroke scaleStroke(Stroke s) {
            if (!(s instanceof BasicStroke)) {
                    return s;
            }
            BasicStroke ds = (BasicStroke) s;
            // Square root of the absolute determinant, the geometric mean of the two axis scales:
            // after scale(2, 8) the determinant is 16, so the factor is 4 and a line width of 1
            // becomes 4.
            float scale = (float) Math.sqrt(Math.abs(transform.getDeterminant()));

            float[] dash = ds.getDashArray();

            if (dash != null) {
                    for (int i = 0; i < dash.length; i++) {
                            dash[i]*= scale;
                    }
            }

            return new BasicStroke(ds.getLineWidth() * scale, ds.getEndCap(), ds.getLineJoin(), ds.getMiterLimit(), dash, ds.getDashPhase() * scale);
    }
	
	@Override
	public void addRenderingHints(Map<?, ?> hints) {

	}
	/**
	 * Attaches a new text source and buffer, rewinds the read position to 0 and drops any current
	 * text run so following text starts a fresh one.
	 */
	public void setText(LayoutView v, char[] buf){
		this.imageSource = v;
		this.chars = buf;
		this.charIndex = 0;
		textRun = null;
	}
	@Override
	public void clearRect(int x, int y, int width, int height) {

	}

	@Override
	public void clip(Shape s) {
            // A null shape removes the clip entirely rather than intersecting with nothing.
            if (s == null) {
                    setClip(null);
                    return;
            }
            // Mapped to device space first so it can be intersected with the stored device-space
            // clip.
            s = transform.createTransformedShape(s);
            if (clipArea == null) {
                    clipArea = new Area(s);
            } else {
                    try {
                            clipArea.intersect(new Area(s));
                    } catch (InternalError e) {
                            clipArea = new Area(s);
                    }
            }
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		clip(new Rectangle2D.Double(x, y, width, height));
		
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {

	}

	@Override
	public Graphics create() {
		// The new instance shares the context and page size but starts from default state
		// (identity transform, black paint, full-page clip), not from this one's transform or
		// clip.
		DocumentGraphics g = new DocumentGraphics(context, width, height);
		return g;
	}

	@Override
	public void dispose() {
            if(transform != null){
                    transform = null;
            }
            if(paint != null){
                    paint = null;
            }
            if(paintSource != null){
                    paintSource = null;
            }
            if(font != null){
                    font = null;
            }
            if(clipArea != null){
                    clipArea = null;
            }
            chars = null;
            textRun = null;
	}

	@Override
	public void draw(Shape s) {
		// Every draw* outline method builds a shape and ends up here.
		context.paintShape();
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		draw(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, 0));
	}

	@Override
	public void drawGlyphVector(GlyphVector gv, float x, float y) {

	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {

	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
			int sx2, int sy2, Color bgcolor, ImageObserver observer) {
		// Destination and source extents; if any of them is zero, nothing is drawn and the call
		// still reports success.
		double w2 = dx2 - dx1;
		double h2 = dy2 - dy1;
		double w1 = sx2 - sx1;
		double h1 = sy2 - sy1;
        if(w2 == 0 || h2 == 0 || w1 == 0 || h1 == 0){
                return true;
        }
		// Per-axis scale from source to destination, and a translation chosen so source point sx1
		// lands on dx1: mapping source 20..120 onto destination 10..60 gives sx 0.5 and tx 10 - 20
		// * 0.5 = 0, so x = 20 maps to 10.
		double sx = w2/w1;
		double sy = h2/h1;
		AffineTransform at = AffineTransform.getTranslateInstance(dx1 - sx1 * sx, dy1 - sy1 * sy);
		at.scale(sx, sy);
		createRun(img, at);
		return true;
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
			int sx2, int sy2, ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
			ImageObserver ob) {
		double sx = transform.getScaleX();
		double sy = transform.getScaleY();
		double shearX = transform.getShearX();
		double shearY = transform.getShearY();
		double tx = transform.getTranslateX();
		double ty = transform.getTranslateY();
		// Maps the four corners of the target rectangle through the current transform, including
		// shear, to find where the image lands.
		float p0x = (float) (x * sx + y * shearX + tx);
		float p0y = (float) (x * shearY + y * sy + ty);
		float p1x = (float) (x * sx + (y + height) * shearX + tx);
		float p1y = (float) (x * shearY + (y + height) * sy + ty);
		float p2x = (float) ((x + width) * sx + y * shearX + tx);
		float p2y = (float) ((x + width) * shearY + y * sy + ty);
		float p3x = (float) ((x + width) * sx + (y + height) * shearX + tx);
		float p3y = (float) ((x + width) * shearY + (y + height)* sy + ty);
		float minx = Math.min(Math.min(Math.min(p0x, p1x), p2x), p3x);
		float miny = Math.min(Math.min(Math.min(p0y, p1y), p2y), p3y);
		float maxx = Math.max(Math.max(Math.max(p0x, p1x), p2x), p3x);
		float maxy = Math.max(Math.max(Math.max(p0y, p1y), p2y), p3y);
		// Turns the minimums into the distance of corner p0 from the top-left of the transformed
		// box: with a scale of -1 on x and width 10, p0x is 0 and the minimum is -10, giving an
		// offset of 10.
		minx = Math.abs(p0x - minx);
		miny = Math.abs(p0y - miny);

		AffineTransform ta = AffineTransform.getTranslateInstance(0, 0);
		ta.scale(width, height);
		Paint ps = paint;
		// A normalized gradient paint is filled over a region mapped back through the inverse
		// transform. Its bounds are reset to that region so the gradient spans the image area in
		// user space.
		if(ps instanceof NormalizedGradientPaint){
			NormalizedGradientPaint np = (NormalizedGradientPaint) ps;
			int imgWidth = 0;
			int imgHeight = 0;
			Rectangle rect = np.getBounds();
			imgWidth = (int) rect.getWidth();
			imgHeight = (int) rect.getHeight();
			BufferedImage im = new BufferedImage(imgWidth, imgHeight, 5);
			Graphics2D gm = (Graphics2D) img.getGraphics();
			gm.transform(transform);
			try {
				ta = transform.createInverse();
				double w = im.getWidth();
				double h = im.getHeight();
				Rectangle2D.Double region = new Rectangle2D.Double(0,0,w,h);
				Shape s = ta.createTransformedShape(region);
				np.setBounds(s.getBounds());
				gm.setPaint(np);
				gm.fill(s);
			} catch (NoninvertibleTransformException e) {
				e.printStackTrace();
			} finally {
				gm.dispose();
			}
		}
		// Only the linear part (scale and shear) is kept and stretched by width and height, so it
		// maps the unit square to the image's final shape; the position travels separately as minx
		// and miny.
		ta = new AffineTransform(sx,shearY,shearX, sy, 0, 0);
		ta.scale(width, height);
		createRunAt(img,ta,minx, miny);

		return true;
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver ob) {
		drawImage(img, x, y, width, height, null, ob);
		return true;
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver ob) {
		// Uses the image's own size as reported through the observer, drawn at that size at x, y.
		return drawImage(img, x, y, img.getWidth(ob), img.getHeight(ob), bgcolor, ob);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver ob) {
		return drawImage(img, x, y, null, ob);
	}

	@Override
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver ob) {
		return false;
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		// A line whose two end points coincide paints nothing.
		if(x1 == x2 && y1 == y2){
			return;
		}
		draw(new Line2D.Float(x1,y1,x2,y2));
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		draw(new Ellipse2D.Float(x, y, width, height));
	}

	@Override
	public void drawPolygon(int[] x, int[] y, int nPoints) {
		// Reads the first nPoints entries, so both arrays must hold at least that many.
		Polygon p = new Polygon();
		for(int i= 0;i < nPoints;i++){
			p.addPoint(x[i], y[i]);
		}
		draw(p);
	}

	@Override
	public void drawPolyline(int[] x, int[] y, int nPoints) {
		// One Line2D is reused: each step moves its start to the previous end, so n points draw n
		// - 1 segments, a single point draws nothing, and x[0] is read even when nPoints is 0.
		Line2D shape = new Line2D.Float(x[0], y[0], x[0], y[0]);
		for(int i = 1;i < nPoints;i++){
			shape.setLine(shape.getX2(), shape.getY2(), x[i], y[i]);
			draw(shape);
		}
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {

	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {

	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	@Override
	public void drawString(String str, float x, float y) {
		// A null or empty string paints nothing and only moves the recorded pen position.
		if(str == null || str.length() == 0){
			textX = x;
			textY = y;
			return;
		}
		context.paintText();
		
	}

	@Override
	public void drawString(String s, int x, int y) {
		drawString(s, (float) x, (float) y);

	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {

	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {

	}

	@Override
	public void fill(Shape s) {
		context.paintShape();
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// Same arc geometry as drawArc but with a different closure type, since a fill needs a
		// closed region.
		fill(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, 2));
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		fill(new Ellipse2D.Float(x, y, width, height));
	}

	@Override
	public void fillPolygon(int[] x, int[] y, int n) {
		Polygon p = new Polygon();
		for(int i = 0;i < n;i++){
			p.addPoint(x[i], y[i]);
		}
		fill(p);
	}


	@Override
	public void fillRect(int x, int y, int width, int height) {
		fill(new Rectangle(x, y, width, height));
		
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	@Override
	public Color getBackground() {
		return null;
	}

	@Override
	public Shape getClip() {
            try {
                    // The clip is stored in device space, so it is mapped back into the current
                    // user space; a transform that cannot be inverted, such as a zero scale, gives
                    // null.
                    return transform.createInverse().createTransformedShape(clipArea);
            } catch (NoninvertibleTransformException e) {
                    return null;
            }
	}

	@Override
	public Rectangle getClipBounds() {
            // Null both when no clip is set and when the clip cannot be mapped back.
            if (clipArea == null) {
                    return null;
            }
            Shape clip = getClip();
            return clip == null ? null : clip.getBounds();
	}

	@Override
	public Color getColor() {
		// Non-Color paints such as gradients are reported as black.
		Paint np = paint;
		if(np instanceof Color){
			return (Color) np;
		}
		return Color.black;
	}

	@Override
	public Composite getComposite() {
		return composite;
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		return null;
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		return null;
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		// getRenderingHint returns null here, so both flags come out false, and the render context
		// always uses an identity transform.
		boolean antiAliased = RenderingHints.n.equals(getRenderingHint(RenderingHints.m));
		boolean fractionalMetrics = RenderingHints.u.equals(getRenderingHint(RenderingHints.s));
		return new FontRenderContext(new AffineTransform(), antiAliased, fractionalMetrics);
	}

	@Override
	public Paint getPaint() {
		return paint;
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return null;
	}

	@Override
	public RenderingHints getRenderingHints() {
		return null;
	}

	@Override
	public Stroke getStroke() {
		return null;
	}

	@Override
	public AffineTransform getTransform() {
		// A copy, so changes made by the caller do not alter this object's transform.
		return new AffineTransform(transform);
	}

	@Override
	public boolean hit(Rectangle s, Shape r, boolean onStroke) {
		return false;
	}

	@Override
	public void rotate(double theta) {
		transform.rotate(theta);
	}

	@Override
	public void rotate(double theta, double x, double y) {
		transform.rotate(theta, x, y);
	}

	@Override
	public void scale(double sx, double sy) {
		transform.scale(sx, sy);
		// Scaling changes the determinant, so the stroke is rescaled to keep line widths and
		// dashes in step.
		transformedStroke = scaleStroke(stroke);
	}

	@Override
	public void setBackground(Color color) {

	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		setClip(new Rectangle2D.Double(x, y, width, height));

	}

	@Override
	public void setClip(Shape clip) {
		if(clip != null){
			clip = transform.createTransformedShape(clip);
		}
		clipArea = clip == null? null : new Area(clip);
	}

	@Override
	public void setColor(Color c) {
		setPaint(c);
	}

	@Override
	public void setComposite(Composite comp) {
		composite = comp;
		// Alpha resets to opaque first, so a composite of any other kind, or none, leaves the
		// paint fully opaque.
		alpha = 255;
		if(composite instanceof AlphaComposite){
			AlphaComposite temp = (AlphaComposite) composite;
			// rule 3 is SRC_OVER
			if(temp.getRule() == 3){
				// An alpha of 0.5 gives (int) 127.5, which is 127.
				alpha = (int) (255 * ((AlphaComposite)composite).getAlpha());
			}
		}
	}

	@Override
	public void setFont(Font font) {
		// A null font is ignored and the previous font stays in effect; the size is cached as a
		// float.
		if(font == null) return;
		fontSize = font.getSize();
		this.font = font;
	}

	@Override
	public void setPaint(Paint paint) {
		// A null paint is ignored and leaves both the paint and alpha unchanged.
		if(paint != null){
			this.paint = paint;
			alpha = 255;
			if (composite != null && composite instanceof AlphaComposite && ((AlphaComposite) composite).getRule() == 3) {
				alpha = (int) (255 * ((AlphaComposite) composite).getAlpha());
			}
			if (paint instanceof Color) {
				Color c = (Color) paint;
				// A translucent Color replaces the composite's alpha rather than being combined
				// with it: composite alpha 0.5 with a color alpha of 64 gives 64, not 32.
				if (c.getAlpha() >= 0 && c.getAlpha() < 255) {
					alpha = c.getAlpha();
				}
			}
		}
	}

	@Override
	public void setPaintMode() {

	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {

	}

	@Override
	public void setRenderingHints(Map<?, ?> hints) {

	}

	@Override
	public void setStroke(Stroke s) {
		stroke = s;
		// Stored unscaled until the next scale, setTransform or transform call rescales it.
		this.transformedStroke = s;
	}

	@Override
	public void setTransform(AffineTransform transform) {
		// Copies the argument so later changes to the caller's object have no effect here, then
		// rescales the stroke against the new transform.
		this.transform = new AffineTransform(transform);
		this.transformedStroke = this.scaleStroke(stroke);
	}

	@Override
	public void setXORMode(Color c1) {

	}

	@Override
	public void shear(double shx, double shy) {
		transform.shear(shx, shy);

	}

	@Override
	public void transform(AffineTransform Tx) {
		// Concatenation applies Tx before the existing transform, so coordinates passed in later
		// are mapped by Tx first.
		transform.concatenate(Tx);
		this.transformedStroke = this.scaleStroke(stroke);

	}

	@Override
	public void translate(double dx, double dy) {
		transform.translate(dx, dy);

	}

	@Override
	public void translate(int x, int y) {
		translate((double)x, (double)y);

	}

}
