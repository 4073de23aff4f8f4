/*
 * Declares a painter that draws error marks for a view: setCheckFlag stores a byte flag, and
 * paintError draws marks for an offset range.
 */
package layout.view;

import android.graphics.Canvas;

import com.android.java.awt.Graphics;

import doc.model.api.Document2;

/**
 * 错误检查画笔接口。
 * <p>
 * 用于绘制视图当前的错误标记，例如拼写错误或语法错误等。
 */
public interface ErrorPainter {

    /**
     * 设置错误检查的标记。
     * @param b 标记值
     */
    public void setCheckFlag(byte b);

    public void paintError(Canvas canvas, Document2 doc, Graphics g2d, LayoutView view, float eX, float eY, long start, long end, float reachY);
}
