package emo.chart.control;

import com.android.java.awt.ViewPoint;
import com.android.java.awt.ViewRect;

import emo.commonkit.AttrIndexLookup;

import java.util.ArrayList;
import java.util.List;

import emo.chart.control.ChartEditOps;

import emo.chart.control.ChartRangeOps;
import emo.chart.control.ChartFormatData;
import emo.chart.control.ChartAxisUtil;
import emo.chart.control.ChartDrawElement;
import emo.chart.control.ChartAttributes;
import emo.chart.control.View3DModel;

import emo.chart.control.AreaDraw;
import emo.chart.control.BarOfPieDraw;
import emo.chart.control.BubbleDraw;
import emo.chart.control.ChartGroupDraw;
import emo.chart.control.ClusteredBarDraw;
import emo.chart.control.DoughnutDraw;
import emo.chart.control.ExplodedDoughnutDraw;
import emo.chart.control.LineDraw;
import emo.chart.control.PieDraw;
import emo.chart.control.PieOfPieDraw;
import emo.chart.control.PlotArea;
import emo.chart.control.RadarDraw;
import emo.chart.control.StackedAreaDraw;
import emo.chart.control.StackedBarDraw;
import emo.chart.control.StackedLineDraw;
import emo.chart.control.ValueRange;

public class VChartArea extends ChartInteriorRegion implements Runnable {

	private ViewRect plotRect = new ViewRect();
	
	private ViewRect chartAreaRect = new ViewRect();
	
	private ViewRect tableArea_rect = new ViewRect();

	private PlotArea plotArea = new PlotArea();

	private ArrayList<VAxis> xaxes = new ArrayList<VAxis>();

	private ArrayList<VAxis> yaxes = new ArrayList<VAxis>();

	private ArrayList<VAxis> zaxes = new ArrayList<VAxis>();

	private ArrayList<VTrendLine> trendLineList;

	protected VAxis yaxis;

	View3DModel view3dModel;

	/**
	 * A y value equal to holeValue marks an empty point, and the range collectors skip it.
	 */
	private double holeValue = Double.MAX_VALUE;

	ChartDrawElement cdraw;

	private VAxis xaxis;

	private int deltaX;

	private int deltaY;

	private boolean draw3D;

	ChartAttributes attr;

	private Thread t;
	
	private long time = System.currentTimeMillis();

	private int pickType = 0;

	private ArrayList<ChartGroupDraw> chartDrawList;

	private boolean pieFirst;

	private ViewPoint p;

	private int tableKeyWidth;

	private int di;

	private ViewPoint[] handPoint;
	private ViewRect temp2;
	private int oldAreaX;
	private int oldAreaY;
	private ViewRect oldPlotRect;
	private ViewRect temp1;

	
	/**
	 * Index 0 of the x and y axis lists always exists after construction.
	 */
	public VChartArea(VChart chart) {
		super(chart);
		xaxes.add(new VAxis(chart, 0));
		yaxes.add(new VAxis(chart, 1));
	}
	
	/**
	 * Returns null instead of throwing for an index out of range.
	 */
	public VAxis getXAxes(int index) {
		if (xaxes == null || index < 0 || index >= xaxes.size()) {
			return null;
		}
		return xaxes.get(index);
	}
	
	public VAxis getYAxes(int index) {
		if (yaxes == null || index < 0 || index >= yaxes.size()) {
			return null;
		}
		return yaxes.get(index);
	}
	
	public PlotArea getPlotArea() {
		if (plotArea == null) {
			plotArea = new PlotArea();
		}
		return plotArea;
	}

	public ChartAttributes getView3dAttr() {
		if (attr == null) {
			attr = new ChartAttributes(chart);
		}
		return attr;
	}

	public ViewRect getViewPlotRect() {
		return getViewPlotRect(chart.getWidthScale(), chart.getHeightScale());
	}
	
	public ViewRect getViewPlotRect(float widthScale, float heightScale) {
        // Each edge is scaled on its own and truncated toward zero; with a scale of 1.5, a left
        // edge of 7 becomes 10.
        return new ViewRect((int) (plotRect.left * widthScale),
						(int) (plotRect.top * heightScale),
						(int) (plotRect.right * widthScale),
						(int) (plotRect.bottom * heightScale));
	}
	
	public List<VAxis> getXAxes() {
		return xaxes;
	}
	
	public List<VAxis> getYAxes() {
		return yaxes;
	}
	public void setCategoryAxisLabel(String[] labels) {
		ChartEditOps.setCategoryLabels(chart.isheet, chart.chartIndex, labels, 0);
		// Both flags are raised before chart.dataChange() runs, so the chart is already marked
		// stale when it refreshes.
		AttrIndexLookup.setDataChanged(chart.isheet, chart.chartIndex, true);
		AttrIndexLookup.setCacheInvalid(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return;
	}

	public int setCategoryAxisLabel(String labelFormula) {
		String ret = ChartEditOps.setCategoryLabelFormula(chart.isheet, chart.chartIndex, labelFormula, 0);
		AttrIndexLookup.setDataChanged(chart.isheet, chart.chartIndex, true);
		AttrIndexLookup.setCacheInvalid(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		// Returns 0 when the edit op gives back an empty string, and -1 otherwise.
		return ret.length() == 0 ? 0 : -1;
	}

	public void changeSeriesXValue(int series, String[] values) {
		ChartEditOps.setSeriesXValues(chart.isheet, chart.chartIndex, values, series);
		AttrIndexLookup.setDataChanged(chart.isheet, chart.chartIndex, true);
		AttrIndexLookup.setCacheInvalid(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return;
	}

	public int changeSeriesXValue(int series, String formula) {
		String ret = ChartEditOps.setSeriesXFormula(chart.isheet, chart.chartIndex, formula, series);
		AttrIndexLookup.setDataChanged(chart.isheet, chart.chartIndex, true);
		AttrIndexLookup.setCacheInvalid(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return ret.length() == 0 ? 0 : -1;
	}

	public void changeSeriesYValue(int series, double[] values) {
		ChartEditOps.setSeriesYValues(chart.isheet, chart.chartIndex, values, series);
		AttrIndexLookup.setDataChanged(chart.isheet, chart.chartIndex, true);
		AttrIndexLookup.setCacheInvalid(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return;
	}

	public int changeSeriesYValue(int series, String formula) {
		String ret = ChartEditOps.setSeriesYFormula(chart.isheet, chart.chartIndex, formula, series);
		AttrIndexLookup.setDataChanged(chart.isheet, chart.chartIndex, true);
		AttrIndexLookup.setCacheInvalid(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return ret.length() == 0 ? 0 : -1;
	}

	public void changeSeriesZValue(int series, double[] values) {
		ChartEditOps.setSeriesZValues(chart.isheet, chart.chartIndex, values, series);
		AttrIndexLookup.setDataChanged(chart.isheet, chart.chartIndex, true);
		AttrIndexLookup.setCacheInvalid(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return;
	}

	public int changeSeriesZValue(int series, String formula) {
		String ret = ChartEditOps.setSeriesZFormula(chart.isheet, chart.chartIndex, formula, series);
		AttrIndexLookup.setDataChanged(chart.isheet, chart.chartIndex, true);
		AttrIndexLookup.setCacheInvalid(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return ret.length() == 0 ? 0 : -1;
	}

	void calcYMinMax(ValueRange range, int group) {
		int[] series = ChartRangeOps.getGroupSeries(chart.isheet, chart.chartIndex, group);
		if (series != null && series.length != 0) {
			int count = series.length;
			for (int i = 0; i < count; i++) {
				double[] yValues = chart.getYValues(series[i]);
				if (yValues != null) {
					range.addValues(yValues, holeValue, yValues.length);
				}
			}
		}
	}

	/**
	 * Collects the range of the stacked totals of a series group, point by point.
	 */
	private void calcYMinMaxOfTotals(ValueRange range, int group) {
		int[] series = ChartRangeOps.getGroupSeries(chart.isheet, chart.chartIndex, group);
		if (series != null && series.length != 0) {
			// chart type 5 with a subtype above 2 totals absolute values
			boolean absolute = chart.getChartType() == 5 && chart.getChartSubType() > 2;
			ValueRange totals = new ValueRange();
			int maxPointNum = chart.getMaxPointNum();
			int count = series.length;
			for (int point = 0; point < maxPointNum; point++) {
				double min = Double.MAX_VALUE;
				double max = -Double.MAX_VALUE;
				double negativeSum = 0.0;
				double positiveSum = 0.0;
				for (int i = 0; i < count; i++) {
					double[] yValues = chart.getYValues(series[i]);
					// A series shorter than maxPointNum adds nothing at the points past its end.
					if (point < yValues.length) {
						double value = yValues[point];
						if (value != holeValue) {
							// NaN and infinite values count as zero, so one bad cell cannot push
							// the totals to infinity.
							if (Double.isNaN(value) || Double.isInfinite(value)) {
								value = 0.0;
							}
							if (absolute) {
								value = Math.abs(value);
							}
							if (value >= 0.0) {
								positiveSum += value;
								// Non-negative values only ever raise positiveSum, so max ends at
								// the full positive total and min stays at the first positive
								// partial sum.
								if (!(max > positiveSum)) {
									max = positiveSum;
								}
								if (!(min < positiveSum)) {
									min = positiveSum;
								}
							} else {
								negativeSum += value;
							}
						}
					}
				}
				// Any negative total takes the place of the positive minimum, so the lower bound
				// comes from the negatives whenever there are any.
				if (negativeSum < 0.0) {
					min = negativeSum;
				}
				// Keeps the upper bound at zero or above, including a point that holds only
				// negative values.
				if (!(max >= 0.0)) {
					max = 0.0;
				}
				// Widens the running totals so they cover every point seen so far; the group's
				// range is merged only once, after the last point.
				if (totals.max > max) {
					max = totals.max;
				}
				totals.max = max;
				if (totals.min < min) {
					min = totals.min;
				}
				totals.min = min;
			}
			range.merge(totals);
		}
	}

	/**
	 * Collects the x range of a series group and returns the smallest non-zero
	 * distance between neighbouring values.
	 */
	double calcXMinMax(ValueRange range, int group, int chartType, int subType, boolean categoryFlag, VAxis axis) {
		int[] series = ChartRangeOps.getGroupSeries(chart.isheet, chart.chartIndex, group);
		if (series != null && series.length != 0) {
			int maxPointNum = chart.getMaxPointNum();
			int count = series.length;
			double minStep = Double.MAX_VALUE;
			boolean firstSeriesOnly = true;
			for (int i = 0; i < count; i++) {
				double[] values;
				if (categoryFlag) {
					if (chartType == 4) {
						values = ChartFormatData.getPointValues(chart.isheet, chart.chartIndex, series[i], maxPointNum);
						if (subType == 0 && values != null) {
							for (int k = 0; k < values.length; k++) {
								// For subtype 0 the point values are shifted down by one and
								// clamped at zero.
								if ((values[k] -= 1.0) < 0.0) {
									values[k] = 0.0;
								}
							}
						}
						firstSeriesOnly = false;
					} else {
						values = analyzeCategoryAxis(axis, categoryFlag, series[i]);
					}
				} else if (chartType == 4 || chartType == 8) {
					values = chart.getXValues(series[i]);
					firstSeriesOnly = false;
				} else {
					values = analyzeCategoryAxis(axis, categoryFlag, series[i]);
				}
				// With annotation method 2 the count passed is maxPointNum; any other method
				// passes -1.
				if (xaxis.getAnnotationMethod() != 2) {
					range.addValues(values, holeValue, -1);
				} else {
					range.addValues(values, holeValue, maxPointNum);
				}
				if (values != null && values.length != 0) {
					for (int k = 1; k < values.length; k++) {
						double step = values[k] - values[k - 1];
						if (step < 0.0) {
							step = -step;
						}
						if (step < minStep && step != 0.0) {
							minStep = step;
						}
					}
					if (minStep == Double.MAX_VALUE) {
						minStep = 1.0;
					}
					// Unless the chart type is 4 or 8 with their own x values, only the first
					// series with values decides the step, and the loop stops there.
					if (firstSeriesOnly) {
						break;
					}
				}
			}
			return minStep;
		}
		return Double.MAX_VALUE;
	}

	/**
	 * Returns null when the type or subtype is drawn elsewhere, or when the type is not handled
	 * here. For types 0, 1, 2 and 5, subtypes 0 and 3 get the unstacked draw and every other
	 * subtype gets the stacked one.
	 */
	private ChartGroupDraw creatChartDraw(int chartType, int subType, int groupIndex) {
		ChartGroupDraw draw = null;
		if (!ChartEditOps.isDrawnElsewhere(chartType)
				&& !ChartEditOps.isSubTypeDrawnElsewhere(chartType, subType)) {
			switch (chartType) {
			case 0:
			case 1:
				if (subType != 0 && subType != 3) {
					draw = new StackedBarDraw();
					break;
				}
				draw = new ClusteredBarDraw();
				break;
			case 2:
				if (subType != 0 && subType != 3) {
					draw = new StackedLineDraw();
					break;
				}
				draw = new LineDraw();
				break;
			case 3:
				if (subType == 2) {
					draw = new PieOfPieDraw();
					break;
				}
				if (subType == 5) {
					draw = new BarOfPieDraw();
					break;
				}
				draw = new PieDraw();
				break;
			case 4:
				draw = new LineDraw();
				break;
			case 5:
				if (subType != 0 && subType != 3) {
					draw = new StackedAreaDraw();
					break;
				}
				draw = new AreaDraw();
				break;
			case 6:
				if (subType == 0) {
					draw = new DoughnutDraw();
					break;
				}
				draw = new ExplodedDoughnutDraw();
				break;
			case 7:
				draw = new RadarDraw();
				break;
			case 8:
				draw = new BubbleDraw();
				break;
			default:
				break;
			}
			if (draw != null) {
				// init runs before the group index is set on each new draw.
				draw.init(chart, chartType, subType);
				draw.setGroupIndex(groupIndex);
			}
		}
		return draw;
	}

	private void adjust(List axes, int horizontalDelta, int verticalDelta,
			int widthDelta, int heightDelta) {
		adjust(axes, horizontalDelta, verticalDelta, widthDelta, heightDelta,
				0);
	}

	/**
	 * An axisType of 0 moves every axis. Any other value moves only the axes whose adjusted
	 * placement matches it. Hidden, radar and circle axes are never moved.
	 */
	private void adjust(List axes, int horizontalDelta, int verticalDelta,
			int widthDelta, int heightDelta, int axisType) {
		if (axes == null)
			return;
		// With all four deltas at zero, setBounds is skipped.
		if (horizontalDelta == 0 && verticalDelta == 0 && widthDelta == 0
				&& heightDelta == 0)
			return;
		int axisCount = axes.size();
		for (int i = 0; i < axisCount; i++) {
			VAxis axis = (VAxis) axes.get(i);
			if (axis.isVisible() && !axis.isRadar() && !axis.isCircle()) {
				if ((axisType == 0)
						|| (axisType == axis.getAdjustedRealPlacement()))
					axis.setBounds(axis.getLeft() + horizontalDelta, axis
							.getTop()
							+ verticalDelta, axis.getWidth() + widthDelta, axis
							.getHeight()
							+ heightDelta);
			}
		}
	}

	private void adjust3DAxes() {
			VAxis axis;
			VAxis yAxis = getYAxes(0);
			if (yAxis.isVisible()) {
				adjust3DAxis(yAxis, ChartAxisUtil.getAxisTypes(chart, 1));
			}

			axis = getXAxes(0);
			if (axis.isVisible())
				adjust3DAxis(axis, ChartAxisUtil.getAxisTypes(chart, 0));

			axis = getZAxes(0);
			if (axis.isVisible())
				adjust3DAxis(axis, ChartAxisUtil.getAxisTypes(chart, 4));
	}

	private void adjust3DAxis(VAxis axis, int[] axisType) {
		if (axisType[0] == 54) {
			// The plot rect shrinks only when the room left is smaller than the axis extent plus
			// its offset.
			if ((chartAreaRect.bottom - plotRect.top - plotRect.bottom) < (axis
					.extents_ortho + axis.offset)) {
				plotRect.bottom -= axis.extents_ortho + axis.offset;
			}
		} else if (axisType[0] == 52) {
			// The start edge moves in and the far edge moves back by the same amount, less the
			// tick length.
			if (plotRect.top < axis.extents_ortho) {
				plotRect.top += axis.extents_ortho - axis.tickLength;
				plotRect.bottom -= axis.extents_ortho - axis.tickLength;
			}
		} else if (axisType[0] == 51) {
			if (plotRect.left < axis.extents_ortho) {
				plotRect.left += axis.extents_ortho - axis.tickLength;
				plotRect.right -= axis.extents_ortho - axis.tickLength;
			}
		} else {
			if ((chartAreaRect.right - plotRect.left - plotRect.right) < (axis
					.extents_ortho + axis.offset)) {
				plotRect.right -= axis.extents_ortho + axis.offset;
			}
		}
	}
	
	private int getMaxYTitleWidth() {
		return this.getMaxYTitleWidth(false);
	}

	/**
	 * The value is derived from the model height minus two margins, minus the legend height when
	 * the legend is not defined and anchored at 1 or 3, and minus the title height plus one
	 * margin.
	 */
	private int getMaxYTitleWidth(boolean noTicksAndLabels) {
		int result = chart.getModelHeight() - 2 * spaces;

		if (chart.getLegend() != null) {
			int anchor = chart.getLegend().getAnchor();
			if (!chart.getLegend().isDefined()
					&& (anchor == 1 || anchor == 3))
				result -= chart.getLegend().getHeight();
		}

		if (chart.getTitle() != null)
			result -= (chart.getTitle().getHeight() + spaces);

		return result;
	}
}
