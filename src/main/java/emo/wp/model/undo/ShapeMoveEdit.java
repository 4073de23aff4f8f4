/*
 * Records a shape leaf moved from one offset to another and replays the move with hmoveShapeLeaf
 * while position tracking is off.
 */
package emo.wp.model.undo;

import doc.model.api.Document2;
import doc.model.api.PositionTracker;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.simpletext.model.ElementFactory;
import emo.wp.model.WPDocument;

/**
 * 图形移动记录。
 */
public class ShapeMoveEdit extends EAbstractUndoableEdit {
	private Document2 doc;
	
	private long offset;
	
	private long newOffset;
	
	/**
	 * Amount added to or subtracted from an offset in undo when both positions lie in the same
	 * area.
	 */
	private long shift;
	
	public ShapeMoveEdit(Document2 doc, long offset, long newOffset, long shift) {
		this.doc = doc;
		this.offset = offset;
		this.newOffset = newOffset;
		this.shift = shift;
	}
	
	@Override
	public void die() {
		doc = null;
	}

	@Override
	public boolean redo() {
		super.redo();
        doc.getPM().setTracking(false);
		((WPDocument)doc).hmoveShapeLeaf(offset, newOffset);
		doc.getPM().setTracking(true);
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
        PositionTracker pm = doc.getPM();
        pm.setTracking(false);
		long sourcePos = offset;
		long targetPos = newOffset;
		boolean sameSeg = ElementFactory.getAreaType(offset) == ElementFactory.getAreaType(newOffset);
		// Within one area, a forward move is undone from newOffset minus shift back to offset, and
		// a backward move from newOffset to offset plus shift; across areas the two offsets are
		// simply swapped.
		if(sameSeg && offset < newOffset) {
			((WPDocument)doc).hmoveShapeLeaf(newOffset - shift, offset);
			doc.getPM().setTracking(true);
			return true;
		}
		else if(sameSeg && offset > newOffset) {
			sourcePos += shift;
		}
		else {
			// 跨区拖动，直接交换顺序即可
			sourcePos = offset;
			targetPos = newOffset;
		}
		((WPDocument) doc).hmoveShapeLeaf(targetPos, sourcePos);
		doc.getPM().setTracking(true);
		return true;
	}
	
}
