/*
 * Lays out and paints the inside of a chart: the plot rectangle, the chart area it is cut from,
 * the data table rectangle, the x, y and z axis lists and one ChartLabelRenderer per series group.
 * recalc drives everything. It chooses a 3D or 2D path from chart type and subtype, rebuilds axes
 * and renderers, derives axis limits from series values, then runs layout passes that shrink
 * plotRect for labels, titles and the table. draw only reads that state, so recalc must run first.
 * Edit methods write series ranges and call chart.dataChange; pick hit-tests and may start run on
 * a background thread.
 */
package emo.chart.control;

import emo.chart.model.ChartDataUtils;
import emo.commonobj.DCellAttr;
import emo.chart.model.ChartSeriesData;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import emo.commonkit.ChartAttrUtil;
import emo.doors.DoorsSheet;

import java.util.ArrayList;
import java.util.List;

import emo.chart.control.ChartEditOps;

import emo.chart.model.ChartSeriesData;
import app.chart.render.ChartLabelRenderer;
import emo.chart.control.ChartAttributes;

import emo.chart.control.AreaDraw;
import emo.chart.control.BarOfPieDraw;
import emo.chart.control.BubbleDraw;
import emo.chart.control.ClusteredBarDraw;
import emo.chart.control.DoughnutDraw;
import emo.chart.control.ExplodedDoughnutDraw;
import app.chart.render.Range;
import app.chart.render.SeriesRenderer;
import emo.chart.control.PieDraw;
import emo.chart.control.PieOfPieDraw;
import emo.chart.control.PlotArea;
import emo.chart.control.RadarDraw;
import emo.chart.control.StackedAreaDraw;
import emo.chart.control.StackedBarDraw;
import app.chart.render.AxisLabel;
import com.android.java.awt.Graphics2D;
import emo.commonkit.font.EIOCmpstFont;
import emo.simpletext.model.AttributeUtil;
import java.util.Vector;
import app.chart.grid.Point3D;
import emo.chart.control.ChartIndexUtil;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Paint;
import com.android.java.awt.Stroke;
import com.android.java.awt.GraphicsUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.font.EIOCmpstFontMetrics;
import app.chart.render.AppUtil;
import app.chart.render.BorderStyles;
import emo.simpletext.view.CharAttrs;
import app.commonobj.style.TextAttribute2;
import emo.commonkit.ColorUtil;
import emo.commonkit.ChartUtils;
import emo.commonkit.font.FontUtil;
import java.util.Iterator;
import com.android.java.awt.RenderingHints;
import emo.wp.model.ContentModel;
import emo.chart.control.Painter;
import app.chart.grid.ChartAxis;
import app.chart.grid.ChartElementRenderer;
import app.chart.grid.Point3D;
import app.editor.ShapeObject;

public class VChartArea extends ChartInteriorRegion implements Runnable {

	/**
	 * Plot rectangle in unscaled model units, relative to this region. The layout passes move and
	 * shrink it in place; getViewPlotRect, draw and pick scale it by the chart's width and height
	 * scale.
	 */
	private Rectangle plotRect = new Rectangle();
	
	/**
	 * Room left for the plot. resetPlotArea sets it to the drawing area at the origin, and
	 * adjustTableArea then cuts the data table's height and left column out of it.
	 */
	private Rectangle chartAreaRect = new Rectangle();
	
	/**
	 * Bounds of the data table. adjustTableArea puts it under chartAreaRect, drawTableArea
	 * overwrites x, y and width with what it actually drew, and layoutChartArea trims its width to
	 * the plot's right edge.
	 */
	private Rectangle tableArea_rect = new Rectangle();

	/**
	 * Margins with auto and has flags. resetPlotArea zeroes the margins whose has flag is set,
	 * adjustPlotRectForAxes reads the manual ones, and layoutChartArea writes the auto ones back
	 * from plotRect.
	 */
	private PlotArea plotArea = new PlotArea();

	/**
	 * Index 0 holds the primary x axis, with axis number 0, created by the constructor. Index 1
	 * holds a secondary x axis with number 2; calcLimits adds it on demand and the init methods
	 * remove it when the visible series count is 1.
	 */
	private ArrayList<VAxis> xaxes = new ArrayList<VAxis>();

	/**
	 * Same layout as xaxes but for y axes: number 1 at index 0 from the constructor, number 3 at
	 * index 1 added by calcLimits.
	 */
	private ArrayList<VAxis> yaxes = new ArrayList<VAxis>();

	/**
	 * Z axes for the 3D path. The list is empty until addZAxis is called and is read through
	 * getZAxes(0); recalc clears it when the 2D path drops a lone ChartElementRenderer.
	 */
	private ArrayList<VAxis> zaxes = new ArrayList<VAxis>();

	/**
	 * Trend lines shown on the 2D path, or null when none are shown; recalc reuses, retargets,
	 * appends and disposes entries to match the sheet's trend line list.
	 */
	private ArrayList<VTrendLine> trendLineList;

	/**
	 * Cached primary y axis, reset to getYAxes(0) by init3dChart and initAxesByType. calcLimits,
	 * calBubble and layoutCircle read it, so one of those init methods must run before them.
	 */
	protected VAxis yaxis;

	/**
	 * ChartView built from attr by init3dChart and handed to every ChartElementRenderer it
	 * creates; recalc sets it to null on the 2D path.
	 */
	app.chart.grid.ChartView view3dModel;

	/**
	 * Series value that marks a gap; calcYMinMax, calcYMinMaxOfTotals and calcXMinMax skip entries
	 * equal to it.
	 */
	private double holeValue = Double.MAX_VALUE;

	ChartLabelRenderer cdraw;

	/**
	 * Cached primary x axis, kept in step with getXAxes(0) the same way as yaxis.
	 */
	private VAxis xaxis;

	/**
	 * Horizontal 3D depth offset in pixels; calc3D computes it and checkDeltaValues clamps it to
	 * the plot width.
	 */
	private int deltaX;

	/**
	 * Vertical 3D depth offset; calc3D computes it as a negative value and checkDeltaValues clamps
	 * it to the plot height.
	 */
	private int deltaY;

	/**
	 * True after recalc takes the 3D path. It selects the 3D branch of draw and the 3D style
	 * attributes in getShareFillStyleIndex and getShareLineStyleIndex, and makes clearAllDraws
	 * keep the renderers.
	 */
	private boolean draw3D;

	/**
	 * ChartAttributes created lazily by getView3dAttr and init3dChart; recalc drops it on the 2D
	 * path.
	 */
	ChartAttributes attr;

	/**
	 * Background re-pick thread started by pick. At most one is kept: pick only starts one while
	 * this is null, pick and run interrupt it and set it to null, and run does nothing once this
	 * field no longer points at it.
	 */
	private Thread t;
	
	/**
	 * Time of the last pass through the renderers in pick, used for pick's 300 ms repeat-click
	 * window.
	 */
	private long time = System.currentTimeMillis();

	/**
	 * Mode handed to hitTestIndex. Value 2 makes run skip its 300 ms wait and keeps pick out of
	 * the label re-pick branch.
	 */
	private int pickType = 0;

	/**
	 * Renderers in series group order. The 2D path fills it through encapsulationChartDraw, one
	 * per group; the 3D path keeps a ChartElementRenderer at index 0 and trims the rest.
	 */
	private ArrayList<ChartLabelRenderer> chartDrawList;

	/**
	 * Written by initAxesByType, true when group 0 draws as type 3, and again by calcLimits for a
	 * secondary type 3 or 6 group 0 among several. When true, draw skips fillArea and
	 * adjustPlotRectForAxes leaves axis positions alone.
	 */
	private boolean pieFirst;

	/**
	 * Point of the last pick, read later by run on the background thread.
	 */
	private Point p;

	/**
	 * Width of the legend key column in the data table. adjustTableArea sets it when the key bit
	 * is on, and drawTableArea uses it to offset series names.
	 */
	private int tableKeyWidth;

	/**
	 * Last data index from hit testing; pick returns it and run overwrites it.
	 */
	private int di;

	/**
	 * Eight handle positions of the drawn data table in model units. drawTableArea fills them and
	 * leaves unused slots null; drawTableHandler paints them.
	 */
	private Point[] handPoint;
	/**
	 * Scratch rectangle reused by recalc when it reports new plot bounds to
	 * ChartCommage.setBounds.
	 */
	private Rectangle temp2;
	/**
	 * Region x at the end of the last recalc; oldAreaY below holds the y.
	 */
	private int oldAreaX;
	private int oldAreaY;
	/**
	 * Plot rectangle in chart coordinates, plotRect offset by the region position, recorded at the
	 * end of each recalc; the next recalc hands it to ChartCommage.setBounds when the chart was
	 * dragged.
	 */
	private Rectangle oldPlotRect;
	/**
	 * Scratch rectangle used to build oldPlotRect.
	 */
	private Rectangle temp1;

	
	/**
	 * Starts with one primary x axis (number 0) and one primary y axis (number 1); xaxis and yaxis
	 * stay null until recalc runs an init method.
	 */
	public VChartArea(VChart chart) {
		super(chart);
		xaxes.add(new VAxis(chart, 0));
		yaxes.add(new VAxis(chart, 1));
	}
	
	/**
	 * Returns null for a missing index rather than throwing, so callers test getXAxes(1) for null
	 * to learn whether a secondary x axis exists.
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
	
	/**
	 * Recreates the plot area when it is null, which is the state dispose leaves behind.
	 */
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

	public Rectangle getViewPlotRect() {
		return getViewPlotRect(chart.getWidthScale(), chart.getHeightScale());
	}
	
	/**
	 * Each component is scaled and truncated on its own: plotRect (10, 20, 100, 50) with scales
	 * 1.5 and 2 gives (15, 40, 150, 100).
	 */
	public Rectangle getViewPlotRect(float widthScale, float heightScale) {
        return new Rectangle((int) (plotRect.x * widthScale),
						(int) (plotRect.y * heightScale),
						(int) (plotRect.width * widthScale),
						(int) (plotRect.height * heightScale));
	}
	
	/**
	 * Returns the field itself, so a caller that changes the list changes the axes this region
	 * lays out and draws.
	 */
	public List<VAxis> getXAxes() {
		return xaxes;
	}
	
	public List<VAxis> getYAxes() {
		return yaxes;
	}
	/**
	 * Writes the labels as the categories of series 0, then raises the data and shape refresh
	 * flags before chart.dataChange so the next recalc reads the new values.
	 */
	public void setCategoryAxisLabel(String[] labels) {
		SeriesRangeBuilder.setSeriesLabels(chart.isheet, chart.chartIndex, labels, 0);
		ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
		ChartAttrUtil.setNeedsShapeRefresh(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return;
	}

	/**
	 * An empty reply from SeriesRangeBuilder maps to 0 and any other text to -1; every formula
	 * setter below uses the same mapping.
	 */
	public int setCategoryAxisLabel(String labelFormula) {
		String ret = SeriesRangeBuilder.setSeriesCategories(chart.isheet, chart.chartIndex, labelFormula, 0);
		ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
		ChartAttrUtil.setNeedsShapeRefresh(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return ret.length() == 0 ? 0 : -1;
	}

	/**
	 * Same three steps as setCategoryAxisLabel, for the given series index instead of series 0.
	 */
	public void changeSeriesXValue(int series, String[] values) {
		SeriesRangeBuilder.setSeriesLabels(chart.isheet, chart.chartIndex, values, series);
		ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
		ChartAttrUtil.setNeedsShapeRefresh(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return;
	}

	/**
	 * Formula variant for one series, returning 0 or -1 from the builder's reply.
	 */
	public int changeSeriesXValue(int series, String formula) {
		String ret = SeriesRangeBuilder.setSeriesCategories(chart.isheet, chart.chartIndex, formula, series);
		ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
		ChartAttrUtil.setNeedsShapeRefresh(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return ret.length() == 0 ? 0 : -1;
	}

	/**
	 * Writes numeric values through setSeriesValueData for one series and raises the same two
	 * refresh flags.
	 */
	public void changeSeriesYValue(int series, double[] values) {
		SeriesRangeBuilder.setSeriesValueData(chart.isheet, chart.chartIndex, values, series);
		ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
		ChartAttrUtil.setNeedsShapeRefresh(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return;
	}

	/**
	 * Writes the formula through SeriesRangeBuilder.setSeriesXValues and maps the reply to 0 or -1
	 * like the other formula setters.
	 */
	public int changeSeriesYValue(int series, String formula) {
		String ret = SeriesRangeBuilder.setSeriesXValues(chart.isheet, chart.chartIndex, formula, series);
		ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
		ChartAttrUtil.setNeedsShapeRefresh(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return ret.length() == 0 ? 0 : -1;
	}

	/**
	 * Writes numeric values through setSeriesData for one series.
	 */
	public void changeSeriesZValue(int series, double[] values) {
		SeriesRangeBuilder.setSeriesData(chart.isheet, chart.chartIndex, values, series);
		ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
		ChartAttrUtil.setNeedsShapeRefresh(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return;
	}

	/**
	 * Writes the formula through setSeriesYValuesRef and maps the reply to 0 or -1.
	 */
	public int changeSeriesZValue(int series, String formula) {
		String ret = SeriesRangeBuilder.setSeriesYValuesRef(chart.isheet, chart.chartIndex, formula, series);
		ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
		ChartAttrUtil.setNeedsShapeRefresh(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		return ret.length() == 0 ? 0 : -1;
	}

	/**
	 * Widens range with every value of every series in the group, leaving includeAll to skip
	 * holeValue. A null or empty group leaves range as it was. calcYAxisLimits uses this for
	 * groups that are not stacked.
	 */
	void calcYMinMax(Range range, int group) {
		int[] series = ChartDataUtils.getSeriesIndicesOfGroup(chart.isheet, chart.chartIndex, group);
		if (series != null && series.length != 0) {
			int count = series.length;
			for (int i = 0; i < count; i++) {
				double[] yValues = chart.getYValues(series[i]);
				if (yValues != null) {
					range.includeAll(yValues, holeValue, yValues.length);
				}
			}
		}
	}

	/**
	 * Collects the range of the stacked totals of a series group, point by point.
	 */
	private void calcYMinMaxOfTotals(Range range, int group) {
		// Works point by point. For each point index it sums the group's values in series order,
		// folds that point's extremes into totals, and merges totals into range once at the end.
		int[] series = ChartDataUtils.getSeriesIndicesOfGroup(chart.isheet, chart.chartIndex, group);
		if (series != null && series.length != 0) {
			// chart type 5 with a subtype above 2 totals absolute values
			boolean absolute = chart.getChartType() == 5 && chart.getChartSubType() > 2;
			Range totals = new Range();
			int maxPointNum = chart.getMaxPointNum();
			int count = series.length;
			// A series shorter than the point count adds nothing at the missing indices.
			for (int point = 0; point < maxPointNum; point++) {
				double min = Double.MAX_VALUE;
				double max = -Double.MAX_VALUE;
				double negativeSum = 0.0;
				double positiveSum = 0.0;
				for (int i = 0; i < count; i++) {
					double[] yValues = chart.getYValues(series[i]);
					if (yValues != null && point < yValues.length) {
						double value = yValues[point];
						if (value != holeValue) {
							// NaN and infinities count as zero. They leave the sums unchanged but
							// still refresh min and max with the current positive sum.
							if (Double.isNaN(value) || Double.isInfinite(value)) {
								value = 0.0;
							}
							if (absolute) {
								value = Math.abs(value);
							}
							// min and max follow the running positive sum. Values 3, -2 and 4 give
							// positive sums 3 then 7, so max is 7 and min is 3 before the negative
							// check below.
							if (value >= 0.0) {
								positiveSum += value;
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
				// A negative sum replaces min outright, so 3, -2 and 4 give the point a range of
				// -2 to 7. With only positive values, min keeps the first positive sum.
				if (negativeSum < 0.0) {
					min = negativeSum;
				}
				// The upper end is kept at 0 or above, so a point made only of negatives or holes
				// still reaches zero.
				if (!(max >= 0.0)) {
					max = 0.0;
				}
				// totals only widens: a point can raise its max or lower its min, but never
				// narrows what earlier points set.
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
	double calcXMinMax(Range range, int group, int chartType, int subType, boolean categoryFlag, VAxis axis) {
		// Returns Double.MAX_VALUE for an empty group, and calcXAxisLimits ignores that value.
		// calcXAxisLimits passes the axis annotation method as subType, and passes whether more
		// than one group exists as categoryFlag.
		int[] series = ChartDataUtils.getSeriesIndicesOfGroup(chart.isheet, chart.chartIndex, group);
		if (series != null && series.length != 0) {
			int maxPointNum = chart.getMaxPointNum();
			int count = series.length;
			double minStep = Double.MAX_VALUE;
			// While this is true the loop ends after the first series that has values. Types 4 and
			// 8 clear it, so every series feeds the range and the step.
			boolean firstSeriesOnly = true;
			for (int i = 0; i < count; i++) {
				double[] values;
				if (categoryFlag) {
					// For type 4 with categoryFlag the values are per-series category values.
					// Subtype 0 shifts each one down by 1 and clamps at 0, so 1, 2, 3 become 0, 1,
					// 2 and 0.5 becomes 0.
					if (chartType == 4) {
						values = ChartSeriesData.getCategoryValues(chart.isheet, chart.chartIndex, series[i], maxPointNum);
						if (subType == 0 && values != null) {
							for (int k = 0; k < values.length; k++) {
								if ((values[k] -= 1.0) < 0.0) {
									values[k] = 0.0;
								}
							}
						}
						firstSeriesOnly = false;
					} else {
						// Other types take category or index positions from analyzeCategoryAxis.
						values = analyzeCategoryAxis(axis, categoryFlag, series[i]);
					}
				} else if (chartType == 4 || chartType == 8) {
					values = chart.getXValues(series[i]);
					firstSeriesOnly = false;
				} else {
					values = analyzeCategoryAxis(axis, categoryFlag, series[i]);
				}
				// Annotation method 2 passes the point count to includeAll; every other method
				// passes -1.
				if (axis.getAnnotationMethod() != 2) {
					range.includeAll(values, holeValue, -1);
				} else {
					range.includeAll(values, holeValue, maxPointNum);
				}
				if (values != null && values.length != 0) {
					// Finds the smallest non-zero gap between neighbours: 1, 3, 4, 4 gives gaps 2,
					// 1 and 0, so minStep is 1.
					for (int k = 1; k < values.length; k++) {
						double step = values[k] - values[k - 1];
						if (step < 0.0) {
							step = -step;
						}
						if (step < minStep && step != 0.0) {
							minStep = step;
						}
					}
					// Equal or single values leave no gap, so the step falls back to 1.
					if (minStep == Double.MAX_VALUE) {
						minStep = 1.0;
					}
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
	 * Returns null when ChartEditOps reports the type or subtype as drawn elsewhere, and for types
	 * outside 0 to 8. For types 0, 1 and 5, subtypes 0 and 3 get the clustered or plain area
	 * renderer and every other subtype the stacked one. Type 3 picks by subtype 2 or 5, type 6 by
	 * subtype 0.
	 */
	private ChartLabelRenderer creatChartDraw(int chartType, int subType, int groupIndex) {
		ChartLabelRenderer draw = null;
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
					draw = new SeriesRenderer();
					break;
				}
				draw = new SeriesRenderer();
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
				draw = new SeriesRenderer();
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
				// init runs before the group index is set on each new draw; then the draw reads its group's series.
				draw.setChart(chart, chartType, subType);
				draw.setSeriesGroup(groupIndex);
				draw.initSeries();
			}
		}
		return draw;
	}

	/**
	 * Shorthand with axisType 0, which applies the deltas to every eligible axis.
	 */
	private void adjust(List axes, int horizontalDelta, int verticalDelta,
			int widthDelta, int heightDelta) {
		adjust(axes, horizontalDelta, verticalDelta, widthDelta, heightDelta,
				0);
	}

	/**
	 * Moves and resizes each visible axis that is neither radar nor circle by the given deltas. A
	 * non-zero axisType limits this to axes whose getAdjustedRealPlacement equals it;
	 * adjustForExtents passes 1 and 2. All-zero deltas return at once.
	 */
	private void adjust(List axes, int horizontalDelta, int verticalDelta,
			int widthDelta, int heightDelta, int axisType) {
		if (axes == null)
			return;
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

	/**
	 * Runs adjust3DAxis for the visible primary y, x and z axes in that order, each with its own
	 * title offsets. getZAxes(0) must be non-null here, as init3dChart also requires.
	 */
	private void adjust3DAxes() {
			VAxis axis;
			VAxis yAxis = getYAxes(0);
			if (yAxis.isVisible()) {
				adjust3DAxis(yAxis, ChartAxis.getTitleOffsets(chart, 1));
			}

			axis = getXAxes(0);
			if (axis.isVisible())
				adjust3DAxis(axis, ChartAxis.getTitleOffsets(chart, 0));

			axis = getZAxes(0);
			if (axis.isVisible())
				adjust3DAxis(axis, ChartAxis.getTitleOffsets(chart, 4));
	}

	/**
	 * The first offset picks the side, using the codes layout3DTitle labels top (52), bottom (54)
	 * and left (51); anything else is right. Bottom example: chart area height 300 with plot y 20
	 * and height 260 leaves 20 below; extents_ortho 30 plus offset 5 needs 35, so the plot height
	 * drops by the full 35.
	 */
	private void adjust3DAxis(VAxis axis, int[] axisType) {
		if (axisType[0] == 54) {
			if ((chartAreaRect.height - plotRect.y - plotRect.height) < (axis
					.extents_ortho + axis.offset)) {
				plotRect.height -= axis.extents_ortho + axis.offset;
			}
		} else if (axisType[0] == 52) {
			// Top and left move the plot edge inward by the extent less the tick length, and only
			// when the plot edge lies inside the extent.
			if (plotRect.y < axis.extents_ortho) {
				plotRect.y += axis.extents_ortho - axis.tickLength;
				plotRect.height -= axis.extents_ortho - axis.tickLength;
			}
		} else if (axisType[0] == 51) {
			if (plotRect.x < axis.extents_ortho) {
				plotRect.x += axis.extents_ortho - axis.tickLength;
				plotRect.width -= axis.extents_ortho - axis.tickLength;
			}
		} else {
			if ((chartAreaRect.width - plotRect.x - plotRect.width) < (axis
					.extents_ortho + axis.offset)) {
				plotRect.width -= axis.extents_ortho + axis.offset;
			}
		}
	}
	
	private int getMaxYTitleWidth() {
		return this.getMaxYTitleWidth(false);
	}

	/**
	 * Model height less both spaces, less a legend anchored 1 or 3 that is not user-defined, less
	 * the chart title plus spaces: 400 - 16 - 30 - (24 + 8) = 322. setMaxYTitle, setMaxYSecTitle
	 * and setMaxBarXtitle use this as a title height cap.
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

    /**
     * Pushes plotRect inward until each drawn axis that is neither radar nor circle fits its
     * labels, offset and scale title. Vertical axes take width from the side they sit on and
     * horizontal ones take height; then the overhang of the first and last labels past the plot
     * ends is absorbed. found is layoutChartArea's secondPass flag.
     */
    private void adjustAxes(List<VAxis> axes, boolean found) {
        // Space taken by the scale titles of the axes
        VTitle yScaleTitle = this.chart.getYScaleTitle();
        int yTitleSpace;
        int yTitleHeight;
        if (yScaleTitle != null) {
            yTitleSpace = yScaleTitle.getWidth();
            if (yScaleTitle.hasShadow()) {
                yTitleSpace += 5;
            }
            yTitleHeight = yScaleTitle.getHeight();
        } else {
            yTitleSpace = 0;
            yTitleHeight = 0;
        }
        // Scale title space counts only when the title exists, is shown and is not user-defined,
        // and the chart is not a 100% type; the same test guards each title below.
        if (yScaleTitle == null || !yScaleTitle.isShowScaleTitle() || this.chart.is100PercentType() || yScaleTitle.isDefined()) {
            yTitleSpace = 0;
        }
        if (yScaleTitle == null || !yScaleTitle.isShowScaleTitle() || this.chart.is100PercentType() || yScaleTitle.isDefined()) {
            yTitleHeight = 0;
        }
        VTitle subYScaleTitle = this.chart.getSubYScaleTitle();
        int subYTitleSpace;
        if (subYScaleTitle != null && subYScaleTitle.isShowScaleTitle() && !this.chart.is100PercentType() && !subYScaleTitle.isDefined()) {
            subYTitleSpace = subYScaleTitle.getWidth();
        } else {
            subYTitleSpace = 0;
        }
        int subYTitleHeight;
        if (subYScaleTitle != null && subYScaleTitle.isShowScaleTitle() && !this.chart.is100PercentType() && !subYScaleTitle.isDefined()) {
            subYTitleHeight = subYScaleTitle.getHeight();
        } else {
            subYTitleHeight = 0;
        }
        VTitle subXScaleTitle = this.chart.getSubXScaleTitle();
        int subXTitleHeight;
        if (subXScaleTitle != null && subXScaleTitle.isShowScaleTitle() && !this.chart.is100PercentType() && !subXScaleTitle.isDefined()) {
            subXTitleHeight = subXScaleTitle.getHeight();
        } else {
            subXTitleHeight = 0;
        }
        VTitle xScaleTitle = this.chart.getXScaleTitle();
        int xTitleHeight;
        if (xScaleTitle != null && xScaleTitle.isShowScaleTitle() && !this.chart.is100PercentType() && !xScaleTitle.isDefined()) {
            xTitleHeight = xScaleTitle.getHeight();
        } else {
            xTitleHeight = 0;
        }
        int count = axes.size();
        DoorsSheet isheet = this.chart.isheet;
        int ichart = this.chart.chartIndex;
        boolean tablesize = ChartCommage.isTableAreaEnable(isheet, ichart);
        for (int i = 0; i < count; i++) {
            VAxis vaxis = axes.get(i);
            // isAnnoDrawn gates the whole block, so an axis with hidden annotations reserves
            // nothing here.
            if (vaxis.isAnnoDrawn() && !vaxis.isRadar() && !vaxis.isCircle()) {
                boolean vertical = vaxis.isVertical();
                int areaHeight = this.chartAreaRect.height;
                int areaWidth = this.chartAreaRect.width;
                vaxis.getLeft();
                int vatop = vaxis.getTop();
                int degrees = vaxis.getDegree();
                // An axis without value labels reserves nothing.
                int labels = vaxis.valueLabels.size();
                if (labels != 0) {
                    int tickmark = vaxis.getTickMark();
                    int annomethod = vaxis.getAnnotationMethod();
                    // Bit 9 of controlIndex later decides whether half a category step counts
                    // against the label overhang.
                    int controlIndex = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 131072, vaxis.axisNo, 29, -140);
                    // Horizontal axes numbered 3 and 1 need their title's height rather than its
                    // width, since the title then sits above or below the axis.
                    if (!vertical && vaxis.axisNo == 3) {
                        subYTitleSpace = subYTitleHeight;
                    }
                    if (!vertical && vaxis.axisNo == 1) {
                        yTitleSpace = yTitleHeight;
                    }
                    int axisno = vaxis.axisNo;
                    int titleSpace;
                    // Axis numbers 0 to 3 each take their own scale title space; any other number
                    // takes none.
                    if (axisno == 0) {
                        titleSpace = xTitleHeight;
                    } else if (axisno == 2) {
                        titleSpace = subXTitleHeight;
                    } else if (axisno == 1) {
                        titleSpace = yTitleSpace;
                    } else if (axisno == 3) {
                        titleSpace = subYTitleSpace;
                    } else {
                        titleSpace = 0;
                    }
                    if (vertical) {
                        boolean isleft = vaxis.isNewLeftSide();
                        int axiswidth;
                        if (isleft) {
                            int t;
                            // Tick mark 0 or 3 measures from the other axis's origin pixel; any
                            // other tick mark measures from the plot's left edge.
                            if (tickmark != 3 && tickmark != 0) {
                                t = this.plotRect.x;
                            } else {
                                VAxis otherAxis = vaxis.otherAxis;
                                t = otherAxis.toPixel(otherAxis.getOrigin());
                            }
                            // On the second pass the room is t plus the axis width when the plot's
                            // x lies beyond that, otherwise the plot's x. The first pass uses the
                            // distance from the chart area's left edge.
                            if (found) {
                                if (this.plotRect.x > vaxis.getWidth() + t) {
                                    axiswidth = t + vaxis.getWidth();
                                } else {
                                    axiswidth = this.plotRect.x;
                                }
                            } else {
                                axiswidth = Math.abs(tickmark != 3 && tickmark != 0 ? t - this.chartAreaRect.x
                                        : t - this.plotRect.x + this.chartAreaRect.x);
                            }
                        } else {
                            // A right-side axis gets the gap between the plot's right edge and the
                            // chart area's right edge.
                            axiswidth = (this.chartAreaRect.x + areaWidth) - this.plotRect.x;
                            axiswidth -= this.plotRect.width;
                        }
                        int p;
                        // Shortfall p: axis width 40, offset 4 and title 20 against 50 of room
                        // give 14. A left axis then moves the plot right by 14, and on either side
                        // the plot narrows by 14.
                        if (vaxis.getWidth() + vaxis.offset + titleSpace > axiswidth) {
                            p = vaxis.getWidth() + vaxis.offset + titleSpace - axiswidth;
                        } else {
                            p = 0;
                        }
                        int maxShift;
                        // Multi-level labels may take up to the area width less 7; otherwise the
                        // cap equals p and leaves it unchanged.
                        if (vaxis.isMultiLabels()) {
                            maxShift = this.chartAreaRect.width - 7;
                        } else {
                            maxShift = p;
                        }
                        if (p > maxShift) {
                            p = maxShift;
                        }
                        if (p > 0) {
                            if (isleft) {
                                this.plotRect.x += p;
                            }
                            this.plotRect.width -= p;
                        }
                        // Rotated labels on a vertical axis overhang above or below the plot. Each
                        // continue in this block ends work on this axis and skips its later
                        // checks.
                        if (!vaxis.isMultiLabels()) {
                            if (degrees > 0) {
                                int t = vaxis.valueLabels.get(0).getHeight();
                                // At 90 degrees, annotation methods 0 and 2 need no room, and the
                                // other methods need half the first label's height.
                                if (degrees == 90) {
                                    if (annomethod == 0 || annomethod == 2) {
                                        continue;
                                    }
                                    t /= 2;
                                }
                                int bottomSpace = areaHeight - this.plotRect.y - this.plotRect.height;
                                if (t > bottomSpace) {
                                    p = t - bottomSpace;
                                } else {
                                    p = 0;
                                }
                                // With a data table the plot is not shortened at the bottom.
                                // Otherwise it shrinks by p, and the other axis moves up by p to
                                // stay on the plot's bottom edge.
                                if (p > 0 && !tablesize) {
                                    this.plotRect.height -= p;
                                    vaxis.otherAxis.setLocation(vaxis.otherAxis.getLeft(), vaxis.otherAxis.getTop() - p);
                                }
                                // Method 1 at 90 degrees also needs half the last label's height
                                // above the plot top, which moves the plot down.
                                if (degrees == 90 && annomethod == 1) {
                                    t = vaxis.valueLabels.get(labels - 1).getHeight() / 2;
                                    int top = this.plotRect.y;
                                    if (t > top) {
                                        p = t - top;
                                    } else {
                                        p = 0;
                                    }
                                    if (p > 0) {
                                        this.plotRect.height -= p;
                                        this.plotRect.y = top + p;
                                    }
                                }
                            } else if (degrees < 0) {
                                // Negative rotation mirrors the case above: the last label
                                // overhangs the top, and at -90 with method 1 half of it also
                                // overhangs the bottom.
                                int t = vaxis.valueLabels.get(labels - 1).getHeight();
                                if (degrees == -90) {
                                    if (annomethod == 0 || annomethod == 2) {
                                        continue;
                                    }
                                    t /= 2;
                                }
                                int top = this.plotRect.y;
                                if (t > top) {
                                    p = t - top;
                                } else {
                                    p = 0;
                                }
                                if (p > 0) {
                                    this.plotRect.height -= p;
                                    this.plotRect.y = top + p;
                                }
                                if (degrees == -90 && annomethod == 1) {
                                    t = vaxis.valueLabels.get(labels - 1).getHeight() / 2;
                                    int bottomSpace = areaHeight - this.plotRect.y - this.plotRect.height;
                                    if (t > bottomSpace) {
                                        p = t - bottomSpace;
                                    } else {
                                        p = 0;
                                    }
                                    if (p > 0) {
                                        this.plotRect.height -= p;
                                        vaxis.otherAxis.setLocation(vaxis.otherAxis.getLeft(), vaxis.otherAxis.getTop() - p);
                                    }
                                }
                            } else if (annomethod != 0 && annomethod != 2) {
                                int w = vaxis.valueLabels.get(labels - 1).getHeight() / 2;
                                int top = this.plotRect.y;
                                if (w > top) {
                                    p = w - top;
                                } else {
                                    p = 0;
                                }
                                if (p > 0) {
                                    this.plotRect.height -= p;
                                    this.plotRect.y = top + p;
                                }
                                if (vaxis.otherAxis.isAnnoDrawn()) {
                                    int t = vaxis.valueLabels.get(0).getHeight() / 2;
                                    int bottomSpace = areaHeight - this.plotRect.y - this.plotRect.height;
                                    if (t > bottomSpace) {
                                        p = t - bottomSpace;
                                    } else {
                                        p = 0;
                                    }
                                    if (p > 0) {
                                        this.plotRect.height -= p;
                                        vaxis.otherAxis.setLocation(vaxis.otherAxis.getLeft(), vaxis.otherAxis.getTop() - p);
                                    }
                                }
                            }
                        }
                    } else {
                        // Horizontal axes take height from the bottom or the top of the plot, then
                        // handle the sideways overhang of their end labels.
                        boolean isbottom = vaxis.isNewBottomSide();
                        if (isbottom) {
                            int axisheight;
                            // Tick mark 0 or 3 measures from the axis's own top, and the room is
                            // never less than the gap already under the plot.
                            if (tickmark != 3 && tickmark != 0) {
                                axisheight = areaHeight - this.plotRect.y - this.plotRect.height;
                            } else {
                                axisheight = areaHeight - vatop;
                            }
                            int vavBottomDepth = areaHeight - this.plotRect.y - this.plotRect.height;
                            if (axisheight <= vavBottomDepth) {
                                axisheight = vavBottomDepth;
                            }
                            int p;
                            if (vaxis.getHeight() + vaxis.offset + titleSpace > axisheight) {
                                p = vaxis.getHeight() + vaxis.offset + titleSpace - axisheight;
                            } else {
                                p = 0;
                            }
                            int t;
                            // The cut is capped at the area height less 7 for multi-level labels
                            // and at half the area height otherwise: with an area height of 300, a
                            // shortfall of 200 becomes 150.
                            if (vaxis.isMultiLabels()) {
                                t = this.chartAreaRect.height - 7;
                            } else {
                                t = this.chartAreaRect.height / 2;
                            }
                            if (p > t) {
                                p = t;
                            }
                            if (p > 0) {
                                this.plotRect.height -= p;
                            }
                        } else {
                            // A top axis takes room from the plot's top, moving the plot down as
                            // well as shortening it.
                            int top = this.plotRect.y;
                            int p;
                            if (vaxis.getHeight() + vaxis.offset + titleSpace > top) {
                                p = vaxis.getHeight() + vaxis.offset + titleSpace - top;
                            } else {
                                p = 0;
                            }
                            int t;
                            if (vaxis.isMultiLabels()) {
                                t = this.chartAreaRect.height - 7;
                            } else {
                                t = this.chartAreaRect.height / 2;
                            }
                            if (p > t) {
                                p = t;
                            }
                            if (p > 0) {
                                this.plotRect.height -= p;
                                this.plotRect.y += p;
                            }
                        }
                        if (!vaxis.isMultiLabels()) {
                            if (degrees > 0 && isbottom || degrees < 0 && !isbottom) {
                                // Rotated labels overhang on the left
                                AxisLabel label = vaxis.valueLabels.get(vaxis.isReversed() ? labels - 1 : 0);
                                int t = label.getWidth();
                                // Annotation method 0 or 2 with bit 9 set lets half a category
                                // step count against the overhang. A label 60 wide on a plot 400
                                // wide with 10 points gives a step of 40, so t becomes 40.
                                if ((annomethod == 0 || annomethod == 2) && ChartAttrUtil.isBitSet(controlIndex, 9)) {
                                    int max = Math.max(this.chart.getMaxPointNum(), vaxis.valueLabels.size());
                                    int step = this.plotRect.width / max;
                                    int clampedStep = step <= 0 ? 1 : step;
                                    t = label.getWidth() - clampedStep / 2;
                                }
                                int left = this.plotRect.x;
                                // When the label fits left of the plot, continue ends this axis.
                                if (t <= left) {
                                    continue;
                                }
                                int p = t - left;
                                this.plotRect.x = left + p;
                                this.plotRect.width -= p;
                            } else if ((degrees >= 0 || !isbottom) && (degrees <= 0 || isbottom)) {
                                // Unrotated labels overhang by half their width on both ends
                                int first = vaxis.isReversed() ? labels - 1 : 0;
                                int t = vaxis.valueLabels.get(first).getWidth() / 2;
                                // The same bit with method 0 sets the overhang to zero at both
                                // ends.
                                if (annomethod == 0 && ChartAttrUtil.isBitSet(controlIndex, 9)) {
                                    t = 0;
                                }
                                int left = this.plotRect.x;
                                if (t > left) {
                                    int p = t - left;
                                    this.plotRect.x = left + p;
                                    this.plotRect.width -= p;
                                }
                                int last = vaxis.isReversed() ? 0 : labels - 1;
                                t = vaxis.valueLabels.get(last).getWidth() / 2;
                                if (annomethod == 0 && ChartAttrUtil.isBitSet(controlIndex, 9)) {
                                    t = 0;
                                }
                                // Room on the right runs from the plot's right edge to the chart
                                // area's right edge.
                                int rightSpace = areaWidth + this.chartAreaRect.x - this.plotRect.x - this.plotRect.width;
                                if (t > rightSpace) {
                                    this.plotRect.width -= t - rightSpace;
                                }
                            } else {
                                // Rotated labels overhang on the right
                                AxisLabel label = vaxis.valueLabels.get(vaxis.isReversed() ? 0 : labels - 1);
                                int t = label.getWidth();
                                if ((annomethod == 0 || annomethod == 2) && ChartAttrUtil.isBitSet(controlIndex, 9)) {
                                    int maxPointNum = Math.max(this.chart.getMaxPointNum(), vaxis.valueLabels.size());
                                    int step = this.plotRect.width / maxPointNum;
                                    int clampedStep = step <= 0 ? 1 : step;
                                    t = label.getWidth() - clampedStep / 2;
                                }
                                int rightSpace = areaWidth + this.chartAreaRect.x - this.plotRect.x - this.plotRect.width;
                                // When the label fits on the right, continue ends this axis.
                                if (t <= rightSpace) {
                                    continue;
                                }
                                this.plotRect.width -= t - rightSpace;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes annotation extents for vertical axes that stack their text. layoutChartArea calls
     * it after overhang handling and just before the minimum-size clamp.
     */
    private void adjustAxesForStackText() {
        int i;
        VAxis vaxis;
        if (this.xaxes != null) {
            int count = this.xaxes.size();
            for (i = 0; i < count; i++) {
                vaxis = this.xaxes.get(i);
                if (vaxis.isVertical() && vaxis.isStackText()) {
                    vaxis.calcAnnotationExtents();
                }
            }
        }
        if (this.yaxes != null) {
            int count = this.yaxes.size();
            for (i = 0; i < count; i++) {
                vaxis = this.yaxes.get(i);
                if (vaxis.isVertical() && vaxis.isStackText()) {
                    vaxis.calcAnnotationExtents();
                }
            }
        }
    }

    /**
     * layoutChartArea passes the horizontal axes as left and the vertical axes as bottom. For each
     * visible axis that is neither radar nor circle it keeps running maxima of extents_major and
     * extents_minor. When that side is adjustable in plotArea, it moves the plot edge inward and
     * shifts the axes to match.
     */
    private void adjustForExtents(List<VAxis> left, List<VAxis> bottom) {
        VAxis axis;
        int i;
        int length = 0;
        if (left != null) {
            length = left.size();
            int minleft = 0;
            int maxright = 0;
            for (i = 0; i < length; i++) {
                axis = left.get(i);
                if (axis.isVisible() && !axis.isRadar() && !axis.isCircle()) {
                    if (axis.extents_major > minleft) {
                        minleft = axis.extents_major;
                    }
                    if (axis.extents_minor > maxright) {
                        maxright = axis.extents_minor;
                    }
                    // Left case: a running extents_minor of 30 against a plot x of 20 moves the
                    // plot right 10 and narrows it 10. Axes in left move right 10 and lose 10 of
                    // width; axes in bottom with placement 1 move right 10.
                    int extents = maxright - this.plotRect.x;
                    if (axis.isLeftSide() && extents > 0 && this.plotArea.leftAdjustable) {
                        this.plotRect.width -= extents;
                        this.plotRect.x += extents;
                        adjust(left, extents, 0, -extents, 0);
                        adjust(bottom, extents, 0, 0, 0, 1);
                    }
                    // Right case compares the extents_major maximum with the gap to the right of
                    // the plot.
                    extents = minleft - (this.chartAreaRect.width - this.plotRect.x - this.plotRect.width);
                    if (axis.isRightSide() && extents > 0 && this.plotArea.rightAdjustable) {
                        this.plotRect.width -= extents;
                        adjust(left, 0, 0, -extents, 0);
                        adjust(bottom, -extents, 0, 0, 0, 2);
                    }
                }
            }
        }
        if (bottom != null) {
            length = bottom.size();
            int minLeft = 0;
            int minRight = 0;
            for (i = 0; i < length; i++) {
                axis = bottom.get(i);
                if (axis.isVisible() && !axis.isRadar() && !axis.isCircle()) {
                    if (axis.extents_major > minLeft) {
                        minLeft = axis.extents_major;
                    }
                    if (axis.extents_minor > minRight) {
                        minRight = axis.extents_minor;
                    }
                    // Bottom case compares the extents_major maximum with the gap under the plot
                    // and raises the plot bottom.
                    int extents = minLeft - ((this.chartAreaRect.height - this.plotRect.y) - this.plotRect.height);
                    if (axis.isBottomSide() && extents > 0 && this.plotArea.bottomAdjustable) {
                        this.plotRect.height -= extents;
                        adjust(bottom, 0, -extents, 0, -extents);
                        adjust(left, 0, -extents, 0, 0, 1);
                    }
                    // Top case compares the extents_minor maximum with the gap between the plot
                    // top and the chart area top.
                    extents = minRight - (this.plotRect.y - this.chartAreaRect.y);
                    if (axis.isTopSide() && extents > 0 && this.plotArea.topAdjustable) {
                        this.plotRect.y += extents;
                        this.plotRect.height -= extents;
                        adjust(bottom, 0, extents, 0, -extents);
                        adjust(left, 0, extents, 0, 0, 2);
                    }
                }
            }
        }
    }

    /**
     * Snapshots plotRect and runs adjustForOrthoExtent on every axis in both lists. Only if
     * plotRect changed does it pass the differences on as deltas and lay the origins out again. A
     * top moving from 20 to 26 with the height going from 200 to 194 moves the bottom-list axes
     * down 6 and shortens them by 6.
     */
    private void adjustForOrthoExtents(List<VAxis> left, List<VAxis> bottom) {
        Rectangle plotBefore = new Rectangle(this.plotRect.x, this.plotRect.y, this.plotRect.width, this.plotRect.height);
        int count = left.size();
        for (int i = 0; i < count; i++) {
            left.get(i).adjustForOrthoExtent();
        }
        count = bottom.size();
        for (int i = 0; i < count; i++) {
            bottom.get(i).adjustForOrthoExtent();
        }
        if (!this.plotRect.equals(plotBefore)) {
            adjust(bottom, 0, this.plotRect.y - plotBefore.y, 0, this.plotRect.height - plotBefore.height);
            adjust(left, this.plotRect.x - plotBefore.x, 0, this.plotRect.width - plotBefore.width, 0);
            layoutOrigins(left);
            layoutOrigins(bottom);
        }
    }

    /**
     * Works in two passes. The first adds up the space the axes need on each side of the plot,
     * summed in 2D and the largest one in 3D; the second places each visible axis against the plot
     * edges. A null list does nothing.
     */
    private void adjustPlotRectForAxes(List axes) {
    	
        if (axes == null)
            return;            

        int n = axes.size();
        // 计算坐标轴在每一个方向上所占用的总长度
        // 获取轴占用空间大小(3D图时取最大的宽度或高度)
        int h_left = 0;
        int h_right = 0;
        int v_top = 0;
        int v_bottom = 0;
        
        
        for (int i = 0; i < n; i++) {
        	
            VAxis axis = (VAxis)axes.get(i);
            // Hidden axes, axes that report invalidateRadar, circle axes and axes with tick mark 0
            // reserve no space.
            if (!axis.isVisible() || axis.invalidateRadar() || axis.isCircle()
            		|| axis.getTickMark() == 0) {
                continue;
            }
            int w;
            
            if (axis.isVertical()) {
            	
                w = axis.getWidth();
                
                // An axis thinner than its extents_ortho is widened to that extent before being
                // counted.
                if (axis.extents_ortho > w) {
                    axis.setSize(axis.extents_ortho, axis.getHeight());
                    w = axis.getWidth();
                }
                
                // Vertical axes from xaxes count as left even when they are not on the left side.
                if (axis.isLeftSide() || isXAxis(axis)) {
                	
                    // In 3D the left axes are placed right-aligned at the same edge (see below),
                    // so only the widest counts; in 2D their widths add up.
                    h_left = draw3D ? Math.max(h_left, w) : h_left + w;
                    
                } else if (axis.isRightSide()) {
                    h_right = draw3D ? Math.max(h_right, w) : h_right + w;
                }
                
            } else {
            	
                w = axis.getHeight();
                
                if (axis.extents_ortho > w) {
                    axis.setSize(axis.getWidth(), axis.extents_ortho);
                    w = axis.getHeight();
                }
                
                if (axis.isTopSide()) {
                    v_top = draw3D ? Math.max(v_top, w) : v_top + w;
                    
                } else if (axis.isBottomSide() || (isXAxis(axis) && !isTableEnable())) {
                    v_bottom = draw3D ? Math.max(v_bottom, w) : v_bottom + w;
                }
            }
        }

        // 计算出绘图区的边界
        if (!getPlotArea().isLeftAuto()) {
            plotRect.x = getPlotArea().getLeftMargin();
        }
        if (!getPlotArea().isTopAuto()) {
            plotRect.y = getPlotArea().getTopMargin();
        }
        
        int left = plotRect.x;
        int right = getPlotArea().isRightAuto() ? (plotRect.x + plotRect.width) : (chartAreaRect.width - getPlotArea().getRightMargin());
        int bottom = getPlotArea().isBottomAuto() ? (plotRect.y + plotRect.height) : (chartAreaRect.height - getPlotArea().getBottomMargin());
        int top = plotRect.y;


        // 将各坐标轴的位置调整到最终的坐标值
        n = axes.size();
        for (int i = 0; i < n; i++) {
        	
            VAxis axis = (VAxis)axes.get(i);
            // With pieFirst set, no axis is moved.
            if (!axis.isVisible() || pieFirst)
                continue;
            
            if (axis.isVertical()) {
            	
                if (axis.isLeftSide()) {
                	
                    if (getPlotArea().isLeftAuto()) {
                        // Left axes in 3D are right-aligned to left plus h_left. In 2D they line
                        // up from left onward, so widths 30 and 20 starting at 10 land at 10 and
                        // at 40.
                        int x = draw3D ? (left + h_left - axis.getWidth()) : left;
                        axis.setLocation(x, axis.getTop());
                        left += draw3D ? 0 : axis.getWidth();
                    } else {
                    	// With a manual left margin the axis goes left of the edge: by its own
                    	// width in 3D, by the whole left total in 2D.
                    	int x = draw3D ? (left - axis.getWidth()) : (left - h_left);
                        axis.setLocation(x, axis.getTop());
                        left += draw3D ? 0 : axis.getWidth();
                    }
                    
                } else if (axis.isRightSide()) {
                	
                    if (getPlotArea().isRightAuto()) {
                    	
                        // Auto right places each right axis at right less the right total; a
                        // manual right places it at right.
                        int x = right - h_right;
                        axis.setLocation(x, axis.getTop());
                        right += draw3D ? 0 : axis.getWidth();
                    } else {
                        axis.setLocation(right, axis.getTop());
                        right += draw3D ? 0 : axis.getWidth();
                    }
                }
                
            } else {
            	
                if (axis.isTopSide()) {
                	
                    if (getPlotArea().isTopAuto()) {
                        // Top axes follow the same rules as left axes, using heights.
                        int y = draw3D ? (top + v_top - axis.getHeight()) : top;
                        axis.setLocation(axis.getLeft(), y);
                        top += draw3D ? 0 : axis.getHeight();
                    } else {
                        int y = draw3D ? (top - axis.getHeight()) : (top - v_top);
                        axis.setLocation(axis.getLeft(), y);
                        top += draw3D ? 0 : axis.getHeight();
                    }
                    
                } else if (axis.isBottomSide()) {
                	
                    if (getPlotArea().isBottomAuto()) {
                        // Auto bottom places each bottom axis at bottom less the bottom total; a
                        // manual bottom places it at bottom.
                        int y = bottom - v_bottom;
                        axis.setLocation(axis.getLeft(), y);
                        bottom += draw3D ? 0 : axis.getHeight();
                    } else {
                        axis.setLocation(axis.getLeft(), bottom);
                        bottom += draw3D ? 0 : axis.getHeight();
                    }
                }
            }
        }
    }

	/**
	 * Used on the 3D path to make room for the y scale title above the value axis. When the
	 * offsets are neither 54 nor 52, the room is the gap between the top tick's screen y and the
	 * last label's y. A title 30 tall against a gap of 12 moves the plot down 18 and shortens it
	 * by 18.
	 */
	private void adjustScaleTitleExtents() {
		VTitle scale = chart.getYScaleTitle();
		if (scale == null || !scale.isShowScaleTitle() || chart.is100PercentType()) {
			return;
		}
		if (!getYAxes(0).isVisible()) {
			return;
		}
		VAxis yaxis = (ChartAxis) getYAxes(0);
        Point3D[] statary = ChartAxis.getTickPoints(chart)[1];
        // The last tick of the value axis (its top) is taken as the summary, so the array must not
        // be empty. The same holds for valueLabels below.
        Point3D summaryStat = statary[statary.length - 1];
        int[] mmvs = ChartAxis.getTitleOffsets(chart, 1);
        if(mmvs[0] != 54 && mmvs[0] != 52) {
	        double maxValue = summaryStat.getScreenY();        
	        Vector<AxisLabel> yAL = yaxis.valueLabels;
	        AxisLabel label = yAL.get(yAL.size() - 1);
	        int yextent = (int)(maxValue - label.getY());
	        if (scale.getHeight() > yextent) {
	        	int h = scale.getHeight() - yextent;
	        	plotRect.height -= h;
	            plotRect.y += h;
	        }
        } else {
        	// For offsets 54 and 52, the room is what the 3D area leaves under the plot and the
        	// axis extent; only the height shrinks.
        	int areaheight = this.get3DPlotRect().height;
        	int yextent = areaheight - (plotRect.y + plotRect.height + yaxis.extents_ortho);
        	if (scale.getHeight() > yextent) {
	        	int h = scale.getHeight() - yextent;
	        	plotRect.height -= h;
	        }
        }     
	}

    /*
     * 调整数据表区域位置
     */
    private boolean adjustTableArea()
    {    	
        //计算区域宽度
        int x = chartAreaRect.x;
        // Reserves the data table at the bottom of the chart area and a key and header column at
        // its left, and returns whether the caller should re-centre. The left column is capped at
        // 38.2% of the width, so a width of 500 allows 191.
        int y = chartAreaRect.y;
        int width = chartAreaRect.width;
        int maxTableHeight = (int)(chartAreaRect.height * 0.85);
        int maxTableWidth = (int)(width * 0.382);
        
        int index = chart.getDataTableShareTextAttIndex(true);
        boolean plotvisible = ChartIndexUtil.isPlotVisible(chart);
        EIOCmpstFontMetrics baseatt = AppUtil.getFontMetrics(index, chart.isheet);
        CharAttrs fontattrs = ChartUtils.buildTextAttributes(AttributeUtil.getTextAttribute(index, chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr));
        EIOCmpstFont basefont = (EIOCmpstFont) baseatt.getFont();
        int keyColWidth = 0, keyWidth = 0, contentExtent = 0;
        contentExtent = ChartIndexUtil.getContentExtent(chart, index, basefont, fontattrs);
        
        // Bit 0 of the table flag turns on the key column; drawTableArea reads the same bit as kt.
        boolean useKey = (ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 393216, -192) & 1) == 1;
        if(useKey){
            keyColWidth = ChartIndexUtil.getKeyWidth(chart, index);
            keyWidth = ChartIndexUtil.adjustKeyWidth(chart, keyColWidth);
            tableKeyWidth = keyWidth;
        }
        keyWidth += contentExtent;
        
        // Padding is 17 when there is content text and 12 for a key alone; no key and no content
        // leave zero width.
        if(keyWidth > 0){
            if(contentExtent > 0)
                keyWidth += 17;
            else keyWidth += 12;
        }
        else keyWidth = 0;
        
        if(keyWidth > maxTableWidth) keyWidth = maxTableWidth;
        int cellWidth;
        
        // Cell width for wrapping: keyWidth 120 with a key column of 30 gives 120 - 30 - 16 = 74.
        // Content without a key gives keyWidth - 12.
        cellWidth = contentExtent > 0 ? keyWidth - 12 : 0;
        if (contentExtent > 0 && keyColWidth > 0) {
			cellWidth = keyWidth - keyColWidth - 16;
		}
        int height = ChartIndexUtil.getTableHeight(chart, cellWidth, index, basefont, fontattrs);        
        // A hidden plot adds extra height to the table.
        if (!plotvisible) height += ChartIndexUtil.getExtraHeight(chart, index, basefont, fontattrs);
        

        // 数据表高度不超过图表区高度的 85%
        if(height > maxTableHeight) height = maxTableHeight;
        
        // Example: chart area (0, 0, 500, 300) with key width 80 and table height 57 gives the
        // area (83, 0, 417, 240) and the table (0, 240, 500, 60). The table spans the full
        // original width.
        chartAreaRect.x += 3;
        chartAreaRect.width -= 3;
        height += 3;
        
        chartAreaRect.x += keyWidth;
        chartAreaRect.width -= keyWidth;

        chartAreaRect.height -= height;

        boolean centerAgain = false;
        VAxis firstYAxis = getYAxes(0);
        if (firstYAxis.isVertical())
        {
            // Re-centring is requested only when the first y axis is vertical and either the plot
            // is hidden or there is no left column. layoutChartArea then grows the chart area and
            // the plot by the plot's top offset.
            centerAgain = !plotvisible || keyWidth == 0;
        }
        
        tableArea_rect.x = x;
        tableArea_rect.y = y + chartAreaRect.height;
        tableArea_rect.width = width;
        tableArea_rect.height = height;

        return centerAgain;
    }

   
    /**
     * Returns the x positions for one series: category values when the axis is treated as
     * categories, otherwise an index array from ChartSeriesData.createIndexArray. fromTo is the
     * series index, and firstSerie is calcXMinMax's categoryFlag.
     */
    private double[] analyzeCategoryAxis(VAxis axis, boolean firstSerie, int fromTo) {

		double dv[] = null;
		boolean multi = false;
		boolean isCat = false;

		int flag = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
				131072, axis.axisNo, -189);
		// Bit 16 of the stored axis flag selects multi mode; bit 2 selects category mode when
		// multi mode is off.
		if((flag >> 16 & 1) == 1){
			multi = true;
		}
		
		// Multi-level labels or an excluded category range skip both category checks, leaving
		// index positions.
		if (!axis.isMultiLabels() && !ChartDataUtils.isCategoryExcluded(chart.isheet, chart.chartIndex)) {
			if (!multi) {
				if ((flag >> 2 & 1) == 1) {
					isCat = true;
					dv = chart.getCategoryValues();
					boolean hasValue = false;
					if (dv != null) {
						for (int s = 0; s < dv.length; s++) {
							if (!Double.isNaN(dv[s])) {
								hasValue = true;
								break;
							}
						}
					}
					// 没有有效的分类值时重新初始化
					if (!hasValue) {
						// With no numeric category value the values are rebuilt. isCat stays true,
						// so the rebuilt values are returned below.
						chart.initCategoryValues();
					}
				}
			} else if (!axis.isRadar() && !axis.isXValueType() && !axis.isCircle()) {
				// In multi mode, a category source cell with number index 4, or 11 with a format
				// of type 4, reloads the category values. They count as categories when any of
				// them is a number.
				DCellAttr rd = ChartSeriesData.getSourceCellAttr(chart.isheet, chart.chartIndex, false, true);
				if (rd != null && (rd.numberIndex == 4 || (rd.numberIndex == 11 
					&& rd.numberFormat != null && emo.commonkit.number.NumberFormatParser.getFormatType(rd.numberFormat) == 4))) {
					chart.clearCategoryValues();
					dv = chart.getCategoryValues();
					if (dv != null) {
						for (int s = 0; s < dv.length; s++) {
							if (!Double.isNaN(dv[s])) {
								isCat = true;
								break;
							}
						}
					}
				}
			}
		}
		// Multi mode also records the view category type: 2 for categories, 0 otherwise.
		if (multi) {
			if (isCat) {
				axis.setViewCategoryType(2);
			} else {
				axis.setViewCategoryType(0);
			}
		}
		if (isCat) {
			dv = chart.getCategoryValues();
		} else {
			// With firstSerie the index array follows the series length, capped at the chart's
			// point count: 12 values with a point count of 10 give 10 positions.
			if (firstSerie) {
				double[] ddv = chart.getYValues(fromTo);
				if (ddv != null) {
					if (ddv.length > chart.getMaxPointNum()) {
						dv = ChartSeriesData.createIndexArray(chart.getMaxPointNum());
					} else {
						dv = ChartSeriesData.createIndexArray(ddv.length);
					}
				} else {
					dv = ChartSeriesData.createIndexArray(chart.getMaxPointNum());
				}
			} else {
				dv = ChartSeriesData.createIndexArray(chart.getMaxPointNum());
			}
		}
		return dv;
	}

   /* 布局泡泡图 */
    private void calBubble()
    {
    	// Pads both axis limits by a quarter of their span, scaling one of the two pads by the
    	// plot's height-to-width ratio, or width-to-height when the plot is taller. recalc calls
    	// it for chart type 8 after calcLimits.
    	Range minMaxX = new Range(xaxis.getLimits().min, xaxis.getLimits().max);
    	Range minMaxY = new Range(yaxis.getLimits().min, yaxis.getLimits().max);
        int pw = chartAreaRect.width - plotArea.getLeftMargin() - plotArea.getRightMargin();
        int ph = chartAreaRect.height - plotArea.getTopMargin() - plotArea.getBottomMargin();
        double offsetX, offsetY;
        // horz is true when the x axis is vertical.
        boolean horz = xaxis.isVertical();
        // Example: plot 400 by 200, x axis not vertical, x 0..8 and y 0..20. offsetX is 8 / 4 ×
        // 200 / 400 = 1 and offsetY is 5, so x becomes -1..9 and y becomes -5..25.
        if (pw > ph) {
            if (horz) {
            	offsetX = (minMaxX.max - minMaxX.min) / 4.0;
            	offsetY = (minMaxY.max - minMaxY.min) / 4.0 * ph / (double)pw;
            } else {
            	offsetX = (minMaxX.max - minMaxX.min) / 4.0 * ph / (double)pw;
            	offsetY = (minMaxY.max - minMaxY.min) / 4.0;
            }
        } else {
            if (horz) {
                offsetX = (minMaxX.max - minMaxX.min) / 4.0 * pw / (double)ph;
                offsetY = (minMaxY.max - minMaxY.min) / 4.0;
            } else {
                offsetX = (minMaxX.max - minMaxX.min) / 4.0;
                offsetY = (minMaxY.max - minMaxY.min) / 4.0 * pw / (double)ph;
            }
        }
        // A zero span gets a fixed 0.5 on each side, so x 3..3 becomes 2.5..3.5.
        if (offsetX != 0) {
            minMaxX.min -= offsetX;
            minMaxX.max += offsetX;
        }
        else
        {
            minMaxX.max += 0.5;
            minMaxX.min -= 0.5;
        }

        if (offsetY != 0) {
            minMaxY.min -= offsetY;
            minMaxY.max += offsetY;
        } else {
            minMaxY.max += 0.5;
            minMaxY.min -= 0.5;
        }
        xaxis.setLimits(minMaxX);
        yaxis.setLimits(minMaxY);
    }

    /**
     * Computes the 3D depth offsets from fixed viewing angles of 18 and 25 degrees and a depth
     * base of 10% of the region width. Non-3D types, and types or subtypes ChartEditOps draws
     * elsewhere, get zero offsets.
     */
    private void calc3D()
    {
    	int chartType = chart.getChartType();
        int chartSubType = chart.getChartSubType();
        if(!chart.is3DChartType() || ChartEditOps.isDrawnElsewhere(chartType)
        		|| ChartEditOps.isSubTypeDrawnElsewhere(chartType, chartSubType)){
            draw3D = false;
            deltaX = deltaY = 0;
        } else {
            // 由默认视角计算三维深度偏移
            double pedestal_radian = Math.PI * 25 / 180.0;

            double alpha = Math.PI * 18 / 180.0;
            double sa = Math.sin(alpha);
            double su = Math.sin(pedestal_radian);
            double cu = Math.cos(pedestal_radian);
            double delta_base = 10 / 100.0;
            double areaWidth = Math.max(1, getWidth());
            // Example for width 400: delta = 400 / (0.309 × 0.906 × 0.1 + 1) × 0.1 ≈ 38.9, so
            // deltaX = (int)(0.309 × 38.9 × 0.906) = 10 and deltaY = (int)(-38.9 × 0.423) = -16.
            double delta = (areaWidth / (Math.abs(sa) * cu * delta_base + 1.0)) * delta_base;

            deltaX = (int)(sa * delta * cu);
            deltaY = (int)(-delta *su);
            checkDeltaValues();
            
            // 3D drawing is on only when a non-zero offset remains after the clamp.
            draw3D = (deltaX != 0 || deltaY != 0);
        } 
    }

    /**
     * Called with every list in both recalc paths; layoutChartArea calls it again after axis
     * parameters change with a data table.
     */
    private void calcAnnotationExtents(List axes) {
        if (axes == null)
            return;
        int n = axes.size();
        for (int i = 0; i < n; i++) {
            VAxis axis = (VAxis)axes.get(i);
            axis.calcAnnotationExtents();
        }
    }

    /**
     * waterfall is true on the first pass, in recalc and layoutChartArea3D. It is false for the
     * later passes after trend lines, renderer requests or a data table.
     */
    private void calcAxisParams(List axes, boolean waterfall) {
        if (axes == null)
            return;
        int n = axes.size();
        for (int i = 0; i < n; i++) {
            VAxis axis = (VAxis)axes.get(i);
            axis.calcAxisParams(waterfall);
        }
    }

    /**
     * Sets z limits 0 to n - 1 for the n series in group 0 and a step of 0, so four series give
     * 0..3. An empty group leaves the axis untouched.
     */
    private void calcZAxisMinMax(VAxis axis) {

		int catIndex[] = ChartDataUtils.getSeriesIndicesOfGroup(chart.isheet, chart.chartIndex, 0);
		if (catIndex == null || catIndex.length == 0) {
			return;
		}
		int catSize = catIndex.length;
		Range l = new Range();
		l.min = 0;
		l.max = catSize - 1;
		axis.setLimits(l);
		axis.step = 0;
	}

    /**
     * Clamps each offset's magnitude to the plot width or height, keeping its sign, and reports
     * whether anything changed: deltaX -50 with a plot width of 30 becomes -30. An empty plot
     * returns false without touching the offsets. recalc runs layout again when this returns true.
     */
    private boolean checkDeltaValues()
    {
    	if (plotRect.width <= 0 || plotRect.height <= 0)
    		return false;
    	
    	boolean checked = false;
        int maxDeltaX = plotRect.width;
        if (Math.abs(deltaX) > maxDeltaX)
        {
            deltaX = deltaX < 0 ? -maxDeltaX : maxDeltaX;
            checked = true;
        }
        int maxDeltaY = plotRect.height;
        if (Math.abs(deltaY) > maxDeltaY)
        {
            deltaY = deltaY < 0 ? -maxDeltaY : maxDeltaY;
            checked = true;
        }
        return checked;
    }

	/**
	 * Draws the plot border: the plot rectangle in 2D, or the whole drawing area at the origin in
	 * 3D, scaled by clientScale horizontally and scaleY vertically.
	 */
	private void drawArea(Graphics2D g, boolean canvasFormat, int mode,
			float clientScale, float scaleY) {

		int x = plotRect.x;
		int y = plotRect.y;
		int w = plotRect.width;
		int h = plotRect.height;
		
		if (isDraw3D()) {
			Rectangle res = getModelDrawingArea();
			x = 0;
			y = 0;
			w = res.width;
			h = res.height;
		}
		x = (int) (x * clientScale);
		y = (int) (y * scaleY);
		w = (int) (w * clientScale);
		h = (int) (h * scaleY);
		AppUtil.drawBorder(true, chart.isheet,
				isDraw3D() ? -12 : -4,
				getShareLineStyleIndex(), g, x, y, w, h, -1f, -1, null, -1, canvasFormat, mode, clientScale);
	}

	private void drawAxes(Graphics2D g, List axes, boolean canvasFormat, int mode,
			float clientScale, float scaleY) {
		if (axes == null)
			return;
		int n = axes.size();
		for (int i = 0; i < n; i++) {
			VAxis axis = (VAxis) axes.get(i);
			if (!axis.isVisible())
				continue;
			axis.draw(g, canvasFormat, mode, clientScale, scaleY);
		}
	}

	/**
	 * Axis numbers 0 and 2 are looked up in xaxes and every other number in yaxes; only visible
	 * axes with a matching number are drawn.
	 */
	private void drawAxis(Graphics2D g, int axiNo, boolean canvasFormat, int mode,
			float clientScale, float scaleY) {
		List lines = null;
		if(axiNo == 0 || axiNo == 2){
			lines = xaxes;
		}else{
			lines = yaxes;
		}
		if (lines == null)
			return;
		int n = lines.size();
		for (int i = 0; i < n; i++) {
			VAxis line = (VAxis) lines.get(i);
			if(line.axisNo != axiNo)continue;
			if (!line.isVisible())
				continue;
			line.draw(g, canvasFormat, mode, clientScale, scaleY);
		}
	}

	private void drawAxisAnnotationsAndTitle(Graphics2D g, List axes,
			boolean canvasFormat, int mode, float clientScale, float scaleY) {
		if (axes == null)
			return;
		int n = axes.size();
		for (int i = 0; i < n; i++) {
			VAxis axis = (VAxis) axes.get(i);
			if (!axis.isVisible())
				continue;
			axis.drawAnnotationsAndTitle(g, canvasFormat, mode, clientScale,
					scaleY);
		}
	}

	/**
	 * Draws the visible axes that are not bar type; drawFpAxes draws the visible bar-type ones.
	 */
	private void drawBpAxes(Graphics2D g, List axes, boolean canvasFormat, int mode,
			float clientScale, float scaleY) {
		if (axes == null)
			return;
		int n = axes.size();
		for (int i = 0; i < n; i++) {
			VAxis axis = (VAxis) axes.get(i);
			if (!axis.isVisible() || axis.isBarType())
				continue;
			axis.draw(g, canvasFormat, mode, clientScale, scaleY);
		}
	}

	private void drawBpAxisAnnotationsAndTitle(Graphics2D g, List axes,
			boolean canvasFormat, int mode, float clientScale, float scaleY) {
		if (axes == null)
			return;
		int n = axes.size();
		for (int i = 0; i < n; i++) {
			VAxis axis = (VAxis) axes.get(i);
			if (!axis.isVisible() || axis.isBarType())
				continue;
			axis.drawAnnotationsAndTitle(g, canvasFormat, mode, clientScale,
					scaleY);
		}
	}

	private void drawFpAxes(Graphics2D g, List axes, boolean canvasFormat, int mode,
			float clientScale, float scaleY) {
		if (axes == null)
			return;
		int n = axes.size();
		for (int i = 0; i < n; i++) {
			VAxis axis = (VAxis) axes.get(i);
			if (!axis.isVisible() || !axis.isBarType())
				continue;
			axis.draw(g, canvasFormat, mode, clientScale, scaleY);
		}
	}

	/**
	 * Draws annotations and titles for visible bar-type axes only.
	 */
	private void drawFpAxisAnnotationsAndTitle(Graphics g, List axes, boolean designMode, int view, float scaleX, float scaleY) {
		if (axes == null) {
			return;
		}
		int size = axes.size();
		for (int i = 0; i < size; i++) {
			VAxis axis = (VAxis) axes.get(i);
			if (axis.isVisible()) {
				if (axis.isBarType()) {
					axis.drawAnnotationsAndTitle(g, designMode, view, scaleX, scaleY);
				}
			}
		}
	}

	/** 绘制数据表 */
	private void drawTableArea(Graphics g, boolean showSelection, int view, float scaleX, float scaleY) {
		// Draws nothing unless the data table is enabled. It also returns early when either font's
		// metrics are missing or there are no series.
		if (!ChartCommage.isTableAreaEnable(this.chart.isheet, this.chart.chartIndex)) {
			return;
		}
		int areaSeriesIndex = this.chart.getDataTableShareTextAttIndex(true);
		int valueSeriesIndex = this.chart.getDataTableShareTextAttIndex(false, scaleX);
		EIOCmpstFontMetrics areaFont = AppUtil.getFontMetrics(areaSeriesIndex, chart.isheet);
		EIOCmpstFontMetrics valueFont = AppUtil.getFontMetrics(valueSeriesIndex, chart.isheet);
		if (areaFont == null || valueFont == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		GraphicsContext textContext = GraphicsContext.createGraphics(g2d);

		TextAttribute2 areaFontAttrs = AttributeUtil.getTextAttribute(areaSeriesIndex, this.chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr);
		CharAttrs areaFontStyle = ChartUtils.buildTextAttributes(areaFontAttrs);
		TextAttribute2 valueFontAllAttrs = AttributeUtil.getTextAttribute(valueSeriesIndex, this.chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr);
		CharAttrs valueFontAttrs = ChartUtils.buildTextAttributes(valueFontAllAttrs);
		EIOCmpstFont valueFontFace = (EIOCmpstFont) valueFont.getFont();
		int[] rowDatas = ChartDataUtils.getSeriesIndices(this.chart.isheet, this.chart.chartIndex, false);
		if (rowDatas == null) {
			return;
		}
		EIOCmpstFont areaFontFace = (EIOCmpstFont) areaFont.getFont();
		textContext.setFont(valueFontFace, valueFontAttrs);
		// Text colour comes from the value attributes only in view 0 and when the area attributes
		// carry a colour; otherwise the default colour is used.
		textContext.setColor(view == 0 && areaFontAttrs != null && areaFontAttrs.getColor() != null ? valueFontAllAttrs.getColor() : Color.defaultColor);
		Paint defaultPaint = g2d.getPaint();

		List formatStringArrayList = new ArrayList();
		List ynfList = new ArrayList();
		boolean reverse = false;
		// Column order follows the reversal of the primary x axis, or of the secondary one when
		// xaxis is null.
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
		Stroke defaultStroke = g2d.getStroke();
		// Filled in display order by the loop below, one slot per series.
		int[] seriesIndexList = new int[rowDatas.length];
		int i = 0;
		int seriesCount = ChartAttrUtil.countVisibleSeries(this.chart.isheet, this.chart.chartIndex);
		int chartType = this.chart.getChartType();
		int chartSubType = this.chart.getChartSubType();
		// oth为true时按倒序加入各组的数据系列
		boolean oth = false;
		// Groups are visited in order, and oth is settled at group 0 and kept. Types 0, 2 and 5
		// with subtypes 1, 2, 4 or 5 list series backwards. Type 1 with subtype 0 or 3, and types
		// 10 to 12 with subtype 3, do so unless bit 7 of the axis control value is set.
		for (int s = 0; s < seriesCount; s++) {
			int[] ds = ChartDataUtils.getSeriesIndicesOfGroup(this.chart.isheet, this.chart.chartIndex, s);
			if (ds == null || ds.length == 0) {
				continue;
			}
			int typeValue = ChartAttrUtil.readIntOthers(this.chart.isheet, this.chart.chartIndex, 655360, ds[0], 16243);
			// A per-series value of -1 falls back to the chart's type; otherwise the high 16 bits
			// give the type and the low 16 bits the subtype.
			int cType = typeValue == -1 ? chartType : typeValue >> 16;
			int cSubType = typeValue == -1 ? chartSubType : typeValue & 0x0000FFFF;
			if (s == 0) {
				if (((cType == 0 || cType == 2 || cType == 5) && (cSubType == 1 || cSubType == 2 || cSubType == 4 || cSubType == 5)) || (cType == 1 && (cSubType == 0 || cSubType == 3)) || ((cType == 10 || cType == 11 || cType == 12) && cSubType == 3)) {
					if ((cType == 0 || cType == 2 || cType == 5) && (cSubType == 1 || cSubType == 2 || cSubType == 4 || cSubType == 5)) {
						oth = true;
					} else {
						int showValue = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 131072, 0, 29, -140);
						oth = !ChartAttrUtil.isBitSet(showValue, 7);
					}
				}
			}
			int funStart = oth ? ds.length - 1 : 0;
			int fun = oth ? -1 : 1;
			for (int j = funStart; oth ? j >= 0 : j < ds.length; j = j + fun) {
				formatStringArrayList.add(this.chart.getFormatYValues(ds[j]));
				seriesIndexList[i] = ds[j];
				ynfList.add(this.chart.getYNFInfo(ds[j]));
				i++;
			}
		}
		int lineInfo = ChartAttrUtil.readIntAttrStoredFlag(this.chart.isheet, this.chart.chartIndex, 393216, 27);
		int closeAttr = ChartAttrUtil.readIntAttrWithRow(this.chart.isheet, this.chart.chartIndex, 393216, 27, -153);
		int offsetPx = 1;
		if (closeAttr != -1) {
			// Half the line width, at least 1, widens the clip below: a width of 5 gives 2.
			offsetPx = closeAttr > 1 ? closeAttr / 2 : 1;
		}
		Object gClip = GraphicsUtil.save(g);
		Rectangle tableBounds = getModelBounds();
		Rectangle tableAreaBounds;
		if (isDraw3D()) {
			int view2dAngle = this.getView3dAttr().getRotation();
			// In 3D with right-angle axes and a rotation in [0, 45), [135, 224) or [315, 360], the
			// columns span the horizontal axis from its first to its last tick with height 1.
			// Otherwise they use the plot rectangle widened to the drawing area and grown by an
			// axis title's height.
			if (this.getView3dAttr().isRightAngleAxes() && (view2dAngle >= 0 && view2dAngle < 45 || view2dAngle >= 135 && view2dAngle < 224 || view2dAngle >= 315 && view2dAngle <= 360)) {
				// 水平x轴
				Point3D[] xTicks = null;
				ChartAxis axis = (ChartAxis) getXAxes(0);
				if (axis.isVertical()) {
					axis = (ChartAxis) getYAxes(0);
				}
				xTicks = axis.getTicks();
				int len = xTicks.length;
				Point3D startTick = xTicks[0];
				Point3D endTick = xTicks[len - 1];
				// The width is the absolute span between the first and last tick and x is the
				// smaller end, so reversed tick order gives the same span.
				int width = (int) Math.abs(endTick.getX() - startTick.getX());

				int x = (int) (startTick.getX() < endTick.getX() ? startTick.getX() : endTick.getX());
				int y = (int) (startTick.getY());
				tableAreaBounds = new Rectangle(x, y, width, 1);
			} else {
				Rectangle r = this.getPlotRect();
				Rectangle rect = this.getModelDrawingArea();
				tableAreaBounds = new Rectangle(r.x, r.y, rect.width - r.x, r.height);
				int[] foundSeries = ChartDataUtils.getSeriesIndicesOrdered(this.chart.isheet, this.chart.chartIndex, true, true, false);
				ChartInteriorRegion axisTitle;
				// The y title is used when the first ordered series has type 1, otherwise the x
				// title.
				if (foundSeries != null && foundSeries.length > 0 && ChartAttrUtil.readIntOthers(this.chart.isheet, this.chart.chartIndex, 655360, foundSeries[0], 16243) >> 16 == 1) {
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

		// Clips to the table bounds plus the half line width, in scaled units.
		g.clipRect(0, 0, (int) ((tableBounds.width + offsetPx) * scaleX), (int) ((tableBounds.height + offsetPx) * scaleY));
		String[][] autoString = ChartIndexUtil.getCategoryTexts(this.chart, areaSeriesIndex, areaFontFace, areaFontStyle, tableAreaBounds);
		int dpNum = this.chart.getMaxPointNum();
		int fontHeight = areaFont.getHeight();
		int sX = tableAreaBounds.x;
		int tableX = tableArea_rect.x;
		int ey = tableArea_rect.y;
		int sumWidth = tableAreaBounds.width;
		int lineWidth = ChartIndexUtil.getLegendKeyHeight(this.chart, areaSeriesIndex);
		// Columns are equal: sX 50, width 400 and 8 points give column starts 50, 100, ... 400 and
		// a text width w of 46.
		int w = sumWidth / dpNum - 4;
		int tableFlags = ChartAttrUtil.readIntAttrStoredFlag(this.chart.isheet, this.chart.chartIndex, 393216, -192);
		boolean kt = (tableFlags & 1) == 1;
		// By use below, dt draws lines between rows, lt draws the column separators and bt draws
		// the outer border.
		boolean dt = (tableFlags >> 1 & 1) == 1;
		boolean lt = (tableFlags >> 2 & 1) == 1;
		boolean bt = (tableFlags >> 3 & 1) == 1;
		int[] xs = new int[dpNum];
		// handPoint is rebuilt on each draw, so handles this pass does not place stay null.
		handPoint = new Point[8];
		for (int dp = 0; dp < dpNum; dp++) {
			xs[dp] = sX + sumWidth * dp / dpNum;
		}
		int x_value;
		boolean x_kong = ChartIndexUtil.isAllEmpty(autoString);

		int lineStyle = ChartAttrUtil.getLabelFlag(this.chart.isheet, this.chart.chartIndex);
		int lineColor = ChartAttrUtil.getChartAttr16629(this.chart.isheet, this.chart.chartIndex);
		int lineStr = ChartAttrUtil.getChartAttr16630(this.chart.isheet, this.chart.chartIndex);
		// A border value below 1 draws default lines, a value above 1 draws styled lines, and
		// exactly 1 draws none.
		int borderline = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435487, lineInfo, -155);
		int gapHeight = 0;
		int rowY = ey;
		// When the type is not 1, the x axis draws no annotations and some category text exists,
		// the header row moves up by the gap between the plot bottom and the table top.
		if (this.chart.getChartType() != 1 && !this.xaxis.isAnnoDrawn() && !x_kong) {
			gapHeight = tableArea_rect.y - tableAreaBounds.y - tableAreaBounds.height;
			rowY = ey - gapHeight;
			ey -= gapHeight;
		}
		int headerHeight;
		int handIndex;
		if (!x_kong) {
			if (bt) {
				if (borderline < 1) {
					AppUtil.drawDefaultVerticalLine(g, sX, ey, sX + sumWidth, ey, scaleX, scaleY, view, lineStyle, lineStr, 12, null);
				} else if (borderline > 1) {
					AppUtil.drawStyledVerticalLine(chart.isheet, lineInfo, g, sX, ey, sX + sumWidth, ey, showSelection, view, scaleX, scaleY);
				}
			}
			g2d.setStroke(defaultStroke);
			g2d.setPaint(defaultPaint);
			GraphicsContext canvasGraphics = (GraphicsContext) g;
			canvasGraphics.getCanvas().save();
			textContext.setFont(valueFontFace, valueFontAttrs);
			textContext.setColor(view == 0 && areaFontAttrs != null && areaFontAttrs.getColor() != null ? valueFontAllAttrs.getColor() : Color.defaultColor);
			int j = 1;
			for (int cnt = 0; cnt < dpNum && cnt < autoString.length; cnt++) {
				// With reversal, category cnt goes to column dpNum - 1 - cnt.
				int idx = reverse ? dpNum - 1 - cnt : cnt;
				String[] strs = autoString[cnt];
				if (j < strs.length) {
					j = strs.length;
				}
				int char_cnt = strs.length;

				for (int t = 0; t < char_cnt; t++) {
					// Single-line category text is centred at x = xs × scale + (w × scale - text
					// width) / 2 + 4 × scale; wrapped lines start 4 units into the column.
					if (char_cnt == 1) {
						String is = autoString[cnt][t];
						x_value = (int) (xs[idx] * scaleX + (w * scaleX - ChartIndexUtil.stringWidth(is, valueFont, valueFontFace, valueFontAttrs)) / 2f + 4f * scaleX);
					} else {
						x_value = (int) ((xs[idx] + 4) * scaleX);
					}
					// Lines stack downward by the font height from the header top plus 1.
					ChartIndexUtil.drawString(textContext, valueFont, autoString[cnt][t], x_value, (int) ((ey + fontHeight * t + 1) * scaleY));
				}
			}
			canvasGraphics.getCanvas().restore();
			// The header is as tall as its category with the most lines, plus 3: two lines of
			// height 14 give 31.
			headerHeight = j * fontHeight + 3;
			rowY += headerHeight;
			if (lt) {
				if (borderline < 1) {
					for (int dp = 1; dp < dpNum; dp++) {
						AppUtil.drawDefaultVerticalLine(g, xs[dp], ey, xs[dp], ey + headerHeight, scaleX, scaleY, view, lineStyle, lineStr, 12, null);
					}
				} else if (borderline > 1) {
					for (int dp = 1; dp < dpNum; dp++) {
						AppUtil.drawStyledVerticalLine(chart.isheet, lineInfo, g, xs[dp], ey, xs[dp], ey + headerHeight, showSelection, view, scaleX, scaleY);
					}
				}
			}
			if (bt) {
				// 画左右立边
				if (borderline < 1) {
					AppUtil.drawDefaultVerticalLine(g, xs[0], ey, xs[0], tableArea_rect.y - gapHeight + headerHeight, scaleX, scaleY, view, lineStyle, lineStr, 12, null);
					int rightX = (int) (sX * scaleX) + (int) (sumWidth * scaleX);
					AppUtil.drawDefaultVerticalLine(g, rightX, ey, rightX, ey + headerHeight, 1, scaleY, view, lineStyle, lineStr, 12, null);
				} else if (borderline > 1) {
					AppUtil.drawStyledVerticalLine(chart.isheet, lineInfo, g, xs[0], ey, xs[0], ey + headerHeight, showSelection, view, scaleX, scaleY);
					AppUtil.drawStyledVerticalLine(chart.isheet, lineInfo, g, sX + sumWidth, ey, sX + sumWidth, ey + headerHeight, showSelection, view, scaleX, scaleY);
				}
			}
			// 图表中表格起始坐标点
			handPoint[0] = new Point(xs[0], ey);
			// 表格底部末尾坐标点
			handPoint[1] = new Point(xs[0], ey + headerHeight);
			// 表格右上角坐标点
			handPoint[2] = new Point(sX + sumWidth - 1, ey);
			// Series-row handles start after the three header handles.
			handIndex = 3;
		} else {
			handIndex = 0;
			headerHeight = 0;
		}
		// 系列名称列相对于表格左边的偏移
		int fw;
		// A key column adds its width plus 8; without a key the margin is 4 units.
		if (kt) {
			fw = this.tableKeyWidth + 8;
		} else {
			fw = 4;
		}
		String[][] autoString_flip = ChartIndexUtil.getSeriesNameTexts(this.chart, sX - fw - 8, areaSeriesIndex, areaFontFace, areaFontStyle);

		int fsX;
		// The name column starts at sX when there is no key and a series name is empty. Otherwise
		// it starts left of sX by ChartIndexUtil.textWidth, fw and 8, clamped at 0.
		if (!kt && ChartIndexUtil.hasEmptySeriesNames(this.chart)) {
			fsX = sX;
		} else {
			fsX = sX - ChartIndexUtil.textWidth - fw - 8;
		}
		if (fsX < 0) {
			fsX = 0;
		}

		// The left handle of the series rows sits at the name column's left, at the first row's
		// top.
		handPoint[handIndex] = new Point(fsX, rowY);
		// With no header row, the top-right handle goes into slot 2.
		if (x_kong) {
			handPoint[handIndex + 2] = new Point(sX + sumWidth, rowY);
		}
		int dpNum2 = autoString_flip.length;
		// Rows are drawn only up to the smaller of the number of name texts and the number of
		// value arrays.
		dpNum2 = dpNum2 > formatStringArrayList.size() ? formatStringArrayList.size() : dpNum2;
		int fillStyle = ChartDataUtils.getLastSeriesIndex(this.chart.isheet, this.chart.chartIndex);
		int lineArrow = ChartAttrUtil.getChartAttr16431(this.chart.isheet, this.chart.chartIndex);
		for (int id = 0; id < dpNum2; id++) {
			if (kt) {
				int x = fsX + 4;
				// The key symbol is centred vertically on the row's first text line.
				int y = (fontHeight - lineWidth) / 2 + rowY;
				ChartCommage.drawLegendItemSymbol(g, this.chart, (int) (x * scaleX), (int) (y * scaleY), (int) (this.tableKeyWidth * scaleX), (int) (lineWidth * scaleY), seriesIndexList[id], true, false, showSelection, view, fillStyle, lineStyle, lineArrow, lineColor, lineStr, x, y, this.tableKeyWidth, lineWidth, scaleX, scaleY);
			}
			g2d.setPaint(defaultPaint);
			g2d.setStroke(defaultStroke);
			GraphicsContext canvasGraphics = (GraphicsContext) g;
			canvasGraphics.getCanvas().save();
			textContext.setFont(valueFontFace, valueFontAttrs);
			textContext.setColor(view == 0 && areaFontAttrs != null && areaFontAttrs.getColor() != null ? valueFontAllAttrs.getColor() : Color.defaultColor);
			int tlen = autoString_flip[id].length;
			for (int t = 0; t < tlen; t++) {
				x_value = fsX + fw;
				ChartIndexUtil.drawString(textContext, valueFont, autoString_flip[id][t], (int) (x_value * scaleX), (int) ((rowY + fontHeight * t + 1) * scaleY));
			}
			String[] strArray = (String[]) formatStringArrayList.get(id);
			int[] vFormat = (int[]) ynfList.get(id);
			int array_len = strArray == null ? 0 : strArray.length;
			// Reset to 0 before the row. Each value is centred using whatever width
			// ChartIndexUtil.textWidth holds after the wrap or format call for that value.
			ChartIndexUtil.textWidth = 0;
			for (int cnt = 0; cnt < array_len; cnt++) {
				// With reversal, value cnt goes to column array_len - 1 - cnt.
				int rwidth = reverse ? array_len - 1 - cnt : cnt;
				// When a row's name wraps onto several lines its values wrap too, drawing no more
				// lines than the name has.
				if (autoString_flip[id].length > 1) {
					String str[] = ChartIndexUtil.wrapText(strArray[cnt], w, areaFont, areaFontFace, areaFontStyle);
					int len = autoString_flip[id].length < str.length ? autoString_flip[id].length : str.length;
					for (int t = 0; t < len; t++) {
						ChartIndexUtil.drawString(textContext, valueFont, str[t], (int) ((4 + xs[rwidth] + (w - ChartIndexUtil.textWidth) / 2) * scaleX), (int) ((rowY + fontHeight * t + 1) * scaleY));
					}
				} else {
					int vf = 0;
					// A value's number format falls back to 0 when the format list is missing or
					// shorter than the values.
					if (vFormat != null && cnt < vFormat.length) {
						vf = vFormat[cnt];
					}
					String ts = ChartIndexUtil.formatValueText(strArray[cnt], vf, w, areaFont, areaFontFace, areaFontStyle);
					ChartIndexUtil.drawString(textContext, valueFont, ts, (int) ((4 + xs[rwidth] + (w - ChartIndexUtil.textWidth) / 2) * scaleX), (int) ((rowY + 1) * scaleY));
				}
			}
			canvasGraphics.getCanvas().restore();
			// Each row advances by its name's line count times the font height plus 3, and a
			// separator is drawn only between rows.
			rowY += autoString_flip[id].length * fontHeight + 3;
			if ((id != dpNum2 - 1) && dt) {
				if (borderline < 1) {
					AppUtil.drawDefaultVerticalLine(g, fsX, rowY, sX + sumWidth - 1, rowY, scaleX, scaleY, view, lineStyle, lineStr, 12, null);
				} else if (borderline > 1) {
					AppUtil.drawStyledVerticalLine(chart.isheet, lineInfo, g, fsX, rowY, sX + sumWidth - 1, rowY, showSelection, view, scaleX, scaleY);
				}
			}
		}
		if (lt) {
			if (borderline < 1) {
				for (int dp = 1; dp < dpNum; dp++) {
					// Default-style separators stop at the table bounds less 1, and rowY takes
					// that clamped value.
					int to = rowY >= tableBounds.height ? tableBounds.height - 1 : rowY;
					AppUtil.drawDefaultVerticalLine(g, xs[dp], ey + headerHeight, xs[dp], to, scaleX, scaleY, view, lineStyle, lineStr, 12, null);
					rowY = to;
				}
			} else if (borderline > 1) {
				for (int dp = 1; dp < dpNum; dp++) {
					AppUtil.drawStyledVerticalLine(chart.isheet, lineInfo, g, xs[dp], ey + headerHeight, xs[dp], rowY, showSelection, view, scaleX, scaleY);
				}
			}
		}
		if (bt) {
			// 画左右立边
			if (rowY >= tableBounds.height) {
				// The border's bottom is clamped to the table bounds the same way.
				rowY = tableBounds.height - 1;
			}
			if (borderline < 1) {
				AppUtil.drawDefaultVerticalLine(g, xs[0], ey + headerHeight, xs[0], rowY, scaleX, scaleY, view, lineStyle, lineStr, 12, null);
				int ds = (int) (fsX * scaleX);
				ChartIndexUtil.drawRect(true, g, ds, (int) ((ey + headerHeight) * scaleY), (int) (sX * scaleX) + (int) (sumWidth * scaleX) - ds, (int) ((rowY + 1 - ey - headerHeight) * scaleY), true, scaleX, view, lineStyle, lineStr, 12);
			} else if (borderline > 1) {
				AppUtil.drawStyledVerticalLine(chart.isheet, lineInfo, g, xs[0], ey + headerHeight, xs[0], rowY, showSelection, view, scaleX, scaleY);
				AppUtil.drawBorder(true, chart.isheet, -8, lineInfo, g, (int) (fsX * scaleX), (int) ((ey + headerHeight) * scaleY), (int) ((sX + sumWidth - fsX) * scaleX), (int) ((rowY + 1 - ey - headerHeight) * scaleY), -1f, -1, null, -1, showSelection, view, scaleX);
			}
		}
		// Records the drawn table bounds; the height set by adjustTableArea is kept.
		tableArea_rect.x = fsX;
		tableArea_rect.y = ey;
		tableArea_rect.width = sX + sumWidth - fsX;
		// The bottom-left and bottom-right handles sit one unit below the last row's end.
		handPoint[handIndex + 1] = new Point(fsX, rowY + 1);
		// 表格右下角坐标点
		handPoint[handIndex + 3] = new Point(sX + sumWidth, rowY + 1);
		GraphicsUtil.restore(g, gClip);
		textContext.dispose();
	}

    /**
     * 封装ChartDraw.
     *
     * @param type int
     * @param subType int
     * @param index int
     */
    private void encapsulationChartDraw(int type, int subType, int index) {
        // Keeps one renderer per group. An index at or beyond the list size appends a new
        // renderer; an existing one is replaced only when its type or subtype differs; a matching
        // one is kept. A null from creatChartDraw adds or replaces nothing.
        if (chartDrawList == null) {
            chartDrawList = new ArrayList<ChartLabelRenderer>();
        }
        int size = chartDrawList.size();
        if (size == 0 || index >= size) {
            ChartLabelRenderer cde = creatChartDraw(type, subType, index);
            if (cde != null) {
                chartDrawList.add(cde);
            }
            return;
        }
        
        ChartLabelRenderer lv = chartDrawList.get(index);
        int k = lv.getChartType();
        int j = lv.getSubType();
        if (type != k || subType != j) {
            ChartLabelRenderer cde = creatChartDraw(type, subType, index);
            if (cde != null) {
                chartDrawList.set(index, cde);
            }
        }
    }

    /*
     * 画绘图填充
     */
    private void fillArea(Graphics g, boolean ie, int index, float lx, float ly) {
        // Fills the plot background only when the fill type is negative or the style value is at
        // least 1, and a value of exactly 1 paints nothing. The graphics translation is undone on
        // every path.
        int type = ChartAttrUtil.getPlotFillType(chart.isheet, chart.chartIndex);
        int shareFillIndex = ChartAttrUtil.getPlotFillIndex(chart.isheet, chart.chartIndex);
        int node = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435479, getShareFillStyleIndex(), -210);
        if(type < 0 || node >= 1){
            Graphics2D gd = (Graphics2D) g;
            int x = (int) (getX() * lx), y = (int) (getY() * ly);
            int x1 = plotRect.x;
            int y1 = plotRect.y;
            int width = plotRect.width;
            int height = plotRect.height;
            
            // In 3D the fill covers the whole drawing area from the origin.
            if (isDraw3D()) {
                Rectangle vr = getModelDrawingArea();
                x1 = 0;
                y1 = 0;
                width = vr.width;
                height = vr.height;
            }
            
            gd.translate(x, y);
            Rectangle2D shape = AppUtil.tempRect;
            shape.setRect(x1 * lx, y1 * ly, width * lx, height * ly);
            if(node != 1){
                Paint paint = null;
                // A shared fill index above 0 whose paint cannot be built ends the method without
                // filling.
                if (shareFillIndex > 0 && node < 1) {
                    paint = BorderStyles.getFillPaint(shareFillIndex, this.chart.is3DChartType() ? -1 : 1, shape.getBounds());
                    if (paint == null) {
                        gd.translate(-x, -y);
                        return;
                    }
                }
                // Outside chart type 3, fill types 32 to 39 take a preset colour, so type 34 uses
                // presetColors[2].
                if(chart.getChartType() != 3 && node <= 0 && type > 31 && type < 40){
                    int[] color = AppUtil.presetColors[type-32];
                    paint = emo.commonkit.ColorUtil.getColor(color[0], color[1], color[2]);
                }
                AppUtil.fillShape(chart.isheet, isDraw3D()?-12:-4, getShareFillStyleIndex(), gd, shape, 0, -1, -1, -1, paint, null,ie, index, false, -1, -1,-1,-1);
                
                gd.translate(-x, -y);
            }else {
                gd.translate(-x, -y);
            }
            
        }
    }

    /**
     * Appends the axes from xaxes, then yaxes, to vert or horiz by isVertical; neither list is
     * cleared first.
     */
    private void getHorizVertAxes(List<VAxis> horiz, List<VAxis> vert){
    	int len = xaxes.size();
    	for (int i = 0; i < len; i++) {
    		VAxis va = xaxes.get(i);
    		if(va.isVertical()){
    			vert.add(va);
    		} else {
    			horiz.add(va);
    		}
    	}

    	len = yaxes.size();
    	for (int i = 0; i < len; i++) {
    		VAxis ya = yaxes.get(i);
    		if(ya.isVertical()){
    			vert.add(ya);
    		} else {
    			horiz.add(ya);
    		}
    	}
    }

    
    /**
     * 得到X轴标题最大宽度.
     *
     * @return int.
     */
    private int getMaxXtitleWidth() {
        // Model width less both spaces, or 80% of it less one space when a y title exists, less
        // the legend width for a legend anchored 4, 5 or 2 that is not user-defined. Width 500,
        // spaces 8, a y title and a legend 100 wide anchored 4 give 400 - 8 - 100 = 292.
        int maxXtitleWidth = chart.getModelWidth() - spaces * 2;
        
        if (chart.getYTitle() != null) {
            maxXtitleWidth = (int)(chart.getModelWidth() * 0.8 - spaces);
        }
        if (chart.getLegend() != null) {
            int anchor = chart.getLegend().getAnchor();
            if(!chart.getLegend().isDefined()) {
	            if(anchor == 4 || anchor == 5 || anchor == 2) {
	            	maxXtitleWidth = maxXtitleWidth - chart.getLegend().getWidth();
	            }
            }
        }
        
        return maxXtitleWidth;
    }

    
    /**
    * 得到Z轴标题最大宽度.
    *
    * @return int.
    */
   private int getMaxZTitleWidth() {
       // Model height less both spaces, less a legend anchored 1 or 3 that is not user-defined,
       // less the x title height and the chart title height.
       int maxZtitleWidth = chart.getModelHeight() - spaces * 2;
       if (chart.getLegend() != null) {
           int anchor = chart.getLegend().getAnchor();
           if(!chart.getLegend().isDefined()) {
	           if(anchor == 1 || anchor == 3) {
	               maxZtitleWidth = maxZtitleWidth - chart.getLegend().getHeight();
	           }
           }
       }
       if (chart.getXTitle() != null) {
           maxZtitleWidth = maxZtitleWidth - chart.getXTitle().getHeight();
       }
       if (chart.getTitle() != null) {
           maxZtitleWidth = maxZtitleWidth - chart.getTitle().getHeight();
       }
       
       return maxZtitleWidth;
   }

    /**
     * 初始化3D图形.
     * @param type：系列类型。
     * @param subType 系列子类型。
     * @param seriesCount：系列数目。
     */
    private void init3dChart(int type, int subType, int seriesCount) {
        
        // Sets up the 3D path. With a visible series count of 1 the secondary axes go; primary
        // axes that are not ChartAxis are removed; chartDrawList ends with a ChartElementRenderer
        // at index 0 tied to view3dModel. The primary and z axes are then initialised, so all
        // three must exist by that point.
        VAxis xaxis = getXAxes(1);
        VAxis yaxis = getYAxes(1);
        if (seriesCount == 1) {
            if (xaxis != null) {
                xaxis.dispose();
                xaxes.remove(1);
            }
            
            if (yaxis != null) {
                yaxis.dispose();
                yaxes.remove(1);
            }
        }
        
        this.yaxis = getYAxes(0);
        this.xaxis = getXAxes(0);
        // Primary axes that are not ChartAxis are disposed so the 3D path does not keep
        // them.
        if (this.yaxis != null && !(this.yaxis instanceof ChartAxis)) {
            this.yaxis.dispose();
            yaxes.remove(0);
        }
        if (this.xaxis != null && !(this.xaxis instanceof ChartAxis)) {
            this.xaxis.dispose();
            xaxes.remove(0);
        }
        VAxis zAxis = getZAxes(0);
        if (zAxis != null && !(zAxis instanceof ChartAxis)) {
            zAxis.dispose();
            zaxes.remove(0);
        } 
        
        if (attr == null) {
            attr = new ChartAttributes(chart);
        }
        // View3d
        if (view3dModel == null) {
            view3dModel = new app.chart.grid.ChartView(attr);
        } else {
            view3dModel.setAttributes(attr);
        }
        
        int size = 0;
        if (chartDrawList != null) {
            size = chartDrawList.size();
            // A single renderer that is not a ChartElementRenderer is disposed and the list
            // dropped, so a new list is built below.
            if(size ==1 && !(chartDrawList.get(0) instanceof ChartElementRenderer)){
                int s = chartDrawList.size();
                for (int i = 0; i < s; i++) {
                    chartDrawList.get(i).dispose();
                }
                chartDrawList.clear();
                chartDrawList = null;
            }
        }
        if (chartDrawList == null) {
            chartDrawList = new ArrayList<ChartLabelRenderer>();
        }
        
        if (chartDrawList.size() == 0) {
            ChartLabelRenderer cde = new ChartElementRenderer(view3dModel);
            cde.setChart(chart, type, subType);
            cde.setSeriesGroup(0);
            cde.initSeries();
            chartDrawList.add(cde);
        } else {
            ChartLabelRenderer cde = chartDrawList.get(0);
            int k = cde.getChartType();
            int j = cde.getSubType();
            // The first element is rebuilt when its type or subtype changed or it is not a
            // ChartElementRenderer. Otherwise it is set up again in place.
            if (type != k || subType != j || !(cde instanceof ChartElementRenderer)) {
                ChartLabelRenderer newRenderer = new ChartElementRenderer(view3dModel);
                newRenderer.setChart(chart, type, subType);
                newRenderer.setSeriesGroup(0);
                newRenderer.initSeries();
                chartDrawList.set(0, newRenderer);
            } else {
                cde.setChart(chart, type, subType);
                cde.setSeriesGroup(0);
                cde.initSeries();
            }
        }
        
        // Renderers past the group count are disposed and removed.
        if (chartDrawList.size() > seriesCount) {
            for (int i = seriesCount; i < chartDrawList.size();) {
                chartDrawList.get(i).dispose();
                chartDrawList.remove(i);
            }
        }
        
        this.yaxis = getYAxes(0);
        this.xaxis = getXAxes(0);
        VAxis zAxes = getZAxes(0);
        this.yaxis.init();
        this.xaxis.init();
        zAxes.init();
        
        int visible_ability = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 196608, -197);
        
        // Bits 4 and 5 of the visibility flag show the x and y axes. The z axis needs bit 9
        // together with type 13, subtype 6, or type 5 with subtype 3.
        this.xaxis.setVisible(ChartAttrUtil.isBitSet(visible_ability, 4));
        this.yaxis.setVisible(ChartAttrUtil.isBitSet(visible_ability, 5));
        zAxes.setVisible(ChartAttrUtil.isBitSet(visible_ability, 9)&&
        		(type == 13||subType == 6||(type == 5 && subType == 3))?true:false);
    }

    
    /**
     * 初始xyzAxis图形的坐标轴类型.
     */
    private void initAxesByType() {
        // Sets up the 2D path. It drops the secondary axes for a single visible series, replaces
        // any ChartAxis primaries with plain VAxis objects, and initialises every axis. It then
        // rebuilds chartDrawList group by group, applying any per-series type override.
        int seriesCount = ChartAttrUtil.countVisibleSeries(chart.isheet, chart.chartIndex);
        int visible_ability = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 196608, -197);
        
        VAxis xaxis = getXAxes(1);
        VAxis yaxis = getYAxes(1);
        if (seriesCount == 1) {
            if (xaxis != null) {
                xaxis.dispose();
                xaxes.remove(1);
            }
            if (yaxis != null) {
                yaxis.dispose();
                yaxes.remove(1);
            }
        }
        
        this.yaxis = getYAxes(0);
        this.xaxis = getXAxes(0);
        
        // A missing primary axis is created, and an ChartAxis axis left from the 3D path is
        // swapped for a plain VAxis.
        if (this.yaxis == null) {
            yaxes.add(new VAxis(chart, 1));
            this.yaxis = getYAxes(0);
        } else if (this.yaxis != null && (this.yaxis instanceof ChartAxis)) {
            this.yaxis.dispose();
            this.yaxis = null;
            yaxes.remove(0);
            yaxes.add(new VAxis(chart, 1));
            this.yaxis = getYAxes(0);
        }
        
        if (this.xaxis == null) {
            xaxes.add(new VAxis(chart, 0));
            this.xaxis = getXAxes(0);
        } else if (this.xaxis != null && (this.xaxis instanceof ChartAxis)) {
            this.xaxis.dispose();
            this.xaxis = null;
            xaxes.remove(0);
            xaxes.add(new VAxis(chart, 0));
            this.xaxis = getXAxes(0);
        }
        
        this.yaxis.init();
        this.xaxis.init();
        this.xaxis.setVisible(ChartAttrUtil.isBitSet(visible_ability, 4));
        this.yaxis.setVisible(ChartAttrUtil.isBitSet(visible_ability, 5));
        
        xaxis = getXAxes(1);
        yaxis = getYAxes(1);
        if (xaxis != null) {
            xaxis.init();
        }
        if (yaxis != null) {
            yaxis.init();
        }
        
        // pieFirst is recomputed here and becomes true only when group 0 resolves to type 3.
        pieFirst = false;
        int type = chart.getChartType();
        int subType = chart.getChartSubType();
        
        for (int i = 0; i < seriesCount; i++) {
            int[] seriesIndexs = ChartDataUtils.getSeriesIndicesOfGroup(chart.isheet, chart.chartIndex, i);
            if (seriesIndexs == null || seriesIndexs.length == 0) {
                continue;
            }

            // A value of -1 keeps the chart's type; otherwise the high and low 16 bits give the
            // type and subtype.
            int chartAttr = ChartAttrUtil.readIntOthers(chart.isheet, chart.chartIndex, 655360, seriesIndexs[0], 16243);
            int cType = type;
            int cSubType = subType;
            if (chartAttr != -1) {
                cType = chartAttr >> 16;
                cSubType = chartAttr & 0xffff;
            }
            encapsulationChartDraw(cType, cSubType, i);
            if (i == 0 && cType == 3) {
                pieFirst = true;
            }
        }
        
        if (chartDrawList.size() > seriesCount) {
            for (int i = seriesCount; i < chartDrawList.size();) {
                chartDrawList.get(i).dispose();
                chartDrawList.remove(i);
            }
        }
    }

    
    /**
     * 是否是3D图形.
     * @return 返回true，为3D图形，否则不是3D图形。
     */
    private boolean is3dChart() {
        // Uses the same type test as recalc's 3D branch, including the per-series override when
        // the visible series count is 1. layoutElement uses the result to widen margins.
        int seriesCount = ChartAttrUtil.countVisibleSeries(chart.isheet, chart.chartIndex);
        boolean is3D = false;
    
        int type = chart.getChartType();
        int subType = chart.getChartSubType();
        
        if (seriesCount == 1) {
            int[] index = ChartDataUtils.getSeriesIndicesOfGroup(chart.isheet, chart.chartIndex, 0);
            if (index != null && index.length != 0) {
                int attr = ChartAttrUtil.readIntOthers(chart.isheet, chart.chartIndex, 655360, index[0], 16243);
                
                if (attr != -1) {
                    type = attr >> 16;
                }
                if (attr != -1) {
                    subType = attr & 0xffff;
                }
            }
        }
    
        if ((type == 0 && subType > 2 && subType <= 6)
                || (type == 1 && subType > 2 && subType <= 5)
                || (type == 10)
                || (type == 11)
                || (type == 12)
                || (type == 13)
                || (type == 2 && subType == 6)
                || (type == 5 && subType > 2 && subType < 6)) {
            is3D = true;
        }
        return is3D;
    }

    
    /**
     * 是否为大数据.
     * @return 返回true：表示大数据，否则不是大数据。
     */
    private boolean isLargeData() {
        // True when the series count times the largest point count exceeds 400, so 5 series of 81
        // points give 405. draw then leaves the rendering hint unchanged.
        boolean isLarge = false;
        
        int[] seriesIDs = ChartDataUtils.getSeriesIndices(chart.isheet, chart.chartIndex, false);
        if (seriesIDs != null && seriesIDs.length > 0) {
            int len = seriesIDs.length;
            int ptCountMax = chart.getMaxPointNum();
            
            if (len * ptCountMax > 400) {
                isLarge = true;
            }
        }
        return isLarge;
    }

    
    /**
     * 3D图表绘图区.
     */
    private void layout3DPlotArea() {
        // Builds the 3D plot rectangle. The data table is cut first and the plot takes the rest of
        // the chart area; then the x, y and z titles each take their size plus 8, except when the
        // chart type is -1, 3, 6 or 7. The result is at least 1 by 1.
        VChart chart = this.chart;
        if (ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex)) {
            adjustTableArea();
            plotRect.setRect(chartAreaRect.x, chartAreaRect.y, chartAreaRect.width, chartAreaRect.height);
        }
        ChartInteriorRegion xTitle = chart.getXTitle();
        chart.is3DChartType();
        int[] ids = null;
        ids = ChartDataUtils.getSeriesIndicesOrdered(chart.isheet, chart.chartIndex, true, true, false);
        int chartType =  -1;
        if (ids != null && ids.length > 0) {
            chartType = ChartAttrUtil.getCategoryIndex(chart.isheet, chart.chartIndex, ids[0])>>16;
        }
        int xOffSet = 8;
        int yOffSet = 8;
        
        ChartInteriorRegion yTitle = chart.getYTitle();
        if (xTitle != null && ChartDataUtils.getChartObject(chart.isheet, chart.chartIndex, 786432, 1) != null
                && chartType != -1 && chartType != 3 && chartType != 6 && chartType != 7) {
             // 给X、Y、Z轴标题留位置
            if (xaxis != null && xaxis.isBarType()) {
                // With a bar-type x axis the x title takes width, moving the plot right unless the
                // axis is reversed; otherwise it takes height.
                if (!chart.isAxisReversed(1)) {
                    plotRect.x += (xTitle.getWidth() + xOffSet);
                }
                plotRect.width -= (xTitle.getWidth() + xOffSet);
            } else {
                if (chart.isAxisReversed(1) && !chart.is3DChartType()) {
                    plotRect.y += (xTitle.getHeight() + yOffSet);
                }
                plotRect.height -= (xTitle.getHeight() + yOffSet);
            }
        }
        
        if (yTitle != null && ChartDataUtils.getChartObject(chart.isheet, chart.chartIndex, 786432, 2) != null
                && chartType != -1 && chartType != 3 && chartType != 6 && chartType != 7) {
            if (xaxis != null && xaxis.isBarType()) {
                if (chart.isAxisReversed(0) && !chart.is3DChartType()) {
                    plotRect.y += (yTitle.getHeight() + yOffSet);
                }
                plotRect.height -= (yTitle.getHeight() + yOffSet);
            } else {
                if (!chart.isAxisReversed(0) || chart.is3DChartType()) {
                    plotRect.x += (yTitle.getWidth() + xOffSet);
                }
                plotRect.width -= (yTitle.getWidth() + xOffSet);
            }
        }
        ChartInteriorRegion zTitle = chart.getZTitle();
        if (zTitle != null && ChartDataUtils.getChartObject(chart.isheet, chart.chartIndex, 786432, 9) != null
                && chartType != -1 && chartType != 3 && chartType != 6 && chartType != 7) {
            plotRect.width -= (zTitle.getWidth() + xOffSet);
        }
        
        if ((this.plotRect.height <= 0)) {
            this.plotRect.height = 1;
        }
        if ((this.plotRect.width <= 0)) {
            this.plotRect.width = 1;
        }
    }

    
    /**
     * 3D布局标签
     * @param xaxis 坐标轴
     * @param title 标题
     * @param tIndex 标题位置信息
     */
    private void layout3DTitle(VAxis xaxis, VTitle title, int[] tIndex) {
        // Centres the title on the midpoint of the axis texture points, then moves it to the side
        // given by tIndex[0]. Start (100, 300) and end (300, 320) give centre (200, 310), w 200
        // and h 20; the top case puts the title at y = 310 - 10 - its height - extents_ortho.
        int tx = 0;
        int ty = 0;
        int w = 0;
        int h = 0;

        // 获取横坐标轴贴图的坐标
        ChartAxis cAxis = (ChartAxis) xaxis;
        Point3D[] texImagePoints = cAxis.getTexImagePoints();
        
        Point3D start = texImagePoints[0];
        Point3D end = texImagePoints[texImagePoints.length - 1];
        
        tx = (int) (start.getX() + (end.getX() - start.getX()) / 2.0);
        ty = (int) (start.getY() + (end.getY() - start.getY()) / 2.0);
    
        w = (int) Math.abs(end.getX() - start.getX());
        h = (int) Math.abs(end.getY() - start.getY());
        
        title.setX(tx);
        title.setY(ty);
    
        switch (tIndex[0]) {
            case 52: // 上方
                title.setX(tx - title.getWidth() / 2);
                title.setY(ty - h / 2 - title.getHeight() - cAxis.extents_ortho);
                break;
            case 54: // 下方
                // Title index 6 is aligned with the axis end rather than centred.
                if (title.getTitleIndex() == 6) {
                    title.setX((int) (end.getX() - title.getWidth()));
                    title.setY(ty + h / 2 + cAxis.extents_ortho);
                } else {
                    // The horizontal-axis title drops by the table height when the table has a
                    // floor and the rotation is in [0, 45), [135, 224) or [315, 360].
                    int angle = getView3dAttr().getRotation();
                    boolean isH = (title.getTitleIndex() == 1 && !xaxis.isBarType()) 
                            || ((title.getTitleIndex() == 2) && xaxis.isBarType());
                    //3D效果，画表格地板，标题的位置要在那个地板位置
                    if (isH && ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex) && getView3dAttr().hasTableFloor() 
                            && ((angle >= 0 && angle < 45) || (angle >= 135 && angle < 224) || (angle >= 315 && angle <= 360))) {
                        title.setX(tx - title.getWidth() / 2);
                        title.setY(ty + h / 2 + cAxis.extents_ortho + tableArea_rect.height);
                    } else {
                        title.setX(tx - title.getWidth() / 2);
                        title.setY(ty + h / 2 + cAxis.extents_ortho);
                    }
                }
                break;
            case 51: // 左侧
                if (title.getTitleIndex() != 6) {
                    title.setX(tx - w / 2 - title.getWidth() - cAxis.extents_ortho - cAxis.offset);
                    title.setY(ty - title.getHeight() / 2);
                } else {
                    title.setX((int) (end.getX() - title.getWidth()));
                    title.setY((int)(end.getY() - cAxis.valueLabels.get(cAxis.valueLabels.size() - 1).getHeight() / 2 - title.getHeight()));
                }
                break;
            default: // 右侧
                if (title.getTitleIndex() != 6) {
                    title.setX(tx + w / 2 + cAxis.extents_ortho - 8);
                    title.setY(ty - title.getHeight() / 2);
                } else {
                    title.setX((int) end.getX());
                    title.setY((int)(end.getY() - cAxis.valueLabels.get(cAxis.valueLabels.size() - 1).getHeight() / 2 - title.getHeight()));
                }
                break;
        }
    }

	/**
	 * Places the y scale title, then the x, y and z titles, each against its 3D axis with offsets
	 * for axis numbers 1, 0, 1 and 4. User-defined x, y and z titles are left where they are.
	 */
	private void layout3DTitles() {
		VTitle title = null;
		title = chart.getYScaleTitle();
		if ((title != null)
				&& (title.isShowScaleTitle())
				&& (!chart.is100PercentType())
				&& (getYAxes(0).isVisible())) {
			int[] offsets = ChartAxis.getTitleOffsets(chart, 1);
			layout3DTitle(getYAxes(0), title, offsets);
		}
		title = chart.getXTitle();
		if ((title != null)
				&& (ChartDataUtils.getChartObject(chart.isheet, chart.chartIndex,
						786432, 1) != null)
				&& (!title.isDefined())) {
			int[] offsets = ChartAxis.getTitleOffsets(chart, 0);
			layout3DTitle(getXAxes(0), title, offsets);
		}
		title = chart.getYTitle();
		if ((title != null)
				&& (ChartDataUtils.getChartObject(chart.isheet, chart.chartIndex,
						786432, 2) != null)
				&& (!title.isDefined()) && (!getYAxes(0).isCircle())
				&& (!getXAxes(0).isRadar())) {
			int[] offsets = ChartAxis.getTitleOffsets(chart, 1);
			layout3DTitle(getYAxes(0), title, offsets);
		}
		title = chart.getZTitle();
		if ((title != null)
				&& (ChartDataUtils.getChartObject(chart.isheet, chart.chartIndex,
						786432, 9) != null)
				&& (!title.isDefined())) {
			int[] offsets = ChartAxis.getTitleOffsets(chart, 4);
			layout3DTitle(getZAxes(0), title, offsets);
		}
	}

	/**
	 * layoutChartArea calls this twice: with false before label overhang is absorbed, and with
	 * true after the plot size is final.
	 */
	private void layoutAxes(List<VAxis> list, boolean flag) {
		if (list == null)
			return;
		int i = list.size();
		for (int j = 0; j < i; ++j) {
			VAxis axis = list.get(j);
			axis.layoutAxis(flag);
		}
	}

	/**
	 * Order matters: axis parameters first, then anchors, annotations and their extents, and only
	 * then the 3D plot adjustments that read those extents.
	 */
	private void layoutChartArea3D() {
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
	 * For radar and circle axes, sizes the region and plot as a square and returns true; returns
	 * false when neither x axis is radar or circle. recalc passes the result to layoutChartArea as
	 * secondPass.
	 */
	private boolean layoutCircle() {
		VAxis subXAxis = null;
		int i = -1;
		subXAxis = getXAxes(1);
		// i is 0 for a radar primary x axis, 1 for a radar secondary one, and -1 when neither is
		// radar.
		if (this.xaxis.isRadar())
			i = 0;
		else if ((subXAxis != null) && (subXAxis.isRadar()))
			i = 1;
		if (i == -1) {
			if ((this.xaxis.isCircle())
					|| ((subXAxis != null) && (subXAxis.isCircle()))) {
				int j = getHeight();
				int k = getWidth();
				int m = j > k ? k : j;
				// When not user-defined, the side is the shorter size less 28 (at least 1), and
				// the region is centred on it.
				if (!isDefined()) {
					m -= 28;
					m = m <= 0 ? 1 : m;
					k = k <= 0 ? 1 : k;
					int i1 = ChartAttrUtil.getChartAttr16630(chart.isheet,
							chart.chartIndex);
					int subType = chart.getChartSubType();
					// Type 3 with subtype 1, 2, 3 or 5 and this attribute equal to 1 keeps the
					// long side less 28. Height 300 and width 200 give a 172 by 272 plot, and the
					// region moves right 14 and down 14.
					if ((i1 == 1) && (chart.getChartType() == 3)
							&& ((subType == 1) || (subType == 2) || (subType == 3)
							|| (subType == 5))) {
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
					ChartAttrUtil.getChartAttr16630(chart.isheet, chart.chartIndex);
					this.plotRect.setBounds(0, 0, m, m);
				} else {
					// When user-defined, the plot is placed inside the existing region without
					// moving it.
					int subType = chart.getChartSubType();
					if ((chart.getChartType() == 3) && ((subType == 1) || (subType == 2) || (subType == 3) || (subType == 5)))
						this.plotRect.setBounds(0, 0, k, m);
					else
						this.plotRect.setBounds(k / 2 - m / 2, j / 2 - m / 2,
								m, m);
				}
				return true;
			}
			return false;
		}
		// For radar, an attribute value of 1 removes one label line from the side in auto layout
		// and two in user-defined layout. Auto layout with a 300 by 400 region and labels 14 high
		// gives 300 - 14 - 28 = 258.
		int j = getHeight();
		int k = getWidth();
		int m = j > k ? k : j;
		if (!isDefined()) {
			int i1 = ChartAttrUtil.readIntAttrWithRow(this.chart.isheet,this.chart.chartIndex, 196608, i == 0 ? 58: 59, -460);
			if (i1 == 1) {
				int textAttIndex = this.yaxis.getShareTextAttIndex(true);
				m -= AppUtil.getFontMetrics(textAttIndex, this.chart.isheet).getHeight();
			}
			m -= 28;
			m = m <= 0 ? 1 : m;
			k = k <= 0 ? 1 : k;
			setX(getX() + k / 2 - m / 2);
			setY(getY() + j / 2 - m / 2);
			setWidth(m);
			setHeight(m);
			ChartAttrUtil.getChartAttr16630(chart.isheet,
					chart.chartIndex);
			this.plotRect.setBounds(0, 0, m, m);
		} else {
			int i1 = ChartAttrUtil.readIntAttrWithRow(this.chart.isheet,this.chart.chartIndex, 196608, i == 0 ? 58: 59, -460);
			if (i1 == 1) {
				int textAttIndex = this.yaxis.getShareTextAttIndex(true);
				m -= 2 * AppUtil.getFontMetrics(textAttIndex, this.chart.isheet).getHeight();
			}
			// User-defined radar keeps a 1-unit margin on each side and centres the square in the
			// existing region.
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
	 * Starts from the full chart, then removes the chart title when its object exists and title
	 * mode is 0. It then removes a shown legend that is not over the plot, on the legend's anchor
	 * side. A user-defined legend ends the method before any legend cut.
	 */
	private void layoutCircular(int areaWidth, int areaHeight, int titleSpace,
			int legendSpace, VLegend legend,
			VTitle title) {

		setX(0);
		setY(0);
		setWidth(areaWidth);
		setHeight(areaHeight);

		if (this.chart.getTitle() != null) {
			int j = ChartDataUtils
					.getChartObject(this.chart.isheet, this.chart.chartIndex,
							786432, 0) != null ? 1 : 0;
			if ((j != 0) && (this.chart.getLayoutTitleMode() == 0)) {
				setY(titleSpace + title.getHeight());
				setHeight(areaHeight - titleSpace
						- title.getHeight());
			}
		}

		int i = ChartAttrUtil.readIntAttrStoredFlag(this.chart.isheet, this.chart.chartIndex,196608, -197);
		int m;
		if ((legend != null)
				&& ((i >> 3 & 1) == 1)&& (!legend.isLegendOver())) {
			int k = legend.getAnchor();
			if (legend.isDefined())
				return;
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
			// Anchor 2 also moves the area below the legend when the legend is shorter than half
			// of what remains: a legend of 40 against a height of 300 gives 40 < 130.
			case 2:
				m = legend.getHeight();
				if (m < (getHeight() - m) / 2) {
					setY(getY() + legendSpace + m);
					setHeight(getHeight() - legendSpace - m);
				}
				setWidth(getWidth() - legendSpace
						- legend.getWidth());
			}
		}
	}

	/**
	 * Called after the final layoutAxes pass, and again when ortho extents move the plot.
	 */
	private void layoutOrigins(List<VAxis> list) {
		if (list == null)
			return;
		int i = list.size();
		for (int j = 0; j < i; ++j) {
			VAxis axis = list.get(j);
			axis.layoutOrigin();
		}
	}

	/**
	 * Positions scale titles at the corners of the chart area and axis titles 8 units outside the
	 * region; reversing an axis moves its title to the opposite side.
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
			// A bar-type y axis puts its scale title at the right, at the top or bottom depending
			// on axis reversal.
			if (getYAxes(0).isBarType()) {
				title.setX(this.chartAreaRect.width - i);
				if (this.chart.isAxisReversed(0))
					title.setY(0);
				else
					title.setY(this.chartAreaRect.height - k);
			} else {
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
				&& (ChartDataUtils.getChartObject(this.chart.isheet,
						this.chart.chartIndex, 786432, 1) != null)
				&& (!title.isDefined())
				&& (!getXAxes(0).isCircle()) && (!getXAxes(0).isRadar())) {

			if (getXAxes(0).isBarType()) {
				// For a bar-type x axis the title sits 8 units left of the region, or right when
				// reversed, centred on the chart area height and never above its top.
				title.setX(this.chart.isAxisReversed(1) ? getWidth() + 8: -title.getWidth() - 8);
				int titleY = this.chartAreaRect.height / 2 - title.getHeight() / 2;
				title.setY(this.chartAreaRect.y + (titleY <= 0 ? 0 : titleY));
			} else {
				title.setX(this.plotRect.x + this.plotRect.width / 2- title.getWidth() / 2);
				int titleY = this.chart.isAxisReversed(1) ? -title.getHeight() - 8: getHeight() + 8;
				title.setY(titleY);
			}
		}

		title = this.chart.getYTitle();
		if ((title != null)
				&& (ChartDataUtils.getChartObject(this.chart.isheet,
						this.chart.chartIndex, 786432, 2) != null)
				&& (!title.isDefined())
				&& (!getYAxes(0).isCircle()) && (!getXAxes(0).isRadar())) {
			if (getYAxes(0).isBarType()) {
				title.setX(this.plotRect.x + this.plotRect.width / 2- title.getWidth() / 2);
				// Reversal moves the y title to the opposite side only in 2D; in 3D it stays below
				// or to the left.
				int titleY = this.chart.isAxisReversed(0) && !this.draw3D ? -title.getHeight() - 8: getHeight() + 8;
				title.setY(titleY);
			} else {

				int i1 = this.chart.isAxisReversed(0) && !this.draw3D ? getWidth() + 8: -title.getWidth() - 8;
				title.setX(i1);
				i1 = this.chartAreaRect.height / 2 - title.getHeight() / 2;
				title.setY(this.chartAreaRect.y + (i1 <= 0 ? 0 : i1));
			}
		}

		title = this.chart.getYSecTitle();
		if ((title != null) && (getYAxes(1) != null)
				&& (ChartDataUtils.getChartObject(this.chart.isheet,
						this.chart.chartIndex, 786432, 4) != null)
				&& (!title.isDefined())
				&& (!getYAxes(1).isCircle()) && (!getXAxes(0).isRadar())) {
			if (getYAxes(1).isBarType()) {
				title.setX(this.plotRect.x + this.plotRect.width / 2- title.getWidth() / 2);
				int titleY = this.chart.isAxisReversed(2) ? -title.getHeight() - 8: getHeight() + 8;
				title.setY(titleY);
			} else {
				int titleX = this.chart.isAxisReversed(2) ? getWidth() + 8: -title.getWidth() - 8;
				title.setX(titleX);
				title.setY(this.plotRect.y + this.plotRect.height / 2- title.getHeight() / 2);
			}
		}
	}

	/**
	 * layoutChartArea calls this again after axis parameters change with a data table.
	 */
	private void makeAnnotations(List<VAxis> list) {
		if (list == null)
			return;
		int i = list.size();
		for (int j = 0; j < i; ++j) {
			VAxis axis = list.get(j);
			axis.makeAnnotations();
		}
	}

	/**
	 * Walks the axes from last to first, drawing major grids only when visible but handing every
	 * axis to drawMinorGridLine.
	 */
	private void preDrawGrids(Graphics2D painter, List<VAxis> list,
			boolean flag, int mode, float offsetX, float offsetY) {
		if (list == null)
			return;
		for (int i = list.size() - 1; i >= 0; --i) {
			VAxis axis = list.get(i);
			if (axis.isGridVisible()) {
				axis.drawGrid(painter, flag,mode, offsetX, offsetY);
			}
			axis.drawMinorGridLine(painter, false, 0.0D, 0.0D,flag, mode, offsetX, offsetY);
		}
	}

	/**
	 * Resets chartAreaRect to the drawing area at the origin and zeroes the margins whose has flag
	 * is set; recalc and layoutChartArea start here.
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
		// Bar-chart x title: width capped at 22% of the model width, height capped by
		// getMaxYTitleWidth.
		this.chart.getXTitle().setMaxWidth((int) (0.22D * this.chart.getModelWidth()));
		this.chart.getXTitle().setMaxHeight(getMaxYTitleWidth(true));
	}

	private void setMaxBarYScaleTitle() {
		this.chart.getYScaleTitle().setMaxWidth((int) (0.22D * this.chart.getModelWidth()));
		this.chart.getYScaleTitle().setMaxHeight(this.chart.getModelHeight() / 3);
	}

	private void setMaxBarYTitle() {
		// Bar-chart y title: the x title's width cap and 22% of the model height.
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
			VAxis axis = list.get(j);
			axis.calcAnchors();
		}
	}

    /**
     * For each group, resolves its type, builds an axis chart-type mask, picks primary or
     * secondary axes and fills their limits. Afterwards, hidden secondary axes may take a primary
     * axis for placement, and any axis whose mask is still 0 is hidden.
     */
    void calcLimits() {
        this.clearLimits();
        int seriesCount = ChartAttrUtil.countVisibleSeries(this.chart.isheet, this.chart.chartIndex);
        int tempType = this.chart.getChartType();
        int areaChartType = this.chart.getChartSubType();
        // chartSubType keeps the chart-level subtype, because areaChartType is overwritten for each
        // series.
        int chartSubType = areaChartType;
        VAxis x2axis = this.getXAxes(1);
        VAxis y2axis = this.getYAxes(1);
        VAxis zAxis = this.getZAxes(0);

        for (int i = 0; i < seriesCount; ++i) {
            int[] seriess = ChartDataUtils.getSeriesIndicesOfGroupFiltered(this.chart.isheet, this.chart.chartIndex, i, false);
            if (seriess != null && seriess.length != 0) {
                // A stored value of 1 sends the group to the primary axes; any other value creates
                // and uses the secondary pair.
                boolean is2d = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, seriess[0], -180) == 1;
                int nChartType = ChartAttrUtil.readIntOthers(this.chart.isheet, this.chart.chartIndex, 655360, seriess[0], 16243);
                int cType;
                if (nChartType == -1) {
                    cType = tempType;
                } else {
                    cType = nChartType >> 16;
                }

                if (nChartType == -1) {
                    areaChartType = chartSubType;
                } else {
                    areaChartType = nChartType & '\uffff';
                }

                if (i == 0) {
                    this.pieFirst = false;
                }

                int sType;
                // The mask starts from one low flag chosen by type and may add bit 15 or bit 16,
                // chosen by subtype, through ChartAttrUtil.setBitFlag.
                if (cType == 1) {
                    sType = ChartAttrUtil.setBitFlag(0, true, 0) & 1;
                    if (areaChartType == 2 || areaChartType == 5) {
                        sType = ChartAttrUtil.setBitFlag(sType, true, 15);
                    } else {
                        sType = ChartAttrUtil.setBitFlag(sType, true, 16);
                    }
                } else if (cType == 7) {
                    sType = ChartAttrUtil.setBitFlag(0, true, 1) & 2;
                } else if (cType != 4 && cType != 8) {
                    if (cType != 3 && cType != 6) {
                        if (cType == 13) {
                            sType = ChartAttrUtil.setBitFlag(0, true, 4) & 16;
                            sType = ChartAttrUtil.setBitFlag(sType, true, 16);
                        } else if (cType != 10 && cType != 11 && cType != 12) {
                            sType = ChartAttrUtil.setBitFlag(0, true, 4) & 16;
                            if (areaChartType == 2 || areaChartType == 5) {
                                sType = ChartAttrUtil.setBitFlag(sType, true, 15);
                            } else {
                                if (cType != 2) {
                                    sType = ChartAttrUtil.setBitFlag(sType, true, 16);
                                }

                            }
                        } else if (areaChartType >= 3 && areaChartType <= 5) {
                            sType = ChartAttrUtil.setBitFlag(0, true, 0) & 1;
                            if (areaChartType == 5) {
                                sType = ChartAttrUtil.setBitFlag(sType, true, 15);
                            } else {
                                sType = ChartAttrUtil.setBitFlag(sType, true, 16);
                            }
                        } else {
                            sType = ChartAttrUtil.setBitFlag(0, true, 4) & 16;
                            if (areaChartType == 2) {
                                sType = ChartAttrUtil.setBitFlag(sType, true, 15);
                            } else {
                                sType = ChartAttrUtil.setBitFlag(sType, true, 16);
                            }
                        }
                    } else {
                        // Type 3 and 6 groups hide their axes and skip the limits. A secondary one
                        // in group 0 of several groups sets pieFirst.
                        if (seriesCount > 1 && i == 0 && !is2d) {
                            this.pieFirst = true;
                        }

                        sType = 8 & ChartAttrUtil.setBitFlag(0, true, 3);
                        if (is2d) {
                            this.xaxis.setChartType(sType);
                            this.yaxis.setChartType(sType);
                            this.xaxis.setVisible(false);
                            this.yaxis.setVisible(false);
                            continue;
                        }

                        if (x2axis == null) {
                            this.xaxes.add(new VAxis(this.chart, 2));
                            x2axis = this.getXAxes(1);
                        }

                        if (y2axis == null) {
                            this.yaxes.add(new VAxis(this.chart, 3));
                            y2axis = this.getYAxes(1);
                        }

                        x2axis.setChartType(sType);
                        y2axis.setChartType(sType);
                        x2axis.setVisible(false);
                        y2axis.setVisible(false);
                        continue;
                    }
                } else {
                    sType = 4 & ChartAttrUtil.setBitFlag(0, true, 2);
                }

                if (is2d) {
                    this.xaxis.setChartType(sType);
                    this.yaxis.setChartType(sType);
                    if (zAxis != null) {
                        zAxis.setChartType(sType);
                    }
                } else {
                    int xsvalue = ChartAttrUtil.readIntAttrStoredFlag(this.chart.isheet, this.chart.chartIndex, 196608, -197);
                    if (x2axis == null) {
                        this.xaxes.add(new VAxis(this.chart, 2));
                        x2axis = this.getXAxes(1);
                    }

                    // The secondary x axis shows when bit 6 is set or the type is 7; the secondary
                    // y axis follows bit 7.
                    if (ChartAttrUtil.isBitSet(xsvalue, 6) || cType == 7) {
                        x2axis.setVisible(true);
                    } else {
                        x2axis.setVisible(false);
                    }

                    if (y2axis == null) {
                        this.yaxes.add(new VAxis(this.chart, 3));
                        y2axis = this.getYAxes(1);
                    }

                    if (ChartAttrUtil.isBitSet(xsvalue, 7)) {
                        y2axis.setVisible(true);
                    } else {
                        y2axis.setVisible(false);
                    }

                    x2axis.setChartType(sType);
                    y2axis.setChartType(sType);
                }

                if (!is2d) {
                    this.calcXAxisLimits(x2axis, i, cType, seriesCount > 1);
                } else {
                    this.calcXAxisLimits(this.xaxis, i, cType, seriesCount > 1);
                    if (cType == 7) {
                        this.xaxis.setVisible(true);
                    }

                    if (zAxis != null) {
                        this.calcZAxisMinMax(zAxis);
                    }
                }

                boolean isStacked;
                // Stacked means types below 3 without subtypes 0, 3 or 6, type 5 without subtypes
                // 0 or 3, and types 10 to 12 without subtypes 0, 3 or 6. So type 0 subtype 1 is
                // summed per point, while subtype 3 is not.
                if (cType < 3 && areaChartType != 0 && areaChartType != 3 && areaChartType != 6 || cType == 5 && areaChartType != 0 && areaChartType != 3 || (cType == 10 || cType == 11 || cType == 12) && areaChartType != 0 && areaChartType != 3 && areaChartType != 6) {
                    isStacked = true;
                } else {
                    isStacked = false;
                }

                if (!is2d) {
                    this.calcYAxisLimits(y2axis, i, areaChartType, isStacked);
                } else {
                    this.calcYAxisLimits(this.yaxis, i, areaChartType, isStacked);
                }
            }
        }

        if (x2axis != null && y2axis != null) {
            // When the secondary y axis is hidden, the secondary x axis takes the primary y for
            // placement if the two are both bar type or both not; the next test is the mirror
            // rule.
            if (!y2axis.isVisible() && (!x2axis.isBarType() && !this.yaxis.isBarType() || x2axis.isBarType() && this.yaxis.isBarType())) {
                x2axis.placementAxis = this.yaxis;
            }

            if (!x2axis.isVisible() && (!y2axis.isBarType() && !this.xaxis.isBarType() || y2axis.isBarType() && this.xaxis.isBarType())) {
                y2axis.placementAxis = this.xaxis;
            }
        }

        // An axis whose chart type is still 0 after the loop is hidden.
        if (this.xaxis != null && this.xaxis.getChartType() == 0) {
            this.xaxis.setVisible(false);
        }

        if (this.yaxis != null && this.yaxis.getChartType() == 0) {
            this.yaxis.setVisible(false);
        }

        if (x2axis != null && x2axis.getChartType() == 0) {
            x2axis.setVisible(false);
        }

        if (y2axis != null && y2axis.getChartType() == 0) {
            y2axis.setVisible(false);
        }

    }

    /**
     * Sets limits from calcXMinMax, then picks the step. The found gap replaces the current step
     * only if smaller; clearLimits starts it at MAX_VALUE. Annotation methods 0 and 2 get 1. With
     * bit 9 clear, method, bit 0 of the axis flag and the data table decide 1 or 0. Multi-level
     * labels get 1.
     */
    void calcXAxisLimits(VAxis xAxis, int seriesIndex, int dType, boolean isMulti) {
        Range xMinMax = new Range();
        xAxis.analyzeMultiLabels();
        double Xstep = this.calcXMinMax(xMinMax, seriesIndex, dType, xAxis.getAnnotationMethod(), isMulti, xAxis);

        xAxis.setLimits(xMinMax);
        int annotationType = xAxis.getAnnotationMethod();
        if (Xstep != Double.MAX_VALUE && Xstep != 0.0D && Xstep < xAxis.step) {
            xAxis.step = Xstep;
        }

        if (xAxis.step == Double.MAX_VALUE) {
            xAxis.step = 1.0D;
        }

        if (annotationType == 0 || annotationType == 2) {
            xAxis.step = 1.0D;
        }

        int axisProp = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 131072, xAxis.axisNo, 29, -140);
        if (!ChartAttrUtil.isBitSet(axisProp, 9)) {
            int axisAttr = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 131072, xAxis.axisNo, -189);
            // With bit 9 clear, method 0 gets 1 when the axis flag's bit 0 is set or a data table
            // is on, and 0 otherwise; other methods get 0.
            if (xAxis.getAnnotationMethod() == 0) {
                if ((axisAttr & 1) != 1) {
                    if (ChartCommage.isTableAreaEnable(this.chart.isheet, this.chart.chartIndex)) {
                        xAxis.step = 1.0D;
                    } else {
                        xAxis.step = 0.0D;
                    }
                } else {
                    xAxis.step = 1.0D;
                }
            } else {
                xAxis.step = 0.0D;
            }
        }

        if (xAxis.isMultiLabels()) {
            xAxis.step = 1.0D;
        }

    }

    /**
     * Stacked groups use per-point totals, and subtypes 2 and 5 then snap to the percentage scale:
     * totals -30..80 become -100..100 and 0..50 become 0..100.
     */
    void calcYAxisLimits(VAxis axis, int seriesIndex, int dType, boolean isStacked) {
        Range yMinMax = new Range();
        if (isStacked) {
            this.calcYMinMaxOfTotals(yMinMax, seriesIndex);
            if (dType == 2 || dType == 5) {
                if (yMinMax.min < 0.0D) {
                    yMinMax.min = -100.0D;
                } else {
                    yMinMax.min = 0.0D;
                }

                if (yMinMax.max > 0.0D) {
                    yMinMax.max = 100.0D;
                } else {
                    yMinMax.max = 0.0D;
                }
            }
        } else {
            this.calcYMinMax(yMinMax, seriesIndex);
        }

        axis.setLimits(yMinMax);
    }

    /**
     * Sets a series name reference. Unlike the value setters it raises the layout flag instead of
     * the shape flag. Returns 0 or -1 from the builder's reply.
     */
    public int changeSeriesName(int serIndex, String sername) {
        String refStr = SeriesRangeBuilder.setSeriesNameRange(this.chart.isheet, this.chart.chartIndex, sername, serIndex);
        ChartAttrUtil.setNeedsDataRefresh(this.chart.isheet, this.chart.chartIndex, true);
        ChartAttrUtil.setNeedsLayOut(this.chart.isheet, this.chart.chartIndex, true);
        this.chart.dataChange();
        return refStr.length() == 0 ? 0 : -1;
    }

    public void changeSeriesName_v(int serIndex, String sername) {
        SeriesRangeBuilder.setSeriesNameText(this.chart.isheet, this.chart.chartIndex, sername, serIndex);
        ChartAttrUtil.setNeedsDataRefresh(this.chart.isheet, this.chart.chartIndex, true);
        ChartAttrUtil.setNeedsLayOut(this.chart.isheet, this.chart.chartIndex, true);
        this.chart.dataChange();
    }

    /**
     * Runs after layoutAnnotations in both recalc paths.
     */
    void checkAnnotations(List axisList) {
        if (axisList != null) {
            int amount = axisList.size();

            for (int i = 0; i < amount; ++i) {
                ((VAxis) axisList.get(i)).checkAnnotations();
            }

        }
    }

    /**
     * Disposes the trend lines, and disposes renderers only on the 2D path; on the 3D path
     * init3dChart keeps reusing them.
     */
    public void clearAllDraws() {
        int i;
        if (this.trendLineList != null) {
            i = this.trendLineList.size();

            for (int index = 0; index < i; ++index) {
                this.trendLineList.get(index).dispose();
            }

            this.trendLineList.clear();
            this.trendLineList = null;
        }

        if (this.chartDrawList != null && !this.isDraw3D()) {
            i = this.chartDrawList.size();

            for (int index = 0; index < i; ++index) {
                this.chartDrawList.get(index).dispose();
            }

            this.chartDrawList.clear();
            this.chartDrawList = null;
        }

    }

    /**
     * Clears the limits of every axis and sets each step to MAX_VALUE, so calcXAxisLimits takes
     * the first gap it finds.
     */
    void clearLimits() {
        if (this.xaxis != null) {
            this.xaxis.clearLimits();
        }

        if (this.yaxis != null) {
            this.yaxis.clearLimits();
        }

        if (this.xaxis != null) {
            this.xaxis.step = Double.MAX_VALUE;
        }

        if (this.yaxis != null) {
            this.yaxis.step = Double.MAX_VALUE;
        }

        VAxis xFirAxis = this.getXAxes(1);
        if (xFirAxis != null) {
            xFirAxis.clearLimits();
            xFirAxis.step = Double.MAX_VALUE;
        }

        VAxis yFirAxis = this.getYAxes(1);
        if (yFirAxis != null) {
            yFirAxis.clearLimits();
            yFirAxis.step = Double.MAX_VALUE;
        }

        VAxis zAxis = this.getZAxes(0);
        if (zAxis != null) {
            zAxis.clearLimits();
            zAxis.step = Double.MAX_VALUE;
        }

    }

    /**
     * Disposes every owned object and nulls the fields. Only getPlotArea and getView3dAttr
     * recreate theirs; the rectangles and axis lists stay null afterwards.
     */
    public void dispose() {
        this.plotArea = null;
        this.plotRect = null;
        this.chartAreaRect = null;
        this.tableArea_rect = null;
        int i;
        if (this.trendLineList != null) {
            i = this.trendLineList.size();

            for (int index = 0; index < i; ++index) {
                VTrendLine line = this.trendLineList.get(index);
                line.dispose();
            }

            this.trendLineList.clear();
            this.trendLineList = null;
        }

        if (this.chartDrawList != null) {
            i = this.chartDrawList.size();

            for (int index = 0; index < i; ++index) {
                ChartLabelRenderer draw = this.chartDrawList.get(index);
                draw.dispose();
            }

            this.chartDrawList.clear();
            this.chartDrawList = null;
        }

        i = this.xaxes.size();

        int index;
        for (index = 0; index < i; ++index) {
            this.xaxes.get(index).dispose();
        }

        this.xaxes.clear();
        this.xaxes = null;
        i = this.yaxes.size();

        for (index = 0; index < i; ++index) {
            this.yaxes.get(index).dispose();
        }

        this.yaxes.clear();
        this.yaxes = null;
        Iterator iter = this.zaxes.iterator();

        while (iter.hasNext()) {
            VAxis axis = (VAxis) iter.next();
            axis.dispose();
        }

        this.zaxes.clear();
        this.zaxes = null;
        this.xaxis = null;
        this.yaxis = null;
        this.attr = null;
        this.view3dModel = null;
    }

    /**
     * Paints the region laid out by recalc, returning at once when the stored visibility flag is 0
     * or the region is empty. The 3D branch paints fill, border, each renderer's labels and the
     * table. The 2D branch adds grids, a plot border, axes ordered against the renderers,
     * annotations and trend lines.
     */
    @Override
    public void draw(Graphics g, boolean sheetBounds, int baseScale, float zoom, float z) {
        Graphics2D target = (Graphics2D) g;
        // 渲染绘制图表的绘制元素
        if ((chart == null)
                || ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 262144, -193) == 0
                || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        GraphicsContext graphics = (GraphicsContext) target;
        int x = (int)(getX() * zoom);
        int y = (int)(getY() * z);
        // fillArea applies its own translation, so it runs before the region translation here.
        if (draw3D) {
            graphics.getCanvas().save();
            fillArea(graphics, sheetBounds, baseScale, zoom, z);
            Stroke stroke = graphics.getStroke();
            graphics.translate(x, y);
            drawArea(graphics, sheetBounds, baseScale, zoom, z);
            for (ChartLabelRenderer element : chartDrawList) {
                element.drawLabels(graphics, sheetBounds, baseScale, zoom, z);
            }
            graphics.setStroke(stroke);
            for (ChartLabelRenderer element : chartDrawList) {
                element.paintLabels(graphics, sheetBounds, baseScale, zoom, z);
            }
            graphics.setStroke(stroke);
            drawTableArea(graphics, sheetBounds, baseScale, zoom, z);
            graphics.translate(-x, -y);
        } else {
        	graphics.getCanvas().save();
        	// pieFirst charts get no plot fill.
        	if (!pieFirst) {
        		fillArea(graphics, sheetBounds, baseScale, zoom, z); 
        	}
        	graphics.translate(x, y);
        	Object state = GraphicsUtil.save(graphics);
            Stroke stroke = graphics.getStroke();
            int fx = (int)(plotRect.x * zoom);
            int fy = (int)(plotRect.y * z);
            int pw = (int)(plotRect.width * zoom);
            int ph = (int)(plotRect.height * z);
            preDrawGrids(graphics, xaxes, sheetBounds, baseScale, zoom, z);
            preDrawGrids(graphics, yaxes, sheetBounds, baseScale, zoom, z);
            
            int areaStyle = getShareLineStyleIndex();
            int areaColor = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435487, areaStyle, -155);
            boolean hasModifyShareLine = areaStyle >= 0 && areaColor > 1;
            // The plot border is drawn when the shared line style was changed (index at least 0
            // and value above 1), or when neither a plot line index nor a plot fill index is set.
            if (!hasModifyShareLine && ChartAttrUtil.getPlotLineIndex(chart.isheet, chart.chartIndex) < 0
                    && ChartAttrUtil.getPlotFillIndex(chart.isheet, chart.chartIndex) < 0) {
            	AppUtil.drawBorder(true, chart.isheet, -4, getShareLineStyleIndex(), graphics, fx, fy, pw, ph, -1f, -1, null, -1, sheetBounds, baseScale, zoom);
            } else if (hasModifyShareLine) {
            	AppUtil.drawBorder(true, chart.isheet, -4, getShareLineStyleIndex(), graphics, fx, fy, pw, ph, -1f, -1, null, -1, sheetBounds, baseScale, zoom);
            }
            if (chartDrawList != null) {
            	boolean largeData = this.isLargeData();
            	RenderingHints.Key hint = RenderingHints.RENDER_KEY;
            	Object key = graphics.getRenderingHint(hint);
            	// With large data the existing rendering hint is kept; smaller charts turn it on
            	// and restore it after the loop.
            	if (!largeData) {
            		graphics.setRenderingHint(hint, RenderingHints.RENDER_ON);
            	}
            	int len = chartDrawList == null ? 0 : chartDrawList.size();
            	// Exactly two renderers that are both Painter or both ContentModel overlap; the
            	// first then paints through its overlap method instead of drawLabels.
            	boolean isOverlap = len == 2;
            	 if (isOverlap) {
            	    	ChartLabelRenderer firstElement = this.chartDrawList.get(0);
            	    	ChartLabelRenderer secondElement = this.chartDrawList.get(1);
            	    	isOverlap = ((firstElement instanceof Painter) && (secondElement instanceof Painter))
            	    			|| ((firstElement instanceof ContentModel) && (secondElement instanceof ContentModel));
            	    }
            	// 重绘坐标轴
            	boolean primaryAxesPending = true;
            	boolean secondaryAxesPending = true;
                for (int i = 0; i < len; i++) {
                	ChartLabelRenderer element = chartDrawList.get(i);
                	// Types 2, 3, 4 and 6, and type 7 with subtype 0 or 1, are drawn after their
                	// axis group's axes. Every other type is drawn first, clipped to the plot, and
                	// its axes follow after the loop.
                	if (element.getChartType() == 3 || element.getChartType() == 6
                			|| element.getChartType() == 2 || element.getChartType() == 4) {
                		// 先画坐标轴，再画元素
                	} else if (element.getChartType() == 7 && (element.getSubType() == 0 || element.getSubType() == 1)) {
                		// 先画坐标轴，再画元素
                	} else {
                		// The clip is 2 units wider than the plot, and 1 taller when sheetBounds
                		// is false. Restoring and saving again drops it before the next renderer.
                		if (sheetBounds) {
                    		graphics.clipRect(fx, fy, pw + 2, ph);
                    	} else {
                    		graphics.clipRect(fx, fy, pw + 2, ph + 1);
                    	}
                		element.drawLabels(graphics, sheetBounds, baseScale, zoom, z);
                		 // RestoreGraphics
                    	GraphicsUtil.restore(graphics, state);
                    	GraphicsUtil.save(graphics);
                		continue;
                	}
                	// Each axis group's axes are drawn once, before the first renderer of that
                	// kind: y then x for the primary group, numbers 3 then 2 for the secondary.
                	if (element.isPrimaryAxisGroup()) {
                		if (primaryAxesPending) {
                			 drawAxis(graphics, 1, sheetBounds, baseScale, zoom, z);
                			 drawAxis(graphics, 0, sheetBounds, baseScale, zoom, z);
                			 graphics.setStroke(stroke);
                			 primaryAxesPending = false;
                		}
                	} else {
                		if (secondaryAxesPending) {
                			 drawAxis(graphics, 3, sheetBounds, baseScale, zoom, z);
                			 drawAxis(graphics, 2, sheetBounds, baseScale, zoom, z);
                			 graphics.setStroke(stroke);
                			 secondaryAxesPending = false;
                		}
                	}
                	if (isOverlap && (i == 0)) {
                		if (element instanceof Painter) {
                			 ((Painter)element).paintOverlap(graphics, sheetBounds, baseScale, zoom, z, false);
                		} else if (element instanceof ContentModel) {
                			((ContentModel)element).drawOverlap(graphics, sheetBounds, baseScale, zoom, z, false);
                		}
                		
                	} else {
                		element.drawLabels(graphics, sheetBounds, baseScale, zoom, z);
                	}
                }
                if (!largeData) {
                	graphics.setRenderingHint(hint, key);
                }
            	// Axis groups not yet drawn before any renderer are drawn now.
            	if (primaryAxesPending) {
           			 drawAxis(graphics, 1, sheetBounds, baseScale, zoom, z);
           			 drawAxis(graphics, 0, sheetBounds, baseScale, zoom, z);
           			 graphics.setStroke(stroke);
           		}
           		if (secondaryAxesPending) {
           			 drawAxis(graphics, 3, sheetBounds, baseScale, zoom, z);
           			 drawAxis(graphics, 2, sheetBounds, baseScale, zoom, z);
           			 graphics.setStroke(stroke);
           		}
                graphics.setStroke(stroke);
                for (ChartLabelRenderer element : chartDrawList) {
                	element.paintLabels(graphics, sheetBounds, baseScale, zoom, z);
                }
            }
            drawAxisAnnotationsAndTitle(graphics, yaxes, sheetBounds, baseScale, zoom, z);
            drawAxisAnnotationsAndTitle(graphics, xaxes, sheetBounds, baseScale, zoom, z);
            // Trend lines are clipped to the plot with the rendering hint on, and lines of
            // excluded series are skipped. Equations are drawn after the state is restored and
            // saved again.
            if (trendLineList != null) {
            	graphics.clipRect(fx, fy, pw, ph);
            	RenderingHints.Key hint = RenderingHints.RENDER_KEY;
            	Object key = graphics.getRenderingHint(hint);
            	graphics.setRenderingHint(hint, RenderingHints.RENDER_ON);
            	 int size = trendLineList.size();
            	 for (int i = 0; i < size; i++) {
            		 VTrendLine trend = trendLineList.get(i);
            		 if (!ChartSeriesData.isSeriesExcluded(chart.isheet, chart.chartIndex, trend.getTrendLineIndex() >> 16)) {
            			 trend.draw(graphics, sheetBounds, baseScale, zoom, z);
            		 }
            		
            	 }
            	 graphics.setRenderingHint(hint, key);
                // RestoreGraphics
            	 GraphicsUtil.restore(graphics, state);
                 GraphicsUtil.save(graphics);
                 graphics.setStroke(stroke);
                 for (int i = 0; i < size; i++) {
               	 VTrendLine trend = trendLineList.get(i);
               	 if (!ChartSeriesData.isSeriesExcluded(chart.isheet, chart.chartIndex, trend.getTrendLineIndex() >> 16)) {
               		trend.drawEquation(graphics, sheetBounds, baseScale, zoom, z);
               	 }
            	 }
            	 
            }
            graphics.setStroke(stroke);
            drawTableArea(graphics, sheetBounds, baseScale, zoom, z);
         // RestoreGraphics
            GraphicsUtil.restore(graphics, state);
            graphics.translate(-x, -y);
       }
        graphics.getCanvas().restore();
    }

    //画辅助手柄
    public void drawTableHandler(Graphics2D g) {
    	// Draws a 6 by 6 handle centred on each non-null handle point after scaling, offset by the
    	// view position.
    	if (g == null || handPoint == null) {
    		return;
    	}
    	int size = handPoint.length;
    	float width = chart.getWidthScale();
    	float height = chart.getHeightScale();
    	for (int i = 0; i < size; i++) {
    		if (handPoint[i] == null) {
    			continue;
    		}
    		ChartCommage.drawHandler2(g, (int)(handPoint[i].x * width) - 3 + getViewX(),
    				(int)(handPoint[i].y * height) - 3 + getViewY(), 6, 6);
    	}
    }

    /**
     * The drawing area at the origin, scaled; pick uses it as the 3D hit area.
     */
    public Rectangle get3DViewPlotRect() {
    	float width = chart.getWidthScale();
    	float height = chart.getHeightScale();
    	Rectangle rect3d = getModelDrawingArea();
    	return new Rectangle(0, 0, (int)(rect3d.width * width), (int)(rect3d.height * height));
    }

    public Rectangle get3DPlotRect() {
    	Rectangle rect3d = getModelDrawingArea(); // 3D Models position
    	rect3d = new Rectangle(0, 0, rect3d.width, rect3d.height);
    	return rect3d;
    }

    /**
     * type is reused to hold the point count, and the flag passed is whether the chart type is 3.
     * Returns the first label row, or null when there is none.
     */
    public String[] getCategoryLabel() {
    	 int type = chart.getChartType();
    	 type = ChartSeriesData.getMaxPointCount(chart.isheet, chart.chartIndex, type == 3);
    	 String[][] category = ChartSeriesData.getLabelMatrix(chart.isheet, chart.chartIndex, type);
    	 if (category != null && category.length > 0) {
             return category[0];
         } 
         return null;
    }

    public Rectangle getChartAreaRect() {
        return chartAreaRect;
    }

    /**
     * Creates an empty list when the field is null, so callers can iterate without a null check.
     */
    public ArrayList<ChartLabelRenderer> getChartDrawList() {
    	if (chartDrawList == null) {
    		chartDrawList = new ArrayList<ChartLabelRenderer>();
    	}
        return chartDrawList;
    }

    /**
     * Returns 0 when the table area is not visible, 2 when it is visible with the key bit set, and
     * 1 otherwise; setDataTableOption takes the same three values.
     */
    public int getDataTableOption() {
    	if (chart.isTableAreaVisible()) {
    		int visibleFlag = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 393216, -192);
    		 if (((ChartAttrUtil.isBitSet(visibleFlag, 0)) ? 1 : 0) == 1) {
                return 2;
            }
             return 1;
    	 }
    	 return 0;
    }

    public int getDeltaX() {
        return deltaX;
    }

    public int getDeltaY() {
        return deltaY;
    }

    @Override
    public float getHeightScale() {
        // Reads the stored float that setHeightScale writes; the other scale getters pair with
        // their setters at the end of the class in the same way.
        double scale = ChartAttrUtil.readFloatSimple(chart.isheet, chart.chartIndex, 262144, 16214);
        return (float) scale;
    }

    public int getOldAreaX() {
        return oldAreaX;
    }

    public int getOldAreaY() {
        return oldAreaY;
    }

    public Rectangle getOldPlotRect() {
        return oldPlotRect;
    }

    /**
     * Asks the first renderer that belongs to the group and returns 0 when none does;
     * chartDrawList must be non-null.
     */
    protected double getOtherValues(int groupType) {
    	double otherValue = 0.0;
    	for (ChartLabelRenderer m : chartDrawList) {
    		if (m.belongsToGroup(groupType)) {
    			otherValue = m.getOtherValue();
    			break;
    		}
    	}
    	return otherValue;
    }

    protected double getPercentage(int groupType, int index) {
    	double total = 0.0;
    	for (ChartLabelRenderer m : chartDrawList) {
    		if (m.belongsToGroup(groupType)) {
    			total = m.getPercentage(groupType, index);
    			break;
    		}
    	}
    	return total;
    }

    public Rectangle getPlotRect() {
        return plotRect;
    }

    /**
     * A negative count from countVisibleSeries is reported as 0.
     */
    public int getSeriesNum() {
        int seriesNum = ChartAttrUtil.countVisibleSeries(chart.isheet, chart.chartIndex);
        return (seriesNum < 0) ? 0 : seriesNum;
    }

    @Override
    public int getShareFillStyleIndex() {
    	// The 3D path reads a separate stored style index.
    	if (draw3D) {
    		return ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 262144, 66);
    	}
        return ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 262144, 19);
    }

    @Override
    public int getShareLineStyleIndex() {
    	if (draw3D) {
    		return ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 262144, 72);
    	}
        return ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 262144, 27);
    }

    public Rectangle getTableAreaRectangle() {
        return tableArea_rect;
    }

    public int getTableLineFlag() {
       return ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 393216, -192);
    }

    /**
     * get the trend line list
     * @return the trend line list
     */
    public ArrayList<VTrendLine> getTrendList() {
    	// Creates an empty list on first request, so callers always get a list.
    	if (trendLineList == null) {
    		trendLineList = new ArrayList<VTrendLine>();
    	}
    	
        return trendLineList;
    }

    /**
     * 取数据表区域在视图中的ViewRect
     * @return 按图表缩放比例换算后的数据表区域
     */
    public Rectangle getViewTableAreaRectangle() {
    	// Scales each table coordinate separately and truncates; pick tests this rectangle first.
    	float width = chart.getWidthScale();
    	float height = chart.getHeightScale();
    	return new Rectangle((int)(tableArea_rect.x * width),	(int)(tableArea_rect.y * height), (int)(tableArea_rect.width * width), (int)(tableArea_rect.height * height));
    }

    @Override
    public float getWidthScale() {
        double scale = ChartAttrUtil.readFloatSimple(chart.isheet, chart.chartIndex, 262144, 16213);
        return (float) scale;
    }

    public VAxis getXAxis() {
        return xaxis;
    }

    public int getXAxisCount() {
        return (xaxes == null) ? 0 : xaxes.size();
    }

    @Override
    public float getXScale() {
        // Negative values other than -1 read as 0, so -0.5 becomes 0. -1 is kept, and
        // layoutElement takes its auto layout path only when both x and y read -1.
        float scale = ChartAttrUtil.readFloatSimple(chart.isheet, chart.chartIndex, 262144, 16211);
        if (scale != -1 && scale < 0) scale = 0;
        return scale;
    }

    public VAxis getYAxis() {
        return yaxis;
    }

    public int getYAxisCount() {
        return (yaxes == null) ? 0 : yaxes.size();
    }

    @Override
    public float getYScale() {
        float scale = ChartAttrUtil.readFloatSimple(chart.isheet, chart.chartIndex, 262144, 16212);
        if (scale != -1 && scale < 0) scale = 0;
        return scale;
    }

    /**
     * Returns null for any index outside the list, and after dispose.
     */
    public VAxis getZAxes(int ax_gid) {
        return ((zaxes != null) && (ax_gid >= 0) && (ax_gid < zaxes.size())) ? zaxes.get(ax_gid) : null;
    }

    public boolean isDraw3D() {
        return draw3D;
    }

    /**
     *  bSelected return if the chart area selected or not
     */
    public boolean isSelected() {
        // Item 1 is the value pick and setSelected use for the plot.
        return chart.getSelectItem() == 1;
    }

    protected boolean isTableEnable() {
        return ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex);
    }

    /**
     *  return if the data table selected or not
     */
    public boolean isTableSelected() {
        // Item 12 is the value pick sets on a table hit.
        return chart.getSelectItem() == 12;
    }

    /**
     * DataTable is visible or not
     * @return the data table is visible
     */
    public boolean isTableVisible() {
    	// Reads bit 2 of the visibility flag, the same bit setTableVisible and setDataTableOption
    	// write.
    	int visibleFlag = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 196608, -197);
    	return (((visibleFlag >> 2) & 1) == 1);
    }

    /**
     * trendLineList must be non-null; returns true when any line is valid for the group.
     */
    protected boolean isValidCurrentTrend(int trendGroupId) {
    	for (VTrendLine trend : trendLineList) {
    		 if (trend.isValid(trendGroupId)) {
    			 return true;
    		 }
    	}
    	return false;
    }

    /**
     * Tests membership in xaxes; adjustPlotRectForAxes uses this to count x axes as left or
     * bottom.
     */
    public boolean isXAxis(VAxis axis) {
    	return xaxes.contains(axis);
    }

    /**
     * Runs after layout, so annotation positions follow the final plot.
     */
    void layoutAnnotations(List axes) {
        if (axes == null) {
            return;
        }
        int len = axes.size();
        for (int i = 0; i < len; i++) {
        	VAxis axis = (VAxis) axes.get(i);
            axis.layoutAnnotations();
        }
    }

	/**
	 * Full 2D layout pass: reset the areas, cut the data table, build annotations and their
	 * extents, reserve axis space, lay the axes out, and absorb label overhang. It then clamps the
	 * plot to 10 by 10 and places origins, titles and auto margins. secondPass comes from
	 * layoutCircle and also enables the radar fit.
	 */
	public void layoutChartArea(boolean secondPass, int boundX, int boundY, int boundWidth, int boundHeight) {
		resetPlotArea();
		if (!secondPass) {
			// The first pass starts the plot at the whole drawing area; the second pass keeps the
			// plot layoutCircle set.
			this.plotRect.setBounds(0, 0, getModelDrawingArea().width, getModelDrawingArea().height);
		}
		boolean tableAdjusted = isTableEnable() ? adjustTableArea() : false;
		if (!secondPass) {
			this.plotRect.setBounds(this.chartAreaRect.x, this.chartAreaRect.y,
					this.chartAreaRect.width, this.chartAreaRect.height);
		}
		calcAnchors(xaxes);
		calcAnchors(yaxes);
		makeAnnotations(xaxes);
		makeAnnotations(yaxes);
		calcAnnotationExtents(yaxes);
		calcAnnotationExtents(xaxes);
		Vector<VAxis> vertAxes = new Vector<>();
		Vector<VAxis> horizAxes = new Vector<>();
		getHorizVertAxes(horizAxes, vertAxes);
		adjustPlotRectForAxes(xaxes);
		adjustPlotRectForAxes(yaxes);
		// With a data table the axis parameters depend on the new sizes, so annotations and
		// extents are rebuilt.
		if (isTableEnable()) {
			calcAxisParams(xaxes, false);
			calcAxisParams(yaxes, false);
			makeAnnotations(xaxes);
			makeAnnotations(yaxes);
			calcAnnotationExtents(yaxes);
			calcAnnotationExtents(xaxes);
		}
		layoutAxes(xaxes, false);
		layoutAxes(yaxes, false);
		adjustForExtents(horizAxes, vertAxes);
		if (tableAdjusted) {
			// grow the chart area and the plot by the plot's top offset
			int offset = this.plotRect.y;
			this.chartAreaRect.height += offset;
			this.plotRect.height += offset;
		}
		adjustAxes(yaxes, secondPass);
		adjustAxes(xaxes, secondPass);
		int minSize = 10;
		if (secondPass && !isDefined()) {
			// the radar fitting below only runs when every drawn element is of type 7
			boolean onlyType7 = true;
			Iterator<ChartLabelRenderer> iterator = chartDrawList.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getChartType() != 7) {
					onlyType7 = false;
					break;
				}
			}
			// The radar category extent, relative to the region, is shifted into the bound
			// rectangle, and any overflow trims the size. On a 300 by 300 region, an extent whose
			// right end lies 20 past the bound gives a width of 280; dy then grows by (300 - 280)
			// / 2 = 10 and the square side is 280.
			if (onlyType7 && this.xaxis != null && this.xaxis.isRadar()) {
				layoutAnnotations(xaxes);
				Rectangle extend = this.xaxis.getRadarCategoryExtend();
				if (extend != null) {
					int extLeft = extend.x + getX();
					int extTop = extend.y + getY();
					int extRight = extend.width + getX();
					int extBottom = extend.height + getY();
					int dx = extLeft < boundX ? boundX - extLeft : 0;
					int dy = extTop < boundY ? boundY - extTop : 0;
					int shiftedRight = extRight + dx;
					int boundRight = boundX + boundWidth;
					int overflowX = shiftedRight > boundRight ? shiftedRight - boundRight : 0;
					int shiftedBottom = extBottom + dy;
					int boundBottom = boundY + boundHeight;
					int overflowY = shiftedBottom > boundBottom ? shiftedBottom - boundBottom : 0;
					int newWidth = getWidth() - overflowX;
					int newHeight = getHeight() - overflowY;
					// Neither side drops below 10.
					if (newWidth < 10) {
						newWidth = 10;
					}
					if (newHeight < 10) {
						newHeight = 10;
					}
					// keep the radar square and centre it along the longer side
					if (newWidth > newHeight) {
						dx += (getWidth() - newHeight) / 2;
					} else {
						dy += (getHeight() - newWidth) / 2;
					}
					if (newWidth > newHeight) {
						newWidth = newHeight;
					}
					setX(getX() + dx);
					setY(getY() + dy);
					setWidth(newWidth);
					setHeight(newWidth);
					this.plotRect.setBounds(0, 0, newWidth, newWidth);
				}
			}
		}
		adjustAxesForStackText();
		// The plot is kept at least 10 by 10 before the axes are laid out against it.
		this.plotRect.width = this.plotRect.width < 10 ? 10 : this.plotRect.width;
		this.plotRect.height = this.plotRect.height >= 10 ? this.plotRect.height : minSize;
		layoutAxes(xaxes, true);
		layoutAxes(yaxes, true);
		layoutOrigins(xaxes);
		layoutOrigins(yaxes);
		adjustForOrthoExtents(horizAxes, vertAxes);
		layoutAnnotations(xaxes);
		layoutAnnotations(yaxes);
		checkAnnotations(xaxes);
		checkAnnotations(yaxes);
		layoutTitle();
		PlotArea plotArea = this.plotArea;
		// Auto margins are written back from the final plot position.
		if (plotArea.topAuto) {
			plotArea.top = this.plotRect.y;
		}
		if (plotArea.leftAuto) {
			plotArea.left = this.plotRect.x;
		}
		if (plotArea.bottomAuto) {
			plotArea.bottom = this.chartAreaRect.height - this.plotRect.y - this.plotRect.height;
		}
		if (plotArea.rightAuto) {
			plotArea.right = this.chartAreaRect.width - this.plotRect.x - this.plotRect.width;
		}
		// keep the table area from reaching past the plot's right edge
		int tableRight = this.tableArea_rect.x + this.tableArea_rect.width;
		int plotRight = this.plotRect.x + this.plotRect.width;
		if (tableRight > plotRight) {
			// Example: a table right edge of 520 against a plot right edge of 500 narrows the
			// table by 18, leaving it 2 past the plot.
			this.tableArea_rect.width -= tableRight - plotRight - 2;
		}
	}

	/**
	 * Sets title size limits, then positions and sizes this region inside the chart, and ends with
	 * recalc. When an x or y scale is stored (not -1), the stored placement is kept, only the
	 * scale values are adjusted so titles fit, and recalc runs at once.
	 */
	public void layoutElement() {
		int chartKind = ChartDataUtils.getChartKind(this.chart.isheet, this.chart.chartIndex);
		
		VTitle title = this.chart.getTitle();
		VTitle xTitle = this.chart.getXTitle();
		
		boolean is3D = this.chart.is3DChartType();
		int[] axisIds = ChartDataUtils.getSeriesIndicesOrdered(this.chart.isheet, this.chart.chartIndex, true, true, false);
		int axisType = axisIds != null && axisIds.length > 0 ? 
			ChartAttrUtil.getCategoryIndex(this.chart.isheet, this.chart.chartIndex, axisIds[0]) >> 16 : -1;
		int[] secAxisIds = ChartDataUtils.getSeriesIndicesOrdered(this.chart.isheet, this.chart.chartIndex, false, true, false);
		int secAxisType = secAxisIds != null && secAxisIds.length > 0 ? 
			ChartAttrUtil.getCategoryIndex(this.chart.isheet, this.chart.chartIndex, secAxisIds[0]) >> 16 : -1;
		boolean swap3D = is3dChart();
		int type = this.chart.getChartType();
		int subType = this.chart.getChartSubType();
		// stack means types 10 to 12 with subtypes 3 to 5; those charts get the bar title size
		// limits.
		boolean stack  = (type == 10
			|| type == 11
			|| type == 12)
			&& subType > 2
			&& subType < 6;
		
		if (xTitle != null 
			&& ChartDataUtils.getChartObject(this.chart.isheet, this.chart.chartIndex, 786432, 1) != null //axis has title
			&& axisType != -1 
			&& axisType != 3
			&& axisType != 6
			&& axisType != 7) {
			if (axisType != 1 && !stack)
				setMaxXtitle();
			else
				setMaxBarXtitle();
			xTitle.getPreferredSize();
		}
		
		VTitle yTitle = this.chart.getYTitle();
		if (yTitle != null 
			&& ChartDataUtils.getChartObject(this.chart.isheet, this.chart.chartIndex, 786432, 2) != null //axis has title
			&& axisType != -1 
			&& axisType != 3
			&& axisType != 6
			&& axisType != 7) {
			if (axisType != 1 && !stack)
				setMaxYTitle();
			else
				setMaxBarYTitle();
			yTitle.getPreferredSize();
		}

		VTitle yTitleSec = this.chart.getYSecTitle();
		if (yTitleSec != null 
			&& ChartDataUtils.getChartObject(this.chart.isheet, this.chart.chartIndex, 786432, 4) != null //axis has title
			&& secAxisType != -1 
			&& secAxisType != 3
			&& secAxisType != 6
			&& secAxisType != 7
			&& (!is3D || this.chart.isAxisVisible(4))) {
			setMaxYSecTitle();
			yTitleSec.getPreferredSize();
		}
		
		VTitle zTitle = this.chart.getZTitle();
		if (zTitle != null 
			&& ChartDataUtils.getChartObject(this.chart.isheet, this.chart.chartIndex, 786432, 9) != null
			&& axisType != -1 
			&& axisType != 3
			&& axisType != 6
			&& axisType != 7) {
			setMaxZTitle();
			zTitle.getPreferredSize();
		}
		
		VTitle xTitleSpec = this.chart.getXScaleTitle();
		if (xTitleSpec != null && xTitleSpec.isShowScaleTitle() 
			&& !this.chart.is100PercentType() 
			&& axisType != -1 
			&& (axisType == 4 || axisType == 8)
			&& (!is3D || this.chart.isAxisVisible(0))) {
			setMaxXScaleTitle();
			xTitleSpec.getPreferredSize();
		}

		VTitle yTitleSpec = this.chart.getYScaleTitle();
		if (yTitleSpec != null && yTitleSpec.isShowScaleTitle() 
			&& !this.chart.is100PercentType() 
			&& axisType != -1 
			&& axisType != 3
			&& axisType != 6
			&& (!is3D || this.chart.isAxisVisible(1))) {
			if (axisType == 1)
				setMaxBarYScaleTitle();
			else
				setMaxYScaleTitle();
			yTitleSpec.getPreferredSize();
		}

		VTitle yTitleSpec_Sec = this.chart.getSubYScaleTitle();
		if (yTitleSpec_Sec != null && yTitleSpec_Sec.isShowScaleTitle() 
			&& !this.chart.is100PercentType() 
			&& secAxisType != -1 
			&& secAxisType != 3
			&& secAxisType != 6
			&& (!is3D || this.chart.isAxisVisible(3))) {
			setMaxSubYScaleTitle();
			yTitleSpec_Sec.getPreferredSize();
		}

		VTitle xTitleSpec_Sec = this.chart.getSubXScaleTitle();
		if (xTitleSpec_Sec != null && xTitleSpec_Sec.isShowScaleTitle() 
			&& !this.chart.is100PercentType() 
			&& secAxisType != -1 
			&& secAxisType != 3
			&& secAxisType != 6
			&& (!is3D || this.chart.isAxisVisible(2))) {
			setMaxSubXScaleTitle();
			xTitleSpec_Sec.getPreferredSize();
		}
		
		VLegend legend = this.chart.getLegend();
		int nWidth = this.chart.getModelWidth();
		int nHeight = this.chart.getModelHeight();
				
		if (getXScale() != -1 || getYScale() != -1) {

			if (title != null 
				&& ChartDataUtils.getChartObject(this.chart.isheet, this.chart.chartIndex, 786432, 0) != null 
				&& !title.isDefined() && title.getY() + title.getHeight() > getY()
				&& this.chart.isTitleAdujst()) {
				// Example: title y 10 and height 40 with the region at y 30 gives nHeightNew = 28.
				// The y scale becomes 58 / chart height and the height scale (height - 28) / chart
				// height.
				int nHeightNew = title.getY() + title.getHeight() - getY() + 8;
				float y = 1.0f * (getY() + nHeightNew);
				float scale = y / nHeight;
				setYScale(scale);
				scale = (1.0f * (getHeight() - nHeightNew)) / nHeight;
				setHeightScale(scale);
			}
			
			if (!swap3D && yTitle != null 
				&& ChartDataUtils.getChartObject(this.chart.isheet, this.chart.chartIndex, 786432, 2) != null 
				&& axisType != -1 
				&& axisType != 3
				&& axisType != 6
				&& axisType != 7 && !yTitle.isDefined()) {
				// A vertical y axis needs the y title to fit left of the region; a horizontal one
				// needs it to fit below.
				if (getYAxes(0).isVertical()) {
					if (getX() - yTitle.getWidth() < 0
						&& this.chart.isYTitleAdujst()) {
						int nWidthNew = yTitle.getWidth() + 8 - getX();
						float x = 1.0f * (getX() + nWidthNew);
						float scale = x / nWidth;
						setXScale(scale);
						scale = (1.0f * (getWidth() - nWidthNew)) / nWidth;
						setWidthScale(scale);
					}
				} else {
					if (getY() + getHeight() + 8 + yTitle.getHeight() > nHeight
						&& this.chart.isYTitleAdujst()) {
					int nHeightNew = getY() + getHeight()
							- (nHeight - 8 - yTitle.getHeight());
					float scale = (1.0f * (getHeight() - nHeightNew)) / nHeight;
					setHeightScale(scale);
					}
				}
			}

			if (!swap3D && xTitle != null 
				&& ChartDataUtils.getChartObject(this.chart.isheet, this.chart.chartIndex, 786432, 1) != null 
				&& axisType != -1 
				&& axisType != 3
				&& axisType != 6
				&& axisType != 7 && !xTitle.isDefined()) {
				if (!getXAxes(0).isVertical()) {
					if (getY() + getHeight() + 8 + xTitle.getHeight() > nHeight && this.chart.isXTitleAdujst()) {
						int nHeightNew = getY() + getHeight() - (nHeight - 8 - xTitle.getHeight());
						float scale = (1.0f * (getHeight() - nHeightNew)) / nHeight;
						setHeightScale(scale);
					}
				} else {
					if (getX() - xTitle.getWidth() < 0 && this.chart.isXTitleAdujst()) {
						int nWidthNew = xTitle.getWidth() + 8 - getX();
						float x = 1.0f * (getX() + nWidthNew);
						float scale = x / nWidth;
						setXScale(scale);
						scale = (1.0f * (getWidth() - nWidthNew)) / nWidth;
						setWidthScale(scale);
					}
				}
			}

			recalc();
			return;
		}//Adjust Coordinates

		if (chartKind == 1 && (axisType == 3 || axisType == 6 || axisType == 7)) {
			layoutCircular(nWidth, nHeight, 8, 8, legend, title);
		} else {
			// Margins are 8 units, or 16 for charts is3dChart reports as 3D, so a 600 by 400 chart
			// gives x 8, y 8, width 576 and height 384.
			setX(swap3D ? 16 : 8);
			setY(swap3D ? 16 : 8);
			setWidth(nWidth - 16 - (swap3D ? 16 : 8));
			setHeight(nHeight - (swap3D ? 32 : 16));
			// A chart title in mode 0 pushes the top down by its height plus 8: a title 30 high
			// gives y 46 and height 346.
			if (this.chart.getTitle() != null 
				&& ChartDataUtils.getChartObject(this.chart.isheet, this.chart.chartIndex, 786432, 0) != null
				&& this.chart.getLayoutTitleMode() == 0) {
				setY(this.chart.getTitle().getHeight() + (swap3D ? 16 : 8) + 8);
				setHeight(nHeight - this.chart.getTitle().getHeight() - (swap3D ? 32 : 16) - 8);
			}
			int nLegendLayout = ChartAttrUtil.readIntAttrStoredFlag(this.chart.isheet, this.chart.chartIndex, 196608, -197);
			if (legend != null 
				&& (nLegendLayout >> 3 & 1) == 1 
				&& !legend.isLegendOver()) {
				// A shown legend that is not over the plot takes room on its anchor side. Anchor 2
				// also moves the area down when the legend plus title heights are under a third of
				// the chart height.
				switch (legend.getAnchor()) {
					case 4: {
						setWidth(nWidth - legend.getWidth() - (swap3D ? 16 : 8) - 24);
					} break;
					case 1: {
						setHeight(nHeight - legend.getHeight() - (swap3D ? 32 : 16) - 8);
						if (this.chart.getTitle() != null && this.chart.getLayoutTitleMode() == 0) {
							setHeight(nHeight - legend.getHeight() - title.getHeight() - (swap3D ? 32 : 16) - 16);
						}
					} break;
					case 5: {
						setX(this.chart.getLegend().getWidth() + (swap3D ? 16 : 8) + 8);
						setWidth(nWidth - legend.getWidth() - (swap3D ? 16 : 8) - 24);
					} break;
					case 3: {
						setY(legend.getHeight() + (swap3D ? 16 : 8) + 8);
						setHeight(nHeight - legend.getHeight() - (swap3D ? 32 : 16) - 8);
						if (title != null && this.chart.getLayoutTitleMode() == 0) {
							setY(legend.getHeight() + title.getHeight() + (swap3D ? 16 : 8) + 16);
							setHeight(nHeight - legend.getHeight() - title.getHeight() - (swap3D ? 32 : 16) - 16);
						}
					} break;
					case 2: {
						int topSpace = legend.getHeight()
								+ (this.chart.getTitle() != null ? this.chart.getTitle().getHeight() : 0);
						if (topSpace < nHeight / 3) {
							setY((swap3D ? 16 : 8) + topSpace);
							setHeight(nHeight - topSpace - (swap3D ? 16 : 8) - 8);
						}
						setWidth(nWidth - legend.getWidth() - (swap3D ? 16 : 8) - 24);
					} break;
				}// end switch
			} // end legend layout

			// Outside charts is3dChart reports as 3D, each axis title takes its size plus 8. With
			// type 1 the x title takes width and the y title takes height; other types do the
			// reverse.
			if (!swap3D 
				&& xTitle != null 
				&& ChartDataUtils.getChartObject(this.chart.isheet, this.chart.chartIndex, 786432, 1) != null //axis has title
				&& axisType != -1 
				&& axisType != 3
				&& axisType != 6
				&& axisType != 7) {
				if (axisType == 1) {
					if (!this.chart.isAxisReversed(1)) {
						setX(getX() + xTitle.getWidth() + 8);
					}
					setWidth(getWidth() - xTitle.getWidth() - 8);
				} else {
					if (this.chart.isAxisReversed(1)) {
						setY(getY() + xTitle.getHeight() + 8);
					}
					setHeight(getHeight() - xTitle.getHeight() - 8);
				}
			}

			if (!swap3D 
				&& yTitle != null 
				&& ChartDataUtils.getChartObject(this.chart.isheet, this.chart.chartIndex, 786432, 2) != null	//axis has title
				&& axisType != -1 
				&& axisType != 3
				&& axisType != 6
				&& axisType != 7) {
				if (axisType == 1) {
					if (this.chart.isAxisReversed(0) && !this.chart.is3DChartType()) {
						setY(getY() + yTitle.getHeight() + 8);
					}
					setHeight(getHeight() - yTitle.getHeight() - 8);
				} else {
					if (!this.chart.isAxisReversed(0) || this.chart.is3DChartType()) {
						setX(getX() + yTitle.getWidth() + 8);
					}
					setWidth(getWidth() - yTitle.getWidth() - 8);
				}
			}

			if (!swap3D 
				&& yTitleSec != null 
				&& ChartDataUtils.getChartObject(this.chart.isheet, this.chart.chartIndex, 786432, 4) != null 
				&& secAxisType != -1 
				&& secAxisType != 3
				&& secAxisType != 6
				&& secAxisType != 7
				&& (!is3D || this.chart.isAxisVisible(4))) {
				if (secAxisType == 1) {
					if (this.chart.isAxisReversed(2)) {
						setY(getY() + yTitleSec.getHeight() + 8);
					}
					setHeight(getHeight() - yTitleSec.getHeight() - 8);
				} else {
					if (!this.chart.isAxisReversed(2)) {
						setX(getX() + yTitleSec.getWidth() + 8);
					}
					setWidth(getWidth() - yTitleSec.getWidth() - 8);
				}
			}
		}
		
		// The region is kept at least 1 by 1.
		if (getHeight() <= 0) {
			setHeight(1);
		}
		if (getWidth() <= 0) {
			setWidth(1);
		}
     	
        recalc();
	}

	
	/**
	 * Hit-tests in this order: data table, trend lines, a quick repeat on a selected point,
	 * renderers from last to first, each axis's grid lines, the plot, then the 3D area. Returns 0
	 * when only the selection changes, a renderer or trend line code when one is hit, and -1 on a
	 * miss.
	 */
	public synchronized int pick(Point p, boolean dragging, float w, float h){
		this.p = p;
		
		if(ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex)){
			if (getViewTableAreaRectangle().contains(p)) {
				chart.setSelectedItem(12);
				return 0;
			}
		}
		
		if(trendLineList != null){
			for (int j = 0, size = trendLineList.size(); j < size; j++) {
				VTrendLine tl = trendLineList.get(j);
				int x = tl.pick(0, p);
				if(x != 0){
					return x;
				}
			}
		}
		
		// a second click within 300 ms on a selected data point keeps the current pick
		if(System.currentTimeMillis()-time <= 300){
			if(!dragging && chart.getSelectItem() == 13){
				time = System.currentTimeMillis();
				// A repeat click cancels any pending re-pick thread.
				if(t != null){
					t.interrupt();
					t = null;
				}
				return di;
			}
		}
		
		for (int i = chartDrawList.size() - 1; i >= 0; i--) {
			time = System.currentTimeMillis();
			ChartLabelRenderer cde = chartDrawList.get(i);
			// A renderer that is being edited ends the search with the chart's current data index.
			if(cde.isEditing()){
				return chart.getDataIndex();
			}
			
			// On a selected point whose label contains p, a re-pick thread starts if none is
			// pending and a non-zero di is returned; a zero di moves on to the next renderer.
			if(chart.getSelectItem() == 13
					&& cde.containsLabelAt(di, p, w, h) && pickType != 2){
				if(t == null){
					chart.setDrawIndex(i);
					t = new Thread(this);
					t.start();
				}
				
				if(di != 0){
					return di;
				}
			}else{
				if(t != null){
					t.interrupt();
					t = null;
				}
				
				// A positive result with its low 16 bits set selects item 14, any other positive
				// result item 13. A negative result is returned without changing the selection,
				// and 0 moves on.
				int index = cde.hitTestIndex(pickType, p, w, h);
				if(index > 0){
					if((index & 0xffff) != 0){
						chart.setSelectedItem(14, false);
					}else{
						chart.setSelectedItem(13, false);
					}
					chart.setDrawIndex(i);
					this.di = index;
					return di;
				}else if(index < 0){
					this.di = index;
					return di;
				}
			}
		}
		
		// Grid checks run primary x, primary y, secondary x, then secondary y, with major lines
		// before minor for each axis.
		if(getXAxes(0).isGridVisible()){
			if(getXAxes(0).containsGridLine(0, p)){
				chart.setSelectedItem(11);
				return 0;
			}
		}
		if(getXAxes(0).isMinorGridLineVisibled()){
			if(getXAxes(0).containsMinorGridLine(0, p, w, h)){
				chart.setSelectedItem(31);
				return 0;
			}
		}
		if(getYAxes(0).isGridVisible()){
			if(getYAxes(0).containsGridLine(0, p)){
				chart.setSelectedItem(10);
				return 0;
			}
		}
		if(getYAxes(0).isMinorGridLineVisibled()){
			if(getYAxes(0).containsMinorGridLine(0, p, w, h)){
				chart.setSelectedItem(30);
				return 0;
			}
		}
		if(getXAxes(1) != null && getXAxes(1).isGridVisible()){
			if(getXAxes(1).containsGridLine(0, p)){
				chart.setSelectedItem(46);
				return 0;
			}
		}
		if(getXAxes(1) != null && getXAxes(1).isMinorGridLineVisibled()){
			if(getXAxes(1).containsMinorGridLine(0, p, w, h)){
				chart.setSelectedItem(48);
				return 0;
			}
		}
		if(getYAxes(1) != null && getYAxes(1).isGridVisible()){
			if(getYAxes(1).containsGridLine(0, p)){
				chart.setSelectedItem(45);
				return 0;
			}
		}
		if(getYAxes(1) != null && getYAxes(1).isMinorGridLineVisibled()){
			if(getYAxes(1).containsMinorGridLine(0, p, w, h)){
				chart.setSelectedItem(47);
				return 0;
			}
		}
		
		if (getViewPlotRect().contains(p)) {
			chart.setSelectedItem(1);
			return 0;
		}
		
		// The 3D area selects the plot only when pickType is 0, but counts as a hit either way.
		if(get3DViewPlotRect().contains(p)){
			if(pickType == 0){
				chart.setSelectedItem(1);
			}
			return 0;
		}
		return -1;
	}

	
	/**
	 * Rebuilds everything draw needs: picks the 3D or 2D path, recreates axes and renderers,
	 * computes limits and runs the layout passes. It then reports the new plot rectangle for
	 * conversions or drags and records oldPlotRect. An empty drawing area returns at once.
	 */
	public synchronized void recalc(){
		Rectangle viewRect = getModelDrawingArea();
		if (viewRect.width <= 0 || viewRect.height <= 0) {
			return;
		}
		
		resetPlotArea();
		plotRect.setBounds(0, 0, viewRect.width, viewRect.height);
		
		int format = ChartAttrUtil.countVisibleSeries(chart.isheet, chart.chartIndex);
		int maintype = chart.getChartType();
		int subtype = chart.getChartSubType();
		if(format == 1){
			int[] index = ChartDataUtils.getSeriesIndicesOfGroup(chart.isheet, chart.chartIndex, 0);
			if(index != null && index.length != 0){
				// the high 16 bits hold the chart type, the low 16 bits the subtype
				int type = ChartAttrUtil.readIntOthers(chart.isheet, chart.chartIndex, 655360, index[0], 16243);
				if(type != -1){
					maintype = type >> 16;
				}
				if(type != -1){
					subtype = type & 0xffff;
				}
			}
		}
		
		// 3D path, in order: move the plot right by 8, drop trend lines, init, limits, 3D plot
		// area, axis layout, scale title room, 10 by 10 minimum, renderer relayout, titles,
		// annotations.
		if((maintype == 0 && subtype > 2 && subtype <= 6)
				|| (maintype == 1 && subtype > 2 && subtype <= 5)
				|| maintype == 10 || maintype == 11 || maintype == 12 || maintype == 13
				|| (maintype == 2 && subtype == 6)
				|| (maintype == 5 && subtype > 2 && subtype < 6)
			){
			plotRect.x += 8;
			plotRect.width -= 8;
			
			if(trendLineList != null){
				for (int j = 0, size = trendLineList.size(); j < size; j++) {
					trendLineList.get(j).dispose();
				}
				trendLineList.clear();
				trendLineList = null;
			}
			
			pieFirst = false;
			draw3D = true;
			init3dChart(maintype, subtype, format);
			
			calcLimits();

			layout3DPlotArea();
			layoutChartArea3D();
			
			adjustScaleTitleExtents();
			
			plotRect.width = plotRect.width >= 10 ? plotRect.width : 10;
			plotRect.height = plotRect.height >= 10 ? plotRect.height : 10;
			
			if(chartDrawList != null){
				for(ChartLabelRenderer drawElement : chartDrawList){
					drawElement.relayout();
				}
			}
			
			layout3DTitles();
			
			layoutAnnotations(xaxes);
			layoutAnnotations(yaxes);
			layoutAnnotations(zaxes);
			
			checkAnnotations(xaxes);
			checkAnnotations(zaxes);
		}else{
			// 2D path: a lone 3D renderer and the z axes are dropped before initAxesByType builds
			// the 2D ones.
			this.attr = null;
			
			view3dModel = null;
			if(chartDrawList != null && chartDrawList.size() == 1 && chartDrawList.get(0) instanceof ChartElementRenderer){
				for (int i = 0, size = chartDrawList.size(); i < size; i++) {
					chartDrawList.get(i).dispose();
				}
				chartDrawList.clear();
				chartDrawList = null;
				zaxes.clear();
			}

			initAxesByType();
			
			draw3D = false;
			calcLimits();
			// Chart type 8 pads its limits before the axis parameters use them.
			if(chart.getChartType() == 8){
				calBubble();
			}
			
			boolean circle = layoutCircle();
			
			calcAxisParams(xaxes, true);
			calcAxisParams(yaxes, true);
			
			int[] trendIndex = ChartDataUtils.getTrendLinesByGroup(chart.isheet, chart.chartIndex);
			if(trendIndex != null){
				if(trendLineList == null){
					trendLineList = new ArrayList<VTrendLine>();
				}
				
				int[] seties = ChartDataUtils.getNonHiddenSeriesIndices(chart.isheet, chart.chartIndex);
				// A selected item 21 is cleared when its series, (data index >> 16) - 1, is no
				// longer among the shown series.
				if(chart.getSelectItem() == 21){
					if(!ChartIndexUtil.contains(seties, (chart.getDataIndex() >> 16) - 1)){
						chart.setSelectedItem(0);
						chart.setDataIndex(0);
					}
				}
				
				int lineNum = trendIndex.length;
				int num = 0;
				boolean visible = false;
				int linesize = trendLineList.size();
				for(int i = 0; i < lineNum; i ++){
					// A trend line's series index is its high 16 bits; lines on hidden series, or
					// lines not shown, are skipped.
					int index = trendIndex[i] >> 16;
					if(ChartIndexUtil.contains(seties, index)){
						if(!ChartIndexUtil.isTrendLineShown(chart.isheet, chart.chartIndex, trendIndex[i], chart.is3DChartType())){
							continue;
						}
						visible = true;
						// While i is below the old list size, the entry at position num is
						// retargeted to this line. Later lines reuse an entry with the same index
						// or are appended as new ones.
						if(i < linesize){
							VTrendLine tl = trendLineList.get(num ++);
							if(tl.getTrendLineIndex() != trendIndex[i]){
								tl.setTrendLineIndex(trendIndex[i]);
							}
							tl.calcLimit();
						}else{
							int j = 0, size = trendLineList.size();
							for(; j < size; j ++){
								VTrendLine tl = trendLineList.get(j);
								if(tl.getTrendLineIndex() == trendIndex[i]){
									tl.calcLimit();
									break;
								}
							}
							if(j >= size){
								VTrendLine tl = new VTrendLine(chart, trendIndex[i]);
								tl.calcLimit();
								trendLineList.add(tl);
							}
						}
					}
				}
				linesize = trendLineList.size();
				// When any line is shown, entries beyond the number of sheet trend lines are
				// disposed and the axis parameters are recalculated; when none is shown, the list
				// is dropped.
				if(visible){
					if(linesize > lineNum){
						while(lineNum < trendLineList.size()){
							trendLineList.get(lineNum).dispose();
							trendLineList.remove(lineNum);
						}
					}
					calcAxisParams(xaxes, false);
					calcAxisParams(yaxes, false);
				}else{
					for (int i = 0, size = trendLineList.size(); i < size; i++) {
						trendLineList.get(i).dispose();
					}
					trendLineList.clear();
					trendLineList = null;
				}
			}else{
				if(chart.getSelectItem() == 21){
					chart.setSelectedItem(0);
					chart.setDataIndex(0);
				}
				
				if(trendLineList != null){
					for (int i = 0, size = trendLineList.size(); i < size; i++) {
						trendLineList.get(i).dispose();
					}
					trendLineList.clear();
					trendLineList = null;
				}
			}
			
			if(chartDrawList != null){
				for(ChartLabelRenderer e : chartDrawList){
					// Any renderer that asks for it triggers an extra axis parameter pass.
					if(e.needsAxisRecalc()){
						calcAxisParams(xaxes, false);
						calcAxisParams(yaxes, false);
					}
				}
			}
			
			layoutChartArea(circle, viewRect.x, viewRect.y, viewRect.width, viewRect.height);
			
			// When clamping changed the depth offsets, layout runs a second time with the new
			// values.
			if(checkDeltaValues()){
				layoutChartArea(circle, viewRect.x, viewRect.y, viewRect.width, viewRect.height);
			}
			
			if(chartDrawList != null){
				for(ChartLabelRenderer e : chartDrawList){
					e.relayout();
				}
			}
			
			if(trendLineList != null){
				for (int i = 0, size = trendLineList.size(); i < size; i++) {
					trendLineList.get(i).calcLimit();
				}
			}
			
		}
		Rectangle oldrect = chart.getOldConverRect();
		// A pending conversion inside the area reports either the whole model or the plot in chart
		// coordinates through ChartCommage.setBounds, then clears conversion and drag state. A
		// drag outside link, dialog and print charts reports the plot against the old one.
		if(oldrect != null && chart.isConversion()){
			if(!chart.isAreaOuter()){
				if(temp2 == null){
					temp2 = new Rectangle();
				}
				if(chart.isConversionOut()){
					temp2.setBounds(0, 0, 
						chart.getModelWidth(), chart.getModelHeight());
				}else{
					temp2.setBounds((int) (plotRect.getX() + getX()), (int) (plotRect.getY() + getY()), 
							(int)plotRect.getWidth(), (int)plotRect.getHeight());
				}
				ChartCommage.setBounds(chart, oldrect, temp2);
				chart.setConversion(false);
				chart.setOldConverRect(null);
				chart.setChartDrag(false);
			}
		}else if(oldPlotRect != null && chart.isChartDrag() && !chart.isAreaOuter()){
			if(!chart.isLinkChart() && !chart.isDialogChart() && !chart.isPrintChart()){
				if(temp2 == null){
					temp2 = new Rectangle();
				}
				temp2.setBounds((int) (plotRect.getX() + getX()), (int) (plotRect.getY() + getY()), 
					(int)plotRect.getWidth(), (int)plotRect.getHeight());
				ChartCommage.setBounds(chart, oldPlotRect, temp2);
			}
			chart.setChartDrag(false);
			chart.setFloatConversion(false);
		}
		
		ShapeObject[] shapes = ChartAttrUtil.getSeriesSources(chart.isheet, chart.chartIndex);
		if(shapes != null && !chart.isLinkChart() && !chart.isDialogChart() && !chart.isPrintChart()){
			Rectangle2D rect = emo.graphics.GraphicsUtil.getBounds(shapes);
			double x2 = rect.getX(), y2 = rect.getY();
			double w2 = rect.getWidth(), h2 = rect.getHeight();
			// When the source shapes lie entirely outside the model bounds,
			// ChartCommage.limitBounds runs.
			if(x2 > chart.getModelWidth() || y2 > chart.getModelHeight()
					|| x2 + w2 < 0 || y2 + h2 < 0){
				ChartCommage.limitBounds(chart);
			}
		}
		
		if(temp1 == null){
			temp1 = new Rectangle();
		}
		// Records the plot in chart coordinates and the region position for the next drag.
		temp1.setBounds((int) (plotRect.getX() + getX()), (int) (plotRect.getY() + getY()), 
				(int)plotRect.getWidth(), (int)plotRect.getHeight());
		if(oldPlotRect == null){
			oldPlotRect = new Rectangle();
		}
		oldPlotRect.setRect(temp1);
		oldAreaX = getX(); oldAreaY = getY();
	}

	
	/**
	 * si indexes all series (group -1), and negative or out-of-range values are ignored. The
	 * series' objects under two keys are removed, then layout and data refresh are flagged.
	 */
	public void removeSeries(int si){
		if(si < 0){
			return;
		}
		int[] series = ChartDataUtils.getSeriesIndicesOfGroup(chart.isheet, chart.chartIndex, -1);
		if(series != null){
			if(si >= series.length){
				return ;
			}
			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 720896, series[si]);
			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 655360, series[si]);
			ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
			ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
			
			chart.dataChange();
		}
	}

	
	/**
	 * Background half of pick: waits 300 ms unless pickType is 2. Then, holding the lock, it
	 * hit-tests the renderer at the chart's draw index again with the last point and updates the
	 * data index and selection.
	 */
	@Override
	public void run() {
		try {
			if (pickType != 2) {
				Thread.sleep(300);
			}
			
			synchronized (this) {
				// A re-pick that was cancelled or replaced meanwhile does nothing.
				if (t != Thread.currentThread() || chartDrawList == null) {
					return;
				}
				di = chartDrawList.get(chart.getDrawIndex()).hitTestIndex(pickType, p, chart.getWidthScale(), chart.getHeightScale());
				chart.setDataIndex(di);
				if(di != 0){
					// Item 14 leaves t pointing at this finished thread, so pick starts no new one
					// until it clears t itself; item 13 clears t here.
					if ((di & 0xffff) != 0){
						chart.setSelectedItem(14);
					}else{
						chart.setSelectedItem(13);
						if(t != null){
							t.interrupt();
							t = null;
						}
					}
				}
			}
		} catch (InterruptedException e) {
		}
	}

	
	public void setDI(int di){
		this.di = di;
	}

	
	/**
	 * 0 hides the table, 1 shows it without a key and 2 shows it with a key; other values are
	 * ignored. For 2, bit 2 of the visibility flag and bit 0 of the table flag are both set.
	 */
	public void setDataTableOption(int type) {
		if(type < 0 || type > 2){
			return;
		}
		
		int option = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 196608, -197);
		ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 196608, -197,
				ChartAttrUtil.setBitFlag(option, type > 0, 2));
		
		option = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 393216, -192);
		ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 393216, -192,
				ChartAttrUtil.setBitFlag(option, type == 2, 0));
	}

	
	@Override
	public void setHeightScale(float ms) {
		ChartAttrUtil.setFloatAttrDefault(chart.isheet, chart.chartIndex, 262144, 16214, ms);
	}

	
	public void setPickType(int type){
		this.pickType = type;
	}

	
	/**
	 * Deselecting sets item -1; the data index is reset either way.
	 */
	public void setSelected(boolean selected){
		chart.setSelectedItem(!selected?-1:1);
		chart.setDataIndex(0);
	}

	
	/**
	 * Writes the whole table flag word, including the key bit that getDataTableOption and
	 * adjustTableArea read.
	 */
	public void setTableLineFlag(int type) {
		ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 393216, -192,
				type);
	}

	public void setTableSelected(boolean selected) {
		chart.setSelectedItem(!selected?-1:12);
		chart.setDataIndex(0);
	}

	/**
	 * Changes only bit 2; the other visibility bits keep their values.
	 */
	public void setTableVisible(boolean visible) {
		int option = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 196608, -197);
		ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 196608, -197,
				ChartAttrUtil.setBitFlag(option, visible, 2));
	}

	
	@Override
	public void setWidthScale(float ms) {
		ChartAttrUtil.setFloatAttrDefault(chart.isheet, chart.chartIndex, 262144, 16213, ms);
	}

	
	@Override
	public void setXScale(float ms) {
		ChartAttrUtil.setFloatAttrDefault(chart.isheet, chart.chartIndex, 262144, 16211, ms);
	}

	
	@Override
	public void setYScale(float ms) {
		ChartAttrUtil.setFloatAttrDefault(chart.isheet, chart.chartIndex, 262144, 16212, ms);
	}
}
