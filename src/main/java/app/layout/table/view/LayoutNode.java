/*
 * A layout view that links to a previous and a next node through getPreFollow and getNextFollow,
 * while setNextFollow sets only the forward link. Each node reaches its TableStrategy and
 * TableView, and invalidateTree comes in one-, two- and three-flag forms.
 */
package app.layout.table.view;

import app.table.model.TableElement;

import emo.commonkit.border.BorderShape;

import layout.view.LayoutView;

public interface LayoutNode extends LayoutView {
	void clear();

	/**
	 * getOffset returns an int, while the table views give document offsets as long values.
	 */
	int getOffset();

	float getContentHeight();

	LayoutNode getPreFollow();

	LayoutNode getNextFollow();

	void setNextFollow(LayoutNode next);

	TableStrategy getStrategy();

	TableView getTableView();

	int getCacheSize();

	void setIsNeedLay(boolean needLay);

	void setInvalidate(boolean invalid, boolean nextInvalid);

	void setLagPaint(boolean lagPaint);

	void setBorder(BorderShape border);

	boolean isInvalide0();

	void invalidateTree(boolean invalid);

	void deleteNextFrag();

	int getType1();

	boolean contains(LayoutView view);

	TableElement getViewModel();

	void invalidateTree(boolean invalid, boolean nextInvalid);

	void invalidateTree(boolean invalid, boolean nextInvalid, boolean preInvalid);
}
