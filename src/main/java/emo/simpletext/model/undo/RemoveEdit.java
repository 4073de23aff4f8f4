/*
 * Undoes and redoes a removal of text. The constructor captures the range's current content into a
 * bin entry. Undo inserts that entry back at the offset, using the tree level given through
 * setEditPathLevel. Redo extracts the same range again, swaps the fresh content into the existing
 * entry, and removes the range under the write lock.
 */
package emo.simpletext.model.undo;

import doc.model.api.Document2;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.TextModelUtil;
import emo.simpletext.model.ItemBin;
import emo.wp.model.WPDocument;

/**
 * 移除文本的编辑对象
 * <p>
 * 构造方法里保存了要移除的内容及偏移量
 */
public class RemoveEdit extends EAbstractUndoableEdit {
	
	/**
	 * 文档对象
	 */
    private Document2 doc;
    
    /**
     * 数据保存的位置
     */
    private ItemBin.Entry binItem;
    
    /**
     * 偏移量
     */
    private long offset;
    
    /**
     * 树结构的层数，撤销时用到
     */
    private int treeLevel;
        
    /**
     * 构造函数
     * 
     * @param doc
     * @param offset
     * @param length
     */
    public RemoveEdit(Document2 doc, long offset, long length) {
    	
    	this.doc = doc;
    	this.offset = offset;
    	binItem = ((WPDocument)doc).getProxyDocument().extract(doc, offset, length);
    	
    }
    
    /**
     * 将文档数据里的信息移除
     * 
     * @param offset
     * @param length
     */
    private void mremove(long offset, long length) {
    	
    	// Nothing is extracted here; the content has to be captured before this runs, as the
    	// constructor and redo do.
    	ChangeEvent evt = null;
    	try{
    		doc.writeLock();
    		evt = new ChangeEvent(doc, offset, length, 2, 0);    		
         	TextModelUtil.INSTANCE.applyRemove(offset, length, evt);
         	doc.getBidiStrategy().resolveBidi(doc, offset, length, true);
         	((WPDocument)doc).fireRemoveUpdate(evt);
         	 
    	}finally{
    		doc.writeUnlock();
    	}
    	
    }
    
    @Override
    public void die() {
        if (binItem != null) {
            binItem.release();
            binItem = null;
        }
        doc = null;
    }

    @Override
    public boolean redo() {
    	// If the parent refuses the redo, the method stops without touching the document.
    	if (!super.redo())
    		return false;
    	
    	// The length to remove comes from the saved entry, so it equals the length that was
    	// captured.
    	long length = binItem.length();
    	
    	ItemBin.Entry newbinItem = ((WPDocument)doc).getProxyDocument().extract(doc, offset, length);
    	// The entry object is kept and only its content is replaced, so a later undo inserts the
    	// freshly extracted data.
    	binItem.replaceWith(newbinItem);
    	mremove(offset, length);
    	
    	return true;
    }

    public void setEditPathLevel(int treeLevel) {
        this.treeLevel = treeLevel;
    }
    
    /**
     * 将移除的内容重新写回到文档
     */
    @Override
    public boolean undo() {
    	// If the parent refuses the undo, nothing is reinserted.
    	if (!super.undo())
    		return false;
    	
        ((WPDocument)doc).getProxyDocument().insertBin(doc, offset, binItem, treeLevel); 
        
        return true;
    }
}
