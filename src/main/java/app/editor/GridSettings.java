package app.editor;

import com.android.java.awt.geom.Point;

/**
 * the grid settings
 * 
 */
public interface GridSettings {

	public boolean isConstrainGrid();

	public Point getOrigin();

	/**
	 * The grid cell size is given as separate width and height doubles.
	 */
	public double getGridWidth();

	public double getGridHeight();
}
