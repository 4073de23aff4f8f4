/*
 * Undoable insertion of a section element into the outline document's row, also used when merging
 * sections. The constructor copies the section's attribute id from the shared workbook's library
 * into the host's. Redo copies it back, trims the neighbouring sections' row bounds and inserts a
 * new element at col. Undo acts only when the undo flag is set: it restores one neighbour's
 * boundary to oldERow and deletes the element at col.
 */
package emo.pg.undo;

import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.pg.model.Presentation;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;

public final class InsertSectionEdit extends EAbstractUndoableEdit {

	// 节的起始行
	int startRow;

	// 节的结束行
	int endRow;

	// 所在列
	int col;

	/**
	 * Boundary row the affected neighbour had before the split; undo writes it back.
	 */
	int oldERow;

	Presentation pre;
	/**
	 * sec id
	 */
	int id;
	/**
	 * undo时合并节
	 */
	boolean undo;
	
	/**
	 * Picks the neighbour that undo restores: the following section when true, the preceding one
	 * otherwise.
	 */
	boolean nextSec;

	/**
	 * 构造器
	 * 
	 * @param pre
	 * 
	 * @param c
	 *            节
	 * @param col
	 *            节前面
	 * */
	public InsertSectionEdit(Presentation pre, ComposeElement c, int col) {
		// This constructor passes the section's own end row as oldERow and disables undo, so
		// undoing such an edit changes only the base state.
		this(pre, c, c.getEndParaRow(null), col, false,false);
	}

	/**
	 * 用于合并节
	 * */
	public InsertSectionEdit(Presentation pre, ComposeElement c,int oldERow, int col,boolean undo,boolean nextSec) {
		this.pre = pre;
		this.col = col;
		this.endRow=c.getEndParaRow(null);
		this.startRow=c.getStartParaRow(null);
		this.oldERow=oldERow;
		DoorsWorkbook shareb=pre.getMainSheet().getParent();
		DoorsWorkbook hostb=DoorsRegistry.getHostWorkbook(shareb);
		int sheetId = pre.getMainSheet().getID();
		this.id =this. convertsecAttrID(c.getAttrsID(), shareb, hostb,sheetId);
		this.undo =undo;
		this.nextSec=nextSec;
	}

	// 节的属性id需要在不同工作簿之间转换
	private int convertsecAttrID(int attrID, DoorsWorkbook shared, DoorsWorkbook host, int sheetId) {
		// Returns the id the attribute gets in the destination library; redo calls this with the
		// workbooks swapped to bring the id back.
		return  SharedAttrLib.copyAttr(shared.getSharedAttrLib(), host.getSharedAttrLib(), 268435468, attrID, sheetId);
	}


	/**
	 * 在clear前还需要处理某些变量
	 * */
	@Override
	public void clear() {
		super.clear();
		pre = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		DoorsSheet sh=pre.getMainSheet();
		Document2 doc = pre.getOutlineDoc();
		int row=pre.getOutlineRow();
		// Example: inserting at col 2 sets the element at col 1 to end at startRow and the one at
		// col 2 to start at endRow, before the new element takes col 2.
		ComposeElement prec=(ComposeElement) ElementUtil.getElement(sh,row, col - 1);
		if (prec != null)
			prec.setEndParaRow(startRow);
		ComposeElement nextc=(ComposeElement) ElementUtil.getElement(sh,row, col);
		if (nextc != null)
			nextc.setStartParaRow(endRow);
		
		DoorsWorkbook shareb=doc.getSysSheet().getParent();
		DoorsWorkbook hostb=DoorsRegistry.getHostWorkbook(shareb);
		int sheetId = doc.getSysSheet().getID();
		ComposeElement elem = ElementFactory.createElement(doc,convertsecAttrID(id,hostb,shareb,sheetId), startRow,
				endRow, (short) 101);
		ElementUtil.replaceElements(doc, sh, row,
				col, 0, new Element2[] { elem });
		return true;
	}
	
	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		if(undo){
			DoorsSheet sh=pre.getMainSheet();
			Document2 doc = pre.getOutlineDoc();
			int row=pre.getOutlineRow();
			if(nextSec){
				ComposeElement nextc=(ComposeElement) ElementUtil.getElement(sh,row, col+1);
				if (nextc != null){
					nextc.setStartParaRow(oldERow);
				}
			}else {
				ComposeElement prec=(ComposeElement) ElementUtil.getElement(sh,row, col-1);
				if (prec != null){
					prec.setEndParaRow(oldERow);
				}
			}
				ElementUtil.replaceElements(doc, sh, row,
						col, 1, new Element2[] {  });
		}
			
		return true;
	}

}
