/*
 * Paints a colour as a lit sphere in a rectangle. createShader builds an Android radial gradient
 * from white to the colour. createContext gives the bounds and colour to a SphereContext, which
 * shades pixel by pixel. Bounds stay zero when no rectangle is given.
 */
package app.chart.render;

import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.android.java.awt.PaintContext;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.ColorModel;

import java.util.WeakHashMap;

public final class RadialPaint implements Paint {

	static WeakHashMap<RadialPaint, Shader> gradientCache = new WeakHashMap<RadialPaint, Shader>();

	private int boundsX;
	private int boundsY;
	private int boundsWidth;
	private int boundsHeight;
	private Color color;

	public RadialPaint(Color color) {
		this.color = color;
	}

	public RadialPaint(Rectangle rect, Color color) {
		if (rect != null) {
			boundsX = rect.x;
			boundsY = rect.y;
			boundsWidth = rect.width;
			boundsHeight = rect.height;
		}
		this.color = color;
	}

	public static Shader createShader(RadialPaint paint) {
		RadialPaint newPaint = new RadialPaint(paint.color);
		newPaint.setBounds(paint.boundsX, paint.boundsY, paint.boundsWidth,
				paint.boundsHeight);
		Shader gradient = null;
		gradient = gradientCache.get(newPaint);
		if (gradient != null) {
			return gradient;
		}
		// The centre is a third of the width right of the corner and a quarter of the width down;
		// the radius is the width minus a sixth. Width 60 at 0,0 gives centre 20,15 and radius 50.
		// Height is not used. With null positions the three colours are spread evenly, so the
		// colour is reached at half the radius.
		gradient = new RadialGradient(newPaint.boundsX + (float) (newPaint.boundsWidth / 3), newPaint.boundsY + (float) (newPaint.boundsWidth / 4),
				(float) (newPaint.boundsWidth - newPaint.boundsWidth / 6),
				new int[]{Color.WHITE.getRGB(), newPaint.color.getRGB(),
						newPaint.color.getRGB()}, null,
				Shader.TileMode.CLAMP);
		gradientCache.put(newPaint, gradient);
		return gradient;
	}

	public void setColor(Color c) {
		this.color = c;
	}

	public void setBounds(int x, int y, int width, int height) {
		boundsX = x;
		boundsY = y;
		boundsWidth = width;
		boundsHeight = height;
	}

	@Override
	public PaintContext createContext(ColorModel colorModel,
								 Rectangle deviceBounds, Rectangle2D userBounds,
								 AffineTransform xform, RenderingHints hints) {
		// Each call makes a new context, which builds its own shade table from the stored width.
		return new SphereContext(boundsX, boundsY, boundsWidth, boundsHeight, color, xform);
	}
}
