/*
 * Holds placement values, a count and child figures; clearChildren disposes and drops every child.
 * getChildCount reads the array length, not count.
 */
package app.chart.render;

public class Holder {
	protected boolean visible;
	protected float posX;
	protected float posY;
	protected double scale;
	protected double angle;
	protected double alpha;
	protected Figure[] children;
	protected int count;

	public void clearChildren() {
		if (children != null) {
			int r = children.length;
			for (int i = 0; i < r; i++) {
				children[i].dispose();
				children[i] = null;
			}
			children = null;
		}
	}

	public int getChildCount() {
		return children != null ? children.length : 0;
	}
}
