package emo.wp.funcs.bookmark;
import emo.simpletext.control.SimpleTextView;

import com.android.java.awt.Graphics;

import doc.model.api.Document2;

import layout.view.FloatRectangle;
import layout.view.LayoutView;

import emo.simpletext.control.TextControl;

/**
 * 书签处理接口.
 */
public interface IBookmarkHandler {
	/** 创建书签 */
	public Bookmark createBookMark(long start, long end, String name, int type);

	/**
	 * 删除书签.
	 */
	public void deleteBookMark(long start, long end, Document2 doc);

	/**
	 * 删除名为name的书签
	 */
	public void deleteBookMark(String name);

	/**
	 * 删除start和end位置之间的所有书签类型的节点
	 */
	public void remove(long start, long end);

	/**
	 * 创建隐藏书签
	 */
	public Bookmark createHideBookmark(long start, long end, int type);

	/**
	 * 文档中的所有的的书签集合.
	 * 
	 * @return 所有节点
	 */
	public Bookmark[] getBookmarks();

	/**
	 * 查找start和end之间的书签.
	 * 
	 * @param start
	 * @param end
	 * @return 符合条件的书签, 无则为空.
	 * 
	 */
	public Bookmark[] getBookmarks(long start, long end);

	/** 绘制书签的样式 */
	public void paintBookmark(Graphics g, long start, long end,
			SimpleTextView view, FloatRectangle point, LayoutView rowDocumentView, float zoom,
			float x, float y);

	// 根据名称获取书签
	public Bookmark getBookmark(String bookMarkName);
}
