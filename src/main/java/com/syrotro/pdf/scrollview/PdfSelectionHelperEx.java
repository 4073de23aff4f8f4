/*
 * Extends the base selection helper in four ways. It draws the selected areas of a page in a fill
 * colour and adds start and end anchor drawables for text selections. It paints the same areas,
 * scaled, into a magnifier bitmap. It selects an existing annotation under a single tap. singTapUp
 * fills the inherited selectionAreas list, type and start/end offsets, which paintSelection and
 * paintMagnifierSelection read on each draw; adding attach-point annotations or removing an
 * annotation empties that list again, so nothing stays painted.
 */
package com.syrotro.pdf.scrollview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.barteksc.pdfviewer.drawing.PageRegion;
import com.syrotro.pdf.Utils;
import com.syrotro.pdfium.IPdfObject;
import com.syrotro.pdfium.PdfAnnot;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfImagePageObject;
import com.syrotro.pdfium.PdfTextChar;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.vivo.pdf.R;

import java.util.ArrayList;
import java.util.List;

public class PdfSelectionHelperEx extends PdfSelectionHelper {

    protected Paint magnifierFillPaint = new Paint();
    protected boolean shouldShowAnchor = false;//annot是否显示angle

    private Drawable anchorDrawableStart;//mark开始的angle
    private Drawable anchorDrawableEnd;//mark结束的angle

    public PdfSelectionHelperEx(Context context, Callback callback, PdfDocumentView pdfView, PdfDocument pdfDocument, PdfiumCore pdfium) {
        super(context, callback, pdfView, pdfDocument, pdfium);
        anchorDrawableStart = context.getResources().getDrawable(R.drawable.yozopdf_ui_select_control_left);
        anchorDrawableEnd = context.getResources().getDrawable(R.drawable.yozopdf_ui_select_control_right);
        anchorRadiusSize = Utils.getCmPixel(context, 0.6f);
        anchorDrawableMargin = context.getResources().getDimensionPixelSize(R.dimen.yozopdf_ui_dp_2);
        //选择的文本放大镜 背景色
        magnifierFillPaint.setStyle(Paint.Style.FILL);
        // ARGB colour whose 0x40 alpha makes the magnifier fill about a quarter opaque, so the
        // magnified text stays readable beneath it.
        magnifierFillPaint.setColor(0x400049ff);
        shouldShowAnchor = true;
    }

    /**
     * Lets the base class add the annotations and compute the regions to refresh, then empties
     * selectionAreas, so paintSelection draws nothing until a new selection is made.
     */
    @Override
    public List<PageRegion> addHasAttachPointsAnnots(ArrayList<HighlightArea> highlightAreas) {

        List<PageRegion> activatePageRegions = super.addHasAttachPointsAnnots(highlightAreas);
        selectionAreas.clear();

        return activatePageRegions;
    }

    public float getAnchorRadiusSize() {
        return anchorRadiusSize;
    }

    /**
     * 绘制放大镜幕上选中的区域
     *
     * @param croppedBitmap 放大镜的幕图
     * @param page          页码
     */
    public void paintMagnifierSelection(Bitmap croppedBitmap, Page page) {
        if (selectionAreas.isEmpty()) {
            return;
        }

        Canvas canvas = new Canvas(croppedBitmap);
        for (SelectedArea selectedArea : selectionAreas) {
            Page pageS = getPages().get(selectedArea.getPageIndex());
            // Only areas on the page whose bitmap is being painted are drawn; areas whose page is
            // missing from getPages() are skipped.
            if (pageS == null || (page.getIndex() != pageS.getIndex())) {
                continue;
            }

            RectF rectF = selectedArea.getViewRectF();
            // getViewRectF rebuilds its cached rect on every call, so offsetting it in place here
            // to page-relative coordinates does not carry over into later draws.
            rectF.offset(-page.getBounds().left, -page.getBounds().top);
            // Maps page pixels to bitmap pixels by the width ratio: a 1000 px wide page in a 250
            // px bitmap gives ratio 4, so an area spanning 200 to 400 is filled from 50 to 100.
            // Height is divided by the same ratio.
            float ratio = page.getBounds().width() / croppedBitmap.getWidth();
            RectF ret = new RectF(rectF.left / ratio, rectF.top / ratio, rectF.right / ratio,
                    rectF.bottom / ratio);
            canvas.drawRect(ret, magnifierFillPaint);
        }
    }

    /**
     * pdf选中区域高亮绘制
     *
     * @param canvas Canvas
     * @param page   页码信息
     */
    @Override
    public void paintSelection(Canvas canvas, Page page) {
        if (selectionAreas.isEmpty()) {
            return;
        }
        canvas.save();
        for (SelectedArea selectedArea : selectionAreas) {
            Page pageS = getPages().get(selectedArea.getPageIndex());
            if (pageS == null || (page.getIndex() != pageS.getIndex())) {
                continue;
            }
            canvas.drawRect(selectedArea.getViewRectF(), fillPaint);
        }
        canvas.restore();
        // Anchors are drawn only for type 1, the text selection set by singTapUp; every other type
        // gets the fill alone.
        if (getType() != 1) {
            return;
        }

        if (shouldShowAnchor) {
            float startWidth = anchorDrawableStart.getIntrinsicWidth();
            float startHeight = anchorDrawableStart.getIntrinsicHeight();
            RectF rectF = selectionAreas.get(0).getViewRectF();
            // The start anchor hangs below the first area, with its right edge on the area's left
            // edge and its top anchorDrawableMargin pixels under the area's bottom.
            float offsetX = rectF.left - startWidth;
            float offsetY = rectF.bottom + anchorDrawableMargin;

            anchorDrawableStart.setBounds((int) offsetX, (int) offsetY,
                    (int) (offsetX + startWidth), (int) (offsetY + startHeight));
            anchorDrawableStart.draw(canvas);

            // 结束锚点沿用开始锚点的尺寸
            rectF = selectionAreas.get(selectionAreas.size() - 1).getViewRectF();
            // The end anchor's left edge sits on the last area's right edge, mirroring the start
            // anchor.
            float endX = rectF.right;
            float endY = rectF.bottom + anchorDrawableMargin;
            anchorDrawableEnd.setBounds((int) endX, (int) endY,
                    (int) (endX + startWidth), (int) (endY + startHeight));
            anchorDrawableEnd.draw(canvas);
        }
    }

    /**
     * Besides the base removal, clears selectionAreas so no selection stays painted on the next
     * draw.
     */
    @Override
    public void removeAnnot() {
        super.removeAnnot();
        selectionAreas.clear();
    }

    /**
     * 设置是否显示twoAngle
     *
     * @param shouldShowAnchor 是否显示twoAngle
     */
    public void setShouldShowAnchor(boolean shouldShowAnchor) {
        this.shouldShowAnchor = shouldShowAnchor;
    }

    /**
     * 单击时选中所点位置的高亮注释
     *
     * @param endX 横坐标
     * @param endY 纵坐标
     * @return 返回是否选中
     */
    public boolean singTapUp(float endX, float endY) {
        // A tap inside the current selection keeps it as it is and reports it as selected.
        if (isInSelectedAreas(endX, endY)) {
            return true;
        }
        int pageIdx = getPointPageIndex(endX, endY);
        Page page = getPages().get(pageIdx);
        if (page == null) return false;
        if (pageIdx >= 0) {
            // getPointHighLight looks for an annotation on that page under the point; with none,
            // nothing changes and false is returned. New areas are appended to selectionAreas
            // without clearing it first.
            highlightAnnot = getPointHighLight(endX, endY, pageIdx);
            if (highlightAnnot != null) {
                // An annotation backed by an image becomes one type 3 area covering the
                // annotation's rectangle, which also serves as both the start and the end offset.
                PdfImagePageObject imageObject = highlightAnnot.getImageObject();
                if (imageObject != null) {
                    type = 3;
                    SelectedArea selectedArea = new SelectedArea(highlightAnnot.getRectF(), page, 3);
                    selectedArea.setAnnotType(highlightAnnot.getAnnotType());
                    selectedArea.setImageObject(imageObject);
                    selectionAreas.add(selectedArea);
                    startOffset = new SelectedArea(highlightAnnot.getRectF(), page, 3);
                    endOffset = new SelectedArea(highlightAnnot.getRectF(), page, 3);
                } else {
                    List<IPdfObject> pageObjects = highlightAnnot.getHighlightMembers();
                    int lineIndex = -1;
                    RectF lineRectF = null;
                    StringBuilder lineStr = new StringBuilder();

                    for (IPdfObject pdfObject : pageObjects) {
                        if (pdfObject instanceof PdfTextChar) {
                            if (lineIndex < 0) {
                                lineIndex = ((PdfTextChar) pdfObject).getLineIndex();
                                lineRectF = new RectF(pdfObject.getRectF());
                            } else {
                                if (lineIndex == ((PdfTextChar) pdfObject).getLineIndex()) {
                                    lineRectF.union(pdfObject.getRectF());
                                } else {

                                    // Flushes the finished line before starting a new one. The
                                    // current char is appended only after the reset, so it begins
                                    // the next line's text.
                                    SelectedArea selectedArea = new SelectedArea(lineRectF, page, 1);
                                    selectedArea.setAnnotType(highlightAnnot.getAnnotType());
                                    selectedArea.setText(lineStr.toString());
                                    selectionAreas.add(selectedArea);

                                    lineIndex = ((PdfTextChar) pdfObject).getLineIndex();
                                    lineRectF = new RectF(pdfObject.getRectF());

                                    lineStr.delete(0, lineStr.length());
                                }
                            }
                            lineStr.append(((PdfTextChar) pdfObject).getText());
                        }
                    }

                    // Flushes the last line, which the loop never closes; lineIndex stays -1 when
                    // no text character was found.
                    if (lineIndex >= 0) {
                        SelectedArea selectedArea = new SelectedArea(lineRectF, page, 1);
                        selectedArea.setAnnotType(highlightAnnot.getAnnotType());
                        selectedArea.setText(lineStr.toString());
                        selectionAreas.add(selectedArea);
                    }

                    // Start and end offsets come from the first and last members of any kind. With
                    // no members, the selection falls back to the annotation rectangle with type
                    // 0, so no anchors are painted.
                    if (pageObjects.size() > 0) {
                        type = 1;
                        startOffset = new SelectedArea(pageObjects.get(0).getRectF(), page, 1);
                        endOffset = new SelectedArea(pageObjects.get(pageObjects.size() - 1).getRectF(), page, 1);
                    } else {
                        startOffset = new SelectedArea(highlightAnnot.getRectF(), page, -1);
                        endOffset = new SelectedArea(highlightAnnot.getRectF(), page, -1);
                        type = 0;
                    }
                }

                // Reached only after startOffset and endOffset have both been assigned in one of
                // the branches above.
                makeAnchorBounds();
                return true;
            }
        }
        return false;
    }

}
