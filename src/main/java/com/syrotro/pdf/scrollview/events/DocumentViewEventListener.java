package com.syrotro.pdf.scrollview.events;

import com.syrotro.pdf.scrollview.PdfSelectedInfo;

/**
 * Callbacks from the document view. The default methods report no title or bottom scroll range and
 * no layout scroll.
 */
public interface DocumentViewEventListener {

    default int getTitleScrollRange() {
        return 0;
    }

    default int getBottomScrollRange() {
        return 0;
    }

    default int getDocumentLayoutScrollY() {
        return 0;
    }

    void onDocumentLayoutInitialized();

    void onCurrentPageIndex(int currentPageIndex);

    default void initIsfEnvData() {
    }

    /**
     * The default returns layoutScrollY unchanged, which leaves the drag position as it is.
     */
    default int onDraggingPlus(int layoutScrollY, int childTop, int titleOffsetY, int bottomOffsetY) {
        return layoutScrollY;
    }

    default void onFlingFix(int offsetY) {

    }

    /** The view has released its pages (the slide read view calls it when it is disposed). */
    default void onDocumentViewDisposed() {
    }

    /** A tap landed on the notes of the given page (slide read view with notes shown). */
    default void onDocumentViewNoteIndex(int pageIndex) {
    }

    boolean onDragging(int offsetY);

    void onDraggingEnd();

    void onScrollingStopped();


    void onPageNumberDismiss();

    void onDocumentViewPageLayout(int count);

    void onDocumentViewSingleTapConfirmed();

    void onDocumentViewSingleTapUp();

    void onDocumentViewZoomChanged();

    void onDocumentViewZoomChanging(String s);

    /**
     * @param top true scroll to Top
     */
    void onScrollingTopOrBottom(boolean top);

    void onScrolling(int l);

    /**
     * type, offsetY, totalHeight and speed are passed through as the view reports them. No unit
     * conversion is made here.
     */
    void onScrollingEx(int type, float offsetY, float totalHeight, float speed);

    void onFling(float velocityX, float velocityY);

    void showPdfSelectedDialog(PdfSelectedInfo pdfSelectedInfo, float offsetY, float lineX, boolean isUp);

    void hidePdfSelectedDialog();

    /**
     * @return 选中对话框是否显示
     */
    boolean isSelectDialogShow();

    boolean isPaused();

    /** How far the title bar is moved down; the view's touch velocity is measured with it. */
    float getTitleTranslationY();
}
