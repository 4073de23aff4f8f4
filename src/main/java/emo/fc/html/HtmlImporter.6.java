package emo.fc.html;

import com.android.java.awt.Color;
import emo.fc.html.IntHashtable;
import com.cydetia.swing.text.AttributeSet;
import com.cydetia.swing.text.Style;
import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.CellFactory;
import emo.commonkit.ClassFactory;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

public class HtmlImporter implements IProcessor, HtmlCellHandler {

	private String baseUrl;
	private int currentRow;
	private int colIndex2;
	private Hashtable<String, Integer> classIndexes = new Hashtable<String, Integer>();
	private Vector<String> classList = new Vector<String>();
	private Color[] palette;
	private Vector<String> fontNames;
	private float defaultWidth;
	private int sheetCount;
	private boolean inTable;
	private Vector<Worksheet> sheets;
	private Document2 context2;
	private boolean hasFormat = false;
	private Hashtable<Integer, Integer> colSpanLimits;
	private int colIndex;
	private Vector<AttributeSet2> cellStyles;
	private Vector<String> texts;
	private DoorsSheet cellTarget;
	private DoorsSheet auxSheet;
	private Worksheet sheet;
	private boolean hasShapes;
	private boolean formatFlag;
	private IntList cellAttrSet;
	private boolean cancelled2;
	private Hashtable<Integer, Integer> colSpanMap;
	private Hashtable<Integer, Integer> bottomBorderMap;
	private Hashtable<Integer, Integer> boldFonts;
	private CellAttrSource attrIndexer;
	private DoorsSheet docRangeB;
	private int sheetIndex2;
	private IntList hiddenRows;
	private IntList indexList;
	private int[] colIndexes;
	private IntHashtable occupiedCells;
	private int rowStep;
	private WStyleSheet styleSheet;
	private ShapeObject[][] cellObjects;
	private int doorsRow;
	private int fontIndex;
	private TagRegistry cellParser;
	private ImportContext context;
	private Hashtable<Object, Style> styleMap2;

	/**
	 * Reads the Range and Condition children of one validation element and stores one auxSheet row
	 * per condition and one per range. Each range's row index is appended to rangeIndexes.
	 */
	private void applyRangeConditions(Node validationNode, IntList rangeIndexes)
			throws Exception {
		if (validationNode.getNodeType() != 1)
			return;
		List children = ((Element) validationNode).content(false);
		if (children == null)
			return;
		int count = children.size();
		Vector conditions = new Vector(4 * count / 3 + 1);
		BasicRange[] ranges = null;
		for (int j = 0; j < count; j++) {
			Node child = (Node) children.get(j);
			String name = child.getName();
			if ("Range".equalsIgnoreCase(name))
				ranges = parseRanges(child.getText());
			else if ("Condition".equalsIgnoreCase(name))
				collectValidationRules(child, conditions);
		}

		// Without a Range child the collected conditions are dropped and nothing is written to
		// auxSheet. When several Range children appear, only the last one is used.
		if (ranges == null)
			return;
		int conditionCount = conditions.size();
		int rangeCount = ranges.length;
		for (int n = 0; n < rangeCount; n++) {
			// Slots 1 to 4 hold start row, start column, row count and column count. A range over
			// rows 2 to 4 gives 4 - 2 + 1 = 3 rows. Slot 0 is left null here, and slot 5 gets the
			// condition row indexes.
			Object[] rangeRow = new Object[6];
			int startRow = ranges[n].getStartRow();
			int startColumn = ranges[n].getStartColumn();
			rangeRow[1] = ((Object) Integer.valueOf(startRow));
			rangeRow[2] = ((Object) Integer.valueOf(startColumn));
			rangeRow[3] = ((Object) Integer.valueOf(ranges[n].getEndRow() - startRow + 1));
			rangeRow[4] = ((Object) Integer.valueOf(ranges[n].getEndColumn() - startColumn + 1));
			int[] conditionIndexes = new int[conditionCount];
			// Conditions are cloned for each range because their formulas are parsed relative to
			// that range's top-left cell. The loop runs backwards but stores by index c, so
			// conditionIndexes keeps the document order.
			for (int c = conditionCount - 1; c >= 0; c--) {
				Object[] condition = (Object[]) ((Object[]) conditions.elementAt(c)).clone();
				if (condition[3] != null) {
					String formulaText = condition[3].toString();
					// Text that parses to neither a formula nor a number is parsed again with a
					// leading "=", so a bare expression is still stored as a formula.
					Object parsed = this.sheet.parse(formulaText, startRow, startColumn);
					if ((parsed instanceof SheetFormula)
							|| ((parsed instanceof Number)))
						;
					else {
						parsed = this.sheet.parse("="
								.concat(formulaText), startRow, startColumn);
					}
					condition[3] = parsed;
				}
				if (condition[4] != null) {
					String formulaText = condition[4].toString();
					Object parsed = this.sheet.parse(formulaText, startRow, startColumn);
					if ((parsed instanceof SheetFormula)
							|| ((parsed instanceof Number)))
						;
					else {
						parsed = this.sheet.parse("="
								.concat(formulaText), startRow, startColumn);
					}
					condition[4] = parsed;
				}
				// Each condition becomes its own row in auxSheet, and column 0 of that row holds
				// the row's own index.
				int rowIndex = this.auxSheet.setSingleRowObject(condition);
				this.auxSheet.setCellObjectForFC(rowIndex, 0, Integer.valueOf(rowIndex));
				conditionIndexes[c] = rowIndex;
			}
			rangeRow[5] = conditionIndexes;
			int rowIndex = this.auxSheet.setSingleRowObject(rangeRow);
			this.auxSheet.setCellObjectForFC(rowIndex, 0,
					Integer.valueOf(rowIndex));
			rangeIndexes.add(rowIndex);
		}
	}

	/**
	 * Text nodes and FONT runs use attr. An S element gets a struck-through copy, so attr itself
	 * is unchanged. Empty text and other elements are skipped.
	 */
	private void appendRichText(Element element, DCellAttr attr) {
		List children = element.content(false);
		int j;
		int count;
		if ((children != null) && ((count = children.size()) > 0)) {
			for (j = 0; j < count; j++) {
				Node node = (Node) children.get(j);
				if (node.getNodeType() == 3) {
					String text = node.getStringValue();
					if ((text != null) && (text.length() > 0)) {
						this.texts.addElement(text);
						this.cellStyles
								.addElement(createCharAttrSet(attr,
										this.context2));
					}
				} else {
					String name = node.getName();
					if ("FONT".equals(name))
						addStyledRun((Element) node, attr);
					else if ("S".equals(name)) {
						this.texts.addElement(node.getText());
						DCellAttr struckAttr = (DCellAttr) attr
								.clone();
						struckAttr.hasDelLine = true;
						struckAttr.delLineType = 1;
						this.cellStyles
								.addElement(createCharAttrSet(struckAttr,
										this.context2));
					}
				}
			}
		}
	}

	/**
	 * Applies one "name: value" declaration; text without a colon is ignored.
	 */
	private void applyStyleDeclaration(String declaration,
			DCellAttr attr) {
		int colon = declaration.indexOf(':');
		int length = declaration.length();
		if ((colon == -1) || (colon >= length))
			return;
		String value = declaration.substring(colon + 1, length).trim();
		// The specific border sides must stay ahead of the plain "border" test, since every side
		// name also contains "border".
		if (declaration.indexOf("color") != -1)
			applyFontColor(attr, value);
		else if (declaration.indexOf("font-style") != -1)
			applyItalic(attr, value);
		else if (declaration.indexOf("font-weight") != -1)
			applyBold(attr, value);
		else if (declaration.indexOf("text-underline-style") != -1)
			applyUnderline(attr, "underline", value);
		else if (declaration.indexOf("text-line-through") != -1)
			applyStrikeAttr(attr, value);
		else if (declaration.indexOf("border-left") != -1) {
			// "none" records the side as present with type -1 rather than leaving it unset.
			if ("none".equals(value)) {
				attr.hasLeftB = true;
				attr.lbType = -1;
			} else
				applyBorderSide(1, attr, value);
		} else if (declaration.indexOf("border-right") != -1) {
			if ("none".equals(value)) {
				attr.hasRightB = true;
				attr.rbType = -1;
			} else
				applyBorderSide(2, attr, value);
		} else if (declaration.indexOf("border-top") != -1) {
			if ("none".equals(value)) {
				attr.hasTopB = true;
				attr.tbType = -1;
			} else
				applyBorderSide(3, attr, value);
		} else if (declaration.indexOf("border-bottom") != -1) {
			if ("none".equals(value)) {
				attr.hasBottomB = true;
				attr.bbType = -1;
			} else
				applyBorderSide(4, attr, value);
		} else if (declaration.indexOf("border") != -1) {
			if ("none".equals(value)) {
				attr.hasLeftB = true;
				attr.lbType = -1;
				attr.hasRightB = true;
				attr.rbType = -1;
				attr.hasTopB = true;
				attr.tbType = -1;
				attr.hasBottomB = true;
				attr.bbType = -1;
			} else
				applyBorderSide(0, attr, value);
		} else if ((declaration.indexOf("background") != -1)
				|| (declaration.indexOf("mso-background-source") != -1)) {
			// "auto" still builds a solid fill, with a null color.
			Color color = "auto".equals(value) ? null : HtmlUtils
					.parseColor(value);
			attr.hasFillEffect = true;
			attr.fillIndex = FillPaintKit.buildSolidFill(this.auxSheet
					.getParent().getSharedAttrLib(), 268435479, 0, false, -1,
					color, 0);
		}
	}

	private void applyPageMargins(String margins) {
		// Values are taken in top, right, bottom, left order. A shorter list sets only the leading
		// sides, so "10 20" sets just top and right.
		float[] values = HtmlUtils.parseFloatListBy(margins, ' ');
		int count = values.length;
		if (count > 0)
			this.docRangeB.setDoorsUnit(this.doorsRow, DoorsUnitUtil.MARGIN_TOP,
					Double.valueOf(NumberUtil.toInternalUnit(values[0])));
		if (count > 1)
			this.docRangeB.setDoorsUnit(this.doorsRow, DoorsUnitUtil.MARGIN_RIGHT,
					Double.valueOf(NumberUtil.toInternalUnit(values[1])));
		if (count > 2)
			this.docRangeB.setDoorsUnit(this.doorsRow, DoorsUnitUtil.MARGIN_BOTTOM,
					Double.valueOf(NumberUtil.toInternalUnit(values[2])));
		if (count > 3)
			this.docRangeB.setDoorsUnit(this.doorsRow, DoorsUnitUtil.MARGIN_LEFT,
					Double.valueOf(NumberUtil.toInternalUnit(values[3])));
	}

	private void applyCellAttributes(DCellAttr attr,
			AttributeSet attributes) {
		applyFontColor(attr,
				attributes.getAttribute("color"));
		applyRotation(attr,
				attributes.getAttribute("mso-rotate"));
		applyOrientation(attr,
				attributes.getAttribute("layout-flow"));
		setNumberFormat(attr,
				attributes.getAttribute("mso-number-format"));
		setHorizontalAlign(attr,
				attributes.getAttribute("text-align"));
		applyVerAlign(attr,
				attributes.getAttribute("vertical-align"));
		Object wrap = attributes.getAttribute("white-space");
		// white-space takes precedence; word-break is read only when white-space is absent.
		if (wrap == null)
			wrap = attributes.getAttribute("word-break");
		applyWrap(attr, wrap);
		applyShrinkToFit(attr,
				attributes.getAttribute("mso-text-control"));
		applyFontSize(attr,
				attributes.getAttribute("font-size"));
		applyFontName(attr,
				attributes.getAttribute("font-family"));
		applyLeftIndent(attr,
				attributes.getAttribute("mso-char-indent-count"));
		applyBold(attr,
				attributes.getAttribute("font-weight"));
		applyItalic(attr,
				attributes.getAttribute("font-style"));
		Object decoration = attributes
				.getAttribute("text-decoration");
		Object underlineStyle = attributes
				.getAttribute("text-underline-style");
		applyUnderline(attr, decoration, underlineStyle);
		applyBackground(attr, attributes);
		applyStyleWords(attr,
				attributes.getAttribute("font"));
	}

	private void collectWorksheetSources(List nodes) {
		int count = nodes.size();
		for (int j = 0; j < count; j++) {
			Node worksheetsNode = (Node) nodes.get(j);
			if ("ExcelWorksheets".equalsIgnoreCase(worksheetsNode.getName())) {
				if (worksheetsNode.getNodeType() != 1)
					continue;
				List worksheets = ((Element) worksheetsNode).content(false);
				if (worksheets != null) {
					int worksheetCount = worksheets.size();
					for (int m = 0; m < worksheetCount; m++) {
						Node worksheetNode = (Node) worksheets.get(m);
						String source = null;
						String type = null;
						if ((!"ExcelWorksheet"
								.equalsIgnoreCase(worksheetNode.getName()))
								|| (worksheetNode.getNodeType() != 1))
							continue;
						this.sheetCount += 1;
						List properties = ((Element) worksheetNode).content(false);
						if (properties != null)
							for (int n = properties.size() - 1; n >= 0; n--) {
								Node property = (Node) properties.get(n);
								if ("WorksheetSource"
										.equalsIgnoreCase(property
												.getName()))
									source = ((Element) property)
											.attributeValue("HRef", true);
								else {
									if (!"WorksheetType"
											.equalsIgnoreCase(property
													.getName()))
										continue;
									type = worksheetNode.getText();
								}
							}
						// A worksheet with a type but no source adds null to classList. sheetCount
						// counts every ExcelWorksheet, including those skipped here.
						if ((source == null) && (type == null))
							continue;
						this.classList.addElement(source);
					}
					// Only the first ExcelWorksheets element that has content is read.
					return;
				}
			}
		}
	}

	/**
	 * Builds the cell at currentRow, colIndex2 from the element's child nodes, collecting text
	 * runs in texts and cellStyles. It then writes the value, the span filler cells and the
	 * occupied-cell marks. Returns true only when processTablesIn reports false for the shape
	 * content.
	 */
	private boolean parseCellContent(Element cellElement, List nodes,
			int attrIndex, String styleClass, SheetFormula formula,
			int rowSpan, int colSpan, boolean bordersDone, int firstSpanAttrIndex,
			int spanAttrIndex, boolean parseNumber) throws Exception {
		int count = nodes.size();
		int lastAttrIndex = attrIndex;
		int linkIndex = -1;
		Object value = null;
		List shapeContent = null;
		DCellAttr attr = null;
		int shapeFound = 0;
		for (int k = 0; k < count; k++) {
			Node node = (Node) nodes.get(k);
			if (node.getNodeType() == 3) {
				String text = node.getText();
				// A lone text node is parsed as typed input at the cell's own position, so it may
				// become a formula or number. With several nodes, a trailing null or
				// whitespace-only text node is skipped.
				if (count != 1) {
					if ((k != count - 1) || ((text != null) && (text.trim().length() > 0))) {
						if ((value instanceof String))
							value = value.toString() + text;
						else
							value = text;
						this.texts.addElement(text);
						if (attr == null) {
							// Without a style class, the attr stored at attrIndex is used;
							// getStyleAttr is the fallback.
							if ((styleClass == null) || (styleClass.length() == 0))
								attr = this.attrIndexer
										.getCellAttr(attrIndex);
							if (attr == null)
								attr = getStyleAttr(styleClass);
						}
						this.cellStyles.addElement(createCharAttrSet(
								attr, this.context2));
					}
				} else {
					try {
						value = this.sheet.parse(text, this.currentRow, this.colIndex2);
					} catch (Exception e) {
						// Text that cannot be parsed is kept as the raw string.
						value = text;
					}
					// A formula adds no text run, so it is never turned into rich text.
					if (!(value instanceof SheetFormula)) {
						this.texts.addElement(text);
						if (attr == null)
							attr = getStyleAttr(styleClass);
						this.cellStyles.addElement(createCharAttrSet(
								attr, this.context2));
					}
				}
			} else {
				String name = node.getName();
				if ((name != null) && (node.getNodeType() == 1)) {
					int length = name.length();
					if ((length == 1) && ("A".equals(name))) {
						Element anchor = (Element) node;
						HyperLink link = createHyperLink(0, this.auxSheet,
								anchor.attributeValue("href", false),
								anchor.attributeValue("title", false), null);
						if (link != null) {
							// The hyperlink goes into auxSheet row 30 at the next free column, and
							// the cell refers to it by that column index.
							linkIndex = this.auxSheet.getRowLength(30);
							this.auxSheet.setCellObjectForFC(30, linkIndex, link);
							attrIndex = linkStyleIndex(attrIndex);
						}
						if (node.getNodeType() == 1) {
							List anchorContent = anchor.content(false);
							if (anchorContent != null) {
								int anchorCount = anchorContent.size();
								for (int a = 0; a < anchorCount; a++) {
									Node child = (Node) anchorContent.get(a);
									String childName = child.getName();
									if (child.getNodeType() == 3) {
										this.texts.addElement(child.getText());
										if (attr == null)
											attr = getStyleAttr(styleClass);
										this.cellStyles.addElement(createCharAttrSet(
												attr, this.context2));
									}
									if (childName != null) {
										if (childName.length() == 4) {
											if (child.getNodeType() == 3) {
												this.texts.addElement(child.getText());
												if (attr == null)
													attr = getStyleAttr(styleClass);
												this.cellStyles.addElement(createCharAttrSet(
														attr, this.context2));
											} else if ("SPAN".equals(childName)) {
												List spanContent = ((Element) child)
														.content(false);
												if (spanContent.size() > 0) {
													if (attr == null)
														attr = getStyleAttr(styleClass);
													addRunsFromNodes(spanContent, attr);
												} else {
													this.texts.addElement(child.getText());
													this.cellStyles.addElement(createCharAttrSet(
															attr, this.context2));
												}
											} else if ("FONT".equals(childName)) {
												if (attr == null)
													attr = getStyleAttr(styleClass);
												addStyledRun((Element) child, attr);
											} else if ("RUBY".equals(childName)) {
												if (attr == null)
													attr = getStyleAttr(styleClass);
												appendRichText((Element) child, attr);
											}
										}
										if (TagRegistry.isShapeTag(childName, true)) {
											this.hasShapes = true;
											this.cellParser.prepare(this.baseUrl,
													this.styleSheet,
													this.context, -1);
											this.cellParser.setSiblingNodes(nodes);
											this.cellParser.setAnchorCell(this.currentRow, this.colIndex2);
											if (child.getNodeType() != 1)
												shapeFound = 1;
											else {
												Element shape = (Element) child;
												this.cellParser.parseShape(shape, 1, false);
												shapeContent = shape.content(false);
												if (attr == null)
													attr = getStyleAttr(styleClass);
												addRunsFromNodes(shapeContent, attr);
												shapeFound = 1;
											}
										}
									}
								}
							}
						}
					} else if ((length == 1) && ("S".equals(name))) {
						if (attr == null)
							attr = getStyleAttr(styleClass);
						lastAttrIndex = addFormattedText((Element) node, attr);
						// -2 from the run helpers means no style index came back, so attrIndex is
						// kept.
						if (lastAttrIndex == -2)
							lastAttrIndex = attrIndex;
					} else if ((length == 1) && ("B".equals(name))) {
						List boldContent = ((Element) node).content(false);
						// With several children, the shared attr is made bold for every later run
						// in this cell. A single child uses a pushed copy that popAttr restores,
						// so bold stays on that run only.
						if (boldContent.size() > 1) {
							if (attr == null)
								attr = getStyleAttr(styleClass);
							attr.setBold(true);
							attr.isBold = true;
							addRunsFromNodes(boldContent, attr);
						} else {
							String text = node.getText();
							if ((value instanceof String))
								value = value.toString() + text;
							else
								value = text;
							this.texts.addElement(text);
							if (attr == null)
								attr = getStyleAttr(styleClass);
							DCellAttr boldAttr = pushAttr(attr);
							boldAttr.setBold(true);
							boldAttr.isBold = true;
							this.cellStyles.addElement(createCharAttrSet(
									boldAttr, this.context2));
							attr = popAttr(boldAttr);
						}
					} else if ((length == 4) && ("RUBY".equals(name))) {
						if (attr == null)
							attr = getStyleAttr(styleClass);
						appendRichText((Element) node, attr);
					} else if ((length == 4) && ("FONT".equals(name))) {
						if (attr == null) {
							if ((styleClass != null) && (styleClass.length() != 0))
								attr = getStyleAttr(styleClass);
							else
								attr = this.attrIndexer.getCellAttr(lastAttrIndex);
						}
						lastAttrIndex = addStyledRun((Element) node, attr);
						if (lastAttrIndex == -2)
							lastAttrIndex = attrIndex;
					} else if ((length == 4) && ("SPAN".equals(name))) {
						if (attr == null)
							attr = getStyleAttr(styleClass);
						addRunsFromNodes(((Element) node).content(false), attr);
					} else if ((length == 3) && ("SUP".equals(name))) {
						if (attr == null)
							attr = getStyleAttr(styleClass);
						String text = node.getText();
						attr.hasSupSub = true;
						attr.supSub = 1;
						this.texts.addElement(text);
						this.cellStyles.addElement(createCharAttrSet(
								attr, this.context2));
						lastAttrIndex = registerStyle(attr);
					} else if ((length == 3) && ("SUB".equals(name))) {
						if (attr == null)
							attr = getStyleAttr(styleClass);
						String text = node.getText();
						attr.hasSupSub = true;
						attr.supSub = 2;
						this.texts.addElement(text);
						this.cellStyles.addElement(createCharAttrSet(
								attr, this.context2));
						lastAttrIndex = registerStyle(attr);
					} else if ((length == 2) && ("BR".equals(name))) {
						// A BR that is the last node adds no trailing newline.
						if (k < count - 1) {
							if (attr == null)
								attr = getStyleAttr(styleClass);
							this.texts.addElement(String.valueOf('\n'));
							this.cellStyles.addElement(createCharAttrSet(
									attr, this.context2));
						}
					} else if ((length == 10) && ("![IF !VML]".equalsIgnoreCase(name))) {
						// Fallback content is read only after a shape was seen earlier in this
						// cell.
						if (shapeFound != 0)
							this.cellParser.parseFallback((Element) node);
					} else if (TagRegistry.isShapeTag(name, true)) {
						this.hasShapes = true;
						this.cellParser.prepare(this.baseUrl, this.styleSheet,
								this.context, -1);
						this.cellParser.setSiblingNodes(nodes);
						this.cellParser.setAnchorCell(this.currentRow, this.colIndex2);
						if (node.getNodeType() != 1) {
							shapeFound = 1;
						} else {
							Element shape = (Element) node;
							this.cellParser.parseShape(shape, 1, false);
							shapeContent = shape.content(false);
							if (attr == null)
								attr = getStyleAttr(styleClass);
							addRunsFromNodes(shapeContent, attr);
							shapeFound = 1;
						}
					} else if ("TABLE".equals(name)) {
						parseRows((Element) node);
						// colIndex2 is reset to 0 after a nested table.
						this.colIndex2 = 0;
					} else if (!"P".equals(name)) {
						if (attr == null)
							attr = getStyleAttr(styleClass);
						parseChildren((Element) node, attr);
					} else {
						if (attr == null)
							attr = getStyleAttr(styleClass);
						readCellText((Element) node, attr);
						// Paragraphs are joined by a newline, with none after the last one.
						if (k != count - 1) {
							this.texts.addElement(replaceNbsp("\n"));
							this.cellStyles.addElement(createCharAttrSet(
									attr, this.context2));
						}
					}
				}
			}
		}
		// true when the cell keeps rich text instead of a plain value
		boolean composed;
		if (this.texts.size() > 1) {
			ComposeElement composeElement = buildComposeElement();
			value = composeElement;
			try {
				String text = composeElement.getText().trim();
				Object number = this.sheet.parse(text, 0, 0);
				// Text with a leading zero, such as "007", stays text even though it parses as a
				// number. When parseNumber is false, the rich text is always kept.
				if ((!isLeadingZeroNumber(text))
						&& (parseNumber) && ((number instanceof Number))) {
					value = number;
					composed = false;
				} else {
					composed = true;
				}
			} catch (Exception e) {
				composed = true;
			} finally {
				// Clearing in finally leaves texts and cellStyles empty for the next cell even
				// when parsing throws.
				this.texts.clear();
				this.cellStyles.clear();
			}
		} else {
			if ((this.texts.size() == 1)
					&& ((this.cellStyles.size() == 1) || (this.cellStyles.size() == 0))) {
				value = this.texts.elementAt(0);
				try {
					String text = value.toString();
					Object number = this.sheet.parse(text, 0, 0);
					if ((isLeadingZeroNumber(text))
							|| (!(number instanceof Number)))
						;
					else
						value = number;
				} catch (Exception e) {
				} finally {
					this.texts.clear();
					this.cellStyles.clear();
				}
				// A single run takes the style index returned by the last run helper.
				attrIndex = lastAttrIndex;
			}
			composed = false;
		}
		CellModel cell;
		if (formula == null) {
			// No cell is written when there is neither a value nor a style.
			if ((value == null) && (attrIndex < 0))
				cell = null;
			else if (linkIndex < 0)
				cell = CellFactory.createCell(value, attrIndex);
			else {
				cell = (CellModel) ClassFactory.newInstance(
						"emo.ss1.ExtendedCell", value, attrIndex);
				// The link's column in auxSheet row 30 is stored under extension key 32715.
				cell.setExtAttrValue(32715, linkIndex);
			}
		} else {
			// Rich text is handed to the formula as its plain text.
			formula.setValue(composed ? ((ComposeElement) value)
					.getText() : value);
			if (attrIndex >= 0)
				if (linkIndex >= 0) {
					cell = (CellModel) ClassFactory.newInstance(
							"emo.ss1.ExtendedCell", formula,
							attrIndex);
					cell.setExtAttrValue(32715, linkIndex);
				} else
					cell = (CellModel) ClassFactory.newInstance("emo.ss1.FormattedCell",
							formula, attrIndex);
			else if (linkIndex >= 0) {
				cell = (CellModel) ClassFactory.newInstance("emo.ss1.ExtendedCell",
						formula, -1);
				cell.setExtAttrValue(32715, linkIndex);
			} else
				cell = (CellModel) ClassFactory.newInstance("emo.ss1.Cell",
						formula);
		}
		// A cancelled import stops before any cell of this element is written.
		if (this.cancelled2)
			return false;
		if (cell != null)
			this.sheet.setCellForRead(this.currentRow, this.colIndex2,
					cell);
		boolean result = false;
		if (colSpan > 1) {
			CellModel spanCell = getFormattedCell(attrIndex);
			// Covered columns are filled from right to left, so firstSpanAttrIndex applies only to
			// the rightmost covered cell and spanAttrIndex to the rest.
			for (int col = this.colIndex2 + colSpan - 1; col > this.colIndex2; col--)
				if (firstSpanAttrIndex >= 0) {
					this.sheet.setCellForRead(this.currentRow, col,
							getFormattedCell(firstSpanAttrIndex));
					firstSpanAttrIndex = -1;
				} else if (spanAttrIndex >= 0)
					this.sheet.setCellForRead(this.currentRow, col,
							getFormattedCell(spanAttrIndex));
				else
					try {
						DCellAttr spanAttr = (DCellAttr) this.attrIndexer
								.getCellAttr(attrIndex).clone();
						// Left and right borders are cleared so no vertical border shows inside
						// the merged area. If copying the style throws, the plain style cell is
						// used instead.
						spanAttr.hasRightB = false;
						spanAttr.hasLeftB = false;
						spanAttr.rbType = -1;
						spanAttr.lbType = -1;
						this.sheet.setCellForRead(this.currentRow, col,
								getFormattedCell(registerStyle(spanAttr)));
					} catch (Exception e) {
						this.sheet.setCellForRead(this.currentRow, col,
								spanCell);
					}
		}
		if (rowSpan > 1) {
			CellModel spanCell = getFormattedCell(attrIndex);
			// All covered rows below share one cell instance.
			for (int row = this.currentRow + rowSpan - 1; row > this.currentRow; row--)
				this.sheet.setCellForRead(row, this.colIndex2, spanCell);
		}
		// Border merging runs only when processTablesIn returns true and borders were not already
		// handled.
		if (!processTablesIn(shapeContent))
			result = true;
		else if (((colSpan > 1) || (rowSpan > 1)) && (!bordersDone))
			applyBorderMerge(rowSpan, colSpan, cellElement,
					this.attrIndexer.getCellAttr(attrIndex));
		// mark every cell covered by the span, keyed as row * 100000 + column
		if ((colSpan > 1) || (rowSpan > 1))
			for (int row = this.currentRow; row < this.currentRow + rowSpan; row++) {
				// Row 3, column 5 gives 300005. Keys stay distinct only while columns are below
				// 100000.
				int rowKey = 100000 * row;
				for (int col = this.colIndex2; col < this.colIndex2 + colSpan; col++)
					this.occupiedCells.put(rowKey + col, 1);
			}
		return result;
	}

}
