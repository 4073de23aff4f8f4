package emo.fc.html;

import com.android.java.awt.Color;
import com.cydetia.swing.text.AttributeSet;
import com.cydetia.swing.text.Style;
import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.ColorUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.biff.CellRecordReader;
import emo.fc.biff.FontMetricsUtil;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

public class HtmlImporter implements IProcessor, HtmlImportHandler {
	private Hashtable<String, Style> styleMap;
	private DoorsSheet doorsSheet;
	private boolean hasOutlineLevels;
	private String[] classNames;
	private ImportContext context;
	private SpreadsheetBook book;
	private Worksheet sheet;
	private CellRecordReader cellMerger;
	private DoorsSheet auxSheet;
	private DoorsSheet docRangeB;
	private int doorsRow;
	private int pageFlags;
	private int defaultRowHeight;
	private String borderStyleNames;

	private String baseUrl;
	private int t_mix;
	private boolean inTable;
	private String currentClass;
	private boolean cancelled;
	private WStyleSheet styleSheet;
	private int currentRow;
	private Vector<String> texts;
	private Vector<AttributeSet2> cellStyles;
	private Hashtable<Object, Style> styleMap2;

	private Vector<String> classList = new Vector<String>();
	private Vector<DCellAttr> attrList = new Vector<DCellAttr>();
	private IntList hiddenRows;
	private IntList cellProperties;
	private StringBuffer textBuffer;
	private Document2 context2;
	private boolean firstSheetFlag;

	private void readCellText(Element ele, DCellAttr attr) {
		try {
			String cls = ele.attributeValue("class", true);
			if (cls == null) {
				cls = ele.getParent().attributeValue("class", true);
			}

			attr = getStyleAttr(cls);
			String txt = null;
			List list = ele.content(false);
			if (list != null) {
				int size = list.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						Node node = (Node) list.get(i);
						String name = node.getName();
						if ("B".equals(name)) {
							attr.setBold(true);
							attr.isBold = true;

							List list2 = ((Element) node).content(false);
							if (list2 != null && list2.size() > 0) {
								readTextRuns(list2, attr);
							} else {
								txt = node.getText();
							}
						} else if ("SPAN".equals(name)) {
							String cls2 = ((Element) node).attributeValue(
									"class", false);
							DCellAttr attr2 = (DCellAttr) getStyleAttr(cls2)
									.clone();
							List list2 = ((Element) node).content(false);
							addRunsFromNodes(list2, attr2);
						} else if (node.getNodeType() != Node.TEXT_NODE) {
							continue;
						} else {
							// 直接子节点（特别针对文本节点）
							txt = node.getText();
						}
						if (txt != null && txt.length() > 0) {
							texts.addElement(replaceNbsp(txt));

							AttributeSet2 attr2 = createCharAttrSet(attr,
									context2);
							cellStyles.addElement(attr2);
						}
					}
					return;
				}
			}
			// 针对简单型的单元格
			String text = ele.getText();
			if (text != null && text.length() > 0) {
				texts.addElement(text);

				AttributeSet2 attr2 = createCharAttrSet(attr, context2);
				cellStyles.addElement(attr2);
			}

		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * 清除一些Excel自动添加的修饰性代码
	 */
	private String cleanNumberFormat(String input) {
		StringBuffer sb = this.textBuffer;
		sb.setLength(0);
		sb.append(input);
		boolean hasYen = input.indexOf("\"\uFFE5\"") != -1;
		boolean hasUS = input.indexOf("\"US$\"") != -1;
		boolean hasLocale = input.indexOf("[$-") != -1;
		boolean hasTriangle = (input.indexOf(0x25B2) != -1) | (input.indexOf(0x25B3) != -1);
		boolean hasReserved8 = input.indexOf("[$-F800]") != -1;
		boolean hasReservedCDC = (input.indexOf("[$-40C]") != -1) | hasReserved8;
		
		for (int i = 0; i < sb.length(); i++) {
			char ch = sb.charAt(i);
			
			// 我们目前不支持"\" 前缀的格式
			if (ch == '\\' && (!(i > 0 && sb.charAt(i - 1) == '\"' && sb.charAt(i + 1) == '\"')) && sb.charAt(i+1)!=':') {
				sb.deleteCharAt(i);
				i--;
			} else if (hasYen && ch == '\"' && sb.charAt(i + 1) == '\uFFE5' && sb.charAt(i + 2) == '\"') {
				// 人民币符号
				sb.deleteCharAt(i);
				sb.deleteCharAt(i + 1);
			} else if (hasUS && ch == '\"' && sb.charAt(i + 1) == 'U' && sb.charAt(i + 2) == 'S'
					&& sb.charAt(i + 3) == '$' && sb.charAt(i + 4) == '\"') {
				//美圆
				sb.deleteCharAt(i);
				sb.deleteCharAt(i + 3);
			} else if (!hasReservedCDC && hasLocale && ch == '[' && sb.charAt(i + 1) == '$' && sb.charAt(i + 2) == '-') {
				//[$-xx] 清除掉这个标识
				for(;i<sb.length();){
					if(sb.charAt(i) == ']'){
						sb.deleteCharAt(i);
						break;
					}
					sb.deleteCharAt(i);
				}
			} else if (hasTriangle && ch == '\"' && (sb.charAt(i + 1) == 0x25B2 || sb.charAt(i + 1) == 0x25B3) && sb.charAt(i + 2) == '\"') {
				//三角符号
				sb.deleteCharAt(i);
				sb.deleteCharAt(i + 1);
			} else if (hasTriangle && ch == '\"' && (sb.charAt(i + 1) == 0x25B2 || sb.charAt(i + 1) == 0x25B3) && sb.charAt(i + 2) == ' ' && sb.charAt(i + 3) == '\"') {
				//三角符号后跟空格
				sb.deleteCharAt(i);
				sb.deleteCharAt(i+1);
				sb.deleteCharAt(i+1);
			}
		}

		return sb.toString();
	}


	private void applyBorders(DCellAttr attr, AttributeSet set) {
		applyBorderSide(5, attr, set.getAttribute("mso-diagonal-up"));
		applyBorderSide(6, attr, set.getAttribute("mso-diagonal-down"));
		Object value = set.getAttribute("border");
		applyBorderSide(0, attr, value);
		applyBorderSide(1, attr,
				set.getAttribute("border-left"));
		applyBorderSide(2, attr,
				set.getAttribute("border-right"));
		applyBorderSide(3, attr,
				set.getAttribute("border-top"));
		applyBorderSide(4, attr,
				set.getAttribute("border-bottom"));
		value = set.getAttribute("border-width");
		Object value2 = set.getAttribute("border-style");
		Object value3 = set.getAttribute("border-color");
		if (value != null || value2 != null || value3 != null) {
			float width = value == null ? 0.5f : parseBorderWidth(value
					.toString());
			int style = value2 == null ? 0 : parseBorderStyle(value2.toString());
			Color color = value3 == null ? null : parseColor(value3.toString());
			setBorderSide(1, attr, style, width, color);
			setBorderSide(2, attr, style, width, color);
			setBorderSide(3, attr, style, width, color);
			setBorderSide(4, attr, style, width, color);
		}

		applyLeftBorder(attr, set);
		applyRightBorder(attr, set);
		applyTopBorder(attr, set);
		applyBottomBorder(attr, set);
	}

	private void applyBackground(DCellAttr attr, AttributeSet set) {
		attr.hasFillEffect = true;

		String pattern = null;
		Object value = set.getAttribute("mso-pattern");
		if (value != null) {
			pattern = value.toString();
		}

		value = set.getAttribute("background");
		if (value == null) {
			value = set.getAttribute("background-color");
		}

		Color color2 = null;
		if (value != null && !"auto".equals(value.toString())) {
			color2 = HtmlUtils.parseColor(value.toString());
		} else if (value == null || !"auto".equals(value.toString())) {
			color2 = ColorUtil.DEFAULT_BACKGROUND;
		}

		Color color = ColorUtil.DEFAULT_FOREGROUND;
		int patternValue = -1;
		if (!"auto".equals(pattern)) {
			String[] arry = HtmlUtils.splitSpaces(pattern);
			if (arry != null && arry.length == 2) {
				patternValue = parsePatternType(arry[1]);
				if (!"auto".equals(arry[0])) {
					color = HtmlUtils.parseColor(arry[0]);
				}
			}
		}

		if (patternValue != -1 || color != ColorUtil.DEFAULT_FOREGROUND
				|| color2 != ColorUtil.DEFAULT_BACKGROUND) {
			SharedAttrLib lib = book.getParent().getSharedAttrLib();
			attr.hasFillEffect = true;
			attr.fillIndex = createFillAttr(patternValue, color2, color, lib);
		}

	}

	private Color parseColor(String value) {
		Color result = null;
		if (!"windowtext".equals(value)) {
			result = HtmlUtils.parseColor(value);
		}
		return result;
	}

	private void readPageSetup(Node ele) throws Exception {
		if (ele.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		List list = ((Element) ele).content(false);
		if (list == null) {
			return;
		}
		if (doorsRow == 0) {
			if ((doorsRow = docRangeB.getMaxRow()) < 2) {
				doorsRow = 2;
			}
			auxSheet.setDoorsUnit(201, 42, doorsRow);
			docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.ORIENTATION, 2);
			docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.PRINT_ORDER, 0);

			double unit = NumberUtil.cmToUnits(1.9);
			docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.LEFT_MARGIN, unit);
			docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.RIGHT_MARGIN, unit);
			pageFlags = 0;
			firstSheetFlag = true;
		}

		docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.PAPER_SIZE, Integer.valueOf(1));
		FontMetricsUtil.applyPaperSize(1, doorsRow, docRangeB);

		int size = list.size();
		while (--size >= 0) {
			Node node = (Node) list.get(size);
			String id = node.getName();
			if ("PaperSizeIndex".equalsIgnoreCase(id)) {
				int value = NumberUtil2.parseInt(node.getText(), 9);
				docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.PAPER_SIZE, Integer.valueOf(value));
				FontMetricsUtil.applyPaperSize(value, doorsRow, docRangeB);
			} else if ("Scale".equalsIgnoreCase(id)) {
				int value = NumberUtil2.parseInt(node.getText(), -1);
				if (value > 9 && value < 401) {
					docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.SCALE, Integer.valueOf(value));
				}
			} else if ("FitWidth".equalsIgnoreCase(id)) {
				int value = NumberUtil2.parseInt(node.getText(), -1);
				if (value <= 0 || value >= 0x8000) {
					value = -1;
				}
				docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.FIT_WIDTH, Integer.valueOf(value));
			} else if ("FitHeight".equalsIgnoreCase(id)) {
				int value = NumberUtil2.parseInt(node.getText(), -1);
				if (value <= 0 || value >= 0x8000) {
					value = -1;
				}
				docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.FIT_HEIGHT, Integer.valueOf(value));
			} else if ("LeftToRight".equalsIgnoreCase(id)) {
				pageFlags |= 8;
			} else if ("CommentsLayout".equalsIgnoreCase(id)) {
				byte value2 = parseSheetScope(node.getText());
				docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.COMMENTS_LAYOUT, Byte.valueOf(value2));
			} else if ("PrintRrors".equalsIgnoreCase(id)) {
				byte value2 = parseOperator(node.getText());
				docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.PRINT_ERRORS, Byte.valueOf(value2));
			} else if ("Gridlines".equalsIgnoreCase(id)) {
				pageFlags |= 0x200;
			} else if ("RowColHeadings".equalsIgnoreCase(id)) {
				pageFlags |= 0x400;
			} else if ("FooterPicture".equalsIgnoreCase(id)) {
				readPicture(node, false);
			} else if ("HeaderPicture".equalsIgnoreCase(id)) {
				readPicture(node, true);
			}
		}
	}

	private void applyBorderSide(int side, DCellAttr attr, Object value) {
		if (value == null) {
			return;
		}

		String str = value.toString();
		if (str.indexOf("none") != -1) {
			return;
		}

		int first = str.indexOf(' ');
		if (first < 0) {
			return;
		}
		int last = str.lastIndexOf(' ');
		if (last < 0 || last <= first) {
			return;
		}

		String str1 = str.substring(0, first);
		String str2 = str.substring(first + 1, last);
		String str3 = str.substring(last + 1);

		float width = 0.5f;
		int style = 0;
		Color color = null;

		// 可接受边框类型：hairline|dotted|dashed|dot-dash|dot-dash-slanted|dot-dot-dash|double|solid
		if (borderStyleNames == null) {
			borderStyleNames = "solid"
					+ "hairline"
					+ "dotted"
					+ "dashed"
					+ "dot-dash"
					+ "dot-dash-slanted"
					+ "DashDot"
					+ "DashDotDot"
					+ "Grey50" // ????not standard????
					+ "Grey25" // ????not standard????
					+ "Grey75" // ????not standard????
					+ "dot-dot-dash" + "double";
		}

		if (str1.length() > 0 && borderStyleNames.indexOf(str1) != -1) {
			style = parseBorderStyle(str1);
		} else if (str1.endsWith("pt") || str1.endsWith("px")) {
			width = parseBorderWidth(str1);
		} else {
			color = parseColor(str1);
		}
		if (str2.length() > 0 && borderStyleNames.indexOf(str2) != -1) {
			style = parseBorderStyle(str2);
		} else if (str2.endsWith("pt") || str2.endsWith("px")) {
			width = parseBorderWidth(str2);
		} else {
			color = parseColor(str2);
		}
		if (str3.length() > 0 && borderStyleNames.indexOf(str3) != -1) {
			style = parseBorderStyle(str3);
		} else if (str3.endsWith("pt") || str3.endsWith("px")) {
			width = parseBorderWidth(str3);
		} else {
			color = parseColor(str3);
		}

		switch (side) {
		case 0:
			setBorderSide(1, attr, style, width, color);
			setBorderSide(2, attr, style, width, color);
			setBorderSide(3, attr, style, width, color);
			setBorderSide(4, attr, style, width, color);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			setBorderSide(side, attr, style, width, color);
			break;
		}
	}

	private boolean[] setProtectionFlag(String sign, boolean[] arrays) {
		if ("AllowFormatCells".equalsIgnoreCase(sign)) {
			arrays[2] = true;
		} else if ("AllowSizeCols".equalsIgnoreCase(sign)) {
			arrays[3] = true;
		} else if ("AllowSizeRows".equalsIgnoreCase(sign)) {
			arrays[4] = true;
		} else if ("AllowInsertCols".equalsIgnoreCase(sign)) {
			arrays[5] = true;
		} else if ("AllowInsertRows".equalsIgnoreCase(sign)) {
			arrays[6] = true;
		} else if ("AllowInsertHyperlinks".equalsIgnoreCase(sign)) {
			arrays[7] = true;
		} else if ("AllowDeleteCols".equalsIgnoreCase(sign)) {
			arrays[8] = true;
		} else if ("AllowDeleteRows".equalsIgnoreCase(sign)) {
			arrays[9] = true;
		} else if ("AllowSort".equalsIgnoreCase(sign)) {
			arrays[10] = true;
		} else if ("AllowFilter".equalsIgnoreCase(sign)) {
			arrays[11] = true;
		} else if ("AllowUsePivotTables".equalsIgnoreCase(sign)) {
			arrays[12] = true;
		}
		return arrays;
	}

	private int parseBorderStyle(String str) {
		if ("hairline".equalsIgnoreCase(str)) {
			return 1;
		} else if ("dotted".equalsIgnoreCase(str)) {
			return 2;
		} else if ("dashed".equalsIgnoreCase(str)) {
			return 3;
		} else if ("dot-dash".equalsIgnoreCase(str)
				|| "dot-dash-slanted".equalsIgnoreCase(str)) {
			return 4;
		} else if ("dot-dot-dash".equalsIgnoreCase(str)) {
			return 5;
		} else if ("double".equalsIgnoreCase(str)) {
			return 6;
		}
		return 0;
	}

	private void applyRotation(DCellAttr attr, Object value) {
		if (value == null) {
			return;
		}
		int degree = Integer.parseInt(value.toString());
		if (degree != 0 && degree >= -90 && degree <= 90) {
			attr.hasDegree = true;
			attr.degree = degree;
		}
	}

	private float parseBorderWidth(String str) {
		if (str.length() == 5) {
			if ("1.0pt".equalsIgnoreCase(str)) {
				return 1.5f;
			} else if ("1.5pt".equalsIgnoreCase(str)) {
				return 2.25f;
			} else if ("2.0pt".equalsIgnoreCase(str)) {
				return 0.5f;
			}
		}
		if (".5pt".equalsIgnoreCase(str) || "0.5pt".equalsIgnoreCase(str)) {
			return 0.75f;
		} else if ("1pt".equalsIgnoreCase(str)) {
			return 1.5f;
		} else if ("1px".equalsIgnoreCase(str)) {
			return 1.25f;
		} else if ("2pt".equalsIgnoreCase(str)) {
			return 0.5f;
		}
		return HtmlUtils.parseCssLengthOr(str, 1.0f);
	}

	private int parseRowSpan(String s) {
		int value = Integer.parseInt(s.trim());
		int base = Math.max(Math.max(this.currentRow, cellMerger.getMaxDataRow()), 0);
		if (value < 1) {
			return 1;
		}
		if (value > Integer.MAX_VALUE - base) {
			return Integer.MAX_VALUE - base;
		}
		return value;
	}

	private int readRowSpan(Element ele, boolean m_isTHEAD2) {
		String style = ele.attributeValue("STYLE", true);
		int rowSpan = 1;
		int level = 0;
		String s;
		short b = 0;

		int cssHeight = this.defaultRowHeight;
		if (!cancelled) {
			s = ele.attributeValue("height", true);
			if (s == null) {
				List list = ele.content(false); // 包含的元素
				if (list != null && list.size() == 1) {
					Node node = (Node) list.get(0);
					String name = node.getName();
					if (name != null && name.equals("TD")) {
						s = ((Element) node).attributeValue("height", true);
						if (s != null && cssHeight == defaultRowHeight) {
							cssHeight = NumberUtil2.parseInt(s, defaultRowHeight);
							b |= 2;
						}
					}
				}
			} else {
				cssHeight = NumberUtil2.parseInt(s, defaultRowHeight);
				b |= 2;
			}

			if (style != null) {
				AttributeSet set = styleSheet.getDeclaration(style, true);
				s = (String) set.getAttribute("mso-xlrowspan");
				if (s != null && s.length() > 0) {
					rowSpan = parseRowSpan(s);
					sheet.setCellForRead(cellMerger.getMaxDataRow()
							+ rowSpan, 1, null);
				}
				s = (String) set.getAttribute("display");
				if (s != null && "none".equalsIgnoreCase(s)) {
					if (cssHeight == 0) {
						cssHeight = this.defaultRowHeight;
					}
					if (hiddenRows == null) {
						hiddenRows = new IntList();
					}
					for (int i = 0; i < rowSpan; i++) {
						hiddenRows.add(this.currentRow + i);
					}
					b = 1;
				}

				s = (String) set.getAttribute("height");
				if (s != null) {
					int index = s.indexOf("pt");
					if (index > 0) {
						String s2 = s.substring(0, index);
						double h = NumberUtil2.parseDouble(s2, defaultRowHeight);
						if (h != 0) {
							cssHeight = (int) (NumberUtil.ptToUnits(h) + 0.5);
						} else {
							cssHeight = 0;
						}
					} else {
						cssHeight = NumberUtil2.parseInt(s, defaultRowHeight);
					}
					b |= 2;
				}

				s = (String) set.getAttribute("mso-height-source");
				if (s != null && "userset".equalsIgnoreCase(s)) {
					b |= 2;
				}

				// 设置行的分级显示级别
				s = (String) set.getAttribute("mso-outline-level");
				if (s != null && s.length() > 0) {
					level = Integer.parseInt(s);
					if (level > 0) {
						for (int i = 0; i < rowSpan; ++i) {
							int row = this.currentRow + i;
							book.setRowLevel(row, level);
						}
						hasOutlineLevels = true;
					}
				}
			}

		} else {
			b = 0;
		}

		if (cancelled) {
			if (style != null) {
				AttributeSet stylemap = styleSheet.getDeclaration(style, true);
				s = (String) stylemap.getAttribute("mso-xlrowspan");
				if (s != null && s.length() > 0) {
					rowSpan = parseRowSpan(s);
					sheet.setCellForRead(cellMerger.getMaxDataRow()
							+ rowSpan, 1, null);
				}
			}
		}

		if (!m_isTHEAD2) {
			return rowSpan;
		}

		String clazz = ele.attributeValue("class", true);
		int classNO = -1;
		if (clazz != null) {
			classNO = classStyleIndex(clazz);
		}

		Style map = styleMap2.get("." + clazz);
		if (map != null) {
			Object attr = map.getAttribute("height");
			if (attr != null) {
				String height = attr.toString();
				int index = height.indexOf("pt");
				String str1 = index >= 0 ? (height.substring(0, index))
						: height;
				cssHeight = (int) (NumberUtil
						.ptToUnits(NumberUtil2.parseDouble(str1, cssHeight)) + 0.5);
				b |= 2;
			}
		}

		if (cancelled && classNO < 0) {
			return rowSpan;
		}

		// 此处由于应用类似"mso-xlrowspan:NUM"指定跨几行的高度，
		// 是指定多几行的总高度而非平分
		if ((b & 1) != 1) {
			cssHeight /= rowSpan;
		}

		int count = ele.content(false) == null ? 0 : ele.content(false).size();
		if ((classNO >= 0) || (b > 0) || cssHeight != this.defaultRowHeight
				|| (level > 0) || (count > 0)) {
			for (int i = 0; i < rowSpan; i++) {
				cellMerger.applyLineStyleRaw(this.currentRow + i, classNO, b,
						cssHeight, level, count, false);
			}
		}
		return rowSpan;
	}
}
