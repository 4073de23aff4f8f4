package emo.fc.h.docx;

import app.convert.BuildPolicy;
import doc.model.api.Element2;
import text.chars.CharCodes;
import com.android.java.awt.Color;
import emo.commonkit.font.FontInfo;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.html.ElementRecord;
import emo.fc.common.PptXmlImporter;
import emo.fc.export.ValueParser;
import emo.fc.LayoutEngine;
import emo.fc.FieldState;
import emo.fc.rtf.StyleState;
import emo.fc.image.BorderTypes;
import emo.fc.image.CellAttrUtil;
import emo.frame.shape.FcShapeLayout;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.spreadsheet.Cell;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Node;

public class FieldImporter implements BuildPolicy {
	
	protected StyleState attrHolder = new StyleState();

	private Vector<ESimpleAttributeSet> attrList = new Vector<ESimpleAttributeSet>();

	private boolean hasDefaults;
	protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
	private Hashtable<String, FontInfo> fontCache = new Hashtable<String, FontInfo>();

	private CellBorderSet borders;
	private EditDispatcher attrIndexer;
	private Sheet sheet;
	private TextRunAttr context;

	private boolean inTable;
	private boolean inShape;
	protected long bookmarkOffset;
	private boolean hasTable;

	private DoorsSheet auxSheet;

	private IntList bookmarks = new IntList();
	private IntObjectMap borderList = new IntObjectMap(12);

	private IntList columnEnds = new IntList();
	private Vector<Sheet> sheets = new Vector<Sheet>();
	private ArrayList<int[]> offsetPairs = new ArrayList<int[]>();
	private Vector<String> pendingNames = new Vector<String>();

	private DCellAttr cellAttr;

	protected WPStyleManager attrBuilder;
	protected DocumentHandler documentHandler;
	protected PropertyReader helper;
	protected ContentHandler contentHandler;
	protected LayoutEngine layoutEngine;
	private ElementRecord currentField;
	private Field field;
	private int depth;
	private boolean nested;
	private int index;
	private int defaultSize = 251;
	private IntList offsets = new IntList();
	protected int primaryCode = 111;
	protected int secondaryCode = 111;
	private FieldState fieldState = new FieldState();
	private String currentId;
	private boolean suppressed;



	private void parseBorder(Element border, int edge, boolean defaultsOnly) {
		String val = border.attributeValue("val");

		int type;

		if(PptXmlImporter.isNotEmpty(val))
		{
			if("none".equalsIgnoreCase(val))
			{
				// With defaultsOnly, "none" gives -1, which returns before any edge is written and
				// leaves an earlier default in place; otherwise it becomes -2, the same as "nil".
				if(defaultsOnly)
					type = -1;
				else
					type = -2;
			}
			else if("nil".equalsIgnoreCase(val))
			{
				type = -2;
			}
			else
				type = ValueParser.indexOf(BorderTypes.borderNames, val);
		}
		else
			type = 0;

		String szStr = border.attributeValue("sz");

		int size = 2;

		if(PptXmlImporter.isNotEmpty(szStr))
		{
			int i = NumberUtil2.parseInt(szStr, 0);
			// Sizes outside 1 to 48, or ones that fail to parse, keep the default of 2. Width is
			// size / 8, e.g. sz 12 gives 1.5 and the default gives 0.25.
			if(i >= 1 && i <= 48)
				size = i;
		}

		String cs = border.attributeValue("color");

		Color color = null;

		if(PptXmlImporter.isNotEmpty(cs))
			color = CellAttrUtil.parseColor(cs);

		// The early return comes after size and color are parsed, so an ignored "none" has no side
		// effect.
		if(type == -1)
			return;

		if(edge == 0){
			cellAttr.hasTopB = true;
			cellAttr.tbType = type;
			cellAttr.tbWidth = size / 8f;
			cellAttr.tbColor = color;
		}
		else if(edge == 1){
			cellAttr.hasLeftB = true;
			cellAttr.lbType = type;
			cellAttr.lbWidth = size / 8f;
			cellAttr.lbColor = color;
		}
		else if(edge == 2){
			cellAttr.hasBottomB = true;
			cellAttr.bbType = type;
			cellAttr.bbWidth = size / 8f;
			cellAttr.bbColor = color;
		}
		else if(edge == 3){
			cellAttr.hasRightB = true;
			cellAttr.rbType = type;
			cellAttr.rbWidth = size / 8f;
			cellAttr.rbColor = color;
		}
		else if(edge == 4){
			// Inside borders go to row 203 of auxSheet, not to cellAttr: insideH uses columns 18
			// to 20 and insideV uses 21 to 23.
			auxSheet.setCellObjectForFC(203, 18, Integer.valueOf(type));
			auxSheet.setCellObjectForFC(203, 20, Float.valueOf(size / 8f));

			// Without a color, the return leaves any color already stored for this border
			// unchanged.
			if(color == null)
				return;

			auxSheet.setCellObjectForFC(203, 19, Integer.valueOf(color.getRGB()));
		}
		else if(edge == 5){
			auxSheet.setCellObjectForFC(203, 21, Integer.valueOf(type));
			auxSheet.setCellObjectForFC(203, 23, Float.valueOf(size / 8f));

			if(color == null)
				return;

			auxSheet.setCellObjectForFC(203, 22, Integer.valueOf(color.getRGB()));
		}
		else if(edge == 6){
			cellAttr.hasLTopB = true;
			cellAttr.ltbType = type;
			cellAttr.ltbWidth = size / 8f;
			cellAttr.ltbColor = color;
		}
		else if(edge == 7){
			cellAttr.hasRTopB = true;
			cellAttr.rtbType = type;
			cellAttr.rtbWidth = size / 8f;
			cellAttr.rtbColor = color;
		}
	}


	private void startParagraph() {
		ElementRecord indent = currentField;
		// The field record ends at the current text offset before the boundary is handled.
		indent.endTime = bookmarkOffset;
		indent.level = 20;
		handleFieldBoundary(1);
	}

	private void parseCellProperties(Element property, DCellAttr cellAttr) {
		try {
			List<Node> nodes = property.content();

			if (nodes != null) {
				int size = nodes.size();

				for (int i = 0; i < size; i++) {
					Node node = nodes.get(i);

					if (node.getNodeType() == 1) {
						String name = node.getName();
						Element e = (Element) node;

						if ("vAlign".equalsIgnoreCase(name)) {
							String val = e.attributeValue("val");

							if (PptXmlImporter.isNotEmpty(val)) {
								if ("top".equalsIgnoreCase(val)) {
									cellAttr.hasVerAlign = true;
									cellAttr.verAlign = 0;
								} else if ("center".equalsIgnoreCase(val)) {
									cellAttr.hasVerAlign = true;
									cellAttr.verAlign = 1;
								} else if ("bottom".equalsIgnoreCase(val)) {
									cellAttr.hasVerAlign = true;
									cellAttr.verAlign = 2;
								}
							}

						} else if ("tcBorders".equalsIgnoreCase(name)) {
							// Cell borders are never read in defaults-only mode, so "none" here
							// always clears the edge.
							parseBorders(e, cellAttr, false);
						} else if ("shd".equalsIgnoreCase(name)) {
							cellAttr.fillIndex = createBorder(e);
							// Fill is marked present only when createBorder returns a non-negative
							// index.
							if (cellAttr.fillIndex > -1) {
								cellAttr.hasFillEffect = true;
							}
						} else if ("tcMar".equalsIgnoreCase(name)) {
							parseCellMargins(e, cellAttr);
						} else if ("nowrap".equalsIgnoreCase(name)) {
							// nowrap has no value check; its presence alone turns wrapping off.
							cellAttr.isWrap = false;
							cellAttr.setWrap = false;
						}
					}
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}


	private void parseTableBorders(Element borders, boolean defaultsOnly) {
		List<Node> nodes = borders.content();

		if (nodes != null) {
			int size = nodes.size();

			for (int i = 0; i < size; i++) {
				Node node = nodes.get(i);

				if (node.getNodeType() == 1) {
					String name = node.getName();
					Element e = (Element) node;

					// Edge numbers passed to parseBorder: top 0, left 1, bottom 2, right 3,
					// insideH 4, insideV 5, tl2br 6, tr2bl 7.
					if ("top".equalsIgnoreCase(name)) {
						parseBorder(e, 0, defaultsOnly);
					} else if ("left".equalsIgnoreCase(name)) {
						parseBorder(e, 1, defaultsOnly);
					} else if ("bottom".equalsIgnoreCase(name)) {
						parseBorder(e, 2, defaultsOnly);
					} else if ("right".equalsIgnoreCase(name)) {
						parseBorder(e, 3, defaultsOnly);
					} else if ("insideH".equalsIgnoreCase(name)) {
						parseBorder(e, 4, defaultsOnly);
					} else if ("insideV".equalsIgnoreCase(name)) {
						parseBorder(e, 5, defaultsOnly);
					} else if ("tl2br".equalsIgnoreCase(name)) {
						parseBorder(e, 6, defaultsOnly);
					} else if ("tr2bl".equalsIgnoreCase(name)) {
						parseBorder(e, 7, defaultsOnly);
					}
				}
			}
		}
	}

	private void parseCellMargin(Element property,int type, DCellAttr cellAttr) {
		String dxa = property.attributeValue("type");

		// Only margins given in dxa are read; any other or missing type leaves the margin unset.
		if (!PptXmlImporter.isNotEmpty(dxa) || !"dxa".equalsIgnoreCase(dxa)) {
			return;
		}

		String ws = property.attributeValue("w");
		if (PptXmlImporter.isNotEmpty(ws)) {
			int wInt = NumberUtil2.parseInt(ws, 0);
			// w is clamped to 0 to 31680 and then multiplied by 50, e.g. 120 becomes 6000. The
			// maximum, 1,584,000, fits in an int.
			if (wInt > 31680) {
				wInt = 31680;
			} else if (wInt < 0) {
				wInt = 0;
			}

			wInt = wInt * 50;
			if (type == 0) {
				cellAttr.hasTopIndent = true;
				cellAttr.topIndent = wInt;
			} else if (type == 1) {
				cellAttr.hasLeftIndent = true;
				cellAttr.leftIndent = wInt;
			} else if (type == 2) {
				cellAttr.hasBottomIndent = true;
				cellAttr.bottomIndent = wInt;
			} else if (type == 3) {
				cellAttr.hasRightIndent = true;
				cellAttr.rightIndent = wInt;
			}
		}
	}


	// ==================== 表格单元格处理 ====================

	/**
	 * 解析表格单元格。
	 * <p>
	 * 处理单元格的边框、间距等属性，并应用到构建结果中 。
	 */
	private void parseTableCell(Element cell, int ri, CellAttrHolder rowAttr, boolean cellDefaults, DCellAttr tableCellDefaults) {
		try {
			int oldExc = defaultSize;

			// The column index is the number of column ends recorded so far in this row.
			int ci = columnEnds.size();

			if (cellAttr == null) {
				cellAttr = new DCellAttr();
			} else {
				cellAttr.clear();
			}

			cellAttr.isWrap = true;
			cellAttr.setWrap = true;

			if (tableCellDefaults != null) {
				cellAttr.hasTopB = tableCellDefaults.hasTopB;
				cellAttr.tbType = tableCellDefaults.tbType;
				cellAttr.tbWidth = tableCellDefaults.tbWidth;
				cellAttr.tbColor = tableCellDefaults.tbColor;

				cellAttr.hasLeftB = tableCellDefaults.hasLeftB;
				cellAttr.lbType = tableCellDefaults.lbType;
				cellAttr.lbWidth = tableCellDefaults.lbWidth;
				cellAttr.lbColor = tableCellDefaults.lbColor;

				cellAttr.hasBottomB = tableCellDefaults.hasBottomB;
				cellAttr.bbType = tableCellDefaults.bbType;
				cellAttr.bbWidth = tableCellDefaults.bbWidth;
				cellAttr.bbColor = tableCellDefaults.bbColor;

				cellAttr.hasRightB = tableCellDefaults.hasRightB;
				cellAttr.rbType = tableCellDefaults.rbType;
				cellAttr.rbWidth = tableCellDefaults.rbWidth;
				cellAttr.rbColor = tableCellDefaults.rbColor;
			}

			// When borders is set, cellAttr is replaced by a merged or cloned object, so the table
			// defaults copied above and the wrap flags set to true apply only when borders is
			// null.
			if (borders != null) {
				if (rowAttr != null) {
					cellAttr = CellAttrUtil.mergeAttr(borders.mainCell.wrapAttr, rowAttr.wrapAttr);
				} else {
					cellAttr = (DCellAttr) borders.mainCell.wrapAttr.clone();
				}
			}

			boolean handled = false;

			List<Node> nodes = cell.content();
			if (nodes != null) {
				int size = nodes.size();
				for (int i = 0; i < size; i++) {
					Node node = nodes.get(i);
					if (node.getNodeType() == 1) {
						String name = node.getName();
						Element e = (Element) node;

						if ("tcPr".equalsIgnoreCase(name)) {
							// Only the first tcPr in a cell adds a column end; later tcPr elements
							// are still parsed but cannot widen the cell again.
							if (!handled) {
								columnEnds.add(ci + 1);
								handled = true;
							}
							parseCell(e, ri, ci, cellDefaults);
						} else {
							parseElement(e);
						}
					}
				}

				int index = attrIndexer.getAttrIndex2(cellAttr);

				// Every column from ci up to the last recorded column end gets the same attribute
				// index, so a cell that added its column end in parseCell is written once per
				// covered column.
				for (int tempCol = ci; tempCol < columnEnds.size(); tempCol++) {
					Cell cObj = (Cell) sheet.getCell(ri, tempCol);

					if (cObj == null) {
						cObj = new Cell();
					}

					sheet.setCell(ri, tempCol, cObj.setAttrIndex(index), 1024);
				}
			}

			// A cell with no tcPr, or with no child nodes at all, never grew columnEnds, so it
			// gets exactly one cell and one column end here.
			if (ci == columnEnds.size()) {
				int index = attrIndexer.getAttrIndex2(cellAttr);
				sheet.setCell(ri, ci, new Cell().setAttrIndex(index));
				columnEnds.add(ci + 1);
			}

			// 单元格内有文本时，为该文本范围创建复合元素
			if (oldExc < defaultSize) {
				int attrIndex = attrBuilder.createElementAttrs(-1, 268435468);

				ComposeElement ce = new ComposeElement(auxSheet, oldExc, defaultSize, attrIndex, (short) 10000);

				TableUtils.setCellElement(sheet, ri, ci, ce);
			}

			// inTable is cleared after every cell, including cells that fail, because exceptions
			// below are logged and not rethrown.
			inTable = false;

		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void setCellObject(Element2 obj, int row, int col, DoorsSheet se) {
		// While hasTable is set, values go to fieldState instead of the sheet; row 102 is stored
		// as a group value.
		if (this.hasTable) {
			if (row == 102) {
				this.fieldState.putGroupValue(obj, col);
			} else {
				this.fieldState.putValue(obj, col);
			}
		} else {
			se.setCellObjectForFC(row, col, obj);
		}

	}

	private void parseCellMargins(Element property, DCellAttr cellAttr) {

		List<Node> nodes = property.content();

		if (nodes != null) {
			int size = nodes.size();

			for (int i = 0; i < size; i++) {
				Node node = nodes.get(i);

				if (node.getNodeType() == 1) {
					String name = node.getName();
					Element e = (Element) node;

					if ("top".equalsIgnoreCase(name)) {
						parseCellMargin(e, 0, cellAttr);
					} else if ("left".equalsIgnoreCase(name)) {
						parseCellMargin(e, 1, cellAttr);
					} else if ("bottom".equalsIgnoreCase(name)) {
						parseCellMargin(e, 2, cellAttr);
					} else if ("right".equalsIgnoreCase(name)) {
						parseCellMargin(e, 3, cellAttr);
					}
				}
			}
		}
	}

	private void parseCellWidth(Element property, int type) {
		String tp = property.attributeValue("type");

		if (!PptXmlImporter.isNotEmpty(tp) || !"dxa".equalsIgnoreCase(tp)) {
			return;
		}

		String ws = property.attributeValue("w");
		if (PptXmlImporter.isNotEmpty(ws)) {
			int wInt = NumberUtil2.parseInt(ws, 0);
			if (wInt > 31680) {
				wInt = 31680;
			} else if (wInt < 0) {
				wInt = 0;
			}

			// The same clamp and scale as parseCellMargin, e.g. 31680 stays at the 1,584,000
			// maximum.
			wInt = wInt * 50;

			// The auxSheet columns are top 1, bottom 2, left 3, right 4, which is not the order of
			// the type numbers.
			switch (type) {
				case 0: // top
					auxSheet.setCellObjectForFC(203, 1, Integer.valueOf(wInt));
					break;
				case 1: // left
					auxSheet.setCellObjectForFC(203, 3, Integer.valueOf(wInt));
					break;
				case 2: // bottom
					auxSheet.setCellObjectForFC(203, 2, Integer.valueOf(wInt));
					break;
				case 3: // right
					auxSheet.setCellObjectForFC(203, 4, Integer.valueOf(wInt));
					break;
			}
		}
	}

	private void addStyleArray(Element style, int requiredLevels) {
		int[] array = helper.readStyleArray(style, requiredLevels, currentAttrs);
		// Each call appends one array in call order, so the list positions follow the order the
		// styles were read.
		offsetPairs.add(array);
	}

	private void parseDefaults(Element defaults) {
		try {
			List<Node> nodes = defaults.content();
			if (nodes != null) {
				int size = nodes.size();

				for (int i = 0; i < size; i++) {
					Node node = nodes.get(i);
					if (node.getNodeType() == 1) {
						String name = node.getName();
						Element e = (Element) node;

						if ("rPrDefault".equalsIgnoreCase(name)) {
							List<Node> properties = e.content();
							if (properties != null) {
								int cnt = properties.size();
								for (int j = 0; j < cnt; j++) {
									Node n = properties.get(j);
									if (n.getNodeType() == 1) {
										String nm = n.getName();
										Element p = (Element) n;

										if ("rPr".equalsIgnoreCase(nm)) {
											hasDefaults = true;
											helper.readRunProperties(p, null, true);
											// Only the first rPr inside rPrDefault is read; the
											// break skips any later ones.
											break;
										}
									}
								}
							}
						} else if ("pPrDefault".equalsIgnoreCase(name)) {
							List<Node> properties = e.content();
							if (properties != null) {
								int cnt = properties.size();
								for (int j = 0; j < cnt; j++) {
									Node n = properties.get(j);
									if (n.getNodeType() == 1) {
										String nm = n.getName();
										Element p = (Element) n;

										if ("pPr".equalsIgnoreCase(nm)) {
											hasDefaults = true;
											helper.readParagraphProperties(p, null, null, true, false);
											// The field state is only ever switched on here, never
											// off, and only if it was not already set.
											if (!isFieldState() && helper.attributes.getAttr(helper.attributes, -10) != -1) {
												markFieldState(true);
											}
											// As with rPr, only the first pPr in pPrDefault is
											// used.
											break;
										}
									}
								}
							}
						}
					}
				}

				if (hasDefaults) {
					// The defaults are snapshotted and the shared attribute set is cleared, so
					// later paragraph and run parsing does not inherit them.
					defaultCodes = helper.attributes.toShortArray();
					helper.attributes.clear();
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}



	private short[] defaultCodes;

	/** 解析表格的单元格边距。 */
	private void parseTableWidths(Element e) {
		List<Node> nodes = e.content();

		if (nodes != null) {
			int si = nodes.size();

			for (int oi = 0; oi < si; oi++) {
				Node n = nodes.get(oi);

				if (n.getNodeType() == 1) {
					String ns = n.getName();
					Element se = (Element) n;

					if ("top".equalsIgnoreCase(ns)) {
						parseCellWidth(se, 0);
					} else if ("left".equalsIgnoreCase(ns)) {
						parseCellWidth(se, 1);
					} else if ("bottom".equalsIgnoreCase(ns)) {
						parseCellWidth(se, 2);
					} else if ("right".equalsIgnoreCase(ns)) {
						parseCellWidth(se, 3);
					}
				}
			}
		}
	}



	protected StyleState createEmptyRun() {
		StyleState loaderState = new StyleState();
		attrBuilder.setBasedStyle(loaderState.baseAttrs, 0);
		// The run holds exactly one newline text with one attribute set, so count must be 1 to
		// keep texts and attrSets the same length.
		loaderState.texts.add(String.valueOf('\n'));
		loaderState.attrSets.add(new ESimpleAttributeSet(CharCodes.emptyShorts));
		loaderState.count = 1;
		return loaderState;
	}

	protected StyleState createRun(ESimpleAttributeSet attr) {
		StyleState loaderState = new StyleState();
		attrBuilder.setBasedStyle(loaderState.baseAttrs, 0);
		loaderState.texts.add(String.valueOf('\n'));
		loaderState.attrSets.add(attr);
		loaderState.count = 1;
		return loaderState;
	}

	protected void appendText(ESimpleAttributeSet base, String content) {
		// Text arriving while inTable is set is not added to any run.
		if (inTable) {

		} else {
			this.applyAutoshape(base);
			base = applyRevisions(base);

			TextRunAttr state = this.context;

			// A null context or one of type -1 appends directly. attrSets, texts and runIndexes
			// grow together and must stay the same length, and bookmarkOffset advances by the text
			// length.
			if (state == null || state.type == -1) {
				this.attrHolder.attrSets.addElement(base);
				this.attrHolder.texts.addElement(content);
				this.attrHolder.count += 1;
				this.bookmarkOffset += content.length();
				this.attrHolder.runIndexes.append(this.helper.currentIndex);
			} else {
				this.appendRunText(base, content);
			}

		}
	}



}
