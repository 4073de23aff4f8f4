package emo.fc.html;

import com.android.java.awt.Color;
import emo.fc.html.IntHashtable;
import emo.commonkit.SheetUtils;
import emo.commonkit.font.FontCache;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.biff.FieldCodeWriter;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.STAttrStyleManager;
import app.editor.ShapeObject;
import text.chars.TextConstants;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;

public class SheetHtmlWriter {

	private int mergeRowSpan;

	protected int colSpan;

	private int colCount;

	private DCellAttr cellAttr;

	private boolean gridVisible;

	private int availWidth;

	private int[] columnWidths;

	private int[] rowHeights;

	private boolean hasGridLines;

	private boolean measureMode;

	private int[] columnWidths2;

	private int[] columnIndexes;

	private DCellAttr defaultAttr;

	private String fileName;

	private int columnLimit2;

	private int columnCount;

	private SpreadsheetBook workbook;

	protected Worksheet sheet;

	private DoorsSheet auxSheet;

	private IntObjectMap attrTable;

	private HashMap<Integer, IntList[]> cellObjectMap;

	private STAttrStyleManager styleManager;

	private IntHashtable cellStateTable;

	protected int curRow;

	protected int curCol;

	protected int rowSpan;

	private StringBuffer styleBuffer = new StringBuffer();

	private IntObjectMap attrCache = new IntObjectMap(20);

	private StringBuffer textBuffer = new StringBuffer();

	private int[][] spanTable = null;

	private Color[] paletteColors;

	private byte flags;

	/**
	 * Decides whether text in (row, col) may run on into the next column. This needs an empty
	 * neighbour, no object anchored in either cell, a style that is neither merged nor right
	 * aligned (3), and matching fill plus top and bottom borders on both sides.
	 */
	private boolean canExtendRight(int row, int col) {
		if (col + 1 > 16383) {
			return false;
		}
		int styleID = sheet.getEntireAttrIndex(row, col);
		DCellAttr currentStyle = (DCellAttr) attrTable.get(styleID);
		CellModel nextCell = sheet.getCell(row, col + 1);
		if (nextCell != null && nextCell.getCellValue() != null) {
			return false;
		}
		DCellAttr nextStyle = (DCellAttr) attrTable.get(sheet.getEntireAttrIndex(row, col + 1));
		if (cellObjectMap != null && cellObjectMap.size() > 0) {
			IntList[] rowList = cellObjectMap.get(row);
			if (rowList != null && (containsValue(rowList[1], col) || containsValue(rowList[1], col + 1))) {
				return false;
			}
		}
		if (currentStyle == null
				&& ((nextCell != null && nextCell.getCellValue() != null) || hasBorderOrFill(nextStyle))) {
			return false;
		}
		if (currentStyle != null) {
			if (currentStyle.isMerge || currentStyle.horAlign == 3) {
				return false;
			}
			if (nextStyle == null) {
				if (hasBorderOrFill(currentStyle)) {
					return false;
				}
			}
			else if (currentStyle.hasFillEffect != nextStyle.hasFillEffect
					|| currentStyle.fillIndex != nextStyle.fillIndex || currentStyle.hasTopB != nextStyle.hasTopB
					|| currentStyle.tbType != nextStyle.tbType || currentStyle.tbWidth != nextStyle.tbWidth
					|| currentStyle.hasBottomB != nextStyle.hasBottomB || currentStyle.bbType != nextStyle.bbType
					|| currentStyle.bbWidth != nextStyle.bbWidth) {
				return false;
			} else if (currentStyle.hasRightB || nextStyle.hasLeftB) {
				if (currentStyle.hasRightB != nextStyle.hasRightB || currentStyle.rbType != nextStyle.rbType
						|| currentStyle.rbWidth != nextStyle.rbWidth) {
					return false;
				}
				if (nextStyle.hasLeftB && nextStyle.lbType > -1 && nextStyle.lbWidth > 0) {
					return false;
				}
			}
		}
		return true;
	}

	private void writeCellExtras(Element sheetTag, int row, FieldCodeWriter fc) {
		writeWorksheetOptions(sheetTag, auxSheet, row, fc);
		writePageBreaks(sheetTag, auxSheet);
		// Data tables and validations are written only when non-empty. Conditional formats are
		// written for any non-null array.
		int is[] = (int[]) auxSheet.getCellObjectForFC(210, 14);
		if (is != null && is.length > 0) {
			writeDataTables(auxSheet, sheetTag, is);
		}
		int[] cfors = (int[]) auxSheet.getCellObjectForFC(210, 7);
		if (cfors != null) {
			writeConditionalFormats(sheetTag, cfors);
		}
		int[] vads = (int[]) auxSheet.getCellObjectForFC(210, 10);
		if (vads != null && vads.length > 0) {
			writeDataValidations(sheetTag, vads);
		}
	}

	/**
	 * 是否为字符字体
	 */
	private boolean isSymbolFont(String fname) {
		return "Symbol".equalsIgnoreCase(fname) || "Wingdings".equalsIgnoreCase(fname)
				|| "Wingdings 2".equalsIgnoreCase(fname) || "Wingdings 3".equalsIgnoreCase(fname)
				|| "Webdings".equalsIgnoreCase(fname) || "Bookshelf Symbol 7".equalsIgnoreCase(fname)
				|| "MS Outlook".equalsIgnoreCase(fname);
	}

	/**
	 * Writes one cell's display text in one of three ways. Empty text writes only an ideographic
	 * space into cell, and only when the style has an adjacent border. Outside measureMode the
	 * text is split into runs separated by BR elements. In measureMode rawData is written
	 * unchanged; otherwise text is sized against the width of the columns it spans.
	 */
	private void writeCellText(Element cell, Element rtag, CellModel cm, String rt, DCellAttr atr, boolean numFlag,
			boolean rawData) {
		String disprt = rt;
		if (rt == null || rt.length() == 0) {
			if (atr != null && hasAdjacentBorder(atr)) {
				cell.addText(TextConstants.ideographicSpaceString);
			}
		} else if (!measureMode) {
			int pos = 0, next = 0;
			next = disprt.indexOf('\n');
			String str;
			while (next != -1) {
				str = disprt.substring(pos, next);
				if (str.length() != 0) {
					rtag.addText(str, true);
				}
				rtag.addElement("BR");
				pos = next + 1;
				next = disprt.indexOf('\n', pos);
			}
			if (pos < disprt.length()) {
				rtag.addText(disprt.substring(pos), true);
			}
		} else {
			if (!rawData) {
				availWidth = columnWidths[curCol];
				if (colSpan > 1) {
					// Columns past the end of columnWidths reuse the last width. With four widths,
					// curCol 3 and colSpan 3, availWidth is columnWidths[3] * 3.
					for (int i = 1; i < colSpan; i++) {
						if (i + curCol >= columnWidths.length) {
							availWidth += columnWidths[columnWidths.length - 1];
						} else {
							availWidth += columnWidths[curCol + i];
						}
					}
				}
				if (atr == null) {
					if (defaultAttr == null) {
						defaultAttr = new DCellAttr();
					}
					atr = defaultAttr;
				}
				if (numFlag) {
					int lastChar = disprt.length();
					char[] text = disprt.toCharArray();
					int tt = 0;
					textBuffer.setLength(0);
					// 连续空格最多保留两个，并去掉开头的空格
					for (int i = 0; i < lastChar; i++) {
						if (text[i] == ' ') {
							tt++;
						} else
							tt = 0;
						if (tt > 2 || (i == 0 && text[i] == ' ')) {
							continue;
						}
						textBuffer.append(text[i]);
					}
					fitText(atr, textBuffer.toString());
					Element font;
					if (atr.hasNumber) {
						String fm;
						if ((fm = atr.numberFormat) != null && fm.indexOf("[Red]") != -1
								&& cm.getCellValue().toString().startsWith("-")) {
							font = rtag.addElement("font");
							font.addAttribute("color", "#FF0000");
							font.addAttribute("style", "mso-ignore:color");
							rtag = font;
						}
					}
					if (atr.hasDelLine && atr.delLineType > 0) {
						Element del = rtag.addElement("s");
						if (atr.hasSupSub) {
							if (atr.supSub > 0) {
								if (atr.supSub == 1) {
									Element text1 = del.addElement("sup");
									text1.addText(disprt);

								} else if (atr.supSub == 2) {
									Element text1 = del.addElement("sub");
									text1.addText(disprt);
								}
							} else
								del.addText(disprt);
						} else
							del.addText(disprt);
					} else {
						if (atr.hasSupSub && atr.supSub > 0) {
							if (atr.supSub == 1) { // 上标
								font = rtag.addElement("sup");
							} else if (atr.supSub == 2) {
								font = rtag.addElement("sub");
							} else
								return;
							font.addText(disprt);
							return;
						}
						String val;
						if (atr.numberIndex == 11)
							val = escapeSpaces(disprt);
						else {
							// textBuffer is shared with the space collapsing above, with fitText
							// and with mapSymbolChars. Read it before any of them runs again.
							val = textBuffer.toString();
							if (BitFlags.isSpecialText(val)) {
								rtag.addText(val);
								return;
							}
						}
						rtag.addText(val, false);
					}

				} else {
					if (atr.isWrap && atr.horAlign != 6) {
						writeTextWithBreaks(rtag, disprt);
					} else if (atr.isMerge) {
						rtag.addText(disprt);
					} else if (atr.horAlign == 5) {
						rtag.addText(disprt);
					} else if (atr.horAlign == 6) {
						// For center-across, counts following empty center-across cells. A
						// non-matching cell ends the scan only after at least one match; before
						// that it is stepped over. A missing cell or reaching columnCount always
						// stops it. For example, curCol 2 with col 3 valued, cols 4 and 5 matching
						// and col 6 not gives mergeEnd 3.
						int mergeEnd = 1;
						int col = curCol + 1;
						do {
							if (col >= columnCount) {// 超出列数不处理
								break;
							}
							CellModel cell1 = sheet.getCell(curRow, col);
							if (cell1 == null) {
								break;
							}
							int st = cell1.getAttrIndex();
							DCellAttr cAtr = (DCellAttr) attrTable.get(st);
							if (cAtr == null) {
								cAtr = workbook.getDefAttr();
								if (cAtr == null) {
									cAtr = new DCellAttr();
								}
							}
							if (cAtr.horAlign == 6 && cell1.getCellValue() == null) {
								mergeEnd++;
							} else if (mergeEnd > 1) {
								break;
							}
							col++;
						} while (true);
						if (mergeEnd > 1 && mergeEnd > colSpan) {
							cell.addAttribute("colspan", Integer.toString(mergeEnd));
							styleBuffer.append(';');
							// Puts colspan into an existing mso-ignore list, so
							// "mso-ignore:padding" becomes "mso-ignore:colspan padding". Otherwise
							// a new mso-ignore:colspan entry is appended.
							int pos = styleBuffer.indexOf("mso-ignore" + ":");
							if (pos > -1) {
								styleBuffer.insert(pos + "mso-ignore".length() + 1, "colspan" + " ");
							} else {
								styleBuffer.append("mso-ignore");
								styleBuffer.append(":");
								styleBuffer.append("colspan");
							}
							colSpan = mergeEnd;
						}
						rtag.addText(disprt);
					} else {
						int textWidth;
						// Each indent level adds 28 to the measured width, so leftIndent 2 adds
						// 56.
						int dWidth = atr.hasLeftIndent ? (atr.leftIndent > 0 ? (atr.leftIndent * 28) : 0) : 0;
						textWidth = FontCache.getCmpstMetrics(NumberFormatUtil.getFont(sheet, atr)).stringWidth(disprt)
								+ dWidth;
						if (availWidth <= textWidth && atr.horAlign != 2) {
							int end = spanColumns(textWidth, curCol, 1);
							if (end > 1 && end > colSpan) {
								cell.addAttribute("colspan", Integer.toString(end));
								styleBuffer.append(';');
								int pos = styleBuffer.indexOf("mso-ignore" + ":");
								if (pos > -1) {
									styleBuffer.insert(pos + "mso-ignore".length() + 1, "colspan" + " ");
								} else {
									styleBuffer.append("mso-ignore");
									styleBuffer.append(":");
									styleBuffer.append("colspan");
								}
								colSpan = end;
							}
						}
						if (availWidth <= textWidth) {
							int textSize = fitText(atr, disprt);
							String val = textBuffer.toString();
							if (val.indexOf(' ') != -1 || BitFlags.isSpecialText(val)) {
								rtag.addText(val);
							} else {
								rtag.addText(val, false);
							}
							int next = disprt.length();
							// Characters past the length returned by fitText go into a hidden
							// SPAN, so the full text stays in the output.
							if (textSize < next) {
								// 放不下的部分隐藏输出
								Element textTag1 = rtag.addElement("SPAN");
								String txt = disprt.substring(textSize, next);
								if (txt.indexOf(' ') != -1 || BitFlags.isSpecialText(txt)) {
									textTag1.addText(txt);
								} else {
									textTag1.addText(txt, false);
								}
								textTag1.addAttribute("STYLE", "display:none");
							}

						} else {
							rtag.addText(disprt);
						}
					}
				}
			} else {
				rtag.addText(disprt);
			}
		}
	}

	/**
	 * Reports whether the previous or next row or column has a border in direction dir. With both
	 * lists present, the neighbour is the adjacent entry of columnWidths2 (for rows) or
	 * columnIndexes (for columns), and a value missing from its list gives false. Otherwise it
	 * steps by one within 0..65535 rows or 0..255 columns.
	 */
	private boolean findNeighborAttr(int row, int col, boolean forRow, boolean before, int dir) {
		int irow = 0;
		if (columnWidths2 != null && columnIndexes != null) {
			if (forRow) {
				irow = columnWidths2.length;
				while (true) {
					irow--;
					if (irow < 0) {
						irow = -1;
						break;
					}
					if (columnWidths2[irow] == row)
						break;
				}
			} else {
				irow = columnIndexes.length;
				do {
					irow--;
					if (irow < 0) {
						irow = -1;
						break;
					}
					if (columnIndexes[irow] == col)
						break;
				} while (true);
			}
			if (irow < 0) {
				return false;
			}
			if (before) {
				irow--;
				if (irow < 0)
					return false;
			} else {
				irow++;
				if (forRow) {
					if (irow >= columnWidths2.length)
						return false;
				} else {
					if (irow >= columnIndexes.length)
						return false;
				}

			}
			if (forRow)
				row = columnWidths2[irow];
			else
				col = columnIndexes[irow];
		} else if (before) {
			if (forRow) {
				row--;
				if (row < 0)
					return false;
			} else {
				col--;
				if (col < 0)
					return false;
			}
		} else if (forRow) {
			row++;
			if (row > 65535)
				return false;
		} else {
			col++;
			if (col > 255)
				return false;
		}
		irow = sheet.getAttrIndex(row, col);
		return hasBorderAt(irow, dir);
	}

	/**
	 * Absorbs following empty columns that share styleId, carry no conditional format and have
	 * none of the checked neighbour borders. curCol is advanced past each absorbed column, so the
	 * caller continues after the span.
	 */
	private void writeMergedColumns(Element rowElement, IntList colSync, Vector<Object[]> cFormats, int styleId) {
		int end = 1;
		for (int col = curCol; col < columnCount; col++) {
			CellModel c1 = sheet.getCell(curRow + 1, curCol);
			int bid = -1;
			DCellAttr dcs = null;
			if (c1 == null) {
				bid = getAttrIndexAt(curRow + 1, curCol);
			} else {
				bid = c1.getAttrIndex();
			}
			if (bid >= 0) {
				dcs = (DCellAttr) attrTable.get(bid);
			}
			CellModel c2 = sheet.getCell(curRow, curCol + 1);
			bid = -1;
			DCellAttr dcs1 = null;
			if (c2 == null) {
				bid = getAttrIndexAt(curRow, curCol + 1);
			} else {
				bid = c2.getAttrIndex();
			}
			if (bid >= 0) {
				dcs1 = (DCellAttr) attrTable.get(bid);
			}
			CellModel c3 = sheet.getCell(curRow + 1, curCol - 1);
			bid = -1;
			DCellAttr dcs2 = null;
			if (c3 == null) {
				bid = getAttrIndexAt(curRow + 1, curCol - 1);
			} else {
				bid = c3.getAttrIndex();
			}
			if (bid >= 0) {
				dcs2 = (DCellAttr) attrTable.get(bid);
			}
			CellModel c4 = sheet.getCell(curRow, curCol - 2);
			bid = -1;
			DCellAttr dcs3 = null;
			if (c4 == null) {
				bid = getAttrIndexAt(curRow, curCol - 2);
			} else {
				bid = c4.getAttrIndex();
			}
			if (bid >= 0) {
				dcs3 = (DCellAttr) attrTable.get(bid);
			}
			if (sheet.getCell(curRow, curCol) == null && !containsValue(colSync, curCol)
					&& !hasConditionalFormat(spanTable, cFormats) && styleId == getAttrIndexAt(curRow, curCol)
					&& !hasBorderOf(dcs, 2) && !hasBorderOf(dcs1, 0) && !hasBorderOf(dcs2, 2)
					&& !hasBorderOf(dcs3, 1)) {
				end++;
				curCol++;
			} else {
				break;
			}
		}
		if (end > 1) {
			if (end > colSpan) {
				colSpan = end;
			}
			// Width is the global column width times the span, so 64 with end 3 gives 192.
			rowElement.addAttribute("width", intToCachedString(sheet.getGlobalColumnWidth() * end));
			rowElement.addAttribute("colspan", intToCachedString(end));
			styleBuffer.append(';');
			styleBuffer.append("mso-ignore");
			styleBuffer.append(":");
			styleBuffer.append("colspan");
		}
	}

	private String alignName(int val) {
		String ret = "General";
		switch (val) {
		case 1:
			ret = "left";
			break;
		case 2:
			ret = "center";
			break;
		case 3:
			ret = "right";
			break;
		case 4:
			ret = "fill";
			break;
		case 5:
			ret = "justify";
			break;
		case 6:
			ret = "center-across";
			break;
		case 7:
			ret = "121";
			break;
		}
		return ret;
	}

	private String mapSymbolChars(String str) {
		if (str == null || str.length() == 0)
			return str;
		textBuffer.setLength(0);
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			// 私用区符号字符 (U+F020-U+F0FF) 映射回单字节字符
			if (ch >= 0xF020 && ch <= 0xF0FF) {
				ch -= 61440;
			}
			textBuffer.append(ch);
		}
		str = textBuffer.toString();
		return str;
	}

	private void writeArrayFormula(SheetFormula sf, Element cElem) {
		BasicRange r = findRange(curRow, curCol);
		if (r == null) {
			return;
		}
		int sr = r.getStartRow();
		int sc = r.getStartColumn();
		// The formula is written only once, at the top-left cell of its array range.
		if (curRow - sr != 0 || curCol - sc != 0) {
			return;
		}
		cElem.addAttribute("x:arrayrange", SheetUtils.toRangeAddress(sc, sr, r.getColumnCount(), r.getRowCount()));
		String res = sheet.revert(sf, curRow, curCol);
		// Drops the first and last characters, so revert must return at least two characters.
		res = res.substring(1, res.length() - 1);
		if (res.indexOf(' ') != -1 && res.indexOf('\"') == -1) {
			cElem.addAttribute("x:fmla", res);
		} else {
			cElem.addAttribute("x:fmla", res, true);
		}
	}

	/**
	 * Returns null when it has written the text itself (strike-through, sup or sub). Otherwise it
	 * returns str for the caller to write.
	 */
	private String writeStyledText(Element rowElement, String str, DCellAttr atr, int supSubVal) {
		rowElement.setIgnoreFormat(true);
		Element del = null;
		if (atr != null) {
			if (atr.isApostrophe) {
				rowElement.addAttribute("x:str", "'" + str, true);
			}
			if (atr.hasDelLine && atr.delLineType > 0) {
				del = rowElement.addElement("s");
				if (!atr.hasSupSub) {
					del.addText(str);
					return null;
				}
				if (atr.supSub <= 0) {
					del.addText(str);
					return null;
				} else {
					if (atr.supSub == 1) { // 上标
						Element text = del.addElement("sup");
						text.addText(str);
						return null;
					} else if (atr.supSub == 2) {
						Element text = del.addElement("sub");
						text.addText(str);
						return null;
					}

				}
			}
			if (!atr.hasSupSub)
				return str;
			if (atr.supSub <= 0)
				return str;
			Element text;
			if (atr.supSub == 1) { // 上标
				text = rowElement.addElement("sup");
			} else if (atr.supSub == 2) {
				text = rowElement.addElement("sub");
			} else
				return str;
			text.addText(str);
			return null;
		}
		return str;
	}

	private void writeBorders(int attrid, Element cell) {
		DCellAttr ba = (DCellAttr) attrTable.get(attrid);
		DCellAttr aba;
		int t;
		if (ba.hasLeftB && ba.lbType != -1) {
			aba = null;
			if (curCol - 1 >= 0) {
				t = sheet.getAttrIndex(curRow, curCol - 1);
				if (t >= 0)
					aba = (DCellAttr) attrTable.get(t);
			}
			// The left border is written only when the cell to the left does not draw that edge,
			// or when that cell is merged and has no right border type.
			if ((!findNeighborAttr(curRow, curCol, false, true, 1))
					|| (aba != null && aba.isMerge && aba.rbType == -1)) {
				styleBuffer.append(';');
				styleBuffer.append("border-left");
				styleBuffer.append(":");
				styleBuffer.append(borderWidthToCss(ba.lbType, ba.lbWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(ba.lbType));
				styleBuffer.append(" ");
				styleBuffer.append(colorToCss(ba.lbColor));
			}
		}
		if (ba.hasRightB && ba.rbType != -1) {
			styleBuffer.append(';');
			styleBuffer.append("border-right");
			styleBuffer.append(":");
			styleBuffer.append(borderWidthToCss(ba.rbType, ba.rbWidth));
			styleBuffer.append(" ");
			styleBuffer.append(borderStyleName(ba.rbType));
			styleBuffer.append(" ");
			styleBuffer.append(colorToCss(ba.rbColor));
		}
		if (ba.hasTopB && ba.tbType != -1) {
			aba = null;
			if (curRow - 1 >= 0) {
				t = sheet.getAttrIndex(curRow - 1, curCol);
				if (t >= 0)
					aba = (DCellAttr) attrTable.get(t);
			}
			if ((!findNeighborAttr(curRow, curCol, true, true, 3))
					|| (aba != null && aba.isMerge && aba.bbType == -1)) {
				styleBuffer.append(';');
				styleBuffer.append("border-top");
				styleBuffer.append(":");
				styleBuffer.append(borderWidthToCss(ba.tbType, ba.tbWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(ba.tbType));
				styleBuffer.append(" ");
				styleBuffer.append(colorToCss(ba.tbColor));
			}
		}

		if (ba.hasBottomB && ba.bbType != -1) {
			styleBuffer.append(';');
			styleBuffer.append("border-bottom");
			styleBuffer.append(":");
			styleBuffer.append(borderWidthToCss(ba.bbType, ba.bbWidth));
			styleBuffer.append(" ");
			styleBuffer.append(borderStyleName(ba.bbType));
			styleBuffer.append(" ");
			styleBuffer.append(colorToCss(ba.bbColor));
		} else if (rowSpan > 1) {
			// 跨行时取最后一行的下边框
			aba = (DCellAttr) attrTable.get(sheet.getAttrIndex(curRow + rowSpan - 1, curCol));
			if (aba.hasBottomB && aba.bbType != -1) {
				styleBuffer.append(';');
				styleBuffer.append("border-bottom");
				styleBuffer.append(":");
				styleBuffer.append(borderWidthToCss(aba.bbType, aba.bbWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(aba.bbType));
				styleBuffer.append(" ");
				styleBuffer.append(colorToCss(aba.bbColor));
			}
		}
		if (ba.hasFillEffect) {
			Color c = getFillColor(ba);
			if (c != null) {
				String cname = c != null ? colorName(c, "windowtext") : "windowtext";
				cell.addAttribute("bgcolor", cname);
			}

		}
	}

	/**
	 * Rebuilds cellObjectMap on every call. Each row maps to two parallel lists: object indices in
	 * [0] and their columns in [1], at matching positions.
	 */
	private void buildCommentMap() {
		cellObjectMap = new HashMap<Integer, IntList[]>();
		int[] commentIndecies = (int[]) auxSheet.getDoorsUnit(201, 43);
		if (commentIndecies != null && commentIndecies.length != 0) {
			int row;
			int col;
			for (int comment : commentIndecies) {
				ShapeObject so = (ShapeObject) auxSheet.getCellObjectForFC(49, comment);
				if (so != null) {
					// Type 10 objects are anchored at their comment cell, all others at their
					// start cell.
					if (so.getObjectType() == 10) {
						row = so.getCommentRow();
						col = so.getCommentColumn();
					} else {
						row = so.getStartRow();
						col = so.getStartColumn();
					}
					IntList[] colList = cellObjectMap.get(row);
					if (colList == null) {
						colList = new IntList[2];
						colList[0] = new IntList();
						colList[1] = new IntList();
						cellObjectMap.put(row, colList);
					}
					colList[0].add(comment);
					colList[1].add(col);
					// Grows the limits to cover every anchor, so an anchor at row 9 makes
					// columnLimit2 at least 10.
					if (row >= columnLimit2)
						columnLimit2 = row + 1;
					if (col >= columnCount)
						columnCount = col + 1;
				}
			}
		}
	}
}
