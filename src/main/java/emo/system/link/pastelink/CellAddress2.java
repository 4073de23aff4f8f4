/*
 * Records where a paste link sits: a workbook name, a sheet ID, a type code and a column, plus a
 * live workbook reference that is transient and so left out of Java serialization. Around saving
 * the name is rewritten: adjustBeforeSave stores an empty name when the address belongs to the
 * workbook being saved, and adjustAfterOpen or adjustAfterSave fill an empty name back in from the
 * sheet's workbook. Whenever the live workbook is known, its author replaces the stored name, so a
 * renamed open workbook is picked up.
 */
package emo.system.link.pastelink;

import emo.doors.AttributedObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;

/**
 * 储存的用于定位单元格的属性
 */
public class CellAddress2 implements DoorsAttribute, AttributedObject {
	
	/** 定位所在表id */
	private int sheetID = -1;
	/** 引用类型 */
	private int type = -1;
	/** 列号 */
	private int col = -1;
	/** 名字 */
	private String binderName;
	
	private transient DoorsWorkbook binder;

	public CellAddress2() {

	}

	/**
	 * The workbook is looked up by name here; if that leaves binder null, getBinderName returns
	 * the name passed in.
	 */
	public CellAddress2(String binderName, int sheetID, int type, int col) {
		this.binderName = binderName;
		this.sheetID = sheetID;
		this.type = type;
		this.col = col;
		this.binder = PasteLinkUtils.findBinder(binderName, false);
	}

	public void setCol(int col) {
		this.col = col;
	}

	/**
	 * 名字为空时使用所在工作薄
	 * {@inheritDoc} 
	 */
	@Override
	public void adjustAfterOpen(DoorsSheet sheet, int index, int colIndex) {
		// A null or empty name means the address belongs to the sheet's own workbook, so both the
		// name and the live reference are taken from it; a non-empty name is left alone.
		if ((binderName == null || binderName.equals(""))
				&& sheet != null && sheet.getParent() != null) {
			binderName = sheet.getParent().getAuthor();
			binder = sheet.getParent();
		}
	}
	
	@Override
	public void adjustAfterSave(DoorsSheet sheet, int index, int colIndex) {
		// Unlike adjustAfterOpen, only the name is restored here; binder keeps whatever reference
		// it had.
		if ((binderName == null || binderName.equals(""))
				&& sheet != null && sheet.getParent() != null) {
			binderName = sheet.getParent().getAuthor();
		}
	}

	@Override
	public void adjustBeforeSave(DoorsSheet sheet, int index, int colIndex) {
		// Refresh from the live workbook first so the comparison below sees its current name.
		if(binder != null){
			binderName = binder.getAuthor();
		}
		// For example, an address in book A saved inside book A is written with an empty name,
		// which adjustAfterOpen resolves back to A on the next open.
		if (sheet != null && sheet.getParent() != null && sheet.getParent().getAuthor().equals(binderName)) {
			binderName = "";
		}
	}

	/**
	 * @param old 
	 * @param newName 
	 * @Description 替换binderName
	 * @return 是否替换
	 */
	public boolean replaceBinderName(String old, String newName) {
		if (binderName != null && binderName.equals(old)) {
			binderName = newName;
			return true;
		} 
		return false;
	}

	/**
	 * @param newSheetID 
	 * @Description 设置新的SheetID
	 * @return 是否改变
	 */
	public boolean setSheetIDIfChanged(int newSheetID) {
		// Returns false without writing when the ID is unchanged, so callers can tell whether
		// anything moved.
		if (newSheetID == sheetID) {
			return false;
		}
		sheetID = newSheetID;
		return true;
	}

	@Override
	public void clear(DoorsSheet sheet, int index, int colIndex) {

	}

	@Override
	public DoorsAttribute clone(DoorsSheet sheet, int index, DoorsSheet targetSheet, int targetIndex, int colIndex) {
		return (DoorsAttribute) clone();
	}

	@Override
	public Object clone() {
		// The copy takes the current name, which may be empty right after adjustBeforeSave, and
		// repeats the workbook lookup in the constructor instead of sharing binder.
		return new CellAddress2(binderName, sheetID, type, col);
	}

	@Override
	public void dispose() {
		binder = null;
	}

	public String getBinderName() {
		// Each call syncs the stored name to the live workbook's author.
		if (binder != null) {
			binderName = binder.getAuthor();
		}
		return binderName;
	}

	@Override
	public byte[] getBytes(DoorsSheet sheet, int index) {
		return null;
	}

	@Override
	public int getDoorsObjectType() {
		return 2031616;
	}

	@Override
	public int getInternalType() {
		return 2031616;
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	public int getSheetID() {
		return sheetID;
	}

	public int getCol() {
		return col;
	}

	/** The link row that the address points at (80 sources, 79 targets). */
	public int getType() {
		return type;
	}

	@Override
	public int getAttrType() {
		return DoorsAttribute.super.getAttrType();
	}

	@Override
	public void prepareMove(DoorsSheet sheet, int index, DoorsSheet targetSheet, int targetIndex, int colIndex, int type) {
	}
}
