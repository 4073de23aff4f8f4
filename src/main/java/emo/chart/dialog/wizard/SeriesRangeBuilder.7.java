package emo.chart.dialog.wizard;
import emo.commonobj.chart.MultiRange;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 从工作表选区收集单元格范围，并将其拆分为分类轴与值轴范围，
 * 供图表向导生成系列时使用。
 */
public class SeriesRangeBuilder {

	/**
	 * This collects the series sources from splitRangeIntoSegments and its helpers. Every append
	 * replaces it with the array that appendSeriesSource returns.
	 */
	private static Object[] cachedSources;
	/**
	 * This is the shared first-column range left by the last splitRangeAlternating call.
	 * splitRangeOffsetRow sets it to null.
	 */
	private static MultiRange lastRange;
	//reference text of the collected ranges
	private static String message = "";
	public static int count;



	public static ArrayList buildRangeList(Vector ranges, Worksheet sheet) {
		int row = sheet.getMaxDataRow() - 1;
		int col = sheet.getMaxDataColumn() - 1;
		boolean bSelectByGroup = sheet.hasGroup();
		if (bSelectByGroup) {
			// 从最后一行向上查找第一个有数据的行，找不到时退回到初始行
			int lastRow = row;
			// With grouping, the last row that has data sets row, and that row's data size sets
			// col. If row 0 is reached and is also empty, row and col both end at 0.
			for (; row >= 0; row--) {
				int size = sheet.getRowDataSize(row);
				if (size > 0) {
					col = size - 1;
					break;
				} else if (row == 0) {
					lastRow = 0;
					col = 0;
				}
			}
			// Reached when no non-empty row was found. row then falls back to lastRow, which is 0
			// once row 0 was scanned.
			if (row < 0) {
				row = lastRow;
			}
			// This widens col to the widest row above the chosen row, so the column bound covers
			// every row kept.
			for (int i = row - 1; i >= 0; i--) {
				int size = sheet.getRowDataSize(i);
				if (size - 1 > col) {
					col = size - 1;
				}
			}
		}
		return clipRanges(ranges, row, col);
	}

	/**
	 * 判断行中是否存在有效的值单元格。
	 *
	 * 检查指定行的指定列范围内是否有非空且通过 isValueCell 检查的单元格。
	 *
	 * @param sheet 目标工作表
	 * @param row 行索引
	 * @param startCol 起始列索引
	 * @param endCol 结束列索引
	 * @return true 如果存在有效值单元格
	 */
	private static boolean hasCellDataInRange(Worksheet sheet, int row, int startCol, int endCol) {
		// Both column bounds are inclusive. If startCol > endCol, this returns false without
		// reading a cell.
		for (; startCol <= endCol; startCol++) {
			if (sheet.getCellValue(row, startCol) != null && isValueCell(sheet, row, startCol)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 去除数字字符串的尾部无效零。
	 *
	 * 删除小数部分末尾的零，如果小数点后全为零则同时删除小数点。
	 *
	 * @param str 原始数字字符串
	 * @return 去除尾部零后的字符串
	 */
	private static String trimTrailingZeros(String str) {
		// Character 46 is '.', so only the part after the first dot is trimmed.
		int dotIndex = str.indexOf(46);
		int len = str.length() - 1;
		if (dotIndex >= 0) {
			int k = len;
			// This scans back from the end while it sees '0'. For example, "12.500" becomes "12.5"
			// and "3.000" becomes "3", since the dot goes when only zeros follow it. "100" has no
			// dot and stays unchanged. An empty string returns "".
			while (k >= dotIndex) {
				if (str.charAt(k) != '0') {
					if (k == dotIndex) {
						len = k - 1;
					} else {
						len = k;
					}
					break;
				}
				k--;
			}
		}
		len++;
		return str.substring(0, len);
	}

	/**
	 * 从范围对象生成可读的引用字符串。
	 *
	 * @param range 范围对象
	 * @param sheet 当前工作表
	 * @return 格式化后的引用字符串
	 */
	public static String formatReference(MultiRange range, Worksheet sheet) {
		String xlsName;
		String fileName;
		String refStr = "";
		if (range == null) {
			return "";
		}
		fileName = getFileName(range.getBookName());
		xlsName = getParentPath(range.getBookName());
		String sheetName = range.sheetName;
		DoorsWorkbook doorsBook = DoorsRegistry.getBook(range.getBookName());
		if (doorsBook != null) {
			Worksheet reseq = doorsBook.getSheet(range.getSheetID());
			// The sheet ID no longer resolves in the book, so the reference shows #REF! with no
			// file name or path.
			if (reseq == null) {
				sheetName = "#REF!";
				fileName = "";
				xlsName = "";
			} else if (!reseq.getName().equals(sheetName)) {
				sheetName = doorsBook.getSheet(range.getSheetID()).getName();
				// This writes the current sheet name back into the caller's range object, so the
				// rename stays on that range.
				range.sheetName = sheetName;
			}
			// While the book is saving, the snapshot's getAuthor() is compared instead of the
			// book's own. A match drops the file name; otherwise the parent path becomes the
			// prefix.
			if (sheet.getParent().isSaving()) {
				if (sheet.getParent().createSnapshot().getAuthor().equals(doorsBook.getAuthor())) {
					fileName = "";
				} else {
					refStr = xlsName;
				}
			} else if (sheet.getParent().getAuthor().equals(doorsBook.getAuthor())) {
				fileName = "";
			} else {
				refStr = xlsName;
			}
		} else {
			// A book not found in DoorsRegistry always gets the parent path as its prefix.
			refStr = xlsName;
		}
		return formatRangeReference(range, refStr, fileName, sheetName, sheet);
	}

	/**
	 * 获取指定范围的数据错误码。
	 *
	 * @param sheet 当前工作表
	 * @param startRow 起始行
	 * @param startCol 起始列
	 * @param endRow 结束行
	 * @param endCol 结束列
	 * @return 错误码，0表示正常
	 */
	static int getRangeErrorCode(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
		// The null check comes first, so hasObjectCells only ever receives a sheet.
		if (sheet == null) {
			return 10071;
		}
		if (hasObjectCells(sheet, startRow, startCol, endRow, endCol)) {
			return 10861;
		}
		return 0;
	}

	/**
	 * 将单个矩形选区拆分为分类轴与值轴范围，并追加到 cachedSources。
	 *
	 * 根据选区形状以及首行/首列单元格是否为值单元格决定拆分方式，
	 * 较大的多行多列选区交给 splitRangeOffsetRow 或 splitRangeAlternating 处理。
	 *
	 * @param option 传给 appendSeriesSource 的选项对象
	 * @param seriesIdx 传给 appendSeriesSource 的序号
	 * @param xlsName 文件名
	 * @param sheetId 工作表ID
	 * @param startRow 起始行
	 * @param startCol 起始列
	 * @param endRow 结束行
	 * @param endCol 结束列
	 * @param isMultiRange 传给 MultiRange 的标志
	 */
	private static void splitRangeIntoSegments(DoorsSheet option, int seriesIdx, String xlsName, int sheetId, int startRow, int startCol, int endRow, int endCol, boolean isMultiRange) {
		MultiRange catAxis;
		MultiRange valAxis;
		MultiRange valAxis2;
		MultiRange catAxis2;
		MultiRange valAxis4;
		int idx;
		Worksheet sheet = DoorsRegistry.getBook(xlsName).getSheet(sheetId);
		// A single empty cell appends nothing.
		if (startRow == endRow && startCol == endCol) {
			Object dataObj = sheet.getCellValue(startRow, startCol);
			if (dataObj != null) {
				valAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, endCol, isMultiRange);
				cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, valAxis, null);
			}
			return;
		}
		// In a single column, a value cell on top is split off as the fourth argument and the rest
		// becomes the values. Otherwise the whole column is one range.
		if (startCol == endCol) {
			if (isValueCell(sheet, startRow, startCol)) {
				catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, startRow, endCol, isMultiRange);
				valAxis = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, endCol, isMultiRange);
				cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis, null, valAxis, null);
			} else {
				valAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, endCol, isMultiRange);
				cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, valAxis, null);
			}
			return;
		}
		MultiRange catAxis4 = null;
		MultiRange valAxis3 = null;
		MultiRange valAxis5 = null;
		int iLimitedCount = 0;
		if (startRow == endRow) {
			boolean mixFlag = isValueCell(sheet, startRow, startCol);
			// This test decides where the pairs start. With a non-value first cell, columns 0..4
			// (span 4) use cell 0 as a shared range and pair (1,2),(3,4), while columns 0..3 pair
			// (0,1),(2,3). A value first cell flips the parity test.
			if (mixFlag && (endCol - startCol) % 2 == 1 || !mixFlag && (endCol - startCol) % 2 == 0) {
				valAxis2 = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
				for (idx = startCol + 1; idx <= endCol; idx += 2) {
					valAxis4 = new MultiRange(xlsName, sheetId, startRow, idx, endRow, idx, isMultiRange);
					if (idx < endCol) {
						catAxis4 = new MultiRange(xlsName, sheetId, startRow, idx + 1, endRow, idx + 1, isMultiRange);
					} else {
						catAxis4 = null;
					}
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, (MultiRange)valAxis2.clone(), valAxis4, catAxis4);
					++iLimitedCount;
					// This cap ends the whole method, not just the loop. It fires after 256 series
					// have been appended, because the count is checked after it is incremented;
					// the other loops use break instead.
					if (iLimitedCount > 255) {
						return;
					}
				}
			} else {
				idx = 0;
				while (startCol <= endCol) {
					valAxis4 = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
					if (startCol < endCol) {
						catAxis4 = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
					} else {
						catAxis4 = null;
					}
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, valAxis4, catAxis4);
					++idx;
					if (idx > 255) {
						return;
					}
					startCol += 2;
				}
			}
		} else if (startRow == endRow - 1 && startCol == endCol - 1) {
			// In a 2x2 block, a value cell at top-right makes the top-left cell a single range and
			// the bottom row two ranges. Otherwise each column is one full-height range.
			if (isValueCell(sheet, startRow, startCol + 1)) {
				catAxis2 = new MultiRange(xlsName, sheetId, startRow, startCol, startRow, startCol, isMultiRange);
				valAxis4 = new MultiRange(xlsName, sheetId, endRow, startCol, endRow, startCol, isMultiRange);
				valAxis2 = new MultiRange(xlsName, sheetId, endRow, endCol, endRow, endCol, isMultiRange);
				cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis2, null, valAxis4, valAxis2);
			} else {
				valAxis4 = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
				valAxis2 = new MultiRange(xlsName, sheetId, startRow, endCol, endRow, endCol, isMultiRange);
				cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, valAxis4, valAxis2);
			}
		} else if (startCol == endCol - 1) {
			// In two columns, a value cell at top-right splits the header row off both columns.
			// Only one source is appended either way.
			if (isValueCell(sheet, startRow, startCol + 1)) {
				valAxis3 = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
				catAxis4 = new MultiRange(xlsName, sheetId, startRow, endCol, startRow, endCol, isMultiRange);
				valAxis4 = new MultiRange(xlsName, sheetId, startRow + 1, endCol, endRow, endCol, isMultiRange);
			} else {
				valAxis4 = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
				valAxis5 = new MultiRange(xlsName, sheetId, startRow, endCol, endRow, endCol, isMultiRange);
			}
			cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis4, valAxis3, valAxis4, valAxis5);
		} else if (startRow == endRow - 1) {
			if (isValueCell(sheet, startRow, startCol + 1)) {
				int k;
				// An even column span makes the first column a shared range and starts the pairs
				// at the next column. For example, columns 0..4 give (1,2),(3,4), and columns 0..3
				// give (0,1),(2,3). The last column of an odd count gets a null partner.
				if ((endCol - startCol) % 2 == 0) {
					valAxis3 = new MultiRange(xlsName, sheetId, endRow, startCol, endRow, startCol, isMultiRange);
					k = startCol + 1;
				} else {
					k = startCol;
				}
				idx = 0;
				while (k <= endCol) {
					if (valAxis3 != null) {
						// Each pass appends a fresh clone of the shared first-column range, so no
						// two appended sources hold the same object.
						valAxis3 = (MultiRange)valAxis3.clone();
					}
					catAxis4 = new MultiRange(xlsName, sheetId, startRow, k, startRow, k, isMultiRange);
					valAxis4 = new MultiRange(xlsName, sheetId, endRow, k, endRow, k, isMultiRange);
					if (k < endCol) {
						valAxis2 = new MultiRange(xlsName, sheetId, endRow, k + 1, endRow, k + 1, isMultiRange);
					} else {
						valAxis2 = null;
					}
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis4, valAxis3, valAxis4, valAxis2);
					++idx;
					if (idx > 255) {
						break;
					}
					k += 2;
				}
			} else {
				int j;
				if ((endCol - startCol) % 2 == 0) {
					valAxis3 = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
					j = startCol + 1;
				} else {
					j = startCol;
				}
				idx = 0;
				while (j <= endCol) {
					if (valAxis3 != null) {
						valAxis3 = (MultiRange)valAxis3.clone();
					}
					valAxis4 = new MultiRange(xlsName, sheetId, startRow, j, endRow, j, isMultiRange);
					if (j < endCol) {
						valAxis2 = new MultiRange(xlsName, sheetId, startRow, j + 1, endRow, j + 1, isMultiRange);
					} else {
						valAxis2 = null;
					}
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, valAxis3, valAxis4, valAxis2);
					++idx;
					if (idx > 255) {
						break;
					}
					j += 2;
				}
			}
		} else if (endCol - startCol == 2) {
			splitRangeOffsetRow(option, seriesIdx, xlsName, sheetId, startRow, startCol, endRow, endCol, isMultiRange);
		} else {
			splitRangeAlternating(option, seriesIdx, xlsName, sheetId, startRow, startCol, endRow, endCol, isMultiRange);
		}
	}

	/**
	 * 把 sheet 上的一组 BasicRange 合成一个 MultiRange，并按 sheet1 生成引用字符串。
	 *
	 * @param sheet1 用于解析引用的当前工作表
	 * @param list BasicRange 列表
	 * @param sheet 范围所在的工作表
	 * @return 引用字符串；列表为空或 sheet 为 null 时返回空串
	 */
	public static String formatRangeList(Worksheet sheet1, ArrayList list, Worksheet sheet) {
		String s;
		if (list == null || list.size() == 0 || sheet == null) {
			return "";
		}
		int i = list.size();
		int[] ai = new int[i];
		int[] ai1 = new int[i];
		int[] ai2 = new int[i];
		int[] ai3 = new int[i];
		for (int j = 0; j < i; j++) {
			BasicRange reseq = (BasicRange)list.get(j);
			ai[j] = reseq.getStartRow();
			ai1[j] = reseq.getStartColumn();
			ai2[j] = reseq.getEndRow();
			ai3[j] = reseq.getEndColumn();
		}
		// There is one array slot per BasicRange, in list order, so the reference keeps the list's
		// order.
		MultiRange smultirange = new MultiRange(sheet.getParent().getAuthor(), sheet.getID(), ai, ai1, ai2, ai3, false);
		s = formatReference(smultirange, sheet1);
		return s;
	}

	public static boolean hasNonChartSheet(String bookName, String sheetName) {
		DoorsWorkbook doorsbook = DoorsRegistry.getBook(bookName);
		if (doorsbook == null) {
			return false;
		}
		SpreadsheetBook book = doorsbook.getDocumentInfo();
		// A table-sheet match is enough. Otherwise only a sheet with exactly this name and no
		// chart flag counts. An unregistered book returns false.
		if (book.getTableSheet(sheetName) != null) {
			return true;
		}
		String[] names = book.getAllSheetName();
		for (int i = 0; i < names.length; i++) {
			if (sheetName.equals(names[i]) && !book.getSheet(names[i]).getSheetChartFlag()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 处理恰好三列的多行选区，按首行第二个单元格与第二行首个单元格是否为值单元格拆分。
	 */
	private static void splitRangeOffsetRow(DoorsSheet option, int seriesIdx, String xlsName, int sheetId, int startRow, int startCol, int endRow, int endCol, boolean isMultiRange) {
		Worksheet sheet = DoorsRegistry.getBook(xlsName).getSheet(sheetId);
		MultiRange catAxis;
		MultiRange valAxis;
		MultiRange valAxis2;
		if (isValueCell(sheet, startRow, startCol + 1)) {
			catAxis = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
			MultiRange catAxis2 = new MultiRange(xlsName, sheetId, startRow, startCol + 1, startRow, startCol + 1, isMultiRange);
			valAxis = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1, endRow, startCol + 1, isMultiRange);
			valAxis2 = new MultiRange(xlsName, sheetId, startRow + 1, endCol, endRow, endCol, isMultiRange);
			cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis2, catAxis, valAxis, valAxis2);
		} else if (isValueCell(sheet, startRow + 1, startCol)) {
			int idx = 0;
			while (startCol <= endCol) {
				catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
				if (startCol < endCol) {
					valAxis = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
				} else {
					valAxis = null;
				}
				cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, catAxis, valAxis);
				++idx;
				if (idx > 255) {
					break;
				}
				startCol += 2;
			}
		} else {
			catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
			valAxis = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
			valAxis2 = new MultiRange(xlsName, sheetId, startRow, endCol, endRow, endCol, isMultiRange);
			cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, catAxis, valAxis, valAxis2);
		}
		// This split never builds a shared range, so none is left behind.
		lastRange = null;
	}

	public static void createChartFromSheet(Worksheet wksheet, int chartType, int chartSubType) {
		ChartWizardModel wizard = new ChartWizardModel(wksheet, false, false, null);
		wizard.createChart(chartType, chartSubType, 0, null, null);
	}

	/**
     * 判断给定数值是否超过指定图表类型允许的上限
     * @param nChartType 图表类型
     * @param nValue 待检查的数值
     * @return 超过上限时返回 true
     */
	public static boolean isValidChartType2(int nChartType, int nValue) {
		// Types not listed here never exceed a limit. For example, type 4 with 5 returns true, and
		// with 4 returns false.
		if (nChartType == 0 || nChartType == 2 || nChartType == 10 || nChartType == 11 || nChartType == 12) {
			if (nValue > 6) {
				return true;
			}
		} else if (nChartType == 1 || nChartType == 3 || nChartType == 5) {
			if (nValue > 5) {
				return true;
			}
		} else if (nChartType == 4) {
			if (nValue > 4) {
				return true;
			}
		} else if (nChartType == 7) {
			if (nValue > 2) {
				return true;
			}
		} else if (nChartType == 6) {
			if (nValue > 1) {
				return true;
			}
		} else if (nChartType == 8) {
			if (nValue > 1) {
				return true;
			}
		} else if (nChartType == 9 || nChartType == 13) {
			if (nValue > 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 处理较大的多行多列选区：按首行第二个单元格与第二行首个单元格是否为值单元格，
	 * 两列一组生成系列范围，并把共用的范围记入 lastRange。
	 */
	private static void splitRangeAlternating(DoorsSheet option, int seriesIdx, String xlsName, int sheetId, int startRow, int startCol, int endRow, int endCol, boolean isMultiRange) {
		int k1;
		MultiRange cellerange3;
		Worksheet sheet = DoorsRegistry.getBook(xlsName).getSheet(sheetId);
		MultiRange catAxis;
		MultiRange cellerange2;
		MultiRange cellerange;
		MultiRange valAxis2;
		MultiRange valAxis0 = null;
		if (!isValueCell(sheet, startRow, startCol + 1)) {
			int iLimitedCount = 0;
			if (isValueCell(sheet, startRow + 1, startCol)) {
				if ((endCol - startCol) % 2 == 1) {
					while (startCol <= endCol) {
						catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
						if (startCol < endCol) {
							cellerange3 = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
						} else {
							cellerange3 = null;
						}
						cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, catAxis, cellerange3);
						++iLimitedCount;
						if (iLimitedCount > 255) {
							break;
						}
						startCol += 2;
					}
				} else if ((endRow - startRow) % 2 == 1) {
					while (startCol <= endCol) {
						catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
						if (startCol < endCol) {
							cellerange3 = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
						} else {
							cellerange3 = null;
						}
						cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, catAxis, cellerange3);
						++iLimitedCount;
						if (iLimitedCount > 255) {
							break;
						}
						startCol += 2;
					}
				} else {
					while (startCol <= endCol) {
						catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, startRow, startCol, isMultiRange);
						cellerange2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
						if (startCol < endCol) {
							cellerange3 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1, endRow, startCol + 1, isMultiRange);
						} else {
							cellerange3 = null;
						}
						cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis, null, cellerange2, cellerange3);
						++iLimitedCount;
						if (iLimitedCount > 255) {
							break;
						}
						startCol += 2;
					}
				}
			} else {
				if ((endCol - startCol) % 2 == 1) {
					while (startCol <= endCol) {
						catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
						if (startCol < endCol) {
							cellerange2 = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
						} else {
							cellerange2 = null;
						}
						cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, null, catAxis, cellerange2);
						++iLimitedCount;
						if (iLimitedCount > 255) {
							break;
						}
						startCol += 2;
					}
				} else {
					// The first column is shared and cloned for each series, and pairs start at
					// the next column. For example, columns 0..4 give (1,2),(3,4).
					valAxis0 = new MultiRange(xlsName, sheetId, startRow, startCol, endRow, startCol, isMultiRange);
					while (startCol + 1 <= endCol) {
						catAxis = new MultiRange(xlsName, sheetId, startRow, startCol + 1, endRow, startCol + 1, isMultiRange);
						if (startCol + 1 < endCol) {
							cellerange2 = new MultiRange(xlsName, sheetId, startRow, startCol + 1 + 1, endRow, startCol + 1 + 1, isMultiRange);
						} else {
							cellerange2 = null;
						}
						cellerange = (MultiRange)valAxis0.clone();
						cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, null, cellerange, catAxis, cellerange2);
						++iLimitedCount;
						if (iLimitedCount > 255) {
							break;
						}
						startCol += 2;
					}
				}
			}
		} else if (isValueCell(sheet, startRow + 1, startCol)) {
			if ((endCol - startCol) % 2 == 1) {
				k1 = 0;
				while (startCol <= endCol) {
					catAxis = new MultiRange(xlsName, sheetId, startRow, startCol, startRow, startCol, isMultiRange);
					cellerange2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
					if (startCol < endCol) {
						cellerange3 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1, endRow, startCol + 1, isMultiRange);
					} else {
						cellerange3 = null;
					}
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis, null, cellerange2, cellerange3);
					++k1;
					if (k1 > 255) {
						break;
					}
					startCol += 2;
				}
			} else {
				// This is the same shared-first-column layout, but the header row is split off
				// each pair as its own single-cell range.
				valAxis0 = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
				k1 = 0;
				while (startCol + 1 <= endCol) {
					catAxis = new MultiRange(xlsName, sheetId, startRow, startCol + 1, startRow, startCol + 1, isMultiRange);
					cellerange2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1, endRow, startCol + 1, isMultiRange);
					if (startCol + 1 < endCol) {
						cellerange3 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1 + 1, endRow, startCol + 1 + 1, isMultiRange);
					} else {
						cellerange3 = null;
					}
					cellerange = (MultiRange)valAxis0.clone();
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis, cellerange, cellerange2, cellerange3);
					++k1;
					if (k1 > 255) {
						break;
					}
					startCol += 2;
				}
			}
		} else {
			if ((endCol - startCol) % 2 == 1) {
				valAxis2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
				valAxis0 = valAxis2;
				k1 = 0;
				while (startCol + 1 <= endCol) {
					catAxis = new MultiRange(xlsName, sheetId, startRow, startCol + 1, startRow, startCol + 1, isMultiRange);
					cellerange2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1, endRow, startCol + 1, isMultiRange);
					if (startCol + 1 < endCol) {
						cellerange3 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1 + 1, endRow, startCol + 1 + 1, isMultiRange);
					} else {
						cellerange3 = null;
					}
					cellerange = (MultiRange)valAxis2.clone();
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis, cellerange, cellerange2, cellerange3);
					++k1;
					if (k1 > 255) {
						break;
					}
					startCol += 2;
				}
			} else {
				valAxis2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol, endRow, startCol, isMultiRange);
				valAxis0 = valAxis2;
				k1 = 0;
				while (startCol + 1 <= endCol) {
					catAxis = new MultiRange(xlsName, sheetId, startRow, startCol + 1, startRow, startCol + 1, isMultiRange);
					cellerange2 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1, endRow, startCol + 1, isMultiRange);
					if (startCol + 1 < endCol) {
						cellerange3 = new MultiRange(xlsName, sheetId, startRow + 1, startCol + 1 + 1, endRow, startCol + 1 + 1, isMultiRange);
					} else {
						cellerange3 = null;
					}
					cellerange = (MultiRange)valAxis2.clone();
					cachedSources = appendSeriesSource(cachedSources, option, seriesIdx, catAxis, cellerange, cellerange2, cellerange3);
					++k1;
					if (k1 > 255) {
						break;
					}
					startCol += 2;
				}
			}
		}
		// This holds a range only in the branches that build a shared first-column range, and is
		// null otherwise. It is also set when a loop stops at the 256-series cap.
		lastRange = valAxis0;
	}

	public static ArrayList collectChartRanges(DoorsSheet option, int flag, Worksheet sheet, Worksheet chartSheet) {
		// This is cleared first, so an empty selection, which returns null, leaves no stale
		// reference text.
		message = "";
		int rangeCount = 0;
		Vector orgRanges = getSelectionRanges(sheet, option, flag, false);
		if (orgRanges == null || orgRanges.size() == 0) {
			return null;
		}
		// Contained ranges are removed before the list is built and sorted. The four arrays below
		// follow that sorted order.
		removeContainedRanges(orgRanges);
		ArrayList rangeList = buildRangeList(orgRanges, sheet);
		sortRanges(rangeList);
		int r = rangeList.size();
		int[] row0 = new int[r];
		int[] col0 = new int[r];
		int[] row1 = new int[r];
		int[] col1 = new int[r];
		while (rangeCount < r) {
			BasicRange br = (BasicRange)rangeList.get(rangeCount);
			row0[rangeCount] = br.getStartRow();
			col0[rangeCount] = br.getStartColumn();
			row1[rangeCount] = br.getEndRow();
			col1[rangeCount] = br.getEndColumn();
			rangeCount++;
		}
		if (message == null) {
			message = "";
		} else {
			// The reference text covers the sorted ranges and is resolved against chartSheet, with
			// the data sheet's getAuthor() as the book name.
			MultiRange rf = new MultiRange(sheet.getParent().getAuthor(), sheet.getID(), row0, col0, row1, col1, false);
			message = formatReference(rf, chartSheet);
		}
		return rangeList;
	}

}
