/*
 * Serializes a spreadsheet book into an XML element tree. writeContent drives the export: it
 * writes defined names, then one cell style per shared attribute through initStyles, then shared
 * workbook options, then one 工作表 element per sheet through writeSheet. Before each sheet it points
 * the shared fields sheet, tableModel, docContext2 and styleManager at that sheet and loads its
 * array and table formula ranges, because every per-sheet method reads them. Validation,
 * conditional formatting and region formulas from all sheets go into shared containers under
 * 公用处理规则, while row elements are streamed to a temporary file through xmlWriter2 and stay in the
 * tree only as a file-reference marker. View flags, scenario ids, merged-calculation ids and
 * color-filter pairs are kept per sheet ID until writeWorkbookSettings writes and clears them
 * after the last sheet; empty containers are then detached.
 */
package emo.fc.export;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.SheetUtils;
import emo.commonobj.CellRange;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.FontDefaults;
import emo.doors.file.FilePathObject;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.doors.file.TypeRegistry;
import emo.doors.object.FormulaCommonError;
import emo.doors.info.SheetOptions;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.AdvancedFilterSource;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordManager;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.Text;
import emo.ss.model.ConditionalFormat;
import emo.ss.model.ValidationRange;
import emo.ss.style.Style;
import emo.ss.style.StylesManager;
import emo.ss1.rowview.PositionIterator;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;
import text.chars.TextConstants;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;

/**
 * Exporter for one spreadsheet book; the fields below hold either whole-book state (style maps,
 * containers) or state that writeContent resets for each sheet before calling writeSheet.
 */
public class SheetXmlExporter extends BaseExporter {

	private SpreadsheetBook context;
	/**
	 * Doors sheet number 0 of the book; initStyles reads named styles from its row 18, and
	 * writeViews reads window entries from its cell (11, 1).
	 */
	private DoorsSheet doorsSheet;

	/**
	 * Resolves an attribute index to its DCellAttr, both for initStyles and for the styles
	 * referenced by conditional-format rules.
	 */
	private CellAttrSource libSet;
	/**
	 * Supplies the attribute count and entries that initStyles walks, and the fill-color lookups
	 * used by writeCondition and writeCellStyle.
	 */
	private SharedAttrLib sharedAttrLib;
	/**
	 * Worksheet currently being exported; writeContent sets it before each writeSheet call, and
	 * every per-sheet method reads it.
	 */
	private Worksheet sheet;
	private OutputFormat outputFormat;

	/**
	 * Second writer, used only by writeRows to stream each finished row element into that sheet's
	 * temporary file.
	 */
	protected EXMLWriter xmlWriter2;

	/**
	 * Maps each DCellAttr registered by initStyles to its style reference ("DEFSTYLE" plus index
	 * for named styles, "CELLSTYLE_" plus index otherwise); cells, rows, columns and sheets look
	 * up their 式样引用 here through attrIndexMap.
	 */
	private Hashtable<DCellAttr, String> styleNames;

	/**
	 * Attribute index to DCellAttr for every index initStyles found in the library; an index with
	 * no entry makes callers fall back to row, column or sheet styles or to "DEFSTYLE".
	 */
	private IntObjectMap attrIndexMap;

	/**
	 * Table-formula ranges of the current sheet as [minRow, minCol, maxRow, maxCol] per entry,
	 * rebuilt by loadFormulaRanges for each sheet; null when the sheet has none.
	 */
	private int[][] arrayFormulaRanges;

	/**
	 * Array-formula ranges of the current sheet, rebuilt by loadArrayRanges for each sheet; null
	 * when the sheet has none.
	 */
	private BasicRange[] arrayRanges;

	/**
	 * References of styles whose attribute has isAddIndent set, collected by writeCellStyle and
	 * written as ss001 entries by writeWorkbookSettings, which then drops the list.
	 */
	private Vector<String> addIndentStyles;

	/**
	 * One six-int array per sheet that has at least one view, appended by writeViews; slot 0 holds
	 * the sheet ID, which is the only slot writeWorkbookSettings reads back.
	 */
	private Vector<int[]> viewsList;

	/**
	 * Sheet ID to {row selected flag, column selected flag}, filled after each sheet in
	 * writeContent and cleared in writeWorkbookSettings.
	 */
	private Hashtable<Integer, boolean[]> selectedFlags;

	/**
	 * Sheet ID to the row ids stored at (210, 11) for that sheet; writeWorkbookSettings writes
	 * each id as one 方案 through writeScenarios.
	 */
	private Hashtable<Integer, int[]> groupInfoMap;

	/**
	 * Sheet ID to the ids stored at (210, 13), recorded only when (221, 1) is positive; each id
	 * becomes one 数据引用 inside 合并计算.
	 */
	private Hashtable<Integer, int[]> mergedCalcMap;

	/**
	 * Sheet ID to a flat list of (condition index, row id) pairs for color filter conditions,
	 * filled by writeColumnConditions and read two at a time by writeWorkbookSettings.
	 */
	private Hashtable<Integer, int[]> colorFilterMap;

	/**
	 * Conditional-format style index to its "CFSTYLE_" reference, so each such style is written
	 * once even when several rules or sheets share it.
	 */
	private IntObjectMap condStyleMap;

	/**
	 * 区域公式集 container under 公用处理规则; array and table formulas of every sheet are appended here, and
	 * writeContent detaches it when it stays empty.
	 */
	private Element formulaElement;

	/**
	 * Comment shapes of the current sheet keyed as "r" + row + "c" + column, filled before
	 * writeRows so writeCell can attach 批注 elements, then cleared for the next sheet.
	 */
	private Hashtable<String, ShapeObject> commentMap;

	/**
	 * @param context 用于导出工作表的context
	 */
	public SheetXmlExporter(SpreadsheetBook context) {
		super(0, context.getParent());
		// Any exception while creating or configuring the writer is ignored, so construction still
		// completes and the context fields below are set.
		try {
			xmlWriter2 = new EXMLWriter();
			OutputFormat format = xmlWriter2.getOutputFormat();
			// Rows are written without added newlines, in UTF-8, and text whitespace is kept as
			// is.
			format.setNewlines(false);
			format.setEncoding("UTF-8");
			format.setTrimText(false);
		} catch (Exception e) {
		}
		this.context = context;
		// Index 0 of the book is taken once here; it is not changed per sheet.
		this.doorsSheet = context.getDoorsSheet(0);
		context.saveData();
	}

	/**
	 * Builds 页面设置 under the sheet properties from the sheet's report info, writing paper,
	 * orientation, scale or fit settings, margins, optional header and footer, print options,
	 * comment and error modes and page alignments in that order; nothing is written when there is
	 * no report info.
	 */
	private void writePageSetup(Element parent) {
		DoorsUnitUtil rptinfo = sheet.getReportInfo();
		if (rptinfo == null) {
			return;
		}
		Element pagesetup = XmlBuilder.addChildWithAttributes(parent, "页面设置", "s0029",
				"名称");
		XmlBuilder.setAttribute(pagesetup, "s0029", "名称", "页面设置");

		Element paper = XmlBuilder.addChildWithAttributes(pagesetup, "纸张", "s0030",
				"纸型 宽度 高度");
		// Paper size and margins are written with Double.toString, so a width of 210 becomes
		// "210.0".
		String w = Double.toString(rptinfo.getPaperWidth());
		XmlBuilder.setAttribute(paper, "u", "宽度", w);
		String h = Double.toString(rptinfo.getPaperHeight());
		XmlBuilder.setAttribute(paper, "u", "高度", h);

		Element paperOrientation = XmlBuilder.addChild(pagesetup, "纸张方向",
				"s0031");
		XmlBuilder
				.setChildText(pagesetup, paperOrientation,
						rptinfo.isLandscape() ? "landscape" : "portrait");

		// 缩放 and 调整 exclude each other: the fixed scale is written only when fit-to-page is off,
		// and the tall and wide page counts only when it is on.
		boolean fitToPage = rptinfo.isFitToPage();
		if (!fitToPage) {
			Element scale = XmlBuilder.addChild(pagesetup, "缩放", "s0032");
			XmlBuilder
					.setChildText(pagesetup, scale, Integer.toString(rptinfo.getScale()));
		}

		Element pageMargins = XmlBuilder.addChildWithAttributes(pagesetup, "页边距", "s0033",
				"左 上 右 下");
		double left = rptinfo.getLeftMargin();
		XmlBuilder.setAttribute(pageMargins, "u", "左", Double.toString(left));
		double top = rptinfo.getTopMargin();
		XmlBuilder.setAttribute(pageMargins, "u", "上", Double.toString(top));
		double right = rptinfo.getRightMargin();
		XmlBuilder.setAttribute(pageMargins, "u", "右", Double.toString(right));
		double bottom = rptinfo.getBottomMargin();
		XmlBuilder.setAttribute(pageMargins, "u", "下", Double.toString(bottom));

		// When doors sheet 265537 exists, tableModel, docContext2 and styleManager are switched to
		// the header/footer document for the writes below and switched back afterwards; later
		// methods such as writeViews read tableModel and would see the wrong table without the
		// restore.
		DoorsSheet hfSheet = context.getParent().getDoorsSheet(265537);
		if (hfSheet != null) {
			tableModel = hfSheet.getAuxSheet();
			docContext2 = (WPDocument) TextControl.getInstance().getDocument(
					context.getParent().getSheetByNumber(22));
			styleManager = (WPStyleManager) docContext2.getAttributeStyleManager();
			// Row 102 holds headers and row 103 footers, three slots per sheet, so the slot read
			// is sheetIndex * 3 + 1; for sheet index 2 that is slot 7.
			Object[] objs = hfSheet.getSingleRowObjectForFC(102);
			int sheetIndex = context.getSheetIndex(sheet);
			if (objs != null
					&& hfSheet.getCellObjectForFC(102, sheetIndex * 3 + 1) != null
					&& hasCellContent(objs, sheetIndex, 1, hfSheet)) {
				Element leftHeader = XmlBuilder.addChildWithAttributes(pagesetup, "页眉页脚", "s0034", "位置");
				XmlBuilder.setAttribute(leftHeader, "s0034", "位置",
						"headerleft");
				writeHeaderFooter(1, leftHeader, objs, sheetIndex, 1);
				// writeHeaderFooter may add nothing, in which case the empty 页眉页脚 element is
				// removed again.
				if (leftHeader.content() == null
						|| leftHeader.content().size() == 0) {
					leftHeader.detach();
				}
			}
			Object[] footerObjs = hfSheet.getSingleRowObjectForFC(103);
			if (footerObjs != null
					&& hfSheet.getCellObjectForFC(103, sheetIndex * 3 + 1) != null
					&& hasCellContent(footerObjs, sheetIndex, 1, hfSheet)) {
				Element leftFooter = XmlBuilder.addChildWithAttributes(pagesetup, "页眉页脚", "s0034",
						"位置");
				XmlBuilder.setAttribute(leftFooter, "s0034", "位置",
						"footerleft");
				writeHeaderFooter(2, leftFooter, footerObjs, sheetIndex, 1);
				if (leftFooter.content() == null
						|| leftFooter.content().size() == 0) {
					leftFooter.detach();
				}
			}
			// Restores the current sheet's table, document and style manager after the
			// header/footer writes.
			tableModel = sheet.getAuxSheet();
			docContext2 = WordManager.getWord(tableModel.getMainSheet(), 7)
					.getDocument();
			styleManager = docContext2.getAttributeStyleManager();
		}

		Element printSetup = XmlBuilder.addChildWithAttributes(pagesetup, "打印", "s0126",
				"网格线 行号列标 按草稿方式 先列后行");
		XmlBuilder.setAttribute(printSetup, "s0126", "网格线",
				String.valueOf(rptinfo.isPrintGridlines()));
		XmlBuilder.setAttribute(printSetup, "s0126", "行号列标",
				String.valueOf(rptinfo.isPrintHeadings()));
		XmlBuilder.setAttribute(printSetup, "s0126", "按草稿方式", "false");
		// 先列后行 is written as the inverse of the left-to-right flag.
		XmlBuilder.setAttribute(printSetup, "s0126", "先列后行",
				String.valueOf(!rptinfo.isLeftToRight()));

		Element comment = XmlBuilder.addChildWithAttributes(pagesetup, "打印批注", "s0127",
				"打印方式");
		// Comment print mode 1 maps to sheet-end and 2 to in-place; every other value, including
		// 0, is written as none.
		byte cmt = rptinfo.getCommentPrintMode();
		if (cmt == 1) {
			XmlBuilder.setAttribute(comment, "s0127", "打印方式", "sheet-end");
		} else if (cmt == 2) {
			XmlBuilder.setAttribute(comment, "s0127", "打印方式", "in-place");
		} else {
			XmlBuilder.setAttribute(comment, "s0127", "打印方式", "none");
		}

		Element error = XmlBuilder.addChildWithAttributes(pagesetup, "打印错误单元格",
				"s0131", "打印方式");
		// Error print mode 1, 2 and 3 map to blank, dash and na; any other value is written as
		// none.
		byte err = rptinfo.getErrorPrintMode();
		if (err == 1) {
			XmlBuilder.setAttribute(error, "s0131", "打印方式", "blank");
		} else if (err == 2) {
			XmlBuilder.setAttribute(error, "s0131", "打印方式", "dash");
		} else if (err == 3) {
			XmlBuilder.setAttribute(error, "s0131", "打印方式", "na");
		} else {
			XmlBuilder.setAttribute(error, "s0131", "打印方式", "none");
		}

		Element verticalAlign = XmlBuilder.addChildWithAttributes(pagesetup, "垂直对齐",
				"s0128", "对齐方式");
		// Values 0 and 1 pick the first two entries of the alignment table and every other value
		// picks the third; the horizontal alignment below follows the same rule.
		byte index = rptinfo.getPageVerticalAlign();
		if (index == 0) {
			XmlBuilder.setAttribute(verticalAlign, "s0128", "对齐方式",
					ExportConstants.PAGE_VERTICAL_ALIGNS[0]);
		} else if (index == 1) {
			XmlBuilder.setAttribute(verticalAlign, "s0128", "对齐方式",
					ExportConstants.PAGE_VERTICAL_ALIGNS[1]);
		} else {
			XmlBuilder.setAttribute(verticalAlign, "s0128", "对齐方式",
					ExportConstants.PAGE_VERTICAL_ALIGNS[2]);
		}

		Element horizontalAlign = XmlBuilder.addChildWithAttributes(pagesetup, "水平对齐",
				"s0129", "对齐方式");
		byte hori = rptinfo.getPageHorizontalAlign();
		if (hori == 0) {
			XmlBuilder.setAttribute(horizontalAlign, "s0129", "对齐方式",
					ExportConstants.PAGE_HORIZONTAL_ALIGNS[0]);
		} else if (hori == 1) {
			XmlBuilder.setAttribute(horizontalAlign, "s0129", "对齐方式",
					ExportConstants.PAGE_HORIZONTAL_ALIGNS[1]);
		} else {
			XmlBuilder.setAttribute(horizontalAlign, "s0129", "对齐方式",
					ExportConstants.PAGE_HORIZONTAL_ALIGNS[2]);
		}

		if (rptinfo.isFitToPage()) {
			Element adjust = XmlBuilder.addChildWithAttributes(pagesetup, "调整", "s0130",
					"页高倍数 页宽倍数");
			XmlBuilder.setAttribute(adjust, "s0130", "页高倍数",
					Integer.toString(rptinfo.getFitPagesTall()));
			XmlBuilder.setAttribute(adjust, "s0130", "页宽倍数",
					Integer.toString(rptinfo.getFitPagesWide()));
		}
	}

	/**
	 * Writes one sheet: its identity and style attributes, the 工作表属性 block, and then either a
	 * chart (chart sheets stop there) or validation and conditional-format entries, cell content,
	 * auto filter, advanced filter and page breaks.
	 */
	private void writeSheet(Element parent, Element validationParent,
			Element conditionParent) throws Exception {
		String name = sheet.getName();
		// The identifier is "SHEET_" followed by the sheet ID, so sheet ID 3 gives SHEET_3.
		XmlBuilder.setAttribute(parent, "s0025", "标识符", "SHEET_" + sheet.getID());
		XmlBuilder.setAttribute(parent, "s0025", "名称", name);

		if (sheet.isHide()) {
			XmlBuilder.setAttribute(parent, "s0025", "隐藏", "true");
		}

		String ref = null;
		// A non-negative sheet style index whose attribute has no registered name leaves 式样引用
		// unset; a negative index writes "DEFSTYLE".
		if (sheet.getAttrIndex() >= 0) {
			ref = styleNames.get(attrIndexMap.get(sheet.getAttrIndex()));
			if (ref != null)
				XmlBuilder.setAttribute(parent, "s0025", "式样引用", ref);
		} else {
			XmlBuilder.setAttribute(parent, "s0025", "式样引用", "DEFSTYLE");
		}

		writeSheetProperties(parent);

		// Chart sheets return right after the chart, so they get no validation, conditional
		// format, content, filters or page breaks.
		if (sheet.getSheetChartFlag())
		{
			ChartExporter pr = new ChartExporter(sheet.getAuxSheet(), this);
			pr.writeChart(parent, sheet.getIApplicationChart(), 1);
			return;
		}

		// The validation ids at (210, 10) are paired by position with the sheet's validation
		// vector, and only the shorter length is used; with 3 ids and 2 validations, 2 elements
		// are written. An element is detached when writeValidation rejects its pair.
		int[] vs = (int[]) tableModel.getCellObjectForFC(210, 10);
		if (vs != null && vs.length > 0) {
			Vector valids = sheet.getValidationVector();
			if (valids != null) {
				int len = Math.min(vs.length, valids.size());
				for (int ti = 0; ti < len; ti++) {
					Element validationElement = XmlBuilder.addChild(
							validationParent, "数据有效性", "s0006");
					boolean success = writeValidation(validationElement, vs[ti], name,
							(ValidationRange) valids.elementAt(ti));
					if (!success) {
						validationElement.detach();
					}
				}
			}
		}
		// Conditional formats use the same pairing by position, with the ids stored at (210, 7)
		// and the same detach on failure.
		vs = (int[]) tableModel.getCellObjectForFC(210, 7);
		if (vs != null && vs.length > 0) {
			Vector<ConditionalFormat> rules = sheet.getConditionalFormatVector();
			if (rules != null) {
				int len = Math.min(vs.length, rules.size());
				for (int ti = 0; ti < len; ti++) {
					Element conditionElement = XmlBuilder.addChild(
							conditionParent, "条件格式化", "s0017");
					boolean success = writeConditionalFormat(conditionElement, vs[ti], name,
							rules.elementAt(ti));
					if (!success) {
						conditionElement.detach();
					}
				}
			}
		}

		Element contentElement = XmlBuilder.addChildWithAttributes(parent, "工作表内容", "s0018", "最大行 最大列 缺省行高 缺省列宽");
		writeSheetContent(contentElement);

		// Auto filter: the ids at (210, 9) each describe a filter row, the filter range comes from
		// the BasicRange in the first one, and every id's conditions are written with the range's
		// 1-based end column as the starting column number.
		int[] fids = (int[]) tableModel.getCellObjectForFC(210, 9);
		if (fids != null && fids.length > 0) {
			Element filter = XmlBuilder.addChildWithAttributes(parent, "筛选", "s0101", "类型");
			XmlBuilder.setAttribute(filter, "s0101", "类型", ExportConstants.FILTER_TYPES[0]);

			BasicRange base = (BasicRange) tableModel.getRowObject(fids[0])[0];
			Element range = XmlBuilder.addChild(filter, "范围", "s0102");
			String rangeRef = formatRangeRef(name, base.getStartColumn(), base.getStartRow(), base.getColumnCount(), base.getRowCount());
			XmlBuilder.setChildText(filter, range, rangeRef);
			int column = base.getEndColumn();//筛选列号
			for(int ti = 0; ti < fids.length; ti++){
				writeColumnConditions(filter, fids[ti], column + 1);
			}
		}

		writeAdvancedFilter(parent, name);//写入高级筛选
		writePageBreaks(parent);
	}

	/**
	 * Adds 工作表属性 with the tab colors only when set, then page setup, views and background, in that
	 * order.
	 */
	private void writeSheetProperties(Element parent) {
		Element properties = XmlBuilder.addChild(parent, "工作表属性", "s0026");

		Color foreColor = sheet.getTabFontColor();
		if (foreColor != null) {
			Element label = XmlBuilder.addChild(properties, "标签前景色",
					"s0027");
			String rgb = ValueParser.colorToString(foreColor);
			XmlBuilder.setChildText(properties, label, rgb);
		}

		Color backColor = sheet.getTabColor();
		if (backColor != null) {
			Element label = XmlBuilder.addChild(properties, "标签背景色",
					"s0028");
			String rgb = ValueParser.colorToString(backColor);
			XmlBuilder.setChildText(properties, label, rgb);
		}

		writePageSetup(properties);
		writeViews(properties);
		writeBackground(properties);
	}

	/**
	 * Writes the 工作表内容 attributes, then rows and cells, then auxiliary objects, outline groups and
	 * the 组及分级显示 flags; negative maximum rows or columns are written as 0.
	 */
	private void writeSheetContent(Element parent) throws Exception {
		int maxRow = sheet.getMaxDataRow();
		XmlBuilder.setAttribute(parent, "s0018", "最大行", Integer
				.toString(maxRow<0?0:maxRow));
		int maxCol = sheet.getMaxDataColumn();
		if (maxCol < 0) {
			maxCol = 0;
		}

		XmlBuilder.setAttribute(parent, "s0018", "最大列", Integer.toString(maxCol));

		int defaultRowHeight = sheet.getGlobalRowHeight();
		double defaultRowHeight0 = NumberUtil
				.toPoints(defaultRowHeight);
		XmlBuilder.setAttribute(parent, "s0018", "缺省行高",
				Double.toString(defaultRowHeight0));
		int defaultColWidth = sheet.getGlobalColumnWidth();
		double defaultColWidth0 = NumberUtil
				.toPoints(defaultColWidth);
		XmlBuilder.setAttribute(parent, "s0018", "缺省列宽",
				Double.toString(defaultColWidth0));

		// sheetStyleWriter is prepared for this sheet before writeRows hands it comment and cell
		// shapes and before writeAuxObjects runs.
		sheetStyleWriter.prepareSheet(sheet);

		if(commentMap == null){
			commentMap = new Hashtable<String, ShapeObject>();
		}
		// Comment ids at (201, 43) are resolved through row 49 of the table; only objects of type
		// 10 are kept, keyed like "r4c2" for row 4, column 2, and a later comment at the same
		// position replaces an earlier one.
		int[] commentids = (int[])sheet.getAuxSheet().
			getDoorsUnit(201, 43);
		if(commentids != null ){
			int len = commentids.length;
			for (int ti = 0; ti < len; ti++){
				ShapeObject comment = (ShapeObject) tableModel.getCellObjectForFC(49, commentids[ti]);
				if(comment != null && comment.getObjectType() == 10){
					commentMap.put("r"+comment.getCommentRow()
							+"c"+comment.getCommentColumn()
							,comment );
				}
			}
		}
		writeRows(parent, maxCol, defaultRowHeight, defaultColWidth);

		// Clearing here keeps one sheet's comments from being attached to cells of the next sheet.
		if(commentMap != null){
			commentMap.clear();
		}

		sheetStyleWriter.writeAuxObjects(0, parent);
		writeGroups(parent);

		Element select = XmlBuilder.addChildWithAttributes(parent, "组及分级显示", "s0137", "标记是否数据下方 标记是否数据右侧");
		// 标记是否数据右侧
		boolean rightOfData = context.getColumnSelectedFlag(tableModel);
		XmlBuilder.setAttribute(select, "s0137", "标记是否数据右侧", Boolean.toString(rightOfData));
		// 标记是否数据下方
		boolean belowData = context.getRowSelectedFlag(tableModel);
		XmlBuilder.setAttribute(select, "s0137", "标记是否数据下方", Boolean.toString(belowData));
	}

	/**
	 * Writes column elements and then row elements in two passes over the row iterator; each
	 * finished 行 is written to a temporary file through xmlWriter2 and detached, and at the end
	 * only a "#RefFile@noEncode" marker with the file path is added to parent.
	 */
	private void writeRows(Element parent, int maxCol, int defaultRowHeight, int defaultColWidth)
			throws Exception {
		String name = BitFlags.getTempFilePath(".tmp");
		FileOutputStream fos = new FileOutputStream(name);
		if (outputFormat == null) {
			outputFormat = new OutputFormat("  ", true);
			outputFormat.setEncoding(TextConstants.fileEncoding);
		}
		xmlWriter2.setOutputStream(fos);
		try {
		Element rowElement = null;
		// -2 never equals a real row or column index, including the header index -1, so the first
		// entry always starts a new row.
		int prevRow = -2, prevCol = -2;
		boolean currentLine = false;

		// 工作表已格式化时,先把工作表式样设到每一列
		int sheetFormatIndex = sheet.getAttrIndex();
		// The sheet style is pushed onto every column 0..maxCol with mode 2 before any column is
		// written, so writeColumn and writeCell fallbacks see it.
		if (sheetFormatIndex >= 0) {
			for (int bi = 0; bi <= maxCol; bi++)
				sheet.setColAttrIndex(bi, sheetFormatIndex, 2);
		}

		// First pass: the iterator yields the column header entries at row -1 first; the loop
		// stops at the first entry that is not a column header in 0..maxCol.
		PositionIterator<CellModel> columnCells = sheet.iteratorRow();
		while (columnCells.hasNext()) {
			CellModel element = columnCells.next();
			if (element == null)
				continue;
			int row = columnCells.getRow();
			int col = columnCells.getCol();
			if (row != -1 || col < 0 || col > maxCol)
				break;
			writeColumn(parent, element, col, maxCol, defaultColWidth);
		}

		// Second pass over a fresh iterator: entries are grouped by row, and column headers are
		// skipped because a new row needs row >= 0.
		PositionIterator<CellModel> cells = sheet.iteratorRow();
		while (cells.hasNext()) {
			CellModel element = cells.next();
			if (element == null)
				continue;
			int row = cells.getRow();
			int col = cells.getCol();
			// A change of row flushes the previous 行 to the file and detaches it before the new
			// one is created, so at most one row stays in the tree.
			if (row >= 0 && prevRow != row) {
				if (currentLine) {
					xmlWriter2.write(rowElement);
					rowElement.detach();
				}
				rowElement = XmlBuilder
						.addChildWithAttributes(parent, "行", "s0049",
								"行号 隐藏 行高 式样引用 跨度 是否自适应行高");
				XmlBuilder.setAttribute(rowElement, "s0049", "行号", Integer
						.toString(row + 1));
				// Column -1 is the row header; row height, hidden flag, row style and auto-height
				// come only from it, so a row without a header entry gets just its 1-based number.
				if (col == -1) {
					boolean adjustAuto = false;
					RowColumnFormat format = sheet.getRowHeader(row);
					if (format != null) {
						if (format.isHide()) {
							XmlBuilder.setAttribute(rowElement, "s0049", "隐藏",
									"true");
						}
						double rowHeight = format.getRowHeight(true);
						// A negative header height falls back to the sheet's default height before
						// conversion to points.
						if (rowHeight < 0) {
							rowHeight = defaultRowHeight;
						}
						XmlBuilder.setAttribute(rowElement, "s0049", "行高",
								Double.toString(NumberUtil.toPoints(
										rowHeight)));
						// adjustAuto holds the manual-modify flag, and 是否自适应行高 is set to true only
						// when the row was not changed by hand.
						adjustAuto = format.isManualModify();
					}
					int index = element.getAttrIndex();
					Object attr = attrIndexMap.get(index);
					if (index >= 0 && attr != null) {
						XmlBuilder
								.setAttribute(rowElement, "s0049", "式样引用", styleNames.get(attr));

						if (attr instanceof DCellAttr) {
							DCellAttr cellAttr = (DCellAttr) attr;
							// When the row style is a merge style, the row has no cell in column
							// 0, and a merge range starts at (row, 0), a clone of the style is set
							// on that cell in the model and the row header is written as the row's
							// first cell.
							if (sheet.getCell(row, 0) == null
									&& cellAttr.setMerge 	// 是否设置了合并单元格
									&& cellAttr.isMerge // 当前是否是一个合并单元格
									&& findMergeSize(sheet.getMergeVector(),
											row, 0) != null) {
								sheet.setCellFormat(row, 0, (DCellAttr) cellAttr
										.clone(), false);
								writeCell(rowElement, element, row, 0); // 在第一列写上它。
							}
						}
					}
					if (!adjustAuto) {
						XmlBuilder.setAttribute(rowElement, "s0049",
								"是否自适应行高", "true");
					}
				}
				// Resetting prevCol lets the first cell of the new row pass the column check
				// below.
				prevRow = row;
				prevCol = -2;
				currentLine = true;
			}
			// Each column is written at most once per row; a repeated entry for the same column
			// right after the previous one is skipped.
			if (rowElement != null && prevRow == row && col >= 0
					&& prevCol != col) {
				writeCell(rowElement, element, row, col);
				prevCol = col;
			}
		}

		// The last row is flushed here because no later row change triggers it.
		if (currentLine) {
			xmlWriter2.write(rowElement);
			rowElement.detach();
		}

		parent.addText("#RefFile@noEncode" + name);
		xmlWriter2.flush();
		xmlWriter2.close();
		} finally {
			fos.close();
		}
	}

	/**
	 * When (201, 26) holds a file path object, the picture path is resolved and registered through
	 * writeImageRef; 背景填充 is added in any such case, but its 图片 child only when writeImageRef
	 * returns a reference.
	 */
	private void writeBackground(Element parent) {
		Object pic = tableModel.getCellObjectForFC(201, 26);
		if (pic != null && pic instanceof FilePathObject) {
			Element bg = XmlBuilder.addChild(parent, "背景填充", "s0178");
			String file = PictureStreamUtil.resolvePicturePath(pic, 3);
			file = sheetStyleWriter.writeImageRef(null, file, false);
			if (file != null) {
				Element picture = XmlBuilder.addChildWithAttributes(bg, "图片", "g0035",
						"位置 图形引用 类型 名称");
				XmlBuilder.setAttribute(picture, "g0035", "图形引用", file);
			}
		}
	}

	/**
	 * Writes one 视图 per view id at (210, 1) and appends one flag array for the sheet; returns
	 * without appending anything when there are no views.
	 */
	private void writeViews(Element parent) {
		int[] vs = (int[]) tableModel.getCellObjectForFC(210, 1);
		if (vs == null)
			return;
		int len = vs.length;
		if (len == 0)
			return;
		int[] ws = (int[]) doorsSheet.getCellObjectForFC(11, 1);
		if (viewsList == null) {
			viewsList = new Vector<int[]>();
		}
		// Flag slots 1 to 5 start at 1 and are cleared to 0 by window flags or by hidden headings
		// or zero values below.
		int[] flags = new int[6];
		flags[0] = sheet.getID();
		Element view = null;
		int di = 0;
		flags[1] = 1;
		flags[2] = 1;
		flags[3] = 1;
		flags[4] = 1;
		flags[5] = 1;
		for (int i = 0; i < len; i++) {
			view = XmlBuilder.addChildWithAttributes(parent, "视图", "s0035", "窗口标识符");
			Object[] v = tableModel.getSingleRowObjectForFC(vs[i]);
			// di is not reset between views, so view i takes the i-th window entry whose ID has
			// number type 0; when the entries run out, the view gets no 窗口标识符.
			while (di < ws.length) {
				Object[] wv = doorsSheet.getSingleRowObjectForFC(ws[di]);
				di++;
				int id = (Integer) wv[0];
				if (SheetUtils.getNumberType(id) == 0) {
					XmlBuilder.setAttribute(view, "s0035", "窗口标识符",
							wv[7] == null ? Integer.toString(0) : wv[7]
									.toString());
					// 选中 is added when the window's ID equals this sheet's ID.
					if (id == sheet.getID()) {
						Element showElement = XmlBuilder.addChildWithAttributes(view, "选中", "s0036",
								"值");
						XmlBuilder.setAttribute(showElement, "s0036", "值", "true");
					}
					// False window flags 1, 2 and 3 clear flag slots 2, 3 and 1 respectively.
					if (wv[1] instanceof Boolean && !((Boolean) wv[1])) {
						flags[2] = 0;
					}
					if (wv[2] instanceof Boolean && !((Boolean) wv[2])) {
						flags[3] = 0;
					}
					if (wv[3] instanceof Boolean && !((Boolean) wv[3])) {
						flags[1] = 0;
					}
					break;
				}
			}
			// Pane mode 1 to 3 writes 拆分 with sizes in points rounded by adding 0.5 and truncating
			// (a size of 72.4 points gives 72), mode above 3 writes 冻结 with truncated row and
			// column counts, and mode 0 or less writes nothing.
			if (v[7] != null) {
				int mode = (Integer) v[7];
				float colWidth = 0, rowHeight = 0;
				if (v[0] != null) {
					colWidth = (Float) v[0];
				}
				if (v[1] != null) {
					rowHeight = (Float) v[1];
				}
				Element zoom = null;
				if (mode > 0 && mode < 4) {
					zoom = XmlBuilder.addChildWithAttributes(view, "拆分", "s0037", "宽度 高度");
					if (colWidth > 0) {
						XmlBuilder.setAttribute(zoom, "s0037", "宽度", Integer
								.toString((int) ((float) NumberUtil
										.toPoints(colWidth) + 0.5)));
					}
					if (rowHeight > 0) {
						XmlBuilder.setAttribute(zoom, "s0037", "高度", Integer
								.toString((int) ((float) NumberUtil.toPoints(
										rowHeight) + 0.5)));
					}
				} else if (mode > 3) {
					zoom = XmlBuilder.addChildWithAttributes(view, "冻结", "s0038", "行号 列号");
					if (colWidth > 0) {
						XmlBuilder
								.setAttribute(zoom, "s0038", "列号", Integer.toString((int) colWidth));
					}
					if (rowHeight > 0) {
						XmlBuilder
								.setAttribute(zoom, "s0038", "行号", Integer.toString((int) rowHeight));
					}
				}
			}
			Object[] off = null;
			// v[13] points at a row whose first two values are the top row and left column,
			// written 1-based; either one falls back to 1 when it is not a number.
			if (v[13] != null) {
				off = tableModel.getSingleRowObjectForFC((Integer) v[13]);
				Element topElem = null;
				if (off != null && off[0] instanceof Number) {
					topElem = XmlBuilder.addChild(view, "最上行", "s0039");
					topElem.addText(String.valueOf(((Integer) off[0]).intValue() + 1));
				} else {
					topElem = XmlBuilder.addChild(view, "最上行", "s0039");
					topElem.addText(String.valueOf(1).toString());
				}
				Element leftElem = null;
				if (off != null && off[1] instanceof Number) {
					leftElem = XmlBuilder.addChild(view, "最左列", "s0040");
					leftElem.addText(String.valueOf(((Integer) off[1]).intValue() + 1));
				} else {
					leftElem = XmlBuilder.addChild(view, "最左列", "s0040");
					leftElem.addText(String.valueOf(1).toString());
				}

			}
			if (v[8] != null && (Boolean) v[8]) {
				Element viewEl = XmlBuilder.addChildWithAttributes(view, "当前视图", "s0041", "类型");
				XmlBuilder.setAttribute(viewEl, "s0041", "类型", ExportConstants.VIEW_TYPES[1]);
			}
			Element formula = XmlBuilder.addChildWithAttributes(view, "公式", "s0042", "值");
			if (v[6] != null && (Boolean) v[6]) {
				XmlBuilder.setAttribute(formula, "s0042", "值", "true");
			} else {
				XmlBuilder.setAttribute(formula, "s0042", "值", "false");
			}

			Element grid = XmlBuilder.addChildWithAttributes(view, "网格", "s0043", "值");
			// A missing grid flag counts as shown.
			if (v[3] == null || ((Boolean) v[3])) {
				XmlBuilder.setAttribute(grid, "s0043", "值", "true");
			} else {
				XmlBuilder.setAttribute(grid, "s0043", "值", "false");
			}
			// A grid color that formats as "auto" is not written.
			if (v[4] != null) {
				String color = ValueParser.colorToString(ColorUtil.toColor((Integer) v[4]));
				if(!"auto".equalsIgnoreCase(color)){
					Element el = XmlBuilder.addChild(view, "网格颜色",
						"s0044");
					el.addText(color);
				}
			}

			// Zoom is written as a truncated percentage only when above 0.09 and below 4.001, so
			// 1.25 gives 125; the page-break zoom below uses 4.01 as its upper bound.
			if (v[11] != null) {
				float zoomScale = ((Number) v[11]).floatValue();
				if (zoomScale > 0.09d && zoomScale < 4.001d) {
					Element zoom = XmlBuilder.addChild(view, "缩放",
							"s0045");
					zoom.addText(Integer.toString((int) (100F * zoomScale)));
				}
			}

			if (v[10] != null) {
				float pageBreakZoom = ((Number) v[10]).floatValue();
				if (pageBreakZoom > 0.09d && pageBreakZoom < 4.01d) {
					Element zoom = XmlBuilder.addChild(view, "分页缩放",
							"s0046");
					zoom.addText(Integer.toString((int) (100F * pageBreakZoom)));
				}
			}

			// The selection comes from the offset row's fifth value as a comma-separated range
			// list; when v[13] is null or holds no range array, "$A$1" is written.
			if (off != null && off[4] != null && off[4] instanceof BasicRange[]) {
				Element el = XmlBuilder.addChild(view, "选中区域",
						"s0047");
				String mo = formatRangeList((BasicRange[]) off[4]);

				el.addText(mo);
			} else {
				Element el = XmlBuilder.addChild(view, "选中区域", "s0047");
				String mo = "$A$1";
				el.addText(mo);
			}
			// Hidden headings clear flag slot 4 and hidden zero values clear slot 5, besides
			// writing their elements.
			Object rowColsShow = v[5];
			if (rowColsShow instanceof Boolean && !((Boolean) rowColsShow)) {
				flags[flags.length - 2] = 0;
				Element showElement = XmlBuilder.addChildWithAttributes(view, "是否显示行号列标",
						"s0135", "值");
				XmlBuilder.setAttribute(showElement, "s0135", "值", "false");
			}
			Object zeroShow = v[9];
			if (zeroShow instanceof Boolean && !((Boolean) zeroShow)) {
				flags[flags.length - 1] = 0;
				Element showElement = XmlBuilder.addChildWithAttributes(view, "是否显示零值",
						"s0136", "值");
				XmlBuilder.setAttribute(showElement, "s0136", "值", "false");
			}
		}
		viewsList.addElement(flags);
	}

	/**
	 * Registers every shared cell attribute as a style: "DEFSTYLE" first, then for each index
	 * 1..size that has an entry, a named style or a cell style; styleNames and attrIndexMap are
	 * filled here and must exist before any sheet is written.
	 */
	private void initStyles() {
		libSet = context.getLibSet();
		sharedAttrLib = context.getSharedAttrLib();
		int size = sharedAttrLib.getAttrCount(268435484);
		// With no attributes, both maps are created empty and not even DEFSTYLE is written.
		if (size == 0) {
			styleNames = new Hashtable<DCellAttr, String>();
			attrIndexMap = new IntObjectMap();
			return;
		}
		// Sized for all entries at the default load factor of 0.75, so 30 attributes give a
		// capacity of 41.
		int capacity = size * 4 / 3 + 1;
		styleNames = new Hashtable<DCellAttr, String>(capacity);
		attrIndexMap = new IntObjectMap(capacity);
		DCellAttr defAttr = context.getDefAttr();
		writeCellStyle(defAttr == null ? new DCellAttr() : defAttr, "DEFSTYLE", "DEFSTYLE",
				ExportConstants.STYLE_TYPES[1], true);

		// Maps attribute index to style name for the styles stored in row 18 of doors sheet 0;
		// indices found here become named styles.
		Hashtable interior = new Hashtable();
		int rows = doorsSheet.getRowDataLength(18);
		Object temp = null;
		for (int i = 0; i < rows; i++) {
			temp = doorsSheet.getCellObjectForFC(18, i);
			if (temp != null) {
				Style s = (Style) temp;
				interior.put(s.getAttrIndex(), s.getName());
			}
		}
		StylesManager manager = (StylesManager) context.getFunction(1);
		// Indices run from 1 to size inclusive; an index with no library entry or no attribute is
		// skipped and so gets no style reference.
		for (int i = 1; i <= size; i++) {
			if (sharedAttrLib.getEntry(268435484, i) != null) {
				DCellAttr attr = libSet.getCellAttr(i);
				if (attr != null) {
					attrIndexMap.put(i, attr);

					String name = (String) interior.get(i);
					String ref;
					String type;
					if (name != null) {
						ref = "DEFSTYLE" + i;
						type = ExportConstants.STYLE_TYPES[1];
					} else {
						ref = "CELLSTYLE_" + i;
						// The name is the attribute's style name when it has one, otherwise the
						// reference; only a present but null style name reaches the style-manager
						// lookup by styleIndex.
						name = attr.hasStyleName ? attr.styleName : ref;
						type = ExportConstants.STYLE_TYPES[2];
						if (name == null) {
							int styleIndex = attr.styleIndex;
							if (styleIndex >= 0) {
								name = manager
										.getStyleNameFromIndex(styleIndex);
							}
						}
					}
					writeCellStyle(attr, ref, name, type, true);
					styleNames.put(attr, ref);
				}
			}
		}
	}

	/**
	 * Writes one 数据有效性 from the range row at range and the validation object; returns false, so
	 * the caller removes the element, when the object is null, the row is missing, the ranges
	 * differ, or the operator is outside 0..7.
	 */
	private boolean writeValidation(Element parent, int range, String name, ValidationRange wordObj) {
		if (wordObj == null)
			return false;
		Object[] arg = tableModel.getRowObject(range);
		if (arg != null && arg.length > 0) {
			// The range row holds start row, start column, end row and end column in slots 1 to 4,
			// and slot 5 names the row with the rule details.
			int endColumn = (Integer) arg[4];
			int startColumn = (Integer) arg[2];
			int endRow = (Integer) arg[3];
			int startRow = (Integer) arg[1];

			int validEndColumn = wordObj.getEndColumn();
			int validStartColumn = wordObj.getStartColumn();
			int validEndRow = wordObj.getEndRow();
			int validStartRow = wordObj.getStartRow();
			// Both bounds must match exactly; a validation whose range differs from its stored row
			// is not written.
			if (endColumn == validEndColumn && startColumn == validStartColumn
					&& endRow == validEndRow && startRow == validStartRow) {
			} else {
				return false;
			}
			Element rangeSet = XmlBuilder.addChild(parent, "区域集",
					"s0138");
			// Sizes are inclusive counts, so columns 1..1 and rows 2..5 give a 1-column, 4-row
			// range.
			String rangeStr = formatRangeRef(name, startColumn, startRow, endColumn - startColumn + 1, endRow - startRow + 1);
			Element rangee = XmlBuilder.addChild(rangeSet, "区域",
					"s0007");
			XmlBuilder.setChildText(rangeSet, rangee, rangeStr);
			Object[] exObj = tableModel.getRowObject(Integer
					.parseInt(arg[5].toString()));
			int type = (Integer) exObj[1];
			Element at = XmlBuilder.addChild(parent, "校验类型",
					"s0008");
			int t = type;
			// A type outside 0..7 is written with the first type name, while the original value
			// still decides the operator and drop-down handling below.
			if (t > 7 || t < 0) {
				t = 0;
			}
			XmlBuilder.setChildText(parent, at, ExportConstants.VALIDATION_TYPES[t]);
			int op = (Integer) exObj[2];
			// Returning here leaves range and type elements already added, but the caller detaches
			// the whole validation element.
			if (op < 0 || op > 7) {
				return false;
			}
			// The operator is written only for types other than 0 and 3.
			if (type != 3) {
				if (type != 0) {
					at = XmlBuilder.addChild(parent, "操作码", "s0009");
					XmlBuilder.setChildText(parent, at, ExportConstants.OPERATORS[op]);
				}
			}

			writeOperand(XmlBuilder.addChild(parent, "第一操作数", "s0010"), exObj[3]);

			Object temp = exObj[4];
			if (temp != null) {
				writeOperand(XmlBuilder.addChild(parent, "第二操作数", "s0011"), temp);
			}

			// 忽略空格 is written only when explicitly false, and 下拉箭头 only for type 3 when explicitly
			// false.
			if (exObj[5] != null) {
				if (!(Boolean) exObj[5]) {
					at = XmlBuilder.addChildWithAttributes(parent, "忽略空格", "s0012",
							"值");
					XmlBuilder.setAttribute(at, "s0012", "值", "false");
				}
			}
			if (type == 3 && exObj[6] != null) {
				if (!(Boolean) exObj[6]) {
					at = XmlBuilder.addChildWithAttributes(parent, "下拉箭头",
							"s0013", "值");
					XmlBuilder.setAttribute(at, "s0013", "值", "false");
				}
			}
			// The input prompt is written whenever its show flag is set to either value; missing
			// title or content become empty strings.
			if (exObj[7] != null) {
				at = XmlBuilder.addChildWithAttributes(parent, "输入提示", "s0014",
						"显示 标题 内容");
				String title = "";
				String content = "";
				if (exObj[8] != null) {
					title = exObj[8].toString();
				}
				if (exObj[9] != null) {
					content = exObj[9].toString();
				}
				String show = (Boolean) exObj[7] ? "true" : "false";
				XmlBuilder.setAttribute(at, "s0014", "显示", show);
				XmlBuilder.setAttribute(at, "s0014", "标题", title);
				XmlBuilder.setAttribute(at, "s0014", "内容", content);
			}
			if (exObj[10] != null) {
				at = XmlBuilder.addChildWithAttributes(parent, "错误提示", "s0015",
						"显示 类型 标题 内容");

				// Slot 11 indexes the error style table directly.
				String errorStyle = ExportConstants.ERROR_STYLES[(Integer) exObj[11]];
				String title = "";
				String content = "";
				if (exObj[12] != null) {
					title = exObj[12].toString();
				}
				if (exObj[13] != null) {
					content = exObj[13].toString();
				}
				String show = (Boolean) exObj[10] ? "true" : "false";
				XmlBuilder.setAttribute(at, "s0015", "显示", show);
				XmlBuilder.setAttribute(at, "s0015", "类型", errorStyle);
				XmlBuilder.setAttribute(at, "s0015", "标题", title);
				XmlBuilder.setAttribute(at, "s0015", "内容", content);
			}

			return true;
		}
		return false;
	}

	/**
	 * Writes alignment children from a cell attribute; alignment values index their tables
	 * directly.
	 */
	private void writeAlignment(Element parent, DCellAttr attr) {
		int temp = attr.horAlign;
		Element element = XmlBuilder.addChild(parent, "水平对齐方式",
				"s0115");
		XmlBuilder.setChildText(parent, element, ExportConstants.HORIZONTAL_ALIGNS[temp]);

		temp = attr.verAlign;
		element = XmlBuilder.addChild(parent, "垂直对齐方式", "s0116");
		XmlBuilder.setChildText(parent, element, ExportConstants.VERTICAL_ALIGNS[temp]);

		if (attr.hasLeftIndent) {
			element = XmlBuilder.addChild(parent, "缩进", "s0117");
			temp = attr.leftIndent;
			// Indents above 15 are written as 0.
			if(temp > 15){
				temp = 0;
			}
			XmlBuilder.setChildText(parent, element, Integer.toString(temp));
		}
		int index = 0;
		// Vertical orientation selects the fourth text direction, and every other case the first.
		temp = attr.orientation ? 3 : index;
		element = XmlBuilder
				.addChild(parent, "文字排列方向", "s0118");
		XmlBuilder.setChildText(parent, element, ExportConstants.TEXT_DIRECTIONS[temp]);

		// Angles between 90 and 180 are reduced by 90 and angles between -180 and -90 raised by
		// 90, so 120 becomes 30 and -135 becomes -45; anything still outside -90..90, such as 200,
		// is not written.
		if (attr.hasDegree) {
			int tempDegree = attr.degree;
			if (tempDegree > 90 && tempDegree <= 180) {
				tempDegree = tempDegree - 90;
			} else if (tempDegree < -90 && tempDegree >= -180) {
				tempDegree = tempDegree + 90;
			}
			if (tempDegree >= -90 && tempDegree <= 90) {
				element = XmlBuilder.addChild(parent, "文字旋转角度",
						"s0119");
				XmlBuilder.setChildText(parent, element, Integer
						.toString(tempDegree));
			}
		}
		if (attr.isWrap) {
			Element at = XmlBuilder.addChildWithAttributes(parent, "自动换行", "s0120",
					"值");
			XmlBuilder.setAttribute(at, "s0120", "值", "true");
		}
		if (attr.isFit) {
			Element at = XmlBuilder.addChildWithAttributes(parent, "缩小字体填充",
					"s0121", "值");
			XmlBuilder.setAttribute(at, "s0121", "值", "true");
		}
	}

	/**
	 * Writes up to six border lines, each only when the attribute has that side and a non-negative
	 * line type, in the order left, top, right, bottom and the two diagonals.
	 */
	private void writeBorders(Element parent, DCellAttr attr) {
		Element element = null;
		if (attr.hasLeftB && attr.lbType >= 0) {
			element = XmlBuilder.addChildWithAttributes(parent, "左", "u0057",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(element, attr.lbType, attr.lbWidth,
					attr.lbColor);
		}
		if (attr.hasTopB && attr.tbType >= 0) {
			element = XmlBuilder.addChildWithAttributes(parent, "上", "u0058",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(element, attr.tbType, attr.tbWidth,
					attr.tbColor);

		}
		if (attr.hasRightB && attr.rbType >= 0) {
			element = XmlBuilder.addChildWithAttributes(parent, "右", "u0059",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(element, attr.rbType, attr.rbWidth,
					attr.rbColor);
		}
		if (attr.hasBottomB && attr.bbType >= 0) {
			element = XmlBuilder.addChildWithAttributes(parent, "下", "u0060",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(element, attr.bbType, attr.bbWidth,
					attr.bbColor);

		}
		if (attr.hasLTopB && attr.ltbType >= 0) {
			element = XmlBuilder.addChildWithAttributes(parent, "对角线1", "u0061",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(element, attr.ltbType, attr.ltbWidth,
					attr.ltbColor);
		}
		if (attr.hasRTopB && attr.rtbType >= 0) {
			element = XmlBuilder.addChildWithAttributes(parent, "对角线2", "u0062",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(element, attr.rtbType, attr.rtbWidth,
					attr.rtbColor);
		}
	}

	/**
	 * Writes one filter condition in one of three shapes: 普通 for types 2, 3, 5, 6, 8, 9 and 10, a
	 * color for type 11, and 自定义 with up to two operator conditions for every other type.
	 */
	private void writeCondition(Element parent, Object[] properties, int type) {
		if (type == 5 || type == 6
				|| type == 3 || type == 2
				|| type == 8 || type == 9
				|| type == 10) {
			Element element = XmlBuilder.addChildWithAttributes(parent, "普通", "s0104",
					"类型 值");
			XmlBuilder.setAttribute(element, "s0104", "类型", conditionTypeName(type));
			String condition = "";
			// Types 8 and 9 write fixed top and bottom names, type 10 writes the value in slot 4,
			// and the rest the value in slot 1.
			if (type == 8) {
				condition = ExportConstants.TOP_BOTTOM_TYPES[0];
			} else if (type == 9) {
				condition = ExportConstants.TOP_BOTTOM_TYPES[1];
			} else if (type == 10) {
				condition = properties[4].toString();
			}else {
				condition = properties[1].toString();
			}
			XmlBuilder.setAttribute(element, "s0104", "值", condition);
		} else if (type == 11) {
			// Type 11 writes "no" when slots 8 and 10 are both true, the fill color looked up by
			// slot 9 when only slot 8 is true, and nothing when slot 8 is false.
			if ((Boolean) properties[8] && (Boolean) properties[10]){
				Element element = XmlBuilder.addChild(parent, "颜色", "s0179");
				XmlBuilder.setChildText(parent, element, "no");
			}else if ((Boolean) properties[8]){
				String color = ValueParser.colorToString(
						FillPaintKit.getFillColor(sharedAttrLib, 268435479, (Integer) properties[9]));
				Element element = XmlBuilder.addChild(parent, "颜色", "s0179");
				XmlBuilder.setChildText(parent, element, color);
			}
		} else {
			Element element = XmlBuilder.addChildWithAttributes(parent, "自定义",
					"s0105", "类型");
			String temp = ExportConstants.CUSTOM_FILTER_LOGICS[0];
			int tempInt = 0;
			Element temp1 = null;
			Element temp2 = null;
			// Slot 5 true selects the second logic name for combining the two conditions.
			if ((Boolean) properties[5]) {
				temp = ExportConstants.CUSTOM_FILTER_LOGICS[1];
			}
			XmlBuilder.setAttribute(element, "s0105", "类型", temp);
			tempInt = (Integer) properties[3];
			temp = properties[4].toString();
			if (tempInt > 0 && temp != null) {
				temp1 = XmlBuilder.addChild(element, "操作条件", "s0106");
				// Stored operator codes above 1 are shifted down by one and code 1 maps to 0, so
				// code 3 uses the third custom operator; codes of 0 or less write no condition.
				if (tempInt > 1) {
					tempInt -= 1;
				} else {
					tempInt = 0;
				}
				temp2 = XmlBuilder.addChild(temp1, "操作码", "s0009");
				XmlBuilder.setText(temp2, ExportConstants.CUSTOM_OPERATORS[tempInt]);
				temp2 = XmlBuilder.addChild(temp1, "值", "s0107");
				XmlBuilder.setText(temp2, temp);
			}
			// The second condition uses slots 6 and 7 with the same operator shift.
			tempInt = (Integer) properties[6];
			temp = properties[7] == null ? null : properties[7].toString();
			if (tempInt > 0 && temp != null) {

				temp1 = XmlBuilder.addChild(element, "操作条件", "s0106");
				if (tempInt > 1) {
					tempInt -= 1;
				} else {
					tempInt = 0;
				}
				temp2 = XmlBuilder.addChild(temp1, "操作码", "s0009");
				XmlBuilder.setText(temp2, ExportConstants.CUSTOM_OPERATORS[tempInt]);
				temp2 = XmlBuilder.addChild(temp1, "值", "s0107");
				XmlBuilder.setText(temp2, temp);
			}
		}
	}

	/**
	 * Writes a 字体 element plus bold, italic, strike, underline, effect, caps and super/subscript
	 * siblings under parent; when update is false, font names and sizes are left out, which is how
	 * conditional-format styles are written.
	 */
	private void writeFont(Element parent, DCellAttr attr, boolean update) {
		Element element = null;
		Element fontElement = XmlBuilder.addChildWithAttributes(parent, "字体", "t0088",
				"西文字体引用 中文字体引用 特殊字体引用 西文绘制 字号 相对字号 颜色");
		String temp = null;
		if (update) {
			temp = attr.enname;
			// A missing western or Asian font name falls back to the default sans or sheet font
			// before it is registered and referenced.
			if (temp == null) {
				temp = FontDefaults.sansFontName;
			}
			XmlBuilder.setAttribute(fontElement, "t0088", "西文字体引用",
					registerFont(temp));

			temp = attr.asianame;
			if (temp == null) {
				temp = FontDefaults.sheetFontName;
			}
			XmlBuilder.setAttribute(fontElement, "t0088",
					"中文字体引用", registerFont(temp));
			XmlBuilder
					.setAttribute(fontElement, "t0088", "字号", Float.toString(attr.size));
			XmlBuilder.setAttribute(fontElement, "t0088", "相对字号",
					Float.toString(attr.size));
		}
		// A set foreground with no color object is written as "auto".
		if (attr.hasFGround) {
			Color fontColor = attr.fontColor;
			if (fontColor != null) {
				String color = ValueParser.colorToString(fontColor);
				XmlBuilder.setAttribute(fontElement, "t0088", "颜色", color);
			} else {
				XmlBuilder.setAttribute(fontElement, "t0088", "颜色", "auto");
			}
		}
		if (attr.isBold) {
			element = XmlBuilder.addChildWithAttributes(parent, "粗体", "t0089", "值");
			XmlBuilder.setAttribute(element, "t0089", "值", Boolean
					.toString(attr.isBold));
		}
		if (attr.isItalic) {
			element = XmlBuilder.addChildWithAttributes(parent, "斜体", "t0090", "值");
			XmlBuilder.setAttribute(element, "t0090", "值", Boolean
					.toString(attr.isItalic));
		}
		if (attr.hasDelLine) {
			element = XmlBuilder.addChildWithAttributes(parent, "删除线", "t0094", "类型");
			// Strike types above 2 use the second strike name.
			temp = ExportConstants.STRIKE_TYPES[attr.delLineType > 2 ? 1
					: attr.delLineType];
			XmlBuilder.setAttribute(element, "t0094", "类型", temp);
		}
		if (attr.hasUType) {
			element = XmlBuilder.addChildWithAttributes(parent, "下划线", "t0095",
					"线型 虚实 颜色 字下划线");
			writeBorderStyle(element, attr.underLineType);
			if (attr.hasUColor) {
				temp = ValueParser.colorToString(attr.underLineColor);
				XmlBuilder.setAttribute(element, "t0095", "颜色", temp);
			}
			// Underline type 1 also marks 字下划线.
			if (attr.underLineType == 1) {
				XmlBuilder.setAttribute(element, "t0095", "字下划线", "true");
			}
		}

		// Font effects map as follows: 4 and 8 give emboss types 0 and 1, 2 gives hollow, 3 gives
		// hollow plus shadow, 1 gives shadow, and any other value writes nothing.
		if (attr.hasFontEffect
				&& (attr.fontEffect == 4
						|| attr.fontEffect == 8)) {
			element = XmlBuilder.addChildWithAttributes(parent, "浮雕", "t0099", "类型");
			int inttemp = attr.fontEffect == 8 ? 1 : attr.fontEffect == 4 ? 0
					: 2;
			XmlBuilder.setAttribute(element, "t0099", "类型",
					ExportConstants.EMBOSS_TYPES[inttemp]);
		} else if ((!attr.hasFontEffect)
				|| (attr.fontEffect != 1)) {
			if (attr.hasFontEffect && attr.fontEffect == 2) {
				element = XmlBuilder.addChildWithAttributes(parent, "空心", "t0098", "值");
				XmlBuilder.setAttribute(element, "t0098", "值", "true");
			} else if (attr.hasFontEffect
					&& attr.fontEffect == 3) {
				element = XmlBuilder.addChildWithAttributes(parent, "空心", "t0098", "值");
				XmlBuilder.setAttribute(element, "t0098", "值", "true");
				element = XmlBuilder.addChildWithAttributes(parent, "阴影", "t0100", "值");
				XmlBuilder.setAttribute(element, "t0100", "值", "true");
			}
		} else {
			element = XmlBuilder.addChildWithAttributes(parent, "阴影", "t0100", "值");
			XmlBuilder.setAttribute(element, "t0100", "值", "true");
		}
		// Caps 2 and 1 select the first and second caps names; other values write nothing.
		if (attr.hasCaps
				&& (attr.caps == 2 || attr.caps == 1)) {
			element = XmlBuilder.addChildWithAttributes(parent, "醒目字体", "t0101", "类型");
			if (attr.caps == 2) {
				XmlBuilder.setAttribute(element, "t0101", "类型",
						ExportConstants.CAPS_TYPES[0]);
			} else if (attr.caps == 1) {
				XmlBuilder.setAttribute(element, "t0101", "类型",
						ExportConstants.CAPS_TYPES[1]);
			}
		}
		if (attr.hasSupSub) {
			// supSub 1 and 2 select the first and second names; any other value writes no element.
			int select = attr.supSub == 1 ? 0
					: attr.supSub == 2 ? 1 : 2;
			if (select != 2) {
				element = XmlBuilder.addChildWithAttributes(parent, "上下标", "t0205", "值");
				XmlBuilder.setAttribute(element, "t0205", "值",
						ExportConstants.SUPER_SUB_TYPES[select]);
			}
		}
	}

	/**
	 * Applies the line style, then sets the width only when non-negative and the color only when
	 * present.
	 */
	private void writeBorderLine(Element borderLines, int type, float width,
			Color color) {
		Element element = borderLines;
		writeBorderStyle(element, type);
		if (width >= 0) {
			XmlBuilder.setAttribute(element, "u", "宽度", Float.toString(width));
		}
		if (color != null) {
			XmlBuilder.setAttribute(element, "u", "颜色", ValueParser.colorToString(color));
		}
	}

	/**
	 * Appends one 单元格式样 under colorElement; all five format children are created up front so they
	 * keep their order, then each one that ended up empty is detached.
	 */
	private void writeCellStyle(DCellAttr attr, String ref, String name, String type, boolean update) {
		Element styleElement = XmlBuilder.addChildWithAttributes(colorElement, "单元格式样", "u0046", "标识符 名称 类型 基式样引用");

		String refName = ref;
		XmlBuilder.setAttribute(styleElement, "s", "标识符", refName);
		XmlBuilder.setAttribute(styleElement, "s", "名称", name);
		XmlBuilder.setAttribute(styleElement, "s", "类型", type);

		Element fontFormat = XmlBuilder.addChildWithAttributes(styleElement, "字体格式", "s0113", "式样引用");
		Element alignFormat = XmlBuilder.addChild(styleElement, "对齐格式", "s0114");
		Element numberFormat = XmlBuilder.addChildWithAttributes(styleElement, "数字格式", "s0021", "分类名称 格式码");
		// With update false the number format is never set, so it is detached below.
		if (update) {
			String cat = ExportConstants.NUMBER_CATEGORIES[attr.numberIndex];
			XmlBuilder.setAttribute(numberFormat, "s0021", "分类名称", cat);
			String format = attr.numberFormat;
			if (format == null) {
				format = ExportConstants.NUMBER_CATEGORIES[0];
			}
			XmlBuilder.setAttribute(numberFormat, "s0021", "格式码", format);
		}
		Element borderFormat = XmlBuilder.addChild(styleElement, "边框", "s0022");
		Element fillFormat = XmlBuilder.addChild(styleElement, "填充", "s0058");

		// 填充
		sheetStyleWriter.writeFillProps(sharedAttrLib, 268435479, attr.fillIndex, fillFormat);

		// 字体
		writeFont(fontFormat, attr, update);

		// 对齐方式
		if (update) {
			writeAlignment(alignFormat, attr);
		}

		// 边框线
		writeBorders(borderFormat, attr);
		// Styles with isAddIndent are remembered for the ss001 entries written in the workbook
		// settings.
		if (attr.isAddIndent) {
			if(addIndentStyles == null){
				addIndentStyles = new Vector<String>();
			}
			addIndentStyles.addElement(ref);
		}
		if(fontFormat.elements().size() == 0){
			fontFormat.detach();
		}
		if(alignFormat.elements().size() == 0){
			alignFormat.detach();
		}
		// The number format is kept only when its attribute count is four.
		if(numberFormat.attributeCount() != 4){
			numberFormat.detach();
		}
		if(borderFormat.elements().size() == 0){
			borderFormat.detach();
		}
		if(fillFormat.elements().size() == 0){
			fillFormat.detach();
		}
	}

	/**
	 * Prefixes the range address with the quoted sheet name and "!", as "'Sheet1'!" followed by
	 * the address that SheetUtils builds from start column, start row and the two counts.
	 */
	private String formatRangeRef(String table, int startCol, int startRow, int colSize, int rowSize) {
		StringBuffer ref = new StringBuffer();
		ref.append("'").append(table).append("'!")
				.append(SheetUtils.toRangeAddress(
						startCol, startRow, colSize, rowSize));
		return ref.toString();
	}

	/**
	 * Maps filter condition types to names; 8, 9 and 10 share one name, and any type not listed
	 * gives null.
	 */
	private String conditionTypeName(int type) {
		String temp = null;
		switch (type) {
		case 5:
			temp = ExportConstants.FILTER_CONDITION_TYPES[0];
			break;
		case 2:
			temp = ExportConstants.FILTER_CONDITION_TYPES[2];
			break;
		case 8:
		case 9:
		case 10:
			temp = ExportConstants.FILTER_CONDITION_TYPES[4];
			break;
		case 6:
			temp = ExportConstants.FILTER_CONDITION_TYPES[1];
			break;
		case 3:
			temp = ExportConstants.FILTER_CONDITION_TYPES[3];
			break;
		}
		return temp;
	}

	/**
	 * Scans the merge ranges for one whose top-left cell is (sr, sc) and returns {rowCount,
	 * columnCount}; cells inside a merge but not at its corner, an empty list and a null list all
	 * give null.
	 */
	private int[] findMergeSize(Vector<BasicRange> vector, int sr, int sc) {
		if (vector != null) {
			int size = vector.size();
			if (size > 0) {
				BasicRange range = null;
				for (int i = 0; i < size; i++) {
					range = vector.get(i);
					if (range.getStartRow() == sr && range.getStartColumn() == sc) {
						return new int[] { range.getRowCount(), range.getColumnCount() };
					}
				}
			}
		}
		return null;
	}

	/**
	 * Joins the addresses of the non-null ranges with commas; the leading comma is dropped at the
	 * end, and an array with no non-null range gives an empty string.
	 */
	private String formatRangeList(BasicRange[] rangeArray) {
		int len = rangeArray.length;
		StringBuffer buffer = new StringBuffer();
		BasicRange range = null;
		for(int i = 0; i < len; i++){
			range = rangeArray[i];
			if(range != null){
				buffer.append(",");
				buffer.append(SheetUtils.toRangeAddress(range.c0(), range.r0(), range.getColumnCount(), range.getRowCount()));
			}
		}
		return buffer.length()>1? buffer.substring(1):"";
	}

	/**
	 * Writes the advanced filter as a second 筛选 element with its list range, and criteria and
	 * output ranges only when all four of their bounds differ from -1.
	 */
	private void writeAdvancedFilter(Element parent, String sheetName) {
		AdvancedFilterSource filter = sheet.getAdvancedFilter();
		if(filter == null) return;//无高级筛选
		Element element = XmlBuilder.addChildWithAttributes(parent, "筛选", "s0101",
				"类型");
		XmlBuilder.setAttribute(element, "s0101", "类型", ExportConstants.FILTER_TYPES[1]);

		CellRange range = null;

		range = filter.getListRange();
		filter.getOutputRange();

		int c0 = range.getFirstCol();
		int r0 = range.getFirstRow();
		int c = range.getLastCol();
		int r = range.getLastRow();
		Element range0 = XmlBuilder.addChild(element, "范围", "s0102");
		// Counts are inclusive, so columns 1..3 give a width of 3.
		String rep = formatRangeRef(sheetName, c0, r0, c - c0 + 1, r - r0 + 1);
		XmlBuilder.setChildText(element, range0, rep);

		range = filter.getCriteriaRange();
		if (range != null) {
			c0 = range.getFirstCol();
			r0 = range.getFirstRow();
			c = range.getLastCol();
			r = range.getLastRow();
			if (c0 != -1 && r0 != -1 && c != -1 && r != -1) {
				Element condition = XmlBuilder.addChild(element, "条件区域", "s0108");
				rep = formatRangeRef(sheetName, c0, r0, c - c0 + 1, r - r0 + 1);
				XmlBuilder.setChildText(element, condition, rep);
			}
		}

		range = filter.getOutputRange();
		if (range != null) {
			c0 = range.getFirstCol();
			r0 = range.getFirstRow();
			c = range.getLastCol();
			r = range.getLastRow();
			if (c0 != -1 && r0 != -1 && c != -1 && r != -1) {
				Element condition = XmlBuilder.addChild(element, "结果区域", "s0109");
				rep = formatRangeRef(sheetName, c0, r0, c - c0 + 1, r - r0 + 1);
				XmlBuilder.setChildText(element, condition, rep);
			}
		}
	}

	/**
	 * Writes the conditions of one filter row: slot 1 holds condition types and slot 2 the row ids
	 * of their details, walked from the last to the first while column counts down, so with three
	 * entries and column 4 they are numbered 4, 3 and 2.
	 */
	private void writeColumnConditions(Element parent, int index, int column) {
		Object[] row0 = tableModel.getRowObject(index);
		if (row0 == null)
			return;
		int[] c = (int[]) row0[1];
		int[] f = (int[]) row0[2];
		if (f == null)
			return;
		int len = f.length;

		Element element = null;
		IntList strList = null;
		int type = 0;
		Object[] temp = null;
		for (int i = len - 1; i >= 0; i--, column--) {
			type = c[i];
			// Type 0 means no condition, but column still moves down so numbering stays aligned.
			if (type == 0)
				continue;
			temp = tableModel.getRowObject(f[i]);
			if (type == 12){
				// 颜色筛选条件留到工作表设置中输出
				if(strList == null){
					strList = new IntList();
				}
				// Color conditions store the raw entry index i, not the column number, together
				// with the detail row id.
				strList.add(i);
				strList.add(f[i]);
				continue;
			}
			element = XmlBuilder.addChildWithAttributes(parent, "条件", "s0103", "列号");
			XmlBuilder.setAttribute(element, "s0103", "列号", Integer.toString(column));
			writeCondition(element, temp, type);
		}

		if(strList != null){
			int size = strList.size();
			if(size > 0){
				if(colorFilterMap == null){
					colorFilterMap = new Hashtable<Integer, int[]> ();
				}
				// The pairs are stored under the current sheet ID and replace pairs stored by an
				// earlier filter row of the same sheet.
				colorFilterMap.put(sheet.getID(), strList.toArray());
			}
			strList.clear();
		}
	}

	/**
	 * Writes row breaks from (201, 33) and column breaks from (201, 32), each as its own 分页符
	 * carrying only 行号 or 列号 with the stored value unchanged; nothing is written when both lists
	 * are empty.
	 */
	private void writePageBreaks(Element parent) {
		int[] rbs = (int[]) tableModel.getCellObjectForFC(201, 33);
		int[] cbs = (int[]) tableModel.getCellObjectForFC(201, 32);
		if ((cbs == null || cbs.length <= 0)
				&& (rbs == null || rbs.length <= 0))
			return;
		Element b = XmlBuilder.addChild(parent, "分页符集", "s0111");
		if (rbs != null) {
			int len = rbs.length;
			if (len > 0) {
				for (int ti = 0; ti < len; ti++) {
					Element ee = XmlBuilder
							.addChildWithAttributes(b, "分页符", "s0112", "行号 列号");
					XmlBuilder.setAttribute(ee, "s0112", "行号", String
							.valueOf(rbs[ti]));
				}
			}
		}
		if (cbs != null) {
			int len = cbs.length;
			if (len > 0) {
				for (int ti = 0; ti < len; ti++) {
					Element ee = XmlBuilder
							.addChildWithAttributes(b, "分页符", "s0112", "行号 列号");
					XmlBuilder.setAttribute(ee, "s0112", "列号", String
							.valueOf(cbs[ti]));
				}
			}
		}

	}

	/**
	 * Writes one 条件格式化 from its range row and the format object, with at most three valid rules;
	 * returns false, so the caller removes the element, when the object is null or the ranges
	 * differ.
	 */
	private boolean writeConditionalFormat(Element parent, int range, String table, ConditionalFormat extra) {
		if (extra == null)
			return false;

		Object[] arg = tableModel.getRowObject(range);
		// The range row holds start row, start column, row count and column count in slots 1 to 4,
		// and the rule row ids in slot 5.
		int startRow = Integer.parseInt(arg[1].toString());
		int rowCount = Integer.parseInt(arg[3].toString());
		int startColumn = Integer.parseInt(arg[2].toString());
		int columnCount = Integer.parseInt(arg[4].toString());
		int ruleCount = ((int[]) arg[5]).length;
		Element element = null;
		int extraStartRow = extra.getFirstStartRow();
		int extraRowCount = extra.getRowCount();
		int extraStartColumn = extra.getFirstStartColumn();
		int extraColumnCount = extra.getFirstRangeColumnCount();
		if (startRow == extraStartRow && rowCount == extraRowCount && startColumn == extraStartColumn
				&& columnCount == extraColumnCount) {
		} else {
			return false;
		}
		Element rangeSet = XmlBuilder.addChild(parent, "区域集",
				"s0139");
		String rangeStr = formatRangeRef(table, startColumn, startRow, columnCount, rowCount);
		Element rangee = XmlBuilder.addChild(rangeSet, "区域",
				"s0007");
		XmlBuilder.setChildText(rangeSet, rangee, rangeStr);
		int validLen = 0;
		Object[] rule = null;
		int type = 0, op = 0;
		Object operand = null;
		// Rules are skipped when they have no first operand, when type 0 has an operator outside
		// 0..7, or when the type is neither 0 nor 1; skipped rules do not count toward the limit
		// of three.
		for (int i = 0; i < ruleCount && validLen < 3; i++) {
			rule = tableModel.getRowObject(((int[]) arg[5])[i]);
			type = rule[1] != null ? (Integer) rule[1] : 0;
			op = rule[2] != null ? (Integer) rule[2] : 0;
			operand = rule[3];
			if (operand == null) {
				continue;
			}
			// 操作码无效
			if (type == 0 && (op < 0 || op > 7)) {
				continue;
			}
			// 条件类型无效
			if (type != 0 && type != 1) {
				continue;
			}
			validLen++;
			element = XmlBuilder.addChildWithAttributes(parent, "条件", "s0019",
					"类型");
			XmlBuilder.setAttribute(element, "s0019", "类型",
					ExportConstants.CONDITION_TYPES[type]);
			Element ee = null;

			if (type == 0) {
				ee = XmlBuilder.addChild(element, "操作码", "s0009");
				XmlBuilder.setChildText(element, ee, ExportConstants.OPERATORS[op]);
			}
			writeOperand(XmlBuilder.addChild(element, "第一操作数", "s0010"), operand);

			// Only type 0 rules get an operator and an optional second operand.
			if (type == 0) {
				operand = rule[4];
				if (operand != null) {
					writeOperand(XmlBuilder.addChild(element, "第二操作数",
							"s0011"), operand);
				}
			}
			int styleIndex = rule[5] != null ? (Integer) rule[5]
					: -1;
			if (styleIndex > -1) {
				ee = XmlBuilder.addChildWithAttributes(element, "格式", "s0023",
						"式样引用");
				String styleRef = "CFSTYLE_" + styleIndex;
				// Each style index is written once as "CFSTYLE_" plus the index, with update false
				// so font names, sizes, alignment and number format are left out; later rules only
				// reference it.
				if (this.condStyleMap == null) {
					condStyleMap = new IntObjectMap();
				}
				if (styleRef != null) {
					if (condStyleMap.get(styleIndex) == null) {
						// 暂时使用CELLSTYLE的方式导出
						writeCellStyle(libSet.getCellAttr(styleIndex), styleRef,
								styleRef, ExportConstants.STYLE_TYPES[2], false);
						condStyleMap.put(styleIndex, styleRef);
					}
					XmlBuilder.setAttribute(ee, "s0023", "式样引用",
							styleRef);
				}
			}
		}
		return true;
	}

	/**
	 * 写单元格
	 */
	private void writeCell(Element rowElement, CellModel element, int row, int col) {
		// Adds one 单元格 with its 1-based column, style reference, merge spans, value, and for cells
		// of doors type 2822400 a hyperlink and a comment.
		Element temp = XmlBuilder.addChildWithAttributes(rowElement, "单元格", "s0050",
				"列号 式样引用 超链接引用 合并列数 合并行数 跨度");
		XmlBuilder.setAttribute(temp, "s0050", "列号", Integer.toString(col + 1));

		int index = element.getAttrIndex();
		// Style lookup: a mapped index is used directly; index -1 falls back to the row style,
		// then the column style, then the sheet style, then "DEFSTYLE"; index -2 writes
		// "DEFSTYLE"; any other unmapped index writes no 式样引用.
		if (index < 0 || attrIndexMap.get(index) == null) {
			if (index == -1) {
				index = sheet.getRowAttrIndex(row);
				if (index == -1) {
					index = sheet.getColAttrIndex(col);
				}
				if (index == -1) {
					index = sheet.getAttrIndex();
				}
				if (index >= 0 && attrIndexMap.get(index) != null) {
					XmlBuilder.setAttribute(temp, "s0050", "式样引用",
							styleNames.get(attrIndexMap.get(index)));
				} else {
					XmlBuilder.setAttribute(temp, "s0050", "式样引用", "DEFSTYLE");
				}
			} else if (index == -2) {
				XmlBuilder
						.setAttribute(temp, "s0050", "式样引用", "DEFSTYLE");
			}
		} else {
			XmlBuilder.setAttribute(temp, "s0050", "式样引用",
					styleNames.get(attrIndexMap.get(index)));
		}

		if (element != null) {
			int[] range = null;
			DCellAttr cellAttr = sheet.getCellAttr(row, col);
			if (cellAttr != null
				&& cellAttr.setMerge 	// 是否设置了合并单元格
				&& cellAttr.isMerge // 当前是否是一个合并单元格
				&& ((range = findMergeSize(sheet.getMergeVector(), row, col)) != null)) {// 求该合并单元格的大小
				// Spans are written as extra cells beyond the first, so a merge of 3 rows by 2
				// columns gives 合并列数 1 and 合并行数 2.
				if (range[1] > 1) {
					XmlBuilder.setAttribute(temp, "s0050", "合并列数",
							Integer.toString(range[1] - 1));
				}
				if (range[0] > 1) {
					XmlBuilder.setAttribute(temp, "s0050", "合并行数",
							Integer.toString(range[0] - 1));
				}
			}
		}

		writeCellValue(element, temp, row, col);
		if(((DoorsAttribute) element).getDoorsObjectType() == 2822400){
			int shapeID = element.getExtAttrValue(32715);
			// An extended value of Integer.MAX_VALUE means no hyperlink; otherwise the shape ID is
			// passed with both positions -1.
			if(shapeID != Integer.MAX_VALUE){
				int[] a = new int[3];
				a[0] = -1;
				a[1] = -1;
				a[2] = shapeID;
				String link = writeHyperlink(a, null);
				if(link != null){
					XmlBuilder.setAttribute(temp, "s0050", "超链接引用", link);
				}
			}
			// The key matches the one built in writeSheetContent; 是否显示 is written only when the
			// comment's visibility is 1 and it is not selected.
			ShapeObject sobj = commentMap.get("r"+Integer.toString(row)+"c"+Integer.toString(col));
			if(sobj != null){
				Element comment = XmlBuilder.addChildWithAttributes(temp, "批注",
						"s0053", "是否显示");
				if(sobj.getCommentVisible() == 1 && !(sobj.isSelected())){
					XmlBuilder.setAttribute(comment, "s0053", "是否显示", "true");
				}
				sheetStyleWriter.writeSingleObject(sobj, 0, comment);
			}
		}

	}

	/**
	 * Writes the 数据 element for a cell value; a null value writes nothing, while an unknown value
	 * type leaves an empty 数据 with no type.
	 */
	private void writeCellValue(CellModel element, Element cell, int row, int col) {
		Object cv = element.getCellValue();
		if (cv == null)
			return;
		String temp = null;
		String type = null;
		Element data = XmlBuilder.addChildWithAttributes(cell, "数据", "s0051",
				"数据类型");
		int clsID = TypeRegistry.typeCodeOf(cv.getClass());

		// The type code chooses the form: plain text with a data type for numbers, booleans,
		// strings and errors, formulas by result type, shapes and charts, and rich text.
		switch (clsID) {
		case -1879048210:
		case -1879048209:
		case -1879048208:
		case -1879048207:
			temp = cv.toString();
			type = ExportConstants.DATA_TYPES[1];
			break;
		case -1879048203:
			temp = cv.toString();
			type = ExportConstants.DATA_TYPES[4];
			break;
		case -1879048201:
			temp = cv.toString();
			type = ExportConstants.DATA_TYPES[0];
			break;
		case 2883584:
			SheetFormula wo = (SheetFormula) cv;
			temp = wo.toString();
			Object value = wo.getValue();
			if (value instanceof Double || value instanceof Long) {
				type = ExportConstants.DATA_TYPES[1];
			} else if (value instanceof String) {
				type = ExportConstants.DATA_TYPES[0];
			} else if (value instanceof Boolean) {
				type = ExportConstants.DATA_TYPES[4];
			} else if (value instanceof FormulaCommonError) {
				type = ExportConstants.DATA_TYPES[3];
			}
			// Formula type 2 goes to the array formulas and type 3 to the table formulas; both
			// keep their text, which is written after the switch as a 句. Other formulas write that
			// text here and add 公式 reverted at the cell's position.
			int ft = wo.getFormulaType();
			if(ft == 2){
				writeArrayFormula(row, col, wo);
			}else if(ft == 3){
				writeTableFormula(row, col, wo);
			}else{
				// 公式导出为对象中式文本
				if (temp != null) {
					Element sentence = XmlBuilder.addChild(data, "句", "t0085");
					Element textElement = XmlBuilder.addChildWithAttributes(sentence, "文本串", "t0109", "标识符");
					XmlBuilder.setChildText(sentence, textElement, temp);
					temp = null;
				}
				XmlBuilder.setChildText(data, XmlBuilder.addChild(data, "公式", "s0052"), sheet.revert(wo, row, col));
			}
			break;
		case 1:
		case 65536:
		case 1703936:
		case 1716224:
		case 1716480:
		case 3080192:
			// Shape values are built into a shape; type 3 goes to ChartExporter and the rest to
			// sheetStyleWriter. The shape's entries in table rows 26 and 48 are then set to null
			// unless their pointers are negative or Integer.MAX_VALUE.
			ShapeObject shape = FcShapeLayout.createCellShape(tableModel, sheet, attrIndexMap, element, row, col, cv,
					clsID, true);
			if (shape != null) {

				if(shape.getObjectType() == 3){
					ChartExporter pr = new ChartExporter(tableModel, this);
					pr.writeChart(cell, shape, 2);
				}else{
					sheetStyleWriter.writeSingleObject(shape, 0, cell);
				}

				int shapePtr = shape.getShapePointer();
				if(shapePtr >= 0 && (shapePtr != Integer.MAX_VALUE)){
					tableModel.modifyCellObject(26, shapePtr, null);
				}
				int index = shape.getDataPointer();
				if(index >= 0 && (index != Integer.MAX_VALUE)){
					tableModel.modifyCellObject(48, index, null);
				}
			}
			type = null;
			temp = null;
			break;
		case 995328:
			type = ExportConstants.DATA_TYPES[0];
			writeRichText(data, (ComposeElement) cv);
			temp = null;
			break;
		case 2752512:
			temp = ((FormulaCommonError) cv).getCommonErrorString();
			type = ExportConstants.DATA_TYPES[3];
			break;
		default:
			type = null;
			temp = null;
		}
		if (temp != null) {
			Element sentence = XmlBuilder.addChild(data, "句", "t0085");
			Element textElement = XmlBuilder.addChildWithAttributes(sentence, "文本串", "t0109", "标识符");
			XmlBuilder.setChildText(sentence, textElement, temp);
		}
		if (type != null)
			XmlBuilder.setAttribute(data, "s0051", "数据类型", type);
	}

	/**
	 * Writes one 列 for a column header, merging a run of adjacent identical headers into one
	 * element with 跨度 set to the run length minus one, so columns 2 to 4 with equal headers become
	 * one 列 numbered 3 with 跨度 2.
	 */
	private void writeColumn(Element parent, CellModel element, int col, int maxCol, int defaultColWidth) {
		Element column = null;
		double memWidth = defaultColWidth;
		boolean isHide = false;
		int rbs = 0;
		boolean adjustAuto = false;
		RowColumnFormat format = sheet.getColumnHeader(col);
		if (format != null) {
			if (col > 0) {
				RowColumnFormat pcf = sheet.getColumnHeader(col - 1);

				// A column equal to the one before it belongs to a run already written and is
				// skipped.
				if (pcf != null && pcf.equals(format)){
					return;
				}
			}

			int number = 1;
			RowColumnFormat ncf = null;
			// The run is only extended when col is below maxCol - 1.
			if (col < maxCol - 1) {
				ncf = sheet.getColumnHeader(col + 1);
				while (ncf != null && ncf.equals(format)) {
					number++;
					ncf = sheet.getColumnHeader(col + number);
				}
			}

			rbs = number - 1;
			isHide = format.isHide();
			double width = format.getColumnWidth(true);
			// The header width is used when positive, or when zero on a visible column; a hidden
			// column with zero width keeps the default width.
			if (width > 0 || (!isHide && width == 0)) {
				memWidth = width;
			}
			adjustAuto = format.isManualModify();
		}

		column = XmlBuilder.addChildWithAttributes(parent, "列", "s0048",
				"列号 隐藏 列宽 式样引用 跨度 是否自适应列宽");
		XmlBuilder.setAttribute(column, "s0048", "列号", Integer.toString(col + 1));
		if (isHide) {
			XmlBuilder.setAttribute(column, "s0048", "隐藏", "true");
		}
		XmlBuilder.setAttribute(column, "s0048", "列宽", Double.toString(
				NumberUtil.toPoints(memWidth)));

		int styleIndex = element.getAttrIndex();
		// A style that is not mapped falls back to the sheet style, and then to "DEFSTYLE".
		if (styleIndex < 0 || attrIndexMap.get(styleIndex) == null) {
			styleIndex = sheet.getAttrIndex();
			XmlBuilder.setAttribute(column, "s0048", "式样引用",
					styleIndex < 0 || attrIndexMap.get(styleIndex) == null ? "DEFSTYLE"
							: styleNames.get(attrIndexMap.get(styleIndex)));
		} else {
			XmlBuilder.setAttribute(column, "s0048", "式样引用",
					styleNames.get(attrIndexMap.get(styleIndex)));

			DCellAttr cellAttr = (DCellAttr) attrIndexMap.get(styleIndex);
			if (cellAttr.setMerge  				// 设置了合并单元格式样
				&& cellAttr.isMerge 			// 当前是一个合并单元格
				&& findMergeSize(sheet.getMergeVector(), 0, col) != null) {
				// A merge style whose range starts at (0, col) is cloned onto that cell in the
				// model, changing the sheet before its rows are written.
				sheet.setCellFormat(0, col, (DCellAttr) cellAttr.clone(), false);
			}
		}
		if (rbs > 0) {
			XmlBuilder.setAttribute(column, "s0048", "跨度", Integer.toString(rbs));
		}
		if(!adjustAuto){
			XmlBuilder.setAttribute(column, "s0048", "是否自适应列宽", "true");
		}
	}

	/**
	 * Writes one color filter condition from the detail row of sheet sid: slot 10 true gives
	 * autoFontFilter with no value, otherwise fontFilter with the value in slot 9.
	 */
	private void writeColorFilter(Element parent, Integer column, int row, int sid) {
		Object[] rowData = context.getSheet(sid).getAuxSheet().getRowObject(row);
		Element element = XmlBuilder.addChildWithAttributes(parent, "条件", "ss014", "列号 类型 值");
		XmlBuilder.setAttribute(element, "ss014", "列号", column.toString());
		String type;
		if((Boolean)rowData[10]){
			type = "autoFontFilter";
			XmlBuilder.setAttribute(element, "ss014", "类型", type);
		}else{
			type = "fontFilter";
			XmlBuilder.setAttribute(element, "ss014", "类型", type);
			XmlBuilder.setAttribute(element, "ss014", "值", rowData[9].toString());
		}
	}

	/**
	 * 输出富文本
	 */
	private void writeRichText(Element parent, ComposeElement wordObj) {
		if (wordObj == null)
			return;
		String text = wordObj.getText();
		if (text == null || text.length() == 0)
			return;

		Element sentence;

		int row = wordObj.getStartParaRow(null);
		int maxRow = wordObj.getEndParaRow(null);
		// Walks the paragraph rows from start to end, end excluded, and every data slot from 1 on,
		// writing each leaf as its own 句 with its sentence properties and text.
		for (; row < maxRow; row++) {
			for (int col = 1, maxCol = tableModel.getRowDataLength(row); col < maxCol; col++) {
				Element2 leaf = (Element2) tableModel.getCellObjectForFC(row, col);
				text = leaf.getText();
				AttributeSet2 sas = leaf.getAttributes();
				sentence = XmlBuilder.addChild(parent, "句", "t0085");
				writeSentenceProperties(sentence, sas);
				Element textElement = XmlBuilder.addChildWithAttributes(sentence, "文本串", "t0109", "标识符");
				XmlBuilder.setChildText(sentence, textElement, text);
			}
		}
	}

	/**
	 * 写数据引用 <数据引用 区域="" 命名="" 工作表名="" sheetID="" 路径="" 外部引用="" 文件名=""/>
	 */
	private void writeExternalRef(Element parent, int id, int sheetID) {
		DoorsSheet table = context.getSheet(sheetID).getAuxSheet();
		String ref = "ss012";
		Element benchmqrkingdata = XmlBuilder.addChildWithAttributes(parent,
				"数据引用", ref, "外部引用 区域 "
						+ " 命名 工作表名 sheetID 路径 文件名");
		Object[] row = table.getRowObject(id);
		Boolean temp = (Boolean) row[2];
		// Slot 2 false marks an external reference; it sets 外部引用 and later 文件名 from slot 6, and
		// keeps 命名 from being written.
		if(temp !=null && !temp){
			XmlBuilder.setAttribute(benchmqrkingdata, ref, "外部引用", "true");
		}
		int[] integers = (int[]) row[0];
		String rangeAddress = SheetUtils.toRangeAddress(integers[2],
				integers[0], integers[3] - integers[2] + 1,
				integers[1] - integers[0] + 1);
		XmlBuilder.setAttribute(benchmqrkingdata, ref, "区域", rangeAddress);
		boolean isNameExist = (Boolean) row[4];
		if (isNameExist && (temp == null || temp)) {
			XmlBuilder.setAttribute(benchmqrkingdata, ref, "命名", row[5] != null ? row[5]
					.toString()
					: " ");
		}
		// Missing sheet name, sheet ID or path values are written as a single space.
		XmlBuilder.setAttribute(benchmqrkingdata, ref, "工作表名", row[8] != null ? row[8]
				.toString() : " ");
		XmlBuilder.setAttribute(benchmqrkingdata, ref, "sheetID", row[9] != null ? row[9]
				.toString() : " ");
		XmlBuilder.setAttribute(benchmqrkingdata, ref, "路径", row[5] != null ? row[5]
				.toString() : " ");
		if (temp != null && !temp) {
			XmlBuilder.setAttribute(benchmqrkingdata, ref, "文件名", row[6].toString());
		}
	}

	/**
	 * 写合并计算选项
	 */
	private void writeMergedCalcOptions(Element parent, int sheetId) {
		DoorsSheet sheet = context.getSheet(sheetId).getAuxSheet();

		Object temp = sheet.getCellObjectForFC(221, 4);
		if ((Boolean) temp) {
			XmlBuilder.setAttribute(parent, "ss009", "最左列", "true");
		}
		temp = sheet.getCellObjectForFC(221, 3);
		if ((Boolean) temp) {
			XmlBuilder.setAttribute(parent, "ss009", "首行", "true");
		}
		temp = sheet.getCellObjectForFC(221, 5);
		if ((Boolean) temp) {
			XmlBuilder.setAttribute(parent, "ss009", "链接", "true");
		}
		temp = sheet.getCellObjectForFC(221, 2);
		if (temp != null) {
			XmlBuilder.setAttribute(parent, "ss009", "函数", temp.toString());
		}
	}

	/**
	 * Builds the extension element with indent styles, calculation mode and one 工作表设置 per sheet
	 * that had views, then clears every per-sheet map; a sheet without views gets no settings
	 * entry, even when it has scenarios or color filters.
	 */
	private void writeWorkbookSettings() {

		Element extElement = null;
		if (addIndentStyles != null) {
			extElement = writeExtension(null);
			int len = addIndentStyles.size();
			Element element = null;
			for (int ti = 0; ti < len; ti++) {
				element = XmlBuilder.addChildWithAttributes(extElement, "单元格样式",
						"ss001", "标识符 两端分散对齐");
				XmlBuilder.setAttribute(element, "ss001", "标识符", addIndentStyles
						.elementAt(ti));
				XmlBuilder.setAttribute(element, "ss001", "两端分散对齐", "true");
			}
			// The indent list is emptied and dropped once written, so it only covers styles
			// collected since the last call.
			addIndentStyles.clear();
			addIndentStyles = null;
		}

		if (extElement == null) {
			extElement = writeExtension(null);
		}

		// 重新计算
		Element element = XmlBuilder.addChildWithAttributes(extElement, "重新计算",
				"ss002", "计算模式 保存重算");
		XmlBuilder.setAttribute(element, "ss002", "计算模式",
				Integer.toString(SheetOptions.getCalcMode()));

		if (viewsList != null) {
			int len = viewsList.size();
			int[] flags = null;
			int tempID = 0;
			int fi = 0;
			for (int i = 0; i < len; i++) {
				flags = viewsList.elementAt(i);
				tempID = flags[0];
				element = XmlBuilder.addChildWithAttributes(extElement, "工作表设置",
						"ss003",
						"sheetID 显示工作表标签 显示水平滚动条 显示垂直滚动条 显示行号列标 显示零值 筛选区域");
				XmlBuilder
						.setAttribute(element, "ss003", "sheetID", Integer.toString(tempID));
				DoorsSheet sheet0 = context.getSheet(tempID).getAuxSheet();
				int[] range = (int[]) sheet0.getCellObjectForFC(216, 0);
				int[] range1 = (int[]) sheet0.getCellObjectForFC(216, 1);
				// With an auto filter, the filter range is the filter's start row up to the larger
				// of its end row and the second stored value, so rows 2..10 with {x, 15} give
				// "2:15"; without one, it is the first stored value minus one up to the last, so
				// {5, 9, 12} gives "4:12".
				if (range != null && range.length > 0) {
					int[] filters = (int[]) sheet0.getCellObjectForFC(210, 9);
					String filterRange = null;
					if (filters != null) {
						BasicRange wordObj = (BasicRange) (sheet0
								.getRowObject(filters[0]))[0];
						if (wordObj != null) {
							if (range1 != null && range1.length > 1
									&& range1[1] > wordObj.getEndRow()) {
								filterRange = wordObj.getStartRow() + ":"
										+ range1[1];
							} else {
								filterRange = wordObj.getStartRow() + ":"
										+ wordObj.getEndRow();
							}
							XmlBuilder.setAttribute(element, "ss003", "筛选区域", filterRange);
						}
					} else {
						filterRange = (range[0] - 1) + ":"
								+ range[range.length - 1];
						XmlBuilder.setAttribute(element, "ss003", "筛选区域", filterRange);
					}
				}
				if (groupInfoMap != null) {
					flags = groupInfoMap.get(tempID);
					if (flags != null) {
						Element schemes = XmlBuilder.addChild(element, "方案集",
								"ss008");
						for (int j : flags) {
							writeScenarios(schemes, j, tempID);
						}
					}
				}
				if(mergedCalcMap != null) {
					flags = mergedCalcMap.get(tempID);
					if (flags != null) {
						Element element2 = XmlBuilder.addChildWithAttributes(element, "合并计算", "ss009", "首行 最左列 链接 函数");
						writeMergedCalcOptions(element2, tempID);
						for (int j : flags) {
							writeExternalRef(element2, j, tempID);
						}
					}
				}
				if(colorFilterMap != null){
					flags = colorFilterMap.get(tempID);
					if (flags != null) {
						Element colorFilter = XmlBuilder.addChild(element, "颜色筛选", "ss013");
						int len0 = flags.length;
						// The color filter list is read as pairs of entry index and row id.
						for (fi = 0; fi < len0; fi += 2) {
							writeColorFilter(colorFilter, flags[fi], flags[fi + 1], tempID);
						}
					}
				}
			}
			viewsList.clear();
			viewsList = null;
			if(selectedFlags != null){
				selectedFlags.clear();
				selectedFlags = null;
			}
			if(colorFilterMap != null){
				colorFilterMap.clear();
				colorFilterMap = null;
			}
			if(groupInfoMap != null){
				groupInfoMap.clear();
				groupInfoMap = null;
			}
			if(mergedCalcMap != null){
				mergedCalcMap.clear();
				mergedCalcMap = null;
			}
		}
		// An empty extension element is removed as the last child of currentElement;
		// currentElement is then added to the root only when it has children.
		if(extElement.elements() != null && extElement.elements().size() == 0){
			List list = currentElement.elements();
			list.remove(list.size() - 1);
		}
		if (currentElement.elements().size() > 0) {
			rootElement.add(currentElement);
		} else {
			currentElement.dispose();
			currentElement = null;
		}

	}

	/**
	 * Writes 分组集 with column groups from row 218 and row groups from row 217 when either level at
	 * slot 3 is at least 1; the group count is at slot 2, or the row length minus 5 when unset.
	 */
	private void writeGroups(Element parent) {
		int len = 0;
		int colLevel = 0;
		int rowLevel = 0;
		Object temp = tableModel.getCellObjectForFC(217, 3);
		rowLevel = temp != null ? (Integer) temp : 0;
		temp = tableModel.getCellObjectForFC(218, 3);
		colLevel = temp != null ? (Integer) temp : 0;
		if (colLevel < 1 && rowLevel < 1)
			return;
		int[] data = null;
		Element root = XmlBuilder.addChild(parent, "分组集", "s0098");
		Element element = null;

		if (colLevel > 0) {
			temp = tableModel.getCellObjectForFC(218, 2);
			if (temp != null) {
				len = (Integer) temp;
			} else {
				len = tableModel.getRowLength(218) - 5;
			}
			for (int ti = 0; ti < len; ti++) {
				// Groups start at slot 5 as {start, end, ?, flags}, written 1-based with 隐藏 when
				// bit 2 of the flags is set, so {3, 7, 0, 2} gives 起始 4, 终止 8 and hidden.
				data = (int[]) tableModel.getCellObjectForFC(218, ti + 5);
				if (data != null) {
					element = XmlBuilder.addChildWithAttributes(root, "列", "s0099", "起始 终止 隐藏");
					XmlBuilder.setAttribute(element, "s0099", "起始", String
							.valueOf(data[0] + 1));
					XmlBuilder.setAttribute(element, "s0099", "终止", String
							.valueOf(data[1] + 1));
					if ((data[3] & 2) == 2) {
						XmlBuilder.setAttribute(element, "s0099", "隐藏", ExportConstants.BOOLEAN_VALUES[1]);
					}
				}
			}
		}

		if (rowLevel > 0) {
			temp = tableModel.getCellObjectForFC(217, 2);
			if (temp != null) {
				len = (Integer) temp;
			} else {
				len = tableModel.getRowLength(217) - 5;
			}
			for (int ti = 0; ti < len; ti++) {
				data = (int[]) tableModel.getCellObjectForFC(217, ti + 5);
				if (data != null) {
					element = XmlBuilder.addChildWithAttributes(root, "行", "s0100", "起始 终止 隐藏");
					XmlBuilder.setAttribute(element, "s0100", "起始", String
							.valueOf(data[0] + 1));
					XmlBuilder.setAttribute(element, "s0100", "终止", String
							.valueOf(data[1] + 1));
					if ((data[3] & 2) == 2) {
						XmlBuilder.setAttribute(element, "s0100", "隐藏", ExportConstants.BOOLEAN_VALUES[1]);
					}
				}
			}
		}

	}

	/**
	 * Writes each defined name as a 书签 with its 命名表达式 under bookmarkContainer; null names and the
	 * names "Extract" and "Criteria" are skipped.
	 */
	private void writeNamedRanges() {
		Vector<DefinedName> names = context.getNamedVector();
		if (names == null)
			return;
		int len = names.size();
		if (len < 1)
			return;

		Element element = null;
		Element element0 = null;
		Element b = bookmarkContainer;
		String tempText = null;
		String ref = null;
		for (int i = 0; i < len; i++) {
			DefinedName arg = names.get(i);
			if (arg == null)
				continue;
			tempText = arg.getRangeName();
			if(tempText.equals("Extract") || tempText.equals("Criteria")){
				continue;
			}
			element = XmlBuilder.addChildWithAttributes(b, "书签", "u0028",
					"名称");
			XmlBuilder.setAttribute(element, "u0028", "名称", tempText);
			element0 = XmlBuilder.addChildWithAttributes(element, "命名表达式", "u0030",
					"区域引用");

			ref = arg.getReferenceContants(context);
			// References of one character or less are not written.
			if (ref != null && ref.length() > 1) {
				XmlBuilder.setAttribute(element0, "u0030", "区域引用", ref);
			}
			if (arg.isSpecial()) {
				context.getSheetName(arg.getSheetID());
			}
		}
	}

	/**
	 * A formula operand is cloned and set to type 0 before being reverted at (0, 0), so the stored
	 * rule formula is not changed; other operands are written with toString.
	 */
	private void writeOperand(Element parent, Object operand) {
		if (operand == null) {
			return;
		}
		String text;
		if (operand instanceof SheetFormula) {
			SheetFormula formula = (SheetFormula) ((DoorsAttribute) operand).clone();
			formula.setFormulaType(0);
			text = sheet.revert(formula, 0, 0);
		} else {
			text = operand.toString();
		}
		XmlBuilder.setText(parent, text);
	}

	/**
	 * Writes one 方案 from its row: slot 1 name, 3 note, 2 area, 5 and 6 the protect and hide flags,
	 * 7 the ids of its changing cells; missing text values become a single space.
	 */
	private void writeScenarios(Element parent, int id, int sheetID) {
		DoorsSheet table = context.getSheet(sheetID).getAuxSheet();
		Object[] row = table.getRowObject(id);
		Element scenario = XmlBuilder.addChildWithAttributes(parent, "方案", "ss010",
				"方案名 备注 区域 防止更改 隐藏");
		XmlBuilder.setAttribute(scenario, "ss010", "方案名", row[1] != null ? row[1].toString() : " ");
		XmlBuilder.setAttribute(scenario, "ss010", "备注", row[3] != null ? row[3].toString() : " ");
		XmlBuilder.setAttribute(scenario, "ss010", "区域", row[2] != null ? row[2].toString() : " ");
		if ((Boolean) row[5]) {
			XmlBuilder.setAttribute(scenario, "ss010", "防止更改", "true");
		}
		if ((Boolean) row[6]) {
			XmlBuilder.setAttribute(scenario, "ss010", "隐藏", "true");
		}
		int[] cells = (int[]) row[7];
		int len = cells.length;
		for (int ti = 0; ti < len; ti++) {
			Element cell = XmlBuilder.addChildWithAttributes(scenario, "可变单元格", "ss011",
					"单元格值 行 列");
			Object[] cellData = table.getRowObject(cells[ti]);
			// Each changing cell row holds row, column and value in slots 0 to 2; an empty value
			// is written as a space.
			if (cellData[2] != null && !cellData[2].equals("")) {
				XmlBuilder.setAttribute(cell, "ss011", "单元格值", cellData[2].toString());
			} else {
				XmlBuilder.setAttribute(cell, "ss011", "单元格值", " ");
			}
			XmlBuilder.setAttribute(cell, "ss011", "行", cellData[0] != null ? cellData[0].toString() : " ");
			XmlBuilder.setAttribute(cell, "ss011", "列", cellData[1] != null ? cellData[1].toString() : " ");
		}
	}

	/**
	 * Drops the book, style maps, formula ranges and writers and disposes the formula container
	 * after the base reset.
	 */
	@Override
	public void reset() {
		super.reset();
		context = null;
		libSet = null;
		doorsSheet = null;
		sharedAttrLib = null;
		sheet = null;
		outputFormat = null;
		arrayRanges = null;
		arrayFormulaRanges = null;
		xmlWriter2 = null;
		if(styleNames != null){
			styleNames.clear();
			styleNames = null;
		}
		if(attrIndexMap != null){
			attrIndexMap.clear();
			attrIndexMap = null;
		}
		if(addIndentStyles != null){
			addIndentStyles.clear();
			addIndentStyles = null;
		}
		if(condStyleMap != null){
			condStyleMap.clear();
			condStyleMap = null;
		}
		if(formulaElement != null){
			formulaElement.dispose();
			formulaElement = null;
		}
	}

	/**
	 * Entry point: sets the main writer to a temporary object.xml, writes names and styles, shared
	 * options and containers, every sheet, the workbook settings and the font table, then detaches
	 * containers that stayed empty; any exception is logged and the stream closed.
	 */
	@Override
	public void writeContent() {
		FileOutputStream writer = null;
		try {
			String name = BitFlags.getTempFilePath("object.xml");
			writer = new FileOutputStream(new File(name));
			xmlWriter.setOutputStream(writer);

			writeNamedRanges();

			Element parent = null;
			// Styles must be registered before any sheet so that cells, rows and columns can
			// resolve their 式样引用.
			initStyles();
			parent = XmlBuilder.addChild(rootElement, "电子表格", "u0049");

			Element universalSetting = XmlBuilder.addChild(parent, "公用处理规则", "s0000");
			boolean flag = SheetOptions.isPrecisionAsDisplayed(context.getParent());// 精确度
			if (flag) {
				XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(universalSetting, "精确度以显示值为准",
						"s0002", "值"), "s0002", "值", "true");
			}
			flag = SheetOptions.isDate1904(context.getParent());// 日期系统 1904
			if (flag) {
				XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(universalSetting, "日期系统-1904",
						"s0003", "值"), "s0003", "值", "true");
			}

			// Validation, conditional-format and region-formula containers exist before the sheet
			// loop because writeSheet and the formula writers append to them across all sheets.
			Element validationSetting = XmlBuilder.addChild(universalSetting, "数据有效性集",
					"s0005");
			Element conditionSetting = XmlBuilder.addChild(universalSetting, "条件格式化集",
					"s0016");

			formulaElement = XmlBuilder.addChild(universalSetting, "区域公式集",
					"s0122");
			XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(universalSetting, "是否RC引用",
					"s0124", "值"), "s0124", "值",
					SheetOptions.isR1C1RefMode() ? "true" : "false");
			if(!SheetOptions.isShowTabsBar()){
				XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(universalSetting, "是否显示工作表标签",
						"s0132", "值"), "s0132", "值", "false");
			}
			if(!SheetOptions.isHorizontalBarVisible(0)){
				XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(universalSetting, "是否显示水平滚动条",
						"s0133", "值"), "s0133", "值", "false");
			}
			if(!SheetOptions.isVerticalBarVisible(0)){
				XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(universalSetting, "是否显示垂直滚动条",
						"s0134", "值"), "s0134", "值", "false");
			}
			if(SheetOptions.getCalcMode() == 1) {
				XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(universalSetting, "是否自动重算",
						"s0174", "值"), "s0174", "值", "true");
			}

			Element sheets = XmlBuilder.addChild(parent, "主体", "s0024");

			Vector<Worksheet> sheetVector = context.getSheetVector();
			DoorsSheet hfSheet = context.getParent().getDoorsSheet(265537);
			// When the header/footer sheet exists, its document is set before initVectors runs.
			if(hfSheet != null){
				tableModel = hfSheet.getAuxSheet();
				docContext2 = WordManager.getWord(tableModel.getMainSheet(), 7)
						.getDocument();
				initVectors();
			}
			int count = sheetVector.size();
			Element sheetElement = null;
			// Before each sheet, the table, document, style manager, current document and formula
			// ranges are repointed at that sheet, since writeSheet and everything it calls read
			// them.
			for (int temp = 0; temp < count; temp++) {
				// 在序列化多个工作表前重置doc2指针
				sheet = sheetVector.elementAt(temp);
				tableModel = sheet.getAuxSheet();
				docContext2 = WordManager.getWord(tableModel.getMainSheet(), 7)
						.getDocument();
				styleManager = docContext2.getAttributeStyleManager();
				setDocument(tableModel);
				loadArrayRanges(tableModel);
				loadFormulaRanges(tableModel);
				sheetElement = XmlBuilder.addChildWithAttributes(sheets, "工作表",
						"s0025", "标识符 名称 隐藏 背景 式样引用");

				writeSheet(sheetElement, validationSetting, conditionSetting);

				if (selectedFlags == null) {
					selectedFlags = new Hashtable<Integer, boolean[]>();
				}
				boolean selectedFlag[] = new boolean[2];
				selectedFlag[0] = context.getRowSelectedFlag(tableModel);
				selectedFlag[1] = context.getColumnSelectedFlag(tableModel);
				selectedFlags.put(sheet.getID(), selectedFlag);
				// Group ids at (210, 11) are kept for this sheet's scenarios; merged-calculation
				// ids at (210, 13) only when (221, 1) is positive.
				Object tempObj = tableModel.getCellObjectForFC(210, 11);
				if(tempObj != null){
					if(groupInfoMap == null) {
						groupInfoMap = new Hashtable<Integer, int[]>();
					}
					groupInfoMap.put(sheet.getID(), (int[]) tempObj);
				}
				tempObj = tableModel.getCellObjectForFC(221, 1);
				if(tempObj != null && ((Integer)tempObj).intValue() > 0) {
					tempObj = tableModel.getCellObjectForFC(210, 13);
					if(tempObj != null) {
						if(mergedCalcMap == null) {
							mergedCalcMap = new Hashtable<Integer, int[]>();
						}
						mergedCalcMap.put(sheet.getID(), (int[]) tempObj);
					}
				}
			}
			if(forceRebuild) {
				colorParent.addText("#RefFile@noEncode" + name);
			}
			// Workbook settings come after the loop because they read the maps filled for every
			// sheet.
			writeWorkbookSettings();
			writer.close();
			xmlWriter.close();
			writeFontTable();
			if(formulaElement.elements() ==null
					|| formulaElement.elements().size() == 0){
				formulaElement.detach();
			}
			if(validationSetting.content() ==null
					|| validationSetting.content().size() == 0){
				validationSetting.detach();
			}
			if(conditionSetting.content() ==null
					|| conditionSetting.content().size() == 0){
				conditionSetting.detach();
			}
			if(fontParent != null && (fontParent.content() ==null
					|| fontParent.content().size() == 0)){
				fontParent.detach();
			}
			if(colorElement != null && (colorElement.content() ==null
					|| colorElement.content().size() == 0)){
				colorElement.detach();
			}
			if(bookmarkContainer != null && (bookmarkContainer.content() ==null
					|| bookmarkContainer.content().size() == 0)){
				bookmarkContainer.detach();
			}
			if(hyperlinkParent != null && (hyperlinkParent.content() ==null
					|| hyperlinkParent.content().size() == 0)){
				hyperlinkParent.detach();
			}
			if(colorParent != null && (colorParent.content() ==null
					|| colorParent.content().size() == 0)){
				colorParent.detach();
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Writes a table formula when the cell is the top-left of a stored range; the incoming row and
	 * column are one above the stored bounds, so a call for (5, 3) matches an entry starting at
	 * (4, 2), and the formula is reverted at the original (5, 3).
	 */
	void writeTableFormula(int row, int col, SheetFormula extra) {
		if (arrayFormulaRanges == null)
			return;

		Element element = null;
		Element element0 = null;
		row--;
		col--;
		int row1 = row;
		int col1 = col;
		int temp = 0;
		int[] arg = null;
		// Entries are searched from the last one, and only the first match is written.
		for (temp = arrayFormulaRanges.length -1;  temp >= 0; temp--) {
			arg = arrayFormulaRanges[temp];
			if (arg == null
					|| (!(row1 == arg[0] && col1 == arg[1]))) {
				continue;
			}
			element = XmlBuilder.addChildWithAttributes(formulaElement, "区域公式", "s0123",
					"类型");
			XmlBuilder.setAttribute(element, "s0123", "类型", "table");

			String rangeStr = formatRangeRef(sheet.getName(), arg[1], arg[0],
					arg[3] - arg[1] + 1, arg[2] - arg[0] + 1);
			element0 = XmlBuilder.addChild(element, "区域", "s0007");
			element0.addText(rangeStr);

			String formula = sheet.revert(extra, row + 1, col + 1);
			element0 = XmlBuilder.addChild(element, "公式", "s0125");
			element0.addText(formula);
			return;
		}
	}

	/**
	 * Rebuilds the table-formula bounds from the ids at (210, 14); each row's first value is an
	 * int array whose slots 1 to 4 give the bounds, and a missing row leaves that entry all zero.
	 */
	void loadFormulaRanges(DoorsSheet table) {
		arrayFormulaRanges = null;
		Object temp = table.getCellObjectForFC(210, 14);
		if (temp == null)
			return;
		int[] is = (int[]) temp;
		int len = is.length;
		if (len == 0)
			return;
		arrayFormulaRanges = new int[len][4];
		Object[] row = null;
		int[] arg = null;
		for (int i = 0; i < len; i++) {
			row = table.getSingleRowObjectForFC(is[i]);
			if (row != null) {
				arg = (int[]) row[0];
				arrayFormulaRanges[i][0] = arg[1];// 区域的最小行
				arrayFormulaRanges[i][1] = arg[2];// 区域的最小列
				arrayFormulaRanges[i][2] = arg[3];// 区域的最大行
				arrayFormulaRanges[i][3] = arg[4];// 区域的最大列
			}
		}
	}

	/**
	 * Writes one header (type 1, row 102) or footer (type 2, row 103) of a sheet into its 页眉页脚
	 * element: the text element at slot pos of the sheet's three (as BaseExporter.writeSectionPart
	 * writes a section's part, but straight into the given element).
	 */
	private void writeHeaderFooter(int type, Element parent, Object[] items, int sheetIndex, int pos) {
		ComposeElement part = (ComposeElement) items[sheetIndex * 3 + pos];
		// pushState and popState bracket the write for this type, and collectRange limits it to
		// the part's offsets in docContext2, which writePageSetup has switched to the
		// header/footer document.
		pushState(type);
		collectRange(part.getStartOffset(docContext2), part.getEndOffset(docContext2));
		writeComposeItem(parent, part);
		popState();
	}

	/**
	 * Reports whether a sheet's header or footer slot has content: false when the index reaches
	 * the last element or beyond, when the slot is null, or when its one- or two-row span has a
	 * first row with two data slots whose text is a single line break.
	 */
	boolean hasCellContent(Object[] rowData, int sheetIndex, int pos,
			DoorsSheet table) {
		// For sheet index 1 and pos 1 the index is 4, so an array of length 7 passes and an array
		// of length 5 returns false.
		int index = sheetIndex * 3 + pos;
		if(index >= rowData.length - 1){
			return false;
		}
		BasicRange wordObj = (ComposeElement) rowData[index];
		if (wordObj == null)
			return false;
		int row0 = wordObj.getStartRow();
		int rc = wordObj.getEndRow() - row0;
		if (rc == 1 || rc == 0) {
			rowData = table.getSingleRowObjectForFC(row0);
			if (rowData == null) {
				return false;
			}
			int dataLength = table.getRowDataLength(row0);
			if (dataLength == 2) {
				char[] chars = ((Text) rowData[1]).getText()
						.toCharArray();
				if (chars.length == 1
						&& ('\r' == chars[0] || '\n' == chars[0])) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 数组公式导出
	 */
	void writeArrayFormula(int row, int col, SheetFormula extra) {
		if (arrayRanges == null)
			return;
		BasicRange arg = null;
		for (int i = arrayRanges.length - 1; i >= 0; i--) {
			arg = arrayRanges[i];
			if (arg == null || row != arg.r0() || col != arg.c0())
				continue;
			Element formulaE = XmlBuilder.addChildWithAttributes(formulaElement, "区域公式", "s0123", "类型");
			XmlBuilder.setAttribute(formulaE, "s0123", "类型", "array");

			String table = sheet.getName();
			String rangeStr = formatRangeRef(table, arg.c0(), arg.r0(), arg
					.getColumnCount(), arg.getRowCount());
			Element ref = XmlBuilder.addChild(formulaE, "区域", "s0007");
			ref.addText(rangeStr);

			String formula = sheet.revert(extra, row, col);
			// 去掉数组公式两端的括号
			formula = formula.substring(1, formula.length() - 1);
			Element formulaTmp = XmlBuilder.addChild(formulaE, "公式", "s0125");
			formulaTmp.addText(formula);
			return;
		}

	}

	/**
	 * Rebuilds the array ranges of the current sheet from the objects in row 213, one per column;
	 * a row with no columns leaves the field null.
	 */
	void loadArrayRanges(DoorsSheet table) {
		arrayRanges = null;
		int len = table.getColumnCount(213);
		if (len == 0)
			return;
		arrayRanges = new BasicRange[len];
		Object[] temp = table.getRowObject(213);
		for (int i = len - 1; i >= 0; i--) {
			arrayRanges[i] = (BasicRange) temp[i];
		}
	}

}
