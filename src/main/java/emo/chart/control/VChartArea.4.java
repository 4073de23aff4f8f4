package emo.chart.control;

import com.android.java.awt.AwtColor;
import com.android.java.awt.AwtGraphics;
import com.android.java.awt.AwtGraphics2D;
import com.android.java.awt.AwtPaint;
import com.android.java.awt.AwtPoint;
import com.android.java.awt.AwtStroke;
import com.android.java.awt.ClipHelper;
import com.android.java.awt.ViewRect;

import emo.commonkit.AttrIndexLookup;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.font.FontFace;
import emo.commonkit.font.TextMetrics;
import emo.simpletext.model.StyleUtil;

import java.util.ArrayList;
import java.util.List;

import emo.chart.control.ChartRangeOps;

import emo.chart.control.ChartIndexUtil;

import emo.chart.control.ActionFlagNames;
import emo.chart.control.AxisTick;

import emo.simpletext.view.CharAttrs;

import emo.chart.control.FontAttr;

public class VChartArea extends ChartInteriorRegion implements Runnable {

	private AwtPoint[] handPoint;

	private int tableKeyWidth;

	private VAxis xaxis;

	private ViewRect plotRect = new ViewRect();

	private ViewRect tableArea_rect = new ViewRect();

	private void drawFpAxisAnnotationsAndTitle(AwtGraphics g, List axes, boolean designMode, int view, float scaleX, float scaleY) {
		if (axes == null) {
			return;
		}
		int size = axes.size();
		for (int i = 0; i < size; i++) {
			VAxis axis = (VAxis) axes.get(i);
			if (axis.isVisible()) {
				if (axis.isBar()) {
					axis.drawAnnotationsAndTitle(g, designMode, view, scaleX, scaleY);
				}
			}
		}
	}

	/** 绘制数据表 */
	private void drawTableArea(AwtGraphics g, boolean showSelection, int view, float scaleX, float scaleY) {
		if (!ChartCommage.isTableAreaEnable(this.chart.isheet, this.chart.chartIndex)) {
			return;
		}
		int areaSeriesIndex = this.chart.getDataTableShareTextAttIndex(true);
		int valueSeriesIndex = this.chart.getDataTableShareTextAttIndex(false, scaleX);
		TextMetrics areaFont = ChartIndexUtil.getFontMetrics(areaSeriesIndex, chart.isheet);
		TextMetrics valueFont = ChartIndexUtil.getFontMetrics(valueSeriesIndex, chart.isheet);
		if (areaFont == null || valueFont == null) {
			return;
		}
		AwtGraphics2D g2d = (AwtGraphics2D) g;
		GraphicsContext d = GraphicsContext.createGraphics(g2d);

		FontAttr areaFontAttrs = StyleUtil.getAttrs(areaSeriesIndex, this.chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr);
		CharAttrs areaFontStyle = ChartIndexUtil.toFontAttrs(areaFontAttrs);
		FontAttr valueFontAllAttrs = StyleUtil.getAttrs(valueSeriesIndex, this.chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr);
		CharAttrs valueFontAttrs = ChartIndexUtil.toFontAttrs(valueFontAllAttrs);
		FontFace valueFontFace = (FontFace) valueFont.getFont();
		int[] rowDatas = ChartRangeOps.getAllSeriesIndexes(this.chart.isheet, this.chart.chartIndex);
		if (rowDatas == null) {
			return;
		}
		FontFace areaFontFace = (FontFace) areaFont.getFont();
		d.setFont(valueFontFace, valueFontAttrs);
		d.setColor(view == 0 && areaFontAttrs != null && areaFontAttrs.getColor() != null ? valueFontAllAttrs.getColor() : AwtColor.defaultColor);
		AwtPaint defaultPaint = g2d.getPaint();

		List formatStringArrayList = new ArrayList();
		List ynfList = new ArrayList();
		boolean reverse = false;
		VAxis axisX = this.xaxis;
		if (axisX == null) {
			if (getXAxes(1) == null) {
				reverse = false;
			} else {
				axisX = getXAxes(1);
				reverse = axisX.reversed;
			}
		} else {
			reverse = axisX.reversed;
		}
		AwtStroke defaultStroke = g2d.getStroke();
		int[] seriesIndexList = new int[rowDatas.length];
		int i = 0;
		int seriesCount = AttrIndexLookup.getSeriesGroupCount(this.chart.isheet, this.chart.chartIndex);
		int chartType = this.chart.getChartType();
		int chartSubType = this.chart.getChartSubType();
		// oth为true时按倒序加入各组的数据系列
		boolean oth = false;
		for (int s = 0; s < seriesCount; s++) {
			int[] ds = ChartRangeOps.getGroupSeriesIndexes(this.chart.isheet, this.chart.chartIndex, s);
			if (ds == null || ds.length == 0) {
				continue;
			}
			int typeValue = AttrIndexLookup.getSeriesAttr(this.chart.isheet, this.chart.chartIndex, 655360, ds[0], 16243);
			// typeValue packs the type in its high 16 bits and the subtype in its low 16 bits, and
			// -1 means the series has no override, so the chart-wide values apply. For example,
			// 0x00020004 gives cType 2 and cSubType 4.
			int cType = typeValue == -1 ? chartType : typeValue >> 16;
			int cSubType = typeValue == -1 ? chartSubType : typeValue & 0x0000FFFF;
			// oth is decided from the first group only (s == 0) and then kept for every later
			// group.
			if (s == 0) {
				if (((cType == 0 || cType == 2 || cType == 5) && (cSubType == 1 || cSubType == 2 || cSubType == 4 || cSubType == 5)) || (cType == 1 && (cSubType == 0 || cSubType == 3)) || ((cType == 10 || cType == 11 || cType == 12) && cSubType == 3)) {
					if ((cType == 0 || cType == 2 || cType == 5) && (cSubType == 1 || cSubType == 2 || cSubType == 4 || cSubType == 5)) {
						oth = true;
					} else {
						int showValue = AttrIndexLookup.getGroupAttr(this.chart.isheet, this.chart.chartIndex, 131072, 0, 29, -140);
						oth = !AttrIndexLookup.isFlagSet(showValue, 7);
					}
				}
			}
			// The shared counter i keeps formatStringArrayList, seriesIndexList and ynfList
			// aligned, so the row loop below can read all three with the same id, whichever
			// direction each group was walked.
			int funStart = oth ? ds.length - 1 : 0;
			int fun = oth ? -1 : 1;
			for (int j = funStart; oth ? j >= 0 : j < ds.length; j = j + fun) {
				formatStringArrayList.add(this.chart.getFormatYValues(ds[j]));
				seriesIndexList[i] = ds[j];
				ynfList.add(this.chart.getYNFInfo(ds[j]));
				i++;
			}
		}
		int lineInfo = AttrIndexLookup.getAttr(this.chart.isheet, this.chart.chartIndex, 393216, 27);
		int closeAttr = AttrIndexLookup.getAttrValue(this.chart.isheet, this.chart.chartIndex, 393216, 27, -153);
		int offsetPx = 1;
		// Half the attribute, but at least 1. For example, 6 gives 3, 3 gives 1, and -1 (unset)
		// keeps 1.
		if (closeAttr != -1) {
			offsetPx = closeAttr > 1 ? closeAttr / 2 : 1;
		}
		// The clipRect below narrows the clip, and it is put back at the end of the method, so the
		// clip can't leak into later drawing.
		Object gClip = ClipHelper.saveClip(g);
		ViewRect tableBounds = getModelBounds();
		ViewRect tableAreaBounds;
		if (isDraw3D()) {
			int view2dAngle = this.getView3dAttr().getRotation();
			// The x axis counts as horizontal only in the rotation bands [0,45), [135,224) and
			// [315,360].
			if (this.getView3dAttr().isRightAngleAxes() && (view2dAngle >= 0 && view2dAngle < 45 || view2dAngle >= 135 && view2dAngle < 224 || view2dAngle >= 315 && view2dAngle <= 360)) {
				// 水平x轴
				AxisTick[] xTicks = null;
				ActionFlagNames axis = (ActionFlagNames) getXAxes(0);
				// If the x axis is vertical, the y axis carries the horizontal ticks.
				if (axis.isVertical()) {
					axis = (ActionFlagNames) getYAxes(0);
				}
				xTicks = axis.getTicks();
				int len = xTicks.length;
				AxisTick startTick = xTicks[0];
				AxisTick endTick = xTicks[len - 1];
				// The span runs from the first to the last tick in either order, and the height of
				// 1 only marks a position.
				int width = (int) Math.abs(endTick.getX() - startTick.getX());

				int x = (int) (startTick.getX() < endTick.getX() ? startTick.getX() : endTick.getX());
				int y = (int) (startTick.getY());
				tableAreaBounds = new ViewRect(x, y, width, 1);
			} else {
				ViewRect r = this.getPlotRect();
				ViewRect rect = this.getModelDrawingArea();
				// The width runs from the plot's left edge to the right edge of the drawing area.
				tableAreaBounds = new ViewRect(r.x, r.y, rect.width - r.x, r.height);
				int[] foundSeries = ChartRangeOps.findSeries(this.chart.isheet, this.chart.chartIndex, true, true, false);
				ChartInteriorRegion axisTitle;
				if (foundSeries != null && foundSeries.length > 0 && ChartRangeOps.getSeriesTypeValue(this.chart.isheet, this.chart.chartIndex, foundSeries[0]) >> 16 == 1) {
					axisTitle = this.chart.getYTitle();
				} else {
					axisTitle = this.chart.getXTitle();
				}
				if (axisTitle != null) {
					tableAreaBounds.height += axisTitle.getHeight();
				}
			}
		} else {
			tableAreaBounds = getPlotRect();
		}

		// The clip is in device pixels: the model size plus offsetPx on each side, then scaled.
		g.clipRect(0, 0, (int) ((tableBounds.width + offsetPx) * scaleX), (int) ((tableBounds.height + offsetPx) * scaleY));
		String[][] autoString = ChartIndexUtil.getCategoryTexts(this.chart, areaSeriesIndex, areaFontFace, areaFontStyle, tableAreaBounds);
		int dpNum = this.chart.getMaxPointNum();
		int fontHeight = areaFont.getHeight();
		int sX = tableAreaBounds.x;
		int tableX = tableArea_rect.x;
		int ey = tableArea_rect.y;
		int sumWidth = tableAreaBounds.width;
		int lineWidth = ChartIndexUtil.getLegendKeyHeight(this.chart, areaSeriesIndex);
		// This is the usable column width with 4 units of padding. For example, sumWidth 400 and
		// dpNum 5 give 76. dpNum must be non-zero here.
		int w = sumWidth / dpNum - 4;
		int tableFlags = AttrIndexLookup.getAttr(this.chart.isheet, this.chart.chartIndex, 393216, -192);
		// The low four bits of tableFlags each switch on one part of the table: the key column,
		// the row dividers, the column lines and the outer border.
		boolean kt = (tableFlags & 1) == 1;
		boolean dt = (tableFlags >> 1 & 1) == 1;
		boolean lt = (tableFlags >> 2 & 1) == 1;
		boolean bt = (tableFlags >> 3 & 1) == 1;
		int[] xs = new int[dpNum];
		handPoint = new AwtPoint[8];
		for (int dp = 0; dp < dpNum; dp++) {
			// Multiplying before dividing keeps the rounding from accumulating. For example, sX 0,
			// width 400 and dpNum 3 give column lefts of 0, 133 and 266.
			xs[dp] = sX + sumWidth * dp / dpNum;
		}
		int x_value;
		boolean x_kong = ChartIndexUtil.isAllEmpty(autoString);

		int lineStyle = AttrIndexLookup.getDataTableLineStyle(this.chart.isheet, this.chart.chartIndex);
		int lineColor = AttrIndexLookup.getDataTableLineColor(this.chart.isheet, this.chart.chartIndex);
		int lineStr = AttrIndexLookup.getDataTableLineStroke(this.chart.isheet, this.chart.chartIndex);
		int borderline = AttrIndexLookup.getBorderType(this.chart.isheet, 268435487, lineInfo, -155);
		int gapHeight = 0;
		int rowY = ey;
		// This pulls the table up by the gap between the plot bottom and the value left in
		// tableArea_rect.y, only when there is a category header and the axis labels were not
		// drawn.
		if (this.chart.getChartType() != 1 && !this.xaxis.isAnnoDrawn() && !x_kong) {
			gapHeight = tableArea_rect.y - tableAreaBounds.y - tableAreaBounds.height;
			rowY = ey - gapHeight;
			ey -= gapHeight;
		}
		int headerHeight;
		int handIndex;
		if (!x_kong) {
			if (bt) {
				// A borderline below 1 draws a plain line and above 1 draws a border-style line;
				// exactly 1 draws nothing.
				if (borderline < 1) {
					ChartIndexUtil.drawLine(g, sX, ey, sX + sumWidth, ey, scaleX, scaleY, view, lineStyle, lineStr, 12);
				} else if (borderline > 1) {
					ChartIndexUtil.drawBorderLine(chart.isheet, lineInfo, g, sX, ey, sX + sumWidth, ey, showSelection, view, scaleX, scaleY);
				}
			}
			g2d.setStroke(defaultStroke);
			g2d.setPaint(defaultPaint);
			GraphicsContext canvasGraphics = (GraphicsContext) g;
			canvasGraphics.getCanvas().save();
			d.setFont(valueFontFace, valueFontAttrs);
			d.setColor(view == 0 && areaFontAttrs != null && areaFontAttrs.getColor() != null ? valueFontAllAttrs.getColor() : AwtColor.defaultColor);
			int j = 1;
			for (int cnt = 0; cnt < dpNum && cnt < autoString.length; cnt++) {
				// When reversed, category cnt goes into the mirrored column, so the header follows
				// the axis direction.
				int idx = reverse ? dpNum - 1 - cnt : cnt;
				String[] strs = autoString[cnt];
				if (j < strs.length) {
					j = strs.length;
				}
				int char_cnt = strs.length;

				for (int t = 0; t < char_cnt; t++) {
					if (char_cnt == 1) {
						String is = autoString[cnt][t];
						// A one-line label is centred in its column after the 4-unit pad; a
						// wrapped label is left-aligned at column left plus 4.
						x_value = (int) (xs[idx] * scaleX + (w * scaleX - ChartIndexUtil.stringWidth(is, valueFont, valueFontFace, valueFontAttrs)) / 2f + 4f * scaleX);
					} else {
						x_value = (int) ((xs[idx] + 4) * scaleX);
					}
					ChartIndexUtil.drawString(d, valueFont, autoString[cnt][t], x_value, (int) ((ey + fontHeight * t + 1) * scaleY));
				}
			}
			canvasGraphics.getCanvas().restore();
			// The header height is the tallest label's line count times the font height, plus 3.
			headerHeight = j * fontHeight + 3;
			rowY += headerHeight;
			if (lt) {
				if (borderline < 1) {
					for (int dp = 1; dp < dpNum; dp++) {
						ChartIndexUtil.drawLine(g, xs[dp], ey, xs[dp], ey + headerHeight, scaleX, scaleY, view, lineStyle, lineStr, 12);
					}
				} else if (borderline > 1) {
					for (int dp = 1; dp < dpNum; dp++) {
						ChartIndexUtil.drawBorderLine(chart.isheet, lineInfo, g, xs[dp], ey, xs[dp], ey + headerHeight, showSelection, view, scaleX, scaleY);
					}
				}
			}
			if (bt) {
				// 画左右立边
				if (borderline < 1) {
					ChartIndexUtil.drawLine(g, xs[0], ey, xs[0], tableArea_rect.y - gapHeight + headerHeight, scaleX, scaleY, view, lineStyle, lineStr, 12);
					int rightX = (int) (sX * scaleX) + (int) (sumWidth * scaleX);
					ChartIndexUtil.drawLine(g, rightX, ey, rightX, ey + headerHeight, 1, scaleY, view, lineStyle, lineStr, 12);
				} else if (borderline > 1) {
					ChartIndexUtil.drawBorderLine(chart.isheet, lineInfo, g, xs[0], ey, xs[0], ey + headerHeight, showSelection, view, scaleX, scaleY);
					ChartIndexUtil.drawBorderLine(chart.isheet, lineInfo, g, sX + sumWidth, ey, sX + sumWidth, ey + headerHeight, showSelection, view, scaleX, scaleY);
				}
			}
			// 图表中表格起始坐标点
			handPoint[0] = new AwtPoint(xs[0], ey);
			// 表格底部末尾坐标点
			handPoint[1] = new AwtPoint(xs[0], ey + headerHeight);
			// 表格右上角坐标点
			handPoint[2] = new AwtPoint(sX + sumWidth - 1, ey);
			// Slots 0 to 2 hold the header corners, and the row section's corner points start
			// after them. With no header they start at 0.
			handIndex = 3;
		} else {
			handIndex = 0;
			headerHeight = 0;
		}
		// 系列名称列相对于表格左边的偏移
		int fw;
		if (kt) {
			fw = this.tableKeyWidth + 8;
		} else {
			fw = 4;
		}
		String[][] autoString_flip = ChartIndexUtil.getSeriesNameTexts(this.chart, sX - fw - 8, areaSeriesIndex, areaFontFace, areaFontStyle);

		int fsX;
		// The series-name column starts at sX unless there is a key or some series name is
		// non-empty. It is clamped to 0 below.
		if (!kt && ChartIndexUtil.hasEmptySeriesNames(this.chart)) {
			fsX = sX;
		} else {
			fsX = sX - ChartIndexUtil.textWidth - fw - 8;
		}
		if (fsX < 0) {
			fsX = 0;
		}

		handPoint[handIndex] = new AwtPoint(fsX, rowY);
		if (x_kong) {
			handPoint[handIndex + 2] = new AwtPoint(sX + sumWidth, rowY);
		}
		int dpNum2 = autoString_flip.length;
		// The row count is the smaller of the name count and the value-list count, so get(id)
		// stays in range.
		dpNum2 = dpNum2 > formatStringArrayList.size() ? formatStringArrayList.size() : dpNum2;
		int fillStyle = ChartRangeOps.getFillStyle(this.chart.isheet, this.chart.chartIndex);
		int lineArrow = AttrIndexLookup.getDataTableLineArrow(this.chart.isheet, this.chart.chartIndex);
		for (int id = 0; id < dpNum2; id++) {
			if (kt) {
				int x = fsX + 4;
				int y = (fontHeight - lineWidth) / 2 + rowY;
				ChartCommage.drawLegendItemSymbol(g, this.chart, (int) (x * scaleX), (int) (y * scaleY), (int) (this.tableKeyWidth * scaleX), (int) (lineWidth * scaleY), seriesIndexList[id], true, false, showSelection, view, fillStyle, lineStyle, lineArrow, lineColor, lineStr, x, y, this.tableKeyWidth, lineWidth, scaleX, scaleY);
			}
			g2d.setPaint(defaultPaint);
			g2d.setStroke(defaultStroke);
			GraphicsContext canvasGraphics = (GraphicsContext) g;
			canvasGraphics.getCanvas().save();
			d.setFont(valueFontFace, valueFontAttrs);
			d.setColor(view == 0 && areaFontAttrs != null && areaFontAttrs.getColor() != null ? valueFontAllAttrs.getColor() : AwtColor.defaultColor);
			int tlen = autoString_flip[id].length;
			for (int t = 0; t < tlen; t++) {
				x_value = fsX + fw;
				ChartIndexUtil.drawString(d, valueFont, autoString_flip[id][t], (int) (x_value * scaleX), (int) ((rowY + fontHeight * t + 1) * scaleY));
			}
			String[] strArray = (String[]) formatStringArrayList.get(id);
			int[] vFormat = (int[]) ynfList.get(id);
			int array_len = strArray == null ? 0 : strArray.length;
			// The centring below uses ChartIndexUtil.textWidth as it stands after the wrap or
			// format call. For example, w 76 and textWidth 30 place text 4+23 units into the
			// column.
			ChartIndexUtil.textWidth = 0;
			for (int cnt = 0; cnt < array_len; cnt++) {
				// Values take the same mirrored column as their header when reversed.
				int rwidth = reverse ? array_len - 1 - cnt : cnt;
				if (autoString_flip[id].length > 1) {
					String str[] = ChartIndexUtil.wrapText(strArray[cnt], w, areaFont, areaFontFace, areaFontStyle);
					// Wrapped values are capped at the name's line count, so the row height comes
					// from the name alone.
					int len = autoString_flip[id].length < str.length ? autoString_flip[id].length : str.length;
					for (int t = 0; t < len; t++) {
						ChartIndexUtil.drawString(d, valueFont, str[t], (int) ((4 + xs[rwidth] + (w - ChartIndexUtil.textWidth) / 2) * scaleX), (int) ((rowY + fontHeight * t + 1) * scaleY));
					}
				} else {
					// With no format entry for this point, format 0 is used.
					int vf = 0;
					if (vFormat != null && cnt < vFormat.length) {
						vf = vFormat[cnt];
					}
					String ts = ChartIndexUtil.formatValueText(strArray[cnt], vf, w, areaFont, areaFontFace, areaFontStyle);
					ChartIndexUtil.drawString(d, valueFont, ts, (int) ((4 + xs[rwidth] + (w - ChartIndexUtil.textWidth) / 2) * scaleX), (int) ((rowY + 1) * scaleY));
				}
			}
			canvasGraphics.getCanvas().restore();
			// The row advances by its line count times the font height, plus 3.
			rowY += autoString_flip[id].length * fontHeight + 3;
			// No divider is drawn after the last row; the bottom edge comes from the border
			// rectangle.
			if ((id != dpNum2 - 1) && dt) {
				if (borderline < 1) {
					ChartIndexUtil.drawLine(g, fsX, rowY, sX + sumWidth - 1, rowY, scaleX, scaleY, view, lineStyle, lineStr, 12);
				} else if (borderline > 1) {
					ChartIndexUtil.drawBorderLine(chart.isheet, lineInfo, g, fsX, rowY, sX + sumWidth - 1, rowY, showSelection, view, scaleX, scaleY);
				}
			}
		}
		if (lt) {
			if (borderline < 1) {
				for (int dp = 1; dp < dpNum; dp++) {
					// Column lines stop at the last model row. rowY keeps the clamped value, so
					// the border and corner points below use it.
					int to = rowY >= tableBounds.height ? tableBounds.height - 1 : rowY;
					ChartIndexUtil.drawLine(g, xs[dp], ey + headerHeight, xs[dp], to, scaleX, scaleY, view, lineStyle, lineStr, 12);
					rowY = to;
				}
			} else if (borderline > 1) {
				for (int dp = 1; dp < dpNum; dp++) {
					ChartIndexUtil.drawBorderLine(chart.isheet, lineInfo, g, xs[dp], ey + headerHeight, xs[dp], rowY, showSelection, view, scaleX, scaleY);
				}
			}
		}
		if (bt) {
			// 画左右立边
			if (rowY >= tableBounds.height) {
				rowY = tableBounds.height - 1;
			}
			if (borderline < 1) {
				ChartIndexUtil.drawLine(g, xs[0], ey + headerHeight, xs[0], rowY, scaleX, scaleY, view, lineStyle, lineStr, 12);
				int ds = (int) (fsX * scaleX);
				ChartIndexUtil.drawRect(true, g, ds, (int) ((ey + headerHeight) * scaleY), (int) (sX * scaleX) + (int) (sumWidth * scaleX) - ds, (int) ((rowY + 1 - ey - headerHeight) * scaleY), true, scaleX, view, lineStyle, lineStr, 12);
			} else if (borderline > 1) {
				ChartIndexUtil.drawBorderLine(chart.isheet, lineInfo, g, xs[0], ey + headerHeight, xs[0], rowY, showSelection, view, scaleX, scaleY);
				ChartIndexUtil.drawBorderRect(chart.isheet, -8, lineInfo, g, (int) (fsX * scaleX), (int) ((ey + headerHeight) * scaleY), (int) ((sX + sumWidth - fsX) * scaleX), (int) ((rowY + 1 - ey - headerHeight) * scaleY), -1, showSelection, view, scaleX);
			}
		}
		// Only x, y and width are stored. The y stored here is what the next call reads into ey.
		tableArea_rect.x = fsX;
		tableArea_rect.y = ey;
		tableArea_rect.width = sX + sumWidth - fsX;
		// The bottom corner points sit one unit below the last row.
		handPoint[handIndex + 1] = new AwtPoint(fsX, rowY + 1);
		// 表格右下角坐标点
		handPoint[handIndex + 3] = new AwtPoint(sX + sumWidth, rowY + 1);
		ClipHelper.restoreClip(g, gClip);
		d.dispose();
	}

}
