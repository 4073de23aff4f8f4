/*
 * Records an insertion of text so it can be undone and redone. The factory methods build an edit
 * already marked done and alive, keeping the offset, the inserted string's length and a tree
 * level, but not the inserted content. Undo removes that range under the document write lock and
 * extracts it into a bin entry on the way. Redo writes that entry back at the same offset with the
 * stored tree level, so it relies on an earlier undo having filled the entry. die releases the
 * entry and drops the document.
 */
package emo.simpletext.model.undo;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.util.ErrorLogger;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.TextModelUtil;
import emo.simpletext.model.ItemBin;
import emo.wp.model.WPDocument;

/**
 * 插入文本的编辑对象
 *<p>
 * 撤销和恢复时先调用父类的相应方法，再进行相应的处理
 */
public class InsertEdit extends EAbstractUndoableEdit{

	private static final long serialVersionUID = -934245402738008323L;

	/**
	 * 文档对象
	 */
    private Document2 doc;

    /**
     * 偏移量
     */
    private long offset;

    /**
     * 插入的文本长度
     */
    private long length;

    /**
     * 数据保存的位置
     */
    private ItemBin.Entry binItem;

    /**
     * 树结构的层数，恢复时用到
     */
    private int treeLevel;

    /** 控制字编辑级别 **/
    private boolean ctrlEditLevel;

    InsertEdit(Document2 doc) {
        this.doc = doc;
    }

    public static InsertEdit getInsertStringEdit(Document2 doc, long offset, String str, AttributeSet2 attr, int leaf) {
    	// Both factories go through reinit, which marks the edit as done and alive; this one
    	// passes false for the control edit level.
    	return new InsertEdit(doc).reinit(doc, offset, str, attr, leaf, false);
    }
    
    public static InsertEdit getInsertStringEdit(Document2 doc, long offset, String str, AttributeSet2 attr, int leaf, boolean ctrlEditLevel) {
    	return new InsertEdit(doc).reinit(doc, offset, str, attr, leaf, ctrlEditLevel);
    }

    /**
     * Removes length characters at offset while holding the write lock, which the finally block
     * releases even if a step throws. The content is extracted into binItem before applyRemove
     * runs, so redo can insert it again. Bidi is resolved over the changed range before listeners
     * receive the remove event.
     */
    private void mremove(long offset, long length) {
            ChangeEvent evt = null;
            try{
            	doc.writeLock();
            	evt = new ChangeEvent(doc, offset, length, 2, 0);
            	binItem = ((WPDocument)doc).getProxyDocument().extract(doc, offset, length);
            	TextModelUtil.INSTANCE.applyRemove(offset, length, evt);
            	doc.getBidiStrategy().resolveBidi(doc, offset, length, true);
                ((WPDocument)doc).fireRemoveUpdate(evt);
            }finally{
            	doc.writeUnlock();
            }
    }


    @Override
    public boolean addEdit(UndoEdit2 ae) {
        //防止自己添加自己
        if (ae == this) {
              // An edit asked to merge into itself is logged and refused rather than passed to the
              // parent.
              ErrorLogger.writeException(new Exception("Edit cann't add itself"));
              return false;
        }
    	return super.addEdit(ae);
    }
    
    @Override
    public void die() {
        // Releasing the bin entry and then nulling it keeps a second die from releasing it again.
        if (binItem != null) {
            binItem.release();
            binItem = null;
        }
        doc = null;
    }

    @Override
    public boolean redo() {
    	super.redo();

        // Inserts the content saved by the last undo; binItem stays null until undo has run once.
        doc.getProxyDocument().insertBin(doc, offset, binItem, treeLevel);

        return true;
    }

    InsertEdit reinit(Document2 doc, long offset, String str, AttributeSet2 attr, int leaf, boolean ctrlEditLevel) {
    	hasBeenDone = true;
    	alive = true;
        this.offset = offset;
        // The length comes from the string. For example, inserting "abc" stores 3, and undo then
        // removes 3 characters from offset.
        this.length = str.length();
        this.doc = doc;
        this.treeLevel = leaf;
        this.ctrlEditLevel = ctrlEditLevel;
        return this;
    }
    
    public void setControlEditLevel(boolean ctrlEditLevel){
    	this.ctrlEditLevel = ctrlEditLevel;
    }

    /**
     * Undo and redo both act at this offset, so it must match where the inserted text currently
     * starts.
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public boolean undo() {
        // The parent undo runs first, as the class comment requires, and only then is the inserted
        // range removed.
        super.undo();
        mremove(offset, length);
        return true;
    }
}
