/*
 * Renders pages or layout nodes of the document's page layout into images. renderPage and
 * renderPageToBitmap look up the page root. They set its renderState to 2 while drawing and reset
 * it to 0 when they finish or when the page is missing. renderPage draws at scale 1 into a new
 * image through renderNode. renderPageToBitmap scales the page to the width of a caller's bitmap.
 * currentNode is shared, and each page lookup overwrites it.
 */
package emo.wp.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.WindowManager;

import layout.view.LayoutRoot;
import layout.view.LayoutView;
import app.layout.PageLayoutView;
import emo.wp.control.RenderOptions;
import emo.commonkit.font.GraphicsContext;
import emo.main.MainTool;
import emo.main.Utils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;

import com.android.java.awt.Image;
import com.android.java.awt.image.BufferedImage;

public class PageRenderer {

    private SimpleTextView view;

    public PageRenderer(SimpleTextView view) {
        WindowManager wManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        wManager.getDefaultDisplay();
        this.view = view;
    }

    private final Paint fillPaint = createFillPaint();

    private LayoutView currentNode;

    public static Paint createFillPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * 将指定页渲染到ImageSource中
     * @param page 页的索引，索引从0开始
     * @return ImageSource2
     */
    public Image renderPage(int page) {
        LayoutRoot root = TextControl.getInstance().getIRoot(this.view.getDocument(), 10);
        if (root != null) {
            root.getDocumentBounds().renderState = 2;
            currentNode = ((PageLayoutView) root).getPage(page);
            if(currentNode == null) {
                root.getDocumentBounds().renderState = 0;
                return null;
            }
        }
        Image image = renderNode(currentNode);
        if (root != null) {
            root.getDocumentBounds().renderState = 0;
        }
        return image;
    }

    /**
     * Returns 0 after painting and -1 when there is no root or no such page. Example: page width
     * 600 and bitmap width 1200 give scale 2, and the translation by minus the scaled page origin
     * puts the page's corner at (0,0).
     */
    public int renderPageToBitmap(Bitmap dstBitmap, int page) {
        LayoutRoot root = TextControl.getInstance().getIRoot(this.view.getDocument(), 10);
        int errcode = -1;
        if (root != null) {
            root.getDocumentBounds().renderState = 2;
            currentNode = ((PageLayoutView) root).getPage(page);
            if(currentNode != null) {
                float w = currentNode.getWidth();
                float scale = dstBitmap.getWidth() / w;
                final Canvas canvas = new Canvas(dstBitmap);
                Utils.setNightModeCanvas(MainTool.getContext(), canvas, 0);
                // Fills the bitmap with white before painting, so its previous pixels do not show
                // through unpainted areas.
                canvas.drawPaint(fillPaint);
                final GraphicsContext pg = GraphicsContext.createGraphics(MainTool.getContext(), canvas);
                pg.setDeviceID(2);
                pg.translate(-currentNode.getX() * scale, -currentNode.getY() * scale);
                RenderOptions ro = new RenderOptions();
                ro.setDrawBackground(true);
                currentNode.paint(canvas, pg, ro, 0, 0, scale);
                pg.dispose();

                errcode = 0;
            }
            root.getDocumentBounds().renderState = 0;
        }

        return errcode;
    }

    /**
     * 将指定LayoutView渲染到ImageSource中
     * @param view LayoutView
     * @return ImageSource2
     */
    public Image renderNode(LayoutView view) {
        if(view == null) {
            return null;
        }
        float width = view.getWidth() * 1.0f;
        float height = view.getHeight() * 1.0f;
        int compatibleImageWidth = (int) (width);
        int compatibleImageHeight = (int) (height);

        BufferedImage image = new BufferedImage(compatibleImageWidth, compatibleImageHeight,
                5);
        GraphicsContext g = GraphicsContext.createGraphics(MainTool
                .getContext(), image.getCanvas());
        g.translate(-view.getX() * 1.0f, -view.getY()
                * 1.0f);
        view.paint(image.getCanvas(), g, null, 0, 0, 1.0f);
        g.dispose();

        return image;
    }
}
