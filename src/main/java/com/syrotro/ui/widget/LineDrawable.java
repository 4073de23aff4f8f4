/*
 * Draws one horizontal line style, chosen by lineIndex and lineWidth, as a drawable. Each draw
 * asks LayoutFactory for the line's stroke cells and offsets. It then paints every cell as a
 * horizontal segment through a Graphics2D wrapper created over the canvas, vertically centered on
 * the bounds that onBoundsChange recorded.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.java.awt.Color;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.Graphics2D;

import emo.commonkit.font.GraphicsContext;
import emo.dialog.layout.LayoutFactory;
import emo.dialog.layout.LayoutResult;

/**
 * 绘制线条的Drawable，需要设置颜色
 *
 */
public class LineDrawable extends Drawable {
    /**
     * Null until onBoundsChange runs; draw reads it, so bounds must be set before the first draw.
     */
    private Rect rect;
    private Paint borderPaint;
    @NonNull
    private LineState mLineState;
    /**
     * Refreshed by getBorderWidth, which draw calls before reading the cells and offsets from it.
     */
    private LayoutResult lineObj;
    private int lineColor;
    private Graphics2D g2d;
    private int lineIndex;
    private float lineWidth;
    private Context mContext;
    private int delta;

    public LineDrawable(Context context, int lineColor, int lineIndex, float lineWidth) {
        this(context, null, lineColor, lineIndex, lineWidth);
    }

    /**
     * state is null for new instances; LineState.newDrawable passes itself, so copies share one
     * state object.
     */
    private LineDrawable(Context context, LineState state, int lineColor, int lineIndex, float lineWidth) {
        mContext = context;
        this.lineColor = lineColor;
        this.lineIndex = lineIndex;
        this.lineWidth = lineWidth;
        borderPaint = new Paint();
        borderPaint.setColor(lineColor);
        if (state == null) {
            mLineState = new LineState();
        } else {
            mLineState = state;
        }
    }

    /**
     * 取边框线宽度
     */
    private int getBorderWidth() {
        lineObj = getStroke();
        return lineObj.getSize();
    }

    /**
     * 根据选择的索引获取真实的线
     */
    private LayoutResult getStroke() {
        return LayoutFactory.create(lineIndex, lineWidth);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        g2d = GraphicsContext.createGraphics(mContext, canvas, borderPaint);
        int width = getBorderWidth();
        g2d.setColor(new Color(lineColor));
        BasicStroke[] cells = lineObj.getCells();
        float[] offsets = lineObj.getOffsets();
        for (int i = 0; i < cells.length; i++) {
            g2d.setStroke(cells[i]);
            // One-pixel strokes end one pixel earlier. For line indexes 0xe and 0xf their offset
            // is also reduced by 0.5 before the int cast, so 3.0 becomes 2.5 and then 2.
            if (cells[i].getLineWidth() == 1) {
                if (lineIndex == 0xe || lineIndex == 0xf) {
                    offsets[i] -= 0.5f;
                }
                delta = -1;
            } else {
                delta = 0;
            }
            // The segment runs from x = 10 to width - 5 + delta at y = (height - border size) / 2
            // + offset; height 20, size 4 and offset 1 give y = 9.
            g2d.drawLine(10, (rect.height() - width) / 2 + (int) offsets[i], rect.width() - 5 + delta, (rect.height() - width) / 2 + (int) offsets[i]);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    @Nullable
    public ConstantState getConstantState() {
        // Above Android M this defers to the base class; on M and earlier it returns the
        // LineState.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return super.getConstantState();
        } else {
            return mLineState;
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * 在界限改变时，记录绘制范围
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect = bounds;
    }

    /**
     * Inner rather than static, so newDrawable builds from the outer drawable's context, color,
     * index and width.
     */
    final class LineState extends ConstantState {
        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @NonNull
        @Override
        public Drawable newDrawable() {
            return new LineDrawable(mContext, this, lineColor, lineIndex, lineWidth);
        }
    }

}
