/*
 * Writes in-memory drawing annotations into an open PdfiumCore document and saves the result.
 * pasrsePoint drops unpinned entries, sorts the rest by page, and turns each into a
 * JSON-serialized annotation in PDF coordinates for writeAnnotPdfFile. It records the returned
 * index on the annotation and in a per-page StrokeStore map. Freehand strokes and signatures go
 * through path conversion with toPdfPoint, while highlight, strikeout and underline pens go
 * through saveYozoHightLightAnnot. Auto-release annotations are hidden after their page's
 * annotation list is refreshed, and saveToPdf removes hidden annotations before writing the file.
 */
package com.syrotro.pdfium;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.GeneralPath;
import com.github.barteksc.pdfviewer.drawing.Annotation;
import com.github.barteksc.pdfviewer.drawing.InkPath;
import com.github.barteksc.pdfviewer.drawing.InkPaths;
import com.github.barteksc.pdfviewer.drawing.StrokeStore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.pdfium.util.YozoAnnot;
import com.syrotro.pdfium.util.YozoHighlightAnnot;
import com.syrotro.pdfium.util.YozoPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class PdfiumWrite {


    /**
     * The core and document are passed in and never closed here; every write, refresh, hide and
     * save call goes through this pair.
     */
    private PdfiumCore mPdfiumCore;
    private PdfDocument mPdfDocument;
    /**
     * Read only by saveToPdf, to reach the content resolver.
     */
    private Context mContext = null;

    public PdfiumWrite(Context ctx, PdfiumCore core, PdfDocument pdf) {
        this.mPdfiumCore = core;
        this.mPdfDocument = pdf;
        this.mContext = ctx;
    }

    /**
     * Orders annotations by ascending page; an exception from getPage makes the pair compare
     * equal. Collections.sort is stable, so annotations on one page keep their list order.
     */
    private class CompareStroke implements Comparator<Annotation> {
        @Override
        public int compare(Annotation t0, Annotation t1) {
            try {
                int tp0 = t0.getPage();
                int tp1 = t1.getPage();

                return Integer.compare(tp0, tp1);

            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Mutates paths: null and unpinned entries are removed in place and the rest are sorted by
     * page. Returns true in every case, including null or empty input. For each page, pathMap
     * gains a StrokeStore holding every annotation whose write succeeded.
     */
    public boolean pasrsePoint(List<Annotation> paths, Hashtable<Integer, StrokeStore> pathMap, int scrollX, int scrollY) {

        if (paths == null){
            return true;
        }

        int pathsSize = paths.size();
        if ( pathsSize == 0) {
            return true;
        }

        // Walks backward so each removal leaves the indices still to be visited unchanged.
        for (int i = pathsSize -1; i>=0;  i--) {
            Annotation e = paths.get(i);
            if (e == null || !e.isPinned()) {
                paths.remove(i);
                pathsSize--;
            }
        }

        if ( pathsSize == 0) {
            return true;
        }

        // Page order lets the loop below refresh and hide once per run of same-page annotations.
        Collections.sort(paths, new CompareStroke());

        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        // Collects write indices of auto-release annotations on the current page. They are hidden
        // only after that page's annotation list has been refreshed.
        ArrayList<Integer> mFreshIndexList = new ArrayList<>();

        // These start at -1, meaning no page has been loaded yet. The guard further down skips an
        // annotation while any of pagePtr, pdfLeft or pdfTop is still -1.
        int page = -1;
        long pagePtr = -1;
        SizeF sizeF = null;
        float pdfLeft = -1;
        float pdfTop = -1;
        float left, top, width, height;
        float paint_w;
        for (int i = 0; i < paths.size(); i++) {
            // A fresh list per annotation, so each writeAnnotPdfFile call receives a one-element
            // JSON array.
            List<YozoAnnot> pdfAnnotList = new ArrayList();

            Annotation el = paths.get(i);
            if (!el.isPinned()) {
                continue;
            }

            // highlight, strikeout and underline pen types are saved as markup annotations
            int annot_type = el.getType();
            // Pen types 7, 8 and 9 skip path conversion and are written and registered inside
            // saveYozoHightLightAnnot. They leave page and mFreshIndexList here untouched.
            if (annot_type == 7
                    || annot_type == 9
                    || annot_type == 8) {
                saveYozoHightLightAnnot(el, pathMap, scrollX, scrollY);
                continue;
            }

            YozoAnnot pdfAnnot = new YozoAnnot();
            int tempPage = el.getPage();

            // On a page change, the previous page is flushed first (refresh, then hide its
            // auto-release indices), then the new page's pointer, point size and bounding box are
            // loaded. pdfTop takes the smaller of top and bottom, so it is the lower edge
            // whichever way the box is stored.
            if (page == -1 || tempPage != page) {
                if (page != -1) {
                    mPdfiumCore.refreshPageAnnotList(mPdfDocument, page);
                    mPdfiumCore.hiddenAnnot(mPdfDocument, page, mFreshIndexList);
                    mFreshIndexList.clear();
                }

                page = tempPage;
                pagePtr = PdfDocument.getPagePtrOrReopen(page, mPdfDocument, mPdfiumCore);
                sizeF = mPdfiumCore.getPagePointSize(mPdfDocument, page);
                RectF boundingBox = mPdfiumCore.getPageBoundingBox(mPdfDocument, page);
                pdfLeft = boundingBox.left;
                pdfTop = Math.min(boundingBox.top, boundingBox.bottom);
            }

            // A zero page height would leave ratio below non-finite, so such pages are skipped
            // along with pages whose data did not load.
            if (pagePtr == -1 || sizeF == null || sizeF.getHeight() == 0f || pdfLeft == -1 || pdfTop == -1) {
                continue;
            }

            int color = 0;

            // Editable annotations are built from their list of ink paths by getLocalSignYozoAnnot
            // and flagged as signatures. Other annotations carry a single path that is converted
            // below.
            if (el.isEditable()) {
                pdfAnnot = getLocalSignYozoAnnot(el);
                pdfAnnot.setYozoSignature(true);

            } else {
                color = el.getColor();
                RectF pageBounds = new RectF(el.getPageBounds());
                // Screen units per PDF point: with on-screen page bounds 1584 pixels high and a
                // 792-point page, ratio is 2.
                float ratio = pageBounds.height() / sizeF.getHeight();
                GeneralPath path = el.getPath();

                if (path == null) {
                    continue;
                }

                List<YozoPoint> pList = new ArrayList<>();

                RectF tempBounds = el.getBounds();
                RectF bounds = tempBounds;
                // The corners are converted before pageBounds is moved to the origin, so they
                // subtract the page's on-screen left and top. The path points below subtract
                // nothing.
                YozoPoint boundsTemp1 = toPdfPoint(ratio, pageBounds.left, pageBounds.top, bounds.left, bounds.top, 0, page);
                YozoPoint boundsTemp2 = toPdfPoint(ratio, pageBounds.left, pageBounds.top, bounds.right, bounds.bottom, 0, page);
                // The larger y is taken as top, and width and height hold the right and bottom
                // edges, not sizes. Corners mapped to x 50 and 150 and y 700 and 600 give left 50,
                // width 150, top 700, height 600.
                left = Math.min(boundsTemp1.x1, boundsTemp2.x1);
                width = Math.max(boundsTemp1.x1, boundsTemp2.x1);
                top = Math.max(boundsTemp1.y1, boundsTemp2.y1);
                height = Math.min(boundsTemp1.y1, boundsTemp2.y1);

                pageBounds.offsetTo(0, 0);
                PathIterator pi = path.getPathIterator(null);
                while (!pi.isDone()) {
                    float[] p = new float[6];
                    int segment = pi.currentSegment(p);
                    switch (segment) {
                        // Each path segment becomes one point whose mode tags its kind: 0 move, 1
                        // line, 2 quadratic, 3 cubic, 4 close.
                        case PathIterator.SEG_MOVETO:
                            pList.add(toPdfPoint(ratio, pageBounds.left, pageBounds.top, p[0], p[1], 0, page));
                            break;
                        case PathIterator.SEG_LINETO:
                            pList.add(toPdfPoint(ratio, pageBounds.left, pageBounds.top, p[0], p[1], 1, page));
                            break;
                        // A quadratic segment stores its control point in x1/y1 and its end point
                        // in x2/y2 of a single point.
                        case PathIterator.SEG_QUADTO:
                            YozoPoint temp = toPdfPoint(ratio, pageBounds.left, pageBounds.top, p[0], p[1], 2, page);
                            YozoPoint temp2 = new YozoPoint();
                            temp2.setX1(temp.getX1());
                            temp2.setY1(temp.getY1());

                            temp = toPdfPoint(ratio, pageBounds.left, pageBounds.top, p[2], p[3], 2, page);
                            temp2.setX2(temp.getX1());
                            temp2.setY2(temp.getY1());
                            temp2.setType(2);
                            pList.add(temp2);

                            break;

                        // A cubic segment puts its two control points and end point into x1/y1,
                        // x2/y2 and x3/y3, read from p at offsets 0, 2 and 4.
                        case PathIterator.SEG_CUBICTO:
                            YozoPoint temp1 = new YozoPoint();
                            for (int j = 0; j < p.length; j += 2) {
                                temp2 = toPdfPoint(ratio, pageBounds.left, pageBounds.top, p[j], p[j + 1], 3, page);
                                switch (j) {
                                    case 0:
                                        temp1.setX1(temp2.getX1());
                                        temp1.setY1(temp2.getY1());
                                        break;
                                    case 2:
                                        temp1.setX2(temp2.getX1());
                                        temp1.setY2(temp2.getY1());
                                        break;
                                    case 4:
                                        temp1.setX3(temp2.getX1());
                                        temp1.setY3(temp2.getY1());
                                        break;
                                }
                            }
                            temp1.setType(3);
                            pList.add(temp1);
                            break;

                        case PathIterator.SEG_CLOSE:
                            pList.add(toPdfPoint(ratio, pageBounds.left, pageBounds.top, p[0], p[1], 4, page));
                            break;
                        default:
                            break;
                    }

                    pi.next();
                }

                pdfAnnot.setPage(page);
                pdfAnnot.setType(15);

                if (el.isStroked()) {
                    paint_w = InkPaths.scaleStrokeWidth(el.getStrokeWidth());
                    // Dividing by ratio turns the scaled screen width into PDF points: a 6-pixel
                    // width at ratio 2 becomes 3 points.
                    float strokeWidth = paint_w / ratio;
                    pdfAnnot.setColor(color);
                    // The top byte of the ARGB color is the alpha, so 0x80FF0000 gives 128.
                    pdfAnnot.setAlpha(color >> 24 & 0xFF);
                    pdfAnnot.setLineWidth(strokeWidth);
                    pdfAnnot.setPaintType(1);

                    // grow the bounds by half the stroke width
                    float towpt = strokeWidth * 1.333333333f;
                    // With strokeWidth 3, towpt is 4 and each edge moves outward by 2 points.
                    // Width and top increase while left and height decrease, since y grows upward
                    // here.
                    width += towpt / 2;
                    height -= towpt / 2;
                    left -= towpt / 2;
                    top += towpt / 2;
                } else {
                    pdfAnnot.setColor(color);
                    pdfAnnot.setAlpha(color >> 24 & 0xFF);
                    pdfAnnot.setLineWidth(0.2f);
                    pdfAnnot.setPaintType(0);
                }

                // Shifts every point by the bounding box's left and lower edge, matching the shift
                // applied to the edges just below.
                for (YozoPoint point : pList) {
                    point.offset(pdfLeft, pdfTop);
                }

                pdfAnnot.setList(pList);
                pdfAnnot.setLeft(left + pdfLeft);
                pdfAnnot.setRight(width + pdfLeft);
                pdfAnnot.setTop(top + pdfTop);
                pdfAnnot.setBottom(height + pdfTop);
                pdfAnnot.setPagePtr(pagePtr);

            }

            pdfAnnotList.add(pdfAnnot);
            String annotYqf = gson.toJson(pdfAnnotList);
            // A result of -1 means the write failed, and the annotation is then neither indexed
            // nor registered.
            int index = mPdfiumCore.writeAnnotPdfFile(mPdfDocument, annotYqf);

            if (index != -1) {

                // On success the annotation keeps its index and joins its page's StrokeStore. An
                // existing store is updated to the current scroll values and marked dirty.
                el.setPageIndex(index);
                StrokeStore strokeStore = pathMap.get(page);
                if (null == strokeStore) {
                    strokeStore = new StrokeStore(new ArrayList<Annotation>(), scrollX, scrollY);
                    pathMap.put(page, strokeStore);
                } else {
                    strokeStore.onSizeChanged(scrollX, scrollY);
                    strokeStore.setDirty(true);
                }
                strokeStore.getStrokes().add(el);

                // Auto-release annotations are written now and hidden when their page is flushed.
                if (el.isAutoRelease()) {
                    mFreshIndexList.add(index);
                }
            }

        }

        // for last fresh push
        if (page != -1) {
            // The loop flushes a page only when the next one starts, so the final page is flushed
            // here.
            mPdfiumCore.refreshPageAnnotList(mPdfDocument, page);
            mPdfiumCore.hiddenAnnot(mPdfDocument, page, mFreshIndexList);
            mFreshIndexList.clear();
        }

        return true;
    }

    /**
     * Deletes any existing file at savePath and creates an empty one in its place.
     */
    private File getOutFile(String savePath) throws IOException {
        File saveFile = new File(savePath);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        saveFile.createNewFile();
        return saveFile;
    }

    /**
     * Builds a signature annotation with one point list per ink path, using the same segment
     * scheme and coordinate steps as pasrsePoint. It always gets type 0, line width 0.2 and alpha
     * 255, whatever alpha the color carries.
     */
    private YozoAnnot getLocalSignYozoAnnot(Annotation yozo) {
        YozoAnnot pdfAnnot = new YozoAnnot();
        int color = yozo.getColor();

        int page = yozo.getPage();
        RectF pageBounds = new RectF(yozo.getPageBounds());
        SizeF sizeF = mPdfiumCore.getPagePointSize(mPdfDocument, page);
        float ratio = pageBounds.height() / sizeF.getHeight();
        Long pagePtr = PdfDocument.getPagePtrOrReopen(page, mPdfDocument, mPdfiumCore);
        RectF boundingBox = mPdfiumCore.getPageBoundingBox(mPdfDocument, page);
        float pdfLeft = boundingBox.left;
        float pdfTop = Math.min(boundingBox.top, boundingBox.bottom);

        RectF bounds = new RectF(yozo.getBounds());
        YozoPoint boundsTemp1 = toPdfPoint(ratio, pageBounds.left, pageBounds.top, bounds.left, bounds.top, 0, page);
        YozoPoint boundsTemp2 = toPdfPoint(ratio, pageBounds.left, pageBounds.top, bounds.right, bounds.bottom, 0, page);
        float left = Math.min(boundsTemp1.x1, boundsTemp2.x1);
        float right = Math.max(boundsTemp1.x1, boundsTemp2.x1);
        float top = Math.max(boundsTemp1.y1, boundsTemp2.y1);
        float bottom = Math.min(boundsTemp1.y1, boundsTemp2.y1);

        pageBounds.offsetTo(0, 0);

        List<InkPath> paths = yozo.getPaths();
        List<List<YozoPoint>> pathList = new ArrayList<>();
        for (InkPath ink : paths) {
            GeneralPath path = ink.awtPath;
            // Paths without geometry are skipped, so pathList can hold fewer lists than there are
            // ink paths.
            if (path == null) {
                continue;
            }
            List<YozoPoint> pList = new ArrayList<>();
            PathIterator pi = path.getPathIterator(null);
            while (!pi.isDone()) {
                float[] p = new float[6];
                int segment = pi.currentSegment(p);
                switch (segment) {
                    case PathIterator.SEG_MOVETO:
                        pList.add(toPdfPoint(ratio, pageBounds.left, pageBounds.top, p[0], p[1], 0, page));
                        break;
                    case PathIterator.SEG_LINETO:
                        pList.add(toPdfPoint(ratio, pageBounds.left, pageBounds.top, p[0], p[1], 1, page));
                        break;
                    case PathIterator.SEG_QUADTO:
                        YozoPoint temp = toPdfPoint(ratio, pageBounds.left, pageBounds.top, p[0], p[1], 2, page);
                        YozoPoint temp2 = new YozoPoint();
                        temp2.setX1(temp.getX1());
                        temp2.setY1(temp.getY1());

                        temp = toPdfPoint(ratio, pageBounds.left, pageBounds.top, p[2], p[3], 2, page);
                        temp2.setX2(temp.getX1());
                        temp2.setY2(temp.getY1());
                        temp2.setType(2);
                        pList.add(temp2);
                        break;

                    case PathIterator.SEG_CUBICTO:
                        YozoPoint temp1 = new YozoPoint();
                        for (int i = 0; i < p.length; i += 2) {
                            temp2 = toPdfPoint(ratio, pageBounds.left, pageBounds.top, p[i], p[i + 1], 3, page);
                            switch (i) {
                                case 0:
                                    temp1.setX1(temp2.getX1());
                                    temp1.setY1(temp2.getY1());
                                    break;
                                case 2:
                                    temp1.setX2(temp2.getX1());
                                    temp1.setY2(temp2.getY1());
                                    break;
                                case 4:
                                    temp1.setX3(temp2.getX1());
                                    temp1.setY3(temp2.getY1());
                                    break;
                            }
                        }
                        temp1.setType(3);
                        pList.add(temp1);

                        break;

                    case PathIterator.SEG_CLOSE:
                        pList.add(toPdfPoint(ratio, pageBounds.left, pageBounds.top, p[0], p[1], 4, page));
                        break;
                    default:
                        break;
                }
                pi.next();
            }

            for (YozoPoint point : pList) {
                point.offset(pdfLeft, pdfTop);
            }
            pathList.add(pList);
        }

        pdfAnnot.setPathList(pathList);
        pdfAnnot.setLineWidth(0.2f);
        pdfAnnot.setLeft(left + pdfLeft);
        pdfAnnot.setRight(right + pdfLeft);
        pdfAnnot.setTop(top + pdfTop);
        pdfAnnot.setBottom(bottom + pdfTop);
        pdfAnnot.setPagePtr(pagePtr);
        pdfAnnot.setPage(page);
        pdfAnnot.setType(0);
        pdfAnnot.setColor(color);
        pdfAnnot.setAlpha(255);

        return pdfAnnot;
    }

    /**
     * Writes a markup annotation only when el has no index yet (-1), using its clip bounds
     * translated to PDF space as the single area, then refreshes the page. If el already holds an
     * index and is auto-release, it is hidden and the page refreshed instead.
     */
    private void saveYozoHightLightAnnot(Annotation el, Hashtable<Integer, StrokeStore> pathMap, int scrollX, int scrollY) {
        YozoHighlightAnnot pdfAnnot = new YozoHighlightAnnot();
        int page = el.getPage();
        pdfAnnot.setPage(page);
        Long pagePtr = PdfDocument.getPagePtrOrReopen(page, mPdfDocument, mPdfiumCore);
        pdfAnnot.setPagePtr(pagePtr);

        if (el.getIndex() == -1) {
            // Converted type 9 comes from pen type 7 and gets a 0.5 line width; every other type
            // uses 1. Both branches take alpha from the color's top byte.
            int type = convertPenTypeToAnnotType(el.getType());
            pdfAnnot.setType(type);
            int color = el.getColor();
            pdfAnnot.setColor(el.getColor());
            float linewidth = 1;
            if (type == 9) {
                int alpha = color >> 24 & 0xFF;
                pdfAnnot.setAlpha(alpha);
                linewidth = 0.5f;

            } else {
                int alpha = color >> 24 & 0xFF;
                pdfAnnot.setAlpha(alpha);
            }

            pdfAnnot.setLineWidth(linewidth);
            RectF rect = el.getClipBounds();
            rect = mPdfiumCore.translateToPdfium(mPdfDocument, el.getPage(), rect);
            pdfAnnot.appendHighlightArea(rect);
            List<YozoHighlightAnnot> pdfAnnotList = new ArrayList<>();
            pdfAnnotList.add(pdfAnnot);
            Gson gson = new Gson();
            int index = mPdfiumCore.writeAnnotPdfFile(mPdfDocument, gson.toJson(pdfAnnotList));

            if (index != -1) {

                el.setPageIndex(index);
                StrokeStore strokeStore = pathMap.get(page);
                if (null == strokeStore) {
                    strokeStore = new StrokeStore(new ArrayList<Annotation>(), scrollX, scrollY);
                    pathMap.put(page, strokeStore);
                } else {
                    strokeStore.onSizeChanged(scrollX, scrollY);
                }
                strokeStore.getStrokes().add(el);
            }

            mPdfiumCore.refreshPageAnnotList(mPdfDocument, page);
        }

        if (el.getIndex() != -1 && el.isAutoRelease()) {
            mPdfiumCore.hiddenAnnot(mPdfDocument, page, el.getIndex());
            mPdfiumCore.refreshPageAnnotList(mPdfDocument, page);
        }
    }

    /**
     * Maps a screen point into PDF space: subtract the page origin, divide by ratio, then apply
     * translateToPdfium. With origin (100, 0), ratio 2 and point (300, 400), it passes (100, 200)
     * on. mode is stored unchanged on the result.
     */
    private YozoPoint toPdfPoint(float ratio, float PageBoundsLeft, float PageBoundsTop, float x, float y, int mode, int page) {
        PointF point = new PointF((x - PageBoundsLeft) / ratio, (y - PageBoundsTop) / ratio);
        point = mPdfiumCore.translateToPdfium(mPdfDocument, page, point);
        return new YozoPoint(point.x, point.y, mode);
    }

    /**
     * Maps pen types to annotation types: 7 to 9, 8 to 10, 9 to 12, and anything else to -1.
     */
    private int convertPenTypeToAnnotType(int paintType) {
        int yozoAnnotType_HightLight = 7;
        int yozoAnnotType_strikeout = 8;
        int yozoAnnotType_underline = 9;

        if (paintType == yozoAnnotType_HightLight) {
            return 9;
        } else if (paintType == yozoAnnotType_strikeout) {
            return 10;
        } else if (paintType == yozoAnnotType_underline) {
            return 12;
        }

        return -1;
    }

    /**
     * Sends the single index as a JSON array, so index 3 is passed as "[3]".
     */
    public boolean removeAnnot(int page, int index) {
        List<Integer> indexList = new ArrayList<>();
        indexList.add(index);
        Gson gson = new Gson();
        return mPdfiumCore.removePageAnnot(mPdfDocument, page, gson.toJson(indexList));
    }

    /**
     * Removes hidden annotations from every page, then saves into a fresh file at savePath through
     * a read-write descriptor that is closed once saving returns or throws. Any IOException is
     * printed and yields false.
     */
    public boolean saveToPdf(String savePath)
    {
        try {
            Uri uri = Uri.fromFile(getOutFile(savePath));
            ParcelFileDescriptor mFileDescriptor = mContext.getContentResolver().openFileDescriptor(uri, "rw");
            int pagecount = mPdfiumCore.getPageCount(mPdfDocument);

            for (int pageIndex = 0; pageIndex < pagecount; pageIndex++) {
                List<PdfAnnot> annotsList = mPdfDocument.getPageAnnotList(pageIndex);

                if (annotsList != null && annotsList.size() > 0) {
                    // Iterating from the end keeps lower indices pointing at the same annotations
                    // after each removal. The page's list is refreshed after every removal.
                    for (int i = annotsList.size() - 1; i >= 0; i--) {
                        PdfAnnot annot = annotsList.get(i);
                        if (annot.isHidden()) {
                            removeAnnot(pageIndex, i);
                            mPdfiumCore.refreshPageAnnotList(mPdfDocument, pageIndex);
                        }
                    }
                }
            }
            try {
                return mPdfiumCore.savePdfFile(mPdfDocument, mFileDescriptor);
            } finally {
                mFileDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
