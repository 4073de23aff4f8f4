package emo.fc.html;

import com.android.java.awt.Color;
import emo.fc.html.IntHashtable;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.commonkit.BitFlags;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.model.STAttrStyleManager;
import app.editor.ShapeObject;
import text.chars.TextConstants;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.io.XMLWriter;

public class SheetHtmlWriter {
	private Vector<BasicRange> mergeRanges2;
	private int columnLimit2;

	private Vector<Integer> pendingRows;
	private boolean bordersEnabled;
	private OutputFormat outputFormat;
	private SharedAttrLib colorSource;
	protected int colSpan;
	protected int rowSpan;
	protected int curRow;
	protected int curCol;
	private HashMap<Integer, IntList[]> cellObjectMap;
	private DoorsSheet auxSheet; // auxiliary data sheet
	
	private int availWidth;
	private int[] columnWidths;
	private boolean hasGridLines;
	private StringBuffer styleBuffer = new StringBuffer();
	private StringBuffer textBuffer = new StringBuffer();
	private int[] rowHeights;
	
	private Vector<DCellAttr> cellAttrs;
	private IntObjectMap attrTable;
	private CellAttrSource attrRegistry;
	private IntObjectMap commentStore;
	
	private int[][] spanTable = null;
	private int columnCount;
	private int mergeRowSpan;
	private int outputState;
	
	
	private int colCount;

	private int commentCount;
	
	private String fileName;
	private int[] columnIndexes;
	private ExportContext2 namespaces;
	private IntHashtable cellStateTable;
	private STAttrStyleManager styleManager;
	protected Worksheet sheet;
	
	
	/**
	 * Only shape objects of type 10 get an anchor. Numbering starts at 1 per writer, and the same
	 * number links the _com_, _anchor_ and _msocom_ ids.
	 */
	private void writeCommentAnchor(Element element, int cellIndex) {
		ShapeObject comment = (ShapeObject)(auxSheet.getCellObjectForFC(49, cellIndex));
		if(comment == null) return;
		if(comment.getObjectType() != 10) return;
	
		commentCount++;
		if (commentStore == null)
			commentStore = new IntObjectMap();
		// Maps the comment's column number to its sequence number.
		commentStore.put(comment.getColumnNumber(), commentCount);
		
		String idStr = intToCachedString(commentCount);
		Element ie = element.addIFElement("[if !supportAnnotations]", (short) 15);
		Element outerSpan = ie.addElement("SPAN");
		outerSpan.addAttribute("class", "msocomspan1");
		Element innerSpan = outerSpan.addElement("SPAN");
		innerSpan.addAttribute("class", "msocomspan2");
		String comIdStr = "_com_" + idStr;
		String ancId = "_anchor_" + idStr;
		innerSpan.addAttribute("id" , ancId);
		textBuffer.setLength(0);
		textBuffer.append("msoCommentShow('");
		textBuffer.append(comIdStr);
		textBuffer.append("','");
		textBuffer.append(ancId);
		textBuffer.append("')");
		innerSpan.addAttribute("onmouseover", textBuffer.toString());
		innerSpan.addAttribute("onmouseout", "msoCommentHide('"+comIdStr+"')");
		innerSpan.addAttribute("language", "JavaScript");
		Element anchorEle = innerSpan.addElement("a");
		anchorEle.addAttribute("class", "msocomanch");
		anchorEle.addAttribute("HRef", "#_msocom_" + idStr);
		anchorEle.addAttribute("Name", "_msoanchor_" + idStr);
		anchorEle.addText("[" + idStr + "]");
	}
	

	/**
	 * 将指定的颜色转为字符串
	 */
	private String colorToCss(Color color) {
		// A null colour falls back to "windowtext".
		return color != null? colorName(color, "windowtext") :
			"windowtext";
	}


	/**
	 * With bordersEnabled, border CSS is appended to styleBuffer. A side this cell lacks is taken
	 * from the touching side of its neighbour or from the neighbour's conditional format. Without
	 * it, the attributes are written through writeBorderAttrs only when attrIndex >= 0.
	 */
	private void writeBorders(int attrIndex, int rowAttr,
			Element element, int cellFlag) {
		if (bordersEnabled) {
			if (cellFlag == 1) {
				// For a vertical merge, the bottom comes from the last merged row. If that row has
				// none, it comes from the top border of the row below the merge.
				if (mergeRowSpan > 1 && !hasBorderAt(attrIndex, 3)) {
					int attr = sheet.getAttrIndex(curRow + mergeRowSpan - 1, curCol);
					if (hasBorderAt(attr, 3)) {
						DCellAttr attrs = (DCellAttr)attrTable.get(attr);
						styleBuffer.append(';');
						styleBuffer.append("border-bottom");
						styleBuffer.append(":");
						styleBuffer.append(borderWidthToCss(attrs.bbType, attrs.bbWidth));
						styleBuffer.append(" ");
						styleBuffer.append(borderStyleName(attrs.bbType));
						styleBuffer.append(" ");
						styleBuffer.append(colorToCss(attrs.bbColor));
					} else {
						attr = sheet.getAttrIndex(curRow + mergeRowSpan, curCol);
						if (hasBorderAt(attr, 2) ||
								hasBorderOf(sheet.getConditionalFormat(curRow + 1, curCol), 2)) {
							DCellAttr attrs = (DCellAttr)attrTable.get(attr);
							if (attrs == null) {
								attrs = sheet.getConditionalFormat(curRow + 1, curCol);
							}
							styleBuffer.append(';');
							styleBuffer.append("border-bottom");
							styleBuffer.append(":");
							styleBuffer.append(borderWidthToCss(attrs.tbType, attrs.tbWidth));
							styleBuffer.append(" ");
							styleBuffer.append(borderStyleName(attrs.tbType));
							styleBuffer.append(" ");
							styleBuffer.append(colorToCss(attrs.tbColor));
						}
					}
				}
				// For a horizontal merge, the right border comes from the last merged column. If
				// that column has none, it comes from the left border of the next column.
				if (colCount > 1 && !hasBorderAt(attrIndex, 1)) {
					int attr = sheet.getAttrIndex(curRow, curCol + colCount - 1);
					if (hasBorderAt(attr, 1)) {
						DCellAttr attrs = (DCellAttr)attrTable.get(attr);
						styleBuffer.append(';');
						styleBuffer.append("border-right");
						styleBuffer.append(":");
						styleBuffer.append(borderWidthToCss(attrs.rbType, attrs.rbWidth));
						styleBuffer.append(" ");
						styleBuffer.append(borderStyleName(attrs.rbType));
						styleBuffer.append(" ");
						styleBuffer.append(colorToCss(attrs.rbColor));
					} else {
						attr = sheet.getAttrIndex(curRow, curCol + colCount);
						if (hasBorderAt(attr, 0) ||
								hasBorderOf(sheet.getConditionalFormat(curRow, curCol + 1), 0)) {
							DCellAttr attrs = (DCellAttr)attrTable.get(attr);
							if (attrs == null) {
								attrs = sheet.getConditionalFormat(curRow, curCol + 1);
							}
							styleBuffer.append(';');
							styleBuffer.append("border-right");
							styleBuffer.append(":");
							styleBuffer.append(borderWidthToCss(attrs.lbType, attrs.lbWidth));
							styleBuffer.append(" ");
							styleBuffer.append(borderStyleName(attrs.lbType));
							styleBuffer.append(" ");
							styleBuffer.append(colorToCss(attrs.lbColor));
						}
					}
				}
			}
			// The cell above takes this top border as its border-bottom, so it is suppressed here
			// to avoid a doubled line. The same applies to left borders below.
			if (curRow > 0 && hasBorderAt(attrIndex, 2)) {
				styleBuffer.append(';');
				styleBuffer.append("border-top:none");
			}
			if (curCol > 0 && hasBorderAt(attrIndex, 0)) {
				styleBuffer.append(';');
				styleBuffer.append("border-left:none");
			}
			if(!hasBorderAt(attrIndex, 3)){ // 底边框
				int attr = sheet.getAttrIndex(curRow + 1, curCol); // 下面单元格的顶边框
				if (hasBorderAt(attr, 2) ||
						hasBorderOf(sheet.getConditionalFormat(curRow + 1, curCol), 2)) {
					DCellAttr attrs = (DCellAttr)attrTable.get(attr);
					if (attrs == null) {
						attrs = sheet.getConditionalFormat(curRow + 1, curCol);
					}
					styleBuffer.append(';');
					styleBuffer.append("border-bottom");
					styleBuffer.append(":");
					styleBuffer.append(borderWidthToCss(attrs.tbType, attrs.tbWidth));
					styleBuffer.append(" ");
					styleBuffer.append(borderStyleName(attrs.tbType));
					styleBuffer.append(" ");
					styleBuffer.append(colorToCss(attrs.tbColor));
				}
			}
			if(!hasBorderAt(attrIndex, 1)){ // 右边框
				int attr = sheet.getAttrIndex(curRow, curCol + 1); // 右边单元格的左边框
				if (hasBorderAt(attr, 0) ||
						hasBorderOf(sheet.getConditionalFormat(curRow, curCol + 1), 0)) {
					DCellAttr attrs = (DCellAttr)attrTable.get(attr);
					if (attrs == null) {
						attrs = sheet.getConditionalFormat(curRow, curCol + 1);
					}
					styleBuffer.append(';');
					styleBuffer.append("border-right");
					styleBuffer.append(":");
					styleBuffer.append(borderWidthToCss(attrs.lbType, attrs.lbWidth));
					styleBuffer.append(" ");
					styleBuffer.append(borderStyleName(attrs.lbType));
					styleBuffer.append(" ");
					styleBuffer.append(colorToCss(attrs.lbColor));
				}
			}
		} else if (attrIndex >= 0) {
			writeBorderAttrs(attrIndex, element);
		}
	}
	
	
	/**
	 * Style 0 and unknown codes fall back to "solid".
	 */
	private String borderStyleName(int style) {
		String name = "solid";
		switch (style) {
			case 1:
				name = "hairline";
				break;
			case 2:
				name = "dotted";
				break;
			case 3:
				name = "dashed";
				break;
			case 4:
				name = "dot-dash";
				break;
			case 5:
				name = "dot-dot-dash";
				break;
			case 6:
				name = "double";
				break;
			default:
				break;
		}
		return name;
	}


	/**
	 * Builds the table rows into a temporary file instead of the DOM and leaves only a
	 * "#RefFile@noEncode" marker text pointing at that file in the panel. Any exception is logged
	 * and swallowed, so the file and the marker may be missing or partial.
	 */
	private void writeTable(Element panel) {
		try {
			buildCommentMap();

			rowHeights = (int[]) (auxSheet.getCellObjectForFC(217, 4));

			writeColumns(panel);

			int[] rows = (int[]) (auxSheet.getCellObjectForFC(210, 9));
			Object[] autoFilter = null;
			if (rows != null && rows.length > 0) {
				autoFilter = (Object[]) (auxSheet.getRowObject(rows[0]).clone());
			}
			int[] rows2 = (int[]) (auxSheet.getCellObjectForFC(210, 7));
			Vector certainValue = null;
			if (rows2 != null && rows2.length > 0) {
				certainValue = new Vector<Object[]>(rows2.length * 4 / 3 + 1);
				// The row objects are collected in reverse order of rows2.
				int i = rows2.length - 1;
				while (i >= 0) {
					certainValue.addElement((Object[]) (auxSheet.getRowObject(rows2[i]).clone()));
					i--;
				}
			}
			if (certainValue != null && certainValue.size() > 0) {
				int certainSize = certainValue.size();
				// Each entry is {firstRow, lastRow, firstCol, lastCol}, where last = start + count
				// - 1. For example, start row 5 with 3 rows gives rows 5..7.
				this.spanTable = new int[certainSize][4];
				int i = 0;
				while (i < certainSize) {
					Object[] tempRowObj = (Object[]) certainValue.elementAt(i);
					spanTable[i][0] = Integer.parseInt(tempRowObj[1].toString());
					spanTable[i][1] = Integer.parseInt(tempRowObj[3].toString())
							+ Integer.parseInt(tempRowObj[1].toString()) - 1;
					spanTable[i][2] = Integer.parseInt(tempRowObj[2].toString());
					spanTable[i][3] = Integer.parseInt(tempRowObj[4].toString())
							+ Integer.parseInt(tempRowObj[2].toString()) - 1;
					i++;
				}
			}
			if (this.outputFormat == null) {
				outputFormat = new OutputFormat("  ", true);
				outputFormat.setEncoding(TextConstants.fileEncoding);
			}
			String fileName = BitFlags.createTempPath(".tmp"); // 缓存文件名
			FileOutputStream fos = new FileOutputStream(fileName);
			XMLWriter hhtw = new HTMLWriter(fos, outputFormat);
			int rowHeight = sheet.getGlobalRowHeight();
			
			trimEmptyRows(rowHeight);
			
			Element tr = panel.addElement("tr");
			boolean[] cacheHidden = null; 
			// Hidden flags are cached once per column. curCol must therefore stay below
			// columnCount when it indexes cacheHidden.
			int i = columnCount;
			if(i > 0){
				cacheHidden = new boolean[i];
				while(--i >= 0){
					cacheHidden[i] = sheet.isColumnHide(i);
				}
			}
			boolean sheetHidden = sheet.isHide(); 
			// curRow is only advanced inside the body. A row for which writeRowHeight returns true
			// is skipped and its partly built tr is cleared.
			for (curRow = 0; curRow < columnLimit2;) {
				int rowAttr = sheet.getRowAttrIndex(curRow);
				if(writeRowHeight(tr, rowAttr, rowHeight)){
					curRow++;
					tr.removeAllChild();
					continue;
				}
				// The state key packs row and column as row * 100000 + col, so row 3, column 7 is
				// 300007. This only stays unique while the column count is below 100000.
				int curRow100000 = this.curRow * 100000;
				boolean rowHidden = sheet.isRowHide(this.curRow);
				// writeCell 自行把 curCol 移到下一个要输出的列
				for (curCol = 0; curCol < columnCount;) {
					int attr = this.cellStateTable.get(curRow100000+curCol);
					rowSpan = 1;
					colSpan = 1;
					// State 1 marks the first cell of a merge. Other cells covered by a merged
					// range produce no td and are skipped.
					if (attr == 1) {
						updateMergeRange();
					} else {
						if (isInMergedRange(this.curRow, curCol)) {
							curCol++;
							continue;
						}
					}
					boolean hidden = cacheHidden[curCol] || rowHidden
							|| sheetHidden;
					Element td = tr.addElement("td");

					writeCell(td, rowAttr, autoFilter, certainValue, attr, hidden);
				}
				// A single tr element is reused for every row. It is written out, emptied and
				// finally removed from the panel.
				hhtw.write(tr, true);
				tr.removeAllChild();
				this.curRow += 1;
				// Flushes every 300 rows so the whole sheet is not held in the writer's buffer.
				if (curRow % 300 == 0) { // 每300行刷新一次输出
					hhtw.flush();
				}
			}
			panel.remove(tr);
			hhtw.flush();
			hhtw.close();
			panel.addText("#RefFile@noEncode" + fileName);

		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}
	
   
	
    
	/**
	 * Widths 1.0, 1.5 and 2.25 map to 0.5pt, 1.0pt and 1.5pt, and double lines are always 2.0pt.
	 * Any other width is printed as is, so 0.75 gives "0.75pt", or "1.0pt" during EIO conversion.
	 */
	private String borderWidthToCss(int bType, float bWidth) {
		if(bType == 6){ // 双线
			return "2.0pt";
		}
		if(bWidth == 1.0d){
			return "0.5pt";
		} else if(bWidth == 1.5d){
			return "1.0pt";
		} else if(bWidth == 2.25d){
			return "1.5pt";
		}
		if(MainControl.forEIOConvert && bWidth <1){ // EIO转换时细线统一提升为1pt宽
			return "1.0pt";
		}
		return Float.toString(bWidth)
				.concat("pt");
	}


	private void writeDataTables(DoorsSheet sheet, Element element,
			int[] cellObjectTable) {
		if (cellObjectTable == null || cellObjectTable.length == 0)
			return;

		int size = cellObjectTable.length;
		QName dt = new QName("DataTable", namespaces.namespace);
		QName r = new QName("Range", namespaces.namespace);
		QName row = new QName("RowInputCell", namespaces.namespace);
		QName col = new QName("ColumnInputCell", namespaces.namespace);

		for (int i = 0; i < size; i++) {
			Object[] tableInfo = sheet.getSingleRowObjectForFC(cellObjectTable[i]);
			if (tableInfo == null) {
				continue;
			}

			int[] arr = (int[]) tableInfo[0];
			// Entries with fewer than 9 ints are skipped because indices up to 8 are read below.
			if (arr.length < 9) {
				continue;
			}

			Branch root = element.addElement(dt);

			// The first argument is the column, as in applyAutoFilter. The +1 starts one row and
			// one column inside the stored corners. For example, corners (0,0)-(5,3) give a range
			// starting at row 1, column 1 that is 3 wide and 5 high.
			String ref = SheetUtils.toRangeAddress(arr[2] + 1, arr[1] + 1,
					arr[4] - arr[2], arr[3] - arr[1]);
			root.addElement(r).addText(ref);

			// 单变量
			if (arr[0] == 0) {
				ref = SheetUtils.toRangeAddress(arr[6], arr[5], -1, -1);
				Element cell = root.addElement(row);
				cell.addText(ref);
				continue;
			}

			int curRowIndex, curColIndex;
			// 行变量
			if (arr[0] == 1) {
				curRowIndex = arr[6];
				curColIndex = arr[5];
			} else {
				// 行列变量
				ref = SheetUtils.toRangeAddress(arr[6], arr[5], -1, -1);
				Element cell = root.addElement(row);
				cell.addText(ref);

				curRowIndex = arr[8];
				curColIndex = arr[7];
			}
			ref = SheetUtils.toRangeAddress(curRowIndex, curColIndex, -1, -1);
			Element cell = root.addElement(col);
			cell.addText(ref);
		}
	}


	/**
	 * Writes one td and leaves curCol on the next column to output. A filled cell skips colSpan
	 * columns, while an empty cell moves on by one.
	 */
	private void writeCell(Element panel, int rowAttr, Object[] fInfo, 
			Vector<Object[]> fList, int cellFlag, boolean hidden) {
		if (!hidden) {
			panel.addAttribute("nowrap", "true");
		}
		panel.setIgnoreFormat(true);
		CellModel cellModel = sheet.getCell(curRow, curCol);
		HashMap<Integer, IntList[]> map;
		boolean hasTemporary = false;
		IntList[] arrayList = null;
		if (cellFlag == 1
				&& (map = cellObjectMap) != null
				&& map.size() > 0) {
			int endRow = rowSpan + curRow;
			for (int j = this.curRow; j < endRow; j++) {
				arrayList = cellObjectMap.get(j);
				if (arrayList != null) {
					int endCol = colSpan + curCol;
					for (int k = curCol; k < endCol; k++) {
						if (writeCellObjects(panel, arrayList, j, k))
							hasTemporary = true;
					}
				}
			}
		} else {
			if ((map = cellObjectMap) != null
					&& map.size() > 0) {
				arrayList = cellObjectMap.get(this.curRow);
				if (arrayList != null) {
					hasTemporary = this.writeCellObjects(panel, arrayList, this.curRow, this.curCol);
				}
			}
		}
		// 单元格里有浮动对象时，把实际内容放进一个单独的表格里
		if(hasTemporary){
			panel.addAttribute("align", "left");
			panel.addAttribute("valign", "top");
			if(colSpan > 1){
				panel.addAttribute("colspan", intToCachedString(colSpan));
			}
			if(rowSpan > 1){
				panel.addAttribute("rowspan", intToCachedString(rowSpan));
			}
			int w = 0, h = 0;
			for(int i=curCol; i<curCol + colSpan; i++){
				w += columnWidths[i];
			}
			for(int i=curRow; i<curRow + rowSpan; i++){
				h += sheet.getRowHeight(i);
			}
			panel.addAttribute("width", intToCachedString(w));
			panel.addAttribute("height", intToCachedString(h));
			Element layoutDiv = panel.addElement("SPAN");
			layoutDiv.addAttribute("style", "mso-ignore:vglayout2");
			Element table1 = layoutDiv.addElement("table");
			table1.addAttribute("cellpadding", "0");
			table1.addAttribute("cellspacing", "0");
			table1.addAttribute("STYLE", "width:100%;table-layout:fixed;");
			Element tr1 = table1.addElement("tr");
			Element td1 = tr1.addElement("td");
			if(!hidden){
				td1.addAttribute("nowrap", "true");
			}
			td1.addAttribute("width", intToCachedString(w));
			td1.addAttribute("height", intToCachedString(h));
			panel = td1;
		}
		styleBuffer.setLength(0);
		int UMCol = 1;
		if (cellModel == null) {
			if (!hidden && this.hasConditionalFormat(this.spanTable, fList)) {
				this.writeBorders(resolveConditionalAttr(panel, fList, -1), rowAttr, panel, cellFlag);
				// Every style entry in styleBuffer starts with ';'. substring(1) drops the leading
				// one, and length > 1 means at least one entry was added.
				if (styleBuffer.length() > 1) {
					panel.addAttribute("style", styleBuffer.substring(1));
					panel.addText(TextConstants.ideographicSpaceString);
				}
				UMCol += curCol;
			} else {
				int cellAttr = getAttrIndexAt(curRow, curCol);
				if (cellAttr >= 0)
					panel.addAttribute("class", getStyleId((DCellAttr) attrTable.get(cellAttr), true));
				if(!hasTemporary){
					writeBorders(cellAttr, rowAttr, panel, cellFlag);
					// curCol is advanced before writeMergedColumns, so that call starts from the
					// column after this one.
					curCol++;
					writeMergedColumns(panel, ((arrayList == null) ? null : arrayList[1]), fList, cellAttr);
					if (styleBuffer.length() > 1) {
						panel.addAttribute("style", styleBuffer.substring(1));
						if(!hidden){
							panel.addText(TextConstants.ideographicSpaceString);
						}
					}
					return;
				}
				UMCol += curCol;
			}
		} else {
			int cellAttr = cellModel.getAttrIndex();
			// Attribute fallback order is cell, then row, then column, then the sheet default.
			if (cellAttr < 0) {
				cellAttr = sheet.getRowAttrIndex(curRow);
				if(cellAttr < 0){
					cellAttr = sheet.getColAttrIndex(curCol);
				}
				if (cellAttr < 0) {
					cellAttr = sheet.getAttrIndex();
				}
			}
			this.writeCellContent(panel, cellModel, cellAttr, rowAttr, hidden);
			if (fInfo != null && fInfo.length > 0) {
				applyAutoFilter(panel, fInfo);
			}
			if(hidden){
				if (styleBuffer.length() > 1) {
					panel.addAttribute("style", styleBuffer.substring(1));
				}
			} else {
				if (fList != null && fList.size() > 0) {
					cellAttr = resolveConditionalAttr(panel, fList, cellAttr);
				}
				this.writeBorders(cellAttr, rowAttr, panel, cellFlag);
				if (styleBuffer.length() > 1) {
					panel.addAttribute("style", styleBuffer.substring(1));
				}
			}
			UMCol += curCol + colSpan - 1;
		}
		curCol = UMCol;
	}


	private void applyAutoFilter(Element panel, Object[] fInfo) {
		BasicRange addr = (BasicRange) fInfo[0];
		int sRow = addr.getStartRow();
		// Filter attributes are written only on the filter's first row. The range attribute goes
		// only on its first column.
		if (curRow == sRow) {
			int eRow = addr.getEndRow();
			int sCol = addr.getStartColumn();
			int eCol = addr.getEndColumn();
			int count = 0;
			if (curCol == sCol) {
				QName attrName = new QName("autofilterrange", namespaces.namespace);
				panel.addAttribute(attrName, SheetUtils.toRangeAddress(sCol, sRow, eCol - sCol + 1, eRow - sRow + 1));
			}
			// count is this column's offset inside the filter range and indexes the per-column
			// type and row arrays.
			count += curCol - sCol;
			if (count >= 0 && (eCol - sCol) >= count) {
				int type = ((int[]) fInfo[1])[count];
				int[] rowIndex = (int[]) fInfo[2];
				Object[] fRowInfo = auxSheet.getRowObject(rowIndex[count]);

				if (type == 0) {
					QName attrName = new QName("autofilter", namespaces.namespace);
					panel.addAttribute(attrName, "all");
				} else if (type == 2 || type == 3 || type == 5 || type == 6) {
					Object tempObj;
					if ((tempObj = fRowInfo[0]) instanceof Boolean) {
						String choice = ((Boolean) tempObj).booleanValue() ? "bottom" : "top";
						QName attrName = new QName("autofilter", namespaces.namespace);
						panel.addAttribute(attrName, choice);
					}
					if ((tempObj = fRowInfo[2]) instanceof Boolean) {
						String value = ((Boolean) tempObj).booleanValue() ? fRowInfo[1].toString().concat("%")
								: fRowInfo[1].toString();
						QName attrName = new QName("autofiltervalue", namespaces.namespace);
						panel.addAttribute(attrName, value);
					}
				} else {
					QName attrName = new QName("autofilter", namespaces.namespace);
					panel.addAttribute(attrName, "custom");

					String filter = null;
					Object tempObj = fRowInfo[5];
					if (tempObj instanceof Boolean) {
						filter = ","+(((Boolean) tempObj).booleanValue()?"or":"and")+",";
					}
					tempObj = fRowInfo[3];
					int oper1 = 0;
					if (tempObj instanceof Integer) {
						oper1 = ((Integer) tempObj).intValue();
					}
					tempObj = fRowInfo[6];
					int oper2 = 0;
					if (tempObj instanceof Integer) {
						oper2 = ((Integer) tempObj).intValue();
					}
					Object value1 = fRowInfo[4];
					Object value2 = fRowInfo[7];
					if (value1 != null && value2 != null) {
						String value = this.buildComparison(oper1,value1.toString()) + filter
								+ this.buildComparison(oper2,value2.toString());
						// An empty second value leaves only the first condition.
						if(value2.toString().length() == 0){
							value = this.buildComparison(oper1,value1.toString());
						}
						panel.addAttribute("x:".concat("autofiltervalue"), value, false);
					}
				}
			}
		}
	}


	/**
	 * 取当前单元格的条件格式属性索引，并移除已经越过的条件格式区域
	 */
	private int resolveConditionalAttr(Element panel, Vector<Object[]> filterList, int attr) {
		int idx = 0;
		while (idx < filterList.size()) {
			Object[] tempRowObj = (Object[]) filterList.elementAt(idx);
			int sx, sy, ex, ey;
			if (tempRowObj.length > 6 && tempRowObj[6] != null) {
				BasicRange[] rs = (BasicRange[]) tempRowObj[6];
				sx = rs[0].r0();
				sy = rs[0].c0();
				ex = rs[0].r1();
				ey = rs[0].c1();
			} else {
				sx = Integer.parseInt(tempRowObj[1].toString());
				ex = Integer.parseInt(tempRowObj[3].toString()) + Integer.parseInt(tempRowObj[1].toString()) - 1;
				sy = Integer.parseInt(tempRowObj[2].toString());
				ey = Integer.parseInt(tempRowObj[4].toString()) + Integer.parseInt(tempRowObj[2].toString()) - 1;
			}
			if (sx <= curRow && curRow <= ex) {
				if (sy <= curCol && curCol <= ey) {
					DCellAttr attrs = sheet.getConditionalFormat(curRow, curCol);
					if (attrs != null) {
						if(bordersEnabled){
							appendCellStyle(attrs);
						}
						// The first covering range with a conditional format wins. Its attribute
						// is registered and a clone is kept in attrTable under the returned index.
						int index = attrRegistry.getAttrIndex2(attrs);
						attrTable.put(index, attrs.clone());
						return index;
					}
					++idx;
					continue;
				}
			}
			if (curRow > ex) {
				filterList.remove(tempRowObj);
				idx--;
			}
			++idx;
		}
		return attr;
	}
	
}
