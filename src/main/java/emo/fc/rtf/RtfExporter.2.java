package emo.fc.rtf;

import com.android.java.awt.Color;

import app.convert.FileDataWriter;
import app.table.model.Table;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.doc.util.ShortTableSearch;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.table.BookmarkSupport;
import emo.frame.shape.FcShapeLayout;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.WPStyleManager;
import java.util.TreeSet;
import java.util.Vector;

public class RtfExporter implements FileDataWriter {
	private TreeSet<Long> sortedPositions;
	private int currentIndex = -1;
	private IntList buffer = new IntList();
	private DoorsSheet auxSheet2;
	private byte[] dataBytes;
	private HyperLink hyperLink;
	private SpreadsheetBook formContext;
	private CellAttrSource fcContext;
    private int styleCount;
private Vector<String> bookmarkStartNames;
private Vector<String> bookmarkEndNames;
	private Vector<Long> bookmarkStartIds;
	private Vector<Long> bookmarkEndIds;
	private Vector<String> formatNames;		
	private RtfWriter writer;
	private boolean bookmarkOpen;
	private IntList attrPairs;
	private WPStyleManager model;
	
	/**
	 * Writes a bkmkstart group for every start at this position, then a bkmkend group for every
	 * end. Matched entries are removed so each is written once, and m is not advanced after a
	 * removal because the next entry shifts into its slot.
	 */
	private void emitBookmarks(long position) {
		int m = 0;
		while(m < bookmarkStartIds.size()) {
			long pos = bookmarkStartIds.elementAt(m).longValue();
			if(pos == position) {
				writer.beginGroup();
				writer.writeControl("*");
				writer.writeControl("bkmkstart");
				writer.writeText(bookmarkStartNames.elementAt(m));
				writer.endGroup();
				bookmarkStartIds.removeElementAt(m);
				bookmarkStartNames.removeElementAt(m);
			} else 
				m++;
		}
		m = 0;
		while(m < bookmarkEndIds.size()) {
			long pos = bookmarkEndIds.elementAt(m).longValue();
			if(pos == position) {
				writer.beginGroup();
				writer.writeControl("*");
				writer.writeControl("bkmkend");
				writer.writeText(bookmarkEndNames.elementAt(m));
				writer.endGroup();
				bookmarkEndIds.removeElementAt(m);
				bookmarkEndNames.removeElementAt(m);
			} else 
				m++;
		}
		// bookmarkOpen is cleared only when no end remains pending.
		if(bookmarkEndIds.size() == 0)
			bookmarkOpen = false;
	}
	
	/**
	 * Writes one \ts entry per distinct positive index found in a table's sheet. Ids start at
	 * styleCount.
	 */
	private void writeCellBookmarks() {
		int colCount = auxSheet2.getColumnCount(89);
		int id = styleCount;
		if(colCount > 0) {
			for(int col = 0; col < colCount; ++col) {
				String name;
				Object val = auxSheet2.getCellObjectForFC(89, col);
				if(val instanceof Table) {
					int sheetIndex = ((Table)val).getSheetID();
					Worksheet sheet = formContext.getSheet(sheetIndex);
					if(sheet != null) {
						DoorsSheet aux = sheet.getAuxSheet();
						if(aux != null) {
							val = aux.getCellObjectForFC(203, 7);
							if(val != null) {
								int[] arr = (int[])val;
								if(arr.length == 5 && arr[0] > 0) {					
									name = getNameByIndex(arr[0]);
									if(name.length() > 0) {
										if(attrPairs == null)
											attrPairs = new IntList();
										int n = attrPairs.size();
										boolean flag = false;
										// pairs of (index, style id); skip indexes already written
										for(int k = 0; k < n - 1; k += 2)
											if(attrPairs.get(k) == arr[0]) {
												flag = true;
												break;
											}												
										if(flag)
											continue;
										attrPairs.add(arr[0]);
										attrPairs.add(id);
										writer.beginGroup();
										writer.writeControl("*");
										writer.writeControlValue("ts", id);
										writer.writeText(name);
										writer.writeRaw(";");
										writer.endGroup();
										id++;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void emitNamedRanges(AttributeSet2 attrs, long pos) {
		int cnt = formatNames.size();
		// Bookmarks at the current position are written before each name.
		for(int i = 0; i < cnt; ++i) {
			emitBookmarks(pos);
			String text = formatNames.elementAt(i);
			writeRunContent(attrs, pos, text);
			// Positions advance by characters, so bookmarks that fall on later names still match.
			pos += text.length();
		}
	}
	

private void writeTableRows(Object[] objs) {
	try {
		if(buffer.size() > 0) {
			int idx = buffer.peek();
			currentIndex = idx;
		}
		// nestLevel is the table depth, with 1 for a top-level table, and it is decremented again
		// after the last row.
		writer.nestLevel++;
		int cellIdx = ShortTableSearch.findValue(((Element2)objs[0]).getOtherAttr(), 16048);
		if(cellIdx < 0 || cellIdx > auxSheet2.getColumnCount(89))
			return;
		Object val = auxSheet2.getCellObjectForFC(89, cellIdx);
		if((val instanceof Table) == false)
			return;
		Table table = (Table)val;
		int sheetIdx = table.getSheetID();
		SpreadsheetBook book = formContext;
		if(book == null)
			return;
		Worksheet sheet = book.getSheet(sheetIdx);
		if(sheet == null)
			return;
		DoorsSheet aux = sheet.getAuxSheet();
		if(aux == null)
			return;
		if(fcContext == null)
			fcContext = formContext.getLibSet();
		Vector mergeVector = null;
		// The list is cloned because ranges are removed as rows are written, and the sheet's own
		// merge vector must stay intact.
		if(sheet.getMergeVector() != null)
			mergeVector = (Vector)sheet.getMergeVector().clone();
		AttributeSet2 rowAttr = ((Element2)objs[0]).getAttributes();
		// Only the outermost table sets these, and they are cleared when it finishes.
		if(writer.nestLevel == 1) {
			writer.needRaoPai = model.isNeedRaoPai(rowAttr);
			writer.tableProperty = model.getTableProperty((Element2)objs[0]);
		}
		int rowCount = table.getRowCount();
		int lastCol = table.getColCount() - 1;
		int colCount = lastCol + 1;
		short[] posArr = new short[colCount];
		boolean flag = false;
		short delta = 0;
		// right edge of each column; once an edge reaches 26000 the remaining columns share 5680 evenly
		for(int col = 1; col < colCount; ++col) {
			int width = sheet.getColExtAttrIndex(col - 1, 16263);
			// An unset width counts as 25000, which is 500 after the division by 50.
			if(Integer.MAX_VALUE == width)
				width = 25000;
			int w = Math.round(width / 50.0F);
			if(w > 31680)
				w = 31680;
			short pos;
			if(flag == false) {
				pos = (short)(posArr[(col - 1)] + w);
				// Edges are shorts, so once an edge would reach 26000, this column and every later
				// one get an equal share of 5680. The last edge then stays below 31680. Example: 5
				// columns with the limit hit at col 3 give delta = 5680 / 2 = 2840.
				if(pos >= 26000) {
					delta = (short)(5680 / (colCount - col));
					pos = (short)(posArr[(col - 1)] + delta);
					flag = true;					
				}
			} else {
				pos = (short)(posArr[(col - 1)] + delta);
			}
			posArr[col] = pos;
		}
		int[] padding = BookmarkSupport.getCellPadding(aux);
		short leftOffset = BookmarkSupport.getLeftOffset(aux);
		DCellAttr sheetAttr = fcContext.getCellAttr(sheet.getAttrIndex());
		DCellAttr tableAttr = sheetAttr == null ? BookmarkSupport.getDefaultAttr(aux) : sheetAttr;
		String rowProps = buildRowProperties(sheet, aux, padding, table, rowAttr, tableAttr, model.getDirection(rowAttr) == 1);
		Integer intObj = (Integer)aux.getCellObjectForFC(203, 0);
		int indent;
		boolean hasIndent;
		// A positive indent is divided by 50. A negative one yields 0 but still counts as an
		// indent.
		if(intObj != null && intObj.intValue() != 0) {
			if(intObj.intValue() > 0)
				indent = Math.round(BookmarkSupport.convertUnits(intObj.intValue()) / 50.0F);
			else
				indent = 0;
			hasIndent = true;
		} else {
			indent = 0;
			hasIndent = false;
		}
		// equals keeps a null or non-Integer value false.
		boolean optionOn = Integer.valueOf(1).equals(aux.getCellObjectForFC(203, 12));
		Vector elements = new Vector();
		Vector<DCellAttr> elements2 = new Vector<DCellAttr>();
		IntList cellEnds = new IntList();
		IntList boundaryCols = new IntList();
		IntList cellLefts = new IntList();
		IntList mergeFlags = new IntList();
		for(int row = 0; row < rowCount; ++row) {
			elements.clear();
			elements2.clear();
			cellEnds.clear();
			boundaryCols.clear();
			cellLefts.clear();
			mergeFlags.clear();
			int colEnd = BookmarkSupport.getRowColumnEnd(row, lastCol, sheet);
			int col = 0;
			while(col < colEnd) {
				CellModel cell = sheet.getCell(row, col);
				if(cell == null) {
					++col;
					continue;
				}
				DCellAttr colAttr = fcContext.getCellAttr(cell.getAttrIndex());
				if(!(colAttr != null && colAttr.isMerge
						|| TableUtils.getCellElement(sheet, row, col) instanceof ComposeElement)) {
					++col;
					continue;
				}
				if(colAttr == null)
					colAttr = new DCellAttr();
				boundaryCols.add(col);
				DCellAttr cellAttr = colAttr;
				if(mergeVector != null && colAttr.setMerge && colAttr.isMerge) {
					boolean merged = false;
					int size = mergeVector.size();
					for(int mergeCount = 0; mergeCount < size; ++mergeCount) {
						BasicRange range = (BasicRange)mergeVector.get(mergeCount);
						if(range == null || col != range.getStartColumn())
							continue;
						int startRow = range.getStartRow();
						if(row == startRow) {
							elements.add(TableUtils.getCellElement(sheet, row, col));
							colAttr = BookmarkSupport.getMergedAttr(colAttr, fcContext, sheet, row, range.getEndColumn());
							elements2.add(colAttr);
							// Exclusive end column of the span, e.g. start col 2 spanning 3
							// columns gives 5.
							cellEnds.add(range.getColumnCount() + col);
							cellLefts.add(posArr[col]);
							// 1 marks the first row of a vertical merge and 2 a row it continues.
							// A range covering one row is reset to 0 below, so it is written as a
							// horizontal span only.
							mergeFlags.add(1);
							col += range.getColumnCount();
							if(startRow == range.getEndRow()) {
								mergeVector.remove(mergeCount);
								mergeFlags.setLast(0);
							}
						} else if(row > startRow && row < range.getEndRow()) {
							elements.add(TableUtils.getCellElement(sheet, row, col));
							colAttr = BookmarkSupport.getMergedAttr(colAttr, fcContext, sheet, row, range.getEndColumn());
							elements2.add(colAttr);
							cellEnds.add(range.getColumnCount() + col);
							cellLefts.add(posArr[col]);
							mergeFlags.add(2);
							col += range.getColumnCount();
						} else if(row == range.getEndRow()) {
							elements.add(TableUtils.getCellElement(sheet, row, col));
							colAttr = BookmarkSupport.getMergedAttr(colAttr, fcContext, sheet, row, range.getEndColumn());
							elements2.add(colAttr);
							cellEnds.add(range.getColumnCount() + col);
							cellLefts.add(posArr[col]);
							mergeFlags.add(2);
							col += range.getColumnCount();
							// The range is removed on its end row so no later row matches it
							// again.
							mergeVector.remove(mergeCount);
						} else
							continue;
						merged = true;
						break;
					}
					if(merged)
						continue;
					// no merged range starts here: written as a plain cell
					cellAttr = (DCellAttr)colAttr.clone();
					cellAttr.isMerge = false;
					cellAttr.setMerge = false;
				}
				elements.add(TableUtils.getCellElement(sheet, row, col));
				elements2.add(cellAttr);
				cellEnds.add(col + 1);
				cellLefts.add(posArr[col]);
				mergeFlags.add(0);
				col = col + 1;
			}
			// Closing boundary: cellLefts ends up with one more entry than there are cells, and
			// the last entry is the right edge of the last cell.
			boundaryCols.add(col);
			cellLefts.add(posArr[col]);
			DCellAttr[] attrs = new DCellAttr[elements2.size()];
			elements2.toArray(attrs);
			int[] mergeArr = mergeFlags.toArray();
			int leftCount = cellLefts.size();
			if(leftCount == 0)
				continue;
			short[] lefts = new short[leftCount];
			// The left shift is computed on the first row only, and leftOffset keeps it for all
			// later rows.
			if(row == 0) {
				int borderWidth;
				if(attrs[0].hasLeftB && attrs[0].lbType != -1)
					borderWidth = Math.round(attrs[0].lbWidth * 20.0F);
				else if(tableAttr.hasLeftB)
					borderWidth = Math.round(tableAttr.lbWidth * 20.0F);
				else
					borderWidth = 0;
				if(writer.nestLevel > 1) {
					leftOffset += borderWidth / 2;
				} else {
					int leftIndent;
					if(sheet.getExtAttrIndex(row, boundaryCols.elementAt(0), 16267) == 0) {
						leftIndent = attrs[0].leftIndent;
					} else {
						Integer indentObj = (Integer)aux.getCellObjectForFC(203, 3);
						// 5400 is used when no indent is stored, giving a shift of 108.
						leftIndent = indentObj != null ? indentObj.intValue() : 5400;
					}
					int shift = (int)(leftIndent / 50.0F);
					if(indent > 0) {
						shift = indent + shift + borderWidth;
						leftOffset = (short)(leftOffset - shift);
					} else if(borderWidth > shift * 2)
						leftOffset = (short)(leftOffset - borderWidth / 2);
					else
						leftOffset = (short)(leftOffset - shift);
				}
			}
			lefts[0] = leftOffset;
			for(int k = 0; k < leftCount; ++k)
				lefts[k] = (short)(leftOffset + cellLefts.get(k));
			int[] cols = boundaryCols.toArray();
			String cellProps = buildCellProperties(sheet, aux, row, posArr, lefts, lastCol, rowCount, cols, padding, attrs,
					elements, mergeArr, tableAttr, optionOn, hasIndent, cellEnds, indent);
			// Top-level rows write the row definition before the cell contents and again before
			// \row. Nested rows write it only afterwards, inside the \*nesttableprops destination.
			if(writer.nestLevel == 1) {
				writer.writeControl("trowd");
				writer.writeRaw(rowProps);
				writer.writeRaw(cellProps);
			}
			writeCellContents(aux, elements);
			Element2 rowElement = null;
			// The paragraph at colEnd ends the row, and its attributes become the properties of
			// the row-end paragraph.
			if(TableUtils.getCellElement(sheet, row, colEnd) instanceof ComposeElement) {
				Object[] rowObjs = aux.getSingleRowObjectForFC(((ComposeElement)TableUtils.getCellElement(sheet, row, colEnd)).getStartRow());
				if(rowObjs != null && rowObjs.length >= 2)
					rowElement = (Element2)rowObjs[1];
			}
			writer.writeControl("pard");
			writer.writeControl("intbl");
			if(writer.nestLevel > 1)
				writer.writeControlValue("itap", writer.nestLevel);
			writer.beginGroup();
			if(rowElement != null)
				writeParagraphProperties(rowElement.getAttributes());
			if(writer.nestLevel > 1) {
				writer.beginGroup();
				writer.writeControl("*");
				writer.writeControl("nesttableprops");
			}
			writer.writeControl("trowd");
			writer.writeRaw(rowProps);
			writer.writeRaw(cellProps);
			if(writer.nestLevel == 1) {
				writer.writeControl("row");
			} else {
				writer.writeControl("nestrow");
				writer.endGroup();
				// The {\nonesttables \par} group gives readers that skip nested tables a paragraph
				// break in place of the nested row.
				writer.beginGroup();
				writer.writeControl("nonesttables");
				writer.writeSpace();
				writer.writeControl("par");
				writer.endGroup();
			}
			writer.endGroup();
		}
		if(buffer.size() > 0) {
			buffer.pop();
		}
		if(writer.nestLevel == 1) {
			writer.needRaoPai = false;
			writer.tableProperty = null;
		}
		writer.nestLevel--;
	} catch(Exception ex) {
		FcShapeLayout.logException(ex);
	}
}

private void appendBorder(StringBuffer buf, int style, float width, Color color) {
	// -2 writes \brdrnone with no width or colour.
	if(style == -2) {
		buf.append("\\brdrnone");
		return;
	}
	// An out-of-range style falls back to entry 0.
	if(style < 0 || style >= BorderStyles.names.length)
		style = 0;
	buf.append("\\" + BorderStyles.names[style]);
	buf.append("\\brdrw");
	// \brdrw takes twips, e.g. a width of 0.5 becomes 10.
	buf.append(Math.round(width * 20F));
	int idx = writer.getColorIndex(color);
	// Colour index 0 writes no \brdrcf, which leaves the default border colour.
	if(idx != 0) {
		buf.append("\\brdrcf");
		buf.append(idx);
	}
}
}
