/*
 * Switches a shape's hyperlink between two cell pointers, where -1 means no link, and keeps the
 * shape's click action in step with the link. Redo applies newPointer and undo applies oldPointer.
 * When a link is set, sysActionInfo copies its target into the action; when it is removed, an
 * action of type 1 is turned to type 0. clear removes the unused link cell from the auxiliary
 * sheet, chosen by clearOld, which redo sets and undo clears.
 */
package emo.pg.undo;

import app.editor.ShapeObject;
import app.slide.strings.HyperlinkStrings;

import emo.commonkit.caption.HyperLink;
import emo.commonobj.pg.ActionInfo;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;

/**
 * 超级链接Edit, 可用于设置图形与文本的超级链接
 *
 */
public final class HyperlinkEdit extends EAbstractUndoableEdit {

	private ShapeObject solidObject;
	private int oldPointer;
	private int newPointer;
	
	private boolean clearOld = true;
	
	public HyperlinkEdit(ShapeObject solidObject, int oldPointer, int newPointer) {
		this.solidObject = solidObject;
		this.oldPointer = oldPointer;
		this.newPointer = newPointer;
	}

	/**
	 * Does nothing unless the shape has both a link and a click action. A link with index 1 and
	 * type 2 takes its action option from the link's action index, except that index 4 becomes
	 * option 5, and copies the slide ID when the PG type is 0. Any other link gets option 4 when
	 * its address equals the combo title string, and 11 otherwise. In every case the action is
	 * marked type 1 and given the address and the link column.
	 */
	private void sysActionInfo() {
		HyperLink hl = (HyperLink) solidObject.getHyperLinkByPointer();
		ActionInfo ai = solidObject.getActionClickByPointer();
		if(ai != null && hl != null) {
			if(hl.getHyperlinkIndex() == 1 && hl.getHyperlinkType() == 2) {
				int index = hl.getActionIndex();
				if(index != 4) {
					ai.setActionOption(index);
					if(hl.getPGType() == 0) {
						ai.setSlideID(hl.getSlideID());
					}
				} else {
					ai.setActionOption(5);
				}
			} else {
				if(hl.getHyperlinkAddress().equals(HyperlinkStrings.hyperlinkComboTitle)){
					ai.setActionOption(4);
				} else {
					ai.setActionOption(11);
				}
			}
			ai.setActionType(1);
			ai.setActionString(hl.getHyperlinkAddress());
			ai.setHyperlinkCol(solidObject.getHyperLinkPointer());
		}
	}

	@Override
	public void clear() {
		super.clear();
		if(clearOld) {
			// The auxiliary sheet is reached through the shape's parent's parent; if that is null,
			// the cell is left in place.
			if (oldPointer != -1 && solidObject.getParent().getParent() != null) {
				DoorsSheet as = solidObject.getParent().getParent().getAuxSheet();
				AttrUtil.removeCellObject(as, 30,
						oldPointer, as.getID());
			}
		} else {
			if (newPointer != -1 && solidObject.getParent().getParent() != null) {
				DoorsSheet as = solidObject.getParent().getParent().getAuxSheet();
				AttrUtil.removeCellObject(as, 30,
						newPointer, as.getID());
			}
		}
		solidObject = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		clearOld = true;
		if (newPointer == -1) {
			// Removing the link also turns an action of type 1 into type 0.
			solidObject.setHyperLinkByPointer(null);
			if(solidObject.getActionClickByPointer() != null 
					&& solidObject.getActionClickByPointer().getActionType() == 1) {
				solidObject.getActionClickByPointer().setActionType(0);
			}
		} else {
			solidObject.setHyperLinkPointer(newPointer);
			sysActionInfo();
		}
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		
		clearOld = false;
		
		if (oldPointer == -1) {
			solidObject.setHyperLinkByPointer(null);
			if(solidObject.getActionClickByPointer() != null 
					&& solidObject.getActionClickByPointer().getActionType() == 1) {
				solidObject.getActionClickByPointer().setActionType(0);
			}
		} else {
			solidObject.setHyperLinkPointer(oldPointer);
			sysActionInfo();
		}
		return true;
	}
}
