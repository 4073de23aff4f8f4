/*
 * Declares the workbook-level contract. It covers finding and managing sheets by id, index or
 * name, the selection, and cell values and attributes, along with range edits, defined names and
 * recalculation. It also covers external references, save flags and listener registration. It
 * extends OfficeCompatibility and ActionHandler, and its one default method derives a string id
 * from getParent() through DoorsRegistry. Many operations come as overloads that differ in whether
 * they return an UndoEdit2 or take an ECompoundEdit.
 */
package emo.interfaces.ss;

import android.content.Context;

import app.autosave.RealTimeSaver;
import app.model.OfficeCompatibility;

import com.android.java.awt.Color;

import emo.commonobj.DCellAttr;
import emo.commonobj.StyledItem;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.fc.html.HtmlCellHandler;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.calc.parser.token.CToken;
import emo.system.link.ClipItem;

import java.util.Vector;

/**
 * 用于对工作簿进行操作
 * */
public interface SpreadsheetBook extends OfficeCompatibility, emo.interfaces.ss.ActionHandler {
	/**
	 * The int book id, separate from the String returned by getBookId below.
	 */
	int getBookID();
	/** The id (DoorsWorkbook.getDocID) of the book this one belongs to: its host's for an embedded book. */
	default String getBookId() {
		// The id comes from the workbook that DoorsRegistry.getHostWorkbook maps getParent() to,
		// not from getBookID. The result is dereferenced directly, so a null from that lookup
		// throws a NullPointerException here.
		return emo.doors.DoorsRegistry.getHostWorkbook(getParent()).getDocID();
	}
	/**
	 * The brackets after the parameter list are a legal Java form, and the method returns
	 * Worksheet[].
	 */
	Worksheet getSelectSheets()[];
	int[] getSelectID();
	/**
	 * Lookup by sheet name; the overload below takes an int sid.
	 */
	Worksheet getSheet(String name);
	Worksheet getSheet(int sid);
	boolean recoverData(boolean repair);
	DoorsSheet getDoorsSheet(Worksheet sid);
	void saveData();
	boolean isOwer();
	void close();
	/**
	 * Overload taking a sheetIndex; the version without arguments follows it.
	 */
	int[] getSelectSheetsIndex(int sheetIndex);
	int[] getSelectSheetsIndex();
	int getActiveSheetID();
	Worksheet getViewSheet(int sheetViewID);
	void resetShowFlag();
	/**
	 * Overloads of getSheetIndex also take a Worksheet and a String; the int here is a sid.
	 */
	int getSheetIndex(int sid);
	void recoverSSData();
	/**
	 * 删除指定位置的sheet
	 * */
	void removeSheet(int index,boolean remove);
	Vector<Worksheet> getSheetVector();
	/**设置选择范围*/
	public void setSelectVector(Vector<BasicRange> vector);
	/**
	 * Overload of getDoorsSheet(Worksheet) that takes an int sid.
	 */
	public DoorsSheet getDoorsSheet(int sid);
	/**获取单元格属性,row=行,col=列*/
	public DCellAttr getViewConditionalAttribtue(Worksheet sheetID,int row, int col, DCellAttr attr);
	int[] getSheetIDArray();
	/**移动Sheet*/
	public String moveSheet(int sheetID,int b[]);
	/**
	 * One of three setSelectSheetsIndex overloads; the others take an extra lock and selectid, or
	 * only the index array.
	 */
	public void setSelectSheetsIndex(int i[], long timeInfo);
	/**设置setting信息*/
	public void setSettingInfo(DoorsSheet ds, boolean isSave, boolean isMax);
	/**获得sheet id */
	public int getSheetID(byte b, int i);
	/**获得当前sheet id */
	public int getSheetID(int i);
	/**获得当前sheet idByName */
	public int getSheetID(String s);
	/**重置mustSave标志*/
	public void resetMustSave(int sid);
	/**重置需要保存标志*/
	public void resetNeedSave();
	/**设置指定sheetid的名称*/
	public boolean setSheetName(Worksheet sid, String newName);
	public void setAnchorSheet(int id, int type); 
	/**检测是否被引用*/
	public boolean isRefTo(SpreadsheetBook book, Worksheet sheetID);
	public void changeOtherAppID(int oldIDs[], int newIDs[]);
	/**获得活动视窗idx */
	public int getActiveViewID();
	public com.android.java.awt.Image getPicture();
	public app.chart.ChartObject getIApplicationChart(int sid);
	public void setIApplicationChart(int sid, app.chart.ChartObject coh);
	/**清除level数组*/
	public void clearLevelArray();
	/**
	 * getFunction and unRegisterFunListener both use an int type, while registerFunListener takes
	 * the handler itself and reports the outcome as a boolean.
	 */
	public emo.spreadsheet.FunctionHandler getFunction(int type);
	public boolean registerFunListener(emo.spreadsheet.FunctionHandler handler);
	public void unRegisterFunListener(int type);
	/**获得样式属性*/
	public STAttrStyleManager getAttrStyleManager();
	public Worksheet getSheet();
	public void setActiveSheet(int id);
	/**
	 * Returns an int. The overload with anchorid and a row and column range returns nothing.
	 */
	public int registReferData(SpreadsheetBook book, int type);
	public int getActiveColumn();
	public int getActiveRow();
	public void changeBookName(String path, String path2);
	public void recoverData();
	/**设置选择范围*/
	public void setSelectVector(Vector<BasicRange> vect, boolean set);
	public CellAttrSource getLibSet();
	public boolean getResetFlag();
	public void setProtectMustSave(boolean b);
	public void changeAutoShapeStatus(boolean data);
	public int getRecalcType();
	/**设置是否重新计算*/
	public void setNeedRecalc(boolean calc);
	/**判断是否需要重新计算*/
	public boolean isNeedRecalc();
	/**设置FC标志*/
	public void setFCFlag(int i);
	/**
	 * Overload of getChartSheetName with a prefix; a version without arguments also exists.
	 */
	public String getChartSheetName(String prefix);
	/**是否需要保存*/
	public boolean isMustSave();
	/**是否需要保存,设置为need saved*/
	public void mustSave(boolean b);
	public String getNamePath();
	public String getOnlyName();
	public void setColumnLevel(int start, int end);
	/**设置最后一次的操作类型是否为撤消*/
	public void setLastUndoFlag(boolean b);
	public void resetFlag(boolean isReset);
	public void fireChangeSheet(int sid, int flag);
	public void setRatio(double ratio);
	public DoorsWorkbook getParent();
	public void setScrap(boolean b);
	/**是否需要重新计算*/
	public boolean needCalculation();
	/**
	 * The sheet id comes first here, while setValueAt takes row and col before sid.
	 */
	public Object getCellValue(int sheetID, int row,int col);
	/**
	 * Column bounds come before row bounds here (scol, srow, ecol, erow), unlike most range
	 * methods in this interface.
	 */
	public int isCellLockOrHidden(Worksheet sheetID, int scol, int srow, int ecol, int erow);
	public boolean isTextFormat(Worksheet svi, int row, int col) ;
	/**获得指定单元格的格式*/
	public DCellAttr getCellNumberFormat(int sheet_id, int row, int col);
	/**格式是否为日期*/
	public boolean isDateTimeFormate(DCellAttr attr);
	public StringBuffer transSSCellToString(Object value, DCellAttr attr);
	/**设置book属性*/
	public void setBookAttr(DCellAttr attr);
	/**
	 * Same as setBookAttr(attr), with an ECompoundEdit as well.
	 */
	public void setBookAttr(DCellAttr attr, ECompoundEdit edit);
	/**获得sheet的名称*/
	public String getSheetName(int sid);
	public String getBookName();
	/**设置工作表是否为隐藏或显示 */
	public boolean setSheetHide(Worksheet curSID, int index, boolean hide);
	/**设置工作表为显示 */
	public void setSheetUnhide(String sheetName);
	/**添加工作表 */
	public Worksheet addSheet();
	public Worksheet addChartSheet(Worksheet v);
	/**
	 *添加指定sheet
	 */
	public void addSheetBefore(Worksheet sid);
	/**取得工作表名数组*/
	public String[] getAllSheetName();
	/**得到所拥有SpreadSheet的数目*/
	public int getSheetCount();
	public Vector<Integer> getSelectSheetID();
	public void changeBookViewID(int oldViewID, int newViewID);
	public void setRowLevel(int start, int end);
	/**
	 * Takes a sid; getHorizontalBarFlag() with no arguments is a separate overload, as are the
	 * vertical and sheet-tab flags.
	 */
	public boolean getHorizontalBarFlag(int sid);
	public boolean getVerticalBarFlag(int sid);
	public boolean getSheetTabFlag(int id);
	public void resetData();
	public boolean isRecovering();
	/**
	 * Returns a two-dimensional block for a rectangle under an anchor id; getReferData(anchorid,
	 * row, col) returns one Object.
	 */
	public Object[][] getReferData(int anchorid, int r1, int c1, int r2, int c2);
	/**刷新*/
	public void refershReferData(SpreadsheetBook book, boolean resort);
	public boolean isProtected();
	public boolean isMSMustSave();
	/**
	 * Returns a byte array, like the stack held by SheetFormula; getNameFormula returns a whole
	 * SheetFormula instead.
	 */
	public byte[] getNameStack(Worksheet svi, String name);
	public void autoRecalculation();
	public Object canOperate(Worksheet[] selectSheetID, BasicRange[] select, int canIns, int type);
	public Object canOperate(Worksheet[] selectSheetID, BasicRange[] select, Object row, int col, int type);
	/**
	 * First of five fireFunChanged overloads. They differ in whether they take new ids and
	 * selections, a source Object and a boolean timeInfo, and all of them take an ECompoundEdit.
	 */
	public void fireFunChanged(Worksheet[] oldID, BasicRange[] oldSelect, int fun, ECompoundEdit aEdit);
	public void changeRangeFont(DCellAttr attr);
	/**
	 * Overload that returns an UndoEdit2; the range is a raw Vector, so the element type is not
	 * checked at compile time.
	 */
	public UndoEdit2 changeRangeFont(Worksheet[] sid, Vector range, final DCellAttr ca, int adjustRow, int adjustCol);
	public void setLastSavePath(String _currentFile_);
	public String getLastSavePath();
	public void dealLevelArray(Worksheet sid, boolean down);
	public int getSheetIndex(Worksheet curSID);
	public UndoEdit2 changeRangeAttribute(Worksheet[] selectSheetID, int adjustRow, int adjustCol, int attrMin, int attrMax, DCellAttr ca, int type);
	public void changeRangeAttribute(Worksheet[] selectSheetID, Vector<BasicRange> sv, DCellAttr ca, ECompoundEdit aCompEdit, int type);
	public boolean getSheetTabFlag();
	public boolean mergeCells(Worksheet[] svi, Vector<BasicRange> ranges, boolean action);
	public boolean unmergeCells(Vector rangess, boolean action);
	public boolean mergeAcross();
	public UndoEdit2 insertRangeWithUndo(boolean row, boolean left, Vector tcell);
	public void msMustSave(boolean b);
	/**
	 * Takes worksheets from another SpreadsheetBook and returns an int array.
	 */
	public int[] importBook(Vector<Worksheet> srcIDVector, SpreadsheetBook Sb, int action);
	public boolean isBookProtect();
	public boolean isProtectBookStructure();
	/**
	 * deleteRange also has deleteRange(boolean, boolean), which returns nothing, and deleteRange1,
	 * which returns an UndoEdit2.
	 */
	public UndoEdit2 deleteRange(Worksheet[] sid, Vector<BasicRange> range, boolean isRemoveNode, boolean isAssociated, int moveDirection);
	/**
	 * Builds a SheetFormula from a token Object and a CToken array.
	 */
	public SheetFormula getTableCellValue(Object token, CToken[] tok);
	public Vector<BasicRange> getSelectVector();
	/**获取指定单元格属性,row=行,col=列*/
	public DCellAttr getViewPaintAttribtue(Worksheet sid, int row, int col, boolean flag);
	/**
	 * Despite the name, the return type is PasteLinkFactory.
	 */
	public PasteLinkFactory getLinkManager();
	/* 获取单元格样式 */
	public DCellAttr getStandardAttribute();
	public boolean unProtectedBook(String pwd);
	public UndoEdit2 changeRangeFormat(DCellAttr attr, int oid);
	public Vector<Worksheet> getTableSheetVector();
	/**
	 * Despite the name, the return type is SheetPanel.
	 */
	public SheetPanel getPasteManager();
	/**设置保存文件是否加密*/
	public void setMSPassword(boolean b);
	public void fireFunChanged(Worksheet[] oldID, BasicRange[] oldSelect,
			Worksheet[] newID, BasicRange[] newSelect, int fun, boolean timeInfo, ECompoundEdit edit);
	/**设置行隐藏/显示*/
	public UndoEdit2 setRowHide1(Vector vRange, boolean unHide, boolean compound);
	/**
	 * Returns an Object; the sid comes after row and col, and isUndo marks the call as part of an
	 * undo.
	 */
	public Object setValueAt(Object value, int row, int col, int sid, DCellAttr attr, boolean isUndo);
	/**删除HistorySheet*/
	public void removeHistorySheet();
	public void htmlToSS(DoorsWorkbook etoh, ClipItem ci);
	public void configRow(Vector row);
	public void configColumn(Vector col);
	/**通过名字获得下标*/
	public int getNamesIndex(String type, String name, String refedSheet, String parentBook);
	/**
	 * Overload that adds an int lock and a long selectid to the index array.
	 */
	public void setSelectSheetsIndex(int[] index, int lock, long selectid);
	/**获得显示公式值*/
	public int getDisplayFormulas();
	public String[] getAllVisibleSheetName();
	public void clearUnusedAttrs();
	public Worksheet getSheetFromIndex(byte level, int pos);
	public int getSheetIndex(String curSID);
	/** 移动工作表sheet前后 */
	public void moveSheet(int offset);
	/** 清除无效数据 */
	public void clearUnusedData();
	/**
	 * The void variant; setColumnHide1 returns an UndoEdit2, and setRowHide and setRowHide1 follow
	 * the same pattern.
	 */
	public void setColumnHide(Vector v, boolean hide);
	public int getDefaultColumnWidth();
	public void setFormatRowHeight(int imp);
	public void setFormatColumnWidth(int imp);
	public void setFormatRowHeightColumnWidth(int h, int w);
	public void setRowHide(Vector vRange, boolean hide);
	/**
	 * removeSheet has three overloads: one with an index and a boolean, this one with an index and
	 * an id array returning boolean, and one with no arguments.
	 */
	public boolean removeSheet(int index, int[] sid);
	/**
	 * Looks a DefinedName up by sheet id and name; getNamedVector returns all of them.
	 */
	public DefinedName getNamedRange(int sid, String name);
	public Object[] getReference(int index);
	/**
	 * Overload of getRangeNameIndex(String) scoped by book and selected sheet; getRangeName(int)
	 * goes from an index back to a name.
	 */
	public int getRangeNameIndex(SpreadsheetBook book, Worksheet selectID, String s);
	/**
	 * Paired with removeAuditingListener, which takes the same FormulaTraceListener.
	 */
	public void addAuditingListener(FormulaTraceListener errorChecker);
	public boolean getHorizontalBarFlag();
	public boolean getVerticalBarFlag();
	public boolean checkReferedBookSaved();
	public int getRangeNameIndex(String name);
	/**
	 * Two removers take the same SheetTableListener: removeEmbedTableModelListener and
	 * removeTableModelListener.
	 */
	public void addTableModelListener(SheetTableListener embedEditor);
	public void removeEmbedTableModelListener(SheetTableListener embedEditor);
	public void recoverSSData(HtmlCellHandler handler);
	public void batchRecalculation(SpreadsheetBook book, Worksheet sid, int r1, int set, int startC, int endR);
	public void openChangeRC();
	/**
	 * Takes a Vector of books, the same type getAllDependBooks returns.
	 */
	public void closeRecalculation(Vector<SpreadsheetBook> v);
	public Vector<SpreadsheetBook> getAllDependBooks(SpreadsheetBook sb, boolean dir);
	public void fireFunChanged(Worksheet[] id, BasicRange[] selectRange, int type, boolean timeInfo, ECompoundEdit aEdit);
	public Worksheet addHistorySheet();
	public Worksheet addTableSheet(); //增加TableSheet
	public boolean cannotInsert(Worksheet svi, int row, int col);
	public boolean isExpandChars();
	/**
	 * Overload with three ints; addFTSheet() takes none.
	 */
	public Worksheet addFTSheet(int type, int i, int j);
	public void setDataTableRC(boolean b);
	public boolean isRCFlag();
	/**
	 * Takes an int length and returns a String array, the same shape as
	 * ReferenceManager.getRefText.
	 */
	public String[] getRefText(int length);
	/**
	 * The setter takes a boolean, while getDisplayZero returns an int.
	 */
	public void setDisplayZero(boolean b);
	public void clearPainter();
	public void setSheetHide();
	public String[] getAllHideSheetName();
	public Worksheet addFTSheet();
	public Worksheet addSheetForFC();
	public void deleteRange(boolean isre, boolean isMove);
	public void fireEvents(Worksheet sheetID, int type, long timeInfo);
	public CellEditorController getSsMainControl();
	public void setSyllabelBreakLines(boolean syllabelBreakLines);
	public boolean isSyllabelBreakLines();
	public String getChartSheetName();
	public String[] getNameList();
	public Vector<DefinedName> getNamedVector();
	public RealTimeSaver getMainSave();
	public int getRefSheetMaxDataRow(int sid, int col);
	public boolean deleteSheets(int ids[]);
	/**
	 * Setter for the int that getRecalcType returns.
	 */
	public void setRecalcType(int mode);
	/**
	 * insertRange has five overloads; the ones taking sheet ids and a range return UndoEdit2, and
	 * they differ in their trailing boolean or int undoType.
	 */
	public UndoEdit2 insertRange(Worksheet[] sid, Vector range, boolean isRemoveNode, boolean isr, boolean v, boolean rt);
	public SheetFormula getNameFormula(Worksheet selectID, String selected);
	public UndoEdit2 insertRange(Worksheet[] sid, Vector range, boolean isRemoveNode, boolean isr, boolean v, int undoType);
	public void fireZoomChanged(Worksheet sheetID, int zoomType);
	public void recoverViewData();
	/**
	 * Both this and the FC variant return a ReferenceManager, whose default getExternInfo reads
	 * cell (1, index) of that manager's DoorsSheet.
	 */
	public ReferenceManager getExternDataManager();
	public ReferenceManager getExternDataManagerFC();
	/**
	 * Takes a boolean, while getDisplayFormulas returns an int.
	 */
	public void setDisplayFormulas(boolean b);
	public void setGridlineColor(Color color);
	public void setColumnWidth(int sid, int width, boolean isEdit);
	public UndoEdit2 setRowHeight(Vector vRange, int height, boolean aAction);
	public boolean isAutoShapeHide();
	/**
	 * Void overload of registReferData that takes an anchor id and a row and column rectangle.
	 */
	public void registReferData(int anchorid, int beginRow, int beginColumn, int endRow, int ecol);
	public void removeBookViewModel(int sheetViewID);
	public void setGridlineFlag(boolean isDisplay);
	public void setExpandChars(boolean b);
	/**
	 * Returns an UndoEdit2 for removing the given ranges.
	 */
	public UndoEdit2 deleteRange1(boolean isRemoveNode, boolean isAssociated, Vector<BasicRange> range);
	public boolean isCellPrecision();
	public void fireSSChanged();
	public void fireChangeAuditing();
	public void disposeRowObject(int h, int w);
	public void setRefresh(boolean refresh);
	public boolean isTrackChangeFlag();
	public boolean isMS();
	public boolean isSSWorkBook();
	public void fireBookChanged(Worksheet[] cid, int param, Object source, ECompoundEdit edit);
	public boolean is1904DateSystem();
	/**
	 * Returns a boolean; clearRangeValue has the same parameters, and a version without arguments
	 * exists.
	 */
	public boolean clearRangeAll(Worksheet selectID, int startRow, int startCol, int endRow, int endCol, ECompoundEdit aEdit, int type);
	public void clearRangeHyperlink();
	public void clearRangeValue();
	public boolean clearRangeValue(Worksheet selectID, int startRow, int startCol, int endRow, int endCol, ECompoundEdit aEdit, int type);
	public void setDoorsRowArray(int row0, int col0, Object[] obj);
	public boolean canAddSheet();
	public boolean canHideSheet();
	/**
	 * Takes an ActionHandler, the type this interface itself extends.
	 */
	public void setECtrlY(emo.interfaces.ss.ActionHandler controller, Object param);
	public DCellAttr getDefAttr();
	public void asDisplay(PivotCellProvider mv, boolean selected);
	public void fireEvents(int oldID, long timeInfo);
	public void fireEvents(long timeInfo);
	public void removeAuditingListener(FormulaTraceListener errorChecker);
	public boolean isBackground();
	public void setRowColumnHeaderFlag(boolean rowColumnHeader);
	/**
	 * The int h is an anchor id; the three setDoorsUnit overloads differ in whether they take a
	 * value, an index or both.
	 */
	public Object getDoorsUnit(int h, int row, int col);
	public void setDoorsUnit(int anchorID, int row, int col, Object setValue);
	public void setDoorsUnit(int anchorID, int row, int col, Object setValue, int index);
	public void setDoorsUnit(int anchorID, int row, int col, int index);
	public void dispose();
	public int getColumnCount();
	public int getFCFlag();
	public int getDisplayZero();
	/**
	 * Sets a whole row and returns an int; getDoorsRowObject reads one back by anchor id and row,
	 * and modifyRowObject changes one.
	 */
	public int setDoorsRowObject(int curRow, Object[] rowObject);
	public int getDefaultRowHeight();
	public boolean getColumnSelectedFlag(DoorsSheet ds);
	public boolean getRowSelectedFlag(DoorsSheet ds);
	/**
	 * Overload of isProtected() with four range ints; the order is b, col0, row0, col1.
	 */
	public boolean isProtected(Worksheet curSID, int b, int col0, int row0, int col1);
	public Worksheet addTableSheet(int selectSheetID);
	public DCellAttr getViewPaintAttribtue(Worksheet selectID, int row, int col, DCellAttr attr);
	public void addApplication(int sid, int type, String name);
	public UndoEdit2 addAttributes(Worksheet sid, int startRow, int startCol, int endRow, int endCol, DCellAttr attr, int type);
	public Worksheet addDefSheet();
	public int addKey(String key, int startRow, int startCol, int endRow, int endCol, int type);
	public UndoEdit2 adjustFTFormula(Worksheet sid, int startRow, int startCol, int endRow, int endCol, boolean isRow, boolean isInsert, boolean isUndo);
	/**
	 * Single-sheet, single-range form of canOperate; the other overloads take arrays.
	 */
	public Object canOperate(Worksheet sid, BasicRange select, int canIns, int type);
	public void clearClipboard();
	public Worksheet cloneTableSheet(Worksheet sid, int index);
	public void fireFunChanged(Worksheet[] id, BasicRange[] selectRange, Object source, int type, boolean timeInfo, ECompoundEdit aEdit);
	public void fireFunChanged(Worksheet[] oldID, BasicRange[] oldSelect,
			Worksheet[] newID, BasicRange[] newSelect, Object source, int fun, boolean timeInfo, ECompoundEdit edit);
	public Worksheet getAuxBinderSheet(int type, DoorsSheet ds);
	public int getBookAttrIndex();
	public PivotCellProvider[] getBookViewModel();
	public String getColumnName(int col);
	public int getCtrlFTSheetID();
	public int getCtrlSheetID();
	public Object[] getDoorsRowObject(int anchorID, int row);
	public SheetControlListener getErrorCheckManager();
	public Vector<Worksheet> getFTSheetVector();
	public String getRangeName(int index);
	/**
	 * Single-cell counterpart of the rectangular getReferData.
	 */
	public Object getReferData(int anchorid, int row, int col);
	public boolean getRightToLeftForTable();
	public SharedAttrLib getSharedAttrLib();
	public Worksheet getSheetFromIndex(int index);
	public StyledItem[] getSheetsProperty();
	public Worksheet getTableSheet(String name);
	/**
	 * Takes an address string and an Android Context, and returns a boolean.
	 */
	public boolean gotoHyperlinkRange(String address, Context context);
	public void insertColumns(boolean isre, boolean isMove);
	public UndoEdit2 insertRange(Worksheet[] sid, Vector range, boolean isRemoveNode, boolean isr, boolean v);
	public void insertRange(boolean isre, boolean isMove);
	public void insertRows(boolean isre, boolean isMove);
	public void modifyRowObject(int anchorID, int row, Object[] rowObject);
	public void mustSave();
	public void openRefreshQuery(SpreadsheetBook book, int type);
	public void recalculateWholeBook(SpreadsheetBook book);
	public void registerSheetNameID(Worksheet sid);
	public boolean removeSheet();
	/**
	 * See addTableModelListener for the second remover that takes the same listener type.
	 */
	public void removeTableModelListener(SheetTableListener embedEditor);
	public void setActiveViewID(int id);
	/**
	 * One of the methods whose name ends in 1 that return an UndoEdit2, beside a void form.
	 */
	public UndoEdit2 setColumnHide1(Vector v, boolean hide);
	public UndoEdit2 setColumnWidth1(Vector vRange, int width, boolean isEdit);
	public void setRCFlag(boolean flag);
	public void setSelectSheetsIndex(int[] index);
	public boolean validateName(boolean flag);

}
