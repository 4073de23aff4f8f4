/*
 * Lays out the label area of a pivot table along one orientation and writes it, plus per-data-item
 * totals, onto a worksheet. The constructor walks the fields level by level through buildLevel and
 * emitLevel over the source rows listed in the index map. Along the way it drops items with top-N,
 * top-percent or value-condition rules, orders items by aggregated values, and appends PivotField
 * nodes into cells[level][position] while cellCursor advances. Filtering writes -1 into the shared
 * index map for excluded source rows, and writeData and getValueRows skip those rows when they
 * aggregate. renderCells, lookupCell and collectColumnCells then read the finished grid.
 */
package emo.ss.model.pivot.model;

import app.formula.parser.FormulaParser2;

import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.groupcache.ColumnEntry;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.groupcache.LineCell;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.groupcache.PivotItemList;
import emo.ss.model.validation.ListItemData;
import emo.ss.model.render.SheetUtil;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.ss.filter.FilterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Every cell is added during construction, because addCell and the methods that call it are
 * private and reached only from the constructor. A changed layout therefore needs a new instance,
 * such as the one copyWith returns.
 */
public class PivotCellGrid
		implements PivotCellProvider {
	/**
	 * When true, each level becomes a sheet column and each position a sheet row; setGridCell
	 * receives the opposite flag.
	 */
	private boolean rowOriented;

	/**
	 * One entry per level, each either a LineItem or the single PivotItemList that holds the data
	 * items.
	 */
	private Vector<FieldDescriptor> items;

	/**
	 * Indexed as [field index][source row], giving the item id that row has for that field; -1
	 * marks a row removed by filtering, and the same arrays are read by every later aggregation.
	 */
	private int[][] indexMap;

	/**
	 * Only its size is used: it bounds data-item indexes in sorting and filters, and multiplies
	 * the subtotal cells in addIndexCells.
	 */
	private Vector<LineItem> sourceFields;

	private GroupedDataCache valueProvider;

	private PivotDataModel pivotDefinition;

	private boolean hasDataField;

	/**
	 * Level of the PivotItemList, or -1 when there is none.
	 */
	private int dataIndex;

	/**
	 * Data item whose branch buildLevel is currently laying out, or -1 outside such a loop;
	 * filterByCondition reads it.
	 */
	private int rowIndex;

	private int levelCount;

	/**
	 * Indexed as [level][position]; a null entry means that level has nothing at that position,
	 * such as the positions a parent's descendants occupy.
	 */
	private TreeNode[][] cells;

	/**
	 * Next free position; after construction it equals the length of every level array.
	 */
	private int cellCursor;

	/**
	 * Source rows that survive filtering at level 0, in order, used by writeData and getValueRows;
	 * it stays null on the early-return construction paths.
	 */
	private int[] columnOrder;

	/**
	 * Scratch arrays kept in parallel by sortFieldsByValue and swapEntries, so an item follows its
	 * key through every swap.
	 */
	private LineCell[] sortedFields;

	private double[] sortKeys;

	/**
	 * Reused by getValueRows and cleared at each call, so a vector returned earlier changes with
	 * the next call.
	 */
	private Vector<Object> cachedValues;

	/**
	 * Builds the whole grid. The steps are: find the data field; let items with height 0 sort
	 * themselves; take one of the early-return paths for a lone data field or a missing map;
	 * otherwise recurse from level 0 over every source row; then trim each level to cellCursor.
	 */
	public PivotCellGrid(Vector<FieldDescriptor> fields, Vector<LineItem> sources,
			                    PivotDataModel model, GroupedDataCache provider, int[][] itemIndexMap, boolean rowsFirst) {
		this.dataIndex = -1;

		this.rowIndex = -1;

		this.rowOriented = rowsFirst;

		this.items = fields;

		this.indexMap = itemIndexMap;

		this.sourceFields = sources;

		this.valueProvider = provider;

		this.pivotDefinition = model;

		int fieldCount = fields.size();

		// With no fields, cells stays null, so hasCells is false and renderCells writes only
		// headers.
		if (fieldCount == 0) return;

		for (int i = 0; i < fieldCount; i++) {
			FieldDescriptor currentField = fields.get(i);

			if (currentField instanceof PivotItemList) {
				this.dataIndex = i;

				this.hasDataField = true;
			} else if (currentField != null) {

				LineItem lineItem = (LineItem) currentField;

				// Height 0 makes sortFieldsByValue return early, so these items are put in order
				// here by the item itself instead.
				if (!lineItem.isHidden() && lineItem.getSortOrder() != 0 &&
						    lineItem.getHeight() == 0) {

					lineItem.sort();
				}
			}
		}

		// A lone data field in column orientation gets no cells at all; hasDataField is still set
		// so callers treat the grid as holding values.
		if ((model.collapseSingle) && (!rowsFirst) && (fieldCount == 1) && (this.dataIndex == 0)) {
			this.hasDataField = true;

			return;
		}

		// Runs only after the empty-field return, because countLevels reads the fields.
		this.levelCount = countLevels(fields);

		// Without a map, only a grid holding nothing but the data field is built; in every other
		// case cells stays null.
		if (itemIndexMap == null) {
			if ( (fieldCount == 1) && (this.hasDataField) && (this.dataIndex == 0)) {
				PivotItemList dataItemList = (PivotItemList) fields.get(0);


				this.cells = new TreeNode[1][1];

				int lineCount = sources.size();

				for (int i = 0; i < lineCount; i++) {
					this.rowIndex = i;

					// Adds one data-item cell per entry of sources. addCell grows the single-slot
					// array by doubling as the cursor passes its end.
					addCell(-1, 0, i, (byte) 3, dataItemList.getType(i), null);

					// A span of 1 marks each data-item cell as covering only its own position.
					if (this.cells[0][this.cellCursor] != null)

						this.cells[0][this.cellCursor].setLevel(1);
					this.cellCursor += 1;
				}
			}
			return;
		}

		// Each level starts with one slot. The non-zero start matters because addCell doubles the
		// cursor to size the new array, and a cursor of 0 would give an empty one.
		this.cells = new TreeNode[fieldCount][1];

		// The number of source rows is read from the first field's map row; the start list is the
		// identity 0..n-1.
		int fieldCount2 = itemIndexMap[0].length;

		this.columnOrder = new int[fieldCount2];

		for (int i = 0; i < fieldCount2; i++) this.columnOrder[i] = i;

		// buildLevel returns the row list after any level-0 filter, or null when that filter
		// leaves nothing.
		this.columnOrder = buildLevel(this.items, 0, this.columnOrder, false, true);

		int i = this.cells.length;

		// The doubling in addCell leaves levels longer than needed, and some levels never reach
		// the final cursor. Copying each level into exactly cellCursor slots gives every level the
		// same length, with unreached positions left null.
		while (--i >= 0) {
			if (this.cells[i].length == this.cellCursor) continue;

			TreeNode[] TreeNode = new TreeNode[this.cellCursor];

			System.arraycopy(this.cells[i], 0, TreeNode, 0,

					Math.min(this.cellCursor, this.cells[i].length));
			this.cells[i] = TreeNode;
		}

		// The sort scratch is dropped once the layout is built, since nothing outside construction
		// sorts.
		if (this.sortedFields != null) {
			this.sortedFields = null;
			this.sortKeys = null;
		}
	}

	/**
	 * Lays out the deepest level. For a LineItem, each kept item becomes one cell at its own
	 * position. For the data field, each data item becomes a type-3 cell. No recursion and no span
	 * setting happen here.
	 */
	private int[] emitLevel(int[] rowsToPrint, int level, boolean isHidden, boolean addCells) {
		FieldDescriptor currentField = this.items.get(level);

		if (currentField instanceof LineItem) {
			LineItem lineItem = (LineItem) currentField;

			int fieldIndex = lineItem.getIndex();

			LineCell[] dataList = null;

			// An item list with rules is reduced first; it may come back null, for example when
			// topPercentFilter finds no numeric values.
			if (lineItem.hasRulesOrMarked(false))

				dataList = getFilteredData(lineItem, rowsToPrint);

			else
				dataList = lineItem.getData();

			// A hidden field, an empty result or a probe call with addCells false adds nothing and
			// hands back the rows unchanged.
			if ((lineItem.isHidden()) || (dataList == null) || (!addCells)) {
				return rowsToPrint;
			}

			sortFieldsByValue(dataList, rowsToPrint, lineItem);

			// A field whose index lies outside the map has no row ids to match, so its items are
			// sorted but get no cells.
			if (fieldIndex >= this.indexMap.length) return rowsToPrint;

			int[] fieldIndexMap = this.indexMap[fieldIndex];

			boolean filtered = lineItem.isFiltered();

			for (int i = 0; i < dataList.length; i++) {
				LineCell currentFieldData = dataList[i];

				// A dirty item is skipped without advancing the cursor, so the next item takes its
				// position.
				if (currentFieldData.isDirty()) continue;

				int dataFieldIndex = currentFieldData.getCellId();

				// Column entries are always placed, carrying their key as the subtype.
				if ((currentFieldData instanceof ColumnEntry)) {
					addCell(fieldIndex, level, dataFieldIndex, (byte) 4, ((ColumnEntry) currentFieldData).getKey(), null);
				} else {
					// When the row list applies and the field is unfiltered, has rules, or follows
					// a level whose field the data cache reports as grouped, an item is kept only
					// if at least one listed row maps to it. Otherwise every item is placed.
					if (((!isHidden) || (rowsToPrint != null)) && ((!filtered) ||
							       (lineItem.hasRules()) ||
							       ((level > 0) && (this.pivotDefinition.getDataCache().isGrouped(this.items.get(level - 1).getFieldIndex()))))) {
						boolean added = false;

						for (int j = 0; j < rowsToPrint.length; j++) {
							// A null map row counts as no match, so the item is dropped.
							if ((fieldIndexMap == null) || (dataFieldIndex != fieldIndexMap[rowsToPrint[j]])) continue;
							added = true;
							break;
						}

						// items without a matching source row get no cell
						if (!added) {
							continue;
						}
					}

					addCell(fieldIndex, level, dataFieldIndex, (byte) 1, -1, null);
				}

				// The cursor advances only for placed items, because the dropped branches continue
				// before reaching this line.
				this.cellCursor += 1;
			}
		} else if ((currentField instanceof PivotItemList)) {
			PivotItemList varList = (PivotItemList) currentField;

			int displayableItems = varList.getSize();

			// Each data item gets its own position, and the aggregation type is stored as the
			// subtype.
			for (int i = 0; i < displayableItems; i++) {
				addCell(-1, level, i, (byte) 3, varList.getType(i), null);

				this.cellCursor += 1;
			}
		}

		return rowsToPrint;
	}

	/**
	 * Recursively lays out level and the levels below for the given source rows, and returns the
	 * rows that remain after this level's filter. With addCells false it only probes: it filters,
	 * sorts and returns rows but adds no cells. Each placed item's span is stored through
	 * setLevel.
	 */
	private int[] buildLevel(Vector<FieldDescriptor> itemList, int level, int[] availableRows, boolean isHidden, boolean addCells) {
		// The deepest level is handed to emitLevel, and the rows come back unfiltered at that
		// point.
		if (level == itemList.size() - 1) {
			emitLevel(availableRows, level, isHidden, addCells);

			return availableRows;
		}

		FieldDescriptor currentField = itemList.get(level);

		if ((currentField instanceof LineItem)) {
			// Outside a hidden branch, an empty row set returns null, which callers read as no
			// data under the parent item.
			if ((availableRows == null) && (!isHidden)) {
				return null;
			}

			LineItem lineItem = (LineItem) currentField;

			// A hidden field contributes no cells and passes the rows through, so its children sit
			// directly under the previous level.
			if (lineItem.isHidden()) return availableRows;

			int fieldIndex = lineItem.getIndex();

			LineCell[] sortedFields = null;

			if (lineItem.hasRulesOrMarked(false)) {
				sortedFields = getFilteredData(lineItem, availableRows);

				if (!isHidden) {
					// Excluded rows are written as -1 into the shared map, but only outside hidden
					// branches. Those branches are laid out even without rows and must not remove
					// data.
					availableRows = filterIndices(availableRows, fieldIndex, sortedFields);
				}

			} else {

				sortedFields = lineItem.getData();
			}

			// In probe mode, or when filtering leaves nothing, the reduced row list is the whole
			// result.
			if ((!addCells) || (sortedFields == null)) return availableRows;

			sortedFields = sortFieldsByValue(sortedFields, availableRows, lineItem);

			boolean isFrozen = lineItem.isFrozen();


			boolean isFiltered = lineItem.isFiltered();


			boolean isLocked = false;

			// Only in row orientation does a field's isLocked() add a blank position after each of
			// its items, as done at the end of the loop.
			if (this.rowOriented) isLocked = lineItem.isLocked();


			boolean canCollapse = false;

			// In row orientation without table layout, an item node gets a position of its own
			// ahead of its descendants; otherwise its first descendant shares the item's position
			// on the level below.
			if ((this.rowOriented) && (!lineItem.isTable())) canCollapse = true;

			if (canCollapse) {
				lineItem.isVisible();
			}

			// This is true when this level sits directly above a data field that is the last
			// level; such items are never laid out collapsed.
			boolean isSingleRowLevelOnValueCol = (level == itemList.size() - 2) && (this.dataIndex == itemList.size() - 1);


			int[] filter = lineItem.getFilterIds();

			// When true, the expanded branch adds no subtotal cells for this field.
			boolean isSingleRowLevelOnDataCol = (canCollapse) && (lineItem.isSortable()) && (filter.length <= 1) && ((
					this.sourceFields.size() <= 1) || (!this.hasDataField));



			for (int i = 0; i < sortedFields.length; i++) {
				LineCell currentFieldData = sortedFields[i];


				if (currentFieldData.isDirty()) continue;

				int dataFieldIndex = currentFieldData.getCellId();

				// These are the listed rows whose id at this field equals the item's id, or null
				// when none match.
				int[] matchingRows = selectIndices(availableRows, fieldIndex, currentFieldData);


				// The start position is saved so that a rejected item can be rewound and its span
				// can be measured afterwards.
				int index = this.cellCursor;

				boolean isColumnEntry = false;

				isColumnEntry = (currentFieldData instanceof ColumnEntry);

				// An item without rows is still drawn when it is a column entry, when it lies
				// inside a hidden branch, or when its field is filtered.
				boolean bDraw = (isColumnEntry) || (matchingRows != null) || (isHidden) || (isFiltered);

				if (!bDraw) continue;

				// An item whose isLocked() is true is laid out with expanded set to false. Its
				// descendants are only probed for rows, and no cells are added for them.
				if ((currentFieldData.isLocked()) && (!isSingleRowLevelOnValueCol)) {
					// If the data field lies below this level, the collapsed item still shows one
					// cell per data item, so its values stay visible.
					if ((this.hasDataField) && (this.dataIndex > level)) {
						int[] ret = buildLevel(itemList, level + 1, matchingRows,
								(isColumnEntry) || (isHidden) || ((isFiltered) && (matchingRows == null)), false);

						// An item left with no rows is undone by rewinding the cursor, so the next
						// item reuses this position.
						if ((ret == null) && (!isColumnEntry) && (!isFiltered) && (!isHidden)) {
							this.cellCursor = index;
							continue;
						}

						if (isColumnEntry)
						{
							addCell(fieldIndex, level, currentFieldData.getCellId(), (byte) 4, ((ColumnEntry) currentFieldData).getKey(), ret);
						}
						else
						{
							addCell(fieldIndex, level, currentFieldData.getCellId(), (byte) 1, 0, ret);
						}

						((PivotField) this.cells[level][this.cellCursor]).expanded = false;


						// Without this step, the item cell and the first data-item cell share a
						// position, each on its own level.
						if (canCollapse) {
							this.cellCursor += 1;
						}

						// Every data-item cell carries the probed rows so its value can be
						// aggregated over this item's rows.
						PivotItemList ds = (PivotItemList) itemList.get(this.dataIndex);

						int m = ds.getSize();

						for (int k = 0; k < m; k++) {
							addCell(-1, this.dataIndex, k, (byte) 3, ds.getType(k), ret);

							this.cellCursor += 1;
						}
					} else {
						// With no data field below, the collapsed item needs only its own cell.
						int[] ret = buildLevel(itemList, level + 1, matchingRows,
								(isColumnEntry) || (isHidden) || ((isFiltered) && (matchingRows == null)), false);

						if (isColumnEntry)
						{
							addCell(fieldIndex, level, dataFieldIndex, (byte) 4, ((ColumnEntry) currentFieldData).getKey(), ret);
						}
						else
						{
							addCell(fieldIndex, level, dataFieldIndex, (byte) 1, 0, ret);
						}

						((PivotField) this.cells[level][this.cellCursor]).expanded = false;

						// Passing collapsable false makes addIndexCells only advance the cursor by
						// one, reserving the item's single position.
						addIndexCells(fieldIndex, filter, level, currentFieldData, false, ret);
					}
				}
				else {
					// Reserves the item's own position, so its descendants start one position
					// later.
					if (canCollapse) {
						this.cellCursor += 1;
					}
					// Descendants are built first, because the item's span and any repeated labels
					// depend on where they end.
					int[] ret = buildLevel(itemList, level + 1, matchingRows, 
							(isColumnEntry) || (isHidden) || ((isFiltered) && (matchingRows == null)), true);


					// An item whose descendants hold no rows is rewound like a rejected collapsed
					// item, unless it is a column entry, filtered or inside a hidden branch.
					if ((ret == null) && (!isColumnEntry) && (!isFiltered) && (!isHidden)) {
						this.cellCursor = index;
						continue;
					}

					// The end of the descendants is kept and the cursor is moved back, so that the
					// item node lands at its start position. For example, index 4 with two
					// children at 5 and 6 gives childEnd 7.
					int childEnd = this.cellCursor;
					this.cellCursor = index;

					if (isColumnEntry) {
						addCell(fieldIndex, level, dataFieldIndex, (byte) 4, ((ColumnEntry) currentFieldData).getKey(), ret);
					}
					else
					{
						addCell(fieldIndex, level, dataFieldIndex, (byte) 1, 0, ret);
					}


					// a frozen item repeats itself on every row it spans
					if (isFrozen) {
						// With index 4 and childEnd 7, type-5 cells go to positions 5 and 6, so
						// every position of the span carries a copy.
						while (this.cellCursor < childEnd - 1) {
							this.cellCursor += 1;

							addCell(fieldIndex, level, dataFieldIndex, (byte) 5, -1, null);
						}
					}

					// The cursor jumps past the descendants again before any subtotal cells are
					// appended.
					this.cellCursor = childEnd;

					if (!isSingleRowLevelOnDataCol) {
						// The condition reduces to ret being non-null, or the field being
						// filtered, or the item being a column entry.
						if ((ret != null) || ((ret == null) && (isFiltered)) || ((ret == null) && (isColumnEntry)))

							addIndexCells(fieldIndex, filter, level, currentFieldData, true, ret);
					}
				}

				// The span counts every position from the item to the current cursor. With index 4
				// and the cursor at 8, the span is 4, subtotal cells included.
				if (this.cells[level][index] != null)
					this.cells[level][index].setLevel(this.cellCursor - index);

				// Leaves one empty position after each item of a field whose isLocked() is true in
				// row orientation.
				if (isLocked)
					this.cellCursor += 1;
			}
		} else {
			// A data field above the last level adds cells only in build mode; a probe returns the
			// rows untouched.
			if (!addCells) return availableRows;

			PivotItemList dataList = (PivotItemList) currentField;

			LineItem item = dataList.getItem(0);

			boolean canCollapse = false;

			if ((this.rowOriented) && (!item.isTable())) canCollapse = true;




			int dataFieldSize = dataList.getSize();

			// rowIndex names the data item whose branch is being built, so that filterByCondition
			// below it applies only rules for that data item. The outer value is restored
			// afterwards for nested calls.
			int savedRowIndex = this.rowIndex;

			for (int i = 0; i < dataFieldSize; i++) {
				this.rowIndex = i;

				int index = this.cellCursor;

				// Every data item gets the same row set; the levels below are repeated once per
				// data item.
				addCell(-1, level, i, (byte) 3, dataList.getType(i), availableRows);

				if (canCollapse) {
					this.cellCursor += 1;
				}

				buildLevel(itemList, level + 1, availableRows, isHidden, addCells);


				if (this.cells[level][index] != null) {
					// The span covers the data-item cell and all positions its repeated
					// descendants used.
					this.cells[level][index].setLevel(this.cellCursor - index);
				}
			}

			this.rowIndex = savedRowIndex;
		}
		return availableRows;
	}

	/**
	 * Writes one grid node to the sheet at its level and position. It merges the level's number
	 * format and attribute first, then writes the node's display text.
	 */
	private void setGridCell(Worksheet sheet, int offsetRow, int offsetCol, TreeNode cell, boolean isDataOriented, int fieldIndex, int cellIndex, int numberFormatIndex, CellAttrSource attrSource, PivotDataModel model, DCellAttr attribute) {
		if (cell == null) return;

		int rowIndex;
		// Column orientation maps level to row and position to column. With offsets (5,2), level 1
		// and position 3, that gives row 6, column 5; row orientation gives row 8, column 3.
		if (isDataOriented) rowIndex = offsetRow + fieldIndex; else
			rowIndex = offsetRow + cellIndex;

		int columnIndex;
		if (isDataOriented) columnIndex = offsetCol + cellIndex; else
			columnIndex = offsetCol + fieldIndex;

		// A cell past row 65535 or column 16383 is skipped entirely, including its format.
		if ((rowIndex > 65535) || (columnIndex > 16383)) {
			return;
		}

		if (numberFormatIndex >= 0) {
			int oldAttrIndex = sheet.getAttrIndex(rowIndex, columnIndex);

			// The format index is merged into whatever attribute the cell already holds, not
			// written over it.
			int idx = ((EditDispatcher) attrSource).setNumberOptions(oldAttrIndex, numberFormatIndex);

			sheet.setAttrIndex(rowIndex, columnIndex, idx, 0);
		}

		if (attribute != null) {
			sheet.setAttribute(rowIndex, columnIndex, attribute, 0);
		}




		sheet.setCellValue(rowIndex, columnIndex, 
				((PivotField) cell).getDisplayText(
				model, this.hasDataField));
	}

	/**
	 * Stores a new PivotField at cells[level][cellCursor] without moving the cursor; callers
	 * decide how far to advance. Types 1 and 3 ignore subType. Type 4 carries a column entry's
	 * key, type 2 a subtotal code and type 5 a repeated label. Any other type stores nothing.
	 */
	private void addCell(int fieldIndex, int level, int cellIndex, byte type, int subType, int[] childCells) {
		// Grows to twice the cursor: a level of length 1 reaching cursor 1 becomes length 2, then
		// 4 at cursor 2. The start length of 1 keeps the cursor above 0 when this happens.
		if (this.cells[level].length <= this.cellCursor) {
			TreeNode[] c = new TreeNode[this.cellCursor * 2];

			System.arraycopy(this.cells[level], 0, c, 0, this.cells[level].length);

			this.cells[level] = c;
		}

		switch (type) {
			case 1:
				this.cells[level][this.cellCursor] = new PivotField((byte) 1, fieldIndex, cellIndex, childCells);

				break;
			case 4:
				this.cells[level][this.cellCursor] = new PivotField((byte) 4, fieldIndex, cellIndex, subType, childCells);

				break;
			case 3:
				this.cells[level][this.cellCursor] = new PivotField((byte) 3, fieldIndex, cellIndex, childCells);

				break;
			case 2:
				this.cells[level][this.cellCursor] = new PivotField((byte) 2, fieldIndex, cellIndex, subType, childCells);

				break;
			case 5:
				this.cells[level][this.cellCursor] = new PivotField((byte) 5, fieldIndex, cellIndex, null);
		}
	}

	/**
	 * Passes no index array, and with sortOnly false the sortedFields scratch is permuted along
	 * with the keys.
	 */
	private void sortDoubles(double[] values, int startIndex, int endIndex, boolean isDescending, boolean sortOnly) {
		quickSortKeys(values, null, startIndex, endIndex, isDescending, sortOnly);
	}

	/**
	 * Recursive in-place sort of values[startIndex..endIndex]. The pivot element is swapped toward
	 * each out-of-place value, so the pivot index moves and ends where the element belongs. With
	 * isDescending true the range ends ascending: [3,1,2] becomes [1,2,3]. With false it ends
	 * descending. Each caller pairs the flag with matching threshold logic.
	 */
	private void quickSortKeys(double[] values, int[] valueIndexes, int startIndex, int endIndex, boolean isDescending, boolean sortOnly) {
		if (startIndex >= endIndex) {
			return;
		}

		// Addition binds before the unsigned shift, so this is the midpoint; the unsigned shift
		// keeps a sum past the int range positive.
		int pivot = endIndex + startIndex >>> 1;
		int left = startIndex;
		int right = endIndex;

		while (left < right) {
			// Scans left of the pivot for a value that belongs after it, swaps it, and makes its
			// slot the new pivot.
			for (; left < pivot; left++) {
				if (isDescending) {
					if (!(values[left] > values[pivot])) {
						continue;
					}
				}
				else if (!(values[left] < values[pivot])) {
					continue;
				}

				swapEntries(values, left, pivot, sortOnly, valueIndexes);

				pivot = left;

				break;
			}

			// Scans right of the pivot from the end for a value that belongs before it, with the
			// same pivot move.
			for (; pivot < right; right--) {
				if (isDescending) {
					if (!(values[pivot] > values[right])) {
						continue;
					}
				}
				else if (!(values[pivot] < values[right])) {
					continue;
				}

				swapEntries(values, right, pivot, sortOnly, valueIndexes);

				pivot = right;

				break;
			}
		}

		// The pivot is now in its final place, so only the two sides remain to sort.
		quickSortKeys(values, valueIndexes, startIndex, pivot - 1, isDescending, sortOnly);

		quickSortKeys(values, valueIndexes, pivot + 1, endIndex, isDescending, sortOnly);
	}

	/**
	 * Puts items in order by the aggregated value of one data item over sourceIndexes, writes the
	 * new order back into the array it was given, and returns that same array.
	 */
	private LineCell[] sortFieldsByValue(LineCell[] sourceCells, int[] sourceIndexes, LineItem sortField) {
		int sortOrder = sortField.getSortOrder();

		// No sort order, or no data items, leaves the order as given.
		if ((sortOrder == 0) ||
				    (this.sourceFields.size() == 0)) return sourceCells;

		int cellCount = sourceCells.length;

		int height = sortField.getHeight();

		boolean isDescending = sortOrder == 1;


		// Height is 1-based into the data items. Height 0, which the constructor already sorted,
		// and any height beyond the count fall out here, as does a list of one item.
		int fieldHeight = height - 1;


		if ((fieldHeight < 0) || (fieldHeight >= this.sourceFields.size()) || (cellCount <= 1)) {
			return sourceCells;
		}

		// The scratch arrays are reused while they are long enough; when the key array is too
		// short, both are replaced together so they keep the same length.
		if (this.sortedFields == null) {
			this.sortedFields = new LineCell[cellCount];
			this.sortKeys = new double[cellCount];
		} else if (this.sortKeys.length < cellCount) {
			this.sortKeys = new double[cellCount];
			this.sortedFields = new LineCell[cellCount];
		}

		PivotItemList dataList = this.pivotDefinition.getItemList();

		// The sort key is the data item at fieldHeight, aggregated over the rows that map to each
		// item.
		int dataFieldIndex = dataList.getItem(fieldHeight).getIndex();

		int aggregationType = dataList.getType(fieldHeight);

		int itemIndex = sortField.getIndex();

		for (int i = 0; i < cellCount; i++) {
			Object v = computeValue(sourceIndexes, sourceCells[i].getCellId(), itemIndex, dataFieldIndex, aggregationType);



			if (!(v instanceof Number)) {
				// A missing or non-numeric value gets the extreme that sorts last in either
				// direction. With isDescending true the sort is ascending and MAX_VALUE goes last;
				// otherwise the sort is descending and the negative maximum goes last.
				this.sortKeys[i] = (isDescending ? Double.MAX_VALUE : -1.7976931348623157E308D);
			}
			else
			{
				this.sortKeys[i] = ((Number) v).doubleValue();
			}

			this.sortedFields[i] = sourceCells[i];
		}

		sortDoubles(this.sortKeys, 0, cellCount - 1, isDescending, false);

		// sortedFields was permuted alongside the keys, so copying it back applies the new order.
		for (int i = 0; i < cellCount; i++) {
			sourceCells[i] = this.sortedFields[i];
		}
		return sourceCells;
	}

	/**
	 * Swaps two keys, the matching entries of an optional index array and, unless sortOnly is set,
	 * the matching sortedFields entries, keeping all of them aligned.
	 */
	private void swapEntries(double[] destCells, int firstIndex, int secondIndex, boolean sortOnly, int[] destIndexes) {
		double temp = destCells[firstIndex];

		destCells[firstIndex] = destCells[secondIndex];

		destCells[secondIndex] = temp;

		if (destIndexes != null) {
			int temp2 = destIndexes[firstIndex];

			destIndexes[firstIndex] = destIndexes[secondIndex];

			destIndexes[secondIndex] = temp2;
		}

		if (sortOnly) return;

		LineCell tempO = this.sortedFields[firstIndex];

		this.sortedFields[firstIndex] = this.sortedFields[secondIndex];

		this.sortedFields[secondIndex] = tempO;
	}

	/**
	 * Keeps only the source rows whose item at fieldIndex is among fieldCells. Every dropped row
	 * is also marked -1 in every field's map, so later aggregation skips it. The input array is
	 * returned as it is when nothing is dropped.
	 */
	private int[] filterIndices(int[] sourceIndexes, int fieldIndex, LineCell[] fieldCells) {
		int[] ret = null;

		// A null item list means the filter kept nothing, so every listed row is marked excluded
		// and null is returned.
		if (fieldCells == null) {
			for (int i = 0; i < sourceIndexes.length; i++) {
				for (int j = 0; j < this.indexMap.length; j++) {
					if (this.indexMap[j] != null) this.indexMap[j][sourceIndexes[i]] = -1;
				}

			}

			return null;
		}

		int nBytes = 0;

		for (int i = 0; i < sourceIndexes.length; i++) {
			int index = this.indexMap[fieldIndex][sourceIndexes[i]];

			boolean flag = false;

			for (int j = fieldCells.length; --j >= 0;) {
				if (fieldCells[j].getCellId() == index) {
					flag = true;

					break;
				}
			}

			if (!flag) {
				for (int j = 0; j < this.indexMap.length; j++) {
					if (this.indexMap[j] != null) this.indexMap[j][sourceIndexes[i]] = -1;
				}

				// The result array is made only at the first drop, with the kept prefix copied in.
				// For rows [0,1,2] with row 1 dropped, it starts as [0] and then receives 2.
				if (ret == null) {
					ret = new int[sourceIndexes.length];

					System.arraycopy(sourceIndexes, 0, ret, 0, nBytes);
				}
			} else {
				if (ret != null) ret[nBytes] = sourceIndexes[i];

				nBytes++;
			}
		}

		// nBytes counts the kept rows, so the result is cut to [0,2] in that example.
		if (ret != null) {
			int[] temp = new int[nBytes];

			System.arraycopy(ret, 0, temp, 0, nBytes);

			sourceIndexes = temp;
		}



		return sourceIndexes;
	}

	/**
	 * Aggregates every non-dirty item over the allowed rows and packs only the numeric results
	 * into filteredCells and numericItems at matching indexes. It returns how many were packed,
	 * and the arrays must be at least as long as valueCells.
	 */
	private int collectNumericItems(int[] allowedSourceRows, LineCell[] valueCells, int fieldIndex, int fieldToAggregate, int aggregationType, LineCell[] filteredCells, double[] numericItems) {
		int cellCount = valueCells.length;
		int nBytes = 0;


		for (int i = 0; i < cellCount; i++) {
			if (valueCells[i].isDirty()) continue;

			Object value = computeValue(allowedSourceRows, valueCells[i].getCellId(), fieldIndex, fieldToAggregate, aggregationType);



			// Null and non-numeric aggregates are left out, so those items cannot pass a top-N or
			// top-percent rule.
			if ((value != null) && ((value instanceof Number))) {
				filteredCells[nBytes] = valueCells[i];

				numericItems[nBytes] = ((Number) value).doubleValue();



				nBytes++;
			}
		}


		return nBytes;
	}

	/**
	 * Starts from the field count and subtracts one for each field before the last whose
	 * visibility flag is set; for the data field that flag is read from its first item. With three
	 * fields whose first two are visible LineItems, the count is 1.
	 */
	private int countLevels(Vector<FieldDescriptor> itemList) {
		int levelCount = itemList.size();

		for (int i = 0; i != itemList.size() - 1; i++) {
			FieldDescriptor currentField = itemList.get(i);
			if (((currentField instanceof LineItem)) && (currentField.isVisible()))
				levelCount--;
			else if (((currentField instanceof PivotItemList)) && (i != itemList.size() - 1) &&

					(((PivotItemList) currentField).getItem(0).isVisible())) levelCount--;
		}
		return levelCount;
	}

	/**
	 * value == value is false only for NaN, so NaN never passes. With ascending true, values at or
	 * above the threshold pass; otherwise values at or below it.
	 */
	private boolean isWithinThreshold(double value, double threshold, boolean ascending) {
		if (ascending) {
			if ((value == value) && (value >= threshold))
				return true;
		} else {
			if ((value == value) && (value <= threshold))
				return true;
		}
		return false;
	}


	/**
	 * Appends subtotal cells of type 2 after an expanded item, one per filter id, and advances the
	 * cursor past each. Called with collapsable false, it only reserves one position for the item.
	 */
	private void addIndexCells(int fieldIndex, int[] fieldValueIds, int level, LineCell currentField, boolean collapsable, int[] rawIndexes) {
		// Nothing is added when there are no filter ids, or when this is the level directly above
		// a data field that is the last level.
		if ((collapsable) && (fieldValueIds != null) && (fieldValueIds.length > 0) && ((
				this.dataIndex != this.items.size() - 1) || (level != this.items.size() - 2))) {
			int ff = currentField.getCellId();

			// With no data field, or with the data field at or above this level, one subtotal is
			// added per filter id, carrying the id plus 1.
			if ((!this.hasDataField) || (this.dataIndex <= level)) {
				for (int i = 0; i < fieldValueIds.length; i++) {
					addCell(fieldIndex, level, ff, (byte) 2, fieldValueIds[i] + 1, rawIndexes);



					this.cellCursor += 1;
				}
			} else
				for (int v = 0; v < fieldValueIds.length; v++) {
					// When the data field lies below, each filter id is repeated once per data
					// item. Filter id 2 with u 0 gives 3 | 64 = 67.
					for (int u = 0; u < this.sourceFields.size(); u++) {
						// the data item number is packed above the low six bits
						addCell(fieldIndex, level, ff, (byte) 2, fieldValueIds[v] + 1 | u + 1 << 6, rawIndexes);



						this.cellCursor += 1;
					}
				}
		}
		// A collapsed item gets exactly one position from this call.
		if (!collapsable) this.cellCursor += 1;
	}

	/**
	 * Totals the aggregated values of all given items over the allowed rows, skipping null and
	 * non-numeric results; dirty items are not skipped here.
	 */
	private double sumValues(int[] rowsToConsider, LineCell[] sourceFields, int fieldIndex, int fieldToAggregate, int aggregationType) {
		double sum = 0.0D;

		for (LineCell currentField : sourceFields)
		{



			Object value = computeValue(rowsToConsider, currentField.getCellId(), fieldIndex, fieldToAggregate, aggregationType);



			if ((value != null) && ((value instanceof Number)))
				sum += ((Number) value).doubleValue();
		}
		return sum;
	}

	/**
	 * Writes a total, replacing null with the blank text or 0 and replacing an error with the
	 * error text when those options are set. It never writes a null or an empty string.
	 */
	private void setCellValueOrDefault(Worksheet sheet, int rowIndex, int columnIndex, Object value) {
		Object v = value;

		if (value == null) {
			if (this.pivotDefinition.isShowEmptyText())
				v = this.pivotDefinition.getBlankText();
			else
				v = Long.valueOf(0L);
		}
		else if (((value instanceof FormulaCommonError)) && (this.pivotDefinition.isShowErrorText())) {
			v = this.pivotDefinition.getErrorText();
		}








		if ((v != null) && ((!(v instanceof String)) || (((String) v).length() != 0)))

			sheet.setCellValue(rowIndex, columnIndex, v); }

	/**
	 * Applies the field's rule found under 4, choosing top-N for type 1 and top-percent for types
	 * 2 and 3. If that does not return, it applies the rule found under 6 as a value condition.
	 * The item list comes back unchanged when no such rule applies or there are no data items.
	 */
	private LineCell[] getFilteredData(LineItem field, int[] availableRows) { LineCell[] ret = field.getData();

		if (this.sourceFields.size() == 0) return ret;

		int fieldIndex = field.getIndex();

		ListItemData rule = field.findRule(4);

		if (rule != null) {
			int ruleType = rule.getType();

			if (ruleType == 1) return topNFilter(ret, fieldIndex, availableRows, rule);

			if ((ruleType == 2) || (ruleType == 3))
				return topPercentFilter(ret, fieldIndex, availableRows, rule);
		}
		rule = field.findRule(6);

		if (rule != null) return filterByCondition(ret, fieldIndex, availableRows, rule);
		return ret;
	}

	/**
	 * Aggregates one data field over the allowed source rows that map to item rowId of the source
	 * field. A hidden data field is read through its group id, and any other through its own item
	 * id for each row.
	 */
	private Object computeValue(int[] rowsToConsider, int rowId, int sourceFieldIndex, int aggregateFieldIndex, int aggregationType) {
		Vector<Object> aggregatedValues = new Vector<>();

		int[] fieldMap = this.indexMap[sourceFieldIndex];

		LineItem itemToAggregate = this.pivotDefinition.getLineItem(aggregateFieldIndex);

		// No row list means no value; callers treat null as non-numeric.
		if (rowsToConsider == null) return null;

		for (int i = 0; i < rowsToConsider.length; i++) {
			// A rowId of -1 matches nothing, which leaves an empty list for the aggregate.
			if ((rowId == -1) || (fieldMap[rowsToConsider[i]] != rowId)) continue;

			Object val = null;

			if (itemToAggregate.isHidden()) {
				SheetObjects p = this.valueProvider.findPivotFor(this.pivotDefinition);

				int gid = itemToAggregate.getGroupId();

				val = this.valueProvider.getFilterValue(p, gid, rowsToConsider[i]);
			}
			else {
				val = this.valueProvider.getValue2(aggregateFieldIndex, this.indexMap[aggregateFieldIndex][rowsToConsider[i]]);
			}


			aggregatedValues.add(val);
		}

		return SheetUtil.aggregate(aggregationType, aggregatedValues, 0, aggregatedValues.size());
	}

	/**
	 * Keeps the N items with the highest or lowest aggregated values, N coming from the rule's
	 * alignment. When the numeric items do not exceed N, every item is kept, including non-numeric
	 * ones.
	 */
	private LineCell[] topNFilter(LineCell[] fieldCells, int sourceFieldIndex, int[] allowedSourceRows, ListItemData rule) {
		int nColumns = rule.getAlignment();

		int fieldCount = fieldCells.length;

		if (nColumns >= fieldCount) {
			return fieldCells;
		}

		// The rule's lower bound names the data item used to rank; when it is out of range the
		// list is left unfiltered.
		int frommFiedlIndex = rule.getLowerBound();

		if ((frommFiedlIndex < 0) || (frommFiedlIndex >= this.sourceFields.size())) return fieldCells;

		PivotItemList dataList = this.pivotDefinition.getItemList();

		int fidldToAggregate = dataList.getItem(frommFiedlIndex).getIndex();

		// A rule ranking by a hidden data field leaves the list unfiltered.
		if (this.pivotDefinition.getLineItem(fidldToAggregate).isHidden()) {
			return fieldCells;
		}

		int aggregationType = dataList.getType(frommFiedlIndex);

		LineCell[] filteredCells = new LineCell[fieldCount];

		double[] numericItems = new double[fieldCount];

		int nBytes = collectNumericItems(allowedSourceRows, fieldCells, sourceFieldIndex, fidldToAggregate, aggregationType, filteredCells, numericItems);




		if (nBytes <= nColumns) {
			return fieldCells;
		}

		// isLocked() on the rule chooses the direction. True sorts ascending and keeps values at
		// or above the threshold, that is the largest; false keeps the smallest.
		boolean isDescending = rule.isLocked();

		double[] sortedItems = numericItems.clone();

		sortDoubles(sortedItems, 0, nBytes - 1, isDescending, true);



		// For values [5,3,9,3] and N 2: ascending [3,3,5,9] gives threshold 5 and keeps 5 and 9.
		// Descending [9,5,3,3] gives threshold 3 and keeps both 3s. Ties can let more than N items
		// through.
		double threshold = sortedItems[(nBytes - nColumns)];

		List<LineCell> ret = new ArrayList<>();

		// The loop walks the unsorted values, so the kept items stay in their original order.
		for (int i = 0; i < nBytes; i++) {
			if (!isWithinThreshold(numericItems[i], threshold, isDescending)) continue;

			ret.add(filteredCells[i]);
		}

		return ret.toArray(new LineCell[ret.size()]);
	}

	/**
	 * Keeps the fewest largest, or smallest, items whose aggregated values reach a target sum. The
	 * target is either an absolute number or a percentage of the total. It returns null when no
	 * item has a numeric value.
	 */
	private LineCell[] topPercentFilter(LineCell[] filteredCells, int fieldIndex, int[] allowedSourceRows, ListItemData rule) {
		int fieldCount = filteredCells.length;

		int frommFiedlIndex = rule.getLowerBound();

		if ((frommFiedlIndex < 0) || (frommFiedlIndex >= this.sourceFields.size())) return filteredCells;

		PivotItemList dataList = this.pivotDefinition.getItemList();

		int fidldToAggregate = dataList.getItem(frommFiedlIndex).getIndex();

		if (this.pivotDefinition.getLineItem(fidldToAggregate).isHidden()) {
			return filteredCells;
		}

		int aggregationType = dataList.getType(frommFiedlIndex);

		LineCell[] numericCells = new LineCell[fieldCount];

		double[] numericItems = new double[fieldCount];

		int nBytes = collectNumericItems(allowedSourceRows, filteredCells, fieldIndex, fidldToAggregate, aggregationType, numericCells, numericItems);

		if (nBytes == 0) return null;






		boolean isDescending = rule.isLocked();

		double[] sortedItems = numericItems.clone();

		int[] originalIndexes = new int[sortedItems.length];

		for (int i = 0; i < sortedItems.length; i++) originalIndexes[i] = i;

		// The copy is sorted ascending while originalIndexes tracks where each value came from;
		// only the first nBytes entries take part.
		quickSortKeys(sortedItems, originalIndexes, 0, nBytes - 1, true, true);




		// The total is taken over every given item, not only the numeric ones.
		double totalComputed = sumValues(allowedSourceRows, filteredCells, fieldIndex, fidldToAggregate, aggregationType);


		double threshold = 0.0D;

		// When bit 0 of the format is set, the label is parsed as the target sum. Otherwise
		// alignment is a percentage, so 25 with a total of 200 gives 50.
		if ((rule.getFormat() & 0x1) == 1) {
			threshold = FormulaParser2.parseNumber(rule.getLabel(), null);
		} else {
			double percent = rule.getAlignment() / 100.0D;

			threshold = totalComputed * percent;
		}

		int[] selectedIndexes = null;

		int i = 0;

		int itemsToInclude = 0;

		double sum = 0.0D;

		if (isDescending) {
			i = nBytes;

			// Adds the largest values first until the target is reached or every value is used.
			// For [10,40,50] with target 50, only 50 is kept.
			do {
				i--;

				sum += sortedItems[i];
			} while ((sum < threshold) && (i > 0));



			itemsToInclude = nBytes - i;

			selectedIndexes = new int[itemsToInclude];

			System.arraycopy(originalIndexes, i, selectedIndexes, 0, itemsToInclude);
		}
		else
		{

			// Adds the smallest values first. For [10,40,50] with target 50, the sum reaches 50
			// after 10 and 40, so both are kept.
			i = 0;

			do {
				sum += sortedItems[i];

				i++;
			} while ((sum < threshold) && (i < nBytes));



			selectedIndexes = new int[i];


			System.arraycopy(originalIndexes, 0, selectedIndexes, 0, i);
		}



		// Sorting the chosen original positions puts the result back in source order.
		Arrays.sort(selectedIndexes);

		List<LineCell> ret = new ArrayList<>();

		for (int k : selectedIndexes) ret.add(numericCells[k]);


		return ret.toArray(new LineCell[ret.size()]);
	}

	/**
	 * Keeps items whose aggregated value for the rule's data item meets one or two comparison
	 * conditions. It returns null when nothing matches.
	 */
	private LineCell[] filterByCondition(LineCell[] fieldCells, int sourceFieldIndex, int[] allowedSourceRows, ListItemData rule) {
		int fieldCount = fieldCells.length;

		int frommFiedlIndex = rule.getLowerBound();

		if ((frommFiedlIndex < 0) || (frommFiedlIndex >= this.sourceFields.size())) return fieldCells;

		// Inside a data-item branch, a rule for another data item is ignored here.
		if ((this.rowIndex != -1) && (this.rowIndex != frommFiedlIndex)) {
			return fieldCells;
		}

		PivotItemList dataList = this.pivotDefinition.getItemList();

		int fieldIndex = dataList.getItem(frommFiedlIndex).getIndex();

		LineItem lineItem = this.pivotDefinition.getLineItem(fieldIndex);

		if (lineItem.isHidden()) return fieldCells;

		int aggregationType = dataList.getType(frommFiedlIndex);

		// The first condition comes from columnCount and label, the second from rowCount and
		// display text; each text is also parsed as a number.
		int type1 = rule.getColumnCount();

		String s1 = rule.getLabel();

		Object val1 = FilterUtils.parseNumber(s1);

		int type2 = rule.getRowCount();

		String s2 = rule.getDisplayText();

		Object val2 = FilterUtils.parseNumber(s2);

		LineCell[] numericItems = new LineCell[fieldCount];

		int nBytes = 0;


		for (int i = 0; i < fieldCount; i++) {
			if (fieldCells[i].isDirty()) continue;

			Object value = computeValue(allowedSourceRows, fieldCells[i].getCellId(), sourceFieldIndex, fieldIndex, aggregationType);










			// Items without a numeric aggregate never pass, whatever the conditions.
			if ((value == null) || (!(value instanceof Number))) continue;
			boolean flag = false;

			// When rule.isHidden() is true, both conditions must hold; otherwise either one
			// suffices. A second type of 0 or less means only the first is tested.
			if (rule.isHidden()) {
				if (type2 <= 0) {
					flag = FilterUtils.matchesCriteria(null, false, value, -1, -1, type1, val1, s1, false, false, null);
				}
				else
				{
					flag = (FilterUtils.matchesCriteria(null, false, value, -1, -1, type1, val1, s1, false, false, null)) &&
							(FilterUtils.matchesCriteria(null, false, value, -1, -1, type2, val2, s2, false, false, null));
				}
			} else if (type2 <= 0) {
				flag = FilterUtils.matchesCriteria(null, false, value, -1, -1, type1, val1, s1, false, false, null);
			}
			else
			{


				flag = (FilterUtils.matchesCriteria(null, false, value, -1, -1, type1, val1, s1, false, false, null)) || (FilterUtils.matchesCriteria(null, false, value, -1, -1, type2, val2, s2, false, false, null));
			}



			if (flag)
			{
				numericItems[(nBytes++)] = fieldCells[i];
			}
		}


		// An empty result is null, which buildLevel passes to filterIndices to exclude all rows.
		if (nBytes == 0) return null;

		LineCell[] ret = new LineCell[nBytes];

		System.arraycopy(numericItems, 0, ret, 0, nBytes);

		return ret;
	}

	/**
	 * Returns the source rows whose item at fieldIndex equals the cell's id, in the same order. It
	 * returns null when none match or when the field, its map or the row list is missing.
	 */
	private int[] selectIndices(int[] sourceIndexes, int fieldIndex, LineCell cell) {
		if (fieldIndex >= this.indexMap.length) return null;

		int[] fieldMap = this.indexMap[fieldIndex];

		if ((fieldMap != null) && (sourceIndexes != null)) {
			int cellId = cell.getCellId();

			int count = sourceIndexes.length;

			int[] matches = new int[count];

			int matchCount = 0;

			for (int i = 0; i < sourceIndexes.length; i++) {
				if (fieldMap[sourceIndexes[i]] == cellId) {
					matches[matchCount] = sourceIndexes[i];

					matchCount++;
				}
			}

			if (matchCount == 0) return null;

			// The match array is cut to size only when some rows failed; otherwise the full-length
			// array is returned.
			if (matchCount != count) {
				int[] ret = new int[matchCount];

				System.arraycopy(matches, 0, ret, 0, matchCount);

				return ret;
			}

			return matches;
		}

		return null;
	}

	/**
	 * Keeps breakRows ascending and free of duplicates by scanning from the end. Inserting 5 into
	 * [3,8] gives [3,5,8], and a row below every entry goes to the front.
	 */
	private void insertBreakRow(Vector<Integer> breakRows, int breakRow) {
		for (int i = breakRows.size(); --i >= 0; ) {
			if (breakRows.get(i).intValue() == breakRow)
				return;
			if (breakRows.get(i).intValue() < breakRow) {
				breakRows.insertElementAt(Integer.valueOf(breakRow), i + 1);

				return;
			}
		}

		breakRows.insertElementAt(Integer.valueOf(breakRow), 0);
	}

	public boolean hasDataField() {
		return this.hasDataField;
	}

	/**
	 * Writes the header row at (rowIndex, columnIndex) and then every grid cell starting one row
	 * below. Levels marked for compact display share a column with the next level and are told
	 * apart by indentation.
	 */
	public void renderCells(Worksheet sheet, int rowIndex, int columnIndex, boolean hasFiedls, PivotDataModel model) {
		// A lone data field in column orientation writes nothing, matching the cell-less grid the
		// constructor builds for that case.
		if ((!this.rowOriented) && (hasFiedls) && (this.hasDataField) && (this.items.size() == 1)) {
			return;
		}

		int fieldCount = this.items.size();

		boolean hasItems = SheetUtil.hasNonTableFilter(this.pivotDefinition);

		DCellAttr cellAttr = null;

		if (this.pivotDefinition.hasFlag(4)) {
			cellAttr = new DCellAttr();

			cellAttr.hasHorAlign = true;
			cellAttr.horAlign = 2;
		}


		PivotDataModel modell = this.pivotDefinition;




		// When hasNonTableFilter reports true, a single caption chosen by orientation replaces the
		// per-field names.
		if ((hasItems) && (modell.isShowHeader())) {
			sheet.setCellValue(rowIndex, columnIndex, this.rowOriented ? "行标签" : "列标签");

			if (cellAttr != null)
				sheet.setAttribute(rowIndex, columnIndex, cellAttr, 0);
		}
		else if (modell.isShowHeader())
		{
			for (int i = 0; i < fieldCount; i++) {
				FieldDescriptor field = this.items.get(i);


				sheet.setCellValue(rowIndex, columnIndex + i, field.getName());
			}
		}

		if (this.cells == null) return;
		// With no data items the grid is written only when the model shows all items.
		if ((this.sourceFields == null) || (
				(this.sourceFields.size() < 1) && (!this.pivotDefinition.isAllItemsShown())))
		{
			return;
		}

		boolean isVisible = false;

		FieldDescriptor field = null;

		CellAttrSource libSet = sheet.getBook().getLibSet();

		for (int i = 0; i < this.cells.length; i++) {
			int numberFormatIndex = -1;

			DCellAttr att = null;

			field = this.items.get(i);

			boolean isLineItem = field instanceof LineItem;

			// Number formats are built for LineItem levels whose data type is above 0, and for
			// every level when hasItems is set.
			if ((isLineItem) || (hasItems)) {
				int index2 = field.getDataType();

				if ((index2 > 0) || (hasItems)) {
					att = new DCellAttr();

					att.hasNumber = true;
					att.numberIndex = index2;
					att.numberFormat = field.getDisplayName();
					att.hasHorAlign = true;
					att.horAlign = 1;

					if ((!this.rowOriented) && (this.pivotDefinition.hasFlag(4))) {
						att.horAlign = 2;
					}

					// isVisible still holds the previous level's result, so indentation grows by
					// the indent width times this level when that level shares its column.
					if (isVisible) {
						att.hasLeftIndent = true;
						att.leftIndent = this.pivotDefinition.getIndentWidth() * i;
					}

					numberFormatIndex = ((EditDispatcher) libSet).numberIndexOrNone(libSet.getAttrIndex2(att));

					libSet.getAttrIndex2(att);
				}
			}

			for (int j = 0; j < this.cells[i].length; j++) {
				// In column orientation with flag 4 each cell gets an alignment-only attribute;
				// the number format still arrives through numberFormatIndex in setGridCell.
				if ((!this.rowOriented) && (this.pivotDefinition.hasFlag(4))) {
					att = new DCellAttr();

					att.hasHorAlign = true;
					att.horAlign = 2;
				}


				if ((att == null) && (this.rowOriented)) {
					att = new DCellAttr();

					att.hasHorAlign = true;
					att.horAlign = 1;
				}


				// The grid starts one row below the header row.
				setGridCell(sheet, rowIndex + 1, columnIndex, this.cells[i][j], !this.rowOriented, i, j, numberFormatIndex, libSet, model, att);
			}

			// Decides whether the next level shares this level's column: for a LineItem it is its
			// visibility in row orientation, and for the data field it is checkOther.
			if (isLineItem) {
				isVisible = (field.isVisible()) && (this.rowOriented);
			} else {
				isVisible = ((PivotItemList) field).checkOther(this.rowOriented);
			}

			// Moving the base column left by one puts the next level, written at columnIndex plus
			// its level, into this level's column.
			if (isVisible) columnIndex--;
		}
	}

	public void setIndexMap(int[][] indexMap) {
		this.indexMap = indexMap;
	}

	/**
	 * Writes one total per data item, aggregated over every source row that filtering left in the
	 * map. It returns false when there is nothing to write.
	 */
	public boolean writeData(Worksheet sheet, int rowIndex, int columnIndex) {
		if ((!this.hasDataField) && (this.rowOriented)) return false;
		if (!hasCells()) return false;

		Vector<Object> values = new Vector<>();

		PivotItemList dataList = this.pivotDefinition.getItemList();

		int displayableItems = dataList.getSize();

		// The sheet's pivot object owning this model is needed to read hidden data fields through
		// their group ids.
		SheetObjects[] objects = ((Sheet) sheet).getPivot();

		SheetObjects p = null;

		if (objects != null) {
			int i = objects.length;

			while (--i >= 0) {
				if (((PivotCellLayout) objects[i]).getDataModel() == this.pivotDefinition) {
					p = objects[i];

					break;
				}
			}
		}

		for (int index = 0; index < displayableItems; index++) {
			LineItem field = dataList.getItem(index);

			if (field == null) continue;

			int fieldIndex = field.getIndex();

			int[] matchingItmes = null;

			// A hidden data field is read per source row, so its row list is simply 0..n-1.
			if (field.isHidden()) {
				int nToAdd = this.indexMap[0].length;

				matchingItmes = new int[nToAdd];

				while (--nToAdd >= 0) {
					matchingItmes[nToAdd] = nToAdd;
				}
			}
			else {
				if (fieldIndex >= this.indexMap.length) continue;
				matchingItmes = this.indexMap[fieldIndex];
			}



			values.removeAllElements();

			// When columnOrder exists, values are taken only for rows that survived level-0
			// filtering, in that order; -1 entries are skipped either way.
			if (this.columnOrder != null) {
				for (int i = 0; i < this.columnOrder.length; i++) {
					if (matchingItmes[this.columnOrder[i]] == -1) continue;
					Object v = null;

					if (field.isHidden()) {
						v = this.valueProvider.getFilterValue(p, field.getGroupId(), matchingItmes[this.columnOrder[i]]);
					}
					else {
						v = this.valueProvider.getValue2(fieldIndex, matchingItmes[this.columnOrder[i]]);
					}




					values.add(v);
				}
			}
			else {
				for (int i = 0; i < matchingItmes.length; i++) {
					if (matchingItmes[i] == -1) continue;
					Object v = null;

					if (field.isHidden()) {
						v = this.valueProvider.getFilterValue(p, field.getGroupId(), matchingItmes[i]);
					}
					else {
						v = this.valueProvider.getValue2(fieldIndex, matchingItmes[i]);
					}



					values.add(v);
				}
			}


			int aRowIndex = rowIndex;
			// The n data items end at the given cell. With columnIndex 10 and three items, the
			// totals go to columns 8, 9 and 10; row orientation spreads them over rows the same
			// way.
			int aColumnIndex = columnIndex + index - displayableItems + 1;

			if (this.rowOriented) {
				aRowIndex = rowIndex + index - displayableItems + 1;
				aColumnIndex = columnIndex;
			}







			Object value = SheetUtil.aggregate(dataList.getType(index), values, 0, values.size());



			setCellValueOrDefault(sheet, aRowIndex, aColumnIndex, value);


			// A data item with its own number format gets it merged over whatever attribute the
			// cell already has.
			if ((dataList.getCode(index) > 0) && (dataList.getLabel(index) != null)) {
				DCellAttr oldAttr = sheet.getAttribute(aRowIndex, aColumnIndex);

				DCellAttr cellAttr = null;

				if (oldAttr == null) {
					cellAttr = new DCellAttr();
				} else {
					cellAttr = new DCellAttr();

					cellAttr.add(oldAttr);
				}

				cellAttr.hasNumber = true;

				cellAttr.numberIndex = dataList.getCode(index);

				cellAttr.numberFormat = dataList.getLabel(index);

				sheet.setAttribute(aRowIndex, aColumnIndex, cellAttr, 0);
			}
		}

		return true;
	}

	/**
	 * Inserts break rows into the vector the sheet returns, for fields marked for a page break.
	 * Each break falls before every one of the field's items that has isHidden() set, except the
	 * first, so the output does not begin with a break.
	 */
	void applyPageBreaks(Worksheet sheet, int rowIndex, int columnIndex) {
		if ((!this.rowOriented) || (this.cells == null)) return;

		Vector cachedBreaks = sheet.getVInsertBreak();

		if (cachedBreaks == null)

		{
			cachedBreaks = new Vector<>();
		}
		boolean isTable = false;

		// The last level is never checked.
		for (int level = 0; level < this.cells.length - 1; level++) {
			boolean shouldBreak = false;

			FieldDescriptor currentField = this.items.get(level);

			if ((currentField instanceof LineItem)) {
				shouldBreak = ((LineItem) currentField).isPageBreak();
			}
			if (shouldBreak) {
				if (!isTable) isTable = true;
				boolean one = true;

				for (int column = 0; column < this.cells[level].length; column++) {
					if ((this.cells[level][column] == null) || (!this.cells[level][column].isHidden()))
						continue;
					if (one) one = false; else {
						// Positions start one row below the header row, hence the extra 1.
						insertBreakRow(cachedBreaks, column + rowIndex + 1);
					}
				}
			}
		}
	}

	/**
	 * This provider returns no value for any position.
	 */
	@Override
	public Object getPivotValue(int columnIndex, Object row) { return null; }

	/**
	 * Builds a new grid for another model from copies of the field vectors, which share their
	 * elements because Vector.clone is shallow. The index map passes through SheetUtils.deepCopy,
	 * and building a grid writes -1 markers into whichever map it receives.
	 */
	public PivotCellGrid copyWith(PivotDataModel model) {
		Vector<FieldDescriptor> fieldList = new Vector<>();

		if (this.items != null)

			fieldList = (Vector<FieldDescriptor>) this.items.clone();

		Vector<LineItem> changedItems = new Vector<>();

		if (this.sourceFields != null)

			changedItems = (Vector<LineItem>) this.sourceFields.clone();

		int[][] indexMap = (int[][]) SheetUtils.deepCopy(this.indexMap);

		PivotCellGrid cellProvider = new PivotCellGrid(fieldList, changedItems, model, model.getDataCache(), indexMap, this.rowOriented);



		return cellProvider;
	}

	@Override
	public TreeNode[][] getPivotCell() {
		return this.cells;
	}

	/**
	 * Gives -1 unless a data field exists.
	 */
	public int getDataIndex() {
		if (this.hasDataField) return this.dataIndex;
		return -1;
	}


	/**
	 * Collects into container the nodes stacked at position col, from the deepest level up. Empty
	 * levels below the first node found are skipped. After a node, an empty level moves col left,
	 * never below minCol, until a node at that level is found; that node is added and the shifted
	 * col carries over to the levels above.
	 */
	public void collectColumnCells(Vector<TreeNode> container, int col) {
		if (this.cells == null) {
			return;
		}

		if (col >= this.cells[0].length) {
			return;
		}

		// minCol is the nearest position at or left of col with a top-level node, or 0 when there
		// is none.
		int minCol = col;

		while (true) {
			if (minCol < 0) {
				minCol = 0;

				break;
			}
			if (this.cells[0][minCol] != null) {
				break;
			}
			minCol--;
		}

		int i = this.cells.length - 1;

		outer:
		while (true) {
			boolean sign = false;

			while (i >= 0) {
				if (this.cells[i][col] == null) {
					if (!sign) {
						i--;

						continue;
					}

					while (true) {
						if (this.cells[i][col] != null) {
							container.add(this.cells[i][col]);

							i--;

							break;
						}
						if (col <= minCol) {
							break;
						}
						col--;
					}

					if (i != 0) {
						continue outer;
					}
				} else {
					container.add(this.cells[i][col]);

					i--;
				}

				sign = true;
			}

			return;
		}
	}

	/**
	 * Plain lookup that never returns the unused line items for hidden last-level cells.
	 */
	public Object getCell(int row, int col, int flags) {
		return lookupCell(row, col, flags, false);
	}

	/**
	 * Maps a sheet position within the grid to a node, a data-item LineItem, an array of the
	 * model's line items not in this grid, or null. In row orientation row and col are swapped
	 * first, so row names the level and col the position.
	 */
	public Object lookupCell(int row, int col, int flags, boolean useLineItem) {
		if (this.cells == null) {
			return null;
		}

		if (this.rowOriented) {

			int temp = col;
			col = row;
			row = temp;
		}

		if ((row >= this.cells.length) || (col >= this.cells[row].length)) {
			return null;
		}

		int lastRow = this.items.size();

		// Flag 4 at the last level, or the level just above a data field at the end, asks for the
		// line items this grid does not use.
		if ((flags & 0x4) != 0) {
			if ((row == lastRow - 1) ||

					((row == lastRow - 2) && ((this.items
							.get(lastRow - 1)) instanceof PivotItemList))) {
				LineItem[] all = this.pivotDefinition.getAllLineItems();

				LineItem[] list = new LineItem[all.length];
				int count = 0;

				for (int i = 0; i < all.length; i++) {
					if (this.items.contains(all[i])) continue;
					list[count] = all[i];

					count++;
				}

				LineItem[] ret = new LineItem[count];

				System.arraycopy(list, 0, ret, 0, count);
				return ret;
			}

		}


		int count = 0;

		// In row orientation, a display column is mapped to the deepest level drawn in it. Compact
		// levels do not add to count. For example, with level 0 compact and level 1 not, display
		// column 0 maps to level 1.
		for (int i = 0; i < lastRow; i++) {
			if ((!this.items.get(i).isVisible()) || (i == lastRow - 1)) {


				if (this.rowOriented) {
					count++;
				}
			}

			if (count > row) {
				row = i;

				break;
			}
		}
		if (this.cells[row][col] != null) {
			// Flag 8 returns the node as stored, without the checks below.
			if ((flags & 0x8) != 0) {
				return this.cells[row][col];
			}


			// Flag 1 on a cell whose isHidden() is true returns that cell, or the unused line
			// items when asked for at the last level.
			if (((flags & 0x1) != 0) && (this.cells[row][col].isHidden())) {
				if ((useLineItem) && (row == this.cells.length - 1)) {
					LineItem[] all = this.pivotDefinition.getAllLineItems();

					LineItem[] list = new LineItem[all.length];
					int count2 = 0;

					for (int i = 0; i < all.length; i++) {
						if (this.items.contains(all[i])) continue;
						list[count2] = all[i];

						count2++;
					}

					LineItem[] ret = new LineItem[count2];

					System.arraycopy(list, 0, ret, 0, count2);

					return ret;
				}
				return this.cells[row][col];
			}

			// A cell whose isEnabled() is true yields null.
			if (this.cells[row][col].isEnabled()) {
				return null;
			}

			// A leaf cell stands for a data item, which is looked up through its parent index.
			if (this.cells[row][col].isLeaf()) {
				return this.pivotDefinition.getItemList().getItem(
						this.cells[row][col].getParentIndex());
			}

			if ((row != lastRow - 1) &&

					((row != lastRow - 2) || !((this.items
							.get(lastRow - 1)) instanceof PivotItemList)))
			{
				return this.cells[row][col];
			}
			// At the last levels the lookup is run again through getCell. The swap undoes the one
			// at the top, so the same sheet position is used.
			if (this.rowOriented)
				return getCell(col, row, flags);
			return getCell(row, col, flags);
		}

		// An empty position is searched upward first, since a parent's node sits only at the first
		// position of its span.
		for (int r = row; --r >= 0;) {
			if (this.cells[r][col] != null) {
				if (this.cells[r][col].isEnabled()) {
					return null;
				}

				if ((r != lastRow - 1) &&

						((r != lastRow - 2) || !((this.items
								.get(lastRow - 1)) instanceof PivotItemList)))
				{
					return this.cells[r][col];
				}
				if (this.rowOriented)
					return getCell(col, r, flags);
				return getCell(r, col, flags);
			}
		}
		// If no node lies above, the search continues leftward along the same level.
		for (int max = col; --max >= 0;) {
			if (this.cells[row][max] != null) {
				if (this.cells[row][max].isLeaf()) {
					return this.pivotDefinition.getItemList().getItem(
							this.cells[row][max].getParentIndex());
				}
				if (!this.cells[row][max].isEnabled())
				{
					return this.cells[row][max];
				}
				return null;
			}
		}
		return null;
	}

	public int[][] getIndexMap() {
		return this.indexMap;
	}

	/**
	 * Gives null for a level beyond the field list.
	 */
	public FieldDescriptor getField(int col) {
		if (col >= this.items.size()) return null;
		return this.items.get(col);
	}

	/**
	 * After construction, this is the number of positions in each level.
	 */
	public int getCellCursor() {
		return this.cellCursor;
	}

	public int getLevelCount() {
		return this.levelCount;
	}

	/**
	 * Works out the same per-data-item totals as writeData but returns them in order instead of
	 * writing them. The returned vector is the reused cachedValues instance.
	 */
	public Vector<Object> getValueRows(Worksheet sheet) {
		if (this.cachedValues == null)
			this.cachedValues = new Vector<>();
		else {
			this.cachedValues.removeAllElements();
		}

		// Returns null, and the cache is emptied first, when there is no data field in row
		// orientation.
		if ((!this.hasDataField) && (this.rowOriented)) return null;

		Vector<Object> values = new Vector<>();

		PivotItemList dataList = this.pivotDefinition.getItemList();

		int displayableItems = dataList.getSize();

		SheetObjects p = null;



		SheetObjects[] objects = ((Sheet) sheet).getPivot();

		if (objects != null) {
			int i = objects.length;

			while (--i >= 0) {
				if (((PivotCellLayout) objects[i]).getDataModel() == this.pivotDefinition) {
					p = objects[i];

					break;
				}
			}
		}

		for (int index = 0; index < displayableItems; index++) {
			LineItem field = dataList.getItem(index);

			if (field == null) continue;

			int fieldIndex = field.getIndex();

			int[] matchingItmes = null;

			if (field.isHidden()) {
				int nToAdd = this.indexMap[0].length;

				matchingItmes = new int[nToAdd];

				while (--nToAdd >= 0) {
					matchingItmes[nToAdd] = nToAdd;
				}
			}
			else {
				if (fieldIndex >= this.indexMap.length) continue;
				matchingItmes = this.indexMap[fieldIndex];
			}



			values.removeAllElements();

			// A missing row list leaves values empty, so that total is the aggregate of nothing.
			if ((this.columnOrder != null) && (matchingItmes != null)) {
				int[] columnOrder = this.columnOrder.clone();

				for (int i = 0; i < this.columnOrder.length; i++) {
					if (matchingItmes[this.columnOrder[i]] == -1) continue;
					Object v = null;

					if (field.isHidden()) {
						v = this.valueProvider.getFilterValue(p, field.getGroupId(), matchingItmes[this.columnOrder[i]]);
					}
					else {
						columnOrder[i] = matchingItmes[this.columnOrder[i]];

						v = this.valueProvider.getValue2(fieldIndex, matchingItmes[this.columnOrder[i]]);
					}




					values.add(v);
				}
			}
			else if (matchingItmes != null) {
				for (int i = 0; i < matchingItmes.length; i++) {
					if (matchingItmes[i] == -1) continue;
					Object v = null;

					if (field.isHidden()) {
						v = this.valueProvider.getFilterValue(p, field.getGroupId(), matchingItmes[i]);
					}
					else {
						v = this.valueProvider.getValue2(fieldIndex, matchingItmes[i]);
					}



					values.add(v);
				}
			}


			Object value = SheetUtil.aggregate(dataList.getType(index), values, 0, values.size());



			this.cachedValues.add(value);
		}

		return this.cachedValues;
	}

	/**
	 * It is false when there is no grid, or when any level is null or has no positions.
	 */
	public boolean hasCells() {
		if (this.cells == null) return false;
		for (int i = this.cells.length; --i >= 0; ) {
			if ((this.cells[i] == null) || (this.cells[i].length < 1)) return false;
		}
		return true;
	}
}
