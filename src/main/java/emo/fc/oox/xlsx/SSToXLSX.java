package emo.fc.oox.xlsx;

import com.android.java.awt.Color;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import emo.commonkit.FillPaintKit;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import app.doc.DoorsUnitUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.FontDefaults;
import emo.doors.info.DoorsInfoAccessor;
import emo.doors.object.FormulaCommonError;
import emo.fc.biff.FieldCodeWriter;
import emo.fc.biff.FontMetricsUtil;
import emo.fc.biff.FontSizeUtils;
import emo.fc.image.AbstractFileWriter;
import emo.fc.image.Relationships;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.ss.model.ArrayFormula;
import emo.ss.model.ConditionalFormat;
import emo.ss.model.DataValidation;
import emo.ss.model.ValidationRange;
import emo.ss.model.data.CellItem;
import emo.ss.model.data.Name;
import emo.ss.model.state.SheetView;
import emo.ss.style.Style;
import emo.ss.style.StylesManager;
import emo.ss1.data.Formula;
import emo.spreadsheet.WorkBook;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;

/**
 * The .xlsx (SpreadsheetML) workbook writer: lays out xl/workbook.xml with the sheet list and the
 * defined names, one worksheet part a sheet (cell values, shared strings, formulas with their
 * cached results, column widths, row heights, merged ranges, conditional formats, hyperlinks, frozen panes, the page; its pictures and charts in a drawing
 * part, its comments in a comments part with their VML note shapes), xl/styles.xml with the number formats, fonts, fills,
 * borders and cell formats the cells use and the conditional formats' dxfs, and xl/sharedStrings.xml. OoxmlZipExporter then adds
 * the package's metadata, relationships and content types and zips the folder. It reads the model
 * the way the .xls writer (emo.fc.biff.ConverterImpl) does, and writes what the xlsx reader
 * (XLSXToSS) reads back.
 */
public class SSToXLSX extends AbstractFileWriter {
	private static final String MAIN_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
	private static final String REL_BASE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
	private static final String TYPE_BASE = "application/vnd.openxmlformats-officedocument.spreadsheetml.";
	private static final int MAX_ROWS = 1048576;
	private static final int MAX_COLUMNS = 16384;
	/** The fill row of cell fills in the shared attribute library (as the readers write them). */
	private static final int CELL_FILL_ROW = 0x10000017;
	/** Custom number formats are numbered from here, in numAttrVec order. */
	private static final int FIRST_CUSTOM_FORMAT = 0xb0;
	/** The border styles by the workbook border code 1..13 (FontSizeUtils.borderStyle's order). */
	private static final String[] BORDER_NAMES = {"thin", "medium", "dashed", "dotted", "thick", "double",
			"hair", "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot"};
	private static final String[] HORIZONTAL_NAMES = {null, "left", "center", "right", "fill", "justify",
			"centerContinuous", "distributed"};
	/** A style xf's apply flags by the style's status bit 0..4 (the reader's order). */
	private static final String[] APPLY_NAMES = {"applyNumberFormat", "applyAlignment", "applyFont", "applyBorder", "applyFill"};
	/** patternType by workbook fill pattern 1..18 (FontSizeUtils.toWorkbookPattern of the model's pattern code). */
	private static final String[] PATTERN_NAMES = {null, "solid", "mediumGray", "darkGray", "lightGray",
			"darkHorizontal", "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal",
			"lightVertical", "lightDown", "lightUp", "lightGrid", "lightTrellis", "gray125", "gray0625"};
	/** A data validation's type and operator by the model's allow type and operator (XLSXToSS's dvAllowOPChange, dvOperateChange). */
	private static final String[] VALIDATION_TYPES = {"none", "whole", "decimal", "list", "date", "time", "textLength", "custom"};
	private static final String[] VALIDATION_OPERATORS = {"between", "notBetween", "equal", "notEqual", "greaterThan", "lessThan",
			"greaterThanOrEqual", "lessThanOrEqual"};
	private static final String[] VALIDATION_ERROR_STYLES = {"stop", "warning", "information"};

	/** The file's names of the built-in names, by the model's name (the reader's getName read backwards). */
	private static final Map<String, String> BUILT_IN_NAMES = new HashMap<>();
	static {
		String[] names = {"DataBase", "_xlnm._FilterDatabase", "Criteria", "_xlnm.Criteria", "Extract", "_xlnm.Extract",
				"Print_Area", "_xlnm.Print_Area", "Print_Titles", "_xlnm.Print_Titles"};
		for (int i = 0; i < names.length; i += 2) {
			BUILT_IN_NAMES.put(names[i], names[i + 1]);
		}
	}

	private WorkBook workBook;
	private CellAttrSource libSet;
	private String xlFolder;
	/** The sheet being written; formulas handed to processOperator are read against it. */
	private Worksheet currentSheet;

	/**
	 * The custom number formats in the order they are numbered from 0xb0: each one's model number
	 * category (numberIndex) and format code (numberFormat). The pivot writer looks its fields'
	 * formats up here.
	 */
	public Vector<DCellAttr> numAttrVec = new Vector<>();
	private final List<Element> fonts = new ArrayList<>();
	private final Map<String, Integer> fontIndexes = new HashMap<>();
	private final List<Element> fills = new ArrayList<>();
	private final Map<String, Integer> fillIndexes = new HashMap<>();
	private final List<Element> borders = new ArrayList<>();
	private final Map<String, Integer> borderIndexes = new HashMap<>();
	private final List<Element> xfs = new ArrayList<>();
	private final Map<String, Integer> xfIndexes = new HashMap<>();
	private final Map<Integer, Integer> attrXfs = new HashMap<>();
	private final List<Element> dxfs = new ArrayList<>();
	private final Map<String, Integer> dxfIndexes = new HashMap<>();
	private final List<Object> strings = new ArrayList<>();
	private final Map<String, Integer> stringIndexes = new HashMap<>();
	private int stringTotal;
	/** Writes the sheets' drawing parts; made for the first sheet with pictures or charts. */
	private SheetDrawingWriter drawingWriter;
	private String defaultFontName;
	private float defaultFontSize;

	public SSToXLSX(int type, WorkBook workBook, File file, String filePath) {
		super(type, file, filePath);
		this.workBook = workBook;
		this.xlFolder = folder + File.separator + "xl";
		this.mainRelShip = new Relationships();
		if (workBook != null) {
			this.sharedAttrLib = workBook.getSharedAttrLib();
			this.libSet = workBook.getLibSet();
		}
	}

	/** The folder of the workbook's parts (folder/xl); its media go to xlFolder/media. */
	public String getXLFolder() {
		return xlFolder;
	}

	public WorkBook getWorkBook() {
		return workBook;
	}

	/** Adds the relationship-namespace (r:) attribute name="value" to element. */
	public void addRAttribute(Element element, String name, String value) {
		element.addAttribute(new org.dom4j.QName(name, relNameSpace), value);
	}

	/** child when it exists, else a new child element name of parent. */
	public Element createChildElement(Element parent, Element child, String name) {
		return child != null ? child : parent.addElement(name);
	}

	/**
	 * The text of a formula as the file holds it (no leading "=", newer functions with their
	 * "_xlfn." prefix), read on the sheet being written; other objects give their text.
	 */
	public String processOperator(Object obj) {
		if (obj == null) {
			return "";
		}
		if (obj instanceof SheetFormula && currentSheet != null) {
			return formulaText(currentSheet.revert((SheetFormula) obj, 0, 0, true));
		}
		return obj.toString();
	}

	@Override
	public boolean processMain() {
		if (workBook == null || folder == null) {
			return false;
		}
		Vector<Worksheet> vector = workBook.getSheetVector();
		List<Worksheet> sheets = new ArrayList<>();
		if (vector != null) {
			for (int i = 0; i < vector.size(); i++) {
				if (vector.elementAt(i) != null) {
					sheets.add(vector.elementAt(i));
				}
			}
		}
		if (sheets.isEmpty()) {
			return false;
		}
		initStyles();

		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("workbook", MAIN_NS);
		root.add(relNameSpace);
		if (workBook.is1904DateSystem()) root.addElement("workbookPr").addAttribute("date1904", "1");
		Worksheet active = workBook.getSheet();
		int activeIndex = Math.max(0, sheets.indexOf(active));
		root.addElement("bookViews").addElement("workbookView").addAttribute("activeTab", String.valueOf(activeIndex));
		Element sheetsElement = root.addElement("sheets");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < sheets.size(); i++) {
			Worksheet sheet = sheets.get(i);
			String name = sheet.getName();
			if (name == null || name.length() == 0 || names.contains(name)) {
				name = "Sheet" + (i + 1);
			}
			names.add(name);
			String partName = "sheet" + (i + 1) + ".xml";
			writeSheet(sheet, sheet == active, partName, i + 1);
			String rid = mainRelShip.addRelationship(REL_BASE + "worksheet", "worksheets/" + partName, null);
			contentType.addOverride("/xl/worksheets/" + partName, TYPE_BASE + "worksheet+xml");
			Element s = sheetsElement.addElement("sheet");
			s.addAttribute("name", name);
			s.addAttribute("sheetId", String.valueOf(i + 1));
			String state = sheetState(sheet);
			if (state != null) {
				s.addAttribute("state", state);
			}
			addRAttribute(s, "id", rid);
		}
		currentSheet = null;
		writeNames(root);
		createXmlFile(xlFolder + File.separator + "workbook.xml", document);
		contentType.addOverride("/xl/workbook.xml", TYPE_BASE + "sheet.main+xml");
		rootRelShip.addRelationship(REL_BASE + "officeDocument", "xl/workbook.xml", null);

		writeStyles();
		mainRelShip.addRelationship(REL_BASE + "styles", "styles.xml", null);
		contentType.addOverride("/xl/styles.xml", TYPE_BASE + "styles+xml");
		if (!strings.isEmpty()) {
			writeSharedStrings();
			mainRelShip.addRelationship(REL_BASE + "sharedStrings", "sharedStrings.xml", null);
			contentType.addOverride("/xl/sharedStrings.xml", TYPE_BASE + "sharedStrings+xml");
		}
		writeRelsFile(xlFolder, "workbook.xml", mainRelShip);
		return true;
	}

	/** The sheet's state as the reader keeps it in its flags (201, 4): 4 hidden, 8 very hidden. */
	private static String sheetState(Worksheet sheet) {
		Object flags = sheet.getAuxSheet() == null ? null : sheet.getAuxSheet().getCellObjectForFC(201, 4);
		int value = flags instanceof Integer ? (Integer) flags : 0;
		return (value & 8) != 0 ? "veryHidden" : (value & 4) != 0 ? "hidden" : null;
	}

	// ---------------------------------------------------------------- a worksheet

	private void writeSheet(Worksheet sheet, boolean active, String partName, int number) {
		currentSheet = sheet;
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("worksheet", MAIN_NS);
		root.add(relNameSpace);
		// a page fitted to pages wide and tall (not scaled), as XLSXToSS reads it from pageSetUpPr
		if (sheet.getReportInfo().isFitToPage()) {
			root.addElement("sheetPr").addElement("pageSetUpPr").addAttribute("fitToPage", "1");
		}
		Element dimension = root.addElement("dimension");
		Element view = root.addElement("sheetViews").addElement("sheetView");
		if (active) {
			view.addAttribute("tabSelected", "1");
		}
		// gridlines and headers hidden, the zoom (the view's scale, in points to a pixel) and right to left, as XLSXToSS.readSheetView reads them
		if (sheet.getRightToLeftForTable()) {
			view.addAttribute("rightToLeft", "1");
		}
		Object model = sheet.getSheetViewModel(0);
		if (model instanceof SheetView) {
			SheetView shown = (SheetView) model;
			if (!shown.hasGridline()) {
				view.addAttribute("showGridLines", "0");
			}
			if (!shown.hasHeader()) {
				view.addAttribute("showRowColHeaders", "0");
			}
			int zoom = Math.round(shown.getZoomPercent() / Units.PIXELS_PER_POINT * 100);
			if (zoom != 100 && zoom >= 10 && zoom <= 400) {
				view.addAttribute("zoomScale", String.valueOf(zoom));
			}
		}
		view.addAttribute("workbookViewId", "0");
		// the tab colour, as XLSXToSS reads sheetPr/tabColor into aux (201, 27): sheetPr leads the worksheet, tabColor it
		Color tab = sheet.getTabColor();
		if (tab != null) {
			Element sheetPr = root.element("sheetPr");
			if (sheetPr == null) {
				sheetPr = root.addElement("sheetPr");
				root.remove(sheetPr);
				root.content().add(0, sheetPr);
			}
			Element tabColor = sheetPr.addElement("tabColor");
			tabColor.addAttribute("rgb", argb(tab));
			sheetPr.remove(tabColor);
			sheetPr.content().add(0, tabColor);
		}
		// frozen panes (the view's split types 12, 8 and 4: both, columns, rows) and split ones (3, 2 and 1: in whole points at the
		// zoom written in twips, the far panes' top row and left column, as XLSXToSS reads them), as the .xls writer's PANE
		int freeze = model instanceof SheetView ? ((SheetView) model).getSplitFreezeType() : 0;
		if (freeze > 0) {
			SheetView shown = (SheetView) model;
			boolean split = freeze < 4;
			int x = split ? Math.round(shown.getSplitX() / Units.scale / Units.scale) * 20 : shown.getSplitX();
			int y = split ? Math.round(shown.getSplitY() / Units.scale / Units.scale) * 20 : shown.getSplitY();
			Element pane = view.addElement("pane");
			if (x > 0) {
				pane.addAttribute("xSplit", String.valueOf(x));
			}
			if (y > 0) {
				pane.addAttribute("ySplit", String.valueOf(y));
			}
			pane.addAttribute("topLeftCell", split ? cellName(Math.max(0, shown.getPaneStartRow(2)), Math.max(0, shown.getPaneColumnCount(1))) : cellName(y, x));
			pane.addAttribute("activePane", x > 0 && y > 0 ? "bottomRight" : y > 0 ? "bottomLeft" : "topRight");
			pane.addAttribute("state", split ? "split" : "frozen");
		}
		// the active cell (in the active pane), as XLSXToSS reads selection
		Element selection = view.addElement("selection");
		if (view.element("pane") != null) {
			selection.addAttribute("pane", view.element("pane").attributeValue("activePane"));
		}
		selection.addAttribute("activeCell", cellName(sheet.getActiveRow(), sheet.getActiveColumn()));
		selection.addAttribute("sqref", selection.attributeValue("activeCell"));
		int charWidth = Math.max(1, FontMetricsUtil.charWidth(defaultFontName, (int) defaultFontSize));
		int defaultHeight = sheet.getGlobalRowHeight();
		int defaultWidth = sheet.getGlobalColumnWidth();
		Element format = root.addElement("sheetFormatPr");
		format.addAttribute("defaultColWidth", number((double) defaultWidth / charWidth));
		format.addAttribute("defaultRowHeight", number(points(defaultHeight)));
		if (Integer.valueOf(1).equals(sheet.getAuxSheet().getCellObjectForFC(201, 5))) {
			format.addAttribute("customHeight", "1"); // as XLSXToSS keeps it in (201, 5): the rows are not fitted
		}
		int rowLevels = 0;
		int columnLevels = 0;

		int maxColumn = Math.min(sheet.getMaxColumn(), MAX_COLUMNS);
		Element cols = null;
		int c = 0;
		while (c < maxColumn) {
			int width = sheet.getColumnWidth(c, true); // a hidden column's own width, as the readers keep it
			boolean hidden = sheet.isColumnHide(c);
			int level = level(sheet.getColumnHeader(c));
			if (width == defaultWidth && !hidden && level == 0) {
				c++;
				continue;
			}
			int last = c;
			while (last + 1 < maxColumn && sheet.getColumnWidth(last + 1, true) == width
					&& sheet.isColumnHide(last + 1) == hidden && level(sheet.getColumnHeader(last + 1)) == level
					&& sheet.isColumnManualModify(last + 1) == sheet.isColumnManualModify(c)) {
				last++;
			}
			if (cols == null) {
				cols = root.addElement("cols");
			}
			Element col = cols.addElement("col");
			col.addAttribute("min", String.valueOf(c + 1));
			col.addAttribute("max", String.valueOf(last + 1));
			col.addAttribute("width", number((double) width / charWidth));
			if (hidden) {
				col.addAttribute("hidden", "1");
			}
			if (level > 0) {
				col.addAttribute("outlineLevel", String.valueOf(level));
				columnLevels = Math.max(columnLevels, level);
			}
			if (sheet.isColumnManualModify(c)) {
				col.addAttribute("customWidth", "1");
			}
			c = last + 1;
		}

		Element data = root.addElement("sheetData");
		int maxRow = Math.min(sheet.getMaxRow(), MAX_ROWS);
		int maxDataColumn = Math.min(sheet.getMaxDataColumn(), MAX_COLUMNS);
		int firstRow = -1;
		int lastRow = -1;
		int firstCol = MAX_COLUMNS;
		int lastCol = -1;
		for (int r = 0; r < maxRow; r++) {
			boolean hidden = sheet.isRowHide(r);
			int height = sheet.getRowHeight(r, true);
			Element row = null;
			if (sheet.getRowEnd(r) > 0) {
				for (c = 0; c < maxDataColumn; c++) {
					CellModel cell = sheet.getCell(r, c);
					if (cell == null) {
						continue;
					}
					if (row == null) {
						row = data.addElement("row");
					}
					if (writeCell(row, sheet, r, c, cell)) {
						firstRow = firstRow < 0 ? r : firstRow;
						lastRow = r;
						firstCol = Math.min(firstCol, c);
						lastCol = Math.max(lastCol, c);
					}
				}
			}
			int level = level(sheet.getRowHeader(r));
			if (row == null) {
				if (!hidden && height == defaultHeight && level == 0) {
					continue;
				}
				row = data.addElement("row");
			}
			row.addAttribute("r", String.valueOf(r + 1));
			if (height != defaultHeight) {
				row.addAttribute("ht", number(points(height)));
				if (sheet.isRowManualModify(r)) {
					row.addAttribute("customHeight", "1");
				}
			}
			if (hidden) {
				row.addAttribute("hidden", "1");
			}
			if (level > 0) {
				row.addAttribute("outlineLevel", String.valueOf(level));
				rowLevels = Math.max(rowLevels, level);
			}
		}
		// the outline's highest levels, which XLSXToSS takes as the sign that the sheet has row (column) groups
		if (rowLevels > 0) {
			format.addAttribute("outlineLevelRow", String.valueOf(rowLevels));
		}
		if (columnLevels > 0) {
			format.addAttribute("outlineLevelCol", String.valueOf(columnLevels));
		}
		dimension.addAttribute("ref", firstRow < 0 ? "A1"
				: cellName(firstRow, firstCol) + ":" + cellName(lastRow, lastCol));

		writeProtection(root, sheet);
		// the autofilter's range, as XLSXToSS.readAutoFilter reads it
		FilterState filter = sheet.getAutoFilterData();
		if (filter != null) {
			root.addElement("autoFilter").addAttribute("ref", cellName(filter.getRow(), filter.getStartCol()) + ":"
					+ cellName(filter.getEndRow(), filter.getEndCol()));
		}
		Vector<BasicRange> merged = sheet.getMergeVector();
		if (merged != null && !merged.isEmpty()) {
			Element mergeCells = null;
			int count = 0;
			for (BasicRange range : merged) {
				if (range == null || range.getStartRow() < 0 || range.getStartColumn() < 0
						|| range.getStartRow() >= MAX_ROWS || range.getStartColumn() >= MAX_COLUMNS) {
					continue;
				}
				if (mergeCells == null) {
					mergeCells = root.addElement("mergeCells");
				}
				mergeCells.addElement("mergeCell").addAttribute("ref",
						cellName(range.getStartRow(), range.getStartColumn()) + ":"
								+ cellName(Math.min(range.getEndRow(), MAX_ROWS - 1),
								Math.min(range.getEndColumn(), MAX_COLUMNS - 1)));
				count++;
			}
			if (mergeCells != null) {
				mergeCells.addAttribute("count", String.valueOf(count));
			}
		}
		// the conditional formats' value comparisons (kind 0, type 4) and formulas (kind 1) as XLSXToSS.readCondfmt reads them:
		// the operator, the values, the priority, stop if true (the rule's visible flag) and the format (a dxf)
		Vector<ConditionalFormat> formats = sheet.getConditionalFormatVector();
		for (int i = 0; formats != null && i < formats.size(); i++) {
			Element e = null;
			for (CellItem rule : formats.get(i).getRuleData().getItems()) {
				if (rule.getStyleId() == 0 ? rule.getType() != 4 : rule.getStyleId() != 1) {
					continue;
				}
				if (e == null) {
					String sqref = "";
					for (BasicRange range : formats.get(i).getRanges()) {
						sqref += (sqref.length() > 0 ? " " : "") + rangeName(range);
					}
					e = root.addElement("conditionalFormatting").addAttribute("sqref", sqref);
				}
				Element cf = e.addElement("cfRule");
				cf.addAttribute("type", rule.getStyleId() == 0 ? "cellIs" : "expression");
				if (rule.getOrder() >= 1) {
					cf.addAttribute("dxfId", String.valueOf(dxfIndex(libSet.getCellAttr(rule.getOrder()))));
				}
				cf.addAttribute("priority", String.valueOf(rule.getPos()));
				cf.addAttribute("stopIfTrue", rule.isVisible() ? "1" : null);
				cf.addAttribute("operator", rule.getStyleId() == 0 ? VALIDATION_OPERATORS[rule.getAttrIndex()] : null);
				if (rule.getValue() != null) {
					cf.addElement("formula").setText(processOperator(rule.getValue()));
				}
				if (rule.getFormula() != null) {
					cf.addElement("formula").setText(processOperator(rule.getFormula()));
				}
			}
		}
		// the data validations as XLSXToSS.readDV reads them: a flag by its presence (showDropDown hides the list's arrow),
		// a list of values (not a formula) in quotes
		Vector<?> validations = sheet.getValidationVector();
		if (validations != null && !validations.isEmpty()) {
			Element list = root.addElement("dataValidations");
			list.addAttribute("count", String.valueOf(validations.size()));
			for (Object o : validations) {
				ValidationRange range = (ValidationRange) o;
				DataValidation dv = range.getValidation();
				Element e = list.addElement("dataValidation");
				e.addAttribute("type", VALIDATION_TYPES[dv.getAllowType()]);
				e.addAttribute("operator", VALIDATION_OPERATORS[dv.getDataType()]);
				e.addAttribute("errorStyle", VALIDATION_ERROR_STYLES[dv.getAlertStyle()]);
				e.addAttribute("allowBlank", dv.isIgnoreBlank() ? "1" : null);
				e.addAttribute("showDropDown", dv.isDropDown() ? null : "1");
				e.addAttribute("showInputMessage", dv.isShowMessage() ? "1" : null);
				e.addAttribute("showErrorMessage", dv.isShowErrorAlert() ? "1" : null);
				e.addAttribute("errorTitle", dv.getAlertTitle());
				e.addAttribute("error", dv.getAlertMessage());
				e.addAttribute("promptTitle", dv.getTitle());
				e.addAttribute("prompt", dv.getMessage());
				e.addAttribute("sqref", cellName(range.getStartRow(), range.getStartColumn()) + ":" + cellName(range.getEndRow(), range.getEndColumn()));
				if (dv.getMinimum() != null) {
					String min = processOperator(dv.getMinimum());
					e.addElement("formula1").setText(dv.getAllowType() == 3 && !(dv.getMinimum() instanceof SheetFormula) ? "\"" + min + "\"" : min);
				}
				if (dv.getMaximum() != null) {
					e.addElement("formula2").setText(processOperator(dv.getMaximum()));
				}
			}
		}
		// the cells' hyperlinks as XLSXToSS.readHyperLinks reads them: a place in the book (type 1) as its location,
		// any other (a web address, a mail address with its "mailto:", a file) as an external target
		Relationships rels = new Relationships();
		Element links = null;
		for (int r = 0; r < maxRow; r++) {
			for (c = 0; sheet.getRowEnd(r) > 0 && c < maxDataColumn; c++) {
				HyperLink link = sheet.getCell(r, c) == null ? null : sheet.getHyperLink(r, c);
				if (link == null || link.getHyperlinkAddress() == null || link.getHyperlinkAddress().length() == 0) {
					continue;
				}
				if (links == null) {
					links = root.addElement("hyperlinks");
				}
				Element e = links.addElement("hyperlink");
				e.addAttribute("ref", cellName(r, c));
				if (link.getHyperlinkIndex() == 1) {
					e.addAttribute("location", link.getHyperlinkAddress());
				} else {
					addRAttribute(e, "id", rels.addRelationship(REL_BASE + "hyperlink", (link.getHyperlinkIndex() == 3
							&& !link.getHyperlinkAddress().startsWith("mailto:") ? "mailto:" : "") + link.getHyperlinkAddress(), "External"));
				}
				if (link.getTipText() != null && link.getTipText().length() > 0) {
					e.addAttribute("tooltip", link.getTipText());
				}
			}
		}
		// the page as the .xls writer writes it: the margins in inches, the paper, scale, fit and orientation, and the
		// header and footer with their field codes (from the sheet HeaderFooterBuilder reads them into); the print
		// options, page order, black and white, comments and errors as XLSXToSS.readPrintOptions/readPageSetup read them
		DoorsUnitUtil page = sheet.getReportInfo();
		if (page.isPrintHeadings() || page.isPrintGridlines() || page.getPageHorizontalAlign() == 1 || page.getPageVerticalAlign() == 1) {
			Element options = root.addElement("printOptions");
			options.addAttribute("horizontalCentered", page.getPageHorizontalAlign() == 1 ? "1" : "0");
			options.addAttribute("verticalCentered", page.getPageVerticalAlign() == 1 ? "1" : "0");
			options.addAttribute("headings", page.isPrintHeadings() ? "1" : "0");
			options.addAttribute("gridLines", page.isPrintGridlines() ? "1" : "0");
		}
		Element margins = root.addElement("pageMargins");
		margins.addAttribute("left", number(page.getLeftMargin() / 72));
		margins.addAttribute("right", number(page.getRightMargin() / 72));
		margins.addAttribute("top", number(page.getTopMargin() / 72));
		margins.addAttribute("bottom", number(page.getBottomMargin() / 72));
		margins.addAttribute("header", number(page.getHeaderMargin() / 72));
		margins.addAttribute("footer", number(page.getFooterMargin() / 72));
		Element setup = root.addElement("pageSetup");
		setup.addAttribute("paperSize", String.valueOf(page.getPaperSize()));
		setup.addAttribute("scale", String.valueOf(page.getScale()));
		setup.addAttribute("fitToWidth", String.valueOf(Math.max(0, page.getFitPagesWide()))); // -1 (as many as needed) is 0
		setup.addAttribute("fitToHeight", String.valueOf(Math.max(0, page.getFitPagesTall())));
		setup.addAttribute("orientation", page.getPageWidth() > page.getPageHeight() ? "landscape" : "portrait");
		setup.addAttribute("pageOrder", page.isLeftToRight() ? "overThenDown" : "downThenOver");
		setup.addAttribute("blackAndWhite", page.isMonochrome() ? "1" : "0");
		int comments = page.getCommentPrintMode();
		setup.addAttribute("cellComments", comments == 1 ? "atEnd" : comments == 2 ? "asDisplayed" : "none");
		int errors = page.getErrorPrintMode();
		setup.addAttribute("errors", errors == 1 ? "blank" : errors == 2 ? "dash" : errors == 3 ? "NA" : "displayed");
		DoorsSheet headerSheet = workBook.getParent() == null ? null : workBook.getParent().getSheetByID(22);
		if (headerSheet != null) {
			FieldCodeWriter codes = new FieldCodeWriter(headerSheet);
			codes.setCellAttr(workBook.getDefAttr() != null ? workBook.getDefAttr() : new DCellAttr());
			String header = codes.getBodyText(workBook.getSheetVector().indexOf(sheet));
			String footer = codes.getFooterText(workBook.getSheetVector().indexOf(sheet));
			// the first page number, as readPageSetup reads it (0xFFFF none; 0 a sheet the readers had none for)
			int start = codes.getCellIndex(workBook.getSheetVector().indexOf(sheet));
			if (start > 0 && start != 0xFFFF) {
				setup.addAttribute("firstPageNumber", String.valueOf(start));
				setup.addAttribute("useFirstPageNumber", "1");
			}
			codes.release();
			if (header.length() > 0 || footer.length() > 0) {
				Element headerFooter = root.addElement("headerFooter");
				if (header.length() > 0) {
					headerFooter.addElement("oddHeader").setText(xmlText(header));
				}
				if (footer.length() > 0) {
					headerFooter.addElement("oddFooter").setText(xmlText(footer));
				}
			}
		}
		// the manual page breaks after the header and footer, as readBreakPage reads them: rows (aux 201, 33), columns (201, 32)
		writeBreaks(root, "rowBreaks", sheet.getAuxSheet().getCellObjectForFC(201, 33), 16383);
		writeBreaks(root, "colBreaks", sheet.getAuxSheet().getCellObjectForFC(201, 32), 1048575);
		writeObjects(root, sheet, number, rels);
		if (rels.hasRelationships()) {
			writeRelsFile(xlFolder + File.separator + "worksheets", partName, rels);
		}
		createXmlFile(xlFolder + File.separator + "worksheets" + File.separator + partName, document);
	}

	/** A rowBreaks or colBreaks element of manual breaks, each across the whole sheet (max), when there are any. */
	private static void writeBreaks(Element root, String name, Object breaks, int max) {
		if (!(breaks instanceof int[]) || ((int[]) breaks).length == 0) {
			return;
		}
		Element e = root.addElement(name);
		e.addAttribute("count", String.valueOf(((int[]) breaks).length));
		e.addAttribute("manualBreakCount", String.valueOf(((int[]) breaks).length));
		for (int id : (int[]) breaks) {
			Element brk = e.addElement("brk");
			brk.addAttribute("id", String.valueOf(id));
			brk.addAttribute("max", String.valueOf(max));
			brk.addAttribute("man", "1");
		}
	}

	/** The option attributes of sheetProtection by the model's option slot, as XLSXToSS.processProtected reads them. */
	private static final String[] PROTECTION_NAMES = {"selectLockedCells", "selectUnlockedCells", "formatCells",
			"formatColumns", "formatRows", "insertColumns", "insertRows", "insertHyperlinks", "deleteColumns",
			"deleteRows", "sort", "autoFilter", "pivotTables", "objects", "scenarios"};

	/**
	 * The sheet's protection as XLSXToSS.processProtected reads it: sheet="1" when protected (its option bits and
	 * password key at aux (201, 10) as a Long, or the hash, salt and spin count at (201, 11..13), which Sheet checks
	 * with SHA-512), the legacy password and the options (slots 0, 1, 13 and 14 allowed unless stated "1", the others
	 * when stated "0").
	 */
	private static void writeProtection(Element root, Worksheet sheet) {
		Object level = sheet.getAuxSheet().getCellObjectForFC(201, 10);
		Object hash = sheet.getAuxSheet().getCellObjectForFC(201, 11);
		boolean[] options = sheet.getProtectOptions();
		if (!(level instanceof Long) && !(hash instanceof String) && options == null) {
			return;
		}
		Element protection = root.addElement("sheetProtection");
		if (hash instanceof String) {
			protection.addAttribute("algorithmName", "SHA-512");
			protection.addAttribute("hashValue", (String) hash);
			protection.addAttribute("saltValue", String.valueOf(sheet.getAuxSheet().getCellObjectForFC(201, 12)));
			protection.addAttribute("spinCount", String.valueOf(sheet.getAuxSheet().getCellObjectForFC(201, 13)));
		}
		if (level instanceof Long || hash instanceof String) {
			protection.addAttribute("sheet", "1");
		}
		Object password = level instanceof Long ? sheet.getProtectPass() : null;
		if (password instanceof Integer && (Integer) password != -1) {
			protection.addAttribute("password", Integer.toHexString((Integer) password).toUpperCase());
		}
		for (int i = 0; options != null && i < PROTECTION_NAMES.length; i++) {
			boolean stated = i <= 1 || i >= 13 ? !options[i] : options[i];
			if (stated) {
				protection.addAttribute(PROTECTION_NAMES[i], i <= 1 || i >= 13 ? "1" : "0");
			}
		}
	}

	/**
	 * The workbook's defined names (definedNames after sheets): each name, its sheet when it is a
	 * sheet's own, its note and its formula as the HTML export writes a name's formula.
	 */
	private void writeNames(Element root) {
		Element list = null;
		for (Map.Entry<Name, String> entry : Name.formulaTexts(workBook)) {
			Name name = entry.getKey();
			String formula = entry.getValue();
			if (list == null) {
				list = root.addElement("definedNames");
			}
			Element e = list.addElement("definedName");
			e.addAttribute("name", BUILT_IN_NAMES.containsKey(name.getName()) ? BUILT_IN_NAMES.get(name.getName()) : name.getName());
			if (name.getPS() != null && name.getPS().length() > 0) {
				e.addAttribute("comment", name.getPS());
			}
			if (name.isSpecial()) {
				e.addAttribute("localSheetId", String.valueOf(workBook.getSheetIndex(name.getSheetID())));
			}
			e.setText(xmlText(formulaText(formula)));
		}
	}

	// ---------------------------------------------------------------- a sheet's objects

	/**
	 * The sheet's pictures, charts and shapes (its drawing part, xdr:drawing) and comments (the comments part and
	 * their VML note shapes, legacyDrawing), related from the sheet in rels; the top-level objects
	 * of its shape model as the .xls writer takes them.
	 */
	private void writeObjects(Element root, Worksheet sheet, int number, Relationships rels) {
		ShapeObject[] all = sheet.getShapeModel() == null ? null : sheet.getShapeModel().getAllObjects(false);
		List<ShapeObject> pictures = new ArrayList<>();
		List<ShapeObject> notes = new ArrayList<>();
		for (int i = 0; all != null && i < all.length; i++) {
			if (all[i] == null || all[i].getParentObject() != null) {
				continue;
			}
			int type = all[i].getObjectType();
			if (type == 10) {
				notes.add(all[i]);
			} else {
				pictures.add(all[i]);
			}
		}
		String drawings = xlFolder + File.separator + "drawings";
		if (!pictures.isEmpty()) {
			if (drawingWriter == null) {
				drawingWriter = new SheetDrawingWriter(this);
			}
			String name = "drawing" + number + ".xml";
			Relationships drawingRels = new Relationships();
			if (drawingWriter.writeDrawing(pictures, drawings + File.separator + name, drawingRels)) {
				writeRelsFile(drawings, name, drawingRels);
				contentType.addOverride("/xl/drawings/" + name, "application/vnd.openxmlformats-officedocument.drawing+xml");
				addRAttribute(root.addElement("drawing"), "id",
						rels.addRelationship(REL_BASE + "drawing", "../drawings/" + name, null));
			}
		}
		if (notes.isEmpty()) {
			return;
		}
		String comments = "comments" + number + ".xml";
		writeComments(sheet, notes, xlFolder + File.separator + comments);
		rels.addRelationship(REL_BASE + "comments", "../" + comments, null);
		contentType.addOverride("/xl/" + comments, TYPE_BASE + "comments+xml");
		String vml = "vmlDrawing" + number + ".vml";
		writeNoteShapes(notes, number, drawings + File.separator + vml);
		contentType.addDefault("vml", "application/vnd.openxmlformats-officedocument.vmlDrawing");
		addRAttribute(root.addElement("legacyDrawing"), "id",
				rels.addRelationship(REL_BASE + "vmlDrawing", "../drawings/" + vml, null));
	}

	/** The comments part: the author (as the sheet HTML export names it) and each note's cell and text. */
	private void writeComments(Worksheet sheet, List<ShapeObject> notes, String path) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("comments", MAIN_NS);
		String author = DoorsInfoAccessor.getVersion(sheet.getAuxSheet().getParent());
		root.addElement("authors").addElement("author").setText(author == null ? "" : author);
		Element list = root.addElement("commentList");
		for (ShapeObject note : notes) {
			Element comment = list.addElement("comment");
			comment.addAttribute("ref", cellName(note.getCommentRow(), note.getCommentColumn()));
			comment.addAttribute("authorId", "0");
			String text = "";
			if (note.getDataByPointer() instanceof TextObjectEditor) {
				TextObjectEditor editor = (TextObjectEditor) note.getDataByPointer();
				text = editor.getTextString(editor.getStartOffset(), editor.getEndOffset());
				// the text ends with its last paragraph mark
				text = text.replaceAll("[\\r\\n]+$", "").replace('\r', '\n');
			}
			Element t = comment.addElement("text").addElement("r").addElement("t");
			t.addAttribute("xml:space", "preserve");
			t.setText(xmlText(text));
		}
		createXmlFile(path, document);
	}

	/**
	 * The notes' VML shapes: each one's box (points), its anchor (cells and in-cell scales, as
	 * the sheet HTML export's VML writes a note's x:Anchor), its cell and whether it is shown.
	 */
	private void writeNoteShapes(List<ShapeObject> notes, int number, String path) {
		Namespace v = new Namespace("v", "urn:schemas-microsoft-com:vml");
		Namespace x = new Namespace("x", "urn:schemas-microsoft-com:office:excel");
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("xml");
		root.add(v);
		root.add(new Namespace("o", "urn:schemas-microsoft-com:office:office"));
		root.add(x);
		for (int i = 0; i < notes.size(); i++) {
			ShapeObject note = notes.get(i);
			boolean shown = note.getCommentVisible() == 1;
			Element shape = root.addElement(new org.dom4j.QName("shape", v));
			shape.addAttribute("id", "_x0000_s" + (number * 1024 + i + 1));
			shape.addAttribute("type", "#_x0000_t202");
			shape.addAttribute("style", "position:absolute;margin-left:" + pointText(note.getX())
					+ "pt;margin-top:" + pointText(note.getY()) + "pt;width:" + pointText(note.getWidth())
					+ "pt;height:" + pointText(note.getHeight()) + "pt;z-index:" + (i + 1)
					+ ";visibility:" + (shown ? "visible" : "hidden"));
			shape.addElement(new org.dom4j.QName("textbox", v));
			Element data = shape.addElement(new org.dom4j.QName("ClientData", x));
			data.addAttribute("ObjectType", "Note");
			data.addElement(new org.dom4j.QName("Anchor", x)).setText(note.getStartColumn() + ", "
					+ Math.round(note.getStartCellHorScale()) + ", " + note.getStartRow() + ", "
					+ Math.round(note.getStartCellVerScale()) + ", " + note.getEndColumn() + ", "
					+ Math.round(note.getEndCellHorScale()) + ", " + note.getEndRow() + ", "
					+ Math.round(note.getEndCellVerScale()));
			data.addElement(new org.dom4j.QName("Row", x)).setText(String.valueOf(note.getCommentRow()));
			data.addElement(new org.dom4j.QName("Column", x)).setText(String.valueOf(note.getCommentColumn()));
			if (shown) {
				data.addElement(new org.dom4j.QName("Visible", x));
			}
		}
		createXmlFile(path, document);
	}

	/** A cell's c element in row; false when it has no value and no attribute of its own. */
	private boolean writeCell(Element row, Worksheet sheet, int r, int c, CellModel cell) {
		Object value = cell.getCellValue();
		int attrIndex = cell.getAttrIndex();
		String formula = null;
		BasicRange array = null;
		if (value instanceof Formula) {
			Formula f = (Formula) value;
			formula = formulaText(sheet.revert(f, r, c, true));
			value = f.getValue();
			if (f.getFormulaType() == 2) {
				// an array formula (reverted as {=..}) is written once, at its range's first cell, with the range
				for (BasicRange range : ArrayFormula.getRanges(sheet)) {
					if (range != null && range.contains(r, c)) {
						array = range;
					}
				}
				formula = array != null && array.getStartRow() == r && array.getStartColumn() == c && formula.startsWith("{=")
						? formula.substring(2, formula.length() - 1) : null;
			}
		}
		ComposeElement rich = value instanceof ComposeElement ? (ComposeElement) value : null;
		if (rich != null) {
			// the text without its last paragraph mark, as the sheet's layout takes it (SheetLayoutUtil)
			value = ((ComposeElement) value).getText();
			if (((String) value).endsWith("\r")) {
				value = ((String) value).substring(0, ((String) value).length() - 1);
			}
		}
		boolean empty = value == null || (value instanceof String && ((String) value).length() == 0);
		if (formula == null && empty && attrIndex < 0) {
			return false;
		}
		Element ce = row.addElement("c");
		ce.addAttribute("r", cellName(r, c));
		if (attrIndex >= 0) {
			ce.addAttribute("s", String.valueOf(xfIndex(attrIndex)));
		}
		String type = null;
		String text = null;
		if (value instanceof Boolean) {
			type = "b";
			text = (Boolean) value ? "1" : "0";
		} else if (value instanceof FormulaCommonError) {
			type = "e";
			text = value.toString();
		} else if (value instanceof Number) {
			text = number(((Number) value).doubleValue());
		} else if (!empty) {
			if (formula != null) {
				type = "str";
				text = xmlText(value.toString());
			} else {
				type = "s";
				text = String.valueOf(stringIndex(rich != null ? rich : value.toString()));
			}
		}
		if (type != null) {
			ce.addAttribute("t", type);
		}
		if (formula != null) {
			Element f = ce.addElement("f");
			if (array != null) {
				f.addAttribute("t", "array");
				f.addAttribute("ref", rangeName(array));
			}
			f.setText(xmlText(formula));
		}
		if (text != null) {
			ce.addElement("v").setText(text);
		}
		return true;
	}

	/** The outline level of a row's or column's format, 0 without one. */
	private static int level(emo.interfaces.ss.RowColumnFormat format) {
		return format == null ? 0 : format.getGroupLevel();
	}

	private static String formulaText(String text) {
		if (text == null) {
			return "";
		}
		return text.startsWith("=") ? text.substring(1) : text;
	}

	/** A height in pixels as points, the inverse of the reader's. */
	private static double points(int pixels) {
		return Math.round(pixels * 100.0 / Units.PIXEL_SCALE) / 100.0;
	}

	/** A length of the model in points, to hundredths. */
	private static String pointText(float length) {
		return number(Math.round(length * 100.0 / Units.SCALE) / 100.0);
	}

	/** A number as the file writes it: integers without a fraction. */
	private static String number(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e15) {
			return String.valueOf((long) d);
		}
		return String.valueOf(d);
	}

	/** A1-style name of a range, as "A1:B2". */
	private static String rangeName(BasicRange range) {
		return cellName(range.getStartRow(), range.getStartColumn()) + ":" + cellName(range.getEndRow(), range.getEndColumn());
	}

	/** A1-style name of a cell. */
	private static String cellName(int row, int col) {
		StringBuilder b = new StringBuilder();
		int n = col + 1;
		while (n > 0) {
			int m = (n - 1) % 26;
			b.insert(0, (char) ('A' + m));
			n = (n - 1) / 26;
		}
		return b.append(row + 1).toString();
	}

	/** XML can't hold control characters: they are written as _xHHHH_, as the format escapes them. */
	private static String xmlText(String s) {
		StringBuilder b = null;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch < 0x20 && ch != '\t' && ch != '\n' && ch != '\r' || ch == 0xFFFE || ch == 0xFFFF) {
				if (b == null) {
					b = new StringBuilder(s.substring(0, i));
				}
				b.append(String.format("_x%04X_", (int) ch));
			} else if (b != null) {
				b.append(ch);
			}
		}
		return b == null ? s : b.toString();
	}

	// ---------------------------------------------------------------- shared strings

	/** s's index in the shared strings: a text, or a cell's runs (a ComposeElement, an entry of its own). */
	private int stringIndex(Object s) {
		stringTotal++;
		Integer index = stringIndexes.get(s);
		if (index == null) {
			index = strings.size();
			strings.add(s);
			if (s instanceof String) {
				stringIndexes.put((String) s, index);
			}
		}
		return index;
	}

	private void writeSharedStrings() {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("sst", MAIN_NS);
		root.addAttribute("count", String.valueOf(stringTotal));
		root.addAttribute("uniqueCount", String.valueOf(strings.size()));
		for (Object s : strings) {
			Element si = root.addElement("si");
			if (s instanceof ComposeElement) {
				writeRuns(si, (ComposeElement) s);
			} else {
				addText(si, (String) s);
			}
		}
		createXmlFile(xlFolder + File.separator + "sharedStrings.xml", document);
	}

	private static void addText(Element parent, String s) {
		Element t = parent.addElement("t");
		if (s.length() > 0 && (Character.isWhitespace(s.charAt(0))
				|| Character.isWhitespace(s.charAt(s.length() - 1)))) {
			t.addAttribute("xml:space", "preserve");
		}
		t.setText(xmlText(s));
	}

	/**
	 * A cell's runs (the Text leaves of its paragraph rows) as r elements, each with the font attributes it sets
	 * itself as XLSXToSS.getAttribute reads them; a paragraph mark is a line break, the last one dropped.
	 */
	private static void writeRuns(Element si, ComposeElement cell) {
		DoorsSheet aux = cell.getSheet();
		WPDocument doc = new WPDocument(aux, 7);
		STAttrStyleManager styles = doc.getAttributeStyleManager();
		int end = cell.getEndParaRow(null);
		for (int row = cell.getStartParaRow(null); row < end; row++) {
			for (int col = 1; col < aux.getColumnCount(row); col++) {
				Text run = (Text) aux.getElement(row, col);
				if (run == null) {
					continue;
				}
				short[] set = run.getAttributes(doc);
				Element r = si.addElement("r");
				Element pr = r.addElement("rPr");
				if (styles.isBold(run)) {
					pr.addElement("b");
				}
				if (styles.isItalic(run)) {
					pr.addElement("i");
				}
				if (styles.getStrikeType(run) > 0) {
					pr.addElement("strike");
				}
				if (styles.getUnderlineType(run) > 0) {
					Element u = pr.addElement("u");
					if (styles.getUnderlineType(run) == 3) {
						u.addAttribute("val", "double");
					}
				}
				int script = styles.getScriptType(run);
				if (script == 1 || script == 2) {
					pr.addElement("vertAlign").addAttribute("val", script == 1 ? "superscript" : "subscript");
				}
				if (AttributeUtil.hasAttribute(set, -304)) {
					pr.addElement("sz").addAttribute("val", number(styles.getFontSize(run)));
				}
				if (AttributeUtil.hasAttribute(set, -303) && styles.getFontColor(run) != null) {
					pr.addElement("color").addAttribute("rgb", argb(styles.getFontColor(run)));
				}
				if (AttributeUtil.hasAttribute(set, 106)) {
					pr.addElement("rFont").addAttribute("val", styles.getLatinName(run));
				}
				if (pr.elements().isEmpty()) {
					r.remove(pr);
				}
				String text = run.getText();
				addText(r, text.endsWith("\r") ? text.substring(0, text.length() - 1) + (row < end - 1 ? "\n" : "") : text);
			}
		}
	}

	// ---------------------------------------------------------------- styles

	/** The fixed first entries: the workbook's default cell format (xf 0), fills none and gray125. */
	private void initStyles() {
		DCellAttr def = workBook.defAttr != null ? workBook.defAttr : new DCellAttr();
		String name = def.hasEnName && def.enname != null ? def.enname : def.hasAsiaName ? def.asianame : null;
		defaultFontName = name == null || name.length() == 0 ? fontName() : name;
		defaultFontSize = def.hasSize && def.size > 0 ? def.size : 11f;
		Element none = DocumentHelper.createElement("fill");
		none.addElement("patternFill").addAttribute("patternType", "none");
		fills.add(none);
		fillIndexes.put("none", 0);
		Element gray = DocumentHelper.createElement("fill");
		gray.addElement("patternFill").addAttribute("patternType", "gray125");
		fills.add(gray);
		fillIndexes.put("gray125", 1);
		xfIndex(def);
	}

	private static String fontName() {
		String name = FontDefaults.getFontName();
		return name == null || name.length() == 0 ? "Arial" : name;
	}

	/** The cellXfs index of a model cell attribute index. */
	private int xfIndex(int attrIndex) {
		Integer xf = attrXfs.get(attrIndex);
		if (xf == null) {
			xf = xfIndex(libSet == null ? new DCellAttr() : libSet.getAttrOrDefault(attrIndex, true));
			attrXfs.put(attrIndex, xf);
		}
		return xf;
	}

	/** The cellXfs index of a cell attribute, the inverse of what the reader makes of an xf. */
	private int xfIndex(DCellAttr a) {
		int numFmtId = a.hasNumber ? numFmtId(a.numberIndex, a.numberFormat) : 0;
		int fontId = fontIndex(a);
		int fillId = fillIndex(a);
		int borderId = borderIndex(a);
		Element xf = DocumentHelper.createElement("xf");
		xf.addAttribute("numFmtId", String.valueOf(numFmtId));
		xf.addAttribute("fontId", String.valueOf(fontId));
		xf.addAttribute("fillId", String.valueOf(fillId));
		xf.addAttribute("borderId", String.valueOf(borderId));
		xf.addAttribute("xfId", String.valueOf(a.hasStyleName && a.styleIndex > 0 ? a.styleIndex : 0));
		if (a.setApostrophe && a.isApostrophe) {
			xf.addAttribute("quotePrefix", "1");
		}
		if (numFmtId != 0) {
			xf.addAttribute("applyNumberFormat", "1");
		}
		Element alignment = DocumentHelper.createElement("alignment");
		if (a.hasHorAlign && a.horAlign > 0 && a.horAlign < HORIZONTAL_NAMES.length) {
			alignment.addAttribute("horizontal", HORIZONTAL_NAMES[a.horAlign]);
		}
		if (a.hasVerAlign && a.verAlign != 2) {
			String vertical = a.verAlign == 0 ? "top" : a.verAlign == 1 ? "center" : a.verAlign == 3 ? "justify"
					: a.verAlign == 4 ? "distributed" : null;
			if (vertical != null) {
				alignment.addAttribute("vertical", vertical);
			}
		}
		if (a.setOrientation && a.orientation) {
			alignment.addAttribute("textRotation", "255");
		} else if (a.hasDegree && a.degree > 0 && a.degree <= 90) {
			alignment.addAttribute("textRotation", String.valueOf(a.degree));
		} else if (a.hasDegree && a.degree < 0 && a.degree >= -90) {
			alignment.addAttribute("textRotation", String.valueOf(90 - a.degree));
		}
		if (a.setWrap && a.isWrap) {
			alignment.addAttribute("wrapText", "1");
		}
		if (a.hasLeftIndent && a.leftIndent > 0) {
			alignment.addAttribute("indent", String.valueOf(a.leftIndent));
		}
		if (a.setFit && a.isFit) {
			alignment.addAttribute("shrinkToFit", "1");
		}
		Element protection = null;
		if ((a.hasLocked && !a.isLocked) || (a.hasHidden && a.isHidden)) {
			protection = DocumentHelper.createElement("protection");
			if (a.hasLocked && !a.isLocked) {
				protection.addAttribute("locked", "0");
			}
			if (a.hasHidden && a.isHidden) {
				protection.addAttribute("hidden", "1");
			}
		}
		if (alignment.attributeCount() > 0) {
			xf.addAttribute("applyAlignment", "1");
			xf.add(alignment);
		}
		if (protection != null) {
			xf.addAttribute("applyProtection", "1");
			xf.add(protection);
		}
		String key = xf.asXML();
		Integer index = xfIndexes.get(key);
		if (index == null) {
			index = xfs.size();
			xfs.add(xf);
			xfIndexes.put(key, index);
		}
		return index;
	}

	/**
	 * 0 (General) for none, else a custom format's id from 0xb0, given once a number category
	 * and code.
	 */
	private int numFmtId(int type, String code) {
		if (code == null || code.length() == 0 || "General".equalsIgnoreCase(code)) {
			return 0;
		}
		for (int i = 0; i < numAttrVec.size(); i++) {
			DCellAttr entry = numAttrVec.get(i);
			if (entry.numberIndex == type && code.equals(entry.numberFormat)) {
				return FIRST_CUSTOM_FORMAT + i;
			}
		}
		DCellAttr entry = new DCellAttr();
		entry.hasNumber = true;
		entry.numberIndex = type;
		entry.numberFormat = code;
		numAttrVec.add(entry);
		return FIRST_CUSTOM_FORMAT + numAttrVec.size() - 1;
	}

	private int fontIndex(DCellAttr a) {
		String name = a.hasEnName && a.enname != null ? a.enname : a.hasAsiaName ? a.asianame : null;
		if (name == null || name.length() == 0) {
			name = defaultFontName;
		}
		Element font = DocumentHelper.createElement("font");
		if (a.isBold) {
			font.addElement("b");
		}
		if (a.isItalic) {
			font.addElement("i");
		}
		if (a.hasDelLine && a.delLineType > 0) {
			font.addElement("strike");
		}
		if (a.hasUType && a.underLineType > 0) {
			Element u = font.addElement("u");
			if (a.underLineType == 3) {
				u.addAttribute("val", "double");
			}
		}
		if (a.hasSupSub && (a.supSub == 1 || a.supSub == 2)) {
			font.addElement("vertAlign").addAttribute("val", a.supSub == 1 ? "superscript" : "subscript");
		}
		font.addElement("sz").addAttribute("val", number(a.hasSize && a.size > 0 ? a.size : defaultFontSize));
		if (a.hasFGround && a.fontColor != null) {
			font.addElement("color").addAttribute("rgb", argb(a.fontColor));
		}
		font.addElement("name").addAttribute("val", name);
		return indexOf(font, fonts, fontIndexes);
	}

	private int fillIndex(DCellAttr a) {
		if (!a.hasFillEffect || a.fillIndex < 0 || sharedAttrLib == null) {
			return 0;
		}
		Element fill = DocumentHelper.createElement("fill");
		if (FillPaintKit.getFillType(sharedAttrLib, CELL_FILL_ROW, a.fillIndex) == 0) {
			// a gradient as the reader keeps it: style 0..3 a degree (variant 1 reversed, 2 over three stops), 4/5 a path
			int style = FillPaintKit.getGradientStyle(sharedAttrLib, CELL_FILL_ROW, a.fillIndex);
			int variant = FillPaintKit.getGradientVariant(sharedAttrLib, CELL_FILL_ROW, a.fillIndex);
			Color first = FillPaintKit.getGradientFirstColor(sharedAttrLib, CELL_FILL_ROW, a.fillIndex);
			Color second = FillPaintKit.getGradientSecondColor(sharedAttrLib, CELL_FILL_ROW, a.fillIndex);
			Element gradient = fill.addElement("gradientFill");
			if (style > 3) {
				String x = style > 4 ? "0.5" : "" + variant % 2, y = style > 4 ? x : "" + variant / 2;
				gradient.addAttribute("type", "path").addAttribute("left", x).addAttribute("right", x).addAttribute("top", y)
						.addAttribute("bottom", y);
			} else {
				gradient.addAttribute("degree", "" + (new int[] {90, 0, 45, 135}[style] + (variant == 1 ? 180 : 0)));
			}
			int stops = style < 4 && variant == 2 ? 3 : 2;
			for (int i = 0; i < stops; i++) {
				gradient.addElement("stop").addAttribute("position", i == stops - 1 ? "1" : i == 0 ? "0" : "0.5").addElement("color")
						.addAttribute("rgb", argb(i == 1 ? (second == null ? Color.WHITE : second) : first == null ? Color.BLACK : first));
			}
			return indexOf(fill, fills, fillIndexes);
		}
		Element pattern = fill.addElement("patternFill");
		int type = FontSizeUtils.toWorkbookPattern(FillPaintKit.getPatternType(sharedAttrLib, CELL_FILL_ROW, a.fillIndex));
		if (type > 1 && type < PATTERN_NAMES.length) {
			Color fore = FillPaintKit.getPatternForeColor(sharedAttrLib, CELL_FILL_ROW, a.fillIndex);
			Color back = FillPaintKit.getPatternBackColor(sharedAttrLib, CELL_FILL_ROW, a.fillIndex);
			pattern.addAttribute("patternType", PATTERN_NAMES[type]);
			pattern.addElement("fgColor").addAttribute("rgb", argb(fore == null ? Color.BLACK : fore));
			pattern.addElement("bgColor").addAttribute("rgb", argb(back == null ? Color.WHITE : back));
		} else {
			Color color = FillPaintKit.getFillColor(sharedAttrLib, CELL_FILL_ROW, a.fillIndex);
			if (color == null) {
				return 0;
			}
			pattern.addAttribute("patternType", "solid");
			pattern.addElement("fgColor").addAttribute("rgb", argb(color));
			pattern.addElement("bgColor").addAttribute("indexed", "64");
		}
		return indexOf(fill, fills, fillIndexes);
	}

	private int borderIndex(DCellAttr a) {
		Element border = DocumentHelper.createElement("border");
		boolean up = a.hasRTopB && a.rtbType >= 0;
		boolean down = a.hasLTopB && a.ltbType >= 0;
		if (up) {
			border.addAttribute("diagonalUp", "1");
		}
		if (down) {
			border.addAttribute("diagonalDown", "1");
		}
		addSide(border, "left", a.hasLeftB, a.lbType, a.lbWidth, a.lbColor);
		addSide(border, "right", a.hasRightB, a.rbType, a.rbWidth, a.rbColor);
		addSide(border, "top", a.hasTopB, a.tbType, a.tbWidth, a.tbColor);
		addSide(border, "bottom", a.hasBottomB, a.bbType, a.bbWidth, a.bbColor);
		if (up) {
			addSide(border, "diagonal", true, a.rtbType, a.rtbWidth, a.rtbColor);
		} else {
			addSide(border, "diagonal", down, a.ltbType, a.ltbWidth, a.ltbColor);
		}
		return indexOf(border, borders, borderIndexes);
	}

	/**
	 * The dxfs index of a conditional format's attribute: its font (without name and size), number format, fill (a solid one
	 * in both colours, as a dxf's is drawn in its bgColor) and border, as XLSXToSS.ptgConditionalFormat reads a dxf.
	 */
	private int dxfIndex(DCellAttr a) {
		Element dxf = DocumentHelper.createElement("dxf");
		Element font = dxf.addElement("font");
		if (a.isBold) {
			font.addElement("b");
		}
		if (a.isItalic) {
			font.addElement("i");
		}
		if (a.hasDelLine && a.delLineType > 0) {
			font.addElement("strike");
		}
		if (a.hasUType && a.underLineType > 0) {
			font.addElement("u").addAttribute("val", a.underLineType == 3 ? "double" : null);
		}
		if (a.hasFGround && a.fontColor != null) {
			font.addElement("color").addAttribute("rgb", argb(a.fontColor));
		}
		if (font.elements().isEmpty()) {
			dxf.remove(font);
		}
		if (a.hasNumber) {
			Element numFmt = dxf.addElement("numFmt");
			numFmt.addAttribute("numFmtId", String.valueOf(numFmtId(a.numberIndex, a.numberFormat)));
			numFmt.addAttribute("formatCode", a.numberFormat == null ? "General" : a.numberFormat);
		}
		int fillId = fillIndex(a);
		if (fillId > 0) {
			copy(dxf, fills.get(fillId));
			Element pattern = dxf.element("fill").element("patternFill");
			if (pattern != null && "solid".equals(pattern.attributeValue("patternType"))) {
				pattern.remove(pattern.element("bgColor"));
				pattern.addElement("bgColor").addAttribute("rgb", pattern.element("fgColor").attributeValue("rgb"));
			}
		}
		if (a.hasLeftB || a.hasRightB || a.hasTopB || a.hasBottomB) {
			copy(dxf, borders.get(borderIndex(a)));
		}
		return indexOf(dxf, dxfs, dxfIndexes);
	}

	private static void addSide(Element border, String side, boolean has, int type, float width, Color color) {
		Element e = border.addElement(side);
		if (!has || type < 0) {
			return;
		}
		e.addAttribute("style", BORDER_NAMES[FontSizeUtils.borderCode(type, width) - 1]);
		if (color != null) {
			e.addElement("color").addAttribute("rgb", argb(color));
		} else {
			e.addElement("color").addAttribute("indexed", "64");
		}
	}

	/** The index of an element equal to e in list, adding e when there is none. */
	private static int indexOf(Element e, List<Element> list, Map<String, Integer> indexes) {
		String key = e.asXML();
		Integer index = indexes.get(key);
		if (index == null) {
			index = list.size();
			list.add(e);
			indexes.put(key, index);
		}
		return index;
	}

	private static String argb(Color color) {
		return String.format("FF%06X", color.getRGB() & 0xFFFFFF);
	}

	private void writeStyles() {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("styleSheet", MAIN_NS);
		// A style xf for each slot of the book's styles (a cell xf's xfId), its apply flags the style's status bits, and a
		// cellStyle for each style not deleted.
		List<Element> styleXfs = new ArrayList<>();
		List<Element> cellStyles = new ArrayList<>();
		Vector<Style> styles = ((StylesManager) workBook.getFunction(1)).getStyles();
		for (int i = 0; i < styles.size(); i++) {
			Style style = styles.get(i);
			Element xf = xfs.get(style == null ? 0 : xfIndex(style.getAttrIndex())).createCopy();
			xf.removeAttribute("xfId", false);
			for (int bit = 0; style != null && bit < APPLY_NAMES.length; bit++) {
				xf.addAttribute(APPLY_NAMES[bit], String.valueOf(style.getAttrStatus() >> bit & 1));
			}
			styleXfs.add(xf);
			if (style != null && !style.isHidden()) {
				Element cellStyle = DocumentHelper.createElement("cellStyle");
				cellStyle.addAttribute("name", style.getName());
				cellStyle.addAttribute("xfId", String.valueOf(i));
				if (style.getBuiltinId() >= 0) {
					cellStyle.addAttribute("builtinId", String.valueOf(style.getBuiltinId()));
				}
				cellStyles.add(cellStyle);
			}
		}
		if (!numAttrVec.isEmpty()) {
			Element numFmts = root.addElement("numFmts");
			numFmts.addAttribute("count", String.valueOf(numAttrVec.size()));
			for (int i = 0; i < numAttrVec.size(); i++) {
				Element numFmt = numFmts.addElement("numFmt");
				numFmt.addAttribute("numFmtId", String.valueOf(FIRST_CUSTOM_FORMAT + i));
				numFmt.addAttribute("formatCode", numAttrVec.get(i).numberFormat);
			}
		}
		addList(root, "fonts", fonts);
		addList(root, "fills", fills);
		addList(root, "borders", borders);
		addList(root, "cellStyleXfs", styleXfs);
		addList(root, "cellXfs", xfs);
		addList(root, "cellStyles", cellStyles);
		if (!dxfs.isEmpty()) {
			addList(root, "dxfs", dxfs);
		}
		createXmlFile(xlFolder + File.separator + "styles.xml", document);
	}

	/**
	 * The entries were made outside the document with no namespace; each is copied into the
	 * spreadsheet namespace under a count-bearing list element.
	 */
	private static void addList(Element root, String name, List<Element> entries) {
		Element list = root.addElement(name);
		list.addAttribute("count", String.valueOf(entries.size()));
		for (Element e : entries) {
			copy(list, e);
		}
	}

	private static void copy(Element parent, Element source) {
		Element target = parent.addElement(source.getName());
		for (int i = 0; i < source.attributeCount(); i++) {
			target.addAttribute(source.attribute(i).getName(), source.attribute(i).getValue());
		}
		for (Object child : source.elements()) {
			copy(target, (Element) child);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (drawingWriter != null) {
			drawingWriter.release();
			drawingWriter = null;
		}
		workBook = null;
		libSet = null;
		currentSheet = null;
		fonts.clear();
		fills.clear();
		borders.clear();
		xfs.clear();
		strings.clear();
		fontIndexes.clear();
		fillIndexes.clear();
		borderIndexes.clear();
		xfIndexes.clear();
		attrXfs.clear();
		dxfs.clear();
		dxfIndexes.clear();
		stringIndexes.clear();
		numAttrVec.clear();
	}
}
