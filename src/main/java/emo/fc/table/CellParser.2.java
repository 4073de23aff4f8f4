package emo.fc.table;

import com.android.java.awt.Color;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.f.writer.FieldChars;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.fc.h.docx.CellAttrHolder;
import emo.fc.h.docx.CellBorderSet;
import emo.frame.shape.FcShapeLayout;
import emo.fc.export.ValueParser;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.table.model.FTModel;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import text.chars.CharCodes;

public class CellParser {
	
	private WorkBook workBook;
	private Sheet sheet;
	protected DoorsSheet cellFormatter;
	private EditDispatcher attrPool;
	public DoorsSheet auxSheet2;
	private DoorsSheet auxSheet;
	private DCellAttr cellAttr;

	private int cellCount;
	private int wCells;
	
	private Vector<int[]> cellSpans = new Vector<int[]>();
	private Vector<BasicRange> ranges;
	
	private boolean firstRow = false;
	private int rowCount;
	private boolean inCell = false;

	private boolean cellOpen;

	private CellBorderSet tableStyle;

	
	private IntList gridProps = new IntList();

	
	private int defaultIndex = 251;

	private Hashtable<Field, ElementRecord> fieldHandlers = new Hashtable<Field, ElementRecord>();
	
    protected AwManager context;

	protected WPStyleManager wpModel;

	protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(
			CharCodes.emptyShorts);
	
	private Vector<ESimpleAttributeSet> attrStack2 = new Vector<ESimpleAttributeSet>();
	
	private Vector<Boolean> flagStack2 = new Vector<Boolean>();
	
	protected int fieldType;
	
	private Vector<Field> fieldList = new Vector<Field>();
	
	private Vector<ElementRecord> fieldStates = new Vector<ElementRecord>();
	
	private Field currentField2;
	
	private Vector<HyperLink> hyperLinks = new Vector<HyperLink>();
	
	private Vector<Boolean> boolStack = new Vector<Boolean>();
	
	protected ShapeKindCheck colorParser;
	
	private FTModel parseTableProperties(Element p_elem,
			ESimpleAttributeSet attrs) {

		AttributeUtil.setAttribute(attrs, -311,
				0);
		
		if (cellAttr == null) {
			cellAttr = new DCellAttr();
		} else {
			cellAttr.clear();
		}
		// The -2 border type here matches the default in parseBorder, so a side the table never
		// names keeps the same value as a side named "nil".
		cellAttr.hasTopB = true;
		cellAttr.tbType = -2;
		
		cellAttr.hasLeftB = true;
		cellAttr.lbType = -2;
		
		cellAttr.hasBottomB = true;
		cellAttr.bbType = -2;
		
		cellAttr.hasRightB = true;
		cellAttr.rbType = -2;
		
		// Items 18 and 21 are the types that parseBorder writes for insideH and insideV, so both
		// inside borders start at the same default as the four outer sides.
		auxSheet.setCellObjectForFC(203, 18,
				-2);
		auxSheet.setCellObjectForFC(203, 21,
				-2);
		
		FTModel fpos = null;

		try {
			List elements = p_elem.elements();

			if (elements == null) {
				return null;
			}

			int j = elements.size();

			Element elem;

			boolean isOverlap = true;

			String val, typ, val_byte;

			int minX = 0, minY = 0;

			int inum = 0;

			int styleId = -1;

			for (int i = 0; i < j; i++) {
				elem = (Element) elements.get(i);

				if (elem == null) {
					continue;
				}
				String name = elem.getName();

				if ("tblStyle".equalsIgnoreCase(name)) {
					val = elem.attributeValue("val");
					if (HtmlUtils.isNotEmpty(val)) {
						// The style is looked up by the hash of its name, both for its index and
						// for its border set. The style's main cell is applied before any direct
						// properties that follow.
						int hashCode = val.hashCode();

						styleId = context.getStyleIndex(hashCode);

						tableStyle = (CellBorderSet) context.styleTable
								.find(hashCode);
						if (tableStyle != null) {
							applyCellStyle(tableStyle.mainCell, attrs);
						}

					}
					continue;
				}

				if ("tblLook".equalsIgnoreCase(name)) {
					val = elem.attributeValue("val");
					if (HtmlUtils.isNotEmpty(val)) {
						// The look value is hex. For example, "04A0" is 0x4A0, which sets 0x80 and
						// 0x20 but not 0x40 or 0x100, giving firstRow true, inCell false, minX 1
						// and minY 0.
						int value = CellAttrUtil.parseNumber("0x" + val, 0);
						firstRow = (value & 0x20) != 0;
						inCell = (value & 0x40) != 0;
						minX = (value & 0x80) != 0 ? 1 : 0;
						minY = (value & 0x100) != 0 ? 1 : 0;
					}
					continue;
				}

				if ("tblW".equalsIgnoreCase(name)) {
					typ = elem.attributeValue("type");
					if (HtmlUtils.isNotEmpty(typ)) {
						if ("dxa".equalsIgnoreCase(typ)) {
							val = elem.attributeValue("w");

							if (HtmlUtils.isNotEmpty(val)) {
								// Width is clamped to 0..31680 and then scaled by 50. For example,
								// w="1440" stores 72000, and w="40000" stores 1584000.
								inum = NumberUtil2.parseInt(val, 0);
								if (inum > 31680) {
									inum = 31680;
								} else if (inum < 0) {
									inum = 0;
								}
								auxSheet.setCellObjectForFC(
										203, 5,
										inum * 50);
							}
						} else if ("pct"
								.equalsIgnoreCase(typ)) {
							// A percentage width sets item 8 to 1 before the value is parsed, so
							// the flag is set even when w is missing. The value is clamped to
							// 0..30000 and scaled by 20.
							auxSheet.setCellObjectForFC(
									203, 8, 1);
							val = elem.attributeValue("w");

							if (HtmlUtils.isNotEmpty(val)) {
								inum = NumberUtil2.parseInt(val, 0);
								if (inum > 30000) {
									inum = 30000;
								} else if (inum < 0) {
									inum = 0;
								}
								auxSheet.setCellObjectForFC(
										203, 5,
										inum * 20);
							}
						}
					}
					continue;
				}
				if ("jc".equalsIgnoreCase(name)) {
					val = elem.attributeValue("val");
					if (HtmlUtils.isNotEmpty(val)) {
						// Any other jc value leaves both the sheet alignment and the paragraph
						// alignment unchanged.
						if ("left".equalsIgnoreCase(val)) {
							auxSheet.setCellObjectForFC(
									203, 9,
									0);
							wpModel.setParaAlignType(
									attrs, 0);
						} else if ("center"
								.equalsIgnoreCase(val)) {
							auxSheet.setCellObjectForFC(
									203, 9,
									1);
							wpModel.setParaAlignType(
									attrs, 1);
						} else if ("right".equalsIgnoreCase(val)) {
							auxSheet.setCellObjectForFC(
									203, 9,
									2);
							wpModel.setParaAlignType(
									attrs, 2);
						}
					}
					continue;
				}
				if ("tblInd".equalsIgnoreCase(name)) {
					typ = elem.attributeValue("type");
					if (HtmlUtils.isNotEmpty(typ)
							&& "dxa".equalsIgnoreCase(typ)) {
						val = elem.attributeValue("w");

						if (HtmlUtils.isNotEmpty(val)) {
							inum = NumberUtil2.parseInt(val, 0);
							// The indent goes through context.clamp with a limit of 21600 and is
							// then scaled by 50.
							inum = context.clamp(inum, 21600);
							auxSheet.setCellObjectForFC(
									203, 10,
									inum * 50);
						}
					}
					continue;
				}

				if ("tblBorders"
						.equalsIgnoreCase(name)) {
					parseBorders(elem, false);
					continue;
				}

				if ("tblCellSpacing"
						.equalsIgnoreCase(name)) {
					typ = elem.attributeValue("type");
					if (HtmlUtils.isNotEmpty(typ)
							&& "dxa".equalsIgnoreCase(typ)) {
						val = elem.attributeValue("w");

						if (HtmlUtils.isNotEmpty(val)) {
							inum = NumberUtil2.parseInt(val, 0);
							// A positive spacing is capped at 31680 and scaled by 100, so 20
							// stores 2000. Zero stores -1. A negative value stores nothing.
							if (inum > 0) {
								if (inum > 31680) {
									inum = 31680;
								}
								auxSheet.setCellObjectForFC(
										203, 0,
										inum * 100);
							} else if (inum == 0) {
								auxSheet.setCellObjectForFC(
										203, 0, -1);
							}
						}
					}
					continue;
				}
				if ("tblCellMar"
						.equalsIgnoreCase(name)) {
					parseCellBorders(elem);
					continue;
				}
				if ("tblLayout"
						.equalsIgnoreCase(name)) {
					typ = elem.attributeValue("type");
					if (HtmlUtils.isNotEmpty(typ)
							&& "fixed".equalsIgnoreCase(typ)) {
						auxSheet.setCellObjectForFC(
								203, 6, 0);
					}
					continue;
				}
				if ("bidiVisual"
						.equalsIgnoreCase(name)) {
					wpModel.setDirection(attrs, 1);
					continue;
				}
				if ("tblpPr".equalsIgnoreCase(name)) {
					fpos = new FTModel();

					auxSheet.setCellObjectForFC(
							203, 11, 1);
					wpModel.setNeedRaoPai(attrs, true);

					// These defaults apply only when tblpPr is present. Each attribute below
					// overrides one of them only if that attribute is given.
					fpos.setLayoutType((byte) 0);
					fpos.setHorAlignTo((byte) 2);
					fpos.setMovedByText(false);
					fpos.setHorAlignType((byte) 0);
					fpos.setVerAlignTo((byte) 0);

					val = elem.attributeValue("leftFromText");
					if (HtmlUtils.isNotEmpty(val)) {
						inum = NumberUtil2.parseInt(val, 0);

						if (inum > 31680) {
							inum = 31680;
						} else if (inum < 0) {
							inum = 0;
						}
						fpos.setLevelLeft(inum * FieldChars.twipUnit);
					}
					val = elem.attributeValue("rightFromText");
					if (HtmlUtils.isNotEmpty(val)) {
						inum = NumberUtil2.parseInt(val, 0);

						if (inum > 31680) {
							inum = 31680;
						} else if (inum < 0) {
							inum = 0;
						}
						fpos.setLevelRight(inum * FieldChars.twipUnit);
					}

					val = elem.attributeValue("topFromText");
					if (HtmlUtils.isNotEmpty(val)) {
						inum = NumberUtil2.parseInt(val, 0);

						if (inum > 31680) {
							inum = 31680;
						} else if (inum < 0) {
							inum = 0;
						}
						fpos.setLevelUp(inum * FieldChars.twipUnit);
					}
					val = elem.attributeValue("bottomFromText");
					if (HtmlUtils.isNotEmpty(val)) {
						inum = NumberUtil2.parseInt(val, 0);

						if (inum > 31680) {
							inum = 31680;
						} else if (inum < 0) {
							inum = 0;
						}
						fpos.setLevelDown(inum * FieldChars.twipUnit);
					}

					val = elem.attributeValue("horzAnchor");
					if (HtmlUtils.isNotEmpty(val)) {
						if ("margin".equalsIgnoreCase(val)) {
							fpos.setHorAlignTo((byte) 0);
						} else if ("page".equalsIgnoreCase(val)) {
							fpos.setHorAlignTo((byte) 1);
						}
					}

					val = elem.attributeValue("tblpX");
					if (HtmlUtils.isNotEmpty(val)) {
						inum = NumberUtil2.parseInt(val, 0);
						inum = context.clamp(inum, 31680);
						// The position is taken one less than the stored value. For example, tblpX
						// 1441 becomes 1440 * twipUnit, and tblpX 0 becomes a negative offset.
						fpos.setX((inum - 1) * FieldChars.twipUnit);
						fpos.setHorAlignType((byte) -1);
					}
					// tblpXSpec is read after tblpX, so when both are present the named alignment
					// replaces the -1 that tblpX set.
					val = elem.attributeValue("tblpXSpec");
					val_byte = HtmlUtils.isNotEmpty(val) ? val
							: null;
					if (val_byte != null) {
						if ("left".equalsIgnoreCase(val)) {
							fpos.setHorAlignType((byte) 0);
							auxSheet
									.setCellObjectForFC(
											203,
											9,
											0);
							wpModel.setParaAlignType(
									attrs, 0);
						} else if ("right"
								.equalsIgnoreCase(val)) {
							fpos.setHorAlignType((byte) 2);
							auxSheet.setCellObjectForFC(
									203, 9, 2);
							wpModel.setParaAlignType(
									attrs, 2);
						} else if ("center"
								.equalsIgnoreCase(val)) {
							fpos.setHorAlignType((byte) 1);
							auxSheet
									.setCellObjectForFC(
											203,
											9,
											1);
							wpModel.setParaAlignType(
									attrs, 1);
						} else if ("inside"
								.equalsIgnoreCase(val)) {
							fpos.setHorAlignType((byte) 3);
						} else if ("outside"
								.equalsIgnoreCase(val)) {
							fpos.setHorAlignType((byte) 4);
						}
					}

					val = elem.attributeValue("vertAnchor");
					if (HtmlUtils.isNotEmpty(val)) {
						if ("page".equalsIgnoreCase(val)) {
							fpos.setVerAlignTo((byte) 1);
						} else if ("text".equalsIgnoreCase(val)) {
							fpos.setVerAlignTo((byte) 2);
							fpos.setMovedByText(true);
						}
					}
					val = elem.attributeValue("tblpY");
					if (HtmlUtils.isNotEmpty(val)) {
						inum = NumberUtil2.parseInt(val, 0);
						inum = context.clamp(inum, 31680);
						fpos.setY((inum - 1) * FieldChars.twipUnit);
						fpos.setVerAlignType((byte) -1);
					}
					val = elem.attributeValue("tblpYSpec");
					if (HtmlUtils.isNotEmpty(val)) {
						if ("top".equalsIgnoreCase(val)) {
							fpos.setVerAlignType((byte) 0);
						} else if ("bottom"
								.equalsIgnoreCase(val)) {
							fpos.setVerAlignType((byte) 2);
						} else if ("center"
								.equalsIgnoreCase(val)) {
							fpos.setVerAlignType((byte) 1);
						} else if ("inside"
								.equalsIgnoreCase(val)) {
							fpos.setVerAlignType((byte) 3);
						} else if ("outside"
								.equalsIgnoreCase(val)) {
							fpos.setVerAlignType((byte) 4);
						}
					}
					continue;
				}
				if ("tblOverlap"
						.equalsIgnoreCase(name)) {
					val = elem.attributeValue("val");
					if (HtmlUtils.isNotEmpty(val)
							&& "never".equalsIgnoreCase(val)) {
						isOverlap = false;
					}
					continue;
				}
			}

			// tblOverlap is applied after the loop, so it takes effect whether it comes before or
			// after tblpPr. Without a tblpPr it has no effect.
			if (fpos != null) {
				fpos.setAllowOverlap(isOverlap);
			}

			// The override is written only when tblStyle resolved to an index. Slot 0 holds that
			// index, and slots 1 to 4 hold 2 for each look flag that is set and 0 otherwise.
			if (styleId >= 0) {
				// style index followed by the four look flags
				int[] override = new int[5];
				override[0] = styleId;
				if (firstRow) {
					override[1] = 2;
				}
				if (inCell) {
					override[2] = 2;
				}
				if (minX != 0) {
					override[3] = 2;
				}
				if (minY != 0) {
					override[4] = 2;
				}
				auxSheet.setCellObjectForFC(
						203, 7, override);
			}
			return fpos;
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		} finally {
			// This finally block runs on every exit, including the early null return and a caught
			// exception, so the border defaults set above are always registered and the sheet's
			// attribute index always points at them.
			int id = attrPool.getAttrIndex2(cellAttr);
			sheet.setAttrIndex(id);
		}
		return fpos;
	}

	
	private void parseGridColumns(Element p_elem) {
		try {
			List elements = p_elem.elements();

			if (elements == null) {
				return;
			}

			int j = elements.size();
			Element elem;
			String val;

			for (int i = 0; i < j; i++) {
				elem = (Element) elements.get(i);

				if (elem == null) {
					continue;
				}

				String name = elem.getName();

				if ("gridCol".equalsIgnoreCase(name)) {
					val = elem.attributeValue("w");

					if (HtmlUtils.isNotEmpty(val)) {
						int inum = NumberUtil2.parseInt(val, 0);

						if (inum > 31680) {
							inum = 31680;
						} else if (inum < 0) {
							inum = 0;
						}
						// The column index is the child's position among all children, so any
						// non-gridCol element before a gridCol shifts the column it sets.
						sheet.setColExtAttrIndex(i,
								16263, inum * 50);
					}
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}
	

	
	private void parseBorder(Element p_elem, int index,
			boolean p_default) {
		// Resulting types are as follows. A missing val gives 0. "nil" keeps -2. "none" gives -1
		// only for defaults, and -1 skips the store entirely. Any other value gives its index in
		// borderStyles.
		int val = -2;

		String val_str = p_elem.attributeValue("val");

		if (HtmlUtils.isNotEmpty(val_str)) {
			if ("none"
					.equalsIgnoreCase(val_str)) {
				if (p_default) {
					val = -1;
				}
			} else if (!"nil"
					.equalsIgnoreCase(val_str)) {
				val = ValueParser.indexOf(
						ArrayUtils.borderStyles, val_str);
			}
		} else {
			val = 0;
		}

		// Size is in eighths. The default of 2 gives 0.25. sz 12 gives 1.5. Values outside 1..48
		// keep 0.25.
		float width = 2 / 8f;

		val_str = p_elem.attributeValue("sz");

		if (HtmlUtils.isNotEmpty(val_str)) {
			int inum = NumberUtil2.parseInt(val_str, 0);
			if (inum >= 1 && inum <= 48) {
				width = ((float) inum) / 8f;
			}
		}

		Color color = null;

		val_str = p_elem.attributeValue("color");

		if (HtmlUtils.isNotEmpty(val_str)) {
			color = colorParser.parseColor(val_str);
		}

		if (val == -1) {
			return;
		}

		if (index == 0) {
			cellAttr.hasTopB = true;
			cellAttr.tbType = val;
			cellAttr.tbWidth = width;
			cellAttr.tbColor = color;
		} else if (index == 1) {
			cellAttr.hasLeftB = true;
			cellAttr.lbType = val;
			cellAttr.lbWidth = width;
			cellAttr.lbColor = color;
		} else if (index == 2) {
			cellAttr.hasBottomB = true;
			cellAttr.bbType = val;
			cellAttr.bbWidth = width;
			cellAttr.bbColor = color;
		} else if (index == 3) {
			cellAttr.hasRightB = true;
			cellAttr.rbType = val;
			cellAttr.rbWidth = width;
			cellAttr.rbColor = color;
		} else if (index == 4) {
			auxSheet.setCellObjectForFC(
					203, 18, val);
			auxSheet.setCellObjectForFC(
					203, 20, Float.valueOf(width));

			// For the inside borders, the type and width are stored before this point, so a border
			// with no color still updates both and keeps the previous color.
			if (color == null) {
				return;
			}

			auxSheet.setCellObjectForFC(
					203, 19, color.getRGB());
		} else if (index == 5) {
			auxSheet.setCellObjectForFC(
					203, 21, val);
			auxSheet.setCellObjectForFC(
					203, 23, Float.valueOf(width));

			if (color == null) {
				return;
			}

			auxSheet.setCellObjectForFC(
					203, 22, color.getRGB());
		} else if (index == 6) {
			cellAttr.hasLTopB = true;
			cellAttr.ltbType = val;
			cellAttr.ltbWidth = width;
			cellAttr.ltbColor = color;
		} else if (index == 7) {
			cellAttr.hasRTopB = true;
			cellAttr.rtbType = val;
			cellAttr.rtbWidth = width;
			cellAttr.rtbColor = color;
		}
	}

	/**
	 * On an empty stack currentAttrs keeps its current value.
	 */
	private void popAttrSet() {
		int j = attrStack2.size();
		if (j > 0) {
			ESimpleAttributeSet attrs = attrStack2
					.remove(j - 1);
			currentAttrs = attrs;
		}
	}

	
	/**
	 * The border indices are fixed as 0 top, 1 left, 2 bottom, 3 right, 4 insideH, 5 insideV, 6
	 * tl2br and 7 tr2bl. Unknown child names are ignored.
	 */
	private void parseBorders(Element p_elem, boolean p_default) {
		List elements = p_elem.elements();

		if (elements == null) {
			return;
		}

		int j = elements.size();
		Element elem;

		for (int i = 0; i < j; i++) {
			elem = (Element) elements.get(i);

			if (elem == null) {
				continue;
			}

			String name = elem.getName();

			if ("top".equalsIgnoreCase(name)) {
				parseBorder(elem, 0, p_default);
			} else if ("left"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 1, p_default);
			} else if ("bottom"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 2, p_default);
			} else if ("right"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 3, p_default);
			} else if ("insideH"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 4, p_default);
			} else if ("insideV"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 5, p_default);
			} else if ("tl2br"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 6, p_default);
			} else if ("tr2bl"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 7, p_default);
			}
		}
	}

	/**
	 * Popping an empty stack does nothing.
	 */
	private void popIntArray() {
		int j = cellSpans.size();
		if (j > 0) {
			cellSpans.remove(j - 1);
		}
	}

	private void parseCell(Element p_elem, int p_width, CellAttrHolder p_cell,
			boolean p_height) {
		try {
			int ofs = defaultIndex;
			int rownumAttr = gridProps.peek();

			if (cellAttr == null) {
				cellAttr = new DCellAttr();
			} else {
				cellAttr.clear();
			}
			cellAttr.isWrap = true;
			cellAttr.setWrap = true;

			if (tableStyle != null) {
				// When a table style exists, cellAttr is replaced, so the wrap flags set above
				// carry over only if the style's attributes have them. Cloning keeps the style's
				// own attributes from being changed by this cell.
				cellAttr = p_cell != null ? CellAttrUtil.merge(
						tableStyle.mainCell.wrapAttr, p_cell.wrapAttr)
						: (DCellAttr) tableStyle.mainCell.wrapAttr.clone();
			}

			List elements = p_elem.elements();
			if (elements != null) {
				int count = elements.size();
				for (int i = 0; i < count; i++) {
					Element elem = (Element) elements.get(i);

					if (elem == null) {
						continue;
					}
					if ("tcPr".equalsIgnoreCase(elem.getName())) {
						// Cell properties can change the row value taken from gridProps, and the
						// returned value is the one used when placing the cell element.
						rownumAttr = parseCell(elem, p_width, rownumAttr,
								p_height);
					} else {
						processElement(elem);
					}
				}
			}

			if (ofs < defaultIndex) {
				int attrId = wpModel.createElementAttrs(-1,
						268435468);
				ComposeElement img = new ComposeElement(auxSheet, ofs,
						defaultIndex, attrId,
						(short) 10000);
				TableUtils.setCellElement(sheet, p_width, rownumAttr, img);
			}

			// If an exception is thrown before this point, it is logged and cellOpen keeps its
			// earlier value.
			cellOpen = false;

		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}
}
