/*
 * Models a table whose cell contents live in a worksheet picked by sheetID and whose grid is the
 * inclusive block startRow..endRow by startCol..endCol. The rows list is transient and built on
 * demand, one TableRow per grid row, and the offset lookups binary-search it to map a document
 * offset to a row and then a cell. Layout settings such as position, alignment, wrapping and
 * margins are kept as keyed entries in the others array, and most getters fill in a SheetOptions
 * default on first read. Structural edits like split, merge, delete and width changes are
 * delegated to TableRangeEditor and TableUtils, and replace records ReplaceUndo entries before it
 * changes rows. setDocument or setTempData must run first, because doc and sheet back most of the
 * other methods.
 */
package emo.table.model;

import doc.model.api.Element2;

import emo.table.model.TableElements;

import emo.commonkit.Units;
import emo.commonkit.ClassFactory;
import emo.doors.AbstractDoorsObject;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.commonobj.ChartStyle;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementSetter;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;

import emo.table.model.undo.ReplaceUndo;
import emo.table.model.undo.CellInsertUndo;
import emo.table.model.undo.ParagraphAttrUndo;
import emo.table.model.undo.TableAttrUndo;

import java.util.ArrayList;
import java.util.Vector;

import emo.interfacekit.table.TableUtils;

import emo.simpletext.model.ByteBuffer;
import emo.doors.file.PrimitiveBytes;

import emo.doors.AttrUtil;

import emo.doors.info.SheetOptions;

import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

public class FTModel extends AbstractDoorsObject implements app.table.model.Table {
	/**
	 * Found from sheetID in setDocument. Being transient, it has to be found again after loading,
	 * and getSheet does this lookup when the field is null.
	 */
	private transient Worksheet sheet;
	private transient float pageX, pageY;
	/**
	 * When set, getElement returns it as is. Otherwise getElement looks up the element at the
	 * table's last offset.
	 */
	private transient Element2 elem;
	/**
	 * One TableRow per grid row, in document order. The binary searches in getRow(long, doc) and
	 * getCell(long, doc) depend on this order, and it is null until createRows,
	 * createRowsForPaste, setRows or replace sets it.
	 */
	private transient ArrayList<app.table.model.TableRow> rows;
	/**
	 * A single cached instance that getRange hands out. Every getRange call refreshes it from the
	 * four bounds, so all callers share the same mutable object.
	 */
	private transient emo.doors.BasicRange range;
	/**
	 * These are serialized by getBytes and written by the setters. getStartOffset and getEndOffset
	 * ignore them and compute offsets from the rows, while cloneForWP copies startOffset into the
	 * new model.
	 */
	private long startOffset, endOffset;
	/**
	 * Id of the content sheet, which getIndex also returns. getLength reads the paragraph
	 * attributes from the sheet whose id is this value plus 100000.
	 */
	private int sheetID;
	/**
	 * All four bounds are inclusive. With startRow 2 and endRow 4, getRowCount is 3 and getHeight
	 * sums rows 2, 3 and 4.
	 */
	private int startRow, startCol, endRow, endCol;
	private transient app.table.model.TableAttr tableAttr;
	private transient doc.model.api.Document2 doc;

	private transient byte coordinateState = 1;

	/**
	 * Gives each thread its own reusable list. getParaList clears the list on every call, so a
	 * caller must not keep the returned list across calls.
	 */
	private transient ThreadLocal<ArrayList<Element2>> paraPool;
	/**
	 * Gives each thread its own ChartStyle, handed out by getBorderAttr.
	 */
	private transient ThreadLocal<ChartStyle> borderPool;
	/**
	 * Stays -1 until setStartPosition is called. Nothing in this class reads it apart from its
	 * getter.
	 */
	private transient int startPosition = -1;
	private transient int endPosition = -1;

	public FTModel() {

	}
	/**
	 * Sets all six border side fields to -1 and stores attr in the given thread-local. Later
	 * getBorderAttr calls on the same thread then get this same instance back.
	 */
	private ChartStyle createBorder(ChartStyle attr, ThreadLocal<ChartStyle> borderPool2){
		// Sides as CellAttrEditor reads them: left fillType, top mode, right shadowType, bottom
		// lineType, inside horizontal titleType, inside vertical axisType.
		attr.fillType = -1;
		attr.mode = -1;
		attr.shadowType = -1;
		attr.lineType = -1;
		attr.titleType = -1;
		attr.axisType = -1;
		borderPool2.set(attr);
		return attr;
	}
	
	@Override
	public long breakTable(doc.model.api.Document2 doc, long offset, boolean isChain, boolean merge) {
		// isChain goes to splitTableAt as its fourth argument and merge as its fifth. splitTable
		// uses the same call but passes isUndo and true.
		return TableRangeEditor.splitTableAt(doc, this, offset, isChain, merge);
	}
	
	@Override
	public app.table.model.TableAttr createTableAttr() {
		return new DefaultTableAttr(this);
	}
	
	/**
	 * 得到临时边框
	 * 
	 * @return
	 */
	public ChartStyle getBorderAttr() {
		// On the first call, or on a thread with no stored value, a fresh reset border is made.
		// After that the stored instance is returned without being reset, so changes a caller
		// makes to it show up on that thread's next call.
		if (this.borderPool == null) {
			this.borderPool = new ThreadLocal<ChartStyle>();
			return this.createBorder(new ChartStyle(), this.borderPool);
		} else {
			ChartStyle border = this.borderPool.get();
			if (border == null) {
				return this.createBorder(new ChartStyle(), this.borderPool);
			} else {
				return border;
			}
		}
	}

	@Override
	public app.table.model.TableCell getCell(int startRow, int startCol) {
		// Returns null when the row index is outside startRow..endRow. Otherwise startCol goes
		// straight to the row's getCell as a child index, while getCellForGrid matches the column
		// against each cell's range.
		if (getRow(startRow) == null)
			return null;
		return getRow(startRow).getCell(startCol);
	}

	@Override
	public app.table.model.TableCell getCellForGrid(int startRow, int startCol) {
		app.table.model.TableRow row = getRow(startRow);
		if (row == null)
			return null;
		// Binary search over the row's cells by grid column, which needs the cells sorted by start
		// column. For cells covering columns 0-1, 2 and 3-5, looking up column 4 probes the middle
		// cell (column 2), moves right, and then finds the cell 3-5.
		int start = 0;
		int end = row.getChildrenCount() - 1;
		while (start <= end) {
			int mid = (start + end) >> 1;
			app.table.model.TableCell cell = row.getCell(mid);
			emo.doors.BasicRange range = cell.getRange();
			if (range.contains(startRow, startCol)) {
				return cell;
			} else if (startCol < range.getStartColumn()) {
				end = mid - 1;
			} else {
				start = mid + 1;
			}
		}
		return null;
	}

	@Override
	public doc.model.api.Document2 getDocument() {
		return doc;
	}

	@Override
	public int getElemIndex(doc.model.api.Document2 doc, long offset) {
		app.table.model.TableElement row = getRow(offset, doc);
		// Returns -1 when the offset is outside the table or falls in no row.
		return row == null ? -1 : row.getIndex();
	}

	@Override
	public Element2 getElement() {
		if(elem!= null) {
			return elem;
		}
		// Fallback lookup at the end offset minus one. This is the last position inside the table,
		// since containOffset treats the end offset as exclusive.
		return TableUtils.getElementAt(doc, getEndOffset()-1);
	}

	
	@Override
	public Element2 getElementForOpen() {
		// Returns only the stored element and may return null. Unlike getElement it does no offset
		// lookup.
		return  elem;
	}

	@Override
	public ArrayList<Element2> getParaFromTable(doc.model.api.Document2 doc) {
		return TableRangeEditor.collectModelParagraphs(this, doc);
	}

	/**
	 * 得到表格的父元素
	 */
	@Override
	public app.table.model.TableElement getParent() {
		// Walks from this table's end offset through tables that begin exactly where the previous
		// one ends. When the table after nextCell begins at nextCell's own start, the inner loop
		// skips every table that shares that start.
		app.table.model.TableElement nextCell = TableUtils.findTableAt(getEndOffset(), doc);
		app.table.model.TableElement dummyCell;
		app.table.model.TableElement parent = this;
		while (nextCell != null && nextCell.getStartOffset() == parent.getEndOffset()) {
			dummyCell = TableUtils.findTableAt(nextCell.getEndOffset(), doc);
			if (dummyCell != null && nextCell != dummyCell && dummyCell.getStartOffset() == nextCell.getStartOffset()) {
				long offset = dummyCell.getStartOffset();
				while (nextCell != null && nextCell.getStartOffset() == offset) {
					parent = nextCell;
					nextCell = TableUtils.findTableAt(nextCell.getEndOffset(), doc);
				}
			} else {
				parent = nextCell;
				nextCell = TableUtils.findTableAt(nextCell.getEndOffset(), doc);
			}
		}
		// The loop stops at the first table that does not begin at the running end. That table
		// counts as the parent only if it exists, is not this table, and starts at or before this
		// table's start.
		if (nextCell == null || nextCell == this || nextCell.getStartOffset() > this.getStartOffset()) {
			return null;
		}
		return nextCell;
	}

	public Element2 getParentElement() {
		// Descends from the root through the child that holds the table's last offset. It stops
		// when it reaches a type 3 node, or when the child is null or of type 0, and returns the
		// last node reached only if that node has type 2.
		Element2 root = doc.getRoot(getEndOffset()-1);
		if(root == null) {
			return null;
		}
		Element2 tmp = root;
		do{
			 tmp = root.getChild(doc, getEndOffset()-1);
			if( tmp == null || tmp.getType(doc) == 0) 
				break;
			root =tmp;

		}
		while(tmp.getType(doc) != 3);
		return root.getType(doc) == 2 ? root : null;
	}

	@Override
	public app.table.model.TableRow getRow(int index) {
		// The index is checked against the grid rows startRow..endRow and then used directly as
		// the position in the rows list.
		if (index > endRow || index < startRow)
			return null;
		return rows.get(index);
	}
	
	@Override
	public app.table.model.TableAttr getTableAttr() {
		return tableAttr;
	}
	
	@Override
	public Element2[] getTables(doc.model.api.Document2 doc) {
		return TableElements.getTables(this, doc);
	}

	/**
	 * 正向网格合并
	 */
	public void mergeCell(int startRow, int startCol, int endRow, int endCol) {
		// Both ends are looked up by child index through getCell(int, int) and then merged by the
		// cell-pair overload.
		mergeCell(getCell(startRow, startCol), getCell(endRow, endCol));
	}

	/**
	 * 正向网格合并
	 */
	public void mergeCellForGrid(int startRow, int startCol, int endRow, int endCol) {
		// Merges by grid coordinates with the surround flag off. The five-argument overload lets
		// the caller choose that flag.
		TableRangeEditor.mergeCellRange(doc, this, startRow, startCol, endRow, endCol, false, true);
	}

	@Override
	public app.table.model.Table mergeTables(doc.model.api.Document2 doc, app.table.model.Table model2) {
		return TableRangeEditor.mergeTables(doc, this, model2);
	}

	public app.table.model.Table moveTableForOutline(emo.simpletext.control.SimpleTextView con, long outlineOffset) {
		return TableRangeEditor.pasteRowsAtOffset(con, this, outlineOffset);
	}

	@Override
	public int rejustTableAfterPaste(doc.model.api.Document2 doc, int index) {
		// Only the first row's cells are visited. Each formula cell gets one offset inserted at
		// its start and a freshly built cell value, and index goes up by one for each. Three cells
		// with two formulas turn an index of 5 into 7.
		app.table.model.TableRow row = getRow(0);
		int length = row.getChildrenCount();
		DoorsSheet auxsheet = TableUtils.getAuxSheetByID(getSheetID(), doc);
		for (int i = 0; i < length; i++) {
			app.table.model.TableCell cell = row.getCell(i);
			if (cell.isFormula()) {
				long offset = cell.getStartOffset();
				if (doc.getUndoFlag()) {
					// The undo entry is fired before insertOffset, and only while the document is
					// recording undo.
					doc.fireUndoableEditUpdate(new CellInsertUndo(doc, offset, 1L, 0));
				}
				doc.insertOffset(offset, 1L, true);
				cell.setCellValue(TableRangeEditor.createCellElementWithAttrs(auxsheet, doc, offset, null, null));
				index++;
			}
		}
		return index;
	}
	
	@Override
	public void removeCells(doc.model.api.Document2 doc, long[] cells, boolean jxl) {
		// cells must hold at least two offsets: the start and the end. For {10, 25}, 15 positions
		// starting at 10 are deleted. The jxl flag is not used.
		TableUtils.deleteCellRange(this, cells[0], cells[1] - cells[0], doc);
	}

	@Override
	public void removeRows(doc.model.api.Document2 doc, long[] rows) {
		TableRangeEditor.deleteRowsRange(doc, rows);
	}

	@Override
	public void replace(doc.model.api.Document2 doc, int offset, int length, app.table.model.TableElement[] rows,
			doc.model.api.DocumentEvent tce, doc.model.api.DocumentEvent udt) {
		// The rows to be removed are gathered before any removal, for both the undo entry and the
		// change event. Removing at the same index length times takes out the rows that were at
		// offset through offset+length-1.
		app.table.model.TableElement[] newRows = null;
		if (length > 0) {
			newRows = new app.table.model.TableElement[length];
			for (int i = 0; i < length; i++)
				newRows[i] = getRow(offset + i);

			// An undo entry is recorded only while the document records undo and an undo event udt
			// is supplied.
			if (doc.getUndoFlag() && udt != null) {
				doc.fireUndoableEditUpdate(new ReplaceUndo(this, offset, newRows, false, 1, udt));
			}

			for (int i = 0; i < length; i++) {
				this.rows.remove(offset);
			}
		}

		if (rows != null && rows.length > 0) {
			if (doc.getUndoFlag() && udt != null) {
				doc.fireUndoableEditUpdate(new ReplaceUndo(this, offset, rows, true, 1, udt));
			}

			// Inserting at offset from the last element back to the first keeps the array order.
			// Adding [A, B] at 2 puts B at 2 and then A at 2, which leaves A, B.
			for (int i = rows.length; i > 0; i--) {
				// Each supplied element must be a TableRow, or the cast throws.
				this.rows.add(offset, (app.table.model.TableRow) rows[i - 1]);
			}
		}

		if (tce != null) {
			// The event carries both the inserted rows and the removed ones, so listeners can see
			// the before and after state.
			tce.setTableRange(new TableChangeEvent(this, this, offset, rows, newRows, 256));
		}
	}

	@Override
	public void setColumnWidthForView(int col, float value) {
		// Writes to the cached sheet field, unlike setColumnWidthForGrid, which goes through doc
		// and sheetID.
		TableRangeEditor.setColumnWidthAttr(sheet, col, value);
	}

	/**
	 * 设置Document对象和sheet对象
	 */
	@Override
	public void setDocument(doc.model.api.Document2 doc) {
		this.doc = doc;
		// Looks up the sheet from the current sheetID, so setSheetID has to come before this call
		// when both change.
		this.sheet = TableUtils.getSheetByID(doc, sheetID);
	}

	@Override
	public void setElement(Element2 elem) {
		this.elem = elem;
	}

	@Override
	public void setParent(app.table.model.TableElement elem) {

	}

	public void setRaopai(doc.model.api.Document2 doc) {
		// Marks the table as surrounded, then builds an attribute set with the raopai flag turned
		// on.
		STAttrStyleManager atrr = doc.getAttributeStyleManager();
		app.table.model.TableAttr attr = getTableAttr();
		attr.setSurrounded(true);
		emo.simpletext.model.ESimpleAttributeSet attrSet = new emo.simpletext.model.ESimpleAttributeSet();
		atrr.setNeedRaoPai(attrSet, true);
		if(doc.getUndoFlag())
		{
			// The old flag is read from the element's current attributes before setAttributes
			// overwrites them, so the undo entry holds the value from before the change.
			boolean oldRaopai = atrr.isNeedRaoPai(((ElementSetter) getElement()).getAttributes());
			doc.fireUndoableEditUpdate(new ParagraphAttrUndo(doc, this, (ParagraphElement) getElement(), oldRaopai, true));
		}
		((ElementSetter) getElement()).setAttributes(attrSet, doc.getAuxSheet());
		TableRangeEditor.applyDeleteRevision(this);
	}

	@Override
	public void setTableAttr(app.table.model.TableAttr attr) {
		this.tableAttr = attr;
	}

	@Override
	public void setTempData(doc.model.api.Document2 doc, Element2 elem) {
		// The document and sheet are set first, then the attribute object, the element and the
		// paste-mode rows. Registration comes last, once the table is fully filled in.
		setDocument(doc);
		setTableAttr(new DefaultTableAttr(this));
		setElement(elem);
		createRowsForPaste();
		getTableAttr().setDirectionFlag((byte) 3);
		TableUtils.registerTable(doc, this);
	}

	@Override
	public long splitTable(doc.model.api.Document2 doc, long offset, boolean isUndo) {
		return TableRangeEditor.splitTableAt(doc, this, offset, isUndo, true);
	}

	/**
	 * The row list, document and sheet stay null here. setDocument and createRows or setTempData
	 * must run before any offset or cell lookup.
	 */
	public FTModel(long offset, int index, int startRow, int startCol, int endRow, int endCol) {
		startOffset = offset;
		this.sheetID = index;
		this.startRow = startRow;
		this.startCol = startCol;
		this.endRow = endRow;
		this.endCol = endCol;
	}
	/**
	 * 得到指定文档对应的位置处的单元格
	 * 
	 * @param offset
	 * @param doc2
	 * @return
	 */
	@Override
	public app.table.model.TableCell getCell(long offset, doc.model.api.Document2 doc2) {
		// The row must contain the offset, with its end inclusive. The cells are then searched as
		// half-open spans.
		app.table.model.TableRow row = getRow(offset, doc2);
		if (row == null) {
			return null;
		}
		if (offset >= row.getStartOffset() && offset <= row.getEndOffset()) {
			app.table.model.TableCell cell;
			int end = row.getChildrenCount() - 1;
			int start = 0;
			while (start <= end) {
				int middle = (start + end) >> 1;
				cell = row.getCell(middle);
				long startOffset = cell.getStartOffset();
				long endOffset = cell.getEndOffset();
				// With cells [10,15) and [15,22), offset 15 moves past the first cell and matches
				// the second. An offset equal to the row end matches no cell and returns null.
				if (offset >= startOffset && offset < endOffset) {
					return cell;
				} else if (offset < startOffset) {
					end = middle - 1;
				} else {
					start = middle + 1;
				}
			}
		}
		return null;
	}

	@Override
	public Element2[] getElement(doc.model.api.Document2 doc) {
		return TableElements.getElements(this, doc);
	}

	@Override
	public app.table.model.TableRow getRow(long offset, doc.model.api.Document2 doc2) {
		// Checks the offset against the table bounds with an inclusive end. It then
		// binary-searches row indices startRow..endRow, matching each row's half-open span.
		if (offset < getStartOffset() || offset > getEndOffset()) {
			return null;
		}
		int start = getStartRow();
		int end = getEndRow();
		while (start <= end) {
			int middle = (start + end) >> 1;
			app.table.model.TableRow row = getRow(middle);
			long startOffset = row.getStartOffset();
			long endOffset = row.getEndOffset();
			if (offset >= startOffset && offset < endOffset) {
				return row;
			} else if (offset < startOffset) {
				end = middle - 1;
			} else {
				start = middle + 1;
			}
		}
		return null;
	}

	@Override
	public DoorsSheet getSheet() {
		// If the cached sheet is missing, looks it up by id without caching it. Returns null when
		// neither a sheet nor a document is set.
		Worksheet sheet = this.sheet;
		if (sheet == null && doc != null) {
			sheet = TableUtils.getSheetByID(doc, sheetID);
		}
		return sheet;
	}

	/**
	 * 合并两个单元格
	 * 
	 * @param tcs
	 * @param tcw
	 */
	public void mergeCell(app.table.model.TableCell tcs, app.table.model.TableCell tcw) {
		// Both cells must be this package's TableCell class, because any other TableElement
		// implementation fails the cast.
		TableRangeEditor.mergeCellsBetween(doc, this, (TableCell) tcs, (TableCell) tcw, false);
	}

	/**
	 * 按网格合并单元格
	 * 
	 * @param raopai
	 */
	public void mergeCellForGrid(int startRow, int endRow, int startCol, int endCol, boolean raopai) {
		// This overload's parameters are startRow, endRow, startCol, endCol, which differs from
		// the four-int overload. The editor receives them as start row, start column, end row, end
		// column.
		TableRangeEditor.mergeCellRange(doc, this, startRow, startCol, endRow, endCol, raopai, true);
	}
	
	/**
	 * 用给定的行替换当前表格的 rows
	 * 
	 * @param offset
	 * @param length
	 * @param rows
	 * @param isUndo
	 */
	@Override
	public void replace(doc.model.api.Document2 doc, int offset, int length, app.table.model.TableRow[] rows, boolean isUndo) {
		// The rows about to be removed are captured for undo first, and only when both undo
		// recording and isUndo are on.
		boolean v = doc.getUndoFlag();
		if (v && isUndo && length > 0) {
			app.table.model.TableRow[] temp = new app.table.model.TableRow[length];
			for (int i = 0; i < length; i++)
				temp[i] = getRow(offset + i);
			doc.fireUndoableEditUpdate(new ReplaceUndo(this, offset, temp, false, 1, null));
		}

		// Creates the list when it is missing, so a replace with length 0 can fill a table that
		// has never been built.
		if (this.rows == null) {
			this.rows = new ArrayList<app.table.model.TableRow>();
		}

		for (int i = 0; i < length; i++) {
			this.rows.remove(offset);
		}

		// A null rows argument turns the call into a pure removal.
		if (rows == null)
			return;

		if (doc.getUndoFlag() && isUndo) {
			doc.fireUndoableEditUpdate(new ReplaceUndo(this, offset, rows, true, 1, null));
		}

		// Adds the rows in reverse at the same index, so they end up in array order starting at
		// offset.
		for (int i = rows.length; i > 0; i--) {
			this.rows.add(offset, rows[i - 1]);
		}
	}


	public void setColumnWidthForView(int col, float value, boolean updateView) {
		// The width is written only when updateView is true. Otherwise the call changes nothing.
		if (updateView)
			TableRangeEditor.setColumnWidthAttr(sheet, col, value);
	}

	@Override
	public DoorsAttribute clone(emo.doors.DoorsSheet srcSheet, int offset, emo.doors.DoorsSheet destSheet, int move, int plus) {
		// Always returns null. cloneForWP is the path that actually copies this table.
		return null;
	}

	@Override
	public DoorsAttribute cloneForWP(emo.doors.DoorsSheet srcSheet, int offset, emo.doors.DoorsSheet destSheet, int move, int plus) {
		FTModel model;
		// Returns null when the source book has no sheet with this table's id. Otherwise it builds
		// an independent copy in the destination book.
		Worksheet lastSheet = srcSheet.getParent().getBook().getSheet(sheetID);
		if (lastSheet == null) {
			return null;
		}
		DoorsWorkbook bind = destSheet.getParent();
		SpreadsheetBook book = bind.getBook();
		// If the destination workbook has no book yet, one is created by ClassFactory and bound to
		// that workbook.
		if (book == null) {
			book = (SpreadsheetBook) ClassFactory.newInstance("emo.ss1.WorkBook", bind);
		}
		Worksheet targetSheet = book.addFTSheet();
		// Each merged range is cloned one by one, so later changes to the source ranges do not
		// reach the copy.
		Vector<BasicRange> tempCloneAreaHolder = lastSheet.getMergeVector();
		Vector<BasicRange> targetAreaHolder = null;
		if (tempCloneAreaHolder != null) {
			int length = tempCloneAreaHolder.size();
			if (length > 0) {
				targetAreaHolder = new Vector<BasicRange>();
				for (int i = 0; i < length; i++) {
					BasicRange sourceArea = tempCloneAreaHolder.get(i);
					targetAreaHolder.add((BasicRange) sourceArea.clone());
				}
				targetSheet.setMergeVector(targetAreaHolder);
			}
		}
		emo.doors.DoorsSheet srcAuxSheet = lastSheet.getAuxSheet();
		Object lastFilterPool = srcAuxSheet.getRowData(203);
		if (lastFilterPool != null) {
			emo.doors.DoorsSheet destAuxSheet = targetSheet.getAuxSheet();
			// Cloning an Object[] copies only the array. The elements themselves are shared with
			// the source sheet.
			destAuxSheet.setRowData(203, ((Object[]) lastFilterPool).clone());
		}
		// The sheet-level attribute is copied into the destination's shared library, but only when
		// the source book can resolve its index.
		if (lastSheet.getBook().getLibSet().getCellAttrByIndex(lastSheet.getAttrIndex()) != null) {
			targetSheet.setAttrIndex(SharedAttrLib.copyAttr(lastSheet.getParent().getSharedAttrLib(),
					targetSheet.getBook().getSharedAttrLib(), 268435484,
					lastSheet.getAttrIndex(), 0));
		}

		// Marks the new sheet's data as owned by the destination sheet.
		targetSheet.getAuxSheet().getParentDoorsData().setOwnerID(destSheet.getID());

		// The copy covers exactly the table's cells. For startRow 1 and endRow 3 it
		// copies rows 1 through 3.
		for (int i = startRow; i <= endRow; i++) {
			for (int j = startCol; j <= endCol; j++) {
				AttrUtil.copyCell(lastSheet, i, j,
						targetSheet, i, j, 335544320);
			}
		}

		// The copy keeps startOffset and the grid bounds but points at the new sheet's id. others
		// is cloned so the two models do not share attribute storage.
		model = new FTModel(startOffset, targetSheet.getID(), startRow, startCol, endRow, endCol);
		if (others != null) {
			model.setOthers((short[]) others.clone());
		}
		return model;
	}

	@Override
	public DoorsAttribute clonePartTable(DoorsSheet srcSheet, DoorsSheet destSheet, int startCell, int endCell) {
		return TableRangeEditor.copyFTSheet(this, srcSheet, destSheet, startCell, endCell);
	}

	@Override
	public boolean containOffset(long offset) {
		// The end is exclusive here. For a table spanning [100,200), 200 is not contained,
		// although getRow(200, doc) does pass its own range check.
		return offset >= getStartOffset() && offset < getEndOffset();
	}

	@Override
	public ArrayList<app.table.model.TableRow> createRows() {
		// Builds one row per grid row in non-paste mode. If any row fails to build, the method
		// returns null, and rows keeps the rows built up to that point.
		rows = new ArrayList<app.table.model.TableRow>();
		int length = getRowCount();
		for (int i = 0; i < length; i++) {
			TableRow row = new TableRow(this);
			rows.add(i, row);
			if(row.buildChildren(false) == null){
				return null;
			}
		}
		return rows;
	}

	public ArrayList<app.table.model.TableRow> createRowsForPaste() {
		// Same as createRows except that each row builds its children in paste mode.
		rows = new ArrayList<app.table.model.TableRow>();
		int length = getRowCount();
		for (int i = 0; i < length; i++) {
			TableRow row = new TableRow(this);
			rows.add(i, row);
			if(row.buildChildren(true) == null){
				return null;
			}
		}
		return rows;
	}

	@Override
	public void dispose() {
		// Clears the rows and releases the document, range, element, attribute object and sheet.
		if (rows != null) {
			rows.clear();
			rows = null;
		}
		this.doc = null;
		range = null;
		elem = null;
		if (tableAttr != null) {
			tableAttr.dispose();
			tableAttr = null;
		}

		if (this.paraPool != null) {
			// ThreadLocal.remove clears only the calling thread's list, and dropping the field
			// then detaches every thread's list from this model.
			this.paraPool.remove();
			this.paraPool = null;
		}

		if (sheet != null) {
			sheet.dispose();
			sheet = null;
		}
	}

	/**
	 * DoorsAttribute getAttrType 获取对象属性类型
	 */
	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public byte[] getBytes(emo.doors.DoorsSheet sheet, int serialID) {
		// 存储之前进行调整
		adjustBeforeSave(sheet, -1, -1);

		ByteBuffer buf = new ByteBuffer();

		// 1：父类的字节流
		byte[] bytes = super.getBytes(sheet, serialID);
		if (bytes != null)
			buf.write(bytes);

		// 2：保存others信息
		bytes = AttrUtil.toBytes(others, sheet, serialID);
		if (bytes != null)
			buf.write(bytes);

		// 3：保存表格的范围和偏移
		buf.reserve(4);
		PrimitiveBytes.writeInt(buf.data, buf.size - 4, sheetID);
		buf.reserve(4);
		PrimitiveBytes.writeInt(buf.data, buf.size - 4, startRow);
		buf.reserve(4);
		PrimitiveBytes.writeInt(buf.data, buf.size - 4, startCol);
		buf.reserve(4);
		PrimitiveBytes.writeInt(buf.data, buf.size - 4, endRow);
		buf.reserve(4);
		PrimitiveBytes.writeInt(buf.data, buf.size - 4, endCol);

		buf.reserve(8);
		PrimitiveBytes.writeLong(buf.data, buf.size - 8, startOffset);

		buf.reserve(8);
		PrimitiveBytes.writeLong(buf.data, buf.size - 8, endOffset);

		adjustAfterSave(sheet, -1, -1);

		return buf.toByteArray();
	}

	/**
	 * 返回新建的表格的子元素个数
	 * 
	 * @return
	 */
	@Override
	public int getChildrenCount() {
		// Returns 0 before the rows are built.
		return rows == null ? 0 : rows.size();
	}

	/**
	 * 取得表格的列数
	 */
	@Override
	public int getColCount() {
		// Bounds are inclusive, so columns 0..3 give 4.
		return endCol - startCol + 1;
	}

	@Override
	public int getColumnCountForGrid() {
		// Always one less than getColCount. Columns 0..3 give 3, which matches the columns that
		// getWidth sums.
		return getColCount() - 1;
	}

	/**
	 * 获取表格的列宽
	 */
	@Override
	public float getColumnWidthForGrid(int col) {
		// Reads from the cached sheet field, so setDocument must have run first.
		return TableRangeEditor.getColumnWidthInPoints(sheet, col);
	}

	@Override
	public byte getCoordinateState() {
		return coordinateState;
	}

	/**
	 * CellObject getDoorsObjectSize 获取对象的大小
	 */
	@Override
	public long getDoorsObjectSize(int length) {
		return -1;
	}

	/**
	 * DoorsAttribute getDoorsObjectType 获取对象的类型
	 * 
	 * @return int
	 */
	@Override
	public int getDoorsObjectType() {
		return 4521984;
	}

	@Override
	public int getEndCol() {
		return endCol;
	}

	/**
	 * 返回最后一个单元的Endoffset
	 */
	@Override
	public long getEndOffset() {
		// Passes the last child index to getRow(int), which checks it against startRow..endRow. It
		// returns the end of that row's last cell, or -1 when the row or the cell is missing.
		int count = getChildrenCount() - 1;
		if (getRow(count) != null) {
			app.table.model.TableElement lastRow = getCell(count, getRow(count).getChildrenCount() - 1);
			if (lastRow == null) {
				return -1;
			}
			return lastRow.getEndOffset();
		}
		return -1;
	}

	public int getEndPosition() {
		return endPosition;
	}

	/**
	 * 取得表格最后一行的索引
	 * 
	 * @return
	 */
	@Override
	public int getEndRow() {
		return endRow;
	}
	
	public float getHeight(){
		// Rows with no stored height add 0, so a table with no heights reports a height of 0.
		float height=0;
		for(int i=startRow;i<=endRow;i++){
			height+=this.getRowHeightForGrid(i);
		}
		return height;
	}

	/**
	 * DocumentLib getHorAlignTo
	 * 
	 * @return byte
	 */
	@Override
	public byte getHorAlignTo() {
		// Lazy default pattern used by several getters here: read the key from others, and if it
		// is unset, take the SheetOptions value and store it as a byte. Later reads then return
		// the stored value.
		int value = AttrUtil.getInt(others, 16298);
		if (!AttrUtil.isSet(value)) {
			value = SheetOptions.getAlignmentCode();
			others = AttrUtil.setIntAttr(others, 16298, (byte) value, false);
		}
		return (byte) value;
	}

	/**
	 * DocumentLib getHorAlignType
	 * 
	 * @return byte
	 */
	@Override
	public byte getHorAlignType() {
		// Same lazy default pattern, with SheetOptions.getBorderStyle as the default.
		int value = AttrUtil.getInt(others, 16297);
		if (!AttrUtil.isSet(value)) {
			value = SheetOptions.getBorderStyle();
			others = AttrUtil.setIntAttr(others, 16297, (byte) value, false);
		}
		return (byte) value;
	}

	@Override
	public int getIndex() {
		return sheetID;
	}

	/**
	 * 内部类型
	 * 
	 * @return
	 */
	@Override
	public int getInternalType() {
		return 4521984;
	}

	/**
	 * DocumentLib getLayoutType
	 * 
	 * @return byte
	 */
	@Override
	public byte getLayoutType() {
		// Unlike the other getters, this one stores nothing. An unset value simply reads as 0.
		int value = AttrUtil.getInt(others, 16305);
		return AttrUtil.isSet(value) ? (byte) value : (byte) 0;
	}

	/**
	 * 得到表格中的文字个数
	 */
	@Override
	public long getLength(emo.doors.DoorsSheet oldSheet) {
		// Counts characters across every grid cell whose object is a ComposeElement. It reads
		// paragraph rows from the attribute sheet at sheetID + 100000.
		int startRow = this.getStartRow();
		int endRow = this.getEndRow();
		int startCol = this.getStartCol();
		int endCol = this.getEndCol();
		int sheetID = this.getSheetID();
		long result = 0;
		DoorsSheet contentSheet = oldSheet.getParent().getDoorsSheet(sheetID);
		DoorsSheet attrSheet = oldSheet.getParent().getDoorsSheet(sheetID + 100000);
		int c;
		for (int r = startRow; r <= endRow; r++) {
			for (c = startCol; c <= endCol; c++) {
				Object obj = TableUtils.getCellObject((DoorsSheet) contentSheet, r, c);
				if (obj == null || !(obj instanceof ComposeElement)) {
					continue;
				}

				int startParaIndex = ((ComposeElement) obj).getStartParaRow(null);
				int endParaIndex = ((ComposeElement) obj).getEndParaRow(null);
				// Paragraph rows run from start up to but not including end. A paragraph linked to
				// a nested table adds that table's length instead of its own text.
				for (; startParaIndex < endParaIndex; startParaIndex++) {
					ElementSetter p = (ElementSetter) ElementUtil.getObject(attrSheet, startParaIndex, 0);
					app.table.model.Table table = (app.table.model.Table) oldSheet.getCellObject(89,
							AttrUtil.getInt(p.getOtherAttr(), 16048));
					if (table != null) {
						result += ((FTModel) table).getLength(oldSheet);
					} else {
						int max = ElementUtil.getColumnCount(attrSheet, startParaIndex);
						// Text objects sit in columns 1..max of the paragraph row. A paragraph
						// holding "ab" and "cde" adds 5.
						for (int i = 0; i < max; i++) {
							Object con = ElementUtil.getObject(attrSheet, startParaIndex, i + 1);
							if (con instanceof Text) {
								result += (long) ((Text) con).getChars().length;
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * DocumentLib getLevelDown
	 * 
	 * @return float
	 */
	@Override
	public float getLevelDown() {
		// Same lazy default pattern as the byte getters, using isFloatSet and setFloat.
		float value = AttrUtil.getFloat(others, 16308);
		if (!AttrUtil.isFloatSet(value)) {
			value = SheetOptions.getZoomFactor();
			others = AttrUtil.setFloat(others, 16308, value, false);
		}
		return value;
	}

	/**
	 * DocumentLib getLevelLeft
	 * 
	 * @return float
	 */
	@Override
	public float getLevelLeft() {
		float value = AttrUtil.getFloat(others, 16309);
		if (!AttrUtil.isFloatSet(value)) {
			value = SheetOptions.getScaleFactor();
			others = AttrUtil.setFloat(others, 16309, value, false);
		}
		return value;
	}

	/**
	 * DocumentLib getLevelRight
	 * 
	 * @return float
	 */
	@Override
	public float getLevelRight() {
		float value = AttrUtil.getFloat(others, 16310);
		if (!AttrUtil.isFloatSet(value)) {
			value = SheetOptions.getDpiScale();
			others = AttrUtil.setFloat(others, 16310, value, false);
		}
		return value;
	}

	/**
	 * DocumentLib getLevelUp
	 * 
	 * @return float
	 */
	@Override
	public float getLevelUp() {
		float value = AttrUtil.getFloat(others, 16307);
		if (!AttrUtil.isFloatSet(value)) {
			value = SheetOptions.getMarginWidth();
			others = AttrUtil.setFloat(others, 16307, value, false);
		}
		return value;
	}

	@Override
	public long getOldOffset() {
		// Returns the start offset computed from the rows, not the startOffset field that
		// setOldOffset writes.
		return getStartOffset();
	}

	/**
	 * 得到表格的X轴位置
	 */
	@Override
	public float getPageX() {
		return pageX;
	}

	/**
	 * 得到表格的Y轴位置
	 */
	@Override
	public float getPageY() {
		return pageY;
	}

	public ArrayList<Element2> getParaList() {
		// Each thread gets its own list. A reused list is cleared before it is returned, so
		// earlier contents are gone.
		if (this.paraPool == null) {
			this.paraPool = new ThreadLocal<ArrayList<Element2>>();
			ArrayList<Element2> temp = new ArrayList<Element2>();
			this.paraPool.set(temp);
			return temp;
		} else {
			ArrayList<Element2> temp = this.paraPool.get();
			if (temp == null) {
				temp = new ArrayList<Element2>();
				this.paraPool.set(temp);
				return temp;
			} else {
				temp.clear();
				return temp;
			}
		}
	}

	/**
	 * DocumentLib getPositionID
	 * 
	 * @return int
	 */
	@Override
	public int getPositionID() {
		int id = AttrUtil.getInt(others, 16311);
		// An unset entry, read as Integer.MAX_VALUE, is reported as 0.
		return id == Integer.MAX_VALUE ? 0 : id;
	}

	@Override
	public emo.doors.BasicRange getRange() {
		// Reuses the cached BasicRange and overwrites its bounds on every call.
		if (range == null)
			range = new emo.doors.BasicRange(startRow, startCol, endRow, endCol);
		else {
			range.setStartRow(startRow);
			range.setStartColumn(startCol);
			range.setEndRow(endRow);
			range.setEndColumn(endCol);
		}
		return range;
	}

	/**
	 * 获取指定列的总宽度
	 */
	@Override
	public float getRangeWidth(int startColumn, int count) {
		// count columns starting at startColumn. For startColumn 2 and count 3 it sums columns 2,
		// 3 and 4, and a count of 0 gives 0.
		int endColumn = startColumn + count - 1;
		float result = 0;
		for (int i = startColumn; i <= endColumn; i++) {
			result += getColumnWidthForGrid(i);
		}
		return result;
	}

	protected float getRatio() {
		// Prefers the Float in the system sheet and otherwise falls back to the table's auxiliary
		// sheet, which needs sheet to be set. If the value is absent or equals Units.unitScale the
		// ratio is 1; a stored value of half unitScale gives 2.
		Object va = ElementUtil.getObject(doc.getSysSheet(), 84, 0);
		if (va == null) {
			va = this.sheet.getAuxSheet().getCellData(203, 28);
		}
		if (va != null) {
			float ret = ((Float) va).floatValue();
			if (ret == Units.unitScale)
				return 1.0f;
			return Units.unitScale / ret;
		}
		return 1.0f;
	}

	/**
	 * 取得表格的行数
	 * 
	 * @return
	 */
	@Override
	public int getRowCount() {
		return endRow - startRow + 1;
	}

	@Override
	public int getRowCountForGrid() {
		return getRowCount();
	}

	/**
	 * 获取行高
	 */
	@Override
	public float getRowHeightForGrid(int row) {
		// An unset or zero height index gives 0. Any other value is converted with Units.toPixels
		// and divided by 1000.
		int twH = sheet.getRowExtAttrIndex(row, 16260);
		return (AttrUtil.isSet(twH) && twH != 0) ? Units.toPixels(twH) / 1000F : 0F;
	}

	/**
	 * 取得表格的List<Row>
	 */
	@Override
	public ArrayList<app.table.model.TableRow> getRows() {
		return rows;
	}

	/**
	 * 整个单元在sheet中的顺序号
	 * 
	 * @return
	 */
	@Override
	public int getSheetID() {
		return sheetID;
	}

	@Override
	public int getStartCol() {
		return startCol;
	}
	@Override
	public long getStartOffset() {
		// Taken from the row that getRow(0) returns, not from the stored startOffset field.
		return getRow(0).getStartOffset();
	}

	public int getStartPosition() {
		return startPosition;
	}

	@Override
	public int getStartRow() {
		return startRow;
	}

	@Override
	public int getType() {
		return 0;
	}

	/**
	 * DocumentLib getVerAlignTo
	 * 
	 * @return byte
	 */
	@Override
	public byte getVerAlignTo() {
		int value = AttrUtil.getInt(others, 16300);
		if (!AttrUtil.isSet(value)) {
			// Same lazy default pattern, with SheetOptions.getFontCode as the default.
			value = SheetOptions.getFontCode();
			others = AttrUtil.setIntAttr(others, 16300, (byte) value, false);
		}
		return (byte) value;
	}

	/**
	 * DocumentLib getVerAlignType
	 * 
	 * @return byte
	 */
	@Override
	public byte getVerAlignType() {
		int value = AttrUtil.getInt(others, 16299);
		if (!AttrUtil.isSet(value)) {
			// Same lazy default pattern, with SheetOptions.getLineCode as the default.
			value = SheetOptions.getLineCode();
			others = AttrUtil.setIntAttr(others, 16299, (byte) value, false);
		}
		return (byte) value;
	}
	@Override
	public float getWidth() {
		float width = 0;
		// Sums columns startCol..endCol-1 and leaves out the last grid column. It then adds the
		// attribute object's extra width, so for columns 0..3 it sums 0, 1 and 2.
		for (int i = startCol; i <= endCol - 1; i++) {
			width += getColumnWidthForGrid(i);
		}
		return width + this.getTableAttr().getExtraWidth();
	}

	/**
	 * DocumentLib getWrapTextType
	 * 
	 * @return byte
	 */
	@Override
	public byte getWrapTextType() {
		int value = AttrUtil.getInt(others, 16306);
		if (!AttrUtil.isSet(value)) {
			// Same lazy default pattern, with SheetOptions.getPatternCode as the default.
			value = SheetOptions.getPatternCode();
			others = AttrUtil.setIntAttr(others, 16306, (byte) value, false);
		}
		return (byte) value;
	}

	/**
	 * DocumentLib getX
	 * 
	 * @return float
	 */
	@Override
	public float getX() {
		// The stored value is scaled by getRatio on read, and an unset value reads as 0. setX
		// stores the value it is given unchanged.
		float value = AttrUtil.getFloat(others, 16295);
		if (!AttrUtil.isFloatSet(value)) {
			return 0F;
		}

		return value * getRatio();
	}

	/**
	 * DocumentLib getY
	 * 
	 * @return float
	 */
	@Override
	public float getY() {
		float value = AttrUtil.getFloat(others, 16296);
		if (!AttrUtil.isFloatSet(value)) {
			return 0F;
		}

		return value * getRatio();
	}

	@Override
	public void insertRows(int rowStart, int rowCount, boolean isRedo) {
		TableRangeEditor.rebuildRowAt(this, rowStart, rowCount, isRedo);
	}

	/**
	 * 表格mode getAllowOverlap
	 */
	@Override
	public boolean isAllowOverlap() {
		// A table that has a parent table never allows overlap, whatever is stored for it.
		app.table.model.TableElement cell = getParent();
		if (cell != null) {
			return false;
		}
		int value = AttrUtil.getInt(others, 16303);
		return AttrUtil.isSet(value) && value == 1;
	}

	/**
	 * ad getAnchorLock
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isAnchorLock() {
		int value = AttrUtil.getInt(others, 16302);
		if (!AttrUtil.isSet(value)) {
			// Stores the SheetOptions default and then re-reads it through recursion. The second
			// call finds the entry already set.
			value = SheetOptions.isSaveWithFormat() ? 1 : 0;
			others = AttrUtil.setIntAttr(others, 16302, value, false);
			return isAnchorLock();
		}
		return value == 1 ? true : false;
	}

	@Override
	public boolean isMovedByText() {
		int value = AttrUtil.getInt(others, 16301);
		if (!AttrUtil.isSet(value)) {
			value = SheetOptions.isRoundValues() ? 1 : 0;
			others = AttrUtil.setIntAttr(others, 16301, value, false);
			return isMovedByText();
		}
		return value == 1 ? true : false;
	}

	/**
	 * 表格mode isSurrounded
	 */
	@Override
	public boolean isSurrounded() {
		// Needs tableAttr to be set, for example by setTempData or setTableAttr.
		return tableAttr.isSurrounded();
	}

	/**
	 * ad getTableLayout
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isTableLayout() {
		int value = AttrUtil.getInt(others, 16304);
		if (!AttrUtil.isSet(value)) {
			value = SheetOptions.isAllowEdit() ? 1 : 0;
			others = AttrUtil.setIntAttr(others, 16304, value, false);
			return isTableLayout();
		}
		return value == 1 ? true : false;
	}

	/**
	 * 移动列的时候调整表格相关的属性的值
	 * 
	 * @param del
	 * @param selectRow
	 * @param selectCol
	 * @param hasDel
	 */
	@Override
	public void rejustColumnWidth(float del, int selectRow, int selectCol, boolean hasDel) {
		// Widening the chosen column by del narrows its left neighbour by the same amount. With
		// column 2 at 50, column 1 at 40 and del 10, they become 60 and 30; hasDel skips the
		// widening step.
		app.table.model.TableCell head = getCell(selectRow, selectCol);
		int currentCol = head.getRange().getStartColumn();
		float cellWidth = getColumnWidthForGrid(currentCol) + del;
		if (cellWidth > 0 && !hasDel) {
			setColumnWidthForGrid(currentCol, cellWidth);
		}
		boolean sur = this.isSurrounded();
		// For the first column outside presentation documents, the left indent moves by -del
		// instead of a neighbour width. A nested table clamps a negative indent to 0.
		if (currentCol == 0 && !TextControl.isPresentationType(doc.getContentType())) {
			app.table.model.TableAttr attr = getTableAttr();
			float size = attr.getLeftIndent() - del;
			if (size < 0 && this.getParent() != null) {
				attr.setLeftIndent(0);
			} else {
				attr.setLeftIndent(size);
			}
		} else {
			float width = getColumnWidthForGrid(currentCol - 1) - del;
			if (width > 0) {
				setColumnWidthForGrid(currentCol - 1, width);
			}
		}

		// The second check sees the value the first one may have just set. In a surrounded table,
		// a type of 0 is turned into -1, and the X shift then follows.
		if (currentCol == 0 && sur && this.getHorAlignType() == 0) {
			this.setHorAlignType((byte) -1);
		}
		if (currentCol == 0 && sur && this.getHorAlignType() == -1) {
			if (doc.getUndoFlag()) {
				TableAttrUndo ue = new TableAttrUndo(this, Float.valueOf(getX()), 16295);
				doc.fireUndoableEditUpdate(ue);
			}
			// The old X is recorded for undo before it changes. X is shifted by -del only when the
			// section's text direction is 0.
			if (doc.getAttributeStyleManager().getTextDirection(doc.getSection(getStartOffset())) == 0) {
				this.setX(this.getX() - del);
			}
		}
	}

	/**
	 * 调整行高
	 * 
	 * @param del
	 * @param selectRow
	 */
	public void rejustRowHeight(float del, int selectRow) {
		// A missing or non-positive height counts as 22 before del is added. An unset row with del
		// -5 becomes 17, and a result of 0 or below is not written.
		float rowHieght = getRowHeightForGrid(selectRow);
		if (rowHieght <= 0) {
			rowHieght = 22;
		}
		rowHieght += del;
		if (rowHieght > 0) {
			setRowHeightForGrid(selectRow, rowHieght);
		}
	}

	/**
	 * 表格mode setAllowOverlap
	 */
	@Override
	public void setAllowOverlap(boolean data) {
		others = AttrUtil.setIntAttr(others, 16303, data ? 1 : 0, false);
	}

	/**
	 * ad setAnchorLock
	 * 
	 * @param data
	 *            boolean
	 */
	@Override
	public void setAnchorLock(boolean data) {
		others = AttrUtil.setIntAttr(others, 16302, data ? 1 : 0, false);
	}

	@Override
	public void setColumnWidthForGrid(int col, float value) {
		// Goes through the document and sheetID. setColumnWidthForView writes to the cached sheet
		// instead.
		TableRangeEditor.setColumnWidth(doc, sheetID, col, value);
	}

	@Override
	public void setCoordinateState(byte state) {
		coordinateState = state;
	}

	@Override
	public void setEndCol(int data) {
		endCol = data;
	}

	public void setEndOffset(long offset) {
		this.endOffset = offset;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	/**
	 * 设置表格最后一行的索引
	 * 
	 * @param endRow
	 */
	@Override
	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	/**
	 * DocumentLib setHorAlignTo
	 * 
	 * @param value
	 *            byte
	 */
	@Override
	public void setHorAlignTo(byte value) {
		others = AttrUtil.setIntAttr(others, 16298, value, false);
	}

	/**
	 * DocumentLib setHorAlignType
	 * 
	 * @param value
	 *            byte
	 */
	@Override
	public void setHorAlignType(byte value) {
		others = AttrUtil.setIntAttr(others, 16297, value, false);
	}

	@Override
	public void setIndex(int index) {
	}

	public void setLabelWH(float width, float height, float cx, float cy) {
		TableRangeEditor.resetTableLayout(this, width, height, cx, cy);
	}

	/**
	 * DocumentLib setLayoutType
	 * 
	 * @param value
	 *            byte
	 */
	@Override
	public void setLayoutType(byte value) {
		others = AttrUtil.setIntAttr(others, 16305, value, false);
	}

	/**
	 * DocumentLib setLevelDown
	 * 
	 * @param value
	 *            float
	 */
	@Override
	public void setLevelDown(float value) {
		others = AttrUtil.setFloat(others, 16308, value, false);
	}

	/**
	 * DocumentLib setLevelLeft
	 * 
	 * @param value
	 *            float
	 */
	@Override
	public void setLevelLeft(float value) {
		others = AttrUtil.setFloat(others, 16309, value, false);
	}

	/**
	 * DocumentLib setLevelRight
	 * 
	 * @param value
	 *            float
	 */
	@Override
	public void setLevelRight(float value) {
		others = AttrUtil.setFloat(others, 16310, value, false);
	}

	/**
	 * DocumentLib setLevelUp
	 * 
	 * @param value
	 *            float
	 */
	@Override
	public void setLevelUp(float value) {
		others = AttrUtil.setFloat(others, 16307, value, false);
	}

	/**
	 * ad setMovedByText
	 * 
	 * @param data
	 *            boolean
	 */
	@Override
	public void setMovedByText(boolean data) {
		others = AttrUtil.setIntAttr(others, 16301, data ? 1 : 0, false);
	}

	@Override
	public void setOldOffset(long offset) {
		// Writes the startOffset field, which getOldOffset does not read.
		startOffset = offset;
	}

	/**
	 * 设置表格的X轴位置
	 */
	@Override
	public void setPageX(float x) {
		pageX = x;
	}

	/**
	 * 设置表格的Y轴位置
	 */
	@Override
	public void setPageY(float y) {
		pageY = y;
	}

	/**
	 * DocumentLib setPositionID
	 * 
	 * @param id
	 *            int
	 */
	@Override
	public void setPositionID(int id) {
		others = AttrUtil.setIntAttr(others, 16311, id, false);
	}

	public void setRange(BasicRange r) {
		range = r;
	}

	/**
	 * 调整指定列的宽度
	 * 
	 * @param startColumn
	 * @param count
	 * @param del
	 */
	public void setRangeWidth(int startColumn, int count, float del) {
		// Spreads del over the columns in proportion to their current widths, using a total taken
		// once before the loop. Widths 30 and 10 with del 8 become 36 and 12.
		float total = getRangeWidth(startColumn, count);
		int endColumn = startColumn + count - 1;
		for (int i = startColumn; i <= endColumn; i++) {
			float value = getColumnWidthForGrid(i);
			setColumnWidthForGrid(i, value + value / total * del);
		}
	}

	protected void setRatio() {
		// Writes Units.unitScale into the auxiliary cell only when it is empty. getRatio's
		// fallback then returns 1 instead of finding nothing.
		if (this.sheet != null) {
			DoorsSheet sheet = this.sheet.getAuxSheet();
			if (sheet.getCellData(203, 28) == null) {
				sheet.setCellData(203, 28, Units.unitScale);
			}
		}
	}
	
	@Override
	public void setRowHeightForGrid(int row, float value) {
		// Goes through the document and sheetID. setRowHeightForView writes to the cached sheet.
		TableRangeEditor.setRowHeight(doc, sheetID, row, value);
	}

	/**
	 * 设置行高
	 */
	public void setRowHeightForView(int row, float value) {
		TableRangeEditor.setRowHeight(sheet, row, value);
	}

	/**
	 * 设置 表格的List<Row>
	 */
	public void setRows(ArrayList<app.table.model.TableRow> rows) {
		this.rows = rows;
	}

	/**
	 * 整个单元在sheet中的顺序号
	 * 
	 * @param sheetID
	 */
	@Override
	public void setSheetID(int sheetID) {
		this.sheetID = sheetID;
	}

	@Override
	public void setStartCol(int data) {
		startCol = data;
	}

	@Override
	public void setStartOffset(long offset) {
		this.startOffset = offset;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	/**
	 * 设置表格第一行的索引
	 * 
	 * @param startRow
	 */
	@Override
	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	/**
	 * ad setTableLayout
	 * 
	 * @param data
	 *            boolean
	 */
	@Override
	public void setTableLayout(boolean data) {
		others = AttrUtil.setIntAttr(others, 16304, data ? 1 : 0, false);
	}

	/**
	 * DocumentLib setVerAlignTo
	 * 
	 * @param value
	 *            byte
	 */
	@Override
	public void setVerAlignTo(byte value) {
		others = AttrUtil.setIntAttr(others, 16300, value, false);
	}

	/**
	 * DocumentLib setVerAlignType
	 * 
	 * @param value
	 *            byte
	 */
	@Override
	public void setVerAlignType(byte value) {
		others = AttrUtil.setIntAttr(others, 16299, value, false);
	}

	/**
	 * DocumentLib setWrapTextType
	 * 
	 * @param value
	 *            byte
	 */
	@Override
	public void setWrapTextType(byte value) {
		others = AttrUtil.setIntAttr(others, 16306, value, false);
	}

	/**
	 * DocumentLib setX
	 * 
	 * @param value
	 *            float
	 */
	@Override
	public void setX(float value) {
		// Makes sure the ratio cell exists before the raw value is stored, so that getX can scale
		// it later.
		setRatio();
		others = AttrUtil.setFloat(others, 16295, value, false);
	}

	/**
	 * DocumentLib setY
	 * 
	 * @param value
	 *            float
	 */
	@Override
	public void setY(float value) {
		// Same order as setX: the ratio cell first, then the raw value.
		setRatio();
		others = AttrUtil.setFloat(others, 16296, value, false);
	}

	@Override
	public String toString() {
		// Returns the row list's string form, so the rows must already be built.
		return rows.toString();
	}
}
