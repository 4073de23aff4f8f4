/*
 * A figure with a rectangle bounds created empty, plus clip, origin and extent values; dispose
 * drops the bounds before the parent's dispose.
 */
package app.chart.render;

import com.android.java.awt.Rectangle;

public class Block2 extends Figure {
	protected Rectangle bounds;

	protected Rectangle clipBounds;

	protected double extentX;

	protected double extentY;

	protected double originX;

	protected double originY;

	public Block2() {
		bounds = new Rectangle();
	}

	@Override
	public void dispose() {
		bounds = null;
		super.dispose();
	}

}
