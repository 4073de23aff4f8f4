/*
 * Keeps two parallel lists of views and their file names; addView appends to both together, so one
 * index reads matching entries from each.
 */
package emo.pg.animatic;

import java.util.Vector;

public class SlideShowManager {

	private Vector views = new Vector();
	private Vector fileNames = new Vector();

	public int getViewCount() {
		return views.size();
	}

	public String getFileName(int index) {
		return ((String) fileNames.elementAt(index));
	}

	public SlideShowView getView(int index) {
		return ((SlideShowView) views.elementAt(index));
	}

	public void addView(SlideShowView view, String filename) {
		views.add(view);
		fileNames.add(filename);
	}

}
