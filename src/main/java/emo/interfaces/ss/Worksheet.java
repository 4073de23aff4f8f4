/*
 * Declares everything a spreadsheet sheet offers on top of DoorsSheet. This covers identity and
 * display settings, cell values and attribute indexes, row and column sizing and hiding, merging,
 * selection, protection, filters, page breaks, formula parsing, hyperlinks, comments, pivot view
 * models, shapes, charts and cell iteration. Many mutators come in pairs: a void form and a form
 * that returns an UndoEdit2, and many shorter overloads have a longer twin with a trailing int
 * named max, opt or option. Change events go through their own set of calls: fireEvents takes a
 * range and a long change value or just the value, and getEvents, processEvents and clearEvents
 * work with that state.
 */
package emo.interfaces.ss;

import com.android.java.awt.Color;
import com.android.java.awt.Image;

import app.calc.function.FormulaCalculator;
import app.doc.DoorsUnitUtil;
import app.chart.ChartObject;
import doc.model.api.Document2;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.fc.html.HtmlCellHandler;
import emo.ss.model.ConditionalFormat;
import emo.spreadsheet.CellTable;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.FunctionHandler;
import emo.ss1.rowview.GridBase;
import emo.ss1.rowview.PositionIterator;
import emo.ss1.rowview.RangeBlock;

import java.io.File;
import java.util.List;
import java.util.Vector;

public interface Worksheet extends DoorsSheet {

	/**
	 * The type is read back as an int but written as a byte, so only values that fit in a byte
	 * (-128 to 127) can be stored through setSSType.
	 */
	public int getSSType();

	public void setSSType(byte ssType);

	@Override
	public String getName();

	@Override
	public void setName(String name);

	public void setID(int id);

	@Override
	public int getID();

	public int getSplitX();

	public int getSplitY();

	/**
	 * The hide state is a byte. setHide accepts either that byte directly or a boolean, and isHide
	 * reads it back as a boolean.
	 */
	public byte getHide();

	public void setRowHide(boolean b);

	public void setHide(boolean b);

	public void setHide(byte b);

	public boolean isHide();

	/**
	 * Zoom is exposed several ways: a single percent with and without an int argument, separate
	 * row and column zoom setters read back by getRowZoom and getColumnZoom, and per-view getters
	 * for normal and preview zoom.
	 */
	public float getZoomPercent(int max);

	public float getZoomPercent();

	public void setRowZoom(float d);

	public void setColumnZoom(float d);

	/**
	 * This zoom setter returns nothing; only the two overloads that take a view int return an
	 * UndoEdit2, and the second of them adds an option int.
	 */
	public void setZoomPercent(float d);

	public UndoEdit2 setZoomPercent(float d, int view);

	public UndoEdit2 setZoomPercent(float d, int view, int option);

	public boolean hasHeader(int view);

	public boolean hasHeader();

	/**
	 * Gridline colour, header and gridline visibility each have an int view form and a no-argument
	 * form; the colour setters return void.
	 */
	public Color getGridlineColor(int view);

	public Color getGridlineColor();

	public void setGridlineColor(Color c, int view);

	public void setGridlineColor(Color c);

	public boolean hasGridline(int view);

	public boolean hasGridline();

	public float getNormalZoom(int max);

	public float getPreviewZoom(int max);

	public boolean getDisplayZero(int max);

	public boolean getDisplayFormulas(int max);

	public boolean getDisplayFormulas();

	public boolean isPageBreakPreview(int max);

	public boolean isPageBreakPreview();

	public boolean isPageBreak();

	public void setPageBreak(boolean b);

	public Color getTabColor();

	/**
	 * Tab colour and tab font colour setters take an option int and return an UndoEdit2, unlike
	 * the gridline colour setters above, which return void.
	 */
	public UndoEdit2 setTabColor(Color c, int option);

	public Color getTabFontColor();

	public UndoEdit2 setTabFontColor(Color c, int option);

	public void setGridlineFlag(boolean b, int max);

	public void setGridlineFlag(boolean b);

	public void setHeaderFlag(boolean b);

	public void setRightToLeftForTable(boolean b);

	public boolean getRightToLeftForTable();

	public void setDisplayZero(boolean b, int max);

	public void setDisplayFormulas(boolean b, int max);

	/**
	 * getCell and getEntireCell both return a CellModel for one row and column. Cells are written
	 * through setCell, its overload with an extra int max, or setCellForRead, which is a separate
	 * method.
	 */
	public CellModel getCell(int row, int col);

	public CellModel getEntireCell(int row, int col);

	public void setCell(int row, int col, CellModel c);

	public void setCell(int row, int col, CellModel c, int max);

	public void setCellForRead(int row, int col, CellModel c);

	public SpreadsheetBook getBook();

	public void close();

	/**
	 * Returns Object rather than Worksheet, so callers must cast. It takes the target
	 * SpreadsheetBook and an int named sheetSelected.
	 */
	public Object clone(SpreadsheetBook book, int sheetSelected);

	public CellTable getSheetData();

	@Override
	public DoorsSheet getAuxSheet();

	/**
	 * Validation, page breaks, sorting and some row and column sets use raw Vector types, so the
	 * compiler does not check element types at these calls.
	 */
	public void setValidationVector(Vector validationVector);

	public Vector getValidationVector();

	/**
	 * Row objects are handled as Object arrays keyed by row. cloneDoorsRowObject and
	 * setDoorsRowObject return an int, and modifyDoorsRowObject takes a new array for an existing
	 * row.
	 */
	public int cloneDoorsRowObject(int row);

	public void disposeDoorsRowObject(int row);

	public Object[] getDoorsRowObject(int row);

	public int setDoorsRowObject(Object obj[]);

	public void modifyDoorsRowObject(int row, Object obj[]);

	/**
	 * Formatting is addressed by int attribute indexes: sheet-wide, four-bound range, column, row
	 * and per-cell. Matching DCellAttr getters exist for columns, rows and cells.
	 */
	public void setAttrIndex(int index);

	public void setAttrIndex(int startRow, int startCol, int endRow, int endCol);

	public int getAttrIndex();

	public void setColAttrIndex(int index, int startRow, int endRow);

	public int getColAttrIndex(int col);

	public DCellAttr getColAttribute(int col);

	public int getRowAttrIndex(int row);

	public DCellAttr getRowAttribute(int row);

	public int getEntireAttrIndex(int row, int col);

	/**
	 * The extended attribute getters take a lineIndex after the row or column. The cell setters
	 * take an index and a value, and the five-argument setter adds an opt int.
	 */
	public void setExtAttrIndex(int row, int col, int index, int value);

	public void setExtAttrIndex(int row, int col, int index, int value, int opt);

	public int getExtAttrIndex(int row, int col, int lineIndex);

	public void setColExtAttrIndex(int index, int att, int lineIndex);

	public void setRowExtAttrIndex(int row, int att, int lineIndex);

	public int getColExtAttrIndex(int index, int lineIndex);

	public int getRowExtAttrIndex(int row, int lineIndex);

	public void setRowAttrIndex(int start, int end, int att);

	public int getAttrIndex(int row, int col);

	public DCellAttr getCellAttr(int row, int col);

	/**
	 * Merged areas are exposed as a Vector of BasicRange that can be read or replaced whole;
	 * getMergeCell, getIntersectMerge, intersectMerge and isMergeCell look merges up by position
	 * or by range.
	 */
	public Vector<BasicRange> getMergeVector();

	public void setMergeVector(Vector<BasicRange> mergeVector);

	public DCellAttr getParseCellFormat();

	/**
	 * setCellFormat returns nothing, whereas setAttribute and removeAttribute return an UndoEdit2.
	 */
	public void setCellFormat(int row, int col, DCellAttr attr, boolean test);

	public UndoEdit2 setAttribute(int row, int col, DCellAttr attr, int opt);

	public UndoEdit2 removeAttribute(int row, int col);

	/**
	 * Argument order here is startRow, endRow, startCol, endCol. Some methods below use other
	 * orders, such as getMaxRow(startRow, startCol, endRow, endCol) and getMaxColumn(startRow,
	 * endRow, startCol, endCol), so each signature has to be checked.
	 */
	public void ensureCapacity(int startRow, int endRow, int startCol, int endCol);

	public void recoverData();

	public void recoverFunData();

	/**
	 * fireFunChanged takes the FunctionChange together with an ECompoundEdit. The range form of
	 * fireEvents takes bounds in row, row, column, column order plus a long change value.
	 */
	public void fireFunChanged(FunctionChange c, ECompoundEdit edit);

	public void fireEvents(int startRow, int endRow, int startCol, int endCol, long change);

	public void fireEvents(long change);

	public void processEvents();

	public long getEvents();

	public void clearEvents();

	public boolean needCalculation();

	/**
	 * The change value here is an int and the method returns a boolean, unlike fireEvents, which
	 * takes a long and returns void.
	 */
	public boolean fireSheetChanged(int change);

	public void checkViewStatus(Worksheet destination, BasicRange[] range, int xOffset, int yOffset);

	public boolean hasCircularFlag();

	public void setCircularFlag(boolean b);

	/**
	 * The selection is a Vector of BasicRange. The setters differ in the extra coordinates and
	 * flags they take, and a one-argument setSelectVector is declared further down.
	 */
	public Vector<BasicRange> getSelectVector(int max);

	public void setSelectVector(Vector<BasicRange> vector, int row, int col, int max, boolean test);

	public void setSelectVector(Vector<BasicRange> vector, int x, int y, boolean test);

	public void setSelectVector(Vector<BasicRange> vector, int compared, boolean test);

	public void setSelectVector(Vector<BasicRange> vector, boolean b);

	public Vector<BasicRange> getSelectVector();

	public BasicRange getMergeCell(int row, int col);

	/**
	 * Maximum row and column come in many separate variants: inherited no-argument ones,
	 * range-bounded ones, data, view-data, cell-data and per-row or per-column ones. Each is its
	 * own method, so results of one cannot be assumed to match another.
	 */
	public int getMaxRow(int startRow, int startCol, int endRow, int endCol);

	public int getMaxColumn(int startRow, int endRow, int startCol, int endCol);

	@Override
	public int getMaxRow();

	@Override
	public int getMaxColumn();

	/**
	 * getAttribute has a plain form and one with an opt int; getViewAttribute and
	 * getConditionalFormat also return a DCellAttr for a single cell.
	 */
	public DCellAttr getAttribute(int row, int col);

	public DCellAttr getAttribute(int row, int col, int opt);

	public DCellAttr getViewAttribute(int row, int col);

	/**
	 * Cell values can be read plainly or through the formula variant, which has an overload that
	 * takes a FormulaCalculator.
	 */
	public Object getCellValue(int row, int col);

	public Object getCellValueForFormula(int row, int col);

	public Object getCellValueForFormula(int row, int col, FormulaCalculator c);

	public int getMaxViewDataRow();

	public int getMaxViewDataColumn();

	@Override
	public int getMaxDataRow();

	public int getMaxDataColumn();

	public int getMaxViewDataRow(int startRow, int endRow, boolean test);

	public int getMaxViewDataColumn(int row, int col, boolean test);

	public int getMaxCellDataRow();

	public int getMaxCellDataColumn();

	/**
	 * Horizontal and vertical page breaks and inserted breaks are four separate raw Vectors, each
	 * with its own getter and setter.
	 */
	public Vector getHPageBreak();

	public Vector getVPageBreak();

	public Vector getHInsertBreak();

	public Vector getVInsertBreak();

	public void setHPageBreak(Vector breaks);

	public void setVPageBreak(Vector breaks);

	public void setHInsertBreak(Vector breaks);

	public void setVInsertBreak(Vector breaks);

	public DCellAttr getConditionalFormat(int row, int col);

	public void setSheetChartFlag(boolean b);

	public boolean getSheetChartFlag();

	public boolean isFormulaChanged();

	public void setFormulaChanged(boolean b);

	public int[] getCopyMinRowCol();

	public int getDataMaxRow(int startRow, int startCol);

	/**
	 * Four independent int bounds, each with its own getter and setter.
	 */
	public int getPBMinRow();

	public int getPBMinCol();

	public int getPBMaxRow();

	public int getPBMaxCol();

	public void setPBMinRow(int row);

	public void setPBMinCol(int col);

	public void setPBMaxRow(int row);

	public void setPBMaxCol(int col);

	public boolean isCalculated();

	public void setCalculated(boolean b);

	public void setPageBreakPreview(boolean b, int option);

	/**
	 * Row height setters fall into two groups. setGlobalRowHeight, the one-argument
	 * setStandardRowHeight and configRowHeightNoUndo return void; the rest return an UndoEdit2.
	 */
	public void setGlobalRowHeight(int h);

	public void setStandardRowHeight(int h);

	public UndoEdit2 setStandardRowHeight(int index, int h);

	public UndoEdit2 setGlobalRowHeight(int startRow, int endRow);

	public UndoEdit2 setDefaultRowHeight();

	public UndoEdit2 setRowHeight(int row, int h, boolean manually);

	public void configRowHeightNoUndo(int row, int h);

	public UndoEdit2 configRowHeight(int row, int h);

	public UndoEdit2 configRowHeight(int row, int h, int max);

	public UndoEdit2 configRowHeight(int row, int h, boolean b);

	public UndoEdit2 setRowHeight(int row, int h, boolean b, int max);

	public UndoEdit2 setRowManModify(int row, boolean b, int max);

	public UndoEdit2 setRowHide(int row, boolean hide);

	public UndoEdit2 setRowHide(int row, boolean hide, int max);

	/**
	 * These overloads take a Vector of rows instead of a single row index; the second adds an int
	 * max.
	 */
	public UndoEdit2 setRowHide(Vector rows, boolean hide);

	public UndoEdit2 setRowHide(Vector rows, boolean hide, int max);

	public UndoEdit2 setRowHeight(Vector rows, int h, boolean b, int max);

	public UndoEdit2 configRowHeight(int row, int h, boolean b, int max);

	public UndoEdit2 configRowHeight(int row, int h, boolean b, boolean c);

	/**
	 * Column width methods mirror the row height ones: setGlobalColumnWidth and the one-argument
	 * setStandardColumnWidth return void, the others return an UndoEdit2, and there are
	 * single-index and Vector forms.
	 */
	public UndoEdit2 setDefaultColumnWidth(int w);

	public UndoEdit2 setDefaultColumnWidth();

	public void setGlobalColumnWidth(int w);

	public void setStandardColumnWidth(int w);

	public UndoEdit2 setStandardColumnWidth(int index, int w);

	public UndoEdit2 setColumnWidth(int index, int w, boolean b);

	public UndoEdit2 configColumn(Vector cols, int w);

	public UndoEdit2 setColumnWidth(int index, int w, boolean b, int max);

	public UndoEdit2 configColumnWidth(int index, int w, int h, int max);

	public UndoEdit2 configColumnWidth(int index, int w, int h, int max, int option);

	public UndoEdit2 setColumnWidth(Vector cols, int w, boolean b, int max);

	public UndoEdit2 setColumnHide(int index, boolean b);

	public UndoEdit2 setColumnHide(int index, boolean b, int max);

	public UndoEdit2 setColumnHide(Vector cols, boolean b, int max);

	public UndoEdit2 setColumnHide(Vector cols, boolean b);

	/**
	 * This overload takes an ECompoundEdit argument and returns void, instead of returning its own
	 * UndoEdit2 like the other setRowHide forms.
	 */
	public void setRowHide(int row, boolean b, ECompoundEdit undo, int max);

	/**
	 * Like setRowHide(boolean), this form takes no index and returns void, unlike the indexed
	 * overloads.
	 */
	public void setColumnHide(boolean b);

	/**
	 * Row height and column width each have a plain getter and one with a boolean view argument.
	 */
	public int getRowHeight(int row, boolean view);

	public int getRowHeight(int row);

	public int getRowDataSize(int row);

	@Override
	public int getRowDataLength(int row);

	/**
	 * Both methods take a caller-supplied byte array and a start position within it.
	 */
	public int getTokenLength(byte b[], int index);

	public short getTokenType(byte b[], int off);

	public int getColumnWidth(int col, boolean view);

	public int getColumnWidth(int col);

	public boolean isRowHide(int row);

	public boolean isColumnHide(int col);

	public int getRowStart(int row);

	public int getRowEnd(int row);

	/**
	 * Cell content can be written as a plain value, with an ECompoundEdit, with an extra int max,
	 * or through setDoorsObject overloads for Object, boolean, float and int. None of these return
	 * an UndoEdit2.
	 */
	public void setCellValue(int row, int col, Object val);

	public void setCellValue(int row, int col, Object value, ECompoundEdit edit);

	public void setDoorsObject(int row, int col, Object value);

	public void setCellValue(int row, int col, Object val, int max);

	public void setDoorsObject(int row, int col, boolean value);

	public void setDoorsObject(int row, int col, float value);

	public Object getDoorsObject(int row, int col);

	public void setDoorsObject(int row, int col, Object value, int max);

	@Override
	public Object getDoorsUnit(int row, int col);

	@Override
	public void setDoorsUnit(int row, int col, Object value);

	@Override
	public void setDoorsUnit(int row, int col, Object value, int max);

	public void setDoorsObject(int row, int col, int value);

	/**
	 * Header text colours are set per column or per row; only the row setter has an overload with
	 * an option int.
	 */
	public Color getColumnHeaderForeGround(int col);

	public void setColumnHeaderForeGround(int col, Color c);

	public Color getRowHeaderForeGround(int row);

	public void setRowHeaderForeGround(int row, Color c);

	public void setRowHeaderForeGround(int row, Color color, int option);

	/**
	 * Protection state is spread over a boolean flag, a password held as Object, an options
	 * boolean array and an int option. setProtect and unProtect take the password as a String and
	 * return a boolean.
	 */
	public boolean isProtected();

	public Object getProtectPass();

	public boolean getShowCircleCell();

	public void setShowCircleCell(boolean b);

	public boolean setProtect(String pass, int opt);

	public void setProtectForFc(int i, boolean b[]);

	public void setProtectPassOption(boolean o[]);

	public boolean[] getProtectOptions();

	public boolean unProtect(String pass);

	public int getProtectOption();

	/**
	 * Bounds are startRow, endRow, startCol, endCol with a trailing boolean; isProtectedCell
	 * instead returns an int array for one cell.
	 */
	public boolean isProtected(int startRow, int endRow, int startCol, int endCol, boolean view);

	public int[] isProtectedCell(int row, int col, int max);

	public FunctionHandler getFunction(int index);

	public void setEditRange(DefinedName ranges[]);

	public DefinedName[] getEditRange();

	/**
	 * Auto-filter state and the advanced filter source each have their own getter and setter.
	 */
	public void setAutoFilterData(FilterState filterInfo);

	public FilterState getAutoFilterData();

	public void setAdvancedFilter(AdvancedFilterSource source);

	public AdvancedFilterSource getAdvancedFilter();

	public DoorsUnitUtil getReportInfo();

	/**
	 * Active cell setters and getters exist with and without a view int; row and column are read
	 * by separate calls.
	 */
	public void setActiveCell(int row, int col);

	public void setActiveCell(int row, int col, int view);

	public int getActiveRow();

	public int getActiveRow(int view);

	public int getActiveColumn();

	public int getActiveColumn(int view);

	public boolean isRowManModify();

	public void setManModify(byte b);

	public byte getManModify();

	public byte getProtectedStatus();

	/**
	 * The brackets after the parameter list are legal Java array syntax, so the return type is
	 * int[], the same as getMinCellDataRowCol below.
	 */
	public int getMinCellValueRowCol()[];

	public int getMaxCellValueRowCol()[];

	public int getMaxDataRow(int col);

	public int getMaxDataRow(int startCol, int endCol);

	public int getExactDataNextRow(int row);

	public int getMaxDataCol(int row);

	public int getMaxCellDataColumn(int row);

	public int getViewMaxRow();

	public int getViewMaxColumn();

	/**
	 * Width and row height formatting setters return an UndoEdit2, while their getters return
	 * plain ints.
	 */
	public UndoEdit2 setFormatColumnWidth(int w);

	public int getFormatColumnWidth();

	public UndoEdit2 formatColumnWidth(int col, int w);

	public int getGlobalColumnWidth();

	public UndoEdit2 setFormatRowHeight(int row, int h);

	public int getFormatRowHeight();

	public int getGlobalRowHeight();

	/**
	 * mergeCells returns an UndoEdit2 and takes keepValues, a boolean b and an int max;
	 * mergeCellsForCopy returns nothing, and mergeCellsForFill takes an int value and a boolean
	 * view.
	 */
	public UndoEdit2 mergeCells(int startRow, int endRow, int startCol, int endCol, boolean keepValues, boolean b,
			int max);

	public UndoEdit2 unmergeCells(int startRow, int endRow, int startCol, int endCol, boolean b);

	public void mergeCellsForCopy(int startRow, int endRow, int startCol, int endCol);

	public UndoEdit2 mergeCellsForFill(int startRow, int endRow, int startCol, int endCol, int value, boolean view);

	public BasicRange getIntersectMerge(int startRow, int endRow, int startCol, int endCol);

	@Override
	public void dispose();

	/**
	 * Clearing comes in Vector-of-ranges forms and four-bound forms; clearValidation is the only
	 * one among them that returns void.
	 */
	public UndoEdit2 clearRangeFormat(Vector<BasicRange> range, int format);

	public UndoEdit2 clearRangeValue(Vector<BasicRange> range, int value);

	public UndoEdit2 clearRangeAll(Vector<BasicRange> range, int all);

	public UndoEdit2 setRangeHyperlink(int startRow, int endRow, int startCol, int endCol, HyperLink link);

	public UndoEdit2 clearRangeHyperlink(int startRow, int endRow, int startCol, int endCol, int i);

	public UndoEdit2 clearRangeFormat(int startRow, int endRow, int startCol, int endCol, int format);

	public UndoEdit2 clearRangeValidation(int startRow, int endRow, int startCol, int endCol);

	public void clearValidation(int startRow, int endRow, int startCol, int endCol);

	public UndoEdit2 clearRangeValue(int startRow, int endRow, int startCol, int endCol, int i);

	public UndoEdit2 clearCells(int firstRow, int endRow, int firstCol, int endCol, int value);

	/**
	 * registerFunListener and unRegisterFunListener take the same FunctionHandler type;
	 * getFunction returns one by int index.
	 */
	public void registerFunListener(FunctionHandler handler);

	public void unRegisterFunListener(FunctionHandler handler);

	/**
	 * Hyperlinks and comments each have a row-only lookup and a row-and-column lookup further
	 * down; setHyperLink has forms with and without an int max.
	 */
	public HyperLink getHyperLink(int row);

	public void setHyperLink(int row, int col, HyperLink h, int max);

	public void deleteHyperLink(int row, int col);

	public void setHyperLink(int row, int col, HyperLink h);

	public ShapeObject getComment(int row);

	/**
	 * View models are fetched by an int count or all at once as an array, set from an Object array
	 * with a length, and added or removed by index.
	 */
	public PivotCellProvider getSheetViewModel(int dataCounts);

	public PivotCellProvider[] getAllSheetViewModel();

	public void setSheetViewModel(Object data[], int length);

	public void addSheetViewModel(int index);

	public void removeSheetViewModel(int index);

	public void saveViewModel();

	public double parseNumber(String object, Worksheet ranges, int length);

	public int getMaxRow(int startRow, int startCol);

	@Override
	public int getMaxColumn(int startRow, int startCol);

	public ChartObject getIApplicationChart();

	public void setIApplicationChart(ChartObject iApplicationChart);

	/**
	 * Formula text is parsed into a SheetFormula. The revert methods turn a SheetFormula or
	 * CellReference back into a String, taking a start row and column or other int arguments.
	 */
	public SheetFormula parseFormula(String text, int col, int length);

	public CellReference[] caluateNameToAddress(SheetFormula formula, int length, int size);

	public String revert(SheetFormula text, int compared, int max);

	public String revert(SheetFormula f, int startRow, int startCol, boolean compared);

	public String revertAddress(CellReference reference, int startRow, int startCol);

	public String revertAddress(CellReference reference, Worksheet ranges, int startRow, int startCol);

	public String revertColumn(int col);

	/**
	 * Shared formula ranges are an array that can be replaced whole or accessed by index;
	 * getSharedFormulaIndex returns the index of a given FormulaRange.
	 */
	public FormulaRange[] getSharedDataArray();

	public void setShareDataArray(FormulaRange srcArray[]);

	public FormulaRange getSharedData(int index);

	public void setSharedData(int index, FormulaRange sharedData);

	public void saveValidation();

	public boolean isFormSheet();

	public boolean isEmbedSheet();

	/**
	 * Font and format changes take a DCellAttr plus option ints and return an UndoEdit2; the font
	 * change also has a Vector-of-ranges form.
	 */
	public UndoEdit2 changeRangeFont(Vector<BasicRange> range, DCellAttr attr, int max, int option);

	public UndoEdit2 changeRangeFormat(int startRow, int endRow, int startCol, int endCol, DCellAttr attr, int option);

	public UndoEdit2 changeRangeFont(int startRow, int endRow, int startCol, int endCol, DCellAttr attr, int option,
			int i);

	public UndoEdit2 fillRange(int startRow, int endRow, int startCol, int endCol, Object obj);

	public UndoEdit2 fillRange(int startRow, int endRow, int startCol, int endCol, Object obj, int i);

	public HyperLink getHyperLink(int row, int col);

	public RowColumnFormat getColumnHeader(int size);

	public RowColumnFormat getRowHeader(int size);

	public void setRowHeader(int index, RowColumnFormat r, int w);

	/**
	 * Range content is stored and fetched as a List of RangeBlock; the getter takes four ints.
	 */
	public void setRangeContent(List<RangeBlock> contentList);

	public List<RangeBlock> getRangeContent(int row, int i2, int i3, int i4);

	public void transitionFTToSS(Document2 doc, int firstRow, int endRow, int value, int max);

	public void setViewStartRow(int row, int startRow, int startCol);

	public void setViewStartColumn(int col, int startRow, int startCol);

	public int getViewStartRow(int row, int col);

	public int getViewStartColumn(int row, int col);

	public UndoEdit2 configRow(Vector vector);

	/**
	 * These four return void, unlike insertRange and deleteRange further down, which take a Vector
	 * and return an UndoEdit2.
	 */
	public void insertColumns(int startCol, int endCol);

	public void deleteColumns(int startCol, int endCol);

	public void insertRows(int startRow, int endRow);

	public void deleteRows(int startRow, int endRow);

	public boolean isFTSheet();

	public boolean isPageBorderDrag();

	public void setPageBorderDrag(boolean b);

	public UndoEdit2 addCellFormat(int row, int col, DCellAttr cellFormat);

	public UndoEdit2 addRowFormat(int row, DCellAttr format);

	public ShapeObject getComment(int row, int col);

	/**
	 * The picture can be set from a File or an Image, and the getter returns an Image.
	 */
	public void setSheetPicture(File file);

	public Image getSheetPicture();

	public void setSheetPicture(Image image);

	public UndoEdit2 addCellFormat(int row, int col, DCellAttr attr, int max);

	public boolean isSpreadSheet();

	public boolean isSpreadSheetApp();

	public Object canOperate(FunctionChange op, boolean test, int compared);

	public void justSave();

	public void deleteExtAttrIndex(int startRow, int endRow, int startCol, int endCol);

	/**
	 * Shift inserts and deletes take four bounds and return void; only the downward insert has an
	 * overload with an extra boolean.
	 */
	public void insertRangeShiftToRight(int startRow, int endRow, int startCol, int endCol);

	public void insertRangeShiftToDown(int startRow, int endRow, int startCol, int endCol, boolean b);

	public void insertRangeShiftToDown(int startRow, int endRow, int startCol, int endCol);

	public void deleteRangeShiftToUp(int startRow, int endRow, int startCol, int endCol);

	public void deleteRangeShiftToLeft(int startRow, int endRow, int startCol, int endCol);

	public boolean intersectMerge(int startRow, int endRow, int startCol, int endCol);

	public UndoEdit2 insertRange(Vector ranges, int format, boolean b, boolean test, int option);

	public int getNextCol(int startRow, int startCol);

	public void setSelectVector(Vector<BasicRange> select);

	public boolean hasRowColumnHide(boolean row, int max);

	public int getViewNextRow(int row);

	public int getViewPreRow(int row);

	public int getPreCol(int row, int col);

	/**
	 * parseTime returns a double, while parse, parseForConditionFormat and parseAfterInsert return
	 * Object for a value at a given row and column.
	 */
	public double parseTime(String text);

	public UndoEdit2 deleteRange(Vector<BasicRange> range, int x, int option);

	public Object parse(String value, int row, int col);

	public void setGlobalRowHeightForFC(int h);

	public void recoverData(HtmlCellHandler handler);

	public SheetObjects[] getPivot();

	public Object getValueForFormula(Object value, FormulaCalculator cal);

	/**
	 * The split or freeze type has a plain form and an int view form.
	 */
	public int getSplitFreezeType();

	public int getSplitFreezeType(int view);

	public ObjectManager getShapeModel();

	public void valueIsChanged(int startRow, int endRow, int startCol, int endCol);

	public boolean hasGroup();

	public boolean hasArrayTable(int row, int col);

	public boolean isChartSheet();

	public int getMaxViewDataColumn(int row);

	public int[] getMinCellDataRowCol();

	public Object parseForConditionFormat(String value, int row, int col);

	public Object parseAfterInsert(String value, int row, int col);

	public void setRecoverFlag(boolean b);

	public void sharedDataCopy(Worksheet sheet);

	public CellReference[] parseAddressForChart(String text);

	public boolean isInTable(int row, int col);

	public void fireSave();

	public String getBackground();

	public void setBackground(String background);

	public int getSharedFormulaIndex(FormulaRange range);

	public int isContains(int startRow, int startCol);

	public String getAddress(int startRow, int endRow, int startCol, int endCol);

	public void changeOtherAppID(int types[]);

	public CellAttrSource getLibSet();

	/**
	 * Returns a raw Vector chosen by two boolean arguments.
	 */
	public Vector getSortRange(boolean b, boolean test);

	/**
	 * Geometry has stored and view forms. Several view getters take a float zoom, and
	 * getViewColumnWidth(int, float) returns a float while its other overloads return an int.
	 */
	public int getViewColumnWidth(int index, int length);

	public boolean isRowHide();

	public boolean isColumnHide();

	public float getRowZoom();

	public float getColumnZoom();

	/**
	 * Spelled getViewRowHeigth, so callers must use this exact name; it is distinct from the
	 * getViewRowHeight overloads below.
	 */
	public int getViewRowHeigth(int index, int width, float zoom);

	public int getViewTotalRowHeight();

	public int getViewTotalColumnWidth();

	public int getViewWidth(int length);

	public int getViewRowHeight(int row, float zoom);

	public float getViewColumnWidth(int col, float zoom);

	public int getViewRowHeight(int width, int height);

	public int getViewColumnWidth(int width, int height, float zoom);

	public int getViewX(int col);

	public int getViewY(int row);

	public boolean isMergeCell(int startRow, int startCol);

	public Vector<ConditionalFormat> getConditionalFormatVector();

	public boolean isColumnManualModify(int col);

	public boolean isRowManualModify(int row);

	public int calculateWidth(int col, int row, boolean manually);

	public int getTotalRowHeight();

	public int getTotalColumnWidth();

	/**
	 * Cell iteration returns a PositionIterator over CellModel for the whole sheet, for a
	 * four-bound range, or for that range with a filterHidden flag; iteratorRows returns a
	 * GridBase.RowsIterator instead.
	 */
	public PositionIterator<CellModel> iterator();

	public PositionIterator<CellModel> iterator(int startRow, int endRow, int startCol, int endCol);

	public PositionIterator<CellModel> iterator(int startRow, int endRow, int startCol, int endCol, boolean filterHidden);

	public PositionIterator<CellModel> iteratorRow();

	/**
	 * Arguments here are startRow, x, endRow, y, not the four-bound order used by iterator above.
	 */
	public GridBase.RowsIterator iteratorRows(int startRow, int x, int endRow, int y);

}
