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
import emo.fc.document.NameManager;
import emo.fc.biff.CellRecordReader;
import emo.fc.biff.FontMetricsUtil;
import emo.fc.biff.FontSizeUtils;
import emo.fc.f.writer.DocumentLoader;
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
import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.number.FormatResult;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.number.NumberFormatUtil;
import emo.doors.info.SheetOptions;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.ss.style.Style;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.ss.model.ArrayFormula;
import app.editor.ShapeObject;
import app.formula.parser.FormulaParser2;
import emo.commonkit.CellFactory;
import emo.commonobj.Picture;
import emo.doors.DoorsRegistry;
import emo.fc.h.effect.SmartArtBuilder;
import emo.fc.h.effect.SmartArtLayout;
import emo.file.ole.OleObject;
import emo.graphics.objects.CanvasObject;
import emo.graphics.smartart.FontFitter;
import emo.ss.kit.EditRangeGuard;
import emo.spreadsheet.FormattedCell;
import sheet.layout.ColorScales;
import emo.main.MainControl;
import emo.ss.beans.group.GroupEditFactory;
import emo.commonkit.SheetUtils;
import emo.commonkit.caption.HyperLink;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import orge.dom4j.Document;
import org.dom4j.DocumentException;
import orge.dom4j.io.ESAXReader;
import emo.commonkit.Units;
import app.ui.labels.HistoryLabels;
import emo.ss.model.TrackOperate;
import emo.ss.model.data.TrackObject;
import orge.dom4j.Attribute;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;
import orge.dom4j.io.ISpecailFlag;
import orge.dom4j.io.SAXReader;
import emo.doors.file.FilePathObject;
import emo.ss.plugins.shape.SSShapeObjectManager;
import java.lang.reflect.Array;
import app.calc.function.FormulaText;
import emo.chart.model.ApplicationChart;
import emo.commonkit.media.Media;
import emo.fc.biff.HeaderFooterBuilder;
import emo.simpletext.model.ComposeElement;
import java.util.Arrays;
import android.util.Log;
import text.chars.CharCodes;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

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
	private NameManager vbaKit;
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
	private boolean breakSheetReader= false;	//是否需要停止当前sheet的读取
	private ColorResolver colorHandle;
	private ReadPivot pivots;
	private Hashtable<String, String> numFmtsTab;
	private Hashtable<String, Element> fontsTab;
	private Hashtable<String, Element> fillsTab;
	private Hashtable<String, Element> bordersTab;
	private Hashtable<String, String[]> pivotTablePaths;
	private boolean hascl = false; //该sheet有列操作行为
	private boolean hasrl = false; //该sheet有行操作行为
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
	private int buildCount=0;   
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
	 * @param attrs
	 */
	private LayoutEngine getAttribute(Element ele,LayoutEngine attrs) {
		// attrs is reused between calls, so it is reset first. Otherwise properties from the
		// previous font would leak into this one.
		attrs.reset();
		Element e;
		String name;
		List contents = ele.content();
		if (contents==null) {
			return attrs;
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
					float fontSize = ValueParser.parseFloat(e.attributeValue("val"), 11F);
					attrs.setFontSize(FontSizeUtils.toFontSize(fontSize));
				}
				else if ("rFont".equalsIgnoreCase(name)) {
					String fontName = e.attributeValue("val");
					if (FontMetricsUtil.isAsianFont(fontName)) {
						attrs.setAlternateFontName(fontName);
					}
					attrs.setFontName(fontName);
					// These fonts are also recorded as symbol fonts in addition to the normal font
					// name.
					if ("Symbol".equals(fontName)||"Webdings".equals(fontName) || "Wingdings".equals(fontName) ||
							"Wingdings 2" .equals(fontName) || "Wingdings 3".equals(fontName) ){
						attrs.setSymbolFontName(fontName);
					}
				} 
				else if ("b".equalsIgnoreCase(name)) {
					attrs.setBold(true);
				} else if("i".equalsIgnoreCase(name)) {
					attrs.setItalic(true);
				} else if ("strike".equalsIgnoreCase(name)) {
					attrs.setStrikeType(1);
				} else if ("u".equalsIgnoreCase(name)) {
					String type = e.attributeValue("val");
					// A "u" element with no val is treated as single underline.
					if (type==null || type.equalsIgnoreCase("single") || type.equalsIgnoreCase("singleAccounting")) {
						attrs.setUnderlineType(2);
					} else if (type.equalsIgnoreCase("double") || type.equalsIgnoreCase("doubleAccounting")) {
						attrs.setUnderlineType(3);
					}
					Element color = ele.element("color");
					if (color!=null) {
						attrs.setUnderlineColor(getColor(color));
					}
				} else if ("vertAlign".equalsIgnoreCase(name)) {
					String type = e.attributeValue("val");
					if (type.equalsIgnoreCase("superscript")) {
						attrs.setScriptType(1);
					} else if (type.equalsIgnoreCase("subscript")) {
						attrs.setScriptType(2);
					}
				} else if("color".equalsIgnoreCase(name)) {
					Color color = getColor(e);
					attrs.setFontColor(color);
				}
			}
		}
		return attrs;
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
					// replace changes every copy of this escape at once. The CRLF collapse runs
					// after each replacement, so CR-LF pairs produced by a replacement are also
					// reduced to "\n". The method then recurses on the result.
					str = str.replace(arg, getRepalceStr(arg));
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
		int flag = NumberUtil2.parseInt(quotePrefix, 0);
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
						result = PresetPatternMapper.convertFill(workBook.getSharedAttrLib(), 0x10000017 , -1 , this.ooxReader , ele , null , null , null , -1 ,false ,true);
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
		int[] ymd = CriteriaMatcher.toDateParts(intValue);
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
			// Non-numeric bracket text parses as -1, so table and column lookup runs for it and
			// for negative integers, not for other numbers. In every case the first bracket pair
			// is stripped from the string.
			if (NumberUtil2.parseInt(middleStr, -1) < 0) {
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
			Node i = HtmlUtils.findChildNode(ooxReader.readPart(ooxReader.mainPartName), "sheets");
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
				int colonIndex = s.indexOf(":");
				if (colonIndex > 0) {
					int[] temp = getRC(s.substring(0, colonIndex));
					result[cc][0] = temp[0] - 1;
					result[cc][1] = temp[1] - 1;
					temp = getRC(s.substring(colonIndex + 1));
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
		int s = (char) CellAttrUtil.parseNumber(attr, -1);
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
		Worksheet sheet = workBook.getSheet();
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
				NumberFormatUtil.getFont(this.workBook.getSheet(), dca),
				NumberFormatUtil.getFormatOptions(dca), 5000, isDoorUnit);
		if (fr != null) {
			string = fr.getText();
		} else {
			string = "";
		}
		return string;

	}

	/**
	 * equalsIgnoreCase accepts null, so for a missing value the earlier tests simply fail and the
	 * result is 2, as it is for "bottom". Any other value gives -1.
	 */
	private int getVerType(String s) {
		int verType = -1;

		if ("top".equalsIgnoreCase(s)) {
			verType = 0;
		} else if ("center".equalsIgnoreCase(s)) {
			verType = 1;
		} else if (s == null || "bottom".equalsIgnoreCase(s)) {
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
		colorHandle.setSheetColors(this::getColor);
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
				Style style = new Style(name);
				String builtinId = e.attributeValue("builtinId");
				if (builtinId != null) {
					style.setBuiltinId((short) NumberUtil2.parseInt(builtinId));
				}
				int xfId = NumberUtil2.parseInt(e.attributeValue("xfId"));
				Element xf = styleXFS.get(xfId);
				style.setIndex(xfId);
				style.setAttrIndex(styleDCAIndex[xfId]);
				try {
					// The bits hold the apply flags: bit 0 number format, bit 1 alignment, bit 2
					// font, bit 3 border, bit 4 fill. A missing flag counts as 1, so applyFont="0"
					// with the rest absent gives 31 minus 4, which is 27.
					int status = NumberUtil2.parseInt(xf.attributeValue("applyNumberFormat"), 1);
					status |= (NumberUtil2.parseInt(xf.attributeValue("applyAlignment"), 1) << 1);
					status |= (NumberUtil2.parseInt(xf.attributeValue("applyFont"), 1) << 2);
					status |= (NumberUtil2.parseInt(xf.attributeValue("applyBorder"), 1) << 3);
					status |= (NumberUtil2.parseInt(xf.attributeValue("applyFill"), 1) << 4);
					style.setAttrStatus((short)status);
				} catch (Exception e2) {
					style.setAttrStatus((short)31);
				}

				bookISheet.setCellObjectForFC(18, xfId, style);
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
			iSheet.setCellObjectForFC(201, 7, Double.valueOf(NumberUtil.convert(72.0)));

		}
		if ("Arial".equals(workBook.defAttr.enname)) {
			if (defColWidth == 64d || workBook.defAttr.size != 10) {
				if (defColWidth == 80d || workBook.defAttr.size != 12) {

				} else {
					workBook.columnWidth = 80;
					defColWidth = 80;
					iSheet.setCellObjectForFC(201, 7, Double.valueOf(NumberUtil.convert(80.0)));
				}
			} else {
				workBook.columnWidth = 64;
				defColWidth = 64;
				iSheet.setCellObjectForFC(201, 7, Double.valueOf(NumberUtil.convert(64.0)));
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
		charw = FontMetricsUtil.charWidth(fontClassName, (int) proPoint);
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
		cellData.bindSheet(sheet);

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
		return emo.fc.biff.SheetRecordUtil.filterOperator(count, type);
	}


    /**
     * Only locked="0" and hidden="1" change attr. Any other value, or a missing attribute, leaves
     * the has-flags unset, so the defaults apply.
     */
    private void lockedOrHidden(Element element, DCellAttr attr) {
        String tmp = element.attributeValue("locked");
        if(("0").equalsIgnoreCase(tmp)) {
            attr.hasLocked = true;
            attr.isLocked = false;
        }

        tmp = element.attributeValue("hidden");
        if(("1").equalsIgnoreCase(tmp)){
            attr.hasHidden=true;
            attr.isHidden=true;
        }
    }

    /**
     * This maps an operator name to its code. Every other name, including null, gives 2.
     */
    private int opchange(String str) {
    	if("greaterThan".equalsIgnoreCase(str)){
            return 4;
        } else if("greaterThanOrEqual".equalsIgnoreCase(str)){
            return 6;
        } else if("lessThan".equalsIgnoreCase(str)){
            return 1;
        } else if("lessThanOrEqual".equalsIgnoreCase(str)){
            return 3;
        } else if("notEqual".equalsIgnoreCase(str)){
            return 5;
        }
        return 2;
    }

    private CellReference  parseAddress(String ref){
        return emo.commonkit.ReferenceParser.parseReference(ref, this.sheet, 0, 0, false);
    }

    private void processAlignment(Element element, DCellAttr attr) {

        String val = element.attributeValue("horizontal");

        int tmp = getHorType(val);
        if(tmp > 0) {
            attr.hasHorAlign = true;
            attr.horAlign = tmp;
        }

        val = element.attributeValue("indent");
        if(val != null) {
            attr.hasLeftIndent = true;
            // A non-integer indent throws NumberFormatException.
            attr.leftIndent = Integer.parseInt(val);
        }

        val = element.attributeValue("justifyLastLine");
        attr.setAddIndent(ValueParser.parseBoolean(val));

        val = element.attributeValue("vertical");

        tmp = getVerType(val);
        if(tmp >= 0){
            attr.hasVerAlign = true;
            attr.verAlign = tmp;
        }

        val = element.attributeValue("wrapText");
        attr.setWrap(ValueParser.parseBoolean(val));

        val = element.attributeValue("shrinkToFit");
        attr.setShrinkFit(ValueParser.parseBoolean(val));

        // This read stays last because a missing textRotation returns early. Anything moved below
        // it would be skipped whenever the attribute is absent.
        val = element.attributeValue("textRotation");
        if(val == null) {
            return;
        }
        int tmp2 = Integer.parseInt(val);
        if(tmp2 != 0){
            if(tmp2>0 && tmp2<=90){
                attr.hasDegree = true;
                attr.degree = tmp2;
            } else if(tmp2 == 255) {
                attr.setOrientation(true);
            } else {
                attr.hasDegree = true;
                attr.degree = 90 - tmp2;
            }

        }
    }

    /**
     * Each cell in the range gets its own clone of the formula. An existing cell keeps its object
     * and only its value is replaced. The range is then registered once as an array formula. An
     * unparsable range changes nothing.
     */
    private void processArrayFormula(String range, Formula formula) {
        CellReference rangePara = parseAddress(range);
        if(rangePara==null){
            return;
        }
        int firstRow = rangePara.startRow;
        int firstCol = rangePara.startCol;
        int lastRow = rangePara.endRow;
        int lastCol = rangePara.endCol;

         // A negative last row or column means the reference named a single cell.
         if(lastRow < 0) {
            lastRow = firstRow;
        }
        if(lastCol < 0) {
            lastCol = firstCol;
        }
        CellModel tmpCell;
        for(int i = firstRow; i <= lastRow; ++i) {
            for(int j = firstCol; j <= lastCol; ++j) {
                tmpCell = sheet.getCell(i , j);
                if(tmpCell == null) {
                    tmpCell = new Cell((Formula)formula.clone());
                } else {
                    tmpCell.setCellValue((Formula)formula.clone());
                }
                sheet.setCellForRead(i, j ,tmpCell);
            }
        }
        ArrayFormula.addRangeToEnd(sheet, firstRow, firstCol, lastRow, lastCol);
    }

    private void processAttrEle(Element node, DCellAttr attr) {
        if(node==null){
            return;
        }
        Node item;
        Element ele;
        List table = node.elements();
        if(table==null){
            return;
        }

        String val = node.attributeValue("diagonalUp");
        boolean diagonalUp = ValueParser.parseBoolean(val);
        val = node.attributeValue("diagonalDown");
        boolean diagonalDown = ValueParser.parseBoolean(val);
        int tt;
        String tmp="";
        String family = null, charset = null, fontName = null, tmp2 = null;
        float[] firPara = new float[2];
        Element ele2;
        for(int i = 0, len = table.size(); i < len; ++i) {
            item = (Node)table.get(i);
            if(item.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            ele = (Element)item;
            tmp = ele.getName();

            if("sz".equalsIgnoreCase(tmp)) {
                attr.hasSize = true;
                // 11 is passed as the fallback size when val is missing or not a number.
                attr.size = FontSizeUtils.toFontSize(ValueParser.parseFloat(ele.attributeValue("val"), 11.0F));
            } else if("name".equalsIgnoreCase(tmp)) {
                fontName = ele.attributeValue("val");
                attr.hasEnName = true;
                attr.enname = fontName;
            } else if("b".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("val");
                // A missing val, or any value other than "0", turns the flag on. In style, bit 1
                // is bold and bit 2 is italic.
                if(tmp2==null || !tmp2.equalsIgnoreCase("0")){
                    attr.isBold = true;
                    attr.hasStyle = true;
                    tt= 1;
                    attr.style |= tt;
                }
            } else if("i".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("val");
                if(tmp2==null || !tmp2.equalsIgnoreCase("0")){
                    attr.hasStyle = true;
                    tt= 2;
                    attr.style |= tt;
                    attr.isItalic = true;
                }
            } else if("strike".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("val");
                if(tmp2==null || !tmp2.equalsIgnoreCase("0")){
                    attr.hasDelLine = true;
                    attr.delLineType = 1;
                }
            } else if("u".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("val");
                // a missing val means a single underline
                if(tmp2 == null || tmp2.equalsIgnoreCase("single") || tmp2.equalsIgnoreCase("singleAccounting")) {
                    attr.hasUType = true;
                    attr.underLineType = 2;
                    // Font color and underline are linked from both sides. Here the color is
                    // copied if it came earlier, and the color branch copies it if the underline
                    // came first. The result does not depend on child order.
                    if(attr.hasFGround){
                        attr.hasUColor = true;
                        attr.underLineColor = attr.fontColor;
                    }
                } else if(tmp2.equalsIgnoreCase("double")||tmp2.equalsIgnoreCase("doubleAccounting")) {
                    attr.hasUType = true;
                    attr.underLineType = 3;
                    if(attr.hasFGround) {
                        attr.hasUColor = true;
                        attr.underLineColor = attr.fontColor;
                    }
                }
            } else if("vertAlign".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("val");
                if(tmp2.equalsIgnoreCase("superscript")) {
                    attr.hasSupSub = true;
                    attr.supSub = 1;
                }else if(tmp2.equalsIgnoreCase("subscript")){
                    attr.hasSupSub = true;
                    attr.supSub = 2;
                }
            } else if("color".equalsIgnoreCase(tmp)) {
            	// A color with theme="1" is skipped completely, so hasFGround stays as it was and
            	// the underline color is not touched.
            	if(!"1".equals(ele.attributeValue("theme"))){
            		attr.hasFGround = true;
	                Color color = getColor(ele);
	                attr.fontColor = color;
	                if(attr.hasFGround) {
	                    if(attr.hasUType) {
	                        if(attr.underLineType > 0) {
	                            attr.hasUColor = true;
	                            attr.underLineColor = color;
	                        }
	                    }
            		}
                }
            } else if("family".equalsIgnoreCase(tmp)){
                family = ele.attributeValue("val");
            } else if("charset".equalsIgnoreCase(tmp)){
                charset = ele.attributeValue("val");
            } else if("left".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("style");
                if(tmp2 == null) {
                    continue;
                }
                // firPara is reused for every side. setBorderStyle puts the type in [0] and the
                // width in [1]. A negative type skips that side.
                setBorderStyle(tmp2, firPara);
                if((int)firPara[0] < 0) {
                    continue;
                }
                attr.hasLeftB = true;
                attr.lbType = (int)firPara[0];
                attr.lbWidth = firPara[1];
                attr.lbColor = getColor(ele.element("color"));
            } else if("right".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("style");
                if(tmp2 == null) {
                    continue;
                }
                setBorderStyle(tmp2, firPara);
                if((int)firPara[0] < 0){
                    continue;
                }
                attr.hasRightB = true;
                attr.rbType = (int)firPara[0];
                attr.rbWidth = firPara[1];
                attr.rbColor = getColor(ele.element("color"));
            } else if("top".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("style");
                if(tmp2 == null) {
                    continue;
                }
                setBorderStyle(tmp2, firPara);
                if((int)firPara[0] < 0) {
                    continue;
                }
                attr.hasTopB = true;
                attr.tbType = (int)firPara[0];
                attr.tbWidth = firPara[1];
                attr.tbColor = getColor(ele.element("color"));
            } else if("bottom".equalsIgnoreCase(tmp)) {
                tmp2 = ele.attributeValue("style");
                if(tmp2 == null) {
                    continue;
                }
                setBorderStyle(tmp2 , firPara);
                if((int)firPara[0] < 0) {
                    continue;
                }
                attr.hasBottomB = true;
                attr.bbType = (int)firPara[0];
                attr.bbWidth = firPara[1];
                attr.bbColor = getColor(ele.element("color"));
            }else if ("diagonal".equalsIgnoreCase(tmp)) {
            	tmp2 = ele.attributeValue("style");
            	if (tmp2 == null) {
            		continue;
            	}
            	setBorderStyle(tmp2, firPara);
            	if((int) firPara[0] < 0) {
            		continue;
            	}
            	ele2 = ele.element("color");
            	// One diagonal style serves both directions, chosen by diagonalUp and diagonalDown
            	// on the parent. If both are false, the diagonal is ignored.
            	if (diagonalUp) {
            		attr.hasRTopB = true;
            		attr.rtbType = (int) firPara[0];
            		attr.rtbWidth = firPara[1];
            		attr.rtbColor = getColor(ele2);
            	}
            	if (diagonalDown) {
            		attr.hasLTopB = true;
            		attr.ltbType = (int) firPara[0];
            		attr.ltbWidth = firPara[1];
            		attr.ltbColor = getColor(ele2);
            	}
            }
            
            // once name, family and charset are all known, register the font
            if(fontName != null && family != null && charset != null) {
                FontInfo fontInfo=new FontInfo(null,fontName,(byte)Integer.parseInt(family),null,new byte[]{(byte)Integer.parseInt(charset)});
                FontUtil.registerFont(iBinder, fontInfo);
                family=null;
                charset=null;
                fontName=null;
            }
            
        }
    }

    private boolean processEquation(Element ele, Relationships wsRela) {
		return false;
	}

    private String processErroStr(String str) {
        // "#NAME?" goes through the literal replace. As a regex, the ? would make the E optional
        // and would also match "#NAM". The other patterns hold no regex metacharacters, so
        // replaceAll treats them literally. Every '#' error literal becomes its '*' form.
        return str.replace("#NAME?", "*NAME?").replaceAll("#REF!", "*REF!").replaceAll("#DIV/0!", "*DIV/0!")
            .replaceAll("#N/A", "*N/A").replaceAll("#VALUE!", "*VALUE!").replaceAll("#NUM!", "*NUM!")
            .replaceAll("#NULL!", "*NULL!");
    }

    /**
     * fillRef is either a key into dxfsHash or the dxf element itself, and any other type is
     * ignored. patternFill is preferred over gradientFill.
     */
    private void processFillFormat(Object fillRef, DCellAttr attr) {
        if (fillRef instanceof String) {
            fillRef = dxfsHash.get(fillRef);
        } else if (!(fillRef instanceof Element)) {
            return;
        }
        Element ele = (Element) fillRef;
        ele = ele.element("fill");
        if (ele != null) {
            Element ele2 = ele.element("patternFill");
            if (ele2 == null) {
                ele2 = ele.element("gradientFill");
            }
            if (ele2 != null) {
                attr.hasFillEffect = true;
                attr.fillIndex = PresetPatternMapper.applyDefault(workBook.getSharedAttrLib(), 0x10000017 , -1, ooxReader, ele2, null, null, null ,-1);
            }
        }
    }

    private void processFilters() {
        if(this.nameVec == null) {
            return;
        }
        Name name;
        // The scan runs from the end, so the last matching "DataBase" name for this sheet wins.
        // The loop stops at that name even when its rows are reversed, and then hasFilter stays
        // false.
        for(int i = nameVec.size() - 1; i >= 0; --i) {
            name = nameVec.elementAt(i);
            if(name != null) {
                if(name.getSheetID() != sheet.getID()) {
                    continue;
                }
                if("DataBase".equals(name.getName())){
                    CellReference[] pos = name.getAddress(sheet);
                    if(pos == null || pos.length <= 0) {
                        continue;
                    }
                    startRow = pos[0].startRow;
                    endRow = pos[0].endRow;
                    if(endRow >= startRow) {
                        hasFilter = true;
                    }
                    break;
                }
            }
        }
    }

    private BasicRange[] processMultiRange(String range) {
        BasicRange[] result = null;
        // A null or empty range returns null, not an empty array.
        if(range == null || range.length() == 0){
            return result;
        }
        // buffer is shared scratch space that numFmt conversion also uses, so its contents are
        // thrown away here. The range list is split on each space. "A1:B2 D4" gives "A1:B2" and
        // "D4", and two spaces in a row give an empty piece.
        buffer.setLength(0);
        buffer.append(range);
        Vector<String> v = new Vector<String>();
        int off = 0, len = buffer.length();
        int i;
        for (i = 0; i < len; i++) {
            if (buffer.charAt(i) == ' ') {
                v.addElement(buffer.substring(off, i));
                off = i + 1;
            }
        }
        // This adds the text after the last space. At this point i equals len.
        if (i > off) {
            v.addElement(buffer.substring(off, i));
        }
        len = v.size();
        if(len == 0) {
            return null;
        }
        result = new BasicRange[len];
        for(i = len - 1; i >= 0; --i) {
            // This overwrites the address field on every iteration.
            address = parseAddress((String)v.elementAt(i));
            if(address!=null){
                int row1 = address.startRow;
                int row2 = address.endRow;
                // A lastRow or lastCol of -1 marks a single cell, so the end takes the start
                // value.
                if(row2 == -1) {
                    row2 = row1;
                }
                int col1 = address.startCol;
                int col2 = address.endCol;
                if(col2 == -1) {
                    col2 = col1;
                }
                result[i] = new BasicRange(row1, col1, row2, col2);
            } else {
                // The fallback reference is read column first: {col1, row1, col2, row2}. End
                // values are clamped to 16383 and 65535. If the start is past those limits, the
                // whole range becomes 0,0,0,0. Every slot in result is filled, so the returned
                // array has no null entries.
                int[][] rs = getRef((String)v.elementAt(i));
                if(rs != null && rs.length > 0) {
                    int col1 = rs[0][0];
                    int row1 = rs[0][1];
                    int col2 = rs[0][2];
                    if(col2 > 16383) {
                        col2 = 16383;
                    }
                    int row2 = rs[0][3];
                    if(row2 > 65535) {
                        row2 = 65535;
                    }
                    if(col1 > 16383 || row1 > 65535) {
                        result[i] = new BasicRange(0 ,0, 0, 0);
                    } else {
                        result[i] = new BasicRange(row1, col1, row2, col2);
                    }
                } else {
                    result[i] = new BasicRange(0 ,0, 0, 0);
                }
            }
        }
        return result;
    }

    private void processNode(Element ele) {
        Node item;
        List table = ele.elements();
        if(table==null){
            return;
        }
        for(int i = 0, len = table.size(); i < len; ++i) {
            item = (Node)table.get(i);
            processNodeContent(item);
        }
    }

    private void processNodeContent(Node item) {      
        if(item.getNodeType() != Node.ELEMENT_NODE){
            return;
        }
        Element ele;
        ele = (Element)item;
        String tmp = ele.getName();
        if("sheet".equalsIgnoreCase(tmp)) {
            // The four vectors grow together, one entry per sheet element, so one index gives the
            // rid, name, state and id of the same sheet.
            if(sheetRID == null) {
                sheetRID = new Vector<String>();
                sheetName = new Vector<String>();
                sheetState = new Vector<String>();
                sheetId = new Vector<String>();
            }
            sheetRID.addElement(ele.attributeValue("id"));
            sheetName.addElement(ele.attributeValue("name"));
            tmp = ele.attributeValue("state");
            // A missing state still adds a placeholder so that the vectors stay the same length.
            if(tmp == null) tmp = "state";
            sheetState.addElement(tmp);
            tmp = ele.attributeValue("sheetId");
            // A repeated sheetId is not stored again. A random value from 0 to 65535 is used in
            // its place.
            if(sheetId.contains(tmp)){
                tmp = String.valueOf((int)(Math.random() * 65536));
            }
            sheetId.addElement(tmp);
        } else if("numFmts".equalsIgnoreCase(tmp)){
            processNode(ele);
        } else if("numFmt".equalsIgnoreCase(tmp)){
            String id = ele.attributeValue("numFmtId");
            String formatCode = ele.attributeValue("formatCode");
            try {
                formatCode = FontSizeUtils.normalizeFormat(formatCode);
                formatCode = FontSizeUtils.convertFormat(formatCode, buffer);
            } catch (Exception e) {
                formatCode = "General";
            }
            numFmtsTab.put(id, formatCode);
        } else if("fonts".equalsIgnoreCase(tmp) || "fills".equalsIgnoreCase(tmp) || "borders".equalsIgnoreCase(tmp) || "cellXfs".equalsIgnoreCase(tmp)) {
            readAttrs(ele);
        } else if("cellStyleXfs".equalsIgnoreCase(tmp)) {
            readCellStyle(ele);
        } else if("dxfs".equalsIgnoreCase(tmp)) {
            readAttrs(ele);
        } else if("cellStyles".equalsIgnoreCase(tmp)) {
            String firstC = ele.attributeValue("count");
            // A cellStyles list with count="0" is skipped without reading its children.
            if("0".equals(firstC)) return;
            readAttrs(ele);
        } else if("colors".equalsIgnoreCase(tmp)) {
            processNode(ele);
        } else if("indexedColors".equalsIgnoreCase(tmp)){
            if(indexedColors == null){
                // The array is sized only the first time, from all child content, which includes
                // non-element nodes such as whitespace text.
                indexedColors = new Color[ele.content().size()];
            }
            readAttrs(ele);
        } else if("outlinePr".equalsIgnoreCase(tmp)){
            String temp = ele.attributeValue("summaryBelow");
            boolean below = true;
            if("0".equals(temp)){
                below = false;
            }
            temp = ele.attributeValue("summaryRight");
            boolean right = true;
            if("0".equals(temp)){
                right = false;
            }
            if(!below || !right){
                // bit 0: summaryBelow, bit 1: summaryRight
                byte temp1;
                if(!below){
                    temp1 = (byte)(~1);
                } else {
                    temp1 = (byte)1;
                }
                // The byte packs both flags with bit 0 for below and bit 1 for right. With below
                // off and right on it is 0xFE. With both off it is 0xFC. With only right off it is
                // 0x01. It is written only when at least one flag is off, so the default of both
                // on leaves the unit untouched.
                iSheet.setDoorsUnit(217, 1, new byte[]{(byte)(right ? temp1 | 2 : temp1 & 0xfd), 0, 0});
            }
        } else if("tabColor".equalsIgnoreCase(tmp)){
            if(getColor(ele) != null){
                iSheet.setCellObjectForFC(201, 27, getColor(ele).getRGB());
            }
        } else if("pageSetUpPr".equalsIgnoreCase(tmp)){
            String setting = ele.attributeValue("fitToPage");
            // A fitToPage of 1 sets bit value 4 in properties. Any other value, or a missing one,
            // clears it.
            if(NumberUtil2.parseInt(setting, 0) == 1){
                properties |= 4;
            } else {
                properties &= ~4;
            }
        } else if("col".equalsIgnoreCase(tmp)){
            readCol(ele);
        } else if("c".equalsIgnoreCase(tmp)){
            readCell(ele);
        } else if("oddHeader".equalsIgnoreCase(tmp)){// 导入页眉和页脚
            // The arrays are sized by sheetNum on first use, so sheetIndex must be below sheetNum.
            if(headerFooter == null){
                headerFooter = new String[2][sheetNum];
                solids = new SolidObject[sheetNum][];
            }
            headerFooter[0][sheetIndex] = ele.getText();
        } else if("oddFooter".equalsIgnoreCase(tmp)){
            if(headerFooter == null){
                headerFooter = new String[2][sheetNum];
                solids = new SolidObject[sheetNum][];
            }
            headerFooter[1][sheetIndex] = ele.getText();
        } else if("externalReference".equalsIgnoreCase(tmp)){
            String rid = ele.attributeValue("id");
            // Relationship targets are resolved relative to the "xl/" folder.
            rid = "xl/" + relationShip.getTargetById(rid);
            Element tmpEle = ooxReader.readPart(rid);
            if(tmpEle != null){
            	readExternalLink(tmpEle, rid);
            }
        } else if("pivotCache".equalsIgnoreCase(tmp) ){
        	tmp = ele.attributeValue("cacheId");
        	String fileRel = ele.attributeValue("id");
        	fileRel = "xl/" + relationShip.getTargetById(fileRel);
        	// The cache id and its definition path are added as a pair, so the two lists stay
        	// aligned by index. An entry without cacheId is dropped.
        	if(tmp != null){
        		if(cacheIdVec == null){
        		   cacheIdVec = new IntList();
        		   cacheDefPathVec = new Vector<String>();
        		}
        		cacheIdVec.add(NumberUtil2.toInt(tmp));
        		cacheDefPathVec.add(fileRel);
        	}
        
        }

    }


	private void processOleObjectElement(Element parentNode, Relationships relationshipManager) {

		List oleElements = parentNode.elements();
		if (oleElements != null) {
			int oleCount = oleElements.size();
			Element altElement;
			for (int i = 0; i < oleCount; i++) {
				altElement = (Element) oleElements.get(i);
				if (altElement != null && "AlternateContent".equals(altElement.getName())) {
					altElement = altElement.element("Choice");
					if (altElement == null) {
						continue;
					}
					Element oleObjectElement = altElement.element("oleObject");

					// processEquation runs only for that progId. An object it handles is not
					// imported again as an OLE shape.
					boolean isEquation = oleObjectElement != null
							&& "YozoEqu".equals(oleObjectElement.attributeValue("progId")) ? processEquation(
							oleObjectElement, relationshipManager) : false;
					if (oleObjectElement == null || vmlNode != null || isEquation) {
						continue;
					}
					String embed = oleObjectElement.attributeValue("shapeId");
					String id = oleObjectElement.attributeValue("id");
					if (id == null || embed == null) {
						continue;
					}
					String targetPath = PresetPatternMapper.resolveValue(ooxReader, id, relationshipManager);

					// An oleObject without objectPr, or with an objectPr that has no id, is
					// skipped because targetPrPath stays null.
					String targetPrPath = null;
					Element objectPrElement = oleObjectElement.element("objectPr");
					if (objectPrElement != null) {
						String relationshipId = objectPrElement.attributeValue("id");
						if (relationshipId != null) {
							targetPrPath = PresetPatternMapper.resolveValue(ooxReader, relationshipId, relationshipManager);
						} else {
							continue;
						}
					}
					if (targetPath == null || targetPrPath == null) {
						continue;
					}

					try {
						// A non-numeric shapeId throws here. The catch skips just this object.
						int oleId = Integer.parseInt(embed);
						ShapeObject oleShape = (ShapeObject) oleMap.get(oleId);
						if (oleShape == null) {
							continue;
						}
						oleShape.setObjectType(17);
						Object oldData = oleShape.getDataByPointer();
						// Data already attached to the shape is removed from the sheet before the
						// OleObject takes its place.
						if (oldData != null) {
							iSheet.delCellObject(48, oleShape.getDataPointer());
						}
						OleObject ole = new OleObject(targetPath, targetPrPath);
						ole.setDisType(0);
						oleShape.setDataByPointer(ole);
						oleShape.setHide(0);

						Picture pic = (Picture) oleShape.getDataByPointer();
						if (pic.getISheet() == null) {
							pic.setISheet(iSheet);
						}
					} catch (Exception e) {
					}
				}
			}

		}
		// The map is emptied and dropped after every call, whether or not any element matched, so
		// each call works only with the shapes gathered before it.
		if (oleMap != null) {
			oleMap.clear();
			oleMap = null;
		}
	}

	private int processPane(int whichPaneIndex, int freezeIndex) {
		int cellObjectForFC_index = 16;
		int type = 3;
		// Pane 1, 2 and 3 map to slot 14, 15 and 13 with type 1, 2 and 0. Anything else uses slot
		// 16 and type 3, e.g. pane 2 gives slot 15, type 2.
		switch (whichPaneIndex) {
		case 1:
			cellObjectForFC_index = 14;
			type = 1;
			break;
		case 2:
			cellObjectForFC_index = 15;
			type = 2;
			break;
		case 3:
			cellObjectForFC_index = 13;
			type = 0;
			break;
		}
		Object view = (Object) iSheet.getCellObject(freezeIndex, cellObjectForFC_index);
		int cm;
		// An existing view only has its type (field 5) updated. Otherwise a six-field row object
		// is created with only the type set.
		if (view != null) {
			cm = ((Integer) view).intValue();

			iSheet.setCellObjectForFC(cm, 5, Integer.valueOf(type));

			return cm;
		}
		Object[] data = new Object[6];
		data[5] = type;
		cm = iSheet.setSingleRowObject(data);
		iSheet.setCellObjectForFC(freezeIndex, cellObjectForFC_index, Integer.valueOf(cm));

		return (int) cm;
	}

	private void processProtected(Element e) {
		if (e == null) {
			return;
		}
		boolean[] v = new boolean[16];
		v[15] = true;

		boolean viewSheet = "1".equalsIgnoreCase(e.attributeValue("sheet"));
		String password = e.attributeValue("password");
		int wProtect = -1;
		// The legacy password is read as hex. Empty or unparseable text gives -1.
		if (password != null && password.length() > 0) {
			wProtect = NumberUtil2.parseInt("0x" + password, -1);
		}

		// These four options are true unless the attribute is exactly "1", so a missing attribute
		// turns them on. The rest are true only for an explicit "0".
		v[0] = !"1".equalsIgnoreCase(e.attributeValue("selectLockedCells"));
		v[1] = !"1".equalsIgnoreCase(e.attributeValue("selectUnlockedCells"));
		v[2] = "0".equalsIgnoreCase(e.attributeValue("formatCells"));
		v[3] = "0".equalsIgnoreCase(e.attributeValue("formatColumns"));
		v[4] = "0".equalsIgnoreCase(e.attributeValue("formatRows"));
		v[5] = "0".equalsIgnoreCase(e.attributeValue("insertColumns"));
		v[6] = "0".equalsIgnoreCase(e.attributeValue("insertRows"));
		v[7] = "0".equalsIgnoreCase(e.attributeValue("insertHyperlinks"));
		v[8] = "0".equalsIgnoreCase(e.attributeValue("deleteColumns"));
		v[9] = "0".equalsIgnoreCase(e.attributeValue("deleteRows"));
		v[10] = "0".equalsIgnoreCase(e.attributeValue("sort"));
		v[11] = "0".equalsIgnoreCase(e.attributeValue("autoFilter"));
		v[12] = "0".equalsIgnoreCase(e.attributeValue("pivotTables"));
		v[13] = !"1".equalsIgnoreCase(e.attributeValue("objects"));
		v[14] = !"1".equalsIgnoreCase(e.attributeValue("scenarios"));

		// Hash protection needs all of hashValue, saltValue and spinCount. A non-numeric spinCount
		// becomes 0. Without sheet="1" only the options are stored.
		if (viewSheet) {
			String hashValue = e.attributeValue("hashValue");
			String saltValue = e.attributeValue("saltValue");
			String spinCount = e.attributeValue("spinCount");
			if (HtmlUtils.isNotEmpty(spinCount) && HtmlUtils.isNotEmpty(hashValue) && HtmlUtils.isNotEmpty(saltValue)) {
				int iv = NumberUtil2.parseInt(spinCount, 0);
				sheet.setProtectForFc(hashValue, saltValue, iv);
			} else {
				// legacy password protection already carries the options
				sheet.setProtectForFc(wProtect, v);
				return;
			}
		}
		sheet.setProtectPassOption(v);
	}

	private void processShareFormula(Element formulaNode, String value, int row, int column, int formatId,
			boolean needCalc, String type) {
		CellModel cell = null;

		// With shared formula rows present, the cell gets a formula tied to shared index si (0
		// when missing or bad). Type "str" keeps the text unparsed.
		if (shareFormulaRows != null) {
			Formula formula = new Formula(1);
			formula.setIndex(NumberUtil2.parseInt(
					formulaNode.attributeValue("si"), 0));

			if ("str".equalsIgnoreCase(type)) {
				formula.setValue(value);
			} else {
				formula.setValue(sheet.parse(value, row, column));
			}
			formula.setNeedCalculate(needCalc);

			cell = sheet.getCell(row, column);
			if (cell == null) {
				// A negative formatId means the cell carries no format.
				if (formatId >= 0) {
					cell = new FormattedCell(formula, formatId);
				} else {
					cell = new Cell(formula);
				}
			} else {
				if (formatId >= 0) {
					cell.setCell(formula, formatId);
				} else {
					cell.setCellValue(formula);
				}
			}
		} else {
			cell = sheet.getCell(row, column);
			if (cell == null) {
				cell = CellFactory.createCell(value, formatId);
			} else {
				cell.setCell(value, formatId);
			}
		}
		sheet.setCellForRead(row, column, cell);
	}

	private void processSmartArt() {

		if (shapeReader == null) {
			return;
		}

		// Pending SmartArt objects go through these steps in this order. The list is then cleared
		// so they are not processed twice.
		List<ShapeObject> objects = shapeReader.getPendingObjects();
		if (objects != null && objects.size() > 0) {
			int n = objects.size();
			for (int i = 0; i < n; i++) {
				ShapeObject ro = objects.get(i);
				SmartArtLayout.setLeaderForChildren(ro);
				SmartArtLayout.applyDefaultTextAttributes(ro);
				SmartArtLayout.applyParagraphFlags(ro);
				SmartArtLayout.applyLayoutAttributes(ro);
				FontFitter.fitChildren(ro);
			}
			objects.clear();
		}

		List<CanvasObject> canvasList = shapeReader.getCanvasObjects();
		List<SmartArtBuilder> imptList = shapeReader.getDiagramImporters();
		if (canvasList == null || imptList == null) {
			return;
		}
		int len = canvasList.size();
		// Canvases and importers are paired by index. Each importer is released after it fills its
		// canvas.
		for (int i = 0; i < len; i++) {
			CanvasObject co = canvasList.get(i);
			SmartArtBuilder ri = imptList.get(i);
			if (co != null && ri != null) {
				ri.fillCanvas(co);
				ri.release();
			}
		}
	}

	private void processSolver(int sheetIndex, String index, String value) {
		if (solvers == null) {
			solvers = new Hashtable<Integer, Hashtable<Integer, String>>();
		}
		Hashtable<Integer, String> solver = (Hashtable<Integer, String>) solvers.get(sheetIndex);
		if (solver == null) {
			solver = new Hashtable<Integer, String>();
		}
		int id = getEIOSovlerID(index);
		if (id < 0) {
			return;
		}
		// From id 17 on, a repeated entry moves in steps of 3 to the next free slot, e.g. with 17
		// and 20 taken the value lands in 23. Ids below 17 overwrite.
		if (id >= 17) {
			// repeated entries from id 17 on are stored in steps of 3 to the next free slot
			while (solver.get(id) != null) {
				id += 3;
			}
		}
		solver.put(id, value);
		solvers.put(sheetIndex, solver);
	}

	private void processTableFormula(Element formulaNode) {
		CellReference ref = parseAddress(formulaNode.attributeValue("ref"));
		address = ref;
		if (ref == null) {
			return;
		}
		// Only the start of the range is shifted down by one, e.g. a ref starting at row 5, column
		// 3 gives a range starting at (4, 2) while its end stays as parsed.
		BasicRange range = new BasicRange(ref.startRow - 1, ref.startCol - 1, ref.endRow, ref.endCol);

		int firstRow1 = 0;
		int firstCol1 = 0;
		int firstRow2 = 0;
		int firstCol2 = 0;
		boolean hasRef1 = false;
		boolean hasRef2 = false;

		ref = parseAddress(formulaNode.attributeValue("r1"));
		address = ref;
		if (ref != null) {
			firstRow1 = ref.startRow;
			firstCol1 = ref.startCol;
			hasRef1 = true;
		}

		ref = parseAddress(formulaNode.attributeValue("r2"));
		address = ref;
		if (ref != null) {
			firstRow2 = ref.startRow;
			firstCol2 = ref.startCol;
			hasRef2 = true;
		}

		// Mode 2 means both input cells, 1 only r1, 0 only r2. The range is recorded only when at
		// least one of them parsed. The address field is left holding the r2 result.
		if (hasRef1 || hasRef2) {
			if (hasRef1 && hasRef2) {
				cellData.addDataTableRange(range, 2, firstRow1, firstCol1, firstRow2,
						firstCol2, workBook);
			} else if (!hasRef2 && hasRef1) {
				firstRow2 = 0;
				firstCol2 = 0;
				cellData.addDataTableRange(range, 1, firstRow1, firstCol1, firstRow2,
						firstCol2, workBook);
			} else if (hasRef2 && !hasRef1) {
				firstRow2 = 0;
				firstCol2 = 0;
				cellData.addDataTableRange(range, 0, firstRow1, firstCol1, firstRow2,
						firstCol2, workBook);
			}
			if (tableFormulaRange == null) {
				tableFormulaRange = new Vector<BasicRange>();
			}

			tableFormulaRange.addElement(range);
		}
	}

	private void processView(int row, Object v, int pane, int top, int left) {
		Object[] ar;
		// An existing view gets only its top and left updated. A new one uses top/left for both
		// corners and a one-cell range.
		if (v != null) {
			int a = ((Integer) v).intValue();
			iSheet.setCellObjectForFC(a, 0, Integer.valueOf(top));
			iSheet.setCellObjectForFC(a, 1, Integer.valueOf(left));

		} else {
			ar = new Object[6];
			ar[0] = Integer.valueOf(top);
			ar[1] = Integer.valueOf(left);

			ar[2] = Integer.valueOf(top);
			ar[3] = Integer.valueOf(left);

			ar[4] = new BasicRange(top, left, top, left);
			// Slots 13, 14 and 15 map to types 0, 1 and 2, the same pairing processPane uses.
			// Other slots give 3.
			switch (pane) {
			case 13:
				ar[5] = Integer.valueOf(0);
				break;
			case 14:
				ar[5] = Integer.valueOf(1);
				break;
			case 15:
				ar[5] = Integer.valueOf(2);
				break;
			default:
				ar[5] = Integer.valueOf(3);
			}

			int index = iSheet.setSingleRowObject(ar);

			iSheet.setCellObjectForFC(row, pane, Integer.valueOf(index));
		}

	}

	private void processWorkBook(int openType, boolean withoutFont) {
		try {
			Element root = ooxReader.readPart(ooxReader.mainPartName);

			Node niSheetId = HtmlUtils.findChildNode(root, "sheets");
			if (niSheetId != null) {
				processNode((Element) niSheetId);
				// sheetNum must be set here, before the switch, because the id array and the sheet
				// loop are sized by it.
				sheetNum = sheetRID.size();
			}

			// Type 3 creates an empty book and returns before any sheet is read. Unknown types
			// return with nothing created.
			switch (openType) {
			case 1:
				iBinder = DoorsRegistry.createBook(fileName, 0, true);
				workBook = (WorkBook) iBinder.getDocumentInfo();
				int[] ids = new int[sheetNum];
				for (int i = 0; i < sheetNum; i++) {
					ids[i] = NumberUtil2.parseIntValue((String) sheetId.elementAt(i));
				}
				workBook.addSpreadSheet(ids);
				if (ooxReader.openMode == 1 && ooxReader.filePath != null) {
					iBinder.setFilePath(ooxReader.filePath);
				} else if (ooxReader.openMode == 2) {
					iBinder.setProtected(true);
				}
				break;
			case 2:
				workBook = (WorkBook) (iBinder = DoorsRegistry.createBook(fileName, sheetNum)).getDocumentInfo();
				break;
			case 3:
				workBook = (WorkBook) (iBinder = DoorsRegistry.createBook(fileName, sheetNum)).getDocumentInfo();
				return;
			default:
				return;
			}
			bookISheet = workBook.getDoorsSheet(0);
			printSys = iBinder.getDoorsSheet(600006);

			workBook.getMainSave().setSaveMode(1);
			workBook.setFCFlag(27);
			if (!workBook.isBackground()) {
				workBook.setRefresh(false);
			}
			workBook.getAttrStyleManager().setLib(workBook.getSharedAttrLib());
			Vector<Worksheet> ss = workBook.getSheetVector();
			for (int i = 0; i < sheetNum; i++) {
				sheet = (Sheet) ss.elementAt(i);
				if (sheet == null) {
					continue;
				}
				iSheet = sheet.getAuxSheet();
				String name = (String) sheetName.elementAt(i);
				iSheet.setCellObjectForFC(201, 2, name);
				sheet.setName(name);
				String state = sheetState.elementAt(i);
				// Slot 201 field 4 takes 4 for hidden and 12 for veryHidden. Other states leave
				// the sheet visible.
				if ("hidden".equalsIgnoreCase(state)) {
					iSheet.setCellObjectForFC(201, 4, Integer.valueOf(4));
					sheet.setHide(true);
				} else if ("veryHidden".equalsIgnoreCase(state)) {
					iSheet.setCellObjectForFC(201, 4, Integer.valueOf(12));
				}
			}

			relationShip = ooxReader.getRelationships(ooxReader.mainPartName);

			readWorkBookXML(root);

			readWorkBook(withoutFont);

			if (isReadAll && isRC) {
				workBook.setDoorsUnit(0, 1, 6, true);
			}
			if (hasFormula) {
				workBook.setRefresh(true);
			}

			// When not reading everything, only the active tab is built first, by its sheetId, or
			// 0 if activeTab is out of range. That sheet is unhidden, and the row batch is raised
			// from 256 to 0xFFFF (65535).
			if (!isReadAll) {
				buildFilePart(activeTab >= 0 && activeTab < sheetId.size() ? Integer.valueOf(sheetId.get(activeTab))
						.intValue() : 0);
				if (sheet != null && sheet.isHide()) {
					sheet.setHide(false);
				}
				buildCount = 0;
				BREAK_ROW_COUNT = 0xFFFF;
			}

			workBook.recoverSSData(this);
			if (isReadAll) {
				Vector<Worksheet> sheets = workBook.getSheetVector();
				int size = sheets.size();
				for (int i = 0; i < size; i++) {
					Worksheet sheet = sheets.get(i);
					sheet.configRowHeightNoUndo(0, sheet.getMaxCellDataRow());
				}
			}
			processSmartArt();

		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void procssPotectedRangs(Element e) {
		if (e == null) {
			return;
		}
		List list = e.elements();
		if (list == null) {
			return;
		}
		Vector keys = new Vector();

		Element tempElement = null;
		// Elements are walked from last to first, so the names stored at slot 214 are in reverse
		// document order. A name is kept even when no password or hash gets registered for it.
		for (int i = list.size() - 1; i >= 0; i--) {
			tempElement = (Element) list.get(i);
			if (tempElement == null) {
				continue;
			}

			Name name = new Name();
			String tempString = tempElement.attributeValue("sqref");

			name.setFormula((Formula) FormulaParser2.parseFormula("=".concat(tempString), sheet, 0, 0));

			tempString = tempElement.attributeValue("name");
			name.setNameOnly(tempString);

			tempString = tempElement.attributeValue("password");
			if (tempString != null && tempString.length() > 0) {
				// The password is read as hex. The range is registered only when the value parses.
				int password = NumberUtil2.parseInt("0x" + tempString, -1);
				if (password != -1) {
					EditRangeGuard.registerEditRange(sheet, name, password);
				}
			} else {
				// Without a legacy password, a range is registered only when algorithmName and all
				// three hash fields are present.
				tempString = tempElement.attributeValue("algorithmName");
				if (tempString != null) {
					String hashValue = tempElement.attributeValue("hashValue");
					String saltValue = tempElement.attributeValue("saltValue");
					String spinCount = tempElement.attributeValue("spinCount");
					if (HtmlUtils.isNotEmpty(spinCount) && HtmlUtils.isNotEmpty(hashValue)
							&& HtmlUtils.isNotEmpty(saltValue)) {
						String[] si = { hashValue, saltValue, spinCount };
						EditRangeGuard.registerEditRange(sheet, name, si);
					}
				}
			}
			keys.add(name);
		}

		iSheet.setSingleRowObjectForFC(214, keys.toArray());
		keys.clear();
	}

	private Object[] ptgAboveaverage(Element ahl) {
		Object[] obj = new Object[10];
		String attribute;
		obj[1] = 0;
		attribute = ahl.attributeValue("aboveAverage");
		String stdDev = ahl.attributeValue("stdDev");
		String equal = ahl.attributeValue("equalAverage");
		// Only aboveAverage="0" means below average; a missing attribute counts as above. Base
		// codes are 13 below and 12 above, and stdDev 1, 2 or 3 raises them to 17/19/21 or
		// 16/18/20.
		if ("0".equalsIgnoreCase(attribute)) {
			if ("1".equalsIgnoreCase(stdDev)) {
				obj[2] = 17;
			} else if ("2".equalsIgnoreCase(stdDev)) {
				obj[2] = 19;
			} else if ("3".equalsIgnoreCase(stdDev)) {
				obj[2] = 21;
			} else {
				obj[2] = 13;
			}
			// equalAverage="1" overrides any stdDev choice, giving 15 below average or 14 above.
			if ("1".equalsIgnoreCase(equal)) {
				obj[2] = 15;
			}
		} else {
			if ("1".equalsIgnoreCase(stdDev)) {
				obj[2] = 16;
			} else if ("2".equalsIgnoreCase(stdDev)) {
				obj[2] = 18;
			} else if ("3".equalsIgnoreCase(stdDev)) {
				obj[2] = 20;
			} else {
				obj[2] = 12;
			}
			if ("1".equalsIgnoreCase(equal)) {
				obj[2] = 14;
			}
		}
		// Slot 1 is 0 and slot 8 is 6. The other slots stay null.
		obj[8] = 6;
		return obj;
	}

	
	/**
	 * Builds an 18-slot colour-scale style from the last colorScale child of the rule. Returns
	 * null when there is no content, no colorScale, or the colour count is not 2 or 3.
	 */
	private Object[] ptgColorScale(Element ruleEle){
        if(!ruleEle.hasContent()) return null;
        List<Element> elements = ruleEle.elements();
        int i, j = elements.size();
        Element colorScaleEle = null;
        
        for (i = j-1; i >= 0; i--) {
            colorScaleEle = elements.get(i);
            if("colorScale".equalsIgnoreCase(colorScaleEle.getName())) break;
            colorScaleEle = null;
        }
        
        if(colorScaleEle == null || !colorScaleEle.hasContent()) return null;
        elements = colorScaleEle.elements();
        j = elements.size();
        
        int colorCount = 0;
        Vector<Color> colorVount = new Vector<>();
        Color color;
        Vector<String> stypes = new Vector<>();
        Vector<String> sparams = new Vector<>();
        String name, stype, sparam;
        Element e;
        
        for (i = 0; i < j; i++) {
            e = elements.get(i);
            name = e.getName();
            if("color".equalsIgnoreCase(name)) {
                color = getColor(e);
                colorVount.add(color);
            } else if("cfvo".equalsIgnoreCase(name)) {
                stype = e.attributeValue("type");
                stypes.addElement(stype);
                sparam = e.attributeValue("val");
                sparams.addElement(sparam);
            }
        }
        
        colorCount = colorVount.size();
        // Colours and cfvo entries are collected separately and paired by position. There must be
        // at least as many cfvo as colours, or elementAt throws.
        if(colorCount < 2 || colorCount > 3) return null;
        
        Object[] style = new Object[18];
        stype = stypes.elementAt(0);
        sparam = sparams.elementAt(0);

        if("formula".equalsIgnoreCase(stype)) {
            style[1] = 1;
            style[2] = 0;
            // The text is prefixed with "=" so the parser takes it as a formula, not plain text.
            sparam = "=".concat(sparam);
        } else if("num".equalsIgnoreCase(stype)) {
            style[1] = 0;
            style[2] = 7;
        } else if("percent".equalsIgnoreCase(stype)) {
            style[1] = 8;
            style[2] = 7;
        } else if("percentile".equalsIgnoreCase(stype)) {
            style[1] = 9;
            style[2] = 7;
        } else {//min
            style[1] = 0;
            style[2] = 38;
        }
        style[3] = FormulaParser2.parse(sparam, sheet, 0, 0);
        style[5] = -1;
        
        color = colorVount.elementAt(0);
        // A null colour from getColor leaves the slot null.
        style[10] = (color == null ? null : color.getRGB());
        
        int cfIndex = 1;
        // Slot 8 tells two colours (0) from three (1). For two, slots 11-13 get fixed values and
        // slot 4 stays null.
        if(colorCount == 2){
            style[8] = 0;
            style[11] = 0;
            style[12] = 2;
            style[13] = 0;
            cfIndex = 1;
        }else{
            style[8] = 1;
            stype = stypes.elementAt(1);
            sparam = sparams.elementAt(1);

            if("formula".equalsIgnoreCase(stype)) {
                style[11] = 1;
                sparam = "=".concat(sparam);
            } else if("percent".equalsIgnoreCase(stype)) {
                style[11] = 8;
                style[12] = 2;
            } else if("percentile".equalsIgnoreCase(stype)) {
                style[11] = 9;
                style[12] = 2;
            } else {//num...
                style[11] = 0;
                style[12] = 2;
            }
            style[4] = FormulaParser2.parse(sparam, sheet, 0, 0);
            
            color = colorVount.elementAt(1);
            style[13] = (color == null ? null : color.getRGB());
            cfIndex = 2;
        }

        // The upper bound is the last pair, index 1 for two colours and 2 for three. With three
        // colours, cfvo 0 fills slots 1-3 and 10, cfvo 1 fills 11, 4 and 13, and cfvo 2 fills
        // 14-17.
        stype = stypes.elementAt(cfIndex);
        sparam = sparams.elementAt(cfIndex);

        if("formula".equalsIgnoreCase(stype)) {
            style[14] = 1;
            style[15] = 0;
            sparam = "=".concat(sparam);
        } else if("num".equalsIgnoreCase(stype)) {
            style[14] = 0;
            style[15] = 6;
        } else if("percent".equalsIgnoreCase(stype)) {
            style[14] = 8;
            style[15] = 6;
        } else if("percentile".equalsIgnoreCase(stype)) {
            style[14] = 9;
            style[15] = 6;
        } else {//max
            style[14] = 0;
            style[15] = 39;
        }
        
        style[16] = FormulaParser2.parse(sparam, sheet, 0, 0);
        color = colorVount.elementAt(cfIndex);
        style[17] = (color == null ? null : color.getRGB());
        
        return style;
    }

	
	/**
	 * Applies a dxf's font, border, number format and fill to attr. o is either a dxf id looked up
	 * in dxfsHash or the dxf element itself; any other type returns with attr unchanged.
	 */
	private void ptgConditionalFormat(Object o, DCellAttr attr, float[] borderAttr) {
        
        Element dxfEle = null;
        if(o instanceof String) dxfEle = dxfsHash.get(o);
        else if(o instanceof Element) dxfEle = (Element) o;
        else return;
        
        Element subEle = dxfEle.element("font");
        if(subEle != null && subEle.hasContent()) {
            List<Element> cons = subEle.content();
            int i, j = cons.size();
            String name, attrName = null;
            for(i = 0; i < j; i++) {
                subEle = cons.get(i);
                attrName = subEle.getName();

                if(attrName.equalsIgnoreCase("b")) {
                    if(subEle.attributeValue("val") != null) attr.isBold = false;
                    else {
                        attr.hasStyle = true;
                        attr.isBold = true;
                        attr.style |= 1;
                    }
                } else if(attrName.equalsIgnoreCase("i")) {
                    if(subEle.attributeValue("val") != null) attr.isItalic = false;
                    else {
                        attr.hasStyle = true;
                        attr.isItalic = true;
                        attr.style |= 2;
                    }
                } else if(attrName.equalsIgnoreCase("strike")) {
                    name = subEle.attributeValue("val");
                    // Strike applies when val is absent or true.
                    if(name == null || ValueParser.parseBoolean(name)) {
                        attr.hasDelLine = true;
                        attr.delLineType = 1;
                    }
                }

                // A missing val gives single underline (2) and "double" gives 3. Any other value
                // except "none" also gives 2, while "none" clears hasUType.
                if(attrName.equalsIgnoreCase("u")) {
                    attr.hasUType = true;
                    name = subEle.attributeValue("val");
                    if(name == null || !name.equalsIgnoreCase("none")) {
                        if(name != null && name.equalsIgnoreCase("double")) {
                            attr.underLineType = 3;
                        } else {
                            attr.underLineType = 2;
                        }
                    }  else {
                        attr.hasUType = false;
                    }
                }
                
                if(attrName.equalsIgnoreCase("color")) {
                    attr.hasFGround = true;
                    attr.fontColor = getColor(subEle);
                }
            }
            
            // This runs after the loop, so the underline takes the font colour whatever order u
            // and color appear in.
            if(attr.hasUType && attr.hasFGround) {
                attr.hasUColor = true;
                attr.underLineColor = attr.fontColor;
            }
        }
        
        subEle = dxfEle.element("border");
        if(subEle != null && subEle.hasContent()) {
            List<Element> cons = subEle.content();
            int i, j = cons.size();
            String name, attrName = null;
            for(i = 0; i < j; i++) {
                subEle = cons.get(i);
                attrName = subEle.getName();
                
                if(attrName == null) continue;
                
                if(attrName.equalsIgnoreCase("left")) {
                    name = subEle.attributeValue("style");
                    if(name != null) {
                        setBorderStyle(name, borderAttr);
                        // borderAttr is a scratch buffer, and setBorderStyle's result is read back
                        // as type at [0] and width at [1]. A negative type still marks the side
                        // present but records type -1 and reads no colour.
                        int type = (int) borderAttr[0];
                        attr.hasLeftB = true;
                        if(type >= 0) {
                            attr.lbType = (int) borderAttr[0];
                            attr.lbWidth = borderAttr[1];
                            attr.lbColor = getColor(subEle.element("color"));
                        } else {
                            attr.lbType = -1;
                        }
                    }
                } else if(attrName.equalsIgnoreCase("right")) {
                    name = subEle.attributeValue("style");
                    if(name != null) {
                        setBorderStyle(name, borderAttr);
                        int type = (int) borderAttr[0];
                        attr.hasRightB = true;
                        if(type >= 0) {
                            attr.rbType = (int) borderAttr[0];
                            attr.rbWidth = borderAttr[1];
                            attr.rbColor = getColor(subEle.element("color"));
                        } else {
                            attr.rbType = -1;
                        }
                    }
                } else if(attrName.equalsIgnoreCase("top")) {
                    name = subEle.attributeValue("style");
                    if(name != null) {
                        setBorderStyle(name, borderAttr);
                        int type = (int) borderAttr[0];
                        attr.hasTopB = true;
                        if(type >= 0) {
                            attr.tbType = (int) borderAttr[0];
                            attr.tbWidth = borderAttr[1];
                            attr.tbColor = getColor(subEle.element("color"));
                        } else {
                            attr.tbType = -1;
                        }
                    }
                } else if(attrName.equalsIgnoreCase("bottom")) {
                    name = subEle.attributeValue("style");
                    if(name != null) {
                        setBorderStyle(name, borderAttr);
                        int type = (int) borderAttr[0];
                        attr.hasBottomB = true;
                        if(type >= 0) {
                            attr.bbType = (int) borderAttr[0];
                            attr.bbWidth = borderAttr[1];
                            attr.bbColor = getColor(subEle.element("color"));
                        } else {
                            attr.bbType = -1;
                        }
                    }
                }
            }
        }
        
        subEle = dxfEle.element("numFmt");
        if(subEle != null) {
            String formatCode = subEle.attributeValue("formatCode");
            // Any exception from normalising or converting leaves "General", and hasNumber is
            // still set.
            String s = "General";
            try {
                formatCode = FontSizeUtils.normalizeFormat(formatCode);
                s = FontSizeUtils.convertFormat(formatCode, buffer);
            } catch (Exception e) {}
            
            attr.hasNumber = true;
            attr.numberFormat = s;
            attr.numberIndex = NumberFormatClassifier.detectNumberType(s);
        }
        
        subEle = dxfEle.element("fill");
        if(subEle != null) {
            Element fillEle = subEle.element("patternFill");
            
            // patternFill is preferred when both fill kinds are present.
            if(fillEle == null) fillEle = subEle.element("gradientFill");
            
            if(fillEle != null) {
                attr.hasFillEffect = true;
                attr.fillIndex = PresetPatternMapper.applyDefault(workBook.getSharedAttrLib(), 268435479, -1,
                        ooxReader, fillEle, null, null, null, -1);
            }
        }
    }

	
	/**
	 * Reads a data-bar rule into a style array and returns it, or returns null when the rule or
	 * its dataBar has no content. The array must have at least 25 slots. Slots 1 to 4 hold the
	 * bounds, slot 5 is -1 and slot 8 is 2.
	 */
	private Object[] ptgDataBar(Element ruleEle, Object[] style){
        if(!ruleEle.hasContent()) return null;
        List<Element> elements = ruleEle.elements();
        String name;
        Element e;
        Object[] tempStyle = style;
        Element dataBarEle = null;
        Element extEle;
        String guid = null;
        // The loop walks backwards and overwrites on each match, so the first dataBar in document
        // order wins. For extLst only the last ext and its last id child count.
        for (int i = elements.size() - 1; i >= 0; i--) {
            e = elements.get(i);
            name = e.getName();
            if("dataBar".equalsIgnoreCase(name)) {
                dataBarEle = e;
            }else if("extLst".equalsIgnoreCase(name)){
                if(e.hasContent()){
                    List<Element> children = e.content();
                    boolean extFound = false;
                    for (int j = children.size() - 1; j >= 0; j--) {
                        e = children.get(j);
                        if("ext".equalsIgnoreCase(e.getName())) {
                            extFound = true;
                            break;
                        }
                    }
                    if(extFound && e.hasContent()){
                        children = e.content();
                        for (int j = children.size() - 1; j >= 0; j--) {
                            extEle = children.get(j);
                            if("id".equalsIgnoreCase(extEle.getName())) {
                                guid = extEle.getText();
                                // When this id was seen before, the stored array replaces the
                                // passed style. The writes below then update that earlier array
                                // and leave style untouched.
                                if(cfMap.get(guid) != null) tempStyle = cfMap.get(guid);
                                break;
                            }
                        }
                    }
                }
            }
        }
        if(dataBarEle == null || !dataBarEle.hasContent()) return null;
        elements = dataBarEle.content();
        
        int cfIndex = 0;
        String s;
        Color color = null, nativeColor = null, axisColor = null, bdColor = null, negBdColor = null;
        String[] stypes = new String[2];
        String[] sparams = new String[2];
        
        // cfvo children are walked from last to first and only the first two met are kept. With
        // more than two cfvo, the last two in document order are used and index 0 takes the upper
        // bound.
        for (int i= elements.size() - 1; i >= 0; i--) {
            e = elements.get(i);
            name = e.getName();
            if("cfvo".equalsIgnoreCase(name)) {
                if(cfIndex > 1) continue;
                stypes[cfIndex] = e.attributeValue("type");
                sparams[cfIndex] = e.attributeValue("val");
                // When the val attribute is missing, the value is read from an f child. The loop
                // runs backwards with no break, so the first f in document order wins.
                if(sparams[cfIndex] == null){
                    if(e.hasContent()){
                        List<Element> children = e.content();
                        for (int j = children.size() - 1; j >= 0; j--) {
                            extEle = children.get(j);
                            if("f".equalsIgnoreCase(extEle.getName())) 
                                sparams[cfIndex] = extEle.getText();
                        }
                    }
                }
                cfIndex++;
            } else if("negativeFillColor".equalsIgnoreCase(name)){
                nativeColor = getColor(e);
            } else if("axisColor".equalsIgnoreCase(name)){
                axisColor = getColor(e);
            } else if("color".equalsIgnoreCase(name)){
                color = getColor(e);
            } else if("borderColor".equalsIgnoreCase(name)){
                bdColor = getColor(e);
            } else if("negativeBorderColor".equalsIgnoreCase(name)){
                negBdColor = getColor(e);
            }
        }
        
        // cfvo entries were read in reverse, so index 1 holds the lower bound
        cfIndex = 1;

        // With fewer than two cfvo this type and value stay null, so the bound takes code 40.
        s = stypes[cfIndex];
        name = sparams[cfIndex];
        if("min".equalsIgnoreCase(s)) {
            tempStyle[1] = 0;
            tempStyle[2] = 38;
        } else if("formula".equalsIgnoreCase(s)) {
            tempStyle[1] = 1;
            name = "=" + name;
        } else if("percent".equalsIgnoreCase(s)) {
            tempStyle[1] = 8;
        } else if("percentile".equalsIgnoreCase(s)) {
            tempStyle[1] = 9;
        } else if("num".equalsIgnoreCase(s)) {
            tempStyle[1] = 0;
        } else {
            tempStyle[1] = 40;
        }
        if(!"min".equalsIgnoreCase(s)) {
            tempStyle[2] = 7;
        }
        tempStyle[3] = FormulaParser2.parse(name, sheet, 0, 0);
        
        tempStyle[8] = 2;
        cfIndex = 0;

        s = stypes[cfIndex];
        name = sparams[cfIndex];
        if("max".equalsIgnoreCase(s)) {
            tempStyle[10] = 0;
            tempStyle[11] = 39;
        } else if("formula".equalsIgnoreCase(s)) {
            tempStyle[10] = 1;
            name = "=" + name;
        } else if("percent".equalsIgnoreCase(s)) {
            tempStyle[10] = 8;
        } else if("percentile".equalsIgnoreCase(s)) {
            tempStyle[10] = 9;
        } else if("num".equalsIgnoreCase(s)) {
            tempStyle[10] = 0;
        } else {
            tempStyle[10] = 40;
        }
        if(!"max".equalsIgnoreCase(s)) {
            tempStyle[11] = 6;
        }
        tempStyle[4] = FormulaParser2.parse(name, sheet, 0, 0);
        
        tempStyle[5] = -1;
        
        s = dataBarEle.attributeValue("showValue");
        // Slots 12 to 24 hold display options. Slot 12 is filled only when empty, so a reused
        // array keeps its earlier showValue. "0" gives 0 and anything else, absent included, gives
        // 1.
        int cfIdx = 11;
        cfIdx += 1;
        if(tempStyle[cfIdx] == null) {
            if(s != null && "0".equalsIgnoreCase(s)) tempStyle[cfIdx] = 0;
            else tempStyle[cfIdx] = 1;
            
        }
        
        tempStyle[cfIdx+1] = (!"0".equalsIgnoreCase(dataBarEle.attributeValue("gradient")) ? 1 : 0);
        
        // Fill, negative fill and axis colours are written only when present, so on a reused array
        // an earlier colour stays.
        if(color != null) tempStyle[cfIdx+2] = color.getRGB();
        
        tempStyle[cfIdx+3] = ("1".equalsIgnoreCase(dataBarEle.attributeValue("border")) ? 1 : 0);
        
        // Border and negative border colours fall back to black when absent.
        if(bdColor != null) tempStyle[cfIdx+4] = bdColor.getRGB();
        else tempStyle[cfIdx+4] = Color.BLACK.getRGB();
        
        int dn = 0;
        s = dataBarEle.attributeValue("direction");
        if("leftToRight".equalsIgnoreCase(s)) dn = 1;
        else if("rightToLeft".equalsIgnoreCase(s)) dn = 2;
        
        tempStyle[cfIdx+5] = dn;
        if(nativeColor != null) tempStyle[cfIdx+6] = nativeColor.getRGB();
        if(negBdColor != null) tempStyle[cfIdx+7] = negBdColor.getRGB();
        else tempStyle[cfIdx+7] = Color.BLACK.getRGB();

        s = dataBarEle.attributeValue("axisPosition");
        int axNum = 0;
        if("middle".equalsIgnoreCase(s)) axNum = 1;
        else if("none".equalsIgnoreCase(s)) axNum = 2;
        
        tempStyle[cfIdx+8] = axNum;
        if(axisColor != null) tempStyle[cfIdx+9] = axisColor.getRGB();
        // This is true exactly when no negativeBorderColor child was found.
        tempStyle[cfIdx+10] = negBdColor == null;
        tempStyle[cfIdx+11] = ("1".equalsIgnoreCase(dataBarEle.attributeValue("negativeBarColorSameAsPositive")));
        tempStyle[cfIdx+12] = 0;
        
        // Storing under the id lets a later rule with the same id in an extLst update this same
        // array.
        if(guid != null) cfMap.put(guid, tempStyle);
        return tempStyle;
    }

	/**
	 * ext entries and their children are walked from last to first, so entries are handed on in
	 * reverse document order. Each conditionalFormatting passes through readCondfmt and then
	 * readDataCondfmt with the same condFmts list.
	 */
	private void ptgExtLst(Element extlstEle, IntList condFmts, IntList validityFmts) {
        List<Element> exts = extlstEle.elements();
        if(exts == null) return;
        Element ext, sub;
        List<Element> lts2;
        String localName = null;
        lts2 = exts;
        int i, j;
        for (i = lts2.size() - 1; i >= 0; i--) {
            ext = lts2.get(i);
            localName = ext.getName();
            if(!"ext".equalsIgnoreCase(localName)) continue;
            exts = ext.elements();
            if(exts == null) return;
            for (j = exts.size() - 1; j >= 0; j--) {
                sub = exts.get(j);
                localName = sub.getName();
                if("conditionalFormattings".equalsIgnoreCase(localName)) {
                    List<Element> cond = sub.elements();
                    if(cond == null) return;
                    for(int k = cond.size() - 1; k >= 0; k--) {
                        Element eCond = cond.get(k);
                        localName = eCond.getName();
                        if(!"conditionalFormatting".equalsIgnoreCase(localName)) continue;
                        readCondfmt(eCond, condFmts);
                        readDataCondfmt(eCond, condFmts);
                    }
                } else if("dataValidations".equalsIgnoreCase(localName)) {
                    readDV(sub, validityFmts);
                }
            }
        }
    }

	
	/**
	 * Matching is case-insensitive, and a null type also gets 3.
	 */
	private int ptgIconIndex(String type) {
        // icon sets not listed here map to index 3
        int cfIndex = 3;
        if("3Arrows".equalsIgnoreCase(type)) {
            cfIndex = 0;
        } else if("3ArrowsGray".equalsIgnoreCase(type)) {
            cfIndex = 1;
        } else if("3Flags".equalsIgnoreCase(type)) {
            cfIndex = 2;
        } else if("3TrafficLights2".equalsIgnoreCase(type)) {
            cfIndex = 4;
        } else if("3Signs".equalsIgnoreCase(type)) {
            cfIndex = 5;
        } else if("3Symbols".equalsIgnoreCase(type)) {
            cfIndex = 6;
        } else if("3Symbols2".equalsIgnoreCase(type)) {
            cfIndex = 7;
        } else if("3Stars".equalsIgnoreCase(type)) {
            cfIndex = 8;
        } else if("3Triangles".equalsIgnoreCase(type)) {
            cfIndex = 9;
        } else if("4Arrows".equalsIgnoreCase(type)) {
            cfIndex = 10;
        } else if("4ArrowsGray".equalsIgnoreCase(type)) {
            cfIndex = 11;
        } else if("4RedToBlack".equalsIgnoreCase(type)) {
            cfIndex = 12;
        } else if("4Rating".equalsIgnoreCase(type)) {
            cfIndex = 13;
        } else if("4TrafficLights".equalsIgnoreCase(type)) {
            cfIndex = 14;
        } else if("5Arrows".equalsIgnoreCase(type)) {
            cfIndex = 15;
        } else if("5ArrowsGray".equalsIgnoreCase(type)) {
            cfIndex = 16;
        } else if("5Rating".equalsIgnoreCase(type)) {
            cfIndex = 17;
        } else if("5Quarters".equalsIgnoreCase(type)) {
            cfIndex = 18;
        } else if("5Boxes".equalsIgnoreCase(type)) {
            cfIndex = 19;
        }
        return cfIndex;
    }

	
	/**
	 * Parses up to two formula children into slots 3 and 4. The slot follows the child's position,
	 * so only the first two children are looked at. Returns null for a rule without content, else
	 * a list that gets one clone per formula only when more than one range is given.
	 */
	private ArrayList<SheetFormula[]> ptgFormula(Element ruleEle, Object[] style,  boolean colorScale, BasicRange[] range) {
        if(!ruleEle.hasContent()) return null;
        List<Element> elements = ruleEle.content();
        ArrayList<SheetFormula[]> arrayList = new ArrayList<SheetFormula[]>();
        for(int i = 0, j = elements.size(); i < j && i < 2; i++) {
            ruleEle = (Element) elements.get(i);
            String name = ruleEle.getName();
            if(!(name == "formula")) continue;
            String formulaText = ruleEle.getText();
            if(colorScale) {
                String errf = processErroStr(formulaText);
                // On the colour-scale path the text always gets "=" after processErroStr.
                style[i+3] = FormulaParser2.parse("=".concat(errf), sheet, 0, 0);
                if (range != null && range.length >1 && style[i+3] instanceof Formula)
                    arrayList.add(FormulaUtil.cloneForRanges((Formula)(style[i+3]), range));
            } else {
            	// Here the raw text is parsed first. A String result means it was not taken as a
            	// formula, so it is parsed again with "=".
            	style[i+3] = FormulaParser2.parse(formulaText, sheet, 0, 0);
                if(style[i+3] instanceof String){
                    style[i+3] = FormulaParser2.parse("=".concat(formulaText), sheet, 0, 0);
                }else if (range != null && range.length >1 && style[i+3] instanceof Formula)
                	arrayList.add(FormulaUtil.cloneForRanges((Formula)(style[i+3]), range));
            }
        }
        return arrayList;
    }

	/**
	 * With no range, the list of clones stays empty and is dropped.
	 */
	private void ptgFormula(Element ruleEle, Object[] style,  boolean colorScale) {
		ptgFormula(ruleEle, style, colorScale, null);
	}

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

	
	/**
	 * Reads <autoFilter> into row objects on iSheet and returns the id of the whole filter. It
	 * returns -1 when the ref is missing, out of bounds or gives no range.
	 */
	private int readAutoFilter(Element e) {
		
		Boolean booleanFalse = Boolean.FALSE;
		Boolean booleanTrue = Boolean.TRUE;
		int i, j, k, m;

		String val = e.attributeValue("ref");
		if(val == null) return -1; 
		else {
			int[] ref = getRef(val)[0];
			// A ref past 16383 in slots 0 and 2, or past 65535 in slots 1 and 3, gives -1 and no
			// filter is stored.
			if(ref[0] > 16383 || ref[1] > 65535 || ref[2] > 16383 || ref[3] >65535) {
				return -1;
			}
		}
		
		Object[] par = new Object[6];
		BasicRange range = processMultiRange(val)[0];
		if(range == null) {
			return -1;
		}
		
		par[0] = range;

		int columnCount = range.c1() - range.c0() + 1;
		if (columnCount > 200) { 
			// At most 200 columns keep their own filters. A filterColumn whose colId lies past
			// that is skipped at the check below.
			par[0] = new BasicRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getStartColumn() + 199);
			columnCount = 200;
		}
			
		int[] filterRowIds = new int[columnCount];
		String[] cr;
		List l = e.elements();
		int colId;
		Object[] temPar;		//每个col过滤器的参数不同
		int[] filter = new int[columnCount];		//存放每个col过滤器的类型
		Element curr;
		String temS;
		
		int[] sortSign = new int[columnCount];						//记录每一列的升降序
		
		for(i=0; i<columnCount; i++) {
			sortSign[i] = -1;
		}
		
		if(l != null) {
			int size = l.size();
			for(k=0; k<size; k++) {
				// A fresh parameter array per child keeps one column's settings from leaking into
				// the next. Slots 3/4 and 6/7 hold the two custom conditions, 12 the listed
				// values, 18 the colour attr index.
				temPar = new Object[]{
						booleanFalse, 10, booleanFalse, 1, null, booleanFalse, 0, null, 
						booleanFalse, 0, booleanFalse, booleanFalse, null, null, null,
						null, null, null, null
					};
				curr = (Element)l.get(k);
				if(curr != null) {
					String tem = curr.getName();
					if (tem.equalsIgnoreCase("sortState")) {			//排序
						List sortState = curr.elements();
						if(sortState != null) {
							int sortSize = sortState.size();
							for (i = 0; i < sortSize; i++) {
								curr = (Element)sortState.get(i);
								if(curr != null) {
									tem = curr.getName();
									if(tem.equalsIgnoreCase("sortCondition")) {
										int sign = -1;
										val = curr.attributeValue("ascending");
										if ( val != null) {
											sign = 0;
										}
										val = curr.attributeValue("descending");
										if (val != null){
											sign = 1;
										}
										// Every column gets the sign of the last sortCondition
										// read. When both attributes are present, descending (1)
										// wins over ascending (0).
										for(m=0; m<columnCount; m++) {
											sortSign[m] = sign;
										}
									}
								}
							}
						}
					}
					if(tem.equalsIgnoreCase("filterColumn")) {
						List col = curr.elements();
						if(col != null) {
							// A missing or non-numeric colId throws NumberFormatException out of
							// this method.
							colId = Integer.parseInt(curr.attributeValue("colId"));		//该过滤器独立处理的列，记录最后确定的filter中
							if(colId < 0 || colId >= columnCount) {
								continue;
							}
							int colSize = col.size();
							for(i =0 ; i< colSize; i++) {
								Element currCol = (Element)col.get(i);
								if(currCol != null) {
									String tempCol = currCol.getName();
									if(tempCol.equalsIgnoreCase("filters")) {	
										temS = currCol.attributeValue("blank");
										if(temS != null) {
											temPar[11] = booleanTrue;
											filter[colId] = 8;
										}
										List conditions = currCol.elements();
										if(conditions != null && conditions.size() > 0) {
											int conSize = conditions.size();
											// The array is sized to all children, so slots for
											// children not named "filter" stay null.
											cr = new String[conSize];
											for(j=0; j<conSize; j++) {
												Element filterCurr = (Element)conditions.get(j);
												if(filterCurr != null) {
													tempCol = filterCurr.getName();
													if("filter".equalsIgnoreCase(tempCol)) {
														cr[j] = (String)filterCurr.attributeValue("val");
														filter[colId] = 10;
													}
												}
											}
											temPar[12] = cr;
										}
									} else if(tempCol.equalsIgnoreCase("top10")) {
										int judgeMax = 1;
										int judgeType = 0;
										temPar[1] = Integer.parseInt(currCol.attributeValue("val"));	//与之比较的值
										temPar[4] = ""; 
										temPar[7] = "";
										// Only the presence of percent and top is tested, not
										// their value. The four pairs below map to 5 (bottom
										// count), 2 (top count), 6 (bottom percent) and 3 (top
										// percent).
										if(currCol.attribute("percent") != null) 
											judgeMax = 1;
										else 
											judgeMax = 0;								//judgeMax = 1表示按百分比取值
										if(currCol.attribute("top") != null) 
											judgeType = 0;
										else 
											judgeType = 1;								//judgeType = 0表示取最大的项，judgeType = 1表示取最小的项
										if((judgeType == 1 && judgeMax == 0)) {
											temPar[0] = booleanFalse;
											temPar[2] = booleanFalse;
											filter[colId] = 5;
											
										} else if((judgeType == 0 && judgeMax == 0)) {
											temPar[0] = booleanTrue;
											temPar[2] = booleanFalse;
											filter[colId] = 2;
											
										} else if((judgeType == 1 && judgeMax == 1)) {
											temPar[0] = booleanFalse;
											temPar[2] = booleanTrue;
											filter[colId] = 6;
											
										} else if((judgeType == 0 && judgeMax == 1)){
											temPar[0] = booleanTrue;
											temPar[2] = booleanTrue;
											filter[colId] = 3;
											
										}
									} else if(tempCol.equalsIgnoreCase("customFilters")) {
										val = currCol.attributeValue("and");
										if(val == null) {
											val = "";
										}
										if(ValueParser.parseBoolean(val)) {
											temPar[5] = booleanTrue;
											filter[colId] = 4;
										} else {
											temPar[5] = booleanFalse;
											filter[colId] = 1;
										}
										List customFiltersl = currCol.elements();
										if(customFiltersl != null) {
											int customSize = customFiltersl.size();
											for(j=0; j<customSize; j++) {
												int jugeSym = 0;
												int jugeMatch = 0;
												Element customCurr = (Element)customFiltersl.get(j);
												if(customCurr != null) {
													String targetValue = customCurr.attributeValue("val");
													if(customCurr.attributeValue("operator") != null) {
														val = customCurr.attributeValue("operator");
													
														// A value whose hash is 32, which a single space
														// has, with notEqual is read as "hide blanks" and
														// turns this column into type 9.
														if(val.equalsIgnoreCase("notEqual") && targetValue.hashCode() == 32) {
															filter[colId] = 9;			//去除空白项
														}
													} else {
														val = "";
													}
													jugeSym = opchange(val);

													boolean startsWithStar = targetValue.startsWith("*");
													boolean endsWithStar = targetValue.endsWith("*");

													// "**" becomes "*" with match 0. "*ab*" gives "ab"
													// with 3, "ab*" gives "ab" with 1, and "*ab" gives
													// "ab" with 2. A lone "*" is kept unchanged.
													if(startsWithStar || endsWithStar) {
														if("**".equals(targetValue)) {
															targetValue = "*";
														} else if(targetValue != null && targetValue.length()>1) {
															if(startsWithStar && endsWithStar) {
																targetValue = targetValue.substring(1, targetValue.length()-1);
																jugeMatch = 3;
															} else if(endsWithStar) {
																targetValue = targetValue.substring(0, targetValue.length() - 1);
																jugeMatch = 1;		//匹配字符串前部分
															} else if(startsWithStar) {
																targetValue = targetValue.substring(1, targetValue.length());
																jugeMatch = 2;		//匹配字符串后部分
															}
														}
													}
													// Only the first two custom conditions are kept. The
													// break ignores any after the second.
													if(j<1) {
														temPar[3] = judgeSign(jugeSym, jugeMatch);
														temPar[4] = targetValue;
														temPar[7] = "";
													} else {
														temPar[6] = judgeSign(jugeSym, jugeMatch);
														temPar[7] = targetValue;
														break;
													}
												}
											}
										}
									} else if(tempCol.equalsIgnoreCase("colorFilter")) {
										val = currCol.attributeValue("dxfId");
										if(val != null) {
											temPar[4] = ""; 
											temPar[7] = "";
											DCellAttr dca = new DCellAttr();
											processFillFormat(dxfsHash.get(val), dca);
											temPar[18] = libSet.getAttrIndex2(dca);
											if(currCol.attributeValue("cellColor") != null) {
												Element customfilter = (Element)dxfsHash.get(val).element("fill").elements().get(0);
												customfilter = (Element)customfilter.elements().get(0);
												if(customfilter == null) {
													continue;
												}
												val = customfilter.attributeValue("auto");
												if(val != null) {
													filter[colId] = 12;
													temPar[10] = booleanTrue;
												} else {
													val = customfilter.attributeValue("rgb");
													if(val != null) {
														filter[colId] = 12;
														// rgb is ARGB hex, so the first two digits are
														// dropped. For example "FFFF0000" becomes "FF0000".
														temS = val.substring(2, 2 + 6);
														val = null;
														temPar[9] = CellAttrUtil.parseColor(temS).getRGB();
													}
												}
											} else if(currCol.attributeValue("indexed") != null) {
												filter[colId] = 11;
												temPar[8] = booleanTrue;
												temPar[10] = booleanTrue;
											} else {
												temPar[8] = booleanTrue;
												if(dxfsHash.get(val) != null && dxfsHash.get(val).element("fill") != null) {
													List fillLayer = dxfsHash.get(val).element("fill").elements();
													int fillSize;
													if(fillLayer != null) {
														fillSize = fillLayer.size();
														for(int n=0; n<fillSize; n++) {
															Node temNode = (Node)fillLayer.get(n);
															if(temNode.getName().endsWith("Fill")) {
																temPar[9] = PresetPatternMapper.applyDefault(workBook.getSharedAttrLib(), 268435479, - 1, ooxReader, (Element)temNode, null, null, null, - 1);
																break;
															} else if(n == fillSize - 1) {
																temPar[9] = -1;
															}
														}
													}
												}
												filter[colId] = 11;
											}
										}
									}
								}
							}
							// A positive row id marks the column as set. Columns without one get
							// the default parameters at the loop below.
							filterRowIds[colId] = iSheet.setSingleRowObject(temPar);			//根据不同colId存入临时自动筛选的列
						}
					}
				}
			}
		}
		
		// This one array is shared by every column that has no filter of its own.
		Object[] parS = new Object[]{booleanFalse, 10, booleanFalse, 1, null, booleanFalse, 0, null, 
				booleanFalse, 0, booleanFalse};
		
		for(i=0; i<columnCount; i++) {
			if(filterRowIds[i] <= 0) {
				filter[i] = 0;
				filterRowIds[i] = iSheet.setSingleRowObject(parS);		//空的过滤器
			}
		}
		
		par[1] = filter;
		par[2] = filterRowIds;
		par[5] = sortSign;

		// Ids are recorded per sheet (curIndex) so the filters already on each sheet can be found
		// later.
		if(filterRows[curIndex] == null) {
			filterRows[curIndex] = new IntList();
		}
		int id = iSheet.setSingleRowObject(par);
		filterRows[curIndex].add(id);
		return id;
	}

		

	/**
	 * Only <brk> elements with a non-empty id count. Nothing is stored when none are found.
	 */
	private void readBreakPage(Element root, boolean isHorizontal) {
		if(root == null) {
			return;
		}
		
		List l = root.elements();
		
		if(l == null) {
			return;
		}
		
		IntList il = new IntList();
		int len, i;
		len = l.size();
		Element element;
		Node curr;
		String temS;
		for(i=0; i<len; i++) {
			curr = (Node)l.get(i);
			if(1 == curr.getNodeType()) {
				element = (Element)curr;
				String tem = element.getName();
				if("brk".equalsIgnoreCase(tem)) {
					temS = element.attributeValue("id");
					if(temS != null && temS.length() > 0) {
						il.add(NumberUtil2.toInt(temS));
					}		
				}
			}
		}
		if(il.size() == 0) {
			return;
		}
		if(!isHorizontal)
			iSheet.setCellObjectForFC(201, 33, il.toArray());
		else
			iSheet.setCellObjectForFC(201, 32, il.toArray());
	}

	/**
	 * calcMode maps to 0 for auto or absent, 1 for manual and 2 for autoNoTable.
	 */
	private void readCalcPr(Element root) {
		String tem = root.attributeValue("fullPrecision");
		if("0".equalsIgnoreCase(tem)) {
			iBinder.setDoorsUnit(600001, 10, 2, Boolean.TRUE);
		}
		
		tem = root.attributeValue("calcMode");
		int autoNoTable = 2;
		int m = 0;
		if("autoNoTable".equalsIgnoreCase(tem)) {
			m = autoNoTable;
		} else if("manual".equalsIgnoreCase(tem)) {
			m = 1;
		}
		
		workBook.setDoorsUnit(0, 1, 7, m);
		
		tem = root.attributeValue("calcOnSave");
		if("0".equalsIgnoreCase(tem)) {
			SheetOptions.setFreezePanes(false);
		}
		
		// refMode : "A1"表示以A1引用,"R1C1"表示行列引用
		tem = root.attributeValue("refMode");
		// isRC is only set here, never cleared.
		if("R1C1".equalsIgnoreCase(tem)) {
			isRC = true;
		}
		
		Object fixedScreen = Boolean.FALSE;
		workBook.setDoorsUnit(0, 1, 6, fixedScreen);
	}

	private void readCell(Element temp) {

		// Cells with no content and at most one attribute, usually just r, carry nothing to store.
		if(temp == null || (!temp.hasContent() && temp.attributeCount() <= 1)) {
			return;
		}		
		
		address = parseAddress(temp.attributeValue("r"));
		if(address == null) {
			return;
		}
		
		int m = address.startRow;
		int k = address.startCol;
		Object ob = null;
		String tem;
		// A cell with <f> never takes its value from <v> directly. The formula branch reads <v> as
		// the cached result instead.
		int f = temp.element("f") == null ? 0 : 1;

		int i;
		String tempS = temp.attributeValue("s");		//样式的id编号
		// Style index rule: no s, or an s past dcaIndex, gives -2. An unparsable s gives -1.
		// Otherwise s is mapped through dcaIndex when that exists. Any negative value means no
		// style.
		int s = NumberUtil2.parseInt(tempS, -1);			//样式索引值
		if(tempS == null || (dcaIndex != null && s >= dcaIndex.length)) {
			s = -2;
		} else if(dcaIndex != null && s >= 0){
			s = dcaIndex[s];
		}
		
		// When a formula already covers this cell, only its cached value from <v> is set. The
		// cell's own <f> is not parsed here.
		Formula ofc = getFormula(m, k);
		if(ofc != null) {		//取得公式
		
			List l = temp.content();
			
			if(l != null) {
				String cellType = temp.attributeValue("t");
				int size = l.size();
				for(i=0; i<size; i++) {
					Node curr = (Node)l.get(i);
					Element el;
					if(1 == curr.getNodeType()) {
						el = (Element)curr;
						String tagName = el.getName();
						if("v".equalsIgnoreCase(tagName)&&f == 0) {
							if(cellType == null || "n".equalsIgnoreCase(cellType)) {
								double df = NumberUtil2.parseDouble(el.getText(), 0.0D);
								long whole = (long)df;
								ob = df == whole ? (double)Long.valueOf(whole) : Double.valueOf(df);
							} else if("str".equalsIgnoreCase(cellType)) {
								ob = el.getText();
							} else if("e".equalsIgnoreCase(cellType)) {
								ob = getErrorFormula(el.getText());
							} else if("b".equalsIgnoreCase(cellType)) {
								tem = el.getText();
								ob = NumberUtil2.toInt(tem) != 0;
							}
						}
					}
				}
			}
			
			if(ob != null) {
				ofc.setValue(ob);
				CellModel o = sheet.getCell(m, k);
				CellModel cell;
				if(s>=0) {
					if(o == null) {
						cell = CellFactory.createCell(ofc, s);
					} else {
						cell = o.setCell(ofc, s);
					}
				} else {
					if(o == null) {
						cell = CellFactory.createPlainCell(ofc);
					} else {
						cell = o.setCellValue(ofc);
					}
				}
				
				sheet.setCellForRead(m, k, cell);
			}
			return;
		}
			
		List l = temp.content();
		
		if(l == null) {
			// One FormattedCell per style index is cached and shared by every later blank cell
			// with that style. An existing cell is only restyled, not cached.
			FormattedCell c = (FormattedCell)blankTable.get(s);
			if(c == null) {
				c = (FormattedCell)sheet.getCell(m, k);
				if(c == null) {
					c = new FormattedCell(s, true);
					blankTable.put(s, c);
				} else {
					c.setAttrIndex(s);
				}
			
			}
			sheet.setCellForRead(m, k, c);
		} else {
			String cellType = temp.attributeValue("t");
			int size = l.size();
			for(i=0; i<size; i++) {
				Node curr = (Node)l.get(i);
				Element el;
				if(1 == curr.getNodeType()) {
					el = (Element)curr;
					String tagName = el.getName();
					if("v".equalsIgnoreCase(tagName) && f == 0 && !contains(m, k)) {
						if(cellType == null || "n".equalsIgnoreCase(cellType)) {
							double df = NumberUtil2.parseDouble(el.getText(), 0.0D);
							long whole = (long)df;
							ob = df == whole ? (double)Long.valueOf(whole) : Double.valueOf(df);
							// The first 128 cells made by CellFactory go straight into the sheet.
							// Numbers after that are queued in cellData instead.
							if(CellFactory.getCreatedCount() < 128) {
								CellModel o = sheet.getCell(m, k);
								CellModel cell;
								if(o == null) {
									cell = CellFactory.createCell(ob, s);
								} else {
									cell = o.setCell(ob, s);
								}
								sheet.setCellForRead(m, k, cell);
							} else {
								cellData.setFormattedValue(m, k, ob, s);
							}
						} else if("s".equalsIgnoreCase(cellType)) {
							// A negative or unparsable shared-string index leaves the cell
							// unwritten.
							int sstId = NumberUtil2.parseInt(el.getText(), -1);
							if(sstId>-1)
								readString(m, k, s, sstId);
						} else if("str".equalsIgnoreCase(cellType)) {
							CellModel o = sheet.getCell(m, k);
							CellModel cell;
							if(o != null) {
								ob = el.getText();
								cell = o.setCell(ob, s);
							} else {
								ob = el.getText();
								cell = CellFactory.createCell(ob, s);
							}
							sheet.setCellForRead(m, k, cell);
						}else if("e".equalsIgnoreCase(cellType)) {
							CellModel o = sheet.getCell(m, k);
							CellModel cell;
							if(o != null) {
								ob = getErrorFormula(el.getText());
								cell = o.setCell(ob, s);
							} else {
								ob = getErrorFormula(el.getText());
								cell = CellFactory.createCell(ob, s);
							}
							sheet.setCellForRead(m, k, cell);
						}else if("b".equalsIgnoreCase(cellType)) {
							CellModel o = sheet.getCell(m, k);
							CellModel cell;
							if(o != null) {
								tem = el.getText();
								ob = NumberUtil2.toInt(tem) != 0;
								cell = o.setCell(ob, s);
							} else {
								tem = el.getText();
								ob = NumberUtil2.toInt(tem) != 0;
								cell = CellFactory.createCell(ob, s);
							}
							sheet.setCellForRead(m, k, cell);	
						}
						
					} else if("f".equalsIgnoreCase(tagName)) {
						if(!hasFormula) {
							hasFormula = true;
						}
						
						tem = null;
						if(temp.element("v") != null) {
							if(cellType != null && "s".equalsIgnoreCase(cellType)) {
								String ss = temp.element("v").getText();
								int id = NumberUtil2.parseInt(ss, -1);
								String value = null;
								// The cached value of a formula with a string result is looked up
								// in sst when the index is in range. Otherwise the raw text is
								// used.
								if(id > -1 && sst != null && sst.length > id) {
									value = sst[id].toString();
								} else {
									value = temp.element("v").getText();
								}
								tem = value;
							} else if(cellType != null && "b".equalsIgnoreCase(cellType)) {
								tem = String.valueOf(NumberUtil2.toInt(temp.element("v").getText()) != 0);
							} else {
								tem = getConvertStr(temp.element("v").getText());
							}
						}
						
						Element eStr = el;	//获取当前读取的el
						boolean isInstant = false;
						// Only the presence of ca is tested. It marks the sheet as having volatile
						// functions and the formula for recalculation, with flag bit 14.
						String typeStr = eStr.attributeValue("ca");
						if(typeStr != null) {
							isInstant = true;
							if(!sheet.hasInstantFuntion()) {
								sheet.setInstantFuntionFlag(true);
							}
						}
						
						typeStr = el.attributeValue("t");
						if("dataTable".equals(typeStr)) {
							processTableFormula(eStr);
							sheet.setAttrIndex(m, k, s, 2);
							continue;
						} else if("shared".equals(typeStr)&&el.attributeValue("ref")!=null) {
							readShareFormula(eStr, tem, m, k, s, cellType);
							continue;
						} else if("shared".equals(typeStr)&&el.attributeValue("ref")==null) {
							processShareFormula(eStr, tem, m, k, s, isInstant, cellType);
							continue;
						} else {
							tempS = getFormulaString(el.getText());
							// Only the first "_xlfn." prefix is removed, and replaceFirst reads
							// its pattern as a regex. For example "_xlfn.CONCAT(A1)" becomes
							// "CONCAT(A1)".
							tempS = tempS.replaceFirst("_xlfn.", "");
							boolean isArray = "array".equals(typeStr);
							typeStr = "=".concat(transformFormulaString(tempS));
							Object parsed = isArray ? FormulaParser2.parseArrayFormula(typeStr, sheet, m, k, (short) 2) : FormulaParser2.parseFormula(typeStr, sheet, m, k);
							if(parsed instanceof Formula) {
								((Formula)parsed).setValue(cellType != null && "str".equalsIgnoreCase(cellType) ? tem : sheet.parse(tem, m, k));
								if("array".equals(typeStr = el.attributeValue("t"))) {
									processArrayFormula(el.attributeValue("ref"), (Formula)parsed);
								}
								if(isInstant) {
									((Formula)parsed).setNeedCalculate(true);
									((Formula)parsed).setFlag(true, 1<<14);
								}
								CellModel o = sheet.getCell(m, k);
								CellModel cell;
								if(o == null) {
									cell = CellFactory.createCell(parsed, s);
								} else {
									cell = o.setCell(parsed, s);
								}
								
								sheet.setCellForRead(m, k, cell);
							}
							// A String result means the formula text was not parsed. The cell then
							// keeps the cached value, stored as a number when it parses as one.
							if(parsed instanceof String) {
								ob = tem;
								double d = NumberUtil2.parseDouble(tem, Double.NaN);
								if(!Double.isNaN(d)) {
									long whole = (long)d;
									ob = d == whole ? (double)Long.valueOf(whole) : Double.valueOf(d);
								}
								CellModel o = sheet.getCell(m, k);
								CellModel cell;
								if(o == null) {
									cell = CellFactory.createCell(ob, s);
								} else {
									cell = o.setCell(ob, s);
								}
								
								sheet.setCellForRead(m, k, cell);	
							}
						}
					}          
					else if("is".equalsIgnoreCase(tagName)&&f == 0&&!contains(m, k)) {
						ob = processSi(el);
						// Inline text is only stored when t is "inlineStr".
						if(cellType.equalsIgnoreCase("inlineStr")) {
							CellModel cell;
							CellModel o = sheet.getCell(m, k);
							if(s >= 0) {
								if(o == null) {
									cell = new FormattedCell(ob, s);
								} else {
									cell = o.setCell(ob, s);
								}
							} else {
								if(o == null) {
									cell = new Cell(ob);
								} else {
									cell = o.setCellValue(ob);
								}
							}
							sheet.setCellForRead(m, k, cell);
						}
					}			
				}
			}
		}
	}

	/**
	 * 读取单元格样式，将 xf 节按其位置保存到样式表中
	 */
	private void readCellStyle(Element e) {
		if(e == null) {
			return;
		}
		// Keys are positions among all child elements, so a non-xf element before an xf shifts its
		// key. styleXFS stays null when there is no xf.
		List clist = e.elements();
		if(clist != null) {
			Node c;
			Element xelem;
			String name;
			int list_length = clist.size();
			for (int i = 0 ; i < list_length ; i++) {
				c = (Node) clist.get(i);
				if(c.getNodeType() == Node.ELEMENT_NODE) {
					xelem = (Element) c;
					name = xelem.getName();
					if("xf".equalsIgnoreCase(name)) {
						if(styleXFS == null) {
							styleXFS = new Hashtable<>();
						}
						styleXFS.put(i, xelem);
					}
				}
			}
		}
	}

	/**
	 * 读取监视单元格
	 */
	private void readCellWatches(Element cellWatches) {
		if(cellWatches == null) {
			return;
		}
		List clist = cellWatches.elements();
		if(clist == null) {
			return;
		}
		Node c;
		Element xelem;
		String name;
		int list_length = clist.size();
		long l;
		ArrayList<Long> lw = new ArrayList<>();
		for (int i = 0 ; i < list_length ; i++) {
			c = (Node) clist.get(i);
			if(c.getNodeType() == Node.ELEMENT_NODE) {
				xelem = (Element) c;
				name = xelem.getName();
				if("cellWatch".equalsIgnoreCase(name)) {
					address = parseAddress(xelem.attributeValue("r"));
					// The row goes in the high 32 bits and the column in the low bits, so row 3,
					// column 5 packs to 12884901893.
					l = (long) address.startRow << 32;
					l = l | address.startCol;
					lw.add(l);
				}
			}
		}
		list_length = lw.size();
		// Nothing is stored when the sheet has no watches.
		if(list_length > 0) {
			long[] dw = new long[list_length];
			for (int i = 0 ; i < list_length ; i++) {
				dw[i] = lw.get(i);
			}
			iSheet.setCellObjectForFC(202, 11, dw);
		}
	}

	private void readCol(Element e) {
		// min and max are 1-based, and 16383 is the last 0-based column of a 16384-column sheet.
		int start = Integer.parseInt(e.attributeValue("min")) - 1;
		if(start > 16383) {
			return;
		}
		int end = Integer.parseInt(e.attributeValue("max")) - 1;
		// The end is clamped only for this conversion mode. Otherwise an overlong range is handled
		// below.
		if(end > 16383 && MainControl.forEIOConvert) {
			end = 16383;
		}
		if(defColWidth == 0d) {
			initDefColWidth();
		}
		
		String scw = e.attributeValue("width");
		// 宽度极小的列按隐藏处理
		boolean isAuto = !(scw != null && NumberUtil2.parseDouble(scw) <= 0.05f);
		
		double width;
		if(scw != null) {
			// Width is given in characters and converted with charw, so 8.43 at charw 7 gives
			// 59.01, which rounds to 59.
			width = charw * NumberUtil2.parseDouble(scw);
		}else {
			width = defColWidth;
		}
		
		int ai = -1;
		String ats = e.attributeValue("style");
		if(dcaIndex != null && ats != null) {
			// A style index past the end of dcaIndex gets no attribute.
			ai = NumberUtil2.parseInt(ats) < dcaIndex.length ? dcaIndex[NumberUtil2.parseInt(ats)] : -1;
		}
		int si = 0;
		boolean shi = false;
		if(ValueParser.parseBoolean(e.attributeValue("hidden")) || !isAuto) {
			shi = true;
			si = 1;
		}
		String ss = e.attributeValue("outlineLevel");
		int level = 0;
		if(ss != null) {
			// An outlineLevel that cannot be parsed becomes -1.
			level = NumberUtil2.parseInt(ss, -1);
		}
		// A hidden column with zero width keeps the default width, and the hidden state is carried
		// by si.
		if(shi && width == 0) {
			width = defColWidth;
		}
		boolean isEIO = false;
		// A range running past the last column that spans more than 128 columns sets the sheet's
		// default attribute. If it also has default width, is visible and has no level, no columns
		// are filled.
		if(end > 16383) {
			isEIO = end - start > 127;
			end = 16383;
			if(isEIO) {
				sheet.setAttrIndex(ai);
				if(width == defColWidth && si == 0 && level == 0) {
					return;
				}
			}
		}
		int cw = (int) (width + 0.5);
		CellModel model = CellFactory.create(cw, si | (ValueParser.parseBoolean(e.attributeValue("customWidth")) ? 2 : 0), level, -16777216);
		model = CellFactory.withAttrIndex(model, ai);
		cellData.fillCellRange(start, end, model);
		// Outline levels are applied only when hascl is set.
		if(hascl && level > 0) {
			for (int i = start ; i <= end ; i++) {
				GroupEditFactory.setColumnLevel(i, level);
			}
		}
		if(shi) {
			if(hideCol == null) {
				hideCol = new IntList();
			}
			// Every column in the range is recorded, so overlapping col elements add duplicates.
			for (int i = start ; i <= end ; i++) {
				hideCol.add(i);
			}
		}
	}

	/**
	 * 读取条件格式
	 */
	private void readCondfmt(Element e, IntList recs) {
		if(e.hasContent() == false) {
			return;
		}
		String sqref = e.attributeValue("sqref");
		List elems = e.content();
		int elemsLen = elems.size();
		int i, j;
		if(sqref == null) {
			// When there is no sqref attribute, the last sqref child element supplies the text.
			for (i = elemsLen - 1 ; i >= 0 ; i--) {
				Element elem = (Element) elems.get(i);
				if(!"sqref".equalsIgnoreCase(elem.getName())) {
					continue;
				}
				sqref = elem.getText();
				break;
			}
			if(sqref == null) {
				return;
			}
		}
		int colon = -1;
		if(sqref.indexOf(" ") < 0 && (colon = sqref.indexOf(":")) > 0) {
			String r = sqref.substring(0, colon);
		}
		int[][] rs = null;
		// Index 0 and 2 are checked against the 16383 column limit, and index 1 and 3 against the
		// 65535 row limit.
		rs = this.getRef(sqref);
		int rl = rs.length;
		BasicRange[] rangeArr = new BasicRange[rl];
		boolean num = true;
		for (int k = 0 ; k < rl ; k++) {
			// A range that starts beyond 16384 columns or 65536 rows is dropped, and its end is
			// clamped. If every range is dropped, num stays true and nothing is read.
			if(rs[k][0] <= 16383 && rs[k][1] <= 65535) {
				if(rs[k][2] > 16383)
					rs[k][2] = 16383;
				if(rs[k][3] > 65535)
					rs[k][3] = 65535;
				rangeArr[k] = new BasicRange(rs[k][1], rs[k][0], rs[k][3], rs[k][2]);
				num = false;
			}else {
				rangeArr[k] = null;
			}
		}
		if(num) {
			return;
		}
		float[] contrast = new float[2];
		Vector vo = null;
		int rc = 0;
		ArrayList fmlaArr = new ArrayList();
		for (i = 0 ; i < elemsLen ; i++) {
			// 每条规则重新判断是否跳过
			num = false;
			Object o = elems.get(i);
			if(!(o instanceof Element)) {
				continue;
			}
			Element elem = (Element) o;
			if(elem.getName() != "cfRule") {
				continue;
			}
			String type = elem.attributeValue("type");
			if(type == null) {
				continue;
			}
			Object[] fo = null;
			if(type.equalsIgnoreCase("cellIs")) {
				fo = new Object[10];
				String operation = elem.attributeValue("operator");
				fo[1] = 0;
				fo[2] = dvOperateChange(operation);
				fo[5] = -1;// 添加默认属性
				fo[8] = 4;
				// With one range the formulas go straight into fo. With several, each rule
				// collects one formula array per range.
				if(rl <= 1) {
					ptgFormula(elem, fo, true);
				}else {
					ArrayList list = this.ptgFormula(elem, fo, true, rangeArr);
					fmlaArr.add(list);
				}
			}else if(type.equalsIgnoreCase("expression")) {
				fo = new Object[10];
				fo[1] = 1;
				fo[2] = 0;
				fo[5] = -1;// 添加默认属性
				fo[8] = 8;
				if(rl <= 1) {
					ptgFormula(elem, fo, true);
				}else {
					ArrayList list = this.ptgFormula(elem, fo, true, rangeArr);
					fmlaArr.add(list);
				}
			}else if(type.equalsIgnoreCase("top10")) {
				fo = ptgTopTen(elem);
			}else if("aboveAverage".equalsIgnoreCase(type)) {
				fo = ptgAboveaverage(elem);
			}else if("duplicateValues".equalsIgnoreCase(type)) {
				fo = new Object[10];
				fo[1] = 0;
				fo[2] = 36;
				fo[5] = -1;
				fo[8] = 7;
			}else if("uniqueValues".equalsIgnoreCase(type)) {
				fo = new Object[10];
				fo[1] = 0;
				fo[2] = 37;
				fo[5] = -1;
				fo[8] = 7;
			}else if("containsErrors".equalsIgnoreCase(type)) {
				fo = new Object[10];
				fo[1] = 6;
				fo[2] = 0;
				fo[3] = ptgSingleFormula(elem);
				fmlaArr.add(getFormulaList(rangeArr, fo));
				fo[5] = -1;
				fo[8] = 4;
			}else if("notContainsErrors".equalsIgnoreCase(type)) {
				fo = new Object[10];
				fo[1] = 7;
				fo[2] = 0;
				fo[3] = ptgSingleFormula(elem);
				fmlaArr.add(getFormulaList(rangeArr, fo));
				fo[5] = -1;
				fo[8] = 4;
			}else if("containsBlanks".equalsIgnoreCase(type)) {
				fo = new Object[10];
				fo[1] = 4;
				fo[2] = 0;
				fo[3] = ptgSingleFormula(elem);
				fmlaArr.add(getFormulaList(rangeArr, fo));
				fo[5] = -1;
				fo[8] = 4;
				num = false;
			}else if("notContainsBlanks".equalsIgnoreCase(type)) {
				fo = new Object[10];
				fo[1] = 5;
				fo[2] = 0;
				fo[3] = ptgSingleFormula(elem);
				fmlaArr.add(getFormulaList(rangeArr, fo));
				fo[5] = -1;
				fo[8] = 4;
				num = false;
			} else if ("timePeriod".equalsIgnoreCase(type)) {
				fo = ptgTimePeriod(elem);
				num = false;
			} else if ("colorScale".equalsIgnoreCase(type)) {
				fo = ptgColorScale(elem);
				if (fo == null) {
					continue;
				}
				num = false;
			} else if ("iconSet".equalsIgnoreCase(type)) {
				fo = ptgIconSet(elem);
				if (fo == null) {
					continue;
				}
			} else if ("containsText".equalsIgnoreCase(type) ) {
				fo = new Object[10];
				fo[1] = 2;
				fo[2] = 22;
				fo[3] = ptgSingleFormula(elem);
				fmlaArr.add(getFormulaList(rangeArr, fo));
				fo[5] = -1;
				fo[8] = 4;
				String containing = elem.attributeValue("text");
				if (containing != null && containing.length() > 0) {
					fo[9] = containing;
				} else {
					fo[9] = pthContainsTextF(elem);
				}
			} else if ("notContainsText".equalsIgnoreCase(type)) {
				fo = new Object[10];
				fo[1] = 2;
				fo[2] = 23;
				fo[3] = ptgSingleFormula(elem);
				fmlaArr.add(getFormulaList(rangeArr, fo));
				fo[5] = -1;
				fo[8] = 4;
				String containing = elem.attributeValue("text");
				if (containing != null && containing.length() > 0) {
					fo[9] = containing;
				} else {
					fo[9] = pthContainsTextF(elem);
				}
			} else if ("beginsWith".equalsIgnoreCase(type)) {
				fo = new Object[10];
				fo[1] = 2;
				fo[2] = 24;
				fo[3] = ptgSingleFormula(elem);
				fmlaArr.add(getFormulaList(rangeArr, fo));
				fo[5] = -1;
				fo[8] = 4;
				String containing = elem.attributeValue("text");
				if (containing != null && containing.length() > 0) {
					fo[9] = containing;
				} else {
					fo[9] = pthContainsTextF(elem);
				}
			} else if ("endsWith".equalsIgnoreCase(type)) {
				fo = new Object[10];
				fo[1] = 2;
				fo[2] = 25;
				fo[3] = ptgSingleFormula(elem);
				fmlaArr.add(getFormulaList(rangeArr, fo));
				fo[5] = -1;
				fo[8] = 4;
				String containing = elem.attributeValue("text");
				if (containing != null && containing.length() > 0) {
					fo[9] = containing;
				} else {
					fo[9] = pthContainsTextF(elem);
				}
			} else if ("dataBar".equalsIgnoreCase(type)) {
				String guid = elem.attributeValue("id");
				int cSize = cfMap.size();
				Object objs = cfMap.get(guid);
				if (objs == null) {
					fo = new Object[25];
					fo = ptgDataBar(elem, fo);
					if (fo == null) {
						continue;
					}
					num = (guid != null || cfMap.size() > cSize) || num;
				} else {
					continue;
				}
			} else {
				continue;
			}
			// A priority outside 1..1000 or one that cannot be parsed becomes 1. If the attribute
			// is missing, any value the helper set is kept, otherwise 1.
			String priorityStr = elem.attributeValue("priority");
			if (priorityStr != null) {
				try {
					Integer priority = Integer.valueOf(priorityStr);
					if (priority != null) {
						if (priority >= 1 && priority <= 1000 ) {
							fo[0] = priority;
						} else {
							fo[0] = 1;
						}
					}
				} catch (Exception e2) {
					fo[0] = 1;
				}
			} else if (fo[0] == null) {
				fo[0] = 1;
			}
			// the priority is also column 6 of the rule's row, where the sheet's priority pass reads it (as CellItem
			// writes a rule's pos into columns 0 and 6)
			fo[6] = fo[0];
			String stopIfTrue = elem.attributeValue("stopIfTrue");
			// Any non-empty value counts as true, "0" included.
			fo[7] = stopIfTrue != null && stopIfTrue.length() > 0;
			// The format comes from a dxfId attribute or an inline dxf element. With neither, no
			// attribute index is set.
			Object dxfIndex = elem.attributeValue("dxfId");
			if (dxfIndex == null
					&& (dxfIndex = elem.element("dxf")) == null) {
				fo[5] = -1;
			} else {
				DCellAttr dca = new DCellAttr();
				ptgConditionalFormat(dxfIndex, dca, contrast);
				fo[5] = libSet.getAttrIndex2(dca);
			}
			if (num == false) {
				if (vo == null) {
					vo = new Vector();
				}
				vo.add(fo);
				rc++;
			}
		}
		if (rc == 0) {
			return;
		}
		for (int k = 0; k < rl; k++) {
			if (rangeArr[k] == null) {
				continue;
			}
			int[] ruleId = new int[rc];
			for (j = 0; j < rc; j++) {
				Object[] rule = (Object[]) vo.elementAt(j);
				// The j-th kept rule is paired with the j-th list in fmlaArr. Per-range formulas
				// are swapped in only when there are several ranges and slot 3 already holds a
				// SheetFormula.
				if (fmlaArr.size() > 0 && j < fmlaArr.size()) {
					ArrayList list = (ArrayList) fmlaArr.get(j);
					if (rl > 1 && list != null && rule[3] instanceof SheetFormula) {
						int lsize = list.size();
						for (int m = 0; m < lsize; m++) {
							SheetFormula[] fma = (SheetFormula[]) list.get(m);
							// Formula m of the rule is taken from the entry for range k. Several
							// formulas fill slots 3, 4 and so on.
							rule[m + 3] = fma[k];
						}
					}
				}
				// Each range registers its own copy, because slots from index 3 on are overwritten
				// with that range's formulas on every pass of k.
				ruleId[j] = iSheet.setSingleRowObject(deepClone(rule));// 复制规则对象后再登记
			}
			int startRow = rangeArr[k].getStartRow();
			int startCol = rangeArr[k].getStartColumn();
			Object[] rangeObject = new Object[6];
			rangeObject[1] = startRow;
			rangeObject[2] = startCol;
			// Ranges are stored as start plus size, so rows 2..4 give a height of 3.
			rangeObject[3] = rangeArr[k].getEndRow() - startRow + 1;
			rangeObject[4] = rangeArr[k].getEndColumn() - startCol + 1;
			rangeObject[5] = ruleId;
			int refId = iSheet.setSingleRowObject(rangeObject);
			iSheet.setCellObjectForFC(refId, 0, Integer.valueOf(refId));
			recs.add(refId);
		}
	}

	private boolean readConnectionForWeb(Element e, Connection c) {
		List clist = e.elements();
		if(clist == null) {
			return false;
		}
		Node node;
		Element elem;
		String name;
		int list_length = clist.size();
		boolean b = false;
		for (int i = 0 ; i < list_length ; i++) {
			node = (Node) clist.get(i);
			if(node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			elem = (Element) node;
			name = elem.getName();
			if(!"webPr".equalsIgnoreCase(name)) {
				continue;
			}
			// Each flag is true only when the value parses to exactly 1, and a missing or bad
			// value gives false.
			c.sourceData = NumberUtil2.parseInt(elem.attributeValue("sourceData"), 0) == 1;
			c.parsePre = NumberUtil2.parseInt(elem.attributeValue("parsePre"), 0) == 1;
			c.consecutive = NumberUtil2.parseInt(elem.attributeValue("consecutive"), 0) == 1;
			c.xl2000 = NumberUtil2.parseInt(elem.attributeValue("xl2000"), 0) == 1;
			c.url = elem.attributeValue("url");
			// If several webPr children exist, the last one wins. The result is true only when at
			// least one is found.
			b = true;
		}
		return b;
	}

	/**
	 * 读取数据连接表
	 */
	private void readConnections(Element e) {
		List clist = e.elements();
		if(clist == null) {
			return;
		}
		int list_length = clist.size();
		Node node;
		short nodeType;
		Element elem;
		String name;
		String id;
		boolean output;
		for (int i = 0 ; i < list_length ; i++) {
			node = (Node) clist.get(i);
			nodeType = node.getNodeType();
			if(nodeType == Node.ELEMENT_NODE) {
				elem = (Element) node;
				name = elem.getName();
				if("connection".equalsIgnoreCase(name)) {
					if(connections == null) {
						connections = new Hashtable<>();
					}
					Connection cnt = new Connection();
					id = cnt.id = elem.attributeValue("id");
					// The refresh interval defaults to 60 when it is missing or cannot be parsed.
					cnt.interval = NumberUtil2.parseInt(elem.attributeValue("interval"), 60);
					cnt.name = elem.attributeValue("name");
					cnt.type = NumberUtil2.parseInt(elem.attributeValue("type"));
					cnt.background = NumberUtil2.parseInt(elem.attributeValue("background"), 0) == 1;
					cnt.refreshOnLoad = NumberUtil2.parseInt(elem.attributeValue("refreshOnLoad"), 0) == 1;
					cnt.saveData = NumberUtil2.parseInt(elem.attributeValue("saveData"), 0) == 1;
					// Connections without webPr are disposed and not stored. A repeated id
					// replaces the earlier entry.
					output = readConnectionForWeb(elem, cnt);
					if(output == true) {
						connections.put(id, cnt);
					}else {
						cnt.dispose();
					}
				}
			}
		}
	}

    /*==================================================================================
     * 读取数据有效性
     * ================================================================================*/
    private void readDV(Element element, IntList list) {
        if (!element.hasContent()) {
            return;
        }
        Object[] record = new Object[14];
        record[0] = Integer.valueOf(0);  //无意义，占位
        record[1] = Integer.valueOf(0);  //规则条件
        record[2] = Integer.valueOf(0);  //运算符
        record[5] = Boolean.TRUE;              //allowBlanks
        record[6] = Boolean.TRUE;              //showPopupListBoxs
        record[7] = Boolean.TRUE;              //showNoteObject
        record[8] = "";                        //promptCaption
        record[9] = "";                        //promptContext
        record[10] = Boolean.TRUE;             //errorMsgVisible
        record[11] = 0;                        //errorType
        record[12] = "";                       //errorCaption
        record[13] = "";                       //errorContext

        boolean isList_length = false;          // 如果是序列，直接将值作为formula
        List<Object> elements = element.elements();
        if (elements == null) {
            return;
        }
        int len = elements.size();
        for (int i = 0; i < len; i++) {
            // Each item starts from a fresh copy of the defaults, so attributes set by one item
            // never carry over to the next.
            Object[] data = record.clone();
            Element itemEle = (Element) elements.get(i);
            String s = itemEle.attributeValue("type");
            if (s != null) {
                int k = dvAllowOPChange(s);
                data[1] = Integer.valueOf(k);
                // Types 3 and 7 take the list path below. The flag is cleared only after an item
                // with content has been handled.
                if (k == 3 || k == 7) {
                    isList_length = true;
                }
            }
            s = itemEle.attributeValue("operator");
            if (s != null) {
                data[2] = Integer.valueOf(dvOperateChange(s));
            }
            s = itemEle.attributeValue("allowBlank");
            // For allowBlank, showInputMessage and showErrorMessage, only the presence of the
            // attribute is checked, not its value.
            data[5] = s != null;
            s = itemEle.attributeValue("showInputMessage");
            data[7] = s != null;
            s = itemEle.attributeValue("promptTitle");
            if (s != null) {
                data[8] = s;
            }
            s = itemEle.attributeValue("prompt");
            if (s != null) {
                data[9] = s;
            }
            s = itemEle.attributeValue("showErrorMessage");
            data[10] = s != null;
            s = itemEle.attributeValue("errorTitle");
            if (s != null) {
                data[12] = s;
            }
            s = itemEle.attributeValue("errorStyle");
            if (s != null) {
                // information gives 2 and warning gives 1. Any other value gives 0, and so does a
                // missing attribute, through the default.
                if ("information".equalsIgnoreCase(s)) {
                    data[11] = Integer.valueOf(2);
                } else if ("warning".equalsIgnoreCase(s)) {
                    data[11] = Integer.valueOf(1);
                } else {
                    data[11] = Integer.valueOf(0);
                }
            }
            s = itemEle.attributeValue("error");
            if (s != null) {
                data[13] = s;
            }
            s = itemEle.attributeValue("showDropDown");
            // Inverted: a present showDropDown turns the list box off.
            data[6] = s == null;

            String sqref;
            if (itemEle.hasContent()) {
                // 有内容则minValue为内容
                List<Node> forms = itemEle.content();
                s = forms.get(0).getText();

                if (isList_length) {
                    // The first and last characters are dropped before parsing, so "A,B,C" in
                    // quotes becomes A,B,C.
                    if ((s.startsWith("\"") || s.endsWith("\""))) {
                        s = s.substring(1, s.length() - 1);
                        data[3] = FormulaParser2.parse(s, sheet, 0, 0);
                    } else {
                        data[3] = FormulaParser2.parse(s, sheet, 0, 0);
                        // A String result is treated as not parsed into a formula. The text is
                        // parsed once more with "=" in front, so $A$1:$A$5 becomes =$A$1:$A$5.
                        if (data[3] instanceof String && !s.startsWith("=")) {
                            s = "=" + s;
                            data[3] = FormulaParser2.parse(s, sheet, 0, 0);
                        }
                    }
                    isList_length = false;
                } else {
                    // 如果不是解析自由度的，需要将字符串解析成公式
                    data[3] = FormulaParser2.parse(s, sheet, 0, 0);
                    if (data[3] instanceof String && !s.startsWith("=")) {
                        s = "=" + s;
                        data[3] = FormulaParser2.parse(s, sheet, 0, 0);
                    }
                    // A second content node becomes the upper bound in slot 4, parsed with the
                    // same "=" retry.
                    if (forms.size() >= 2) {
                        s = forms.get(1).getText();

                        data[4] = FormulaParser2.parse(s, sheet, 0, 0);
                        if (data[4] instanceof String && !s.startsWith("=")) {
                            s = "=" + s;
                            data[4] = FormulaParser2.parse(s, sheet, 0, 0);
                        }
                    }
                }

                // Without a sqref attribute, the second content node's text is used as the range.
                // If neither exists, the item adds nothing.
                sqref = itemEle.attributeValue("sqref");
                if (sqref == null) {
                    if (forms.size() >= 2) {
                        sqref = forms.get(1).getText();
                    }
                    if (sqref == null) {
                        continue;
                    }
                }
            } else {
                sqref = itemEle.attributeValue("sqref");
                if (sqref == null) {
                    continue;
                }
            }
            // brs and Intval both come from the same sqref and are indexed together, so both must
            // yield one entry per range in the same order.
            BasicRange[] brs = processMultiRange(sqref);
            int[][] Intval = getRef(sqref);
            int m = brs.length;
            Object[] dataArr = new Object[6];
            dataArr[0] = Integer.valueOf(0);
            for (int j = 0; j < m; j++) {
                // Slots 0 and 2 are checked against 16383 and slots 1 and 3 against 65535. A range
                // that exceeds either limit is skipped here, not clamped.
                if (Intval[j][0] > 16383 || Intval[j][1] > 65535 || Intval[j][2] > 16383 || Intval[j][3] > 65535) {
                    continue;
                }
                int sr = brs[j].r0();
                int er = brs[j].r1();
                int sc = brs[j].c0();
                int ec = brs[j].c1();
                // With one range the shared data array is stored as it is. With several ranges
                // each one gets a deep copy, because the formula shift below must not change the
                // other ranges' rules.
                if (m == 1) {
                    dataArr[1] = Integer.valueOf(sr);
                    dataArr[2] = Integer.valueOf(sc);
                    dataArr[3] = Integer.valueOf(er);
                    dataArr[4] = Integer.valueOf(ec);
                    // The rule row is stored first so that its index can go into slot 5 of the
                    // range row.
                    int ruleIndex = iSheet.setSingleRowObject(data);
                    iSheet.setCellObjectForFC(ruleIndex, 0, ruleIndex);
                    dataArr[5] = ruleIndex;
                    int n = iSheet.setSingleRowObject(dataArr);
                    iSheet.setCellObjectForFC(n, 0, n);
                    list.add(n);
                } else if (m > 1) {
                    Object[] tDataArr = dataArr.clone();
                    tDataArr[1] = Integer.valueOf(sr);
                    tDataArr[2] = Integer.valueOf(sc);
                    tDataArr[3] = Integer.valueOf(er);
                    tDataArr[4] = Integer.valueOf(ec);
                    int ruleIndex = iSheet.setSingleRowObject((Object[]) SheetUtils.deepCopy(data));
                    iSheet.setCellObjectForFC(ruleIndex, 0, ruleIndex);
                    // The parsed formula is relative to the first range's top-left cell. For every
                    // other range the stored copy is moved by the offset. For example, first range
                    // at row 2, column 2 and this one at row 5, column 4 gives a shift of 3 rows
                    // and 2 columns.
                    if (data[3] instanceof SheetFormula
                            && (sr != brs[0].r0() || sc != brs[0]
                            .c0())) {
                        iSheet.setCellObjectForFC(ruleIndex, 3, FormulaUtil.moveFormula(sheet.getBook(), sheet.getBook(),
                                (SheetFormula) iSheet.getCellObject(ruleIndex, 3), sheet, sheet, brs[0].r0(),
                                brs[0].c0(), sr - brs[0].r0(),
                                sc - brs[0].c0(), false));
                    }
                    tDataArr[5] = ruleIndex;
                    int n = iSheet.setSingleRowObject(tDataArr);
                    iSheet.setCellObjectForFC(n, 0, n);
                    list.add(n);
                }
            }
        }
        if (list.size() > 0) {
            // This writes every index in the list, including any the caller added before this
            // call.
            iSheet.setCellObjectForFC(210, 10, list.toArray());
        }
    }

    /*==================================================================================
     * 数据条
     * ================================================================================*/
    private void readDataCondfmt(Element dc, IntList list) {
        if (!dc.hasContent()) {
            return;
        }
        String sqref = dc.attributeValue("sqref");
        List<Node> lc = dc.content();
        int lsize = lc.size();
        if (sqref == null) {
            // Children are searched from the last one backwards, so the last element named sqref
            // wins (case is ignored).
            for (int j = lsize; --j >= 0; ) {
                Element lcc = (Element) lc.get(j);
                if ("sqref".equalsIgnoreCase(lcc.getName())) {
                    sqref = lcc.getText();
                    break;
                }
            }
            if (sqref == null) {
                return;
            }
        }
        if (sqref.indexOf(" ") >= 0) {
            // 判断是否多区域

        } else {
            if (sqref.indexOf(":") > 0) {
                String string = sqref.substring(0, sqref.indexOf(":"));
                // 如果是单一区域
            }
        }
        int[][] Intval = getRef(sqref);
        int m = Intval.length;
        BasicRange[] brs = new BasicRange[m];
        Vector<Object[]> data = null;
        boolean allNullBRs = true;
        for (int i = 0; i < m; i++) {
            // A range is dropped only when its start lies beyond the limits. Ends are clamped
            // instead, so an end row of 70000 becomes 65535.
            if (Intval[i][0] > 16383 || Intval[i][1] > 65535) {
                brs[i] = null;
                continue;
            } else {
                if (Intval[i][2] > 16383) {
                    Intval[i][2] = 16383;
                }
                if (Intval[i][3] > 65535) {
                    Intval[i][3] = 65535;
                }
                brs[i] = new BasicRange(Intval[i][1], Intval[i][0],
                        Intval[i][3], Intval[i][2]);
                allNullBRs = false;
            }
        }
        if (allNullBRs) {
            return;
        }

        int dataNum = 0;
        Element cfRuleEle;
        float[] defaultValues = new float[2];

        where:
        for (int j = 0; j < lsize; j++) {
            Object object = lc.get(j);
            if (object instanceof Element) {
                cfRuleEle = (Element) object;
                if (cfRuleEle.getName() == "cfRule") {
                    String type = cfRuleEle.attributeValue("type");
                    if (type == null) {
                        continue where;
                    } else {
                        String uuid = cfRuleEle.attributeValue("id");
                        if ("dataBar".equalsIgnoreCase(type)) {
                            // A record already stored under this rule id in cfMap is reused and
                            // updated. Otherwise a new 25-slot record is used.
                            Object[] record = cfMap.get(uuid);
                            if (record == null) {
                                record = new Object[25];
                            }
                            // A null return from ptgDataBar rejects the rule.
                            record = ptgDataBar(cfRuleEle, record);
                            if (record == null) {
                                continue where;
                            }
                            // 组装规则
                            String priority = cfRuleEle.attributeValue("priority");
                            // A priority that cannot be parsed or lies outside 1 to 1000 becomes
                            // 1. A missing priority keeps a reused value, or else becomes 1.
                            if (priority != null) {
                                try {
                                    Integer priorityInt = Integer.valueOf(priority);
                                    if (priorityInt != null) {
                                        if (priorityInt.intValue() < 1 || priorityInt.intValue() > 1000) {
                                            record[6] = 1;
                                        } else {
                                            record[6] = priorityInt;
                                        }
                                    }
                                } catch (Exception e) {
                                    record[6] = 1;
                                }
                            } else {
                                if (record[6] == null) {  // 如果被复用，就无需处理
                                    record[6] = 1;
                                }
                            }
                            String stopStr = cfRuleEle.attributeValue("stopIfTrue");
                            // Any non-empty stopIfTrue value counts as true.
                            record[7] = stopStr != null && stopStr.length() > 0 ? true : false;
                            String dxfId = cfRuleEle.attributeValue("dxfId");
                            if (dxfId != null) {
                                DCellAttr dxfAttr = new DCellAttr();
                                ptgConditionalFormat(dxfId, dxfAttr, defaultValues);
                                int dxfIndex = libSet.getAttrIndex(dxfAttr);
                                record[5] = dxfIndex;
                            }
                            if (data == null) {
                                data = new Vector<Object[]>();
                            }
                            data.add(record);
                            dataNum++;
                        }
                    }
                }
            }
        }

        if (dataNum == 0) return;

        // 将规则分给每个数据区域
        for (int j = 0; j < m; j++) {
            if (brs[j] == null) {
                continue;
            }
            // Every range gets its own row copy of each rule. The copies are shallow, so arrays
            // inside a record stay shared.
            int[] records = new int[dataNum];
            for (int k = dataNum; --k >= 0; ) {
                records[k] = iSheet.setSingleRowObject(((Object[]) data.get(k)).clone());
            }
            Object[] refData = new Object[6];
            int sr = brs[j].getStartRow();
            int sc = brs[j].getStartColumn();
            refData[1] = Integer.valueOf(sr);
            refData[2] = Integer.valueOf(sc);
            // Unlike readDV, slots 3 and 4 hold the height and width, not end coordinates. Rows 2
            // to 5 give a height of 4.
            refData[3] = Integer.valueOf(brs[j].getEndRow() - sr + 1);
            refData[4] = Integer.valueOf(brs[j].getEndColumn() - sc + 1);
            refData[5] = records;
            int refIndex = iSheet.setSingleRowObject(refData);
            iSheet.setCellObjectForFC(refIndex, 0, refIndex);
            list.add(refIndex);
        }
    }

    /*======================================================================
     * XLSX的合并计算
     *=====================================================================*/
    private void readDcon(Element e, Relationships relships) {
        // 没有数据区
        Boolean b = Boolean.FALSE;
        if (!e.hasContent()) {
            return;
        }
        String funStr = e.attributeValue("function");
        if (funStr == null) {
            funStr = "sum";
        }
        iSheet.setCellObjectForFC(221, 2, Integer.valueOf(judgeFunIndex(funStr)));
        iSheet.setCellObjectForFC(221, 4, e.attributeValue("leftLabels") != null);
        iSheet.setCellObjectForFC(221, 3, e.attributeValue("topLabels") != null);
        iSheet.setCellObjectForFC(221, 5, e.attributeValue("link") != null);
        // The first child of the element must be an element. Its children are the source ranges.
        List<Node> sources = ((Element) e.content().get(0)).content();


        // Template copied for every source range. Slot 9 stays -1 unless a sheet or file id is
        // found.
        Object[] template = new Object[10];
        template[1] = Boolean.TRUE;
        template[2] = Boolean.TRUE;
        template[4] = Boolean.TRUE;
        template[3] = isRC;
        template[5] = "";
        template[6] = "";
        template[7] = "";
        template[8] = "";
        template[9] = -1;
        IntList intList = new IntList();

        int size = sources.size();
        String rId = "";
        for (int i = 0; i < size; i++) {
            Object[] source = template.clone();
            Element lc = (Element) sources.get(i);
            String sheetName = lc.attributeValue("sheet");
            if (sheetName != null) {
                source[8] = sheetName;
            } else {
                sheetName = "";
            }
            String refId = lc.attributeValue("id");
            int index;
            // With an id the source is taken as external. Slot 9 gets the number after the first
            // three characters, so "rId2" gives 2, and a non-numeric rest throws
            // NumberFormatException. Without an id the previous source's id is used.
            if (refId != null) {
                source[2] = b;
                source[9] = Integer.parseInt(refId.substring(3));
                index = 0;
            } else {
                refId = rId;
                index = 1;
            }
            // 没有id的区域沿用上一个区域的id
            rId = refId;

            String refStr = lc.attributeValue("ref");
            if (refStr != null) {
                // Only the first range in ref is used.
                int[] ref = getRef(refStr)[0];
                if (ref[0] > 16383 || ref[1] > 65535 || ref[2] > 16383 || ref[3] > 65535) {
                    continue;
                }
                // getRef gives start column, start row, end column, end row. subRef reorders this
                // to start row, end row, start column, end column, the order also used for named
                // ranges below.
                int[] subRef = new int[4];
                subRef[0] = ref[1];
                subRef[1] = ref[3];
                subRef[2] = ref[0];
                subRef[3] = ref[2];
                source[0] = subRef;
                source[4] = b;

                // Width and height are counted inclusively, so columns 0 to 2 give 3.
                String rangeAddress = SheetUtils.toRangeAddress(ref[0], ref[1], ref[2] - ref[0] + 1, ref[3] - ref[1] + 1);
                source[5] = sheetName + "!" + rangeAddress;
                if (index != 0) {
                    source[9] = workBook.getSheetID(sheetName);
                } else {
                    String rPath = "";
                    if (relships != null && relships.hasRelationships()) {
                        rPath = relships.getTargetById(refId);
                    }
                    // "dir/book.xlsx" splits into path "dir" and file "book.xlsx", giving
                    // "dir[book.xlsx]Sheet1!..." as the label. With no relationships or no slash,
                    // the workbook's own path is used and the whole target becomes the file name.
                    int end = rPath.lastIndexOf("/");
                    if (end > 0) {
                        String fileName = rPath.substring(end + 1);
                        rPath = rPath.substring(0, end);
                        source[7] = rPath;
                        source[6] = fileName;
                        source[5] = rPath + "[" + fileName + "]" + sheetName + "!" + rangeAddress;
                    } else {
                        String pString = workBook.getNamePath();
                        source[7] = pString;
                        source[6] = rPath;
                        source[5] = pString + "[" + rPath + "]" + sheetName + "!" + rangeAddress;
                    }
                }
                intList.add(iSheet.setSingleRowObject(source));
            } else {
                refStr = lc.attributeValue("name");
                if (refStr != null) {
                    // Names are matched only when the book holds at least one name. Otherwise a
                    // name source adds nothing.
                    int nCount = bookISheet.getRowDataLength(21);
                    if (nCount > 0) {
                        source[5] = refStr;
                        if (index != 0) {
                            if (sheetName != "") {
                                // 单薄内部，单一sheet下
                                source[5] = sheetName + "!" + refStr;
                                source[8] = sheetName;
                            }
                        } else {
                            int st = refStr.indexOf('[');
                            int end = refStr.indexOf(']');
                            // break ends the whole loop, so no later source range is read either.
                            if (st == -1 || end == -1) {
                                // 名称缺少外部工作簿标记时停止读取
                                break;
                            }
                            source[6] = refStr.substring(st + 1, end);
                            st = refStr.indexOf('!');
                            if (st != -1) {
                                source[8] = refStr.substring(end + 1, st);
                            }
                            int[] ref = getRef(refStr)[0];
                            if (ref[0] > 16383 || ref[1] > 65535 || ref[2] > 16383
                                    || ref[3] > 65535) {
                                continue;
                            }
                            int[] subRef = new int[4];
                            subRef[0] = ref[1];
                            subRef[1] = ref[3];
                            subRef[2] = ref[0];
                            subRef[3] = ref[2];
                            source[0] = subRef;
                            String rPath;
                            if (relships != null && relships.hasRelationships()) {
                                rPath = relships.getTargetById(refId);
                            } else {
                                rPath = "";
                            }
                            int start = rPath.lastIndexOf("/");
                            if (start > 0) {
                                rPath.substring(start + 1);
                                rPath = rPath.substring(0, start);
                                source[7] = rPath;
                            } else {
                                rPath = workBook.getNamePath();
                                source[5] = rPath + refStr;
                                source[7] = rPath;
                            }
                        }
                        // Only the first name that matches exactly is used. Its first address
                        // supplies the sheet and the bounds, and a row is added only when that
                        // address resolves.
                        for (int j = 0; j < nCount; j++) {
                            Name name = (Name) bookISheet.getCellObjectForFC(21, j);
                            if (name != null && refStr.equals(name.getName())) {
                                CellReference[] Active = name.getAddress(sheet);
                                if (Active != null && Active.length > 0) {
                                    String aSheetName = Active[0].sheetName;
                                    source[9] = workBook.getSheet(aSheetName).getID();
                                    source[8] = aSheetName;
                                    int[] subRef = new int[4];
                                    subRef[0] = Active[0].startRow;
                                    subRef[1] = Active[0].endRow;
                                    subRef[2] = Active[0].startCol;
                                    subRef[3] = Active[0].endCol;
                                    source[0] = subRef;
                                    intList.add(iSheet.setSingleRowObject(source));
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The list and the count are written only when at least one source range was stored.
        if (intList.size() > 0) {
            iSheet.setCellObjectForFC(210, 13, intList.toArray());
            iSheet.setCellObjectForFC(221, 1, Integer.valueOf(intList.size()));
        }
    }

    private void readExternalLink(Element linkElement, String relationshipId) {
        Boolean hasInnerSheet = false;
        try {
            Element externalBookElement = linkElement.element("externalBook");
            //Judge whether the type is 'externalLink' or 'oleLink' ?
            Element names = null;
            Element DataSet = null;
            if (externalBookElement != null) {
                names = externalBookElement.element("sheetNames");
                DataSet = externalBookElement.element("sheetDataSet");
            }
            String path = null;
            Relationships relationships = ooxReader.getRelationships(relationshipId);
            if (relationships != null && relationships.hasRelationships()) {
                if (externalBookElement == null) {
                    linkElement = linkElement.element("oleLink");
                    if (linkElement != null) {
                        String rId = linkElement.attributeValue("id");
                        path = relationships.getTargetById(rId);
                    }
                } else {
                    String rId = externalBookElement.attributeValue("id");
                    path = relationships.getTargetById(rId);
                }
            }
            if (path == null) {
                return;
            }
            if (pathVec == null) {
                pathVec = new Vector<String>();
            }
            String realName = null;
            String bookName = null;

            // "%20" is decoded before splitting, so the separator searches below see the real
            // path.
            path = path.replaceAll("%20", " ");

            if (path.startsWith("file:///")) {
                String tmp = path.substring(8);
                int p = tmp.lastIndexOf("\\");
                if (p == -1) {
                    p = tmp.lastIndexOf(File.separator);
                }
                p++;
                path = tmp.substring(0, p);
                realName = tmp.substring(p);
                bookName = path + "[" + realName + "]";
                pathVec.addElement(path + realName);
            } else if (path.indexOf(".") != -1) {
                if (path.startsWith("/")) {
                    // A target starting with "/" takes its drive from the current file. For
                    // example, fileName "D:\a\b.xlsx" and "/x/Book.xlsx" give path "D:/x/" and
                    // realName "Book.xlsx". A UNC fileName "\\srv\share\b.xlsx" instead gives
                    // "\\srv/x/".
                    realName = path.substring(path.lastIndexOf("/") + 1);
                    path = path.substring(0, path.lastIndexOf("/") + 1);
                    if (fileName.indexOf(":") != -1) {
                        String str = fileName;
                        str = str.substring(0, str.indexOf(":") + 1);
                        path = str + path;
                    } else if (fileName.startsWith("\\\\")) {
                        String str = fileName;
                        int p = str.substring(2).indexOf("\\");
                        str = str.substring(2, p + 2);
                        path = "\\\\" + str + path;
                    }
                    bookName = path + "[" + realName + "]";
                    pathVec.addElement(path + realName);
                } else {
                    realName = path;
                    // A bare file name resolves against the current file's directory. If fileName
                    // has no separator, lastIndexOf gives -1 and the path becomes "".
                    path = fileName.substring(0, fileName.lastIndexOf(File.separator) + 1);
                    pathVec.addElement(path + realName);
                    bookName = path + "[" + realName + "]";

                }
            } else {
                realName = path;
                path = "";
                pathVec.addElement(realName);
                bookName = "[" + realName + "]";
            }
            if (refBookNames == null) {
                refBookNames = new Vector<String>();
            }
            refBookNames.addElement(bookName);

            // The reference sheet is fetched once on the first link, and book rows start at 4.
            // This method never writes rows 0 to 3.
            if (refISheet == null) {
                refISheet = workBook.getExternDataManagerFC().getSheet();
                refRow = 4;
            }
            // Each book row holds: column 0 the directory, 1 the file name, 2 the 1-based position
            // of the book in refBookNames, 3 the sheet names, 4 the row count, 5 the inner-sheet
            // flag.
            refISheet.setCellObjectForFC(refRow, 0, path);
            refISheet.setCellObjectForFC(refRow, 1, realName);
            refISheet.setCellObjectForFC(refRow, 2, refBookNames.size());
            // read sheet names
            if (names != null) {
                List list = names.elements();
                if (list != null) {
                    // The array is sized to all child nodes, so a slot whose child is not a
                    // sheetName element stays null and indexes keep matching the children.
                    String[] sheetNames = new String[list.size()];
                    for (int i = 0, size = list.size(); i < size; i++) {
                        Node node = (Node) list.get(i);
                        if (Element.ELEMENT_NODE == node.getNodeType()) {
                            Element e = (Element) node;
                            if ("sheetName".equalsIgnoreCase(e.getName())) {
                                sheetNames[i] = e.attributeValue("val");
                            }
                        }
                    }
                    refISheet.setCellObjectForFC(refRow, 3, sheetNames);
                }
            } else {
                refISheet.setCellObjectForFC(refRow, 3, new String[]{});
            }

            // read cell data
            if (DataSet != null) {
                List list = DataSet.elements();
                if (list == null) {
                    return;
                }
                // cRef keeps this book's header row while refRow moves past it. Column 4 then
                // holds refRow - cRef, the rows this book occupies including the header, so it is
                // at least 1.
                int cRef = refRow;
                refRow++;
                count = 0;
                for (int i = 0, size = list.size(); i < size; i++) {
                    Node aNode = (Node) list.get(i);

                    if (aNode.getNodeType() != Element.ELEMENT_NODE) continue;

                    Element e = (Element) aNode;
                    if (!"sheetData".equalsIgnoreCase(e.getName())) continue;
                    readREFSheetData(e, cRef);
                }
                refISheet.setCellObjectForFC(cRef, 4, refRow - cRef);
                refISheet.setCellObjectForFC(cRef, 5, hasInnerSheet);
            } else {
                refISheet.setCellObjectForFC(refRow, 4, 1);
                refISheet.setCellObjectForFC(refRow, 5, hasInnerSheet);
            }
        } catch (Exception e) {
            // Any failure abandons only this link. Entries already added to pathVec, refBookNames
            // and refISheet remain.
            FcShapeLayout.logException(e);
        }
    }

    private void readHeader(Element element, Relationships rel) throws Exception {
        String id = element.attributeValue("id");
        if (id == null || id.length() == 0) {
            return;
        }
        if (rel == null || !rel.hasRelationships()) {
            return;
        }
        String path = rel.getTargetById(id);
        if (path == null) {
            return;
        }
        // Everything up to the first "/" is replaced by "xl/revisions/". For example,
        // "revisions/revisionLog1.xml" becomes "xl/revisions/revisionLog1.xml", and a target
        // without "/" is kept whole.
        path = "xl/revisions/" + path.substring(path.indexOf("/") + 1);

        Element root = null;
        try (InputStream is = ooxReader.getInputStream(path)) {

            // Streams reporting 5 MB or more are not parsed, and read errors are swallowed. Either
            // way root stays null and the header adds nothing.
            if (is.available() < 5 * 1024 * 1024) {
                Document document = new ESAXReader().read(is);
                root = document.getRootElement();
            }
        } catch (Exception ex) {
            //do nothing
        }

        if (root == null) {
            return;
        }
        List<?> list = root.elements();
        if (list != null && list.size() > 0) {
            for (int i = 0, size = list.size(); i < size; i++) {

                Node node = (Node) list.get(i);
                if (node.getNodeType() == Element.ELEMENT_NODE) {
                    Element e = (Element) node;
                    String name = e.getName();
                    if ("rcc".equalsIgnoreCase(name)) {
                        // The header element, not the revision root, is passed along with each rcc
                        // or rm child.
                        readRevisionLog(element, e);
                    } else if ("rm".equalsIgnoreCase(name)) {
                        readRangeMove(element, e);
                    }
                }
            }
        }
    }

    /**
     * Read the hyper-link data in the sheet.
     */
    private void readHyperLinks(Element element, Relationships relation) {
        if (element == null) return;
        List list = element.elements();
        if (list == null) return;

        for (int i = 0, size = list.size(); i < size; i++) {
            // An interrupted thread aborts the whole read through this exception rather than
            // skipping a link.
            if (Thread.currentThread().isInterrupted()) {
                throw new RuntimeException("BreakSAXRead");
            }
            Node node = (Node) list.get(i);
            if (Element.ELEMENT_NODE == node.getNodeType()) {
                Element e = (Element) node;
                if ("hyperlink".equalsIgnoreCase(e.getName())) {
                    //1 get the address
                    String addrStr = e.attributeValue("ref");
                    if (addrStr == null) continue;
                    address = parseAddress(addrStr);
                    if (address == null) continue;

                    int stRow = address.startRow;
                    int endRow = address.endRow;
                    int stCol = address.startCol;
                    int endCol = address.endCol;
                    if (endRow == -1) {
                        endRow = stRow;
                    }
                    if (endCol == -1) {
                        endCol = stCol;
                    }

                    //3 get hyper-link type and context
                    byte type = 1;
                    String text = null;
                    String sheetName = e.attributeValue("location");
                    if (sheetName == null) {
                        String rid = e.attributeValue("id");
                        text = null;
                        if (relation != null) {
                            text = relation.getTargetById(rid);
                        }
                        if (text != null && text.indexOf("mailto:") >= 0) {
                            sheetName = text;
                            type = 3;
                        } else {
                            type = 0;
                            if (text != null) {
                                int len = "file:///".length();
                                int position = text.indexOf("file:///");
                                if (position >= 0) {
                                    text = text.substring(position + len);
                                }
                            }
                            sheetName = text;
                        }

                        if (sheetName != null) {
                            int pos = sheetName.indexOf("%20");
                            // Only "%20" after the first character triggers decoding, so a target
                            // beginning with "%20" is left as is.
                            if (pos > 0) {
                                sheetName = sheetName.replaceAll("%20", " ");
                            }
                        }
                    }

                    HyperLink hlink = new HyperLink();
                    hlink.setSheet(iSheet);
                    hlink.setHyperlink(type, sheetName);

                    //tool tip
                    String toolTip = e.attributeValue("tooltip");
                    if (toolTip != null) {
                        hlink.setTipText(toolTip);
                    }
                    hlink.setHyperlinkType(0);
                    if (type == 1 && iSheet != null) {
                        // The hyperlink to a range or a storage cell.
                        int pos = sheetName.indexOf("!");
                        // It is refer to a cell or range in current sheet.
                        if (pos > 0) {
                            sheetName = sheetName.substring(pos + 1);
                        }
                        // It is refer to a range conversely to a cell.
                        if (sheetName != null) {
                            byte nodeType = 0;
                            // Defined names live in row 21 of bookISheet, so readNames must run
                            // before this to tell names from cell references. A match sets SS type
                            // 1, otherwise it stays 0.
                            for (int j = bookISheet.getRowLength(21) - 1; j >= 0; j--) {
                                Name aName = (Name) bookISheet.getCellObjectForFC(21, j);
                                if (aName != null && sheetName.equalsIgnoreCase(aName.getRangeName())) {
                                    nodeType = 1;
                                    break;
                                }
                            }
                            hlink.setSSType(nodeType);
                            hlink.setIsEditable(true);
                        }
                    }

                    //4 set hyper-link
                    if (stCol < 0 || endCol < 0 || stRow < 0 || endRow < 0) continue;

                    // Rows are clamped to the reader's maximum, but columns are not.
                    if (endRow > cellData.getMaxDataRow()) {
                        endRow = cellData.getMaxDataRow();
                    }

                    // The hyperlink goes to the next free slot of row 30, and every cell in the
                    // range gets attribute 32715 pointing at that slot.
                    int lIndex = iSheet.getRowLength(30);
                    iSheet.setCellObjectForFC(30, lIndex, hlink);
                    for (int r = endRow; r >= stRow; r--) {
                        for (int c = endCol; c >= stCol; c--) {
                            cellData.setExtendedAttr(r, c, 32715, lIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Read the merge cell data in the sheet.
     */
    private void readMergeCells(Element element) {
        if (element == null) return;
        List mergeCells = element.elements();
        if (mergeCells == null) return;

        // attribute for merge cell
        DCellAttr attr = new DCellAttr();
        // One merge attribute, index, map and cell template are shared by every merged range in
        // this call.
        attr.isMerge = attr.setMerge = true;
        if (libSet == null) { // a book without a styles part: initCellAttr never ran
            libSet = (EditDispatcher) workBook.getLibSet();
        }
        int mIndex = libSet.getAttrIndex(attr);

        IntObjectMap locs = new IntObjectMap(10);// used to save the merged cells
        Cell dCell = (Cell) CellFactory.createCell(null, mIndex);
        int stRow, endRow, stColumn, endColumn;
        Hashtable<DCellAttr, Integer> cacheMap = new Hashtable<DCellAttr, Integer>();
        // 1 read the merged address content
        Vector result = new Vector();
        for (int i = 0, size = mergeCells.size(); i < size; i++) {
            Node aNode = (Node) mergeCells.get(i);
            if (aNode.getNodeType() != Element.ELEMENT_NODE) continue;
            Element e = (Element) aNode;
            if (!"mergeCell".equalsIgnoreCase(e.getName())) continue;

            String addr = e.attributeValue("ref");
            if (addr == null) continue;
            address = parseAddress(addr);

            if (address == null) continue;

            stRow = address.startRow;
            endRow = address.endRow;
            if (endRow == -1) {
                endRow = stRow;
            }

            // The end is clamped first and the start is then limited to it, so the start never
            // exceeds the end, even for a reversed or oversized reference.
            endRow = Math.min(endRow, 65535);
            stRow = Math.min(stRow, endRow);
            stColumn = address.startCol;
            endColumn = address.endCol;
            if (endColumn == -1) {
                endColumn = stColumn;
            }

            // check whether it is legal
            endColumn = Math.min(endColumn, 16383);
            stColumn = Math.min(stColumn, endColumn);

            result.addElement(new BasicRange(stRow, stColumn, endRow, endColumn));

            // A merge covering the whole sheet is stored as sheet and column attributes on all
            // 16384 columns instead of per-cell merging.
            if (stRow == 0 && stColumn == 0 && endRow == 65535 && endColumn == 16383) {
                // the whole sheet is regard as a merged cell
                sheet.setAttrIndex(mIndex);
                for (int n = 0; n < 16384; n++) {
                    sheet.setColAttrIndex(n, mIndex, 2);
                }
            } else {
                // merge the cell
                cellData.applyMergeAttributes(stRow, stColumn, endRow, endColumn, mIndex, locs, cacheMap, dCell, workBook.getParent());
            }
        }

        if (result.size() == 0) {
            return;
        }

        BasicRange[] ranges = new BasicRange[result.size()];
        for (int i = result.size(); --i >= 0;) {
            ranges[i] = (BasicRange) result.elementAt(i);
        }
        // Ranges are kept in document order in row 201, column 17, and nothing is written when no
        // mergeCell is valid.
        iSheet.setCellObjectForFC(201, 17, ranges);
    }


    /**
     * Read the defined name data in the sheet.
     */
    private void readNames(Element element) {
        List childList = element.elements();
        if (childList == null) {
            return;
        }
        for (int i = 0, size = childList.size(); i < size; i++) {
            Node node = (Node) childList.get(i);
            if (Element.ELEMENT_NODE != node.getNodeType()) continue;

            Element e = (Element) node;
            if (!"definedName".equalsIgnoreCase(e.getName())) continue;
            // define name

            String name = e.attributeValue("name");
            if (name == null) continue;

            // A missing localSheetId gives -1, which leaves the name workbook-level.
            int sheetId = NumberUtil2.parseInt(e.attributeValue("localSheetId"), -1);
            // solver kit data
            if (name.startsWith("solver_") && e.attributeValue("hidden") != null) {
                processSolver(sheetId, name, e.getText());
                continue;
            }

            String content = e.getText();
            // obtain the fomula
            Object rObj = FormulaParser2.parse("=".concat(transformFormulaString(content)), workBook.getSheet(), 0, 0);
            if (!(rObj instanceof Formula)) continue;

            // obtain the name
            name = getName(name);
            if (name == null) continue;
            Name aName = new Name();

            aName.setNameOnly(name);
            aName.setFormula((Formula) rObj);
            String outString = e.attributeValue("comment");
            if (outString != null) {
                aName.setPS(outString);
            }

            if (sheetId >= 0) {
                aName.setSheetID(workBook.getSheetID(sheetId));
            }
            // Row 21 of bookISheet and nameVec receive the same names in the same order.
            bookISheet.setCellObjectForFC(21, bookISheet.getRowLength(21), aName);
            if (nameVec == null) {
                nameVec = new Vector<Name>();
            }
            nameVec.addElement(aName);
        }
    }

    private void readPageMargins(Element element) {
        // Missing or unparsable margins fall back to 53.85 for left and right and 70.9 for top and
        // bottom. Header and footer have no default here.
        double value = NumberUtil2.parseDouble(element.attributeValue("left"), 53.85);
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.LEFT_MARGIN, NumberUtil.toDoorsValue(value));
        value = NumberUtil2.parseDouble(element.attributeValue("right"), 53.85);
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.RIGHT_MARGIN, NumberUtil.toDoorsValue(value));
        value = NumberUtil2.parseDouble(element.attributeValue("top"), 70.9);
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.TOP_MARGIN, NumberUtil.toDoorsValue(value));
        virTopMargin = value;
        value = NumberUtil2.parseDouble(element.attributeValue("bottom"), 70.9);
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.BOTTOM_MARGIN, NumberUtil.toDoorsValue(value));
        virBottomMargin = value;

        value = NumberUtil2.parseDouble(element.attributeValue("header"));
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.HEADER_MARGIN, NumberUtil.toDoorsValue(value));
        // The effective top margin is the larger of the top and header margins, unless top is 0,
        // which stays 0. For example, top 0.75 and header 0.3 give 0.75, while top 0.2 and header
        // 0.3 give 0.3. The bottom margin follows the same rule with the footer.
        virTopMargin = (virTopMargin == 0) ? 0 : Math.max(value, virTopMargin);

        value = NumberUtil2.parseDouble(element.attributeValue("footer"));
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.FOOTER_MARGIN, NumberUtil.toDoorsValue(value));
        virBottomMargin = (virBottomMargin != 0) ? Math.max(value, virBottomMargin) : 0;
    }

    /**
     * Read the page setting data in the sheet.
     */
    private void readPageSetup(Element element) {
        String paperSize = element.attributeValue("paperSize");
        int size = NumberUtil2.parseInt(paperSize, (byte) 1);

        int scale = 100;
        String tem = element.attributeValue("scale");
        scale = NumberUtil2.parseInt(tem, 100);
        // A scale outside 10..400, or exactly 285, is reset to 100.
        if (scale < 10 || scale > 400 || scale == 285) {
            scale = 100;
        }

        // A paper size of 0 leaves paper size and scale unset here, though the next step can still
        // write the scale.
        if (size != 0) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PAPER_SIZE, size);
            FontMetricsUtil.applyPaperSize(size, reportIndex, printSys);
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.SCALE, scale);
        }

        if ((properties & 0x04) == 0) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.SCALE, scale);
        }

        if ("landscape".equals(element.attributeValue("orientation"))) {
            properties |= 0x1;

            // swap the page width and height
            Object pageWidth = printSys.getDoorsUnit(reportIndex, DoorsUnitUtil.PAGE_WIDTH);
            Object pageHeight = printSys.getDoorsUnit(reportIndex, DoorsUnitUtil.PAGE_HEIGHT);
            if (pageWidth == null) {
                pageWidth = (double) 595.35f;
            }
            if (pageHeight == null) {
                pageHeight = 842.0;
            }
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PAGE_HEIGHT, pageWidth);
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PAGE_WIDTH, pageHeight);
        } else {
            properties = properties & ~0x1;
        }

        //fit to page number;
        int fitToPage = NumberUtil2.parseInt(element.attributeValue("fitToWidth"), 1);
        // Only 1..32675 is kept, and 0, negative or larger values become -1. A missing attribute
        // means 1.
        fitToPage = (fitToPage > 0 && fitToPage < 32676) ? fitToPage : -1;
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.FIT_TO_WIDTH, fitToPage);
        fitToPage = NumberUtil2.parseInt(element.attributeValue("fitToHeight"), 1);
        fitToPage = (fitToPage > 0 && fitToPage < 32676) ? fitToPage : -1;
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.FIT_TO_HEIGHT, fitToPage);


        int firstPageNumber = NumberUtil2.parseInt(element.attributeValue("firstPageNumber"), 1);
        boolean useFirstPageNumber = ValueParser.parseBoolean(element.attributeValue("useFirstPageNumber"));
        if (useFirstPageNumber) {
            if (startAt == null) {
                // startAt is created with sheetNum slots, so sheetIndex must be below sheetNum.
                // Slots stay 0 unless useFirstPageNumber is true.
                startAt = new int[sheetNum];
            }
            startAt[sheetIndex] = firstPageNumber;
        }
        properties = "overThenDown".equals(element.attributeValue("pageOrder")) ? (properties | 8) : (properties & ~8);

        String temp = element.attributeValue("cellComments");
        // Values other than these leave the stored setting untouched, and so do "displayed"
        // errors.
        if ("atEnd".equals(temp)) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.CELL_COMMENTS, (byte) 1);
        } else if ("asDisplayed".equals(temp)) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.CELL_COMMENTS, (byte) 2);
        }
        temp = element.attributeValue("errors");
        if ("blank".equals(temp)) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PRINT_ERRORS, (byte) 1);
        } else if ("dash".equals(temp)) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PRINT_ERRORS, (byte) 2);
        } else if ("NA".equalsIgnoreCase(temp)) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PRINT_ERRORS, (byte) 3);
        }

        temp = element.attributeValue("blackAndWhite");
        if (ValueParser.parseBoolean(temp)) {
            // This flag and the grid and heading flags are only ever set here, never cleared.
            properties |= 0x80000;
        }

    }

    /**
     * Reads the pivot tables once every sheet is read: the pivot cache definitions the workbook
     * lists (cache id and part), then the pivot table parts of each sheet into its auxiliary
     * sheet. Then releases the collected pivot cache data.
     */
    private void readPivot() throws FileNotFoundException, DocumentException {
        // Both lists are released only when cacheIdVec has entries. Otherwise cacheDefPathVec is
        // kept.
        if (cacheIdVec != null && cacheIdVec.size() > 0) {
            if (pivots == null) {
                pivots = new ReadPivot(workBook, ooxReader, listAreasVec);
            }
            for (int i = 0, n = cacheIdVec.size(); i < n; i++) {
                pivots.pivotCacheDefinition(cacheDefPathVec.elementAt(i), cacheIdVec.get(i));
            }
            if (pivotTablePaths != null) {
                for (java.util.Map.Entry<String, String[]> entry : pivotTablePaths.entrySet()) {
                    Worksheet pivotSheet = workBook.getSheet(entry.getKey());
                    if (pivotSheet == null) {
                        continue;
                    }
                    // the targets are relative to the sheet's part, in xl/worksheets/
                    for (String target : entry.getValue()) {
                        pivots.processPivotTableDefinition(ImportContext.resolve("xl/worksheets/", target),
                                numFmtsTab, pivotSheet.getAuxSheet());
                    }
                }
                pivotTablePaths.clear();
                pivotTablePaths = null;
            }
            if (cacheIdVec != null) {
                cacheIdVec.clear();
                cacheIdVec = null;
            }
            if (cacheDefPathVec != null) {
                cacheDefPathVec.clear();
                cacheDefPathVec = null;
            }
        }
    }

    /**
     * Read the print setting data in the sheet.
     */
    private void readPrintOptions(Element element) {
        if (ValueParser.parseBoolean(element.attributeValue("headings"))) {
            properties |= 0x400;
        }
        if (ValueParser.parseBoolean(element.attributeValue("gridLines"))) {
            properties |= 0x200;
        }
        if (ValueParser.parseBoolean(element.attributeValue("horizontalCentered"))) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.HORIZONTAL_CENTERED, (byte) 1);
        }
        if (ValueParser.parseBoolean(element.attributeValue("verticalCentered"))) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.VERTICAL_CENTERED, (byte) 1);
        }
    }

    private void readREFRow(Element cur) {
        List nodes = cur.elements();
        if (nodes == null) {
            return;
        }
        int minCol = -1;
        int maxCol = -1;
        refISheet.setCellObjectForFC(refRow, 0, NumberUtil2.parseInt(cur.attributeValue("r")) - 1);
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            Node node = (Node) nodes.get(i);
            if (Node.ELEMENT_NODE == node.getNodeType()) {
                Element ele1 = (Element) node;
                if ("cell".equalsIgnoreCase(ele1.getName())) {
                    address = parseAddress(ele1
                            .attributeValue("r"));
                    if (address != null) {
                        if (minCol == -1) {
                            minCol = address.startCol;
                        }
                        maxCol = address.startCol;
                        Object value = getCellValue(ele1, ele1
                                .attributeValue("t"));
                        refISheet.setCellObjectForFC(refRow, (3 + maxCol - minCol), value);
                    }
                }
            }
        }
        if (minCol > -1) {
            refISheet.setCellObjectForFC(refRow, 1, minCol);
        }
        if (maxCol > -1) {
            refISheet.setCellObjectForFC(refRow, 2, maxCol);
        }
        FontMetricsUtil.updateRow(refISheet, refRow, 1);
        refRow++;
    }

    private void readREFSheetData(Element cur, int sheetNum) {
        try {
            int s = 6 + count * 3;
            int sheetId = NumberUtil2.parseInt(cur.attributeValue("sheetId"), -1);
            List nodes = cur.elements();
            int refStartRow = -1;
            if (nodes != null) {
                refStartRow = refRow;
                int size = nodes.size();
                for (int i = 0; i < size; i++) {
                    Node node = (Node) nodes.get(i);
                    if (Node.ELEMENT_NODE == node.getNodeType()) {
                        Element ele1 = (Element) node;
                        if ("row".equalsIgnoreCase(ele1.getName())) {
                            readREFRow(ele1);
                        }
                    }
                }
                refISheet.setCellObjectForFC(sheetNum, s, sheetId);
                refISheet.setCellObjectForFC(sheetNum, s + 1, refRow - refStartRow);
            } else {
                refISheet.setCellObjectForFC(sheetNum, s, sheetId);
                refISheet.setCellObjectForFC(sheetNum, s + 1, ColorUtil.DEFAULT_COUNT);
            }
            count++;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void readRangeMove(Element cr, Element se) {
        String dateTime = cr.attributeValue("dateTime").replaceAll("T", " ");
        double dateValue = FormulaParser2.parseDateTime(dateTime, workBook.getSheet(), 2);
        int[] arrDate = getDateArray(dateValue);
        String date = getDate(arrDate);
        String time = getTime(arrDate);
        String userName = cr.attributeValue(("userName"));
        int sheetId = NumberUtil2.parseInt(se.attributeValue("sheetId"), -1);
        CellReference r = parseAddress(se.attributeValue("source"));
        BasicRange oldrg = new BasicRange(r.startRow, r.startCol,
                r.endRow == -1 ? r.startRow : r.endRow, r.endCol == -1 ? r.startCol
                : r.endCol);
        r = parseAddress(se.attributeValue("destination"));
        BasicRange newrg = new BasicRange(r.startRow, r.startCol,
                r.endRow == -1 ? r.startRow : r.endRow, r.endCol == -1 ? r.startCol
                : r.endCol);
        int soSheetIndex = NumberUtil2.parseInt(se.attributeValue("sourceSheetId"), -1);
        TrackObject tobj = new TrackObject(soSheetIndex, sheetId == soSheetIndex ? -1 : sheetId, serialNum,
                false, false, false,
                date, time, userName, HistoryLabels.rangeMove,
                null, null, null, oldrg, newrg, null, null);
        int markId = TrackOperate.addTrackForAuthor(workBook, tobj);
        int SR = oldrg.getStartRow();
        int ER = oldrg.getEndRow();
        int startCol = oldrg.getStartColumn();
        int endCol = oldrg.getEndColumn();
        for (int r2 = SR; r2 <= ER; r2++) {
            for (int c = startCol; c <= endCol; c++) {
                workBook.getSheet(soSheetIndex).setExtAttrIndex(r2, c, 16249, markId);
            }
        }
        SR = newrg.getStartRow();
        ER = newrg.getEndRow();
        startCol = newrg.getStartColumn();
        endCol = newrg.getEndColumn();
        for (int r2 = SR; r2 <= ER; r2++) {
            for (int c = startCol; c <= endCol; c++) {
                workBook.getSheet(sheetId).setExtAttrIndex(r2, c, 16249, markId);
            }
        }
        serialNum++;
    }

    private void readRevision(String path) throws Exception {
        Relationships ree = ooxReader.getRelationships(path);
        Element cur = ooxReader.readPart(path);
        if (cur == null || ree == null) {
            return;
        }
        List nodes = cur.elements();
        if (nodes != null && nodes.size() > 0) {
            int size = nodes.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) nodes.get(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) node;
                    if ("header".equalsIgnoreCase(ele.getName())) {
                        readHeader(ele, ree);
                    }
                }
            }
        }
    }

    private void readRevisionLog(Element cr, Element logEle) {
        String dateTime = cr.attributeValue("dateTime").replaceAll("T", " ");
        double dateValue = FormulaParser2.parseDateTime(dateTime, workBook.getSheet(), 2);
        int[] arrDate = getDateArray(dateValue);
        int sheetId = NumberUtil2.parseInt(logEle.attributeValue("sId"), -1);
        String date = getDate(arrDate);
        String time = getTime(arrDate);
        String userName = cr.attributeValue(("userName"));
        List nodes = logEle.elements();
        BasicRange newrg = null,  oldrg = null;
        Object newcellvalue = null,  oldcellvalue = null;
        if (nodes != null && nodes.size() > 0) {
            int size = nodes.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) nodes.get(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) node;
                    String elementName = ele.getName();
                    if ("nc".equalsIgnoreCase(elementName)) {
                        CellReference r = parseAddress(ele.attributeValue("r"));
                        newrg = new BasicRange(r.startRow, r.startCol,
                                r.endRow == -1 ? r.startRow : r.endRow, r.endCol == -1 ? r.startCol : r.endCol);

                        if (ele.attributeValue("t") != null) {
                            if (ele.attributeValue("t").equalsIgnoreCase("inlineStr")) { // inline type
                                Node firstNode = (Node) ele.elements().get(0);
                                if (firstNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element sEle = (Element) firstNode;
                                    if ("is".equalsIgnoreCase(sEle.getName())) {
                                        Object object = processSi(sEle);
                                        if (object instanceof Object[]) {
                                            String value = "";
                                            int runIndex = 0;
                                            while (runIndex < ((Object[]) object).length) {
                                                value += ((Object[]) ((Object[]) object)[runIndex])[1].toString();
                                                runIndex++;
                                            }
                                            newcellvalue = value;
                                        } else if (object instanceof String) {
                                            newcellvalue = object.toString();
                                        }
                                    }
                                }
                            } else if (ele.attributeValue("t").equals("b")) { //Boolean type
                                Element vEle = ele.element("v");
                                if (vEle != null) {
                                    newcellvalue = NumberUtil2.parseInt(vEle.getText()) != 0;
                                }
                            } else if (ele.attributeValue("t").equals("e")) { // error type

                                Element vEle = ele.element("v");
                                if (vEle != null) {
                                    newcellvalue = getErrorFormula(vEle.getText());
                                }
                            }
                        } else if (ele.element("v") != null) { // numeric type
                            Element vEle = ele.element("v");
                            if (vEle != null) {
                                double d = Double.parseDouble(vEle.getText());
                                long n = (long) d;
                                newcellvalue = (n == d) ? Long.valueOf(n) : Double.valueOf(d);
                            }
                        } else if (ele.element("f") != null) { // formula type
                            newcellvalue = FormulaParser2.parse(ele.getText(), sheet, 0, 0);
                            if (newcellvalue instanceof String) {
                                newcellvalue = FormulaParser2.parseFormula("=" + ele.getText(), sheet, 0, 0);
                            }
                        }
                    } else if ("oc".equalsIgnoreCase(elementName)) {
                        CellReference r = parseAddress(ele.attributeValue("r"));
                        oldrg = new BasicRange(r.startRow, r.startCol,
                                r.endRow == -1 ? r.startRow : r.endRow, r.endCol == -1 ? r.startCol
                                : r.endCol);

                        if (ele.attributeValue("t") != null) {
                            if (ele.attributeValue("t").equalsIgnoreCase("inlineStr")) { // inline type

                                Node node1 = (Node) ele.elements().get(0);
                                if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                    Element sEle = (Element) node1;
                                    if ("is".equalsIgnoreCase(sEle.getName())) {
                                        Object object = processSi(sEle);
                                        if (object instanceof Object[]) {
                                            String value = "";
                                            int s0 = 0;
                                            while (s0 < ((Object[]) object).length) {
                                                value += ((Object[]) ((Object[]) object)[s0])[1].toString();
                                                s0++;
                                            }
                                            oldcellvalue = value;
                                        } else if (object instanceof String) {
                                            oldcellvalue = object.toString();
                                        }
                                    }
                                }
                            } else if (ele.attributeValue("t").equals("b")) { // Boolean type

                                Element vEle = ele.element("v");
                                if (vEle != null) {
                                    oldcellvalue = NumberUtil2.parseInt(vEle.getText()) != 0;
                                }
                            } else if (ele.attributeValue("t").equals("e")) { // error type

                                Element vEle = ele.element("v");
                                if (vEle != null) {
                                    oldcellvalue = getErrorFormula(vEle.getText());
                                }
                            }
                        } else if (ele.element("v") != null) { // numeric type
                            Element vEle = ele.element("v");
                            if (vEle != null) {
                                double d = Double.parseDouble(vEle.getText());
                                long n = (long) d;
                                oldcellvalue = (n == d) ? Long.valueOf(n) : Double.valueOf(d);
                            }
                        } else if (ele.element("f") != null) { // Formula type

                            oldcellvalue = FormulaParser2.parse(ele.getText(), sheet, 0, 0);
                            if (oldcellvalue instanceof String) {
                                oldcellvalue = FormulaParser2.parseFormula("=" + ele.getText(), sheet, 0, 0);
                            }
                        }
                    }
                }
            }
        }
        String newText = reverseToString(newcellvalue, HistoryLabels.cellChange, newrg, sheetId);
        String oldText = reverseToString(oldcellvalue, HistoryLabels.cellChange, newrg, sheetId);
        TrackObject tobj = new TrackObject(sheetId, -1, serialNum, false, false, false, date, time, userName, HistoryLabels.cellChange, newText, oldText, null, newrg, oldrg, newcellvalue, oldcellvalue);
        int markId = TrackOperate.addTrackForAuthor(workBook, tobj);
        if (newrg == null) {
            serialNum++;
            return;
        }
        int SR = newrg.getStartRow();
        int ER = newrg.getEndRow();
        int startCol = newrg.getStartColumn();
        int endCol = newrg.getEndColumn();
        for (int r2 = SR; r2 <= ER; r2++) {
            for (int c = startCol; c <= endCol; c++) {
                workBook.getSheet(tobj.getSheetId()).setExtAttrIndex(r2, c, 16249, markId);
            }
        }
        serialNum++;
    }

    private void readRow(Element element) {
        if (element == null) {
            return;
        }
        int row = NumberUtil2.parseInt(element.attributeValue(("r"))) - 1;
        int startcol = 0;
        int maxCol = 0;
        if (row > 65535) {
            throw new RuntimeException("bigthan65536");
        }
        String spans = element.attributeValue(("spans"));
        if (spans != null) {
            maxCol = NumberUtil2.parseInt(spans.substring(spans.lastIndexOf(":") + 1), 1) - 1;
        }
        if (maxCol > 16383) {
            maxCol = 16383;
        }
        if (spans != null && spans.lastIndexOf(":") > 0) {
            startcol = NumberUtil2.parseInt(spans.substring(0, spans.lastIndexOf(":")), 1) - 1;
        }
        if (startcol > maxCol) {
            startcol = maxCol;
        }
        String height = element.attributeValue(("ht"));
        boolean ih = false;
        if (height != null && NumberUtil2.parseFloat(height) <= 0.05F) { // a near-zero height hides the row

            ih = true;
        }

        float rowHeight = height != null ? NumberUtil2.parseFloat(height) : Units.fromPixel(defRowHeight); // the default height (pixels) in points, as ht

        String customStrig = element.attributeValue("customHeight");
        int rowFormat = customStrig == null || !ValueParser.parseBoolean(customStrig) ? 0 : 2;
        if (ValueParser.parseBoolean(element.attributeValue(("hidden"))) || ih) {
            rowFormat |= 1;
        }
        if ((rowFormat & 1) == 1) {
            if (hideRow == null) {
                hideRow = new IntList();
            }
            hideRow.add(row);
        }
        int index = NumberUtil2.parseInt(element.attributeValue("s"), -1);
        int dcaNum = index >= 0 && dcaIndex != null && index < dcaIndex.length ? dcaIndex[index] : -1;
        int levelNum = NumberUtil2.parseInt(element.attributeValue("outlineLevel"), 0);
        if (hasrl && levelNum > 0) {
            GroupEditFactory.setRowLevel(row, levelNum);
        }
        sheet.ensureCapacityBlock(row, startcol, row, maxCol);
        cellData.applyLineStyle(row, dcaNum, rowFormat, rowHeight, levelNum, maxCol, !(row <= this.startRow || row > this.endRow));
        processNode(element);
    }

    private void readScenario(Element root) {
        List cts = root.elements();
        if (cts == null) {
            return;
        }
        Object[] defaultattr = new Object[8];
        defaultattr[5] = defaultattr[6] = false;
        defaultattr[3] = "";
        IntList intlis = new IntList();
        int size = cts.size();
        for (int i = 0; i < size; i++) {
            Object[] singleattr = defaultattr.clone();
            Element cs = (Element) cts.get(i);
            if (cs == null) {
                continue;
            }
            singleattr[0] = i + 1;
            String name = cs.attributeValue(("name"));
            if (name != null) {
                singleattr[1] = name;
            }
            String locked = cs.attributeValue(("locked"));
            singleattr[5] = locked != null;
            String hidden = cs.attributeValue(("hidden"));
            singleattr[6] = hidden != null ? true : false;
            String comment = cs.attributeValue(("comment"));
            if (comment != null) {
                singleattr[3] = comment;
            }
            List coList = cs.elements();
            if (coList != null) {
                int csize = coList.size();
                IntList lis = new IntList();
                String arr = null;
                int r;
                int c;
                boolean exception = false;
                for (int i1 = 0; i1 < csize; i1++) {
                    Object[] singlerow = new Object[3];
                    Element co = (Element) coList.get(i1);
                    String path = co.attributeValue(("r"));
                    String str = null;
                    if (path != null) {
                        BasicRange newrg = processMultiRange(path)[0];
                        int[] barr = getRef(path)[0];
                        if (barr[0] > 16383 || barr[1] > 65535
                                || barr[2] > 16383 || barr[3] > 65535) {
                            exception = true;
                            break;
                        }
                        r = newrg.getStartRow();
                        c = newrg.getStartColumn();
                        str = SheetUtils.toAddressString(0, 0, c, r, 1, 1, true, isRC);
                        singlerow[0] = r;
                        singlerow[1] = c;
                    }
                    String val = co.attributeValue("val");
                    singlerow[2] = val != null ? val : "";
                    int index = iSheet.setSingleRowObject(singlerow);
                    lis.add(index);
                    if (i1 == 0) {
                        arr = str;
                    } else {
                        arr += "," + str;
                    }
                }
                if (!exception) {
                    singleattr[2] = arr;
                    singleattr[4] = isRC;
                    singleattr[7] = lis.toArray();
                    intlis.add(iSheet.setSingleRowObject(singleattr));
                }
            }
        }
        if (intlis.size() > 0) {
            iSheet.setCellObjectForFC(210, 11, intlis.toArray());
        }
    }

    private void readShareFormula(Element co, String formula, int r, int c,
                                  int modify, String val) {
        Object formulaObj = formula;
        if (shareFormulaRows == null) {
            shareFormulaRows = new IntList();
        }
        address = parseAddress(co.attributeValue("ref"));
        if (r > address.startRow || c > address.startCol) { // move the range start to this cell

            address.startRow = r;
            address.startCol = c;
        }
        int si = NumberUtil2.parseInt(co.attributeValue(("si")), 0);
        Object[] arr = new Object[4];
        arr[0] = address.startRow;
        arr[1] = address.startCol;
        arr[2] = new BasicRange(address.startRow, address.startCol,
                address.endRow == -1 ? address.startRow : address.endRow,
                address.endCol == -1 ? address.startCol : address.endCol);
        Object parsed = FormulaParser2.parseFormula("=" + processErroStr(co.getText()), sheet, r, c);
        if (!(parsed instanceof Formula)) {
            parsed = FormulaParser2.parseFormula("=" + "A1", sheet, r, c);
        }
        arr[3] = parsed;
        int n = iSheet.setSingleRowObject(arr);
        shareFormulaRows.add(n);
        if (shareFormulaRows.size() == 1 && si == 1) {
            shareFormulaRows.add(n);
        }
        try {
            shareFormulaRows.set(si, n);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Formula content = new Formula(1);
        content.setIndex(si);
        content.setValue("str".equalsIgnoreCase(val) ? formulaObj : (sheet.parse(
                formula, r, c)));
        CellModel cell = sheet.getCell(r, c);
        if (cell == null) {
            if (modify >= 0) {
                cell = new FormattedCell(content, modify);
            } else {
                cell = new Cell(content);
            }
        } else {
            if (modify >= 0) {
                cell.setCell(content, modify);
            } else {
                cell.setCellValue(content);
            }
        }
        sheet.setCellForRead(r, c, cell);
    }

    private void readShareStrings(Element element) {
        List nodes = element.elements();
        if (nodes == null) {
            return;
        }
        sst = new Object[nodes.size()];
        int size = nodes.size();
        for (int i = 0, si = 0; i < size; i++) {
            Node node = (Node) nodes.get(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element ele = (Element) node;
                if ("si".equalsIgnoreCase(ele.getName())) {
                    sst[si++] = processSi(ele);
                }
            }
        }
    }

    private void readSheet(String path, boolean selected) throws Exception {
        if (path != null && ooxReader.hasPart(path)) {
            initSheetData(path);
            Element cur = readSheetContent(path);
            if (cur != null) {
                readSheetEle(path, selected, cur);
            }
        }
    }

    private class Removeafter65536data implements ElementHandler, ISpecailFlag{
        boolean flag = false;
        @Override
        public boolean onStart(ElementPath aElementPath) {
            return true;
        }

        @Override
        public boolean onEnd(ElementPath aElementPath) {
            Element curElement = aElementPath.getCurrent();
            if (flag) {
                curElement.detach();
                throw new RuntimeException("bigthan65536");
            }
            Attribute rAttr = curElement.attribute("r");
            if (null != rAttr) {
                String r = rAttr.getValue();
                if ("65536".equals(r)) {
                    flag = true;
                }
            }
            return false;
        }

        @Override
        public boolean returnbooleanFlag() {
            return false;
        }
    }

    private Element readSheetContent(String aInnerPath) {
        SAXReader reader = new ESAXReader();

        HashMap<String,ElementHandler> lHandlers = new HashMap<>();

        // 转换时丢弃第65536行之后的数据
       if(MainControl.forEIOConvert){
           lHandlers.put("/worksheet/sheetData/row", new Removeafter65536data());
       }

        // 处理表格尺寸
        ElementHandler lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath path) {
                Element lElement = path.getCurrent();
                String lValue = lElement.attributeValue("ref");
                address = parseAddress(lValue);
                if (address == null) {//没有数据
                    return true;
                }
                int sr = address.endRow;
                int sc = address.endCol;
                if (sr <= 0 || sc <= 0) {
                    return true;
                }
                if (sr == 0) {
                    sr = 1;
                }
                if (sc == 0) {
                    sc = 1;
                }
                cellData.setCell(sr, sc, null);
                sheet.ensureCapacityBlocks(0, 0, sr - 1, sc - 1);
                return true;
            }

            @Override
            public boolean onStart(ElementPath path) {
                return false;
            }
        };
        lHandlers.put("/worksheet/dimension/", lHandler);

        // 工作表视图
        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath path) {
                Element lElement = path.getCurrent();
                List<Element> eles = lElement.elements();
                if (null != eles) {
                    IntList temp = null;
                    int index=0;
                    for (int i = 0, count = eles.size(); i < count; i++) {
                        Element e = eles.get(i);
                        if (null != e && "sheetView".equalsIgnoreCase(e.getName())) {
                            int tmpr = readSheetView(e, index++);
                            if (null == temp) {
                                temp = new IntList();
                            }
                            temp.add(tmpr);
                        }
                    }
                    if (null != temp && temp.size() > 0) {
                        iSheet.setCellObjectForFC(210, 0x01, temp.toArray());
                    }
                }
                return true;
            }

            @Override
            public boolean onStart(ElementPath path) {
                return false;
            }
        };
        lHandlers.put("/worksheet/sheetViews/", lHandler);

        // 工作表属性
        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath path) {
                Element lElement = path.getCurrent();
                processNode(lElement);
                String lFStr = lElement.attributeValue("filterMode");

                if (ValueParser.parseBoolean(lFStr)) {
                    // filterMode
                    processFilters();
                }

                String lCodeName = lElement.attributeValue("codeName");
                if (null !=vbaKit){
                    HtmlUtils.isNotEmpty(lCodeName);
                }
                return true;
            }

            @Override
            public boolean onStart(ElementPath path) {
                return false;
            }
        };
        lHandlers.put("/worksheet/sheetPr/", lHandler);

        // 处理图表工作表
        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath path) {
                Element lElement = path.getCurrent();
                processNode(lElement);
                String codeName = lElement.attributeValue("codeName");
                // 读取codeName
                return true;
            }

            @Override
            public boolean onStart(ElementPath path) {
                return false;
            }
        };
        lHandlers.put("/chartsheet/sheetPr/", lHandler);

        // 工作表默认属性
        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath path) {
                Element lElement = path.getCurrent();

                /** 读取行高信息 */
                // 读取默认的行高信息
                String lDRH = lElement.attributeValue("defaultRowHeight");
                if (lDRH != null) {
                    double defRowHeight = NumberUtil2.parseDouble(lDRH, -1);

                    if (defRowHeight > -1) {
                        // 设置 默认的 行高
                        iSheet.setCellObjectForFC(201, 6,
                                Double.valueOf(defRowHeight));

                        XLSXToSS.this.defRowHeight = (int) NumberUtil.pointToPixel(defRowHeight);

                        sheet.setGlobalRowHeightForFC(XLSXToSS.this.defRowHeight);

                        cellData.setDefaultLineWidth(XLSXToSS.this.defRowHeight);
                    }
                }
                // 读取默认行高标记
                String dhf = lElement.attributeValue("customHeight");
                if (ValueParser.parseBoolean(dhf)) {
                    iSheet.setCellObjectForFC(201, 5, 1);
                }
                // 读取是否隐藏行
                String hdr = lElement.attributeValue("zeroHeight");
                if (ValueParser.parseBoolean(hdr)) {
                    int pf = 0;
                    Integer pf1 = (Integer) iSheet.getCellObjectForFC(201,
                            4);
                    if (null != pf1) {
                        pf = pf1.intValue();
                    }
                    pf = 0x01 | pf;
                    iSheet.setCellObjectForFC(201, 4, pf);
                    // 强制更新格式
                    cellData.setForceStyle(true);
                }
                /** 读取列宽信息 */
                initDefColWidth();
                // 读取默认的列宽信息
                String dcw = lElement.attributeValue("defaultColWidth");
                if (dcw != null) {
                    double df = NumberUtil2.parseDouble(dcw, -1);
                    if (df > -1) {
                        defColWidth = df * charw;
                    }
                    // 默认列宽为0时设置标记
                    if (defColWidth == 0) {
                        int mask = 0;
                        Integer pro = (Integer) iSheet.getCellObjectForFC(201,
                                4);
                        if (null != pro) {
                            mask = pro.intValue();
                        }
                        mask = 0x02 | mask;
                        iSheet.setCellObjectForFC(201, 4, mask);
                    }
                }
                // 设置 默认列宽
                Object pwidth = NumberUtil.convertColumnWidth(defColWidth);
                iSheet.setCellObjectForFC(201, 7, pwidth);

                /** 行和列的分级 */
                if (lElement.attributeValue("outlineLevelRow") != null) hasrl = true;
                if (lElement.attributeValue("outlineLevelCol") != null) hascl = true;

                return true;
            }

            @Override
            public boolean onStart(ElementPath path) {
                return false;
            }
        };
        lHandlers.put("/worksheet/sheetFormatPr/", lHandler);

        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath path) {
                Element lElement = path.getCurrent();
                readAutoFilter(lElement);
                return true;
            }

            @Override
            public boolean onStart(ElementPath path) {
                return false;
            }
        };
        lHandlers.put("/worksheet/autoFilter/", lHandler);

        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath path) {
                Element lElement = path.getCurrent();
                readSort(lElement);
                return true;
            }

            @Override
            public boolean onStart(ElementPath path) {
                return false;
            }
        };
        lHandlers.put("/worksheet/sortState/", lHandler);

        lHandler = new ElementHandler() {
            @Override
            public boolean onEnd(ElementPath path) {
                Element row = path.getCurrent();
                if(buildCount<2){
                    processRowNum ++;
                    if(processRowNum >BREAK_ROW_COUNT ){
                        breakSheetReader = true;
                        throw new RuntimeException("BreakSAXRead");
                    }
                }
                readRow(row);
                return true;
            }

            @Override
            public boolean onStart(ElementPath path) {
                return false;
            }
        };
        lHandlers.put("/worksheet/sheetData/row/", lHandler);
        processRowNum = 0;
        breakSheetReader = false;
        Document doc;
        long time = System.currentTimeMillis();
        try {
            doc = reader.read(ooxReader.getInputStream(aInnerPath), lHandlers);
            android.util.Log.d("XLSXToSS", "-------------read sheet time:" + (System.currentTimeMillis() - time)
                    + " row count:" + processRowNum + " file len:(k)" + new File(aInnerPath).length() / 1024);
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.d("XLSXToSS", "-------------read sheet time:" + (System.currentTimeMillis() - time)
                    + " row count:" + processRowNum + " file len:(k)" + new File(aInnerPath).length() / 1024);
            return null;
        }
        return doc.getRootElement();
    }

	
	private void readSheetEle(String sheetPath, boolean outputCutImage, Element nodeSheet) throws Exception{
		Relationships sheetRelationships = ooxReader.getRelationships(sheetPath);
		int type = 0;		
		if(sheetPath.indexOf("xl/chartsheets/") != -1){
			type = 1;
		}
		IntList condfmtId = new IntList();
		IntList dvId = new IntList();
		String tag = nodeSheet.getName();
		if("worksheet".equalsIgnoreCase(tag)) {
			iSheet.setCellObjectForFC(201, 3, Byte.valueOf((byte) 0));
		} else if("chartsheet".equalsIgnoreCase(tag)) {
			iSheet.setCellObjectForFC(201, 3, Byte.valueOf((byte) 1));
		}
		vmlNode=null;
		Node node=HtmlUtils.findChildNode(nodeSheet, "legacyDrawing");
		String vmlPath = null;
		if(node!=null&&node.getNodeType()==Node.ELEMENT_NODE) { 
			Element tempEle=(Element) node;
			String rId;
			rId = sheetRelationships.getTargetById(tempEle.attributeValue("id"));
			if(rId!=null) {
				vmlPath=rId;
				vmlPath = "xl/" + vmlPath.substring(vmlPath.indexOf("/") + 1);
				vmlNode = ooxReader.readPart(vmlPath);
				if(vmlNode==null) {
					ooxReader.prependToPart("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n", vmlPath);
					vmlNode = ooxReader.readPart(vmlPath);
				}
			}
		}
		if(sheetRelationships != null && connections != null && connections.size() > 0) {
			// 重的读外部数据信息
			String path = sheetRelationships.getTargetByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/queryTable");
			if(path != null) {
				path = "xl/" + path.substring(path.indexOf("/") + 1);
				Element ele = ooxReader.readPart(path);
				String tName = ele.attributeValue("name");
				String connectionId = ele.attributeValue("connectionId");
				Connection conn = connections.get(connectionId);
				if(conn != null && conn.url != null) {
					int sheetId = sheet.getID();
					Object[] valueBinding = new Object[4];
					String url = conn.url;
					valueBinding[0] = url;
					// The page is not fetched while the workbook opens: the sheet keeps the values stored in it
					valueBinding[1] = null;
					valueBinding[2] = new String[]{"body--0"};
					boolean[] params = {false, false, true, true, true, false, false, false};
					valueBinding[3] = params;
					BasicRange range = new BasicRange(0, 0, 0, 0);
					if(nameVec != null) {
						int j = nameVec.size();
						for(int i = 0; i < j; i++) {
							Name temp = nameVec.get(i);
							if(temp.getName().equalsIgnoreCase("_" + tName)) {
								CellReference[] addresses = temp.getAddress(sheet);
								if(addresses.length > 0) {
									range = new BasicRange(addresses[0].startRow, addresses[0].startCol, addresses[0].endRow, addresses[0].endCol);
									break;
								}
							}
						}
					}
					
					Object[] bindingAttr = new Object[4];
					bindingAttr[0] = tName;
					bindingAttr[1] = sheetId;
					bindingAttr[2] = range;
					bindingAttr[3] = null;
					
					Object[] valuebinding = new Object[3];
					valuebinding[0] = valueBinding;
					valuebinding[1] = bindingAttr;
					Object[] bindingTitles = new Object[14];
					bindingTitles[0] = tName;
					bindingTitles[1] = conn.interval;
					bindingTitles[2] = 1;
					bindingTitles[3] = true;
					bindingTitles[4] = true;
					bindingTitles[5] = conn.background;
					bindingTitles[6] = true;
					bindingTitles[7] = false;
					bindingTitles[8] = true;
					bindingTitles[9] = true;
					bindingTitles[10] = true;
					bindingTitles[11] = true;
					bindingTitles[12] = true;
					bindingTitles[13] = true;
					valuebinding[2] = workBook.setDoorsRowObject(sheetId, bindingTitles);
					int rowIndex = sheet.setDoorsRowObject(valuebinding);
					if(sheet.getDoorsObject(210, 18) == null) {
						sheet.setDoorsObject(210, 18, new int[]{rowIndex});
					}
				}
			}
		}
		boolean showDraw=false;
		List list = nodeSheet.elements();
		if(list != null) {
			int j = list.size();
			boolean fitToWindow = false;
			for(int i = 0; i < j; i++) {
				Node node2 = (Node) list.get(i);
				if(node2.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element ele = (Element) node2;
				String tagName = ele.getName();
				if ("drawing".equalsIgnoreCase(tagName)) {
					if(type != 0) {
						initSheetView(false);
					}
					String path = sheetRelationships.getTargetById(ele.attributeValue("id"));
				if(path!=null&&path.startsWith("/xl/"))
						path=path.substring(path.indexOf("/")+1);
				else if(path!=null&&path.startsWith("drawings/"))
					path=sheetPath.substring(0,sheetPath.lastIndexOf("/")+1)+path;
				else
					path="xl/" + path.substring(path.indexOf("/") + 1);
					ooxReader.getShapeFactory().setSharedAttrLib(iSheet.getParent().getSharedAttrLib());
					if(shapeReader==null) shapeReader=new SheetDrawingImporter(sheet, ooxReader.getRelationships(path), ooxReader, vmlPath);
					else shapeReader.init(sheet, ooxReader.getRelationships(path), ooxReader, vmlPath);
					showDraw=shapeReader.importDrawing(ooxReader.readPart(path), type != 0 ? (outputCutImage ? 3 : 1) : 0, fitToWindow, this);
					HashMap<Integer, SolidObject> obhects=shapeReader.getObjectsById();
					if(obhects!=null) oleMap=(HashMap<Integer, SolidObject>) obhects.clone();
					shapeReader.clearCaches();
				} else if("legacyDrawing".equalsIgnoreCase(tagName)) {
					String path = ele.attributeValue("id");
					path = sheetRelationships.getTargetById(path);
					if(path!=null)
						path="xl/" + path.substring(path.indexOf("/") + 1);
					String oleVmlPath=sheetRelationships.getTargetByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments");
					if(oleVmlPath!=null)
						oleVmlPath="xl/" + oleVmlPath.substring(oleVmlPath.indexOf("/") + 1);
					ooxReader.getShapeFactory().setSharedAttrLib(iSheet.getParent().getSharedAttrLib());
					Element oleObj=nodeSheet.element("oleObjects");//找到oleObject标签
					if(shapeReader==null) shapeReader=new SheetDrawingImporter(sheet, ooxReader);
					else shapeReader.setSheet(sheet);
					shapeReader.readLegacyDrawing(this,oleObj,sheetRelationships,vmlNode,path,oleVmlPath,cellData);
					HashMap<Integer, SolidObject> obhects=shapeReader.getObjectsById();
					if(obhects!=null) oleMap=(HashMap<Integer, SolidObject>) obhects.clone();
					shapeReader.clearCaches();
					showDraw=true;
				} else if ("oleObjects".equalsIgnoreCase(tagName)) {
					if(oleMap!=null)
					processOleObjectElement(ele,sheetRelationships);
					continue;
				}else if("legacyDrawingHF".equalsIgnoreCase(tagName)) {
					if(solids!=null){
						String path = ele.attributeValue("id");
						path = sheetRelationships.getTargetById(path );
						if(path!=null)
						path = "xl/" + path.substring(path.indexOf("/") + 1);
						ooxReader.getShapeFactory().setSharedAttrLib(iSheet.getParent().getSharedAttrLib());
						if(shapeReader==null) shapeReader=new SheetDrawingImporter(sheet, ooxReader);
						else shapeReader.setSheet(sheet);
						solids[sheetIndex]=shapeReader.readHeaderFooterImages(path);
					}
				} else if ("sheetViews".equalsIgnoreCase(tagName)) {
					if(type != 0) {
						Element view = ele.element("sheetView");
						if(view != null) {
							String temp = view.attributeValue("zoomToFit");
							fitToWindow = NumberUtil2.parseInt(temp, 0) == 1;
						}
					}
				} else if ("cols".equalsIgnoreCase(tagName)) {
					processNode(ele);
				} else if ("dataValidations".equalsIgnoreCase(tagName)) {
					readDV(ele, dvId);
				} else if ("scenarios".equalsIgnoreCase(tagName)) {
					readScenario(ele);
				} else if  ("hyperlinks".equalsIgnoreCase(tagName)) {
					readHyperLinks(ele, sheetRelationships);
				} else if  ("mergeCells".equalsIgnoreCase(tagName)) {
					readMergeCells(ele);
				} else if  ("pageMargins".equalsIgnoreCase(tagName)) {
					readPageMargins(ele);
				} else if  ("pageSetup".equalsIgnoreCase(tagName)) {
					readPageSetup(ele);
				} else if  ("printOptions".equalsIgnoreCase(tagName)) {
					readPrintOptions(ele);
				}else if  ("headerFooter".equalsIgnoreCase(tagName)) {
					processNode(ele);
				} else if  ("conditionalFormatting".equalsIgnoreCase(tagName)) {
					readCondfmt(ele, condfmtId);
				} else if  ("dataConsolidate".equalsIgnoreCase(tagName)) {
					readDcon(ele, sheetRelationships);
				} else if ("rowBreaks".equalsIgnoreCase(tagName) || "colBreaks".equalsIgnoreCase(tagName)) {
					boolean col = "colBreaks".equalsIgnoreCase(tagName);
					readBreakPage(ele, col);
				} else if  ("cellWatches".equalsIgnoreCase(tagName)) {
					readCellWatches(ele);
				} else if("sheetProtection".equalsIgnoreCase(tagName)) {    //保护方式
					processProtected(ele);
				}else if("protectedRanges".equalsIgnoreCase(tagName)) {	
					procssPotectedRangs(ele);
				}
				else if ("picture".equalsIgnoreCase(tagName)) {
					if (sheetRelationships != null && sheetRelationships.hasRelationships()) {
						String targetPath = sheetRelationships.getTargetById(ele.attributeValue("id"));
						targetPath = "xl/" + targetPath.substring(targetPath.indexOf("/") + 1);
						if (ooxReader.hasPart(targetPath)) {
							targetPath = ooxReader.resolvePath(targetPath);
						}
						iSheet.setCellObjectForFC(201, 26, new FilePathObject(targetPath));
					}
				}else if("extLst".equalsIgnoreCase(tagName)) {//扩展功能
					ptgExtLst(ele,condfmtId,dvId);
				}else if ("controls".equalsIgnoreCase(tagName)) {//表单控件
					if(shapeReader!=null) shapeReader.bindControls(ele,oleMap,sheetRelationships);
				}
			}
		}
		if(showDraw){
			SSShapeObjectManager manager = (SSShapeObjectManager)(sheet.getShapeModel());
			manager.saveObjectIds();
		}
		printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PROPERTIES, Integer.valueOf(properties));
		if(headerFooter==null || (headerFooter[0][sheetIndex]==null && headerFooter[1][sheetIndex]==null)){
			virBottomMargin = 0;
			virTopMargin=0;
		}
		printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.MAX_TOP_MARGIN, NumberUtil.toDoorsValue(virTopMargin));
		printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.MAX_BOTTOM_MARGIN, NumberUtil.toDoorsValue(virBottomMargin));
		if (solvers != null) {
			Hashtable<Integer, String> solver = solvers.get(sheet.getID() - 1);
			if (solver != null) {
				saveSolver(solver);
			}
		}
		//定义名称
		cellData.removeDatabaseName(sheet.getParent(), sheet.getID(), bookISheet);
		if(hasrl){
			emo.ss.beans.group.GroupEditFactory.createGroups(workBook,sheet, true);
		}
		if(hascl){
			emo.ss.beans.group.GroupEditFactory.createGroups(workBook,sheet, false);
		}
		if(hasrl||hascl) emo.ss.beans.group.GroupEditFactory.clearLevelArray();
		//处理表格公式
		Vector recoders=cellData.recordedRanges;
		if(recoders!=null){
			int size=recoders.size();
			int[] objectRowIndexes=new int[size];
			for(int n=size-1;n>=0;--n){
				Object[] o={recoders.elementAt(n)};
				objectRowIndexes[n]=iSheet.setSingleRowObject(o);
			}
			if(size>0) iSheet.setCellObjectForFC(210, 14, objectRowIndexes);
			//清空集合
			tableFormulaRange.clear();
			tableFormulaRange=null;
		}
		//处理条件格式优先级
		if(condfmtId.size()>0) {
			iSheet.setCellObjectForFC(210, 7, condfmtId.toArray());
			IntList rangeList = new IntList();
			int j = condfmtId.size();
			while (--j >= 0) {
				int k = condfmtId.get(j);
				int[] r = (int[]) iSheet.getCellObjectForFC(k, 5);
				int i = r.length;
				while (--i >= 0) {
					rangeList.add(r[i]);
				}
			}
			int[] ranges = rangeList.toArray();
			double[] priority = new double[ranges.length];
			int j1 = ranges.length;
			while (--j1 >= 0) {
				priority[j1] = ((Integer) iSheet.getCellObjectForFC(ranges[j1], 6)).intValue();
			}
			sort(ranges, priority);
			j1 = ranges.length;
			while (--j1 >= 0) {
				iSheet.setCellObjectForFC(ranges[j1], 6, Integer.valueOf((int) priority[j1]));
			}
			condfmtId.clear();
		}
		// 处理自动筛选
		if(filterRows[curIndex]!=null){
			iSheet.setCellObjectForFC(210, 9, filterRows[curIndex].toArray()); // 筛选区域
			filterRows[curIndex].clear();
			filterRows[curIndex]=null;
		}
		
		if(hasFilter){
			filterRow();
		}
		
		
		
		if(oleMap!=null){
			oleMap.clear();
			oleMap=null;
		}
		if (sheetRelationships != null && sheetRelationships.hasRelationships()) {
			String[] targets = sheetRelationships.getTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable");
			if (targets != null && targets.length > 0) {
				if (pivotTablePaths == null) {
					pivotTablePaths = new Hashtable<String, String[]>();
				}
				pivotTablePaths.put(sheet.getName(), targets);
			}
		}
		readSheetEnd(!breakSheetReader);
	}

	private void readSheetEnd(boolean isClose) {
		IntList temp = null;
		if(hideRow != null && hideRow.size() != 0) {
			FcShapeLayout shapeLayout = ooxReader.shapeLayout;
			if(shapeLayout.rowAnchorMap == null) {
				shapeLayout.rowAnchorMap = new HashMap<>();
			}
			temp = hideRow;
			shapeLayout.rowAnchorMap.put(sheet.getID(), FcShapeLayout.extractRanges(temp));
		}
		if(hideCol != null && hideCol.size() != 0) {
			FcShapeLayout shapeLayout = ooxReader.shapeLayout;
			if(shapeLayout.columnAnchorMap == null) {
				shapeLayout.columnAnchorMap = new HashMap<>();
			}
			temp = hideCol;
			shapeLayout.columnAnchorMap.put(sheet.getID(), FcShapeLayout.extractRanges(temp));
		}
		// 共享公式
		if(shareFormulaRows != null && shareFormulaRows.size() > 0) {
			int rows[] = shareFormulaRows.toArray();
			iSheet.setCellObjectForFC(210, 15, rows);
		}
		if(isClose){
			if(shareFormulaRows != null) {
				shareFormulaRows.clear();
				shareFormulaRows = null;
			}
			if(hideRow != null) {
				hideRow.clear();
			}
			if(hideCol != null) {
				hideCol.clear();
			}
		}
	}

	
	 private void readSheetTable(String sheetPath) throws Exception{
		if(sheetPath != null && ooxReader.hasPart(sheetPath)) {
			Relationships relationships = ooxReader.getRelationships(sheetPath);
			SAXReader xmlReader = new ESAXReader();
			if (MainControl.forEIOConvert) {
				xmlReader.addHandler("/worksheet/sheetData/row", new Removeafter65536data());
			}
			HashMap<String, ElementHandler> readHandlers = new HashMap<String, ElementHandler>();
			readHandlers.put("/worksheet/sheetData/row/", new ElementHandler() {
				@Override
				public boolean onStart(ElementPath path) {
					return false;
				}
				@Override
				public boolean onEnd(ElementPath path) {
					return true;
				}
			});
			Document document = xmlReader.read(ooxReader.getInputStream(sheetPath), readHandlers);
			Element el = document.getRootElement();
			List list = el.elements();
			if(list == null) {
				return;
			}
			Vector<String[]> areas = null;
			int j = list.size();
			for(int i = 0; i < j; i++) {
				el = (Element) list.get(i);
				if (el == null) {
					continue;
				}
				String tagName = el.getName();
				if("tableParts".equalsIgnoreCase(tagName)) {
					if(areas == null) {
						areas = new Vector<String[]>();
					}
					List nodes = el.elements();
					if(nodes != null) {
						int k = nodes.size();
						for(int m = 0; m < k; m++) {
							el = (Element) nodes.get(m);
							if (el == null) {
								continue;
							}
							tagName = el.getName();
							if("tablePart".equalsIgnoreCase(tagName)) {
								readTablePart(el, relationships, areas);
							}
						}
					}
				}
			}
			if(listAreasVec == null) {
				listAreasVec = new Vector<Vector<String[]>>();
			}
			listAreasVec.add(areas);
			if(listRows != null) {
				iSheet.setCellObjectForFC(210, 16, listRows.toArray());
				listRows.clear();
				listRows = null;
				if(filterRows[curIndex]!=null){
					filterRows[curIndex].clear();
					filterRows[curIndex]=null;
				}
			}
		}
	}

  
  /**
   * Reads one sheetView into a view row and a top-left row in iSheet, then applies its pane and
   * selection children. It returns the view row index.
   */
  private int readSheetView(Element e, int part)
  {
    // Boolean slots default to true unless the attribute is exactly "0". showFormulas is the
    // exception and is read as a boolean.
    Object[] view = new Object[17];
    view[6] = (ValueParser.parseBoolean(e.attributeValue("showFormulas")) ? Boolean.TRUE : Boolean.FALSE);
    view[3] = (!"0".equals(e.attributeValue("showGridLines")) ? Boolean.TRUE : Boolean.FALSE);
    view[5] = (!"0".equals(e.attributeValue("showRowColHeaders")) ? Boolean.TRUE : Boolean.FALSE);
    view[7] = Integer.valueOf(0);
    view[9] = (!"0".equals(e.attributeValue("showZeros")) ? Boolean.TRUE : Boolean.FALSE);
    if (ValueParser.parseBoolean(e.attributeValue("rightToLeft"))) {
      this.iSheet.setCellObjectForFC(201, 19, Boolean.TRUE);
    }
    boolean showOutlineSymbols = !"0".equals(e.attributeValue("showOutlineSymbols"));
    this.iSheet.setCellObjectForFC(201, 41, Boolean.valueOf(showOutlineSymbols));
    
    String topLeftCell = e.attributeValue("topLeftCell");
    Object[] sl = new Object[6];
    sl[0] = Integer.valueOf(0);
    sl[1] = Integer.valueOf(0);
    sl[5] = Integer.valueOf(0);
    CellReference address = parseAddress(topLeftCell);
    this.address = address;
    if (address != null)
    {
      sl[0] = Integer.valueOf(address.startRow);
      sl[1] = Integer.valueOf(this.address.startCol);
    }
    if ("0".equals(e.attributeValue("defaultGridColor")))
    {
      // Color ids up to 7 move up by 8, and ids above 64 drop by 56, at most twice. For example,
      // 70 becomes 14 and 130 becomes 18. Results outside indexedColors leave view[4] unset.
      int id = Integer.parseInt(e.attributeValue("colorId"));
      if (id <= 7) {
        id += 8;
      } else if (id > 64) {
        if ((id -= 56) > 64) {
          id -= 56;
        }
      }
      if ((id >= 0) && (id < this.indexedColors.length)) {
        view[4] = Integer.valueOf(this.indexedColors[id].getRGB());
      }
    }
    if (ValueParser.parseBoolean(e.attributeValue("tabSelected")))
    {
      int[] t = (int[])this.bookISheet.getCellObjectForFC(11, 1);
      int[] ret;
      if ((t != null) && (part < t.length))
      {
        ret = (int[])this.bookISheet.getCellObjectForFC(t[part], 6);
        if (ret != null)
        {
          int id = this.sheet.getID();
          // The first sheet always claims slot 0. Any other sheet writes its zero-based id into
          // the first zero slot after slot 0, and nothing is written if no slot is zero.
          if (id == 1)
          {
            ret[0] = (id - 1);
          }
          else if (ret.length > 1)
          {
            for (int i = 1; i < ret.length; i++) {
              if (ret[i] == 0)
              {
                ret[i] = (id - 1);
                break;
              }
            }
          }
          this.bookISheet.setCellObjectForFC(t[part], 6, ret);
        }
      }
    }
    String valString = e.attributeValue("zoomScaleSheetLayoutView");
    // In page-break preview without a layout zoom, the plain zoomScale is used instead. Values
    // outside 10..400 fall back to 1.0.
    if ((valString == null) && ("pageBreakPreview".equals(e.attributeValue("view")))) {
      valString = e.attributeValue("zoomScale");
    }
    int val = NumberUtil2.parseInt(valString, -1);
    float zoomScaleSheetLayoutView;
    if ((val > 9) && (val < 401))
    {
      view[10] = Float.valueOf(val / 100.0F);
      zoomScaleSheetLayoutView = ((Float)view[10]).floatValue();
    }
    else
    {
      view[10] = Float.valueOf(1.0F);
      zoomScaleSheetLayoutView = 1.0F;
    }
    view[8] = ("pageBreakPreview".equals(e.attributeValue("view"))? Boolean.TRUE : Boolean.FALSE);
    String zoomScaleStr = e.attributeValue("zoomScale");
    if (zoomScaleStr == null) {
      zoomScaleStr = e.attributeValue("zoomScaleNormal");
    }
    // Re-parse only when a normal zoom attribute exists or the layout zoom was missing. Otherwise
    // the valid layout value is reused for the 10..500 check.
    if ((zoomScaleStr != null) || (val <= 0)) {
      val = NumberUtil2.parseInt(zoomScaleStr, -1);
    }
    if ((val > 9) && (val < 501))
    {
      view[11] = Float.valueOf(val / 100.0F);
      // This overwrites the page-layout zoom, so when a valid normal zoom exists, it is the one
      // that scales split panes below.
      zoomScaleSheetLayoutView = ((Float)view[11]).floatValue();
    }
    else
    {
      view[11] = Float.valueOf(1.0F);
    }
    view[12] = Integer.valueOf(part);
    // sl is stored first so its row index can go into view[13]. After that, part is reused to hold
    // the view's own row index, and that index is what the method returns.
    view[13] = Integer.valueOf(this.iSheet.setSingleRowObject(sl));
    part = this.iSheet.setSingleRowObject(view);
    
    List list = e.content();
    if (list != null)
    {
      int j = list.size();
      for (int i = 0; i < j; i++)
      {
        Node node = (Node)list.get(i);
        if (Node.ELEMENT_NODE == node.getNodeType())
        {
          Element child = (Element)node;
          String name = child.getName();
          if ("pane".equalsIgnoreCase(name))
          {
            String pState = child.attributeValue("state");
            // frozen panes use state 12, split panes state 3
            int paneState = (!"frozen".equals(pState)) && (!"frozenSplit".equals(pState)) ? 3 : 12;
            int xSplit = NumberUtil2.parseInt(child.attributeValue("xSplit"), 0);
            int ySplit = NumberUtil2.parseInt(child.attributeValue("ySplit"), 0);
            this.address = parseAddress(child.attributeValue("topLeftCell"));
            CellReference address2 = this.address;
            int paneCol;
            int paneRow;
            if (address2 != null)
            {
              paneRow = address2.startRow;
              paneCol = address2.startCol;
            }
            else
            {
              paneCol = paneRow = 0;
            }
            int activePane = getMSPaneIndex(child.attributeValue("activePane"));
            // Pane indices 0 and 3 are swapped between the source numbering and the sheet model.
            // Indices 1 and 2 pass through unchanged.
            if (activePane == 0) {
              activePane = 3;
            } else if (activePane == 3) {
              activePane = 0;
            }
            this.iSheet.setCellObjectForFC(part, 2, Integer.valueOf(activePane));
            
            // A pane column of 64 is treated as column 0.
            paneCol = paneCol == 64 ? 0 : paneCol;
            int row = Integer.parseInt(sl[0].toString());
            int col = Integer.parseInt(sl[1].toString());
            this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(paneState));
            // Slot 7 is written here first and then refined below. With both splits it stays 12 or
            // 3, with only x it becomes 8 or 2, and with only y it becomes 4 or 1. With no split
            // it keeps the value written here.
            if (paneState == 12)
            {
              // Frozen split counts are relative to the view's top-left cell, so they are shifted
              // by it. For example, ySplit 3 with a top-left row of 10 gives 13.
              if (ySplit > 0) {
                ySplit += row;
              }
              if (xSplit > 0) {
                xSplit += col;
              }
            }
            else
            {
              // Split panes store positions in twips, so they are turned into points and divided
              // by the zoom. For example, 2400 twips at zoom 1.5 gives 2400/20 = 120, then 120/1.5
              // + 0.5 = 80.5, which truncates to 80. The first division is integer division.
              xSplit = (int)(xSplit / 20 / zoomScaleSheetLayoutView + 0.5D);
              ySplit = (int)(ySplit / 20 / zoomScaleSheetLayoutView + 0.5D);
            }
            this.iSheet.setCellObjectForFC(part, 0, Float.valueOf(xSplit));
            this.iSheet.setCellObjectForFC(part, 1, Float.valueOf(ySplit));
            if ((xSplit > 0) && (ySplit > 0))
            {
              processView(part, this.iSheet.getCellObject(part, 14), 14, row, paneCol);
              processView(part, this.iSheet.getCellObject(part, 15), 15, paneRow, col);
              processView(part, this.iSheet.getCellObject(part, 16), 16, paneRow, paneCol);
              if (paneState == 12) {
                this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(12));
              } else {
                this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(3));
              }
            }
            else if (xSplit > 0)
            {
              processView(part, this.iSheet.getCellObject(part, 14), 14, row, paneCol);
              if (paneState == 12) {
                this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(8));
              } else {
                this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(2));
              }
            }
            else if (ySplit > 0)
            {
              processView(part, this.iSheet.getCellObject(part, 15), 15, paneRow, col);
              if (paneState == 12) {
                this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(4));
              } else {
                this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(1));
              }
            }
          }
          else if ("selection".equalsIgnoreCase(name))
          {
            int paneIndex = getMSPaneIndex(child.attributeValue("pane"));
            paneIndex = processPane(paneIndex, part);
            this.address = parseAddress(child.attributeValue("activeCell"));
            CellReference address2 = this.address;
            int activeCel;
            int row;
            if (address2 != null)
            {
              row = address2.startRow;
              activeCel = this.address.startCol;
            }
            else
            {
              activeCel = row = 0;
            }
            // The active cell defaults to 0,0 when it is missing or cannot be parsed.
            this.iSheet.setCellObjectForFC(paneIndex, 2, Integer.valueOf(row));
            this.iSheet.setCellObjectForFC(paneIndex, 3, Integer.valueOf(activeCel));
            
            String sq = child.attributeValue("sqref");
            BasicRange[] rn = processMultiRange(sq);
            this.iSheet.setCellObjectForFC(paneIndex, 4, rn);
          }
        }
      }
    }
    return part;
  }

  
  private void readSort(Element e)
  {
    if (e.getName().equalsIgnoreCase("sortState"))
    {
      List list = e.elements();
      if (list != null)
      {
        int len = list.size();
        for (int i = 0; i < len; i++)
        {
          Element child = (Element)list.get(i);
          if ((child != null) && (child.getName().equalsIgnoreCase("sortCondition")))
          {
            String sq = child.attributeValue("ref");
            if (sq != null)
            {
              // Only the first range of each ref is used.
              BasicRange bb = processMultiRange(sq)[0];
              child.attributeValue("ascending");
              // Descending is set by the presence of the attribute alone, whatever its value.
              boolean descend = child.attributeValue("descending") != null;
              
              Object[] sysNote = new Object[7];
              sysNote[3] = Integer.valueOf(0);
              sysNote[4] = Integer.valueOf(0);
              sysNote[5] = bb;
              // This creates a 1x3 array, and its middle entry stays 0.
              int[][] sg = (int[][])Array.newInstance(Integer.TYPE, new int[] { 1, 3 });
              sg[0][0] = 0;
              sg[0][2] = (descend ? 1 : 0);
              sysNote[6] = sg;
              
              int indexR = this.sheet.setSingleRowObject(sysNote);
              this.workBook.setDoorsUnit(this.sheet.getID(), 210, 8, new int[] { indexR });
            }
          }
        }
      }
    }
  }

  
  /**
   * Places shared string index at r,c with style xfi, where a negative xfi means no style. Cells
   * are shared across positions with the same string and style.
   */
  private void readString(int r, int c, int xfi, int index)
  {
    // sstHash maps a string index to its resolved value. A hit sends the call into the String or
    // composite branches below, which reuse cached cells.
    if (this.sstHash == null) {
      this.sstHash = new IntObjectMap();
    }
    Object obj = this.sstHash.get(index);
    Cell fc;
    if (obj == null)
    {
      obj = this.sst[index];
      if ((obj == null) && (xfi >= 0))
      {
        // An empty string entry with a style becomes one blank cell shared per style. When a cell
        // already exists at r,c, only its style changes, and that cell is not cached.
        fc = (FormattedCell)this.blankTable.get(xfi);
        if (fc == null)
        {
          fc = (Cell)this.sheet.getCell(r, c);
          if (fc == null)
          {
            fc = new FormattedCell(xfi, true);
            this.blankTable.put(xfi, fc);
          }
          else
          {
            fc.setAttrIndex(xfi);
          }
        }
        this.sheet.setCellForRead(r, c, fc);
        return;
      }
      fc = (Cell)this.sheet.getCell(r, c);
      if ((obj instanceof Object[]))
      {
        // A composite entry is resolved once, and the resolved value then replaces the raw entry
        // in sstHash for later hits.
        obj = getComPoseElement((Object[])obj);
        
        this.sstHash.put(index, obj);
        if (this.composeHash == null) {
          this.composeHash = new Hashtable();
        }
        if (xfi >= 0)
        {
          if (fc != null)
          {
            fc.setCell(obj, xfi);
          }
          else
          {
            fc = new FormattedCell(obj, xfi);
            // Shared cells are keyed by index*10000 + xfi + 1, or by index*10000 when there is no
            // style. For example, index 7 with xfi 3 gives 70004, and with no style it gives
            // 70000. The +1 keeps style 0 distinct from no style.
            this.composeHash.put(Long.valueOf(index * 10000 + xfi + 1), fc);
          }
        }
        else if (fc != null)
        {
          fc.setCellValue(obj);
        }
        else
        {
          fc = new Cell(obj);
          this.composeHash.put(Long.valueOf(index * 10000), fc);
        }
      }
      else
      {
        if (this.stringHash == null) {
          this.stringHash = new Hashtable();
        }
        this.sstHash.put(index, obj);
        if (xfi >= 0)
        {
          double d = FormulaParser2.parseNumber(obj.toString(), this.sheet, 1);
          // d == d is false only for NaN, i.e. the text is not a number
          if (d == d)
          {
            if (this.libSet == null) {
              // This is built only on the first numeric-looking string, from doors sheet 0.
              this.libSet = new EditDispatcher(this.workBook, this.iBinder.getDoorsSheet(0));
            }
            DCellAttr ca;
            if (this.libSet.getCellAttr(xfi) == null)
            {
              ca = new DCellAttr();
            }
            else
            {
              ca = (DCellAttr)this.libSet.getCellAttr(xfi).clone();
            }
            // Text that parses as a number is given a cloned style with error check 4, unless the
            // style marks it with an apostrophe. The cache key still uses the original xfi, while
            // the cell holds the new attr index.
            if (!ca.isApostrophe)
            {
              ca.hasErrorCheck = true;
              ca.errorCheck = 4;
              int attrIndex = this.libSet.getAttrIndex2(ca);
              if (fc != null)
              {
                fc.setCell(obj, attrIndex);
              }
              else
              {
                fc = new FormattedCell(obj, attrIndex);
                this.stringHash.put(Long.valueOf(index * 10000 + xfi + 1), fc);
              }
            }
            else if (fc != null)
            {
              fc.setCell(obj, xfi);
            }
            else
            {
              fc = new FormattedCell(obj, xfi);
              this.stringHash.put(Long.valueOf(index * 10000 + xfi + 1), fc);
            }
          }
          else if (fc != null)
          {
            fc.setCell(obj, xfi);
          }
          else
          {
            fc = new FormattedCell(obj, xfi);
            this.stringHash.put(Long.valueOf(index * 10000 + xfi + 1), fc);
          }
        }
        else if (fc != null)
        {
          fc.setCellValue(obj);
        }
        else
        {
          fc = new Cell(obj);
          this.stringHash.put(Long.valueOf(index * 10000), fc);
        }
      }
    }
    else if ((obj instanceof String))
    {
      if (xfi < 0)
      {
        fc = this.stringHash.get(Long.valueOf(index * 10000));
        if (fc == null)
        {
          fc = (Cell)this.sheet.getCell(r, c);
          if (fc == null)
          {
            fc = new Cell(obj);
            this.stringHash.put(Long.valueOf(index * 10000), fc);
          }
          else
          {
            fc.setCellValue(obj);
          }
        }
      }
      else
      {
        fc = this.stringHash.get(Long.valueOf(index * 10000 + xfi + 1));
        if (fc == null)
        {
          fc = (Cell)this.sheet.getCell(r, c);
          if (fc == null)
          {
            fc = new FormattedCell(obj, xfi);
            this.stringHash.put(Long.valueOf(index * 10000 + xfi + 1), fc);
          }
          else
          {
            fc.setCell(obj, xfi);
          }
        }
      }
    }
    else if (xfi < 0)
    {
      fc = this.composeHash.get(Long.valueOf(index * 10000));
      if (fc == null)
      {
        fc = (Cell)this.sheet.getCell(r, c);
        if (fc == null)
        {
          fc = new Cell(obj);
          this.composeHash.put(Long.valueOf(index * 10000), fc);
        }
        else
        {
          fc.setCellValue(obj);
        }
      }
    }
    else
    {
      fc = this.composeHash.get(Long.valueOf(index * 10000 + xfi + 1));
      if (fc == null)
      {
        fc = (Cell)this.sheet.getCell(r, c);
        if (fc == null)
        {
          fc = new FormattedCell(obj, xfi);
          this.composeHash.put(Long.valueOf(index * 10000 + xfi + 1), fc);
        }
        else
        {
          fc.setCell(obj, xfi);
        }
      }
    }
    this.sheet.setCellForRead(r, c, fc);
  }

  
  
  /**
   * Reads a table part found through the sheet's relationships and stores it as a row object. It
   * returns silently when the id, relationship, target or part is missing.
   */
  private void readTablePart(Element e, Relationships rel, Vector<String[]> vector)
  {
    String id = e.attributeValue("id");
    if ((id == null) || (id.length() == 0) || (rel == null) || (!rel.hasRelationships())) {
      return;
    }
    String tabPath = rel.getTargetById(id);
    if (tabPath == null) {
      return;
    }
    // The first path segment is replaced by "xl/". For example, "../tables/table1.xml" becomes
    // "xl/tables/table1.xml". A target with no slash is prefixed whole.
    tabPath = "xl/" + tabPath.substring(tabPath.indexOf("/") + 1);
    
    Element TE = this.ooxReader.readPart(tabPath);
    if (TE == null) {
      return;
    }
    
    String name = TE.attributeValue("displayName");
    String ref = TE.attributeValue("ref");
    
    String temp = TE.attributeValue("totalsRowCount");
    // The totals flag is set only for exactly "1", while the header is assumed unless the value is
    // exactly "0".
    boolean total = (temp != null) && (temp.equals("1"));
    temp = TE.attributeValue("headerRowCount");
    boolean header = (temp == null) || (!temp.equals("0"));
    int tag = -1;
    String[] columns = null;
    
    List list = TE.elements();
    if (list != null)
    {
      int len = list.size();
      for (int i = 0; i < len; i++)
      {
        Element child = (Element)list.get(i);
        if (child != null) {
          if ("autoFilter".equalsIgnoreCase(child.getName()))
          {
            String rrr = child.attributeValue("ref");
            if ((rrr != null) && (rrr.length() > 0))
            {
              CellReference range = parseAddress(rrr);
              int startRow = range.startRow;
              // An end of -1 means a single cell, so the start is reused.
              int endRow = range.endRow == -1 ? startRow : range.endRow;
              int startColumn = range.startCol;
              int endColumn = range.endCol == -1 ? startColumn : range.endCol;
              int rCount = endRow - startRow + 1;
              int cCount = endColumn - startColumn + 1;
              // Slot 0 holds the whole filter ref, followed by one single-column range per column.
              // For example, "B2:D5" gives cCount 3 and rCount 4, so rr has 4 entries.
              String[] rr = new String[cCount + 1];
              rr[0] = rrr;
              for (int j = 0; j < cCount; j++)
              {
                rr[(j + 1)] = SheetUtils.toRangeAddress(startColumn + j, startRow, 1, rCount);
              }
              vector.add(rr);
            }
            // tag stays -1 when the table has no autoFilter.
            tag = readAutoFilter(child);
          }
          else if ("tableColumns".equalsIgnoreCase(child.getName()))
          {
            List cList = child.elements();
            if (cList != null)
            {
              // The array is sized to all children, so non-tableColumn children leave null
              // entries.
              columns = new String[cList.size()];
              int clen = cList.size();
              for (int j = 0; j < clen; j++)
              {
                Element cE = (Element)cList.get(j);
                if ((cE != null) && ("tableColumn".equalsIgnoreCase(cE.getName()))) {
                  columns[j] = cE.attributeValue("name");
                }
              }
            }
          }
        }
      }
    }
    CellReference range = parseAddress(ref);
    int startRow = range.startRow;
    int endRow = range.endRow == -1 ? startRow : range.endRow;
    int startColumn = range.startCol;
    int endColumn = range.endCol == -1 ? startColumn : range.endCol;
    
    // Slot 2 packs the flags as totals 2 and header 1, so both together give 3.
    Object[] table = { name, new BasicRange(startRow, startColumn, endRow, endColumn), Integer.valueOf((total ? 2 : 0) | (header ? 1 : 0)), columns, null, Integer.valueOf(tag), null, null, null, null, null, null };
    if (this.listRows == null) {
      this.listRows = new IntList();
    }
    // listRows collects the row index of every table read, across calls.
    this.listRows.add(this.iSheet.setSingleRowObject(table));
  }

	/**
	 * Parts load in a fixed order: theme, then styles, shared strings, connections and revision
	 * headers, then sheet tables, then the sheets themselves. A part that cannot be located or
	 * read is skipped without error.
	 */
	private void readWorkBook(boolean isOle) throws Exception {

		if (relationShip == null || !relationShip.hasRelationships()) {
			return;
		}

		Element root;

		// 颜色
		colorHandle = ooxReader.getColorResolver();
		{
			String strPath = ooxReader.findPartPath(relationShip,
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme",
					"application/vnd.openxmlformats-officedocument.theme+xml",
					"xl/");
			if (strPath != null) {
				ooxReader.loadTheme(strPath);
			}
		}
			// 样式表
		{
			String strPath = ooxReader.findPartPath(relationShip,
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml",
					"xl/");
			if (strPath != null) {
				root = ooxReader.readPart(strPath);
				if (root != null) {
					// 样式 <stylesheet>
					setProgressBar(0.25); // 进度条
					// Number formats are set up before the stylesheet is read, and cell attributes
					// are built from it afterwards.
					initNumFmt();
					processNode(root);
					initCellAttr();
				}
			}
		}
			// 共享字符串
		{
			String strPath = ooxReader.findPartPath(relationShip,
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml",
					"xl/");
			if (strPath != null) {
				root = ooxReader.readPart(strPath);
				if (root != null) {
					setProgressBar(0.75); // 进度条
					readShareStrings(root);
				}
			}
		}
			// 外部数据连接
		{
			String strPath = ooxReader
					.findPartPath(
							relationShip,
							"http://schemas.openxmlformats.org/officeDocument/2006/relationships/connections",
							"application/vnd.openxmlformats-officedocument.spreadsheetml.connections+xml",
							"xl/");
			if (strPath != null) {
				root = ooxReader.readPart(strPath);
				if (root != null) { // 读取外部连接数据源信息
					readConnections(root);
				}
			}
		}
			// 修订记录表头
		{
			String strPath = ooxReader
					.findPartPath(
							relationShip,
							"http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionHeaders",
							"application/vnd.openxmlformats-officedocument.spreadsheetml.revisionHeaders+xml",
							"xl/");
			if (strPath != null) {
				readRevision(strPath);
			}
		}

		Vector<Worksheet> vector = workBook.getSheetVector();
		filterRows = new IntList[sheetNum];

		// Table parts get their own pass over every sheet before any sheet data is read. The pass
		// is skipped when MainControl.forEIOConvert is set.
		if( ooxReader.hasPart("xl//tables") && !MainControl.forEIOConvert){
			for (int m = 0; m < sheetNum; m++) {
				curIndex = m;
				sheet = (Sheet)vector.elementAt(m);
				if (sheet == null)
					continue;
				iSheet = sheet.getAuxSheet();

				String strPath = ooxReader.findSheetPartPath(relationShip,
						sheetRID.elementAt(m), "xl/");
				if (strPath != null && strPath.length() > 0) {
					if( m > 0 )setProgressBar(m);
					readSheetTable(strPath);
				}
			}
		}

		// 工作表 <sheet>
		if (!isReadAll) {
			this.isOle=isOle;
			isNotBuildArray=new boolean[sheetNum];
		}

		for (int m = 0; m < sheetNum; m++) {
			curIndex = m;
			sheet = (Sheet)vector.elementAt(m);
			if (sheet == null)
				continue;
			iSheet = sheet.getAuxSheet();

			String strPath = ooxReader.findSheetPartPath(relationShip,
					sheetRID.elementAt(m), "xl/");
			if (strPath != null && strPath.length() > 0) {
				if (isReadAll) {
					if( m > 0 )setProgressBar(m);
					readSheet(strPath, isOle); // 读取 out:工作表
				} else {
					isNotBuildArray[m] = true;
					if (sheetIdPathTab == null) {
						sheetIdPathTab = new IntObjectMap();
					}
					sheetIdPathTab.put(sheet.getID(), strPath);
					if (sheetIdIndexTab == null) {
						sheetIdIndexTab = new IntObjectMap();
					}
					sheetIdIndexTab.put(sheet.getID(), m);
				}
			}
		}

		// Header and footer storage is created only when startAt was set. It holds two rows of
		// sheetNum entries.
		if(headerFooter == null && startAt != null) {
			headerFooter = new String[2][sheetNum];
			solids = new SolidObject[sheetNum][];
		}
		if(headerFooter != null){
			HeaderFooterBuilder jcx = new HeaderFooterBuilder(workBook);
			jcx.build(headerFooter, solids, startAt);
			jcx.release();
		}

		setProgressBar(sheetNum);
	}

	private void readWorkBookPr(Element root) throws Exception {
		// 读取 1904标记
		if (ValueParser
				.parseBoolean(root.attributeValue("date1904")))
			iBinder.setDoorsUnit(600001, 10, 1, Boolean.TRUE);
		// 读取 表格对象显示方式
		if ("none".equalsIgnoreCase(root.attributeValue("showObjects")))
			iBinder.setDoorsUnit(600001, 10, 5,
					Boolean.FALSE);
		// VBA 代码名
		String codeName = root.attributeValue("codeName");
		if (vbaKit != null && HtmlUtils.isNotEmpty(codeName)) {
		}
	}

	private void readWorkBookProtect(Element root) {
		int prot = 0;// 保护
		int pass = 0;// 密码
		// (工作簿)结构锁定
		if ("1".equalsIgnoreCase(root.attributeValue("lockStructure"))) {
			// Protection flags: bit 1 is lockStructure and bit 2 is lockWindows, so both together
			// give 3.
			prot |= 1;
		}
		// (工作簿)窗口锁定
		if ("1".equalsIgnoreCase(root.attributeValue("lockWindows"))) {
			prot |= 2;
		}
		// 保护密码hash
		String value = root.attributeValue("workbookPassword");
		// 设置保护
		if (value != null && value.length() > 0) {
			// The legacy hash is hex text. For example, "CC1A" parses as 0xCC1A. If the text does
			// not parse, no protection is recorded at all, lock flags included.
			pass = NumberUtil2.parseInt("0x".concat(value), -1);
			if (pass != -1) {
				workBook.setDoorsUnit(0, 1, 11, new int[] { prot, pass });
			}
		} else {
			value = root.attributeValue("workbookAlgorithmName");
			if (value != null) {
				String password = root.attributeValue("workbookHashValue");
				String saltValue = root.attributeValue("workbookSaltValue");
				String iterateCount = root
						.attributeValue("workbookSpinCount");
				if (HtmlUtils.isNotEmpty(iterateCount)
						&& HtmlUtils.isNotEmpty(password)
						&& HtmlUtils.isNotEmpty(saltValue)) {
					// With the newer hash scheme, the password slot is -1 and the hash, salt and
					// spin count are stored as text. This happens only when all three are
					// non-empty.
					workBook.setDoorsUnit(0, 1, 11, new int[] { prot, -1 });
					workBook.setDoorsUnit(
							0,
							1,
							16,
							new String[] { password, saltValue,
									iterateCount });
				}
			} else if (prot > 0) {
				workBook.setDoorsUnit(0, 1, 11, new int[] { prot, 0 });
			}
		}
	}

	private int readWorkBookView(Element root, DoorsSheet iBook, int idx) {
		Boolean b = Boolean.FALSE;
		int[] wbs = new int[8];
		Object[] dat = new Object[8];
		wbs[0] = 1;
		wbs[1] = 1;
		dat[1] = dat[2] = dat[3] = Boolean.TRUE;
		wbs[6] = idx;

		// visibility -> workSheetVisibility
		if ("hidden".equalsIgnoreCase(root.attributeValue("visibility")))
			wbs[1] = 5;
		if ("true".equalsIgnoreCase(root.attributeValue("minimized")))
			wbs[1] = 2;

		// showHorizontalScroll
		String value = root.attributeValue("showHorizontalScroll");
		// A flag is hidden only by "false" or 0. Text that is missing or not numeric falls back to
		// 1, which keeps it shown.
		if ("false".equalsIgnoreCase(value) || NumberUtil2.parseInt(value, 1)==0)
			dat[1] = b;
		// showVerticalScroll
		value = root.attributeValue("showVerticalScroll");
		if ("false".equalsIgnoreCase(value) || NumberUtil2.parseInt(value, 1)==0)
			dat[2] = b;
		// showSheetTabs
		value = root.attributeValue("showSheetTabs");
		if ("false".equalsIgnoreCase(value) || NumberUtil2.parseInt(value, 1)==0)
			dat[3] = b;

		// xWindow
		wbs[2] = (int) (NumberUtil2.parseInt(
				root.attributeValue("xWindow"), 0) / 15.02);
		if (wbs[2] >= 1015)// 超出范围时取 0
			wbs[2] = 0;
		// yWindow
		wbs[3] = (int) (NumberUtil2.parseInt(
				root.attributeValue("yWindow"), 0) / 15.45);
		if (wbs[3] >= 536)// 超出范围时取 0
			wbs[3] = 0;
		// windowWidth
		wbs[4] = (int) (NumberUtil2.parseInt(
				root.attributeValue("windowWidth"), 0) / 15.04);
		// windowHeight
		wbs[5] = (int) (NumberUtil2.parseInt(
				root.attributeValue("windowHeight"), 0) / 15.45);

		// Stored as a fraction of 1000. "750" gives 0.75, and a missing or non-positive value uses
		// 600, giving 0.6.
		value = root.attributeValue("tabRatio");
		dat[5] = (double) (NumberUtil2.parseInt(value != null
						&& (int) NumberUtil2.parseDouble(value) > 0?
						value : "600")) / 1000;// 600是default值

		value = root.attributeValue("firstSheet");
		dat[4] = NumberUtil2.parseInt(value == null ? "0" : value);
		value = root.attributeValue("activeTab");
		// activeTab is kept in a field, and dat[0] holds the sheet ID at that position.
		activeTab = NumberUtil2.parseInt(value == null ? "0" : value);
		dat[0] = workBook.getSheetID(activeTab);

		// autoFilterDateGrouping
		value = root.attributeValue("autoFilterDateGrouping");
		dat[7] = idx;

		// 放入相应的数据结构中
		bookISheet.setCellObjectForFC(1, 8, Integer.valueOf(idx));

		int row = workBook.setDoorsRowObject(0, dat);
		iBook.setCellObjectForFC(5, (idx + 2), wbs);

		return row;
	}

	/**
	 * Children are handled in a fixed order. An exception in any of them skips the ones after it
	 * and is only logged.
	 */
	private void readWorkBookXML(Element root) {
		try {
			// 工作簿视图
			Node node = HtmlUtils.findChildNode(root, "bookViews");
			if (node != null) {
				List list = ((Element) node).elements();
				if (list != null && list.size() > 0) {
					int cnt = list.size();
					int wbidx = 0;
					DoorsSheet iBook = workBook
							.getDoorsSheet(600001);
					IntList rows = new IntList(5);
					for (int itr = 0; itr < cnt; itr++) {
						node = (Node) list.get(itr);
						if (node.getNodeType() != Node.ELEMENT_NODE)
							continue;
						if ("workbookView".equalsIgnoreCase(((Element) node)
								.getName())) {
							rows.add(readWorkBookView((Element) node, iBook,
									wbidx));
							wbidx++;
						}
					}
					iBook.setCellObjectForFC(5, 1, Integer.valueOf(wbidx));
					cnt = rows.size();
					if (cnt > 0) {
						bookISheet.setCellObjectForFC(11, 1,
								rows.toArray());
						rows.clear();
					}
				}
			}

			node = HtmlUtils.findChildNode(root, "workbookPr");
			if (node != null) { // 读取文档属性
				readWorkBookPr((Element) node);
			}

			node = HtmlUtils.findChildNode(root, "calcPr");
			if (node != null) { // 读取计算属性
				readCalcPr((Element) node);
			}

			node = HtmlUtils.findChildNode(root, "workbookProtection");
			if (node != null) { // 保护性
				readWorkBookProtect((Element) node);
			}

			node = HtmlUtils.findChildNode(root, "externalReferences");
			if (node != null) { // 读取外部引用
				processNode((Element) node);
			}

			node = HtmlUtils.findChildNode(root, "definedNames");
			if (node != null) { // 读取定义名称
				readNames((Element) node);
			}

			node = HtmlUtils.findChildNode(root, "pivotCaches");
			if (node != null) { // 数据透视表缓存
				processNode((Element) node);
			}

		} catch (Exception excp) {
			FcShapeLayout.logException(excp);
		}
	}

	/**
	 * Drops sheet qualifiers that match the current sheet's name and keeps all others, putting
	 * quotes back around names that had them. With current sheet Sheet1, "Sheet1!$A$1" gives
	 * "$A$1", while "'My Sheet'!A1" stays as it is. This method clears the shared buffer field.
	 */
	private String replaceSheetName(String str) {
		String name = sheet.getName();
		StringBuilder sb = new StringBuilder();
		this.buffer.setLength(0);
		int len = str.length();
		int count = 0; // 单引号计数
		for (int idx = 0; idx < len; idx++) {
			char c = str.charAt(idx);
			if (c == '\'') {
				++count;
				if (this.buffer.length() > 0) {
					String aa = this.buffer.toString();
					if (count == 1 && !aa.equals(name)) {
						sb.append(aa);
					} else if (count == 2) {

						if (!aa.equals(name)) {
							sb.append('\'');
							sb.append(aa);
							sb.append('\'');
							sb.append('!');
						}

						count = 0;
					}
				}
			} else if (count == 0 && c == '!') {
				if (this.buffer.length() > 0) {
					String s = this.buffer.toString();

					if (!s.equals(name)) {
						sb.append(s);
						sb.append('!');
					}
				}
			} else if ((count == 0 && c == ',') || idx == len - 1
					|| (count == 0 && c == '(')) {
				this.buffer.append(c);
				String sName = this.buffer.toString();
				sb.append(sName);
			} else {
				// 继续累积字符
				this.buffer.append(c);
				continue;
			}

			this.buffer.setLength(0);
		}
		return processErroStr(sb.toString());
	}

	private String reverseToString(Object data, String hlab,
			BasicRange bRange, int tab) {
		String REMOVED = "";
		// Structural row, column and move changes give an empty string. Null or empty data gives
		// HistoryLabels.black.
		if (hlab.equals(HistoryLabels.rowInsert)
				|| hlab.equals(HistoryLabels.rowDelete)
				|| hlab.equals(HistoryLabels.columnInsert)
				|| hlab.equals(HistoryLabels.columnDelete)
				|| hlab.equals(HistoryLabels.rangeMove))
			return REMOVED;
		if (data == null
				|| (data instanceof String && ((String) data).length() == 0))
			return HistoryLabels.black;
		if (data instanceof Media) {
			return ((Media) data).getFileName();
		} else if (data instanceof Picture) {
			return ((Picture) data).getImagePath();
		} else if (data instanceof ComposeElement) {
			return SheetUtils.getPlainText((ComposeElement) data);
		} else if (data instanceof ApplicationChart) {
			return "图表";
		} else if (data instanceof SheetFormula) {
			// Formula text is made relative to the start cell of the range.
			int row = bRange.getStartRow(), col = bRange.getStartColumn();
			return FormulaText.formulaToText((SheetFormula) data,
				workBook.getSheet(tab), row, col);
		}
		else if( hlab.equals(HistoryLabels.cellChange) && (data instanceof Long || data instanceof Double || data instanceof Integer) ){
			return getNumberString(data, bRange);
		}
		return (data.toString());
	}

	/*
	 * 保存规划求解参数
	 * */
	private void saveSolver(Hashtable<Integer,String> content){
		// Key 16 is the number of constraints, capped to between 0 and content.size(). It defaults
		// to 2 when absent.
		String scenarioValue = content.get(16);
		int runTime = scenarioValue != null ? Integer.parseInt(scenarioValue) : 2;
		if (scenarioValue != null) {
			// 每组约束占三项，数量不会超过已读取的条目数
			runTime = Math.max(0, Math.min(runTime, content.size()));
		}

		Object[] tempData=null;
		// Constraint n uses keys 17+3n to 19+3n and is stored one slot lower, because slot 16 is
		// not used as data. With 2 constraints, size is 22, keys 17 to 22 fill slots 16 to 21, and
		// that is why the loop runs to size inclusive.
		int size=16+3*runTime;
		tempData=new Object[size];

		int i = 0;
		int k = 0;

		for(int j=0;j<size+1;j++){
			if(j==16){
				continue;
			}

			String value = content.get(j);

			if(j==0 || j==3){
				if(value!=null){
					tempData[j] = FormulaParser2.parseFormula("=".concat(replaceSheetName(value)), sheet, 0, 0);
				}
			}else if(value==null && j!=6){
				continue;
			}else if(j==6&&value==null){
				// A missing key 6 defaults to 1e-6.
				tempData[j]=1e-6;
			}else if(j==1){
				i = Integer.parseInt(value)-1;
				tempData[j]=i;
			}else if(j==4 || j==5){
				tempData[j] = (short)Integer.parseInt(value);
			}else if(j==2){
				// Slot 2 keeps its value only when key 1 is 3, which means i is 2. Otherwise it is
				// 0.
				if(i==2){//指定
					tempData[j]=Double.parseDouble(value);
				}else{
					tempData[j]=0;
				}
			}else if(j==6||j==8){
				tempData[j] = Double.parseDouble(value);
				// Slot 8 gets 0.0001 only while it is unset. Key 8 is read later and replaces it.
				if(j==6&&tempData[8]==null){
					tempData[8]=0.0001;
				}
			}else if(j==7){
				// Stored times 100, so 0.05 becomes 5.0.
				tempData[j] = Double.parseDouble(value) * 100;
			}else if(j>=9&&j<=12){//变量
				int temp = Integer.parseInt(value);

				if(temp==1){//选中
					// Keys 9 to 12 set bits 0 to 3 when their value is 1. Keys 13 to 15 set bits 4
					// to 6 when their value is 2. All seven bits are packed into the byte in slot
					// 9, and slots 10 to 15 stay null.
					k = k|(1<<(j-9));
				}
				tempData[9]=(byte) k;
			}
			else if(j>=13&&j<=15){//约束
				int temp = Integer.parseInt(value);

				if(temp==2){//无约束
					k = k|(1<<(j-9));
				}
				tempData[9]=(byte) k;
			}
			else if( ((j>=17) && ((j-17)%3==0)) || ((j>=19) && ((j-19)%3==0))){//解引用
				tempData[j-1] = FormulaParser2.parseFormula("=".concat(replaceSheetName(value)), sheet, 0, 0);
			}else if((j>=18) && ((j-18)%3==0)){//比较
				tempData[j-1]=Integer.parseInt(value)-1;
			}
		}

		// Only the row index of this settings row is recorded.
		int row=iSheet.setSingleRowObject(tempData);//一个规划求解参数设置存一行
		iSheet.setCellObjectForFC(210, 5, new int[]{row});
	}

	/**
	 * line must have at least two entries. line[0] gets a pattern code and line[1] gets a width.
	 * An unknown or null style gives -1 and 0.
	 */
	private void setBorderStyle( String str, float[] line )
	{   // 线宽输出
		if ( "thin".equalsIgnoreCase( str ) )
		{
			line[0] = 0;
			line[1] = 0.75f;
		}
		else if ( "medium".equalsIgnoreCase( str ) )
		{
			line[0] = 0;
			line[1] = 1.5f;
		}
		else if ( "dashed".equalsIgnoreCase( str ) )
		{
			// dashed and dotted map to the same values, and so do slantDashDot and mediumDashDot.
			line[0] = 2;
			line[1] = 0.5f;
		}
		else if ( "dotted".equalsIgnoreCase( str ) )
		{
			line[0] = 2;
			line[1] = 0.5f;
		}
		else if ( "thick".equalsIgnoreCase( str ) )
		{
			line[0] = 0;
			line[1] = 2.25f;
		}
		else if ( "double".equalsIgnoreCase( str ) )
		{
			line[0] = 6;
			line[1] = 0.75f;
		}
		else if ( "hair".equalsIgnoreCase( str ) )
		{
			line[0] = 1;
			line[1] = 0.25f;
		}
		else if ( "mediumDashed".equalsIgnoreCase( str ) )
		{
			line[0] = 2;
			line[1] = 1.5f;
		}
		else if ( "dashDot".equalsIgnoreCase( str ) )
		{
			line[0] = 4;
			line[1] = 0.5f;
		}
		else if ( "mediumDashDot".equalsIgnoreCase( str ) )
		{
			line[0] = 4;
			line[1] = 1.5f;
		}
		else if ( "dashDotDot".equalsIgnoreCase( str ) )
		{
			line[0] = 5;
			line[1] = 0.5f;
		}
		else if ( "mediumDashDotDot".equalsIgnoreCase( str ) )
		{
			line[0] = 5;
			line[1] = 1.5f;
		}
		else if ( "slantDashDot".equalsIgnoreCase( str ) )
		{
			line[0] = 4;
			line[1] = 1.5f;
		}
		else
		{
			line[0] = -1;
			line[1] = 0.0f;
		}

		return;
	}

	/** 进度条设置（空实现） */
	private void setProgressBar(double pos) {
	}

	// 排序
	private void sort(int[] data, double[] key) {
		// Reorders data by ascending key and changes key in place. data must be at least as long
		// as key.
		if (key == null || key.length == 1) {
			return; // 无需排序
		}
		int i = 0;
		int len = key.length;
		// Equal keys are pushed apart by 0.02 so that each one can be matched after sorting. For
		// example, {1, 1, 1} becomes {1, 1.02, 1.04}.
		while (i < len) {
			double num = key[i];
			for (int j = ++i; j < len; j++) {
				if (num == key[j]) { // 如果有相等
					key[j] += 0.02;
				}
			}
		}

		// The unsorted keys are kept so the original positions can still be found after sorting.
		double[] keys = new double[len];
		for (i = 0; i < len; i++) { // 深度拷贝
			keys[i] = key[i];
		}

		Arrays.sort(key); // 排序

		int j;
		for (i = 0; i < len; i++) {
			double num = keys[i];
			for (j = i + 1; j < len; j++) { // 查找
				if (num == key[j]) {
					// 置换数据
					int idx = data[i];
					data[i] = data[j];
					data[j] = idx;
					break;
				}
			}
		}
	}

	/**
	 * Clears the shared buffer field, the same one replaceSheetName uses.
	 */
	private String trans(String strRef) // 去$
	{
		if (buffer == null)
			buffer = new StringBuffer();
		buffer.setLength(0);
		buffer.append(strRef);
		for (int j = 0; j < buffer.length(); j++) {
			if (buffer.charAt(j) == '$') {
				buffer.deleteCharAt(j);
			}
		}
		// 返回
		return buffer.toString();
	}

	public void adjustDataToSS()
	{
		ooxReader.shapeLayout.layoutWorkbook(workBook);
	}

	@Override
	public void adjustDataToSS( Worksheet sheet )
	{
		ooxReader.shapeLayout.adjustSheet(sheet);
	}

	public DoorsWorkbook processMain(int idx) {
		try {
			// The post-read steps run in this order, each working on the binder left by the one
			// before. Any exception is only logged, so a partly built binder can still be
			// returned.
			try {
				processWorkBook(idx, false);
				new emo.fc.image.post.WorkbookFixup().apply(ooxReader, iBinder);
				new emo.fc.image.post.WorkbookLinker().apply(ooxReader, iBinder);
				new emo.fc.image.post.WorkbookResolver().apply(ooxReader, iBinder);
				ooxReader.finishRead(iBinder);
			} catch (Exception e) {
				FcShapeLayout.logException(e);
			}
		}
		finally {
			// Disposal runs only when the whole workbook was read in one pass; otherwise the
			// parsed tables stay alive for later buildFilePart calls.
			if (isReadAll) {
				dispose();
			}
		}
		return iBinder;
	}

	public void dispose() {
		if (solvers != null) {
			solvers.clear();
			solvers = null;
		}
		if (sheetRID != null) {
			sheetRID.clear();
			sheetRID = null;
		}
		if (sheetName != null) {
			sheetName.clear();
			sheetName = null;
		}
		if (sheetState != null) {
			sheetState.clear();
			sheetState = null;
		}
		if (sheetId != null) {
			sheetId.clear();
			sheetId = null;
		}
		if (numFmtsTab != null) {
			numFmtsTab.clear();
			numFmtsTab = null;
		}
		if (fontsTab != null) {
			fontsTab.clear();
			fontsTab = null;
		}
		if (fillsTab != null) {
			fillsTab.clear();
			fillsTab = null;
		}
		if (bordersTab != null) {
			bordersTab.clear();
			bordersTab = null;
		}
		if (xfsTab != null) {
			xfsTab.clear();
			xfsTab = null;
		}
		if (styleXFS != null) {
			styleXFS.clear();
			styleXFS = null;
		}
		if (indexedColors != null) {
			for (int i = indexedColors.length - 1; i >= 0; i--) {
				indexedColors[i] = null;
			}
			indexedColors = null;
		}
		buffer = null;
		if (colorHandle != null) {
			colorHandle.dispose();
			colorHandle = null;
		}
		if (hideRow != null) {
			hideRow.clear();
			hideRow = null;
		}
		if (hideCol != null) {
			hideCol.clear();
			hideCol = null;
		}
		if (sstHash != null) {
			sstHash.clear();
			sstHash = null;
		}
		blankTable.clear();
		blankTable = null;
		if (stringHash != null) {
			stringHash.clear();
			stringHash = null;
		}
		if (composeHash != null) {
			composeHash.clear();
			composeHash = null;
		}
		if (stylesVec != null) {
			stylesVec.clear();
			stylesVec = null;
		}
		if (defineStr != null) {
			defineStr.clear();
			defineStr = null;
		}
		if (dxfsHash != null) {
			dxfsHash.clear();
			dxfsHash = null;
		}
		// blankTable and cfMap are used without a null check, so this must run at most once per
		// instance.
		if (relationShip != null) {
			relationShip.clear();
			relationShip = null;
		}
		if (refBookNames != null) {
			refBookNames.clear();
			refBookNames = null;
		}
		if (nameVec != null) {
			nameVec.clear();
			nameVec = null;
		}
		if (pathVec != null) {
			pathVec.clear();
			pathVec = null;
		}
		if (connections != null) {
			connections.clear();
			connections = null;
		}
		if (pivots != null) {
			pivots.dipose();
		}
		doc = null;
		if (shapeReader != null) {
			shapeReader.release();
			shapeReader = null;
		}
		if (filterRows != null) {
			int length = filterRows.length;
			for (int i = 0; i < length; i++) {
				if (filterRows[i] != null) {
					filterRows[i].clear();
					filterRows[i] = null;
				}
			}
			filterRows = null;
		}
		if (listRows != null) {
			listRows.clear();
			listRows = null;
		}
		if (listAreasVec != null) {
			int size = listAreasVec.size();
			for (int i = 0; i < size; i++) {
				Vector<String[]> areas = listAreasVec.elementAt(i);
				if (areas != null) {
					areas.clear();
				}
			}
			listAreasVec = null;
		}
		if (cacheIdVec != null) {
			cacheIdVec.clear();
			cacheIdVec = null;
		}
		if (cacheDefPathVec != null) {
			cacheDefPathVec.clear();
			cacheDefPathVec = null;
		}
		if (oleMap != null) {
			oleMap.clear();
			oleMap = null;
		}
		cfMap.clear();
		cfMap = null;
		vbaKit = null;
	}

	public ComposeElement getComPoseElement(Object runs[]) {
		if (doc == null) {
			doc = new WPDocument(iSheet, -1, null);

			aID = doc.getAttributeStyleManager().createElementAttrs(-1, 268435468);

			paraAttr = doc.getAttributeStyleManager().addAttrToPool(CharCodes.emptyShorts, 268435469);
			textAttr = doc.getAttributeStyleManager().addAttrToPool(CharCodes.emptyShorts, 268435470);

			if (sal == null) {
				sal = iBinder.getSharedAttrLib();
			}
			if (attr == null) {
				attr = new LayoutEngine(36);
			}
			attr.bindDocument(doc, sal, iSheet.getID(), 0);

		}
		
		// The rich text is written into a scratch row below the sheet's data, at least row 251.
		// The paragraph goes in column 0 and run i in column i + 1.
		int row = iSheet.getMaxRow();

		int max_Row = row;
		 if (max_Row < 250) {
			 max_Row = 251;
		 }
		int max_Col = iSheet.getColumnCount(23);
		ParagraphElement para = new ParagraphElement(paraAttr, 0L, 1L, doc);
		para.setOffsetCol(max_Col, iSheet);
		iSheet.setCellObjectForFC(max_Row, 0, para);

		int length = runs.length;
		Text[] texts = new Text[length];
		int last = length - 1;
		for (int i = 0; i < length; i++) {
			Object[] objs = (Object[]) runs[i];
			Object rProp = objs[0];
			String str = objs[1].toString();
			char[] cs = str.toCharArray();
			int attrId = textAttr;

			// The attr object is reused for every run; a run with no rPr keeps the default
			// textAttr.
			if (rProp != null) {
			    attr = getAttribute((Element)rProp, attr);
			    attrId = sal.addAttrs(attr.getAttrs(), 268435470);
			}

			Text text = null;
			// Only the last run gets the paragraph terminator. For example "ab" becomes "ab\r",
			// "ab\n" becomes "ab\r", and an empty run becomes "\r".
			if (i != last) {
				text = new Text(attrId, cs, iSheet);
			} else {
				int len = cs.length;
				if (len > 0) {
					char ch = cs[len - 1];
					if (ch != '\r'
							&& ch != '\n') {
						char[] nCs = new char[len + 1];
						System.arraycopy(cs, 0, nCs, 0, len);
						nCs[len] = '\r';
						cs = nCs;
					} else if (ch == '\n') {
						cs[len - 1] = '\r';
					}
				}else{
					cs = new char[]{'\r'};
				}
				text = new Text(attrId, cs, iSheet);
			}
			texts[i] = text;
		}

		for (int i = last; i >= 0; i--) {
			iSheet.setCellObjectForFC(max_Row, i + 1, texts[i]);
		}

		ComposeElement compose = new ComposeElement(iSheet, max_Row, max_Row+1, aID, (short)350, false);
		iSheet.setCellObjectForFC(23, max_Col, compose);

		doc.addParaEndOffset(doc, compose);
		return compose;
	}

	public Node getVmlNode() {
		return vmlNode;
	}

	public void setVmlNode(Element vmlNode) {
		this.vmlNode = vmlNode;
	}

	public String getHtmlContent(String url, String encode) {
		if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
			url = "http://" + url;
		}

		try {
			return getHtmlContent(new URL(url), encode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null on a connection failure, an HTTP error or an IOException. Lines are joined
	 * without line breaks.
	 */
	public String getHtmlContent(URL url, String encode) {
		StringBuffer sb = new StringBuffer();
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) url.openConnection();
			http.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
			http.setConnectTimeout(60000);// 60秒连接超时
			http.setReadTimeout(60000);// 60秒读数据超时
			// 得到响应码
			int responseCode = http.getResponseCode();
			// getResponseCode gives -1 when the reply is not valid HTTP.
			if (responseCode == -1) {
				System.out.println(url.toString() + " : connection is failure...");
				if (http != null) {
					http.disconnect();
					http = null;
				}
				return null;
			} else if (responseCode >= 400) {
				System.out.println("请求失败:get response code: " + responseCode);
				if (http != null) {
					http.disconnect();
					http = null;
				}
				return null;
			} else {
			    // 取得输入流，并使用Reader读取
				InputStream is = http.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is, encode));
				String line = null;
				while ((line = br.readLine()) != null) {
			        sb.append(line);
				}
				is.close();
			}
		} catch (IOException e) {
			sb = null;
		}
		finally {
			if (http != null) {
		        http.disconnect();
		        http = null;
		    }
		}
		return sb != null ? sb.toString() : null;
	}

	public CellReference getCameraAddress(String ref, Worksheet wksheet) {
		if (HtmlUtils.isNotEmpty(ref)) {
			// Absolute references are parsed directly. A reference with '[' points to another
			// workbook and yields null.
			if (ref.indexOf("$") != -1) {
				if (ref.indexOf("[") == -1) {
					return parseAddress(ref);
				}
				return null;
			}
			String sheetName = "";
			int index = ref.indexOf("!");
			// index > 0 means a leading '!' is not taken as a sheet separator, so the whole string
			// is looked up as a name.
			if (index > 0 && index < ref.length()) {
				sheetName = ref.substring(0, index);
				ref = ref.substring(index + 1);
			}
			
			if (nameVec != null && nameVec.size() > 0) {
				int sheetId = wksheet.getParent().getDocumentInfo()
						.getSheetID(sheetName);
				int size = nameVec.size();
				for (int i = 0; i < size; i++) {
					Name name = (Name) nameVec.elementAt(i);
					if (name != null && ref.equals(name.getName())) {
						int id = name.getSheetID();
						// A name with sheet ID -1 matches any sheet, and a lookup result of -100
						// accepts a name of any scope. Only the first address of the first match
						// is returned.
						if (id == -1 || sheetId == -100 || id == sheetId) {
							CellReference[] as = name.getAddress(wksheet);
							if (as != null && as.length > 0) {
								return as[0];
							}
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public DocumentLoader.Dos getDos() {
		return null;
	}

    
    public int getBuildCount(){
        return buildCount;
    }

	@Override
	public boolean buildFilePart(int sheetID) {
		// Only sheets listed in sheetIdIndexTab can be built. The background reader must finish
		// first so it does not share parser state with this call.
		if (sheetIdIndexTab != null && sheetIdIndexTab.get(sheetID) != null) {
			// 等待读取线程结束
			if (mSheetThread != null) {
				try {
					mSheetThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mSheetThread = null;
			}
			
			int index = (Integer) sheetIdIndexTab.get(sheetID);
			// isNotBuildArray marks sheets not yet built. A sheet is built at most once, and
			// buildCount rises even if the checks below then return false.
			if (isNotBuildArray == null || !isNotBuildArray[index]) {
				return false;
			} else {
				buildCount++;
				isNotBuildArray[index] = false;
			}
			String path_ = (String) sheetIdPathTab.get(sheetID);
			if (path_ == null || path_.length() <= 0) {
				return false;
			}
			sheet = (Sheet) workBook.getSheetVector().elementAt(index);
			if (sheet == null) {
				return false;
			}
			
			iSheet = sheet.getAuxSheet();				

			try {
				// 分步读取时，只读取请求的表单
				readSheet(path_, isOle);
				
				// 全部表单读完后读取数据透视表
				if (isBuildAll()) {
					readPivot();
				}
			} catch (Exception e) {
				e.printStackTrace(); 
			}	
			
			if (isBuildAll() && isRC) {
				workBook.setDoorsUnit(0, 1, 6, true);
			}
			
			workBook.setFCFlag(27);
			sheet.setRecoverFlag(false);
			
			// The first sheet built goes through recoverData; every later sheet is only adjusted
			// into the existing model.
			if (buildCount < 2) {
				sheet.recoverData(this);
			} else {
				adjustDataToSS(sheet);
			}
			
			workBook.registerSheetNameID(sheet);
			
			processSmartArt();
			
			// 是否分部读取结束
			if (!isBuildAll()) {
				workBook.setFCFlag(-1);
			}
			
			// The next sheet is read ahead on a background thread; the next call joins it before
			// going on.
			if (breakSheetReader) {
				mSheetThread = new SheetThread(path_);
				mSheetThread.start();
			}
			return true;
		}
		return false;
	}

	
	@Override
	public boolean isBuildAll() {
		// With no tracking array, every sheet counts as built.
		if (isNotBuildArray != null) {
			for (int i = 0; i < isNotBuildArray.length; i++) {
				if (isNotBuildArray[i]) {
					return false;
				}
			}
		}
		return true;
	}

	
	@Override
	public int getType() {
		return 0;
	}

	
    @Override
    public void buildDispos() {
        // 结束读取线程
        if (mSheetThread != null && mSheetThread.isReading) {
        	try {
        		Log.d("XLSXToSS", "------------------buildDispos-------mSheetThread.interrupt()----------------");
        		// interrupt alone may not stop the reader, so join waits for it before dispose
        		// clears the tables it reads.
        		mSheetThread.interrupt();
        		Log.d("XLSXToSS", "------------------buildDispos-------mSheetThread.join()----------------");
				mSheetThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	mSheetThread = null;
        }
        
        dispose();
		// dispose leaves these lookup tables in place, because buildFilePart still needs them
		// between sheets.
		if (sheetIdPathTab != null) {
			sheetIdPathTab.clear();
			sheetIdPathTab = null;
		}
		if (sheetIdIndexTab != null) {
			sheetIdIndexTab.clear();
			sheetIdIndexTab = null;
		}
		isNotBuildArray = null;
	}

	/**
	 * Returns a String for a plain item, or an Object[] with one {rPr, text} pair per run for rich
	 * text. Returns null when there is no child list and "" when there are no children.
	 */
	public Object processSi(Element siNode) {
		Object siElement;
		Element node = siNode.element("t");
		if (node != null) {
			siElement = getConvertStr(node.getText());
		} else {
			List rList = siNode.elements("r");
			// The array is sized by the number of r children, and m counts only r elements, so
			// every slot gets filled.
			Object rPr[] = new Object[rList.size()];
			List eles = siNode.elements();
			if (eles == null) {
				return null;
			}
			int eSize = eles.size();
			if(eSize == 0){
				return "";	
			}
			int m = 0;
			for (int i = 0; i < eSize; i++) {
				// 增加对文本节点的过滤
				thisLoop: {
					Object o = eles.get(i);
					if (!(o instanceof Element)) {
						// Breaking out of the labeled block skips this child, like continue.
						break thisLoop;
					}
					Element e = (Element) o;
					String localName_ = e.getName();
					if (!"r".equalsIgnoreCase(localName_)) {
						break thisLoop;
					}
					List ele = e.elements();
					if (ele == null) {
						break thisLoop;
					}
					Object[] t = new Object[2];
					int cnt = ele.size();
					for (int j = 0; j < cnt; j++) {
						Object e2 = ele.get(j);
						// 过滤掉节点里的文本
						if (e2 instanceof Element) {
							String name = ((Element) e2).getName();
							if ("rPr".equalsIgnoreCase(name)) {
								t[0] = (Element) e2;
							} else if ("t".equalsIgnoreCase(name)) {
								t[1] = getConvertStr(((Element) e2).getText());
							}
						}
					}
					rPr[m] = t;
					m++;
				}
			}
			siElement = rPr;
		}
		return siElement;
	}

	/**
	 * 将toTransform转成应该存储的格式
	 */
	public String transformFormulaString(String toTransform) {
		if (refBookNames == null) {
			return toTransform;
		}
		buffer.setLength(0);
		buffer.append(toTransform);
		boolean hasRef = false;
		boolean hasQuot = false;
		for (int i = 0; i < buffer.length(); i++) {
			char c = buffer.charAt(i);
			// A '[' right after a double quote is left as it is.
			if (c == '[' && (i == 0 || (i > 0 && buffer.charAt(i - 1) != '\"'))) {
				if (i > 0 && buffer.charAt(i - 1) == '\'') {
					hasQuot = true;
				} else {
					hasQuot = false;
				}
				int ix = i;
				int end = ix;
				// end 指向 ']' 之后的位置
				for (int len2 = buffer.length(); ix < len2; ix++) {
					char ch = buffer.charAt(ix);
					end++;
					if (ch == ']') {
						break;
					}
				}
				// end stops one past ']'. If there is no ']', or ']' is the last character, the
				// original string is returned unchanged, so charAt(end) below never goes out of
				// range.
				if (end >= buffer.length()) {
					return toTransform;
				}
				Object ref = FormulaParser2.parseValue(buffer.substring(i + 1, end - 1),
						sheet, 0, 0);
				boolean isSheet = false;
				if (buffer.charAt(end) == '!') {
					isSheet = true;
				}
				if (ref instanceof Number && !(ref instanceof Double)
						&& !(ref instanceof Float)) {
					for (; i < buffer.length(); ) {
						if (buffer.charAt(i) == ']') {
							buffer.deleteCharAt(i);
							break;
						}
						buffer.deleteCharAt(i);
					}
					// The bracket number is 1-based, so "[1]" selects element 0. A value of 0 or
					// below is clamped to element 0.
					int position = NumberUtil2.parseInt(ref.toString(), 0) - 1;
					position = position < 0 ? 0 : position;
					String bookPath = refBookNames.elementAt(position);
					// For "[1]!Name", the "[1]" is deleted and "'" plus pathVec element 0 is
					// inserted. hasRef then makes the next '!' receive the closing quote, giving
					// "'<name>'!Name".
					if (isSheet && !hasQuot) {
						String sheetName = pathVec.elementAt(position);
						buffer.insert(i, "'" + sheetName);
					} else {
						// Drive-letter and UNC paths get an opening quote. Other paths are
						// inserted bare and skip hasRef, so no closing quote is added.
						if ((bookPath.indexOf(":\\") != -1
								|| bookPath.indexOf(":/") != -1 || bookPath
								.startsWith("\\\\"))
								&& !hasQuot) { // 加'
							buffer.insert(i, "'" + bookPath);
						} else {
							buffer.insert(i, bookPath);
							continue;
						}
					}

					hasRef = true;
				}
			} else if (c == '!' && hasRef) {
				// After the insert, i moves onto the same '!' again. hasRef is already false, so
				// no second quote is inserted.
				buffer.insert(i, "'");
				hasRef = false;
			}
		}

		return buffer.toString();
	}

	private class SheetThread extends Thread {
		private String sheetPath;

		private volatile boolean isReading = true;
		private int preReadRow;

		public SheetThread(String path) {
			sheetPath = path;
		}

		@Override
		public void run() {
			isReading = true;
			// Parsing only happens when the flag is set, and the flag is cleared here. A later run
			// skips straight to recovery.
			if (breakSheetReader) {
				breakSheetReader = false;
				HashMap<String, ElementHandler> handlers = new HashMap<>();
				handlers.put("/worksheet/sheetData/row/", new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						Element ele = path.getCurrent();
						preReadRow++;
						// preReadRow counts rows from 1, and rows before processRowNum are
						// skipped.
						if (preReadRow >= processRowNum) {

							if(Thread.currentThread().isInterrupted()){
								Log.d("SheetThread", "--------------------Thread.currentThread().isInterrupted()------------");
								// This exception aborts the SAX read. The catch below then returns
								// before recovery runs.
								throw new RuntimeException("BreakSAXRead");
							}
							readRow(ele);
						}
						return true;
					}
				});

				handlers.put("/worksheet/autoFilter/", new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						if (preReadRow >= processRowNum) {

							if(Thread.currentThread().isInterrupted()){
								Log.d("SheetThread", "--------------------Thread.currentThread().isInterrupted()------------");
								throw new RuntimeException("BreakSAXRead");
							}
							readAutoFilter(path.getCurrent());
						}
						return true;
					}
				});

				handlers.put("/worksheet/sortState/", new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						if (preReadRow >= processRowNum) {

							if(Thread.currentThread().isInterrupted()){
								Log.d("SheetThread", "--------------------Thread.currentThread().isInterrupted()------------");
								throw new RuntimeException("BreakSAXRead");
							}
							readSort(path.getCurrent());
						}
						return true;
					}
				});

				SAXReader saxReader = new ESAXReader();
				try {
					Element ele = saxReader.read(ooxReader.getInputStream(sheetPath), handlers).getRootElement();
					if (ele != null) {
						readSheetEle(sheetPath, isOle, ele);
					}
					if (XLSXToSS.this.isBuildAll()) {
						XLSXToSS.this.readPivot();
					}
				} catch (Exception e) {
					Log.d("SheetThread", "--------------------Exception------------"+e.getMessage());
					e.printStackTrace();
					isReading = false;
					return;
				}
			}
			workBook.setFCFlag(27);
			sheet.setRecoverFlag(false);
			sheet.recoverData(XLSXToSS.this);
			processSmartArt();
			if (!isBuildAll()) {
				workBook.setFCFlag(-1);
			}
			isReading = false;
		}
	}
}
