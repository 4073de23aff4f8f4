/*
 * Holds one auto-filter region: a row and column range, plus per-column arrays of operator codes,
 * filter conditions and sort types, and optional lists of hidden and highlighted rows. The object
 * is read from a DoorsSheet row object and written back to one. The slots are: 0 range, 1
 * operators, 2 condition row pointers, 3 hides, 4 blues, 5 sort types. doorsRow records the stored
 * row, and 0 means no row has been created yet. validate clamps the range and resizes every
 * per-column array to the column count. The linked AutoFilter decides which rows are hidden.
 */
package emo.ss.model.data;

import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.CellRange;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.Worksheet;
import emo.ss.dialog.filter.AutoFilter;

import java.util.Arrays;

public class AutoFilterData
		implements CellAttributeSet, AttributedObject, FilterState {
	/**
	 * Shared with clones rather than copied; without it isAutoFilterHideRow reports no hidden
	 * rows.
	 */
	private AutoFilter autoFilter;

	/**
	 * -1 marks an unset range; only the DoorsSheet constructor can leave it that way, when the
	 * sheet has no row object.
	 */
	private int row = -1, endRow = -1, startCol = -1, endCol = -1;

	/**
	 * One entry per column, indexed from startCol; isShowAll treats 0 as no filter, and
	 * isAutoStatus treats both 0 and 7 as no filter.
	 */
	private int[] operatorType;

	private SortCondition[] filtered;

	/**
	 * Index of this filter's row object in the DoorsSheet; 0 makes setDoors create a new row
	 * instead of updating one.
	 */
	private int doorsRow;

	/**
	 * hides lists model rows hidden in list mode; isAutoFilterHideRow reads its first and last
	 * entries as bounds, so it must be ascending.
	 */
	private int[] hides, blues;

	/**
	 * One entry per column; -1 is the default for columns without a sort.
	 */
	private int[] sortType;

	public AutoFilterData() {
	}

	/**
	 * Arguments are stored as given, then validate clamps them and sizes the arrays, e.g. op of
	 * length 2 with columns 0..3 is padded to {op0, op1, 0, 0}.
	 */
	public AutoFilterData(int srow, int erow, int scol, int ecol, int[] op,
			SortCondition[] fdata) {
		this.row = srow;
		this.endRow = erow;
		this.startCol = scol;
		this.endCol = ecol;

		this.operatorType = op;
		this.filtered = fdata;

		this.validate();
	}

	/**
	 * Rebuilds the filter from row s of the sheet; if that row has no object, the range stays at
	 * -1 and every array stays null.
	 */
	public AutoFilterData(DoorsSheet model, int s) {
		Object[] obs = model.getRowObject(s);
		if (obs == null)
			return;

		this.doorsRow = s;

		BasicRange range = (BasicRange) obs[0];
		this.row = range.getStartRow();
		this.endRow = range.getEndRow();
		this.startCol = range.getStartColumn();
		this.endCol = range.getEndColumn();

		if (obs[1] != null) {
			this.operatorType = (int[]) obs[1];
		} else {
			// Missing operators default to 0 for each column, e.g. columns 2..5 give four zeros.
			this.operatorType = new int[this.endCol - this.startCol + 1];
		}

		// conditions
		if (obs[2] == null) {
			// No condition pointers: empty conditions sized to the operators.
			this.filtered = new SortCondition[this.operatorType.length];
			for (int i = 0; i < this.filtered.length; i++) {
				this.filtered[i] = new SortCondition();
			}
		} else {
		// Each pointer names an aux-sheet row holding one SortCondition. The operator array must
		// have at least as many entries as there are pointers.
		int[] isd = (int[]) obs[2];
		this.filtered = new SortCondition[isd.length];
		for (int i = 0; i < isd.length; i++) {
			this.filtered[i] = new SortCondition(model.getAuxSheet(), isd[i]);

			// Operators 1 and 4 are refined from the loaded condition; a negative resolveMode
			// result keeps the stored code.
			if (this.operatorType[i] == 1 || this.operatorType[i] == 4) {
				int op = this.filtered[i].resolveMode();
				if (op >= 0) {
					this.operatorType[i] = op;
				}
			}
		}
		}

		// Row objects with fewer slots are accepted, so slots 3 to 5 are read only when present.
		if (obs.length > 3) {
			// hided status
			if (obs[3] != null) {
				this.hides = (int[]) obs[3];
			}
		}

		if (obs.length > 4) {
			// blued status
			if (obs[4] != null) {
				this.blues = (int[]) obs[4];
			}
		}

		// sort type
		if (obs.length > 5 && obs[5] != null) {
			this.sortType = (int[]) obs[5];
		} else {
			this.sortType = new int[this.endCol - this.startCol + 1];
			Arrays.fill(this.sortType, -1);
		}
	}

	/**
	 * Returns true or throws, so callers use it as a guard. Throws on an empty or null condition
	 * array, or an index outside it.
	 */
	private boolean isValid(int col) {
		if (this.filtered == null || this.filtered.length <= 0)
			throw new NullPointerException("No AutoFiltered Data");
		if (col < 0 || col >= this.filtered.length)
			throw new ArrayIndexOutOfBoundsException(
					"ArrayIndexOutOfBounds: index:" + col + ",length:"
							+ this.filtered.length);
		return true;
	}

	/**
	 * Clamps rows to 0..65535 and columns to 0..16383, and forces each end to be no less than its
	 * start. It then pads or truncates the per-column arrays to len. Operators are padded with 0,
	 * sort types with -1, and conditions with new empty SortConditions.
	 */
	private void validate() {
		// first check the start / end row
		if (this.row < 0)
			this.row = 0;
		else if (this.row > 65535)
			this.row = 65535;

		if (this.endRow < 0)
			this.endRow = 0;
		else if (this.endRow > 65535)
			this.endRow = 65535;

		// check sstart / endColumn
		if (this.startCol < 0)
			this.startCol = 0;
		else if (this.startCol > 16383)
			this.startCol = 16383;

		if (this.endCol < 0)
			this.endCol = 0;
		else if (this.endCol > 16383)
			this.endCol = 16383;

		// Runs after clamping, e.g. row 70000 and endRow 10 become row 65535 and endRow 65535.
		if (this.endRow < this.row)
			this.endRow = this.row;

		if (this.endCol < this.startCol)
			this.endCol = this.startCol;

		// Column count, e.g. startCol 3 and endCol 1 become 3..3, giving len 1, so operators {5,
		// 6} are cut to {5}.
		int len = this.endCol - this.startCol + 1;

		// operators
		if (this.operatorType == null) {
			this.operatorType = new int[len];
		} else if (this.operatorType.length < len) {
			// add more one

			int[] ops = new int[len];
			System.arraycopy(this.operatorType, 0, ops, 0,
					this.operatorType.length);
			this.operatorType = ops;
		} else if (this.operatorType.length > len) {
			// remove one to the length

			int[] ops = new int[len];
			System.arraycopy(this.operatorType, 0, ops, 0, len);
			this.operatorType = ops;
		}

		// sort type
		if (this.sortType == null) {
			this.sortType = new int[len];
			Arrays.fill(this.sortType, -1);
		} else if (this.sortType.length < len) {
			// add more one

			int[] ops = new int[len];
			// Filled before the copy so only the newly added tail keeps -1.
			Arrays.fill(ops, -1);
			System.arraycopy(this.sortType, 0, ops, 0, this.sortType.length);
			this.sortType = ops;
		} else if (this.sortType.length > len) {
			// remove one to the length

			int[] ops = new int[len];
			System.arraycopy(this.sortType, 0, ops, 0, len);
			this.sortType = ops;
		}

		// filter conditions
		if (this.filtered == null) {
			this.filtered = new SortCondition[len];

			for (int i = 0; i < len; i++) {
				this.filtered[i] = new SortCondition();
			}

		} else if (this.filtered.length < len) {
			// add more one

			SortCondition[] fds = new SortCondition[len];
			System.arraycopy(this.filtered, 0, fds, 0, this.filtered.length);

			for (int i = this.filtered.length; i < len; i++) {
				fds[i] = new SortCondition();
			}

			this.filtered = fds;
		} else if (this.filtered.length > len) {
			// remove one to the length

			SortCondition[] fds = new SortCondition[len];
			System.arraycopy(this.filtered, 0, fds, 0, len);
			this.filtered = fds;
		}
	}

	@Override
	public Object clone() {

		try {
			// super.clone copies field references, so hides and blues stay shared. Conditions,
			// operators and sort types are then replaced with copies.
			AutoFilterData tmp = (AutoFilterData) super.clone();

			// condition
			int len = this.filtered.length;
			tmp.filtered = new SortCondition[len];
			for (int i = 0; i < len; i++) {
				if (this.filtered[i] != null)
					tmp.filtered[i] = (SortCondition) this.filtered[i].clone();
			}

			// operators
			if (this.operatorType != null) {
				tmp.operatorType = this.operatorType.clone();
			}

			// sort type
			if (this.sortType != null) {
				tmp.sortType = this.sortType.clone();
			}

			// dosen't connect to doors
			tmp.doorsRow = 0;

			// point to the same autofilter
			tmp.autoFilter = this.autoFilter;

			return tmp;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Releases in-memory data only; the sheet rows are freed separately by disposeDoors.
	 */
	@Override
	public void dispose() {

		// operatorType
		operatorType = null;

		// sort type
		sortType = null;

		// filter conditions
		SheetUtils.disposeObject(filtered);
	}

	/**
	 * Frees each condition row listed in slot 2, from last to first, then the filter's own row.
	 * Nothing is freed when doorsRow is 0.
	 */
	@Override
	public void disposeDoors(Worksheet sheet) {

		// first we free the conditions
		if (doorsRow > 0) {
			// get the row object first
			Object[] obs = sheet.getDoorsRowObject(doorsRow);
			if (obs != null && obs.length > 2) {
				if (obs[2] instanceof int[]) {
					int[] pointer = (int[]) obs[2];

					// then free the sort condition pointer
					for (int i = pointer.length; i > 0;) {
						sheet.disposeDoorsRowObject(pointer[--i]);
					}
				}

			}
			// finally free self
			sheet.disposeDoorsRowObject(doorsRow);
		}
	}

	@Override
	public AutoFilter getAutoFilter() {
		return autoFilter;
	}

	@Override
	public int[] getBlues() {
		return blues;
	}

	@Override
	public int getEndCol() {
		return this.endCol;
	}

	@Override
	public int getEndRow() {
		return this.endRow;
	}

	public String getFilterRange(boolean isForceColumn) {
		// Width and height are counts, e.g. columns 0..2 and rows 0..9 give width 3 and height 10.
		return SheetUtils.toAddressString(0, 0, startCol, row, endCol
				- startCol + 1, endRow - row + 1, isForceColumn, UndoHelper.isDataTableRcMode());
	}

	/**
	 * get the sort condition by the specify index
	 */
	public SortCondition getFilteredData(int index) {
		if (isValid(index))
			return filtered[index];
		return null;
	}

	public SortCondition[] getFilteredData() {
		return filtered;
	}

	@Override
	public int[] getHides() {
		return hides;
	}

	/**
	 * get operator by relative index
	 */
	@Override
	public int getOperator(int i) {
		// An index at or past the end returns 0 (no filter) instead of throwing.
		if (operatorType == null) {
			return 0;
		} else if (i >= operatorType.length) {
			return 0;
		} else {
			return operatorType[i];
		}
	}

	@Override
	public int[] getOperator() {
		return operatorType;
	}

	@Override
	public int getRow() {
		return this.row;
	}

	@Override
	public int getSortType(int i) {
		// An index at or past the end returns -1, the same as an unsorted column.
		if (sortType == null) {
			return -1;
		} else if (i >= sortType.length) {
			return -1;
		} else {
			return sortType[i];
		}
	}

	@Override
	public int getStartCol() {
		return this.startCol;
	}

	@Override
	public CellRange getStartRange() {
		return new CellRange(row, endRow, startCol, endCol);
	}

	public boolean isAutoFilterHideRow(int modelRow) {
		// Rows outside the range, or any row when no AutoFilter is linked, are never hidden.
		if (modelRow < this.row || modelRow > this.endRow) {
			return false;
		}
		if (autoFilter == null) {
			return false;
		}

		if (autoFilter.isList()) {
			if (hides == null) {
				return false;
			}
			int size = hides.length;
			// The bounds test skips the linear search for rows outside the first and last hidden
			// rows; it needs a non-empty, ascending array.
			if (modelRow < hides[0] || modelRow > hides[size - 1]) {
				return false;
			}
			
			for (int i = 0; i < size; i++) {
				if (modelRow == hides[i]) {
					return true;
				}
			}
			return false;
		}
		// Index relative to the row after row, e.g. row 4 and modelRow 6 give 1.
		return autoFilter.isHide(modelRow - row - 1);
	}

	@Override
	public boolean isAutoStatus() {
		// True when any operator is neither 0 nor 7; operatorType must be non-null.
		for (int i = operatorType.length - 1; i >= 0; i--) {
			// operator 7 counts as no filter
			if ((operatorType[i] == 7 ? 0 : operatorType[i]) != 0)
				return true;
		}
		return false;
	}

	@Override
	public boolean isShowAll() {
		// True only when every operator is exactly 0, so a column with code 7 makes this false
		// even though isAutoStatus ignores it.
		if (operatorType == null || operatorType.length == 0) {
			return true;
		}
		for (int x = operatorType.length; x > 0;) {
			if (operatorType[--x] != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void setAutoFilter(AutoFilter autoFilter) {
		this.autoFilter = autoFilter;
	}

	@Override
	public void setBlues(int[] blues) {
		this.blues = blues;
	}

	/**
	 * First save builds a six-slot object and leaves slots 3 and 4 null, so hides and blues are
	 * not stored here. Every condition is saved through saveToRow and its pointer recorded. Later
	 * saves update slots 0, 1, 2 and 5 of the existing row in place.
	 */
	@Override
	public int setDoors(DoorsSheet model) {
		// first set the sub-objects
		if (this.doorsRow == 0) {
			// save the filter objects, not bound to CellRange

			Object[] obs = new Object[6];

			obs[0] = new BasicRange(row, startCol, endRow, endCol);

			obs[1] = operatorType;

			// get the conditions, store them into DoorsSytem
			int[] filter_objs_pointer = new int[this.filtered.length];
			for (int i = 0; i < this.filtered.length; i++) {
				filter_objs_pointer[i] = filtered[i].saveToRow(model);
			}
			obs[2] = filter_objs_pointer;

			// sort type
			obs[5] = sortType;

			// set to the sheet
			this.doorsRow = model.setSingleRowObject(obs);

		} else {
			// get the conditions, store them into DoorsSytem
			int[] filter_objs_pointer = new int[this.filtered.length];
			for (int i = 0; i < this.filtered.length; i++) {
				filter_objs_pointer[i] = filtered[i].saveToRow(model);
			}

			// set the conditions
			model.setCellObjectForFC(this.doorsRow, 2, filter_objs_pointer);

			// set the operators
			model.modifyRowObjectOneValue(this.doorsRow, 0, new BasicRange(row, startCol, endRow, endCol));
			model.modifyRowObjectOneValue(this.doorsRow, 1, operatorType);

			// sort type
			model.modifyRowObjectOneValue(this.doorsRow, 5, sortType);

		}

		return this.doorsRow;
	}
	
	/**
	 * 设置筛序信息
	 */
	public int setDoorsForListFilter(DoorsSheet sheetModel){
		 // Same flow as setDoors, but hides and blues are also written to slots 3 and 4, on first
		 // save and on update.
		 if (this.doorsRow == 0) {
	            // save the filter objects, not bound to CellRange

	            Object[] obs = new Object[6];

	            obs[0] = new BasicRange(row,startCol,endRow,endCol);

	            obs[1] = operatorType;

	            // get the conditions, store them into DoorsSytem
	            int[] filter_objs_pointer = new int[this.filtered.length];
	            for (int i = 0; i < this.filtered.length; i++) {
	                filter_objs_pointer[i] = filtered[i].saveToRow(sheetModel);
	            }
	            obs[2] = filter_objs_pointer;
	            obs[3] = hides;
				obs[4] = blues;

	            // sort type
	            obs[5] = sortType;

	            // set to the sheet
	            this.doorsRow = sheetModel.setSingleRowObject(obs);

	        } else {
	            sheetModel.modifyRowObjectOneValue(doorsRow,0,new BasicRange(row,startCol,endRow,endCol));
	            sheetModel.modifyRowObjectOneValue(doorsRow,1,operatorType);
	            // get the conditions, store them into DoorsSytem
	            int[] filter_objs_pointer = new int[this.filtered.length];
	            for (int i = 0; i < this.filtered.length; i++) {
	                filter_objs_pointer[i] = filtered[i].saveToRow(sheetModel);
	            }
	            sheetModel.modifyRowObjectOneValue(doorsRow,2,filter_objs_pointer);
	            sheetModel.modifyRowObjectOneValue(doorsRow,3,hides);
				sheetModel.modifyRowObjectOneValue(doorsRow,4,blues);
	            sheetModel.modifyRowObjectOneValue(doorsRow,5,sortType);
	        }

	        return this.doorsRow;
	}

	/**
	 * Always creates a new row object and leaves doorsRow unchanged. It stores copies of the
	 * operator and sort arrays, so the new row does not share them. Conditions go through
	 * toRowObject rather than saveToRow. operatorType and sortType must be non-null.
	 */
	public int setDoorsNewSheet(DoorsSheet model) {

		// value save to the DoorsSheet
		Object[] obs = new Object[6];
		obs[0] = new BasicRange(row, startCol, endRow, endCol);
		obs[1] = operatorType.clone();
		int[] filter_objs_pointer = new int[this.filtered.length];
		for (int i = 0; i < this.filtered.length; i++) {
			filter_objs_pointer[i] = filtered[i].toRowObject(model);
		}

		obs[2] = filter_objs_pointer;
		obs[5] = sortType.clone();

		return model.setSingleRowObject(obs);
	}

	/**
	 * The range setters do not call validate, so the per-column arrays keep their old length until
	 * setOperator or setFilteredData runs validate.
	 */
	@Override
	public void setEndCol(int endCol) {
		this.endCol = endCol;
	}

	@Override
	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	@Override
	public void setFilteredData(int index, SortCondition scs) {

		if (isValid(index)) {
			// An existing condition is updated field by field, so anyone holding that object sees
			// the change; scs is stored directly only into an empty slot.
			SortCondition old = filtered[index];
			if (old != null) {
				// set data for old sort condition
				old.setMinOrMax(scs.isMinOrMax());
				old.setOrCombine(scs.isOrCombine());
				old.setHowMuch(scs.getHowMuch());

				// the first or second value
				old.setFirstValue(scs.getFirstValue());
				old.setSecondValue(scs.getSecondValue());

				// the first or second criteria
				old.setCompare1(scs.getCompare1());
				old.setCompare2(scs.getCompare2());

				old.setPerItem(scs.isPerItem());

				// case sensitive or not
				old.setCaseSensitive(scs.isCaseSensitive());

				old.setFilterOn(scs.isFilterOn());

				old.setGroupSize(scs.getGroupSize());
			} else {
				// direct replace
				filtered[index] = scs;
			}
		}
	}

	@Override
	public void setFilteredData(SortCondition[] conditions) {

		// A null array becomes fresh empty conditions; any other length is padded or truncated by
		// validate to the column count.
		this.filtered = conditions;

		this.validate();
	}

	@Override
	public void setHides(int[] hides) {
		this.hides = hides;
	}

	@Override
	public void setOperator(int i, int type) {
		// An index past the end is ignored; validate then reapplies the range and array-length
		// rules.
		if (i >= operatorType.length) {
			return;
		}
		operatorType[i] = type;

		validate();
	}

	@Override
	public void setOperator(int[] operators) {
		operatorType = operators;

		validate();
	}

	@Override
	public void setRow(int row) {
		this.row = row;
	}

	@Override
	public void setSortType(int i, int type) {
		// An index past the end is ignored; unlike setOperator this does not run validate.
		if (i >= sortType.length) {
			return;
		}
		sortType[i] = type;
	}

	@Override
	public void setStartCol(int startCol) {
		this.startCol = startCol;
	}

	@Override
	public String toString() {

		String tmp = " Operator Data:";
		if (this.filtered != null) {
			for (int i = 0; i < this.filtered.length; i++) {
				tmp += "[" + i + "]" + this.filtered[i];
			}
		}

		return "row: " + this.row + ", startCol:" + this.startCol
				+ ", endCol: " + this.endCol + tmp;
	}
}
