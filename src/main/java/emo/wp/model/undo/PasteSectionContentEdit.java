/*
 * Records pasted content that may span sections, for undo and redo. Undo cuts the range out
 * section by section into an ItemBin entry, keeping the later paragraph's attributes when the cut
 * joins two paragraphs. Redo reinserts the entry and fires a structure notice and an insert
 * notice. die disposes the entry's cells and releases it.
 */
package emo.wp.model.undo;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.interfaces.ss.SheetTableView;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ItemBin;
import emo.simpletext.model.TextModelUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPDocument;

/**
 * 粘贴多节内容，添加文档 ItemBin(详细见 ItemBin 类)，方便恢复撤销/重做
 */
public class PasteSectionContentEdit extends WPCompoundEdit {
	private long offset;
	private long length;
	private ItemBin.Entry binItem;
	private Document2 doc;

	public PasteSectionContentEdit(Document2 doc, long offset
			, long length, Object[] key, Object[] decoder) {
		this.doc = doc;
		this.offset = offset;
		this.length = length;
	}
	/**
	 * Returns true when the iterator allows the join, the range ends in a different paragraph, it
	 * does not both start at a paragraph start and end on a paragraph boundary, and the two
	 * paragraphs' attributes differ.
	 */
	private boolean isRemoveJoinPrePara(long offset, long length, ChangeEvent evt) {
		if(doc.getIterator(offset).isRemoveJoinPre(offset, length, evt, (short) 111)) {
			Element2 pre = doc.getParagraph(offset);
			long secEnd = doc.getAreaEndOffset(offset);
			long abs = offset+length;
			// The end probe is capped to the area: with secEnd 100 and a range ending at 120, pos
			// is 99.
			long pos = secEnd > abs ? abs : secEnd-1;
			Element2 paragraph = doc.getParagraph(pos);
			if(pre != paragraph) {
				boolean relative = pre.getStartOffset(doc) == offset;
				boolean atEnd = paragraph.getStartOffset(doc) == abs
						|| paragraph.getEndOffset(doc) == abs;
				return !(relative == true && atEnd == true)
						&& !ElementFactory.hasSameAttrs(pre, paragraph);
			}
		}
		return false;
	}
	/**
	 * 添加文档 ItemBin,根据 len 移除文档
	 */
	private void mremove(long offset, long len){
        ListHandler handler = null;
        boolean oldState = false;
        if(FUtilities.existHandler(5, doc)) {
            handler = (ListHandler) doc.getHandler(5);
        }
	    try {
            doc.writeLock();
            ChangeEvent evt = new ChangeEvent(doc, offset, len, 2,0);
            short[] otherAttr = null;
            int attrsID = -1;
            // The list handler's undo flag is cleared for its remove and is set back in finally
            // only if it was set before.
            if (handler != null) {
                oldState = handler.getListUndoFlag();
                handler.setListUndoFlag(false);
                handler.remove(offset, len);
            }
            // The attributes of the paragraph at the range end are captured before the removal,
            // and their shared-library reference is updated, so they can be put on the joined
            // paragraph afterwards.
            if(isRemoveJoinPrePara(offset, len, evt)) {
                Element2 pre = doc.getParagraph(offset+len);
                if(pre != null) {
                    attrsID = pre.getAttrsID();
                    int oldPreAttrID = attrsID;
                    doc.getSharedAttrLib().updateAttrRef(-1, -1,-1, 268435469, oldPreAttrID, doc.getSysSheet().getID());
                    if(pre.getOtherAttr() != null) {
                        otherAttr = pre.getOtherAttr().clone();
                    }
                }
            }
            binItem = ((WPDocument) doc).getProxyDocument().extract(doc, offset, len);
            doc.getIterator(offset).removeSection(offset, len);
            TextModelUtil.INSTANCE.applyRemove(offset, len, evt);
            doc.getBidiStrategy().resolveBidi(doc,offset, len, true);
            // The paragraph left at offset after the removal takes the saved attributes, so the
            // joined paragraph keeps the later paragraph's formatting.
            if(attrsID != -1) {
                Element2 paragraph = doc.getParagraph(offset);
                paragraph.setAttrsID(attrsID, doc);
                paragraph.setOtherAttr(otherAttr);
            }
            ((WPDocument)doc).fireRemoveUpdate(evt);
        } finally {
            if (handler != null && oldState == true) {
                handler.setListUndoFlag(oldState);
            }
            doc.writeUnlock();
        }
	}

	@Override
	public void die() {
		if(binItem != null) {
			for(int value: binItem.cellIndexes(doc)){
				SheetTableView visitor = (SheetTableView) doc.getAuxSheet().getCellObject(91, value);
				doc.getAuxSheet().setCellForWP(91, value, null);
				visitor.dispose();
			}
			binItem.release();
			binItem = null;
		}
		doc = null;
	}

	@Override
	public boolean redo() {
		doc.getPM().setTracking(false);
		// Tree level -2 is passed to insertBin; when the returned event is not null, it drives
		// both a structure notice and an insert notice over its range.
		ChangeEvent evt = ((WPDocument)doc).getProxyDocument().insertBin(doc, offset, binItem, -2);
		((WPDocument) doc).afterInsert(offset, length);
		doc.getPM().setTracking(true);
		// The sub-edits are redone after the bin is back, the reverse of undo, which undoes them
		// before the removal.
		super.redo(); // 调用ECompondEdit的redo()
		if(evt != null) {
			((WPDocument)doc).fireStructureUpdate(evt);
		}
		if(evt != null){
			ChangeEvent evt1 = new ChangeEvent(doc, evt.getOffset(), evt.getLength(), 1,0);
			((WPDocument)doc).fireInsertUpdate(evt1);
		}
		return true;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(long length) {
		this.length = length;
	}

	@Override
	public boolean undo() {
		super.undo(); // 调用CompoundEdit的undo()
		((WPDocument)doc).beforeRemove(offset, length);
		doc.getPM().setTracking(false);
		mremove(offset, length);
		doc.getPM().setTracking(true);
		return true;
	}

}
