package app.chart.render;

public class Curve extends Figure {

	protected com.android.java.awt.geom.h startPoint;

	protected com.android.java.awt.geom.h endPoint;

	protected com.android.java.awt.geom.h controlPoint;

	protected com.android.java.awt.geom.i clip;

	/**
	 * Visible unless set otherwise.
	 */
	protected boolean visible = true;

}
