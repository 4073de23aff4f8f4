/*
 * Undoes and redoes a paste. The constructor keeps only the document, offset and length; the
 * pasted content is first captured when undo removes the range into a bin entry. Redo inserts that
 * entry back and fires a structure event and an insert event for the range it reports. Before
 * removing, undo checks whether deleting the range would join paragraphs of different kinds. If
 * so, the attributes of the paragraph after the range are saved and written onto the merged
 * paragraph once the text is gone.
 */
package emo.simpletext.model.undo;

import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.TextModelUtil;
import emo.simpletext.model.ItemBin;
import emo.wp.model.WPDocument;
import emo.simpletext.model.ElementFactory;

public class PasteEdit extends EAbstractUndoableEdit {
	
	private Document2 doc;
    
    private long offset;
    
    private long length;
    
    private ItemBin.Entry binItem;
    
    public PasteEdit(Document2 doc, long offset, long length, Object[] leaf, Object[] revision) {
        
    	this.doc = doc;
    	this.offset = offset;
    	this.length = length;
    	
    }
    
    /**
     * 判断取消该段的合并是否会将段落属性应用起来
     * @param off
     * @param len
     * @param event
     * @return
     */
    private boolean isRemoveJoinPrePara(long off, long len, ChangeEvent event) {
        // The method returns false for any range the iterator does not report as joining with the
        // previous paragraph; the short argument is passed through as is.
        if (!doc.getIterator(off).isRemoveJoinPre(off, len, event, (short) 111))
        	return false;
        Element2 para = doc.getParagraph(off);
        long areaEndPos = doc.getAreaEndOffset(off);        
        // The end is clamped to the area. For example, off 10, len 5 and an area ending at 12 give
        // end 11, the last offset inside the area; otherwise end is off + len.
        long end = (areaEndPos > off + len) ? off + len : areaEndPos - 1;
        Element2 endPara = doc.getParagraph(end);
        // 段落合并，发现改变的段落不是取消合并的段落，应该拒绝这种情况
        if (para != endPara) {
                boolean le = para.getStartOffset(doc) == off;
                boolean re = endPara.getStartOffset(doc) == (off + len);
                boolean ree = endPara.getEndOffset(doc) == (off + len);
                // A range that starts its paragraph and ends at the start or end of the end
                // paragraph covers whole paragraphs and gives false. Any other span across
                // paragraphs returns whether the two paragraphs differ in kind.
                if (!(le && (re || ree))) {
                	return !ElementFactory.isSameKind(para, endPara);
                }
            }
        // A range inside a single paragraph also gives false.
        return false;
    }
    
    private void mremove(long offset, long length) {
        ChangeEvent evt = null;
    	try{
    		doc.writeLock();
    		
    		evt = new ChangeEvent(doc, offset, length, 2, 0);
    		// 处理移除段落合并
    		boolean bRemoveJoin = isRemoveJoinPrePara(offset, length, evt);
    		int attr = -1;
            short[] otherAttr = null;   			
            // The paragraph after the range has its attribute id and a clone of its other
            // attributes saved before the removal merges it. A reference to that id is added in
            // the shared attribute library.
            if (bRemoveJoin) {
    			Element2 para = doc.getParagraph(offset + length);
                if (para != null) {
                	attr = para.getAttrsID();
                    otherAttr = para.getOtherAttr()!=null ? para.getOtherAttr().clone() : null;
                    
                    int attrID = para.getAttrsID();

                    int sheetID = doc.getSysSheet().getID();
                    doc.getSharedAttrLib().addReference(-1, -1, -1, 268435469, attrID, sheetID);
                }       		      				
    		}
    		
    		// A bin entry left by an earlier undo is released before it is replaced, so repeated
    		// undo and redo do not keep old entries.
    		if (null != binItem) {
    			binItem.release();
    		}
    		binItem = ((WPDocument)doc).getProxyDocument().extract(doc, offset, length);
         	// Sections in the range are removed through the iterator before the text itself is
         	// removed.
         	doc.getIterator(offset).removeSection(offset, length);
         	
         	TextModelUtil.INSTANCE.applyRemove(offset, length, evt);
         	
         	doc.getBidiStrategy().resolveBidi(doc, offset, length, true);
         	
         	// attr stays -1 unless a join was found, so the saved attributes are applied to the
         	// paragraph now at offset only after such a merge.
         	if (attr != -1) {
         		Element2 para = doc.getParagraph(offset);
                para.setAttrsID(attr, doc);                        
                para.setOtherAttr(otherAttr);                        
         	}            
         	
         	((WPDocument)doc).fireRemoveUpdate(evt);     
    		
    	}finally{
    		// The lock is released even if any step above throws.
    		doc.writeUnlock();
    	}
    
    }
	
    
    @Override
    public void die() {
        if (null != binItem) {
            binItem.release();
            binItem = null;
        }
        doc = null;
    } 
    
    @Override
    public boolean redo() {
    	// -2 goes in the tree-level position. The returned event describes what was inserted and
    	// may be null.
    	ChangeEvent structureEvent = ((WPDocument)doc).getProxyDocument().insertBin(doc,
                offset, binItem, -2);

        // The parent redo runs only after the content is back in place.
        super.redo();
        
    	if(structureEvent != null){
    		((WPDocument)doc).fireStructureUpdate(structureEvent);
    	}
    	
        // Both events are fired only when insertBin reported a change: first a structure event,
        // then an insert event over the same offset and length.
        if(structureEvent != null){
  		  ChangeEvent insertEvent = new ChangeEvent(doc, structureEvent.getOffset(), structureEvent.getLength(), 1, 0);
  		  ((WPDocument)doc).fireInsertUpdate(insertEvent);
	  	}
        
        return true;
    }
    
    /**
     * Undo removes this many characters from offset, so the value must match the pasted length.
     */
    public void setLength(long length){
    	this.length = length;
    }

    @Override
    public boolean undo() {    
    	// Undo consists only of removing the range at offset; mremove captures the content that
    	// redo needs.
    	mremove(offset, length);
    	return true;
    }
}
