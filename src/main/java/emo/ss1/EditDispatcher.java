/*
 * Converts cell formatting between DCellAttr objects and the workbook's shared attribute library,
 * and prunes that library and the sheets' stored objects. A cell attribute index holds up to eight
 * sub-indices: number format, alignment, font, border, fill effect, protection, style number and
 * the one read by getEffectIndexOrZero. buildAttr and the apply methods decode an index into a
 * DCellAttr, and getAttrIndex and the encode methods go the other way. replaceAttrIndex,
 * appendMerge and getAttrValue rebuild an index with some of those kinds swapped, merged or
 * removed, all selected by the same eight-bit mask. Decoded attributes, paint objects and cells
 * sit in fixed 128-slot caches that evict the least-hit entry, and compactWorkBook empties them
 * after it counts attribute uses, marks referenced names, styles, shared formulas and objects on
 * every sheet, and removes the rest.
 */
package emo.ss1;

import app.calc.function.FormulaUtil;
import app.autosave.RealTimeSaver;
import app.chart.ChartObject;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.model.Table;
import emo.chart.model.ApplicationChart;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.CellFactory;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.PaintCache;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.ss.calc.parser.token.CToken;
import emo.ss.dialog.psolver.ParameterModel;
import emo.ss.model.ConditionalFormat;
import emo.ss.model.DataValidation;
import emo.ss.model.ValidationRange;
import emo.ss.model.data.CellItem;
import emo.ss.model.data.CellItemList;
import emo.ss.model.data.Name;
import emo.ss.model.format.SheetRefTable;
import emo.ss.model.funcs.NameFunction;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.style.Style;
import emo.ss.style.StylesManager;
import emo.ss1.data.Formula;
import emo.ss1.rowview.PositionIterator;
import emo.spreadsheet.Cell;
import emo.spreadsheet.CellTable;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.StringTable;
import emo.spreadsheet.WorkBook;
import emo.wp.control.TextObject;

import com.android.java.awt.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * Serves as both AttributedObject and CellAttrSource, so callers reach attribute lookup, caching,
 * release, reset and dispose through those interfaces; one instance is bound to the workbook and
 * DoorsSheet given to its constructor.
 */
public class EditDispatcher implements AttributedObject, CellAttrSource{

	/**
	 * Capacity of each cache; once a cache holds this many entries, a new entry overwrites the one
	 * with the fewest hits.
	 */
	private static final int BUFFER_CACHE = 128;

	/**
	 * Names stored in row 17 of doorsSheet; null until reset loads it or addName creates it, and
	 * the readers check for null first.
	 */
	private StringTable nameTable;
	/**
	 * Set by setStylesManager or fetched from the workbook on the first default-checking
	 * buildAttr; getStyleAttrIndex and the style branch of compact use it without a null check.
	 */
	private StylesManager stylesManager;
	
	/**
	 * Decoded attributes keyed by attribute index; the key, hit-count and count fields below are
	 * its parallel arrays, and slots at or past the count are unused.
	 */
	private DCellAttr[] attrCache;
	private int[] attrCacheKeys = new int[BUFFER_CACHE];
	private long[] attrCacheHits = new long[BUFFER_CACHE];
	private int attrCacheCount;

	/**
	 * Same parallel-array layout, read by getCellAttrByIndex through findCachedAttr.
	 */
	private DCellAttr[] styleAttrCache;
	private int[] styleAttrKeys = new int[BUFFER_CACHE];
	private long[] styleAttrHits = new long[BUFFER_CACHE];
	private int styleAttrCount;
	
	/**
	 * PaintCache objects keyed by fill-effect index; applyFillEffect gets one from
	 * getFontCacheObject and lets it update itself from the library.
	 */
	private PaintCache[] fontCache;
	private int[] fontCacheKeys = new int[BUFFER_CACHE];
	private long[] fontCacheHits = new long[BUFFER_CACHE];
	private int fontCacheCount;
	
	/**
	 * Cells with parallel hit, key and value arrays; the short counter never exceeds BUFFER_CACHE
	 * because a full cache overwrites instead of growing.
	 */
	private Cell[] cellCache;  //单元格cache
	private int[] cellCacheHits = new int[BUFFER_CACHE];
	private int[] cellCacheKeys = new int[BUFFER_CACHE];
	private int[] cellCacheValues = new int[BUFFER_CACHE];
	private short cellCacheCount; //cache 计数器
	
	/**
	 * Shared collector handed to every FormulaUtil.collectReferencedTables call made while
	 * compacting.
	 */
	private Vector<CToken[]> formulaTokens = new Vector<CToken[]>(); //公式引用收集
	
	private WorkBook workBook;
	private RealTimeSaver mainSave;
	private DoorsSheet doorsSheet;
	private SharedAttrLib sharedAttrLib;
	
	/**
	 * The saver and shared attribute library are taken from the workbook once; the name table
	 * stays unloaded until reset and stylesManager stays null until set or fetched.
	 */
	public EditDispatcher(WorkBook wookBoook, DoorsSheet doorsSheet) {
		this.workBook = wookBoook;
		mainSave = wookBoook.getMainSave();
		this.doorsSheet = doorsSheet;
		this.sharedAttrLib = wookBoook.getSharedAttrLib();
	}
	
	/**
	 * Linear search of the filled slots; a hit raises its count for the eviction rule, and a miss
	 * creates an empty PaintCache, caches it and returns it, so the result is never null.
	 */
	public PaintCache getFontCacheObject(int key) {
		if (fontCache == null) {
			fontCache = new PaintCache[BUFFER_CACHE];
		}
		for (int i=0; i<fontCacheCount; i++) {
			if (fontCacheKeys[i] == key) {
				fontCacheHits[i]++;
				return fontCache[i];
			}
		}
		//create cache
		PaintCache cache = new PaintCache();
		cacheFontObject(key, cache);
		return  cache;
	}
	
	private void cacheFontObject(int key, PaintCache cache) {
		if (fontCache == null) {
			fontCache = new PaintCache[BUFFER_CACHE];
		}
		// When all 128 slots are full, the slot with the smallest hit count is overwritten; the
		// strict less-than keeps the lowest index among ties, and the newcomer starts at zero
		// hits.
		if (fontCacheCount == BUFFER_CACHE) {
			long value = Long.MAX_VALUE;
			int n = 0;
			for (int i=0; i<fontCacheCount; i++) {
				if (fontCacheHits[i] < value) {
					value = fontCacheHits[i];
					n = i;
				}
			}
			fontCacheHits[n] = 0;
			fontCache[n] = cache;
			fontCacheKeys[n] = key;
		} else {
			// Otherwise the entry takes the next free slot and the count grows by one.
			fontCacheHits[fontCacheCount] = 0;
			fontCache[fontCacheCount] = cache;
			fontCacheKeys[fontCacheCount] = key;
			fontCacheCount++;
		}
	}
	
	/**
	 * Rewrites each stored name into the form NameFunction.validateName gives for this workbook;
	 * it stops with false at the first name that fails, leaving the names before it already
	 * rewritten, and gives true for an empty or absent table.
	 */
	public boolean resolveNames(boolean allSheet) {
		int n = nameTable != null ? nameTable.size() : 0;
		for (int i=0; i<n; i++) {
			String name = nameTable.get(i);
			if (name != null) { 
				String resolve = NameFunction.validateName(workBook, null, name, allSheet); 
				if (resolve == null) {
					return false;
				}
				// Writes back through row 17 of doorsSheet so the stored copy changes along with
				// the table.
				nameTable.set(doorsSheet, 17, i, resolve);
			}
		}
		return true;
	}
	
	@Override
	public DCellAttr getCellAttr(int styleIndex) {
		// Builds without workbook defaults; the caching and the null cases are those of
		// getAttrOrDefault.
		return getAttrOrDefault(styleIndex, false);
	}
	
	/**
	 * 查找单元格缓存
	 * @param cell  单元格的值
	 * @param attr  属性索引
	 * @param alignType
	 * @return 缓存值，不存在返回 -1
	 */
	public int findCellCache(Object cell, int attr, int alignType) {
		// A slot matches when its cell's value is the same object as cell, its cell's attribute
		// index equals attr and its key equals alignType; a hit raises the slot's count and gives
		// its value, and -1 means no slot matched or the cache is empty.
		for (int i=0; i<cellCacheCount; i++) {
				if (cellCache[i].value != cell) {
					continue;
				}
				if (cellCache[i].getAttrIndex() != attr) {
					continue;
				}
				if (cellCacheKeys[i] != alignType) {
					continue;
				}
			cellCacheHits[i]++;
			return cellCacheValues[i];
		}
		return -1;
	}
	
	/**
	 * 添加Cell
	 * @param cell
	 * @param attr
	 * @param alignType
	 */
	public void cacheCell(Cell cell, int attr, int alignType) {
		// The array is allocated on first use; findCellCache needs no check because its loop does
		// not run while the count is 0.
		if (cellCache == null) {
			cellCache = new Cell[BUFFER_CACHE];
		}
		// A full cache overwrites its least-hit slot, lowest index first among ties; attr goes
		// into the key array and alignType into the value array, in either branch.
		if (cellCacheCount == BUFFER_CACHE) {
			int hits = Integer.MAX_VALUE;
			int res = 0;
			for (int i=0; i<cellCacheCount; i++) {
				if (cellCacheHits[i] < hits) {
					hits = cellCacheHits[i];
					res = i;
				}
			}
			cellCacheHits[res] = 0;
			cellCache[res] = cell;
			cellCacheKeys[res] = attr;
			cellCacheValues[res] = alignType;
		} else {
			cellCacheHits[cellCacheCount] = 0;
			cellCache[cellCacheCount] = cell;
			cellCacheKeys[cellCacheCount] = attr;
			cellCacheValues[cellCacheCount] = alignType;
			cellCacheCount++;
		}
	}
	
	/**
	 * 获取属性
	 * @param dataAttrIndex
	 * @param checkDefAttr 是否检出 默认属性
	 * @return
	 */
	@Override
	public DCellAttr getAttrOrDefault(int dataAttrIndex, boolean checkDefAttr) {
		// Indices below 1 carry no attributes, so null comes back.
		if (dataAttrIndex < 1) {
			return null;
		}
		// While the workbook recovers, the caches are bypassed and a fresh attribute is built
		// without defaults and without being cached.
		if (workBook.isRecovering()) {
			return getAttr(dataAttrIndex, null);
		}
		// The cache key is the index alone, so checkDefAttr takes no part: whichever flag built an
		// entry first answers later calls made with either flag.
		DCellAttr cellAttr = lookupAttrCache(dataAttrIndex);
		if (cellAttr != null) {
			return cellAttr;
		}
		cellAttr = buildAttr(dataAttrIndex, cellAttr, checkDefAttr);
		// Only an attribute whose attrChanged() is true is cached and returned; otherwise the
		// caller gets null and the next call builds it again.
		if (cellAttr.attrChanged()) {
			cacheAttr(dataAttrIndex, cellAttr);
			return cellAttr;
		}
		return null;
	}
	
	/**
	 * Same fill and least-hit eviction rule as cacheFontObject, applied to the attribute arrays.
	 */
	private void cacheAttr(int key, DCellAttr cellAttr) {
		if (attrCache == null) {
			attrCache = new DCellAttr[BUFFER_CACHE];
		}
		if (attrCacheCount == BUFFER_CACHE) {
			long value = Long.MAX_VALUE;
			int n = 0;
			for (int i=0; i<attrCacheCount; i++) {
				if (attrCacheHits[i] < value) {
					value = attrCacheHits[i];
					n = i;
				}
			}
			attrCacheHits[n] = 0;
			attrCache[n] = cellAttr;
			attrCacheKeys[n] = key;
		} else {
			attrCacheHits[attrCacheCount] = 0;
			attrCache[attrCacheCount] = cellAttr;
			attrCacheKeys[attrCacheCount] = key;
			attrCacheCount++;
		}
	}

	/**
	 * Allocates the array on first use so cacheAttr and release find it in place; a hit raises the
	 * slot's count.
	 */
	private DCellAttr lookupAttrCache(int dataAttrIndex) {
		if (attrCache == null) {
			attrCache = new DCellAttr[BUFFER_CACHE];
		}
		for (int i=0; i<attrCacheCount; i++) {
			if (attrCacheKeys[i] == dataAttrIndex) {
				attrCacheHits[i]++;
				return attrCache[i];
			}
		}
		return null;
	}
	
	/**
	 * 去掉 index 标志对应的各类属性
	 * @param cellAttr
	 * @param index
	 * @return
	 */
	@Override
	public int getAttrValue(int cellAttr, short index) {
		// Indices below 1 and an empty mask come back unchanged.
		if (cellAttr >= 1 && index != 0) {
			// Skips all library work when the attribute has none of the masked kinds, so the same
			// index comes back.
			if (!hasAttrFlag(cellAttr, index)) {
				return cellAttr;
			}
			// Mask bits map to keys: 1 to 25, 2 to 26, 4 to 10, 8 to 18, 0x10 to 19, 0x20 to -495,
			// 0x40 to 163 and 0x80 to -479; each set bit removes its key from the edit handle.
			// Example: mask 0x05 strips keys 25 and 10 and leaves the rest.
			int handle = sharedAttrLib.createEditHandle(0);
			if ((index & 1) != 0) {
				sharedAttrLib.removeKey(handle, 25);
			}
			if ((index & 2) != 0) {
				sharedAttrLib.removeKey(handle, 26);
			}
			if ((index & 4) != 0) {
				sharedAttrLib.removeKey(handle, 10);
			}
			if ((index & 8) != 0) {
				sharedAttrLib.removeKey(handle, 18);
			}
			if ((index & 0x10) != 0) {
				sharedAttrLib.removeKey(handle, 19);
			}
			if ((index & 0x20) != 0) {
				sharedAttrLib.removeKey(handle, -495);
			}
			if ((index & 0x40) != 0) {
				sharedAttrLib.removeKey(handle, 163);
			}
			if ((index & 0x80) != 0) {
				sharedAttrLib.removeKey(handle, -479);
			}
			// Both flags are cleared on the old index before the commit and on the result after
			// it; a result below 1 gets no flags.
			sharedAttrLib.setCollectFlag(268435484, cellAttr, false);
			sharedAttrLib.setCompactFlag(268435484, cellAttr, false);
			cellAttr = sharedAttrLib.commit(handle, 268435484, cellAttr);
			if (cellAttr >= 1) {
				sharedAttrLib.setCollectFlag(268435484, cellAttr, false);
				sharedAttrLib.setCompactFlag(268435484, cellAttr, false);
			}
		}
		return cellAttr;
	}
	
	/**
	 * Reads the attribute's entries as triples of shorts whose first short is the key, and gives
	 * true at the first key whose mask bit, in getAttrValue's mapping, is set; false when the
	 * library holds no entries for the index.
	 */
	private boolean hasAttrFlag(int cellAttr, short index) {
		short[] content =  sharedAttrLib.attrs(268435484, cellAttr);
		if (content == null) {
			return false;
		}
		final int len = content.length;
		for (int i=0; i<len; i+=3) {
			switch (content[i]) {
				case 25:
					if ((index & 1) != 0) {
						return true;
					}
					break;
				case 26:
					if ((index & 2) != 0) {
						return true;
					}
					break;
				case 10:
					if ((index & 4) != 0) {
						return true;
					}
					break;
				case 18:
					if ((index & 8) != 0) {
						return true;
					}
					break;
				case 19:
					if ((index & 0x10) != 0) {
						return true;
					}
					break;
				case -495:
					if ((index & 0x20) != 0) {
						return true;
					}
					// 保护属性之后继续检查样式标志
				case 163:
					if ((index & 0x40) != 0) {
						return true;
					}
					break;
				case -479:
					if ((index & 0x80) != 0) {
						return true;
					}
					break;
			}
		}
		return false;
	}
	
	/**
	 * 样式名称索引
	 * @param dataAttrIndex  
	 * @return -1 = 不存在
	 */
	@Override
	public int getStyleIndex(int dataAttrIndex) {
		// Key 163 counts as present only when SheetUtils.checkFlag accepts its value; otherwise
		// -1.
		int index = sharedAttrLib.getInt(268435484, dataAttrIndex, 163);
		return (!SheetUtils.checkFlag(index)) ? -1 : index;
	}
	
	/**
	 * 清除书籍中未使用的属性、名称和对象
	 * @param workBook
	 */
	public void compactWorkBook(WorkBook workBook) {
		// A null workbook is ignored; the sheet vectors, book attribute and defined names come
		// from the parameter.
		if (workBook == null) {
			return;
		}
		Vector<Worksheet> sheets = workBook.getSheetVector();
		Vector<Worksheet> ftSheets = workBook.getFTSheetVector();
		Vector<Worksheet> tableSheets = workBook.getTableSheetVector();
		// Use counts per attribute index, sized by the library's current count; indices outside
		// the array are skipped wherever counts are added.
		int count = sharedAttrLib.getAttrCount(268435484);
		int[] styleNumArray = new int[count];
		// The book's own attribute counts as one use even when no cell carries it.
		int defaultIndex = workBook.getBookAttrIndex();
		if (defaultIndex >= 0 && defaultIndex < styleNumArray.length) {
			styleNumArray[defaultIndex]++;
		}
		// Row 0 flags external references from the SheetRefTable, row 1 names in nameTable and row
		// 2 styles in stylesManager; each row is sized to its table and starts all false.
		boolean[][] tokenFlags = new boolean[3][];
		SheetRefTable ref = (SheetRefTable) workBook.getExternDataManager();
		tokenFlags[0] = new boolean[ref != null ? ref.getCount() : 0];
		tokenFlags[1] = new boolean[nameTable != null ? nameTable.size() : 0];
		tokenFlags[2] = new boolean[stylesManager != null ? stylesManager.getStyles().size() : 0];
		markNamedRanges(workBook, tokenFlags); //先处理定义名称
		// Each style's own attribute index counts as a use before any sheet is walked.
		countStyleAttrUses(workBook, styleNumArray);
		// Worksheets, FT sheets and table sheets are compacted in turn, all adding to the same
		// counts and flags.
		processSheets(sheets, styleNumArray, tokenFlags);
		processSheets(ftSheets, styleNumArray, tokenFlags);
		processSheets(tableSheets, styleNumArray, tokenFlags);
		// Both flags go back to true on every index from 1 up, undoing the false that
		// replaceAttrIndex, getAttrIndex, getValidIndex and the others set on the indices they
		// hand out, before removeUnused runs on the counts.
		for (int i=1; i<count; i++) {
			sharedAttrLib.setCollectFlag(268435484, i, true);
			sharedAttrLib.setCompactFlag(268435484, i, true);
		}
		if (stylesManager != null) {
			stylesManager.clearUnused(tokenFlags[2]);
		}
		sharedAttrLib.removeUnused(styleNumArray); //clear unused
		// Cached attributes and cells refer to library indices, so they are dropped only after
		// removeUnused has changed the library.
		release();
		clearCellCache();
		int len = tokenFlags[1].length; //名称缓存
		// Each name that no scanned formula marked is removed through row 17 of doorsSheet.
		for (int i=0; i<len; i++) {
			if (tokenFlags[1][i]) {
				continue;
			}
			nameTable.remove(doorsSheet, 17, i);
		}
		// External references are pruned last, by the flags the formula scans set.
		if (ref != null) {
			ref.removeUnused(tokenFlags[0]);
		}
	}
	
	/**
	 * Adds one use for each style's attribute index that lies from 1 to the array length; null
	 * styles and out-of-range indices are skipped.
	 */
	private void countStyleAttrUses(WorkBook workBook, int[] styleNumArray) {
		if (stylesManager == null) {
			return;
		}
		Vector<Style> list = stylesManager.getStyles();
		final int attrCount = styleNumArray.length;
		for (int i=list.size() - 1; i>=0; i--) {
			Style sp = list.get(i);
			if (sp != null) {
				int index = sp.getAttrIndex();
				if (index >= 1 && index < attrCount) {
					styleNumArray[index]++;
				}
			}
		}
	}

	/**
	 * 标记定义名称和编辑区域中的公式引用
	 * @param workBook
	 * @param tokenFlags
	 */
	private void markNamedRanges(WorkBook workBook, boolean[][] tokenFlags) {
		// An empty flag set collects nothing.
		if (tokenFlags.length < 1) {
			return;
		}
		Vector<DefinedName> nameVector = workBook.getNamedVector(); //书籍名称
		if (nameVector == null) {
			return;
		}
		int nameCount = nameVector.size();
		// Every defined name's formula tokens are scanned with the name's own sheet ID; the cast
		// expects every entry of the vector to be a Name.
		for (int i=0; i<nameCount; i++) {
			Name name = (Name) nameVector.get(i);
			FormulaUtil.collectReferencedTables(name.getFormula().getTokenArray(), workBook, name.getSheetID(), tokenFlags, formulaTokens);
		}
		// Edit ranges are read from the selected sheets only, each range being a defined name with
		// its own formula and sheet ID.
		Worksheet[] sheets = workBook.getSelectSheets();
		if (sheets == null) {
			return;
		}
		int sheetCount = sheets.length;
		for (int i=sheetCount-1; i>=0; i--) {
			DefinedName[] names = ((Sheet) sheets[i]).getEditRange();
			if (names == null) {
				continue;
			}
			nameCount = names.length;
			for (int j=nameCount-1; j>=0; j--) {
				FormulaUtil.collectReferencedTables(names[j].getFormula().getTokenArray(), workBook, names[j].getSheetID(), tokenFlags, formulaTokens);
			}
		}
	}
	
	private int resetAttrIndex(int dataAttrIndex){
		//去掉边框属性
		int index = sharedAttrLib.removeAttr(268435484, dataAttrIndex, 18);
		// When removeAttr yields a different index, the new one gets both flags cleared; an
		// unchanged index is returned as it was.
		if (index != dataAttrIndex){
			sharedAttrLib.setCollectFlag(268435484, index, false);
			sharedAttrLib.setCompactFlag(268435484, index, false);		
		}
		return index;
	}

	/**
	 * Compacts each non-null sheet from the last one down; an FT sheet also triggers
	 * markSheetRanges over its whole parent workbook, once per FT sheet.
	 */
	private void processSheets(Vector<Worksheet> sheets, int[] styleNumArray, boolean[][] boolArrays) {
		if (sheets == null || sheets.size() <= 0) {
			return;
		}
		Sheet sheet ;
		for (int i=sheets.size()-1; i>=0; i--) {
			sheet = (Sheet) sheets.get(i);
			if (sheet != null) {
				compact(sheet, styleNumArray, boolArrays);
				if(sheet.isFTSheet()){
					markSheetRanges(sheet.getParent());
				}
			}
		}
	}
	
	/**
	 * Visits each sheet whose type is 1 and app type is not 4 and passes each non-null object in
	 * its row 89 to processRange as a Table; the cast expects nothing else in that row.
	 */
	public void markSheetRanges(DoorsWorkbook workBook){
		int[] sheetIds = workBook.getSheetIDs();
		for (int id : sheetIds) {
			DoorsSheet sheet = workBook.getDoorsSheet(id);
			if (sheet != null && sheet.getType() == 1 && sheet.getAppType() != 4) {
				int len = sheet.getRowDataLength(89);
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						Object obj = sheet.getCellObject(89, i);
						if (obj != null) {
							processRange(workBook, (Table) obj);
						}
					}
				}

			}
		}
	}
	
	/**
	 * 收集区域中使用的文本对象，清除其余的
	 * 
	 * @param workBook
	 * @param table
	 */
	private void processRange(DoorsWorkbook workBook, Table table) {
		// A range whose sheet is not attached is looked up by its sheet ID; without any sheet
		// nothing is pruned.
		DoorsSheet sheet = table.getSheet();
		if (sheet == null) {
			sheet = workBook.getDocumentInfo().getSheet(
					table.getSheetID());
			if (sheet == null) {
				return;
			}
		}
		Worksheet worksheet = (Worksheet) sheet;
		// The text objects live in row 23 of the worksheet's auxiliary sheet, counted by that
		// row's data length.
		DoorsSheet childSheet = worksheet.getAuxSheet();
		int rowLen = childSheet.getRowDataLength(23);
		// Nothing changes when the object count already equals the range's cell count less merged
		// cells.
		if (!needsRangeRefresh(table, worksheet, rowLen)) {
			return;
		}
		// keepRows lists the row-23 slots that the range's cells point to; when that list is
		// shorter than the row, the slots it misses are cleared.
		int[] keepRows = collectAttrIndices(worksheet, childSheet, table, rowLen);
		int len = keepRows.length;
		if (len != rowLen) {// 发生变化
			clearUnusedRows(childSheet, keepRows, rowLen);
		}
		// Any kept slot that is now empty or holds something other than a ComposeElement ends the
		// method before gaps are cleared.
		ComposeElement[] objs = new ComposeElement[len];
		for (int i = 0; i < len; i++) {
			Object obj = childSheet.getCellObject(23, keepRows[i]);
			if (obj == null) {
				return;
			}
			if (!(obj instanceof ComposeElement)) {
				return;
			}
			objs[i] = (ComposeElement) obj;
		}
		// Row objects outside the rows these elements span are cleared next.
		clearRangeGaps(childSheet, objs);
	}

	/**
	 * Reads extension attribute 32708 of each cell, row by row, and keeps only values from 0 to
	 * len-1; the result is trimmed to the number found, in cell order, and may repeat a slot.
	 */
	private int[] collectAttrIndices(Worksheet sheet, DoorsSheet childSheet,
			Table range, int len) {
		int[] value = new int[len];
		int startRow = range.getStartRow();
		int startCol = range.getStartCol();
		int endRow = range.getEndRow();
		int endCol = range.getEndCol();
		int index = 0;
		for (int row = startRow; row <= endRow; row++) {
			for (int col = startCol; col <= endCol; col++) {
				int dataAttr = sheet.getExtAttrIndex(row, col, 32708);
				if (dataAttr < 0 || dataAttr >= len) {
					continue;
				}
				value[index++] = dataAttr;
			}
		}
		int[] attrIndex = new int[index];
		System.arraycopy(value, 0, attrIndex, 0, index);
		return attrIndex;
	}

	/**
	 * 区域单元格数（扣除合并单元格）与对象数不一致时需要清除
	 * 
	 * @param range
	 * @param sheet
	 * @param len
	 * @return
	 */
	private boolean needsRangeRefresh(Table range, Worksheet sheet, int len) {
		// Merged cells count once, so each merge of r by c cells removes r*c-1 from the expected
		// count; every merge of the sheet is subtracted, not only those inside the range.
		Vector<BasicRange> meg = sheet.getMergeVector();
		// Example: a 3 by 4 range gives 12; one 2 by 2 merge makes it 12 - 3 = 9, so 9 objects
		// need no refresh.
		int cellCount = range.getRowCount() * range.getColCount();
		// With no merges, equal counts need no refresh; when merges exist and the raw counts
		// already match, the method still gives true.
		if (len == cellCount ) {
			if (meg == null || meg.size() == 0) {
				return false;
			}
		} else {
			if (meg != null) {
				int megLen = meg.size();
				for (int i = 0; i < megLen; i++) {
					BasicRange mel = meg.get(i);
					int megCellCount = (mel.getColumnCount() * mel.getRowCount() - 1);
					cellCount -= megCellCount;
				}
				if (cellCount == len) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 清除未使用的对象
	 * 
	 * @param childSheet
	 * @param used
	 * @param len
	 */
	private void clearUnusedRows(DoorsSheet childSheet, final int[] used,
			int len) {
		// Nothing is cleared when no slot is in use.
		if (used == null || used.length == 0) {
			return;
		}
		// Sorting, which reorders the caller's array, lets slots before the first used one,
		// between used ones and after the last be cleared in one pass; repeated slots leave a zero
		// gap and clear nothing. Example: used {1, 4} with len 6 clears 0, 2, 3 and 5.
		Arrays.sort(used);
		int usedLen = used.length;
		int start = 0;
		int end = used[0];
		if (end > 0) {
			for (int i = start; i < end; i++) {
				clearCellObject(childSheet, 23, i);
			}
		}
		for (int i = 1; i < usedLen; i++) {
			if ((used[i] - used[i - 1]) > 1) {
				for (int j = used[i - 1] + 1; j < used[i]; j++) {
					clearCellObject(childSheet, 23, j);
				}
			}
		}
		end = used[usedLen - 1];
		if (len > usedLen) {
			for (int i = end + 1; i < len; i++) {
				clearCellObject(childSheet, 23, i);
			}
		}
	}

	/**
	 * 清除对象所占行之外的行对象
	 * 
	 * @param childSheet
	 * @param objs
	 */
	private void clearRangeGaps(DoorsSheet childSheet, ComposeElement[] objs) {
		final int mLen = childSheet.getMaxDataRow();
		final int cLen = objs.length;
		if (cLen == 0) {
			return;
		}
		// A row number stored as the first int of the object at (210, 8) is left intact by
		// clearRowObjects; -1 when there is none.
		Object pm = childSheet.getCellObjectForFC(210, 8);
		int preserve = -1;
		if (pm != null && pm instanceof int[]) {
			preserve = ((int[]) pm)[0];
		}
		// Start and end rows of all elements are sorted together, and the sorted list is then read
		// in pairs as the end of one span and the start of the next.
		int eLen = cLen * 2;
		int[] localRows = new int[eLen];
		int start;
		int rd;
		for (int i = 0; i < cLen; i++) {
			rd = 2 * i;
			localRows[rd] = objs[i].getStartRow();
			localRows[rd + 1] = objs[i].getEndRow();
		}
		// Example: elements spanning 260-262 and 270-275 sort to {260, 262, 270, 275}, so rows
		// 251-259 and 263-269 are cleared, then 276 to the last data row.
		Arrays.sort(localRows);
		int end = localRows[0];
		// The leading clear never starts below row 251.
		if (end > 251) {
			clearRowObjects(childSheet, 251, end - 1, preserve);
		}
		for (int i = 1; i < cLen; i++) {
			start = localRows[2 * i - 1];
			end = localRows[2 * i];
			if (end - start > 1) {
				start++;
				end--;
				clearRowObjects(childSheet, start, end, preserve);
			}
		}
		end = eLen - 1;
		if (mLen > localRows[end]) {
			clearRowObjects(childSheet, localRows[end] + 1, mLen, preserve);
		}
	}

	private void clearRowObjects(DoorsSheet sheet, int row, int maxRow,
			 int preserve) {
		// Clears every column that ElementUtil reports for each row from row to maxRow inclusive;
		// when preserve is positive and inside that span, that one row is skipped.
		if (preserve > 0 && preserve >= row && preserve <= maxRow) {
			for (int i = row; i <= maxRow; i++) {
				int dd = ElementUtil.getColumnCount(sheet, i);
				if (dd > 0 && i != preserve) {
					for (int j = 0; j < dd; j++) {
						clearCellObject(sheet, i, j);
					}
				}
			}
		} else {
			for (int i = row; i <= maxRow; i++) {
				int dd = ElementUtil.getColumnCount(sheet, i);
				if (dd > 0) {
					for (int j = 0; j < dd; j++) {
						clearCellObject(sheet, i, j);
					}
				}
			}
		}
	}

	/**
	 * 清除内存对象
	 * 
	 * @param sheet
	 * @param row
	 * @param col
	 */
	private void clearCellObject(DoorsSheet sheet, int row, int col) {
		sheet.modifyCellObject(row, col, null);
	}
	
	/**
	 * 统计工作表使用的属性，标记使用的公式引用与对象，清除未使用的对象
	 * 
	 * @param sheet
	 * @param styleNumArray
	 * @param tokenFlags
	 */
	private void compact(Sheet sheet, int[] styleNumArray, boolean[][] tokenFlags) {
		int styleAttrLen = styleNumArray.length;//计算默认属性
		// The sheet's own attribute counts once, as the book attribute does.
		int defaultIndex = sheet.getAttrIndex();
		if (defaultIndex >= 1 && defaultIndex < styleAttrLen) {
			styleNumArray[sheet.getAttrIndex()]++;
		}
		Object obj = sheet.getDoorsObject(210, 15); //共享公式列表
		int[] shareArray = null;
		// Only an int[] is taken as the share list; anything else means the sheet has no shared
		// formulas.
		if (obj instanceof int[]) {
			shareArray = (int[]) obj;
		}
		// Marks, by share slot, the shared formulas some cell reaches.
		int shareLen = shareArray != null ? shareArray.length : 0;
		boolean[] usedShareArray = new boolean[shareLen];
		int sheetID = sheet.getID();
		DoorsSheet childSheet = sheet.getAuxSheet();
		// FT sheets get empty text and hyperlink arrays, so no text or hyperlink objects are freed
		// for them.
		int textRows = sheet.isFTSheet() ? 0 : childSheet.getRowDataLength(23);
		boolean[] usedTextRows = new boolean[textRows];
		int hyperRow = sheet.isFTSheet() ? 0 : childSheet.getRowDataLength(30);
		boolean[] usedHyperRows = new boolean[hyperRow];
		// Shape slots are tracked on every sheet, FT or not.
		int shapeRow = childSheet.getRowDataLength(49);
		boolean[] usedShapeRows = new boolean[shapeRow];
		ShapeObject[] shapes = null;
		SSShapeObjectManager model = (SSShapeObjectManager) sheet.getShapeModel();
		// Text used by comment objects is marked before any cell is read.
		if (model != null) {
			markUsedObjects(childSheet, model.getCommentObject(), usedTextRows);
			shapes = model.getObjectsList();
		}
		RowColumnFormat sField = CellFactory.getHeaderItem(sheet.getGlobalColumnWidth(), 0, 0, Theme.textColor.getRGB()); //列宽默认属性
		CellTable st = sheet.sheetData;
		int tempAttrIndex;
		int[] rowAttrArray = null; //第1行中各列的属性
		CellModel cell;
		int maxCol = st.getMaxDataCol(0);
		/* 处理第1行 */
		while (maxCol >= 0) {
			cell = st.getCellAt(0, maxCol);
			if (cell != null) {
				tempAttrIndex = cell.getAttrIndex();
				boolean isDefault = sField.equals(cell.getCellValue());
				// A header with the default attribute and default width is removed outright; one
				// with only the default attribute drops its attribute to -1; otherwise a default
				// width value is dropped and the attribute is recorded for the column.
				if (tempAttrIndex == defaultIndex && isDefault) {
					st.putCellRaw(0, maxCol, null);
					if (rowAttrArray != null) {
						rowAttrArray[maxCol] = -1;
					}
				} else if (tempAttrIndex == defaultIndex) { //列值是默认的
					if (tempAttrIndex != -1) {
						st.putCellRaw(0, maxCol, cell.setAttrIndex(-1));
					}
					if (rowAttrArray != null) {
						rowAttrArray[maxCol] = -1;
					}
				} else {   //列值不是默认的
					if (isDefault) {
						st.putCellRaw(0, maxCol, cell.setCellValue(null));
					}
					if (rowAttrArray == null) {
						rowAttrArray = new int[maxCol + 1];
					}
					rowAttrArray[maxCol] = tempAttrIndex;
				}
			}
			maxCol--;
		}
		/* 处理第1列 */
		int maxRow = st.getMaxDataRow(0);
		int[] colAttrArray = null; //第1列中各行的属性
		// Column 0 holds one header per row, compared against the default row height header.
		sField = CellFactory.getHeaderItem(sheet.getGlobalRowHeight(), 0, 0, Theme.textColor.getRGB());
		while (maxRow >= 0) {
			cell = st.getCellAt(maxRow, 0);
			if (cell != null) {
				tempAttrIndex = cell.getAttrIndex();
				boolean isDefault = sField.equals(cell.getCellValue());
				// When some column has its own attribute, row headers keep theirs: only default
				// height values are dropped, and each attribute is recorded once the array exists.
				if (rowAttrArray != null) {
					if (isDefault) {
						st.putCellRaw(maxRow, 0, cell.setCellValue(null));
					}
					if (colAttrArray == null && tempAttrIndex != -1) {
						colAttrArray = new int[maxRow + 1];
					}
					if (colAttrArray != null) {
						colAttrArray[maxRow] = tempAttrIndex;
					}
				} else if (tempAttrIndex == defaultIndex && isDefault) {
					st.putCellRaw(maxRow, 0, null);
					if (colAttrArray != null) {
						colAttrArray[maxRow] = tempAttrIndex;
					}
				} else if (tempAttrIndex == defaultIndex) { //行值是默认的
					if (tempAttrIndex != -1) {
						st.putCellRaw(maxRow, 0, cell.setAttrIndex(-1));
					}
					if (colAttrArray != null) {
						colAttrArray[maxRow] = tempAttrIndex;
					}
				} else {
					if (isDefault) {
						st.putCellRaw(maxRow, 0, cell.setCellValue(null));
					}
					if (colAttrArray == null) {
						colAttrArray = new int[maxRow + 1];
					}
					colAttrArray[maxRow] = tempAttrIndex;
				}
			}
			maxRow--;
		}
		// Style flags are set only for style numbers inside the style flag row.
		int sheetLen = tokenFlags[2].length;
		final int base_rows = colAttrArray != null ? colAttrArray.length : 0;
		final int base_cols = rowAttrArray != null ? rowAttrArray.length : 0;
		int headRow;
		int bodyCol;
		// Walks every stored cell; the iterator's row and column are one less than the table
		// coordinates putCellRaw uses, whose row 0 and column 0 hold the headers.
		PositionIterator<CellModel> rt = sheet.iterator();
		// Stays true until some formula reports needCalculate; the sheet flag is set to its
		// opposite at the end.
		boolean instantFuntion = true;
		while (rt.hasNext()) {
			cell = rt.next();
			tempAttrIndex = cell.getAttrIndex();
			int styleIndex = getStyleIndex(tempAttrIndex);
			// A style number with no matching style is stripped with mask 64, which removes key
			// 163, and the cell is written back; a known style number marks that style as used.
			if (styleIndex != -1) {
				if (stylesManager.getStyleFromIndex(styleIndex) == null) {
					tempAttrIndex = getAttrValue(tempAttrIndex, (short) 64);
					headRow = rt.getRow() + 1;
					bodyCol = rt.getCol();
					cell = cell.setAttrIndex(tempAttrIndex);
					st.putCellRaw(headRow, bodyCol + 1, cell);
				}  else if (styleIndex < sheetLen) {
					tokenFlags[2][styleIndex] = true; //标记
				}
			}
			if (tempAttrIndex >= 1 && tempAttrIndex < styleAttrLen) { //汇总属性调用次数
				styleNumArray[tempAttrIndex]++;
			}
			// Shape and hyperlink slots come from extension attributes; 32716 is read first and
			// 32709 only when 32716 is absent, and a slot is marked only when it lies within the
			// row count.
			if (cell.getOthersArray() != null) { //处理图片以及超链接关联
				if (shapes != null) {
					int shapeIndex = cell.getExtAttrValue(32716);
					if (!SheetUtils.checkFlag(shapeIndex)) {
						shapeIndex = cell.getExtAttrValue(32709);
					}
					if (SheetUtils.checkFlag(shapeIndex) && shapeIndex >= 0 && shapeIndex < shapeRow) {
						usedShapeRows[shapeIndex] = true;
					}
				}
				int hyperIndex = cell.getExtAttrValue(32715);
				if (SheetUtils.checkFlag(hyperIndex) && hyperIndex >= 0 && hyperIndex < hyperRow) {
					usedHyperRows[hyperIndex] = true;
				}
			}
			Object value = cell.getCellValue();
			if (value instanceof DoorsAttribute) {
				int type = ((DoorsAttribute) value).getDoorsObjectType();
				if (type == 2883584) { //公式
					SheetFormula fm = (Formula) value;
					if (fm.getFormulaType() == 1) { //共享公式
						int index = fm.getIndex();
						FormulaRange fr = sheet.getSharedData(index);
						// A share slot without data skips the rest of this cell's handling; its
						// attribute use has already been counted.
						if (fr == null) {
							continue;
						}
						fm = fr.getFormula();
						if (index < shareLen) {
							usedShareArray[index] = true;
						}
					}
					// The tokens of the cell's formula, or of the shared formula it points to,
					// mark the names, styles and external references they use.
					FormulaUtil.collectReferencedTables(((Formula) fm).getTokenArray(), workBook, sheetID, tokenFlags, formulaTokens);
					if(instantFuntion && fm.needCalculate()){
						instantFuntion = false;
					}
				} else if (type == 995328) { //文本对象
					// The text element's offset column is its slot in row 23.
					int usedRow = ((ComposeElement) value).getOffsetCol();
					if (usedRow >= 0 && usedRow < textRows) {
						usedTextRows[usedRow] = true;
					}
				}else if (type == 65536) { //图表
					ChartDataUtils.markUsedOffsets(childSheet, (ApplicationChart) value, usedTextRows);
				}
				// Only cells whose value is a DoorsAttribute reach this removal of attributes that
				// repeat a row, column or sheet default.
				if (tempAttrIndex != -1) {
					headRow = rt.getRow() + 1;
					bodyCol = rt.getCol() + 1;
					if (headRow == 0 || bodyCol == 0) {
						continue;
					}
					// 与所在行或列的默认属性相同时去掉单元格属性
					if (headRow < base_rows && colAttrArray[headRow] != -1) {
						if (colAttrArray[headRow] != tempAttrIndex) {
							continue;
						}
					} else {
						if (bodyCol >= base_cols || rowAttrArray[bodyCol] == -1) {
							if (defaultIndex == tempAttrIndex) {
								st.putCellRaw(headRow, bodyCol, cell.setAttrIndex(-1));
							}
							continue;
						}
						if (rowAttrArray[bodyCol] != tempAttrIndex) {
							continue;
						}
					}
					st.putCellRaw(headRow, bodyCol, cell.setAttrIndex(-1));
				}
			}
		}
		// 同一属性在一列中使用超过 32767 次时，改为列属性
		for (int i=styleNumArray.length-1; i>=0; i--) {
			if (styleNumArray[i] > 32767) {
				// Only columns with more than 32767 data rows can qualify; header row 0 and column
				// 0 are left out of both loops.
				for (int col=st.getMaxColumnIndex(); col>0; col--) {
					int colMaxRow = st.getMaxDataRow(col);
					if (colMaxRow > 32767) {
						int count = 0;
						for (int row=colMaxRow; row>0; row--) {
							cell = st.getCellAt(row, col);
							if (cell != null && cell.getAttrIndex() == i) {
								count++;
							}
						}
						// The header takes attribute i; then, bottom row up, cells with i drop to
						// -1, cells with -1 get colAttr (the old header attribute, or -2 when it
						// was absent or -1, so they stay apart from the new -1), empty rows get a
						// new cell with colAttr, and other attributes stay.
						if (count > 32767) {
							CellModel head = st.getCellAt(0, col);
							int colAttr;
							if (head != null) {
								colAttr = head.getAttrIndex();
							} else {
								colAttr = -2;
							}
							if (colAttr == -1) {
								colAttr = -2;
							}
							CellModel newHead;
							if (head != null) {
								newHead = head.setAttrIndex(i);
							} else {
								newHead = CellFactory.createCell(null, i);
							}
							// Example: 40000 cells with attribute i in one column move it to the
							// header, and the count for i later falls by 39999.
							st.putCellRaw(0, col, newHead);
							CellModel lastPut = CellFactory.createCell(null, colAttr);
							CellModel lastCell = null;
							// lastCell and lastPut give consecutive rows that share one cell
							// object the same replacement object rather than a new one each.
							for (; colMaxRow > 0; colMaxRow--) {
								CellModel current = st.getCellAt(colMaxRow, col);
								if (current == lastCell) {
									st.putCellRaw(colMaxRow, col, lastPut);
								} else {
									if (current != null) {
										if (current.getAttrIndex() != i) {
											if (current.getAttrIndex() != -1) {
												continue;
											}
											lastPut = current.setAttrIndex(colAttr);
											st.putCellRaw(colMaxRow, col, lastPut);
										} else {
											lastPut = current.setAttrIndex(-1);
											st.putCellRaw(colMaxRow, col, lastPut);
										}
									} else {
										lastPut = CellFactory.createCell(null, colAttr);
										st.putCellRaw(colMaxRow, col, lastPut);
									}
									lastCell = current;
								}
							}
							// Lowers the use count by the promoted cells, less the one use the header gains.
							styleNumArray[i] = styleNumArray[i] - (count - 1);
						}
					}
				}
			}
		}
		// True when at least one formula needs calculation.
		sheet.setInstantFuntionFlag(!instantFuntion);
		markConditionalFormats(sheet, styleNumArray, tokenFlags); // 条件格式
		markValidations(sheet, tokenFlags);// 有效性
		Vector<Object> expressions = ParameterModel.getParameters(sheet);// 模拟运算
		if (expressions != null) {
			// Each parameter expression is cast to Formula and its tokens marked like any cell
			// formula.
			for (int i = expressions.size() - 1; i >= 0; i--) {
				FormulaUtil.collectReferencedTables(
						((Formula) expressions.get(i)).getTokenArray(),
						workBook, sheetID, tokenFlags, formulaTokens);
			}
		}
		int[] usedShares = null;
		for (int i = shareLen - 1; i >= 0; i--) { //共享公式
			// usedShares is sized by the highest used slot; slots below it are kept even when
			// unused, and unused slots above it are disposed only when their row number is above
			// 250. Example: five slots with only slot 2 used keep slots 0-2 and dispose 3 and 4 if
			// above 250.
			if (usedShareArray[i]) {
				if (usedShares == null) {
					usedShares = new int[i + 1];
				}
				usedShares[i] = shareArray[i];
			} else if (usedShares != null) {
				usedShares[i] = shareArray[i];
			} else if (shareArray[i] > 250) {
				sheet.disposeDoorsRowObject(shareArray[i]);
			}
		}
		// The trimmed list, or null when no slot is used, replaces the old one, and the sheet's
		// share data array is reset.
		sheet.setDoorsObject(210, 15, usedShares, 0);
		sheet.setShareDataArray(null);
		// An unused shape slot is freed only when it holds a SolidObject of type 10, which is then
		// also removed from the shape model by slot index.
		for (int i = 0; i < shapeRow; i++) {
			if (!usedShapeRows[i]) {
				Object value = childSheet.getCellObject(49, i);
				if (value instanceof SolidObject) {
					SolidObject solidObj = (SolidObject) value;
					if (solidObj.getObjectType() == 10) {
						solidObj.clear(solidObj.getCellObjectSheet(), 49, solidObj.getCellObjectSheet().getID());
						solidObj.dispose();
						childSheet.modifyCellObject(49, i, null);
						model.removeIndex(i);
					}
				}
			}
		}
		// A sheet chart or a shape list marks its text slots too, and either one sets hyperRow to
		// 0, so hyperlinks are then not freed.
		ApplicationChart chart = sheet.getApplicationChart();
		if (chart != null) {
			ChartDataUtils.markUsedOffsets(childSheet, chart, usedTextRows);
			hyperRow = 0;
		}
		if (shapes != null) {
			markUsedObjects(childSheet, shapes, usedTextRows);
			hyperRow = 0;
		}
		ArrayList<ChartObject> charts;
		// Sheets of app type 4 get no chart scan; for the others, an exception from one chart
		// skips only that chart.
		if(childSheet.getAppType() == 4){
			charts = null;
		}else{
			charts = ChartAttrUtil.getChartsBySheet(childSheet);
		}
		if(charts != null){
			int num = charts.size();
			for(int i=0;i<num;i++){
				try {
					ChartDataUtils.markUsedOffsets(charts.get(i).getISheet(), (ApplicationChart) charts.get(i), usedTextRows);
				} catch (Exception e) {
				}
			}
		}
		// Text slots still unmarked are disposed and emptied.
		for (int i=0; i<textRows; i++) {
			if (!usedTextRows[i]) {
				Object value = childSheet.getCellObject(23, i);
				if (value instanceof ComposeElement) {
					((ComposeElement) value).dispose();
					childSheet.modifyCellObject(23, i, null);
				}
			}
		}
		// Unmarked hyperlink slots are cleared with column -1 and emptied.
		for (int i=0; i<hyperRow; i++) {
			if (!usedHyperRows[i]) {
				Object value = childSheet.getCellObject(30, i);
				if (value instanceof HyperLink) {
					((HyperLink) value).clear(childSheet, 30, -1);
					childSheet.modifyCellObject(30, i, null);
				}
			}
		}
	}

	/**
	 * Marks text slots used by a shape, recursively: a composite passes on its direct child, a
	 * SolidObject holding a TextObject marks its range's offset column, one holding a chart defers
	 * to ChartDataUtils, and arrays are walked from the end.
	 */
	private void markUsedObjects(DoorsSheet savedSheet, Object cellObject,
			boolean[] usedTextRows) {
		if(cellObject instanceof CompositeObject) {
			markUsedObjects(savedSheet, ((CompositeObject)cellObject).getDirectChild(), usedTextRows);
		} else if (cellObject instanceof SolidObject) {
			SolidObject solidObj = (SolidObject)cellObject;
			ShapeEditor model = solidObj.getDataByPointer();
			if(model instanceof TextObject){
				ComposeElement colObj = ((TextObject)model).getRange();
				if (colObj instanceof ComposeElement) {
					int col = colObj.getOffsetCol();
					if (col >= 0 && col < usedTextRows.length) {
						usedTextRows[col] = true;
					}
				}
			}else if(model instanceof ApplicationChart){
				ChartDataUtils.markUsedOffsets(savedSheet, (ApplicationChart) model, usedTextRows);
			}
		}else if(cellObject instanceof ShapeObject[]){
			ShapeObject[] objs = (ShapeObject[])cellObject;
			for(int i = objs.length-1;i>=0;i--){
				markUsedObjects(savedSheet, objs[i], usedTextRows);
			}
		}		
	}


	/**
	 * Marks the references in each validation's minimum and maximum; null ranges and validations
	 * are skipped, and markFormula ignores non-formula values.
	 */
	private void markValidations(Sheet sheet, boolean[][] tokenFlags) {
		Vector validations = sheet.getValidationVector(); //有效性表
		if (validations == null) {
			return;
		}
		int sheetID = sheet.getID();
		int validateLen = validations.size();
		for (int i=validateLen - 1; i>=0; i--) {
			ValidationRange vr = (ValidationRange) validations.get(i);
			if (vr == null) {
				continue;
			}
			DataValidation validation = vr.getValidation();
			if (validation == null) {
				continue;
			}
			markFormula(validation.getMinimum(), sheetID, workBook, tokenFlags);
			markFormula(validation.getMaximum(), sheetID, workBook, tokenFlags);
		}
	}


	/**
	 * 标记条件格式
	 * @param sheet
	 * @param sAttr
	 * @param tokenFlags
	 */
	private void markConditionalFormats(Sheet sheet, int[] sAttr, boolean[][] tokenFlags) {
		Vector<ConditionalFormat> ruleVector = sheet.getConditionalFormatVector(); //条件规则表
		if (ruleVector == null) {
			return;
		}
		int sheetID = sheet.getID();
		int ruleLen = ruleVector.size();
		for (int i=ruleLen-1; i>=0; i--) {
			ConditionalFormat rules = ruleVector.get(i);
			if (rules == null) {
				continue;
			}
			CellItemList items = rules.getRuleData();
			if (items == null) {
				continue;
			}
			CellItem[] cns = items.getItems();
			int rLen = cns.length;
			int order;
			while (--rLen >= 0) {
				// An item's order of 1 or more counts as one use of that attribute index when
				// within the array; its value and formula are then scanned for references.
				if ((order = cns[rLen].getOrder()) < 1) {
					continue;
				}
				if (order < sAttr.length) {
					sAttr[order]++;
				}
				markFormula(cns[rLen].getValue(), sheetID, workBook, tokenFlags);
				markFormula(cns[rLen].getFormula(), sheetID, workBook, tokenFlags);
			}
		}
	}

	/**
	 * Only Formula values have tokens to scan; anything else, null included, is ignored.
	 */
	private void markFormula(Object sv, int sheetid, WorkBook book,	boolean[][] tokenFlag) {
		if (sv instanceof Formula) {
			FormulaUtil.collectReferencedTables(((Formula) sv).getTokenArray(), book, sheetid, tokenFlag, formulaTokens);
		}
	}
	
	/**
	 * Builds without defaults into cellAttr, or a new one when it is null, bypassing every cache.
	 */
	public DCellAttr getAttr(int dataAttrIndex, DCellAttr cellAttr) {
		return buildAttr(dataAttrIndex, cellAttr, false);
	}
	
	/**
	 * Reads each kind's sub-index from the attribute, then fills cellAttr: without
	 * checkDefaultAttr only the attribute's own kinds are applied; with it, a named style supplies
	 * the kinds it covers and the workbook default the rest. Indices below 1 give null.
	 */
	public DCellAttr buildAttr(int dataAttrIndex, DCellAttr cellAttr, boolean checkDefaultAttr) {
		if (dataAttrIndex < 1) {
			return null;
		}
		boolean hasNumberAttr;
		boolean hasAlign;
		boolean hasFont;
		boolean hasBorder;
		boolean hasFillEffect;
		boolean hasProtection;
		DCellAttr defAttr;
		if (cellAttr == null) {
			cellAttr = new DCellAttr();
		}
		applyStyleName(dataAttrIndex, cellAttr); //样式
		int numberIndex = numberIndexOrNone(dataAttrIndex); //数字类型
		int alignIndex = alignmentIndexOrNone(dataAttrIndex);//对齐
		int fontIndex = fontIndexOrNone(dataAttrIndex); //字体
		int borderIndex = fillIndexOrNone(dataAttrIndex); //边框
		// The fill effect reports absence as Integer.MAX_VALUE, so its presence is tested with
		// SheetUtils.checkFlag rather than against -1.
		int efIndex = fillEffectIndexOrMax(dataAttrIndex);//底色
		int protectIndex = protectionIndexOrNone(dataAttrIndex);//保护
		//补充样式和默认属性
		if (checkDefaultAttr) {
			if (stylesManager == null) {
				// Fetched from the workbook on first need and kept in the field for later calls.
				stylesManager = (StylesManager) workBook.getFunction(1);
			}
			Style style = null;
			if (cellAttr.hasStyleName && stylesManager != null) {
				style = stylesManager.getStyleFromIndex(cellAttr.styleIndex);
			}
			if (style != null) {
				hasNumberAttr = true; //该属性不是从样式取得
				hasAlign = true;
				hasFont = true;
				hasBorder = true;
				hasFillEffect = true;
				hasProtection = true;
				short styleAttrStatus = style.getAttrStatus();
				int sindex = style.getAttrIndex();
				// A kind comes from the style only when the attribute lacks it and the style's
				// status has that kind's bit, the same bits as the getAttrValue mask; its local
				// flag then turns false.
				if (numberIndex == -1 && (styleAttrStatus & 1) != 0) {
					numberIndex = numberIndexOrNone(sindex);
					hasNumberAttr = false;
				}
				if (alignIndex == -1 && (styleAttrStatus & 2) != 0) {
					alignIndex = alignmentIndexOrNone(sindex);
					hasAlign = false;
				}
				if (fontIndex == -1 && (styleAttrStatus & 4) != 0) {
					fontIndex = fontIndexOrNone(sindex);
					hasFont = false;
				}
				if (borderIndex == -1 && (styleAttrStatus & 8) != 0) {
					borderIndex = fillIndexOrNone(sindex);
					hasBorder = false;
				}
				if (!SheetUtils.checkFlag(efIndex) && (styleAttrStatus & 0x10) != 0) {
					efIndex = fillEffectIndexOrMax(sindex);
					hasFillEffect = false;
				}
				if (protectIndex == -1 && (styleAttrStatus & 0x20) != 0) {
					protectIndex = protectionIndexOrNone(sindex);
					hasProtection = false;
				}
				// A category found in neither the cell nor the style takes the workbook default, for
				// Normal as for a built-in or custom style, and the method returns here.
				defAttr = workBook.getDefAttr();
				if (hasNumberAttr && numberIndex == -1) {
					cellAttr.addNumberAttribute(defAttr);
				} else {
					applyNumberFormat(numberIndex, cellAttr);
				}
				if (hasAlign && alignIndex == -1) {
					cellAttr.addAlimentAttribute(defAttr);
				} else {
					applyAlignment(alignIndex, cellAttr);
				}
				if (hasFont && fontIndex == -1) {
					cellAttr.addFontAttribute(defAttr);
				} else {
					applyFontAttr(fontIndex, cellAttr);
				}
				if (hasBorder && borderIndex == -1) {
					cellAttr.addBorderAttribute(defAttr);
				} else {
					applyBorders(borderIndex, cellAttr);
				}
				if (hasFillEffect && !SheetUtils.checkFlag(efIndex)) {
					cellAttr.addFillEffectAttribute(defAttr);
				} else {
					applyFillEffect(efIndex, cellAttr);
				}
				if (hasProtection && protectIndex == -1) {
					cellAttr.addProtectionAttribute(defAttr);
				} else {
					applyProtection(protectIndex, cellAttr);
				}
				return cellAttr;
			} else {
				// With no style found, the whole workbook default goes in first so the attribute's
				// own kinds applied below overwrite it.
				cellAttr.add(workBook.getDefAttr());
			}
		}
		applyNumberFormat(numberIndex, cellAttr);
		applyAlignment(alignIndex, cellAttr);
		applyFontAttr(fontIndex, cellAttr);
		applyBorders(borderIndex, cellAttr);
		applyFillEffect(efIndex, cellAttr);
		applyProtection(protectIndex, cellAttr);
		return cellAttr;
	}
	
	/**
	 * An absent key -479 reads as 0, which callers test with > 0 or >= 1.
	 */
	public int getEffectIndexOrZero(int attrIndex) {
		int effectIndex = sharedAttrLib.getInt(268435484, attrIndex, -479);
		return (!SheetUtils.checkFlag(effectIndex)) ? 0 : effectIndex;
	}
	
	/**
	 * Removes key -479; a changed index gets both flags cleared, and an unchanged one is returned
	 * as it was.
	 */
	public int sanitizeEffectIndex(int index) {
		int cellAttr = sharedAttrLib.removeAttr(268435484, index, -479);
		if (cellAttr != index) {
			sharedAttrLib.setCollectFlag(268435484, cellAttr, false);
			sharedAttrLib.setCompactFlag(268435484, cellAttr, false);
		}
		return cellAttr;
	}

	/**
	 * Re-encodes the alignment from cellAttr and puts it back with mask 2; a null attribute or an
	 * encoding below 1 removes the alignment instead.
	 */
	private int setMergeIndex(int attrIndex, DCellAttr cellAttr) {
		int subAttr = -1;
		if (cellAttr != null) {
			int id = encodeAlignment(cellAttr);
			if (id >= 1) {
				subAttr = id;
			}
		}
		return replaceAttrIndex(attrIndex, (short) 2, subAttr);
	}
	
	/**
	 * 把 subAttr 中 matchIndex 标志的各类属性合并到 attrId
	 * @param attrId
	 * @param subAttr
	 * @param matchIndex
	 * @return
	 */
	public int appendMerge(int attrId, int subAttr, short matchIndex) {
		// An empty mask changes nothing; with no base attribute the result is subAttr reduced to
		// its masked kinds.
		if (matchIndex == 0) {
			return attrId;
		}
		if (attrId < 1) {
			return retainAttrs(subAttr, matchIndex);
		}
		// When subAttr has none of the masked kinds, attrId comes back unchanged.
		if (!hasAttrFlag(subAttr, matchIndex)) {
			return attrId;
		}
		// For each masked kind, subAttr's own value wins, then its style attribute's; if neither
		// is 1 or more, attrId's is kept, and unmasked kinds come from attrId. Bits 0x40 and 0x80
		// skip the style step. Example: mask 0x04 with a font only in subAttr's style takes that
		// font and keeps attrId's number format.
		int styleAttr = getStyleAttrIndex(subAttr);
		int handle = sharedAttrLib.createHandle(0);
		int numberIndex;
		if ((matchIndex & 1) == 0 || (numberIndex = numberIndexOrDefault(subAttr, styleAttr)) < 1) { //数字
			numberIndex = numberIndexOrNone(attrId);
		}
		if (numberIndex >= 1) {
			sharedAttrLib.putInt(handle, 25, numberIndex);
		}
		int lalign;
		if ((matchIndex & 2) == 0 || (lalign = alignmentIndexOrDefault(subAttr, styleAttr)) < 1) { //对齐
			lalign = alignmentIndexOrNone(attrId);
		}
		if (lalign >= 1) {
			sharedAttrLib.putInt(handle, 26, lalign);
		}
		int fontIndex;
		if ((matchIndex & 4) == 0 || (fontIndex = fontIndexOrDefault(subAttr, styleAttr)) < 1) { //字体
			fontIndex = fontIndexOrNone(attrId);
		}
		if (fontIndex >= 1) {
			sharedAttrLib.putInt(handle, 10, fontIndex);
		}
		int borderIndex;
		if ((matchIndex & 8) == 0 || (borderIndex = fillIndexOrDefault(subAttr, styleAttr)) < 1) { //边框
			borderIndex = fillIndexOrNone(attrId);
		}
		if (borderIndex >= 1) {
			sharedAttrLib.putInt(handle, 18, borderIndex);
		}
		int fillIndex;
		if ((matchIndex & 0x10) == 0 || !SheetUtils.checkFlag(fillIndex = fillEffectIndexOrDefault(subAttr, styleAttr))) { //底色
			fillIndex = fillEffectIndexOrMax(attrId);
		}
		if (SheetUtils.checkFlag(fillIndex)) {
			sharedAttrLib.putInt(handle, 19, fillIndex);
		}
		int protectIndex;
		if ((matchIndex & 0x20) == 0 || (protectIndex = protectionIndexOrDefault(subAttr, styleAttr)) < 1) { //保护
			protectIndex = protectionIndexOrNone(attrId);
		}
		if (protectIndex >= 1) {
			sharedAttrLib.putInt(handle, -495, protectIndex);
		}
		int styleNameIndex;
		if ((matchIndex & 0x40) == 0 || (styleNameIndex = getStyleIndex(subAttr)) < 1) { //样式
			styleNameIndex = getStyleIndex(attrId);
		}
		if (styleNameIndex >= 1) {
			sharedAttrLib.putInt(handle, 163, styleNameIndex);
		}
		int midx;
		if ((matchIndex & 0x80) == 0 || (midx = getEffectIndexOrZero(subAttr)) < 1) {
			midx = getEffectIndexOrZero(attrId);
		}
		if (midx > 0) {
			sharedAttrLib.putInt(handle, -479, midx);
		}
		// Committed as a fresh entry, with both flags cleared on a result of 1 or more.
		int result = sharedAttrLib.commit(handle, 268435484, -1);
		if (result >= 1) {
			sharedAttrLib.setCollectFlag(268435484, result, false);
			sharedAttrLib.setCompactFlag(268435484, result, false);
		}
		return result;
	}
	
	/**
	 * 只保留 mask 标志的各类属性
	 * @param attrIndex
	 * @param mask
	 * @return
	 */
	public int retainAttrs(int attrIndex, short mask) {
		// Example: mask 0x02 passes ~0x02 & 0xff = 0xFD to getAttrValue, removing every kind but
		// alignment.
		return getAttrValue(attrIndex, (short) (~mask & 0xff));
	}
	
	/**
	 * 边框合并，保留两者相同的边
	 * @param dataAttr
	 * @param dataAttrSub
	 * @return
	 */
	private int mergeBorders(int dataAttr, int dataAttrSub) {
		// For each side key 52 to 57 present in dataAttr, the side is kept only when dataAttrSub
		// holds the same sub-index there; sides missing from either or differing are dropped, and
		// the new border entry is committed.
		int handle = sharedAttrLib.createHandle(0);
		int exist = sharedAttrLib.getInt(268435478, dataAttr, 52);
		if (SheetUtils.checkFlag(exist)) {
			if (compareBorderSide(exist, dataAttrSub, 52) == 1) {
				sharedAttrLib.putInt(handle, 52, exist);
			}
		}
		exist = sharedAttrLib.getInt(268435478, dataAttr, 53);
		if (SheetUtils.checkFlag(exist)) {
			if (compareBorderSide(exist, dataAttrSub, 53) == 1) {
				sharedAttrLib.putInt(handle, 53, exist);
			}
		}
		exist = sharedAttrLib.getInt(268435478, dataAttr, 54);
		if (SheetUtils.checkFlag(exist)) {
			if (compareBorderSide(exist, dataAttrSub, 54) == 1) {
				sharedAttrLib.putInt(handle, 54, exist);
			}
		}
		exist = sharedAttrLib.getInt(268435478, dataAttr, 55);
		if (SheetUtils.checkFlag(exist)) {
			if (compareBorderSide(exist, dataAttrSub, 55) == 1) {
				sharedAttrLib.putInt(handle, 55, exist);
			}
		}
		exist = sharedAttrLib.getInt(268435478, dataAttr, 56);
		if (SheetUtils.checkFlag(exist)) {
			if (compareBorderSide(exist, dataAttrSub, 56) == 1) {
				sharedAttrLib.putInt(handle, 56, exist);
			}
		}
		exist = sharedAttrLib.getInt(268435478, dataAttr, 57);
		if (SheetUtils.checkFlag(exist)) {
			if (compareBorderSide(exist, dataAttrSub, 57) == 1) {
				sharedAttrLib.putInt(handle, 57, exist);
			}
		}
		dataAttr = sharedAttrLib.commit(handle, 268435478, -1);
		return dataAttr;
	}
	
	/**
	 * 比较
	 * @param dataAttr
	 * @param dataAttrSub
	 * @param sideId
	 * @return 1 相同，0 不同，-1 无效
	 */
	private int compareBorderSide(int dataAttr, int dataAttrSub, int sideId) {
		// Reads the same side from dataAttrSub and compares it with the given side value; a side
		// key outside 52 to 57 gives -1 without reading.
		int val = -1;
		switch (sideId) {
			case 52 :
				val = sharedAttrLib.getInt(268435478, dataAttrSub, 52);
				break;
			case 53 :
				val = sharedAttrLib.getInt(268435478, dataAttrSub, 53);
				break;
			case 54 :
				val = sharedAttrLib.getInt(268435478, dataAttrSub, 54);
				break;
			case 55 :
				val = sharedAttrLib.getInt(268435478, dataAttrSub, 55);
				break;
			case 56 :
				val = sharedAttrLib.getInt(268435478, dataAttrSub, 56);
				break;
			case 57 :
				val = sharedAttrLib.getInt(268435478, dataAttrSub, 57);
				break;
			default :
				return -1;
		}
		return compareIndices(dataAttr, val);
	}
	
	private int compareIndices(int dataAttr, int val) {
		if (SheetUtils.checkFlag(dataAttr) && SheetUtils.checkFlag(val)) {
			if (dataAttr == val) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}
	
	/**
	 * Compares side of borderIndex with otherSide of otherBorderIndex; side is range-checked here
	 * and otherSide by compareBorderSide.
	 */
	public int compareBorders(int borderIndex, int otherBorderIndex, int side, int otherSide) {
		if (side < 52 || side > 57) {
			return -1;
		}
		return compareBorderSide(sharedAttrLib.getInt(268435478, borderIndex, side), otherBorderIndex, otherSide);
	}
	
	/**
	 * 得到名称
	 * @return
	 */
	public String getNameAt(int index) {
		// Null when no table is loaded or index lies past its end.
		if (nameTable == null || nameTable.size() <= index) {
			return null;
		}
		return nameTable.get(index);
	}
	
	/**
	 * Rebuilds the table from row 17 of doorsSheet, copying only String entries; when that row is
	 * empty the existing table, if any, is kept.
	 */
	private void loadNameTable() {
		int len = doorsSheet.getRowDataLength(17);
		if (len > 0) {
			nameTable = new StringTable(len);
			for (int i=0; i<len; i++) {
				Object obj = doorsSheet.getDoorsUnit(17, i);
				if (obj instanceof String) {
					nameTable.items[i] = (String) obj;
				}
			}
		}
	}
	
	/**
	 * 添加名称
	 * @param identifier
	 * @return
	 */
	public int addName(String identifier) {
		// Null identifiers are refused with -1; otherwise the table is created on demand and the
		// addition recorded in row 17.
		if (identifier == null) {
			return -1;
		}
		if (nameTable == null) {
			nameTable = new StringTable();
		}
		return nameTable.add(doorsSheet, 17, identifier, false);
	}
	
	/**
	 * False when no table exists; the search starts at slot 0.
	 */
	public boolean hasName(String identifier) {
		return nameTable != null ? nameTable.containsFrom(identifier, 0) : false;
	}
	
	/**
	 * Does nothing without a table.
	 */
	public void replaceName(String oldName, String newName) {
		if (nameTable != null) {
			nameTable.replace(doorsSheet, 17, oldName, newName);
		}
	}
	
	/**
	 * The name of the cell style that attribute attrIndex names (key 163), or null when it names
	 * none. The style number is this book's own, so an attribute taken into another book carries
	 * the name along (see importAttr).
	 */
	@Override
	public String getAttrKey(int attrIndex) {
		int styleIndex = attrIndex >= 1 ? getStyleIndex(attrIndex) : -1;
		// Without a stylesManager the style cannot be named, so null comes back.
		if (styleIndex < 0 || stylesManager == null) {
			return null;
		}
		Style style = stylesManager.getStyleFromIndex(styleIndex);
		return style != null ? style.getName() : null;
	}

	/**
	 * Takes attribute attrIndex, just copied from another book's library (SharedAttrLib.copyAttr),
	 * into this book: its style key, still the other book's number, is pointed at this book's
	 * style named styleName, or dropped when no name came along or this book has no such style.
	 * Gives the attribute's index after the change.
	 */
	@Override
	public int importAttr(int attrIndex, String styleName) {
		// Indices below 1 pass through untouched.
		if (attrIndex < 1) {
			return attrIndex;
		}
		int styleIndex = -1;
		if (styleName != null && stylesManager != null) {
			Style style = stylesManager.getStyle(styleName);
			if (style != null) {
				styleIndex = stylesManager.getIndex(style);
			}
		}
		// An unchanged style number, -1 on both sides included, leaves the index as is; otherwise
		// mask 0x40 writes the new one, and any number below 1, 0 included, removes key 163.
		if (styleIndex == getStyleIndex(attrIndex)) {
			return attrIndex;
		}
		return replaceAttrIndex(attrIndex, (short) 0x40, styleIndex);
	}

	public void setStylesManager(StylesManager stylesManager) {
		this.stylesManager = stylesManager;
	}
	
	/**
	 * Empties the cell cache; release does not touch it, so compactWorkBook calls both.
	 */
	public void clearCellCache() {
		for (int i=0; i<cellCacheCount; i++) {
			cellCache[i] = null;
			cellCacheKeys[i] = 0;
			cellCacheHits[i] = 0;
			cellCacheValues[i] = 0;
		}
		cellCacheCount = 0;
	}
	
	/**
	 * 用 value 替换 matchIndex 标志的各类属性
	 * @param attrIndex
	 * @param matchIndex
	 * @param value
	 * @return
	 */
	public int replaceAttrIndex(int attrIndex, short matchIndex, int value) {
		// Rebuilds the attribute kind by kind: a kind whose mask bit is set takes value, the rest
		// keep attrIndex's own. A kind is written only when its value is 1 or more (fill effect:
		// passes checkFlag; key -479: above 0), so value -1 removes the masked kinds. Example:
		// mask 8 with -1 gives the attribute without a border.
		int handle = sharedAttrLib.createHandle(0);
	
		int numberIndex;
		if ((matchIndex & 1) != 0) {
			numberIndex = value;
		} else {
			numberIndex = numberIndexOrNone(attrIndex);
		}
		if (numberIndex >= 1) {
			sharedAttrLib.putInt(handle, 25, numberIndex);
		}
		int lalign;
		if ((matchIndex & 2) != 0) {
			lalign = value;
		} else {
			lalign = alignmentIndexOrNone(attrIndex);
		}
		if (lalign >= 1) {
			sharedAttrLib.putInt(handle, 26, lalign);
		}
		int fontIndex;
		if ((matchIndex & 4) != 0) {
			fontIndex = value;
		} else {
			fontIndex = fontIndexOrNone(attrIndex);
		}
		if (fontIndex >= 1) {
			sharedAttrLib.putInt(handle, 10, fontIndex);
		}
		int borderFillIndex;
		if ((matchIndex & 8) != 0) {
			borderFillIndex = value;
		} else {
			borderFillIndex =fillIndexOrNone(attrIndex);
		}
		if (borderFillIndex >= 1) {
			sharedAttrLib.putInt(handle, 18, borderFillIndex);
		}
		int fillEffectIndex;
		if ((matchIndex & 0x10) != 0) {
			fillEffectIndex = value;
		} else {
			fillEffectIndex = fillEffectIndexOrMax(attrIndex);
		}
		if (SheetUtils.checkFlag(fillEffectIndex)) {
			sharedAttrLib.putInt(handle, 19, fillEffectIndex);
		}
		int protectIndex;
		if ((matchIndex & 0x20) != 0) {
			protectIndex = value;
		} else {
			protectIndex = protectionIndexOrNone(attrIndex);
		}
		if (protectIndex >= 1) {
			sharedAttrLib.putInt(handle, -495, protectIndex);
		}
		int styleNameIndex;
		if ((matchIndex & 0x40) != 0) {
			styleNameIndex = value;
		} else {
			styleNameIndex = getStyleIndex(attrIndex);
		}
		if (styleNameIndex >= 1) {
			sharedAttrLib.putInt(handle, 163,	styleNameIndex);
		}
		int midx;
		if ((matchIndex & 0x80) != 0) {
			midx = value;
		} else {
			midx = getEffectIndexOrZero(attrIndex);
		}
		if (midx > 0) {
			sharedAttrLib.putInt(handle, -479, midx);
		}
		// The result is committed as a fresh entry and gets both flags cleared when it is 1 or
		// more.
		attrIndex = sharedAttrLib.commit(handle, 268435484, -1);
		if (attrIndex >= 1) {
			sharedAttrLib.setCollectFlag(268435484, attrIndex, false);
			sharedAttrLib.setCompactFlag(268435484, attrIndex, false);
		}
		return attrIndex;
	}
	
	/**
	 * 边框索引
	 * @param attrIndex 属性索引
	 * @return -1 = 不存在
	 */
	public int fillIndexOrNone(int attrIndex) {
		// Reads key 18, the key getAttrIndex fills with the result of encodeBorders; -1 when
		// absent.
		int value = sharedAttrLib.getInt(268435484, attrIndex, 18);
		return (!SheetUtils.checkFlag(value)) ? -1 : value;
	}
	
	/**
	 * Falls back to attribute td's key 18 when attrIndex has none.
	 */
	public int fillIndexOrDefault(int attrIndex, int td) {
		int value = sharedAttrLib.getInt(268435484, attrIndex, 18);
		return (!SheetUtils.checkFlag(value)) ? fillIndexOrNone(td)  : value;
	}
	
	/**
	 * 边框索引，checkStyle 时不存在则取样式的边框
	 * @param attrIndex
	 * @param checkStyle
	 * @return -1 = 不存在
	 */
	public int getBorderIndex(int attrIndex, boolean checkStyle) {
		int value = sharedAttrLib.getInt(268435484, attrIndex, 18);
		if (SheetUtils.checkFlag(value)) {
			return value;
		}
		if (checkStyle) {
			int styleName = sharedAttrLib.getInt(268435484, attrIndex, 163);
			if (stylesManager != null) {
				int styleAttr = stylesManager.getAttrIndex(styleName);
				if (styleAttr != -1) {
					return fillIndexOrNone(styleAttr);
				}
			}
		}
		return -1;
	}
	
	/**
	 * 边框索引中去掉 side 对应的一边
	 * @param borderIndex
	 * @param side
	 * @return -2 = 没有剩余的边
	 */
	public int removeBorderSide(int borderIndex, int side) {
		// Copies sides 52 to 57 except side into a new border entry, keeping only values of 1 or
		// more that pass checkFlag; a commit below 1 is reported as -2.
		int handle = sharedAttrLib.createHandle(0);
		for (int key = 52; key <= 57; key++) {
			int value = side == key ? -2 : sharedAttrLib.getInt(268435478, borderIndex, key);
			if (value >= 1 && SheetUtils.checkFlag(value)) {
				sharedAttrLib.putInt(handle, key, value);
			}
		}
		int result = sharedAttrLib.commit(handle, 268435478, -1);
		return result >= 1 ? result : -2;
	}
	
	/**
	 * 获取数字 -1 不存在
	 * @param attrIndex
	 * @return
	 */
	public int numberIndexOrNone(int attrIndex) {
		int number = sharedAttrLib.getInt(268435484, attrIndex, 25);
		return (!SheetUtils.checkFlag(number)) ? -1 : number;
	}
	
	public int getNumberIndex(int attrIndex, boolean checkStyle) {
		// Without its own number format, the attribute borrows its style's when the style's status
		// has bit 1; otherwise -1.
		int index = numberIndexOrNone(attrIndex);
		if (index == -1) {
			index = getStyleIndex(attrIndex);
			if (index != -1 && stylesManager != null) {
				Style style = stylesManager.getStyleFromIndex(index);
				if (style != null && (style.getAttrStatus() & 1) != 0) {
					return numberIndexOrNone(style.getAttrIndex());
				}
			}
			return -1;
		}
		return index;
	}
	
	/**
	 * 获取字体
	 * @param aindex
	 * @return
	 */
	private int fontIndexOrNone(int aindex) {
		int value = sharedAttrLib.getInt(268435484, aindex, 10);
		return (!SheetUtils.checkFlag(value)) ? -1  : value;
	}
	
	/**
	 * Falls back to attribute td's key 10 when aindex has none.
	 */
	private int fontIndexOrDefault(int aindex, int td) {
		int value = sharedAttrLib.getInt(268435484, aindex, 10);
		return (!SheetUtils.checkFlag(value)) ? fontIndexOrNone(td)  : value;	
	}
	
	/**
	 * 设置字体属性
	 * @param cellAttr
	 * @return
	 */
	public int encodeFont(DCellAttr cellAttr) {
		int handle = sharedAttrLib.createHandle(0);
		if (cellAttr.hasEnName) { //英文名称
			sharedAttrLib.putObject(handle, 106, cellAttr.enname, 536870972);
		}
		if (cellAttr.hasAsiaName) { //中文设置
			sharedAttrLib.putObject(handle, 107, cellAttr.asianame, 536870972);
		}
		if (cellAttr.hasComplexTextName) {//复杂文字
			sharedAttrLib.putObject(handle, 108, cellAttr.complexTextName, 536870972);
		}
		if (cellAttr.hasReplaceFontName) {//替代字体
			sharedAttrLib.putObject(handle, 109, cellAttr.replaceFontName, 536870972);
		}
		// Bold and italic both come from the style bits, 1 and 2, and the booleans on cellAttr are
		// rewritten to match.
		if (cellAttr.hasStyle) {
			int val = (cellAttr.style & 1) != 0 ? 1 : 0;
			cellAttr.isBold = val != 0;
			sharedAttrLib.putInt(handle, -306, val);
		}
		if (cellAttr.hasStyle) {
			int val = (cellAttr.style & 2) != 0 ? 1 : 0;
			cellAttr.isItalic = val != 0;
			sharedAttrLib.putInt(handle, -305, val);
		}
		if (cellAttr.hasSize) {
			// Sizes are stored in thousandths: 10.5 becomes 10500.
			sharedAttrLib.putInt(handle, -304, (int) (cellAttr.size * 1000.0f));
		}
		// flag records colors that are set but null, 1 for the font color and 2 for the underline
		// color; it is stored under -143 only when non-zero.
		int flag = 0;
		if (cellAttr.hasFGround) {
			Color fontColor = cellAttr.fontColor;
			if (fontColor != null) {
				sharedAttrLib.putInt(handle, -303, fontColor.getRGB());
			} else {
				flag |= 1;
			}
		}
		if (cellAttr.hasUType) {
			sharedAttrLib.putInt(handle, -301, cellAttr.underLineType);
		}
		if (cellAttr.hasUColor) {
			Color underLineColor = cellAttr.underLineColor;
			if (underLineColor != null) {
				sharedAttrLib.putInt(handle, -299, underLineColor.getRGB());
			} else {
				flag |= 2;
			}
		}
		if (cellAttr.hasDelLine) {
			sharedAttrLib.putInt(handle, -298, cellAttr.delLineType);
		}
		if (cellAttr.hasSupSub) {
			sharedAttrLib.putInt(handle, -297, cellAttr.supSub);
		}
		if (cellAttr.hasFontEffect) {
			sharedAttrLib.putInt(handle, -296, cellAttr.fontEffect);
		}
		if (cellAttr.hasCaps) {
			sharedAttrLib.putInt(handle, -295, cellAttr.caps);
		}
		if (flag != 0) { //颜色为自动
			sharedAttrLib.putInt(handle, -143, flag);
		}
		return sharedAttrLib.commit(handle, 268435470, -1);
	}
	
	/**
	 * 读取字体
	 * @param index
	 * @param cellAttr
	 */
	public void applyFontAttr(int index, DCellAttr cellAttr) {
		if (index < 1) {
			return;
		}
		// Entries come as triples of shorts: the key, then two halves that AttrUtil.toInt joins
		// into the value.
		short[] content = sharedAttrLib.attrs(268435470, index);
		if (content == null) {
			return;
		}
		final int len = content.length;
		for (int i=0; i<len; i+=3) {
			switch (content[i]) {
				case 106: //英文名称
					cellAttr.hasEnName = true;
					cellAttr.enname = (String) sharedAttrLib.getObject(268435470, index,
							106, 536870972);
					break;
				case 107:
					cellAttr.hasAsiaName = true;
					cellAttr.asianame = (String) sharedAttrLib.getObject(268435470, index,
							107, 536870972);
					break;
				case 108: //复杂文字
					cellAttr.hasComplexTextName = true;
					cellAttr.complexTextName = (String) sharedAttrLib.getObject(268435470, index,
							108, 536870972);
					break;
				case 109: //替代字体
					cellAttr.hasReplaceFontName = true;
					cellAttr.replaceFontName = (String) sharedAttrLib.getObject(268435470, index,
							109, 536870972);
					break;
				case -304:
					cellAttr.hasSize = true;
					// Reverses encodeFont's thousandths: 10500 reads back as 10.5.
					cellAttr.size = AttrUtil.toInt(content[i + 1], content[i + 2]) / 1000.0f;
					break;
				case -303:
					cellAttr.hasFGround = true;
					// The has flag is set even when the library reports no value, leaving
					// fontColor as it was.
					if (sharedAttrLib.hasAttr(268435470, index, -303)) {
						cellAttr.fontColor = ColorUtil.toColor(AttrUtil.toInt(content[i + 1], content[i + 2]));
					}
					break;
				case -301:
					cellAttr.hasUType = true;
					cellAttr.underLineType = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -299:
					cellAttr.hasUColor = true;
					if (sharedAttrLib.hasAttr(268435470, index, -299)) {
						cellAttr.underLineColor = ColorUtil.toColor(AttrUtil.toInt(content[i + 1], content[i + 2]));
					}
					break;
				case -298:
					cellAttr.hasDelLine = true;
					cellAttr.delLineType = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -297:
					cellAttr.hasSupSub = true;
					cellAttr.supSub = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -296:
					cellAttr.hasFontEffect = true;
					cellAttr.fontEffect = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -295:
					cellAttr.hasCaps = true;
					cellAttr.caps = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -306:
					boolean isBold = AttrUtil.toInt(content[i + 1], content[i + 2])==1;
					cellAttr.isBold = isBold ;
					cellAttr.hasStyle = true;
					cellAttr.style = isBold ? (cellAttr.style | 1) : (cellAttr.style & 0xfe);
					break;
				case -305:
					boolean isItalic = AttrUtil.toInt(content[i + 1], content[i + 2])==1;
					cellAttr.isItalic = isItalic;
					cellAttr.hasStyle = true;
					cellAttr.style = isItalic ? (cellAttr.style | 2) : (cellAttr.style & 0xfd);
					break;
				case -143: //颜色为自动
					// The bits encodeFont wrote for set-but-null colors put the colors back to
					// null.
					int flag = AttrUtil.toInt(content[i + 1], content[i + 2]);
					if ((flag & 1) != 0) {
						cellAttr.hasFGround = true;
						cellAttr.fontColor = null;
					}
					if ((flag & 2) != 0) {
						cellAttr.hasUColor = true;
						cellAttr.underLineColor = null;
					}
					break;
			}
		}
		// Once every entry is read, an Asian font name also replaces the Latin one.
		if (cellAttr.hasAsiaName) {
			cellAttr.hasEnName = true;
			cellAttr.enname = cellAttr.asianame;
		}
		cellAttr.resetFont();
	}
	
	
	/**
	 * 单边边框编码
	 * @param lineType
	 * @param lineColor
	 * @param lineWidth
	 * @return
	 */
	private int encodeBorder(int lineType, Color lineColor, float lineWidth) {
		// One side's entry holds the line type, the color only when it is not null, and the width
		// as a float.
		int handle = sharedAttrLib.createHandle(2);
		sharedAttrLib.putInt(handle, -205, lineType);
		if (lineColor != null) {
			sharedAttrLib.putInt(handle, -204, lineColor.getRGB());
		}
		sharedAttrLib.putFloat(handle, -203, lineWidth);
		return sharedAttrLib.commit(handle, 268435478, -1);
	}
	
	private Color getBorderColor(int side, int index) {
		// A side stored without color key -204 reads back as a null color.
		if (sharedAttrLib.hasAttr(268435478, sharedAttrLib.getInt(268435478, index, side), -204)) {
			return ColorUtil.toColor(sharedAttrLib.getSubAttr(268435478, index, side, -204));
		}
		return null;
	}
	
	/**
	 * 获取边框
	 * @param index
	 * @param cellAttr
	 */
	public void applyBorders(int index, DCellAttr cellAttr) {
		// Sides 52 to 57 fill the top, left, right, bottom, ltb and rtb fields, each only when its
		// line type passes checkFlag.
		if (index < 1) {
			return;
		}
		int value = sharedAttrLib.getSubAttr(268435478, index, 52, -205);
		if (SheetUtils.checkFlag(value)) {
			cellAttr.hasTopB = true;
			cellAttr.tbType = value;
			cellAttr.tbColor = this.getBorderColor(52, index);
			cellAttr.tbWidth = sharedAttrLib.getSubFloatAttr(268435478, index, 52, -203);
		}
		value = sharedAttrLib.getSubAttr(268435478, index, 53, -205);
		if (SheetUtils.checkFlag(value)) {
			cellAttr.hasLeftB = true;
			cellAttr.lbType = value;
			cellAttr.lbColor = this.getBorderColor(53, index);
			cellAttr.lbWidth = sharedAttrLib.getSubFloatAttr(268435478, index, 53, -203);
		}
		value = sharedAttrLib.getSubAttr(268435478, index, 54, -205);
		if (SheetUtils.checkFlag(value)) {
			cellAttr.hasRightB = true;
			cellAttr.rbType = value;
			cellAttr.rbColor = this.getBorderColor(54, index);
			cellAttr.rbWidth = sharedAttrLib.getSubFloatAttr(268435478, index, 54, -203);
		}
		value = sharedAttrLib.getSubAttr(268435478, index, 55, -205);
		if (SheetUtils.checkFlag(value)) {
			cellAttr.hasBottomB = true;
			cellAttr.bbType = value;
			cellAttr.bbColor = this.getBorderColor(55, index);
			cellAttr.bbWidth = sharedAttrLib.getSubFloatAttr(268435478, index, 55, -203);
		}
		value = sharedAttrLib.getSubAttr(268435478, index, 56, -205);
		if (SheetUtils.checkFlag(value)) {
			cellAttr.hasLTopB = true;
			cellAttr.ltbType = value;
			cellAttr.ltbColor = this.getBorderColor(56, index);
			cellAttr.ltbWidth = sharedAttrLib.getSubFloatAttr(268435478, index, 56, -203);
		}
		value = sharedAttrLib.getSubAttr(268435478, index, 57, -205);
		if (SheetUtils.checkFlag(value)) {
			cellAttr.hasRTopB = true;
			cellAttr.rtbType = value;
			cellAttr.rtbColor = this.getBorderColor(57, index);
			cellAttr.rtbWidth = sharedAttrLib.getSubFloatAttr(268435478, index, 57, -203);
		}
	}
	
	/**
	 * 边框编码
	 * @param cellAttr
	 * @return
	 */
	public int encodeBorders(DCellAttr cellAttr) {
		// Each side set on cellAttr becomes its own entry, committed first, and that entry's index
		// is stored under the side key.
		int handle = sharedAttrLib.createHandle(0);
		if (cellAttr.hasTopB) {
			sharedAttrLib.putInt(handle, 52, encodeBorder(cellAttr.tbType, cellAttr.tbColor, cellAttr.tbWidth));
		}
		if (cellAttr.hasLeftB) {
			sharedAttrLib.putInt(handle, 53, encodeBorder(cellAttr.lbType, cellAttr.lbColor, cellAttr.lbWidth));
		}
		if (cellAttr.hasRightB) {
			sharedAttrLib.putInt(handle, 54, encodeBorder(cellAttr.rbType, cellAttr.rbColor, cellAttr.rbWidth));
		}
		if (cellAttr.hasBottomB) {
			sharedAttrLib.putInt(handle, 55, encodeBorder(cellAttr.bbType, cellAttr.bbColor, cellAttr.bbWidth));
		}
		if (cellAttr.hasLTopB) {
			sharedAttrLib.putInt(handle, 56, encodeBorder(cellAttr.ltbType, cellAttr.ltbColor, cellAttr.ltbWidth));
		}
		if (cellAttr.hasRTopB) {
			sharedAttrLib.putInt(handle, 57, encodeBorder(cellAttr.rtbType, cellAttr.rtbColor, cellAttr.rtbWidth));
		}
		return sharedAttrLib.commit(handle, 268435478, -1);
	}
	
	/**
	 * 得到对齐方式
	 * @param attrIndex  属性索引
	 * @return
	 */
	private int alignmentIndexOrNone(int attrIndex) {
		int value = sharedAttrLib.getInt(268435484, attrIndex, 26);
		return (!SheetUtils.checkFlag(value)) ? -1 : value;
	}
	
	private int alignmentIndexOrDefault(int aindex, int td) {
		int value = sharedAttrLib.getInt(268435484, aindex, 26);
		return (!SheetUtils.checkFlag(value)) ? alignmentIndexOrNone(td)  : value;
	}
	
	/**
	 * 对齐方式编码
	 * @param cellAttr
	 * @return
	 */
	private int encodeAlignment(DCellAttr cellAttr) {
		SharedAttrLib sharedAttrLib = this.sharedAttrLib;
		int handle = sharedAttrLib.createHandle(0);
		//********基本对齐属性********//
		if (cellAttr.hasHorAlign) {
			sharedAttrLib.putInt(handle, -259, cellAttr.horAlign);
		}
		if (cellAttr.hasVerAlign) {
			sharedAttrLib.putInt(handle, -258, cellAttr.verAlign);
		}
		if (cellAttr.hasLeftIndent) {
			sharedAttrLib.putInt(handle, -257, cellAttr.leftIndent);
		}
		if (cellAttr.hasRightIndent) {
			sharedAttrLib.putInt(handle, -244, cellAttr.rightIndent);
		}
		if (cellAttr.hasTopIndent) {
			sharedAttrLib.putInt(handle, -246, cellAttr.topIndent);
		}
		if (cellAttr.hasBottomIndent) {
			sharedAttrLib.putInt(handle, -245, cellAttr.bottomIndent);
		}
		if (cellAttr.hasDegree) {
			sharedAttrLib.putInt(handle, -255, cellAttr.degree);
		}
		if (cellAttr.hasTextDirection) {//文字方向
			sharedAttrLib.putInt(handle, -66, cellAttr.textDirection);
		}
		//********布尔属性********//
		int flag = 0;
		// flag marks which booleans are set and tpFlag holds their values; they are packed with
		// flag in the high 16 bits and tpFlag in the low. Example: wrap set true and fit set false
		// give 0x000C0004.
		int tpFlag = 0;
		if (cellAttr.setAddIndent) {
			// Add-indent is kept only with horizontal alignment 7, left indent 0, no orientation
			// and degree 0; otherwise it is stored as set but false.
			if ((cellAttr.horAlign != 7)
					|| !(cellAttr.leftIndent == 0 && !cellAttr.orientation && cellAttr.degree == 0)) {
				cellAttr.isAddIndent = false;
			}
			flag |= 0x1;
			if (cellAttr.isAddIndent) {
				tpFlag |= 0x1;
			}
		}
		if (cellAttr.setOrientation) {
			flag |= 0x2;
			if (cellAttr.orientation) {
				tpFlag |= 0x2;
			}
		}
		if (cellAttr.setWrap) {                     //文本换行
			flag |= 0x4;
			if (cellAttr.isWrap) {
				tpFlag |= 0x4;
			}
		}
		if (cellAttr.setFit) {                        //缩小字体填充
			flag |= 0x8;
			if (cellAttr.isFit) {
				tpFlag |= 0x8;
			}
		}
		// Merge and apostrophe are written only when true, with their set and value bits together.
		if (cellAttr.isMerge) {
			flag |= 0x10;
			tpFlag |= 0x10;
		}
		if (cellAttr.isApostrophe) {
			flag |= 0x20;
			tpFlag |= 0x20;
		}
		int value = flag << 16 | tpFlag;
		// All-zero flags are not stored, so the alignment entry may end up empty.
		if (value != 0) {
			sharedAttrLib.putInt(handle, -254, value);
		}
		return sharedAttrLib.commit(handle, 268435486, -1);
	}
	
	/**
	 * 读取对齐方式
	 * @param index
	 * @param cellAttr
	 */
	private void applyAlignment(int index, DCellAttr cellAttr) {
		if (index < 1) {
			return;
		}
		short[] content =  sharedAttrLib.attrs(268435486, index);
		if (content == null) {
			return;
		}
		final int len = content.length;
		for (int i=0; i<len; i+=3) {
			switch (content[i]) {
				case -259:
					cellAttr.hasHorAlign = true;
					cellAttr.horAlign = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -258:
					cellAttr.hasVerAlign = true;
					cellAttr.verAlign = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -257:
					cellAttr.hasLeftIndent = true;
					cellAttr.leftIndent = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -244:
					cellAttr.hasRightIndent = true;
					cellAttr.rightIndent = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -246:
					cellAttr.hasTopIndent = true;
					cellAttr.topIndent = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -245:
					cellAttr.hasBottomIndent = true;
					cellAttr.bottomIndent = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -255:
					cellAttr.hasDegree = true;
					cellAttr.degree = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -66:
					cellAttr.hasTextDirection = true;
					cellAttr.textDirection = AttrUtil.toInt(content[i + 1], content[i + 2]);
					break;
				case -254:
					int value = AttrUtil.toInt(content[i + 1], content[i + 2]);
					// tpFlag takes the high 16 bits, the set mask, and value's low bits give the
					// values; either bit marks a boolean as set. Example: 0x000C0004 sets wrap
					// true and marks fit set but false.
					short tpFlag = (short) (value >> 16);
					if ((value & 1) != 0) {
						cellAttr.isAddIndent = true;
						cellAttr.setAddIndent = true;
					} else if ((tpFlag & 1) != 0) {
						cellAttr.setAddIndent = true;
					}               
					if ((value & 2) != 0) {
						cellAttr.orientation = true;
						cellAttr.setOrientation = true;
					} else if ((tpFlag & 2) != 0) {
						cellAttr.setOrientation = true;
					}
					if ((value & 4) != 0) {
						cellAttr.isWrap = true;
						cellAttr.setWrap = true;
					} else if ((tpFlag & 4) != 0) {
						cellAttr.setWrap = true;
					}
					if ((value & 8) != 0) {
						cellAttr.isFit = true;
						cellAttr.setFit = true;
					} else if ((tpFlag & 8) != 0) {
						cellAttr.setFit = true;
					}
					if ((value & 0x10) != 0) {
						cellAttr.isMerge = true;
						cellAttr.setMerge = true;
					} else if ((tpFlag & 0x10) != 0) {
						cellAttr.setMerge = true;
					}
					if ((value & 0x20) != 0) {
						cellAttr.isApostrophe = true;
						cellAttr.setApostrophe = true;
					} else if ((tpFlag & 0x20) != 0) {
						cellAttr.setApostrophe = true;
					}
			}
		}
	}
	
	/**
	 * 得到数字类型
	 * @param attrIndex
	 * @param number
	 * @return
	 */
	public int numberIndexOrDefault(int attrIndex, int number) {
		// Falls back to attribute number's key 25 when attrIndex has none.
		int value = sharedAttrLib.getInt(268435484, attrIndex, 25);
		return (!SheetUtils.checkFlag(value)) ? numberIndexOrNone(number)  : value;
	}
	
	/**
	 * 数字格式编码
	 * @param cellAttr
	 * @return
	 */
	private int encodeNumberFormat(DCellAttr cellAttr) {
		// Only an attribute with hasNumber gets an entry, holding the number index and format
		// string; otherwise -1.
		if (cellAttr.hasNumber) {
			int handle = sharedAttrLib.createHandle(2);
			sharedAttrLib.putInt(handle, -260, cellAttr.numberIndex);
			sharedAttrLib.putObject(handle, 124, cellAttr.numberFormat, 536870966);
			return sharedAttrLib.commit(handle, 268435485, -1);
		} else {
			return -1;
		}
	}

	private void applyNumberFormat(int attrIndex, DCellAttr cellAttr) {
		if (attrIndex < 1) {
			return;
		}
		// An index with no entries in the library leaves cellAttr untouched.
		if (sharedAttrLib.attrs(268435485, attrIndex) == null) {
			return;
		}
		cellAttr.hasNumber = true;
		cellAttr.numberIndex = sharedAttrLib.getInt(268435485, attrIndex, -260);
		cellAttr.numberFormat = (String) sharedAttrLib.getObject(268435485, attrIndex, 124, 536870966);
	}
	
	/**
	 * 读取保护属性
	 * @param protectId
	 * @param cellAttr
	 */
	private void applyProtection(int protectId, DCellAttr cellAttr) {
		// protectId packs which flags are set in its high 16 bits and their values in the low 16,
		// as encodeProtection builds it; -1 means none.
		if (protectId == -1) {
			return;
		}
		short long0 = (short) (protectId >> 16);
		short long1 = (short) protectId;
		if ((long0 & 1) != 0) {
			cellAttr.hasLocked = true;
			cellAttr.isLocked = (long1 & 1) != 0;
		}
		if ((long0 & 2) != 0) {
			cellAttr.hasHidden = true;
			cellAttr.isHidden = (long1 & 2) != 0;
		}
	}
	
	private int protectionIndexOrNone(int attrIndex) {
		int value = sharedAttrLib.getInt(268435484, attrIndex, -495);
		return (!SheetUtils.checkFlag(value)) ? -1 : value;
	}
	
	private int protectionIndexOrDefault(int attrIndex, int protectIndex) {
		int value = sharedAttrLib.getInt(268435484, attrIndex, -495);
		return (!SheetUtils.checkFlag(value)) ? protectionIndexOrNone(protectIndex) : value;
	}
	
	/**
	 * 读取底色设置
	 * @param fillEffect
	 * @param cellAttr
	 */
	private void applyFillEffect(int fillEffect, DCellAttr cellAttr) {
		// The PaintCache for this fill index is fetched or created and updated from the library,
		// and its answer sets hasFill.
		if (SheetUtils.checkFlag(fillEffect)) {
			cellAttr.hasFillEffect = true;
			cellAttr.fillIndex = fillEffect;
			cellAttr.hasFill = getFontCacheObject(fillEffect).updateCell(sharedAttrLib, 268435479, fillEffect);
		}
	}
	
	/**
	 * Gives Integer.MAX_VALUE when key 19 fails checkFlag.
	 */
	private int fillEffectIndexOrMax(int attrIndex) {
		int value = sharedAttrLib.getInt(268435484, attrIndex, 19);
		return (!SheetUtils.checkFlag(value)) ? Integer.MAX_VALUE  : value;
	}
	
	private int fillEffectIndexOrDefault(int attrIndex, int efIndex) {
		int value = sharedAttrLib.getInt(268435484, attrIndex, 19);
		return (!SheetUtils.checkFlag(value)) ? fillEffectIndexOrMax(efIndex) : value;
	}

	/**
	 * Sets the style fields from key 163 when present; otherwise cellAttr keeps its previous style
	 * fields.
	 */
	private void applyStyleName(int index, DCellAttr cellAttr) {
		int teyleNumber = sharedAttrLib.getInt(268435484, index, 163);
		if (SheetUtils.checkFlag(teyleNumber)) {
			cellAttr.hasStyleName = true;
			cellAttr.styleIndex = teyleNumber;
		}
	}
	
	/**
	 * Lookup in the style cache, raising the hit count; null on a miss.
	 */
	private DCellAttr findCachedAttr(int styleIndex) {
		if (styleAttrCache == null) {
			styleAttrCache = new DCellAttr[BUFFER_CACHE];
		}
		for (int i=0; i<styleAttrCount; i++) {
			if (styleAttrKeys[i] == styleIndex) {
				styleAttrHits[i]++;
				return styleAttrCache[i];
			}
		}
		return null;
	}
	
	@Override
	public int getAttrIndex(DCellAttr cellAttr) {
		if (cellAttr == null) {
			return -1;
		}
		// The saver's repair state is read first and handed back to setQuietMode at the end, with
		// quiet mode on while the entries are committed.
		boolean isQuiet = mainSave.needsRepair();
		mainSave.setQuietMode(true);
		int handle = sharedAttrLib.createHandle(0);
		// Each kind is encoded into its own entry first; only results of 1 or more, or above 0 for
		// protection, are put into the cell attribute handle.
		int numberIndex = encodeNumberFormat(cellAttr); //数字
		if (numberIndex >= 1) {
			sharedAttrLib.putInt(handle, 25,	numberIndex);
		}
		int alignIndex = encodeAlignment(cellAttr);//对齐
		if (alignIndex >= 1) {
			sharedAttrLib.putInt(handle, 26, alignIndex);
		}
		int fontIndex = encodeFont(cellAttr);
		if (fontIndex >= 1) {
			sharedAttrLib.putInt(handle, 10, fontIndex);
		}
		int borderFillIndex = encodeBorders(cellAttr);
		if (borderFillIndex >= 1) {
			sharedAttrLib.putInt(handle, 18,	borderFillIndex);
		}
		// The fill effect is stored as the index cellAttr already holds rather than being encoded.
		if (cellAttr.hasFillEffect) {
			sharedAttrLib.putInt(handle, 19, cellAttr.fillIndex);
		}
		int protectIndex = encodeProtection(cellAttr);
		if (protectIndex > 0) {
			sharedAttrLib.putInt(handle, -495, protectIndex);
		}
		if (cellAttr.hasStyleName) {
			sharedAttrLib.putInt(handle, 163, cellAttr.styleIndex);
		}
		// A result of 1 or more gets both flags cleared, as the other builders do.
		int cellAttrIndex = sharedAttrLib.commit(handle,	268435484, -1);
		if (cellAttrIndex >= 1) {
			sharedAttrLib.setCollectFlag(268435484, cellAttrIndex, false);
			sharedAttrLib.setCompactFlag(268435484, cellAttrIndex, false);
		}
		mainSave.setQuietMode(isQuiet);
		return cellAttrIndex;
	}
	
	/**
	 * Decodes only the alignment into a fresh DCellAttr; null when the attribute has none.
	 */
	private DCellAttr createAttr(int attrIndex){
		int index = alignmentIndexOrNone(attrIndex);
		if (index >= 1) {
			DCellAttr lattr = new DCellAttr();
			applyAlignment(index, lattr);
			return lattr;
		}
		return null;
	}
	
	/**
	 * 取消合并时的属性：保留两者相同的边框，去掉跨列居中和效果属性
	 * @param attrIndex
	 * @param otherAttrIndex
	 * @return
	 */
	public int resolveUnmergedAttr(int attrIndex, int otherAttrIndex) {
		// When the other attribute has no border, key 18 is removed; otherwise only sides both
		// share stay, and a merge below 1 removes the border kind.
		int borderIndex = fillIndexOrNone(attrIndex);
		int otherBorderIndex = fillIndexOrNone(otherAttrIndex);
		if (borderIndex >= 1) {
			if (otherBorderIndex < 1) {
				attrIndex = resetAttrIndex(attrIndex);
			} else {
				int merged = mergeBorders(borderIndex, otherBorderIndex);
				attrIndex = replaceAttrIndex(attrIndex, (short) 8, merged < 1 ? -1 : merged);
			}
		}
		// The merge flag is cleared only when the alignment has it set and true, and the alignment
		// is then re-encoded.
		DCellAttr alignAttr = createAttr(attrIndex);
		if (alignAttr != null && alignAttr.setMerge && alignAttr.isMerge) {
			alignAttr.isMerge = false;
			attrIndex = setMergeIndex(attrIndex, alignAttr);
		}
		// Key -479 is removed last, whatever the steps before did.
		return sanitizeEffectIndex(attrIndex);
	}

	/**
	 * Drops the apostrophe (text prefix) from the alignment of attrIndex; other attributes stay.
	 */
	public int clearApostrophe(int attrIndex) {
		DCellAttr alignAttr = createAttr(attrIndex);
		if (alignAttr == null || !alignAttr.isApostrophe) {
			return attrIndex;
		}
		alignAttr.isApostrophe = false;
		alignAttr.setApostrophe = false;
		// An alignment left with nothing to encode is removed instead of replaced.
		int id = encodeAlignment(alignAttr);
		return replaceAttrIndex(attrIndex, (short) 2, id >= 1 ? id : -1);
	}

	/**
	 * Drops the apostrophe and the attribute kinds flagged in mask (the flags of getAttrValue).
	 */
	public int clearApostropheFormat(int attrIndex, int mask) {
		return getAttrValue(clearApostrophe(attrIndex), (short) mask);
	}

	/**
	 * An index built for a new cell is kept by later compaction; -1 stays -1.
	 */
	public int getValidIndex(int attrIndex) {
		if (attrIndex >= 1) {
			sharedAttrLib.setCollectFlag(268435484, attrIndex, false);
			sharedAttrLib.setCompactFlag(268435484, attrIndex, false);
		}
		return attrIndex;
	}

	/**
	 * Example: locked set true and hidden set false give (3 << 16) | 1 = 0x30001; with neither set
	 * the result is 0, which getAttrIndex does not store.
	 */
	private int encodeProtection(DCellAttr cellAttr) {
		int flag = 0;
		short prop = 0;
		if (cellAttr.hasLocked) {
			flag |= 0x1;
			if (cellAttr.isLocked) {
				prop |= 0x1;
			}
		}
		if (cellAttr.hasHidden) {
			flag |= 0x2;
			if (cellAttr.isHidden) {
				prop |= 0x2;
			}
		}
		return (flag << 16) | prop;
	}
	
	/**
	 * Maps the style number to that style's attribute index, or -1 when key 163 is absent; unlike
	 * getBorderIndex it does not check stylesManager for null, so one must be set before an
	 * attribute naming a style comes in.
	 */
	public int getStyleAttrIndex(int attrIndex) {
		int styleName = sharedAttrLib.getInt(268435484,
				attrIndex, 163);
		if (SheetUtils.checkFlag(styleName)) {
			return stylesManager.getAttrIndex(styleName);
		} else {
			return -1;
		}
	}

	@Override
	public void release() {
		// Empties the attribute, style and font caches but not the cell cache; the arrays stay
		// allocated.
		for (int i=0; i<attrCacheCount; i++) {
			attrCache[i] = null;
			attrCacheKeys[i] = 0;
			attrCacheHits[i] = 0;
		}
		attrCacheCount = 0;
		clearStyleCache();
		
		for (int i=0; i<fontCacheCount; i++) {
			fontCache[i] = null;
			fontCacheKeys[i] = 0;
			fontCacheHits[i] = 0;
		}
		fontCacheCount = 0;
	}

	@Override
	public void reset() {
		// Reloads the name table from row 17 of doorsSheet.
		loadNameTable();
	}
	
	public void clearStyleCache() {
		for (int i=0; i<styleAttrCount; i++) {
			styleAttrCache[i] = null;
			styleAttrKeys[i] = 0;
			styleAttrHits[i] = 0;
		}
		styleAttrCount = 0;
		// Also zeroes attrCacheCount, so the attribute cache reads as empty though its slots are
		// not nulled.
		attrCacheCount = 0;
	}

	@Override
	public void dispose() {
		// After dispose, calls that reach workBook or doorsSheet throw, so the instance is not
		// used again.
		nameTable = null;
		workBook = null;
		doorsSheet = null;
	}

	@Override
	public DCellAttr getCellAttrByIndex(int cellAttr){
		// Looks first in the style cache, then builds with defaults through getAttrOrDefault;
		// indices below 1 and attributes that build to nothing get the workbook default.
		if (cellAttr >= 1) {
			DCellAttr attr = findCachedAttr(cellAttr);
			if (attr != null) {
				return attr;
			}
			attr = getAttrOrDefault(cellAttr, true);
			if (attr != null) {
				return attr;
			}
		}
		return workBook.getDefAttr();
	}
	
	@Override
	public int getCellIndex(int dataAttr, int attr) {
		// Mask 64 replaces the style number under key 163 with attr.
		return replaceAttrIndex(dataAttr, (short) 64, attr);
	}
	
	public int setBorderOptions(int dataAttr, int attr) {
		// Mask 8 replaces the border sub-index under key 18.
		return replaceAttrIndex(dataAttr, (short) 8, attr);
	}
	
	public int miscOptions(int dataAttr, int attr) {
		// Mask 128 replaces the sub-index under key -479.
		return replaceAttrIndex(dataAttr, (short) 128, attr);
	}
	
	public int setFontOptions(int dataAttr, int attr) {
		// Mask 4 replaces the font sub-index under key 10.
		return replaceAttrIndex(dataAttr, (short) 4, attr);
	}
	
	public int setNumberOptions(int dataAttr, int attr) {
		// Mask 1 replaces the number format sub-index under key 25.
		return replaceAttrIndex(dataAttr, (short) 1, attr);
	}
}
