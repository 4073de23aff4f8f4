/*
 * Exports a workbook as UOF spreadsheet XML. isEnabled drives the run: it sets up the stats root,
 * the defined names, the shape exporter, the cell styles and the workbook settings, then builds a
 * document with one worksheet element per sheet through writeSheets. It then writes content.xml,
 * plus graphics.xml and objectdata.xml when the shape exporter produced them. For each sheet, the
 * shared cellStore, context and styleManager fields are repointed at that sheet's data, and
 * writeSheet emits properties, validations, conditional formats, rows, filters and page breaks.
 * Style ids from initStyles (styleIds, cellAttrs) are looked up by every later cell, row, column
 * and sheet writer. Row elements are streamed one at a time to a temporary file, and the sheet
 * content element only receives a marker naming that file.
 */
package emo.fc.sheetload;

import emo.commonkit.FillPaintKit;

import text.chars.TextConstants;
import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberParser;
import emo.commonobj.CellRange;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.FontDefaults;
import emo.doors.IntObjectMap;
import emo.doors.file.FilePathObject;
import emo.doors.file.TypeRegistry;
import emo.doors.object.FormulaCommonError;
import emo.doors.info.SheetOptions;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.export2.AbstractCellXmlWriter;
import emo.fc.export.shape.ShapeExporter;
import emo.fc.TempFiles;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.AdvancedFilterSource;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordManager;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.Text;
import emo.ss.model.ConditionalFormat;
import emo.ss.model.ValidationRange;
import emo.ss.style.Style;
import emo.ss.style.StylesManager;
import emo.spreadsheet.WorkBook;
import emo.ss1.rowview.PositionIterator;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.field.FieldHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;

/**
 * 导出UOF电子表格内容
 */
public class UofSpreadsheetExporter extends AbstractCellXmlWriter {
	//条件格式化集元素
	private Element condFormatSetElement;
	//区域公式集元素
	private Element areaFormulaSetElement;
	//统计xml文件中stat元素下的工作表统计元素
	private Element sheetStatElement;
	//当前工作表
	private Worksheet currentSheet;
	//区域样式与唯一ID的对应
	private Hashtable<DCellAttr, String> styleIds;
	//条件格式样式索引与唯一ID的对应
	private IntObjectMap condFormatStyles;
	//样式索引与区域样式的对应
	private IntObjectMap cellAttrs;
	//临时行文件的输出格式
	private OutputFormat outputFormat;
	//数组公式区域集
	private BasicRange[] arrayRanges;
	//表格公式区域信息集
	private int[][] tableRegions;
	//视图信息集
	private Vector<int[]> viewInfos;
	//自定义筛选条件信息
	private Hashtable<Integer, int[]> filterCriteria;
	//批注集
	private Hashtable<String, ShapeObject> comments;
	//增加缩进的样式ID集
	private Vector<String> addIndentStyles;
	//样式库
	private CellAttrSource libSet;
	//单元格式样集元素
	private Element cellStyleSetElement;
	//电子表格元素
	private Element workbookElement;
	//数据有效性集元素
	private Element validationSetElement;
	//数据有效性集标志
	private boolean hasValidationSet = false;
	//条件格式化集标志
	private boolean hasCondFormatSet = false;
	/**
	 * Streams each finished row element to the temporary file opened in writeRows. The constructor
	 * sets its output format to UTF-8, with no added newlines and no text trimming.
	 */
	protected EXMLWriter xmlWriter;
	//当前的工作簿
	private WorkBook workBook;
	//第一个工作表
	private DoorsSheet firstSheet;

	/**
	 * Builds an exporter for one workbook and keeps the first sheet, which later supplies the
	 * named-style rows and the window rows. An exception thrown while configuring the writer is
	 * caught and ignored, so construction continues.
	 */
	public UofSpreadsheetExporter(int mode, WorkBook book, File file, String name) {
		super(mode, book.getParent(), file, name);
		try {
			this.xmlWriter = new EXMLWriter();
			OutputFormat format = this.xmlWriter.getOutputFormat();
			format.setNewlines(false);
			format.setEncoding("UTF-8");
			format.setTrimText(false);
		} catch (Exception ignored) {
		}
		// The workbook reference is stored before saveData and initDocument run, and all
		// sheet-reading methods use it.
		this.workBook = book;
		this.firstSheet = book.getDoorsSheet(0);
		book.saveData();
		initDocument();
	}

	/**
	 * 写文档所有工作表XML(包括视图、页面布局、打印、页面边距、图表、超级链接…)
	 *
	 * @throws Exception
	 */
	private void writeSheets(Element parent) throws Exception {
		// Sheets are exported in the order of the workbook's sheet vector, and each one becomes a
		// child of the given document root.
		Vector<Worksheet> vector = this.workBook.getSheetVector();
		//获得所有工作表
		int size = vector.size();//工作表的个数
		// Before each sheet is written, the shared cellStore, context and styleManager fields are
		// repointed. Helpers such as writeRichText, writeValidation and writeFilterConditions read
		// these fields instead of taking parameters.
		for (int i = 0; i < size; i++) {
			this.currentSheet = vector.elementAt(i);
			this.cellStore = this.currentSheet.getAuxSheet();
			// The text document of the sheet's main sheet supplies the attribute style manager
			// used when rich-text runs are written.
			this.context = WordManager.getWord(this.cellStore.getMainSheet(), 7).getDocument();
			this.styleManager = this.context.getAttributeStyleManager();
			// Array ranges and table regions are reloaded for every sheet, and writeCellValue
			// checks them when it meets array or table formulas in this sheet.
			this.loadArrayRanges(this.cellStore);
			// 加载表格公式区域集的信息
			this.loadArrayRegions(this.cellStore);
			// 写当前工作表
			this.writeSheet(parent.addElement(new QName("\u5de5\u4f5c\u8868_E825", this.sheetNamespace)));
			// The field handler's collected hyperlinks are flushed after each sheet, before the
			// next sheet replaces the shared state.
			this.fieldHandler.flushHyperlinks();
		}
		// 清空筛选条件时存储在表中的信息
		this.clearFilterMap();
		// 写文档的字体
		this.writeFonts();
	}

	/**
	 * 装入所有自定义样式，并写到xml文档中
	 */
	private void initStyles() throws Exception {
		// The style set element must exist before any writeCellStyle call, including the later
		// calls made for conditional-format styles.
		this.cellStyleSetElement = this.addCellStyleSet();
		//取电子表格属性样式库
		this.libSet = this.workBook.getLibSet();
		// 库中的属性总数
		int count = this.colorTable.getAttrCount(268435484);
		// With no styles, both maps are still created empty. Cell, row, column and sheet writers
		// then get null from their lookups and fall back to DEFSTYLE.
		if (count == 0) {
			this.styleIds = new Hashtable<DCellAttr, String>();
			this.cellAttrs = new IntObjectMap();
			return;
		}
		int capacity;
		// The capacity count * 4 / 3 + 1 keeps both tables under the default 0.75 load factor. For
		// example, 30 styles give 40 + 1 = 41 slots.
		this.styleIds = new Hashtable<DCellAttr, String>(capacity = count * 4 / 3 + 1);
		this.cellAttrs = new IntObjectMap(capacity);
		// The workbook default attribute, or a fresh DCellAttr when none is set, is written first
		// under the id and name DEFSTYLE. DEFSTYLE is the fallback reference every writer uses.
		DCellAttr deffatcellattr = this.workBook.getDefAttr();
		if (deffatcellattr == null) {
			deffatcellattr = new DCellAttr();
		}
		this.writeCellStyle(deffatcellattr, "DEFSTYLE", "DEFSTYLE", ExportConstants.STYLE_TYPES[1], true);
		// Maps attribute index to style name for the named styles stored in the first sheet. An
		// attribute found here is exported as a named style instead of a plain cell style.
		Hashtable<Integer, String> hashtable = new Hashtable<Integer, String>();
		int size = this.firstSheet.getRowDataLength(18);

		for (int i = 0; i < size; i++) {
			Object dxObj = this.firstSheet.getCellObjectForFC(18, i);

			if (dxObj != null) {
				Style style = (Style) dxObj;
				hashtable.put(style.getAttrIndex(), style.getName());
			}
		}
		// The styles manager is only needed when a cell attribute has a style flag but no stored
		// style name.
		StylesManager stylesmanager = (StylesManager) this.workBook.getFunction(1);
		//循环取所有单元样式对象，写入文档
		for (int i = 1; i <= count; i++) {
			if (this.colorTable.getEntry(268435484, i) == null) {
				continue;
			}
			//按索引取属性样式
			final DCellAttr cellattr = this.libSet.getCellAttrByIndex(i);
			if (cellattr == null) {
				continue;
			}
			this.cellAttrs.put(i, cellattr);
			String name = hashtable.get(i);
			String ownname;
			String type;
			// Named styles get the id DEFSTYLE plus the index (DEFSTYLE7 for index 7) and the
			// second style type. Other attributes get CELLSTYLE_ plus the index (CELLSTYLE_7) and
			// the third style type.
			if (name != null) {
				ownname = "DEFSTYLE" + i;
				type = ExportConstants.STYLE_TYPES[1];
			} else {
				ownname = "CELLSTYLE_" + i;
				//取得样式名称
				if (cellattr.hasStyleName) {
					name = cellattr.styleName;
				} else {
					name = ownname;
				}
				type = ExportConstants.STYLE_TYPES[2];
				// name can only be null here when hasStyleName is set with a null styleName. The
				// name is then looked up by styleIndex, and it stays null if that index is
				// negative.
				if (name == null) {
					final int def = cellattr.styleIndex;
					if (def >= 0) {
						name = stylesmanager.getStyleNameFromIndex(def);
					}
				}
			}

			this.writeCellStyle(cellattr, ownname, name, type, true);
			// The DCellAttr object itself is the key. Writers that fetch the same object back from
			// cellAttrs by index therefore find this id.
			this.styleIds.put(cellattr, ownname);
		}
	}

	/**
	 * 写表格公式，以单元为单位解析，
	 * 以当前工作表名称、行列号为参考，添加到区域公式集中。
	 */
	private void writeTableFormula(int row, int col, SheetFormula simple) {
		// Without loaded regions no cell of this sheet is a table formula anchor, so nothing is
		// written.
		if (this.tableRegions == null) {
			return;
		}
		// Regions are scanned from last to first. Only the region whose top-left corner matches
		// the cell is written, and the method returns after the first match.
		for (int index = this.tableRegions.length; --index >= 0; ) {
			//循环所有表格公式区域信息
			int[] arrays = this.tableRegions[index];
			// The stored corner is compared with row - 1 and col - 1. A region whose stored
			// top-left is (4, 2) matches a call with row 5 and col 3.
			if (row - 1 != arrays[0] || col - 1 != arrays[1]) {
				continue;
			}
			// The area formula set is created on first need under the workbook element. It is then
			// shared by the array and table formulas of every sheet.
			if (this.areaFormulaSetElement == null) {
				this.areaFormulaSetElement = this.workbookElement.addElement(new QName("\u533a\u57df\u516c\u5f0f\u96c6_B62F", this.borderNamespace));
			}
			Element actret = this.areaFormulaSetElement.addElement(new QName("\u533a\u57df\u516c\u5f0f_B630", this.borderNamespace));
			actret.addAttribute("\u7c7b\u578b_B633", "table");//表格公式
			// Width and height come from the inclusive stored corners. Rows 4..6 and columns 2..3
			// give a block 2 wide and 3 high, anchored at column 2, row 4.
			String refer = this.buildRangeRef(this.currentSheet.getName(), arrays[1], arrays[0], arrays[3] - arrays[1] + 1,
					arrays[2] - arrays[0] + 1);
			actret.addElement(new QName("\u533a\u57df_B631", this.borderNamespace)).addText(refer);
			//取公式内容
			String tableformula = this.currentSheet.revert(simple, row - 1 + 1, col - 1 + 1);
			actret.addElement(new QName("\u516c\u5f0f_B632", this.borderNamespace)).addText(tableformula);
			return;
		}
	}

	/**
	 * 加载所有表格公式区域集信息 在写xml时，当遇到单元公式时，通过查找此信息来判定是否为表格公式
	 */
	private void loadArrayRegions(DoorsSheet sheet) {
		// Reset first, so a sheet without table formulas does not keep the previous sheet's
		// regions.
		this.tableRegions = null;
		// The stored value lists row indices, one per table region. Each of those rows holds the
		// region bounds in its first object.
		int[] regions = (int[]) sheet.getCellObjectForFC(210, 14);
		if (regions == null) {
			return;
		}
		if (regions.length == 0) {
			return;
		}
		int nmemb = regions.length;
		this.tableRegions = new int[nmemb][4];
		for (int i = 0; i < nmemb; i++) {
			// Slots 1 to 4 of the row's first int array are copied as top row, left column, bottom
			// row and right column. Slot 0 is not read.
			Object[] loadrow = sheet.getSingleRowObjectForFC(regions[i]);
			// A missing row leaves that entry at the array defaults of zero.
			if (loadrow != null) {
				final int[] brs = (int[]) loadrow[0];
				this.tableRegions[i][0] = brs[1];
				this.tableRegions[i][1] = brs[2];
				this.tableRegions[i][2] = brs[3];
				//区域右下行
				this.tableRegions[i][3] = brs[4];
				//区域右下列
			}
		}
	}

	/**
	 * 写数据验证属性 对于操作码小于0和大于7的，不进行输出
	 */
	private void writeValidation(int index, String name, ValidationRange vRange) {
		// Data validations are written into the workbook-level set created by writeValidations,
		// not under the worksheet.
		if (vRange == null) {
			return;
		}
		// The row at index holds the validation bounds in slots 1 to 4 (top, left, bottom, right).
		// Slot 5 holds the index of the row with the settings.
		Object[] singlerow = this.cellStore.getRowObject(index);
		if (singlerow == null) {
			return;
		}
		if (singlerow.length == 0) {
			return;
		}
		int minRow = (Integer) singlerow[1];
		int maxRow = (Integer) singlerow[3];
		int left = (Integer) singlerow[2];
		int right = (Integer) singlerow[4];
		int vminRow = vRange.getStartRow();
		int vmaxRow = vRange.getEndRow();
		int vleft = vRange.getStartColumn();
		int vright = vRange.getEndColumn();
		// The entry is written only if all four bounds equal the ValidationRange paired with it.
		// Any mismatch skips the entry without output.
		if (right != vright) {
			return;
		}
		if (left != vleft) {
			return;
		}
		if (maxRow != vmaxRow) {
			return;
		}
		if (minRow != vminRow) {
			return;
		}
		// In the settings row, the check type is in slot 1, the operator in 2, the operands in 3
		// and 4, and the flags and messages in 5 to 13.
		Object[] singlerow2 = this.cellStore.getRowObject(Integer.parseInt(singlerow[5].toString()));
		int type = (Integer) singlerow2[2];
		// Entries with operators outside 0..7 are not exported at all, as the method's rule
		// states.
		if (type < 0 || type > 7) {
			return;
		}
		// 写入节点
		Branch branch = this.validationSetElement
				.addElement(new QName("\u6570\u636e\u6709\u6548\u6027_B619", this.borderNamespace));// 校验
		Branch branchLevel = branch.addElement(new QName("\u533a\u57df\u96c6_B61A", this.borderNamespace));// 区域集
		// The range reference quotes the sheet name and uses inclusive counts. Left 1, right 3,
		// top 0, bottom 4 give width 3 and height 5.
		String range = this.buildRangeRef(name, left, minRow, right - left + 1, maxRow - minRow + 1);
		branchLevel.addElement(new QName("\u533a\u57df_B61B", this.borderNamespace)).addText(range);// 区域
		int checkType = (Integer) singlerow2[1];
		// Check types outside 0..7 fall back to the first entry of VALIDATION_TYPES.
		branch.addElement(new QName("\u6821\u9a8c\u7c7b\u578b_B61C", this.borderNamespace)).addText(
				ExportConstants.VALIDATION_TYPES[checkType > 7 || checkType < 0 ? 0 : checkType]);
		// 校验类型
		if (checkType != 3 && checkType != 0) {
			// Written only when the check type is neither 0 nor 3.
			branch.addElement(new QName("\u64cd\u4f5c\u7801_B61D", this.borderNamespace)).addText(ExportConstants.OPERATORS[type]);// 操作码
		}
		Object keyVal = singlerow2[3];
		Element firstOperator = branch.addElement(new QName("\u7b2c\u4e00\u64cd\u4f5c\u6570_B61E",
				this.borderNamespace));
		// The first operand element is always added, even when writeOperand leaves it empty
		// because the value is null.
		this.writeOperand(firstOperator, keyVal);
		keyVal = singlerow2[4];
		// A second operand element is added only when slot 4 holds a value.
		if (keyVal != null) {
			Element secondOperator = branch.addElement(new QName("\u7b2c\u4e8c\u64cd\u4f5c\u6570_B61F",
					this.borderNamespace));
			this.writeOperand(secondOperator, keyVal);
		}
		// The ignore-blank element is written only when slot 5 is an explicit false. A null or
		// true value leaves it out.
		if (singlerow2[5] != null && !((Boolean) singlerow2[5])) {
			branch.addElement(new QName("\u662f\u5426\u5ffd\u7565\u7a7a\u683c_B620", this.borderNamespace))
					.addText("false");
		}
		// The dropdown element applies only to check type 3, and only when slot 6 is an explicit
		// false.
		if (checkType == 3 && singlerow2[6] != null && !((Boolean) singlerow2[6])) {
			branch.addElement(new QName("\u662f\u5426\u663e\u793a\u4e0b\u62c9\u7bad\u5934_B621",
					this.borderNamespace)).addText("false");
		}
		// Slot 7 is the input message display flag. A title and content that are absent are
		// written as empty strings.
		if (singlerow2[7] != null) {
			Element inputMessage = branch.addElement(new QName("\u8f93\u5165\u63d0\u793a_B622", this.borderNamespace));
			String title = "";
			String prompt = "";
			if (singlerow2[8] != null) {
				title = singlerow2[8].toString();
			}
			if (singlerow2[9] != null) {
				prompt = singlerow2[9].toString();
			}
			if (!((Boolean) singlerow2[7])) {
				inputMessage.addAttribute("\u662f\u5426\u663e\u793a_B623", "false");
			} else {
				inputMessage.addAttribute("\u662f\u5426\u663e\u793a_B623", "true");
			}
			inputMessage.addAttribute("\u6807\u9898_B624", title);
			inputMessage.addAttribute("\u5185\u5bb9_B625", prompt);
		}
		// Slot 10 is the error message display flag. Slot 11 indexes ERROR_STYLES, and slots 12
		// and 13 hold title and content.
		if (singlerow2[10] != null) {
			Element errorMessage = branch.addElement(new QName("\u9519\u8bef\u63d0\u793a_B626", this.borderNamespace));
			String errElementType = ExportConstants.ERROR_STYLES[(Integer) singlerow2[11]];
			String errTitle = "";
			String prompt = "";
			if (singlerow2[12] != null) {
				errTitle = singlerow2[12].toString();
			}
			if (singlerow2[13] != null) {
				prompt = singlerow2[13].toString();
			}
			if (!((Boolean) singlerow2[10])) {
				errorMessage.addAttribute("\u662f\u5426\u663e\u793a_B623", "false");
			} else {
				errorMessage.addAttribute("\u662f\u5426\u663e\u793a_B623", "true");
			}
			errorMessage.addAttribute("\u7c7b\u578b_B627", errElementType);
			errorMessage.addAttribute("\u6807\u9898_B624", errTitle);
			errorMessage.addAttribute("\u5185\u5bb9_B625", prompt);
		}
	}

	/**
	 * 写页面的垂直、水平对齐方式
	 */
	private void writePageAlign(Element parent, DoorsUnitUtil printattrs) {
		// Codes 0 and 1 map to the first two alignments, and any other code falls back to the
		// third. The horizontal alignment below follows the same rule.
		byte vertical = printattrs.getPageVerticalAlign();
		String valign = vertical == 0 ? ExportConstants.PAGE_VERTICAL_ALIGNS[0]
				: vertical == 1 ? ExportConstants.PAGE_VERTICAL_ALIGNS[1] : ExportConstants.PAGE_VERTICAL_ALIGNS[2];
		parent.addElement(new QName("\u5782\u76f4\u5bf9\u9f50\u65b9\u5f0f_E701", this.sheetNamespace)).addText(valign);
		byte horizontal = printattrs.getPageHorizontalAlign();
		String halign = horizontal == 0 ? ExportConstants.PAGE_HORIZONTAL_ALIGNS[0]
				: horizontal == 1 ? ExportConstants.PAGE_HORIZONTAL_ALIGNS[1] : ExportConstants.PAGE_HORIZONTAL_ALIGNS[2];
		parent.addElement(new QName("\u6c34\u5e73\u5bf9\u9f50\u65b9\u5f0f_E700", this.sheetNamespace)).addText(halign);
	}

	/**
	 * 创建概览下的工作表统计元素
	 */
	private void initStatsRoot() {
		// Each writeSheet call adds its sheet summary under this element, so this must run before
		// writeSheets.
		this.sheetStatElement = this.statsElement
				.addElement(new QName("\u6982\u89c8_0006", this.borderNamespace))//概览
				.addElement(new QName("\u5de5\u4f5c\u8868\u7edf\u8ba1_0007", this.borderNamespace));
	}

	/**
	 * 写对齐属性。
	 */
	private void writeCellAlign(Element element, DCellAttr cellattr) {
		//水平对齐方式
		element.addElement(new QName("\u6c34\u5e73\u5bf9\u9f50\u65b9\u5f0f_E700", this.sheetNamespace))
				.addText(ExportConstants.HORIZONTAL_ALIGNS[cellattr.horAlign]);
		//垂直对齐方式
		element.addElement(new QName("\u5782\u76f4\u5bf9\u9f50\u65b9\u5f0f_E701", this.sheetNamespace))
				.addText(ExportConstants.VERTICAL_ALIGNS[cellattr.verAlign]);
		//缩进
		if (cellattr.hasLeftIndent) {
			// An indent above 15 is written as 0.
			Element indent = element.addElement(new QName("\u7f29\u8fdb_E702", this.sheetNamespace));
			int leftIndent = cellattr.leftIndent;
			if (leftIndent > 15) {
				leftIndent = 0;
			}
			indent.addText(Integer.toString(leftIndent));
		}
		//文字排列方向
		int orientation = cellattr.orientation ? 3 : 0;
		// The vertical-text flag selects TEXT_DIRECTIONS[3]; otherwise [0] is used.
		element.addElement(new QName("\u6587\u5b57\u6392\u5217\u65b9\u5411_E703", this.sheetNamespace)).addText(
				ExportConstants.TEXT_DIRECTIONS[orientation]);
		//文字旋转角度
		if (cellattr.hasDegree) {
			// Angles in 91..180 are reduced by 90, and angles in -180..-91 are raised by 90. So
			// 135 becomes 45 and -120 becomes -30. Anything still outside -90..90 is omitted.
			int degree = cellattr.degree;
			if (degree > 90 && degree <= 180) {
				degree = degree - 90;
			} else if (degree < -90 && degree >= -180) {
				degree = degree + 90;
			}
			if (degree >= -90 && degree <= 90) {
				element.addElement(new QName("\u6587\u5b57\u65cb\u8f6c\u89d2\u5ea6_E704", this.sheetNamespace))
						.addText(Integer.toString(degree));
			}
		}
		//自动换行
		if (cellattr.isWrap) {
			// Wrap and shrink-to-fit are written only when true, and are left out otherwise.
			element.addElement(new QName("\u662f\u5426\u81ea\u52a8\u6362\u884c_E705", this.sheetNamespace))
					.addText("true");
		}
		//缩小字体填充
		if (cellattr.isFit) {
			element.addElement(new QName("\u662f\u5426\u7f29\u5c0f\u5b57\u4f53\u586b\u5145_E706",
					this.sheetNamespace)).addText("true");
		}
	}

	/**
	 * 写边框属性。 自定义边框样式、颜色、宽度
	 */
	private void writeBorders(Element element, DCellAttr cellattr) {
		// 左边框
		if (cellattr.hasLeftB && cellattr.lbType >= 0) {
			// Each side is written only when it is flagged and its type is non-negative. The order
			// is left, top, right, bottom, then the two diagonals.
			this.writeBorder(element.addElement(new QName("\u5de6_C613", this.borderNamespace)), cellattr.lbType,
					cellattr.lbWidth, cellattr.lbColor);
		}
		// 上边框
		if (cellattr.hasTopB && cellattr.tbType >= 0) {
			this.writeBorder(element.addElement(new QName("\u4e0a_C614", this.borderNamespace)), cellattr.tbType,
					cellattr.tbWidth, cellattr.tbColor);
		}
		// 右边框
		if (cellattr.hasRightB && cellattr.rbType >= 0) {
			this.writeBorder(element.addElement(new QName("\u53f3_C615", this.borderNamespace)), cellattr.rbType,
					cellattr.rbWidth, cellattr.rbColor);
		}
		// 下边框
		if (cellattr.hasBottomB && cellattr.bbType >= 0) {
			this.writeBorder(element.addElement(new QName("\u4e0b_C616", this.borderNamespace)), cellattr.bbType,
					cellattr.bbWidth, cellattr.bbColor);
		}
		// 左上对角线
		if (cellattr.hasLTopB && cellattr.ltbType >= 0) {
			this.writeBorder(element.addElement(new QName("\u5bf9\u89d2\u7ebf1_C617", this.borderNamespace)),
					cellattr.ltbType, cellattr.ltbWidth, cellattr.ltbColor);
		}
		// 右上对角线
		if (cellattr.hasRTopB && cellattr.rtbType >= 0) {
			this.writeBorder(element.addElement(new QName("\u5bf9\u89d2\u7ebf2_C618", this.borderNamespace)),
					cellattr.rtbType, cellattr.rtbWidth, cellattr.rtbColor);
		}
	}

	/**
	 * 字体
	 */
	private void writeFont(Element fontElement, DCellAttr cellattr, boolean isAll) {
		// Font names, size and colour go on this child element. Bold, italic, strike and the other
		// effects become siblings of it under the font-format element.
		Element font = fontElement.addElement(new QName("\u5b57\u4f53_4128", this.textNamespace));// 字体属性根元素
		// When isAll is false, as for conditional-format styles, names and size are left out and
		// only the explicit overrides below are written.
		if (isAll) {
			// A missing western or East Asian name falls back to FontDefaults before the font
			// reference is resolved.
			String ownname = cellattr.enname;
			if (ownname == null) {
				ownname = FontDefaults.DEFAULT_WESTERN_FONT;
			}
			font.addAttribute("\u897f\u6587\u5b57\u4f53\u5f15\u7528_4129", getFontRef(ownname));
			// 西文字体名称

			String bigName = cellattr.asianame;
			if (bigName == null) {
				bigName = FontDefaults.DEFAULT_EAST_ASIAN_FONT;
			}
			font.addAttribute("\u4e2d\u6587\u5b57\u4f53\u5f15\u7528_412A", getFontRef(bigName));
			// 中文字体名称
			font.addAttribute("\u5b57\u53f7_412D", Float.toString(cellattr.size));
			// 字号 单位：磅
		}
		// 字体颜色
		if (cellattr.hasFGround) {
			// When hasFGround is set and the colour is null, the colour is written as auto.
			Color fontcolor = cellattr.fontColor;// 字体颜色
			font.addAttribute("\u989c\u8272_412F", fontcolor != null ? ValueParser.colorToString(fontcolor) : "auto");
		}

		if (cellattr.isBold) {
			fontElement.addElement(new QName("\u662f\u5426\u7c97\u4f53_4130", this.textNamespace)).addText(
					Boolean.toString(cellattr.isBold));// 是否粗体
		}
		if (cellattr.isItalic) {
			fontElement.addElement(new QName("\u662f\u5426\u659c\u4f53_4131", this.textNamespace)).addText(
					Boolean.toString(cellattr.isItalic));// 是否斜体
		}
		if (cellattr.hasDelLine) {
			Element linedel = fontElement.addElement(new QName("\u5220\u9664\u7ebf_4135", this.textNamespace));
			// Strike types above 2 are written with entry 1 of STRIKE_TYPES.
			linedel.addText(ExportConstants.STRIKE_TYPES[cellattr.delLineType > 2 ? 1 : cellattr.delLineType]); // 删除线
		}
		if (cellattr.hasUType) {
			Element lineType = fontElement.addElement(new QName("\u4e0b\u5212\u7ebf_4136", this.textNamespace));// 增加下划线根元素
			// The underline style is written through the same style mapping that border lines use.
			this.writeBorderStyle(lineType, cellattr.underLineType);
			if (cellattr.hasUColor) {
				lineType.addAttribute("\u989c\u8272_412F", ValueParser.colorToString(cellattr.underLineColor));
				// 下划线颜色
			}
			// Underline type 1 additionally sets this flag attribute.
			if (cellattr.underLineType == 1) {
				lineType.addAttribute("\u662f\u5426\u5b57\u4e0b\u5212\u7ebf_4139", "true");
				// 是否字下划线
			}
		}
		// Effects 4 and 8 become one element (8 picks EMBOSS_TYPES[1], 4 picks [0]). Effects 1 and
		// 2 each add one flag element, 3 adds both, and other values add nothing.
		if (cellattr.hasFontEffect && (cellattr.fontEffect == 4 || cellattr.fontEffect == 8)) {
			Element emboss = fontElement.addElement(new QName("\u6d6e\u96d5_413F", this.textNamespace));
			//字体效果
			int flag = cellattr.fontEffect == 8 ? 1 : cellattr.fontEffect == 4 ? 0 : 2;
			emboss.addText(ExportConstants.EMBOSS_TYPES[flag]);
		} else if (cellattr.hasFontEffect && cellattr.fontEffect == 1) {
			fontElement.addElement(new QName("\u662f\u5426\u9634\u5f71_4140", this.textNamespace)).addText("true");
		} else if (cellattr.hasFontEffect && cellattr.fontEffect == 2) {
			fontElement.addElement(new QName("\u662f\u5426\u7a7a\u5fc3_413E", this.textNamespace)).addText("true");
		} else if (cellattr.hasFontEffect && cellattr.fontEffect == 3) {
			fontElement.addElement(new QName("\u662f\u5426\u9634\u5f71_4140", this.textNamespace)).addText("true");
			fontElement.addElement(new QName("\u662f\u5426\u7a7a\u5fc3_413E", this.textNamespace)).addText("true");
		}
		// Caps value 2 maps to CAPS_TYPES[0] and 1 maps to [1]. Other values add no element.
		if (cellattr.hasCaps && (cellattr.caps == 2 || cellattr.caps == 1)) {
			Element upperlower = fontElement.addElement(new QName("\u9192\u76ee\u5b57\u4f53\u7c7b\u578b_4141",
					this.textNamespace));// 大小写
			if (cellattr.caps == 2) {
				upperlower.addText(ExportConstants.CAPS_TYPES[0]);
			} else if (cellattr.caps == 1) {
				upperlower.addText(ExportConstants.CAPS_TYPES[1]);
			}
		}
		// supSub 1 and 2 pick the first and second SCRIPT_TYPES entries. Any other value adds
		// nothing.
		if (cellattr.hasSupSub) {
			Element superSubText;
			if (cellattr.supSub == 1) {
				superSubText = fontElement.addElement(new QName("\u4e0a\u4e0b\u6807\u7c7b\u578b_4143", this.textNamespace));// 上标文本
				superSubText.addText(ExportConstants.SCRIPT_TYPES[0]);
			} else if (cellattr.supSub == 2) {
				superSubText = fontElement.addElement(new QName("\u4e0a\u4e0b\u6807\u7c7b\u578b_4143", this.textNamespace));// 下标文本
				superSubText.addText(ExportConstants.SCRIPT_TYPES[1]);
			}
		}
	}

	/**
	 * Width and height are counts, not end positions. A 3-column, 2-row block starting at column
	 * 0, row 0 is passed as 0, 0, 3, 2 and prefixed with the quoted sheet name and an exclamation
	 * mark.
	 */
	private String buildRangeRef(String sheetName, int col, int row, int width, int height) {
		return "'" + sheetName + "'" + "!" + SheetUtils.toRangeAddress(col, row, width, height);
	}

	/**
	 * The line style is always written. Width is written only when it is non-negative and colour
	 * only when it is non-null.
	 */
	private void writeBorder(Element lineEle, int type, float width, Color color) {
		this.writeBorderStyle(lineEle, type);//边框线型
		// 宽度
		if (width >= 0.0F) {
			lineEle.addAttribute("\u5bbd\u5ea6_C60F", Float.toString(width));
		}
		// 颜色
		if (color != null) {
			String colortext = ValueParser.colorToString(color);
			lineEle.addAttribute("\u989c\u8272_C611", colortext);
		}
	}

	/**
	 * Maps stored filter types to FILTER_TYPES labels. Types 8, 9 and 10 share one label, and any
	 * other type gives null. writeCondition only calls this for the listed types.
	 */
	private String conditionTypeName(int type) {
		switch (type) {
			case 5:
				return ExportConstants.FILTER_TYPES[0];
			case 6:
				return ExportConstants.FILTER_TYPES[1];
			case 2:
				return ExportConstants.FILTER_TYPES[2];
			case 3:
				return ExportConstants.FILTER_TYPES[3];
			case 8:
			case 9:
			case 10:
				return ExportConstants.FILTER_TYPES[4];
			default:
				return null;
		}
	}

	/**
	 * Writes one style element with id, name and type, then font, alignment, number, border and
	 * fill children. Children that end up empty are detached at the end. With isAll false,
	 * alignment and number format are skipped and the font holds only overrides.
	 */
	private void writeCellStyle(DCellAttr cellattr, String id, String name, String type,
								boolean isAll) {
		Element cellElement = this.cellStyleSetElement.addElement(new QName("\u5355\u5143\u683c\u5f0f\u6837_9916", this.cellStyleNamespace));
		cellElement.addAttribute("\u6807\u8bc6\u7b26_E7AC", id);//标识符
		cellElement.addAttribute("\u540d\u79f0_E7AD", name);//名称
		cellElement.addAttribute("\u7c7b\u578b_E7AE", type);// 类型
		// 字体格式
		Element font = cellElement.addElement(new QName("\u5b57\u4f53\u683c\u5f0f_E7A7", this.sheetNamespace));
		// 对齐样式
		Element align = cellElement.addElement(new QName("\u5bf9\u9f50\u683c\u5f0f_E7A8", this.sheetNamespace));
		// 数字样式
		Element number = cellElement.addElement(new QName("\u6570\u5b57\u683c\u5f0f_E7A9", this.sheetNamespace));
		// 增加数字分类及格式码的属性
		if (isAll) {
			String[] categories = ExportConstants.NUMBER_CATEGORIES;
			// numberIndex selects the category name. A null format code falls back to the first
			// category string.
			number.addAttribute("\u5206\u7c7b\u540d\u79f0_E740", categories[cellattr.numberIndex]);
			String onumber = cellattr.numberFormat;
			number.addAttribute("\u683c\u5f0f\u7801_E73F",
					onumber == null ? categories[0] : onumber);
		}
		// 写边框属性
		Element border = cellElement.addElement(new QName("\u8fb9\u6846_4133", this.sheetNamespace));// 边框
		// Borders are written before fill and font, but element order in the output follows the
		// order the children were added above.
		this.writeBorders(border, cellattr);
		//区域样式的填充特效
		if (cellattr.hasFillEffect && cellattr.fillIndex > 0) {
			Element linearShade = cellElement.addElement(new QName("\u586b\u5145_E7A3", this.sheetNamespace));
			((ShapeExporter) fieldHandler).writeFill(linearShade, colorTable, 268435479, cellattr.fillIndex);
			// 没有填充内容时去掉
			if (linearShade.elements().size() == 0) {
				linearShade.detach();
			}
		}
		this.writeFont(font, cellattr, isAll);// 字体

		if (isAll) {
			this.writeCellAlign(align, cellattr);// 对齐属性根节点
		}

		// The ids of styles that request extra indent are collected in addIndentStyles.
		if (cellattr.isAddIndent) {
			if (this.addIndentStyles == null) {
				this.addIndentStyles = new Vector<String>();
			}
			this.addIndentStyles.addElement(id);
		}

		if (font.elements().size() == 0) {
			font.detach();
		}
		if (align.elements().size() == 0) {
			align.detach();
		}
		// The number element is kept only when it holds both attributes, and that happens only
		// when isAll is true.
		if (number.attributeCount() != 2) {
			number.detach();
		}
		if (border.elements().size() == 0) {
			border.detach();
		}
	}

	/**
	 * Returns {rowCount, columnCount} for the first merge range whose top-left is exactly (row,
	 * col). It returns null when no merge starts there, including for cells inside a merge but
	 * away from its corner.
	 */
	private int[] findMergeSpan(Vector<BasicRange> currentMerge, int row, int col) {
		if (currentMerge != null) {
			int mergesize = currentMerge.size();
			if (mergesize > 0) {
				for (int index = 0; index < mergesize; index++) {
					BasicRange mergerange = currentMerge.get(index);
					int srow = mergerange.getStartRow();
					int scol = mergerange.getStartColumn();
					if (srow == row && scol == col) {
						return new int[]{mergerange.getRowCount(), mergerange.getColumnCount()};
					}
				}

			}
		}
		return null;
	}

	/**
	 * 创建区域集的字符串， 多个区域间用逗号","隔开。
	 *
	 * @param filterRange 区域信息
	 * @return String 区域的字符串
	 */
	private String rangeListText(BasicRange[] filterRange) {
		// Each non-null range is appended after a leading comma, and the first comma is dropped at
		// the end. Two ranges give "r1,r2", and an array of only nulls gives an empty string.
		int tranges = filterRange.length;
		StringBuffer srangesBuf = new StringBuffer();
		for (int i = 0; i < tranges; i++) {
			BasicRange range = filterRange[i];
			if (range != null) {
				srangesBuf.append(",");
				srangesBuf.append(SheetUtils.toRangeAddress(range.getStartColumn(), range.getStartRow(),
						range.getColumnCount(), range.getRowCount()));
			}
		}
		return srangesBuf.length() > 1 ? srangesBuf.substring(1) : "";
	}

	/**
	 * 判断是否为非空段落元素
	 *
	 * @param docrow   文档数据行对象
	 * @param sheetrow 工作表索引
	 * @param sheetcol 当前列
	 * @param sheet    文档数据表格对象
	 * @return
	 */
	private boolean hasCellText(Object[] docrow, int sheetrow, int sheetcol, DoorsSheet sheet) {
		// Each sheet owns three consecutive slots in the header or footer row. Sheet 2, part 1
		// reads slot 2 * 3 + 1 = 7. A slot at or past the row's last element counts as empty.
		int floclen = sheetrow * 3 + sheetcol;
		if (floclen >= docrow.length - 1) {
			return false;
		}
		// A null block counts as empty. Any block spanning more than one row counts as text
		// without being inspected.
		BasicRange doctext = (ComposeElement) docrow[floclen];
		if (doctext == null) {
			return false;
		}
		int rowsindoc = doctext.getStartRow();
		int rownums = doctext.getEndRow() - rowsindoc;
		// A block whose end is at most one row past its start is inspected. If its paragraph row
		// holds a single text of just CR or LF, the part counts as empty.
		if (rownums == 1 || rownums == 0) {
			Object[] objs = sheet.getSingleRowObjectForFC(rowsindoc);
			if (objs == null) {
				return false;
			}
			// Only when the paragraph row's data length is 2 is its text in slot 1 examined for a
			// lone line break.
			if (sheet.getRowDataLength(rowsindoc) == 2) {
				char[] txt = ((Text) objs[1]).getText().toCharArray();
				if (txt.length == 1 && ('\r' == txt[0] || '\n' == txt[0])) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 写高级筛选集
	 */
	private void writeAdvancedFilter(Element sheetelement, String vcaddr) throws Exception {
		// Only one advanced filter per sheet is exported, in its own filter set element.
		AdvancedFilterSource filter = this.currentSheet.getAdvancedFilter();
		if (filter == null) {
			return;
		}
		Element filterelement = sheetelement.addElement(new QName("\u7b5b\u9009\u96c6_E83A", this.sheetNamespace))// 筛选集
				.addElement(new QName("\u7b5b\u9009_E80F", this.sheetNamespace));// 筛选
		// The advanced filter uses FILTER_KINDS[1], and the autofilter in writeAutoFilter uses
		// [0].
		filterelement.addAttribute("\u7c7b\u578b_E83B", ExportConstants.FILTER_KINDS[1]);

		// 目标区域
		CellRange list = filter.getListRange();
		// List range bounds are inclusive, so columns 2..5 give width 4.
		String rangeaddress =
				this.buildRangeRef(vcaddr, list.getFirstCol(), list.getFirstRow(),
						list.lastCol - list.firstCol + 1, list.lastRow - list.firstRow + 1);
		filterelement.addElement(new QName("\u8303\u56f4_E810", this.sheetNamespace)).addText(rangeaddress);
		// 条件区域
		CellRange range = filter.getCriteriaRange();
		if (range != null) {
			int scol = range.getFirstCol();
			int srow = range.getFirstRow();
			int ecol = range.getLastCol();
			int erow = range.getLastRow();
			// Criteria and output ranges are written only when all four bounds are set. -1 in any
			// of them leaves the element out.
			if (scol != -1 && srow != -1 && ecol != -1 && erow != -1) {
				rangeaddress = this.buildRangeRef(vcaddr, scol, srow, ecol - scol + 1, erow - srow + 1);
				filterelement.addElement(new QName("\u6761\u4ef6\u533a\u57df_E81A", this.sheetNamespace)).addText(
						rangeaddress);
			}
		}
		// 结果区域
		range = filter.getOutputRange();
		if (range != null) {
			int scol = range.getFirstCol();
			int srow = range.getFirstRow();
			int ecol = range.getLastCol();
			int erow = range.getLastRow();
			if (scol != -1 && srow != -1 && ecol != -1 && erow != -1) {
				rangeaddress = this.buildRangeRef(vcaddr, scol, srow, ecol - scol + 1, erow - srow + 1);
				filterelement.addElement(new QName("\u7ed3\u679c\u533a\u57df_E81B", this.sheetNamespace)).addText(
						rangeaddress);
			}
		}
	}

	/**
	 * 写数组公式，以单元为单位解析，
	 * 以当前工作表名称、行列号为参考，添加到区域公式集中。
	 */
	private void writeArrayFormula(int row, int col, SheetFormula simple) {
		// Without loaded array ranges nothing is written for the cell.
		if (this.arrayRanges == null) {
			return;
		}
		// Only the top-left anchor of an array range writes the entry. Other cells of the range
		// match nothing and return without output.
		for (int index = this.arrayRanges.length - 1; index >= 0; index--) {
			BasicRange range = this.arrayRanges[index];
			if (range == null || row != range.getStartRow() || col != range.getStartColumn()) {
				continue;
			}
			if (this.areaFormulaSetElement == null) {
				this.areaFormulaSetElement = this.workbookElement.addElement(new QName("\u533a\u57df\u516c\u5f0f\u96c6_B62F", this.borderNamespace));
			}
			Element actret = this.areaFormulaSetElement.addElement(new QName("\u533a\u57df\u516c\u5f0f_B630", this.borderNamespace));
			actret.addAttribute("\u7c7b\u578b_B633", "array"); // 公式类型
			String refer =
					this.buildRangeRef(this.currentSheet.getName(), range.getStartColumn(), range.getStartRow(), range.getColumnCount(),
							range.getRowCount());
			// The area formula entry holds the full range reference, computed from the range's
			// start, column count and row count.
			actret.addElement(new QName("\u533a\u57df_B631", this.borderNamespace)).addText(refer);
			//数组公式的有效区域
			String tableformula = this.currentSheet.revert(simple, row, col);
			// 去掉数组公式首尾的括号
			tableformula = tableformula.substring(1, tableformula.length() - 1);
			actret.addElement(new QName("\u516c\u5f0f_B632", this.borderNamespace)).addText(tableformula);
			return;
		}
	}

	/**
	 * 加载所有数组公式区域集的信息
	 */
	private void loadArrayRanges(DoorsSheet sheet) {
		// Reset first, so a sheet without array formulas does not reuse the previous sheet's
		// ranges.
		this.arrayRanges = null;
		// The column count of the array row is the number of ranges. Each cell of that row is a
		// BasicRange, copied into the same position.
		int arraycols = sheet.getColumnCount(213);
		if (arraycols == 0) {
			return;
		}
		this.arrayRanges = new BasicRange[arraycols];

		Object[] loadrow = sheet.getRowObject(213);
		for (--arraycols; arraycols >= 0; arraycols--) {
			this.arrayRanges[arraycols] = (BasicRange) loadrow[arraycols];
		}
	}

	/**
	 * 写自动筛选下所有筛选条件。
	 */
	private void writeFilterConditions(Element autofilter, int docrow, int col) throws Exception {
		// The stored row holds parallel arrays: filter types in slot 1 and condition row indices
		// in slot 2, one pair per column.
		Object[] singlerow = this.cellStore.getRowObject(docrow);
		if (singlerow == null) {
			return;
		}
		int[] lct = (int[]) singlerow[1];
		int[] rct = (int[]) singlerow[2];
		if (rct == null) {
			return;
		}
		IntList criteriaIDlist = null;
		// Entries are walked from last to first. col starts one past the range's last column and
		// drops by one per entry, so 3 entries with col 5 get columns 5, 4 and 3.
		for (int i = rct.length - 1; i >= 0; i--) {
			int filtertype = lct[i];
			// Type 0 means no condition on that column. It is skipped but still uses up a column
			// number.
			if (filtertype != 0) {
				Object[] right = this.cellStore.getRowObject(rct[i]);
				// Type 12 entries are not written here. Their entry position and condition row are
				// saved as pairs and stored in filterCriteria under the sheet id.
				if (filtertype == 12) {
					if (criteriaIDlist == null) {
						criteriaIDlist = new IntList();
					}
					criteriaIDlist.add(i);
					criteriaIDlist.add(rct[i]);
				} else {
					Element filterCriteria =
							autofilter.addElement(new QName("\u6761\u4ef6_E811", this.sheetNamespace));
					filterCriteria.addAttribute("\u5217\u53f7_E819", Integer.toString(col));
					this.writeCondition(filterCriteria, right, filtertype);
				}
			}
			col--;
		}
		if (criteriaIDlist != null && criteriaIDlist.size() > 0) {
			if (this.filterCriteria == null) {
				this.filterCriteria = new Hashtable<Integer, int[]>();
			}
			// A later call for the same sheet replaces the pairs stored earlier.
			this.filterCriteria.put(this.currentSheet.getID(), criteriaIDlist.toArray());
			criteriaIDlist.clear();
		}
	}

	/**
	 * 写自动筛选。
	 */
	private void writeAutoFilter(Element parent, String caddr) throws Exception {
		// The stored list holds row indices. The filter range is read only from the first row's
		// first object and is shared by every condition written below.
		int[] docrowitems = (int[]) this.cellStore.getCellObjectForFC(210, 9);
		//自动筛选区域信息的存储位置
		if (docrowitems == null) {
			return;
		}
		if (docrowitems.length == 0) {
			return;
		}
		// 筛选集
		Element filterset =
				parent.addElement(new QName("\u7b5b\u9009\u96c6_E83A", this.sheetNamespace));// 筛选集
		Element filterelement = filterset.addElement(new QName("\u7b5b\u9009_E80F", this.sheetNamespace));// 筛选
		filterelement.addAttribute("\u7c7b\u578b_E83B", ExportConstants.FILTER_KINDS[0]); // 筛选的类型
		// 范围
		Object[] rowvals = this.cellStore.getRowObject(docrowitems[0]);
		BasicRange range = (BasicRange) rowvals[0];
		String rangeaddress =
				this.buildRangeRef(caddr, range.getStartColumn(), range.getStartRow(),
						range.getColumnCount(), range.getRowCount());
		filterelement.addElement(new QName("\u8303\u56f4_E810", this.sheetNamespace)).addText(rangeaddress);

		// Each row's conditions are numbered from one past the last column of that shared range.
		for (int i = 0; i < docrowitems.length; i++) {
			this.writeFilterConditions(filterelement, docrowitems[i], range.getEndColumn() + 1);
		}
	}

	/**
	 * 写分页符集
	 */
	private void writePageBreaks(Element parent) {
		// Row and column breaks are read separately. The set element is created only when at least
		// one of the two lists is non-empty.
		int[] rowpageBreaks =
				(int[]) this.cellStore.getCellObjectForFC(201, 33);
		int[] colpageBreaks =
				(int[]) this.cellStore.getCellObjectForFC(201, 32);

		if ((colpageBreaks == null || colpageBreaks.length <= 0) &&
				(rowpageBreaks == null || rowpageBreaks.length <= 0)) {
			return;
		}
		Element pageSet =
				parent.addElement(new QName("\u5206\u9875\u7b26\u96c6_E81E", this.sheetNamespace));
		//写行分隔符
		if (rowpageBreaks != null) {
			int rowpeb = rowpageBreaks.length;
			if (rowpeb > 0) {
				for (int j = 0; j < rowpeb; j++) {
					Element seperate = pageSet.addElement(new QName("\u5206\u9875\u7b26_E81F", this.sheetNamespace));
					seperate.addAttribute("\u884c\u53f7_E820", String.valueOf(rowpageBreaks[j]));
				}
			}
		}
		//写列分隔符
		if (colpageBreaks != null) {
			int colpeb = colpageBreaks.length;
			if (colpeb > 0) {
				for (int i = 0; i < colpeb; i++) {
					Element seperate = pageSet.addElement(new QName("\u5206\u9875\u7b26_E81F", this.sheetNamespace));
					seperate.addAttribute("\u5217\u53f7_E821", String.valueOf(colpageBreaks[i]));
				}
			}
		}
	}

	/**
	 * 写条件格式化。
	 *
	 * @param docRow
	 * @param vCaddr
	 * @param condForm
	 */
	private void writeConditionalFormat(int docRow, String vCaddr,
										ConditionalFormat condForm) {
		if (condForm == null) {
			return;
		}
		// Slot 5 of the stored row lists the rows of the individual conditions.
		Object[] singlerow = this.cellStore.getRowObject(docRow);
		int len = ((int[]) singlerow[5]).length;

		// 写入节点
		Branch condition =
				this.condFormatSetElement
						.addElement(new QName("\u6761\u4ef6\u683c\u5f0f\u5316_B629", this.borderNamespace));
		Branch branchLevel = condition.addElement(new QName("\u533a\u57df\u96c6_B61A", this.borderNamespace));// 区域集
		//条件格式化的范围
		int frow = condForm.getFirstStartRow();
		int frowc = condForm.getRowCount();
		int fcol = condForm.getFirstStartColumn();
		int fcolc = condForm.getFirstRangeColumnCount();
		String range = this.buildRangeRef(vCaddr, fcol, frow, fcolc, frowc);
		branchLevel.addElement(new QName("\u533a\u57df_B61B", this.borderNamespace)).addText(range);
		int check = 0;
		//操作码
		int op = 0;
		Object first, second;
		// At most three conditions are written. Entries with a null first operand or an
		// unsupported type do not count toward that limit.
		for (int i = 0; i < len && check < 3; i++) {
			Object[] crows = this.cellStore.getRowObject(((int[]) singlerow[5])[i]);
			// A missing type or operator defaults to 0.
			int type = crows[1] != null ? (Integer) crows[1] : 0;
			op = crows[2] != null ? (Integer) crows[2] : 0;
			first = crows[3];
			if (first == null) {
				continue;
			}
			// Accepted entries are type 1, and type 0 with an operator in 0..7. Only type 0 adds
			// an operator element and may add a second operand.
			if (!(type == 0 && (op < 0 || op > 7)) && (type == 0 || type == 1)) {
				check++;            //最多写三个条件
				Element simpleCondition =
						condition.addElement(new QName("\u6761\u4ef6_B62B", this.borderNamespace));// 条件
				simpleCondition.addAttribute("\u7c7b\u578b_B673", ExportConstants.CONDITION_TYPES[type]);// 简单条件/公式
				if (type == 0) {
					simpleCondition.addElement(new QName("\u64cd\u4f5c\u7801_B62C", this.borderNamespace)).addText(
							ExportConstants.OPERATORS[op]);// 操作码
				}
				Element operationElement =
						simpleCondition.addElement(new QName("\u7b2c\u4e00\u64cd\u4f5c\u6570_B61E", this.borderNamespace));
				this.writeOperand(operationElement, first);
				if (type == 0 && crows[4] != null) {
					second = crows[4];
					operationElement =
							simpleCondition.addElement(new QName("\u7b2c\u4e8c\u64cd\u4f5c\u6570_B61F", this.borderNamespace));
					this.writeOperand(operationElement, second);
				}
				// A non-negative slot 5 names a differential style. Index 3 is written once as
				// CFSTYLE_3 with isAll false, and later conditions only reference that id.
				int differentid = crows[5] != null ? (Integer) crows[5] : -1;
				if (differentid > -1) {
					Element format =
							simpleCondition.addElement(new QName("\u683c\u5f0f_B62D", this.borderNamespace));
					String formatid = "CFSTYLE_" + differentid;
					if (this.condFormatStyles == null) {
						this.condFormatStyles = new IntObjectMap();
					}
					if (this.condFormatStyles.get(differentid) == null) {
						this.writeCellStyle(this.libSet.getCellAttr(differentid), formatid, formatid,
								ExportConstants.STYLE_TYPES[2], false);
						this.condFormatStyles.put(differentid, formatid);
					}
					format.addAttribute(new QName("\u5f0f\u6837\u5f15\u7528_B62E"), formatid);
					// 样式引用
				}
			}
		}
	}

	/**
	 * 写一个单元格
	 */
	private void writeCell(Element rowelement, CellModel gcell, int docRow, int col) {
		// Column numbers are written one-based, so column 0 becomes 1.
		Element cell = rowelement.addElement(new QName("\u5355\u5143\u683c_E7F2", this.sheetNamespace));
		cell.addAttribute("\u5217\u53f7_E7BC", Integer.toString(col + 1));
		// 获得当前单元格索引
		int index = gcell.getAttrIndex();
		// A known non-negative index uses its id directly. -1 falls back through row, column and
		// sheet style, then DEFSTYLE, and -2 uses DEFSTYLE. Any other unknown index gets no style
		// attribute.
		if (index < 0 || this.cellAttrs.get(index) == null) {
			if (index == -1) {
				// 依次取行、列、工作表的样式
				index = this.currentSheet.getRowAttrIndex(docRow);
				if (index == -1) {
					index = this.currentSheet.getColAttrIndex(col);
				}
				if (index == -1) {
					index = this.currentSheet.getAttrIndex();
				}
				if (index >= 0 && this.cellAttrs.get(index) != null) {
					cell.addAttribute("\u5f0f\u6837\u5f15\u7528_E7BD",
							this.styleIds.get(this.cellAttrs.get(index)));
				} else {
					cell.addAttribute("\u5f0f\u6837\u5f15\u7528_E7BD", "DEFSTYLE");
				}
			} else if (index == -2) {
				cell.addAttribute("\u5f0f\u6837\u5f15\u7528_E7BD", "DEFSTYLE");
			}
		} else {
			cell.addAttribute("\u5f0f\u6837\u5f15\u7528_E7BD",
					this.styleIds.get(this.cellAttrs.get(index)));// 样式引用
		}

		if (gcell != null) {
			// Only the top-left cell of a merge gets a merge element. Spans count extra cells, so
			// a merge 2 columns wide and 3 rows high writes 1 for columns and 2 for rows. A span
			// of 1 writes nothing.
			DCellAttr attr = this.currentSheet.getCellAttr(docRow, col);
			if (attr != null && attr.setMerge && attr.isMerge) {
				int[] mergeSpan = this.findMergeSpan(this.currentSheet.getMergeVector(), docRow, col);
				if (mergeSpan != null) {
					Element merge = cell.addElement(new QName("\u5408\u5e76_E7AF", this.sheetNamespace));
					if (mergeSpan[1] > 1) {
						merge.addAttribute("\u5217\u6570_E7B0", String.valueOf(mergeSpan[1] - 1));
					}
					if (mergeSpan[0] > 1) {
						merge.addAttribute("\u884c\u6570_E7B1", String.valueOf(mergeSpan[0] - 1));
					}
				}
			}
		}
		// The value is written after the style and merge data, so the data element follows the
		// merge element.
		this.writeCellValue(gcell, cell, docRow, col);

		// Hyperlinks and comments are only looked up for cells of this object type.
		if (((DoorsAttribute) gcell).getDoorsObjectType() == 2822400) {
			int hyperId = gcell.getExtAttrValue(0x7FCB);
			// Integer.MAX_VALUE from the extended attribute means the cell has no hyperlink.
			if (hyperId != Integer.MAX_VALUE) {
				int[] params = new int[]{-1, -1, hyperId};
				// Each linked cell takes a new id from nextHyperlinkId before the link is written.
				// The attribute is added only when writeHyperlink returns a non-null id.
				this.basePath = nextHyperlinkId();
				String id = this.writeHyperlink(params);
				if (id != null) {
					cell.addAttribute("\u8d85\u94fe\u63a5\u5f15\u7528_E7BE", id);
				}
			}
			// Comments were collected per sheet and are keyed by zero-based position, so row 4,
			// column 2 is looked up as r4c2.
			ShapeObject shapecomment = this.comments.get(
					"r" + Integer.toString(docRow) + "c" + Integer.toString(col));
			if (shapecomment != null) {
				Element comm = cell.addElement(new QName("\u6279\u6ce8_E7B7", this.sheetNamespace));
				//批注显示状态
				if (shapecomment.getCommentVisible() == 1) {
					comm.addAttribute("\u662f\u5426\u663e\u793a_E7B9", "true");
				}
				((ShapeExporter) fieldHandler).writeComment(this.currentSheet.getAuxSheet(), comm,
						shapecomment);
			}
		}
	}

	/**
	 * 写一个单元格的值
	 */
	private void writeCellValue(CellModel gcell, Element efatcell, int docRow, int col) {
		// A null value writes nothing, not even the data element.
		Object value = gcell.getCellValue();
		//取单元格的值
		if (value == null) {
			return;
		}
		// 写公式处理和单元格的值
		Element dataElement =
				efatcell.addElement(new QName("\u6570\u636e_E7B3", this.sheetNamespace));// 增加类型根元素
		// The value's class is mapped to a type code that selects how it is written. Codes that
		// are not listed get a data element with no type and no text.
		int typeitude = TypeRegistry.typeCodeOf(value.getClass());
		String cvalue = null;
		String type;
		switch (typeitude) {
			// The first three groups write value.toString() as text, with DATA_TYPES 1, 4 and 0
			// respectively.
			case -1879048210:
			case -1879048209:
			case -1879048208:
			case -1879048207:
				cvalue = value.toString();
				type = ExportConstants.DATA_TYPES[1];
				break;
			case -1879048203:
				cvalue = value.toString();
				type = ExportConstants.DATA_TYPES[4];
				break;
			case -1879048201:
				cvalue = value.toString();
				type = ExportConstants.DATA_TYPES[0];
				break;
			case 1:
			case 65536:
			case 1703936:
			case 1716224:
			case 1716480:
			case 3080192: {
				// Shape-like values are laid out as a cell shape and written by the shape
				// exporter. The data element stays without type or text.
				ShapeObject shape = FcShapeLayout.createCellShape(this.cellStore, this.currentSheet,
						this.cellAttrs, gcell, docRow, col, value, typeitude, true);
				if (shape != null) {
					((ShapeExporter) fieldHandler).writeCellShape(this.cellStore, efatcell, shape);
					// After export, the shape and data slots the layout pointed to are cleared in
					// the cell store. A negative pointer or Integer.MAX_VALUE means there is
					// nothing to clear.
					int copyIndex = shape.getShapePointer();
					if (copyIndex >= 0 && copyIndex != Integer.MAX_VALUE) {
						this.cellStore.modifyCellObject(26, copyIndex, null);
					}
					copyIndex = shape.getDataPointer();
					if (copyIndex >= 0 && copyIndex != Integer.MAX_VALUE) {
						this.cellStore.modifyCellObject(48, copyIndex, null);
					}
				}
				type = null;
				break;
			}
			case 995328:
				type = ExportConstants.DATA_TYPES[0];
				// Rich text is written as one sentence element per run, typed with DATA_TYPES[0].
				this.writeRichText(dataElement, (ComposeElement) value);
				break;
			case 2752512:
				// Error values are written as their common error string with DATA_TYPES[3].
				cvalue = ((FormulaCommonError) value).getCommonErrorString();
				type = ExportConstants.DATA_TYPES[3];
				break;
			case 2883584: {
				// The data type follows the cached result: numbers, strings, booleans and errors
				// map to DATA_TYPES 1, 0, 4 and 3. Any other result leaves the type out.
				SheetFormula simple = (SheetFormula) value;
				String shown = simple.toString();
				Object show = simple.getValue();
				if (show instanceof Double || show instanceof Long) {
					type = ExportConstants.DATA_TYPES[1];
				} else if (show instanceof String) {
					type = ExportConstants.DATA_TYPES[0];
				} else if (show instanceof Boolean) {
					type = ExportConstants.DATA_TYPES[4];
				} else if (show instanceof FormulaCommonError) {
					type = ExportConstants.DATA_TYPES[3];
				} else {
					type = null;
				}
				// Type 2 and type 3 formulas go into the workbook's area formula set, and the cell
				// keeps only the displayed text. Other types write the displayed text and the
				// reverted formula into the cell itself.
				int formulaType = simple.getFormulaType();
				if (formulaType == 2) {
					// 数组公式
					this.writeArrayFormula(docRow, col, simple);
					cvalue = shown;
				} else if (formulaType != 3) {
					if (shown != null) {
						dataElement.addElement(new QName("\u53e5_419D", this.textNamespace)).addElement(
								new QName("\u6587\u672c\u4e32_415B", this.textNamespace)).addText(shown);
					} else {
						cvalue = shown;
					}
					String content = this.currentSheet.revert(simple, docRow, col);
					dataElement.addElement(new QName("\u516c\u5f0f_E7B5", this.sheetNamespace)).addText(content);
					//公式
				} else {
					//表格公式
					this.writeTableFormula(docRow, col, simple);
					cvalue = shown;
				}
				break;
			}
			default:
				type = null;
				break;
		}
		// Most branches set cvalue, and it is written here as one sentence holding a single text
		// run.
		if (cvalue != null) {
			dataElement.addElement(new QName("\u53e5_419D", this.textNamespace)).addElement(
					new QName("\u6587\u672c\u4e32_415B", this.textNamespace)).addText(cvalue);
		}
		if (type != null) {
			dataElement.addAttribute("\u7c7b\u578b_E7B6", type);// 类型
		}
	}

	/**
	 * 写一列数据
	 */
	private void writeColumn(Element parent, CellModel gcell, int col, int maxCol,
							 int sheetColWidth) {
		int lens = 0;
		RowColumnFormat format = this.currentSheet.getColumnHeader(col);
		//取col位置处的列头属性
		double w = sheetColWidth;
		boolean isHide = false;                        // 是否隐藏
		boolean isAdapt = false;
		// Runs of equal adjacent column headers are collapsed. A column equal to its left
		// neighbour returns without output, and the first column of a run counts the columns that
		// follow it.
		if (format != null) {
			if (col > 0) {
				RowColumnFormat prev = this.currentSheet.getColumnHeader(col - 1);
				if (prev != null && prev.equals(format)) {
					return;//相邻两列相同时，只写最前面一列
				}
			}
			lens = 1;
			// lens counts the run including this column and is then reduced by one. Zero-based
			// columns 3, 4 and 5 give one element numbered 4 with a span of 2.
			if (col < maxCol - 1) {
				RowColumnFormat rxf1 = this.currentSheet.getColumnHeader(col + 1);
				for (; rxf1 != null && rxf1.equals(format); rxf1 = this.currentSheet.getColumnHeader(col + lens)) {
					lens++;//相邻列长
				}
			}
			lens--;                            //lens=1 为只有一列
			isHide = format.isHide();
			w = format.getColumnWidth(true);
			// A non-positive width takes the sheet default unless it is exactly 0 on a visible
			// column. Hidden columns and negative widths get the default, while a visible zero
			// width is kept.
			if (w <= 0 && (isHide || w != 0)) {
				w = sheetColWidth;
			}
			// When isManualModify is false, the column is marked for automatic width below.
			isAdapt = format.isManualModify();
		}

		Element columnElement = parent.addElement(new QName("\u5217_E7EC", this.sheetNamespace));
		columnElement.addAttribute("\u5217\u53f7_E7ED", Integer.toString(col + 1));
		if (isHide) {
			columnElement.addAttribute("\u662f\u5426\u9690\u85cf_E73C", "true");
			// 隐藏
		}
		columnElement
				.addAttribute("\u5217\u5bbd_E7EE",
						Double.toString(NumberUtil.convert(w)));
		// 列宽
		int index = gcell.getAttrIndex();
		//单元格索引
		if (index >= 0 && this.cellAttrs.get(index) != null) {
			// A column with a known style references its id. When that style is merged and a merge
			// starts at (0, col), a clone of it is also set as the format of cell (0, col).
			columnElement.addAttribute("\u5f0f\u6837\u5f15\u7528_E7BD",
					this.styleIds.get(this.cellAttrs.get(index)));
			DCellAttr attr = (DCellAttr) this.cellAttrs.get(index);
			if (attr.setMerge && attr.isMerge) {
				int[] mergeSpan = this.findMergeSpan(this.currentSheet.getMergeVector(), 0, col);
				if (mergeSpan != null) {
					this.currentSheet.setCellFormat(0, col, (DCellAttr) attr.clone(), false);
				}
			}
		} else {
			// Otherwise the sheet style is referenced if it is known, and DEFSTYLE if not.
			int defattr = this.currentSheet.getAttrIndex();
			columnElement.addAttribute("\u5f0f\u6837\u5f15\u7528_E7BD",
					defattr >= 0 && this.cellAttrs.get(defattr) != null ?
							this.styleIds.get(this.cellAttrs.get(defattr)) : "DEFSTYLE");// 样式引用
		}
		// The span attribute appears only when later columns were collapsed into this one.
		if (lens > 0) {
			columnElement.addAttribute("\u8de8\u5ea6_E7EF", Integer.toString(lens));// 跨多少个列
		}
		if (!isAdapt) {
			columnElement.addAttribute("\u662f\u5426\u81ea\u9002\u5e94\u5217\u5bbd_E7F0", "true");
		}
	}

	/**
	 * 写电子表格的控制选项。
	 */
	private void writeWorkbookSettings() throws Exception {
		// workbookElement must exist before any sheet code adds validation, conditional format or
		// area formula sets to it, so this runs before writeSheets.
		this.workbookElement = this.rootElement.addElement(new QName("\u7535\u5b50\u8868\u683c_B66C", this.borderNamespace));// 电子表格
		boolean flagA = SheetOptions.isPrecisionAsDisplayed(this.workBook.getParent());
		if (flagA) {
			this.workbookElement.addElement(new QName("\u7cbe\u786e\u5ea6\u662f\u5426\u4ee5\u663e\u793a\u503c\u4e3a\u51c6_B613",
					this.borderNamespace)).addText("true");
		}
		//1904年
		boolean flagB = SheetOptions.isDate1904(this.workBook.getParent());
		// The 1904 system maps to DATE_SYSTEMS[0] and the other to [1]. The element is always
		// written.
		if (flagB) {
			this.workbookElement.addElement(new QName("\u65e5\u671f\u7cfb\u7edf_B614", this.borderNamespace)).addText(
					ExportConstants.DATE_SYSTEMS[0]);
		} else {
			this.workbookElement.addElement(new QName("\u65e5\u671f\u7cfb\u7edf_B614", this.borderNamespace)).addText(
					ExportConstants.DATE_SYSTEMS[1]);
		}

		//计算设置
		Element calc = this.workbookElement.addElement(new QName("\u8ba1\u7b97\u8bbe\u7f6e_B615", this.borderNamespace));
		// Without iterative calculation, only an iteration count of 100 is written and the
		// tolerance is left out.
		boolean calcIterative = SheetOptions.getRecalcFlag();//迭代计算
		if (calcIterative) {
			calc.addAttribute("\u8fed\u4ee3\u6b21\u6570_B616",
					String.valueOf(SheetOptions.getRowLimit(this.workBook.getParent())));//迭代次数
			calc.addAttribute("\u504f\u5dee\u503c_B617",
					String.valueOf(SheetOptions.getTolerance(this.workBook.getParent())));//偏差值
		} else {
			calc.addAttribute("\u8fed\u4ee3\u6b21\u6570_B616", "100");
		}

		//是否R1C1引用样式
		boolean flagR1C1 = SheetOptions.isR1C1RefMode();
		// The R1C1 flag is always written, as true or false.
		this.workbookElement.addElement(new QName("\u662f\u5426RC\u5f15\u7528_B634", this.borderNamespace)).addText(
				flagR1C1 ? "true" : "false");
		//电子表格是否显示工作表标签
		boolean flagH = SheetOptions.isShowTabsBar();
		// The tab bar and scrollbar elements are written only when they are hidden.
		if (!flagH) {
			this.workbookElement
					.addElement(new QName("\u662f\u5426\u663e\u793a\u5de5\u4f5c\u8868\u6807\u7b7e_B635",
							this.borderNamespace)).addText("false");
		}
		//是否显示水平滚动条
		boolean flagS = SheetOptions.isHorizontalBarVisible(0);
		if (!flagS) {
			this.workbookElement.addElement(new QName("\u662f\u5426\u663e\u793a\u6c34\u5e73\u6eda\u52a8\u6761_B636", this.borderNamespace)).addText("false");
		}
		//是否显示垂直滚动条
		boolean flagG = SheetOptions.isVerticalBarVisible(0);
		if (!flagG) {
			this.workbookElement.addElement(new QName("\u662f\u5426\u663e\u793a\u5782\u76f4\u6eda\u52a8\u6761_B637", this.borderNamespace)).addText("false");
		}
	}

	/**
	 * 写复杂文本，每个文本段写为一个句元素
	 *
	 * @param dataElement  数据元素
	 * @param cmplxElement 复杂文本对象
	 */
	private void writeRichText(Element dataElement, ComposeElement cmplxElement) {
		// Null or empty text writes nothing.
		if (cmplxElement == null) {
			return;
		}
		String text = cmplxElement.getText();
		if (text == null || text.length() == 0) {
			return;
		}
		// Paragraph rows run from the start row up to, but not including, the end row. In each row
		// slot 0 is skipped, and every later slot is a run with its own text and attributes.
		int para = cmplxElement.getStartParaRow(null);
		int endpara = cmplxElement.getEndParaRow(null);
		for (; para < endpara; para++) {
			int strNum = this.cellStore.getRowDataLength(para);
			for (int i = 1; i < strNum; i++) {
				Element2 element =
						(Element2) this.cellStore.getCellObjectForFC(para, i);
				String plainText = element.getText();
				AttributeSet2 attrSet = element.getAttributes();
				Element par = dataElement.addElement(new QName("\u53e5_419D", this.textNamespace));
				// Each run becomes a sentence whose properties come from the run's attributes,
				// followed by one text element.
				this.writeParaProperties(par, attrSet, false);
				Element writer =
						par.addElement(new QName("\u6587\u672c\u4e32_415B", this.textNamespace));
				writer.addText(plainText);
				// 输出文本
			}
		}
	}

	/**
	 * 写各种条件
	 */
	private void writeCondition(Element parent, Object[] right, int type) throws Exception {

		// Ordinary conditions take their labels from conditionTypeName. The value comes from slot
		// 1 for most types, from fixed FILTER_VALUES for 8 and 9, and from slot 4 for 10.
		if (type == 5 || type == 6 || type == 3 || type == 2 || type == 8 || type == 9 || type == 10) {
			Element conditon = parent.addElement(new QName("\u666e\u901a_E812", this.sheetNamespace));
			conditon.addAttribute("\u7c7b\u578b_E7B6", this.conditionTypeName(type));
			String inVal;
			if (type != 8 && type != 9 && type != 10) {
				inVal = right[1].toString();
			} else if (type == 8) {
				inVal = ExportConstants.FILTER_VALUES[0];
			} else if (type == 9) {
				inVal = ExportConstants.FILTER_VALUES[1];
			} else {
				inVal = right[4].toString();
			}
			conditon.addAttribute("\u503c_E813", inVal);

		}
		//按背景色筛选
		else if (type == 11) {
			// Type 11 filters by background colour. Both flags set writes no, a set colour flag
			// writes the colour of the colour-table entry in slot 9, and otherwise nothing is
			// added.
			boolean boolCell = (Boolean) right[8]; // 指定背景色
			boolean boolCellIntent = (Boolean) right[10];// 无背景色
			Element backColor;
			String filterBackColor;
			if (boolCell && boolCellIntent) {
				backColor = parent.addElement(new QName("\u989c\u8272_E818", this.sheetNamespace));// 背景色
				filterBackColor = "no";
			} else if (boolCell) {
				int index = (Integer) right[9];
				Color color = FillPaintKit.getFillColor(this.colorTable, 268435479, index);
				filterBackColor = ValueParser.colorToString(color);
				backColor = parent.addElement(new QName("\u989c\u8272_E818", this.sheetNamespace));// 背景色
			} else {// 未指定背景色
				return;
			}
			backColor.addText(filterBackColor);

		} else {
			// Remaining types are custom filters. Slot 5 picks the join, and the operator/value
			// pairs in slots 3-4 and 6-7 are each written only when the operator is positive.
			Element autoFilter = parent.addElement(new QName("\u81ea\u5b9a\u4e49_E814", this.sheetNamespace));
			autoFilter.addAttribute("\u7c7b\u578b_E83C", ((Boolean) right[5]).booleanValue() ?
					ExportConstants.FILTER_JOINS[0] : ExportConstants.FILTER_JOINS[1]);

			int op1 = (Integer) right[3];
			String val1 = right[4].toString();
			if (op1 > 0 && val1 != null) {// 是否有效筛选
				this.writeOperator(autoFilter, op1, val1);
			}
			int op2 = (Integer) right[6];
			String val2 = right[7].toString();
			if (op2 > 0 && val2 != null) {// 是否有效筛选
				this.writeOperator(autoFilter, op2, val2);
			}
		}
	}

	/**
	 * 写所有条件格式化
	 */
	private void writeConditionalFormats() {
		// Stored conditional-format rows are paired by position with the sheet's ConditionalFormat
		// vector, up to the shorter length. Four rows and three formats write three.
		int[] docrowconditional =
				(int[]) this.cellStore.getCellObjectForFC(210, 7);
		//条件格式化设置信息的存储位置
		if (docrowconditional == null) {
			return;
		}
		if (docrowconditional.length == 0) {
			return;
		}

		// The set element is created once for the whole workbook and reused by later sheets. It is
		// created even when the sheet's vector turns out to be null.
		if (!this.hasCondFormatSet) {// 第一次则创建
			this.condFormatSetElement =
					this.workbookElement
							.addElement(new QName("\u6761\u4ef6\u683c\u5f0f\u5316\u96c6_B628", this.borderNamespace));
			this.hasCondFormatSet = true;
		}
		Vector<ConditionalFormat> vector = this.currentSheet.getConditionalFormatVector();
		if (vector == null) {
			return;
		}
		int min = Math.min(docrowconditional.length, vector.size());
		for (int i = 0; i < min; i++) {
			this.writeConditionalFormat(docrowconditional[i], this.currentSheet.getName(),
					vector.elementAt(i));
		}
	}

	/**
	 * 写所有数据验证属性
	 */
	private void writeValidations() {
		// Stored validation rows are paired by position with the sheet's validation vector, up to
		// the shorter length, as for conditional formats.
		int[] docrowvalidation =
				(int[]) this.cellStore.getCellObjectForFC(210, 10);
		//数据验证设置信息的存储位置
		if (docrowvalidation == null) {
			return;
		}
		if (docrowvalidation.length == 0) {
			return;
		}
		// Created once for the workbook, by the first sheet that has validation rows.
		if (!this.hasValidationSet) {// 第一次则创建
			this.validationSetElement =
					this.workbookElement.addElement(new QName("\u6570\u636e\u6709\u6548\u6027\u96c6_B618", this.borderNamespace));
			this.hasValidationSet = true;
		}
		Vector vector = this.currentSheet.getValidationVector();
		if (vector == null) {
			return;
		}
		int min = Math.min(docrowvalidation.length, vector.size());
		for (int i = 0; i < min; i++) {
			this.writeValidation(docrowvalidation[i], this.currentSheet.getName(),
					(ValidationRange) vector.elementAt(i));
		}
	}

	/**
	 * 写合并计算。
	 */
	private void writeMergeCalc(Element parent, int[] docrowditems) {
		// Flags are written first, then one data reference per stored row.
		Element calc = parent.addElement(new QName("\u5408\u5e76\u8ba1\u7b97_E802", this.sheetNamespace));
		this.writeMergeCalcFlags(calc);
		int len = docrowditems.length;
		for (int i = 0; i < len; i++) {
			Element ref =
					calc.addElement(new QName("\u6570\u636e\u5f15\u7528_E803", this.sheetNamespace));
			Object[] right = this.cellStore.getRowObject(docrowditems[i]);
			// Slot 2 set to false marks an external reference, which also adds the file name from
			// slot 6.
			Object isinside = right[2];
			if ((isinside instanceof Boolean) && !(Boolean) isinside) {
				ref.addAttribute("\u662f\u5426\u5916\u90e8\u5f15\u7528_E804", "true");
			}
			// Slot 5 supplies the path and defaults to an empty string.
			String path = right[5] == null ? "" : right[5].toString();
			ref.addAttribute("\u8def\u5f84_E805", path);
			if ((isinside instanceof Boolean) && !(Boolean) isinside) {
				ref.addAttribute("\u6587\u4ef6\u540d_E806", right[6].toString());
			}
			// Slot 0 holds top row, bottom row, left column, right column. {1, 4, 0, 2} gives a
			// block at column 0, row 1 that is 3 wide and 4 high.
			int[] rangeitem = (int[]) right[0];
			String range = SheetUtils.toRangeAddress(rangeitem[2], rangeitem[0], rangeitem[3] - rangeitem[2] + 1, rangeitem[1] - rangeitem[0] + 1);
			ref.addAttribute("\u533a\u57df_E807", range);

			// An internal reference with slot 4 true also gets a name, read from slot 5 and
			// defaulting to a single space.
			if ((right[4] instanceof Boolean) && (Boolean) right[4] && (isinside instanceof Boolean) &&
					(Boolean) isinside) {
				String name = right[5] == null ? " " : right[5].toString();
				ref.addAttribute("\u540d\u79f0_E774", name);
			}
			// The sheet name from slot 8 defaults to a single space.
			String sheetname = right[8] == null ? " " : (right[8].toString());
			ref.addAttribute("\u5de5\u4f5c\u8868\u540d_E808", sheetname);
		}
	}

	/**
	 * 写合并计算标记属性。
	 */
	private void writeMergeCalcFlags(Element parent) {
		// 是否最左列
		Object colflag = this.cellStore.getCellObjectForFC(221, 4);
		// Each flag is written only when it is a Boolean true. Any other value is ignored.
		if ((colflag instanceof Boolean) && (Boolean) colflag) {
			parent.addAttribute("\u662f\u5426\u6700\u5de6\u5217_E80A", "true");
		}
		// 是否首行
		Object rowflag = this.cellStore.getCellObjectForFC(221, 3);
		if ((rowflag instanceof Boolean) && (Boolean) rowflag) {
			parent.addAttribute("\u662f\u5426\u9996\u884c_E809", "true");
		}
		// 是否同步数据源
		Object copyflag = this.cellStore.getCellObjectForFC(221, 5);
		if ((copyflag instanceof Boolean) && (Boolean) copyflag) {
			parent.addAttribute("\u662f\u5426\u540c\u6b65\u6570\u636e\u6e90_E80B", "true");
		}
		// 函数
		Object funcobj = this.cellStore.getCellObjectForFC(221, 2);
		if (funcobj != null) {
			// The function code is parsed from text with 0 as the fallback. It is dropped when it
			// falls outside CONSOLIDATE_FUNCTIONS.
			int func = NumberParser.parseInt(funcobj.toString(), 0);
			if (func >= 0 && func < ExportConstants.CONSOLIDATE_FUNCTIONS.length) {
				parent.addAttribute("\u51fd\u6570_E80C", ExportConstants.CONSOLIDATE_FUNCTIONS[func]);
			}
		}
	}

	/**
	 * 写错误单元格打印方式
	 */
	private void writeErrorPrint(Element parent, DoorsUnitUtil printattrs) {
		// Modes 1, 2 and 3 map to blank, dash and na. Any other value writes none.
		byte printmode = printattrs.getErrorPrintMode();
		String mode =
				(printmode == 1 ? "blank" : (printmode == 2 ? "dash" : (printmode == 3 ? "na" : "none")));
		parent.addElement(new QName("\u9519\u8bef\u5355\u5143\u683c\u6253\u5370\u65b9\u5f0f_E7D0",
				this.sheetNamespace)).addText(mode);
	}

	/**
	 * Drops the saved custom filter pairs once all sheets are written, leaving the field null.
	 */
	private void clearFilterMap() throws Exception {
		if (this.filterCriteria != null) {
			this.filterCriteria.clear();
			this.filterCriteria = null;
		}
	}

	/**
	 * 写分组集
	 */
	private void writeGroups(Element sheet) {
		// Outline depths for rows and columns. When both are below 1, no group set is written.
		Integer integer = (Integer) this.cellStore.getCellObjectForFC(217, 3);
		int rowmax = integer != null ? integer.intValue() : 0;
		integer = (Integer) this.cellStore.getCellObjectForFC(218, 3);
		int colmax = integer != null ? integer.intValue() : 0;
		if (colmax < 1 && rowmax < 1) {
			return;
		}
		Element groups =
				sheet.addElement(new QName("\u5206\u7ec4\u96c6_E7F6", this.sheetNamespace));
		Element group, grouprow;
		int count, s, e;
		// The below and right summary attributes come from the workbook's row and column selected
		// flags for this sheet.
		boolean levelhidden = this.workBook.getRowSelectedFlag(this.cellStore);
		groups.addAttribute("\u6807\u8bb0\u662f\u5426\u5728\u6570\u636e\u4e0b\u65b9_E838",
				Boolean.toString(levelhidden));
		levelhidden = this.workBook.getColumnSelectedFlag(this.cellStore);
		groups.addAttribute("\u6807\u8bb0\u662f\u5426\u5728\u6570\u636e\u53f3\u4fa7_E839",
				Boolean.toString(levelhidden));
		// Column groups are written before row groups.
		if (colmax > 0) {
			integer = (Integer) this.cellStore.getCellObjectForFC(218, 2);
			// The group count comes from slot 2, or from the row length minus the 5 leading slots
			// when slot 2 is absent. Group entries start at slot 5.
			count = integer != null ? integer.intValue() : this.cellStore.getRowLength(218) - 5;
			for (int i = 0; i < count; i++) {
				int[] colinfo = (int[]) this.cellStore.getCellObjectForFC(218, i + 5);
				if (colinfo == null) {
					continue;
				}
				// Stored starts and ends are zero-based and written one-based, so {2, 5, ...}
				// becomes 3 to 6. The 2 bit of slot 3 marks the group hidden.
				s = colinfo[0] + 1;
				e = colinfo[1] + 1;
				group = groups.addElement(new QName("\u5217_E841", this.sheetNamespace));
				group.addAttribute("\u8d77\u59cb_E73A", Integer.toString(s));
				group.addAttribute("\u7ec8\u6b62_E73B", Integer.toString(e));
				if ((colinfo[3] & 2) == 2) {
					group.addAttribute("\u662f\u5426\u9690\u85cf_E73C", "true");
				}
			}
		}

		if (rowmax > 0) {
			integer = (Integer) this.cellStore.getCellObjectForFC(217, 2);
			count = integer != null ? integer.intValue() : this.cellStore.getRowLength(217) - 5;
			for (int i = 0; i < count; i++) {
				int[] rowinfo = (int[]) this.cellStore.getCellObjectForFC(217, i + 5);
				if (rowinfo == null) {
					continue;
				}
				s = rowinfo[0] + 1;
				e = rowinfo[1] + 1;
				grouprow = groups.addElement(new QName("\u884c_E842", this.sheetNamespace));
				grouprow.addAttribute("\u8d77\u59cb_E73A", Integer.toString(s));
				grouprow.addAttribute("\u7ec8\u6b62_E73B", Integer.toString(e));
				if ((rowinfo[3] & 2) == 2) {
					grouprow.addAttribute("\u662f\u5426\u9690\u85cf_E73C", "true");
				}
			}
		}
	}

	/**
	 * 写当前工作表的页眉页脚信息
	 */
	private void writePageHeaderFooter(Element pagesetting) {
		// Header and footer text lives in a shared document sheet. The shared cellStore, context
		// and styleManager are pointed at it here and restored to the current sheet at the end.
		DoorsSheet doorsSheet = this.workBook.getParent().getDoorsSheet(265537);
		if (doorsSheet == null) {
			return;
		}
		this.cellStore = doorsSheet.getAuxSheet();
		this.context = TextControl.getManager().getDocument(this.workBook.getParent().getSheetByNumber(22));
		this.styleManager = this.context.getAttributeStyleManager();
		// Headers and footers are stored in separate rows, each with three slots per sheet. Only
		// slot 1 of the sheet's group is exported, as the left part.
		Object[] docrow = doorsSheet.getSingleRowObjectForFC(102);
		// The sheet's position in the workbook selects its group of slots.
		int sheetrow = this.workBook.getSheetIndex(this.currentSheet);
		/* Headers */
		if (docrow != null && doorsSheet.getCellObjectForFC(102, sheetrow * 3 + 1) != null &&
				this.hasCellText(docrow, sheetrow, 1, doorsSheet)) {
			Element headerleft =
					pagesetting.addElement(new QName("\u9875\u7709\u9875\u811a_E7C6", this.sheetNamespace));
			headerleft.addAttribute(new QName("\u4f4d\u7f6e_E7C9"), "header-left");
			this.writeHeaderFooterPart(1, headerleft, docrow, sheetrow, 1);
			// The element is removed again if writing produced no content.
			if (headerleft.content() == null || headerleft.content().size() == 0) {
				headerleft.detach();
			}
		}
		/* Footers */
		docrow = doorsSheet.getSingleRowObjectForFC(103);

		if (docrow != null && doorsSheet.getCellObjectForFC(103, sheetrow * 3 + 1) != null &&
				this.hasCellText(docrow, sheetrow, 1, doorsSheet)) {
			Element footerleft =
					pagesetting.addElement(new QName("\u9875\u7709\u9875\u811a_E7C6", this.sheetNamespace));
			footerleft.addAttribute(new QName("\u4f4d\u7f6e_E7C9"), "footer-left");
			this.writeHeaderFooterPart(2, footerleft, docrow, sheetrow, 1);
			if (footerleft.content() == null || footerleft.content().size() == 0) {
				footerleft.detach();
			}
		}
		// 恢复当前工作表的文档
		this.cellStore = this.currentSheet.getAuxSheet();
		this.context =
				WordManager.getWord(this.cellStore.getMainSheet(), 7).getDocument();
		this.styleManager = this.context.getAttributeStyleManager();
	}

	/**
	 * 获得要转换文档的所有定义名称，并写定义名入文档中
	 */
	private void writeNamedRanges() throws Exception {
		// Names Extract and Criteria are skipped. Sheet-scoped names are written as sheet name,
		// exclamation mark and name.
		Vector<DefinedName> ranges = this.workBook.getNamedVector();
		if (ranges == null)
			return;
		String name;
		String address;
		int size = ranges.size();
		if (size < 1)
			return;
		DefinedName range;
		for (int i = 0; i < size; i++) {
			range = ranges.get(i);
			if (range == null) {
				continue;
			}
			name = range.getRangeName();
			if (name.equals("Extract") || name.equals("Criteria")) { // 保留名称的不记录下来
				continue;
			}
			// The reference text is resolved against the workbook before the bookmark is written.
			address = range.getReferenceContants(this.workBook);
			this.writeBookmark(range.isSpecial() ? this.workBook.getSheetName(range.getSheetID()) + "!" + range.getName()
					: range.getName(), address);
		}
	}

	/**
	 * 写操作条件
	 */
	private void writeOperator(Element filterElement, int operator, String value) {
		// Operator codes are shifted down by one, with 0 and 1 both mapping to the first entry.
		// Code 3 gives FILTER_OPERATORS[2].
		Branch branch = filterElement.addElement(new QName("\u64cd\u4f5c\u6761\u4ef6_E815", this.sheetNamespace));
		branch.addElement(new QName("\u64cd\u4f5c\u7801_E816", this.sheetNamespace)).addText(
				ExportConstants.FILTER_OPERATORS[operator > 1 ? operator - 1 : 0]);
		branch.addElement(new QName("\u503c_E817", this.sheetNamespace)).addText(value);
	}

	/**
	 * 写操作数
	 */
	private void writeOperand(Element elem, Object value) {
		// A null value writes nothing, leaving the element empty.
		if (value == null) {
			return;
		}
		String inValue;
		if (value instanceof SheetFormula) {
			// 克隆后再修改公式类型，以免破坏原数据
			SheetFormula simple = (SheetFormula) ((DoorsAttribute) value).clone();
			simple.setFormulaType(0);
			// Formulas are reverted relative to row 0, column 0. Other values are written with
			// toString.
			inValue = this.currentSheet.revert(simple, 0, 0);
		} else {
			inValue = value.toString();
		}
		elem.addText(inValue);
	}

	/**
	 * 写页面边距
	 */
	private void writePageMargins(Element parent, DoorsUnitUtil printattrs) {
		// Margins are written as the doubles returned by the print attributes, with no unit
		// conversion.
		Element margins = parent.addElement(new QName("\u9875\u8fb9\u8ddd_E7C5", this.sheetNamespace));
		margins.addAttribute("\u5de6_C608", Double.toString(printattrs.getLeftMargin()));
		margins.addAttribute("\u4e0a_C609", Double.toString(printattrs.getTopMargin()));
		margins.addAttribute("\u53f3_C60A", Double.toString(printattrs.getRightMargin()));
		margins.addAttribute("\u4e0b_C60B", Double.toString(printattrs.getBottomMargin()));
	}

	/**
	 * 写批注打印方式
	 */
	private void writeCommentPrint(Element parent, DoorsUnitUtil printattrs) {
		// 1 maps to sheet-end, 2 to in-place, and anything else to none.
		byte commentmode = printattrs.getCommentPrintMode();
		String mode =
				(commentmode == 1 ? "sheet-end" : (commentmode == 2 ? "in-place" : "none"));
		parent.addElement(new QName("\u6279\u6ce8\u6253\u5370\u65b9\u5f0f_E7CF", this.sheetNamespace)).addText(
				mode);
	}

	/**
	 * 写打印设置
	 */
	private void writePrintSettings(Element element, DoorsUnitUtil printattrs) {
		Element print = element.addElement(new QName("\u6253\u5370_E7CA", this.sheetNamespace));
		print.addAttribute("\u662f\u5426\u5e26\u7f51\u683c\u7ebf_E7CB",
				Boolean.toString(printattrs.isPrintGridlines()));
		print.addAttribute("\u662f\u5426\u5e26\u884c\u53f7\u5217\u6807_E7CC",
				Boolean.toString(printattrs.isPrintHeadings()));
		// Draft printing is always written as false.
		print.addAttribute("\u662f\u5426\u6309\u8349\u7a3f\u65b9\u5f0f_E7CD", "false");
		// Column-first order is true when the page order is not left to right.
		print.addAttribute("\u662f\u5426\u5148\u5217\u540e\u884c_E7CE",
				!printattrs.isLeftToRight() ? "true" : "false");
	}

	/**
	 * 写页眉页脚内容
	 *
	 * @param type     1为页眉，2为页脚
	 * @param parent   页眉页脚元素
	 * @param docrow   文档数据行对象
	 * @param sheetrow 工作表索引
	 * @param col      当前列
	 */
	private void writeHeaderFooterPart(int type, Element parent, Object[] docrow,
									   int sheetrow, int col) {
		// Uses the same three-slots-per-sheet layout as hasCellText. A slot at or past the row's
		// last element writes nothing.
		int floclen = sheetrow * 3 + col;
		if (floclen < docrow.length - 1) {
			ComposeElement doctext = (ComposeElement) docrow[floclen];

			// Fields inside the part's text span are updated before the element is written.
			long begin = doctext.getStartOffset(this.context);
			long end = doctext.getEndOffset(this.context);
			long sleng = doctext.getSize(this.context);
			// 先更新其中的域
			if (FUtilities.hasField(this.context, begin, end)) {
				((FieldHandler) this.context.getHandler(4)).update(begin,
						sleng);
			}
			this.writeElement(parent, doctext, type, null);
		}
	}

	/**
	 * 加载页眉页脚所在的文档
	 */
	private void loadSheetDocument(Element root) throws Exception {
		// Runs once before writeSheets, which then replaces cellStore and context for each sheet.
		// Without the document sheet it does nothing.
		DoorsSheet doorsSheet = this.workBook.getParent().getDoorsSheet(265537);
		if (doorsSheet == null) {
			return;
		}
		this.cellStore = doorsSheet.getAuxSheet();
		this.context = WordManager.getWord(this.cellStore.getMainSheet(), 7).getDocument();
		this.initVectors();
	}

	/**
	 * 写电子表格的方案集
	 */
	private void writeScenarios(Element sheet, int[] docrowscene) {
		// One scenario per stored row. Name, comment and range come from slots 1, 3 and 2, and
		// each defaults to a single space.
		Element scenarios =
				sheet.addElement(new QName("\u65b9\u6848\u96c6_E7F8", this.sheetNamespace));// 方案集
		int len = docrowscene.length;

		for (int i = 0; i < len; i++) {
			Object[] scene = this.cellStore.getRowObject(docrowscene[i]);
			Element scenario =
					scenarios.addElement(new QName("\u65b9\u6848_E7F9", this.sheetNamespace));// 方案
			scenario.addAttribute("\u540d\u79f0_E774",
					scene[1] == null ? " " : scene[1].toString());// 名称
			scenario.addAttribute("\u5907\u6ce8_E7FE",
					scene[3] == null ? " " : scene[3].toString());// 备注
			scenario.addAttribute("\u533a\u57df_E7FF",
					scene[2] == null ? " " : scene[2].toString());// 区域

			// Slots 5 and 6 are read as Booleans for the protection and hidden flags.
			if ((Boolean) scene[5]) {
				scenario.addAttribute("\u662f\u5426\u9632\u6b62\u66f4\u6539_E800", "true");// 防止更改
			}
			if ((Boolean) scene[6]) {
				scenario.addAttribute("\u662f\u5426\u9690\u85cf_E801", "true");// 隐藏
			}
			// Slot 7 lists the rows of changing cells, each holding row, column and value in slots
			// 0, 1 and 2. An empty or null value is written as a space.
			int[] changedcells = (int[]) scene[7];
			int clen = changedcells.length;
			for (int j = 0; j < clen; j++) {
				Element cell =
						scenario.addElement(new QName("\u53ef\u53d8\u5355\u5143\u683c_E7FA", this.sheetNamespace));
				Object[] cellData = this.cellStore.getRowObject(changedcells[j]);
				if (cellData[2] != null && !cellData[2].equals("")) {
					cell.addAttribute("\u503c_E7FD", cellData[2].toString());// 值
				} else {
					cell.addAttribute("\u503c_E7FD", " ");// 值
				}
				cell.addAttribute("\u884c\u53f7_E7FB",
						cellData[0] == null ? " " : cellData[0].toString());// 行号
				cell.addAttribute("\u5217\u53f7_E7FC",
						cellData[1] == null ? " " : cellData[1].toString());// 列号
			}
		}
	}

	/**
	 * Without report info, no page setup element is written.
	 */
	private void writePageSetup(Element worksheet) {
		DoorsUnitUtil reportInfo = this.currentSheet.getReportInfo();
		if (reportInfo == null) {
			return;
		}
		//页面设置
		Element pagesetting =
				worksheet.addElement(new QName("\u9875\u9762\u8bbe\u7f6e_E7C1", this.sheetNamespace));
		pagesetting.addAttribute("\u540d\u79f0_E7D4", "");

		// 纸张
		Element papersize =
				pagesetting.addElement(new QName("\u7eb8\u5f20_E7C2", this.sheetNamespace));
		papersize.addAttribute("\u957f_C604", Double.toString(reportInfo.getPaperHeight()));
		papersize.addAttribute("\u5bbd_C605", Double.toString(reportInfo.getPaperWidth()));
		//纸张方向
		pagesetting.addElement(new QName("\u7eb8\u5f20\u65b9\u5411_E7C3", this.sheetNamespace)).addText(
				reportInfo.isLandscape() ? "landscape" : "portrait");
		// 缩放
		if (!reportInfo.isFitToPage()) {
			pagesetting.addElement(new QName("\u7f29\u653e_E7C4", this.sheetNamespace)).addText(
					Integer.toString(reportInfo.getScale()));
		}
		//页面边距
		this.writePageMargins(pagesetting, reportInfo);
		// 页眉、页脚
		this.writePageHeaderFooter(pagesetting);
		//打印
		this.writePrintSettings(pagesetting, reportInfo);
		//批注打印
		this.writeCommentPrint(pagesetting, reportInfo);
		//错误单元打印方式
		this.writeErrorPrint(pagesetting, reportInfo);
		//对齐方式
		this.writePageAlign(pagesetting, reportInfo);
		// 是否适应打印大小
		if (reportInfo.isFitToPage()) {
			Element fitPages =
					pagesetting.addElement(new QName("\u8c03\u6574_E7D1", this.sheetNamespace));
			fitPages.addAttribute("\u9875\u9ad8\u500d\u6570_E7D2", Integer.toString(reportInfo.getFitPagesTall()));
			fitPages.addAttribute("\u9875\u5bbd\u500d\u6570_E7D3", Integer.toString(reportInfo.getFitPagesWide()));
		}
	}

	/**
	 * Writes the WorkSheet contents and formatting
	 */
	private void writeSheet(Element worksheet) throws Exception {
		// The identifier SHEET_ plus the sheet id (e.g. SHEET_3) is used on both the worksheet and
		// its stats summary.
		String sheetName = this.currentSheet.getName();
		String sheetIdentifier = "SHEET_" + this.currentSheet.getID();
		worksheet.addAttribute("\u6807\u8bc6\u7b26_E7AC", sheetIdentifier);
		worksheet.addAttribute("\u540d\u79f0_E822", sheetName);// 工作表名称
		Element sheetSummary =
				this.sheetStatElement.addElement(new QName("\u5de5\u4f5c\u8868\u6458\u8981_0010", this.borderNamespace));
		sheetSummary.addAttribute("\u6807\u8bc6\u7b26_0008", sheetIdentifier);
		sheetSummary.addAttribute("\u540d\u79f0_0009", sheetName);// 工作表
		// 工作表是否隐藏
		boolean sheethide = this.currentSheet.isHide();
		if (sheethide) {
			worksheet.addAttribute("\u662f\u5426\u9690\u85cf_E73C", "true");// 隐藏
		}
		//style (default:DEFSTYLE)
		final int attrMagNum = this.currentSheet.getAttrIndex();
		// A sheet style missing from cellAttrs falls back to DEFSTYLE. A found style without an id
		// writes no attribute.
		if (attrMagNum >= 0 && this.cellAttrs.get(attrMagNum) != null) {
			String styleUniqueName = this.styleIds.get(this.cellAttrs.get(attrMagNum));
			if (styleUniqueName != null) {
				worksheet.addAttribute("\u5f0f\u6837\u5f15\u7528_E824", styleUniqueName);
			}
		} else {
			String styleUniqueName = "DEFSTYLE";
			worksheet.addAttribute("\u5f0f\u6837\u5f15\u7528_E824", styleUniqueName);
		}

		Element prop =
				worksheet.addElement(new QName("\u5de5\u4f5c\u8868\u5c5e\u6027_E80D", this.sheetNamespace));
		this.writeSheetProperties(prop);

		// Chart sheets skip all cell content and are written by the shape exporter instead.
		if (!this.currentSheet.getSheetChartFlag()) {
			// Validations and conditional formats go into workbook-level sets, not under this
			// worksheet.
			this.writeValidations();
			this.writeConditionalFormats();
			this.writeSheetContent(worksheet.addElement(new QName("\u5de5\u4f5c\u8868\u5185\u5bb9_E80E", this.sheetNamespace)));
			this.writeAutoFilter(worksheet, sheetName);
			this.writeAdvancedFilter(worksheet, sheetName);
			this.writePageBreaks(worksheet);
		} else {
			((ShapeExporter) fieldHandler).writeChartSheet(this.currentSheet, worksheet);
		}
	}

	/**
	 * Tab colours are written only when set. Page setup, views and background follow in that
	 * order.
	 */
	private void writeSheetProperties(Element prop) {
		//标签前景色
		Color fontcolor = this.currentSheet.getTabFontColor();
		if (fontcolor != null) {
			prop.addElement(new QName("\u6807\u7b7e\u524d\u666f\u8272_E7BF", this.sheetNamespace)).addText(
					ValueParser.colorToString(fontcolor));
		}
		//标签背景色
		Color tabcolor = this.currentSheet.getTabColor();
		if (tabcolor != null) {
			prop.addElement(new QName("\u6807\u7b7e\u80cc\u666f\u8272_E7C0", this.sheetNamespace)).addText(
					ValueParser.colorToString(tabcolor));
		}
		this.writePageSetup(prop);//页面设置
		// 视图
		this.writeWindowViews(prop);
		this.writeBackground(prop);
	}

	/**
	 * 写工作表内容
	 */
	private void writeSheetContent(Element sheetcontentRoot) throws Exception {
		Element maxbdRoot =
				sheetcontentRoot.addElement(new QName("\u6700\u5927\u884c\u5217_E7E6", this.sheetNamespace));
		//最大行
		int maxhdrow = this.currentSheet.getMaxDataRow();
		int maxCol = 0;
		// A negative maximum row is written as 0, and a negative maximum column leaves maxCol at
		// 0.
		maxbdRoot.addAttribute("\u6700\u5927\u884c_E7E7", Integer.toString(maxhdrow < 0 ? 0 :
				maxhdrow));
		//最大列
		int maxhdcol = this.currentSheet.getMaxDataColumn();
		if (maxhdcol >= 0) {
			maxCol = maxhdcol;
		}
		maxbdRoot.addAttribute("\u6700\u5927\u5217_E7E8", Integer.toString(maxCol));

		//缺省行高列宽
		Element defaultRowCol =
				sheetcontentRoot.addElement(new QName("\u7f3a\u7701\u884c\u9ad8\u5217\u5bbd_E7E9", this.sheetNamespace));
		int sheetRowHei = this.currentSheet.getGlobalRowHeight();
		defaultRowCol.addAttribute("\u7f3a\u7701\u884c\u9ad8_E7EA", Double.toString(NumberUtil.convert(sheetRowHei)));
		int sheetColWidth = this.currentSheet.getGlobalColumnWidth();
		defaultRowCol.addAttribute("\u7f3a\u7701\u5217\u5bbd_E7EB", Double.toString(NumberUtil.convert(sheetColWidth)));
		// Comments are collected before the rows so writeCell can look them up by position. They
		// are cleared once the rows are written.
		this.comments = ((ShapeExporter) fieldHandler).collectComments(this.currentSheet.getAuxSheet());
		this.writeRows(sheetcontentRoot, maxCol, sheetRowHei, sheetColWidth);
		if (this.comments != null) {
			this.comments.clear();
		}
		// Shapes, groups, scenarios and consolidation are written after the rows.
		fieldHandler.writeSheetShapes(this.currentSheet.getAuxSheet(), sheetcontentRoot);
		this.writeGroups(sheetcontentRoot);
		// 方案集
		Object scene = this.cellStore.getCellObjectForFC(210, 11);
		if (scene != null) {
			this.writeScenarios(sheetcontentRoot, (int[]) scene);
		}
		// 合并计算
		Object rows = this.cellStore.getCellObjectForFC(221, 1);
		// Consolidation is written only when a positive count is stored and its row list exists.
		if (rows != null && (Integer) rows > 0) {
			int[] docindex = (int[]) this.cellStore.getCellObjectForFC(210, 13);
			if (docindex != null) {
				this.writeMergeCalc(sheetcontentRoot, docindex);
			}
		}
	}

	/**
	 * 写列和行，行元素逐行写入临时文件
	 *
	 * @param Sheetelement 工作表内容元素
	 */
	private void writeRows(Element Sheetelement, int maxCol, int sheetRowHei, int sheetColWidth)
			throws Exception {
		// Rows are streamed to a temporary file. Each finished row element is written through
		// xmlWriter and detached, so only one row stays in the tree.
		String temppath = TempFiles.createTempPath(".tmp");
		FileOutputStream out = new FileOutputStream(temppath);
		try {
		if (this.outputFormat == null) {
			this.outputFormat = new OutputFormat("  ", true);
			this.outputFormat.setEncoding(TextConstants.fileEncoding);
		}
		this.xmlWriter.setOutputStream(out);

		boolean hasRows = false;

		// When the sheet has a style, every column from 0 to maxCol gets it as the column
		// attribute index before iteration.
		final int sheetColMagNum = this.currentSheet.getAttrIndex();
		if (sheetColMagNum >= 0) {
			for (int col = 0; col <= maxCol; col++) {
				this.currentSheet.setColAttrIndex(col, sheetColMagNum, 2);
			}
		}
		// First pass: header cells come first with row -1. The loop stops at the first cell
		// outside the header row or beyond maxCol, writing one column element per header cell.
		PositionIterator<CellModel> iter = this.currentSheet.iteratorRow();
		while (iter.hasNext()) {
			CellModel gcell = iter.next();
			if (gcell == null) {
				continue;
			}
			int row = iter.getRow();
			int col = iter.getCol();
			if (row != -1 || col < 0 || col > maxCol) {
				break;
			}
			this.writeColumn(Sheetelement, gcell, col, maxCol, sheetColWidth);
		}

		// -2 means no row or column has been seen yet, which is distinct from the -1 header
		// positions.
		int lastRow = -2;
		int lastCol = -2;
		iter = this.currentSheet.iteratorRow();
		Element rowElement = null;
		while (iter.hasNext()) {
			CellModel gcell = iter.next();
			if (gcell == null) {
				continue;
			}

			int row = iter.getRow();
			int col = iter.getCol();

			// A change of row writes and detaches the previous row element, then starts a new one.
			if (row >= 0 && lastRow != row) {
				if (hasRows) {
					this.xmlWriter.write(rowElement);  // 写行元素
					rowElement.detach();
				}

				int rowmagNum; // row的属性ID
				rowElement = Sheetelement.addElement(new QName("\u884c_E7F1", this.sheetNamespace));// 行根元素
				rowElement.addAttribute("\u884c\u53f7_E7F3", Integer.toString(row + 1));
				// col == -1 is the row header cell, which carries height, hidden flag and row
				// style. A row whose first cell is not its header gets only the row number.
				if (col == -1) {
					RowColumnFormat format = this.currentSheet.getRowHeader(row);
					//取行的属性对像
					boolean isAdapt = false;
					if (format != null) {
						if (format.isHide()) {
							rowElement.addAttribute("\u662f\u5426\u9690\u85cf_E73C", "true");
							// 隐藏
						}

						double w = format.getRowHeight(true);
						// A negative height takes the sheet default.
						if (w < 0) {
							w = sheetRowHei;
						}
						rowElement
								.addAttribute("\u884c\u9ad8_E7F4",
										Double.toString(NumberUtil.convert(w)));
						// 行高
						isAdapt = format.isManualModify();
					}
					if (!isAdapt) {
						rowElement.addAttribute("\u662f\u5426\u81ea\u9002\u5e94\u884c\u9ad8_E7F5", "true");
					}
					//row 属性ID
					rowmagNum = gcell.getAttrIndex();

					Object rowObj = this.cellAttrs.get(rowmagNum);
					if (rowmagNum >= 0 && rowObj != null) {
						String rellax = this.styleIds.get(rowObj);
						rowElement.addAttribute("\u5f0f\u6837\u5f15\u7528_E7BD", rellax);// 样式引用
						if (rowObj instanceof DCellAttr) {
							DCellAttr attr = (DCellAttr) rowObj;
							// For a merged row style with a merge starting at (row, 0), that cell
							// gets a clone of the style and is written immediately.
							if (attr.setMerge && attr.isMerge) {
								int[] mergeSpan = this.findMergeSpan(this.currentSheet.getMergeVector(), row, 0);
								if (mergeSpan != null) {
									this.currentSheet.setCellFormat(row, 0, (DCellAttr) attr.clone(), false);
									this.writeCell(rowElement, gcell, row, 0);
								}
							}
						}
					}
				}
				hasRows = true;

				lastRow = row;
				// lastCol is reset for each new row, so repeated columns are detected only within
				// the same row.
				lastCol = -2;
			}
			if (rowElement == null) {
				continue;
			}
			// Header cells, cells before any row has started, and a repeated column within the
			// same row are skipped.
			if (lastRow != row || col < 0 || lastCol == col) {
				continue;
			}
			this.writeCell(rowElement, gcell, row, col);
			lastCol = col;
		}

		// The last row is written after the loop, because no later row change triggers it.
		if (hasRows) {
			this.xmlWriter.write(rowElement);
			rowElement.detach();
		}
		// The content element receives a marker text: a fixed prefix followed by the temporary
		// file path.
		Sheetelement.addText("#RefFile@noEncode" + temppath);
		this.xmlWriter.flush();
		this.xmlWriter.close();
		} finally {
			// The stream is closed whether or not writing succeeds.
			out.close();
		}
	}

	/**
	 * 添加背景图片
	 */
	private void writeBackground(Element prop) {
		// Only a stored FilePathObject produces a background fill. The element is dropped if the
		// shape exporter writes nothing into it.
		Object backObj = this.cellStore.getCellObjectForFC(201, 26);
		if (backObj != null && backObj instanceof FilePathObject) {
			Element fillattr = prop.addElement(new QName("\u80cc\u666f\u586b\u5145_E830", this.sheetNamespace));
			String path = PictureStreamUtil.resolvePicturePath(backObj, 3);
			((ShapeExporter) fieldHandler).writeBackgroundFill(fillattr, path);

			if (fillattr.elements().size() == 0) {
				fillattr.detach();
			}
		}
	}

	/**
	 * 写视图
	 */
	private void writeWindowViews(Element prop) {
		// One view element is written per stored view row. A sheet without view rows returns here
		// and adds nothing to viewInfos.
		int[] inindex = (int[]) this.cellStore.getCellObjectForFC(210, 1);
		if (inindex == null) {
			return;
		}
		int len = inindex.length;
		if (len == 0) {
			return;
		}
		// Parent window rows are read from the first sheet for every sheet. The read position
		// carries across views, so each view consumes the next unflagged window.
		int[] docwindow = (int[]) this.firstSheet.getCellObjectForFC(11, 1);
		if (this.viewInfos == null) {
			this.viewInfos = new Vector<int[]>();
		}
		// viewInfo starts as the sheet id followed by five 1 flags. Parent window and view
		// settings clear individual flags to 0.
		int[] viewInfo =
				{this.currentSheet.getID(), 1, 1, 1, 1, 1};
		// 窗口信息的读取位置在各视图间保持
		int window = 0;
		for (int i = 0; i < len; i++) {
			Element view =
					prop.addElement(new QName("\u89c6\u56fe_E7D5", this.sheetNamespace));// 视图根元素
			Object[] curView = this.cellStore.getSingleRowObjectForFC(inindex[i]);
			// 父视图信息
			while (window < docwindow.length) {
				Object[] fartherView = this.firstSheet.getSingleRowObjectForFC(docwindow[window]);
				window++;
				int sheetId = (Integer) fartherView[0];
				if (SheetUtils.getWindowFlag(sheetId) != 0) {
					continue;
				}
				view.addAttribute("\u7a97\u53e3\u6807\u8bc6\u7b26_E7E5",
						fartherView[7] == null ? Integer.toString(0) :
								fartherView[7].toString());// 使用的窗口标识
				// The view is marked selected when the parent window's sheet id equals this
				// sheet's id.
				if (sheetId == this.currentSheet.getID()) {
					view.addElement(new QName("\u662f\u5426\u9009\u4e2d_E7D6", this.sheetNamespace))
							.addText("true");// 是否选中
				}
				if ((fartherView[1] instanceof Boolean) && !(Boolean) fartherView[1]) {
					viewInfo[2] = 0;
				}
				if ((fartherView[2] instanceof Boolean) && !(Boolean) fartherView[2]) {
					viewInfo[3] = 0;
				}
				if ((fartherView[3] instanceof Boolean) && !(Boolean) fartherView[3]) {
					viewInfo[1] = 0;
				}
				break;
			}
			// Slot 7 is the split mode: 1 to 3 write a split element, above 3 a freeze element,
			// and 0 writes only the top row and left column.
			if (curView[7] != null) {
				int dw = (Integer) curView[7];
				float xSplit = curView[0] != null ? (Float) curView[0] : 0.0F;
				float ySplit = curView[1] != null ? (Float) curView[1] : 0.0F;
				int showtop, showcolumn;
				Object[] tmp2;
				// The top-left cell is read one-based from the row in slot 13, defaulting to 1.
				// Without that row, both are written as 0.
				if (curView[13] != null) {
					tmp2 = this.cellStore.getSingleRowObjectForFC((Integer) curView[13]);
					// 左上角位置
					showtop = (tmp2 != null && tmp2[0] instanceof Number) ?
							((Integer) tmp2[0]).intValue() + 1 : 1;
					showcolumn = (tmp2 != null && tmp2[1] instanceof Number) ?
							((Integer) tmp2[1]).intValue() + 1 : 1;
				} else {
					showcolumn = 0;
					tmp2 = null;
					showtop = 0;
				}
				if (dw > 0 && dw < 4) {
					Element tableProp = view.addElement(new QName("\u62c6\u5206_E7D7", this.sheetNamespace));
					if (xSplit > 0.0F) {
						// Split sizes are converted and rounded half up, so a converted 12.6
						// becomes 13.
						tableProp.addAttribute("\u5bbd_C605",
								Integer.toString((int) ((float) NumberUtil.convert(xSplit) + 0.5)));
					}
					if (ySplit > 0.0F) {
						tableProp.addAttribute("\u957f_C604",
								Integer.toString((int) ((float) NumberUtil.convert(ySplit) + 0.5)));
					}

					// The pane position comes from slot 16, else slot 15, else slot 14, using the
					// first one not equal to -1. If all are -1, the row read from slot 13 is kept.
					if (curView[13] != null) {
						if (((Integer) curView[16]).intValue() != -1) {
							tmp2 = this.cellStore.getSingleRowObjectForFC((Integer) curView[16]);
						} else if (((Integer) curView[15]).intValue() == -1) {
							if (((Integer) curView[14]).intValue() != -1) {
								tmp2 = this.cellStore.getSingleRowObjectForFC((Integer) curView[14]);
							}
						} else {
							tmp2 = this.cellStore.getSingleRowObjectForFC((Integer) curView[15]);
						}
						int retop = (tmp2 != null && tmp2[0] instanceof Number) ? ((Integer) tmp2[0])
								.intValue() + 1 : 1;
						int recolumn = (tmp2 != null && tmp2[1] instanceof Number) ?
								((Integer) tmp2[1]).intValue() + 1 : 1;
						if (retop > 0) {// 最上行
							tableProp.addAttribute("\u6700\u4e0a\u884c_E831", String.valueOf(retop));
						}
						if (recolumn > 0) {// 最左列
							tableProp.addAttribute("\u6700\u5de6\u5217_E832", String.valueOf(recolumn));
						}
					}

					Object pane = this.cellStore.getCellObjectForFC(inindex[i], 2);
					byte selectedPane;
					// Pane codes 0 and 3 are swapped before indexing PANES. A missing pane gives
					// 0.
					if (pane != null && dw < 4) {
						selectedPane = ((Integer) pane).byteValue();
						if (selectedPane == 0) {
							selectedPane = 3;
						} else if (selectedPane == 3) {
							selectedPane = 0;
						}
					} else {
						selectedPane = 0;
					}
					tableProp.addAttribute("\u9009\u4e2d\u7a97\u53e3_E833", ExportConstants.PANES[selectedPane]);// 选中窗口
				} else if (dw > 3) {
					Element tableProp = view.addElement(new QName("\u51bb\u7ed3_E7D8", this.sheetNamespace));
					if (ySplit > 0.0F) {
						// Freeze positions are truncated to int without conversion.
						tableProp.addAttribute("\u884c\u53f7_E7D9", Integer.toString((int) ySplit));// 分界行
					}
					if (xSplit > 0.0F) {
						tableProp.addAttribute("\u5217\u53f7_E7DA", Integer.toString((int) xSplit));// 分界列
					}
					if (curView[13] != null) {
						if (((Integer) curView[16]).intValue() != -1) {
							tmp2 = this.cellStore.getSingleRowObjectForFC((Integer) curView[16]);
						} else if (((Integer) curView[15]).intValue() == -1) {
							if (((Integer) curView[14]).intValue() != -1) {
								tmp2 = this.cellStore.getSingleRowObjectForFC((Integer) curView[14]);
							}
						} else {
							tmp2 = this.cellStore.getSingleRowObjectForFC((Integer) curView[15]);
						}
						int retop = (tmp2 != null && tmp2[0] instanceof Number) ? ((Integer) tmp2[0])
								.intValue() + 1 : 1;
						int recolumn = (tmp2 != null && tmp2[1] instanceof Number) ?
								((Integer) tmp2[1]).intValue() + 1 : 1;
						if (retop > 0) {// 最上行
							tableProp.addAttribute("\u6700\u4e0a\u884c_E83D", String.valueOf(retop));
						}
						if (recolumn > 0) {// 最左列
							tableProp.addAttribute("\u6700\u5de6\u5217_E83E", String.valueOf(recolumn));
						}
					}
				}

				// Top row and left column are written for every view with a split mode, after the
				// split or freeze element.
				view.addElement(new QName("\u6700\u4e0a\u884c_E7DB", this.sheetNamespace)).addText(
						String.valueOf(showtop));
				view.addElement(new QName("\u6700\u5de6\u5217_E7DC", this.sheetNamespace)).addText(
						String.valueOf(showcolumn));
			}

			// Slot 8 set to true writes VIEW_TYPES[1] as the current view type.
			if (curView[8] != null && (Boolean) curView[8]) {
				view.addElement(new QName("\u5f53\u524d\u89c6\u56fe\u7c7b\u578b_E7DD", this.sheetNamespace)).addText(
						ExportConstants.VIEW_TYPES[1]);//分页
			}

			if (curView[6] != null && (Boolean) curView[6]) {
				view.addElement(new QName("\u662f\u5426\u663e\u793a\u516c\u5f0f_E7DE", this.sheetNamespace))
						.addText("true");//是否显示公式
			}

			// Gridline visibility is always written, as false unless slot 3 is true.
			if (curView[3] != null && (Boolean) curView[3]) {
				view.addElement(new QName("\u662f\u5426\u663e\u793a\u7f51\u683c_E7DF", this.sheetNamespace))
						.addText("true");//是否显示网格
			} else {
				view.addElement(new QName("\u662f\u5426\u663e\u793a\u7f51\u683c_E7DF", this.sheetNamespace))
						.addText("false");//是否显示网格
			}

			//网格色
			if (curView[4] != null) {
				String gridColor = ValueParser.colorToString(ColorUtil.toColor((Integer) curView[4]));
				// A grid colour that converts to auto is left out.
				if (!"auto".equalsIgnoreCase(gridColor)) {
					view.addElement(new QName("\u7f51\u683c\u989c\u8272_E7E0", this.sheetNamespace)).addText(
							gridColor);
				}
			}

			// 普通视图缩放
			if (curView[11] != null) {
				float zoom = ((Number) curView[11]).floatValue();
				// Zoom factors are kept only between about 0.09 and 4 and are written as
				// percentages, so 1.25 becomes 125.
				if (zoom > 0.09 && zoom < 4.001) {
					view.addElement(new QName("\u7f29\u653e_E7C4", this.sheetNamespace)).addText(
							Integer.toString((int) (zoom * 100.0F)));
				}
			}
			// 分页预览缩放
			if (curView[10] != null) {
				float zoom = ((Number) curView[10]).floatValue();
				if (zoom > 0.09 && zoom < 4.01) {
					view.addElement(new QName("\u5206\u9875\u7f29\u653e_E7E1", this.sheetNamespace))
							.addText(Integer.toString((int) (zoom * 100.0F)));
				}
			}

			// Selected ranges come from slot 4 of the slot-13 row. Without them, $A$1 is written.
			Object[] selected = curView[13] != null ?
					this.cellStore.getSingleRowObjectForFC((Integer) curView[13]) : null;
			if (selected != null && selected[4] != null && (selected[4] instanceof BasicRange[])) {
				BasicRange[] selectRange = (BasicRange[]) selected[4];
				view.addElement(new QName("\u9009\u4e2d\u533a\u57df_E7E2", this.sheetNamespace)).addText(
						this.rangeListText(selectRange));
			} else {
				view.addElement(new QName("\u9009\u4e2d\u533a\u57df_E7E2", this.sheetNamespace)).addText(
						"$A$1");// 选中区域
			}
			// Hiding headings or zero values also clears flags 4 and 5 of viewInfo.
			if ((curView[5] instanceof Boolean) && !(Boolean) curView[5]) {
				viewInfo[4] = 0;
				view.addElement(new QName("\u662f\u5426\u663e\u793a\u884c\u53f7\u5217\u6807_E7E3", this.sheetNamespace))
						.addText("false");// 是否显示行号列标
			}
			if ((curView[9] instanceof Boolean) && !(Boolean) curView[9]) {
				viewInfo[5] = 0;
				view.addElement(new QName("\u662f\u5426\u663e\u793a\u96f6\u503c_E7E4", this.sheetNamespace))
						.addText("false");// 是否显示零值
			}
		}
		// viewInfo is added once per sheet, after all of that sheet's views are written.
		this.viewInfos.addElement(viewInfo);
	}

	/**
	 * Runs the whole export and returns true on success. Any exception is logged and gives false,
	 * even if graphics.xml or objectdata.xml was already written, since content.xml is written
	 * last.
	 */
	@Override
	public boolean isEnabled() {
		try {
			// Order matters. The stats root must exist before writeSheet adds summaries, the
			// ShapeExporter before initStyles writes fills through it, and the styles before any
			// cell, row or column writer.
			this.initStatsRoot();
			this.writeNamedRanges();
			this.fieldHandler = new ShapeExporter(this);
			this.initStyles();
			this.writeWorkbookSettings();

			Document document = DocumentHelper.createDocument();
			Element spreadsheetElement =
					document.addElement(new QName("\u7535\u5b50\u8868\u683c\u6587\u6863_E826",
							this.sheetNamespace));// 电子表格文档
			//	在根元素上添加名字空间声明
			spreadsheetElement.add(this.textNamespace);
			spreadsheetElement.add(this.borderNamespace);
			spreadsheetElement.add(this.xsiNamespace);

			spreadsheetElement.addAttribute(new QName("schemaLocation", this.xsiNamespace),
					"http://schemas.uof.org/cn/2009/spreadsheet D:\\UOF\\uof2_schema\\表.xsd");

			// Prepares the header/footer document before the sheet loop repoints the shared state.
			this.loadSheetDocument(spreadsheetElement);

			this.writeSheets(spreadsheetElement);

			Document document_graphics = fieldHandler.getGraphicsDocument();
			if (document_graphics != null) {
				String outpathGraph = this.outputDir + File.separator + "graphics.xml";
				this.writeDocumentToFile(outpathGraph, document_graphics);
			}

			Document document_objectdata = fieldHandler.getObjectDataDocument();
			if (document_objectdata != null) {
				String outpathAttach = this.outputDir + File.separator + "objectdata.xml";
				this.writeDocumentToFile(outpathAttach, document_objectdata);
			}
			// The auto-number set is removed when nothing was added to it.
			if (this.autoNumberSetElement.elements().size() == 0) {
				this.autoNumberSetElement.detach();
			}

			String outpath = this.outputDir + File.separator + "content.xml";
			this.writeDocumentToFile(outpath, document);
			return true;
		} catch (Exception e) {
			FcShapeLayout.logException(e);
			return false;
		}
	}

	/**
	 * 释放所有对象占用的资源
	 */
	@Override
	public void releaseResources() {
		// Calls the base release first, then drops references and disposes the XML elements and
		// style library held by this exporter, so it cannot be reused afterwards.
		super.releaseResources();
		this.workBook = null;
		this.firstSheet = null;
		this.currentSheet = null;
		this.context = null;
		this.outputFormat = null;
		this.arrayRanges = null;
		this.tableRegions = null;
		this.xmlWriter = null;
		//电子表格元素
		if (this.workbookElement != null) {
			this.workbookElement.dispose();
			this.workbookElement = null;
		}
		//单元格式样集
		if (this.cellStyleSetElement != null) {
			this.cellStyleSetElement.dispose();
			this.cellStyleSetElement = null;
		}
		//数据有效性集元素
		if (this.validationSetElement != null) {
			this.validationSetElement.dispose();
			this.validationSetElement = null;
		}
		//条件格式化集元素
		if (this.condFormatSetElement != null) {
			this.condFormatSetElement.dispose();
			this.condFormatSetElement = null;
		}
		//区域公式集元素
		if (this.areaFormulaSetElement != null) {
			this.areaFormulaSetElement.dispose();
			this.areaFormulaSetElement = null;
		}
		//工作表统计元素
		if (this.sheetStatElement != null) {
			this.sheetStatElement.dispose();
			this.sheetStatElement = null;
		}
		//样式库
		if (this.libSet != null) {
			this.libSet.dispose();
			this.libSet = null;
		}
		if (this.styleIds != null) {
			this.styleIds.clear();
			this.styleIds = null;
		}
		if (this.condFormatStyles != null) {
			this.condFormatStyles.clear();
			this.condFormatStyles = null;
		}
		if (this.cellAttrs != null) {
			this.cellAttrs.clear();
			this.cellAttrs = null;
		}
		if (this.viewInfos != null) {
			this.viewInfos.clear();
			this.viewInfos = null;
		}
		if (this.filterCriteria != null) {
			this.filterCriteria.clear();
			this.filterCriteria = null;
		}
		if (this.comments != null) {
			this.comments.clear();
			this.comments = null;
		}
		if (this.addIndentStyles != null) {
			this.addIndentStyles.clear();
			this.addIndentStyles = null;
		}
	}
}
