/*
 * Static helpers for chart editing: removing or resetting the selected chart element, changing its
 * font or number format, drawing selection handles and legend symbols, and moving overlay shapes
 * along with the chart. Most entry points read the selected item and the packed data index from a
 * VChart, turn them into a record key and an index, change values through ChartAttrUtil or
 * ChartDataUtils, then flag layout, recalc, repaint, mark the book for saving and record an undo
 * edit. A data index carries a one-based series in its upper 16 bits and a one-based point in its
 * lower 16. The shared asm needs setLib before each use, and getFormatValueForBar leaves
 * numberCategory and numberFormat behind for setFormatStyle to read.
 */
package emo.chart.control;

import com.android.java.awt.geom.Rectangle2D;
import android.graphics.drawable.Drawable;

import com.android.java.awt.Graphics;
import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Rectangle;
import com.syrotro.office.base.R;

import emo.ebeans.Theme;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.CommonFiles;
import emo.commonkit.ClassFactory;
import emo.graphics.GraphicsUtil;
import emo.main.MainTool;
import emo.simpletext.model.STAttrStyleManager;

import emo.commonkit.ColorUtil;

import app.commonobj.style.TextAttribute2;

import emo.chart.control.ComponentLookup;


import emo.chart.control.ColorTable;

import app.editor.ShapeObject;

import emo.chart.control.ChartIndexUtil;

import emo.chart.model.ChartDataUtils;
import emo.chart.model.ChartStyleHelper;
import emo.chart.undo.DelChartUndo;
import emo.commonkit.UndoHelper;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.GraphicsMediator;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.ctrl.SheetView;
import emo.interfaces.ss.Worksheet;
import android.graphics.Canvas;
import com.android.java.awt.Shape;
import com.android.java.awt.Point;
import emo.graphics.objects.SolidObject;
import emo.commonkit.font.GraphicsContext;
import app.chart.render.AppUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonkit.number.NumberFormatParser;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ChartSeriesData;
import emo.commonobj.DCellAttr;
import emo.dialog.texture.PatternPaintFactory;
import emo.commonkit.ShapeHelper;
import app.util.AwManager;
import emo.graphics.function.LineArrowHelper;
import app.chart.render.BorderStyles;
import app.editor2.TextObjectEditor;
import emo.commonkit.ChartUtils;
import emo.doors.DoorsAttribute;
import emo.doors.SharedAttrLib;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.chart.undo.ChangeChartUndo;
import app.content.ContentHolder;
import doc.model.api.Document2;
import emo.doors.DoorsSheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.Text;
import emo.system.link.ClipboardHelper;
import emo.system.link.ClipItem;
import java.util.ArrayList;
import app.editor.ShapeEditor;
import emo.commonkit.number.FormatResult;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.ChartUtils;
import emo.commonkit.font.FontCache;
import emo.graphics.function.BoundsLimiter;
import emo.simpletext.model.StyleUtil;
import emo.simpletext.model.AttributeUtil;
import emo.chart.model.ChartSeriesData;
import emo.simpletext.view.CharAttrs;
import app.chart.view.ChartController;
import emo.commonkit.font.FontFileParseKit;
import emo.graphics.function.FunctionManager;
import emo.simpletext.control.StatusManager;
import app.editor.AttributeResolver;
import emo.chart.control.FormatBarState;
import emo.commonkit.number.TextUtil;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.SimpleTextView;

public class ChartCommage {
    public static int LIMIT = 3;
    /**
     * Shared scratch attribute object. getScaleFontIndex and setScaleFontIndex load a font into it
     * and overwrite its size, so a caller must take what it needs before the next such call. The
     * static block near the end replaces the instance created here.
     */
    public static TextAttribute2 fontAttr = new TextAttribute2();
    private static Rectangle temp = new Rectangle();
    /**
     * Number category left by the last getFormatValueForBar call that got past its mixed-format
     * check. setFormatStyle reads it right after that call as the fallback when a data-label item
     * has no format record of its own (record index -1).
     */
    private static int numberCategory;
    /**
     * Format string paired with numberCategory and set at the same points; null means the source
     * cell supplied no format.
     */
    private static String numberFormat;

    /**
     * Pairs by position with CFFIC and TRANSFORM_CMB_EN, which also hold ten entries, so an entry
     * added or moved here has to be added or moved in both of them as well.
     */
    public static final String[] LIST = {"无", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "兆"};//显示单位列表
    /**
     * Example: position 3 pairs LIST[3] with the factor 10000, and position 9 pairs LIST[9] with
     * 1e12.
     */
    public static final double[] CFFIC = {1, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000, 1000000000000d};//显示单位对应数值的系数
    /**
     * Six entries, which covers the 0 to 5 range of the values stored in TRANSFORM_CMB_EN.
     */
    public static final String[] LIST_EN = {"None", "Hundreds", "Throusands", "Millions", "Billions", "Trillions"};//显示单位英文列表
    /**
     * Example: LIST position 8 maps to LIST_EN[4], and positions 3 and 5 both map to LIST_EN[3].
     */
    public static final int[] TRANSFORM_CMB_EN = {0, 1, 2, 3, 5, 3, 5, 5, 4, 5};//LIST 中各项在 LIST_EN 中对应的索引

    private static Color handlerColor1 = new Color(212, 212, 212);
    private static Color handlerColor2 = new Color(185, 185, 185);
    /**
     * Outline colour of the square handles and of the frame in drawHandler and drawHandler_1, and
     * frame colour in drawHandler_2.
     */
    private static Color handlerColor3 = new Color(136, 136, 136);
    /**
     * Circle outline of the round handles drawn by drawHandler2 and drawHandler_2.
     */
    private static Color handlerColor4 = new Color(87, 124, 164);
    /**
     * Fill of the round handles; alpha 128 makes it half transparent, so the chart stays visible
     * under the handle.
     */
    private static Color handlerColor5 = new Color(157, 230, 230, 128);

    /**
     * Loaded once when the class initialises, through MainTool's context, so that context has to
     * exist before this class is first used. drawChartHandler moves this single drawable with
     * setBounds for each of the eight handles in turn.
     */
    static Drawable selectDrawable = MainTool.getContext().getResources().getDrawable(R.drawable.yozo_ui_icon_object_select_handle);

    /**
     * One style manager shared by all callers. It writes through whichever SharedAttrLib its last
     * setLib call named, so setFontIndex and doAction call setLib for the chart's book before
     * using it. The static block near the end creates it again.
     */
    private static STAttrStyleManager asm = (STAttrStyleManager) ClassFactory.newInstance("emo.simpletext.model.STAttrStyleManager", null, 19);

    /**
     * 以默认参数设置图表字号
     */
    public static void setFontIndex(VChart vc, float oldSize, int newSize) {
        // oldSize lands in the fSize slot and newSize in the fontAction slot, so newSize is the
        // action code that setESimpleAttributeSet switches on (code 2 is the one that writes
        // fSize). No font name, bold flag or colour is passed.
        setFontIndex(vc, null, oldSize, false, -1, null, newSize);
    }

    /**
     * 判断objs是否不在viewrect所对应的坐标系中,
     **/
    public static boolean isAreaOuter(ShapeObject[] objs, int width, int height, Rectangle nrect) {
        // Returns true only when nrect is given and the combined bounds of objs cross one of its
        // edges; null objs, null bounds or a null nrect give false.
        boolean flag = false;
        if (objs != null) {
            Rectangle2D bounds = GraphicsUtil.getBounds(objs);
            // GraphicsUtil.getBounds can yield null here, which counts as not outside.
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
            // Example: bounds x=5, w=20 against nrect x=0, w=20 give 5+20 > 0+20, so the result is
            // true even though the left edge lies inside.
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
        // Walks at most three levels: the array itself, the direct children of type-22 entries,
        // and the objects of type-21 entries together with the direct children of type-22 objects
        // inside them. The first type-3 object found shows the error once and ends the walk; a
        // null array gives false.
        if (obj != null) {
            //数组长度
            int outlen = obj.length;
            for (int j = 0; j < outlen; j++) {
                // Type 3 is the kind that triggers the message; the codes 22 and 21 only decide
                // where the search goes next.
                if (obj[j].getShapeType() == 3) {
                    AwManager.showErrorKey("w11127");
                    return true;
                } else if (obj[j].getShapeType() == 22) {
                    // Type-22 entries are searched through getDirectChild, while type-21 entries
                    // below use getObjects instead.
                    ShapeObject[] temps = obj[j].getDirectChild();
                    if (temps != null) {
                        for (ShapeObject tem : temps) {
                            if (tem.getShapeType() == 3) {
                                AwManager.showErrorKey("w11127");
                                return true;
                            }
                        }
                    }
                } else if (obj[j].getShapeType() == 21) {
                    ShapeObject[] temps = obj[j].getObjects();
                    if (temps != null) {
                        int len = temps.length;
                        for (int i = 0; i < len; i++) {
                            if (temps[i].getShapeType() == 3) {
                                AwManager.showErrorKey("w11127");
                                return true;
                            } else if (temps[i].getShapeType() == 22) {
                                ShapeObject[] temps1 = temps[i].getDirectChild();
                                if (temps1 != null) {
                                    for (ShapeObject temp : temps1) {
                                        if (temp.getShapeType() == 3) {
                                            AwManager.showErrorKey("w11127");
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
    private static void recaleBounds(ShapeObject[] objs, Rectangle2D oldBounds,
                                     Rectangle oldRect, Rectangle nRect) {
        // Expresses the old bounds as fractions of oldRect and maps those fractions onto nRect.
        // Example: oldRect (0,0,100,50) and bounds (10,5,20,10) give 0.1, 0.1, 0.2, 0.2; with
        // nRect (100,100,200,100) the shapes go to (120,110,40,20). oldRect needs non-zero width
        // and height, which the setBounds callers check first.
        double odx = (oldBounds.getX() - oldRect.x) / oldRect.width,
                ody = (oldBounds.getY() - oldRect.y) / oldRect.height,
                odw = oldBounds.getWidth() / oldRect.width,
                odh = oldBounds.getHeight() / oldRect.height;

        double ndx = odx * nRect.width + nRect.x,
                ndy = ody * nRect.height + nRect.y,
                ndw = odw * nRect.width,
                ndh = odh * nRect.height;
        // The shapes move as one group into the new rectangle, so their positions relative to each
        // other scale with it.
        GraphicsUtil.setShapesBounds(objs, new Rectangle2D.Double(ndx, ndy, ndw, ndh), true);
    }

    /**
     * 改变图表大小
     */
    public static final void setBounds(VChart chart, Rectangle old, Rectangle nRect) {
        // Exceptions are swallowed, so a failure here leaves the shapes where they were and shows
        // no message.
        try {
            // A zero area on either side would make recaleBounds divide by zero, so in that case
            // nothing moves.
            if (old.width * old.height == 0 || nRect.width * nRect.height == 0) {
                return;
            }
            // The shapes come from the chart's series sources; a chart without any is left alone.
            ShapeObject[] objs = ChartAttrUtil.getSeriesSources(chart.isheet, chart.chartIndex);
            if (objs != null) {
                recaleBounds(objs, GraphicsUtil.getBounds(objs), old,
                        nRect);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 删除图表
     */
    public static void delete(VChart chart) {
        // Passing true lets the undo edit be recorded whenever the chosen branch produces one.
        delete(chart, true);
    }

    /**
     * 获取当前活动的图表。
     */
    public static VChart getActiveVChart() {
        // Goes through getActiveVChart(false, false) to ChartUtils.getActiveChartWithOptions.
        return getActiveVChart(false);
    }

    /*
     * 选中图表的边缘的 handler 的绘制。
     */
    public static void drawChartHandler(Graphics g, VChart chart) {
        // Without a clip, the handle frame uses the chart's view width and height.
        drawChartHandler(g, chart, null);
    }

    public static String getObjectName(ShapeObject obj) {
        return obj.getName();
    }

    /**
     * 绘制图例项的符号
     */
    public static void drawLegendItemSymbol(Graphics g, int x, int y, int w, int h, int pindex, int myLegendIndex, int seriesIndex, VChart chart, boolean marginFlag, int colorType, int top, int left, int rce, int bottom, int chartId, boolean trend, int legendXth, int legendYth, int itemWidth, int symbolHeight, float rate, float rate1, boolean isRtl) {
        // Fills a legend symbol rectangle at (legendXth*rate, legendYth*rate1), sized
        // itemWidth*rate by symbolHeight*rate1, and then outlines it. The other overload below
        // ends by calling this one, and there top, left, rce and bottom carry border style, tint,
        // fill colour and pattern indexes, chartId carries the type, trend the marker flag and
        // isRtl the arc flag.
        Graphics2D painter = (Graphics2D) g;
        // Line kind of the legend format (key -155 in record 268435487); it picks the outline path
        // further down.
        int align = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435487, myLegendIndex, -155);

        int chartType = chart.getChartType();
        int subtype = chart.getChartSubType();

        // A real format index goes straight to AppUtil.fillShape; -1 means a paint has to be built
        // here from colorType.
        if (pindex != -1) {
            AppUtil.fillShape(chart.isheet, seriesIndex, pindex, g, legendXth * rate, legendYth * rate1, itemWidth * rate, symbolHeight * rate1, -1, marginFlag, colorType, trend, false, isRtl, top, left, rce, bottom, null);
        } else {
            Paint color;
            // colorType 1 gives the series colour and 2 the default colour, the default index
            // picks from the pattern tables, and any other value builds a paint through
            // BorderStyles.
            if (colorType == 1) {
                color = AppUtil.getSeriesColor(seriesIndex, top, left, rce, bottom);
            } else if (colorType == 2) {
                color = Color.DEFAULT_COLOR;
            } else if (colorType == SheetUtils.defaultIndex) {
                if (trend) {
                    // Trend symbols cycle over 19 entries. Example: seriesIndex 37 gives k=18 and
                    // the alternate colour, while seriesIndex 20 gives k=1 and a pattern built
                    // from TREND_INDEXES[1].
                    int k = seriesIndex % 19;
                    if (k == 0) {
                        color = Color.DEFAULT_COLOR;
                    } else if (k == 18) {
                        color = Color.ALTERNATE_COLOR;
                    } else {
                        color = PatternPaintFactory.createPatternPaint(ColorTable.TREND_INDEXES[k], Color.SHADE_COLOR, Color.DEFAULT_COLOR);
                    }
                } else {
                    // Series symbols use the same 19-step cycle with different ends: k=0 gives the
                    // alternate colour and k=1 the default colour. Example: seriesIndex 21 gives
                    // k=2 and a pattern from SERIES_INDEXES[2].
                    int k = seriesIndex % 19;
                    if (k == 0) {
                        color = Color.ALTERNATE_COLOR;
                    } else if (k == 1) {
                        color = Color.DEFAULT_COLOR;
                    } else {
                        color = PatternPaintFactory.createPatternPaint(ColorTable.SERIES_INDEXES[k], Color.SHADE_COLOR, Color.DEFAULT_COLOR);
                    }
                }
            } else {
                // Type 9 passes series 0 and top 0 to getTrendIndex, so each legend item of that
                // type gets the index series 0 would get for the same left, rce and bottom.
                if (chartType == 9) {
                    color = BorderStyles.getShapePaint(chartId, AppUtil.getTrendIndex(0, 0, left, rce, bottom), new Rectangle((int) (legendXth * rate), (int) (legendYth * rate1), (int) (itemWidth * rate), (int) (symbolHeight * rate1)), trend, chartType == 1);
                } else {
                    color = BorderStyles.getShapePaint(chartId, AppUtil.getTrendIndex(seriesIndex, top, left, rce, bottom), new Rectangle((int) (legendXth * rate), (int) (legendYth * rate1), (int) (itemWidth * rate), (int) (symbolHeight * rate1)), trend, chartType == 1);
                }
            }

            // Type 13 fills subtypes 0 and 2 and only outlines the other subtypes, then returns,
            // so it skips the border step below.
            if (chartType == 13) {
                if (subtype == 0 || subtype == 2) {
                    AppUtil.fillDefaultShape(seriesIndex, g, legendXth * rate, legendYth * rate1, itemWidth * rate, symbolHeight * rate1, -1, color, colorType);
                } else {
                    AppUtil.drawShapeOutline(true, g, legendXth * rate, legendYth * rate1, itemWidth * rate, symbolHeight * rate1, marginFlag, rate, colorType, color instanceof Color ? (Color) color : null, 1.0f, BorderStyles.getBorderStyle(chartId));
                }
                return;
            }
            AppUtil.fillDefaultShape(seriesIndex, g, legendXth * rate, legendYth * rate1, itemWidth * rate, symbolHeight * rate1, -1, color, colorType);
        }

        // align 1 draws no outline, align 0 or below draws the default outline, and align above 1
        // draws the styled border from the legend format record.
        if (align <= 1) {
            if (align != 1) {
                Color color;
                // With left and bottom both negative, the outline is drawn with a null colour.
                if (left < 0 && bottom < 0) {
                    color = null;
                } else {
                    // Without a positive chartId, or with no border colour found, the symbol keeps
                    // its fill and gets no outline.
                    if (chartId <= 0) {
                        return;
                    }
                    if (chartType == 9) {
                        color = BorderStyles.getShapeBorderColor(chartId, AppUtil.getTrendIndex(0, 0, left, rce, bottom), trend);
                    } else {
                        color = BorderStyles.getShapeBorderColor(chartId, AppUtil.getTrendIndex(seriesIndex, top, left, rce, bottom), trend);
                    }
                    if (color == null) {
                        return;
                    }
                }
                AppUtil.drawShapeOutline(true, g, legendXth * rate, legendYth * rate1, itemWidth * rate, symbolHeight * rate1, marginFlag, rate, colorType, color, BorderStyles.getBorderWidth(chartId), BorderStyles.getBorderStyle(chartId));
            }
        } else {
            // The second condition re-reads, with the same arguments, the value already held in
            // align, which is above 1 in this branch.
            if ((left < 0 && bottom < 0) || ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435487, myLegendIndex, -155) != 0) {
                double k = 1.0F;
                boolean scaled = AppUtil.isScaledLine(chart.isheet, myLegendIndex, false);
                if (scaled) {
                    painter.scale(k, k);
                    rate1 *= 1.0F;
                    rate *= 1.0F;
                }
                // drawBorder takes the line format from myLegendIndex with -1 as the series, so
                // the styled border comes from the legend's format record.
                AppUtil.drawBorder(true, chart.isheet, -1, myLegendIndex, g, legendXth * rate, legendYth * rate1, itemWidth * rate, symbolHeight * rate1, -1.0F, -1, null, -1, marginFlag, colorType, rate);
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
        // Relative values are fractions of the chart's initial size. Example: initial size 400x300
        // and an object at (40,30) sized 100x60 give x 0.1, y 0.1, right 0.35 and bottom 0.3.
        int initWidth = chart.getInitWidth();
        int initHeight = chart.getInitHeight();
        float x = obj.getX();
        float y = obj.getY();
        float width = obj.getWidth();
        float height = obj.getHeight();
        if (ShapeHelper.isDiagonalAngle(obj.getRotateAngle())) {
            //旋转后宽高互换，按中心点重新计算左上角
            float halfW = width / 2.0F;
            float halfH = height / 2.0F;
            // Example: x=40, y=30, w=100, h=60 become x=60, y=10, w=60, h=100, and the centre
            // (90,60) stays where it was.
            x = x + halfW - halfH;
            y = y + halfH - halfW;
            float tempw = height;
            height = width;
            width = tempw;
        }
        // This is float division: a zero initial width or height yields infinite or NaN fractions
        // instead of an exception.
        float fw = initWidth;
        obj.setRelativeX(x / fw);
        float fh = initHeight;
        obj.setRelativeY(y / fh);
        obj.setRelativeRight((x + width) / fw);
        obj.setRelativeBottom((y + height) / fh);
    }

	public static void delete(VChart chart, boolean ef) {
		// The book is read once because the protection check here and the undo record at the end
		// both need it.
		SpreadsheetBook book = chart.isheet.getParent().getBook();
		// a protected sheet only allows the delete when object editing is permitted
		if (book != null && book.getSheet() != null
				&& (book.getSheet().isProtected())
				&& ((book.getSheet().getProtectOption() & 0X2000) == 0)) {
			// Leaves before anything is changed, so no undo is recorded either.
			AwManager.showErrorKey("w11393");

			return;
		}
		SheetView activeTable = MainApp.getInstance().getActiveTable();
		// While the active table's book has its track-change flag set, nothing is deleted.
		if (activeTable != null
				&& ((SpreadsheetBook) activeTable.getPivotValue(23, null)).isTrackChangeFlag()) {
			return;
		}
		// While any of the three titles is being edited in place, the call returns without
		// changing anything.
		if ((chart.getTitle() != null && chart.getTitle().isEditing())
				|| (chart.getXTitle() != null && chart.getXTitle().isEditing())
				|| (chart.getYTitle() != null && chart.getYTitle().isEditing())) {
			return;
		}
		// The selected item picks which element is affected. Most branches take their undo edit
		// first and then clear flag bits, attribute values or objects in the chart's attribute
		// store, each addressed by a record code and an index.
		int item = chart.getSelectItem();

		UndoEdit2 undo = null;

		// Item 2 clears bit 3 of the chart-level flag word (key -197 under 196608) and removes the
		// objects under 458752 (0x70000) and 524288 (0x80000), the records setFontIndex uses for
		// selections 2 and 3.
		if (item == 2) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex,
							196608, -197), false, 3);
			ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 196608,
					-197, f);
			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
					458752, -1);
			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
					524288, -1);
			chart.disposeLegend();
		} else if (item == 38) {
			// Item 38 clears values 19, 27, 69 and 75 under 262144 and writes 1 to the row key
			// after each cleared value; items 40 and 39 below each do one half of this work.
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					262144, -1, -1, 19, true);
			ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 262144,
					19, -210, 1);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					262144, -1, -1, 27, true);
			ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 262144,
					27, -155, 1);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					262144, -1, -1, 69, true);
			ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 262144,
					69, -210, 1);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					262144, -1, -1, 75, true);
			ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 262144,
					75, -155, 1);
		} else if (item == 40) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					262144, -1, -1, 19, true);
			ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 262144,
					19, -210, 1);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					262144, -1, -1, 27, true);
			ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 262144,
					27, -155, 1);
		} else if (item == 39) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					262144, -1, -1, 69, true);
			ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 262144,
					69, -210, 1);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					262144, -1, -1, 75, true);
			ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 262144,
					75, -155, 1);
		} else if (item == 37) {
			// Item 37 does the same as item 38 with values 68 and 74.
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					262144, -1, -1, 68, true);
			ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 262144,
					68, -210, 1);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					262144, -1, -1, 74, true);
			ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex, 262144,
					74, -155, 1);
		} else if (item == 33) {
			// Item 33 clears bit 9 of the chart-level flag word.
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex,
							196608, -197), false, 9);
			ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 196608,
					-197, f);
		} else if (item == 34) {
			// Item 34 treats title index 9 the way item 7 treats index 0: dispose the title view,
			// remove its object under 786432 (0xC0000) and clear bit 0 of its -187 flags.
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			chart.disposeTitle();
			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
					786432, 9);
			int ret = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							786432, 9, -187), false, 0);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 786432,
					9, -187, ret);
		} else if (item == 35) {
			// Items 35 and 36 clear bits 1 and 6 of the -190 flags of axis record 4 under 131072
			// (0x20000); the pairs 11/31, 10/30, 46/48 and 45/47 do the same for axis records 0,
			// 1, 2 and 3.
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							131072, 4, -190), false, 1);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 131072,
					4, -190, f);
		} else if (item == 36) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							131072, 4, -190), false, 6);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 131072,
					4, -190, f);
		} else if (item == 3) {
			// Item 3 removes one legend entry, identified by the data index.
			VLegend lengend = chart.getLegend();
			// A legend that reports isOneSize shows an error and leaves with no change and no
			// undo.
			if (lengend.isOneSize()) {
				AwManager.showErrorKey("w10280");

				return;
			}

			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int flag = chart.getDataIndex();
			// Type 13 writes 1 to key 16225 of the legend entry under 524288 and removes no
			// object.
			if (chart.getChartType() == 13) {
				ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex,
						524288, flag, 16225, 1);
			} else {
				// The upper 16 bits hold a one-based series number; when present, the entry
				// addresses a point. Example: flag 0x00030002 gives entry 0x00020002 under 851968,
				// whose bit 0 of -172 is cleared.
				int index = (flag >> 16);
				if (index > 0) {
					int entry = ((index - 1) << 16) + (flag & 0XFFFF);
					int f = ChartAttrUtil.setBitFlag(
							ChartAttrUtil.readIntAttrStored(chart.isheet,
									chart.chartIndex, 851968, entry, -172),
							false, 0);
					ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex,
							851968, entry, -172, f);
				} else {
					// Without a series part, canDo picks between writing 0 to key -459 of a
					// point-level entry under 327680 and writing 0 to key -181 of the series entry
					// under 655360.
					int rs[] = ChartDataUtils.getSeriesIndices(chart.isheet,
							chart.chartIndex, false);
					boolean canDo = false;
					int entry = 0;
					if (rs != null) {
						// With one series, canDo holds when isSingleSeries says so or the chart
						// type is 3 or 6; entry packs that series index above the legend index.
						// Example: rs[0]=2 and flag=4 give 0x00020004.
						if (rs.length == 1) {

							int rcRange = ChartDataUtils.findSeriesKindIndex(
									chart.isheet, chart.chartIndex, rs[0]);
							int rb = (rcRange >> 16) & 0XFFFF;
							int re = rcRange & 0XFFFF;
							if (isSingleSeries(chart, rs, rb, re)
									|| chart.getChartType() == 3
									|| chart.getChartType() == 6) {
								canDo = true;
								entry = (rs[0] << 16) + flag;
							}
						} else {
							// With several series, canDo needs exactly one visible series and type
							// 3 or 6.
							int f = ChartAttrUtil.countVisibleSeries(chart.isheet,
									chart.chartIndex);
							if (f == 1
									&& (chart.getChartType() == 3 || chart
											.getChartType() == 6)) {
								canDo = true;
								entry = (rs[0] << 16) + flag;
							}
						}
					}
					if (!canDo) {
						ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex,
								655360, flag, -181, 0);
					} else {
						ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex,
								327680, entry, -459, 0);
					}
				}
				// Both series-level outcomes also remove the legend entry object for flag.
				ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
						524288, flag);
			}
		} else if (item == 7) {
			// Item 7 works on the chart title, index 0 under 786432.
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			chart.disposeTitle();
			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
					786432, 0);
			int ret = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							786432, 0, -187), false, 0);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 786432,
					0, -187, ret);
		} else if (item == 9) {
			// Items 9, 8 and 23 remove title objects 1, 2 and 4; the first two also dispose their
			// title views, item 23 only removes the object.
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			chart.disposeXTitle();
			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
					786432, 1);
		} else if (item == 8) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			chart.disposeYTitle();
			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
					786432, 2);
		} else if (item == 23) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
					786432, 4);
		} else if (item == 16) {
			// Items 16, 25, 24 and 15 dispose a scale title view and clear bit 6 of key -140 (row
			// 29) for axis records 1, 3, 2 and 0.
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			chart.disposeYScaleTitle();
			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex,
							131072, 1, 29, -140), false, 6);
			ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex,
					131072, 1, 29, -140, f);
		} else if (item == 25) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			chart.disposeSubYScaleTitle();
			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex,
							131072, 3, 29, -140), false, 6);
			ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex,
					131072, 3, 29, -140, f);
		} else if (item == 24) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			chart.disposeSubXScaleTitle();
			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex,
							131072, 2, 29, -140), false, 6);
			ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex,
					131072, 2, 29, -140, f);
		} else if (item == 15) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			chart.disposeXScaleTitle();

			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex,
							131072, 0, 29, -140), false, 6);

			ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex,
					131072, 0, 29, -140, f);
		} else if (item == 6) {
			// Item 6 writes 0 to row 58 for type-7 charts and otherwise clears bit 4 of the
			// chart-level flags; item 20 below follows the same split on whether the secondary X
			// axis is absent or radar, using row 59 and bit 6.
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			if (chart.getChartType() == 7) {
				ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex,
						196608, 58, -460, 0);
			} else {
				int ret = ChartAttrUtil.setBitFlag(
						ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex,
								196608, -197), false, 4);
				ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex,
						196608, -197, ret);
			}
		} else if (item == 5) {
			// Item 5 clears bit 5 of the chart-level flags, and item 19 below clears bit 7.
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int ret = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex,
							196608, -197), false, 5);
			ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 196608,
					-197, ret);
		} else if (item == 20) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			if (chart.getChartArea().getXAxes(1) == null
					|| chart.getChartArea().getXAxes(1).isRadar()) {
				ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex,
						196608, 59, -460, 0);
			} else {
				int ret = ChartAttrUtil.setBitFlag(
						ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex,
								196608, -197), false, 6);
				ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex,
						196608, -197, ret);
			}
		} else if (item == 19) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int ret = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex,
							196608, -197), false, 7);
			ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 196608,
					-197, ret);
		} else if (item == 1) {
			// Item 1 resets either the 3D keys 66/72 or the 2D keys 19/27, depending on whether
			// the area is drawn in 3D.
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			boolean isDraw3D = chart.getChartArea().isDraw3D();
			if (isDraw3D) {
				ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
						262144, -1, -1, 66, true);
				ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex,
						262144, 66, -210, 1);
				ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
						262144, -1, -1, 72, true);
				ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex,
						262144, 72, -155, 1);
			} else {
				ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
						262144, -1, -1, 19, true);
				ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex,
						262144, 19, -210, 1);
				ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
						262144, -1, -1, 27, true);
				ChartAttrUtil.setIntAttrRow(chart.isheet, chart.chartIndex,
						262144, 27, -155, 1);
			}
		} else if (item == 12) {
			// Item 12 clears bit 2 and removes the objects under 393216 (0x60000), the record
			// setFontIndex uses for selection 12.
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int ret = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex,
							196608, -197), false, 2);
			ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 196608,
					-197, ret);
			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
					393216, -1);
		} else if (item == 13 || item == 4) {
			// For item 4 these checks mirror the canDo test of item 3; when they hold, the method
			// returns before taking an undo, before the selection reset and before the repaint at
			// the end.
			if (item == 4) {
				int rs[] = ChartDataUtils.getSeriesIndices(chart.isheet,
						chart.chartIndex, false);
				if (rs != null) {
					if (rs.length == 1) {
						int rcRange = ChartDataUtils.findSeriesKindIndex(chart.isheet,
								chart.chartIndex, rs[0]);
						if (isSingleSeries(chart, rs, (rcRange >> 16) & 0XFFFF,
								rcRange & 0XFFFF)
								|| chart.getChartType() == 3
								|| chart.getChartType() == 6) {
							return;
						}
					} else if (ChartAttrUtil.countVisibleSeries(chart.isheet,
							chart.chartIndex) == 1
							&& (chart.getChartType() == 3
									|| chart.getChartType() == 6)) {
						return;
					}
				}
			}
			int dataIndex = chart.getDataIndex();
			int kind = ChartDataUtils.findSeriesKindIndex(chart.isheet,
					chart.chartIndex, dataIndex);
			// kind keeps only the upper 16 bits of the series kind value.
			kind = (kind >> 16) & 0XFFFF;

			int t = ChartAttrUtil.countVisibleSeries(chart.isheet,
					chart.chartIndex);

			// Type 9 refuses item 13, and item 4 unless it addresses a point, with a message
			// chosen by subtype 0 to 3 (other subtypes show none). No undo is taken, but the
			// refresh at the end still runs.
			if (chart.getChartType() == 9
					&& (item != 4 || (dataIndex >> 16) <= 0)) {
				int subType = chart.getChartSubType();
				if (subType == 0) {
					AwManager.showErrorKey("c10232");
				} else if (subType == 1) {
					AwManager.showErrorKey("c10663");
				} else if (subType == 2) {
					AwManager.showErrorKey("c10233");
				} else if (subType == 3) {
					AwManager.showErrorKey("c10664");
				}
			} else if (!(item == 4)
					|| !((kind == 3) || (kind == 6))
					|| (t > 1)) {
				// Deletes unless item 4 targets a kind 3 or 6 series with at most one visible
				// series. This undo edit is requested with true, as in items 14 and 0, which also
				// rebuild series data.
				undo = EmoFormatHandler.getChartUndoEdit(
						chart, true);
				int dataIndex2 = chart.getDataIndex();
				// A point addressed by item 4: example dataIndex2 0x00020005 removes 851968 entry
				// 0x00010005 and legend entry 0x00020005.
				if ((item == 4) && ((dataIndex2 >> 16) > 0)) {
					int seriesIndex = dataIndex2 >> 16;
					ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
							851968,
							((seriesIndex - 1) << 16) + (dataIndex2 & 0XFFFF));
					ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
							524288, dataIndex2);
				} else {
					// Item 13 turns the data index into a zero-based series index, e.g. 0x00030000
					// becomes 2; item 4 keeps its value, whose series part is zero on this path.
					if (item == 13) {
						dataIndex2 = (dataIndex2 >> 16) - 1;
					}
					int flag = ChartAttrUtil.readIntAttrStored(chart.isheet,
							chart.chartIndex, 786432, 0, -187);
					// When the series removed is the last visible one in a type-3 or row-based
					// chart whose title bit 0 is set, the chart title goes too; Integer.MAX_VALUE
					// is excluded before the bit test.
					if (((chart.getChartType() == 3) || (chart.chartIsRow()))
							&& (flag != Integer.MAX_VALUE)
							&& (ChartAttrUtil.isBitSet(flag, 0))
							&& (ChartAttrUtil.countVisibleSeries(chart.isheet,
									chart.chartIndex) == 1)) {
						chart.disposeTitle();
						ChartDataUtils.removeObject(chart.isheet,
								chart.chartIndex, 786432, 0);
					}
					// Label flags are reset before refreshChartModel rebuilds the model for that
					// series.
					EmoFormatHandler.setSeriesDataLableFlag(chart.isheet,
							chart.chartIndex, dataIndex2, 0, 0);
					SeriesRangeBuilder.refreshChartModel(chart.isheet, chart.chartIndex,
							dataIndex2);
				}
				// Both deletion paths mark the data for refresh and rebuild the chart ranges.
				ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
				SeriesRangeBuilder.refreshChartRanges(chart);
			}
		} else if (item == 14) {
			// Item 14 removes a series like item 13, but without the type-9 check and without
			// resetting label flags.
			undo = EmoFormatHandler.getChartUndoEdit(chart, true);

			int index = (chart.getDataIndex() >> 16) - 1;
			int f = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
					786432, 0, -187);
			if (((chart.getChartType() == 3) || (chart.chartIsRow()))
					&& (f != Integer.MAX_VALUE)
					&& (ChartAttrUtil.isBitSet(f, 0))
					&& (ChartAttrUtil.countVisibleSeries(chart.isheet,
							chart.chartIndex) == 1)) {
				chart.disposeTitle();
				ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
						786432, 0);
			}

			SeriesRangeBuilder.refreshChartModel(chart.isheet, chart.chartIndex, index);
			ChartAttrUtil.setNeedsDataRefresh(chart.isheet, chart.chartIndex, true);
			SeriesRangeBuilder.refreshChartRanges(chart);
		} else if (item == 21) {
			// Item 21 removes the point before the one named in the data index. Example:
			// 0x00020003 removes 851968 entry 0x00010002 and 524288 entry 0x00020002.
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int dataIndex = chart.getDataIndex();
			int pointIndex = dataIndex & 0XFFFF;
			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 851968,
					(((dataIndex >> 16) - 1) << 16) + (pointIndex - 1));
			ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 524288,
					(dataIndex & ~0XFFFF) + pointIndex - 1);
		} else if (item == 10) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							131072, 1, -190), false, 1);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 131072,
					1, -190, f);
		} else if (item == 30) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							131072, 1, -190), false, 6);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 131072,
					1, -190, f);
		} else if (item == 11) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							131072, 0, -190), false, 1);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 131072,
					0, -190, f);
		} else if (item == 31) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							131072, 0, -190), false, 6);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 131072,
					0, -190, f);
		} else if (item == 45) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							131072, 3, -190), false, 1);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 131072,
					3, -190, f);
		} else if (item == 47) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							131072, 3, -190), false, 6);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 131072,
					3, -190, f);
		} else if (item == 46) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							131072, 2, -190), false, 1);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 131072,
					2, -190, f);
		} else if (item == 48) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int f = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							131072, 2, -190), false, 6);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 131072,
					2, -190, f);
		} else if (item == 41) {
			// Items 41, 44 and 26/27 clear keys -121, -122 and -120 under 196608, passing the
			// negated data index.
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					196608, -1, -chart.getDataIndex(), -121, true);
		} else if (item == 44) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					196608, -1, -chart.getDataIndex(), -122, true);
		} else if (item == 0) {
			// these two values survive the reset and are written back below
			int firstSaved = ChartAttrUtil.readIntSimple(chart.isheet,
					chart.chartIndex, 196608, 16197);
			int secondSaved = ChartAttrUtil.readIntSimple(chart.isheet,
					chart.chartIndex, 196608, 16198);
			// Item 0 acts on the whole chart. A sheet chart is reset instead of removed: bits 1
			// and 8 of the flag word and the values behind keys 16209, 16630, 16629 and 16432 are
			// read, every 196608 object is removed, and those values are written back.
			if (chart.isSheetChart()) {
				int options = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet,
						chart.chartIndex, 196608, -197);
				boolean bit1Set = (options >> 1 & 1) == 1;
				boolean bit8Set = (options >> 8 & 1) == 1;
				int savedOption = ChartAttrUtil.readIntSimple(chart.isheet,
						chart.chartIndex, 196608, 16209);
				int savedWidth = ChartAttrUtil.getChartAttr16630(chart.isheet,
						chart.chartIndex);
				int savedHeight = ChartAttrUtil.getChartAttr16629(chart.isheet,
						chart.chartIndex);
				int savedAreaOption = ChartAttrUtil.getLabelFlag(chart.isheet,
						chart.chartIndex);
				// The undo edit is taken after the reads and before removeObject.
				undo = EmoFormatHandler.getChartUndoEdit(chart, true);
				ChartDataUtils.removeObject(chart.isheet, chart.chartIndex,
						196608, -1);
				ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex,
						196608, 16209, savedOption);
				ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex,
						196608, 16630, savedWidth);
				ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex,
						196608, 16629, savedHeight);
				ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex,
						196608, 16432, savedAreaOption);
				// Puts bits 1 and 8 back to their saved states on the flag word that remains after
				// the reset.
				int ret = ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(
						ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex,
								196608, -197), bit1Set, 1), bit8Set, 8);
				ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex,
						196608, -197, ret);
				int styleIndex = ChartStyleHelper.getStyleIndex(chart);
				// A negative style index skips reapplying a style to the reset chart.
				if (styleIndex >= 0) {
					ChartStyleHelper.applyStyle(chart.isheet,
							chart.chartIndex, styleIndex);
				}
			} else {
				// A chart that is not a sheet chart gets a DelChartUndo built from the main sheet,
				// the current selection and the table's GraphicsMediator (pivot value 21).
				undo = new DelChartUndo(
						(Worksheet) chart.isheet.getMainSheet(),
						EmoFormatHandler.getSelectObject(), 0,
						(GraphicsMediator) activeTable.getPivotValue(21, null));
			}
			// Keys 16197 and 16198 are written back on both the sheet-chart and the embedded path.
			ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608,
					16197, firstSaved);
			ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608,
					16198, secondSaved);
		} else if (item == 17) {
			// Item 17 removes a series' data labels; in a type-3 chart with one visible series the
			// chart-level key 31 is cleared too.
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int dataIndex = chart.getDataIndex();
			int i = ChartAttrUtil.countVisibleSeries(chart.isheet,
					chart.chartIndex);
			if ((chart.getChartType() == 3) && (i == 1)) {
				ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
						196608, -1, -1, 31, true);
			}

			int index = (dataIndex >> 16) - 1;
			EmoFormatHandler.setSeriesDataLableFlag(chart.isheet,
					chart.chartIndex, index, 0, 0);
			EmoFormatHandler.delSeriesDate(chart.isheet,
					chart.chartIndex, index, false);
		} else if (item == 18) {
			// Item 18 clears nine label attributes of one point. Example: dataIndex 0x00010001
			// gives data 0, the first point of the first series.
			undo = EmoFormatHandler.getChartUndoEdit(chart);

			int dataIndex = chart.getDataIndex();
			int data = (((dataIndex >> 16) - 1) << 16)
					+ ((dataIndex & 0XFFFF) - 1);

			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					327680, data, -1, 31, true);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					327680, data, -1, 32765, false);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					327680, data, -1, 69, true);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					327680, data, -1, 75, true);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					327680, data, -1, -173, true);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					327680, data, -1, -177, true);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					327680, data, -1, 10, true);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					327680, data, -1, 25, true);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					327680, data, -1, 26, true);

			EmoFormatHandler.setPointDataLabelFlag(chart.isheet,
					chart.chartIndex, data, 0);
		} else if ((item == 26) || (item == 27)) {
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					196608, -1, -chart.getDataIndex(), -120, true);
		} else if (item == 32) {
			// Item 32 clears bits 4, 5 and 6 of the -172 flags of one 851968 entry and then ten of
			// its attribute values.
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int dataIndex = chart.getDataIndex();
			int index = ((((dataIndex >> 16) - 1) << 16) + ((dataIndex & 0XFFFF) - 1));
			int flag = ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							851968, index, -172), false, 4), false, 5),
					false, 6);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 851968,
					index, -172, flag);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					851968, index, -1, 32763, false);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					851968, index, -1, 16232, false);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					851968, index, -1, 16233, false);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					851968, index, -1, 16230, false);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					851968, index, -1, 16231, false);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					851968, index, -1, 10, true);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					851968, index, -1, 68, true);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					851968, index, -1, 74, true);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					851968, index, -1, 26, true);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					851968, index, -1, 25, true);
			ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex,
					851968, index, -1, -164, true);
		} else {
			// Other items take no undo edit, yet the refresh below still runs.
			undo = null;
		}
		// Every path that reaches this point resets the selection to the whole chart (item 0, data
		// index 0) before the layout, recalc and repaint.
		chart.setSelectedItem(0);
		chart.setDataIndex(0);
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex,
				true);
		chart.dataChange();
		chart.setNeedLayout(true);
		chart.setNeedRefreshData(true);
		chart.recalc();
		chart.setRecalc(false);
		chart.isheet.getParent().mustSave();
		chart.repaint();
		// Recorded only when a branch produced an undo edit and ef is true. A chart inside a
		// SheetView that is not a sheet chart uses its own undo manager; other charts record
		// through UndoHelper with the book's name and selection ID.
		if ((undo != null) && ef) {
			if ((chart.getParent() instanceof SheetView)
					&& !chart.isSheetChart()) {
				ApplicationUtil
						.fireUndo(
								chart.getUndoManager(),
								undo,
								ChartWizardConstantsObj.CHART_FORMAT_UNDO[6]);
			} else {
				UndoHelper.recordChartEditWithFlag(undo,
						ChartWizardConstantsObj.CHART_FORMAT_UNDO[6],
						book.getBookName(), book.getSelectID(), true, true,
						true);
			}
		}
	}

    /**
     * Draws eight selection handles on the chart border. It draws nothing when the solid object is
     * size-locked (its handles resize it) or not selected. A null solid object still gets handles.
     */
    public static void drawChartHandler(Graphics g, VChart chart, Shape clip) {
        // getSolidObject is cast to SolidObject, so it has to be one or null.
        SolidObject obj = (SolidObject) chart.getApplicatinChart().getSolidObject();
        if (obj != null) {
            if (obj.isLockSize() || !obj.isSelected()) {
                return;
            }
        }
        // The handle size is the drawable's intrinsic size.
        int rep_w = selectDrawable.getIntrinsicWidth();
        int rop_h = selectDrawable.getIntrinsicHeight();

        // The handle frame sits inside the chart border. Example: a border of 4 gives left=2 and
        // shrinks width and height by 4.
        int border = (int) ChartIndexUtil.scaleValue(AppUtil.getLineWidth(chart.isheet, -1, chart.getShareLineStyleIndex()), chart.getWidthScale());

        // With a clip, the frame takes the clip's size; the clip origin is added to each handle
        // position later.
        int width = (clip != null ? clip.getBounds().width : chart.getViewWidth()) - border;
        int height = (clip != null ? clip.getBounds().height : chart.getViewHeight()) - border;
        int left = border / 2;

        // Mid-edge positions use integer division, e.g. width 201 puts the middle handle at 100.
        int widthSize = width / 2;
        int heightSize = height / 2;

        // Saves the clip so the restore at the end undoes both the clip change and this method's
        // clipRect.
        Shape saveClip = (Shape) com.android.java.awt.GraphicsUtil.save(g);

        g.translate(left, left);
        // Grows the saved clip by half a handle plus 2 pixels on each side so edge handles are not
        // cut off. Example: rep_w 20 moves x left by 12 and widens it by 24.
        Rectangle rect = saveClip.getBounds();
        rect.x -= rep_w / 2 + 2;
        rect.y -= rop_h / 2 + 2;
        rect.width = rect.width + (rep_w / 2 + 2) * 2;
        rect.height = rect.height + (rop_h / 2 + 2) * 2;

        // A chart with no parent shifts the clip by 10 along each axis where the shifted start
        // stays positive.
        if (chart.getParent() == null) {
            if (rect.y + 10 > 0) {
                rect.y += 10;
            }
            if (rect.x + 10 > 0) {
                rect.x += 10;
            }
        }
        // For app type 1 in a sheet, a clip whose top lies in this range moves down 10 and loses
        // 10 of its height.
        if (chart.isheet.getParent() != null && MainApp.getInstance().getAppType() == 1) {
            if (rect.y > 0 && rect.y < chart.getHeight() - rect.height + 10) {
                rect.y += 10;
                rect.height -= 10;
            }
        }
        // With a solid object, the clip origin falls back to the saved clip's origin when the
        // object sits at 0 or the saved origin is positive; a saved origin beyond the frame
        // collapses that side to zero, which clips the handles away.
        if (obj != null) {
            Rectangle2D.Float rect2 = obj.getRectBounds();
            Rectangle oldRect = saveClip.getBounds();
            if (rect2.x == 0f)
                rect.x = oldRect.x;
            if (rect2.y == 0f)
                rect.y = oldRect.y;
            if (oldRect.x > 0) {
                rect.x = oldRect.x;
            }
            if (oldRect.y > 0) {
                rect.y = oldRect.y;
            }
            if (oldRect.x >= width)
                rect.width = 0;
            if (oldRect.y >= height)
                rect.height = 0;
        }

        com.android.java.awt.GraphicsUtil.clipRect(g, rect.x, rect.y, rect.width, rect.height);

        // the eight handle positions: corners and edge midpoints
        Point[] startPoints = {
                new Point(0, 0),
                new Point(widthSize, 0),
                new Point(width, 0),
                new Point(width, heightSize),
                new Point(width, height),
                new Point(widthSize, height),
                new Point(0, height),
                new Point(0, heightSize),
        };
        // Handles are drawn only on a GraphicsContext, which exposes the Android canvas; other
        // Graphics objects still get the translate and the clip restore.
        if (g instanceof GraphicsContext) {
            Canvas canvas = ((GraphicsContext) g).getCanvas();
            for (int i = 0; i < startPoints.length; i++) {
                if (clip != null) {
                    // Drawable.setBounds takes left, top, right, bottom, so each handle is centred
                    // on its point, shifted by the clip origin when a clip was given.
                    selectDrawable.setBounds(startPoints[i].x - rep_w / 2 + clip.getBounds().x,
                            startPoints[i].y - rop_h / 2 + clip.getBounds().y,
                            startPoints[i].x + rep_w / 2 + clip.getBounds().x,
                            startPoints[i].y + rop_h / 2 + clip.getBounds().y);
                } else {
                    selectDrawable.setBounds(startPoints[i].x - rep_w / 2,
                            startPoints[i].y - rop_h / 2,
                            startPoints[i].x + rep_w / 2,
                            startPoints[i].y + rop_h / 2);
                }
                selectDrawable.draw(canvas);
            }
        }
        // The translate is undone before the clip restore, reversing the order of the setup.
        g.translate(-left, -left);
        com.android.java.awt.GraphicsUtil.restore(g, saveClip);
    }

    /**
     * Picks the fill, line and marker formats of one legend item from series and point records and
     * draws it as a bubble, as a line with a marker, or through the fill-based overload above. end
     * names the series or point, greater with a series part in end selects the 851968 path, and
     * scaleX/scaleY map item coordinates to the device.
     */
    public static void drawLegendItemSymbol(Graphics attrDefaults,
                                            VChart vChart, int x, int y,
                                            int width, int height,
                                            int end, boolean greater, boolean isNotCompound,
                                            boolean aa,
                                            int z, int border_style, int border_tint,
                                            int fillColorIdx,
                                            int fillPatternIdx, int type,
                                            int left, int top,
                                            int item_width, int item_height,
                                            float scaleX, float scaleY) {
        int chartType = vChart.getChartType();
        int subType = vChart.getChartSubType();
        // Series entry key 16243 can carry a type override; -1 means the chart's own type and
        // subtype apply. Example: 0x00040002 gives type 4 and subtype 2.
        int attrIndex = ChartAttrUtil.readIntOthers(vChart.isheet, vChart.chartIndex, 655360, end, 16243);
        // a series may carry its own chart type (upper 16 bits) and subtype (lower 16 bits)
        int vct = attrIndex == -1 ? chartType : attrIndex >> 16;
        if (attrIndex != -1) {
            subType = attrIndex & 0xffff;
        }

        // With greater set and a series part in end, the item is drawn as a horizontal line from
        // the 851968 record of that zero-based series and point, and the method returns.
        if (greater && end >> 16 > 0) {
            int seriesIndex = (end >> 16) - 1;
            int formatIdx = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 851968, (seriesIndex << 16) + (end & 0xffff), 76);
            // A line kind below 1 draws the default line across the middle of the symbol box;
            // otherwise drawSeriesLine uses the stored line format.
            if (ChartAttrUtil.readIntAttrChecked(vChart.isheet, 268435487, formatIdx, -155) < 1) {
                int Y = y + height / 2;
                AppUtil.drawDefaultLine(seriesIndex, attrDefaults, x, Y, x + width - 1, Y, z, border_style, border_tint, fillColorIdx, fillPatternIdx, type, scaleX, vct);
            } else {
                Graphics2D painter = (Graphics2D) attrDefaults;
                boolean needScale = false;
                float scale = 1f;

                // With aa set and Theme.osType not 1, scale is 72/dpi; e.g. dpi 96 gives 0.75, so
                // the painter is scaled by 4/3 and coordinates by 0.75, which leaves positions
                // unchanged in device space.
                if (aa && Theme.osType != 1) {
                    scale = 72f / TextControl.dpi[0];
                    needScale = true;
                }

                // isScaledLine has the final say, starting from the value computed above.
                needScale = AppUtil.isScaledLine(vChart.isheet, formatIdx, needScale);
                if (needScale) {
                    painter.scale(1f / scale, 1f / scale);
                    scaleX *= scale;
                    scaleY *= scale;
                }
                AppUtil.drawSeriesLine(true, vChart.isheet, -2, formatIdx, attrDefaults,
                        (int) (left * scaleX),
                        (int) ((top + item_height / 2) * scaleY),
                        (int) ((left + item_width - 1) * scaleX),
                        (int) ((top + item_height / 2) * scaleY),
                        -1.0F, -1, null, -1, aa, z, -1, -1, -1, -1, scaleX);
                // Undoes the scale so the caller's Graphics comes back with its original
                // transform.
                if (needScale) {
                    painter.scale(scale, scale);
                }
            }
            return;
        }
        // Series-level defaults for entry end: 66 is the fill format, 72 the line format and 30
        // the marker format.
        int formatIdx = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 655360, end, 66);
        int line2DIndex = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 655360, end, 72);
        int markerFormatIndex = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 655360, end, 30);
        // l is the fill kind (key -210) and lineShape_index the line kind (key -155). As the
        // branches below use them, a value below 1 means default drawing, 1 means nothing and
        // above 1 means the stored format.
        int l = ChartAttrUtil.readIntAttrChecked(vChart.isheet, 268435479, formatIdx, -210);
        int lineShape_index = ChartAttrUtil.readIntAttrChecked(vChart.isheet, 268435487, line2DIndex, -155);
        // Type 4 subtype 0 with no line kind is treated as kind 1, which suppresses the default
        // line.
        if (lineShape_index == -1 && vct == 4 && subType == 0) {
            lineShape_index = 1;
        }
        // With one visible series, for types 3 and 6 or when group 0 holds one series and
        // isNotCompound is set, the first series of group 0 supplies the formats, overridden by
        // its point values at (ids[0] << 16) + end.
        if (ChartAttrUtil.countVisibleSeries(vChart.isheet, vChart.chartIndex) == 1) {
            int[] ids = ChartDataUtils.getSeriesIndicesOfGroup(vChart.isheet, vChart.chartIndex, 0);
            if (vct == 3 || vct == 6 || ids != null && ids.length == 1 && isNotCompound) {
                formatIdx = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 655360, ids[0], 66);
                line2DIndex = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 655360, ids[0], 72);
                int fillType_index = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex,
                        327680, (ids[0] << 16) + end, 68);
                if (fillType_index != -1) {
                    formatIdx = fillType_index;
                }

                int line_index = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 327680, (ids[0] << 16) + end, 74);
                if (line_index != -1) {
                    line2DIndex = line_index;
                }
                l = ChartAttrUtil.readIntAttrChecked(vChart.isheet, 268435479, formatIdx, -210);
                lineShape_index = ChartAttrUtil.readIntAttrChecked(vChart.isheet, 268435487, line2DIndex, -155);
                if (lineShape_index == -1 && vct == 4 && subType == 0) {
                    lineShape_index = 1;
                }

                markerFormatIndex = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 655360, ids[0], 30);
                int marker_index = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 327680, (ids[0] << 16) + end, 30);
                if (marker_index != -1) {
                    markerFormatIndex = marker_index;
                }
                // end becomes that series index except for type 6 or a reversed axis.
                if (vct != 6 && !ChartDataUtils.isReversedAxis(vChart.isheet, vChart.chartIndex, true, vct)) {
                    end = ids[0];
                }
            }

            // Still within the one-visible-series case, outside the greater path and for types
            // other than 3 and 6, end packs series and point: series reads use end >> 16 and point
            // reads use end itself.
            if (!greater && (vct != 3 && vct != 6)) {
                formatIdx = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 655360, end >> 16, 66);
                line2DIndex = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 655360, end >> 16, 72);
                int fillType_index = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex,
                        327680, end, 68);
                if (fillType_index != -1) {
                    formatIdx = fillType_index;
                }

                int line_index = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 327680, end, 74);
                if (line_index != -1) {
                    line2DIndex = line_index;
                }

                l = ChartAttrUtil.readIntAttrChecked(vChart.isheet, 268435479, formatIdx, -210);
                lineShape_index = ChartAttrUtil.readIntAttrChecked(vChart.isheet, 268435487, line2DIndex, -155);
                if (lineShape_index == -1 && vct == 4 && subType == 0) {
                    lineShape_index = 1;
                }

                markerFormatIndex = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 655360, end >> 16, 30);
                int marker_index = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 327680, end, 30);
                if (marker_index != -1) {
                    markerFormatIndex = marker_index;
                }
            }
        } else if (vct == 3 || vct == 6) {
            // Several visible series in a type 3 or 6 chart: point overrides come from entry end
            // << 16, and end is then reset to 0.
            int fillType_index = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex,
                    327680, end << 16, 68);
            if (fillType_index != -1) {
                formatIdx = fillType_index;
            }
            int line_index = ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 327680, end << 16, 74);
            if (line_index != -1) {
                line2DIndex = line_index;
            }

            end = 0;
        }
        // Example: greater false, type 4 and end 0x00020001 give indexI 2.
        int indexI = !greater && (vct != 3 && vct != 6) ? end >> 16 : end;

        int drawType;
        // Type 2 subtype 6 is drawn as type 0.
        if (vct == 2 && subType == 6) {
            drawType = 0;
        } else {
            drawType = vct;
        }
        boolean originalDrawMarker;
        boolean resetArcPath;
        if (drawType != 2 && drawType != 4 && drawType != 7) {
            // Type 8 draws a full circle: the fill kind picks default or stored fill, and the line
            // kind picks the default outline, the stored border or none.
            if (drawType == 8) {
                com.android.java.awt.geom.Arc2D.Double arcRect = new com.android.java.awt.geom.Arc2D.Double(x, y, width, height, 0.0, 360.0, 1);
                if (l < 1) {
                    AppUtil.fillDefaultBubble(indexI, attrDefaults, arcRect, z, border_style, border_tint, fillColorIdx, fillPatternIdx, type, aa);
                } else if (l > 1) {
                    AppUtil.fillBubble(vChart.isheet, indexI, formatIdx, attrDefaults, arcRect,
                            null, null, -1,
                            aa, z, border_style, border_tint, fillColorIdx, fillPatternIdx);
                }
                if (lineShape_index < 1) {
                    // With negative tint and pattern, the default outline is drawn and the method
                    // ends; a non-negative pattern draws a filled arc using the BorderStyles paint
                    // and colour.
                    if (border_tint < 0 && fillPatternIdx < 0) {
                        ChartIndexUtil.drawArcOutline(attrDefaults, arcRect, scaleX, z);
                        return;
                    }
                    if (fillPatternIdx >= 0) {
                        ChartIndexUtil.drawArcFill(attrDefaults, arcRect, scaleX, z, type, BorderStyles.getFillPaint(type, AppUtil.getTrendIndex(indexI, border_style, border_tint, fillColorIdx, fillPatternIdx)), BorderStyles.getBorderColor(type, AppUtil.getTrendIndex(indexI, border_style, border_tint, fillColorIdx, fillPatternIdx)), BorderStyles.getBorderStyle(type));
                    }

                } else if (lineShape_index > 1) {
                    AppUtil.drawBubbleBorder(vChart.isheet, line2DIndex, attrDefaults, arcRect, aa, z, scaleX);
                }
                return;
            }

            // These two flags reach the other overload in its trend and isRtl parameters.
            originalDrawMarker = ChartDataUtils.isCompatibleChartType(vct, subType);
            resetArcPath = vct == 10 || vct == 11;

        } else {
            // Types 2, 4 and 7 draw a line and a marker here, except type 7 subtype 2, which goes
            // to the fill-based overload.
            if (vct != 7 || subType != 2) {
                int adjustedShowMarker;
                // Series key -180 equal to 1 selects row 58 instead of 59 for the marker size
                // read.
                if (ChartAttrUtil.readIntAttrStored(vChart.isheet, vChart.chartIndex, 655360, indexI, -180) == 1) {
                    adjustedShowMarker = 58;
                } else {
                    adjustedShowMarker = 59;
                }
                int formatSize = ChartAttrUtil.readIntAttrWithRow(vChart.isheet, vChart.chartIndex, 196608, adjustedShowMarker, -124);
                // drawMarker is true for type 7, and for types 2 and 4 when the size value equals
                // 0.
                boolean drawMarker = ChartAttrUtil.equalsAttr(formatSize, 0) && (vct == 2 || vct == 4) || vct == 7;
                int shapeStyleIndex = ChartAttrUtil.readIntAttrChecked(vChart.isheet, 268435490, markerFormatIndex, -163);
                int lineWidth_index = z;
                // At the default line width, a width of 2 is chosen unless the marker style is 1
                // or the line kind is 2. Example: a type-2 subtype-0 series without a marker
                // format forces style 1, so the default width is kept.
                if (z == SheetUtils.defaultIndex) {
                    int shownLineShape;
                    if (line2DIndex == -1 && vct == 4 && subType == 0) {
                        shownLineShape = 1;
                    } else {
                        shownLineShape = lineShape_index;
                    }
                    if (markerFormatIndex == -1 && (vct == 4 && (subType == 2 || subType == 4)
                            || vct == 2 && (subType == 0 || subType == 1 || subType == 2)
                            || vct == 7 && subType == 0)) {
                        shapeStyleIndex = 1;
                    }

                    lineWidth_index = shapeStyleIndex != 1 && shownLineShape != 2 ? 2 : lineWidth_index;
                }

                // Type 4 subtype 0 gets no default line, matching the forced line kind 1 above.
                if (lineShape_index < 1 && (!(vct == 4 && subType == 0) && drawMarker)) {
                    int Y = y + height / 2;
                    AppUtil.drawDefaultLine(indexI, attrDefaults, x, Y, x + width - 1, Y, lineWidth_index, border_style, border_tint, fillColorIdx, fillPatternIdx, type, scaleX, vct);
                } else if (lineShape_index > 1 && drawMarker) {
                    Graphics2D painter = (Graphics2D) attrDefaults;
                    boolean needScale = false;
                    float scale = 1f;
                    if (aa && Theme.osType != 1) {
                        scale = 72f / TextControl.dpi[0];
                        needScale = true;
                    }
                    needScale = AppUtil.isScaledLine(vChart.isheet, line2DIndex, needScale);
                    // lineScaleX is kept apart so the marker calls below still receive the
                    // unscaled scaleX.
                    float lineScaleX = scaleX;
                    if (needScale) {
                        painter.scale(1f / scale, 1f / scale);
                        lineScaleX = scaleX * scale;
                        scaleY *= scale;
                    }
                    AppUtil.drawSeriesLine(true, vChart.isheet, indexI, line2DIndex, attrDefaults,
                            (int) (left * lineScaleX),
                            (int) ((top + item_height / 2) * scaleY),
                            (int) ((left + item_width - 1) * lineScaleX),
                            (int) ((top + item_height / 2) * scaleY),
                            -1.0F, -1, null, -1, aa, lineWidth_index, border_style, border_tint, fillColorIdx, fillPatternIdx, lineScaleX);
                    if (needScale) {
                        painter.scale(scale, scale);
                    }
                }

                // Default markers cover these type and subtype pairs and every type-9 chart; the
                // marker kind comes from key -153, with 2 as the fallback.
                if (shapeStyleIndex < 1 && (vct == 2 && (subType == 3 || subType == 4 || subType == 5)
                        || vct == 4 && (subType == 0 || subType == 1 || subType == 3)
                        || vct == 7 && subType == 1 || chartType == 9)) {
                    attrIndex = ChartAttrUtil.readIntAttrChecked(vChart.isheet, 268435487, line2DIndex, -153);
                    if (attrIndex == -1) {
                        attrIndex = 2;
                    }
                    AppUtil.drawDefaultMarker(indexI, attrDefaults, x + width / 2, y + height / 2, attrIndex, scaleX, z, border_style, border_tint, fillColorIdx, fillPatternIdx, type, greater);
                    return;
                }
                // A stored marker style above 1 draws the styled marker; style 1 draws no marker.
                if (shapeStyleIndex > 1) {
                    attrIndex = ChartAttrUtil.readIntAttrChecked(vChart.isheet, 268435487, line2DIndex, -153);
                    if (attrIndex == -1) {
                        attrIndex = 2;
                    }
                    AppUtil.drawStyledMarker(vChart.isheet, indexI, markerFormatIndex, attrDefaults, x + width / 2, y + height / 2, greater, attrIndex, scaleX, z, border_style, border_tint, fillColorIdx, fillPatternIdx, type);
                }

                return;
            }

            // Type 7 subtype 2 joins the other non-bubble types in the fill-based overload.
            originalDrawMarker = false;
            resetArcPath = false;
        }
        // The argument order matches the first overload: formatIdx fills pindex, line2DIndex fills
        // myLegendIndex, indexI fills seriesIndex, aa fills marginFlag and z fills colorType.
        drawLegendItemSymbol(attrDefaults, x, y, width, height,
                formatIdx, line2DIndex, indexI, vChart,
                aa,
                z, border_style, border_tint,
                fillColorIdx,
                fillPatternIdx, type,
                originalDrawMarker,
                left, top,
                item_width, item_height,
                scaleX, scaleY, resetArcPath);
    }

    public static VChart getActiveVChart(boolean isInitDiagramHolder) {
        return getActiveVChart(isInitDiagramHolder, false);
    }

    /**
     * Maps the series-source shapes from src to dest, or from tempSrc to tempDest when they reach
     * outside the plot rectangle placed at the chart area's origin; exceptions are swallowed.
     */
    public static final void setBounds(VChart vchart, Rectangle dest, Rectangle src, Rectangle tempDest, Rectangle tempSrc) {
        try {
            if (dest.width * dest.height != 0 && src.width * src.height != 0) {
                ShapeObject[] targets = ChartAttrUtil.getSeriesSources(vchart.isheet, vchart.chartIndex);
                if (targets == null) {
                    return;
                }
                Rectangle2D bounds = GraphicsUtil.getBounds(targets);
                double tx = bounds.getX();
                double ty = bounds.getY();
                double tw = bounds.getWidth();
                double th = bounds.getHeight();
                VChartArea area = vchart.getChartArea();
                int px = area.getX();
                int py = area.getY();
                Rectangle rect = area.getPlotRect();
                double rx = 0;
                double ry = 0;
                double rw = 0;
                double rh = 0;
                // A null plot rectangle leaves zeros, which makes the outside test false and
                // selects src and dest.
                if (rect != null) {
                    rx = rect.getX();
                    ry = rect.getY();
                    rw = rect.getWidth();
                    rh = rect.getHeight();
                }

                // shapes reaching outside the plot area are fitted with the alternative rectangles
                if (rect != null && (tx < px + rx || ty < py + ry || tx + tw > px + rx + rw || ty + th > py + ry + rh)) {
                    // Outside the plot, a zero-area temp rectangle leaves the shapes in place.
                    // Example: an area at (10,10) with plot (0,0,100,80) accepts shapes within x
                    // 10 to 110 and y 10 to 90.
                    if (tempDest.width * tempDest.height != 0 && tempSrc.width * tempSrc.height != 0) {
                        recaleBounds(targets, bounds, tempSrc, tempDest);
                    } else {
                        return;
                    }
                } else {
                    recaleBounds(targets, bounds, src, dest);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void setFontIndex(VChart chart, String fName, float fSize, boolean isBold, int colRowID, Color color, int fontAction) {
        // The undo edit is taken before any write and recorded at the end whichever branch ran; a
        // selection no branch matches records it with a null description.
        ChangeChartUndo undo = EmoFormatHandler.getChartUndoEdit(chart, false);
        int selList = chart.getSelectItem();
        // asm is shared, so it is bound to this book's attribute library before
        // setESimpleAttributeSet uses it.
        asm.setLib(chart.isheet.getParent().getSharedAttrLib());
        String desc = null;
        int itemIndex = 0;
        // Selection 0 edits the chart-wide font under 0x30000 (196608), the same key
        // setFormatBarStates reads for item 0, and then deleteChartTextIndex clears per-element
        // font indexes.
        if (selList == 0) {
            desc = ChartWizardConstantsObj.CHART_FORMAT_UNDO[0];
            // -1 means no font is stored yet, so the chart's share text index is the starting
            // point.
            int index = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex,0x30000, 10);
            if(index == -1){
                index = chart.getShareTextAttIndex(true, 1.0f, true, selList);
            }
            SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
            // ess and ess1 refer to the same ESimpleAttributeSet, so the edits made through ess1 are what
            // setFontSet stores.
            ESimpleAttributeSet ess1, ess = ess1 = getFontSet(index, sal);
            setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
            // setFontSet returns the library index of the edited set, which is then stored on the
            // chart record.
            index = setFontSet(ess, sal, chart.isheet.getSheetId());
            ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 0x30000, 10, index);
            deleteChartTextIndex(chart, index);
        } else if (selList == 2) {
            // Selection 2 edits the legend font under 0x70000 and then clears the legend-entry
            // font indexes.
            desc = ChartWizardConstantsObj.CHART_FORMAT_UNDO[4];
            int index = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex,0x70000, 10);
            if(index == -1){
                index = chart.getShareTextAttIndex(true, 1.0f, true, selList);
            }
            SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
            ESimpleAttributeSet ess1, ess = ess1 = getFontSet(index, sal);
            setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
            index = setFontSet(ess, sal, chart.isheet.getSheetId());
            ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 0x70000, 10, index);
            deleteLegendTextIndex(chart);
        } else if (selList == 3) {
            // Selection 3 edits one legend entry, starting from its own font, then the legend
            // font, then the share index; only that entry is written.
            int itemIdx = chart.getDataIndex();
            int index = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,0x80000, itemIdx, 10);
            if (index == -1)
                index = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex,0x70000, 10);
            if(index == -1){
                index = chart.getShareTextAttIndex(true, 1.0f, true, selList);
            }
            SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
            ESimpleAttributeSet ess1, ess = ess1 = getFontSet(index, sal);
            setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
            index = setFontSet(ess, sal, chart.isheet.getSheetId());
            ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 0x80000, itemIdx, 10, index);
            desc = "\u56fe\u4f8b\u9879\u683c\u5f0f";
        } else if (selList == 6 || selList == 5
                || selList == 20 || selList == 19 || selList == 33) {
            // Axis selections map to axis records 6→0, 5→1, 20→2, 19→3 and 33→4;
            // setFormatBarStates, doAction and setFormatStyle use the same map.
            if (selList == 6)
                itemIndex = 0;
            else if (selList == 5)
                itemIndex = 1;
            else if (selList == 20)
                itemIndex = 2;
            else if (selList == 33)
                itemIndex = 4;
            else
                itemIndex = 3;
            if (selList == 6) {
                VAxis xAxies = chart.getChartArea().getXAxes(0);
                // The value returned by invalidateRadar picks between two undo descriptions.
                if(xAxies != null && xAxies.invalidateRadar()){
                    desc = "\u5206\u7c7b\u6807\u5fd7\u683c\u5f0f";
                }else {
                    desc = "\u5750\u6807\u8f74\u683c\u5f0f";
                }
            } else if (selList == 20) {
                VAxis xAxies = chart.getChartArea().getXAxes(1);
                if(xAxies != null && xAxies.invalidateRadar()){
                    desc = "\u5206\u7c7b\u6807\u5fd7\u683c\u5f0f";
                }else {
                    desc = "\u5750\u6807\u8f74\u683c\u5f0f";
                }
            }else {
                desc = "\u5750\u6807\u8f74\u683c\u5f0f";
            }
            int index = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,0x20000, itemIndex, 10);
            if(index == -1){
                index = chart.getShareTextAttIndex(true, 1.0f, true, selList);
            }
            SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
            ESimpleAttributeSet ess1, ess = ess1 = getFontSet(index, sal);
            setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
            index = setFontSet(ess, sal, chart.isheet.getSheetId());
            ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 0x20000, itemIndex, 10, index);
        } else if (selList == 12) {
            // Selection 12 edits the font under 0x60000 (393216).
            int index = ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex,0x60000, 10);
            if(index == -1){
                index = chart.getShareTextAttIndex(true, 1.0f, true, selList);
            }
            SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
            ESimpleAttributeSet ess1, ess = ess1 = getFontSet(index, sal);
            setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
            index = setFontSet(ess, sal, chart.isheet.getSheetId());
            ChartAttrUtil.setIntAttrSimple(chart.isheet, chart.chartIndex, 0x60000, 10, index);
            desc = "\u6570\u636e\u8868\u683c\u5f0f";
        } else if (selList == 7 || selList == 9
                || selList == 8 || selList == 15
                || selList == 16 || selList == 24
                || selList == 25 || selList == 22
                || selList == 23 || selList == 34) {
            // Title selections map to title indexes 7→0, 9→1, 8→2, 22→3, 23→4, 15→5, 16→6, 24→7,
            // 25→8 and 34→9 under 0xC0000 (786432).
            if (selList == 7){
                desc = "\u56fe\u8868\u6807\u9898\u683c\u5f0f";
                itemIndex = 0;
            }else if (selList == 9){
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 1;
            }else if (selList == 8) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 2;
            } else if (selList == 15) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 5;
            } else if (selList == 16) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 6;
            } else if (selList == 24) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 7;
            } else if (selList == 25) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 8;
            } else if (selList == 22) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 3;
            } else if (selList == 34) {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 9;
            } else {
                desc = "\u5750\u6807\u8f74\u6807\u9898\u683c\u5f0f";
                itemIndex = 4;
            }
            // Action 6 stores colRowID under key 26 sub-key 0xFFFFFEFD (-259) and action 7 under
            // 0xFFFFFEFE (-258); setFormatBarStates reads these into horizontal and vertical
            // alignment. A rich text object (type 3670016) also gets the change through
            // applyTextAttributes with mode 1 or 2.
            if (fontAction == 6) {
                ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 0xC0000, itemIndex, 26, 0xFFFFFEFD, colRowID);
                DoorsAttribute axisDO = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 0xC0000, itemIndex);
                if (axisDO != null && axisDO.getDoorsObjectType() == 3670016) {
                    ESimpleAttributeSet attrSet2, attrSet1 = attrSet2 = new ESimpleAttributeSet();
                    setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                    TextControl.applyTextAttributes((TextObjectEditor) axisDO, attrSet1, 1);
                }
            } else if (fontAction == 7) {
                ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 0xC0000, itemIndex, 26, 0xFFFFFEFE, colRowID);
                DoorsAttribute axisDO = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 0xC0000, itemIndex);
                if (axisDO != null && axisDO.getDoorsObjectType() == 3670016) {
                    ESimpleAttributeSet attrSet2, attrSet1 = attrSet2 = new ESimpleAttributeSet();
                    setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                    TextControl.applyTextAttributes((TextObjectEditor) axisDO, attrSet1, 2);
                }
            } else {
                // Other actions go straight to a rich text title; a plain title gets a new shared
                // font index instead.
                DoorsAttribute axisDO = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 0xC0000, itemIndex);
                if(axisDO!=null && axisDO.getDoorsObjectType() == 3670016) {
                    ESimpleAttributeSet attrSet2, attrSet1 = attrSet2 = new ESimpleAttributeSet();
                    setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                    TextControl.applyTextAttributes((TextObjectEditor)axisDO, attrSet1, 0);
                }else {
                    int index = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 0xC0000, itemIndex, 10);
                    if (index == -1)
                        index = chart.getShareTextAttIndex(true, 1.0f, true, selList);
                    SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
                    ESimpleAttributeSet ess1, ess = ess1 = getFontSet(index, sal);
                    setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
                    index = setFontSet(ess, sal, chart.isheet.getSheetId());
                    // deleteChartTitleIndex clears key 10 at this index, so it runs before the new
                    // index is written; the other order would erase the value just stored.
                    deleteChartTitleIndex(chart, 0xC0000, index, itemIndex);
                    ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 0xC0000, itemIndex, 10, index);
                }
            }
        } else if (selList == 32) {
            int itemIdx1 = chart.getDataIndex();
            // Example: data index 0x00020003 gives 0x00010002, the zero-based series and point.
            int index = (((itemIdx1 >> 16) - 1) << 16) + ((itemIdx1 & 65535) - 1);
            if (fontAction == 6) {
                ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 0xD0000, index, 26, 0xFFFFFEFD, colRowID);
                DoorsAttribute dataDO = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 0xD0000, index);
                if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                    ESimpleAttributeSet attrSet2, attrSet1 = attrSet2 = new ESimpleAttributeSet();
                    setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                    TextControl.applyTextAttributes((TextObjectEditor) dataDO, attrSet1, 1);
                }
            } else if (fontAction == 7) {
                ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 0xD0000, index, 26, 0xFFFFFEFE, colRowID);
                DoorsAttribute dataDO = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 0xD0000, index);
                if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                    ESimpleAttributeSet attrSet2, attrSet1 = attrSet2 = new ESimpleAttributeSet();
                    setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                    TextControl.applyTextAttributes((TextObjectEditor) dataDO, attrSet1, 2);
                }
            } else {
                DoorsAttribute dataDO = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 0xD0000, index);
                if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                    ESimpleAttributeSet attrSet2, attrSet1 = attrSet2 = new ESimpleAttributeSet();
                    setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                    TextControl.applyTextAttributes((TextObjectEditor) dataDO, attrSet1, 0);
                } else {
                    int itemIndex1 = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 0xD0000, index, 10);
                    if (itemIndex1 == -1)
                        itemIndex1 = chart.getShareTextAttIndex(true, 1.0f, true, selList);
                    SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
                    ESimpleAttributeSet ess1, ess = ess1 = getFontSet(itemIndex1, sal);
                    setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
                    itemIndex1 = setFontSet(ess, sal, chart.isheet.getSheetId());
                    deleteChartTitleIndex(chart, 0xD0000, itemIndex1, index);
                    ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 0xD0000, index, 10, itemIndex1);
                }
            }
            desc = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
        } else if (selList == 17 || selList == 18) {
            // Selections 17 and 18 are a series' labels (0xA0000) and a single point's label
            // (0x50000).
            int dataIndex = chart.getDataIndex();
            if (fontAction == 6) {
                if (selList == 17) {
                    ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 0xA0000, (dataIndex >> 16) - 1, 26, 0xFFFFFEFD, colRowID);
                    // After the series alignment is stored, the per-point -259 values are cleared
                    // so no point keeps its own; action 7 does the same with -258.
                    deleteLabelVHIndex(chart, true);
                } else {
                    int index = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 65535) - 1);
                    ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 0x50000, index, 26, 0xFFFFFEFD, colRowID);
                    DoorsAttribute dataDO = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 0x50000, index);
                    if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                        ESimpleAttributeSet attrSet2, attrSet1 = attrSet2 = new ESimpleAttributeSet();
                        setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                        TextControl.applyTextAttributes((TextObjectEditor) dataDO, attrSet1, 1);
                    }
                }
            } else if (fontAction == 7) {
                if (selList == 17) {
                    ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 0xA0000, (dataIndex >> 16) - 1, 26, 0xFFFFFEFE, colRowID);
                    deleteLabelVHIndex(chart, false);
                } else {
                    int index = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 65535) - 1);
                    ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 0x50000, index, 26, 0xFFFFFEFE, colRowID);
                    DoorsAttribute dataDO = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 0x50000, index);
                    if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                        ESimpleAttributeSet attrSet2, attrSet1 = attrSet2 = new ESimpleAttributeSet();
                        setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                        TextControl.applyTextAttributes((TextObjectEditor) dataDO, attrSet1, 2);
                    }

                }
            } else {
                // A series font change writes the series index, then hands rich text point labels
                // the attributes directly and clears the font index of plain ones.
                if (selList == 17) {
                    int index = (dataIndex>>16) -1;
                    int itemIndex1 = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 0xA0000, index, 10);
                    if (itemIndex1 == -1)
                        itemIndex1 = chart.getShareTextAttIndex(true, 1.0f, true, selList);
                    SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
                    ESimpleAttributeSet ess1, ess = ess1 = getFontSet(itemIndex1, sal);
                    setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
                    itemIndex1 = setFontSet(ess, sal, chart.isheet.getSheetId());
                    ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 0xA0000, index, 10, itemIndex1);
                    int itemIndexs[] = ChartDataUtils.getDataPointIndicesByGroup(chart.isheet, chart.chartIndex, index);
                    if (itemIndexs != null) {
                        int mLen = itemIndexs.length;
                        for (int i = 0; i < mLen; i++) {
                            DoorsAttribute dataDO = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 0x50000, itemIndexs[i]);
                            if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                                ESimpleAttributeSet attrSet2, attrSet1 = attrSet2 = new ESimpleAttributeSet();
                                setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                                TextControl.applyTextAttributes((TextObjectEditor) dataDO, attrSet1, 0);
                            } else {
                                deleteDataPointTextIndex(chart, itemIndexs[i]);
                                ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x50000, itemIndexs[i], -1, 10, true);
                            }
                        }
                    }
                } else {
                    int index = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 65535) - 1);
                    DoorsAttribute dataDO = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 0x50000, index);
                    if (dataDO != null && dataDO.getDoorsObjectType() == 3670016) {
                        ESimpleAttributeSet attrSet2, attrSet1 = attrSet2 = new ESimpleAttributeSet();
                        setESimpleAttributeSet(attrSet2, fName, fSize, isBold, colRowID, color, fontAction);
                        TextControl.applyTextAttributes((TextObjectEditor) dataDO, attrSet1, 0);
                    } else {
                        // Starting font: the point's own, then its series (index >> 16,
                        // zero-based), then the share index.
                        int itemIndex1 = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 0x50000, index, 10);
                        if (itemIndex1 == -1) {
                            itemIndex1 = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 0xA0000, index >> 16, 10);
                        }
                        if (itemIndex1 == -1)
                            itemIndex1 = chart.getShareTextAttIndex(true, 1.0f, true, selList);
                        SharedAttrLib sal = chart.isheet.getParent().getSharedAttrLib();
                        ESimpleAttributeSet ess1, ess = ess1 = getFontSet(itemIndex1, sal);
                        setESimpleAttributeSet(ess1, fName, fSize, isBold, colRowID, color, fontAction);
                        itemIndex1 = setFontSet(ess, sal, chart.isheet.getSheetId());
                        ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 0x50000, index, 10, itemIndex1);
                    }
                }
            }
            desc = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
        }
        // Recording mirrors delete: the chart's undo manager for a non-sheet chart inside a
        // SheetView, otherwise UndoHelper for the book.
        SpreadsheetBook book = chart.isheet.getParent().getBook();
        if (chart.getParent() instanceof SheetView && !chart.isSheetChart()) {
            ApplicationUtil.fireUndo(chart.getUndoManager(), undo, desc);
        }else {
            UndoHelper.recordChartEditWithFlag(undo, desc, book.getBookName(), book.getSelectID(), true, true, true);
        }
        ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
        chart.dataChange();
        chart.setNeedLayout(true);
        chart.recalc();
        chart.repaint();
        ApplicationUtil.repaintMTable(book, false);
        chart.isheet.getParent().mustSave();
    }

    /**
     * The result of ChartUtils is cast, so it has to be a VChart or null.
     */
    public static VChart getActiveVChart(boolean isCharts, boolean isAll){
        return (VChart) ChartUtils.getActiveChartWithOptions(isCharts, isAll);
    }

    // 设置shape的位置范围
    public static final void setBounds(ShapeObject[] objs, Rectangle oldRange, Rectangle newRange) {
        // Same proportional mapping as recaleBounds, but on caller-supplied shapes and without a
        // zero-size check; a zero-width oldRange yields infinite or NaN coordinates.
        if (objs != null) {
            Rectangle2D objsBound = GraphicsUtil.getBounds(objs);
            double spX = (objsBound.getX() - (double)oldRange.x) / (double)oldRange.width;
            double spY = (objsBound.getY() - (double)oldRange.y) / (double)oldRange.height;
            double sw = objsBound.getWidth() / (double)oldRange.width;
            double sh = objsBound.getHeight() / (double)oldRange.height;
            double newX = (double)newRange.x + (double)newRange.width * spX;
            double newY = (double)newRange.y + (double)newRange.height * spY;
            double newW = (double)newRange.width * sw;
            double newH = (double)newRange.height * sh;
            Rectangle2D.Double shapeRect = new Rectangle2D.Double(newX, newY, newW, newH);
            GraphicsUtil.setShapesBounds(objs, shapeRect, true);
        }
    }

    public static void setFontIndex(VChart chart, String fontName, int type) {
        setFontIndex(chart, fontName, -1.0F, false, -1, null, type);
    }

    /**
     * Clears attrId on each listed point; the sub-key depends on the group: 75 for
     * -153/-154/-155/-151, -1 for 69/75/-173/-176/26/10, and 26 for -259/-258/-255/-256. Other ids
     * are ignored, and null indices do nothing.
     */
    private static void clearPoint(VChart chart, int[] indices, int attrId) {
        if (indices != null) {
            int count = indices.length;
            for (int i = 0; i < count; i++) {
                if (attrId == -153 || attrId == -154 || attrId == -155 || attrId == -151) {
                    ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x50000,
                            indices[i], 75, attrId, true);
                } else if (attrId == 69 || attrId == 75 || attrId == -173
                        || attrId == -176 || attrId == 26 || attrId == 10) {
                    ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x50000,
                            indices[i], -1, attrId, true);
                } else if (attrId == -259 || attrId == -258 || attrId == -255 || attrId == -256) {
                    ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x50000,
                            indices[i], 26, attrId, true);
                }
            }
        }
    }

    // Copies the text of every text box in the source object and pastes it, in order,
    // into the text boxes of the target object.
    public static void cloneTextBox(DoorsSheet sourceSheet, int sourceObjectIndex, DoorsSheet targetSheet, int targetObjectIndex) {
        // Any exception stops the copy where it occurred; boxes pasted before it keep their new
        // text.
        try {
            // Collected copies line up by position with the target's text boxes; surplus copies or
            // surplus target boxes are left over without error.
            ArrayList clipboardDatas = new ArrayList();
            ShapeObject[] objs = ChartAttrUtil.getSeriesSources(sourceSheet, sourceObjectIndex);
            if (objs != null) {
                int count = objs.length;
                // The current clipboard item supplies the data binder for each copy.
                ClipItem insertPosition = ClipboardHelper.getCurrentItem();
                for (int n = 0; n < count; n++) {
                    ShapeEditor shapeContent = objs[n].getDataByPointer();
                    // Content type 7 is cast to TextObjectEditor, so that type is the text-box
                    // kind here.
                    if (shapeContent != null && shapeContent.getContentType() == 7) {
                        TextObjectEditor ewordD = (TextObjectEditor) shapeContent;
                        ComposeElement range = ewordD.getRange();
                        clipboardDatas.add(ewordD.getEWord().getDocument().copy(insertPosition.getDataBinder(), range));
                    } else if (objs[n].getObjectType() == 22) {
                        // Source groups are recognised by getObjectType 22 and 21, whereas
                        // callErrorDialog tests getShapeType for the same numbers.
                        ShapeObject[] groupDrawObjects = objs[n].getObjects();
                        if (groupDrawObjects != null) {
                            for (ShapeObject shapContent2 : groupDrawObjects) {
                                ShapeEditor ewordD2 = shapContent2.getDataByPointer();
                                if (ewordD2 != null && ewordD2.getContentType() == 7) {
                                    TextObjectEditor ewordD = (TextObjectEditor) ewordD2;
                                    ComposeElement range = ewordD.getRange();
                                    clipboardDatas.add(ewordD.getEWord().getDocument().copy(insertPosition.getDataBinder(), range));
                                }
                            }
                        }
                    } else if (objs[n].getObjectType() == 21) {
                        // A type-21 object is walked through its objects, and type-22
                        // members inside it are walked one level further. Deeper nesting is not
                        // visited.
                        ShapeObject[] groupDrawObjects2 = objs[n].getObjects();
                        if (groupDrawObjects2 != null) {
                            int innerCount = groupDrawObjects2.length;
                            for (int m = 0; m < innerCount; m++) {
                                ShapeEditor shapeContent2 = groupDrawObjects2[m].getDataByPointer();
                                if (shapeContent2 != null && shapeContent2.getContentType() == 7) {
                                    TextObjectEditor ewordD = (TextObjectEditor) shapeContent2;
                                    ComposeElement range = ewordD.getRange();
                                    clipboardDatas.add(ewordD.getEWord().getDocument().copy(insertPosition.getDataBinder(), range));
                                } else if (groupDrawObjects2[m].getObjectType() == 22) {
                                    ShapeObject[] groupDrawObjects = groupDrawObjects2[m].getObjects();
                                    if (groupDrawObjects != null) {
                                        for (ShapeObject shapContent2 : groupDrawObjects) {
                                            ShapeEditor innerContent = shapContent2.getDataByPointer();
                                            if (innerContent != null && innerContent.getContentType() == 7) {
                                                TextObjectEditor ewordD = (TextObjectEditor) innerContent;
                                                ComposeElement range = ewordD.getRange();
                                                clipboardDatas.add(ewordD.getEWord().getDocument().copy(insertPosition.getDataBinder(), range));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The target walk repeats the source walk's structure, so matching layouts pair boxes
            // one to one.
            objs = ChartAttrUtil.getSeriesSources(targetSheet, targetObjectIndex);
            if (objs != null) {
                int count = objs.length;
                int i = 0;
                for (int l = 0; l < count; l++) {
                    ShapeEditor shapContent = objs[l].getDataByPointer();
                    if (shapContent != null && shapContent.getContentType() == 7) {
                        if (i < clipboardDatas.size()) {
                            TextObjectEditor ewordD3 = (TextObjectEditor) shapContent;
                            ComposeElement range = ewordD3.getRange();
                            Document2 document = ewordD3.getEWord().getDocument();
                            // setPrintConstructDoc(true) is set on each target document before its
                            // paste.
                            document.setPrintConstructDoc(true);
                            document.paste((ContentHolder) clipboardDatas.get(i), range);
                            i++;
                        }
                    } else if (objs[l].getObjectType() == 22) {
                        ShapeObject[] objs2 = objs[l].getObjects();
                        if (objs2 != null) {
                            for (ShapeObject groupMember : objs2) {
                                ShapeEditor ewordD4 = groupMember.getDataByPointer();
                                if (ewordD4 != null && ewordD4.getContentType() == 7 && i < clipboardDatas.size()) {
                                    TextObjectEditor ewordD5 = (TextObjectEditor) ewordD4;
                                    ComposeElement range = ewordD5.getRange();
                                    Document2 document2 = ewordD5.getEWord().getDocument();
                                    document2.setPrintConstructDoc(true);
                                    document2.paste((ContentHolder) clipboardDatas.get(i), range);
                                    i++;
                                }
                            }
                        }
                    } else if (objs[l].getObjectType() == 21) {
                        ShapeObject[] objs3 = objs[l].getObjects();
                        if (objs3 != null) {
                            int innerCount = objs3.length;
                            for (int k = 0; k < innerCount; k++) {
                                ShapeEditor ewordD6 = objs3[k].getDataByPointer();
                                if (ewordD6 != null && ewordD6.getContentType() == 7) {
                                    if (i < clipboardDatas.size()) {
                                        TextObjectEditor textObject = (TextObjectEditor) ewordD6;
                                        ComposeElement range = textObject.getRange();
                                        Document2 document3 = textObject.getEWord().getDocument();
                                        document3.setPrintConstructDoc(true);
                                        document3.paste((ContentHolder) clipboardDatas.get(i), range);
                                        i++;
                                    }
                                } else if (objs3[k].getObjectType() == 22) {
                                    ShapeObject[] objs4 = objs3[k].getObjects();
                                    if (objs4 != null) {
                                        for (ShapeObject ewordD7 : objs4) {
                                            ShapeEditor ewordD8 = ewordD7.getDataByPointer();
                                            if (ewordD8 != null && ewordD8.getContentType() == 7 && i < clipboardDatas.size()) {
                                                TextObjectEditor ewordD9 = (TextObjectEditor) ewordD8;
                                                ComposeElement range = ewordD9.getRange();
                                                Document2 document4 = ewordD9.getEWord().getDocument();
                                                document4.setPrintConstructDoc(true);
                                                document4.paste((ContentHolder) clipboardDatas.get(i), range);
                                                i++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the font index (key 10) of the legend, legend entries, axis records 0 to 4, title
     * indexes 0 to 9, the 0xD0000 entry of each data point index, the 0x60000 record and the
     * series and point labels; plain Text titles also receive i as their attribute ID.
     */
    private static void deleteChartTextIndex(VChart chart, int i) {
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x70000, -1, -1, 10, true);
        deleteLegendTextIndex(chart);
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x20000, 0, -1, 10, true);
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x20000, 1, -1, 10, true);
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x20000, 2, -1, 10, true);
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x20000, 3, -1, 10, true);
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x20000, 4, -1, 10, true);
        int pos = 0;
        for (int titleIndex = 0; titleIndex < 10; titleIndex++) {
            deleteChartTitleIndex(chart, 0xC0000, i, titleIndex);
        }
        // Point indexes from getDataPointIndices are reused as 0xD0000 indexes.
        int[] ids = ChartDataUtils.getDataPointIndices(chart.isheet, chart.chartIndex);
        if (ids != null) {
            int count = ids.length;
            if (count > 0) {
                while (pos < count) {
                    deleteChartTitleIndex(chart, 0xD0000, i, ids[pos]);
                    pos++;
                }
            }
        }
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x60000, -1, -1, 10, true);
        deleteSeriesTextIndex(chart, i);
    }

    /**
     * Clears key 10 for the object, then updates the object itself: rich text (3670016) has its
     * text written back through setObjectText with -1, and a Text object (4325376) takes resetFlag
     * as its attribute ID, so resetFlag is a font index.
     */
    private static void deleteChartTitleIndex(VChart chart, int attrId, int resetFlag, int index) {
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, attrId, index, -1, 10, true);
        DoorsAttribute obj = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, attrId, index);
        if (obj != null) {
            if (obj.getDoorsObjectType() == 3670016) {
                ChartDataUtils.setObjectText(chart.isheet, chart.chartIndex, attrId, index, ((TextObjectEditor) obj).getTextString(), -1);
            } else if (obj.getDoorsObjectType() == 4325376) {
                ((Text) obj).setAttrsID(resetFlag, chart.isheet);
            }
        }
    }

    /**
     * Only rich text point labels are rewritten; other objects are left as they are.
     */
    private static void deleteDataPointTextIndex(VChart chart, int i) {
        DoorsAttribute obj = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 0x50000, i);
        if (obj != null && obj.getDoorsObjectType() == 3670016) {
            ChartDataUtils.setObjectText(chart.isheet, chart.chartIndex, 0x50000, i, ((TextObjectEditor) obj).getTextString(), -1);
        }
    }

    /**
     * Works on the series in the chart's current data index and clears both the rich text and the
     * key-10 value of each of its points.
     */
    private static void deleteLabelTextIndex(VChart chart, int i) {
        int[] ids = ChartDataUtils.getDataPointIndicesByGroup(chart.isheet, chart.chartIndex, (chart.getDataIndex() >> 16) - 1);
        if (ids != null) {
            int count = ids.length;
            for (int index = 0; index < count; index++) {
                deleteDataPointTextIndex(chart, ids[index]);
                ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x50000, ids[index], -1, 10, true);
            }
        }
    }

    /**
     * isHorizontal selects -259, otherwise -258, under sub-key 26 for each point of the current
     * series.
     */
    private static void deleteLabelVHIndex(VChart chart, boolean isHorizontal) {
        int[] ids = ChartDataUtils.getDataPointIndicesByGroup(chart.isheet, chart.chartIndex, (chart.getDataIndex() >> 16) - 1);
        if (ids != null) {
            int count = ids.length;
            for (int index = 0; index < count; index++) {
                if (isHorizontal) {
                    ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x50000, ids[index], 26, -259, true);
                } else {
                    ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x50000, ids[index], 26, -258, true);
                }
            }
        }
    }

    /**
     * Clears key 10 on each legend entry under 0x80000.
     */
    private static void deleteLegendTextIndex(VChart chart) {
        int[] indexes = ChartDataUtils.getLegendItemIndices(chart.isheet, chart.chartIndex);
        if (indexes != null) {
            int count = indexes.length;
            for (int i = 0; i < count; i++) {
                ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0x80000, indexes[i], -1, 10, true);
            }
        }
    }

    /**
     * Clears the point labels of the current series, then key 10 on each series under 0xA0000.
     */
    private static void deleteSeriesTextIndex(VChart chart, int i) {
        deleteLabelTextIndex(chart, i);
        int[] indexes = ChartDataUtils.getSeriesIndices(chart.isheet, chart.chartIndex, false);
        if (indexes != null) {
            int count = indexes.length;
            for (int k = 0; k < count; k++) {
                ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 0xA0000, indexes[k], -1, 10, true);
            }
        }
    }

    /**
     * Draws the frame and up to eight 6x6 handles centred on the corners and edge midpoints, then
     * restores the caller's colour. Example: width 0 and height 10 leave three handles: top-left,
     * bottom-left and left-middle.
     */
    public static void drawHandler(Graphics g, Rectangle rect) {
        Color styleForeground = g.getColor();
        g.setColor(handlerColor3);
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
        g.setColor(Color.f);
        g.fillRect(rect.x - 3, rect.y - 3, 6, 6);
        g.setColor(handlerColor3);
        g.drawRect(rect.x - 3, rect.y - 3, 6, 6);
        if (!(rect.width == 0 || rect.height == 0)) {
            g.setColor(Color.f);
            g.fillRect((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        if (rect.width != 0) {
            g.setColor(Color.f);
            g.fillRect((rect.x + rect.width) - 3, rect.y - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + rect.width) - 3, rect.y - 3, 6, 6);
        }
        if (rect.height != 0) {
            g.setColor(Color.f);
            g.fillRect(rect.x - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(rect.x - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        if (!(rect.width == 0 || rect.height == 0)) {
            g.setColor(Color.f);
            g.fillRect((rect.x + (rect.width / 2)) - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + (rect.width / 2)) - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        if (rect.width != 0) {
            g.setColor(Color.f);
            g.fillRect((rect.x + (rect.width / 2)) - 3, rect.y - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + (rect.width / 2)) - 3, rect.y - 3, 6, 6);
        }
        if (!(rect.width == 0 || rect.height == 0)) {
            g.setColor(Color.f);
            g.fillRect((rect.x + rect.width) - 3, (rect.y + (rect.height / 2)) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + rect.width) - 3, (rect.y + (rect.height / 2)) - 3, 6, 6);
        }
        if (rect.height != 0) {
            g.setColor(Color.f);
            g.fillRect(rect.x - 3, (rect.y + (rect.height / 2)) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(rect.x - 3, (rect.y + (rect.height / 2)) - 3, 6, 6);
        }
        g.setColor(styleForeground);
    }

    /**
     * A translucent square fill with a circle outline over the same box; the caller's colour is
     * restored afterwards.
     */
    public static void drawHandler2(Graphics g, int x, int y, int width, int height) {
        Color styleForeground = g.getColor();
        g.setColor(handlerColor5);
        g.fillRect(x, y, width, height);
        g.setColor(handlerColor4);
        g.drawArc(x, y, width, height, 0, 360);
        g.setColor(styleForeground);
    }

    /**
     * XOR mode lets a second call with the same rectangle erase the two middle handles;
     * setPaintMode switches back at the end.
     */
    public static void drawHandler3(Graphics g, Rectangle rect) {
        g.setXORMode(Color.f);
        Color styleForeground = g.getColor();
        g.setColor(Color.j);
        g.fillRect((rect.x + rect.width) - 3, (rect.y + (rect.height / 2)) - 3, 6, 6);
        g.fillRect(rect.x - 3, (rect.y + (rect.height / 2)) - 3, 6, 6);
        g.setColor(styleForeground);
        g.setPaintMode();
    }

    /**
     * Eight XOR handles inset by 1 pixel from the view edges. Example: view width 100 puts the
     * top-middle handle at x 47.
     */
    public static void drawHandler4(Graphics g, VChart chart) {
        g.setXORMode(Color.f);
        Color styleForeground = g.getColor();
        g.setColor(Color.j);
        int width = chart.getViewWidth();
        int height = chart.getViewHeight();
        g.fillRect(1, 1, 6, 6);
        g.fillRect(((width - 2) / 2) - 2, 1, 6, 6);
        g.fillRect(width - 7, 1, 6, 6);
        g.fillRect(1, ((height - 2) / 2) - 2, 6, 6);
        g.fillRect(width - 7, ((height - 2) / 2) - 2, 6, 6);
        g.fillRect(1, height - 7, 6, 6);
        g.fillRect(((width - 2) / 2) - 2, height - 7, 6, 6);
        g.fillRect(width - 7, height - 7, 6, 6);
        g.setColor(styleForeground);
        g.setPaintMode();
    }

    /**
     * Four XOR handles on the corners of the given box.
     */
    public static void drawHandler5(Graphics g, int x, int y, int width, int height) {
        g.setXORMode(Color.f);
        Color styleForeground = g.getColor();
        g.setColor(Color.j);
        g.fillRect(x - 3, y - 3, 6, 6);
        g.fillRect((x + width) - 3, y - 3, 6, 6);
        g.fillRect(x - 3, (y + height) - 3, 6, 6);
        g.fillRect((x + width) - 3, (y + height) - 3, 6, 6);
        g.setColor(styleForeground);
        g.setPaintMode();
    }

    /**
     * XOR corner handles with the same rules as drawHandler for zero width or height.
     */
    public static void drawHandler6(Graphics g, Rectangle rect) {
        g.setXORMode(Color.f);
        Color styleForeground = g.getColor();
        g.setColor(Color.j);
        g.fillRect(rect.x - 3, rect.y - 3, 6, 6);
        if (!(rect.width == 0 || rect.height == 0)) {
            g.fillRect((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        if (rect.width != 0) {
            g.fillRect((rect.x + rect.width) - 3, rect.y - 3, 6, 6);
        }
        if (rect.height != 0) {
            g.fillRect(rect.x - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        g.setColor(styleForeground);
        g.setPaintMode();
    }

    /**
     * Framed corner handles only, with the same rules as drawHandler for zero width or height.
     */
    public static void drawHandler_1(Graphics g, Rectangle rect) {
        Color styleForeground = g.getColor();
        g.setColor(handlerColor3);
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
        g.setColor(Color.f);
        g.fillRect(rect.x - 3, rect.y - 3, 6, 6);
        g.setColor(handlerColor3);
        g.drawRect(rect.x - 3, rect.y - 3, 6, 6);
        if (!(rect.width == 0 || rect.height == 0)) {
            g.setColor(Color.f);
            g.fillRect((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        if (rect.width != 0) {
            g.setColor(Color.f);
            g.fillRect((rect.x + rect.width) - 3, rect.y - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + rect.width) - 3, rect.y - 3, 6, 6);
        }
        if (rect.height != 0) {
            g.setColor(Color.f);
            g.fillRect(rect.x - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(rect.x - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        g.setColor(styleForeground);
    }

    /**
     * Round corner handles, each a translucent fill with a circle outline, inside a frame around
     * the rectangle.
     */
    public static void drawHandler_2(Graphics g, Rectangle rect) {
        Color styleForeground = g.getColor();
        g.setColor(handlerColor3);
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
        g.setColor(handlerColor5);
        g.fillRect(rect.x - 3, rect.y - 3, 6, 6);
        g.setColor(handlerColor4);
        g.drawArc(rect.x - 3, rect.y - 3, 6, 6, 0, 360);
        if (!(rect.width == 0 || rect.height == 0)) {
            g.setColor(handlerColor5);
            g.fillRect((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor4);
            g.drawArc((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6, 0, 360);
        }
        if (rect.width != 0) {
            g.setColor(handlerColor5);
            g.fillRect((rect.x + rect.width) - 3, rect.y - 3, 6, 6);
            g.setColor(handlerColor4);
            g.drawArc((rect.x + rect.width) - 3, rect.y - 3, 6, 6, 0, 360);
        }
        if (rect.height != 0) {
            g.setColor(handlerColor5);
            g.fillRect(rect.x - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor4);
            g.drawArc(rect.x - 3, (rect.y + rect.height) - 3, 6, 6, 0, 360);
        }
        g.setColor(styleForeground);
    }

    public static void drawRubberBand(VChart obj, Point startPoint, Point endPoint) {
    }

	public static boolean isChartShapeExist() {

		return ChartUtils.hasChartObjects();
	}

	/** Whether a title of the active chart is edited in place (its text editor, getWord, has the input). */
	public static boolean isChartWordEdit() {
		VChart vchart = getActiveVChart();
		return vchart != null && vchart.isTitleEdit();
	}

	public static boolean isChartShapeSelected() {
		VChart vchart = getActiveVChart();
		if (vchart != null) {
			ChartController mediator = vchart.getChartMediator();
			if (mediator != null) {
				// A non-null selection array counts even when it is empty.
				if (mediator.getSelectedObjects() != null)
					return true;
			}
		}
		return false;
	}

	public static final boolean isPaintLinkChart() {
		return paintLinkChart;
	}

	public static String getSampleString(VChart chart) {

		// Sample text for a category: the last formatted label when categories are strings,
		// otherwise the last raw label.
		String[][] cateValues = chart.getCategoryLabels();
		String[][] fcateValues = chart.getFormatCategoryLabels();
		// Missing label arrays give null.
		if (cateValues == null || fcateValues == null)
			return null;

		int len1 = cateValues[0] != null ? cateValues[0].length : 0;
		int len2 = fcateValues[0] != null ? fcateValues[0].length : 0;

		String sample = null;

		if (fcateValues[0] != null && chart.isCategoryString()) {
			sample = fcateValues[0][len2 - 1];
		} else if (cateValues[0] != null) {
			sample = cateValues[0][len1 - 1];
		}

		// No label gives an empty string; a non-numeric label in a numeric-category chart gives
		// null.
		if (sample == null) {
			sample = "";
		} else if (!chart.isCategoryString() && !SeriesRangeBuilder.isNumeric(sample)) {
			return null;
		}

		return sample;
	}

	/**
	 * Returns the label flag word of a series (isRow) or one point, with bit 7 (0x80) and bit 8
	 * (0x100) added for getFormatValueForBar. Bit 7 marks a type-3/6 series without flags, or a
	 * series whose points differ in number format; bit 8 is added when a -175/-177 flag of 1
	 * applies and label bit 3 is clear.
	 */
	public static int getLabelInfoFlag(DoorsSheet isheet, int chartIndex, int type,
			int dataIndex, boolean isRow) {
		int info = 0, stsInfo = 0, dlvInfo = 0;
		if (isRow) {
			// Series format record (key 25); -1 when the series has none.
			int autoTrendID = ChartAttrUtil.readIntAttrStored(isheet, chartIndex,
					655360, dataIndex, 25);
			boolean porcData = ChartAttrUtil.readIntAttrStored(isheet, chartIndex,
					655360, dataIndex, -175) == 1 ? true : false;
			// Label flags fall back from the series to the chart level when the series value is
			// Integer.MAX_VALUE.
			dlvInfo = ChartAttrUtil.readIntAttrLoose(isheet, chartIndex, 655360, dataIndex,
					31, -134, false);
			if (dlvInfo == Integer.MAX_VALUE) {
				dlvInfo = ChartAttrUtil.readIntAttrWithRow(isheet, chartIndex,
						196608, 31, -134);
			}
			// isSdlabel is false only when the flags are non-zero with bits 0, 2, 3 and 4 all
			// clear. Example: 0x02 gives false, while 0x01 or 0 give true.
			boolean isSdlabel = (dlvInfo != 0
					&& (dlvInfo & 0x01) != 1 && (dlvInfo >> 2 & 0x01) != 1
					&& (dlvInfo >> 3 & 0x01) != 1 && (dlvInfo >> 4 & 0x01) != 1) ?
					false : true;
			// Bit 3 cancels the series-level -175 flag.
			if ((dlvInfo >> 3 & 0x01) == 1)
				porcData = false;
			boolean stockData = ChartAttrUtil.readIntAttrStored(isheet, chartIndex,
					655360, dataIndex, -180) == 1;
			DCellAttr ca = ChartSeriesData
					.getSourceCellAttr(isheet, chartIndex,
							isSdlabel, stockData,
							dataIndex, true);

			// Number category and format start from the source cell and are replaced by the series
			// format record when one exists, or by category 6 with "0%" for types 3 and 6 when bit
			// 3 is set.
			int categroy = ca != null ? ca.numberIndex : 0;
			String format = ca != null ? ca.numberFormat : null;
			if (autoTrendID != -1) {
				categroy = ChartAttrUtil.readIntAttrChecked(
						isheet, 268435485
						, autoTrendID, -260);
				format = ChartAttrUtil.readSharedStringAttr(
						isheet,
						268435485,
						autoTrendID, 124);
			} else {
				if ((type == 3 || type == 6)
						&& ChartAttrUtil.isBitSet(dlvInfo, 3)) {
					categroy = 6;
					format = "0%";
				}
			}
			int[] pointList = ChartDataUtils.getDataPointIndicesByGroup(
					isheet, chartIndex, dataIndex);
			if (pointList != null) {
				int length = pointList.length;
				// stsInfo collects the union of the series flags and each point's flags.
				stsInfo = dlvInfo;
				info = 0;

				for (int i = 0; i < length; i++) {
					boolean stockDf = false;

					int temp = ChartAttrUtil.readIntAttrLoose(isheet, chartIndex,
							327680, pointList[i],
							31, -134, false);
					// A point value without bit 6 also takes the series flags; Integer.MAX_VALUE
					// or -1 means the point has none and it uses the union so far.
					if (temp != Integer.MAX_VALUE && temp != -1) {
						if (((temp >> 6) & 0x01) == 0)
							temp |= dlvInfo;
						stsInfo |= temp;
					} else
						temp = stsInfo;
					// The point's -177 flag falls back to the series -175 flag; it counts only
					// when the point's bit 3 is clear, and then it turns porcData on.
					int stockFlag = ChartAttrUtil.readIntAttrNoStore(isheet, chartIndex,
							327680, pointList[i],
							-177, false);
					if (stockFlag == Integer.MAX_VALUE)
						stockFlag = ChartAttrUtil.readIntAttrStored(isheet, chartIndex,
								655360, dataIndex,
								-175);
					stockDf = stockFlag == 1;

					boolean porcDf = (temp >> 3 & 0x01) == 1;
					stockDf = stockDf && !porcDf;
					porcData |= stockDf;

					// Once a differing point is found, later points still add their flags but are
					// no longer compared.
					if (info != 0) {
						continue;
					} else if (temp != 0 && temp != (1 << 6)) {
						// Points whose flags are 0 or just bit 6 are not compared.
						int autoID = ChartAttrUtil.readIntAttrStored(isheet, chartIndex,
								327680, pointList[i],
								25);
						// A point without its own format record and without the stock flag uses
						// the series format record.
						if (autoID == -1 && !stockDf)
							autoID = autoTrendID;

						int tmpCg = ChartAttrUtil.readIntAttrChecked(
								isheet, 268435485
								, autoID, -260);
						String tmpFormat = ChartAttrUtil.readSharedStringAttr(
								isheet,
								268435485,
								autoID, 124);

						// No record at all: category 6 with "0%" for percentage points of types 3
						// and 6, otherwise the point's source cell.
						if (autoID == -1) {
							tmpCg = 6;
							tmpFormat = "0%";

							if ((type == 3 || type == 6)
									&& porcDf) {
								tmpFormat = "0%";
							} else {
								ca = ChartSeriesData
										.getSourceCellAttr(isheet, chartIndex,
												isSdlabel, stockData,
												pointList[i], false);

								tmpCg = ca != null ? ca.numberIndex : 0;
								tmpFormat = ca != null ? ca.numberFormat : null;

							}
						}

						// Equal category and equal format (two nulls count as equal) skip the
						// point; any difference sets info to 1.
						if (categroy == tmpCg) {
							if (categroy != tmpCg)
								continue;
							if (format == null && tmpFormat == null || format != null
									&& format.equals(tmpFormat))
								continue;
						}
						info = 1;
					}
				}
				dlvInfo = stsInfo;
			}
			// Example: type 3 with dlvInfo 0 returns at least 0x80, and a mixed-format series of
			// any type gets it as well.
			if ((type == 3 || type == 6) && dlvInfo == 0 || info != 0)
				dlvInfo |= 0x80;
			// Without a series or point -175/-177 flag, the result stops here without bit 8.
			if (!porcData)
				return dlvInfo;
		} else {
			// Point path: info is 1 when the point's -177 flag, or the series -175 flag when the
			// point has none, equals 1.
			int porcFlag = ChartAttrUtil.readIntAttrNoStore(isheet, chartIndex,
					327680, dataIndex,
					-177, false);
			if ((porcFlag == Integer.MAX_VALUE ? ChartAttrUtil.readIntAttrStored(isheet, chartIndex,
					655360, dataIndex >> 16, -175) : porcFlag) == 1)
				info = 1;

			int autoTrendID = ChartAttrUtil.readIntAttrNoStore(isheet, chartIndex,
					327680, dataIndex,
					25, false);
			if (autoTrendID == Integer.MAX_VALUE && info == 0)
				autoTrendID = ChartAttrUtil.readIntAttrStored(isheet, chartIndex,
						655360, dataIndex >> 16,
						25);
			// Point flags fall back to the series, then to the chart level.
			dlvInfo = ChartAttrUtil.readIntAttrLoose(isheet, chartIndex,
					327680, dataIndex,
					31, -134, false);
			if (dlvInfo == Integer.MAX_VALUE) {
				dlvInfo = ChartAttrUtil.readIntAttrLoose(isheet, chartIndex,
						655360, dataIndex >> 16,
						31, -134, false);
				if (dlvInfo == Integer.MAX_VALUE) {
					dlvInfo = ChartAttrUtil.readIntAttrWithRow(isheet, chartIndex,
							196608, 31, -134);
				}
			}

			// Bit 3 set or info 0 returns the flags as they are; otherwise bit 8 is added below.
			// Example: flags 0x02 with info 1 give 0x102.
			if ((dlvInfo >> 3 & 0x01) == 1 || info == 0)
				return dlvInfo;
		}

		dlvInfo |= 0x100;
		return dlvInfo;
	}

	/**
	 * Draws a dashed XOR line with both ends clamped 3 pixels inside the view. Example: view width
	 * 200 moves x 250 to 197 and x 1 to 3; a second call with the same points erases the line.
	 */
	public static void drawRubberLines(Graphics context, VChart chart, int doorsX1, int doorsY1, int doorsX2, int doorsY2) {
		Graphics2D g = (Graphics2D) context;
		g.setStroke(LineArrowHelper.dashStroke);
		g.setXORMode(Color.f);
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
		g.setPaintMode();
	}

	// converts a 1-based series/point index into the 0-based form
	public static int getDoorsDataIndex(int dataIndex) {
		// Example: 0x00020003 becomes 0x00010002; a zero point part borrows from the series part,
		// so 0x00020000 gives 0x0000FFFF.
		return ((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xFFFF) - 1);
	}

	/**
	 * Reads the font attributes at fontIndex from record 268435470; the array is cloned before
	 * wrapping, so the set is built on a copy rather than on the array getAttrs returned. No
	 * attributes give an empty set.
	 */
	private static ESimpleAttributeSet getFontSet(int fontIndex, SharedAttrLib holder) {
		short[] attrs = holder.getAttrs(268435470, fontIndex);
		ESimpleAttributeSet fontSet;
		if (attrs == null) {
			fontSet = new ESimpleAttributeSet();
		} else {
			short[] copy = attrs.clone();
			fontSet = new ESimpleAttributeSet(copy);
		}
		return fontSet;
	}

	/**
	 * Multiplies both font sizes by scale and stores the result as a shared attribute. Example:
	 * size 10 at scale 1.5 gives 15. A non-positive scaled size falls back to the sheet's default
	 * style. fontAttr is overwritten, and an exception returns the index reached so far.
	 */
	public static int getScaleFontIndex(VChart chart, double scale, int fontIndex) {
		try {
			float size = (fontAttr = AttributeUtil.getTextAttribute(fontIndex,
					chart.isheet.getParent().getSharedAttrLib(), fontAttr)).getFontSize();
			float altSize = fontAttr.getFontSizeComplex();
			float scaledSize = (float) (size * scale);
			float scaledAltSize = (float) (altSize * scale);
			if (scaledSize > 0.0F) {
				fontAttr.setFontSize(scaledSize);
				fontAttr.setFontSizeComplex(scaledAltSize);
				AttributeUtil.prepareForStore(fontAttr);
				fontIndex = AttributeUtil.getAttrID(fontAttr, chart.isheet.getParent().getSharedAttrLib());
				fontIndex = chart.isheet.getParent().getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435470,
						fontIndex, chart.isheet.getSheetId());
			} else {
				fontIndex = ChartAttrUtil.getDefaultStyleId(chart.isheet);
			}
			// The font arrays are reset after either outcome, unless an exception came first.
			FontCache.resetFontArrays(null);
		} catch (Exception e) {
		}
		return fontIndex;
	}

	/**
	 * Returns the index of the same font with color applied; a null color stores the font
	 * unchanged. An exception returns the input index.
	 */
	public static int getTextColorFont(VChart chart, int fontIndex, Color color) {
		try {
			TextAttribute2 finfo = AttributeUtil.getTextAttribute(fontIndex,
					chart.isheet.getParent().getSharedAttrLib(), new TextAttribute2());
			if (color != null)
				finfo.setColor(color);
			AttributeUtil.prepareForStore(finfo);
			fontIndex = AttributeUtil.getAttrID(
					finfo, chart.isheet.getParent().getSharedAttrLib());
		} catch (Exception e) {
		}
		return fontIndex;
	}

	/**
	 * Formats the value shown for the selected label or trend line with its number format and
	 * returns the text, or null when the selected series mixes formats. Apart from the trend-line
	 * path and that early null return, it leaves the category and format it used in numberCategory
	 * and numberFormat for setFormatStyle.
	 */
	public static String getFormatValueForBar(VChart chart) {

		int dataIndex = chart.getDataIndex();
		int point = chart.getSelectItem();
		String format = null;
		double val = 0;
		int category = 0;
		FormatResult reslut = null;
		// a trend line is selected
		if (point == 32) {
			// Walks trend lines from the last one; the first current line supplies its sample
			// value and its 851968 format record.
			ArrayList<VTrendLine> list = chart.getChartArea().getTrendList();
			if (list != null) {
				for (int i = chart.getChartArea().getTrendList().size() - 1; i >= 0; i--) {
					VTrendLine trendline = list.get(i);
					if (trendline.isCurrentTrendLine()) {
						val = trendline.getSampleValue();
						int flagDataID = ChartAttrUtil
								.readIntAttrStored(chart.isheet, chart.chartIndex, 851968,
										trendline.getTrendLineIndex(), 25);
						if (flagDataID != -1) {
							category = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435485
									, flagDataID, -260);
							format = ChartAttrUtil.readSharedStringAttr(chart.isheet,
									268435485, flagDataID,
									124);
						}
						reslut = NumberFormatter.formatValue(3, val, category, format,
								NumberFormatter.getDefaultFont(), CharAttrs.DEFAULT, 5000,
								false);
						return reslut.getText();
					}
				}
			}

			// Without a current trend line, 0 is formatted with category 0 and no format.
			reslut = NumberFormatter.formatValue(3, val, category, format,
					NumberFormatter.getDefaultFont(), CharAttrs.DEFAULT, 5000,
					false);
			return reslut.getText();
		}

		// The data index packs a one-based series above a one-based point; a zero point part means
		// the whole series.
		int seriesIndex = (dataIndex >> 16) - 1;

		int areaIndex = ChartAttrUtil.getCategoryIndex(chart.isheet, chart.chartIndex,
				seriesIndex);
		int type = areaIndex >> 16;
		int num = areaIndex & 0xFFFF;

		// Example: 0x00020000 is a series and gives tmpDIndex 1, while 0x00020003 gives (1 << 16)
		// + 2.
		boolean isRow = (dataIndex & 0xFFFF) == 0;
		int tmpDIndex = (dataIndex & 0xFFFF) - 1;
		if (isRow)
			tmpDIndex = seriesIndex;
		else
			tmpDIndex = (seriesIndex << 16) + tmpDIndex;

		int info = getLabelInfoFlag(chart.isheet, chart.chartIndex, type, tmpDIndex, isRow);
		// Bit 7 from getLabelInfoFlag means no single format applies, so nothing is shown.
		if ((info >> 7 & 0x01) == 1)
			return null;

		// True when label flags are set but bits 0, 2, 3 and 4 are all clear.
		boolean isSetLabelInfo = info != 0
				&& (info & 0x01) != 1 && (info >> 2 & 0x01) != 1
				&& (info >> 3 & 0x01) != 1 && (info >> 4 & 0x01) != 1;

		if (isRow) {
			// Percentage labels (bit 3) of types 3 and 6 show a percentage unless bit 8 is set.
			boolean delValue = (type == 3 || type == 6) && ((info >> 3 & 0x01) == 1);

			if (delValue && ((info >> 8 & 0x01) == 1))
				delValue = false;

			if (!delValue) {
				// Labels in a numeric-category chart show the first category parsed as a number.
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

			// Cleared first, so a missing format leaves category 0 and null.
			numberCategory = 0;
			numberFormat = null;
			int autoTrendID = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
					655360, tmpDIndex,
					25);

			boolean stkDlab = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
					655360, tmpDIndex,
					-180) == 1;

			boolean isSdlabel = info == 0
					|| (info & 0x01) == 1 || (info >> 2 & 0x01) == 1
					|| (info >> 3 & 0x01) == 1 || (info >> 4 & 0x01) == 1;
			DCellAttr ca = ChartSeriesData
					.getSourceCellAttr(chart.isheet, chart.chartIndex, isSdlabel, stkDlab, tmpDIndex, true);

			// The series format record wins; then the type 3/6 percentage rule; then the source
			// cell.
			if (autoTrendID != -1) {
				numberCategory = ChartAttrUtil.readIntAttrChecked(
						chart.isheet, 268435485
						, autoTrendID, -260);
				numberFormat = ChartAttrUtil.readSharedStringAttr(
						chart.isheet,
						268435485,
						autoTrendID, 124);
			} else {
				if ((type == 3 || type == 6)
						&& ChartAttrUtil.isBitSet(info, 3)) {
					numberCategory = 6;
					numberFormat = "0%";
				} else if (ca != null) {
					numberCategory = ca.numberIndex;
					numberFormat = ca.numberFormat;
				}
			}

		} else {

			int pointIndex = ((dataIndex & 0xFFFF) - 1);

			String[][] cateString = chart.getCategoryLabels();
			boolean isAllValues = ((type == 3
					|| type == 6) && ((info >> 3 & 0x01) == 1));

			// The point path picks the percentage, the parsed category label, or the point's y
			// value.
			if (isAllValues)
				val = chart.getChartArea().getPercentage(dataIndex, pointIndex);
			else if (isSetLabelInfo && !chart.isCategoryString()
					&& cateString != null && cateString[0].length > pointIndex
					&& cateString[0][0].length() != 0) {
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
						// One past the last value in a type-3 chart with num 2 or 5 reads the
						// area's other-values entry.
						val = chart.getChartArea().getOtherValues(dataIndex);
					}
				}

			}

			numberCategory = 0;
			numberFormat = null;
			// The point's -177 flag falls back to the series -175 flag.
			int stockFlag = ChartAttrUtil.readIntAttrNoStore(chart.isheet, chart.chartIndex,
					327680, tmpDIndex, -177, false);
			boolean stkDlab = (stockFlag == Integer.MAX_VALUE
					? ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							655360, tmpDIndex >> 16, -175)
					: stockFlag) == 1;

			int autoTrendID = ChartAttrUtil.readIntAttrNoStore(chart.isheet, chart.chartIndex,
					327680, tmpDIndex,
					25, false);
			// Integer.MAX_VALUE means the point has no record of its own; the series record is
			// used only when the stock flag is off.
			if (autoTrendID == Integer.MAX_VALUE) {
				if (!stkDlab)
					autoTrendID = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
							655360, tmpDIndex >> 16,
							25);
			}

			boolean isSdlabel = info == 0
					|| (info & 0x01) == 1 || (info >> 2 & 0x01) == 1
					|| (info >> 3 & 0x01) == 1 || (info >> 4 & 0x01) == 1;
			DCellAttr ca = ChartSeriesData
					.getSourceCellAttr(chart.isheet, chart.chartIndex,
							isSdlabel, stkDlab,
							tmpDIndex, false);

			// Both -1 and Integer.MAX_VALUE count as no record here.
			if (autoTrendID != -1 && autoTrendID != Integer.MAX_VALUE) {
				numberCategory = ChartAttrUtil.readIntAttrChecked(chart.isheet,
						268435485, autoTrendID, -260);
				numberFormat = ChartAttrUtil.readSharedStringAttr(chart.isheet,
						268435485, autoTrendID, 124);
			} else {
				if ((type == 3
						|| type == 6)
						&& ChartAttrUtil.isBitSet(info, 3)) {
					numberCategory = 6;
					numberFormat = "0%";

				} else if (ca != null) {
					numberCategory = ca.numberIndex;
					numberFormat = ca.numberFormat;
				}
			}
		}
		category = numberCategory;
		format = numberFormat;
		reslut = NumberFormatter.formatValue(3, val, category, format, NumberFormatter.getDefaultFont(), CharAttrs.DEFAULT,
				5000, false);
		return reslut.getText();
	}

	/**
	 * Enabled only when bit 2 of the chart flags is set, the type in the upper 16 bits of key
	 * 16209 is below 3 or one of 5, 9, 10, 11 and 12, the chart is a simple data chart and the
	 * ordered series list is non-empty. Example: 16209 value 0x00040000 gives type 4 and disables
	 * it.
	 */
	public static boolean isTableAreaEnable(DoorsSheet isheet, int chartIndex) {
		int chartType = ChartAttrUtil.readIntAttrStoredFlag(isheet, chartIndex,
				196608, -197);
		boolean enable = ((chartType >> 2) & 0x01) == 1;
		if (enable) {
			int dtype = ChartAttrUtil.readIntSimple(isheet, chartIndex,
					196608, 16209);
			int type = (dtype >> 16) & 0xFFFF;
			enable = !(type >= 3 && type != 5
					&& type != 9 && type != 10
					&& type != 11 && type != 12);
		}

		int[] pointList = ChartDataUtils.getSeriesIndicesOrdered(isheet,
				chartIndex, true, true, true);
		if (!enable || !ChartDataUtils.isSimpleDataChart(isheet, chartIndex)
				|| pointList == null || pointList.length == 0)
			enable = false;
		else
			enable = true;
		return enable;
	}

	/**
	 * Returns true for one series (or type 6 with several, using the first) when the axis is
	 * reversed or a point's fill, line or, for types 2 and 4, marker format differs from the
	 * series format; types 5 and 7 and a null array give false.
	 */
	public static boolean isSingleSeries(VChart vchart, int[] series, int type, int num) {
		if (series != null && type != 5 && type != 7
				&& (series.length == 1 || type == 6)) {
			if (ChartDataUtils.isReversedAxis(vchart.isheet, vchart.chartIndex, true,
					type))
				return true;
			else {
				int len = vchart.getMaxPointNum();
				int fieldFull = ChartAttrUtil.readIntAttrStored(vchart.isheet, vchart.chartIndex,
						655360, series[0], 66);
				int bgFrom = ChartAttrUtil.readIntAttrStored(vchart.isheet, vchart.chartIndex,
						655360, series[0], 72);
				int patternID = ChartAttrUtil.readIntAttrStored(vchart.isheet, vchart.chartIndex,
						655360, series[0], 30);
				int value = 0;
				// Checks points 0 to getMaxPointNum() - 1; a value of -1 means the point keeps the
				// series format.
				for (int i = 0; i < len; i++) {
					value = ChartAttrUtil.readIntAttrStored(vchart.isheet, vchart.chartIndex,
							327680, (series[0] << 16) + i,
							68);
					if (value != -1 && value != fieldFull)
						return true;
					value = ChartAttrUtil.readIntAttrStored(vchart.isheet, vchart.chartIndex,
							327680, (series[0] << 16) + i,
							74);
					if (value != -1 && value != bgFrom)
						return true;
					if (type == 2 || type == 4 || type == 7 && (num == 0 || num == 1)) {
						value = ChartAttrUtil.readIntAttrStored(vchart.isheet, vchart.chartIndex,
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

	/**
	 * Clamps each series-source shape inside the model area inset by 3 on every side. Example:
	 * model 400x300 gives (3,3,394,294). A zero model width or height leaves the shapes as they
	 * are.
	 */
	public static void limitBounds(VChart chart) {
		ShapeObject[] shapes = ChartAttrUtil.getSeriesSources(chart.isheet, chart.chartIndex);
		if (shapes != null) {
			int length = shapes.length;
			if (chart.getModelWidth() * chart.getModelHeight() == 0)
				return;
			Rectangle2D.Float bounds = new Rectangle2D.Float(3.0F, 3.0F,
					chart.getModelWidth() - 6, chart.getModelHeight() - 6);
			for (int i = 0; i < length; i++) {
				BoundsLimiter.limitShape(bounds, shapes[i]);
			}
		}
	}

    /**
     * Applies one font change to attrSet through asm, chosen by type: 1 name, 2 size, 3 bold, 4
     * italic, 5 and 17 underline, 7 section alignment, 16 colour plus paragraph alignment, 6
     * paragraph alignment, 8 strike, 9 and 10 script types 1 and 2, 11 shadow, 12 and 13
     * decoration, 14 and 15 caps types. Other types change nothing.
     */
    private static void setESimpleAttributeSet( ESimpleAttributeSet attrSet, String fontName, float fontSize, boolean on, int value, Color color, int type )
    {
        switch ( type )
        {
        case 1: 
            // Asian family names are written as both Asian and Latin names, other names as Latin
            // and complex-script names.
            if ( emo.commonkit.font.FontUtil.isAsianFamily( fontName ) )
            {
                asm.setAsiaName( attrSet, fontName );
                asm.setLatinName( attrSet, fontName );
            }
            else
            {
                asm.setLatinName( attrSet, fontName );
                asm.setComplexTextName( attrSet, fontName );
            }
            break;

        case 2: 
            asm.setFontSize( attrSet, fontSize );
            break;

        case 3: 
            asm.setBold( attrSet, on );
            break;

        case 4: 
            asm.setItalic( attrSet, on );
            break;

        case 17: 
        case 5: 
            // value -1 keeps the current underline type, and type 17 also keeps the underline
            // colour; the format bar's underline state follows the resulting type.
            if ( value != -1 )
                asm.setUnderlineType( attrSet, value );
            if ( type != 17 )
                asm.setUnderlineColor( attrSet, color );
            int underlineType = asm.getUnderlineType( attrSet );
            FormatBarState.instance.underline = underlineType > 0;
            break;

        case 7: 
            // Values 3 and 4 both map to section alignment 3; other values change nothing.
            if ( value == 0 )
                asm.setSectionAlignType( attrSet, 0 );
            else if ( value == 1 )
                asm.setSectionAlignType( attrSet, 1 );
            else if ( value == 2 )
                asm.setSectionAlignType( attrSet, 2 );
            else if ( value == 3 || value == 4 )
                asm.setSectionAlignType( attrSet, 3 );
            break;

        case 8: 
            // Each on/off type writes its value when on and 0 when off.
            if ( on )
                asm.setStrikeType( attrSet, 2 );
            else
                asm.setStrikeType( attrSet, 0 );
            break;

        case 9: 
            if ( on )
                asm.setScriptType( attrSet, 1 );
            else
                asm.setScriptType( attrSet, 0 );
            break;

        case 10: 
            if ( on )
                asm.setScriptType( attrSet, 2 );
            else
                asm.setScriptType( attrSet, 0 );
            break;

        case 11: 
            asm.setShadow( attrSet, on );
            break;

        case 12: 
            if ( on )
                asm.setDecorateType( attrSet, 4 );
            else
                asm.setDecorateType( attrSet, 0 );
            break;

        case 13: 
            if ( on )
                asm.setDecorateType( attrSet, 8 );
            else
                asm.setDecorateType( attrSet, 0 );
            break;

        case 14: 
            if ( on )
                asm.setCapsType( attrSet, 1 );
            else
                asm.setCapsType( attrSet, 0 );
            break;

        case 15: 
            if ( on )
                asm.setCapsType( attrSet, 2 );
            else
                asm.setCapsType( attrSet, 0 );
            break;

        case 16: 
            asm.setFontColor( attrSet, color );
            // the font colour also goes on to the paragraph alignment below
        case 6: 
            // Values 0 to 4 map to the same paragraph alignment number; other values change
            // nothing.
            if ( value == 0 )
                asm.setParaAlignType( attrSet, 0 );
            else if ( value == 1 )
                asm.setParaAlignType( attrSet, 1 );
            else if ( value == 2 )
                asm.setParaAlignType( attrSet, 2 );
            else if ( value == 3 )
                asm.setParaAlignType( attrSet, 3 );
            else if ( value == 4 )
                asm.setParaAlignType( attrSet, 4 );
            break;
        }
    }

    private static int setFontSet( ESimpleAttributeSet attrSet, SharedAttrLib sharedAttrLib, int index )
    {
        // findAttribute turns the set's attributes into a library index, and putAttr registers it
        // for the sheet ID passed as index; the returned value is the index the caller stores.
        return ( sharedAttrLib.putAttr( 268435470, -1, index, 268435470, sharedAttrLib.findAttribute( attrSet.getAttributes( null ), 268435470 ), index ) );
    }

    /**
     * Refreshes the format bar for the selected chart element: a one-character Text gets that
     * element's font index inside a temporary TextObject, or an existing rich text object is used
     * instead, and the status manager reads its attributes. Alignment values then go to
     * FormatBarState.
     */
    public static void setFormatBarStates( VChart chart )
    {
        int selectItem = chart.getSelectItem();
        // A negative selection does nothing, not even refreshState.
        if ( selectItem < 0 )
            return;
        MainApp.getInstance().getMainControl().getAutoShapeManager();
        FunctionManager functionManager = AttributeResolver.activeFunction;
        functionManager.refreshState();

        // Items 1, 13 and 14 and file type 10 stop right after refreshState.
        if ( selectItem == 1 || selectItem == 13 || selectItem == 14 || CommonFiles.getFileType( CommonFiles.getFile( chart.isheet.getParent().getBookName() ) ) == 10 )
            return;

        asm.setLib( chart.isheet.getParent().getSharedAttrLib() );
        Text textContent = new Text();
        char chars[] = { 'a' };
        textContent.setText(chars);
        TextObjectEditor textObject = ( TextObjectEditor )ClassFactory.newInstance( "emo.wp.control.TextObject", chart.isheet, 19, Boolean.TRUE );
        boolean hasTextObject = false;
        int horizontalAlign = -1;
        int verticalAlign = -1;
        try
        {
            if ( selectItem == 0 )
            {
                // Font lookup for each item runs from the item's own record to the chart-level key
                // 10 under 196608 and then to the sheet's default style.
                int styleIndex = ChartAttrUtil.readIntAttrStoredFlag( chart.isheet, chart.chartIndex, 196608, 10 );
                if ( styleIndex == -1 )
                    styleIndex = ChartAttrUtil.getDefaultStyleId( chart.isheet );
                // An auto-scaled chart reports its font scaled by the chart's scale factor.
                if ( chart.getAutoScale() != 0 )
                    styleIndex = getScaleFontIndex( chart, chart.getScale(), styleIndex );
                horizontalAlign = -1;
                verticalAlign = -1;
                textContent.setAttrsID(styleIndex, chart.isheet);
                textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                hasTextObject = false;
            }
            else if ( selectItem == 2 )
            {
                int styleIndex = ChartAttrUtil.readIntAttrStoredFlag( chart.isheet, chart.chartIndex, 458752, 10 );
                if ( styleIndex == -1 )
                {
                    styleIndex = ChartAttrUtil.readIntAttrStoredFlag( chart.isheet, chart.chartIndex, 196608, 10 );
                    if ( styleIndex == -1 )
                        styleIndex = ChartAttrUtil.getDefaultStyleId( chart.isheet );
                }
                horizontalAlign = -1;
                verticalAlign = -1;
                textContent.setAttrsID(styleIndex, chart.isheet);
                textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                hasTextObject = false;
            }
            else if ( selectItem == 3 )
            {
                int dataIndex = chart.getDataIndex();
                int styleIndex = ChartAttrUtil.readIntAttrStored( chart.isheet, chart.chartIndex, 524288, dataIndex, 10 );
                if ( styleIndex == -1 )
                    styleIndex = ChartAttrUtil.readIntAttrStoredFlag( chart.isheet, chart.chartIndex, 458752, 10 );
                if ( styleIndex == -1 )
                {
                    styleIndex = ChartAttrUtil.readIntAttrStoredFlag( chart.isheet, chart.chartIndex, 196608, 10 );
                    if ( styleIndex == -1 )
                        styleIndex = ChartAttrUtil.getDefaultStyleId( chart.isheet );
                }
                horizontalAlign = -1;
                verticalAlign = -1;
                textContent.setAttrsID(styleIndex, chart.isheet);
                textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                hasTextObject = false;
            }
            else if ( selectItem == 6 || selectItem == 5 || selectItem == 20 || selectItem == 19 || selectItem == 33 )
            {
                int itemIndex;
                if ( selectItem == 6 )
                    itemIndex = 0;
                else if ( selectItem == 5 )
                    itemIndex = 1;
                else if ( selectItem == 20 )
                    itemIndex = 2;
                else if ( selectItem == 33 )
                    itemIndex = 4;
                else
                    itemIndex = 3;
                int styleIndex = ChartAttrUtil.readIntAttrStored( chart.isheet, chart.chartIndex, 131072, itemIndex, 10 );
                if ( styleIndex == -1 )
                {
                    styleIndex = ChartAttrUtil.readIntAttrStoredFlag( chart.isheet, chart.chartIndex, 196608, 10 );
                    if ( styleIndex == -1 )
                        styleIndex = ChartAttrUtil.getDefaultStyleId( chart.isheet );
                }
                horizontalAlign = -1;
                verticalAlign = -1;
                textContent.setAttrsID(styleIndex, chart.isheet);
                textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                hasTextObject = false;
            }
            else if ( selectItem == 12 )
            {
                int styleIndex = ChartAttrUtil.readIntAttrStoredFlag( chart.isheet, chart.chartIndex, 393216, 10 );
                if ( styleIndex == -1 )
                {
                    styleIndex = ChartAttrUtil.readIntAttrStoredFlag( chart.isheet, chart.chartIndex, 196608, 10 );
                    if ( styleIndex == -1 )
                        styleIndex = ChartAttrUtil.getDefaultStyleId( chart.isheet );
                }
                horizontalAlign = -1;
                verticalAlign = -1;
                textContent.setAttrsID(styleIndex, chart.isheet);
                textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                hasTextObject = false;
            }
            else if ( selectItem == 7 || selectItem == 9 || selectItem == 8 || selectItem == 15 || selectItem == 16 || selectItem == 24 || selectItem == 25 || selectItem == 22 || selectItem == 23 || selectItem == 34 )
            {
                int itemIndex;
                if ( selectItem == 7 )
                    itemIndex = 0;
                else if ( selectItem == 9 )
                    itemIndex = 1;
                else if ( selectItem == 8 )
                    itemIndex = 2;
                else if ( selectItem == 15 )
                    itemIndex = 5;
                else if ( selectItem == 16 )
                    itemIndex = 6;
                else if ( selectItem == 24 )
                    itemIndex = 7;
                else if ( selectItem == 25 )
                    itemIndex = 8;
                else if ( selectItem == 22 )
                    itemIndex = 3;
                else if ( selectItem == 34 )
                    itemIndex = 9;
                else
                    itemIndex = 4;
                // A title stored as rich text is handed over directly; its alignment still comes
                // from key 26 of its 786432 record.
                DoorsAttribute doorsObject = (DoorsAttribute) ChartDataUtils.getChartObject( chart.isheet, chart.chartIndex, 786432, 
                    itemIndex );
                if ( doorsObject != null && doorsObject.getDoorsObjectType() == 3670016 )
                {
                    TextObjectEditor textObjects[] = ( TextObjectEditor[] )ClassFactory.createArray( "emo.wp.control.TextObject", 1 );
                    textObjects[0] = ( TextObjectEditor )doorsObject;
                    StatusManager.getWpStatusManager().updateTextBoxAttr2( textObjects );
                    horizontalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 786432, itemIndex, 26, -259 );
                    verticalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 786432, itemIndex, 26, -258 );
                    hasTextObject = true;
                }
                if ( !hasTextObject )
                {
                    int styleIndex = ChartAttrUtil.readIntAttrStored( chart.isheet, chart.chartIndex, 786432, itemIndex, 10 );
                    if ( styleIndex == -1 )
                    {
                        styleIndex = ChartAttrUtil.readIntAttrStoredFlag( chart.isheet, chart.chartIndex, 196608, 10 );
                        if ( styleIndex == -1 )
                            styleIndex = ChartAttrUtil.getDefaultStyleId( chart.isheet );
                    }
                    textContent.setAttrsID(styleIndex, chart.isheet);
                    textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                    horizontalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 786432, itemIndex, 26, -259 );
                    verticalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 786432, itemIndex, 26, -258 );
                }
            }
            else if ( selectItem == 32 )
            {
                int dataIndex = chart.getDataIndex();
                int seriesIndex = ( dataIndex >> 16 ) - 1;
                int itemIndex = ( ( dataIndex & 0xffff ) - 1 ) + ( seriesIndex << 16 );
                DoorsAttribute doorsObject = (DoorsAttribute) ChartDataUtils.getChartObject( chart.isheet, chart.chartIndex, 851968, 
                    itemIndex );
                // The same holds for an 851968 entry; with no object at all, the current trend
                // line's text object is used.
                if ( doorsObject != null && doorsObject.getDoorsObjectType() == 3670016 )
                {
                    TextObjectEditor textObjects[] = ( TextObjectEditor[] )ClassFactory.createArray( "emo.wp.control.TextObject", 1 );
                    textObjects[0] = ( TextObjectEditor )doorsObject;
                    StatusManager.getWpStatusManager().updateTextBoxAttr2( textObjects );
                    horizontalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 851968, itemIndex, 26, -259 );
                    verticalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 851968, itemIndex, 26, -258 );
                    hasTextObject = true;
                }
                else if ( doorsObject == null )
                {
                    ArrayList<VTrendLine> trendList = chart.getChartArea().getTrendList();
                    if ( trendList != null )
                    {
                        for ( int lineIndex = trendList.size() - 1; lineIndex >= 0; lineIndex-- )
                        {
                            VTrendLine trendLine = trendList.get( lineIndex );
                            if ( trendLine.isCurrentTrendLine() )
                            {
                                TextObjectEditor textObjects[] = ( TextObjectEditor[] )ClassFactory.createArray( "emo.wp.control.TextObject", 1 );
                                textObjects[0] = trendLine.getTextObject();
                                StatusManager.getWpStatusManager().updateTextBoxAttr2( textObjects );
                                horizontalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 851968, itemIndex, 26, -259 );
                                verticalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 851968, itemIndex, 26, -258 );
                                break;
                            }
                        }

                    }
                    // without a current trend line no text object is handed to the format bar
                    hasTextObject = true;
                }
                if ( !hasTextObject )
                {
                    int styleIndex = ChartAttrUtil.readIntAttrStored( chart.isheet, chart.chartIndex, 851968, itemIndex, 10 );
                    if ( styleIndex == -1 )
                    {
                        styleIndex = ChartAttrUtil.readIntAttrStoredFlag( chart.isheet, chart.chartIndex, 196608, 10 );
                        if ( styleIndex == -1 )
                            styleIndex = ChartAttrUtil.getDefaultStyleId( chart.isheet );
                    }
                    textContent.setAttrsID(styleIndex, chart.isheet);
                    textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                    horizontalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 851968, itemIndex, 26, -259 );
                    verticalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 851968, itemIndex, 26, -258 );
                }
            }
            else if ( selectItem == 17 || selectItem == 18 )
            {
                int dataIndex = chart.getDataIndex();
                if ( selectItem == 17 )
                {
                    int seriesIndex = ( dataIndex >> 16 ) - 1;
                    int pointIndexes[] = ChartDataUtils.getDataPointIndicesByGroup( chart.isheet, chart.chartIndex, 
                        seriesIndex );
                    // The first rich text point label of the series stands for the whole series.
                    if ( pointIndexes != null )
                    {
                        int count = pointIndexes.length;
                        for ( int point = 0; point < count; point++ )
                        {
                            DoorsAttribute pointObject = (DoorsAttribute) ChartDataUtils.getChartObject( chart.isheet, chart.chartIndex, 327680, 
                                pointIndexes[point] );
                            if ( pointObject != null && pointObject.getDoorsObjectType() == 3670016 )
                            {
                                TextObjectEditor textObjects[] = ( TextObjectEditor[] )ClassFactory.createArray( "emo.wp.control.TextObject", 1 );
                                textObjects[0] = ( TextObjectEditor )pointObject;
                                StatusManager.getWpStatusManager().updateTextBoxAttr2( textObjects );
                                horizontalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -259 );
                                verticalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -258 );
                                hasTextObject = true;
                                break;
                            }
                        }

                    }
                    if ( !hasTextObject )
                    {
                        int styleIndex = ChartAttrUtil.readIntAttrStored( chart.isheet, chart.chartIndex, 655360, seriesIndex, 10 );
                        if ( styleIndex == -1 )
                        {
                            styleIndex = ChartAttrUtil.readIntAttrStoredFlag( chart.isheet, chart.chartIndex, 196608, 10 );
                            if ( styleIndex == -1 )
                                styleIndex = ChartAttrUtil.getDefaultStyleId( chart.isheet );
                        }
                        textContent.setAttrsID(styleIndex, chart.isheet);
                        textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                        horizontalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -259 );
                        verticalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -258 );
                    }
                }
                else
                {
                    int seriesIndex = ( dataIndex >> 16 ) - 1;
                    int pointIndex = ( ( dataIndex & 0xffff ) - 1 ) + ( seriesIndex << 16 );
                    DoorsAttribute pointObject = (DoorsAttribute) ChartDataUtils.getChartObject( chart.isheet, chart.chartIndex, 327680, 
                        pointIndex );

                    if ( pointObject != null && pointObject.getDoorsObjectType() == 3670016 )
                    {
                        TextObjectEditor textObjects[] = ( TextObjectEditor[] )ClassFactory.createArray( "emo.wp.control.TextObject", 1 );
                        textObjects[0] = ( TextObjectEditor )pointObject;
                        StatusManager.getWpStatusManager().updateTextBoxAttr2( textObjects );
                        // 0x7fffffff (Integer.MAX_VALUE) means the point has no value of its own,
                        // so the series value is used.
                        horizontalAlign = ChartAttrUtil.readIntAttrLoose( chart.isheet, chart.chartIndex, 327680, pointIndex, 26, -259, false );
                        if ( horizontalAlign == 0x7fffffff )
                            horizontalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -259 );
                        verticalAlign = ChartAttrUtil.readIntAttrLoose( chart.isheet, chart.chartIndex, 327680, pointIndex, 26, -258, false );
                        if ( verticalAlign == 0x7fffffff )
                            verticalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -258 );
                        hasTextObject = true;
                    }
                    if ( !hasTextObject )
                    {
                        int styleIndex = ChartAttrUtil.readIntAttrStored( chart.isheet, chart.chartIndex, 327680, pointIndex, 10 );
                        if ( styleIndex == -1 )
                            styleIndex = ChartAttrUtil.readIntAttrStored( chart.isheet, chart.chartIndex, 655360, pointIndex >> 16, 10 );
                        if ( styleIndex == -1 )
                        {
                            styleIndex = ChartAttrUtil.readIntAttrStoredFlag( chart.isheet, chart.chartIndex, 196608, 10 );
                            if ( styleIndex == -1 )
                                styleIndex = ChartAttrUtil.getDefaultStyleId( chart.isheet );
                        }
                        textContent.setAttrsID(styleIndex, chart.isheet);
                        textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                        horizontalAlign = ChartAttrUtil.readIntAttrLoose( chart.isheet, chart.chartIndex, 327680, pointIndex, 26, -259, false );
                        if ( horizontalAlign == 0x7fffffff )
                            horizontalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -259 );
                        verticalAlign = ChartAttrUtil.readIntAttrLoose( chart.isheet, chart.chartIndex, 327680, pointIndex, 26, -258, false );
                        if ( verticalAlign == 0x7fffffff )
                            verticalAlign = ChartAttrUtil.readIntAttrFull( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -258 );
                    }
                }
            }
            // Otherwise the temporary text object carrying the style index is reported.
            if ( !hasTextObject )
            {
                TextObjectEditor textObjects[] = ( TextObjectEditor[] )ClassFactory.createArray( "emo.wp.control.TextObject", 1 );
                textObjects[0] = textObject;
                StatusManager.getWpStatusManager().updateTextBoxAttr2( textObjects );
            }
            FormatBarState state = FormatBarState.instance;
            // Stored alignment is shifted by one, so -1 (none found) becomes 0.
            state.horizontalAlign = horizontalAlign + 1;
            state.verticalAlign = verticalAlign;
        }
        catch ( Exception exception )
        {
        }
        finally
        {
            // The temporary Text and TextObject are disposed even after an exception; the
            // exceptions themselves are swallowed.
            textContent.dispose();
            textObject.dispose();
        }
    }

	/**
	 * category picks the change: 0 currency, 1 percent, 2 thousands separator, 3 one more decimal,
	 * 4 one fewer, anything else a cleared format (null, type 0). The result is stored on the
	 * selected label or axis as a number-format record, then the undo is recorded and the chart
	 * refreshed. Refused cases return before anything is written.
	 */
	public static void setFormatStyle(VChart chart, int category, int style) {
		int item = chart.getSelectItem();
		int type;
		String formatCode;
		int axisNo;
		if (category == 0) {
			// currency
			type = NumberFormatParser.getFormatType(TextUtil.getCurrencyFormat());
			formatCode = TextUtil.getCurrencyFormat();
			// style 8 keeps the locale currency code and its parsed type; other styles set type 3,
			// using a fixed code for the listed styles and the locale code for the rest.
			if (style != 8) {
				switch (style) {
				case 0:
					formatCode = "_ [$\uFFE5-804]* #,##0.00_ ;_ [$\uFFE5-804]* -#,##0.00_ ;_ [$\uFFE5-804]* \"-\"??_ ;_ @_ ";
					break;
				case 1:
					formatCode = "_-[$NT$-404]* #,##0.00_-;-[$NT$-404]* #,##0.00_-;_-[$NT$-404]* \"-\"??_-;_-@_-";
					break;
				case 2:
					formatCode = "_-[$$-409]* #,##0.00_ ;_-[$$-409]* -#,##0.00 ;_-[$$-409]* \"-\"??_ ;_-@_ ";
					break;
				case 3:
					formatCode = "_-[$\u00A5-411]* #,##0.00_-;-[$\u00A5-411]* #,##0.00_-;_-[$\u00A5-411]* \"-\"??_-;_-@_-";
					break;
				case 4:
					formatCode = "_ [$SFr.-100C] * #,##0.00_ ;_ [$SFr.-100C] * -#,##0.00_ ;_ [$SFr.-100C] * \"-\"??_ ;_ @_ ";
					break;
				case 5:
					formatCode = "_-[$\u00A3-809]* #,##0.00_-;-[$\u00A3-809]* #,##0.00_-;_-[$\u00A3-809]* \"-\"??_-;_-@_-";
					break;
				case 6:
					formatCode = "_ [$\u20AC-2] * #,##0.00_ ;_ [$\u20AC-2] * -#,##0.00_ ;_ [$\u20AC-2] * \"-\"??_ ;_ @_ ";
					break;
				case 9:
					formatCode = "_-[$\u00A5-804]* #,##0.00_-;-[$\u00A5-804]* #,##0.00_-;_-[$\u00A5-804]* \"-\"??_-;_-@_-";
					break;
				case 10:
					formatCode = "_ * #,##0.00  [$\u20AC-1]_-;_ * #,##0.00  [$\u20AC-1]-;_ * \"-\"??[$\u20AC-1]_- ;_ @_";
					break;
				default:
					break;
				}
				type = 3;
			}
			axisNo = 2;
		} else if (category == 1) {
			// percent
			formatCode = "0%";
			type = 6;
			axisNo = 2;
		} else if (category != 2) {
			if (category == 3) {
				// increase decimal places
				String format;
				// Data label items read their format record; items 17 and 18 fall back to
				// numberCategory and numberFormat, which getFormatValueForBar has just set, so
				// that call has to come before the fallback.
				if (item != 6 && item != 5 && item != 20 && item != 19 && item != 33) {
					if (item == 32) {
						int dataIndex = chart.getDataIndex();
						int attrIndex = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 851968,
								((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xffff) - 1), 25);
						type = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435485, attrIndex, -260);
						formatCode = ChartAttrUtil.readSharedStringAttr(chart.isheet, 268435485, attrIndex, 124);
						format = getFormatValueForBar(chart);
					} else if (item == 17) {
						int objectIndex = (chart.getDataIndex() >> 16) - 1;
						int attrIndex = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360,
								objectIndex, 25);
						type = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435485, attrIndex, -260);
						formatCode = ChartAttrUtil.readSharedStringAttr(chart.isheet, 268435485, attrIndex, 124);
						format = getFormatValueForBar(chart);
						if (attrIndex == -1) {
							type = numberCategory;
							formatCode = numberFormat;
						}
					} else if (item == 18) {
						int dataIndex = chart.getDataIndex();
						int attrIndex = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 327680,
								((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xffff) - 1), 25);
						type = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435485, attrIndex, -260);
						formatCode = ChartAttrUtil.readSharedStringAttr(chart.isheet, 268435485, attrIndex, 124);
						format = getFormatValueForBar(chart);
						if (attrIndex == -1) {
							type = numberCategory;
							formatCode = numberFormat;
						}
					} else {
						formatCode = null;
						format = null;
						type = 0;
					}
				} else {
					// Axis items use the axis record index from the shared map and fall back to
					// the axis's own format when no record exists.
					int axisIndex;
					VAxis axis;
					if (item == 6) {
						VChartArea area = chart.getChartArea();
						axisIndex = 0;
						axis = area.getXAxes(0);
					} else if (item == 5) {
						axis = chart.getChartArea().getYAxes(0);
						axisIndex = 1;
					} else if (item == 20) {
						axis = chart.getChartArea().getXAxes(1);
						axisIndex = 2;
					} else if (item == 33) {
						axis = chart.getChartArea().getZAxes(0);
						axisIndex = 4;
					} else {
						axis = chart.getChartArea().getYAxes(1);
						axisIndex = 3;
					}
					int attrIndex = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 131072, axisIndex,
							25);
					type = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435485, attrIndex, -260);
					formatCode = ChartAttrUtil.readSharedStringAttr(chart.isheet, 268435485, attrIndex, 124);
					if (attrIndex == -1) {
						type = axis.getFormatTypeForTB();
						formatCode = axis.getFormatStrForTB();
					}
					format = axis.getFormatValueForBar();
				}
				// A series label with no shown value leaves the format as it is.
				if (item == 17 && format == null) {
					return;
				}
				// Types 4, 5, 7, 9 and 10, including type-11 codes that parse to them, keep their
				// format.
				if (type != 0 && type != -1) {
					if (type == 4 || type == 5 || type == 7 || type == 10 || type == 9) {
						return;
					}
					if (type == 11 && formatCode != null) {
						int formatType = NumberFormatParser.getFormatType(formatCode);
						if (formatType == 4 || formatType == 5 || formatType == 7 || formatType == 10
								|| formatType == 9) {
							return;
						}
					}
					StringBuffer buffer = new StringBuffer();
					String[] sections = NumberFormatClassifier.splitFormatSections(formatCode);
					if (sections == null) {
						sections = new String[] { formatCode };
					}
					// add one decimal place to every section of the format
					for (int k = 0; k < sections.length; k++) {
						formatCode = sections[k];
						// The search starts after a closing bracket; with none, indexOf with -1
						// searches from the start of the string.
						int index = formatCode.indexOf(']');
						if (formatCode.indexOf('0', index) != -1) {
							buffer.setLength(0);
							if (formatCode.equals("0E+00")) {
								sections[k] = "0.0E+00";
							} else {
								// Example: "#,##0" has no point and becomes "#,##0.0"; "0.00" gets
								// one more digit after the point and becomes "0.000".
								if (formatCode.indexOf('.', index) == -1) {
									while (true) {
										index = formatCode.indexOf('0', index);
										if (index == -1) {
											break;
										}
										int next = index + 1;
										buffer.append(formatCode.substring(0, next).concat(".0"));
										formatCode = formatCode.substring(next, formatCode.length());
									}
								} else {
									while (true) {
										index = formatCode.indexOf('.', index);
										if (index == -1) {
											break;
										}
										int next = index + 1;
										buffer.append(formatCode.substring(0, next).concat("0"));
										formatCode = formatCode.substring(next, formatCode.length());
									}
								}
								buffer.append(formatCode);
								sections[k] = buffer.toString();
							}
						}
					}
					// Sections are joined back with semicolons, up to four of them.
					int length = sections.length;
					if (length != 1) {
						StringBuilder builder;
						if (length != 2) {
							if (length != 3) {
								if (length == 4) {
									builder = new StringBuilder();
									builder.append(sections[0]);
									builder.append(";");
									builder.append(sections[1]);
									builder.append(";");
									builder.append(sections[2]);
									builder.append(";");
									formatCode = builder.append(sections[3]).toString();
								}
							} else {
								builder = new StringBuilder();
								builder.append(sections[0]);
								builder.append(";");
								builder.append(sections[1]);
								builder.append(";");
								formatCode = builder.append(sections[2]).toString();
							}
						} else {
							builder = new StringBuilder();
							builder.append(sections[0]);
							builder.append(";");
							formatCode = builder.append(sections[1]).toString();
						}
					} else {
						formatCode = sections[0];
					}
				} else {
					// general format: derive the new format from the displayed value
					StringBuffer buffer = new StringBuffer("0.0");
					if (format != null) {
						format = format.trim();
					}
					// Example: a shown "1.23E+04" has two decimals and yields "0.000E+00" with
					// type 8.
					if (format != null && format.contains("E")) {
						buffer.setLength(0);
						buffer.append("0.0E+00");
						if (format.indexOf('.') != -1) {
							int count = format.indexOf('E') - format.indexOf('.') - 1;
							if (count > 10) {
								count = 10;
							}
							while (true) {
								int next = count - 1;
								if (count <= 0) {
									break;
								}
								buffer.insert(format.indexOf('.') + 1, "0");
								count = next;
							}
						}
						formatCode = buffer.toString();
						type = 8;
					} else {
						// Example: a shown "3.14" gives count 3 and "0.000_ " with type 1; a value
						// without a point gives "0.0".
						if (format != null && format.indexOf('.') != -1) {
							int count = format.length() - format.indexOf('.');
							int digits = count > 10 ? 10 : count;
							for (int i = 0; i < digits - 1; i++) {
								buffer.append("0");
							}
							buffer.append("_ ");
						}
						formatCode = buffer.toString();
						type = 1;
					}
				}
				axisNo = 2;
			} else if (category != 4) {
				// Any category other than 0 to 4 clears the format.
				axisNo = 2;
				formatCode = null;
				type = 0;
			} else {
				// decrease decimal places
				String formatStr;
				String format;
				if (item != 6 && item != 5 && item != 20 && item != 19 && item != 33) {
					if (item == 32) {
						int dataIndex = chart.getDataIndex();
						int attrIndex = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 851968,
								((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xffff) - 1), 25);
						type = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435485, attrIndex, -260);
						formatStr = ChartAttrUtil.readSharedStringAttr(chart.isheet, 268435485, attrIndex, 124);
						format = getFormatValueForBar(chart);
					} else if (item == 17) {
						int objectIndex = (chart.getDataIndex() >> 16) - 1;
						int attrIndex = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360,
								objectIndex, 25);
						type = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435485, attrIndex, -260);
						formatStr = ChartAttrUtil.readSharedStringAttr(chart.isheet, 268435485, attrIndex, 124);
						format = getFormatValueForBar(chart);
						if (attrIndex == -1) {
							type = numberCategory;
							formatStr = numberFormat;
						}
					} else if (item == 18) {
						int dataIndex = chart.getDataIndex();
						int attrIndex = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 327680,
								((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xffff) - 1), 25);
						type = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435485, attrIndex, -260);
						formatStr = ChartAttrUtil.readSharedStringAttr(chart.isheet, 268435485, attrIndex, 124);
						format = getFormatValueForBar(chart);
						if (attrIndex == -1) {
							type = numberCategory;
							formatStr = numberFormat;
						}
					} else {
						formatStr = null;
						format = null;
						type = 0;
					}
				} else {
					int axisIndex;
					VAxis axis;
					if (item == 6) {
						VChartArea area = chart.getChartArea();
						axisIndex = 0;
						axis = area.getXAxes(0);
					} else if (item == 5) {
						axis = chart.getChartArea().getYAxes(0);
						axisIndex = 1;
					} else if (item == 20) {
						axis = chart.getChartArea().getXAxes(1);
						axisIndex = 2;
					} else if (item == 33) {
						axis = chart.getChartArea().getZAxes(0);
						axisIndex = 4;
					} else {
						axis = chart.getChartArea().getYAxes(1);
						axisIndex = 3;
					}
					int attrIndex = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 131072, axisIndex,
							25);
					type = ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435485, attrIndex, -260);
					formatStr = ChartAttrUtil.readSharedStringAttr(chart.isheet, 268435485, attrIndex, 124);
					if (attrIndex == -1) {
						type = axis.getFormatTypeForTB();
						formatStr = axis.getFormatStrForTB();
					}
					format = axis.getFormatValueForBar();
				}
				if (item == 17 && format == null) {
					return;
				}
				StringBuffer buffer = new StringBuffer();
				if (formatStr != null) {
					if (type == 4 || type == 5 || type == 7 || type == 10 || type == 9) {
						return;
					}
					if (type == 11) {
						int formatType = NumberFormatParser.getFormatType(formatStr);
						if (formatType == 4 || formatType == 5 || formatType == 7 || formatType == 10
								|| formatType == 9) {
							return;
						}
					}
					// A code without ".0" has no decimal to remove.
					if (formatStr.indexOf(".0") == -1) {
						return;
					}
					String[] sections = NumberFormatClassifier.splitFormatSections(formatStr);
					if (sections == null) {
						sections = new String[] { formatStr };
					}
					// remove one decimal place from every section of the format
					for (int k = 0; k < sections.length; k++) {
						String section = sections[k];
						int index = section.indexOf('.', section.indexOf(']'));
						if (index != -1) {
							// "0.0E+00" becomes "0E+00" with type 11, and the loop stops at that
							// section.
							if (index == 1 && section.equals("0.0E+00")) {
								sections[k] = "0E+00";
								type = 11;
								break;
							}
							buffer.setLength(0);
							// Example: "0.0" drops the point and its digit and becomes "0"; "0.00"
							// drops one digit and becomes "0.0".
							if (section.indexOf(".0") != -1 && section.indexOf(".00") == -1) {
								for (; section.indexOf(".0") != -1; section = section.substring(index + 2,
										section.length())) {
									buffer.append(section.substring(0, index));
								}
							} else {
								for (; section.indexOf(".0") != -1; section = section.substring(index + 2,
										section.length())) {
									buffer.append(section.substring(0, index + 1));
								}
							}
							buffer.append(section);
							sections[k] = buffer.toString();
						}
					}
					int length = sections.length;
					axisNo = 2;
					// More than four sections leave a null format.
					if (length != 1) {
						StringBuilder builder;
						if (length != 2) {
							if (length != 3) {
								if (length != 4) {
									formatCode = null;
									axisNo = 2;
								} else {
									formatCode = sections[0] + ";" + sections[1] + ";" + sections[2] + ";" + sections[3];
									axisNo = 2;
								}
							} else {
								builder = new StringBuilder();
								builder.append(sections[0]);
								builder.append(";");
								builder.append(sections[1]);
								builder.append(";");
								axisNo = 2;
								formatCode = builder.append(sections[2]).toString();
							}
						} else {
							builder = new StringBuilder();
							builder.append(sections[0]);
							builder.append(";");
							formatCode = builder.append(sections[1]).toString();
						}
					} else {
						formatCode = sections[0];
					}
				} else {
					// general format: derive the new format from the displayed value
					if (format != null) {
						format = format.trim();
					}
					// A shown value without a point has no decimal to remove.
					if (format == null || format.indexOf('.') == -1) {
						return;
					}
					// Example: "1.234E+00" has three decimals and yields "0.00E+00"; one decimal
					// yields "0E+00".
					if (format.contains("E")) {
						int count = format.indexOf('E') - format.indexOf('.') - 1;
						if (count > 10) {
							count = 10;
						}
						if (count != 1) {
							buffer.append("0.0E+00");
							if (count != 2) {
								int position = format.indexOf('.') + 1;
								int extra = count - 2;
								while (true) {
									int next = extra - 1;
									if (extra <= 0) {
										break;
									}
									buffer.insert(position, 0);
									extra = next;
								}
							}
						} else {
							buffer.append("0E+00");
						}
					} else {
						if (format.indexOf('.') == -1) {
							return;
						}
						// Example: a shown "3.14" yields "0.0_ " and "3.1" yields "0_ ".
						int count = format.length() - format.indexOf('.');
						if (count > 10) {
							count = 10;
						}
						if (count == 2) {
							buffer.append("0_ ");
						} else {
							buffer.append("0.");
							for (int i = 0; i < count - 2; i++) {
								buffer.append("0");
							}
							buffer.append("_ ");
						}
					}
					formatCode = buffer.toString();
					type = 1;
					axisNo = 2;
				}
			}
		} else {
			// thousands separator
			formatCode = "_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ";
			type = 3;
			axisNo = 2;
		}
		String chartUndoString;
		ChangeChartUndo undoEdit;
		// Writing: items 32, 17 and 18 get a label format record, axis items an axis record, and
		// any other item records a null undo and writes nothing.
		if (item != 6 && item != 5 && item != 20 && item != 19 && item != 33) {
			int objectType;
			int pointIndex;
			int flags;
			DoorsSheet sheet;
			int chartIndex;
			int attrKey;
			if (item == 32) {
				undoEdit = EmoFormatHandler.getChartUndoEdit(chart);
				int dataIndex = chart.getDataIndex();
				pointIndex = (dataIndex & 0xffff) - 1 + ((dataIndex >> 16) - 1 << 16);
				int attrIndex = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 851968, pointIndex, 25);
				// The type goes into a copy of the old record, that copy is copied for the sheet,
				// the format string is added and copied again; the final index is stored on the
				// 851968 entry and bit 1 of its -172 flags is cleared.
				int typeIndex = ChartAttrUtil.insertSharedIntAttr(chart.isheet, 268435485, attrIndex, -260, type);
				SharedAttrLib sharedAttrLib = chart.isheet.getParent().getSharedAttrLib();
				int sharedIndex = sharedAttrLib.copyAttr(268435485, -1, chart.isheet.getID(), 268435485, typeIndex,
						chart.isheet.getID());
				int formatIndex = ChartAttrUtil.insertSharedStringAttr(chart.isheet, 268435485, sharedIndex, 124, formatCode);
				int newIndex = sharedAttrLib.copyAttr(268435485, -1, chart.isheet.getID(), 268435485, formatIndex,
						chart.isheet.getID());
				DoorsSheet pointSheet = chart.isheet;
				int pointChartIndex = chart.chartIndex;
				objectType = 851968;
				ChartAttrUtil.setIntAttrWithDefaults(pointSheet, pointChartIndex, 851968, pointIndex, 25, newIndex);
				flags = ChartAttrUtil.setBitFlag(
						ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 851968, pointIndex, -172), false,
						1);
				sheet = chart.isheet;
				chartIndex = chart.chartIndex;
				attrKey = -172;
				ChartAttrUtil.setIntAttrWithDefaults(sheet, chartIndex, objectType, pointIndex, attrKey, flags);
				chartUndoString = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
			} else if (item == 17) {
				undoEdit = EmoFormatHandler.getChartUndoEdit(chart);
				int objectIndex = (chart.getDataIndex() >> 16) - 1;
				int attrIndex = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360, objectIndex, 25);
				int typeIndex = ChartAttrUtil.insertSharedIntAttr(chart.isheet, 268435485, attrIndex, -260, type);
				int formatIndex = ChartAttrUtil.insertSharedStringAttr(chart.isheet, 268435485, typeIndex, 124, formatCode);
				// The series record holds the new format; the points' own 25 and -177 values are
				// cleared, and the series -175 flag is set to 0.
				ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 655360, objectIndex, 25, formatIndex);
				// drop the formats of the single points so the new one applies to all of them
				int[] points = ChartDataUtils.getDataPointIndicesByGroup(chart.isheet, chart.chartIndex, objectIndex);
				if (points != null) {
					int length = points.length;
					for (int i = 0; i < length; i++) {
						ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 327680, points[i], -1, 25, true);
						ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 327680, points[i], -1, -177, true);
					}
				}
				ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 655360, objectIndex, -175, 0);
				chartUndoString = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
			} else if (item != 18) {
				chartUndoString = null;
				undoEdit = null;
			} else {
				// A single point stores its own record and sets its -177 flag to 0.
				undoEdit = EmoFormatHandler.getChartUndoEdit(chart);
				int dataIndex = chart.getDataIndex();
				pointIndex = (dataIndex & 0xffff) - 1 + ((dataIndex >> 16) - 1 << 16);
				int attrIndex = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 327680, pointIndex, 25);
				int typeIndex = ChartAttrUtil.insertSharedIntAttr(chart.isheet, 268435485, attrIndex, -260, type);
				int formatIndex = ChartAttrUtil.insertSharedStringAttr(chart.isheet, 268435485, typeIndex, 124, formatCode);
				DoorsSheet pointSheet = chart.isheet;
				int pointChartIndex = chart.chartIndex;
				objectType = 327680;
				ChartAttrUtil.setIntAttrWithDefaults(pointSheet, pointChartIndex, 327680, pointIndex, 25, formatIndex);
				sheet = chart.isheet;
				chartIndex = chart.chartIndex;
				attrKey = -177;
				flags = 0;
				ChartAttrUtil.setIntAttrWithDefaults(sheet, chartIndex, objectType, pointIndex, attrKey, flags);
				chartUndoString = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
			}
		} else {
			chartUndoString = ChartWizardConstantsObj.CHART_FORMAT_UNDO[3];
			undoEdit = EmoFormatHandler.getChartUndoEdit(chart);
			// Item 20 has no case here: axisNo keeps the 2 set earlier, which is that axis's
			// record index.
			if (item == 6) {
				axisNo = 0;
			} else if (item == 5) {
				axisNo = 1;
			} else if (item != 20) {
				if (item == 33) {
					axisNo = 4;
				} else {
					axisNo = 3;
				}
			}
			// The axis format record gets the new type and code, and bit 4 of its -190 flags is
			// cleared.
			int attrIndex = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 131072, axisNo, 25);
			int typeIndex = ChartAttrUtil.insertSharedIntAttr(chart.isheet, 268435485, attrIndex, -260, type);
			int formatIndex = ChartAttrUtil.insertSharedStringAttr(chart.isheet, 268435485, typeIndex, 124, formatCode);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 131072, axisNo, 25, formatIndex);
			int flags = ChartAttrUtil.setBitFlag(
					ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 131072, axisNo, -190), false, 4);
			ChartAttrUtil.setIntAttrWithDefaults(chart.isheet, chart.chartIndex, 131072, axisNo, -190, flags);
		}
		SpreadsheetBook workbookModel = chart.isheet.getParent().getBook();
		if (chart.getParent() instanceof SheetView && !chart.isSheetChart()) {
			ApplicationUtil.fireUndo(chart.getUndoManager(), undoEdit, chartUndoString);
		} else {
			UndoHelper.recordChartEditWithFlag(undoEdit, chartUndoString, workbookModel.getBookName(), workbookModel.getSelectID(),
					true, true, true);
		}
		ChartAttrUtil.setNeedsLayOut(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		chart.setNeedLayout(true);
		chart.recalc();
		// The format bar is refreshed after recalc so it shows the new code.
		setFormatBarStates(chart);
		chart.repaint();
		ApplicationUtil.repaintMTable(workbookModel, false);
		chart.isheet.getParent().mustSave();
	}

    
    static {
        // Static initialisers run in text order, so these replace the objects the field
        // declarations created.
        ChartCommage.fontAttr = new TextAttribute2();
        ChartCommage.asm = (STAttrStyleManager)ClassFactory.newInstance("emo.simpletext.model.STAttrStyleManager", null, 19);
    }

    
    /** Set while a pasted-link chart is painted (see {@link #isPaintLinkChart()}). */
    private static boolean paintLinkChart;

    /**
     * Package-private setter for the flag that isPaintLinkChart reads.
     */
    static final void setPaintLinkChart(final boolean paint) {
        paintLinkChart = paint;
    }

    
    // Returns the attribute index of the given font with its size divided by the scale.
    public static int setScaleFontIndex(final VChart chart, final double scale, final int fontIndex) {
        // Divides the main size by scale, the reverse of getScaleFontIndex. Example: 15 at scale
        // 1.5 gives 10. The complex size is left as loaded and no updateAttrRef is made; a
        // non-positive result gives the default style.
        ChartCommage.fontAttr = AttributeUtil.getTextAttribute(fontIndex, chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr);
        final float fontSize = (float)(ChartCommage.fontAttr.getFontSize() / scale);
        int attrIndex;
        if (fontSize > 0.0f) {
            ChartCommage.fontAttr.setFontSize(fontSize);
            AttributeUtil.prepareForStore(ChartCommage.fontAttr);
            attrIndex = AttributeUtil.getAttrID(ChartCommage.fontAttr, chart.isheet.getParent().getSharedAttrLib());
        }
        else {
            attrIndex = ChartAttrUtil.getDefaultStyleId(chart.isheet);
        }
        return attrIndex;
    }

    
    public static void showPopMenu(final VChart chart, final int x, final int y) {
    }

    
    /**
     * Applies a TextAttribute2 to the selected chart element by storing its library index on that
     * element's record, or hands it to the title's text view while a title is being edited;
     * returns null.
     */
    public Object doAction(final Object o, final int type, final int index) {
        final VChart activeVChart = getActiveVChart();
        if (activeVChart.isTitleEdit()) {
            final SimpleTextView word = activeVChart.getWord();
            word.getActionManager().formatFont(word, null, o);
        }
        else {
            // The undo edit is taken before the writes and recorded with a fixed description.
            ChangeChartUndo chartUndoEdit = EmoFormatHandler.getChartUndoEdit(activeVChart, false);
            final int selectItem = activeVChart.getSelectItem();
            final SharedAttrLib sharedAttrLib = activeVChart.isheet.getParent().getSharedAttrLib();
            ChartCommage.asm.setLib(activeVChart.isheet.getParent().getSharedAttrLib());
            if (selectItem == 0) {
                // In every branch below, o must be a TextAttribute2; anything else fails the cast.
                final int attrIndex = AttributeUtil.getAttrID((TextAttribute2)o, sharedAttrLib);
                ChartAttrUtil.setIntAttrSimple(activeVChart.isheet, activeVChart.chartIndex, 196608, 10, attrIndex);
                // A chart-wide font clears the element font indexes, as setFontIndex does for
                // selection 0.
                deleteChartTextIndex(activeVChart, attrIndex);
            }
            else if (selectItem == 2) {
                final int attrIndex = AttributeUtil.getAttrID((TextAttribute2)o, sharedAttrLib);
                ChartAttrUtil.setIntAttrSimple(activeVChart.isheet, activeVChart.chartIndex, 458752, 10, attrIndex);
                deleteLegendTextIndex(activeVChart);
            }
            else if (selectItem == 3) {
                final int dataIndex = activeVChart.getDataIndex();
                final int attrIndex = AttributeUtil.getAttrID((TextAttribute2)o, sharedAttrLib);
                ChartAttrUtil.setIntAttrWithDefaults(activeVChart.isheet, activeVChart.chartIndex, 524288, dataIndex, 10, attrIndex);
            }
            else if (selectItem == 6 || selectItem == 5 || selectItem == 33 || selectItem == 20 || selectItem == 19) {
                int axisIndex = 0;
                if (selectItem == 6) {
                    axisIndex = 0;
                }
                else if (selectItem == 5) {
                    axisIndex = 1;
                }
                else if (selectItem == 20) {
                    axisIndex = 2;
                }
                else if (selectItem == 33) {
                    axisIndex = 4;
                }
                else {
                    axisIndex = 3;
                }
                // invalidateRadar is called on the primary or secondary X axis before the axis
                // font is written.
                if (selectItem == 6) {
                    final VAxis xAxes = activeVChart.getChartArea().getXAxes(0);
                    if (xAxes != null) {
                        xAxes.invalidateRadar();
                    }
                }
                else if (selectItem == 20) {
                    final VAxis xAxes = activeVChart.getChartArea().getXAxes(1);
                    if (xAxes != null) {
                        xAxes.invalidateRadar();
                    }
                }
                final int attrIndex = AttributeUtil.getAttrID((TextAttribute2)o, sharedAttrLib);
                ChartAttrUtil.setIntAttrWithDefaults(activeVChart.isheet, activeVChart.chartIndex, 131072, axisIndex, 10, attrIndex);
            }
            else if (selectItem != 12) {
                if (selectItem == 7 || selectItem == 9 || selectItem == 8 || selectItem == 22 || selectItem == 23 || selectItem == 15 || selectItem == 16 || selectItem == 24 || selectItem == 25 || selectItem == 34) {
                    int titleIndex;
                    if (selectItem == 7) {
                        titleIndex = 0;
                    }
                    else if (selectItem == 9) {
                        titleIndex = 1;
                    }
                    else if (selectItem == 8) {
                        titleIndex = 2;
                    }
                    else if (selectItem == 15) {
                        titleIndex = 5;
                    }
                    else if (selectItem == 16) {
                        titleIndex = 6;
                    }
                    else if (selectItem == 24) {
                        titleIndex = 7;
                    }
                    else if (selectItem == 25) {
                        titleIndex = 8;
                    }
                    else if (selectItem == 22) {
                        titleIndex = 3;
                    }
                    else if (selectItem == 34) {
                        titleIndex = 9;
                    }
                    else {
                        titleIndex = 4;
                    }
                    final int attrIndex = AttributeUtil.getAttrID((TextAttribute2)o, sharedAttrLib);
                    deleteChartTitleIndex(activeVChart, 786432, attrIndex, titleIndex);
                    ChartAttrUtil.setIntAttrWithDefaults(activeVChart.isheet, activeVChart.chartIndex, 786432, titleIndex, 10, attrIndex);
                }
                else if (selectItem == 17 || selectItem == 18) {
                    final int dataIndex = activeVChart.getDataIndex();
                    if (selectItem == 17) {
                        // high 16 bits hold the one-based series index
                        final int seriesIndex = (dataIndex >> 16) - 1;
                        final int attrIndex = AttributeUtil.getAttrID((TextAttribute2)o, sharedAttrLib);
                        ChartAttrUtil.setIntAttrWithDefaults(activeVChart.isheet, activeVChart.chartIndex, 655360, seriesIndex, 10, attrIndex);
                        // Clears -173 on each point of the series and then their font indexes, so
                        // the series record holds the font.
                        clearPoint(activeVChart, ChartDataUtils.getDataPointIndicesByGroup(activeVChart.isheet, activeVChart.chartIndex, seriesIndex), -173);
                        deleteLabelTextIndex(activeVChart, attrIndex);
                    }
                    else {
                        // zero-based series index in the high 16 bits, zero-based point index in the low 16 bits
                        final int pointIndex = (0xFFFF & dataIndex) - 1 + ((dataIndex >> 16) - 1 << 16);
                        final int attrIndex = AttributeUtil.getAttrID((TextAttribute2)o, sharedAttrLib);
                        ChartAttrUtil.setIntAttrWithDefaults(activeVChart.isheet, activeVChart.chartIndex, 327680, pointIndex, 10, attrIndex);
                        deleteDataPointTextIndex(activeVChart, pointIndex);
                    }
                }
                else if (selectItem == 32) {
                    final int dataIndex = activeVChart.getDataIndex();
                    final int pointIndex = (0xFFFF & dataIndex) - 1 + ((dataIndex >> 16) - 1 << 16);
                    // Item 32 replaces the undo edit with a fresh one before its write.
                    chartUndoEdit = EmoFormatHandler.getChartUndoEdit(activeVChart);
                    final int attrIndex = AttributeUtil.getAttrID((TextAttribute2)o, sharedAttrLib);
                    deleteChartTitleIndex(activeVChart, 851968, attrIndex, pointIndex);
                    ChartAttrUtil.setIntAttrWithDefaults(activeVChart.isheet, activeVChart.chartIndex, 851968, pointIndex, 10, attrIndex);
                }
            }
            else {
                final int attrIndex = AttributeUtil.getAttrID((TextAttribute2)o, sharedAttrLib);
                ChartAttrUtil.setIntAttrSimple(activeVChart.isheet, activeVChart.chartIndex, 393216, 10, attrIndex);
            }
            setFormatBarStates(activeVChart);
            final SpreadsheetBook workbook = activeVChart.isheet.getParent().getBook();
            if (activeVChart.getParent() instanceof SheetView && !activeVChart.isSheetChart()) {
                ApplicationUtil.fireUndo(activeVChart.getUndoManager(), chartUndoEdit, "\u5b57\u4f53");
            }
            else {
                UndoHelper.recordChartEditWithFlag(chartUndoEdit, "\u5b57\u4f53", workbook.getBookName(), workbook.getSelectID(), true, true, true);
            }
            // This path ends with the layout flag, a table repaint and mustSave.
            ChartAttrUtil.setNeedsLayOut(activeVChart.isheet, activeVChart.chartIndex, true);
            ApplicationUtil.repaintMTable(workbook, false);
            activeVChart.isheet.getParent().mustSave();
        }
        return null;
    }
}
