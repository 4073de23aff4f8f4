/*
 * Records each paragraph's attribute id and other attributes over a range so that a paragraph
 * formatting change can be undone. The constructors build those lists in one of three ways: by
 * walking paragraph by paragraph from offset, by taking one given paragraph, or by accepting lists
 * built elsewhere. The first two add a reference in the workbook's shared attribute library for
 * each id they read. Undo writes the lists back paragraph by paragraph under the write lock with
 * share-count saving off, then adjusts bidi and fires a change event. Redo applies the attribute
 * set or the style id again, and does nothing in the single-paragraph form.
 */
package emo.simpletext.model.undo;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.doors.DoorsWorkbook;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ChangeEvent;
import emo.wp.model.WPDocument;

import java.util.ArrayList;

public class SetParagraphAttributeEdit extends EAbstractUndoableEdit {
	
	private Document2 doc;
	
	private AttributeSet2 attr;
	
	// 偏移量
    private long offset;

    // 长度
    private long length;
    
	// 段落属性
    private ArrayList<Integer> parasAttrList;
    
    // 段落其他属性
    private ArrayList<short[]> parasohterList;
    
    /**
     * -1 means redo applies attr, and -2 marks the single-paragraph form, whose redo does nothing.
     * Any other value is a style id.
     */
    private int styleID = -1;
    
    public SetParagraphAttributeEdit(Document2 doc, long offset, long length, AttributeSet2 attr){
    	DoorsWorkbook book = doc.getSysSheet().getParent();
    	int sheetID = doc.getSysSheet().getID();
    	
    	// 偏移量
        this.offset = offset;

        // 长度
        this.length = length;

        this.doc = doc;

        // 赋值属性
        if (null != attr)
        	if (attr instanceof ESimpleAttributeSet)
        		this.attr = (ESimpleAttributeSet)((ESimpleAttributeSet)attr).clone();
        	else this.attr = new ESimpleAttributeSet(attr.getAttributes(doc));

        // 段落属性
        parasAttrList = new ArrayList<Integer>();

        // 段落其他属性
        parasohterList = new ArrayList<short[]>();

        // 段落属性
        int attrID;
        short[] other;        
        Element2 para = null;
        // end is the last offset in the range, so offset 5 with length 10 gives 14. A length of 0
        // gives end equal to offset, so the paragraph at offset is still recorded.
        long end = offset + (length>0?length-1:0);
        while (offset <= end) {
        	para = doc.getParagraph(offset);
        	attrID = para.getAttrsID();
            book.getSharedAttrLib().addReference(-1, -1, -1, 
            		268435469, attrID, sheetID);
            parasAttrList.add(attrID);

            // 段落其他属性
            other = para.getOtherAttr();
            if (other == null) {
                parasohterList.add(null);
            } else
            	parasohterList.add(other.clone());
            // Moving to the paragraph's end offset steps the loop from one paragraph to the next.
            offset = para.getEndOffset(doc);
        }    	
    }
    
    /**
     * The lists are stored as given, not copied, and no references are added in this form.
     */
    public SetParagraphAttributeEdit(Document2 doc, long offset, long length, AttributeSet2 attr, ArrayList<Integer> parasAttrList, ArrayList<short[]> parasohterList){
    	// 偏移量
        this.offset = offset;

        // 长度
        this.length = length;

        this.doc = doc;

        // 赋值属性
        if (null != attr)
        	if (attr instanceof ESimpleAttributeSet)
        		this.attr = (ESimpleAttributeSet)((ESimpleAttributeSet)attr).clone();
        	else this.attr = new ESimpleAttributeSet(attr.getAttributes(doc));
        
        this.parasAttrList = parasAttrList;
        this.parasohterList = parasohterList;
    }
    
    public SetParagraphAttributeEdit(Document2 doc, Element2 para, long offset, long length) {
    	// Only the given paragraph is recorded, whatever offset and length cover, and redo skips
    	// any reapplication.
    	this.styleID = -2;
    	
    	DoorsWorkbook book = doc.getSysSheet().getParent();
    	int sheetID = doc.getSysSheet().getID();
    	
    	// 偏移量
        this.offset = offset;

        // 长度
        this.length = length;

        this.doc = doc;

        // attr is taken from the paragraph rather than from a parameter; redo does not use it
        // because styleID is -2.
        attr = para.getAttributes();
        // 赋值属性
        if (null != attr)
        	if (attr instanceof ESimpleAttributeSet)
        		attr = (ESimpleAttributeSet)((ESimpleAttributeSet)attr).clone();
        	else attr = new ESimpleAttributeSet(attr, doc);

        // 段落属性
        parasAttrList = new ArrayList<Integer>();

        // 段落其他属性
        parasohterList = new ArrayList<short[]>();

        // 段落属性
        int attrID;
        short[] other;        
        attrID = para.getAttrsID();
        parasAttrList.add(attrID);
        book.getSharedAttrLib().addReference(-1, -1, -1, 
        		268435469, attrID, sheetID);        
        
        // 段落其他属性
        other = para.getOtherAttr();
        if (other == null) {
            parasohterList.add(null);
        } else
        	parasohterList.add(other.clone());
    }
    
    public SetParagraphAttributeEdit(Document2 doc, long offset, long length, int sr){
    	// The paragraphs are recorded with no attribute set, and styleID is set afterwards, so
    	// redo applies the style.
    	this(doc, offset, length, (AttributeSet2)null);
    	styleID = sr;
    }
    
    private boolean setPara() {
    	ChangeEvent change = null;

        try {
            // 获取写的权力
            doc.writeLock();
            // Share-count saving is turned off while ids are written. It is turned back on, and
            // the attribute memory is reset, after the change event is fired.
            doc.getAttributeStyleManager().setShareCountSave(false);
            change = new ChangeEvent(doc, this.offset, this.length, 4, 131072);
            DoorsWorkbook book = doc.getSysSheet().getParent();
            int sheetID = doc.getSysSheet().getID();

        	int attrID;
	        short[] other;        
	        Element2 para = null;
	        long offset = this.offset;
	        // end follows the same rule as in the constructor. The index stops the walk once every
	        // saved entry is written, so any extra paragraphs the range now holds keep their
	        // current attributes.
	        long end = offset + (length>0?length-1:0);
        	int index = 0;
	        while (offset <= end && index < parasAttrList.size()) {
	        	para = doc.getParagraph(offset);
	        	attrID = parasAttrList.get(index);
	        	// A reference is added for each id before it is set on a paragraph.
	        	book.getSharedAttrLib().addReference(-1, -1, -1, 268435469, attrID, sheetID);
	        	
	        	para.setAttrsID(attrID, doc);
	        	
	            // 段落其他属性
	            other = parasohterList.get(index);
	            if (other == null) {
	            	para.setOtherAttr(null);
	            } else
	            	para.setOtherAttr(other.clone());
	            
	            offset = para.getEndOffset(doc);
        		index++;
	        }
        	
	        // Bidi is adjusted over the stored range only after every paragraph has been written.
	        doc.getBidiStrategy().adjustBidi(doc, this.offset, this.length, true);
	        // 通知更新
	        ((WPDocument)doc).fireChangedUpdate(change);
	        doc.getAttributeStyleManager().setShareCountSave(true);
	        doc.getAttributeStyleManager().resetAttrMemory();
            return true;
        } finally {
            doc.writeUnlock();
        }
    }

    @Override
    public void die() {
    	doc = null;
    	attr = null;
    	// The lists are cleared before they are dropped. Lists passed to the second constructor
    	// are the caller's own objects, so clearing them here also clears them for the caller.
    	if (null != parasAttrList)
    		parasAttrList.clear();
    	if (null != parasohterList)
    		parasohterList.clear();
    	parasAttrList = null;
    	parasohterList = null;
    }
    
    //撤销重复
    @Override
    public boolean redo() {
        super.redo();
        // In the single-paragraph form, redo ends right after the parent call.
        if (styleID == -2)
        	return true;
        if (styleID == -1)
        	((WPDocument)doc).hsetParagraphAttributes(this.offset, this.length, this.attr);
        else ((WPDocument)doc).hsetParagraphStyle(this.offset, this.length, this.styleID);
        return true;
    }
    
    @Override
    public boolean undo() {
        super.undo();
        return setPara();
    }
}
