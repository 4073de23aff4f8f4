/*
 * Makes a paste undoable: undo deletes length characters starting at offset, and redo pastes the
 * stored clip item at offset again. setLength can change the span after construction, so undo
 * removes whatever length is set at that time. Both directions turn PM tracking off around the
 * text change and back on afterwards.
 */
package emo.pg.undo;

import doc.model.api.Document2;
import app.util.ErrorLogger;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.ptext.PModelUtil2;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.TextModelUtil;
import emo.system.link.ClipItem;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPDocument;

/**
 * 与粘贴动作相应的撤销类
 * 
 * */
public final class MovePasteEdit extends EAbstractUndoableEdit{

    private Document2 doc;
    private long offset;
    private ClipItem data;
    private long length;

    public MovePasteEdit(Document2 doc, long offset, long length,
	    ClipItem data) {
	super();
	this.doc = doc;
	this.offset = offset;
	this.data = data;
	this.length = length;
    }

    /**
     * 删除粘贴的内容
     * 
     * @param offset
     * @param length
     */
    private void mremove(long offset, long length) {
	boolean b = false;
	ListHandler pmListHandler = FUtilities.existHandler(5, doc) ? (ListHandler) doc
		.getHandler(5) : null;

	// Failures are logged and not rethrown. The finally block still releases the write lock and
	// turns tracking back on, even when the removal fails.
	try {
	    // 写锁定
	    doc.writeLock();
	    ChangeEvent ce = new ChangeEvent(doc, offset, length,
		    2, 0);
	    if (pmListHandler != null) {
		// b keeps the handler's previous undo flag, which is turned off for the list removal.
		// Finally puts it back only if it was true, since otherwise it is already false.
		b = pmListHandler.getListUndoFlag();
		pmListHandler.setListUndoFlag(false);
		pmListHandler.remove(offset, length);
	    }
	    doc.getPM().setTracking(false);
	    TextModelUtil.INSTANCE.applyRemove(offset, length, ce);

	    // Bidi is resolved over the removed range before listeners get the remove event.
	    doc.getBidiStrategy().resolveBidi(doc, offset, length, true);
	    ((WPDocument) doc).fireRemoveUpdate(ce);

	} catch (Exception e) {
	    // 处理异常
	    ErrorLogger.writeException(e);
	} finally {
	    if (pmListHandler != null && b) {
		pmListHandler.setListUndoFlag(b);
	    }

	    // 写解锁
	    doc.writeUnlock();
	    doc.getPM().setTracking(true);
	}
    }

    @Override
    public void clear() {
	super.clear();
	data = null;
	doc = null;
    }

    @Override
    public boolean redo() {
	super.redo();
	doc.getPM().setTracking(false);
	PModelUtil2.mpaste(doc, offset, data);
	doc.getPM().setTracking(true);
	return true;

    }

    public void setLength(long length) {
	this.length = length;
    }

    @Override
    public boolean undo() {
	super.undo();
	mremove(offset, length);
	return true;
    }
}
