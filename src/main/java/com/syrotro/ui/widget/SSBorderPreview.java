/*
 * Renders a live preview of a cell border style over a RelativeLayout: setBorderAttr stores the
 * style and requests a redraw, and each dispatchDraw turns it into up to eight lines (four edges,
 * a middle horizontal and a middle vertical line, and two diagonals), after first drawing
 * outward-pointing corner marks and sample text with dividing marks. getBorderDataObj resolves the
 * style's slots into ArrowHead items and LayoutFactory results, and setPoint derives a 3x3 grid of
 * reference points plus each line's thickness in deltaX and deltaY. The draw methods share those
 * fields and the scratch fields borderStrokes, borderOffsets, start and end, so they depend on
 * running in this order within one pass. A line whose layout has no strokes is pattern filled;
 * otherwise each stroke is drawn at its own offset, with ends trimmed or gaps opened where it
 * meets a matching neighbour, and indexes 20 to 23 get derived shades per stroke.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Line2D;
import com.syrotro.office.home.ui.R;

import emo.commonkit.BorderFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.font.GraphicsContext;
import app.commonobj.style.ArrowHead;
import app.commonobj.style.ArrowStyle;
import emo.dialog.layout.LayoutFactory;
import emo.dialog.layout.LayoutResult;
import emo.ebeans.Theme;
import emo.main.Utils;

/**
 * Marks, text and lines are painted over the layout's background and children; until setBorderAttr
 * supplies a style, dispatchDraw paints nothing of its own.
 */
public class SSBorderPreview extends RelativeLayout {

    /**
     * Style being previewed; the draw methods read its kind, head kind, shape variant, flipped and
     * hidden flags on every pass, so changes made to the same object show on the next redraw.
     */
    private ArrowStyle borderattribute;

    // 画笔
    private Paint signPaint;
    /**
     * Fill paint for the sample text, anti-aliased and centred horizontally on the x it is drawn
     * at.
     */
    private Paint textPaint;
    /**
     * Passed to GraphicsContext.createGraphics on each draw; only its colour is configured here,
     * the line colours and strokes are set through the Graphics2D wrapper.
     */
    private Paint borderPaint;
    /**
     * Measured width and height, refreshed at the start of every dispatchDraw; the grid, the
     * diagonal angles, the marks and the text positions are all derived from these two values.
     */
    private int width;
    private int height;

    // 符号的大小和到边界的距离
    private int signSize;
    /**
     * Inset of the corner marks from each view edge; setPoint also uses it as the margin of the
     * reference grid, so the border lines run where the marks meet, and the text columns are
     * pulled inward by half of it.
     */
    private int signPosition;
    /**
     * Sample string from resources, drawn by the drawText methods in one, two or four copies.
     */
    private String text;

    /**
     * Nine reference points in row-major order: index j lies in column j % 3 and row j / 3, so 0
     * to 2 are the top row, 3 to 5 the middle row and 6 to 8 the bottom row, with 4 at the centre.
     */
    private Point[] point;
    /**
     * Thickness of the horizontal lines set by setPoint: index 0 top, 1 middle, 2 bottom, each 0
     * when that line is absent; the draw methods shorten or shift crossing lines by these amounts.
     */
    private int[] deltaY;
    /**
     * Thickness of the vertical lines set by setPoint: index 0 left, 1 middle, 2 right, each 0
     * when that line is absent.
     */
    private int[] deltaX;

    /**
     * Strokes of the line currently being drawn, taken from its LayoutResult; every draw method
     * overwrites it, and a null value selects pattern filling instead of stroking.
     */
    private BasicStroke[] borderStrokes;

    /**
     * Scratch segment bounds reused by the draw methods; index 0 and 1 usually hold the two halves
     * of a line split at a middle reference point, each as a start and end coordinate along the
     * line.
     */
    private float[] start;
    private float[] end;
    /**
     * Offset of each stroke across the line, parallel to borderStrokes, added to the line's
     * reference x or y.
     */
    private float[] borderOffsets;
    /**
     * Reused by drawLine for segments whose x and y both change, so diagonals do not allocate a
     * new shape per segment.
     */
    private Line2D line2D;

    /**
     * Resolved line items, refreshed by getBorderDataObj on every draw; null means the line is not
     * shown, and the draw methods compare them with matches and isSimilarLine to decide how
     * strokes join at corners and crossings.
     */
    private ArrowHead topItem;
    private ArrowHead leftItem;
    private ArrowHead rightItem;
    private ArrowHead bottomItem;
    private ArrowHead midHorItem;
    private ArrowHead midVerItem;
    private ArrowHead leftObliqueItem;
    private ArrowHead rightObliqueItem;

    /**
     * Stroke layout for each item, built by LayoutFactory from the item's index and width; its
     * size feeds deltaX and deltaY, and null means the line is skipped by paintBorders.
     */
    private LayoutResult topBorder;
    private LayoutResult leftBorder;
    private LayoutResult rightBorder;
    private LayoutResult bottomBorder;
    private LayoutResult midHorBorder;
    private LayoutResult midVerBorder;
    private LayoutResult leftObliqueBorder;
    private LayoutResult rightObliqueBorder;
    /**
     * Size of the diagonal currently being drawn, set by the oblique draw methods and read by
     * their line helpers for the fallback stroke.
     */
    private int borderWidth;


    public SSBorderPreview(Context context) {
        super(context);
        // init needs getContext and getResources, so it runs after the superclass constructor.
        init();
    }

    public SSBorderPreview(Context context, @Nullable AttributeSet
            attrs) {
        // Delegates with a default style attribute of 0, so init runs once, from the
        // three-argument constructor.
        this(context, attrs, 0);
    }

    public SSBorderPreview(Context context, @Nullable AttributeSet
            attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Creates the three paints, the point grid and the scratch arrays once so every draw reuses
     * them, sets the background drawable and loads the sample text.
     */
    private void init() {
        // Both sizes go through Utils.dip2px once and stay fixed for the life of the view.
        signPosition = Utils.dip2px(getContext(), 17.0F);
        signSize = Utils.dip2px(getContext(), 7.0F);

        signPaint = new Paint();
        signPaint.setStyle(Paint.Style.STROKE);
        signPaint.setColor(getResources().getColor(R.color.yozo_ui_ss_cell_border_preview_sign_color));
        signPaint.setStrokeWidth(2.0F);
        signPaint.setStrokeJoin(Paint.Join.MITER);
        // Stroke width 2 with a miter limit of 1: a right-angle corner needs a miter ratio of
        // about 1.41, above the limit, so the corners of the L-shaped marks are drawn bevelled.
        signPaint.setStrokeMiter(1);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(Utils.dip2px(getContext(), 12.0F));
        textPaint.setColor(getResources().getColor(R.color.yozo_ui_ss_cell_border_preview_text_color));
        // The drawText methods pass horizontal centre x values, which relies on this alignment.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.yozo_ui_ss_cell_border_preview_text_color));

        // One Line2D and nine Point objects live for the whole view; setPoint overwrites the
        // points on every pass.
        line2D = new Line2D.Float();
        point = new Point[9];
        for (int i = 0; i < 9; i++) {
            point[i] = new Point();
        }
        // Four slots are allocated; setPoint fills indexes 0 to 2 of each array.
        deltaX = new int[4];
        deltaY = new int[4];
        start = new float[2];
        end = new float[2];

        // The background is set here rather than drawn, so it sits beneath the children and
        // everything painted in dispatchDraw.
        setBackgroundResource(R.drawable.ss_cell_border_preview_background);
        text = getResources().getString(R.string.yozo_ui_ss_cell_border_preview_text);
    }

    /**
     * Children are drawn first by super, then the corner marks, the text and finally the border
     * lines, so lines paint over the text where they cross.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        GraphicsContext g = GraphicsContext.createGraphics(getContext(), canvas, borderPaint);

        // Width and height must be current before any drawing step, since every step below reads
        // them.
        this.width = this.getMeasuredWidth();
        this.height = this.getMeasuredHeight();

        // Without a style no marks, text or lines are drawn.
        if (borderattribute == null) {
            return;
        }

        // 从边框样式中取得各个边线项对象
        getBorderDataObj();
        // 绘制四个角的符号
        drawFourSign(canvas);

        // 绘制文字
        paintText(canvas);

        // 绘制边框
        paintBorders(g);

        // Released after the borders, the last step that uses the wrapper.
        g.dispose();
    }

    /**
     * 绘制各个边线
     *
     */
    private void paintBorders(Graphics2D g) {
        // setPoint must come first: it lays out the grid, clears hidden middle layouts and fills
        // deltaX and deltaY, which every draw method below reads. Lines are then drawn edges
        // first, middle lines next and diagonals last, so later lines cover earlier ones where
        // they cross.
        setPoint();
        // 绘制左边缘线
        if (leftBorder != null) {
            drawLeftBorder(g);
        }
        // 绘制右边缘线
        if (rightBorder != null) {
            drawRightBorder(g);
        }
        // 绘制上边缘线
        if (topBorder != null) {
            drawTopBorder(g);
        }
        // 绘制下边缘线
        if (bottomBorder != null) {
            drawBottomBorder(g);
        }
        // 绘制中垂线
        if (midVerBorder != null) {
            drawMidVerBorder(g);
        }
        // 绘制中横线
        if (midHorBorder != null) {
            drawMidHorBorder(g);
        }
        // 绘制左斜线
        if (leftObliqueBorder != null) {
            drawLeftObliqueBorder(g);
        }
        // 绘制右斜线
        if (rightObliqueBorder != null) {
            drawRightObliqueBorder(g);
        }
    }

    /**
     * 由边框属性对象来取得各个表边线属性项
     */
    private void getBorderDataObj() {
        // 取得上边线
        if (borderattribute.isMidDefault() || borderattribute.isMidSet()) {
            // 上边线项
            topItem = borderattribute.getMidHead();
        } else {
            // Each slot is used only when its default or set flag is true, otherwise its item
            // becomes null: top comes from the Mid head, bottom from First, left from End, right
            // from Start, the middle horizontal line from Second, the middle vertical line from
            // Third and the two diagonals from Fourth and Fifth.
            topItem = null;
        }

        // 取得下边线
        if (borderattribute.isFirstDefault() || borderattribute.isFirstSet()) {
            // 下边线项
            bottomItem = borderattribute.getFirstHead();
        } else {
            bottomItem = null;
        }

        // 取得左边线
        if (borderattribute.isEndDefault() || borderattribute.isEndSet()) {
            // 左边线项
            leftItem = borderattribute.getEndHead();
        } else {
            leftItem = null;
        }

        // 取得右边线
        if (borderattribute.isStartDefault() || borderattribute.isStartSet()) {
            // 右边线项
            rightItem = borderattribute.getStartHead();
        } else {
            rightItem = null;
        }

        // 取得中横线
        if ((borderattribute.isSecondDefault() || borderattribute.isSecondSet()) &&
                ((!borderattribute.isMidLinesHidden() && !borderattribute.getFlipped() && borderattribute.getKind() == 3) ||
                        (!borderattribute.isMidLinesHidden() && !borderattribute.isMidHorHidden() && borderattribute.getKind() == 2) ||
                        (borderattribute.getKind() == 1 && borderattribute.isSecondSet()))) {
            // 中横线项
            midHorItem = borderattribute.getSecondHead();
        } else {
            // The middle horizontal line also needs one of three cases: kind 3 with middle lines
            // shown and the style not flipped; kind 2 with neither middle lines nor this line
            // hidden; or kind 1 with the Second slot explicitly set. Kind 0 never shows it.
            midHorItem = null;
        }

        // 取得中垂线
        if ((borderattribute.isThirdDefault() || borderattribute.isThirdSet()) &&
                ((!borderattribute.isMidLinesHidden() && !borderattribute.getFlipped() && borderattribute.getKind() == 3) ||
                        (!borderattribute.isMidLinesHidden() && !borderattribute.isMidVerHidden() && borderattribute.getKind() == 2))) {
            // 中垂线项
            midVerItem = borderattribute.getThirdHead();
        } else {
            // The middle vertical line has only the kind 3 and kind 2 cases, so kinds 0 and 1
            // never show it.
            midVerItem = null;
        }

        // 取得左斜线
        if (borderattribute.isFourthDefault()
 || borderattribute.isFourthSet()) {
            // Diagonals depend only on their slot flags here; where they are drawn is chosen later
            // from kind and head kind.
            leftObliqueItem = borderattribute.getFourthHead();
        } else {
            leftObliqueItem = null;
        }

        // 取得右斜线
        if (borderattribute.isFifthDefault() ||
                borderattribute.isFifthSet()) {
            rightObliqueItem = borderattribute.getFifthHead();
        } else {
            rightObliqueItem = null;
        }

        // 对索引为22、23的边线项进行转换
        if (topItem != null && (topItem.getIndex() == 22 || topItem.getIndex() == 23)) {
            topItem = new ArrowHead(borderattribute.getKindAlias() == 3 ? topItem.getIndex() : 0,
                    topItem.getColor(), topItem.getWidth());
        }
        if (leftItem != null && (leftItem.getIndex() == 22 || leftItem.getIndex() == 23)) {
            leftItem = new ArrowHead(borderattribute.getKindAlias() == 3 ? leftItem.getIndex() : 0,
                    leftItem.getColor(), leftItem.getWidth());
        }
        if (rightItem != null && (rightItem.getIndex() == 22 || rightItem.getIndex() == 23)) {
            rightItem = new ArrowHead(borderattribute.getKindAlias() == 3 ? rightItem.getIndex() : 0,
                    rightItem.getColor(), rightItem.getWidth());
        }
        if (bottomItem != null && (bottomItem.getIndex() == 22 || bottomItem.getIndex() == 23)) {
            bottomItem = new ArrowHead(borderattribute.getKindAlias() == 3 ? bottomItem.getIndex() : 0,
                    bottomItem.getColor(), bottomItem.getWidth());
        }
        // Same conversion for the middle and diagonal items; it runs before LayoutFactory, so the
        // layouts below already see any replaced index.
        if (midHorItem != null && (midHorItem.getIndex() == 22 || midHorItem.getIndex() == 23)) {
            midHorItem = new ArrowHead(borderattribute.getKindAlias() == 3 ? midHorItem.getIndex() : 0,
                    midHorItem.getColor(), midHorItem.getWidth());
        }
        if (midVerItem != null && (midVerItem.getIndex() == 22 || midVerItem.getIndex() == 23)) {
            midVerItem = new ArrowHead(borderattribute.getKindAlias() == 3 ? midVerItem.getIndex() : 0,
                    midVerItem.getColor(), midVerItem.getWidth());
        }
        if (leftObliqueItem != null && (leftObliqueItem.getIndex() == 22 || leftObliqueItem.getIndex() == 23)) {
            leftObliqueItem = new ArrowHead(borderattribute.getKindAlias() == 3 ? leftObliqueItem.getIndex() : 0,
                    leftObliqueItem.getColor(), leftObliqueItem.getWidth());
        }
        if (rightObliqueItem != null && (rightObliqueItem.getIndex() == 22 || rightObliqueItem.getIndex() == 23)) {
            rightObliqueItem = new ArrowHead(borderattribute.getKindAlias() == 3 ? rightObliqueItem.getIndex() : 0,
                    rightObliqueItem.getColor(), rightObliqueItem.getWidth());
        }

        // 创建边线对象
        topBorder = topItem == null ? null : LayoutFactory.create(topItem.getIndex(), topItem.getWidth());
        // A layout is built for every non-null item on every draw; a null item gives a null
        // layout, which paintBorders uses to skip that line.
        leftBorder = leftItem == null ? null : LayoutFactory.create(leftItem.getIndex(), leftItem.getWidth());
        rightBorder = rightItem == null ? null : LayoutFactory.create(rightItem.getIndex(), rightItem.getWidth());
        bottomBorder = bottomItem == null ? null : LayoutFactory.create(bottomItem.getIndex(), bottomItem.getWidth());
        midHorBorder = midHorItem == null ? null : LayoutFactory.create(midHorItem.getIndex(), midHorItem.getWidth());
        midVerBorder = midVerItem == null ? null : LayoutFactory.create(midVerItem.getIndex(), midVerItem.getWidth());
        leftObliqueBorder = leftObliqueItem == null ? null : LayoutFactory.create(leftObliqueItem.getIndex(), leftObliqueItem.getWidth());
        rightObliqueBorder = rightObliqueItem == null ? null : LayoutFactory.create(rightObliqueItem.getIndex(), rightObliqueItem.getWidth());
    }

    /**
     * 绘制四个角的符号
     */
    private void drawFourSign(Canvas canvas) {
        // All four marks go into one Path drawn with one call. Each mark is two segments of length
        // signSize meeting at a corner inset signPosition from both edges and pointing outward;
        // with signPosition 17 and signSize 7 pixels the top-left mark runs from (10,17) to
        // (17,17) to (17,10).
        Path path = new Path();

        // 左上的符号
        path.moveTo(signPosition - signSize, signPosition);
        path.lineTo(signPosition, signPosition);
        path.lineTo(signPosition, signPosition - signSize);

        // 右上的符号
        path.moveTo(width - signPosition, signPosition - signSize);
        path.lineTo(width - signPosition, signPosition);
        path.lineTo(width - signPosition + signSize, signPosition);

        // 右下的符号
        path.moveTo(width - signPosition + signSize, height - signPosition);
        path.lineTo(width - signPosition, height - signPosition);
        path.lineTo(width - signPosition, height - signPosition + signSize);

        // 左下的符号
        path.moveTo(signPosition - signSize, height - signPosition);
        path.lineTo(signPosition, height - signPosition);
        path.lineTo(signPosition, height - signPosition + signSize);
        canvas.drawPath(path, signPaint);
    }

    /**
     * 绘制左边框线
     */
    private void drawLeftBorder(Graphics2D g) {
        // 设置颜色
        Color color = leftItem.getColor() == null ? Color.BLACK : leftItem.getColor();
        // A missing colour falls back to Color.BLACK here, while the other lines fall back to
        // Theme.shadowColor.
        g.setColor(color);

        // Loads this line's strokes and offsets into the shared fields; a null strokes array means
        // the style is drawn as a pattern fill.
        borderStrokes = leftBorder.getCells();
        borderOffsets = leftBorder.getOffsets();
        // The left line lies along the left grid column; its vertical span runs from point[0].y at
        // the top to point[6].y at the bottom.
        float x = point[6].x;
        if (borderStrokes == null) {
            // Pattern branch: a paint from ColorUtil.pattern fills a rectangle as wide as
            // BorderFactory.computeWidth gives for the item's width scaled by 4/3, from the top
            // point down to one pixel past the bottom point; the transform is saved and restored
            // so the translation does not leak into later lines.
            g.setPaint(ColorUtil.pattern(leftItem.getIndex(), color, true, BorderFactory.computeWidth(leftItem.getIndex(), leftItem.getWidth() * 4f/3)));
            AffineTransform tx = g.getTransform();
            g.translate((int) (x + borderOffsets[0]), point[0].y);
            g.fillRect(0, 0, (int) BorderFactory.computeWidth(leftItem.getIndex(), leftItem.getWidth() * 4f/3), point[6].y - point[0].y + 1);
            g.setTransform(tx);
            return;
        }

        // Indexes below 6 draw a single stroke and return here.
        if (leftItem.getIndex() < 6) {
            // Only an item equal to ArrowStyle.DEFAULT_HEAD is trimmed by the top and bottom
            // thicknesses: with point[0].y 17, point[6].y 83, deltaY[0] 2 and deltaY[2] 3 it runs
            // from y 81 up to 19, while any other item runs the full span from 84 to 17.
            if (leftItem.equals(ArrowStyle.DEFAULT_HEAD)) {
                // 绘制单线边线
                drawLine(g, borderStrokes[0], x + borderOffsets[0], point[6].y + 1 - deltaY[2],
                        x + borderOffsets[0], point[0].y + deltaY[0]);
            } else {
                drawLine(g, borderStrokes[0], x + borderOffsets[0], point[6].y + 1,
                        x + borderOffsets[0], point[0].y);
            }
            return;
        }

        // 首先绘制左边框线
        if (borderStrokes.length == 2) {
            // Two-stroke case: stroke 0 runs the whole height, from one pixel below the bottom
            // point to the top point, and is pulled in by the top or bottom thickness only where
            // that neighbour neither matches nor is similar, so matching lines join at the corner.
            start[0] = point[6].y + 1;
            end[0] = point[0].y;
            // 计算自身的交线长度
            if (!leftItem.matches(topItem) && !leftItem.isSimilarLine(topItem)) {
                end[0] += deltaY[0];
            }
            if (!leftItem.matches(bottomItem) && !leftItem.isSimilarLine(bottomItem)) {
                start[0] -= deltaY[2];
            }
            Color cor;
            Color cor1;
            // 对双线边线项计算两种颜色
            if (leftItem.getIndex() == 20 || leftItem.getIndex() == 21) {
                // Indexes 20 and 21 use three shades: the colour itself and versions darker and
                // lighter by 22 through ColorUtil. A null result is taken as no such shade, and
                // both shades are then taken in the other direction. The three swaps sort by red
                // plus green plus blue, leaving color the brightest, light the middle and cor1 the
                // darkest.
                cor1 = ColorUtil.darker(color, 22);
                Color light = ColorUtil.lighter(color, 22);
                if (cor1 == null) {
                    cor1 = ColorUtil.lighter(color, 22);
                    light = ColorUtil.lighter(cor1, 22);
                }
                if (light == null) {
                    cor1 = ColorUtil.darker(cor1, 22);
                    light = ColorUtil.darker(cor1, 22);
                }
                if ((color.getRed() + color.getGreen() + color.getBlue()) < (cor1.getRed()
                        + cor1.getGreen() +
                        cor1.getBlue())) {
                    Color temp = cor1;
                    cor1 = color;
                    color = temp;
                }
                if ((color.getRed() + color.getGreen() + color.getBlue()) < (light.getRed()
                        + light.getGreen() +
                        light.getBlue())) {
                    Color temp = light;
                    light = color;
                    color = temp;
                }
                if ((cor1.getRed() + cor1.getGreen() + cor1.getBlue()) >= (light.getRed()
                        + light.getGreen() + light.getBlue())) {
                    Color temp = light;
                    light = cor1;
                    cor1 = temp;
                }
                // Index 20 starts stroke 0 in the brightest shade and index 21 in the darkest; cor
                // keeps the brightest and color now holds the middle shade for the gap fill.
                g.setColor(leftItem.getIndex() == 20 ? color : cor1);
                cor = color;
                color = light;
            } else if (leftItem.getIndex() == 22 ||
                    leftItem.getIndex() == 23) {
                // Indexes 22 and 23 use two shades: the base and a version lighter by 33, or
                // darker by 33 when no lighter one is available. After the swap base is no
                // brighter than cor; index 22 starts with cor and index 23 with base.
                Color base = color.equals(-16777216) ? BorderFactory.DEFAULT_COLOR : color;
                cor = ColorUtil.lighter(base, 33);
                if (cor == null) {
                    cor = ColorUtil.darker(base, 33);
                }
                if ((base.getRed() + base.getGreen() + base.getBlue()) >= (cor.getRed() + cor.getGreen() +
                        cor.getBlue())) {
                    Color temp = cor;
                    cor = base;
                    base = temp;
                }
                g.setColor(leftItem.getIndex() == 22 ? cor : base);
                cor1 = color;
                color = base;
            } else {
                // Other indexes draw every stroke in the item's own colour.
                cor = color;
                cor1 = cor;
            }

            // Stroke 0 at its offset from the left column, between the ends computed above.
            drawLine(g, borderStrokes[0], x + borderOffsets[0], start[0],
                    x + borderOffsets[0], end[0]);

            if (leftItem.getIndex() == 20 || leftItem.getIndex() == 21) {
                g.setColor(color);
                // For indexes 20 and 21 the gap between the strokes is filled with the middle
                // shade, from the right edge of stroke 0 across borderOffsets[1] -
                // borderOffsets[0] less that stroke's width, over the same vertical span; the
                // colour then switches to the darkest shade for 20 or the brightest for 21,
                // mirroring stroke 0.
                g.fillRect((int) (x + borderStrokes[0].getLineWidth()), (int) end[0],
                        (int) (borderOffsets[1] - borderOffsets[0] - borderStrokes[0].getLineWidth()),
                        (int) (start[0] - end[0]));
                g.setColor(leftItem.getIndex() == 20 ? cor1 : cor);
            } else if (leftItem.getIndex() == 22 ||
                    leftItem.getIndex() == 23) {
                // Indexes 22 and 23 switch to the shade stroke 0 did not use.
                g.setColor(leftItem.getIndex() != 22 ? cor : color);
            }

            // Stroke 1 is drawn in two halves split at the middle-left point: the lower half from
            // the bottom to point[3].y and the upper half from point[3].y to the top, both kept
            // inside the top and bottom thicknesses.
            start[0] = point[6].y - deltaY[2] + 1;
            start[1] = point[3].y;
            end[0] = point[3].y;
            end[1] = point[0].y + deltaY[0];

            // When not flipped and this line matches the middle horizontal item, a gap opens
            // around the middle row so that line passes through: with deltaY[1] 5 and stroke
            // widths 1 the upper half starts at point[3].y - 1 and the lower half ends at
            // point[3].y + 2.
            if (!borderattribute.getFlipped() && leftItem.matches(midHorItem)) {
                start[1] = start[1] - deltaY[1] / 2 + (int) borderStrokes[0].getLineWidth();
                end[0] = end[0] + (deltaY[1] + 1) / 2 - (int) borderStrokes[1].getLineWidth();
            }

            drawLine(g, borderStrokes[1], x + borderOffsets[1], start[0], x + borderOffsets[1], end[0]);
            drawLine(g, borderStrokes[1], x + borderOffsets[1], start[1], x + borderOffsets[1], end[1]);
        } else {
            // Three-stroke case: strokes 0 and 1 run full length inside the top and bottom
            // thicknesses; where the top or bottom item matches, stroke 0 is extended by that
            // thickness and stroke 1 by its own offset, so both reach the matching strokes of that
            // line.
            start[0] = point[6].y + 1 - deltaY[2];
            end[0] = point[0].y + deltaY[0];

            start[1] = start[0];
            end[1] = end[0];

            if (leftItem.matches(topItem)) {
                end[0] -= deltaY[0];
                end[1] -= borderOffsets[1];
            }
            if (leftItem.matches(bottomItem)) {
                start[0] += deltaY[2];
                start[1] += borderOffsets[1];
            }

            drawLine(g, borderStrokes[0], x + borderOffsets[0], start[0], x + borderOffsets[0], end[0]);
            drawLine(g, borderStrokes[1], x + borderOffsets[1], start[1], x + borderOffsets[1], end[1]);

            // Stroke 2 is split at the middle row as the inner stroke of the two-stroke case is,
            // using stroke 2's width on the lower side of the gap.
            start[0] = point[6].y - deltaY[2] + 1;
            start[1] = point[3].y;
            end[0] = point[3].y;
            end[1] = point[0].y + deltaY[0];

            if (!borderattribute.getFlipped() && leftItem.matches(midHorItem)) {
                start[1] = start[1] - deltaY[1] / 2 + (int) borderStrokes[0].getLineWidth();
                end[0] = end[0] + (deltaY[1] + 1) / 2 - (int) borderStrokes[2].getLineWidth();
            }

            drawLine(g, borderStrokes[2], x + borderOffsets[2], start[0], x + borderOffsets[2], end[0]);
            drawLine(g, borderStrokes[2], x + borderOffsets[2], start[1], x + borderOffsets[2], end[1]);
        }
    }

    /**
     * 绘制右边框线，阴影样式时另绘阴影线
     */
    private void drawRightBorder(Graphics2D g) {
        // A missing colour falls back to Theme.shadowColor. Unlike drawLeftBorder this method
        // never returns early, so the shadow step at the end runs after every branch.
        Color color = rightItem.getColor() == null ? Theme.shadowColor : rightItem.getColor();

        g.setColor(color);
        borderStrokes = rightBorder.getCells();
        borderOffsets = rightBorder.getOffsets();
        // x is one pixel right of the right grid column; strokes are placed either rightward from
        // x - deltaX[2], the inner edge of the line's band, or leftward from x itself.
        float x = point[8].x + 1;

        if (borderStrokes == null) {
            g.setColor(Color.RED);
            // Pattern branch as on the left, placed at the inner edge of the band and filled from
            // the top-right point to one pixel past the bottom-right point.
            g.setPaint(ColorUtil.pattern(rightItem.getIndex(), color, true, BorderFactory.computeWidth(rightItem.getIndex(), rightItem.getWidth() * 4f/3)));
            AffineTransform tx = g.getTransform();
            g.translate((int) (x - deltaX[2] + borderOffsets[0]), point[2].y);
            g.fillRect(0, 0, (int)BorderFactory.computeWidth(rightItem.getIndex(), rightItem.getWidth() * 4f/3), point[8].y - point[2].y + 1);
            g.setTransform(tx);
        } else if (rightItem.getIndex() < 6) {

            // Single-stroke indexes below 6, trimmed by the top and bottom thicknesses only for
            // ArrowStyle.DEFAULT_HEAD, as on the left.
            if (rightItem.equals(ArrowStyle.DEFAULT_HEAD)) {
                // 绘制单线边线
                drawLine(g, borderStrokes[0], x - deltaX[2] + borderOffsets[0], point[8].y + 1 - deltaY[2],
                        x - deltaX[2] + borderOffsets[0], point[2].y + deltaY[0]);
            } else {
                drawLine(g, borderStrokes[0], x - deltaX[2] + borderOffsets[0], point[8].y + 1,
                        x - deltaX[2] + borderOffsets[0], point[2].y);
            }
        } else if (borderStrokes.length == 2) {
            // 首先绘制右边框线
            start[0] = point[8].y + 1;
            // Same end trimming against the top and bottom items as on the left line.
            end[0] = point[2].y;
            // 计算自身的交线长度
            if (!rightItem.matches(topItem) && !rightItem.isSimilarLine(topItem)) {
                end[0] += deltaY[0];
            }
            if (!rightItem.matches(bottomItem) && !rightItem.isSimilarLine(bottomItem)) {
                start[0] -= deltaY[2];
            }

            Color cor;
            Color cor1;
            // 对双线边线项计算两种颜色
            if (rightItem.getIndex() == 20 || rightItem.getIndex() == 21) {
                // Same three-shade derivation as in drawLeftBorder.
                cor1 = ColorUtil.darker(color, 22);
                Color light = ColorUtil.lighter(color, 22);
                if (cor1 == null) {
                    cor1 = ColorUtil.lighter(color, 22);
                    light = ColorUtil.lighter(cor1, 22);
                }
                if (light == null) {
                    cor1 = ColorUtil.darker(cor1, 22);
                    light = ColorUtil.darker(cor1, 22);
                }
                if ((color.getRed() + color.getGreen() + color.getBlue())
                        < (cor1.getRed() + cor1.getGreen() +
                        cor1.getBlue())) {
                    Color temp = cor1;
                    cor1 = color;
                    color = temp;
                }
                if ((color.getRed() + color.getGreen() + color.getBlue())
                        < (light.getRed() + light.getGreen() +
                        light.getBlue())) {
                    Color temp = light;
                    light = color;
                    color = temp;
                }
                if ((cor1.getRed() + cor1.getGreen() + cor1.getBlue())
                        >= (light.getRed() + light.getGreen() + light.getBlue())) {
                    Color temp = light;
                    light = cor1;
                    cor1 = temp;
                }
                g.setColor(rightItem.getIndex() == 20 ? color : cor1);
                cor = color;
                color = light;
            } else if (rightItem.getIndex() == 22 ||
                    rightItem.getIndex() == 23) {
                // Same two-shade derivation as in drawLeftBorder.
                Color base = color.equals(-16777216) ? BorderFactory.DEFAULT_COLOR : color;
                cor = ColorUtil.lighter(base, 33);
                if (cor == null) {
                    cor = ColorUtil.darker(base, 33);
                }
                if ((base.getRed() + base.getGreen() + base.getBlue())
                        >= (cor.getRed() + cor.getGreen() +
                        cor.getBlue())) {
                    Color temp = cor;
                    cor = base;
                    base = temp;
                }
                g.setColor(rightItem.getIndex() == 22 ? cor : base);
                cor1 = color;
                color = base;
            } else {
                cor = color;
                cor1 = cor;
            }

            // The layout test groups as (kind < 2 and variant 3) or variant 4 or (kind > 1 and
            // variant 2 and head kind not 0), since && binds tighter than ||. When it holds,
            // stroke 1 is the full-length stroke, placed from the band's inner edge, with its
            // colour chosen to suit; otherwise stroke 0 is full length, placed leftward from x.
            if (borderattribute.getKind() < 2 && borderattribute.getShapeVariant() == 3 ||
                    borderattribute.getShapeVariant() == 4 ||
                    borderattribute.getKind() > 1 && borderattribute.getShapeVariant() == 2 &&
                    borderattribute.getHeadKind() != 0) {
                if (rightItem.getIndex() == 20 || rightItem.getIndex() == 21) {
                    g.setColor(rightItem.getIndex() == 20 ? cor1 : cor);
                } else if (rightItem.getIndex() == 22 ||
                        rightItem.getIndex() == 23) {
                    g.setColor(rightItem.getIndex() == 22 ? color : cor);
                }
                drawLine(g, borderStrokes[1], x - deltaX[2] + borderOffsets[1], start[0],
                        x - deltaX[2] + borderOffsets[1], end[0]);
            } else {
                drawLine(g, borderStrokes[0], x - borderOffsets[0], start[0], x - borderOffsets[0], end[0]);
            }

            // Gap fill for indexes 20 and 21 runs rightward from x - borderOffsets[1] + 1, as wide
            // as on the left line.
            if (rightItem.getIndex() == 20 || rightItem.getIndex() == 21) {
                g.setColor(color);
                g.fillRect((int) (x - borderOffsets[1] + 1f), (int) end[0], (int) (borderOffsets[1] - borderOffsets[0] -
                        borderStrokes[0].getLineWidth()), (int) (start[0] - end[0]));
                g.setColor(rightItem.getIndex() == 20 ? cor1 : cor);
            } else if (rightItem.getIndex() == 22 ||
                    rightItem.getIndex() == 23) {
                g.setColor(rightItem.getIndex() == 22 ? color : cor);
            }
            // The other stroke is split at the middle-right point with the same gap around a
            // matching middle horizontal item as on the left; the same layout test picks which
            // stroke, side and shade the halves use.
            start[0] = point[8].y - deltaY[2] + 1;
            start[1] = point[5].y;
            end[0] = point[5].y;
            end[1] = point[2].y + deltaY[0];

            if (!borderattribute.getFlipped() && rightItem.matches(midHorItem)) {
                start[1] = start[1] - deltaY[1] / 2 + borderStrokes[0].getLineWidth();
                end[0] = end[0] + (deltaY[1] + 1) / 2 - borderStrokes[1].getLineWidth();
            }

            if (borderattribute.getKind() < 2 && borderattribute.getShapeVariant() == 3 ||
                    borderattribute.getShapeVariant() == 4 ||
                    borderattribute.getKind() > 1 && borderattribute.getShapeVariant() == 2 &&
                    borderattribute.getHeadKind() != 0) {
                if (rightItem.getIndex() == 20 || rightItem.getIndex() == 21) {
                    g.setColor(rightItem.getIndex() != 20 ? cor1 : cor);
                } else if (rightItem.getIndex() == 22 ||
                        rightItem.getIndex() == 23) {
                    g.setColor(rightItem.getIndex() == 22 ? cor : color);
                }
                drawLine(g, borderStrokes[0], x - deltaX[2] + borderOffsets[0], start[0],
                        x - deltaX[2] + borderOffsets[0], end[0]);
                drawLine(g, borderStrokes[0], x - deltaX[2] + borderOffsets[0], start[1],
                        x - deltaX[2] + borderOffsets[0], end[1]);
            } else {
                drawLine(g, borderStrokes[1], x - borderOffsets[1], start[0], x - borderOffsets[1], end[0]);
                drawLine(g, borderStrokes[1], x - borderOffsets[1], start[1], x - borderOffsets[1], end[1]);
            }
        } else {
            // Three-stroke case: ends trimmed and extended as on the left; strokes 2 and 1 run
            // full length and stroke 0 is split at the middle row, all placed from the band's
            // inner edge.
            start[0] = point[8].y + 1 - deltaY[2];
            end[0] = point[2].y + deltaY[0];

            start[1] = start[0];
            end[1] = end[0];

            if (rightItem.matches(topItem)) {
                end[0] -= deltaY[0];
                end[1] -= borderOffsets[1];
            }
            if (rightItem.matches(bottomItem)) {
                start[0] += deltaY[2];
                start[1] += borderOffsets[1];
            }

            drawLine(g, borderStrokes[2], x - deltaX[2] + borderOffsets[2], start[0],
                    x - deltaX[2] + borderOffsets[2], end[0]);
            drawLine(g, borderStrokes[1], x - deltaX[2] + borderOffsets[1], start[1],
                    x - deltaX[2] + borderOffsets[1], end[1]);

            start[0] = point[8].y - deltaY[2] + 1;
            start[1] = point[5].y;
            end[0] = point[5].y;
            end[1] = point[2].y + deltaY[0];
            if (!borderattribute.getFlipped() && rightItem.matches(midHorItem)) {
                start[1] = start[1] - deltaY[1] / 2 + (int) borderStrokes[0].getLineWidth();
                end[0] = end[0] + (deltaY[1] + 1) / 2 - (int) borderStrokes[2].getLineWidth();
            }
            drawLine(g, borderStrokes[0], x - deltaX[2] + borderOffsets[0], start[0],
                    x - deltaX[2] + borderOffsets[0],
                    end[0]);
            drawLine(g, borderStrokes[0], x - deltaX[2] + borderOffsets[0], start[1],
                    x - deltaX[2] + borderOffsets[0],
                    end[1]);
        }
        // 阴影样式时绘制右侧阴影线
        if (borderattribute.getShapeVariant() == 2
                && (borderattribute.getKind() == 0 || borderattribute.getKind() == 1)) {
            // Shadow step for variant 2 with kind 0 or 1: one extra stroke in Theme.shadowColor,
            // as wide as the right line's thickness, drawn just outside the right column and
            // shifted down by that thickness, so it reads as an offset shadow.
            g.setColor(Theme.shadowColor);
            BasicStroke stroke = new BasicStroke(deltaX[2], 0, 0, 1.0F);
            drawLine(g, stroke, point[2].x + deltaX[2] / 2 + 1, point[8].y + deltaX[2] + 1, point[2].x + deltaX[2] / 2 + 1,
                    point[2].y + deltaX[2]);
        }
    }

    /**
     * 绘制上边框线项
     */
    private void drawTopBorder(Graphics2D g) {
        // A missing colour falls back to Theme.shadowColor; the line runs along the top row from
        // point[0].x to one pixel past point[2].x, each stroke at its offset below point[0].y.
        Color color = topItem.getColor() == null ? Theme.shadowColor : topItem.getColor();
        borderStrokes = topBorder.getCells();
        borderOffsets = topBorder.getOffsets();
        g.setColor(color);
        // Pattern branch: fills a rectangle across the whole top row, as tall as the computed
        // width, then restores the transform.
        if (borderStrokes == null) {
            g.setPaint(ColorUtil.pattern(topItem.getIndex(), color, false, BorderFactory.computeWidth(topItem.getIndex(), topItem.getWidth() * 4f/3)));
            // 平移坐标后填充矩形
            AffineTransform tx = g.getTransform();
            g.translate(point[0].x, (int) (point[0].y + borderOffsets[0]));
            g.fillRect(0, 0, point[2].x - point[0].x + 1, (int) BorderFactory.computeWidth(topItem.getIndex(), topItem.getWidth() * 4f/3));
            g.setTransform(tx);
            return;
        }

        // There is no separate single-stroke branch here: stroke 0 below is drawn full length for
        // every index, and the length checks add the remaining strokes.
        Color cor;
        Color cor1;
        // 对双线边线项计算两种颜色
        if (topItem.getIndex() == 20 || topItem.getIndex() == 21) {
            // Same three-shade derivation as in drawLeftBorder.
            cor1 = ColorUtil.darker(color, 22);
            Color light = ColorUtil.lighter(color, 22);
            if (cor1 == null) {
                cor1 = ColorUtil.lighter(color, 22);
                light = ColorUtil.lighter(cor1, 22);
            }
            if (light == null) {
                cor1 = ColorUtil.darker(cor1, 22);
                light = ColorUtil.darker(cor1, 22);
            }
            if ((color.getRed() + color.getGreen() + color.getBlue()) < (cor1.getRed() + cor1.getGreen() +
                    cor1.getBlue())) {
                Color temp = cor1;
                cor1 = color;
                color = temp;
            }
            if ((color.getRed() + color.getGreen() + color.getBlue()) < (light.getRed() + light.getGreen() +
                    light.getBlue())) {
                Color temp = light;
                light = color;
                color = temp;
            }
            if ((cor1.getRed() + cor1.getGreen() + cor1.getBlue()) >= (light.getRed() + light.getGreen() +
                    light.getBlue())) {
                Color temp = light;
                light = cor1;
                cor1 = temp;
            }
            g.setColor(topItem.getIndex() == 20 ? color : cor1);
            cor = color;
            color = light;
        } else if (topItem.getIndex() == 22 ||
                topItem.getIndex() == 23) {
            // Same two-shade derivation as in drawLeftBorder.
            Color base = color.equals(-16777216) ? BorderFactory.DEFAULT_COLOR : color;
            cor = ColorUtil.lighter(base, 33);
            if (cor == null) {
                cor = ColorUtil.darker(base, 33);
            }
            if ((base.getRed() + base.getGreen() + base.getBlue()) >= (cor.getRed() + cor.getGreen() + cor.getBlue())) {
                Color temp = cor;
                cor = base;
                base = temp;
            }
            g.setColor(topItem.getIndex() == 22 ? cor : base);
            cor1 = color;
            color = base;
        } else {
            cor = color;
            cor1 = cor;
        }
        // Stroke 0 spans the full top row whatever the neighbours are.
        drawLine(g, borderStrokes[0], point[0].x, point[0].y + borderOffsets[0], point[2].x + 1, point[0].y +
                borderOffsets[0]);

        if (borderStrokes.length == 2) {

            if (topItem.getIndex() == 20 || topItem.getIndex() == 21) {
                g.setColor(color);
                // Gap fill between the two strokes for indexes 20 and 21, inset by the stroke
                // widths at both ends and below the top row.
                g.fillRect((int) (point[0].x + borderStrokes[0].getLineWidth()), (int) (point[0].y + borderStrokes[1].getLineWidth()),
                        (int) (point[2].x - point[0].x - borderStrokes[0].getLineWidth() - borderStrokes[1].getLineWidth()),
                        (int) (borderOffsets[1] - borderOffsets[0] - borderStrokes[1].getLineWidth()));
                g.setColor(topItem.getIndex() == 20 ? cor1 : cor);
            } else if (topItem.getIndex() == 22 ||
                    topItem.getIndex() == 23) {
                g.setColor(topItem.getIndex() != 22 ? cor : color);
            }

            // Stroke 1 is split at the top-centre point into a left half and a right half.
            start[0] = point[0].x;
            start[1] = point[1].x;

            end[0] = point[1].x;
            end[1] = point[2].x + 1;

            // A matching left item moves the left end right by the left thickness less stroke 1's
            // width, so stroke 1 meets the left line's inner stroke.
            if (topItem.matches(leftItem)) {
                start[0] = start[0] + deltaX[0] - borderStrokes[1].getLineWidth();
            }
            // When not flipped, a matching middle vertical item opens a gap around point[1].x:
            // with deltaX[1] 4 and stroke widths 1 the left half ends at point[1].x - 1 and the
            // right half starts at point[1].x + 1.
            if (!borderattribute.getFlipped() && topItem.matches(midVerItem)) {
                end[0] = end[0] - deltaX[1] / 2 + borderStrokes[0].getLineWidth();
                start[1] = start[1] + (deltaX[1] + 1) / 2 - borderStrokes[1].getLineWidth();
            }
            // A matching right item pulls the right end in by the right thickness, adding back
            // stroke 0's or stroke 1's width according to the same layout test drawRightBorder
            // uses; a merely similar right item always adds stroke 1's width.
            if (topItem.matches(rightItem)) {
                if (borderattribute.getKind() < 2 && borderattribute.getShapeVariant() == 3 ||
                        borderattribute.getShapeVariant() == 4 ||
                        borderattribute.getKind() > 1 && borderattribute.getShapeVariant() == 2 &&
                        borderattribute.getHeadKind() != 0) {

                    end[1] = end[1] - deltaX[2] + borderStrokes[0].getLineWidth();
                } else {
                    end[1] = end[1] - deltaX[2] + borderStrokes[1].getLineWidth();
                }
            } else if (topItem.isSimilarLine(rightItem)) {
                end[1] = end[1] - deltaX[2] + borderStrokes[1].getLineWidth();
            }
            drawLine(g, borderStrokes[1], start[0], point[0].y + borderOffsets[1], end[0], point[0].y + borderOffsets[1]);

            drawLine(g, borderStrokes[1], start[1], point[0].y + borderOffsets[1], end[1], point[0].y + borderOffsets[1]);

        } else if (borderStrokes.length == 3) {

            // Three-stroke case: stroke 1 runs full length, shortened at a matching corner by its
            // offset less half its width, so it stops at the corresponding stroke of that side.
            start[0] = point[0].x;
            end[0] = point[2].x + 1;

            if (topItem.matches(leftItem)) {
                start[0] += borderOffsets[1] - borderStrokes[1].getLineWidth() / 2;
            }
            if (topItem.matches(rightItem)) {
                end[0] -= borderOffsets[1] - borderStrokes[1].getLineWidth() / 2;
            }

            drawLine(g, borderStrokes[1], start[0], point[0].y + borderOffsets[1], end[0], point[0].y + borderOffsets[1]);

            // Stroke 2 is split at the top-centre point with the same corner and centre
            // adjustments as the two-stroke case.
            start[0] = point[0].x;
            start[1] = point[1].x;

            end[0] = point[1].x;
            end[1] = point[2].x + 1;

            if (topItem.matches(leftItem)) {
                start[0] = start[0] + deltaX[0] - borderStrokes[2].getLineWidth();
            }
            if (!borderattribute.getFlipped() && topItem.matches(midVerItem)) {
                end[0] = end[0] - deltaX[1] / 2 + borderStrokes[0].getLineWidth();
                start[1] = start[1] + (deltaX[1] + 1) / 2 - borderStrokes[2].getLineWidth();
            }
            if (topItem.matches(rightItem)) {
                end[1] = end[1] - deltaX[2] + borderStrokes[0].getLineWidth();
            }
            drawLine(g, borderStrokes[2], start[0], point[0].y + borderOffsets[2], end[0], point[0].y + borderOffsets[2]);

            drawLine(g, borderStrokes[2], start[1], point[0].y + borderOffsets[2], end[1], point[0].y + borderOffsets[2]);
        }
    }

    /**
     * 绘制下边框线项，阴影样式时另绘阴影线
     *
     */
    private void drawBottomBorder(Graphics2D g) {
        // A missing colour falls back to Theme.shadowColor.
        Color color = bottomItem.getColor() == null ? Theme.shadowColor : bottomItem.getColor();
        g.setColor(color);
        borderStrokes = bottomBorder.getCells();
        borderOffsets = bottomBorder.getOffsets();
        // y is the top of the bottom line's band: one pixel below the bottom row, raised by the
        // bottom thickness, so strokes placed at y plus their offsets stay inside the grid.
        float y = point[6].y + 1 - deltaY[2];
        // Pattern branch: fills the whole bottom row from y, then restores the transform; indexes
        // below 6 in the next branch draw a single stroke 0 across the row.
        if (borderStrokes == null) {
            g.setPaint(ColorUtil.pattern(bottomItem.getIndex(), color, false, BorderFactory.computeWidth(bottomItem.getIndex(), bottomItem.getWidth() * 4f/3)));
            // 平移坐标后填充矩形
            AffineTransform tx = g.getTransform();
            g.translate(point[6].x, (int) (y + borderOffsets[0]));
            g.fillRect(0, 0, point[8].x - point[6].x + 1, (int) BorderFactory.computeWidth(bottomItem.getIndex(), bottomItem.getWidth() * 4f/3));
            g.setTransform(tx);
        } else if (bottomItem.getIndex() < 6) {
            // 绘制单线边线
            drawLine(g, borderStrokes[0], point[6].x, y + borderOffsets[0], point[8].x + 1, y + borderOffsets[0]);
        } else if (borderStrokes.length == 2) {
            // Two-stroke case, reached only for indexes 6 and above; shades are derived as in
            // drawLeftBorder.
            Color cor;
            Color cor1;
            // 对双线边线项计算两种颜色
            if (bottomItem.getIndex() == 20 || bottomItem.getIndex() == 21) {
                cor1 = ColorUtil.darker(color, 22);
                Color light = ColorUtil.lighter(color, 22);
                if (cor1 == null) {
                    cor1 = ColorUtil.lighter(color, 22);
                    light = ColorUtil.lighter(cor1, 22);
                }
                if (light == null) {
                    cor1 = ColorUtil.darker(cor1, 22);
                    light = ColorUtil.darker(cor1, 22);
                }
                if ((color.getRed() + color.getGreen() + color.getBlue()) < (cor1.getRed() + cor1.getGreen() +
                        cor1.getBlue())) {
                    Color temp = cor1;
                    cor1 = color;
                    color = temp;
                }
                if ((color.getRed() + color.getGreen() + color.getBlue()) < (light.getRed() + light.getGreen() +
                        light.getBlue())) {
                    Color temp = light;
                    light = color;
                    color = temp;
                }
                if ((cor1.getRed() + cor1.getGreen() + cor1.getBlue()) >= (light.getRed() + light.getGreen() +
                        light.getBlue())) {
                    Color temp = light;
                    light = cor1;
                    cor1 = temp;
                }
                g.setColor(bottomItem.getIndex() == 20 ? color : cor1);
                cor = color;
                color = light;
            } else if (bottomItem.getIndex() == 22 ||
                    bottomItem.getIndex() == 23) {
                Color base = color.equals(-16777216) ? BorderFactory.DEFAULT_COLOR : color;
                cor = ColorUtil.lighter(base, 33);
                if (cor == null) {
                    cor = ColorUtil.darker(base, 33);
                }
                if ((base.getRed() + base.getGreen() + base.getBlue()) >= (cor.getRed() + cor.getGreen() +
                        cor.getBlue())) {
                    Color temp = cor;
                    cor = base;
                    base = temp;
                }
                g.setColor(bottomItem.getIndex() == 22 ? cor : base);
                cor1 = color;
                color = base;
            } else {
                cor = color;
                cor1 = cor;
            }

            // Same layout test as drawRightBorder: when it holds, stroke 1 is the full-length
            // stroke placed downward from y; otherwise stroke 0 is placed upward from one pixel
            // below point[6].y.
            if (borderattribute.getKind() < 2 && borderattribute.getShapeVariant() == 3 ||
                    borderattribute.getShapeVariant() == 4 ||
                    borderattribute.getKind() > 1 && borderattribute.getShapeVariant() == 2 &&
                    borderattribute.getHeadKind() != 0) {
                if (bottomItem.getIndex() == 20 || bottomItem.getIndex() == 21) {
                    g.setColor(bottomItem.getIndex() == 20 ? cor1 : cor);
                } else if (bottomItem.getIndex() == 22 ||
                        bottomItem.getIndex() == 23) {
                    g.setColor(bottomItem.getIndex() == 22 ? color : cor);
                }
                drawLine(g, borderStrokes[1], point[6].x, y + borderOffsets[1],
                        point[8].x + 1, y + borderOffsets[1]);
            } else {
                drawLine(g, borderStrokes[0], point[6].x, point[6].y - borderOffsets[0] + 1f,
                        point[8].x + 1, point[6].y - borderOffsets[0] + 1f);
            }

            // Gap fill for indexes 20 and 21, inset by the stroke widths at both ends.
            if (bottomItem.getIndex() == 20 || bottomItem.getIndex() == 21) {
                g.setColor(color);
                g.fillRect((int) (point[6].x + borderStrokes[0].getLineWidth()), (int) (y + borderStrokes[1].getLineWidth()),
                        (int) (point[8].x - point[6].x - borderStrokes[0].getLineWidth() - borderStrokes[1].getLineWidth()),
                        (int) (borderOffsets[1] - borderOffsets[0] - borderStrokes[1].getLineWidth()));
                g.setColor(bottomItem.getIndex() == 20 ? cor1 : cor);
            } else if (bottomItem.getIndex() == 22 ||
                    bottomItem.getIndex() == 23) {
                g.setColor(bottomItem.getIndex() == 22 ? color : cor);
            }

            // The other stroke is split at the bottom-centre point; a matching or similar left
            // item, a matching middle vertical item when not flipped, and a matching right item
            // adjust the ends as on the top line.
            start[0] = point[6].x;
            start[1] = point[7].x;

            end[0] = point[7].x;
            end[1] = point[8].x + 1;

            if (bottomItem.matches(leftItem) || bottomItem.isSimilarLine(leftItem)) {
                start[0] = start[0] + deltaX[0] - borderStrokes[1].getLineWidth();
            }

            if (!borderattribute.getFlipped() && bottomItem.matches(midVerItem)) {
                end[0] = end[0] - deltaX[1] / 2 + borderStrokes[0].getLineWidth();
                start[1] = start[1] + (deltaX[1] + 1) / 2 - borderStrokes[1].getLineWidth();
            }
            if (bottomItem.matches(rightItem)) {
                if (borderattribute.getKind() < 2 && borderattribute.getShapeVariant() == 3 ||
                        borderattribute.getShapeVariant() == 4 ||
                        borderattribute.getKind() > 1 && borderattribute.getShapeVariant() == 2 &&
                        borderattribute.getHeadKind() != 0) {

                    end[1] = end[1] - deltaX[2] + borderStrokes[0].getLineWidth();
                } else {
                    end[1] = end[1] - deltaX[2] + borderStrokes[1].getLineWidth();
                }
            }
            // The split halves follow the same layout test, swapping stroke, side and shade
            // together with the full-length stroke.
            if (borderattribute.getKind() < 2 && borderattribute.getShapeVariant() == 3 ||
                    borderattribute.getShapeVariant() == 4 ||
                    borderattribute.getKind() > 1 && borderattribute.getShapeVariant() == 2 &&
                    borderattribute.getHeadKind() != 0) {
                if (bottomItem.getIndex() == 20 || bottomItem.getIndex() == 21) {
                    g.setColor(bottomItem.getIndex() == 20 ? cor : cor1);
                } else if (bottomItem.getIndex() == 22 ||
                        bottomItem.getIndex() == 23) {
                    g.setColor(bottomItem.getIndex() == 22 ? cor : color);
                }
                drawLine(g, borderStrokes[0], start[0], y + borderOffsets[0], end[0], y + borderOffsets[0]);
                drawLine(g, borderStrokes[0], start[1], y + borderOffsets[0], end[1], y + borderOffsets[0]);
            } else {
                drawLine(g, borderStrokes[1], start[0], point[6].y - borderOffsets[1] + 1f,
                        end[0], point[6].y - borderOffsets[1] + 1f);
                drawLine(g, borderStrokes[1], start[1], point[6].y - borderOffsets[1] + 1f,
                        end[1], point[6].y - borderOffsets[1] + 1f);
            }
        } else {
            // Three-stroke case: stroke 2 runs full length, stroke 1 full length but shortened at
            // matching corners, and stroke 0 is split at the bottom-centre point.
            drawLine(g, borderStrokes[2], point[6].x, y + borderOffsets[2], point[8].x + 1, y + borderOffsets[2]);

            start[0] = point[6].x;
            end[0] = point[8].x + 1;

            if (bottomItem.matches(leftItem)) {
                start[0] += borderOffsets[1] - borderStrokes[1].getLineWidth() / 2;
            }
            if (bottomItem.matches(rightItem)) {
                end[0] -= borderOffsets[1] - borderStrokes[1].getLineWidth() / 2;
            }

            drawLine(g, borderStrokes[1], start[0], y + borderOffsets[1], end[0], y + borderOffsets[1]);

            start[0] = point[6].x;
            start[1] = point[7].x;

            end[0] = point[7].x;
            end[1] = point[8].x + 1;

            if (bottomItem.matches(leftItem)) {
                start[0] = start[0] + deltaX[0] - borderStrokes[2].getLineWidth();
            }
            if (!borderattribute.getFlipped() && bottomItem.matches(midVerItem)) {
                end[0] = end[0] - deltaX[1] / 2 + borderStrokes[0].getLineWidth();
                start[1] = start[1] + (deltaX[1] + 1) / 2 - borderStrokes[2].getLineWidth();
            }
            if (bottomItem.matches(rightItem)) {
                end[1] = end[1] - deltaX[2] + borderStrokes[0].getLineWidth();
            }
            drawLine(g, borderStrokes[0], start[0], y + borderOffsets[0], end[0], y + borderOffsets[0]);
            drawLine(g, borderStrokes[0], start[1], y + borderOffsets[0], end[1], y + borderOffsets[0]);
        }
        // 阴影样式时绘制下方阴影线
        if (borderattribute.getShapeVariant() == 2
                && (borderattribute.getKind() == 0 || borderattribute.getKind() == 1)) {
            // Shadow step for variant 2 with kind 0 or 1: a stroke as thick as the bottom line,
            // just below the bottom row and shifted right by that thickness, mirroring the
            // right-side shadow.
            g.setColor(Theme.shadowColor);
            BasicStroke stroke = new BasicStroke(deltaY[2], 0, 0, 1.0F);
            drawLine(g, stroke, point[6].x + deltaY[2], point[6].y + deltaY[2] / 2 + 1,
                    point[8].x + deltaY[2] + 1, point[6].y + deltaY[2] / 2 + 1);
        }
    }

    /**
     * 绘制左斜线项
     */
    private void drawLeftObliqueBorder(Graphics2D g) {
        // 设置颜色
        Color color = leftObliqueItem.getColor() == null ? Theme.shadowColor : leftObliqueItem.getColor();
        // The left diagonal rises from lower left to upper right. A missing colour falls back to
        // Theme.shadowColor.
        g.setColor(color);
        borderStrokes = leftObliqueBorder.getCells();
        borderOffsets = leftObliqueBorder.getOffsets();
        // borderWidth is shared with drawLeftObliqueLine, which uses it for the fallback stroke.
        borderWidth = leftObliqueBorder.getSize();
        // For index 0 the first stroke is rebuilt with the diagonal's full size as width and a cap
        // argument of 1 instead of the 0 used by the fallback stroke.
        if (borderStrokes != null && leftObliqueItem.getIndex() == 0) {
            borderStrokes[0] = new BasicStroke(borderWidth, 1, 0, 1.0F);
        }
        double angel;
        double x;
        double y;
        double x1;
        double y1;
        // Kind 2 or 3 with head kind 4 splits the preview into four quadrants and draws one
        // diagonal in each, from each quadrant's lower-left to upper-right point, with each end
        // pulled inside the neighbouring line thicknesses.
        if ((borderattribute.getKind() == 3 && borderattribute.getHeadKind() == 4) ||
                (borderattribute.getKind() == 2 && borderattribute.getHeadKind() == 4)) {
            // The angle comes from the whole view size, not the grid span; for a 200 by 100 view
            // it is atan(0.5), about 0.46 radians.
            angel = Math.atan(height * 1.0 / width);
            // Each end is shifted back by half the width along (sin, cos), the perpendicular of
            // the line's direction, so adding each stroke's offset along that perpendicular in
            // drawLeftObliqueLine spreads the strokes across the band; a single stroke offset by
            // half the width lands on the centre line.
            x = point[3].x + deltaX[0] - (borderWidth / 2f) * Math.sin(angel);
            y = point[3].y - deltaY[1] / 2f - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[1].x - deltaX[1] / 2f - (borderWidth / 2f) * Math.sin(angel);
            y1 = point[1].y + deltaY[0] - (borderWidth / 2f) * Math.cos(angel);
            drawLeftObliqueLine(x, x1, y, y1, angel, g);

            x = point[4].x + deltaX[1] / 2f - (borderWidth / 2f) * Math.sin(angel);
            y = point[4].y - deltaY[1] / 2f - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[2].x - deltaX[2] - (borderWidth / 2f) * Math.sin(angel);
            y1 = point[2].y + deltaY[0] - (borderWidth / 2f) * Math.cos(angel);
            drawLeftObliqueLine(x, x1, y, y1, angel, g);

            x = point[6].x + deltaX[0] - (borderWidth / 2f) * Math.sin(angel);
            y = point[6].y - deltaY[2] - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[4].x - deltaX[1] / 2f - (borderWidth / 2f) * Math.sin(angel);
            y1 = point[4].y + deltaY[1] / 2f - (borderWidth / 2f) * Math.cos(angel);
            drawLeftObliqueLine(x, x1, y, y1, angel, g);

            // The fourth quadrant's ends are only set here and drawn by the shared call after the
            // branches.
            x = point[7].x + deltaX[1] / 2f - (borderWidth / 2f) * Math.sin(angel);
            y = point[7].y - deltaY[2] - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[5].x - deltaX[2] - (borderWidth / 2f) * Math.sin(angel);
            y1 = point[5].y + deltaY[1] / 2f - (borderWidth / 2f) * Math.cos(angel);
        } else if ((borderattribute.getKind() == 3 && borderattribute.getHeadKind() == 3) ||
                (borderattribute.getKind() == 2 && borderattribute.getHeadKind() == 3)) {
            // Head kind 3 splits into an upper and a lower half, each with one diagonal spanning
            // the full width and half the height, at angle atan((height / 2) / width).
            angel = Math.atan((height / 2.0) / width);
            x = point[6].x + deltaX[0] - (borderWidth / 2f) * Math.sin(angel);
            y = point[6].y - deltaY[2] - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[5].x - deltaX[2] - (borderWidth / 2f) * Math.sin(angel);
            y1 = point[5].y + deltaY[1] / 2f - (borderWidth / 2f) * Math.cos(angel);
            drawLeftObliqueLine(x, x1, y, y1, angel, g);

            x = point[3].x + deltaX[0] - (borderWidth / 2f) * Math.sin(angel);
            y = point[3].y - deltaY[1] / 2f - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[2].x - deltaX[2] - (borderWidth / 2f) * Math.sin(angel);
            y1 = point[2].y + deltaY[0] - (borderWidth / 2f) * Math.cos(angel);
        } else if ((borderattribute.getKind() == 3 && borderattribute.getHeadKind() == 2) ||
                (borderattribute.getKind() == 2 && borderattribute.getHeadKind() == 2)) {
            // Head kind 2 splits into a left and a right half, each diagonal spanning half the
            // width and the full height, at angle atan(height / (width / 2)).
            angel = Math.atan(height / (width / 2.0));
            x = point[6].x + deltaX[0] - (borderWidth / 2f) * Math.sin(angel);
            y = point[6].y - deltaY[2] - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[1].x - deltaX[1] / 2f - (borderWidth / 2f) * Math.sin(angel);
            y1 = point[1].y + deltaY[0] - (borderWidth / 2f) * Math.cos(angel);
            drawLeftObliqueLine(x, x1, y, y1, angel, g);

            x = point[7].x + deltaX[1] / 2f - (borderWidth / 2f) * Math.sin(angel);
            y = point[7].y - deltaY[2] - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[2].x - deltaX[2] - (borderWidth / 2f) * Math.sin(angel);
            y1 = point[2].y + deltaY[0] - (borderWidth / 2f) * Math.cos(angel);
        } else {
            // Any other kind and head kind combination draws one diagonal across the whole grid
            // from point[6] to point[2].
            angel = Math.atan(height * 1.0 / width);
            x = point[6].x + deltaX[0] - (borderWidth / 2f) * Math.sin(angel);
            y = point[6].y - deltaY[2] - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[2].x - deltaX[2] - (borderWidth / 2f) * Math.sin(angel);
            y1 = point[2].y + deltaY[0] - (borderWidth / 2f) * Math.cos(angel);
        }
        // Draws the last segment of whichever branch ran.
        drawLeftObliqueLine(x, x1, y, y1, angel, g);
    }

    /**
     * 具体绘制左斜线的方法
     *
     */
    private void drawLeftObliqueLine(double x, double x1, double y, double y1, double angel, Graphics2D g) {
        // Without strokes, or for indexes above 6, the diagonal is drawn as one solid stroke of
        // borderWidth offset by half that width. The shared arrays are replaced with that single
        // stroke, so later segments of the same diagonal draw the same way.
        if (borderStrokes == null || leftObliqueItem.getIndex() > 6) {
            borderStrokes = new BasicStroke[1];
            borderOffsets = new float[1];
            borderStrokes[0] = new BasicStroke(borderWidth, 0, 0, 1.0F);
            borderOffsets[0] = borderWidth / 2f;
            drawLine(g, borderStrokes[0], x + borderOffsets[0] * Math.sin(angel), y + borderOffsets[0] * Math.cos(angel),
                    x1 + borderOffsets[0] * Math.sin(angel), y1 + borderOffsets[0] * Math.cos(angel));
            return;
        }

        // Otherwise every stroke is drawn parallel to the segment, moved across it by its own
        // offset.
        for (int i = 0; i < borderStrokes.length; i++) {
            drawLine(g, borderStrokes[i], x + borderOffsets[i] * Math.sin(angel), y + borderOffsets[i] * Math.cos(angel),
                    x1 + borderOffsets[i] * Math.sin(angel), y1 + borderOffsets[i] * Math.cos(angel));
        }
    }

    /**
     * 绘制右斜线项
     *
     */
    private void drawRightObliqueBorder(Graphics2D g) {
        // 设置颜色
        Color color = rightObliqueItem.getColor() == null ? Theme.shadowColor : rightObliqueItem.getColor();
        // The right diagonal falls from upper left to lower right; its kind and head kind cases
        // mirror drawLeftObliqueBorder. A missing colour falls back to Theme.shadowColor.
        g.setColor(color);
        borderStrokes = rightObliqueBorder.getCells();
        borderOffsets = rightObliqueBorder.getOffsets();
        borderWidth = rightObliqueBorder.getSize();
        // Same index 0 stroke rebuild as for the left diagonal.
        if (borderStrokes != null && rightObliqueItem.getIndex() == 0) {
            borderStrokes[0] = new BasicStroke(borderWidth, 1, 0, 1.0F);
        }
        double angel;
        double x;
        double y;
        double x1;
        double y1;
        // Head kind 4: one segment per quadrant, from each quadrant's upper-left to lower-right
        // point.
        if ((borderattribute.getKind() == 3 && borderattribute.getHeadKind() == 4) ||
                (borderattribute.getKind() == 2 && borderattribute.getHeadKind() == 4)) {
            angel = Math.atan(height * 1.0 / width);
            // Here the perpendicular is (-sin, cos), so ends are shifted by +sin and -cos of half
            // the width, and drawRightObliqueLine moves each stroke by -sin and +cos of its
            // offset.
            x = point[0].x + deltaX[0] + (borderWidth / 2f) * Math.sin(angel);
            y = point[0].y + deltaY[0] - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[4].x + deltaX[1] / 2f + (borderWidth / 2f) * Math.sin(angel);
            y1 = point[4].y + deltaY[1] / 2f - (borderWidth / 2f) * Math.cos(angel);
            drawRightObliqueLine(x, x1, y, y1, angel, g);

            x = point[1].x + deltaX[1] / 2f + (borderWidth / 2f) * Math.sin(angel);
            y = point[1].y + deltaY[0] - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[5].x - deltaX[2] + (borderWidth / 2f) * Math.sin(angel);
            y1 = point[5].y - deltaY[1] / 2f - (borderWidth / 2f) * Math.cos(angel);
            drawRightObliqueLine(x, x1, y, y1, angel, g);

            x = point[3].x + deltaX[0] + (borderWidth / 2f) * Math.sin(angel);
            y = point[3].y + deltaY[1] / 2f - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[7].x - deltaX[1] / 2f + (borderWidth / 2f) * Math.sin(angel);
            y1 = point[7].y - deltaY[2] - (borderWidth / 2f) * Math.cos(angel);
            drawRightObliqueLine(x, x1, y, y1, angel, g);

            x = point[4].x + deltaX[1] / 2f + (borderWidth / 2f) * Math.sin(angel);
            y = point[4].y + deltaY[1] / 2f - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[8].x - deltaX[2] + (borderWidth / 2f) * Math.sin(angel);
            y1 = point[8].y - deltaY[2] - (borderWidth / 2f) * Math.cos(angel);
        } else if ((borderattribute.getKind() == 3 && borderattribute.getHeadKind() == 3) ||
                (borderattribute.getKind() == 2 && borderattribute.getHeadKind() == 3)) {
            // Head kind 3: upper and lower halves, each diagonal spanning the full width.
            angel = Math.atan((height / 2.0) / width);
            x = point[0].x + deltaX[0] + (borderWidth / 2f) * Math.sin(angel);
            y = point[0].y + deltaY[0] - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[5].x - deltaX[2] + (borderWidth / 2f) * Math.sin(angel);
            y1 = point[5].y - deltaY[1] / 2f - (borderWidth / 2f) * Math.cos(angel);
            drawRightObliqueLine(x, x1, y, y1, angel, g);

            x = point[3].x + deltaX[0] + (borderWidth / 2f) * Math.sin(angel);
            y = point[3].y + deltaY[1] / 2f - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[8].x - deltaX[2] + (borderWidth / 2f) * Math.sin(angel);
            y1 = point[8].y - deltaY[2] - (borderWidth / 2f) * Math.cos(angel);
        } else if ((borderattribute.getKind() == 3 && borderattribute.getHeadKind() == 2) ||
                (borderattribute.getKind() == 2 && borderattribute.getHeadKind() == 2)) {
            // Head kind 2: left and right halves, each diagonal spanning the full height.
            angel = Math.atan(height / (width / 2.0));
            x = point[0].x + deltaX[0] + (borderWidth / 2f) * Math.sin(angel);
            y = point[0].y + deltaY[0] - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[7].x - deltaX[1] / 2f + (borderWidth / 2f) * Math.sin(angel);
            y1 = point[7].y - deltaY[2] - (borderWidth / 2f) * Math.cos(angel);
            drawRightObliqueLine(x, x1, y, y1, angel, g);

            x = point[1].x + deltaX[1] / 2f + (borderWidth / 2f) * Math.sin(angel);
            y = point[1].y + deltaY[0] - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[8].x - deltaX[2] + (borderWidth / 2f) * Math.sin(angel);
            y1 = point[8].y - deltaY[2] - (borderWidth / 2f) * Math.cos(angel);
        } else {
            // Single diagonal from point[0] to point[8]; atan((height / 2) / (width / 2)) equals
            // the atan(height / width) used for the left diagonal.
            angel = Math.atan((height / 2.0) / (width / 2.0));
            x = point[0].x + deltaX[0] + (borderWidth / 2f) * Math.sin(angel);
            y = point[0].y + deltaY[0] - (borderWidth / 2f) * Math.cos(angel);
            x1 = point[8].x - deltaX[2] + (borderWidth / 2f) * Math.sin(angel);
            y1 = point[8].y - deltaY[2] - (borderWidth / 2f) * Math.cos(angel);
        }
        drawRightObliqueLine(x, x1, y, y1, angel, g);
    }

    /**
     * 右斜线的具体画法实现
     *
     */
    private void drawRightObliqueLine(double x, double x1, double y, double y1, double angel, Graphics2D g) {
        // Same solid single-stroke fallback as drawLeftObliqueLine, mirrored across the segment;
        // it also replaces the shared arrays.
        if (borderStrokes == null || rightObliqueItem.getIndex() > 6) {
            borderStrokes = new BasicStroke[1];
            borderOffsets = new float[1];
            borderStrokes[0] = new BasicStroke(borderWidth, 0, 0, 1.0F);
            borderOffsets[0] = borderWidth / 2f;
            drawLine(g, borderStrokes[0], x - borderOffsets[0] * Math.sin(angel), y + borderOffsets[0] * Math.cos(angel),
                    x1 - borderOffsets[0] * Math.sin(angel), y1 + borderOffsets[0] * Math.cos(angel));
            return;
        }

        for (int i = 0; i < borderStrokes.length; i++) {
            drawLine(g, borderStrokes[i], x - borderOffsets[i] * Math.sin(angel), y + borderOffsets[i] * Math.cos(angel),
                    x1 - borderOffsets[i] * Math.sin(angel), y1 + borderOffsets[i] * Math.cos(angel));
        }
    }

    /**
     * 用给定画笔绘制线段，斜线用Line2D绘制，水平或垂直线直接绘制
     */
    private void drawLine(Graphics2D g, BasicStroke stroke, double x1, double y1, double x2, double y2) {
        // The stroke is set on every call, since callers alternate strokes between calls.
        g.setStroke(stroke);
        // The test uses the double values before truncation: a segment whose x and y both change
        // goes through the reused Line2D, any other through drawLine, and all four coordinates are
        // truncated to int either way.
        if (x1 != x2 && y1 != y2) {
            line2D.setLine((int) x1, (int) y1, (int) x2, (int) y2);
            g.draw(line2D);
        } else {
            g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
        }
    }

    /**
     * 绘制中垂线项
     *
     */
    private void drawMidVerBorder(Graphics2D g) {
        // 设置颜色
        Color color = midVerItem.getColor() == null ? Theme.shadowColor : midVerItem.getColor();

        // A missing colour falls back to Theme.shadowColor.
        g.setColor(color);
        borderStrokes = midVerBorder.getCells();
        borderOffsets = midVerBorder.getOffsets();

        Color cor;
        Color cor1;
        // Centred on the centre column: x lies half the line's thickness, rounded down by integer
        // division, left of point[7].x.
        float x = point[7].x - deltaX[1] / 2;

        // Two halves: index 0 from just above the bottom line's band up to the centre point, index
        // 1 from the centre up to one pixel short of the lower edge of the top line's band.
        start[0] = point[7].y + 1 - deltaY[2];
        start[1] = point[4].y;

        end[0] = point[4].y;
        end[1] = point[1].y + deltaY[0] - 1;

        // Pattern branch: one rectangle over the whole span when there is no middle horizontal
        // item, otherwise two rectangles whose heights add up to the same span.
        if (borderStrokes == null) {
            g.setPaint(ColorUtil.pattern(midVerItem.getIndex(), color, true, BorderFactory.computeWidth(midVerItem.getIndex(), midVerItem.getWidth() * 4f/3)));
            AffineTransform tx = g.getTransform();
            g.translate((int) (x + borderOffsets[0]), (int) end[1]);
            if (midHorItem == null) {
                g.fillRect(0, 0, (int) BorderFactory.computeWidth(midVerItem.getIndex(), midVerItem.getWidth() * 4f/3), (int) (start[0] - end[1]));
            } else {
                g.fillRect(0, 0, (int) BorderFactory.computeWidth(midVerItem.getIndex(), midVerItem.getWidth() * 4f/3), (int) (start[0] - end[0]));
                g.translate(0, (int) (start[0] - start[1]));
                g.fillRect(0, 0, (int) BorderFactory.computeWidth(midVerItem.getIndex(), midVerItem.getWidth() * 4f/3), (int) (start[1] - end[1]));
            }
            g.setTransform(tx);
            return;
        }

        // A matching middle horizontal item opens a gap around the centre row, with no flipped
        // check here, using the last stroke's width on the lower side as on the edges.
        if (midVerItem.matches(midHorItem)) {
            if (borderStrokes.length == 2) {
                start[1] = start[1] - deltaY[1] / 2 + borderStrokes[0].getLineWidth();
                end[0] = end[0] + (deltaY[1] + 1) / 2 - borderStrokes[1].getLineWidth();
            } else if (borderStrokes.length == 3) {
                start[1] = start[1] - deltaY[1] / 2 + borderStrokes[0].getLineWidth();
                end[0] = end[0] + (deltaY[1] + 1) / 2 - borderStrokes[2].getLineWidth();
            }
        }

        // 对双线边线项计算两种颜色
        if (midVerItem.getIndex() == 20 || midVerItem.getIndex() == 21) {
            // Same three-shade derivation as in drawLeftBorder.
            cor1 = ColorUtil.darker(color, 22);
            Color light = ColorUtil.lighter(color, 22);
            if (cor1 == null) {
                cor1 = ColorUtil.lighter(color, 22);
                light = ColorUtil.lighter(cor1, 22);
            }
            if (light == null) {
                cor1 = ColorUtil.darker(cor1, 22);
                light = ColorUtil.darker(cor1, 22);
            }
            if ((color.getRed() + color.getGreen() + color.getBlue()) < (cor1.getRed() + cor1.getGreen() +
                    cor1.getBlue())) {
                Color temp = cor1;
                cor1 = color;
                color = temp;
            }
            if ((color.getRed() + color.getGreen() + color.getBlue()) < (light.getRed() + light.getGreen() +
                    light.getBlue())) {
                Color temp = light;
                light = color;
                color = temp;
            }
            if ((cor1.getRed() + cor1.getGreen() + cor1.getBlue()) >= (light.getRed() + light.getGreen() +
                    light.getBlue())) {
                Color temp = light;
                light = cor1;
                cor1 = temp;
            }
            g.setColor(midVerItem.getIndex() == 20 ? color : cor1);
            cor = color;
            color = light;
        } else if (midVerItem.getIndex() == 22 ||
                midVerItem.getIndex() == 23) {
            // Same two-shade derivation as in drawLeftBorder.
            Color base = color.equals(-16777216) ? BorderFactory.DEFAULT_COLOR : color;
            cor = ColorUtil.lighter(base, 33);
            if (cor == null) {
                cor = ColorUtil.darker(base, 33);
            }
            if ((base.getRed() + base.getGreen() + base.getBlue()) >= (cor.getRed() + cor.getGreen() +
                    cor.getBlue())) {
                Color temp = cor;
                cor = base;
                base = temp;
            }
            g.setColor(midVerItem.getIndex() == 22 ? cor : base);
            cor1 = color;
            color = base;
        } else {
            cor = color;
            cor1 = cor;
        }
        // Stroke 0 in both halves.
        drawLine(g, borderStrokes[0], x + borderOffsets[0], start[0], x + borderOffsets[0], end[0]);
        drawLine(g, borderStrokes[0], x + borderOffsets[0], start[1], x + borderOffsets[0], end[1]);

        if (borderStrokes.length == 2) {
            if (midVerItem.getIndex() == 20 || midVerItem.getIndex() == 21) {
                g.setColor(color);

                // Gap fill for indexes 20 and 21 covers the whole vertical span plus one stroke
                // width beyond each end, across the centre.
                g.fillRect((int) (borderStrokes[0].getLineWidth() + x), (int) (end[1] - borderStrokes[1].getLineWidth()),
                        (int) (borderOffsets[1] - borderOffsets[0] - borderStrokes[1].getLineWidth()),
                        (int) (start[0] - end[1] + borderStrokes[1].getLineWidth() * 2f));
                g.setColor(midVerItem.getIndex() == 20 ? cor1 : cor);
            } else if (midVerItem.getIndex() == 22 ||
                    midVerItem.getIndex() == 23) {
                g.setColor(midVerItem.getIndex() != 22 ? cor : color);
            }
            drawLine(g, borderStrokes[1], x + borderOffsets[1], start[0], x + borderOffsets[1], end[0]);
            drawLine(g, borderStrokes[1], x + borderOffsets[1], start[1], x + borderOffsets[1], end[1]);
        } else if (borderStrokes.length == 3) {
            // Three-stroke case: stroke 2 in two halves, then stroke 1 in one piece from bottom to
            // top, extended into a matching bottom or top line by its offset less half its width.
            drawLine(g, borderStrokes[2], x + borderOffsets[2], start[0], x + borderOffsets[2], end[0]);
            drawLine(g, borderStrokes[2], x + borderOffsets[2], start[1], x + borderOffsets[2], end[1]);

            if (midVerItem.matches(bottomItem)) {
                start[0] += borderOffsets[1] - borderStrokes[1].getLineWidth() / 2;
            }
            if (midVerItem.matches(topItem)) {
                end[1] -= borderOffsets[1] - borderStrokes[1].getLineWidth() / 2;
            }
            drawLine(g, borderStrokes[1], x + borderOffsets[1], start[0], x + borderOffsets[1], end[1]);
        }
    }

    /**
     * 绘制中横线
     *
     */
    private void drawMidHorBorder(Graphics2D g) {
        // A missing colour falls back to Theme.shadowColor.
        Color color = midHorItem.getColor() == null ? Theme.shadowColor : midHorItem.getColor();

        g.setColor(color);
        borderStrokes = midHorBorder.getCells();
        borderOffsets = midHorBorder.getOffsets();

        Color cor;
        Color cor1;
        // Two halves along the middle row, the left from the left line's inner edge and the right
        // up to one pixel past the right line's inner edge. With the centre at 100 and deltaX[1] 4
        // the left half ends at 98.5 and the right starts at 102.5; with no vertical line both are
        // 100.5, so the halves meet.
        start[0] = point[3].x + deltaX[0];
        end[0] = point[4].x - (deltaX[1] - 1) / 2f;

        start[1] = point[4].x + (deltaX[1] + 1) / 2f;
        end[1] = point[5].x - deltaX[2] + 1;

        // y lies half the middle thickness above the middle row, so the band is centred on that
        // row.
        float y = point[3].y - deltaY[1] / 2;
        // Pattern branch: one rectangle across both halves when there is no middle vertical item,
        // otherwise one per half, skipping the centre gap.
        if (borderStrokes == null) {
            g.setPaint(ColorUtil.pattern(midHorItem.getIndex(), color, false, BorderFactory.computeWidth(midHorItem.getIndex(), midHorItem.getWidth() * 4f/3)));
            AffineTransform tx = g.getTransform();
            g.translate((int) start[0], (int) (y + borderOffsets[0]));
            if (midVerItem == null) {
                g.fillRect(0, 0, (int) (end[1] - start[0]), (int) BorderFactory.computeWidth(midHorItem.getIndex(), midHorItem.getWidth() * 4f/3));
            } else {
                g.fillRect(0, 0, (int) (end[0] - start[0]), (int) BorderFactory.computeWidth(midHorItem.getIndex(), midHorItem.getWidth() * 4f/3));
                g.translate((int) (start[1] - start[0]), 0);
                g.fillRect(0, 0, (int) (end[1] - start[1]), (int) BorderFactory.computeWidth(midHorItem.getIndex(), midHorItem.getWidth() * 4f/3));
            }
            g.setTransform(tx);
            return;
        }

        // 对双线边线项计算两种颜色
        if (midHorItem.getIndex() == 20 || midHorItem.getIndex() == 21) {
            cor1 = ColorUtil.darker(color, 22);
            Color light = ColorUtil.lighter(color, 22);
            if (cor1 == null) {
                cor1 = ColorUtil.lighter(color, 22);
                light = ColorUtil.lighter(cor1, 22);
            }
            if (light == null) {
                cor1 = ColorUtil.darker(cor1, 22);
                light = ColorUtil.darker(cor1, 22);
            }
            if ((color.getRed() + color.getGreen() + color.getBlue()) < (cor1.getRed() + cor1.getGreen() +
                    cor1.getBlue())) {
                Color temp = cor1;
                cor1 = color;
                color = temp;
            }
            if ((color.getRed() + color.getGreen() + color.getBlue()) < (light.getRed() + light.getGreen() +
                    light.getBlue())) {
                Color temp = light;
                light = color;
                color = temp;
            }
            if ((cor1.getRed() + cor1.getGreen() + cor1.getBlue()) >= (light.getRed() + light.getGreen() +
                    light.getBlue())) {
                Color temp = light;
                light = cor1;
                cor1 = temp;
            }
            g.setColor(midHorItem.getIndex() == 20 ? color : cor1);
            cor = color;
            color = light;
        } else if (midHorItem.getIndex() == 22 ||
                midHorItem.getIndex() == 23) {
            Color base = color.equals(-16777216) ? BorderFactory.DEFAULT_COLOR : color;
            cor = ColorUtil.lighter(base, 33);
            if (cor == null) {
                cor = ColorUtil.darker(base, 33);
            }
            if ((base.getRed() + base.getGreen() + base.getBlue()) >= (cor.getRed() + cor.getGreen() +
                    cor.getBlue())) {
                Color temp = cor;
                cor = base;
                base = temp;
            }
            g.setColor(midHorItem.getIndex() == 22 ? cor : base);
            cor1 = color;
            color = base;
        } else {
            cor = color;
            cor1 = cor;
        }
        // Stroke 0 in both halves.
        drawLine(g, borderStrokes[0], start[0], y + borderOffsets[0], end[0], y + borderOffsets[0]);
        drawLine(g, borderStrokes[0], start[1], y + borderOffsets[0], end[1], y + borderOffsets[0]);

        if (borderStrokes.length == 2) {
            if (midHorItem.getIndex() == 20 || midHorItem.getIndex() == 21) {
                g.setColor(color);

                // Gap fill for indexes 20 and 21 runs from one stroke width left of the left end
                // across the centre to beyond the right end.
                g.fillRect((int) (start[0] - borderStrokes[0].getLineWidth()), (int) (y + borderStrokes[1].getLineWidth()),
                        (int) (end[1] - start[0] + borderStrokes[0].getLineWidth() + borderStrokes[1].getLineWidth()),
                        (int) (borderOffsets[1] - borderOffsets[0] - borderStrokes[1].getLineWidth()));
                g.setColor(midHorItem.getIndex() == 20 ? cor1 : cor);
            } else if (midHorItem.getIndex() == 22 ||
                    midHorItem.getIndex() == 23) {
                g.setColor(midHorItem.getIndex() != 22 ? cor : color);
            }
            drawLine(g, borderStrokes[1], start[0], y + borderOffsets[1], end[0], y + borderOffsets[1]);
            drawLine(g, borderStrokes[1], start[1], y + borderOffsets[1], end[1], y + borderOffsets[1]);
        } else if (borderStrokes.length == 3) {
            // Three-stroke case: stroke 2 in halves; stroke 1 is extended into a matching left or
            // right line, then drawn in one piece across the centre only when the middle vertical
            // item matches, otherwise in two halves.
            drawLine(g, borderStrokes[2], start[0], y + borderOffsets[2], end[0], y + borderOffsets[2]);
            drawLine(g, borderStrokes[2], start[1], y + borderOffsets[2], end[1], y + borderOffsets[2]);

            if (midHorItem.matches(leftItem)) {
                start[0] -= borderOffsets[1] - borderStrokes[1].getLineWidth() / 2;
            }
            if (midHorItem.matches(rightItem)) {
                end[1] += borderOffsets[1] - borderStrokes[1].getLineWidth() / 2;
            }
            if (midHorItem.matches(midVerItem)) {
                drawLine(g, borderStrokes[1], start[0], y + borderOffsets[1], end[1], y + borderOffsets[1]);
            } else {
                drawLine(g, borderStrokes[1], start[0], y + borderOffsets[1], end[0], y + borderOffsets[1]);
                drawLine(g, borderStrokes[1], start[1], y + borderOffsets[1], end[1], y + borderOffsets[1]);
            }
        }
    }

    /**
     * 在四个区域各绘制一次文字
     */
    private void drawTextFour(Canvas canvas) {
        // Four copies, one centred in each quadrant.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float leading = fontMetrics.bottom;
        // Baseline offset that centres the text vertically on the given y: top is negative, so
        // with top -30 and bottom 8 the offset is -(-15 + 4) = 11 pixels down.
        int offset = (int) -(fontMetrics.top / 2.0f + leading / 2.0f);
        // Quadrant centres are the quarter points pulled toward the middle by half of
        // signPosition; with width 200 and signPosition 17 the columns are at 58 and 142.
        canvas.drawText(text, width / 4 + signPosition / 2, height / 4 + signPosition / 2 + offset, textPaint);
        canvas.drawText(text, width / 4 + signPosition / 2, height * 3 / 4 - signPosition / 2 + offset, textPaint);
        canvas.drawText(text, width * 3 / 4 - signPosition / 2, height / 4 + signPosition / 2 + offset, textPaint);
        canvas.drawText(text, width * 3 / 4 - signPosition / 2, height * 3 / 4 - signPosition / 2 + offset, textPaint);
    }

    /**
     * 在整个区域内水平垂直居中绘制一次文字
     */
    private void drawTextOne(Canvas canvas) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float leading = fontMetrics.bottom;
        // Same vertical centring as drawTextFour, at half the height and half the width.
        int y = (int) (height / 2 - top / 2.0f - leading / 2.0f);
        canvas.drawText(text, width / 2, y, textPaint);
    }

    /**
     * 左右两处文字，y轴居中，水平两个位置的居中线是w1 = width / 4
     * + signPosition / 2（左侧的居中线）和w2 = width * 3 / 4 - signPosition / 2（右侧的居中线）
     */
    private void drawTextTwoHor(Canvas canvas) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float leading = fontMetrics.bottom;
        // Both copies share the vertically centred baseline, at the left and right quadrant
        // columns.
        int y = (int) (height / 2 - top / 2.0f - leading / 2.0f);
        canvas.drawText(text, width / 4 + signPosition / 2, y, textPaint);
        canvas.drawText(text, width * 3 / 4 - signPosition / 2, y, textPaint);
    }

    /**
     * 上下两处文字，x轴居中，分别按上下分割如下：
     * 上部的居中线：y1 = height / 4 + signPosition / 2
     * 下部的居中线：y2 = height * 3 / 4 - signPosition / 2
     */
    private void drawTextTwoVer(Canvas canvas) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float leading = fontMetrics.bottom;
        // Both copies sit at half the width, on the upper and lower quadrant rows.
        int offset = (int) -(fontMetrics.top / 2.0f + leading / 2.0f);
        canvas.drawText(text, width / 2, height / 4 + signPosition / 2 + offset, textPaint);
        canvas.drawText(text, width / 2, height * 3 / 4 - signPosition / 2 + offset, textPaint);
    }

    /**
     * 按边框样式绘制文字和分隔符号
     */
    private void paintText(Canvas canvas) {
        // The local named headKind holds getKind and drawStyle holds getHeadKind.
        int headKind = borderattribute.getKind();
        int drawStyle = borderattribute.getHeadKind();

        // 如果不显示文字，就不绘制文字
        if (headKind != 2) {
            // Text and dividing marks appear only for kind 2.
            return;
        }

        // Head kinds 0 and 1 draw one centred copy, 2 two copies side by side with marks at top
        // and bottom centre, 3 two stacked copies with marks at left and right middle, 4 four
        // copies with both pairs of marks; other values draw nothing.
        switch (drawStyle) {
            case 0:
            case 1:
                drawTextOne(canvas);
                break;
            case 2:
                drawTextTwoHor(canvas);
                drawVerSign(canvas);
                break;
            case 3:
                drawTextTwoVer(canvas);
                drawHorSign(canvas);
                break;
            case 4:
                drawTextFour(canvas);
                drawVerSign(canvas);
                drawHorSign(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the horizontal split at half the height on both sides: a vertical bar 2 * signSize
     * long at the grid margin, plus a tick of signSize pointing outward toward the view edge.
     */
    private void drawHorSign(Canvas canvas) {
        Path path = new Path();
        path.moveTo(signPosition - 1, height / 2 - signSize);
        path.lineTo(signPosition - 1, height / 2 + signSize);
        path.moveTo(signPosition, height / 2);
        path.lineTo(signPosition - signSize, height / 2);

        path.moveTo(width - signPosition + 1, height / 2 - signSize);
        path.lineTo(width - signPosition + 1, height / 2 + signSize);
        path.moveTo(width - signPosition + 1, height / 2);
        path.lineTo(width - signPosition + signSize, height / 2);
        canvas.drawPath(path, signPaint);
    }

    /**
     * Marks the vertical split at half the width at top and bottom: a horizontal bar signSize long
     * just outside the grid margin, plus a tick pointing outward toward the view edge.
     */
    private void drawVerSign(Canvas canvas) {
        Path path = new Path();
        path.moveTo(width / 2 - signSize / 2, signPosition - 1);
        path.lineTo(width / 2 + signSize / 2, signPosition - 1);
        path.moveTo(width / 2, signPosition - 1);
        path.lineTo(width / 2, signPosition - signSize);

        path.moveTo(width / 2 - signSize / 2, height - signPosition + 1);
        path.lineTo(width / 2 + signSize / 2, height - signPosition + 1);
        path.moveTo(width / 2, height - signPosition + 1);
        path.lineTo(width / 2, height - signPosition + signSize);
        canvas.drawPath(path, signPaint);
    }

    /**
     * Lays out the grid, clears hidden middle layouts and records each line's thickness; it must
     * run after getBorderDataObj and before any line is drawn.
     */
    private void setPoint() {
        // 初始化3x3共九个参考点
        int margin = signPosition;
        for (int j = 0; j < 9; j++) {
            // Columns sit at margin, margin plus width / 2 - margin, and twice that; with width
            // 200, height 100 and margin 17 the columns are 17, 100 and 183 and the rows 17, 50
            // and 83.
            point[j].set((j % 3 * (width / 2 - margin)) + margin, (j / 3 * (height / 2 - margin)) + margin);
        }
        // Repeats the hidden checks on the layouts: for kind 2 when middle lines or this line are
        // hidden, and for kind 3 when middle lines are hidden, so their thickness below becomes 0.
        if (((borderattribute.isMidHorHidden() || borderattribute.isMidLinesHidden()) &&
                (borderattribute.getKind() == 2)) || (borderattribute.isMidLinesHidden() && borderattribute.getKind() == 3)) {
            midHorBorder = null;
        }
        if (((borderattribute.isMidVerHidden() || borderattribute.isMidLinesHidden()) &&
                (borderattribute.getKind() == 2)) || (borderattribute.isMidLinesHidden() && borderattribute.getKind() == 3)) {
            midVerBorder = null;
        }
        // Thicknesses are read after the middle layouts are cleared, and before the shadow shift
        // below.
        deltaX[0] = leftBorder == null ? 0 : leftBorder.getSize();
        deltaY[0] = topBorder == null ? 0 : topBorder.getSize();
        deltaY[1] = midHorBorder == null ? 0 : midHorBorder.getSize();
        deltaX[1] = midVerBorder == null ? 0 : midVerBorder.getSize();
        deltaX[2] = rightBorder == null ? 0 : rightBorder.getSize();
        deltaY[2] = bottomBorder == null ? 0 : bottomBorder.getSize();

        // 阴影样式时各参考点向内偏移
        if (borderattribute.getShapeVariant() == 2 && (
                borderattribute.getKind() == 0 || borderattribute.getKind() == 1)) {
            // Shadow variant 2 with kind 0 or 1 moves the outer rows and columns inward by the
            // left line's thickness: top row down, bottom row up, left column right, right column
            // left. Corner points move on both axes and the centre stays; with deltaX[0] 3,
            // point[0] goes from (17,17) to (20,20).
            for (int i = 0; i < 3; i++) {
                point[i].offset(0, deltaX[0]);
                point[i * 3].offset(deltaX[0], 0);
                point[i * 3 + 2].offset(-deltaX[0], 0);
                point[i + 6].offset(0, -deltaX[0]);
            }
        }
    }

    /**
     * Stores the reference as given, not a copy; passing null stops the marks, text and lines on
     * the next draw.
     */
    public void setBorderAttr(ArrowStyle borderattribute) {
        this.borderattribute = borderattribute;
        // postInvalidate schedules a redraw on the UI thread, so this setter may be called from
        // another thread.
        postInvalidate();
    }
}
