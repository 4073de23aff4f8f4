/*
 * Records where a clipboard copy came from and where its pieces sit in a clip workbook. It holds
 * the source system and auxiliary sheet IDs, a source name, the copied length and offset, and root
 * entries that locate copied units, cells or rows. getContent maps integer request codes to the
 * getters, and operateContent maps codes 0 and 1 to setting the clip workbook. clipBinder is
 * transient, so after deserialization it has to be set again before getRootElements, which reads
 * from it.
 */
package emo.simpletext.model;

import java.io.Serializable;

import app.content.ContentHolder;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SheetContainer;

public class STClipItemInfo implements Serializable,ContentHolder {

	private long length;
	private long offset;

	/**
	 * Starts at -1 for a new object. Because the field is transient and field initializers do not
	 * run during deserialization, it holds 0 rather than -1 after deserialization.
	 */
	private transient long pasteoffset = -1;

	private transient DoorsWorkbook clipBinder;

	private short area;

	private int sheetID;
	private int auxSheetID;
	private String fileName;
	private int apptype;

	// content roots每项构成：[0]type, [2]sheetID, [3]rowIndex, [4]colIndex
	private int[][] contentRoots;

	public STClipItemInfo(short area, DoorsWorkbook clipBinder, Document2 doc) {
		this.clipBinder = clipBinder;
		this.area = area;
		sheetID = doc.getSysSheet().getID();
		auxSheetID = doc.getAuxSheet().getID();
		fileName = doc.getSysSheet().getParent().getAuthor();
		apptype = 0;
	}

	/**
	 * Selects by type: 0 reads a unit at (x, y), 1 a cell object at (x, y), and 2 a row object
	 * using x alone. Any other type gives null.
	 */
	private Object getRootObject(int sheetID, int type, int x, int y) {
		DoorsSheet sheet = clipBinder.getDoorsSheet(sheetID);
		switch (type) {
		case 0:
			return sheet.getDoorsUnit(x, y);
		case 1:
			return sheet.getCellObject(x, y);
		case 2:
			return sheet.getRowObject(x);
		default:
			return null;
		}
	}

	public int getApptype() {
		return apptype;
	}

	public short getArea() {
		return area;
	}

	public int getAusSheetID() {
		return auxSheetID;
	}

	public DoorsWorkbook getClipBinder() {
		return clipBinder;
	}

	@Override
	public Object getContent(int type, Object... objs) {
		switch (type) {
		case 37:
			return getNormalRoots();
		case 40:
			return getApptype();
		case 30:
			return getClipBinder();
		case 31:
			return getSourceBinderName();
		case 32:
			return getSheetID();
		case 42:
			return getAusSheetID();
		case 33:
			return getLengths();
		case 46:
			return getCopyLength();
		case 47:
			// Code 47 expects objs[0] to be the target Document2 and objs[1] the root entries.
			// Unknown codes fall through to null, and codes 33 and 46 both return the copied
			// length.
			return this.getRootElements((Document2) objs[0], (int[][]) objs[1]);
		default:
			break;
		}
		return null;
	}

	public long getCopyLength() {
		return length;
	}

	public long getCopyOffset() {
		return offset;
	}

	public long getLengths() {
		return length;
	}

	/**
	 * 返回contentRoots的浅拷贝
	 */
	public int[][] getNormalRoots() {
		return contentRoots == null ? null : contentRoots.clone();
	}

	public long getPasteOffset() {
		return pasteoffset;
	}

	/**
	 * 根据roots获取剪贴板中的根对象
	 * <p>
	 *
	 * @param roots 每项为 [0]type, [2]sheetID, [3]rowIndex, [4]colIndex
	 */
	public Element2[] getRootElements(Document2 doc, int[][] roots) {
		if (roots == null || roots.length == 0) {
			return null;
		}
		Element2[] nodes = new Element2[roots.length];
		DoorsSheet sysSheet = doc.getSysSheet();
		SheetContainer container = getClipBinder();
		for (int i = 0; i < roots.length; i++) {
			// Each entry is read from the clip workbook using its indices 0, 2, 3 and 4, and is
			// then replaced by what AttrUtil.copyUnit returns when targeting the document's system
			// sheet.
			nodes[i] = (Element2) getRootObject(roots[i][2], roots[i][0], roots[i][3], roots[i][4]);
			nodes[i] = (Element2) AttrUtil.copyUnit(nodes[i],
					clipBinder.getDoorsSheet(roots[i][2]), -1, sysSheet, -1,
					536870912);
		}
		return nodes;
	}

	/**
	 * Unlike getNormalRoots, this returns the stored array itself, so writes through it change
	 * this item.
	 */
	public final int[][] getRoots() {
		return contentRoots;
	}

	public int getSheetID() {
		return sheetID;
	}

	/**
	 * 获取源binder的名称
	 */
	public String getSourceBinderName() {
		return fileName;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public boolean isType(int type) {
		return false;
	}

	@Override
	public void operateContent(int type, Object... objs) {
		switch (type) {
		case 0:
		case 1:
			setClipBinder((DoorsWorkbook) objs[0]);
		}
	}

	public void setApptype(int appType) {
		apptype = appType;
	}

	public void setArea(short a) {
		area = a;
	}

	public void setClipBinder(DoorsWorkbook binder) {
		clipBinder = binder;
	}

	public void setCopyLength(long l) {
		length = l;
	}

	public void setCopyOffset(long offset) {
		this.offset = offset;
	}

	public void setPasteOffset(long offset) {
		pasteoffset = offset;
	}

	public void setRoots(int[][] roots) {
		contentRoots = roots;
	}

	public void setSourceBinderName(String binderName) {
		fileName = binderName;
	}

}
