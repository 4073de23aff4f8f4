/*
 * Listens to caret and document events to hide and restore a four-character placeholder string in
 * SmartArt paragraphs, keeping all state in static fields shared by every instance. On each caret
 * move, caretUpdate first calls insertPlaceholders to restore the placeholders in the previously
 * recorded range, and it returns early when that moved the selection. Otherwise it records the
 * caret, switches the bookmark show flag from 1 to 2 at the anchor and, inside a SmartArt shape,
 * deletes the placeholders from the flagged paragraphs. The suppressUpdate flag keeps these edits
 * from reaching updateBookmarkText, which clears a bookmark's flag when the user edits and then
 * resets the state.
 */
package emo.graphics.smartart;

import app.doc.util.ShortTableSearch;
import app.editor.ShapeObject;
import app.editor2.CaretListener;
import app.editor2.TextObjectEditor;
import doc.model.api.DocumentEvent;
import doc.model.api.DocumentListener;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonpg.PgTextUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.SharedAttrLib;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordRange;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.wp.control.SelectionOps;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.model.undo.LeafAttrUndo;

//处理 SmartArt 图形中的文本占位符：光标进入时移除占位符，离开时重新插入
public class SmartArtTextHandler implements CaretListener, DocumentListener {

    /**
     * The paragraph-aligned range in which placeholders were removed; -1 means nothing is
     * recorded.
     */
    private static long startOffset = -1L;
    private static long endOffset = -1L;
    /**
     * The offset whose leaf is checked for the bookmark show flag; -1 means unset.
     */
    private static long anchorOffset = -1L;

    // * 以下为操作SmartArt过程中需要临时保存的状态

    //为 true 时，文档事件不做占位符处理
    private static boolean suppressUpdate;
    //正在编辑SmartArt的TextControl（保存最后一个）
	private static SimpleTextView textControl;
    //正在编辑的SmartArt的ShapeObject （保存最后一个）
	private static ShapeObject smartArtObject;
	// 移除了占位符的段落个数
	private static int insertedCount;
    //正在编辑SmartArt的Document （保存最后一个）
	private static Document2 document;
    //光标上一次的位置 （用于重复刷新）
	private static long lastCaretOffset;
    //光标上一次的结束位置（同上）
	private static long lastCaretEnd;


	//正在刷新文本视图时为 true
	private static boolean updating;
    /**
     * All state is static, so every instance, including the one from SmartArtManager, shares it.
     */
    public SmartArtTextHandler(){
    
    }
	
	// 1. updating : 刷新文本视图期间为 true
	public static boolean isUpdating() {
		return updating;
	}

	// 2. 释放正在编辑的文本对象
	private static void reset() {
		// Clears the editing state but leaves suppressUpdate and updating untouched.
		anchorOffset = -1L;
		startOffset = -1L;
		endOffset = -1L;
		lastCaretOffset = -1L;
		lastCaretEnd = -1L;
		insertedCount = 0;
		document = null;
		textControl = null;
		smartArtObject = null;
	}
	
    /** 3. 当前doc发生变化，或准备结束对文档进行编辑时 调用此方法 */
    public static void resetFor(Document2 doc) {
        // A reset for some other document leaves the current state alone.
        if (doc == document || doc == null) {
            reset();
        }
    }

	// 4. 为 offset 所在的 SmartArt 书签设置占位符显示标志，并刷新所在段落
	private static boolean applyBookmarkFlag(SimpleTextView control, Document2 doc,
			long offset, int flag) {
        // Handler 0 is cast to a BookmarkHandler and searched for a kind-15 bookmark at offset;
        // when none exists, nothing changes.
        BookmarkHandler bh = (BookmarkHandler) doc.getHandler(0);
		Bookmark b = bh.getBookmark(offset, 15);
        if (b == null) {
            return false ;
        }

        // The flag is written from offset, not from the bookmark's start, up to the bookmark's
        // end.
        long start = offset;
        long end = b.getEnd(doc);

        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        STAttrStyleManager saManager = doc.getAttributeStyleManager();
        saManager.setLeafShowDfTextFlag(attr, flag);
        doc.setLeafAttributes(start, end - start, attr);

        updating = true;
        Element2 p = doc.getParagraph(start);
        // Lays out from start to the end of the paragraph containing start, while isUpdating
        // reports true.
        TextControl.notifyLayout(control, start, p.getEndOffset(doc) - start);
        updating = false;

		    return true ;
    }


    // 5. 光标离开上次编辑的区域时，为SmartArt段落重新插入占位符
    public static boolean insertPlaceholders() {
    	//如果文本对象为空，则不加占位符
    	if (document == null || textControl == null  || textControl.getCaret() == null) {
    	    return false;
      }
    	Document2 doc = document;
        STAttrStyleManager saManager = doc.getAttributeStyleManager();
        if (saManager == null) {
           return false;
        }
        // Keeps the insertString calls below from reaching updateBookmarkText.
        suppressUpdate = true;
        // The selection is captured before any insertion so it can be shifted by the inserted
        // length.
        long selStart = textControl.getCaret().getSelStart();
        long selEnd = textControl.getCaret().getSelEnd();

        long selectionStart = anchorOffset;
        Element2 sl = anchorOffset == -1L ? null : doc.getLeaf(anchorOffset);
        // A flag of 2 marks a bookmark whose placeholder caretUpdate hid; a null leaf maps to -1
        // and never matches.
        boolean flag = (sl == null ? -1 : saManager.getLeafShowDfTextFlag(sl)) == 2;
        //当前位置没有标志时，再检查前一个位置
        if (!flag && sl != null && doc.getAreaStartOffset(anchorOffset) < anchorOffset) {
            // The previous offset is tried only when the anchor lies past the start of its area.
            selectionStart = anchorOffset - 1;
            sl = doc.getLeaf(selectionStart);
            flag = (sl == null ? -1 : saManager.getLeafShowDfTextFlag(sl)) == 2;
        }
        if (flag) {
        	// Sets the flag back to 1 across the bookmark.
        	applyBookmarkFlag(textControl, doc, selectionStart, 1);
        }
        boolean flagY = false;
        boolean flagX = false;
        boolean b = false;

        long i = startOffset;
        // Clamps the range end to the end of the area that contains startOffset.
        endOffset = Math.min(doc.getAreaEndOffset(i), endOffset);

        // 在每个SmartArt段落开头插入占位符，并相应后移选区
        while (i < endOffset) {
        	Element2 p = doc.getParagraph(i);
            int flagz = doc.getAttributeStyleManager().getSmartArtFlag(p);
            if (flagz != Integer.MIN_VALUE) {
                Element2 langLeaf = doc.getLeaf(i);
                // The placeholder takes the attributes of the leaf at i and goes at the
                // paragraph's start.
                doc.insertString(p.getStartOffset(doc), "[\u6587\u672c]", langLeaf.getAttributes());
                b = true;
                // Only selection ends past i shift; for example, with i at 10 and selStart at 12,
                // selStart becomes 16.
                if (selStart > i) {
                    selStart = selStart + 4;
                    flagX = true;
                }
                if (selEnd > i) {
                    selEnd = selEnd + 4;
                    flagY = true;
                }
            }
            // Moves to the next paragraph; the insertion has already lengthened p.
            i = p.getEndOffset(doc);
        }


        ////////////////////////////////////////// 恢复环境
        suppressUpdate = false;

        if (b) {
            updating = true;
        	// Lays out from startOffset to the last paragraph end reached; if the shape is not in
        	// editing mode, its editor also lays itself out.
        	TextControl.notifyLayout(textControl, startOffset, i - startOffset);
            updating = false;
            if (!smartArtObject.isEditing()) {
            	((TextObjectEditor) smartArtObject.getDataByPointer()).dolayout();
            }
        }
        // If the selection did not shift, the state is cleared and false tells caretUpdate to
        // handle the new caret itself.
        if (flagX == false && flagY == false) {
            reset();
            return false;
        }
        // With document null, any caretUpdate triggered by the caret calls below finds
        // insertPlaceholders returning false at once.
        document = null;
        SimpleTextView control = textControl;
        if (flagX) {
            control.getCaret().setMark(selStart);
        }
        if (flagY) {
            control.getCaret().extendSelection(selEnd);
        }
        reset();
        return true ;
    }

    // 6. 光标移入SmartArt图形的编辑区域时，去除占位符
    @Override
	public void caretUpdate(WordRange we) {
    	// Repeated events with the same start and end are ignored.
    	if (lastCaretOffset == we.getStart() && lastCaretEnd == we.getEnd()) {
    		return;
    	}
        if (insertPlaceholders()) {
            return;
        }

        SimpleTextView or = we.getTarget();
        lastCaretOffset = we.getStart();
        lastCaretEnd = we.getEnd();
    	textControl = or;
        document = or.getDocument();
		
        // The anchor is the smaller end of the selection.
        anchorOffset = lastCaretOffset < lastCaretEnd ? lastCaretOffset : lastCaretEnd;

        suppressUpdate = true;

        STAttrStyleManager saManager = document.getAttributeStyleManager();
        if (lastCaretOffset == lastCaretEnd && textControl.getCaret().isSelectionEmpty()) {
            // For a collapsed caret the character before it is checked; a caret at 20 reads the
            // leaf at 19.
            anchorOffset -= 1;
        }
        Element2 l = document.getLeaf(anchorOffset);
        boolean flag = (l == null ? -1 : saManager.getLeafShowDfTextFlag(l)) == 1;
        if (flag) {
            // Flag 1 becomes 2 across the bookmark, so that insertPlaceholders later knows to
            // restore it.
            applyBookmarkFlag(textControl, document, anchorOffset, 2);
        }

        suppressUpdate = false;

        //填充SmartArt图形
        Document2 doc = document;
        long li = SelectionOps.getLayoutOffset(textControl, lastCaretOffset);
        // 布局位置小于该值时不处理
        if (li < 5764607523034234880L) {
            return;
        }
        ShapeObject sa = PgTextUtils.findSolidObjectAt(doc.getAuxSheet(), lastCaretOffset);
        if (sa == null || sa.isSmartArt() == false) {
            // 判断当前光标所处位置是不是SmartArt图形
            return;
        }

		//找到开头和结尾处的段落位置
		startOffset = lastCaretOffset < lastCaretEnd ? lastCaretOffset : lastCaretEnd;
		endOffset = lastCaretOffset < lastCaretEnd ? lastCaretEnd : lastCaretOffset;

		// Widens the range to whole paragraphs.
		startOffset = doc.getParagraph(startOffset)
				.getStartOffset(document);
		endOffset = document.getParagraph(endOffset)
				.getEndOffset(document);

        long i = startOffset;
        suppressUpdate = true;
        int ix = 0;
        insertedCount = 0;
        // 每移除一个四字符的占位符，区域终点相应前移
        while(i + 4 *insertedCount < endOffset){
			Element2 p = doc.getParagraph(i);

            int flagz = saManager.getSmartArtFlag(p);
            if (flagz != Integer.MIN_VALUE) {
            	ix++;
                insertedCount++;
                // Deletes the paragraph's text from its start, keeping only its last character.
                doc.remove(p.getStartOffset(doc), p.getLength(document) - 1);
            }
            i = p.getEndOffset(document);
        }

        suppressUpdate = false;
        	// No removal means there is nothing to restore, so the state is cleared.
        	if (ix == 0){
        		reset();
        		return;
        	}

            updating = true;
        	TextControl.notifyLayout(or, startOffset, i - startOffset);
            updating = false;

            // The first selected object is stored as the shape whose editor insertPlaceholders may
            // lay out again.
            smartArtObject = MainApp.getInstance().getActiveMediator().getSelectedObjects()[0];

    }

	@Override
	public void changedUpdate(DocumentEvent anEvent){
    }

    // 9. 对用户插入的字符进行处理
    @Override
	public void insertUpdate(DocumentEvent anEvent) {
        // Insert events of type 128 are ignored.
        if (anEvent.getType() == 128) {
            return;
        }
        if (!suppressUpdate) {
            updateBookmarkText(anEvent, true);
        }
    }

	//10. 对用户删除的字符进行处理
    @Override
    public void removeUpdate(DocumentEvent anEvent){
        if (!suppressUpdate){
            updateBookmarkText(anEvent, false);
        }
    }

    @Override
	public void updateStructure(DocumentEvent anEvent) {
    }

    /**
     * 用户编辑了占位符所在的文本时，清除该SmartArt书签的占位符显示标志
     *
     * @param de
     * @param insert
     */
    private void updateBookmarkText(DocumentEvent de, boolean insert) {
        long start = de.getOffset();
        Document2 doc = de.getDocument();
        long areaStart = doc.getAreaStartOffset(start);
        // The document's undo flag, rb, selects which rules below decide whether the flag is
        // cleared.
        boolean rb = doc.getUndoFlag();
        Element2 p = doc.getParagraph(start);
        STAttrStyleManager saManager = doc.getAttributeStyleManager();
        boolean flag = (saManager.getSmartArtFlag(p) != Integer.MIN_VALUE);
        if (flag) {
	        // Any edit inside a SmartArt paragraph clears its default-text flag (16565) and forces the state reset at
	        // the end.
	        p.setOtherAttr(AttributeUtil.removeAttr(p.getOtherAttr(), 16565));
        }
        Element2 leaf = doc.getLeaf(start);
        int showDfTextFlag = saManager.getLeafShowDfTextFlag(leaf);
        // Clears the flag on an insert when rb is set and the leaf flag is positive, or on a
        // removal when rb is clear and the leaf flag is 1.
        boolean flagx = (((showDfTextFlag > 0 && rb) && insert)
                || ((showDfTextFlag == 1 && !rb && !insert)));
        char charCode = doc.getChar(start);
        // With rb clear, a leaf flag of 2 also clears the flag unless the character at start is a
        // space.
        if (!flagx && !rb && showDfTextFlag == 2 && charCode != ' ') {
            flagx = true;
        }
        Element2 sl = leaf;
        if (rb) {
            // When rb is set and nothing matched yet, the leaf just before start is tried, and
            // start moves back one if that leaf is flagged.
            if (!flagx && start > areaStart) {
                sl = doc.getLeaf(start - 1);
                showDfTextFlag = saManager.getLeafShowDfTextFlag(sl);
                if (showDfTextFlag > 0) {
                    start = start - 1;
                    flagx = true;
                } else {
                    sl = leaf;
                }
            }
        }
        if (flagx) {
            BookmarkHandler bh = (BookmarkHandler) doc.getHandler(0);
            Bookmark b = bh.getBookmark(start, 15);
            if (b != null) {
                long end = b.getEnd(doc);
                ESimpleAttributeSet attr = new ESimpleAttributeSet();
                long startx = b.getStart(doc);
                saManager.setLeafShowDfTextFlag(attr, 0);
                // The undo record spans the whole bookmark, from its start to its end.
                doc.fireUndoableEditUpdate(LeafAttrUndo.obtainLeafAttrs(doc, startx,
                		end - startx, attr));

                // The attribute array is read in triples of attribute id and two shorts, which are
                // packed into one int value.
                short[] array = attr.getAttributes(null);
                SharedAttrLib sharedAttrLib = doc.getSharedAttrLib();
                int sid = doc.getAuxSheet().getID();
                int apc = array.length;
                for (int j = 0; j < apc; j += 3) {
                    short att = array[j];
                    short arg1 = array[j + 1];
                    short arg2 = array[j + 2];
                    int fat = ShortTableSearch.packPair(arg1, arg2);
                    AbstractDoorsObject object = (Text) sl;
                    int value = object.getSharedAttrIndex();
                    // The value is written straight into the shared attribute index of leaf sl,
                    // not through setLeafAttributes.
                    value = sharedAttrLib.setInt(268435470, value, att, fat);
                    object.setSharedAttrIndex(sharedAttrLib, value, sid, sid);
                }
                // A cleared bookmark forces a reset even when the paragraph had no SmartArt flag.
                flag = true;
            }
        }
        if (flag) {
            reset();
        }
    }
}
