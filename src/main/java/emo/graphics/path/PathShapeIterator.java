/*
 * Walks PathShape's static coords as one move segment followed by line segments, each reading the
 * next x, y pair, mapped through the transform given to reset when it is not null. segmentCount
 * decides when iteration ends, and coordIndex wraps at 8, so counts above four repeat the points
 * from the start. reset must run before each walk to zero both indexes.
 */
package emo.graphics.path;

import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.PathIterator;

public class PathShapeIterator implements PathIterator {

	/**
	 * Never assigned, so it keeps the int default 0, which is PathIterator.WIND_EVEN_ODD.
	 */
	private static int windingRule;

	int segmentIndex;

	int coordIndex;

	AffineTransform transform;

	private int segmentCount = 8;

	public PathIterator reset(AffineTransform transform) {
		this.transform = transform;
		coordIndex = segmentIndex = 0;
		return this;
	}

	public void setSegmentCount(int count) {
		segmentCount = count;
	}

	@Override
	public int currentSegment(double[] coords) {
		// first segment moves, the rest draw lines
		int segment = segmentIndex > 0 ? 1 : 0;
		// Wraps to the start of the array: with segmentCount 6, segments 4 and 5 read the first
		// and second points again.
		coordIndex = coordIndex % 8;
		if (transform != null) {
			// Transforms exactly one point, the pair at coordIndex.
			transform.transform(PathShape.coords, coordIndex, coords, 0, 1);
		} else {
			System.arraycopy(PathShape.coords, coordIndex, coords, 0, 2);
		}
		return segment;
	}

	@Override
	public int currentSegment(float[] coords) {
		// first segment moves, the rest draw lines
		int segment = segmentIndex > 0 ? 1 : 0;
		coordIndex = coordIndex % 8;
		if (transform != null) {
			transform.transform(PathShape.coords, coordIndex, coords, 0, 1);
		} else {
			System.arraycopy(PathShape.coords, coordIndex, coords, 0, 2);
		}
		return segment;
	}

	@Override
	public int getWindingRule() {
		return windingRule;
	}

	@Override
	public boolean isDone() {
		return segmentIndex >= segmentCount;
	}

	@Override
	public void next() {
		segmentIndex++;
		coordIndex += 2;
	}
}
