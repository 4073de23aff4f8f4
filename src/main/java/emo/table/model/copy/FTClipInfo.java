/*
 * Holds a copied table selection and turns it into clipboard content: plain text for a cell range,
 * or the merge structure, both taken from a ClipItem's workbook. Per-cell word-processor clip data
 * sits in a two-dimensional array of WPClipItemInfo. Saving runs in two phases: operateContent
 * type 10 stores each entry into the sheet row and keeps only its column index, then writeContent
 * serialises the fields. Loading is the reverse: readContent restores the fields and column
 * indexes, then operateContent type 11 fetches the entries back from the row. The setAllCells list
 * survives a round trip only as a 0/1 flag.
 */
package emo.table.model.copy;

import app.autosave.BinderFile;
import app.content.ContentHolder;
import emo.table.model.TableCell;
import app.table.model.WpClipHolder;
import doc.model.api.AttributeSet2;
import doc.model.api.DocumentMetadata;

import emo.commonobj.DCellAttr;
import emo.doors.AbstractDoorsObject;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsSheet;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.system.link.ClipItem;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPClipHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class FTClipInfo extends AbstractDoorsObject implements Serializable, WpClipHolder, ContentHolder {
	private ArrayList<ArrayList> clipStruct;
	private ArrayList<app.table.model.TableCell> setAllCells;
	private int setAllCellsValue;
	/**
	 * Column in the save row of each wpClipInfos entry, -1 for a null entry; only filled between
	 * saveAssistant/writeContent and readContent/openAssistant.
	 */
	private int[][] wpClipInfosCols; // 暂时性变量，用于保存和打开文档的时候，写文字数据
	private WPClipItemInfo[][] wpClipInfos;
	private int caretState;
	private int tableLevel;
	private AttributeSet2 attrSet;

	public FTClipInfo() { // 用于重写read方法

	}

	public FTClipInfo(WPClipItemInfo[][] wpClipInfos, int caretState, int tableLevel, AttributeSet2 attrSet,
			short[] others) {
		this.wpClipInfos = wpClipInfos;
		this.caretState = caretState;
		this.tableLevel = tableLevel;
		this.attrSet = attrSet;
		this.others = others;
	}

	/**
	 * Builds tab- and newline-separated text for the rectangle in the first root: index 2 is the
	 * sheet, 3..5 the rows and 4..6 the columns, all inclusive. Cells where getCell returns null
	 * add nothing.
	 */
	private String getString(ClipItem clipItem) {
		StringBuffer sb = new StringBuffer();

		SpreadsheetBook book = clipItem.getDataBinder().getDocumentInfo();
		int[] indexs = clipItem.getRoots()[0][0];
		Worksheet sheet = book.getSheet(indexs[2]);
		Worksheet sheetNew = (Worksheet) clipItem.getDataBinder().getDoorsSheet(indexs[2]);

		Vector<BasicRange> rangevector = sheet.getMergeVector();
		for (int j = indexs[3]; j <= indexs[5]; j++) {// 行
			inner: for (int k = indexs[4]; k <= indexs[6]; k++) {// 列
				if (sheet.getCell(j, k) != null) {
					ComposeElement composeEle = (ComposeElement) TableUtils.getCellElement(sheetNew, j, k);
					DCellAttr info = book.getLibSet().getCellAttr(sheet.getAttrIndex(j, k));
					if (info != null && info.isMerge) {
						int vSize = rangevector.size();
						for (int i = 0; i < vSize; i++) {
							BasicRange basicR = rangevector.get(i);
							// For the top row of a merge, the text is appended once and k jumps
							// past the span; e.g. columns 2..4 at k=2 give k=4, and the loop step
							// moves on to 5. Each lower covered cell adds a space and a tab
							// instead.
							if (basicR.contains(j, k)) {// 合并单元格中的非顶行元素，补齐.
								if (basicR.r0() == j) {
									TableCopyUtils.appendRangeText(clipItem, sheetNew, j, k, sb);
									k += basicR.getEndColumn() - basicR.getStartColumn();
									continue inner;
								}
								sb.append(" ");
								sb.append("\t");
								continue inner;
							}
						}
					}
					TableCopyUtils.appendRangeText(clipItem, sheetNew, j, k, sb);
				}
			}
			// The row's last appended character is replaced by a newline, ending the row.
			if (sb.length() > 0)
				sb.replace(sb.length() - 1, sb.length(), "\n");
		}
		return sb.toString();
	}

	/**
	 * Must run after readContent, because it needs the column indexes and the flag that
	 * readContent restores. Each non -1 index is read back as a doors unit from the same row and
	 * restored, and the indexes are then dropped.
	 */
	private void openAssistant(DoorsSheet sheet, int row){//读取到内存
		if(wpClipInfosCols != null) {
			this.wpClipInfos =new WPClipItemInfo[wpClipInfosCols.length][];
			for (int j = 0; j < wpClipInfosCols.length; j++) {
				wpClipInfos[j] = new  WPClipItemInfo[wpClipInfosCols[j].length];
				for(int k = 0; k < wpClipInfosCols[j].length; k ++) {
					if(wpClipInfosCols[j][k] != -1) {
						wpClipInfos[j][k] = (WPClipItemInfo) sheet.getDoorsUnit(row, wpClipInfosCols[j][k]);
						WPClipHelper.restoreClipInfo(wpClipInfos[j][k], sheet, row);
					}					
				}
			}
			wpClipInfosCols = null;
		}

		if(setAllCellsValue == 1){
			setAllCells = new ArrayList<app.table.model.TableCell>();
			setAllCells.add(new TableCell());
		}
	}

	public ArrayList getAllCells(){
        return setAllCells;
    }

	public AttributeSet2 getAttrSet() {
		return attrSet;
	}

	public int getCaretState() {
		return caretState;
	}

	/**
	 * 得到合并结构
	 */
	public ArrayList<ArrayList> getClipStruct(ClipItem clipItem) {
		if (clipStruct == null) {
			clipStruct = TableCopyUtils.collectMergeIndexes(clipItem);
		}
		return clipStruct;
	}

	@Override
	public Object getContent(int type, Object... objs) {
		// Type 4 gives the merge structure and type 28 the text; any other type gives null.
		switch (type) {
		case 4:// 合并数组
			ClipItem clipItem = (ClipItem) objs[0];
			return getClipStruct(clipItem);
		case 28:// 文本
			ClipItem clipItem1 = (ClipItem) objs[0];
			return getString(clipItem1);
		}
		return null;
	}

	@Override
	public int getDoorsObjectType() {
		return 27;
	}

	@Override
	public int getInternalType() {
		return 27;
	}

	public int getTableLevel() {
		return tableLevel;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public DocumentMetadata[][] getWpClipInfos(){
		return wpClipInfos;
	}

	public boolean isHasAutoShapeAndText() {
        if(wpClipInfos != null) {
            for(int i = 0; i < wpClipInfos.length; i ++) {
                for(int j = 0; j < wpClipInfos[i].length; j ++) {
                    if(wpClipInfos[i][j] != null && wpClipInfos[i][j].isHasAutoShapeAndText()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isHasTextProtected() {
        if(wpClipInfos != null) {
            for(int i = 0; i < wpClipInfos.length; i ++) {
                for(int j = 0; j < wpClipInfos[i].length; j ++) {
                    if(wpClipInfos[i][j] != null && wpClipInfos[i][j].isHasTextProtected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

	@Override
	public boolean isType(int type) {
		return false;
	}

	@Override
	public void operateContent(int type, Object... objs) {
		// Types 0 and 1 bind the workbook, 10 must come before writeContent, and 11 must come
		// after readContent.
		switch (type) {
		case 0:
		case 1:
			setClipBinder((DoorsWorkbook) objs[0]);
			break;
		case 10:
			saveAssistant((DoorsSheet) objs[0], (Integer) objs[1]);
			break;
		case 11: {
			openAssistant((DoorsSheet) objs[0], (Integer)objs[1]);
		}
		break;
		}
	}

	/**
	 * Reads fields in the same order writeContent writes them; any change to one must be mirrored
	 * in the other.
	 */
	public long readContent(BinderFile file, long docVersion, DoorsSheet sheet, int row, int col) throws IOException {
		caretState = file.readInt();
		tableLevel = file.readInt();
		attrSet = readIAttributeSet(file);
		this.others = readShortArray(file);
		this.wpClipInfosCols = readIntArrayTwo(file);
		setAllCellsValue = file.readInt();
		return 0;
	}

	public void setAllCells(ArrayList<app.table.model.TableCell> cells){
        this.setAllCells = cells;
    }

	public void setClipBinder(DoorsWorkbook workbook) {
		// Binds nothing when wpClipInfos is not set. Only non-null entries are bound.
		if (wpClipInfos == null) {
			return;
		}
		for(int j = 0; j < wpClipInfos.length; j ++) {
			int size = wpClipInfos[j].length;
			for(int k = 0; k < size; k ++) {
				if(wpClipInfos[j][k] != null) {
					wpClipInfos[j][k].setClipBinder(workbook);
				}
			}
		}
	}

	public long writeContent(BinderFile file, DoorsSheet sheet, int row, int col) throws IOException {
		file.writeInt(caretState);
		file.writeInt(tableLevel);
		writeIAttributeSet(file, attrSet);
		writeShortArray(file, others);
		writeIntArrayTwo(file, wpClipInfosCols);
		file.writeInt(setAllCellsValue);
		return 0;
	}

	/**
	 * A leading -1 means no set; otherwise the short array that follows becomes a new
	 * ESimpleAttributeSet.
	 */
	private AttributeSet2 readIAttributeSet(BinderFile file) throws IOException {
		int rs = file.readInt();
		if (rs == -1)
			return null;
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		short[] attrs = readShortArray(file);
		if (attrs != null)
			attr.setAttributes(attrs);
		return attr;
	}

	/**
	 * A size of -1 gives null, at the top level or for one row. Buffers start at no more than 1024
	 * entries and grow as data arrives, so a large declared size is not allocated up front; e.g.
	 * 3000 grows 1024, 2048, 3000.
	 */
	private int[][] readIntArrayTwo(BinderFile file) throws IOException {
		int size1 = file.readInt();
		if (size1 == -1)
			return null;
		checkArraySize(size1);
		int[][] val = new int[Math.min(size1, 1024)][];
		for (int i = 0; i < size1; i++) {
			if (i == val.length) {
				val = Arrays.copyOf(val, growCapacity(val.length, size1));
			}
			int size2 = file.readInt();
			if(size2 == -1){
				continue;
			}
			checkArraySize(size2);
			int[] val1 = new int[Math.min(size2, 1024)];
			for (int j = 0; j < size2; j++) {
				if (j == val1.length) {
					val1 = Arrays.copyOf(val1, growCapacity(val1.length, size2));
				}
				val1[j] = file.readInt();
			}
			val[i] = val1;
		}
		return val;
	}

	private short[] readShortArray(BinderFile file) throws IOException {
		int size1 = file.readInt();
		if (size1 == -1)
			return null;
		checkArraySize(size1);
		short[] val = new short[Math.min(size1, 1024)];
		for (int i = 0; i < size1; i++) {
			if (i == val.length) {
				val = Arrays.copyOf(val, growCapacity(val.length, size1));
			}
			val[i] = file.readShort();
		}
		return val;
	}

	/**
	 * Rejects negative sizes other than the -1 null marker, which callers handle first.
	 */
	private static void checkArraySize(int size) throws IOException {
		if (size < 0) {
			throw new IOException("Invalid array size: " + size);
		}
	}

	/**
	 * Doubles capacity but never beyond the declared total; long arithmetic keeps the doubling
	 * from overflowing int, and the minimum of 1 lets an empty buffer grow.
	 */
	private static int growCapacity(int current, int total) {
		return (int) Math.min((long) total, Math.max(1L, current * 2L));
	}

	/**
	 * This object is first placed at the next free column of the row, and then each non-null entry
	 * is stored and its own column recorded.
	 */
	private void saveAssistant(DoorsSheet sheet, int row) {//读到临时文件，写进文档用
		sheet.setDoorsUnit(row, sheet.getRowDataLength(row), this);

		if(this.wpClipInfos != null) {
			wpClipInfosCols = new int[wpClipInfos.length][];
			for(int j = 0; j < wpClipInfos.length; j ++) {
				wpClipInfosCols[j] = new  int[wpClipInfos[j].length];
				for(int k = 0; k < wpClipInfos[j].length; k ++) {
					if(wpClipInfos[j][k] != null) {
						WPClipHelper.storeClipInfo(wpClipInfos[j][k], sheet, row);
						wpClipInfosCols[j][k] = wpClipInfos[j][k].getOwnCol();
					}
					else {
						wpClipInfosCols[j][k] = -1;
					}
				}
			}
		}

		// Only a one-element list is recorded, as a flag. Reopening gives a single new
		// TableCell, not the original cell.
		setAllCellsValue = setAllCells != null && setAllCells.size() == 1 ? 1 : 0;
	}

	private void writeIAttributeSet(BinderFile file, AttributeSet2 ks) throws IOException {
		// Only ESimpleAttributeSet is written; any other set is written as -1 and so reads back as
		// null.
		file.writeInt(ks != null && ks instanceof ESimpleAttributeSet ? 1 : -1);
		if (ks == null || !(ks instanceof ESimpleAttributeSet))
			return;
		short[] attrs = ((ESimpleAttributeSet) ks).getAttributes(null);
		writeShortArray(file, attrs);
	}

	/**
	 * Writes the format that readIntArrayTwo expects: the outer length, then for each row either
	 * -1 for null or its length followed by its values.
	 */
	private void writeIntArrayTwo(BinderFile file, int[][] val) throws IOException {
		if (val == null) {
			file.writeInt(-1);
			return;
		}
		int size1 = val.length;
		file.writeInt(size1);
		for (int i = 0; i < size1; i++) {
			int[] val1 = val[i];
			if(val1 == null){
				file.writeInt(-1);
				continue;
			}
			int size2 = val1.length;
			file.writeInt(size2);
			for(int j = 0; j < size2; j ++){
				file.writeInt(val1[j]);
			}
		}
	}

	/**
	 * The -1 marker for null matches readShortArray; otherwise the length comes first and then
	 * each short.
	 */
	private void writeShortArray(BinderFile file, short[] val) throws IOException {
		if (val == null) {
			file.writeInt(-1);
			return;
		}
		int size1 = val.length;
		file.writeInt(size1);
		for (int i = 0; i < size1; i++) {
			file.writeShort(val[i]);
		}
	}
}
