/*
 * Builds the layout views of a table: createRowLayout returns a row as a plain LayoutView, and
 * createCellLayout returns a TableView for one cell index of a given row view.
 */
package app.layout.table.view;

import doc.model.api.Document2;

import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.ViewSpan;

import layout.view.LayoutView;

import java.util.Vector;

public interface LayoutFactory {
	/**
	 * views and extraViews are raw Vectors, so their element types are not checked.
	 */
	LayoutView createRowLayout(Document2 doc, DocAttrs attrs, LayoutState state, ViewSpan span, LayoutView parent, Vector views, Vector extraViews, float x, float y, float width, float height, boolean flag, int index, short direction);

	TableView createCellLayout(TableRowView rowView, TableView tableView, Document2 doc, DocAttrs attrs, LayoutState state, int index, float width);
}
