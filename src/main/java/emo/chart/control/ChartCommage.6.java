package emo.chart.control;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;

import emo.chart.control.LabelResult;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.AttrIndexLookup;
import emo.commonkit.ChartShapeStatus;
import emo.commonkit.font.FontCache;
import emo.doors.SharedAttrLib;
import emo.doors.DoorsSheet;
import emo.graphics.function.BoundsLimiter;
import emo.simpletext.model.AttrSet;
import emo.simpletext.model.StyleUtil;

import java.util.ArrayList;

import emo.chart.control.FontAttr;

import emo.chart.control.CellAttribute;

import emo.chart.control.ChartFormatData;
import emo.chart.control.ChartRangeOps;

import emo.chart.control.ChartEditOps;

import emo.simpletext.view.CharAttrs;

import emo.chart.control.Rect2D;

import emo.chart.control.ParentMediator;
import app.editor.ShapeObject;
import emo.chart.control.ChartIndexUtil;

public class ChartCommage {

	private static int numberCategory;
	private static String numberFormat;
	public static FontAttr fontAttr = new FontAttr();

	public static boolean isChartShapeExist() {

		return ChartShapeStatus.isChartShapeExist();
	}

	public static boolean isChartShapeSelected() {
		VChart vchart = getActiveVChart();
		if (vchart != null) {
			ParentMediator mediator = vchart.getChartMediator();
			if (mediator != null) {
				// Any non-null selection result counts as selected.
				if (mediator.getSelectedObjects() != null)
					return true;
			}
		}
		return false;
	}

	public static final boolean isPaintLinkChart() {
		return ChartShapeStatus.isPaintLinkChart();
	}

	public static String getSampleString(VChart chart) {

		String[][] cateValues = chart.getCategoryLabels();
		String[][] fcateValues = chart.getFormatCategoryLabels();
		if (cateValues == null || fcateValues == null)
			return null;

		int len1 = cateValues[0] != null ? cateValues[0].length : 0;
		int len2 = fcateValues[0] != null ? fcateValues[0].length : 0;

		String sample = null;

		// The formatted label is used when categories are strings; otherwise the raw label is
		// used. Both take the last entry of the first row.
		if (fcateValues[0] != null && chart.isCategoryString()) {
			sample = fcateValues[0][len2 - 1];
		} else if (cateValues[0] != null) {
			sample = cateValues[0][len1 - 1];
		}

		// A missing label becomes "". For non-string categories, an invalid value gives null.
		if (sample == null) {
			sample = "";
		} else if (!chart.isCategoryString() && ChartEditOps.isInvalidValue(sample)) {
			return null;
		}

		return sample;
	}

	public static int getLabelInfoFlag(DoorsSheet isheet, int chartIndex, int type,
			int dataIndex, boolean isRow) {
		int info = 0, stsInfo = 0, dlvInfo = 0;
		if (isRow) {
			int autoTrendID = AttrIndexLookup.getAttrInt(isheet, chartIndex,
					655360, dataIndex, 25);
			boolean porcData = AttrIndexLookup.getAttrInt(isheet, chartIndex,
					655360, dataIndex, -175) == 1 ? true : false;
			dlvInfo = AttrIndexLookup.getSubAttrInt(isheet, chartIndex, 655360, dataIndex,
					31, -134, false);
			// Integer.MAX_VALUE means unset, so the lookup falls back from the series to the chart
			// area.
			if (dlvInfo == Integer.MAX_VALUE) {
				dlvInfo = AttrIndexLookup.getAreaSubAttrInt(isheet, chartIndex,
						196608, 31, -134);
			}
			// This is true when the flags are 0 or any of bits 0, 2, 3 or 4 is set.
			boolean isSdlabel = (dlvInfo != 0
					&& (dlvInfo & 0x01) != 1 && (dlvInfo >> 2 & 0x01) != 1
					&& (dlvInfo >> 3 & 0x01) != 1 && (dlvInfo >> 4 & 0x01) != 1) ?
					false : true;
			// Bit 3 on the series turns off the -175 flag read above.
			if ((dlvInfo >> 3 & 0x01) == 1)
				porcData = false;
			boolean stockData = AttrIndexLookup.getAttrInt(isheet, chartIndex,
					655360, dataIndex, -180) == 1;
			CellAttribute ca = ChartFormatData
					.getCellAttribute(isheet, chartIndex,
							isSdlabel, stockData,
							dataIndex, true);

			int categroy = ca != null ? ca.category : 0;
			String format = ca != null ? ca.format : null;
			if (autoTrendID != -1) {
				categroy = AttrIndexLookup.getSharedInt(
						isheet, 268435485
						, autoTrendID, -260);
				format = AttrIndexLookup.getSharedString(
						isheet,
						268435485,
						autoTrendID, 124);
			} else {
				if ((type == 3 || type == 6)
						&& AttrIndexLookup.isBitSet(dlvInfo, 3)) {
					categroy = 6;
					format = "0%";
				}
			}
			int[] pointList = ChartRangeOps.getPointList(
					isheet, chartIndex, dataIndex);
			if (pointList != null) {
				int length = pointList.length;
				stsInfo = dlvInfo;
				info = 0;

				for (int i = 0; i < length; i++) {
					boolean stockDf = false;

					int temp = AttrIndexLookup.getSubAttrInt(isheet, chartIndex,
							327680, pointList[i],
							31, -134, false);
					// Integer.MAX_VALUE and -1 mean the point sets nothing, so it takes the flags
					// gathered so far.
					if (temp != Integer.MAX_VALUE && temp != -1) {
						// With bit 6 set, a point's flags replace the series flags; otherwise they
						// combine. Series 0x01 with point 0x02 gives 0x03, but point 0x42 stays
						// 0x42.
						if (((temp >> 6) & 0x01) == 0)
							temp |= dlvInfo;
						stsInfo |= temp;
					} else
						temp = stsInfo;
					int stockFlag = AttrIndexLookup.getAttrIntOrUnset(isheet, chartIndex,
							327680, pointList[i],
							-177, false);
					if (stockFlag == Integer.MAX_VALUE)
						stockFlag = AttrIndexLookup.getAttrInt(isheet, chartIndex,
								655360, dataIndex,
								-175);
					stockDf = stockFlag == 1;

					boolean porcDf = (temp >> 3 & 0x01) == 1;
					stockDf = stockDf && !porcDf;
					porcData |= stockDf;

					// Once one point differs, info stays 1. Later points still add to stsInfo and
					// porcData.
					if (info != 0) {
						continue;
					} else if (temp != 0 && temp != (1 << 6)) {
						int autoID = AttrIndexLookup.getAttrInt(isheet, chartIndex,
								327680, pointList[i],
								25);
						if (autoID == -1 && !stockDf)
							autoID = autoTrendID;

						int tmpCg = AttrIndexLookup.getSharedInt(
								isheet, 268435485
								, autoID, -260);
						String tmpFormat = AttrIndexLookup.getSharedString(
								isheet,
								268435485,
								autoID, 124);

						if (autoID == -1) {
							tmpCg = 6;
							tmpFormat = "0%";

							if ((type == 3 || type == 6)
									&& porcDf) {
								tmpFormat = "0%";
							} else {
								ca = ChartFormatData
										.getCellAttribute(isheet, chartIndex,
												isSdlabel, stockData,
												pointList[i], false);

								tmpCg = ca != null ? ca.category : 0;
								tmpFormat = ca != null ? ca.format : null;

							}
						}

						if (categroy == tmpCg) {
							if (categroy != tmpCg)
								continue;
							if (format == null && tmpFormat == null || format == null
									|| format.equals(tmpFormat))
								continue;
						}
						info = 1;
					}
				}
				dlvInfo = stsInfo;
			}
			// Bit 7 tells callers that no single number format applies.
			if ((type == 3 || type == 6) && dlvInfo == 0 || info != 0)
				dlvInfo |= 0x80;
			if (!porcData)
				return dlvInfo;
		} else {
			int porcFlag = AttrIndexLookup.getAttrIntOrUnset(isheet, chartIndex,
					327680, dataIndex,
					-177, false);
			if ((porcFlag == Integer.MAX_VALUE ? AttrIndexLookup.getAttrInt(isheet, chartIndex,
					655360, dataIndex >> 16, -175) : porcFlag) == 1)
				info = 1;

			int autoTrendID = AttrIndexLookup.getAttrIntOrUnset(isheet, chartIndex,
					327680, dataIndex,
					25, false);
			if (autoTrendID == Integer.MAX_VALUE && info == 0)
				autoTrendID = AttrIndexLookup.getAttrInt(isheet, chartIndex,
						655360, dataIndex >> 16,
						25);
			dlvInfo = AttrIndexLookup.getSubAttrInt(isheet, chartIndex,
					327680, dataIndex,
					31, -134, false);
			// For a point the flags fall back from point to series to chart area. dataIndex >> 16
			// is the series part of the packed index.
			if (dlvInfo == Integer.MAX_VALUE) {
				dlvInfo = AttrIndexLookup.getSubAttrInt(isheet, chartIndex,
						655360, dataIndex >> 16,
						31, -134, false);
				if (dlvInfo == Integer.MAX_VALUE) {
					dlvInfo = AttrIndexLookup.getAreaSubAttrInt(isheet, chartIndex,
							196608, 31, -134);
				}
			}

			if ((dlvInfo >> 3 & 0x01) == 1 || info == 0)
				return dlvInfo;
		}

		// Only reached when the -175/-177 flag is on and bit 3 is off. Bit 8 carries that to the
		// caller.
		dlvInfo |= 0x100;
		return dlvInfo;
	}

	public static void drawRubberLines(Graphics context, VChart chart, int doorsX1, int doorsY1, int doorsX2, int doorsY2) {
		Graphics2D g = (Graphics2D) context;
		g.setStroke(ChartIndexUtil.RUBBER_STROKE);
		// In XOR mode, drawing the same line twice erases it, so a rubber line can be removed by
		// drawing it again.
		g.setXORMode(Color.f);
		// Endpoints are kept 3 pixels inside the view. With a width of 100, an x of 120 becomes
		// 97.
		if (doorsX1 < 3)
			doorsX1 = 3;
		if (doorsX1 > chart.getViewWidth() - 3)
			doorsX1 = chart.getViewWidth() - 3;

		if (doorsX2 < 3)
			doorsX2 = 3;
		if (doorsX2 > chart.getViewWidth() - 3)
			doorsX2 = chart.getViewWidth() - 3;

		if (doorsY1 < 3)
			doorsY1 = 3;

		if (doorsY2 < 3)
			doorsY2 = 3;

		if (doorsY1 > chart.getViewHeight() - 3)
			doorsY1 = chart.getViewHeight() - 3;

		if (doorsY2 > chart.getViewHeight() - 3)
			doorsY2 = chart.getViewHeight() - 3;
		g.drawLine(doorsX1, doorsY1, doorsX2, doorsY2);
		// This restores normal painting so later drawing on the same context does not XOR.
		g.setPaintMode();
	}

	// converts a 1-based series/point index into the 0-based form
	public static int getDoorsDataIndex(int dataIndex) {
		// Example: 0x00020003 (series 2, point 3) gives 0x00010002. A low half of 0 becomes -1 and
		// borrows from the series half, so 0x00020000 gives 0x0000FFFF.
		return ((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xFFFF) - 1);
	}

	private static AttrSet getFontSet(int fontIndex, SharedAttrLib holder) {
		short[] attrs = holder.getAttrs(268435470, fontIndex);
		AttrSet fontSet;
		if (attrs == null) {
			fontSet = new AttrSet();
		} else {
			// The attrs are cloned so that edits to the returned set leave the holder's array
			// untouched.
			short[] copy = attrs.clone();
			fontSet = new AttrSet(copy);
		}
		return fontSet;
	}

	public static int getScaleFontIndex(VChart chart, double scale, int fontIndex) {
		try {
			// This reuses the shared static fontAttr and overwrites it on each call. For example,
			// 10pt at scale 1.5 becomes 15pt.
			float size = (fontAttr = StyleUtil.getFontAttr(fontIndex,
					chart.isheet.getParent().getSharedAttrLib(), fontAttr)).getFontSize();
			float altSize = fontAttr.getAltFontSize();
			float scaledSize = (float) (size * scale);
			float scaledAltSize = (float) (altSize * scale);
			if (scaledSize > 0.0F) {
				fontAttr.setFontSize(scaledSize * 1.0);
				fontAttr.setAltFontSize(scaledAltSize * 1.0);
				StyleUtil.resolve(fontAttr);
				fontIndex = StyleUtil.addFontAttr(fontAttr, chart.isheet.getParent().getSharedAttrLib());
				fontIndex = chart.isheet.getParent().getSharedAttrLib().addAttr(-1, -1, -1, 268435470,
						fontIndex, chart.isheet.getSheetId());
			} else {
				// A scaled size of zero or less falls back to the sheet's default font.
				fontIndex = AttrIndexLookup.getDefaultFontIndex(chart.isheet);
			}
			// Cached fonts are cleared so the new index is not drawn with a stale font.
			FontCache.clear(null);
		} catch (Exception e) {
		}
		return fontIndex;
	}

	public static int getTextColorFont(VChart chart, int fontIndex, Color color) {
		try {
			FontAttr finfo = StyleUtil.getFontAttr(fontIndex,
					chart.isheet.getParent().getSharedAttrLib(), new FontAttr());
			// A null color keeps the font's own color; the font is still resolved and added again.
			if (color != null)
				finfo.setColor(color);
			StyleUtil.resolve(finfo);
			fontIndex = StyleUtil.addFontAttr(
					finfo, chart.isheet.getParent().getSharedAttrLib());
		} catch (Exception e) {
		}
		return fontIndex;
	}

	public static String getFormatValueForBar(VChart chart) {

		int dataIndex = chart.getDataIndex();
		int point = chart.getSelectItem();
		String format = null;
		double val = 0;
		int category = 0;
		LabelResult reslut = null;
		// a trend line is selected
		if (point == 32) {
			ArrayList<VTrendLine> list = chart.getChartArea().getTrendList();
			if (list != null) {
				// The scan runs from the end and uses the first trend line marked current. If none
				// is current, 0 is formatted with no format.
				for (int i = chart.getChartArea().getTrendList().size() - 1; i >= 0; i--) {
					VTrendLine trendline = list.get(i);
					if (trendline.isCurrentTrendLine()) {
						val = trendline.getSampleValue();
						int flagDataID = AttrIndexLookup
								.getAttrInt(chart.isheet, chart.chartIndex, 851968,
										trendline.getTrendLineIndex(), 25);
						if (flagDataID != -1) {
							category = AttrIndexLookup.getSharedInt(chart.isheet, 268435485
									, flagDataID, -260);
							format = AttrIndexLookup.getSharedString(chart.isheet,
									268435485, flagDataID,
									124);
						}
						reslut = NumberFormatter.format(category, val, format,
								NumberFormatter.getDefault(), CharAttrs.DEFAULT, 5000,
								false);
						return reslut.getText();
					}
				}
			}

			reslut = NumberFormatter.format(category, val, format,
					NumberFormatter.getDefault(), CharAttrs.DEFAULT, 5000,
					false);
			return reslut.getText();
		}

		// dataIndex keeps a 1-based series in the high 16 bits and a 1-based point in the low 16
		// bits; a low half of 0 selects the whole series.
		int seriesIndex = (dataIndex >> 16) - 1;

		int areaIndex = AttrIndexLookup.getSeriesType(chart.isheet, chart.chartIndex,
				seriesIndex);
		// The series type lives in the high 16 bits and its sub-kind in the low 16 bits.
		int type = areaIndex >> 16;
		int num = areaIndex & 0xFFFF;

		boolean isRow = (dataIndex & 0xFFFF) == 0;
		// A series uses the bare 0-based series index; a point uses (series << 16) + point, so
		// 0x00020003 gives 0x00010002.
		int tmpDIndex = (dataIndex & 0xFFFF) - 1;
		if (isRow)
			tmpDIndex = seriesIndex;
		else
			tmpDIndex = (seriesIndex << 16) + tmpDIndex;

		int info = getLabelInfoFlag(chart.isheet, chart.chartIndex, type, tmpDIndex, isRow);
		// getLabelInfoFlag sets bit 7 when types 3 and 6 have no label flags or when the points
		// disagree on number format, so no single value is shown.
		if ((info >> 7 & 0x01) == 1)
			return null;

		boolean isSetLabelInfo = info != 0
				&& (info & 0x01) != 1 && (info >> 2 & 0x01) != 1
				&& (info >> 3 & 0x01) != 1 && (info >> 4 & 0x01) != 1;

		if (isRow) {
			boolean delValue = (type == 3 || type == 6) && ((info >> 3 & 0x01) == 1);

			// Bit 8 is added by getLabelInfoFlag when the -175/-177 flag is on and bit 3 is off.
			// In that case the plain value is shown, not the percentage.
			if (delValue && ((info >> 8 & 0x01) == 1))
				delValue = false;

			if (!delValue) {
				if (isSetLabelInfo && !chart.isCategoryString()) {
					String[][] cateString = chart.getCategoryLabels();
					if (cateString != null && cateString[0][0].length() != 0)
						val = Double.valueOf(cateString[0][0]);
				} else {
					double[] values = chart.getYValues(seriesIndex);
					if (values != null && values.length > 0) {
						val = values[0];
					}
				}
			} else {
				val = chart.getChartArea().getPercentage(dataIndex, 0);
			}

			// These static fields are shared between calls, so they are cleared first to keep an
			// earlier selection's format from carrying over.
			numberCategory = 0;
			numberFormat = null;
			int autoTrendID = AttrIndexLookup.getAttrInt(chart.isheet, chart.chartIndex,
					655360, tmpDIndex,
					25);

			boolean stkDlab = AttrIndexLookup.getAttrInt(chart.isheet, chart.chartIndex,
					655360, tmpDIndex,
					-180) == 1;

			boolean isSdlabel = info == 0
					|| (info & 0x01) == 1 || (info >> 2 & 0x01) == 1
					|| (info >> 3 & 0x01) == 1 || (info >> 4 & 0x01) == 1;
			CellAttribute ca = ChartFormatData
					.getCellAttribute(chart.isheet, chart.chartIndex, isSdlabel, stkDlab, tmpDIndex, true);

			if (autoTrendID != -1) {
				numberCategory = AttrIndexLookup.getSharedInt(
						chart.isheet, 268435485
						, autoTrendID, -260);
				numberFormat = AttrIndexLookup.getSharedString(
						chart.isheet,
						268435485,
						autoTrendID, 124);
			} else {
				if ((type == 3 || type == 6)
						&& AttrIndexLookup.isBitSet(info, 3)) {
					numberCategory = 6;
					numberFormat = "0%";
				} else if (ca != null) {
					numberCategory = ca.category;
					numberFormat = ca.format;
				}
			}

		} else {

			int pointIndex = ((dataIndex & 0xFFFF) - 1);

			String[][] cateString = chart.getCategoryLabels();
			boolean isAllValues = ((type == 3
					|| type == 6) && ((info >> 3 & 0x01) == 1));

			if (isAllValues)
				val = chart.getChartArea().getPercentage(dataIndex, pointIndex);
			else if (isSetLabelInfo && !chart.isCategoryString()
					&& cateString != null && cateString[0].length > pointIndex
					&& cateString[0][0].length() != 0) {
				// If the category text is not a number, val stays 0.
				try {
					val = Double.valueOf(cateString[0][pointIndex]);
				} catch (NumberFormatException e) {
				}
			} else {
				double[] values = chart.getYValues(seriesIndex);
				if (values != null && values.length > 0) {
					if (pointIndex < values.length) {
						val = values[pointIndex];
					} else if (pointIndex == values.length
							&& type == 3
							&& (num == 2 || num == 5)) {
						// When types 3 has sub-kind 2 or 5, the point one past the last Y value is
						// read from getOtherValues.
						val = chart.getChartArea().getOtherValues(dataIndex);
					}
				}

			}

			numberCategory = 0;
			numberFormat = null;
			int stockFlag = AttrIndexLookup.getAttrIntOrUnset(chart.isheet, chart.chartIndex,
					327680, tmpDIndex, -177, false);
			boolean stkDlab = (stockFlag == Integer.MAX_VALUE
					? AttrIndexLookup.getAttrInt(chart.isheet, chart.chartIndex,
							655360, tmpDIndex >> 16, -175)
					: stockFlag) == 1;

			int autoTrendID = AttrIndexLookup.getAttrIntOrUnset(chart.isheet, chart.chartIndex,
					327680, tmpDIndex,
					25, false);
			if (autoTrendID == Integer.MAX_VALUE) {
				if (!stkDlab)
					autoTrendID = AttrIndexLookup.getAttrInt(chart.isheet, chart.chartIndex,
							655360, tmpDIndex >> 16,
							25);
			}

			boolean isSdlabel = info == 0
					|| (info & 0x01) == 1 || (info >> 2 & 0x01) == 1
					|| (info >> 3 & 0x01) == 1 || (info >> 4 & 0x01) == 1;
			CellAttribute ca = ChartFormatData
					.getCellAttribute(chart.isheet, chart.chartIndex,
							isSdlabel, true,
							tmpDIndex, false);

			if (autoTrendID != -1 && autoTrendID != Integer.MAX_VALUE) {
				numberCategory = AttrIndexLookup.getSharedInt(chart.isheet,
						268435485, autoTrendID, -260);
				numberFormat = AttrIndexLookup.getSharedString(chart.isheet,
						268435485, autoTrendID, 124);
			} else {
				if ((type == 3
						|| type == 6)
						&& AttrIndexLookup.isBitSet(info, 3)) {
					numberCategory = 6;
					numberFormat = "0%";

				} else if (ca != null) {
					numberCategory = ca.category;
					numberFormat = ca.format;
				}
			}
		}
		category = numberCategory;
		format = numberFormat;
		reslut = NumberFormatter.format(category, val, format, NumberFormatter.getDefault(), CharAttrs.DEFAULT,
				5000, false);
		return reslut.getText();
	}

	public static boolean isTableAreaEnable(DoorsSheet isheet, int chartIndex) {
		int chartType = AttrIndexLookup.getAreaAttrInt(isheet, chartIndex,
				196608, -197);
		// Bit 2 of the -197 area value turns the table on. The type then comes from the high 16
		// bits of 16209.
		boolean enable = ((chartType >> 2) & 0x01) == 1;
		if (enable) {
			int dtype = AttrIndexLookup.getAreaAttrValue(isheet, chartIndex,
					196608, 16209);
			int type = (dtype >> 16) & 0xFFFF;
			// Only types below 3, or types 5, 9, 10, 11 and 12, keep the table.
			enable = !(type >= 3 && type != 5
					&& type != 9 && type != 10
					&& type != 11 && type != 12);
		}

		int[] pointList = ChartRangeOps.getSeriesList(isheet,
				chartIndex, true, true, true);
		// The table also needs canShowTable and at least one series.
		if (!enable || !ChartRangeOps.canShowTable(isheet, chartIndex)
				|| pointList == null || pointList.length == 0)
			enable = false;
		else
			enable = true;
		return enable;
	}

	public static boolean isSingleSeries(VChart vchart, int[] series, int type, int num) {
		// Types 5 and 7 never count. Otherwise there must be exactly one series, or the type is 6.
		if (series != null && type != 5 && type != 7
				&& (series.length == 1 || type == 6)) {
			if (ChartRangeOps.isMultiColor(vchart.isheet, vchart.chartIndex, true,
					type))
				return true;
			else {
				// Only the first series is checked. A point value of -1 means the point inherits
				// the series value. Any point that overrides with a different value makes the
				// result true.
				int len = vchart.getMaxPointNum();
				int fieldFull = AttrIndexLookup.getAttrInt(vchart.isheet, vchart.chartIndex,
						655360, series[0], 66);
				int bgFrom = AttrIndexLookup.getAttrInt(vchart.isheet, vchart.chartIndex,
						655360, series[0], 72);
				int patternID = AttrIndexLookup.getAttrInt(vchart.isheet, vchart.chartIndex,
						655360, series[0], 30);
				int value = 0;
				for (int i = 0; i < len; i++) {
					value = AttrIndexLookup.getAttrInt(vchart.isheet, vchart.chartIndex,
							327680, (series[0] << 16) + i,
							68);
					if (value != -1 && value != fieldFull)
						return true;
					value = AttrIndexLookup.getAttrInt(vchart.isheet, vchart.chartIndex,
							327680, (series[0] << 16) + i,
							74);
					if (value != -1 && value != bgFrom)
						return true;
					if (type == 2 || type == 4 || type == 7 && (num == 0 || num == 1)) {
						value = AttrIndexLookup.getAttrInt(vchart.isheet, vchart.chartIndex,
								327680, (series[0] << 16) + i,
								30);
						if (value != -1 && value != patternID)
							return true;
					}
				}
				return false;
			}
		} else
			return false;
	}

	public static void limitBounds(VChart chart) {
		ShapeObject[] shapes = AttrIndexLookup.getChartShapes(chart.isheet, chart.chartIndex);
		if (shapes != null) {
			int length = shapes.length;
			// A zero width or height leaves shapes unmoved.
			if (chart.getModelWidth() * chart.getModelHeight() == 0)
				return;
			// The bounds sit 3 units in from every edge. A 200 x 100 chart gives (3, 3, 194, 94).
			Rect2D.FloatRect bounds = new Rect2D.FloatRect(3.0F, 3.0F,
					chart.getModelWidth() - 6, chart.getModelHeight() - 6);
			for (int i = 0; i < length; i++) {
				BoundsLimiter.limitShape(bounds, shapes[i]);
			}
		}
	}
}
