package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import emo.commonkit.CellFactory;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.biff.CellRecordReader;
import emo.fc.export.ValueParser;
import emo.fc.html.HtmlCellHandler;
import emo.fc.LayoutEngine;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.main.MainControl;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.ss.beans.group.GroupEditFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class XLSXToSS implements HtmlCellHandler, BuildPolicy
{
	private DoorsSheet iSheet;
	private int charw;
	private double defColWidth;
	private LayoutEngine attr;
	private Hashtable<String, Connection> connections = null;
	private CellReference address;
	private int[] dcaIndex;
	private Sheet sheet;
	private EditDispatcher libSet;
	private CellRecordReader cellData;
	private IntList hideCol;
	private Hashtable<Integer, Element> styleXFS;
	private boolean hascl;
	private int startRow;
	private HashMap<String,Object[]> cfMap = new HashMap<String,Object[]>();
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
					l = (long) address.row << 32;
					l = l | address.column;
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
		if(ValueParser.isTrue(e.attributeValue("hidden")) || !isAuto) {
			shi = true;
			si = 1;
		}
		String ss = e.attributeValue("outlineLevel");
		int level = 0;
		if(ss != null) {
			// An outlineLevel that cannot be parsed becomes -1.
			level = NumberUtil2.parseIntOrDefault(ss, -1);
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
		CellModel model = CellFactory.create(cw, si, level, -16777216);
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
			c.sourceData = NumberUtil2.parseIntOrDefault(elem.attributeValue("sourceData"), 0) == 1;
			c.parsePre = NumberUtil2.parseIntOrDefault(elem.attributeValue("parsePre"), 0) == 1;
			c.consecutive = NumberUtil2.parseIntOrDefault(elem.attributeValue("consecutive"), 0) == 1;
			c.xl2000 = NumberUtil2.parseIntOrDefault(elem.attributeValue("xl2000"), 0) == 1;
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
					cnt.interval = NumberUtil2.parseIntOrDefault(elem.attributeValue("interval"), 60);
					cnt.name = elem.attributeValue("name");
					cnt.type = NumberUtil2.parseInt(elem.attributeValue("type"));
					cnt.background = NumberUtil2.parseIntOrDefault(elem.attributeValue("background"), 0) == 1;
					cnt.refreshOnLoad = NumberUtil2.parseIntOrDefault(elem.attributeValue("refreshOnLoad"), 0) == 1;
					cnt.saveData = NumberUtil2.parseIntOrDefault(elem.attributeValue("saveData"), 0) == 1;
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
}
