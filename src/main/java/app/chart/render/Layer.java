/*
 * Groups a series with head and tail figures and top and bottom figure lists, plus integer
 * position, float size, index, bounds and clip. addTop and addBottom append one figure per call by
 * copying into an array one longer, which keeps insertion order. The count getters return zero
 * while a list is unset.
 */
package app.chart.render;

public class Layer {

	protected Series2 shape;

	protected Figure head;

	protected Figure[] topItems;

	protected Figure[] bottomItems;

	protected Figure tail;

	protected float width;

	protected float height;

	protected int x;

	protected int y;

	protected int index;

	protected com.android.java.awt.Shape bounds;

	protected com.android.java.awt.Shape clip;

	public void addTop(Figure body) {
		if (topItems == null) {
			topItems = new Figure[1];
		} else {
			Figure[] tmp = new Figure[topItems.length + 1];
			System.arraycopy(topItems, 0, tmp, 0, topItems.length);
			topItems = tmp;
		}

		topItems[topItems.length - 1] = body;
	}

	public void addBottom(Figure body) {
		if (bottomItems == null) {
			bottomItems = new Figure[1];
		} else {
			Figure[] tmp = new Figure[bottomItems.length + 1];
			System.arraycopy(bottomItems, 0, tmp, 0, bottomItems.length);
			bottomItems = tmp;
		}

		bottomItems[bottomItems.length - 1] = body;
	}

	public int getTopCount() {
		return topItems != null && topItems.length > 0 ? topItems.length : 0;
	}

	public int getBottomCount() {
		return bottomItems != null && bottomItems.length > 0 ? bottomItems.length : 0;
	}
}
