/*
 * Draws a stored signature's ink paths, filled in one color, scaled so that their combined bounds
 * fit a fixed height. initSignature computes the bounds and the zoom once, and onDraw reuses them
 * on each draw.
 */
package com.syrotro.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.drawing.InkPath;
import com.syrotro.vivo.pdf.R;

/**
 * 本地签名预览View，按签名高度缩放绘制签名路径。
 */
public class SignatureView extends View {
    private float zoom = 1.0f;
    private Paint paint;
    private PdfSignature signature;
    private RectF pathRect;

    public SignatureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.yozopdf_local_signature_paint_color));
        paint.setStyle(Paint.Style.FILL);
        pathRect = new RectF();
    }

    public void initSignature(PdfSignature signature) {
        if (signature == null) {
            return;
        }
        this.signature = signature;
        init();
    }

    private void init() {
        // Starts from an empty rect; RectF.union copies the first non-empty box and then grows to
        // cover each later one.
        pathRect = new RectF();
        for (InkPath p : signature.getSignatureData()) {
            RectF rectF = new RectF(
                    p.awtPath.getBounds().x,
                    p.awtPath.getBounds().y,
                    p.awtPath.getBounds().x + p.awtPath.getBounds().width,
                    p.awtPath.getBounds().y + p.awtPath.getBounds().height);
            pathRect.union(rectF);
        }
        // The zoom maps the path height to the resource height: paths 60 units tall and a
        // 120-pixel target give 2.
        zoom = (float) getResources().getDimensionPixelSize(R.dimen.yozopdf_signature_height) / pathRect.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(zoom, zoom);
        // Because the shift is applied after scaling, it is in path units, so each point lands at
        // zoom times its offset from the bounds' top-left corner, and that corner moves to the
        // view's origin.
        canvas.translate(-pathRect.left, -pathRect.top);
        for (InkPath p : signature.getSignatureData()) {
            canvas.drawPath(p.getPath(), paint);
        }
        canvas.restore();
        super.onDraw(canvas);
    }

}
