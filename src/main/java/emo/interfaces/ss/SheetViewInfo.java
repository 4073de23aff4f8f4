/*
 * Describes a selection on a sheet in the terms clipboard operations need. It covers the single or
 * multiple BasicRanges, hidden rows and columns, widths, heights and used extents, and merged
 * ranges. It also covers cells and cell attributes looked up in a given DoorsWorkbook, comments
 * and charts, and the owning book and sheet ids. The ClipItem and binder methods connect the
 * selection to a DoorsWorkbook store.
 */
package emo.interfaces.ss;

import app.content.ContentHolder;

import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.Vector;

public interface SheetViewInfo {

	BasicRange getSelect();

	boolean isRowHide(int row);

	boolean isColHide(int col);

	void setShapeCol(int col1);

	void setShapeRow(int row1);

	BasicRange[] getMultiRange();

	int getMutiN();

	/**
	 * The inner lists are raw ArrayLists, which is why the rawtypes warning is suppressed here.
	 */
	@SuppressWarnings("rawtypes")
    ArrayList<ArrayList> getClipStruct(ClipItem clipItem);

	Worksheet getSheet();

	boolean isMulti();

	DCellAttr getCellAttr(DoorsWorkbook cm, int r, int c);

	void setMulti(boolean isMulti);

	int getSheetAttrIndex();

	/**
	 * Takes a byte and returns a String, as pastable does below.
	 */
	String moveable(byte name);

	String pastable(byte name);

	int getRow();

	int getColumn();

	/**
	 * Two overloads; the second adds a boolean whose effect implementations decide.
	 */
	int getCellAttrIndex(DoorsWorkbook cm, int r, int c);

	int getCellAttrIndex(DoorsWorkbook cm, int r, int c, boolean flag);

	int getRowsCount();

	int getColumnsCount();

	/** 保存生成binder */
	void saveBinder(DoorsWorkbook cm1);

	/**
	 * Compares the given range with the current selection; the ispaste flag lets callers ask for
	 * paste rules rather than copy rules.
	 */
	boolean equalsSelect(BasicRange range, boolean ispaste);

	int getColWidth(int col1);

	int getRowHight(int row1);

	boolean isAsOneCell();

	boolean isFormCopy();

	boolean hasComment();

	boolean hasChart();

	@SuppressWarnings("rawtypes")
    Vector<BasicRange> getMerge();

	boolean isOneCellAndObj();

	boolean isAllObject();

	int getUsedRowsCount();

	int getUsedColumnsCount();

	CellModel getCell(DoorsWorkbook cm, int r, int c);

	/**
	 * Sits beside saveBinder, and both take a DoorsWorkbook; choose carefully, since their
	 * signatures are the same.
	 */
	void saveToBinder(DoorsWorkbook cm1);

	boolean isSheet();

	boolean hasMergeCell();

	boolean isDataSaved();

	SpreadsheetBook getBook();

	String getBookName();

	DoorsWorkbook getCommentBinder();

	/**
	 * Paired with setCommentNodes, which takes the same ContentHolder array type.
	 */
	ContentHolder[] getCommentNodes();

	void setCommentNodes(ContentHolder[] object);

	void setChartObject(boolean isClip);

	int getSheetViewID();

	int getSheetID();

}
