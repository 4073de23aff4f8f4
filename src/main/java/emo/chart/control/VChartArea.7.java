package emo.chart.control;
import com.android.java.awt.ViewRect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import emo.chart.control.SeriesNames;

import emo.chart.control.SeriesData;
import emo.chart.control.ChartAttributes;
import emo.chart.control.View3DModel;

import emo.chart.control.PlotArea;
import emo.chart.control.ChartDraw;
import emo.chart.control.AxisLimits;

public class VChartArea extends ChartInteriorRegion implements Runnable {
    private ViewRect plotRect = new ViewRect();
    private ViewRect chartAreaRect = new ViewRect();
    private ViewRect tableArea_rect = new ViewRect();
    private PlotArea plotArea = new PlotArea();
    private boolean pieFirst;
    private ArrayList<VAxis> xaxes = new ArrayList();//save x axis
    private ArrayList<VAxis> yaxes = new ArrayList();//save y axis
    protected VAxis yaxis;
    private VAxis xaxis;
    private ArrayList<VTrendLine> trendLineList;
    private ArrayList<VAxis> zaxes = new ArrayList();
    private ArrayList<ChartDraw> chartDrawList;
    ChartAttributes attr;
    View3DModel view3dModel;

    /**
     * Resets every axis before the series loop, so each axis step starts at Double.MAX_VALUE and
     * the smallest computed step can win.
     */
    void calcLimits() {
        this.clearLimits();
        int seriesCount = emo.commonkit.ChartKit.getSeriesCount(this.chart.isheet, this.chart.chartIndex);
        int tempType = this.chart.getChartType();
        int areaChartType = this.chart.getChartSubType();
        // d3 keeps the chart-level subtype, because areaChartType is overwritten for each series.
        int d3 = areaChartType;
        VAxis x2axis = this.getXAxes(1);
        VAxis y2axis = this.getYAxes(1);
        VAxis zAxis = this.getZAxes(0);

        for (int i = 0; i < seriesCount; ++i) {
            int[] seriess = SeriesData.getSeriesIndices(this.chart.isheet, this.chart.chartIndex, i, false);
            if (seriess != null && seriess.length != 0) {
                // When is2d is set, the series is measured on xaxis/yaxis; otherwise on the
                // secondary pair at index 1, which is created on demand.
                boolean is2d = emo.commonkit.ChartKit.getIntAttribute(this.chart.isheet, this.chart.chartIndex, 655360, seriess[0], -180) == 1;
                // The packed value holds the type in the high 16 bits and the subtype in the low
                // 16 bits. For example, 0x00070002 gives cType 7 and subtype 2. A value of -1
                // means the series has no own type, so the chart-level type and subtype apply.
                int nChartType = emo.commonkit.ChartKit.getSeriesTypeAttribute(this.chart.isheet, this.chart.chartIndex, 655360, seriess[0], 16243);
                int cType;
                if (nChartType == -1) {
                    cType = tempType;
                } else {
                    cType = nChartType >> 16;
                }

                if (nChartType == -1) {
                    areaChartType = d3;
                } else {
                    areaChartType = nChartType & '\uffff';
                }

                // pieFirst is recomputed on every pass and can only become true while handling the
                // first series.
                if (i == 0) {
                    this.pieFirst = false;
                }

                int sType;
                if (cType == 1) {
                    sType = emo.commonkit.ChartKit.setFlag(0, true, 0) & 1;
                    // Subtypes 2 and 5 are the values that calcYAxisLimits pins to the ±100 range
                    // when stacked; they set flag 15 instead of 16.
                    if (areaChartType == 2 || areaChartType == 5) {
                        sType = emo.commonkit.ChartKit.setFlag(sType, true, 15);
                    } else {
                        sType = emo.commonkit.ChartKit.setFlag(sType, true, 16);
                    }
                } else if (cType == 7) {
                    sType = emo.commonkit.ChartKit.setFlag(0, true, 1) & 2;
                } else if (cType != 4 && cType != 8) {
                    if (cType != 3 && cType != 6) {
                        if (cType == 13) {
                            sType = emo.commonkit.ChartKit.setFlag(0, true, 4) & 16;
                            sType = emo.commonkit.ChartKit.setFlag(sType, true, 16);
                        } else if (cType != 10 && cType != 11 && cType != 12) {
                            sType = emo.commonkit.ChartKit.setFlag(0, true, 4) & 16;
                            if (areaChartType == 2 || areaChartType == 5) {
                                sType = emo.commonkit.ChartKit.setFlag(sType, true, 15);
                            } else {
                                if (cType != 2) {
                                    sType = emo.commonkit.ChartKit.setFlag(sType, true, 16);
                                }

                            }
                        } else if (areaChartType >= 3 && areaChartType <= 5) {
                            sType = emo.commonkit.ChartKit.setFlag(0, true, 0) & 1;
                            if (areaChartType == 5) {
                                sType = emo.commonkit.ChartKit.setFlag(sType, true, 15);
                            } else {
                                sType = emo.commonkit.ChartKit.setFlag(sType, true, 16);
                            }
                        } else {
                            sType = emo.commonkit.ChartKit.setFlag(0, true, 4) & 16;
                            if (areaChartType == 2) {
                                sType = emo.commonkit.ChartKit.setFlag(sType, true, 15);
                            } else {
                                sType = emo.commonkit.ChartKit.setFlag(sType, true, 16);
                            }
                        }
                    } else {
                        // pieFirst is set only when there are several series and the first one of
                        // type 3 or 6 goes on the secondary axes.
                        if (seriesCount > 1 && i == 0 && !is2d) {
                            this.pieFirst = true;
                        }

                        sType = 8 & emo.commonkit.ChartKit.setFlag(0, true, 3);
                        // Type 3 and 6 series hide their axes and skip the limit calculation
                        // through continue.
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
                    sType = 4 & emo.commonkit.ChartKit.setFlag(0, true, 2);
                }

                if (is2d) {
                    this.xaxis.setChartType(sType);
                    this.yaxis.setChartType(sType);
                    if (zAxis != null) {
                        zAxis.setChartType(sType);
                    }
                } else {
                    // Bits 6 and 7 of this attribute decide whether the secondary x and y axes are
                    // shown. Type 7 always shows the secondary x axis.
                    int xsvalue = emo.commonkit.ChartKit.getChartAttribute(this.chart.isheet, this.chart.chartIndex, 196608, -197);
                    if (x2axis == null) {
                        this.xaxes.add(new VAxis(this.chart, 2));
                        x2axis = this.getXAxes(1);
                    }

                    if (emo.commonkit.ChartKit.isFlagSet(xsvalue, 6) || cType == 7) {
                        x2axis.setVisible(true);
                    } else {
                        x2axis.setVisible(false);
                    }

                    if (y2axis == null) {
                        this.yaxes.add(new VAxis(this.chart, 3));
                        y2axis = this.getYAxes(1);
                    }

                    if (emo.commonkit.ChartKit.isFlagSet(xsvalue, 7)) {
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
                // A series counts as stacked for types below 3 or 10 to 12 unless the subtype is
                // 0, 3 or 6. Type 5 counts as stacked unless the subtype is 0 or 3.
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

        // A hidden secondary axis is placed against the primary axis of the other direction when
        // both are bar type or neither is.
        if (x2axis != null && y2axis != null) {
            if (!y2axis.isVisible() && (!x2axis.isBarType() && !this.yaxis.isBarType() || x2axis.isBarType() && this.yaxis.isBarType())) {
                x2axis.placementAxis = this.yaxis;
            }

            if (!x2axis.isVisible() && (!y2axis.isBarType() && !this.xaxis.isBarType() || y2axis.isBarType() && this.xaxis.isBarType())) {
                y2axis.placementAxis = this.xaxis;
            }
        }

        // An axis whose chart type is still 0 carries no series type and is hidden.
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
     * Called once per series on the same axis, so the step only ever shrinks to the smallest
     * nonzero step found.
     */
    void calcXAxisLimits(VAxis xAxis, int seriesIndex, int dType, boolean isMulti) {
        AxisLimits xMinMax = new AxisLimits();
        xAxis.analyzeMultiLabels();
        double Xstep = this.calcXMinMax(xMinMax, seriesIndex, dType, xAxis.getAnnotationMethod(), isMulti, xAxis);

        xAxis.setLimits(xMinMax);
        int annotationType = xAxis.getAnnotationMethod();
        if (Xstep != Double.MAX_VALUE && Xstep != 0.0D && Xstep < xAxis.step) {
            xAxis.step = Xstep;
        }

        // No series produced a usable step, so it falls back to 1.
        if (xAxis.step == Double.MAX_VALUE) {
            xAxis.step = 1.0D;
        }

        if (annotationType == 0 || annotationType == 2) {
            xAxis.step = 1.0D;
        }

        int axisProp = emo.commonkit.ChartKit.getAxisAttribute(this.chart.isheet, this.chart.chartIndex, 131072, xAxis.axisNo, 29, -140);
        // Unless bit 9 is set, the attribute-driven rules below override any computed step.
        if (!emo.commonkit.ChartKit.isFlagSet(axisProp, 9)) {
            int axisAttr = emo.commonkit.ChartKit.getIntAttribute(this.chart.isheet, this.chart.chartIndex, 131072, xAxis.axisNo, -189);
            if (xAxis.getAnnotationMethod() == 0) {
                if ((axisAttr & 1) != 1) {
                    // With annotation method 0 and bit 0 of axisAttr clear, the step is 1 only
                    // while the table area is enabled, otherwise 0.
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

        // Multi-level labels force a step of 1. This check runs last so that it wins over every
        // rule above.
        if (xAxis.isMultiLabels()) {
            xAxis.step = 1.0D;
        }

    }

    void calcYAxisLimits(VAxis axis, int seriesIndex, int dType, boolean isStacked) {
        AxisLimits yMinMax = new AxisLimits();
        if (isStacked) {
            this.calcYMinMaxOfTotals(yMinMax, seriesIndex);
            // For stacked subtypes 2 and 5 only the sign of the totals matters. For example,
            // totals from -20 to 80 give -100..100, and totals from 5 to 40 give 0..100.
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
     * Returns 0 when the resulting reference string is empty, otherwise -1.
     */
    public int changeSeriesName(int serIndex, String sername) {
        String refStr = SeriesNames.setSeriesName(this.chart.isheet, this.chart.chartIndex, sername, serIndex);
        // Data and layout are both marked dirty before dataChange so the next pass rebuilds values
        // and positions.
        emo.commonkit.ChartKit.setDataDirty(this.chart.isheet, this.chart.chartIndex, true);
        emo.commonkit.ChartKit.setLayoutDirty(this.chart.isheet, this.chart.chartIndex, true);
        this.chart.dataChange();
        return refStr.length() == 0 ? 0 : -1;
    }

    public void changeSeriesName_v(int serIndex, String sername) {
        SeriesNames.setSeriesNameValue(this.chart.isheet, this.chart.chartIndex, sername, serIndex);
        emo.commonkit.ChartKit.setDataDirty(this.chart.isheet, this.chart.chartIndex, true);
        emo.commonkit.ChartKit.setLayoutDirty(this.chart.isheet, this.chart.chartIndex, true);
        this.chart.dataChange();
    }

    /**
     * A null list is ignored.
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
     * Trend lines are always disposed. Chart draws are kept while isDraw3D() is true.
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
     * Only xaxis, yaxis, the secondary axes at index 1 and the z axis at index 0 are reset. The
     * step of MAX_VALUE acts as "not yet set" for calcXAxisLimits.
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
     * Nulls every field, including the axis lists, so this object must not be used and this method
     * must not be called again afterwards.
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
                ChartDraw draw = this.chartDrawList.get(index);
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
}
