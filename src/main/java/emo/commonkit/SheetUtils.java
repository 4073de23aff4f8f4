/*
 * Static helpers for spreadsheet cells, ranges, fonts and names. They turn zero-based row and
 * column indexes into A1 or R1C1 address text, render cell values as display strings, and sum row
 * heights and column widths at a zoom. They also map a point back to a cell, validate and apply
 * sheet names, and deep-copy or dispose nested collections. Several methods return shared static
 * buffers rather than new objects: resultBuffer, boundsBuffer, intersectBuffer and the text in
 * cellRefBuffer. A caller must read or copy a returned array before the next call of the same
 * family, because that call overwrites it. Fonts made by getCachedFont live in a 128-slot static
 * cache keyed by size, style and family hash.
 */
package emo.commonkit;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Toolkit;

import app.formula.parser.FormulaParser2;
import app.util.AwManager;
import doc.model.api.Element2;
import app.editor2.TextObjectEditor;
import app.editor.ShapeObject;
import emo.commonkit.font.EIOFont;
import emo.commonkit.font.FontUtil;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.media.Media;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.number.NumberUtil;
import emo.commonkit.number.TextUtil;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.commonobj.StyledItem;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.AttrUtil;
import emo.doors.DoorsWorkbook;
import emo.doors.file.FilePathObject;
import emo.doors.info.SheetOptions;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.AdvancedFilterSource;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.resource.object.LocalizationConstsObj;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordManager;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.kit.RangeAddressFormatter;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.list.ListFunction;
import emo.ss.list.ListObject;
import emo.ss1.data.EDouble;
import emo.ss1.data.ELong;
import emo.ss1.data.Formula;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SheetUtils {

	/**
	 * Number of filled slots in fontCacheKeys and fontCache; getCachedFont scans only these slots,
	 * and clearFontCache resets the count to 0.
	 */
	private static int cacheCount;
	public static int defaultIndex = -1;

	/**
	 * Reaches the style manager through getAuxDocument, so it needs the sheet to have an auxiliary
	 * sheet whose text model WordManager can supply.
	 */
	public static STAttrStyleManager getAttrStyleManager(Worksheet sheet) {
		doc.model.api.Document2 doc = getAuxDocument(sheet);
		return doc.getAttributeStyleManager();
	}
	
	public static boolean checkFlag(int flag) {
		return AttrUtil.isSet(flag);
	}

	public static Color getDefaultColor() {
		return emo.ebeans.Theme.shadowColor;
	}
	
	/**
	 * Walks every element stored in row 48 of the sheet's element storage. Each TextObjectEditor
	 * recomputes its range from the sheet, and any other element type is skipped.
	 */
	public static void refreshRanges(DoorsSheet sheet){
		int count = ElementUtil.getColumnCount(sheet, 48);
		for (int i = 0; i < count; i++) {
			Object o = ElementUtil.getElement(sheet, 48, i);
			if(o instanceof TextObjectEditor){
				((TextObjectEditor)o).setRangeFromCol(sheet);
			}
		}
	}
	
	/**
	 * A1 text comes from toRangeText, which builds it in the shared cellRefBuffer; R1C1 text comes
	 * from RangeAddressFormatter.
	 */
	public static String toRangeRef(int startRow, int startColumn, int endRow, int endColumn) {
        if (!SheetOptions.isR1C1RefMode()) {
            return toRangeText(startRow, startColumn, endRow, endColumn);
        }
        return RangeAddressFormatter.formatR1C1Address(startRow, startColumn, endRow, endColumn);
    }

	/**
	 * The terms are short-circuited, so the error dialog for key w20493 shows only when rowCount
	 * is above 65535 and defaultRange is set. The result is true only if that dialog also returns
	 * a nonzero answer.
	 */
	public static boolean isRowLimitExceeded(long rowCount, boolean defaultRange) {
        return rowCount > 0xFFFFL && defaultRange && AwManager.showErrorKey("w20493") != 0;
    }

	/**
	 * Passes the cell's attribute along with its value, so toDisplayString can apply the cell's
	 * number format.
	 */
	public static String getCellText(Worksheet sheet, int row, int column) {
		Object value = sheet.getCellValue(row, column);
		return toDisplayString(sheet.getBook(), value, sheet.getAttribute(row, column, 1048576));
	}

	/**
	 * Writes the number plainly when it fits in maxDigits, and otherwise in exponent form via
	 * NumberUtil.appendFormatted. For example, with maxDigits 15 the limit is 14, so a value with
	 * fewer than 15 significant digits is printed plainly. A value between -1 and 1 also needs its
	 * exponent minus digit count to be at most 14.
	 */
	public static String formatNumber(double number, int maxDigits) {
        int i = NumberUtil.getExponentInfo(number);
        // The arithmetic shift keeps the sign of the exponent packed into the high 16 bits.
        int exponent = i >> 16;
        // The cast keeps only the low 16 bits, read as a signed significant-digit count.
        short significantDigits = (short) i;
        if (significantDigits < maxDigits) {
            int limit = maxDigits - 1;
            boolean fitsPlain = !((-1.0D < number) && (number < 1.0D)) || (exponent - significantDigits <= limit);
            if (significantDigits > -limit && fitsPlain) {
                return NumberUtil.toPlainString(number);
            }
        }
        StringBuffer info = new StringBuffer(maxDigits + 2);
        NumberUtil.appendFormatted(info, number, 2, exponent - 1, 0, 0, false);
        if (number < 0.0D)
            info.insert(0, '-');
        return info.toString();
    }

	/**
     * 得到这个数值组合后的显示字符串
     */
    public static String toDisplayString(SpreadsheetBook book, Object value, DCellAttr attr) {
        // A null value, or a Media without a file name, leaves this empty string as the result.
        String text = "";
        if (value != null) {
            if (value instanceof String) {
                return (String) value;
            } else if (value instanceof ComposeElement) {
                return getPlainText((ComposeElement) value);
            } else if (value instanceof SheetFormula) {
                // A formula is shown by its computed value with the same cell attribute, so its
                // number format still applies.
                return toDisplayString(book, ((SheetFormula) value).getValue(), attr);
            } else if (value instanceof FormulaCommonError) {
                // Errors and booleans are upper-cased, so Boolean.TRUE shows as "TRUE".
                return ((FormulaCommonError) value).toString().toUpperCase();
            }else if(value instanceof Boolean){
            	return ((Boolean) value).toString().toUpperCase();
            }else if(value instanceof Media){
            	String fileName = ((Media)value).getFileName();
            	if(null != fileName){
            		text = fileName;
            	}
            	return text;
            }else if(value instanceof Picture){
            	return ((Picture)value).getImagePath();
            }else if(value instanceof AttrHelper){
            	return ((AttrHelper)value).getImageName(book.getParent());
            }  else {
            	// With a number format, Double and EDouble use value type 0 and Long and ELong use
            	// type 1. Any other value type shows as an empty string. The initial type of 1 is
            	// always reassigned before use.
            	if(attr != null && attr.hasNumber){
	            	int type =1;
	            	int numberIndex = attr.numberIndex;
	                if (value instanceof Double||value instanceof EDouble){
	                	type = 0;
	                }else if (value instanceof Long||value instanceof ELong){
	                	type = 1;
	                }else{
	                	return "";
	                }
	                return formatNumberValue(book, value, type, numberIndex, attr.numberFormat);
            	}
            	
            	// Without a number format, doubles go through the "General" pattern at format
            	// index 0.
            	if(value instanceof Double || value instanceof EDouble){
            		text = formatNumberValue(book, value, 0, 0, "General");
            	}else if (value instanceof Long||value instanceof ELong){
                    long lvalue = ((Number) value).longValue();
                    // Longs within ±99,999,999,999 print digit for digit, so 12345 gives "12345";
                    // longer ones go through the "General" formatter.
                    if (lvalue <= 99999999999L && lvalue >= -99999999999L) {
                        text = Long.toString(lvalue);
                    } else {
                    	text = formatNumberValue(book, value, 1, 0, "General");
                    }
                }
            }
        }
        return text;
    }

	/**
	 * Shows the text of the comment on cell (r, c) of the active sheet as the status text, the
	 * way the sheet frame shows its other status messages. A cell without a comment leaves the
	 * status as it is.
	 */
	public static void showStatusBarComment(int r, int c) {
		MainApp app = MainApp.getInstance();
		// With no running app or no active table there is no sheet to ask, so the status is left
		// unchanged.
		if (app == null || app.getActiveTable() == null) {
			return;
		}
		Worksheet sheet = app.getActiveTable().getActiveSheet();
		ShapeObject comment = sheet != null ? sheet.getComment(r, c) : null;
		// Only comments whose data is a TextObjectEditor carry text to show; any other shape is
		// ignored.
		if (comment == null || !(comment.getDataByPointer() instanceof TextObjectEditor)) {
			return;
		}
		String text = getPlainText(((TextObjectEditor) comment.getDataByPointer()).getValue());
		app.getMainControl().getSsMainControl().setStatus(text);
	}

	/**
	 * Converts zero-based indexes to one-based text in the shared cellRefBuffer. For example, r =
	 * 0 and c = 27 give "AB1" in A1 mode and "R1C28" in R1C1 mode.
	 */
	public static String toCellAddress(int r, int c) {
		cellRefBuffer.setLength(0);
		if (SheetOptions.isR1C1RefMode()) {
			cellRefBuffer.append('R');
			cellRefBuffer.append(r + 1);
			cellRefBuffer.append('C');
			cellRefBuffer.append(c + 1);
		} else {
			appendColumnLetters(cellRefBuffer, c);
			cellRefBuffer.append(r + 1);
		}
		return cellRefBuffer.toString();
	}

	public static int getViewRowHeight(Worksheet sheet,int sr,int er, float zoom) {
		return sheet.getViewRowHeigth(sr, er, zoom);
	}

    /**
     * Returns a copy of ranges in which each range that exactly matches a merged region becomes
     * the single cell at its top-left. For example, a range equal to merge (1,1)-(3,3) becomes
     * (1,1)-(1,1). Ranges that only partly overlap a merge are kept as they are, null entries are
     * skipped, and null input gives null.
     */
    public static Vector<BasicRange> excludeMergedRanges(Worksheet sheet,Vector<BasicRange> ranges) {
		if (ranges == null)
			return null;
		// setElementAt below replaces entries in this copy, so the caller's vector keeps its
		// original ranges.
		ranges = (Vector<BasicRange>) SheetUtils.deepCopy(ranges);
		Vector<BasicRange> mergeV = sheet.getMergeVector();
		if (mergeV == null)
			return ranges;
		int len1 = mergeV.size();
		if (len1 <= 0)
			return ranges;
		BasicRange r1, r2;
		int len = ranges.size();
		int r1_sr, r1_sc, r1_er, r1_ec, r2_sr, r2_sc, r2_er, r2_ec;
		for (int i = 0; i < len; i++) {
			r1 = ranges.get(i);
			if (r1 == null)
				continue;
			r1_sr = r1.getStartRow();
			r1_sc = r1.getStartColumn();
			r1_er = r1.getEndRow();
			r1_ec = r1.getEndColumn();

			for (int j = 0; j < len1; j++) {
				r2 = mergeV.get(j);
				if (r2 == null)
					continue;
				r2_sr = r2.getStartRow();
				r2_sc = r2.getStartColumn();
				r2_er = r2.getEndRow();
				r2_ec = r2.getEndColumn();
				if (r1_sr == r2_sr && r1_er == r2_er && r1_sc == r2_sc
						&& r1_ec == r2_ec) {
					ranges.setElementAt(new BasicRange(r1_sr, r1_sc, r1_sr,
							r1_sc), i);
					break;
				}
			}
		}
		return ranges;
	}

	public static int getViewColumnWidth(Worksheet sheet,int col1,int col2, float zoom) {
		return sheet.getViewColumnWidth(col1, col2, zoom);
	}

	/**
	 * Copies the array into a new vector with some spare capacity (size × 4 / 3 + 1); null input
	 * gives null.
	 */
	public static Vector<BasicRange> toRangeVector(BasicRange[] ranges) {
		if (ranges == null)
			return null;
		int size = ranges.length;
		Vector<BasicRange> vecRanges = new Vector<BasicRange>(
				size * 4 / 3 + 1);
		for (int i = 0; i < size; i++)
			vecRanges.add(ranges[i]);
		return vecRanges;
	}

	/**
	 * Measures the book's default font, using its enname and size, through measureFontCellSize.
	 */
	public static int[] getDefaultCellSize(SpreadsheetBook book) {
		return measureFontCellSize(book.getDefAttr().enname, book.getDefAttr().size);
	}

	/**
	 * Classifies a range by its spans: 3 when rows span 65535 and columns span 16383, 1 for the
	 * row span alone, 2 for the column span alone, and 0 otherwise. For example, (0, 0, 65535, 2)
	 * gives 1. Only the differences are tested, not the start indexes.
	 */
	public static int getRangeType(int sr, int sc, int er, int ec) {
		int r = er - sr;
		int c = ec - sc;
		if (r == 65535) {
			if (c == 16383)
				return 3;
			return 1;
		} else {
			if (c == 16383)
				return 2;
		}
		return 0;
	}

	/**
	 * Returns {width, half}, where width is the average width of the ten digits. half is width / 2
	 * rounded up, plus 1, then raised to the next odd number if even. For example, width 7 gives
	 * 4, then 5, which stays 5; width 10 gives 5, then 6, then 7.
	 */
	public static int[] measureFontCellSize(String fontName, float size) {
		Font font = SheetUtils.getFont(fontName, 0, size);

		int width = Toolkit.getDefaultToolkit().getFontMetrics(font).stringWidth("1234567890") / 10;
		int half;
		if (width % 2 == 0) {
			half = width / 2;
		} else {
			half = (width + 1) / 2;
		}
		half += 1;
		if ((half % 2) == 0) {
			half += 1;
		}
		return new int[] { width, half };
	}

	/**
	 * Builds an array of the same component type without the null entries, so [a, null, b] becomes
	 * [a, b]. A null, empty or all-null input gives null.
	 */
	public static Object[] removeNulls(Object[] v) {
		Object[] newV = null;
		int index;
		if (v == null || (index = v.length) == 0)
			return null;
		int size = 0;
		for (int i = 0; i < index; i++) {
			if (v[i] != null)
				size++;
		}

		if (size == 0)
			return null;
		Class objClass;
		Object obj;
		if ((objClass = v.getClass().getComponentType()) != null) {
			newV = (Object[]) Array.newInstance(objClass, size);
			size = 0;
			for (int i = 0; i < index; i++) {
				obj = v[i];
				if (obj != null)
					newV[size++] = obj;
			}
		}
		return newV;
	}

	/**
	 * Gives 0 for a null sheet, a sheet with zero total column width, or a hidden column.
	 * Otherwise it rounds width × zoom × scale half up, so 64 × 1.5 × 1 = 96 plus 0.5 truncates to
	 * 96.
	 */
	public static int getScaledColumnWidth(Worksheet sheet,
			int columnIndex, float scale, float zoom) {
        return sheet != null && sheet.getTotalColumnWidth() != 0 && !sheet.isColumnHide(columnIndex) ? (int) (sheet
                .getColumnWidth(columnIndex, true) * zoom * scale + 0.5) : 0;
    }

	public static short[] sliceShortArray(short[] oldShort, int start, int end) {
		return AttrUtil.sliceShorts(oldShort, start, end, false);
	}

	/**
	 * Returns 1 when the sheet mode is 1 or 15 and 0 otherwise; isSpecialMode runs the same test.
	 */
	public static int getModeFlag() {
		int modeFlag = (emo.doors.info.SheetOptions.getMode());
        if (modeFlag == 1 || modeFlag == 15) {
            return 1;
        }
        return 0;
	}

	/**
	 * Adds up charWidth for each char one at a time, so no pair spacing between characters is
	 * included.
	 */
	public static int measureStringWidth(FontMetrics fm, String s) {
		final int len = s.length();
		int width = 0;

		for (int i = 0; i < len; i++) {
			width += fm.charWidth(s.charAt(i));
		}
		return width;
	}

	/**
	 * valueType is 0 for doubles and 1 for longs, as chosen in toDisplayString. format is the
	 * number-format index and exStr its pattern. Only the text of the formatted result is
	 * returned.
	 */
	public static String formatNumberValue(SpreadsheetBook book, Object value, int valueType, int format, String exStr) {
		return NumberFormatter.formatObject(valueType, value, format, exStr, NumberFormatter.getDefaultFont(), 500,
				SheetOptions.isDoorsUnitSet(book.getParent())).getText();
	}

	/**
	 * Chars from '！' to '～' move down by 65248 into the ASCII range, so 'Ａ' (65313) becomes 'A'
	 * (65).
	 */
	public static char toHalfWidthChar(char ch) {
		if (isFullWidthChar(ch))
			return (char) (ch - 65248);
		if (ch == 65509)//"￥"
			return '$';
		return ch;
	}

	/**
	 * Sums the view widths of the columns after er up to the column before the one
	 * findNextBlankColumn returns. The result is 0 when that column is er + 1 or less, and the
	 * span stops at column 16383 when the found column lies past it. For example, er = 2 and a
	 * found column of 5 sum columns 3 and 4.
	 */
	public static int getColumnSpanWidth(Worksheet sheet,int sr,int er,float zoom) {
		int width = 0;
		int firstCol = SheetLayoutUtil.findNextBlankColumn(sheet, sr, er);
		if (firstCol <= er + 1){
			return width;
		}
		if (firstCol > 16383) {
			width = getViewColumnWidth(sheet, er + 1, 16383, zoom);
		} else {
			width = getViewColumnWidth(sheet, er + 1, firstCol - 1, zoom);
		}
		return width;
	}

	/**
	 * Null in gives null out. The char array is made only at the first char that changes, so a
	 * string with nothing to convert is returned as the same object.
	 */
	public static String toHalfWidthString(String s) {
		if (s == null) {
			return null;
		}

		int n = s.length();
		if (n == 0) {
			return s;
		}

		char[] oldChars = null;
		char wideChar, newChar;

		// Walks from the last char to the first; the do-while is safe because n is at least 1
		// here.
		do {
			wideChar = s.charAt(n - 1);
			newChar = toHalfWidthChar(wideChar);
			if (newChar != wideChar) {
				if (oldChars == null) {
					oldChars = s.toCharArray();
				}
				oldChars[n - 1] = newChar;
			}
		} while (--n > 0);

		if (oldChars != null) {
			return String.valueOf(oldChars);
		}
		return s;
	}

	/**
	 * An EIOFont's size is divided by Units.fontScale first, so the zoom applies to that reduced
	 * size. Font.getSize is an int, so any fraction of the original size is already gone.
	 */
	public static Font scaleFont(Font font, float zoom) {
		if (font == null) {
			return null;
		}

		String fontName = font.getName();
		int fontStyle = font.getStyle();
		boolean isCJKFont = font instanceof EIOFont;
		float fontSize = font.getSize();
		if (isCJKFont) {
			fontSize = fontSize / Units.fontScale;
		}
		return getScaledFont(fontName, fontStyle, fontSize, zoom);
	}

	/**
	 * A leading digit gets a "_" prefix and a leading '.' becomes '_'. Every char in
	 * nonIdentifierChars also becomes '_', so "1a b" gives "_1a_b". The name must be at least one
	 * char long, since charAt(0) is read first.
	 */
	public static String toSafeName(String oriName) {
		if (Character.isDigit(oriName.charAt(0))) {
			oriName = "_" + oriName;
		}
		char[] oldChars = oriName.toCharArray();
		int n = oldChars.length;
		if (n >= 1 && oldChars[0] == '.')
			oldChars[0] = '_';

		char oldCh;
		for (int i = 0; i < n; i++) {
			oldCh = oldChars[i];

			for (int j = nonIdentifierChars.length - 1; j >= 0; j--) {
				if (oldCh == nonIdentifierChars[j]) {
					oldChars[i] = '_';
					break;
				}
			}
		}
		return String.copyValueOf(oldChars);
	}

	public static Font getFont(String fontFamily, int fontStyle,
			float fontSize) {
		return emo.ss.plugins.editor.font.FontCache.getFont(fontFamily,
				fontStyle, fontSize);
	}

	/**
	 * Writes the smallest box covering both rectangles into the shared boundsBuffer as {x, y,
	 * width, height}. For example, (0,0,10,10) and (5,5,10,10) give {0, 0, 15, 15}.
	 */
	public static int[] unionRectBounds(int x1, int y1, int width, int height,
			int x2, int y2, int width2, int height2) {
		int rx1 = Math.min(x1, x2), rx2 = Math.max(x1 + width, x2 + width2), ry1 = Math
				.min(y1, y2), ry2 = Math.max(y1 + height, y2 + height2);
		boundsBuffer[0] = rx1;
		boundsBuffer[1] = ry1;
		boundsBuffer[2] = rx2 - rx1;
		boundsBuffer[3] = ry2 - ry1;
		return boundsBuffer;
	}

	public static Font getScaledFont(String family, int style, float size,
			float zoom) {
		return getFont(family, style, size * zoom);
	}

	/**
	 * EIOFont instances get sheet-specific metrics; other fonts get plain metrics from the same
	 * editor FontCache.
	 */
	public static FontMetrics getFontMetrics(Font font){
		if (font instanceof EIOFont) {
			return emo.ss.plugins.editor.font.FontCache
					.getSSFontMetrics((EIOFont) font);
		}
		return emo.ss.plugins.editor.font.FontCache.getFontMetrics(font);
	}
	
	/**
	 * Searches the parallel ID and name arrays from the end, so the highest matching index wins;
	 * an unknown id gives "".
	 */
	public static String getFunctionName(int id) {
        String funcname = "";
        for (int i = LocalizationConstsObj.FUNCTION_ID_ARRAY.length - 1; i >= 0; i--) {
            if (id == LocalizationConstsObj.FUNCTION_ID_ARRAY[i]) {
                funcname = LocalizationConstsObj.FUNCTION_NAME_ARRAY[i];
                break;
            }
        }
        return funcname;
    }

	/**
	 * The name is normalized and upper-cased before the exact compare, so only names stored in
	 * upper case can match. An unknown name gives -1.
	 */
	public static int getFunctionId(String funcName) {
        funcName = TextUtil.normalize(funcName);
        funcName = funcName.toUpperCase();
        int index = -1;
        for (int i = LocalizationConstsObj.FUNCTION_NAME_ARRAY.length - 1; i >= 0; i--) {
            String s = LocalizationConstsObj.FUNCTION_NAME_ARRAY[i];
            if (funcName.equals(s)) {
                index = LocalizationConstsObj.FUNCTION_ID_ARRAY[i];
                break;
            }
        }
        return index;
    }

	/**
	 * Takes the document of the text model WordManager keeps for the sheet's auxiliary sheet under
	 * type 7.
	 */
	public static doc.model.api.Document2 getAuxDocument(Worksheet sheet) {
		return WordManager.getWord(sheet.getAuxSheet(), 7).getDocument();
	}

	/**
	 * Returns one past the last non-null unit, which is the used length of the row. For example,
	 * units at columns 0 and 3 in a row of length 6 give 4; an empty row gives 0.
	 */
	public static int getRowLastColumn(DoorsSheet sheet,int row) {
		int len;
		for (len = sheet.getRowLength(row) - 1; len >= 0; len--) {
			if (null != sheet.getDoorsUnit(row, len)) {
				len += 1;
				return len;
			}
		}
		return 0;
	}

	/**
	 * Scans rows from getMaxRow() - 1 downward and returns the one-based number of the last row
	 * holding any unit, or 0 when none do.
	 */
	public static int getLastUsedRow(DoorsSheet sheet) {
		int rowCount = sheet.getMaxRow();
		while (--rowCount >= 0) {
			int columnLength = sheet.getRowLength(rowCount);
            while (--columnLength >= 0) {
                if (null != sheet.getDoorsUnit(rowCount, columnLength)) {
                    return rowCount + 1;
                }
            }
		}
		return 0;
	}

	/**
	 * Returns every merged region that overlaps the query box, with the corners swapped first if
	 * they are reversed. It gives null when the sheet has no merges, and an empty array when
	 * merges exist but none overlap.
	 */
	public static BasicRange[] getIntersectingMerges(Worksheet sheet,int sr,int sc,int er,int ec) {
		Vector<BasicRange> vecMerg = sheet.getMergeVector();
		BasicRange mergeRange;
		BasicRange[] _ranges = null;
		if (vecMerg != null) {
			int len = vecMerg.size();
			if (len <= 0)
				return _ranges;
			int row_s, row_e, col_s, col_e;
			int sr_t = 0, er_t = 0;
			int sc_t = 0, ec_t = 0;
			int actulen = 0;
			if (sr > er) {
				int temp2;
				temp2 = er;
				er = sr;
				sr = temp2;
			}
			if (sc > ec) {
				int temp3;
				temp3 = ec;
				ec = sc;
				sc = temp3;
			}
			_ranges = new BasicRange[len];
			for (int i = 0; i < len; i++) {
				mergeRange = vecMerg.get(i);
				row_s = mergeRange.getStartRow();
				col_s = mergeRange.getStartColumn();
				row_e = mergeRange.getEndRow();
				col_e = mergeRange.getEndColumn();
				// Clamps the merge to the query box; an inverted result means no overlap. For
				// example, query (1,1)-(2,2) and merge (2,2)-(4,4) clamp to (2,2)-(2,2), so the
				// merge is kept.
				sr_t = row_s < sr ? sr : row_s;
				er_t = row_e > er ? er : row_e;
				sc_t = col_s < sc ? sc : col_s;
				ec_t = col_e > ec ? ec : col_e;
				if (sr_t > er_t || sc_t > ec_t) {
					continue;
				}
				_ranges[actulen++] = mergeRange;
			}
			// Trims the array to the count found when some merges were skipped.
			if (actulen != len) {
				BasicRange[] found = new BasicRange[actulen];
				System.arraycopy(_ranges, 0, found, 0, actulen);
				_ranges = found;
			}
		}
		return _ranges;
	}

	/**
	 * Sums the zoomed heights of rows startRow to endRow. For a single cell, the span grows to
	 * cover any merge containing that cell. lastRow, not endRow, decides whether that single-cell
	 * lookup runs.
	 */
	public static int getRangeHeight(Worksheet sheet,int startRow, int startCol, int endRow, int endCol, float zoom) {
        int lastRow;
        if (startRow >= 0 && endRow == -1) {
            lastRow = startRow;
        } else {
            lastRow = endRow;
        }

        if (startCol >= 0 && endCol == -1) {
            endCol = startCol;
        }

        DoorsSheet auxsheet = sheet.getAuxSheet();
        float extra = 0.0F;
        // The float in unit (203, 0) of the auxiliary sheet is added to every row; a value there
        // that is not a Float throws ClassCastException.
        if (auxsheet != null) {
            Object value = auxsheet.getDoorsUnit(203, 0);
            if (value != null) {
                extra = (Float) value;
            }
        }

        int merg_srow;
        if (startRow == lastRow && startCol == endCol) {
            BasicRange[] ranges_array = getIntersectingMerges(sheet, startRow, startCol, lastRow, endCol);
            if (ranges_array != null && ranges_array.length > 0) {
                merg_srow = startRow;

                // Moves the start up to the earliest merge start row and the end down to the
                // latest merge end row among merges containing the cell.
                for (int i = ranges_array.length - 1; i >= 0; --i) {
                    for(int j = startRow; j <= lastRow; ++j) {
                        for (int k = startCol; k <= endCol; ++k) {
                            if (ranges_array[i].contains(j, k)) {
                                int sRow = ranges_array[i].getStartRow();
                                if (sRow < merg_srow) {
                                    merg_srow = sRow;
                                }

                                int eRow = ranges_array[i].getEndRow();
                                if (eRow > endRow) {
                                    endRow = eRow;
                                }
                            }
                        }
                    }
                }

                startRow = merg_srow;
            }
        }

        int h = 0;

        // sums up to the given endRow, extended only by merged cells
        for (merg_srow = startRow; merg_srow <= endRow; ++merg_srow) {
            // Each row is rounded on its own, and a hidden row still adds its extra. For example,
            // two rows of 20 at zoom 1.5 with no extra give 30 + 30 = 60.
            h += (int) (((sheet.isRowHide(merg_srow) ? 0 : sheet.getRowHeight(merg_srow)) + extra) * zoom + 0.5);
        }

        return h;
    }

    /**
     * Unzoomed sum through getScaledRowHeight, so hidden rows add 0.
     */
    public static int sumRowHeights(Worksheet sheet, int startRow, int endRow) {
		int h = 0;
		while (startRow <= endRow) {
			h += getScaledRowHeight(sheet, startRow, 1.0F, 1.0F);
			startRow += 1;
		}
		return h;
	}

    /**
     * Column twin of getRangeHeight: for a single cell, any merge containing (startRow, startCol)
     * widens the span to its first and last columns. Each column then adds its rounded (width +
     * extra) × zoom.
     */
    public static int getRangeWidth(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, float zoom) {
        int h = 0;
        if (startRow >= 0 && endRow == -1) {
            endRow = startRow;
        }

        int lastCol;
        if (startCol >= 0 && endCol == -1) {
            lastCol = startCol;
        } else {
            lastCol = endCol;
        }

        DoorsSheet auxsheet = sheet.getAuxSheet();
        float extra = 0.0F;
        if (auxsheet != null) {
            Object value = auxsheet.getDoorsUnit(203, 0);
            if (value != null) {
                extra = (Float) value;
            }
        }

        int merg_srow;
        if (startRow == endRow && startCol == lastCol) {
            BasicRange[] ranges_array = getIntersectingMerges(sheet, startRow, startCol, endRow, lastCol);
            if (ranges_array != null && ranges_array.length > 0) {
                // merg_srow holds a column index in this method.
                merg_srow = startCol;

                for (int i = ranges_array.length - 1; i >= 0; --i) {
                    for(int j = startRow; j <= endRow; ++j) {
                        for (int k = startCol; k <= lastCol; ++k) {
                            if (ranges_array[i].contains(startRow, startCol)) {
                                int sCol = ranges_array[i].getStartColumn();
                                if (sCol < merg_srow) {
                                    merg_srow = sCol;
                                }

                                int eCol = ranges_array[i].getEndColumn();
                                if (eCol > endCol) {
                                    endCol = eCol;
                                }
                            }
                        }
                    }
                }

                startCol = merg_srow;
            }
        }

        // sums up to the given endCol, extended only by merged cells
        for (merg_srow = startCol; merg_srow <= endCol; ++merg_srow) {
            h += (int) (((sheet.isColumnHide(merg_srow) ? 0 : sheet.getColumnWidth(merg_srow, true)) + extra) * zoom + 0.5);
        }

        return h;
    }

    /**
     * Takes column before row and always writes an absolute A1 or R1C1 address. For example, (1,
     * 2, 3, 1) gives "$B$3:$D$3".
     */
    public static String toRangeAddress(int col, int row, int columns, int rows) {
        return toAddressString(0, 0, col, row, columns, rows, true, SheetOptions.isR1C1RefMode());
    }

	public static int sumColumnWidths(Worksheet sheet,int startCol,int endCol) {
		int numCol = startCol;
		int width = 0;
		while (numCol <= endCol) {
			width += getScaledColumnWidth(sheet, numCol, 1.0F, 1.0F);
			numCol += 1;
		}
		return width;
	}

	/**
	 * One flag sets both the row and the column absolute.
	 */
	public static String toAddressString(int baseCol, int baseRow, int col, int row, int columns, int rows,
			boolean flagAbsolute, boolean flagR1C1) {
		return formatRange(baseCol, baseRow, col, row, columns, rows, flagAbsolute, flagAbsolute, flagR1C1);
	}

	public static int getUnitColumnWidth(Worksheet sheet, int columnIndex) {
		return getScaledColumnWidth(sheet, columnIndex, 1.0F, 1.0F);
	}

	/**
	 * Formats a block of rows × columns starting at (row, col). In relative form, offsets are
	 * measured from (baseRow, baseCol). A rows count of 65536 means whole columns and a columns
	 * count of 16384 means whole rows.
	 */
	public static String formatRange(int baseCol, int baseRow, int col, int row, int columns, int rows,
			boolean flagAbsoluteRow, boolean flagAbsoluteCol, boolean flagR1C1) {

		// Most R1C1 paths build on this leading "R"; the A1 paths replace it.
		String buf = String.valueOf('R');
		if (!flagAbsoluteRow && !flagAbsoluteCol) {
			// r and c are offsets to the first cell, re and cc to the last; rr is the one-based
			// last row and ccc the zero-based last column.
			int r = row - baseRow;
			int rr = row + rows;
			int re = rr - 1 - baseRow;
			int c = col - baseCol;
			int ccc = col + columns - 1;
			int cc = ccc - baseCol;

			// Relative R1C1 puts offsets in brackets and leaves out zero offsets. For example,
			// base (0,0) with row 2, col 1 and a 1 × 1 size gives "R[2]C[1]".
			if (flagR1C1) {
				if (rows == 65536 && columns == 16384) {
					buf += (r == 0) ? "" : "[" + r + "]";
					buf += ":" + "R";
					buf += (re == 0) ? "" : "[" + re + "]";
				} else if (rows == 65536 && columns != 16384) {
					buf = "C";
					buf += (c == 0) ? "" : "[" + c + "]";
					buf += (cc == 0) ? "" : ":C[" + cc + "]";
				} else if (columns == 16384 && rows != 65536) {
					buf += (r == 0) ? "" : "[" + r + "]";
					buf += (re == 0) ? "" : ":" + "R" + "[" + re + "]";
				} else {
					// The base cell itself is written as just "RC".
					if (baseRow == row && baseCol == col && rows == 1
							&& columns == 1) {
						buf += "C";
						return buf;
					}
					if (rows <= 1 && columns <= 1) {
						buf += (r == 0) ? "" : "[" + r + "]";
						buf += "C";
						buf += (c == 0) ? "" : "[" + c + "]";
					} else {
						buf += (r == 0) ? "" : "[" + r + "]";
						buf += "C";
						buf += (c == 0) ? "" : "[" + c + "]";
						buf += ":" + "R";
						buf += (re == 0) ? "" : "[" + re + "]";
						buf += "C";
						buf += (cc == 0) ? "" : "[" + cc + "]";
					}
				}
			} else {
				// Relative A1 leaves the column letters out for whole rows and the row numbers out
				// for whole columns. For example, col 0, row 4, 16384 columns and 2 rows give
				// "5:6".
				if (rows == 65536 && columns == 16384) {
					return "1:65536";
				} else if (rows <= 1 && columns <= 1) {
					buf = toColumnLetters(col) + (row + 1);
				} else {
					if (columns >= 16384) {
						buf = "";
					} else {
						buf = toColumnLetters(col);
					}
					if (rows < 65536) {
						buf += (row + 1);
					}

					buf += ":";
					if (columns < 16384)
						buf += toColumnLetters(ccc);
					if (rows < 65536)
						buf += rr;
				}
			}

		} else {
			// Absolute R1C1 uses one-based numbers and ignores the base. For example, row 2, col 1
			// as one cell gives "R3C2", and col 1 with 3 whole columns gives "C2:C4".
			if (flagR1C1) {
				if (rows == 65536 && columns == 16384) {
					buf = buf + "1:" + buf + "65536";
				} else if (rows == 65536 && columns != 16384) {
					buf = "C" + (col + 1) + ":" + "C" + (col + columns);
				} else if (columns == 16384 && rows != 65536) {
					buf = buf + (row + 1) + ":" + buf + (row + rows);
				} else {
					if (rows <= 1 && columns <= 1) {
						buf = buf + (row + 1) + "C" + (col + 1);
					} else {
						buf = buf + (row + 1) + "C" + (col + 1) + ":" + "R" + (row + rows) + "C"
								+ (col + columns);
					}
				}
			} else {
				if (rows == 65536 && columns == 16384) {
					return "$1:$65536";
				}
				// Each '$' follows its own flag, so an absolute row alone gives "B$3".
				if (rows <= 1 && columns <= 1) {
					buf = (flagAbsoluteCol ? "$" : "") + toColumnLetters(col) + (flagAbsoluteRow ? "$" : "") + (row + 1);
				} else {
					if (columns >= 16384) {
						buf = "";
					} else {
						buf = (flagAbsoluteCol ? "$" : "") + toColumnLetters(col);
					}

					if (rows < 65536) {
						buf += (flagAbsoluteRow ? "$" : "") + (row + 1);
					}
					buf += ":";
					if (columns < 16384)
						buf += (flagAbsoluteCol ? "$" : "") + toColumnLetters(col + columns - 1);
					if (rows < 65536)
						buf += (flagAbsoluteRow ? "$" : "") + (row + rows);
				}
			}
		}
		return buf;

	}

    /**
     * The key is (fontSize << 2) + style, XORed with the family hash. For example, size 12 and
     * style 1 give 49 before the XOR. Filled slots are searched newest first, and a key match
     * returns the cached Font.
     */
    public static Font getCachedFont(String family, int style, int fontSize) {
		if (family == null) {
			return null;
		}

		int key = fontSize << 2;
		key += style;
		key ^= family.hashCode();

		int i = cacheCount;
		while (--i >= 0) {
			int cachedKey = fontCacheKeys[i];
			if (key == cachedKey) {
				return fontCache[i];
			}
		}

		// A full cache is emptied and refilled from slot 0, so at most 128 fonts are kept.
		if ((i = cacheCount) == 128) {
			clearFontCache();
			i = 0;
		}
		cacheCount = i + 1;
		fontCacheKeys[i] = key;
		return fontCache[i] = new Font(family, style, fontSize);
	}

	public static boolean isValidSheetName(String name) {
		return isValidName(name);
	}

	public static int getUnitRowHeight(Worksheet sheet, int rowIndex) {
		return getScaledRowHeight(sheet, rowIndex, 1.0F, 1.0F);
	}

	/**
	 * Formulas count as simple when their computed value does; media, pictures and other objects
	 * do not.
	 */
	public static boolean isSimpleValue(Object value) {
		if (value instanceof String || value instanceof ComposeElement
				|| value instanceof FormulaCommonError
				|| value instanceof Boolean || value instanceof Number) {
			return true;
		}
		if (value instanceof SheetFormula) {
			return isSimpleValue(((SheetFormula) value).getValue());
		}
		return false;
	}

	/**
	 * A Formula is replaced by its value first. Numbers, booleans, strings and errors are shared
	 * as they are, rich text is flattened to plain text, and Media is cloned. Any other value
	 * gives null.
	 */
	public static Object copyValue(Object value) {
		Object copy = null;
		if (value instanceof Formula) {
			value = ((Formula) value).getValue();
		}

		if (value instanceof Number || value instanceof Boolean
				|| value instanceof String
				|| value instanceof FormulaCommonError) {
			copy = value;
		} else if (value instanceof Element2) {
			copy = SheetUtils.getPlainText((Element2) value);
		} else if (value instanceof Media) {
			copy = ((Media) value).clone();
		}
		return copy;
	}

	/**
	 * A name equal to the history label, ignoring case, shows error w10289 and gives false.
	 */
	public static boolean isNotDefaultName(Worksheet sheet){
		String name = sheet.getName();
		if(name.equalsIgnoreCase(app.ui.labels.HistoryLabels.history)){
			AwManager.showErrorKey("w10289");
			return false;
		}
		return true;
	}

	/**
	 * Row twin of getScaledColumnWidth: hidden rows, a null sheet or a zero total height give 0,
	 * and otherwise height × zoom × scale is rounded half up.
	 */
	public static int getScaledRowHeight(Worksheet sheet, int rowIndex,
			float scale, float zoom) {
        return sheet != null && sheet.getTotalRowHeight() != 0 && !sheet.isRowHide(rowIndex) ? (int) (sheet.getRowHeight(rowIndex) * zoom * scale + 0.5) : 0;
    }

	public static boolean setSheetName(Worksheet sheet, String sheetName) {
		return trySetSheetName(sheet, sheetName, true);
	}

	/** The number of units stored in row r of sheet (its data length); 0 for a missing sheet. */
	public static int getUnitCount(DoorsSheet sheet, int r) {
		return sheet == null ? 0 : sheet.getRowDataLength(r);
	}

	/** The rows sheet holds; 0 for a missing sheet. */
	public static int getRowCount(DoorsSheet sheet) {
		return sheet == null ? 0 : sheet.getRowCount();
	}

	/**
	 * Buckets an id: up to 65536 gives 0, 65537 to 99999 gives 20, and 465537 to 475536 gives 10.
	 * Anything else, such as 100000 or 500000, gives -1. For example, 70000 gives 20.
	 */
	public static byte getNumberType(int id) {
		if(id <= 65536) {
			return 0;
		}
		else if(id <= 99999) {
			return 20;
		}
		else if(id >= 465537 && id <= 475536) {
			return 10;
		}
		else {
			return -1;
		}
	}

	/**
	 * Applies the name only after every check passes, in order: not null, valid per isValidName,
	 * not the history label, and not equal to another sheet's name. Each failure can show its
	 * error key.
	 */
	public static boolean trySetSheetName(Worksheet sheet, String sheetName, boolean showError) {
		if (sheetName == null) {
			return false;
		}
		sheetName.getChars(0, sheetName.length(), new char[sheetName.length()], 0);
		if (!isValidSheetName(sheetName)) {
			if (showError) {
				AwManager.showErrorKey("w10143");
			}
			return false;
		}
		if(equalsSheetName(sheetName, app.ui.labels.HistoryLabels.history)){
			if(showError){
				AwManager.showErrorKey("w10289");
			}
			return false;
		}
		SpreadsheetBook book = sheet.getBook();
		int sheetID = sheet.getID();

		StyledItem[] props = book.getSheetsProperty();
		int n = props.length;

		// The sheet's own ID is skipped, so renaming a sheet to a case or width variant of its
		// current name is allowed. equalsSheetName ignores case and folds full-width chars.
		while (--n >= 0) {
			if (sheetID != props[n].getID()) {
				if (equalsSheetName(props[n].getName(), sheetName)) {
					if (showError) {
						AwManager.showErrorKey("w10143");
					}
					return false;
				}
			}
		}
		book.setSheetName(sheet, sheetName);
		return true;
	}

	/**
	 * Gives an element's text with one trailing '\r' or '\n' removed, so "abc\r" becomes "abc". A
	 * text with attribute 109 whose replacement font is a symbol font has each char above 61440
	 * lowered by 61440.
	 */
	public static String getElementText(DoorsSheet sheet, Element2 element) {
		doc.model.api.Document2 doc = TextControl.getInstance().getTextEditor(sheet, 7)
				.getDocument();
		STAttrStyleManager attrStyleManager = doc.getAttributeStyleManager();
		if (element.getElementType() == 1) {
			Text text = (Text) element;
			char[] value = text.copyChars();
			final int length = value.length;
			boolean isTable = emo.simpletext.model.AttributeUtil.hasAttribute(text, 109, doc);
			if (isTable && emo.commonkit.font.FontUtil.isSymbolFont(attrStyleManager.getReplaceFontName(text))) {
				for (int i = 0; i < length; i++) {
					int codePoint = Character.codePointAt(value, i);
					if (codePoint > 61440) {
						value[i] = (char) (codePoint - 61440);
					}
				}
			}

			int len = length;
			if ((value[len - 1] == '\r') || (value[len - 1] == '\n')) {
				len--;
			}
			return new String(value, 0, len);
		} else {
			// For a compose element, text runs from paragraph rows start to end - 1 are joined,
			// skipping column 0 of each row. The result is null when the rows are empty or there
			// is no sheet.
			if (element.getType(null) == 2) {
				StringBuffer buf = new StringBuffer();
				ComposeElement se = (ComposeElement) element;
				int start = se.getStartParaRow(null);
				int end = se.getEndParaRow(null);
				DoorsSheet sheet1 = se.getSheet();

				if (start != end && sheet1 != null) {
					for (int i = start; i < end; i++) {
						int size = ElementUtil.getColumnCount(sheet1, i);
						for (int j = 1; j < size; j++) {
							Text text = (Text) ElementUtil.getElement(sheet1, i, j);
							if (text != null) {
								// runStart limits the symbol-font shift to the run just appended,
								// since each run has its own attributes.
								int runStart = buf.length();
								buf.append(text.copyChars());
								boolean isTable = emo.simpletext.model.AttributeUtil.hasAttribute(text, 109, doc);
								if (isTable && emo.commonkit.font.FontUtil.isSymbolFont(attrStyleManager.getReplaceFontName(text))) {
									int len = buf.length();
									for (int l = runStart; l < len; l++) {
										int codePoint = buf.codePointAt(l);
										if (codePoint > 61440) {
											buf.setCharAt(l, (char) (codePoint - 61440));
										}
									}
								}
							}
						}
					}
					int len = buf.length();
					if (len == 0) {
						return null;
					}
					if ((buf.charAt(len - 1) == '\r') || buf.charAt(len - 1) == '\n') {
						len--;
					}
					return buf.substring(0, len);
				} else {
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * Nulls the filled font slots so the fonts can be collected; stale keys stay, but a cacheCount
	 * of 0 keeps them unread.
	 */
	private static void clearFontCache() {

		int i = cacheCount;
		while (--i >= 0) {
			fontCache[i] = null;
		}
		cacheCount = 0;
	}

	/**
	 * Same row and run walk as getElementText, with the same single trailing '\r' or '\n' trim but
	 * without the symbol-font shift. It returns null for an empty compose element or one without a
	 * sheet.
	 */
	public static String getPlainText(Element2 e) {
		if (e.getElementType() == 1) {
			Text text = (Text) e;

			char[] value = text.copyChars();
			final int length = value.length;
			int len = length;
			if ((value[len - 1] == '\r') || (value[len - 1] == '\n')) {
				len--;
			}
			return new String(value, 0, len);
		} else {
			if (e.getType(null) == 2) {
				StringBuffer buf = new StringBuffer();
				ComposeElement se = (ComposeElement) e;
				int start = se.getStartParaRow(null);
				int end = se.getEndParaRow(null);
				DoorsSheet sheet = se.getSheet();

				if (start != end && sheet != null) {
					for (int i = start; i < end; i++) {
						int size = ElementUtil.getColumnCount(sheet, i);
						for (int j = 1; j < size; j++) {
							Text text = (Text) ElementUtil.getElement(sheet, i, j);
							if (text != null) {
								buf.append(text.copyChars());
							}
						}
					}
					int len = buf.length();
					if (len == 0) {
						return null;
					}
					if ((buf.charAt(len - 1) == '\r') || buf.charAt(len - 1) == '\n') {
						len--;
					}
					return buf.substring(0, len);
				} else {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Copies by type. CellAttributeSet, Point2D and RectangularShape are cloned. Vector, Hashtable
	 * and HashMap are rebuilt with each key and value copied recursively. Arrays get a new array
	 * of the same component type, with primitives copied by arraycopy and objects copied one by
	 * one. Empty arrays and any other object are returned as the same reference.
	 */
	public static Object deepCopy(Object o) {
		if (o == null)
			return null;
		int len;
		Class objClass;
		if (o instanceof CellAttributeSet) {
			return ((CellAttributeSet) o).clone();
		} else if (o instanceof Vector) {
			Vector src = (Vector) o;
			Object[] oldObjs = src.toArray();
			len = oldObjs.length;
			Vector vec = new Vector(len * 3 / 2);
			for (int i = 0; i < len; i++) {
				vec.add(deepCopy(oldObjs[i]));
			}
			return vec;
		} else if (o instanceof Hashtable) {
			Hashtable srcHash = (Hashtable) o;
			Hashtable hash = new Hashtable();
			Set entrySet = srcHash.entrySet();
			for (Object obj : entrySet) {
				Map.Entry hp = (Map.Entry) obj;
				hash.put(deepCopy(hp.getKey()), deepCopy(hp.getValue()));
			}
			return hash;
		} else if (o instanceof HashMap) {
			HashMap srcHashMap = (HashMap) o;
			HashMap hashMap = new HashMap();
			Set entrySet = srcHashMap.entrySet();
			Iterator iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Object object = iterator.next();
				Map.Entry hp = (Map.Entry) object;
				hashMap.put(deepCopy(hp.getKey()), deepCopy(hp.getValue()));
			}
			return hashMap;
		} else if (o instanceof com.android.java.awt.geom.Point2D) {
			return ((com.android.java.awt.geom.Point2D) o).clone();
		}else if (o instanceof com.android.java.awt.geom.RectangularShape) {
			return ((com.android.java.awt.geom.RectangularShape) o).clone();
		} else if ((objClass = o.getClass().getComponentType()) != null) {
			len = Array.getLength(o);
			if (len == 0) {
				return o;
			}
			Object newObj = Array.newInstance(objClass, len);
			if (objClass.isPrimitive()) {
				System.arraycopy(o, 0, newObj, 0, len);
			} else {
				for (int i = 0; i < len; i++) {

					Object item = null;
					try {
						item = deepCopy(Array.get(o, i));
					} catch (Throwable th) {
						throw th;
					}
					Array.set(newObj, i, item);
				}
			}
			return newObj;
		}
		return o;
	}
	
	/**
	 * Same split as getFontMetrics, but served by the commonkit FontCache.
	 */
	public static FontMetrics getFontMetricsFor(Font font) {
		if(font instanceof EIOFont){
			return emo.commonkit.font.FontCache.getEIOMetrics((EIOFont)font);
		}
		return emo.commonkit.font.FontCache.getMetrics(font);
	}

	/**
	 * Writes into the shared cellRefBuffer, so 0 gives "A", 25 gives "Z" and 26 gives "AA".
	 */
	public static String toColumnLetters(int columnIndex) {
		cellRefBuffer.setLength(0);
		appendColumnLetters(cellRefBuffer, columnIndex);
		return cellRefBuffer.toString();
	}

	/**
	 * Checks, in order, the sheet's auto filter, its advanced filter, then each list object that
	 * function 10 of the book lists for this sheet. The first active one gives true. Null list
	 * objects are skipped.
	 */
	public static boolean hasAutoFilter(SpreadsheetBook book, Worksheet sheet) {
        FilterState filterState = sheet.getAutoFilterData();
        if (filterState != null && filterState.isAutoStatus()) {
            return true;
        } else {
            AdvancedFilterSource filter = sheet.getAdvancedFilter();
            AutoFilter autoFilter2 = null;
            if (filter != null) {
                autoFilter2 = filter.getAdvancedFilter();
            }
            if (autoFilter2 != null && autoFilter2.isAutoStatus(sheet)) {
                return true;
            } else {
                ListFunction listFunction = (ListFunction)book.getFunction(10);
                if (listFunction != null) {
                    Collection<ListObject> colec = listFunction.itemsOf(sheet);
                    if (colec != null) {
                        Iterator iterator = colec.iterator();

                        while(true) {
                            Object object;
                            do {
                                if (!iterator.hasNext()) {
                                    return false;
                                }
                                object = iterator.next();
                            } while(object == null);

                            ListObject listObject = (ListObject)object;
                            filterState = listObject.getFilterData();
                            if (filterState != null && filterState.isAutoStatus()) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        }
    }

	/**
	 * @return A1样式的区域文本
	 */
	public static String toRangeText(int startRow, int startCol, int endRow, int endCol) {

		// Row and column indexes are zero-based. A single cell gives "B3", rows 0 to 0xFFFF give
		// column-only "B:D", columns 0 to 16383 give row-only "3:5", and anything else gives
		// "B3:D5". The column test comes first, so the whole sheet prints as "A:XFD".
		StringBuffer buf = SheetUtils.cellRefBuffer;
		buf.setLength(0);
		if (startRow == endRow && startCol == endCol) {
			appendColumnLetters(buf, startCol);
			buf.append(startRow + 1);
		} else {
			if (startRow == 0 && endRow == 0xFFFF) {
				appendColumnLetters(buf, startCol);
				buf.append(':');
				appendColumnLetters(buf, endCol);
			} else if (startCol == 0 && endCol == 16383) {
				buf.append(startRow + 1);
				buf.append(':');
				buf.append(endRow + 1);
			} else {
				appendColumnLetters(buf, startCol);
				buf.append(startRow + 1).append(':');
				appendColumnLetters(buf, endCol);
				buf.append(endRow + 1);
			}
		}
		return buf.toString();
	}

	/**
	 * Writes the image into the Temp folder under storage path 6, creating the folder when needed.
	 * It then stores the file path in unit (0, 0, 246) of the workbook.
	 */
	public static void savePreviewImage(com.android.java.awt.Image image, DoorsWorkbook bookDoors) {
		String temppath = app.util.StoragePaths.getPathByType(6);
		temppath = temppath + File.separator + "Temp";
		File f = new File(temppath);
		if (!f.isDirectory()) {
			f.mkdirs();
		}

		// The workbook name must contain a '.', or lastIndexOf gives -1 and substring throws.
		// "Budget.xlsx" becomes "Budgetpreview.png", with no separator.
		String fileName = bookDoors
				.getOnlyName()
				.substring(0, bookDoors.getOnlyName().lastIndexOf("."));
		temppath = temppath + File.separator + fileName;
		temppath += "preview.png";
		ImageToFile.imageToFile(image, temppath);
		bookDoors.setDoorsUnit(0, 0, 246,
				new FilePathObject(temppath));
	}

	/**
	 * Maps the point (x0, y0) to a cell and the offset inside it, filling resultBuffer with row,
	 * column, x offset and y offset. Right-to-left sheets mirror x across the total column width
	 * first.
	 */
	public static float[] getVisibleCellRange(Worksheet sheet, float x0, float y0, float angle, float width,
			float height, boolean reserved) {
		if(sheet.getRightToLeftForTable()) {
			x0 = sheet.getTotalColumnWidth() - x0;
		}

		// For a diagonal angle the shape's box turns a quarter turn about its centre, so the
		// corner shifts by half the width minus half the height. reserved picks the direction of
		// that shift.
		if(ShapeHelper.isDiagonalAngle(angle)) {
			float d = width / 2f;
			if(reserved) {
				float e = height / 2f;
				x0 = x0 + d - e;
				y0 = y0 + e - d;
			}
			else {
				float e = height / 2f;
				x0 = x0 - d + e;
				y0 = y0 - e + d;
			}
		}
		// A first guess from the global row height and column width, then corrected by walking row
		// by row and column by column.
		int row = (int) (y0 / sheet.getGlobalRowHeight()) - 1, col = (int) (x0 / sheet.getGlobalColumnWidth()) - 1;

		int firstRow = 0, lastRow = 65535, lastCol = 16383, firstCol = 0;
		int s = sheet.getViewRowHeigth(0, row, 1.0f);
		// Walks forward while the next row still ends at or before y0 and the last unhidden row is
		// not reached. For example, with s = 40 and rows of 20, y0 = 50 stops at once because 60 >
		// 50, leaving offset 10.
		if (s <= y0) {
			while (sheet.isRowHide(lastRow) && !(lastRow <= -1)) {
				lastRow--;
			}
			int t = row + 1;
			do {
				int u = getUnitRowHeight(sheet, t);
				int v = s + u;
				if (v <= y0 && t < lastRow) {
					s = v;
					t++;
				} else {
					break;
				}
			} while (true);
			resultBuffer[0] = t;
			resultBuffer[3] = y0 - s;
		} else {
			while (sheet.isRowHide(firstRow) && !(firstRow > lastRow)) {
				firstRow++;
			}
			do {
				int t = getUnitRowHeight(sheet, row);
				int u = s - t;
				if (s - t > y0 && row > firstRow) {
					s = u;
					row--;
				} else {
					break;
				}
			} while (true);
			resultBuffer[0] = row;
			resultBuffer[3] = y0 - s + getUnitRowHeight(sheet, row);
		}
		// The same forward or backward walk, applied to columns with x0.
		s = sheet.getViewColumnWidth(0, col, 1.0f);
		if (s <= x0) {
			while (sheet.isColumnHide(lastCol) && !(lastCol <= -1)) {
				lastCol--;
			}
			int t = col + 1;
			do {
				int u = getUnitColumnWidth(sheet, t);
				int v = s + u;
				if (v <= x0 && t < lastCol) {
					s = v;
					t++;
				} else {
					break;
				}
			} while (true);
			resultBuffer[1] = t;
			resultBuffer[2] = x0 - s;
		} else {
			while (sheet.isColumnHide(firstCol) && !(firstCol > lastCol)) {
				firstCol++;
			}
			do {
				int t = getUnitColumnWidth(sheet, col);
				int u = s - t;
				if (s - t > x0 && col > firstCol) {
					s = u;
					col--;
				} else {
					break;
				}
			} while (true);
			resultBuffer[1] = col;
			resultBuffer[2] = x0 - s + getUnitColumnWidth(sheet, col);
		}
		return resultBuffer;
	}

	/**
	 * Test containment.Only column index and row index be calculated.
	 * @return boolean "true" if the test rect fits into the acceptor rect, otherwise "false"
	 */
	public static boolean containsRect(int left, int top, int width, int height,
			int x, int y, int width2, int height2) {
		// Both rectangles are compared by inclusive last indexes. For example, a 2 × 2 test rect
		// at (3,3) fits in a 5 × 5 acceptor at (1,1), since 5 ≥ 4 on both axes.
		return (x <= left && (x + width2 - 1) >= (left + width - 1)
				&& y <= top && (y + height2 - 1) >= (top + height - 1));
	}

	public static float[] getShapeVisibleRange(Worksheet sheet, float x, float y, ShapeObject shape, boolean reserved) {
		// Uses the shape's view rotation angle and size, so a quarter-turned shape is placed from
		// its turned box.
		float[] rect = getVisibleCellRange(sheet, x, y, shape.getViewRotateAngle(), shape.getWidth(), shape.getHeight(),
				reserved);
		return rect;
	}
	
	/**
	 * Makes the shared NumberFormatter.viewContext on first use and resets its fields. Every
	 * caller gets the same instance back.
	 */
	public static emo.simpletext.view.CharAttrs getCleanView() {
		if(NumberFormatter.viewContext ==null){
			NumberFormatter.viewContext = new emo.simpletext.view.CharAttrs();
		}
		emo.simpletext.view.CharAttrs n = NumberFormatter.viewContext;
		n.startIndex=0; n.dirty=false; n.width=0; n.height=0; n.underline=0; n.attributes=null; n.flags=0; n.endIndex=0;
		return n;
	}

	/**
	 * get visible cell range according to width and height
	 * @return float[]
	 */
	public static float[] getVisibleRangeBounds(Worksheet sheet, float width, float height) {
		// calculate row range
		int rh = 0, ch = 0;
		int i = 0;
		for(;;i++) {
			int rows = sheet.getRowHeight(i);
			if (!(rh + rows <= height) || i >= 65535) {
				break;
			}
			rh += rows;
		}
		resultBuffer[0] = i;
		resultBuffer[3] = height - rh;
		i = 0;
		for(;;i++) {
			int cols = sheet.getColumnWidth(i, true);
			if (!(ch + cols <= width) || i >= 16383) {
				break;
			}
			ch += cols;
		}
		resultBuffer[1] = i;
		resultBuffer[2] = width - ch;

		return resultBuffer;
	}

	/**
	 * Shrinks r1 in place to its overlap with r2, and does nothing if either is null. The far
	 * edges are summed as long so that x + width cannot overflow int.
	 */
	public static void intersectRectangle(Rectangle r1, Rectangle r2) {
        if (r1 == null || r2 == null) {
            return;
        }

        int tx1 = r1.x;
        int ty1 = r1.y;
        int rx1 = r2.x;
        int ry1 = r2.y;
        long tx2 = tx1;
        tx2 += r1.width;
        long ty2 = ty1;
        ty2 += r1.height;
        long rx2 = rx1;
        rx2 += r2.width;
        long ry2 = ry1;
        ry2 += r2.height;

        if (tx1 < rx1) {
            tx1 = rx1;
        }
        if (ty1 < ry1) {
            ty1 = ry1;
        }
        if (tx2 > rx2) {
            tx2 = rx2;
        }
        if (ty2 > ry2) {
            ty2 = ry2;
        }
        // With no overlap the width or height comes out negative instead of 0. For example,
        // (0,0,10,10) with (20,0,5,5) gives x = 20 and width -10.
        tx2 -= tx1;
        ty2 -= ty1;

        if (tx2 < Integer.MIN_VALUE) {
            tx2 = Integer.MIN_VALUE;
        }
        if (ty2 < Integer.MIN_VALUE) {
            ty2 = Integer.MIN_VALUE;
        }

        r1.x = tx1;
        r1.y = ty1;
        r1.width = (int) tx2;
        r1.height = (int) ty2;
    }

	/**
	 * Bijective base 26: each letter is inserted at the buffer's starting length, so letters come
	 * out in order after any existing text. For example, 27 gives 'B' then 'A', which reads "AB".
	 * A negative col appends nothing.
	 */
	public static void appendColumnLetters(StringBuffer buf, int col) {
		final int n = buf.length();

		while (col >= 0) {
			buf.insert(n, (char) (col % 26 + 'A'));
			col = col / 26 - 1;
		}

	}

	/**
	 * Same overlap math as intersectRectangle, returned in the shared intersectBuffer as {x, y,
	 * width, height}.
	 */
	public static int[] intersectBounds(int x, int y, int width, int height,
			int x2, int y2, int width2, int height2) {
        long tx1 = x;
        tx1 += width;
        long ty1 = y;
        ty1 += height;
        long rx1 = x2;
        rx1 += width2;
        long ry1 = y2;
        ry1 += height2;
        if (x < x2) x = x2;
        if (y < y2) y = y2;
        if (tx1 > rx1) tx1 = rx1;
        if (ty1 > ry1) ty1 = ry1;
        tx1 -= x;
        ty1 -= y;
        if (tx1 < Integer.MIN_VALUE) tx1 = Integer.MIN_VALUE;
        if (ty1 < Integer.MIN_VALUE) ty1 = Integer.MIN_VALUE;
        intersectBuffer[0] = x;
        intersectBuffer[1] = y;
        intersectBuffer[2] = (int) tx1;
        intersectBuffer[3] = (int) ty1;
        return intersectBuffer;
    }

	public static short[] takeShortPrefix(short[] oldShort, int length) {
		return AttrUtil.takePrefix(oldShort, length);
	}
	
	/**
	 * Uses strict comparisons, so rectangles that only touch do not intersect. For example,
	 * (0,0,10,10) and (10,0,5,5) give false.
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return (y2 + h2 > y1)
        		&& (x2 + w2 > x1)
                && (y2 < y1 + h1)
                && (x2 < x1 + w1);
    }
	
	/**
	 * Disposes values recursively. A DoorsSheet with ID 1239 is left alone, and an
	 * AttributedObject is disposed directly. Vectors, Hashtables and HashMaps dispose each value
	 * and key, then are cleared. Object arrays dispose each item and null its slot. Other objects
	 * are ignored.
	 */
	public static void disposeObject(Object o) {
		if (o == null) {
			return;
		}
		if (o instanceof DoorsSheet&&(((DoorsSheet)o).getID())==1239) {
			return;
		}
		if (o instanceof AttributedObject) {
			((AttributedObject) o).dispose();
			return;
		}
		int n;
		Object key;
		if (o instanceof Vector) {
			Vector v = (Vector) o;
			n = v.size();
			while (--n >= 0) {
				key = v.get(n);
				disposeObject(key);
			}
			v.clear();
			return;
		}
		if (o instanceof Hashtable)
		{
			Hashtable t = (Hashtable) o;
			Enumeration ee = t.keys();
			for (; ee.hasMoreElements();) {
				key = ee.nextElement();
				disposeObject(t.get(key));
				disposeObject(key);
			}
			t.clear();
			return;
		}
		if (o instanceof HashMap)
		{
			HashMap t = (HashMap) o;
			Set keySet = t.keySet();
			Object keys[] = keySet.toArray();
			for (n = keySet.size(); --n >= 0;) {
				disposeObject(t.get(keys[n]));
				disposeObject(keys[n]);
				keys[n] = null;
			}
			t.clear();
			return;
		}
		if (o instanceof Object[]) {
			Object a[] = (Object[]) o;
			for (n = a.length; --n >= 0;) {
				Object item = a[n];
				try {
					disposeObject(item);
				} catch (Throwable th) {
					throw th;
				}
				a[n] = null;
			}
			return;
		}
	}

	/** Releases an element that was replaced in its cell (ComposeElement.dispose clears it from its sheet). */
	public static void releaseElement(ComposeElement element) {
		if (element != null) {
			element.dispose();
		}
	}

	/**
	 * Boolean form of the getModeFlag test, true for mode 1 or 15.
	 */
	public static boolean isSpecialMode() {
		int i = 0;
		if (((i = SheetOptions.getMode()) == 1)
				|| (i == 15)) {
			return true;
		}
		return false;
	}

	/**
	 * Grows to exactly minCapacity, copying the old entries and leaving new slots 0. A negative
	 * minCapacity or an array already large enough is returned unchanged.
	 */
	public static int[] ensureIntCapacity(int[] a, int minCapacity) {

		if (minCapacity < 0) {
			return a;
		}
		if (a.length < minCapacity) {
			int[] old = a;
			a = new int[minCapacity];
			System.arraycopy(old, 0, a, 0, old.length);
		}
		return a;
	}

	public static boolean isRenderableChar(char ch) {

		// Code points in these ranges give false whatever the font, such as 913–982 for Greek
		// letters and 8592–8661 for arrows. All other chars are decided by FontUtil.canDisplay.
		if (ch >= 166 && ch <= 247 || ch == 331 || ch >= 596 && ch <= 716
				|| ch >= 913 && ch <= 982 || ch == 1241 || ch >= 8226
				&& ch <= 8260 || ch >= 8450 && ch <= 8501 || ch >= 8592
				&& ch <= 8661 || ch >= 8704 && ch <= 8945 || ch >= 9824
				&& ch <= 9830) {
			return false;
		}
		return FontUtil.canDisplay(ch, true);
	}

	/**
	 * Folds full-width chars to half-width, then compares ignoring case. A null name equals only
	 * null, and a null s1 against a non-null s0 gives false.
	 */
	public static boolean equalsSheetName(String s0, String s1) {
		if (s0 == null) {
			return (s1 == null);
		}
		return toHalfWidthString(s0).equalsIgnoreCase(toHalfWidthString(s1));
	}

	public static boolean startsWithQuote(String s) {
		if (s == null) {
			return false;
		}
		// Accepts the ASCII apostrophe and its full-width form.
		if (s.startsWith("'") || s.startsWith("＇")) {
			return true;
		}
		return false;
	}

	public static String valueToString(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Long) {
			// Longs are widened to double for formatNumber, which allows 15 digits.
			return formatNumber(((Long) value).longValue(), 15);
		}
		if (value instanceof Double) {
			return formatNumber(((Double) value).doubleValue(), 15);
		}

		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
		}
		return value.toString();
	}

	public static boolean isFullWidthChar(char ch) {
		// U+FF01 to U+FF5E, the full-width forms of the printable ASCII chars.
		if (ch >= '！' && ch <= '～') { 
			return true;
		}
		return false;
	}

	public static boolean hasEnoughMemory(int sr, int sc, int size, boolean showError) {
		// Passes the cell count sr × sc times size bytes per cell on to hasEnoughMemoryBytes.
		return hasEnoughMemoryBytes((long)(sr * sc) * size, showError);
	}
	
	public static boolean isTextFormat(DCellAttr attr){
		if(attr != null && attr.hasNumber){
			int index = attr.numberIndex;
			// Format index 9 counts as text. Index 11 counts only when the first ';'-separated
			// section contains '@', so "@;0" gives true.
			if(index == 9){
				return true;
			}else if(index == 11){
				String numberFormat = attr.numberFormat;
				String[] split = numberFormat.split(";");
				if(split.length > 0){
					if(split[0].indexOf("@") != -1){
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean hasEnoughMemoryForRanges(int size,
			Vector<BasicRange> ranges, boolean showError) {
		int i = ranges.size() - 1;
		BasicRange BasicRange;
		long count = 0;
		for (; i >= 0; i--) {
			BasicRange = ranges.get(i);
			// Sums cells of all ranges as long before multiplying by size.
			count += (long) BasicRange.getRowCount() * BasicRange.getColumnCount();
		}
		return hasEnoughMemoryBytes(count *size, showError);
	}

	/**
	 * 判断此字符串是否为数字，不能存在任何除数值外的其它字符.
	 * 如+01.23,01,-.123被视为数字
	 *
	 * @param value
	 */
	public static boolean isNumericText(Object value) {
		String target = null;
		if (value instanceof ComposeElement) {
			target = getPlainText((ComposeElement) value);
		} else if (value instanceof String) {
			target = (String) value;
		}
		
		if (target != null && target.length() != 0) {
			char ch = target.charAt(0);
			// The first char must be a digit or a sign, so ".5" is rejected before parsing. The
			// rest must parse to a non-NaN number.
			if ((ch >= '0' && ch <= '9' || ch == '+' || ch == '-')) {
			if (!Double.isNaN(FormulaParser2.parseNumber(target))) {
				return true;
			}
			}
		}
		return false;
	}

	public static boolean hasEnoughMemoryForArray(int size, BasicRange[] ranges, boolean showError) {
		int i = ranges.length - 1;
		BasicRange BasicRange;
		long count = 0;
		for (; i >= 0; i--) {
			BasicRange = ranges[i];
			count += (long) BasicRange.getRowCount() * BasicRange.getColumnCount();
		}
		return hasEnoughMemoryBytes(count *size, showError);
	}

	/**
	 * A defined name must be 1 to 255 chars long, contain no char from illegalNameChars, and not
	 * start with a digit or the decimal separator. It must also not read as a row or column
	 * reference.
	 */
	public static boolean isLegalName(String name) {
		int length = name.length();
		if (length == 0 || length > 255) {
			return false;
		}
		name = TextUtil.normalize(name);
		for (int i = length - 1; i >= 0; i--) {
			char item = name.charAt(i);
			for (int j = illegalNameChars.length - 1; j >= 0; j--) {
				if (item == illegalNameChars[j]) {
					return false;
				}
			}
		}
		char firstChar = name.charAt(0);
		if (TextUtil.isDigit(firstChar)
				|| firstChar == TextUtil.getDecimalSeparator()) {
			return false;
		} else if (firstChar == 'c' || firstChar == 'C' || firstChar == 'r'
				|| firstChar == 'R') {

			if (length == 1) {
				return false;
			}
			char item = name.charAt(1);
			if (TextUtil.isDigit(item) == false) {
				return true;
			}
			int index = 2;
			for (; index < length; index++) {
				item = name.charAt(index);
				if (item == TextUtil.getDecimalSeparator()) {
					index = -1;
					break;
				}
				if (TextUtil.isDigit(item) == false) {
					break;
				}
			}
			if (index > 1) {
				try {
					index = Integer.parseInt(name.substring(1, index));
					return !(1 <= index && index <= ((firstChar == 'c' || firstChar == 'C') ? 16384 : 65536));
				} catch (NumberFormatException e) {
					return true;
				}
			}
			return true;
		}
		return true;
	}

	public static boolean hasEnoughMemoryBytes(long count, boolean showError) {
		Runtime run = Runtime.getRuntime();
        // count << 3 is the count times 8, compared with the heap still obtainable: max minus
        // total plus free. For example, a count of 1,000,000 needs 8,000,000 bytes.
        if (count << 3 > run.maxMemory() - run.totalMemory() + run.freeMemory()) {
			if (showError) {
				AwManager.showErrorKey("w11553");
			}
			return false;
		}
		return true;
	}

	/**
	 * A sheet name must be 1 to 31 chars long, must not start or end with an apostrophe, and every
	 * char must pass isLegalSheetChar.
	 */
	public static boolean isValidName(String name) {
		int length = name.length();
		if (length == 0 || length > 31) {
			return false;
		}
		name = TextUtil.normalize(name);
		if (name.charAt(0) == '\''
				|| name.charAt(length - 1) == '\'') {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (!isLegalSheetChar(name.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static int indexOfShort(short[] shorts, int start) {
		return AttrUtil.getInt(shorts, start);
	}

	public static boolean isLegalSheetChar(char ch) {
		for (int i = illegalSheetChars.length - 1; i >= 0; i--) {
			if (ch == illegalSheetChars[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * fontCacheKeys[i] is the key for fontCache[i]; only the first cacheCount slots are valid.
	 */
	private static int[] fontCacheKeys = new int[128];
	private static Font[] fontCache = new Font[128];
	/**
	 * Shared result of unionRectBounds, overwritten by each call.
	 */
	private static int[] boundsBuffer = new int[4];
	/**
	 * Shared result of intersectBounds, overwritten by each call.
	 */
	private static int[] intersectBuffer = new int[4];

    /**
     * Chars that make a defined name illegal in isLegalName.
     */
    public static final char[] illegalNameChars = new char[] { '`', '~', '!',
            '@', '#', '$', '%', '^', '&', '*', '(', ')', '-', '+', '=', '|',
            '[', ']', '{', '}', ':', ';', ',', '>', '<', '/', '?', '\'', '"' };
    
    /**
     * Chars refused in sheet names by isLegalSheetChar, including the full-width question mark.
     */
    public static final char[] illegalSheetChars = new char[] { '?',
            '*', ':', '[', ']', '/', '\\', '？'};
    
    /**
     * Chars that toSafeName turns into '_', in both ASCII and full-width forms.
     */
    public static final char[] nonIdentifierChars = new char[] 
    		{'~','!', '@', '$', '%', '^', '&', '*', '(', ')', '-', '+',
    		 '=', ';', ']', '[', '\\', '{', '}', '#', '|', '/', '?', 
    		 '？',',', '<', '>',' ', '\'','～','！','％','（','）','－',
    		 '＋','＝','；','＃','，','＠','＾','＆','＊','［','］','｛','｝','｜','／','＜','＞','＇'};

	/**
	 * Shared result of getVisibleCellRange and getVisibleRangeBounds: [0] row, [1] column, [2] x
	 * offset and [3] y offset.
	 */
	public static float[] resultBuffer = new float[4];
	/**
	 * Shared scratch buffer for toCellAddress, toColumnLetters and toRangeText, each of which
	 * resets it and returns its text as a new String.
	 */
	public static StringBuffer cellRefBuffer = new StringBuffer();
}
