/*
 * Declares an indexed list of layout views under a paragraph. Views are found by index or document
 * offset, inserted, replaced, removed, bound to elements or created for them.
 */
package layout.view;

import doc.model.api.Document2;
import doc.model.api.Element2;

/**
 * 视图列。
 * <p>
 * 用于管理段落视图下的子视图列表，以及指定偏移量位置的视图等。
 */
public interface ViewSequence {

	public void insertViews(int offset, LayoutView[] newViews);

	public void replaceView(Element2 elem, LayoutView newView, Document2 doc);

	public void removeRange(int index, int end);

	public int getSize();

	public void removeView(LayoutView toRemove);

	public void clearAll();

	public void dispose();

	public int getIndexAtOffset(long offset, Document2 doc);

	public void bindElement(Element2 elem, Document2 doc);

	public LayoutView getViewAtOffset(long offset, Document2 doc);

	public LayoutView getViewAt(int index);
	
	public LayoutView createViewFor(Element2 elem, Document2 doc);

	/** Appends the view at the end of the sequence. */
	public default void addView(LayoutView view) {
		// Passing getSize() as the position puts the view after the last one; on an empty sequence
		// that position is 0.
		insertViews(getSize(), new LayoutView[] { view });
	}

}
