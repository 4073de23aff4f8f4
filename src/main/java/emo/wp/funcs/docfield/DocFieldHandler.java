/*
 * Manages document fields, stored as type-8 bookmarks in the document's BookmarkHandler (handler
 * 0), and registers itself as handler 23. Name-based calls add the "@" prefix when it is missing,
 * using one shared StringBuffer that each call clears first. Position queries pick the innermost
 * field around an offset, and getSuitedSelection uses them to widen selections that cut into
 * read-only fields. paintDocField draws start and end markers, and the two private hit tests find
 * whether the mouse is over a marker. Value, name and position setters mark the sheet for saving
 * and fire undo edits when the document's undo flag is set.
 */
package emo.wp.funcs.docfield;

import app.editor.control.DocumentHolder;
import emo.simpletext.control.SimpleTextView;

import app.editor.EditHandler;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Point;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import layout.view.LayoutView;
import layout.view.FloatRectangle;

import emo.commonkit.font.FontConstants;
import emo.commonkit.font.DefaultFontName;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.StyleUtil;
import emo.simpletext.model.ESegment;
import emo.wp.control.WPControlUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.bookmark.DocFieldPosUndoEdit;
import emo.wp.funcs.bookmark.DocFieldRenameUndoEdit;
import emo.wp.funcs.bookmark.DocFieldValeUndoEdit;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.WPStyleManager;
import app.layout.PageViewFactory;
import app.layout.BorderUtil;

import emo.simpletext.func.field.Field;

import emo.interfacekit.table.TableCellUtil;

import app.commonobj.style.TextAttribute2;

import com.android.java.awt.geom.Point2D;

import emo.wp.funcs.adjustWidth.DocumentSettings;

import java.util.ArrayList;
import java.util.Vector;

public class DocFieldHandler implements DocumentHolder {
	/**
	 * Fill color passed to FUtilities.paintLeft and paintRight for every start and end marker
	 * drawn by paintDocField.
	 */
	private static final Color docFieldColor = new Color(255, 255, 128);
    public static String symbol = "@";
    public static String symbol_2 ="_";
    /**
     * Static, so it is shared by all handler instances; field creation and setReadOnlyDocFieldPos
     * read it live, while inputMode_docLevel holds a per-instance copy.
     */
    private static boolean inputMode = true; // 文档级默认光标前输入
	/**
	 * Cached result of the scan in paintDocField for any type-8 entry in aux sheet column 63,
	 * reused while painting is throttled.
	 */
	private boolean foundMark = false;
	/**
	 * Time of the last paintDocField call, refreshed on every call, which drives the 1500 ms reuse
	 * window for foundMark.
	 */
	private long preMarkTime = 0;
	/**
	 * Start offsets already painted in the current paintDocField call, so fields sharing a start
	 * get one marker; emptied at the end of each call.
	 */
	private ArrayList<Long> leftList = new ArrayList();
	/**
	 * End offsets already painted in the current paintDocField call, the end-marker counterpart of
	 * leftList.
	 */
	private ArrayList<Long> rigthtList = new ArrayList();
	/**
	 * Scratch buffer for building prefixed names; each user resets its length to 0 before
	 * appending, and the static createCustomField writes into the registered handler's buffer.
	 */
	StringBuffer buffer = new StringBuffer();
	/**
	 * When false, paintDocField still runs its scan but draws no markers.
	 */
	private boolean isPaint = true;
	private boolean inputMode_docLevel = true; // 文档级默认光标前输入
	
	


	/**
	 * 加载默认光标左侧 ，或者右侧处理
	 * @param doc
	 */
	public DocFieldHandler(Document2 doc) {
		this.doc = doc;
		// All bookmark storage and lookup is delegated to handler 0, so it must be a
		// BookmarkHandler for the cast to succeed.
		bookHandler = (BookmarkHandler) doc.getHandler(0);
        // Snapshot of the static mode at construction; later setInputMode calls do not reach this
        // copy until updateDirection runs.
        inputMode_docLevel = inputMode;
	}
	
	
	private Document2 doc;
	private BookmarkHandler bookHandler;

	public void changeDFPosDirectForCaret( long pos){
	}
	
	public void changeDFPosDirectForMouse(long pos , int type) {
	}

	public void createDocField(long start, long end, String bookName, boolean hide, boolean print, boolean readonly) {
		buffer.setLength(0);
		// Adds the prefix only when missing, e.g. "A" and "@A" both become "@A".
		if (!bookName.startsWith(symbol)) {
			buffer.append(symbol);
		}
		buffer.append(bookName);
        // The fourth argument is true when the field is read-only or the static mode is false;
        // e.g. readonly=false with inputMode=false passes true here while setReadonly below
        // records false.
        Bookmark bookmark = bookHandler.createDocFieldBookmark(start, end, buffer.toString(), readonly || !getInputMode());
        bookmark.setHide(hide);
        bookmark.setPrint(print);
        bookmark.setReadonly(readonly, doc);
	}
    
    public void createDocField(long start, long end, String bookName, boolean hide, boolean print, boolean readonly,
            String[] fieldList) {
        buffer.setLength(0);
        if (!bookName.startsWith(symbol)) {
            buffer.append(symbol);
        }
        buffer.append(bookName);
        // Same flag rule as the shorter overload; the extra step attaches fieldList after the
        // flags are set.
        Bookmark bookmark = bookHandler.createDocFieldBookmark(start, end, buffer.toString(), readonly || !getInputMode());
        bookmark.setHide(hide);
        bookmark.setPrint(print);
        bookmark.setReadonly(readonly, doc);
        bookmark.setDocFieldList(doc, fieldList);
    }

    /**
     * 创建自定义域，并在 end + 1 处创建对应的第二个书签
     */
    public Bookmark createCustomField(long start, long end, String name, int id, int fieldType, TextAttribute2 fontAttr) {
        // Unlike createDocField, the name is used without adding the prefix.
        Bookmark bookmark = bookHandler.createCustomFieldBookmark(start, end, name);
        bookmark.setId(id);
        bookmark.setFieldType(fieldType);
        bookmark.setFontAttr(doc, fontAttr);
        // The closing bookmark sits one past end, e.g. start 10, end 15 gives a zero-length
        // bookmark at 16; both share name, id, type and font, but only the opening one is
        // returned.
        long pos = end + 1;
        Bookmark endBookmark = bookHandler.createCustomFieldBookmark2(pos, pos, name);
        endBookmark.setId(id);
        endBookmark.setFieldType(fieldType);
        endBookmark.setFontAttr(doc, fontAttr);
        return bookmark;
    }

    public Bookmark createCustomField3(long start, long end, String name, int id, int fieldType, TextAttribute2 fontAttr) {
        // Creates only the opening bookmark, with no partner at end + 1, and forces print on.
        Bookmark bookmark = bookHandler.createCustomFieldBookmark(start, end, name);
        bookmark.setId(id);
        bookmark.setFieldType(fieldType);
        bookmark.setFontAttr(doc, fontAttr);
        bookmark.setPrint(true);
        return bookmark;
    }
    
    public Bookmark[] getAllDocField() {
        // Returns the bookmark handler's list of type-8 bookmarks.
        return bookHandler.getAllBookmark(8);
    }
    
    /**
     * 获取域内文本
     * @param document
     * @param fieldBookmark
     * @return
     */
	public String getBookmarkText(Document2 document, Bookmark fieldBookmark) {
		// For field type 18 the text comes from the enclosing field that FieldHandler (handler 4)
		// reports at the bookmark start, not from the bookmark span; a null segment yields "".
		if (fieldBookmark.getFieldType() == 18) {
			FieldHandler fh = (FieldHandler) document.getHandler(4);
			Field fieldRange = fh.getOutsideField(fieldBookmark.getStart(document));
			if (fieldRange != null) {
				ESegment textSegment = document.getText(fieldRange.getStartOffset(document),
						fieldRange.getEndOffset(document) - fieldRange.getStartOffset(document));
				return textSegment != null ? textSegment.toString() : "";
			}
		}
		// Fallback for other types, or when no enclosing field exists: the text between the
		// bookmark's start and end, length end minus start.
		return document.getTextString(fieldBookmark.getStart(document),
				fieldBookmark.getEnd(document) - fieldBookmark.getStart(document));
	}

	public Bookmark getDocField(long pos) {
        return bookHandler.getBookmark(pos ,8);
	}
	
    public Bookmark getDocField(long pos, boolean isDFStart) {
        // Scans every bookmark in handler order and keeps the type-8 one with the smallest end
        // containing pos, which is the innermost field when fields nest; ties keep the first
        // found.
        int count = bookHandler.getBookmarkCount();
        Bookmark b = null;
        if(count == 0){
            return null;
        }
        for (int i = 0; i < count; i++) {
            Bookmark bookmark = bookHandler.getBookmark(i);
            long start = bookmark.getStart(doc);
            long end = bookmark.getEnd(doc);
            int type = bookmark.getType();
            if (type == 8) {
                // Non-empty fields use a half-open range here, so pos equal to the end does not
                // match; e.g. A [5,20] and B [8,12] at pos 12 give A when isDFStart is true and B
                // when it is false.
                if(isDFStart && (start != end)){
                    if(pos >= start && pos < end){
                        if((b != null && end < b.getEnd(doc)) || b == null){
                            b = bookmark;
                        }
                    }
                }else if(pos >= start && pos <= end ){
                    if((b != null && end < b.getEnd(doc)) || b == null){
                        b = bookmark;
                    }
                }
            }
        }

        return b;
    }
	
	@Override
	public Document2 getDocument() {
		return doc;
	}

    /**
     * 选区中的域只有书签开始和结束位置都在选区中才可以
     * @param s
     * @param e
     * @return
     */
	public Bookmark getSelectCustomField(Document2 doc, long s, long e , boolean isCharCount) {
		Bookmark fieldBookmark = getDocField(s, true);
        // The field must start exactly at s, end at or before e and have a non-negative field
        // type; e.g. a field [10,20] matches s=10, e=25 but not s=11.
        if (fieldBookmark != null && fieldBookmark.getFieldType() >= 0 && fieldBookmark.getStart(doc) == s && fieldBookmark.getEnd(doc) <= e) {
			// The font change below is made on the clone returned by clone(), not on the stored
			// bookmark.
			Bookmark result = (Bookmark) fieldBookmark.clone();
			if(isCharCount && result.getFontAttr() != null) {
				TextAttribute2 fontAttrFieldTmp = (TextAttribute2) result.getFontAttr().clone();
				AttributeSet2 as = doc.getLeaf(s).getAttributes() ;
				// The field's font is overlaid with attributes actually set on the leaf at s, via
				// the AttributeSet2-to-TextAttribute2 overload.
				result.setFontAttr(getCustomFieldAttrs(doc, new ESimpleAttributeSet(as.getAttributes(doc)), fontAttrFieldTmp));
			} 
            return result;
        }
        return null;
	}
	
    public String getShowTest(long pos, boolean isStart){
        // isStart chooses both the lookup mode and the suffix, so an end label is looked up with
        // the closed range.
        Bookmark b = getDocField(pos, isStart);
        if(b == null){
            return "";
        }
        String showTxt = "";
        String name = b.getName();
        if(name.startsWith(symbol)){
        	// Drops the one-character prefix and appends a start or end suffix; names without the
        	// prefix give "".
        	showTxt = name.substring(1,name.length()).concat(isStart ? " 域开始" : " 域结束" );
        }
        return showTxt;
    }
	
	public Bookmark getDocField(String bookName) {
		buffer.setLength(0);
		if (!bookName.startsWith(symbol)) {
			buffer.append(symbol);
		}
		buffer.append(bookName);
		// Lookup is by the prefixed name, so callers may pass the name with or without "@".
		return bookHandler.getDocField(buffer.toString());
	}
    
    public static boolean getInputMode() {
        return inputMode;
    }

	private byte getTextDirection(SimpleTextView tc, long pos) {
		// Returns -1 when there is no paragraph or for component types 8, 1, 2 and 11; the hit
		// tests then fall into their default horizontal layout.
		Document2 doc = tc.getDocument();
		Element2 e = WPControlUtil.getParagraph(tc, pos, true);
		if ((e == null) || tc.getComponentType() == 8 || tc.getComponentType() == 1
				|| tc.getComponentType() == 2
				|| tc.getComponentType() == 11) {
			return -1;
		}
		STAttrStyleManager aManger = doc.getAttributeStyleManager();
		byte direction = -1;
		// Cell direction is tried only when the paragraph's draft type is at most 0 and caret
		// direction is enabled; if that gives -1, the paragraph's own text direction is used.
		if (aManger.getDraftType(e) <= 0) {
			if (WPControlUtil.isCaretDirectionEnabled(doc))
				direction = TableCellUtil.getCellDirection(tc, pos);
		}
		if (direction == -1)
			direction = (byte) aManger.getTextDirection(e);
		return direction;
	}
	
	 public void gotoDocField(SimpleTextView tc, String bookName, boolean isSelect) {
	        buffer.setLength(0);
	        if(!bookName.startsWith(symbol)){
	            buffer.append(symbol);
	        }
	        buffer.append(bookName);
	        // isSelect is forwarded unchanged; the prefix rule is the same as for lookup.
	        bookHandler.gotoBookmark(tc, buffer.toString(), isSelect);
	    }

	public int getHandlerType() {
        // The id under which the document returns this handler, as used by doc.getHandler(23) in
        // the static createCustomField.
        return 23;
	}
	
	public static boolean hasWP(){
		return TextControl.getActiveView() != null;
	}
    public boolean hasDocFieldBookmark(Bookmark b) {
        // Matches by exact, case-sensitive name only, so a different Bookmark object with the same
        // name counts as present.
        ArrayList<Bookmark> list = bookHandler.getAllBookmarks(8);
        int count = list == null ? 0 : list.size();
        if(count > 0){
            for(int i = 0;i<count; i++){
                Bookmark boo = list.get(i);
                if(boo.getName().equals(b.getName())){
                    return true;
                }
            }
        }
        return false;
    }
	

    public int inDocFieldStartOrEnd(SimpleTextView tc, long pos, Point p) {
        // Returns 0 over a start marker, 1 over an end marker, -1 otherwise; the start test runs
        // first, so it wins when both would match.
        if (tc == null || pos < 0) {
            return -1;
        }
        // The mouse point is first turned into a text offset; both marker tests then work from
        // that offset.
        long offset = WPControlUtil.getOffsetAtPoint(tc, pos, p);
        Element2 e = WPControlUtil.getParagraph(tc, offset, true);
        if (e == null) {// 如果位置出错，直接跳出
            return -1;
        }
        if (isMouseInDocFieldStart(tc, offset, p)) {
            return 0;
        }else if (isMouseInDocFieldEnd(tc, offset, p)) {
            return 1;
        }
        return -1;
    }

    public void chaneFieldName(Bookmark bookmark, String bookName) {
        buffer.setLength(0);
        if(!bookName.startsWith(symbol)){
            buffer.append(symbol);
        }
        buffer.append(bookName);
        // Renames directly, without the undo edit or save flag that setDocFieldName records.
        bookmark.setName(buffer.toString());
    }

    public void deleteDocField(String bookName) {
        buffer.setLength(0);
        if(!bookName.startsWith(symbol)){
            buffer.append(symbol);
        }

        buffer.append(bookName);
        // Deletion goes through the bookmark handler by prefixed name.
        bookHandler.deleteBookMark(buffer.toString());
    }

	@Override
	public void dispose() {
		// Drops references to the document, lists and bookmark handler; methods that dereference
		// them afterwards throw NullPointerException.
		doc = null ; 
		if(leftList != null) {
			leftList.clear();
			leftList = null;
		}
		if(rigthtList != null) {
			rigthtList.clear();
			rigthtList = null;
		}
        bookHandler = null;
	}
    /**
     * 取已过滤域类型的所有书签
     * @param counts  过滤域类型
     * @return
     */
    public ArrayList<Bookmark> getAllBookmarksCustom(int counts){
        // Reads aux sheet column 63 directly instead of going through bookHandler; returns null
        // when the column is empty, otherwise a possibly empty list of type-8 bookmarks whose
        // field type equals counts.
        int count = ElementUtil.getColumnCount(doc.getAuxSheet(), 63);
        if (count <= 0) {
            return null;
        }
        ArrayList<Bookmark> list = new ArrayList<Bookmark>();
        for (int i = 0; i < count; i++) {
            Bookmark bookmark = (Bookmark) ElementUtil.getElement(doc.getAuxSheet(), 63, i);
            int type = bookmark.getType();
            if (type == 8 && bookmark.getFieldType() == counts) {
                list.add(bookmark);
            }
        }
        return list;
    }
    
	/**
	 * 取指定域类型且显示文本与 name 相同的域
	 * @param name 显示文本
	 * @param counts 域类型
	 * @return
	 */
	public Bookmark getBookmarksCustom(String name,int counts){
		// Returns the first match in column order; null when the column is empty or nothing
		// matches.
		int count = ElementUtil.getColumnCount(doc.getAuxSheet(), 63);
		if (count <= 0) {
			return null;
		}
		for (int i = 0; i < count; i++) {
			Bookmark bookmark = (Bookmark) ElementUtil.getElement(doc.getAuxSheet(), 63, i);
			int type = bookmark.getType();
			if (type == 8) {
				 if( bookmark.getFieldType() == counts){
					 if(bookmark.getShowText().equals(name))
					 return bookmark;
				 }	
			}
		}
		return null;
	}

	public boolean getCanPaint() {
		return isPaint;
	}
	public Bookmark[] getDocFields(long start, long end) {
		 // Returns null only when the handler returns null; if no bookmark in range is type 8, the
		 // result is an empty array.
		 Bookmark[] bookmarks = bookHandler.getBookmarks(start, end);
	        if (bookmarks != null) {
	        	Vector<Bookmark> vector = new Vector<Bookmark>();
	        	for( int i =0;i < bookmarks.length;i++){
	        		if(bookmarks[i].getType() == 8){
	        			vector.add(bookmarks[i]);
	        		}
	        	}
	        	return vector.toArray(new Bookmark[0]);
	        }
	        return null;
	}
  
	public boolean getInputMode_docLevel() {
		return inputMode_docLevel;
	}
	/**
	 * 测试与开始结束已选择的域
	 * @param start
	 * @param end
	 * @return
	 */
    public Bookmark getSelectedDocField(long start, long end) {
        // Which bookmark counts as selected for the range is decided by the bookmark handler,
        // restricted to type 8.
        return bookHandler.getSelectedBookmark(start, end ,8);
    }

    /**
     * 选区边界落在只读域内时，把选区扩展到整个域
     */
    public long[] getSuitedSelection(SimpleTextView tc, long[] selection) {
        // Changes the passed array in place and returns it; with no fields at all it is returned
        // untouched.
        Bookmark[] bookmarks = bookHandler.getAllBookmark(8);
        if (bookmarks != null && bookmarks.length > 0) {
            Document2 document = tc.getDocument();
            // A backward selection is normalized to min and max here, and its direction is
            // restored when writing back.
            boolean forward = selection[0] <= selection[1];
            long min = forward ? selection[0] : selection[1];
            long max = forward ? selection[1] : selection[0];
            // The start side uses the half-open lookup, so a min sitting exactly at a field's end
            // does not pull that field in; non-read-only fields are ignored on both sides.
            Bookmark startField = getDocField(min, true);
            if (startField != null && !startField.getReadonly()) {
                startField = null;
            }
            Bookmark endField = getDocField(max, false);
            if (endField != null && !endField.getReadonly()) {
                endField = null;
            }
            if (startField == null && endField == null) {
                return selection;
            }
            // Only the end touches a read-only field: if that field starts before max, max moves
            // to its end; e.g. field [10,20], selection [5,15] becomes [5,20].
            if (startField == null) {
                if (endField.getStart(document) == max) {
                    return selection;
                }
                if (endField.getStart(document) < max) {
                    max = endField.getEnd(document);
                }
            } else if (endField == null) {
                if (min == startField.getStart(document)) {
                    return selection;
                }
                min = startField.getStart(document);
            } else {
                // Both sides hit the same field: it is widened to the whole field only when min is
                // not already at the start, so [12,15] in [10,20] becomes [10,20] while [10,15] is
                // kept.
                if (startField == endField) {
                    if (min != startField.getStart(document)) {
                        min = startField.getStart(document);
                        max = startField.getEnd(document);
                    }
                } else if (endField.getStart(document) < max) {
                    min = startField.getStart(document);
                    max = Math.max(startField.getEnd(document), endField.getEnd(document));
                } else {
                    min = startField.getStart(document);
                }
            }
            selection[0] = forward ? min : max;
            selection[1] = forward ? max : min;
            // Caret bias is set from whether the new caret end lies exactly at the start offset of
            // the leaf view found there.
            LayoutView view = BorderUtil.getLeafView(tc, selection[1], false);
            if (view != null && selection[1] == view.getStartOffset(document)) {
                tc.getCaret().setBias(false);
            } else {
                tc.getCaret().setBias(true);
            }
        }
        return selection;
    }

    
	public boolean isDocFieldEndOffset(Document2 doc, long textOffset) {
		// Closed lookup, then true only when the innermost field containing the offset ends
		// exactly there.
		Bookmark boo = getDocField(textOffset, false);
		return boo == null ? false : boo.getEnd(doc) == textOffset;
	}
	public boolean isDocFieldStartOffset(Document2 doc, long textOffset) {
        Bookmark boo = getDocField(textOffset, true);
		// Half-open lookup, then true only when the innermost field starts exactly at the offset;
		// e.g. A [5,20], B [5,12] at 5 picks B, which starts at 5, so true.
		return boo == null ? false : boo.getStart(doc) != textOffset ? false : true;
	}

	/**
	 * offset 是否在域内
	 * @param offset
	 * @return
	 */
	public boolean isInDocField(Document2 doc,long offset){
        // Which boundaries count as inside is decided by the bookmark handler's position lookup.
        Bookmark boo = bookHandler.getBookmark(offset, 8);
        return boo != null;
	}
	
	public boolean isInReadOnlyDocField(Document2 doc, long textOffset) {
		Bookmark bookmark = bookHandler.getBookmark(textOffset, 8);
		// True only strictly inside a read-only field; for [10,20], offsets 10 and 20 give false
		// and 11 to 19 give true.
		return bookmark == null ? false : (bookmark.getReadonly() && textOffset > bookmark.getStart(doc) && textOffset < bookmark.getEnd(doc))
				? true : false;
	}

    /**
     * s 与 s + e 两个位置是否处于不同的域
     * @param s
     * @param e
     * @return
     */
    public boolean isSpanDocField(Document2 doc,long s,long e){
        // e is an offset added to s; the two lookups are compared by reference, so two nulls or
        // the same field give false.
        Bookmark b = bookHandler.getBookmark(s, 8, false);
        Bookmark boo = bookHandler.getBookmark(s + e, 8, false);
        return b != boo;
    }
	
	public void paintDocField(Graphics g, long textOffset_1, long textOffset_2, SimpleTextView textControl, FloatRectangle p, LayoutView view, float dw, float dh, float wh) {
		// Counts every entry in aux sheet column 63, not only fields, to decide whether the type-8
		// scan may be skipped.
		int count = ElementUtil.getColumnCount(doc.getAuxSheet(), 63);
		// With 50 or more entries and a call within 1500 ms of the last, the previous foundMark is
		// reused; since preMarkTime is refreshed on every call, the cached value persists while
		// calls keep arriving less than 1500 ms apart.
		if (count >= 50 && (System.currentTimeMillis() - preMarkTime <= 1500 )) {

		} else {
			foundMark = false;
			for (int i = 0; i < count; i++) {
				Bookmark mark1 = (Bookmark) ElementUtil.getElement(doc.getAuxSheet(), 63, i);
				int type1 = mark1.getType();
				if (type1 == 8) {
					foundMark = true;
					break;
				}
			}
		}
		// Updated even when nothing is drawn, so the throttle window always counts from the latest
		// call.
		preMarkTime = System.currentTimeMillis();
		if (!foundMark) {
			return;
		}
		if (isPaint && DocumentSettings.isMarkVisible()) {
			Color c = g.getColor();
			
			if( bookHandler.getBookmarkCount() > 0){
	    		  // Bookmarks found with true get markers at their starts, those found with false
	    		  // at their ends; which bookmarks each flag returns is decided by findBookmark.
	    		  Bookmark[] bks = bookHandler.findBookmark(textOffset_1, textOffset_2 ,true);
	    	        if (bks != null && bks.length > 0) {
	    	            for (int i = 0; i < bks.length; i++) {
	    	                Bookmark b = bks[i];
	    	                long pos = b.getStart(doc);
	   	
							if (b.getType() == 8) {
								// Skips a start offset already drawn in this call, so fields
								// sharing one start get a single marker.
								if (!leftList.contains(pos)) {
									leftList.add(pos);
									int type = b.getType();
									if(type == 8){
										FUtilities.paintLeft(false, 23, docFieldColor, g, pos, textControl, p, view, dw, dh, wh);
									}
								}
							}
							 
	    	            }
	    	        }
	    	        
						Bookmark[] bks2 = bookHandler.findBookmark(textOffset_1, textOffset_2 ,false);
						if (bks2 != null && bks2.length > 0) {
							for (int i = 0; i < bks2.length; i++) {
								Bookmark b = bks2[i];
								long pos = b.getEnd(doc);

								if (b.getType() == 8) {
									// Same deduplication for end offsets.
									if (!rigthtList.contains(pos)) {
										rigthtList.add(pos);
										int type = b.getType();
										if(type == 8){
											FUtilities.paintRight(false, 23, docFieldColor, g, pos, textControl, p, view, dw, dh, wh);
										}
								}
							}

	    	            }
	    	        }
	    		  
	    	  }
			// Restores the caller's color and empties both lists so the next paint starts with
			// nothing marked as drawn.
			g.setColor(c);
			leftList.clear();
			rigthtList.clear();
		}
	 
	}
	/**
	 * The index stays after a removal because each removal shifts the remaining bookmarks down,
	 * and advances past other bookmarks. The loop runs at most the original count times.
	 */
	public void removeAllDocField(){
		// The count is read once before the loop, and removals shrink the column as the loop runs.
		int count = ElementUtil.getColumnCount(doc.getAuxSheet(), 63);
		int index = 0;
		 for (int i = 0; i < count; i++) {
	          Bookmark bookmark = (Bookmark) ElementUtil.getElement(doc.getAuxSheet(), 63, index);
	          int type = bookmark.getType();
	          if (type == 8) {
        		  long start = bookmark.getStart(doc);
        		  // Removes one element at the current index, passing the bookmark's start as the
        		  // document offset.
        		  ElementUtil2.removeElements(doc, start, doc.getAuxSheet(), 63, index,1, null);
	          } else {
	        	  index++;
	          }
	      }
	}

	public void setCanPaint(boolean isPaint) {
		this.isPaint = isPaint;
	}

    /**
     * No-op for a null bookmark or an unchanged end; compares the raw getEnd() value, not the
     * document offset.
     */
    public void setDocEnd(Bookmark bookmark, int endPos){
        if (bookmark == null) {
            return;
        }
        int nowEndPos = bookmark.getEnd();
        if(nowEndPos == endPos){
            return;
        }
        
        bookmark.setEnd(endPos);
        // The sheet is flagged for saving before the optional undo edit is fired.
        getDocument().getSysSheet().mustSave(true);
        boolean isUndo = getDocument().getUndoFlag();
        if (isUndo) {
            // The undo edit records the start unchanged and the end going from nowEndPos to
            // endPos.
            getDocument().fireUndoableEditUpdate(new DocFieldPosUndoEdit(bookmark, bookmark.getStart(), bookmark.getStart(), nowEndPos, endPos));
        }
    }
	
	/*
	 * 设置域的名称
	 */
	public void setDocFieldName( Bookmark bookmark ,String docName){
		if(bookmark == null) {
            return;
        }
		// The name is stored as given, without adding the prefix, and the old name is kept for the
		// undo edit.
		String oldName = bookmark.getName() ;
		bookmark.setName(docName);
		getDocument().getSysSheet().mustSave(true);
        boolean isUndo = getDocument().getUndoFlag();
        if (isUndo) {
        	getDocument().fireUndoableEditUpdate(new DocFieldRenameUndoEdit(bookmark,oldName,docName));
        }
	}
	
      
	/**
	 * 创建自定义域接口
	 * @param doc : sourcedoc
	 * @param name : 名称
	 * @param value : 域 id
	 * @param fieldType : 字符格式类别
	 * @return Bookmark
	 */
	public static Bookmark createCustomField(Document2 doc,String name ,int value, int fieldType) {
		// Uses the document's handler 23, which must be a DocFieldHandler, and borrows its shared
		// buffer for the prefixed name.
		DocFieldHandler dfh = (DocFieldHandler) doc.getHandler(23);
        dfh.buffer.setLength(0);

		if (!name.startsWith(symbol)) {
			dfh.buffer.append(symbol);
		}
		dfh.buffer.append(name);
		// The bookmark is built with positions -1, -1 and type 8, and is not added to the bookmark
		// handler here.
		Bookmark newbookmark = new Bookmark(-1, -1, dfh.buffer.toString(), 8, 0L);
		newbookmark.setFieldType(fieldType);
		newbookmark.setId(value);
		// May be null, for field type 9 or any type not listed in getCustomFieldFontAttr.
		TextAttribute2 fontAttr = getCustomFieldFontAttr(fieldType);
		newbookmark.setFontAttr(fontAttr);
		return newbookmark;
	}	
	
	/**
	 * 得到普通域字符属性
	 * @param fieldType char 类型
	 * @return
	 */
	public static TextAttribute2 getCustomFieldFontAttr(int fieldType) {
		// Type 6 gets size 36 and type 10 size 22; every other listed type gets size 16, and type
		// 1 sets size only; 9 and unlisted types such as 0 or 17 yield null.
		TextAttribute2 FontAttrField = new TextAttribute2(true);
		
		if (fieldType == 1) {
			FontAttrField.setFontSize(16);
		} else if (fieldType == 2 || fieldType == 3 || fieldType == 4 || fieldType == 5) {
			FontAttrField.setFontSize(16);
			FontAttrField.setFontName(DefaultFontName.DEFAULT_FONT);
		} else if (fieldType == 6) {
			FontAttrField.setFontSize(36);
			FontAttrField.setFontName("方正小标宋_GBK");
			FontAttrField.setFontColor(Color.TITLE);
			FontAttrField.setFontColorAuto(false);
		} else if (fieldType == 9) {
			FontAttrField = null;
		} else if (fieldType == 10) {
            FontAttrField.setFontSize(22);
            FontAttrField.setFontName("方正小标宋_GBK");
		} else if (fieldType == 7 || fieldType == 8
                || fieldType == 11 || fieldType == 12 || fieldType == 13
                || fieldType == 14 || fieldType == 15 || fieldType == 16
                || fieldType == 18 || fieldType == 20 || fieldType == 21
                || fieldType == 22 || fieldType == 23
                ) {
            FontAttrField.setFontSize(16);
            FontAttrField.setFontName(FontConstants.FIELD_FONT_NAME);
        } else if (fieldType == 19) {
            FontAttrField.setFontSize(16);
            FontAttrField.setFontName(DefaultFontName.DEFAULT_FONT);
        }else {
			return null;
		}
		return FontAttrField;
	}
	
	public static ESimpleAttributeSet getCustomFieldAttrs(Document2 doc, AttributeSet2 as, ESimpleAttributeSet attrField) {
		STAttrStyleManager aStyleM =  (WPStyleManager) doc.getAttributeStyleManager();

		// Copies into attrField only the attributes actually set on as: Asian font name (107),
		// complex-text size (-302), size (-304), bold/italic (-306 or -305) and color (-303);
		// attrField is changed in place and returned.
		if (StyleUtil.hasAttribute(as, 107, doc)) {
			aStyleM.setAsiaName(attrField, aStyleM.getAsiaName(as));
		}
		
		if (StyleUtil.hasAttribute(as, -302, doc)) {
			aStyleM.setFontSizeComplexText(attrField, aStyleM.getFontSizeComplexText(as));
		}
		if (StyleUtil.hasAttribute(as, -304, doc)) {
			aStyleM.setFontSize(attrField, aStyleM.getFontSize(as));
		}
		if (StyleUtil.hasAttribute(as, -306, doc)
				|| StyleUtil.hasAttribute(as, -305, doc)) {
			aStyleM.setBoldItalicType(attrField, aStyleM.getBoldItalicType(as));
		}
		if (StyleUtil.hasAttribute(as, -303, doc)) {
			aStyleM.setFontColor(attrField, aStyleM.getFontColor(as));
		}
		return attrField;
	}
	
	public static TextAttribute2 getCustomFieldAttrs(Document2 doc, AttributeSet2 as, TextAttribute2 fontAttrField) {
		 // A null input is replaced by a new TextAttribute2, so the result is never null.
		 if(fontAttrField == null){
			 fontAttrField = new TextAttribute2(true);
		 }
		STAttrStyleManager  aStyleM =  (WPStyleManager) doc.getAttributeStyleManager();
		if (StyleUtil.hasAttribute(as, 107, doc)) {
			fontAttrField.setFontName(aStyleM.getAsiaName(as));
		}
		// Both size keys write the same setter, so when -302 and -304 are both set the -304 value
		// wins.
		if (StyleUtil.hasAttribute(as, -302, doc)) {
			fontAttrField.setFontSize(aStyleM.getFontSizeComplexText(as));
		}
		if (StyleUtil.hasAttribute(as, -304, doc)) {

			fontAttrField.setFontSize(aStyleM.getFontSize(as));
		}
		if (StyleUtil.hasAttribute(as, -306, doc)
				|| StyleUtil.hasAttribute(as, -305, doc)) {
			fontAttrField.setBoldItalicType(aStyleM.getBoldItalicType(as));
		}
		if (StyleUtil.hasAttribute(as, -303, doc)) {
			fontAttrField.setFontColor(aStyleM.getFontColor(as));
		}
		return fontAttrField;
	}

	public static ESimpleAttributeSet getCustomFieldAttrs(Document2 doc, TextAttribute2 fontAttr, ESimpleAttributeSet attrField) {
		// Reverse direction: a null fontAttr returns null instead of attrField.
		if (fontAttr == null) {
			return null;
		}

        STAttrStyleManager aStyleM =  (WPStyleManager) doc.getAttributeStyleManager();

		// Empty or null names, size -1, bold/italic -1 and automatic or null colors are treated as
		// unset and not copied.
		if ((fontAttr.getFontName() != null) && !"".equals(fontAttr.getFontName())) {
			aStyleM.setAsiaName(attrField, fontAttr.getFontName());
		}

		if (fontAttr.getFontSize() != -1) {
			aStyleM.setFontSize(attrField, fontAttr.getFontSize());
		}
		if (fontAttr.getBoldItalicType() != -1) {
			aStyleM.setBoldItalicType(attrField, fontAttr.getBoldItalicType());
		}
		if (!fontAttr.isFontColorAuto() && fontAttr.getFontColor() != null) {
			aStyleM.setFontColor(attrField, fontAttr.getFontColor());
		}
		return attrField;
	}
	
	public static boolean isSameCustomField(Bookmark Field1, Bookmark Field2) {
		boolean result = false;
		// Two nulls count as equal and one null as different; after that, name is compared
		// ignoring case, then id, bookmark type and font.
		if ((Field1 == null || Field2 == null) && (Field1 != Field2)) {
			return false;
		} else if ((Field1 == null || Field2 == null) && (Field1 == Field2)) {
			return true;
		}
		
		if (!Field1.getName().equalsIgnoreCase(Field2.getName())) {
			return false;
		}
		
		if (Field1.getId() != Field2.getId()) {
			return false;
		}
		
		// Compares getType, not getFieldType; positions are never compared.
		if (Field1.getType() != Field2.getType()) {
			return false;
		}
		
		TextAttribute2 fontAttr1 = Field1.getFontAttr();
		TextAttribute2 fontAttr2 = Field2.getFontAttr();
		// A null font on the first field matches only a null font on the second.
		if (fontAttr1 == null) {
			return fontAttr2 == null;
		}
		
		result = fontAttr1.equals(fontAttr2);
		return result;
	}
    
    public static void setInputMode(boolean isInputMode) {
        // Existing handlers keep their inputMode_docLevel copy until updateDirection runs.
        DocFieldHandler.inputMode = isInputMode;
    }
	

	public void setDocFieldValue(Bookmark bookmark, boolean hide, boolean print, boolean readonly) {
		if (bookmark == null) {
			return;
		}
		// The old flags are captured before any setter runs so the undo edit can restore them.
		boolean oldHide = bookmark.getHide();
		boolean oldPrint = bookmark.getPrint();
		boolean oldReadonly = bookmark.getReadonly();
		
		bookmark.setHide(hide);
		bookmark.setPrint(print);
		bookmark.setReadonly(readonly ,getDocument());
		getDocument().getSysSheet().mustSave(true);
		boolean isUndo = getDocument().getUndoFlag();
		if (isUndo) {
			// Positions are untouched, so only the three flags go into the undo edit.
			getDocument().fireUndoableEditUpdate(new DocFieldValeUndoEdit(doc, bookmark, oldHide, hide, oldPrint, print, oldReadonly, readonly)); // 不改变位置
		}
	}
    
    public void setDocFieldValue(Bookmark bookmark, boolean hide, boolean print,
            boolean readonly, String[] fieldList) {
        if (bookmark == null) {
            return;
        }
        boolean oldHide = bookmark.getHide();
        boolean oldPrint = bookmark.getPrint();
        boolean oldReadonly = bookmark.getReadonly();

        bookmark.setHide(hide);
        bookmark.setPrint(print);
        bookmark.setReadonly(readonly, getDocument());
        // The undo edit below carries only the three flags, as in the shorter overload.
        bookmark.setDocFieldList(getDocument(), fieldList);
        getDocument().getSysSheet().mustSave(true);
        boolean isUndo = getDocument().getUndoFlag();
        if (isUndo) {
            getDocument().fireUndoableEditUpdate(new DocFieldValeUndoEdit(doc, bookmark, oldHide,
                    hide, oldPrint, print, oldReadonly, readonly)); // 不改变位置
        }
    }

    public void setDocStart(Bookmark bookmark, int startPos){
        if (bookmark == null) {
            return;
        }
        // Compares the raw getStart() value; a null bookmark or an unchanged start leaves
        // everything as is.
        int nowStartPos = bookmark.getStart();
        if(nowStartPos == startPos){
            return;
        }
        
        bookmark.setStart(startPos);
        getDocument().getSysSheet().mustSave(true);
        boolean isUndo = getDocument().getUndoFlag();
        if (isUndo) {
            // The undo edit records the start going from nowStartPos to startPos and the end
            // unchanged.
            getDocument().fireUndoableEditUpdate(new DocFieldPosUndoEdit(bookmark, nowStartPos, startPos, bookmark.getEnd(), bookmark.getEnd()));
        }
    }
	
	public void setInputMode_docLevel(boolean inputMode) {
		this.inputMode_docLevel = inputMode;
	}

	public void setReadOnlyDocFieldPos(Bookmark b) {
		int end = 0;
		if(b != null){
			// The sign of the raw start chooses the branch: read-only fields, or any field when
			// the static mode is false, move only when the raw start is negative, and other fields
			// only when it is positive.
			if(b.getReadonly() || !DocFieldHandler.getInputMode() ){
				if(b.getStart() < 0){
					// Start and end use opposite flags for indexOfMark, and this branch uses the
					// reverse pairing of the other one.
					setDocStart(b, doc.getPM().indexOfMark(b.getStart(), true, b.getStart(doc)));
					end = doc.getPM().indexOfMark(b.getEnd(), false, b.getEnd(doc));
				}else {
					return ;
				}
			}else {
				if(b.getStart() > 0){
					setDocStart(b, doc.getPM().indexOfMark(b.getStart(), false, b.getStart(doc)));
					end = doc.getPM().indexOfMark(b.getEnd(), true, b.getEnd(doc));
				}else {
					return ;
				}
			}
			// Reached only after one of the branches has set end, so the initial 0 is never
			// applied; each position change fires its own undo edit.
			setDocEnd(b, end);
		}
	}
	
	/**
	 * 按当前输入方向调整所有域的位置
	 */
	public void updateDirection(){
		// Copies the current static mode into this instance before moving each field to match it.
		inputMode_docLevel = inputMode;
		Bookmark[] bookmarks = getAllDocField();
		if(bookmarks != null){
			for(Bookmark boo : bookmarks){
				setReadOnlyDocFieldPos(boo);
			}
		}
	}

    private boolean isMouseInDocFieldEnd(SimpleTextView tc, long pos, Point p) {
        Element2 e = WPControlUtil.getParagraph(tc, pos, true);
        // The zoom is read here because the point p is in zoomed pixels and layout works unzoomed.
        float zoom = tc.getZoom();
        if (e == null) { // 如果位置出错，直接跳出
            return false;
        }
        if(tc.getViewState() == null) {
        	return false;
        }
        FloatRectangle dp = PageViewFactory.getInstance();
        boolean isVertical = tc.getViewState().getMVInfo().isPressed();
        Point2D.Float pt = new Point2D.Float();
        // Mouse coordinates are unzoomed and truncated to whole units, e.g. x 201 at zoom 2 gives
        // 100.
        pt.x = (int) ((p.x) / zoom);
        pt.y = (int) ((p.y) / zoom);

        // Returns early when pos is not a field end, before any view geometry is computed.
        if (!isDocFieldEndOffset(doc, pos) ) {
            dp.dispose();
            return false;
        }
        // Gets the caret rectangle for pos, which is then reshaped into the hot zone.
        dp = tc.getUI().getView().modelToViewAt(pos, isVertical, pt, dp); // 取得字符所在的cursorpoint
        if (dp == null || (dp.width == 0 && dp.height == 0)) {
            return false;
        }
        FloatRectangle dpempty = PageViewFactory.getInstance();
        dpempty = BorderUtil.getEmptyCharBounds(tc, pos, pt.x, pt.y, isVertical, 1, dpempty);
        // With a usable empty-character box the zone becomes a thin strip; otherwise the caret
        // rectangle is used as is.
        if (dpempty != null && dpempty.width != 0 && dpempty.height != 0) {
            byte direction = getTextDirection(tc, pos);
            if (direction == 0 || direction == 4) { // 上下 覆盖中下部
                dp.x -= 2;
                dp.y = (int) (dpempty.getY() + 0.5);
                dp.height = (int) (dpempty.getHeight() + 0.5);

                // Vertical text: the lower third of the box, e.g. height 30 moves y down 20 and
                // leaves height 10, in a strip 4 wide.
                dp.y += dp.height * 2 / 3;
                dp.height -= dp.height * 2 / 3;
                dp.width = 4;
            } else if (direction == 1 || direction == 3) { // 左右 覆盖左侧
                // Directions 1 and 3: the left third of the box width, in a strip 4 high placed 2
                // above the caret.
                dp.x = (int) (dpempty.getX() + 0.5);
                dp.width = (int) (dpempty.getWidth() + 0.5);
                dp.width /= 3;
                dp.y -= 2;
                dp.height = 4;
            } else { // 默认横排
                // Horizontal default: the right third, e.g. box x 100, width 12 gives x 108, width
                // 4.
                dp.x = (int) (dpempty.getX() + 0.5);
                dp.x += (int) (dpempty.getWidth() + 0.5) * 2.0F / 3;
                dp.width = (int) (dpempty.getWidth() + 0.5);
                dp.width /= 3;
                dp.y -= 2;
                dp.height = 4;
            }
        }
        // Scales back to zoomed pixels to compare with p, e.g. at zoom 2 an x of 108 becomes 216.
        dp.x *= zoom;
        dp.y *= zoom;
        dp.height *= zoom;
        dp.width *= zoom;
        if (dpempty != null) {
            dpempty.dispose();
        }
        boolean b = dp.contains(p.x, p.y);
        if(b){
            // The cursor changes only when the mouse is inside the end zone.
            tc.getMouseManager().getMouseHandler().getCursorControl().setCursor(80);
        }
        dp.dispose();
        return b;
    }
    
    private boolean isMouseInDocFieldStart(SimpleTextView tc, long pos, Point p) {
    	if(tc.getViewState() == null) {
        	return false;
        }
        float zoom = tc.getZoom();
        FloatRectangle dp = PageViewFactory.getInstance();
        boolean isVertical = tc.getViewState().getMVInfo().isPressed();
        Point2D.Float pt = new Point2D.Float();
        pt.x = (int) ((p.x) / zoom);
        pt.y = (int) ((p.y) / zoom);

        // Returns early when pos is not a field start, before any view geometry is computed.
        if (!isDocFieldStartOffset(doc, pos) ) {
            dp.dispose();
            return false;
        }
        dp = tc.getUI().getView().modelToViewAt(pos, isVertical, pt, dp); // 取得字符所在的cursorpoint
        if (dp == null || (dp.width == 0 && dp.height == 0)) {
            return false;
        }
        FloatRectangle dpempty = PageViewFactory.getInstance();
        dpempty = BorderUtil.getEmptyCharBounds(tc, pos, pt.x, pt.y, isVertical, 1, dpempty);
        if (dpempty != null && dpempty.width != 0 && dpempty.height != 0) {
            byte direction = getTextDirection(tc, pos);
            // Vertical text: the start zone spans the full box height in a strip 4 wide, unlike
            // the lower third used for the end.
            if ((direction == 0 || direction == 4)) { // 上下 覆盖中下部
                dp.x -= 2;
                dp.y = (int) (dpempty.getY() + 0.5);
                dp.height = (int) (dpempty.getHeight() + 0.5);
                dp.width = 4;
            } else if ((direction == 1 || direction == 3 )) {
                // Directions 1 and 3: the right third of the box width, the mirror of the end
                // zone.
                dp.x = (int) (dpempty.getX() + 0.5);
                dp.x += (int) (dpempty.getWidth() + 0.5) * 2.0F / 3;
                dp.width = (int) (dpempty.getWidth() + 0.5);
                dp.width /= 3;
                dp.y -= 2;
                dp.height = 4;
            } else { // 默认横排
                // Horizontal default: the left third, e.g. box x 100, width 12 gives x 100, width
                // 4.
                dp.x = (int) (dpempty.getX() + 0.5);
                dp.width = (int) (dpempty.getWidth() + 0.5);
                dp.width /= 3;
                dp.y -= 2;
                dp.height = 4;
            }
        }

        // Same zoom scaling as the end test, so the contains check works in p's coordinates.
        dp.x *= zoom;
        dp.y *= zoom;
        dp.height *= zoom;
        dp.width *= zoom;
        if (dpempty != null) {
            dpempty.dispose();
        }
        boolean b = dp.contains(p.x, p.y);
        if (b) {
            // The start marker uses its own cursor id, distinct from the end marker's.
            tc.getMouseManager().getMouseHandler().getCursorControl().setCursor(79);
        }
        dp.dispose();
        return b;
    }
}
