/*
 * Answers pointer questions for tables in a text view. hitTest turns a point into a cursor or
 * action code. It checks, in order, the selected table's resize handle, body, region or corner,
 * border lines, and insert positions. When none of these match, it falls back to the generic move
 * state. locateCaret finds the insert mark, which is a kind code, a marker rectangle and a
 * document offset, for a point just beside a row or just above the first row. hitTest stores that
 * mark on the table state. refresh trims the shape selection so that only text objects holding the
 * table selection stay selected.
 */
package emo.table.control;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.layout.BorderUtil;
import app.layout.PageViewFactory;
import app.layout.SimpleRootView;
import app.layout.table.view.TableView;
import app.table.control.TableEditView;
import app.table.control.TableFactory;
import app.table.control.TableRubber;
import emo.commonkit.ShapeHelper;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.table.view.TableRowView;
import emo.table.view.TableViewUtil;
import emo.wp.control.TextObject;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

import com.android.java.awt.geom.Point2D;

public class TableControlUtilityHandler implements TableFactory {

	/**
	 * Every path that returns a table code first clears the state's insert mark so a stale marker
	 * is not drawn; the cast assumes the edit view is an FTTableState.
	 */
	@Override
	public int hitTest(SimpleTextView word, Point2D.Float point, TableEditView ftView) {

		// A non-negative index means a table cell is selected; the selected and unselected
		// branches differ only in the extra checks and in how move states 22 and 23 are treated.
		int index = TableCellUtil.getCellIndex(word, (byte) 0);

		if (index >= 0) { // 文字格处于选取状态
			if (ftView.isVertical()) {
				return -1;
			}
			if (ftView.isOnResize(point.x, point.y)) {
				((FTTableState) ftView).setInsertMark(null);// 清掉一个数据状态
				return 27;
			}
			if (ftView.containsPoint(point.x, point.y)) {
				((FTTableState) ftView).setInsertMark(null);
				// Direction 0 gives code 28, any other direction gives 65.
				return ftView.getSelection().getTableDirection() == 0 ? 28
						: 65;
			}

			if (ftView.isInRegion(point.x, point.y)
					|| ftView.isOnCorner(point.x, point.y)) {
				((FTTableState) ftView).setInsertMark(null);
				return 1;
			}

			FTTableState ftState = (FTTableState) ftView;
			if (ftState.isOnBorderLine(point.x, point.y)) {
				ftState.setInsertMark(null);
				// 24 when a specific border line was identified, 25 otherwise.
				return ftState.getBorderLineIndex() >= 0 ? 24 : 25;
			}

			// Insert marks are only looked for in zoom view type 0 of a document that has tables,
			// and never on component type 14.
			boolean pageWithTables = TableUtils.hasTables(word.getDocument())
					&& word.getViewTypeForZoom() == 0;
			boolean printerPage = (word.getComponentType() == 14);
			if (!printerPage && pageWithTables) {
				Object[] pos = locateCaret(word, point, ftView);
				ftState.setInsertMark(pos);
				// Insert kinds 2, 3, 5 and 6 lie on a marker hot spot and give code 1; kinds 1 and
				// 4 only show the marker and fall through to the move state.
				if (pos != null && pos.length == 3 && pos[1] != null) {
					int type = (Integer) pos[0];
					if (type == 2 || type == 3 || type == 5 || type == 6) {
						return 1;
					}
				}
			}
			return TableViewUtil.getMoveState(word, point);

		} else {
			// 未选取
			boolean pageWithTables = TableUtils.hasTables(word.getDocument())
					&& word.getViewTypeForZoom() == 0;
			boolean printerPage = (word.getComponentType() == 14);
			if (!printerPage && pageWithTables) {
				Object[] pos = locateCaret(word, point, ftView);
				((FTTableState) ftView).setInsertMark(pos);
				if (pos != null && pos.length == 3 && pos[1] != null) {
					int type = (Integer) pos[0];
					if (type == 2 || type == 3 || type == 5 || type == 6) {

						return 1;
					}
				}
			}
			// Without a selected table, move states 23 and 22 are reported as -1.
			int ret = TableViewUtil.getMoveState(word, point);
			if (ret == 23 || ret == 22) {
				return -1;
			}
			return ret;
		}
	}

	/**
	 * A control that fails to initialize is disposed before null is returned, so the caller only
	 * ever gets a ready control or null.
	 */
	@Override
	public TableRubber getControl(SimpleTextView word, long caretPos) {
		TableRubberControl rubber = new TableRubberControl();
		if (rubber.initialize(word, caretPos)) {
			return rubber;
		}
		rubber.dispose();
		return null;
	}

	/**
	 * With nothing selected, an active text edit is simply stopped. Otherwise each selected shape
	 * is deselected unless it is a text object whose range holds the table selection's start.
	 */
	@Override
	public void refresh(SimpleTextView word) {
		boolean printerPage = (word.getComponentType() == 14);
		if (printerPage) {
			return;
		}
		ShapeObject[] objs = ShapeHelper.expandObjects(word.getMediator().getSelectedObjects(2));
		TextObjectEditor textObject = word.getTextObject();
		if (objs == null) {
			if (textObject != null)
				word.getMediator().getView().stopEdit();
			return;
		}

		long start = 0;
		long end = 0;
		if (textObject != null) {
			start = textObject.getStartOffset();
			end = textObject.getEndOffset();
		}

		for (int j = 0, p = objs.length; j < p; j++) {
			boolean deSelect = true;
			ShapeEditor shapeEditor = null;
			long objStart = 0;
			long objEnd = 1;
			boolean shapeEditing = false;
			// Non-text shapes keep deSelect true and are always removed from the selection.
			if (objs[j].getDataByPointer() instanceof TextObject
					&& (shapeEditor = objs[j].getDataByPointer()) != null) {

				TextObject textObject2 = (TextObject) shapeEditor;
				objStart = textObject2.getStartOffset();
				objEnd = textObject2.getEndOffset();
				long docStart = -1;
				if (word.getFTState() != null) {
					if (word.getFTState().getSelection() != null)
						docStart = word.getFTState().getSelection().getStartOffset(word.getDocument());
				}
				shapeEditing = textObject2.isEditing();
				// The range is half-open, so with objStart 10 and objEnd 20 a start of 15 keeps
				// the shape and 20 deselects it. A negative start means no table selection, and
				// then text objects are kept.
				if ((docStart >= objStart && docStart < objEnd) || docStart < 0) {
					deSelect = false;
				}
			}
			if (deSelect) {

				word.getMediator().deSelect(objs[j]);

				if (shapeEditing)
					word.getMediator().getView().stopEdit(objs[j]);

				ShapeObject group = ShapeHelper.getTopObject(objs[j]);
				if (group != null)
					word.getMediator().deSelect(group);
				// If the removed shape's anchor lies inside the active text object's range, that
				// text edit is stopped too.
				if (textObject != null) {
					long selStart = word.getDocument().getPosition(objs[j].getPositionID());
					if (selStart >= start && selStart < end) {

						word.getMediator().getView().stopEdit();
					}
				}

			}

		}
	}

	public void reset() {
		// nothing to release
	}

	/**
	 * Returns {kind, marker rectangle, document offset}, or null when the point is near no insert
	 * position or there is no selected table. Kinds 1 to 3 mark a new row, with a horizontal
	 * marker; kinds 4 to 6 mark a new column, with a vertical marker.
	 */
	public Object[] locateCaret(SimpleTextView word, Point2D.Float point, TableEditView state) {

		TableView table = state.getSelection();
		if (table == null) {
			return null;
		}

		// 鼠标是否在选中表格的左侧或则右侧
		Object[] data;
		data = new Object[3];
		FloatRectangle relative = PageViewFactory.obtainRectangle();
		// The selected table's place in root units (the point is in the same units).
		FloatRectangle offset = BorderUtil.getViewInComponent((LayoutView) table, relative);
		// The table's position is read before the pooled rectangle is handed back with dispose.
		float mouseX = point.x - offset.x;
		float mouseY = point.y - offset.y;
		relative.dispose();

		LayoutView view = table.getChildView();
		while (view != null) {
			float X = view.getLayoutLocation((byte) 0);
			float Y = view.getLayoutLocation((byte) 1);
			float height = view.getLayoutSpan((byte) 1);
			view.getLayoutSpan((byte) 0);

			float offsetX = mouseX - X;
			float offsetY = mouseY - Y;
			float offsetBottom = offsetY - height;

			float radius = 24;
			// The row band is the 24 units to the left of the row's left edge. Within it, the top
			// 16 units of a row that has a previous row, or the bottom 16 of one that has a next
			// row, count. For a row at X 100, mouse X 90 gives offsetX -10, inside the band.
			if (offsetX <= 0 && offsetX + radius >= 0) {
				// near the top edge or the bottom edge of the row
				boolean inRow = offsetY >= 0 && offsetY <= 16;
				boolean inTwoRow = offsetBottom + 16 >= 0 && offsetBottom <= 0;
				if (inTwoRow && view.getNextView() != null
						|| inRow && view.getPreView() != null) {
					boolean neighbor = inTwoRow && view.getNextView() != null;
					float rowHeight = 0;
					// Near the bottom, the mark moves to the next row, and Y is shifted by this
					// row's height so the marker sits on the shared edge.
					if (neighbor) {
						view = view.getNextView();
						rowHeight = height;
						Y += rowHeight;
						X = view.getLayoutLocation((byte) 0);
					}
					// Hidden rows are skipped forward to the next visible one.
					LayoutView temp = view;
					while (temp.isHidden()) {
						temp = temp.getNextView();
						if (temp == null) {
							break;
						} else {
							if (!temp.isHidden()){
								view = temp;
								break;
							}
						}
					}
					// With no visible row after, the search turns back. It gives null if none is
					// visible or if the visible row found is the first row.
					if (temp == null && view.isHidden()) {
						temp = view;
						while (temp.isHidden()) {
							temp = temp.getPreView();
							if (temp == null) {
								return null;
							} else {
								if (!temp.isHidden()){
									if (temp.getPreView() == null) {
										return null;
									} else {
										view = temp;
										break;
									}
								}
							}
						}
						if (temp == null) {
							return null;
						}
					}

					// Kind 3 is the hot spot within 12 units of the top and 16 to the left; kind 2
					// is the same near the bottom edge of the row. Otherwise it is kind 1.
					data[0] = 1;
					if (offsetY >= 0 && offsetY <= 12  && offsetX <= 0 && offsetX + 16 >= 0 && !neighbor) {
						data[0] = 3;
					}
					if (offsetY <= rowHeight&& offsetY + 12 >= rowHeight && offsetX <= 0 && offsetX + 16 >= 0 && neighbor) {
						data[0] = 2;
					}
					float x = X;
					float y = Y;
					// Row coordinates are summed up through the parents until a type 18 root view,
					// whose content offset is added last.
					LayoutView p = view.getParent();
					while (p != null) {
						x += p.getX();
						y += p.getY();
						p = p.getParent();
						if (p != null && p.getType() == 18) {
							FloatRectangle perRelative = PageViewFactory.obtainRectangle();
							((SimpleRootView) p).getContentOffset(perRelative);
							x += perRelative.x;
							y += perRelative.y;
							perRelative.dispose();
							break;
						}
					}

					// A strip 4 units high, 12 units narrower than the row.
					data[1] = new FloatRectangle(x,
							y,
							view.getWidth() - 12, 4);
					data[2] = view.getStartOffset(view.getDocument());

					return data;
				}
			}
			// Column marks are only sought above the first row of a master table view, within 24
			// units above its top.
			if (offsetY <= 0 && offsetY + radius >= 0 && view.getPreView() == null && table.isMasterView()) {
				LayoutView cell = view.getChildView();
				// Stops at an end marker, so no mark is placed beyond the last real child.
				while (cell != null && !((TableRowView) cell).isEndMarker()) {
					TableRowView nextRow = (TableRowView) cell.getNextView();
					float cellX = cell.getLayoutLocation((byte) 0);
					cell.getLayoutLocation((byte) 1);
					float cellWidth = cell.getLayoutSpan((byte) 0);
					float cellOffset = offsetX - cellX;
					boolean inRow = cellOffset >= 0
							&& cellOffset <= 16;
					boolean inTwoRow = cellOffset >= cellWidth - 16
							&& cellOffset <= cellWidth;

					// Near a child's left edge (16 units) with one before it, or near its right
					// edge with a real child after it, counts as a column insert point.
					if (inTwoRow && nextRow != null && !nextRow.isEndMarker() || inRow
							&& cell.getPreView() != null) {
						data[0] = 4;
						float target = cellOffset - cellWidth;
						// Within 16 units above the top, the 12 units at the left edge give kind 6
						// and the 12 at the right edge give kind 5.
						if (offsetY <= 0 && offsetY + 16 >= 0) {
							if (cellOffset >= 0 && cellOffset <= 12) {
								data[0] = 6;
							}
							if (target <= 0 && target + 12 >= 0) {
								data[0] = 5;
							}
						}
						// Near the right edge the marker belongs to the next child, so it is
						// placed at that child's left.
						LayoutView target2 = inTwoRow && nextRow != null && !nextRow.isEndMarker() ? nextRow
								: cell;
						FloatRectangle abs = BorderUtil.getViewInComponent(target2, PageViewFactory.obtainRectangle());
						// A strip 4 units wide spanning the table's full height.
						data[1] = new FloatRectangle(abs.getX(), abs.getY(), 4, table.getHeight());
						abs.dispose();
						data[2] = target2.getStartOffset(target2
								.getDocument());
						return data;
					}
					cell = cell.getNextView();
				}
			}
			view = view.getNextView();
		}
		return null;
	}

}
