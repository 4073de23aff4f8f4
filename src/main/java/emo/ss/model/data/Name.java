/*
 * Holds one defined name: its text, the ID of the sheet that owns it (-1 for book level), and what
 * it refers to, kept either as a parsed formula or as a compiled byte stack. Before saving,
 * convertToStack compiles the formula into the stack. After opening, adjustAfterOpen rebuilds a
 * formula from the stack and drops the bytes. getAddress collects the formula's cell references on
 * first use and caches them behind a flag, which setFormula, setStack and setReferenceObject
 * reset. Name matching ignores width and case, and caches whether the stored name changes when
 * normalized.
 */
package emo.ss.model.data;

import app.autosave.BinderFile;
import app.calc.function.FormulaText;
import app.calc.function.FormulaUtil;

import emo.commonkit.SheetUtils;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellReference;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.SheetAddress;
import emo.ss.model.funcs.NameFunction;
import emo.ss1.data.Formula;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 定义名称类
 */
public class Name implements DoorsAttribute, CellAttributeSet, AttributedObject, DefinedName {

	/**
	 * 名称 <br>
	 */
	private String name = "";

	/**
	 * 所在Sheet的ID，-1为Book级 <br>
	 */
	private int sheetID = -1;

	/**
	 * 公式(供其它Getter/Setter使用)
	 */
	private transient SheetFormula formula;

	/**
	 * 公式的计算堆栈(真正存储的字段)
	 */
	private byte[] reference;

	/**
	 * 名称引用的地址
	 */
	private transient CellReference[] address;

	private String ps = "";

	/**
	 * 简单地址时可以直接取地址对象中的行列号 <br>
	 * --1-不是简单地址；0-未判断；1-是简单地址
	 */
	private transient byte isSimpleAddress;

	/**
	 * 名称的全角半角及大小写状态 <br>
	 * 0-未判断；-1-名称经转换后不变；2-名称经转换后有变化
	 */
	private transient byte isSBCAndCase;

	public Name() {
	}

	public Name(String name, int sheetID, SheetFormula formula) {
		this.name = name;
		this.sheetID = sheetID;
		this.formula = formula;
	}

	@Override
	public void adjustAfterOpen(DoorsSheet doorsSheet, int row, int header) {
		if (doorsSheet != null) {
			// Rebuilds the formula from the stack read from file. The stack is then cleared, so
			// the next convertToStack recompiles from this formula instead of reusing the loaded
			// bytes.
			formula = new Formula(6);
			formula.setStack(reference);
			FormulaUtil.decompileFormula(doorsSheet.getParent(), formula);
			reference = null;
		}
	}

	@Override
	public void adjustAfterSave(DoorsSheet doorsSheet, int row, int header) {}

	@Override
	public void adjustBeforeSave(DoorsSheet doorsSheet, int row, int header) {
		// With no sheet there is no workbook to compile against, so nothing is stored and getBytes
		// writes no stack.
		if (doorsSheet != null) {
			convertToStack(doorsSheet.getParent());
		}
	}

	public long adjustDOORSAddress(int sheetID, int row, int header, int acount, long ao) {
		return -1;
	}

	@Override
	public void clear(DoorsSheet doorsSheet, int row, int column) {
	}

	@Override
	public DoorsAttribute clone(DoorsSheet osheet, int orow, DoorsSheet nsheet, int nrow, int ncolumn) {
		return (DoorsAttribute) clone();
	}

	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly, so the formula is cloned separately to keep the
			// copies from sharing it. The reference array stays shared. The cached address is
			// dropped so the copy recomputes it.
			Name n = (Name) super.clone();
			if (formula != null) {
				n.formula = (Formula) ((CellAttributeSet) formula).clone();
			}
			n.address = null;
			n.isSimpleAddress = 0;
			return n;
		} catch (CloneNotSupportedException e) {
		}
		return null;
	}

	/**
	 * 将公式转换成计算堆栈，保存之前需要调用此方法
	 */
	public void convertToStack(DoorsWorkbook book) {
		// Compiles only when no stack exists yet, so a stack from setStack or an earlier call is
		// kept. setFormula clears the stack, which forces a fresh compile.
		if (reference == null) {
			FormulaUtil.compileFormula(book, formula);
			reference = formula.getStack();
		}
	}

	/**
	 * The book's defined names as the file writers write them (.xls and .xlsx): each name that has a
	 * formula, its stack made, with its formula's text (null when its tokens give none), in the book's order.
	 */
	public static List<Map.Entry<Name, String>> formulaTexts(SpreadsheetBook book) {
		List<Map.Entry<Name, String>> texts = new ArrayList<>();
		Vector<DefinedName> names = book.getNamedVector();
		for (int i = 0; names != null && i < names.size(); i++) {
			DefinedName name = names.get(i);
			// Skips entries that are not Name, have no name, or have no formula, so these appear
			// neither in the list nor in the book's written names.
			if (!(name instanceof Name) || name.getName() == null || name.getFormula() == null) {
				continue;
			}
			((Name) name).convertToStack(book.getParent());
			texts.add(new AbstractMap.SimpleEntry<>((Name) name, FormulaText.tokensToText(
					((Formula) name.getFormula()).getTokenArray(), book.getSheet(), 0, 0)));
		}
		return texts;
	}

	@Override
	public void dispose() {
		SheetUtils.disposeObject(reference);
		reference = null;
	}

	/**
	 * 根据传入的sheet所在的book取名字所引用的地址
	 * 
	 * @param sheet
	 *            当前工作表
	 * @return 返回名字所引用的地址
	 */
	@Override
	public CellReference[] getAddress(Worksheet sheet) {
		return getAddress(sheet, 0, 0);
	}

	/**
	 * 取名字所引用的地址
	 * 
	 * @param sheet
	 *            目标工作表
	 * @param rIndex
	 *            在目标工作表中的定义名称所在的行坐标
	 * @param cIndex
	 *            在目标工作表中的定义名称所在的列坐标
	 * @return 返回名字所引用的地址
	 */
	public CellReference[] getAddress(Worksheet sheet, int rIndex, int cIndex) {
		// A flag of 0 means not yet computed. Once it is 1 or -1, the cached array is returned
		// without rescanning until resetFlag or a reference setter clears it.
		if (isSimpleAddress == 0) {

			Vector<CellReference> vector = FormulaUtil.collectCellRefs(formula == null ? null : ((Formula) formula).getTokenArray(), sheet, rIndex, cIndex);

			int count = vector != null ? vector.size() : 0;
			// A formula with no cell references, or no formula at all, caches null and marks the
			// name not simple.
			if (count == 0) {
				address = null;
				isSimpleAddress = -1;
				return null;
			}

			// The cached array is reused when its length still matches the number of references
			// found.
			if (address == null || address.length != count) {
				address = new CellReference[count];
			}
			vector.toArray(address);

			SpreadsheetBook book = sheet.getBook();
			for (int i = 0; i < count; i++) {
				// Each reference is cloned so the cached entries do not alias the objects in the
				// collected vector.
				address[i] = (CellReference) address[i].clone();
				Object[] arrTriple = book.getReference(address[i].tableIndex);

				// A reference stops the address from being simple unless it resolves into this
				// same book and the two ints in the second slot are equal and not -1. For example,
				// {2,2} keeps it simple, while {2,4} or {-1,-1} marks it -1.
				if (arrTriple == null || book != arrTriple[0]
						|| (((int[]) arrTriple[1])[0] == -1 || ((int[]) arrTriple[1])[0] != ((int[]) arrTriple[1])[1])) {

					isSimpleAddress = -1;
				}
			}
			// The flag was 0 on entry, so it is -1 here only if the loop marked a reference.
			// Otherwise it becomes 1. The array is returned in both cases.
			isSimpleAddress = (byte) ((isSimpleAddress == -1) ? -1 : 1);
		}
		return address;
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public byte[] getBytes(DoorsSheet doorsSheet, int version) {
		GrowableBytes gb = new GrowableBytes();
		if (name != null) {
			// Serialized as UTF-16 name bytes, then the sheet ID as 4 bytes, then the stack. The
			// stack is present only if adjustBeforeSave or convertToStack ran first.
			gb.appendBytes(PrimitiveBytes.toUtf16Bytes(name));
		}
		byte[] data = new byte[4];
		PrimitiveBytes.writeInt(data, 0, sheetID);
		gb.appendBytes(data);
		if (reference != null) {
			gb.appendBytes(reference);
		}
		return gb.toByteArray();
	}

	public long getCompatibleIndex() {
		return -10000;
	}

	public long getDoorsObjectSize(int version) {
		return 0;
	}

	@Override
	public int getDoorsObjectType() {
		return 3014656;
	}

	@Override
	public SheetFormula getFormula() {
		return formula;
	}

	@Override
	public int getInternalType() {
		return 3014656;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPS() {
		return ps;
	}

	@Override
	public String getRangeName() {
		return getName();
	}

	@Override
	public int getRangeSheetID(SpreadsheetBook book) {
		// Uses the sheet of the first referenced range. Returns -1 when it cannot be resolved.
		Worksheet sheet = getStartSheet(book.getSheet());

		return sheet != null ? sheet.getID() : -1;
	}

	@Override
	public String getReferenceContants(SpreadsheetBook book) {
		if (formula == null) {
			return "";
		}

		Worksheet sheet = book.getSheet();

		// The text is rendered relative to the active cell of the active sheet. The result is ""
		// with no formula and "=" when the book has no active sheet.
		if (sheet != null) {
			int row = sheet.getActiveRow();
			int col = sheet.getActiveColumn();

			return FormulaText.tokensToTextFlag(((Formula) formula).getTokenArray(), sheet, row, col, true);
		}

		return "=";
	}

	public Object getReferenceObject() {
		return getStack();
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	@Override
	public int getSheetID() {
		return sheetID;
	}

	@Override
	public byte[] getStack() {
		return reference;
	}

	public Worksheet getStartSheet(Worksheet sheet) {
		// Called to fill the address cache. Only the first reference decides the start sheet.
		getAddress(sheet);
		if (address != null && address[0] != null) {
			// A reference with an empty sheet name has no sheet to resolve, so null is returned.
			if (address[0].sheetName.length() == 0) {
				return null;
			}
			// An empty file name means the reference is in this book. Otherwise the book is looked
			// up by path plus file name, and null is returned if it is not registered.
			if (address[0].fileName.length() == 0) {
				SpreadsheetBook book = sheet.getBook();
				return book.getSheet(address[0].sheetName);
			} else {
				DoorsWorkbook doorsWorkbook = DoorsRegistry.findBook(address[0].path + address[0].fileName);
				if (doorsWorkbook != null) {
					SpreadsheetBook workbook = doorsWorkbook.getDocumentInfo();
					if (workbook != null) {
						return workbook.getSheet(address[0].sheetName);
					} else {
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 判断名称的地址是否与指定区域相同 <br>
	 * 
	 * @param sheet
	 *            目标工作表
	 * @param sRow
	 *            要比较的地址的开始行
	 * @param sCol
	 *            要比较的地址的开始列
	 * @param eRow
	 *            要比较的地址的结束行
	 * @param eCol
	 *            要比较的地址的结束列
	 * @return 行列地址相同则返回true
	 */
	public boolean isSameAddress(Worksheet sheet, int sRow, int sCol, int eRow, int eCol) {
		// Only a single simple reference that starts on the given sheet can match.
		if (!isSimpleAddress(sheet)) {
			return false;
		}
		if (address.length > 1) {
			return false;
		}
		if (getStartSheet(sheet) != sheet) {
			return false;
		}

		// An end of -1 means a single row or column. For example, startRow 3 with endRow -1
		// matches sRow 3 and eRow 3.
		return address[0].startRow == sRow && address[0].startCol == sCol && (address[0].endRow != -1 ? address[0].endRow : address[0].startRow) == eRow
				&& (address[0].endCol != -1 ? address[0].endCol : address[0].startCol) == eCol;
	}

	/**
	 * 判断当前名字与指定的名字是否相同,忽略大小写，全角和半角 <br>
	 * 
	 * @param name
	 *            定义名称的字符串
	 * @return 名字不为null，与指定的名字相同返回true，否则返回false。
	 */
	@Override
	public boolean isSameName(String name) {
		if (name == null) {
			return false;
		}
		// The first call normalizes the stored name and caches the outcome. -1 means normalizing
		// leaves it unchanged, and 2 means it changes.
		if (isSBCAndCase == 0) {
			String sbcName = TextUtil.normalize(this.name);
			isSBCAndCase = sbcName.equals(this.name) ? (byte) -1 : 2;
			return sbcName.equalsIgnoreCase(TextUtil.normalize(name));
		} else if (isSBCAndCase == 2) {
			// The stored name changes when normalized, so both sides go through normalized
			// comparison.
			return TextUtil.equalsNormalized(this.name, name);
		}
		// The stored name already equals its normalized form, so only the argument needs
		// normalizing.
		return this.name.equalsIgnoreCase(TextUtil.normalize(name));
	}

	@Override
	public boolean isSimpleAddress(Worksheet sheet) {
		getAddress(sheet);
		return isSimpleAddress == 1;
	}

	@Override
	public boolean isSpecial() {
		// True for names scoped to a sheet.
		return sheetID != -1;
	}

	@Override
	public void prepareMove(DoorsSheet oldSheet, int orow, DoorsSheet nsheet, int nrow, int ncolumn, int rangen) {
	}

	public long readContent(BinderFile file, long offset, DoorsSheet doorsSheet, int row, int column) throws IOException {
		return -1;
	}

	@Override
	public void resetFlag() {
		isSimpleAddress = 0;
	}

	public boolean sameRef(DefinedName name) {
		// Prefers the compiled stack and falls back to the formula's stack. A name with neither
		// never matches, even another empty one.
		byte[] own = reference != null ? reference : formula != null ? formula.getStack() : null;
		byte[] other = name.getStack() != null ? name.getStack() : name.getFormula() != null ? name.getFormula().getStack() : null;
		return own != null && Arrays.equals(own, other);
	}

	public void setCompatibleIndex(long index) {
	}

	public void setFormula(SheetFormula sheetFormula) {
		formula = sheetFormula;
		// Clearing the stack makes the next convertToStack recompile this formula. Resetting the
		// flag makes getAddress rescan.
		reference = null;
		isSimpleAddress = 0;
	}

	/**
	 * 根据名称设置名字，名称带工作表时同时设置所在工作表ID
	 */
	public void setName(SpreadsheetBook book, String newName) {
		SheetAddress sheetAddress = null;
		try {
			sheetAddress = new SheetAddress(newName);
		} catch (Exception e) {
			// An unparsable name leaves this name and its sheet ID unchanged, without reporting an
			// error.
			return;
		}
		String sheetName = sheetAddress.getSheetName();

		// 设置名称时,将工作表ID也进行处理
		if (sheetName != null) {
			Vector<Worksheet> vSheet = book.getSheetVector();
			int count = vSheet.size();
			Worksheet tmpSheet;
			for (int i = 0; i < count; i++) {
				tmpSheet = vSheet.get(i);
				if (sheetName.equals(tmpSheet.getName())) {
					sheetID = tmpSheet.getID();
					break;
				}
			}
		}

		// Stores the name part parsed from newName, not newName as given.
		name = sheetAddress.getAddress();

		// The stored name changed, so the cached normalization state is reset for isSameName.
		isSBCAndCase = 0;
	}

	/**
	 * 只设置名字
	 */
	public void setName(String name) {
		this.name = name;

		isSBCAndCase = 0;
	}

	/**
	 * 设置名称，名称带工作表时须与指定的工作表名称相同
	 * 
	 * @param sheetNames
	 *            指定的工作表名称
	 * @param newName
	 *            要设置的新名称 <br>
	 */
	public boolean setName(String sheetNames, String newName) {
		SheetAddress sheetAddress = null;
		try {
			sheetAddress = new SheetAddress(newName);
		} catch (Exception e) {
			return false;
		}

		String sheetName = sheetAddress.getSheetName();
		// sheetName != null 表示当前名称是基于工作表的
		if (sheetName != null && !sheetName.equals(sheetNames)) {
			return false;
		}
		name = sheetAddress.getAddress();
		isSBCAndCase = 0;
		return true;
	}

	@Override
	public void setNameOnly(String name) {
		setName(name);
	}

	public void setPS(String strPS) {
		this.ps = strPS;
	}

	@Override
	public void setReferenceContants(SpreadsheetBook book, String ref) {
		// The text is parsed against the book's active sheet. setFormula then clears the old
		// stack.
		setFormula(NameFunction.parseFormula(book.getSheet(), ref));
	}

	@Override
	public void setReferenceContants(byte[] data) {
		setStack(data);
	}

	public void setReferenceObject(SpreadsheetBook book, Object referenceObj) {
		// A byte array replaces only the stack and leaves the formula as it was. A Formula sets
		// both the formula and its stack. Anything else is parsed from its string form.
		if (referenceObj instanceof byte[]) {
			reference = (byte[]) referenceObj;
		} else if (referenceObj instanceof Formula) {
			formula = (Formula) referenceObj;
			reference = ((Formula) referenceObj).getStack();
		} else {
			setReferenceContants(book, referenceObj.toString());
		}

		isSimpleAddress = 0;
	}

	@Override
	public void setSheetID(int id) {
		sheetID = id;
	}

	@Override
	public void setStack(byte[] data) {
		// The formula is left untouched. Only the address cache is invalidated, so it is rebuilt
		// on the next lookup.
		this.reference = data;

		isSimpleAddress = 0;
	}

	public long writeContent(BinderFile file, DoorsSheet doorsSheet, int row, int column) throws IOException {
		return -1;
	}
}
