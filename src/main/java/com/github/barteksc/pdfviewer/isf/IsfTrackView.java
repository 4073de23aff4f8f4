package com.github.barteksc.pdfviewer.isf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.drawing.Annotation;
import com.github.barteksc.pdfviewer.drawing.InkPaths;
import com.github.barteksc.pdfviewer.drawing.PageRegion;
import com.github.barteksc.pdfviewer.drawing.StrokeStore;
import com.github.barteksc.pdfviewer.drawing.TimedPoint;
import com.syrotro.pdf.InkPageManager;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * The ink layer laid over the PDF pages. In drawing state it records pen and highlighter strokes
 * as Annotations of the page under the finger (page-relative paths, document coordinates at zoom
 * 1); in eraser state it removes new strokes and hides the page's own ink annotations (kept per
 * page in StrokeStores). Every edit goes on the page's InkPageManager history.
 */
public class IsfTrackView extends View {

    public static final int STATE_PARENT = 0;
    public static final int STATE_DRAWING = 1;
    public static final int STATE_ERASER = 2;
    /** The mark pen (highlighter) draws translucent. */
    public static final int PEN_TYPE_MARK = 5;

    /** Hears of annotations hidden and shown by the eraser and of every change of a page's ink. */
    public interface ModifyListener {
        boolean annotHide(int page, int annotIndex);

        boolean annotShow(int page, int annotIndex);

        void modifyStateChange(int page);
    }

    private final Hashtable<Integer, StrokeStore> pdfData = new Hashtable<>();
    private final ArrayList<Annotation> strokes = new ArrayList<>();
    private final Set<Long> hiddenAnnots = new HashSet<>();
    private PageRegion[] regions;
    private ModifyListener listener;
    private PGReaderViewEventListener eventListener;

    private int stateType = STATE_PARENT;
    private int penType = 4;
    private int color = Color.RED;
    private float strokeWidth = 3f;

    private int viewScrollX;
    private int viewScrollY;
    private float zoom = 1f;
    private int pageIndex;
    private Bitmap pageBitmap;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path livePath;
    private Annotation liveStroke;
    private PageRegion liveRegion;

    public IsfTrackView(Context context) {
        super(context);
    }

    public IsfTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsfTrackViewListener(ModifyListener listener) {
        this.listener = listener;
    }

    /** The play screen's listener (quit, page shown), kept for the play controls. */
    public void setEventListener(PGReaderViewEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public PGReaderViewEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Play mode: page is now shown with its rendered bitmap (after showPage); the play screen's
     * listener hears it, so that the cast and the undo button follow the page.
     */
    public void notifyPagePlaying(int page) {
        if (eventListener != null) {
            eventListener.onPagePlaying(page);
        }
    }

    /** True while strokes are drawn that are not yet written into the document. */
    public boolean hasUnsavedStrokes() {
        return !strokes.isEmpty() || !hiddenAnnots.isEmpty();
    }

    /** Drops the strokes not yet written and the undo history. */
    public void clearStrokes() {
        strokes.clear();
        hiddenAnnots.clear();
        livePath = null;
        liveStroke = null;
        InkPageManager.getInstance().clear();
        invalidate();
    }

    /** Forgets the page regions; with dropStores also the pages' stores, so they are read again. */
    public void resetPageData(boolean dropStores) {
        regions = null;
        if (dropStores) {
            pdfData.clear();
        }
        invalidate();
    }

    /** The document view's scroll and zoom, so that strokes follow the pages. */
    public void setViewport(int scrollX, int scrollY, float zoom) {
        this.viewScrollX = scrollX;
        this.viewScrollY = scrollY;
        this.zoom = zoom <= 0 ? 1f : zoom;
    }

    /** The visible pages' bounds (document coordinates at zoom 1) that strokes may be drawn in. */
    public void setPageRegions(PageRegion[] regions) {
        this.regions = regions;
        if (regions != null && regions.length > 0) {
            pageIndex = regions[0].getPage();
        }
    }

    /** Play mode: one page shown over the whole view, width by height, drawn from bitmap. */
    public void showPage(int page, Bitmap bitmap, int width, int height) {
        pageIndex = page;
        pageBitmap = bitmap;
        setViewport(0, 0, 1f);
        RectF bounds = new RectF(0, 0, width, height);
        regions = new PageRegion[]{new PageRegion(page, bounds, bounds)};
        if (pdfData.get(page) == null) {
            pdfData.put(page, new StrokeStore(new ArrayList<Annotation>(), false));
        }
        invalidate();
    }

    public void setPen(int penType, int color, float strokeWidth) {
        this.penType = penType;
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getStateType() {
        return stateType;
    }

    public void setStateType(int stateType) {
        this.stateType = stateType;
        invalidate();
    }

    public int getPenType() {
        return penType;
    }

    public void setPenType(int penType) {
        this.penType = penType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public Hashtable<Integer, StrokeStore> getPdfData() {
        return pdfData;
    }

    public List<Annotation> getList() {
        return strokes;
    }

    /** The shown page with the ink drawn over it, at the view's size. */
    public Bitmap getCastBitmap() {
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            canvas.drawBitmap(pageBitmap, null, new Rect(0, 0, w, h), null);
        }
        drawInk(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawInk(canvas);
    }

    private void drawInk(Canvas canvas) {
        int sc = canvas.save();
        canvas.translate(-viewScrollX, -viewScrollY);
        canvas.scale(zoom, zoom);
        for (Annotation stroke : strokes) {
            if (isOnShownPage(stroke.getPage())) {
                stroke.draw(canvas, paint);
            }
        }
        if (livePath != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(InkPaths.scaleStrokeWidth(liveStroke.getStrokeWidth()));
            paint.setColor(liveStroke.getColor());
            canvas.drawPath(livePath, paint);
        }
        canvas.restoreToCount(sc);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (stateType == STATE_PARENT) {
            return false;
        }
        float x = (event.getX() + viewScrollX) / zoom;
        float y = (event.getY() + viewScrollY) / zoom;
        if (stateType == STATE_ERASER) {
            erase(x, y, 10f / zoom);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (liveStroke != null) {
                    addPoint(x, y);
                    livePath.lineTo(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (liveStroke != null) {
                    addPoint(x, y);
                    finishStroke();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private PageRegion regionAt(float x, float y) {
        if (regions == null) return null;
        for (PageRegion region : regions) {
            if (region != null && region.getPageRect() != null && region.getPageRect().contains(x, y)) {
                return region;
            }
        }
        return null;
    }

    private void startStroke(float x, float y) {
        liveRegion = regionAt(x, y);
        if (liveRegion == null) return;
        pageIndex = liveRegion.getPage();
        RectF pageRect = liveRegion.getPageRect();
        liveStroke = new Annotation(new PageRegion(pageIndex, pageRect, pageRect), false, -1);
        liveStroke.setFlag(4, true);
        liveStroke.setStrokeWidth(strokeWidth);
        liveStroke.setColor(penType == PEN_TYPE_MARK ? (color & 0x00FFFFFF) | 0x80000000 : color);
        livePath = new Path();
        livePath.moveTo(x, y);
        addPoint(x, y);
    }

    private void addPoint(float x, float y) {
        RectF pageRect = liveRegion.getPageRect();
        liveStroke.addPoint(new TimedPoint(new com.android.java.awt.geom.Point2D.Float(x - pageRect.left, y - pageRect.top), 0L));
    }

    private void finishStroke() {
        final Annotation stroke = liveStroke;
        liveStroke = null;
        livePath = null;
        // the curve needs three points; a tap becomes a dot of three equal points
        while (stroke.getPoints().size() < 3) {
            TimedPoint last = stroke.getPoints().get(stroke.getPoints().size() - 1);
            stroke.addPoint(new TimedPoint(new com.android.java.awt.geom.Point2D.Float(last.getX(), last.getY()), 0L));
        }
        stroke.updateTimes();
        stroke.updatePathBounds();
        strokes.add(stroke);
        final int page = stroke.getPage();
        InkPageManager.getPage(page).record(new InkPageManager.Edit() {
            @Override
            public void undo() {
                strokes.remove(stroke);
                invalidate();
                notifyChange(page);
            }

            @Override
            public void redo() {
                strokes.add(stroke);
                invalidate();
                notifyChange(page);
            }
        });
        invalidate();
        notifyChange(page);
    }

    /** Adds a ready annotation (an inserted signature) as an unsaved stroke that can be revoked. */
    public void addAnnotation(final Annotation annotation) {
        strokes.add(annotation);
        final int page = annotation.getPage();
        pageIndex = page;
        InkPageManager.getPage(page).record(new InkPageManager.Edit() {
            @Override
            public void undo() {
                strokes.remove(annotation);
                invalidate();
                notifyChange(page);
            }

            @Override
            public void redo() {
                strokes.add(annotation);
                invalidate();
                notifyChange(page);
            }
        });
        invalidate();
        notifyChange(page);
    }

    /** Removes new strokes and hides the page's own ink annotations within radius of x, y. */
    private void erase(float x, float y, float radius) {
        RectF touch = new RectF(x - radius, y - radius, x + radius, y + radius);
        for (int i = strokes.size() - 1; i >= 0; i--) {
            final Annotation stroke = strokes.get(i);
            RectF bounds = stroke.getBounds();
            if (bounds != null && isOnShownPage(stroke.getPage()) && RectF.intersects(bounds, touch)) {
                strokes.remove(i);
                final int page = stroke.getPage();
                InkPageManager.getPage(page).record(new InkPageManager.Edit() {
                    @Override
                    public void undo() {
                        strokes.add(stroke);
                        invalidate();
                        notifyChange(page);
                    }

                    @Override
                    public void redo() {
                        strokes.remove(stroke);
                        invalidate();
                        notifyChange(page);
                    }
                });
                invalidate();
                notifyChange(page);
            }
        }
        for (final StrokeStore store : pdfData.values()) {
            for (Annotation annot : store.getStrokes()) {
                final int page = annot.getPage();
                final int index = annot.getIndex();
                RectF bounds = annot.getBounds();
                final long key = ((long) page << 32) | (index & 0xFFFFFFFFL);
                if (index < 0 || bounds == null || !isOnShownPage(page) || hiddenAnnots.contains(key) || !RectF.intersects(bounds, touch)) {
                    continue;
                }
                if (listener != null && listener.annotHide(page, index)) {
                    hiddenAnnots.add(key);
                    InkPageManager.getPage(page).record(new InkPageManager.Edit() {
                        @Override
                        public void undo() {
                            if (listener != null && listener.annotShow(page, index)) {
                                hiddenAnnots.remove(key);
                            }
                            notifyChange(page);
                        }

                        @Override
                        public void redo() {
                            if (listener != null && listener.annotHide(page, index)) {
                                hiddenAnnots.add(key);
                            }
                            notifyChange(page);
                        }
                    });
                    notifyChange(page);
                }
            }
        }
    }

    /**
     * Play mode (a page shown by showPage, in the same place on the view for every page): only
     * that page's ink is drawn and erased, not the strokes made on the pages shown before it.
     */
    private boolean isOnShownPage(int page) {
        return pageBitmap == null || page == pageIndex;
    }

    private void notifyChange(int page) {
        if (listener != null) {
            listener.modifyStateChange(page);
        }
    }
}
