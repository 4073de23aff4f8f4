/*
 * A plain holder of a curve's start, end and control paths, its clip, and a visibility flag that
 * starts true.
 */
package app.chart.render;

public class Curve extends Figure {

	protected com.android.java.awt.geom.GeneralPath startPoint;

	protected com.android.java.awt.geom.GeneralPath endPoint;

	protected com.android.java.awt.geom.GeneralPath controlPoint;

	protected com.android.java.awt.Shape clip;

	/** Value the curves are ordered by (ValueComparator). */
	protected double position;

	protected boolean visible = true;

}
