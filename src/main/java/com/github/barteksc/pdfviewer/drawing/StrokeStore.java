package com.github.barteksc.pdfviewer.drawing;

import android.graphics.RectF;

import com.syrotro.pdfium.util.YozoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list given to the constructor and adds to it in place.
 */
public class StrokeStore {

    private ArrayList<Annotation> strokes;
    private boolean dirty;
    /** Whether the page's own ink annotations are taken in as editable (pinned) strokes. */
    private boolean inkEditable;

    public StrokeStore(ArrayList<Annotation> strokes, boolean inkEditable) {
        this.strokes = strokes;
        this.inkEditable = inkEditable;
    }

    /**
     * Collections of strokes
     */
    public StrokeStore(ArrayList<Annotation> strokes, int width, int height) {
        this.strokes = strokes;
        onSizeChanged(width, height);
    }

    /**
     * Adds a new stroke or updates an existing stroke
     */
    public void addOrUpdateStroke(int page, int index, RectF pageRect, RectF displayRect, boolean autoRelease, boolean pinned, int color,
                                  List<List<YozoPoint>> paths, float scaleFactor) {
        // update the stroke if it is already stored
        if (strokes != null) {
            // A match on page and index updates in place only if the region also has a displayRect
            // and the same page and index. If no annotation qualifies, a new one is appended
            // below.
            for (Annotation annotation : strokes) {
                if (annotation.getPage() == page && annotation.getIndex() == index) {
                    // Pinned is set on every page and index match, even when the region check
                    // fails and a new annotation is added afterwards.
                    annotation.setPinned(pinned);
                    PageRegion region = annotation.getRegion();
                    if (region != null && region.displayRect != null && region.page == page && region.index == index) {
                        if (annotation.isEditable() && annotation.getPaths() != null && annotation.getPaths().size() > 0) {
                            // Only editable annotations that already hold paths move their bounds,
                            // and this runs before the region rectangles are replaced.
                            annotation.updateBounds(displayRect, pageRect);
                        }
                        // update the bounds of the stroke
                        region.displayRect = displayRect;
                        region.pageRect = pageRect;
                        // update the auto release setting for this stroke
                        annotation.setAutoRelease(autoRelease);
                        // exit if stroke is immediately updated
                        return;
                    }
                }
            }
        }

        // create and store the stroke if not found
        Annotation a = new Annotation(new PageRegion(page, index, pageRect, displayRect), autoRelease, color);
        a.setPinned(pinned);

        // Paths are converted and scaled by scaleFactor on both axes only for a new editable
        // annotation; an update ignores paths.
        if (a.isEditable() && paths != null && paths.size() > 0) {
            ArrayList<InkPath> strokePaths = new ArrayList<>();
            for (List<YozoPoint> path : paths) {
                InkPath annotationPath = InkPaths.fromPoints(path);
                annotationPath.scale(scaleFactor, scaleFactor);
                strokePaths.add(annotationPath);
            }
            a.setPaths(strokePaths);
        }


        strokes.add(a);
    }

    public Annotation getStroke(int index) {
        return strokes.get(index);
    }

    public ArrayList<Annotation> getStrokes() {
        return strokes;
    }

    public void onSizeChanged(int w, int h) {}

    public boolean isDirty() {
        return dirty;
    }

    public boolean hasStrokes() {
        return strokes != null && strokes.size() > 0;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Returns true when an annotation with this page and index was updated; null entries are
     * skipped. A missing displayRect does not prevent the match here.
     */
    public boolean updateExisting(int page, int index, RectF pageRect, RectF displayRect, boolean autoRelease, boolean pinned) {

        for (int i = 0; i < strokes.size(); i++) {
            Annotation a = strokes.get(i);
            if (a!= null) {
                PageRegion region = a.getRegion();
                if (region != null && region.page == page && region.index == index) {
                    // update the bounds of the stroke
                    if (!autoRelease && pinned && a.getPaths() != null && a.getPaths().size() > 0) {
                        a.updateBounds(displayRect, pageRect);
                    }
                    region.displayRect = displayRect;
                    region.pageRect = pageRect;
                    // update the auto release setting for this stroke
                    a.setAutoRelease(autoRelease);
                    a.setPinned(pinned);
                    // exit if stroke is immediately updated
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInkEditable() {
        return inkEditable;
    }

    public void setInkEditable(boolean inkEditable) {
        this.inkEditable = inkEditable;
    }

    /** Takes in one of the page's ink annotations, editable as this store says. */
    public void addStroke(int page, int index, RectF pageRect, RectF displayRect) {
        addOrUpdateStroke(page, index, pageRect, displayRect, !inkEditable, inkEditable, 15, null, 1f);
    }

    /** Moves a taken-in annotation to displayRect and makes it editable as this store now says. */
    public void updateStroke(int page, int index, RectF displayRect) {
        for (Annotation a : strokes) {
            if (a != null && a.getPage() == page && a.getIndex() == index) {
                updateExisting(page, index, a.getPageBounds(), displayRect, !inkEditable, inkEditable);
                return;
            }
        }
    }
}
