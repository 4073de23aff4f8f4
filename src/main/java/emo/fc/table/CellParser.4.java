package emo.fc.table;

import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.html.ElementRecord;
import emo.frame.shape.FcShapeLayout;
import emo.spreadsheet.Cell;
import emo.spreadsheet.Sheet;
import emo.ss1.EditDispatcher;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.fc.h.docx.CellBorderSet;
import emo.wp.model.WPStyleManager;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class CellParser {
	private IntList gridProps = new IntList();
	private int defaultIndex = 251;
	private EditDispatcher attrPool;
	private Sheet sheet;
	private DoorsSheet auxSheet;
	private Vector<BasicRange> ranges;
	private Vector<Vector<BasicRange>> rangeGroups = new Vector<Vector<BasicRange>>();
	private IntList pageProps;
	private Vector<ElementRecord> fieldStates = new Vector<ElementRecord>();
	private DCellAttr cellAttr;
	private boolean merged;
	protected WPStyleManager wpModel;
	protected ParseContext context;
	/**
	 * 解释某个单元格元素
	 * @param el - 单元格元素
	 * @param row - 行号
	 * @param col - 列号
	 * @param wholeBorder - 为true时只按cnfStyle的后四位设置属性
	 * @return 单元格的起始列号
	 */
	private int parseCell(Element el, int row, int col, boolean wholeBorder) {
		int endRow = row + 1;
		int endIndex = col + 1;
		boolean newRangeFlag = false;
		BasicRange mergeRange = null;
		try {
			List<Element> vl = el.elements();
			if (vl != null) {
				int len = vl.size();
				for(int i = 0; i < len; i ++) {
					Element temp = vl.get(i);
					if(temp == null) continue;
					String name = temp.getName();
					if(this.borderSet != null && "cnfStyle".equalsIgnoreCase(name)) {
						String cnfStyle = temp.attributeValue("val");
						if(HtmlUtils.isNotEmpty(cnfStyle)) {
							try {
								long cnf = Long.parseLong(cnfStyle);
								if(!wholeBorder) {
									if(cnf / 1000000000L == 1) {
										if(borderSet.leftCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, borderSet.leftCell.attr);
									} else if(cnf / 100000000L == 1) {
										if(borderSet.rightCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, borderSet.rightCell.attr);
									} else if(cnf / 10000000L == 1) {
										if(borderSet.diagDownCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, borderSet.diagDownCell.attr);
									} else if(cnf / 1000000L == 1) {
										if(borderSet.diagUpCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, borderSet.diagUpCell.attr);
									}
								}
								cnf = cnf % 10000;
								if(cnf > 0) {
									if(cnf == 1000) {
										if(borderSet.insideVCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, borderSet.insideVCell.attr);
									} else if(cnf == 100) {
										if(borderSet.cornerTlCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, borderSet.cornerTlCell.attr);
									} else if(cnf == 10) {
										if(borderSet.cornerTrCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, borderSet.cornerTrCell.attr);
									} else if(cnf == 1) {
										if(borderSet.cornerBlCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, borderSet.cornerBlCell.attr);
									}
								}
							} catch (Exception e) {
								// 无效的cnfStyle值不处理
							}
						}
					} else if("tcW".equalsIgnoreCase(name)) {
						String type = temp.attributeValue("type");
						if(HtmlUtils.isNotEmpty(type)) {
							if ("dxa".equalsIgnoreCase(type)) {
								String w = temp.attributeValue("w");
								if (HtmlUtils.isNotEmpty(w)) {
									int width = NumberUtil2.parseInt(w, 0);
									if (width > 31680) {
										width = 31680;
									} else if (width < 0) {
										width = 0;
									}
									sheet.setExtAttrIndex(row, col, 16265, width * 50);
								}
							} else if ("pct".equalsIgnoreCase(type)) {
								if (auxSheet.getCellObjectForFC(203, 12) == null) {
									auxSheet.setCellObjectForFC(203, 12, 1);
								}
								sheet.setExtAttrIndex(row, col, 16266, 1);
								String w = temp.attributeValue("w");
								if (HtmlUtils.isNotEmpty(w)) {
									int width = NumberUtil2.parseInt(w, 0);
									if (width > 30000) {
										width = 30000;
									} else if (width < 0) {
										width = 0;
									}
									sheet.setExtAttrIndex(row, col, 16265, width * 20);
								}
							}
						}
					} else if("vAlign".equalsIgnoreCase(name)) {
						String valign = temp.attributeValue("val");
						if(HtmlUtils.isNotEmpty(valign)) {
							if("center".equalsIgnoreCase(valign)) {
								cellAttr.hasVerAlign = true;
								cellAttr.verAlign = 1;
							} else if("top".equalsIgnoreCase(valign)) {
								cellAttr.hasVerAlign = true;
								cellAttr.verAlign = 0;
							} else if ("bottom".equalsIgnoreCase(valign)) {
								cellAttr.hasVerAlign = true;
								cellAttr.verAlign = 2;
							}
						}
					} else if ("gridSpan".equalsIgnoreCase(name)) {
						String gridspan = temp.attributeValue("val");
						if(HtmlUtils.isNotEmpty(gridspan)) {
							int cc = NumberUtil2.parseInt(gridspan, 1);
							if(cc > 1) {
								if(mergeRange == null) {
									mergeRange = new BasicRange();
									mergeRange.setStartRow(row);
									mergeRange.setEndRow(endRow - 1);
								}
								mergeRange.setStartColumn(col);
								endIndex = cc + col;
								mergeRange.setEndColumn(endIndex - 1);
								gridProps.insert(endIndex);
							}
						}
					} else if("vMerge".equalsIgnoreCase(name)) {
						String value = temp.attributeValue("val");
						if(HtmlUtils.isNotEmpty(value) && "restart".equalsIgnoreCase(value)) {
							newRangeFlag = true;
							if(mergeRange == null) {
								mergeRange = new BasicRange();
								mergeRange.setStartColumn(col);
								mergeRange.setEndColumn(endIndex - 1);
							}
							mergeRange.setStartRow(row);
							mergeRange.setEndRow(endRow - 1);
						} else {
							int start = pageProps.size() - 1;
							for(int j = start; j >= 0; j --) {
								int pos = pageProps.get(j);
								mergeRange = ranges.get(pos);
								if(mergeRange.getEndRow() == row - 1 && col == mergeRange.getStartColumn()) {
									endIndex = mergeRange.getEndColumn() + 1;
									merged = true;
									mergeRange.setEndRow(row);
									break;
								}
							}
							// 没有起始列相同的上方合并区域时，找与本单元格列范围相交的区域
							if(!merged) {
								int count = pageProps.size();
								for(int j = 0; j < count; j ++) {
									int pos = pageProps.get(j);
									mergeRange = ranges.get(pos);
									if(mergeRange.getEndRow() == row - 1) {
										int startCol = mergeRange.getStartColumn();
										int endCol = mergeRange.getEndColumn();
										if((col > startCol && col <= endCol)
												|| (endIndex > startCol && endIndex <= endCol)) {
											col = startCol;
											endIndex = endCol + 1;
											merged = true;
											mergeRange.setEndRow(row);
											break;
										}
									}
								}
							}
						}
					} else if("hMerge".equalsIgnoreCase(name)) {
						String value = temp.attributeValue("val");
						if(HtmlUtils.isNotEmpty(value) && "restart".equalsIgnoreCase(value)) {
							newRangeFlag = true;
							if(mergeRange == null) {
								mergeRange = new BasicRange();
								mergeRange.setStartRow(row);
								mergeRange.setEndRow(endRow - 1);
							}
							mergeRange.setStartColumn(col);
							mergeRange.setEndColumn(endIndex - 1);
						} else {
							int start = pageProps.size() - 1;
							for(int j = start; j >= 0; j --) {
								int pos = pageProps.get(j);
								mergeRange = ranges.get(pos);
								if(mergeRange.getEndColumn() == col - 1 && row == mergeRange.getStartRow()) {
									merged = true;
									mergeRange.setEndColumn(endIndex - 1);
									break;
								}
							}
						}
					} else if ("tcBorders".equalsIgnoreCase(name)) {
						parseBorders(temp, true);
					} else if ("shd".equalsIgnoreCase(name)) {
						cellAttr.fillIndex = context.getFillIndex(temp);
						if(cellAttr.fillIndex > -1) {
							cellAttr.hasFillEffect = true;
						}
					} else if("tcMar".equalsIgnoreCase(name)) {
						boolean marginFlag = readCellMargins(temp);
						sheet.setExtAttrIndex(row, col, 16267, marginFlag ? 1 : 0);
					} else if ("nowrap".equalsIgnoreCase(name)) {
						cellAttr.isWrap = false;
						cellAttr.setWrap = false;
					} else if ("tcFitText".equalsIgnoreCase(name)) {
						cellAttr.isFit = true;
						cellAttr.setFit = true;
					} else if ("textFlow".equalsIgnoreCase(name)) {
						String textFlow = temp.attributeValue("val");
						if(HtmlUtils.isNotEmpty(textFlow)) {
							if("bt-lr".equalsIgnoreCase(textFlow)) {
								cellAttr.hasTextDirection = true;
								cellAttr.textDirection = 2;
							} else if("tb-rl-v".equalsIgnoreCase(textFlow)) {
								cellAttr.hasTextDirection = true;
								cellAttr.textDirection = 1;
							} else if("tb-rl".equalsIgnoreCase(textFlow)) {
								cellAttr.hasTextDirection = true;
								cellAttr.textDirection = 3;
							} else if("lr-tb-v".equalsIgnoreCase(textFlow)) {
								cellAttr.hasTextDirection = true;
								cellAttr.textDirection = 4;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		} finally {
			if(mergeRange != null) {
				cellAttr.setMerge = true;
				cellAttr.isMerge = true;
				if(!merged) {
					if(newRangeFlag) pageProps.add(ranges.size());
					ranges.add(mergeRange);
				}
			}
			int index = attrPool.getAttrIndex2(cellAttr);
			for (int i = col; i < endIndex; i ++) {
				Cell cell = (Cell)sheet.getCell(row, i);
				if (cell == null) {
					cell = new Cell();
				}
				sheet.setCell(row, i, cell.setAttrIndex(index), 1024);
			}
			gridProps.insert(endIndex);
		}
		return col;
	}
	private CellBorderSet borderSet;
}
