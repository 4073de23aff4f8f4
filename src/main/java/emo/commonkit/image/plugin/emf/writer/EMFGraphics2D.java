/*
 * Records Graphics2D drawing calls as EMF records on a MetaFileStream instead of painting pixels.
 * Each call keeps the Java-side state (transform, clip, colour, paint, font) in fields. Where that
 * state affects output, the call puts parameters into the shared EMFTagInfo and asks EMFTag to
 * write a record by its numeric type. Shapes go out as a BEGINPATH/ENDPATH pair filled by
 * EMFPathConstructor, followed by a stroke, fill or clip record. Coordinates are written at twice
 * their size and a base world transform of one half scales them back, so every transform record
 * doubles its translation. A writer calls initEnverioment before beginWriter and any drawing, and
 * endFile last; create and dispose pair SAVEDC and RESTOREDC records around a copied state.
 */
package emo.commonkit.image.plugin.emf.writer;

import com.android.java.awt.AlphaComposite;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Composite;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.GraphicsConfiguration;
import com.android.java.awt.GraphicsDevice;
import com.android.java.awt.GraphicsEnvironment;
import com.android.java.awt.Image;
import com.android.java.awt.Paint;
import com.android.java.awt.Polygon;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.Toolkit;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.BufferedImageOp;
import com.android.java.awt.image.CropImageFilter;
import com.android.java.awt.image.FilteredImageSource;
import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.image.RenderedImage;
import com.android.java.awt.MediaTracker;
import com.android.java.awt.TexturePaint;

import emo.commonkit.image.plugin.common.MetaFileStream;

import com.android.java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.PrintStream;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import com.android.java.awt.font.FontRenderContext;
import com.android.java.awt.font.GlyphVector;
import com.android.java.awt.font.TransformAttribute;

import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Area;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RoundRectangle2D;

import com.android.java.awt.image.renderable.RenderableImage;

public class EMFGraphics2D extends Graphics2D {

	/**
	 * The output shared by this object and every copy made by create.
	 */
	private MetaFileStream stream;
	/**
	 * Canvas size in device units; beginWriter writes it as viewport and window extent, and the
	 * default clip covers it.
	 */
	private int width, height;
	private Stroke currentStroke;
	private Color currentColor;
	/**
	 * Last colour written as the text colour record; it is null until the first drawString, so the
	 * first string always writes one.
	 */
	private Color textColor;
	private Color backColor;
	/**
	 * Differs from currentColor after setPaint with a gradient or texture, which leaves
	 * currentColor as it was.
	 */
	private Paint currentPaint;
	/**
	 * Java-side copy of the transform, kept in step with the world transform records written by
	 * the transform methods.
	 */
	private AffineTransform currentTransform;
	private RenderingHints currentHints;
	private Font currentFont;
	private Composite currentComposite;
	/**
	 * Copied by the copy constructor and exposed by getGdiObjNum; nothing in this class changes
	 * it.
	 */
	private int gdiObjNum;
	/**
	 * Poly fill mode last written, true for even-odd; writePath writes a new fill mode record only
	 * when a shape's winding rule differs from it.
	 */
	private boolean evenOdd;
	/**
	 * Clip in device space, that is, after the current transform; getClip maps it back to user
	 * space, and null means no clip.
	 */
	private Area userClip;
	/**
	 * Set only for objects made by create, so dispose writes one RESTOREDC to match the SAVEDC
	 * written there.
	 */
	private boolean doRestoreOnDispose;

	/**
	 * Holds the parameters for the next tag.write; each method sets them just before the write
	 * that reads them.
	 */
	private EMFTagInfo tagInfo;
	private EMFTag tag;
	private EMFPathConstructor pathWriter;

	/**
	 * Uses a 1024 by 768 canvas. Neither public constructor builds tag, tagInfo or pathWriter, so
	 * initEnverioment must run before any drawing.
	 */
	protected EMFGraphics2D(MetaFileStream stream) throws IOException {
		this(stream, 1024, 768);
	}

	protected EMFGraphics2D(MetaFileStream stream, int width, int height)
			throws IOException {
		this.stream = stream;
		this.width = width;
		this.height = height;
	}

	private static final int zoomIn = 2;
	private static final float zoomOut = .5F;

	/**
	 * Create a new <code>EMFGraphics2D</code> object that copies the state of a given <code>EMFGraphics2D</code>
	 * object. This is used to implement create().
	 */
	private EMFGraphics2D(EMFGraphics2D copy, boolean doRestoreOnDispose)
			throws IOException {
		currentStroke = copy.currentStroke;
		currentColor = copy.currentColor;
		textColor = copy.textColor;
		backColor = copy.backColor;
		currentPaint = copy.currentPaint;
		// The transform is copied so changes in the copy don't reach the parent, while the paint,
		// font, stroke and hints objects are shared with it.
		currentTransform = new AffineTransform(copy.currentTransform);
		currentHints = copy.currentHints;
		currentFont = copy.currentFont;
		currentComposite = copy.currentComposite;

		stream = copy.stream;
		width = copy.width;
		height = copy.height;
		gdiObjNum = copy.gdiObjNum;
		evenOdd = copy.evenOdd;
		// When the source has no clip, the copy gets the whole canvas as its clip rather than
		// null.
		userClip = copy.userClip != null ? new Area(copy.userClip)
				: new Area(new Rectangle(0, 0, width, height));

		this.doRestoreOnDispose = doRestoreOnDispose;
		// Each copy gets its own EMFTag, EMFTagInfo and path writer, all writing to the same
		// stream.
		tagInfo = new EMFTagInfo();
		tag = new EMFTag(tagInfo, stream, this);
		pathWriter = new EMFPathConstructor(this);
	}

	/**
	 * Logs a warning under the tag EMFGraphics2D with the method, the optional detail and the
	 * exception.
	 */
	private void printException(String method, String detal, Exception e) {
		String infor = "write emf file exception : " + method;
		if (detal != null) {
			infor += " : " + detal;
		}

		android.util.Log.w("EMFGraphics2D", infor, e);

	}

	/**
	 * Prints the method name and detail to standard output, or a fixed note when the detail is
	 * null.
	 */
	private void printInfo(String method, String detal) {
		PrintStream out = System.out;
		out.print(method);
		if (detal != null) {
			out.println(" : " + detal);
		} else {
			out.println(" : The method has not content.");
		}
	}

	private void drawLine(double x1, double y1, double x2, double y2) {
		draw(new com.android.java.awt.geom.Line2D.Double(x1, y1, x2, y2));
	}

	/**
	 * Writes img as an alpha-blend record under a temporary world transform built from xform. It
	 * returns false for a null image, or for a non-buffered image whose width or height is zero or
	 * less.
	 */
	private boolean writeImage(Image img, AffineTransform xform, Color bgColor) {

		if (img == null) {
			return false;
		}

		BufferedImage image = null;
		if (img instanceof BufferedImage) {
			image = (BufferedImage) img;
		} else {
			int w = img.getWidth(null);
			int h = img.getHeight(null);
			if (w <= 0 || h <= 0) {
				return false;
			}
			// A non-buffered image is drawn into a new BufferedImage of the same size so the
			// record writer gets its pixels.
			image = new BufferedImage(w, h, 6);
			image.getGraphics().drawImage(img, 0, 0, null);
		}

		// Saves the device context so the image's world transform is dropped by the RESTOREDC at
		// the end.
		tag.write(33); // EMR_SAVEDC

		// flip vertically, the bitmap rows are stored bottom-up
		AffineTransform matrix = new AffineTransform(1.0D, 0D, 0D, -1D,
				0D, image.getHeight());
		// preConcatenate makes the flip act before xform, so bitmap points are flipped first and
		// then placed; for a 40-row image, row 0 moves to y 40 before xform applies.
		matrix.preConcatenate(xform);

		// The translation is doubled because record coordinates are twice user units; scale and
		// shear have no units and stay as they are.
		matrix = new AffineTransform(matrix.getScaleX(), matrix.getShearY(), matrix.getShearX(),
				matrix.getScaleY(), matrix.getTranslateX() * 2.0, 2.0 * matrix.getTranslateY());
		tagInfo.setObject(matrix);

		tagInfo.setIntValue(2);
		tag.write(36); // EMR_MODIFYWORLDTRANSFORM

		// A null bgColor falls back to a fixed default colour written with the image.
		int color = bgColor == null ? Color.g.getRGB()
				: bgColor.getRGB();
		tagInfo.setIntValue(color);
		tagInfo.setObject(image);
		tag.write(114); // EMR_ALPHABLEND

		tagInfo.setIntValue(-1);
		tag.write(34); // EMR_RESTOREDC

		return true;

	}

	/**
	 * The shape is written in user space, because the file's world transform applies to it at
	 * playback. A null shape writes nothing at all.
	 */
	private void writeClip(Shape s, int mode) {
		if (s == null) {
			return;
		}
		writePath(s);
		tagInfo.setIntValue(mode);
		tag.write(67); // EMR_SELECTCLIPPATH
	}

	private void writePath(Shape s) {
		// Only the winding rule is read here; the path itself is written by pathWriter between the
		// begin and end records.
		int windingRule = s.getPathIterator(null).getWindingRule();
		// winding rule 0 is even-odd
		boolean match = windingRule == 0;

		if (match != evenOdd) {
			evenOdd = match;
			tagInfo.setIntValue(evenOdd ? 1 : 2);
			tag.write(19); // EMR_SETPOLYFILLMODE
		}
		tag.write(59); // EMR_BEGINPATH
		pathWriter.writePath(s);
		tag.write(60); // EMR_ENDPATH
	}

	/**
	 * Doubles and truncates toward zero, matching the half-scale base transform set in
	 * setTransform; 3.7 gives 7 and -1.3 gives -2.
	 */
	protected int toUnit(double value) {
		return (int) (2 * value);
	}

	@Override
	public void addRenderingHints(Map<?, ?> hints) {
		// Adds into the hints object, which copies made by create share with their parent.
		currentHints.putAll(hints);
	}

	/**
	 * Writes the header state in a fixed order: mapping mode, viewport and window origin and
	 * extent from width and height, text alignment and colour, and fill mode. Then come the
	 * transform and clip from the current state, and the background mode. initEnverioment must run
	 * first because this reads tag, currentTransform and userClip.
	 */
	protected void beginWriter() throws IOException {
		tagInfo.setIntValue(8);
		tag.write(17); // EMR_SETMAPMODE
		tagInfo.setIntValues(new int[]{0, 0});
		tag.write(12); // EMR_SETVIEWPORTORGEX
		tagInfo.setIntValues(new int[]{width, height});
		tag.write(11); // EMR_SETVIEWPORTEXTEX
		tagInfo.setIntValues(new int[]{0, 0});
		tag.write(10); // EMR_SETWINDOWORGEX
		tagInfo.setIntValues(new int[]{width, height});
		tag.write(9); // EMR_SETWINDOWEXTEX
		tagInfo.setIntValue(24);
		tag.write(22); // EMR_SETTEXTALIGN
		tagInfo.setIntValue(0);
		tag.write(24); // EMR_SETTEXTCOLOR
		tagInfo.setIntValue(2);
		// Fill mode 2 matches evenOdd false, the value initEnverioment sets, so writePath's cache
		// starts in step with the file.
		tag.write(19); // EMR_SETPOLYFILLMODE
		// Writes the half-scale base world transform; without it, the doubled record coordinates
		// would play back at twice their size.
		setTransform(currentTransform);
		setClip(userClip);
		tagInfo.setIntValue(1);
		tag.write(18); // EMR_SETBKMODE
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		// Fills with the background, then puts the colour and paint fields back directly, since no
		// record holds them. If the background is null, setPaint ignores it and the rectangle is
		// filled with the current paint.
		Paint oldPaint = getPaint();
		Color oldColor = getColor();
		Color bg = getBackground();
		setPaint(bg);
		fillRect(x, y, width, height);
		currentColor = oldColor;
		currentPaint = oldPaint;
	}

	@Override
	public void clip(Shape s) {
		// userClip stays in device space, so the shape is transformed before intersecting; the
		// record gets s untransformed because the file's world transform already maps it.
		Shape transformed = getTransform().createTransformedShape(s);
		if (userClip != null) {
			if (transformed != null) {
				userClip.intersect(new Area(transformed));
			} else {
				userClip = null;
			}
		} else {
			if (transformed != null) {
				userClip = new Area(transformed);
			} else {
				userClip = null;
			}
		}
		writeClip(s, 1);
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		clip(new Rectangle(x, y, width, height));
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		printInfo("copyArea(int x, int y, int width, int height, int dx, int dy)", null);
	}

	@Override
	public Graphics create() {
		try {
			// SAVEDC is written before the copy so the copy's dispose can bring the file's state,
			// including world transform and clip, back to the parent's. Returns null if the copy
			// fails.
			tag.write(33); // EMR_SAVEDC
			return new EMFGraphics2D(this, true);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void dispose() {
		// The flag is cleared after the first restore, so disposing again writes nothing and never
		// pops a state saved by another object.
		if (doRestoreOnDispose) {
			tagInfo.setIntValue(-1);
			tag.write(34); // EMR_RESTOREDC
			doRestoreOnDispose = false;
		}
	}

	@Override
	public void draw(Shape s) {
		if (s == null)
			return;
		// Each draw creates a pen record, selects it by the index the tag reports, then writes the
		// path and strokes it; a null shape writes nothing.
		tag.write(95); // EMR_EXTCREATEPEN
		tagInfo.setIntValue(tag.getPenIndex());
		tag.write(37); // EMR_SELECTOBJECT
		writePath(s);
		tag.write(64); // EMR_STROKEPATH
	}

	@Override
	public void draw3DRect(int x, int y, int width, int height, boolean raised) {
		printInfo("draw3DRect(int x, int y, int width, int height, boolean raised)", null);
	}

	@Override
	public void drawArc(int x, int y, int width, int height,
			int startAngle, int arcAngle) {
		draw(new com.android.java.awt.geom.Arc2D.Double(x, y, width, height,
				startAngle, arcAngle, 0));
	}

	@Override
	public void drawBytes(byte[] data, int offset, int length, int x, int y) {
		// The String constructor decodes the bytes with the platform default charset.
		drawString(new String(data, offset, length), x, y);
	}

	@Override
	public void drawChars(char[] data, int offset, int length, int x, int y) {
		drawString(new String(data, offset, length), x, y);
	}

	@Override
	public void drawGlyphVector(GlyphVector g, float x, float y) {
		// Text from a glyph vector goes out as filled outline paths at x, y, not as a text record.
		Shape s = g.getOutline(x, y);
		fill(s);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
			int sx1, int sy1, int sx2, int sy2, Color bgcolor,
			ImageObserver observer) {
		try {
			// Works on the normalised source rectangle; a backwards range is handled by the mirror
			// flags below.
			int x = Math.min(sx1, sx2);
			int y = Math.min(sy1, sy2);
			int w = Math.abs(sx2 - sx1);
			int h = Math.abs(sy2 - sy1);
			int dw = Math.abs(dx2 - dx1);
			int dh = Math.abs(dy2 - dy1);
			// The whole image is passed on unchanged; otherwise a cropped image is made, and the
			// tracker waits for it because it is produced asynchronously from the image source.
			boolean entireImage = (x == 0 && y == 0
					&& w == img.getWidth(observer) && h == img
					.getHeight(observer));
			Image subimage;
			if (entireImage) {
				subimage = img;
			} else {
				CropImageFilter r = new CropImageFilter(x, y, w, h);
				subimage = Toolkit.getDefaultToolkit().createImage(
						new FilteredImageSource(img.getSource(), r));
				MediaTracker m = new MediaTracker();
				m.addImage(subimage, 0);
				try {
					m.waitForAll();
				} catch (java.lang.InterruptedException e) {
				}
			}

			// a source or destination range given backwards mirrors the image on that axis
			int sx = (sx2 < sx1 ? 1 : 0) ^ (dx2 < dx1 ? 1 : 0);
			int sy = (sy2 < sy1 ? 1 : 0) ^ (dy2 < dy1 ? 1 : 0);
			double dx = sx != 0 ? dx2 : dx1;
			double dy = sy != 0 ? dy2 : dy1;
			// Each scale factor maps source size to destination size. With source 0..50 and
			// destination 10..110, w is 50, dw is 100, mx is 2 and dx is 10, so source column 25
			// lands at 10 + 25 × 2 = 60.
			double mx = (double) dw / (double) w;
			if (sx != 0) {
				mx *= -1;
			}
			double my = (double) dh / (double) h;
			if (sy != 0) {
				my *= -1;
			}
			AffineTransform scale = new AffineTransform(mx, 0D, 0D, my,
					dx, dy);

			writeImage(subimage, scale, bgcolor);
		} catch (Exception e) {
			printException("drawImage", "write image fail", e);
			return false;
		}
		return true;
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
			int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null,
				observer);
	}

	@Override
	public boolean drawImage(Image img, AffineTransform xform,
			ImageObserver obs) {
		// Unlike the rectangle forms, this returns writeImage's result directly, and its
		// exceptions are not caught here.
		return writeImage(img, xform, null);

	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		// With a null destination, op.filter returns a new filtered image, which is then drawn at
		// x, y at its own size.
		img = op.filter(img, null);

		drawImage(img, x, y, null);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height,
			Color bgcolor, ImageObserver observer) {
		// Maps the whole source image onto the width by height rectangle at x, y.
		return drawImage(img, x, y, x + width, y + height, 0, 0,
				img.getWidth(observer), img.getHeight(observer), bgcolor,
				observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height,
			ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor,
			ImageObserver observer) {
		int width = img.getWidth(observer);
		int height = img.getHeight(observer);
		return drawImage(img, x, y, x + width, y + height, 0, 0, width, height,
				bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, x, y, null, observer);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		drawLine((double) x1, (double) y1, (double) x2, (double) y2);
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		draw(new com.android.java.awt.geom.Ellipse2D.Double(x, y, width, height));
	}

	@Override
	public void drawPolygon(Polygon s) {
		drawPolygon(s.xpoints, s.ypoints, s.npoints);
	}

	@Override
	public void drawPolygon(int[] x, int[] y, int count) {
		Shape s = pathWriter.createShape(x, y, count, true);
		draw(s);
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		draw(pathWriter.createShape(xPoints, yPoints, nPoints, false));
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		draw(new Rectangle(x, y, width, height));
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		printInfo("drawRenderableImage(RenderableImage img, AffineTransform xform)", "has not display " + img);
	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		if (img instanceof BufferedImage) {
			// Buffered images go through the transform form of drawImage and so through
			// writeImage.
			drawImage((BufferedImage) img, xform, null);
		} else {
			printInfo("drawRenderedImage(RenderedImage img, AffineTransform xform)", "has not display " + img);
		}
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		draw(new RoundRectangle2D.Double(x, y, width,
				height, arcWidth, arcHeight));
	}

	@Override
	public void drawString(String s, float x, float y) {
		// The text colour record is written only when currentColor differs from the last one
		// written, so a run of strings in one colour adds no colour records.
		if (textColor == null || !textColor.equals(currentColor)) {
			tagInfo.setIntValue(currentColor.getRGB());
			tag.write(24); // EMR_SETTEXTCOLOR
			textColor = currentColor;
		}
		// When the tag's font asks for it, the font's TRANSFORM attribute becomes a world
		// transform between SAVEDC and RESTOREDC, so it covers this string only. A font without
		// that attribute uses the identity.
		boolean rotation = tag.getGdiFont().needTranslate();

		if (rotation) {
			Object v = getFont().getAttributes().get(
					TextAttribute.TRANSFORM);
			AffineTransform rotateText;
			if (v != null) {
				rotateText = ((TransformAttribute) v).getTransform();
			} else {
				rotateText = new AffineTransform();
			}
			tag.write(33); // EMR_SAVEDC

			tagInfo.setIntValue(2);
			// As elsewhere, only the translation is doubled to match the record units.
			AffineTransform matrix = new AffineTransform(
					rotateText.getScaleX(), rotateText.getShearY(),
					rotateText.getShearX(), rotateText.getScaleY(), rotateText
							.getTranslateX() * 2.0, 2.0 * rotateText.getTranslateY());
			tagInfo.setObject(matrix);
			tag.write(36); // EMR_MODIFYWORLDTRANSFORM
		}

		// The string and its user-space position go to the text record in one object array.
		tagInfo.setObject(new Object[]{s, x, y});
		tag.write(84); // EMR_EXTTEXTOUTW

		if (rotation) {
			tagInfo.setIntValue(-1);
			tag.write(34); // EMR_RESTOREDC
		}

	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		printInfo("drawString(AttributedCharacterIterator iterator, float x, float y)", null);
	}

	@Override
	public void drawString(String s, int x, int y) {
		drawString(s, (float) x, (float) y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		drawString(iterator, (float) x, (float) y);
	}

	protected void endFile() throws IOException {
		// Puts the world transform back to the identity at the end of the file, undoing the half
		// scale set by setTransform.
		tagInfo.setObject(new AffineTransform(1, 0, 0, 1, 0, 0));
		tag.write(35); // EMR_SETWORLDTRANSFORM
	}

	@Override
	public void fill(Shape s) {
		if (s == null)
			return;

		// The brush record is written first; a negative index from the tag then sends the paint
		// down the image route below.
		tag.write(39); // EMR_CREATEBRUSHINDIRECT
		int index = tag.getBrushIndex();
		if (index >= 0) {
			tagInfo.setIntValue(index);
			tag.write(37); // EMR_SELECTOBJECT

			writePath(s);

			tag.write(62); // EMR_FILLPATH
		} else {
			// no brush for this paint: clip to the shape and draw the paint as an image
			Rectangle b = s.getBounds();
			if (b != null && b.width > 0 && b.height > 0) {
				// The clip is read in user space before it is narrowed, so writing it back with
				// mode 5 after the image restores it. When getClip is null, no restoring record is
				// written.
				Shape clip = getClip();
				writeClip(s, 1);

				// The tag may supply an image for the paint; otherwise a bounds-sized image is
				// painted with the current paint through an ordinary Graphics2D.
				BufferedImage img = tag.getBrushImage();
				if (img == null && getPaint() != null) {
					img = new BufferedImage(b.width, b.height, 6);
					Graphics2D g = (Graphics2D) img.getGraphics();
					g.setPaint(getPaint());
					g.fillRect(0, 0, b.width, b.height);
				}

				drawImage(img, (int) b.getX(),
						(int) b.getY(), null);

				writeClip(clip, 5);
			}
		}
	}

	@Override
	public void fill3DRect(int x, int y, int width, int height, boolean raised) {
		printInfo("fill3DRect(int x, int y, int width, int height, boolean raised)", null);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		fill(new com.android.java.awt.geom.Arc2D.Double(x, y, width, height, startAngle, arcAngle, 0));
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		fill(new com.android.java.awt.geom.Ellipse2D.Double(x, y, width, height));
	}

	@Override
	public void fillPolygon(Polygon s) {
		fillPolygon(s.xpoints, s.ypoints, s.npoints);
	}

	@Override
	public void fillPolygon(int[] x, int[] y, int count) {
		Shape s = pathWriter.createShape(x, y, count, true);
		fill(s);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		fill(new Rectangle(x, y, width, height));
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		fill(new RoundRectangle2D.Double(x, y, width,
				height, arcWidth, arcHeight));
	}

	/**
	 * Public alias of fill.
	 */
	public void fillShape(Shape s) {
		fill(s);
	}

	@Override
	public Color getBackground() {
		return backColor;
	}

	@Override
	public Shape getClip() {
		if (userClip == null) {
			return null;
		}

		Shape shape;

		try {
			shape = userClip;
			// The inverse of the current transform brings the device-space clip back to the user
			// space callers use; a transform with no inverse yields null.
			AffineTransform inverse = this.getTransform().createInverse();
			shape = inverse.createTransformedShape(shape);
			return shape;
		}
		catch (Exception e) {
			// a transform without inverse leaves no clip to report
		}

		return null;
	}

	@Override
	public Rectangle getClipBounds() {
		if (userClip == null) {
			return null;
		}
		Shape clip = getClip();
		// Shape.getBounds gives the smallest integer rectangle enclosing the clip.
		return clip == null ? null : clip.getBounds();
	}

	@Override
	public Rectangle getClipBounds(Rectangle r) {
		// Copies the bounds into r and returns it; when there is no clip, r is returned unchanged.
		Rectangle clipRect = getClipBounds();
		if (clipRect != null) {
			r.x = clipRect.x;
			r.y = clipRect.y;
			r.width = clipRect.width;
			r.height = clipRect.height;
		} else if (r == null) {
			throw new NullPointerException("null rectangle parameter");
		}
		return r;
	}

	@Override
	public Rectangle getClipRect() {
		return getClipBounds();
	}

	@Override
	public Color getColor() {
		return currentColor;
	}

	@Override
	public Composite getComposite() {
		return currentComposite;
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		// Returns the first screen device's default configuration, or null when there is no
		// environment or no screen.
		GraphicsConfiguration gc = null;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		if (ge != null) {
			GraphicsDevice[] gds = ge.getScreenDevices();
			if (gds != null && gds.length > 0) {
				GraphicsDevice gd = gds[0];
				gc = gd.getDefaultConfiguration();
			}
		}

		return gc;
	}

	@Override
	public Font getFont() {
		return currentFont;
	}

	@Override
	public FontMetrics getFontMetrics() {
		return getFontMetrics(currentFont);
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		return Toolkit.getDefaultToolkit().getFontMetrics(f);
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		// Text is measured with an identity transform and with antialiasing and fractional metrics
		// on, whatever the current transform is.
		AffineTransform tx = new AffineTransform(1, 0, 0, 1, 0, 0);
		FontRenderContext ctx = new FontRenderContext(tx, true, true);

		return ctx;
	}

	protected int getGdiObjNum() {
		return gdiObjNum;
	}

	protected int getHeight() {
		return height;
	}

	/**
	 * Number of records written so far, as counted by the tag.
	 */
	protected int getMaxRecord() {
		return tag.getTagCount();
	}

	@Override
	public Paint getPaint() {
		return currentPaint;
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key key) {
		return currentHints.get(key);
	}

	@Override
	public RenderingHints getRenderingHints() {
		return currentHints;
	}

	@Override
	public Stroke getStroke() {
		return currentStroke;
	}

	protected EMFTag getTag() {
		return tag;
	}

	protected EMFTagInfo getTagInfo() {
		return tagInfo;
	}

	@Override
	public AffineTransform getTransform() {
		// Returns a copy, so callers can change the state only through setTransform and the other
		// methods that write records.
		return new AffineTransform(currentTransform);
	}

	protected int getWidth() {
		return width;
	}

	@Override
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		// The stroke test uses the current stroke's outline before transforming. The test then
		// runs in device space, the same space as userClip and rect.
		if (onStroke && getStroke() != null) {
			s = ((getStroke()).createStrokedShape(s));
		}
		s = (getTransform() != null ? getTransform().createTransformedShape(s)
				: s);

		Area area = new Area(s);
		if (userClip != null) {
			area.intersect(new Area(userClip));
		}
		return area.intersects(rect);
	}

	@Override
	public boolean hitClip(int x, int y, int width, int height) {
		// No clip means everything is visible, so any rectangle hits.
		Rectangle2D cbs = getClipBounds();
		if (cbs == null) {
			return true;
		}
		return cbs.intersects(x, y, width, height);
	}

	protected void initEnverioment() throws IOException {
		// Builds the writer objects and the default state: a stroke one unit wide, a transparent
		// white background, an identity transform, a 12-point Dialog font and a whole-canvas clip.
		tagInfo = new EMFTagInfo();
		tag = new EMFTag(tagInfo, stream, this);
		pathWriter = new EMFPathConstructor(this);

		currentStroke = new BasicStroke(1f, 2,
				0, 10f, null, 0f);
		currentColor = Color.o;
		backColor = new Color(255, 255, 255, 0);
		currentTransform = new AffineTransform();
		currentHints = new RenderingHints(
				null);
		currentFont = new Font("Dialog",
				0, 12);
		userClip = new Area(new Rectangle(0, 0,
				width, height));
		currentComposite = AlphaComposite
				.getInstance(3);
		evenOdd = false;
		// gdiIndex is static on EMFTag, so every call restarts the count for all EMFTag objects.
		EMFTag.gdiIndex = 0;

	}

	@Override
	public void rotate(double radian) {
		// Writes a relative rotation matching the Java one; a rotation has no translation, so
		// nothing is doubled. A radian of π/2 gives cos 0 and sin 1, so the matrix is (0, 1, -1,
		// 0).
		currentTransform.rotate(radian);

		double sin = Math.sin(radian);
		double cos = Math.cos(radian);

		tagInfo.setIntValue(2);
		AffineTransform rotate = new AffineTransform(cos, sin, -sin, cos, 0D, 0D);
		tagInfo.setObject(rotate);
		tag.write(36); // EMR_MODIFYWORLDTRANSFORM
	}

	@Override
	public void rotate(double theta, double x, double y) {
		if (theta == 0.0) {
			return;
		}
		// Rotating about (x, y) is a translate, a rotate and a translate back, each writing its
		// own record; a zero angle writes nothing.
		translate(x, y);
		rotate(theta);
		translate(-x, -y);
	}

	@Override
	public void scale(double sx, double sy) {
		// Factors are compared to a thousandth, truncated: sx 1.0009 with sy 1 gives 1000 and
		// 1000, so the call changes neither the Java transform nor the file.
		int sxx = (int) (sx * 1000);
		int syy = (int) (sy * 1000);
		if (sxx == 1000 && syy == 1000) {
			return;
		}

		currentTransform.scale(sx, sy);
		tagInfo.setIntValue(2);
		AffineTransform scale = new AffineTransform(sx,
				0D, 0D, sy, 0D, 0D);
		tagInfo.setObject(scale);
		tag.write(36); // EMR_MODIFYWORLDTRANSFORM
	}

	@Override
	public void setBackground(Color color) {
		// Only stored here; clearRect reads it.
		backColor = color;
	}

	@Override
	public void setClip(Shape clip) {
		// Clearing the clip sets the file clip to the whole canvas. The transform is switched to
		// identity first so the rectangle lands in device space, and each setTransform call writes
		// its own records.
		if (clip == null) {
			userClip = null;
			AffineTransform saved = getTransform();
			setTransform(new AffineTransform());
			writeClip(new Rectangle(0, 0, width, height), 5);
			setTransform(saved);
		} else {
			// userClip keeps the device-space shape while the record gets the user-space one,
			// which the file's world transform maps the same way.
			Shape pathClip = getTransform().createTransformedShape(clip);
			userClip = new Area(pathClip);
			writeClip(clip, 5);
		}
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		setClip(new Rectangle(x, y,
				width, height));
	}

	@Override
	public void setColor(Color color) {
		// Null is ignored. Setting a colour also replaces the paint, so a gradient or texture set
		// earlier is dropped.
		if (color == null) {
			return;
		}
		currentColor = color;
		currentPaint = color;
	}

	@Override
	public void setComposite(Composite comp) {
		currentComposite = comp;
	}

	@Override
	public void setFont(Font font) {
		if (font != null) {
			currentFont = font;
		}
	}

	@Override
	public void setPaint(Paint paint) {
		if (paint == null) {
			return;
		}
		// An equal paint returns before any state changes.
		if (paint.equals(getPaint())) {
			return;
		}

		if (paint instanceof Color) {
			setColor((Color) paint);
		} else if (paint instanceof com.android.java.awt.GradientPaint
				|| paint instanceof TexturePaint) {
			// currentColor keeps its value, so text drawn afterwards still uses the last colour.
			currentPaint = paint;
		} else {
			printInfo("setPaint(Paint paint)", paint.toString());
		}
	}

	@Override
	public void setPaintMode() {
		printInfo("setPaintMode()", null);
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		// A value not compatible with its key is dropped without notice.
		if (hintKey.isCompatibleValue(hintValue)) {
			currentHints.put(hintKey, hintValue);
		}
	}

	@Override
	public void setRenderingHints(Map<?, ?> hints) {
		// Empties and refills the existing hints object, which create's copies share, rather than
		// assigning a new map.
		currentHints.clear();
		currentHints.putAll(hints);
	}

	@Override
	public void setStroke(Stroke pen) {
		currentStroke = pen;
	}

	@Override
	public void setTransform(AffineTransform xform) {
		// Writes an absolute half-scale base record, then, for a non-identity xform, a relative
		// record with doubled translation. A translation of 10, 5 goes out as 20, 10, and the half
		// scale brings it back to 10, 5.
		currentTransform.setTransform(xform);
		try {
			// records carry doubled coordinates (see toUnit), the base world transform halves them
			AffineTransform trx = AffineTransform.getScaleInstance(0.5, 0.5);
			tagInfo.setObject(trx);
			tag.write(35); // EMR_SETWORLDTRANSFORM

			// The identity is detected by exact comparison, and for it only the base record is
			// written.
			if (xform.getScaleX() == 1.0 && xform.getShearY() == 0.0
					&& xform.getShearX() == 0.0 && xform.getScaleY() == 1.0
					&& xform.getTranslateX() == 0.0 && xform.getTranslateY() == 0.0) {
				// No need to apply the identity matrix;
			} else {
				AffineTransform trx2 = new AffineTransform(
						xform.getScaleX(), xform.getShearY(), xform.getShearX(), xform
								.getScaleY(), xform.getTranslateX() * 2.0,
						2.0 * xform.getTranslateY());
				tagInfo.setIntValue(2);
				tagInfo.setObject(trx2);
				tag.write(36); // EMR_MODIFYWORLDTRANSFORM
			}

		} catch (Exception e) {
			// Errors are logged; the Java-side transform has already been updated.
			printException("setTransform", "", e);
		}

	}

	@Override
	public void setXORMode(Color c1) {
		printInfo("setXORMode(Color c1)", null);
	}

	@Override
	public void shear(double shx, double shy) {

		// Shear has no translation, so the matrix goes out unchanged, with shx and shy in the
		// off-diagonal slots.
		currentTransform.shear(shx, shy);
		tagInfo.setIntValue(2);
		AffineTransform shear = new AffineTransform(1D, shy,
				shx, 1D, 0D, 0D);
		tagInfo.setObject(shear);
		tag.write(36); // EMR_MODIFYWORLDTRANSFORM

	}

	@Override
	public void transform(AffineTransform xform) {
		// concatenate makes xform act before the existing transform; the record holds xform with
		// its translation doubled.
		currentTransform.concatenate(xform);

		double scaleX2 = xform.getScaleX();
		double scaleY2 = xform.getScaleY();
		double shearX2 = xform.getShearX();
		double shearY2 = xform.getShearY();
		double transX2 = xform.getTranslateX();
		double transY2 = xform.getTranslateY();

		AffineTransform transform = new AffineTransform(scaleX2,
				shearY2, shearX2, scaleY2, transX2 * 2.0,
				2.0 * transY2);
		tagInfo.setIntValue(2);
		tagInfo.setObject(transform);
		tag.write(36); // EMR_MODIFYWORLDTRANSFORM
	}

	@Override
	public void translate(int x, int y) {
		translate((double) x, (double) y);
	}

	@Override
	public void translate(double tx, double ty) {
		// Offsets are compared to a hundredth, truncated: tx 0.009 with ty 0 gives 0 and 0, so
		// nothing is written or changed.
		int mtx = (int) (tx * 100D);
		int mty = (int) (ty * 100D);

		if (mtx != 0 || mty != 0) {
			currentTransform.translate(tx, ty);

			// The translation is doubled to match record units, as in setTransform.
			AffineTransform transform = new AffineTransform(1D,
					0D, 0D, 1D, tx * 2.0, ty * 2.0);
			tagInfo.setIntValue(2);
			tagInfo.setObject(transform);
			tag.write(36); // EMR_MODIFYWORLDTRANSFORM
		}
	}
}
