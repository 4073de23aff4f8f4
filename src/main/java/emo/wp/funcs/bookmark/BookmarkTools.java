/*
 * Bridges editor actions to the document's bookmarks. Most methods get the active editor from the
 * application pane and call initBookmark, which builds a new vector on every call: the first three
 * slots describe the current selection, and each later slot holds a BookmarkData copy of one
 * document bookmark. Lookups scan from slot 3 by name or type. Changes hand the matched entry to
 * the editor's WPEditActions, which changes the document. Edits made to the vector itself are not
 * kept.
 */
package emo.wp.funcs.bookmark;
import emo.simpletext.control.SimpleTextView;

import android.content.Context;
import android.graphics.Rect;

import com.android.java.awt.Rectangle;

import doc.model.api.Document2;

import layout.view.LayoutView;

import emo.graphics.function.ShapeHandleUtil;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ElementFactory;
import emo.wp.control.TextObject;
import emo.wp.control.WordProcessor;
import emo.wp.control.WPEditActions;
import app.layout.BorderUtil;

import java.util.Vector;

import emo.wp.funcs.bookmark.BookmarkData;

import app.editor.ShapeObject;
import app.editor.ShapeEditor;

public class BookmarkTools {

	/**
	 * 跳转到某个书签对应的位置.
	 * 
	 * @param bookmarkName
	 *            书签名称.
	 */
	public static void gotoBookMark(String bookmarkName) {
		final SimpleTextView control = ((WordProcessor) MainApp
				.getInstance().getApplicationPane()).getEditor();
		// The scan does not stop at a match, so gotoBookmark runs once for each entry with this
		// name, in the handler's order. An unknown name does nothing.
		Vector<Object> bookmarkList = BookmarkTools.initBookmark();
		// 第3个元素累往后是书签对象
		int l = bookmarkList.size();
		for (int i = 3; i < l; i++) {
			BookmarkData bk = (BookmarkData) bookmarkList.get(i);
			if (bk != null) {
				if (bk.getName().equals(bookmarkName)) {
					((WPEditActions) control.getActionManager())
							.gotoBookmark(control, bk);
				}
			}
		}
	}

	/**
	 * 获取跳转到某个书签时的纵向滚动位置.
	 * 
	 * @param bookmarkName
	 *            书签名称.
	 * @return 滚动位置, 无此书签则为-1.
	 */
	public static int getBookMarkScrollY(String bookmarkName) {
		final SimpleTextView control = ((WordProcessor) MainApp
				.getInstance().getApplicationPane()).getEditor();
		Vector<Object> bookmarkList = BookmarkTools.initBookmark();
		int b = -1;
		// 第3个元素累往后是书签对象
		int l = bookmarkList.size();
		for (int i = 3; i < l; i++) {
			BookmarkData bk = (BookmarkData) bookmarkList.get(i);
			if (bk != null) {
				if (bk.getName().equals(bookmarkName)) {
					// The first entry with this name wins and the loop breaks, so later duplicates
					// are ignored and b stays -1 when no name matches.
					b = ((WPEditActions) control.getActionManager())
							.getGotoBookmarkScrollY(control, bk);
					break;
				}
			}
		}

		return b;
	}

	/**
	 * 获取文档中类型为0的所有书签名称, 无则为空.
	 * */
	public static String[] getBookmarkName() {
		Vector<Object> bookmarkList = BookmarkTools.initBookmark();
		// Stays null rather than becoming an empty array when there is no type-0 bookmark, so
		// callers must check for null.
		String[] boolmarksName = null;
		// 第3个元素累往后是书签对象
		int l = bookmarkList.size();
		Vector<String> vector = new Vector<String>();
		for (int i = 3; i < l; i++) {
			BookmarkData bk = (BookmarkData) bookmarkList.get(i);
			if (bk != null) {
				// insertBookMark creates type-0 bookmarks, so those all appear in this list.
				if (bk.getType() == 0) {
					vector.add(bk.getName());
				}
			}
		}
		if (vector.size() > 0) {
			boolmarksName = new String[vector.size()];
			for (int i = 0; i < vector.size(); i++) {
				boolmarksName[i] = vector.get(i);
			}
		}
		return boolmarksName;
	}

	public static int TYPE_LABLE = 1;

	/**
	 * 获取指定区域(为空时取可视区域)纵向中部所在的页索引.
	 * 
	 * @param neeRect
	 *            区域.
	 */
	public static int getPageIndex(Rect neeRect) {
		final SimpleTextView control = ((WordProcessor) MainApp
				.getInstance().getApplicationPane()).getEditor();
		float zoom = control.getZoom();
		float x, y;
		int height;
		if (neeRect == null) {
			Rectangle vr = control.getVisibleRect();
			x = vr.x / zoom;
			y = vr.y / zoom;
			height = vr.height;
		} else {
			x = neeRect.left / zoom;
			y = neeRect.top / zoom;
			height = neeRect.height();
		}
		// Probes the vertical middle of the area: left and top are divided by zoom, and half the
		// height is added as given. With zoom 2, top 400 and height 600, the probe y is 200 + 300
		// = 500.
		return BorderUtil.getPageViewAt(control, x, y + height / 2)
				.getPageIndex();
	}

	/**
	 * 添加书签.
	 * 
	 * @param name
	 *            书签名称.
	 */
	public static void insertBookMark(String name, Rect neeRect) {
		final SimpleTextView control = ((WordProcessor) MainApp
				.getInstance().getApplicationPane()).getEditor();
		Vector<Object> bookmarkList = BookmarkTools.initBookmark();
		control.getUI().getView().getChildView();
		control.getCaret().refresh();
		if (bookmarkList != null) {
			// 第3个元素累往后是书签对象
			long position = -1;
			int l = bookmarkList.size();
			for (int i = 3; i < l; i++) {
				BookmarkData bk = (BookmarkData) bookmarkList.get(i);
				// An existing bookmark with exactly this name is replaced. Only the
				// first such bookmark is removed.
				if (bk.getName().equals(name)) {
					bookmarkList.remove(i);
					((WPEditActions) control.getActionManager())
							.deleteBookMark(control, bk);
					break;
				}
			}
			float zoom = control.getZoom();
			float x, y;
			int height;
			if (neeRect == null) {
				Rectangle vr = control.getVisibleRect();
				x = vr.x / zoom;
				y = vr.y / zoom;
				height = vr.height;
			} else {
				x = neeRect.left / zoom;
				y = neeRect.top / zoom;
				height = neeRect.height();
			}
			// Uses the same probe point as getPageIndex but asks for the layout view there. Its
			// start offset becomes the bookmark position, or 0 when no view is found.
			LayoutView pcv = BorderUtil.getViewAt(control, x, y
					+ height / 2);
			if (pcv == null) {
				position = 0;
			} else {
				position = pcv.getStartOffset(control.getDocument());
			}
			// Start equals end, so the new bookmark marks one position rather than a range.
			BookmarkData bk = new BookmarkData(name, position, position, 0);

			((WPEditActions) control.getActionManager()).insertBookMark(
					control, bk);
		}
	}

	/**
	 * 删除书签.
	 * 
	 * @param name
	 *            书签名称.
	 */
	public static void deleteBookMark(String name) {
		final SimpleTextView control = ((WordProcessor) MainApp
				.getInstance().getApplicationPane()).getEditor();
		Vector<Object> bookmarkList = BookmarkTools.initBookmark();
		// 第3个元素累往后是书签对象
		int l = bookmarkList.size();
		for (int i = 3; i < l; i++) {
			BookmarkData bk = (BookmarkData) bookmarkList.get(i);
			if (bk.getName().equals(name)) {
				// Only the first bookmark with this name is deleted. Removing it from bookmarkList
				// changes only this freshly built vector; the action manager's deleteBookMark
				// makes the document change.
				bookmarkList.remove(i);
				((WPEditActions) control.getActionManager())
						.deleteBookMark(control, bk);
				break;
			}
		}
	}

	/**
	 * 删除书签.
	 * 
	 * @param index
	 *            书签索引
	 */
	public static void deleteBookMark(int index) {
		final SimpleTextView control = ((WordProcessor) MainApp
				.getInstance().getApplicationPane()).getEditor();
		Vector<Object> bookmarkList = BookmarkTools.initBookmark();
		// 第3个元素累往后是书签对象
		int l = bookmarkList.size();
		// index follows initBookmark's layout, so the first bookmark is 3. With two bookmarks the
		// valid indexes are 3 and 4; any index below 3, or at or past the size, does nothing.
		for (int i = 3; i < l; i++) {
			if (i == index) {
				BookmarkData bk = (BookmarkData) bookmarkList.get(i);
				bookmarkList.remove(i);
				((WPEditActions) control.getActionManager())
						.deleteBookMark(control, bk);
				break;
			}
		}
	}

	public BookmarkTools(Context context) {
	}

	/**
	 * Slot 0 holds the selection start and slot 1 the selection end, both as Long. For area
	 * indexes 0 to 5, slot 2 holds the bookmark at the caret or selection within the selection
	 * end's area, or null. From slot 3 on, each document bookmark appears in handler order.
	 */
	public static Vector<Object> initBookmark() {
		final SimpleTextView control = ((WordProcessor) MainApp
				.getInstance().getApplicationPane()).getEditor();
		Document2 doc = control.getDocument();
		BookmarkHandler handler = (BookmarkHandler) doc.getHandler(0);
		Bookmark[] bookmarks = handler.getBookmarks();
		int len = bookmarks == null ? 0 : bookmarks.length;
		Vector<Object> bms = new Vector<Object>(len + 3);
		long[] es = control.getSelectionArray2();
		// Reading es[0] as the range count n, s is es[2] and e is es[2n+1]. With n = 2, e = es[5],
		// the end of the last range.
		long s = es[2];
		long e = es[2 * ((int) (es[0] + 1)) - 1];
		// 判断选区中的图形.
		ShapeObject[] draws = control.getMediator().getSelectedObjects();
		if (draws != null) {
			int drawNum = draws.length;
			ShapeObject draw = draws[0];
			if (drawNum == 1) {
				ShapeEditor content;
				if (!draw.isGroup()) {
					content = draw.getDataByPointer();
				} else {
					// 组合图形只有一个成员时取该成员的内容.
					ShapeObject[] objs = ShapeHandleUtil
							.getGroupMembers(draw);
					if (objs != null && objs.length == 1) {
						content = objs[0].getDataByPointer();
					} else {
						content = null;
					}
				}
				// A single text-holding shape that is not being edited replaces the range with its
				// own text offsets. While it is being edited, the editor selection is kept.
				if (content instanceof TextObject) {
					TextObject to = (TextObject) content;
					if (!to.isEditing()) {
						s = to.getStartOffset();
						e = to.getEndOffset();
					}
				}
			} else if (drawNum > 1) {
				// With several shapes, the range widens to cover each shape's anchor position, and
				// e is then raised by one so the last anchor lies before e. Anchors at 10 and 25
				// with a selection of 12..14 give s = 10 and e = 26.
				for (int i = 0; i < drawNum; i++) {
					long offset = doc.getPosition(draws[i].getPositionID());
					s = Math.min(s, offset);
					e = Math.max(e, offset);
				}
				++e;
			}
		}
		// 当前选区的起始offset
		bms.add(0, new Long(s));
		// 当前选区的结束offset
		bms.add(1, new Long(e));
		// 选区结束位置所属的类别.
		int selectionEnd = ElementFactory.getAreaIndex(control.getSelectionEnd());
		// 各种类别的书签集合.
		Vector<Bookmark> startBms = new Vector<Bookmark>();
		Vector<Bookmark> idxBms = new Vector<Bookmark>();
		Vector<Bookmark> tocBms = new Vector<Bookmark>();
		Vector<Bookmark> citBms = new Vector<Bookmark>();
		Vector<Bookmark> footNoteBms = new Vector<Bookmark>();
		// 当前光标所在的书签对象
		Bookmark curBm = null;
		if (bookmarks != null && bookmarks.length > 0) {
			for (int i = 0; i < bookmarks.length; i++) {
				Bookmark bookmark = bookmarks[i];
				long end = bookmark.getEnd(doc);
				// Bookmarks are grouped by the area index of their end offset: 0; 1 and 2
				// together; 3; 4; 5. Any other index puts a bookmark in no group.
				int endCtg = ElementFactory.getAreaIndex(end);
				if (endCtg == 0)
					startBms.add(bookmark);
				else if (endCtg == 1 || endCtg == 2)
					idxBms.add(bookmark);
				else if (endCtg == 3)
					citBms.add(bookmark);
				else if (endCtg == 4)
					tocBms.add(bookmark);
				else if (endCtg == 5)
					footNoteBms.add(bookmark);
			}
		}
		long[] cs = control.getSelectionArray();
		if (cs != null && cs[0] > 0) {
			// 取得选区中的书签
			long c = cs[2 * (int) cs[0]];
			curBm = handler.getSelectedBookmark(c, cs[2 * (int) cs[0] + 1]);
			if (curBm == null) {
				curBm = handler.getBookmark(c);
			}
		} else {
			// 取得光标所在的书签
			curBm = handler.getBookmark(control.getCaret().getDotOffset());
		}
		BookmarkData bmData = null;
		// Only the group matching the selection end's area is used. If no bookmark was found at
		// the caret or selection, that group's last bookmark is taken; an empty group leaves slot
		// 2 null.
		if (selectionEnd == 0) {
			if (startBms.size() > 0) {
				if (curBm == null)
					curBm = startBms.get(startBms.size() - 1);
				String bmName = curBm.getName();
				long bmStart = curBm.getStart(doc);
				long bmEnd = curBm.getEnd(doc);
				int bmType = curBm.getType();
				bmData = new BookmarkData(bmName, bmStart, bmEnd, bmType);
			}
			bms.add(2, bmData);
		} else if (selectionEnd == 2 || selectionEnd == 1) {
			if (idxBms.size() > 0) {
				if (curBm == null)
					curBm = idxBms.get(idxBms.size() - 1);
				String bmName = curBm.getName();
				long bmStart = curBm.getStart(doc);
				long bmEnd = curBm.getEnd(doc);
				int bmType = curBm.getType();
				bmData = new BookmarkData(bmName, bmStart, bmEnd, bmType);
			}
			bms.add(2, bmData);
		} else if (selectionEnd == 5) {
			if (footNoteBms.size() > 0) {
				if (curBm == null)
					curBm = footNoteBms.get(footNoteBms.size() - 1);
				String bmName = curBm.getName();
				long bmStart = curBm.getStart(doc);
				long bmEnd = curBm.getEnd(doc);
				int bmType = curBm.getType();
				bmData = new BookmarkData(bmName, bmStart, bmEnd, bmType);
			}
			bms.add(2, bmData);
		} else if (selectionEnd == 3) {
			if (citBms.size() > 0) {
				if (curBm == null)
					curBm = citBms.get(citBms.size() - 1);
				String bmName = curBm.getName();
				long bmStart = curBm.getStart(doc);
				long bmEnd = curBm.getEnd(doc);
				int bmType = curBm.getType();
				bmData = new BookmarkData(bmName, bmStart, bmEnd, bmType);
			}
			bms.add(2, bmData);
		} else if (selectionEnd == 4) {
			if (tocBms.size() > 0) {
				if (curBm == null)
					curBm = tocBms.get(tocBms.size() - 1);
				// 取得选区中书签名称[当前选区首部的书签]
				String bmName = curBm.getName();
				long bmStart = curBm.getStart(doc);
				long bmEnd = curBm.getEnd(doc);
				int bmType = curBm.getType();
				// 经到当前选区或光标的书签名称.
				bmData = new BookmarkData(bmName, bmStart, bmEnd, bmType);
			}
			bms.add(2, bmData);
		}
		// 书签集合.
		for (int i = 0; i < len; i++) {
			// Stored start and end are resolved through doc.getPosition, so slot 3 + i always
			// matches bookmarks[i].
			BookmarkData bm = new BookmarkData(bookmarks[i].getName(),
					doc.getPosition(bookmarks[i].getStart()),
					doc.getPosition(bookmarks[i].getEnd()),
					bookmarks[i].getType());
			bms.add(i + 3, bm);
		}
		return bms;
	}
}
