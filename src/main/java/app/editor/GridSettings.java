/*
 * Read-only grid contract: a constrain flag, an origin point, and grid width and height as
 * doubles.
 */
package app.editor;

import com.android.java.awt.geom.Point2D;

/**
 * the grid settings
 * 
 */
public interface GridSettings {

	public boolean isConstrainGrid();

	public Point2D getOrigin();

	public double getGridWidth();

	public double getGridHeight();
}
