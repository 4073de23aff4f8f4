/*
 * Undo record for a shape edit that swaps two cells of an auxiliary sheet, the layer array (77)
 * and a size value (78), between stored old and new values.
 */
package emo.wp.funcs.wpshape;

import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;

public class WPShapeUndoEdit extends UndoEdit2{
	DoorsSheet auxSheet;
	Object oldLayers, oldSize, newLayers, newSize;
	public WPShapeUndoEdit(DoorsSheet aux, Object oldLayers, Object oldSize, Object newLayers, Object newSize){
		this.auxSheet = aux;
		this.oldLayers = oldLayers;
		this.oldSize = oldSize;
		this.newLayers = newLayers;
		this.newSize = newSize;
	}

	@Override
	public boolean redo() {
		// The layer array is cloned so later changes in the sheet cannot alter the saved snapshot.
		auxSheet.modifyCellObject(77, 1, ((int[])newLayers).clone());
		auxSheet.modifyCellObject(78, 1, newSize);
		return true;
	}

	@Override
	public boolean undo() {
		auxSheet.modifyCellObject(77, 1, ((int[])oldLayers).clone());
		auxSheet.modifyCellObject(78, 1, oldSize);
		return true;
	}

}
