/*
 * Records one change to a document's offsets (an insert, a delete or a relayout of a table range)
 * and replays or reverses it. The phase field decides which direction actually acts: redo works
 * only when phase is 1, and undo only when phase is 0. The other direction does nothing but still
 * returns true once canRedo or canUndo allows it. Each action runs under the write lock with
 * tracking switched off, and finally blocks turn tracking back on and unlock. An opType other than
 * 0, 1 or 2 changes nothing.
 */
package emo.table.model.undo;

import app.table.model.Table;
import doc.model.api.Document2;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.undo.BaseUndo;

public class OffsetUndo extends BaseUndo{

	private Document2 sheetDoc;
	private Table range;
	private long offset;
	private long length;
	private int opType;//操作类型
	private int phase;//在什么时候加入的节点，0--undo，1--redo

	public OffsetUndo(Document2 sheetDoc, Table range, long offset, long offsetLength, int opType, int phase) {
		this.sheetDoc = sheetDoc;
		this.range = range;
		this.offset = offset;
		this.length = offsetLength;
		this.opType = opType;
		this.phase = phase;
	}

	@Override
	public void die() {
		sheetDoc = null;
		range = null;
	}

	@Override
	public boolean redo() {

		if (canRedo()){

			if (phase == 1) {
				try {
					sheetDoc.writeLock();
					sheetDoc.getPM().setTracking(false);

					switch (opType) {
						case 0://insert					
							sheetDoc.insertOffset(offset, length, true);
							break;
						case 1://delete
							sheetDoc.removeOffset(offset, length, true);
							break;
						case 2://重新计算起始位置
							TableUtils.relayoutOffsets(range, offset);
							break;
					}

				} finally {
					sheetDoc.getPM().setTracking(true);
					sheetDoc.writeUnlock();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean undo() {

		if (canUndo()){
			if (phase == 0) {
				try {
					sheetDoc.writeLock();
					sheetDoc.getPM().setTracking(false);

					// Undo inverts the recorded operation: an insert is removed and a delete is
					// inserted back. A relayout starts from the range's current start offset, not
					// from the recorded offset that redo uses.
					switch (opType) {
						case 0://insert
							sheetDoc.removeOffset(offset, length, true);
							break;
						case 1://delete
							sheetDoc.insertOffset(offset, length, true);
							break;
						case 2://重新计算起始位置
							TableUtils.relayoutOffsets(range, range.getStartOffset());
							break;

					}
				} finally {
					sheetDoc.getPM().setTracking(true);
					sheetDoc.writeUnlock();
				}
			}
			return true;
		}
		return false;
	}

}
