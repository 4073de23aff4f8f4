/*
 * Keeps the clickable controls of a pivot table's header area on one sheet view: filter/sort
 * buttons for data, row and column fields, and hit-area indicators for header cells. rebuild
 * discards both arrays and creates them again from the pivot model. draw rebuilds lazily when
 * items is null, and onMouseClick builds hitAreas lazily. updateHover moves the existing buttons
 * by an offset. The view, the buttons and the hit areas are held as fields and shared across these
 * calls.
 */
package emo.ss.model.pivot.model;

import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;

import emo.commonkit.UndoHelper;
import emo.doors.BasicRange;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;
import emo.ss.model.groupcache.LineCell;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotItemList;
import emo.ss.model.render.CellIndicator;
import emo.ss.model.validation.FilterListHandler;

import java.util.Vector;

public class PivotTableModel {
	
	private SheetView sheet;
	/** 页字段，行，列标题组中的item框 */
	private PivotFilterButton[] items;
	/** 页字段，行，列标题组中选择框 */
	private CellIndicator[] hitAreas;
	private SheetObjects model;
	
	public PivotTableModel(SheetObjects model) {
		this.model = model;
	}	
	
	/**
	 * Changes sheet coordinates to pivot-relative ones by subtracting the pivot's start cell, then
	 * splits the encoded cell info into a hit type and an area. It returns {locked, action == 18}
	 * for a LineCell under hit types 3, 18 or 13. Area 2 reads the resolved object and area 3
	 * reads the raw cell. Every other case returns null.
	 */
	private Object getCheckState(SheetView sheet, SheetObjects pivot, int row, int col) {
		BasicRange range = pivot.getCurrentRange();
		row = row - range.getStartRow();
		col = col - range.getStartColumn();
		long encoded = PivotTableUtils.getCellInfo(pivot, row, col);
		int action = PivotTableUtils.getHitType(encoded);
		int areaType = PivotTableUtils.getArea(encoded);
		// 返回 {锁定, 排序}
		if(action == 3 || action == 18 || action == 13) {
			if(areaType == 2) {
				Object obj = ((PivotCellLayout)pivot).getResolvedObject(row, col, false, true);
				if(obj instanceof LineCell)
					return new boolean[] { ((LineCell)obj).isLocked(), action == 18 };
			} else if(areaType == 3) {
				Object obj = pivot.getCell(row, col, false);
				if(obj instanceof LineCell)
					return new boolean[] { ((LineCell)obj).isLocked(), action == 18 };
			}
		}
		return null;
	}

	/**
	 * Fills items from slot index onward, after the data-field buttons. Row-field buttons go at
	 * the start of the bounds range and column-field buttons at the start of the edit range. A
	 * null range stops the method, and every later button is skipped. When a group holds a visible
	 * non-table field, one shared button covers the whole group. Otherwise each LineItem gets its
	 * own button in successive columns.
	 */
	private void addFieldItems(Vector<FieldDescriptor> rowFields, Vector<FieldDescriptor> colFields, int colItemCount, int index) {
		BasicRange range = PivotTableUtils.getBoundsOnSheet(model);
		if(range == null)
			return;
		int len = rowFields.size();
		boolean nonTableField = hasNonTableItem(rowFields);
		if(nonTableField) {
			PivotFilterButton item = new PivotFilterButton(sheet, range.getStartRow(), range.getStartColumn(), hasCheckedItem(rowFields), findFirstSortOrder(rowFields));
			items[index++] = item;
			item.onChange(new FilterListHandler(sheet, model, rowFields));
		} else {
			for(int i = 0; i < len; i++) {
				FieldDescriptor obj = rowFields.get(i);
				if(obj instanceof LineItem) {
					LineItem li = (LineItem)obj;
					PivotFilterButton item = new PivotFilterButton(sheet, range.getStartRow(), range.getStartColumn() + i, li.hasRules(), li.getSortOrder());
					items[index++] = item;
					item.onChange(new FilterListHandler(sheet, model, (LineItem)rowFields.get(i), false));
				}
			}
		}
		
		range = PivotTableUtils.getEditRangeOnSheet(model);
		if(range == null)
			return;
		nonTableField = hasNonTableItem(colFields);
		if(nonTableField) {
			PivotFilterButton item = new PivotFilterButton(sheet, range.getStartRow(), range.getStartColumn(), hasCheckedItem(colFields), findFirstSortOrder(colFields));
			items[index++] = item;
			item.onChange(new FilterListHandler(sheet, model, colFields));
		} else {
			// Stops at colItemCount, not the vector size, so a single collapsed column field
			// (count set to 0 by rebuild) gets no button.
			for(int i = 0; i < colItemCount; i++) {
				FieldDescriptor obj = colFields.get(i);
				if(obj instanceof LineItem) {
					LineItem li = (LineItem)obj;
					PivotFilterButton item = new PivotFilterButton(sheet, range.getStartRow(), range.getStartColumn() + i, li.hasRules(), li.getSortOrder());
					items[index++] = item;
					item.onChange(new FilterListHandler(sheet, model, (LineItem)colFields.get(i), false));
				}
			}
		}

	}
	
	/**
	 * Returns the first non-zero sort order among the LineItems, or 0 when none is sorted.
	 */
	private int findFirstSortOrder(Vector<FieldDescriptor> lineItems) {
		int len = lineItems.size();
		for(int i = 0; i < len; i++) {
			FieldDescriptor obj = lineItems.elementAt(i);
			if(obj instanceof LineItem) {
				int state = ((LineItem)obj).getSortOrder();
				if(state != 0) {
					return state;
				}
			}
		}
		return 0;
	}
	
	private boolean hasNonTableItem(Vector<FieldDescriptor> field) {
		int len = field.size();
		// A group of zero or one field never counts as mixed, so a single field always gets its
		// own button.
		if(len <= 1)
			return false;
		for(FieldDescriptor item : field) {
			if(item.isVisible() && !item.isTable())
				return true;
		}
		return false;
	}
	
	private boolean hasCheckedItem(Vector<FieldDescriptor> rowFields) {
		for(FieldDescriptor item : rowFields) {
			if((item instanceof LineItem) && ((LineItem)item).hasRules()) {
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Does nothing unless the data model has flag 22, which leaves an earlier hitAreas, or null,
	 * in place. The array is first sized for every cell of both ranges and then cut down to the
	 * cells that have a check state. Example: 6 + 6 slots with 4 filled becomes length 4.
	 */
	public void updateHitAreas(SheetObjects pivot, SheetView sheet) {
		if(!((PivotCellLayout)pivot).getDataModel().hasFlag(22))
			return;
		BasicRange columnRange = PivotTableUtils.getBoundsOnSheet(pivot);
		BasicRange rowRange = PivotTableUtils.getEditRangeOnSheet(pivot);
		if(columnRange == null || rowRange == null) return;
		int len = columnRange.getRowCount() * columnRange.getColumnCount() + rowRange.getRowCount() * rowRange.getColumnCount();
		hitAreas = new CellIndicator[len];
		int index = 0;
		for(int row = columnRange.r0(); row < columnRange.r1() + 1; row++)
			for(int col = columnRange.c0(); col < columnRange.c1() + 1; col++) {
				Object info = getCheckState(sheet, pivot, row, col);
				if(info != null && info instanceof boolean[]) {
					// info -> lock, sort
					boolean[] d = (boolean[])info;
					hitAreas[index++] = new CellIndicator(sheet, row, col, d[0], d[1]);
				}
			}
		for(int row = rowRange.r0(); row < rowRange.r1() + 1; row++)
			for(int col = rowRange.c0(); col < rowRange.c1() + 1; col++) {
				Object info;
				// A merged cell takes its state from the merge's top-left cell, but an indicator
				// is still placed at every cell of the merge.
				BasicRange mRange = pivot.getSheet().getMergeCell(row, col);
				if(mRange != null)
					info = getCheckState(sheet, pivot, mRange.getStartRow(), mRange.getStartColumn());
				else
					info = getCheckState(sheet, pivot, row, col);
				if(info != null && info instanceof boolean[]) {
					// info -> lock, sort
					boolean[] d = (boolean[])info;
					hitAreas[index++] = new CellIndicator(sheet, row, col, d[0], d[1]);
				}
			}
		CellIndicator[] h = new CellIndicator[index];
		System.arraycopy(hitAreas, 0, h, 0, index);
		hitAreas = h;
	}
	
	public void rebuild(SheetView sheet) {
		setSheet(sheet);
		if(items != null) {
			for(int i = 0, len = items.length; i < len; i++)
				items[i] = null;
			items = null;
		}
		if(hitAreas != null) {
			for(int i = 0, len = hitAreas.length; i < len; i++)
				hitAreas[i] = null;
			hitAreas = null;
		}
		Vector<LineItem> dataFields = ((PivotCellLayout)model).getDataFields2();
		// 行、列标题组中选择框个数
		Vector<FieldDescriptor>	rowFields = model.getDrawObjects();
		Vector<FieldDescriptor>	colFields = model.getObjects();
		int rowItemCount = rowFields.size();
		int colItemCount = colFields.size();
		// When collapseSingle is set and the only column field is a PivotItemList, no column
		// buttons are reserved or created.
		if(((PivotCellLayout)model).getDataModel().collapseSingle && colItemCount == 1 && colFields.get(0) instanceof PivotItemList) {
			colItemCount = 0;
		}
		items = new PivotFilterButton[dataFields.size() + rowItemCount + colItemCount];
		int index = 0;
		int[][] indexes = model.getIndexes();
		BasicRange range = model.getCurrentRange();
		if (indexes != null) {
			for (int i = 0, len = indexes.length; i < len; i++) {
				LineItem li = dataFields.get(i);
				// A selected data field shows its filter rules, and an unselected one shows
				// whether it has a sort column.
				boolean hasRules = li.isSelected() ? li.hasRules() : li.getSortColumn() != -1;
				// Indexes hold pivot-relative row and column in slots 1 and 2. The button sits one
				// column to the right of that column.
				PivotFilterButton item = new PivotFilterButton(this.sheet, indexes[i][1] + range.getStartRow(), indexes[i][2] + range.getStartColumn() + 1, hasRules);
				items[index++] = item;
				item.onChange(new FilterListHandler(this.sheet, model, dataFields.get(i), true));
			}
		}
		if(((PivotCellLayout)model).getDataModel().isShowHeader())
			addFieldItems(rowFields, colFields, colItemCount, index);
		if(((PivotCellLayout)model).getDataModel().isHitAreaEnabled())
			updateHitAreas(model, this.sheet);
	}
	
	public void updateHover(int removeX, int removeY) {
		if(items == null || items.length == 0)
			return;
		for(int i = 0, len = items.length; i < len; i++)
			if(items[i] != null)
				items[i].moveBy(removeX, removeY);
	}
	
	public void draw(Graphics g2, SheetView sheet, int nMode) {
		setSheet(sheet);
		if(items == null)
			rebuild(sheet);
		if(items == null) return;
		for(int i = 0, len = items.length; i < len; i++)
			if(items[i] != null)
				items[i].paint(g2, this.sheet, nMode);
	}
	
	/**
	 * Only the first hit area containing the clicked cell paints its indicator and returns 12. A
	 * miss, or having no hit areas at all, returns 0. Clicks count as interactive when no undo
	 * operation is busy or the model allows interaction.
	 */
	public int onMouseClick(Graphics2D g2, SheetView sheet, Worksheet ws, int rx, int ry, int w, int h, float zoom) {
		if(hitAreas == null)
			updateHitAreas(model, sheet);
		if(sheet != null)
			this.sheet = sheet;
		boolean interactive = !UndoHelper.isBusy() || ((PivotCellLayout)model).getDataModel().isInteractive();
		if(hitAreas == null) 
			return 0;
		for(int i = 0, len = hitAreas.length; i < len; i++) {
			if(hitAreas[i].containsCell(rx, ry)) {
				hitAreas[i].paintIndicator(g2, sheet, ws, w, h, zoom, interactive);
				return 12;
			}
		}
		return 0;
	}

	/**
	 * A null view is ignored. Each non-null view registers the selection listener again, on every
	 * call.
	 */
	public void setSheet(SheetView sheet) {
		if(sheet != null) {
			PivotTableUtils.addSelectionListener(sheet);
			this.sheet = sheet;
		}
	}
}
