/*
 * Holds one spreadsheet cell value and implements the document-model attribute interfaces with
 * mostly fixed answers: no attribute index, no extended attributes and zero storage size. Changes
 * follow a copy-on-write style: setCellValue, setCell, setAttrIndex and setExtAttrValue return
 * either this or a new cell, so callers must keep the returned CellModel. Around saving,
 * adjustBeforeSave turns a ComposeElement value into its integer offset, and
 * adjustAfterOpen/adjustAfterSave resolve an Integer value back into an object through the
 * auxiliary sheet.
 */
package emo.spreadsheet;

import app.autosave.BinderFile;

import emo.commonkit.CellFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.simpletext.model.ComposeElement;
import emo.ss.filter.RangeOps;

import java.io.IOException;

public class Cell implements DoorsAttribute, CellAttributeSet, AttributedObject, CellModel {

	/**
	 * The cell content; null means the cell is blank and empty.
	 */
	public Object value;

	public Cell() {
	}

	public Cell(Object value) {
		this.value = value;
	}

	/**
	 * 将DOORS模型的值, 如果为自定义索引值, 转存为DOORS实际值
	 */
	public void adjustAfterOpen(DoorsSheet sheet, int row, int col) {
		// An Integer value is treated as an index and replaced by the object the auxiliary sheet
		// returns for getCellObject(23, index); any other value is left as it is.
		if (value instanceof Integer) {
			int index = (Integer) value;
			value = sheet.getAuxSheet().getCellObject(23, index);
		}
	}

	public void adjustAfterSave(DoorsSheet sheet, int row, int col) {
		// Restores the object that adjustBeforeSave turned into an index, using the same lookup as
		// after opening.
		adjustAfterOpen(sheet, row, col);
	}

	public void adjustBeforeSave(DoorsSheet sheet, int row, int col) {
		// A ComposeElement is replaced by its getOffsetCol() integer unless its element type is
		// 10000, which keeps the object. Example: an element with offset 7 is saved as Integer 7,
		// and adjustAfterSave then loads getCellObject(23, 7) back into value.
		if (value instanceof ComposeElement) {
			if (((ComposeElement) value).getElementType() == 10000) {
				return;
			}
			value = ((ComposeElement) value).getOffsetCol();
		}
	}

	public long adjustDOORSAddress(int oldHead, int oldTail, int newHead, int newTail, long address) {
		return -1;
	}

	public void clear(DoorsSheet sheet, int row, int col) {
	}

	public DoorsAttribute clone(DoorsSheet source, int offset, DoorsSheet target, int ignored, int moveType) {
		return clone(source, offset, target, ignored, moveType, false);
	}

	public DoorsAttribute clone(DoorsSheet source, int offset, DoorsSheet target, int ignored, int moveType, boolean isCopy) {
		// 先做DoorsAttribute处理
		Object localValue;
		if (value instanceof DoorsAttribute) {
			// When the move flag is 3, a ComposeElement is not cloned but re-read from the target
			// auxiliary sheet by its offset; isCopy plays no part here.
			if (AbstractDoorsObject.getFlag(moveType) == 3 && value instanceof ComposeElement) {
				int v = ((ComposeElement) value).getOffsetCol();
				localValue = target.getAuxSheet().getCellObject(23, v);
			} else {
				localValue = ((DoorsAttribute) value).clone(source.getAuxSheet(), offset, target.getAuxSheet(), ignored, moveType);
			}
		} else {
			// Values that are not document attributes are deep-copied through SheetUtils.
			localValue = SheetUtils.deepCopy(value);
		}
		return (DoorsAttribute) CellFactory.createCell(localValue);
	}

	public Object clone() {
		// A shared value (as ColorUtil.isShared reports) makes the clone this same cell; a failing
		// super.clone also returns this.
		if (ColorUtil.isShared(value))
			return this;
		try {
			Cell result = (Cell) super.clone();
			result.value = SheetUtils.deepCopy(value);
			return result;
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}

	public CellModel cloneAttribute() {
		return CellFactory.createCell(null);
	}

	public CellModel cloneOthers(DoorsSheet currSheet, DoorsSheet check, boolean newCell) {
		return null;
	}

	public CellModel delExtAttrValue(int attrType) {
		return this;
	}

	/**
	 * 释放大量内容
	 */
	public void dispose() {
		// A shared value is left untouched; otherwise the value is disposed and the cell becomes
		// blank.
		if (!ColorUtil.isShared(value)) {
			SheetUtils.disposeObject(value);
			value = null;
		}
	}

	public boolean equals(Object obj) {
		// Equal when both are Cells with the same getType() and equal values, with two null values
		// counting as equal.
		return (obj == this) || (obj instanceof Cell && ((CellModel) obj).getType() == this.getType() && (value == null ? ((Cell) obj).value == null : value.equals(((Cell) obj).value)));
	}

	public int getAttrIndex() {
		return -1;
	}

	public int getAttrType() {
		return 0;
	}

	public byte[] getBytes(DoorsSheet sheet, int localSheetIndex) {
		return RangeOps.serializeValue(sheet, value, localSheetIndex);
	}

	/**
	 * @return cell对应的值
	 */
	public Object getCellValue() {
		return value;
	}

	public long getCompatibleIndex() {
		return -10000L;
	}

	/**
	 * 获取DOORS空间大小
	 * @return 对象所占用的DOORS空间
	 */
	public long getDoorsObjectSize(int version) {
		return 0;
	}

	public int getDoorsObjectType() {
		return 2818048;
	}

	public int getExtAttrValue(int attrType) {
		return Integer.MAX_VALUE;
	}

	public int getInternalType() {
		// Example: 5L fits in an int (intValue() is 5) and gets the first code, while 5000000000L
		// changes under intValue() and gets the second; null and any unlisted type fall through to
		// the same code as getDoorsObjectType.
		Object o = value;
		if (o instanceof Long) {
			Long v = (Long) o;
			if (v == v.intValue()) {
				return 38915;
			}
			return 38913;
		} else if (o instanceof Double) {
			return 38917;
		} else if (o instanceof SheetFormula) {
			return 38919;
		} else if (o instanceof String) {
			return 38924;
		}
		return 2818048;
	}

	public short[] getOthersArray() {
		return null;
	}

	public int getSharedAttrIndex() {
		return 0;
	}

	public int getType() {
		return 0;
	}

	public boolean isBlank() {
		return value == null;
	}

	public boolean isEmpty() {
		return value == null;
	}

	public void prepareMove(DoorsSheet source, int offset, DoorsSheet target, int ignored, int moveType, int subType) {
	}

	public long readContent(BinderFile file, long offset, DoorsSheet sheet, int row, int col) throws IOException {
		return -1;
	}

	/**
	 * 修改单元格属性的索引值
	 * @param index 为新的属性索引值
	 * @return 修改后的单元格
	 */
	public CellModel setAttrIndex(int index) {
		// Index -1 keeps this cell; any other index builds a new cell holding the same value.
		return index == -1 ? this : CellFactory.createCell(value, index);
	}

	/**
	 * 替换Cell中的value对象和属性索引
	 * @param cellValue 为新的value对象
	 * @param attrIndex 为新的属性索引值
	 * @return 未改变时为this, 否则为新的单元格
	 */
	public CellModel setCell(Object cellValue, int attrIndex) {
		// Only the very same value object together with index -1 keeps this cell; an equal but
		// distinct value still produces a new one.
		return (cellValue == value && attrIndex == -1) ? this : CellFactory.createCell(cellValue, attrIndex);
	}

	/**
	 * 修改单元格内容
	 * @param value 为新的cell内容
	 * @return 改变value后的对象,多数情况下为this
	 */
	public CellModel setCellValue(Object value) {
		// A null value yields null rather than a cell, the same object returns this, and anything
		// else gets a new cell from CellFactory.
		return value == null ? null : value != this.value ? CellFactory.createCell(value) : this;
	}

	public void setCompatibleIndex(long cIndex) {

	}

	public CellModel setExtAttrValue(int attrType, int value) {
		// Promotes the content to a new ExtendedCell with index -1, sets the attribute there and
		// returns it; this cell itself is not changed.
		return new ExtendedCell(this.value, -1).setExtAttrValue(attrType, value);
	}

	public void setOthersArray(short[] value) {

	}

	/**
	 * 返回此Cell对象的值的字符串表示形式.
	 */
	public String toString() {
		return value == null ? "null" : value.toString();
	}

	public long writeContent(BinderFile file, DoorsSheet sheet, int row, int col) throws IOException {
		return -1;
	}

}
