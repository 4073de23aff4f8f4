/*
 * Declares a sheet table shown inside another view, extending ShapeEditor. It exposes its
 * Worksheet, its row and column counts, its first row and its location, and width and height
 * queries. It also has steps to run after the table is opened or created, to split it at a width,
 * and to dispose of it, including a separate dispose for the WP view.
 */
package emo.interfaces.ss;

import android.content.Context;
import android.view.ViewGroup;

import app.editor.ShapeEditor;

import emo.doors.DoorsWorkbook;
import emo.simpletext.model.undo.UndoEdit2;

public interface SheetTableView extends ShapeEditor {

	public void setReadStartCell(int startRow, int startCol);
	public void dispose();
	public UndoEdit2 stopEditWidthUndo(ViewGroup parent);
	public void adjustAfterOpen(Context ctx, DoorsWorkbook owner);
	public void adjustAfterNew(Context ctx, Worksheet sid);
	public void setTableChart(int i);
	public void undoEditDispose();
	/**
	 * Returns a new SheetTableView, so callers then have two table objects to manage and dispose.
	 */
	public SheetTableView splitTable(float width);
	/**
	 * Overload of the no-argument getWPHeight that takes a float x.
	 */
	public float getWPHeight(float x);
	public void disposeForWPView();
	public boolean isMustSave();
	public float getWPHeight();
	public int getTableChart();
	public float getWPWidth();
	public int getColumnCount();
	/**
	 * The boolean chooses between two width measurements, and getHeight takes the same flag.
	 */
	public float getWidth(boolean isWinded);
	public Worksheet getSheet();
	public void setColumnCount(int cloumnCounts);
	public void setRowCount(int rows);
	public void setFirstRow(int firstRow);
	public int getRowCount();
	public int getFirstRow();
	public float getHeight(boolean isWinded);
	public void setLocation(int localx, int localy);
}
