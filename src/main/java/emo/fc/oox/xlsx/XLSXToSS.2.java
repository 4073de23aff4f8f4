package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;

import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.commonkit.number.FormatResult;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.info.SheetOptions;
import emo.fc.biff.CellRecordReader;
import emo.fc.biff.FontMetricsUtil;
import emo.fc.html.HtmlCellHandler;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ColorResolver;
import emo.fc.image.ImportContext;
import emo.frame.shape.FcShapeLayout;
import emo.ss.style.Style;
import emo.spreadsheet.Cell;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.wp.model.WPDocument;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class XLSXToSS implements HtmlCellHandler, BuildPolicy {

	private IntObjectMap blankTable = new IntObjectMap(5);
	private int[] dcaIndex; // 存放workBook中单元格的所有属性值的索引
	private int[] styleDCAIndex;
	private Vector<Element> stylesVec;
	private Hashtable<String, String> numFmtsTab;
	private Hashtable<String, Element> fontsTab;
	private Hashtable<Integer, Element> xfsTab;
	private Hashtable<Integer, Element> styleXFS;
	private Vector<String> sheetRID;
	private Sheet sheet;
	private ColorResolver colorHandle;
	private Color[] indexedColors;
	private EditDispatcher libSet;
	private ImportContext ooxReader;
	private DoorsSheet iSheet;
	private DoorsSheet bookISheet;
	private WorkBook workBook;
	private DoorsSheet printSys;
	private int sheetNum;
	private int reportIndex;
	private Vector<String> defineStr;
	private int charw;
	private double defColWidth;
	private WPDocument doc;
	private CellRecordReader cellData;
	private int properties;
	private Hashtable<Long, Cell> composeHash;
	private Hashtable<Long, Cell> stringHash;
	private boolean hascl, hasrl, hasFilter;
	private IntObjectMap sstHash;
	private int sheetIndex;
	private HashMap<String, Object[]> cfMap = new HashMap<>();

	/**
	 * Any other name, including null and "topLeft", maps to 3.
	 */
	private int getMSPaneIndex(String paneStr) {
		if ("topRight".equalsIgnoreCase(paneStr)) {
			return 1;
		} else if ("bottomLeft".equalsIgnoreCase(paneStr)) {
			return 2;
		} else if ("bottomRight".equalsIgnoreCase(paneStr)) {
			return 0;
		} else {
			return 3;
		}
	}

	/**
	 * sheetNum is read from sheetRID after processNode runs. Any exception is logged and
	 * swallowed, and sheetNum keeps its previous value.
	 */
	private void getMainInfo(int index) {
		try {
			Node i = HtmlUtils.findChildNode(ooxReader.readDocument(ooxReader.workbookPath), "sheets");
			if (i != null) {

				processNode((Element) i);

				sheetNum = sheetRID.size();
			}
		} catch (Exception e1) {
			FcShapeLayout.logException(e1);
		}
	}

	/**
	 * Built-in names are matched case-insensitively. "Print_Title" without the prefix returns
	 * null, and any other name is returned unchanged.
	 */
	private String getName(String oldName) {
		if ("_xlnm._FilterDatabase".equalsIgnoreCase(oldName) || "_xlnm.Database".equalsIgnoreCase(oldName)) {
			return "DataBase";
		} else if ("_xlnm.Criteria".equalsIgnoreCase(oldName)) {
			return "Criteria";
		} else if ("_xlnm.Extract".equalsIgnoreCase(oldName)) {
			return "Extract";
		} else if ("_xlnm.Print_Area".equalsIgnoreCase(oldName)) {
			return "Print_Area";
		} else if ("_xlnm.Print_Titles".equalsIgnoreCase(oldName)
				|| "_xlnm.Print_Title".equalsIgnoreCase(oldName)) {
			return "Print_Titles";
		} else if ("Print_Title".equalsIgnoreCase(oldName)) {
			return null;
		} else {
			return oldName;
		}
	}

	/**
	 * Parses a reference such as "AB12" into {column, row}, both 1-based. Letters build a base-26
	 * number with A=1, so "AB" gives 1*26+2=28. The first digit ends the letters, and the rest of
	 * the string is parsed as the row. Input is upper-cased first, so "ab12" gives the same
	 * result. With no digits, the row stays 0.
	 */
	private int[] getRC(String rc) {
		int len = rc.length();
		int rr, cc;
		int[] result = new int[2];
		if (len < 0) {
			return result;
		}
		rc = rc.toUpperCase();
		char[] rowValue = new char[rc.length()];
		rowValue = rc.toCharArray();
		for (int i = 0; i < len; i++) {
			cc = rowValue[i] - 65 + 1;
			if (cc < 0) {
				rr = Integer.parseInt(rc.substring(i));
				result[1] = rr;
				break;
			} else {
				result[0] = result[0] * 26 + cc;
			}
		}

		return result;
	}

	/**
	 * Splits a reference list on spaces or semicolons into 0-based {startCol, startRow, endCol,
	 * endRow} entries. For example, "A1:B3 C5" gives {0,0,1,2} and {2,4,2,4}. A single cell
	 * repeats its start as its end. A null or empty input returns null.
	 */
	private int[][] getRef(String ref) {
		if (ref == null || ref.length() == 0) {
			return null;
		}
		String str = trans(ref);
		int len = str.length();
		// The trailing space makes the loop below emit the last token, which has no separator
		// after it.
		str += " ";
		char[] ss = new char[len + 1];
		ss = str.toCharArray();
		Vector vec = new Vector();
		int index = 0;
		int startIndex = 0;
		while (index < len + 1) {
			if (ss[index] == ' ' || ss[index] == ';') {
				vec.add(str.substring(startIndex, index));
				startIndex = index + 1;
			}
			index++;
		}
		int size = vec.size();
		int[][] result = new int[size][4];
		int cc = 0;
		for (int i = 0; i < size; i++) {
			String s = (String) vec.get(i);
			if (s != null) {
				int s1 = s.indexOf(":");
				if (s1 > 0) {
					int[] temp = getRC(s.substring(0, s1));
					result[cc][0] = temp[0] - 1;
					result[cc][1] = temp[1] - 1;
					temp = getRC(s.substring(s1 + 1));
					result[cc][2] = temp[0] - 1;
					result[cc][3] = temp[1] - 1;
				} else {
					int[] temp = getRC(s);
					result[cc][0] = temp[0] - 1;
					result[cc][1] = temp[1] - 1;
					result[cc][2] = temp[0] - 1;
					result[cc][3] = temp[1] - 1;
				}
				cc++;
			}
		}

		return result;
	}

	/**
	 * Underscores are removed and a "0" is prefixed before parsing. Only the low 16 bits of the
	 * parsed value survive the char cast. A zero result gives an empty string.
	 */
	private String getRepalceStr(String attr) {
		attr = attr.replaceAll("_", "");
		attr = "0".concat(attr);
		int s = (char) CellAttrUtil.toInt(attr, -1);
		if (s != -1 && s != 0) {
			return new String(new char[] { (char) s });
		}
		return "";
	}

	/**
	 * Only d[3] (hours) and d[4] (minutes) are used, each padded to two digits, so {.., 9, 5}
	 * gives "09:05". The array needs at least five entries.
	 */
	private String getTime(int[] d) {

		StringBuffer buf = new StringBuffer();
		buf.append(d[3] < 10 ? ("0" + d[3]) : d[3]);
		buf.append(':');
		buf.append(d[4] < 10 ? ("0" + d[4]) : d[4]);
		return buf.toString();
	}

	/**
	 * Formats the value with the number format of the range's top-left cell. Long values use flag
	 * 0, Double values use 1, and anything else uses 3. With no attribute, the format is "General"
	 * with index 0. A null result gives an empty string.
	 */
	private String getNumberString(Object o, BasicRange range) {
		int typeFlag;
		int numberIndex = 0;
		String format = null;
		String string = null;
		int row = range.getStartRow();
		int column = range.getStartColumn();
		Sheet sheet = workBook.getSheet();
		DCellAttr dca = sheet.getAttribute(row, column);
		if (dca != null) {
			numberIndex = dca.numberIndex; // 单元格格式
			format = dca.numberFormat;
		}
		if (o instanceof Long) {
			typeFlag = 0;
		} else if (o instanceof Double) {
			typeFlag = 1;
		}
		else
		{
			typeFlag = 3;
		}
		if (format == null) {
			format = "General";
		}
		boolean isDoorUnit = SheetOptions.isDoorsUnitSet(workBook.getParent());
		FormatResult fr = NumberFormatter.formatValue(typeFlag, o, numberIndex, format,
				NumberFormatUtil.getSheetFormatInfo(this.workBook.getSheet(), dca),
				NumberFormatUtil.getAttrFormatInfo(dca), 5000, isDoorUnit);
		if (fr != null) {
			string = fr.getText();
		} else {
			string = "";
		}
		return string;

	}

	/**
	 * equalsIgnoreCase accepts null, so for a missing value the earlier tests simply fail and the
	 * result is 2. Any other value, including "bottom", gives -1.
	 */
	private int getVerType(String s) {
		int verType = -1;

		if ("top".equalsIgnoreCase(s)) {
			verType = 0;
		} else if ("center".equalsIgnoreCase(s)) {
			verType = 1;
		} else if (s == null) {
			verType = 2;
		} else if ("justify".equalsIgnoreCase(s) || "distributed".equalsIgnoreCase(s)) {
			verType = 3;
		}
		return verType;
	}

	private void initCellAttr() {
		libSet = (EditDispatcher) workBook.getLibSet();
		if (indexedColors == null) {
			// The first eight slots are null, so palette colors start at index 8. The position of
			// each entry is the index that the file refers to.
			indexedColors = new Color[] { null, null, null, null, null, null, null, null, ColorUtil.BLACK, ColorUtil.WHITE,
					ColorUtil.RED, ColorUtil.BRIGHT_GREEN, ColorUtil.BLUE, ColorUtil.YELLOW, ColorUtil.PINK,
							   ColorUtil.TURQUOISE, ColorUtil.DARK_RED,
							   ColorUtil.rgb(0, 128, 0), ColorUtil.DARK_BLUE,
							   ColorUtil.DARK_YELLOW, ColorUtil.VIOLET, ColorUtil.TEAL, ColorUtil.GRAY_25, ColorUtil.GRAY_50,
							   ColorUtil.PERIWINKLE, ColorUtil.PLUM, ColorUtil.IVORY, ColorUtil.LIGHT_TURQUOISE,
							   ColorUtil.rgb(102, 0, 102), ColorUtil.CORAL,
							   ColorUtil.OCEAN_BLUE, ColorUtil.ICE_BLUE, ColorUtil.DARK_BLUE, ColorUtil.PINK, ColorUtil.YELLOW,
							   ColorUtil.TURQUOISE, ColorUtil.VIOLET, ColorUtil.DARK_RED, ColorUtil.TEAL, ColorUtil.BLUE,
							   ColorUtil.SKY_BLUE, ColorUtil.PALE_TURQUOISE, ColorUtil.LIGHT_GREEN, ColorUtil.LIGHT_YELLOW, ColorUtil.PALE_BLUE,
							   ColorUtil.ROSE, ColorUtil.LAVENDER, ColorUtil.TAN, ColorUtil.LIGHT_BLUE, ColorUtil.AQUA,
							   ColorUtil.LIME, ColorUtil.GOLD, ColorUtil.LIGHT_ORANGE, ColorUtil.ORANGE, ColorUtil.BLUE_GRAY,
							   ColorUtil.GRAY_40, ColorUtil.DARK_TEAL, ColorUtil.SEA_GREEN, ColorUtil.DARK_GREEN, ColorUtil.OLIVE_GREEN,
							   ColorUtil.BROWN, ColorUtil.PLUM, ColorUtil.INDIGO, ColorUtil.GRAY_80
			};

		}

		colorHandle.setIndexedColors(indexedColors);
		int i;
		int size;
		// This assumes the xf keys run from 0 to size-1 without gaps, because each index is
		// fetched by position.
		if (xfsTab != null && (size = xfsTab.size()) > 0) {
			dcaIndex = new int[size];
			for (i = 0; i < size; i++) {
				DCellAttr da = getDCellAttr(xfsTab.get(i));
				dcaIndex[i] = libSet.getAttrIndex2(da);
			}
		}
		if (styleXFS != null && (size = styleXFS.size()) > 0) {
			styleDCAIndex = new int[size];
			for (i = 0; i < size; i++) {
				Element xf = styleXFS.get(i);
				styleDCAIndex[i] = libSet.getAttrIndex2(getDCellAttr(xf));
			}
		}

		if (defineStr != null && defineStr.size() > 0)
		{
			bookISheet.setSingleRowObjectForFC(22, defineStr.toArray());
		}

		// The first cell xf becomes the workbook's default attribute.
		if (dcaIndex != null && dcaIndex.length > 0) {
			bookISheet.setCellObjectForFC(1, 2, Integer.valueOf(dcaIndex[0]));
			workBook.setBookAttr(libSet.getCellAttr(dcaIndex[0]));
		}

		if (stylesVec != null && (size = stylesVec.size()) > 0) {
			for (i = 0; i < size; i++) {
				Element e = stylesVec.elementAt(i);

				String name = e.attributeValue("name");
				Style style1 = new Style(name);
				String builtinId = e.attributeValue("builtinId");
				if (builtinId != null) {
					style1.setBuiltinId((short) NumberUtil2.parseInt(builtinId));
				}
				int xfId = NumberUtil2.parseInt(e.attributeValue("xfId"));
				Element xf = styleXFS.get(xfId);
				style1.setIndex(xfId);
				style1.setAttrIndex(styleDCAIndex[xfId]);
				try {
					// The bits hold the apply flags: bit 0 number format, bit 1 alignment, bit 2
					// font, bit 3 border, bit 4 fill. A missing flag counts as 1, so applyFont="0"
					// with the rest absent gives 31 minus 4, which is 27.
					int status = NumberUtil2.parseIntOrDefault(xf.attributeValue("applyNumberFormat"), 1);
					status |= (NumberUtil2.parseIntOrDefault(xf.attributeValue("applyAlignment"), 1) << 1);
					status |= (NumberUtil2.parseIntOrDefault(xf.attributeValue("applyFont"), 1) << 2);
					status |= (NumberUtil2.parseIntOrDefault(xf.attributeValue("applyBorder"), 1) << 3);
					status |= (NumberUtil2.parseIntOrDefault(xf.attributeValue("applyFill"), 1) << 4);
					style1.setAttrStatus((short)status);
				} catch (Exception e2) {
					style1.setAttrStatus((short)31);
				}

				bookISheet.setCellObjectForFC(18, xfId, style1);
			}
		}
	}

	private void initDefColWidth() {
		defColWidth = workBook.getDefaultColumnWidth();

		if (workBook.defAttr == null) {
			workBook.defAttr = new DCellAttr();
		}
		// A default font size of 11 forces a width of 72. An Arial size of 10 forces 64, and an
		// Arial size of 12 forces 80, each only when the width is not already that value. Arial at
		// size 11 keeps 72.
		if (workBook.defAttr.size == 11) {
			workBook.columnWidth = 72;
			defColWidth = 72;
			iSheet.setCellObjectForFC(201, 7, Double.valueOf(NumberUtil.toWidthUnit(72.0)));

		}
		if ("Arial".equals(workBook.defAttr.enname)) {
			if (defColWidth == 64d || workBook.defAttr.size != 10) {
				if (defColWidth == 80d || workBook.defAttr.size != 12) {

				} else {
					workBook.columnWidth = 80;
					defColWidth = 80;
					iSheet.setCellObjectForFC(201, 7, Double.valueOf(NumberUtil.toWidthUnit(80.0)));
				}
			} else {
				workBook.columnWidth = 64;
				defColWidth = 64;
				iSheet.setCellObjectForFC(201, 7, Double.valueOf(NumberUtil.toWidthUnit(64.0)));
			}
		}
		// Character width comes from font "0". When that font or its name is absent, the name
		// literal below is used, and when the size is absent, 11 points is used.
		Element font = null;
		if (fontsTab != null) {
			font = fontsTab.get("0");
		}
		String fontClassName = "\u5B8B\u4F53";
		double proPoint = 11;
		Element temp;
		if (font != null) {
			temp = font.element("name");
			if (temp != null) {
				fontClassName = temp.attributeValue("val");
			}
			temp = font.element("sz");

		} else {
			temp = null;
		}
		if (fontClassName == null) {
			fontClassName = "\u5B8B\u4F53";
		}
		if (temp != null) {
			String proPointP = temp.attributeValue("val");
			if (proPointP != null) {
				proPoint = NumberUtil2.parseNumber(proPointP);
			}
		}
		// The point size is truncated, so 10.5 is measured as 10.
		charw = FontMetricsUtil.getCharWidth(fontClassName, (int) proPoint);
	}



	private void initNumFmt() {
		if (numFmtsTab == null) {
			numFmtsTab = new Hashtable();
		}

		// Entries with these ids are overwritten on every call, and other ids already in the table
		// are kept. Ids 27-29, 34-36 and 50-54 get no built-in entry.
		numFmtsTab.put("0", "General");
		numFmtsTab.put("1", "0");
		numFmtsTab.put("2", "0.00");
		numFmtsTab.put("3", "#,##0");
		numFmtsTab.put("4", "#,##0.00");
		numFmtsTab.put("5", "\uFFE5#,##0;\uFFE5-#,##0");
		numFmtsTab.put("6", "\uFFE5#,##0;[Red]\uFFE5-#,##0");
		numFmtsTab.put("7", "\uFFE5#,##0.00;\uFFE5-#,##0.00");
		numFmtsTab.put("8", "\uFFE5#,##0.00;[Red]\uFFE5-#,##0.00");
		numFmtsTab.put("9", "0%");
		numFmtsTab.put("10", "0.00%");
		numFmtsTab.put("11", "0.00E+00");
		numFmtsTab.put("12", "# ?/?");
		numFmtsTab.put("13", "# ??/??");
		numFmtsTab.put("14", "yyyy/m/d;@");
		numFmtsTab.put("15", "d-mmm-yy");
		numFmtsTab.put("16", "d-mmm");
		numFmtsTab.put("17", "mmm-yy");
		numFmtsTab.put("18", "h:mm AM/PM");
		numFmtsTab.put("19", "h:mm:ss AM/PM");
		numFmtsTab.put("20", "h:mm");
		numFmtsTab.put("21", "h:mm:ss");
		numFmtsTab.put("22", "yyyy-m-d h:mm");
		numFmtsTab.put("23", "$#,##0_);($#,##0)");
		numFmtsTab.put("24", "$#,##0_);[Red]($#,##0)");
		numFmtsTab.put("25", "$#,##0.00_);($#,##0.00)");
		numFmtsTab.put("26", "$#,##0.00_);[Red]($#,##0.00)");
		numFmtsTab.put("30", "m-d-yy");
		numFmtsTab.put("31", "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\"");
		numFmtsTab.put("32", "h\"\u65f6\"mm\"\u5206\"");
		numFmtsTab.put("33", "h\"\u65f6\"mm\"\u5206\"ss\"\u79d2\"");
		numFmtsTab.put("37", "#,##0;-#,##0");
		numFmtsTab.put("38", "#,##0;[Red]-#,##0");
		numFmtsTab.put("39", "#,##0.00;-#,##0.00");
		numFmtsTab.put("40", "#,##0.00;[Red]-#,##0.00");
		numFmtsTab.put("41", "_-* #,##0_-;-* #,##0_-;_-* \"-\"_-;_-@_- ");
		numFmtsTab.put("42", "_ \uFFE5 * #,##0_ ;_ \uFFE5 * -#,##0_ ;_ \uFFE5 * \"-\"_ ;_ @_ ");
		numFmtsTab.put("43", "_-* #,##0.00_-;-* #,##0.00_-;_-* \"-\"??_-;_-@_- ");
		numFmtsTab.put("44", "_ \uFFE5 * #,##0.00_ ;_ \uFFE5 * -#,##0.00_ ;_ \uFFE5 * \"-\"??_ ;_ @_ ");
		numFmtsTab.put("45", "mm:ss");
		numFmtsTab.put("46", "[h]:mm:ss");
		numFmtsTab.put("47", "mm:ss.0");
		numFmtsTab.put("48", "##0.0E+0");
		numFmtsTab.put("49", "@");
		// 中文
		numFmtsTab.put("55", "\u4E0A\u5348/\u4E0B\u5348h\"\u65F6\"mm\"\u5206\"");
		numFmtsTab.put("56", "\u4E0A\u5348/\u4E0B\u5348h\"\u65F6\"mm\"\u5206\"ss\"\u79D2\"");
		numFmtsTab.put("57", "yyyy\"\u5E74\"m\"\u6708\"");
		numFmtsTab.put("58", "m\"\u6708\"d\"\u65E5\"");
	}

	private void initSheetData(String sheetName) {

		hasFilter = false;
		hascl = false;
		hasrl = false;

		if (cellData == null) {
			cellData = new CellRecordReader(libSet);
		}
		cellData.setSheet(sheet);

		cfMap.clear();

		doc = null;
		if (sstHash != null) {
			sstHash.clear();
		}
		if (blankTable != null) {
			blankTable.clear();
		}
		if (stringHash != null) {
			stringHash.clear();
		}
		if (composeHash != null) {
			composeHash.clear();
		}
		// The report row is never below 2.
		reportIndex = printSys.getMaxRow();
		if (reportIndex < 2) {
			reportIndex = 2;
		}

		iSheet.setDoorsUnit(201, 42, Integer.valueOf(reportIndex));

		printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.REPORT_TYPE, Byte.valueOf((byte) 2));
		printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.REPORT_STATE, Byte.valueOf((byte) 0));

		properties = 0;
		// Bit 0 of properties marks a chartsheet part.
		if (sheetName.indexOf("xl/chartsheets/") != -1) {
			properties |= 0x01;
		}
		// The sheet field must already point at the sheet being loaded, since both cellData and
		// the index use it.
		sheetIndex = workBook.getSheetIndex(sheet);
	}

	private void initSheetView(boolean isselect) {
		// When no sheet-view count is stored, a single view is built.
		Integer data = (Integer) workBook.getDoorsSheet(600001).getCellObjectForFC(5, 1);
		int sheetcount;
		if (data != null) {
			sheetcount = data.intValue();
		} else {
			sheetcount = 1;
		}
		int sheetViews[] = new int[sheetcount];
		// Views are built from last to first, and each view records its own position in obj[12].
		for (int j = sheetcount - 1; j >= 0; j--) {
			Object[] obj = new Object[17];
			BasicRange sheetSelection = new BasicRange();
			Object sss = iSheet.setSingleRowObject(new Object[] { 0, 0, 0, 0, sheetSelection, 0 });
			obj[12] = Integer.valueOf(j);
			obj[3] = Boolean.valueOf(isselect);
			obj[5] = Boolean.valueOf(isselect);
			obj[13] = sss;
			sheetViews[j] = iSheet.setSingleRowObject(obj);
		}
		iSheet.setCellObjectForFC(210, 1, sheetViews);
	}

	/**
	 * Matching is case-insensitive. Null or an unknown name gives 0. "countNums" gives 6, not a
	 * value next to "count".
	 */
	private int judgeFunIndex(String series) {
		if ("count".equalsIgnoreCase(series)) {
			return 1;
		} else if ("countNums".equalsIgnoreCase(series)) {
			return 6;
		} else if ("average".equalsIgnoreCase(series)) {
			return 2;
		} else if ("max".equalsIgnoreCase(series)) {
			return 3;
		} else if ("min".equalsIgnoreCase(series)) {
			return 4;
		} else if ("product".equalsIgnoreCase(series)) {
			return 5;
		} else if ("stdDev".equalsIgnoreCase(series)) {
			return 7;
		} else if ("stdDevp".equalsIgnoreCase(series)) {
			return 8;
		} else if ("var".equalsIgnoreCase(series)) {
			return 9;
		} else if ("varp".equalsIgnoreCase(series)) {
			return 10;
		}
		return 0;
	}

	/**
	 * For counts 2 and 5, types 0-3 pick their own sign. Any other type falls back to the sign of
	 * count 3 (6) or count 6 (4) respectively. Counts outside 1-6 give 0.
	 */
	private int judgeSign(int count, int type) {
		int sign = 0;

		switch (count) {
			case 1:
				sign = 5;
				break;
			case 2:
				if (type == 0) {
					sign = 1;
				} else if (type == 1) {
					sign = 7;
				} else if (type == 2) {
					sign = 9;
				} else if (type == 3) {
					sign = 11;
				} else {
					sign = 6;
				}
				break;
			case 3:
				sign = 6;
				break;
			case 4:
				sign = 3;
				break;
			case 5:
				if (type == 0) {
					sign = 2;
				} else if (type == 1) {
					sign = 8;
				} else if (type == 2) {
					sign = 10;
				} else if (type == 3) {
					sign = 12;
				} else {
					sign = 4;
				}
				break;
			case 6:
				sign = 4;
				break;
		}
		return sign;
	}

}
