/*
 * Undoable change to presentation text styles, built on a swap. Each undo or redo exchanges the
 * stored style data with the current data, so the same method serves both directions. After a
 * swap, font arrays are reset and updateStyle refreshes the outline and the shapes whose text size
 * depends on the style.
 */
package emo.pg.undo;

import app.editor.ShapeObject;
import emo.commonkit.font.FontCache;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;
import emo.pg.ptext.PStyle;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ChangeEvent;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WPDocument;

public final class StyleUndoEdit extends EAbstractUndoableEdit {

	private PStyle style;
	private int id;
	/**
	 * Holds the data for nine consecutive style ids starting at id; it must have at least 9
	 * entries.
	 */
	private short[][] styleBlock;
	private short[] styleData;

	public StyleUndoEdit(PStyle style, int id, short data[][]) {
		this.style = style;
		this.id = id;
		styleBlock = data;
	}

	public StyleUndoEdit(PStyle style, int id, short data[]) {
		this.style = style;
		this.id = id;
		styleData = data;
	}

	private void undoOrRedo() {
		short[] data;
		// Each swap writes back whatever it replaced, so the stored data always holds the opposite
		// state for the next call.
		if (styleBlock != null) {
			for (int i = 0; i < 9; i++) {
				data = style.getStyle(id + i);
				style.setStyle(id + i, styleBlock[i]);
				styleBlock[i] = data;
			}
		} else {
			data = style.getStyle(id);
			style.setStyle(id, styleData);
			styleData = data;
		}

		Presentation pt = style.getPresentation();
		FontCache.resetFontArrays(null);
		updateStyle(pt, id);
	}

	/**
	 * Refreshes the outline's list numbering and view, then marks every free table in row 49 of
	 * the auxiliary sheet for text-size recalculation. Any exception is swallowed.
	 */
	public static void updateStyle(Presentation pt, int id) {
		try {
			WPDocument outline = (WPDocument) pt.getOutlineDoc();
			long len = outline.getLength(0);
			ChangeEvent e = new ChangeEvent(outline, 0, len, 8, 0);
			PListHandler lh = (PListHandler) outline.getHandler(5);
			long sns[] = new long[1];
			sns[0] = 0;
			lh.updateBNSequence(null, false, sns, false);
			TextControl.getManager().fireViewChangedUpdate(pt.getPresentationView().getOutlinePane(), outline, e);

			int p, j;
			DoorsSheet sh = pt.getAuxSheet();
			MainMaster mm = null;
			p = sh.getRowLength(49);
			Object obj;
			for (int i = 0; i < p; i++) {
				if ((obj = sh.getCellObject(49, i)) == null)
					continue;
				if (!((ShapeObject) obj).isPGFreeTable())
					continue;
				((ShapeObject) obj).setWantRecalTextSize();
			}
			// Ids whose id % 18 is below 9 stop after the tables are refreshed; for example, id 20
			// gives 2 and returns here.
			if (id % 18 < 9)
				return;
			// Takes the first title master, in model order, for which id - getTextStyle() < 18.
			for (j = 0; j < pt.getMainMasterCount(); j++) {
				MainMaster candidate = pt.getMainMaster_2(j);
				if (!(id - candidate.getTextStyle() < 18))
					continue;
				if (candidate.isTitleMaster()) {
					mm = candidate;
					break;
				}
			}
			if (mm == null)
				return;

			ShapeObject shp = null;
			// Example: id 27 gives 27 % 18 = 9 and marks holder 3; id 30 gives 12 and marks holder
			// 10.
			if (id % 18 == 9) {
				shp = (ShapeObject) mm.getHolder(3);
				if (shp != null)
					shp.setWantRecalTextSize();
				else
					return;
			} else {
				shp = (ShapeObject) mm.getHolder(10);
				if (shp != null)
					shp.setWantRecalTextSize();
				else
					return;
			}
		} catch (Exception e) {
			// 刷新失败时忽略
		}
	}

	public void clear() {
		style = null;
		styleData = null;
	}

	public boolean redo() {
		if (!super.redo())
			return false;
		undoOrRedo();
		return true;
	}

	public boolean undo() {
		if (!super.undo())
			return false;
		undoOrRedo();
		return true;
	}
}
