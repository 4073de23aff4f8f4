package emo.fc.html;

import com.android.java.awt.Color;
import text.chars.TextConstants;
import app.editor.ShapeObject;
import emo.commonkit.CommonFiles;
import emo.commonkit.SheetUtils;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.doors.file.TypeRegistry;
import emo.doors.object.FormulaCommonError;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;

public class HtmlExporter3 {
	private DCellAttr cellAttr;
	private boolean dirty;
	private boolean hideZeroValues;
	private int attrCount;
	private int[] rowIndexes;
	private int[] columnIndexes;
	private SharedAttrLib sharedAttrLib;
	private boolean ignoreStyles;
	private Vector<DCellAttr> styleAttrs;
	private boolean styleWritten;
	private Vector<Integer> attrIndexes;
	private int rowCount;
	private int columnCount;
	private StringBuffer styleBuffer = new StringBuffer();

	private SpreadsheetBook workbook;
	private CellAttrSource attrIndexer;
	protected Worksheet sheet;
	private DoorsSheet currentSheet;
	private IntObjectMap attrTable;
	private HtmlNamespaces namespaces;
	private VmlShapeWriter pool;
	protected int curRow;
	protected int curColumn;

	private int[][] cellSpans = null;

	/**
	 * Writes autofilter attributes only on the header row of the filter range. filterInfo[0] is
	 * the range, [1] the filter type per column, and [2] the row-object index per column that
	 * holds that column's criteria.
	 */
	private void writeAutoFilter(Element parent, Object[] filterInfo) {
		BasicRange rangeData = (BasicRange) filterInfo[0];
		int startRow = rangeData.getStartRow();
		if (curRow == startRow) {
			int endRow = rangeData.getEndRow();
			int startCol = rangeData.getStartColumn();
			int endCol = rangeData.getEndColumn();
			// For columns 2 to 4 and rows 0 to 9, width is 3 and height is 10. The range address
			// goes only on the first column's cell.
			int width = endCol - startCol + 1;
			int height = endRow - startRow + 1;
			if (curColumn == startCol) {
				QName qname = new QName("autofilterrange", namespaces.namespaces);
				parent.addAttribute(qname, SheetUtils.toRangeAddress(startCol, startRow, width, height));
			}
			int columnIndex = curColumn - startCol;
			// Columns outside the range return here, before the per-column arrays are indexed.
			if (columnIndex < 0 || columnIndex > endCol - startCol) {
				return;
			}
			int filterType = ((int[]) filterInfo[1])[columnIndex];
			int[] beginFilterData = (int[]) filterInfo[2];
			Object[] beginFilterInfo = currentSheet.getRowObject(beginFilterData[columnIndex]);

			QName qname;
			if (filterType == 0) {
				qname = new QName("autofilter", namespaces.namespaces);
				parent.addAttribute(qname, "all");
				return;
			}
			if (filterType == 2
					|| filterType == 3
					|| filterType == 5
					|| filterType == 6) { // top10
				Object value = beginFilterInfo[0];
				String attrValue = null;
				// A true flag at [0] means a bottom filter. A true flag at [2] appends % to the
				// count at [1].
				if (value instanceof Boolean) {
					attrValue = ((Boolean) value).booleanValue() ? "bottom" : "top";
					qname = new QName("autofilter", namespaces.namespaces);
					parent.addAttribute(qname, attrValue);
				}
				value = beginFilterInfo[2];
				if (value instanceof Boolean) {
					attrValue = ((Boolean) value).booleanValue() ? beginFilterInfo[1].toString() + "%"
							: beginFilterInfo[1].toString();
					qname = new QName("autofiltervalue", namespaces.namespaces);
					parent.addAttribute(qname, attrValue);
				}
				return;
			}
			/* custom */
			qname = new QName("autofilter", namespaces.namespaces);
			parent.addAttribute(qname, "custom");
			String relation = null;
			// The custom criteria sit at [3] and [4] for the first operator and value, and at [6]
			// and [7] for the second. [5] is a flag, and true joins the two with "or".
			Object value = beginFilterInfo[5];
			if (value instanceof Boolean) {
				relation = "," + (((Boolean) value).booleanValue() ? "or" : "and") + ",";
			}
			int op1 = 0;
			int op2 = 0;
			value = beginFilterInfo[3];
			if (value instanceof Integer) {
				op1 = ((Integer) value).intValue();
			}
			value = beginFilterInfo[6];
			if (value instanceof Integer) {
				op2 = ((Integer) value).intValue();
			}
			Object value1 = beginFilterInfo[4];
			Object value2 = beginFilterInfo[7];

			if (value1 != null && value2 != null) {
				String sub1 = buildCriteria(op1, value1.toString());
				String sub2 = buildCriteria(op2, value2.toString());

				String result = sub1 + relation + sub2;
				// An empty second value drops the join and the second criterion.
				if (value2.toString().length() == 0)
					result = sub1;
				parent.addAttribute("x:".concat("autofiltervalue"), result, false);
			}
		}
	}

	/**
	 * Appends CSS declarations, each led by ';', to styleBuffer without clearing it. Colour,
	 * weight and style are always written, with defaults. Underline, strike-through, left and top
	 * borders and fill are written only when set.
	 */
	private void writeCellStyle(DCellAttr attr) {
		if (ignoreStyles) {
			this.styleBuffer.append(";mso-ignore:style");
		}
		Color fontColor;
		if (attr.hasFGround && (fontColor = attr.fontColor) != null) {
			// findColorIndex runs before the colour name is written, and its return value is
			// discarded.
			findColorIndex(fontColor.getRGB());
			this.styleBuffer.append(';');
			this.styleBuffer.append("color");
			this.styleBuffer.append(":");
			this.styleBuffer.append(getColorName(attr.fontColor, "windowtext"));
		} else {
			this.styleBuffer.append(';');
			this.styleBuffer.append("color");
			this.styleBuffer.append(":");
			this.styleBuffer.append("windowtext");
		}

		if (attr.isBold) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-weight");
			this.styleBuffer.append(":");
			this.styleBuffer.append("700");
		} else {
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-weight");
			this.styleBuffer.append(":400");
		}

		if (attr.isItalic) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-style");
			this.styleBuffer.append(":");
			this.styleBuffer.append("italic");
		} else {
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-style");
			this.styleBuffer.append(":");
			this.styleBuffer.append("normal");
		}

		if (attr.hasUType && attr.underLineType != 0) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("text-decoration");
			this.styleBuffer.append(":");
			this.styleBuffer.append("underline");
			this.styleBuffer.append(';');
			this.styleBuffer.append("text-underline-style");
			this.styleBuffer.append(":");
			this.styleBuffer.append(getUnderlineStyle(attr.underLineType));
		}

		if (attr.hasDelLine && attr.delLineType > 0) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("text-line-through");
			this.styleBuffer.append(":");
			this.styleBuffer.append("single");
		}

		// A border type of -1 means no border is written.
		if (attr.hasLeftB && attr.lbType != -1) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("border-left");
			this.styleBuffer.append(":");
			this.styleBuffer.append(toPointSize(attr.lbType, attr.lbWidth));
			this.styleBuffer.append(" ");
			this.styleBuffer.append(getBorderLineStyle(attr.lbType));
			this.styleBuffer.append(" ");
			this.styleBuffer.append(toColorName(attr.lbColor));
		}
		if (attr.hasTopB && attr.tbType != -1) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("border-top");
			this.styleBuffer.append(":");
			this.styleBuffer.append(toPointSize(attr.tbType, attr.tbWidth));
			this.styleBuffer.append(" ");
			this.styleBuffer.append(getBorderLineStyle(attr.tbType));
			this.styleBuffer.append(" ");
			this.styleBuffer.append(toColorName(attr.tbColor));
		}
		if (attr.hasFillEffect) {
			Color bgColor = getFillColor(attr);
			if (bgColor != null) {
				findColorIndex(bgColor.getRGB());
			}
			this.styleBuffer.append(';');
			this.styleBuffer.append("background");
			this.styleBuffer.append(":");
			// A null fill colour falls back to "auto".
			this.styleBuffer.append(getColorName(bgColor, "auto"));
			this.styleBuffer.append(';');
			this.styleBuffer.append("mso-pattern");
			this.styleBuffer.append(":");
			this.styleBuffer.append("auto none");
		}
	}

	private int findConditionalAttr(Element parent, Vector<Object[]> vectorData, int t) {
		int ca = t;
		int i = 0;
		while (i < vectorData.size()) {
			Object[] objs = (Object[]) vectorData.elementAt(i);
			int row0, col0, row1, col1;
			if (objs.length > 6 && objs[6] != null) {
				// Only the first range of the array is tested.
				BasicRange[] range = (BasicRange[]) objs[6];
				row0 = range[0].r0();
				col0 = range[0].c0();
				row1 = range[0].r1();
				col1 = range[0].c1();
			} else {
				row0 = Integer.parseInt(objs[1].toString());
				// With no stored range, objs[1..4] hold start row, start column, row count and
				// column count. For start row 5 with 3 rows, row1 is 5 + 3 - 1 = 7.
				row1 = Integer.parseInt(objs[3].toString()) + Integer.parseInt(objs[1].toString()) - 1;
				col0 = Integer.parseInt(objs[2].toString());
				col1 = Integer.parseInt(objs[4].toString()) + Integer.parseInt(objs[2].toString()) - 1;
			}
			if (row0 <= this.curRow && this.curRow <= row1 && col0 <= this.curColumn && this.curColumn <= col1) {
				// The first matching range with a conditional format wins and its index replaces
				// t. When nothing matches, t is returned unchanged.
				DCellAttr condAttr = sheet.getConditionalFormat(curRow, curColumn);
				if (condAttr != null) {
					if (ignoreStyles) {
						writeCellStyle(condAttr);
					}
					int condAttrIdx = attrIndexer.getAttrIndex2(condAttr);
					this.attrTable.put(condAttrIdx, condAttr.clone());
					ca = condAttrIdx;
					break;
				}
			} else if (this.curRow > row1) {
				// Entries whose last row is above the current row can never match again, so they
				// are removed from the caller's vector. This relies on rows being visited in
				// ascending order. The decrement cancels the i++ below so the next entry is not
				// skipped.
				vectorData.remove(objs);
				i--;
			}
			i++;
		}
		return ca;
	}

	private void writeCommentScript(Element parent) {
		Branch ifElement = parent.addIFElement("[if !supportAnnotations]", (short) 15);
		Element styleElement = ifElement.addElement("STYLE");
		// This id must match document.styleSheets.dynCom in the script below, which adds its rules
		// to this sheet.
		styleElement.addAttribute("id", "dynCom");
		styleElement.addAttribute("type", "text/css");
		styleElement.addComment(" ");

		// This clears styleBuffer and drops any style text still held in it.
		this.styleBuffer.setLength(0);
		this.styleBuffer.append("\n");
		this.styleBuffer.append("function msoCommentShow(com_id,anchor_id)\n");
		this.styleBuffer.append("{\n");
		this.styleBuffer.append("   if(msoBrowserCheck())\n");
		this.styleBuffer.append("   {\n");
		this.styleBuffer.append("       c = document.all(com_id);\n");
		this.styleBuffer.append("       a = document.all(anchor_id);\n");
		this.styleBuffer.append("       if (null != c)\n");
		this.styleBuffer.append("       {\n");
		this.styleBuffer.append("           var cw = c.offsetWidth;\n");
		this.styleBuffer.append("           var ch = c.offsetHeight;\n");
		this.styleBuffer.append("           var aw = a.offsetWidth;\n");
		this.styleBuffer.append("           var ah = a.offsetHeight;\n");
		this.styleBuffer.append("           var x = a.offsetLeft;\n");
		this.styleBuffer.append("           var y = a.offsetTop;\n");
		this.styleBuffer.append("           var el = a;\n");
		this.styleBuffer.append("           while (el.tagName != \"BODY\")\n");
		this.styleBuffer.append("           {\n");
		this.styleBuffer.append("               el = el.offsetParent;\n");
		this.styleBuffer.append("               x = x + el.offsetLeft;\n");
		this.styleBuffer.append("               y = y + el.offsetTop;\n");
		this.styleBuffer.append("           }\n");
		this.styleBuffer.append("           var bw = document.body.clientWidth;\n");
		this.styleBuffer.append("           var bh = document.body.clientHeight;\n");
		this.styleBuffer.append("           var bsl = document.body.scrollLeft;\n");
		this.styleBuffer.append("           var bst = document.body.scrollTop;\n");
		this.styleBuffer
				.append("           if (x + cw + ah/2 > bw + bsl && x + aw - ah/2 - cw >= bsl)\n");
		this.styleBuffer.append("           {\n");
		this.styleBuffer.append("               c.style.left = x + aw - ah / 2 - cw;\n");
		this.styleBuffer.append("           }\n");
		this.styleBuffer.append("           else\n");
		this.styleBuffer.append("           {\n");
		this.styleBuffer.append("               c.style.left = x + ah/2;\n");
		this.styleBuffer.append("           }\n");
		this.styleBuffer
				.append("           if (y + ch + ah/2 > bh + bst && y + ah/2 - ch >= bst)\n");
		this.styleBuffer.append("           {\n");
		this.styleBuffer.append("               c.style.top = y + ah/2 - ch;\n");
		this.styleBuffer.append("           }\n");
		this.styleBuffer.append("           else\n");
		this.styleBuffer.append("           {\n");
		this.styleBuffer.append("               c.style.top = y + ah/2;\n");
		this.styleBuffer.append("           }\n");
		this.styleBuffer.append("           c.style.visibility = \"visible\";\n");
		this.styleBuffer.append("       }\n");
		this.styleBuffer.append("   }\n");
		this.styleBuffer.append("}\n");
		this.styleBuffer.append("\n");

		this.styleBuffer.append("function msoCommentHide(com_id)\n");
		this.styleBuffer.append("{\n");
		this.styleBuffer.append("   if(msoBrowserCheck())\n");
		this.styleBuffer.append("   {\n");
		this.styleBuffer.append("       c = document.all(com_id)\n");
		this.styleBuffer.append("       if (null != c)\n");
		this.styleBuffer.append("       {\n");
		this.styleBuffer.append("           c.style.visibility = \"hidden\";\n");
		// Hidden comments are moved to -10000 so they stay off screen until msoCommentShow places
		// them.
		this.styleBuffer.append("           c.style.left = \"-10000\";\n");
		this.styleBuffer.append("           c.style.top = \"-10000\";\n");
		this.styleBuffer.append("       }\n");
		this.styleBuffer.append("   }\n");
		this.styleBuffer.append("}\n");
		this.styleBuffer.append("\n");

		this.styleBuffer.append("function msoBrowserCheck()\n");
		this.styleBuffer.append("{\n");
		this.styleBuffer.append("   ms=navigator.appVersion.indexOf(\"MSIE\");\n");
		// For "MSIE 6.0" the character five past the match is "6". Only that one digit is read.
		this.styleBuffer.append("   vers = navigator.appVersion.substring(ms+5, ms+6);\n");
		this.styleBuffer.append("   ie4 = (ms>0) && (parseInt(vers) >=4);\n");
		this.styleBuffer.append("   return ie4;\n");
		this.styleBuffer.append("}\n");
		this.styleBuffer.append("\n");

		this.styleBuffer.append("if (msoBrowserCheck())\n");
		this.styleBuffer.append("{\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomspan1\",\"position:relative\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"position:absolute\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"left:-1.5ex\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"width:2ex\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"height:0.5em\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"font-size:0.5em\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"color:red\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomhide\",\"display: none\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top:-10000\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left:-10000\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");\n");
		this.styleBuffer
				.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"z-index: 100\");\n");
		this.styleBuffer.append("}\n");

		Element scriptElement = ifElement.addElement("script");
		scriptElement.addAttribute("language", "JavaScript");
		// The script body is added as an HTML comment inside the script element.
		scriptElement.addComment(this.styleBuffer.toString());
	}

	/**
	 * Writes a cell value into td, or into font and format elements under tr, and returns the
	 * text. forSheet skips per-cell alignment and font markup. Composed text and embedded objects
	 * return early without calling writeCellContent.
	 */
	private String writeCellValue(Element tr, Element td, Object cellVal, int attrIdx,
			CellModel cellModel, boolean forSheet) {
		String text = "";
		int cellFmt = 0;
		Element element = tr;
		int typeFlag = TypeRegistry.typeCodeOf(cellVal.getClass());
		DCellAttr cellAttr = (DCellAttr) this.attrTable.get(attrIdx);
		// When styles are ignored, a missing attribute stays null. Then no alignment or font
		// markup is written, and an empty cell returns "".
		if (!ignoreStyles && cellAttr == null) {
			cellAttr = this.workbook.getDefAttr();
			if (cellAttr == null) {
				cellAttr = new DCellAttr();
			}
		}
		if (forSheet || cellAttr == null) {
		} else {
			cellFmt = cellAttr.horAlign;
			if (cellFmt > 0) {
				// Alignment 6 is written as 2.
				td.addAttribute("align", getHorizontalAlign(cellFmt == 6 ? 2 : cellFmt));
			}
			if (cellAttr.isWrap) {
				td.addAttribute("nowrap", "false");
			}
			if (!ignoreStyles) {
				String face;
				element = tr.addElement("font");

				if (typeFlag == -1879048201) {// plain text

					if (cellAttr.hasReplaceFontName && CommonFiles.isFontAvailable(cellAttr.replaceFontName)) {
						face = cellAttr.replaceFontName;
					} else {
						face = cellAttr.enname;
					}
				} else if (typeFlag == 995328) {// ComposeElement
					SheetUtils.getPlainText((ComposeElement) cellVal);
					if(!cellAttr.hasReplaceFontName || !CommonFiles.isFontAvailable(cellAttr.replaceFontName)){
						face = cellAttr.enname;
					}else{
						face = cellAttr.replaceFontName;
					}
				} else {
					face = cellAttr.enname;
				}
				element.addAttribute("face", face);

				Color lineClor = Color.BLACK;
				String colorName = getColorName(cellAttr.hasFGround ? cellAttr.fontColor : lineClor, "windowtext");
				element.addAttribute("color", colorName);

				if(cellAttr.hasNumber){
					String format = cellAttr.numberFormat;
					// A number format containing [Red] turns negative values red, and
					// mso-ignore:color is added with it.
					if(format != null && format.indexOf("[Red]") != -1 && cellVal.toString().startsWith("-")){
						element.addAttribute("color", "#FF0000");
						element.addAttribute("style", "mso-ignore:color");
					}
				}
				
				// Each flag nests a new element inside the previous one, in the order s, B, I, U,
				// and the text lands in the innermost one.
				if (cellAttr.hasDelLine && cellAttr.delLineType > 0) {
					element = element.addElement("s");
				}
				if (cellAttr.isBold) {
					element = element.addElement("B");
				}
				if (cellAttr.isItalic) {
					element = element.addElement("I");
				}

				if (cellAttr.hasUType && cellAttr.underLineType != 0) {
					element = element.addElement("U");
				}
			}
		}

		boolean fmt = false;
		switch (typeFlag) {
		case 0: // empty cell
			if (cellAttr == null) {
				return "";
			}
			// With styles ignored, an empty cell with a border gets an ideographic space rather
			// than empty text.
			if (ignoreStyles && !forSheet && cellAttr.hasBorder()) {
				text = TextConstants.ideographicSpaceString;
			}
			return text;
		case -1879048203: // Boolean
			text = ((Boolean) cellVal).toString().toUpperCase();
			if (!forSheet && cellFmt == 0) {
				td.addAttribute("align", "center");
			}
			break;
		case -1879048210:
		case -1879048209:
		case -1879048208:
		case -1879048207: { // numbers
			// Zero shows as an ideographic space when hideZeroValues is false, but x:num always
			// keeps the raw value. The float comparison also treats values too small for a float,
			// such as 1e-50, as zero.
			text = !hideZeroValues && ((Number) cellVal).floatValue()- 0.0f == 0 ? 
					TextConstants.ideographicSpaceString : formatCellText(attrIdx, cellVal);
			td.addAttribute("x:num", cellVal.toString());
			if (cellFmt == 0 && !forSheet) {
				td.addAttribute("align", "right");
			}
			fmt = true;
			break;
		}
		case 995328: { // ComposeElement
			return this.writeCell(td, element, cellVal, cellAttr); 
		}
		case -1879048201: {// plain text
			text = writeStyledText(element, cellVal.toString(), cellAttr, attrIdx);
			break;
		}
		case 2883584: { // formula
			SheetFormula superData = (SheetFormula) cellVal;
			// When dirty is false the cached result is written. When it is true, the formula text
			// from revert is written instead.
			if (!this.dirty) {
				Object obj = superData.getValue();
				if (obj instanceof Number) {
					td.addAttribute("x:num", obj.toString());
					if (cellFmt == 0) {
						td.addAttribute("align", "right");
					}
					if (hideZeroValues || !(((Number) obj).floatValue()- 0.0f == 0)) {
						text = formatCellText(attrIdx, obj);
					} else if (!forSheet) {
						text = TextConstants.ideographicSpaceString;
					}
					fmt = true;
				}else if(obj instanceof Picture ){
					// A picture result is shown as "0".
					text = "0";
					fmt = true;
				}else if(obj != null){
					String str = obj.toString();
					
					boolean isBoolean = obj instanceof Boolean; 
					
					if(isBoolean)
						str = str.toUpperCase();
					
					// With no explicit alignment, errors and booleans are centred.
					if (cellFmt == 0 && !forSheet && (obj instanceof FormulaCommonError || isBoolean)) {
						if(isBoolean)
							str = str.toUpperCase();
						
						td.addAttribute("align", "center");
						text = str;
					}else if(str.length() == 0){
						if(!forSheet)
							text = TextConstants.ideographicSpaceString;
					}else{
						// These result types are written as #NAME?.
						if(obj instanceof AttrHelper || obj instanceof LinkRangeModel){
							str = "#NAME?";
						}
						text = str;
					}
				}else{
					text = null;
					fmt = true;
				}
			} else {
				text = sheet.revert(superData, curRow, curColumn);
			}
			
			if(ignoreStyles)
				writeFormula(superData, td);
			break;
		}
		case 2752512: { // FormulaCommonError
			FormulaCommonError obj = (FormulaCommonError) cellVal;
			text = obj.getCommonErrorString();
			// Each '*' in the error string becomes '#' in x:err.
			td.addAttribute("x:err", text.replace('*', '#'));
			if (cellFmt == 0 && !forSheet) {
				td.addAttribute("align", "center");
			}
			break;
		}
		case 1:
		case 65536:
		case 1703936:
		case 1716224:
		case 1716480:
		case 3080192: { // embedded objects
			ShapeObject shapeObj = FcShapeLayout.createPictureObject(currentSheet, sheet, attrTable, cellModel, curRow,
					curColumn, cellVal, typeFlag, false);
			if (shapeObj != null) {
				// The writer is created once and pointed at this exporter again on later calls.
				if (this.pool == null) {
					this.pool = new VmlShapeWriter(1, this.namespaces, this);
					this.pool.clearState();
				} else {
					this.pool.setSource(1, this.namespaces, this);
				}
				this.pool.beginObject(element, shapeObj, true, this.curRow, this.curColumn);
				int objPtr = shapeObj.getShapePointer();
				// Negative pointers and Integer.MAX_VALUE mean no slot. Valid ones are cleared in
				// the sheet after the shape is written.
				if(objPtr >= 0 && objPtr != Integer.MAX_VALUE){
					currentSheet.modifyCellObject(26,objPtr,null);
				}
				
				objPtr = shapeObj.getDataPointer();
				if(objPtr >= 0 && objPtr != Integer.MAX_VALUE){
					currentSheet.modifyCellObject(48,objPtr,null);
				}
			}
			return text;
		}
		default:
			return "";
		}

		// fmt is true only for number results and formula results, and writeCellContent receives
		// it.
		if (fmt) {
			writeCellContent(td, element, cellModel, text, cellAttr, true, forSheet);
		} else {
			writeCellContent(td, element, cellModel, text, cellAttr, false, forSheet);
		}
		return text;
	}
	

}
