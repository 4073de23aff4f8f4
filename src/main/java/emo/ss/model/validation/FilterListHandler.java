/*
 * Connects a pivot table's filter dropdown to the pivot cache, with the model always cast to
 * PivotCellLayout. buttonProcessed chooses the field (a LineItem of the cache) for the clicked
 * cell and fills a FilterListInfo with that field's sort, check-box, rule and item data.
 * selectionChanged feeds the user's choice back into the same field, and the layout is then
 * revalidated against the cache. Both paths share currentField. The field-list constructor leaves
 * currentField unset, so buttonProcessed must run before any selection is handled.
 */
package emo.ss.model.validation;

import android.view.View;

import app.util.AwManager;

import emo.doors.BasicRange;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SheetObjects;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.ss.model.FilterListInfo;
import emo.ss.model.listener.SheetListener;
import emo.ss.model.groupcache.LineCell;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.filter.DateRangeUtil;

import java.util.Iterator;
import java.util.Vector;

public class FilterListHandler implements SheetListener {
	private SheetView control;
	private SheetObjects model;

	private LineItem currentField;
	private Vector<LineItem> fields;
	private PivotDataModel pivotCache;
	private boolean multiSelect = false;

	public FilterListHandler(SheetView control, SheetObjects model, LineItem field, boolean multi) {
		this.control = control;
		this.model = model;
		// The field is looked up in the cache by its index, so every later edit goes to the
		// cache's own item.
		pivotCache = ((PivotCellLayout) model).getDataModel();
		currentField = pivotCache.getLineItem(field.getFieldIndex());
		multiSelect = multi;
	}

	public FilterListHandler(SheetView control, SheetObjects model, Vector<FieldDescriptor> fields) {
		this.control = control;
		this.model = model;
		pivotCache = ((PivotCellLayout) model).getDataModel();
		this.fields = new Vector<LineItem>();
		Iterator<FieldDescriptor> iter = fields.iterator();
		while (iter.hasNext()) {
			FieldDescriptor fd = iter.next();
			// Descriptors that are not LineItems are skipped. Each one kept is swapped for the
			// cache's item with the same field index.
			if (fd instanceof LineItem) {
				this.fields.add(pivotCache.getLineItem(fd.getFieldIndex()));
			}
		}
	}

	/**
	 * Checks the label-filter rule types in the order 5, 7, 8 and returns the format of the first
	 * one found, or 0 when there is none. For example, a field holding only a type 8 rule with
	 * format 40 gives 40.
	 */
	private int getFilterType() {
		int rule = 5;
		ListItemData data = currentField.findRule(rule);
		if (data == null) {
			rule = 7;
			data = currentField.findRule(rule);
			if (data == null) {
				rule = 8;
				data = currentField.findRule(rule);
				if (data == null) {
					return 0;
				}
			}
		}
		return currentField.findRule(rule).getFormat();
	}

	private int getSortMode() {
		return currentField.isDateType() ? 2 : 0;
	}

	private String[] getItemNames() {
		// Names are returned only when the handler covers at least two fields. For the
		// single-field constructor, fields is null, so this returns null.
		if (fields == null || fields.size() <= 1) {
			return null;
		}
		int count = fields.size();
		String[] list = new String[count];
		for (int i = 0; i < count; i++) {
			list[i] = fields.get(i).getName();
		}
		return list;
	}

	private Vector<String> getItemList() {
		Vector<String> list = new Vector<String>();
		String[] labels = currentField.getValues(((PivotCellLayout) model).getDataModel());
		for (String label : labels) {
			list.add(label);
		}
		return list;
	}

	private int getBoxType() {
		// The result is 10 when the field is marked and 9 otherwise. In multi-select mode with no
		// filter and a sort column set, it is forced to 10. Example: multiSelect, not selected,
		// sort column 3, unmarked gives 10.
		int mode = currentField.isMarked() ? 10 : 9;
		if (!multiSelect || isFiltered() || currentField.getSortColumn() == -1) {
			return mode;
		}
		return 10;
	}

	private int[] getSelectedIndexes() {
		// An unfiltered multi-select list has one chosen index, the sort column, which may be -1.
		// Otherwise the indexes of all cells that are not dirty are returned: dirty flags [false,
		// true, false] give {0, 2}.
		if (multiSelect && !isFiltered()) {
			return new int[] { currentField.getSortColumn() };
		}
		LineCell[] values = currentField.getData();
		int count = values.length;
		int[] items = new int[count];
		int index = 0;
		// Add values that are not dirty.
		for (int i = 0; i < count; i++) {
			if (!values[i].isDirty()) {
				items[index++] = i;
			}
		}
		int[] indexes = new int[index];
		System.arraycopy(items, 0, indexes, 0, index);
		return indexes;
	}

	private int getMaxIndex() {
		// handleSelection stores the sort order as fromPos + 1, so subtracting 1 gives back the
		// position that was chosen.
		return currentField.getSortOrder() - 1;
	}

	private String getFieldName() {
		return currentField.getName();
	}

	private int getFormatIndex() {
		// With no data fields the format is 0, which matches updateItem refusing types 4 and 6 in
		// that case. Otherwise rule 6 is checked, then rule 4.
		if (((PivotCellLayout) model).getDataModel().getDataFields().size() == 0) {
			return 0;
		}
		
		int rule = 6;
		ListItemData data = currentField.findRule(rule);
		if (data == null) {
			rule = 4;
			data = currentField.findRule(rule);
			if (data == null) {
				return 0;
			}
		}
		
		return currentField.findRule(rule).getFormat();
	}

	/**
	 * Needs currentField to be set. Every value is read fresh from the field at call time.
	 */
	private void populateItem(FilterListInfo item) {
		item.setCompare(getSortMode());
		item.setLevel(getMaxIndex());
		item.setPage(getBoxType());
		item.setRow(getFilterType());
		item.setSize(getFormatIndex(), true);
		item.setItems(getItemList());
		item.setIndexes(getSelectedIndexes());
		item.setTitle(getFieldName());
		item.setNames(getItemNames());
		item.setVisibility(isMultiSelect());
		item.setFlag(isFiltered());
	}
	
	private boolean isFiltered() {
		return currentField.isSelected();
	}

	private boolean isMultiSelect() {
		return multiSelect;
	}

	/**
	 * Types 34–48 form five groups of three. subType is the start of the group (0 day, 3 week, 6
	 * month, 9 quarter, 12 year), and index is 1 minus the offset within the group, so it is 1, 0
	 * or -1. Example: type 38 gives index 4, subType 3, index 0, and so getWeekRange(0, ...). Type
	 * 49 gives subType 15, a year-to-date range. Types 50–65 set subType 20 or 30, which have no
	 * range case.
	 */
	private void applyFormat(ListItemData data, int type) {
		int index = 0;
		int subType = 0;
		// Map the date filter type to a period group and an offset within it.
		switch (type) {
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
			index = type - 34;
			subType = index / 3 * 3;
			index = 1 - index % 3;
			break;
		case 49:
			subType = 15;
			break;
		case 50:
		case 51:
		case 52:
		case 53:
			subType = 20;
			break;
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
			subType = 30;
			break;
		}
		boolean is1904 = control.getActiveSheet().getBook().is1904DateSystem();
		int[] range = null;
		switch (subType) {
		case 0:
			range = DateRangeUtil.getDayRange(index, is1904);
			break;
		case 3:
			range = DateRangeUtil.getWeekRange(index, is1904);
			break;
		case 6:
			range = DateRangeUtil.getMonthRange(-1, index, is1904);
			break;
		case 9:
			range = DateRangeUtil.getQuarterRange(-1, index, is1904);
			break;
		case 12:
			range = DateRangeUtil.getYearRange(index, is1904);
			break;
		case 15:
			range = DateRangeUtil.getYearToDateRange(is1904);
			break;
		}
		// The range begin and end become the rule's first and second values, with compare codes 4
		// and 5. Without a range, the values and codes are cleared.
		if (range != null) {
			int begin = range[0];
			int end = range[1];
			data.setText(begin);
			data.setColumnCount(4);
			data.setFormula(end);
			data.setRowCount(5);
			data.setHidden(false);
		} else {
			data.setText("");
			data.setFormula("");
			data.setColumnCount(0);
			data.setRowCount(0);
		}
		// The rule is tagged with the field index and the raw type as its format, then added to
		// the field.
		data.setPosition(currentField.getIndex());
		data.setFormat((byte) type);
		currentField.addRule(data);
		if (model != null) {
			((PivotCellLayout) model).validateModel(pivotCache, null);
		}
	}

	private void updateItem(int type, int filterType) {

		// An existing rule of this category is reused, so applyFormat edits that rule.
		ListItemData data = currentField.findRule(type);
		if (data == null) {
			data = new ListItemData();
		}
		// Types 4 and 6 (value filters) need at least one data field. Only type 8 changes anything, and a freshly
		// created rule is stored only through applyFormat.
		if (type == 6 || type == 4) {
			if (((PivotCellLayout) model).getDataModel().getDataFields().size() == 0) {
				AwManager.showErrorKey("w11842");
				return;
			}
		} else if (type == 8) {
			applyFormat(data, filterType);
		}
	}

	/**
	 * A flag of 1 means enabled. In multi-select mode the sort column is first reset to -1 and
	 * selected is set to enabled before the type is handled.
	 */
	private void applyCheck(int type, Object value, int flag) {
		boolean enabled = false;
		if (flag == 1) {
			enabled = true;
		}
		boolean filtered = false;
		LineCell[] cellData = currentField.getData();
		int count = cellData.length;
		int selection = -1;

		if (multiSelect) {
			currentField.setSortColumn(selection);
			currentField.setSelected(enabled);
		}
		if (type == 9) {// If select all
			for (int i = 0; i < count; i++) {
				cellData[i].setDirty(false);
			}
		} else if (type == 10 && value != null && value instanceof boolean[]) {
			// Check 10 was used to set/remove the list of boolean marked
			// values.
			boolean[] checked = (boolean[]) value;
			for (int i = 0; i < count; i++) {
				// checked must have at least as many entries as the field has cells. Each
				// unchecked entry marks its cell dirty.
				cellData[i].setDirty(!checked[i]);
			}
			filtered = true;
		} else if (type == 10 && value != null && value instanceof Integer) {
			if (multiSelect && !enabled) {
				// The Integer is one-based: value 3 stores sort column 2.
				selection = ((Integer) value).intValue() - 1;
				currentField.setSortColumn(selection);
			}
			filtered = true;
		}
		// The field stays marked only after type 10 with a boolean[] or an Integer. Select-all and
		// any other input unmark it.
		currentField.setMarked(filtered);
	}

	/**
	 * Dispatches on fromPos. 0 or 1 set the sort order to fromPos + 1, and 2 is ignored. 3 resets
	 * the field. 4–8 update a filter rule and return early, because applyFormat revalidates by
	 * itself. 9–10 change the checks. 11 removes label rules 5, 7 and 8, and 12 removes value
	 * rules 6 and 4. All other paths, including fromPos above 12, fall through to revalidation.
	 */
	protected void handleSelection(View view, int fromPos, int toPos, Object value, boolean reversedSelection) {
		// applyFormat reads the date system through control, so when the view is not a SheetView
		// the active table is used instead.
		this.control = view instanceof SheetView ? (SheetView) view : null;
		if (this.control == null) {
			this.control = MainApp.getInstance().getActiveTable();
		}
		if (fromPos <= 2) {
			if (fromPos == 2) {
				return;
			}
			currentField.setSortOrder(fromPos + 1);
		} else if (fromPos == 3) {
			currentField.reset();
		} else if (fromPos <= 8) {
			updateItem(fromPos, toPos);
			return;
		} else if (fromPos <= 10) {
			applyCheck(fromPos, value, toPos);
		} else if (fromPos <= 12) {
			if (fromPos == 12) {
				ListItemData item = currentField.findRule(6);
				if (item != null) {
					currentField.removeRule(item);
				}
				item = currentField.findRule(4);
				if (item != null) {
					currentField.removeRule(item);
				}
			}
			if (fromPos == 11) {
				ListItemData item = currentField.findRule(5);
				if (item != null) {
					currentField.removeRule(item);
				}
				item = currentField.findRule(7);
				if (item != null) {
					currentField.removeRule(item);
				}
				item = currentField.findRule(8);
				if (item != null) {
					currentField.removeRule(item);
				}
			}
		}
		if (model != null) {
			((PivotCellLayout) model).validateModel(pivotCache, null);
		}
	}

	@Override
	public void buttonProcessed(Object data, int row, int column) {
		// With several fields, the clicked cell is made relative to the current range. In areas 2
		// or 3, the cell's field is chosen if this handler covers it, and the first field
		// otherwise. A negative item index leaves currentField unchanged. Any other area falls
		// back to the first field.
		if (model != null && fields != null && fields.size() > 1) {
			BasicRange range = model.getCurrentRange();
			long hit = PivotTableUtils.getCellInfo(model, row - range.getStartRow(), column - range.getStartColumn());
			int type = PivotTableUtils.getArea(hit);
			if ((type == 2) || (type == 3)) {
				int fieldIndex = PivotTableUtils.getItemIndex(hit);
				if (fieldIndex >= 0) {
					LineItem item = pivotCache.getLineItem(fieldIndex);
					this.currentField = fields.indexOf(item) > -1 ? item : fields.get(0);
				}
			} else {
				this.currentField = fields.get(0);
			}
		} else if (fields != null && fields.size() == 1) {
			this.currentField = fields.get(0);
		}
		if (data instanceof FilterListInfo) {
			populateItem((FilterListInfo) data);
		}
	}

	@Override
	public void selectionChanged(View view, int garbage, int type, int fromPos, int toPos, Object future, boolean reversedSelection) {
		handleSelection(view, fromPos, toPos, future, reversedSelection);
	}

}
