/*
 * A layout element holding a header block, child blocks and top and bottom block lists, with a
 * parent link, position, size, level, grid slot, angle and a limit defaulting to 80. addTop and
 * addBottom each append one block by copying into an array one longer, so blocks keep the order
 * they were added. clear disposes every block the element holds and resets the arrays, bounds and
 * clip.
 */
package app.chart.render;

public class Element2 {
	protected Block2[] children;
	protected Block2 header;
	protected Block2[] topItems;
	protected Block2[] bottomItems;
	protected Element2 parent;
	protected float x;
	protected float y;
	protected float width;
	protected float height;
	protected int level;
	protected int row;


	protected int column;

	protected boolean visible;
	protected com.android.java.awt.Shape bounds;
	protected com.android.java.awt.Shape clip;
	protected double angle;
	protected double limit = 80.0D;

	public void addTop(Block2 block) {
		if (topItems == null) {
			topItems = new Block2[1];
		} else {
			Block2[] tmp = new Block2[topItems.length + 1];
			System.arraycopy(topItems, 0, tmp, 0, topItems.length);
			topItems = tmp;
		}

		topItems[topItems.length - 1] = block;
	}

	public void addBottom(Block2 block) {
		if (bottomItems == null) {
			bottomItems = new Block2[1];
		} else {
			Block2[] tmp = new Block2[bottomItems.length + 1];
			System.arraycopy(bottomItems, 0, tmp, 0, bottomItems.length);
			bottomItems = tmp;
		}

		bottomItems[bottomItems.length - 1] = block;
	}

	/**
	 * Every slot is expected to hold a block, since each one is disposed. The arrays are set to
	 * null, so later adds start new arrays.
	 */
	public void clear() {
		int r;
		int i;
		if (children != null) {
			r = children.length;
			for (i = 0; i < r; ++i) {
				children[i].dispose();
				children[i] = null;
			}
			children = null;
		}

		if (header != null) {
			header.dispose();
			header = null;
		}

		if (topItems != null) {
			r = topItems.length;
			for (i = 0; i < r; ++i) {
				topItems[i].dispose();
				topItems[i] = null;
			}
			topItems = null;
		}

		if (bottomItems != null) {
			r = bottomItems.length;
			for (i = 0; i < r; ++i) {
				bottomItems[i].dispose();
				bottomItems[i] = null;
			}
			bottomItems = null;
		}

		bounds = null;
		clip = null;
	}

	public int getTopCount() {
		// Returns zero while the list is unset, including after clear.
		return topItems != null && topItems.length > 0 ? topItems.length : 0;
	}

	public int getBottomCount() {
		return bottomItems != null && bottomItems.length > 0 ? bottomItems.length : 0;
	}

	public int getChildCount() {
		return children != null ? children.length : 0;
	}
}
