package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import sheet.layout.ColorScales;
import app.formula.parser.FormulaParser2;
import emo.fc.html.HtmlCellHandler;
import emo.fc.image.CellAttrUtil;
import emo.spreadsheet.Sheet;
import com.android.java.awt.Color;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Holds style tables read from the workbook and turns conditional format elements into Object
 * arrays of parser slots.
 */
public class XLSXToSS implements HtmlCellHandler, BuildPolicy {

    private Sheet sheet;

	private Hashtable<String, Element> bordersTab;

    private Hashtable<String, Element> fillsTab;

    private Hashtable<Integer, Element> xfsTab;

    private Hashtable<String, Element> fontsTab;

    private Color[] indexedColors;

    private Hashtable<String, Element> dxfsHash;

    private Vector<Element> stylesVec;

	/**
	 * 根据值图标集名称，及方案索引获得图标样式
	 */
	private int ptgIconIndex(String name, String index) {
		// There is one row per icon set, in the order tested below, and one column per icon index.
		// An unknown name returns 0. An index outside the set's range, or null, takes column 0.
		int[][] iceColors = ColorScales.colorGrid;
		if ("3Arrows".equalsIgnoreCase(name)) {
			if ("2".equalsIgnoreCase(index)) {
				return iceColors[0][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[0][1];
			} else
				return iceColors[0][0];
		} else if ("3ArrowsGray".equalsIgnoreCase(name)) {
			if ("2".equalsIgnoreCase(index)) {
				return iceColors[1][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[1][1];
			} else
				return iceColors[1][0];
		} else if ("3Flags".equalsIgnoreCase(name)) {
			if ("2".equalsIgnoreCase(index)) {
				return iceColors[2][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[2][1];
			} else
				return iceColors[2][0];
		} else if ("3TrafficLights1".equalsIgnoreCase(name)) {
			if ("2".equalsIgnoreCase(index)) {
				return iceColors[3][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[3][1];
			} else
				return iceColors[3][0];
		} else if ("3TrafficLights2".equalsIgnoreCase(name)) {
			if ("2".equalsIgnoreCase(index)) {
				return iceColors[4][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[4][1];
			} else
				return iceColors[4][0];
		} else if ("3Signs".equalsIgnoreCase(name)) {
			if ("2".equalsIgnoreCase(index)) {
				return iceColors[5][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[5][1];
			} else
				return iceColors[5][0];
		} else if ("3Symbols".equalsIgnoreCase(name)) {
			if ("2".equalsIgnoreCase(index)) {
				return iceColors[6][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[6][1];
			} else
				return iceColors[6][0];
		} else if ("3Symbols2".equalsIgnoreCase(name)) {
			if ("2".equalsIgnoreCase(index)) {
				return iceColors[7][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[7][1];
			} else
				return iceColors[7][0];
		} else if ("3Stars".equalsIgnoreCase(name)) {
			if ("2".equalsIgnoreCase(index)) {
				return iceColors[8][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[8][1];
			} else
				return iceColors[8][0];
		} else if ("3Triangles".equalsIgnoreCase(name)) {
			if ("2".equalsIgnoreCase(index)) {
				return iceColors[9][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[9][1];
			} else
				return iceColors[9][0];
		} else if ("4Arrows".equalsIgnoreCase(name)) {
			if ("3".equalsIgnoreCase(index)) {
				return iceColors[10][3];
			} else if ("2".equalsIgnoreCase(index)) {
				return iceColors[10][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[10][1];
			} else
				return iceColors[10][0];
		} else if ("4ArrowsGray".equalsIgnoreCase(name)) {
			if ("3".equalsIgnoreCase(index)) {
				return iceColors[11][3];
			} else if ("2".equalsIgnoreCase(index)) {
				return iceColors[11][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[11][1];
			} else
				return iceColors[11][0];
		} else if ("4RedToBlack".equalsIgnoreCase(name)) {
			if ("3".equalsIgnoreCase(index)) {
				return iceColors[12][3];
			} else if ("2".equalsIgnoreCase(index)) {
				return iceColors[12][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[12][1];
			} else
				return iceColors[12][0];
		} else if ("4Rating".equalsIgnoreCase(name)) {
			if ("3".equalsIgnoreCase(index)) {
				return iceColors[13][3];
			} else if ("2".equalsIgnoreCase(index)) {
				return iceColors[13][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[13][1];
			} else
				return iceColors[13][0];
		} else if ("4TrafficLights".equalsIgnoreCase(name)) {
			if ("3".equalsIgnoreCase(index)) {
				return iceColors[14][3];
			} else if ("2".equalsIgnoreCase(index)) {
				return iceColors[14][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[14][1];
			} else
				return iceColors[14][0];
		} else if ("5Arrows".equalsIgnoreCase(name)) {
			if ("4".equalsIgnoreCase(index)) {
				return iceColors[15][4];
			} else if ("3".equalsIgnoreCase(index)) {
				return iceColors[15][3];
			} else if ("2".equalsIgnoreCase(index)) {
				return iceColors[15][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[15][1];
			} else
				return iceColors[15][0];
		} else if ("5ArrowsGray".equalsIgnoreCase(name)) {
			if ("4".equalsIgnoreCase(index)) {
				return iceColors[16][4];
			} else if ("3".equalsIgnoreCase(index)) {
				return iceColors[16][3];
			} else if ("2".equalsIgnoreCase(index)) {
				return iceColors[16][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[16][1];
			} else
				return iceColors[16][0];
		} else if ("5Rating".equalsIgnoreCase(name)) {
			if ("4".equalsIgnoreCase(index)) {
				return iceColors[17][4];
			} else if ("3".equalsIgnoreCase(index)) {
				return iceColors[17][3];
			} else if ("2".equalsIgnoreCase(index)) {
				return iceColors[17][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[17][1];
			} else
				return iceColors[17][0];
		} else if ("5Quarters".equalsIgnoreCase(name)) {
			if ("4".equalsIgnoreCase(index)) {
				return iceColors[18][4];
			} else if ("3".equalsIgnoreCase(index)) {
				return iceColors[18][3];
			} else if ("2".equalsIgnoreCase(index)) {
				return iceColors[18][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[18][1];
			} else
				return iceColors[18][0];
		} else if ("5Boxes".equalsIgnoreCase(name)) {
			if ("4".equalsIgnoreCase(index)) {
				return iceColors[19][4];
			} else if ("3".equalsIgnoreCase(index)) {
				return iceColors[19][3];
			} else if ("2".equalsIgnoreCase(index)) {
				return iceColors[19][2];
			} else if ("1".equalsIgnoreCase(index)) {
				return iceColors[19][1];
			} else
				return iceColors[19][0];
		}
		return 0;

	}

	/**
	 * 图标组
	 */
	private Object[] ptgIconSet(Element ele) {
		if (!ele.hasContent())
			return null;
		List cs = ele.content();
		Element c = null;
		boolean b = false;
		// Children are scanned from last to first, so the last iconSet child in document order is
		// the one used.
		int index = cs.size();
		while (--index >= 0) {
			c = (Element) cs.get(index);
			if ("iconSet".equalsIgnoreCase(c.getName())) {
				b = true;
				break;
			}
		}
		if (b && c.hasContent()) {
			cs = c.content();
			String[] ts = new String[5];
			String[] vs = new String[5];
			String[] gs = new String[5];
			String[] cifonsets = new String[5];
			String[] cifonitds = new String[5];
			int m = 0;
			int n = 0;
			index = cs.size();
			// This scan also runs backwards, so slot 0 holds the last cfvo in document order. Only
			// the first five cfvo and five cfIcon met are kept; extras are ignored.
			while (--index >= 0) {
				Element item = (Element) cs.get(index);
				String cname = item.getName();
				if ("cfvo".equalsIgnoreCase(cname)) {
					if (m <= 4) {
						ts[m] = item.attributeValue("type");
						vs[m] = item.attributeValue("val");
						gs[m] = item.attributeValue("gte");
						if (vs[m] == null && item.hasContent()) {
							List fcs = item.content();
							int fi = fcs.size();
							// Scanning backwards, the earliest f child in document order is
							// assigned last and wins.
							while (--fi >= 0) {
								Element f = (Element) fcs.get(fi);
								if ("f".equalsIgnoreCase(f.getName())) {
									vs[m] = f.getText();
								}
							}
						}
						m++;
					}
				} else if ("cfIcon".equalsIgnoreCase(cname)) {
					if (n <= 4) {
						cifonsets[n] = item.attributeValue("iconSet");
						cifonitds[n] = item.attributeValue("iconId");
						n++;
					}
				}
			}
			// Threshold 1 fills slots 1 to 3, threshold 2 fills 15, 16 and 4, threshold 3 fills 18
			// to 20, and threshold 4 fills 22 to 24. Icons go in 14, 17, 21, 25 and 26. Slots 0,
			// 6, 7 and 9 stay null, and thresholds missing from the element are read as null.
			Object[] parsers = new Object[27];
			// --start----------------------------第一个图标
			int type;
			// Gte defaults to 6, and only an explicit gte of "0" makes it 4. The type codes are
			// formula 1, percent 8, percentile 9 and anything else 0; a formula value gets a
			// leading "=".
			int gte = 6;
			String value = vs[0];
			String t = ts[0];
			if ("formula".equalsIgnoreCase(t)) {
				type = 1;
				value = "=" + vs[0];
			} else if ("percent".equalsIgnoreCase(t)) {
				type = 8;
			} else if ("percentile".equalsIgnoreCase(t)) {
				type = 9;
			} else
				type = 0;
			if ("0".equalsIgnoreCase(gs[0])) {
				gte = 4;
			}
			parsers[1] = type;
			parsers[2] = gte;
			parsers[3] = FormulaParser2.parse(value,
					sheet, 0, 0);
			/** 单元格内容 */
			parsers[5] = -1;
			/** 显示单元格内容+ icon */
			parsers[8] = 3;
			String iconSet = c.attributeValue("iconSet");
			// An absent iconSet attribute means the 3TrafficLights1 set.
			if (iconSet == null)
				iconSet = "3TrafficLights1";
			parsers[10] = ptgIconIndex(iconSet);
			// Only "1" sets this flag; reverse below is read the same way.
			parsers[11] = "1".equalsIgnoreCase(c.attributeValue("custom"))
					? 1 : 0;
			String showvalue = c.attributeValue("showValue");
			// Only "0" hides the value; an absent value or any other text shows it.
			parsers[12] = "0".equalsIgnoreCase(showvalue)
					? 0 : 1;
			boolean reverse = "1".equalsIgnoreCase(c.attributeValue("reverse"));
			parsers[13] = reverse
					? 1 : 0;
			// Without cfIcon children, each threshold gets an icon id from the set itself. With m
			// = 3, the ids are "2", "1", "0" normally and "0", "1", "2" when reversed.
			if (n == 0) {
				for (int i = 0; i < m; i++) {
					cifonsets[i] = iconSet;
					cifonitds[i] = Integer.toString(reverse ? i : (m - i - 1));
				}
			}
			parsers[14] = ptgIconIndex(
					cifonsets[0], cifonitds[0]);
			// --start----------------------------第二个图标
			int type2;
			int gte2 = 6;
			String value2 = vs[1];
			String t2 = ts[1];
			if ("formula".equalsIgnoreCase(t2)) {
				type2 = 1;
				value2 = "=" + vs[1];
			} else if ("percent".equalsIgnoreCase(t2)) {
				type2 = 8;
			} else if ("percentile".equalsIgnoreCase(t2)) {
				type2 = 9;
			} else {
				type2 = 0;
			}
			if ("0".equalsIgnoreCase(gs[1])) {
				gte2 = 4;
			}
			parsers[15] = type2;
			parsers[16] = gte2;
			parsers[17] = ptgIconIndex(
					cifonsets[1], cifonitds[1]);
			// The second threshold's parsed value goes in slot 4, not next to its type and gte.
			parsers[4] = FormulaParser2
					.parse(value2, sheet, 0, 0);
			// --start----------------------------第三个图标
			int type3;
			int gte3 = 6;
			String value3 = vs[2];
			String t3 = ts[2];
			if ("formula".equalsIgnoreCase(t3)) {
				type3 = 1;
				value3 = "=" + vs[2];
			} else if ("percent".equalsIgnoreCase(t3)) {
				type3 = 8;
			} else if ("percentile".equalsIgnoreCase(t3)) {
				type3 = 9;
			} else {
				type3 = 0;
			}
			if ("0".equalsIgnoreCase(gs[2])) {
				gte3 = 4;
			}
			parsers[18] = type3;
			parsers[19] = gte3;
			parsers[20] = FormulaParser2
					.parse(value3, sheet, 0, 0);
			parsers[21] = ptgIconIndex(
					cifonsets[2], cifonitds[2]);
			// --start----------------------------第四个图标
			int type4;
			int gte4 = 6;
			String value4 = vs[3];
			String t4 = ts[3];
			if ("formula".equalsIgnoreCase(t4)) {
				type4 = 1;
				value4 = "=" + vs[3];
			} else if ("percent".equalsIgnoreCase(t4)) {
				type4 = 8;
			} else if ("percentile".equalsIgnoreCase(t4)) {
				type4 = 9;
			} else {
				type4 = 0;
			}
			if ("0".equalsIgnoreCase(gs[3])) {
				gte4 = 4;
			}
			parsers[22] = type4;
			parsers[23] = gte4;
			parsers[24] = FormulaParser2
					.parse(value4, sheet, 0, 0);
			parsers[25] = ptgIconIndex(
					cifonsets[3], cifonitds[3]);
			// The fifth icon has no threshold of its own stored.
			parsers[26] = ptgIconIndex(
					cifonsets[4], cifonitds[4]);
			return parsers;
		}
		return null;
	}

	
	private Object ptgSingleFormula(Element ele) {
		if (!ele.hasContent())
			return null;
		List cs = ele.content();
		int len = cs.size();
		Element c = null;
		for (int i = 0; i < len; i++) {
			// Only the first two children are checked, and the name match here is case-sensitive,
			// unlike the other readers.
			if (i < 2) {
				c = (Element) cs.get(i);
				if ("formula".equals(c.getName()) || "f".equals(c.getName())) {
					String fs = c.getText();
					fs = processErroStr(fs);
					Object o = FormulaParser2.parse(fs, sheet, 0, 0);
					// When parsing yields a String rather than a parsed form, it is parsed again
					// with a leading "=".
					if (o instanceof String) {
						o = FormulaParser2.parse("=" + fs, sheet, 0, 0);
					}
					return o;
				}
			} else {
				return null;
			}
		}
		return null;
	}

	private Object[] ptgTimePeriod(Element ele) {
		Object[] parsers = new Object[10];
		// Slot 1 is 3 and slot 8 is 4 for every time period rule. Codes 26 to 35 go in slot 2; an
		// unknown or absent timePeriod leaves slot 2 null.
		parsers[1] = 3;
		String timePeriod = ele.attributeValue("timePeriod");
		if ("today".equalsIgnoreCase(timePeriod)) {
			parsers[2] = 27;
		} else if ("yesterday".equalsIgnoreCase(timePeriod)) {
			parsers[2] = 26;
		} else if ("tomorrow".equalsIgnoreCase(timePeriod)) {
			parsers[2] = 28;
		} else if ("lastWeek".equalsIgnoreCase(timePeriod)) {
			parsers[2] = 30;
		} else if ("thisWeek".equalsIgnoreCase(timePeriod)) {
			parsers[2] = 31;
		} else if ("nextWeek".equalsIgnoreCase(timePeriod)) {
			parsers[2] = 32;
		} else if ("lastMonth".equalsIgnoreCase(timePeriod)) {
			parsers[2] = 33;
		} else if ("thisMonth".equalsIgnoreCase(timePeriod)) {
			parsers[2] = 34;
		} else if ("nextMonth".equalsIgnoreCase(timePeriod)) {
			parsers[2] = 35;
		} else if ("last7Days".equalsIgnoreCase(timePeriod)) {
			parsers[2] = 29;
		}
		parsers[8] = 4;
		return parsers;
	}

	private Object[] ptgTopTen(Element ele) {
		Object[] parsers = new Object[10];
		parsers[1] = 0;
		parsers[8] = 5;
		String bottom = ele.attributeValue("bottom");
		// Any non-empty bottom value, even "0", selects a bottom rule, and percent is read the
		// same way.
		boolean top = bottom == null || bottom.length() == 0;
		String percent = ele.attributeValue("percent");
		boolean p = percent == null || percent.length() == 0;
		// The codes are top 8, top percent 10, bottom 9 and bottom percent 11.
		int tenType = -1;
		if (top) {
			if (!p) {
				tenType = 10;
			} else {
				tenType = 8;
			}
		} else {
			if (!p) {
				tenType = 11;
			} else {
				tenType = 9;
			}
		}
		parsers[2] = tenType;
		String rank = ele.attributeValue("rank");
		// A rank is kept only within 1 to 1000; an absent, out-of-range or unparseable rank gives
		// 10.
		if (rank != null) {
			try{
				Integer ranks = Integer.valueOf(rank);
				if (ranks != null) {
					 if (ranks >= 1 && ranks <= 1000) {
						 parsers[3] = ranks;
					 } else {
						 parsers[3] = 10;
					 }
				}
			} catch (Exception e) {
				parsers[3] = 10;
			}
		} else {
			parsers[3] = 10;
		}
		return parsers;
	}

	private Object pthContainsTextF(Element ele) {
		if (!ele.hasContent())
			return null;
		List cs = ele.content();
		Element c = null;
		int index = cs.size();
		// The backwards scan returns the text of the last f child, prefixed with "=", or null when
		// there is none.
		while (--index >= 0) {
			c = (Element) cs.get(index);
			if ("f".equalsIgnoreCase(c.getName())) {
				String s = c.getText();
				return "=" + s;
			}
		}
		return null;
	}

	/**
	 * index : 决定HashMap中元素的键
	 */
	private void readAttr(Node node, int index) {
		// Index is the element's position among its element siblings. Fonts, fills, borders and
		// dxfs are keyed by its string form and xfs by Integer, while cellStyle ignores it and
		// keeps document order. Each table is created on first use, so it stays null when no
		// element of its kind appeared.
		String attrKey = null;
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element xf = (Element) node;
			String eleName = xf.getName();
			if ("font".equalsIgnoreCase(eleName)) {
				attrKey = String.valueOf(index);
				if (fontsTab == null) {
					fontsTab = new Hashtable<String, Element>();
				}
				fontsTab.put(attrKey, xf);
			} else if ("fill".equalsIgnoreCase(eleName)) {
				attrKey = String.valueOf(index);
				if (fillsTab == null) {
					fillsTab = new Hashtable<String, Element>();
				}
				fillsTab.put(attrKey, xf);
			} else if ("border".equalsIgnoreCase(eleName)) {
				attrKey = String.valueOf(index);
				if (bordersTab == null) {
					bordersTab = new Hashtable<String, Element>();
				}
				bordersTab.put(attrKey, xf);
			} else if ("xf".equalsIgnoreCase(eleName)) {
				if (xfsTab == null)
					xfsTab = new Hashtable<Integer, Element>();
				Integer in = Integer.valueOf(index);
				xfsTab.put(in, xf);
			} else if ("cellStyle".equalsIgnoreCase(eleName)) {
				if (stylesVec == null)
					stylesVec = new Vector<Element>();
				stylesVec.addElement(xf);
			} else if ("dxf".equalsIgnoreCase(eleName)) {
				attrKey = String.valueOf(index);
				if (dxfsHash == null) {
					dxfsHash = new Hashtable<String, Element>();
				}
				dxfsHash.put(attrKey, xf);
			} else if ("rgbColor".equalsIgnoreCase(eleName)) {
				String color = xf.attributeValue("rgb");
				// An 8-character value drops its first two characters, so "FF00FF00" becomes
				// "00FF00". This expects rgb to be present and indexedColors to have a slot at
				// index.
				if (color.length() == 8) {
					color = color.substring(2, color.length());
				}
				indexedColors[index] = CellAttrUtil.parseColor(color);
			}
		}
	}

	private void readAttrs(Element ele) {
		java.util.List list = ele.elements();
		if (list != null) {
			Node xf;
			int size = list.size();
			// elements() lists only element children, so text and comment nodes never shift i.
			for (int i = 0; i < size; i++) {
				xf = (Node) list.get(i);
				readAttr(xf, i);
			}
		}

	}

}
