/*
 * Builds a spreadsheet workbook from an XML document whose elements are identified by locID codes,
 * filling sheets, styles, cells, filters, print settings and deferred objects into the workbook
 * model and each sheet's aux sheet. createDocument makes the workbook, processHeaderChild turns
 * style declarations into attribute indexes, preprocess reads spreadsheet options, and
 * registerHandlers attaches path handlers that fire as each sheet element is streamed. Per-sheet
 * state (currentSheet, auxSheet, mergeRanges, hidden row and column lists, hyperlink slots) lives
 * in fields and is flushed when the next sheet starts and once more in endDocument. endDocument
 * then does the cross-sheet work: names, deferred formula re-parsing, array and data-table
 * formulas, hyperlinks, charts, shapes, validation and conditional-format rules. Style tables must
 * exist before any handler resolves a style reference.
 */
package emo.fc.export;

import com.android.java.awt.Color;

import app.formula.parser.FormulaParser2;
import app.calc.function.FormulaUtil;
import text.chars.CharCodes;
import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.CellFactory;
import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ReferenceParser;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.file.FilePathObject;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.doors.object.FormulaCommonError;
import emo.doors.info.SheetOptions;
import emo.ebeans.Theme;
import emo.fc.biff.CellRecordReader;
import emo.fc.biff.FontSizeUtils;
import emo.fc.table.BookmarkSupport;
import emo.frame.shape.FcShapeLayout;
import emo.fc.html.HtmlUtils;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.resource.object.wpconstants.WpmodelObj;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.ObjectToken;
import emo.ss.model.data.Name;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.style.Style;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;

/**
 * Relies on fields and helpers from FieldProcessor that are used here without local declarations
 * (scaleFactor, resultSheet, workbook, shapeLoader, shapeLayout, textDoc, styleManager, textPos,
 * linkIds and others), and on the unimported helpers ValueParser, XmlBuilder and ExportConstants
 * for text-to-value conversion.
 */
public class Relationship extends FieldProcessor {

	// 超链接引用 -> 辅助表中的行号
	private Hashtable<String, Integer> extendedRowIndex;

	/**
	 * Set by createDocument; the per-sheet handlers use it without a null check, so createDocument
	 * must run before any handler fires.
	 */
	private SpreadsheetBook book; // 工作簿对象

	/**
	 * Switched by handleSheet for each sheet element, with the first sheet element reusing the
	 * book's existing sheet; endDocument and applyFormulas later reassign it while walking all
	 * sheets, so after those runs it no longer names the last parsed sheet.
	 */
	private Worksheet currentSheet; // 当前sheet指针

	private DoorsSheet auxSheet; // 当前辅助sheet

	/**
	 * Element 0 is the sheet ID, followed by (row, column) pairs of formula cells whose text was
	 * stored unparsed; endDocument re-parses them once all sheets and names exist.
	 */
	private IntList sheetObjectList; // 当前sheet的需要延后处理的公式单元格

	/**
	 * Created in createDocument; the s0018 start handler appends one list per sheet body, and
	 * endDocument walks them and then sets this to null.
	 */
	private Vector<IntList> sheetObjectLists; // 所有sheet对象list

	/**
	 * Created lazily in handleSheet from libSet and rebound to the current sheet in firstSheet; it
	 * writes merge attributes, column header items and row styles into the bound sheet.
	 */
	private CellRecordReader mergeHelper; // 单元格格式辅助类

	/**
	 * Filled by readNames and consumed only at the end by applyNamedRanges, once every sheet
	 * exists for references to resolve against.
	 */
	private List elementList; // 命名范围的children

	/**
	 * Read from the s0018 element in firstSheet; when both are positive, a null cell is set one
	 * past each bound (maxRow + 1, maxCol + 1).
	 */
	private int maxRow, maxCol; // 当前sheet的最大行、最大列

	/**
	 * Collects merge areas for the current sheet as cells are read; they are applied in one pass
	 * when the next sheet starts (handleSheet) or in endDocument for the last sheet.
	 */
	private Vector<BasicRange> mergeRanges; // 当前sheet的合并单元格范围

	/**
	 * Already multiplied by scaleFactor; used by parseRowHeight whenever a row has no parseable
	 * 行高.
	 */
	private double defaultRowHeight; // 缺省行高

	/**
	 * Already multiplied by scaleFactor; used by readColumnWidths whenever a column has no
	 * parseable 列宽.
	 */
	private double defaultColWidth; // 缺省列宽

	/**
	 * u0043 elements keyed by 标识符, kept only when they have child elements; a 式样引用 on a font or
	 * text-run element is resolved here first, and inline children are used only when the
	 * reference finds nothing usable.
	 */
	private Hashtable<String, Element> namedElements; // 命名样式

	/**
	 * Rebuilt by parseStyles; cell, row, column and sheet style references are unboxed straight
	 * from it, so every referenced identifier must have been declared in the style section.
	 */
	private Hashtable<String, Integer> styleIndexes; // 样式索引，标识符->索引号

	/**
	 * Taken from book.getLibSet() in parseStyles; getAttrIndex2 turns a DCellAttr into the index
	 * that cells and sheets store.
	 */
	private CellAttrSource libSet; // 样式仓库

	/**
	 * Keyed by Worksheet identity; filled by parsePageSetup from s0034 elements and drained by
	 * buildHeaderFooter.
	 */
	private Hashtable<Worksheet, Element[]> headerElements;// 页眉的节点列表，左、中、右

	/**
	 * Same shape and lifetime as headerElements, for positions whose 位置 does not start with
	 * "header".
	 */
	private Hashtable<Worksheet, Element[]> footerElements;// 页脚的节点列表，左、中、右

	/**
	 * Each entry is {sheet name, range text, operand arrays}; several ranges from one s0017 group
	 * share the same operand array. endDocument removes entries as it applies them to the sheet
	 * with the matching name.
	 */
	private Vector<Object[]> conditionRules; // 条件格式的条件集合

	/**
	 * Rows from buildFilterRows, each {sheet name, range text, rule array}; all rows from one
	 * s0006 element share one rule array, which endDocument clones before filling in parsed
	 * operands.
	 */
	private Vector<Object[]> formatRules; // s0006 规则集合

	/**
	 * Created on the first mixed-format cell and reused for every later one, together with
	 * sharedAttrs, paraAttrIndex and textAttrIndex.
	 */
	private Document2 textBlockDocument; // Text的虚拟Document

	private SharedAttrLib sharedAttrs; // 共享属性管理类

	private int paraAttrIndex; // 普通段落的段落属性

	private int textAttrIndex; // 普通段落的字符属性

	/**
	 * Maps a run's character attribute set to its shared-attribute index plus one; the reader in
	 * buildTextBlock subtracts one again.
	 */
	private Hashtable<AttributeSet2, Integer> attrSetCache;

	/**
	 * Each entry is {sheet!range, formula text, 类型}; "array" entries become array formulas and all
	 * others data-table formulas in applyFormulas, which then nulls the field.
	 */
	private Vector<String[]> filterRanges; // 数组公式、模拟运算表的范围

	/**
	 * Flat sequence read back in endDocument with the same stride: sheet ID, kind, cloned element
	 * and, only for kind 2, an int[] {row, col}.
	 */
	private Vector<Object> pendingObjects;// 对应sheet的图表、绘图等

	/**
	 * Zero-based row indexes hidden by parseRowHeight; handed to shapeLayout as ranges when the
	 * sheet ends, and consulted by readAutoFilter to split filtered rows.
	 */
	private IntList hiddenRowSet; // 隐藏行index列表
	/**
	 * Zero-based column indexes hidden by readColumnWidths; handed to shapeLayout as ranges when
	 * the sheet ends.
	 */
	private IntList hiddenColSet; // 隐藏列index列表

	/**
	 * Captured in registerHandlers only while it is below 2; reported as the final progress value
	 * in endDocument.
	 */
	private int nodeCount; // 文档根节点的子节点数量

	private int progressCount; // 当前的进度计数

	/**
	 * Filled from ss001 options in readSheetOptions; parseStyles only sees it if processTables ran
	 * first, and then marks matching styles with addIndent and the alignment flag.
	 */
	private Vector<String> fitColumns; // 需要两端分散对齐的式样标识符
	/**
	 * Created with all three true in readSheetCommands; [0] comes from s0132, [1] from s0133 and
	 * [2] from s0134, and addSheetRows copies them to attrs[3], attrs[1] and attrs[2] in that
	 * crossed order.
	 */
	boolean[] settingFlags;

	/**
	 * The first sheet element reuses book.getSheet(); later ones call addDefSheet after finishing
	 * the previous sheet.
	 */
	private boolean firstSheetFlag = true; // 是否首张表

	/**
	 * Read from ss002 计算模式 and written to book unit (0, 1, 7) in endDocument.
	 */
	private int globalOffset; // 计算模式

	/**
	 * Stays -1 until readPrintArea meets an s0036 whose 值 is true; the first such sheet keeps the
	 * ID and later ones are ignored.
	 */
	private int autoSheetId = -1;

	/**
	 * Set from the s0174 command; endDocument calls SheetOptions.setCalculationMode(1) only when
	 * it is true.
	 */
	private boolean convertHyperlinks;

	/**
	 * Per-sheet row span parsed from the "start:end" text of filterRangeMap; both are reset to -1
	 * at every sheet start, which turns off the in-range flag in parseRowHeight.
	 */
	private int currentRangeStart = -1, currentRangeEnd = -1;

	/**
	 * Keyed "SHEET_" + sheetID from ss004 elements, each value {明细数据下方, 明细数据右侧}; handleSheet looks
	 * entries up with the sheet element's 标识符, so the two must use the same form.
	 */
	private Hashtable<String, boolean[]> sheetSettings; // 明细数据方向

	private Hashtable<String, boolean[]> namedRanges;
	/**
	 * Keyed like sheetSettings; handleSheet hands a sheet's entry to parseSchemes.
	 */
	private Hashtable<String, Element> columnHandlers; // ss008 元素
	/**
	 * Keyed like sheetSettings; handleSheet hands a sheet's entry to parseFunctionLinks.
	 */
	private Hashtable<String, Element> rowHandlers; // ss009 元素
	/**
	 * Keyed like sheetSettings; readAutoFilter looks up the current sheet's entry through
	 * rowIndexNames.
	 */
	private Hashtable<String, Element> schemeElements; // ss013 元素
	/**
	 * Values are "start:end" text, split in handleSheet into currentRangeStart and
	 * currentRangeEnd.
	 */
	private Hashtable<String, String> filterRangeMap;// 筛选范围

	/**
	 * Lets readAutoFilter get from a sheet ID back to the 标识符 used as key by schemeElements.
	 */
	private Hashtable<Integer, String> rowIndexNames; // sheet ID -> 工作表标识符

	/**
	 * Distinct custom format codes (category 11) in first-seen order; written as one row object at
	 * resultSheet row 22 after the style section is parsed.
	 */
	private Vector<String> numberFormats; // 所有的自定义格式

	public Relationship() {
		super(0);
	}

	/**
	 * Fills attrs from the character-formatting children of node and hands back the same instance,
	 * so buildTextBlock uses it only for that side effect.
	 */
	private AttributeSet2 parseParaAttrs(Element node, ESimpleAttributeSet attrs) {
		applyCharFormatting(node, attrs);
		return attrs;
	}

	/**
	 * A filter column holds up to two conditions: the first condition's type goes to slot 3 and
	 * the second's to slot 6, matching the value slots 4 and 7 used by readFilterValues.
	 */
	private void setConditionType(Object[] conditionRule, boolean isTwo,
			int conditionType) {
		if (!isTwo) {
			conditionRule[3] = conditionType;
		} else {
			conditionRule[6] = conditionType;
		}
	}

	/**
	 * Runs at the start of each s0025 sheet element: it first closes the previous sheet (hidden
	 * ranges, hyperlink cache, merges), then creates or selects the new sheet and its aux sheet
	 * and applies sheet-level attributes and the per-sheet tables gathered from the options
	 * section.
	 */
	private void handleSheet(Element e) {
		if (e == null) {
			return;
		}
		// 保存上一张表的隐藏行信息
		if (hiddenRowSet != null && currentSheet != null
				&& hiddenRowSet.size() != 0) {
			// The hidden indexes still belong to the previous sheet, so they are stored under its
			// ID before currentSheet is switched below.
			if (shapeLayout.rowAnchorMap == null) {
				shapeLayout.rowAnchorMap = new HashMap<>();
			}
			shapeLayout.rowAnchorMap.put(
					currentSheet.getID(),
					FcShapeLayout
							.extractRanges(hiddenRowSet));
		}
		// 保存上一张表的隐藏列信息
		if (hiddenColSet != null && currentSheet != null
				&& hiddenColSet.size() != 0) {
			if (shapeLayout.columnAnchorMap == null) {
				shapeLayout.columnAnchorMap = new HashMap<>();
			}
			shapeLayout.columnAnchorMap.put(
					currentSheet.getID(),
					FcShapeLayout
							.extractRanges(hiddenColSet));
		}
		// The lists are cleared rather than replaced, so the same IntList objects carry on for the
		// next sheet.
		if (hiddenColSet != null) {
			hiddenColSet.clear();
		}
		if (hiddenRowSet != null) {
			hiddenRowSet.clear();
		}

		if (mergeHelper == null) {
			mergeHelper = new CellRecordReader(libSet);
		}
		if (rowIndexNames == null) {
			rowIndexNames = new Hashtable<Integer, String>();
		}

		// There is no preceding sheet for the first element, so only the else branch finishes one.
		if (firstSheetFlag) {

			currentSheet = book.getSheet();
			firstSheetFlag = false;

		} else { // 前一张sheet的后续操作

			if (extendedRowIndex != null) {
				extendedRowIndex.clear();
			}
			// 合并单元格延后处理
			if (mergeRanges.size() > 0) {
				// Merges are applied only after all rows of the sheet are known; one merge
				// attribute index and one merge cell are created here and reused for every range.
				DCellAttr tAttr = new DCellAttr();
				tAttr.isMerge = true;
				tAttr.setMerge = true;
				int id = libSet.getAttrIndex2(tAttr);
				CellModel mergeCell = CellFactory.createCell(null, id);
				IntObjectMap objectMap = new IntObjectMap(10);
				Hashtable<DCellAttr, Integer> objectTable = new Hashtable<DCellAttr, Integer>();

				BasicRange[] mRange = new BasicRange[mergeRanges.size()];
				for (int i = mergeRanges.size() - 1; i >= 0; --i) {
					mRange[i] = mergeRanges.elementAt(i);
					int r0 = mRange[i].r0(), c0 = mRange[i].c0(), r1 = mRange[i]
							.r1(), c1 = mRange[i].c1();
					// A range covering the whole grid (rows 0–65535, columns 0–16383) is applied
					// as the sheet attribute and to each column instead of going through
					// applyMergeAttributes.
					if (r0 == 0 && c0 == 0 && r1 == 65535 && c1 == 16383) {
						currentSheet.setAttrIndex(id);
						for (int j = 0; j <= 16383; j++) {
							currentSheet.setColAttrIndex(j, id, 2);
						}
						continue;
					}
					mergeHelper.applyMergeAttributes(r0, c0, r1, c1, id, objectMap,
							objectTable, mergeCell, book.getParent());
				}
				// Every range, including a whole-grid one, is also recorded in aux slot 201/17.
				auxSheet.setCellObjectForFC(201, 17, mRange);
			}
			currentSheet = book.addDefSheet();
		}
		// From here on the new sheet's state starts empty: its own aux sheet and a fresh merge
		// list.
		auxSheet = currentSheet.getAuxSheet();
		mergeRanges = new Vector<>();

		// The text document and style manager of the aux sheet's editor are used later for header
		// and footer text.
		textDoc = (WPDocument) TextControl.getInstance()
				.getTextEditor(auxSheet, 12).getDocument();
		styleManager = (WPStyleManager) textDoc.getAttributeStyleManager();

		// The default print row id is kept as a one-element array at 210/1; readPrintSettings
		// reuses it for the first print area and may replace the array, and endDocument builds one
		// panel row per entry of the last sheet's list.
		int defaultRow = addDefaultRow(headerSheet = auxSheet);
		auxSheet.setCellObjectForFC(210, 1, new int[] { defaultRow });

		String s = e.attributeValue("名称");
		// A non-empty 名称 renames the sheet and is mirrored in aux slot 201/2.
		if (s != null && s.length() > 0) { // 为工作表重命名
			currentSheet.setName(s);
			auxSheet.setCellObjectForFC(201, 2, s); // 工作表名称
		}
		s = e.attributeValue("隐藏");
		if (ValueParser.parseBoolean(s)) {
			auxSheet.setCellObjectForFC(201, 4, Integer.valueOf(4));
		}

		if ((s = e.attributeValue("式样引用")) != null && s.length() > 0) {
			// Sheet-wide style; the 式样引用 must be a key of styleIndexes.
			int index = styleIndexes.get(s).intValue(); // 应用式样
			currentSheet.setAttrIndex(index);
		}
		if ((s = e.attributeValue("背景")) != null && s.length() > 0) {
			// When the sheet has no attribute index (negative) the book default is used; the
			// attribute is cloned so the registered one is not changed, then given a solid fill
			// and registered again.
			DCellAttr attr = currentSheet.getAttrIndex() < 0 ? book
					.getDefAttr() : libSet.getCellAttr(currentSheet
					.getAttrIndex());
			attr = (DCellAttr) (attr == null ? new DCellAttr() : attr
					.clone());
			attr.hasFillEffect = true;
			Color color = ValueParser.parseColor(s);
			int fillID = FillPaintKit.setSolidFill(
					book.getParent().getSharedAttrLib(),
					268435479, 0, false, -1, color, 0);
			attr.fillIndex = fillID;
			currentSheet.setAttrIndex(libSet.getAttrIndex2(attr));
		}

		// From here on s holds the 标识符 value, which is the key for sheetSettings, filterRangeMap,
		// columnHandlers and rowHandlers below.
		if ((s = e.attributeValue("标识符")) != null && s.length() > 0) {
			rowIndexNames.put(currentSheet.getID(), s);
		}

		if (sheetSettings != null) {
			boolean[] flags = sheetSettings.get(s);
			if (flags != null) {
				book.setSettingInfo(auxSheet, flags[0], flags[1]);
			}
		}
		currentRangeStart = -1;
		currentRangeEnd = -1;

		if (filterRangeMap != null) {
			String range = filterRangeMap.get(s);
			if (range != null) {
				// The value must contain a colon; "3:10" gives start 3 and end 10.
				currentRangeStart = Integer.parseInt(range.substring(0, range
						.indexOf(':')));
				currentRangeEnd = Integer.parseInt(range.substring(range
						.indexOf(':') + 1));
			}
		}

		// ss008 data for this sheet is read by parseSchemes and ss009 data by parseFunctionLinks,
		// both into the new aux sheet.
		if (columnHandlers != null) {
			Element h = columnHandlers.get(s);
			if (h != null) {
				parseSchemes(h);
			}
		}
		if (rowHandlers != null) {
			Element h = rowHandlers.get(s);
			if (h != null) {
				parseFunctionLinks(h);
			}
		}
	}

	private void reportProgress(int count) {
	}

	// 剥去单引号
	private String stripQuotes(String s) {
		// Removes at most one leading and one trailing single quote, each independently: "'Sheet
		// 1'" gives "Sheet 1" and "Sheet1'" gives "Sheet1". The argument must not be null.
		if (s.startsWith("'")) {
			s = s.substring(1);
		}
		if (s.endsWith("'")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * Builds one panel row object for endDocument: slot 0 is the auto sheet ID (or ONE), slots 1–3
	 * take settingFlags, slot 6 the index of the auto sheet (or {1}) and slot 7 the caller's
	 * index; fixed values also go to doors sheet 600001 and resultSheet before the row id from
	 * setDoorsRowObject is returned.
	 */
	private int addSheetRows(int index) {

		DoorsSheet panelSheet = book.getDoorsSheet(600001);
		panelSheet.setCellObjectForFC(5, 2, new int[] { 1, 1, 0, 0, 800, 600,
				0, 0 });
		Object[] attrs = new Object[8];
		attrs[0] = autoSheetId > 0 ? (Object) autoSheetId
				: ColorUtil.ONE;
		if (settingFlags != null) {
			attrs[1] = settingFlags[1];
			attrs[2] = settingFlags[2];
			attrs[3] = settingFlags[0];
		}
		attrs[4] = ColorUtil.ZERO;
		attrs[5] = 0.5D;
		attrs[6] = autoSheetId > 0 ? new int[] { book
				.getSheetIndex(autoSheetId) } : new int[] { 1 };
		attrs[7] = index;
		resultSheet.setCellObjectForFC(1, 8, ColorUtil.ZERO);
		panelSheet.setCellObjectForFC(5, 1, Integer.valueOf(1));

		return book.setDoorsRowObject(0, attrs);
	}

	// 添加一行，需要手工设置行号
	private int addDefaultRow(DoorsSheet auxSheet) {
		// Registers two row objects in the given aux sheet: a 6-slot selection row whose id goes
		// into slot 13, then the 17-slot print row whose id is returned. readPrintArea later
		// overwrites slot 13 with its rectangle row and fills slots 14–16 with derived rows, which
		// start as MINUS_ONE.
		Object[] rows = new Object[17];
		rows[12] = ColorUtil.ZERO;
		Object[] selectAttrs = new Object[6];
		rows[5] = rows[3] = Boolean.TRUE;
		selectAttrs[0] = selectAttrs[1] = selectAttrs[2] = selectAttrs[3] = ColorUtil.ZERO;
		selectAttrs[4] = new BasicRange();
		selectAttrs[5] = ColorUtil.ZERO;
		int id = auxSheet.setSingleRowObject(selectAttrs);
		rows[13] = id;
		rows[14] = rows[15] = rows[16] = ColorUtil.MINUS_ONE;
		id = auxSheet.setSingleRowObject(rows);
		return id;
	}

	// 读取电子表格的扩展选项
	private void readSheetOptions(Element parent) {
		// Only ss001, ss002 and ss003 children are acted on; other children are skipped.
		List eles = parent.elements();
		if (eles == null) {
			return;
		}

		int count = eles.size();
		Element e;
		String s;
		for (int i = 0; i < count; ++i) {
			e = (Element) eles.get(i);
			s = e.attributeValue("locID");
			if ("ss001".equals(s)) {
				s = e.attributeValue("两端分散对齐");
				if (ValueParser.parseBoolean(s)) {
					if (fitColumns == null) {
						fitColumns = new Vector<String>();
					}
					fitColumns.addElement(e
							.attributeValue("标识符"));
				}
			} else if ("ss002".equals(s)) {
				s = e.attributeValue("计算模式");
				globalOffset = NumberUtil2.toInt(s);
			} else if ("ss003".equals(s)) {
				readFilterRanges(e);
			}
		}
	}

	// 处理表格
	private void processTables() {
		// Looks for u0051 children whose u0054/u0065 text is "电子表格", reads their u0056 options and
		// detaches the u0051 node so later users of sheetRoot no longer see it.
		Element root = sheetRoot;
		if (root == null) {
			return;
		}
		List children = root.elements();
		Element tmpNode;
		int count = children.size();
		for (int i = 0; i < count; ++i) {
			tmpNode = (Element) children.get(i);

			String locValue = tmpNode.attributeValue("locID");
			if ("u0051".equals(locValue)) {

				Element tmpNode2 = XmlBuilder.findChild(tmpNode, "u0054");
				if (tmpNode2 != null) {

					Element typeNode = XmlBuilder.findChild(tmpNode2, "u0065");
					if (typeNode != null && "电子表格".equals(typeNode.getText())) {

						Element optionsNode = XmlBuilder.findChild(tmpNode2, "u0056");
						if (optionsNode != null) {
							readSheetOptions(optionsNode);
						}
						tmpNode.detach();
					}
				}
			}
		}
	}

	/**
	 * Runs at the start of each s0018 body after handleSheet; it binds mergeHelper to the current
	 * sheet, so handleSheet must already have created the helper.
	 */
	private void firstSheet(Element e) {
		if (e == null) {
			return;
		}
		mergeHelper.bindSheet(currentSheet);

		// 缺省行高
		defaultRowHeight = NumberUtil2.parseDouble(
				e.attributeValue("缺省行高"), 16.0);
		// A missing 缺省行高 gives 16.0 before scaling; a non-positive result after scaling falls back
		// to 15.75 unscaled.
		defaultRowHeight *= scaleFactor;
		if (defaultRowHeight <= 0) {
			defaultRowHeight = 15.75;
		}

		auxSheet.setCellObjectForFC(201, 6, Double.valueOf(defaultRowHeight));
		// The line width handed to mergeHelper is the converted row height rounded half up, so a
		// converted 20.6 becomes 21.
		mergeHelper.setDefaultLineWidth((int) (NumberUtil.convertUnit(defaultRowHeight) + 0.5d));

		// 缺省列宽
		defaultColWidth = NumberUtil2.parseDouble(e.attributeValue("缺省列宽"),
				54.0);
		// A missing 缺省列宽 gives 54.0 before scaling; a non-positive result falls back to 54
		// unscaled.
		defaultColWidth *= scaleFactor;
		if (defaultColWidth <= 0) {
			defaultColWidth = 54d;
		}

		auxSheet.setCellObjectForFC(201, 7, Double.valueOf(defaultColWidth));
		// 最大行、最大列
		maxRow = NumberUtil2.parseInt(e.attributeValue("最大行"), 0);
		maxCol = NumberUtil2.parseInt(e.attributeValue("最大列"), 0);

		// The sheet's extent is touched only when both bounds are positive.
		if (maxRow > 0 && maxCol > 0) {

			currentSheet.setCellForRead(maxRow + 1, maxCol + 1, null);
		}
	}

	// 添加高级筛选的名称引用
	private void addNameRefs(String criteria, String extract) {
		// Names are appended after the existing entries of resultSheet rows 17 and 21, which share
		// the offset. Extract takes the first free offset, and Criteria the next one whenever an
		// extract text was given, even if that text did not parse to a formula.
		int offset = resultSheet.getRowDataLength(21);

		Object value;

		if (extract != null) {
			// Parsed relative to (0, 0) of the current sheet; only a SheetFormula result becomes a
			// sheet-scoped Name.
			value = FormulaParser2.parse("=" + extract, currentSheet, 0, 0);
			if (value instanceof SheetFormula) {
				Name name = new Name();
				name.setSheetID(currentSheet.getID());
				name.setNameOnly("Extract");
				SheetFormula f = (SheetFormula) value;
				name.setReferenceContants(f.getStack());
				resultSheet.setCellObjectForFC(21, offset, name);
				resultSheet.setCellObjectForFC(17, offset, "Extract");
			}
			offset++;
		}
		if (criteria != null
				&& ((value = FormulaParser2.parse(
						"=" + criteria, currentSheet, 0, 0)) instanceof SheetFormula)) {

			Name name = new Name();
			name.setSheetID(currentSheet.getID());
			name.setNameOnly("Criteria");
			SheetFormula f = (SheetFormula) value;
			name.setReferenceContants(f.getStack());
			resultSheet.setCellObjectForFC(21, offset, name);
			resultSheet.setCellObjectForFC(17, offset, "Criteria");
		}
	}

	// 应用对齐方式属性
	private void applyAlignment(Element e, DCellAttr attrs) {
		// Fills the attribute from s0115–s0121 children; unmatched children and unrecognised
		// values leave the attribute untouched.
		List eles = e.elements();

		int count = eles.size();
		Element child;
		String s;

		for (int i = 0; i < count; ++i) {
			child = (Element) eles.get(i);
			s = child.attributeValue("locID");
			if ("s0115".equals(s)) {

				int index = ValueParser.indexOf(
						ExportConstants.HORIZONTAL_ALIGNS, child.getText());

				// Horizontal index 0 is treated as unset, while vertical index 0 is accepted
				// below.
				if (index > 0) {
					attrs.hasHorAlign = true;
					attrs.horAlign = index;
				}
			} else if ("s0116".equals(s)) {

				int index = ValueParser.indexOf(
						ExportConstants.VERTICAL_ALIGNS, child.getText());

				if (index >= 0) {
					attrs.hasVerAlign = true;
					attrs.verAlign = index;
				}
			} else if ("s0117".equals(s)) {
				// 左缩进
				int val = ValueParser.parseInt(child.getText(), -1);
				// Indents outside 0–15, or unparseable text, which gives -1, are ignored.
				if (val >= 0 && val <= 15) {
					attrs.hasLeftIndent = true;
					attrs.leftIndent = val;
				}
			} else if ("s0118".equals(s)) {
				s = child.getText();
				// Only the fourth TEXT_DIRECTIONS entry switches on the orientation flag.
				if (ExportConstants.TEXT_DIRECTIONS[3]
						.equals(s)) {
					attrs.setOrientation(true);
				}
			} else if ("s0119".equals(s)) {
				s = child.getText();
				int val = ValueParser.parseInt(s, 0);
				// Angles outside ±90 are folded: values beyond ±360 are reduced modulo 360, then
				// 91..180 drops by 90 and -180..-91 rises by 90. So 120 gives 30, -135 gives -45
				// and 450 gives 90. The degree flag is set for every s0119, including 0.
				if (val < -90 || val > 90) {
					if(val > 360 || val < -360 ){
						val = val % 360;
					}
					if (val > 90 && val <=180) {
						val = val - 90;

					} else if (val < -90 && val >= -180) {
						val = val + 90;
					} 
				}
				attrs.hasDegree = true;
				attrs.degree = val;
			} else if ("s0120".equals(s)) {
				if (ValueParser.parseBoolean(child
						.attributeValue("值"))) {
					attrs.setWrap(true);
				}
			} else if ("s0121".equals(s)) {
				if (ValueParser.parseBoolean(child
						.attributeValue("值"))) {
					attrs.setFit = true;
					attrs.isFit = true;
				}
			}
		}
	}

	// 读取筛选值
	private void readFilterValues(Element e, Object[] rule, boolean isTwo) {
		// Reads one filter condition into rule: s0009 picks the operator and s0107 the value,
		// written to the first or second condition slots depending on isTwo.
		List eles = e.elements();
		Element child;
		String s;
		int val, count = eles.size();
		String[] ops = ExportConstants.FILTER_OPERATORS;
		for (int i = 0; i < count; ++i) {

			child = (Element) eles.get(i);
			s = child.attributeValue("locID");
			if ("s0009".equals(s)) {
				s = child.getText();
				val = 0;
				// The operator text's position k in FILTER_OPERATORS becomes type k + 1 (first
				// entry 1, twelfth 12); unknown text leaves val at 0 and the type slot unchanged.
				if (ops[0].equals(s)) {
					val = 1;
				} else if (ops[1].equals(s)) {
					val = 2;
				} else if (ops[2].equals(s)) {
					val = 3;
				} else if (ops[3].equals(s)) {
					val = 4;
				} else if (ops[4].equals(s)) {
					val = 5;
				} else if (ops[5].equals(s)) {
					val = 6;
				} else if (ops[6].equals(s)) {
					val = 7;
				} else if (ops[7].equals(s)) {
					val = 8;
				} else if (ops[8].equals(s)) {
					val = 9;
				} else if (ops[9].equals(s)) {
					val = 10;
				} else if (ops[10].equals(s)) {
					val = 11;
				} else if (ops[11].equals(s)) {
					val = 12;
				}
				if (val > 0) {
					setConditionType(rule, isTwo, val);
				}

			} else if ("s0107".equals(s)) {
				s = child.getText();
				if (s != null) {
					try {
						// The value is parsed as cell content at (0, 0); an exception is logged
						// and leaves the slot unchanged.
						Object value = currentSheet.parse(s, 0, 0);
						if (!isTwo) {
							rule[4] = value;
						} else {
							rule[7] = value;
						}
					} catch (Exception e1) {
						FcShapeLayout.logException(e1);
					}
				}
			}
		}
		eles.clear();
	}

	// 设置边框属性
	private void applyBorders(Element e, DCellAttr attrs) {
		// Each child names one edge by locID; children whose line type parses negative are
		// skipped, and width defaults to 0.5.
		List eles = e.elements();
		Element child;
		String s;
		int val, count = eles.size();
		for (int i = 0; i < count; ++i) {
			child = (Element) eles.get(i);
			s = child.attributeValue("locID");
			val = ValueParser.parseLineType(
					child.attributeValue("线型"), child.attributeValue("虚实"));
			if (val < 0) {
				continue;
			}
			float width = ValueParser.parseFloat(
					child.attributeValue("宽度"), 0.5F);
			Color color = ValueParser.parseColor(child.attributeValue("颜色"));

			// u0057–u0060 map to the left, top, right and bottom fields, u0061 to the ltb fields
			// and u0062 to the rtb fields.
			if ("u0057".equals(s)) {
				attrs.hasLeftB = true;
				attrs.lbType = val;
				attrs.lbWidth = width;
				attrs.lbColor = color;
			} else if ("u0058".equals(s)) {
				attrs.hasTopB = true;
				attrs.tbType = val;
				attrs.tbWidth = width;
				attrs.tbColor = color;
			} else if ("u0059".equals(s)) {
				attrs.hasRightB = true;
				attrs.rbType = val;
				attrs.rbWidth = width;
				attrs.rbColor = color;
			} else if ("u0060".equals(s)) {
				attrs.hasBottomB = true;
				attrs.bbType = val;
				attrs.bbWidth = width;
				attrs.bbColor = color;
			} else if ("u0061".equals(s)) {
				attrs.hasLTopB = true;
				attrs.ltbType = val;
				attrs.ltbWidth = width;
				attrs.ltbColor = color;
			} else if ("u0062".equals(s)) {
				attrs.hasRTopB = true;
				attrs.rtbType = val;
				attrs.rtbWidth = width;
				attrs.rtbColor = color;
			}
		}
	}

	// 读取 s0112 的行号、列号
	private void applyHiddenCells(Element e) {
		// Collects 行号 and 列号 from s0112 children as given, without shifting to zero-based, and
		// stores rows at 201/33 and columns at 201/32; nothing is written for a list that stays
		// empty.
		if (e == null) {
			return;
		}
		List children = e.elements();
		if (children == null)
			return;
		IntList cols = new IntList();
		IntList rows = new IntList();
		int count = children.size(), idx;
		Element child;
		String s;
		for (int i = 0; i < count; ++i) {
			child = (Element) children.get(i);
			s = child.attributeValue("locID");
			if (!"s0112".equalsIgnoreCase(s)) {
				continue;
			}

			idx = NumberUtil2
					.parseInt(child
							.attributeValue("行号"), 0);

			// Rows are accepted from 1 to 65535 and columns from 1 to 254; one s0112 can add to
			// both lists.
			if (idx > 0 && idx < 65536) {
				rows.add(idx);
			}
			idx = NumberUtil2
					.parseInt(child
							.attributeValue("列号"), 0);

			if (idx > 0 && idx < 255) {

				cols.add(idx);
			}

		}
		if (rows.size() > 0) {
			auxSheet.setCellObjectForFC(201, 33, rows.toArray());
		}
		if (cols.size() > 0) {
			auxSheet.setCellObjectForFC(201, 32, cols.toArray());
		}

	}

	// 读取条件格式属性
	private void readConditionGroups(Element e) {
		// Turns s0017 groups into conditionRules entries. Each s0139 child's text is split at the
		// position from indexOf(33): the part before it, quotes stripped, is the sheet name, and
		// the part after it the range.
		if (e == null) {
			return;
		}
		List groups = e.elements();
		if (groups.size() < 1) {
			return;
		}
		// Initial capacity only; 4 groups give 3 * 8 / 3 + 1 = 9.
		conditionRules = new Vector<>((groups.size() - 1) * 8 / 3 + 1);

		Element groupNode, optionNode;
		Object[] values;
		String[] ranges, operands;
		int index;
		String s;
		int count = groups.size();
		for (int i = 0; i < count; ++i) {

			groupNode = (Element) groups.get(i);
			s = groupNode.attributeValue("locID");
			if (!"s0017".equals(s)) {
				continue;
			}

			optionNode = XmlBuilder.findChild(groupNode, "s0139");

			List options = optionNode.elements();
			if (options != null) {
				ranges = new String[options.size()];
				operands = new String[options.size()];
				for (int j = 0; j < options.size(); ++j) {

					s = ((Element) options.get(j)).getText();
					index = s.indexOf(33);
					if (s != null && index != -1) {
						ranges[j] = stripQuotes(s.substring(0, index));
						operands[j] = s.substring(index + 1);
					}
				}
			} else {
				operands = null;
				ranges = null;
			}
			// The s0139 node is removed before readConditionOperands, so only operand children
			// become rule arrays.
			groupNode.remove(optionNode);

			if (ranges != null && operands != null) {
				values = readConditionOperands(groupNode);

				// All ranges of the group share the same values array.
				for (int j = 0; j < ranges.length; ++j) {

					conditionRules
							.addElement(new Object[] { ranges[j], operands[j],
									values });
				}
			}
		}
	}

	/**
	 * Builds one 6-slot array per child (slot 0 unused): type, operator, first and second operand
	 * text and style index. These locals are declared outside the loop, so a child that is not
	 * s0019, or one without s0011, repeats the previous child's values.
	 */
	private Object[] readConditionOperands(Element e) {
		List operands = e.elements();
		Object[] value;
		int type = -1, op = -1, attrIndex = 0, count = operands.size();
		Element operandNode, tmpNode;
		String s, operand1 = "", operand2 = "";
		Object[] values = new Object[count];
		for (int i = 0; i < count; ++i) {
			operandNode = (Element) operands.get(i);

			value = new Object[6];

			s = operandNode.attributeValue("locID");
			if ("s0019".equals(s)) {
				s = operandNode.attributeValue("类型");
				type = ValueParser.indexOf(ExportConstants.CONDITION_TYPES, s);
				tmpNode = XmlBuilder.findChild(operandNode, "s0009");
				// A child without s0009 whose CONDITION_TYPES index is 1 takes its text from s0010
				// only; otherwise the comparison branch runs and forces type 0.
				if (tmpNode == null && type == 1) {
					tmpNode = XmlBuilder.findChild(operandNode, "s0010");
					operand1 = tmpNode.getText();

				} else {

					op = ValueParser.indexOf(ExportConstants.COMPARE_OPERATORS,
							tmpNode.getText());

					// Operand elements are read only for COMPARE_OPERATORS indexes 0–7.
					if (op >= 0 && op <= 7) {
						tmpNode = XmlBuilder
								.findChild(operandNode, "s0010");

						operand1 = tmpNode.getText();

						tmpNode = XmlBuilder
								.findChild(operandNode, "s0011");
						if (tmpNode != null) {
							operand2 = tmpNode.getText();
						}
					}
					type = 0;
				}
				if (operand1 != null || operand2 != null) {
					tmpNode = XmlBuilder.findChild(operandNode, "s0023");

					if (tmpNode != null) {
						s = tmpNode.attributeValue("式样引用");
						// The s0023 style reference must be a key of styleIndexes.
						attrIndex = styleIndexes.get(s).intValue();
					}
				}
			}
			value[1] = type;
			value[2] = op;
			value[3] = operand1;
			value[4] = operand2;
			value[5] = attrIndex;
			values[i] = value;
		}
		return values;
	}

	/**
	 * 读取一个单元格元素并加入到行中
	 */
	private void readCellElement(Element cellEle, int row) {
		// The cell goes to row (already zero-based) and 列号 − 1; content children replace or
		// decorate the styled cell, and hyperlink data is attached last.
		if (cellEle == null) {
			return;
		}
		int col = NumberUtil2.parseInt(cellEle
				.attributeValue("列号"), 0) - 1;

		// Columns outside 0–16383 drop the whole cell, including its merge.
		if (col < 0 || col > 16383) {
			return;
		}
		String s = cellEle
				.attributeValue("式样引用");
		int styleIndex = -1;
		if (s != null && s.length() > 0) {
			styleIndex = styleIndexes.get(s).intValue();
		}
		String linkValue = cellEle
				.attributeValue("超链接引用");

		int mergedColumns = NumberUtil2.parseInt(cellEle
				.attributeValue("合并列数"), 0);
		int mergedRows = NumberUtil2.parseInt(cellEle
				.attributeValue("合并行数"), 0);
		// 合并行数 and 合并列数 count extra rows and columns: at row 3, column 2 with 1 extra row and 2
		// extra columns the range is (3,2)–(4,4).
		if (mergedRows > 0 || mergedColumns > 0) {
			BasicRange range = new BasicRange(row, col, row + mergedRows, col
					+ mergedColumns);
			mergeRanges.addElement(range);
		}

		List contents = cellEle.elements();
		// A cell with no content still gets a styled empty cell, so its formatting survives.
		if (contents == null || contents.size() == 0) {
			if (styleIndex >= 0) {
				CellModel cell = CellFactory.createCell(null, styleIndex);
				currentSheet.setCellForRead(row, col, cell);
			}
			return;
		}
		CellModel cell = null;
		int size = contents.size();
		if (styleIndex >= 0) {
			cell = CellFactory.createCell(null, styleIndex);
		}
		Element content;
		for (int i = 0; i < size; ++i) {
			// 值、超链接、图形、图表
			content = (Element) contents.get(i);
			String locId = content.attributeValue("locID");
			// A value child replaces the styled cell built above; readCellValue applies styleIndex
			// itself.
			if ("s0051".equalsIgnoreCase(locId)) {
				cell = readCellValue(content, row, col, styleIndex);
			} else if ("s0053".equalsIgnoreCase(locId)) {
				// 超链接
				Element tmp = XmlBuilder.findChild(content, "u0064");
				if (tmp != null) {
					shapeLoader
							.addPictureElement(tmp, currentSheet.getID());
					shapeLoader.registerCellRect(
							tmp,
							row,
							col,
							ValueParser.parseVisible(
									content.attributeValue("是否显示")));
				}
			} else if ("u0064".equals(locId)) {
				// 图形
				shapeLoader.registerCellRef(content, row, col);
				shapeLoader
						.addPictureElement(content, currentSheet.getID());
			} else if ("s0055".equalsIgnoreCase(locId)) {
				// 图表
				addChartRef(content, 2, new int[] { row, col });
			}
		}
		// Hyperlinks need linkIds from the base class; without it 超链接引用 is ignored.
		if (linkValue != null && linkIds != null) {
			// 超链接
			if (extendedRowIndex == null) {
				extendedRowIndex = new Hashtable<>();
			}
			int targetRow;
			Integer index = extendedRowIndex.get(linkValue);
			if (index != null) {
				targetRow = index.intValue();

			} else {
				// The first use of a reference takes the next free column of aux row 30 and stores
				// the linked element there; resolveCellLinks later turns it into a HyperLink.
				targetRow = auxSheet.getRowLength(30);
				auxSheet
						.setCellObjectForFC(30, targetRow, linkIds.get(linkValue));
				extendedRowIndex.put(linkValue, targetRow);
			}
			if (targetRow >= 0) {
				if (cell != null) {
					// Type 2 cells already carry extended attributes; any other cell is rebuilt as
					// an ExtendedCell that keeps its value and style.
					if (cell.getType() != 2) {
						cell = (CellModel) ClassFactory.newInstance("emo.ss1.ExtendedCell",
								cell.getCellValue(), cell.getAttrIndex());
					}
				} else {
					cell = (CellModel) ClassFactory.newInstance("emo.ss1.ExtendedCell", null,
							-1);
				}
				cell.setExtAttrValue(32715, targetRow);
			}
		}
		if (cell != null) {
			currentSheet.setCellForRead(row, col, cell);
		}
	}

	/**
	 * Produces the cell model for one s0051 value element; a formula is kept as raw text to be
	 * re-parsed in endDocument, with the value read here as its cached result.
	 */
	private CellModel readCellValue(Element contentElement, int row, int col, int styleIndex) {
		SheetFormula formula = null;
		if (contentElement == null) {
			return null;
		}
		List children = contentElement.elements();
		if (children == null) {
			return null;
		}
		Object values;
		String dataType = contentElement
				.attributeValue("数据类型");
		// 只保留含有子元素的 t0085
		List streams = contentElement.elements();
		Element e;
		// Keeps only t0085 children that have children of their own; more than one left means a
		// rich-text value, built by buildTextBlock.
		for (int i = 0; i < streams.size();) {

			e = (Element) streams.get(i);
			if ("t0085".equals(e
					.attributeValue("locID"))) {
				if (e.elements().size() != 0) {
					i++;
					continue;
				}
			}
			streams.remove(i);
		}

		if (streams.size() > 1) {
			values = buildTextBlock(streams);
		} else {
			values = null;
			int size = children.size();
			Element child;
			String s;
			// Walks the children backwards, so when several t0085 appear, the first one in
			// document order sets values last.
			for (int i = size - 1; i >= 0; --i) {
				child = (Element) children.get(i);
				s = child.attributeValue("locID");
				if ("s0052".equalsIgnoreCase(s)) {

					formula = (SheetFormula) ClassFactory
							.newInstance("emo.ss1.data.Formula");
					// The formula text is wrapped in a single ObjectToken (type 109) instead of
					// being parsed now; parsing waits until endDocument, when every sheet and name
					// has been created.
					formula.setTokenArray(new ObjectToken[] { new ObjectToken((short) 109, child.getText()) });
				} else if ("t0085".equalsIgnoreCase(s)) {

					String[] types = ExportConstants.DATA_TYPES;
					if (types[1]
							.equalsIgnoreCase(dataType)) {
						// The text is converted by data type: DATA_TYPES[1] number, [3] error, [4]
						// boolean, anything else text.
						values = readTextValue(child, 1);
					} else if (types[3]
							.equalsIgnoreCase(dataType)) {
						values = readTextValue(child, 3);
					} else if (types[4]
							.equalsIgnoreCase(dataType)) {
						values = readTextValue(child, 4);
					} else {
						values = readTextValue(child, 0);

						if (styleIndex > 0 && values != null) {
							// 文本可解析为数字时开启错误检查
							double temp = FormulaParser2.parseNumber((String) values,
									currentSheet, 1);
							// temp == temp is false only for NaN, so the error-check attribute
							// (errorCheck 4) is added only when the text reads as a number; the
							// style is cloned and registered again rather than changed in place.
							if (temp == temp) {
								DCellAttr attr = (DCellAttr) libSet
										.getCellAttr(styleIndex).clone();
								attr.hasErrorCheck = true;
								attr.errorCheck = 4;
								styleIndex = libSet.getAttrIndex2(attr);
							}
						}
					}
				}
			}
		}

		// The position is queued in sheetObjectList so endDocument re-parses this formula.
		if (formula != null) {
			sheetObjectList.add(row);
			sheetObjectList.add(col);
			formula.setValue(values);
			return CellFactory.createCell(formula, styleIndex);
		} else {
			return CellFactory.createCell(values, styleIndex);
		}
	}

	/**
	 * 读取样式的结点，并获得自己索引值
	 */
	private void parseStyles(Vector<Element> list) {
		// Processes declarations in document order; a 基式样引用 must name an earlier identifier, and a
		// named style (DEFSTYLE-prefixed) must come before the cell styles that use its name.
		int count = list.size();
		styleIndexes = new Hashtable<String, Integer>();
		libSet = book.getLibSet();
		// 格式名称 -> 式样声明的索引号
		Hashtable<String, Integer> sTable = new Hashtable<String, Integer>();
		Element styleDecl;
		DCellAttr attr;
		int styleCount = 0;
		int attrIndex;
		String identifier, name, styleRef;
		List children;
		Element child, reader;
		String s;
		for (int i = 0; i < count; ++i) {
			styleDecl = list.get(i);
			identifier = styleDecl
					.attributeValue("标识符");
			if (identifier == null) {
				continue;
			}
			name = styleDecl.attributeValue("名称");
			styleRef = styleDecl
					.attributeValue("基式样引用");

			// The base style's attribute is cloned so the registered one stays unchanged.
			if (HtmlUtils.isNotEmpty(styleRef)) {

				DCellAttr sAttr = libSet
						.getCellAttr(styleIndexes
								.get(styleRef).intValue());
				if (sAttr != null) {
					attr = (DCellAttr) sAttr.clone();
				} else {
					attr = new DCellAttr();
				}
			} else {
				attr = new DCellAttr();
			}

			// Bits from 32 up record which groups the declaration sets: 0x100000000 number,
			// 0x200000000 alignment, 0x400000000 font, 0x800000000 border, 0x1000000000 fill. Only
			// named styles use it, through index >> 32; font plus alignment gives 0x600000000 >>
			// 32 = 6.
			long index = 0;

			children = styleDecl.elements();
			int size = children.size();
			for (int j = 0; j < size; ++j) {
				child = (Element) children.get(j);
				s = child.attributeValue("locID");
				if ("s0113".equals(s)) {
					index |= 0x400000000L;

					// 读取字体属性
					styleRef = child
							.attributeValue("式样引用");

					reader = null;
					if (styleRef != null) {
						reader = namedElements.get(styleRef);
					}
					// A referenced named element with children wins over inline font children.
					if (reader != null && reader.elements().size() != 0) {
						applyFontAttrs(reader, attr);
					} else if (child.elements().size() != 0) {
						applyFontAttrs(child, attr);
					}
				} else if ("s0114".equals(s)) {
					index |= 0x200000000L;

					applyAlignment(child, attr);
				} else if ("s0021".equals(s)) {
					index |= 0x100000000L;
					applyNumberFormat(child, attr);
				} else if ("s0022".equals(s)) {
					// 读取框线属性
					index |= 0x800000000L;
					applyBorders(child, attr);
				} else if ("s0058".equals(s)) {
					index |= 0x1000000000L;
					// 读取填充属性
					applyFill(child, attr);
				}
			}

			// Styles listed by ss001 get addIndent and the alignment bit even without an alignment
			// block.
			if (fitColumns != null && fitColumns.contains(identifier)) {
				index = index | 0x200000000L;
				attr.setAddIndent(true);
			}

			// "DEFSTYLE" becomes the workbook default attribute, and its index is stored at
			// resultSheet 1/2.
			if ("DEFSTYLE".equals(identifier)) { // 缺省格式

				attrIndex = libSet.getAttrIndex2(attr); // 缺省单元格属性

				resultSheet.setCellObjectForFC(1, 2,
						Integer.valueOf(attrIndex));
				book.setBookAttr(attr);
			} else if (identifier.equals(name)) {
				attrIndex = libSet.getAttrIndex2(attr);
			} else if (identifier.startsWith("DEFSTYLE")) {
				Style style = new Style(name);
				attrIndex = libSet.getAttrIndex2(attr);
				style.setAttrIndex(attrIndex);
				style.setAttrStatus((short) (index >> 32));
				style.setIndex(styleCount);
				resultSheet.setCellObjectForFC(18, styleCount,
						style);

				sTable.put(name, Integer.valueOf(styleCount));
				++styleCount;

			} else {

				// A cell style points at its named style's position, or at 0 for an undeclared
				// "常规", or at -1 otherwise.
				attr.hasStyleName = true;
				attr.styleName = name;
				attr.styleIndex = sTable.containsKey(name) ? sTable
						.get(name).intValue() : ("常规".equals(name) ? 0
						: -1);
				attrIndex = libSet.getAttrIndex2(attr);
			}
			styleIndexes.put(identifier, Integer.valueOf(attrIndex));
		}
	}

	/**
	 * 读取文本的值 type 0 文本 type 1 数字 type 3 错误值 type 4 布尔值
	 */
	private Object readTextValue(Element valueElement, int type) {

		// Reads the last t0109 child (walking from the end) and converts its text by type; returns
		// null when no t0109 exists.
		List streams = valueElement.elements();
		Element e;
		if (streams == null || streams.size() == 0) {
			return null;
		}
		Object value;
		String s;
		int count = streams.size();
		for (int i = count - 1; i >= 0; --i) {
			e = ((Element) streams.get(i));
			if ("t0109".equalsIgnoreCase(e
					.attributeValue("locID"))) {
				s = e.getText();
				if (type == 1) {
					value = s;
					try {
						// Whole numbers come back as Long and others as Double: "3.0" gives 3L,
						// "2.5" gives 2.5. If parsing throws, the raw text is returned.
						double d = NumberUtil2.parseDouble(s, 0.0);
						long l = (long) d;
						if (d == l) {
							return Long.valueOf(l);
						}
						value = Double.valueOf(d);
					} catch (Exception e1) {
					}
				} else if (type == 4) {

					value = Boolean.valueOf(ValueParser.parseBoolean(s));
				} else if (type == 3) {
					value = FormulaCommonError.getError(s);
				} else {
					value = s;
				}
				return value;
			}
		}
		return null;
	}

	// 记录图表、绘图等，待文档结束后处理
	private void addChartRef(Element e, int seperator, int[] locate) {
		// Defers a chart or drawing until endDocument. The element is cloned so later changes to
		// the parsed tree do not reach it; kind 1 also flags the sheet as holding charts, and kind
		// 2 stores the cell location.
		if (e == null) {
			return;
		}
		if (pendingObjects == null) {
			pendingObjects = new Vector<>();
		}
		pendingObjects.addElement(currentSheet.getID());
		pendingObjects.addElement(seperator);

		pendingObjects.addElement(e.clone());
		if (seperator == 1) {
			currentSheet.setSheetChartFlag(true);
		} else if (seperator == 2) {
			pendingObjects.addElement(locate);
		}
	}

	/**
	 * Writes one header item per s0048 column or span through mergeHelper; 列号 is one-based, bit 1
	 * of hideFlag marks hidden and bit 2 a column that is not auto-fit.
	 */
	private void readColumnWidths(Element column) {
		int index;
		CellModel columnInfo;
		int hideFlag;
		double width;
		int styleIndex;
		if (column == null) {
			return;
		}
		index = NumberUtil2.parseInt(column
				.attributeValue("列号"), 0) - 1;

		if (index < 0 || index > 16383) {
			return;
		}

		String s = column.attributeValue("隐藏");
		hideFlag = 0;
		if (ValueParser.parseBoolean(s)) {
			hideFlag |= 1;
		}

		width = NumberUtil2.parseDouble(column
				.attributeValue("列宽"), Double.NaN);
		// width == width is false only for NaN, that is a missing or unparseable 列宽, which falls
		// back to defaultColWidth (already scaled).
		width = width == width ? width * scaleFactor : defaultColWidth;
		width = NumberUtil.convertUnit(width);

		styleIndex = -1;
		s = column.attributeValue("式样引用");
		// "DEFSTYLE" and empty references leave the column without its own style.
		if (s != null && s.length() > 0 && !"DEFSTYLE".equals(s)) {
			styleIndex = styleIndexes.get(s).intValue();
		}

		int colSpan = NumberUtil2.parseInt(column
				.attributeValue("跨度"), 0);
		s = column
				.attributeValue("是否自适应列宽");
		if (s == null || !ValueParser.parseBoolean(s)) {
			hideFlag |= 2;
		}
		if ((hideFlag & 1) == 1) {
			if (hiddenColSet == null) {
				hiddenColSet = new IntList();
			}
			// 跨度 counts extra columns, so 列号 3 with 跨度 2 covers zero-based columns 2, 3 and 4, all
			// recorded as hidden.
			for (int i = 0; i <= colSpan; ++i) {
				hiddenColSet.add(index + i);
			}
		}
		columnInfo = CellFactory.createCell(
				CellFactory.getHeaderItem((int) (width + 0.5), hideFlag, 0, Theme.textColor.getRGB()),
				styleIndex);
		mergeHelper.fillCellRange(index, colSpan + index, columnInfo);
	}

	/**
	 * Handles a background-colour filter: "no" selects the no-fill variant and a "#" colour a
	 * solid fill registered in the shared library, both with operator 11. Any other text leaves
	 * the slots and operator unchanged.
	 */
	private void readColorCondition(int opIndex, int[] operators, Element bgc,
			Object[] selectAttrs) {

		Boolean TRUE = Boolean.TRUE;
		String bg = bgc.getText();
		if ("no".equalsIgnoreCase(bg)) {
			selectAttrs[8] = TRUE;
			selectAttrs[9] = 0;
			selectAttrs[10] = TRUE;
			operators[opIndex] = 11;
		} else if (bg.startsWith("#")) {
			selectAttrs[8] = TRUE;
			Color color = ValueParser.parseColor(bg);
			int fillID = FillPaintKit.setSolidFill(
					book.getSharedAttrLib(), 268435479, -1,
					false, -1, color, 0);
			selectAttrs[9] = fillID;
			selectAttrs[10] = Boolean.FALSE;
			operators[opIndex] = 11;
		}
	}

	/**
	 * 读取比较运算符
	 */
	private void readComparison(int opIndex, int[] operators, Element co,
			Object[] selectAttrs) {
		// Reads a top/bottom or average filter. TOP_FILTER_TYPES entries 0–3 set operators 5, 6, 2
		// and 3 with flags in slots 0 and 2, and slot 1 takes 值 as a count (default 10). Entry 4
		// reads 值 as an average choice instead; any other 类型 returns without changes.
		Boolean FALSE = Boolean.FALSE;
		Boolean TRUE = Boolean.TRUE;
		String type = co
				.attributeValue("类型");
		String value;
		int operatorType;
		String[] counts = ExportConstants.TOP_FILTER_TYPES;
		if (counts[0].equals(type)) {
			operators[opIndex] = 5;
			selectAttrs[2] = FALSE;
			operatorType = 0;
		} else if (counts[1].equals(type)) {
			operators[opIndex] = 6;
			selectAttrs[2] = TRUE;
			operatorType = 0;
		} else if (counts[2].equals(type)) {
			operators[opIndex] = 2;
			selectAttrs[0] = TRUE;
			selectAttrs[2] = FALSE;
			operatorType = 0;
		} else if (counts[3].equals(type)) {
			operators[opIndex] = 3;
			selectAttrs[0] = TRUE;
			selectAttrs[2] = TRUE;
			operatorType = 0;
		} else if (counts[4].equals(type)) {
			operatorType = 1;
		} else {
			return;
		}

		value = co
				.attributeValue("值");
		if (operatorType == 0) {
			int result = ValueParser.parseInt(value,
					10);
			selectAttrs[1] = result;
		} else {
			// AVERAGE_FILTER_TYPES[0] gives operator 8, [1] gives 9, and anything else 10 with 值
			// parsed into slot 4.
			String[] rows = ExportConstants.AVERAGE_FILTER_TYPES;
			if (rows[0].equals(value)) {
				operators[opIndex] = 8;
			} else if (rows[1].equals(value)) {
				operators[opIndex] = 9;
			} else {
				operators[opIndex] = 10;
				if (value != null) {
					try {
						Object oper = currentSheet.parse(value, 0, 0);
						selectAttrs[4] = oper;
					} catch (Exception e2) {
						FcShapeLayout.logException(e2);
					}
				}
			}
		}
	}

	/**
	 * Turns several formatted text runs into one ComposeElement backed by the aux sheet: runs
	 * become Text objects in columns 1..n of one aux row, the paragraph sits in column 0, and the
	 * element spans that single row.
	 */
	private ComposeElement buildTextBlock(List tss) {

		int count = tss.size();
		Vector texts = new Vector<>();
		// The virtual document and the base paragraph and character attribute indexes are created
		// once and shared by every later call.
		if (textBlockDocument == null) {
			textBlockDocument = new WPDocument(auxSheet, -1, null);
			sharedAttrs = book.getSharedAttrLib();

			paraAttrIndex = ((WPStyleManager) textBlockDocument
					.getAttributeStyleManager()).createElementAttrs(-1,
					268435468);
			textAttrIndex = ((WPStyleManager) textBlockDocument
					.getAttributeStyleManager()).addAttrToPool(CharCodes.emptyShorts,
					268435469);

		}
		if (attrSetCache == null) {
			attrSetCache = new Hashtable<AttributeSet2, Integer>();
		}
		int paraRow = auxSheet.getMaxRow();
		// Paragraph rows start at 250 or above: a max row of 100 gives 251, while 250 or more is
		// used as it is.
		paraRow = paraRow < 250 ? 251 : paraRow;

		auxSheet.setCellObjectForFC(paraRow, 0, new ParagraphElement(
				textAttrIndex, 0L, 1L, textBlockDocument));

		Element text, style, sub;
		ESimpleAttributeSet a;
		String value = null, s;

		for (int i = 0; i < count; ++i) {

			sub = (Element) tss.get(i);
			text = XmlBuilder.findChild(sub, "t0109");
			if (text != null) {
				value = text.getText();
			}
			// A t0126 run, which overrides t0109 text in the same run, turns into 个数 spaces with
			// default 1; 个数 3 gives three spaces.
			text = XmlBuilder.findChild(sub, "t0126");
			if (text != null) {
				int space = ValueParser.parseInt(text
						.attributeValue("个数"), 1);
				value = " ";
				for (int j = 1; j < space; ++j) {
					value = value + " ";
				}
			}
			style = XmlBuilder.findChild(sub, "t0086");
			a = new ESimpleAttributeSet(CharCodes.emptyShorts);
			if (style != null) {

				s = style.attributeValue("式样引用");

				Element reader = null;
				if (s != null) {

					reader = namedElements.get(s);
				}
				if (reader != null && reader.elements().size() != 0) {
					parseParaAttrs(reader, a);
				} else if (style.elements().size() != 0)
					parseParaAttrs(style, a);
			}
			// value keeps the previous run's text when a run has neither t0109 nor t0126, so such
			// a run repeats that text with its own formatting; empty text is skipped, so the text
			// columns stay contiguous.
			if (value == null || 0 == value.length())
				continue;

			// Equal attribute sets reuse one shared index through attrSetCache.
			Integer key = attrSetCache.get(a);
			if (key == null) {
				key = sharedAttrs.addAttributes(a.getAttributes(textBlockDocument),
						268435470) + 1;
				attrSetCache.put(a, key);
			}
			char[] text_ = value.toCharArray();
			texts.addElement(new Text(key.intValue() - 1, text_, auxSheet));
		}
		for (int i = texts.size() - 1; i >= 0; --i) {

			auxSheet.setCellObjectForFC(paraRow, i + 1, texts.elementAt(i));
		}
		ComposeElement element = new ComposeElement(auxSheet, paraRow,
				paraRow + 1, paraAttrIndex, (short) 350);
		element.setDataByPointer(textBlockDocument, auxSheet);
		return element;
	}

	/**
	 * Sets the operator for an and/or group: "or" gives 4 and flag slot 5, anything else 1. Only
	 * children with exactly two child elements are read; the first fills the first condition slots
	 * and every later one the second.
	 */
	private void parseCondGroup(int opIndex, int[] operators, Element groupNode,
			Object[] selectAttrs) {
		Element optionNode;
		int optionCount;

		String type = groupNode.attributeValue("类型");
		if ("or".equalsIgnoreCase(type)) {
			operators[opIndex] = 4;
			selectAttrs[5] = Boolean.TRUE;

		} else {
			operators[opIndex] = 1;
		}
		List eles = groupNode.elements();
		int count = eles.size();
		boolean isTwo = false;

		for (int k = 0; k < count; ++k) {

			optionNode = (Element) eles.get(k);
			optionCount = optionNode.elements().size();
			if (optionCount == 2) {
				readFilterValues(optionNode, selectAttrs, isTwo);
				isTwo = true;
			}
		}
	}

	/**
	 * 根据 s0006 元素创建规则行数组，每行为 {工作表名, 范围, 规则}
	 */
	private Object[][] buildFilterRows(Element numberElement) {
		// Returns null, dropping the whole element, when s0138 is missing, an entry has no sheet
		// part, the operator is unknown, s0010 is missing for a type other than 0, or s0011 is
		// missing when a second operand is needed.
		Element fGroupElement = XmlBuilder.findChild(numberElement, "s0138");
		if (fGroupElement == null) {
			return null;
		}
		List fg = fGroupElement.elements();
		int count = fg.size();
		Object[][] rows = new Object[count][3];
		Element filter;
		String s, text;
		int index;
		for (int i = 0; i < fg.size(); ++i) {
			filter = (Element) fg.get(i);
			if (filter == null) {
				return null;
			}
			text = filter.getText();
			// Split at the position from indexOf(33): the part before it, quotes stripped, is the
			// sheet name and the rest the range.
			index = text.indexOf(33);
			if (text != null && index != -1) {
				s = stripQuotes(text.substring(0, index));
			} else {
				s = null;
			}
			if (s == null || s.length() == 0) {
				return null;
			}
			rows[i][0] = s;
			rows[i][1] = text.substring(index + 1);
		}
		// Defaults for the 14 slots; slot 3 stays null until s0010 supplies it.
		Object[] rule = new Object[14];
		rule[0] = rule[1] = rule[2] = ColorUtil.ZERO;
		rule[4] = "";
		rule[5] = rule[6] = rule[7] = Boolean.TRUE;
		rule[8] = rule[9] = "";
		rule[10] = Boolean.TRUE;
		rule[11] = ColorUtil.ZERO;
		rule[12] = rule[13] = "";
		filter = XmlBuilder.findChild(numberElement, "s0013");
		boolean isLive;
		// Without s0013 the flag counts as true; it only changes slot 6 for VALIDATION_TYPES index
		// 3.
		if (filter != null) {
			isLive = ValueParser.parseBoolean(filter.attributeValue("值"));
		} else {
			isLive = true;
		}
		filter = XmlBuilder.findChild(numberElement, "s0008");
		if (filter == null) {
			s = ExportConstants.VALIDATION_TYPES[0];
		} else {
			s = filter.getText();
		}
		String[] types = ExportConstants.VALIDATION_TYPES;
		int type = ValueParser.indexOf(types, s);

		// An unknown s0008 type leaves slot 1 at zero but carries on, and then requires s0010.
		if (type != -1) {
			rule[1] = type;
			if (type == 3 && !isLive) {
				rule[6] = isLive;
			}
		}

		boolean hasSecond = false;
		int op;
		filter = XmlBuilder.findChild(numberElement, "s0009");
		// The operator is skipped for VALIDATION_TYPES[3]; operators 0 and 1 need a second operand
		// unless the type is 7.
		if (filter != null
				&& !types[3].equals(s)) {
			op = ValueParser.indexOf(
					ExportConstants.COMPARE_OPERATORS, filter.getText());

			if (op == -1) {
				return null;
			}
			rule[2] = op;
			hasSecond = ((op == 1) | (op == 0)) && type != 7;
		}
		filter = XmlBuilder.findChild(numberElement, "s0010");
		if (filter != null) {
			rule[3] = filter.getText();
		} else if (type != 0) {
			return null;
		}
		if (hasSecond) {
			filter = XmlBuilder.findChild(numberElement, "s0011");
			if (filter == null) {
				return null;
			}
			rule[4] = filter.getText();

		}
		filter = XmlBuilder.findChild(numberElement, "s0012");
		if (filter != null) {
			rule[5] = ValueParser.parseBoolean(filter.attributeValue("值"));

		}
		// s0014 sets slot 7 and, when 显示 is true, 标题 and 内容 into slots 8 and 9; s0015 does the
		// same into slots 10, 12 and 13, with 类型 chosen from ERROR_STYLES ([1] gives 1, [2] gives
		// 2, else 0) in slot 11.
		filter = XmlBuilder.findChild(numberElement, "s0014");
		if (filter != null) {
			isLive = ValueParser.parseBoolean(filter.attributeValue("显示"));

			rule[7] = isLive;
			if (isLive) {
				s = filter.attributeValue("标题");
				if (s != null) {
					rule[8] = s;
				}
				s = filter.attributeValue("内容");
				if (s != null) {
					rule[9] = s;
				}
			}
		}
		filter = XmlBuilder.findChild(numberElement, "s0015");
		if (filter != null) {
			isLive = ValueParser.parseBoolean(filter.attributeValue("显示"));

			rule[10] = isLive;
			if (isLive) {
				s = filter.attributeValue("类型");
				String[] styles = ExportConstants.ERROR_STYLES;
				if (styles[1].equals(s)) {
					rule[11] = ColorUtil.ONE;
				} else if (styles[2].equals(s)) {
					rule[11] = ColorUtil.TWO;
				} else {
					rule[11] = ColorUtil.ZERO;
				}
				s = filter.attributeValue("标题");
				String content = filter.attributeValue("内容");
				if (s != null) {
					rule[12] = s;
				}
				if (content != null) {
					rule[13] = content;
				}
			}
		}

		// Every row gets the same rule array instance.
		for (int i = 0; i < fg.size(); ++i) {
			rows[i][2] = rule;
		}
		return rows;
	}

	/**
	 * Stores ss009 link data in the aux sheet: 函数 as an integer at 221/2, presence flags at
	 * 221/3–5 (any value, even "false", counts as present), one row per child built from the
	 * 10-slot template, the row ids at 210/13 and their count at 221/1.
	 */
	private void parseFunctionLinks(Element e) {
		Object[] attrs;
		IntList rows;
		List links;
		String v;
		String fileName = null;
		int count;
		BasicRange range;
		Element node;
		Boolean TRUE = Boolean.TRUE;
		Boolean FALSE = Boolean.FALSE;
		try {
			// Any exception, such as a non-numeric 函数 or sheetID, is logged and ends the method;
			// rows read before it are not stored, because the ids are written only after the loop.
			if (!e.hasContent()) {
				return;
			}
			// 函数
			v = e.attributeValue("函数");
			if (v == null)
				return;

			auxSheet.setCellObjectForFC(221, 2, Integer.valueOf(v));
			// 最左列
			auxSheet.setCellObjectForFC(221, 4, Boolean.valueOf(e.attributeValue("最左列") != null));
			// 首行
			auxSheet.setCellObjectForFC(221, 3, Boolean.valueOf(e.attributeValue("首行") != null));
			// 链接
			auxSheet.setCellObjectForFC(221, 5, Boolean.valueOf(e.attributeValue("链接") != null));

			links = e.content();
			if (links == null) {
				return;
			}
			attrs = new Object[] { null, TRUE, TRUE, TRUE, FALSE, "", "", "",
					"", Integer.valueOf(-1) };
			rows = new IntList();
			count = links.size();
			for (int i = 0; i < count; ++i) {
				node = (Element) links.get(i);
				Object[] rule = ((Object[]) attrs.clone());
				// Only the first range of 区域 is kept, as {startRow, endRow, startColumn,
				// endColumn}.
				range = parseRanges(node
						.attributeValue("区域"))[0];
				rule[0] = new int[] { range.getStartRow(), range.getEndRow(),
						range.getStartColumn(), range.getEndColumn() };

				// 外部引用
				boolean isExternal;
				if (node.attributeValue("外部引用") == null) {
					rule[2] = TRUE;
					isExternal = false;
				} else {
					rule[2] = FALSE;
					fileName = node.attributeValue("文件名");
					rule[6] = fileName;
					isExternal = true;
				}

				// 命名
				if (node.attributeValue("命名") != null) {
					rule[4] = TRUE;
				} else {
					rule[4] = FALSE;
				}
				// 工作表名
				rule[8] = node.attributeValue("工作表名");
				// 路径
				v = node.attributeValue("路径");
				rule[5] = v;
				if (isExternal) {
					// For an external link slot 7 keeps the part of 路径 before "[" + 文件名; with 路径
					// "dir/[b.xls]S1" and 文件名 "b.xls" that is "dir/".
					fileName = "[" + fileName;
					rule[7] = v.substring(0, v.indexOf(fileName));
				}
				rule[9] = Integer.parseInt(node
						.attributeValue("sheetID"));

				rows.add(auxSheet.setSingleRowObject(rule));
			}
			if (rows.size() > 0) {
				auxSheet.setCellObjectForFC(210, 13, rows.toArray());
				auxSheet.setCellObjectForFC(221, 1, Integer.valueOf(rows.size()));
			}

		} catch (Exception ex) {

			FcShapeLayout.logException(ex);
		}	
	}

	// 读取筛选范围
	private void readFilterRanges(Element e) {
		// Collects per-sheet data from an ss003 element under the key "SHEET_" + sheetID; an entry
		// read later for the same key replaces the earlier one.
		if (e == null) {
			return;
		}
		String id = "SHEET_" + e.attributeValue("sheetID");
		String range = e
				.attributeValue("筛选区域");

		if (range != null) {

			if (filterRangeMap == null) {
				filterRangeMap = new Hashtable<String, String>();
			}
			filterRangeMap.put(id, range);
		}
		List contents = e.elements();
		if (contents == null) {
			return;
		}
		int count = contents.size();
		Element child;
		String s;

		for (int i = 0; i < count; ++i) {
			child = (Element) contents.get(i);
			s = child.attributeValue("locID");
			// Stores {明细数据下方, 明细数据右侧}, applied in handleSheet.
			if ("ss004".equals(s)) {
				// 明细数据位置
				if (sheetSettings == null) {
					sheetSettings = new Hashtable<String, boolean[]>();
				}
				boolean[] flags = new boolean[2];
				flags[0] = ValueParser.parseBoolean(child
						.attributeValue("明细数据下方"));
				flags[1] = ValueParser.parseBoolean(child
						.attributeValue("明细数据右侧"));
				sheetSettings.put(id, flags);
			} else {
				Hashtable<String, Element> handlers;
				if ("ss008".equals(s)) {
					if (columnHandlers == null) {
						columnHandlers = new Hashtable<String, Element>();
					}
					handlers = columnHandlers;
				} else if ("ss009".equals(s)) {
					if (rowHandlers == null) {
						rowHandlers = new Hashtable<String, Element>();
					}
					handlers = rowHandlers;
				} else if ("ss013".endsWith(s)) {
					if (schemeElements == null) {
						schemeElements = new Hashtable<String, Element>();
					}
					handlers = schemeElements;
				} else {
					continue;
				}
				handlers.put(id, child);
			}
		}
	}

	// 式样的填充属性
	private void applyFill(Element potElement, DCellAttr attrs) {
		// loadAttributes returns -1 when no fill is produced, and only then is the attribute left
		// without a fill.
		if (potElement == null) {
			return;
		}
		int id = shapeLoader.loadAttributes(potElement,
				null, book.getSharedAttrLib(),
				268435479, 0);

		if (id != -1) {
			attrs.hasFillEffect = true;
			attrs.fillIndex = id;

		}
	}

	// 读取自动筛选的属性
	private void readAutoFilter(Element e) {
		// Reads an s0101 filter element for the current sheet. Column conditions become selection
		// rows in the aux sheet, an "auto" filter adds one rule row at 210/9, the second
		// FILTER_TYPES entry adds the Criteria and Extract names, and when any condition exists
		// the rows of the range are split into hidden and shown lists at 216/0–2.
		Boolean FALSE = Boolean.FALSE;
		if (e == null) {
			return;
		}
		List columns = e.elements();
		if (columns == null) {
			return;
		}
		String s = XmlBuilder.findChild(e, "s0102").getText();

		// The text after "!" is parsed as one or more ranges; without "!" the whole text is used,
		// since indexOf gives -1. Only the first range is used below.
		BasicRange[] range = parseRanges(s.substring(s.indexOf("!") + 1));
		if (range == null || range.length == 0) {
			return;
		}
		Object[] ruleAttrs = new Object[3];
		Object[] selectAttrs;
		Element child;

		boolean hasFilter = false;
		String type, criteria = null, extract = null;
		int colNum;
		int colCount = range[0].getEndColumn()
				- range[0].getStartColumn() + 1;
		int[] operators = new int[colCount];
		int[] selectionIds = new int[colCount];

		type = e.attributeValue("类型");
		int count = columns.size();
		for (int i = 0; i < count; ++i) {
			child = (Element) columns.get(i);
			s = child.attributeValue("locID");
			if ("s0103".equals(s)) {
				// Any column number outside 0–255 abandons the whole filter.
				colNum = ValueParser.parseInt(child.attributeValue("列号"), -1);
				if (colNum > 255 || colNum < 0) {
					return;
				}
				// 列号 is an absolute one-based column, turned into a position inside the range:
				// with the range starting at zero-based column 2, 列号 4 gives position 1.
				colNum = colNum - range[0].getStartColumn() - 1;
				List filters = child.elements();
				selectAttrs = new Object[] { FALSE, 10, FALSE,
						ColorUtil.ONE, "", FALSE,
						ColorUtil.ZERO, "", FALSE, 0,
						FALSE };
				// 目前只接受单条件
				if (filters.size() == 1) {

					// Columns with several or no conditions still receive a selection row with
					// default values.
					Element optionNode = (Element) filters.get(0);
					String optionId = optionNode
							.attributeValue("locID");
					if ("s0104".equals(optionId)) {
						// 比较运算符
						readComparison(colNum, operators, optionNode,
								selectAttrs);
					} else if ("s0105".equals(optionId)) {
						// 条件组选项
						parseCondGroup(colNum, operators, optionNode,
								selectAttrs);
					} else if ("s0179".equals(optionId)) {
						// 背景颜色
						readColorCondition(colNum,
								operators, optionNode,
								selectAttrs);
					}
					hasFilter = true;
				}
				// The selection row id is kept per range position; 0 means none yet, which the
				// auto branch fills with defaults.
				selectionIds[colNum] = auxSheet.setSingleRowObject(selectAttrs);
			} else if ("s0108".equals(s)) {
				criteria = child.getText();
			} else if ("s0109".equals(s)) {
				extract = child.getText();
			}
		}

		if (schemeElements != null) {
			// Font-colour filters come from the ss013 element keyed by this sheet's 标识符; they are
			// read from last to first and replace any condition already stored for the same
			// position.
			Element schemeElement = schemeElements.get(rowIndexNames.get(currentSheet.getID()));
			if (schemeElement != null) {
				List eleList = schemeElement.content();
				if (eleList != null) {
					int size = eleList.size();
					while (size > 0) {
						selectAttrs = new Object[] { FALSE, 10, FALSE, 1, "",
								FALSE, 0, "", FALSE, 0, FALSE };
						Element ele = (Element) eleList.get(size - 1);
						colNum = ValueParser.parseInt(ele
								.attributeValue("列号"), -1);
						String styleType = ele
								.attributeValue("类型");
						if ("fontFilter".equalsIgnoreCase(styleType)) {
							selectAttrs[8] = FALSE;
							selectAttrs[9] = Integer.parseInt(ele
									.attributeValue("值"));
							selectAttrs[10] = FALSE;
							operators[colNum] = 12;
						} else if ("autoFontFilter"
								.equalsIgnoreCase(styleType)) {
							selectAttrs[8] = FALSE;
							selectAttrs[9] = 0;
							selectAttrs[10] = Boolean.TRUE;
							operators[colNum] = 12;
						}

						selectionIds[colNum] = auxSheet
								.setSingleRowObject(selectAttrs);
						size--;
						hasFilter = true;
					}
				}
			}
		}

		// Only the auto type writes the rule row {range, operators, selection ids}.
		if ("auto".equals(type)) { // 自动筛选
			ruleAttrs[0] = range[0];
			ruleAttrs[1] = operators;
			selectAttrs = new Object[] { FALSE, 10, FALSE, 1, null,
					FALSE, 0, null, FALSE, 0, FALSE };
			IntList rows = new IntList();
			for (int j = 0; j < colCount; ++j) {
				// 未设置的列加入缺省值
				if (selectionIds[j] == 0) {
					selectionIds[j] = auxSheet.setSingleRowObject(selectAttrs);
				}
			}

			ruleAttrs[2] = selectionIds;
			if (ruleAttrs[1] == null) {
				ruleAttrs[1] = new int[colCount];
			}

			rows.add(auxSheet.setSingleRowObject(ruleAttrs));

			if (rows.size() > 0) {
				auxSheet.setCellObjectForFC(210, 9, rows.toArray());
			}
		} else if (ExportConstants.FILTER_TYPES[1].equals(type)) {
			// 高级筛选：添加名称
			addNameRefs(criteria, extract);
		}

		if (hasFilter) {
			// 筛选范围内的隐藏行与显示行
			int offsetStart = range[0].getStartRow() + 1;
			// The first row of the range is skipped, so for rows 0–4 the rows checked are 1–4. A
			// row counts as filtered out when parseRowHeight has already put it into hiddenRowSet,
			// so only rows parsed before this element are seen.
			int offsetEnd = range[0].getEndRow();
			int[] rowRange = { offsetStart, offsetEnd };
			IntList ruleRows = new IntList();
			IntList unhide = new IntList();
			IntList hidden = hiddenRowSet;

			int k, j = offsetEnd - offsetStart + 1;

			if (hidden == null) {
				for (k = 0; k < j; ++k) {
					unhide.add(offsetStart++);
				}
			} else {
				for (k = 0; k < j; ++k) {
					if (hiddenRowSet.indexOf(offsetStart) != -1) {
						ruleRows.add(offsetStart);
					} else {
						unhide.add(offsetStart);
					}
					offsetStart++;
				}
			}
			// Shown rows go to 216/0, the checked span to 216/1 and hidden rows to 216/2.
			auxSheet.setCellObjectForFC(216, 0, unhide.toArray());
			auxSheet.setCellObjectForFC(216, 1, rowRange);
			auxSheet.setCellObjectForFC(216, 2, ruleRows.toArray());
		}
		columns.clear();
	}

	/**
	 * Applies font children to attr; emboss, engrave, shadow and outline are collected first and
	 * combined after the loop.
	 */
	private void applyFontAttrs(Element font, DCellAttr attr) {
		List eles = font.elements();
		Element e;
		String s;
		int count = eles.size();
		int embossed = 0, engraved = 0;
		boolean shadow = false, outline = false;
		for (int i = 0; i < count; ++i) {
			e = (Element) eles.get(i);
			s = e.attributeValue("locID");
			if ("t0088".equals(s)) {
				s = e
						.attributeValue("西文字体引用");
				if (s != null) {
					attr.hasEnName = true;
					attr.enname = resolveFontName(s, 0);
				}
				s = e
						.attributeValue("中文字体引用");
				if (s != null) {
					attr.hasAsiaName = true;
					attr.asianame = resolveFontName(s, 1);
				}
				float size = ValueParser.parseFloat(
						e.attributeValue("字号"), -1.0F);
				// A size within 0.001 of 12 is treated as the default and not stored.
				if (size > 0.0F) {
					double diff = size - 12.0F;
					if (diff > 0.001 || diff < -0.001) {
						attr.hasSize = true;
						attr.size = FontSizeUtils.toFontSize(size);
					}
				}
				s = e.attributeValue("颜色");
				if (s != null) {
					Color color = ValueParser.parseColor(s);
					attr.hasFGround = true;
					attr.fontColor = color;
				}
			} else if ("t0089".equals(s)
					&& ValueParser.parseBoolean(e
							.attributeValue("值"))) {

				attr.isBold = true;
				attr.hasStyle = true;
				attr.style |= 1;
			} else if ("t0090".equals(s)
					&& ValueParser.parseBoolean(e
							.attributeValue("值"))) {
				attr.isItalic = true;
				attr.hasStyle = true;
				attr.style |= 2;
			} else if ("t0094".equals(s)) {
				// 删除线类型
				int delLineType = ValueParser.indexOf(
						ExportConstants.STRIKE_TYPES,
						e.attributeValue("类型"));

				if (delLineType > 0) {
					attr.hasDelLine = true;
					attr.delLineType = delLineType;
				}
			} else if ("t0095".equals(s)) {
				// 下划线类型
				int underLineType = ValueParser.parseUnderlineType(
						e.attributeValue("线型"),
						e.attributeValue("虚实"));

				s = e
						.attributeValue("字下划线");

				// 字下划线 true forces underline type 1 whatever the line style parsed to; the colour
				// is stored unless 颜色 is "auto".
				if (ValueParser.parseBoolean(s)) {
					underLineType = 1;
				}
				if (underLineType >= 0) {
					attr.hasUType = true;
					attr.underLineType = underLineType;

					s = e.attributeValue("颜色");
					if (!"auto".equals(s)) {
						attr.hasUColor = true;
						attr.underLineColor = ValueParser.parseColor(s);
					}
				}
			} else if ("t0099".equals(s)) {
				s = e.attributeValue("类型");
				embossed = ExportConstants.EMBOSS_TYPES[0].equals(s) ? 1 : 0;
				engraved = ExportConstants.EMBOSS_TYPES[1].equals(s) ? 1 : 0;

			} else if ("t0100".equals(s)) {
				shadow = ValueParser.parseBoolean(e
						.attributeValue("值"));

			} else if ("t0098".equals(s)) {
				outline = ValueParser.parseBoolean(e
						.attributeValue("值"));

			} else if ("t0101".equals(s)) {
				if (ExportConstants.CAPS_TYPES[0].equals(e.attributeValue("类型"))) {
					attr.hasCaps = true;
					attr.caps = 2;
				} else if (ExportConstants.CAPS_TYPES[1].equals(e.attributeValue("类型"))) {
					attr.hasCaps = true;
					attr.caps = 1;
				}
			} else if ("t0205".equals(s)) {
				s = e.attributeValue("值");
				int sup = ExportConstants.SCRIPT_TYPES[0].equals(s) ? 1 : 0;
				boolean sub = ExportConstants.SCRIPT_TYPES[1].equals(s);
				attr.hasSupSub = true;
				// SCRIPT_TYPES[0] sets bit 1 and [1] bit 2; the flag is set even when neither
				// matches, leaving 0.
				attr.supSub = sup | (sub ? 2 : 0);
			}
		}

		// Exactly one of emboss or engrave sets effect 4 or 8; shadow or outline below replace it
		// (both give 3, shadow 1, outline 2).
		if (engraved + embossed == 1) {

			attr.hasFontEffect = true;
			attr.fontEffect = (embossed == 1) ? 4 : 8;
		}

		if (shadow && outline) {

			attr.hasFontEffect = true;
			attr.fontEffect = 3;

		} else if (shadow) {

			attr.hasFontEffect = true;
			attr.fontEffect = 1;

		} else if (outline) {

			attr.hasFontEffect = true;
			attr.fontEffect = 2;
		}
	}
	
	// 从表格的公用部分读取sheet相关命令
	private void readSheetCommands(Element node) {
		// Applies workbook-level commands from s0000, read from last to first; settingFlags is
		// created on the first child, so it exists whenever the element has any child.
		if (node == null) {
			return;
		}
		List list = node.elements();
		if (list == null) {
			return;
		}
		Element e;
		String s;
		int i = list.size() - 1;
		for (; i >= 0; --i) {
			if (settingFlags == null) {
				settingFlags = new boolean[] { true, true, true };
			}
			e = (Element) list.get(i);
			s = e.attributeValue("locID");
			if ("s0001".equalsIgnoreCase(s)) {
				setUnit(e.getText());

			} else if ("s0002".equalsIgnoreCase(s)) {
				if (ValueParser.parseBoolean(e
						.attributeValue("值"))) {
					SheetOptions.setDoorsFlag(true, workbook);
				}
			} else if ("s0003".equalsIgnoreCase(s)) {
				if (ValueParser.parseBoolean(e
						.attributeValue("值"))) {
					workbook.setDoorsUnit(600001, 10, 1,
							Boolean.TRUE);
				}
			} else if ("s0005".equalsIgnoreCase(s)) {
				// s0005 holds the s0006 validation entries read by readNumberFormats.
				readNumberFormats(e);
			} else if ("s0016".equalsIgnoreCase(s)) {
				// 条件格式
				readConditionGroups(e);
			} else if ("s0122".equalsIgnoreCase(s)) {
				// s0122 lists the array and data-table formulas that endDocument applies.
				parseFilterRanges(e);
			} else if ("s0124".equalsIgnoreCase(s)) {
				s = e.attributeValue("值");
				SheetOptions.setDoorsVisible(ValueParser.parseBoolean(s));
			} else if ("s0132".equalsIgnoreCase(s)) {
				settingFlags[0] = ValueParser.parseBoolean(e.attributeValue("值"));
			} else if ("s0133".equalsIgnoreCase(s)) {
				settingFlags[1] = ValueParser.parseBoolean(e.attributeValue("值"));
			} else if ("s0134".equalsIgnoreCase(s)) {
				settingFlags[2] = ValueParser.parseBoolean(e.attributeValue("值"));
			} else if ("s0174".equalsIgnoreCase(s)) {
				convertHyperlinks = ValueParser.parseBoolean(e.attributeValue("值"));
			}
		}
	}

	/**
	 * Reads the s0137 outline direction, a missing attribute counting as false; it runs after
	 * handleSheet, so it overrides a value set there from sheetSettings.
	 */
	private void readSettingInfo(Element node) {
		String v;
		boolean below, right;
		if ("s0137".equals(node.attributeValue("locID"))) {

			v = node.attributeValue("标记是否数据下方");
			below = v != null ? ValueParser.parseBoolean(v) : false;
			v = node.attributeValue("标记是否数据右侧");
			right = v != null ? ValueParser.parseBoolean(v) : false;
			book.setSettingInfo(auxSheet, below, right);
		}
	}

	// 读取分级
	private void readLevels(Element node) {
		// Builds outline levels from s0099 (columns) and s0100 (rows). 起始 and 终止 are one-based,
		// and missing values become -2, which skips the entry. Each range adds one level to every
		// index it covers, so nested ranges stack.
		if (node == null) {
			return;
		}
		List children = node.elements();
		if (children == null) {
			return;
		}
		Element child;
		String s;
		int start, end;
		boolean hide;
		int i = children.size() - 1;
		int[] rows = null, cols = null;
		for (; i >= 0; --i) {
			child = (Element) children.get(i);
			s = child.attributeValue("locID");
			if ("s0099".equalsIgnoreCase(s)) {

				start = NumberUtil2.parseInt(child
						.attributeValue("起始"), -1) - 1;
				end = NumberUtil2.parseInt(child
						.attributeValue("终止"), -1) - 1;
				s = child.attributeValue("隐藏");
				// Boolean.valueOf hides only for the text "true", case ignored.
				hide = s != null ? Boolean.valueOf(s) : false;

				if (start < 0 || end < 0 || end > 16383) {
					continue;
				}
				if (cols == null) {
					// The count array grows to the largest end seen; ranges 2–5 and 3–4 give
					// levels 0, 1, 2, 2, 1 at zero-based indexes 0–4.
					cols = new int[end + 1];
				} else if (cols.length <= end) {
					int[] tmpArray = new int[end + 1];
					System.arraycopy(cols, 0, tmpArray, 0, cols.length);
					cols = tmpArray;
				}
				for (; start <= end; ++start) {
					if (hide) {
						currentSheet.setColumnHide(start, hide);
					}
					cols[start]++;
				}
			} else if ("s0100".equalsIgnoreCase(s)) {
				start = NumberUtil2.parseInt(child
						.attributeValue("起始"), -1) - 1;
				end = NumberUtil2.parseInt(child
						.attributeValue("终止"), -1) - 1;
				s = child.attributeValue("隐藏");
				hide = s != null ? Boolean.valueOf(s) : false;

				if (start < 0 || end < 0 || end > 65535) {
					continue;
				}
				if (rows == null) {
					rows = new int[end + 1];
				} else if (rows.length <= end) {
					int[] tmpArray = new int[end + 1];
					System.arraycopy(rows, 0, tmpArray, 0, rows.length);
					rows = tmpArray;
				}
				for (; start <= end; ++start) {
					if (hide) {
						currentSheet.setRowHide(start, hide);
					}
					rows[start]++;
				}
			}
		}
		if (rows != null) {

			for (i = rows.length - 1; i >= 0; --i) {
				book.setRowLevel(i, rows[i]);
			}
			book.dealLevelArray(currentSheet, true);
		}
		if (cols != null) {
			for (i = cols.length - 1; i >= 0; --i) {
				book.setColumnLevel(i, cols[i]);
			}
			book.dealLevelArray(currentSheet, false);
		}
		// The book's level arrays are cleared even when no ranges were found.
		book.clearLevelArray();
	}

	// 解析以逗号分隔的范围字符串，如 C2:D3,E5
	private BasicRange[] parseRanges(String range) {
		// Splits at commas and parses each part against the current sheet. A single cell, whose
		// end is -1, becomes a one-cell range, and an unparseable part becomes an empty BasicRange
		// so positions stay aligned. Returns null for null or empty text; a trailing comma adds no
		// part.
		BasicRange[] ranges = null;
		if (range != null && range.length() != 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(range);
			Vector rs = new Vector<>();
			int count = sb.length();
			int j = 0;
			int start = 0;
			for (; j < count; ++j) { // 根据逗号
				if (sb.charAt(j) == ',') {
					rs.addElement(sb.substring(start, j));
					start = j + 1;
				}
			}
			if (j > start) {
				rs.addElement(sb.substring(start, j));
			}

			count = rs.size();
			if (0 == count) {
				return null;
			}
			ranges = new BasicRange[count];
			String o;
			int a1, c1, e1, g1;
			for (j = count - 1; j >= 0; --j) {
				o = (String) rs.elementAt(j);
				CellReference range_ = ReferenceParser.parseReference(o,
						currentSheet, 0, 0);
				if (range_ != null) {

					a1 = range_.startRow;
					e1 = range_.endRow;
					if (e1 == -1) {
						e1 = a1;
					}
					c1 = range_.startCol;
					g1 = range_.endCol;
					if (g1 == -1) {
						g1 = c1;
					}
					ranges[j] = new BasicRange(a1, c1, e1, g1);
				} else {
					ranges[j] = new BasicRange();
				}
			}
			rs.clear();
		}
		return ranges;
	}

	// 读取数字格式属性
	private void applyNumberFormat(Element e, DCellAttr attrs) {

		// Category 0 is ignored, categories 1–11 set the number format, and 11 also records the
		// code once in numberFormats.
		String v;
		int index = ValueParser.indexOf(
				ExportConstants.NUMBER_CATEGORIES,
				e.attributeValue("分类名称"));
		if (index < 0)
			return;

		v = e.attributeValue("格式码");
		if (index > 0 && index <= 11) {
			attrs.hasNumber = true;
			attrs.numberIndex = index;
			attrs.numberFormat = v;
			if (index == 11) {

				if (numberFormats == null) {
					numberFormats = new Vector<String>();
				} else {
					// A repeated custom code still sets the attribute above; only the list entry
					// is skipped.
					if (numberFormats.contains(v)) {
						return;
					}
				}
				numberFormats.addElement(v);
			}
		}
	}

	// 读取行属性及其单元格
	private void parseRowHeight(Element sub) {
		// Applies one s0049 row and reads its s0050 cells. 行号 is one-based; 跨度 extra rows share
		// the style, flags and height, but cells are read for the first row only.
		int row, flags;
		boolean isHide;

		double height;
		String s;
		int styleIndex;
		int spanNum;
		if (sub == null) {
			return;
		}

		row = NumberUtil2.parseInt(sub.attributeValue("行号"), 0) - 1;
		if (row < 0 || row > 65535) {
			return;
		}
		s = sub.attributeValue("隐藏");
		isHide = ValueParser.parseBoolean(s);
		if (isHide) {
			flags = 1;
		} else {
			flags = 0;
		}

		height = NumberUtil2.parseDouble(sub
				.attributeValue("行高"), Double.NaN);
		// A missing or unparseable 行高 (NaN) falls back to defaultRowHeight, which is already
		// scaled.
		height = height == height ? height * scaleFactor : defaultRowHeight;
		height = NumberUtil.convertUnit(height);

		styleIndex = -1;
		s = sub.attributeValue("式样引用");
		if (s != null && s.length() > 0 && !"DEFSTYLE".equals(s)) {
			styleIndex = styleIndexes.get(s).intValue();
		}
		spanNum = NumberUtil2.parseInt(sub
				.attributeValue("跨度"), 0);

		s = sub
				.attributeValue("是否自适应行高");
		if (s == null || !ValueParser.parseBoolean(s)) {
			// Bit 1 marks a hidden row and bit 2 a row that is not auto-fit.
			flags |= 2;
		}
		List eles = sub.elements();
		int size = eles != null ? eles.size() : 0;

		if ((flags & 1) == 1) {
			// 隐藏
			if (hiddenRowSet == null) {
				hiddenRowSet = new IntList();
			}
			for (int i = 0; i <= spanNum; ++i) {
				hiddenRowSet.add(row + i);
			}
		}

		// The last argument is true only inside the sheet's filter span, excluding its start row:
		// with span 2:5, rows 3, 4 and 5 are flagged.
		for (int i = 0; i <= spanNum; ++i) {
			mergeHelper.applyLineStyleRaw(row + i, styleIndex,
					flags, (int)(0.5 + height), 0, size + 1, currentRangeStart >= 0
							&& currentRangeStart <= currentRangeEnd
							&& currentRangeStart < row + i
							&& row + i <= currentRangeEnd);
		}

		for (int i = 0; i < size; ++i) {
			sub = (Element) eles.get(i);
			String locID = sub.attributeValue("locID");
			if ("s0050".equalsIgnoreCase(locID)) {
				readCellElement(sub, row);
			}
		}
	}

	// 读取方案
	private void parseSchemes(Element handler) {
		// Reads ss008 entries: each child with content becomes an 8-slot row (its one-based
		// position among all children, name, area, note, two flags and the ids of its {行, 列, 单元格值}
		// rows), and the ids go to 210/11. Any exception is logged and ends the method.
		Boolean FALSE = Boolean.FALSE;
		Boolean TRUE = Boolean.TRUE;
		if (handler == null) {
			return;
		}
		try {
			if (!handler.hasContent()) {
				return;
			}
			Object[] attrs = new Object[8];
			attrs[5] = FALSE;
			attrs[6] = FALSE;
			IntList rows = new IntList();
			List handlers = handler.content();
			int count = handlers.size();
			for (int i = 0; i < count; ++i) {

				Object[] tmp = ((Object[]) attrs.clone());
				Element sub = (Element) handlers.get(i);
				if (!sub.hasContent()) {
					continue;
				}
				// The position counts skipped children too, so numbering can have gaps.
				tmp[0] = i + 1;
				String v;
				// 方案名
				if ((v = sub.attributeValue("方案名")) != null) {
					tmp[1] = v;
				}

				// 区域
				if ((v = sub.attributeValue("区域")) != null) {
					tmp[2] = v;
				}

				// 防止更改
				if (sub.attributeValue("防止更改") != null) {
					tmp[5] = TRUE;
				}
				// 隐藏
				if (sub.attributeValue("隐藏") != null) {
					tmp[6] = TRUE;
				}
				// 备注
				if ((v = sub.attributeValue("备注")) != null) {
					tmp[3] = v;
				}
				List cs = sub.content();
				int size = cs.size();
				Element c;
				IntList cells = new IntList();
				for (int k = 0; k < size; ++k) {
					Object[] vs = new Object[3];
					c = (Element) cs.get(k);
					if ((v = c.attributeValue("行")) != null) {
						vs[0] = Integer.parseInt(v);
					}
					if ((v = c.attributeValue("列")) != null) {
						vs[1] = Integer.parseInt(v);
					}
					if ((v = c.attributeValue("单元格值")) == null) {
						v = "";
					}

					vs[2] = v;
					cells.add(auxSheet.setSingleRowObject(vs));
				}
				tmp[4] = FALSE;
				tmp[7] = cells.toArray();
				rows.add(auxSheet.setSingleRowObject(tmp));
			}
			if (rows.size() > 0) {
				auxSheet.setCellObjectForFC(210, 11, rows.toArray());
			}
		} catch (Exception ex) {

			FcShapeLayout.logException(ex);
		}
	}

	// 页面设置属性
	private void parsePageSetup(Element options) {
		// Writes one page-setup row into doors sheet 600006 at its max row (at least 2) and
		// records that row at aux 201/42. Children are read from last to first, and the print
		// flags collect in one integer written at the end.
		if (options == null) {
			return;
		}
		List list = options.elements();
		if (list == null) {
			return;
		}

		Element e;
		String s, type;
		int a, i;
		double d1, d2, d3, d4;
		int flags = 0;
		boolean hasPageScale = false;
		boolean hasFitPages = false;
		DoorsSheet rs = workbook.getDoorsSheet(600006);
		int row = rs.getMaxRow();
		row = row < 2 ? 2 : row;
		auxSheet.setDoorsUnit(201, 42, Integer.valueOf(row));

		rs.setDoorsUnit(row, DoorsUnitUtil.UNIT_TYPE, Byte.valueOf((byte) 2));
		rs.setDoorsUnit(row, DoorsUnitUtil.UNIT_STATE, Byte.valueOf((byte) 0));
		for (i = list.size() - 1; i >= 0; --i) {
			e = (Element) list.get(i);
			s = e.attributeValue("locID");
			if ("s0030".equalsIgnoreCase(s)) {
				// 页面大小：d1 宽，d2 高
				d1 = NumberUtil2.parseDouble(
						e.attributeValue("宽度"), 21.0);

				// Missing sizes default to 21.0 by 29.7 before scaling; the paper size index is
				// derived from the unscaled values.
				rs.setDoorsUnit(row, DoorsUnitUtil.PAPER_WIDTH, Double.valueOf(scaleFactor * d1));
				d2 = NumberUtil2.parseDouble(
						e.attributeValue("高度"), 29.7);

				rs.setDoorsUnit(row, DoorsUnitUtil.PAPER_HEIGHT, Double.valueOf(scaleFactor * d2));
				a = DoorsUnitUtil.paperSizeIndex(d1, d2);

				rs.setDoorsUnit(row, DoorsUnitUtil.PAPER_SIZE, Integer.valueOf(a));
			} else if ("s0031".equalsIgnoreCase(s)) {
				// 横向、纵向
				if ("landscape".equalsIgnoreCase(e.getText())) {

					// Flag bits used: 1 landscape, 4 fit to pages, 8 columns before rows, 512
					// gridlines, 1024 row and column headings.
					flags |= 1;
				} else {
					flags &= ~1;
				}
			} else if ("s0032".equalsIgnoreCase(s)) {
				// 缩放百分比
				rs.setDoorsUnit(row, DoorsUnitUtil.SCALE,
						Integer.valueOf(NumberUtil2.parseInt(e.getText(), 100)));
				hasPageScale = true;
			} else if ("s0033".equalsIgnoreCase(s)) {
				// 页边距
				d1 = NumberUtil2.parseDouble(
						e.attributeValue("左"), 3.2);

				rs.setDoorsUnit(row, DoorsUnitUtil.MARGIN_LEFT, Double.valueOf(d1 * scaleFactor));
				d2 = NumberUtil2.parseDouble(e.attributeValue("上"),
						1.9);

				rs.setDoorsUnit(row, DoorsUnitUtil.MARGIN_TOP, Double.valueOf(d2 * scaleFactor));
				d3 = NumberUtil2.parseDouble(
						e.attributeValue("右"), 3.2);

				rs.setDoorsUnit(row, DoorsUnitUtil.MARGIN_RIGHT, Double.valueOf(d3 * scaleFactor));
				d4 = NumberUtil2.parseDouble(e.attributeValue("下"),
						1.9);

				rs.setDoorsUnit(row, DoorsUnitUtil.MARGIN_BOTTOM, Double.valueOf(d4 * scaleFactor));
			} else if ("s0126".equalsIgnoreCase(s)) {
				// 网格线、行号列标、先列后行
				if (ValueParser.parseBoolean(e.attributeValue("网格线"))) {
					flags |= 512;
				} else {
					flags &= ~512;
				}
				if (ValueParser.parseBoolean(e.attributeValue("行号列标"))) {
					flags |= 1024;
				} else {
					flags &= ~1024;
				}
				if (ValueParser.parseBoolean(e.attributeValue("先列后行"))) {
					flags |= 8;
				} else {
					flags &= ~8;
				}
			} else if ("s0127".equalsIgnoreCase(s)) {
				type = e.attributeValue("打印方式");
				// "sheet-end" gives 1, "in-place" 2, anything else 0.
				a = "sheet-end".equalsIgnoreCase(type) ? 1 : "in-place".equalsIgnoreCase(type) ? 2 : 0;
				rs.setDoorsUnit(row, DoorsUnitUtil.COMMENT_PRINT, Byte.valueOf((byte) a));
			} else if ("s0131".equalsIgnoreCase(s)) {
				type = e.attributeValue("打印方式");
				if ("blank".equalsIgnoreCase(type)) {
					a = 1;
				} else if ("dash".equalsIgnoreCase(type)) {
					a = 2;
				} else if ("na".equalsIgnoreCase(type)) {
					a = 3;
				} else {
					a = 0;
				}

				rs.setDoorsUnit(row, DoorsUnitUtil.ERROR_PRINT, Byte.valueOf((byte) a));
			} else if ("s0129".equalsIgnoreCase(s)) {
				type = e.attributeValue("对齐方式");
				String[] aligns = ExportConstants.PAGE_HORIZONTAL_ALIGNS;
				a = aligns[1].equalsIgnoreCase(type) ? 1 : aligns[2].equalsIgnoreCase(type) ? 2 : 0;
				rs.setDoorsUnit(row, DoorsUnitUtil.HORIZONTAL_ALIGN, Byte.valueOf((byte) a));
			} else if ("s0130".equalsIgnoreCase(s)) {
				// 缩放到页
				a = NumberUtil2.parseInt(e
								.attributeValue("页高倍数"), 1);
				int tallFlags;
				// Bit 4 ends up set when either 页高倍数 or 页宽倍数 exceeds 1: tall 1 and wide 2 set it,
				// both 1 clear it.
				if (a > 1) {
					tallFlags = flags | 4;
				} else {
					tallFlags = flags & ~4;
				}
				rs.setDoorsUnit(row, DoorsUnitUtil.FIT_TALL, Integer.valueOf(a));
				a = NumberUtil2.parseInt(e
								.attributeValue("页宽倍数"), 1);
				if (a > 1) {
					flags = tallFlags | 4;
				} else {
					flags = tallFlags;
				}
				rs.setDoorsUnit(row, DoorsUnitUtil.FIT_WIDE, Integer.valueOf(a));
				hasFitPages = true;
			} else if ("s0128".equalsIgnoreCase(s)) {
				type = e.attributeValue("对齐方式");
				String[] aligns = ExportConstants.PAGE_VERTICAL_ALIGNS;
				a = aligns[1].equalsIgnoreCase(type) ? 1 : aligns[2].equalsIgnoreCase(type) ? 2 : 0;
				rs.setDoorsUnit(row, DoorsUnitUtil.VERTICAL_ALIGN, Byte.valueOf((byte) a));
			} else if ("s0034".equalsIgnoreCase(s)) {
				type = e.attributeValue("位置");
				// The element is cloned so the stored copy is independent of the parsed tree. A 位置
				// starting with "header" goes to the header array and anything else to the footer;
				// an ending of "left" or "center" picks slot 0 or 1, any other ending slot 2.
				e = (Element) e.clone();

				if (type.startsWith("header")) {
					if (headerElements == null) {
						headerElements = new Hashtable<Worksheet, Element[]>();
					}
					Element[] els = headerElements.get(currentSheet);
					if (els == null) {
						els = new Element[3];
					}
					if (type.endsWith("left")) {
						els[0] = e;
					} else if (type.endsWith("center")) {
						els[1] = e;
					} else {
						els[2] = e;
					}

					headerElements.put(currentSheet, els);
					continue;
				}
				if (footerElements == null) {
					footerElements = new Hashtable<Worksheet, Element[]>();

				}
				Element[] els = footerElements.get(currentSheet);
				if (els == null) {
					els = new Element[3];
				}
				if (type.endsWith("left")) {
					els[0] = e;
				} else if (type.endsWith("center")) {
					els[1] = e;
				} else {
					els[2] = e;
				}
				footerElements.put(currentSheet, els);
			}
		}
		// 按比例打印
		if (!hasPageScale) {
			// Without s0032 the scale is 100; without s0130 both fit counts are 1 and bit 4 is
			// cleared.
			rs.setDoorsUnit(row, DoorsUnitUtil.SCALE, Integer.valueOf(100));
		}

		if (!hasFitPages) {
			rs.setDoorsUnit(row, DoorsUnitUtil.FIT_TALL, Integer.valueOf(1));
			flags &= ~4;
			flags &= ~4;
			rs.setDoorsUnit(row, DoorsUnitUtil.FIT_WIDE, Integer.valueOf(1));
		}

		rs.setDoorsUnit(row, DoorsUnitUtil.PRINT_FLAGS, Integer.valueOf(flags));
		rs.setDoorsUnit(row, DoorsUnitUtil.HEADER_MARGIN, 0.0);
		rs.setDoorsUnit(row, DoorsUnitUtil.FOOTER_MARGIN, 0.0);
	}

	// 读取页打印选项
	private void readPrintSettings(Element node) {
		// Reads print settings for the current sheet. The first s0035 processed, which is the last
		// in document order, uses the default row made in handleSheet; each further one gets a new
		// default row numbered 1, 2, … in slot 12, and the full list replaces 210/1.
		if (node == null) {
			return;
		}
		List list = node.elements();
		if (list == null) {
			return;
		}

		int i = list.size() - 1, row, count = 0;
		Element e;
		Color color;
		String s;
		IntList rows = new IntList();
		for (; i >= 0; --i) {

			e = (Element) list.get(i);
			s = e.attributeValue("locID");
			if ("s0027".equalsIgnoreCase(s)) {
				color = ValueParser.parseColor(e.getText());
				if (color == null) {
					continue;
				}
				auxSheet.setCellObjectForFC(201, 28, Integer.valueOf(color.getRGB()));
			} else if ("s0028".equalsIgnoreCase(s)) {
				color = ValueParser.parseColor(e.getText());
				if (color == null) {
					continue;
				}
				auxSheet.setCellObjectForFC(201, 27, Integer.valueOf(color.getRGB()));
			} else if ("s0029".equalsIgnoreCase(s)) {
				// 页面设置
				parsePageSetup(e);
			} else if ("s0035".equalsIgnoreCase(s)) {

				if (rows.size() == 0) {
					// 缺省的一行
					row = ((int[]) auxSheet.getCellObjectForFC(210, 1))[0];
				} else {
					row = addDefaultRow(auxSheet);
					auxSheet.setCellObjectForFC(row, 12, Integer.valueOf(++count));
				}
				rows.add(row);
				readPrintArea(e, row, -1);
			} else if ("s0178".equalsIgnoreCase(s)) {
				readImageRefs(e);
			}

		}
		if (!rows.isEmpty()) {
			auxSheet.setCellObjectForFC(210, 1, rows.toArray());
		}
	}

	// 读取图片引用
	private void readImageRefs(Element imagesElement) {
		// Stops at g0034 or any unknown child; each g0035 loads its 图形引用 into 201/26, so a later
		// one replaces an earlier one.
		if (imagesElement == null) {
			return;
		}
		List images = imagesElement.elements();
		Element filter;
		String s;
		for (int i = 0; i < images.size(); ++i) {
			filter = (Element) images.get(i);
			s = filter.attributeValue("locID");
			if (s.equalsIgnoreCase("g0034")) {
				return;
			} else if (s.equalsIgnoreCase("g0035")) {
				s = filter.attributeValue("图形引用");

				FilePathObject image = new FilePathObject((String) shapeLoader.loadOleOrPicture(s, false,
						null, false));
				auxSheet.setCellObjectForFC(201, 26, image);
			} else {
				break;
			}

		}
	}

	/**
	 * Fills the print row idxDefaultRow and a rectangle row (created when idxRectRow is negative)
	 * from the s0035 children, then adds up to three derived rows for the row split, column split
	 * and both, linked at slots 15, 14 and 16.
	 */
	private void readPrintArea(Element eh, int idxDefaultRow, int idxRectRow) {
		Boolean TRUE = Boolean.TRUE;

		if (eh == null) {
			return;
		}

		List regions = eh.elements();
		if (regions == null) {
			return;
		}

		Element item;
		String s;
		int i;
		int size;
		int byCell = 0;
		float width = 0.0F, height = 0.0F;
		int left = 0, top = 0;
		if (idxRectRow < 0) {
			idxRectRow = auxSheet.setSingleRowObject(null);
		}

		// Defaults are written first, so missing children leave an empty range and ZERO in slot 5.
		auxSheet.setCellObjectForFC(idxRectRow, 4, new BasicRange[] { new BasicRange() });
		auxSheet.setCellObjectForFC(idxRectRow, 5, ColorUtil.ZERO);

		auxSheet.setCellObjectForFC(idxDefaultRow, 13, Integer.valueOf(idxRectRow));
		boolean[] zs = new boolean[] { true, true };
		size = regions.size();
		while (--size >= 0) {
			item = (Element) regions.get(size);
			s = item.attributeValue("locID");
			if ("s0036".equalsIgnoreCase(s)) {
				// Only the first sheet whose s0036 is true becomes autoSheetId.
				if (autoSheetId == -1
						&& ValueParser.parseBoolean(item
								.attributeValue("值"))) {
					autoSheetId = currentSheet.getID();
				}
			} else if ("s0037".equalsIgnoreCase(s)) {
				// s0037 gives sizes converted with scaleFactor; s0038 gives column and row
				// numbers, and byCell records that choice.
				width = (float) NumberUtil.convertUnit(NumberUtil2.parseFloat(item
						.attributeValue("宽度"), 0.0F) * scaleFactor);
				height = (float) NumberUtil.convertUnit(NumberUtil2.parseFloat(item
						.attributeValue("高度"), 0.0F) * scaleFactor);
				auxSheet.setCellObjectForFC(idxDefaultRow, 0, Float.valueOf(width));
				auxSheet.setCellObjectForFC(idxDefaultRow, 1, Float.valueOf(height));
			} else if ("s0038".equalsIgnoreCase(s)) {
				width = NumberUtil2.parseFloat(item
						.attributeValue("列号"), 0.0F);
				height = NumberUtil2.parseFloat(item
						.attributeValue("行号"), 0.0F);
				auxSheet.setCellObjectForFC(idxDefaultRow, 0, Float.valueOf(width));
				auxSheet.setCellObjectForFC(idxDefaultRow, 1, Float.valueOf(height));

				byCell = 1;
			} else if ("s0039".equalsIgnoreCase(s)) {
				// One-based text made zero-based; the default 1 gives 0.
				top = NumberUtil2.parseInt(item.getText(), 1) - 1;
				auxSheet.setCellObjectForFC(idxRectRow, 0, Integer.valueOf(top));
			} else if ("s0040".equalsIgnoreCase(s)) {
				left = NumberUtil2.parseInt(item.getText(), 1) - 1;
				auxSheet.setCellObjectForFC(idxRectRow, 1, Integer.valueOf(left));
			} else if ("s0041".equalsIgnoreCase(s)) {
				s = item.attributeValue("类型");
				if (!ExportConstants.PROTECTION_TYPES[1].equals(s)) {
					continue;
				}
				auxSheet.setCellObjectForFC(idxDefaultRow, 8, TRUE);
			} else if ("s0042".equalsIgnoreCase(s)) {
				s = item.attributeValue("值");
				if (!ValueParser.parseBoolean(s)) {
					continue;
				}
				auxSheet.setCellObjectForFC(idxDefaultRow, 6, TRUE);
			} else if ("s0043".equalsIgnoreCase(s)) {
				if (!ValueParser.parseBoolean(item
						.attributeValue("值"))) {
					auxSheet.setCellObjectForFC(idxDefaultRow, 3, Boolean.FALSE);
				}
			} else if ("s0044".equalsIgnoreCase(s)) {
				Color c;
				c = ValueParser.parseColor(item.getText());
				auxSheet.setCellObjectForFC(idxDefaultRow, 4, Integer.valueOf(c.getRGB()));
			} else if ("s0045".equalsIgnoreCase(s)) {
				auxSheet.setCellObjectForFC(idxDefaultRow, 11, Float.valueOf(NumberUtil2.parseFloat(item
						.getText(), 100.0F) / 100.0F));
			} else if ("s0046".equalsIgnoreCase(s)) {
				auxSheet.setCellObjectForFC(idxDefaultRow, 10, Float.valueOf(NumberUtil2.parseFloat(item
						.getText(), 100.0F) / 100.0F));
			} else if ("s0047".equalsIgnoreCase(s)) {

				BasicRange[] ranges = parseRanges(item.getText());
				auxSheet.setCellObjectForFC(idxRectRow, 4, ranges);
				if (ranges != null && ranges.length > 0) {
					auxSheet.setCellObjectForFC(idxRectRow, 2, Integer.valueOf(ranges[0].getStartRow()));
					auxSheet.setCellObjectForFC(idxRectRow, 3, Integer.valueOf(ranges[0].getStartColumn()));
				}

			} else if ("s0135".equalsIgnoreCase(s)) {
				zs[0] = ValueParser.parseBoolean(item
						.attributeValue("值"));
			} else if ("s0136".equalsIgnoreCase(s)) {
				zs[1] = ValueParser.parseBoolean(item
						.attributeValue("值"));
			}
		}
		auxSheet.setCellObjectForFC(idxDefaultRow, 5, Boolean.valueOf(zs[0]));
		auxSheet.setCellObjectForFC(idxDefaultRow, 9, Boolean.valueOf(zs[1]));

		if (top == 0) {
			auxSheet.setCellObjectForFC(idxRectRow, 0, Integer.valueOf(top));
		}

		if (left == 0) {

			auxSheet.setCellObjectForFC(idxRectRow, 1, Integer.valueOf(left));
		}

		BasicRange rect;
		int row, col;
		// By cell the row is used as given and slot 7 gets 4; by size the row is height / 21
		// rounded plus one, so 100 gives 6 and slot 7 gets 1.
		if (height > 0.0F) {
			i = auxSheet.setSingleRowObject(null);
			rect = new BasicRange();
			row = (int) height;
			if (byCell != 0) {
				auxSheet.setCellObjectForFC(idxDefaultRow, 7, Integer.valueOf(4));
			} else {
				row = (int) (height / 21.0F + 0.5) + 1;
				auxSheet.setCellObjectForFC(idxDefaultRow, 7, Integer.valueOf(1));
			}
			rect.setStartColumn(left);
			rect.setEndColumn(left);

			rect.setStartRow(row);
			rect.setEndRow(row);

			auxSheet.setCellObjectForFC(i, 0, Integer.valueOf(row));
			auxSheet.setCellObjectForFC(i, 2, Integer.valueOf(row));
			auxSheet.setCellObjectForFC(i, 1, Integer.valueOf(left));
			auxSheet.setCellObjectForFC(i, 3, Integer.valueOf(left));
			auxSheet.setCellObjectForFC(i, 4, new BasicRange[] { rect });
			auxSheet.setCellObjectForFC(i, 5, ColorUtil.TWO);

			auxSheet.setCellObjectForFC(idxDefaultRow, 15, Integer.valueOf(i));
		}

		if (width > 0.0F) {
			i = auxSheet.setSingleRowObject(null);
			rect = new BasicRange();
			// By cell the column is used as given and slot 7 gets 8; by size it is width / 72
			// rounded plus one, so 200 gives 4 and slot 7 gets 2.
			col = (int) width;
			if (byCell != 0) {
				auxSheet.setCellObjectForFC(idxDefaultRow, 7, Integer.valueOf(8));
			} else {
				col = (int) (width / 72.0F + 0.5) + 1;
				auxSheet.setCellObjectForFC(idxDefaultRow, 7, Integer.valueOf(2));
			}
			rect.setStartRow(top);
			rect.setEndRow(top);

			rect.setStartColumn(col);
			rect.setEndColumn(col);

			auxSheet.setCellObjectForFC(i, 0, Integer.valueOf(top));
			auxSheet.setCellObjectForFC(i, 2, Integer.valueOf(top));

			auxSheet.setCellObjectForFC(i, 1, Integer.valueOf(col));
			auxSheet.setCellObjectForFC(i, 3, Integer.valueOf(col));
			auxSheet.setCellObjectForFC(i, 4, new BasicRange[] { rect });
			auxSheet.setCellObjectForFC(i, 5, ColorUtil.ONE);

			auxSheet.setCellObjectForFC(idxDefaultRow, 14, Integer.valueOf(i));
		}

		// With both values slot 7 becomes 12 or 3, replacing the single-axis value. By size the
		// column is width / 72 rounded and the row height / 19 rounded, without the plus one: 200
		// and 100 give column 3 and row 5.
		if (width > 0.0F && height > 0.0F) {
			i = auxSheet.setSingleRowObject(null);
			row = (int) (height + 0.5);
			col = (int) (width + 0.5);
			if (byCell != 0) {
				auxSheet.setCellObjectForFC(idxDefaultRow, 7, Integer.valueOf(12));
			} else {
				col = (int) (width / 72.0F + 0.5);
				auxSheet.setCellObjectForFC(idxDefaultRow, 7, Integer.valueOf(3));
			}
			auxSheet.setCellObjectForFC(i, 1, Integer.valueOf(col));
			auxSheet.setCellObjectForFC(i, 3, Integer.valueOf(col));

			if (byCell == 0) {
				row = (int) (height / 19.0F + 0.5);
			}
			auxSheet.setCellObjectForFC(i, 0, Integer.valueOf(row));
			auxSheet.setCellObjectForFC(i, 2, Integer.valueOf(row));
			rect = new BasicRange();
			rect.setStartRow(row);
			rect.setEndRow(row);
			rect.setStartColumn(col);
			rect.setEndColumn(col);

			auxSheet.setCellObjectForFC(i, 4, new BasicRange[] { rect });
			auxSheet.setCellObjectForFC(i, 5, ColorUtil.THREE);

			auxSheet.setCellObjectForFC(idxDefaultRow, 16, Integer.valueOf(i));

		}
	}

	// 写入 par2 + 1 个空段落
	private void insertParagraphs(int par2, int textNum, DoorsSheet rs) {
		// Adds the normal style to the style manager only when style 0 is missing. For paragraph i
		// the element goes to row 101 column i, and the paragraph plus a one-character Text go to
		// row textPos, which advances; the last paragraph uses character 13 and the others
		// character 15.
		ESimpleAttributeSet attrH;

		int rfloat;
		attrH = new ESimpleAttributeSet();
		if (styleManager.getStyleByID(0) == null) { // 把常规式添加到WP文档中

			WPAttributeUtil.applyNormalStyle(attrH);
			// 字体

			styleManager.setAsiaName(attrH, Theme.fontFamilies[0]);
			styleManager.setFontSize(attrH, 12.0F);

			// 段落

			styleManager.setAutoSpaceFontSize(attrH, 1.0F);
			styleManager.setNoFareastLanguageMark(attrH, 1033);
			styleManager.setLanguageMark(attrH, 2052);
			styleManager.setParaAlignType(attrH, 3);
			styleManager.setIsolatedParaControl(attrH, false);
			styleManager.setFollowStyle(attrH, 0);
			styleManager.addStyle(attrH.getAttributes(null),
					WpmodelObj.ALL_STYLES_NAMES_ENG[0], 1, 0);
		}

		ESimpleAttributeSet attrERow;

		attrERow = new ESimpleAttributeSet();
		styleManager.setSectionType(attrERow, 0);
		rfloat = styleManager.addAttrToPool(attrERow.getAttributes(textDoc),
				268435469);

		char[] cs = new char[1];
		cs[0] = (char) 15;
		char[] cr = new char[1];
		cr[0] = (char) 13;
		for (int i = 0; i <= par2; i++) {

			rs.setCellObjectForFC(101, i,
					ElementFactory.createElement(textDoc, attrERow, textPos,
							textPos + 1, (short) 101));

			rs.setCellObjectForFC(textPos, 0, new ParagraphElement(rfloat, i, i + 1, textDoc));

			Text tt = new Text(textNum, i == par2 ? cr : cs, textDoc);
			rs.setCellObjectForFC(textPos, 1, tt);
			textPos++;
		}

	}

	// 读取 s0006 规则
	private void readNumberFormats(Element node) {
		// Only s0006 children are read; one for which buildFilterRows returns null adds nothing,
		// and each other one adds one row per range entry.
		if (node == null) {
			return;
		}
		List nodes = node.elements();
		if (nodes == null || nodes.size() < 1) {
			return;
		}

		formatRules = new Vector<>((nodes.size()) * 8 / 3 + 1);

		Element e;
		Object[][] rows;
		String s;
		int count = nodes.size();
		for (int i = 0; i < count; ++i) {
			e = (Element) nodes.get(i);

			s = e.attributeValue("locID");
			if (!"s0006".equals(s)) {
				continue;
			}
			rows = buildFilterRows(e);

			if (rows != null) {
				for (int j = 0; j < rows.length; ++j) {
					formatRules.addElement(rows[j]);
				}
			}

		}
	}

	/**
	 * Writes the three footer parts of sheet number sNum at row 103, columns sNum*3 to sNum*3+2.
	 * The first and last are empty one-paragraph blocks; the middle is built from handlers by
	 * buildHeaderElement, or is empty too. Each empty block takes the next blockOffset and sets
	 * paraOffset to the advanced value.
	 */
	void writeFooterCells(int sNum, int par, int textNum, DoorsSheet rs, Element[] handlers) {
		// 新建页脚内容

		textPos = rs.getMaxDataRow();

		rs.setCellObjectForFC(103, sNum * 3 + 0,
				ElementFactory.createElement(textDoc, null, textPos, textPos + 1, (short) 103));

		rs.setCellObjectForFC(textPos, 0, new ParagraphElement(par, blockOffset, blockOffset + 1, textDoc));

		paraOffset = ++blockOffset;

		char[] cs = new char[1];
		cs[0] = (char) 13;
		rs.setCellObjectForFC(textPos, 1, new Text(textNum, cs, textDoc));

		ComposeElement cb = buildHeaderElement(handlers, rs, false);
		if (cb != null) {
			rs.setCellObjectForFC(103, sNum * 3 + 1, cb);
		} else {
			textPos = rs.getMaxRow();
			rs.setCellObjectForFC(103, sNum * 3 + 1, ElementFactory.createElement(
					textDoc, null, textPos, textPos + 1, (short) 103));

			rs.setCellObjectForFC(textPos, 0, new ParagraphElement(par, blockOffset, blockOffset + 1, textDoc));

			paraOffset = ++blockOffset;

			rs.setCellObjectForFC(textPos, 1, new Text(textNum, cs, textDoc));

		}

		textPos = rs.getMaxRow();
		rs.setCellObjectForFC(103, sNum * 3 + 2, ElementFactory.createElement(textDoc,
				null, textPos, textPos + 1, (short) 103));

		rs.setCellObjectForFC(textPos, 0, new ParagraphElement(par, blockOffset, blockOffset + 1, textDoc));

		paraOffset = ++blockOffset;

		rs.setCellObjectForFC(textPos, 1, new Text(textNum, cs, textDoc));
	}

	// 应用单元格的数组公式
	void applyFormulaArray(Worksheet sheet, SheetFormula value, int beginRow,
			int beginColumn, int endRow, int endColumn) {
		// Fills the range from bottom-right to top-left with a separate clone of value per cell;
		// an empty cell gets ZERO as cached value, while an existing cell keeps its value and
		// style, and a type 2 cell also its extra array.
		CellModel cell, formula2;
		int pos;
		Object val;
		for (int i = endRow; i >= beginRow; --i) {
			for (int j = endColumn; j >= beginColumn; --j) {
				cell = sheet.getCell(i, j);
				SheetFormula copy = (SheetFormula) ((DoorsAttribute) value).clone();
				if (cell == null) {
					copy.setValue(ColorUtil.ZERO);
					formula2 = CellFactory.createFormulaCell(copy);
				} else if (cell.getType() == 2) {
					short[] others = cell.getOthersArray();
					pos = cell.getAttrIndex();
					val = cell.getCellValue();
					copy.setValue(val == null ? ColorUtil.ZERO : val);
					formula2 = (CellModel) ClassFactory.newInstance("emo.ss1.ExtendedCell",
							copy, pos);
					formula2.setOthersArray(others);
				} else {
					pos = cell.getAttrIndex();
					val = cell.getCellValue();
					copy.setValue(val == null ? ColorUtil.ZERO : val);
					formula2 = CellFactory.createCell(copy, pos);
				}
				sheet.setCellForRead(i, j, formula2);
			}
		}
	}

	/**
	 * Same layout as writeFooterCells, but at row 102 and with the header flag for
	 * buildHeaderElement.
	 */
	void writeHeaderCells(int sNum, int par, int textNum, DoorsSheet rs, Element[] handlers) {
		// 新建页眉内容

		textPos = rs.getMaxRow();

		rs.setCellObjectForFC(102, sNum * 3 + 0, ElementFactory.createElement(textDoc,
				null, textPos, textPos + 1, (short) 102));

		rs.setCellObjectForFC(textPos, 0, new ParagraphElement(par, blockOffset, blockOffset + 1, textDoc));

		paraOffset = ++blockOffset;

		char[] cs = new char[1];
		cs[0] = (char) 13;
		rs.setCellObjectForFC(textPos, 1, new Text(textNum, cs, textDoc));

		ComposeElement cb = buildHeaderElement(handlers, rs, true);
		if (cb != null) {
			rs.setCellObjectForFC(102, sNum * 3 + 1, cb);
		} else {
			textPos = rs.getMaxRow();
			rs.setCellObjectForFC(102, sNum * 3 + 1, ElementFactory.createElement(
					textDoc, null, textPos, textPos + 1, (short) 102));

			rs.setCellObjectForFC(textPos, 0, new ParagraphElement(par, blockOffset, blockOffset + 1, textDoc));

			paraOffset = ++blockOffset;

			rs.setCellObjectForFC(textPos, 1, new Text(textNum, cs, textDoc));

		}

		textPos = rs.getMaxRow();
		rs.setCellObjectForFC(102, sNum * 3 + 2, ElementFactory.createElement(textDoc,
				null, textPos, textPos + 1, (short) 102));

		rs.setCellObjectForFC(textPos, 0, new ParagraphElement(par, blockOffset, blockOffset + 1, textDoc));

		paraOffset = ++blockOffset;

		rs.setCellObjectForFC(textPos, 1, new Text(textNum, cs, textDoc));
	}

	// 应用单元格的模拟运算表公式
	void applyFormulaRange(Hashtable<Integer, Vector<int[]>> fat, Worksheet sheet,
			String value, int startRow, int startColumn, int endRow, int endColumn) {
		// Turns a data-table range into table formulas. value has the form "=TABLE(a,b)"; way is 0
		// when only a is given, 1 when only b is given, otherwise 2. The parameters are recorded
		// per sheet in fat, and the formula fills the range minus its first row and first column.
		int firstRow, firstCol, lastRow, lastCol;
		int way;
		if (value != null) { // =TABLE([引用1],[引用2])

			int begin = value.indexOf("("), comma = value.indexOf(","), end = value
					.indexOf(")");
			// The text must contain "(", "," and ")"; an empty part gives 0, 0 for that reference.
			String first = value.substring(begin + 1, comma);
			CellReference range;
			if (first.length() > 0) {

				range = ReferenceParser.parseReference(first, sheet, 0, 0);
				firstRow = range.startRow;
				firstCol = range.startCol;
			} else {
				firstCol = 0;
				firstRow = 0;
			}
			String second = value.substring(comma + 1, end);
			if (second.length() > 0) {

				range = ReferenceParser.parseReference(second, sheet, 0, 0);

				lastRow = range.startRow;
				lastCol = range.startCol;
				// With only the second reference given, it also becomes the first.
				if (first.length() == 0) {
					firstRow = range.startRow;
					firstCol = range.startCol;
				}
			} else {
				lastRow = 0;
				lastCol = 0;
			}
			if (first.length() > 0 && second.length() == 0) {

				way = 0;
			} else if (first.length() == 0 && second.length() > 0) {

				way = 1;
			} else {
				way = 2;
			}
		} else {
			way = 2;
			lastRow = 0;
			firstCol = 0;
			firstRow = 0;
			lastCol = 0;
		}
		sheet.getBook().setDataTableRC(SheetOptions.isUseTabs());
		CToken[] tokens = FormulaUtil.makeRangeTokens(way, firstRow, firstCol,
				lastRow, lastCol);
		SheetFormula formula = sheet.getBook().getTableCellValue(null, tokens);

		Vector<int[]> v = fat.get(sheet.getID());
		if (v == null) {
			v = new Vector<>();
			fat.put(sheet.getID(), v);
		}
		v.addElement(new int[] { way, startRow, startColumn, endRow, endColumn, firstRow,
				firstCol, lastRow, lastCol });

		// For a range at rows 0–5 and columns 0–3, the cells in rows 1–5, columns 1–3 get the
		// formula.
		applyFormulaArray(sheet, formula, startRow + 1, startColumn + 1, endRow, endColumn);
	}

	/**
	 * Takes the first non-null of the left, centre and right parts; centre adds one tab stop and a
	 * tab, right two tab stops and two tabs, before the part's paragraphs are appended through
	 * readCellRange. Returns null when no part exists or nothing was written.
	 */
	ComposeElement buildHeaderElement(Element[] handlers, DoorsSheet rs, boolean isHeader) {
		if (handlers == null) {
			return null;
		}
		Element child = null;
		short[] tabs = null;

		if (handlers[0] != null) {
			child = handlers[0];
		} else if (handlers[1] != null) {

			tabs = WPAttributeUtil.addTab(tabs, 207.67F, 1, 0);
			styleManager.setTabset(sheetViewModel.attributes, tabs);
			appendText(childView, "\t");
			child = handlers[1];
		} else if (handlers[2] != null) {

			tabs = WPAttributeUtil.addTab(WPAttributeUtil.addTab(tabs, 207.67F, 1, 0), 415.34F, 2, 0);
			styleManager.setTabset(sheetViewModel.attributes, tabs);
			appendText(childView, "\t");
			appendText(childView, "\t");
			child = handlers[2];
		}
		if (child == null) {
			return null;
		}
		List container = child.elements();
		if (container == null || container.size() < 1) {
			return null;
		}
		int start = rs.getMaxRow();
		textPos = start;
		readCellRange(container);
		int end = textPos;

		ComposeElement cb = null;
		if (end > start) {
			cb = new ComposeElement(rs, start, end, styleManager.addAttrToPool(
					new short[0], 268435468),
							(isHeader ? (short) 102
									: (short) 103), -1);

		}

		return cb;
	}

	/**
	 * Only stores the children; applyNamedRanges parses them in endDocument.
	 */
	@Override
	public void readNames(Element container) {
		if (container == null) {
			return;
		}
		elementList = container.elements();
	}

	// 应用数组公式和模拟运算表
	void applyFormulas() {
		// Applies filterRanges from last to first. Each entry's sheet name (quotes stripped) and
		// range are resolved, and a missing sheet or unparseable range skips the entry. Array
		// entries are parsed at the range's top-left and copied into every cell; other entries go
		// through applyFormulaRange, and the collected data-table rows are stored per sheet at
		// 210/14.
		if (filterRanges == null) {
			return;
		}

		Hashtable<Integer, Vector<int[]>> tables = new Hashtable<Integer, Vector<int[]>>();
		String[] refs;
		int offset;
		String name;
		Worksheet sheet;

		int i = filterRanges.size() - 1;
		for (; i >= 0; --i) {
			refs = filterRanges.elementAt(i);
			if (refs == null) {
				continue;
			}
			name = refs[0];
			offset = name.indexOf("!");
			String sheetName = stripQuotes(name.substring(0, offset));

			int startRow, startColumn, endRow, endColumn;
			sheet = book.getSheet(sheetName);
			if (sheet == null) {

				continue;
			}

			CellReference range = ReferenceParser.parseReference(name.substring(offset + 1, name.length()), sheet, 0, 0);
			if (range == null) {

				continue;
			}
			startRow = range.startRow;
			startColumn = range.startCol;
			endRow = range.endRow;
			endColumn = range.endCol;

			// A single-cell reference has negative end values, which become the start values.
			endRow = endRow < 0 ? startRow : endRow;
			endColumn = endColumn < 0 ? startColumn : endColumn;

			if ("array".equalsIgnoreCase(refs[2])) {

				SheetFormula value = FormulaParser2.parseArrayFormula(refs[1], sheet, startRow, startColumn,
						(short) 2);

				if (value instanceof SheetFormula) {

					value.setFormulaType(2);

					sheet.getBook().addKey(book.getBookName(), sheet.getID(),
							startRow, startColumn, endRow, endColumn);

					applyFormulaArray(sheet, value, startRow, startColumn,
							endRow, endColumn);
				}
			} else {
				applyFormulaRange(tables, sheet, refs[1], startRow, startColumn, endRow,
						endColumn);
			}
		}

		// Walks all sheets, reassigning currentSheet, and writes one row per table into that
		// sheet's own aux sheet.
		if (tables.size() > 0) {
			// 保存单元格的模拟运算表属性
			i = book.getSheetCount();
			Vector<int[]> v;
			int count;
			while (--i >= 0) {
				v = tables.get((currentSheet = book.getSheetFromIndex(i)).getID());
				if (v == null) {
					continue;
				}
				int[] formulas = new int[v.size()];
				DoorsSheet sheetAux = currentSheet.getAuxSheet();
				count = v.size();
				while (--count >= 0) {
					formulas[count] = sheetAux
							.setSingleRowObject(new Object[] { v.elementAt(count) });
				}
				sheetAux.setCellObjectForFC(210, 14, formulas);
				v.clear();
			}
			tables.clear();
		}
		// Cleared and nulled, so a second call returns at once.
		filterRanges.clear();
		filterRanges = null;
	}

	/**
	 * Registers one handler per element path. The s0025 start handler opens a sheet and the s0018
	 * start handler begins its body, so each sheet's rows, columns, filters, charts and print
	 * settings are handled with that sheet current.
	 */
	@Override
	public void registerHandlers(Document document) {
		if (nodeCount < 2) {
			nodeCount = document.getRootElement().nodeCount();
		}
		// Workbook commands in s0000 are applied when the element ends, with all its children
		// present.
		document.addHandler("/u0000/u0049/s0000/", new ElementHandler() {
			@Override
			public boolean onStart(ElementPath path) {
				return false;
			}

			@Override
			public boolean onEnd(ElementPath path) {
				Element firstSheet = path.getCurrent();
				readSheetCommands(firstSheet);
				++progressCount;
				reportProgress(progressCount);
				return true;

			}
		});
		document.addHandler("/u0000/u0049/s0024/s0025/s0026",
				new ElementHandler() {

					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						Element child = path.getCurrent();
						readPrintSettings(child);
						++progressCount;
						reportProgress(progressCount);
						return true;
					}
				});

		// Columns are read when each s0048 starts, while rows are read when each s0049 ends.
		document.addHandler("/u0000/u0049/s0024/s0025/s0018/s0048",
				new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						Element child = path.getCurrent();
						readColumnWidths(child);
						++progressCount;
						reportProgress(progressCount);
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						return true;
					}
				});

		document.addHandler("/u0000/u0049/s0024/s0025/s0111",
				new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						Element child = path.getCurrent();
						applyHiddenCells(child);
						++progressCount;
						reportProgress(progressCount);
						return true;
					}
				});

		// The row handler needs the whole row element, cells included, so it runs on end.
		document.addHandler("/u0000/u0049/s0024/s0025/s0018/s0049",
				new ElementHandler() {
					// 行格式解析
					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						Element child = path.getCurrent();

						parseRowHeight(child);
						++progressCount;
						reportProgress(progressCount);
						return true;
					}
				});

		document.addHandler("/u0000/u0049/s0024/s0025/s0018/u0064",
				new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						shapeLoader.addPictureElement(path.getCurrent(), currentSheet.getID());
						++progressCount;
						reportProgress(progressCount);
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						return true;
					}
				});

		document.addHandler("/u0000/u0049/s0024/s0025/s0018/s0055",
				new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {

						Element child = path.getCurrent();
						addChartRef(child, 0, null);
						++progressCount;
						reportProgress(progressCount);
						return true;
					}
				});
		document.addHandler("/u0000/u0049/s0024/s0025/s0018/s0098",
				new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						Element child = path.getCurrent();
						readLevels(child);
						++progressCount;
						reportProgress(progressCount);
						return true;
					}
				});

		document.addHandler("/u0000/u0049/s0024/s0025/s0018/s0137",
				new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						Element child = path.getCurrent();
						readSettingInfo(child);
						++progressCount;
						reportProgress(progressCount);
						return true;
					}
				});

		document.addHandler("/u0000/u0049/s0024/s0025/s0101",
				new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						Element child = path.getCurrent();
						readAutoFilter(child);
						++progressCount;
						reportProgress(progressCount);
						return true;
					}
				});

		// A sheet-level s0055 sets aux slot 201/3 as soon as it starts; the chart itself is
		// deferred as kind 1 on end.
		document.addHandler("/u0000/u0049/s0024/s0025/s0055",
				new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						auxSheet.setCellObjectForFC(201, 3,
								Byte.valueOf((byte) 1));
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						// 图表
						Element child = path.getCurrent();
						addChartRef(child, 1, null);
						++progressCount;
						reportProgress(progressCount);
						return true;
					}
				});

		// Fires before any child handler of the sheet, since it switches currentSheet and
		// auxSheet.
		document.addHandler("/u0000/u0049/s0024/s0025",
				new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {

						Element child = path.getCurrent();
						handleSheet(child);
						++progressCount;
						reportProgress(progressCount);
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						return false;
					}
				});

		document.addHandler("/u0000/u0049/s0024/s0025/s0018",
				new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						Element child = path.getCurrent();
						// The sheet's formula queue starts with its ID; sheetObjectLists must
						// already exist, which createDocument ensures.
						sheetObjectList = new IntList();
						sheetObjectList.add(currentSheet.getID());

						sheetObjectLists.addElement(sheetObjectList);
						firstSheet(child);
						++progressCount;
						reportProgress(progressCount);
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						return false;
					}
				});
	}

	/**
	 * Reads spreadsheet options only when a sheet root exists; the fitColumns list and filter maps
	 * it fills are used by style parsing and handleSheet.
	 */
	@Override
	public void preprocess() {
		if (sheetRoot != null) {
			processTables();
		}
	}

	/**
	 * Finishes the last sheet and runs the cross-sheet steps in a fixed order; an exception in any
	 * step is logged and the remaining steps are skipped.
	 */
	@Override
	public void endDocument(Document document) {
		try {
			if (book == null) {
				return;
			}
			// 保存最后一张表的隐藏行、列信息
			if (hiddenRowSet != null && currentSheet != null && hiddenRowSet.size() != 0) {
				if (shapeLayout.rowAnchorMap == null) {
					shapeLayout.rowAnchorMap = new HashMap<>();
				}
				shapeLayout.rowAnchorMap.put(currentSheet.getID(), FcShapeLayout.extractRanges(hiddenRowSet));
			}
			if (hiddenColSet != null && currentSheet != null && hiddenColSet.size() != 0) {
				if (shapeLayout.columnAnchorMap == null) {
					shapeLayout.columnAnchorMap = new HashMap<>();
				}
				shapeLayout.columnAnchorMap.put(currentSheet.getID(), FcShapeLayout.extractRanges(hiddenColSet));
			}
			// 最后一张表的合并单元格
			if (mergeRanges != null && mergeRanges.size() > 0 && mergeHelper != null) {
				// Same merge flush as in handleSheet, for the last sheet, after which the list is
				// dropped.
				DCellAttr tAttr = new DCellAttr();
				tAttr.isMerge = true;
				tAttr.setMerge = true;
				int id = libSet.getAttrIndex2(tAttr);
				CellModel mergeCell = CellFactory.createCell(null, id);
				IntObjectMap objectMap = new IntObjectMap(10);
				Hashtable<DCellAttr, Integer> objectTable = new Hashtable<DCellAttr, Integer>();
				BasicRange[] mRange = new BasicRange[mergeRanges.size()];
				for (int i = mergeRanges.size() - 1; i >= 0; --i) {
					mRange[i] = mergeRanges.elementAt(i);
					int r0 = mRange[i].r0(), c0 = mRange[i].c0(), r1 = mRange[i]
							.r1(), c1 = mRange[i].c1();
					if (r0 == 0 && c0 == 0 && r1 == 65535 && c1 == 16383) {
						currentSheet.setAttrIndex(id);
						for (int j = 0; j <= 16383; j++) {
							currentSheet.setColAttrIndex(j, id, 2);
						}
					} else {
						mergeHelper.applyMergeAttributes(r0, c0, r1, c1, id, objectMap,
								objectTable, mergeCell, book.getParent());
					}
				}
				auxSheet.setCellObjectForFC(201, 17, mRange);
				mergeRanges.clear();
				mergeRanges = null;
			}
			// The default print rows come from the aux sheet of the last parsed sheet; one panel
			// row is built per entry, with indexes passed from last to first, and the ids go to
			// resultSheet 11/1.
			int[] defaultRows = (int[]) auxSheet.getCellObjectForFC(210, 1);
			IntList panelRows = new IntList();
			for (int i = defaultRows.length - 1; i >= 0; --i) {
				panelRows.add(addSheetRows(i));
			}
			resultSheet.setCellObjectForFC(11, 1, panelRows.toArray());
			panelRows.clear();
			buildHeaderFooter();
			book.setFCFlag(13);
			// Names are parsed against currentSheet, which is still the last parsed sheet here.
			applyNamedRanges();
			// 重新解析延后处理的公式
			if (sheetObjectLists != null && mergeHelper != null) {
				for (int i = sheetObjectLists.size() - 1; i >= 0; --i) {
					sheetObjectList = sheetObjectLists.elementAt(i);
					currentSheet = book.getSheet(sheetObjectList.get(0));
					int count = sheetObjectList.size();
					// Entries after the ID are (row, col) pairs. The stored text is re-parsed at
					// the cell's own position; on success the new formula keeps the old cached
					// value, and if parsing fails or yields no formula the cell keeps only the
					// cached value.
					for (int j = 1; j < count; j += 2) {
						int row = sheetObjectList.get(j);
						if (row >= 0 || row <= 65535) {
							int col = sheetObjectList.get(j + 1);
							if (col >= 0 || col <= 16383) {
								CellModel cell = currentSheet.getCell(row, col);
								if (cell != null && cell.getCellValue() instanceof SheetFormula) {
									SheetFormula formula = (SheetFormula) cell.getCellValue();
									Object value = formula.getValue();
									try {
										CToken[] tokenArray = formula.getTokenArray();
										Object parsed = currentSheet.parse(((ObjectToken) tokenArray[0]).obj.toString(), row, col);
										if (parsed instanceof SheetFormula) {
											SheetFormula newFormula = (SheetFormula) parsed;
											newFormula.setValue(value);
											currentSheet.setCellForRead(row, col, cell.setCellValue(newFormula));
											continue;
										}
									} catch (Exception e1) {
									}
									currentSheet.setCellForRead(row, col, cell.setCellValue(value));
								}
							}
						}
					}
					sheetObjectList.clear();
					sheetObjectList = null;
				}
				sheetObjectLists.clear();
				sheetObjectLists = null;
				book.setRefresh(true);
			}
			// Array and data-table formulas are applied after the deferred formulas and names.
			applyFormulas();
			HashMap<String, Object> links = linkIds;
			if (links != null && links.size() > 0) {
				resolveCellLinks();
				if (extendedRowIndex != null) {
					extendedRowIndex.clear();
					extendedRowIndex = null;
				}
			}
			// Reads the deferred objects with the stride addChartRef wrote; only kind 2 entries
			// carry a location.
			if (pendingObjects != null) {
				int size = pendingObjects.size();
				ChartElementReader loader = new ChartElementReader(this);
				int i = 0;
				while (i < size) {
					int sheetId = (Integer) pendingObjects.elementAt(i++);
					int kind = (Integer) pendingObjects.elementAt(i++);
					Element element = (Element) pendingObjects.elementAt(i++);
					int[] location;
					if (kind == 2) {
						location = (int[]) pendingObjects.elementAt(i++);
					} else {
						location = null;
					}
					loader.readChart(element, book.getSheet(sheetId), kind, location);
				}
				pendingObjects = null;
			}
			// Shapes load after charts and cell content, and every sheet's shape model then loads
			// from its aux sheet.
			if (rootElement != null) {
				shapeLoader.setSheetProvider(book);
				shapeLoader.loadShapes(rootElement);
				shapeLoader.loadCellObjects();
				Element root = sheetRoot;
				if (root != null) {
					shapeLoader.bindExtensions(root);
				}
			}
			Vector allSheets = book.getSheetVector();
			for (int i = 0; i < allSheets.size(); i++) {
				((SSShapeObjectManager) ((Worksheet) allSheets.get(i)).getShapeModel()).loadFromAuxSheet();
			}
			// Validation and conditional-format rules are matched to sheets by name, applied and
			// removed; entries whose sheet name matches no sheet are discarded when the lists are
			// cleared below.
			if (formatRules != null || conditionRules != null) {
				IntList formatRows = formatRules != null ? new IntList() : null;
				IntList conditionRows = conditionRules != null ? new IntList() : null;
				Vector<Worksheet> sheets = book.getSheetVector();
				for (int i = sheets.size() - 1; i >= 0; --i) {
					Worksheet sheet = sheets.elementAt(i);
					currentSheet = sheet;
					if (sheet == null) {
						continue;
					}
					auxSheet = sheet.getAuxSheet();
					String name = currentSheet.getName();
					if (formatRules != null) {
						int j = 0;
						while (j < formatRules.size()) {
							String sheetName = formatRules.elementAt(j)[0].toString();
							if (sheetName != null && sheetName.equals(name)) {
								Object[] rule = (Object[]) formatRules.elementAt(j)[2];
								if (rule != null && rule.length != 0) {
									BasicRange[] ranges = parseRanges(formatRules.elementAt(j)[1].toString());
									if (ranges != null && ranges.length > 0) {
										Object[] ruleCopy = (Object[]) rule.clone();
										// A comma in the first operand keeps it as text instead of
										// parsing it.
										if (rule[3].toString().indexOf(",") != -1) {
											ruleCopy[3] = rule[3].toString();
										} else {
											ruleCopy[3] = currentSheet.parse(rule[3].toString(), 0, 0);
										}
										ruleCopy[4] = currentSheet.parse(rule[4].toString(), 0, 0);
										int ruleRow = auxSheet.setSingleRowObject(ruleCopy);
										auxSheet.setCellObjectForFC(ruleRow, 0, Integer.valueOf(ruleRow));
										// Validation ranges store the end row and end column in
										// slots 3 and 4, and slot 5 points to the rule row.
										Object[] rangeAttrs = new Object[6];
										rangeAttrs[0] = ColorUtil.ZERO;
										rangeAttrs[5] = ruleRow;
										for (int k = 0; k < ranges.length; k++) {
											rangeAttrs[1] = ranges[k].getStartRow();
											rangeAttrs[2] = ranges[k].getStartColumn();
											rangeAttrs[3] = ranges[k].getEndRow();
											rangeAttrs[4] = ranges[k].getEndColumn();
											int rangeRow = auxSheet.setSingleRowObject(rangeAttrs);
											auxSheet.setCellObjectForFC(rangeRow, 0, Integer.valueOf(rangeRow));
											formatRows.add(rangeRow);
										}
									}
								}
								// Removal shifts the next entry to j, so j advances only when
								// nothing was removed.
								formatRules.remove(j);
								continue;
							}
							j++;
						}
						if (formatRows != null && formatRows.size() > 0) {
							auxSheet.setCellObjectForFC(210, 10, formatRows.toArray());
							formatRows.clear();
						}
					}
					if (conditionRules != null) {
						int j = 0;
						while (j < conditionRules.size()) {
							String sheetName = conditionRules.elementAt(j)[0].toString();
							if (sheetName != null && sheetName.equals(name)) {
								Object[] rules = (Object[]) conditionRules.elementAt(j)[2];
								if (rules != null && rules.length != 0) {
									BasicRange[] ranges = parseRanges(conditionRules.elementAt(j)[1].toString());
									if (ranges != null && ranges.length > 0) {
										int ruleCount = rules.length;
										for (int k = 0; k < ranges.length; k++) {
											Object[] rangeAttrs = new Object[6];
											// Conditional-format ranges store row and column
											// counts in slots 3 and 4, unlike validation ranges;
											// each range gets its own parsed copy of every rule,
											// relative to the range's top-left cell.
											rangeAttrs[1] = ranges[k].getStartRow();
											rangeAttrs[2] = ranges[k].getStartColumn();
											rangeAttrs[3] = ranges[k].getRowCount();
											rangeAttrs[4] = ranges[k].getColumnCount();
											int[] ruleRows = new int[ruleCount];
											for (int m = 0; m < ruleCount; m++) {
												Object[] ruleCopy = (Object[]) ((Object[]) rules[m]).clone();
												ruleCopy[3] = currentSheet.parseForConditionFormat(((Object[]) rules[m])[3]
														.toString(), ranges[k].getStartRow(),
														ranges[k].getStartColumn());
												ruleCopy[4] = currentSheet.parseForConditionFormat(((Object[]) rules[m])[4]
														.toString(), ranges[k].getStartRow(),
														ranges[k].getStartColumn());
												int ruleRow = auxSheet.setSingleRowObject(ruleCopy);
												auxSheet.setCellObjectForFC(ruleRow, 0, Integer.valueOf(ruleRow));
												ruleRows[m] = ruleRow;
											}
											rangeAttrs[5] = ruleRows;
											int rangeRow = auxSheet.setSingleRowObject(rangeAttrs);
											auxSheet.setCellObjectForFC(rangeRow, 0, Integer.valueOf(rangeRow));
											conditionRows.add(rangeRow);
										}
									}
								}
								conditionRules.remove(j);
							} else {
								j++;
							}
						}
						if (conditionRows != null && conditionRows.size() > 0) {
							auxSheet.setCellObjectForFC(210, 7, conditionRows.toArray());
							conditionRows.clear();
						}
					}
				}
				if (formatRules != null) {
					formatRules.clear();
					formatRules = null;
				}
				if (conditionRules != null) {
					conditionRules.clear();
					conditionRules = null;
				}
			}
			// The calculation mode from ss002 goes to book unit (0, 1, 7).
			book.setDoorsUnit(0, 1, 7, this.globalOffset);
			// s0174 是否自动重算: SheetXmlExporter writes it "true" for calculation mode 1 (automatic).
			if (convertHyperlinks) {
				SheetOptions.setCalculationMode(1);
			}
			// The closing steps mark the book for saving, place comments, restore data and report
			// the node count as progress.
			book.getMainSave().setSaveFlag(1);
			shapeLayout.placeComments(book);
			book.recoverSSData();
			reportProgress(nodeCount);
		} catch (Exception e1) {
			FcShapeLayout.logException(e1);
		}
	}

	// 读取页眉页脚中的段落
	void readCellRange(List eles) {
		// Adds each t0051 paragraph between addTextPara and flushTextPara, and each t0128 inline
		// element, advancing textPos.
		int count;
		Element cellEle;
		String locValue;
		count = eles.size();
		for (int i = 0; i < count; ++i) {
			cellEle = (Element) eles.get(i);
			locValue = cellEle.attributeValue("locID");
			if ("t0051".equalsIgnoreCase(locValue)) {
				addTextPara();
				readParagraph(cellEle, true, 0);
				flushTextPara();
			} else if ("t0128".equalsIgnoreCase(locValue)) {
				parseInlineElement(cellEle);
			}
		}
	}

	@Override
	public int getParsingFileType() {
		return 21;
	}

	/**
	 * Creates the shape loader on first call, then splits the header's children: u0043 named
	 * styles with children go to namedElements and u0046 declarations to parseStyles. Custom
	 * number formats found while parsing styles are written to resultSheet row 22.
	 */
	@Override
	public void processHeaderChild(Element node) {
		if (shapeLoader == null) {
			shapeLoader = new ShapeXmlLoader(parserContext, auxSheet, this);
			getShapeAttributes().setSharedAttrLib(
					workbook.getSharedAttrLib());
		}
		Element root = rootElement;
		if (root != null) {
			shapeLoader.collectSharedElements(root);
		}
		super.processHeaderChild(node);
		List childNodes = node.elements();
		Element child;

		namedElements = new Hashtable<String, Element>();
		String id;
		Vector<Element> styles = new Vector<Element>();
		int count = childNodes.size();
		for (int i = 0; i < count; ++i) {
			child = (Element) childNodes.get(i);
			id = child.attributeValue("locID");

			if ("u0043".equals(id)) {
				// 命名样式
				id = child.attributeValue("标识符");

				if (child.elements().size() != 0 && id != null) {

					namedElements.put(id, child);
				}
			} else if ("u0046".equals(id)) {
				// 样式声明部分
				styles.add(child);
			}
		}

		if (styles.size() > 0) {
			parseStyles(styles);
			styles.clear();
		}

		if (numberFormats != null && numberFormats.size() > 0) {
			resultSheet.setSingleRowObjectForFC(
					22, numberFormats.toArray());
		}
	}

	// 读取数组公式、模拟运算表的相关属性
	void parseFilterRanges(Element node) {
		// Entries are added from last to first; inside an entry the children are also read
		// backwards, so the first s0007 and s0125 in document order win.
		if (node == null) {
			return;
		}
		List sheets = node.elements();
		if (sheets == null) {
			return;
		}
		int count = sheets.size();
		if (count < 1) {
			return;
		}

		// Initial capacity only; 6 children give 6 * 4 / 3 + 1 = 9.
		filterRanges = new Vector<>((count) * 4 / 3 + 1);

		Element sheet, child;
		String[] filter;
		String s;
		for (int i = count - 1; i >= 0; --i) {
			sheet = (Element) sheets.get(i);
			if (sheet == null
					|| !"s0123".equalsIgnoreCase(sheet.attributeValue("locID"))) {

				continue;
			}
			List children = sheet.elements();
			if (children == null || children.size() < 1) {

				continue;
			}
			filter = new String[3];
			filter[2] = sheet.attributeValue("类型");
			for (int j = children.size() - 1; j >= 0; --j) {
				child = (Element) children.get(j);

				s = child.attributeValue("locID");
				if ("s0007".equalsIgnoreCase(s)) {
					filter[0] = child.getText();
				} else if ("s0125".equalsIgnoreCase(s)) {
					filter[1] = child.getText();
				}
			}

			filterRanges.addElement(filter);
		}
	}

	// 创建工作簿文档
	@Override
	public void createDocument() {
		// openMode 1 opens through createBook and anything else through createDocument. The
		// default attribute marks font names and size as set, is registered, and its index goes to
		// book unit (0, 1, 2); sheetObjectLists is created here for the s0018 handler.
		DoorsWorkbook created;
		if (openMode == 1) {
			created = DoorsRegistry.createBook(sourcePath, 1, true);
		} else {
			created = DoorsRegistry.createDocument(sourcePath, 1, true, false);
		}
		workbook = created;

		book = created.getBook();
		resultSheet = book.getDoorsSheet(0);

		DCellAttr defAttr = new DCellAttr();
		defAttr.hasAsiaName = true;
		defAttr.hasEnName = true;
		defAttr.hasSize = true;
		int s = book.getLibSet().getAttrIndex2(
				defAttr);

		book.setBookAttr(defAttr);
		book.setDoorsUnit(0, 1, 2, s);
		sheetObjectLists = new Vector<IntList>();
	}

	/**
	 * Releases the per-parse tables before the base class cleans up; the hidden lists are only
	 * cleared.
	 */
	@Override
	public void dispose() {
		if (hiddenRowSet != null) {
			hiddenRowSet.clear();
		}
		if (hiddenColSet != null) {
			hiddenColSet.clear();
		}
		if (settingFlags != null) {
			settingFlags = null;
		}
		if (fitColumns != null) {
			fitColumns.clear();
			fitColumns = null;
		}
		if (namedRanges != null) {
			namedRanges.clear();
			namedRanges = null;
		}
		if (sheetSettings != null) {
			sheetSettings.clear();
			sheetSettings = null;
		}
		if (rowHandlers != null) {
			rowHandlers.clear();
			rowHandlers = null;
		}
		if (columnHandlers != null) {
			columnHandlers.clear();
			columnHandlers = null;
		}
		if (filterRangeMap != null) {
			filterRangeMap.clear();
			filterRangeMap = null;
		}

		if (schemeElements != null) {
			schemeElements.clear();
			schemeElements = null;
		}
		if (rowIndexNames != null) {
			rowIndexNames.clear();
			rowIndexNames = null;
		}

		if (numberFormats != null) {
			numberFormats.clear();
			numberFormats = null;
		}

		super.dispose();
	}

	// 构建所有的页眉页脚
	void buildHeaderFooter() {
		// Builds every header and footer in the aux sheet of sheet number 22 with a fresh text
		// document, starting at row 111. Each sheet gets a header triple and a footer triple,
		// empty ones included, looked up by Worksheet identity; insertParagraphs first writes
		// count + 1 paragraphs.
		if (headerElements == null && footerElements == null) {
			return;
		}

		Vector sheets = book.getSheetVector();
		int count = sheets.size();

		headerSheet = (auxWorksheet = workbook
				.getSheetByNumber(22)).getAuxSheet();
		textDoc = new WPDocument(headerSheet, -1, null);
		textPos = 111;
		defaultMaskValue = 5764607523034234880L;
		defaultSizeValue = 251;
		defaultCharStyleValue = 251;

		int rfloat = styleManager.addAttrToPool(new short[0],
				268435469);
		int textNum = styleManager.addAttrToPool(new short[0],
				268435470);

		insertParagraphs(count, textNum, auxWorksheet);
		reportProgress(1);

		int i;
		if (headerElements != null) {
			for (i = 0; i < count; ++i) {
				writeHeaderCells(i, rfloat, textNum, auxWorksheet, headerElements.get(sheets.elementAt(i)));
			}
			headerElements.clear();
			headerElements = null;
		} else {
			for (i = 0; i < count; ++i) {

				writeHeaderCells(i, rfloat, textNum, auxWorksheet, null);
			}
		}
		reportProgress(2);

		if (footerElements != null) {

			for (i = 0; i < count; ++i) {
				writeFooterCells(i, rfloat, textNum, auxWorksheet, footerElements.get(sheets.elementAt(i)));
			}
			footerElements.clear();
			footerElements = null;
		} else {
			for (i = 0; i < count; ++i) {

				writeFooterCells(i, rfloat, textNum, auxWorksheet, null);
			}
		}

		BookmarkSupport.registerFields(fieldList, textDoc);
	}

	@Override
	public void prepare() {

	}

	// 把辅助表中的超链接元素转换为超链接对象
	void resolveCellLinks() {
		// Replaces each raw element in aux row 30 of every sheet with a HyperLink; entries that
		// already are HyperLink objects are left alone, so a second pass changes nothing.
		Vector<Worksheet> sheets = book.getSheetVector();
		for (int i = sheets.size() - 1; i >= 0; --i) {
			DoorsSheet sheetAux = sheets.elementAt(i).getAuxSheet();
			for (int j = sheetAux.getRowLength(30) - 1; j >= 0; --j) {
				Object cell = sheetAux.getCellObjectForFC(30, j);
				if (cell != null && !(cell instanceof HyperLink)) {
					sheetAux.setCellObjectForFC(30, j, createHyperLink(
							(Element) cell, sheetAux, book));
				}
			}
		}
	}

	/**
	 * Clears the shape loader's caches only when both a root element and a loader exist.
	 */
	@Override
	public void finishShapes() {
		Element root = rootElement;
		if (root != null) {
			ShapeXmlLoader loader = shapeLoader;
			if (loader != null) {
				loader.clearCaches();
			}
		}
	}

	// 应用或者更新名称
	void applyNamedRanges() {
		// Names are written at resultSheet rows 17 and 21 at i + offset, where i counts every
		// entry of elementList, so skipped entries leave gaps. The inner loop runs backwards and
		// stops at the first u0030 it finds, so the last u0030 in document order is used; a parse
		// exception leaves the name text without a Name object.
		if (elementList == null) {
			return;
		}
		int offset = resultSheet.getRowDataLength(21);
		Element node, child;
		String nameText, formula;

		int size = elementList.size();
		for (int i = 0; i < size; ++i) {
			node = (Element) elementList.get(i);
			if (node == null || !"u0028".equalsIgnoreCase(node.attributeValue("locID"))) {
				continue;
			}
			List children = node.elements();
			nameText = node.attributeValue("名称");

			if (nameText == null || children == null) {

				continue;
			}
			resultSheet.setCellObjectForFC(17, i + offset, nameText);
			for (int j = children.size() - 1; j >= 0; --j) {
				child = (Element) children.get(j);

				if (!"u0030".equalsIgnoreCase(child.attributeValue("locID"))) {
					continue;
				}
				formula = child.attributeValue("区域引用");
				try {
					Object value_ = currentSheet.parse(formula, 0,
							0);

					if (value_ instanceof SheetFormula) {
						Name name = (Name) ClassFactory.newInstance("emo.ss.model.data.Name");
						name.setNameOnly(nameText);
						name.setFormula((SheetFormula) value_);
						resultSheet.setCellObjectForFC(21, i + offset, name);

					}
				} catch (Exception ex) {
				}
				break;
			}
		}
	}

	@Override
	public boolean stopParser() {
		return false;
	}

	@Override
	public DoorsWorkbook getWorkbook() {
		if (workbook != null) {
			return workbook;
		}
		return null;
	}
}
