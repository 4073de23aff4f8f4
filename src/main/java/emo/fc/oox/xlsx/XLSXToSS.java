package emo.fc.oox.xlsx;

import app.calc.function.CriteriaMatcher;
import app.calc.function.FormulaUtil;
import app.convert.BuildPolicy;

import com.android.java.awt.Color;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.doors.object.FormulaCommonError;
import emo.fc.export.ValueParser;
import emo.fc.format.VbaKit;
import emo.fc.biff.CellRecordReader;
import emo.fc.biff.FontMetricsUtil;
import emo.fc.biff.FontSizeUtils;
import emo.fc.html.HtmlCellHandler;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ColorResolver;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.effect.PresetPatternMapper;
import emo.fc.h.effect.SheetDrawingImporter;
import emo.fc.LayoutEngine;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.data.Name;
import emo.spreadsheet.Cell;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class XLSXToSS implements HtmlCellHandler, BuildPolicy {
	private WPDocument doc;
	private SheetDrawingImporter shapeReader;
	private DoorsWorkbook iBinder;
	
	private ImportContext ooxReader;
	public Vector<Name> nameVec;
	private Vector<String> refBookNames;
	private DoorsSheet refISheet;
	
	private boolean[] isNotBuildArray;
	private Hashtable<Long, Cell> composeHash;
	private Hashtable<Long, Cell> stringHash;
	private StringBuffer buffer = new StringBuffer();
	private int[] startAt;
	private int reportIndex;
	private int[] dcaIndex;
	private int[] styleDCAIndex;
	private DoorsSheet bookISheet;
	private String fileName;
	
	private Hashtable<Integer, Element> styleXFS;
	private Vector<Element> stylesVec; 
	private int processRowNum = 0;
	
	private Hashtable<String,Element> dxfsHash;
	
	private int sheetIndex;
	
	private int aID;
	private int activeTab;
	private CellReference address;
	private Vector<String> cacheDefPathVec;
	private IntList cacheIdVec;
	private int count;
	private int curIndex;
	private Vector<String> defineStr;
	private boolean hasFormula;
	private Vector<Vector<String[]>> listAreasVec;
	private SheetThread mSheetThread;
	private HashMap<Integer, SolidObject> oleMap;
	private int paraAttr;
	private Vector<String> pathVec;
	private DoorsSheet printSys;
	private int properties;
	private SharedAttrLib sal;
	private Vector<String> sheetId;
	private IntObjectMap sheetIdIndexTab;
	private IntObjectMap sheetIdPathTab;
	private Vector<String> sheetRID;
	private SolidObject[][] solids;
	private Hashtable<Integer, Hashtable<Integer, String>> solvers;
	private Vector<BasicRange> tableFormulaRange;
	private int textAttr;
	private VbaKit vbaKit;
	private double virBottomMargin;
	private double virTopMargin;
	private Element vmlNode;
	private int BREAK_ROW_COUNT = 256;
	private IntObjectMap blankTable = new IntObjectMap(5);
	private Hashtable<String, Connection> connections = null;
	
	public XLSXToSS(ImportContext ooxReader,String fileName) {
		// The two-argument form reads everything (isReadAll is true).
		this(ooxReader, fileName, true);
	}
	
	public XLSXToSS(ImportContext ooxReader,String fileName, boolean isInit) {
		this.ooxReader = ooxReader;
		this.fileName = fileName;
		this.isReadAll = isInit;
	}
	
	private LayoutEngine attr;
	private IntObjectMap sstHash;
	private int refRow;
	private CellRecordReader cellData;
	private Relationships relationShip;
	private Object[] sst;
	private Sheet sheet;
	private int sheetNum;
	private DoorsSheet iSheet;
	private EditDispatcher libSet;
	private WorkBook workBook;
	private Vector<String> sheetName;
	private Vector<String> sheetState;
	private IntList hideRow;	//隐藏的行
	private IntList hideCol;	//隐藏的列
	private IntList listRows;
	private String[][] headerFooter;
	private IntList[] filterRows;
	private IntList shareFormulaRows;
	private boolean breakSheetReader;	//是否需要停止当前sheet的读取
	private ColorResolver colorHandle;
	private ReadPivot pivots;
	private Hashtable<String, String> numFmtsTab;
	private Hashtable<String, Element> fontsTab;
	private Hashtable<String, Element> fillsTab;
	private Hashtable<String, Element> bordersTab;
	private Hashtable<String, String[]> pivotTablePaths;
	private boolean hascl; //该sheet有列操作行为
	private boolean hasrl; //该sheet有行操作行为
	private Hashtable<Integer, Element> xfsTab;
	private Color[] indexedColors;
	private int endRow;
	private int startRow;
	private boolean done; 
	private double defColWidth;
	private int charw;
	private int defRowHeight;
	
	private HashMap<String,Object[]> cfMap = new HashMap<>();
	
	private boolean isRC;
	private boolean isOle;
	
	private boolean hasFilter;
	private int serialNum=1; 
	private int buildCount;   
	private boolean isReadAll = false;
	
	/**
	 * 判断单元格是否在表公式区域内（不含区域的首行首列）
	 */
	private boolean contains(int row, int col) {
		if (tableFormulaRange != null) {
			int size = tableFormulaRange.size();
			for (int i = 0; i < size; i++) {
				BasicRange range = tableFormulaRange.elementAt(i);
				// The first row and first column of each range are excluded. For a range with r0=2
				// and r1=5, only rows 3 to 5 count.
				if (row >= range.r0() + 1 && row <= range.r1() && col >= range.c0() + 1 && col <= range.c1()) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void filterRow() {
		IntList list = new IntList();
		IntList showList = new IntList();
		int[] redoArr = new int[]{startRow, endRow};
		// Every row from startRow to endRow lands in exactly one list: hidden or shown.
		for (int i=startRow; i<=endRow; i++) {
			if (sheet.isRowHide(i)) {
				list.add(i);
			} else {
				showList.add(i);
			}
		}
		iSheet.setCellObjectForFC(216, 0, showList.toArray());
		iSheet.setCellObjectForFC(216, 1, redoArr);
		// The hidden-row slot is written only when at least one row in the span is hidden.
		if (list.size() > 0) {
			iSheet.setCellObjectForFC(216, 2, list.toArray());
		}
		list.clear();
		showList.clear();
	}
	
	
	
	/**
	 * 通过ele获取LayoutEngine
	 * @param ele 包含CT_xFont
	 * @param attr2
	 */
	private LayoutEngine getAttribute(Element ele,LayoutEngine attr2) {
		// attr2 is reused between calls, so it is reset first. Otherwise properties from the
		// previous font would leak into this one.
		attr2.reset();
		Element e;
		String name;
		List contents = ele.content();
		if (contents==null) {
			return attr2;
		}
		int size=contents.size();
		for (int i=0;i<size;i++) {
			Node node = (Node)contents.get(i);
			// Only element nodes (type 1) are read; text and other nodes are skipped.
			if (node.getNodeType()==1 ) {
				e = (Element)node;
				name = e.getName();
				if ("sz".equalsIgnoreCase(name)) {
					// 11 is passed as the fallback size for this parse.
					float size2 = ValueParser.parseFloat(e.attributeValue("val"), 11F);
					attr2.setFontSize(FontSizeUtils.convertSize(size2));
				}
				else if ("rFont".equalsIgnoreCase(name)) {
					String fontName = e.attributeValue("val");
					if (FontMetricsUtil.isAlternateFont(fontName)) {
						attr2.setAlternateFontName(fontName);
					}
					attr2.setFontName(fontName);
					// These fonts are also recorded as symbol fonts in addition to the normal font
					// name.
					if ("Symbol".equals(fontName)||"Webdings".equals(fontName) || "Wingdings".equals(fontName) ||
							"Wingdings 2" .equals(fontName) || "Wingdings 3".equals(fontName) ){
						attr2.setSymbolFontName(fontName);
					}
				} 
				else if ("b".equalsIgnoreCase(name)) {
					attr2.setBold(true);
				} else if("i".equalsIgnoreCase(name)) {
					attr2.setItalic(true);
				} else if ("strike".equalsIgnoreCase(name)) {
					attr2.setStrikeType(1);
				} else if ("u".equalsIgnoreCase(name)) {
					String type = e.attributeValue("val");
					// A "u" element with no val is treated as single underline.
					if (type==null || type.equalsIgnoreCase("single") || type.equalsIgnoreCase("singleAccounting")) {
						attr2.setUnderlineType(2);
					} else if (type.equalsIgnoreCase("double") || type.equalsIgnoreCase("doubleAccounting")) {
						attr2.setUnderlineType(3);
					}
					Element color = ele.element("color");
					if (color!=null) {
						attr2.setUnderlineColor(getColor(color));
					}
				} else if ("vertAlign".equalsIgnoreCase(name)) {
					String type = e.attributeValue("val");
					if (type.equalsIgnoreCase("superscript")) {
						attr2.setScriptType(1);
					} else if (type.equalsIgnoreCase("subscript")) {
						attr2.setScriptType(2);
					}
				} else if("color".equalsIgnoreCase(name)) {
					Color color = getColor(e);
					attr2.setFontColor(color);
				}
			}
		}
		return attr2;
	}

	/**
	 * 读取单元格的值
	 */
	private Object getCellValue(Element ce,String type) {
		Element vEle = ce.element("v");
		// A cell without a <v> child has no value and gives null.
		if (vEle == null) {
			return null;
		}
		String value = vEle.getText();
		// With no type attribute the text is parsed as a number. Non-numeric text throws
		// NumberFormatException. Whole values such as "3.0" go through the long path, and
		// fractions stay as parsed.
		if (type == null) {
			double d = Double.parseDouble(value);
			long l = (long) d;
			if (l == d) {
				return Double.valueOf(Long.valueOf(l).longValue());
			}
			return Double.valueOf(d);
		} else if ("str".equalsIgnoreCase(type)) {
			return value;
		} else if ("b".equalsIgnoreCase(type)) {
			// Any non-zero integer reads as true.
			return NumberUtil2.parseInt(value) != 0;
		} else if ("e".equalsIgnoreCase(type)) {
			return getErrorFormula(value);
		}
		// Type values other than str, b and e give null.
		return null;
	}
	
	
	/**
	 * 获取颜色
	 */
	private Color getColor(Element ele) {
		if (ele == null) {
			return null;
		}
		String auto = ele.attributeValue("auto");
		// Any "auto" attribute returns null before indexed, rgb and theme are checked. Those three
		// are then tried in that order.
		if (auto != null) {
			return null;
		}
		String index = ele.attributeValue("indexed");
		if (index != null) {
			int index2 = Integer.parseInt(index);
			// Only indexes 8 to 63 are looked up in indexedColors. Any other index gives null,
			// meaning no explicit colour.
			return (index2>7 && index2<=63) ? indexedColors[index2] : null;
		}
		
		String argb = ele.attributeValue("rgb");
		if (argb != null) {
			// An eight-character value is ARGB, so the alpha pair is dropped before parsing. For
			// example, "FF336699" becomes "336699".
			if (argb.length()==8) {
				argb=argb.substring(2,argb.length());
			}
			return CellAttrUtil.parseColor(argb);
		}

		String theme = ele.attributeValue("theme");
		if (theme != null) {
			String tint = ele.attributeValue("tint");
			if (tint != null) {
				return colorHandle.applyTint(colorHandle.getThemeColor(theme), NumberUtil2.parseDouble(ele.attributeValue("tint")));
			} else {
				return colorHandle.getThemeColor(theme);
			}

		}
		return null;
	}
	
	/**
	 * 将字符串中的_xHHHH_转义逐个替换
	 */
	private String getConvertStr(String str) {
		// Only the first "_x" in the string is examined. If it is not followed by a full
		// seven-character escape, the string is returned as is, even when later escapes exist.
		if (str != null && str.length() >= 7) {
			int k = str.indexOf("_x");
			if (k != -1 && k + 6 < str.length()) {
				if (str.charAt(k+6) == '_') {
					String arg = str.substring(k, k + 6 + 1);
					// replaceAll changes every copy of this escape at once. The CRLF collapse runs
					// after each replacement, so CR-LF pairs produced by a replacement are also
					// reduced to "\n". The method then recurses on the result.
					str = str.replaceAll(arg, getRepalceStr(arg));
					str = str.replace("\r\n", "\n");
					return getConvertStr(str);
				}
			}
		}
		return str;
	}

	/**
	 * 获取样式attr
	 */
	private DCellAttr getDCellAttr(Element xf) {
		DCellAttr attr = new DCellAttr();
		String quotePrefix = xf.attributeValue("quotePrefix");
		int flag = NumberUtil2.parseIntWithDefault(quotePrefix, 0);
		if (flag == 1) {
			attr.isApostrophe = true;
			attr.setApostrophe = true;
		}
		String index = xf.attributeValue("numFmtId");
		String numberFormat = null;
		if (index != null) {
			attr.hasNumber = true;
			numberFormat = numFmtsTab.get(index);
			attr.numberFormat = numberFormat;
			attr.numberIndex = NumberFormatClassifier.detectNumberType(numberFormat);
			// Formats classified as type 11 are collected into defineStr once each. The vector is
			// created lazily on the first one.
			if (attr.numberIndex == 11) {
				if (defineStr == null) {
					defineStr = new Vector<String>();
					defineStr.addElement(numberFormat);
				} else {
					if (!defineStr.contains(numberFormat)) {
						defineStr.addElement(numberFormat);
					}
				}
			}
		}
		index = xf.attributeValue("fontId");
		// A missing fontId, fillId or borderId defaults to entry "0" of its table.
		if (index == null) {
			index = "0";
		}
		Hashtable<String, Element> fontsTab = this.fontsTab;
		if (fontsTab != null) {
			Element font = fontsTab.get(index);
			processAttrEle(font, attr);
		}
		index = xf.attributeValue("fillId");
		if (index == null) {
			index = "0";
		}
		Hashtable<String, Element> fillsTab = this.fillsTab;
		if (fillsTab != null) {
			Element fill = fillsTab.get(index);
			Element ele;
			int result = -1;
			List list = fill.elements();
			if (list != null) {
				int size = list.size();
				for (int i=0; i<size; i++) {
					ele = (Element)list.get(i);
					// If the fill has several "Fill" children, each is read and the last result
					// wins. A result of -1 leaves the fill unset.
					if (ele != null && ele.getName().endsWith("Fill")) {
						result = PresetPatternMapper.readFill(workBook.getSharedAttrLib(), 0x10000017 , -1 , this.ooxReader , ele , null , null , null , -1 ,false ,true);
					}
				}
			}
			if (result != -1) {
				attr.hasFillEffect = true;
				attr.fillIndex = result;
			}
		}
		index = xf.attributeValue("borderId");
		if (index == null) {
			index = "0";
		}
		Hashtable<String, Element> bordersTab = this.bordersTab;
		if (bordersTab != null) {
			Element border = bordersTab.get(index);
			processAttrEle(border, attr);
		}
		Element align = xf.element("alignment");
		if (align != null) {
			processAlignment(align, attr);
		} else {
			// With no alignment element, the vertical alignment is still set to 2.
			attr.hasVerAlign = true;
			attr.verAlign = 2;
		}
		Element pro = xf.element("protection");
		String applyProtection = xf.attributeValue("applyProtection");
		if (pro != null) {
			lockedOrHidden(pro, attr);
		} else if(applyProtection != null && applyProtection.equals("1")) {
			attr.hasLocked = true;
			attr.isLocked = true;
			attr.hasHidden = true;
			attr.isHidden = false;
		}
		
		index = xf.attributeValue("xfId");
		if (index != null) {
			int xid =  NumberUtil2.parseInt(index);
			
			//styleXFS : key(index) - value (xf)
			Hashtable<Integer, Element> styleXFS = this.styleXFS;
			Element styleXF = null;
			if (styleXFS != null) {
				styleXF = styleXFS.get(xid);
			}
			String styleName = null;
			Element style;
			if (stylesVec != null && stylesVec.size() > 0) {
				// The style name comes from the first cellStyle whose xfId equals this xf's xfId.
				// Without a match, no style fields are set.
				for (int i=0, cellStylesSize = stylesVec.size(); i<cellStylesSize; i++) {
					style = stylesVec.elementAt(i);
					int id = NumberUtil2.parseInt(style.attributeValue("xfId"));
					if (id == xid) {
						styleName = style.attributeValue("name");
						break;
					}
				}
			}
			if (styleName != null) {
				attr.hasStyleName = true;
				attr.styleName = styleName;
				attr.styleIndex = xid;
			}
		}
		return attr;
	}

	/**
	 * 将年月日数组转为yyyy-MM-dd格式的字符串
	 */
	private String getDate(int[] date) {
		// Month and day below 10 get a leading zero; the year is written unpadded.
		StringBuffer temp = new StringBuffer();
		temp.append(date[0]).append('-');
		temp.append(date[1] < 10 ? "0" + date[1] : date[1]).append('-');
		temp.append(date[2] < 10 ? "0" + date[2] : date[2]);
		return temp.toString();
	}

	/**
	 * 读取日期
	 * @param value 日期序列值
	 * @return 年、月、日、时、分、秒
	 */
	private int[] getDateArray(double value) {
		int intValue = (int) value;
		int[] ymd = CriteriaMatcher.toDateArray(intValue);
		double dd = value - intValue;
		// The day fraction is rounded to whole seconds. For example, 0.75 gives 64800 s, which
		// becomes 18:00:00.
		int tempLong = (int) Math.round(dd * 24 * 60 * 60);
		int hour = tempLong / 3600;
		tempLong = tempLong % 3600;
		int minutes = tempLong / 60;
		tempLong = tempLong % 60;
		int seconds = tempLong;
		return new int[]{ymd[0], ymd[1], ymd[2], hour, minutes, seconds};
	}
	
	/**
	 * 获取EIO求解器名称对应的编号
	 * @param name SOLVER_OPT、SOLVER_TYP、SOLVER_VAL、SOLVER_ADJ、SOLVER_TIM、SOLVER_ITR
	 */
	private int getEIOSovlerID(String name) {
		if (name == null) {
			return -1;
		}
		if ("solver_opt".equalsIgnoreCase(name)) {
			return 0;
		} else if ("solver_typ".equalsIgnoreCase(name)) {
			return 1;
		} else if ("solver_val".equalsIgnoreCase(name)) {
			return 2;
		} else if ("solver_adj".equalsIgnoreCase(name)) {
			return 3;
		} else if ("solver_tim".equalsIgnoreCase(name)) {
			return 4;
		} else if ("solver_itr".equalsIgnoreCase(name)) {
			return 5;
		} else if ("solver_pre".equalsIgnoreCase(name)) {
			return 6;
		} else if ("solver_tol".equalsIgnoreCase(name)) {
			return 7;
		} else if ("solver_cvg".equalsIgnoreCase(name)) {
			return 8;
		} else if ("solver_lin".equalsIgnoreCase(name)) {
			return 9;
		} else if ("solver_neg".equalsIgnoreCase(name)) {
			return 10;
		} else if ("solver_scl".equalsIgnoreCase(name)) {
			return 11;
		} else if ("solver_sho".equalsIgnoreCase(name)) {
			return 12;
		} else if ("solver_est".equalsIgnoreCase(name)) {
			return 13;
		} else if ("solver_drv".equalsIgnoreCase(name)) {
			return 14;
		} else if ("solver_nwt".equalsIgnoreCase(name)) {
			return 15;
		} else if ("solver_num".equalsIgnoreCase(name)) {
			return 16;
		}
		else if (name.startsWith("solver_lhs")) {
			return 17;
		} else if (name.startsWith("solver_rel")) {
			return 18;
		} else if (name.startsWith("solver_rhs")) {
			return 19;
		} else {
			return -1;
		}
	}
	/**
	 * 获取错误单元格的值
	 */
	private FormulaCommonError getErrorFormula(String str) {
		String errorName = null;
		// The checks are plain substring tests in this order. Any code that matches none of them
		// falls back to #NULL!.
		if (str.indexOf("NULL") != -1) {
			errorName = "#NULL!";
		} else if (str.indexOf("DIV") != -1) {
			errorName = "#DIV/0!";
		} else if (str.indexOf("VALUE") != -1) {
			errorName = "#VALUE!";
		} else if (str.indexOf("REF") != -1) {
			errorName = "#REF!";
		} else if (str.indexOf("NAME") != -1) {
			errorName = "#NAME?";
		} else if (str.indexOf("NUM") != -1) {
			errorName = "#NUM!";
		} else if (str.indexOf("N/A") != -1) {
			errorName = "#N/A";
		} else {
			errorName = "#NULL!";
		}
		return FormulaCommonError.getError(errorName);
	}

	/**
	 * 查找公式中出现的区域左上角单元格的绝对引用
	 */
	private String getExistStr(BasicRange[] rangeRecords, String formulaStr) {
		// Returns the absolute reference of the first range whose top-left cell appears in the
		// formula text, or null if none does.
		if (rangeRecords != null) {
			int len = rangeRecords.length;
			for (int i = 0; i < len; i++) {
				int row = rangeRecords[i].r0();
				int col = rangeRecords[i].c0();
				String absStr = CellAttrUtil.getAbsoluteRef(row, col, row, col);
				if (formulaStr.indexOf(absStr) != -1) {
					return absStr;
				}
			}
		}
		return null;
	}
	/**
	 * 获取相应单元格的公式
	 */
	private Formula getFormula(int row, int col) {
		// Returns null for an empty cell or one whose value is not a Formula.
		CellModel cell = sheet.getCell(row, col);
		if (cell != null) {
			Object value = cell.getCellValue();
			if (value instanceof Formula) {
				return (Formula)value;
			}
		}
		return null;
	}
	
	/**
	 * 区域数大于1时，按各区域生成公式列表
	 */
	private ArrayList<SheetFormula[]> getFormulaList(BasicRange[] range , Object[] sFormula) {
		ArrayList<SheetFormula[]> formulaList = null;
		// A list is built only for more than one range when slot 3 holds a SheetFormula. Otherwise
		// the result is null, not an empty list.
		if (range.length > 1) {
			if (sFormula[3] instanceof SheetFormula) {
				formulaList = new ArrayList<SheetFormula[]>();
				SheetFormula[] sForm = FormulaUtil.cloneForRanges((SheetFormula)sFormula[3] , range);
				formulaList.add(sForm);
			}	
		}
		return formulaList;
	}
	
	/**
	 * 针对表名称对公式的处理
	 */
	private String getFormulaString(String str) {
		if (str.contains("[") && str.contains("]")) {
			int firstIndex = str.indexOf("["), lastIndex = str.indexOf("]");
			String preStr = str.substring(0, firstIndex)
					, afterStr = str.substring(lastIndex + 1);
			String middleStr = str.substring(firstIndex+1, lastIndex);
			// Non-numeric bracket text parses as 0, so table and column lookup only runs when the
			// text is a negative integer. In every case the first bracket pair is stripped from
			// the string.
			if (NumberUtil2.parseIntWithDefault(middleStr, 0) < 0) {
				Vector<Worksheet> sheetList = workBook.getSheetVector();
				for (int i = 0; i < sheetNum; i++) {
					Sheet sheet = (Sheet) sheetList.elementAt(i);
					if (sheet == null) {
						continue;
					}
					Object listObj = sheet.getDoorsObject(210, 16);
					if (listObj instanceof int[]) {
						int[] row = (int[]) listObj;
						for (int j = 0; j < row.length; j++) {
							Object[] listRecords = sheet.getDoorsRowObject(row[j]);
							if (listRecords == null) {
								continue;
							}
							String nameStr = (String)listRecords[0];
							if (!middleStr.equalsIgnoreCase(nameStr)) {
								//列名称替换
								String[] colNames = (String[])listRecords[3];
								for (int k = 0; k < colNames.length; k++) {
									if (middleStr.equalsIgnoreCase(colNames[k]) && listAreasVec.elementAt(i).size() > 0) {
										middleStr = listAreasVec.elementAt(i).elementAt(j)[k];
										break;
									}
								}
							} else {
								//表名称替换
								middleStr = listAreasVec.elementAt(i).elementAt(j)[0];
							}
						}
					}
				}
			}
			str = preStr + middleStr + afterStr;
		}
		return str;
	}
	
	/**
	 * 水平对齐方式转换为内部类型
	 */
	private int getHorType(String hor) {
		// null or an unrecognised value gives -1.
		int result = -1;
		if ("left".equalsIgnoreCase(hor)) {
			result = 1;
		} else if ("center".equalsIgnoreCase(hor)) {
			result = 2;
		} else if ("right".equalsIgnoreCase(hor)) {
			result = 3;
		} else if ("fill".equalsIgnoreCase(hor)) {
			result = 4;
		} else if ("justify".equalsIgnoreCase(hor)) {
			result = 5;
		} else if ("centerContinuous".equalsIgnoreCase(hor)) {
			result = 6;
		} else if ("distributed".equalsIgnoreCase(hor)) {
			result = 7;
		}
		return result;
	}
	
	
	private Object[] deepClone(Object[] arg) {
		// Copies element by element through AttrUtil.deepCopy; the result always has the same
		// length as arg.
		int len = arg.length;
		Object[] object = new Object[len];
		for (int i=0; i<len; i++) {
			object[i] = AttrUtil.deepCopy(arg[i]);
		}
		return object;
	}
	
	private int dvAllowOPChange(String type) {
		if ("whole".equalsIgnoreCase(type)) {
			return 1;
		} else if ("decimal".equalsIgnoreCase(type)) {
			return 2;
		} else if ("list".equalsIgnoreCase(type)) {
			return 3;
		} 
		else if("date".equalsIgnoreCase(type)){
			return 4;
		} else if ("time".equalsIgnoreCase(type)) {
			return 5;
		} else if ("textLength".equalsIgnoreCase(type)) {
			return 6;
		} else if ("custom".equalsIgnoreCase(type)) {
			return 7;
		} else {
			// Unknown or null types map to 0.
			return 0;
		}
	}
	
	private int dvOperateChange(String opType) {
		if ("between".equalsIgnoreCase(opType)) {
			return 0;
		} else if ("notBetween".equalsIgnoreCase(opType)) {
			return 1;
		} else if ("equal".equalsIgnoreCase(opType)) {
			return 2;
		} else if ("notEqual".equalsIgnoreCase(opType)) {
			return 3;
		} else if ("greaterThan".equalsIgnoreCase(opType)) {
			return 4;
		} else if ("lessThan".equalsIgnoreCase(opType)) {
			return 5;
		} else if ("greaterThanOrEqual".equalsIgnoreCase(opType)){
			return 6;
		} else if ("lessThanOrEqual".equalsIgnoreCase(opType)) {
			return 7;
		} else {
			// Unknown or null operators map to 0, the same as "between".
			return 0;
		}
	}
	
}
