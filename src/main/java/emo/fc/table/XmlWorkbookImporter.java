/*
 * Builds a DoorsWorkbook from a parsed XML spreadsheet tree. importWorkbook runs
 * readWorkbookSheets to count the Worksheet elements, create the book and name its sheets.
 * readWorkbook then walks the Workbook children in document order, and each Worksheet passes
 * through readWorksheet, readTable, readRow and readCell, which move a 1-based cursor held in
 * currentRow and currentColumn. readStyles fills styleIds, so Styles must come before anything
 * that names a style. Sheet features are stored as Object arrays in rows of each sheet's aux
 * sheet, and readWorksheet writes the collected row ids to fixed cells when the sheet ends.
 */
package emo.fc.table;

import app.formula.parser.FormulaParser2;

import com.android.java.awt.Color;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;

import emo.commonkit.CellFactory;
import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ReferenceParser;
import emo.commonkit.SheetUtils;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonkit.number.NumberUtil2;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellRange;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.doors.info.DoorsInfoAccessor;
import emo.doors.object.FormulaCommonError;
import emo.ebeans.Theme;
import emo.fc.biff.CellRecordReader;
import emo.fc.biff.FontMetricsUtil;
import emo.fc.biff.FontSizeUtils;
import emo.fc.biff.HeaderFooterBuilder;
import emo.fc.export.ValueParser;
import emo.fc.html.HtmlCellHandler;
import emo.fc.html.HtmlUtils;
import emo.fc.LayoutEngine;
import emo.commonkit.BitFlags;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.ss.dialog.filter.AdvancedFilter;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.model.ArrayFormula;
import emo.ss.model.data.AutoFilterData;
import emo.ss.model.data.FilterRangeSet;
import emo.ss.model.data.Name;
import emo.ss.model.data.SortCondition;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.spreadsheet.Cell;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.FormattedCell;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;
import emo.ss1.data.HeaderItem;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;

import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;

import text.chars.CharCodes;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Node;

public class XmlWorkbookImporter implements HtmlCellHandler {

	/**
	 * Cells keyed by attribute index for readCell, including a plain Cell under -1 for cells that
	 * exist only to carry a comment. release sets this map to null and nothing creates it again,
	 * so one instance serves one import.
	 */
	private IntObjectMap cellCache;

	/**
	 * Clones of the array formulas made by createArrayFormula, at the same positions as their
	 * ranges in formulaRanges; findFormulaAt hands out copies of them. Both lists are dropped at
	 * the end of each worksheet.
	 */
	private Vector<Formula> placeholder;

	/**
	 * Each entry is {first row, first column, last row, last column}, 0-based and inclusive, of
	 * one array formula; entry i belongs to placeholder entry i.
	 */
	private Vector<int[]> formulaRanges;

	/**
	 * Path of the source document; addExternalBook takes its directory, and its first character,
	 * to complete external book paths.
	 */
	private String docPath;

	/**
	 * Ranges registered by readDataTable for the current worksheet; readWorksheet clears and drops
	 * them after storing the table info rows.
	 */
	private Vector<BasicRange> dataTableRanges;

	/**
	 * 0-based first and last row of the sheet's DataBase name, set by readFilterDatabase, or -1
	 * when the sheet has no advanced filter. readRow flags rows strictly below the first row and
	 * up to the last one.
	 */
	private int filterFirstRow;

	private int filterLastRow;

	/**
	 * Page settings sheet of the book; each worksheet writes its print and page settings into row
	 * settingsRow of it.
	 */
	private DoorsSheet settingsSheet;

	private int settingsRow;

	/**
	 * Print option bits built while one worksheet is read: 0x1 from Layout orientation, 0x4 from
	 * FitToPage, 0x8 from LeftToRight, 0x200 from Gridlines, 0x400 from RowColHeadings and 0x80000
	 * from BlackAndWhite. It is reset per worksheet and stored as PAGE_FLAGS by
	 * readWorksheetOptions.
	 */
	private int pageFlags;

	/**
	 * Aux sheet row ids of the conditional format range records of the current worksheet, written
	 * to the aux sheet and cleared by readWorksheet.
	 */
	private IntList conditionalIds;

	private String borderStyleList;

	/**
	 * Sheet of the external data manager, fetched when the first external book is added; from row
	 * 4 on it holds a header row per external book followed by that book's cached value rows.
	 */
	private DoorsSheet externSheet;

	/**
	 * Next free row of externSheet. addExternalBook writes a book header at it, readSupBook moves
	 * past that header, and flushExternRefs advances it once per cached row.
	 */
	private int externRowIndex;

	/**
	 * Number of Xct elements read so far for the current external book; each one uses two slots of
	 * the book's header row, at xctCount * 3 + 6 and the slot after it.
	 */
	private int xctCount;

	private Vector<String> externRefNames;

	private Vector<String> externPaths;

	/**
	 * Cached rows of the Xct being read, each {row, first column, last column, Vector of values};
	 * filled by readCellValues and written out by flushExternRefs.
	 */
	private Vector<Object[]> refEntries;

	private boolean hasHeaderFooter;

	/**
	 * Header text in [0] and footer text in [1], each indexed by sheetIndex - 1. The array is
	 * created on the first Header or Footer Data seen, is sized by sheetCount, and is handed to
	 * HeaderFooterBuilder after all sheets are read.
	 */
	private String[][] headerFooterText;

	/**
	 * Largest of the header margin and the page top margin, in inches. It stays 0 until a header
	 * margin is read, and readWorksheetOptions writes it as MAX_TOP_MARGIN; maxBottomMargin
	 * follows the same rule for the footer.
	 */
	private double maxTopMargin;

	private double maxBottomMargin;

	/**
	 * Aux sheet row ids of the validation range records of the current worksheet, written to the
	 * aux sheet and cleared by readWorksheet.
	 */
	private IntList validationIds;

	private DoorsWorkbook book;

	private WorkBook workBook;

	/**
	 * Sheet 0 of the workbook. Named ranges are written to its row 17 (name text) and row 21 (Name
	 * objects), custom number formats to row 22, and the row of the workbook UI state to cell (11,
	 * 1).
	 */
	private DoorsSheet metaSheet;

	private SharedAttrLib sharedLib;

	private EditDispatcher attrManager;

	/**
	 * Holds 56 palette colors. It starts as a copy of BitFlags.DEFAULT_PALETTE from entry 8 on and
	 * is then overridden by the document's Colors list; color index attributes are reduced by 8
	 * before they are looked up here.
	 */
	private Color[] paletteColors;

	/**
	 * Text document used for the rich text runs of the current sheet. readWorksheet resets it, so
	 * buildRichTextCell makes a new one bound to each sheet's aux sheet.
	 */
	private WPDocument wpDoc;

	private int paraStyleAttr;

	private LayoutEngine layoutEngine;

	private int charAttrId;

	/**
	 * Maps a Style ID attribute to the attribute index attrManager gave it. It is filled by
	 * readStyles and read by readStyle (Parent), readTable, readColumn, readRow and readCell,
	 * which expect every ID they meet to be present.
	 */
	private Hashtable<String, Integer> styleIds;

	/**
	 * Distinct custom number formats (type 11) met while reading styles; readStyles stores them as
	 * one row of metaSheet.
	 */
	private Vector<String> numberFormats;

	private Sheet sheet;

	/**
	 * Aux sheet of the worksheet being read; most per-sheet records, such as panes, filters,
	 * validations and hyperlinks, are stored in it.
	 */
	private DoorsSheet auxSheet;

	/**
	 * Number of Worksheet elements, counted by readWorkbookSheets. It sizes the header and footer
	 * arrays and bounds the SelectedSheets array.
	 */
	private int sheetCount;

	/**
	 * 1-based position of the worksheet being read; readWorkbook starts it at 1 and increments it
	 * after each Worksheet.
	 */
	private int sheetIndex;

	private CellRecordReader cellReader;

	/**
	 * Default row height in pixels for the current table, from DefaultRowHeight or the workbook
	 * default. A row with another height gets its own row record.
	 */
	private int defaultRowHeight;

	private double defaultColumnWidth;

	/**
	 * 1-based column of the last Column or Cell read; an element without an Index attribute takes
	 * the next column. Callers subtract 1 where the sheet expects 0-based indexes.
	 */
	private int currentColumn;

	/**
	 * 1-based row of the current Row element; after the row's cells are read it also moves past
	 * the Span rows.
	 */
	private int currentRow;

	/**
	 * Merged areas of the current worksheet, 0-based and inclusive, stored in aux cell (201, 17)
	 * by readWorksheet.
	 */
	private Vector<BasicRange> mergeRanges;

	/**
	 * Set when ExcelWorkbook holds a RefModeR1C1 child; it is stored on the workbook after all
	 * sheets are read.
	 */
	private boolean refModeR1C1;

	/**
	 * Set by the first Formula attribute in any cell and never cleared. Every sheet finished after
	 * that point gets setCircularFlag(true), and the workbook is refreshed at the end of the
	 * import.
	 */
	private boolean circular;

	/**
	 * Only the document path and an empty cell cache are set here; everything else is filled in by
	 * importWorkbook.
	 */
	public XmlWorkbookImporter(DocumentHost host, String docPath) {
		cellCache = new IntObjectMap(5);
		this.docPath = docPath;
	}

	/**
	 * Turns one comment Data element into a text box shape anchored to the current cell. The text
	 * comes from buildRichTextCell with style -1, so runs without a Font tag take the book default
	 * font. startCol is the cell's MergeAcross count: readCell has already moved currentColumn
	 * past the merge, so currentColumn - 1 - startCol is the 0-based column of the cell itself.
	 * For example, a cell at column 3 merged across 2 leaves currentColumn at 5 and gives 5 - 1 -
	 * 2 = 2.
	 */
	private void addCommentObject(CellModel cell, int startCol, Element tagData, int commentVisible) throws Exception {
		if (tagData.elements() == null) {
			return;
		}
		SolidObject object = new SolidObject(auxSheet, 10, 1, null, null);
		ComposeElement compElem = buildRichTextCell(tagData, -1);
		TextObject textObj = new TextObject(auxSheet, 12);
		textObj.setEditingRange(compElem, null);
		object.setDataByPointer(textObj);
		object.setFCReadFlag(true);
		object.setFcNeedBool(true);
		object.setFirstPaint(true);
		object.setIsDefaultName(true);
		ShapeFactory shapeFct = new ShapeFactory();
		// The shape attribute libraries are copied only when the factory loaded a fill library,
		// that is, returned an index above 0.
		shapeFct.load(sharedLib);
		int lib = shapeFct.getFillAttLib();
		if (lib > 0) {
			object.setFillAttLib(lib);
			object.setLineAttLib(shapeFct.getLineAttLib());
			object.setLineOtherLib(shapeFct.getLineOtherLib());
			object.setShadowAttLib(shapeFct.getShadowAttLib());
			object.setThreeDAttLib(shapeFct.getThreeDAttLib());
			object.setTextAttLib(shapeFct.getTextAttLib());
			object.setShareAttLib(shapeFct.getShareAttLib());
		}
		// The shadow attribute library is replaced by a character style built on the object's
		// shadow row, with rise and drop both set to 0.
		int charRow = object.getShadowAttRow();
		object.setShadowAttLib(CharAttrHelper.setDrop(sharedLib, charRow,
				CharAttrHelper.setRise(sharedLib, charRow,
						CharAttrHelper.createStyleFlagged(sharedLib, charRow, true,
								13, 0, 0, -1, Color.BLACK, 255),
						0.0F),
				0.0F));
		object.setCommentRow(currentRow - 1);
		object.setCommentColumn(currentColumn - 1 - startCol);
		object.setCommentVisible(commentVisible);
		placeCommentObject(object);
		SSShapeObjectManager ssObjMgr = (SSShapeObjectManager) sheet.getShapeModel();
		ssObjMgr.addObjectWithEdit(object, false);
		// Once the manager has added the object, its column number serves as its ID. The same
		// number is recorded as an extended attribute on the commented cell, which links the cell
		// to the shape.
		object.setObjectID(object.getColumnNumber());
		cellReader.setExtendedAttr(object.getCommentRow(), object.getCommentColumn(), 32716, object.getColumnNumber());
	}

	/**
	 * ShowAlways on the Comment element is read once (0 when absent or not a number) and applied
	 * to every Data child; other children are ignored.
	 */
	private void addCommentObjects(CellModel cell, int startCol, Element tagData) throws Exception {
		List children = tagData.elements();
		if (children == null) {
			return;
		}
		Element child;
		int commentVisible = NumberUtil2.parseInt(tagData.attributeValue("ShowAlways"), 0);
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null && "Data".equalsIgnoreCase(child.getName())) {
				addCommentObject(cell, startCol, child, commentVisible);
			}
		}
	}

	/**
	 * Converts the mixed content of a Data element into one paragraph of styled text runs on the
	 * aux sheet. It returns the ComposeElement, or null when no run has text. Plain text directly
	 * under the element takes the style at styleRow (a clone from getCellAttr, or the book default
	 * for -1). Each child element is flattened and split into runs by readRunText. Equal attribute
	 * sets share one entry in sharedLib.
	 */
	private ComposeElement buildRichTextCell(Element tagData, int styleRow) throws Exception {
		// The document and its two attribute ids are created once per sheet, because readWorksheet
		// sets wpDoc back to null.
		if (wpDoc == null) {
			wpDoc = new WPDocument(auxSheet, -1, null);
			paraStyleAttr = wpDoc.getAttributeStyleManager().createElementAttrs(-1, 268435468);
			charAttrId = wpDoc.getAttributeStyleManager().addAttrToPool(CharCodes.emptyShorts, 268435469);
			if (layoutEngine == null) {
				layoutEngine = new LayoutEngine(36);
			}
			layoutEngine.bindDocument(wpDoc, sharedLib, auxSheet.getID(), 0);
		}
		int line = auxSheet.getMaxRow();
		// rich text rows are stored below row 250 of the aux sheet
		int column = line < 250 ? 251 : line;
		// The current count of row 23 is the slot the ComposeElement takes in that row at the end,
		// and it is also the paragraph's column offset.
		int colLen = auxSheet.getColumnCount(23);
		ParagraphElement paraElem = new ParagraphElement(charAttrId, 0L, 1L, wpDoc);
		paraElem.setOffsetCol(colLen, auxSheet);
		// The paragraph sits in column 0 of the chosen row, and its runs go into columns 1 onward.
		auxSheet.setCellObjectForFC(column, 0, paraElem);
		Vector strings = new Vector<>();
		Vector attrs = new Vector<>();
		List parts = tagData.content();
		if (parts != null) {
			for (int i = 0, size = parts.size(); i < size; i++) {
				Node node = (Node) parts.get(i);
				if (node == null) {
					continue;
				}
				if (node.getNodeType() == Node.TEXT_NODE) {
					String string = node.getText();
					if (string != null && string.length() > 0) {
						strings.addElement(string);
						attrs.addElement(createCellStyle(getCellAttr(styleRow), wpDoc));
					}
				} else if (node.getNodeType() == Node.ELEMENT_NODE) {
					// The element and all its descendants are flattened in document order, then
					// cut into groups that each end at a text node. Every group after the first
					// starts again with the outer element, so its formatting carries over. For
					// <B>x<I>y</I></B> the nodes are B, x, I, y and the groups are [B, x], [B, I,
					// y] and a trailing [B]. The runs become bold x and bold italic y; the
					// trailing group yields no text and is dropped.
					Element styleTag = (Element) node;
					Vector<Node> nodes = new Vector<>();
					nodes.add(node);
					collectNodes(nodes, styleTag);
					Vector strGroups = new Vector<>();
					Vector cellNodes = new Vector<>();
					for (int j = 0, count = nodes.size(); j < count; j++) {
						Node item = nodes.get(j);
						cellNodes.add(item);
						if (Node.TEXT_NODE == item.getNodeType()) {
							strGroups.add(cellNodes);
							cellNodes = new Vector<>();
							cellNodes.add((Node) ((Vector) strGroups.get(0)).get(0));
						}
					}
					strGroups.add(cellNodes);
					String str;
					for (int j = 0, count = strGroups.size(); j < count; j++) {
						// Each run starts from an empty attribute set, so its formatting depends
						// only on the tags in its group plus the font fallback in readRunText.
						DCellAttr runAttr = new DCellAttr();
						str = readRunText((Vector) strGroups.get(j), runAttr, styleRow);
						if (str != null && str.length() > 0) {
							strings.addElement(str);
							attrs.addElement(createCellStyle(runAttr, wpDoc));
						}
					}
					nodes.clear();
					strGroups.clear();
				}
			}
		}
		Hashtable fontAttrLib = new Hashtable<>();
		int length = strings.size();
		if (length == 0) {
			return null;
		}
		Text[] textorStrings = new Text[length];
		int last = length - 1;
		Text text;
		for (int j = 0; j < length; j++) {
			// fontAttrLib maps each distinct attribute set to its shared library index plus one,
			// so the same set is added only once per call. The Text receives the index with the
			// offset removed.
			Integer fontAttr = (Integer) fontAttrLib.get(attrs.elementAt(j));
			if (fontAttr == null) {
				fontAttr = sharedLib.addAttributes(((AttributeSet2) attrs.elementAt(j)).getAttributes(wpDoc),
						268435470) + 1;
				fontAttrLib.put((AttributeSet2) attrs.elementAt(j), fontAttr);
			}
			char[] string = ((String) strings.elementAt(j)).toCharArray();
			// Only the last run gets a trailing carriage return, which closes the paragraph.
			if (j != last) {
				text = new Text(fontAttr.intValue() - 1, string, auxSheet);
			} else {
				int size = string.length;
				char[] newStrings = new char[size + 1];
				System.arraycopy(string, 0, newStrings, 0, size);
				newStrings[size] = '\r';
				text = new Text(fontAttr.intValue() - 1, newStrings, auxSheet);
			}
			textorStrings[j] = text;
		}
		strings.clear();
		attrs.clear();
		fontAttrLib.clear();
		for (int i = last; i >= 0; i--) {
			auxSheet.setCellObjectForFC(column, i + 1, textorStrings[i]);
		}
		// The compose element covers rows column to column + 1 and is placed in row 23 at the slot
		// found earlier; then its paragraph end is recorded in the document.
		ComposeElement compElem = new ComposeElement(auxSheet, column, column + 1, paraStyleAttr, (short) 350, false);
		auxSheet.setCellObjectForFC(23, colLen, compElem);
		wpDoc.addParaEndOffset(wpDoc, compElem);
		return compElem;
	}

	/**
	 * Reads one ConditionalFormatting element into aux sheet records. The last Range child wins,
	 * and each Condition yields {Qualifier, Value1, Value2, Format Style}. Ranges that start
	 * beyond column 16383 or row 65535 are dropped, and the rest are clipped to those limits. For
	 * each range, every kept condition is cloned, its values are parsed as formulas anchored at
	 * the range start, and it is stored as its own row. A range record pointing at those rows is
	 * stored last, and its id goes to conditionalIds.
	 */
	private void readConditionalFormats(Element tagConditionFmts) throws Exception {
		List children = tagConditionFmts.elements();
		if (children == null) {
			return;
		}
		Vector fmts = new Vector<>();
		Element child;
		BasicRange[] ranges = null;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null) {
				String tagName = child.getName();
				if ("Range".equalsIgnoreCase(tagName)) {
					ranges = parseRanges(child.getText());
				} else if ("Condition".equalsIgnoreCase(tagName)) {
					List fmtItems = child.content();
					if (fmtItems != null) {
						String[] fmtStrs = new String[4];
						Node fmtItem;
						for (int j = 0, size2 = fmtItems.size(); j < size2; j++) {
							fmtItem = (Node) fmtItems.get(j);
							if (fmtItem.getNodeType() == Node.ELEMENT_NODE) {
								Element elem = (Element) fmtItem;
								String tagName2 = elem.getName();
								if ("Qualifier".equalsIgnoreCase(tagName2)) {
									fmtStrs[0] = elem.getText();
								} else if ("Value1".equalsIgnoreCase(tagName2)) {
									fmtStrs[1] = elem.getText();
								} else if ("Value2".equalsIgnoreCase(tagName2)) {
									fmtStrs[2] = elem.getText();
								} else if ("Format".equalsIgnoreCase(tagName2)) {
									fmtStrs[3] = elem.attributeValue("Style");
								}
							}
						}
						fmts.add(fmtStrs);
					}
				}
			}
		}
		if (ranges == null) {
			return;
		}
		for (int i = 0; i < ranges.length; i++) {
			if (ranges[i].c0() <= 16383 && ranges[i].r0() <= 65535) {
				if (ranges[i].getEndColumn() > 16383) {
					ranges[i].setEndColumn(16383);
				}
				if (ranges[i].getEndRow() > 65535) {
					ranges[i].setEndRow(65535);
				}
			} else {
				ranges[i] = null;
			}
		}
		// Template of one condition: slot 1 is 0 and slot 2 is 1, unless no Qualifier is given,
		// which switches them to 1 and 0. Slots 3 and 4 hold the values, and slot 5 holds the
		// style index, which is -1 without a Format.
		Object[] fmtInfo = new Object[6];
		fmtInfo[1] = 0;
		fmtInfo[2] = 1;
		fmtInfo[5] = -1;
		int fmtCount = fmts.size();
		Vector cfs = null;
		int idx = 0;
		int wantedRowCount;
		// at most three conditions are kept
		for (wantedRowCount = 0; idx < fmtCount && wantedRowCount < 3; wantedRowCount++, idx++) {
			Object[] singCF = (Object[]) fmtInfo.clone();
			String[] fmtStrs = (String[]) fmts.elementAt(idx);
			if (fmtStrs[0] != null) {
				// The qualifier is stored as its index in XmlConstants.qualifierNames.
				singCF[2] = ValueParser.findIndex(XmlConstants.qualifierNames, fmtStrs[0]);
			} else {
				singCF[1] = 1;
				singCF[2] = 0;
			}
			if (fmtStrs[1] != null) {
				singCF[3] = fmtStrs[1];
			}
			if (fmtStrs[2] != null) {
				singCF[4] = fmtStrs[2];
			}
			if (fmtStrs[3] != null) {
				// The Format style is CSS-like text and is turned into an attribute index by
				// addStyleFromCss.
				singCF[5] = addStyleFromCss(fmtStrs[3]);
			}
			if (cfs == null) {
				cfs = new Vector<>();
			}
			cfs.add(singCF);
		}
		if (ranges != null && ranges.length > 0 && wantedRowCount > 0) {
			int[] cfIndices = new int[wantedRowCount];
			int formatIndex;
			for (int j = 0, rangeCount = ranges.length; j < rangeCount; j++) {
				if (ranges[j] != null) {
					// The loop counts down but writes to index k - 1, so cfIndices keeps the
					// conditions in document order.
					for (int k = wantedRowCount; k > 0; k--) {
						formatIndex = k - 1;
						Object[] singCF = (Object[]) ((Object[]) cfs.get(formatIndex)).clone();
						Object obj;
						// When the parse result is a String, the text is parsed a second time with
						// '=' in front; both parses use the range's first cell as the base.
						if (singCF[3] != null) {
							obj = FormulaParser2.parse((String) singCF[3], sheet,
									ranges[j].getStartRow(), ranges[j].getStartColumn());
							if (obj instanceof String) {
								obj = FormulaParser2.parse("=" + (String) singCF[3],
										sheet, ranges[j].getStartRow(), ranges[j].getStartColumn());
							}
							singCF[3] = obj;
						}
						if (singCF[4] != null) {
							obj = FormulaParser2.parse((String) singCF[4], sheet,
									ranges[j].getStartRow(), ranges[j].getStartColumn());
							if (obj instanceof String) {
								obj = FormulaParser2.parse("=" + (String) singCF[4],
										sheet, ranges[j].getStartRow(), ranges[j].getStartColumn());
							}
							singCF[4] = obj;
						}
						// Each condition row also holds its own row number in column 0, as the
						// range record row does below.
						int row = auxSheet.setSingleRowObject(singCF);
						auxSheet.setCellObjectForFC(row, 0, Integer.valueOf(row));
						cfIndices[formatIndex] = row;
					}
					// Range record: slots 1 and 2 hold the first row and column, slots 3 and 4 the
					// row and column counts (end - start + 1, so rows 4 to 7 give 4), and slot 5
					// the condition row ids.
					Object[] rangeInfo = new Object[6];
					int startRow = ranges[j].getStartRow();
					int startColumn = ranges[j].getStartColumn();
					rangeInfo[1] = startRow;
					rangeInfo[2] = startColumn;
					rangeInfo[3] = ranges[j].getEndRow() - startRow + 1;
					rangeInfo[4] = ranges[j].getEndColumn() - startColumn + 1;
					rangeInfo[5] = cfIndices;
					int id = auxSheet.setSingleRowObject(rangeInfo);
					auxSheet.setCellObjectForFC(id, 0, Integer.valueOf(id));
					if (conditionalIds == null) {
						conditionalIds = new IntList();
					}
					conditionalIds.add(id);
					// A new index array is needed for the next range, because the previous one now
					// belongs to the stored range record.
					cfIndices = new int[wantedRowCount];
				}
			}
		}
	}

	/**
	 * Reads one DataTable element and registers it with cellReader. The table needs a Range and at
	 * least one input cell. With both inputs the mode is 2, with only the column input it is 1,
	 * and with only the row input it is 0. Input cells are resolved relative to the current cursor
	 * by parseSingleRange. Each registered table range is also kept in dataTableRanges.
	 */
	private void readDataTable(Element tagTable) throws Exception {
		List children = tagTable.elements();
		if (children == null) {
			return;
		}
		BasicRange tableRange = null;
		boolean hasRowInput = false;
		boolean hasColInput = false;
		int row21 = 0;
		int col21 = 0;
		int row22 = 0;
		int col22 = 0;
		Element child;
		String tagName;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null) {
				tagName = child.getName();
				if ("Range".equalsIgnoreCase(tagName)) {
					CellReference r = ReferenceParser.parseReference(child.getText(), sheet, 0, 0, true);
					if (r != null) {
						tableRange = new BasicRange(r.startRow - 1, r.startCol - 1, r.endRow, r.endCol);
					}
				} else if ("RowInputCell".equalsIgnoreCase(tagName)) {
					BasicRange row = parseSingleRange(child.getText());
					if (row != null) {
						row21 = row.r0();
						col21 = row.c0();
						hasRowInput = true;
					}
				} else if ("ColumnInputCell".equalsIgnoreCase(tagName)) {
					BasicRange col = parseSingleRange(child.getText());
					if (col != null) {
						row22 = col.r0();
						col22 = col.c0();
						hasColInput = true;
					}
				}
			}
		}
		if (tableRange == null || (!hasRowInput && !hasColInput)) {
			return;
		}
		if (hasRowInput && hasColInput) {
			cellReader.addDataTableRange(tableRange, 2, row21, col21, row22, col22, workBook);
		} else if (hasColInput || !hasRowInput) {
			if (hasColInput && !hasRowInput) {
				cellReader.addDataTableRange(tableRange, 1, row22, col22, 0, 0, workBook);
			}
		} else {
			cellReader.addDataTableRange(tableRange, 0, row21, col21, 0, 0, workBook);
		}
		if (dataTableRanges == null) {
			dataTableRanges = new Vector<>();
		}
		dataTableRanges.addElement(tableRange);
	}

	/**
	 * This runs before the other worksheet children are read, so data tables are already known to
	 * cellReader when the Table's cells arrive.
	 */
	private void readDataTables(List children) throws Exception {
		Element child;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if ("DataTable".equalsIgnoreCase(child.getName())) {
				readDataTable(child);
			}
		}
	}

	/**
	 * Reads one DataValidation element. The first Range child gives the target ranges; without it
	 * nothing is stored. The other children fill a 14-slot record whose defaults are set first,
	 * and an unknown Qualifier abandons the whole element. For each range within 16384 columns and
	 * 65536 rows, the record is cloned, its Min/Value and Max texts are parsed as formulas
	 * anchored at the range start, and it is stored with a range record that points to it.
	 */
	private void readDataValidation(Element tagValidation) throws Exception {
		Boolean examData = Boolean.FALSE;
		List children = tagValidation.elements();
		if (children == null) {
			return;
		}
		BasicRange[] ranges = null;
		for (int i = 0, size = children.size(); i < size; i++) {
			Element child = (Element) children.get(i);
			if (child != null && "Range".equalsIgnoreCase(child.getName())) {
				ranges = parseRanges(child.getText());
				break;
			}
		}
		if (ranges == null) {
			return;
		}
		// Defaults: slots 0 to 2 are zero; slots 4, 8, 9, 12 and 13 are empty text; slots 5, 6, 7
		// and 10 are TRUE; slot 11 is zero. Slot 3 stays null until Min or Value is read.
		Object[] validationInfo = new Object[14];
		Integer nullInt = ColorUtil.INT_0;
		validationInfo[0] = nullInt;
		validationInfo[1] = nullInt;
		validationInfo[2] = nullInt;
		validationInfo[4] = "";
		Boolean trueData = Boolean.TRUE;
		validationInfo[5] = trueData;
		validationInfo[6] = trueData;
		validationInfo[7] = trueData;
		validationInfo[8] = "";
		validationInfo[9] = "";
		validationInfo[10] = trueData;
		validationInfo[11] = ColorUtil.INT_0;
		validationInfo[12] = "";
		validationInfo[13] = "";
		for (int i = 0, size = children.size(); i < size; i++) {
			Element child = (Element) children.get(i);
			String tagName = child.getName();
			if ("Range".equalsIgnoreCase(tagName)) {
				continue;
			}
			if ("ComboHide".equalsIgnoreCase(tagName)) {
				validationInfo[6] = child != null ? ValueParser.parseFlag(child.getText()) : true;
			} else if ("UseBlank".equalsIgnoreCase(tagName)) {
				if (child != null) {
					validationInfo[5] = ValueParser.parseFlag(child.getText());
				}
			} else if ("Type".equalsIgnoreCase(tagName)) {
				// For types at index 1, 2, 4, 5 or 6 of XmlConstants.typeNames the qualifier slot
				// is reset to 0; a later Qualifier child still overrides it.
				int type = ValueParser.findIndex(XmlConstants.typeNames, child.getText());
				if (type != -1) {
					validationInfo[1] = type;
					if (type == 1 || type == 2 || type == 4 || type == 5 || type == 6) {
						validationInfo[2] = 0;
					}
				}
			} else if ("Qualifier".equalsIgnoreCase(tagName)) {
				int qualifier = ValueParser.findIndex(XmlConstants.qualifierNames, child.getText());
				if (qualifier == -1) {
					return;
				}
				validationInfo[2] = qualifier;
			} else if ("Min".equalsIgnoreCase(tagName) || "Value".equalsIgnoreCase(tagName)) {
				validationInfo[3] = child.getText();
			} else if ("Max".equalsIgnoreCase(tagName)) {
				validationInfo[4] = child.getText();
			} else if ("InputHide".equalsIgnoreCase(tagName)) {
				// An InputHide or ErrorHide child turns its flag off just by being present,
				// whatever its text.
				validationInfo[7] = examData;
			} else if ("InputTitle".equalsIgnoreCase(tagName)) {
				String text = child.getText();
				if (text != null) {
					validationInfo[8] = text;
				}
			} else if ("InputMessage".equalsIgnoreCase(tagName)) {
				validationInfo[9] = child.getText();
			} else if ("ErrorHide".equalsIgnoreCase(tagName)) {
				validationInfo[10] = examData;
			} else if ("ErrorStyle".equalsIgnoreCase(tagName)) {
				validationInfo[11] = ValueParser.findIndex(XmlConstants.errorStyleNames, child.getText());
			} else if ("ErrorTitle".equalsIgnoreCase(tagName)) {
				validationInfo[12] = child.getText();
			} else if ("ErrorMessage".equalsIgnoreCase(tagName)) {
				validationInfo[13] = child.getText();
			}
		}
		int rangeSize = ranges.length;
		Object[] validationRangeInfo = new Object[6];
		validationRangeInfo[0] = 0;
		// With one range the range record template is filled in place. With several, each range
		// gets its own clone of the template and a SheetUtils.deepCopy of its validation record.
		for (int i = 0; i < rangeSize; i++) {
			if (ranges[i].c0() > 16383 || ranges[i].r0() > 65535 || ranges[i].c1() > 16383
					|| ranges[i].r1() > 65535) {
				continue;
			}
			int row = ranges[i].r0();
			int row1 = ranges[i].r1();
			int col = ranges[i].c0();
			int col1 = ranges[i].c1();
			Object[] validationInfoClone = (Object[]) validationInfo.clone();
			String fmla1 = (String) validationInfoClone[3];
			if (fmla1 != null) {
				Object obj = FormulaParser2.parse(fmla1, sheet, ranges[i].getStartRow(),
						ranges[i].getStartColumn());
				if (obj instanceof String) {
					obj = FormulaParser2.parse("=" + fmla1, sheet, ranges[i].getStartRow(),
							ranges[i].getStartColumn());
				}
				validationInfoClone[3] = obj;
			}
			String fmla2 = (String) validationInfoClone[4];
			if (fmla2 != null && fmla2 != "") {
				Object obj = FormulaParser2.parse(fmla2, sheet, ranges[i].getStartRow(),
						ranges[i].getStartColumn());
				if (obj instanceof String) {
					obj = FormulaParser2.parse("=" + fmla2, sheet, ranges[i].getStartRow(),
							ranges[i].getStartColumn());
				}
				validationInfoClone[4] = obj;
			}
			if (rangeSize == 1) {
				validationRangeInfo[1] = row;
				validationRangeInfo[2] = col;
				validationRangeInfo[3] = row1;
				validationRangeInfo[4] = col1;
				// The validation record is stored first, so its row id can go into slot 5 of the
				// range record; only the range record id is listed in validationIds.
				int id = auxSheet.setSingleRowObject(validationInfoClone);
				auxSheet.setCellObjectForFC(id, 0, Integer.valueOf(id));
				validationRangeInfo[5] = id;
				id = auxSheet.setSingleRowObject(validationRangeInfo);
				auxSheet.setCellObjectForFC(id, 0, Integer.valueOf(id));
				if (validationIds == null) {
					validationIds = new IntList();
				}
				validationIds.add(id);
			} else if (rangeSize > 1) {
				Object[] validationRangeCopy = (Object[]) validationRangeInfo.clone();
				validationRangeCopy[1] = row;
				validationRangeCopy[2] = col;
				validationRangeCopy[3] = row1;
				validationRangeCopy[4] = col1;
				int id = auxSheet.setSingleRowObject((Object[]) SheetUtils.deepCopy(validationInfoClone));
				auxSheet.setCellObjectForFC(id, 0, Integer.valueOf(id));
				validationRangeCopy[5] = id;
				id = auxSheet.setSingleRowObject(validationRangeCopy);
				auxSheet.setCellObjectForFC(id, 0, Integer.valueOf(id));
				if (validationIds == null) {
					validationIds = new IntList();
				}
				validationIds.add(id);
			}
		}
	}

	/**
	 * Copies the document property elements into the book info through DoorsInfoAccessor; unknown
	 * tags are skipped.
	 */
	private void readDocumentProperties(Element tagProperties) {
		List children = tagProperties.elements();
		if (children == null) {
			return;
		}
		Element child;
		String tagName, tagValue;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null) {
				tagName = child.getName();
				tagValue = child.getText();
				if ("Author".equalsIgnoreCase(tagName)) {
					DoorsInfoAccessor.setAuthor(book, tagValue);
				} else if ("LastAuthor".equalsIgnoreCase(tagName)) {
					DoorsInfoAccessor.setLastAuthor(book, tagValue);
				} else if ("Created".equalsIgnoreCase(tagName)) {
					// Created is parsed by HtmlUtils.parseSuffixedLong and moved forward by 8 * 60
					// * 60 * 1000 = 28,800,000 milliseconds, which is eight hours, before it is
					// stored.
					long createdTime = HtmlUtils.parseSuffixedLong(tagValue);
					DoorsInfoAccessor.setCreateTime(book, createdTime + 8 * 60 * 60 * 1000);
				} else if ("Company".equalsIgnoreCase(tagName)) {
					DoorsInfoAccessor.setSubject(book, tagValue);
				} else if ("Version".equalsIgnoreCase(tagName)) {
					DoorsInfoAccessor.setLastAuthor(book, tagValue);
				} else if ("Title".equalsIgnoreCase(tagName)) {
					DoorsInfoAccessor.setTitle(book, tagValue);
				} else if ("Subject".equalsIgnoreCase(tagName)) {
					DoorsInfoAccessor.setSubject(book, tagValue);
				} else if ("Keywords".equalsIgnoreCase(tagName)) {
					DoorsInfoAccessor.setKeywords(book, tagValue);
				} else if ("Description".equalsIgnoreCase(tagName)) {
					DoorsInfoAccessor.setKeywords(book, tagValue);
				} else if ("Category".equalsIgnoreCase(tagName)) {
					DoorsInfoAccessor.setComment(book, tagValue);
				} else if ("Manager".equalsIgnoreCase(tagName)) {
					DoorsInfoAccessor.setAuthor(book, tagValue);
				}
			}
		}
	}

	/**
	 * Reads workbook window options into two arrays. uiStates holds the active sheet, three
	 * visibility flags, the first visible sheet, the tab ratio and the selected sheets;
	 * uiStateUnits holds window state and geometry. A Hide child switches its flag to FALSE just
	 * by being present. After the loop, uiStateUnits go to the UI sheet, and uiStates go to a
	 * workbook row whose id is kept in metaSheet (11, 1), where readWorksheetOptions finds it
	 * later. SupBook children are passed on to readSupBook.
	 */
	private void readExcelWorkbook(Element tagWorkbook) throws Exception {
		Boolean examData = Boolean.FALSE;
		List children = tagWorkbook.elements();
		if (children == null) {
			return;
		}
		DoorsSheet uiSheet = workBook.getDoorsSheet(600001);
		Object[] uiStates = new Object[8];
		uiStates[0] = 1;
		Boolean trueData = Boolean.TRUE;
		uiStates[1] = trueData;
		uiStates[2] = trueData;
		uiStates[3] = trueData;
		uiStates[4] = 0;
		uiStates[5] = 0.6F;
		int[] uiStateUnits = new int[8];
		uiStateUnits[0] = 1;
		uiStateUnits[1] = 1;
		uiStateUnits[6] = 0;
		Element child;
		String tagName, text;
		int[] selectedSheets;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null) {
				tagName = child.getName();
				text = child.getText();
				if ("SupBook".equalsIgnoreCase(tagName)) {
					readSupBook(child);
				} else if ("WindowHidden".equalsIgnoreCase(tagName)) {
					uiStateUnits[1] = 5;
				} else if ("HideHorizontalScrollBar".equalsIgnoreCase(tagName)) {
					uiStates[1] = examData;
				} else if ("HideVerticalScrollBar".equalsIgnoreCase(tagName)) {
					uiStates[2] = examData;
				} else if ("HideWorkbookTabs".equalsIgnoreCase(tagName)) {
					uiStates[3] = examData;
				} else if ("WindowHeight".equalsIgnoreCase(tagName)) {
					// Window sizes and offsets are divided by fixed factors and truncated. For
					// example, WindowHeight 9600 gives 9600 / 16.05 = 598.1, stored as 598; a
					// missing or bad number gives 0.
					uiStateUnits[5] = (int) (NumberUtil2.parseInt(text, 0) / 16.05);
				} else if ("WindowWidth".equalsIgnoreCase(tagName)) {
					uiStateUnits[4] = (int) (NumberUtil2.parseInt(text, 0) / 15.04);
				} else if ("WindowTopX".equalsIgnoreCase(tagName)) {
					uiStateUnits[2] = (int) (NumberUtil2.parseInt(text, 0) / 15.02);
				} else if ("WindowTopY".equalsIgnoreCase(tagName)) {
					uiStateUnits[3] = (int) (NumberUtil2.parseInt(text, 0) / 15.45);
				} else if ("TabRatio".equalsIgnoreCase(tagName)) {
					// TabRatio is given per thousand: 600, which is also the default for a bad
					// value, gives 0.6.
					uiStates[5] = NumberUtil2.parseInt(text, 600) / 1000.0;
				} else if ("ActiveSheet".equalsIgnoreCase(tagName)) {
					// ActiveSheet is 0-based in the XML and is stored 1-based.
					uiStates[0] = NumberUtil2.parseInt(text, 0) + 1;
				} else if ("FirstVisibleSheet".equalsIgnoreCase(tagName)) {
					uiStates[4] = NumberUtil2.parseInt(text, 0);
				} else if ("SelectedSheets".equalsIgnoreCase(tagName)) {
					// The array length is the SelectedSheets count clamped to 1..sheetCount. Slot
					// 0 takes the active sheet, 0-based, so ActiveSheet has to appear earlier to
					// be used here. The other slots stay 0 until readWorksheetOptions fills them
					// for each sheet marked Selected.
					selectedSheets = new int[Math.max(1, Math.min(NumberUtil2.parseInt(text, 1), sheetCount))];
					selectedSheets[0] = ((Integer) uiStates[0]).intValue() - 1;
					uiStates[6] = selectedSheets;
				} else if ("RefModeR1C1".equalsIgnoreCase(tagName)) {
					refModeR1C1 = true;
				}
			}
		}
		uiSheet.setCellObjectForFC(5, 2, uiStateUnits);
		uiStates[7] = 0;
		metaSheet.setCellObjectForFC(1, 8, Integer.valueOf(0));
		int row = workBook.setDoorsRowObject(0, uiStates);
		uiSheet.setCellObjectForFC(5, 1, Integer.valueOf(1));
		metaSheet.setCellObjectForFC(11, 1, new int[] { row });
	}

	/**
	 * Records one external workbook. A name without a backslash is placed in the document's
	 * directory: with docPath C:\d\a.xml, b.xls becomes C:\d\b.xls with reference name
	 * C:\d\[b.xls], and \x\b.xls becomes C:\x\ plus b.xls. The book header row receives the path,
	 * the file name and the 1-based count of external books so far. externRowIndex is not advanced
	 * here.
	 */
	private void addExternalBook(String book) throws Exception {
		if (externPaths == null) {
			externPaths = new Vector<>();
		}
		String path;
		if (book.indexOf("\\") == -1) {
			path = docPath.substring(0, docPath.lastIndexOf("\\") + 1);
		} else {
			// a path starting with a backslash takes the drive letter of the document
			path = book.startsWith("\\") ? docPath.charAt(0) + ":" + book.substring(0, book.lastIndexOf("\\") + 1)
					: book.substring(0, book.lastIndexOf("\\") + 1);
			book = book.substring(book.lastIndexOf("\\") + 1);
		}
		externPaths.addElement(path + book);
		if (externRefNames == null) {
			externRefNames = new Vector<>();
		}
		externRefNames.addElement(path + "[" + book + "]");
		// The extern sheet is fetched once, and its book rows start at index 4.
		if (externSheet == null) {
			externSheet = workBook.getExternDataManagerFC().getSheet();
			externRowIndex = 4;
		}
		externSheet.setCellObjectForFC(externRowIndex, 0, path);
		externSheet.setCellObjectForFC(externRowIndex, 1, book);
		externSheet.setCellObjectForFC(externRowIndex, 2, Integer.valueOf(externRefNames.size()));
	}

	/**
	 * Builds an attribute set from a CSS-like list such as 'key:value;key:value', used for
	 * conditional formats, and returns its index in attrManager. Each entry is expected to contain
	 * a colon; keys are compared as written and values are trimmed. Any font-style value sets
	 * italic, font-weight sets bold only for 700, and any key containing 'border' goes to
	 * readBorderStyle.
	 */
	private int addStyleFromCss(String style) throws Exception {
		DCellAttr dCellAttr = new DCellAttr();
		String[] styleStrings = style.split(";");
		String styleString;
		int colonIndex;
		String key;
		String value;
		for (int i = 0; i < styleStrings.length; i++) {
			styleString = styleStrings[i];
			colonIndex = styleString.indexOf(':');
			key = styleString.substring(0, colonIndex);
			value = styleString.substring(colonIndex + 1).trim();
			if ("color".equalsIgnoreCase(key)) {
				dCellAttr.hasFGround = true;
				dCellAttr.fontColor = HtmlUtils.parseColor(value);
			} else if ("font-style".equalsIgnoreCase(key)) {
				dCellAttr.setItalic(true);
			} else if ("font-weight".equalsIgnoreCase(key)) {
				if ("700".equalsIgnoreCase(value)) {
					dCellAttr.setBold(true);
				}
			} else if ("text-underline-style".equalsIgnoreCase(key)) {
				dCellAttr.hasUType = true;
				if ("double".equalsIgnoreCase(value)) {
					dCellAttr.underLineType = 3;
				} else if ("single".equalsIgnoreCase(value)) {
					dCellAttr.underLineType = 2;
				}
				// The underline color copies the font color only when color appeared earlier in
				// the list.
				if (dCellAttr.hasFGround) {
					dCellAttr.hasUColor = true;
					dCellAttr.underLineColor = dCellAttr.fontColor;
				}
			} else if ("text-line-through".equalsIgnoreCase(key)) {
				if (!"none".equalsIgnoreCase(value)) {
					dCellAttr.hasDelLine = true;
					dCellAttr.delLineType = 1;
				}
			} else if (key.indexOf("border") != -1) {
				readBorderStyle(key, value, dCellAttr);
			} else if ("background".equalsIgnoreCase(key)) {
				Color color = HtmlUtils.parseColor(value);
				dCellAttr.hasFillEffect = true;
				// A background becomes a solid fill added to the shared library, and the fill
				// index is kept on the attribute set.
				dCellAttr.fillIndex = FillPaintKit.setSolidFill(sharedLib, 268435479, 0, false, -1, color, 0);
			}
		}
		return attrManager.getAttrIndex(dCellAttr);
	}

	/**
	 * Maps the error text of a Data element to an error object by substring, testing NAME before
	 * NUM, REF, DIV, N/A, NULL and VALUE. Text that matches none gives null, which readCell treats
	 * like a missing value.
	 */
	private FormulaCommonError parseErrorValue(String s) throws Exception {
		int errorModel;
		if (s.indexOf("NAME") != -1) {
			errorModel = 11;
		} else if (s.indexOf("NUM") != -1) {
			errorModel = 12;
		} else if (s.indexOf("REF") != -1) {
			errorModel = 13;
		} else if (s.indexOf("DIV") != -1) {
			errorModel = 8;
		} else if (s.indexOf("N/A") != -1) {
			errorModel = 9;
		} else if (s.indexOf("NULL") != -1) {
			errorModel = 10;
		} else if (s.indexOf("VALUE") != -1) {
			errorModel = 7;
		} else {
			return null;
		}
		return FormulaCommonError.getError(errorModel);
	}

	/**
	 * Rewrites error tokens in formula text before it is parsed. Text without '#', or text that
	 * starts or ends with a quote, is returned unchanged. Otherwise the first token kind found in
	 * XmlConstants.errorTokens is replaced everywhere ('#NAME' by '*NAME' for the first kind), and
	 * the method runs again on the result until no listed token kind matches. replaceAll treats
	 * the search text as a regular expression.
	 */
	private String normalizeFormulaText(String raw) {
		if (raw.indexOf("#") == -1 || raw.startsWith("\"") || raw.endsWith("\"")) {
			return raw;
		}
		String searchStr, replaceStr;
		if (raw.indexOf(XmlConstants.errorTokens[0]) != -1) {
			searchStr = "#NAME";
			replaceStr = "*NAME";
		} else if (raw.indexOf(XmlConstants.errorTokens[1]) != -1) {
			searchStr = XmlConstants.errorTokens[1];
			replaceStr = XmlConstants.errorReplacements[1];
		} else if (raw.indexOf(XmlConstants.errorTokens[2]) != -1) {
			searchStr = XmlConstants.errorTokens[2];
			replaceStr = XmlConstants.errorReplacements[2];
		} else if (raw.indexOf(XmlConstants.errorTokens[3]) != -1) {
			searchStr = XmlConstants.errorTokens[3];
			replaceStr = XmlConstants.errorReplacements[3];
		} else if (raw.indexOf(XmlConstants.errorTokens[4]) != -1) {
			searchStr = XmlConstants.errorTokens[4];
			replaceStr = XmlConstants.errorReplacements[4];
		} else if (raw.indexOf(XmlConstants.errorTokens[5]) != -1) {
			searchStr = XmlConstants.errorTokens[5];
			replaceStr = XmlConstants.errorReplacements[5];
		} else if (raw.indexOf(XmlConstants.errorTokens[6]) != -1) {
			return normalizeFormulaText(raw.replaceAll(XmlConstants.errorTokens[6], XmlConstants.errorReplacements[6]));
		} else {
			return raw;
		}
		return normalizeFormulaText(raw.replaceAll(searchStr, replaceStr));
	}

	/**
	 * Creates a HyperLink for a cell's HRef and returns its slot in aux row 30. Prefixes choose
	 * the type: web, ftp and news addresses give 0, mailto gives 3, text containing '#' gives 1,
	 * and text without '#' gives 2. A type 1 link whose text after '!' equals a defined name in
	 * metaSheet row 21, ignoring case, gets SS type 1.
	 */
	private int addHyperLink(String linkText, String tipText) throws Exception {
		String lowerText = linkText.toLowerCase();
		int linkType = 2;
		int ssType = 0;
		String link;
		String tmpText;
		if (lowerText.startsWith("http:") || lowerText.startsWith("https:") || lowerText.startsWith("www.") || lowerText.startsWith("ftp://")
				|| lowerText.startsWith("news:")) {
			link = linkText;
			linkType = 0;
		} else if (lowerText.startsWith("mailto:")) {
			link = linkText;
			linkType = 3;
		} else if (lowerText.startsWith("#")) {
			link = linkText.substring(1);
			// A link like #RANGE!A1 has its prefix replaced by the sheet name from aux cell (201,
			// 2), which readWorkbookSheets sets, giving for example Sheet1!A1.
			if (link.startsWith("range") || link.startsWith("RANGE")) {
				tmpText = link.substring(link.indexOf('!'));
				link = auxSheet.getCellObjectForFC(201, 2).toString() + tmpText;
			}
			linkType = 1;
		} else if (lowerText.indexOf("#range") >= 0) {
			tmpText = linkText.substring(0, lowerText.indexOf("#range"));
			// A target before '#' that contains a space after its first character is wrapped in
			// single quotes and then joined with the part from the last '!'. For example, my
			// book#range!A1 becomes 'my book'!A1.
			if (tmpText.indexOf(' ') > 0) {
				tmpText = "'" + tmpText + "'";
			}
			int idx = linkText.lastIndexOf('!');
			if (idx >= 0) {
				link = tmpText.concat(linkText.substring(idx));
			} else {
				link = linkText;
			}
			linkType = 1;
		} else if (lowerText.indexOf('#') < 0) {
			link = linkText;
		} else {
			tmpText = linkText.substring(0, lowerText.indexOf('#'));
			if (tmpText.indexOf(' ') > 0) {
				tmpText = "'" + tmpText + "'";
			}
			int idx = linkText.lastIndexOf('!');
			if (idx >= 0) {
				link = tmpText.concat(linkText.substring(idx));
			} else {
				link = linkText.substring(lowerText.indexOf('#') + 1);
			}
			linkType = 1;
		}
		HyperLink hyperlink = new HyperLink();
		hyperlink.setSheet(auxSheet);
		if (tipText != null) {
			hyperlink.setTipText(tipText);
		}
		hyperlink.setHyperlink(linkType, link);
		hyperlink.setHyperlinkType(0);
		if (linkType == 1 && auxSheet != null) {
			int idx = linkText.indexOf('!');
			if (idx > 0) {
				linkText = linkText.substring(idx + 1);
			}
			if (linkText != null) {
				for (int i = metaSheet.getRowLength(21) - 1; i >= 0; i--) {
					Name name = (Name) metaSheet.getCellObjectForFC(21, i);
					if (name != null && linkText.equalsIgnoreCase(name.getRangeName())) {
						ssType = 1;
						break;
					}
				}
				hyperlink.setSSType(ssType);
				hyperlink.setIsEditable(true);
			}
		}
		// The link is stored at the position given by the current length of aux row 30, and that
		// position is returned for the cell to keep.
		int row = auxSheet.getRowLength(30);
		auxSheet.setCellObjectForFC(30, row, hyperlink);
		return row;
	}

	/**
	 * Reads orientation and centering from a Layout element into the current settings row. An
	 * Orientation equal to orientationNames[0] sets bit 0x1 of pageFlags, which readPrintOptions
	 * passes on when it applies the paper size. It also stores the page size with its sides
	 * exchanged, using 595.35 for a missing width and 842 for a missing height. Any other
	 * orientation clears the bit.
	 */
	private void readPageLayout(Element pageLayout) throws Exception {
		String orientation = pageLayout.attributeValue("Orientation");
		if (XmlConstants.orientationNames[0].equalsIgnoreCase(orientation)) {
			pageFlags |= 1;
			Object pageWidth = settingsSheet.getDoorsUnit(settingsRow, DoorsUnitUtil.PAGE_WIDTH);
			Object pageHeight = settingsSheet.getDoorsUnit(settingsRow, DoorsUnitUtil.PAGE_HEIGHT);
			if (pageWidth == null) {
				pageWidth = Double.valueOf(595.35f);
			}
			if (pageHeight == null) {
				pageHeight = Double.valueOf(842d);
			}
			// swap width and height
			settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.PAGE_HEIGHT, pageWidth);
			settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.PAGE_WIDTH, pageHeight);
		} else {
			pageFlags &= ~1;
		}
		// Centering is only ever switched on here: '1' stores 1, and any other value leaves the
		// setting as it was.
		String centerHorizontal = pageLayout.attributeValue("CenterHorizontal");
		if ("1".equals(centerHorizontal)) {
			settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.CENTER_HORIZONTAL, Byte.valueOf((byte) 1));
		}
		String centerVertical = pageLayout.attributeValue("CenterVertical");
		if ("1".equals(centerVertical)) {
			settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.CENTER_VERTICAL, Byte.valueOf((byte) 1));
		}
	}

	/**
	 * Applies the formatting tags of one run group to cellAttrs and returns the text of the first
	 * text node, or null when the group has none. B, I, U, S, Sup, Sub and Font tags before that
	 * text set bold, italic, underline, strike, script and font; tag names are case-sensitive.
	 * When no Font gave a face or size, they are copied from the style at cellStyleId, or for -1
	 * from workBook.defAttr, which is created here on first use and registered as bookAttrIndex.
	 */
	private String readRunText(Vector<Node> runNodes, DCellAttr cellAttrs, int cellStyleId) throws Exception {
		Element element;
		Node textNode;
		boolean hasSup = false, hasSub = false;
		String tagName, value;
		DCellAttr tempCellAttrs;
		for (int nodeIt = 0; nodeIt < runNodes.size(); nodeIt++) {
			textNode = runNodes.get(nodeIt);
			if (textNode.getNodeType() == Node.ELEMENT_NODE) {
				element = (Element) textNode;
				tagName = element.getName();
				if ("B".equals(tagName)) {
					cellAttrs.isBold = true;
					cellAttrs.setBold(true);
				} else if ("I".equals(tagName)) {
					cellAttrs.isItalic = true;
					cellAttrs.setItalic(true);
				} else if ("U".equals(tagName)) {
					value = element.attributeValue("Style");
					// U without Style, or with single-accounting, is underline type 2; double or
					// double-accounting is type 3; any other style leaves the underline off.
					if (value == null || value.length() == 0 || "text-underline:single-accounting".equals(value)) {
						cellAttrs.hasUType = true;
						cellAttrs.underLineType = 2;
					} else if ("text-underline:double".equals(value) || "text-underline:double-accounting".equals(value)) {
						cellAttrs.hasUType = true;
						cellAttrs.underLineType = 3;
					}
				} else if ("S".equals(tagName)) {
					cellAttrs.hasDelLine = true;
					cellAttrs.delLineType = 1;
				} else if ("Sup".equals(tagName)) {
					hasSup = true;
				} else if ("Sub".equals(tagName)) {
					hasSub = true;
				} else if ("Font".equals(tagName)) {
					value = element.attributeValue("Face");
					if (value != null) {
						cellAttrs.hasFont = true;
						// An Asian face sets both the Asian and the Latin name; other faces set
						// only the Latin name.
						if (FontMetricsUtil.isAsianFont(value)) {
							cellAttrs.hasAsiaName = true;
							cellAttrs.asianame = value;
						}
						cellAttrs.hasEnName = true;
						cellAttrs.enname = value;
					}
					value = element.attributeValue("Size");
					if (value != null) {
						cellAttrs.hasSize = true;
						cellAttrs.size = NumberUtil2.parseFloat(value);
					}
					Color fontColor = HtmlUtils.parseColor(element.attributeValue("Color"));
					if (fontColor != null) {
						cellAttrs.hasFGround = true;
						cellAttrs.fontColor = fontColor;
						// The underline takes the font color only if U came before Font in the
						// group.
						if (cellAttrs.hasUType) {
							cellAttrs.hasUColor = true;
							cellAttrs.underLineColor = fontColor;
						}
					}
				}
			} else if (textNode.getNodeType() == Node.TEXT_NODE) {
				value = textNode.getText();
				// Sup and Sub are applied only when the text is reached, after all the tags of the
				// group.
				if (hasSup || hasSub) {
					cellAttrs.setSupSub(hasSup, hasSub);
				}
				tempCellAttrs = attrManager.getCellAttr(cellStyleId);
				if (!cellAttrs.hasFont) {
					if (cellStyleId == -1) {
						if (workBook.defAttr == null) {
							workBook.defAttr = new DCellAttr();
							DCellAttr defAttr = workBook.defAttr;
							defAttr.hasAsiaName = true;
							defAttr.hasEnName = true;
							defAttr.isLocked = true;
							defAttr.hasLocked = true;
							defAttr.hasComplexTextName = true;
							defAttr.hasSize = true;
							workBook.bookAttrIndex = attrManager.getAttrIndex(defAttr);
						}
						cellAttrs.hasAsiaName = workBook.defAttr.hasAsiaName;
						cellAttrs.asianame = workBook.defAttr.asianame;
						cellAttrs.hasEnName = workBook.defAttr.hasEnName;
						cellAttrs.enname = workBook.defAttr.enname;
					} else {
						cellAttrs.hasAsiaName = tempCellAttrs.hasAsiaName;
						cellAttrs.asianame = tempCellAttrs.asianame;
						cellAttrs.hasEnName = tempCellAttrs.hasEnName;
						cellAttrs.enname = tempCellAttrs.enname;
					}
				}
				if (!cellAttrs.hasSize) {
					if (cellStyleId == -1) {
						cellAttrs.hasSize = workBook.defAttr.hasSize;
						cellAttrs.size = workBook.defAttr.size;
					} else {
						cellAttrs.hasSize = tempCellAttrs.hasSize;
						cellAttrs.size = tempCellAttrs.size;
					}
				}
				return value;
			}
		}
		return null;
	}

	/**
	 * Splits a comma-separated list of references and resolves each piece with ReferenceParser
	 * against cell (0, 0). A piece that fails to parse becomes an empty BasicRange, and an end row
	 * or column of -1 is replaced by the start, so A1 gives a one-cell range. Null or empty input
	 * returns null, and a trailing comma adds no piece. Pieces are resolved from last to first but
	 * keep their original order in the array.
	 */
	private BasicRange[] parseRanges(String range) throws Exception {
		if (range == null || range.length() == 0) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(range);
		Vector rangelist = new Vector<>();
		int last = buffer.length();
		int next = 0;
		int pos = 0;
		for (; pos < last; pos++) {
			if (buffer.charAt(pos) == ',') {
				rangelist.addElement(buffer.substring(next, pos));
				next = pos + 1;
			}
		}
		if (pos > next) {
			rangelist.addElement(buffer.substring(next, pos));
		}
		int rangeCount = rangelist.size();
		if (rangeCount == 0) {
			return null;
		}
		BasicRange[] bRanges = new BasicRange[rangeCount];
		while (--rangeCount >= 0) {
			CellReference r = ReferenceParser.parseReference((String) rangelist.elementAt(rangeCount), sheet, 0, 0, true);
			if (r == null) {
				bRanges[rangeCount] = new BasicRange();
			} else {
				int startRow = r.startRow;
				int endRow = r.endRow;
				if (endRow == -1) {
					endRow = startRow;
				}
				int startColumn = r.startCol;
				int endColumn = r.endCol;
				if (endColumn == -1) {
					endColumn = startColumn;
				}
				bRanges[rangeCount] = new BasicRange(startRow, startColumn, endRow, endColumn);
			}
		}
		rangelist.clear();
		return bRanges;
	}

	/**
	 * Stores the NamedRange children of a Names element in metaSheet after the rows already
	 * present. The name text goes to row 17. When RefersTo parses as a SheetFormula, a Name object
	 * goes to row 21 with sheetId, which is -1 for workbook names and the 1-based sheet number
	 * otherwise. The slot is offset plus the child's position, so other children leave their slot
	 * unused. _FilterDatabase is renamed DataBase, the name readFilterDatabase looks for.
	 */
	private void readNamedRanges(Element tagNames, int sheetId) throws Exception {
		if (tagNames == null) {
			return;
		}
		List names = tagNames.elements();
		if (names == null) {
			return;
		}
		int offset = metaSheet.getRowDataLength(21);
		Element child;
		int row;
		String name, refersTo;
		for (int i = 0, size = names.size(); i < size; i++) {
			child = (Element) names.get(i);
			if (child != null && "NamedRange".equalsIgnoreCase(child.getName())) {
				name = child.attributeValue("Name");
				if ("_FilterDatabase".equalsIgnoreCase(name)) {
					name = "DataBase";
				}
				refersTo = child.attributeValue("RefersTo");
				row = i + offset;
				metaSheet.setCellObjectForFC(17, row, name);
				Object parsed = workBook.getSheet().parse("=".concat(refersTo), 0, 0);
				if (parsed instanceof SheetFormula) {
					Name nameObj = (Name) ClassFactory.newInstance("emo.ss.model.data.Name");
					nameObj.setNameOnly(name);
					nameObj.setSheetID(sheetId);
					nameObj.setFormula((SheetFormula) parsed);
					metaSheet.setCellObjectForFC(21, row, nameObj);
				}
			}
		}
	}

	/**
	 * Converts a number format name or code into the number fields of cellattr. Named formats such
	 * as Standard, Percent or Short Date are replaced by codes, then FontSizeUtils normalizes and
	 * converts the code; if that throws, the format stays General. The detected type decides the
	 * rest: a negative type sets nothing, and types 1 or 2 without a ';' section separator become
	 * custom type 11, whose code is added once to numberFormats.
	 */
	private void applyNumberFormat(DCellAttr cellattr, String originalFmt) throws Exception {
		if (originalFmt == null || (originalFmt != null && originalFmt.toString().length() == 0)) {
			return;
		}
		// Slashes become dashes in a code that has '/' after its first character and a backslash
		// but no escaped slash, does not start with '#' and has no AM/PM; for example, m/d\ h
		// becomes m-d\ h. [ENG][$-409] codes without an escaped slash get the same treatment.
		if ((originalFmt.indexOf("/") > 0 && originalFmt.indexOf('\\') > 0 && originalFmt.indexOf("\\/") < 0 && !originalFmt.startsWith("#")
				&& !originalFmt.contains("AM/PM")) || (originalFmt.startsWith("[ENG][$-409]") && originalFmt.indexOf("\\/") < 0)) {
			originalFmt = originalFmt.replaceAll("/", "-");
		} else if ("[$-409]mmmmm/yy;@".equalsIgnoreCase(originalFmt)) {
			originalFmt = "[$-409]mmmmm-yy;@";
		}
		boolean comma;
		comma = ("Standard".equalsIgnoreCase(originalFmt));
		String fmt = "General";
		if (comma) {
			originalFmt = "#,##0.00";
		} else if ("Short Date".equalsIgnoreCase(originalFmt)) {
			// The '-' in these date codes is replaced by whatever separator
			// TextUtil.getDateSeparator returns.
			originalFmt = "yyyy-m-d".replace('-', TextUtil.getDateSeparator());
		} else if ("Long Date".equalsIgnoreCase(originalFmt)) {
			originalFmt = "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\"";
		} else if ("General Date".equalsIgnoreCase(originalFmt)) {
			originalFmt = "yyyy-m-d h:mm".replace('-', TextUtil.getDateSeparator());
		} else if ("Short Time".equalsIgnoreCase(originalFmt)) {
			originalFmt = "h:mm";
		} else if ("Long Time".equalsIgnoreCase(originalFmt)) {
			originalFmt = "h:mm:ss AM/PM";
		} else if ("Currency".equalsIgnoreCase(originalFmt)) {
			originalFmt = "\uffe5#,##0.00;[\u7ea2\u8272]\uffe5-#,##0.00";
		} else if ("Percent".equalsIgnoreCase(originalFmt)) {
			originalFmt = "0.00%";
		} else if ("Scientific".equalsIgnoreCase(originalFmt)) {
			originalFmt = "0.00E+00";
		} else if ("Fixed".equalsIgnoreCase(originalFmt)) {
			originalFmt = "0.00";
		} else if ("Medium Time".equalsIgnoreCase(originalFmt)) {
			originalFmt = "h:mm AM/PM";
		} else if ("Medium Date".equalsIgnoreCase(originalFmt)) {
			originalFmt = "d-mmm-yy".replace('-', TextUtil.getDateSeparator());
		} else if ("dddd".equalsIgnoreCase(originalFmt)) {
			originalFmt = "aaaa";
		} else if ("ddd".equalsIgnoreCase(originalFmt)) {
			originalFmt = "aaa";
		} else if ("dddd;@".equalsIgnoreCase(originalFmt) || "[$-804]dddd;@".equalsIgnoreCase(originalFmt)) {
			originalFmt = "aaaa;@";
		} else if ("ddd;@".equalsIgnoreCase(originalFmt) || "[$-804]ddd;@".equalsIgnoreCase(originalFmt)) {
			originalFmt = "aaa;@";
		} else if (originalFmt.startsWith("[ENG]")) {
			originalFmt = originalFmt.substring(5, originalFmt.length());
			if ("dddd, mmmm dd, yyyy".equals(originalFmt)) {
				originalFmt = "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\";@";
			}
		} else if ("_@;* #,##0.00_A;;_@;* @;#,##0.00A;;_@;* \"-\"??_A;;_@;@_A".equalsIgnoreCase(originalFmt) || "General".equalsIgnoreCase(originalFmt)) {
			originalFmt = "General";
		}
		try {
			fmt = FontSizeUtils.convertFormat(FontSizeUtils.normalizeFormat(originalFmt),
					new StringBuffer());
		} catch (Exception e) {
		}
		int typeIdxInfo = NumberFormatClassifier.detectNumberType(fmt);
		if ((typeIdxInfo == 1 || typeIdxInfo == 2) && (fmt.indexOf(";") == -1)) {
			typeIdxInfo = 11;
		}
		if (typeIdxInfo >= 0) {
			cellattr.hasNumber = true;
			cellattr.numberIndex = typeIdxInfo;
			cellattr.numberFormat = fmt;
			// Only custom formats are collected; the list is created for the first one, and a code
			// already in it is not added again.
			if (typeIdxInfo == 11) {
				if (numberFormats == null) {
					numberFormats = new Vector<>();
				} else {
					if (numberFormats.contains(fmt)) {
						return;
					}
				}
				numberFormats.addElement(fmt);
			}
		}
	}

	/**
	 * Passes RowBreaks and ColBreaks children to their readers and ignores any other child.
	 */
	private void readPageBreaks(Element tagPageBreaks) throws Exception {
		List children = tagPageBreaks.elements();
		if (children == null) {
			return;
		}
		Element child;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null) {
				if ("RowBreaks".equalsIgnoreCase(child.getName())) {
					readRowBreaks(child);
				} else if ("ColBreaks".equalsIgnoreCase(child.getName())) {
					readColBreaks(child);
				}
			}
		}
	}

	/**
	 * Stores the four page margins of a PageMargins element. They are given in inches, default to
	 * 0.551 for left and right and 0.984 for top and bottom, and are converted with
	 * NumberUtil.fromInches.
	 */
	private void readPageMargins(Element tagPageMargins) throws Exception {
		double value;
		value = NumberUtil2.parseDouble(tagPageMargins.attributeValue("Left"), 0.551);
		settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.LEFT_MARGIN, NumberUtil.fromInches(value));
		value = NumberUtil2.parseDouble(tagPageMargins.attributeValue("Right"), 0.551);
		settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.RIGHT_MARGIN, NumberUtil.fromInches(value));
		value = NumberUtil2.parseDouble(tagPageMargins.attributeValue("Top"), 0.984);
		settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.TOP_MARGIN, NumberUtil.fromInches(value));
		// maxTopMargin stays 0 if no header margin was read; otherwise it becomes the larger of
		// the two, so header 0.5 and top 0.984 give 0.984. Because readHeaderFooter walks its
		// children from last to first, only a Header that appears after PageMargins in the
		// document is already known at this point.
		double maxTopMargin2 = maxTopMargin;
		maxTopMargin = (maxTopMargin2 == 0) ? 0 : Math.max(value, maxTopMargin2);
		value = NumberUtil2.parseDouble(tagPageMargins.attributeValue("Bottom"), 0.984);
		settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.BOTTOM_MARGIN, NumberUtil.fromInches(value));
		// The bottom margin follows the same rule against the footer margin.
		double maxBottomMargin2 = maxBottomMargin;
		maxBottomMargin = (maxBottomMargin2 != 0) ? Math.max(value, maxBottomMargin2) : 0;
	}

	/**
	 * Reads a PageSetup element from its last child to its first. Header and Footer store their
	 * Data text for the current sheet. Their Margin, in inches, is stored both as a settings unit
	 * and in maxTopMargin or maxBottomMargin. Layout and PageMargins go to their own readers.
	 */
	private void readHeaderFooter(Element pageSetup) throws Exception {
		List children = pageSetup.elements();
		if (children == null) {
			return;
		}
		Element child;
		String tagName;
		String text;
		double value;
		for (int i = children.size() - 1; i >= 0; i--) {
			child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			tagName = child.getName();
			if ("Header".equalsIgnoreCase(tagName)) {
				text = child.attributeValue("Data");
				if (text != null) {
					if (headerFooterText == null) {
						// Created on the first header or footer of any sheet, with one slot per
						// sheet in each half.
						headerFooterText = new String[2][sheetCount];
					}
					headerFooterText[0][sheetIndex - 1] = text;
					hasHeaderFooter = true;
				}
				text = child.attributeValue("Margin");
				if (text != null) {
					value = NumberUtil2.parseDouble(text);
					maxTopMargin = value;
					settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.HEADER_MARGIN, NumberUtil.fromInches(value));
				}
			} else if ("Footer".equalsIgnoreCase(tagName)) {
				text = child.attributeValue("Data");
				if (text != null) {
					if (headerFooterText == null) {
						headerFooterText = new String[2][sheetCount];
					}
					headerFooterText[1][sheetIndex - 1] = text;
					hasHeaderFooter = true;
				}
				text = child.attributeValue("Margin");
				if (text != null) {
					value = NumberUtil2.parseDouble(text);
					maxBottomMargin = value;
					settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.FOOTER_MARGIN, NumberUtil.fromInches(value));
				}
			} else if ("Layout".equalsIgnoreCase(tagName)) {
				readPageLayout(child);
			} else if ("PageMargins".equalsIgnoreCase(tagName)) {
				readPageMargins(child);
			}
		}
	}

	/**
	 * Creates a pane record for each Pane child of a Panes element and stores its row id in the
	 * view row sheetAttr, in a column chosen by the pane Number: 0 goes to column 16, 1 to 14, 2
	 * to 15, and anything else, including the default 3, to 13. Slots 0 and 1 hold the pane's
	 * first row and column, slots 2 and 3 the active cell, slot 4 the selection, and slot 5 the
	 * pane number with 0 and 3 swapped.
	 */
	private void collectPanes(Node parent, int top, int left, int bottom, int right, boolean isFrozen, int sheetAttr) throws Exception {
		if (parent.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		List children = ((Element) parent).elements();
		if (children == null) {
			return;
		}
		Element child;
		List items;
		Element item;
		String text, tagName2;
		Integer nullInt = ColorUtil.INT_0;
		IntList panesCache = new IntList();
		for (int i = children.size() - 1; i >= 0; i--) {
			child = (Element) children.get(i);
			if (child == null || !"Pane".equalsIgnoreCase(child.getName())) {
				continue;
			}
			Object[] palne = new Object[6];
			palne[0] = nullInt;
			palne[1] = nullInt;
			palne[2] = nullInt;
			palne[3] = nullInt;
			palne[4] = new BasicRange(1, 1, 1, 1);
			palne[5] = nullInt;
			int flag = 13;
			BasicRange[] ranges = null;
			items = child.elements();
			for (int j = ((items != null) ? items.size() : 0) - 1; j >= 0; j--) {
				item = (Element) items.get(j);
				tagName2 = item.getName();
				text = item.getText();
				if ("Number".equalsIgnoreCase(tagName2)) {
					int id = NumberUtil2.parseInt(text, 3);
					if (id == 0) {
						palne[5] = ColorUtil.INT_3;
						flag = 16;
					} else if (id == 1) {
						palne[5] = ColorUtil.INT_1;
						flag = 14;
					} else if (id == 2) {
						palne[5] = ColorUtil.INT_2;
						flag = 15;
					} else {
						palne[5] = nullInt;
					}
					panesCache.add(id);
				} else if ("ActiveRow".equalsIgnoreCase(tagName2)) {
					palne[2] = NumberUtil2.parseInt(text, 0);
				} else if ("ActiveCol".equalsIgnoreCase(tagName2)) {
					palne[3] = NumberUtil2.parseInt(text, 0);
				} else if ("RangeSelection".equalsIgnoreCase(tagName2)) {
					ranges = parseRanges(text);
				}
			}
			// Without RangeSelection, the selection is the active cell as a one-cell range; for
			// example, ActiveRow 4 and ActiveCol 2 give (4, 2, 4, 2).
			if (ranges != null) {
				palne[4] = ranges;
			} else if (((Integer) palne[2]).intValue() != -1 && ((Integer) palne[3]).intValue() != -1) {
				palne[4] = new BasicRange[] {
						new BasicRange(((Integer) palne[2]).intValue(), ((Integer) palne[3]).intValue(),
								((Integer) palne[2]).intValue(), ((Integer) palne[3]).intValue()) };
			}
			// Column 13 uses top and left, 14 uses top and right, 15 uses bottom and left, and 16
			// uses bottom and right. Here top and left are the visible top row and left column,
			// and bottom and right are TopRowBottomPane and LeftColumnRightPane.
			if (flag == 13) {
				palne[0] = top;
				palne[1] = left;
			} else if (flag == 14) {
				palne[0] = top;
				palne[1] = right;
			} else if (flag == 15) {
				palne[0] = bottom;
				palne[1] = left;
			} else if (flag == 16) {
				palne[0] = bottom;
				palne[1] = right;
			}
			auxSheet.setCellObjectForFC(sheetAttr, flag, Integer.valueOf(auxSheet.setSingleRowObject(palne)));
		}
		// frozen panes need all four panes, add the missing ones
		if (isFrozen && panesCache.size() < 4) {
			IntList panes = new IntList(4);
			panes.add(0);
			panes.add(1);
			panes.add(2);
			panes.add(3);
			// Numbers already read are removed, so only the missing panes are created below.
			for (int i = panesCache.size() - 1; i >= 0; i--) {
				panes.removeValue(panesCache.get(i));
			}
			int flag = 13;
			for (int i = panes.size() - 1; i >= 0; i--) {
				int type = panes.get(i);
				Object[] pane = new Object[6];
				pane[0] = nullInt;
				pane[1] = nullInt;
				pane[2] = nullInt;
				pane[3] = nullInt;
				pane[4] = new BasicRange(1, 1, 1, 1);
				pane[5] = nullInt;
				if (type == 0) {
					pane[5] = ColorUtil.INT_3;
					flag = 16;
				} else if (type == 1) {
					pane[5] = ColorUtil.INT_1;
					flag = 14;
				} else if (type == 2) {
					pane[5] = ColorUtil.INT_2;
					flag = 15;
				} else {
					pane[5] = nullInt;
				}
				if (flag == 13) {
					pane[0] = top;
					pane[1] = left;
				} else if (flag == 14) {
					pane[0] = top;
					pane[1] = right;
				} else if (flag == 15) {
					pane[0] = bottom;
					pane[1] = left;
				} else if (flag == 16) {
					pane[0] = bottom;
					pane[1] = right;
				}
				auxSheet.setCellObjectForFC(sheetAttr, flag, Integer.valueOf(auxSheet.setSingleRowObject(pane)));
			}
			panes.clear();
		}
		panesCache.clear();
	}

	/**
	 * Reads a Print element from its last child to its first into the settings row and pageFlags.
	 * Flag children such as Gridlines or BlackAndWhite set their bit just by being present, and
	 * bit 0x8 is cleared first so that only a LeftToRight child sets it. The paper size defaults
	 * to 1 and is applied with the orientation bit from readPageLayout; the scale defaults to 100.
	 */
	private void readPrintOptions(Element tagPrint) throws Exception {
		List children = tagPrint.elements();
		if (children == null) {
			return;
		}
		pageFlags &= ~8;
		int pPrintQuality = 100, prePaperSize = 1;
		Element child;
		String tagName;
		int value;
		for (int i = children.size() - 1; i >= 0; i--) {
			child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			tagName = child.getName();
			if ("FitWidth".equalsIgnoreCase(tagName)) {
				value = NumberUtil2.parseInt(child.getText(), 1);
				// Fit counts outside 1..32675 are stored as -1.
				if (value <= 0 || value >= 32676) {
					value = -1;
				}
				settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.FIT_WIDTH, Integer.valueOf(value));
			} else if ("FitHeight".equalsIgnoreCase(tagName)) {
				value = NumberUtil2.parseInt(child.getText(), 1);
				if (value <= 0 || value >= 32676) {
					value = -1;
				}
				settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.FIT_HEIGHT, Integer.valueOf(value));
			} else if ("LeftToRight".equalsIgnoreCase(tagName)) {
				pageFlags |= 8;
			} else if ("BlackAndWhite".equalsIgnoreCase(tagName)) {
				pageFlags |= 0x80000;
			} else if ("DraftQuality".equalsIgnoreCase(tagName)) {
			} else if ("CommentsLayout".equalsIgnoreCase(tagName)) {
				String text = child.getText();
				if (XmlConstants.commentsLayoutNames[1].equals(text)) {
					settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.COMMENTS_LAYOUT, Byte.valueOf((byte) 1));
				} else if (XmlConstants.commentsLayoutNames[0].equals(text)) {
					settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.COMMENTS_LAYOUT, Byte.valueOf((byte) 2));
				}
			} else if ("ValidPrinterInfo".equalsIgnoreCase(tagName)) {
			} else if ("PaperSizeIndex".equalsIgnoreCase(tagName)) {
				prePaperSize = NumberUtil2.parseInt(child.getText(), 1);
			} else if ("HorizontalResolution".equalsIgnoreCase(tagName) || "VerticalResolution".equalsIgnoreCase(tagName)) {
			} else if ("Gridlines".equalsIgnoreCase(tagName)) {
				pageFlags |= 0x200;
			} else if ("RowColHeadings".equalsIgnoreCase(tagName)) {
				pageFlags |= 0x400;
			} else if ("Scale".equalsIgnoreCase(tagName)) {
				pPrintQuality = NumberUtil2.parseInt(child.getText(), 100);
				// A scale outside 10..400, or exactly 285, falls back to 100.
				if (pPrintQuality < 10 || pPrintQuality > 400 || pPrintQuality == 285) {
					pPrintQuality = 100;
				}
			} else if ("PrintErrors".equalsIgnoreCase(tagName)) {
				String text = child.getText();
				if (XmlConstants.printErrorNames[0].equals(text)) {
					settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.PRINT_ERRORS, Byte.valueOf((byte) 1));
				} else if (XmlConstants.printErrorNames[1].equals(text)) {
					settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.PRINT_ERRORS, Byte.valueOf((byte) 2));
				} else if (XmlConstants.printErrorNames[2].equalsIgnoreCase(text)) {
					settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.PRINT_ERRORS, Byte.valueOf((byte) 3));
				}
			}
		}
		// A PaperSizeIndex of 0 skips the paper size and this scale write.
		if (prePaperSize != 0) {
			settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.PAPER_SIZE, Integer.valueOf(prePaperSize));
			boolean isVertical = (pageFlags & 0x1) != 0;
			FontMetricsUtil.applyPaperSize(prePaperSize, settingsRow, settingsSheet, isVertical);
			settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.SCALE, Integer.valueOf(pPrintQuality));
		}
		if ((pageFlags & 0x4) == 0) {
			settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.SCALE, Integer.valueOf(pPrintQuality));
		}
	}

	/**
	 * Writes the cached rows in refEntries to externSheet; entries for one row must be adjacent to
	 * share an extern row. Slot 0 holds the row, slot 1 the first column of the run, slot 2 the
	 * last column of its last entry, and the values start at slot 3, offset from the first column.
	 * For (row 5, columns 2 to 3, [a, b]) then (row 5, column 4, [c]), a and b go to slots 3 and 4
	 * and c goes to 3 + 4 - 2 = 5.
	 */
	private void flushExternRefs() throws Exception {
		int size = refEntries.size();
		int lastRow = -1;
		int firstCol = 0;
		Object[] singleRefs;
		Vector values;
		for (int i = 0; i < size; i++) {
			singleRefs = refEntries.elementAt(i);
			int row = NumberUtil2.parseInt(singleRefs[0].toString());
			int startCol = NumberUtil2.parseInt(singleRefs[1].toString());
			int lastCol = NumberUtil2.parseInt(singleRefs[2].toString());
			if (i == 0) {
				firstCol = startCol;
			} else {
				lastRow = NumberUtil2.parseInt(refEntries.elementAt(i - 1)[0].toString());
				if (row != lastRow) {
					firstCol = startCol;
				}
			}
			values = (Vector) singleRefs[3];
			// Each values vector must hold at least lastCol - startCol + 1 items.
			int count = lastCol - startCol;
			for (int j = 0; j <= count; j++) {
				Object singleValue = values.elementAt(j);
				externSheet.setCellObjectForFC(externRowIndex, 3 + startCol - firstCol + j, singleValue);
			}
			if (i == 0 || row != lastRow) {
				externSheet.setCellObjectForFC(externRowIndex, 0, Integer.valueOf(row));
			}
			// values of one row are written into a single extern row
			if (i < size - 1 && row == NumberUtil2.parseInt(refEntries.elementAt(i + 1)[0].toString())) {
				continue;
			}
			externSheet.setCellObjectForFC(externRowIndex, 1, Integer.valueOf(firstCol));
			externSheet.setCellObjectForFC(externRowIndex, 2, Integer.valueOf(lastCol));
			externRowIndex++;
		}
	}

	/**
	 * Recomputes the width of every column and the height of every row that were not sized by
	 * hand, up to the sheet's maximum row and column.
	 */
	@Override
	public void adjustDataToSS(Worksheet sheet) {
		int rowCount = sheet.getMaxRow();
		int colCount = sheet.getMaxColumn();
		for (int col = 0; col < colCount; col++) {
			if (!sheet.isColumnManualModify(col)) {
				sheet.configColumnWidth(col, 0, col, rowCount);
			}
		}
		for (int row = 0; row < rowCount; row++) {
			if (!sheet.isRowManualModify(row)) {
				sheet.configRowHeightNoUndo(row, row);
			}
		}
	}

	/**
	 * Applies one Row element and its cells. Index is 1-based; without it, the row follows the
	 * previous one. The row record is repeated for Span + 1 rows, but only the first row gets the
	 * cells, and currentRow then moves past the span. For example, Index 3 with Span 2 formats
	 * 0-based rows 2 to 4 and leaves currentRow at 5, so a following Row without Index becomes row
	 * 6.
	 */
	private void readRow(Element tagRow) throws Exception {
		String val = tagRow.attributeValue("Index");
		currentRow = (val != null) ? NumberUtil2.parseInt(val) : (currentRow + 1);
		val = tagRow.attributeValue("StyleID");
		int cellAttrIndex = (val != null) ? styleIds.get(val).intValue() : -1;
		val = tagRow.attributeValue("Height");
		// Height is in points; 0.5 is added before the pixel conversion, and the result is capped
		// at 545 pixels.
		int rowHeight = (val != null) ? ((int) NumberUtil.pointToPixel(NumberUtil2.parseDouble(val) + 0.5)) : defaultRowHeight;
		rowHeight = (rowHeight > 545) ? 545 : rowHeight;
		val = tagRow.attributeValue("AutoFitHeight");
		// setting holds 2 unless AutoFitHeight is non-zero, plus 1 when Hidden is 1.
		int setting = (NumberUtil2.parseInt(val, 0) == 0) ? 2 : 0;
		val = tagRow.attributeValue("Hidden");
		setting = (NumberUtil2.parseInt(val, 0) == 1) ? (setting | 1) : setting;
		// filter is true for rows of an advanced-filter database below its first row;
		// readFilterDatabase set these bounds before the table was read.
		boolean filter = filterFirstRow != -1 && filterLastRow != -1
				&& (currentRow - 1) > filterFirstRow && (currentRow - 1) <= filterLastRow;
		val = tagRow.attributeValue("Span");
		int span = NumberUtil2.parseInt(val, 0);
		int cellCount = (tagRow.elements() == null) ? 0 : tagRow.elements().size();
		// A row record is written only when the row has a style, a setting, a non-default height
		// or any child elements.
		if (cellAttrIndex >= 0 || setting > 0 || rowHeight != defaultRowHeight || cellCount > 0) {
			for (int i = 0; i <= span; i++) {
				cellReader.applyLineStyleRaw(currentRow - 1 + i, cellAttrIndex, setting, rowHeight, 0, cellCount, filter);
			}
		}
		List cellList = tagRow.elements();
		if (cellList == null) {
			return;
		}
		// Each row starts at column 0, so its first Cell without Index lands in column 1.
		currentColumn = 0;
		for (int i = 0, size = cellList.size(); i < size; i++) {
			Element child = (Element) cellList.get(i);
			if (child != null && "Cell".equalsIgnoreCase(child.getName())) {
				readCell(child);
			}
		}
		currentRow += span;
	}

	/**
	 * Adds the value of each Row child of a RowBreak to intList; values that do not parse as
	 * numbers are skipped, and ColEnd is ignored.
	 */
	private void readRowBreak(Element tagBreak, IntList intList) throws Exception {
		List children = tagBreak.elements();
		if (children == null) {
			return;
		}
		Element child;
		int value;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null) {
				if ("Row".equalsIgnoreCase(child.getName())) {
					value = NumberUtil2.parseInt(child.getText(), -1);
					if (value != -1) {
						intList.insert(value);
					}
				} else if ("ColEnd".equalsIgnoreCase(child.getName())) {
				}
			}
		}
	}

	/**
	 * Turns a DCellAttr into a text attribute set for rich text runs; null gives an empty set.
	 * Italic, strike, color and bold are written every time, so a plain run gets explicit off
	 * values. Size, script, underline and font names are written only when they are set.
	 */
	private static AttributeSet2 createCellStyle(DCellAttr cellattrs, Document2 doc) {
		ESimpleAttributeSet styleSet = new ESimpleAttributeSet(CharCodes.emptyShorts);
		if (cellattrs == null) {
			return styleSet;
		}
		STAttrStyleManager styleStyleManager = doc.getAttributeStyleManager();
		if (cellattrs.size > 0.0F) {
			styleStyleManager.setFontSize(styleSet, FontSizeUtils.toFontSize(cellattrs.size));
		}
		styleStyleManager.setItalic(styleSet, cellattrs.isItalic);
		styleStyleManager.setStrikeType(styleSet,
				(cellattrs.hasDelLine && cellattrs.delLineType == 1) ? 1 : 0);
		styleStyleManager.setFontColor(styleSet, cellattrs.fontColor);
		styleStyleManager.setBold(styleSet, cellattrs.isBold);
		if (cellattrs.hasSupSub) {
			styleStyleManager.setScriptType(styleSet, cellattrs.supSub);
		}
		if (cellattrs.hasUType) {
			styleStyleManager.setUnderlineType(styleSet, cellattrs.underLineType);
			if (cellattrs.hasUColor) {
				styleStyleManager.setUnderlineColor(styleSet, cellattrs.underLineColor);
			}
		}
		if (cellattrs.hasAsiaName) {
			styleStyleManager.setAsiaName(styleSet, cellattrs.asianame);
		}
		if (cellattrs.hasEnName) {
			styleStyleManager.setLatinName(styleSet, cellattrs.enname);
		}
		return styleSet;
	}

	/**
	 * Gathers the rows of all RowBreak children into one list and stores it as an int array in aux
	 * cell (201, 33); the array is empty when no value parses.
	 */
	private void readRowBreaks(Element tagBreaks) throws Exception {
		List children = tagBreaks.elements();
		if (children == null) {
			return;
		}
		IntList intList = new IntList();
		Element child;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null && "RowBreak".equalsIgnoreCase(child.getName())) {
				readRowBreak(child, intList);
			}
		}
		auxSheet.setCellObjectForFC(201, 33, intList.toArray());
		intList.clear();
	}

	/**
	 * Converts a cached external value according to its tag name. Number text goes through
	 * Double.parseDouble, which throws on bad text; whole values pass through long, which turns
	 * -0.0 into 0.0. Boolean is TRUE only for 'true' in any case, so '1' gives FALSE. Error text
	 * goes to parseFormulaError, and other types give null.
	 */
	private Object parseCellValue(String data, String type) throws Exception {
		if (data == null) {
			return null;
		}
		Object value;
		if ("Number".equalsIgnoreCase(type)) {
			double doubleValue = Double.parseDouble(data);
			long longValue = (long) doubleValue;
			value = (longValue == doubleValue) ? (double) longValue : doubleValue;
		} else if ("Text".equalsIgnoreCase(type)) {
			value = data;
		} else if ("Boolean".equalsIgnoreCase(type)) {
			value = Boolean.valueOf(Boolean.parseBoolean(data));
		} else if ("error".equalsIgnoreCase(type)) {
			value = parseFormulaError(data);
		} else {
			value = null;
		}
		return value;
	}

	/**
	 * Builds the attribute set of one Style element and maps its ID to the index attrManager
	 * returns. A Parent style is cloned first, so the parent must appear earlier. Most settings
	 * clear an inherited value when their attribute is absent, so each Alignment or Font element
	 * restates its whole group. A Style without children returns before it is registered, and its
	 * ID stays unknown. The Default style also becomes the book attribute when its index is above
	 * 0.
	 */
	private void readStyle(Element tagStyle) throws Exception {
		DCellAttr dcellattr = null;
		String val = tagStyle.attributeValue("Parent");
		int parentAttrIndex;
		if (val != null) {
			parentAttrIndex = styleIds.get(val).intValue();
			if (parentAttrIndex != -1) {
				dcellattr = (DCellAttr) attrManager.getCellAttr(parentAttrIndex).clone();
			}
		}
		if (dcellattr == null) {
			dcellattr = new DCellAttr();
		}
		List children = tagStyle.elements();
		if (children == null) {
			return;
		}
		Element child;
		String tagName;
		int value;
		boolean numformSet = false, nubmerSysIdxSet = false;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			tagName = child.getName();
			// Empty children are skipped, except NumberFormat, Interior and Borders: an empty
			// NumberFormat drops an inherited number format, and an empty Borders element clears
			// all borders.
			if (child.attributeCount() == 0 && (child.content() == null || child.content().size() == 0)
					&& !"NumberFormat".equalsIgnoreCase(tagName) && !"Interior".equalsIgnoreCase(tagName)
					&& !"Borders".equalsIgnoreCase(tagName)) {
				continue;
			}
			if ("Alignment".equalsIgnoreCase(tagName)) {
				String horizontal = child.attributeValue("Horizontal");
				value = parseHorizontalAlign(horizontal);
				if (value > 0) {
					dcellattr.hasHorAlign = true;
					// JustifyDistributed (8) is stored as alignment 7 with the add-indent flag
					// set.
					if (value == 8) {
						dcellattr.horAlign = 7;
						dcellattr.setAddIndent = true;
						dcellattr.isAddIndent = true;
					} else {
						dcellattr.horAlign = value;
					}
				} else if (dcellattr.hasHorAlign) {
					dcellattr.hasHorAlign = false;
					dcellattr.horAlign = 0;
				}
				String indent = child.attributeValue("Indent");
				if (indent != null) {
					dcellattr.hasLeftIndent = true;
					dcellattr.leftIndent = NumberUtil2.parseInt(indent, 0);
				}
				String vertical = child.attributeValue("Vertical");
				value = parseVerticalAlign(vertical);
				// Without a known Vertical value, an inherited vertical alignment is reset to 1
				// and marked unset.
				if (value >= 0) {
					dcellattr.hasVerAlign = true;
					dcellattr.verAlign = value;
				} else if (dcellattr.hasVerAlign) {
					dcellattr.hasVerAlign = false;
					dcellattr.verAlign = 1;
				}
				String verticalText = child.attributeValue("VerticalText");
				if (verticalText != null && NumberUtil2.parseInt(verticalText, 0) == 1) {
					dcellattr.setOrientation(true);
				}
				String rotate = child.attributeValue("Rotate");
				if (rotate != null) {
					int rotateDegree = NumberUtil2.parseInt(rotate, 0);
					if (rotateDegree != 0) {
						// Rotate 255 sets vertical orientation, as VerticalText does; other
						// non-zero values are stored as degrees.
						if (rotateDegree == 255) {
							dcellattr.setOrientation(true);
						} else {
							dcellattr.hasDegree = true;
							dcellattr.degree = rotateDegree;
						}
					}
				}
				String wrapText = child.attributeValue("WrapText");
				if (wrapText != null && "1".equals(wrapText)) {
					dcellattr.setWrap(true);
				}
				String shrinkToFit = child.attributeValue("ShrinkToFit");
				if (shrinkToFit != null && "1".equals(shrinkToFit)) {
					dcellattr.setShrinkFit(true);
				}
			} else if ("Borders".equalsIgnoreCase(tagName)) {
				readBorders(child, dcellattr);
			} else if ("Font".equalsIgnoreCase(tagName)) {
				String fontName = child.attributeValue("FontName");
				String family = child.attributeValue("Family");
				if (fontName == null && "Swiss".equalsIgnoreCase(family)) {
					fontName = "Arial";
				}
				// register a substitute for fonts that are usually missing
				if ("Rockwell Extra Bold".equals(fontName) || "Univers".equals(fontName)
						|| "CG Times".equals(fontName) || "Times New Roman Tur".equals(fontName)) {
					FontUtil.registerFont(book, new FontInfo(null, fontName, (byte) 0, "Times New Roman", null));
				} else if ("Courier".equals(fontName)) {
					FontUtil.registerFont(book, new FontInfo(null, fontName, (byte) 0, "Courier New", null));
				} else if ("\u65b0\u7d30\u660e\u9ad4".equals(fontName)) {
					FontUtil.registerFont(book, new FontInfo(null, fontName, (byte) 0, "PMingLiu", null));
				} else if ("\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af".equals(fontName)) {
					FontUtil.registerFont(book, new FontInfo(null, fontName, (byte) 0, "\u5b8b\u4f53", null));
				} else if ("Geneva".equals(fontName)) {
					FontUtil.registerFont(book, new FontInfo(null, fontName, (byte) 0, "Arial", null));
				} else if ("Scottish Executive".equals(fontName) || "Math1Mono".equals(fontName)) {
					FontUtil.registerFont(book, new FontInfo(null, fontName, (byte) 0, "Symbol", null));
				} else if ("PanRoman".equals(fontName) || "MS Outlook".equals(fontName)) {
					FontUtil.registerFont(book, new FontInfo(null, fontName, (byte) 0, "Wingdings", null));
				} else if ("TITUS Cyberbit Basic".equals(fontName)) {
					FontUtil.registerFont(book, new FontInfo(null, fontName, (byte) 0, "Tahoma", null));
				} else if ("Script".equals(fontName)) {
					FontUtil.registerFont(book, new FontInfo(null, fontName, (byte) 0, "Script MT Bold", null));
				} else {
					FontUtil.registerFont(book, new FontInfo(null, fontName, (byte) 0, null, null));
				}
				if (fontName != null && fontName.length() > 0) {
					if (FontMetricsUtil.isAsianFont(fontName)) {
						dcellattr.hasAsiaName = true;
						dcellattr.asianame = fontName;
					}
					dcellattr.hasEnName = true;
					dcellattr.enname = fontName;
				}
				// Size goes through FontSizeUtils.toFontSize, with 11 when the text is not a
				// number; without a Size attribute the size is 10.
				String sizeText = child.attributeValue("Size");
				if (sizeText != null) {
					dcellattr.hasSize = true;
					dcellattr.size = FontSizeUtils.toFontSize(NumberUtil2.parseFloatOr(sizeText, 11.0f));
				} else {
					if ("Swiss".equalsIgnoreCase(family)) {
					}
					dcellattr.hasSize = true;
					dcellattr.size = 10.0F;
				}
				String colorText = child.attributeValue("Color");
				if (colorText != null) {
					dcellattr.hasFGround = true;
					dcellattr.fontColor = HtmlUtils.parseColor(colorText);
				} else if (dcellattr.hasFGround) {
					dcellattr.hasFGround = false;
					dcellattr.fontColor = null;
				}
				String bold = child.attributeValue("Bold");
				if ("1".equalsIgnoreCase(bold)) {
					dcellattr.isBold = true;
					dcellattr.setBold(true);
				} else if (dcellattr.isBold) {
					dcellattr.isBold = false;
					dcellattr.setBold(false);
				}
				String italic = child.attributeValue("Italic");
				if ("1".equalsIgnoreCase(italic)) {
					dcellattr.isItalic = true;
					dcellattr.setItalic(true);
				} else if (dcellattr.isItalic) {
					dcellattr.isItalic = false;
					dcellattr.setItalic(false);
				}
				String strike = child.attributeValue("StrikeThrough");
				if ("1".equalsIgnoreCase(strike)) {
					dcellattr.hasDelLine = true;
					dcellattr.delLineType = 1;
				} else if (dcellattr.hasDelLine) {
					dcellattr.hasDelLine = false;
					dcellattr.delLineType = 0;
				}
				String vertiaclAlign = child.attributeValue("VerticalAlign");
				if (vertiaclAlign != null && "Superscript".equalsIgnoreCase(vertiaclAlign)) {
					dcellattr.hasSupSub = true;
					dcellattr.supSub = 1;
				} else if (vertiaclAlign != null && "Subscript".equalsIgnoreCase(vertiaclAlign)) {
					dcellattr.hasSupSub = true;
					dcellattr.supSub = 2;
				} else if (dcellattr.hasSupSub) {
					dcellattr.hasSupSub = false;
					dcellattr.supSub = 0;
				}
				// The underline color copies the font color, so a style without Color ends up with
				// no underline color; the check after this block also ensures that.
				String underLine = child.attributeValue("Underline");
				if (underLine != null) {
					if ("Single".equalsIgnoreCase(underLine) || "SingleAccounting".equalsIgnoreCase(underLine)) {
						dcellattr.hasUType = true;
						dcellattr.underLineType = 2;
						if (dcellattr.hasFGround) {
							dcellattr.hasUColor = true;
							dcellattr.underLineColor = dcellattr.fontColor;
						}
					} else if ("Double".equalsIgnoreCase(underLine) || "DoubleAccounting".equalsIgnoreCase(underLine)) {
						dcellattr.hasUType = true;
						dcellattr.underLineType = 3;
						if (dcellattr.hasFGround) {
							dcellattr.hasUColor = true;
							dcellattr.underLineColor = dcellattr.fontColor;
						}
					}
				} else if (dcellattr.hasUType) {
					dcellattr.hasUType = false;
					dcellattr.underLineType = 0;
					if (dcellattr.hasUColor) {
						dcellattr.hasUColor = false;
						dcellattr.underLineColor = null;
					}
				}
				if (!dcellattr.hasFGround && dcellattr.hasUColor) {
					dcellattr.hasUColor = false;
					dcellattr.underLineColor = null;
				}
			} else if ("Interior".equalsIgnoreCase(tagName)) {
				String colorText = child.attributeValue("Color");
				Color color = null;
				if (colorText != null) {
					color = HtmlUtils.parseColor(colorText);
				}
				String pattern = child.attributeValue("Pattern");
				int fillpattern = -1;
				if (pattern != null) {
					fillpattern = parsePattern(pattern);
				}
				colorText = child.attributeValue("PatternColor");
				Color patternColor = null;
				if (colorText != null) {
					patternColor = HtmlUtils.parseColor(colorText);
				}
				int fillAttributeIndex = -1;
				// A known Pattern gives a pattern fill of PatternColor over Color. Otherwise Color
				// alone gives a solid fill, and with neither the fill is left unchanged.
				if (fillpattern == -1) {
					if (color != null) {
						fillAttributeIndex = FillPaintKit.setSolidFill(sharedLib, 268435479, -1, false, -1, color, 0);
					}
				} else {
					fillAttributeIndex = FillPaintKit.setPatternFill(sharedLib, 268435479, -1, fillpattern, -1,
							patternColor, -1, color, 0);
				}
				if (fillAttributeIndex > 0) {
					dcellattr.hasFillEffect = true;
					dcellattr.fillIndex = fillAttributeIndex;
				}
			} else if ("NumberFormat".equalsIgnoreCase(tagName)) {
				String fmt = child.attributeValue("Format");
				if (fmt != null) {
					applyNumberFormat(dcellattr, fmt);
					numformSet = true;
				}
				// nubmerSysIdxSet records that a NumberFormat element was present; together with
				// numformSet, it lets a NumberFormat without Format drop the parent's format after
				// the loop.
				nubmerSysIdxSet = true;
			} else if ("Protection".equalsIgnoreCase(tagName)) {
				// Only Protected 0 unlocks the cell and only HideFormula 1 hides the formula;
				// other values keep the parent's setting.
				String protectVal = child.attributeValue("Protected");
				if (protectVal != null && "0".equalsIgnoreCase(protectVal)) {
					dcellattr.hasLocked = true;
					dcellattr.isLocked = false;
				}
				protectVal = child.attributeValue("HideFormula");
				if (protectVal != null && "1".equalsIgnoreCase(protectVal)) {
					dcellattr.hasHidden = true;
					dcellattr.isHidden = true;
				}
			}
		}
		if (nubmerSysIdxSet && !numformSet && dcellattr.hasNumber) {
			dcellattr.hasNumber = false;
			dcellattr.numberIndex = 0;
			dcellattr.numberFormat = null;
		}
		int tmpAttrIndex = attrManager.getAttrIndex(dcellattr);
		String id = tagStyle.attributeValue("ID");
		styleIds.put(id, tmpAttrIndex);
		// The Default style's index also goes to metaSheet (1, 2).
		if ("Default".equalsIgnoreCase(id) && tmpAttrIndex > 0) {
			metaSheet.setCellObjectForFC(1, 2, Integer.valueOf(tmpAttrIndex));
			workBook.setBookAttr(dcellattr);
		}
	}

	/**
	 * Starts a new style map, reads every Style child in order, and stores the collected custom
	 * number formats as one metaSheet row.
	 */
	private void readStyles(Element tagStyles) throws Exception {
		styleIds = new Hashtable<>();
		List children = tagStyles.elements();
		if (children == null) {
			return;
		}
		Element child;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null) {
				readStyle(child);
			}
		}
		if (numberFormats != null && numberFormats.size() > 0) {
			metaSheet.setSingleRowObjectForFC(22, numberFormats.toArray());
		}
	}

	/**
	 * Maps cached error text to an error object by substring, testing NULL first; text that
	 * matches none also gives #NULL!.
	 */
	private FormulaCommonError parseFormulaError(String data) {
		if (data.indexOf("NULL") != -1) {
			return FormulaCommonError.getError("#NULL!");
		} else if (data.indexOf("DIV") != -1) {
			return FormulaCommonError.getError("#DIV/0!");
		} else if (data.indexOf("VALUE") != -1) {
			return FormulaCommonError.getError("#VALUE!");
		} else if (data.indexOf("REF") != -1) {
			return FormulaCommonError.getError("#REF!");
		} else if (data.indexOf("NAME") != -1) {
			return FormulaCommonError.getError("#NAME?");
		} else if (data.indexOf("NUM") != -1) {
			return FormulaCommonError.getError("#NUM!");
		} else if (data.indexOf("N/A") != -1) {
			return FormulaCommonError.getError("#N/A");
		}
		return FormulaCommonError.getError("#NULL!");
	}

	/**
	 * Reads one SupBook element of ExcelWorkbook, and stores nothing unless it has an Xct child.
	 * Path or Library registers the book through addExternalBook, and a blank one stops reading.
	 * SheetName children seen before the first Xct become the sheet list in slot 3 of the book's
	 * header row. Each Xct is read by readExternalName. At the end, slot 4 of the header holds the
	 * number of rows used, header included, and slot 5 holds FALSE.
	 */
	private void readSupBook(Element tagSupBook) throws Exception {
		Boolean examData = Boolean.FALSE;
		List children = tagSupBook.elements();
		if (children == null) {
			externSheet.setCellObjectForFC(externRowIndex, 4, Integer.valueOf(1));
			externSheet.setCellObjectForFC(externRowIndex, 5, examData);
			return;
		}
		boolean hasExternal = false;
		Element child;
		String tagName;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null && "Xct".equalsIgnoreCase(child.getName())) {
				hasExternal = true;
				break;
			}
		}
		if (!hasExternal) {
			return;
		}
		Vector sheetNames = null;
		xctCount = 0;
		int startRow = 0;
		boolean started = false;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null) {
				tagName = child.getName();
				if ("Path".equalsIgnoreCase(tagName) || "Library".equalsIgnoreCase(tagName)) {
					if (child.getText().trim().length() == 0) {
						return;
					}
					addExternalBook(child.getText());
				} else if ("Dll".equalsIgnoreCase(tagName) || "ExternName".equalsIgnoreCase(tagName)) {
				} else if ("SheetName".equalsIgnoreCase(tagName)) {
					if (sheetNames == null) {
						sheetNames = new Vector<>();
					}
					sheetNames.add(child.getText());
				} else if ("Xct".equalsIgnoreCase(tagName)) {
					// The first Xct fixes the header row and moves externRowIndex past it, so the
					// cached rows follow the header.
					if (!started) {
						if (sheetNames != null) {
							String[] sNames = new String[sheetNames.size()];
							for (int j = sheetNames.size() - 1; j >= 0; j--) {
								sNames[j] = (String) sheetNames.elementAt(j);
							}
							externSheet.setCellObjectForFC(externRowIndex, 3, sNames);
						} else {
							externSheet.setCellObjectForFC(externRowIndex, 3, new String[0]);
						}
						startRow = externRowIndex;
						externRowIndex = startRow + 1;
						started = true;
					}
					readExternalName(child, startRow);
				}
			}
		}
		if (externSheet != null) {
			externSheet.setCellObjectForFC(startRow, 4, Integer.valueOf(externRowIndex - startRow));
			externSheet.setCellObjectForFC(startRow, 5, examData);
		}
	}

	/**
	 * Finds this sheet's DataBase, Criteria and Extract names among the Name objects in metaSheet
	 * row 21, scanning from the last one. The scan stops at DataBase, so names stored before it
	 * are not examined. An advanced filter is set only if Criteria was found; otherwise the filter
	 * rows return to -1 even when DataBase was found. Name sheet ids are the 1-based numbers given
	 * in readWorkbookSheets.
	 */
	private void readFilterDatabase() throws Exception {
		int startRow, endRow, startCol, endCol;
		CellRange databaseRange = null;
		CellRange criteriaRange = null;
		CellRange extractRange = null;
		boolean hasCriteria = false;
		for (int i = metaSheet.getRowDataLength(21) - 1; i >= 0; i--) {
			DefinedName name = (DefinedName) metaSheet.getCellObjectForFC(21, i);
			if (name == null || name.getSheetID() != sheet.getID()) {
				continue;
			}
			CellReference[] addr = name.getAddress(sheet);
			if (addr == null || addr.length == 0) {
				continue;
			}
			startRow = addr[0].startRow;
			endRow = addr[0].endRow;
			startCol = addr[0].startCol;
			endCol = addr[0].endCol;
			if ("DataBase".equalsIgnoreCase(name.getRangeName())) {
				databaseRange = new CellRange(startRow, endRow, startCol, endCol);
				filterFirstRow = startRow;
				filterLastRow = endRow;
				break;
			} else if ("Criteria".equalsIgnoreCase(name.getRangeName())) {
				criteriaRange = new CellRange(startRow, endRow, startCol, endCol);
				hasCriteria = true;
			} else if ("Extract".equalsIgnoreCase(name.getRangeName())) {
				extractRange = new CellRange(startRow, endRow, startCol, endCol);
			}
		}
		if (hasCriteria) {
			FilterRangeSet frs = new FilterRangeSet(databaseRange, criteriaRange, extractRange);
			frs.setAdvancedFilter(new AdvancedFilter());
			sheet.setAdvancedFilter(frs);
		} else {
			filterFirstRow = -1;
			filterLastRow = -1;
		}
	}

	/**
	 * Reads the Table element of a worksheet: sheet size, default column width and row height,
	 * sheet style, then the Column and Row children in order. DefaultColumnWidth and
	 * DefaultRowHeight are in points; the raw values go to aux cells (201, 7) and (201, 6), and
	 * pixel values are used for the sheet and rows.
	 */
	private void readTable(Element tagTable) throws Exception {
		String val = tagTable.attributeValue("ExpandedColumnCount");
		int column = NumberUtil2.parseInt(val, 0);
		val = tagTable.attributeValue("ExpandedRowCount");
		int row = NumberUtil2.parseInt(val, 0);
		sheet.setCellForRead(row, column, null);
		val = tagTable.attributeValue("DefaultColumnWidth");
		double width = NumberUtil2.parseDouble(val, -1.0);
		if (width > -1.0) {
			auxSheet.setCellObjectForFC(201, 7, Double.valueOf(width));
			defaultColumnWidth = NumberUtil.pointToPixel(width);
			sheet.setDefaultColumnWidth((int) defaultColumnWidth);
		} else if (workBook.defAttr != null && "Arial".equals(workBook.defAttr.enname)) {
			if (defaultColumnWidth != 64.0 && workBook.defAttr.size == 10.0F) {
				defaultColumnWidth = 64.0;
				sheet.setDefaultColumnWidth(64);
				auxSheet.setCellObjectForFC(201, 7, Double.valueOf(NumberUtil.convert(defaultColumnWidth)));
			} else if (defaultColumnWidth != 80.0 && workBook.defAttr.size == 12.0F) {
				defaultColumnWidth = 80.0;
				sheet.setDefaultColumnWidth(80);
				auxSheet.setCellObjectForFC(201, 7, Double.valueOf(NumberUtil.convert(defaultColumnWidth)));
			}
		}
		val = tagTable.attributeValue("DefaultRowHeight");
		double height = NumberUtil2.parseDouble(val, -1.0);
		if (height > -1.0) {
			auxSheet.setCellObjectForFC(201, 6, Double.valueOf(height));
			defaultRowHeight = (int) NumberUtil.pointToPixel(height);
		} else {
			defaultRowHeight = workBook.getDefaultRowHeight();
		}
		cellReader.setDefaultLineWidth(defaultRowHeight);
		val = tagTable.attributeValue("StyleID");
		if (val != null) {
			int styleAttrIndex = styleIds.get(val).intValue();
			if (styleAttrIndex != -1) {
				sheet.setAttrIndex(styleAttrIndex);
			}
		}
		List children = tagTable.elements();
		if (children == null) {
			return;
		}
		// The cursor starts at 0, so the first Row or Column without Index is number 1.
		currentColumn = 0;
		currentRow = 0;
		Element child;
		String tagName;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null) {
				tagName = child.getName();
				if ("Column".equalsIgnoreCase(tagName)) {
					readColumn(child);
				}
				if ("Row".equalsIgnoreCase(tagName)) {
					readRow(child);
				}
			}
		}
	}

	/**
	 * Returns the formula for a 0-based cell: a clone of the newest array formula whose range
	 * contains it, else the formula already in the cell, else null. Cells inside an array range
	 * thus get the array formula even without a Formula attribute.
	 */
	private Formula findFormulaAt(int row, int col) {
		if (formulaRanges != null) {
			for (int i = formulaRanges.size() - 1; i >= 0; i--) {
				int[] rc = formulaRanges.elementAt(i);
				if (row >= rc[0] && row <= rc[2] && col >= rc[1] && col <= rc[3]) {
					return (Formula) placeholder.elementAt(i).clone();
				}
			}
		}
		CellModel c = sheet.getCell(row, col);
		if (c != null) {
			Object value = c.getCellValue();
			if (value instanceof Formula) {
				return (Formula) value;
			}
		}
		return null;
	}

	/**
	 * Reads the palette, then each child in document order, so Styles must come before the
	 * Worksheet elements. sheetIndex starts at 1 and counts Worksheet children. The headers and
	 * footers of all sheets are built in one pass at the end.
	 */
	private void readWorkbook(Element tagWookbook) throws Exception {
		List children = tagWookbook.elements();
		if (children == null) {
			return;
		}
		readPalette(tagWookbook);
		sheetIndex = 1;
		Element child;
		String tagName;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null) {
				tagName = child.getName();
				if ("DocumentProperties".equalsIgnoreCase(tagName)) {
					readDocumentProperties(child);
				} else if ("ExcelWorkbook".equalsIgnoreCase(tagName)) {
					readExcelWorkbook(child);
				} else if ("Styles".equalsIgnoreCase(tagName)) {
					readStyles(child);
				} else if ("Names".equalsIgnoreCase(tagName)) {
					readNamedRanges(child, -1);
				} else if ("Worksheet".equalsIgnoreCase(tagName)) {
					readWorksheet(child);
					sheetIndex++;
				}
			}
		}
		if (hasHeaderFooter) {
			HeaderFooterBuilder builder = new HeaderFooterBuilder(workBook);
			builder.build(headerFooterText, null, null);
			builder.release();
		}
	}

	/**
	 * Maps a Horizontal value to 1..8, ignoring case; an unknown or missing value gives -1.
	 */
	private int parseHorizontalAlign(String data) {
		if ("Left".equalsIgnoreCase(data)) {
			return 1;
		} else if ("Center".equalsIgnoreCase(data)) {
			return 2;
		} else if ("Right".equalsIgnoreCase(data)) {
			return 3;
		} else if ("Fill".equalsIgnoreCase(data)) {
			return 4;
		} else if ("Justify".equalsIgnoreCase(data)) {
			return 5;
		} else if ("CenterAcrossSelection".equalsIgnoreCase(data)) {
			return 6;
		} else if ("Distributed".equalsIgnoreCase(data)) {
			return 7;
		} else if ("JustifyDistributed".equalsIgnoreCase(data)) {
			return 8;
		}
		return -1;
	}

	/**
	 * Reads one Worksheet into the sheet at sheetIndex - 1. Per-sheet state is reset first. The
	 * filter database is found before the table so readRow can flag filtered rows, and data tables
	 * are registered before the other children. Afterwards the collected ids go to fixed aux
	 * cells: data tables to (210, 14), validations to (210, 10), conditional formats to (210, 7)
	 * and merges to (201, 17). Hidden filter rows and shape ids are saved last.
	 */
	private void readWorksheet(Element tagWorksheet) throws Exception {
		sheet = (Sheet) workBook.getSheetVector().elementAt(sheetIndex - 1);
		if (sheet == null) {
			return;
		}
		auxSheet = sheet.getAuxSheet();
		// The settings row is the settings sheet's max row, never below 2, and the aux sheet keeps
		// it at (201, 42).
		settingsRow = settingsSheet.getMaxRow();
		if (settingsRow < 2) {
			settingsRow = 2;
		}
		auxSheet.setDoorsUnit(201, 42, Integer.valueOf(settingsRow));
		settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.RECORD_TYPE, Byte.valueOf((byte) 2));
		settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.RECORD_STATE, Byte.valueOf((byte) 0));
		pageFlags = 0;
		if (cellReader == null) {
			cellReader = new CellRecordReader(attrManager);
		}
		cellReader.bindSheet(sheet);
		wpDoc = null;
		defaultColumnWidth = sheet.getGlobalColumnWidth();
		filterFirstRow = -1;
		filterLastRow = -1;
		readFilterDatabase();
		List children = tagWorksheet.elements();
		if (children == null) {
			return;
		}
		readDataTables(children);
		Element child;
		String tagName;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null) {
				tagName = child.getName();
				if ("Table".equalsIgnoreCase(tagName)) {
					readTable(child);
					cellReader.removeDatabaseName(sheet.getParent(), sheet.getID(), metaSheet);
				} else if ("WorksheetOptions".equalsIgnoreCase(tagName)) {
					readWorksheetOptions(child);
				} else if ("AutoFilter".equalsIgnoreCase(tagName)) {
					readAutoFilter(child);
				} else if ("PageBreaks".equalsIgnoreCase(tagName)) {
					readPageBreaks(child);
				} else if ("DataValidation".equalsIgnoreCase(tagName)) {
					readDataValidation(child);
				} else if ("ConditionalFormatting".equalsIgnoreCase(tagName)) {
					readConditionalFormats(child);
				}
			}
		}
		// Each entry of cellReader.recordedRanges is wrapped in a one-slot row, and the row ids
		// are kept in document order.
		Vector tableInfo = cellReader.recordedRanges;
		if (tableInfo != null) {
			int dataTableInfoCount = tableInfo.size();
			int[] dataTableInfoRows = new int[dataTableInfoCount];
			for (int i = dataTableInfoCount - 1; i >= 0; i--) {
				dataTableInfoRows[i] = auxSheet.setSingleRowObject(new Object[] { tableInfo.elementAt(i) });
			}
			if (dataTableInfoCount > 0) {
				auxSheet.setCellObjectForFC(210, 14, dataTableInfoRows);
			}
			dataTableRanges.clear();
			dataTableRanges = null;
		}
		// Array formulas are dropped here, so ranges from this sheet are not matched while the
		// next sheet is read.
		if (placeholder != null) {
			placeholder.clear();
			placeholder = null;
			formulaRanges.clear();
			formulaRanges = null;
		}
		if (validationIds != null && validationIds.size() > 0) {
			auxSheet.setCellObjectForFC(210, 10, validationIds.toArray());
			validationIds.clear();
			validationIds = null;
		}
		if (conditionalIds != null) {
			auxSheet.setCellObjectForFC(210, 7, conditionalIds.toArray());
			conditionalIds.clear();
			conditionalIds = null;
		}
		if (mergeRanges != null && mergeRanges.size() > 0) {
			BasicRange[] mergeAreas = new BasicRange[mergeRanges.size()];
			auxSheet.setCellObjectForFC(201, 17, mergeRanges.toArray(mergeAreas));
			mergeRanges.clear();
			mergeRanges = null;
		}
		if (circular) {
			sheet.setCircularFlag(true);
		}
		if (filterFirstRow != -1 && filterLastRow != -1) {
			writeHiddenRows();
		}
		SSShapeObjectManager ssShapeObjMgr = (SSShapeObjectManager) sheet.getShapeModel();
		ssShapeObjMgr.saveObjectIds();
	}

	/**
	 * Counts the Worksheet elements and remembers each one's Name and Names child, then creates
	 * the book. Mode 1 uses createBook and mode 2 uses createBookForImport; after either, the
	 * sheets are named and the per-sheet names are read with 1-based sheet ids. Mode 3 creates the
	 * book for import but returns before naming, and other modes create nothing.
	 */
	private void readWorkbookSheets(Element tagWorkbook, int importMode) throws Exception {
		List children = tagWorkbook.elements();
		if (children == null) {
			return;
		}
		Vector sheetNames = new Vector<>();
		Vector namesElementArray = new Vector<>();
		Element child;
		Node node;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null && "Worksheet".equalsIgnoreCase(child.getName())) {
				sheetCount++;
				sheetNames.add(child.attributeValue("Name"));
				node = HtmlUtils.findChildNode(child, "Names");
				namesElementArray.add((node != null) ? (Element) node : null);
			}
		}
		DoorsWorkbook newBook;
		if (importMode == 1) {
			newBook = DoorsRegistry.createBook(docPath, sheetCount, true);
		} else if (importMode == 2) {
			newBook = DoorsRegistry.createBookForImport(docPath, sheetCount);
		} else {
			if (importMode == 3) {
				book = DoorsRegistry.createBookForImport(docPath, sheetCount);
				workBook = (WorkBook) book.getDocumentInfo();
			}
			return;
		}
		book = newBook;
		workBook = (WorkBook) newBook.getDocumentInfo();
		metaSheet = workBook.getDoorsSheet(0);
		workBook.setRCFlag(true);
		Vector<Worksheet> sheetVector = workBook.getSheetVector();
		for (int i = 0; i < sheetCount; i++) {
			sheet = (Sheet) sheetVector.elementAt(i);
			if (sheet != null) {
				// The name is also stored in aux cell (201, 2), where addHyperLink reads it.
				sheet.getAuxSheet().setCellObjectForFC(201, 2, sheetNames.elementAt(i));
				sheet.setName((String) sheetNames.elementAt(i));
			}
		}
		for (int i = 0; i < sheetCount; i++) {
			readNamedRanges((Element) namesElementArray.elementAt(i), i + 1);
		}
	}

	/**
	 * Reads WorksheetOptions into a 17-slot view record, pane records, visibility, tab color and
	 * print settings. Children are read in order, and some depend on earlier ones: FreezePanes,
	 * TopRowVisible and LeftColumnVisible must come before the splits, and ShowPageBreakZoom
	 * before PageBreakZoom. The view record is stored, the panes attach to its row, its id goes to
	 * aux (210, 1), and pageFlags and the margin maxima are written to the settings row.
	 */
	private void readWorksheetOptions(Element tagOptions) throws Exception {
		Boolean examData = Boolean.FALSE;
		Boolean trueData = Boolean.TRUE;
		List children = tagOptions.elements();
		if (children == null) {
			return;
		}
		Integer nullInt = ColorUtil.INT_0;
		Object[] view = new Object[17];
		view[3] = trueData;
		view[5] = trueData;
		view[6] = examData;
		view[7] = nullInt;
		view[8] = examData;
		view[9] = trueData;
		view[12] = nullInt;
		Element paneNode = null;
		int topRow = 0;
		int leftColumn = 0;
		int row = 0;
		int column = 0;
		boolean frozen = false;
		boolean isPrint = false;
		float fSplitVertical = 0.0F;
		float fSplitHorizontal = 0.0F;
		Element child;
		String tagName;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			tagName = child.getName();
			if ("Selected".equalsIgnoreCase(tagName)) {
				// Selected adds this sheet, 0-based, to the selected sheet array made by
				// readExcelWorkbook. Sheet 1 goes to slot 0 and other sheets to the first zero
				// slot after it; for example, sheet 3 with the array [1, 0, 0] gives [1, 2, 0].
				int[] selected = (int[]) metaSheet.getCellObjectForFC(11, 1);
				if (selected != null) {
					int[] selectedSheets = (int[]) metaSheet.getCellObjectForFC(selected[0], 6);
					if (selectedSheets != null) {
						int id = sheet.getID();
						if (id == 1) {
							id--;
							selectedSheets[0] = id;
						} else if (selectedSheets.length > 1) {
							for (int k = 1; k < selectedSheets.length; k++) {
								if (selectedSheets[k] == 0) {
									id--;
									selectedSheets[k] = id;
									break;
								}
							}
						}
						metaSheet.setCellObjectForFC(selected[0], 6, selectedSheets);
					}
				}
			} else if ("Visible".equalsIgnoreCase(tagName)) {
				if ("SheetHidden".equalsIgnoreCase(child.getText())) {
					// Hidden and very hidden sheets store different values in aux cell (201, 4);
					// other values leave the sheet visible.
					auxSheet.setCellObjectForFC(201, 4, Integer.valueOf(4));
				} else if ("SheetVeryHidden".equalsIgnoreCase(child.getText())) {
					auxSheet.setCellObjectForFC(201, 4, Integer.valueOf(12));
				}
			} else if ("TopRowVisible".equalsIgnoreCase(tagName)) {
				// Integer.valueOf throws on non-numeric text here and for LeftColumnVisible.
				topRow = Integer.valueOf(child.getText());
			} else if ("LeftColumnVisible".equalsIgnoreCase(tagName)) {
				leftColumn = Integer.valueOf(child.getText());
			} else if ("Zoom".equalsIgnoreCase(tagName)) {
				// Zoom is in percent: 10 to 400 gives 0.1 to 4.0 and anything else 1.0;
				// PageBreakZoom uses the same range and falls back to 0.6.
				int id = NumberUtil2.parseInt(child.getText(), 100);
				if (id > 9 && id < 401) {
					view[11] = id / 100.0F;
				} else {
					view[11] = 1.0F;
				}
			} else if ("ShowPageBreakZoom".equalsIgnoreCase(tagName)) {
				view[8] = trueData;
			} else if ("PageBreakZoom".equalsIgnoreCase(tagName)) {
				if (view[8] == trueData) {
					int id = NumberUtil2.parseInt(child.getText(), 100);
					if (id > 9 && id < 401) {
						view[10] = id / 100.0F;
					} else {
						view[10] = 0.6F;
					}
				}
			} else if ("DoNotDisplayHeadings".equalsIgnoreCase(tagName)) {
				view[5] = examData;
			} else if ("DoNotDisplayZeros".equalsIgnoreCase(tagName)) {
				view[9] = examData;
			} else if ("DisplayFormulas".equalsIgnoreCase(tagName)) {
				view[6] = trueData;
			} else if ("DoNotDisplayGridlines".equalsIgnoreCase(tagName)) {
				view[3] = examData;
			} else if ("PageSetup".equalsIgnoreCase(tagName)) {
				readHeaderFooter(child);
			} else if ("FitToPage".equalsIgnoreCase(tagName)) {
				isPrint = true;
			} else if ("Print".equalsIgnoreCase(tagName)) {
				readPrintOptions(child);
			} else if ("TabColorIndex".equalsIgnoreCase(tagName)) {
				// Color indexes are reduced by 8 to reach paletteColors, so index 10 uses palette
				// entry 2 and the default 9 uses entry 1; indexes out of range are ignored.
				int id = NumberUtil2.parseInt(child.getText(), 9) - 8;
				if (id >= 0 && id < paletteColors.length) {
					auxSheet.setCellObjectForFC(201, 27, Integer.valueOf(paletteColors[id].getRGB()));
				}
			} else if ("GridlineColorIndex".equalsIgnoreCase(tagName)) {
				int id = NumberUtil2.parseInt(child.getText(), 9) - 8;
				if (id >= 0 && id < paletteColors.length) {
					view[4] = paletteColors[id].getRGB();
				}
			} else if ("GridlineColor".equalsIgnoreCase(tagName)) {
				// GridlineColor is used only when GridlineColorIndex did not set the color first.
				if (view[4] == null) {
					view[4] = HtmlUtils.parseColor(child.getText()).getRGB();
				}
			} else if ("FreezePanes".equals(tagName) || "FrozenNoSplit".equalsIgnoreCase(tagName)) {
				frozen = true;
			} else if ("SplitHorizontal".equalsIgnoreCase(tagName)) {
				float fValue = NumberUtil2.parseFloatOr(child.getText(), 0.0f);
				// A frozen split is a row or column count offset by the top row or left column;
				// otherwise the value is divided by 20, so SplitHorizontal 300 gives 15.0.
				fSplitHorizontal = frozen ? (fValue + topRow) : (fValue / 20.0F);
				view[1] = fSplitHorizontal;
			} else if ("SplitVertical".equalsIgnoreCase(tagName)) {
				float fValue = NumberUtil2.parseFloatOr(child.getText(), 0.0f);
				fSplitVertical = frozen ? (fValue + leftColumn) : (fValue / 20.0F);
				view[0] = fSplitVertical;
			} else if ("TopRowBottomPane".equalsIgnoreCase(tagName)) {
				row = NumberUtil2.parseInt(child.getText(), 0);
			} else if ("LeftColumnRightPane".equalsIgnoreCase(tagName)) {
				column = NumberUtil2.parseInt(child.getText(), 0);
			} else if ("ActivePane".equalsIgnoreCase(tagName)) {
				int id = NumberUtil2.parseInt(child.getText(), 3);
				// Pane numbers 0 and 3 are swapped, as in collectPanes.
				if (id == 0) {
					id = 3;
				} else if (id == 3) {
					id = 0;
				}
				view[2] = id;
			} else if ("Panes".equalsIgnoreCase(tagName)) {
				paneNode = child;
			}
		}

		view[12] = 0;
		// Split state: both directions give 12 when frozen and 3 otherwise, vertical only gives 8
		// or 2, horizontal only gives 4 or 1, and none gives 0.
		if (fSplitVertical > 0.0F && fSplitHorizontal > 0.0F) {
			view[7] = frozen ? 12 : 3;
		} else if (fSplitVertical > 0.0F) {
			view[7] = frozen ? 8 : 2;
		} else if (fSplitHorizontal > 0.0F) {
			view[7] = frozen ? 4 : 1;
		} else {
			view[7] = 0;
		}
		int viewIndex = auxSheet.setSingleRowObject(view);

		if (paneNode != null) {
			collectPanes(paneNode, topRow, leftColumn, row, column, frozen, viewIndex);
		}
		auxSheet.setCellObjectForFC(210, 1, new int[] { viewIndex });
		pageFlags = isPrint ? pageFlags | 4 : pageFlags & ~4;
		settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.PAGE_FLAGS, Integer.valueOf(pageFlags));

		if (headerFooterText != null) {
			if (headerFooterText[0][sheetIndex - 1] == null && headerFooterText[1][sheetIndex - 1] == null) {
				// no header or footer on this sheet: clear the margins
				maxBottomMargin = 0.0;
				maxTopMargin = 0.0;
			}
		} else {
			maxBottomMargin = 0.0;
			maxTopMargin = 0.0;
		}
		settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.MAX_TOP_MARGIN, NumberUtil.fromInches(maxTopMargin));
		settingsSheet.setDoorsUnit(settingsRow, DoorsUnitUtil.MAX_BOTTOM_MARGIN, NumberUtil.fromInches(maxBottomMargin));
	}

	private int parsePattern(String data) {
		String patten = data.trim();
		if ("Gray50".equals(patten)) {
			return 1;
		}
		if ("Gray25".equals(patten)) {
			return 24;
		}
		if ("Gray75".equals(patten)) {
			return 17;
		}
		if ("Gray125".equals(patten)) {
			return 16;
		}
		if ("Gray0625".equals(patten)) {
			return 8;
		}
		if ("HorzStripe".equals(patten)) {
			return 43;
		}
		if ("VertStripe".equals(patten)) {
			return 35;
		}
		if ("ReverseDiagStripe".equals(patten)) {
			return 18;
		}
		if ("DiagStripe".equals(patten)) {
			return 26;
		}
		if ("DiagCross".equals(patten)) {
			return 23;
		}
		if ("ThickDiagCross".equals(patten)) {
			return 38;
		}
		if ("ThinHorzStripe".equals(patten)) {
			return 11;
		}
		if ("ThinVertStripe".equals(patten)) {
			return 3;
		}
		if ("ThinReverseDiagStripe".equals(patten)) {
			return 2;
		}
		if ("ThinDiagStripe".equals(patten)) {
			return 10;
		}
		if ("ThinHorzCross".equals(patten)) {
			return 7;
		}
		if ("ThinDiagCross".equals(patten)) {
			return 32;
		}
		return -1;
	}

	/**
	 * Reads one Xct element: SheetIndex, Count and the Crn cached rows. Its sheet number and
	 * cached row count go into header row storePlace at slots xctCount * 3 + 6 and + 7, so the
	 * second Xct uses slots 9 and 10. If SheetIndex arrives while Count is still 0, the pair is
	 * written at once with a zero row count and the rest of the element is skipped.
	 */
	private void readExternalName(Element tagExt, int storePlace) throws Exception {
		List children = tagExt.elements();
		if (children == null) {
			return;
		}
		int startRow = externRowIndex;
		refEntries = null;
		int sheetNumber = 0;
		int count = 0;
		Element child;
		String tagName;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			tagName = child.getName();
			if ("Count".equalsIgnoreCase(tagName)) {
				count = NumberUtil2.parseInt(child.getText(), 0);
			} else if ("SheetIndex".equalsIgnoreCase(tagName)) {
				sheetNumber = NumberUtil2.parseInt(child.getText(), -1);
				if (count == 0) {
					externSheet.setCellObjectForFC(storePlace, xctCount * 3 + 6, Integer.valueOf(sheetNumber));
					externSheet.setCellObjectForFC(storePlace, xctCount * 3 + 6 + 1, ColorUtil.INT_0);
					xctCount++;
					return;
				}
			} else if ("Crn".equalsIgnoreCase(tagName)) {
				readCellValues(child);
			}
		}
		// The cached rows are written first, so the row count can be taken from how far
		// externRowIndex moved.
		if (refEntries != null) {
			flushExternRefs();
		}
		externSheet.setCellObjectForFC(storePlace, xctCount * 3 + 6, Integer.valueOf(sheetNumber));
		externSheet.setCellObjectForFC(storePlace, xctCount * 3 + 6 + 1, Integer.valueOf(externRowIndex - startRow));
		xctCount++;
	}

	/**
	 * Maps a Vertical value case-sensitively to 0..3, with Justify and Distributed both giving 3;
	 * anything else gives -1.
	 */
	private int parseVerticalAlign(String data) {
		if ("Top".equals(data)) {
			return 0;
		} else if ("Center".equals(data)) {
			return 1;
		} else if ("Bottom".equals(data)) {
			return 2;
		} else if ("Justify".equals(data) || "Distributed".equals(data)) {
			return 3;
		}
		return -1;
	}

	/**
	 * Sets the type, width and color of one side: 1 left, 2 right, 3 top, 4 bottom, 5 the RTop
	 * diagonal and 6 the LTop diagonal; other numbers do nothing.
	 */
	private void setBorderSide(int border, DCellAttr cellAttrs, int type, float width, Color color) {
		switch (border) {
		case 1:
			cellAttrs.hasLeftB = true;
			cellAttrs.lbType = type;
			cellAttrs.lbWidth = width;
			cellAttrs.lbColor = color;
			break;
		case 2:
			cellAttrs.hasRightB = true;
			cellAttrs.rbType = type;
			cellAttrs.rbWidth = width;
			cellAttrs.rbColor = color;
			break;
		case 3:
			cellAttrs.hasTopB = true;
			cellAttrs.tbType = type;
			cellAttrs.tbWidth = width;
			cellAttrs.tbColor = color;
			break;
		case 4:
			cellAttrs.hasBottomB = true;
			cellAttrs.bbType = type;
			cellAttrs.bbWidth = width;
			cellAttrs.bbColor = color;
			break;
		case 5:
			cellAttrs.hasRTopB = true;
			cellAttrs.rtbType = type;
			cellAttrs.rtbWidth = width;
			cellAttrs.rtbColor = color;
			break;
		case 6:
			cellAttrs.hasLTopB = true;
			cellAttrs.ltbType = type;
			cellAttrs.ltbWidth = width;
			cellAttrs.ltbColor = color;
			break;
		default:
			break;
		}
	}

	/**
	 * Starts from 56 colors copied from BitFlags.DEFAULT_PALETTE beginning at entry 8. It then
	 * overrides the entries named by Index (0..55) with their RGB from
	 * OfficeDocumentSettings/Colors. A Color element without children ends the scan, and a
	 * non-numeric Index throws.
	 */
	private void readPalette(Element tagWorkbook) throws Exception {
		paletteColors = new Color[56];
		System.arraycopy(BitFlags.DEFAULT_PALETTE, 8, paletteColors, 0, 56);
		Node tagSetting = HtmlUtils.findChildNode(tagWorkbook, "OfficeDocumentSettings");
		if (tagSetting == null) {
			return;
		}
		Node tagPalette = HtmlUtils.findChildNode(tagSetting, "Colors");
		if (tagPalette == null || tagPalette.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		List paletteNodes = ((Element) tagPalette).elements();
		if (paletteNodes == null) {
			return;
		}
		Element child;
		List childs;
		Element item;
		String tagName;
		Color tmpPaletteColor;
		for (int i = 0, size = paletteNodes.size(); i < size; i++) {
			child = (Element) paletteNodes.get(i);
			if (child == null || !"Color".equalsIgnoreCase(child.getName())) {
				continue;
			}
			childs = child.elements();
			if (childs == null) {
				return;
			}
			int id = -1;
			tmpPaletteColor = null;
			for (int j = 0, count = childs.size(); j < count; j++) {
				item = (Element) childs.get(j);
				if (item != null) {
					tagName = item.getName();
					if ("Index".equalsIgnoreCase(tagName)) {
						id = Integer.parseInt(item.getText());
					} else if ("RGB".equalsIgnoreCase(tagName)) {
						tmpPaletteColor = HtmlUtils.parseColor(item.getText());
					}
				}
			}
			if (id >= 0 && id < 56 && tmpPaletteColor != null) {
				paletteColors[id] = tmpPaletteColor;
			}
		}
	}

	/**
	 * Converts one Border element into a type and width for its side; the defaults are type 4 and
	 * width 0.5. Continuous without Weight is type 1; with Weight 1, 2 or 3 it is type 0 with
	 * 0.75, 1.5 or 2.25, and other weights give -1. Dot counts only with Weight 1 and otherwise
	 * falls to type -1. DashDot and SlantDashDot keep type 4, and Double is type 6 with width 0.5
	 * only for Weight 3. Position is case-sensitive, and unknown positions change nothing.
	 */
	private void applyBorder(DCellAttr cellAttrs, String side, String style, String weight, Color color) throws Exception {
		int type = 4;
		float width = 0.5F;
		if ("Continuous".equalsIgnoreCase(style)) {
			if (weight == null) {
				type = 1;
			} else {
				type = 0;
				if ("1".equalsIgnoreCase(weight)) {
					width = 0.75F;
				} else if ("2".equalsIgnoreCase(weight)) {
					width = 1.5F;
				} else if ("3".equalsIgnoreCase(weight)) {
					width = 2.25F;
				} else {
					width = -1.0F;
				}
			}
		} else if ("Dot".equalsIgnoreCase(style) && "1".equalsIgnoreCase(weight)) {
			type = 2;
		} else if ("Dash".equalsIgnoreCase(style)) {
			type = 3;
			if ("1".equalsIgnoreCase(weight)) {
				width = 0.75F;
			} else if ("2".equalsIgnoreCase(weight)) {
				width = 1.5F;
			} else {
				width = -1.0F;
			}
		} else if ("DashDot".equalsIgnoreCase(style)) {
			if ("1".equalsIgnoreCase(weight)) {
				width = 0.75F;
			} else if ("2".equalsIgnoreCase(weight)) {
				width = 1.5F;
			} else {
				width = -1.0F;
			}
		} else if ("DashDotDot".equalsIgnoreCase(style)) {
			type = 5;
			if ("1".equalsIgnoreCase(weight)) {
				width = 0.75F;
			} else if ("2".equalsIgnoreCase(weight)) {
				width = 1.5F;
			} else {
				width = -1.0F;
			}
		} else if ("SlantDashDot".equalsIgnoreCase(style)) {
			if ("2".equalsIgnoreCase(weight)) {
				width = 1.5F;
			} else {
				width = -1.0F;
			}
		} else if ("Double".equalsIgnoreCase(style)) {
			type = 6;
			if (!"3".equalsIgnoreCase(weight)) {
				width = -1.0F;
			}
		} else {
			type = -1;
			width = -1.0F;
		}
		if ("Bottom".equals(side)) {
			cellAttrs.hasBottomB = true;
			cellAttrs.bbType = type;
			cellAttrs.bbWidth = width;
			cellAttrs.bbColor = color;
		} else if ("Top".equals(side)) {
			cellAttrs.hasTopB = true;
			cellAttrs.tbType = type;
			cellAttrs.tbWidth = width;
			cellAttrs.tbColor = color;
		} else if ("Left".equals(side)) {
			cellAttrs.hasLeftB = true;
			cellAttrs.lbType = type;
			cellAttrs.lbWidth = width;
			cellAttrs.lbColor = color;
		} else if ("Right".equals(side)) {
			cellAttrs.hasRightB = true;
			cellAttrs.rbType = type;
			cellAttrs.rbWidth = width;
			cellAttrs.rbColor = color;
		} else if ("DiagonalLeft".equals(side)) {
			cellAttrs.hasLTopB = true;
			cellAttrs.ltbType = type;
			cellAttrs.ltbWidth = width;
			cellAttrs.ltbColor = color;
		} else if ("DiagonalRight".equals(side)) {
			cellAttrs.hasRTopB = true;
			cellAttrs.rtbType = type;
			cellAttrs.rtbWidth = width;
			cellAttrs.rtbColor = color;
		}
	}

	/**
	 * Resolves one reference relative to the current 0-based cell and replaces an end of -1 by the
	 * start; it returns null when the reference does not parse.
	 */
	private BasicRange parseSingleRange(String singleRangeStr) {
		CellReference r = ReferenceParser.parseReference(singleRangeStr, sheet, currentRow - 1, currentColumn - 1, true);
		if (r == null) {
			return null;
		}
		int startRow = r.startRow;
		int endRow = r.endRow;
		if (r.endRow == -1) {
			endRow = startRow;
		}
		int startColumn = r.startCol;
		int endColumn = r.endCol;
		if (r.endCol == -1) {
			endColumn = startColumn;
		}
		return new BasicRange(startRow, startColumn, endRow, endColumn);
	}

	/**
	 * Places a comment box by pixel offsets from cell (0, 0), with a fixed size of 128 by 80. The
	 * vertical offset adds a height for each row above the comment row, from the row header when
	 * present and defaultRowHeight otherwise, then subtracts 10, or becomes 1 when the sum is
	 * under 15; two rows of 19 pixels give 28. The horizontal offset starts at 15 and adds a width
	 * for each of the currentColumn columns scanned.
	 */
	private void placeCommentObject(SolidObject object) throws Exception {
		int i;
		HeaderItem rowHeader = null;
		int sumHei = 0;
		int sumWid = 15;
		boolean hide = false;
		CellModel rhCell;
		for (i = currentRow - 2; i >= 0; i--) {
			rowHeader = null;
			hide = false;
			rhCell = sheet.getCell(i - 1, -1);
			if (rhCell != null) {
				rowHeader = (HeaderItem) rhCell.getCellValue();
				if (rowHeader != null) {
					hide = rowHeader.isHide();
				}
			}
			if (!hide) {
				sumHei += (rowHeader != null) ? rowHeader.getRowHeight() : defaultRowHeight;
			}
		}
		if (sumHei < 15) {
			sumHei = 1;
		} else {
			sumHei -= 10;
		}
		for (i = currentColumn - 1; i >= 0; i--) {
			rowHeader = null;
			hide = false;
			rhCell = sheet.getCell(-1, i + 1);
			if (rhCell != null) {
				rowHeader = (HeaderItem) rhCell.getCellValue();
				if (rowHeader != null) {
					hide = rowHeader.isHide();
				}
			}
			if (!hide) {
				sumWid = (int) (sumWid + ((rowHeader != null) ? rowHeader.getColumnWidth() : defaultColumnWidth));
			}
		}
		object.setStartRow(0);
		object.setStartColumn(0);
		object.setStartCellHorScale(sumWid);
		object.setStartCellVerScale(sumHei);
		object.setSize(128F, 80F);
	}

	/**
	 * Parses an array formula at the current cell and registers its range. The formula is marked
	 * as type 2, takes the cell text as its value and is flagged for calculation. A clone goes
	 * into placeholder, with the range in formulaRanges, so findFormulaAt can serve the other
	 * cells of the range. When the text does not parse to a Formula, it returns null and registers
	 * nothing. Negative range ends become the start.
	 */
	private Formula createArrayFormula(String rangeSeg, String formulaSeg, Object data) throws Exception {
		Object obj = sheet.parse(formulaSeg, currentRow - 1, currentColumn - 1);
		if (!(obj instanceof Formula)) {
			return null;
		}
		if (placeholder == null) {
			placeholder = new Vector<>();
			formulaRanges = new Vector<>();
		}
		Formula formula = (Formula) obj;
		formula.setFormulaType(2);
		formula.setValue(data);
		BasicRange r = parseSingleRange(rangeSeg);
		int row1 = r.r0();
		int col1 = r.c0();
		int row2 = r.r1();
		int col2 = r.c1();
		row2 = (row2 < 0) ? row1 : row2;
		col2 = (col2 < 0) ? col1 : col2;
		int[] rc = new int[] { row1, col1, row2, col2 };
		formulaRanges.addElement(rc);
		placeholder.addElement((Formula) formula.clone());
		formula.setNeedCalculate(true);
		ArrayFormula.addRangeByName(workBook.getBookName(), sheet.getID(), row1, col1, row2, col2);
		return formula;
	}

	/**
	 * Turns an operator and value into a filter type, written to slots 3 and 4 of filter for the
	 * first condition or 6 and 7 for the second. Stars at the ends of Equals or DoesNotEqual
	 * values are removed and pick the type: Equals *abc gives 9 with abc, abc* gives 7, *abc*
	 * gives 11, and DoesNotEqual uses 10, 8 and 12. A star only in the middle gives -1, as does an
	 * unknown operator. Plain Equals is 1, DoesNotEqual 2, and the comparisons 3 to 6.
	 */
	private void setFilterCondition(String operator, String criteria, Object[] filter, boolean isFirst) {
		int type = 1;
		if ("Equals".equalsIgnoreCase(operator)) {
			if (criteria.indexOf('*') >= 0) {
				if (criteria.startsWith("*") && criteria.endsWith("*")) {
					type = 11;
					criteria = criteria.substring(1, criteria.length() - 1);
				} else if (criteria.startsWith("*")) {
					type = 9;
					criteria = criteria.substring(1);
				} else if (criteria.endsWith("*")) {
					type = 7;
					criteria = criteria.substring(0, criteria.length() - 1);
				} else {
					type = -1;
				}
			}
		} else if ("DoesNotEqual".equalsIgnoreCase(operator)) {
			if (criteria.indexOf('*') >= 0) {
				if (criteria.startsWith("*") && criteria.endsWith("*")) {
					type = 12;
					criteria = criteria.substring(1, criteria.length() - 1);
				} else if (criteria.startsWith("*")) {
					type = 10;
					criteria = criteria.substring(1);
				} else if (criteria.endsWith("*")) {
					type = 8;
					criteria = criteria.substring(0, criteria.length() - 1);
				} else {
					type = -1;
				}
			} else {
				type = 2;
			}
		} else if ("GreaterThan".equalsIgnoreCase(operator)) {
			type = 3;
		} else if ("GreaterThanOrEqual".equalsIgnoreCase(operator)) {
			type = 4;
		} else if ("LessThan".equalsIgnoreCase(operator)) {
			type = 5;
		} else if ("LessThanOrEqual".equalsIgnoreCase(operator)) {
			type = 6;
		} else {
			type = -1;
		}
		Integer value = type;
		if (isFirst) {
			filter[3] = value;
			filter[4] = criteria;
		} else {
			filter[6] = value;
			filter[7] = criteria;
		}
	}

	/**
	 * Appends every content node under parent, text included, in depth-first document order, each
	 * element before its own children.
	 */
	private void collectNodes(Vector<Node> nodes, Element parent) throws Exception {
		List children = parent.content();
		if (children == null) {
			return;
		}
		Node node;
		for (int i = 0; i < children.size(); i++) {
			node = (Node) children.get(i);
			nodes.add(node);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				collectNodes(nodes, (Element) node);
			}
		}
	}

	/**
	 * Records the filter range state of the sheet. Rows from filterFirstRow to filterLastRow are
	 * sorted into hidden and shown lists and stored in aux row 216 together with the range itself.
	 * When no row is hidden, row headers whose foreground is -16776961 are switched to the theme
	 * text color, and no hidden list is stored.
	 */
	private void writeHiddenRows() throws Exception {
		IntList hiddenRows = new IntList();
		IntList shownRows = new IntList();
		int[] filterRows = new int[] { filterFirstRow, filterLastRow };
		for (int i = filterFirstRow; i <= filterLastRow; i++) {
			if (sheet.isRowHide(i)) {
				hiddenRows.add(i);
			} else {
				shownRows.add(i);
			}
		}
		if (hiddenRows.size() == 0) {
			for (int i = filterFirstRow; i <= filterLastRow; i++) {
				RowColumnFormat rh = sheet.getRowHeader(i);
				if (rh != null && rh.getForeGround() == -16776961) {
					RowColumnFormat recolored = rh.setForeGround(Theme.textColor.getRGB());
					CellModel cell = sheet.getCell(i, -1).setCellValue(recolored);
					sheet.setCellForRead(i, -1, cell);
				}
			}
		} else {
			auxSheet.setCellObjectForFC(216, 2, hiddenRows.toArray());
		}
		auxSheet.setCellObjectForFC(216, 0, shownRows.toArray());
		auxSheet.setCellObjectForFC(216, 1, filterRows);
	}

	/**
	 * Reads an AutoFilter element into a record {range, operator per column, condition row per
	 * column}, stored in the aux sheet and referenced from (210, 9). The AutoFilterColumn Index is
	 * used as a 1-based position inside the filter range, since it indexes arrays sized to the
	 * range's column count; a column without Index follows the previous one. Columns without a
	 * condition get rows of the default noFilter array.
	 */
	private void readAutoFilter(Element tagFilter) throws Exception {
		Boolean examData = Boolean.FALSE;
		Boolean trueData = Boolean.TRUE;
		String range = tagFilter.attributeValue("Range");
		BasicRange[] ranges = parseRanges(range);
		if (ranges == null || ranges[0] == null) {
			return;
		}
		if (range == null) {
			return;
		}
		List children = tagFilter.elements();
		if (children == null) {
			return;
		}
		Object[] filter = new Object[3];
		BasicRange filterRange = ranges[0];
		filter[0] = filterRange;
		int rangeCount = filterRange.c1() - filterRange.c0() + 1;
		int[] datas = new int[rangeCount];
		int[] operators = new int[rangeCount];
		int column = -1;
		Element child;
		for (int i = 0, size = children.size(); i < size; i++) {
			// The condition template is rebuilt for every child, so no stored record shares its
			// array with the next one.
			Object[] condition = new Object[11];
			condition[0] = examData;
			condition[1] = 10;
			condition[2] = examData;
			condition[3] = ColorUtil.INT_1;
			condition[5] = examData;
			condition[6] = ColorUtil.INT_0;
			condition[8] = examData;
			condition[9] = ColorUtil.INT_0;
			condition[10] = examData;
			child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			if ("AutoFilterColumn".equalsIgnoreCase(child.getName())) {
				String index = child.attributeValue("Index");
				if (index != null) {
					column = NumberUtil2.parseInt(index) - 1;
				} else {
					column++;
				}
				String type = child.attributeValue("Type");
				if ("Custom".equalsIgnoreCase(type)) {
					Node andNode = HtmlUtils.findChildNode(child, "AutoFilterAnd");
					Node orNode = HtmlUtils.findChildNode(child, "AutoFilterOr");
					if (andNode == null && orNode == null) {
						Element cond = (Element) HtmlUtils.findChildNode(child, "AutoFilterCondition");
						setFilterCondition(cond.attributeValue("Operator"), cond.attributeValue("Value"), condition, true);
						// A single custom condition gets operator 10 when its type is plain Equals
						// (1), and 1 otherwise.
						operators[column] = ((Integer) condition[3]).intValue() != 1 ? 1 : 10;
					} else if (andNode != null && orNode == null) {
						// An And pair uses operator 1; an Or pair sets slot 5 and uses 4. Only
						// pairs of exactly two conditions are read.
						List conds = ((Element) andNode).elements();
						if (conds != null && conds.size() == 2) {
							Element first = (Element) conds.get(0);
							setFilterCondition(first.attributeValue("Operator"), first.attributeValue("Value"), condition, true);
							Element second = (Element) conds.get(1);
							setFilterCondition(second.attributeValue("Operator"), second.attributeValue("Value"), condition, false);
							operators[column] = 1;
						}
					} else if (andNode == null && orNode != null) {
						List conds = ((Element) orNode).elements();
						if (conds != null && conds.size() == 2) {
							Element first = (Element) conds.get(0);
							setFilterCondition(first.attributeValue("Operator"), first.attributeValue("Value"), condition, true);
							Element second = (Element) conds.get(1);
							setFilterCondition(second.attributeValue("Operator"), second.attributeValue("Value"), condition, false);
							condition[5] = trueData;
							operators[column] = 4;
						}
					} else {
						List conds = child.elements();
						if (conds != null && conds.size() == 2) {
							Element first = (Element) conds.get(0);
							setFilterCondition(first.attributeValue("Operator"), first.attributeValue("Value"), condition, true);
							Element second = (Element) conds.get(1);
							setFilterCondition(second.attributeValue("Operator"), second.attributeValue("Value"), condition, false);
							if (andNode != null) {
								operators[column] = 1;
							} else if (orNode != null) {
								condition[5] = trueData;
								operators[column] = 4;
							}
						}
						conds.clear();
					}
				} else if ("Top".equalsIgnoreCase(type)) {
					// Top and Bottom counts come from Value, which must be an integer; the Bottom
					// forms also set slot 0.
					condition[1] = Integer.parseInt(child.attributeValue("Value"));
					condition[2] = trueData;
					operators[column] = 5;
				} else if ("Bottom".equalsIgnoreCase(type)) {
					condition[0] = trueData;
					condition[1] = Integer.parseInt(child.attributeValue("Value"));
					condition[2] = trueData;
					operators[column] = 2;
				} else if ("TopPercent".equalsIgnoreCase(type)) {
					condition[1] = Integer.parseInt(child.attributeValue("Value"));
					condition[2] = trueData;
					operators[column] = 6;
				} else if ("BottomPercent".equalsIgnoreCase(type)) {
					condition[0] = trueData;
					condition[1] = Integer.parseInt(child.attributeValue("Value"));
					condition[2] = trueData;
					operators[column] = 3;
				} else if ("Blanks".equalsIgnoreCase(type)) {
					operators[column] = 8;
				} else if ("NonBlanks".equalsIgnoreCase(type)) {
					operators[column] = 9;
				} else {
					operators[column] = 0;
				}
			}
			datas[column] = auxSheet.setSingleRowObject(condition);
		}
		filter[1] = operators;
		Object[] noFilter = new Object[] { examData, 10, examData, 1, null, examData, 0, null, examData, 0, examData };
		for (int i = 0; i < rangeCount; i++) {
			// A column still at 0 had no AutoFilterColumn child.
			if (datas[i] == 0) {
				datas[i] = auxSheet.setSingleRowObject(noFilter);
			}
		}
		filter[2] = datas;
		if (filter[1] == null) {
			filter[1] = new int[rangeCount];
		}
		int row = auxSheet.setSingleRowObject(filter);
		auxSheet.setCellObjectForFC(210, 9, new int[] { row });
	}

	/**
	 * Parses a CSS border value of exactly three space-separated parts: width, style, then color,
	 * for example '1pt solid #FF0000'; any other shape is ignored. The style counts if it occurs
	 * anywhere in borderStyleList, and the width only if it ends in pt (else 0.5). A windowtext or
	 * empty color means no color. 'border' sets all four sides; border-left, -right, -top and
	 * -bottom set one side, and other names set nothing.
	 */
	private void readBorderStyle(String name, String data, DCellAttr cellAttrs) {
		String[] elements = data.split(" ");
		if (elements.length != 3) {
			return;
		}
		int type;
		if (borderStyleList == null) {
			borderStyleList = "solidhairlinedotteddasheddot-dashdot-dash-slantedDashDotDashDotDotGrey50Grey25Grey75dot-dot-dashdouble";
		}
		String w = elements[1];
		if (w.length() > 0 && borderStyleList.indexOf(w) != -1) {
			type = parseBorderStyle(w);
		} else {
			type = 0;
		}
		float width;
		String wd = elements[0];
		if (wd.length() > 0 && wd.endsWith("pt")) {
			width = parseBorderWidth(wd);
		} else {
			width = 0.5F;
		}
		Color color;
		String colorString = elements[2];
		if (colorString.length() > 0 && !"windowtext".equals(colorString)) {
			color = HtmlUtils.parseColor(colorString);
		} else {
			color = null;
		}
		int border;
		if ("border".equalsIgnoreCase(name)) {
			setBorderSide(1, cellAttrs, type, width, color);
			setBorderSide(2, cellAttrs, type, width, color);
			setBorderSide(3, cellAttrs, type, width, color);
			border = 4;
		} else if ("border-left".equalsIgnoreCase(name)) {
			border = 1;
		} else if ("border-right".equalsIgnoreCase(name)) {
			border = 2;
		} else if ("border-top".equalsIgnoreCase(name)) {
			border = 3;
		} else {
			if (!"border-bottom".equalsIgnoreCase(name)) {
				return;
			}
			border = 4;
		}
		setBorderSide(border, cellAttrs, type, width, color);
	}

	/**
	 * Maps a CSS border style word to a line type; solid and unknown words give 0, and dot-dash
	 * and dot-dash-slanted share 4.
	 */
	private int parseBorderStyle(String style) {
		if ("hairline".equalsIgnoreCase(style)) {
			return 1;
		} else if ("dotted".equalsIgnoreCase(style)) {
			return 2;
		} else if ("dashed".equalsIgnoreCase(style)) {
			return 3;
		} else if ("dot-dash".equalsIgnoreCase(style) || "dot-dash-slanted".equalsIgnoreCase(style)) {
			return 4;
		} else if ("dot-dot-dash".equalsIgnoreCase(style)) {
			return 5;
		} else if ("double".equalsIgnoreCase(style)) {
			return 6;
		}
		return 0;
	}

	/**
	 * Fixed pt strings map to fixed widths through the checks below; any other text is parsed by
	 * HtmlUtils.parseCssLengthOr, with 1.0 as the fallback.
	 */
	private float parseBorderWidth(String width) {
		if (width.length() == 5) {
			if ("1.0pt".equalsIgnoreCase(width)) {
				return 1.5F;
			}
			if ("1.5pt".equalsIgnoreCase(width)) {
				return 2.25F;
			}
			if ("2.0pt".equalsIgnoreCase(width)) {
				return 0.5F;
			}
		}
		if (".5pt".equalsIgnoreCase(width) || "0.5pt".equalsIgnoreCase(width)) {
			return 1.0F;
		}
		if ("1pt".equalsIgnoreCase(width)) {
			return 1.5F;
		}
		if ("2pt".equalsIgnoreCase(width)) {
			return 0.5F;
		}
		return HtmlUtils.parseCssLengthOr(width, 1.0F);
	}

	/**
	 * An empty Borders element clears all borders. Otherwise each Border child is applied in
	 * order, so a later Border for the same Position wins.
	 */
	private void readBorders(Element tagBorders, DCellAttr cellAttrs) throws Exception {
		List children = tagBorders.elements();
		if (children == null) {
			return;
		}
		if (children.size() == 0) {
			cellAttrs.clearBorder();
		} else {
			Element child;
			for (int i = 0, size = children.size(); i < size; i++) {
				child = (Element) children.get(i);
				if (child != null && "Border".equalsIgnoreCase(child.getName())) {
					String side = child.attributeValue("Position");
					String style = child.attributeValue("LineStyle");
					String weight = child.attributeValue("Weight");
					Color color = HtmlUtils.parseColor(child.attributeValue("Color"));
					applyBorder(cellAttrs, side, style, weight, color);
				}
			}
		}
	}

	/**
	 * Reads one Crn element into {Row, ColFirst, ColLast, values} and appends it to refEntries.
	 * Number, Text, Error and Boolean children add values in document order, and other children
	 * are ignored.
	 */
	private void readCellValues(Element tagCellValues) throws Exception {
		List children = tagCellValues.elements();
		if (children == null) {
			return;
		}
		Object[] valueInfo = new Object[4];
		Vector resvec = new Vector<>();
		Element child;
		String tagName;
		Object value;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			tagName = child.getName();
			if ("Row".equalsIgnoreCase(tagName)) {
				valueInfo[0] = NumberUtil2.parseInt(child.getText());
			} else if ("ColFirst".equalsIgnoreCase(tagName)) {
				valueInfo[1] = NumberUtil2.parseInt(child.getText());
			} else if ("ColLast".equalsIgnoreCase(tagName)) {
				valueInfo[2] = NumberUtil2.parseInt(child.getText());
			} else if ("Number".equalsIgnoreCase(tagName) || "Text".equalsIgnoreCase(tagName)
					|| "Error".equalsIgnoreCase(tagName) || "Boolean".equalsIgnoreCase(tagName)) {
				value = parseCellValue(child.getText(), tagName);
				resvec.add(value);
			}
		}
		valueInfo[3] = resvec;
		if (refEntries == null) {
			refEntries = new Vector<>();
		}
		refEntries.add(valueInfo);
	}

	/**
	 * Reads one Cell element at the Index column, or the next column, of the current row: merge
	 * area, hyperlink, formula, value and comment. An attribute index of -1 means no style. When
	 * the cell needs a changed attribute set (merge, Ticked, number kept as text) but has no
	 * style, the base comes from the row header, then the column header, then the book attribute,
	 * and otherwise a new set. Without a Data child, only the style is kept, in an empty
	 * FormattedCell.
	 */
	private void readCell(Element tagCell) throws Exception {
		int cellAttrIndex;
		CellModel cell;
		int linkIndex;
		int mergeAcross, mergeDown;
		Formula formula;
		DCellAttr cellAttr;
		String val = tagCell.attributeValue("Index");
		currentColumn = (val != null) ? NumberUtil2.parseInt(val) : (currentColumn + 1);
		val = tagCell.attributeValue("StyleID");
		if (val != null) {
			cellAttrIndex = styleIds.get(val).intValue();
			// A style ID mapped to -1 is replaced by index 1.
			if (cellAttrIndex == -1) {
				cellAttrIndex = 1;
			}
		} else {
			cellAttrIndex = -1;
		}
		val = tagCell.attributeValue("MergeAcross");
		// Merges are clipped to 16384 columns and 65536 rows: a cell in column 16380 with
		// MergeAcross 10 keeps 4.
		mergeAcross = Math.min(NumberUtil2.parseInt(val, 0), 16384 - currentColumn);
		val = tagCell.attributeValue("MergeDown");
		mergeDown = Math.min(NumberUtil2.parseInt(val, 0), 65536 - currentRow);

		if (mergeDown > 0 || mergeAcross > 0) {
			if (mergeRanges == null) {
				mergeRanges = new Vector<>();
			}
			// The merge area is stored 0-based and inclusive, and every cell in it gets the merged
			// attribute index.
			mergeRanges.addElement(new BasicRange(currentRow - 1, currentColumn - 1, currentRow + mergeDown - 1,
					currentColumn + mergeAcross - 1));
			if (cellAttrIndex == -1) {
				CellModel rhCell = sheet.getCell(currentRow - 1, -1);
				if (rhCell != null && rhCell.getCellValue() instanceof HeaderItem) {
					cellAttrIndex = rhCell.getAttrIndex();
				}
			}
			if (cellAttrIndex == -1) {
				CellModel chCell = sheet.getCell(-1, currentColumn - 1);
				if (chCell != null && chCell.getCellValue() instanceof HeaderItem) {
					cellAttrIndex = chCell.getAttrIndex();
				}
			}
			if (cellAttrIndex == -1) {
				cellAttrIndex = workBook.bookAttrIndex;
			}
			if (cellAttrIndex == -1) {
				cellAttr = new DCellAttr();
			} else {
				cellAttr = (DCellAttr) attrManager.getCellAttr(cellAttrIndex).clone();
			}
			cellAttr.isMerge = true;
			cellAttr.setMerge = true;
			cellAttrIndex = attrManager.getAttrIndex(cellAttr);
			for (int i = currentRow - 1; i < currentRow + mergeDown; i++) {
				for (int j = currentColumn - 1; j < currentColumn + mergeAcross; j++) {
					sheet.setAttrIndex(i, j, cellAttrIndex, 0);
				}
			}
		}
		String link = tagCell.attributeValue("HRef");
		String screenTip = tagCell.attributeValue("HRefScreenTip");
		if (link != null) {
			linkIndex = addHyperLink(link, screenTip);
		} else {
			linkIndex = -1;
		}
		// A cell inside an array range starts with that array formula; its own Formula attribute,
		// and then ArrayRange, override it.
		formula = findFormulaAt(currentRow - 1, currentColumn - 1);
		String formulaSeg = tagCell.attributeValue("Formula");
		if (formulaSeg != null) {
			// The text is normalized before parsing; a result that is not a SheetFormula leaves
			// the earlier formula in place.
			Object obj = sheet.parse(normalizeFormulaText(formulaSeg), currentRow - 1, currentColumn - 1);
			if (obj instanceof SheetFormula) {
				formula = (Formula) obj;
			}
			if (!circular) {
				circular = true;
			}
		}
		String scopeSeg = tagCell.attributeValue("ArrayRange");
		if (scopeSeg != null) {
			formula = createArrayFormula(scopeSeg, tagCell.attributeValue("Formula"), tagCell.getText());
		}
		Node dataTag = HtmlUtils.findChildNode(tagCell, "Data");
		if (dataTag != null) {
			Element dataElement = (Element) dataTag;
			String dataType = dataElement.attributeValue("Type");
			// Ticked adds the apostrophe flag to the cell's attribute set.
			if (dataElement.attributeValue("Ticked") != null) {
				if (cellAttrIndex == -1) {
					CellModel rhCell = sheet.getCell(currentRow - 1, -1);
					if (rhCell != null && rhCell.getCellValue() instanceof HeaderItem) {
						cellAttrIndex = rhCell.getAttrIndex();
					}
				}
				if (cellAttrIndex == -1) {
					CellModel chCell = sheet.getCell(-1, currentColumn - 1);
					if (chCell != null && chCell.getCellValue() instanceof HeaderItem) {
						cellAttrIndex = chCell.getAttrIndex();
					}
				}
				if (cellAttrIndex == -1) {
					cellAttrIndex = workBook.bookAttrIndex;
				}
				if (cellAttrIndex == -1) {
					cellAttr = new DCellAttr();
				} else {
					cellAttr = (DCellAttr) attrManager.getCellAttr(cellAttrIndex).clone();
				}
				cellAttr.isApostrophe = true;
				cellAttr.setApostrophe = true;
				cellAttrIndex = attrManager.getAttrIndex(cellAttr);
			}
			Node item;
			String data = null;
			List dataContent = dataElement.content();
			if (dataContent != null) {
				for (int i = 0, size = dataContent.size(); i < size; i++) {
					item = (Node) dataContent.get(i);
					// A null content item ends the whole cell read, skipping both the value and
					// the comment.
					if (item == null) {
						return;
					}
					if (Node.TEXT_NODE == item.getNodeType() || Node.CDATA_SECTION_NODE == item.getNodeType()) {
						data = item.getText();
						break;
					}
				}
			}
			Object obj = data;
			if ("String".equalsIgnoreCase(dataType)) {
				// String data with child elements becomes rich text built with the cell's style.
				if (dataElement.elements() != null && dataElement.elements().size() != 0) {
					obj = buildRichTextCell(dataElement, cellAttrIndex);
				} else if (formula == null) {
					// The self-comparison below is false only for NaN, so the flag is set only
					// when parseNumber returns a real number.
					double value = FormulaParser2.parseNumber(data, sheet, 1);
					// a number stored as text gets the error check flag
					if (value == value) {
						if (cellAttrIndex == -1) {
							CellModel rhCell = sheet.getCell(currentRow - 1, -1);
							if (rhCell != null && rhCell.getCellValue() instanceof HeaderItem) {
								cellAttrIndex = rhCell.getAttrIndex();
							}
						}
						if (cellAttrIndex == -1) {
							CellModel chCell = sheet.getCell(-1, currentColumn - 1);
							if (chCell != null && chCell.getCellValue() instanceof HeaderItem) {
								cellAttrIndex = chCell.getAttrIndex();
							}
						}
						if (cellAttrIndex == -1) {
							cellAttrIndex = workBook.bookAttrIndex;
						}
						if (cellAttrIndex == -1) {
							cellAttr = new DCellAttr();
						} else {
							cellAttr = (DCellAttr) attrManager.getCellAttr(cellAttrIndex).clone();
						}
						cellAttr.hasErrorCheck = true;
						cellAttr.errorCheck = 4;
						cellAttrIndex = attrManager.getAttrIndex(cellAttr);
					}
				}
			} else if ("Number".equalsIgnoreCase(dataType)) {
				// Whole numbers pass through long, which keeps their value but turns -0.0 into
				// 0.0.
				double doubleValue = FormulaParser2.parseNumber(data, sheet);
				long longValue = (long) doubleValue;
				double numberValue = (longValue == doubleValue) ? longValue : doubleValue;
				obj = numberValue;
			} else if ("DateTime".equalsIgnoreCase(dataType)) {
				String dateString = dataElement.getText();
				// Time-only values are rewritten: 1899-12-31T08:30:00.000 keeps 08:30:00, and
				// 1900-01-01T00:30:00.000 becomes 24:30:00. Other values lose their fraction and
				// have T replaced by a space.
				if (dateString.startsWith("1899-12-31T")) {
					dateString = dateString.substring(dateString.indexOf("T") + 1, dateString.indexOf('.'));
				} else if (dateString.startsWith("1900-01-01T00:")) {
					dateString = "24:".concat(dateString.substring(dateString.indexOf("T") + 4, dateString.indexOf('.')));
				} else if (dateString.indexOf('.') > -1) {
					dateString = dateString.substring(0, dateString.indexOf('.')).replace('T', ' ');
				} else if (dateString.indexOf("T") > -1) {
					dateString = dateString.replaceFirst("T", " ");
				}
				double dateValue = FormulaParser2.parseDateTime(dateString, sheet);
				obj = dateValue;
			} else if ("Boolean".equalsIgnoreCase(dataType)) {
				// Boolean data 0 is FALSE, and any other text is TRUE.
				if (data.equalsIgnoreCase("0")) {
					obj = Boolean.FALSE;
				} else {
					obj = Boolean.TRUE;
				}
			} else if ("Error".equalsIgnoreCase(dataType)) {
				obj = parseErrorValue(data);
			} else {
				obj = null;
			}
			// With a formula, the value becomes the formula's result (rich text as plain text).
			// The cell is then an ExtendedCell carrying the link index when there is a link, a
			// FormattedCell when there is only a style, and a plain Cell otherwise. Without a
			// formula, a cell with neither a value nor a style is left empty.
			if (formula != null) {
				formula.setValue(obj instanceof ComposeElement ? ((ComposeElement) obj).getText() : obj);
				if (cellAttrIndex >= 0) {
					if (linkIndex >= 0) {
						cell = (CellModel) ClassFactory.newInstance("emo.ss1.ExtendedCell", formula, cellAttrIndex);
						cell.setExtAttrValue(32715, linkIndex);
					} else {
						cell = (CellModel) ClassFactory.newInstance("emo.ss1.FormattedCell", formula, cellAttrIndex);
					}
				} else if (linkIndex >= 0) {
					cell = (CellModel) ClassFactory.newInstance("emo.ss1.ExtendedCell", formula, -1);
					cell.setExtAttrValue(32715, linkIndex);
				} else {
					cell = (CellModel) ClassFactory.newInstance("emo.ss1.Cell", formula);
				}
			} else if (obj == null && cellAttrIndex < 0) {
				cell = null;
			} else if (linkIndex < 0) {
				cell = CellFactory.createCell(obj, cellAttrIndex);
			} else {
				cell = (CellModel) ClassFactory.newInstance("emo.ss1.ExtendedCell", obj, cellAttrIndex);
				cell.setExtAttrValue(32715, linkIndex);
			}
			sheet.setCellForRead(currentRow - 1, currentColumn - 1, cell);
		} else if (cellAttrIndex < 0) {
			cell = null;
		} else {
			// formatted empty cells are shared per attribute index
			cell = (CellModel) cellCache.get(cellAttrIndex);
			if (cell == null) {
				cell = new FormattedCell(cellAttrIndex, true);
				cellCache.put(cellAttrIndex, cell);
			}
			sheet.setCellForRead(currentRow - 1, currentColumn - 1, cell);
		}
		// The column cursor skips the merged columns, so the next Cell without Index follows the
		// merge.
		if (mergeAcross > 0) {
			currentColumn += mergeAcross;
		}
		Node tagComment = HtmlUtils.findChildNode(tagCell, "Comment");
		if (tagComment == null) {
			return;
		}
		// A comment needs a cell to attach to, so an empty one is created or taken from the cache,
		// with a plain Cell cached under -1.
		if (cell == null) {
			cell = (CellModel) cellCache.get(cellAttrIndex);
			if (cell == null) {
				Cell newCell;
				if (cellAttrIndex == -1) {
					newCell = new Cell();
				} else {
					newCell = new FormattedCell(cellAttrIndex, true);
				}
				cellCache.put(cellAttrIndex, newCell);
				cell = newCell;
			}
			sheet.setCellForRead(currentRow - 1, currentColumn - 1, cell);
		}
		addCommentObjects(cell, mergeAcross, (Element) tagComment);
	}

	/**
	 * Adds the value of each Column child of a ColBreak to intList, skipping values that are not
	 * numbers.
	 */
	private void readColBreak(Element tagBreak, IntList intList) throws Exception {
		List children = tagBreak.elements();
		if (children == null) {
			return;
		}
		Element child;
		int value;
		for (int i = 0, size = children.size(); i < size; i++) {
			child = (Element) children.get(i);
			if (child != null && "Column".equalsIgnoreCase(child.getName())) {
				value = NumberUtil2.parseInt(child.getText(), -1);
				if (value != -1) {
					intList.insert(value);
				}
			}
		}
	}

	/**
	 * Gathers all ColBreak columns into aux cell (201, 32) as an int array.
	 */
	private void readColBreaks(Element tagBreaks) throws Exception {
		List children = tagBreaks.elements();
		if (children == null) {
			return;
		}
		IntList intList = new IntList();
		Element child;
		for (int i = 0, size = children.size(); i != size; i++) {
			child = (Element) children.get(i);
			if (child != null && "ColBreak".equalsIgnoreCase(child.getName())) {
				readColBreak(child, intList);
			}
		}
		auxSheet.setCellObjectForFC(201, 32, intList.toArray());
		intList.clear();
	}

	/**
	 * Applies one Column element, and the Span columns after it, as a header item. Width is in
	 * points, converted to pixels and rounded to the nearest pixel; without Width the current
	 * default width is used. hid holds 1 for Hidden and 2 when a Width was given. The cursor ends
	 * on the last spanned column.
	 */
	private void readColumn(Element tagColumn) throws Exception {
		int cellAttrIndex = -1;
		String val = tagColumn.attributeValue("Index");
		currentColumn = (val != null) ? NumberUtil2.parseInt(val) : (currentColumn + 1);
		val = tagColumn.attributeValue("StyleID");
		if (val != null) {
			cellAttrIndex = styleIds.get(val).intValue();
		}
		val = tagColumn.attributeValue("Width");
		double width = defaultColumnWidth;
		short hid;
		if (NumberUtil2.parseInt(tagColumn.attributeValue("Hidden"), 0) == 1) {
			hid = 1;
		} else {
			hid = 0;
		}
		if (val != null) {
			width = NumberUtil.pointToPixel(NumberUtil2.parseDouble(val));
			hid |= 2;
		}
		int span = NumberUtil2.parseInt(tagColumn.attributeValue("Span"), 0);
		CellModel cell = CellFactory.createCell(CellFactory.getHeaderItem((int) (width + 0.5), hid, 0, -16777216),
				cellAttrIndex);
		cellReader.fillCellRange(currentColumn - 1, currentColumn - 1 + span, cell);
		currentColumn += span;
	}

	/**
	 * Builds and returns the book from the Workbook element. The book must exist before the
	 * settings sheet, attribute library and shared library are fetched, and those must be set
	 * before readWorkbook runs. After reading, shapes are laid out and recoverSSData is called
	 * with this importer. Then every sheet with auto filter data runs its filter again, column by
	 * column, from the stored sort conditions, with per-item conditions passing their count as
	 * text. Any exception is logged and the partly built book is returned; release runs in every
	 * case.
	 */
	public DoorsWorkbook importWorkbook(int importMode, Element tagData) {
		try {
			readWorkbookSheets(tagData, importMode);
			settingsSheet = book.getDoorsSheet(600006);
			workBook.getMainSave().setSaveMode(1);
			workBook.setFCFlag(30);
			attrManager = (EditDispatcher) workBook.getLibSet();
			sharedLib = book.getSharedAttrLib();
			if (!workBook.isBackground()) {
				workBook.setRefresh(true);
			}
			workBook.getAttrStyleManager().setLib(workBook.getSharedAttrLib());
			readWorkbook(tagData);
			// The R1C1 flag is stored only after every sheet has been read.
			workBook.setDoorsUnit(0, 1, 6, refModeR1C1);
			if (circular) {
				workBook.setRefresh(true);
			}
			if (workBook != null) {
				new FcShapeLayout().layoutWorkbook(workBook);
				workBook.recoverSSData(this);
				Vector<Worksheet> sheets = workBook.getSheetVector();
				if (sheets != null) {
					for (int i = 0, size = sheets.size(); i < size; i++) {
						Worksheet worksheet = sheets.get(i);
						FilterState sst = worksheet.getAutoFilterData();
						if (sst != null) {
							AutoFilter autofilter = sst.getAutoFilter();
							if (autofilter == null) {
								autofilter = new AutoFilter();
								sst.setAutoFilter(autofilter);
							}
							for (int j = 0; j < sst.getEndCol() - sst.getStartCol() + 1; j++) {
								SortCondition sc = ((AutoFilterData) sst).getFilteredData()[j];
								autofilter.autoFilter(worksheet, j,
										sst.getOperator(j),
										sc.isPerItem() ? String.valueOf(sc.getHowMuch()) : sc.getFirstValue(),
										sc.getCompare1(),
										sc.getSecondValue(),
										sc.getCompare2(),
										sc.getCriteria());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		} finally {
			release();
		}
		return book;
	}

	/**
	 * Clears and drops the collections held during the import and disposes the layout engine;
	 * book, workBook and the sheets are not touched.
	 */
	public void release() {
		if (placeholder != null) {
			placeholder.clear();
			placeholder = null;
		}
		if (formulaRanges != null) {
			formulaRanges.clear();
			formulaRanges = null;
		}
		if (layoutEngine != null) {
			layoutEngine.dispose();
			layoutEngine = null;
		}
		if (cellCache != null) {
			cellCache.clear();
			cellCache = null;
		}
		if (conditionalIds != null) {
			conditionalIds.clear();
			conditionalIds = null;
		}
		if (validationIds != null) {
			validationIds.clear();
			validationIds = null;
		}
		if (paletteColors != null) {
			paletteColors = null;
		}
		if (styleIds != null) {
			styleIds.clear();
			styleIds = null;
		}
		if (numberFormats != null) {
			numberFormats.clear();
			numberFormats = null;
		}
		if (mergeRanges != null) {
			mergeRanges.clear();
			mergeRanges = null;
		}
		if (externPaths != null) {
			externPaths.clear();
			externPaths = null;
		}
		if (externRefNames != null) {
			externRefNames.clear();
			externRefNames = null;
		}
		if (dataTableRanges != null) {
			dataTableRanges.clear();
			dataTableRanges = null;
		}
		headerFooterText = null;
	}

	/**
	 * Returns a clone of the attribute set at a non-negative index, so callers can change it. For
	 * -1, or an index that has no set, it returns workBook.defAttr itself, not a copy.
	 */
	public DCellAttr getCellAttr(int cellAttrIndex) {
		if (cellAttrIndex >= 0) {
			DCellAttr cellattr = attrManager.getCellAttr(cellAttrIndex);
			if (cellattr != null) {
				return (DCellAttr) cellattr.clone();
			}
		}
		return workBook.defAttr;
	}
}
