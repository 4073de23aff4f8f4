/*
 * Holds placement values and child figures; clearChildren disposes every entry, nulls each slot
 * and the array, so getChildCount then returns zero.
 */
package app.chart.render;

public class ChildHolder {
	protected boolean visible;
	protected float x;
	protected float y;
	protected double scale;
	protected double angle;
	protected double alpha;
	protected Figure[] children;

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
