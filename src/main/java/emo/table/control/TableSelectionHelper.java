/*
 * Static helpers that connect a text view's caret and selection to the table model and its layout
 * views. Selection offsets mostly travel as flat arrays of [start, end) pairs. The selection array
 * read by applyCellShading and isOffsetUnselected is different: it holds a pair count at index 0,
 * and pair i sits at indexes 2i and 2i+1. Most methods turn these pairs into cells, rows or
 * columns, then apply formatting such as paragraph and vertical alignment, shading, borders,
 * indents or width mode, firing undo edits around the model change. Other methods compute and
 * paint the zoomed highlight rectangle of a selected cell and repaint touched rows, or fire
 * special document events that move the view's TableEditView into or out of a nested table while a
 * drag crosses a table boundary. State is shared through the static revisionFlag and through
 * TableCellUtil's static table holders, which locateTables fills before the shading, coloring and
 * column-selection paths read them.
 */
package emo.table.control;

import android.view.View;

import app.editor.ShapeObject;
import app.table.control.TableEditView;
import app.table.model.CellFormat;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import app.layout.table.view.TableCellView;
import app.layout.table.view.TableView;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import app.util.AwManager;
import app.layout.BorderAttrUtil;
import app.layout.DecorationView;
import app.layout.Justifier2;
import layout.view.LayoutGroup;
import app.layout.PageViewFactory;
import app.ui.labels2.MenuLabels;

import com.android.java.awt.AlphaComposite;
import com.android.java.awt.Color;
import com.android.java.awt.Composite;
import com.android.java.awt.Graphics;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;

import emo.commonkit.ShapeHelper;
import emo.commonkit.FillPaintKit;
import emo.commonkit.font.GraphicsContext;
import app.commonobj.style.BorderModel;
import emo.doors.BasicRange;
import emo.ebeans.Theme;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.table.model.TableChangeEvent;
import emo.table.model.TableRangeEditor;
import emo.table.model.undo.TableOpUndo;
import emo.table.model.undo.TableStructureUndo;
import emo.table.view.FTView;
import emo.table.view.TableChildView;
import emo.table.view.TableRowView;
import emo.table.view.TableViewUtil;
import emo.wp.control.CommentEditor;
import emo.wp.control.EWord;
import emo.wp.control.EditorUtil;
import emo.wp.control.TextObject;
import emo.wp.control.WPCaretHandler;
import emo.wp.control.WPEditActions;

import java.util.ArrayList;

public class TableSelectionHelper {

	/**
	 * Written by updateRevisionState after its check; while it is true from an earlier call, the
	 * revision warning dialog is not shown.
	 */
	private static boolean revisionFlag;

	public static boolean enabled;

	/**
	 * 判断是否在表格中
	 * @param doc 文档对象
	 * @param pos 位置
	 * @return 在表格中，返回true，否则false
	 */
	/**
	 * Resets the view's table state after rows or columns of its table were inserted or removed:
	 * the selected cell keys and the keyboard anchor are dropped, and when cells were removed the
	 * table view is dropped too (it is built again); the state then takes the table at the caret.
	 */
	public static void refreshSelection(SimpleTextView view, boolean removed) {
		TableEditView ft = view.getFTState();
		if (ft == null) {
			return;
		}
		ft.clearSelection();
		if (removed) {
			ft.setRangeSelection(null);
		}
		ft.update();
	}

	/**
	 * A document that CommentEditor reports as not editable gives false even when pos lies inside
	 * a table.
	 */
	public static boolean hasTableAt(Document2 doc, long pos) {
		if(!CommentEditor.isDocEditable(doc)){
			return false;
		}
		return TableUtils.findTableAt(pos, doc) != null;
	}

    /**
     * Returns true only when it fired a change event on the document and started a view event; the
     * result feeds the selectAll argument of a second call in updateSelectionOnDrag. selectOff
     * true enters a table: drag is enabled and a table reference is stored. False leaves it: the
     * reference is cleared. other is a second offset that must fall in the table being entered.
     */
    private static boolean applyFtSelection(final SimpleTextView view, long off, final boolean selectOff, boolean selectAll, long other) {
        Document2 doc = view.getDocument();
        Table drawTable = TableUtils.findTableAt(off, doc);
        TableEditView ft = view.getFTState();
        // Without a table at off, or a table without rows, or without table edit state on the
        // view, nothing changes.
        if (drawTable == null || drawTable.getRows() == null) {
            return false;
        }

        if (ft == null) {
            return false;
        }

        TableElement cell = drawTable.getCell(off, doc);
        long start = cell.getStartOffset();
        long end = cell.getEndOffset();
        // Only the last position of a cell can border a table that ends just before it; for any
        // other offset the method returns false at the bottom. Example: a cell spanning [40, 60)
        // with off 59 gives end 60 == off + 1, so the table at 58 is inspected.
        if (end == off + 1) {
            Table table = TableUtils.findTableAt(off - 1, doc);
            if (table == null) {
                return false;
            }

            TableElement ref = ft.getTableRef();
            // A different table at off - 1 that starts at or after this cell's start is nested
            // inside the cell and ends right before its last position; an enclosing table would
            // start before the cell and fails this test.
            if ((table != drawTable) && (table.getStartOffset() >= start)) {
                Element2 paghe = doc.getParagraph(off);
				STAttrStyleManager attrManger = doc.getAttributeStyleManager();
                // When the style manager reports both a show index and a level of at least 0 for
                // the paragraph at off, the state is left as it is.
                if (attrManger.getShowBNIndex(paghe) >= 0 && attrManger.getBNLevel(paghe) >= 0) {
                    return false;
                }

                // The event covers one character at off under special code 2097152. Flag 1024 goes
                // with drag enabled and the nested table stored as reference; flag 2048 goes with
                // both cleared.
                DocumentEvent ev = doc.createSpecialEvent(doc, off, 1, 2097152, 0);
                if (selectOff == true) {
                    ev.setTableRange(new TableChangeEvent(drawTable, drawTable, -1, null, null, 1024));
                    ft.setDragEnabled(true);
                    ft.setTableRef(table);
                } else {
                    ev.setTableRange(new TableChangeEvent(drawTable, drawTable, -1, null, null, 2048));
                    ft.setDragEnabled(false);
                    ft.setTableRef(null);
                }
                // The document change is fired before view.startViewEvent(), and this pair runs
                // only on the paths that return true.
                doc.fireChangedUpdate(ev);
                view.startViewEvent();
                return true;
            }

            DocumentEvent ev;
            // Exit path, used when neither selectAll nor selectOff is set while the state is
            // inside a table and holds a reference. The 2048 event is fired at the reference's end
            // offset against the table found there, and the reference is then forgotten.
            if (selectAll == false && selectOff == false && ft.isInside() && ref != null) {
                long offset = ref.getEndOffset();
                Table renderTable;
                renderTable = TableUtils.findTableAt(offset, doc);
                ev = doc.createSpecialEvent(doc, offset, 1, 2097152, 0);
                ev.setTableRange(new TableChangeEvent(renderTable, renderTable, -1, null, null, 2048));
                ft.setDragEnabled(false);
                ft.setTableRef(null);
            } else if (selectAll == false && selectOff == false && ft.isInside() == false && ref == null) {
                Table renderTable = TableUtils.findTableAt(other, doc);
                Table nextTable = TableUtils.findTableAt(off + 1, doc);
                if (nextTable == null || nextTable == drawTable || renderTable != nextTable) {
                    return false;
                }

                TableElement nonEmpty = nextTable.getCell(off + 1, doc);
                // other must lie in the first cell of the next table; an offset further inside
                // that table does not qualify.
                if (nonEmpty.getStartOffset() <= other && nonEmpty.getEndOffset() > other) {
                    ev = doc.createSpecialEvent(doc, off + 1, 1, 2097152, 0);
                    ev.setTableRange(new TableChangeEvent(nextTable, nextTable, -1, null, null, 1024));
                    ft.setDragEnabled(true);
                    ft.setTableRef(drawTable);
                } else {
                    return false;
                }
            } else {
                return false;
            }

            doc.fireChangedUpdate(ev);
            view.startViewEvent();
            return true;
        }
        return false;
    }

	/**
	 * 判断偏移位置是否在给定的[起始,结束]范围数组中
	 * */
	public static boolean containsOffset(long off, long[] offsets) {
		if (offsets != null) {
			for (int i = 0; i < offsets.length; i += 2) {
				if (offsets[i] < offsets[i + 1]) {
					if (off >= offsets[i] && off < offsets[i + 1]) {
						return true;
					}
				} else {
					// Reversed pair: the smaller value is included and the larger one is excluded,
					// so both directions give half-open ranges of the same size.
					if (off < offsets[i] && off >= offsets[i + 1]) {
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * Repaints only the rows around start and end rather than the whole view, unless the area type
	 * at start requires a full repaint. Several cases return without painting.
	 */
	private static void repaintSelectionRange(SimpleTextView view, long start, long end) {
		TableEditView ft = view.getFTState();
		TableRowView rvs = null;
		LayoutView lvs = TableViewUtil.findLayoutAt(view, start, false);
		if (lvs != null) {
			rvs = (TableRowView) TableSpanUtil.findViewAt(lvs, start, false);
			if (rvs == null) {
				return;
			}

			// When the caret at end is still in the start row's cell, a single selected text shape
			// with no active text object turns visible mode on. Otherwise, with no selection under
			// way, nothing needs repainting.
			if (Justifier2.isCaretInTable((app.layout.table.view.TableCellView) rvs, false, end)) {
				ShapeObject[] s = view.getMediator().getSelectedObjects();
				if (view.getTextObject() == null && s != null && getSelectedTextObject(s) != null) {
					ft.setVisibleMode(true);
				} else if (ft.isSelecting() == false) {
					return;
				}
			}
		}

		// A layout at end with no cell view there aborts the repaint, just as a missing row view
		// at start does.
		LayoutView lve = TableViewUtil.findLayoutAt(view, end, false);
		TableCellView rve = null;
		if (lve != null) {
			rve = TableSpanUtil.findViewAt(lve, end, false);
			if (rve == null) {
				return;
			}
		}

		// A caret move that stays inside one row, while nothing is being selected, leaves the
		// highlight unchanged.
		if (ft.isSelecting() == false && rvs == rve) {
			return;
		}

		// When getAreaType(start) equals either of the two masks checked here, the whole view
		// repaints; other areas repaint the start and end rows separately.
		long typeMask = ElementFactory.getAreaType(start);
		if (typeMask == 1152921504606846976L || typeMask == 2305843009213693952L) {
			view.repaint();
		} else {
			if (rvs != null && rvs.getStrategy().isReady()) {
				float zoom = view.getZoom();
				FloatRectangle bounds = PageViewFactory.obtainRect();
				TableViewUtil.fillRowBounds(rvs, bounds);
				// Row bounds are in layout units and are scaled by zoom, then padded by one pixel
				// on each side. Example: bounds (10, 20, 100, 30) at zoom 1.5 give repaint2(14,
				// 29, 152, 47).
				view.repaint2((int) (bounds.x * zoom) - 1, (int) (bounds.y * zoom) - 1, (int) (bounds.width * zoom) + 2, (int) (bounds.height * zoom) + 2);
				// The rectangle obtained from PageViewFactory is released with dispose() as soon
				// as its values are used.
				bounds.dispose();
			}
			if (rve != null && rve.getStrategy().isReady()) {
				float zoom = view.getZoom();
				FloatRectangle bounds = PageViewFactory.obtainRect();
				TableViewUtil.fillRowBounds((TableRowView) rve, bounds);
				view.repaint2((int) (bounds.x * zoom) - 1, (int) (bounds.y * zoom) - 1, (int) (bounds.width * zoom) + 2, (int) (bounds.height * zoom) + 2);
				bounds.dispose();
			}
		}
	}

	/**
	 * 用于判断给定的视图是不是表格视图
	 * @param child 子视图
	 * @return 是表格视图则返回true，否则返回false
	 */
	public static boolean isTableWordView(View child) {
		// Only an EWord can qualify; other views, including null, fail the instanceof test and
		// give false.
		EWord word = null;
        if (child instanceof EWord) {
            word = (EWord) child;
        }
        if (word == null) {
            return false;
        }
        // Word types 2 through 9 count as table words; every other type gives false.
        switch (TableCellUtil.getWordType(word)) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            return true;
        default:
            return false;
        }
	}

	/**
	 * Pairs are checked from the last to the first. A cell counts as filled when its format is not
	 * flagged by isItalic() and it spans more than one position. Example: [40, 41) is empty and
	 * [40, 45) is filled. A null right cell ends the whole search with false, even if later pairs
	 * would match.
	 */
	public static boolean hasNonEmptyCell(Table drawTable, final long[] offset) {
		for (int i = offset.length - 1; i > 0; i -= 2) {
			TableCell leftCell = drawTable.getCell(offset[i - 1], drawTable.getDocument());
			// offset[i] is the exclusive end of the pair, so offset[i] - 1 is the last position
			// inside it.
			TableCell rightCell = drawTable.getCell(offset[i] - 1, drawTable.getDocument());
			if (!leftCell.getFormat().isItalic() && leftCell.getEndOffset() - leftCell.getStartOffset() > 1) {
				return true;
            }
            if(rightCell == null)
                return false;
			if (rightCell != null && !rightCell.getFormat().isItalic() && rightCell.getEndOffset() - rightCell.getStartOffset() > 1) {
				return true;
            }
            // Cells strictly between the two ends are tested too, one per index. Example: left
            // index 1 and right index 4 give two steps, for indexes 2 and 3, each moving
            // getPrevCell() from the current left cell.
            int start = leftCell.getIndex() + 1;
            int end = rightCell.getIndex() - 1;
            while(start <= end){
                leftCell = leftCell.getPrevCell();
                if(!leftCell.getFormat().isItalic() && (leftCell.getEndOffset() - leftCell.getStartOffset()) > 1){
                    return true;
                }
                start++;
            }
		}
		return false;
	}

	/**
	 * 绘制选框
	 * @return 被绘制的矩形框
	 */
	public static Rectangle paintCellHighlight(SimpleTextView view, Graphics g, long offset, long offset2, FloatRectangle bounds, LayoutView lv, float layoutX, float layoutY, float zoom, Color compositeColor) {
        // Computes the rectangle, in zoomed pixels, that highlights lv inside its row, then fills
        // it with compositeColor under a clip. The rectangle is returned even when the fill is
        // skipped. Graphics state, clip and composite are restored before returning.
        GraphicsContext gg = (GraphicsContext) g;
		Composite old = gg.getComposite();
        // AlphaComposite rule 3 is SRC_OVER. At 0.15 alpha the highlight is translucent, but only
        // while Theme.shadowSoft is not fully opaque.
        int a = Theme.shadowSoft.getAlpha();
        AlphaComposite type = AlphaComposite.getInstance(3, 0.15f);
		if(a != 255)
	        gg.setComposite(type);

        // isComposite marks a LayoutGroup parent and isTbDrawer a parent of type 41. Both make the
        // code below treat lv as one fragment among siblings.
        boolean isComposite = ((lv.getParent() instanceof LayoutGroup) ? true : false);
        boolean isTbDrawer = lv.getParent() != null && lv.getParent().getType() == 41;
        Rectangle area = new Rectangle();

        // The graphics state saved here is restored at the end, which undoes the clipRect applied
        // below; the composite is put back separately.
        Object shape = com.android.java.awt.GraphicsUtil.c(g);
        Rectangle bd = g.getClipBounds();

        Color def = g.getColor();
        g.setColor(compositeColor);
        LayoutView parentLayoutView = lv.getParent();

        // The first ancestor of type 3 supplies the direction that picks the branch. With no such
        // ancestor the direction defaults to 2, which selects the vertical branch.
        while (parentLayoutView != null && parentLayoutView.getType() != 3) {
            parentLayoutView = parentLayoutView.getParent();
        }

        byte rowDireat = (parentLayoutView != null) ? (byte) parentLayoutView.getDirection() : 2;
        TableRowView trvv;

        // Directions other than 2 and 3: x comes from lv's location on axis 0. y is turned into
        // row coordinates by subtracting each ancestor's y until a TableRowView is reached.
        if (rowDireat != 2 && rowDireat != 3) {
            float x, y, w, h;
            float rightInset;
            float leftInset = 0;

            x = layoutX + lv.getLayoutLocation((byte) 0);
            y = layoutY;
            LayoutView rowView = parentLayoutView;
            while (rowView != null && !(rowView instanceof TableRowView)) {
                y -= rowView.getY();
                rowView = rowView.getParent();
            }

            trvv = (TableRowView) rowView;

            // Direction 1 swaps the insets: the last fragment takes the parent's left inset and
            // shifts x back by it, while the first fragment takes the parent's right inset.
            if (rowDireat == 1) {
                if (lv.getNextView() == null) {
                    rightInset = parentLayoutView.getLeftInset();
                    x -= rightInset;
                } else {
                    rightInset = 0;
                }
                if (lv.getPreView() == null) {
                    leftInset = parentLayoutView.getRightInset();
                }
                // The x and layoutX terms cancel, so w = span + rightInset + leftInset. Example:
                // span 50 with insets 2 and 3 gives 55.
                w = lv.getLayoutSpan((byte) 0) + x + layoutX + rightInset - (x + layoutX - leftInset);
                h = trvv.getHeight();
                // Inside a group, the first fragment's height runs from y to lv's bottom. The last
                // fragment's height runs from lv's y to the bottom of the row, and its y1 is
                // chosen by whether it also has a previous view.
                if (isComposite) {
                    boolean isLayoutViewCellHighlight = (lv.getPreView() == null) != true;

                    if (isLayoutViewCellHighlight == false) {
                        h = layoutY + lv.getLayoutSpan((byte) 1) - y;
                    }
                    if (lv.getNextView() == null) {
                        float y1;
                        if (isLayoutViewCellHighlight) {
                            y1 = layoutY + lv.getY();
                        } else {
                            y1 = y;
                        }
                        h = y + trvv.getHeight() - lv.getY();
                        y = y1;
                    }
                }
            } else {
                h = trvv.getHeight();
                rightInset = (lv.getNextView() == null) ? parentLayoutView.getRightInset() : 0;
                if (lv.getPreView() == null) {
                    leftInset = parentLayoutView.getLeftInset();
                    x -= leftInset;
                }
                w = lv.getLayoutSpan((byte) 0) + x + layoutX + rightInset - (x + layoutX - leftInset);
            }

            // Width and height are differences of rounded edges, so neighbouring highlights meet
            // without gaps. Example: x 10.6 and w 20.6 at zoom 1 give x 10 and width 21 (31 − 10),
            // where casting w alone would give 20.
            area.x = (int) (x * zoom);
            area.y = (int) (y * zoom);
            area.width = (int) ((x + w) * zoom) - area.x;
            area.height = (int) ((y + h) * zoom) - area.y;
            if (rowDireat == 1) {
                // Decorated parents stretch the area by the decoration's inset plus its parent's
                // inset. An only child covers the decoration's full span. In direction 1 the first
                // child grows to the right and the others grow to the left.
                if (isTbDrawer) {
                    DecorationView layoutview = (DecorationView) lv.getParent();
                    LayoutView layout = layoutview.getParent();
                    if (layoutview.hasSingleChild()) {
                        area.x -= (int) ((layoutview.getLeftInset() + layout.getLeftInset()) * zoom);
                        area.width = (int) ((layoutview.getLayoutSpan((byte) 0) + rightInset + leftInset + layout.getLeftInset() + layout.getRightInset()) * zoom);
                    } else {
                        if (layoutview.getChildView() == lv) {
                            area.width += (int) ((layoutview.getRightInset() + layout.getRightInset()) * zoom);
                        } else {
                            area.x -= (int) ((layoutview.getLeftInset() + layout.getLeftInset()) * zoom);
                            area.width += (int) ((layoutview.getLeftInset() + layout.getLeftInset()) * zoom);
                        }
                    }
                }
            } else {
                // Same stretch for the other directions, with the sides reversed: the first child
                // grows to the left and the others grow to the right.
                if (isTbDrawer) {
                    DecorationView layoutview = (DecorationView) lv.getParent();
                    LayoutView layout = layoutview.getParent();
                    if (layoutview.hasSingleChild()) {
                        area.x -= (int) ((layoutview.getLeftInset() + layout.getLeftInset()) * zoom);
                        area.width = (int) ((layoutview.getLayoutSpan((byte) 0) + rightInset + leftInset + layout.getLeftInset() + layout.getRightInset()) * zoom);
                    } else {
                        if (layoutview.getChildView() != lv) {
                            area.width += (int) ((layoutview.getRightInset() + layout.getRightInset()) * zoom);
                        } else {
                            area.x -= (int) ((layoutview.getLeftInset() + layout.getLeftInset()) * zoom);
                            area.width += (int) ((layoutview.getLeftInset() + layout.getLeftInset()) * zoom);
                        }
                    }
                }
            }

        } else {

            float y, w, h;
            float topInset;
            float bottomInset = 0;
            // Vertical branch: y comes from axis 1. layoutX is brought into row coordinates by
            // subtracting each ancestor's x until the view of type 29, which is then used as the
            // row view.
            y = layoutY + lv.getLayoutLocation((byte) 1);

            LayoutView rowView = parentLayoutView;
            while (rowView != null && rowView.getType() != 29) {
                rowView.getX();
                layoutX -= rowView.getX();
                rowView = rowView.getParent();
            }

            trvv = (TableRowView) rowView;

            // Rows whose getType1() is not 36 add the parent's top inset on the first fragment and
            // its bottom inset on the last; rows of type 36 add neither.
            if(trvv.getType1() != 36){
                bottomInset = (lv.getNextView() == null) ? parentLayoutView.getBottomInset() : 0;
                topInset = (lv.getPreView() == null) ? parentLayoutView.getTopInset() : 0;
                y -= topInset;
            } else {
                topInset = 0;
            }
            
            //计算当前选择区域的宽和高
            w = trvv.getWidth();
            h = lv.getLayoutSpan((byte) 1) + bottomInset + topInset;
            
            int type1 = trvv.getType1();
            // Type 36 rows pad the height when the parent and the row differ by at most one unit.
            // Equal heights add 1. A difference of 1 adds 2, but only when the row's parent has no
            // next view.
            if (type1 == 36) {
                int w1 = Math.abs((int) (parentLayoutView.getHeight() - trvv.getHeight()));
                //两个视图的高度相差不超过1时补足选择区域的高度
                if (w1 <= 1) {
                    if (w1 == 0) {
                        h += 1;
                    } else if (trvv.getParent().getNextView() == null) {
                        h += w1 + 1;
                    }
                }
            }

            TableView attr = trvv.getTableView();
            // In a top-level table's first row, direction 0 moves the highlight right by the left
            // margin and narrows it by the same amount. Direction 1 narrows it by the right
            // margin.
            if (attr.isInnerTable() == false && trvv.getPreView() == null) {
            	 //根据表格方向调整选择背景的x位置和宽度
            	if (attr.getTableDirection() == 0) {
                    layoutX += trvv.getLeftMargin();
                    trvv.getLeftMargin();
                    w -= trvv.getLeftMargin();
                } else if (attr.getTableDirection() == 1) {
                    w -= trvv.getRightMargin();
                }
            }

            area.x = (int) (layoutX * zoom);
            area.y = (int) (y * zoom);
            area.width = (int) ((layoutX + w) * zoom) - area.x;
            area.height = (int) ((y + h) * zoom) - area.y;

            // Decorated parents stretch vertically. An only child gets the full span plus insets;
            // otherwise the first child grows upward and the others grow downward.
            if (isTbDrawer) {
                DecorationView layoutview = (DecorationView) lv.getParent();
                LayoutView layout = layoutview.getParent();
                if (!layoutview.hasSingleChild()) {
                    if (layoutview.getChildView() == lv) {
                        area.y -= (int) ((layoutview.getTopInset() + layout.getTopInset()) * zoom);
                        area.height += (int) ((layoutview.getTopInset() + layout.getTopInset()) * zoom);
                    } else {
                        area.height += (int) ((layoutview.getBottomInset() + layout.getBottomInset()) * zoom);
                    }
                } else {
                    area.y -= (int) ((layoutview.getTopInset() + layout.getTopInset()) * zoom);
                    area.height = (int) ((layoutview.getLayoutSpan((byte) 1) + bottomInset + topInset + layout.getTopInset() + layout.getBottomInset()) * zoom);
                }
            }
        }
        int bdx = bd.x;
        int bdy = bd.y;
        int bdwidth = bd.width;
        int bdheight = bd.height;
        // The clip becomes the intersection of the old clip and the area, unless the row view
        // disables clipping. Example: clip (0, 0, 100, 100) and area (80, 90, 40, 30) give clip
        // (80, 90, 20, 10).
        if(trvv == null || !trvv.isClipDisabled()){
            float x = Math.max(bd.x, area.x);
            float w1 = Math.min(bd.x + bd.width, area.x + area.width) - x;
            float y = Math.max(bd.y, area.y);
            g.clipRect((int) x, (int) y, (int) w1, (int) (Math.min(bd.y + bd.height, area.y + area.height) - y));
        }
        // The fill happens when lv sits directly under the direction ancestor, or, for decorated
        // and grouped parents, only on their first or last fragment. Other middle fragments return
        // their area unpainted.
        if (lv.getParent() == parentLayoutView || ((isTbDrawer || isComposite) && (lv.getNextView() == null || lv.getPreView() == null))) {
            if(compositeColor.getAlpha() <= 0) {	// 透明颜色时使用异或模式绘制
                g.setXORMode(Color.white);
            }
            g.fillRect(area.x, area.y, area.width, area.height);
            // setPaintMode ends any XOR mode before the original color is restored.
            g.setPaintMode();
            g.setColor(def);
        }
        com.android.java.awt.GraphicsUtil.restore(g, shape);
        gg.setComposite(old);
        return area;
	}

	/**
	 * 更新表格的修订状态
	 * @param newFlag 新标记
	 * @param offset 指定位置，为-1时使用光标位置
	 */
	public static boolean updateRevisionState(boolean newFlag, SimpleTextView textView, long offset) {
		// The warning shows only when table revisions are enabled, the document tracks revisions,
		// no earlier call set the flag, and no revision exists at the offset. An offset of -1
		// means the caret's focus offset. The result is false only when the warning returns 2.
		int state = 0;
		if(TableCellUtil.revisionEnabled && textView.getDocument().isTrackRevisions() && !revisionFlag //开启修订功能
				&& !TextControl.isRevisionAt(textView.getDocument(), offset == -1 ? textView.getCaret().getFocusOffset() : offset)) {
			state = AwManager.showErrorKey("q21048");
		}

		// The flag is stored after the check, so it takes effect from the next call onward.
		if(newFlag){
			revisionFlag = true;
		}else{
			revisionFlag = false;
		}

		return state != 2;
	}

	/**
	 * 同步选择图形对象
	 */
	public static void syncObjectSelection(SimpleTextView tv, boolean isDrawingMode) {
		// Component type 14 is skipped entirely.
		if(tv.getComponentType() != 14){
    		ShapeObject[] selected = tv.getMediator().getSelectedObjects();
    		// Outside drawing mode, every selected shape whose data is not a TextObject is
    		// deselected, together with its parent object when one exists.
    		if (selected != null && isDrawingMode == false) {
    			for(int i = 0, len = selected.length; i < len; i++) {
    				if(!(selected[i].getDataByPointer() instanceof TextObject)){
    					tv.getMediator().deSelect(selected[i]);
    					ShapeObject obj = ShapeHelper.getParentObject(selected[i]);
                        if (obj != null) {
                            tv.getMediator().deSelect(obj);
                        }
    				}
    			}
    		}

    		if(tv.getTextObject() != null){	// 同步图形对象的选择和光标的选择
    			ShapeObject s = tv.getTextObject().getSolidObject();
    			// The text object's solid shape is selected and its state synchronized, unless it
    			// is already selected or has object type 23.
    			if(s.isSelected() == false && s.getObjectType() != 23){
    				s.setSelected(tv.getMediator().getView(), true);
    				tv.getMediator().synchronizeState(s);
    			}
    		}
    	}
	}

	/**
	 * 设置表格单元格的垂直对齐和段落对齐方式
	 * */
	private static void applyCellAlignment(SimpleTextView view, Table drawTable, long[] offset, byte ptype, byte vtype) {
		// The orientation is read once from the paragraph at offset[0]. Paragraphs in other
		// directions then get alignment 0 and 2 swapped by adjustAlignForDirection. A ptype of -1
		// keeps each paragraph's own alignment type.
		Document2 doc = view.getDocument();
		STAttrStyleManager a = doc.getAttributeStyleManager();
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		int len = offset.length;
		int orentation = a.getDirection(doc.getParagraph((long) offset[0]));

		// A single pair has three cases: it fits in one cell, it is exactly the whole table, or it
		// covers part of one row.
		if(len == 2){
            TableCell cell = drawTable.getCell(offset[0], doc);
            // The selection lies within one cell. Only that cell is aligned, and the selection is
            // reset to the cell's full range.
            if(cell.getEndOffset() >= offset[1]){
                int verticalAlign = getDirectionAdjustedAlign(cell.getFormat(), vtype);
                
                cell.getFormat().setVerticalAlign(verticalAlign);

                if(ptype == -1){
                    ptype = (byte) a.getParaAlignType(doc.getParagraph(cell.getStartOffset()).getAttributes());
                }
                applyParaAlign(doc, cell, a, attrs, orentation, ptype);
				view.getCaret().setSelectionArray(new long[]{cell.getStartOffset(), cell.getEndOffset()}, 0);
				return;
			}else if(drawTable.getStartOffset() == offset[0] && drawTable.getEndOffset() == offset[1]){
                int vertical = drawTable.getRowCount();
                TableRow row;
                for(int i = 0; i < vertical; i++){
                    row = drawTable.getRow(i);
                    int ho = row.getChildrenCount();
                    for(int j = 0; j < ho; j++){
                        TableCell c = row.getCell(j);
                        // Vertical alignment is written only to cells that are not isSelected()
                        // and are isMerged(); paragraph alignment is applied to every cell.
                        if(!c.isSelected() && c.isMerged()){
                            int verticalAlign = getDirectionAdjustedAlign(c.getFormat(), vtype);
                            c.getFormat().setVerticalAlign(verticalAlign);
                        }
                        
                        byte alignType = ptype != -1 ? ptype
                                : (byte) a.getParaAlignType(doc.getParagraph(c.getStartOffset()).getAttributes());
                        applyParaAlign(doc, c, a, attrs, orentation, alignType);
					}
				}
				return;
			}

			int col, col1, curRow;
			curRow = drawTable.getRow(offset[0], doc).getIndex();
			TableCell endCell = drawTable.getCell(offset[1] - 1 , doc);
			col = cell.getIndex();
			col1 = endCell.getIndex();
			// An end cell flagged isSelected() is left out, so the column range stops one index
			// earlier. Example: start index 1 and end index 3 flagged give two cells, 1 and 2.
			if (endCell.isSelected()) {
				--col1;
			}
			int len2 = col1 - col + 1;
			for (int i = 0; i < len2; ++i) {
                TableCell c = drawTable.getCell(curRow, col++);
                if(!c.isSelected() && c.isMerged()){
                    int verticalAlign = getDirectionAdjustedAlign(c.getFormat(), vtype);
                    c.getFormat().setVerticalAlign(verticalAlign);
                }
                byte alignType = ptype != -1 ? ptype
                        : (byte) a.getParaAlignType(doc.getParagraph(c.getStartOffset()).getAttributes());
                applyParaAlign(doc, c, a, attrs, orentation, alignType);
			}
			return;
		}

		int col, col1;

		// With several pairs, each pair is handled as one row. The end is moved to the last
		// position inside the pair before its cell is looked up.
		for(int k = 0; k < len; k += 2){
			int col11;
			long start = offset[k], end = offset[k + 1] - 1;
			TableRow r = (TableRow) drawTable.getRow(start, doc);
			TableElement cell = drawTable.getCell(start, doc);
			TableCell cell1 = drawTable.getCell(end, doc);
			col = cell.getIndex();
			col1 = cell1.getIndex();
			if (cell1.isSelected()) {
				--col1;
				cell1 = drawTable.getCell(end - 1, doc);
			}
			col11 = col1 - col + 1;
			for (int m = 0; m < col11; ++m) {
				int curCol = col++;
				TableCell c = (TableCell) r.getCell(curCol);
                if(!c.isSelected() && c.isMerged()){
                    int verticalAlign = getDirectionAdjustedAlign(c.getFormat(), vtype);
                    c.getFormat().setVerticalAlign(verticalAlign);
                }
                byte alignType = ptype != -1 ? ptype
                        : (byte) a.getParaAlignType(doc.getParagraph(c.getStartOffset()).getAttributes());
                applyParaAlign(doc, c, a, attrs, orentation, alignType);
			}

		}
	}

	/**
	 * aarr holds the pair count at index 0, with pair i at 2i and 2i+1; pairs are handled from
	 * last to first. Each pair's cells get the value through setRotation, and each touched table
	 * has its cell lines removed for that pair.
	 */
	private static void applyCellShading(Document2 doc, long [] aarr, int color){
        // TableCellUtil's shared holders are created on first use, because locateTables writes its
        // results into them.
        if (TableCellUtil.tableHolderA == null) {
            TableCellUtil.tableHolderA = new Table[1];
            TableCellUtil.tableHolderB = new Table[1];
        }
		Table drawTable = null;
        long insetLeft = aarr[0];
		for (int i = (int) insetLeft; i > 0; --i) {
			int pos = 2 * i;
            long start = aarr[pos];
			long end = aarr[pos + 1];

			long[] sd = new long[] {start, end};
            // The relation returned by locateTables decides which holder names the table, possibly
            // after stepping to its parent, and which end of the pair selects the cell.
            int relation = TableCellUtil.locateTables(doc, null, TableCellUtil.tableHolderA, TableCellUtil.tableHolderB, start, end - 1);

            switch (relation) {
            case 0:
                TableCellUtil.tableHolderA[0] = TableUtils.findTableAt(start, doc);
                if (TableCellUtil.tableHolderA[0] != null) {
                    drawTable = TableCellUtil.tableHolderA[0];
                    if (doc.getUndoFlag()) {
                        // The undo edit, with code 12 over the pair, is fired before the format
                        // changes so it can record the prior state.
                        doc.fireUndoableEditUpdate(new TableOpUndo(drawTable, sd, 12));
                    }
                    TableCell cell = TableCellUtil.tableHolderA[0].getCell(start, doc);
                    cell.getFormat().setRotation(color);
                }
                break;
            case 1:
                if ((TableCellUtil.tableHolderB[0] = (Table) TableCellUtil.tableHolderB[0].getParent()) != null) {
                    drawTable = TableCellUtil.tableHolderB[0];
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new TableOpUndo(drawTable, sd, 12));
                    }
                    TableCell cell = TableCellUtil.tableHolderB[0].getCell(start, doc);
                    cell.getFormat().setRotation(color);
                }
                break;
			case 2:
				if ((TableCellUtil.tableHolderA[0] = (Table) TableCellUtil.tableHolderA[0].getParent()) != null) {
                    drawTable = TableCellUtil.tableHolderA[0];
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new TableOpUndo(drawTable, sd, 12));
					}
                    TableCell cell = TableCellUtil.tableHolderA[0].getCell(end, doc);
                    cell.getFormat().setRotation(color);
				}
				break;
            case 3:
                if ((TableCellUtil.tableHolderA[0] = (Table) TableCellUtil.tableHolderA[0].getParent()) != null) {
                    drawTable = TableCellUtil.tableHolderA[0];
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new TableOpUndo(drawTable, sd, 12));
                    }
                    TableCell cell = TableCellUtil.tableHolderA[0].getCell(start, doc);
                    cell.getFormat().setRotation(color);
                }
                break;
            case 4: {
                // Relation 4 covers several cells. Each row range from getRangeOfTable is walked
                // from its start cell to its end cell; an end cell flagged isSelected() is
                // replaced by its right cell.
                long[] offsets = TableCellUtil.getRangeOfTable(start, end, TableCellUtil.tableHolderA[0]);
                int offset = offsets.length;
                drawTable = TableCellUtil.tableHolderA[0];
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new TableOpUndo(drawTable, sd, 12));
                }

                for (int m = 0; m < offset; m += 2) {
                    TableElement cell1 = TableCellUtil.tableHolderA[0].getCell(offsets[m], doc);
                    TableCell cell2 = TableCellUtil.tableHolderA[0].getCell(offsets[m + 1] - 1, doc);
                    if (cell2.isSelected()) {
                        cell2 = cell2.getRightCell();
                    }

                    int startRow = cell1.getParent().getIndex();
                    int startCol = cell1.getIndex();
                    int endCol = cell2.getIndex();

                    for (int n = startCol; n <= endCol; ++n) {
                        TableCellUtil.tableHolderA[0].getCell(startRow, n).getFormat().setRotation(color);
                    }
                }
                break;
            }
            }

			// Resetting drawTable keeps a later pair that matches no table from removing lines on
			// the previous pair's table.
			if (drawTable != null) {
				TableRangeEditor.removeCellLines(drawTable, sd);
				drawTable = null;
			}
		}
	}

	/**
	 * 设置表格中单元格垂直/段落对齐方式
	 * @param paraAlignType 段落对齐方式
	 * @param vType 垂直对齐方式
	 */
	public static void applyAlignmentToSelection(SimpleTextView view, byte paraAlignType, byte vType) {

		// With no multi-range offsets, the plain selection start and end form one pair.
		long[] offset = ((WPCaretHandler) view.getCaret()).getSelectedOffsets();
        if(offset == null){
            offset = new long[]{view.getSelectionStart(), view.getSelectionEnd()};
        }
		int len = offset.length;

		Table drawTable = null;
		// A collapsed selection uses the table at the caret. Otherwise the table comes from the
		// selection array, and a single pair is converted by getRangeOfTable before alignment is
		// applied.
		if(offset[0] == offset[1]){
            drawTable = TableUtils.findTableAt(offset[0], view.getDocument());
        }else{
            drawTable = TableCellUtil.getTable(view.getDocument(), view.getSelectionArray());
            if (len == 2) {
                offset = TableCellUtil.getRangeOfTable(offset[0], offset[1], drawTable);
            }
        }

        if (drawTable == null) {
            return;

        }

		applyCellAlignment(view, drawTable, offset, paraAlignType, vType);
	}

	/**
	 * 选择一个表格区域
	 * @param r0 起始行索引
	 * @param c0 起始列索引
	 * @param r1 结束行索引
	 * @param c1 结束列索引
	 * @param drawTable 表格对象
	 */
	public static void selectGridRange(SimpleTextView view, int r0, int c0, int r1, int c1, Table drawTable) {
		// Columns are fixed by the first row: from the start column of cell (r0, c0) to the end
		// column of cell (r0, c1). Each row from r0 to r1 then contributes one pair.
		TableElement cell = drawTable.getCell(r0, c0);
		TableElement cell2 = drawTable.getCell(r0, c1);

		int col1 = cell.getRange().getStartColumn();
		int col3 = cell2.getRange().getEndColumn();
		int row0 = r0, row1 = r1;

		// Two entries per row; rows 2 to 4 give six entries.
		long[] offset = new long[(row1 - row0 + 1) * 2];
		int pos = 0;
		while (r0 <= r1) {
			int col2 = drawTable.getRow(r0).getCellIndex();
			int col4 = drawTable.getRow(r0).getCellCount();
			// A column outside a row's range from getCellIndex() to getCellCount() falls back to
			// that row's first or last grid cell, so rows shaped differently still yield a pair.
			offset[pos++] = drawTable.getCellForGrid(r0, (col1 >= col2 && col1 <= col4) ? col1 : col2).getStartOffset();
			offset[pos++] = drawTable.getCellForGrid(r0, (col3 >= col2 && col3 <= col4) ? col3 : col4).getEndOffset();
			r0++;
		}
		// The caret gets offset[0] before the selection array is replaced.
		view.getCaret().addOffset(offset[0]);
		view.getCaret().setSelectionArray(offset, 0);
	}

	/**
	 * A cell with one child is aligned with a single call over its whole range. Otherwise its
	 * paragraphs are handled from last to first, and a paragraph of type 0 is treated as a nested
	 * table whose cells are aligned recursively. attrs is shared and overwritten before each
	 * apply.
	 */
	private static void applyParaAlign(Document2 doc, TableCell cell, STAttrStyleManager a, ESimpleAttributeSet attrs, int orentation, byte pt) {
		if (cell.getChildrenCount() == 1) {
			long start = cell.getStartOffset();
			a.setParaAlignType(attrs, adjustAlignForDirection(doc.getParagraph(start), a, orentation, pt));
			doc.setParagraphAttributes(start, cell.getEndOffset() - start, attrs);
			return;
		}
		
        ArrayList<Element2> pars = cell.getParagraphs();
		for (int i = pars.size() - 1; i >= 0; --i) {
            Element2 par = pars.get(i);
			if (par.getType(doc) == 0) {
                Table t = TableUtils.getOrCreateTable(par, doc);
                for (int k = t.getChildrenCount() - 1; k >= 0; --k) {
					TableRow r = t.getRow(k);
					for (int h = r.getChildrenCount() - 1; h >= 0; --h) {
						TableCell c = (TableCell) r.getCell(h);
						applyParaAlign(doc, c, a, attrs, orentation, pt);
					}
				}
				continue;
			}
			a.setParaAlignType(attrs, adjustAlignForDirection(par, a, orentation, pt));
            doc.setParagraphAttributes(par.getStartOffset(doc), par.getLength(doc), attrs);
		}
	}

	/**
	 * Button ids 1 to 3 raise any indent below 6 to 6. Other ids drop indents of 6 or less to 0.
	 * Larger indents are kept either way. Example: left 4 and right 10 become 6 and 10 for id 2,
	 * and 0 and 10 for id 0. Paragraphs of type 0 are skipped.
	 */
	public static void adjustParaIndent(TableCell c, Document2 doc, int tableEditButtonId) {
		STAttrStyleManager a = doc.getAttributeStyleManager();
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        ArrayList<Element2> pars = c.getParagraphs();
		for (int i = pars.size() - 1; i >= 0; --i) {
            ParagraphElement p = (ParagraphElement) pars.get(i);
			if (p.getType(doc) == 0) {
				continue;
			}
			float leftIndent = a.getParaLeftIndent(p);
			float rightIndent = a.getParaRightIndent(p);
			if (tableEditButtonId > 0 && tableEditButtonId < 4) {
				if (leftIndent < 6) {
					a.setParaLeftIndent(attrs, 6f);
				} else {
					a.setParaLeftIndent(attrs, leftIndent);
				}
				if (rightIndent < 6) {
					a.setParaRightIndent(attrs, 6f);
				} else {
					a.setParaRightIndent(attrs, rightIndent);
				}
			} else {
				if (leftIndent <= 6) {
					a.setParaLeftIndent(attrs, 0);
				} else {
					a.setParaLeftIndent(attrs, leftIndent);
				}
				if (rightIndent <= 6) {
					a.setParaRightIndent(attrs, 0);
				} else {
					a.setParaRightIndent(attrs, rightIndent);
				}
			}
			doc.setParagraphAttributes(p.getStartOffset(), p.getLength(doc), attrs);
		}
	}

	/**
	 * A single selected shape of type 22 is expanded first, and the first resulting shape is
	 * deselected when it holds a TextObject. The result comes from TableRangeEditor, which gets
	 * the row heights of the selected rows.
	 */
	public static long[] expandSelectionRange(SimpleTextView view, long[] offsets, boolean bLeft, int rindex, int cindex){
		ShapeObject[] selectObs = view.getMediator().getSelectedObjects();
		if(selectObs != null && selectObs.length == 1) {
			if(selectObs[0].getObjectType() == 22){
				selectObs = ShapeHelper.expandObjects(selectObs);
			}
			if(selectObs != null && selectObs[0].getDataByPointer() instanceof TextObject){
				view.getMediator().deSelect(selectObs[0]);
			}

		}
		return TableRangeEditor.applyRowHeightsAndCopy(view.getDocument(), offsets, bLeft, rindex, cindex, getSelectionRowBounds(view, offsets));
	}

	/**
	 * The table comes from the selection array, or from the caret when there is none. A structure
	 * undo is fired before anything changes.
	 */
	public static void applyTableLineStyle(SimpleTextView view, final int type, boolean undo){
		long[] offsets = view.getSelectionArray();
		Table table;
		if(offsets == null){
			table = TableUtils.findTableAt(view.getSelectionStart(), view.getDocument());
		}else{
			table = TableCellUtil.getTable(view.getDocument(), offsets);
		}
		if(table == null){
			return;
		}
		Document2 doc = view.getDocument();
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableStructureUndo(table));
		}
		String presentationName = null;
		switch (type) {
		case 0:
			presentationName = MenuLabels.autofitContent;
			break;
		case 1:
			presentationName = MenuLabels.autofitWindow;
			break;
		case 2:
			presentationName = MenuLabels.fixedColumnWidth;
			break;
		}
		// The delete revision is applied for any type. Width mode and the named undo follow only
		// for types 0 to 2, and the undo only when undo is true.
		TableRangeEditor.applyDeleteRevision(table);
		if (presentationName != null) {
            TableRangeEditor.applyWidthModeWithFit(table, type, true);
			if(undo) {
				view.fireUndoableEditUpdate(presentationName);
			}
		}
	}

	/**
	 * Multi-select mode returns -2 without searching. Otherwise the search starts at the start of
	 * the first selection range.
	 */
	public static long getNextCellOffset(SimpleTextView view, boolean isForward){
		if(view.isMultiSelectMode()){
			return -2L;
		}
		long offset = TableCellUtil.getSelectionRanges(view)[0];
		return TableRangeEditor.getTableOffsetAfter(view.getDocument(), offset, isForward);
	}

	/**
	 * A collapsed pair checks only the cell at that offset. Otherwise the start cell of every
	 * pair, from last to first, must report isSelected().
	 */
	public static boolean isAllCellsEmpty(Table table, long[] offset){
		if(offset[0] == offset[1]){
			return table.getCell(offset[0], table.getDocument()).isSelected();
		}
		for(int i = offset.length - 2; i >= 0; i -= 2){
			if(table.getCell(offset[i], table.getDocument()).isSelected() == false){
				return false;
			}
		}
		return true;
	}

	/**
	 * Like isAllCellsEmpty, except that the cell checked last, which is the first pair's start
	 * cell, must also reach the table's end column.
	 */
	public static boolean isSelectionAtRightEdge(Table table, long[] offset){
		if(offset[0] == offset[1]){
			return table.getCell(offset[0], table.getDocument()).getRange().getEndColumn() == table.getEndCol();
		}
		TableCell cell = null;
		for(int i = offset.length - 2; i >= 0; i -= 2){
			cell = table.getCell(offset[i], table.getDocument());
			if(cell.isSelected() == false){
				return false;
			}
		}
		return cell.getRange().getEndColumn() == table.getEndCol();
	}

	/**
	 * Only removal is checked: the first row always counts, and any other row counts when the
	 * previous row is a heading row (row key 16262).
	 */
	public static boolean isFirstRowBoundary(SimpleTextView view, boolean remove, Table table, long caretStart){
		if(remove){
			int index = table.getRow(caretStart, view.getDocument()).getIndex();
			if(index == 0){
				return true;
			}else{
				return table.getRow(index - 1).getFlags().isEnabled();
			}
		}
		return false;
	}

	/**
	 * The array holds the pair count at index 0, with pair i at 2i. Example: {2, 10, 20, 30, 40}
	 * gives false for 35 and true for 25.
	 */
	public static boolean isOffsetUnselected(SimpleTextView view, long off) {
		long[] offset = view.getSelectionArray();
		for(int i = (int) offset[0]; i > 0; --i) {
			int pos = 2 * i;
			if(offset[pos] <= off && offset[pos + 1] > off) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Requires an editable document. The selection's table must also have a view that is not
	 * hidden and that maps back to the same table.
	 */
	public static boolean isSelectionMergeable(SimpleTextView view){
		Document2 doc = view.getDocument();
		if(!CommentEditor.isDocEditable(doc)){
			return false;
		}

		long[] selectedOffsets = TableCellUtil.getSelectionRanges(view);

		long start = selectedOffsets[0];
		int length = selectedOffsets.length;
		long end = selectedOffsets[length - 1];

		Table table;
		// A collapsed selection uses the table at the caret.
		if (start == end) {
			table = TableUtils.findTableAt(start, doc);
			if (table == null) {
				return false;
			}
            TableView tv = TableSpanUtil.getTableView(table, view);
			return tv != null && !tv.isHidden() && tv.getTable() == table;
		} else {//选中多个单元格
			// A single range needs its first position and its last position to share a root table.
			// Ranges across different roots fall through to false.
			if (length == 2) {
				Table startRootTable = TableUtils.findRootTable(selectedOffsets[0], doc);
				if (startRootTable == null) {
					return false;
                }
				Table endRootTable = TableUtils.findRootTable(selectedOffsets[1] - 1, doc);
				if (endRootTable == null) {
					return false;
                }
				if (startRootTable == endRootTable) {
                    table = TableCellUtil.getTable(doc, selectedOffsets[0], selectedOffsets[1]);//在选择范围内找一个表格
                    TableView tv = TableSpanUtil.getTableView(table, view);
					return tv != null && !tv.isHidden() && tv.getTable() == table;
                }
			} else {//复合选中
                TableElement be;
				int i = 0;
				// Each pair must lie in one table: the table at the pair's last position must also
				// contain its start. Pairs that begin before that table's end are skipped, since
				// the table is already confirmed.
				while (i < length) {
                    be = TableUtils.findTableAt(selectedOffsets[i + 1] - 1, doc);
					if (be == null || !be.containOffset(selectedOffsets[i])) {
						return false;
                    }
					long rootTableEnd = be.getEndOffset();
					do {		// 直接定位到下一个表格或者位置
						i += 2;
					} while (i < length && selectedOffsets[i] < rootTableEnd);
				}
                table = TableCellUtil.getTable(doc, view.getSelectionStart(), view.getSelectionEnd());
                if (table == null) {
                    return false;
                }
                TableView tv = (FTView) TableSpanUtil.getTableView(table, view);
                return tv != null && !tv.isHidden() && tv.getTable() == table;
			}

		}
		return false;
	}

	/**
	 * Runs only while the document tracks revisions. Every entry is visited, starts and ends
	 * alike, except those lying before the end of a row already cleared.
	 */
	public static void clearCellRevisions(Table t, long[] offsets) {

        Document2 doc = t.getDocument();
        STAttrStyleManager a = (STAttrStyleManager) doc.getAttributeStyleManager();

		long lastTableEndOffset = 0;
		if(doc.isTrackRevisions()){
			for(int i = 0; i < offsets.length; i++){
				if(offsets[i] < lastTableEndOffset){
					continue;
				}
                TableElement row = t.getRow(offsets[i], doc);
				if(row == null){
					continue;
				}

				long rowStartOffset = row.getStartOffset();
                long rowEndOffset = row.getEndOffset();


				// When the row's last leaf carries a revision, the whole row's revisions are
				// cleared. This is skipped when the leaf at the offset has a revision of type 12.
				if(a.getRevision(doc.getLeaf(rowEndOffset - 1)) != null){
					int[] st = a.getRevision(doc.getLeaf(offsets[i]));
					if(st == null || a.getRevisionType(st, 0) != 12){
						ESimpleAttributeSet attrs = new ESimpleAttributeSet();
						a.setRevision(attrs, null);
						t.getDocument().setLeafAttributes(rowStartOffset, rowEndOffset - rowStartOffset, attrs);
						lastTableEndOffset = rowEndOffset;	// 记录已清除修订的行的结束位置
					}
					continue;
				}
				TableElement cell = t.getCell(offsets[i], doc);
				long cellStartOffset = cell.getStartOffset();
				long cellEndOffset = cell.getEndOffset();
				long length = cellEndOffset - cellStartOffset;
				// Only a cell of length 1, which holds just its end position, has its leaf
				// revision cleared.
				if(!(length == 1)){
					continue;
				}
				ESimpleAttributeSet attrs = new ESimpleAttributeSet();
				a.setRevision(attrs, null);
				t.getDocument().setLeafAttributes(cellStartOffset, length, attrs);
			}
		}
	}

	public static BorderModel createBorderObject(Document2 doc, Color color, int width) {
        BorderModel border = new BorderModel(doc);
        // Each FillPaintKit call returns the pattern index that the next call extends under key
        // 268435479. The final index becomes the border's paint, with no back color set.
        int booleanLabel = FillPaintKit.setPatternType(ElementUtil.getAttrLib(doc), 268435479, -1, 0);
        int intLabel = FillPaintKit.setPatternForeColor(ElementUtil.getAttrLib(doc), 268435479, booleanLabel, color);
        int shadeColor = FillPaintKit.setPatternBackColor(ElementUtil.getAttrLib(doc), 268435479, intLabel, null);
        border.setPaint(shadeColor);
        border.setValue(width);
        border.setEnabled(true);
        border.setStartColor(border.getPrimaryColor());
        border.setEndColor(border.getSecondaryColor());
        return border;
    }

    public static void updateSelectionOnDrag(SimpleTextView view, long start, long end, boolean passFt){
    	long[] offsets = TableCellUtil.getSelectionRanges(view);

    	// Returns early for an empty range array, or for a real range when passFt is false.
    	if (offsets != null && ((offsets.length == 0) || (offsets[offsets.length - 1] > offsets[0] && !passFt))) {
    		return;
    	}

    	TableEditView ft = view.getFTState();
    	TableElement ref = ft.getTableRef();
    	if (start != end) {
    		repaintSelectionRange(view, start, end);	// 重绘选择范围
            // The end is handled first with selectOff true. Its result becomes selectAll for the
            // start call, which then may only use the nested-table branch.
            applyFtSelection(view, start, false, applyFtSelection(view, end, true, false, 0), end);
        } else {
            // A collapsed caret inside a table with a reference either exits at the reference end
            // when that differs from the caret, or re-enters when they match and the caret is
            // visible. A negative reference end uses the caret with selectOff true.
            if (ft.isInside() && ref != null) {
                long offset = ref.getEndOffset();
                if (offset != end) {
                    applyFtSelection(view, offset < 0 ? end : offset, offset < 0, false, 0);
                } else {
                    if (view.getCaret().isVisible()) {
                        applyFtSelection(view, offset, true, false, 0);
                    }
                }
            } else if (!ft.isInside()) {
                applyFtSelection(view, end, true, false, 0);
            }
        }
    }

    public static ESimpleAttributeSet applyCellColor(SimpleTextView view, Color color) {
        // A null color gives 0, which clears the fill. Otherwise a pattern fill of white and the
        // color is registered in the attribute library.
        int rt = color == null ? 0 : FillPaintKit.setPatternFill(ElementUtil.getAttrLib(view.getDocument()), 268435479, -1, 0, -1, Color.WHITE, -1, color, 0);
		Document2 doc = view.getDocument();
		int type = 0;
        long[] offsets = ((WPCaretHandler) view.getCaret()).getSelectedOffsets();
        if (offsets == null) {
            Table table = TableUtils.findTableAt(view.getSelectionStart(), doc);
            if (table == null) {
                return null;
            }
            // Select type 2 fills every cell of every row except each row's last child. Any other
            // type fills only the cell at the selection start.
            if (((WPEditActions) view.getActionManager()).getSelectTableType() == 2) {
                long[] offs = new long[]{table.getStartOffset(), table.getEndOffset()};
				ArrayList<TableRow> rows = table.getRows();
				int rowCount = rows.size();
                for (int i = 0; i < rowCount; ++i) {
					ArrayList<TableCell> cells = rows.get(i).getChildren();
                    for (int k = 0, n = cells.size() - 1; k < n; ++k) {
                        cells.get(k).getFormat().setRotation(rt);
                    }
                }
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new TableOpUndo(table, offs, 12));
                }
                TableRangeEditor.removeCellLines(table, offs);
            } else {
                TableCell cell = table.getCell(view.getSelectionStart(), doc);
                long[] offs = new long[]{cell.getStartOffset(), cell.getEndOffset()};
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new TableOpUndo(table, offs, 12));
                }
                cell.getFormat().setRotation(rt);
                TableRangeEditor.removeCellLines(table, offs);
            }
            return null;
        } else {
            if (TableCellUtil.tableHolderA == null) {
                TableCellUtil.tableHolderA = new Table[1];
                TableCellUtil.tableHolderB = new Table[1];
            }
            // The type starts at 0. Relations 1 to 3 give type 1 when the located table has a
            // parent. Relation 4 gives 2.
            int mode = TableCellUtil.locateTables(doc, null, TableCellUtil.tableHolderA, TableCellUtil.tableHolderB, offsets[0], offsets[offsets.length - 1] - 1);
            switch (mode) {
                case 1:
                    if ((TableCellUtil.tableHolderB[0] = (Table) TableCellUtil.tableHolderB[0].getParent()) != null) {
                        type = 1;
                    }
                    break;
                case 2:
                    if ((TableCellUtil.tableHolderA[0] = (Table) TableCellUtil.tableHolderA[0].getParent()) != null) {
                        type = 1;
                    }
                    break;
                case 4:
                    type = 2;
                    break;
                case 3:
                    if ((TableCellUtil.tableHolderA[0] = (Table) TableCellUtil.tableHolderA[0].getParent()) != null) {
                        type = 1;
                    }
                    break;
                case 0:
                    TableCellUtil.tableHolderA[0] = TableUtils.findTableAt(offsets[0], doc);
                    if (TableCellUtil.tableHolderA[0] != null) {
                        // Relation 0 gives type 2 when the first pair is exactly one cell. It
                        // gives type 1 when the paragraph at the start ends at or before the
                        // pair's end.
                        if (TableCellUtil.tableHolderA[0].getCell(offsets[0], doc).getStartOffset() == offsets[0] && TableCellUtil.tableHolderA[0].getCell(offsets[0], doc).getEndOffset() == offsets[1]) {
                            type = 2;
                        } else if (doc.getParagraph(offsets[0]).getEndOffset(doc) <= offsets[1]) {
                            type = 1;
                        }
                    }
                    break;
            }

            // Types 0 and 1 go through a border model, with type as what it applies to (0 text, 1 paragraph).
            // Type 2 shades the cells.
            if (type == 0 || type == 1) {
                return BorderAttrUtil.applyBorderModel(createBorderObject(doc, color, type), view, view.getSelectionArray());
            } else {
	            applyCellShading(doc, view.getSelectionArray(), rt);
	            return null;
            }

        }
	}

	/**
	 * 在父表格视图中逐级查找包含指定位置的表格视图，找到时设为当前选择视图
     * @param ft 表格编辑状态
     * @param drawTable 未找到时返回的表格
     */
    private static Table findEnclosingTable(
            LayoutView lv,
            Table drawTable, long offset,
            TableEditView ft) {
		// Climbs from lv through the table views. Each step goes up two levels to a
		// TableChildView; a row other than the first stops the climb and returns drawTable
		// unchanged. Otherwise one more level is climbed before testing containment again.
		while(true) {
			if(lv.containPosition(offset, false)) {
				break;
			}
			lv = lv.getParent().getParent();

			if(((TableChildView)lv).getRow().getIndex() != 0) {
				return drawTable;
			}
			lv = lv.getParent();
		}
		// The matching view becomes the current range selection.
		TableEditView state = ft;
		state.setRangeSelection((TableView) lv);
		return state.getSelection().getTable();
    }

	/**
	 * Alignment 0 and 2 swap when the paragraph's direction differs from orentation; other values
	 * pass through. Example: alignment 0 in an opposite-direction paragraph gives 2.
	 */
	protected static int adjustAlignForDirection(Element2 p, STAttrStyleManager a, int orentation, int alignType) {
		if (a.getDirection(p) != orentation) {
			if (alignType == 0) {
				return 2;
			}
			if (alignType == 2) {
				return 0;
			}
		}
		return alignType;
	}

	/**
     * 获取所选区域跨行数
     * */
    public static int getSelectedRowSpan(SimpleTextView view, long[] offsets){

        // The start row comes from the first offset. The end row comes from the last pair's start
        // cell, or from the grid cell at its range end when it isWrapped(). Example: rows 2 to 4
        // give 3.
        Table drawTable = TableCellUtil.findTableForOffsets(view, offsets);

		int start = drawTable.getRow(offsets[0], view.getDocument()).getIndex();
		TableCell cell = drawTable.getCell(offsets[offsets.length - 2], view.getDocument());
		cell = cell.isWrapped() ? drawTable.getCellForGrid(cell.getRange().getEndRow(), cell.getRange().getEndColumn()) : cell;
		int end = cell.getParent().getIndex();
		return end - start + 1;
	}

	/**
	 * Uses the same row span as getSelectedRowSpan, but returns that span's heights from the
	 * table's FTView.
	 */
	private static float[] getSelectionRowBounds(SimpleTextView view, long[] offset) {
		Table drawTable = TableCellUtil.findTableForOffsets(view, offset);

		int start = drawTable.getRow(offset[0], view.getDocument()).getIndex();
		TableCell cell = drawTable.getCell(offset[offset.length - 2], view.getDocument());
		cell = cell.isWrapped() ? drawTable.getCellForGrid(cell.getRange().getEndRow(), cell.getRange().getEndColumn()) : cell;
		int end = cell.getParent().getIndex();
		return TableViewUtil.getRowHeights((FTView) TableSpanUtil.getTableView(drawTable, view), start, end);
	}

	/**
	 * 获取指定列的选择单元格
	 * @param column 所选择的对象所在的列索引
	 */
	protected static TableCell[] getCellsInColumn(SimpleTextView view, Table drawTable, int column) {

        // When there are no multi-range offsets, the plain selection is used only if it touches
        // drawTable; otherwise the result is null.
        long[] offset = ((WPCaretHandler) view.getCaret()).getSelectedOffsets();
		if (offset == null || offset.length < 2) {// 当前没有文字选择
            long start = view.getSelectionStart();
            long end = view.getSelectionEnd();
            if (drawTable.containOffset(start) || drawTable.containOffset(end)) {
                offset = new long[]{start, end};
            } else {
                return null;
            }
        }

        if (offset == null || offset.length < 2) {// 当前没有选择
            return null;
        }

		ArrayList<TableCell> cells = new ArrayList();

        int	rowCount = drawTable.getRowCount();
		// Visits each grid row at column. A cell that is not isMerged() is replaced by its left
		// cell. The cell kept for a row depends on whether it lies fully in the selection and on
		// wrapping. Null is returned when nothing is found.
		for (int i = 0; i < rowCount; ++i) {
			TableCell c = drawTable.getCellForGrid(i, column);
            if (c != null) {
                TableCell cell;
                if (!c.isMerged()) {
                    cell = c.getLeftCell();
                } else {
                    cell = c;
                }
                long off = cell.getStartOffset();
                if ((containsOffset(off, offset)
                        && containsOffset(cell.getEndOffset() - 1, offset))) {
                    BasicRange range = cell.getRange();
                    if (range.getEndColumn() == column) {
                        if (range.getStartRow() == i) {
                            // A wrapped cell adds the merged cells in column + 1 for every row it
                            // spans. Then --i makes the outer ++i resume after the span: a span of
                            // rows 2 to 4 continues at row 5.
                            if (cell.isWrapped()) { // 当前被跨行
                                int row = range.getEndRow();
                                for (i = range.getStartRow(); i <= row; ++i) {
                                    TableCell cell1 = drawTable.getCellForGrid(i,
                                            column + 1);
                                    if (cell1 != null && cell1.isMerged()) {
                                        cells.add(cell1);
                                    }
                                }
                                --i;
                                continue;
                            } else {
                                cell = cell.getPrevCell();
                                if (cell == null) {
									continue;
                                }
                                if (!cell.isMerged()) {
                                    continue;
                                }
                            }
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else if (cell.isWrapped()) {
                    int row = cell.getRange().getEndRow();
                    for (i = cell.getRange().getStartRow(); i <= row; ++i) {
                        TableCell cell1 = drawTable.getCellForGrid(i, column + 1);
                        if (cell1 != null && cell1.isMerged() && containsOffset(cell1.getStartOffset(), offset)
                                && containsOffset(cell1.getEndOffset() - 1, offset)) {
                            cells.add(cell1);
                        }
                    }
                    --i;
					continue;
                } else {
                    // Otherwise the previous cell is kept only when it isMerged() and lies fully
                    // in the selection.
                    cell = c.getPrevCell();
					if (cell != null && cell.isMerged()
							&& containsOffset(cell.getStartOffset(), offset)
							&& containsOffset(cell.getEndOffset() - 1, offset)) {
				    } else {
						continue;
					}
				}
				cells.add(cell);
			}
		}
		if (cells.size() == 0) {
			return null;
		}
		return cells.toArray(new TableCell[cells.size()]);
	}

	/**
	 * 根据指定的表格单元格和移动的坐标（本地坐标），获取在同一列上的单元格
	 * @param textView 表格所在的文本视图
	 * @param svc 表格视图
	 * @param sourceTableCell 选择表格单元格
	 * @param offsetx 水平方向上的坐标
	 */
	public static TableCell[] getCellsAlongColumn(SimpleTextView textView, FTView svc, TableCell sourceTableCell, float offsetx, boolean[] flag) {
        Table table = svc.getTable();
        long[] offsets = ((WPCaretHandler)textView.getCaret()).getSelectedOffsets();
        if(offsets == null || offsets.length < 2) {
            long start = textView.getSelectionStart();
            long end = textView.getSelectionEnd();
            if(table.containOffset(start) || table.containOffset(end)) {
                offsets = new long[] {start, end};
            } else {
                return null;
            }
        }
        int column = sourceTableCell.getRange().getStartColumn();

        // flag[0] is an in-out value. When it is true on entry and the move is negative, resizing
        // is blocked. It is then reset, and set again when a checked cell cannot absorb the move.
        boolean resizable = (flag[0] && offsetx < 0) ? false : table.getTableAttr().isResizable();
        flag[0] = false;
        boolean cantResize = resizable && (!svc.isInnerTable());

        if (offsets == null || offsets.length < 2) {// 当前没有选择
            return null;
        }

        ArrayList<TableCell> cells = new ArrayList();

		// Rows run from the first selected cell's start row to the end row of the cell at the last
		// selected position. Only merged cells starting at column are collected.
		int	 start = table.getCell(offsets[0], textView.getDocument()).getRange().getStartRow();
		int	 end = table.getCell(offsets[offsets.length - 1] - 1, textView.getDocument()).getRange().getEndRow();
		for (int i = start; i <= end; ++i) {
			TableCell cell = table.getCellForGrid(i, column);
            if (cell != null && cell.isMerged() && cell.getRange().getStartColumn() == column) {// 不是对应表格单元格对象的不处理
                // A move right checks the right neighbour and a move left checks the cell itself.
                // Once a check fails, resizable stays false and later cells are not checked.
                if (resizable && cantResize && ((offsetx < 0 && !cell.isSelected()) || (offsetx > 0 && cell.getRightCell() != null))) {
                    TableCell c = offsetx > 0 ? cell.getRightCell() : cell;
                    resizable = isColumnResizable(svc, c, offsetx);
                    flag[0] = !resizable;
                }
                cells.add(cell);
			}
		}
		if (cells.size() == 0) {
			return null;
		}
		return cells.toArray(new TableCell[cells.size()]);
	}

	/**
     * 按选择类型得到选择范围
     * */
    public static long[] getSelectionRangesByType(SimpleTextView textView, int selectionType){


        // Type 43 returns every root table's range, or null when there are none. Other types need
        // a selectable table spanning the first to last offsets, and unknown types return null.
        if(selectionType == 43){
        	ArrayList<Table> list = TableUtils.getRootTables(textView.getDocument());
            long offset[] = null;
            if (list == null) {
            	return null;
            }
            int len = list.size();
            if (len > 0) {
                offset = new long[len * 2];
                for (int i = 0; i < len; ++i) {
                    TableElement t = list.get(i);
                    int index = i * 2;
                    offset[index] = t.getStartOffset();
                    offset[index + 1] = t.getEndOffset();
                }
			}
			return offset;
		}

        long[] offset;
        if(textView.isMultiSelectMode()){
            offset = ((WPCaretHandler)textView.getCaret()).getSelectedOffsets();
            if(offset == null){
                offset = new long[]{textView.getSelectionStart(), textView.getSelectionEnd()};
            }
        }else{
            offset = TableCellUtil.getSelectionRanges(textView);
        }
        if(offset == null){
            return null;
        }
        
        // 查找选择区域所在的表格
        Table table = TableCellUtil.getTable(textView.getDocument(), offset[0], offset[offset.length - 1]);
        if(table == null || !table.getTableAttr().canSelect()){
            return null;
        }

		long[] offsets = null;
		int SELECTION_LEN = offset.length;

		switch (selectionType) {
		case 26:
			// Type 26: a single pair inside one cell grows to that cell's full range; anything
			// else is returned unchanged.
			if(SELECTION_LEN / 2 == 1 && offset[1] <= table.getCell(offset[0], textView.getDocument()).getEndOffset()){
				offsets = new long[]{table.getCell(offset[0], textView.getDocument()).getStartOffset(), table.getCell(offset[0], textView.getDocument()).getEndOffset()};
			}else{
				offsets = offset;
			}
			break;
		case 25:
			offsets = new long[SELECTION_LEN];
			for (int i = 0; i < SELECTION_LEN; i += 2) { // offset也是[start,end]的结构
				// Type 25: each pair becomes the range of the row at its start.
				offsets[i] = table.getRow(offset[i], textView.getDocument()).getStartOffset();
				offsets[i + 1] = table.getRow(offset[i], textView.getDocument()).getEndOffset();
			}
			break;
		case 24:
            int COLUMN_START = Integer.MAX_VALUE;
            int COLUMN_END = Integer.MIN_VALUE;
            // Type 24: the columns run from the smallest start column to the largest end column
            // over all pairs. A pair that ends beyond its start cell reads the cell at end - 1,
            // stepping back to end - 2 when that cell isSelected().
            for (int i = 0; i < offset.length; i += 2) {
                TableCell cell = table.getCell(offset[i], textView.getDocument());
                int temp = cell.getRange().getStartColumn();
                if (temp < COLUMN_START) {
                    COLUMN_START = temp;
                }
                if (offset[i + 1] > cell.getEndOffset()) {
                    cell = table.getCell(offset[i + 1] - 1, textView.getDocument());
                    if (cell.isSelected()) {
                        cell = table.getCell(offset[i + 1] - 2, textView.getDocument());
                    }
                }
                temp = cell.getRange().getEndColumn();
                if (temp > COLUMN_END) {
                    COLUMN_END = temp;
                }
            }

            offsets = TableCellUtil.getRangeOfColumns(COLUMN_START, COLUMN_END, table);
            break;
        case 27:
            offsets = new long[]{table.getStartOffset(), table.getEndOffset()};
            break;
        }
        return offsets;
	}

	/**
	 * 根据指定的表格单元格和移动的坐标，获取在同一行上的单元格
	 * @param textView 表格所在的文本视图
	 * @param svr 源表格视图
	 * @param sourceCell 源表格单元格
	 * @param offsety 在y轴上的偏移量
	 */
	public static TableCell[] getCellsAlongRow(SimpleTextView textView, FTView svr, TableCell sourceCell, float offsety, boolean[] flag) {
		// 获取当前行的单元格

        Table drawTable = svr.getTable();
		// Takes the cell offsets that the view reports for the source cell's start, and returns
		// one cell per offset, in that order.
		long[] offset = TableViewUtil.getCellOffsets(svr, sourceCell.getStartOffset(), false);

		if (offset == null || offset.length <= 0) {
			return null;
		}

		Document2 doc = textView.getDocument();

		int size = offset.length;
		TableCell[] rc = new TableCell[size];
		for (int i = 0; i < size; ++i) {
			rc[i] = drawTable.getCell(offset[i], doc);
		}

		boolean resizable = (flag[0] && offsety < 0) ? false : drawTable.getTableAttr().isResizable();
		flag[0] = false;
		boolean tableCanResize = resizable && (!svr.isInnerTable());

		int start = drawTable.getCell(offset[0], textView.getDocument())
				.getRange().getStartRow();
		int end = drawTable.getCell(offset[size - 1], textView.getDocument())
				.getRange().getEndRow();
		// The resize test always uses the source cell, so it runs at most once with effect. After
		// it fails, resizable is false for the remaining rows.
		for (int i = start; i <= end; ++i)
        {
            if (resizable && tableCanResize && (offsety < 0 || (offsety > 0 && sourceCell.getRightCell() != null)))
            {
                TableCell c = offsety > 0 ? sourceCell.getRightCell() : sourceCell;
                resizable = isColumnResizable(svr, c, offsety);
                flag[0] = !resizable;
            }
        }

		return rc;
	}

	/**
     * 获取当前选中的单元格的索引
     * @param tv 文档视图
     * @return 单元格索引
     */
    public static int getSelectedCellIndex(SimpleTextView tv){
    	// The selection start must lie in a table; the index is the cell's index within its row.
    	long off = tv.getSelectionStart();
    	Document2 doc = tv.getDocument();
    	Table table = TableUtils.findTableAt(off, doc);
    	return table.getCell(off, doc).getIndex();
	}

	/**
	 * 创建一个选择手柄对象
	 * @param view 文本视图
	 * @return 选择手柄，无法关联到视图时返回null
	 */
	public static TableRubberControl createSelectionHandle(SimpleTextView view, long mode) {
		// Callers receive only a handle whose initialize succeeded; a failed one is disposed.
		TableRubberControl actor = new TableRubberControl();
		if(actor.initialize(view, mode)){
			return actor;
		}

		actor.dispose();
		return null;
	}

	/**
	 * Returns 0 for a null view or row. Otherwise it returns entry 0 of getRowHeights over the
	 * one-row range.
	 */
	public static float getRowTop(SimpleTextView view, FTView ft, TableRow row) {
        if (ft == null || row == null) {
            return 0;
        }

		int index = row.getIndex();
		return TableViewUtil.getRowHeights(ft, index, index)[0];
	}

	/**
	 * 返回指定的图形数组中的Text图形对象
	 * @param ss 指定的图形对象数组
	 * @return 如果是文本图形对象，着返回该对象，否则返回null对象
	 */
	public static TextObject getSelectedTextObject(ShapeObject[] ss) {
		// Only a one-element array is considered. A group of type 22 is expanded first, and the
		// first expanded shape supplies the TextObject.
		if(ss.length == 1){
			if(ss[0].getObjectType() ==  22){
				ss = ShapeHelper.expandObjects(ss);
			}
			if(ss != null && ss[0].getDataByPointer() instanceof TextObject){
			    return (TextObject) ss[0].getDataByPointer();
			}
		}
		return null;
	}

	protected static int getDirectionAdjustedAlign(CellFormat format, int verticalAlign) {
		byte direction = format.getTextDirection();
		// Text directions 1 and 3 flip vertical alignment: 2 becomes 0, and any value other than 1
		// becomes 2. Example: 0 becomes 2, while 1 stays 1.
		if((direction == 1 || direction == 3)
				&& verticalAlign != 1
				) {
			if(verticalAlign == 2) {
				verticalAlign = 0;
			} else {
				verticalAlign = 2;
			}
		}
		return verticalAlign;
	}

	public static long[] getTableSelectionRange(SimpleTextView view, int mode, Point2D.Float p, TableEditView ft) {
        Table table = ft.getTable();
		Document2 doc = view.getDocument();
		// Modes 27, 28 and 65 return the whole table of the state, and only when it can be
		// selected and its range is valid.
		if (mode == 27 || mode == 28 || mode == 65) {
            if (!table.getTableAttr().canSelect()) {
					return null;
			}
            long start = table.getStartOffset();
            long end = table.getEndOffset();
			if (EditorUtil.isValidRange(doc, start, end)) {
				return new long[]{start, end};
			}
			return null;
		}

        // Other modes resolve the anchor offset against the table view found at point p.
        long offset = TableViewUtil.getTableAnchor();
        FTView ft1 = TableViewUtil.findViewAt(view, p.x, p.y);

        Table drawTable = ft1.getTable();
        switch (mode) {
        case 25:
            // The range selection is set before the canSelect test, so the state changes even when
            // null is returned.
            ft.setRangeSelection(ft1);
            if (drawTable.getTableAttr().canSelect() == false) {
                return null;
            }
		   
            TableElement ta = drawTable.getRow(offset, view.getDocument());
            return new long[]{ta.getStartOffset(), ta.getEndOffset()};
		case 24:
			ft.setRangeSelection(ft1);

			if(drawTable.getTableAttr().canSelect() == false){
                return null;
            }
			// A table nested in its parent's first row may be replaced by an enclosing table. This
			// needs its view in the parent to start within 2 units of the view at p, and the caret
			// or selection to lie in the same root table.
			if(drawTable.getParent() != null) {
                Table	 tableParent = (Table) drawTable.getParent();
                if (tableParent.getRow(drawTable.getStartOffset(), doc).getIndex() == 0) {
                    // 源表格位于父表格的第1行
                    LayoutView lview = TableSpanUtil.getTableView(tableParent, view);
                    LayoutView	lv1 = null;
                    if (lview != null) {
                        // When no child view starts at the table's start, the parent view's
                        // fragments are scanned for one containing it.
                        lv1 = lview.getChildView(drawTable.getStartOffset());
                    }
                    if (lv1 == null) {
                        long	d = drawTable.getStartOffset();
                        lv1 = lview.getChildView();
                        while (lv1 != null) {
                            if (lv1.containPosition(d, false)) {
	                            break;
	                        }
	                        lv1 = lv1.getNextFrag();
                        }
                    }

                    if (lv1 != null && Math.abs(lv1.getY() - ft1.getY()) < 2) {
					if (view.getSelectionArray() == null) {
						long off = view.getCaret().getFocusOffset();
						if (drawTable.containOffset(off) == false) {
	                        Table tt = TableUtils.findRootTable(off, doc);
							if (tt != null) {
								if (tt.containOffset(drawTable.getStartOffset())
										&& tt.containOffset(drawTable.getEndOffset())) {// 源表格在该根表格中
									drawTable = findEnclosingTable(lview, drawTable, off, ft);
	                            }
	                        }
	                    }
					} else {
						long[] offa = ((WPCaretHandler) view.getCaret()).getSelectedOffsets();
						if (offa == null) {
                            offa = new long[]{view.getSelectionStart(), view.getSelectionEnd()};
						}
                        long so;
                        if (TableCellUtil.tableHolderA == null) {
                            TableCellUtil.tableHolderA = new Table[1];
                            TableCellUtil.tableHolderB = new Table[1];
                        }
                        // The relation from locateTables decides which end of the selection the
                        // enclosing search starts from. Relations 3 and 2/4 use the start,
                        // relation 1 the last position, and relation 3 falls back to the end root.
                        int type = TableCellUtil.locateTables(doc, null, TableCellUtil.tableHolderA, TableCellUtil.tableHolderB, offa[0], offa[offa.length - 1] - 1);

						switch (type) {
                        case 3:
                            if (!drawTable.containOffset(offa[0]) || !drawTable.containOffset(offa[offa.length - 1])) {
                                Table startRoot = TableUtils.findRootTable(offa[0], doc);
                                Table endRoot = TableUtils.findRootTable(offa[offa.length - 1] - 1, doc);
                                if (startRoot == endRoot) {
                                    if (startRoot.containOffset(drawTable.getStartOffset()) && startRoot.containOffset(drawTable.getEndOffset())) {
                                        so = offa[0];
                                        drawTable = findEnclosingTable(lview, drawTable, so, ft);
                                    }
                                } else if (startRoot.containOffset(drawTable.getStartOffset()) && startRoot.containOffset(drawTable.getEndOffset())) {
                                    so = offa[0];
                                    drawTable = findEnclosingTable(lview, drawTable, so, ft);
                                } else if (endRoot.containOffset(drawTable.getStartOffset()) && endRoot.containOffset(drawTable.getEndOffset())) {
                                    so = offa[offa.length - 1] - 1;
                                    drawTable = findEnclosingTable(lview, drawTable, so, ft);
                                }
	                        }
							break;
						case 2:
						case 4:
                            if (!drawTable.containOffset(offa[0]) || !drawTable.containOffset(offa[offa.length - 1])) {
                                Table tt = TableUtils.findRootTable(offa[0], doc);
                                if (tt.containOffset(drawTable.getStartOffset()) && tt.containOffset(drawTable.getEndOffset())) {
                                    so = offa[0];
                                    drawTable = findEnclosingTable(lview, drawTable, so, ft);
                                }
                            }
                            break;
                        case 1:
                            if (!drawTable.containOffset(offa[0]) || !drawTable.containOffset(offa[offa.length - 1])) {
                                Table tt = TableUtils.findRootTable(offa[offa.length - 1] - 1, doc);
                                if (tt.containOffset(drawTable.getStartOffset()) && tt.containOffset(drawTable.getEndOffset())) {
                                    so = offa[offa.length - 1] - 1;
									drawTable = findEnclosingTable(lview, drawTable, so, ft);
                                }
                            }
                            break;
                        case 0:
							if(!drawTable.containOffset(offa[0])) {
								Table tt = TableUtils.findRootTable(offa[0], doc);
								if(tt != null) {
									if(tt.containOffset(drawTable.getStartOffset())
											&& tt.containOffset(drawTable.getEndOffset())) {
                                        so = offa[0];
                                        drawTable = findEnclosingTable(lview, drawTable, so, ft);
									}
								}
                            }
                            break;
                        }
                    }
                    }
                }
            }

            // The column range is taken from the anchor cell in whichever table was finally
            // chosen.
            TableCell cell = drawTable.getCell(offset, view.getDocument());
            return TableCellUtil.getRangeOfColumns(cell.getRange().getStartColumn(), cell.getRange().getEndColumn(), drawTable);

		case 26:
			if (!drawTable.getTableAttr().canSelect()) {
				return null;
			}

			// Mode 26 returns the anchor cell's range; unknown modes return null.
			TableElement c = drawTable.getCell(offset, doc);
			return new long[] { c.getStartOffset(), c.getEndOffset() };
		}
		return null;
	}

    public static boolean isColumnResizable(FTView ftView, TableCell cell, float move){
        TableCellView l = ftView.getStrategy().findCellView(cell.getStartOffset(), null);
        // True when no cell view exists, the view is hidden, or shrinking by the move keeps it at
        // or above the minimum width. Example: width 40, move -15 and minimum 30 give 25, so the
        // result is false.
        return l == null || l.isHidden() || !(l.getWidth() - Math.abs(move) < TableViewUtil.getMinimumWidth(l));
    }

	/** The table at the selection can be edited: the view is editable and the selection starts in a table. */
	public static boolean canEdit(SimpleTextView view) {
		return view != null && view.isEditable()
				&& TableUtils.findTableAt(view.getSelectionStart(), view.getDocument()) != null;
	}

	/**
	 * Start offset of the cell at the selection's start (startOrEnd true) or end, -1 when that
	 * end of the selection is not in a table.
	 */
	public static long getOffset(SimpleTextView view, boolean startOrEnd) {
		long off = startOrEnd ? view.getSelectionStart() : view.getSelectionEnd();
		TableCell cell = TableUtils.getCell(off, view.getDocument());
		return cell != null ? cell.getStartOffset() : -1L;
	}
}
