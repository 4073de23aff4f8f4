/*
 * Records a text removal for undo and redo. The constructor extracts the range into an ItemBin
 * entry at once, before the caller removes it. Undo reinserts the entry at the saved offset with
 * the stored level, then refreshes frames and collapsed paragraphs. Redo extracts the same range
 * into the entry again and removes it.
 */
package emo.wp.model.undo;

import doc.model.api.Document2;
import emo.commonpg.PgTextUtils;
import emo.interfaces.ss.SheetTableView;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ItemBin;
import emo.simpletext.model.TextModelUtil;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.model.ParagraphTextUtil;
import emo.wp.model.WPDocument;

/**
 * 向文档中添加文档 ItemBin，方便恢复撤销/重做
 */
public class RemoveStringEdit extends EAbstractUndoableEdit {
	private Document2 doc;
	private long offset;
	private ItemBin.Entry binItem;
	private int level;

	/**
	 * 通过文档自身的 ProxyDocument 对象保存要移除的内容
	 *
	 * @param doc
	 * @param offset
	 * @param len
	 */
	public RemoveStringEdit(Document2 doc, long offset, long len) {
		this.doc = doc;
		this.offset = offset;
		// The entry's length later drives both redo and undo, so no separate length field is kept.
		binItem = ((WPDocument) doc).getProxyDocument().extract(doc, offset, len);
	}

	private void removeRange(long offset1, long offset2){
	    try {
            doc.writeLock();
            ChangeEvent evt = new ChangeEvent(doc, offset1, offset2, 2,0);
            if(doc.getContentType() == 8) {
                PgTextUtils.removeTextAcrossSections(doc, offset1, offset2);
            }
            TextModelUtil.INSTANCE.applyRemove(offset1, offset2, evt);
            doc.getBidiStrategy().resolveBidi(doc,offset1, offset2, true);
            ((WPDocument)doc).fireRemoveUpdate(evt);
        } finally {
            doc.writeUnlock();
        }
	}

	/**
	 * @param level
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public void die() {
        if(binItem != null) {
            for(int value: binItem.cellIndexes(doc)) {
                SheetTableView v = (SheetTableView) doc.getAuxSheet().getCellObject(91, value);
                doc.getAuxSheet().setCellForWP(91, value, null);
                v.dispose();
            }
            binItem.release();
            binItem = null;
        }
        doc = null;
	}

	@Override
	public boolean redo() {
		// If the base redo refuses, nothing is touched and false is returned.
		if (!super.redo()) {
			return false;
		}
        long length = binItem.length();
        ((WPDocument)doc).beforeRemove(offset, length);
    	// A fresh extract replaces the entry's content, so the entry matches what is removed now
    	// rather than what was first captured.
    	ItemBin.Entry bin = ((WPDocument) doc).getProxyDocument().extract(doc, offset, length);
    	binItem.replaceWith(bin);
    	doc.getPM().setTracking(false);
        removeRange(offset, length);
    	doc.getPM().setTracking(true);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
        doc.getPM().setTracking(false);
		((WPDocument) doc).getProxyDocument().insertBin(doc, offset, binItem, level);

        // Frame change and paragraph expansion use the reinserted length and run before tracking
        // is turned back on and afterInsert is called.
        TextFrameUtil.fireFrameChange(doc, offset, binItem.length(), false);
        ParagraphTextUtil.expandCollapsedParagraphs(doc, offset);
		doc.getPM().setTracking(true);
        ((WPDocument) doc).afterInsert(offset, binItem.length());
		return true;
	}
}
