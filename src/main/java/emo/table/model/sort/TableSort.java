/*
 * Sorts the records of a table model and writes the new order back with undo support: in row mode
 * each row is a record keyed by chosen columns, and in cell mode each column is a record keyed by
 * chosen rows. sortSingleColumn and sortSelection route row sorts through sortByColumns into
 * sortRowRange, and column sorts through sortCellRange into sortCellGrid. Those range methods
 * check the range, build one key array per record in values and pass it to the inherited sort. The
 * overridden initBox snapshots the range into the fields, and resetOneRow and restoreColumn copy a
 * snapshot entry into its new place, so the fields are state shared between the range methods and
 * these hooks. Around the sort, bookmarks that cross records are collapsed, paragraph positions
 * are saved and restored, the spell checker is paused, and the options are stored on the sheet
 * under doors unit (210, 8) so sortSingleColumn can reload them.
 */
package emo.table.model.sort;

import app.table.model.CellFormat;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import app.editor2.CheckerController;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import app.ruler.style.RulerStyleUtil;
import emo.wp.funcs.spgm.SpGmHelper;
import app.util.AwManager;

import emo.commonkit.BaseSortHandler;
import emo.commonkit.ClassFactory;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.table.control.TableSelectionHelper;
import emo.table.model.FTModel;
import emo.table.model.TableChangeEvent;
import emo.table.model.TableRangeEditor;
import emo.table.model.undo.DoorsUndo;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.RowReplaceUndo;
import emo.table.model.undo.SortChangeEdit;
import emo.table.model.undo.TableOpUndo;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.model.DocDataHelper;
import emo.wp.model.WPDocument;

import java.lang.reflect.Array;

public class TableSort extends BaseSortHandler implements AttributedObject {

	/**
	 * Used twice: sortRowRange and sortCellGrid first fill it with sort keys, one row per record;
	 * initBox then replaces it with a snapshot of the range's cell contents.
	 */
	private Object[][] values;
	/**
	 * Snapshot arrays filled by initBox and indexed [row - startRow][col - startCol]; entries for
	 * missing cells keep their defaults.
	 */
	private int[][] extAttrIndexes;
	private CellFormat[][] cells;
	private int[][] cellStyles;
	private SheetFormula[][] cellRefs;
	private Worksheet sheet;
	/**
	 * Row objects captured by initBox for a whole-range row sort; resetOneRow reinserts them in
	 * their new order.
	 */
	private TableRow[] rows;

	/**
	 * True when the whole table is sorted, or when sortData is not a column sort; it selects the
	 * whole-row path in initBox and resetOneRow.
	 */
	private boolean wholeRange;

	/**
	 * Range bounds set by sortRowRange or sortCellGrid and read by initBox, resetOneRow and
	 * restoreColumn; in cell mode over the whole range, initBox resets startRow to 0 and endRow to
	 * the model's end row.
	 */
	private int startRow;
	private int startCol;
	private int endRow;
	private int endCol;
	private FTModel model;
	/**
	 * True for column-wise (cell) sorting, set by sortSelection; resetOneRow then delegates to
	 * restoreColumn.
	 */
	private boolean cellMode;
	
	
	/**
	 * Row-sort front end: turns FTSortData into the arguments of sortRowRange and, on success,
	 * stores the sort options on the sheet.
	 */
	private boolean sortByColumns(SimpleTextView co, FTModel _model, FTSortData sortData, long[] oldOffsets){
		
		if(sortData == null){
			return false;
		}
		
		this.model = _model;
		int oldStartRow=sortData.sr;
		int oldEndRow=sortData.er;
		int oldStartCol=sortData.sc;
		int oldEndCol=sortData.ec;
		int[] index=sortData.getIndex();
		// For a whole-table or row-based sort the key indexes are shifted by the selection's start
		// column and the range widens to all model columns; sortRowRange later adds the model
		// start column back, e.g. sc 2, index 1 gives 3.
		if(sortData.isAllTable() || !sortData.isColumnSort()){
			for(int i=index.length;--i>=0;){
				index[i]+=oldStartCol;
			}
			oldStartCol=_model.getStartCol();
			oldEndCol=_model.getEndCol();
			wholeRange=true;
		}else{
			wholeRange=false;
		}
		// With a header the first row is left out of the range so it stays on top.
		if(sortRowRange(co, _model, (sortData.hasHeader()? oldStartRow+1 : oldStartRow), oldStartCol, oldEndRow, oldEndCol, index, sortData.getAsc(), sortData.getType(),
				 sortData.getRegion(), sortData.getListSeparator(), sortData.isMatchCase(), sortData.isColumnSort(), sortData.isAllTable(), sortData.hasHeader(), oldOffsets)){
			//set doors
			Document2 document = _model.getDocument();
			Worksheet sheet = TableUtils.getSheetByID(document, _model.getSheetID());
			// setDoors encodes the options into one int; sortSingleColumn reads it back from the
			// same doors unit (210, 8) to seed the next sort.
			int[] sortData1 = new int[]{sortData.setDoors(sheet.getAuxSheet())};
			// The undo edit is fired before the new value is written, so the stored options are
			// part of the same undoable sort.
			if(document.getUndoFlag()){
				DoorsUndo undo = new DoorsUndo(sheet, sortData1, document);
				document.fireUndoableEditUpdate(undo);
			}
			sheet.setDoorsObject(210, 8, sortData1, 0);
			return true;
		}
		return false;
	}
	
	/**
	 * Collapses bookmarks that would be split by the reordering: in a full-row sort those spanning
	 * more than one row, otherwise those spanning more than one cell within the offset pairs
	 * passed in.
	 */
	private void updateBookmarks(Document2 doc, FTModel _model, int startRow , int endRow, boolean sortColumn, long[] oldOffsets){
		BookmarkHandler bd = (BookmarkHandler)doc.getHandler(0);
		if(!sortColumn && !cellMode){
			long spos = _model.getRow(startRow).getStartOffset();
			long epos = _model.getRow(endRow).getEndOffset();
			
		Bookmark[] bkmarks = bd.getBookmarks(spos,epos);
		if(bkmarks != null){
			for(int i = 0; i< bkmarks.length;i++){
				Bookmark bmk = bkmarks[i];
				// a bookmark spanning several rows is collapsed to its start
				if(_model.getRow(bmk.getStartPosition(doc), doc) != _model.getRow(bmk.getEndPosition(doc), doc)){
					bmk.setEnd(doc.getPosition(bmk.getStart()), doc);
				}
			}
		}
		}else{
			// oldOffsets[0] holds the number of offset pairs, stored from index 2 on
			for (int i = 0; i < oldOffsets[0]; i++) {

				// Pair i sits at oldOffsets[2i + 2] and oldOffsets[2i + 3], e.g. pair 1 at indexes
				// 4 and 5.
				int m = i * 2;
				Bookmark[] bks = bd.getBookmarks(
						oldOffsets[m + 2], oldOffsets[m + 3]);
				if (bks != null) {
					for (int j = 0; j < bks.length; j++) {
						Bookmark bmk = bks[j];
						// a bookmark spanning several cells is collapsed to its start
						if (_model.getCell(bmk.getStartPosition(doc), doc)
								!= _model.getCell(bmk.getEndPosition(doc), doc)) {
							bmk.setEnd(doc.getPosition(bmk.getStart()), doc);
						}
					}
				}
			}
		}
	}

	
	/**
	 * Turns a cell value into a comparable key: unwraps formulas, takes text without a final line
	 * break, trims it, optionally keeps one separated field, then converts by type (1 number, 2
	 * time, 0 or 3 text, anything else the unwrapped value); returns null when the field or the
	 * conversion is missing.
	 */
	private Object extractSortKey(Object value, int type, int region,
			char separator, Worksheet sheet) {

		if (value instanceof SheetFormula) {
			value = ((SheetFormula) value).getValue();
		}

		String p;
		if (value instanceof ComposeElement) {
			p = ((ComposeElement) value).getText();

			int q;
			if ((q = p.length()) > 0) {
				int aa = q - 1;
				char c = p.charAt(aa);
				if (c == '\r' || c == '\n') {
					p = p.substring(0, aa);
				}
			}
		} else {
			p = value.toString();
		}

		p = p.trim();

		// keep only the region-th field between separators
		if (region > 0) {
			int r = -1;
			for (int i = region - 1; i != 0; i--) {
				r++;
				r = p.indexOf(separator, r);
				if (r < 0) {
					return null;
				}
			}
			int ss = r + 1;
			int ee = p.indexOf(separator, ss);
			p = p.substring(ss, ee < 0 ? p.length() : ee);
		}

		switch (type) {
		// Number keys: when the whole text does not yield a number, the leading run of digits,
		// '-', '.' and ',' is tried instead, e.g. "12kg" tries "12".
		case 1: {
			double d = sheet.parseNumber(p, null, 1);
			if (!Double.isNaN(d)) {
				return d;
			}

			for (int ee = 0; ee < p.length(); ee++) {
				char c = p.charAt(ee);
				if (c == '-' || c == '.' || (c >= '0' && c <= '9') || c == ',') {
					continue;
				}
				p = p.substring(0, ee);
				if (p != null && !"".equals(p)) {
					d = sheet.parseNumber(p, null, 1);
					if (!Double.isNaN(d)) {
						return d;
					}
				}
				break;
			}
		}
			// falls through to time parsing
		case 2: {
			double d = sheet.parseTime(p);
			return Double.isNaN(d) ? null : d;
		}
		case 0:
		case 3:
			return p;
		default:
			// Types other than 0 to 3 compare the raw (formula-unwrapped) value, not the trimmed
			// text.
			return value;
		}
	}

	/**
	 * Cell-mode counterpart of resetOneRow: writes snapshot column newOffset into grid column col,
	 * row by row, e.g. startCol 2 and newOffset 4 copy snapshot column 2, the old column 4.
	 */
	private void restoreColumn(int col, int newOffset, UndoEdit2 um) {
		Document2 document = model.getDocument();
		int sheetID = model.getSheetID();
		TableCell cell;
		int oldIndex = 0;
		// oldIndex counts snapshot rows from 0 while i walks the model rows from startRow.
		for (int i = startRow; i <= endRow; i++, oldIndex++) {
			cell = model.getCellForGrid(i, col);
			if (cell != null) {
				TableRangeEditor.setExtAttrWithUndo(document,
						sheetID, (emo.table.model.TableCell) cell, extAttrIndexes[oldIndex][newOffset
								- startCol], values[oldIndex][newOffset
								- startCol], um);
				// The stored style value is applied only when AttrUtil reports it set; otherwise
				// the cell keeps its format.
				if (AttrUtil.isSet(cellStyles[oldIndex][newOffset
						- startCol])) {
					cell.getFormat()
							.setAlign(
									cellStyles[oldIndex][newOffset
											- startCol]);
				}

				// Cells that carried an embedded value get it written back through the undo-aware
				// editor and are marked bold; others have bold cleared.
				if (cellRefs[oldIndex][newOffset - startCol] != null) {

					cell.getFormat().setBold(true);

					TableRangeEditor.setCellValueWithUndo(document, sheet,
							cell.getRange().getStartRow(), cell
									.getRange().getStartColumn(),
							cellRefs[oldIndex][newOffset - startCol]);
				} else {
					cell.getFormat().setBold(false);
				}
			}
		}
	}

	/**
	 * Sorts the whole table by a single column, treating the first row as a
	 * header.
	 */
	public static boolean sortSingleColumn(SimpleTextView co, FTModel model,
			int col, boolean asc, long[] oldOffsets) {

		Worksheet sheet = TableUtils.getSheetByID(model.getDocument(), model.getSheetID());
		// Options saved by the last successful sort are reused when present; otherwise defaults
		// are used.
		Object sortFlags = sheet.getDoorsUnit(210, 8);
		
		FTSortData sortData = null;
		if(sortFlags instanceof int[]) {
			sortData = new FTSortData(((int[])sortFlags)[0], sheet.getAuxSheet());
		}
		if(sortData == null) {
			sortData = new FTSortData();
		}
		
		int startRow = model.getStartRow();
		int endRow = model.getEndRow();
		
		// needs at least two rows besides the header
		if ((endRow - startRow) <= 1) {
			AwManager.showErrorKey("c11050");
			return false;
		}
		sortData.setHeader(true);
		
		// ascending or descending
		sortData.setAsc(new boolean[]{ asc });
		// column
		sortData.setIndex(new int[]{ col });
		sortData.setRegion(new int[]{0});

		// The key type is taken from the first data row under the header.
		sortData.setType(0, RulerStyleUtil.getSortType(model, model.getStartRow() + 1, col, sheet));
		
		sortData.sr = startRow;
		sortData.er = endRow;
		sortData.sc = model.getStartCol();
		sortData.ec = model.getEndCol();
		
		sortData.setAllTable(true);

		TableSort ts = new TableSort();
		return ts.sortSelection(co, model, sortData, oldOffsets, false);
	}
	
	/**
	 * Dispatches to the column-wise or row-wise sort; in cell mode the column bounds are first
	 * widened to the grid columns covered by the start and end cells.
	 */
	private boolean sortSelection(SimpleTextView co, FTModel _model, FTSortData sortData, long[] oldOffsets, boolean isCellSort){
		
		this.cellMode = isCellSort;
		if(cellMode){
			TableElement startCell = _model.getCell(sortData.sr, sortData.sc);
			TableCell endCell = _model.getCell(sortData.sr, sortData.ec);
			TableCell endCell2 = null;
			// When the end cell itself is selected, its right neighbour sets the end column.
			if(endCell.isSelected()){
				endCell2 = endCell.getRightCell();
			}
			else{
				endCell2 = endCell;
			}
			sortData.sc = startCell.getRange().getStartColumn();
			sortData.ec = endCell2.getRange().getEndColumn();
			
			return sortCellRange(co, _model, sortData, oldOffsets);
			
		}
		else{
			return sortByColumns(co, _model, sortData, oldOffsets);
		}
	}
	
	/**
	 * Column-wise sort: each grid column from startCol to endCol is one record, keyed by the rows
	 * in sortCols; it checks the range, snapshots paragraph positions and bookmarks, sorts, then
	 * relayouts, restores positions, reselects and notifies listeners.
	 */
	private boolean sortCellGrid(SimpleTextView view, FTModel _model, int oldStartRow, int oldStartCol,
			int oldEndRow,int oldEndCol, int[] sortCols, boolean[] sortAsc, int[] dataTypes,
			int[] sortRegions, char listSeparator, boolean matchCase, boolean sortColumn, boolean fullTable, boolean hasHeader, long[] oldOffset){
		// Uses the model field, which sortCellRange sets before calling.
		Document2 document = model.getDocument();
		if(wholeRange){
			if(RulerStyleUtil.isFullSheetRange(_model)){
				AwManager.showErrorKey("w10135");
				return false;
			}
		}else if(RulerStyleUtil.isBlockedRange(_model, oldStartRow, hasHeader? oldStartCol -1: oldStartCol, oldEndRow, oldEndCol)){
			AwManager.showErrorKey("w10135");
			return false;
		}
		this.startRow = oldStartRow;
		this.endRow = oldEndRow;
		this.startCol = oldStartCol;
		this.endCol = oldEndCol;
		
		// At least two columns are needed, e.g. startCol 3 and endCol 3 is refused.
		if (endCol - startCol <= 0) {
			AwManager.showErrorKey("c11050");
			return false;
		}

		this.model = _model;
		long modelStartOffset = _model.getStartOffset();
		// Built before anything changes so the final insert update covers the table's original
		// offset span.
		DocumentEvent documentEvent = ((WPDocument) document)
				.createSpecialEvent(document, modelStartOffset,
						_model.getEndOffset() - modelStartOffset,
						1, 0);
		if (document.getUndoFlag()) {

			ChangeEvent event = ((WPDocument) document).createSpecialEvent(
					document, modelStartOffset,
					_model.getEndOffset() - modelStartOffset,
					1, 0);
			TableOpUndo undo = new TableOpUndo(model, event, 8, 0);
			document.fireUndoableEditUpdate(undo);
		}

		TableCell cell;
		// Every grid cell in the range must exist and be unselected, otherwise nothing is sorted.
		for (int i = startRow; i <= endRow; i++) {
			for (int j = startCol; j <= endCol; j++) {
				cell = model.getCellForGrid(i, j);
				if (cell == null || cell.isSelected()) {
					AwManager.showErrorKey("c11299");
					return false;
				}
			}
		}
		
		// One key row per column: values[level][j] is the key from row sortCols[j] + oldStartRow
		// of column startCol + level, and newOffset[level] records that column's index.
		values = (Object[][]) Array.newInstance(Object.class, endCol
				- startCol + 1, sortCols.length);
		int[] newOffset = new int[values.length];
		// true marks keys of type 0 (text).
		boolean[] dataTypes2 = new boolean[dataTypes.length];
		for (int i = 0; i < dataTypes.length; i++) {
			dataTypes2[i] = dataTypes[i] == 0;
		}
		Object o2;
		Worksheet sheet = TableUtils.getSheetByID(_model.getDocument(), _model.getSheetID());
		for (int i = startCol, row, level = 0; i <= endCol; i++, level++) {
			for (int j = 0; j < sortCols.length; j++) {
				row = sortCols[j] + oldStartRow;
				o2 = _model.getCellForGrid(row, i).getCellValue();
				o2 = extractSortKey(o2, dataTypes[j], sortRegions[j], listSeparator, sheet);
				values[level][j] = o2;
			}
			newOffset[level] = i;
		}
		if (_model.getDocument().isTrackRevisions()) {
			// The prompt answer 2 cancels the sort.
			int msg = AwManager.showErrorKey("q21048");
			if (msg == 2) {
				return false;
			}
		}

		SortChangeEdit um = null;
		if (document.getUndoFlag()) {
			um = new SortChangeEdit(model);
		}
		updateBookmarks(document,_model,oldStartRow,oldEndRow,sortColumn,oldOffset);
		
		// remember paragraph positions relative to their paragraphs
		long oldStartOffset = model.getStartOffset();
		DocDataHelper pm = (DocDataHelper) document.getPM();
		int[] oldIndex = pm.getParagraphIndexes(oldStartOffset, model.getEndOffset() - oldStartOffset);
		Element2[] eles = new Element2[oldIndex.length];
		long[] tmpOffsets = new long[oldIndex.length];
		for (int i = 0; i < oldIndex.length; i++) {
			long tmp = pm.getPosition(oldIndex[i]);
			eles[i] = document.getParagraph(tmp);
			tmpOffsets[i] = tmp - eles[i].getStartOffset(document);
		}
		CheckerController ck = view.getChecker();
		// Spell and grammar checking is paused across the sort and re-enabled and reset
		// afterwards.
		if (ck != null && ck instanceof EngSpGmChecker) {
			((EngSpGmChecker)ck).suspendCheck();
            SpGmHelper.refresh(document, _model.getStartOffset(), 1);
		}
		sort(values, newOffset, sortAsc, dataTypes2, um, -1, matchCase);
		if (document.getUndoFlag()) {
			um.end();
			document.fireUndoableEditUpdate(um);
		}
		
		// Offsets are recomputed from the original start before the saved paragraph positions are
		// rebuilt from their paragraphs' new starts.
		TableUtils.relayoutOffsets(model, modelStartOffset);
        
        for (int i = 0; i < oldIndex.length; i++) {
        	long tmp = eles[i].getStartOffset(document) + tmpOffsets[i];
        	pm.setPosition(oldIndex[i], tmp);
        }
        if (ck != null && ck instanceof EngSpGmChecker) {
        	EngSpGmChecker eck = (EngSpGmChecker)ck;
			eck.setSpGmCheckerFlag(true);
			eck.resetChecker();
		}

		TableRangeEditor.normalizeMergeRanges(document, model);

		// The model start offset is put back to the value read before sorting.
		model.setStartOffset(modelStartOffset);
		if(wholeRange){
			// reselect the whole table
			view.getActionManager().selectFTTable(view, 27);
		}else {
			// Grid columns are turned into cell indexes for the selection; with a header the
			// column before startCol is included.
			int startCol2 = _model.getCellForGrid(startRow, startCol).getIndex();
			TableSelectionHelper.selectGridRange(view, startRow, hasHeader? startCol2-1 : startCol2, endRow, _model.getCellForGrid(startRow, endCol).getIndex(), _model);
		}
		FTModel oldModel, newModel;
		oldModel = newModel = model;
		// Old and new model are the same object; the event marks the table as changed in place for
		// listeners of the insert update.
		TableChangeEvent tableRange = new TableChangeEvent(newModel,
		oldModel, -1, null, null,
				65536);
		documentEvent.setTableRange(tableRange);
		((WPDocument) document).fireInsertUpdate(documentEvent);
		
		return true;
	}
	
	/**
	 * Column-sort front end, mirroring sortByColumns: builds the arguments of sortCellGrid and
	 * stores the options on success.
	 */
	private boolean sortCellRange(SimpleTextView co, FTModel _model, FTSortData sortData, long[] oldOffsets) {
		if(sortData == null){
			return false;
		}
		
		this.model = _model;
		int oldStartRow=sortData.sr;
		int oldEndRow=sortData.er;
		int oldStartCol=sortData.sc;
		int oldEndCol=sortData.ec;
		
		int[] index=sortData.getIndex();
		
		// For a whole-table or non-column sort the key row indexes are shifted by the selection
		// start row and the range widens to all model rows.
		if(sortData.isAllTable() || !sortData.isColumnSort()){
			for(int i=index.length;--i>=0;){
				index[i]+=oldStartRow;
			}
			oldStartRow=_model.getStartRow();
			oldEndRow=_model.getEndRow();
			wholeRange=true;
		}else{
			wholeRange=false;
		}
		// With a header the first column is left out of the range.
		if(sortCellGrid(co, _model, oldStartRow, (sortData.hasHeader()? oldStartCol+1 : oldStartCol), oldEndRow, oldEndCol, index, sortData.getAsc(), sortData.getType(),
				 sortData.getRegion(), sortData.getListSeparator(), sortData.isMatchCase(), sortData.isColumnSort(), sortData.isAllTable(), sortData.hasHeader(), oldOffsets)){
			//set doors
			Document2 document = _model.getDocument();
			Worksheet sheet = TableUtils.getSheetByID(document, _model.getSheetID());
			int[] sortData1 = new int[]{sortData.setDoors(sheet.getAuxSheet())};
			if(document.getUndoFlag()){
				DoorsUndo undo = new DoorsUndo(sheet, sortData1, document);
				document.fireUndoableEditUpdate(undo);
			}
			sheet.setDoorsObject(210, 8, sortData1, 0);
			return true;
		}
		return false;
	}
	
	/**
	 * sorts the row range.
	 * 
	 * @param _model
	 * @param oldStartRow
	 * @param oldStartCol
	 * @param oldEndRow
	 * @param oldEndCol
	 * @param sortCols
	 *            are column indexes
	 * @param sortAsc
	 * @param dataTypes
	 * @param sortRegions
	 * @param listSeparator
	 * @param matchCase
	 * @param sortColumn
	 */
	private boolean sortRowRange(SimpleTextView view, FTModel _model, int oldStartRow, int oldStartCol,
			int oldEndRow, int oldEndCol, int[] sortCols, boolean[] sortAsc, int[] dataTypes,
			int[] sortRegions, char listSeparator, boolean matchCase, boolean sortColumn, boolean fullTable, boolean hasHeader, long[] oldOffsets) {
		Document2 document = model.getDocument();
		
		if(wholeRange){
			if(RulerStyleUtil.isFullSheetSelection(_model)){
				AwManager.showErrorKey("w10135");
				
				return false;
			}
		}else if(RulerStyleUtil.isBlockedRangeOffset(_model, hasHeader? oldStartRow-1: oldStartRow, oldStartCol, oldEndRow, oldEndCol)){
			AwManager.showErrorKey("w10135");
			return false;
		}
		
		// a column sort on part of the table may not reach past a row's cells
		boolean isColumnSortIfCell = false;
		if(sortColumn){
			if(!fullTable){
				isColumnSortIfCell = true;
			}
		}
		this.startRow = oldStartRow;
		this.endRow = oldEndRow;
		this.startCol = oldStartCol;
		this.endCol = oldEndCol;
		// len is one less than the row count, so a single row (len 0) is refused.
		int len = endRow - startRow;
		if (len <= 0) {
			AwManager.showErrorKey("c11050");
			return false;
		}

		this.model = _model;
		long modelStartOffset = _model.getStartOffset();
		DocumentEvent documentEvent = ((WPDocument) document)
				.createSpecialEvent(document, modelStartOffset,
						_model.getEndOffset() - modelStartOffset,
						1, 0);
		if (document.getUndoFlag()) {

			ChangeEvent event = ((WPDocument) document).createSpecialEvent(
					document, modelStartOffset,
					_model.getEndOffset() - modelStartOffset,
					1, 0);

			TableOpUndo undo = new TableOpUndo(model, event, 8, 0);
			document.fireUndoableEditUpdate(undo);

		}

		TableCell cell;
		// Cell existence is checked only for a partial range; a whole-range sort moves whole rows.
		if(!wholeRange){
			for (int i = startRow; i <= endRow; i++) {
				for (int j = startCol; j <= endCol; j++) {
					cell = model.getCell(i, j);
					if (cell == null || cell.isSelected()) {
						AwManager.showErrorKey("c11050");
						return false;
					}
				}
			}
		}

		// values[level][j] holds the key from column sortCols[j] + startCol of row startRow +
		// level; newOffset[level] keeps that row's index.
		values = (Object[][]) Array.newInstance(Object.class, len + 1,
				sortCols.length);
		int[] newOffset = new int[values.length];
		boolean[] dataTypes2 = new boolean[dataTypes.length];
		for (int i = 0; i < dataTypes.length; i++) {
			dataTypes2[i] = dataTypes[i] == 0;
		}
		Object o2;
		int sortCol;
		Worksheet sheet = TableUtils.getSheetByID(_model.getDocument(), _model.getSheetID());
		for (int i = startRow, row3, level = 0; i <= endRow; i++, level++) {
			row3 = _model.getRow(i).getChildrenCount();
			for (int j = 0; j < sortCols.length; j++) {
				sortCol = sortCols[j]+startCol;
				// row3 is the number of cells in this row, e.g. with 3 cells a key column of 4 is
				// skipped or refused.
				if(sortCol >= row3) {
					if(isColumnSortIfCell) {
						AwManager.showErrorKey("c11050");
						return false;
					}
					continue;
				}
				o2 = _model.getCell(i, sortCol).getCellValue();
				o2 = extractSortKey(o2, dataTypes[j], sortRegions[j], listSeparator, sheet);
				values[level][j] = o2;
			}
			newOffset[level] = i;
		}
		if (_model.getDocument().isTrackRevisions()) {
			int msg = AwManager.showErrorKey("q21048");
			if (msg == 2) {
				return false;
			}
		}
		SortChangeEdit um = null;
		if (document.getUndoFlag()) {
			um = new SortChangeEdit(model);
		}

		updateBookmarks(document,_model,oldStartRow,oldEndRow,sortColumn,oldOffsets);
		
		// remember paragraph positions relative to their paragraphs
		long oldStartOffset = model.getStartOffset();
		DocDataHelper pm = (DocDataHelper) document.getPM();
		int[] oldIndex = pm.getParagraphIndexes(oldStartOffset, model.getEndOffset() - oldStartOffset);
		Element2[] eles = new Element2[oldIndex.length];
		long[] tmpOffsets = new long[oldIndex.length];
		for (int i = 0; i < oldIndex.length; i++) {
			long tmp = pm.getPosition(oldIndex[i]);
			eles[i] = document.getParagraph(tmp);
			tmpOffsets[i] = tmp - eles[i].getStartOffset(document);
		}
		CheckerController ck = view.getChecker();
		if (ck != null && ck instanceof EngSpGmChecker) {
			((EngSpGmChecker)ck).suspendCheck();
            SpGmHelper.refresh(document, _model.getStartOffset(), 1);
		}

        sort(values, newOffset, sortAsc, dataTypes2, um, -1, matchCase);
        if (document.getUndoFlag()) {
			um.end();
			document.fireUndoableEditUpdate(um);
		}
		
		TableUtils.relayoutOffsets(model, modelStartOffset);
        
        for (int i = 0; i < oldIndex.length; i++) {
        	long tmp = eles[i].getStartOffset(document) + tmpOffsets[i];
        	pm.setPosition(oldIndex[i], tmp);
        }
        if (ck != null && ck instanceof EngSpGmChecker) {
        	EngSpGmChecker eck = (EngSpGmChecker)ck;
			eck.setSpGmCheckerFlag(true);
			eck.resetChecker();
		}

		TableRangeEditor.normalizeMergeRanges(document, model);

		model.setStartOffset(modelStartOffset);
		if(wholeRange){
			// reselect the whole table
			view.getActionManager().selectFTTable(view, 27);
		}else {
			// The reselection includes the header row above the sorted rows.
			TableSelectionHelper.selectGridRange(view, hasHeader? oldStartRow-1: oldStartRow, oldStartCol, oldEndRow, oldEndCol, _model);
		}
		FTModel oldModel, newModel;
		oldModel = newModel = model;
		TableChangeEvent tableRange = new TableChangeEvent(newModel,
		oldModel, -1, null, null,
				65536);
		documentEvent.setTableRange(tableRange);
		((WPDocument) document).fireInsertUpdate(documentEvent);
		
		return true;

	}

	//set all to null
	@Override
	public void dispose() {
		if (values != null) {
			for (int i = 0, len1 = values.length; i < len1; i++) {
				for (int j = 0, len2 = values[i].length; j < len2; j++) {
					values[i][j] = null;
				}
			}
		}
		extAttrIndexes = null;
		if (cells != null) {
			for (int i = 0, len = cells.length; i < len; i++) {
				for (int j = 0, len2 = cells[i].length; j < len2; j++) {
					if (cells[i][j] != null) {
						cells[i][j].dispose();
					}
					cells[i][j] = null;
				}
			}
		}
		cellStyles = null;
		if (cellRefs != null) {
			for (int i = 0, len = cellRefs.length; i < len; i++) {
				for (int j = 0, len2 = cellRefs[i].length; j < len2; j++) {
					if (cellRefs[i][j] != null) {
						((AttributedObject) cellRefs[i][j]).dispose();
					}
					cellRefs[i][j] = null;
				}
			}

		}
		if (rows != null) {
			for (int i = 0, len = rows.length; i < len; i++) {
				rows[i].dispose();
				rows[i] = null;
			}
		}
		model = null;
		sheet = null;
	}

	@Override
	protected void initBox() {
		sheet = TableUtils.getSheetByID(model.getDocument(), model.getSheetID());

		// Whole-range row sort keeps the row objects plus the sheet cells: column 0 holds column
		// -1 of the sheet and columns 1.. hold startCol..endCol, so each row is endCol - startCol
		// + 2 wide.
		if(wholeRange){
			if(!cellMode){
				int len = endRow - startRow + 1;
				rows = new TableRow[len];
				values = (Object[][]) Array.newInstance(Object.class, len, endCol - startCol
						+ 2);
				len = startRow;
				for (int i = 0; len <= endRow; i++, len++) {
					rows[i] = model.getRow(len);
					values[i][0] = sheet.getCell(len, -1);
					int j = 1;
					for(int k = startCol; k <= endCol; k++, j++){
						values[i][j] = sheet.getCell(len, k);
					}
				}
				return ;
			}else{
				startRow = 0;
				endRow = model.getEndRow();
			}
		}
		
		values = (Object[][]) java.lang.reflect.Array.newInstance(Object.class, endRow - startRow + 1, endCol
				- startCol + 1);
		extAttrIndexes = (int[][]) java.lang.reflect.Array.newInstance(Integer.TYPE, endRow - startRow + 1, endCol
				- startCol + 1);
		cells = (CellFormat[][]) java.lang.reflect.Array.newInstance(CellFormat.class, endRow - startRow + 1,
				endCol - startCol + 1);
		cellStyles = (int[][]) java.lang.reflect.Array.newInstance(Integer.TYPE, endRow - startRow + 1, endCol
				- startCol + 1);
		cellRefs = (SheetFormula[][]) java.lang.reflect.Array.newInstance(SheetFormula.class,
				endRow - startRow + 1, endCol - startCol + 1);

		for (int i = startRow, i2 = 0; i <= endRow; i2++, i++) {
			for (int j = startCol, j2 = 0; j <= endCol; j2++, j++) {
				TableCell cell = model.getCell(i, j);
				if (cell != null) {
					values[i2][j2] = cell.getCellValue();
					// 32708 is passed as given to getExtAttrIndex; the index is looked up at the
					// cell's range start, so merged cells use their top-left position.
					extAttrIndexes[i2][j2] = sheet.getExtAttrIndex(cell
							.getRange().getStartRow(), cell.getRange()
							.getStartColumn(), 32708);

					cells[i2][j2] = cell.getFormat();
					cellStyles[i2][j2] = cells[i2][j2].getBorderStyle();
					cellRefs[i2][j2] = TableRangeEditor
							.getEmbeddedCellValue(sheet,
									cell.getRange().getStartRow(),
									cell.getRange().getStartColumn());
				}
			}
		}
	}

	@Override
	protected void resetOneRow(int row, int newOffset, UndoEdit2 um) {
	    
		if (cellMode) {
			restoreColumn(row, newOffset, um);
			return;
		}
		
		Document2 document = model.getDocument();
		int sheetID = model.getSheetID();
		TableCell cell;
		if(wholeRange){
			if (document.getUndoFlag()) {
	            TableRow mRow = model.getRows().get(row);
	            RowReplaceUndo u = new RowReplaceUndo(model, row, mRow, rows[newOffset-startRow]);
	            if (um != null)
	                um.addEdit(u);
	        }
			// The saved row object replaces the model row at this index after the replacement is
			// added to um.
			model.getRows().set(row, rows[newOffset-startRow]);
			
			UndoEdit2 undo = document.getUndoFlag() ? (UndoEdit2) ClassFactory.newInstance(
					"emo.ss1.undo.UndoEdit$RangeContentEdit", sheet, Integer.valueOf(row), Integer.valueOf(-1),
					Integer.valueOf(row), Integer.valueOf(-1), Integer.valueOf(1)) : null;
			// Sheet column -1 is rewritten from snapshot slot 0 and columns startCol..endCol from
			// slots 1 onward.
			sheet.setCell(row, -1, (CellModel) values[newOffset - startRow][0], 1);
			//undo edit
			if (document.getUndoFlag() && um != null) {
				um.addEdit(undo);
			}
			int j = 1;
			for(int k = startCol; k <= endCol; k++, j++){
				undo = document.getUndoFlag() ? (UndoEdit2) ClassFactory.newInstance(
						"emo.ss1.undo.UndoEdit$RangeContentEdit", sheet, Integer.valueOf(row), Integer.valueOf(k),
						Integer.valueOf(row), Integer.valueOf(k), Integer.valueOf(1)) : null;
				sheet.setCell(row, k, (CellModel) values[newOffset - startRow][j], 1);
				//undo edit
				if (document.getUndoFlag() && um != null) {
					um.addEdit(undo);
				}
			}
			TableRow tRow = model.getRow(row);
			BasicRange range;
			// The moved row's cells still carry their old row numbers, so ranges shift by row -
			// newOffset, e.g. a row from 3 placed at 5 moves ranges by 2.
			int offset = row - newOffset;
			for(int i = tRow.getChildrenCount(); --i >= 0; ){
				TableCell ele = tRow.getCell(i);
				range = ele.getRange();
				// Range undo is recorded only when the row actually moved.
				if (document.getUndoFlag() && offset != 0) {
					ElementEdit undo2 = new ElementEdit(model, ele
							.getParent().getIndex(), ele
							.getIndex(), range.clone(), 1);
					if (um != null)
						um.addEdit(undo2);
				}
				range.setStartRow(range.getStartRow()+offset);
				range.setEndRow(range.getEndRow()+offset);
				ele.setRange(range);
			}
			return;
		}
		
		// row2 selects the snapshot row and k the snapshot column for grid column i.
		for (int i = startCol, k = 0, row2 = newOffset - startRow; i <= endCol; i++, k++) {
			cell = model.getCell(row, i);
			if (cell != null) {
				TableRangeEditor.setExtAttrWithUndo(document, sheetID,
						(emo.table.model.TableCell) cell, extAttrIndexes[row2][k], values[row2][k], um);
				if (AttrUtil.isSet(cellStyles[row2][k])) {
					cell.getFormat().setAlign(cellStyles[row2][k]);
				}
				if (cellRefs[row2][k] != null) {
					cell.getFormat().setBold(true);
					TableRangeEditor.setCellValueWithUndo(document, sheet,
							cell.getRange().getStartRow(), cell.getRange()
									.getStartColumn(), cellRefs[row2][k]);
				} else {
					cell.getFormat().setBold(false);
				}
			}
		}

	}

}
