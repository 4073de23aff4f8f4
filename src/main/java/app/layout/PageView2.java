package app.layout;

import android.graphics.Canvas;

import doc.model.api.Document2;
import layout.view.ContainerLayoutView;
import layout.view.FloatingObject;
import layout.view.LayoutInfo;
import layout.view.LayoutView;
import app.layout.PageFrame;
import layout.view.ScaleProvider;
import emo.commonkit.font.GraphicsContext;

import java.util.List;

/**
 * A page is both a layout view and a container layout view, so it can be walked as a child and can
 * also hold children itself.
 */
public interface PageView2 extends LayoutView, ContainerLayoutView {

    @Override
    float getBottomMargin();

    void setPageIndex(int i);

    int getPageIndex();

    /**
     * Both metric getters return PageMetrics. The signatures alone do not show which one a caller
     * needs.
     */
    PageMetrics getLayoutInfo2();

    boolean isLocked();

    PageMetrics getLayoutInfo();

    float getContentWidth();

    void setColumns(int i);

    int getColumnCount();

    int getRowCount();

    List<RevisionState> getPages();

    float getPageHeight();

    void setObjects(List floatingObjectList);

    List<FloatingObject> getObjects();

    boolean hasRevisionView();

    /**
     * Parameters are unnamed, so callers must match the declared order of coordinates and flags
     * exactly.
     */
    long mapPosition(long l, float v, float v1, boolean[] booleans, boolean b, boolean b1);


    @Override
    float getLeftMargin();

    @Override
    float getTopMargin();

    void setAutoFit(boolean b);

    long findRange(Document2 document2, long l, long l1, List<LayoutInfo> list);

    boolean containsRange(Document2 document2, long l, long l1);

    List filterObjects(List objects);

    List<Integer> getBreakPoints();

    long findOffset(long l, boolean b, boolean[] booleans, byte b1, float v, float v1, boolean b2, boolean b3);

    float getRowHeight();

    boolean hasFooter();

    java.util.List<java.lang.Object> getAnnotations();

    /** Stores the page's comment balloons (null when it has none) for getAnnotations. */
    void setAnnotations(java.util.List<java.lang.Object> annotations);

    java.util.List<java.lang.Integer> mapIndices(java.util.List<java.lang.Integer> list);

    long getStartOffset2();

    void bindPages(java.util.List<RevisionState> list, doc.model.api.Document2 document);

    void setLevel(int i);

    long hitTestOffset(float x, float y, boolean b);

    /**
     * Takes the same arguments as LayoutView painting, plus one extra flag.
     */
    void paintPage(Canvas canvas, GraphicsContext g2D, ScaleProvider sp, float x, float y, float zoom, boolean b);

    void attachToPage(PageFrame view, Document2 document2);

    void removeChild(LayoutView c);

    void setHeaderShown(boolean b);

    /**
     * Sets position and size in a single call.
     */
    void setBounds2(float x, float y, float width, float height);

    void setEditMode(boolean b);

    @Override
    float getRightMargin();

    boolean isLastPage();


    /** The first area of the page (the body of its first section). */
    LayoutView getBodyView();

    FloatingObject getFloatingObject(Object model);

    HeaderFooterView getHeaderView();

    HeaderFooterView getFooterView();

    float getHeaderHeight();

    float getFooterHeight();

    float getHideHeight();

    int getPageNumber();

    int getScreenNumber();

    long hitTestPage(long offset, float x, float y, boolean[] bias, boolean firstLine, boolean marks);

    boolean isPageBlank();

    void removeFloatingViews(layout.view.ViewSequence floating, Document2 doc);
}
