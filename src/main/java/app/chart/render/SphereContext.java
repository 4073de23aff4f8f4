/*
 * Shades a sphere pixel by pixel for a paint context. The constructor inverts the device
 * transform, stores the sphere's corner and colour, and fills a width-by-width table of ARGB
 * colours for the front half of the sphere. getRaster maps each device pixel back through the
 * inverse matrix into that table and writes its colour, or 0 outside it.
 */
package app.chart.render;

import com.android.java.awt.Color;
import com.android.java.awt.PaintContext;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.NoninvertibleTransformException;
import com.android.java.awt.image.ColorModel;
import com.android.java.awt.image.DataBufferInt;
import com.android.java.awt.image.Raster;

import java.lang.ref.WeakReference;

public class SphereContext implements PaintContext {

	static WeakReference<Raster> cachedRaster;

	static ColorModel cachedModel;

	private int[][] shadeTable;

	private Color color;

	private int offsetX;

	private int offsetY;

	private int size;

	double[] inverseMatrix;

	AffineTransform inverseTransform;

	ColorModel colorModel;

	Raster raster;

	public SphereContext(int startX, int startY, int width, int height, Color c, AffineTransform at) {
		inverseMatrix = new double[6];
		try {
			inverseTransform = at.createInverse();
			inverseTransform.getMatrix(inverseMatrix);
		} catch (NoninvertibleTransformException e) {
		}
		colorModel = ColorModel.getRGBdefault();
		offsetX = startX;
		offsetY = startY;
		color = c;
		// The table is sized by width alone; height plays no part.
		if (size != width) {
			size = width;
			buildShadeTable();
		}
	}

	static synchronized Raster obtainRaster(ColorModel colorModel, int width,
										int height) {
		Raster raster = null;
		// A cached raster is returned only if it has the same colour model and is at least the
		// requested size, and the cache is then cleared. Otherwise a new writable raster is made,
		// or null is returned when there is no model.
		if (colorModel == cachedModel && cachedRaster != null) {
			raster = cachedRaster.get();
			if (raster != null &&
					raster.getWidth() >= width &&
					raster.getHeight() >= height) {
				cachedRaster = null;
				return raster;
			}
		}
		raster = (colorModel != null)
				? colorModel.createCompatibleWritableRaster(width, height) : null;
		return raster;
	}

	// Precomputes the shaded colours of the visible half of a lit sphere.
	private void buildShadeTable() {
		if (color == null) {
			return;
		}

		float maxr = (float) color.getRed();
		float maxg = (float) color.getGreen();
		float maxb = (float) color.getBlue();
		int alpha = color.getAlpha();
		double step = 2.0F / size;
		int off = size / 2;
		shadeTable = new int[size][size];

		for (float theta = 0.0F; theta < 3.14F; theta = (float) ((double) theta + step)) {
			for (float phi = 0.0F; phi < 6.28F; phi = (float) ((double) phi + step)) {
				float x = (float) ((double) off * Math.sin(theta) * Math.cos(phi));
				// Steps are 2/size radians on a sphere of radius size/2. Only points with x ≥ 0,
				// the side facing the viewer, are kept. y gives the column and z the row, counted
				// from the top: theta π/2, phi 0 lands on cell [off][off].
				if (x >= 0.0F) {
					float y = (float) ((double) off * Math.sin(theta) * Math.sin(phi));
					float z = (float) ((double) off * Math.cos(theta));
					float scale = (float) Math.sqrt((double) (x * x + y * y + z * z));
					int[] shade = computeShade(x / scale, y / scale, z / scale, maxr, maxg, maxb);
					int shadeX = (int) y + off;
					int shadeY = off - (int) z;
					// y or z at the full radius maps to index size, one past the end, so those
					// points are skipped; cells never reached stay 0.
					if (shadeX < shadeTable.length &&
							shadeY < shadeTable[shadeX].length) {
						shadeTable[shadeX][shadeY] = alpha << 24 | shade[0] << 16
								| shade[1] << 8 | shade[2];
					}
				}
			}
		}

	}

	private int[] computeShade(float x, float y, float z, float maxr, float maxg, float maxb) {
		float r = maxr;
		float g = maxg;
		float b = maxb;
		float selfLen = x * x + y * y + z * z;
		// (x2, y2, z2) runs from the normal's tip to the light. With |L|² = 900 and 2|L| = 60, the
		// law of cosines gives the cosine below.
		float x2 = 20.0F - x;
		float y2 = y + 10.0F;
		float z2 = 20.0F - z;
		// cosine of the angle between the normal and the direction to the light at (20, -10, 20)
		float cosAngle = (float) ((900.0F + selfLen - (x2 * x2 + y2 * y2 + z2 * z2)) / Math.sqrt((double) (3600.0F * selfLen)));
		// NaN test, hit when the normal has zero length.
		if (cosAngle != cosAngle) {
			cosAngle = 0.0F;
		}

		// cos 1 gives about 1.57, so a channel of 200 is capped at 255; cos 0 gives 0.55, so 200
		// becomes 110. The added 0.5 rounds on the cast.
		double shadow = 0.5D + 0.3D * Math.abs((double) cosAngle / 0.7D) + 0.5D * Math.pow((double) cosAngle, 10.0D);
		shadow *= 1.1D;
		r = (float) (r * (float) shadow + 0.5D);
		g = (float) (g * (float) shadow + 0.5D);
		b = (float) (b * (float) shadow + 0.5D);
		if ((double) r > 255.0D) {
			r = 255.0F;
		}

		if ((double) g > 255.0D) {
			g = 255.0F;
		}

		if ((double) b > 255.0D) {
			b = 255.0F;
		}

		return new int[]{(int) r, (int) g, (int) b};
	}

	@Override
	public ColorModel getColorModel() {
		return this.colorModel;
	}

	@Override
	public Raster getRaster(int startX, int startY, int width, int height) {
		int[] data = null;
		// A raster is fetched only when it is missing or too small, and is kept for later calls.
		if (raster == null || raster.getWidth() < width || raster.getHeight() < height) {
			raster = obtainRaster(colorModel, width, height);
		}

		if (raster == null || shadeTable == null) {
			return null;
		}
		DataBufferInt dataBuffer = raster.getDataBuffer();
		int[][] banks = dataBuffer.getBankData();
		data = banks[0];
		int offset = dataBuffer.i();
		int scanIncrement = raster.getSampleModel().P() - width;

		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				// getMatrix order is m00, m10, m01, m11, m02, m12, so this maps the pixel to user
				// space relative to the sphere's corner: an identity transform, offsetX 10 and
				// pixel x 15 give column 5.
				int xP = (int) (inverseMatrix[0] * (double) (startX + x) + inverseMatrix[2] * (double) (startY + y) + inverseMatrix[4] - (double) offsetX);
				int yP = (int) (inverseMatrix[1] * (double) (startX + x) + inverseMatrix[3] * (double) (startY + y) + inverseMatrix[5] - (double) offsetY);
				if (xP >= 0 && yP >= 0 && xP < shadeTable.length && yP < shadeTable[xP].length) {
					data[offset++] = shadeTable[xP][yP];
				} else {
					data[offset++] = 0;
				}
			}

			// Skips the rest of the raster row so the next row starts at its own line.
			offset += scanIncrement;
		}

		return raster;
	}
}
