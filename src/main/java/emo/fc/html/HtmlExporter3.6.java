package emo.fc.html;

import com.android.java.awt.Color;
import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.font.FontUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.biff.FieldCodeWriter;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.plugins.shape.SSShapeObjectManager;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;

/**
 * Writes sheet cells, formulas, pictures, panes, page breaks and print setup as elements. Color
 * names, style names and fill colors are cached for the life of the instance.
 */
public class HtmlExporter3 {
	protected int colSpan;
	private int availWidth;
	private int[] columnWidths;
	private SharedAttrLib sharedAttrLib;
	private boolean fitColumns;
	private Vector<DCellAttr> styleList;
	private HashMap<Integer, Color> colorByIndex;
	private String sheetName;
	private boolean includeHeader;
	private Vector<Integer> hiddenColumns;
	private int colorIndex;
	private int maxColumn;
	private SpreadsheetBook workbook;
	private CellAttrSource attrIndexer;
	protected Worksheet sheet;
	private IntObjectMap attrTable;
	private HtmlWriter namespaces;
	private IntObjectMap borderTable;
	private HashMap<Integer, IntList[]> rowObjects;
	private Document2 document;
	private STAttrStyleManager styleManager;
	protected int curRow;
	protected int curColumn;
	private StringBuffer styleBuffer = new StringBuffer();
	private StringBuffer textBuffer = new StringBuffer();
	private HashMap<Color, String> colorNames = new HashMap<Color, String>();
	private int[][] cellSpans = null;
	private String numberFormatCache = null;
	private String defaultFontName = null;
	private String pageTitle = null;

	private String writeCell(Element parent, Element colElem, Object obj, DCellAttr attr) {
		Element child = colElem;
		boolean wrapText = attr != null ? attr.isWrap : false;
		colElem.setIgnoreFormat(true);
		ComposeElement composeElement = (ComposeElement) obj;
		String plainText = SheetUtils.getPlainText(composeElement);
		if ((attr != null && attr.isApostrophe)) {
			colElem.addAttribute("x:str", "'".concat(plainText), true);
		}

		Element2[] paragraphs = document.getParagraphs0(composeElement);
		int leafCount = 0;
		for (int pIdx = paragraphs.length - 1; pIdx >= 0; pIdx--) {
			leafCount += document.getLeafCount0(paragraphs[pIdx]);
		}
		// A cell with no leaves gets no child content; only the plain text is returned.
		if (leafCount <= 0) {
			return plainText;
		}
		// paragraphs is non-empty here, because leafCount > 0 needs at least one paragraph.
		long startOffset = paragraphs[0].getStartOffset(document);

		int charWidth = sheet.calculateWidth(curRow, curColumn, false);
		if (attr != null && attr.hasLeftIndent && attr.leftIndent > 0) {
			// Each indent step adds 28 to the measured width; indent 2 adds 56.
			charWidth += attr.leftIndent * 28;
		}
		availWidth = columnWidths[curColumn];
		if (colSpan > 1) {
			for (int oIdx = 1; oIdx < colSpan; oIdx++) {
				// Columns beyond the width table reuse the last column's width.
				availWidth += ((curColumn + oIdx >= columnWidths.length) ? columnWidths[columnWidths.length - 1]
						: columnWidths[curColumn + oIdx]);
			}
		}

		int span = fitColumns && charWidth > availWidth
				? countColumns(charWidth - availWidth, curColumn, 1)
				: 1;

		// A wider span applies only when the text is not wrapped, or when it is wrapped with
		// horAlign 6.
		if (span <= 1 || (wrapText && !(wrapText && attr.horAlign == 6))) {
		} else {
			if (span > colSpan) {
				parent.addAttribute("colspan", Integer.toString(span));
				styleBuffer.append(';');
				int index = styleBuffer.indexOf("mso-ignore".concat(":"));
				if (index > -1) {
					// "mso-ignore:" is 11 characters long, so "colspan " goes in right after the
					// colon and joins any value already there instead of adding a second
					// mso-ignore entry.
					styleBuffer.insert(11 + index, "colspan".concat(" "));
				} else {
					styleBuffer.append("mso-ignore:colspan");
				}
				if (span > colSpan) {
					colSpan = span;
				}
			}
		}

		boolean ppFlag = false;
		// startOffset must grow by each leaf's length on every path, including empty leaves and
		// the first leaf, or getLeaf would return the same leaf again.
		for (int lIdx = 0, lCount = leafCount; lIdx < lCount; lIdx++) {
			Element2 leaf = document.getLeaf(startOffset);
			String textValue = getTextValue(leaf, lIdx == lCount - 1);
			if (textValue == null || textValue.length() == 0) {
				startOffset += leaf.getLength(document);
				continue;
			} else {
				int textLength = textValue.length();
				DCellAttr styleAttr = buildCellAttr(styleManager, leaf.getAttributes(),
						FontUtil.isFarEastChar(textValue.charAt(0)));
				String fontName = getStyleName(styleAttr);
				if (lIdx == 0) {
					startOffset += leaf.getLength(document);
					if (wrapText || (attr != null && attr.horAlign == 5)) {
						writeCellText(child, textValue, fontName, styleAttr, false, wrapText);
					} else {
						int remainingText = measureTextLength(styleAttr, textValue);
						// textBuffer is read only after measureTextLength has run, so these two
						// calls must stay in this order.
						writeCellText(child, textBuffer.toString(), fontName, styleAttr, MainControl.forEIOConvert, wrapText);
						if (remainingText < textLength) {
							// the text past the visible part goes into a hidden SPAN
							child = child.addElement("SPAN");
							child.addText(textValue.substring(remainingText, textLength));
							child.addAttribute("STYLE", "display:none");
							ppFlag = true;
						}
					}
					continue;
				} else if (ppFlag) {
					writeCellText(child.addElement("font"), textValue, fontName, styleAttr, true, wrapText);
				} else if (wrapText || (attr != null && attr.horAlign == 5)) {
					writeCellText(child.addElement("font"), textValue, fontName, styleAttr, true, wrapText);
				} else {
					int remainingText = measureTextLength(styleAttr, textValue);
					writeCellText(child.addElement("font"), textBuffer.toString(), fontName, styleAttr, true, wrapText);
					if (remainingText < textLength) {
						child = child.addElement("SPAN");
						writeCellText(child.addElement("font"), textValue.substring(remainingText, textLength), fontName, styleAttr, true, wrapText);
						child.addAttribute("STYLE", "display:none");
						ppFlag = true;
					}
				}
				startOffset += leaf.getLength(document);
			}
		}
		return plainText;
	}

	private void writeFormula(SheetFormula formula, Element cellElem) {
		int type2 = formula.getFormulaType();
		switch (type2) {
			case 2:
				writeArrayFormula(formula, cellElem);
				return;
			// Formula type 3 writes nothing; type 2 is written as an array formula.
			case 3:
				return;
			default:
				String formulaStr = sheet.revert(formula, curRow, curColumn);
				if (formulaStr != null) {
					// 32 is a space and 34 a double quote. A formula with no space, or with a
					// quote, takes the three-argument addAttribute.
					if (formulaStr.indexOf(32) == -1 || formulaStr.indexOf(34) != -1) {
						cellElem.addAttribute("x:fmla", formulaStr, true);
					} else {
						cellElem.addAttribute("x:fmla", formulaStr);
					}
				}
				return;
		}
	}

	private void writePicture(Element element, ShapeObject shapeObject, int position) {
		Picture pictureObj = (Picture) shapeObject.getDataByPointer();
		Element newElement;
		String attrValue;
		String imagePath = PictureStreamUtil.resolvePicturePath(pictureObj, 0);
		imagePath = namespaces.resolvePath(imagePath, false);
		newElement = element.addElement(new QName("Source", namespaces.namespace));
		newElement.addText(imagePath);

		// The slot number picks the alignment. Slots 0 and 3 are left, 2 and 5 are right, and the
		// middle slots are centered.
		switch (position) {
			case 0:
			case 3:
				attrValue = "left";
				break;
			case 2:
			case 5:
				attrValue = "right";
				break;
			default:
				attrValue = "center";
		}
		newElement = element.addElement(new QName("Location", namespaces.namespace));
		newElement.addText(attrValue);

		attrValue = Double.toString(NumberUtil.convertUnit(shapeObject.getHeight()));
		newElement = element.addElement(new QName("Height", namespaces.namespace));
		newElement.addText(attrValue);

		attrValue = Double.toString(NumberUtil.convertUnit(shapeObject.getWidth()));
		newElement = element.addElement(new QName("Width", namespaces.namespace));
		newElement.addText(attrValue);

		// LockAspectRatio is written as an empty element; its presence is the flag.
		if (shapeObject.getLockRatio() == 1) {
			newElement = element.addElement(new QName("LockAspectRatio", namespaces.namespace));
		}

		double cropValue;
		cropValue = pictureObj.getCropBottom();
		if (cropValue > 0) {
			attrValue = Double.toString(NumberUtil.convertUnit(cropValue));
			newElement = element.addElement(new QName("cropbottom", namespaces.namespace));
			newElement.addText(attrValue);
		}
		cropValue = pictureObj.getCropLeft();
		if (cropValue > 0) {
			attrValue = Double.toString(NumberUtil.convertUnit(cropValue));
			newElement = element.addElement(new QName("cropleft", namespaces.namespace));
			newElement.addText(attrValue);
		}
		cropValue = pictureObj.getCropRight();
		if (cropValue > 0) {
			attrValue = Double.toString(NumberUtil.convertUnit(cropValue));
			newElement = element.addElement(new QName("cropright", namespaces.namespace));
			newElement.addText(attrValue);
		}
		cropValue = pictureObj.getCropTop();
		if (cropValue > 0) {
			attrValue = Double.toString(NumberUtil.convertUnit(cropValue));
			newElement = element.addElement(new QName("croptop", namespaces.namespace));
			newElement.addText(attrValue);
		}

		// Brightness, contrast and color type are written only for pictures that have a sheet.
		// Like the crop values, brightness and contrast are left out when not positive.
		if (pictureObj.getISheet() != null) {
			cropValue = pictureObj.getLum();
			if (cropValue > 0) {
				attrValue = Double.toString(NumberUtil.convertUnit(cropValue));
				newElement = element.addElement(new QName("brightness", namespaces.namespace));
				newElement.addText(attrValue);
			}
			cropValue = pictureObj.getContrast();
			if (cropValue > 0) {
				attrValue = Double.toString(NumberUtil.convertUnit(cropValue));
				newElement = element.addElement(new QName("Contrast", namespaces.namespace));
				newElement.addText(attrValue);
			}
			int colorType = pictureObj.getMode();
			switch (colorType) {
				default:
					attrValue = "Automatic";
					break;
				case 1:
					attrValue = "grayscale";
					break;
				case 2:
					attrValue = "BlackAndWhite";
					break;
			}
			newElement = element.addElement(new QName("ColorType", namespaces.namespace));
			newElement.addText(attrValue);
		}
	}

	private String getColorName(Color color, String strDefault) {
		if (color == null) {
			return strDefault;
		}
		// The cache is keyed by color only, so the string built with the first caller's strDefault
		// is reused for later calls with other defaults. A null color is never cached.
		String tempStr = colorNames.get(color);
		if (tempStr == null) {
			tempStr = HtmlUtils.toHexColor(color, strDefault);
			colorNames.put(color, tempStr);
		}
		return tempStr;
	}

	private String fixLeadingYen(String formatStr, int symbolState) {
		// A leading ¥ is wrapped in quotes only when symbolState is 2 and the format has no quoted
		// ¥ yet.
		if (symbolState == 2 && formatStr.startsWith("¥")) {
			int pos = formatStr.indexOf("\"¥\"");
			if (pos == -1) {
				return replaceChar(formatStr, '¥', "\"¥\"");
			}
		}
		return formatStr;
	}

	private int getFormulaIndex(int attrIndex) {
		if (borderTable != null) {
			Object temp = borderTable.get(attrIndex);
			if (temp != null) {
				return (Integer) temp;
			}
		}
		// Returns -1 when there is no table or no entry for attrIndex.
		return -1;
	}

	private void addTextWithBreaks(Element target, String text, boolean asAttribute) {
		if (text.indexOf('\n', 0) < 0) {
			String formated = normalizeSymbolChars(text);
			if (asAttribute) {
				target.addText(formated);
			} else {
				target.addText(formated, false);
			}
			return;
		}

		int offset = 0, index = 0;
		String subStr = null;
		int length = text.length();
		// Each '\n' becomes a BR, and empty pieces add no text. "a\n\nb" gives a, BR, BR, b, and a
		// trailing newline ends with a BR.
		while ((index = text.indexOf('\n', offset)) >= 0) {
			subStr = text.substring(offset, index);
			if (subStr != null && subStr.length() > 0) {
				subStr = normalizeSymbolChars(subStr);
				if (asAttribute) {
					target.addText(subStr);
				} else {
					target.addText(subStr, false);
				}
			}
			target.addElement("BR");
			offset = index + 1;
		}
		if (offset < length) {
			subStr = text.substring(offset);
			if (subStr != null && subStr.length() > 0) {
				subStr = normalizeSymbolChars(subStr);
				if (asAttribute) {
					target.addText(subStr);
				} else {
					target.addText(subStr, false);
				}
			}
		}
	}

	private Color getFillColor(DCellAttr attr) {
		if (this.colorByIndex == null) {
			this.colorByIndex = new HashMap<Integer, Color>();
		}
		int index = attr.fillIndex;
		Color fillColor = this.colorByIndex.get(index);
		if (fillColor != null) {
			return fillColor;
		}
		// Only a base color (type -1) or a shadow color (type 0 with color mode 0 or 1) is cached.
		// Every other fill returns null, is not cached and is looked up again on the next call.
		int type = FillPaintKit.getFillType(this.sharedAttrLib, 268435479, index);
		if (type == -1) {
			fillColor = FillPaintKit.getBaseColor(sharedAttrLib, 268435479, index);
		} else if (type == 0) {
			int cMode = FillPaintKit.getColorMode(this.sharedAttrLib, 268435479, index);
			if ((cMode == 0) || (cMode == 1)) {
				fillColor = FillPaintKit.getShadowColor(this.sharedAttrLib, 268435479, index);
			} else {
				return fillColor;
			}
		} else {
			return fillColor;
		}

		this.colorByIndex.put(index, fillColor);

		return fillColor;
	}

	// Moves colorIndex back past trailing rows that hold no content and no own row format.
	private void trimTrailingRows(int defaultHeight) {
		int startRow = colorIndex;
		int maxDataRow = sheet.getMaxDataRow() + 1;
		int rowEnd = startRow;
		while ((rowEnd >= 0) && !(this.hasRangeForRow(rowEnd))) {
			boolean trimmed = false;
			// Rows and columns here are read one below their loop value: getRowDataSize and
			// getCell take rowEnd - 1, and getCell takes column - 1. When column reaches 0 the
			// cell read is at column index -1, which the else branch treats as the row's
			// RowColumnFormat.
			int column = sheet.getRowDataSize(rowEnd - 1) + 1;
			if (rowEnd >= maxDataRow || column <= 0) {
				rowEnd--;
				continue;
			}

			while (--column >= 0) {
				CellModel cell = sheet.getCell(rowEnd - 1, column - 1);
				if (cell == null) {
					continue;
				}

				if (cell.getAttrIndex() < 0) {
					Object content = cell.getCellValue();
					if (column > 0) {
						// A real cell keeps its row if it has content or this object type. The
						// row's format cell keeps it only if the height differs from defaultHeight
						// or the row is hidden or grouped.
						if (content != null || ((DoorsAttribute) cell).getDoorsObjectType() == 2822400) {
							trimmed = true;
							break;
						}
					} else {
						if (content instanceof RowColumnFormat) {
							RowColumnFormat rowFmt = (RowColumnFormat) cell.getCellValue();
							if ((rowFmt.getRowHeight() != defaultHeight) || (rowFmt.isHide() || rowFmt.getGroupLevel() > 0)) {
								trimmed = true;
								break;
							}
						}
					}
				} else {
					trimmed = true;
					break;
				}
			}
			if (trimmed) {
				break;
			}
			rowEnd--;
		}
		// colorIndex becomes one past the last row that must be kept, or 0 when every row down to
		// 0 was empty.
		colorIndex = rowEnd + 1;
	}

	private String buildCriteria(int type, String value) {
		StringBuilder sb = new StringBuilder();

		switch (type) {
			case 1:
				sb.append("=").append(value);
				break;
			case 2:
				sb.append("!=").append(value);
				break;
			case 3:
				sb.append(">").append(value);
				break;
			case 4:
				sb.append(">=").append(value);
				break;
			case 5:
				sb.append("<").append(value);
				break;
			case 6:
				sb.append("<=").append(value);
				break;
			case 7:
				// Types 7 to 12 add "*" after, before or around the value. Type 11 with "ab" gives
				// "=*ab*". Unknown types give "all".
				sb.append("=").append(value).append("*");
				break;
			case 8:
				sb.append("!=").append(value).append("*");
				break;
			case 9:
				sb.append("=*").append(value);
				break;
			case 10:
				sb.append("!=").append("*").append(value);
				break;
			case 11:
				sb.append("=*").append(value).append("*");
				break;
			case 12:
				sb.append("!=").append("*").append(value).append("*");
				break;
			default:
				sb.append("all");
				break;
		}

		return sb.toString();

	}

	private void writePageBreaks(Element pWorksheet, DoorsSheet sheet) {
		Branch ele = null;
		int COL_AREAS = 32, ROW_AREAS = 33;
		int breaks[] = null;

		int nColBreaks = 0;
		breaks = (int[]) sheet.getCellObjectForFC(201, COL_AREAS);
		if (breaks != null && (nColBreaks = breaks.length) > 0) {
			QName tag = new QName("PageBreaks", namespaces.namespace),
					tag_c = new QName("ColBreaks", namespaces.namespace),
					tag_cb = new QName("ColBreak", namespaces.namespace),
					tag_cr = new QName("Column", namespaces.namespace);
			ele = pWorksheet.addElement(tag);

			Branch pbreak;
			pbreak = ele.addElement(tag_c);
			for (int i = 0; i < nColBreaks; i++) {
				pbreak.addElement(tag_cb)
						.addElement(tag_cr)
						.addText(Integer.toString(breaks[i]));
			}
		}

		int[] rBreaks = (int[]) sheet.getCellObjectForFC(201, ROW_AREAS);
		if (rBreaks != null) {
			int nRowBreaks = rBreaks.length;
			if (nRowBreaks > 0) {
				QName tag = new QName("PageBreaks", namespaces.namespace),
						tag_c = new QName("RowBreaks", namespaces.namespace),
						tag_cb = new QName("RowBreak", namespaces.namespace),
						tag_cr = new QName("Row", namespaces.namespace);
				// Column and row breaks share one PageBreaks element, created by whichever kind
				// comes first.
				if (ele == null) {
					ele = pWorksheet.addElement(tag);
				}
				Branch pbreak;
				pbreak = ele.addElement(tag_c);
				for (int i = 0; i < nRowBreaks; i++) {
					pbreak.addElement(tag_cb)
							.addElement(tag_cr)
							.addText(Integer.toString(rBreaks[i]));
				}
			}
		}

	}

	private String getStyleName(DCellAttr attr) {
		if (attr == null) {
			return "font0";
		}
		if (styleList == null) {
			styleList = new Vector<DCellAttr>();
		}

		int index = styleList.indexOf(attr);
		if (index < 0) {
			styleList.addElement(attr);
			// Style names are 1-based list positions, font1, font2 and so on, and font0 is kept
			// for a null attr. Entries are only ever appended, so a name stays valid for the whole
			// instance.
			return "font" + styleList.size();
		}
		return "font" + (index + 1);
	}

	private void writePanes(Element parent, Object[] obj, DoorsSheet sheet) {
		QName tag = new QName("Pane", namespaces.namespace),
				number = new QName("Number", namespaces.namespace),
				actRow = new QName("ActiveRow", namespaces.namespace),
				actCol = new QName("ActiveCol", namespaces.namespace),
				dataSelect = new QName("RangeSelection", namespaces.namespace);

		// obj[13] to obj[16] hold row-object indices for the four panes, which are written with
		// pane numbers 3, 1, 2 and 0.
		if (obj[13] == null) {
		} else {
			Integer index = ((Integer) obj[13]);
			Object[] sp_lt = sheet.getRowObject(index);
			if (sp_lt != null) {
				Branch pane = parent.addElement(tag);
				pane.addElement(number).addText("3");
				// Only this pane falls back to 0 when the active row or column is missing.
				if (sp_lt[2] == null) {
					pane.addElement(actRow).addText("0");
				} else {
					pane.addElement(actRow).addText(sp_lt[2].toString());
				}

				if (sp_lt[3] == null) {
					pane.addElement(actCol).addText("0");
				} else {
					pane.addElement(actCol).addText(sp_lt[3].toString());
				}

				BasicRange[] selections = (BasicRange[]) sp_lt[4];
				if (selections != null) {
					pane.addElement(dataSelect).addText(joinRanges(selections));
				}
			}
		}

		if (obj[14] != null && obj[14] instanceof Integer) {
			Integer index = ((Integer) obj[14]);
			Object[] sp_rt = sheet.getRowObject(index);
			if (sp_rt != null) {
				Branch pane = parent.addElement(tag);
				pane.addElement(number).addText("1");
				pane.addElement(actRow).addText(sp_rt[2].toString());
				pane.addElement(actCol).addText(sp_rt[3].toString());

				BasicRange[] selections = (BasicRange[]) sp_rt[4];
				if (selections != null) {
					pane.addElement(dataSelect).addText(joinRanges(selections));
				}
			}
		}

		if (obj[15] != null && obj[15] instanceof Integer) {
			Integer index = ((Integer) obj[15]);
			Object[] sp_lb = sheet.getRowObject(index);
			if (sp_lb != null) {
				Branch pane = parent.addElement(tag);
				pane.addElement(number).addText("2");
				pane.addElement(actRow).addText(sp_lb[2].toString());
				pane.addElement(actCol).addText(sp_lb[3].toString());

				BasicRange[] selections = (BasicRange[]) sp_lb[4];
				if (selections != null) {
					pane.addElement(dataSelect).addText(joinRanges(selections));
				}
			}
		}

		if (obj[16] != null && obj[16] instanceof Integer) {
			Integer index = ((Integer) obj[16]);
			Object[] sp_rb = sheet.getRowObject(index);
			if (sp_rb != null) {
				Branch pane = parent.addElement(tag);
				pane.addElement(number).addText("0");
				pane.addElement(actRow).addText(sp_rb[2].toString());
				pane.addElement(actCol).addText(sp_rb[3].toString());

				BasicRange[] selections = (BasicRange[]) sp_rb[4];
				if (selections != null) {
					pane.addElement(dataSelect).addText(joinRanges(selections));
				}
			}
		}
	}

	private void writePrintSetup(Element element, DoorsUnitUtil doc, FieldCodeWriter fieldCodeWriter) {
		Branch printInfo = element.addElement(new QName("Print", namespaces.namespace));

		printInfo.addElement(new QName("ValidPrinterInfo", namespaces.namespace));

		int temp = doc.getPaperSizeIndex();
		printInfo.addElement(new QName("PaperSizeIndex", namespaces.namespace))
				.addText(cachedString(temp));

		temp = doc.getFitHeight();
		// Fit values outside 1..32767 are written as 0.
		if (temp < 1 || temp > 32767) temp = 0;
		printInfo.addElement(new QName("FitHeight", namespaces.namespace))
				.addText(cachedString(temp));

		temp = doc.getFitWidth();
		if (temp < 1 || temp > 32767) temp = 0;
		printInfo.addElement(new QName("FitWidth", namespaces.namespace))
				.addText(cachedString(temp));

		// Scale is written only for 10..400, and never for 100.
		if ((temp = doc.getScale()) != 100 && temp > 9 && temp < 401)
			printInfo.addElement(new QName("Scale", namespaces.namespace))
					.addText(cachedString(temp));

		if (doc.isLeftToRight()) {
			printInfo.addElement(new QName("LeftToRight", namespaces.namespace));
		}

		if (doc.isPrintGridlines()) {
			printInfo.addElement(new QName("Gridlines", namespaces.namespace));
		}

		if (doc.isPrintHeadings()) {
			printInfo.addElement(new QName("RowColHeadings", namespaces.namespace));
		}

		String cText = null;
		byte cByte = doc.getCommentsLayout();
		if (cByte > 0) {
			if (cByte == 1) {
				cText = "SheetEnd";
			} else if (cByte == 2) {
				cText = "InPlace";
			}
			if (cText != null) {
				printInfo.addElement(new QName("CommentsLayout", namespaces.namespace)).addText(cText);
			}
		}
		if ((cByte = doc.getPrintErrors()) > 0) {
			if (cByte == 1) {
				cText = "Blank";
			} else if (cByte == 2) {
				cText = "Dash";
			} else if (cByte == 3) {
				cText = "NA";
			}
			if (cText != null) {
				printInfo.addElement(new QName("PrintRrors", namespaces.namespace)).addText(cText);
			}
		}

		if (fieldCodeWriter != null) {
			ShapeObject[] objects = fieldCodeWriter.getObjects();
			if (objects != null) {
				Branch pElement;
				QName tag_header = new QName("HeaderPicture", namespaces.namespace),
						tag_footer = new QName("FooterPicture", namespaces.namespace);
				// slots 0..2 belong to the header, 3..5 to the footer
				for (int l = 5; l >= 0; l--) {
					if (objects[l] != null && (objects[l].getObjectType() == 0)) {
						pElement = l > 2 ? printInfo.addElement(tag_footer) : printInfo.addElement(tag_header);
						writePicture(pElement, objects[l], l);
					}
				}
			}
		}
	}

	// Widens the given column count so that text overflowing its cell and the shapes stay visible.
	private int computeRowCount(Worksheet sheet, int initialCount, int percentWidth) {
		int rowCount = initialCount;
		DCellAttr defaultAttr = new DCellAttr();
		int maxRow = sheet.getMaxDataRow();
		// The scan is capped at 65536 rows and 16384 columns, whatever the sheet reports.
		if (maxRow > 65536) {
			maxRow = 65536;
		}

		int currentRow;

		int[] shapeExtents = null;

		for (currentRow = maxRow; --currentRow >= 0; ) {
			if (sheet.isRowHide(currentRow)) {
				continue;
			}
			int columnCount = sheet.getRowEnd(currentRow);
			if (columnCount > 16384) {
				columnCount = 16384;
			}
			while (--columnCount >= 0) {
				CellModel cell = sheet.getCell(currentRow, columnCount);
				if (cell == null) {
					continue;
				}
				Object content = cell.getCellValue();
				if (content == null || !((content instanceof String) || content instanceof ComposeElement || content instanceof SheetFormula)) {
					continue;
				}

				DCellAttr attr = (DCellAttr) attrTable.get(cell.getAttrIndex());
				if (attr == null) {
					attr = defaultAttr;
				}
				// Merged or wrapped cells, or cells with horAlign 3, end the scan of this row
				// without widening it.
				if (attr != null && (attr.isMerge || attr.isWrap || attr.horAlign == 3)) {
					break;
				}

				int expandWidth = sheet.calculateWidth(currentRow, columnCount, false);
				int availWidth = columnWidths[columnCount];
				int deltaWidth = expandWidth - availWidth;
				if (deltaWidth > 0) {
					// Overflow is turned into extra columns by rounding up. Delta 150 at
					// percentWidth 64 gives 150/64 + 1 = 3, so a cell in column 4 asks for 4 + 3 +
					// 1 = 8 columns. percentWidth must be positive.
					int offset = deltaWidth / percentWidth + 1;
					int targetColumn = offset + columnCount + 1;
					if (targetColumn > rowCount) {
						rowCount = targetColumn;
					}
				} else {
					int targetColumn = columnCount + 1;
					if (targetColumn > rowCount) {
						rowCount = targetColumn;
					}

					if (shapeExtents == null) {
						// The shape extent is computed at most once per call, and only when some
						// cell fits its column. Its entry 1 plus one is the column count the
						// shapes need.
						shapeExtents = ((SSShapeObjectManager) sheet.getShapeModel()).computeExtent();
					}
					if (shapeExtents[1] + 1 > rowCount) {
						rowCount = shapeExtents[1] + 1;
					}
				}
				// Only the rightmost cell with text, rich text or formula content is measured in
				// each row.
				break;
			}
		}

		return rowCount;
	}

}
