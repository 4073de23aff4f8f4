/*
 * EWordFind lets find code read and change a SimpleTextView's document through EditorAccess. It
 * holds one leaf cursor and one paragraph cursor: callers place them with getElement and
 * getParaElement, then move them with the next and pre methods, while getLength, getChars,
 * getstartOffset and isHidden read the current leaf and paragraph. configure takes the document,
 * style manager, handlers and view flags from the editor; the no-arg constructor leaves them null.
 * dispalySelectText and setCurrentCaret turn a match into a selection, widening it over special
 * leaves, a preceding lam or a table cell, then scroll to the caret.
 */
package emo.wp.funcs.find;

import app.table.model.TableElement;
import app.editor.control.EditorAccess;
import app.editor.control.DocumentHolder;
import doc.model.api.TextBuffer;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.AttributeSet2;
import app.editor2.SelectionHandler;
import app.editor.ShapeObject;

import com.android.java.awt.Rectangle;

import emo.commonkit.font.FontUtil;
import emo.doors.info.SheetOptions;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.view.DocAttrs;
import emo.wp.control.WPCaretHandler;
import emo.wp.control.EWord;
import emo.wp.control.EditorUtil;
import emo.wp.control.CommentEditor;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.TextUtils2;

public class EWordFind implements EditorAccess {
	/**
	 * Editor being searched; null after dispose or after the no-arg constructor, in which case
	 * configure returns at once.
	 */
	private SimpleTextView word;
	private STAttrStyleManager styleManager;
	private Document2 wpdoc;

	/**
	 * Looked up in configure by index, 4 for fields and 0 for bookmarks, and left null when
	 * FUtilities reports no such handler; getBookmarkLength, getInsideFieldLength and
	 * getSuitedSelection fall back when they are null.
	 */
	private DocumentHolder fieldHandler;
	private DocumentHolder bookmarkHandler;

	private boolean isNeedShowDlg = true;
	
	/**
	 * getElement and getParaElement recycle the previous cursor before replacing it; leafElem and
	 * paraElem cache the element each cursor is on.
	 */
	private ElementCursor leafPath;
	private ElementCursor paraPath;
	private Element2 leafElem;
	private Element2 paraElem;
	/**
	 * Flags passed to isHiddenForView2; the object is created once and its two flags are refreshed
	 * from SheetOptions on every configure.
	 */
	private DocAttrs docAttr;
	private boolean isRunMacro;
	
	public EWordFind() {
		configure();
	}

	public EWordFind(SimpleTextView textEditor) {
		this.word = textEditor;
		configure();
	}
	
	public void canAction(long st, long len){
		EditorUtil.canEdit(word, st, len);
	}
	
	@Override
	public void configure() {
		if (word == null) return;
			
		wpdoc = word.getDocument();
		styleManager = wpdoc.getAttributeStyleManager();
		if(FUtilities.existHandler(4, wpdoc))
			fieldHandler = wpdoc.getHandler(4);

		if(FUtilities.existHandler(0, wpdoc))
			bookmarkHandler = wpdoc.getHandler(0);
		
		if(docAttr == null) {
			docAttr = new DocAttrs();
		}
		
		docAttr.legacyMode = SheetOptions.isLegacyMode();
		docAttr.trackChanges = SheetOptions.isTrackChanges();
	}

	@Override
	public void dispalySelectText(long selS, long selE, boolean record, boolean showSel) {
		SimpleTextCaret caret = (WPCaretHandler) word.getCaret();
		boolean oldOP = caret.isWordMode();
		caret.setLocked(true);

		long selLen = Math.abs(selE - selS);
		// A one-character range over an offset that holds a shape is selected as it is, with no
		// field, leaf or table widening.
		if (selLen == 1L && WPShapeUtil.getShapeByOffset(wpdoc, selS) != null) {
			caret.selectRange(selS, selE, showSel);
		} else {
			boolean collectMode = false;
			if (word instanceof EWord)
				collectMode = ((EWord) word).isCollectMode();

			long caretPos = word.getSelectionStart();
			long caretPos2 = word.getSelectionEnd();

			if (collectMode)
				word.getDocument().getParagraph(caretPos != caretPos2 ? caretPos2 - 1 : caretPos);

			// Packed as {start, end, start} for getSuitedSelection; only the first two results are
			// read back.
			long[] resSel = new long[] { selS, selE, selS };
			if (fieldHandler != null)
				resSel = ((FieldHandler) fieldHandler).getSuitedSelection(word, resSel);
			selS = resSel[0];
			selE = resSel[1];

			// circled/united text and pinyin leaves are selected as a whole
			boolean tag1 = (TextUtils2.isCircledOrUnited(wpdoc.getLeaf(selS), wpdoc))
					|| (styleManager.getPinYin(wpdoc.getLeaf(selS)) != null && wpdoc.getLeaf(selS).getLength(wpdoc) > 1L);
			// Only checked when selE is inside a leaf: if selE equals that leaf's start, the leaf
			// is not part of the range and must not be pulled in.
			boolean tag2 = (wpdoc.getLeafStartOffset(selE) != selE) && ((TextUtils2.isCircledOrUnited(wpdoc.getLeaf(selE), wpdoc))
					|| (styleManager.getPinYin(wpdoc.getLeaf(selE)) != null && wpdoc.getLeaf(selE).getLength(wpdoc) > 1L));

			// a char joined to the preceding lam is selected together with the lam
			boolean isLam = FontUtil.isAlef(wpdoc.getChar(selS))
					&& selS - 1 >= wpdoc.getAreaStartOffset(selS) && wpdoc.getChar(selS - 1) == 'ل';
			// tag1 takes priority over the lam rule for the start. Example: alef at 5, 'ل' at 4
			// inside the same area, plain leaves, so selS goes from 5 to 4 and both letters are
			// selected. Only the non-recording branch can widen to a table cell.
			if (record) {
				if (tag1 || tag2) {
					if (tag1) selS = wpdoc.getLeafStartOffset(selS);
					else if (isLam) selS--;
					if (tag2) selE = wpdoc.getLeafEndOffset(selE);
				} else if (isLam) {
					selS--;
				}

				caret.setSelectionWithClear(selS, selE);
			} else {
				if (tag1 || tag2) {
					if (tag1) {
						selS = wpdoc.getLeafStartOffset(selS);
					} else if (isLam) {
						selS--;
					}

					if (tag2) selE = wpdoc.getLeafEndOffset(selE);
				} else if (isLam) {
					selS--;
				} else if (TableCellUtil.shouldSelectCell(word, selS)) {
					TableElement cell = TableUtils.findTableAt(selS, wpdoc).getCell(selS, wpdoc);
					selS = cell.getStartOffset();
					selE = cell.getEndOffset();
				}
				caret.selectRange(selS, selE, showSel);
			}
		}

		caret.setLocked(oldOP);
	}

	@Override
	public void dispose() {
		// Cursors are returned through ElementCursor.recycle before being dropped; any later call
		// that uses word or wpdoc will fail.
		word = null;
		wpdoc = null;
		styleManager = null;
		fieldHandler = null;
		ElementCursor.recycle(leafPath);
		leafPath = null;
		ElementCursor.recycle(paraPath);
		paraPath = null;
		leafElem = null;
		paraElem = null;
		docAttr = null;
	}

	@Override
	public void fireUndoableEditUpdate(String string) {
		word.fireUndoableEditUpdate(string);
	}

	/**
	 * Returns the full length of a protected bookmark when position is its first character
	 * (isStart) or its last one (end - 1), -1 when the bookmark does not match or none is found,
	 * and 0 only without a handler. Example: protected bookmark 20..25, position 24, isStart false
	 * gives 5.
	 */
	public long getBookmarkLength(long position, boolean isStart) {
		long length = 0L;
		if(bookmarkHandler == null) return length;
		
		Bookmark bookmark = ((BookmarkHandler)bookmarkHandler).getProctedBookmark(position);
		if (bookmark != null) {
			if (isStart ?
					(bookmark.getStart(wpdoc) == position && EditorUtil.isProtected(wpdoc, bookmark)) :
						(bookmark.getEnd(wpdoc) - 1L == position && EditorUtil.isProtected(wpdoc, bookmark))) {
				length = bookmark.getEnd(wpdoc) - bookmark.getStart(wpdoc);
			} else {
				length = -1L;
			}
		} else {
			length = -1L;
		}
		return length;
	}

	@Override
	public SelectionHandler getCaret() {
		return word.getCaret();
	}

	@Override
	public char getChar(long pos) {
		return wpdoc.getChar(pos);
	}
	
	/**
	 * Reads the leaf chosen by getElement or moved to by next/pre; the leaf must be a TextBuffer
	 * for the cast.
	 */
	@Override
	public char[] getChars() {
		return ((TextBuffer) leafElem).getChars();
	}

	public Element2 getCurrentLeafElement() {
		return leafElem;
	}

	public long getDocLength(long pos) {
		return wpdoc.getLength(pos);
	}

	@Override
	public Document2 getDocument() {
		return wpdoc;
	}

	/**
	 * Places a new cursor on the leaf holding start; on false, leafElem keeps its previous value.
	 */
	@Override
	public boolean getElement(long start) {
		ElementCursor.recycle(leafPath);
		leafPath = wpdoc.getLeafPath(start);

		if (leafPath == null) return false;

		leafElem = leafPath.getCurrent();
		return true;
	}

	@Override
	public long getEndOffset() {
		return leafPath.getEndOffset();
	}

	/**
	 * Returns 0, not -1, both when there is no handler or field and when pos is not at the field's
	 * first or last character. Example: field 30..40, pos 39, isStart false gives 10.
	 */
	public long getInsideFieldLength(long pos, boolean isStart) {
		long length = 0L;
		if(fieldHandler == null) return length;
		
		Field field = ((FieldHandler)fieldHandler).getInsideField(pos, true);
		
		if (field != null) {
			if (isStart ? (field.getStartOffset(wpdoc) == pos) : (field.getEndOffset(wpdoc) - 1L == pos))
				length = field.getEndOffset(wpdoc) - field.getStartOffset(wpdoc);
		}

		return length;
	}

	public long getLeafEndOffset(long position) {
		return wpdoc.getLeafEndOffset(position);
	}

	public long getLeafLength(long pos) {
		return wpdoc.getLeaf(pos).getLength(null);
	}

	public long getLeafStartOffset(long pos) {
		return wpdoc.getLeafStartOffset(pos);
	}

	public char[] getLeafchars(long pos) {
		Element2 elem = wpdoc.getLeaf(pos);
		return ((TextBuffer)elem).getChars();
	}

	/**
	 * Length of the current leaf, narrowed to int for the interface.
	 */
	@Override
	public int getLength() {
		return (int) leafElem.getLength(null);
	}

	public WPShapeMediator getMediator() {
		return (WPShapeMediator) word.getMediator();
	}

	/**
	 * Same pattern as getElement, for the paragraph cursor.
	 */
	@Override
	public boolean getParaElement(long start) {
		ElementCursor.recycle(paraPath);
		paraPath = wpdoc.getParagraphPath(start);
		if (paraPath == null) return false;
		paraElem = paraPath.getCurrent();
		return true;
	}

	@Override
	public long getParaEndOffset() {
		return paraPath.getEndOffset();
	}

	/**
	 * 0 before any paragraph cursor is placed.
	 */
	@Override
	public long getParastartOffset() {
		return paraPath == null ? 0 : paraPath.getStartOffset3();
	}

	@Override
	public long[] getSelectionArray() {
		return word.getSelectionArray();
	}

	public long getSelectionEnd() {
		return word.getSelectionEnd();
	}
	public long getSelectionStart() {
		return word.getSelectionStart();
	}

	/**
	 * Without a field handler the given array is returned unchanged.
	 */
	public long[] getSuitedSelection(long[] sel) {
		return fieldHandler != null ? ((FieldHandler) fieldHandler).getSuitedSelection(word, sel) : sel;
	}

	@Override
	public String getText(long from, long to) {
		return wpdoc.getTextString(from, to);
	}

	@Override
	public long getstartOffset() {
		return leafPath == null ? 0 : leafPath.getStartOffset3();
	}

	@Override
	public void initActiveCompoundEdit() {
		word.initActiveCompoundEdit();
	}

	public void insertString(long swappos, String str, AttributeSet2 attr) {
		wpdoc.insertString(swappos, str, attr, false);
	}

	/**
	 * True whenever findTableAt returns different objects for index and index + 1, as at a
	 * boundary between tables.
	 */
	public boolean isDiffTable(long index) {
		return TableUtils.findTableAt(index, wpdoc) != TableUtils.findTableAt(index + 1, wpdoc);
	}

	@Override
	public boolean isHidden() {
		return styleManager.isHiddenForView2(leafElem, paraElem, docAttr, false);
	}

	/**
	 * Same test as isHidden() on a fresh lookup, so the cursors and cached elements stay
	 * untouched; the locals shadow the fields.
	 */
	public boolean isHidden(long pos) {
		Element2 leafElem = wpdoc.getLeaf(pos);
		Element2 paraElem = wpdoc.getParagraph(pos);
		return styleManager.isHiddenForView2(leafElem, paraElem, docAttr, false);
	}

	@Override
	public boolean isOpenTC() {
		return styleManager.isTrackRevisions((WPDocument) wpdoc);
	}

	/**
	 * Only the control characters 0x15, 0x1, 0x5 and 0x6 can give true, and only when a shape sits
	 * at st.
	 */
	public boolean isSolidObjectBreak(char leftChar, long st) {
		ShapeObject shape = WPShapeUtil.getShapeByOffset(wpdoc, st);
		if (leftChar == 0x15 || leftChar == 0x1)
			return shape != null && shape.getLayoutType() != 6;
		else if (leftChar == 0x5)
			return shape != null && shape.getObjectType() != 5;
		else if (leftChar == (char)0x6)
			return shape != null && shape.getObjectType() != 6;
		else
			return false;
	}

	/**
	 * Special when the current leaf is pinyin longer than one character, has a positive target, or
	 * when the neighbour leaf (at startOffset for a start, startOffset - 1 for an end) or the
	 * current leaf is circled or united and the two are different leaves.
	 */
	public boolean isSpecialElement(long startOffset, boolean startOrEnd) {
		boolean special = styleManager.getPinYin(leafElem) != null && leafElem.getLength(wpdoc) > 1L;
		special = styleManager.getTarget(leafElem) > 0 ? true : special;
		Element2 leaf;
		if(startOrEnd) {
			leaf = wpdoc.getLeaf(startOffset);
		} else {
			leaf = wpdoc.getLeaf(startOffset - 1L);
		}
		
		return (TextUtils2.isCircledOrUnited(leaf, wpdoc) || TextUtils2.isCircledOrUnited(leafElem, wpdoc)) && leaf != leafElem ? true : special;
	}

	/**
	 * True for a link-range paragraph, a merged cell at pos, or a table ending at pos + 1.
	 */
	public boolean isSpecialPara(long pos) {
		if (LinkRangeUtil.isLRPara(wpdoc, pos) || TableUtils.isMergedCellAt(pos, wpdoc)
				|| TableUtils.isTableEnd(pos + 1, wpdoc)) return true;
		return false;
	}

	/**
	 * At the last leaf the cursor becomes null, so later next and pre calls return false until
	 * getElement places it again; leafElem keeps the last leaf.
	 */
	@Override
	public boolean nextElement() {
		if (leafPath == null) {
			return false;
		}
		leafPath = leafPath.next();
		if (leafPath == null) {
			return false;
		} else {
			leafElem = leafPath.getCurrent();
			return true;
		}
	}

	@Override
	public boolean nextParaElement() {
		if (paraPath == null) return false;
		paraPath = paraPath.next();
		if (paraPath == null) {
			return false;
		} else {
			paraElem = paraPath.getCurrent();
			return true;
		}
	}

	/**
	 * Mirrors nextElement, moving to the previous leaf.
	 */
	@Override
	public boolean preElement() {
		if (leafPath == null) {
			return false;
		}
		leafPath = leafPath.previous();
		if (leafPath == null) {
			return false;
		} else {
			leafElem = leafPath.getCurrent();
			return true;
		}
	}

	@Override
	public boolean preParaElement() {
		if (paraPath == null) return false;
		paraPath = paraPath.previous();
		if (paraPath == null) {
			return false;
		} else {
			paraElem = paraPath.getCurrent();
			return true;
		}
	}

	public void remove(long offset, long len) {
		wpdoc.remove(offset, len);
	}

	/**
	 * Edits attr in place: autoshape is reset unless it is -2, key 16042 is removed when a
	 * revision exists, pinyin is cleared. A field-hidden flag is turned off when pos is inside an
	 * outer field but not at its start; otherwise key 16043 is removed.
	 */
	public void removeAttr(long pos, ESimpleAttributeSet attr) {
		if (styleManager.getAutoshape(attr) != -2)
			styleManager.setAutoshape(attr, Integer.MIN_VALUE);

		if (styleManager.getRevision(attr) != null) attr.removeAttribute(16042);

		if (styleManager.isFieldHidden(attr)) {
			Field field = ((FieldHandler)fieldHandler).getOutsideField(pos);
			if (field != null && field.getStartOffset(wpdoc) != pos) {
				styleManager.setFieldHidden(attr, false);
			} else {
				attr.removeAttribute(16043);
			}
		}

		if (styleManager.getPinYin(attr) != null) styleManager.setPinYin(attr, null);
	}

	/**
	 * Edit area types 5 and 6 skip CommentEditor.enterEditArea; other areas are entered at selE
	 * before selecting.
	 */
	@Override
	public void setCurrentCaret(long selS, long selE) {
		int type = FindUtility.getEditArea(wpdoc, selS);
		if (type != 5 && type != 6) {
			CommentEditor.enterEditArea(word, selE);
		}

		WPCaretHandler caret = (WPCaretHandler) getCaret();
		// A collapsed range selects a whole cell or only moves the caret; a non-empty one goes
		// through dispalySelectText without recording.
		if (selS == selE) {
			if (TableCellUtil.shouldSelectCell(word, selS)) {
				TableElement cell = TableUtils.findTableAt(selS, wpdoc).getCell(selS, wpdoc);
				caret.selectRange(cell.getStartOffset(), cell.getEndOffset(), false);
			} else {
				caret.moveCaret(selS);
			}
		} else {
			dispalySelectText(selS, selE, false, false);
		}

		if (word.modelToView(selS, false) != null) {
			Rectangle rect = word.getVisibleRect();
			Rectangle caretRect = word.modelToView(word.getCaret().getFocusOffset(), false);
			// Zero-sized caret rectangles are ignored; others grow to at least 2x2 before the
			// contains test. Example: visible top y 1000, caret y 1500, dis -500, so the view
			// moves by 500 - 80 = 420.
			if (caretRect != null && !(caretRect.width == 0 && caretRect.height == 0)) {
				double dis = ((EWord) word).getVisibleRect(false).getY() - caretRect.getY();
				caretRect.width = caretRect.width > 2 ? caretRect.width : 2;
				caretRect.height = caretRect.height > 2 ? caretRect.height : 2;
				// scroll so that the caret becomes visible
				if (!rect.contains(caretRect)) {
					((EWord) word).adjustViewPosition(0, (int) -dis - 80);
				}
			}

		}
	}

	@Override
	public void startViewEvent() {
		word.startViewEvent();
	}

	@Override
	public void stopViewEvent() {
		word.stopViewEvent();
	}

}
