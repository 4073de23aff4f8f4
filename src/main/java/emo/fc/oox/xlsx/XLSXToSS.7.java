package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import app.formula.parser.FormulaParser2;
import emo.commonkit.CellFactory;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.info.SheetOptions;
import emo.fc.biff.CellRecordReader;
import emo.fc.export.ValueParser;
import emo.fc.html.HtmlCellHandler;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ImportContext;
import emo.fc.h.effect.PresetPatternMapper;
import emo.fc.LayoutEngine;
import emo.interfaces.ss.CellModel;
import emo.spreadsheet.Cell;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.FormattedCell;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;
import java.util.Hashtable;
import java.util.List;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * 读取excel2007中用到的xml文件的各种操作
 */

public class XLSXToSS implements HtmlCellHandler, BuildPolicy {

	private DoorsWorkbook iBinder;
	private DoorsSheet iSheet;
	private WorkBook workBook;
	private LayoutEngine attr;
	private EditDispatcher libSet;
	private Hashtable<String, Element> dxfsHash;
	
	private Object[] sst;
	private CellRecordReader cellData;
	private Sheet sheet;
	/**
	 * Blank cells cached by style index and shared between cells.
	 */
	private IntObjectMap blankTable = new IntObjectMap(5);
	private boolean isRC;
	private CellReference address;
	/**
	 * Maps style ids in the file to attribute indices. When null, the raw id is used.
	 */
	private int[] dcaIndex;
	private IntList[] filterRows;//用来记录sheet中已经存在的filterRows
	private boolean hasFormula;
	private int curIndex;
	private ImportContext ooxReader;

	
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
			par[0] = new BasicRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getStartColumn() + 200);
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
										if(ValueParser.isTrue(val)) {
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

													boolean star = targetValue.startsWith("*");
													boolean star1 = targetValue.endsWith("*");

													// "**" becomes "*" with match 0. "*ab*" gives "ab"
													// with 3, "ab*" gives "ab" with 1, and "*ab" gives
													// "ab" with 2. A lone "*" is kept unchanged.
													if(star || star1) {
														if("**".equals(targetValue)) {
															targetValue = "*";
														} else if(targetValue != null && targetValue.length()>1) {
															if(star && star1) {
																targetValue = targetValue.substring(1, targetValue.length()-1);
																jugeMatch = 3;
															} else if(star1) {
																targetValue = targetValue.substring(0, targetValue.length() - 1);
																jugeMatch = 1;		//匹配字符串前部分
															} else if(star) {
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
															} else if(k == fillSize - 1) {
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
		
		int m = address.row;
		int k = address.column;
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
						String tem1 = el.getName();
						if("v".equalsIgnoreCase(tem1)&&f == 0) {
							if(cellType == null || "n".equalsIgnoreCase(cellType)) {
								double df = NumberUtil2.parseDouble(el.getText(), 0.0D);
								long l0 = (long)df;
								ob = df == l0 ? (double)Long.valueOf(l0) : Double.valueOf(df);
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
					String tem3 = el.getName();
					if("v".equalsIgnoreCase(tem3) && f == 0 && !contains(m, k)) {
						if(cellType == null || "n".equalsIgnoreCase(cellType)) {
							double df = NumberUtil2.parseDouble(el.getText(), 0.0D);
							long l0 = (long)df;
							ob = df == l0 ? (double)Long.valueOf(l0) : Double.valueOf(df);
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
								cellData.addNumber(m, k, ob, s);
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
						
					} else if("f".equalsIgnoreCase(tem3)) {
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
							Object f1 = isArray ? FormulaParser2.parseArrayFormula(typeStr, sheet, m, k, (short) 2) : FormulaParser2.parseFormula(typeStr, sheet, m, k);
							if(f1 instanceof Formula) {
								((Formula)f1).setValue(cellType != null && "str".equalsIgnoreCase(cellType) ? tem : sheet.parse(tem, m, k));
								if("array".equals(typeStr = el.attributeValue("t"))) {
									processArrayFormula(el.attributeValue("ref"), (Formula)f1);
								}
								if(isInstant) {
									((Formula)f1).setNeedCalculate(true);
									((Formula)f1).setFlag(true, 1<<14);
								}
								CellModel o = sheet.getCell(m, k);
								CellModel cell;
								if(o == null) {
									cell = CellFactory.createCell(f1, s);
								} else {
									cell = o.setCell(f1, s);
								}
								
								sheet.setCellForRead(m, k, cell);
							}
							// A String result means the formula text was not parsed. The cell then
							// keeps the cached value, stored as a number when it parses as one.
							if(f1 instanceof String) {
								ob = tem;
								double d = NumberUtil2.parseDouble(tem, Double.NaN);
								if(!Double.isNaN(d)) {
									long l0 = (long)d;
									ob = d == l0 ? (double)Long.valueOf(l0) : Double.valueOf(d);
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
					else if("is".equalsIgnoreCase(tem3)&&f == 0&&!contains(m, k)) {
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
}
