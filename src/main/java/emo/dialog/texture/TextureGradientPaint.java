/*
 * Holds the settings for a gradient fill that GradientContext2010.getShader turns into an Android
 * shader; createContext returns null, so this paint draws nothing by itself. The constructors
 * check the color and fraction arrays, normalize the bounds, clamp the fractions, and keep the
 * contrast values in the gradient field.
 */
package emo.dialog.texture;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.android.java.awt.PaintContext;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.ColorModel;

public class TextureGradientPaint implements Paint {

	private int gradientType;
	private int angle; //angle for linear gradient, in degrees
	private int direction; //direction for radial and advanced-shape gradients
	private Rectangle bounds;
	private Color[] colors;
	private int[] gradient;
	private float[] factor;
	private boolean isSpecial;
	private boolean isEllipse;

	public TextureGradientPaint(int gradientType, float x, float y,
			float width, float height, float[] fraction, Color[] colors,
			int[] contrast, int angle, int direction) {
		// The casts truncate the float bounds, so x 10.9 becomes 10.
		this(gradientType, new Rectangle((int) x, (int) y, (int) width, (int) height),
				fraction, colors, contrast, angle, direction);
	}

	public TextureGradientPaint(int gradientType, Rectangle bounds, float[] fraction,
			Color[] colors, int[] contrast, int angle, int direction) {
		this(gradientType, bounds, fraction, colors, contrast, false, false, angle, direction);
	}

	/**
	 * Here the gradient parameter is the gradient type, while contrast goes into the gradient
	 * field and comes back through getGradient as per-color contrast.
	 */
	public TextureGradientPaint(int gradient, Rectangle rect,
			float[] fraction, Color[] colors, int[] contrast, boolean isSpecial, boolean isEllipse, int angle, int direction) {
		// Fractions and colors must be of equal length, at least two; anything else throws
		// IllegalArgumentException before any field is set.
		if (fraction == null || colors == null
				|| fraction.length != colors.length
				|| colors.length < 2) {
			throw new IllegalArgumentException();
		}
		setBounds(rect);
		// The type is stored without a range check; GradientContext2010 treats values outside 0 to
		// 3 as 0.
		this.gradientType = gradient;
		setFactor(fraction);
		setColors(colors);
		this.angle = angle;
		this.direction = direction;
		this.gradient = contrast;
		this.isSpecial = isSpecial;
		this.isEllipse = isEllipse;
	}

	public int getAngle() {
		return angle;
	}

	public int[] getGradient() {
		return gradient;
	}

	public Color[] getColors() {
		return colors;
	}

	@Override
	public PaintContext createContext(ColorModel cm,
			Rectangle r, Rectangle2D r2d,
			AffineTransform xform, RenderingHints hints) {
		return null;
	}

	public int getDirection() {
		return direction;
	}

	public Rectangle getBounds() {
		return this.bounds;
	}

	public int getGradientType() {
		return this.gradientType;
	}

	public float[] getFactor() {
		return this.factor;
	}

	public boolean isEllipse() {
		return this.isEllipse;
	}

	public boolean isSpecial() {
		return this.isSpecial;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setColors(Color[] colors) {
		this.colors = new Color[colors.length];
		System.arraycopy(colors, 0, this.colors, 0, colors.length);
	}

	public void setBounds(Rectangle bounds) {
		// A null or zero-sized rectangle is replaced by a 50 by 50 box at the origin.
		if (bounds == null || bounds.width == 0 || bounds.height == 0) {
			bounds = new Rectangle(0, 0, 50, 50); 
		}
		// The given rectangle itself is stored and then changed in place, so the caller's object
		// also shows the flip.
		this.bounds = bounds;
		// Negative sizes are flipped while covering the same area: x 100 with width -30 becomes x
		// 70 with width 30.
		if (bounds.width < 0) {
			bounds.x += bounds.width;
			bounds.width = -bounds.width;
		}
		if (bounds.height < 0) {
			bounds.y += bounds.height;
			bounds.height = -bounds.height;
		}
	}

	/**
	 * Clamps each fraction into 0..1 on a copy, so -0.2 becomes 0 and 1.5 becomes 1.
	 */
	public void setFactor(float[] fraction) {
		int length = fraction.length;
		float[] a = new float[length];
		System.arraycopy(fraction, 0, a, 0, fraction.length);
		for (int i = 0; i < length; i++) {
			if (a[i] < 0) {
				a[i] = 0;
			} else if (a[i] > 1) {
				a[i] = 1;
			}
		}
		this.factor = a;
	}
}
