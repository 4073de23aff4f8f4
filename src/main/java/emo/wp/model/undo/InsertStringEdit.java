/*
 * Records a text insertion for undo and redo, reusing instances through a private pool. A factory
 * call takes an edit from the pool or builds one, and reinit stamps it with the offset, the
 * inserted string's length and both levels. Undo cuts the range out into an ItemBin entry under
 * the write lock, redo puts that entry back, and uniteEdit folds a following insertion into this
 * one. die disposes the entry and hands the object back to the pool, so it must not be used after
 * die.
 */
package emo.wp.model.undo;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Mergeable;
import emo.commonpg.PgTextUtils;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SheetTableView;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ItemBin;
import emo.simpletext.model.TextModelUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPDocument;

import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 向文字中插入数据，添加文档 ItemBin(详细见 ItemBin 类)，方便恢复撤销/重做
 */
public class InsertStringEdit extends WPCompoundEdit implements Mergeable{
	private static final long serialVersionUID = -934245402738008323L;
	private long offset;
	/**
	 * Number of characters covered; it starts as the inserted string's length and grows as later
	 * insertions are united in.
	 */
	private long length;
	/**
	 * Content cut out by the last undo, kept so redo can reinsert it; null before the first undo
	 * and after die or recycling.
	 */
	private ItemBin.Entry binItem;
	private Document2 doc;
	private int treeLevel;
	private boolean ctrlEditLevel;

	InsertStringEdit(Document2 doc) {
		this.doc = doc;
	}

	/**
	 * Empties the pool and drops the singleton, so the next getInstance call builds a fresh pool.
	 */
	public static void dispose() {
		EditPool.getInstance().clearPool();
	}

	public static InsertStringEdit getInsertStringEdit(Document2 doc, long offset, String str
			, AttributeSet2 had, int treeLevel) {
		return getInsertStringEdit(doc, offset, str, had, treeLevel, false);
	}

	public static InsertStringEdit getInsertStringEdit(Document2 doc, long offset, String str
			, AttributeSet2 had, int treeLevel, boolean ctrlEditLevel) {
		return EditPool.getInstance().obtain(doc, offset, str, had, treeLevel, ctrlEditLevel);
	}

	/**
	 * 移除，添加文档 ItemBin
	 */
	private void mremove(long off1, long off2){
	    try {
            doc.writeLock();
            // One event object is passed to applyRemove and then fired as the remove notice.
            ChangeEvent evt = new ChangeEvent(doc, off1, off2, 2,0);
            if(doc.getContentType() == 8) {
                PgTextUtils.removeTextAcrossSections(doc, off1, off2);
            }
            ListHandler handler;
            if(FUtilities.existHandler(5, doc)) {
                handler  = (ListHandler) doc.getHandler(5);
                handler.remove(off1, off2);
            }
            // The content is extracted before applyRemove, so the bin holds exactly what redo must
            // put back.
            binItem = ((WPDocument) doc).getProxyDocument().extract(doc, off1, off2);
            TextModelUtil.INSTANCE.applyRemove(off1, off2, evt);
            doc.getBidiStrategy().resolveBidi(doc,off1, off2, true);
            ((WPDocument)doc).fireRemoveUpdate(evt);
        } finally {
            doc.writeUnlock();
        }
	}

	/**
	 * 释放此对象到缓冲池。
	 */
	private void releaseInsertStringEdit(InsertStringEdit edit) {
		EditPool.getInstance().recycle(edit);
	}

	@Override
	public boolean addEdit(UndoEdit2 anEdit) {
	    // Adding an edit to itself is refused and logged, because the edit would then contain
	    // itself.
	    if (anEdit == this) {
	        ErrorLogger.writeException(new Exception("Edit cann't add itself"));
	        return false;
	    }
		return super.addEdit(anEdit);
	}

	/**
	 * 毁灭此对象，并放回回收池。
	 */
	@Override
	public void die() {
		if(binItem != null) {
			// Each table cell referenced by the bin is cleared from the aux sheet and disposed
			// before the bin is released.
			for(int value: binItem.cellIndexes(doc)){
				SheetTableView visitor = (SheetTableView) doc.getAuxSheet().getCellObject(91, value);
				doc.getAuxSheet().setCellForWP(91, value, null);
				visitor.dispose();
			}
			binItem.release();
			binItem = null;
		}
		doc = null;
		// After this call the object sits in the pool and may be handed out again by obtain.
		releaseInsertStringEdit(this);
	}

	@Override
	public boolean redo() {
		super.redo(); // 调用ECompondEdit的redo()
		// Tracking stays off only while the bin is reinserted, and it is back on before
		// afterInsert runs.
		doc.getPM().setTracking(false);
		((WPDocument) doc).getProxyDocument().insertBin(doc, offset,binItem, treeLevel);
		doc.getPM().setTracking(true);
		((WPDocument) doc).afterInsert(offset, length);
		return true;
	}

	/**
	 * 利用对象池的时候，添加初始化函数
	 */
	InsertStringEdit reinit(Document2 doc, long offset, String str, AttributeSet2 had, int treeLevel, boolean ctrlEditLevel) {
		// Resets the undo state flags so a recycled object behaves like a new, still in-progress
		// edit; had is not stored.
		hasBeenDone = true;
		alive = true;
		inProgress = true;
		this.offset = offset;
		this.length = str.length();
		this.doc = doc;
		this.treeLevel = treeLevel;
		this.ctrlEditLevel = ctrlEditLevel;
		return this;
	}

	public void setControlEditLevel(boolean ctrlEditLevel) {
		this.ctrlEditLevel = ctrlEditLevel;
	};

	public void setOffset(long offset) {
		this.offset = offset;
	}

	@Override
	public boolean undo() {
		((WPDocument) doc).beforeRemove(offset, length);
		super.undo(); // 调用CompoundEdit的undo()
		doc.getPM().setTracking(false);
		mremove(offset, length);
		doc.getPM().setTracking(true);
		return true;
	}

	@Override
	public boolean uniteEdit(Mergeable edit) {
		// Only another InsertStringEdit with the same tree level and control flag can be absorbed;
		// any mismatch returns false and leaves both edits as they were.
		if (this == edit || !(edit instanceof InsertStringEdit)) {
			ErrorLogger.writeException(new Exception("can not Unite two types of EUndoEdit"));
			return false;
		}
		InsertStringEdit oUndoEdit = (InsertStringEdit) edit;
		if (treeLevel != oUndoEdit.treeLevel) {
			return false;
		}
		if (ctrlEditLevel != oUndoEdit.ctrlEditLevel) {
			return false;
		}
		boolean united = false;
		Vector edits = getEdits();
		Vector otherEdits = oUndoEdit.getEdits();
		// If this edit has no sub-edits, it takes over the other edit's sub-edits. Otherwise, when the
		// other edit has exactly one sub-edit, it tries to fold it into this edit's last one, and
		// if that fails it appends all of them.
		if(edits != null && edits.size() != 0) {
			if(edits != null && otherEdits != null && otherEdits.size() != 0) {
				if(otherEdits.size() == 1) {
					Object lastObj1 = edits.lastElement();
					if (lastObj1 instanceof Mergeable) {
						Object firstObj2 = otherEdits.firstElement();
						if(firstObj2 instanceof Mergeable) {
							united = ((Mergeable) lastObj1).uniteEdit((Mergeable) firstObj2);
						}
					}
				}
				if (!united) {
					// The other edit's sub-edits are moved here and its list is emptied, so the
					// die call below cannot kill them through the pool's recycle.
					this.edits.addAll(otherEdits);
					otherEdits.clear();
				}
			}
		}else {
			// The list is copied before the other one is cleared, so the sub-edits survive the
			// recycle that oUndoEdit.die() triggers.
			this.edits = otherEdits == null ? null : new Vector(otherEdits);
			if (otherEdits != null) {
				otherEdits.clear();
			}
		}
		// Example: a 3-character edit that unites a 2-character one ends with length 5, and the
		// absorbed edit then goes to the pool.
		this.length += oUndoEdit.length;
		oUndoEdit.die();
		return true;
	}

	/***
	 * 对象池。
	 */
	private static class EditPool{
		private static EditPool instance = new EditPool();
		private List<InsertStringEdit> pool;

		public EditPool() {
			// The pool holds at most twelve idle edits, because recycle still adds at size 11 and
			// stops only above that.
			pool = new ArrayList<InsertStringEdit>(11);
		}

		public static EditPool getInstance() {
			if(instance == null)
				instance = new EditPool();
			return instance;
		}

		public InsertStringEdit obtain(Document2 doc, long offset,
				String str, AttributeSet2 had, int treeLevel, boolean ctrlEditLevel) {
			InsertStringEdit edit = null;
			// Removal and reinit happen under the pool's lock; when the pool was empty, a new
			// object is built outside the lock.
			synchronized(this) {
				int size = pool.size();
				if(size > 0)
					edit = pool.remove(size-1);
				if(edit != null) {
					edit.reinit(doc, offset, str, had, treeLevel, ctrlEditLevel);
				}
			}
			return edit == null ? new InsertStringEdit(doc).reinit(doc, offset, str, had, treeLevel, ctrlEditLevel) : edit;
		}

		/**
		 * clear pool
		 */
		public void clearPool() {
			synchronized(this) {
				pool.clear();
				instance = null;
			}
		}

		public void recycle(InsertStringEdit edit) {
			synchronized(this){
				if(pool.size() > 11)
					return ;
				if(pool.contains(edit)) {
					return;
				}
				// Fields are cleared and sub-edits are killed newest first, then the vector is
				// emptied in place so it can be reused.
				edit.length = 0L;
				edit.binItem = null;
				edit.treeLevel = 0;
				edit.ctrlEditLevel = false;
				if(edit.edits != null) {
					for(int i=edit.edits.size()-1;i>=0;i--) {
						((UndoEdit2) edit.edits.get(i)).die();
					}
					edit.edits.setSize(0);
				}
				pool.add(edit);
			}
		}
	}
}
