/*
 * Holds the ordered data items of a pivot as LineItem references with parallel per-item arrays of
 * name, type, code, label, order, group and parent, plus a list-wide data name and optional flags
 * and extras. A list is built fresh from a vector or restored from a worksheet row object whose
 * slots 1 to 10 hold these arrays, and save writes them back to the row kept in docRow. Insert,
 * removeAt, swap, moveRange and retainAll move entries across the per-item arrays together; size
 * counts live entries while the arrays may be longer.
 */
package emo.ss.model.groupcache;


import emo.commonkit.SheetUtils;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.pivot.model.PivotCellLayout;

import java.util.Arrays;
import java.util.Vector;

public final class PivotItemList implements FieldDescriptor {
 
	/**
	 * Display name per item; null entries are filled on demand by getData through getNameAt.
	 */
	private String[] names;
	/**
	 * Per item, an index into PivotCellLayout.subtotalLabels; disabled items get 1 when types are
	 * derived from the items, and insert gives enabled items 0.
	 */
	private int[] types;
	private LineItem[] items;
	/**
	 * Live entry count; after ensureCapacity the per-item arrays are longer than this, so loops
	 * over items must stop at size.
	 */
	private int size;
	private int[] codes;
	private String[] labels;
	private String dataName;
	/**
	 * Worksheet row holding the saved arrays; 0 means no row yet, so save appends a new one.
	 */
	private int docRow;
	private int[] groups;
	private int[] parents;
	private int[] orders;
	private String[] extras;
	/**
	 * Per-item show-data-as values read by getShowDataAs; may be null or shorter than size.
	 */
	private int[] flags;
	
	public PivotItemList(Worksheet ws, int r, Vector<LineItem> v, boolean pro) {
		// A non-positive row means nothing was stored, so the list is built fresh exactly as the
		// vector-only constructor does.
		if (r <= 0) {
			init(v);
			return;
		}
		// Only with pro is the row adopted; otherwise docRow stays 0 and a later save appends a
		// new row.
		if (pro)
			docRow = r;
		Object obj[] = ws.getDoorsRowObject(r);		
		
		if(obj != null){
			names = (String[])obj[1];
			types = (int[])obj[2];
			codes = (int[])obj[3];
			labels = (String[])obj[4];	
			// Shorter stored rows leave the later fields null; the per-item arrays among them get
			// defaults below, while dataName, flags and extras stay null.
			if(obj.length>5){
				dataName = (String)obj[5];
			}
			if(obj.length>6){
				orders = (int[])obj[6];
			}
			if(obj.length>7){
				groups = (int[])obj[7];
			}
			if(obj.length>8){
				parents = (int[])obj[8];
			}
			if(obj.length>9){
				flags = (int[])obj[9];
			}
			if(obj.length>10){
				extras = (String[])obj[10];
			}
		}
		size = v.size();
		items = new LineItem[size];
		// Taken before the defaults run: only when no types were stored are they derived from each
		// item's enabled state.
		boolean originalNames = types != null;
		
		if (codes == null)
			codes = new int[size];
		if (labels == null)
			labels = new String[size];
		if (names == null)
			names = new String[size];
		if (types == null)
			types = new int[size];
		if (orders == null)
			orders = new int[size];
		// Missing groups and parents default to -1, matching init.
		if (groups == null) {
			groups = new int[size];
			Arrays.fill(groups, -1);
		}
		if (parents == null) {
			parents = new int[size];
			Arrays.fill(parents, -1);
		}
		for (int i = 0; i < size; i++) {
			items[i] = v.get(i);
			if (!originalNames) {
				if (!items[i].isEnabled())
					types[i] = 1;
			}
		}
	}

	public PivotItemList(Vector<LineItem> v) {
		init(v);
	}
	
	public int getOrder(int i){
		return orders[i];
	}

	private void init(Vector<LineItem> v) {
		// Sizes every per-item array exactly to the vector and sets group and parent to -1;
		// dataName, flags, extras and docRow keep whatever they held.
		size = v.size();
		names = new String[size];
		items = new LineItem[size];
		types = new int[size];
		orders = new int[size];
		codes = new int[size];
		labels = new String[size];
		groups = new int[size];
		parents = new int[size];
		for (int i = 0; i < size; i++) {
			items[i] = v.get(i);
			if (!items[i].isEnabled())
				types[i] = 1;
			
			groups[i] = -1;
			parents[i] = -1;
		}

	}

	public int save(Worksheet ws, boolean pro) {
		// pro discards the current row number so a new row is appended even if one exists.
		if (pro)
			docRow = 0;
		if (docRow == 0) {
			docRow = ws.setDoorsRowObject(new Object[]{null, names, types, codes, labels, dataName, orders, groups, parents, flags, extras});

			// The row was appended with null in slot 0; now that its number is known, slot 0 is
			// set to it.
			ws.setDoorsObject(docRow, 0, Integer.valueOf(docRow), 1);
		} else {
			ws.setDoorsObject(docRow, 1, names, 1);
			ws.setDoorsObject(docRow, 2, types, 1);
			ws.setDoorsObject(docRow, 3, codes, 1);
			ws.setDoorsObject(docRow, 4, labels, 1);
			ws.setDoorsObject(docRow, 5, dataName, 1);
			ws.setDoorsObject(docRow, 6, orders, 1);
			ws.setDoorsObject(docRow, 7, groups, 1);
			ws.setDoorsObject(docRow, 8, parents, 1);
			ws.setDoorsObject(docRow, 9, flags, 1);
			ws.setDoorsObject(docRow, 10, extras, 1);
		}
		return docRow;
	}
	
	public void setNameAt(int index, String str){
		names[index] = str;
	}
	
	public void setCodes(int[] codes){
		this.codes = codes;
	}
	
	public void setLabels(String[] labels){
		this.labels = labels;
	}
	
	public int getSize() {
		return size;
	}
	
	public void insert(LineItem item, int pos) {
		// Grows first so both the shift and the write at index fit.
		ensureCapacity(size + 1);

		int index = pos;
		// pos of -1 or at or past size appends; otherwise entries from pos onward move up one
		// slot.
		if (pos < size && pos != -1)
			shiftRange(pos, pos + 1, size - pos);
		else
			index = size;

		items[index] = item;
		types[index] = !items[index].isEnabled() ? 1 : 0;
		size++;
		// Name is the subtotal label for the type, a colon and the item name, e.g. an enabled item
		// Sales becomes subtotalLabels[0] + ":Sales", made unique against the existing names.
		names[index] = uniqueName(PivotCellLayout.subtotalLabels[types[index]]
				.concat(":")
				.concat(items[index].getName()));
	}
	
	
	// 名称重复时在末尾追加序号，直到不再重复
	private String uniqueName(String name) {
		// Compares case-insensitively with names up to size; on a clash the candidate becomes the
		// base name, a space and the next number from 2, and the scan restarts at 0. Example: with
		// "Sum:A" and "sum:a 2" present, "Sum:A" becomes "Sum:A 2", then "Sum:A 3", which is
		// returned.
		int i = 0;
		int index = 1;
		String candidate = name;
		while (i != size) {
			if (names[i] != null && candidate.equalsIgnoreCase(names[i])) {
				index++;
				candidate = name + " " + index;
				i = 0;
			} else
				i++;
		}
		return candidate;
	}
	
	private void shiftRange(int s, int t, int l) {
		// System.arraycopy handles overlapping ranges; the vacated slots keep their old values for
		// the caller to overwrite.
		System.arraycopy(names, s, names, t, l);
		System.arraycopy(items, s, items, t, l);
		System.arraycopy(types, s, types, t, l);
		System.arraycopy(codes, s, codes, t, l);
		System.arraycopy(labels, s, labels, t, l);
		System.arraycopy(orders, s, orders, t, l);
		System.arraycopy(groups, s, groups, t, l);
		System.arraycopy(parents, s, parents, t, l);
	}
	
	
	
	private void ensureCapacity(int min) {
		// Returns only while min is below the length, so growth happens once the arrays would
		// become full; e.g. length 5 and size 4 make insert ask for 5, giving new arrays of 10
		// with the first 4 entries copied.
		if (min < items.length) {
			return;
		}
		
		LineItem[] olditems = items;
		String[] oldnames = this.names;
		int[] oldtypes = this.types;
		int[] oldOrders = this.orders;
		int[] oldGroups = this.groups;
		int[] oldParents = this.parents;
		int[] oldCodes = this.codes;
		String[] oldLabels = this.labels;
		
		
		int n = min * 2;
		items = new LineItem[n];
		names = new String[n];
		types = new int[n];
		orders = new int[n];
		groups = new int[n];
		parents = new int[n];
		codes = new int[n];
		labels = new String[n];
		System.arraycopy(olditems, 0, items, 0, size);
		System.arraycopy(oldnames, 0, names, 0, size);
		System.arraycopy(oldtypes, 0, types, 0, size);
		System.arraycopy(oldCodes, 0, codes, 0, size);
		System.arraycopy(oldLabels, 0, labels, 0, size);
		System.arraycopy(oldOrders, 0, orders, 0, size);
		System.arraycopy(oldGroups, 0, groups, 0, size);
		System.arraycopy(oldParents, 0, parents, 0, size);
	}
	
	@Override
	public Object clone() {
		try {
			// Object.clone copies fields only, so the copy shares every array with this list;
			// copyWith builds separate arrays.
			return super.clone();
		} catch (CloneNotSupportedException ce) {
			return null;
		}
	}	

	/**
	 * Exchanges entries i and j across the per-item arrays so each item keeps its own name, type,
	 * code and label.
	 */
	public void swap(int i, int j) {
		String name = names[i];
		LineItem item = items[i];
		int type = types[i];
		int order = orders[i];
		int group = groups[i];
		int parent = parents[i];
		int code = codes[i];
		String label = labels[i];
		names[i] = names[j];
		items[i] = items[j];
		types[i] = types[j];
		orders[i] = orders[j];
		groups[i] = groups[j];
		parents[i] = parents[j];
		codes[i] = codes[j];
		labels[i] = labels[j];
		names[j] = name;
		items[j] = item;
		types[j] = type;
		orders[j] = order;
		groups[j] = group;
		parents[j] = parent;
		codes[j] = code;
		labels[j] = label;
	}

	public PivotItemList copyWith(Vector<LineItem> v) {
		PivotItemList pivotItemList;
		try {
			// The clone carries docRow, flags and extras over as they are; the per-item arrays are
			// replaced below.
			pivotItemList = (PivotItemList) super.clone();
		} catch (CloneNotSupportedException e) {
			// Fallback is an empty list, whose fields are then overwritten below.
			pivotItemList = new PivotItemList(new Vector<LineItem>());
		}
		pivotItemList.names = (String[]) names.clone();
		pivotItemList.items = new LineItem[items.length];
		// Items come from v by position, so v must hold at least size items lined up with this
		// list.
		for (int i = size; --i >= 0;) {
			pivotItemList.items[i] = v.get(i);
		}
		if (types != null)
			pivotItemList.types = (int[]) SheetUtils.deepCopy(types);
		if (orders != null)
			pivotItemList.orders = (int[]) SheetUtils.deepCopy(orders);
		if (groups != null)
			pivotItemList.groups = (int[]) SheetUtils.deepCopy(groups);
		if (parents != null)
			pivotItemList.parents = (int[]) SheetUtils.deepCopy(parents);
		if (codes != null)
			pivotItemList.codes = (int[]) SheetUtils.deepCopy(codes);
		if (labels != null)
			pivotItemList.labels = (String[]) SheetUtils.deepCopy(labels);
		pivotItemList.dataName = dataName;
		pivotItemList.size = size; 
		return pivotItemList;
	}

	public void dispose(Worksheet ws) {
		// Only a list with a stored row is disposed; otherwise nothing changes.
		if (docRow == 0)
			return;
		names = null;
		for (int i = items.length; --i >= 0;)
			items[i] = null;
		items = null;
		types = null;
		codes = null;
		labels = null;
		dataName = null;
		orders = null;
		groups = null;
		parents = null;
		flags = null;
		extras = null;
		// With every field nulled and docRow still set, save takes the rewrite branch and writes
		// null into slots 1 to 10 of the row.
		save(ws, false);
		docRow = 0;
	}

	@Override
	public String getDisplayName() {
		return null;
	}

	@Override
	public int getFieldIndex() {
		return -1;
	}

	@Override
	public int getFieldType() {
		return 1;
	}

	@Override
	public String getName() {
		// An empty list is named "".
		if (names == null || size == 0)
			return "";
		if (size > 1)
			return dataName == null ? "\u6570\u636e" : dataName;
		// A single item of type 0 shows its bare name; other types prefix the subtotal label and a
		// colon.
		return types[0] == 0 ? names[0] : PivotCellLayout.subtotalLabels[types[0]]
				.concat(":").concat(names[0]);
	}

	@Override
	public int getDataType() {
		return 0;
	}

	/** The data-field list has no number format of its own (its data type is 0). */
	@Override
	public String getDataFormat() {
		return null;
	}

	public void clear(Worksheet ws) {
		// Unlike dispose, keeps the in-memory arrays and only nulls slots 1 to 10 of the stored
		// row, then forgets it so the next save appends a new row.
		if (docRow == 0)
			return;
		ws.setDoorsObject(docRow, 1, null, 1);
		ws.setDoorsObject(docRow, 2, null, 1);
		ws.setDoorsObject(docRow, 3, null, 1);
		ws.setDoorsObject(docRow, 4, null, 1);
		ws.setDoorsObject(docRow, 5, null, 1);
		ws.setDoorsObject(docRow, 6, null, 1);
		ws.setDoorsObject(docRow, 7, null, 1);
		ws.setDoorsObject(docRow, 8, null, 1);
		ws.setDoorsObject(docRow, 9, null, 1);
		ws.setDoorsObject(docRow, 10, null, 1);
		docRow = 0;
	}
	
	@Override
	public boolean isTable() {
		// checkTable(false) returns false without touching items, so this is always false.
		return checkTable(false);
	}

	@Override
	public String[] getData() {
		// Returns a new array of the first size names; a missing name is generated through
		// getNameAt and cached in names before it is copied.
		String[] enn = new String[size];
		for (int i = size; --i >= 0;) {
			if (names[i] == null)
				names[i] = getNameAt(i);
			enn[i] = names[i];
		}

		return enn;
	}
	
	public String[] getLabels() {
		return labels;
	}

	public String getNameAt(int i) {
		// A stored name wins; otherwise the generated label:item name is made unique but not
		// stored.
		if (names[i] != null)
			return names[i];
		
		return uniqueName(PivotCellLayout.subtotalLabels[types[i]].concat(":").concat(
				items[i].getName()));
	}

	public int[] getCodes() {
		return codes;
	}

	@Override
	public boolean isVisible() {
		// checkOther(false) returns false without touching items, so this is always false.
		return checkOther(false);
	}

	public String getLabel(int i) {
		return labels[i];
	}
	
	public int getCode(int i) {
		return codes[i];
	}	
	
	public String getDisplayName(int i) {
		return getNameAt(i);
	}

	/** The name of the source field summarized by data item i. */
	public String getItemName(int i) {
		return items[i].getName();
	}

	/** How data item i shows its values (0 normal). */
	public int getShowDataAs(int i) {
		// A null flags array or an index beyond its length reads as 0.
		return flags != null && i < flags.length ? flags[i] : 0;
	}

	/**
	 * Takes a new list of data fields; items still present keep their names, functions and
	 * formats, new ones start like init's.
	 */
	public void setDataItems(Vector<LineItem> v) {
		// The clone keeps the old arrays because init assigns new arrays to this list rather than
		// writing into the existing ones.
		PivotItemList old = (PivotItemList) clone();
		init(v);
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < old.size; j++) {
				// Items match by identity; a match brings over its old name, type, code, label
				// and, when one was stored, order.
				if (old.items[j] == items[i]) {
					names[i] = old.names[j];
					types[i] = old.types[j];
					codes[i] = old.codes[j];
					labels[i] = old.labels[j];
					if (old.orders != null && j < old.orders.length) {
						orders[i] = old.orders[j];
					}
					break;
				}
			}
		}
		// flags is dropped, so every item reads show-data-as 0 afterwards.
		flags = null;
	}

	public LineItem getItem(int pos) {
		// Bounded by the array length, not size.
		return pos >= items.length ? null : items[pos];
	}
	
	public int getType(int pos) {
		return types[pos];
	}


	public void setName(String nm) {
		dataName = nm;
	}
	
	public boolean checkOther(boolean d) {
		if (!d)
			return false;
		// Reached only with d true; reads the first item, so the list must not be empty.
		return items[0].isVisible();
	}

	public boolean checkTable(boolean cc) {
		if (!cc)
			return false;
		// Reached only with cc true; reads the first item, so the list must not be empty.
		return items[0].isTable();
	}

	public void moveRange(int src, int dst, int tar) {
		// Moves dst entries starting at src so they start at tar; tar of -1 or past the end
		// becomes the last index.
		if (tar >= size || tar == -1)
			tar = size - 1;
		if (src == tar || dst <= 0)
			return;
		// Snapshots are taken because the shift below overwrites the block being moved.
		String[] st = names.clone();
		LineItem temp[] = items.clone();
		int t[] = types.clone();

		String st2[] = labels.clone();
		int oo[] = orders.clone();
		int gg[] = groups.clone();
		int pp[] = parents.clone();
		int c[] = codes.clone();
		// Example: size 5, src 0, dst 1, tar 3 shifts entries 1 to 3 down to 0 to 2, then copies
		// the old entry 0 into slot 3.
		if (src > tar) {
			shiftRange(tar, tar + dst, src - tar);
		} else {
			shiftRange(src + dst, src, tar - src);
		}
		System.arraycopy(st, src, names, tar, dst);
		System.arraycopy(temp, src, items, tar, dst);
		System.arraycopy(t, src, types, tar, dst);
		System.arraycopy(c, src, codes, tar, dst);
		System.arraycopy(st2, src, labels, tar, dst);
		System.arraycopy(oo, src, orders, tar, dst);
		System.arraycopy(gg, src, groups, tar, dst);
		System.arraycopy(pp, src, parents, tar, dst);
	}
	
	void removeAt(int t) {
		// An index outside 0 to size - 1 is ignored.
		if(t < 0)
			return;
		if(t >= size)
			return;
		if(t < size - 1)
			shiftRange(t + 1, t, size - t - 1);
		size--;
		


		// The freed last slot is reset to init's defaults so stale data does not linger past size.
		names[size] = null;
		items[size] = null;
		types[size] = 0;
		orders[size] = 0;

		codes[size] = 0;
		labels[size] = null;
		groups[size] = -1;
		parents[size] = -1;
	}

	void retainAll(Vector<LineItem> v) {
		// Keeps current items found in v through indexOf, in their current order; the new arrays
		// are exactly v's length and size becomes that count.
		int s = v.size();
		LineItem temp[] = new LineItem[s];
		String st[] = new String[s];
		int t[] = new int[s];
		int oo[] = new int[s];
		int gg[] = new int[s];
		int pp[] = new int[s];
		int c[] = new int[s];
		String st2[] = new String[s];
		int i = 0;
		// Scans the whole array, not just up to size; j counts kept entries, and slots past the
		// matches stay empty.
		for (int j = 0; i < items.length; i++)
			if (v.indexOf(items[i]) >= 0) {
				temp[j] = items[i];
				st[j] = names[i];
				t[j] = types[i];
				oo[j] = orders[i];
				gg[j] = groups[i];
				pp[j] = parents[i];
				c[j] = codes[i];
				st2[j] = labels[i];
				j++;
			}
		items = temp;
		names = st;
		types = t;
		orders = oo;
		groups = gg;
		parents = pp;
		size = s;

		codes = c;
		labels = st2;
	}
	
	public void fillAll(int i, String s) {
		// Walks the full codes array, including spare slots past size, so labels must be at least
		// as long as codes.
		for (int l = codes.length; --l >= 0;) {
			codes[l] = i;
			labels[l] = s;
		}
	}

	/**
	 * 清除全部字段信息。
	 */
	public void clearAll(){
		// Resets the first size slots to init's defaults; array lengths, dataName, flags, extras
		// and docRow are left as they are.
		for (int j = 0; j < size; j++) {
			items[j] = null;
			names[j] = null;

			codes[j] = 0;
			labels[j] = null;
			types[j] = 0;
			items[j] = null;
			orders[j] = 0;
			groups[j] = -1;
			parents[j] = -1;
		}
		size = 0;
	}
}
