package emo.chart.control;

import com.android.java.awt.Painter;
import com.android.java.awt.ViewRect;
import emo.commonkit.AttrIndexLookup;
import emo.commonkit.font.FontHandle;
import emo.commonkit.font.FontUtil;

import java.util.ArrayList;
import java.util.List;

import emo.chart.control.ChartRangeOps;

import emo.chart.control.AxisLimits;

import emo.chart.control.PlotArea;

/**
 * Interior region of a chart that holds the x, y and z axis lists and lays out the plot rectangle,
 * the axis titles and the grids.
 */
public class VChartArea extends ChartInteriorRegion implements Runnable {

	private boolean draw3D;


	private VAxis xaxis;

	protected VAxis yaxis;

	private ViewRect plotRect = new ViewRect();

	private ViewRect chartAreaRect = new ViewRect();

	private PlotArea plotArea = new PlotArea();

	private ArrayList<VAxis> xaxes = new ArrayList<VAxis>();

	private ArrayList<VAxis> yaxes = new ArrayList<VAxis>();

	private ArrayList<VAxis> zaxes = new ArrayList<VAxis>();

	/**
	 * The scale title needs a visible y axis and a non-100-percent chart. The other titles are
	 * placed only when their range entry exists and they have no defined position.
	 */
	private void layout3DTitles() {
		VTitle title = null;
		title = chart.getYScaleTitle();
		if ((title != null)
				&& (title.isShowScaleTitle())
				&& (!chart.is100PercentType())
				&& (getYAxes(0).isVisible())) {
			int[] offsets = AxisLimits.getTitleOffsets(chart, 1);
			layout3DTitle(getYAxes(0), title, offsets);
		}
		title = chart.getXTitle();
		if ((title != null)
				&& (ChartRangeOps.findEntry(chart.isheet, chart.chartIndex,
						786432, 1) != null)
				&& (!title.isTitleDefined())) {
			int[] offsets = AxisLimits.getTitleOffsets(chart, 0);
			layout3DTitle(getXAxes(0), title, offsets);
		}
		title = chart.getYTitle();
		if ((title != null)
				&& (ChartRangeOps.findEntry(chart.isheet, chart.chartIndex,
						786432, 2) != null)
				&& (!title.isTitleDefined()) && (!getYAxes(0).isCircle())
				&& (!getXAxes(0).isRadar())) {
			int[] offsets = AxisLimits.getTitleOffsets(chart, 1);
			layout3DTitle(getYAxes(0), title, offsets);
		}
		title = chart.getZTitle();
		if ((title != null)
				&& (ChartRangeOps.findEntry(chart.isheet, chart.chartIndex,
						786432, 9) != null)
				&& (!title.isTitleDefined())) {
			int[] offsets = AxisLimits.getTitleOffsets(chart, 4);
			layout3DTitle(getZAxes(0), title, offsets);
		}
	}

	/**
	 * A null list is ignored, and the same holds for the other per-axis loops.
	 */
	private void layoutAxes(List<VAxis> list, boolean flag) {
		if (list == null)
			return;
		int i = list.size();
		for (int j = 0; j < i; ++j) {
			VAxis axis = (VAxis)list.get(j);
			axis.layoutAxis(flag);
		}
	}

	private void layoutChartArea3D() {
		// Each pass finishes for every axis before the next pass starts, because later passes use
		// the results of earlier ones. Keep this order and run adjust3DAxes last.
		calcAxisParams(this.xaxes, true);
		calcAxisParams(this.yaxes, true);
		calcAxisParams(this.zaxes, true);
		calcAnchors(this.xaxes);
		calcAnchors(this.yaxes);
		calcAnchors(this.zaxes);
		makeAnnotations(this.xaxes);
		makeAnnotations(this.yaxes);
		makeAnnotations(this.zaxes);
		calcAnnotationExtents(this.yaxes);
		calcAnnotationExtents(this.xaxes);
		calcAnnotationExtents(this.zaxes);

		adjust3DAxes();
	}

	/**
	 * Returns true when a circle or radar layout was applied and false when neither the main nor
	 * the secondary x axis is circular or radar. For radar, i records which axis matched: 0 for
	 * the main axis, 1 for the secondary.
	 */
	private boolean layoutCircle() {
		VAxis subXAxis = null;
		int i = -1;
		subXAxis = getXAxes(1);
		if (this.xaxis.isRadar())
			i = 0;
		else if ((subXAxis != null) && (subXAxis.isRadar()))
			i = 1;
		if (i == -1) {
			if ((this.xaxis.isCircle())
					|| ((subXAxis != null) && (subXAxis.isCircle()))) {
				// The plot side m starts as the smaller of height and width, so the plot fits in
				// both directions.
				int j = getHeight();
				int k = getWidth();
				int m = j > k ? k : j;
				if (!isDefined()) {
					// Leaves a 14-unit margin on each side. For width 300 and height 200, m
					// becomes 172, x moves by 150 - 86 = 64 and y by 14.
					m -= 28;
					// Sizes are clamped to at least 1 so no step produces a zero or negative
					// extent.
					m = m <= 0 ? 1 : m;
					k = k <= 0 ? 1 : k;
					int i1 = AttrIndexLookup.getChartStyle(chart.isheet,
							chart.chartIndex);
					int i2 = chart.getChartSubType();
					// For this style, type and subtype combination the plot is not forced square.
					// Each side loses 28 and both margins stay at 14.
					if ((i1 == 1) && (chart.getChartType() == 3)
							&& ((i2 == 1) || (i2 == 2) || (i2 == 3)
							|| (i2 == 5))) {
						if (j > k) {
							j -= 28;
							this.plotRect.setBounds(0, 0, m, j);
							setX(getX() + k / 2 - m / 2);
							setY(getY() + 14);
							setWidth(m);
							setHeight(j <= 0 ? 1 : j);
						} else {
							k -= 28;
							this.plotRect.setBounds(0, 0, k, m);
							setX(getX() + 14);
							setY(getY() + j / 2 - m / 2);
							setWidth(k <= 0 ? 1 : k);
							setHeight(m);
						}

						return true;
					}
					m = m <= 0 ? 1 : m;
					k = k <= 0 ? 1 : k;
					setX(getX() + k / 2 - m / 2);
					setY(getY() + j / 2 - m / 2);
					setWidth(m);
					setHeight(m);
					AttrIndexLookup.getChartStyle(chart.isheet, chart.chartIndex);
					this.plotRect.setBounds(0, 0, m, m);
				} else {
					int i2 = chart.getChartSubType();
					if ((chart.getChartType() == 3) && ((i2 == 1) || (i2 == 2) || (i2 == 3) || (i2 == 5)))
						this.plotRect.setBounds(0, 0, k, m);
					else
						this.plotRect.setBounds(k / 2 - m / 2, j / 2 - m / 2,
								m, m);
				}
				return true;
			}
			return false;
		}
		int j = getHeight();
		int k = getWidth();
		int m = j > k ? k : j;
		if (!isDefined()) {
			// The attribute key depends on which x axis is the radar one. When the value is 1, one
			// font height of the y axis text is reserved.
			int i1 = AttrIndexLookup.getAttrValue(this.chart.isheet,this.chart.chartIndex, 196608, i == 0 ? 58: 59, -460);
			if (i1 == 1) {
				int i2 = this.yaxis.getShareTextAttIndex(true);
				FontHandle fontHandle = (FontHandle) FontUtil.resolve(i2,this.chart.isheet.getParent()).getFontHandle();
				m -= FontUtil.metrics(fontHandle).getHeight();
			}
			m -= 28;
			m = m <= 0 ? 1 : m;
			k = k <= 0 ? 1 : k;
			setX(getX() + k / 2 - m / 2);
			setY(getY() + j / 2 - m / 2);
			setWidth(m);
			setHeight(m);
			AttrIndexLookup.getChartStyle(chart.isheet,
					chart.chartIndex);
			this.plotRect.setBounds(0, 0, m, m);
		} else {
			// In the defined case the font height is reserved twice, once per side. Only 2 units
			// are trimmed and the square is centred with (k - m) / 2.
			int i1 = AttrIndexLookup.getAttrValue(this.chart.isheet,this.chart.chartIndex, 196608, i == 0 ? 58: 59, -460);
			if (i1 == 1) {
				int i2 = this.yaxis.getShareTextAttIndex(true);
				FontHandle fontHandle = (FontHandle) FontUtil.resolve(i2,this.chart.isheet.getParent()).getFontHandle();
				m -= 2 * FontUtil.metrics(fontHandle).getHeight();
			}
			m -= 2;
			m = m <= 0 ? 1 : m;
			setX(getX() + (k - m) / 2);
			setY(getY() + (j - m) / 2);
			setWidth(m);
			setHeight(m);
			this.plotRect.setBounds((k - m) / 2, (j - m) / 2, m, m);
		}
		return true;
	}

	/**
	 * Starts from the full area, then shifts down below the title and trims space for the legend.
	 * A legend that is defined keeps only the title adjustment.
	 */
	private void layoutCircular(int areaWidth, int areaHeight, int titleSpace,
			int legendSpace, VLegend legend,
			VTitle title) {

		setX(0);
		setY(0);
		setWidth(areaWidth);
		setHeight(areaHeight);

		if (this.chart.getTitle() != null) {
			int j = ChartRangeOps
					.findEntry(this.chart.isheet, this.chart.chartIndex,
							786432, 0) != null ? 1 : 0;
			// Here title must be non-null, because its height is read without a check.
			if ((j != 0) && (this.chart.getLayoutTitleMode() == 0)) {
				setY(titleSpace + title.getHeight());
				setHeight(areaHeight - titleSpace
						- title.getHeight());
			}
		}

		int i = AttrIndexLookup.getFlags(this.chart.isheet, this.chart.chartIndex,196608, -197);
		int m;
		// Bit 3 of the flags controls whether legend space is reserved. A legend drawn over the
		// plot takes no space.
		if ((legend != null)
				&& ((i >> 3 & 1) == 1)&& (!legend.isLegendOver())) {
			int k = legend.getAnchor();
			if (legend.isDefined())
				return;
			// Anchors 4 and 1 only shrink width or height. Anchors 5 and 3 also move the origin
			// past the legend. Any other anchor leaves the bounds unchanged.
			switch (k) {
			case 4:
				setWidth(getWidth() - legend.getWidth()
						- legendSpace);
				break;
			case 5:
				setX(getX() + legendSpace + legend.getWidth());
				setWidth(getWidth() - legendSpace
						- legend.getWidth());
				break;
			case 1:
				setHeight(getHeight() - legendSpace
						- legend.getHeight());
				break;
			case 3:
				setY(getY() + legendSpace + legend.getHeight());
				setHeight(getHeight() - legendSpace
						- legend.getHeight());
				break;
			case 2:
				m = legend.getHeight();
				// Space at the top is taken only when the legend height is under a third of the
				// height. For height 300 and legend 90, 90 < 105, so it is taken.
				if (m < (getHeight() - m) / 2) {
					setY(getY() + legendSpace + m);
					setHeight(getHeight() - legendSpace - m);
				}
				setWidth(getWidth() - legendSpace
						- legend.getWidth());
			}
		}
	}

	private void layoutOrigins(List<VAxis> list) {
		if (list == null)
			return;
		int i = list.size();
		for (int j = 0; j < i; ++j) {
			VAxis axis = (VAxis)list.get(j);
			axis.layoutOrigin();
		}
	}

	/**
	 * Title positions are relative to this area. Negative values and values past width or height
	 * put a title outside the plot, with an 8-unit gap from the edge.
	 */
	private void layoutTitle() {
		VTitle title = null;
		title = this.chart.getYScaleTitle();
		boolean is3DChartType = this.chart.is3DChartType();
		int i;
		if ((title != null) && (title.isShowScaleTitle())
				&& (!this.chart.is100PercentType())
				&& ((!is3DChartType) || (this.chart.isAxisVisible(1)))) {
			i = title.getWidth();
			int k = title.getHeight();
			if (getYAxes(0).isBarType()) {
				title.setX(this.chartAreaRect.width - i);
				if (this.chart.isAxisReversed(0))
					title.setY(0);
				else
					title.setY(this.chartAreaRect.height - k);
			} else {
				// For radar, title index 6 is moved left by its full width.
				if ((title.getTitleIndex() == 6)
						&& (getYAxes(0).isRadar()))
					title.setX(-i);
				else if (this.chart.isAxisReversed(0))
					title.setX(getWidth() - i);
				else
					title.setX(0);
				title.setY(this.plotRect.y);
			}
		}

		title = this.chart.getSubXScaleTitle();
		if ((title != null) && (title.isShowScaleTitle())
				&& (!this.chart.is100PercentType())
				&& ((!is3DChartType) || (this.chart.isAxisVisible(2)))) {
			i = title.getWidth();
			if (this.chart.isAxisReversed(8))
				title.setY(this.plotRect.y + this.plotRect.height
						+ getXAxes(1).getHeight());
			else
				title.setY(0);
			title.setX(this.plotRect.x + this.plotRect.width - i);
		}

		title = this.chart.getSubYScaleTitle();
		if ((title != null) && (title.isShowScaleTitle())
				&& (!this.chart.is100PercentType())
				&& ((!is3DChartType) || (this.chart.isAxisVisible(3)))) {
			i = title.getWidth();
			if (this.chart.isAxisReversed(7))
				title.setX(-i);
			else
				title.setX(getWidth() - i);
			title.setY(this.plotRect.y);
		}

		title = this.chart.getXScaleTitle();
		if ((title != null) && (title.isShowScaleTitle())
				&& (!this.chart.is100PercentType())
				&& ((!is3DChartType) || (this.chart.isAxisVisible(0)))) {
			i = title.getWidth();
			int k = title.getHeight();
			if (this.chart.isBarChartType()) {
				title.setX(0);
				title.setY(0);
			} else {
				title.setX(this.chartAreaRect.width - i);
				if (!this.chart.isAxisReversed(1))
					title.setY(this.chartAreaRect.height - k);
				else
					title.setY(0);
			}
		}

		title = this.chart.getXTitle();
		if ((title != null)
				&& (ChartRangeOps.findEntry(this.chart.isheet,
						this.chart.chartIndex, 786432, 1) != null)
				&& (!title.isTitleDefined())
				&& (!getXAxes(0).isCircle()) && (!getXAxes(0).isRadar())) {

			if (getXAxes(0).isBarType()) {
				title.setX(this.chart.isAxisReversed(1) ? getWidth() + 8: -title.getWidth() - 8);
				int i1 = this.chartAreaRect.height / 2 - title.getHeight() / 2;
				title.setY(this.chartAreaRect.y + (i1 <= 0 ? 0 : i1));
			} else {
				title.setX(this.plotRect.x + this.plotRect.width / 2- title.getWidth() / 2);
				int i1 = this.chart.isAxisReversed(1) ? -title.getHeight() - 8: getHeight() + 8;
				title.setY(i1);
			}
		}

		title = this.chart.getYTitle();
		if ((title != null)
				&& (ChartRangeOps.findEntry(this.chart.isheet,
						this.chart.chartIndex, 786432, 2) != null)
				&& (!title.isTitleDefined())
				&& (!getYAxes(0).isCircle()) && (!getXAxes(0).isRadar())) {
			if (getYAxes(0).isBarType()) {
				title.setX(this.plotRect.x + this.plotRect.width / 2- title.getWidth() / 2);
				// In 3D the reversed y axis flag is ignored and the default side is used.
				int i1 = this.chart.isAxisReversed(0) && !this.draw3D ? -title.getHeight() - 8: getHeight() + 8;
				title.setY(i1);
			} else {

				int i1 = this.chart.isAxisReversed(0) && !this.draw3D ? getWidth() + 8: -title.getWidth() - 8;
				title.setX(i1);
				i1 = this.chartAreaRect.height / 2 - title.getHeight() / 2;
				title.setY(this.chartAreaRect.y + (i1 <= 0 ? 0 : i1));
			}
		}

		title = this.chart.getYSecTitle();
		if ((title != null) && (getYAxes(1) != null)
				&& (ChartRangeOps.findEntry(this.chart.isheet,
						this.chart.chartIndex, 786432, 4) != null)
				&& (!title.isTitleDefined())
				&& (!getYAxes(1).isCircle()) && (!getXAxes(0).isRadar())) {
			if (getYAxes(1).isBarType()) {
				title.setX(this.plotRect.x + this.plotRect.width / 2- title.getWidth() / 2);
				int i1 = this.chart.isAxisReversed(2) ? -title.getHeight() - 8: getHeight() + 8;
				title.setY(i1);
			} else {
				int i1 = this.chart.isAxisReversed(2) ? getWidth() + 8: -title.getWidth() - 8;
				title.setX(i1);
				title.setY(this.plotRect.y + this.plotRect.height / 2- title.getHeight() / 2);
			}
		}
	}

	private void makeAnnotations(List<VAxis> list) {
		if (list == null)
			return;
		int i = list.size();
		for (int j = 0; j < i; ++j) {
			VAxis axis = (VAxis)list.get(j);
			axis.makeAnnotations();
		}
	}

	/**
	 * Axes are drawn from last to first, so grids of earlier axes paint over later ones. Minor
	 * grid lines are drawn even when the main grid is hidden.
	 */
	private void preDrawGrids(Painter painter, List<VAxis> list,
			boolean flag, int mode, float offsetX, float offsetY) {
		if (list == null)
			return;
		for (int i = list.size() - 1; i >= 0; --i) {
			VAxis axis = (VAxis)list.get(i);
			if (axis.isGridVisible()) {
				axis.drawGrid(painter, flag,mode, offsetX, offsetY);
			}
			axis.drawMinorGridLine(painter, false, 0.0D, 0.0D,flag, mode, offsetX, offsetY);
		}
	}

	/**
	 * Only the plot-area sides whose has-flag is set are zeroed. The other sides keep their
	 * values.
	 */
	private void resetPlotArea() {
		this.chartAreaRect.setBounds(0, 0, getModelDrawingArea().width,getModelDrawingArea().height);

		if (this.plotArea.hasLeft) {
			this.plotArea.left = 0;
		}
		if (this.plotArea.hasTop) {
			this.plotArea.top = 0;
		}
		if (this.plotArea.hasRight) {
			this.plotArea.right = 0;
		}
		if (this.plotArea.hasBottom) {
			this.plotArea.bottom = 0;
		}
	}

	private void setMaxBarXtitle() {
		// A cap of 22 percent of the model size applies: a model width of 1000 allows 220.
		this.chart.getXTitle().setMaxWidth((int) (0.22D * this.chart.getModelWidth()));
		this.chart.getXTitle().setMaxHeight(getMaxYTitleWidth(true));
	}

	private void setMaxBarYScaleTitle() {
		this.chart.getYScaleTitle().setMaxWidth((int) (0.22D * this.chart.getModelWidth()));
		this.chart.getYScaleTitle().setMaxHeight(this.chart.getModelHeight() / 3);
	}

	private void setMaxBarYTitle() {
		this.chart.getYTitle().setMaxWidth(getMaxXtitleWidth());
		this.chart.getYTitle().setMaxHeight((int) (0.22D * this.chart.getModelHeight()));
	}

	private void setMaxSubXScaleTitle() {
		this.chart.getSubXScaleTitle().setMaxWidth((int) (0.22D * this.chart.getModelWidth()));
		this.chart.getSubXScaleTitle().setMaxHeight(this.chart.getModelHeight() / 3);
	}

	private void setMaxSubYScaleTitle() {
		this.chart.getSubYScaleTitle().setMaxWidth((int) (0.22D * this.chart.getModelWidth()));
		this.chart.getSubYScaleTitle().setMaxHeight(this.chart.getModelHeight() - this.spaces * 2);
	}

	private void setMaxXScaleTitle() {
		this.chart.getXScaleTitle().setMaxWidth((int) (0.22D * this.chart.getModelWidth()));
		this.chart.getXScaleTitle().setMaxHeight(this.chart.getModelHeight() / 3);
	}

	private void setMaxXtitle() {
		this.chart.getXTitle().setMaxWidth(getMaxXtitleWidth());
		this.chart.getXTitle().setMaxHeight((int) (0.22D * this.chart.getModelHeight()));
	}

	private void setMaxYScaleTitle() {
		this.chart.getYScaleTitle().setMaxWidth((int) (0.22D * this.chart.getModelWidth()));
		// The vertical limit is the model height less two spacings.
		this.chart.getYScaleTitle().setMaxHeight(this.chart.getModelHeight() - this.spaces * 2);
	}

	private void setMaxYSecTitle() {
		this.chart.getYSecTitle().setMaxWidth((int) (0.22D * this.chart.getModelWidth()));
		this.chart.getYSecTitle().setMaxHeight(getMaxYTitleWidth());
	}

	private void setMaxYTitle() {
		this.chart.getYTitle().setMaxWidth((int) (0.22D * this.chart.getModelWidth()));
		this.chart.getYTitle().setMaxHeight(getMaxYTitleWidth());
	}

	private void setMaxZTitle() {
		this.chart.getZTitle().setMaxWidth((int) (0.22D * this.chart.getModelWidth()));
		this.chart.getZTitle().setMaxHeight(getMaxZTitleWidth());
	}

	public void addXAxis(VAxis axis) {
		this.xaxes.add(axis);
	}

	public void addYAxis(VAxis axis) {
		this.yaxes.add(axis);
	}

	public void addZAxis(VAxis axis) {
		this.zaxes.add(axis);
	}

	void calcAnchors(List<VAxis> list) {
		if (list == null)
			return;
		int i = list.size();
		for (int j = 0; j < i; ++j) {
			VAxis axis = (VAxis)list.get(j);
			axis.calcAnchors();
		}
	}
}
