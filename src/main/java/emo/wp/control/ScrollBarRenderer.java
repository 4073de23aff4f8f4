/*
 * Draws scroll thumbs on a text editor's canvas through one shared instance. Color, alpha,
 * thickness, corner radius and hidden state set on it therefore apply to every editor that calls
 * drawScrollBar. Each call recomputes thumb lengths and offsets from the zoomed document size, the
 * visible rectangle and the scroll position. It draws the horizontal thumb only when the zoomed
 * width exceeds the editor width, and draws the vertical thumb whenever it draws at all. Below API
 * level Lollipop it draws through a GraphicsContext instead of Canvas.drawRoundRect.
 */
package emo.wp.control;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

import androidx.annotation.ColorInt;

import com.android.java.awt.Rectangle;

import emo.commonkit.font.GraphicsContext;
import emo.main.MainTool;
import emo.simpletext.control.SimpleTextView;

/**
 * 滚动条绘制
 */
public class ScrollBarRenderer {

    /**
     * When true, drawScrollBar returns before touching the canvas.
     */
    private boolean hidden = false;

    /**
     * 滚动条颜色
     */
    @ColorInt
    private int color = Color.parseColor("#B2B2B2");

    /**
     * 透明度
     */
    private int alpha = 128;

    /**
     * 水平滚动条的游标长度
     */
    private int hThumbLength;
    /**
     * 水平滚动条的游标偏移量
     */
    private int hThumbOffset;

    /**
     *垂直滚动条的游标长度
     */
    private int vThumbLength;

    /**
     * 垂直滚动条的游标偏移量
     */
    private int vThumbOffset;

    /**
     * 游标最小偏移量
     */
    int minThumbSize = 5;

    /**
     * 滚动条粗细
     */
    private int thickness = 5;

    /**
     * 圆角半径
     */
    private int cornerRadius = 3;

    private static ScrollBarRenderer INSTANCE = new ScrollBarRenderer();

    public static ScrollBarRenderer getInstance() {
        return INSTANCE;
    }

    /**
     * 绘制滚动条
     */
    public void drawScrollBar(SimpleTextView editor, Canvas canvas, boolean drawVScroll) {
        if (hidden) {
            return;
        }
        // The canvas state is saved first and restored on both exit paths, so the caller's canvas
        // state is unchanged afterwards.
        canvas.save();
        if (!editor.getViewState().getMVInfo().isScrollBarVisible()) {
            canvas.restore();
            return;
        }
        float zoom = editor.getZoom();

        // 创建画笔
        Paint paint = new Paint();
        paint.setColor(color);
        // 透明度
        paint.setAlpha(alpha);

        // 获取滚动条绘制区域
        Rectangle area = editor.getVisibleRect();
        // 按缩放比例计算的文档宽度
        float width = editor.getWordWidth() * zoom;
        // 按缩放比例计算的文档高度
        float height = editor.getWordHeight() * zoom;
        // 编辑器滚动的offsetx
        float scrollX = editor.getScrollX();
        // 纵向滚动超出文档范围的偏移量
        float negActualHeight = 0;
        // 编辑器滚动的offsety
        float scrollY = editor.getScrollY();
        // negActualHeight is how far the view has scrolled beyond the document: negative above the
        // top and positive past the bottom. For example, a height of 1000, a viewport of 600 and
        // scrollY of 500 give 100.
        if (scrollY < 0) {
            negActualHeight = scrollY;
        } else if (area.height + scrollY > height) {
            negActualHeight = (area.height + scrollY) - height;
        }
        // 保证y滚动时，滚动条能过完全显示
        scrollY = Math.max(scrollY, negActualHeight + 5);
        // 保证x滚动时，滚动条能过完全显示
        scrollX = Math.max(scrollX, 0);
        // 获得当前的纵滚动条实时高度
        height = height + Math.abs(negActualHeight);

        // 更新水平滚动条的游标长度
        hThumbLength = (int) ((area.width * area.width) / width);
        // The thumb length is the viewport-to-document ratio times the viewport, clamped between
        // 10 and the viewport minus 20. For example, a 400 viewport over a 1600 width gives 100.
        hThumbLength = Math.max(hThumbLength, 10);
        hThumbLength = Math.min(hThumbLength, area.width - 20);

        // 更新垂直滚动条的游标长度
        vThumbLength = (int) ((area.height * area.height) / height);
        // The vertical length uses the height widened by the overscroll amount, so overscrolling
        // in either direction shrinks the thumb.
        vThumbLength = Math.max(vThumbLength, 10);
        vThumbLength = Math.min(vThumbLength, area.height - 20);

        // 更新水平方向偏移值
        hThumbOffset = (int) ((area.width / width) * scrollX);
        // The proportional offset then has the raw scrollX added and is floored at minThumbSize.
        // For example, width 400 over 1600 with scrollX 200 gives 0.25 × 200 = 50, plus 200, which
        // is 250.
        hThumbOffset = Math.max(hThumbOffset + (int) scrollX, minThumbSize);
        // Near the far end the thumb is pulled back 10 pixels, but never below minThumbSize.
        if (hThumbLength + hThumbOffset > width - 10) {
            hThumbOffset -= 10;
            hThumbOffset = Math.max(hThumbOffset, minThumbSize);
        }
        // 更新垂直方向偏移值
        vThumbOffset = (int) ((area.height / height) * scrollY);
        // The floor includes the overscroll amount, so scrolling above the top lowers it and
        // scrolling past the bottom raises it. Near the end the thumb is pulled back 5 pixels.
        vThumbOffset = Math.max(vThumbOffset + (int) scrollY, minThumbSize + (int) negActualHeight);
        if (vThumbLength + vThumbOffset > height - 5) {
            vThumbOffset -= 5;
            vThumbOffset = Math.max(vThumbOffset, minThumbSize + (int) negActualHeight);
        }
        GraphicsContext g = null;
        // 小于5.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            g = GraphicsContext.createGraphics(MainTool.getContext(), canvas);
            g.setColor(new com.android.java.awt.Color(color));
        }
        // 文档宽度超出编辑器时绘制水平滚动条
        if (width > editor.getWidth()) {
            // The horizontal thumb is drawn 8 pixels above the bottom of the visible area, with a
            // height of thickness.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                RectF hRect = new RectF(hThumbOffset, area.y + area.height - 8,
                        hThumbOffset + hThumbLength, area.y + area.height - 8 + thickness);
                canvas.drawRoundRect(hRect, cornerRadius, cornerRadius, paint);
            } else {
                g.fillRoundRect(hThumbOffset, area.y + area.height - 8,
                        hThumbLength, thickness, cornerRadius, cornerRadius);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The vertical thumb is drawn 10 pixels in from the right edge of the visible area,
            // with a width of thickness.
            RectF vRect = new RectF(area.x + area.width - 10, vThumbOffset,
                    area.x + area.width - 10 + thickness, vThumbOffset + vThumbLength);
            canvas.drawRoundRect(vRect, cornerRadius, cornerRadius, paint);
        } else {
            g.fillRoundRect(area.x + area.width - 10, vThumbOffset,
                    thickness, vThumbLength, cornerRadius, cornerRadius);
        }
        if (g != null) {
            g.dispose();
        }
        canvas.restore();
    }

    /**
     * 设置滚动条颜色
     *
     * @param color
     * @param alpha
     */
    public void setColor(@ColorInt int color, int alpha) {
        this.color = color;
        this.alpha = alpha;
    }

    /**
     * 设置圆角半径
     * @param cornerRadius
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * 设置滚动条宽度
     * @param thickness 单位 px
     */
    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    /**
     * 设置是否隐藏滚动条
     *@param hidden true 隐藏滚动条，false 显示滚动条
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
