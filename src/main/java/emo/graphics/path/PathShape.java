/*
 * A Shape of four points held as x, y pairs in a static coords array that every instance shares
 * and that PathShapeIterator reads directly. getBounds2D computes the box of those points into a
 * shared static rectangle, getPathIterator resets and returns the one shared iterator, and
 * adjustEndpoints shifts the first two points along the line running to the last point. Because
 * all state is static, a change made through one instance is seen by every other, and contains and
 * intersects return false.
 */
package emo.graphics.path;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Shape;

public class PathShape implements Shape, Cloneable {

	/**
	 * Eight floats, that is four points.
	 */
	static int coordCount = 8;

	static float[] coords = new float[coordCount];

	static Rectangle2D bounds = new Rectangle2D.Float();

	private static PathShapeIterator iterator = new PathShapeIterator();

	public float[] getCoords() {
		return coords;
	}

	public void adjustEndpoints(double amount) {
		// h is the distance moved: the first two points shift by 1 / amount along the line from
		// the first point to the last, away from the last point; with (0, 0) to (3, 4) and amount
		// 0.5, h is 2, so dx is 1.2 and dy is 1.6.
		double h = 1 / amount;
		double x1 = coords[0];
		double y1 = coords[1];
		double x2 = coords[6];
		double y2 = coords[7];
		double m = (y2 - y1) / (x2 - x1);
		double t = Math.atan(m);

		// m is NaN only for 0 / 0, when the first and last points coincide; a vertical line gives
		// an infinite slope, so t is plus or minus pi / 2 and dx is 0.
		if (Double.isNaN(m)) {
			// No adjustments
			return;
		}

		// Determine change in x and y
		double dx = Math.abs(h * Math.cos(t));
		double dy = Math.abs(h * Math.sin(t));

		// Need to reverse the sign of changes if:
		// - starting coords are larger than end coords
		double xs = Math.signum(coords[0] - coords[6]); // -1, 0 or 1
		// With a zero difference on an axis, signum gives 0 and that axis is left unchanged.
		double ys = Math.signum(coords[1] - coords[7]); // -1, 0 or 1
		coords[0] += xs * dx;
		coords[1] += ys * dy;
		coords[2] += xs * dx;
		coords[3] += ys * dy;
	}

	public void setSegmentCount(int count) {
		iterator.setSegmentCount(count);
	}

	@Override
	public boolean contains(double x, double y) {
		return false;
	}

	@Override
	public boolean contains(Point2D p) {
		return false;
	}

	@Override
	public Rectangle getBounds() {
		return getBounds2D().getBounds();
	}

	@Override
	public synchronized Rectangle2D getBounds2D() {
		if (bounds == null)
			bounds = new Rectangle2D.Float();

		float x1, y1, x2, y2;
		if (coordCount > 0) {
			// Starts from the last pair and widens the box pair by pair; a coordCount of 0 yields
			// a zero box at the origin.
			int i = coordCount;
			y1 = y2 = coords[--i];
			x1 = x2 = coords[--i];
			while (i > 0) {
				float y = coords[--i];
				float x = coords[--i];
				if (x < x1)
					x1 = x;
				if (y < y1)
					y1 = y;
				if (x > x2)
					x2 = x;
				if (y > y2)
					y2 = y;
			}
		} else {
			x1 = y1 = x2 = y2 = 0.0f;
		}

		bounds.setFrameFromDiagonal(x1, y1, x2, y2);

		// The shared static rectangle is returned, so a caller holding it sees the result of the
		// next call.
		return bounds;
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at) {
		if (iterator == null) {
			iterator = new PathShapeIterator();
		}
		// Every call returns the same iterator object, so resetting it here restarts any iteration
		// already running on it.
		PathShapeIterator cleared = iterator;
		cleared.reset(at);
		return cleared;
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at, double flatness) {
		return new com.android.java.awt.geom.FlatteningPathIterator(getPathIterator(at), flatness);
	}

	@Override
	public boolean intersects(double x, double y, double w, double h) {
		return false;
	}

	@Override
	public boolean intersects(Rectangle2D r) {
		return false;
	}
}
