/*
 * Turns a match's text offsets into highlight rectangles and paints them over PDF-style pages.
 * setOffset() splits a match into per-line spans. addLineArea() maps each span from text-view
 * coordinates through the shape's text bounds and the page bounds into unzoomed canvas units. The
 * current match goes into selectionAreas, and for find-all also into findAllAreas. Painting scales
 * by the live zoom, so stored rectangles stay valid across zoom changes.
 */
package emo.main.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import app.layout.BorderUtil;
import app.layout.LineLayoutView;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.RectangularShape;
import com.cyvelia.PGPage;
import com.syrotro.pdf.scrollview.ZoomModel;

import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.graphics.function.ShapeHandleUtil;
import emo.simpletext.control.SimpleTextView;
import emo.wp.control.TextObject;
import emo.wp.funcs.zoom.ZoomHandler;

import java.util.ArrayList;

public class PGSearchHelper {
    /** 当前搜索到的每一行位置 */
    private ArrayList<ArrayList<RectF>> selectionAreas = new ArrayList<>();
    /** 全部搜索的到的位置 */
    private ArrayList<ArrayList<RectF>> findAllAreas = new ArrayList<>();

    private Callback callback;
    private Paint fillPaint = new Paint();
    private Paint selectPaint = new Paint();

    public PGSearchHelper(Callback callback) {
        this.callback = callback;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x99FFDD62);

        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(0x300074CD);
    }

    /**
     * Empties each inner list and then the outer list.
     */
    public void clearAllAreas() {
        for (int i = 0; i < findAllAreas.size(); i++) {
            findAllAreas.get(i).clear();
        }
        findAllAreas.clear();
    }

    /**
     * setOffset can put the same inner list into both collections, so emptying inner lists here
     * also empties the matching find-all entry.
     */
    public void clearAreas() {
        for (int i = 0; i < selectionAreas.size(); i++) {
            selectionAreas.get(i).clear();
        }
        selectionAreas.clear();
    }

    public ArrayList<ArrayList<RectF>> getSelectionAreas() {
        return selectionAreas;
    }

    /**
     * Rectangles are stored divided by the zoom, so scaling the canvas by the same zoom restores
     * screen positions.
     */
    public void paintFindAll(Canvas canvas, ArrayList<ArrayList<RectF>> findAllAreas) {
        if (!findAllAreas.isEmpty()) {
            canvas.save();
            float selfZoom = callback.getZoomModel().getZoom();
            canvas.scale(selfZoom, selfZoom);
            for (ArrayList<RectF> areas : findAllAreas) {
                for (RectF area : areas) {
                    canvas.drawRect(area, fillPaint);
                }
            }
            canvas.restore();
        }
    }

    /**
     * paint next selection
     *
     * @param canvas canvas
     */
    public void paintSelection(Canvas canvas) {
        // Find-all highlights are drawn first, so the current selection's fill lands on top of
        // them.
        paintFindAll(canvas, findAllAreas);
        if (!selectionAreas.isEmpty()) {
            canvas.save();
            float selfZoom = callback.getZoomModel().getZoom();
            canvas.scale(selfZoom, selfZoom);
            for (ArrayList<RectF> areas : selectionAreas) {
                for (RectF area : areas) {
                    RectF sel = new RectF();
                    // Grows each rectangle 1 unit up and 2 down before the zoom scale, so the
                    // selection slightly overlaps the find-all fill.
                    sel.set(area.left, area.top - 1, area.right, area.bottom + 2);
                    canvas.drawRect(sel, selectPaint);
                }
            }
            canvas.restore();
        }
    }

    /**
     * 获取每页查找结果的位置信息
     * 1、一页中的查找结果可能有多个
     * 2、多个结果是可能分布在多行中
     * 3、每行的查找结果只有一个（连续的）
     *
     * @param pageNumber  第几页
     * @param text        TextObject
     * @param start       开始位置
     * @param end         结束位置
     * @param isFindAll   是否全部查找
     */
    public void setOffset(int pageNumber, TextObject text, long start, long end, boolean isFindAll) {
        ArrayList<RectF> areas = new ArrayList<>();
        // Drops only the outer references without clearing inner lists, so lists shared with
        // findAllAreas survive; addLineArea's own clearAreas then finds nothing to empty.
        selectionAreas.clear();

        SimpleTextView eWord = text.getEWord();
        LineLayoutView lineLayout = BorderUtil.getLineView(eWord, start, false);
        // Start and end on the same line view give a single span.
        if (lineLayout == BorderUtil.getLineView(eWord, end, true)) {
            addLineArea(pageNumber, areas, text, start, end);
        } else {
            Document2 doc = eWord.getDocument();
            for (long cursor = start; cursor < end && lineLayout != null; lineLayout = BorderUtil.getLineView(eWord, cursor, false)) {
                long startOffset = lineLayout.getStartOffset(doc);
                long endOffset = lineLayout.getEndOffset(doc);
                startOffset = Math.max(start, startOffset);
                cursor = endOffset = Math.min(end, endOffset);
                addLineArea(pageNumber, areas, text, startOffset, endOffset);
            }
        }
        // A match that produced no rectangle, for example because text bounds were null, adds
        // nothing to either collection.
        if (areas.size() > 0) {
            selectionAreas.add(areas);
            if (isFindAll) {
                findAllAreas.add(areas);
            }
        }
    }

    /**
     * 每次查找到的结果区域（只有一个）
     */
    private void addLineArea(int pageNumber, ArrayList<RectF> areas, TextObject textObject, long start, long end) {
        clearAreas();
        ShapeObject solidObject = textObject.getSolidObject();

        SimpleTextView eWord = textObject.getEWord();
        Rectangle startRect = eWord.modelToView(start, false);
        Rectangle endRect = eWord.modelToView(end, true);
        // Caret rectangles are in zoomed view units; dividing by the view zoom and adding the text
        // margins in pixels gives shape-local coordinates.
        float zoom = new ZoomHandler().getCurrentViweZoom(eWord);
        RectF rectF = new RectF();
        rectF.left = (float) startRect.getX() / zoom + Units.toPixels(textObject.getMarginLeft());
        rectF.top = (float) startRect.getY() / zoom + Units.toPixels(textObject.getMarginTop());
        rectF.right = (float) endRect.getX() / zoom + Units.toPixels(textObject.getMarginLeft());
        rectF.bottom = (float) (endRect.getY() + endRect.getHeight()) / zoom + Units.toPixels(textObject.getMarginTop());

        RectangularShape textSize;
        // Shapes with text content take bounds from the text layout; others use the shape's own
        // text size, which may be null.
        if (ShapeHelper.hasTextContent(solidObject)) {
            textSize = ShapeHandleUtil.getTextBounds(solidObject, 1.0d, 1.0d, null);
        } else {
            textSize = solidObject.getShapeByPointer().getTextSize();
        }
        if (textSize != null) {
            float width = rectF.width();
            float height = rectF.height();
            // The two shifts together add the text bounds' origin, because the shape's x and y are
            // first subtracted and then added back.
            rectF.left = (float) (rectF.left + (textSize.getX() - solidObject.getX()));
            rectF.top = (float) (rectF.top + (textSize.getY() - solidObject.getY()));
            rectF.right = rectF.left + width;
            rectF.bottom = rectF.top + height;

            width = rectF.width();
            height = rectF.height();
            rectF.left += solidObject.getX();
            rectF.top += solidObject.getY();
            rectF.right = rectF.left + width;
            rectF.bottom = rectF.top + height;

            PGPage pgPage = callback.getPgPage(pageNumber);
            RectF bounds = pgPage.getBounds();
            int pageWidth = callback.getPageWidth();
            int pageHeight = callback.getPageHeight();

            // Maps page units to the page's drawn size, e.g. bounds 1080 wide over page width 720
            // gives scale 1.5, so x 100 becomes 150.
            float scaleX = bounds.width() / pageWidth;
            float scaleY = bounds.height() / pageHeight;
            rectF.left *= scaleX;
            rectF.top *= scaleY;
            rectF.right *= scaleX;
            rectF.bottom *= scaleY;
            rectF.offset(0,bounds.top);

            // Dividing by the zoom, e.g. 150 at zoom 2 stores 75, which paintSelection scales back
            // to 150.
            float selfZoom = callback.getZoomModel().getZoom();
            rectF.left /= selfZoom;
            rectF.top /= selfZoom;
            rectF.right /= selfZoom;
            rectF.bottom /= selfZoom;
            areas.add(rectF);
        }
    }

    /**
     * Supplies the page geometry and the zoom that addLineArea and the paint methods read on every
     * call.
     */
    public interface Callback {
        Context getContext();

        ZoomModel getZoomModel();

        PGPage getPgPage(int index);

        int getPageWidth();

        int getPageHeight();
    }
}
