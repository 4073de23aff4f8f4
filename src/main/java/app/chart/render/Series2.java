/*
 * A figure for one data series, holding its points as curves, its markers, two clips, two indices,
 * a baseline, a selected index starting at -1 and offsets. computePoints sets stacked before the
 * parent's point pass runs.
 */
package app.chart.render;

public class Series2 extends Figure {

	protected Curve[] points;

	protected com.android.java.awt.Shape[] clips = new com.android.java.awt.Shape[2];

	protected Marker[] markers;

	protected int[] indices = new int[2];

	protected int count;

	protected com.android.java.awt.geom.GeneralPath bounds;

	protected double baseline;

	protected boolean stacked;

	protected int selectedIndex = -1;

	protected float offsetX;

	protected float offsetY;

	/** Stacked subtypes stack the points of the group; the flag follows each layout. */
	@Override
	protected void computePoints(boolean limit, boolean marks) {
		stacked = isStackedGroup();
		super.computePoints(limit, marks);
	}

	public int getPointCount() {
		return points != null ? points.length : 0;
	}

}
