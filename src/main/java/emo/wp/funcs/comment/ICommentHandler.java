/*
 * Defines the comment operations that a document's comment handler provides. Through this
 * interface, comments can be created for a text range in a view. They can be deleted, looked up by
 * offset range, by author or all together, and stepped through forward or backward from an offset.
 * The visible ones can be painted and edited, and the shown ones or all of them removed.
 */
package emo.wp.funcs.comment;
import emo.simpletext.control.SimpleTextView;

import com.android.java.awt.Graphics;

import doc.model.api.Document2;

import layout.view.LayoutView;
import layout.view.FloatRectangle;

import emo.simpletext.control.TextControl;

import app.editor.ShapeObject;

public interface ICommentHandler {

	/**
	 * 创建新的批注
	 * 
	 * @param contro
	 *            TextControl word和excel不同
	 * @return 返回新创建的批注
	 */
	public ShapeObject creatWordComment(SimpleTextView contro, long start, long end);

	public void deleteComment(long x0, long w0, boolean justContent);

	/**
	 * The three getWordComments overloads differ only in their filter: an offset range, an author
	 * name, or none.
	 */
	public ShapeObject[] getWordComments(long startOffset, long endOffset);

	public ShapeObject[] getWordComments(String author);

	public ShapeObject[] getWordComments();

	public int nextComment(long orioffset);

	public int previousComment(long orioffset);

	/**
	 * 绘制批注
	 * 
	 * @param startOffset
	 *            批注可见的起始位移
	 * @param endOffset
	 *            批注可见的结束位移
	 * @param doc
	 *            Document
	 */
	public void paintComments(Graphics g, long startOffset,
			long endOffset, SimpleTextView contro, Document2 doc,FloatRectangle ptTemp, LayoutView rootView, float mleft, float mtop, float zoom);

	
	public void editComment(SimpleTextView textcontro, long offset, long length);
	/**
	 * 删除显示的所有批注
	 */
	public void deleteShowComments(SimpleTextView textcontro);
	
	public void deleteAllComments(SimpleTextView textcontro);

}
