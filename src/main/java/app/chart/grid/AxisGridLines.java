/*
 * AxisGridLines builds, projects, draws and hit-tests the major and minor grid lines of one chart
 * axis, picked by axisType 0, 1 or 4. The constructor and reset store the view, axis type and
 * mirrored flag and then call init. init loads origin, range and scale, builds model-space points
 * with buildSpatialGrid or buildPlanarGrid, projects them in transformPoints and reads two style
 * ids. Each grid line is a row of three points that form two joined segments; majorPoints comes
 * from ChartElement and minorPoints is declared here. draw and hitTest then map the projected
 * points to screen pixels, so init must have run before either is called.
 */
package app.chart.grid;

import app.chart.render.AppUtil;
import app.chart.render.BorderStyles;

import com.android.java.awt.Color;
import com.android.java.awt.Point;

import emo.chart.control.VChartArea;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;

public class AxisGridLines extends ChartElement {
    /**
     * One row per minor grid line, each row holding three points joined by two segments; buildGrid
     * fills it, transformPoints projects it, and draw and hitTest read it.
     */
    protected Point3D[][] minorPoints;

    /**
     * Two stored attribute values read in init: index 0 styles the major lines and index 1 the
     * minor lines, both in the color check of draw and in AppUtil.drawPath.
     */
    private int[] styleIds;
    /**
     * buildSpatialGrid and buildPlanarGrid only produce points for the values 0, 1 and 4; draw and
     * hitTest use the same values to pick the X, Y or Z axis of the chart area.
     */
    protected int axisType;
    /**
     * Read only by buildPlanarGrid, where it moves the first point of each line in the 0 and 4
     * branches to the opposite side of the plot box.
     */
    protected boolean mirrored;

    /**
     * All geometry and style ids are computed here through init, so a new instance is ready to
     * draw as soon as it is built.
     */
    public AxisGridLines(ChartView view, int axisType, boolean mirrored) {
        super.view = view;
        this.axisType = axisType;
        this.mirrored = mirrored;
        init();
    }

    /**
     * Points are laid out in a box centered on the origin, spanning -W/2..W/2, -H/2..H/2 and
     * -D/2..D/2 for the view width, height and depth. In the axisType 1 branch, value lines are
     * spread across the width rather than the height.
     */
    private void buildSpatialGrid() {
        // In the 0 and 4 branches this value is the integer divisor of the category counts, so a
        // value of zero would throw ArithmeticException there.
        int majorUnitsVisible = ChartAttrUtil.readIntAttrFull(view.getChart().isheet, view.getChart().chartIndex, 131072, axisType, 29, -136);
        if (axisType == 1) {//y轴网格线
            double majorUnits = view.getChart().getChartArea().getYAxes(0).getMajorUnitValue();
            double minorUnits = view.getChart().getChartArea().getYAxes(0).getMinorUnitValue();
            double yAxisRange = view.getChart().getChartArea().getYAxes(0).getMax() - view.getChart().getChartArea().getYAxes(0).getMin();

            // Value steps are turned into model lengths across the width. With a range of 100, a
            // major unit of 20 and W 400, majorunit is 80, giving 6 lines at x = -200, -120, -40,
            // 40, 120 and 200.
            double minorunit = (minorUnits / yAxisRange) * view.getWidth();
            int minorUnitsAmount = (int) (yAxisRange / minorUnits + 1e-14) + 1;
            double majorunit = (majorUnits / yAxisRange) * view.getWidth();
            double majorUnitsAmount = yAxisRange / majorUnits;
            // The 1e-14 nudge keeps a ratio that should be whole from being truncated one short.
            // For example, 0.3 / 0.1 evaluates to 2.9999999999999996. Without the nudge that gives
            // 3 major lines; with it, 4. The minor count takes the same nudge.
            int majorCount = (int) (majorUnitsAmount + 1e-14) + 1;
            majorPoints = new Point3D[majorCount][3];
            minorPoints = new Point3D[minorUnitsAmount][3];

            // Half extents: every line starts on the floor at the front depth edge, crosses the
            // floor in depth, and then rises to the top at the back.
            double ry = view.getHeight() / 2.0;
            double rz = view.getDepth() / 2.0;
            for (int i = 0; i < majorCount; i++) {
                majorPoints[i][0] = new Point3D();
                majorPoints[i][1] = new Point3D();
                majorPoints[i][2] = new Point3D();
                double x = i * majorunit - view.getWidth() / 2.0;

                majorPoints[i][0].set(x, -ry, -rz);
                majorPoints[i][1].set(x, -ry, rz);
                majorPoints[i][2].set(x, ry, rz);
            }


            for (int i = 0; i < minorUnitsAmount; i++) {
                minorPoints[i][0] = new Point3D();
                minorPoints[i][1] = new Point3D();
                minorPoints[i][2] = new Point3D();
                double x = i * minorunit - view.getWidth() / 2.0;
                minorPoints[i][0].set(x, -ry, -rz);
                minorPoints[i][1].set(x, -ry, rz);
                minorPoints[i][2].set(x, ry, rz);
            }
        }


        // The variable named minorXGridLineAmount sizes majorPoints and majorXGridLineAmount sizes
        // minorPoints. Integer division truncates, so countX 7 with majorUnitsVisible 2 gives 4
        // and 8 rows.
        if (axisType == 0) {
            //x轴网格线
            int minorXGridLineAmount = view.getProperties().getCountX() / majorUnitsVisible + 1;
            int majorXGridLineAmount = view.getProperties().getCountX() * 2 / majorUnitsVisible + 1;
            majorPoints = new Point3D[minorXGridLineAmount][3];
            minorPoints = new Point3D[majorXGridLineAmount][3];
            double yAxisOrigin = view.getChart().getChartArea().getYAxes(0).getOrigin();

            // The lines stand at the x position of the Y axis origin, scaled by W/H, and at its
            // mirror -x. Each line runs from (x, y, -D/2) to (x, y, D/2) and then across to (-x,
            // y, D/2).
            double x = view.scaleOf(yAxisOrigin) * view.getWidth() / view.getHeight();

            // Despite its name, ry is minus half the depth and is used as the z coordinate.
            double ry = -view.getDepth() / 2.0;
            for (int i = 0; i < minorXGridLineAmount; i++) {
                majorPoints[i][0] = new Point3D();
                majorPoints[i][1] = new Point3D();
                majorPoints[i][2] = new Point3D();
                // Lines are spaced evenly so that index 0 sits at -H/2 and the last index sits at
                // +H/2.
                double y = i * view.getHeight() / (minorXGridLineAmount - 1) - view.getHeight() / 2.0;
                majorPoints[i][0].set(x, y, ry);
                majorPoints[i][1].set(x, y, -ry);
                majorPoints[i][2].set(-x, y, -ry);
            }
            for (int i = 0; i < majorXGridLineAmount; i++) {
                minorPoints[i][0] = new Point3D();
                minorPoints[i][1] = new Point3D();
                minorPoints[i][2] = new Point3D();
                // The minor lines are spread over the full height. With countX 10 and majorUnitsVisible 2
                // there are 6 major and 11 minor lines, spaced H/5 and H/10. Minor index 10 lands
                // at +H/2, on the last major line.
                double y = i * view.getHeight() / (majorXGridLineAmount - 1) - view.getHeight() / 2.0;
                minorPoints[i][0].set(x, y, ry);
                minorPoints[i][1].set(x, y, -ry);
                minorPoints[i][2].set(-x, y, -ry);
            }
        }

        // For the Z axis, lines stand at fixed depths, stepping from +D/2 toward -D/2. Each goes
        // from (W/2, scaleOf(0), z) to (-W/2, scaleOf(0), z) and then up to (-W/2, H/2, z).
        if (axisType == 4) {//z轴网格线
            int majorZGridLineAmount = view.getProperties().getCountZ() / majorUnitsVisible + 1;
            int minorZGridLineAmount = view.getProperties().getCountZ() * 2 / majorUnitsVisible + 1;
            majorPoints = new Point3D[majorZGridLineAmount][3];
            minorPoints = new Point3D[minorZGridLineAmount][3];
            double rx = view.getWidth() / 2.0;
            double rz = view.getDepth() / 2.0;
            for (int j = 0; j < majorZGridLineAmount; j++) {
                // Math.max keeps the divisor at least 1, so a single line sits at z = D/2. Three
                // lines with D 100 sit at z = 50, 0 and -50.
                double z = rz - j * (view.getDepth() / Math.max(1.0, majorZGridLineAmount - 1));
                majorPoints[j][0] = new Point3D(rx, view.scaleOf(0.0), z);
                majorPoints[j][1] = new Point3D(-rx, view.scaleOf(0.0), z);
                majorPoints[j][2] = new Point3D(-rx, view.getHeight() / 2.0, z);
            }
            for (int j = 0; j < minorZGridLineAmount; j++) {
                double z = rz - j * (view.getDepth() / Math.max(1.0, minorZGridLineAmount - 1));
                minorPoints[j][0] = new Point3D(rx, view.scaleOf(0.0), z);
                minorPoints[j][1] = new Point3D(-rx, view.scaleOf(0.0), z);
                minorPoints[j][2] = new Point3D(-rx, view.getHeight() / 2.0, z);
            }
        }


    }


    /**
     * Used for every chart that buildGrid does not route to the spatial builder. Spacing comes
     * from the view unit and the per-axis attribute instead of from axis values, except in the
     * axisType 1 branch.
     */
    private void buildPlanarGrid() {
        int chartType = view.getChart().getChartType();
        int majorUnitsVisible = ChartAttrUtil.readIntAttrFull(view.getChart().isheet, view.getChart().chartIndex, 131072, axisType, 29, -136);


        if (axisType == 0) {
            // Major lines are majorUnitsVisible categories apart and minor lines half that
            // distance.
            double majorUnits = view.getUnit() * majorUnitsVisible;
            double minorUnits = view.getUnit() * majorUnitsVisible / 2.0;
            int countX = view.getProperties().getCountX();
            // The isRadar case raises countX to at least 2, removes one major and two minor lines,
            // and then clamps both counts to at least 1. For example, countX 4 with
            // majorUnitsVisible 1 gives 5 and 9 rows, reduced to 4 and 7.
            boolean isRadar = chartType == 5 || chartType == 13;
            if (isRadar && countX < 2) {
                countX = 2;
            }
            int majorCount = countX / majorUnitsVisible + 1;
            int minorCount = countX * 2 / majorUnitsVisible + 1;
            if (isRadar) {
                majorCount--;
                minorCount--;
                minorCount--;
            }
            if (majorCount < 1) {
                majorCount = 1;
            }
            if (minorCount < 1) {
                minorCount = 1;
            }

            majorPoints = new Point3D[majorCount][3];
            minorPoints = new Point3D[minorCount][3];
            for (int i = 0; i < majorCount; i++) {
                majorPoints[i][0] = new Point3D();
                majorPoints[i][1] = new Point3D();
                majorPoints[i][2] = new Point3D();

                double x;
                double y;

                // Rotations in [0, 90) or at 270 and above walk right from -W/2 with depth -D.
                // Other rotations walk left from +W/2 with depth +D, so the depth side follows the
                // rotation.
                if ((view.getProperties().getRotation() >= 0 && view.getProperties().getRotation() < 90) || view.getProperties().getRotation() >= 270) {
                    x = i * majorUnits - view.getWidth() / 2.0;
                    y = -view.getDepth();
                } else {
                    x = view.getWidth() / 2.0 - i * majorUnits;
                    y = view.getDepth();
                }

                // Here rz holds half the height and is used as y, and ry holds half the depth and
                // is used as z.
                double rx = x;
                double ry = y / 2.0;
                double rz = view.getHeight() / 2.0;
                // Without mirrored, point 0 equals point 1, so the first segment has zero length
                // and only the vertical part shows. With mirrored, point 0 moves to the other
                // depth side and the line also crosses the floor.
                if (mirrored) {
                    majorPoints[i][0].set(rx, -rz, ry);
                } else {
                    majorPoints[i][0].set(rx, -rz, -ry);
                }

                majorPoints[i][1].set(rx, -rz, -ry);
                majorPoints[i][2].set(rx, rz, -ry);
            }

            for (int i = 0; i < minorCount; i++) {
                minorPoints[i][0] = new Point3D();
                minorPoints[i][1] = new Point3D();
                minorPoints[i][2] = new Point3D();

                double x;
                double y;

                if ((view.getProperties().getRotation() >= 0 && view.getProperties().getRotation() < 90) || view.getProperties().getRotation() >= 270) {
                    x = i * minorUnits - view.getWidth() / 2.0;
                    y = -view.getDepth();
                } else {
                    x = view.getWidth() / 2.0 - i * minorUnits;
                    y = view.getDepth();
                }

                double rx = x;
                double ry = y / 2.0;
                double rz = view.getHeight() / 2.0;

                if (mirrored) {
                    minorPoints[i][0].set(rx, -rz, ry);
                } else {
                    minorPoints[i][0].set(rx, -rz, -ry);
                }

                minorPoints[i][1].set(rx, -rz, -ry);
                minorPoints[i][2].set(rx, rz, -ry);
            }
        }


        if (axisType == 1) {//y轴网格线
            double majorUnits = view.getChart().getChartArea().getYAxes(0).getMajorUnitValue();
            double minorUnits = view.getChart().getChartArea().getYAxes(0).getMinorUnitValue();
            double yAxisRange = view.getChart().getChartArea().getYAxes(0).getMax() - view.getChart().getChartArea().getYAxes(0).getMin();
            // The same count and nudge logic as in buildSpatialGrid, but value steps are measured
            // along the height, so y runs from -H/2 upward.
            double minorunit = (minorUnits / yAxisRange) * view.getHeight();
            int minorUnitsAmount = (int) (yAxisRange / minorUnits + 1e-14) + 1;
            double majorunit = (majorUnits / yAxisRange) * view.getHeight();
            double majorUnitsAmount = yAxisRange / majorUnits;
            int majorCount = (int) (majorUnitsAmount + 1e-14) + 1;
            majorPoints = new Point3D[majorCount][3];
            minorPoints = new Point3D[minorUnitsAmount][3];

            double rx = view.getWidth() / 2.0;
            double rz = view.getDepth() / 2.0;

            double tempX;
            double tempZ;

            double tempX1;
            double tempZ1;


            // 按旋转角度所在的区间选择网格线经过的墙角
            if ((view.getProperties().getRotation() >= 45 || view.getProperties().getRotation() < 0) && view.getProperties().getRotation() != 360) {
                    if (!(view.getProperties().getRotation() >= 45 && view.getProperties().getRotation() < 90)) {
                        if (!(view.getProperties().getRotation() >= 90 && view.getProperties().getRotation() < 135)) {
                            if (view.getProperties().getRotation() >= 135 && view.getProperties().getRotation() < 180) {
                                tempX = -rx;
                                tempZ = rz;

                                tempX1 = -rx;
                                tempZ1 = -rz;
                            } else if (view.getProperties().getRotation() >= 180 && view.getProperties().getRotation() < 225) {
                                tempX = rx;
                                tempZ = rz;

                                tempX1 = rx;
                                tempZ1 = -rz;
                            } else if (!(view.getProperties().getRotation() >= 225 && view.getProperties().getRotation() < 270)) {
                                if (!(view.getProperties().getRotation() >= 270 && view.getProperties().getRotation() < 315)) {
                                    if (view.getProperties().getRotation() >= 315 && view.getProperties().getRotation() < 360) {
                                        tempX = rx;
                                        tempZ = -rz;

                                        tempX1 = rx;
                                        tempZ1 = rz;
                                    }else {
                                        tempX = rx;
                                        tempZ = rz;

                                        tempX1 = rx;
                                        tempZ1 = rz;
                                    }
                                } else {
                                    tempX = -rx;
                                    tempZ = rz;

                                    tempX1 = rx;
                                    tempZ1 = rz;
                                }
                            } else {
                                tempX = -rx;
                                tempZ = -rz;

                                tempX1 = rx;
                                tempZ1 = -rz;
                            }

                        } else {
                            tempX = rx;
                            tempZ = -rz;

                            tempX1 = -rx;
                            tempZ1 = -rz;
                        }
                    } else {
                        tempX = rx;
                        tempZ = rz;

                        tempX1 = -rx;
                        tempZ1 = rz;
                    }
            } else {
                tempX = -rx;
                tempZ = -rz;

                tempX1 = -rx;
                tempZ1 = rz;


            }

            for (int i = 0; i < majorCount; i++) {
                majorPoints[i][0] = new Point3D();
                majorPoints[i][1] = new Point3D();
                majorPoints[i][2] = new Point3D();
                double y = i * majorunit - view.getHeight() / 2.0;
                majorPoints[i][0].set(tempX, y, tempZ);
                majorPoints[i][1].set(tempX1,y, tempZ1);
                majorPoints[i][2].set(-tempX, y, -tempZ);
            }


            for (int i = 0; i < minorUnitsAmount; i++) {
                minorPoints[i][0] = new Point3D();
                minorPoints[i][1] = new Point3D();
                minorPoints[i][2] = new Point3D();
                double y = i * minorunit - view.getHeight() / 2.0;
                minorPoints[i][0].set(tempX, y, tempZ);
                minorPoints[i][1].set(tempX1, y, tempZ1);
                minorPoints[i][2].set(-tempX, y, -tempZ);
            }
        }


        if (axisType == 4) {
            // Spacing along depth is the view unit scaled by the percent property. For example,
            // unit 10 with percent 150 gives 15 per category.
            double percent = view.getUnit() * view.getProperties().getPercent() / 100.0;
            double majorUnits = percent * majorUnitsVisible;
            double minorUnits = percent * majorUnitsVisible / 2.0;
            // The Z category count is stored in a variable named countY and goes through the same
            // isRadar adjustment and clamping as the 0 branch.
            int countY = view.getProperties().getCountZ();
            boolean isRadar = chartType == 5 || chartType == 13;
            if (isRadar && countY < 2) {
                countY = 2;
            }
            int majorYGridLineAmount = countY / majorUnitsVisible + 1;
            int minorYGridLineAmout = countY * 2 / majorUnitsVisible + 1;
            if (isRadar) {
                majorYGridLineAmount--;
                minorYGridLineAmout--;
                minorYGridLineAmout--;
            }
            if (majorYGridLineAmount < 1) {
                majorYGridLineAmount = 1;
            }
            if (minorYGridLineAmout < 1) {
                minorYGridLineAmout = 1;
            }
            majorPoints = new Point3D[majorYGridLineAmount][3];
            minorPoints = new Point3D[minorYGridLineAmout][3];
            for (int i = 0; i < majorYGridLineAmount; i++) {
                majorPoints[i][0] = new Point3D();
                majorPoints[i][1] = new Point3D();
                majorPoints[i][2] = new Point3D();

                double x;
                double z;
                // Rotations in [0, 180) or exactly 360 place the walls at x = W/2 with z rising
                // from -D/2. Others use x = -W/2 with z falling from +D/2.
                if ((view.getProperties().getRotation() >= 0 && view.getProperties().getRotation() < 180) || view.getProperties().getRotation() == 360) {
                    x = view.getWidth() / 2.0;
                    z = i * majorUnits - view.getDepth() / 2.0;

                } else {
                    x = -view.getWidth() / 2.0;
                    z = view.getDepth() / 2.0 - i * majorUnits;
                }

                // As in the 0 branch, the non-mirrored point 0 repeats point 1, giving a
                // zero-length first segment. The mirrored point 0 lies across the width.
                if (mirrored) {
                    majorPoints[i][0].set(x, -view.getHeight() / 2.0, z);
                } else {
                    majorPoints[i][0].set(-x, -view.getHeight() / 2.0, z);
                }

                majorPoints[i][1].set(-x, -view.getHeight() / 2.0, z);
                majorPoints[i][2].set(-x, view.getHeight() / 2.0, z);


            }


            for (int i = 0; i < minorYGridLineAmout; i++) {
                minorPoints[i][0] = new Point3D();
                minorPoints[i][1] = new Point3D();
                minorPoints[i][2] = new Point3D();

                double x;
                double z;
                if ((view.getProperties().getRotation() >= 0 && view.getProperties().getRotation() < 180) || view.getProperties().getRotation() == 360) {
                    x = view.getWidth() / 2.0;
                    z = i * minorUnits - view.getDepth() / 2.0;

                } else {
                    x = -view.getWidth() / 2.0;
                    z = view.getDepth() / 2.0 - i * minorUnits;
                }

                if (mirrored) {
                    minorPoints[i][0].set(x, -view.getHeight() / 2.0, z);
                } else {
                    minorPoints[i][0].set(-x, -view.getHeight() / 2.0, z);
                }

                minorPoints[i][1].set(-x, -view.getHeight() / 2.0, z);
                minorPoints[i][2].set(-x, view.getHeight() / 2.0, z);


            }
        }


    }

    /**
     * After super.clear, every minor point is set to null, so draw or hitTest would fail until
     * init or reset rebuilds the points. The code reads minorPoints[0], so it needs at least one
     * row, and it uses that row length for all rows.
     */
    @Override
    public void clear() {
        super.clear();
        if (minorPoints != null) {
            int n = minorPoints.length;
            int m = minorPoints[0].length;

            for (int i = 0; i < n; i++) {
                for (int j = 0; j < m; j++) {
                    minorPoints[i][j] = null;
                }
            }
        }
    }

    /**
     * The origin and range go to PointTransform during projection, while scale converts projected
     * units to pixels in draw and hitTest.
     */
    @Override
    protected void loadChartParams() {
        ChartParams cParam = new ChartParams(view);
        origin = cParam.getOrigin();
        range = cParam.getRange();
        scale = cParam.getScale();
    }

    /**
     * 构建网格线对应的3D网格坐标
     */
    @Override
    protected void buildGrid() {
        //图表类型
        int type = view.getChart().getChartType();
        int subtype = view.getChart().getChartSubType();
        // Only subtypes 3 to 5 of chart types other than 0, 5 and 13 use the spatial layout; every
        // other combination uses the planar one.
        if (subtype >= 3 && subtype <= 5 && type != 0 && type != 5 && type != 13) {
            buildSpatialGrid();
        } else {
            buildPlanarGrid();
        }
    }

    /**
     * 初始化数据
     */
    @Override
    public void init() {
        // Order matters: transformPoints needs the parameters loaded first and the points built by
        // buildGrid.
        loadChartParams();
        buildGrid();
        transformPoints();

        // Index 0 feeds the major lines and index 1 the minor lines in draw.
        styleIds = new int[2];
        styleIds[0] = ChartAttrUtil.readIntAttrStored(view.getChart().isheet, view.getChart().chartIndex, 131072, axisType, 71);
        styleIds[1] = ChartAttrUtil.readIntAttrStored(view.getChart().isheet, view.getChart().chartIndex, 131072, axisType, 82);
    }


    /**
     * 将所有点投影到平面
     */
    @Override
    protected void transformPoints() {
        // The superclass call runs first. minorPoints then goes through PointTransform with the
        // same origin, range, rotation, perspective and elevation, so both sets line up.
        super.transformPoints();
        Point3D[][] pts = minorPoints;
        PointTransform.transform(pts, origin, range, view.getProperties().getRotation(), view.getProperties().getPerspective(), view.getProperties().getElevation());
        minorPoints = pts;
    }


    /**
     * The origin parameter shadows the origin field and is passed on to AppUtil.drawPath. Screen x
     * is (px * scale + offsetX) * xScale and screen y is (offsetY - py * scale) * yScale, which
     * flips y; px 10, scale 2, offsetX 100 and xScale 1.5 give x = 180.
     */
    public void draw(com.android.java.awt.Graphics g, boolean print, int origin, float xScale, float yScale) {
        VChartArea chartArea = view.getChart().getChartArea();
        int majorCount = majorPoints.length;
        int minorCount = minorPoints.length;
        Color color = null;
        // Both values come from chart attributes; the minor-line branch below also reads
        // minorGridLineColor.
        int majorGridLineColor = ChartAttrUtil.getLabelFlag(view.getChart().isheet, view.getChart().chartIndex);
        int minorGridLineColor = ChartAttrUtil.getChartAttr16630(view.getChart().isheet, view.getChart().chartIndex);
        boolean visibledGrid = (axisType == 0 && chartArea.getXAxes(0).isGridVisible())
                || ((axisType == 1) && chartArea.getYAxes(0).isGridVisible())
                || ((axisType == 4) && chartArea.getZAxes(0).isGridVisible());
        if (visibledGrid) {

            // An explicit color is chosen only when the checked style value is below 1. A positive
            // minorGridLineColor goes through BorderStyles and falls back to grey if no Color
            // comes back. Otherwise a negative majorGridLineColor gives black and any other value
            // gives grey. If the style value is 1 or more, null is passed to drawPath.
            if (ChartAttrUtil.readIntAttrChecked(view.getChart().isheet, 0x1000001F, styleIds[0], -155) < 1) {
                if (minorGridLineColor > 0) {
                    com.android.java.awt.Paint paint = BorderStyles.getLineColor(minorGridLineColor, 11);
                    color = paint instanceof Color ? (Color) paint : ColorUtil.toColor(new Color(0x9e, 0x9e, 0x9e));
                } else {
                    color = majorGridLineColor < 0 ? Color.black : ColorUtil.toColor(new Color(0x9e, 0x9e, 0x9e));
                }
            } else {
                color = null;
            }

            for (int i = 0; i < majorCount; i++) {
                com.android.java.awt.geom.GeneralPath path = new com.android.java.awt.geom.GeneralPath();
                path.moveTo((float) (majorPoints[i][0].getX() * scale + view.getOffsetX()) * xScale, (float) (view.getOffsetY() - majorPoints[i][0].getY() * scale) * yScale);
                path.lineTo((float) (majorPoints[i][1].getX() * scale + view.getOffsetX()) * xScale, (float) (view.getOffsetY() - majorPoints[i][1].getY() * scale) * yScale);
                path.lineTo((float) (majorPoints[i][2].getX() * scale + view.getOffsetX()) * xScale, (float) (view.getOffsetY() - majorPoints[i][2].getY() * scale) * yScale);
                AppUtil.drawPath(view.getChart().isheet, -10, styleIds[0], g, path, -1.0F, -1, color, -1, 0, 2, print, origin, xScale);
            }
        }
        // Kept because visibledGrid is reused for the minor-line test, and the overlap skip below
        // must know whether major lines were drawn.
        boolean majorVisible = visibledGrid;

        visibledGrid = (axisType == 0 && chartArea.getXAxes(0).isMinorGridLineVisibled())
                || ((axisType == 1) && chartArea.getYAxes(0).isMinorGridLineVisibled())
                || ((axisType == 4) && chartArea.getZAxes(0).isMinorGridLineVisibled());
        if (visibledGrid) {

            if (ChartAttrUtil.readIntAttrChecked(view.getChart().isheet, 0x1000001F, styleIds[1], -155) < 1) {
                if (minorGridLineColor > 0) {
                    com.android.java.awt.Paint paint = BorderStyles.getLineColor(minorGridLineColor, 31);
                    color = paint instanceof Color ? (Color) paint : ColorUtil.toColor(new Color(0x9e, 0x9e, 0x9e));
                } else {
                    color = majorGridLineColor < 0 ? Color.black : ColorUtil.toColor(new Color(0x9e, 0x9e, 0x9e));
                }
            } else {
                color = null;
            }


            for (int i = 0; i < minorCount; i++) {
                //跳过与已绘制的主网格线重合的次网格线
                if (majorVisible) {
                    int j = 0;
                    for (; j < majorCount; j++) {
                        if (Math.abs(minorPoints[i][0].getX() - majorPoints[j][0].getX()) < 1 &&
                                Math.abs(minorPoints[i][0].getY() - majorPoints[j][0].getY()) < 1 &&
                                Math.abs(minorPoints[i][1].getX() - majorPoints[j][1].getX()) < 1 &&
                                Math.abs(minorPoints[i][1].getY() - majorPoints[j][1].getY()) < 1 &&
                                Math.abs(minorPoints[i][2].getX() - majorPoints[j][2].getX()) < 1 &&
                                Math.abs(minorPoints[i][2].getY() - majorPoints[j][2].getY()) < 1) {
                            break;
                        }
                    }
                    if (j < majorCount) {
                        continue;
                    }
                }

                com.android.java.awt.geom.GeneralPath path = new com.android.java.awt.geom.GeneralPath();
                path.moveTo((float) (minorPoints[i][0].getX() * scale + view.getOffsetX()) * xScale, (float) (view.getOffsetY() - minorPoints[i][0].getY() * scale) * yScale);
                path.lineTo((float) (minorPoints[i][1].getX() * scale + view.getOffsetX()) * xScale, (float) (view.getOffsetY() - minorPoints[i][1].getY() * scale) * yScale);
                path.lineTo((float) (minorPoints[i][2].getX() * scale + view.getOffsetX()) * xScale, (float) (view.getOffsetY() - minorPoints[i][2].getY() * scale) * yScale);
                AppUtil.drawPath(view.getChart().isheet, -10, styleIds[1], g, path, -1.0F, -1, color, -1, 0, 2, print, origin, xScale);
            }
        }
    }


    /**
     * 命中主网格线返回 i + 1，命中次网格线返回 -1 - i，未命中返回 0
     */
    public int hitTest(int mode, Point p, float xScale, float yScale) {
        VChartArea chartArea = view.getChart().getChartArea();
        int majorCount = majorPoints.length;
        int minorCount = minorPoints.length;

        boolean visibledGrid = (axisType == 0 && chartArea.getXAxes(0).isGridVisible())
                || ((axisType == 1) && chartArea.getYAxes(0).isGridVisible())
                || ((axisType == 4) && chartArea.getZAxes(0).isGridVisible());
        if (visibledGrid) {
            for (int i = 0; i < majorCount; i++) {

                // A point lies on the segment when its distances to both ends add up to within 1
                // pixel of the segment length. For (0,0)-(10,0), the point (5,0) gives 5 + 5 - 10
                // = 0, a hit, while (5,3) gives about 11.66 - 10 = 1.66, a miss.
                for (int j = 0; j < 2; j++) {
                    double x1 = majorPoints[i][j].getX() * scale + view.getOffsetX();
                    double x2 = majorPoints[i][j + 1].getX() * scale + view.getOffsetX();
                    double y1 = view.getOffsetY() - majorPoints[i][j].getY() * scale;
                    double y2 = view.getOffsetY() - majorPoints[i][j + 1].getY() * scale;
                    double length = Math.sqrt(Math.pow(x1 * xScale - x2 * xScale, 2) + Math.pow(y1 * yScale - y2 * yScale, 2));
                    double length1 = Math.sqrt(Math.pow(x1 * xScale - p.getX(), 2) + Math.pow(y1 * yScale - p.getY(), 2));
                    double length2 = Math.sqrt(Math.pow(x2 * xScale - p.getX(), 2) + Math.pow(y2 * yScale - p.getY(), 2));
                    if (Math.abs(length1 + length2 - length) < 1) {
                        return i + 1;
                    }

                }
            }
        }

        visibledGrid = (axisType == 0 && chartArea.getXAxes(0).isMinorGridLineVisibled())
                || ((axisType == 1) && chartArea.getYAxes(0).isMinorGridLineVisibled())
                || ((axisType == 4) && chartArea.getZAxes(0).isMinorGridLineVisibled());

        // Minor lines are checked even where they overlap a major line, but a point on both is
        // already returned by the major loop.
        if (visibledGrid) {
            for (int i = 0; i < minorCount; i++) {
                for (int j = 0; j < 2; j++) {
                    double x1 = minorPoints[i][j].getX() * scale + view.getOffsetX();
                    double x2 = minorPoints[i][j + 1].getX() * scale + view.getOffsetX();
                    double y1 = view.getOffsetY() - minorPoints[i][j].getY() * scale;
                    double y2 = view.getOffsetY() - minorPoints[i][j + 1].getY() * scale;
                    double length = Math.sqrt(Math.pow(x1 * xScale - x2 * xScale, 2) + Math.pow(y1 * yScale - y2 * yScale, 2));
                    double length1 = Math.sqrt(Math.pow(x1 * xScale - p.getX(), 2) + Math.pow(y1 * yScale - p.getY(), 2));
                    double length2 = Math.sqrt(Math.pow(x2 * xScale - p.getX(), 2) + Math.pow(y2 * yScale - p.getY(), 2));
                    if (Math.abs(length1 + length2 - length) < 1) {
                        return -1 - i;
                    }

                }

            }
        }
        return 0;
    }


    /**
     * Reuses the instance for a new view, axis or mirror setting, and init recomputes every point
     * and style id.
     */
    public void reset(ChartView view, int axisType, boolean mirrored) {
        this.view = view;
        this.axisType = axisType;
        this.mirrored = mirrored;
        init();
    }
}
