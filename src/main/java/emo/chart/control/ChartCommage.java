package emo.chart.control;

import android.graphics.drawable.Drawable;

import com.android.java.awt.AttrDefaults;
import com.android.java.awt.AwtColor;
import com.android.java.awt.FillStyle;
import com.android.java.awt.Painter;
import com.android.java.awt.ViewRect;
import com.syrotro.office.base.R;

import emo.chart.control.GroupObject;
import emo.commonkit.AttrIndexLookup;
import emo.commonkit.CommonKitUtil;
import emo.commonkit.GeometryUtil;
import emo.commonkit.ObjectFactory;
import emo.commonkit.ObjectNameUtil;
import emo.graphics.GraphicsUtil;
import emo.main.MainTool;
import emo.simpletext.model.STAttrStyleManager;

import emo.commonkit.ColorUtil;

import emo.chart.control.FontAttr;

import emo.chart.control.ComponentLookup;

import emo.chart.control.BoundsRect;
import emo.frame.shape.ShapeBounds;

import emo.chart.control.ColorTable;

import app.editor.ShapeObject;

import emo.chart.control.ChartIndexUtil;
import emo.chart.control.ChartResourceUtil;

import emo.chart.control.ChartMessageHelper;

public class ChartCommage {
    public static int LIMIT = 3;
    public static FontAttr fontAttr = new FontAttr();
    private static ViewRect temp = new ViewRect();
    private static int numberCategory;
    private static String numberFormat;

    public static final String[] LIST = {"无", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "兆"};//显示单位列表
    /**
     * Parallel to LIST: entry i is the divisor for display unit LIST[i], so both must keep the
     * same length and order.
     */
    public static final double[] CFFIC = {1, 100, 1000, 10000, 100000, 1000000, 1000000, 100000000, 1000000000, 1000000000000d};//显示单位对应数值的系数
    public static final String[] LIST_EN = {"None", "Hundreds", "Throusands", "Millions", "Billions", "Trillions"};//显示单位英文列表
    /**
     * Indexed by LIST position. For example, LIST[4] maps to LIST_EN[3], so it must have one entry
     * per LIST item.
     */
    public static final int[] TRANSFORM_CMB_EN = {0, 1, 2, 3, 5, 3, 5, 5, 4, 5};//LIST 中各项在 LIST_EN 中对应的索引

    private static AwtColor handlerColor1 = new AwtColor(212, 212, 212);
    private static AwtColor handlerColor2 = new AwtColor(185, 185, 185);
    private static AwtColor handlerColor3 = new AwtColor(136, 136, 136);
    private static AwtColor handlerColor4 = new AwtColor(87, 124, 164);
    private static AwtColor handlerColor5 = new AwtColor(157, 230, 230, 128);

    /**
     * Loaded when the class is first used, so MainTool must already have a context at that point.
     */
    static Drawable selectDrawable = MainTool.getContext().getResources().getDrawable(R.drawable.yozo_ui_icon_object_select_handle);

    private static STAttrStyleManager asm = (STAttrStyleManager) ObjectFactory.createInstance("emo.simpletext.model.STAttrStyleManager", null, 19);

    /**
     * 以默认参数设置图表字号
     */
    public static void setFontIndex(VChart vc, float oldSize, int newSize) {
        setFontIndex(vc, null, oldSize, false, -1, null, newSize);
    }

    /**
     * 判断objs是否不在viewrect所对应的坐标系中,
     **/
    public static boolean isAreaOuter(ShapeObject[] objs, int width, int height, ViewRect nrect) {
        // Returns false when objs, their bounds or nrect is null. Otherwise it returns true if any
        // edge lies beyond nrect. Edges exactly on the border count as inside.
        boolean flag = false;
        if (objs != null) {
            BoundsRect bounds = GeometryUtil.getBounds(objs);
            if (bounds == null) return false;
            double vx = bounds.getX();
            double vy = bounds.getY();
            double vw = bounds.getWidth();
            double vh = bounds.getHeight();

            double frx;
            double fry;
            double frw;
            double frh;

            if (nrect != null) {
                frx = nrect.getX();
                fry = nrect.getY();
                frw = nrect.getWidth();
                frh = nrect.getHeight();
            } else {
                frx = 0d;
                fry = 0d;
                frw = 0f;
                frh = 0f;
            }
            if (nrect != null)
                flag = (vx < frx || vy < fry || vx + vw > frx + frw || vy + vh > fry + frh);
        }
        return flag;
    }

    /**
     * 若对象或其子对象中有类型为 3 的对象，则给出提示并返回 true
     *
     * @param obj 绘图对象
     */
    public static boolean callErrorDialog(ShapeObject[] obj) {
        // Only top-level shapes are checked, plus children of type 22 and the current objects of
        // type 21 groups with their type-22 children. Deeper nesting is not searched. The message
        // is shown at most once because the scan returns at the first match.
        if (obj != null) {
            //数组长度
            int outlen = obj.length;
            for (int j = 0; j < outlen; j++) {
                if (obj[j].getShapeType() == 3) {
                    ChartMessageHelper.showMessage("w11127");
                    return true;
                } else if (obj[j].getShapeType() == 22) {
                    ShapeObject[] temps = obj[j].getChildren();
                    if (temps != null) {
                        for (ShapeObject tem : temps) {
                            if (tem.getShapeType() == 3) {
                                ChartMessageHelper.showMessage("w11127");
                                return true;
                            }
                        }
                    }
                } else if (obj[j].getShapeType() == 21) {
                    // Type 21 is cast to GroupObject here, so any other class with that type would
                    // throw.
                    ShapeObject[] temps = ((GroupObject) obj[j]).getCurrentObjects();
                    if (temps != null) {
                        int len = temps.length;
                        for (int i = 0; i < len; i++) {
                            if (temps[i].getShapeType() == 3) {
                                ChartMessageHelper.showMessage("w11127");
                                return true;
                            } else if (temps[i].getShapeType() == 22) {
                                ShapeObject[] temps1 = temps[i].getChildren();
                                if (temps1 != null) {
                                    for (ShapeObject temp : temps1) {
                                        if (temp.getShapeType() == 3) {
                                            ChartMessageHelper.showMessage("w11127");
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 对图表进行重新定位
     */
    private static void recaleBounds(ShapeObject[] objs, ShapeBounds oldBounds,
                                     ViewRect oldRect, ViewRect nRect) {
        // Keeps the shapes' position and size as fractions of the old rectangle, then maps them
        // onto the new one. For example, old x 0 and width 200 with bounds x 50 and width 100 give
        // 0.25 and 0.5; a new x of 10 and width 400 then give x 110 and width 200.
        double odx = (oldBounds.getX() - oldRect.x) / oldRect.width,
                ody = (oldBounds.getY() - oldRect.y) / oldRect.height,
                odw = oldBounds.getWidth() / oldRect.width,
                odh = oldBounds.getHeight() / oldRect.height;

        double ndx = odx * nRect.width + nRect.x,
                ndy = ody * nRect.height + nRect.y,
                ndw = odw * nRect.width,
                ndh = odh * nRect.height;
        GraphicsUtil.setShapesBounds(objs, new ShapeBounds.Rect(ndx, ndy, ndw, ndh), true);
    }

    /**
     * 改变图表大小
     */
    public static final void setBounds(VChart chart, ViewRect old, ViewRect nRect) {
        try {
            // A zero width or height on either side would make recaleBounds divide by zero or
            // collapse the shapes, so the chart is left as it is. Any exception below is
            // swallowed, so a failed resize is silent.
            if (old.width * old.height == 0 || nRect.width * nRect.height == 0) {
                return;
            }
            ShapeObject[] objs = AttrIndexLookup.getChartShapes(chart.isheet, chart.chartIndex);
            if (objs != null) {
                recaleBounds(objs, GeometryUtil.getBounds(objs), old,
                        nRect);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 删除图表
     */
    public static void delete(VChart chart) {
        delete(chart, true);
    }

    /**
     * 获取当前活动的图表。
     */
    public static VChart getActiveVChart() {
        return getActiveVChart(false);
    }

    /*
     * 选中图表的边缘的 handler 的绘制。
     */
    public static void drawChartHandler(AttrDefaults g, VChart chart) {
        drawChartHandler(g, chart, null);
    }

    public static String getObjectName(ShapeObject obj) {
        return ObjectNameUtil.getName(obj);
    }

    /**
     * 绘制图例项的符号
     */
    public static void drawLegendItemSymbol(AttrDefaults g, int x, int y, int w, int h, int pindex, int myLegendIndex, int seriesIndex, VChart chart, boolean marginFlag, int colorType, int top, int left, int rce, int bottom, int chartId, boolean trend, int legendXth, int legendYth, int itemWidth, int symbolHeight, float rate, float rate1, boolean isRtl) {
        Painter painter = (Painter) g;
        int align = AttrIndexLookup.getAttribute(chart.isheet, 268435487, myLegendIndex, -155);

        int chartType = chart.getChartType();
        int subtype = chart.getChartSubType();

        // A valid point index hands the whole symbol to drawSeriesSymbol, so the fill and border
        // steps below are skipped.
        if (pindex != -1) {
            ChartIndexUtil.drawSeriesSymbol(chart.isheet, seriesIndex, pindex, g, legendXth * rate, legendYth * rate1, itemWidth * rate, symbolHeight * rate1, -1, marginFlag, colorType, trend, false, isRtl, top, left, rce, bottom, null);
        } else {
            FillStyle color;
            if (colorType == 1) {
                color = ComponentLookup.toFill(ChartIndexUtil.getFillInfo(seriesIndex, top, left, rce, bottom));
            } else if (colorType == 2) {
                color = AwtColor.DEFAULT_COLOR;
            } else if (colorType == CommonKitUtil.INDEXED_FILL) {
                if (trend) {
                    // Trend colours repeat every 19 series. Remainder 0 gives the default colour,
                    // 18 the alternate one, and the rest come from TREND_INDEXES, so series 20
                    // uses the same colour as series 1. seriesIndex must not be negative, because
                    // Java's remainder keeps the sign.
                    int k = seriesIndex % 19;
                    if (k == 0) {
                        color = AwtColor.DEFAULT_COLOR;
                    } else if (k == 18) {
                        color = AwtColor.ALTERNATE_COLOR;
                    } else {
                        color = ColorUtil.getIndexedColor(ColorTable.TREND_INDEXES[k], AwtColor.SHADE_COLOR, AwtColor.DEFAULT_COLOR);
                    }
                } else {
                    // Series colours use the same 19-step cycle, but remainder 0 gives the
                    // alternate colour and 1 the default one.
                    int k = seriesIndex % 19;
                    if (k == 0) {
                        color = AwtColor.ALTERNATE_COLOR;
                    } else if (k == 1) {
                        color = AwtColor.DEFAULT_COLOR;
                    } else {
                        color = ColorUtil.getIndexedColor(ColorTable.SERIES_INDEXES[k], AwtColor.SHADE_COLOR, AwtColor.DEFAULT_COLOR);
                    }
                }
            } else {
                // Chart type 9 takes its fill from the first series' fill info for every legend
                // item.
                if (chartType == 9) {
                    color = ChartResourceUtil.createFill(chartId, ChartIndexUtil.getFillInfo(0, 0, left, rce, bottom), new ViewRect((int) (legendXth * rate), (int) (legendYth * rate1), (int) (itemWidth * rate), (int) (symbolHeight * rate1)), trend, chartType == 1);
                } else {
                    color = ChartResourceUtil.createFill(chartId, ChartIndexUtil.getFillInfo(seriesIndex, top, left, rce, bottom), new ViewRect((int) (legendXth * rate), (int) (legendYth * rate1), (int) (itemWidth * rate), (int) (symbolHeight * rate1)), trend, chartType == 1);
                }
            }

            // Chart type 13 stops after the fill or border here, so it never reaches the border or
            // marker stage below.
            if (chartType == 13) {
                if (subtype == 0 || subtype == 2) {
                    ChartIndexUtil.fillSymbol(seriesIndex, g, legendXth * rate, legendYth * rate1, itemWidth * rate, symbolHeight * rate1, -1, color, colorType);
                } else {
                    ChartIndexUtil.drawSymbolBorder(true, g, legendXth * rate, legendYth * rate1, itemWidth * rate, symbolHeight * rate1, marginFlag, rate, colorType, color, 1.0f, ChartResourceUtil.getBorderStyle(chartId));
                }
                return;
            }
            ChartIndexUtil.fillSymbol(seriesIndex, g, legendXth * rate, legendYth * rate1, itemWidth * rate, symbolHeight * rate1, -1, color, colorType);
        }

        if (align <= 1) {
            // Align 1 draws no border, and only values above 1 reach the marker branch.
            if (align != 1) {
                AwtColor color;
                // When left and bottom are both negative, a null border colour is passed on.
                // Otherwise a positive chartId and a non-null border colour are required, or no
                // border is drawn.
                if (left < 0 && bottom < 0) {
                    color = null;
                } else {
                    if (chartId <= 0) {
                        return;
                    }
                    if (chartType == 9) {
                        color = ChartResourceUtil.getBorderColor(chartId, ChartIndexUtil.getFillInfo(0, 0, left, rce, bottom), trend);
                    } else {
                        color = ChartResourceUtil.getBorderColor(chartId, ChartIndexUtil.getFillInfo(seriesIndex, top, left, rce, bottom), trend);
                    }
                    if (color == null) {
                        return;
                    }
                }
                ChartIndexUtil.drawSymbolBorder(true, g, legendXth * rate, legendYth * rate1, itemWidth * rate, symbolHeight * rate1, marginFlag, rate, colorType, color, ChartResourceUtil.getBorderWidth(chartId), ChartResourceUtil.getBorderStyle(chartId));
            }
        } else {
            if ((left < 0 && bottom < 0) || AttrIndexLookup.getAttribute(chart.isheet, 268435487, myLegendIndex, -155) != 0) {
                double k = 1.0F;
                boolean scaled = ChartIndexUtil.isMarkerScaled(chart.isheet, myLegendIndex, false);
                if (scaled) {
                    painter.scale(k, k);
                    rate1 *= 1.0F;
                    rate *= 1.0F;
                }
                ChartIndexUtil.drawMarker(true, chart.isheet, -1, myLegendIndex, g, legendXth * rate, legendYth * rate1, itemWidth * rate, symbolHeight * rate1, -1.0F, -1, null, -1, marginFlag, colorType, rate);
                if (scaled) {
                    painter.scale(k, k);
                }
            }
        }
    }

    /**
     * 按图表的初始大小计算对象的相对位置
     */
    public static void setRelativePlace(ShapeObject obj, VChart chart) {
        int initWidth = chart.getInitWidth();
        int initHeight = chart.getInitHeight();
        float x = obj.getX();
        float y = obj.getY();
        float width = obj.getWidth();
        float height = obj.getHeight();
        // For a sideways rotation, width and height swap about the same centre. For example, x 10,
        // y 20, w 100, h 40 become x 40, y -10, w 40, h 100, and the centre stays at (60, 40).
        if (GeometryUtil.isSideways(obj.getRotation())) {
            //旋转后宽高互换，按中心点重新计算左上角
            float halfW = width / 2.0F;
            float halfH = height / 2.0F;
            x = x + halfW - halfH;
            y = y + halfH - halfW;
            float tempw = height;
            height = width;
            width = tempw;
        }
        // Relative values are fractions of the initial chart size: x 40 with an initial width of
        // 400 gives 0.1. An initial size of zero gives infinite or NaN floats rather than an
        // exception.
        float fw = initWidth;
        obj.setRelativeX(x / fw);
        float fh = initHeight;
        obj.setRelativeY(y / fh);
        obj.setRelativeRight((x + width) / fw);
        obj.setRelativeBottom((y + height) / fh);
    }
}
