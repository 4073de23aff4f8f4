/*
 * Exports a rectangular block of the active sheet as a dBASE (DBF) table with C, N, D and L field
 * types. writeTo picks the block from a sheet-level or global name "DataBase", else from the
 * selection or active cell, growing it with expandRange when needed and clamping the column count.
 * writeTable then builds column titles and calls computeColumnWidths to choose each column's type
 * and width from the data rows. It writes the header and field descriptors, and writeRecords
 * writes one record per row below the title row. The range bounds and the per-column arrays are
 * shared fields, so these calls must run in this order on a single thread.
 */
package emo.fc.dbf;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.util.AwManager;

import emo.commonkit.CommonFiles;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.file.TypeRegistry;
import emo.doors.object.FormulaCommonError;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.model.ComposeElement;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class DbfExporter implements FileDataWriter {
	private Worksheet sheet;
	/**
	 * Inclusive cell bounds of the exported block; startRow is the title row and only rows below
	 * it become records.
	 */
	private int startRow, endRow, startCol, endCol;
	
	/**
	 * Open only while writeTo runs; it is set to null before closing so the catch block does not
	 * close it a second time.
	 */
	private RandomAccessStream stream;
	/**
	 * Per-column arrays indexed by column minus startCol; writeTable allocates them,
	 * computeColumnWidths fills types and widths, and writeRecords reads them. decimals is never
	 * assigned, so every field declares 0 decimals, matching the integer-only numbers that
	 * writeRecords writes.
	 */
	private char[] types;
	private int[] widths, decimals; 
	/**
	 * Read in writeTo before writeTable so date cells are converted with the book's own date
	 * system.
	 */
	private boolean use1904;
	/**
	 * Scratch buffer shared by truncateToWidth and the title cleanup; each caller copies it out
	 * with toString before the next use.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	/**
	 * dBASE field type letters; they are written into the descriptors and compared against types[]
	 * to pick how each record field is written.
	 */
	private char typeDate = 'D';
	private char typeNumber = 'N';
	private char typeText = 'C'; 
	private char typeBool = 'L';
	
	/**
	 * 3 limits the export to 128 columns and selects the version-3 completion dialog; any other
	 * value allows 256 columns.
	 */
	private int fileVersion = 4;
	/**
	 * Bytes captured from the stream after a successful write; toBytes returns null until then.
	 */
	private byte[] data;

	/**
	 * True only when all eight cells around (startRow, startCol) are empty, so callers must set
	 * startRow and startCol before calling it.
	 */
	private boolean isNeighborhoodEmpty() {
		return sheet.getCellValue(startRow, startCol - 1) == null
				&& sheet.getCellValue(startRow, startCol + 1) == null
				&& sheet.getCellValue(startRow + 1, startCol) == null
				&& sheet.getCellValue(startRow + 1, startCol - 1) == null
				&& sheet.getCellValue(startRow + 1, startCol + 1) == null
				&& sheet.getCellValue(startRow - 1, startCol) == null
				&& sheet.getCellValue(startRow - 1, startCol - 1) == null
				&& sheet.getCellValue(startRow - 1, startCol + 1) == null;
	}
	
	/**
	 * Cuts s to a display width w, counting characters 0 to 126 as one column and any other as
	 * two. Example with w = 3: "ab" followed by a CJK character reaches 4 at the third character,
	 * so "ab" is returned.
	 */
	private String truncateToWidth(String s, int w) {
		buffer.setLength(0);
		char c;
		int a = 0;
		for (int i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			// A no-break space counts as one column and is written as an ordinary space.
			if (c == '\u00a0') {
				if (++a > w)
					break;
				buffer.append(' ');
				continue;
			} else if (c < 0 || c > 126) {
				a += 2;
			} else
				a++;
			
			if (a > w)
				break;
			else
				buffer.append(c);
		}
		
		return buffer.toString();
	}
	/** 向四周扩展，直到它找到范围
	 * row col 为单元格
	 * */
	private void expandRange(SpreadsheetBook book, int row, int col) {
		Worksheet sheet = book.getSheet();
		// Grows the block outward from (row, col) until one full pass adds nothing on any side.
		// Rows stop at 65535 and columns at 16383.
		boolean findLeft = false, findRight = false, findUp = false, findDown = false;
		this.startRow = row;
		this.endRow = row;
		this.startCol = col;
		this.endCol = col;
		
		// Each pass first tests the two upper diagonal corners, then extends up, left, down and
		// right in that order. A side that moved, or a corner hit, sets its flag and forces
		// another pass.
		do {
			int Left = startCol - 1;
			int Right = endCol + 1;
			int up = startRow - 1;
			int down = endRow + 1;
			
			// A filled diagonal corner moves the top and the side at once, so blocks reached only
			// through a corner are still joined.
			if (up >= 0 && Left >= 0 && sheet.getCellValue(up, Left) != null) {
				startRow = up;
				startCol = Left;
			}
			
			if (up >= 0 && Right <= 16383 && sheet.getCellValue(up, Right) != null) {
				startRow = up;
				endCol = Right;
			}
			
			int _up;
			// No corner moved the top, so each column of the block is scanned just above it. The
			// first filled column is walked upward to its topmost contiguous filled row. Example:
			// block top 5, rows 4 and 3 filled in that column: _up ends at 2, then ++ gives 3.
			if (startRow != up) {
				_up = startRow;
				loop : for (int i = startCol; i <= endCol; i++) {
					_up = up;
					while(_up >= 0 && sheet.getCellValue(_up, i) != null) {
						_up--;
					}
					if (_up < up) {
						_up++;
						break loop;
					}
					_up = startRow;
				}
				
				if (startRow == _up)
					findUp = false;
				else
					findUp = true;
				startRow = _up;
			} else
				findUp = true;
			
			// The lower-left corner extends both the bottom and the left side; the left scan then
			// walks each row leftward the same way the top scan does.
			if (Left >= 0 && down <= 65535 && sheet.getCellValue(down, Left) != null) {
				endRow = down;
				startCol = Left;
			}
			if (startCol != Left) {
				int _left;
				_left = startCol;
				loop: for (int i = startRow; i <= endRow; i++) {
					_left = Left;
					while (_left >= 0 && sheet.getCellValue(i, _left) != null) {
						_left--;
					}
					if (_left < Left) {
						_left++;
						break loop;
					}
					_left = startCol;
				}
				
				if (startCol == _left)
					findLeft = false;
				else
					findLeft = true;
				startCol = _left;
			} else
				findLeft = true;
			
			// The lower-right corner extends the bottom and the right side; the down and right
			// scans walk toward the row and column limits.
			if (Right <= 16383 && down <= 65535 && sheet.getCellValue(down, Right) != null) {
				endRow = down;
				endCol = Right;
			}
			if (endRow != down) { 
				int _down;
				_down = endRow;
				loop: for (int i = startCol; i <= endCol; i++) {
					_down = down;
					while (_down <= 65535 && sheet.getCellValue(_down, i) != null) {
						_down++;
					}
					if (_down > down) {
						_down--;
						break loop;
					}
					_down = endRow;
				}
				
				if (endRow == _down)
					findDown = false;
				else
					findDown = true;
				endRow = _down;
			} else
				findDown = true;
			
			if (endCol != Right) {
				int _right = endCol;
				loop : for (int i = startRow; i <= endRow; i++) {
					_right = Right;
					while (_right <= 16383 && sheet.getCellValue(i, _right) != null) {
						_right++;
					}
					if (_right > Right) {
						_right--;
						break loop;
					}
					_right = endCol;
				}
				
				if (endCol == _right)
					findRight = false;
				else
					findRight = true;
				endCol = _right;
			} else
				findRight = true;
			
		} while (findUp || findLeft || findDown || findRight);
	}
	
	/**
	 * Same width metric as truncateToWidth, so text cut there never measures more than the limit
	 * used. A null string measures 0.
	 */
	private int measureWidth(String s) {
		if (s == null)
			return 0;
		char c;
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			if (c == '\u00a0' || c >= 0 && c <= 126)
				width++;
			else
				width += 2;
		}
		
		return width;
	}
	/** 判断范围内的单元格是否全部为空 */
	private boolean isRangeEmpty() {
		// Looks at every cell of the current bounds and stops at the first one with a value.
		CellModel cm;
		for (int i = startRow; i <= endRow; i++) {
			for (int k = startCol; k <= endCol; k++) {
				cm = sheet.getCell(i, k);
				if (cm != null && cm.getCellValue() != null)
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Parses only the first character, so "+" or "-" count as non-digits.
	 */
	private boolean startsWithDigit(String str) {
		try {
			Integer.parseInt(str.substring(0, 1));
		} catch (NumberFormatException ex) {
			return false;
		}
		
		return true;
	}
	
	/** 写入标题行以下的数据记录 */
	private void writeRecords() throws IOException {
		CellModel cm;
		Object o;
		String str;
		int width;
		DCellAttr cellAttr;
		int type, attrId;
		
		// One record per row below the title row; each field is padded to its column width so
		// every record has the same length.
		for (int y = startRow + 1; y <= endRow; y++) {
			// Each record starts with a space in the dBASE deletion-flag byte.
			stream.writeByte(32);
			for (int x = startCol; x <= endCol; x++) {
				cm = sheet.getCell(y, x);
				o = cm == null ? null : cm.getCellValue();
				// An empty cell gets type code 0, which reaches the default branch and the
				// empty-string padding below.
				type = o != null ? TypeRegistry.typeCodeOf(o.getClass()) : 0;
				
				// For text columns the cell is turned into display text: number codes go through
				// NumberFormatUtil, rich text through getPlainText, and formulas and error values
				// through their result or error string.
				if (types[x - startCol] == typeText) {
					
					switch (type) {
					case -1879048201:
						str = o.toString();
						break;
					case -1879048210:
					case -1879048209:
					case -1879048208:
					case -1879048207:
						str = NumberFormatUtil.format(sheet, y, x).getText();
						break;
					case 995328:
						str = SheetUtils.getPlainText((ComposeElement)o);
						break;
					case 2883584:
						o = ((SheetFormula) o).getValue();
						if (!(o instanceof FormulaCommonError))
							str = o.toString();
						else
							str = ((FormulaCommonError) o).getCommonErrorString();
						break;
					case 2752512:
						str = ((FormulaCommonError)o).getCommonErrorString();
						break;
					default:
						if (o == null)
							str = "";
						else
							str = o.toString();
					}
					
					width = widths[x - startCol];
					// Text is left-aligned and padded with spaces. If the encoded bytes are longer
					// than the width, they are cut to the width.
					if (str != null && str.length() != 0) {
						str = truncateToWidth(str, width);
						// getBytes uses the platform default charset, which can give more bytes
						// than the column count. Characters are dropped from the end until the
						// bytes fit.
						byte[] a = str.getBytes();
						while (a.length > width) {
							str = str.substring(0, str.length() - 1);
							a = str.getBytes();
						}
						stream.write(a);
						int end = width - a.length;
						while (--end >= 0)
							stream.writeByte(32);
					} else {
						while (--width >= 0)
							stream.writeByte(32);
						
					}
				} else if (types[x - startCol] == typeNumber) {
					
					switch (type) {
					case -1879048210:
					case -1879048209:
					case -1879048208:
					case -1879048207:
						// Numbers are right-aligned: the display text is cut at its first "." and
						// padded on the left with spaces to the column width. Example: width 9,
						// "1,234.56" gives four spaces then "1,234".
						String s = NumberFormatUtil.format(sheet, y, x).getText();
						if (s.indexOf(".") > 0)
							s = s.substring(0, s.indexOf("."));
						byte[] a = s.getBytes();
						width = widths[x - startCol];
						width -= a.length;
						while (--width >= 0)
							stream.writeByte(32);
						stream.write(a);
						break;
					case 2883584:
						o = ((SheetFormula)o).getValue();
						if (o instanceof Number) {
							s = o.toString();
							if (s.indexOf(".") > 0)
								s = s.substring(0, s.indexOf("."));
							a = s.getBytes();
							width = widths[x - startCol];
							width -= a.length;
							while (--width >= 0)
								stream.writeByte(32);
							stream.write(a);
						}
					}
				} else if (types[x - startCol] == typeDate){
					
					switch (type) {
					case -1879048210:
					case -1879048209:
					case -1879048208:
					case -1879048207:
						// Dates are always written as eight "yyyymmdd" characters, matching the
						// width 8 that computeColumnWidths sets for date columns. A missing cell
						// attribute is replaced by a default one.
						cellAttr = sheet.getCellAttr(y, x);
						if (cellAttr == null)
							cellAttr = new DCellAttr();
						attrId = 4;
						str = NumberFormatUtil.format(sheet, ((Number) o).doubleValue(), attrId,
								"yyyymmdd", use1904, cellAttr);
						stream.writeBytes(str);
						break;
					case 2883584:
						o = ((SheetFormula)o).getValue();
						if (o instanceof Number) {
							cellAttr = sheet.getCellAttr(y, x);
							if (cellAttr == null)
								cellAttr = new DCellAttr();
							attrId = 4;
							str = NumberFormatUtil.format(sheet, ((Number) o).doubleValue(), attrId, "yyyymmdd", use1904, cellAttr);
							stream.writeBytes(str);
						}
						break; 
					}
				} else if (types[x - startCol] == typeBool) {
					
					// Boolean columns are one byte wide and hold "T" or "F".
					switch (type) {
					case -1879048203:
						if ((Boolean)o) {
							stream.writeBytes("T");
						} else {
							stream.writeBytes("F");
						}
						break;
					case 2883584:
						o = ((SheetFormula)o).getValue();
						if (o instanceof Boolean) {
							if ((Boolean) o) {
								stream.writeBytes("T");
							} else {
								stream.writeBytes("F");
							}
						}
					}
				}
			}
		}
	}
	/** 定义表结构 */
	private void writeTable() throws IOException {
		CellModel cm;
		Object o;
		int typeID;
		// length is the number of exported columns and sizes the title and per-column arrays.
		int length = endCol - startCol + 1;
		String[] title = new String[length];
		types = new char[endCol - startCol + 1];
		widths = new int[endCol - startCol + 1];
		decimals = new int[endCol - startCol + 1];
		
		// Titles come from the title row. Text, rich text and string formula results are used as
		// names; other values or empty cells become "N" plus the 1-based column index.
		for (int i = startCol; i <= endCol; i++) {
			cm = sheet.getCell(startRow, i);
			o = cm == null ? null : cm.getCellValue();
			if (cm != null && o != null) {
				typeID = TypeRegistry.typeCodeOf(o.getClass());
				String s;
				
				switch (typeID) {
				case -1879048201:
					s = o.toString();
					// columnHeader replaces a name starting with a digit, so "1st qty" in the
					// third column becomes "N3".
					s = columnHeader(s, i - startCol + 1);
					break;
				case 2883584:
					o = ((SheetFormula)o).getValue();
					if (o instanceof String) {
						s = o.toString();
						s = columnHeader(s, i - startCol + 1);
					} else 
						s = typeNumber + "" + (i - startCol + 1);
					break;
				case 995328:
					s = SheetUtils.getPlainText((ComposeElement)o);
					s = columnHeader(s, i - startCol + 1);
					break;
				default:
					s = typeNumber + "" + (i - startCol + 1);
				}
				// Newlines, spaces and ideographic spaces are removed before the name is cut to 10
				// columns and upper-cased. Example: "Unit price" becomes "UNITPRICE".
				buffer.setLength(0);
				char c;
				int k = s.length();
				for (int a = 0; a < k; a++) {
					c = s.charAt(a);
					if (c == '\n' || c == ' ' || c == '\u3000')
						continue;
					else
						buffer.append(c);
				}
				s = buffer.toString();
				s = truncateToWidth(s, 10);
				s = s.toUpperCase();
				title[i - startCol] = s; 
			} else {
				title[i - startCol] = typeNumber + "" + (i - startCol + 1); 
			}
		}
		
		// With data rows, types are derived from rows below the title. For a title-only block the
		// title row itself is scanned, and no records are written.
		computeColumnWidths(endRow != startRow ? startRow + 1 : startRow);
		
		//写头
		stream.writeByte(3); 
		stream.write(new byte[]{108, 8, 8});
		stream.skipBytes(endRow - startRow);
		// The argument equals the dBASE header length: 32 bytes of file header, 32 per field
		// descriptor and one terminator byte. Example: 3 columns give 129.
		stream.skipTo((length + 1) * 32 + 1);
		
		int pos = 1;
		//调整文字列的宽度
		for (int i = widths.length - 1; i >= 0; i--) {
			// Widths are settled here, before the descriptors and records are written, so both use
			// the same values: booleans 1 and text at most 255.
			if (types[i] == typeBool) 
				widths[i] = 1;
			else if (types[i] == typeText && widths[i] > 255)
				widths[i] = 255;
			// pos ends as the record length: one flag byte plus every field width. Example: widths
			// 9, 8 and 1 give 19.
			pos += widths[i];
		}
		stream.skipTo(pos);
		
		byte[] a;
		stream.truncate(20);
		
		// The writes in each iteration form one 32-byte field descriptor: the title padded to 11
		// bytes, the type letter, 4 bytes, the width, the decimal count and 14 bytes.
		for (int i = 0; i < length; i++) {
			a = title[i].getBytes();
			stream.write(a);
			if (a.length < 10)
				stream.truncate(10 - a.length);
			stream.truncate(1);
			stream.writeByte(types[i]);
			stream.truncate(4);
			stream.writeByte(widths[i]);
			stream.writeByte(decimals[i]);
			stream.truncate(14);
		}
		
		// 13 ends the field descriptor array.
		stream.writeByte(13);
		
		// A title-only block produces a table with no records.
		if (endRow > startRow)
			writeRecords();
		
		// 26 is the dBASE end-of-file marker.
		stream.writeByte(26);
	}
	
	/** 根据单元格数据确定各列的类型和宽度 */
	private void computeColumnWidths(int start) {
		Object o;
		CellModel cm;
		int width, type, attrId;
		
		// Types start as '\0' and may be changed by every cell in the column. Text, once set, is
		// kept by number, formula-number and boolean cells, which then only widen it.
		for (int y = start; y <= endRow; y++) {
			for (int x = startCol; x <= endCol; x++) {
				cm = sheet.getCell(y, x);
				o = cm == null ? null : cm.getCellValue();
				type = o != null ? TypeRegistry.typeCodeOf(o.getClass()) : 0;
				int i = x - startCol;
				
				switch (type) {
				case -1879048210:
				case -1879048209:
				case -1879048208:
				case -1879048207:
					String s = o.toString();
					// Number cells in a text column widen it to the length of their raw toString
					// text.
					if (types[i] == typeText) {
						if (widths[i] < s.length())
							widths[i] = s.length();
					} else {
						DCellAttr cellAttr = sheet.getCellAttr(y, x);
						if (cellAttr == null)
							attrId = -1;
						else
							attrId = NumberFormatClassifier.getCategory(
									cellAttr.numberFormat);
						// Category 11 is refined with detectNumberType. Category 9 makes the
						// column text, and categories 4 and 5 make it a date.
						if (attrId == 11)
							attrId = NumberFormatClassifier.detectNumberType(cellAttr.numberFormat);
						if (attrId == 9) {
							if (widths[i] < s.length())
								widths[i] = s.length();
							types[i] = typeText;
						} else if (attrId == 4
								|| attrId == 5) {
							types[i]= typeDate;
							widths[i] = 8;
						} else {
							// Number width takes the integer part of toString: more than 9
							// characters gives at least 13, otherwise at least 9. It is then
							// widened to the byte length of the formatted integer part. Example:
							// "1,234,567.89" gives "1,234,567", 9 bytes, so width 9.
							types[i] = typeNumber;
							if (s.indexOf(".") > 0)
								s = s.substring(0, s.indexOf("."));
							if (s.length() > 9) {
								widths[i] = Math.max(widths[i], 13);
							} else if (widths[i] < 9)
								widths[i] = 9;
							// The record holds the display text, which grouping or symbols can make longer.
							s = NumberFormatUtil.format(sheet, y, x).getText();
							if (s.indexOf(".") > 0)
								s = s.substring(0, s.indexOf("."));
							if (widths[i] < s.getBytes().length)
								widths[i] = s.getBytes().length;
						}
					}
					break;
				// Formula results follow the same rules as plain values, except that error values
				// and non-numeric, non-boolean results always force text.
				case 2883584:
					o = ((SheetFormula) o).getValue();
					s = o.toString();
					if (o instanceof Number) {
						DCellAttr cellAttr = sheet.getCellAttr(y, x);
						if (cellAttr == null)
							attrId = -1;
						else
							attrId = NumberFormatClassifier.getCategory(
									cellAttr.numberFormat);
						if (attrId == 11)
							attrId = NumberFormatClassifier.detectNumberType(cellAttr.numberFormat);
						if (types[i] == typeText) {
							width = measureWidth(o.toString());
							
							if (widths[i] < width)
								widths[i] = width;
						} else if (attrId == 4
								|| attrId == 5) {
							types[i] = typeDate;
							widths[i] = 8;
						}else if (attrId == 9) {
							types[i] = typeText;
							width = measureWidth(o.toString());
							if (widths[i] < width)
								widths[i] = width;
						} else {
							types[i] = typeNumber;
							if (s.indexOf(".") > 0)
								s = s.substring(0, s.indexOf("."));
							if (s.length() > 9)
								widths[i] = Math.max(widths[i], 13);
							else if (widths[i] < 9)
								widths[i] = 9;
						}
					} else if (o instanceof Boolean) {
						if (types[i] == typeText) {
							width = measureWidth(o.toString());
							
							if (widths[i] < width)
								widths[i] = width;
						} else {
							types[i] = typeBool;
							widths[i] = 1;
						} 
					} else if (o instanceof FormulaCommonError) {
						// Error results are widened by their error string rather than the formula
						// result text.
						s = ((FormulaCommonError)o).getCommonErrorString();
						types[i] = typeText;
						if (widths[i] < s.length())
							widths[i] = s.length();
					} else {
						types[i] = typeText;
						if (widths[i] < s.length())
							widths[i] = s.length();
					}
					break;
				case 995328:
					String a = SheetUtils.getPlainText((ComposeElement) o);
					a = truncateToWidth(a, 255);
					width = measureWidth(a);
					if (widths[i] < width)
						widths[i] = width;
					types[i] = typeText;
					break;
				// Text is measured after truncation to 255 columns, so one long cell cannot push
				// the width past the text limit.
				case -1879048201:
					a = truncateToWidth(o.toString(), 255);
					width = measureWidth(a);
					if (widths[i] < width)
						widths[i] = width;
					types[i] = typeText;
					break;
				case -1879048203:
					
					if (types[i] == typeText) {
						width = measureWidth(o.toString());
						
						if (widths[i] < width)
							widths[i] = width;
					} else {
						types[i] = typeBool;
						widths[i] = 1;
					}
					break;
				// Empty cells also land here, so a single empty data cell makes its column text.
				default:
					types[i] = typeText;
					if (o != null) {
						width = measureWidth(o.toString());
						if (widths[i] < width)
							widths[i] = width;
					}
				}
			}
		}
	}

	@Override
	public void open() {
		
	}
	
	@Override
	public void flush() {
		
	}

	@Override
	public void dispose() {
		// After dispose the shared buffer is null, so truncateToWidth and writeTable would throw
		// NullPointerException.
		buffer = null;
	}

	@Override
	public byte[] toBytes() {
		return data;
	}

	@Override
	public boolean writeTo(Object spreadSheet, File file, String charset) {
		
		// Returns false with no dialog when the book has no sheet. Any exception is logged and
		// also returns false.
		sheet = ((SpreadsheetBook) spreadSheet).getSheet();
		if (sheet == null)
			return false;
		try {
			//先查找名为 DataBase 的命名区域；没有时使用选区，选区为单个单元格或为空时向四周扩展找出范围
			boolean rangeFound = false;
			// -1 marks the bounds as unset until a name or the selection supplies them.
			endCol = startCol = endRow = startRow = -1;
			Vector<DefinedName> names = ((SpreadsheetBook) spreadSheet).getNamedVector();
			int id = sheet.getID();
			String name = sheet.getName();
			loop: if (names != null && names.size() > 0) {
				DefinedName dName;
				
				// Names are searched from the end, and the first "DataBase" name on this sheet or
				// at global level decides. If its address is empty, the search stops and the
				// selection is used.
				for (int k = names.size() - 1; k >= 0; --k) {
					dName = names.elementAt(k);
					if (dName != null && dName.getSheetID() == id
							&& "DataBase".equals(dName.getName())) {
						CellReference[] addresses = dName.getAddress(sheet);
						if (addresses != null && addresses.length > 0) {
							rangeFound = true;
						} else
							break loop;
						
						startRow = addresses[0].startRow;
						endRow = addresses[0].endRow;
						if (endRow == -1)
							endRow = startRow;
						
						startCol = addresses[0].startCol;
						endCol = addresses[0].endCol;
						if (endCol == -1)
							endCol = startCol;
						break loop;
					} else if (dName != null && dName.getSheetID() == -1
							&& "DataBase".equals(dName.getName())) {
						// A global name counts only when its first address names this sheet.
						CellReference[] addresses = dName.getAddress(sheet);
						if (addresses != null && addresses.length > 0) {
							if (name.equals(addresses[0].sheetName))
								rangeFound = true;
						} 
						
						if (rangeFound == false)
							break loop;
						
						startRow = addresses[0].startRow;
						endRow = addresses[0].endRow;
						if (endRow == -1)
							endRow = startRow;
						
						startCol = addresses[0].startCol;
						endCol = addresses[0].endCol;
						if (endCol == -1)
							endCol = startCol;
						break loop;
					}
				}
			}
			
			if (!rangeFound) {
				// With no usable name the selection drives the block. A single empty cell with
				// empty neighbours is rejected before any bounds are adjusted.
				Vector<BasicRange> selects = sheet.getSelectVector();
				int activeRow = sheet.getActiveRow();
				int activeCol = sheet.getActiveColumn();
				CellModel cm = sheet.getCell(activeRow, activeCol);
				if (selects != null) {
					if (selects.size() > 1) { //不能导出不连续的范围
						AwManager.showErrorKey("w11378");
						return false;
					}
					
					BasicRange range = selects.elementAt(0);
					startRow = range.getStartRow();
					endRow = range.getEndRow();
					if (endRow == -1)
						endRow = startRow;
					
					startCol = range.getStartColumn();
					endCol = range.getEndColumn();
					if (endCol == -1)
						endCol = startCol;
					
					if (startRow == endRow && startCol == endCol
							&& (cm == null || cm.getCellValue() == null) && isNeighborhoodEmpty()) { 
						AwManager.showErrorKey("w11379");
						return false;
					}
				} else {//当前单元格
					startRow = endRow = activeRow;
					startCol = endCol = activeCol;
					
					if ((cm == null || cm.getCellValue() == null) && isNeighborhoodEmpty()) {
						AwManager.showErrorKey("w11379");
						return false;
					}
				} 
				
				// The data-extent fallback and the emptiness checks use the bounds set just above.
				// An empty block next to data grows from its top-left cell, and any other single
				// cell grows with expandRange.
				int maxRow = sheet.getMaxCellDataRow();
				int maxCol = sheet.getMaxCellDataColumn();
				int[] minRowCol = sheet.getMinCellDataRowCol();
				if (minRowCol != null 
						&& (startRow > maxRow || startCol > maxCol)) { //当选取的单元格不在数据范围时，使用数据范围
					startRow = minRowCol[0];
					startCol = minRowCol[1];
					
					endRow = maxRow;
					endCol = maxCol;
				} else if (isRangeEmpty()) { //选中的范围为空
					if (isNeighborhoodEmpty()) {	
						AwManager.showErrorKey("w11379");
						return false;
					} else { //它的周边有单元格不空，将向四周扩展，找出特定范围
						expandRange((SpreadsheetBook) spreadSheet, startRow, startCol);
					}
				} else if ((startRow == endRow) && (startCol == endCol)) {
					expandRange((SpreadsheetBook) spreadSheet, startRow, startCol);
				}
			}
			
			// With more than one sheet, a dialog result of 2 cancels the export.
			if (((SpreadsheetBook) spreadSheet).getSheetVector().size() > 1) {
				if (AwManager.showErrorKey("w20045")
					== 2) {
					return false;
				}
			}
			
			BasicRange[] v = (BasicRange[]) sheet.getAuxSheet().getCellObjectForFC(201, 17);
			if (v != null && v.length > 0) {
				BasicRange rect;
				
				for (int i = 0; i < v.length; i++) {
					rect = v[i];
					if (startRow == rect.getStartRow() && endRow == rect.getEndRow()
					    && startCol == rect.getStartColumn() && endCol == rect.getEndColumn()) {
						// A block that exactly matches one of these ranges is collapsed to its
						// top-left cell and grown again with expandRange.
						startRow = endRow = startRow;
						startCol = endCol = startCol;
						expandRange((SpreadsheetBook) spreadSheet, startRow, startCol);
						break;
					}
				}
			}
			
			// Bounds are clamped after all range finding. Example: startCol 10 and endCol 400 give
			// 391 columns; with version 4, endCol becomes 265, keeping 256 columns.
			if (endCol >= 16383)
				endCol = 16382;
			int cols = endCol - startCol + 1;
			if (fileVersion == 3) { //版本3
				if (cols > 128)  
					endCol = startCol + 127;
			} else if (cols > 256)
				endCol = startCol + 255;
			
			use1904 = sheet.getBook().is1904DateSystem();
			
			if (MainControl.isbyteArrayMode())
				stream = BitFlags.createByteArrayStream();
			else
				stream = BitFlags.openFileStream(file, "rw", false);
			// Writing starts at offset 0 of either a byte-array stream or the target file,
			// depending on the mode.
			stream.seek(0);
			writeTable();
			// data is taken before the stream is closed so toBytes can return it after writeTo.
			data = stream.getData();
			RandomAccessStream written = stream;
			stream = null;
			written.close();
			// The completion dialog key depends on the file version; a non-zero result calls
			// CommonFiles.cleanup.
			if (fileVersion == 3) {
				if (AwManager.showTitledDialog("c51638", file.getName(), "")
						!= 0) {
					CommonFiles.cleanup();
				}
			} else {
				if (AwManager.showTitledDialog("c51381", file.getName(), "")
						!= 0) {
					CommonFiles.cleanup();
				}
			}
		} catch (Exception ex) {
			// Only a stream that is still open is closed here; after a successful write the field
			// is already null.
			if (stream != null) {
				stream.close();
				stream = null;
			}
			FcShapeLayout.logException(ex);
			return false;
		}
		
		return true;
	}
	
	public void setFileVersion(int i) {
		// Takes effect only for a later writeTo call, where it sets the column limit and the
		// dialog shown.
		fileVersion = i;
	}
	
	/**
	 * i is the 1-based column position, so a digit-leading name in the second column becomes "N2".
	 */
	public String columnHeader(String str, int i) {
		if (startsWithDigit(str))
			return typeNumber + "" + i;
		else
			return str;
	}
	
	
}
