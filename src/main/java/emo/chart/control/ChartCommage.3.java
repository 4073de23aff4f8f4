package emo.chart.control;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import com.android.java.awt.AttrDefaults;
import com.android.java.awt.ClipBounds;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Painter;
import com.android.java.awt.Point;
import com.android.java.awt.ViewRect;
import com.syrotro.office.base.R;

import com.syrotro.ui.popwindow.ChartSolidObject;
import emo.commonkit.AttrIndexLookup;
import emo.commonkit.CommonKitUtil;
import emo.commonkit.GeometryUtil;
import emo.commonkit.font.GraphicsContext;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.simpletext.control.EditorManager;

import emo.chart.control.ChartArc;
import emo.frame.shape.ShapeBounds;

import emo.chart.control.ConfigFlags;

import emo.chart.control.ChartRangeOps;

import app.editor.ShapeObject;

import emo.chart.control.ChartResourceUtil;
import emo.chart.control.ChartIndexUtil;

/**
 * Static drawing helpers for a chart view: the selection handles, the legend key symbol for one
 * series or point, and fitting the chart's shapes to new bounds.
 */
public class ChartCommage {
    /**
     * Draws eight selection handles on the chart border. It draws nothing when the solid object is
     * locked or not selected. A null solid object still gets handles.
     */
    public static void drawChartHandler(AttrDefaults g, VChart chart, ClipBounds clip) {
        ChartSolidObject obj = (ChartSolidObject) chart.getApplicatinChart().getSolidObject();
        if (obj != null) {
            if (obj.isLocked() || !obj.isSelected()) {
                return;
            }
        }
        // The handle size comes from the drawable's intrinsic size, so changing the resource
        // changes both the spacing and the clip padding below.
        int rep_w = selectDrawable.getIntrinsicWidth();
        int rop_h = selectDrawable.getIntrinsicHeight();

        // The border is inset by half its scaled width, so the handles centre on the stroke. For
        // example, a 4 px border on a 200 px view gives width 196 and left 2, so the handles span
        // x 2 to 198.
        int border = (int) ChartIndexUtil.scaleValue(ChartIndexUtil.getLineWidth(chart.isheet, -1, chart.getShareLineStyleIndex()), chart.getWidthScale());

        int width = (clip != null ? clip.getBounds().width : chart.getViewWidth()) - border;
        int height = (clip != null ? clip.getBounds().height : chart.getViewHeight()) - border;
        int left = border / 2;

        // Integer halves give the edge midpoints. An odd width of 195 puts the middle handles at
        // 97.
        int widthSize = width / 2;
        int heightSize = height / 2;

        // The saved clip must be restored after the translate and the clip below. It is also the
        // source of the original origin used further down.
        ClipBounds saveClip = (ClipBounds) GraphicsUtil.save(g);

        g.translate(left, left);
        // The clip grows by half a handle plus 2 px on every side, so handles that straddle the
        // edge are not cut. A 20 px handle moves x by -12 and adds 24 to the width.
        ViewRect rect = saveClip.getBounds();
        rect.x -= rep_w / 2 + 2;
        rect.y -= rop_h / 2 + 2;
        rect.width = rect.width + (rep_w / 2 + 2) * 2;
        rect.height = rect.height + (rop_h / 2 + 2) * 2;

        // For a chart with no parent, the clip origin shifts by 10 only when the shifted value
        // stays positive.
        if (chart.getParent() == null) {
            if (rect.y + 10 > 0) {
                rect.y += 10;
            }
            if (rect.x + 10 > 0) {
                rect.x += 10;
            }
        }
        if (chart.isheet.getParent() != null && MainApp.getInstance().getAppType() == 1) {
            if (rect.y > 0 && rect.y < chart.getHeight() - rect.height + 10) {
                rect.y += 10;
                rect.height -= 10;
            }
        }
        // A shape at 0 keeps the saved origin. A saved origin past the drawable width or height
        // collapses the clip to zero size, so no handle is painted.
        if (obj != null) {
            ShapeBounds.FloatRect rect2 = obj.getFloatBounds();
            ViewRect oldRect = saveClip.getBounds();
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

        GraphicsUtil.clipRect(g, rect.x, rect.y, rect.width, rect.height);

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
        // Handles paint only on canvas-backed graphics. The translate and restore below run either
        // way.
        if (g instanceof GraphicsContext) {
            Canvas canvas = ((GraphicsContext) g).getCanvas();
            for (int i = 0; i < startPoints.length; i++) {
                // With a clip, the handle bounds are offset by the clip origin, so handles are
                // placed relative to the clip rather than the view.
                if (clip != null) {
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
        // The translate is undone before the restore, keeping the translate and restore calls
        // paired.
        g.translate(-left, -left);
        GraphicsUtil.restore(g, saveClip);
    }
    /**
     * One shared drawable is loaded when the class is first used, which needs MainTool's context
     * by then. Its bounds are overwritten for each handle before each draw.
     */
    static Drawable selectDrawable = MainTool.getContext().getResources().getDrawable(R.drawable.yozo_ui_icon_object_select_handle);

    /**
     * Draws the legend key for item "end", which can pack two 16-bit halves. scaleX and scaleY are
     * local copies, so any rescaling here does not reach the caller.
     */
    public static void drawLegendItemSymbol(AttrDefaults attrDefaults,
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
        int attrIndex = AttrIndexLookup.getIndexValue(vChart.isheet, vChart.chartIndex, 655360, end, 16243);
        // a series may carry its own chart type (upper 16 bits) and subtype (lower 16 bits)
        int vct = attrIndex == -1 ? chartType : attrIndex >> 16;
        if (attrIndex != -1) {
            subType = attrIndex & 0xffff;
        }

        // A nonzero upper half is the series index plus one. For example, end 0x00030005 gives
        // series 2, and the key is (2 << 16) + 5. This branch always returns.
        if (greater && end >> 16 > 0) {
            int seriesIndex = (end >> 16) - 1;
            int formatIdx = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 851968, (seriesIndex << 16) + (end & 0xffff), 76);
            // A value below 1 draws a plain line through the vertical middle. Otherwise the
            // formatted symbol is drawn.
            if (AttrIndexLookup.getAttrValue(vChart.isheet, 268435487, formatIdx, -155) < 1) {
                int Y = y + height / 2;
                ChartIndexUtil.drawLineSymbol(seriesIndex, attrDefaults, x, Y, x + width - 1, Y, z, border_style, border_tint, fillColorIdx, fillPatternIdx, type, scaleX, vct, true);
            } else {
                Painter painter = (Painter) attrDefaults;
                boolean needScale = false;
                float scale = 1f;

                // With antialiasing outside mode 1, the painter is scaled by 1/scale while
                // coordinates are scaled by scale. If scales[0] is 96, scale is 0.75. The same
                // factor must undo the painter scale afterwards.
                if (aa && ConfigFlags.mode != 1) {
                    scale = 72f / EditorManager.scales[0];
                    needScale = true;
                }

                needScale = ChartIndexUtil.needsScaling(vChart.isheet, formatIdx, needScale);
                if (needScale) {
                    painter.scale(1f / scale, 1f / scale);
                    scaleX *= scale;
                    scaleY *= scale;
                }
                ChartIndexUtil.drawSymbol(true, vChart.isheet, -2, formatIdx, attrDefaults,
                        (int) (left * scaleX),
                        (int) ((top + item_height / 2) * scaleY),
                        (int) ((left + item_width - 1) * scaleX),
                        (int) ((top + item_height / 2) * scaleY),
                        -1.0F, -1, null, -1, aa, z, -1, -1, -1, -1, scaleX);
                if (needScale) {
                    painter.scale(scale, scale);
                }
            }
            return;
        }
        int formatIdx = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 655360, end, 66);
        int line2DIndex = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 655360, end, 72);
        int markerFormatIndex = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 655360, end, 30);
        int l = AttrIndexLookup.getAttrValue(vChart.isheet, 268435479, formatIdx, -210);
        int lineShape_index = AttrIndexLookup.getAttrValue(vChart.isheet, 268435487, line2DIndex, -155);
        // A missing line shape on type 4, subtype 0 counts as 1.
        if (lineShape_index == -1 && vct == 4 && subType == 0) {
            lineShape_index = 1;
        }
        // With a count of 1, the first range index supplies the series formats. Per-point keys
        // (ids[0] << 16) + end override them only when they are not -1.
        if (AttrIndexLookup.getAttrCount(vChart.isheet, vChart.chartIndex) == 1) {
            int[] ids = ChartRangeOps.getRangeIndexes(vChart.isheet, vChart.chartIndex, 0);
            if (vct == 3 || vct == 6 || ids != null && ids.length == 1 && isNotCompound) {
                formatIdx = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 655360, ids[0], 66);
                line2DIndex = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 655360, ids[0], 72);
                int fillType_index = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex,
                        327680, (ids[0] << 16) + end, 68);
                if (fillType_index != -1) {
                    formatIdx = fillType_index;
                }

                int line_index = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 327680, (ids[0] << 16) + end, 74);
                if (line_index != -1) {
                    line2DIndex = line_index;
                }
                l = AttrIndexLookup.getAttrValue(vChart.isheet, 268435479, formatIdx, -210);
                lineShape_index = AttrIndexLookup.getAttrValue(vChart.isheet, 268435487, line2DIndex, -155);
                if (lineShape_index == -1 && vct == 4 && subType == 0) {
                    lineShape_index = 1;
                }

                markerFormatIndex = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 655360, ids[0], 30);
                int marker_index = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 327680, (ids[0] << 16) + end, 30);
                if (marker_index != -1) {
                    markerFormatIndex = marker_index;
                }
                // For an invalid series on a type other than 6, the item index becomes that first
                // range index.
                if (vct != 6 && !ChartRangeOps.isSeriesValid(vChart.isheet, vChart.chartIndex, true, vct)) {
                    end = ids[0];
                }
            }

            // When "greater" is false, outside types 3 and 6, the upper half picks the series
            // formats and the full value is the per-point key.
            if (!greater && (vct != 3 && vct != 6)) {
                formatIdx = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 655360, end >> 16, 66);
                line2DIndex = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 655360, end >> 16, 72);
                int fillType_index = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex,
                        327680, end, 68);
                if (fillType_index != -1) {
                    formatIdx = fillType_index;
                }

                int line_index = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 327680, end, 74);
                if (line_index != -1) {
                    line2DIndex = line_index;
                }

                l = AttrIndexLookup.getAttrValue(vChart.isheet, 268435479, formatIdx, -210);
                lineShape_index = AttrIndexLookup.getAttrValue(vChart.isheet, 268435487, line2DIndex, -155);
                if (lineShape_index == -1 && vct == 4 && subType == 0) {
                    lineShape_index = 1;
                }

                markerFormatIndex = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 655360, end >> 16, 30);
                int marker_index = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 327680, end, 30);
                if (marker_index != -1) {
                    markerFormatIndex = marker_index;
                }
            }
        } else if (vct == 3 || vct == 6) {
            int fillType_index = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex,
                    327680, end << 16, 68);
            if (fillType_index != -1) {
                formatIdx = fillType_index;
            }
            int line_index = AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 327680, end << 16, 74);
            if (line_index != -1) {
                line2DIndex = line_index;
            }

            end = 0;
        }
        // indexI is the series index that is passed to every drawing call below.
        int indexI = !greater && (vct != 3 && vct != 6) ? end >> 16 : end;

        int drawType;
        // Type 2, subtype 6 takes the type 0 path.
        if (vct == 2 && subType == 6) {
            drawType = 0;
        } else {
            drawType = vct;
        }
        boolean originalDrawMarker;
        boolean resetArcPath;
        // Types other than 2, 4 and 7 draw a filled key. Type 8 draws a full 360° ellipse and
        // always returns.
        if (drawType != 2 && drawType != 4 && drawType != 7) {
            if (drawType == 8) {
                ChartArc.Arc arcRect = new ChartArc.Arc(x, y, width, height, 0.0, 360.0, 1);
                // Values below 1 and above 1 draw different fills. A value of exactly 1 draws no
                // fill.
                if (l < 1) {
                    ChartIndexUtil.drawArcSymbol(indexI, attrDefaults, arcRect, z, border_style, border_tint, fillColorIdx, fillPatternIdx, type, aa);
                } else if (l > 1) {
                    ChartIndexUtil.drawArcLabel(vChart.isheet, indexI, formatIdx, attrDefaults, arcRect,
                            null, null, -1,
                            aa, z, border_style, border_tint, fillColorIdx, fillPatternIdx);
                }
                if (lineShape_index < 1) {
                    // With no tint and no pattern, only an outline is drawn, and the method
                    // returns early.
                    if (border_tint < 0 && fillPatternIdx < 0) {
                        ChartIndexUtil.drawArcOutline(attrDefaults, arcRect, scaleX, z);
                        return;
                    }
                    if (fillPatternIdx >= 0) {
                        ChartIndexUtil.drawArcFill(attrDefaults, arcRect, scaleX, z, type, ChartResourceUtil.getFillPaint(type, ChartIndexUtil.computeSweep(indexI, border_style, border_tint, fillColorIdx, fillPatternIdx)), ChartResourceUtil.getBorderColor(type), ChartResourceUtil.getBorderStyle(type));
                    }

                } else if (lineShape_index > 1) {
                    ChartIndexUtil.drawArcBorder(vChart.isheet, line2DIndex, attrDefaults, arcRect, aa, z, scaleX);
                }
                return;
            }

            originalDrawMarker = ChartRangeOps.isSupportedType(vct, subType);
            resetArcPath = vct == 10 || vct == 11;

        } else {
            // Line types draw a line and a marker, then return. Type 7, subtype 2 instead falls
            // through to the generic symbol without a marker.
            if (vct != 7 || subType != 2) {
                int adjustedShowMarker;
                if (AttrIndexLookup.getAttrIndex(vChart.isheet, vChart.chartIndex, 655360, indexI, -180) == 1) {
                    adjustedShowMarker = 58;
                } else {
                    adjustedShowMarker = 59;
                }
                int formatSize = AttrIndexLookup.getAttrValueAt(vChart.isheet, vChart.chartIndex, 196608, adjustedShowMarker, -124);
                boolean drawMarker = AttrIndexLookup.equalsAttr(formatSize, 0) && (vct == 2 || vct == 4) || vct == 7;
                int shapeStyleIndex = AttrIndexLookup.getAttrValue(vChart.isheet, 268435490, markerFormatIndex, -163);
                int lineWidth_index = z;
                // With the default width, the line width becomes 2 unless the marker style is 1 or
                // the shown line shape is 2.
                if (z == CommonKitUtil.defaultValue) {
                    int shownLineShape;
                    if (line2DIndex == -1 && vct == 4 && subType == 0) {
                        shownLineShape = 1;
                    } else {
                        shownLineShape = lineShape_index;
                    }
                    // A missing marker format on these type and subtype pairs counts as style 1.
                    if (markerFormatIndex == -1 && (vct == 4 && (subType == 2 || subType == 4)
                            || vct == 2 && (subType == 0 || subType == 1 || subType == 2)
                            || vct == 7 && subType == 0)) {
                        shapeStyleIndex = 1;
                    }

                    lineWidth_index = shapeStyleIndex != 1 && shownLineShape != 2 ? 2 : lineWidth_index;
                }

                if (lineShape_index < 1 && (!(vct == 4 && subType == 0) && drawMarker)) {
                    int Y = y + height / 2;
                    ChartIndexUtil.drawLineMarker(indexI, attrDefaults, x, Y, x + width - 1, Y, lineWidth_index, border_style, border_tint, fillColorIdx, fillPatternIdx, type, scaleX, vct);
                } else if (lineShape_index > 1 && drawMarker) {
                    Painter painter = (Painter) attrDefaults;
                    boolean needScale = false;
                    float scale = 1f;
                    if (aa && ConfigFlags.mode != 1) {
                        scale = 72f / EditorManager.scales[0];
                        needScale = true;
                    }
                    needScale = ChartIndexUtil.needsScaling(vChart.isheet, line2DIndex, needScale);
                    // A separate factor keeps scaleX unscaled for the marker calls below. scaleY
                    // is changed in place, and later code here does not use it.
                    float lineScaleX = scaleX;
                    if (needScale) {
                        painter.scale(1f / scale, 1f / scale);
                        lineScaleX = scaleX * scale;
                        scaleY *= scale;
                    }
                    ChartIndexUtil.drawSymbol(true, vChart.isheet, indexI, line2DIndex, attrDefaults,
                            (int) (left * lineScaleX),
                            (int) ((top + item_height / 2) * scaleY),
                            (int) ((left + item_width - 1) * lineScaleX),
                            (int) ((top + item_height / 2) * scaleY),
                            -1.0F, -1, null, -1, aa, lineWidth_index, border_style, border_tint, fillColorIdx, fillPatternIdx, lineScaleX);
                    if (needScale) {
                        painter.scale(scale, scale);
                    }
                }

                // A missing marker shape attribute defaults to 2.
                if (shapeStyleIndex < 1 && (vct == 2 && (subType == 3 || subType == 4 || subType == 5)
                        || vct == 4 && (subType == 0 || subType == 1 || subType == 3)
                        || vct == 7 && subType == 1 || chartType == 9)) {
                    attrIndex = AttrIndexLookup.getAttrValue(vChart.isheet, 268435487, line2DIndex, -153);
                    if (attrIndex == -1) {
                        attrIndex = 2;
                    }
                    ChartIndexUtil.drawMarker(indexI, attrDefaults, x + width / 2, y + height / 2, attrIndex, scaleX, z, border_style, border_tint, fillColorIdx, fillPatternIdx, type, greater);
                    return;
                }
                if (shapeStyleIndex > 1) {
                    attrIndex = AttrIndexLookup.getAttrValue(vChart.isheet, 268435487, line2DIndex, -153);
                    if (attrIndex == -1) {
                        attrIndex = 2;
                    }
                    ChartIndexUtil.drawMarkerLabel(vChart.isheet, indexI, markerFormatIndex, attrDefaults, x + width / 2, y + height / 2, greater, attrIndex, scaleX, z, border_style, border_tint, fillColorIdx, fillPatternIdx, type);
                }

                return;
            }

            originalDrawMarker = false;
            resetArcPath = false;
        }
        // The resolved format indices, the series index and the flags are passed to the overload
        // that draws the generic key.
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

    /**
     * Same as the two-argument form with false as the second flag.
     */
    public static VChart getActiveVChart(boolean isInitDiagramHolder) {
        return getActiveVChart(isInitDiagramHolder, false);
    }

    /**
     * Rescales the chart's shapes from src to dest. Any exception is caught and ignored, so a
     * failure leaves the shapes partly rescaled or unchanged.
     */
    public static final void setBounds(VChart vchart, ViewRect dest, ViewRect src, ViewRect tempDest, ViewRect tempSrc) {
        try {
            // If either rectangle has zero width or height, nothing is rescaled.
            if (dest.width * dest.height != 0 && src.width * src.height != 0) {
                ShapeObject[] targets = AttrIndexLookup.getShapes(vchart.isheet, vchart.chartIndex);
                if (targets == null) {
                    return;
                }
                ShapeBounds bounds = GeometryUtil.computeBounds(targets);
                double tx = bounds.getX();
                double ty = bounds.getY();
                double tw = bounds.getWidth();
                double th = bounds.getHeight();
                VChartArea area = vchart.getChartArea();
                int px = area.getX();
                int py = area.getY();
                ViewRect rect = area.getPlotRect();
                double rx = 0;
                double ry = 0;
                double rw = 0;
                double rh = 0;
                // Without a plot rect, the outside test is skipped and dest and src are always
                // used.
                if (rect != null) {
                    rx = rect.getX();
                    ry = rect.getY();
                    rw = rect.getWidth();
                    rh = rect.getHeight();
                }

                // shapes reaching outside the plot area are fitted with the alternative rectangles
                if (rect != null && (tx < px + rx || ty < py + ry || tx + tw > px + rx + rw || ty + th > py + ry + rh)) {
                    if (tempDest.width * tempDest.height != 0 && tempSrc.width * tempSrc.height != 0) {
                        recaleBounds(targets, bounds, tempDest, tempSrc);
                    } else {
                        return;
                    }
                } else {
                    recaleBounds(targets, bounds, dest, src);
                }
            }
        } catch (Exception e) {
        }
    }
}
