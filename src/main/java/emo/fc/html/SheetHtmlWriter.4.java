package emo.fc.html;

import com.android.java.awt.Color;
import emo.commonkit.CommonFiles;
import emo.commonkit.Units;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.file.TypeRegistry;
import emo.doors.object.FormulaCommonError;
import emo.fc.biff.FieldCodeWriter;
import emo.fc.PaneUtil;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.ss.plugins.shape.SSShapeObjectManager;
import text.chars.TextConstants;
import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import java.util.Vector;
import orge.dom4j.Element;
import org.dom4j.QName;

/**
 * Builds HTML/XML spreadsheet markup for one worksheet. The two StringBuffers and the shape writer
 * are reused across calls, so none of these methods can run at the same time on one instance.
 */
public class SheetHtmlWriter {

	private StringBuffer styleBuffer = new StringBuffer();
	private StringBuffer textBuffer = new StringBuffer();

	private CellAttrSource attrRegistry;
	private SpreadsheetBook workbook;
	private DoorsSheet auxSheet;
	protected Worksheet sheet;
	private Document2 attrModel;

	private int[][] spanTable = null;

	private IntObjectMap attrTable;
	private ExportContext2 namespaces;

	private int[] columnWidths;
	private int[] columnIndexes;
	private int[] columnWidths2;
	private int columnCount;
	private int columnLimit2;

	private Vector<DCellAttr> styleAttrs;
	private String fileName;
	private int workbookIndex;

	private byte flags;

	private boolean gridVisible;
	private boolean headingVisible;

	protected int curRow;
	protected int curCol;
	private int rowCount;

	private int availWidth;
	private VmlShapeWriter cellRenderer;
	private boolean compact;

	/**
	 * Only style 3 maps to "double". Style 2 and every other value give "single".
	 */
	private String lineStyle(int style) {
		String s = "single";

		switch (style) {
		case 2:
			break;
		case 3:
			s = "double";
			break;
		}

		return s;
	}

	private String writeCell(Element paragraph, Element line, Object cellValue, int attrId, CellModel cell, boolean inMerge) {
		String text = "";
		int dataType = TypeRegistry.typeCodeOf(cellValue.getClass());
		DCellAttr attr = (DCellAttr) attrTable.get(attrId);
		if (!compact && attr == null) {
			attr = workbook.getDefAttr();
			if (attr == null) {
				attr = new DCellAttr();
			}
		}
		Element fontTag = paragraph;
		int horizontalAlign = 0;
		if (!inMerge && attr != null) {
			horizontalAlign = attr.horAlign;
			if (horizontalAlign > 0) {
				// Alignment 6 is written with the same name as alignment 2.
				if (horizontalAlign == 6) {
					horizontalAlign = 2;
				}
				line.addAttribute("align", alignName(horizontalAlign));
			}
			if (attr.isWrap) {
				line.addAttribute("nowrap", "false");
			}
			if (!compact) {
				fontTag = paragraph.addElement("font");
				String fontName = attr.enname;
				if (dataType == -1879048201) {
					if (attr.hasReplaceFontName && CommonFiles.isFontAvailable(attr.replaceFontName)) {
						fontName = attr.replaceFontName;
					}
				} else if (dataType == 995328) {
					if (attr.hasReplaceFontName && CommonFiles.isFontAvailable(attr.replaceFontName)) {
						fontName = attr.replaceFontName;
					}
				}
				fontTag.addAttribute("face", fontName);
				Color color = attr.hasFGround ? attr.fontColor : Color.BLACK;
				fontTag.addAttribute("color", colorName(color, "windowtext"));
				if (attr.hasNumber) {
					String format = attr.numberFormat;
					// With a "[Red]" format, negative values get a red font. The sign is read from
					// the raw value's string form, so "-0.5" counts as negative.
					if (format != null && format.indexOf("[Red]") != -1) {
						if (cellValue.toString().startsWith("-")) {
							fontTag.addAttribute("color", "#FF0000");
							fontTag.addAttribute("style", "mso-ignore:color");
						}
					}
				}
				if (attr.hasDelLine && attr.delLineType > 0) {
					// A strikeout flag with line type 0 adds no element. The same applies to
					// underline type 0 below.
					fontTag = fontTag.addElement("s");
				}
				if (attr.isBold) {
					fontTag = fontTag.addElement("B");
				}
				if (attr.isItalic) {
					fontTag = fontTag.addElement("I");
				}
				if (attr.hasUType && attr.underLineType != 0) {
					fontTag = fontTag.addElement("U");
				}
			}
		}
		boolean ruledTable = false;
		switch (dataType) {
		case 0:
			// An empty value with no resolved attribute writes nothing. This can only happen in
			// compact mode, since otherwise attr is defaulted above.
			if (attr == null) {
				return "";
			}
			// In compact mode a bordered empty cell gets an ideographic space, so the cell still
			// carries content for its border.
			if (compact && !inMerge && attr.hasBorder()) {
				text = TextConstants.IDEOGRAPHIC_SPACE;
			}
			return text;
		case 1:
		case 65536:
		case 1703936:
		case 1716224:
		case 1716480:
		case 3080192:
			// Embedded objects are written through the shape writer and then released from the sheet
			ShapeObject pictureObj = FcShapeLayout.createPictureObject(auxSheet, sheet, attrTable, cell, curRow, curCol, cellValue, dataType, false);
			if (pictureObj != null) {
				VmlShapeWriter writer = cellRenderer;
				if (writer == null) {
					writer = new VmlShapeWriter(1, namespaces, this);
					cellRenderer = writer;
					cellRenderer.clearState();
				} else {
					writer.setSource(1, namespaces, this);
				}
				writer.beginObject(fontTag, pictureObj, true, curRow, curCol);
				int handle = pictureObj.getShapePointer();
				// Negative handles and 0x7FFFFFFF are treated as "no object", and nothing is
				// released for them.
				if (handle >= 0 && handle != 0x7FFFFFFF) {
					auxSheet.modifyCellObject(26, handle, null);
				}
				handle = pictureObj.getDataPointer();
				if (handle >= 0 && handle != 0x7FFFFFFF) {
					auxSheet.modifyCellObject(48, handle, null);
				}
			}
			return text;
		case 2752512:
			text = ((FormulaCommonError) cellValue).getCommonErrorString();
			// '*' in the error string is written as '#' in the x:err attribute.
			line.addAttribute("x:err", text.replace('*', '#'));
			if ((horizontalAlign == 0) && !inMerge) {
				line.addAttribute("align", "center");
			}
			ruledTable = false;
			break;
		case 2883584:
			SheetFormula formula = (SheetFormula) cellValue;
			// When gridVisible is set, the formula text is written instead of its result.
			// writeWorksheetOptions emits DisplayFormulas under the same flag.
			if (gridVisible) {
				text = sheet.revert(formula, curRow, curCol);
			} else {
				Object result = formula.getValue();
				if (result instanceof Number) {
					ruledTable = true;
					line.addAttribute("x:num", result.toString());
					if (horizontalAlign == 0) {
						line.addAttribute("align", "right");
					}
					// A zero is formatted only when headingVisible is set, matching
					// DoNotDisplayZeros below. The test is done in float, so a value too small for
					// a float, such as 1e-50, also counts as zero.
					if (headingVisible || ((Number) result).floatValue() - 0.0F != 0.0F) {
						text = formatValue(attrId, result);
					} else if (!inMerge) {
						text = TextConstants.IDEOGRAPHIC_SPACE;
					}
				} else if (result instanceof Picture) {
					text = "0";
					ruledTable = true;
				} else {
					if (result != null) {
						text = result.toString();
						boolean isBool = result instanceof Boolean;
						if (isBool) {
							text = text.toUpperCase();
						}
						if (horizontalAlign == 0 && !inMerge && (result instanceof FormulaCommonError || isBool)) {
							if (isBool) {
								text = text.toUpperCase();
							}
							line.addAttribute("align", "center");
						} else if (text.length() == 0) {
							if (!inMerge) {
								text = TextConstants.IDEOGRAPHIC_SPACE;
							} else {
								text = "";
							}
						} else if (result instanceof AttrHelper || result instanceof LinkRangeModel) {
							text = "#NAME?";
						} else {
							text = result.toString();
						}
					} else {
						// A null formula result passes a null text to writeCellText with
						// ruledTable set.
						ruledTable = true;
						text = null;
					}
				}
			}
			if (compact) {
				writeFormula(formula, line);
			}
			break;
		case -1879048210:
		case -1879048209:
			// Same zero rule as for formula results. Here a hidden zero gets an ideographic space
			// even inside a merge.
			if (headingVisible || ((Number) cellValue).floatValue() - 0.0F != 0.0F) {
				text = formatValue(attrId, cellValue);
			} else {
				text = TextConstants.IDEOGRAPHIC_SPACE;
			}
			line.addAttribute("x:num", cellValue.toString());
			if ((horizontalAlign == 0) && !inMerge) {
				line.addAttribute("align", "right");
			}
			ruledTable = true;
			break;
		case -1879048208:
		case -1879048207:
			if (headingVisible || ((Number) cellValue).floatValue() - 0.0F != 0.0F) {
				text = formatValue(attrId, cellValue);
			} else {
				text = TextConstants.IDEOGRAPHIC_SPACE;
			}
			line.addAttribute("x:num", cellValue.toString());
			if ((horizontalAlign == 0) && !inMerge) {
				line.addAttribute("align", "right");
			}
			ruledTable = true;
			break;
		case -1879048203:
			text = ((Boolean) cellValue).toString().toUpperCase();
			if ((horizontalAlign == 0) && !inMerge) {
				line.addAttribute("align", "center");
			}
			break;
		case -1879048201:
			text = writeStyledText(fontTag, cellValue.toString(), attr, attrId);
			break;
		case 995328:
			// Text objects write their own cell text and bypass writeCellText.
			return writeTextObject(line, fontTag, cellValue, attr);
		default:
			return "";
		}

		writeCellText(line, fontTag, cell, text, attr, ruledTable, inMerge);
		return text;
	}

	private String verticalAlign(int value) {
		String s = "middle";
		switch (value) {
		case 0:
			s = "top";
		// Case 0 falls through into case 1's break, so it yields "top". Every unlisted value
		// yields "middle".
		case 1:
			break;
		case 2:
			s = "bottom";
			break;
		case 3:
			s = "justify";
			break;
		}
		return s;
	}

	private void writeShapes(Vector<BasicRange> regions, Worksheet tab, Element container) {
		if (regions == null) {
			return;
		}
		ObjectManager shapeManager = tab.getShapeModel();
		if (shapeManager == null) {
			return;
		}
		SSShapeObjectManager ssManager = (SSShapeObjectManager) shapeManager;
		int regionCount;
		int shapeCount;
		int i;
		VmlShapeWriter writer;
		ShapeObject[] selected;
		// While shapes are selected, and the formula bar is not editing an address, only the
		// selected shapes are written. Each is anchored at its own start cell and the regions are
		// ignored.
		if (ssManager.hasSelectedObject() && !MainApp.getInstance().getMainControl().formulaBar.isAddressEditing()) {
			selected = MainApp.getInstance().getActiveTable().getMediator().getSelectedObjects(3);
			regionCount = 0;
			shapeCount = selected.length;
			while (regionCount < shapeCount) {
				// The shape writer is created and cleared once. Later uses only re-point its
				// source, so any state it keeps carries over between objects.
				writer = cellRenderer;
				if (writer == null) {
					writer = new VmlShapeWriter(1, namespaces, this);
					cellRenderer = writer;
					cellRenderer.clearState();
				} else {
					writer.setSource(1, namespaces, this);
				}
				writer.beginObject(container, selected[regionCount], false, selected[regionCount].getStartRow(),
						selected[regionCount].getStartColumn());
				regionCount++;
			}
			return;
		}
		int regionIdx = 0;
		int regionCount2 = regions.size();
		while (regionIdx < regionCount2) {
			BasicRange region = regions.elementAt(regionIdx);
			if (region != null) {
				// Outside a selection, each object found in a region is anchored at that region's
				// top-left cell. Null regions are skipped.
				Vector<ShapeObject> list = ssManager.getObjectsInRange(region.r0(), region.r1(), region.c0(), region.c1(), true);
				int shapeCount2 = list.size();
				i = 0;
				while (i < shapeCount2) {
					VmlShapeWriter writer2 = cellRenderer;
					if (writer2 == null) {
						writer2 = new VmlShapeWriter(1, namespaces, this);
						cellRenderer = writer2;
						cellRenderer.clearState();
					} else {
						writer2.setSource(1, namespaces, this);
					}
					writer2.beginObject(container, list.elementAt(i), false, region.r0(), region.c0());
					i++;
				}
			}
			regionIdx++;
		}
	}

	// Copies as many characters as fit into the remaining width and returns how many were taken
	private int fitText(DCellAttr attr, String text) {
		// Widths add up per character against availWidth, and textBuffer holds the characters that
		// fit. availWidth is reduced only when the whole string fits. On overflow it is left
		// unchanged and the index of the first character that does not fit is returned.
		EIOCmpstFontMetrics metrics = FontCache.getCmpstMetrics(NumberFormatUtil.getFont(sheet, attr));
		StringBuffer buf = textBuffer;
		buf.setLength(0);
		int length = text.length();
		int width = 0;

		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			width += metrics.charWidth(c);
			if (width > availWidth) {
				return i;
			}
			textBuffer.append(c);
		}

		availWidth -= width;
		return length;
	}

	private void writeColumns(Element tableElem) {
		Object sheetFlags = auxSheet.getCellObjectForFC(201, 4);
		// Bit 2 of this sheet flag word is used as the hidden default for columns that have no
		// format record.
		boolean defaultHidden = sheetFlags != null && (((Number) sheetFlags).intValue() & 2) == 2;
		int spaceWidth = sheet.getGlobalColumnWidth();
		columnWidths = new int[columnCount + 1];
		for (int i = columnCount; i >= 0; i--) {
			columnWidths[i] = sheet.getColumnWidth(i);
		}

		// calcMaxWrapRows may raise columnCount. In that case the per-column widths read above are
		// dropped, and every slot is reset to the default width.
		columnCount = calcMaxWrapRows(sheet, columnCount, spaceWidth);
		if (columnCount >= columnWidths.length) {
			columnWidths = new int[columnCount + 1];
			for (int i = columnCount; i >= 0; i--) {
				columnWidths[i] = spaceWidth;
			}
		}

		tableElem.addAttribute("border", "0");
		tableElem.addAttribute("cellpadding", "1");
		tableElem.addAttribute("cellspacing", "0");
		tableElem.addAttribute("nowrap", "true");
		tableElem.addAttribute("STYLE", "border-collapse:collapse;table-layout:fixed");
		String totalWidth;
		// When the row data size for -1 is 0, no col elements are written and the table width is
		// simply default width × columnCount.
		if (sheet.getRowDataSize(-1) == 0) {
			totalWidth = intToCachedString(spaceWidth * columnCount);
		} else {
			curCol = 1;
			int width;
			boolean isHidden;
			int accumulatedWidth = 0;
			int[] groupLevels = (int[]) auxSheet.getCellObjectForFC(218, 4);
			int groupLevelCount = groupLevels != null ? groupLevels.length : 0;

			// This writes columnCount + 1 col elements, for indexes 0..columnCount. It leaves
			// curCol at columnCount + 2, which later code reading curCol will see.
			while (curCol <= columnCount + 1) {
				Element colElem = tableElem.addElement("col");
				CellModel cellModel = sheet.getCell(-1, curCol - 1);
				styleBuffer.setLength(0);
				if (cellModel != null) {
					int styleId = cellModel.getAttrIndex();
					if (styleId >= 0) {
						DCellAttr cellAttr = (DCellAttr) attrTable.get(styleId);
						String styleName = getStyleId(cellAttr, false);
						colElem.addAttribute("class", styleName);
					}
				}
				// The group level array may be shorter than the column count. Columns beyond its
				// end get no outline level.
				if ((curCol - 1 < groupLevelCount) && (groupLevels[curCol - 1] > 0)) {
					styleBuffer.append("mso-outline-level" + ":");
					styleBuffer.append(groupLevels[curCol - 1]);
					styleBuffer.append(';');
				}

				Object data;
				if (cellModel != null && (data = cellModel.getCellValue()) != null) {
					RowColumnFormat colFormat = (RowColumnFormat) data;
					if (colFormat.isManualModify()) {
						styleBuffer.append("mso-width-source:userset;");
					}
					width = colFormat.getColumnWidth();
					// A negative stored width falls back to the default column width.
					if (width < 0) {
						width = spaceWidth;
					}
					isHidden = colFormat.isHide();
				} else {
					width = spaceWidth;
					isHidden = defaultHidden;
				}
				if (isHidden) {
					colElem.addAttribute("width", "0");
					styleBuffer.append("display:none");
					styleBuffer.append(';');
					styleBuffer.append("mso-width-alt:");
					// A hidden column keeps its real width in mso-width-alt, scaled by 32. For
					// example, width 64 gives 2048.
					styleBuffer.append(intToCachedString(width * 32));
				} else {
					colElem.addAttribute("width", intToCachedString(width));
					styleBuffer.append("width");
					styleBuffer.append(":");
					styleBuffer.append(Double.toString(NumberUtil.toPoints(width)));
					styleBuffer.append("pt");
				}
				accumulatedWidth += width;
				columnWidths[curCol - 1] = width;
				colElem.addAttribute("STYLE", styleBuffer.toString());
				curCol++;
			}
			totalWidth = intToCachedString(accumulatedWidth);
		}

		tableElem.addAttribute("width", totalWidth);
	}

	private void writeWorksheetOptions(Element parent, DoorsSheet docSheet, int zoom, FieldCodeWriter writer) {
		Element wsNode = parent.addElement(new QName("WorksheetOptions", namespaces.namespace));
		// Example: a global row height of 13.5 × Units.SCALE gives 270.
		int defaultHeight = (int) (sheet.getGlobalRowHeight() * 20 / Units.SCALE + .5);
		Element elem = wsNode.addElement(new QName("DefaultRowHeight", namespaces.namespace));
		elem.addText(intToCachedString(defaultHeight));
		if (!workbook.getRowSelectedFlag(docSheet)) {
			elem = wsNode.addElement(new QName("NoSummaryRowsBelowDetail", namespaces.namespace));
		}
		if (!workbook.getColumnSelectedFlag(docSheet)) {
			elem = wsNode.addElement(new QName("NoSummaryColumnsRightDetail", namespaces.namespace));
		}
		DoorsUnitUtil acess = sheet.getReportInfo();
		if (acess.isFitToPage()) {
			elem = wsNode.addElement(new QName("FitToPage", namespaces.namespace));
		}
		if (!MainControl.forEIOConvert) {
			writePrintSetup(wsNode, acess, writer);
		}
		Integer sheetFlags = (Integer) docSheet.getCellObjectForFC(201, 4);
		// Bit 1 of the same flag word that writeColumns reads marks ZeroHeight.
		if ((sheetFlags != null) && ((sheetFlags.intValue() & 1) == 1)) {
			elem = wsNode.addElement(new QName("ZeroHeight", namespaces.namespace));
		}
		int[] pane = (int[]) docSheet.getCellObjectForFC(210, 1);
		if (pane == null) {
			// Returning here skips everything below, including Panes, Zoom, Visible, TabColorIndex
			// and writeProtection.
			return;
		}
		int row = pane[0];
		Object[] val = docSheet.getRowObject(row);
		if (val == null) {
			return;
		}
		if (val[13] instanceof Integer) {
			Object[] paneVal = docSheet.getSingleRowObjectForFC((Integer) val[13]);
			if (paneVal != null) {
				if (paneVal[0] != null) {
					elem = wsNode.addElement(new QName("TopRowVisible", namespaces.namespace));
					elem.addText(paneVal[0].toString());
				}
				if (paneVal[1] != null) {
					elem = wsNode.addElement(new QName("LeftColumnVisible", namespaces.namespace));
					elem.addText(paneVal[1].toString());
				}
			}
		}
		if ((val[7] instanceof Integer) && ((Integer) val[7]).intValue() > 0) {
			int paneVal, paneType;
			if ((val[2] instanceof Integer)) {
				paneVal = ((Integer) val[2]).intValue();
				// Pane 0 and pane 3 swap numbers. Panes 1 and 2 are written unchanged.
				if (paneVal == 0) {
					paneType = 3;
				} else if (paneVal == 3) {
					paneType = 0;
				} else {
					paneType = paneVal;
				}
				elem = wsNode.addElement(new QName("ActivePane", namespaces.namespace));
				elem.addText(intToCachedString(paneType));
			}
			int splitMode = ((Integer) val[7]).intValue();
			// Split modes of 4 and above are written as frozen panes. Modes 1–3 are written as
			// plain splits.
			if (splitMode >= 4) {
				elem = wsNode.addElement(new QName("FreezePanes", namespaces.namespace));
				elem = wsNode.addElement(new QName("FrozenNoSplit", namespaces.namespace));
			}
			int widthTmp;
			widthTmp = 0;
			if (val[0] instanceof Float) {
				widthTmp = ((Float) val[0]).intValue();
			}
			// For modes 1–3 the stored float offset is scaled by 20. For example, 15.0 gives 300.
			// Otherwise the offset has the value stored under val[13] subtracted from it, and the
			// result is written only when positive.
			if (splitMode > 0 && splitMode < 4) {
				widthTmp *= 20;
			} else if (val[13] instanceof Integer) {
				Object w = docSheet.getCellObject((Integer) val[13], 1);
				if (w instanceof Integer) {
					widthTmp -= ((Integer) w).intValue();
				}
			}
			if (widthTmp > 0) {
				elem = wsNode.addElement(new QName("SplitVertical", namespaces.namespace));
				elem.addText(intToCachedString(widthTmp));
			}
			widthTmp = 0;
			if (val[1] instanceof Float) {
				widthTmp = ((Float) val[1]).intValue();
			}

			if (splitMode > 0 && splitMode < 4) {
				widthTmp *= 20;
			} else if (val[13] instanceof Integer) {
				Object w = docSheet.getCellObject((Integer) val[13], 0);
				if (w instanceof Integer) {
					widthTmp -= ((Integer) w).intValue();
				}
			}
			if (widthTmp > 0) {
				elem = wsNode.addElement(new QName("SplitHorizontal", namespaces.namespace));
				elem.addText(intToCachedString(widthTmp));
			}
			final int cells = PaneUtil.getPaneKey(splitMode, row, docSheet);
			Object[] cellVal = docSheet.getSingleRowObjectForFC(cells);
			if (cellVal != null) {
				if (cellVal[1] instanceof Integer) {
					elem = wsNode.addElement(new QName("LeftColumnRightPane", namespaces.namespace));
					elem.addText(cellVal[1].toString());
				}
				if (cellVal[0] instanceof Integer) {
					elem = wsNode.addElement(new QName("TopRowBottomPane", namespaces.namespace));
					elem.addText(cellVal[0].toString());
				}
			}
		}
		elem = wsNode.addElement(new QName("Panes", namespaces.namespace));
		writePanes(elem, val, docSheet);
		if (!sheet.getSheetChartFlag()) {
			int p;
			if (val[11] instanceof Float) {
				// The stored zoom is a fraction. For example, 1.25 gives 125. Only 10–400 is
				// written, and values outside it are left out rather than clamped.
				p = (int) (((Float) val[11]).floatValue() * 100);
				if (p <= 9 || p >= 401) {
				} else {
					elem = wsNode.addElement(new QName("Zoom", namespaces.namespace));
					elem.addText(intToCachedString(p));
				}

			}
			if (val[10] instanceof Float) {
				p = (int) (((Float) val[10]).floatValue() * 100);
				if (p <= 9 || p >= 401) {
				} else {
					elem = wsNode.addElement(new QName("PageBreakZoom", namespaces.namespace));
					elem.addText(intToCachedString(p));
				}

			}

		} else if (zoom > 0) {
			elem = wsNode.addElement(new QName("Zoom", namespaces.namespace));
			elem.addText(String.valueOf(zoom));
		}

		if (gridVisible) {
			elem = wsNode.addElement(new QName("DisplayFormulas", namespaces.namespace));
		}
		if (!headingVisible) {
			elem = wsNode.addElement(new QName("DoNotDisplayZeros", namespaces.namespace));
		}
		// Marks the sheet as selected when rowCount equals the sheet's id.
		if (rowCount == sheet.getID()) {
			elem = wsNode.addElement(new QName("Selected", namespaces.namespace));
		}

		if (val[3] instanceof Boolean && !((Boolean) val[3])) {
			elem = wsNode.addElement(new QName("DoNotDisplayGridlines", namespaces.namespace));
		}
		if (val[5] instanceof Boolean && !((Boolean) val[5])) {
			elem = wsNode.addElement(new QName("DoNotDisplayHeadings", namespaces.namespace));
		}
		if (val[8] instanceof Boolean && ((Boolean) val[8])) {
			elem = wsNode.addElement(new QName("ShowPageBreakZoom", namespaces.namespace));
		}
		if (val[4] instanceof Integer) {
			elem = wsNode.addElement(new QName("GridlineColorIndex", namespaces.namespace));
			int i = findOrAddColor(((Integer) val[4]).intValue());
			// Color indexes are written offset by 8 from findOrAddColor's result. For example, 0
			// gives 8.
			elem.addText(intToCachedString(i + 8));
		}
		Integer visibility = (Integer) docSheet.getCellObjectForFC(201, 4);
		if (visibility != null) {
			final int v = visibility.intValue();
			String content = null;
			// Both bits 0x04 and 0x08 set means very hidden. Bit 0x04 alone means hidden. Bit 0x08
			// alone writes nothing.
			if ((v & 0x0C) == 12) {
				content = "SheetVeryHidden";
				elem = wsNode.addElement(new QName("Visible", namespaces.namespace));
				elem.addText(content);
			} else if ((v & 0x04) == 4) {
				content = "SheetHidden";
				elem = wsNode.addElement(new QName("Visible", namespaces.namespace));
				elem.addText(content);
			}

		}
		Integer tabColor = (Integer) docSheet.getCellObjectForFC(201, 27);
		if (tabColor != null) {
			elem = wsNode.addElement(new QName("TabColorIndex", namespaces.namespace));
			int i = findOrAddColor(tabColor.intValue());
			elem.addText(intToCachedString(i + 8));
		}
		writeProtection(wsNode);
	}
}
