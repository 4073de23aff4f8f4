/*
 * A view for one play-mode page. It keeps the page's width and height only as a shape. When
 * measured, it takes the largest size of that shape that fits the space offered, and it draws the
 * bitmap it was last given stretched over its bounds on a white background.
 */
package com.syrotro.pdf.pageturnview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

/**
 * One page in play mode: its picture rendered at the size the view is given, drawn over white.
 */
public class PageView extends View {
    private final int pageIndex;
    private final int pageWidth;
    private final int pageHeight;
    private Bitmap pdfPageBitmap;

    /**
     * pageWidth and pageHeight give the page's shape; the view keeps it when it is fitted.
     */
    public PageView(Context context, int pageIndex, int pageWidth, int pageHeight) {
        super(context);
        this.pageIndex = pageIndex;
        // Clamping both sides to at least 1 keeps the divisions in onMeasure defined, even for a
        // page reported as 0 wide or 0 high.
        this.pageWidth = Math.max(1, pageWidth);
        this.pageHeight = Math.max(1, pageHeight);
        setBackgroundColor(Color.WHITE);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public Bitmap getPDFPageBitmap() {
        return pdfPageBitmap;
    }

    public void setPDFPageBitmap(Bitmap bitmap) {
        pdfPageBitmap = bitmap;
        // Requests a redraw so the new bitmap, or its absence, shows on the next frame.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = MeasureSpec.getSize(widthMeasureSpec);
        int maxH = MeasureSpec.getSize(heightMeasureSpec);
        // If either size is 0, as can happen with an unspecified spec, there is nothing to fit
        // into, so the page's own size is used.
        if (maxW == 0 || maxH == 0) {
            setMeasuredDimension(pageWidth, pageHeight);
            return;
        }
        // The smaller scale keeps the whole page inside. For example, a 600x800 page offered
        // 1080x1920 gets scales 1.8 and 2.4; 1.8 wins, giving 1080x1440.
        float scale = Math.min(maxW / (float) pageWidth, maxH / (float) pageHeight);
        setMeasuredDimension((int) (pageWidth * scale), (int) (pageHeight * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pdfPageBitmap != null && !pdfPageBitmap.isRecycled()) {
            // The bitmap is scaled to the current bounds whatever its own size. A recycled bitmap
            // is skipped because drawing it would throw, and only the white background shows.
            canvas.drawBitmap(pdfPageBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
