/*
 * Holds the layout of one legend entry: public positions and sizes for the entry, its symbol and
 * its text, a pick rectangle in model coordinates, and a visibility flag. View coordinates come
 * from the owning legend's parent scales.
 */
package emo.chart.control;

import com.android.java.awt.Dimension;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

public class VLegendItem {
	private VLegend parent;

	public int index;
	public Point position = new Point();
	public Point symbolPosition = new Point();
	public Point textPosition = new Point();
	public Dimension legendSize = new Dimension();
	public Dimension textSize = new Dimension();
	private Rectangle pickRectangle = new Rectangle();
	public String cha = "";
	private boolean isVisible = true;

	/**
	 * The owning legend supplies the width and height scales for getViewPickRectangle.
	 */
	public VLegendItem(VLegend parent) {
		this.parent = parent;
	}

	/**
	 * Releases the geometry; afterwards getModelPickRectangle returns null, and
	 * getViewPickRectangle cannot be used.
	 */
	public void dispose() {
		this.cha = null;
		this.legendSize = null;
		this.position = null;
		this.symbolPosition = null;
		this.textPosition = null;
		this.textSize = null;
		this.pickRectangle = null;
	}

	public Rectangle getModelPickRectangle() {
		return pickRectangle;
	}

	public Rectangle getViewPickRectangle() {
		// Scales each model value by the chart's width or height scale and truncates it, e.g. x 10
		// at scale 1.5 becomes 15.
		return new Rectangle(
				(int) (pickRectangle.x * parent.getParent().getWidthScale()),
				(int) (pickRectangle.y * parent.getParent().getHeightScale()),
				(int) (pickRectangle.width * parent.getParent().getWidthScale()),
				(int) (pickRectangle.height * parent.getParent().getHeightScale()));
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
}
