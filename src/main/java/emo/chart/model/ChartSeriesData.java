/*
 * Reads chart series data for charts stored as row objects on loaded sheets: point counts, series
 * names, category, value and bubble arrays, text and label matrices, and the view attributes of
 * source cells. Each lookup starts from a chart row on a DoorsSheet and gets a SeriesSource
 * through ChartDataUtils. It then either returns data cached in the source's attribute array or,
 * when the data-type bits and the registry point at a live MultiRange, walks the referenced
 * worksheet cell by cell. The range walks share rules: they skip hidden rows and columns only when
 * the chart's flag bit 0 is set and the sheet reports hiding, cap counts at 4000 or 32000, and pad
 * short results with NaN or empty strings. When the chart's book is encrypted and the range names
 * a different book, several readers write freshly read data back into the series source through
 * SeriesRangeBuilder.
 */
package emo.chart.model;

import app.chart.render.AppUtil;
import app.chart.strings.ChartStrings;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ChartUtils;
import emo.commonkit.SheetUtils;
import emo.commonkit.caption.CaptionValue;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.number.NumberFormatter;
import emo.commonobj.DCellAttr;
import emo.commonobj.chart.Chart;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.Text;
import emo.simpletext.view.CharAttrs;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Stateless holder of static helpers; nothing is cached between calls, so every reader goes back
 * to the series source or the worksheet each time it is invoked.
 */
public class ChartSeriesData {

	public static void initialize() {
	}

	/**
	 * Marks every chart in every registered book for a data refresh and a new layout, and only
	 * then runs initialize.
	 */
	public static void refreshAndReset(boolean force) {
		refreshAllCharts();
		initialize();
	}

	public static void refreshAllCharts() {
		refreshCharts(true);
	}

	/**
	 * Walks every registered workbook, every sheet ID that getSheetIds returns, and every object
	 * row from 251 up to but not including getMaxRow. Each Chart found in column 0 gets both its
	 * refresh-data and layout flags set, so its series data is read again through the getters
	 * below.
	 */
	public static void refreshCharts(boolean force) {
		Vector<DoorsWorkbook> workbooks = DoorsRegistry.getBooks();
		if (workbooks == null || workbooks.size() == 0)
			return;
		int size = workbooks.size();
		// The table count is read once before any book is visited; when two or more are open, each
		// visited sheet's chart flag getter is also called after its rows are scanned.
		int controlCount = MainApp.getInstance().getMainControl().getSsMainControl().getTableCount();
		for (int i = 0; i < size; i++) {
			// Books without document info, and books for which getSheetIds finds no sheet with a
			// positive ID, are skipped rather than ending the scan.
			SpreadsheetBook book = workbooks.elementAt(i).getDocumentInfo();
			if (book == null)
				continue;
			int[] ids = getSheetIds(book);
			if (ids == null)
				continue;
			int idLength = ids.length;
			for (int j = 0; j < idLength; j++) {
				DoorsSheet sheet = book.getDoorsSheet(ids[j]);
				// A sheet whose maxRow is 251 or lower runs the row loop zero times, so it
				// contributes no charts.
				int maxRow = sheet.getMaxRow();
				// object rows start at 251
				for (int k = 251; k < maxRow; k++) {
					// Only column 0 of each object row is read, which is where this method and
					// hasChartInDoors expect a Chart.
					Object object = sheet.getRowObjectOneValue(k, 0);
					if (object instanceof Chart) {
						Chart chart = (Chart) object;
						chart.setNeedRefreshData(true);
						chart.setNeedLayOut(true);
					}
				}
				if (controlCount >= 2) {
					Worksheet worksheet = book.getSheet(ids[j]);
					if (worksheet != null) {
						worksheet.getSheetChartFlag();
					}
				}
			}
		}
	}

	/**
	 * Same walk as refreshCharts but stops at the first Chart found in column 0 of an object row;
	 * false when no book is registered or no sheet holds one.
	 */
	public static boolean hasChartInDoors() {
		Vector<DoorsWorkbook> workbooks = DoorsRegistry.getBooks();
		if (workbooks == null || workbooks.size() == 0)
			return false;
		int size = workbooks.size();
		for (int i = 0; i < size; i++) {
			SpreadsheetBook book = workbooks.elementAt(i).getDocumentInfo();
			if (book == null)
				continue;
			int[] ids = getSheetIds(book);
			if (ids == null)
				continue;
			for (int id : ids) {
				DoorsSheet sheet = book.getDoorsSheet(id);
				int maxRow = sheet.getMaxRow();
				for (int k = 251; k < maxRow; k++) {
					if (sheet.getRowObjectOneValue(k, 0) instanceof Chart) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the largest point count among the chart's series, or of the first series only when
	 * firstOnly is set. It yields 0 when the chart has no series sources and is otherwise never
	 * below 1. Example: three series with 5, 12 and 8 points give 12; a series reaching the limit
	 * makes the call return 4000 or 32000 at once.
	 */
	public static int getMaxPointCount(DoorsSheet sheet, int chartRow, boolean firstOnly) {
		int[] indices = ChartDataUtils.getSeriesSourceIndices(sheet, chartRow);
		if (indices == null || indices.length == 0) {
			return 0;
		}
		// Bit 0 of the chart's flag decides whether hidden rows and columns are left out when a
		// live range is counted through getRangePointCount.
		boolean ignoreHidden = (ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197) & 1) == 1;
		int seriesCount = firstOnly ? 1 : indices.length;
		// Starting at 1 means a chart whose series all have zero points still reports one point.
		int maxCount = 1;
		for (int i = 0; i < seriesCount; i++) {
			AbstractDoorsObject seriesSource = ChartDataUtils.getSeriesSourceAt(sheet, chartRow, indices[i]);
			if (seriesSource == null)
				continue;
			int dataType = AttrUtil.getInt(seriesSource.getOthers(), 16240);
			int length;
			// Bit 2 of the data type clear means the values are cached in the source under 32760,
			// so their array length is the count. Integer.MAX_VALUE means the attribute is absent
			// and is handled like a live range.
			if (dataType != Integer.MAX_VALUE && (dataType >> 2 & 1) == 0) {
				double[] values = (double[]) AttrUtil.getObject(seriesSource.getOthers(), 32760, sheet);
				length = values != null ? values.length : 0;
			} else {
				// The row index points at the chart's sub-object row of MultiRanges, and 16238
				// gives the column in that row holding this series' value range.
				int rowIndex = ChartAttrUtil.readIntSimple(sheet, chartRow, 196608, 16210);
				int columnIndex = AttrUtil.getInt(seriesSource.getOthers(), 16238);
				if (rowIndex != -1 && columnIndex != Integer.MAX_VALUE) {
					Object[] subRowObject = sheet.getRowObject(rowIndex);
					if (subRowObject != null && columnIndex >= 0 && columnIndex < subRowObject.length && subRowObject[columnIndex] != null) {
						MultiRange multiRange = (MultiRange) subRowObject[columnIndex];
						// The range is read live when its book is registered or its 0x10000 flag
						// bit is clear. Otherwise the cached values stand in for the range.
						if (DoorsRegistry.findBook(multiRange.getBookName()) != null || (multiRange.getFlag() & 0x10000) != 65536) {
							// For an unloaded or document-less book the cached values are used; if
							// none exist the whole call returns 1, not only this series.
							if (isExternalRange(sheet, multiRange)) {
								double[] values = (double[]) AttrUtil.getObject(seriesSource.getOthers(), 32760, sheet);
								if (values == null) {
									return 1;
								}
								length = values.length;
							} else {
								// A registered book that lacks the range's sheet also ends the
								// whole call with 1, skipping any remaining series.
								if (isSheetMissing(sheet, multiRange)) {
									return 1;
								}
								length = getRangePointCount(sheet, multiRange, ignoreHidden);
							}
						} else {
							double[] values = (double[]) AttrUtil.getObject(seriesSource.getOthers(), 32760, sheet);
							length = values != null ? values.length : 0;
						}
					} else {
						length = 0;
					}
				} else {
					length = 0;
				}
			}
			if (length > maxCount) {
				maxCount = length;
			}
			// The limit is 4000 when ChartDataUtils reports a chart type with labels and 32000
			// otherwise; it is checked after each series so the loop can stop early.
			int limit = ChartDataUtils.isChartTypeWithLabel(sheet, chartRow) ? 4000 : 32000;
			if (maxCount >= limit) {
				return limit;
			}
		}
		return maxCount;
	}

	/**
	 * Mode 0 returns the stored or range name, or a default like the trimmed series prefix
	 * followed by the one-based number.
	 */
	public static String getSeriesName(DoorsSheet sheet, int chartRow, int series) {
		return getSeriesNameWithMode(sheet, chartRow, series, 0);
	}

	/**
	 * Resolves a series name from the cached name under 32758 or from the name range under 16236.
	 * The mode selects the fallback: 1 gives the bare number, 2 a wizard caption, 4 reads display
	 * text, and 9 gives an empty or null result. Example: series index 2 with no stored name
	 * yields the trimmed chartSeries prefix plus "3" in mode 0 or 4, and "3" in mode 1.
	 */
	public static String getSeriesNameWithMode(DoorsSheet sheet, int chartRow, int series, int mode) {
		SeriesSource seriesSource = ChartDataUtils.getSeriesSourceAt(sheet, chartRow, series);
		String name = "";
		if (seriesSource == null)
			return "";

		int dataType = AttrUtil.getInt(seriesSource.getOthers(), 16240);
		// Bit 0 of the data type clear means the name is cached, and a non-empty stored name wins
		// whatever the mode.
		if (dataType != Integer.MAX_VALUE && ((dataType & 0x01) == 0)) {
			String storedName = (String) AttrUtil.getObject(seriesSource.getOthers(), 32758, sheet);
			if (storedName != null && storedName.length() != 0) {
				return storedName;
			}
			// Mode 9 yields "" here, while an empty range text under mode 9 yields null further
			// down, so the two cases stay apart.
			if (mode == 9) {
				return "";
			}
			if (mode == 4) {
				// Modes 4 and 0 build the same default; mode 1 alone drops the prefix.
				return ChartStrings.chartSeries.trim().concat(String.valueOf(series + 1));
			}
			return mode != 1 ? ChartStrings.chartSeries.trim().concat(String.valueOf(series + 1)) : String.valueOf(series + 1);
		}

		int userSourceRowIndex = ChartAttrUtil.readIntSimple(sheet, chartRow, 196608, 16210);
		// 16236 is the column in the sub-object row that holds this series' name range;
		// Integer.MAX_VALUE means none is recorded.
		int usedSourceKey = AttrUtil.getInt(seriesSource.getOthers(), 16236);

		// Without a sub-object row or a recorded name range the method falls through to return "".
		if (userSourceRowIndex != -1 && usedSourceKey != Integer.MAX_VALUE) {
			Object[] subValues = sheet.getRowObject(userSourceRowIndex);
			if (subValues != null && usedSourceKey >= 0 && usedSourceKey < subValues.length && subValues[usedSourceKey] != null) {
				MultiRange multiRange = (MultiRange) subValues[usedSourceKey];
				// Only ranges in a registered book whose sheet still exists are read live; the
				// others fall back to the cached name.
				if (!isExternalRange(sheet, multiRange) && !isSheetMissing(sheet, multiRange)) {
					if (DoorsRegistry.findBook(multiRange.getBookName()) == null && (multiRange.getFlag() & 0x10000) == 65536) {
						String storedName = (String) AttrUtil.getObject(seriesSource.getOthers(), 32758, sheet);
						if (storedName != null && storedName.length() != 0) {
							return storedName;
						}
						if (mode == 9) {
							return "";
						}
						return mode != 1 ? ChartStrings.chartSeries.trim().concat(String.valueOf(series + 1)) : String.valueOf(series + 1);
					}

					String text;
					// Mode 4 joins raw cell text, so a number shows as Java prints it, such as
					// "3.0". The other modes join text formatted by each cell's number format
					// through getRangeText.
					if (mode == 4) {
						text = getRangeDisplayText(sheet, multiRange);
					} else {
						text = getRangeText(sheet, multiRange);
					}

					// An empty joined text keeps name as "" for modes other than 9, 1 and 2, and
					// that empty name is still returned after the encrypted-book write below.
					if (text != null && text.length() != 0) {
						name = text;
					} else {
						if (mode == 9) {
							return null;
						}
						if (mode == 1) {
							return String.valueOf(series + 1);
						}
						if (mode == 2) {
							return ChartWizardConstantsObj.STEP_TWO_2[9];
						}
					}

					// In an encrypted book, a name read from another book's range is written into
					// the series source through SeriesRangeBuilder.
					if (sheet.getParent().isEncrypted() && !multiRange.getBookName().equals(sheet.getParent().getAuthor())) {
						SeriesRangeBuilder.setCellString(sheet, seriesSource, name);
					}
					return name;
				}
				// For an external range or a missing sheet the cached name is returned as stored,
				// which may be null.
				return (String) AttrUtil.getObject(seriesSource.getOthers(), 32758, sheet);
			}
		}
		// Reached when no sub-object row or name range is recorded, or the range index is outside
		// the row or empty.
		return "";
	}

	/**
	 * Uses packedIndex -1, so the first series of the chart is used and the first cell of its
	 * range is read.
	 */
	public static DCellAttr getSourceCellAttr(DoorsSheet sheet, int chartRow, boolean forValues, boolean filtered) {
		return getSourceCellAttr(sheet, chartRow, forValues, filtered, -1, false);
	}

	/**
	 * Leaves forBubbles and forName off, so the category or value range is chosen by forValues.
	 */
	public static DCellAttr getSourceCellAttr(DoorsSheet sheet, int chartRow, boolean forValues, boolean filtered, int packedIndex, boolean directIndex) {
		return getSourceCellAttr(sheet, chartRow, forValues, filtered, packedIndex, directIndex, false);
	}

	/**
	 * Leaves forName off; the name range is only reached through the full overload.
	 */
	public static DCellAttr getSourceCellAttr(DoorsSheet sheet, int chartRow, boolean forValues, boolean filtered, int packedIndex, boolean directIndex, boolean forBubbles) {
		return getSourceCellAttr(sheet, chartRow, forValues, filtered, packedIndex, directIndex, forBubbles, false);
	}

	// packedIndex holds the series order in the high 16 bits and the point offset in the low 16 bits
	public static DCellAttr getSourceCellAttr(DoorsSheet sheet, int chartRow, boolean forValues, boolean filtered, int packedIndex, boolean directIndex, boolean forBubbles, boolean forName) {
		// Returns the view attribute of one source cell behind a series, or null when any link
		// from chart to cell is absent. forName picks the name range (flag bit 0, key 16236),
		// forBubbles the bubble range (bit 3, 16239), forValues the value range (bit 2, 16238),
		// and otherwise the category range (bit 1, 16237). The checks run in that priority order.
		int rowIndex = ChartAttrUtil.findSubObjectRow(sheet, chartRow, 720896);
		if (rowIndex == -1) {
			return null;
		}
		// The filtered flag is passed to ChartDataUtils to choose which series indices are listed;
		// an empty list ends the call with null.
		int[] indices = ChartDataUtils.getSeriesIndices(sheet, chartRow, filtered);
		if (indices == null || indices.length == 0) {
			return null;
		}
		// A negative packedIndex takes the first listed series. directIndex uses packedIndex whole
		// as the series index; otherwise its high 16 bits do, so 0x00020005 selects index 2.
		SeriesSource seriesSource = ChartDataUtils.getSeriesSourceAt(sheet, chartRow,
				packedIndex < 0 ? indices[0] : ChartDataUtils.findSeriesByIndex(sheet, chartRow, directIndex ? packedIndex : packedIndex >> 16 & 0xffff).getIndex());
		if (seriesSource == null) {
			return null;
		}
		// The series' own flag bit for the chosen role must be set, or the role is treated as
		// having no source range.
		if (!ChartAttrUtil.isBitSet(SeriesRangeBuilder.getSeriesFlags(seriesSource), forName ? 0 : forBubbles ? 3 : forValues ? 2 : 1)) {
			return null;
		}
		MultiRange multiRange = SeriesRangeBuilder.findSeriesRange(seriesSource, forName ? 16236 : forBubbles ? 16239 : forValues ? 16238 : 16237,
				sheet, chartRow);
		// Ranges with either 0x60000 flag bit, no book name, or a sheet ID below 1 give null
		// before any book lookup.
		if (multiRange == null || (multiRange.getFlag() & 0x60000) != 0 || multiRange.getBookName() == null
				|| multiRange.getSheetID() <= 0) {
			return null;
		}
		DoorsWorkbook workbook = DoorsRegistry.findBook(multiRange.getBookName());
		if (workbook == null) {
			return null;
		}
		SpreadsheetBook book = workbook.getDocumentInfo();
		if (book == null) {
			return null;
		}
		Worksheet worksheet = workbook.getSheet(multiRange.getSheetID());
		if (worksheet == null) {
			return null;
		}
		int[] startRows = multiRange.getStartRows();
		if (startRows == null || startRows.length <= 0) {
			return null;
		}
		// With an offset, areas are walked in order and the low 16 bits are consumed by each
		// area's length. Example: areas B1:D1 and F1:G1 with offset 4: B1:D1 has width 3, so 4
		// becomes 1, and F1:G1 yields column F+1, that is G1. packedIndex 0 takes the else branch,
		// which reads the same first cell.
		if (!directIndex && packedIndex > 0) {
			int offset = packedIndex & 0xffff;
			int firstRow = multiRange.getStartRows()[0];
			int firstColumn = multiRange.getStartColumns()[0];
			// When the first area is a single row, the first area's row is used for every area,
			// and a null attribute moves on to the next area with the offset unchanged.
			if (firstRow == multiRange.getEndRows()[0]) {
				for (int i = 0; i < startRows.length; i++) {
					int startColumn = multiRange.getStartColumns()[i];
					int width = multiRange.getEndColumns()[i] - startColumn + 1;
					if (width > offset) {
						DCellAttr viewAttribute = worksheet.getViewAttribute(firstRow, startColumn + offset);
						if (viewAttribute != null) {
							return viewAttribute;
						}
					} else {
						offset -= width;
					}
				}
			} else {
				// A first area that is neither one row nor one column has no point order, so no
				// cell is chosen.
				if (firstColumn != multiRange.getEndColumns()[0]) {
					return null;
				}
				for (int i = 0; i < startRows.length; i++) {
					int startRow = multiRange.getStartRows()[i];
					int height = multiRange.getEndRows()[i] - startRow + 1;
					if (height > offset) {
						DCellAttr viewAttribute = worksheet.getViewAttribute(startRow + offset, firstColumn);
						if (viewAttribute != null) {
							return viewAttribute;
						}
					} else {
						offset -= height;
					}
				}
			}
		} else {
			// Without an offset only the top-left cell is read, and only when the first area is a
			// single row or a single column; a two-dimensional block gives null.
			int firstRow = multiRange.getStartRows()[0];
			int firstColumn = multiRange.getStartColumns()[0];
			if (multiRange.getEndRows()[0] > firstRow && multiRange.getEndColumns()[0] > firstColumn) {
				return null;
			}
			DCellAttr viewAttribute = book.getSheet(multiRange.getSheetID()).getViewAttribute(firstRow, firstColumn);
			if (viewAttribute != null) {
				return viewAttribute;
			}
		}
		return null;
	}

	/** The series' source (720896 with the series' index) has a hidden range (ChartUtils.isSourceRangeHidden). */
	public static boolean isSeriesExcluded(DoorsSheet sheet, int chartRow, int seriesIndex) {
		Object source = ChartDataUtils.getChartObject(sheet, chartRow, 720896, seriesIndex);
		return source instanceof SeriesSource && ChartUtils.isSourceRangeHidden(sheet, chartRow, (SeriesSource) source);
	}

	/**
	 * False when the chart has no source for that series index; otherwise the check runs on the
	 * fetched source.
	 */
	public static boolean hasDynamicSeries(DoorsSheet sheet, int chartRow, int series) {
		SeriesSource seriesSource = ChartDataUtils.getSeriesSourceAt(sheet, chartRow, series);
		if (seriesSource == null) {
			return false;
		}
		return hasDynamicSeriesSource(sheet, chartRow, seriesSource);
	}

	/**
	 * True only when the chart's flag bit 0 is set, the data type is present with bit 2 set, and
	 * ChartUtils.isRangeHidden reports the recorded value range hidden. Unlike the value readers,
	 * an absent data type (Integer.MAX_VALUE) gives false here rather than a live range.
	 */
	public static boolean hasDynamicSeriesSource(DoorsSheet sheet, int chartRow, SeriesSource seriesSource) {
		int value = ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197);
		if ((value & 0x01) != 1)
			return false;

		int dataType = AttrUtil.getInt(seriesSource.getOthers(), 16240);
		// Bit 2 of the data type marks the values as coming from a live range, so a cached series
		// cannot have a hidden source range.
		if (dataType != Integer.MAX_VALUE && (dataType >> 2 & 1) != 0) {
			int rowIndex = ChartAttrUtil.readIntSimple(sheet, chartRow, 196608, 16210);
			int usedSingleRangeIndex = AttrUtil.getInt(seriesSource.getOthers(), 16238);
			if (rowIndex != -1 && usedSingleRangeIndex != Integer.MAX_VALUE) {
				Object[] subRowObject = sheet.getRowObject(rowIndex);
				if (subRowObject != null && usedSingleRangeIndex >= 0 && usedSingleRangeIndex < subRowObject.length && subRowObject[usedSingleRangeIndex] != null) {
					return ChartUtils.isRangeHidden(sheet, (MultiRange) subRowObject[usedSingleRangeIndex]);
				}
			}
		}
		return false;
	}

	/**
	 * Tests the first series whose -180 attribute is 1, with invert off.
	 */
	public static boolean hasNonNumericData(DoorsSheet sheet, int chartRow, int seriesCount) {
		return hasNonNumericDataFlagged(sheet, chartRow, seriesCount, false);
	}

	/**
	 * Picks the first series, in filtered order, whose -180 attribute equals 1; with invert, the
	 * first whose attribute differs from 1. It then reports whether that series' categories
	 * contain text. False when no series matches or no category range can be resolved.
	 */
	public static boolean hasNonNumericDataFlagged(DoorsSheet sheet, int chartRow, int seriesCount, boolean invert) {
		int[] types = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, chartRow);

		if (types == null || types.length == 0) {
			return false;
		}

		SeriesSource seriesSourc = null;
		for (int i = 0, length = types.length, type; i < length; i++) {
			type = ChartAttrUtil.readIntAttrStored(sheet, chartRow, 655360, types[i], -180);
			boolean isHidden = type == 1;
			// The condition reduces to isHidden != invert, so invert simply flips which series
			// qualifies.
			if (isHidden && !invert || !isHidden && invert) {
				seriesSourc = ChartDataUtils.getSeriesSourceAt(sheet, chartRow, types[i]);
				break;
			}
		}

		if (seriesSourc == null) {
			return false;
		}

		boolean ignoreHiddenRowColumn = (ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197) & 1) == 1;

		int dataType = AttrUtil.getInt(seriesSourc.getOthers(), 16240);
		// Bit 1 of the data type clear means categories are cached as strings under 32759, so
		// those strings are tested instead of cells.
		if (dataType != Integer.MAX_VALUE && (dataType >> 1 & 1) == 0) {
			return isTextSeries(sheet, seriesSourc);
		}

		int rowIndex = ChartAttrUtil.readIntSimple(sheet, chartRow, 196608, 16210);
		int columnIndex = AttrUtil.getInt(seriesSourc.getOthers(), 16237);
		// Bit 8 of the chart flag selects whether the first area's span is measured across columns
		// or rows, and it is passed on as the column-series switch.
		boolean line = ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197), 8);
		if (rowIndex == -1 || columnIndex == Integer.MAX_VALUE) {
			return false;
		}

		Object[] subRowObject = sheet.getRowObject(rowIndex);
		if (subRowObject == null || columnIndex < 0 || columnIndex >= subRowObject.length || subRowObject[columnIndex] == null) {
			return false;
		}

		MultiRange multiRange = (MultiRange) subRowObject[columnIndex];
		if (isExternalRange(sheet, multiRange) || isSheetMissing(sheet, multiRange)) {
			return isTextSeries(sheet, seriesSourc);
		}
		int endIndex;
		int startIndex;
		if (line) {
			endIndex = multiRange.getEndColumns()[0];
			startIndex = multiRange.getStartColumns()[0];
		} else {
			endIndex = multiRange.getEndRows()[0];
			startIndex = multiRange.getStartRows()[0];
		}

		// A first area one cell long along the series axis is checked specially: if its top-left
		// cell is merged, only the merge's anchor cell decides the answer.
		if ((endIndex - startIndex) == 0) {
			int startRow = multiRange.getStartRows()[0];
			int startColumn = multiRange.getStartColumns()[0];

			String bookName = multiRange.getBookName();
			if (bookName == null || bookName.length() == 0 || DoorsRegistry.findBook(bookName) == null) {
				return false;
			}
			SpreadsheetBook book = DoorsRegistry.findBook(bookName).getDocumentInfo();
			if (book == null || (multiRange.getFlag() & 0x60000) != 0 || multiRange.getSheetID() < 0) {
				return false;
			}
			Worksheet worksheet = book.getSheet(multiRange.getSheetID());
			if (worksheet == null) {
				return false;
			}
			// When that cell is not merged, control falls through to the full range scan below.
			if (isMergedCell(worksheet, startRow, startColumn)) {
				BasicRange cellRange = worksheet.getMergeCell(startRow, startColumn);
				return isNonBlankCell(worksheet, cellRange.getStartRow(), cellRange.getStartColumn());
			}
		}
		return hasNonBlankCell(sheet, multiRange, seriesCount, ignoreHiddenRowColumn, line);
	}

	/**
	 * Returns true as soon as any visible cell in the range holds text as judged by
	 * isNonBlankCell; numbers, booleans, errors and blanks never count. Hidden rows and columns
	 * are skipped only when ignoreHiddenRowColumn is set and the sheet reports hiding in that
	 * direction. False for an unloaded book, a flagged or negative sheet ID, or a missing sheet.
	 */
	private static boolean hasNonBlankCell(DoorsSheet sheet, MultiRange multiRange, int count, boolean ignoreHiddenRowColumn, boolean isColumnSeries) {
		String bookName = multiRange.getBookName();
		if (bookName == null || bookName.length() == 0 || DoorsRegistry.findBook(bookName) == null) {
			return false;
		}
		SpreadsheetBook book = DoorsRegistry.findBook(bookName).getDocumentInfo();
		if (book == null) {
			return false;
		}
		if ((multiRange.getFlag() & 0x60000) != 0 || multiRange.getSheetID() < 0) {
			return false;
		}
		Worksheet worksheet = book.getSheet(multiRange.getSheetID());
		if (worksheet == null) {
			return false;
		}

		int[] firstRow = multiRange.getStartRows();
		int[] firstColumn = multiRange.getStartColumns();
		int[] lastRow = multiRange.getEndRows();
		int[] lastColumn = multiRange.getEndColumns();
		if (firstRow == null || firstColumn == null || lastRow == null || lastColumn == null) {
			return false;
		}

		boolean filteredR = false;
		boolean filteredC;
		// If the hide query throws, column hiding is treated as off and row hiding keeps whatever
		// the first call returned.
		try {
			filteredR = worksheet.hasRowColumnHide(true, -1);
			filteredC = worksheet.hasRowColumnHide(false, -1);
		} catch (Exception e) {
			filteredC = false;
		}

		int cellRowCount;
		int cellColumnCount;
		// A single-area range is scanned first by its shape; if no text turns up there, control
		// falls through to the general loop below, which walks the same area again.
		if (firstRow.length == 1) {
			if (isColumnSeries) {
				if (firstColumn[0] == lastColumn[0]) {
					cellRowCount = lastRow[0] - firstRow[0] + 1;
					boolean hideY = ignoreHiddenRowColumn && filteredC && worksheet.isColumnHide(firstColumn[0]);
					if (ignoreHiddenRowColumn && hideY) {
						return false;
					}
					// rC is count when count is at least the cell count, otherwise the cell count.
					// Example: 10 cells with count -1 or 4 gives 10, with count 20 gives 20.
					int rC = count < 0 || count < cellRowCount ? cellRowCount : count;
					int cellCount = 0;
					for (int i = firstRow[0]; i <= lastRow[0] && cellCount < rC; i++) {
						if (ignoreHiddenRowColumn && filteredR && worksheet.isRowHide(i))
							continue;
						if (isNonBlankCell(worksheet, i, firstColumn[0]))
							return true;
						cellCount++;
					}
					cellColumnCount = 0;
				} else {
					cellColumnCount = lastRow[0] - firstRow[0] + 1;
					cellRowCount = lastColumn[0] - firstColumn[0] + 1;
					int rC = count < 0 || count < cellRowCount ? cellRowCount : count;
					for (int j = lastRow[0]; j >= firstRow[0]; j--) {
						boolean hideY = ignoreHiddenRowColumn && filteredR && worksheet.isRowHide(j);
						if (ignoreHiddenRowColumn && hideY) {
							continue;
						}
						int cellCount = 0;
						for (int i = firstColumn[0]; i <= lastColumn[0] && cellCount < rC; i++) {
							if (ignoreHiddenRowColumn && filteredC && worksheet.isColumnHide(i))
								continue;
							if (isNonBlankCell(worksheet, j, i))
								return true;
							cellCount++;
						}
					}
				}
			} else if (firstRow[0] == lastRow[0]) {
				cellRowCount = lastColumn[0] - firstColumn[0] + 1;
				boolean hideY = ignoreHiddenRowColumn && filteredR && worksheet.isRowHide(firstRow[0]);
				if (ignoreHiddenRowColumn && hideY) {
					return false;
				}
				int rC = count < 0 || count < cellRowCount ? cellRowCount : count;
				int cellCount = 0;
				for (int i = firstColumn[0]; i <= lastColumn[0] && cellCount < rC; i++) {
					if (ignoreHiddenRowColumn && filteredC && worksheet.isColumnHide(i))
						continue;
					if (isNonBlankCell(worksheet, firstRow[0], i))
						return true;
					cellCount++;
				}
				cellColumnCount = 0;
			} else {
				cellColumnCount = lastColumn[0] - firstColumn[0] + 1;
				cellRowCount = lastRow[0] - firstRow[0] + 1;
				int rC = count < 0 || count < cellRowCount ? cellRowCount : count;
				for (int i = lastColumn[0]; i >= firstColumn[0]; i--) {
					boolean hideY = ignoreHiddenRowColumn && filteredC && worksheet.isColumnHide(i);
					if (ignoreHiddenRowColumn && hideY) {
						continue;
					}
					int cellCount = 0;
					for (int j = firstRow[0]; j <= lastRow[0] && cellCount < rC; j++) {
						if (ignoreHiddenRowColumn && filteredR && worksheet.isRowHide(j))
							continue;
						if (isNonBlankCell(worksheet, j, i))
							return true;
						cellCount++;
					}
				}
			}
		} else {
			cellColumnCount = 0;
			cellRowCount = 0;
		}

		// For several areas, the areas are laid side by side along the series axis. The summed
		// lengths form the cell budget, raised to count when count is larger.
		int length = firstRow.length;
		if (isColumnSeries) {
			for (int i = 0; i < length; i++) {
				cellColumnCount = Math.max(cellColumnCount, lastRow[i] - firstRow[i] + 1);
				cellRowCount += lastColumn[i] - firstColumn[i] + 1;
			}
			if (count >= 0 && count >= cellRowCount) {
				cellRowCount = count;
			}
			int cellCount = 0;
			for (int i = 0; i < length; i++) {
				int curY = lastRow[i] - firstRow[i];
				for (int j = curY; j >= 0; j--) {
					boolean hideY = ignoreHiddenRowColumn && filteredR && worksheet.isRowHide(firstRow[i] + j);
					if (ignoreHiddenRowColumn && hideY) {
						continue;
					}
					// Cells counted on the first scanned line of an area (its last row or column)
					// advance the budget position. Each later line starts from that advanced
					// position and is reset to it afterwards.
					int nextCount = cellCount;
					for (int k = firstColumn[i]; k <= lastColumn[i] && cellCount < cellRowCount; k++) {
						if (ignoreHiddenRowColumn && filteredC && worksheet.isColumnHide(k))
							continue;
						if (isNonBlankCell(worksheet, firstRow[i] + j, k)) {
							return true;
						}
						cellCount++;
						if (j == curY) {
							nextCount++;
						}
					}
					cellCount = nextCount;
				}
			}
		} else {
			for (int i = 0; i < length; i++) {
				cellColumnCount = Math.max(cellColumnCount, lastColumn[i] - firstColumn[i] + 1);
				cellRowCount += lastRow[i] - firstRow[i] + 1;
			}
			if (count >= 0 && count >= cellRowCount) {
				cellRowCount = count;
			}
			int cellCount = 0;
			for (int i = 0; i < length; i++) {
				int curY = lastColumn[i] - firstColumn[i];
				for (int j = curY; j >= 0; j--) {
					boolean hideY = ignoreHiddenRowColumn && filteredC && worksheet.isColumnHide(firstColumn[i] + j);
					if (ignoreHiddenRowColumn && hideY) {
						continue;
					}
					int nextCount = cellCount;
					for (int k = firstRow[i]; k <= lastRow[i] && cellCount < cellRowCount; k++) {
						if (ignoreHiddenRowColumn && filteredR && worksheet.isRowHide(k))
							continue;
						if (isNonBlankCell(worksheet, k, firstColumn[i] + j)) {
							return true;
						}
						cellCount++;
						if (j == curY) {
							nextCount++;
						}
					}
					cellCount = nextCount;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when any cached category string is wrapped in double quotes or fails
	 * isNumericText; null entries are skipped. Example: {"1", "2.5", "x"} gives true at "x", and
	 * an empty string also gives true because isNumericText rejects it.
	 */
	private static boolean isTextSeries(DoorsSheet sheet, SeriesSource seriesSource) {
		String[] values = (String[]) AttrUtil.getObject(seriesSource.getOthers(), 32759, sheet);
		if (values != null && values.length > 0) {
			for (int i = 0, length = values.length; i < length; i++) {
				if (values[i] == null)
					continue;
				int len = values[i].length();
				// A quoted entry such as "\"3\"" counts as text even though its content is
				// numeric.
				if (len > 1 && values[i].charAt(0) == '"' && values[i].charAt(len - 1) == '"') {
					return true;
				}
				if (!isNumericText(values[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A range counts as external unless its book name is non-empty and the registry holds that
	 * book with document info. The sheet argument plays no part in the answer.
	 */
	public static boolean isExternalRange(DoorsSheet sheet, MultiRange multiRange) {
		String bookName = multiRange.getBookName();
		if (bookName != null && bookName.length() != 0) {
			DoorsWorkbook workbook = DoorsRegistry.findBook(bookName);
			if (workbook != null && workbook.getDocumentInfo() != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only meaningful for a registered book, since the registry result is dereferenced directly;
	 * every caller here tests isExternalRange first and only calls this when the range is not
	 * external.
	 */
	public static boolean isSheetMissing(DoorsSheet sheet, MultiRange multiRange) {
		return DoorsRegistry.findBook(multiRange.getBookName()).getSheet(multiRange.getSheetID()) == null;
	}

	/**
	 * Joins raw cell text of every area into one string: numbers print through Java's toString,
	 * errors of type 9 print their error string, other errors "0", and booleans TRUE or FALSE.
	 * Returns "" for an unloaded book and "#REF!" for a flagged, negative or missing sheet.
	 */
	public static String getRangeDisplayText(DoorsSheet sheet, MultiRange multiRange) {
		String bookName = multiRange.getBookName();
		if (bookName == null || bookName.length() == 0 || DoorsRegistry.findBook(bookName) == null) {
			return "";
		}
		SpreadsheetBook book = DoorsRegistry.findBook(bookName).getDocumentInfo();
		if (book == null) {
			return "";
		}
		if ((multiRange.getFlag() & 0x60000) != 0 || multiRange.getSheetID() < 0) {
			return "#REF!";
		}
		Worksheet worksheet = book.getSheet(multiRange.getSheetID());
		if (worksheet == null) {
			return "#REF!";
		}
		// The shared buffer is cleared before use and copied out by toString at the end, so text
		// left by an earlier caller does not leak into the result.
		StringBuffer buffer = AppUtil.sharedBuffer;
		buffer.setLength(0);
		int[] firstRow = multiRange.getStartRows();
		int[] firstColumn = multiRange.getStartColumns();
		int[] lastRow = multiRange.getEndRows();
		int[] lastColumn = multiRange.getEndColumns();
		int length = firstRow.length;
		int f;
		int l;
		int r;
		int c;
		// Areas are appended with no separator between them. Example: single-cell areas A1 holding
		// "x" and C1 holding "y" give "xy".
		for (int i = 0; i < length; i++) {
			f = firstRow[i];
			l = firstColumn[i];
			r = lastRow[i];
			c = lastColumn[i];
			// rowWise stays true only when the area's first cell is merged and the area spans more
			// than one cell; then that first cell's text comes from its merge anchor, formatted
			// through getCellValueText.
			boolean ismerged = isMergedCell(worksheet, f, l);
			boolean rowWise = true;
			String text;
			if (l == c) {
				if (!ismerged || f == r) {
					rowWise = false;
				}
				// In a one-column area, empty cells add nothing, but the space after a non-empty
				// cell is added before the next cell is seen. Example: A1 "a", A2 "", A3 "" gives
				// "a ".
				for (int j = f; j <= r; j++) {
					if (rowWise && j == f && isMergedCell(worksheet, j, l)) {
						text = getMergedCellText(worksheet, j, l);
					} else {
						text = getCellDisplayText(worksheet, j, l);
					}
					if (text.length() > 0) {
						buffer.append(text);
						if (j < r) {
							buffer.append(" ");
						}
					}
				}
			} else {
				if (!ismerged || l == c) {
					rowWise = false;
				}
				// In a multi-column area, each cell's text is appended and a space follows every
				// non-empty cell except the last column.
				for (int j = l; j <= c; j++) {
					if (rowWise && j == l && isMergedCell(worksheet, f, j)) {
						text = getMergedCellText(worksheet, f, j);
					} else {
						text = getCellDisplayText(worksheet, f, j);
					}
					buffer.append(text);
					if (text.length() > 0 && j < c) {
						buffer.append(" ");
					}
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Same joining rules as getRangeDisplayText, but every cell is formatted through its number
	 * format attribute, so a currency cell shows as formatted rather than as a bare double.
	 */
	public static String getRangeText(DoorsSheet sheet, MultiRange multiRange) {
		String bookName = multiRange.getBookName();
		if (bookName == null || bookName.length() == 0 || DoorsRegistry.findBook(bookName) == null) {
			return "";
		}
		SpreadsheetBook book = DoorsRegistry.findBook(bookName).getDocumentInfo();
		if (book == null) {
			return "";
		}
		if ((multiRange.getFlag() & 0x60000) != 0 || multiRange.getSheetID() < 0) {
			return "#REF!";
		}
		Worksheet worksheet = book.getSheet(multiRange.getSheetID());
		if (worksheet == null) {
			return "#REF!";
		}

		StringBuffer buffer = AppUtil.sharedBuffer;
		buffer.setLength(0);
		int[] firstRow = multiRange.getStartRows();
		int[] firstColumn = multiRange.getStartColumns();
		int[] lastRow = multiRange.getEndRows();
		int[] lastColumn = multiRange.getEndColumns();
		int length = firstRow.length;
		int f;
		int l;
		int r;
		int c;
		for (int i = 0; i < length; i++) {
			f = firstRow[i];
			l = firstColumn[i];
			r = lastRow[i];
			c = lastColumn[i];
			boolean ismerged = isMergedCell(worksheet, f, l);
			boolean rowWise = true;
			String text;
			if (l == c) {
				if (!ismerged || f == r) {
					rowWise = false;
				}
				for (int j = f; j <= r; j++) {
					if (rowWise && j == f && isMergedCell(worksheet, j, l)) {
						text = getMergedCellText(worksheet, j, l);
					} else {
						// getCellValueText returns "" for anything SheetUtils does not treat as a
						// simple value, and such cells add nothing to the buffer.
						text = getCellValueText(worksheet, j, l);
					}
					if (text.length() > 0) {
						buffer.append(text);
						if (j < r) {
							buffer.append(" ");
						}
					}
				}
			} else {
				if (!ismerged || l == c) {
					rowWise = false;
				}
				for (int j = l; j <= c; j++) {
					if (rowWise && j == l && isMergedCell(worksheet, f, j)) {
						text = getMergedCellText(worksheet, f, j);
					} else {
						text = getCellValueText(worksheet, f, j);
					}
					buffer.append(text);
					if (text.length() > 0 && j < c) {
						buffer.append(" ");
					}
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Formula results are unwrapped once. Text and compose elements give their text, numbers use
	 * Java's toString (Double 3 becomes "3.0"), and strings pass through. Errors, booleans and
	 * other types give "".
	 */
	private static String getCellText(Worksheet worksheet, int row, int column) {
		Object value = worksheet.getCellValue(row, column);
		if (value == null) {
			return "";
		}
		if (value instanceof SheetFormula) {
			value = ((SheetFormula) value).getValue();
		}
		if (value instanceof Text) {
			return ((Text) value).getText();
		} else if (value instanceof ComposeElement) {
			return ((ComposeElement) value).getText();
		} else if (value instanceof Long) {
			return ((Long) value).toString();
		} else if (value instanceof Integer) {
			return ((Integer) value).toString();
		} else if (value instanceof Double) {
			return ((Double) value).toString();
		} else if (value instanceof Float) {
			return ((Float) value).toString();
		} else if (value instanceof String) {
			return (String) value;
		}
		return "";
	}

	/**
	 * Same as getCellText but also maps errors and booleans instead of returning "" for them.
	 */
	private static String getCellDisplayText(Worksheet worksheet, int row, int column) {
		Object value = worksheet.getCellValue(row, column);
		if (value == null) {
			return "";
		}
		if (value instanceof SheetFormula) {
			value = ((SheetFormula) value).getValue();
		}
		if (value instanceof Text) {
			return ((Text) value).getText();
		} else if (value instanceof ComposeElement) {
			return ((ComposeElement) value).getText();
		} else if (value instanceof Long) {
			return ((Long) value).toString();
		} else if (value instanceof Integer) {
			return ((Integer) value).toString();
		} else if (value instanceof Double) {
			return ((Double) value).toString();
		} else if (value instanceof Float) {
			return ((Float) value).toString();
		} else if (value instanceof String) {
			return (String) value;
		} else if (value instanceof FormulaCommonError) {
			FormulaCommonError error = (FormulaCommonError) value;
			if (error.getErrorType() == 9) {
				return error.getCommonErrorString();
			}
			return "0";
		} else if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
		}
		return "";
	}

	/**
	 * Linear scan of the sheet's merge list with inclusive bounds; a null list means no merges.
	 */
	public static boolean isMergedCell(Worksheet sheet, int row, int column) {
		Vector<BasicRange> vTmp = sheet.getMergeVector();
		int size = vTmp == null ? 0 : vTmp.size();
		for (int x = 0; x < size; x++) {
			BasicRange range = vTmp.elementAt(x);
			if (row >= range.getStartRow() && row <= range.getEndRow() && column >= range.getStartColumn()
					&& column <= range.getEndColumn()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the formatted text of the anchor (top-left) cell of the first merge that contains
	 * the cell, or "" when the cell is in no merge.
	 */
	private static String getMergedCellText(Worksheet worksheet, int row, int column) {
		Vector<BasicRange> vTmp = worksheet.getMergeVector();
		int size = vTmp == null ? 0 : vTmp.size();
		for (int x = 0; x < size; x++) {
			BasicRange range = vTmp.elementAt(x);
			if (row >= range.getStartRow() && row <= range.getEndRow() && column >= range.getStartColumn()
					&& column <= range.getEndColumn()) {
				return getCellValueText(worksheet, range.getStartRow(), range.getStartColumn());
			}
		}
		return "";
	}

	/**
	 * Non-simple values give ""; simple ones are rendered with the cell's 1048576 attribute
	 * through SheetUtils.
	 */
	private static String getCellValueText(Worksheet worksheet, int row, int col) {
		Object value = worksheet.getCellValue(row, col);
		if (SheetUtils.isSimpleValue(value)) {
			return SheetUtils.toDisplayString(worksheet.getBook(), value, worksheet.getAttribute(row, col, 1048576));
		}
		return "";
	}

	/**
	 * Formula results and errors are resolved before formatting, with errors mapped as in
	 * getCellDisplayText; non-simple values give "".
	 */
	private static String getCellFormattedText(Worksheet worksheet, int row, int column) {
		Object cellValue = worksheet.getCellValue(row, column);
		if (SheetUtils.isSimpleValue(cellValue)) {
			if (cellValue instanceof SheetFormula) {
				cellValue = ((SheetFormula) cellValue).getValue();
			}
			if (cellValue instanceof FormulaCommonError) {
				FormulaCommonError error = (FormulaCommonError) cellValue;
				if (error.getErrorType() == 9) {
					return error.getCommonErrorString();
				}
				return "0";
			}
			return SheetUtils.toDisplayString(worksheet.getBook(), cellValue, worksheet.getAttribute(row, column, 1048576));
		}
		return "";
	}

	/**
	 * Always renders a number with the cell's view attribute. Caption and formula values are
	 * unwrapped, true and false become 1 and 0, and any other non-numeric value, text or errors
	 * included, becomes 0. An empty cell gives "".
	 */
	private static String getCellViewText(Worksheet worksheet, int row, int col) {
		Object value = worksheet.getCellValue(row, col);
		if (value == null) {
			return "";
		}
		if (value instanceof CaptionValue) {
			value = ((CaptionValue) value).getValue();
		}
		if (value instanceof SheetFormula) {
			value = ((SheetFormula) value).getValue();
		}
		// Example: a cell holding "abc" renders as the cell's format applied to 0.
		if (value instanceof Boolean) {
			value = ((Boolean) value).booleanValue() ? 1L : 0L;
		} else if (!(value instanceof Double) && !(value instanceof Long) && !(value instanceof Integer)) {
			value = 0L;
		}
		return SheetUtils.toDisplayString(worksheet.getBook(), value, worksheet.getViewAttribute(row, col));
	}

	/**
	 * Text-like means Text, BasicRange or String after unwrapping a formula; the callers use this
	 * as the text test, so numbers, booleans, errors and empty cells are never counted.
	 */
	private static boolean isNonBlankCell(Worksheet worksheet, int row, int column) {
		Object value = worksheet.getCellValue(row, column);
		if (value instanceof SheetFormula) {
			value = ((SheetFormula) value).getValue();
		}
		return value instanceof Text || value instanceof BasicRange || value instanceof String;
	}

	/**
	 * Gathers positive IDs from the regular sheets first, then from the table sheets, with no
	 * duplicate removal. Returns null, not an empty array, when none qualifies.
	 */
	public static int[] getSheetIds(SpreadsheetBook book) {
		if (book == null)
			return null;

		ArrayList<Integer> tmpArr = new ArrayList<Integer>();
		Vector<Worksheet> sheetVector = book.getSheetVector();

		if (sheetVector != null && sheetVector.size() > 0) {
			for (int i = 0, size = sheetVector.size(); i < size; i++) {
				int id = sheetVector.elementAt(i).getID();
				if (id > 0)
					tmpArr.add(id);
			}
		}

		// Table sheets are included so charts on them are reached by refreshCharts and
		// hasChartInDoors as well.
		Vector<Worksheet> tableSheetVector = book.getTableSheetVector();
		if (tableSheetVector != null && tableSheetVector.size() > 0) {
			for (int i = 0, size = tableSheetVector.size(); i < size; i++) {
				int id = tableSheetVector.elementAt(i).getID();
				if (id > 0)
					tmpArr.add(id);
			}
		}

		// ids stays null when the list is empty, which both scanners treat as a signal to skip the
		// book.
		int[] ids = null;
		int size = tmpArr.size();

		if (size > 0) {
			ids = new int[size];
			for (int i = 0; i < size; i++)
				ids[i] = tmpArr.get(i);
		}

		return ids;
	}

	/**
	 * Returns the categories of the first series whose -180 attribute is 1 as numbers, or the
	 * one-element array {NaN} whenever they are not all numeric or cannot be resolved. Returns
	 * null when no category range is recorded for a live series.
	 */
	public static double[] getNumberArray(DoorsSheet sheet, int chartRow, int seriesCount) {
		int[] types = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, chartRow);
		if (types == null || types.length == 0)
			return new double[] { Double.NaN };
		SeriesSource seriesSourc = null;

		// Series are tried in filtered order and only the first match is used.
		for (int i = 0, length = types.length, type; i < length; i++) {
			type = ChartAttrUtil.readIntAttrStored(sheet, chartRow, 655360, types[i], -180);
			if (type == 1) {
				seriesSourc = ChartDataUtils.getSeriesSourceAt(sheet, chartRow, types[i]);
				break;
			}
		}
		if (seriesSourc == null)
			return new double[] { Double.NaN };

		boolean line = ChartDataUtils.isChartTypeWithLabel(sheet, chartRow);
		boolean ignoreHiddenRowColumn = ((ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197) & 0x01) == 1);

		int datType = AttrUtil.getInt(seriesSourc.getOthers(), 16240);
		// For cached categories, the first string must be numeric; then empty entries become 0.0,
		// and any later unparseable entry turns the whole result into {NaN}. Example: {"1", "",
		// "x"} with seriesCount 3 gives {NaN}; {"1", "", "2"} gives {1.0, 0.0, 2.0}.
		if (datType != Integer.MAX_VALUE && (datType >> 1 & 1) == 0) {
			String[] texts = (String[]) AttrUtil.getObject(seriesSourc.getOthers(), 32759, sheet);
			if (texts != null && texts.length > 0 && isNumericText(texts[0])) {
				int length = Math.min(texts.length, seriesCount);
				double[] result = new double[length];
				for (int i = 0; i < length; i++) {
					if (texts[i] == null || texts[i].length() == 0) {
						result[i] = 0.0;
					} else {
						try {
							result[i] = Double.parseDouble(texts[i]);
						} catch (NumberFormatException e) {
							return new double[] { Double.NaN };
						}
					}
				}
				return result;
			}
			return new double[] { Double.NaN };
		}

		int rowIndex = ChartAttrUtil.readIntSimple(sheet, chartRow, 196608, 16210);
		int columnIndex = AttrUtil.getInt(seriesSourc.getOthers(), 16237);

		// The null results here differ from the {NaN} sentinel: they mean no category range is
		// recorded, not that the data is non-numeric.
		if (rowIndex == -1 || columnIndex == Integer.MAX_VALUE) {
			return null;
		}
		Object[] subRowObject = sheet.getRowObject(rowIndex);

		if (subRowObject == null || columnIndex < 0 || columnIndex >= subRowObject.length || subRowObject[columnIndex] == null) {
			return null;
		}

		MultiRange multiRange = (MultiRange) subRowObject[columnIndex];
		// External ranges and missing sheets give {NaN} rather than cached strings.
		if (isExternalRange(sheet, multiRange) || isSheetMissing(sheet, multiRange)) {
			return new double[] { Double.NaN };
		}
		String bookName2 = multiRange.getBookName();
		if (DoorsRegistry.findBook(bookName2) == null && (multiRange.getFlag() & 0x10000) == 65536) {
			return new double[] { Double.NaN };
		}
		// Any text cell in the visible part of the range, or a two-dimensional area, makes the
		// categories non-numeric.
		if (!isRangeEmpty(sheet, multiRange, seriesCount, ignoreHiddenRowColumn, line)) {
			return new double[] { Double.NaN };
		}
		// Mode 0 reads the cells as numbers with a one-based fallback sequence, capped at 4000 for
		// chart types with labels.
		double[] result = getRangeDoubles(sheet, 0, multiRange, seriesCount, ignoreHiddenRowColumn, false, line);

		String bookName = sheet.getParent().getAuthor();

		String[] stringData = new String[result.length];
		for (int j = 0; j < result.length; j++)
			stringData[j] = String.valueOf(result[j]);

		// The values are written back as strings (1 becomes "1.0") when the range's book differs
		// from the chart book's author; otherwise null is written. This write does not depend on
		// encryption.
		SeriesRangeBuilder.setCellStrings(sheet, seriesSourc, !bookName.equals(bookName2) ? stringData : null);

		return result;
	}

	// true when no text cell lies in the visible part of the range
	private static boolean isRangeEmpty(DoorsSheet sheet, MultiRange multiRange, int count, boolean ignoreHiddenRowColumn, boolean isLimited) {
		// The registry result is dereferenced without a check, so the range's book must be
		// registered; the only caller here ensures that.
		Worksheet worksheet = DoorsRegistry.findBook(multiRange.getBookName()).getDocumentInfo().getSheet(multiRange.getSheetID());

		if ((multiRange.getFlag() & 0x60000) != 0 || multiRange.getSheetID() < 0 || worksheet == null) {
			return false;
		}

		int[] firstRow = multiRange.getStartRows();
		int[] firstColumn = multiRange.getStartColumns();
		int[] lastRow = multiRange.getEndRows();
		int[] lastColumn = multiRange.getEndColumns();

		if (firstRow == null || firstColumn == null || lastRow == null || lastColumn == null) {
			return false;
		}

		int length = firstRow.length;
		int total = 0;

		// Any area wider than one cell in both directions makes the range count as not empty.
		for (int i = 0; i < length; i++) {
			if (lastRow[i] > firstRow[i] && lastColumn[i] > firstColumn[i]) {
				return false;
			}
			total += (lastRow[i] - firstRow[i] + 1) * (lastColumn[i] - firstColumn[i] + 1);
		}

		// The budget of cells to check is the total, capped at 4000 or 32000, and lowered to count
		// only when count is non-negative and below the total. Example: total 50 with count 10
		// checks only the first 10 visible cells.
		int maxCount = isLimited ? 4000 : 32000;
		if (total > maxCount) {
			count = maxCount;
		} else if (count < 0 || total <= count) {
			count = total;
		}

		boolean filteredR = false;
		boolean filteredC;
		try {
			filteredR = worksheet.hasRowColumnHide(true, -1);
			filteredC = worksheet.hasRowColumnHide(false, -1);
		} catch (Exception e) {
			filteredC = false;
		}
		for (int i = 0; i < length; i++) {
			boolean rowWise = firstRow[i] == lastRow[i];
			int r;
			int first;
			int last;
			boolean isHidden;
			if (rowWise) {
				r = firstRow[i];
				first = firstColumn[i];
				last = lastColumn[i];
				isHidden = ignoreHiddenRowColumn && filteredR && worksheet.isRowHide(r);
			} else {
				r = firstColumn[i];
				first = firstRow[i];
				last = lastRow[i];
				isHidden = ignoreHiddenRowColumn && filteredC && worksheet.isColumnHide(r);
			}

			for (int j = first; j <= last; j++) {
				// Setting i to length also ends the outer loop once the budget is spent.
				if (count <= 0) {
					i = length;
					break;
				}
				if (rowWise) {
					if ((!ignoreHiddenRowColumn || !isHidden && (!filteredC || !worksheet.isColumnHide(j))) && isNonBlankCell(worksheet, r, j)) {
						return false;
					}
				} else if ((!ignoreHiddenRowColumn || !isHidden && (!filteredR || !worksheet.isRowHide(j))) && isNonBlankCell(worksheet, j, r)) {
					return false;
				}
				// Hidden cells are skipped without using up the budget, so the budget counts
				// visible cells only.
				if (!ignoreHiddenRowColumn || !isHidden && (rowWise ? !filteredC || !worksheet.isColumnHide(j) : !filteredR || !worksheet.isRowHide(j))) {
					count--;
				}
			}
		}
		return true;
	}

	/**
	 * Converts a cell to a chart number: an empty cell gives NaN and text or other objects give
	 * 0.0. Errors of type 9 give positive infinity, other errors 0.0, and true 1.0 while false
	 * stays 0.0.
	 */
	private static double getCellNumber(Worksheet worksheet, int row, int column) {
		Object valueObject = worksheet.getCellValue(row, column);
		if (valueObject == null) {
			return Double.NaN;
		}
		// Plain numbers are returned before any unwrapping; caption and formula wrappers are
		// resolved only if the first checks miss.
		if (valueObject instanceof Long) {
			return ((Long) valueObject).doubleValue();
		}
		if (valueObject instanceof Integer) {
			return ((Integer) valueObject).doubleValue();
		}
		if (valueObject instanceof Double) {
			return (Double) valueObject;
		}
		if (valueObject instanceof Float) {
			return ((Float) valueObject).doubleValue();
		}
		if (valueObject instanceof CaptionValue) {
			valueObject = ((CaptionValue) valueObject).getValue();
		}
		if (valueObject instanceof SheetFormula) {
			valueObject = ((SheetFormula) valueObject).getValue();
		}
		// An error hidden inside a caption or formula is mapped here, after both wrappers are
		// removed.
		if (valueObject instanceof FormulaCommonError) {
			if (((FormulaCommonError) valueObject).getErrorType() == 9) {
				return Double.POSITIVE_INFINITY;
			}
			return 0.0;
		}
		double result = 0.0;
		if (valueObject instanceof Long) {
			result = ((Long) valueObject).doubleValue();
		} else if (valueObject instanceof Integer) {
			result = ((Integer) valueObject).doubleValue();
		} else if (valueObject instanceof Double) {
			result = (Double) valueObject;
		} else if (valueObject instanceof Float) {
			result = ((Float) valueObject).doubleValue();
		} else if (valueObject instanceof Boolean && (Boolean) valueObject) {
			result = 1.0;
		}
		return result;
	}

	/**
	 * Compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ. The same reference, or
	 * two nulls, counts as equal.
	 */
	public static boolean equalsValues(double[] value1, double[] value2) {
		if (value1 == value2)
			return true;
		if (value1 == null || value2 == null || value1.length != value2.length) {
			return false;
		}
		for (int i = 0; i < value1.length; i++) {
			if (Double.doubleToLongBits(value1[i]) != Double.doubleToLongBits(value2[i]))
				return false;
		}

		return true;
	}

	/**
	 * Elements are compared with equals, and a null element matches only another null.
	 */
	public static boolean equalsStringArray(String[] value1, String[] value2) {
		if (value1 == value2)
			return true;
		if (value1 == null || value2 == null || value1.length != value2.length)
			return false;

		for (int i = 0; i < value1.length; i++) {
			if (value1[i] == null) {
				if (value2[i] != null)
					return false;
			} else if (!value1[i].equals(value2[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Rows are compared with equalsStringArray, so null rows match only null rows.
	 */
	public static boolean equalsStringMatrix(String[][] value1, String[][] value2) {
		if (value1 == value2)
			return true;
		if (value1 == null || value2 == null || value1.length != value2.length)
			return false;

		for (int i = 0; i < value1.length; i++) {
			if (!equalsStringArray(value1[i], value2[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Rows are compared with equalsValues, so NaN entries at the same position match.
	 */
	public static boolean equalsDoubleMatrix(double[][] value1, double[][] value2) {
		if (value1 == value2)
			return true;
		if (value1 == null || value2 == null || value1.length != value2.length)
			return false;

		for (int i = 0; i < value1.length; i++) {
			if (!equalsValues(value1[i], value2[i])) {
				return false;
			}
		}

		return true;
	}

	public static double[] createIndexArray(int count) {
		return createSequence(count, true);
	}

	/**
	 * Returns null for a count of zero or below. Example: count 3 gives {0, 1, 2} with isBase0 and
	 * {1, 2, 3} without.
	 */
	public static double[] createSequence(int count, boolean isBase0) {
		if (count <= 0)
			return null;

		double[] result = new double[count];

		if (isBase0) {
			for (int i = 0; i < count; i++)
				result[i] = i;
		} else {
			for (int i = 0; i < count; i++)
				result[i] = i + 1;
		}

		return result;
	}

	/**
	 * Returns the category values of one series as numbers. A live range is read when the data
	 * type is absent or has bit 1 set and the book is loaded; otherwise cached strings are parsed
	 * by getNumericValues, or 1, 2, 3 and so on are returned.
	 */
	public static double[] getCategoryValues(DoorsSheet sheet, int chartRow, int seriesIndex, int count) {
		SeriesSource seriesSource = ChartDataUtils.getSeriesSourceAt(sheet, chartRow, seriesIndex);
		if (seriesSource == null)
			return null;

		boolean line = ChartDataUtils.isChartTypeWithLabel(sheet, chartRow);
		boolean ignoreHiddenRowColumn = (ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197) & 1) == 1;

		int dataType = AttrUtil.getInt(seriesSource.getOthers(), 16240);
		// Bit 1 set or an absent data type means the categories come from a range, not from cached
		// strings.
		if (dataType == Integer.MAX_VALUE || (dataType >> 1 & 1) != 0) {
			int rowIndex = ChartAttrUtil.readIntSimple(sheet, chartRow, 196608, 16210);
			int columnIndex = AttrUtil.getInt(seriesSource.getOthers(), 16237);
			if (rowIndex == -1 || columnIndex == Integer.MAX_VALUE) {
				return createSequence(count, false);
			}
			Object[] subRowObject = sheet.getRowObject(rowIndex);
			if (subRowObject == null || columnIndex < 0 || columnIndex >= subRowObject.length || subRowObject[columnIndex] == null) {
				return createSequence(count, false);
			}
			MultiRange multiRange = (MultiRange) subRowObject[columnIndex];
			if (!isExternalRange(sheet, multiRange) && !isSheetMissing(sheet, multiRange)) {
				String bookName = multiRange.getBookName();
				// A range in an unloaded book with the 0x10000 flag bit set skips the live read
				// and uses the cached categories.
				if (DoorsRegistry.findBook(bookName) != null || (multiRange.getFlag() & 0x10000) != 65536) {
					double[] result = getRangeDoubles(sheet, 0, multiRange, count, ignoreHiddenRowColumn, false, line);
					String[] stringData = new String[result.length];
					for (int i = 0; i < result.length; i++) {
						stringData[i] = String.valueOf(result[i]);
					}
					if (sheet.getParent().isEncrypted() && !sheet.getParent().getAuthor().equals(bookName)) {
						SeriesRangeBuilder.setCellStrings(sheet, seriesSource, stringData);
					}
					return result;
				}
			}
		}
		// Also reached for external ranges and missing sheets, so stored categories stand in for
		// unreachable cells.
		return getNumericValues(0, sheet, seriesSource, count, false, line);
	}

	/**
	 * Returns category strings for one series: cached strings when bit 1 of the data type is
	 * clear, raw cell text when the range is reachable, cached strings when it is not. The range
	 * read adds its per-cell format flags to viewIndexList.
	 */
	public static String[] getCategoryStrings(DoorsSheet sheet, int chartRow, int seriesIndex, int count, ArrayList<int[]> viewIndexList) {
		AbstractDoorsObject seriesSource = ChartDataUtils.getSeriesSourceAt(sheet, chartRow, seriesIndex);
		if (seriesSource == null)
			return null;

		boolean ignoreHiddenRowColumn = (ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197) & 1) == 1;
		int dataType = AttrUtil.getInt(seriesSource.getOthers(), 16240);
		// The cached array is returned as stored, without padding or trimming to count.
		if (dataType != Integer.MAX_VALUE && (dataType >> 1 & 1) == 0) {
			return (String[]) AttrUtil.getObject(seriesSource.getOthers(), 32759, sheet);
		}
		int rowIndex = ChartAttrUtil.readIntSimple(sheet, chartRow, 196608, 16210);
		int columnIndex = AttrUtil.getInt(seriesSource.getOthers(), 16237);
		if (rowIndex != -1 && columnIndex != Integer.MAX_VALUE) {
			Object[] subRowObject = sheet.getRowObject(rowIndex);
			if (subRowObject != null && columnIndex >= 0 && columnIndex < subRowObject.length && subRowObject[columnIndex] != null) {
				MultiRange multiRange = (MultiRange) subRowObject[columnIndex];
				if (!isExternalRange(sheet, multiRange) && !isSheetMissing(sheet, multiRange)) {
					return getRangeStringsInternal(sheet, multiRange, count, ignoreHiddenRowColumn, false, viewIndexList);
				}
				return (String[]) AttrUtil.getObject(seriesSource.getOthers(), 32759, sheet);
			}
		}
		// With no recorded range, the fallback is 1-based numbers printed as doubles. Example:
		// count 2 gives {"1.0", "2.0"}; a count of zero or below gives an empty array.
		double[] sequence = createSequence(count, false);
		int length = sequence != null ? sequence.length : 0;
		String[] result = new String[length];
		for (int i = 0; i < length; i++) {
			result[i] = String.valueOf(sequence[i]);
		}
		return result;
	}

	/**
	 * Returns the values of one series, from cache when bit 2 of the data type is clear, or else
	 * from the value range found through the 589824 sub-object row. Returns null when no value
	 * range is recorded.
	 */
	public static double[] getSeriesValues(DoorsSheet sheet, int chartRow, int seriesIndex, int count) {
		SeriesSource seriesSource = ChartDataUtils.getSeriesSourceAt(sheet, chartRow, seriesIndex);
		double[] doubles = null;
		if (seriesSource == null)
			return null;

		boolean line = ChartDataUtils.isChartTypeWithLabel(sheet, chartRow);
		boolean ignoreFiltered = (ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197) & 1) == 1;

		int dataType = AttrUtil.getInt(seriesSource.getOthers(), 16240);
		// Cached values are copied and capped, and padded with NaN when absent, by
		// getNumericValues.
		if (dataType != Integer.MAX_VALUE && (dataType >> 2 & 1) == 0) {
			return getNumericValues(1, sheet, seriesSource, count, true, line);
		}

		// This method finds the sub-object row by type, whereas the category and name readers read
		// its index from the chart attribute 16210.
		int rowIndex = ChartAttrUtil.findSubObjectRow(sheet, chartRow, 589824);
		int columnIndex = AttrUtil.getInt(seriesSource.getOthers(), 16238);

		if (rowIndex != -1 && columnIndex != Integer.MAX_VALUE) {
			Object[] values = sheet.getRowObject(rowIndex);
			if (values != null && columnIndex >= 0 && columnIndex < values.length && values[columnIndex] != null) {
				MultiRange multiRange = (MultiRange) values[columnIndex];
				String bookName = multiRange.getBookName();
				if (DoorsRegistry.findBook(bookName) == null && (multiRange.getFlag() & 0x10000) == 65536) {
					return getNumericValues(1, sheet, seriesSource, count, true, line);
				}
				if (isExternalRange(sheet, multiRange)) {
					return getNumericValues(1, sheet, seriesSource, count, true, line);
				}
				// A registered book without the range's sheet gives the single value 1.0.
				if (isSheetMissing(sheet, multiRange)) {
					return new double[] { 1.0 };
				}
				doubles = getRangeDoubles(sheet, 1, multiRange, count, ignoreFiltered, true, line);
				// In an encrypted book, values read from another book's range are cached back
				// under 32760.
				if (sheet.getParent().isEncrypted() && !sheet.getParent().getAuthor().equals(bookName)) {
					SeriesRangeBuilder.setSeriesValues(sheet, seriesSource, 32760, doubles);
				}
			}
		}
		return doubles;
	}

	/**
	 * Returns bubble sizes for one series, from the bubble range (16239) when bit 3 of the data
	 * type is set or the data type is absent, otherwise from the values cached under 32761.
	 */
	public static double[] getBubbleValues(DoorsSheet sheet, int chartRow, int seriesIndex, int count) {
		SeriesSource seriesSource = ChartDataUtils.getSeriesSourceAt(sheet, chartRow, seriesIndex);
		if (seriesSource == null) {
			// With no source, a positive count yields a zero-filled array of that length, since
			// new double arrays start at zero.
			if (count > 0) {
				double[] result = new double[count];
				for (int i = 0; i < count; i += 2) {
					result[i] = 0.0;
				}
				return result;
			}
			return null;
		}
		boolean line = ChartDataUtils.isChartTypeWithLabel(sheet, chartRow);
		boolean ignoreFiltered = (ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197) & 1) == 1;
		int dataType = AttrUtil.getInt(seriesSource.getOthers(), 16240);
		// Bit 3 set or an absent data type means the bubble sizes come from a range; a missing
		// range also yields the zero-filled array.
		if (dataType == Integer.MAX_VALUE || (dataType >> 3 & 1) != 0) {
			int rowIndex = ChartAttrUtil.readIntSimple(sheet, chartRow, 196608, 16210);
			int columnIndex = AttrUtil.getInt(seriesSource.getOthers(), 16239);
			Object[] values;
			if (rowIndex == -1 || columnIndex == Integer.MAX_VALUE || (values = sheet.getRowObject(rowIndex)) == null || columnIndex < 0
					|| columnIndex >= values.length || values[columnIndex] == null) {
				if (count > 0) {
					double[] result = new double[count];
					for (int i = 0; i < count; i += 2) {
						result[i] = 0.0;
					}
					return result;
				}
				return null;
			}
			MultiRange multiRange = (MultiRange) values[columnIndex];
			if (!isExternalRange(sheet, multiRange) && !isSheetMissing(sheet, multiRange)) {
				String bookName = multiRange.getBookName();
				if (DoorsRegistry.findBook(bookName) != null || (multiRange.getFlag() & 0x10000) != 65536) {
					double[] result = getRangeDoubles(sheet, 2, multiRange, count, ignoreFiltered, true, line);
					if (sheet.getParent().isEncrypted() && !sheet.getParent().getAuthor().equals(bookName)) {
						SeriesRangeBuilder.setSeriesValues(sheet, seriesSource, 32761, result);
					}
					return result;
				}
			}
		}
		return getNumericValues(2, sheet, seriesSource, count, true, line);
	}

	// mode 0: categories, 1: values, 2: bubble sizes
	private static double[] getNumericValues(int mode, DoorsSheet sheet, SeriesSource seriesSource, int seriesCount, boolean isBase0, boolean isLimited) {
		// The cap starts at 4000 and becomes 32000 unless isLimited is set.
		int arrayIndex = 4000;
		// Mode 0 parses cached category strings when the first one is numeric; empty or
		// unparseable entries become 0.0 rather than failing. Otherwise a plain sequence is
		// returned. Example: {"2", "", "x"} gives {2.0, 0.0, 0.0}.
		if (mode == 0) {
			String[] string2 = (String[]) AttrUtil.getObject(seriesSource.getOthers(), 32759, sheet);
			if (string2 != null && string2.length > 0 && isNumericText(string2[0])) {
				if (!isLimited) {
					arrayIndex = 32000;
				}
				if (string2.length <= arrayIndex)
					arrayIndex = string2.length;

				int length = Math.min(string2.length, arrayIndex);
				double[] result = new double[arrayIndex];
				for (int i = 0; i < length; i++) {
					if (string2[i] == null || string2[i].length() == 0) {
						result[i] = 0.0;
					} else {
						try {
							result[i] = Double.parseDouble(string2[i]);
						} catch (NumberFormatException e) {
							result[i] = 0.0;
						}
					}
				}

				for (int i = length; i < arrayIndex; i++) {
					result[i] = Double.NaN;
				}

				return result;
			}
			return createSequence(seriesCount, isBase0);
		}
		// Mode 1 reads cached values under 32760; any other mode reads cached bubble sizes under
		// 32761.
		boolean withValue = mode == 1;
		short[] others = seriesSource.getOthers();
		double[] values = (double[]) (withValue ? AttrUtil.getObject(others, 32760, sheet)
				: AttrUtil.getObject(others, 32761, sheet));

		// With nothing cached, seriesCount -1 gives null; otherwise an array of that length holds
		// NaN when isLimited is set and 1.0 when it is not.
		if (values == null) {
			if (seriesCount == -1)
				return null;
			double[] results = new double[seriesCount];
			for (int i = 0; i < seriesCount; i++) {
				results[i] = isLimited ? Double.NaN : 1.0;
			}
			return results;
		}
		// The cached array is copied into a new array no longer than the cap. Example: 40000
		// cached values with isLimited off give the first 32000.
		if (!isLimited) {
			arrayIndex = 32000;
		}
		if (values.length <= arrayIndex)
			arrayIndex = values.length;

		int length = Math.min(values.length, arrayIndex);
		double[] arrays = new double[arrayIndex];
		System.arraycopy(values, 0, arrays, 0, length);
		for (int i = length; i < arrayIndex; i++) {
			arrays[i] = Double.NaN;
		}

		return arrays;
	}

	public static String[] getSeriesTextValues(DoorsSheet sheet, int chartRow, int seriesIndex, int count, ArrayList<int[]> viewIndexList) {
		return getSeriesStrings(false, sheet, chartRow, seriesIndex, count, viewIndexList);
	}

	public static String[] getSeriesDisplayStrings(DoorsSheet sheet, int chartRow, int seriesIndex, int count, ArrayList<int[]> viewIndexList) {
		return getSeriesStrings(true, sheet, chartRow, seriesIndex, count, viewIndexList);
	}

	/**
	 * Returns one series' points as strings; isViewValue chooses formatted value text (bit 2, key
	 * 16238, cache 32760) or category text (bit 1, key 16237, cache 32759). Cached arrays are cut
	 * or padded with "" to count, and a negative count keeps the cached length. Returns null when
	 * neither cache nor range can be used.
	 */
	private static String[] getSeriesStrings(boolean isViewValue, DoorsSheet sheet, int chartRow, int seriesIndex, int count, ArrayList<int[]> viewIndexList) {
		AbstractDoorsObject seriesSource = ChartDataUtils.getSeriesSourceAt(sheet, chartRow, seriesIndex);

		if (seriesSource == null)
			return null;

		int value = ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197);
		boolean ignoreFilter = (value & 0x01) == 1;

		int dataType = AttrUtil.getInt(seriesSource.getOthers(), 16240);
		// isStringType is true when the data type is present and the chosen bit is clear, meaning
		// the data is cached rather than ranged.
		boolean isStringType = !(dataType == Integer.MAX_VALUE
				|| (isViewValue ? (dataType >> 2 & 1) != 0 : (dataType >> 1 & 1) != 0));

		if (isStringType) {
			short[] array = seriesSource.getOthers();
			// Cached numbers are rendered with the default font and NumberFormatter's settings,
			// not with any cell's format.
			if (isViewValue) {
				double[] values = (double[]) AttrUtil.getObject(array, 32760, sheet);
				if (values != null) {
					EIOCmpstFont font = NumberFormatter.getDefaultFont();
					CharAttrs renderer = SheetUtils.getCleanView();
					if (count < 0)
						count = values.length;
					int length = Math.min(values.length, count);
					String[] tempValues = new String[count];
					for (int i = 0; i < length; i++) {
						tempValues[i] = NumberFormatter.createRenderer(0, values[i], null, font, renderer, 5000, false).getText();
					}
					for (int i = length; i < count; i++) {
						tempValues[i] = "";
					}
					return tempValues;
				}
			} else {
				String[] values = (String[]) AttrUtil.getObject(array, 32759, sheet);
				if (values != null) {
					if (count < 0)
						count = values.length;
					int length = Math.min(values.length, count);
					String[] tempValues = new String[count];
					for (int i = 0; i < length; i++) {
						tempValues[i] = values[i];
					}
					for (int i = length; i < count; i++) {
						tempValues[i] = "";
					}
					return tempValues;
				}
			}
		} else {
			int rowIndex = ChartAttrUtil.readIntSimple(sheet, chartRow, 196608, 16210);
			short[] array2 = seriesSource.getOthers();
			int columnIndex;
			// The view path reads the value range, the text path the category range, from the same
			// sub-object row.
			if (isViewValue) {
				columnIndex = AttrUtil.getInt(array2, 16238);
			} else {
				columnIndex = AttrUtil.getInt(array2, 16237);
			}
			if (rowIndex != -1 && columnIndex != Integer.MAX_VALUE) {
				Object[] values = sheet.getRowObject(rowIndex);
				if (values == null || columnIndex < 0 || columnIndex >= values.length || values[columnIndex] == null) {
					return null;
				}
				DoorsWorkbook workbook = DoorsRegistry.findBook(((MultiRange) values[columnIndex]).getBookName());
				// A registered book without the range's sheet gives the single string "1".
				if (workbook != null && workbook.getSheet(((MultiRange) values[columnIndex]).getSheetID()) == null) {
					return new String[] { "1" };
				}

				// An unloaded book with the 0x10000 flag bit set falls back to the cached data; if
				// that is absent too, the live range read below is attempted.
				if (workbook == null && (((MultiRange) values[columnIndex]).getFlag() & 0x10000) == 65536) {
					short[] array = seriesSource.getOthers();
					if (isViewValue) {
						double[] storedValues = (double[]) AttrUtil.getObject(array, 32760, sheet);
						if (storedValues != null) {
							EIOCmpstFont font = NumberFormatter.getDefaultFont();
							CharAttrs renderer = SheetUtils.getCleanView();
							if (count < 0)
								count = storedValues.length;
							int length = Math.min(storedValues.length, count);
							String[] tempValues = new String[count];
							for (int i = 0; i < length; i++) {
								tempValues[i] = NumberFormatter.createRenderer(0, storedValues[i], null, font, renderer, 5000, false).getText();
							}
							for (int i = length; i < count; i++) {
								tempValues[i] = "";
							}
							return tempValues;
						}
					} else {
						String[] storedValues = (String[]) AttrUtil.getObject(array, 32759, sheet);
						if (storedValues != null) {
							if (count < 0)
								count = storedValues.length;
							int length = Math.min(storedValues.length, count);
							String[] tempValues = new String[count];
							for (int i = 0; i < length; i++) {
								tempValues[i] = storedValues[i];
							}
							for (int i = length; i < count; i++) {
								tempValues[i] = "";
							}
							return tempValues;
						}
					}
				}

				if (values != null && values[columnIndex] != null) {
					if (isViewValue) {
						return getRangeDisplayStrings(sheet, (MultiRange) values[columnIndex], count, ignoreFilter, viewIndexList);
					}
					return getRangeStrings(sheet, (MultiRange) values[columnIndex], count, ignoreFilter, viewIndexList);
				}
			}
		}
		return null;
	}

	/**
	 * Reads category text formatted by each cell's number format. Hidden cells are skipped when
	 * ignoreFiltered is set and take no slot, and unused slots are padded with "". Per-cell flags
	 * go to viewIndexList: bit 0 marks a view attribute with a nonzero category, and bit 1 marks a
	 * red-negative format.
	 */
	private static String[] getRangeStrings(DoorsSheet chart, MultiRange multiRange, int seriesCount, boolean ignoreFiltered, ArrayList<int[]> viewIndexList) {
		String bookName = multiRange.getBookName();
		if (bookName == null || bookName.length() == 0 || DoorsRegistry.findBook(bookName) == null) {
			return null;
		}
		SpreadsheetBook book = DoorsRegistry.findBook(bookName).getDocumentInfo();
		if (book == null) {
			return null;
		}
		if ((multiRange.getFlag() & 0x60000) == 0 && multiRange.getSheetID() >= 0) {
			Worksheet worksheet = book.getSheet(multiRange.getSheetID());
			if (worksheet != null) {
				int[] firstRow = multiRange.getStartRows();
				int[] firstColumn = multiRange.getStartColumns();
				int[] lastRow = multiRange.getEndRows();
				int[] lastColumn = multiRange.getEndColumns();

				if (firstRow == null || firstColumn == null || lastRow == null || lastColumn == null) {
					return null;
				}

				int length = firstRow.length;
				int total = 0;
				// Any two-dimensional area returns 1, 2, 3 and so on as strings, with all flags
				// zero. A negative seriesCount is first replaced by the range's full cell count.
				for (int i = 0; i < length; i++) {
					if (lastRow[i] > firstRow[i] && lastColumn[i] > firstColumn[i]) {
						if (seriesCount < 0)
							seriesCount = getRangePointCount(chart, multiRange, false);
						String[] result = new String[seriesCount];
						int[] viewIndex = new int[seriesCount];
						for (int j = 0; j < seriesCount; j++) {
							result[j] = String.valueOf(j + 1);
						}
						if (viewIndexList != null) {
							viewIndexList.add(viewIndex);
						}
						return result;
					}
					total += (lastRow[i] - firstRow[i] + 1) * (lastColumn[i] - firstColumn[i] + 1);
				}
				// A non-negative seriesCount sets the result length outright, so it can cut the
				// range short or leave padded slots.
				if (seriesCount >= 0) {
					total = seriesCount;
				}
				String[] result = new String[total];
				int[] viewIndex = new int[total];

				boolean filteredR = false;
				boolean filteredC;
				try {
					filteredR = worksheet.hasRowColumnHide(true, -1);
					filteredC = worksheet.hasRowColumnHide(false, -1);
				} catch (Exception e) {
					filteredC = false;
				}
				// c is the next free slot and only moves on for cells that are actually read.
				int c = 0;
				for (int i = 0; i < length; i++) {
					boolean rowWise = firstRow[i] == lastRow[i];
					int r;
					int first;
					int last;
					boolean isHidden;
					if (rowWise) {
						r = firstRow[i];
						first = firstColumn[i];
						last = lastColumn[i];
						isHidden = ignoreFiltered && filteredR && worksheet.isRowHide(r);
					} else {
						r = firstColumn[i];
						first = firstRow[i];
						last = lastRow[i];
						isHidden = ignoreFiltered && filteredC && worksheet.isColumnHide(r);
					}
					for (int j = first; j <= last; j++) {
						if (c >= total) {
							i = length;
							break;
						}

						// Single-row areas run along columns; every other area runs down the rows
						// of its first column.
						if (rowWise) {
							if (ignoreFiltered && (isHidden || (filteredC && worksheet.isColumnHide(j)))) {
								continue;
							}
							result[c] = getCellValueText(worksheet, r, j);
							DCellAttr viewAttribute = worksheet.getViewAttribute(r, j);
							// The flags are set per slot, so viewIndex lines up with result entry
							// for entry.
							if (viewAttribute != null && viewAttribute.getCategory() != 0) {
								viewIndex[c] |= 0x01;
								if (AppUtil.isRedNegativeFormat(viewAttribute.getFormat())) {
									viewIndex[c] |= 2;
								}
							}
						} else {
							if (ignoreFiltered && (isHidden || (filteredR && worksheet.isRowHide(j)))) {
								continue;
							}
							result[c] = getCellValueText(worksheet, j, r);
							DCellAttr viewAttribute = worksheet.getViewAttribute(j, r);
							if (viewAttribute != null && viewAttribute.getCategory() != 0) {
								viewIndex[c] |= 0x01;
								if (AppUtil.isRedNegativeFormat(viewAttribute.getFormat())) {
									viewIndex[c] |= 2;
								}
							}
						}
						c++;
					}
				}
				// Slots left over after hidden cells or short ranges are filled with "" so no
				// entry stays null.
				for (; c < total; c++) {
					result[c] = "";
				}
				if (viewIndexList != null) {
					viewIndexList.add(viewIndex);
				}

				return result;
			}
		}
		// A flagged, negative or missing sheet gives "1" followed by "" entries, with at least one
		// entry.
		if (seriesCount <= 0) {
			seriesCount = 1;
		}
		String[] result = new String[seriesCount];
		result[0] = "1";
		for (int i = 1; i < seriesCount; i++) {
			result[i] = "";
		}
		return result;
	}

	private static String[] getRangeDisplayStrings(DoorsSheet sheet, MultiRange multiRange, int seriesCount, boolean ignoreFiltered, ArrayList<int[]> viewIndexList) {
		return getRangeStringsInternal(sheet, multiRange, seriesCount, ignoreFiltered, true, viewIndexList);
	}

	/**
	 * Like getRangeStrings but with no two-dimensional fallback: each area runs along its first
	 * row or first column. Cells go through getCellViewText, which turns text into a formatted 0,
	 * or through getCellText for raw text.
	 */
	private static String[] getRangeStringsInternal(DoorsSheet sheet, MultiRange multiRange, int seriesCount, boolean ignoreFiltered, boolean isViewValue, ArrayList<int[]> viewIndexList) {
		String bookName = multiRange.getBookName();
		if (bookName == null || bookName.length() == 0 || DoorsRegistry.findBook(bookName) == null) {
			return null;
		}
		SpreadsheetBook book = DoorsRegistry.findBook(bookName).getDocumentInfo();
		if (book == null) {
			return null;
		}
		if ((multiRange.getFlag() & 0x60000) == 0 && multiRange.getSheetID() >= 0) {
			Worksheet worksheet = book.getSheet(multiRange.getSheetID());
			if (worksheet != null) {
				int[] firstRow = multiRange.getStartRows();
				int[] firstColumn = multiRange.getStartColumns();
				int[] lastRow = multiRange.getEndRows();
				int[] lastColumn = multiRange.getEndColumns();

				if (firstRow == null || firstColumn == null || lastRow == null || lastColumn == null) {
					return null;
				}

				int length = firstRow.length;
				int total = 0;
				// total is the full cell count of all areas, replaced by seriesCount when that is
				// non-negative.
				for (int i = 0; i < length; i++) {
					total += (lastRow[i] - firstRow[i] + 1) * (lastColumn[i] - firstColumn[i] + 1);
				}
				if (seriesCount >= 0) {
					total = seriesCount;
				}
				String[] result = new String[total];
				int[] viewIndex = new int[total];

				boolean filteredR = false;
				boolean filteredC;
				try {
					filteredR = worksheet.hasRowColumnHide(true, -1);
					filteredC = worksheet.hasRowColumnHide(false, -1);
				} catch (Exception e) {
					filteredC = false;
				}
				int c = 0;
				for (int i = 0; i < length; i++) {
					boolean rowWise = firstRow[i] == lastRow[i];
					int r;
					int first;
					int last;
					boolean isHidden;
					if (rowWise) {
						r = firstRow[i];
						first = firstColumn[i];
						last = lastColumn[i];
						isHidden = ignoreFiltered && filteredR && worksheet.isRowHide(r);
					} else {
						r = firstColumn[i];
						first = firstRow[i];
						last = lastRow[i];
						isHidden = ignoreFiltered && filteredC && worksheet.isColumnHide(r);
					}
					for (int j = first; j <= last; j++) {
						if (c >= total) {
							i = length;
							break;
						}

						if (rowWise) {
							if (ignoreFiltered && (isHidden || (filteredC && worksheet.isColumnHide(j)))) {
								continue;
							}
							// The view path always produces a formatted number, while the raw path
							// gives "" for errors and booleans.
							result[c] = isViewValue ? getCellViewText(worksheet, r, j) : getCellText(worksheet, r, j);
							DCellAttr viewAttribute = worksheet.getViewAttribute(r, j);
							if (viewAttribute != null && viewAttribute.getCategory() != 0) {
								viewIndex[c] |= 0x01;
								if (AppUtil.isRedNegativeFormat(viewAttribute.getFormat())) {
									viewIndex[c] |= 2;
								}
							}
						} else {
							if (ignoreFiltered && (isHidden || (filteredR && worksheet.isRowHide(j)))) {
								continue;
							}
							result[c] = isViewValue ? getCellViewText(worksheet, j, r) : getCellText(worksheet, j, r);
							DCellAttr viewAttribute = worksheet.getViewAttribute(j, r);
							if (viewAttribute != null && viewAttribute.getCategory() != 0) {
								viewIndex[c] |= 0x01;
								if (AppUtil.isRedNegativeFormat(viewAttribute.getFormat())) {
									viewIndex[c] |= 2;
								}
							}
						}
						c++;
					}
				}
				for (; c < total; c++) {
					result[c] = "";
				}
				if (viewIndexList != null) {
					viewIndexList.add(viewIndex);
				}

				return result;
			}
		}
		if (seriesCount <= 0) {
			seriesCount = 1;
		}
		String[] result = new String[seriesCount];
		result[0] = "1";
		for (int i = 1; i < seriesCount; i++) {
			result[i] = "";
		}
		return result;
	}

	/**
	 * Accepts whatever Double.parseDouble accepts, including surrounding whitespace, exponents
	 * like "1e3", "NaN", "Infinity" and a trailing type suffix such as "2.5d"; null and "" are not
	 * numeric.
	 */
	public static boolean isNumericText(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Per-series form of the category text test. Cached strings, external ranges, missing sheets
	 * and unloaded books flagged 0x10000 are judged by isTextSeries; a reachable range is scanned
	 * cell by cell.
	 */
	public static boolean hasNonNumericSeries(DoorsSheet sheet, int chartRow, int seriesIndex, int seriesCount) {
		SeriesSource seriesSource = ChartDataUtils.getSeriesSourceAt(sheet, chartRow, seriesIndex);
		if (seriesSource == null)
			return false;
		boolean line = ChartDataUtils.isChartTypeWithLabel(sheet, chartRow);
		boolean ignoreHiddenRowColumn = ((ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197) & 0x01) == 1);

		int datType = AttrUtil.getInt(seriesSource.getOthers(), 16240);
		if (datType != Integer.MAX_VALUE && (datType >> 1 & 1) == 0) {
			return isTextSeries(sheet, seriesSource);
		}
		int rowIndex = ChartAttrUtil.readIntSimple(sheet, chartRow, 196608, 16210);
		int columnIndex = AttrUtil.getInt(seriesSource.getOthers(), 16237);

		if (rowIndex == -1 || columnIndex == Integer.MAX_VALUE) {
			return false;
		}
		Object[] subRowObject = sheet.getRowObject(rowIndex);

		if (subRowObject == null || columnIndex < 0 || columnIndex >= subRowObject.length || subRowObject[columnIndex] == null) {
			return false;
		}

		MultiRange multiRange = (MultiRange) subRowObject[columnIndex];
		if (isExternalRange(sheet, multiRange) || isSheetMissing(sheet, multiRange)) {
			return isTextSeries(sheet, seriesSource);
		}
		// Checked after the external test, so this branch only decides ranges whose book has no
		// registry entry when it is reached.
		if (DoorsRegistry.findBook(multiRange.getBookName()) == null && (multiRange.getFlag() & 0x10000) == 65536) {
			return isTextSeries(sheet, seriesSource);
		}
		return hasNonNumericSeriesRange(sheet, 0, multiRange, seriesCount, ignoreHiddenRowColumn, line);
	}

	// mode 0 rejects two-dimensional blocks; true when a text cell is found
	public static boolean hasNonNumericSeriesRange(DoorsSheet sheet, int mode, MultiRange multiRange, int seriesCount, boolean ignoreHiddenRowColumn, boolean isLimited) {
		// The registry result is dereferenced directly, so the range's book must be registered
		// before this call.
		boolean isCategory = mode == 0;
		Worksheet worksheet = DoorsRegistry.findBook(multiRange.getBookName()).getDocumentInfo().getSheet(multiRange.getSheetID());
		if ((multiRange.getFlag() & 0x60000) != 0 || multiRange.getSheetID() < 0 || worksheet == null) {
			return false;
		}

		int[] firstRow = multiRange.getStartRows();
		int[] firstColumn = multiRange.getStartColumns();
		int[] lastRow = multiRange.getEndRows();
		int[] lastColumn = multiRange.getEndColumns();

		if (firstRow == null || firstColumn == null || lastRow == null || lastColumn == null) {
			return false;
		}

		int length = firstRow.length;
		int total = 0;

		for (int i = 0; i < length; i++) {
			if (isCategory && (lastRow[i] > firstRow[i] && lastColumn[i] > firstColumn[i])) {
				return false;
			}
			total += (lastRow[i] - firstRow[i] + 1) * (lastColumn[i] - firstColumn[i] + 1);
		}

		// The scan budget is the cell total capped at 4000 or 32000, and lowered to seriesCount
		// when that is non-negative and smaller. Example: a 100-cell range with seriesCount 20
		// checks the first 20 visible cells.
		int maxCount = isLimited ? 4000 : 32000;
		if (total > maxCount) {
			total = maxCount;
		} else if (seriesCount >= 0 && total > seriesCount) {
			total = seriesCount;
		}

		boolean filteredR = false;
		boolean filteredC;
		try {
			filteredR = worksheet.hasRowColumnHide(true, -1);
			filteredC = worksheet.hasRowColumnHide(false, -1);
		} catch (Exception e) {
			filteredC = false;
		}
		for (int i = 0; i < length; i++) {
			boolean rowWise = firstRow[i] == lastRow[i];
			int r;
			int first;
			int last;
			boolean isHidden;
			if (rowWise) {
				r = firstRow[i];
				first = firstColumn[i];
				last = lastColumn[i];
				isHidden = ignoreHiddenRowColumn && filteredR && worksheet.isRowHide(r);
			} else {
				r = firstColumn[i];
				first = firstRow[i];
				last = lastRow[i];
				isHidden = ignoreHiddenRowColumn && filteredC && worksheet.isColumnHide(r);
			}

			// Once the budget reaches zero both loops end and the range counts as having no text;
			// hidden cells do not use up the budget.
			for (int j = first; j <= last; j++) {
				if (total <= 0) {
					i = length;
					break;
				}
				if (rowWise) {
					if ((!ignoreHiddenRowColumn || !isHidden && (!filteredC || !worksheet.isColumnHide(j))) && isNonBlankCell(worksheet, r, j)) {
						return true;
					}
				} else if ((!ignoreHiddenRowColumn || !isHidden && (!filteredR || !worksheet.isRowHide(j))) && isNonBlankCell(worksheet, j, r)) {
					return true;
				}
				if (!ignoreHiddenRowColumn || !isHidden && (rowWise ? !filteredC || !worksheet.isColumnHide(j) : !filteredR || !worksheet.isRowHide(j))) {
					total--;
				}
			}
		}
		return false;
	}

	/**
	 * Raw display text of the matching series' category labels, with invert off.
	 */
	public static String[][] getLabelMatrix(DoorsSheet sheet, int chartRow, int count) {
		return getLabelMatrixInternal(false, sheet, chartRow, count);
	}

	/**
	 * Formatted and space-trimmed category labels, with invert off.
	 */
	public static String[][] getLabelMatrixChecked(DoorsSheet sheet, int chartRow, int count) {
		return getLabelMatrixInternal(true, sheet, chartRow, count);
	}

	private static String[][] getLabelMatrixInternal(boolean isViewValue, DoorsSheet sheet, int chartRow, int seriesCount) {
		return buildLabelMatrix(isViewValue, sheet, chartRow, seriesCount, false);
	}

	/**
	 * Raw display text; invert selects the first group whose first series has a -180 attribute
	 * other than 1.
	 */
	public static String[][] getLabelMatrixFlagged(DoorsSheet sheet, int chartRow, int seriesCount, boolean invert) {
		return buildLabelMatrix(false, sheet, chartRow, seriesCount, invert);
	}

	/**
	 * Formatted, trimmed text with the invert choice.
	 */
	public static String[][] getFormattedLabelMatrixFlagged(DoorsSheet sheet, int chartRow, int seriesCount, boolean invert) {
		return buildLabelMatrix(true, sheet, chartRow, seriesCount, invert);
	}

	/**
	 * Builds the category label matrix from the first series group whose first series matches the
	 * -180 test. It uses cached strings, a single merged cell, or a scan of the whole range. Raw
	 * results from another book are cached back in encrypted books, and rows that are entirely
	 * empty are dropped.
	 */
	private static String[][] buildLabelMatrix(boolean format, DoorsSheet sheet, int chartRow, int seriesCount, boolean invert) {
		int[] types = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, chartRow);
		if (types == null || types.length == 0)
			return null;

		SeriesSource seriesSourc = null;
		// Groups are numbered from 0 up to the next series value, and groups with no filtered
		// series are skipped.
		int sequenceCount = ChartAttrUtil.getNextSeriesValue(sheet, chartRow);

		for (int i = 0; i < sequenceCount; i++) {
			int[] seriesType = ChartDataUtils.getSeriesIndicesOfGroupFiltered(sheet, chartRow, i, false);
			if (seriesType == null || seriesType.length == 0) {
				continue;
			}
			int hidden = ChartAttrUtil.readIntAttrStored(sheet, chartRow, 655360, seriesType[0], -180);
			boolean isHidden = hidden == 1;
			if (isHidden && !invert || !isHidden && invert) {
				seriesSourc = ChartDataUtils.getSeriesSourceAt(sheet, chartRow, seriesType[0]);
				break;
			}
		}

		if (seriesSourc == null) {
			return null;
		}

		boolean ignoreHiddenRowColumn = (ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197) & 1) == 1;

		int dataType = AttrUtil.getInt(seriesSourc.getOthers(), 16240);
		// Cached category strings go through getLabelTable, which strips quotes and pads or
		// numbers the labels.
		if (dataType != Integer.MAX_VALUE && (dataType >> 1 & 1) == 0) {
			return getLabelTable(format, sheet, seriesSourc, seriesCount);
		}

		int rowIndex = ChartAttrUtil.readIntSimple(sheet, chartRow, 196608, 16210);
		int columnIndex = AttrUtil.getInt(seriesSourc.getOthers(), 16237);
		// Bit 8 of the chart flag chooses column-series layout, both for the merged-cell check and
		// for the matrix shape.
		boolean isColumnSeries = ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrStoredFlag(sheet, chartRow, 196608, -197), 8);

		String[][] data = null;

		if (rowIndex != -1 && columnIndex != Integer.MAX_VALUE) {
			Object[] subRowObject = sheet.getRowObject(rowIndex);
			if (subRowObject != null && columnIndex >= 0 && columnIndex < subRowObject.length && subRowObject[columnIndex] != null) {
				MultiRange multiRange = (MultiRange) subRowObject[columnIndex];
				if (isExternalRange(sheet, multiRange) || isSheetMissing(sheet, multiRange)) {
					return getLabelTable(format, sheet, seriesSourc, seriesCount);
				}
				int endIndex;
				int startIndex;
				if (isColumnSeries) {
					endIndex = multiRange.getEndColumns()[0];
					startIndex = multiRange.getStartColumns()[0];
				} else {
					endIndex = multiRange.getEndRows()[0];
					startIndex = multiRange.getStartRows()[0];
				}

				// A first area one cell long along the series axis whose top-left cell is merged
				// gives a 1-by-1 matrix holding the merge anchor's text.
				if ((endIndex - startIndex) == 0) {
					int startRow = multiRange.getStartRows()[0];
					int startColumn = multiRange.getStartColumns()[0];
					String bookName2 = multiRange.getBookName();
					SpreadsheetBook book;
					if (bookName2 == null || bookName2.length() == 0 || DoorsRegistry.findBook(bookName2) == null
							|| (book = DoorsRegistry.findBook(bookName2).getDocumentInfo()) == null) {
						return null;
					}
					Worksheet worksheet;
					if ((multiRange.getFlag() & 0x60000) != 0 || multiRange.getSheetID() < 0
							|| (worksheet = book.getSheet(multiRange.getSheetID())) == null) {
						// A flagged, negative or missing sheet gives the placeholder {{"1"}},
						// while an unloaded book gives null.
						return new String[][] { { "1" } };
					}
					if (isMergedCell(worksheet, startRow, startColumn)) {
						BasicRange mergeCell = worksheet.getMergeCell(startRow, startColumn);
						int mergeRow = mergeCell.getStartRow();
						int mergeColumn = mergeCell.getStartColumn();
						return new String[][] { { format ? trimTrailingSpaces(getCellFormattedText(worksheet, mergeRow, mergeColumn))
								: getCellDisplayText(worksheet, mergeRow, mergeColumn) } };
					}
				}

				// In formatted mode count is -1, so the matrix takes the range's own width and is
				// not padded to seriesCount.
				data = getRangeLabelMatrix(sheet, format, multiRange, format ? -1 : seriesCount, ignoreHiddenRowColumn, isColumnSeries);

				if (data != null) {
					int dataLength = data.length;
					// Raw labels are flattened row by row into one array, which works because the
					// matrix rows share one length, before the encrypted-book write.
					if (!format && dataLength > 0 && data[0] != null && data[0].length > 0) {
						String[] ydrArray = new String[data[0].length * dataLength];
						int index = 0;
						for (int i = 0; i < dataLength; i++) {
							int yLen = data[i].length;
							for (int y = 0; y < yLen; y++) {
								ydrArray[index++] = data[i][y];
							}
						}
						if (sheet.getParent().isEncrypted()) {
							String bookName = multiRange.getBookName();
							SeriesRangeBuilder.setCellStrings(sheet, seriesSourc,
									sheet.getParent().getAuthor().equals(bookName) ? null : ydrArray);
						}
					}
					// Rows left null by hidden lines, or filled only with null or "" entries, are
					// removed. Example: three rows whose middle row is all "" give a two-row
					// result; when every row is empty the result is null.
					if (data.length > 1 && data[0] != null) {
						int xLength = data.length;
						int yLength = data[0].length;
						boolean[] noUse = new boolean[xLength];
						int newLength = xLength;
						for (int x = 0; x < xLength; x++) {
							if (data[x] == null) {
								noUse[x] = true;
							} else {
								int count = 0;
								for (int y = 0; y < yLength; y++) {
									String string = data[x][y];
									if (string == null || string.length() == 0) {
										count++;
									}
								}
								if (count == yLength) {
									newLength--;
									noUse[x] = true;
								}
							}
						}
						if (newLength < 1) {
							return null;
						}
						String[][] res = new String[newLength][yLength];
						int index = 0;
						for (int x = 0; x < xLength; x++) {
							if (noUse[x])
								continue;
							for (int y = 0; y < yLength; y++) {
								res[index][y] = data[x][y];
							}
							index++;
						}
						return res;
					}
					return data;
				}
			}
		}

		// Without a resolvable range, raw mode numbers the labels 1 to seriesCount in one row;
		// formatted mode returns null.
		if (seriesCount > 0 && !format) {
			data = new String[1][seriesCount];
			for (int i = 0; i < seriesCount; i++) {
				data[0][i] = String.valueOf(i + 1);
			}
		}
		return data;
	}

	/**
	 * Builds the label matrix for a range: each line of the result is one row or column of labels.
	 * Lines are filled from the last row or column backwards, and hidden lines are skipped,
	 * leaving null rows at the end. Formatted text is trimmed of trailing spaces, but an all-space
	 * cell stays as " " so it is not mistaken for empty.
	 */
	private static String[][] getRangeLabelMatrix(DoorsSheet sheet, boolean format, MultiRange multiRange, int count, boolean ignoreHidden, boolean isColumnSeries) {
		String bookName = multiRange.getBookName();
		if (bookName == null || bookName.length() == 0 || DoorsRegistry.findBook(bookName) == null) {
			return null;
		}
		SpreadsheetBook book = DoorsRegistry.findBook(bookName).getDocumentInfo();
		if (book == null) {
			return null;
		}
		if ((multiRange.getFlag() & 0x60000) != 0 || multiRange.getSheetID() < 0) {
			// Flagged or negative sheet IDs and missing sheets give {{"1"}}; an unloaded book
			// gives null.
			return new String[][] { { "1" } };
		}
		Worksheet worksheet = book.getSheet(multiRange.getSheetID());
		if (worksheet == null) {
			return new String[][] { { "1" } };
		}
		int[] firstRow = multiRange.getStartRows();
		int[] firstColumn = multiRange.getStartColumns();
		int[] lastRow = multiRange.getEndRows();
		int[] lastColumn = multiRange.getEndColumns();
		if (firstRow == null || firstColumn == null || lastRow == null || lastColumn == null) {
			return null;
		}
		boolean filteredR = false;
		boolean filteredC;
		try {
			filteredR = worksheet.hasRowColumnHide(true, -1);
			filteredC = worksheet.hasRowColumnHide(false, -1);
		} catch (Exception e) {
			filteredC = false;
		}
		// A single area is handled by shape; several areas are joined side by side along the label
		// axis further down.
		if (firstRow.length == 1) {
			if (isColumnSeries) {
				if (firstColumn[0] == lastColumn[0]) {
					int rowCount = lastRow[0] - firstRow[0] + 1;
					boolean hideY = ignoreHidden && filteredC && worksheet.isColumnHide(firstColumn[0]);
					if (ignoreHidden && hideY) {
						return null;
					}
					if (count < 0 || count < rowCount) {
						count = rowCount;
					}
					// A one-column area gives one line, widened to count when count is larger.
					// Example: A1:A5 with A3 hidden and hiding on fills slots 0 to 3 and leaves
					// slot 4 null.
					String[][] result = new String[1][count];
					int index = 0;
					for (int row = firstRow[0]; row <= lastRow[0] && index < count; row++) {
						if (!ignoreHidden || !filteredR || !worksheet.isRowHide(row)) {
							if (format) {
								String text = getCellFormattedText(worksheet, row, firstColumn[0]);
								// Trimming can turn "  " into "", so the check restores a single
								// space whenever the original text was not empty.
								result[0][index] = trimTrailingSpaces(text);
								if (result[0][index].length() == 0 && text.length() > 0) {
									result[0][index] = " ";
								}
							} else {
								result[0][index] = getCellDisplayText(worksheet, row, firstColumn[0]);
							}
							index++;
						}
					}
					return result;
				}
				// A multi-column area in column-series layout gives one line per row, starting
				// with the bottom row, each as wide as the area or count.
				int rowCount = lastRow[0] - firstRow[0] + 1;
				int columnCount = lastColumn[0] - firstColumn[0] + 1;
				if (count >= 0 && count >= columnCount) {
					columnCount = count;
				}
				String[][] result = new String[rowCount][columnCount];
				int line = 0;
				// A hidden row is skipped without using a line, so the trailing lines of the
				// result stay null.
				for (int row = lastRow[0]; row >= firstRow[0]; row--) {
					boolean hideY = ignoreHidden && filteredR && worksheet.isRowHide(row);
					if (!ignoreHidden || !hideY) {
						int index = 0;
						for (int column = firstColumn[0]; column <= lastColumn[0] && index < columnCount; column++) {
							if (!ignoreHidden || !filteredC || !worksheet.isColumnHide(column)) {
								if (format) {
									String text = getCellFormattedText(worksheet, row, column);
									result[line][index] = trimTrailingSpaces(text);
									if (result[line][index].length() == 0 && text.length() > 0) {
										result[line][index] = " ";
									}
								} else {
									result[line][index] = getCellDisplayText(worksheet, row, column);
								}
								index++;
							}
						}
						line++;
					}
				}
				return result;
			}
			// A single-row area gives one line of labels across its columns, widened to count when
			// count is larger.
			if (firstRow[0] == lastRow[0]) {
				int columnCount = lastColumn[0] - firstColumn[0] + 1;
				boolean hideY = ignoreHidden && filteredR && worksheet.isRowHide(firstRow[0]);
				if (ignoreHidden && hideY) {
					return null;
				}
				if (count < 0 || count < columnCount) {
					count = columnCount;
				}
				String[][] result = new String[1][count];
				int index = 0;
				for (int column = firstColumn[0]; column <= lastColumn[0] && index < count; column++) {
					if (!ignoreHidden || !filteredC || !worksheet.isColumnHide(column)) {
						if (format) {
							String text = getCellFormattedText(worksheet, firstRow[0], column);
							result[0][index] = trimTrailingSpaces(text);
							if (result[0][index].length() == 0 && text.length() > 0) {
								result[0][index] = " ";
							}
						} else {
							result[0][index] = getCellDisplayText(worksheet, firstRow[0], column);
						}
						index++;
					}
				}
				return result;
			}
			// Any other single area gives one line per column, starting from the rightmost column,
			// each as long as the area's rows or count.
			int columnCount = lastColumn[0] - firstColumn[0] + 1;
			int rowCount = lastRow[0] - firstRow[0] + 1;
			if (count >= 0 && count >= rowCount) {
				rowCount = count;
			}
			// The outer index is the column line and the inner index the row, so result[0] holds
			// the rightmost column.
			String[][] result = new String[columnCount][rowCount];
			int line = 0;
			for (int column = lastColumn[0]; column >= firstColumn[0]; column--) {
				boolean hideY = ignoreHidden && filteredC && worksheet.isColumnHide(column);
				if (!ignoreHidden || !hideY) {
					int index = 0;
					for (int row = firstRow[0]; row <= lastRow[0] && index < rowCount; row++) {
						if (!ignoreHidden || !filteredR || !worksheet.isRowHide(row)) {
							if (format) {
								String text = getCellFormattedText(worksheet, row, column);
								result[line][index] = trimTrailingSpaces(text);
								if (result[line][index].length() == 0 && text.length() > 0) {
									result[line][index] = " ";
								}
							} else {
								result[line][index] = getCellDisplayText(worksheet, row, column);
							}
							index++;
						}
					}
					line++;
				}
			}
			return result;
		}
		// For several areas, the result is as wide as the summed lengths (or count) and as tall as
		// the tallest area.
		int length = firstRow.length;
		if (isColumnSeries) {
			int rowCount = 0;
			int columnTotal = 0;
			for (int i = 0; i < length; i++) {
				rowCount = Math.max(rowCount, lastRow[i] - firstRow[i] + 1);
				columnTotal += lastColumn[i] - firstColumn[i] + 1;
			}
			// count only widens the result; a smaller count is replaced by the summed width.
			if (count < 0 || count < columnTotal) {
				count = columnTotal;
			}
			String[][] result = new String[rowCount][count];
			int columnOffset = 0;
			// Each area starts at columnOffset, which moves on only for cells on the area's first
			// line. Example: areas A1:B2 then D1:D2 fill indices 0 and 1 on both lines for the
			// first area, then index 2 on both lines for the second, giving a 2-by-3 matrix.
			for (int i = 0; i < length; i++) {
				int curY = lastRow[i] - firstRow[i];
				int line = 0;
				int areaOffset = columnOffset;
				for (int j = curY; j >= 0; j--) {
					boolean hideY = ignoreHidden && filteredR && worksheet.isRowHide(j + firstRow[i]);
					if (!ignoreHidden || !hideY) {
						int index = areaOffset;
						for (int column = firstColumn[i]; column <= lastColumn[i] && index < count; column++) {
							if (!ignoreHidden || !filteredC || !worksheet.isColumnHide(column)) {
								if (format) {
									String text = getCellFormattedText(worksheet, firstRow[i] + j, column);
									result[line][index] = trimTrailingSpaces(text);
									if (result[line][index].length() == 0 && text.length() > 0) {
										result[line][index] = " ";
									}
								} else {
									result[line][index] = getCellDisplayText(worksheet, j + firstRow[i], column);
								}
								index++;
								// Only visible cells on the bottom line move the offset, so hidden
								// columns do not leave gaps between areas.
								if (j == curY) {
									columnOffset++;
								}
							}
						}
						line++;
					}
				}
			}
			return result;
		}
		// In row layout the areas are stacked along rows: the width is the summed row count and
		// there is one line per column, up to the widest area.
		int columnCount = 0;
		int rowTotal = 0;
		for (int i = 0; i < length; i++) {
			columnCount = Math.max(columnCount, lastColumn[i] - firstColumn[i] + 1);
			rowTotal += lastRow[i] - firstRow[i] + 1;
		}
		if (count < 0 || count < rowTotal) {
			count = rowTotal;
		}
		String[][] result = new String[columnCount][count];
		int index = 0;
		for (int i = 0; i < length; i++) {
			int curY = lastColumn[i] - firstColumn[i];
			int line = 0;
			int areaOffset = index;
			// nextIndex keeps the offset reached on the first line. Each later line of the same
			// area restarts at the area's start, and the next area continues after the first line.
			for (int j = curY; j >= 0; j--) {
				boolean hideY = ignoreHidden && filteredC && worksheet.isColumnHide(firstColumn[i] + j);
				if (!ignoreHidden || !hideY) {
					int nextIndex = index;
					index = areaOffset;
					for (int row = firstRow[i]; row <= lastRow[i] && index < count; row++) {
						if (!ignoreHidden || !filteredR || !worksheet.isRowHide(row)) {
							if (format) {
								String text = getCellFormattedText(worksheet, row, firstColumn[i] + j);
								result[line][index] = trimTrailingSpaces(text);
								if (result[line][index].length() == 0 && text.length() > 0) {
									result[line][index] = " ";
								}
							} else {
								result[line][index] = getCellDisplayText(worksheet, row, j + firstColumn[i]);
							}
							index++;
							if (j == curY) {
								nextIndex++;
							}
						}
					}
					line++;
					index = nextIndex;
				}
			}
		}
		return result;
	}

	/**
	 * Turns cached category strings into a one-row matrix of seriesCount entries; a negative
	 * seriesCount keeps the cached length. With nothing cached it numbers 1 to seriesCount, or
	 * returns null when seriesCount is zero or below.
	 */
	private static String[][] getLabelTable(boolean isViewValue, DoorsSheet sheet, SeriesSource seriesSource, int seriesCount) {
		String[] labels = (String[]) AttrUtil.getObject(seriesSource.getOthers(), 32759, sheet);
		if (labels != null && labels.length > 0) {
			if (seriesCount < 0)
				seriesCount = labels.length;
			int length = Math.min(labels.length, seriesCount);
			// Quotes are stripped before copying. Example: {"\"Q1\"", "Q2  "} in view mode gives
			// {"Q1", "Q2"}.
			labels = trimQuotes(labels);
			String[][] tempValues = new String[1][seriesCount];
			// View mode trims trailing spaces but keeps " " for an all-space label, matching
			// getRangeLabelMatrix.
			if (isViewValue) {
				for (int i = 0; i < length; i++) {
					tempValues[0][i] = trimTrailingSpaces(labels[i]);
					if (tempValues[0][i].length() == 0 && labels[i].length() > 0) {
						tempValues[0][i] = " ";
					}
				}
			} else {
				for (int i = 0; i < length; i++) {
					tempValues[0][i] = labels[i];
				}
			}
			for (int i = length; i < seriesCount; i++) {
				tempValues[0][i] = "";
			}

			return tempValues;
		}
		// With no cached strings, labels are "1", "2" and so on as integers, unlike the "1.0"
		// style used by getCategoryStrings.
		String[][] results = null;
		if (seriesCount > 0) {
			results = new String[1][seriesCount];
			for (int i = 0; i < seriesCount; i++)
				results[0][i] = String.valueOf(i + 1);
		}
		return results;
	}

	// strips a pair of surrounding double quotes; null entries become empty strings
	private static String[] trimQuotes(String[] texts) {
		// Example: "\"\"" becomes "", while a lone "\"" is kept because it is only one character
		// long.
		if (texts == null || texts.length == 0) {
			return texts;
		}
		int length = texts.length;
		String[] result = new String[length];
		for (int i = 0; i < length; i++) {
			if (texts[i] != null) {
				int textLength = texts[i].length();
				if (textLength > 1 && texts[i].charAt(0) == '"' && texts[i].charAt(textLength - 1) == '"') {
					result[i] = texts[i].substring(1, textLength - 1);
					continue;
				}
				result[i] = texts[i];
			} else {
				result[i] = "";
			}
		}
		return result;
	}

	/**
	 * Counts the points of a range: 0 for an unloaded book, a flagged or negative sheet ID, or a
	 * missing sheet. Without ignoreHidden it is the sum of cell counts; for example A1:B3 gives 6.
	 */
	private static int getRangePointCount(DoorsSheet sheet, MultiRange multiRange, boolean ignoreHidden) {
		String bookName = multiRange.getBookName();
		if (bookName == null || bookName.length() == 0 || DoorsRegistry.findBook(bookName) == null) {
			return 0;
		}
		SpreadsheetBook book = DoorsRegistry.findBook(bookName).getDocumentInfo();
		if (book == null || (multiRange.getFlag() & 0x60000) != 0 || multiRange.getSheetID() < 0) {
			return 0;
		}
		Worksheet worksheet = book.getSheet(multiRange.getSheetID());
		if (worksheet == null) {
			return 0;
		}
		int[] firstRow = multiRange.getStartRows();
		int[] firstColumn = multiRange.getStartColumns();
		int[] lastRow = multiRange.getEndRows();
		int[] lastColumn = multiRange.getEndColumns();
		if (firstRow == null || firstColumn == null || lastRow == null || lastColumn == null) {
			return 0;
		}
		int length = firstRow.length;
		int count = 0;
		// With ignoreHidden each area is counted along one line: a one-row area by its visible
		// columns, any other area by its visible rows, and the area is skipped when its first row
		// or column is hidden. Example: B2:B6 with row 4 hidden gives 4.
		if (ignoreHidden) {
			boolean filteredR = false;
			boolean filteredC;
			try {
				filteredR = worksheet.hasRowColumnHide(true, -1);
				filteredC = worksheet.hasRowColumnHide(false, -1);
			} catch (Exception e) {
				filteredC = false;
			}
			for (int i = 0; i < length; i++) {
				boolean rowWise = firstRow[i] == lastRow[i];
				int first;
				int last;
				boolean isHidden;
				if (rowWise) {
					first = firstColumn[i];
					last = lastColumn[i];
					// For a one-row area, isHidden tests that row; for any other area it tests
					// only the first column.
					isHidden = filteredR && worksheet.isRowHide(firstRow[i]);
				} else {
					first = firstRow[i];
					last = lastRow[i];
					isHidden = filteredC && worksheet.isColumnHide(firstColumn[i]);
				}
				if (!isHidden) {
					for (int j = first; j <= last; j++) {
						if (rowWise ? !filteredC || !worksheet.isColumnHide(j) : !filteredR || !worksheet.isRowHide(j)) {
							count++;
						}
					}
				}
			}
		} else {
			// Every cell of a two-dimensional area counts here, so a 3-by-4 block gives 12.
			for (int i = 0; i < length; i++) {
				count += (lastRow[i] - firstRow[i] + 1) * (lastColumn[i] - firstColumn[i] + 1);
			}
		}
		return count;
	}

	/**
	 * Removes only trailing ' ' characters, not tabs or other whitespace; null and all-space text
	 * give "". Example: "ab  " gives "ab".
	 */
	private static String trimTrailingSpaces(String name) {
		if (name == null) {
			return "";
		}
		for (int i = name.length() - 1; i >= 0; i--) {
			if (name.charAt(i) != ' ') {
				return name.substring(0, i + 1);
			}
		}
		return "";
	}

	// mode 0: categories, 1: values, 2: bubble sizes
	private static double[] getRangeDoubles(DoorsSheet sheet, int mode, MultiRange multiRange, int count, boolean ignoreHidden, boolean isBase0, boolean isLimited) {
		// Reads a range as numbers through getCellNumber, skipping hidden cells when ignoreHidden
		// is set and padding unused slots with NaN. In category mode any two-dimensional area or
		// any text cell returns a plain sequence instead. The registry result is dereferenced
		// directly, so the range's book must be registered.
		boolean isCategory = mode == 0;
		Worksheet worksheet = DoorsRegistry.findBook(multiRange.getBookName()).getDocumentInfo().getSheet(multiRange.getSheetID());
		if ((multiRange.getFlag() & 0x60000) == 0 && multiRange.getSheetID() >= 0 && worksheet != null) {
			int[] firstRow = multiRange.getStartRows();
			int[] firstColumn = multiRange.getStartColumns();
			int[] lastRow = multiRange.getEndRows();
			int[] lastColumn = multiRange.getEndColumns();
			if (firstRow == null || firstColumn == null || lastRow == null || lastColumn == null) {
				return null;
			}
			int length = firstRow.length;
			int total = 0;
			for (int i = 0; i < length; i++) {
				if (isCategory && lastRow[i] > firstRow[i] && lastColumn[i] > firstColumn[i]) {
					return createSequence(count, isBase0);
				}
				total += (lastRow[i] - firstRow[i] + 1) * (lastColumn[i] - firstColumn[i] + 1);
			}
			// The result length is the cell total, capped at 4000 or 32000, and lowered to count
			// when count is non-negative and smaller.
			int maxCount = isLimited ? 4000 : 32000;
			if (total > maxCount) {
				total = maxCount;
			} else if (count >= 0 && total > count) {
				total = count;
			}
			double[] result = new double[total];
			boolean filteredR = false;
			boolean filteredC;
			try {
				filteredR = worksheet.hasRowColumnHide(true, -1);
				filteredC = worksheet.hasRowColumnHide(false, -1);
			} catch (Exception e) {
				filteredC = false;
			}
			// numeric only changes once, and the first text cell found in category mode ends the
			// read with a sequence.
			boolean numeric = true;
			int c = 0;
			for (int i = 0; i < length; i++) {
				boolean rowWise = firstRow[i] == lastRow[i];
				int r;
				int first;
				int last;
				boolean isHidden;
				if (rowWise) {
					r = firstRow[i];
					first = firstColumn[i];
					last = lastColumn[i];
					isHidden = ignoreHidden && filteredR && worksheet.isRowHide(r);
				} else {
					r = firstColumn[i];
					first = firstRow[i];
					last = lastRow[i];
					isHidden = ignoreHidden && filteredC && worksheet.isColumnHide(r);
				}
				for (int j = first; j <= last; j++) {
					if (c >= total) {
						i = length;
						break;
					}
					if (rowWise) {
						if (ignoreHidden && (isHidden || filteredC && worksheet.isColumnHide(j))) {
							continue;
						}
						if (isCategory && numeric && isNonBlankCell(worksheet, r, j)) {
							numeric = false;
							// break only leaves the inner loop; the check after it then returns
							// the fallback sequence.
							break;
						}
						result[c] = getCellNumber(worksheet, r, j);
					} else {
						if (ignoreHidden && (isHidden || filteredR && worksheet.isRowHide(j))) {
							continue;
						}
						if (isCategory && numeric && isNonBlankCell(worksheet, j, r)) {
							numeric = false;
							break;
						}
						result[c] = getCellNumber(worksheet, j, r);
					}
					c++;
				}
				// Example: categories 1, "Q2", 3 in mode 0 return 1, 2, 3 (with isBase0 off)
				// instead of the cell values.
				if (isCategory && !numeric) {
					return createSequence(count, isBase0);
				}
			}
			for (; c < total; c++) {
				result[c] = Double.NaN;
			}
			return result;
		}
		// A flagged, negative or missing sheet gives a sequence in category mode.
		if (isCategory) {
			return createSequence(count, isBase0);
		}
		// For values and bubbles the fallback is at least one element: 1.0 for values or 0.0 for
		// bubbles, then NaN. Example: mode 1 with count 3 gives {1.0, NaN, NaN}.
		if (count <= 0) {
			count = 1;
		}
		double[] result = new double[count];
		result[0] = mode == 1 ? 1.0 : 0.0;
		for (int i = 1; i < count; i++) {
			result[i] = Double.NaN;
		}
		return result;
	}

	/**
	 * A single-cell change is passed on as a range whose corners are both that cell.
	 */
	public static void onCellChanged(Worksheet sheet, int row, int column) {
		onRangeChanged(sheet, row, column, row, column);
	}

	public static void onRangeChanged(Worksheet sheet, int firstRow, int startColumn, int endRow, int endColumn) {
	}
}
