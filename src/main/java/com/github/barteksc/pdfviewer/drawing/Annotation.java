/*
 * Holds one drawn mark on a PDF page: its ink paths or recorded points, a color, a stroke width,
 * bit flags and a type code, plus a PageRegion with the page rectangle and the mark's display
 * rectangle. Paths are kept relative to the page's top-left corner, so draw and intersects
 * translate by pageRect.left/top while the display rectangle stays in view coordinates. moveBy,
 * resizeTo, updateBounds and syncWith shift the rectangle and the paths together. Types 7, 8 and 9
 * are drawn and hit-tested from the display rectangle alone; other types use a path built lazily
 * by InkPaths.buildPath. Lifetime is counted through retain, release and setPinned, and dispose
 * frees the points, the cached path and the region.
 */
package com.github.barteksc.pdfviewer.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.android.java.awt.geom.AffineTransform;

import java.util.ArrayList;
import java.util.List;

public class Annotation {

    /**
     * Ink strokes, each held both as an Android path for drawing and as an AWT path for geometry;
     * both copies must receive the same transforms.
     */
    private ArrayList<InkPath> paths;
    private int color;
    private float strokeWidth;
    private boolean selected;
    private boolean editable = false;
    private boolean autoRelease = true;
    /**
     * True while setPinned holds its extra retain, so pinning twice retains only once.
     */
    private boolean pinRetained;
    private boolean visible = true;
    private int type = -1;
    /**
     * Bit mask edited by setFlag; the bit with value 4 marks the path as stroked rather than
     * filled.
     */
    private int flags;

    private List<TimedPoint> points;
    private RectF clipBounds;

    private PageRegion region;
    /**
     * Count of retain calls not yet matched by release; once it falls to zero or below, an
     * auto-release annotation is disposed.
     */
    private int refCount;

    private InkPath cachedPath;
    /**
     * Set once the lazy build has run, even if it produced null, so buildPath is not called again.
     */
    private boolean pathCached;

    /**
     * Builds an annotation with no region, so getPage and getIndex return -1 and getBounds returns
     * null.
     */
    Annotation() {
        this(null);
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEditable() {
        return editable;
    }

    protected boolean isPlainType() {
        return type == -1 || type == 15;
    }

    /**
     * Region-only form, with auto-release off and type -1.
     */
    public Annotation(PageRegion region) {
        this(region, false, -1);
    }

    /**
     * Scales every path by the ratio of the new width to the old width and moves it to the new
     * top-left corner. For example, an old width of 100 and a new width of 150 give a scale of
     * 1.5. The Android path is scaled about the old corner in page-local coordinates and then
     * offset by the corner shift. The AWT path is moved to the origin, scaled and moved to the new
     * corner, so both copies end in the same place. Returns false and changes nothing when the new
     * bounds leave the page or there are no paths.
     */
    public boolean resizeTo(RectF displayBounds) {
        float dx = displayBounds.left - region.displayRect.left;
        float dy = displayBounds.top - region.displayRect.top;
        float scale = displayBounds.width() / region.displayRect.width();
        if (region.displayRect != null && region.pageRect.contains(displayBounds) && paths != null) {
            for (InkPath ip : paths) {
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(scale, scale, region.displayRect.left - getPageBounds().left, region.displayRect.top - getPageBounds().top);
                ip.path.transform(scaleMatrix);
                ip.path.offset(dx, dy);
                AffineTransform inverse = new AffineTransform();
                inverse.setToTranslation(-(region.displayRect.left - getPageBounds().left), -(region.displayRect.top - getPageBounds().top));
                ip.awtPath.transform(inverse);
                AffineTransform scaleTransform = new AffineTransform();
                scaleTransform.scale(scale, scale);
                ip.awtPath.transform(scaleTransform);
                AffineTransform restoreMatrix = new AffineTransform();
                restoreMatrix.setToTranslation(displayBounds.left - getPageBounds().left, displayBounds.top - getPageBounds().top);
                ip.awtPath.transform(restoreMatrix);
            }
            // Copies the values into the existing display rectangle rather than keeping the
            // caller's object.
            region.displayRect.set(displayBounds.left, displayBounds.top, displayBounds.right, displayBounds.bottom);
            return true;
        }
        return false;
    }

    /**
     * Moves the display rectangle and the paths by the same amount, and only for editable
     * annotations. Bounds that stay inside the page, or leave it only vertically, move as asked.
     * Bounds that cross the left or right edge have dx cut so that edge lands on the page border.
     * A moved box that touches a side exactly but leaves the page vertically does not move, and
     * the method returns false.
     */
    public boolean moveBy(float dx, float dy) {
        if (editable) {
            RectF newBounds = new RectF(region.displayRect);
            newBounds.offset(dx, dy);
            if (region.pageRect.contains(newBounds)) {
                region.displayRect.offset(dx, dy);
                if (paths != null)
                for (InkPath ip : paths) {
                    ip.translate(dx, dy);
                }
                getIndex();
                return true;
            } else {
                if (newBounds.left > region.pageRect.left && newBounds.right < region.pageRect.right) {
                    region.displayRect.offset(dx, dy);
                    if (paths != null)
                    for (InkPath ip : paths) {
                        ip.translate(dx, dy);
                    }
                    return true;
                } else if (newBounds.left < region.pageRect.left) {
                    // Example: a page left of 0, a box left of 5 and a dx of -10 give a new left
                    // of -5, so dx becomes -5 and the box stops at 0.
                    dx += region.pageRect.left - newBounds.left;
                } else if (newBounds.right > region.pageRect.right) {
                    dx += region.pageRect.right - newBounds.right;
                } else {
                    return false;
                }

                region.displayRect.offset(dx, dy);
                if (paths != null)
                for (InkPath ip : paths) {
                    ip.translate(dx, dy);
                }
                return true;
            }
        }
        return false;
    }

    public Annotation(PageRegion region, boolean autoRelease, int type) {
        this.region = region;
        this.autoRelease = autoRelease;
        this.type = type;
    }

    /**
     * Path-based form: editable and not auto-released, with the type left at -1.
     */
    public Annotation(PageRegion region, ArrayList<InkPath> paths) {
        this.region = region;
        this.paths = paths;
        this.autoRelease = false;
        this.editable = true;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns the AWT copy of the lazily built path, or null when no path could be built.
     */
    public com.android.java.awt.geom.GeneralPath getPath() {
        ensurePath();
        return cachedPath == null ? null : cachedPath.awtPath;
    }


    /**
     * A null paint draws nothing. Editable annotations first have their paths filled in black,
     * translated to the page origin, and only when getIndex is below zero. The annotation's own
     * color is then set for the type-specific drawing below.
     */
    public void draw(Canvas canvas, Paint paint) {
        if (paint == null) return;

        if (editable) {
            final int sc = canvas.save();
            if (region.pageRect != null) {
                canvas.translate(region.pageRect.left, region.pageRect.top);
            }
            paint.setStrokeWidth(InkPaths.scaleStrokeWidth(getStrokeWidth()));
            paint.setColor(Color.BLACK);
            if (getIndex() < 0) {
                if (getPaths() != null) {
                    for (InkPath ip : getPaths()) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(ip.path, paint);

                    }
                }
            }
            canvas.restoreToCount(sc);
        }

        paint.setColor(color);

        // Types 7, 8 and 9 are drawn straight from the display rectangle, with no page
        // translation.
        if (type == 7) {
            paint.setStrokeWidth(InkPaths.scaleStrokeWidth(getStrokeWidth()));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(region.displayRect, paint);
        } else if (type == 9) {
            paint.setStrokeWidth(InkPaths.scaleStrokeWidth(getStrokeWidth()));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawLine(region.displayRect.left, region.displayRect.centerY(), region.displayRect.right, region.displayRect.centerY(), paint);
        } else if (type == 8) {
            float sw = InkPaths.scaleStrokeWidth(getStrokeWidth());
            paint.setStrokeWidth(sw);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawLine(region.displayRect.left, region.displayRect.bottom - sw, region.displayRect.right, region.displayRect.bottom - sw, paint);

        } else {
            ensurePath();
            if (cachedPath == null || cachedPath.path == null) {
                return;
            }
            int sc = canvas.save();
            // Paths are page-local, so the canvas is moved to the page's top-left corner before
            // drawing and restored afterwards.
            if (region.pageRect != null) canvas.translate(region.pageRect.left, region.pageRect.top);
            if (isStroked()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(InkPaths.scaleStrokeWidth(getStrokeWidth()));
                canvas.drawPath(cachedPath.path, paint);
                canvas.restoreToCount(sc);
                return;
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(cachedPath.path, paint);
                canvas.restoreToCount(sc);
            }
        }

    }

    /**
     * Disposes only when auto-release is on. With it on, a release with no earlier retain drops
     * the count to -1 and disposes at once.
     */
    public void release() {
        refCount--;
        if (autoRelease && refCount <= 0) {
            dispose();
        }
    }

    /**
     * When the points list exists it must hold at least one point, since remove(0) throws on an
     * empty list.
     */
    public void removeFirstPoint() {
        if (points != null) {
            points.remove(0);
        }
    }

    public List<TimedPoint> getPoints() {
        return points;
    }

    public void setColor(int newColor) {
        this.color = newColor;
    }

    /**
     * Sets or clears every bit of the given mask; for example, setFlag(4, true) makes isStroked
     * return true.
     */
    public void setFlag(int flag, boolean value) {
        flags = value ? flags | flag : flags & ~flag;
    }

    public boolean isStroked() {
        return ((flags>>2) & 1) == 1;
    }

    protected boolean isVisible() {
        return visible;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAutoRelease(boolean autoRelease) {
        this.autoRelease = autoRelease;
    }

    public void setPaths(ArrayList<InkPath> paths) {
        this.paths = paths;
    }

    public void setPageIndex(int index) {
        if (region != null) this.region.index = index;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setClipBounds(RectF clipBounds) {
        this.clipBounds = clipBounds;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    // 7 == highlight, 8 == underline, 9 == strikeout
    public void setType(int type) {
        this.type = type;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Moves every path from the old display corner, relative to the old page rect, to the new
     * display corner relative to pageBounds, scaling by the width ratio, then adopts both
     * rectangles. Unlike resizeTo, it does not check containment. The given RectF objects are
     * stored by reference, so later changes by the caller show through. Returns false when there
     * are no paths.
     */
    public boolean updateBounds(RectF displayBounds, RectF pageBounds) {
        float dx = pageBounds.left - region.pageRect.left;
        float dy = pageBounds.top - region.pageRect.top;
        float scale = displayBounds.width() / region.displayRect.width();
        if (region.displayRect != null && paths != null) {

            for (InkPath ip : paths) {
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setTranslate(-(region.displayRect.left - getPageBounds().left), -(region.displayRect.top - getPageBounds().top));
                ip.path.transform(scaleMatrix);
                scaleMatrix = new Matrix();
                scaleMatrix.setScale(scale, scale);
                ip.path.transform(scaleMatrix);
                scaleMatrix = new Matrix();
                scaleMatrix.setTranslate(displayBounds.left - pageBounds.left, displayBounds.top - pageBounds.top);
                ip.path.transform(scaleMatrix);
                AffineTransform inverse = new AffineTransform();
                inverse.setToTranslation(-(region.displayRect.left - getPageBounds().left), -(region.displayRect.top - getPageBounds().top));
                ip.awtPath.transform(inverse);
                AffineTransform scaleTransform = new AffineTransform();
                scaleTransform.scale(scale, scale);
                ip.awtPath.transform(scaleTransform);
                AffineTransform restoreMatrix = new AffineTransform();
                restoreMatrix.setToTranslation(displayBounds.left - pageBounds.left, displayBounds.top - pageBounds.top);
                ip.awtPath.transform(restoreMatrix);

            }

            this.region.displayRect = displayBounds;
            this.region.pageRect = pageBounds;
            return true;
        }
        return false;
    }

    /**
     * Needs at least two points; puts their midpoint at index 1 with a fixed timestamp of 1023.
     */
    protected void insertMidpoint() {
        TimedPoint p0 = points.get(0);
        TimedPoint p1 = points.get(1);
        points.add(1, new TimedPoint(new com.android.java.awt.geom.Point2D.Float((p0.getX() + p1.getX()) / 2.f, (p0.getY() + p1.getY()) / 2.f), 1023L));
    }

    public void addPoint(TimedPoint point) {
        if (points == null) points = new ArrayList<>();
        points.add(point);
    }

    /**
     * Spreads timestamps with integer division. For 4 points, 1023 / 4 = 255, giving 0, 255 - 45 =
     * 210, 510 - 30 = 480 and 765 - 15 = 750. Throws if no point was ever added, since the list is
     * then null.
     */
    public void updateTimes() {
        int pointCount = points.size();
        for (int i = 0; i < pointCount; i++) {
            long time = i == 0 ? 0 : (1023 / (pointCount)) * i - (pointCount - i) * 15;
            points.get(i).setTimestamp(time);
        }
    }

    /**
     * These region accessors fall back to -1 or null when there is no region, as after dispose.
     */
    public int getPage() {
        return region != null ? region.getPage() : -1;
    }

    public RectF getPageBounds() {
        return region != null ? region.getPageRect() : null;
    }

    public int getIndex() {
        return region != null ? region.getIndex() : -1;
    }

    /**
     * Keeps the annotation inside its page, or moves it onto the given page region,
     * shifting its paths to match.
     *
     * @param pageRegion
     */
    public void syncWith(PageRegion pageRegion) {
        // On the same page, only a box that has left the page is pulled back vertically, so its
        // top sits 1 unit below the page top or its bottom 1 unit above the page bottom.
        if (pageRegion.page == region.getPage()) {
            if (!region.pageRect.contains(region.displayRect)) {
                float dy = 0.f;
                if (region.displayRect.top < region.getPageRect().top) {
                    dy = region.getPageRect().top - region.displayRect.top + 1.f;
                } else if (region.displayRect.bottom > region.getPageRect().bottom) {
                    dy = region.getPageRect().bottom - region.displayRect.bottom - 1.f;
                }
                region.displayRect.offset(0, dy);
                if (paths != null)
                    for (InkPath ip : paths) ip.translate(0, dy);
            }
        } else {
            // On another page, the box is clamped against the new page the same way. The paths
            // also shift by the old page top minus the new page top, because they are stored
            // relative to the page corner.
            if (!pageRegion.pageRect.contains(region.displayRect)) {
                float dy = 0.f;
                if (region.displayRect.top < pageRegion.pageRect.top) {
                    dy = pageRegion.pageRect.top - region.displayRect.top + 1.f;
                } else if (region.displayRect.bottom > pageRegion.pageRect.bottom) {
                    dy = pageRegion.pageRect.bottom - region.displayRect.bottom - 1.f;
                }
                region.displayRect.offset(0, dy);
                if (region.getPage() != pageRegion.page) {
                    dy += region.getPageRect().top - pageRegion.pageRect.top;
                }
                if (paths != null)
                        for (InkPath ip : paths) ip.translate(0, dy);

            } else {
                float dy = 0.f;
                // Example: an old page top of 0 and a new page top of 1200 shift the paths by
                // -1200, keeping them at the same view position.
                dy += region.pageRect.top - pageRegion.pageRect.top;

                if (paths != null)
                    for (InkPath ip : paths) { ip.translate(0, dy); }

            }
            // The new page rect is taken by reference, and the index is left as it was.
            region.pageRect = pageRegion.pageRect;
            region.page = pageRegion.page;
        }
    }

    public RectF getClipBounds() {
        return clipBounds;
    }

    public RectF getBounds() {
        return region != null ? region.displayRect : null;
    }

    public int getType() {
        return type;
    }

    /**
     * Afterwards there is no region, so getBounds returns null and getPage returns -1. pathCached
     * stays true, so getPath returns null rather than rebuilding. The paths list itself is kept.
     */
    protected void dispose() {
        if (this.points != null) {
            this.points.clear();
            this.points = null;
        }

        if (cachedPath != null) {
            cachedPath.release();
            cachedPath = null;
        }

        if (region != null) {
            region.clear();
            region = null;
        }

        clipBounds = null;

        refCount = 0;

    }

    /**
     * Types 7, 8 and 9 test their display rectangle. Other types test the built path after moving
     * the query box into page-local coordinates and turning it into x, y, width and height form.
     */
    protected boolean intersects(float left, float top, float right, float bottom) {
        if (type == 7 || type == 9 || type == 8) {
            return region.displayRect.intersects(left, top, right, bottom);
        } else {
            ensurePath();
            if (cachedPath == null || cachedPath.transformedPath == null)
                return false;
            return region.pageRect != null ? cachedPath.transformedPath.intersects(left - region.pageRect.left, top - region.pageRect.top, right - left, bottom - top) :
                    cachedPath.transformedPath.intersects(left, top, right - left, bottom - top);
        }
    }

    /**
     * Rebuilds the display rectangle from the path's control-point bounds (computeBounds with
     * exact false), then shifts it from page-local to view coordinates. Does nothing when there
     * are no points or no path.
     */
    public void updatePathBounds() {
        if ((points == null ? 0 : points.size()) == 0) return;
        ensurePath();
        if (cachedPath == null) return;
        if (region.displayRect == null) return;
        region.displayRect.setEmpty();
        cachedPath.path.computeBounds(region.displayRect, false);
        if (region.pageRect != null) {
            region.displayRect.offset(region.pageRect.left, region.pageRect.top);
        }
    }

    public void retain() {
        refCount++;
    }

    /**
     * Pinning holds one retain on the annotation, so that isPinned holds and release() does not
     * free it; unpinning gives that retain back.
     */
    public void setPinned(boolean pinned) {
        if (pinned == pinRetained) {
            return;
        }
        pinRetained = pinned;
        if (pinned) {
            retain();
        } else {
            release();
        }
    }

    public List<InkPath> getPaths() {
        return paths;
    }

    public void ensurePath() {
        if (!pathCached) {
            cachedPath = InkPaths.buildPath(this);
            pathCached = true;
        }
    }

    protected PageRegion getRegion() {
        return region;
    }

    protected boolean intersectsRegion(float left, float top, float right, float bottom) {
        return region != null ? region.displayRect.intersects(left, top, right, bottom) : false;
    }

    /**
     * Counts as pinned when auto-release is off, since release then never disposes, or when the
     * retain count is not zero.
     */
    public boolean isPinned() {
        return !autoRelease || refCount != 0;
    }

    public boolean isAutoRelease() {
        return autoRelease;
    }
}
