package emo.fc.html;

import com.android.java.awt.Color;
import emo.fc.html.IntHashtable;
import text.chars.TextConstants;
import emo.commonkit.number.NumberUtil;
import emo.fc.html.ReportInfo;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.FormatResult;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.file.FilePathObject;
import emo.fc.biff.FieldCodeWriter;
import emo.fc.biff.FontMetricsUtil;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SheetTextDocument;
import emo.ss.plugins.shape.SSShapeObjectManager;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * HTML导出器实现
 */
public class HtmlExporter3 {

	private int mergeRows;
	protected int colSpan;
	private int level;
	private BasicRange[] mergedRanges;
	private Vector<BasicRange> mergeRangeList;
	private boolean dirty;
	private boolean hideZeroValues;
	private int[] rowHeights;
	private Vector<DCellAttr> cellAttrs;
	private String sheetName;
	private boolean includeHeader;
	private int colorIndex;
	private int maxColumn;
	protected Worksheet sheet;
	private DoorsSheet currentSheet;
	private IntObjectMap attrTable;
	private HtmlExportContext namespaces;
	private IntList commentList;
	private IntObjectMap borderTable;
	private int commentSeq;
	private VmlShapeWriter pool;
	private HashMap<Integer, IntList[]> rowObjects;
	private int counter;
	private Document2 document;
	private STAttrStyleManager styleManager;
	private IntHashtable cellKindTable;
	protected int curRow;
	protected int curColumn;
	protected int rowSpan;
	private StringBuffer styleBuffer = new StringBuffer();
	private HashMap<Color, String> colorNames = new HashMap<>();
	private int[][] rangeTable = null;
	private String numberFormatCache = null;
	private String baseName = null;
	private String pageTitle = null;

	private void addPageStyle(Element element, FieldCodeWriter fieldWriter,
			int pageIndex) {
		ReportInfo reportInfo = this.sheet.getReportInfo();
		DefaultIValue value = new DefaultIValue();
		value.setQuoteStrategy(2);
		value.setCSS(true);
		value.setEscapeText(false);
		this.styleBuffer.setLength(0);
		if (fieldWriter != null) {
			String header = fieldWriter.getHeaderData(pageIndex);
			if (header.length() > 0) {
				value.addAttribute("mso-header-data", "'" + header + "'");
			}
			String footer = fieldWriter.getFooterData(pageIndex);
			if (footer.length() > 0) {
				value.addAttribute("mso-footer-data", "'" + footer + "'");
			}
		}
		// margins rounded to hundredths of an inch, in CSS order top right bottom left
		double top = (int) (FontMetricsUtil.toInches(reportInfo.getTopMargin()) * 100.0 + 0.5) / 100.0;
		// Worked example: a margin of 0.748 in gives (int)(74.8 + 0.5) = 75, so 0.75in is written.
		// Each side is rounded on its own.
		this.styleBuffer.append(Double.toString(top));
		this.styleBuffer.append("in");
		double right = (int) (FontMetricsUtil.toInches(reportInfo.getRightMargin()) * 100.0 + 0.5) / 100.0;
		this.styleBuffer.append(" ");
		this.styleBuffer.append(Double.toString(right));
		this.styleBuffer.append("in");
		double bottom = (int) (FontMetricsUtil.toInches(reportInfo.getBottomMargin()) * 100.0 + 0.5) / 100.0;
		this.styleBuffer.append(" ");
		this.styleBuffer.append(Double.toString(bottom));
		this.styleBuffer.append("in");
		double left = (int) (FontMetricsUtil.toInches(reportInfo.getLeftMargin()) * 100.0 + 0.5) / 100.0;
		this.styleBuffer.append(" ");
		this.styleBuffer.append(Double.toString(left));
		this.styleBuffer.append("in");
		value.addAttribute("margin", this.styleBuffer.toString());
		double headerMargin = (int) (FontMetricsUtil.toInches(reportInfo.getHeaderMargin()) * 100.0 + 0.5) / 100.0;
		this.styleBuffer.setLength(0);
		this.styleBuffer.append(Double.toString(headerMargin));
		this.styleBuffer.append("in");
		value.addAttribute("mso-header-margin", this.styleBuffer.toString());
		double footerMargin = (int) (FontMetricsUtil.toInches(reportInfo.getFooterMargin()) * 100.0 + 0.5) / 100.0;
		this.styleBuffer.setLength(0);
		this.styleBuffer.append(Double.toString(footerMargin));
		this.styleBuffer.append("in");
		value.addAttribute("mso-footer-margin", this.styleBuffer.toString());
		if (reportInfo.isLandscape()) {
			value.addAttribute("mso-page-orientation", "landscape");
		}
		if (reportInfo.getHorizontalAlign() == 1) {
			value.addAttribute("mso-horizontal-page-align", "center");
		}
		if (reportInfo.getVerticalAlign() == 1) {
			value.addAttribute("mso-vertical-page-align", "center");
		}
		element.addSpeicalElement("@page", (short) 20).add(new CompoundAttribute("**", value));
	}

	/**
	 * Fallback order is cell, then row, then column, then the sheet default; -1 means nothing is
	 * set at that level.
	 */
	private int getEffectiveAttrIndex(int row, int column) {
		int attrIndex = this.sheet.getAttrIndex(row, column);
		if (attrIndex == -1) {
			attrIndex = this.sheet.getRowAttrIndex(row);
		}
		if (attrIndex == -1) {
			attrIndex = this.sheet.getColAttrIndex(column);
		}
		return attrIndex == -1 ? this.sheet.getAttrIndex() : attrIndex;
	}

	private String getOperatorName(int operator) {
		switch (operator) {
		case 0:
			return "Between";
		case 1:
			return "NotBetween";
		case 2:
			return "Equal";
		case 3:
			return "NotEqual";
		case 4:
			return "Greater";
		case 5:
			return "Less";
		case 6:
			return "GreaterOrEqual";
		case 7:
			return "LessOrEqual";
		default:
			return null;
		}
	}

	/**
	 * Reads the cell at curRow/curColumn, not at attrIndex, so both must point at the cell being
	 * written. Number index 9 bypasses formatting; a null attr still formats.
	 */
	private String formatCellText(int attrIndex, Object cellValue) {
		DCellAttr attr = (DCellAttr) this.attrTable.get(attrIndex);
		if ((attr != null) && (attr.numberIndex == 9)) {
			return cellValue.toString();
		}
		FormatResult result = NumberFormatUtil.format(this.sheet, this.curRow, this.curColumn);
		return (attr != null) && (attr.isFit) ? result.getFitText() : result.getText();
	}

	/**
	 * Can fold several following rows into one row element by advancing curRow. The caller must
	 * treat curRow as the last row consumed. Returns true only past the last data row, when
	 * nextRow equals colorIndex and hasRangeForRow(curRow) is false.
	 */
	private boolean writeRowHeight(Element element, int attrIndex,
			int defaultHeight) {
		int nextRow = this.curRow + 1;
		int maxDataRow = this.sheet.getMaxDataRow();

		if (nextRow <= maxDataRow) {
			int row = nextRow - 1;
			boolean emptyRow = this.sheet.getRowDataSize(row) <= 0;
			// Reset here; writeRowStyle sets counter to the buffer offset where its height text
			// starts, except for hidden rows, which leave it at -1.
			this.counter = -1;
			CellModel rowCell = this.sheet.getCell(row, -1);
			int height;
			int repeat = 1;
			// Row 0 and rows where hasRangeForRow holds always get their own format and are never
			// folded into neighbours.
			if ((this.curRow == 0) || (hasRangeForRow(this.curRow))) {
				if ((!emptyRow) && (rowCell != null)) {
					height = writeRowStyle(element, attrIndex,
							(RowColumnFormat) rowCell.getCellValue(), defaultHeight);
				} else {
					height = writeRowStyle(element, attrIndex, null, defaultHeight);
				}
			} else if (emptyRow || (this.sheet.getRowDataSize(row) <= 0)) {
				if (emptyRow) {
					height = writeRowStyle(element, attrIndex, null, defaultHeight);

					while ((this.curRow < this.colorIndex)
							&& (nextRow + 1 < maxDataRow)
							&& (this.sheet.getRowDataSize(nextRow) > 0)
							&& (hasRangeForRow(this.curRow))
							&& (hasRangeForRow(this.curRow + 1))) {
						repeat++;
						this.curRow += 1;
						nextRow++;
					}
				} else {
					height = writeRowStyle(element, attrIndex,
							rowCell != null ? (RowColumnFormat) rowCell.getCellValue() : null,
							defaultHeight);

					while ((this.curRow < this.colorIndex)
							&& (nextRow + 1 < maxDataRow)
							&& (this.sheet.getRowDataSize(nextRow) > 0)
							&& (this.sheet.getCell(nextRow, -1) == rowCell)
							&& (hasRangeForRow(this.curRow))
							&& (hasRangeForRow(this.curRow + 1))) {
						repeat++;
						this.curRow += 1;
						nextRow++;
					}
				}
			} else {
				if (rowCell == null) {
					height = writeRowStyle(element, attrIndex, null,
							defaultHeight);
				} else {
					height = writeRowStyle(element, attrIndex,
							(RowColumnFormat) rowCell.getCellValue(), defaultHeight);
				}
			}

			// Empty rows without a range are collapsed into one element and their heights added
			// up. The style buffer is rebuilt from scratch, replacing whatever writeRowStyle put
			// there.
			if ((emptyRow) && (!hasRangeForRow(this.curRow))) {
				int spanRows = 1;
				while ((this.curRow < this.colorIndex)
						&& (this.sheet.getRowDataSize(this.curRow + 1) <= 0)
						&& (!hasRangeForRow(this.curRow))
						&& (!hasRangeForRow(this.curRow + 1))) {
					height += this.sheet.getRowHeight(this.curRow);
					spanRows++;
					this.curRow += 1;
				}

				// Drops the height written by writeRowStyle before the summed height is written.
				element.removeAttribute("height", true);
				element.addAttribute("height", cachedString(height));
				this.styleBuffer.setLength(0);
				this.styleBuffer.append("height");
				this.styleBuffer.append(":");
				this.styleBuffer.append(Double.toString(NumberUtil.toPoints(height)));
				this.styleBuffer.append("pt");
				this.styleBuffer.append(';');
				this.styleBuffer.append("mso-xlrowspan");
				this.styleBuffer.append(":");
				this.styleBuffer.append(cachedString(spanRows));
			}
			// Worked example: height 300 with repeat 3 writes height="900", and the style height
			// is toPoints(300) * 3 with mso-xlrowspan:3.
			if (repeat > 1) {
				element.addAttribute("height",
						cachedString(height * repeat));
				// Cuts the buffer back to where writeRowStyle began its height text, so the
				// multiplied height replaces it instead of following it.
				if (this.counter > 0)
					this.styleBuffer.delete(this.counter, this.styleBuffer
							.length());
				this.styleBuffer.append("height");
				this.styleBuffer.append(":");
				this.styleBuffer.append(Double.toString(NumberUtil.toPoints(height)
						* repeat));
				this.styleBuffer.append("pt");
				this.styleBuffer.append(';');
				this.styleBuffer.append("mso-xlrowspan");
				this.styleBuffer.append(":");
				this.styleBuffer.append(cachedString(repeat));
			}
			if (this.styleBuffer.length() > 0)
				element.addAttribute("style", this.styleBuffer.toString());
		} else {
			if ((nextRow == this.colorIndex) && (!hasRangeForRow(this.curRow))) {
				return true;
			}
			element.addAttribute("height", cachedString(defaultHeight));
		}
		return false;
	}

	/**
	 * Maps fill pattern codes to mso-pattern names; any code not listed gives "none".
	 */
	private String patternName(int pattern) {
		switch (pattern) {
		case 1:
			return "gray-50";
		case 2:
			return "thin-reverse-diag-stripe";
		case 3:
			return "thin-vert-stripe";
		case 7:
			return "thin-horz-cross";
		case 8:
			return "gray-0625";
		case 10:
			return "thin-diag-stripe";
		case 11:
			return "thin-horz-stripe";
		case 23:
			return "diag-cross";
		case 24:
			return "gray-25";
		case 26:
			return "diag-stripe";
		case 32:
			return "thin-diag-cross";
		case 35:
			return "vert-stripe";
		case 38:
			return "thick-diag-cross";
		case 43:
			return "horz-stripe";
		case 16:
			return "gray-125";
		case 17:
			return "gray-75";
		case 18:
			return "reverse-diag-stripe";
		}
		return "none";
	}

	/**
	 * Clears styleBuffer and leaves the row style text in it; the caller emits the style
	 * attribute. Returns the height in sheet units, which is defaultHeight when there is no format
	 * or its height is not positive.
	 */
	private int writeRowStyle(Element element, int attrIndex,
			RowColumnFormat rowFormat, int defaultHeight) {
		int height = defaultHeight;
		this.styleBuffer.setLength(0);
		// The value stored in rowHeights for the current row is written as mso-outline-level; zero
		// or a missing entry writes nothing.
		if (this.rowHeights != null)
			if ((this.rowHeights.length > this.curRow)
					&& (this.rowHeights[this.curRow] > 0)) {
				this.styleBuffer.append("mso-outline-level".concat(":"));
				this.styleBuffer.append(this.rowHeights[this.curRow]);
				this.styleBuffer.append(';');
			}
		if (rowFormat != null) {
			height = rowFormat.getRowHeight();
			if (height <= 0)
				height = defaultHeight;
			if (attrIndex >= 0) {
				element.addAttribute("class",
						getStyleName(
								(DCellAttr) this.attrTable.get(attrIndex),
								false));
			}

			if (rowFormat.isManualModify()) {
				this.styleBuffer.append("mso-height-source:userset;");
			}
			// Hidden rows get height="0", and a height that differs from the default goes into
			// mso-height-alt. Because counter is not set, the caller cannot rewrite this text.
			if (rowFormat.isHide()) {
				this.styleBuffer.append("display:none");
				element.addAttribute("height", "0");
				if (height != defaultHeight) {
					this.styleBuffer.append(';');
					this.styleBuffer.append("mso-height-alt:");
					this.styleBuffer.append(cachedString(height));
					this.styleBuffer.append("pt");
				}

			} else {
				element.addAttribute("height",
						cachedString(height));
				this.counter = this.styleBuffer.length();
				this.styleBuffer.append(Double.toString(NumberUtil
						.toPoints(height)));
				this.styleBuffer.append("pt");
			}
		} else {
			element.addAttribute("height",
					cachedString(defaultHeight));
			this.counter = this.styleBuffer.length();
			this.styleBuffer.append(Double.toString(NumberUtil.toPoints(defaultHeight)));
			this.styleBuffer.append("pt");
		}
		return height;
	}

	/**
	 * Bounds are inclusive. Entries are scanned from last to first, so on overlap the later entry
	 * wins; null entries are skipped.
	 */
	private BasicRange findMergeRange(int row, int column) {
		if (this.mergedRanges == null) {
			return null;
		}
		int i = this.mergedRanges.length;

		while (--i >= 0) {
			BasicRange range = this.mergedRanges[i];

			if ((range != null) && (row >= range.r0())
					&& (row <= range.r1())
					&& (column >= range.c0())
					&& (column <= range.c1())) {
				return range;
			}
		}
		return null;
	}

	/**
	 * objectLists[0] holds object ids and objectLists[1] the columns they sit in. Matched ids are
	 * removed from the list, so each object is handled once. Comments (type 10) are only queued
	 * for the comment block; other shapes are written now.
	 */
	private boolean writeObjects(Element element, IntList[] objectLists, int row, int column) {
		boolean written = false;
		if ((objectLists != null) && (containsRow(objectLists[1], column))) {

			// Once the current cell span reaches the row end, objects at or right of column are
			// taken here so none are left behind.
			boolean toRowEnd = this.sheet.getRowEnd(this.curRow) <= this.curColumn + this.colSpan;
			int count = objectLists[0].size();

			int objectColumn;
			for (int j = 0; j < count; j++) {
				int objectId = objectLists[0].get(j);
				ShapeObject shape = (ShapeObject) this.currentSheet
						.getCellObjectForFC(49, objectId);
				boolean inCell = false;
				if (shape != null) {
					objectColumn = shape.getObjectType() == 10 ? shape.getCommentColumn() : shape.getStartColumn();

					inCell = toRowEnd ? objectColumn >= column : objectColumn == column;
				}

				if (inCell) {
					if (shape.getObjectType() == 10) {
						if (this.commentList == null)
							this.commentList = new IntList(5);
						this.commentList.add(objectId);
					} else {
						this.pool.beginObject(element, shape,
								false, this.curRow, this.curColumn);
						written = true;
					}
					// Decrementing j and count keeps the loop on the element that slid into the
					// removed slot.
					objectLists[0].remove(j);
					j--;
					count--;
				}
			}
		}
		return written;
	}

	/**
	 * Produces comma-separated range addresses; the leading comma is cut off, and the result is
	 * empty when every range is null. This overwrites styleBuffer.
	 */
	private String joinRanges(BasicRange[] ranges) {
		int length = ranges.length;
		this.styleBuffer.setLength(0);
		for (int j = 0; j < length; j++) {
			BasicRange range = ranges[j];
			if (range != null) {
				this.styleBuffer.append(",");
				this.styleBuffer.append(SheetUtils.getRangeAddress(range
						.c0(), range.r0(), range
						.getColumnCount(), range
						.getRowCount()));
			}
		}

		return this.styleBuffer.length() > 1 ? this.styleBuffer
				.substring(1) : "";
	}

	/**
	 * Worked example: a range covering rows 2 to 4 and columns 1 to 3, met at cell (2,1), gives
	 * colSpan 3 and rowSpan 3. Ranges ending above curRow are dropped because rows are visited
	 * top-down.
	 */
	private void updateMergeSpan() {
		if (this.mergeRangeList == null) {
			return;
		}
		for (int i = 0; i < this.mergeRangeList.size(); i++) {
			BasicRange range = this.mergeRangeList
					.elementAt(i);
			if (range != null) {
				if ((this.curRow == range.getStartRow())
						&& (this.curColumn == range.getStartColumn())) {
					this.level = (this.colSpan = range.getEndColumn()
							- this.curColumn + 1);

					this.mergeRows = (this.rowSpan = range.getEndRow()
							- this.curRow + 1);
					break;
				}
				if (this.curRow > range.getEndRow()) {
					this.mergeRangeList.remove(range);
					i--;
				}
			}
		}
	}

	private void writeBody(Element html, Element head) {

		((SSShapeObjectManager) this.sheet.getShapeModel()).resetExportState();
		this.commentList = null;
		this.borderTable = null;
		this.commentSeq = 0;
		this.colorIndex = this.sheet.getMaxDataRow();
		this.maxColumn = this.sheet.getMaxDataColumn();
		if (MainControl.forEIOConvert) {
			// Conversion output is capped to a 65536-row, 256-column grid.
			if (this.colorIndex > 65535)
				this.colorIndex = 65536;
			if (this.maxColumn > 255) {
				this.maxColumn = 256;
			}
		}
		int[] doorsUnit = (int[]) this.currentSheet.getDoorsUnit(201,
				43);
		if ((doorsUnit != null) && (doorsUnit.length != 0)) {
			if (this.pool == null) {
				this.pool = new VmlShapeWriter(1, this.namespaces,
						this);
				this.pool.clearState();
			} else {
				this.pool.setSource(1, this.namespaces,
						this);
			}
			// Bumped to 1 so a sheet with no data but objects still yields at least one row and
			// column.
			if (this.colorIndex == 0)
				this.colorIndex = 1;
			if (this.maxColumn == 0)
				this.maxColumn = 1;
		}
		loadRanges(this.currentSheet);
		this.mergeRangeList = null;
		Vector<BasicRange> mergeVector = this.sheet.getMergeVector();
		if (mergeVector != null) {
			// Cloned because updateMergeSpan removes entries and the sheet's own vector must stay
			// intact.
			this.mergeRangeList = ((Vector) mergeVector.clone());
		}
		this.cellKindTable = new IntHashtable();
		int i = this.mergeRangeList == null ? -1 : this.mergeRangeList
				.size() - 1;

		while (i >= 0) {
			BasicRange range = this.mergeRangeList
					.elementAt(i);
			int startRow = range.getStartRow();
			int startColumn = range.getStartColumn();

			if ((range.getEndRow() - startRow > 1000)
					&& (range.getEndColumn() - startColumn > 100)) {
				i--;
			} else {
				// Key example: row 3, column 7 gives 300007. Keys stay distinct while columns are
				// below 100000. Ranges over 1000 rows and over 100 columns get no entry.
				this.cellKindTable.put(startRow * 100000 + startColumn, 1);
				i--;
			}
		}

		Element body = html.addElement("body");
		body.addAttribute("vlink", "purple");
		int attrIndex = this.sheet.getAttrIndex();
		if (attrIndex >= 0) {
			body.addAttribute("class",
					getStyleName((DCellAttr) this.attrTable.get(attrIndex), false));
		}
		FilePathObject background = (FilePathObject) this.currentSheet.getCellObjectForFC(201, 26);

		if (background != null) {
			String path = background.getPath();

			if (!PictureStreamUtil.fileExists(path))
				path = PictureStreamUtil.resolvePicturePath(background, 3);
			File file = new File(path);
			if (file.exists()) {
				body.addAttribute("background",
						this.namespaces.addResource(path, false));
			}
		}
		Element sheetDiv = body.addElement("DIV");
		sheetDiv.addAttribute("id", this.numberFormatCache);
		sheetDiv.addAttribute("align", "center");
		sheetDiv.addAttribute("x:publishsource", "EXCEL");
		Element table = sheetDiv.addElement("table");

		writeSheet(table);
		// cellKindTable is only meaningful while writeSheet runs.
		this.cellKindTable = null;

		if (this.commentList != null) {
			Element commentDiv = body.addElement("DIV");
			writeComments(commentDiv);
			// If writeComments added only one child element, the div is removed.
			if (commentDiv.elements().size() == 1)
				body.remove(commentDiv);
		}
		if (this.pool != null) {
			this.pool.writeTableRules(head, this.currentSheet);

			this.pool.flushCache();
		}
	}

	/**
	 * Handles only element type 1; other types return null. One trailing '\r' is dropped, and a
	 * trailing '\n' only when trimLineFeed is set.
	 */
	private String getTextValue(Element2 textElement, boolean trimLineFeed) {
		if (textElement.getElementType() == 1) {
			String text = textElement.getText();
			char[] chars = text.toCharArray();
			int length = chars.length;

			int last = length - 1;
			return String.valueOf(chars, 0, ((chars[last] == '\r') || ((trimLineFeed) && (chars[last] == '\n'))) ? length - 1
					: length);
		}

		return null;
	}

	private void writeHead(Element head, int pageIndex,
			int sheetOption, FieldCodeWriter fieldWriter) {

		Element element = head.addElement("meta");
		element.addAttribute("Name", "ProgId");
		element.addAttribute("content", "Excel.Sheet");
		if (this.pageTitle != null) {
			element = head.addElement("TITLE".toLowerCase());
			element.addText(this.pageTitle);
		}
		element = head.addElement("link");
		element.addAttribute("rel", "Stylesheet");
		element = head.addElement("link");
		element.addAttribute("id", "Main-File");
		element.addAttribute("rel", "Main-File");
		this.styleBuffer.setLength(0);
		this.styleBuffer.append("../");
		this.styleBuffer.append(this.sheetName);
		element.addAttribute("href", this.styleBuffer.toString());

		Branch branch = head.addIFComment("[if !mso]");
		Element vmlStyle = branch.addElement("STYLE");

		vmlStyle.addText("v\\:* {behavior:url(#default#VML);}", false);
		vmlStyle.addText("o\\:* {behavior:url(#default#VML);}", false);
		vmlStyle.addText("w\\:* {behavior:url(#default#VML);}", false);
		vmlStyle.addText("x\\:* {behavior:url(#default#VML);}", false);
		vmlStyle.addText(".shape {behavior:url(#default#VML);}", false);

		if (!this.includeHeader) {
			branch = head.addIFComment("[if !mso]");
			element = branch.addElement("style");

			element.addText("v\\:* {display:none;}");
		}

		Branch msoBranch = head.addIFComment("[if gte mso 9]");
		Element sheetStyle = head.addElement("style");
		sheetStyle.addAttribute("id", this.numberFormatCache
				.concat("_Styles"));
		// Page setup (margins, header and footer) is left out when converting.
		if (!MainControl.forEIOConvert) {
			addPageStyle(sheetStyle, fieldWriter, pageIndex);
		}
		writeStyles(sheetStyle);
		Element xml = msoBranch.addElement("xml");

		writeCellExtras(xml, sheetOption, fieldWriter);
	}

	/**
	 * A null attr maps to "style0". Otherwise names are 1-based positions in cellAttrs: the first
	 * distinct attr becomes "style1", and equal attrs share a name. The clone keeps later changes
	 * to attr out of the stored entry.
	 */
	private String getStyleName(DCellAttr attr,
			boolean clearEnName) {
		if (attr == null)
			return "style0";
		DCellAttr attrCopy = (DCellAttr) attr.clone();

		if (clearEnName) {
			attrCopy.hasEnName = false;
		}
		if (this.cellAttrs == null)
			this.cellAttrs = new Vector<>();
		int i = -1;
		int j = 0;

		int k = this.cellAttrs.size();

		while (j < k) {
			if (this.cellAttrs.get(j).equals(attrCopy)) {
				i = j;
				break;
			}
			j++;
		}

		if (i < 0) {
			this.cellAttrs.addElement(attrCopy);
			return "style".concat(String.valueOf(this.cellAttrs.size()));
		}

		return "style".concat(String.valueOf(i + 1));
	}

	private void writeDocument(Document htmlDocument, int pageIndex,
			FieldCodeWriter fieldWriter) {
		Element html = htmlDocument.addElement(new QName("html",
				this.namespaces.namespace));

		this.namespaces.declareNamespaces(html);
		Element head = html.addElement("head");
		Element meta = head.addElement("meta");
		meta.addAttribute("http-equiv", "Content-Type");
		meta
				.addAttribute("content", TextConstants.htmlContentType, false);

		this.currentSheet = this.sheet.getAuxSheet();
		int[] sheetIds = (int[]) this.currentSheet
				.getCellObjectForFC(210, 1);
		this.dirty = false;
		// Defaults apply unless the sheet options hold Boolean values that override them.
		this.hideZeroValues = true;

		if (sheetIds != null) {
			Object option;
			int i = sheetIds[0];
			option = this.currentSheet.getCellObjectForFC(i, 9);
			if ((option instanceof Boolean)) {
				this.hideZeroValues = ((Boolean) option).booleanValue();
			}

			option = this.currentSheet.getCellObjectForFC(i, 6);

			if ((option instanceof Boolean)) {
				this.dirty = ((Boolean) option).booleanValue();
			}
		}

		// Chart sheets get no body; only the head is written.
		if (!this.sheet.getSheetChartFlag()) {
			this.document = new SheetTextDocument(this.currentSheet, 7);
			this.styleManager = this.document.getAttributeStyleManager();
			writeBody(html, head);
			if ((this.commentList != null) && (this.commentList.size() > 0)) {
				writeCommentScript(head);
			}
		}
		// The head is written last, so getStyleName calls made for the body have already filled
		// cellAttrs when writeStyles runs.
		writeHead(head, pageIndex, 100, fieldWriter);
	}
}
