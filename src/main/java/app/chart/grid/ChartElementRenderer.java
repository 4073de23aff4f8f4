/*
 * Builds and paints a 3-D chart plot from the view's grid of data points. It loads the grid and
 * flattens it into a depth-sorted drawing order; for chart type 5 it instead groups points by
 * column and then cuts each point into slices. It then lays out data-label rectangles and paints
 * background, frame, gridlines, axes, points and labels in layers. initSeries rebuilds all of this
 * state and must run before drawLabels, paintLabels or the hit tests, which read the point arrays,
 * layers and label arrays it fills. Label layout and painting share labelBounds2, labelVisible and
 * labelOffsets, indexed by the same slot as points or expandedPoints, and hit testing walks the
 * layers in reverse paint order.
 */
package app.chart.grid;

import emo.commonkit.ChartUtils;
import app.chart.render.AppUtil;
import app.chart.render.BorderStyles;
import app.chart.render.ChartLabelRenderer;
import app.common.ColorPalette;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Stroke;

import emo.chart.control.ChartCommage;
import emo.chart.control.ChartInteriorRegion;
import emo.chart.control.VChart;
import emo.chart.model.ChartDataUtils;
import emo.chart.model.ChartSeriesData;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.ShapeHelper;
import emo.commonkit.FillPaintKit;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.DCellAttr;
import app.commonobj.style.TextAttribute2;
import emo.dialog.texture.PatternPaintFactory;
import emo.doors.AbstractDoorsObject;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.TextLayout;
import emo.wp.control.TextObject;

/**
 * The chart, the series index list, the separator flag and the label helpers used throughout come
 * from the label renderer base class, so this class only adds the 3-D geometry, layer and axis
 * handling around them.
 */
public class ChartElementRenderer extends ChartLabelRenderer {
   /**
    * Grid as the view returns it, indexed [row][column]; every builder and dispose read
    * gridPoints[0].length as the column count, so the grid needs at least one row.
    */
   protected DataPoint[][] gridPoints;
   /**
    * Flattened points in drawing order; drawLabels paints index 0 first, so later entries cover
    * earlier ones, and the hit tests walk the array from the end for the same reason.
    */
   protected DataPoint[] points;
   /**
    * Slices cut from each entry of points by buildExpandedPoints; for chart type 5 the label code
    * indexes this array by slot instead of points.
    */
   protected DataPoint[] expandedPoints;
   /**
    * Rebuilt or reset by initSeries; its plot area is handed to every gridline set and axis, so it
    * has to exist before them.
    */
   protected ChartBackground backgroundLayer;
   protected ChartFrameLayer frameLayer;
   /**
    * Gridline sets built with direction codes 0, 1 and 4, the same codes the matching axes receive
    * in initSeries.
    */
   protected AxisGridLines xGridLines;
   protected AxisGridLines yGridLines;
   protected AxisGridLines zGridLines;
   /**
    * Axes taken from index 0 of the chart area, or created and registered there, by initAxes; they
    * stay null while the renderer is disabled.
    */
   protected ChartAxis xAxis;
   protected ChartAxis yAxis;
   protected ChartAxis zAxis;
   /**
    * Per-slot data filled by measureLabelAt during layout and later passed to AppUtil.wrapBuffer
    * to break plain label text into lines.
    */
   private float[][] labelOffsets;
   /**
    * Label rectangles per slot in model units, relative to the chart area; a null entry means no
    * label is painted for that slot.
    */
   protected Rectangle[] labelBounds2;
   /**
    * Per-slot copy of hasSeparatorFlag taken during layout; when set, paintLabels draws a key
    * square before the text and moves the text right by its size.
    */
   protected boolean[] labelVisible;
   /**
    * Supplies the chart, the 3-D view settings and the data points; dispose releases it and sets
    * it to null, after which the renderer is not usable.
    */
   protected ChartView context;

   /**
    * Only the axes are set up here; points, layers and label arrays exist only after initSeries
    * has run.
    */
   public ChartElementRenderer(ChartView view) {
      this.context = view;
      this.initAxes();
   }

   // Orders the points back to front by depth, then by the secondary key.
   private void sortPoints(DataPoint[] items) {
      int count = items.length;
      this.context.getChart().getChartType();
      this.context.getChart().getChartSubType();
      double[] xs = new double[count];
      double[] frontXs = new double[count];
      double[] ys = new double[count];
      double[] frontYs = new double[count];
      double[] zs = new double[count];
      double[] frontZs = new double[count];
      double[] depthKeys = new double[count];
      double[] orderKeys = new double[count];
      new ChartParams(this.context).getViewDistance();
      this.context.getView3D().getElevation();
      int rotation = this.context.getView3D().getRotation();
      boolean rightAngle = this.context.getView3D().isRightAngleAxes();
      boolean keepOrder;
      // keepOrder is true with right-angle axes, or when the rotation lies strictly between 90 and
      // 180 or strictly between 270 and 360 degrees. Then the secondary key is the centre's x,
      // otherwise -x: rotation 120 puts the rightmost of two equally deep points first, rotation
      // 30 the leftmost.
      if (!rightAngle && (rotation <= 90 || rotation >= 180) && (rotation <= 270 || rotation >= 360)) {
         keepOrder = false;
      } else {
         keepOrder = true;
      }

      // Each point's centre is read once; its z becomes the depth key.
      for(int i = 0; i < count; ++i) {
         Point3D center = items[i].getCenter();
         xs[i] = center.getX();
         ys[i] = center.getY();
         zs[i] = center.getZ();
         depthKeys[i] = zs[i];
         if (keepOrder) {
            orderKeys[i] = xs[i];
         } else {
            orderKeys[i] = -xs[i];
         }
      }

      // Exchange sort comparing slot i with each later slot: it swaps when j is more than 0.5
      // deeper, or when both depths lie within 0.5 of each other and j's secondary key is more
      // than 0.5 larger. Larger keys end up first. Depths 2.0 and 2.3 count as equal, so secondary
      // keys 1.0 and 4.0 move the second point ahead. The keys are swapped along with the points
      // so later comparisons see the new order.
      for(int i = 0; i < count; ++i) {
         for(int j = i + 1; j < count; ++j) {
            if (!(depthKeys[i] < depthKeys[j] - 0.5)) {
               if (depthKeys[i] >= depthKeys[j] - 0.5 && depthKeys[i] <= depthKeys[j] + 0.5 && orderKeys[i] < orderKeys[j] - 0.5) {
                  DataPoint swap = items[i];
                  items[i] = items[j];
                  items[j] = swap;
                  double key = depthKeys[i];
                  depthKeys[i] = depthKeys[j];
                  depthKeys[j] = key;
                  key = orderKeys[i];
                  orderKeys[i] = orderKeys[j];
                  orderKeys[j] = key;
               }
               continue;
            }

            DataPoint swap = items[i];
            items[i] = items[j];
            items[j] = swap;
            double key = depthKeys[i];
            depthKeys[i] = depthKeys[j];
            depthKeys[j] = key;
            key = orderKeys[i];
            orderKeys[i] = orderKeys[j];
            orderKeys[j] = key;
         }
      }

   }

   /**
    * Flattens gridPoints row by row and orders the result with the same 0.5-tolerance exchange
    * sort as sortPoints, taking depth and secondary keys from the chart type, subtype, axis mode
    * and elevation. initSeries uses it for every type except 5.
    */
   private void buildPoints() {
      int rows = this.gridPoints.length;
      int columns = this.gridPoints[0].length;
      int total = rows * columns;
      this.points = new DataPoint[total];

      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            // Row-major placement: with 3 columns, gridPoints[1][2] lands at 1*3+2 = 5.
            this.points[row * columns + column] = this.gridPoints[row][column];
         }
      }

      double[] backX = new double[total];
      double[] frontX = new double[total];
      double[] backY = new double[total];
      double[] frontY = new double[total];
      double[] backZ = new double[total];
      double[] frontZ = new double[total];
      double[] depthKeys = new double[total];
      double[] orderKeys = new double[total];
      // The eye sits on the negative z axis at the view distance, and the distances below are
      // measured from (0, 0, eyeZ). With view distance 12, a corner at (3, 4, 0) is sqrt(9+16+144)
      // = 13 away.
      double eyeZ = -new ChartParams(this.context).getViewDistance();

      for(int i = 0; i < total; ++i) {
         // getCorner(false) feeds the back* arrays and getCorner(true) the front* arrays; each
         // corner is fetched again for every coordinate.
         backX[i] = this.points[i].getCorner(false).getX();
         frontX[i] = this.points[i].getCorner(true).getX();
         backY[i] = this.points[i].getCorner(false).getY();
         frontY[i] = this.points[i].getCorner(true).getY();
         backZ[i] = this.points[i].getCorner(false).getZ();
         frontZ[i] = this.points[i].getCorner(true).getZ();
         // Types other than 0, 5 and 13 with subtypes 3 to 5: the point with the smaller back y
         // sorts first, and among ties the smaller front x comes first.
         if (this.context.getChart().getChartType() != 0 && this.context.getChart().getChartType() != 5 && this.context.getChart().getChartType() != 13 && this.context.getChart().getChartSubType() >= 3 && this.context.getChart().getChartSubType() <= 5) {
            depthKeys[i] = -backY[i];
            orderKeys[i] = -frontX[i];
         } else if ((this.context.getChart().getChartType() != 0 && this.context.getChart().getChartType() != 5 || this.context.getChart().getChartSubType() < 4 || this.context.getChart().getChartSubType() > 5) && (this.context.getChart().getChartType() == 0 || this.context.getChart().getChartType() == 13 || this.context.getChart().getChartSubType() < 1 || this.context.getChart().getChartSubType() > 2)) {
            if (this.context.getView3D().isRightAngleAxes()) {
               // With right-angle axes, subtype 6, type 5 subtype 3 and type 13 sort by back z,
               // then back x. The inner test covers type 0 subtype 3 and subtype 0 of types other
               // than 0 and 13, which sort by back z, then by -back x. Any other combination
               // leaves both keys at the array default 0.0, so the sort keeps the row-major order.
               if (this.context.getChart().getChartSubType() != 6 && (this.context.getChart().getChartType() != 5 || this.context.getChart().getChartSubType() != 3) && this.context.getChart().getChartType() != 13) {
                  if (this.context.getChart().getChartSubType() == 3 && this.context.getChart().getChartType() == 0 || this.context.getChart().getChartSubType() == 0 && this.context.getChart().getChartType() != 0 && this.context.getChart().getChartType() != 13) {
                     depthKeys[i] = backZ[i];
                     orderKeys[i] = -backX[i];
                  }
               } else {
                  depthKeys[i] = backZ[i];
                  orderKeys[i] = backX[i];
               }
            } else {
               // Perspective view: the depth key is the eye distance of the back corner and the
               // tie-breaker that of the front corner, so the point farther from the eye is drawn
               // first.
               depthKeys[i] = Math.sqrt(backX[i] * backX[i] + backY[i] * backY[i] + Math.pow(backZ[i] - eyeZ, 2.0));
               orderKeys[i] = Math.sqrt(frontX[i] * frontX[i] + frontY[i] * frontY[i] + Math.pow(frontZ[i] - eyeZ, 2.0));
            }
         } else if (this.context.getView3D().isRightAngleAxes()) {
            // Right-angle axes: depth is the front corner's eye distance; the tie-breaker is front
            // y, negated when the elevation is zero or above, so equally deep points swap order
            // when the chart is seen from below.
            depthKeys[i] = Math.sqrt(frontX[i] * frontX[i] + frontY[i] * frontY[i] + Math.pow(frontZ[i] - eyeZ, 2.0));
            if (this.context.getView3D().getElevation() < 0) {
               orderKeys[i] = frontY[i];
            } else {
               orderKeys[i] = -frontY[i];
            }
         } else {
            // Perspective case of the same type and subtype combinations: front-corner distance,
            // then back z.
            depthKeys[i] = Math.sqrt(frontX[i] * frontX[i] + frontY[i] * frontY[i] + Math.pow(frontZ[i] - eyeZ, 2.0));
            orderKeys[i] = backZ[i];
         }
      }

      // Same exchange sort as in sortPoints, applied to the whole flattened array.
      for(int i = 0; i < total; ++i) {
         for(int j = i + 1; j < total; ++j) {
            if (!(depthKeys[i] < depthKeys[j] - 0.5)) {
               if (depthKeys[i] >= depthKeys[j] - 0.5 && depthKeys[i] <= depthKeys[j] + 0.5 && orderKeys[i] < orderKeys[j] - 0.5) {
                  DataPoint swap = this.points[i];
                  this.points[i] = this.points[j];
                  this.points[j] = swap;
                  double key = depthKeys[i];
                  depthKeys[i] = depthKeys[j];
                  depthKeys[j] = key;
                  key = orderKeys[i];
                  orderKeys[i] = orderKeys[j];
                  orderKeys[j] = key;
               }
               continue;
            }

            DataPoint swap = this.points[i];
            this.points[i] = this.points[j];
            this.points[j] = swap;
            double key = depthKeys[i];
            depthKeys[i] = depthKeys[j];
            depthKeys[j] = key;
            key = orderKeys[i];
            orderKeys[i] = orderKeys[j];
            orderKeys[j] = key;
         }
      }

   }

   /**
    * Fills points column by column for chart type 5 only; any other type leaves points as an array
    * of nulls of the grid's size, which is why initSeries calls it only for type 5.
    */
   private void buildPointsByType() {
      int rows = this.gridPoints.length;
      int columns = this.gridPoints[0].length;
      this.points = new DataPoint[rows * columns];
      int chartType = this.context.getChart().getChartType();
      int chartSubType = this.context.getChart().getChartSubType();
      if (chartType == 5) {
         // Subtype 3 flattens column-major and sorts the whole set at once; with 2 rows and 3
         // columns, gridPoints[1][2] goes to 2*2+1 = 5 before sorting.
         if (chartSubType == 3) {
            for(int column = 0; column < columns; ++column) {
               for(int row = 0; row < rows; ++row) {
                  this.points[column * rows + row] = this.gridPoints[row][column];
               }
            }

            this.sortPoints(this.points);
         } else {
            // Other subtypes sort each column on its own, so no point leaves its column, and then
            // append the columns one after another.
            DataPoint[][] byColumn = new DataPoint[columns][rows];

            for(int column = 0; column < columns; ++column) {
               for(int row = 0; row < rows; ++row) {
                  byColumn[column][row] = this.gridPoints[row][column];
               }
            }

            int position = 0;
            // A negative elevation appends the columns from last to first, so the last column is
            // drawn first; otherwise column 0 is drawn first.
            if (this.context.getView3D().getElevation() < 0) {
               for(int column = columns - 1; column >= 0; --column) {
                  this.sortPoints(byColumn[column]);

                  for(int row = 0; row < rows; ++row) {
                     this.points[position] = byColumn[column][row];
                     ++position;
                  }
               }

            } else {
               for(int column = 0; column < columns; ++column) {
                  this.sortPoints(byColumn[column]);

                  for(int row = 0; row < rows; ++row) {
                     this.points[position] = byColumn[column][row];
                     ++position;
                  }
               }

            }
         }
      }
   }

   /**
    * Only replaces the grid reference; points and expandedPoints keep their previous contents
    * until one of the builders runs.
    */
   private void loadPoints() {
      this.gridPoints = this.context.getDataPoints();
   }

   // Splits every point into slices built from mirrored face vertices.
   private void buildExpandedPoints() {
      // A null or empty points array leaves expandedPoints as it was.
      if (this.points != null && this.points.length != 0) {
         int count = this.points.length;
         // The slice count comes from the first point's face 0, so every point is taken to have
         // the same vertex count; a face of 8 vertices gives 4 slices, and an odd count leaves the
         // middle vertex out.
         int faceLength = this.points[0].faces[0].length;
         int half = faceLength / 2;
         ExpandedDataPoint[][] slices = new ExpandedDataPoint[count][half];

         for(int i = 0; i < count; ++i) {
            // A null point leaves its slices null; layoutLabels and paintLabels skip null entries.
            if (this.points[i] != null) {
               Point3D[][] faces = this.points[i].faces;

               for(int j = 0; j < half; ++j) {
                  Point3D[][] corners = new Point3D[2][2];
                  corners[0][0] = faces[0][j].clone();
                  // Slice j pairs vertex j with its mirror on both faces: with 8 vertices, slice 1
                  // takes vertices 1 and 6 of face 0 and of face 1, each through clone().
                  int mirror = faceLength - j - 1;
                  corners[0][1] = faces[0][mirror].clone();
                  corners[1][0] = faces[1][j].clone();
                  corners[1][1] = faces[1][mirror].clone();
                  // Each slice copies the style and the series and point numbers of its source
                  // point so label lookups resolve to the same data as the original point.
                  slices[i][j] = new ExpandedDataPoint();
                  slices[i][j].faces = corners;
                  slices[i][j].sliceIndex = j;
                  slices[i][j].style = this.points[i].style;
                  slices[i][j].seriesNumber = this.points[i].seriesNumber;
                  slices[i][j].pointNumber = this.points[i].pointNumber;
               }
            }
         }

         // Slices are laid out point by point: with half 4, slice 1 of point 2 lands at 2*4+1 = 9.
         this.expandedPoints = new ExpandedDataPoint[count * half];

         for(int i = 0; i < count; ++i) {
            for(int j = 0; j < half; ++j) {
               this.expandedPoints[i * half + j] = slices[i][j];
            }
         }

      }
   }

   /**
    * Takes the first x, z and y axes from the chart area, or creates and registers them, so the
    * chart area and this renderer work on the same axis objects. While the disabled flag is set
    * nothing happens and the axes stay null.
    */
   private void initAxes() {
      if (!this.disabled) {
         VChart chart = this.context.getChart();
         if (chart.getChartArea().getXAxes(0) == null) {
            // Direction codes 0, 4 and 1 match the codes initSeries later passes to reset and to
            // the gridline sets.
            this.xAxis = new ChartAxis(this.context, 0);
            chart.getChartArea().addXAxis(this.xAxis);
         } else {
            this.xAxis = (ChartAxis)chart.getChartArea().getXAxes(0);
         }

         if (chart.getChartArea().getZAxes(0) == null) {
            this.zAxis = new ChartAxis(this.context, 4);
            chart.getChartArea().addZAxis(this.zAxis);
         } else {
            this.zAxis = (ChartAxis)chart.getChartArea().getZAxes(0);
         }

         if (chart.getChartArea().getYAxes(0) == null) {
            this.yAxis = new ChartAxis(this.context, 1);
            chart.getChartArea().addYAxis(this.yAxis);
         } else {
            this.yAxis = (ChartAxis)chart.getChartArea().getYAxes(0);
         }

      }
   }

   /**
    * Computes one label rectangle per slot, where a slot indexes expandedPoints for chart type 5
    * and points otherwise. Results go to labelBounds2 and labelVisible, and measureLabelAt fills
    * labelOffsets; paintLabels later reads all three by the same slot. Does nothing while points
    * is null, and stops after the allocation check when no default, series or point label text is
    * set.
    */
   protected void layoutLabels() {
      if (this.points != null) {
         // Cleared once before the loop; the flag is read right after buildLabelTextDefault for
         // each slot, and that value becomes the slot's labelVisible entry.
         this.hasSeparatorFlag = false;
         int chartType = this.getChartType();
         int seriesCount = this.seriesIndexes.length;
         int pointCount;
         if (chartType == 5) {
            pointCount = this.expandedPoints.length;
         } else {
            pointCount = this.points.length;
         }

         int defaultTextIndex = ChartAttrUtil.readIntAttrStoredFlag(this.chart.isheet, this.chart.chartIndex, 196608, 31);
         boolean hasPointLabels = this.hasLabelData();
         // On false the label arrays are null and no bounds are computed, so paintLabels draws no
         // labels.
         if (this.allocateLabelArrays(seriesCount, pointCount, defaultTextIndex, hasPointLabels)) {
            String defaultText;
            if (defaultTextIndex == -1) {
               defaultText = null;
            } else {
               defaultText = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435491, defaultTextIndex, 125);
            }

            // The shared font's metrics and character attributes are built once here and reused
            // for every series whose scaled font index matches.
            int shareTextAttIndex = this.chart.getShareTextAttIndex(true, 1.0F, true, 17);
            EIOCmpstFontMetrics metrics = AppUtil.getFontMetrics(shareTextAttIndex, this.chart.isheet);
            CharAttrs charAttrs = ChartUtils.buildTextAttributes(AttributeUtil.getTextAttribute(shareTextAttIndex, this.chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr));
            boolean horizontal = this.isHorizontal();
            boolean categoryString = this.chart.isCategoryString();
            String[] formatLabels;
            if (this.chart.getFormatCategoryLabels() == null) {
               formatLabels = null;
            } else {
               formatLabels = this.chart.getFormatCategoryLabels()[0];
            }

            String[] categoryLabels;
            if (this.chart.getCategoryLabels() == null) {
               categoryLabels = null;
            } else {
               categoryLabels = this.chart.getCategoryLabels()[0];
            }

            // Chart-level flag bits; they are merged with the series and point flags before the
            // text is built.
            int chartFlags = ChartAttrUtil.readIntAttrWithRow(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);
            double scaleUnit = this.yAxis.getScaleUnit();
            int count;
            if (chartType == 5) {
               count = this.expandedPoints.length;
            } else {
               count = this.points.length;
            }

            // Nonzero keeps slots whose value is NaN or infinite; with zero such slots get no
            // label.
            int showBlanks = ChartAttrUtil.readIntAttrStoredFlag(this.chart.isheet, this.chart.chartIndex, 196608, -196);

            for(int slot = 0; slot < count; ++slot) {
               DataPoint point;
               if (chartType == 5) {
                  point = this.expandedPoints[slot];
               } else {
                  point = this.points[slot];
               }

               if (point != null) {
                  // indices[0] is the point index and indices[1] the series, and every lookup
                  // below uses them that way.
                  int[] indices = point.getIndices();
                  int series = indices[1];
                  int index = indices[0];
                  double[] yValues = this.chart.getYValues(series);
                  // A null value array, an index past its end, or a non-finite value with
                  // showBlanks zero leaves labelBounds2[slot] null.
                  if (yValues != null && index < yValues.length && (showBlanks != 0 || !Double.isNaN(yValues[index]) && !Double.isInfinite(yValues[index]))) {
                     String[] formatYValues = this.chart.getFormatYValues(series);
                     // Point key with the series in the high 16 bits and the point index in the
                     // low bits: series 2, point 5 gives 131077.
                     int pointKey = (series << 16) + index;
                     int seriesTextIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, series, 31);
                     String nameValue = this.chart.getNameValue(series, 0, false, true);
                     String seriesText;
                     if (seriesTextIndex == -1) {
                        seriesText = null;
                     } else {
                        seriesText = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435491, seriesTextIndex, 125);
                     }

                     // A series without its own text falls back to the chart-wide default text.
                     if (seriesText == null) {
                        seriesText = defaultText;
                     }

                     int fontIndex = this.getScaledFontIndex(series, true);
                     EIOCmpstFontMetrics pointMetrics;
                     CharAttrs pointCharAttrs;
                     if (fontIndex == shareTextAttIndex) {
                        pointMetrics = metrics;
                        pointCharAttrs = charAttrs;
                     } else {
                        pointMetrics = AppUtil.getFontMetrics(fontIndex, this.chart.isheet);
                        pointCharAttrs = ChartUtils.buildTextAttributes(AttributeUtil.getTextAttribute(fontIndex, this.chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr));
                     }

                     int seriesFormatIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, series, 25);
                     boolean linkedToSource;
                     if (ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, series, -175) == 1) {
                        linkedToSource = true;
                     } else {
                        linkedToSource = false;
                     }

                     int seriesFlags = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 655360, series, 31, -134);
                     int numberIndex;
                     String numberFormat;
                     // A series with its own number format that is not linked to the source cell
                     // uses that format; otherwise the source cell attributes supply it, and with
                     // no source cell the index is 0 and the format null.
                     if (!linkedToSource && seriesFormatIndex != -1) {
                        numberIndex = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435485, seriesFormatIndex, -260);
                        numberFormat = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435485, seriesFormatIndex, 124);
                     } else {
                        DCellAttr attr = ChartSeriesData.getSourceCellAttr(this.chart.isheet, this.chart.chartIndex, true, horizontal, series, true);
                        if (attr != null) {
                           numberIndex = attr.numberIndex;
                           numberFormat = attr.numberFormat;
                        } else {
                           numberFormat = null;
                           numberIndex = 0;
                        }
                     }

                     // Text index lookup falls back from the point to the series and then to the
                     // chart default.
                     int textIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, 31);
                     if (textIndex == -1) {
                        if (seriesTextIndex == -1) {
                           textIndex = defaultTextIndex;
                        } else {
                           textIndex = seriesTextIndex;
                        }
                     }

                     int pointFlags;
                     // Point-level overrides are read only when hasLabelData reported point data;
                     // a point format index of -1 inherits the series format.
                     if (hasPointLabels) {
                        int pointFormatIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, 25);
                        if (pointFormatIndex == -1) {
                           pointFormatIndex = seriesFormatIndex;
                        }

                        if (pointFormatIndex != seriesFormatIndex) {
                           numberIndex = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435485, pointFormatIndex, -260);
                           numberFormat = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435485, pointFormatIndex, 124);
                        }

                        if (textIndex == seriesTextIndex) {
                           pointFlags = seriesFlags;
                        } else {
                           pointFlags = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, 31, -134);
                        }

                        // For point data, shouldShowLabel replaces the linked-to-source flag,
                        // which then also drives the category formatting and the unscaled flag
                        // below.
                        linkedToSource = this.shouldShowLabel(pointKey, linkedToSource);
                     } else {
                        pointFlags = seriesFlags;
                     }

                     int flags = this.mergeFlags(chartFlags, seriesFlags, pointFlags);
                     String categoryText = "";
                     // Numeric categories not linked to the source are formatted with the series
                     // number format; otherwise the preformatted category labels are used. Either
                     // way an index past the label array leaves the text empty.
                     if (!categoryString && !linkedToSource) {
                        if (categoryLabels != null && index < categoryLabels.length) {
                           categoryText = this.formatNumberText(categoryLabels[index], numberIndex, numberFormat);
                        }
                     } else if (formatLabels != null && index < formatLabels.length) {
                        categoryText = formatLabels[index];
                     }

                     String formatValue;
                     if (formatYValues == null) {
                        formatValue = null;
                     } else {
                        formatValue = formatYValues[index];
                     }

                     double value;
                     if (!Double.isNaN(yValues[index]) && !Double.isInfinite(yValues[index])) {
                        // Values are shown in units of the y axis scale: 2500 with a scale unit of
                        // 1000 becomes 2.5, and a non-finite value becomes 0.
                        value = yValues[index] / scaleUnit;
                     } else {
                        value = 0.0;
                     }

                     boolean unscaled;
                     // The unscaled flag is true only when the value keeps its source format and
                     // the axis scale is exactly 1.
                     if (linkedToSource && scaleUnit == 1.0) {
                        unscaled = true;
                     } else {
                        unscaled = false;
                     }

                     StringBuffer text = this.buildLabelTextDefault(pointKey, textIndex, nameValue, formatValue, categoryText, seriesText, value, 0.0, false, numberIndex, numberFormat, flags, unscaled, categoryString);
                     // Stored per slot so paintLabels can reserve room for the key without
                     // rebuilding the text.
                     boolean showKey = this.labelVisible[slot] = this.hasSeparatorFlag;
                     // The sign of the raw value is passed apart from the scaled text, and the
                     // slot number ties the measurement to this slot's labelOffsets entry.
                     this.labelBounds2[slot] = this.computeLabelBounds(point, text, showKey, yValues[index] < 0.0, pointKey, fontIndex, pointMetrics, pointCharAttrs, this.getTextAlignIndex(series, pointKey), series, index, slot);
                  }
               }
            }
         }

      }
   }

   /**
    * Measures the label and places its rectangle by one of three rules: a stored ratio position, a
    * stored offset anchored at the point, or a default placement chosen from chart type and
    * subtype. Returns null when measuring gives no size, which leaves the slot without a label.
    */
   private Rectangle computeLabelBounds(DataPoint point, StringBuffer text, boolean showKey, boolean negative, int pointKey, int fontIndex, EIOCmpstFontMetrics metrics, CharAttrs charAttrs, int alignIndex, int series, int index, int slot) {
      int[] size = this.measureLabelAt(text, showKey, pointKey, fontIndex, metrics, charAttrs, alignIndex, series, index, this.labelOffsets, slot);
      if (size == null) {
         return null;
      }

      int position = 0;
      int width = size[0];
      int height = size[1];
      // Offset -1 with a ratio set: the ratios are fractions of the chart area size, so 0.25 of a
      // 400-wide area puts the left edge at 100. This rectangle is bounded by clampRectToChart
      // rather than createBoundedRect.
      if (this.getOffsetX(pointKey) == -1.0F && this.getRatioX(pointKey) != -1.0F) {
         int ratioX = (int)(this.getRatioX(pointKey) * this.chart.getChartArea().getWidth());
         int ratioY = (int)(this.getRatioY(pointKey) * this.chart.getChartArea().getHeight());
         Rectangle rectangle = new Rectangle(ratioX, ratioY, width, height);
         this.clampRectToChart(rectangle);
         return rectangle;
      }

      int x;
      int y;
      // A stored offset starts from the point's label anchor projected to the screen, used as the
      // top-left corner.
      if (this.getOffsetX(pointKey) != -1.0F) {
         Point3D anchor = point.getLabelAnchor();
         x = (int)anchor.getScreenX();
         y = (int)anchor.getScreenY();
      } else {
         int chartType = this.getChartType();
         int subType = this.getSubType();
         // Covers subtype 0, and subtype 3 outside type 5. Type 1 starts at the edge point and is
         // centred on its y. Subtype 3 of other types except 0 (the bars of cylinders, cones and
         // pyramids) uses the label anchor, centred vertically. Type 0 and subtype 0 (columns) fall
         // through to the top-centre placement.
         if (subType == 0 || subType == 3 && chartType != 5) {
            if (chartType == 1) {
               Point edge = point.getEdgePoint(true);
               if (edge != null) {
                  x = edge.x;
                  position = edge.y;
               } else {
                  x = 0;
               }

               // With no edge point both x and the centre are 0, so the rectangle starts at
               // -height/2 before createBoundedRect bounds it.
               y = position - height / 2;
               return this.createBoundedRect(pointKey, x, y, width, height);
            }

            if (chartType != 0 && subType != 0) {
               Point3D anchor = point.getLabelAnchor();
               x = (int)anchor.getScreenX();
               position = (int)anchor.getScreenY();
               y = position - height / 2;
               return this.createBoundedRect(pointKey, x, y, width, height);
            }
         } else if (subType != 6 || chartType == 2) {
            int pointY;
            // Type 5 centres the label horizontally on the slice point; other types start at the
            // edge point and are centred horizontally except type 2, whose label begins at the
            // point. A missing point gives y 0 and x 0, less half the width when centred.
            if (chartType == 5) {
               Point slice = point.getSlicePoint();
               if (slice != null) {
                  position = slice.x;
                  pointY = slice.y;
               } else {
                  pointY = 0;
               }

               position -= width / 2;
            } else {
               Point edge = point.getEdgePoint(false);
               if (edge != null) {
                  position = edge.x;
                  pointY = edge.y;
               } else {
                  pointY = 0;
               }

               if (chartType != 2) {
                  position -= width / 2;
               }
            }

            y = pointY - height / 2;
            x = position;
            return this.createBoundedRect(pointKey, x, y, width, height);
         }

         // Default placement: centred above the top centre with a 2-unit gap, so a 40 by 12 label
         // over (200, 100) gets its corner at (180, 86).
         Point3D top = point.getTopCenter();
         int topX = (int)top.getScreenX();
         int topY = (int)top.getScreenY();
         x = topX - width / 2;
         y = topY - height - 2;
      }

      return this.createBoundedRect(pointKey, x, y, width, height);
   }

   /**
    * Checks whether any label text is configured: the chart default index, then each listed
    * series' text index, then, with checkPoints, point numbers 0 to pointCount-1 of each series.
    * The first hit ends both loops. A hit allocates all three label arrays with pointCount
    * entries; otherwise they become null, which turns label painting off.
    */
   @Override
   public boolean allocateLabelArrays(int seriesCount, int pointCount, int defaultTextIndex, boolean checkPoints) {
      boolean found;
      if (defaultTextIndex != -1) {
         found = true;
      } else {
         found = false;
      }

      for(int i = 0; i < seriesCount && !found; ++i) {
         if (ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 31) != -1) {
            // Setting the counter to its limit ends the loop after this pass; the inner loop uses
            // the same trick.
            i = seriesCount;
            found = true;
         } else if (checkPoints) {
            for(int j = 0; j < pointCount; ++j) {
               if (ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[i] << 16) + j, 31) != -1) {
                  j = pointCount;
                  found = true;
               }
            }
         }
      }

      if (found) {
         this.labelBounds2 = new Rectangle[pointCount];
         this.labelVisible = new boolean[pointCount];
         this.labelOffsets = new float[pointCount][];
      } else {
         this.labelBounds2 = null;
         this.labelVisible = null;
         this.labelOffsets = null;
      }

      return found;
   }

   /**
    * Paints the whole plot in back-to-front layers: background, frame, gridlines, axes set behind
    * the series, the y axis, the points, and finally the axes in front. The z gridlines and z axis
    * take part only for subtype 6, type 13 and type 5 subtype 3.
    */
   @Override
   public void drawLabels(Graphics graphics, boolean printing, int colorMode, float scaleX, float scaleY) {
      int chartType = this.context.getChart().getChartType();
      int subType = this.context.getChart().getChartSubType();
      Graphics2D g2 = (Graphics2D)graphics;
      // The rendering hint is set to value c for the layers and axes; types 10 to 12 switch it to
      // d_4 for the points, and it is set back to c before the front axes.
      RenderingHints.Key hintKey = RenderingHints.b;
      g2.setRenderingHint(hintKey, RenderingHints.c);
      this.backgroundLayer.draw(graphics, printing, colorMode, scaleX, scaleY);
      this.frameLayer.draw(graphics, printing, colorMode, scaleX, scaleY);
      if (this.xAxis.isGridVisible() || this.xAxis.isMinorGridLineVisibled()) {
         this.xGridLines.draw(graphics, printing, colorMode, scaleX, scaleY);
      }

      if (this.yAxis.isGridVisible() || this.yAxis.isMinorGridLineVisibled()) {
         this.yGridLines.draw(graphics, printing, colorMode, scaleX, scaleY);
      }

      if ((this.zAxis.isGridVisible() || this.zAxis.isMinorGridLineVisibled()) && (subType == 6 || chartType == 13 || chartType == 5 && subType == 3)) {
         this.zGridLines.draw(graphics, printing, colorMode, scaleX, scaleY);
      }

      // With right-angle axes the x axis is not drawn here even when marked behind the series; the
      // pass after the points draws it instead.
      if (this.xAxis.isVisible() && this.xAxis.isBehindSeries() && !this.context.getView3D().isRightAngleAxes()) {
         this.xAxis.draw(graphics, printing, colorMode, scaleX, scaleY);
      }

      if (this.zAxis.isVisible() && this.zAxis.isBehindSeries() && (subType == 6 || chartType == 13 || chartType == 5 && subType == 3)) {
         this.zAxis.draw(graphics, printing, colorMode, scaleX, scaleY);
      }

      // The y axis is drawn once, before the points, whatever its behind-series setting.
      if (this.yAxis.isVisible()) {
         this.yAxis.draw(graphics, printing, colorMode, scaleX, scaleY);
      }

      if (chartType == 10 || chartType == 11 || chartType == 12) {
         g2.setRenderingHint(hintKey, RenderingHints.d_4);
      }

      int length = this.points.length;
      // Type 5 with a subtype other than 3 paints three passes over all points, so every point's
      // pass 0 lies under every point's pass 1, and pass 1 under pass 2.
      if (chartType == 5) {
         if (subType == 3) {
            for(int i = 0; i < length; ++i) {
               this.points[i].draw(graphics, printing, colorMode, scaleX, scaleY);
            }
         } else {
            for(int i = 0; i < length; ++i) {
               this.points[i].drawPass(graphics, printing, colorMode, scaleX, scaleY, 0);
            }

            for(int i = 0; i < length; ++i) {
               this.points[i].drawPass(graphics, printing, colorMode, scaleX, scaleY, 1);
            }

            for(int i = 0; i < length; ++i) {
               this.points[i].drawPass(graphics, printing, colorMode, scaleX, scaleY, 2);
            }
         }
      } else {
         for(int i = 0; i < length; ++i) {
            // Points with a NaN value are skipped unless the blank mode is nonzero; type 13 draws
            // every point.
            if (chartType == 5 || chartType == 13 || !Double.isNaN(this.context.getValue(this.points[i].getSeriesIndex(), this.points[i].getPointIndex())) || this.context.getView3D().getBlankMode() != 0) {
               this.points[i].draw(graphics, printing, colorMode, scaleX, scaleY);
            }
         }
      }

      g2.setRenderingHint(RenderingHints.b, RenderingHints.c);
      // Front axes, and under right-angle axes the x and z axes whatever their setting, are drawn
      // last so they cover the points.
      if (this.xAxis.isVisible() && (!this.xAxis.isBehindSeries() || this.context.getView3D().isRightAngleAxes())) {
         this.xAxis.draw(graphics, printing, colorMode, scaleX, scaleY);
      }

      if (this.zAxis.isVisible() && (!this.zAxis.isBehindSeries() || this.context.getView3D().isRightAngleAxes()) && (subType == 6 || chartType == 13 || chartType == 5 && subType == 3)) {
         this.zAxis.draw(graphics, printing, colorMode, scaleX, scaleY);
      }

   }

   /**
    * Paints each laid-out label: fill and optional shadow, border, optional key square, then the
    * text. The text goes through the label's own text object, through the chart's shared text
    * object for rotated or specially placed labels, or line by line with bidi drawing. Slots with
    * null bounds and the highlighted point are skipped, and layoutLabels must have run on the same
    * point arrays since everything is indexed by slot.
    */
   @Override
   public void paintLabels(Graphics graphics, boolean printing, int colorMode, float scaleX, float scaleY) {
      if (this.seriesIndexes != null && this.labelBounds2 != null) {
         Graphics2D g2 = (Graphics2D)graphics;
         Stroke stroke = g2.getStroke();
         // Size limits handed to the shared text object: a fifth of the view width and half the
         // view height.
         int textWidth = this.chart.getViewWidth(scaleX) / 5;
         int textHeight = this.chart.getViewHeight(scaleY) / 2;
         int chartType = this.getChartType();
         int subType = this.getSubType();
         boolean horizontal = this.isHorizontal();
         boolean hasPointLabels = this.hasLabelData();
         SharedAttrLib sharedAttrLib = this.chart.isheet.getParent().getSharedAttrLib();
         SharedAttrLib fillAttrLib = this.chart.isheet.getParent().getSharedAttrLib();
         int currentSubType = this.getSubType();
         boolean checkFill;
         // Label and area fill colours are looked up only for type 5 and for types 0 and 1 with
         // subtypes 1, 2, 4 or 5; they feed the contrast backdrop drawn behind text of the same
         // colour.
         if ((chartType != 0 && chartType != 1 || currentSubType != 1 && currentSubType != 2 && currentSubType != 4 && currentSubType != 5) && chartType != 5) {
            checkFill = false;
         } else {
            checkFill = true;
         }

         int defaultTextIndex = ChartAttrUtil.readIntAttrStoredFlag(this.chart.isheet, this.chart.chartIndex, 196608, 31);
         int chartFlags = ChartAttrUtil.readIntAttrWithRow(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);
         int lastSeries = ChartDataUtils.getLastSeriesIndex(this.chart.isheet, this.chart.chartIndex);
         int displayMode = ChartAttrUtil.getChartAttr16431(this.chart.isheet, this.chart.chartIndex);
         int labelFlag = ChartAttrUtil.getLabelFlag(this.chart.isheet, this.chart.chartIndex);
         int axisFlag = ChartAttrUtil.getChartAttr16629(this.chart.isheet, this.chart.chartIndex);
         int trendFlag = ChartAttrUtil.getChartAttr16630(this.chart.isheet, this.chart.chartIndex);
         float printScale;
         boolean scaled;
         // When printing with Theme.arrowSign other than 1, fills and borders are drawn at printer
         // resolution: printScale is 72 over the screen dpi, 0.75 at 96 dpi, and the graphics is
         // scaled by its inverse around those draws.
         if (printing && Theme.arrowSign != 1) {
            printScale = 72.0F / TextControl.dpi[0];
            scaled = true;
         } else {
            printScale = 1.0F;
            scaled = false;
         }

         // The shared font is sized with the larger of the two scales.
         int shareTextAttIndex = this.chart.getShareTextAttIndex(false, !(scaleX < scaleY) ? scaleY : scaleX, true, 17);
         EIOCmpstFontMetrics metrics = AppUtil.getFontMetrics(shareTextAttIndex, this.chart.isheet);
         TextAttribute2 fontStyle = AttributeUtil.getTextAttribute(shareTextAttIndex, this.chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr);
         CharAttrs charAttrs = ChartUtils.buildTextAttributes(fontStyle);
         ChartInteriorRegion chartArea = this.chart.getChartArea();
         int type = this.getChartType();
         int count;
         if (type == 5) {
            count = this.expandedPoints.length;
         } else {
            count = this.points.length;
         }

         // Declared outside the slot loop and not reset per slot, so a colour found for one label
         // still takes part in the contrast check of later labels whose own lookup finds none.
         Color labelFillColor = null;
         Color areaFillColor = null;

         for(int slot = 0; slot < count; ++slot) {
            if (this.labelBounds2[slot] != null) {
               DataPoint point;
               if (type == 5) {
                  point = this.expandedPoints[slot];
               } else {
                  point = this.points[slot];
               }

               if (point != null) {
                  int[] indices = point.getIndices();
                  int series = indices[1];
                  int index = indices[0];
                  int pointKey = (series << 16) + index;
                  // The highlight index packs series and point like the point key; the matching
                  // label is left out here.
                  if (this.getHighlightIndex() >> 16 != series || (this.getHighlightIndex() & 0xffff) != index) {
                     float minScale;
                     if (scaleX < scaleY) {
                        minScale = scaleX;
                     } else {
                        minScale = scaleY;
                     }

                     int fontIndex = this.getFontIndex(series, false, minScale);
                     int scaledFontIndex = this.getScaledFontIndex(series, true);
                     int seriesFillIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, series, 66);
                     int seriesLineIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, series, 72);
                     int shadowFlag = ChartAttrUtil.readIntAttrNoStore(this.chart.isheet, this.chart.chartIndex, 655360, series, -179, false);
                     int seriesBorderIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, series, 73);
                     int numberFormatIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, series, 25);
                     if (ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, series, -175) != 1 && numberFormatIndex != -1) {
                        ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435485, numberFormatIndex, -260);
                        ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435485, numberFormatIndex, 124);
                     } else {
                        DCellAttr attr = ChartSeriesData.getSourceCellAttr(this.chart.isheet, this.chart.chartIndex, true, horizontal, series, true);
                        if (attr != null) {
                           int numberIndex = attr.numberIndex;
                           String numberFormat = attr.numberFormat;
                        }
                     }

                     double[] yValues = this.chart.getYValues(series);
                     int seriesTextIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, series, 31);
                     ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 655360, series, 31, -134);
                     int[] ynfInfo = this.chart.getYNFInfo(series);
                     int[] xnfInfo = this.chart.getXNFInfo(series);
                     String defaultText;
                     if (defaultTextIndex == -1) {
                        defaultText = null;
                     } else {
                        defaultText = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435491, defaultTextIndex, 125);
                     }

                     String[] formatYValues = this.chart.getFormatYValues(series);
                     String nameValue = this.chart.getNameValue(series, 0, false, true);
                     String seriesText;
                     if (seriesTextIndex == -1) {
                        seriesText = null;
                     } else {
                        seriesText = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435491, seriesTextIndex, 125);
                     }

                     String labelText = seriesText == null ? defaultText : seriesText;
                     boolean categoryString = this.chart.isCategoryString();
                     String[] formatLabels = this.chart.getFormatCategoryLabels() == null ? null : this.chart.getFormatCategoryLabels()[0];
                     String[] categoryLabels = this.chart.getCategoryLabels() == null ? null : this.chart.getCategoryLabels()[0];
                     int seriesFormatIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, series, 25);
                     boolean linkedToSource;
                     if (ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, series, -175) == 1) {
                        linkedToSource = true;
                     } else {
                        linkedToSource = false;
                     }

                     int seriesFlags = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 655360, series, 31, -134);
                     // Only type 4 divides values by the value axis scale, and only type 4 reads
                     // the category scale, which changes how categories are formatted further
                     // down.
                     double valueScale = this.getChartType() == 4 ? this.valueAxis.getScaleUnit() : 1.0;
                     double categoryScale = this.getChartType() == 4 ? this.categoryAxis.getScaleUnit() : 1.0;
                     boolean xyChart;
                     if (this.getChartType() == 4) {
                        xyChart = true;
                     } else {
                        xyChart = false;
                     }

                     String numberFormat;
                     int numberIndex;
                     if (!linkedToSource && seriesFormatIndex != -1) {
                        numberIndex = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435485, seriesFormatIndex, -260);
                        numberFormat = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435485, seriesFormatIndex, 124);
                     } else {
                        DCellAttr attr = ChartSeriesData.getSourceCellAttr(this.chart.isheet, this.chart.chartIndex, true, horizontal, series, true);
                        if (attr != null) {
                           numberIndex = attr.numberIndex;
                           numberFormat = attr.numberFormat;
                        } else {
                           numberIndex = 0;
                           numberFormat = null;
                        }
                     }

                     // Label bounds in view coordinates, kept inside the chart.
                     int viewX = (int)(this.labelBounds2[slot].x * scaleX);
                     int viewY = (int)(this.labelBounds2[slot].y * scaleY);
                     int viewWidth = (int)(this.labelBounds2[slot].width * scaleX);
                     int viewHeight = (int)(this.labelBounds2[slot].height * scaleY);
                     // A label at x -10 in an area offset by 5 has an absolute left edge of -5, so
                     // it moves to 3 - 5 = -2 and lands at 3. The right edge keeps a 3-unit
                     // margin; the bottom is moved only on actual overflow and then placed 3 units
                     // inside.
                     if (viewX + chartArea.getViewX(scaleX) < 0) {
                        viewX = 3 - chartArea.getViewX(scaleX);
                     }

                     if (viewY + chartArea.getViewY(scaleY) < 0) {
                        viewY = 3 - chartArea.getViewY(scaleY);
                     }

                     if (viewX + chartArea.getViewX(scaleX) + viewWidth + 3 > this.chart.getViewWidth(scaleX)) {
                        viewX = this.chart.getViewWidth(scaleX) - viewWidth - chartArea.getViewX(scaleX) - 3;
                     }

                     if (chartArea.getViewY(scaleY) + viewY + viewHeight > this.chart.getViewHeight(scaleY)) {
                        viewY = this.chart.getViewHeight(scaleY) - viewHeight - chartArea.getViewY(scaleY) - 3;
                     }

                     // A point shadow setting replaces the series one unless it reads
                     // Integer.MAX_VALUE.
                     int pointShadowFlag = ChartAttrUtil.readIntAttrNoStore(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, -176, false);
                     if (pointShadowFlag != Integer.MAX_VALUE) {
                        shadowFlag = pointShadowFlag;
                     }

                     int fillIndex = this.getNumberFormatIndex(pointKey);
                     if (checkFill) {
                        int areaIndex;
                        if (hasPointLabels) {
                           areaIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, 68);
                           if (areaIndex == -1) {
                              areaIndex = seriesFillIndex;
                           }
                        } else {
                           areaIndex = seriesFillIndex;
                        }

                        // A label fill whose kind is not 1 (an index of -1 counts as 1) is turned
                        // into a paint; it is kept for the contrast check only when it is a plain
                        // Color with an unset fill type or isFillOn false.
                        if ((fillIndex == -1 ? 1 : ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435479, fillIndex, -210)) != 1) {
                           Paint fillPaint = FillPaintKit.createSchemeFillPaint(fillAttrLib, 268435479, fillIndex, null, false, null, colorMode == SheetUtils.defaultIndex ? 0 : colorMode);
                           int fillType = FillPaintKit.getFillType(fillAttrLib, 268435479, fillIndex);
                           boolean gradient = FillPaintKit.isFillOn(fillAttrLib, 268435479, fillIndex);
                           if ((fillIndex == -1 || fillType == Integer.MAX_VALUE || fillType == -1 || !gradient) && fillPaint != null && fillPaint instanceof Color) {
                              labelFillColor = (Color)fillPaint;
                           }
                        }

                        int areaFillKind;
                        if (areaIndex == -1) {
                           areaFillKind = 0;
                        } else {
                           areaFillKind = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435479, areaIndex, -210);
                        }

                        if (areaFillKind != 1) {
                           Object areaPaint;
                           // Area kind 0 in the default colour mode uses the series' pattern:
                           // series % 19 gives white for 0, black for 18 and a black-on-white
                           // pattern otherwise, so series 20 uses pattern 1. In other colour modes
                           // kind 0 yields no paint.
                           if (areaFillKind == 0) {
                              if (colorMode == SheetUtils.defaultIndex) {
                                 int patternIndex = series % 19;
                                 if (patternIndex == 0) {
                                    areaPaint = Color.WHITE;
                                 } else if (patternIndex == 18) {
                                    areaPaint = Color.BLACK;
                                 } else {
                                    areaPaint = PatternPaintFactory.createPatternPaint(ColorPalette.patterns[patternIndex], Color.black, Color.WHITE);
                                 }
                              } else {
                                 areaPaint = null;
                              }
                           } else {
                              areaPaint = FillPaintKit.createSchemeFillPaint(fillAttrLib, 268435479, areaIndex, null, false, null, colorMode == SheetUtils.defaultIndex ? 0 : colorMode);
                           }

                           int areaFillType = FillPaintKit.getFillType(fillAttrLib, 268435479, areaIndex);
                           boolean areaGradient = FillPaintKit.isFillOn(fillAttrLib, 268435479, areaIndex);
                           if ((areaIndex == -1 || areaFillType == Integer.MAX_VALUE || areaFillType == -1 || !areaGradient) && areaPaint != null && areaPaint instanceof Color) {
                              areaFillColor = (Color)areaPaint;
                           }
                        }
                     }

                     // Label bounds in model coordinates, kept inside the chart.
                     int modelX = this.labelBounds2[slot].x;
                     int modelY = this.labelBounds2[slot].y;
                     int modelWidth = this.labelBounds2[slot].width;
                     int modelHeight = this.labelBounds2[slot].height;
                     // Same clamping as the view rectangle, done in model units against the
                     // chart's model size; the fill, border and key are drawn from these values.
                     if (modelX + chartArea.getX() < 0) {
                        modelX = 3 - chartArea.getX();
                     }

                     if (modelY + chartArea.getY() < 0) {
                        modelY = 3 - chartArea.getY();
                     }

                     if (modelX + chartArea.getX() + modelWidth + 3 > this.chart.getModelWidth()) {
                        modelX = this.chart.getModelWidth() - modelWidth - chartArea.getX() - 3;
                     }

                     if (chartArea.getY() + modelY + modelHeight > this.chart.getModelHeight()) {
                        modelY = this.chart.getModelHeight() - modelHeight - chartArea.getY() - 3;
                     }

                     int fillKind = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435479, fillIndex, -210);
                     Paint stylePaint;
                     // A positive trendFlag with fill kind 0 takes a paint from BorderStyles,
                     // indexed by getTrendIndex for this series.
                     if (trendFlag > 0 && fillKind == 0) {
                        stylePaint = BorderStyles.getFillPaint(trendFlag, AppUtil.getTrendIndex(series, lastSeries, labelFlag, displayMode, axisFlag));
                     } else {
                        stylePaint = null;
                     }

                     float paintScaleX;
                     float paintScaleY;
                     // Fill kinds 0 and 1 with no style paint and no shadow draw no fill here and
                     // keep the incoming scales.
                     if (fillKind <= 1 && stylePaint == null && shadowFlag != 1) {
                        paintScaleX = scaleX;
                        paintScaleY = scaleY;
                     } else {
                        float drawScaleX;
                        float drawScaleY;
                        // Under print scaling the graphics is scaled by 1/printScale while
                        // coordinates are multiplied by printScale, so sizes stay the same in
                        // finer units; the inverse scale is undone once the fill is drawn.
                        if (scaled) {
                           double inverse = 1.0F / printScale;
                           g2.scale(inverse, inverse);
                           drawScaleX = scaleX * printScale;
                           drawScaleY = scaleY * printScale;
                           paintScaleY = scaleY;
                        } else {
                           drawScaleX = scaleX;
                           drawScaleY = scaleY;
                           paintScaleY = drawScaleY;
                        }

                        // The shadow offset is 3 units times scaleX, multiplied by printScale when
                        // scaled; the shadow is drawn before the fill.
                        if (shadowFlag == 1) {
                           float shadowSize = 3 * scaleX;
                           if (scaled) {
                              shadowSize *= printScale;
                           }

                           float left = modelX * drawScaleX;
                           float top = modelY * drawScaleY;
                           float rectWidth = modelWidth * drawScaleX;
                           float rectHeight = drawScaleY * modelHeight;
                           AppUtil.sharedRect.setRect(left, top, rectWidth, rectHeight);
                           AppUtil.drawShadow(g2, AppUtil.sharedRect, 2, (int)shadowSize, colorMode);
                           paintScaleX = scaleX;
                           AppUtil.fillArea(this.chart.isheet, -3, fillIndex, graphics, left, top, rectWidth, rectHeight, -1, printing, colorMode, false, stylePaint);
                        } else {
                           paintScaleX = scaleX;
                           AppUtil.fillArea(this.chart.isheet, -3, fillIndex, graphics, modelX * drawScaleX, modelY * drawScaleY, modelWidth * drawScaleX, modelHeight * drawScaleY, -1, printing, colorMode, false, stylePaint);
                        }

                        if (scaled) {
                           double factor = printScale;
                           g2.scale(factor, factor);
                        }
                     }

                     // Border attributes fall back from the point to the series; an unset colour
                     // or a borderType of 0 gives black.
                     int borderIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, 75);
                     if (borderIndex == -1) {
                        borderIndex = seriesBorderIndex;
                     }

                     boolean scaledBorder = AppUtil.isScaledLine(this.chart.isheet, borderIndex, scaled);
                     int borderType = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435487, borderIndex, -155);
                     int borderStyle = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435487, borderIndex, -154);
                     float lineWidth = AppUtil.getLineWidth(this.chart.isheet, -1, borderIndex);
                     int lineColorValue = ChartAttrUtil.readIntAttrOrDefault(this.chart.isheet, 268435487, borderIndex, -151, false);
                     Color lineColor = lineColorValue == Integer.MAX_VALUE ? Color.BLACK : (borderType == 0 ? Color.black : ColorUtil.toColor(lineColorValue));
                     int borderAttrIndex = this.getLabelPositionIndex(pointKey);
                     int borderKind = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435487, borderAttrIndex, -155);
                     Color styleColor;
                     // A style colour replaces the line colour and sends the border through
                     // drawColorBorder instead of drawBorder.
                     if (trendFlag > 0 && fillKind < 1) {
                        styleColor = BorderStyles.getBorderColor(trendFlag, AppUtil.getTrendIndex(series, lastSeries, labelFlag, displayMode, axisFlag));
                        lineColor = styleColor;
                     } else {
                        styleColor = null;
                     }

                     // A border is drawn for a border kind above 1, a style colour or a shadow.
                     if (borderKind > 1 || styleColor != null || shadowFlag == 1) {
                        float borderScaleY;
                        float borderScaleX;
                        // isScaledLine decides print scaling for the border separately from the
                        // fill.
                        if (scaledBorder) {
                           double inverse = 1.0F / printScale;
                           g2.scale(inverse, inverse);
                           borderScaleY = paintScaleY * printScale;
                           borderScaleX = paintScaleX * printScale;
                        } else {
                           borderScaleY = paintScaleY;
                           borderScaleX = paintScaleX;
                        }

                        if (styleColor == null && shadowFlag != 1) {
                           AppUtil.drawBorder(true, this.chart.isheet, -3, borderAttrIndex, graphics, modelX * borderScaleX, modelY * borderScaleY, modelWidth * borderScaleX, modelHeight * borderScaleY, lineWidth, borderStyle, lineColor, borderType, printing, colorMode, borderScaleX);
                        } else {
                           AppUtil.drawColorBorder(true, graphics, modelX * borderScaleX, modelY * borderScaleY, modelWidth * borderScaleX, borderScaleY * modelHeight, printing, printScale, colorMode, styleColor);
                        }

                        if (scaledBorder) {
                           double factor = printScale;
                           g2.scale(factor, factor);
                        }
                     }

                     int keySize;
                     // The key square measures half the font's ascent plus descent (ascent 12 and
                     // descent 4 give 8), sits 3 units in from the left and is centred on the
                     // first line. Types 2 and 4, and type 7 with a subtype other than 2, use a
                     // fixed 25 model units, times the chart's width scale on screen.
                     if (this.labelVisible[slot]) {
                        EIOCmpstFontMetrics keyMetrics = AppUtil.getFontMetrics(this.getLabelFontIndex(pointKey, fontIndex, false, scaleX < scaleY ? paintScaleX : paintScaleY, series), this.chart.isheet);
                        keySize = (keyMetrics.getAscent() + keyMetrics.getDescent()) / 2;
                        int keyX = viewX + 3;
                        int keyY = viewY + keyMetrics.getAscent() - 3;
                        EIOCmpstFontMetrics modelKeyMetrics = AppUtil.getFontMetrics(this.getPointFontIndex(pointKey, scaledFontIndex, true), this.chart.isheet);
                        float keyMargin = 3.0F;
                        float modelKeyX = modelX + (scaled ? 3.0F / paintScaleX : 3.0F);
                        float keyBaseline = modelY + modelKeyMetrics.getAscent();
                        if (scaled) {
                           keyMargin = 3.0F / paintScaleX;
                        }

                        float modelKeyY = keyBaseline - keyMargin;
                        float modelKeySize = (modelKeyMetrics.getAscent() + modelKeyMetrics.getDescent()) / 2;
                        if (chartType != 2 && chartType != 4 && (chartType != 7 || subType == 2)) {
                           keyY -= keySize / 2;
                           modelKeyY -= modelKeySize / 2.0F;
                        } else {
                           keySize = (int)(this.chart.getWidthScale() * 25.0F);
                           modelKeySize = 25.0F;
                        }

                        this.drawLabelAt(graphics, keyX, keyY, keySize, keySize, -1, seriesFillIndex, seriesLineIndex, pointKey, printing, colorMode, lastSeries, labelFlag, displayMode, axisFlag, trendFlag, true, modelKeyX, modelKeyY, modelKeySize, modelKeySize, paintScaleX, paintScaleY);
                        // The text then starts after the key.
                        viewX += keySize;
                     } else {
                        keySize = 0;
                     }

                     // Restores the stroke saved before the loop, since the fill, border and key
                     // drawing may leave another one set.
                     g2.setStroke(stroke);
                     AbstractDoorsObject labelObject = ChartDataUtils.getChartObjectAt(this.chart.isheet, this.chart.chartIndex, 327680, pointKey);
                     // A label with its own text object of doors type 3670016 is painted from that
                     // object; any other label builds its text from the format and flag rules in
                     // the else branch.
                     if (labelObject != null && labelObject.getDoorsObjectType() == 3670016) {
                        TextObject textObject = (TextObject)labelObject;
                        SimpleTextView eWord = textObject.getEWord();
                        textObject.setParaAttrs(this.createParaAttrs(eWord, pointKey));
                        // Fixed orientation uses section attributes; otherwise rotation 90 sets
                        // direction 2, -90 direction 3 and any other angle 0.
                        if (this.isFixedOrientation(pointKey)) {
                           textObject.setSectionAttrs(this.createSectionAttrs(eWord, 5));
                        } else if (this.getRotationAngle(pointKey) == 90) {
                           textObject.setDirection(2);
                        } else if (this.getRotationAngle(pointKey) == -90) {
                           textObject.setDirection(3);
                        } else {
                           textObject.setDirection(0);
                        }

                        Color firstLeafColor = textObject.getFirstLeafColor();
                        // Text in the same colour as the fill gets a contrasting backdrop.
                        if (labelFillColor != null && firstLeafColor != null && firstLeafColor.getRGB() == labelFillColor.getRGB() || areaFillColor != null && firstLeafColor != null && firstLeafColor.getRGB() == areaFillColor.getRGB()) {
                           int rgb = firstLeafColor.getRGB();
                           Color white = Color.WHITE;
                           Color oldColor;
                           int fillX;
                           int fillY;
                           int fillWidth;
                           // White text gets a black backdrop and any other colour a white one,
                           // starting 5 units right and 3 down and 6 units narrower and shorter
                           // than the label.
                           if (rgb == white.getRGB()) {
                              oldColor = graphics.getColor();
                              graphics.setColor(Color.BLACK);
                              fillX = (int)((viewX + 5) / paintScaleX);
                              fillY = (int)((viewY + 3) / paintScaleY);
                              fillWidth = viewWidth - 6;
                           } else {
                              oldColor = graphics.getColor();
                              graphics.setColor(white);
                              fillX = (int)((viewX + 5) / paintScaleX);
                              fillY = (int)((viewY + 3) / paintScaleY);
                              fillWidth = viewWidth - 6;
                           }

                           graphics.fillRect(fillX, fillY, fillWidth, viewHeight - 6);
                           graphics.setColor(oldColor);
                        }

                        // Dialog charts paint the text at the fixed scale 0.78125; link charts
                        // multiply by the chart scale, except on first creation, where 1 is used.
                        if (this.chart.isDialogChart()) {
                           paintScaleX = 0.78125F;
                           paintScaleY = 0.78125F;
                        }

                        if (this.chart.isLinkChart()) {
                           float scale = this.chart.getScale();
                           if (this.chart.isFirstCreate()) {
                              scale = 1.0F;
                           }

                           paintScaleX *= scale;
                           paintScaleY *= scale;
                        }

                        float textX;
                        float textY;
                        float textW;
                        float textH;
                        float angle;
                        // Rotations of 90 and -90 are covered by the direction set above, so the
                        // angle passed is 0; any other angle is passed in radians.
                        if (this.getRotationAngle(pointKey) != 90 && this.getRotationAngle(pointKey) != -90) {
                           viewX += 5;
                           textX = viewX / paintScaleX;
                           textY = (viewY + 3) / paintScaleY;
                           textW = viewWidth / paintScaleX;
                           angle = (float)Math.toRadians(this.getRotationAngle(pointKey));
                           textH = viewHeight / paintScaleY;
                        } else {
                           viewX += 5;
                           textX = viewX / paintScaleX;
                           textY = (viewY + 3) / paintScaleY;
                           textW = viewWidth / paintScaleX;
                           textH = viewHeight / paintScaleY;
                           angle = 0.0F;
                        }

                        textObject.paint(graphics, textX, textY, textW, textH, angle, -1, paintScaleX, paintScaleY, false, colorMode, printing);
                        // The adjusted scales are written back into the parameters, so later slots
                        // start from them.
                        scaleX = paintScaleX;
                        scaleY = paintScaleY;
                     } else {
                        // Same point, series, default fallback as in layoutLabels.
                        int textIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, 31);
                        if (textIndex == -1) {
                           if (seriesTextIndex == -1) {
                              textIndex = defaultTextIndex;
                           } else {
                              textIndex = seriesTextIndex;
                           }
                        }

                        boolean redNegative;
                        if (hasPointLabels) {
                           int pointSeriesFlags;
                           if (textIndex == seriesTextIndex) {
                              pointSeriesFlags = seriesFlags;
                              seriesFlags = pointSeriesFlags;
                           } else {
                              pointSeriesFlags = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, 31, -134);
                           }

                           int flags = this.mergeFlags(chartFlags, seriesFlags, pointSeriesFlags);
                           int pointFormatIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, 25);
                           if (pointFormatIndex == -1) {
                              pointFormatIndex = seriesFormatIndex;
                              seriesFormatIndex = pointFormatIndex;
                           }

                           // With no number format at any level, red negatives come from the cell
                           // format info: bit 1 of ynfInfo for this point when bit 2 of the merged
                           // flags is set, or, for type 4 with bit 2 clear and bit 1 set, bit 1 of
                           // xnfInfo. Flags 4 with ynfInfo entry 2 give red. With a format set,
                           // isRedNegativeFormat decides.
                           if (pointFormatIndex == seriesFormatIndex) {
                              if (seriesFormatIndex == -1) {
                                 int valueFlag = flags >> 2 & 1;
                                 if (valueFlag == 1 && ynfInfo != null && index < ynfInfo.length && (ynfInfo[index] >> 1 & 1) == 1) {
                                    redNegative = true;
                                 } else if (this.getChartType() != 4 || valueFlag != 0 || (flags >> 1 & 1) != 1 || xnfInfo == null || index >= xnfInfo.length || (xnfInfo[index] >> 1 & 1) != 1) {
                                    redNegative = false;
                                 } else {
                                    redNegative = true;
                                 }
                              } else {
                                 redNegative = AppUtil.isRedNegativeFormat(numberFormat);
                              }
                           } else {
                              numberIndex = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435485, pointFormatIndex, -260);
                              numberFormat = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435485, pointFormatIndex, 124);
                              int valueFlag = flags >> 2 & 1;
                              if ((valueFlag != 1 || ynfInfo == null || index >= ynfInfo.length || (ynfInfo[index] >> 1 & 1) != 1) && this.getChartType() == 4 && valueFlag == 0 && (flags >> 1 & 1) == 1 && xnfInfo != null && index < xnfInfo.length) {
                                 int xFlag = xnfInfo[index] >> 1 & 1;
                              }

                              redNegative = AppUtil.isRedNegativeFormat(numberFormat);
                           }
                        } else {
                           int flags = this.mergeFlags(chartFlags, seriesFlags, seriesFlags);
                           if (seriesFormatIndex == -1) {
                              int valueFlag = flags >> 2 & 1;
                              if (valueFlag == 1 && ynfInfo != null && index < ynfInfo.length && (ynfInfo[index] >> 1 & 1) == 1) {
                                 redNegative = true;
                              } else if (this.getChartType() != 4 || valueFlag != 0 || (flags >> 1 & 1) != 1 || xnfInfo == null || index >= xnfInfo.length || (xnfInfo[index] >> 1 & 1) != 1) {
                                 redNegative = false;
                              } else {
                                 redNegative = true;
                              }
                           } else {
                              redNegative = AppUtil.isRedNegativeFormat(numberFormat);
                           }
                        }

                        // Red is kept only for values below zero; a missing or non-negative value
                        // clears it.
                        if (yValues == null || index >= yValues.length || yValues[index] >= 0.0) {
                           redNegative = false;
                        }

                        double value = this.getYValueAt(index, yValues);
                        // A point font index of -1 inherits the series font.
                        int pointFontIndex = this.getPointFontIndex(pointKey, fontIndex, false);
                        if (pointFontIndex == -1) {
                           pointFontIndex = fontIndex;
                        }

                        CharAttrs pointCharAttrs;
                        EIOCmpstFontMetrics pointMetrics;
                        // Metrics are shared only when the point font equals the shared font;
                        // otherwise the point font is looked up again with -1 as the fallback
                        // index.
                        if (pointFontIndex == shareTextAttIndex) {
                           pointMetrics = metrics;
                           pointCharAttrs = charAttrs;
                        } else {
                           int plainFontIndex = this.getPointFontIndex(pointKey, -1, false);
                           pointMetrics = AppUtil.getFontMetrics(plainFontIndex, this.chart.isheet);
                           pointCharAttrs = ChartUtils.buildTextAttributes(AttributeUtil.getTextAttribute(plainFontIndex, this.chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr));
                        }

                        int pointFlags;
                        if (textIndex == seriesTextIndex) {
                           pointFlags = seriesFlags;
                        } else {
                           pointFlags = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 327680, pointKey, 31, -134);
                        }

                        boolean showLabel = this.shouldShowLabel(pointKey, linkedToSource);
                        int flags = this.mergeFlags(chartFlags, seriesFlags, pointFlags);
                        String categoryText;
                        // Numeric categories are formatted with the number format when the label
                        // is not shown from the source, or for type 4 with a category scale other
                        // than 1; otherwise the preformatted labels are used. Missing entries give
                        // empty text.
                        if (!categoryString && (!showLabel || (!xyChart || categoryScale != 1.0) && xyChart)) {
                           if (categoryLabels != null && index < categoryLabels.length) {
                              String label = categoryLabels[index];
                              if (label != null) {
                                 categoryText = this.formatNumberText(label, numberIndex, numberFormat);
                              } else {
                                 categoryText = "";
                              }
                           } else {
                              categoryText = "";
                           }
                        } else if (formatLabels != null && index < formatLabels.length) {
                           categoryText = formatLabels[index];
                        } else {
                           categoryText = "";
                        }

                        // The value is divided by valueScale, which is 1 except for type 4; a
                        // non-finite value becomes 0.
                        StringBuffer buffer = this.buildLabelText(pointKey, textIndex, nameValue, formatYValues == null ? null : formatYValues[index], categoryText, labelText, !Double.isNaN(value) && !Double.isInfinite(value) ? value / valueScale : 0.0, 0.0, null, false, numberIndex, numberFormat, flags, showLabel, categoryString, false);
                        if (buffer != null) {
                           String text;
                           // Rich-text painting is chosen when an alignment index is set and the
                           // label is rotated, has fixed orientation or a placement other than 1;
                           // every other label is wrapped with this slot's labelOffsets entry and
                           // drawn line by line.
                           if (this.getTextAlignIndex(series, pointKey) != -1 && (this.getRotationAngle(pointKey) != 0 || this.isFixedOrientation(pointKey) || this.getLabelPlacement(pointKey) != 1)) {
                              text = buffer.toString();
                           } else {
                              text = AppUtil.wrapBuffer(buffer, this.labelOffsets[slot]);
                           }

                           if (text != null && text.length() >= 1) {
                              if (this.getTextAlignIndex(series, pointKey) != -1 && (this.getRotationAngle(pointKey) != 0 || this.isFixedOrientation(pointKey) || this.getLabelPlacement(pointKey) != 1)) {
                                 // The chart's shared text object is borrowed: its paragraph
                                 // attributes are read first and put back after painting so the
                                 // next label starts from the same state.
                                 SimpleTextView eWord = this.chart.getTextObject().getEWord();
                                 Document2 document = eWord.getDocument();
                                 long startOffset = this.chart.getTextObject().getRange().getStartOffset(document);
                                 AttributeSet2 paraAttrs = this.chart.getTextObject().getParaAttrs(startOffset);
                                 ESimpleAttributeSet set = new ESimpleAttributeSet(paraAttrs, document);
                                 int paraAlignType = document.getAttributeStyleManager().getParaAlignType(set);
                                 document.getAttributeStyleManager().setParaAlignType(set, paraAlignType);
                                 this.chart.getText().setText(text.toCharArray());
                                 int labelFontIndex = this.getLabelFontIndex(pointKey, fontIndex, false, scaleX < scaleY ? paintScaleX : paintScaleY, series);
                                 // The attribute index returned here, or the red one below, is the
                                 // index passed to updateAttrRef again after painting.
                                 int savedAttr = sharedAttrLib.updateAttrRef(268435470, -1, -1, 268435470, labelFontIndex, -1);
                                 int redAttr;
                                 if (redNegative) {
                                    // Red negatives insert a variant of the label font attributes
                                    // with the colour set to red, and the shared text uses that
                                    // index instead.
                                    redAttr = ChartAttrUtil.insertSharedIntAttr(this.chart.isheet, 268435470, labelFontIndex, -303, Color.RED.getRGB());
                                    this.chart.getText().setAttrsID(redAttr, this.chart.isheet);
                                 } else {
                                    this.chart.getText().setAttrsID(savedAttr, this.chart.isheet);
                                    redAttr = 0;
                                 }

                                 int textColorValue = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435470, this.chart.getText().getAttrsID(), -303);
                                 Color textColor;
                                 // A stored colour equal to -2147483647 is replaced by black.
                                 if (textColorValue == -2147483647) {
                                    textColor = Color.BLACK;
                                 } else {
                                    textColor = ColorUtil.toColor(textColorValue);
                                 }

                                 if (labelFillColor != null && textColor != null && textColor.getRGB() == labelFillColor.getRGB() || areaFillColor != null && textColor != null && textColor.getRGB() == areaFillColor.getRGB()) {
                                    int rgb = textColor.getRGB();
                                    Color white = Color.WHITE;
                                    Color oldColor;
                                    int fillX;
                                    int fillY;
                                    int fillWidth;
                                    if (rgb == white.getRGB()) {
                                       oldColor = graphics.getColor();
                                       graphics.setColor(Color.BLACK);
                                       fillX = viewX + 3;
                                       fillY = viewY + 3;
                                       fillWidth = viewWidth - 6;
                                    } else {
                                       oldColor = graphics.getColor();
                                       graphics.setColor(white);
                                       fillX = viewX + 3;
                                       fillY = viewY + 3;
                                       fillWidth = viewWidth - 6;
                                    }

                                    graphics.fillRect(fillX, fillY, fillWidth, viewHeight - 6);
                                    graphics.setColor(oldColor);
                                 }

                                 double toRadians;
                                 if (this.getRotationAngle(pointKey) != 90 && this.getRotationAngle(pointKey) != -90) {
                                    toRadians = Math.toRadians(this.getRotationAngle(pointKey));
                                 } else {
                                    toRadians = 0.0;
                                 }

                                 // The text box is limited to textWidth by textHeight; the
                                 // direction handling matches the text-object branch, except that
                                 // direction is reset only when it is not already 0.
                                 this.chart.getTextObject().setTextObj(this.chart.getText(), textWidth, textHeight, toRadians, false);
                                 this.chart.getTextObject().setParaAttrs(this.createParaAttrs(eWord, pointKey));
                                 if (this.isFixedOrientation(pointKey)) {
                                    this.chart.getTextObject().setSectionAttrs(this.createSectionAttrs(eWord, 5));
                                 } else if (this.getRotationAngle(pointKey) == 90) {
                                    this.chart.getTextObject().setDirection(2);
                                 } else if (this.getRotationAngle(pointKey) == -90) {
                                    this.chart.getTextObject().setDirection(3);
                                 } else if (this.chart.getTextObject().getDirection() != 0) {
                                    this.chart.getTextObject().setDirection(0);
                                 }

                                 if (this.getRotationAngle(pointKey) != 90 && this.getRotationAngle(pointKey) != -90) {
                                    // Text starts 5 units right and 3 down from the label corner,
                                    // at scale 1 because these view coordinates are already
                                    // scaled.
                                    this.chart.getTextObject().paint(graphics, viewX + 5, viewY + 3, viewWidth, viewHeight, (float)Math.toRadians(this.getRotationAngle(pointKey)), -1, 1.0F, 1.0F, false, colorMode, printing);
                                 } else {
                                    viewX += 5;
                                    this.chart.getTextObject().paint(graphics, viewX, viewY + 3, viewWidth, viewHeight, 0.0F, -1, 1.0F, 1.0F, false, colorMode, printing);
                                 }

                                 // Puts the saved paragraph attributes back before the shared
                                 // object is used again.
                                 this.chart.getTextObject().setParaAttrs(set);
                                 if (redNegative) {
                                    savedAttr = redAttr;
                                 }

                                 sharedAttrLib.updateAttrRef(268435470, savedAttr, -1, -1, -1, -1);
                              } else {
                                 // Plain path: the font from the point metrics is set on a new
                                 // GraphicsContext, which is disposed after the lines are drawn.
                                 EIOCmpstFont font = (EIOCmpstFont)pointMetrics.getFont();
                                 GraphicsContext fontGraphics = GraphicsContext.createGraphics(g2);
                                 fontGraphics.setFont(font, pointCharAttrs);
                                 Color drawColor;
                                 // Colour mode 0 uses the font colour when there is one and black
                                 // otherwise, with red replacing either for red negatives; every
                                 // other mode draws black.
                                 if (colorMode == 0 && fontStyle != null && fontStyle.getColor() != null) {
                                    if (!redNegative) {
                                       drawColor = fontStyle.getColor();
                                    } else {
                                       drawColor = Color.red;
                                    }
                                 } else if (!redNegative || colorMode != 0) {
                                    drawColor = Color.black;
                                 } else {
                                    drawColor = Color.red;
                                 }

                                 fontGraphics.setColor(drawColor);
                                 Color currentColor = fontGraphics.getColor();
                                 if (labelFillColor != null && currentColor != null && currentColor.getRGB() == labelFillColor.getRGB() || areaFillColor != null && currentColor != null && currentColor.getRGB() == areaFillColor.getRGB()) {
                                    int rgb = currentColor.getRGB();
                                    Color backColor = Color.WHITE;
                                    Color oldColor;
                                    if (rgb == backColor.getRGB()) {
                                       oldColor = graphics.getColor();
                                       backColor = Color.BLACK;
                                    } else {
                                       oldColor = graphics.getColor();
                                    }

                                    graphics.setColor(backColor);
                                    // viewHeight stays reduced by 6 for the rest of this slot.
                                    viewHeight -= 6;
                                    graphics.fillRect(viewX + 3, viewY + 3, viewWidth - 6, viewHeight);
                                    graphics.setColor(oldColor);
                                 }

                                 int lineHeight = pointMetrics.getHeight();
                                 String[] lines = ShapeHelper.splitString(text, '\n');
                                 int lineCount = lines.length;

                                 // Lines are drawn until one would pass the label height: height
                                 // 30 and line height 12 give two lines, since a third would end
                                 // at 36. Each line is centred in the width left after key and
                                 // margins: viewX 100, width 80, no key and a 40-unit line give
                                 // 100 + (80 - 6 - 40)/2 + 5 = 122.
                                 for(int line = 0; line < lineCount; ++line) {
                                    if ((line + 1) * lineHeight > this.labelBounds2[slot].height * paintScaleY) {
                                       // Setting the counter to lineCount ends the loop.
                                       line = lineCount;
                                    } else {
                                       TextLayout.drawBidiText(lines[line].toCharArray(), viewX + (viewWidth - (keySize + 6) - pointMetrics.stringWidth(lines[line], pointCharAttrs, false, font.symbol)) / 2.0F + 5.0F, viewY + 3 + line * lineHeight, fontGraphics, pointMetrics, null, (byte)0, false, 0, (byte)0, font.symbol | 0x200, 1.0F);
                                    }
                                 }

                                 fontGraphics.dispose();
                              }
                           }
                        }

                        scaleY = paintScaleY;
                        scaleX = paintScaleX;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Releases the context, empties every point and label array, clears the layers and disposes the
    * axes before the base class does its part; the renderer can't be drawn or hit-tested
    * afterwards.
    */
   @Override
   public void dispose() {
      if (this.context != null) {
         this.context.release();
         this.context = null;
      }

      if (this.points != null) {
         int length = this.points.length;

         for(int i = 0; i < length; ++i) {
            this.points[i] = null;
         }

         this.points = null;
      }

      if (this.expandedPoints != null) {
         int length = this.expandedPoints.length;

         for(int i = 0; i < length; ++i) {
            this.expandedPoints[i] = null;
         }

         this.expandedPoints = null;
      }

      if (this.gridPoints != null) {
         int rows = this.gridPoints.length;
         // Relies on the grid having at least one row, as the builders do.
         int columns = this.gridPoints[0].length;

         for(int row = 0; row < rows; ++row) {
            for(int column = 0; column < columns; ++column) {
               this.gridPoints[row][column] = null;
            }
         }

         this.gridPoints = null;
      }

      if (this.labelBounds2 != null) {
         int length = this.labelBounds2.length;

         for(int i = 0; i < length; ++i) {
            this.labelBounds2[i] = null;
         }

         this.labelBounds2 = null;
      }

      if (this.backgroundLayer != null) {
         this.backgroundLayer.clear();
         this.backgroundLayer = null;
      }

      if (this.frameLayer != null) {
         this.frameLayer.clear();
         this.frameLayer = null;
      }

      if (this.xGridLines != null) {
         this.xGridLines.clear();
         this.xGridLines = null;
      }

      if (this.yGridLines != null) {
         this.yGridLines.clear();
         this.yGridLines = null;
      }

      if (this.zGridLines != null) {
         this.zGridLines.clear();
         this.zGridLines = null;
      }

      if (this.xAxis != null) {
         this.xAxis.dispose();
         this.xAxis = null;
      }

      if (this.yAxis != null) {
         this.yAxis.dispose();
         this.yAxis = null;
      }

      if (this.zAxis != null) {
         this.zAxis.dispose();
         this.zAxis = null;
      }

      super.dispose();
   }

   /**
    * The id carries the series plus one in its high 16 bits, so 0x30000 means series 2. Points are
    * tested from last to first, so a point drawn on top is found before one it covers; the first
    * match in that series returns true.
    */
   @Override
   public boolean containsLabelAt(int id, Point point, float scaleX, float scaleY) {
      boolean found = false;
      int series = (id >> 16) - 1;
      if (this.containsSeries(series)) {
         int i = this.points.length - 1;

         while(true) {
            if (i < 0) {
               found = false;
               break;
            }

            if (this.points[i].contains(point, scaleX, scaleY) && series == this.points[i].getSeriesId()) {
               found = true;
               break;
            }

            --i;
         }
      }

      return found;
   }

   /**
    * Tests in this order: visible x, y and z axes, points from the top of the paint order down, x,
    * y and z gridlines, background, frame. Each hit returns a negative code for its element and,
    * for actions 0 and 3, selects the matching chart item; a point hit returns its own positive
    * code. No hit returns 0.
    */
   @Override
   public int hitTestIndex(int action, Point point, float scaleX, float scaleY) {
      if (this.xAxis.isVisible() && this.xAxis.hitTest(action, point, scaleX, scaleY)) {
         if (action == 0 || action == 3) {
            this.chart.setSelectedItem(6);
         }

         return -10;
      } else if (this.yAxis.isVisible() && this.yAxis.hitTest(action, point, scaleX, scaleY)) {
         if (action == 0 || action == 3) {
            this.chart.setSelectedItem(5);
         }

         return -11;
      } else if (this.zAxis.isVisible() && this.zAxis.hitTest(action, point, scaleX, scaleY)) {
         if (action == 0 || action == 3) {
            this.chart.setSelectedItem(33);
         }

         return -12;
      } else {
         for(int i = this.points.length - 1; i >= 0; --i) {
            int hit = this.points[i].hitTest(action, point, scaleX, scaleY);
            if (hit > 0) {
               // Type 13 selects item 0 for every action except 1, and returns -1 for actions 0
               // and 3 and the point's code otherwise.
               if (this.chart.getChartType() == 13) {
                  if (action != 1) {
                     this.chart.setSelectedItem(0);
                  }

                  if (action != 0 && action != 3) {
                     return hit;
                  }

                  return -1;
               }

               // Actions 0 and 2 select item 13 when the high part of the data index is 0, giving
               // series -1, and item 14 otherwise.
               if (action == 0 || action == 2) {
                  if ((this.context.getChart().getDataIndex() >> 16) - 1 == -1) {
                     this.chart.setSelectedItem(13);
                  } else {
                     this.chart.setSelectedItem(14);
                  }
               }

               return hit;
            }
         }

         VChart selected;
         int item;
         // A positive gridline result selects item 11 and returns -13; a negative one selects item
         // 31 and returns -20. The y and z blocks follow the same pattern with their own items and
         // codes.
         if ((this.xAxis.isGridVisible() || this.xAxis.isMinorGridLineVisibled()) && this.xGridLines.hitTest(action, point, scaleX, scaleY) != 0) {
            if (action == 0 || action == 3) {
               if (this.xGridLines.hitTest(action, point, scaleX, scaleY) > 0) {
                  selected = this.chart;
                  item = 11;
               } else {
                  selected = this.chart;
                  item = 31;
               }

               selected.setSelectedItem(item);
            }

            if (this.xGridLines.hitTest(action, point, scaleX, scaleY) > 0) {
               return -13;
            }

            return -20;
         }

         if ((this.yAxis.isGridVisible() || this.yAxis.isMinorGridLineVisibled()) && this.yGridLines.hitTest(action, point, scaleX, scaleY) != 0) {
            if (action == 0 || action == 3) {
               if (this.yGridLines.hitTest(action, point, scaleX, scaleY) > 0) {
                  selected = this.chart;
                  item = 10;
               } else {
                  selected = this.chart;
                  item = 30;
               }

               selected.setSelectedItem(item);
            }

            if (this.yGridLines.hitTest(action, point, scaleX, scaleY) > 0) {
               return -14;
            }

            return -21;
         }

         if ((this.zAxis.isGridVisible() || this.zAxis.isMinorGridLineVisibled()) && this.zGridLines.hitTest(action, point, scaleX, scaleY) != 0) {
            if (action == 0 || action == 3) {
               if (this.zGridLines.hitTest(action, point, scaleX, scaleY) > 0) {
                  selected = this.chart;
                  item = 35;
               } else {
                  selected = this.chart;
                  item = 36;
               }

               selected.setSelectedItem(item);
            }

            if (this.zGridLines.hitTest(action, point, scaleX, scaleY) > 0) {
               return -15;
            }

            return -22;
         }

         if (this.backgroundLayer.hitTest(action, point, scaleX, scaleY) > 0) {
            if (action == 0 || action == 3) {
               this.chart.setSelectedItem(37);
            }

            return -16;
         }

         // Frame results 1, 2 and 3 map to items 38, 39 and 40 and codes -17, -18 and -19; any
         // other positive result falls through to 0.
         if (this.frameLayer.hitTest(action, point, scaleX, scaleY) > 0) {
            if (this.frameLayer.hitTest(action, point, scaleX, scaleY) == 1) {
               if (action == 0 || action == 3) {
                  this.chart.setSelectedItem(38);
               }

               return -17;
            }

            if (this.frameLayer.hitTest(action, point, scaleX, scaleY) == 2) {
               if (action == 0 || action == 3) {
                  this.chart.setSelectedItem(39);
               }

               return -18;
            }

            if (this.frameLayer.hitTest(action, point, scaleX, scaleY) == 3) {
               if (action == 0 || action == 3) {
                  this.chart.setSelectedItem(40);
               }

               return -19;
            }
         }

         return 0;
      }
   }

   /**
    * The chart area calls this once it is laid out: the points are built again against the axes'
    * scale, which the layout has just worked out.
    */
   @Override
   public boolean relayout() {
      this.initSeries();
      // Reports true in every case.
      return true;
   }

   /**
    * Rebuilds in dependency order: refresh the context, reload the grid, set up the base class
    * series, then background and frame, then gridlines and axes against the background's plot
    * area, then the point order, and last the labels, which need both the points and the y axis
    * scale. Existing layers and gridlines are reset rather than recreated.
    */
   @Override
   public void initSeries() {
      this.context.refresh();
      this.loadPoints();
      super.initSeries();
      // Background first, because every later layer and axis takes its plot area.
      if (this.backgroundLayer == null) {
         this.backgroundLayer = new ChartBackground(this.context);
      } else {
         this.backgroundLayer.reset(this.context);
      }

      if (this.frameLayer == null) {
         this.frameLayer = new ChartFrameLayer(this.context);
      } else {
         this.frameLayer.reset(this.context);
      }

      if (this.xGridLines == null) {
         this.xGridLines = new AxisGridLines(this.context, 0, this.backgroundLayer.getPlotArea());
      } else {
         this.xGridLines.reset(this.context, 0, this.backgroundLayer.getPlotArea());
      }

      if (this.yGridLines == null) {
         this.yGridLines = new AxisGridLines(this.context, 1, this.backgroundLayer.getPlotArea());
      } else {
         this.yGridLines.reset(this.context, 1, this.backgroundLayer.getPlotArea());
      }

      if (this.zGridLines == null) {
         this.zGridLines = new AxisGridLines(this.context, 4, this.backgroundLayer.getPlotArea());
      } else {
         this.zGridLines.reset(this.context, 4, this.backgroundLayer.getPlotArea());
      }

      // The axes are reset but not created here, so this depends on initAxes having assigned them.
      this.xAxis.reset(this.context, 0, this.backgroundLayer.getPlotArea());
      this.yAxis.reset(this.context, 1, this.backgroundLayer.getPlotArea());
      this.zAxis.reset(this.context, 4, this.backgroundLayer.getPlotArea());
      int chartType = this.context.getChart().getChartType();
      // Type 5 gets column-grouped points plus slices, which its labels use; every other type gets
      // the depth-sorted flattening.
      if (chartType == 5) {
         this.buildPointsByType();
         this.buildExpandedPoints();
      } else {
         this.buildPoints();
      }

      // Type 13 gets no label layout, so its label arrays keep whatever an earlier layout left.
      if (chartType != 13) {
         this.layoutLabels();
      }

   }

   /**
    * Finds the first slot, in the same array the labels use, whose point matches the series and
    * index, and returns that point's label anchor as screen x and y; null when no slot matches.
    */
   @Override
   public int[] computeLabelSizes(int series, int index) {
      int[] result = null;
      int chartType = this.getChartType();
      int count;
      if (chartType == 5) {
         count = this.expandedPoints.length;
      } else {
         count = this.points.length;
      }

      for(int i = 0; i < count; ++i) {
         DataPoint point;
         if (chartType == 5) {
            point = this.expandedPoints[i];
         } else {
            point = this.points[i];
         }

         if (point != null) {
            int[] indices = point.getIndices();
            int pointSeries = indices[1];
            int pointIndex = indices[0];
            if (series == pointSeries && index == pointIndex) {
               Point3D anchor = point.getLabelAnchor();
               result = new int[]{(int)anchor.getScreenX(), (int)anchor.getScreenY()};
               break;
            }
         }
      }

      return result;
   }
}
