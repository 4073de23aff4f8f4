/*
 * Declares the controller that a spreadsheet cell editor works with. It holds the current
 * CellEditorHost and flags for editing, formula editing and selection, end and extend modes, key
 * scrolling and focus owner. It also keeps a status line, a table count, and the ids of the sheet
 * and view being edited. IndexedValueListener instances are added and removed here, and
 * parseNumber turns text into a double for a given Worksheet.
 */
package emo.interfaces.ss;

import android.view.View;

import app.editor.EditHandler;

import com.android.java.awt.geom.Rectangle2D;

import java.util.Vector;

/**
 * 单元格编辑控制者
 *
 */
public interface CellEditorController {

	public void updateCircularStatus(boolean b);

	public Rectangle2D.Float getSSRectBound(EditHandler spreadSheetPane1);

	public void setCellSortFlag(boolean b);

	public boolean isEndMode();

	public void cancelExtFlag();

	public int getFocusOwner();

	public void refreshTrackInfo();

	public void setStatus(String message);

	public boolean stoppedFormulaSelect(PivotCellProvider ss, int type);

	/**
	 * setStatus has four overloads: a plain message, a Worksheet, or a Worksheet with an int or a
	 * String second argument.
	 */
	public void setStatus(Worksheet sheet);

	public void setStatus(Worksheet sheet, int c);

	public void setStatus(Worksheet sheet, String c);

	public void setInsertType(String buffs);

	public void setEditingFlag(Worksheet sheet, boolean c);

	public int getDisplay();

	public CellEditorHost getCellEditor();

	public void setCellEditor(CellEditorHost c);

	public void setKeyScrolling(boolean b);

	public boolean isKeyScrolling();

	public void setExt(String s);

	public void setExtendFlag(String s);

	public int getExtendFlag();

	public void setFirstAction(boolean b);

	public void setFirstMouseDoubleClick(boolean b);

	public boolean isEditing();

	public boolean isFirstAction();

	public void setFocusOwner(int i);

	public void clearEndMode();

	public void setFormulaSelectStopped(boolean b);

	public boolean isFormulaSelect();

	public void setFormulaEdit(boolean f);

	public boolean isFormulaEdit();

	public String getInsertType();

	public double parseNumber(String s, Worksheet as, int i);

	public void setSum(String sum);

	/**
	 * Registration pair with removeTransferSelectionListener, both taking the same
	 * IndexedValueListener.
	 */
	public void addTransferSelectionListener(IndexedValueListener iil);

	public void removeTransferSelectionListener(IndexedValueListener iil);

	public void setFormulaSelectFlag(boolean b, boolean a);

	public void setStatusBarComment(int r, int a);

	public void increaseTableCount();

	public void decreaseTableCount();

	public int getTableCount();

	public View getCellEditorComponent();

	public void calculateRange(Vector bs, Worksheet as);

	public void dispose();


	/**
	 * Declared without public, but interface methods are implicitly public, so these behave like
	 * the rest.
	 */
	int getQuickFunctionType();


	boolean canSelection();

	void setCanSelection(boolean b);

	public int getEditSheetID();

	public void setEditSheetID(int id);

	public int getEditViewID();

	public void setEditViewID(int id);
}
