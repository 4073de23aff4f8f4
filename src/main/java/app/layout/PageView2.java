/*
 * Contract for a page in the layout tree, combining LayoutView and ContainerLayoutView. A page
 * reports its margins, size, index and number, columns and rows, and the break points and revision
 * states it holds. It keeps floating objects, comment annotations, and header and footer views. It
 * also maps points and offsets for hit testing and paints itself with a marks flag.
 */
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

public interface PageView2 extends LayoutView, ContainerLayoutView {

    @Override
    float getBottomMargin();

    void setPageIndex(int pageIndex);

    int getPageIndex();

    PageMetrics getLayoutInfo2();

    boolean isLocked();

    PageMetrics getLayoutInfo();

    float getContentWidth();

    void setColumns(int pageNumber);

    int getColumnCount();

    int getRowCount();

    List<RevisionState> getPages();

    float getPageHeight();

    void setObjects(List floatingObjectList);

    List<FloatingObject> getObjects();

    boolean hasRevisionView();

    long mapPosition(long offset, float x, float y, boolean[] bias, boolean firstLine, boolean marks);


    @Override
    float getLeftMargin();

    @Override
    float getTopMargin();

    void setAutoFit(boolean autoFit);

    long findRange(Document2 doc, long start, long end, List<LayoutInfo> list);

    boolean containsRange(Document2 doc, long start, long end);

    List filterObjects(List objects);

    List<Integer> getBreakPoints();

    long findOffset(long offset, boolean forward, boolean[] bias, byte kind, float x, float y, boolean byCoord, boolean visual);

    float getRowHeight();

    boolean hasFooter();

    java.util.List<java.lang.Object> getAnnotations();

    /** Stores the page's comment balloons (null when it has none) for getAnnotations. */
    void setAnnotations(java.util.List<java.lang.Object> annotations);

    java.util.List<java.lang.Integer> mapIndices(java.util.List<java.lang.Integer> list);

    long getStartOffset2();

    void bindPages(java.util.List<RevisionState> list, doc.model.api.Document2 document);

    void setLevel(int level);

    long hitTestOffset(float x, float y, boolean hfEditing);

    /**
     * Takes the same canvas, graphics context, scale provider, position and zoom as a view's paint
     * call, plus a marks flag.
     */
    void paintPage(Canvas canvas, GraphicsContext g2D, ScaleProvider sp, float x, float y, float zoom, boolean marks);

    void attachToPage(PageFrame view, Document2 document);

    void removeChild(LayoutView c);

    void setHeaderShown(boolean shown);

    void setBounds2(float x, float y, float width, float height);

    void setEditMode(boolean editMode);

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

    /**
     * Has the same parameter list as mapPosition: an offset, a point, a bias array and two flags,
     * returning an offset.
     */
    long hitTestPage(long offset, float x, float y, boolean[] bias, boolean firstLine, boolean marks);

    boolean isPageBlank();

    void removeFloatingViews(layout.view.ViewSequence floating, Document2 doc);
}
