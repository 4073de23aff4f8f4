/*
 * Keeps the text, image and annotation selection of a scrolling PDF page view as per-line
 * rectangles, found by hit-testing touch points against each page's text lines, image objects and
 * annotations, and drawn by paintSelection with two handles. A gesture runs setOffset for the
 * first tap, hitSelection to pick a handle, then setSelection, which rebuilds the selection
 * through processSelection from the fixed end to the finger. These steps share selectionAreas,
 * startOffset, endOffset, the anchor rectangles, currentAnchor and type, and makeAnchorBounds must
 * follow any change to the areas. A marker path builds hudAreas from a dragged rectangle,
 * addHasAttachPointsAnnots writes such areas as highlight annotations, and near the view edge
 * chained animations feed scroll deltas to the Callback.
 */
package com.syrotro.pdf.scrollview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.github.barteksc.pdfviewer.drawing.PageRegion;
import com.google.gson.Gson;
import android.os.AsyncTask;
import com.syrotro.pdf.InitPageObjectsDialog;
import com.syrotro.pdf.Utils;
import com.syrotro.pdfium.IPdfObject;
import com.syrotro.pdfium.PdfAnnot;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfImagePageObject;
import com.syrotro.pdfium.PdfPageObject;
import com.syrotro.pdfium.PdfTextChar;
import com.syrotro.pdfium.PdfTextLine;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.PdfiumWrite;
import com.syrotro.pdfium.util.YozoHighlightAnnot;
import com.syrotro.vivo.pdf.R;

import emo.utils.UiUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PdfSelectionHelper {
    /**
     * Values of currentAnchor; hitSelection picks START or END by which handle hit point is
     * nearer, and setSelection dispatches on it.
     */
    private static final int ANCHOR_END = 2;
    private static final int ANCHOR_NONE = 0;
    private static final int ANCHOR_START = 1;
    private static final String TAG = "PdfSelectionHelper";
    /**
     * Each auto-scroll step is a linear animation of this many milliseconds that covers at most
     * one scrollDistance; further steps are chained from onAnimationEnd.
     */
    private static final TimeInterpolator INTERPOLATOR = new LinearInterpolator();
    private static final int DURATION = 333;
    /**
     * Static so the dialog's cancel listener and the task's onPostExecute both reach the same
     * instance; showSearchingDialog creates it and sets it back to null.
     */
    private static InitPageObjectsDialog initPageObjectDialog;
    /**
     * Copies of the last and first selected areas; processSelectionStart and processSelectionEnd
     * read their view rectangles as the fixed end while the other handle is dragged.
     */
    protected SelectedArea endOffset;
    protected Paint fillPaint;
    protected Paint selectHandlePaint;
    protected SelectedArea startOffset;
    /**
     * Touch radius around each handle's hit point, 0.6 cm in pixels; hitSelection also uses it as
     * the downward offset of that hit point below the anchor's bottom edge.
     */
    protected float anchorRadiusSize;
    /**
     * -1 after construction or clearing; setOffset sets 1 for a text line or a text-based
     * highlight, 3 for an image, and 0 for an annotation with no members. paintSelection draws
     * handles only when it is 1.
     */
    protected int type;
    /**
     * Replaced as a whole by processSelection, appended to by setOffset; first and last entries
     * define the handles.
     */
    protected ArrayList<SelectedArea> selectionAreas;
    /**
     * Filled only by processHUDSelection and kept apart from selectionAreas, so a marker drag does
     * not disturb the text selection.
     */
    protected ArrayList<HighlightArea> hudAreas;
    /**
     * Annotation found under the last setOffset tap; hideAnnot and removeAnnot act on it and set
     * it back to null on success.
     */
    protected PdfAnnot highlightAnnot;
    protected float anchorDrawableMargin;
    private Drawable anchorDrawableStart;
    private Drawable anchorDrawableEnd;
    /**
     * Both recorded by hitSelection at the touch that grabbed a handle.
     */
    private PointF startPosition;
    private PointF anchorPosition;
    private int currentAnchor;
    /**
     * View-space rectangles of zero width: the left edge of the first area and the right edge of
     * the last, rebuilt by makeAnchorBounds.
     */
    private RectF startAnchor;
    private RectF endAnchor;
    private Context context;

    private PdfDocument document;
    private PdfiumCore core;
    private Drawable anchorDrawable;
    private PointF hudBasePoint;
    /**
     * Hit tolerance in page units; callers multiply it by the page's real zoom, so at zoom 2 the
     * value 4 allows 8 px.
     */
    private int range;

    private PdfDocumentView pdfScrollView;

    private float currentX;

    private float currentY;
    private Callback callback;
    private RectF viewBounds;

    /**
     * Remaining scroll room on each side, filled by the Callback before each step and used to cap
     * the step length.
     */
    private Rect scrollLimit;
    private int startScrollBoundary;
    private int scrollDistance;
    /**
     * Checked by every animation update as well as before a step starts, so stopAutoScroll halts
     * movement even in the middle of a step.
     */
    private boolean canAutoScroll;
    /**
     * Non-null while a step runs, which keeps startScrollAnimator from starting an overlapping
     * one.
     */
    private Animator scrollAnim;

    /**
     * All mutable holders are allocated here once and then reused by set() calls, so the hit-test
     * and drawing methods allocate little per event.
     */
    public PdfSelectionHelper(Context context, Callback callback, PdfDocumentView pdfScrollView, PdfDocument document, PdfiumCore core) {
        selectionAreas = new ArrayList<>();
        hudAreas = new ArrayList<>();
        fillPaint = new Paint();
        selectHandlePaint = new Paint();
        startPosition = new PointF();
        anchorPosition = new PointF();
        currentAnchor = ANCHOR_NONE;
        startAnchor = new RectF();
        endAnchor = new RectF();
        range = 4;
        viewBounds = new RectF();
        scrollLimit = new Rect();

        this.callback = callback;
        this.pdfScrollView = pdfScrollView;
        this.core = core;
        this.document = document;
        this.context = context;
        anchorDrawableStart = context.getResources().getDrawable(R.drawable.yozopdf_ui_select_control_left);
        anchorDrawableEnd = context.getResources().getDrawable(R.drawable.yozopdf_ui_select_control_right);
        anchorDrawableMargin = context.getResources().getDimensionPixelSize(R.dimen.yozopdf_ui_dp_2);
        // Converts 0.6 cm to pixels so the handle touch area has the same physical size on any
        // screen density.
        anchorRadiusSize = Utils.getCmPixel(context, 0.6f);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x4B579CF8);

        selectHandlePaint.setStyle(Paint.Style.FILL);
        selectHandlePaint.setColor(0xFF579CF8);
        // Both edge band and step length are 1 cm: auto-scroll begins when the finger is within 1
        // cm of an edge and moves at most 1 cm per step.
        startScrollBoundary = Math.round(Utils.getCmPixel(context, 1f));
        scrollDistance = Math.round(Utils.getCmPixel(context, 1f));
        // -1 marks "no selection" until setOffset or setType assigns a kind.
        type = -1;
    }

    /**
     * A page counts as loaded when its cached object list already holds every object or the page
     * has none. Otherwise a background load starts and false is returned; on success the task
     * calls setOffset again with the same x and y, so the tap is replayed. Example: count 12 with
     * 0 cached starts the task and returns false; count 0 returns true at once.
     */
    private boolean checkOrLoadPageObject(int pageIndex, float x, float y) {
        int pageObjectCount = document.getPageObjectCount(pageIndex);
        boolean isLoaded = (document.getPageObjectList(pageIndex).size() == pageObjectCount || pageObjectCount == 0);
        if (!isLoaded) {
            new InitPageObjectsTask(context, core, document, pageIndex, pageObjectCount, x, y).execute();
        }
        return isLoaded;
    }

    /**
     * Animates a fraction from 0 to 1 and, on each frame, converts it to a cumulative integer
     * distance and sends only the difference from the previous frame. Example: horDistance 60 with
     * fractions 0.25 then 0.5 gives 15 and 15; at fraction 1 the running total reaches exactly 60,
     * so truncation never loses pixels over a full step. The previous values live in the listener,
     * so each animator starts from zero.
     */
    private ValueAnimator createScrollAnimator(final int horDistance, final int verDistance) {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setInterpolator(INTERPOLATOR);
        anim.setDuration(DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int prevHorValue;
            private int prevVerValue;

            {
                this.prevHorValue = 0;
                this.prevVerValue = 0;
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // When auto-scroll has been switched off, frames are skipped and nothing more is
                // scrolled for this step.
                if (canAutoScroll) {
                    float fraction = (float) animation.getAnimatedValue();
                    int horValue = (int) (horDistance * fraction);
                    int verValue = (int) (verDistance * fraction);
                    callback.autoScroll(horValue - prevHorValue, verValue - prevVerValue);
                    prevHorValue = horValue;
                    prevVerValue = verValue;
                }
            }
        });
        return anim;
    }

    /**
     * Returns the index, in the page's image object list, of the first image whose view rectangle
     * contains the point, or -1 when the page has no entry or nothing is hit.
     */
    private int getImageObjectIndexInPageByPoint(float x, float y, int pageIndex) {
        List<PdfImagePageObject> objectImageList = document.getPageObjectImageList(pageIndex);
        Page page = getPages().get(pageIndex);
        if (page == null)
            return -1;

        float left = getPageBounds(page).left;
        float top = getPageBounds(page).top;
        float realZoom = page.getRealZoom();
        boolean scalePage = page.isScalePage();
        // For a scaled page the origin comes from the first part's bounds instead of the page
        // bounds.
        if (scalePage) {
            left = page.getPagePartBounds(0).left;
            top = page.getPagePartBounds(0).top;
        }

        if (objectImageList != null && !objectImageList.isEmpty()) {
            for (int i = 0; i < objectImageList.size(); i++) {
                PdfPageObject pageObject = objectImageList.get(i);
                RectF rectf = pageObject.getRectF();
                // Objects without a rectangle cannot be placed in view space and are skipped.
                if (rectf != null) {
                    RectF viewRectF = pageObject.getViewRectF(realZoom, left, top);
                    if (viewRectF.contains(x, y)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Scaled pages report their full bounds through getPageBounds and other pages through
     * getBounds; every hit test goes through this so both kinds share one origin rule.
     */
    private RectF getPageBounds(Page page) {
        return page.isScalePage() ? page.getPageBounds() : page.getBounds();
    }

    /**
     * Combines the page lookup and the line lookup; null when the point is on no page or near no
     * text line.
     */
    private PdfTextLine getPointLine(float x, float y) {
        int pointPageIndex = this.getPointPageIndex(x, y);
        int pointPageLineIndex = getPointPageLineIndex(x, y, pointPageIndex);
        if (pointPageLineIndex >= 0) {
            return document.getPageTextLineList(pointPageIndex).get(pointPageLineIndex);
        }
        return null;
    }

    /**
     * Returns the first text line whose view rectangle has height, spans x strictly, and reaches
     * within range * zoom of y above or below; -1 if the page has no entry or no line qualifies.
     */
    private int getPointPageLineIndex(float x, float y, int pageIndex) {
        Page mPage = getPages().get(pageIndex);
        if (mPage == null)
            return -1;

        float left = getPageBounds(mPage).left;
        float top = getPageBounds(mPage).top;
        float realZoom = mPage.getRealZoom();

        List<PdfTextLine> pdfTextChars = document.getPageTextLineList(pageIndex);
        if (pdfTextChars != null && pdfTextChars.size() > 0) {
            float range = this.range * realZoom;
            for (int i = 0; i < pdfTextChars.size(); i++) {
                PdfTextLine textChar = pdfTextChars.get(i);
                RectF viewRectF = textChar.getViewRectF(realZoom, left, top);
                if (viewRectF != null) {
                    if (viewRectF.height() > 0 && (viewRectF.top - range) < y && (viewRectF.bottom + range) > y &&
                            viewRectF.left < x && viewRectF.right > x) {
                        return i;
                    }
                }
                // no hit with the normal tolerance: widen it and scan all lines once more
                if (i == pdfTextChars.size() - 1 && range < 40f) {
                    range = 40f;
                    i = -1;
                }
            }
        }
        return -1;
    }

    /**
     * Drag of the end handle: the start stays at the top-left of the first line and the finger
     * becomes the end. The touch is shifted up by the anchor height because the handle hangs below
     * the line. Example: touch y 500 with a 30 px anchor gives end y 470. A point above the first
     * line's top returns false and keeps the current selection.
     */
    private boolean processSelectionEnd(float x, float y) {
        PointF end = new PointF(x, y);
        RectF startBounds = startOffset.getViewRectF();
        end.offset(0, -startAnchor.height());

        if (end.y < startBounds.top) {
            return false;
        }
        PointF start = new PointF(startBounds.left, startBounds.top);
        return processSelection(start, end);
    }

    /**
     * Drag of the start handle: the end stays at the bottom-right of the last line. The touch
     * moves up by the anchor height plus half the last line's height; a result below that line's
     * bottom is rejected so the handles cannot cross.
     */
    private boolean processSelectionStart(float x, float y) {
        PointF start = new PointF(x, y);
        RectF endBounds = endOffset.getViewRectF();
        start.offset(0, -startAnchor.height() - endBounds.height() / 2);

        if (start.y > endBounds.bottom) {
            return false;
        }
        PointF end = new PointF(endBounds.right, endBounds.bottom);
        return processSelection(start, end);
    }

    /**
     * show false dismisses and forgets the shared dialog. show true creates it once, binding its
     * cancel action to the given task, which cancels that task only while it is running. The
     * dialog sits at the bottom with a margin, goes full width when UiUtil reports window mode 1,
     * and is made non-cancelable after showing so it closes only through this method or its own
     * cancel action. The context must be an Activity because of the cast.
     */
    private static void showSearchingDialog(final Context context, boolean show, final InitPageObjectsTask initPageObjectsTask) {
        if (!show) {
            if (initPageObjectDialog != null && initPageObjectDialog.isShowing()) {
                initPageObjectDialog.dismiss();
            }
            initPageObjectDialog = null;
            return;
        }
        if (initPageObjectDialog == null) {
            initPageObjectDialog = new InitPageObjectsDialog(context, new InitPageObjectsDialog.SearchingListener() {
                @Override
                public void onCanceled() {
                    if (initPageObjectsTask != null && initPageObjectsTask.getStatus() == AsyncTask.Status.RUNNING) {
                        initPageObjectsTask.cancel(true);
                    }
                    initPageObjectDialog = null;
                }
            });
        }
        if (!initPageObjectDialog.isShowing()) {
            Window window = initPageObjectDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.y = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_searching_margin_bottom);

            UiUtil.WindowInfo info = new UiUtil.WindowInfo();
            if (UiUtil.fillWindowInfo((Activity) context, info)) {
                if (info.windowMode == 1) {
                    View dialogView = initPageObjectDialog.findViewById(R.id.searching_dialog_layout);
                    ViewGroup.LayoutParams viewLp = dialogView.getLayoutParams();
                    viewLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    dialogView.setLayoutParams(viewLp);
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                }
            }

            window.setAttributes(layoutParams);
            initPageObjectDialog.show();
            initPageObjectDialog.setCancelable(false);
        }
    }

    /**
     * Writes the given areas into the document as one highlight annotation per page and returns a
     * PageRegion for each page written. Pages are gathered first with a map used as a set; each
     * annotation then receives every area on its page, converted to PDF coordinates, and is
     * serialized with Gson as a one-element list.
     */
    public List<PageRegion> addHasAttachPointsAnnots(ArrayList<HighlightArea> hasAttachPoints) {
        List<PageRegion> pageRegions = new ArrayList<>();

        if (hasAttachPoints != null && hasAttachPoints.size() > 0) {
            Map<Integer, Integer> pageIndexArray = new HashMap<>();
            for (ListIterator<HighlightArea> iter = hasAttachPoints.listIterator(); iter.hasNext(); ) {
                HighlightArea selectedArea = iter.next();
                Integer value = selectedArea.getPageIndex();
                if (!pageIndexArray.containsKey(value)) {
                    pageIndexArray.put(value, value);
                }
            }
            Set<Integer> keys = pageIndexArray.keySet();
            // Locale.US keeps the decimal separator a period so Float.valueOf can parse the text;
            // the pattern rounds to three places, e.g. 123.45678 becomes 123.457.
            DecimalFormat df = new DecimalFormat("#.000", DecimalFormatSymbols.getInstance(Locale.US));
            for (Integer pageIndex : keys) {
                YozoHighlightAnnot yozoAnnot = new YozoHighlightAnnot();
                yozoAnnot.setPage(pageIndex);
                yozoAnnot.setPagePtr(PdfDocument.getPagePtrOrReopen(pageIndex, document, core));
                core.getPagePointSize(document, pageIndex);

                for (HighlightArea selectedArea : hasAttachPoints) {
                    yozoAnnot.setType(selectedArea.getAnnotType());

                    int color = selectedArea.getColor();
                    yozoAnnot.setColor(selectedArea.getColor());
                    int annotType = selectedArea.getAnnotType();
                    // The alpha is the top byte of the ARGB color; the mask drops sign extension,
                    // so 0x80FF0000 gives 128.
                    yozoAnnot.setAlpha(color >> 24 & 0xFF);

                    float lineWidth = 1f;
                    // Annotation type 9 gets half the line width of the other types.
                    if (annotType == 9) {
                        lineWidth = 0.5f;
                    }
                    yozoAnnot.setLineWidth(lineWidth);

                    // Only areas on the page being built are added as rectangles.
                    if (selectedArea.getPageIndex() == pageIndex.intValue()) {
                        RectF rectF = selectedArea.getRectF();
                        RectF pdfRect = core.translateToPdfium(document, pageIndex, rectF);
                        pdfRect.set(Float.valueOf(df.format(pdfRect.left)),
                                Float.valueOf(df.format(pdfRect.top)),
                                Float.valueOf(df.format(pdfRect.right)),
                                Float.valueOf(df.format(pdfRect.bottom)));

                        yozoAnnot.appendHighlightArea(pdfRect);
                    }
                }
                List<YozoHighlightAnnot> annots = new ArrayList<>();
                annots.add(yozoAnnot);
                Gson gson = new Gson();
                String json = gson.toJson(annots);
                // -1 signals a failed write; any other value is the new annotation's index and is
                // stored in the PageRegion.
                int annotIndex = core.writeAnnotPdfFile(document, json);
                if (annotIndex != -1) {
                    RectF rect = null;
                    float zoom = pdfScrollView.getZoom();
                    Page pdfPage = pdfScrollView.getPages().get(pageIndex);
                    if (pdfPage != null) {
                        // The region covers the whole page: the union of all part bounds for a
                        // scaled page, otherwise the page bounds. It is then divided by the view
                        // zoom, so bounds 0,200,1080,1600 at zoom 2 become 0,100,540,800.
                        if (pdfPage.isScalePage()) {
                            int partCount = pdfPage.getPartCount();
                            for (int i = 0; i < partCount; i++) {
                                RectF pagePartBounds = pdfPage.getPagePartBounds(i);
                                if (rect == null) {
                                    rect = new RectF(pagePartBounds);
                                } else {
                                    rect.union(pagePartBounds);
                                }
                            }
                        } else {
                            rect = new RectF(pdfPage.getBounds());
                        }
                    }
                    if (rect != null) {
                        rect.set(rect.left / zoom, rect.top / zoom, rect.right / zoom, rect.bottom / zoom);
                        PageRegion pageRegion = new PageRegion(yozoAnnot.getPage(), annotIndex, rect, rect);
                        pageRegions.add(pageRegion);
                    }
                }
                // Refreshed even when the write failed, so later reads of the page's annotation
                // list, as in getPointHighLight, see the current state.
                core.refreshPageAnnotList(document, pageIndex);
            }
        }
        return pageRegions;
    }

    /**
     * Resets the marker state together with the offsets, type and anchor, but leaves
     * selectionAreas as they are.
     */
    public void clearHUDSelection() {
        hudBasePoint = null;
        startOffset = null;
        endOffset = null;
        hudAreas.clear();
        type = -1;
        currentAnchor = ANCHOR_NONE;
    }

    /**
     * Counterpart of clearHUDSelection: clears the text selection and handles but keeps hudAreas
     * and hudBasePoint.
     */
    public void clearSelection() {
        startOffset = null;
        endOffset = null;
        selectionAreas.clear();
        type = -1;
        currentAnchor = ANCHOR_NONE;
    }

    public ArrayList<HighlightArea> getHudAreas() {
        return hudAreas;
    }

    /**
     * Map from page index to page; an index can be missing, which is why callers check for null.
     */
    protected HashMap<Integer, Page> getPages() {
        return pdfScrollView.getPages();
    }

    /**
     * Sorts the page's annotations by their natural order, then returns the first visible
     * annotation of type 9, 10 or 12 whose view rectangle intersects a square of half-side range *
     * zoom around the point. Example: range 4 at zoom 1.5 tests 6 px each way. The sort order
     * decides which annotation wins where several overlap.
     */
    protected PdfAnnot getPointHighLight(float x, float y, int pageIndex) {
        List<PdfAnnot> pageAnnotList = document.getPageAnnotList(pageIndex);
        Collections.sort(pageAnnotList);
        Page page = getPages().get(pageIndex);
        if (page == null)
            return null;

        if (pageAnnotList != null && pageAnnotList.size() > 0) {
            for (int i = 0; i < pageAnnotList.size(); i++) {
                PdfAnnot pdfAnnot = pageAnnotList.get(i);
                if ((pdfAnnot.getAnnotType() == 9 || pdfAnnot.getAnnotType() == 10 || pdfAnnot.getAnnotType() == 12) && !pdfAnnot.isHidden()) {
                    RectF viewRectF = pdfAnnot.getViewRectF(page.getRealZoom(), getPageBounds(page).left, getPageBounds(page).top);

                    // Scaled pages measure from their first part, matching
                    // getImageObjectIndexInPageByPoint.
                    if (page.isScalePage()) {
                        viewRectF = pdfAnnot.getViewRectF(page.getRealZoom(), page.getPagePartBounds(0).left, page.getPagePartBounds(0).top);
                    }

                    if (viewRectF.intersects(x - range * page.getRealZoom(), y - range * page.getRealZoom(),
                            range * page.getRealZoom() + x, range * page.getRealZoom() + y)) {
                        return pdfAnnot;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The current page is tried first because a tap usually lands there; otherwise indices from 0
     * are scanned. Returns -1 at once when the current page has no entry, or when no page contains
     * the point.
     */
    protected int getPointPageIndex(float x, float y) {
        int currentPage = pdfScrollView.getCurrentPage();
        HashMap<Integer, Page> pages = getPages();
        Page mPage = pages.get(currentPage);
        if (mPage == null)
            return -1;

        if (mPage.getBounds().contains(x, y)) {
            return currentPage;
        } else {
            for (int i = 0; i < pages.size(); i++) {
                Page page = pages.get(i);
                if (page != null) {
                    RectF bounds = page.getBounds();
                    if (bounds.contains(x, y)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public ArrayList<SelectedArea> getSelectionAreas() {
        return selectionAreas;
    }

    public int getType() {
        return type;
    }

    /**
     * makeAnchorBounds reads area positions only through this method.
     */
    RectF getViewBounds(SelectedArea selectedArea) {
        return selectedArea.getViewRectF();
    }

    public boolean hasSelection() {
        return selectionAreas.size() > 0;
    }

    /**
     * Asks the core to hide the stored annotation, reloads the page's list and returns the
     * reloaded entry with the same index, clearing the selection and the stored annotation.
     * Returns null when nothing is stored, hiding fails or the index is not found; in those cases
     * the selection is kept.
     */
    public PdfAnnot hideAnnot() {
        if (highlightAnnot != null) {
            int pageIndex = highlightAnnot.getPageIndex();
            boolean hiddenAnnot = core.hiddenAnnot(document, pageIndex, highlightAnnot.getAnnotIndex());
            if (hiddenAnnot) {
                core.refreshPageAnnotList(document, pageIndex);
                List<PdfAnnot> pageAnnotList = document.getPageAnnotList(pageIndex);
                for (PdfAnnot pdfAnnot : pageAnnotList) {
                    if (pdfAnnot.getAnnotIndex() == highlightAnnot.getAnnotIndex()) {
                        selectionAreas.clear();
                        highlightAnnot = null;
                        return pdfAnnot;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True while a handle grabbed by hitSelection(x, y) is being dragged.
     */
    public boolean hitSelection() {
        return currentAnchor != ANCHOR_NONE;
    }

    /**
     * The hit point of each handle is its anchor's outer bottom corner moved down by
     * anchorRadiusSize, near the drawn handle. The nearer handle wins if it is within the radius,
     * and ties go to the start. Example: radius 40, distances 50 and 35 select END; distances 45
     * and 42 select none. With no selection the anchor is always cleared.
     */
    public boolean hitSelection(float x, float y) {
        if (selectionAreas.isEmpty()) {
            currentAnchor = ANCHOR_NONE;
        } else {
            float s = startAnchor.left;
            float h1 = startAnchor.bottom + anchorRadiusSize;
            float e = endAnchor.right;
            float h2 = endAnchor.bottom + anchorRadiusSize;
            float dist1 = PointF.length(x - s, y - h1);
            float dist2 = PointF.length(x - e, y - h2);
            currentAnchor = Math.min(dist1, dist2) <= anchorRadiusSize
                    ? dist1 <= dist2 ? ANCHOR_START : ANCHOR_END
                    : ANCHOR_NONE;
            startPosition.set(x, y);
            if (currentAnchor == ANCHOR_START) {
                anchorPosition.set(startAnchor.left, startAnchor.bottom - 1);
            } else if (currentAnchor == ANCHOR_END) {
                anchorPosition.set(endAnchor.left, endAnchor.bottom - 1);
            }
        }
        return currentAnchor != ANCHOR_NONE;
    }

    public boolean isCanAutoScroll() {
        return canAutoScroll;
    }

    /**
     * Tests the point against each area's view rectangle, so it depends on the current scroll and
     * zoom.
     */
    public boolean isInSelectedAreas(float x, float y) {
        if (selectionAreas != null && !selectionAreas.isEmpty()) {
            for (SelectedArea selectionArea : selectionAreas) {
                RectF rect = selectionArea.getViewRectF();
                if (rect.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reduces the first area to its left edge and the last to its right edge; hitSelection and
     * both drag paths read these, so this must run after selectionAreas change. Empty selections
     * leave the previous anchors in place.
     */
    public void makeAnchorBounds() {
        if (selectionAreas.isEmpty()) {
            return;
        }
        RectF start = getViewBounds(selectionAreas.get(0));
        startAnchor.set(start);
        startAnchor.right = startAnchor.left;

        RectF end = getViewBounds(selectionAreas.get(selectionAreas.size() - 1));
        endAnchor.set(end);
        endAnchor.left = endAnchor.right;
    }

    /**
     * Called per page: fills only the areas on that page, then, for type 1 only, draws both
     * handles at the first and last areas. The start drawable sits left of the first line's left
     * edge and below its bottom by the margin; a thin bar joins it to the line.
     */
    public void paintSelection(Canvas canvas, Page page) {
        if (selectionAreas.isEmpty()) {
            return;
        }
        canvas.save();
        for (int i = 0; i < selectionAreas.size(); i++) {
            SelectedArea selectedArea = selectionAreas.get(i);
            Page page1 = getPages().get(selectedArea.pageIndex);
            if (page1 != null && page.getIndex() == page1.getIndex()) {
                canvas.drawRect(selectedArea.getViewRectF(), fillPaint);
            }
        }
        canvas.restore();

        if (getType() != 1) {
            return;
        }

        float w;
        float h;
        w = anchorDrawableStart.getIntrinsicWidth();
        h = anchorDrawableStart.getIntrinsicHeight();
        RectF fRect = selectionAreas.get(0).getViewRectF();

        float startX = fRect.left - w;
        float startY = fRect.bottom + anchorDrawableMargin;

        anchorDrawableStart.setBounds((int) startX, (int) startY, (int) (startX + w), (int) (startY + h));
        anchorDrawableStart.draw(canvas);

        // The bar is one eighth of the drawable width, rounded: a 48 px drawable gives 6 px. It
        // spans the line's height and ends at the line's left edge.
        int selectHandleW = (int) (anchorDrawableStart.getBounds().width() * 0.125f + 0.5);
        int s1 = (int) (startX + w) - selectHandleW;
        int s2 = (int) fRect.top;
        int e1 = (int) (startX + w);
        int e2 = (int) fRect.bottom + 1;
        canvas.drawRect(new Rect(s1, s2, e1, e2), selectHandlePaint);

        RectF lRect = selectionAreas.get(selectionAreas.size() - 1).getViewRectF();
        startX = lRect.right;
        startY = lRect.bottom + anchorDrawableMargin;
        // The end handle reuses the start drawable's size, so both handles must have the same
        // intrinsic dimensions to look matched.
        anchorDrawableEnd.setBounds((int) startX, (int) startY, (int) (startX + w), (int) (startY + h));
        anchorDrawableEnd.draw(canvas);

        s1 = (int) (startX);
        s2 = (int) lRect.top;
        e1 = (int) startX + selectHandleW;
        e2 = (int) lRect.bottom + 1;
        canvas.drawRect(new Rect(s1, s2, e1, e2), selectHandlePaint);
    }

    /**
     * Builds a rectangle from the base point and the new point whatever the drag direction.
     * Example: base (300,500) and point (100,200) give 100,200,300,500. Does nothing until
     * setHUDBasePoint has run.
     */
    public void processHUDSelection(PointF startPoint, int strokecolor, int annotType) {
        PointF endPoint = hudBasePoint;
        if (endPoint != null) {
            float left = Math.min(startPoint.x, endPoint.x);
            float top = Math.min(startPoint.y, endPoint.y);
            float right = Math.max(startPoint.x, endPoint.x);
            float bottom = Math.max(startPoint.y, endPoint.y);
            startPoint = new PointF(left, top);
            endPoint = new PointF(right, bottom);
            RectF rect = new RectF(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
            processHUDSelection(rect, strokecolor, annotType);
        }
    }

    /**
     * Collects text lines whose view rectangles intersect the rectangle on every page it touches.
     * One line keeps the characters intersecting the rectangle; with several, the first keeps
     * characters ending at or after its left edge, the last those starting at or before its right
     * edge, and middle lines are kept whole. Each result takes the line's full height and is
     * turned into page units by subtracting the page origin and dividing by zoom. hudAreas are
     * replaced only when something is found; otherwise false is returned and they stay.
     */
    public boolean processHUDSelection(RectF rect, int strokecolor, int annotType) {
        List<Integer> onPageIndexList = new ArrayList<>();
        for (int pageIndex = 0; pageIndex < getPages().size(); pageIndex++) {
            Page page = getPages().get(pageIndex);
            if (page == null) continue;
            RectF bounds = getPageBounds(page);
            if (RectF.intersects(bounds, rect)) {
                onPageIndexList.add(pageIndex);
            }
        }

        if (onPageIndexList.isEmpty()) {
            Log.i(TAG, "onPageIndexList isEmpty ");
            return false;
        }
        List<PdfTextLine> selectedTextLines = new ArrayList<>();
        for (Integer integer : onPageIndexList) {
            Page page = getPages().get(integer);
            if (page == null) continue;
            RectF bounds = getPageBounds(page);
            float realZoom = page.getRealZoom();

            List<PdfTextLine> pdfTextLines = document.getPageTextLineList(integer);
            if (pdfTextLines != null && pdfTextLines.size() > 0) {
                for (int i = 0; i < pdfTextLines.size(); i++) {
                    PdfTextLine textLine = pdfTextLines.get(i);
                    RectF viewRectF = textLine.getViewRectF(realZoom, bounds.left, bounds.top);
                    if (RectF.intersects(rect, viewRectF)) {
                        selectedTextLines.add(pdfTextLines.get(i));
                    }
                }
            }
        }

        if (selectedTextLines.isEmpty()) {
            return false;
        }
        ArrayList<HighlightArea> tmpHUDAreas = new ArrayList<>();
        if (selectedTextLines.size() == 1) {
            RectF rectTmp = new RectF();
            PdfTextLine textLine = selectedTextLines.get(0);
            List<PdfTextChar> pdfTextChars = textLine.getPdfTextCharList();
            StringBuilder lineText = new StringBuilder();

            int pdfPageIndex = selectedTextLines.get(0).getPdfPageIndex();
            Page page = getPages().get(pdfPageIndex);
            if (page == null) return false;

            RectF bounds = getPageBounds(page);
            float realZoom = page.getRealZoom();
            float left = bounds.left;
            float top = bounds.top;
            RectF viewRectF = textLine.getViewRectF(realZoom, left, top);
            for (PdfTextChar textChar : pdfTextChars) {
                RectF viewRectF1 = textChar.getViewRectF(realZoom, left, top);
                if (RectF.intersects(viewRectF1, rect)) {
                    lineText.append(textChar.getCharText());
                    rectTmp.union(viewRectF1);
                }
            }
            // RectF.union on an empty rectangle simply copies the argument, so a positive size
            // here means at least one character was hit. Example of the conversion: left 250 and
            // top 400 with origin 50,100 at zoom 2 give 100 and 150.
            if (rectTmp.height() > 0 && rectTmp.width() > 0) {
                rectTmp.top = viewRectF.top;
                rectTmp.bottom = viewRectF.bottom;
                rectTmp.offset(-left, -top);
                rectTmp = new RectF(rectTmp.left / realZoom, rectTmp.top / realZoom, rectTmp.right / realZoom, rectTmp.bottom / realZoom);
                HighlightArea highlightArea = new HighlightArea(rectTmp, page, strokecolor, annotType);
                highlightArea.setText(lineText.toString());
                tmpHUDAreas.add(highlightArea);
            }
        } else {
            for (int i = 0; i < selectedTextLines.size(); i++) {
                RectF tmpRect = new RectF();
                PdfTextLine textLine = selectedTextLines.get(i);
                StringBuilder lineText = new StringBuilder();
                List<PdfTextChar> pdfTextChars = textLine.getPdfTextCharList();
                int pdfPageIndex = selectedTextLines.get(i).getPdfPageIndex();
                Page page = getPages().get(pdfPageIndex);
                if (page == null) continue;

                RectF bounds = getPageBounds(page);
                float realZoom = page.getRealZoom();
                float left = bounds.left;
                float top = bounds.top;
                RectF viewRectF = textLine.getViewRectF(realZoom, left, top);

                if (i == 0 || i == selectedTextLines.size() - 1) {
                    for (PdfTextChar textChar : pdfTextChars) {
                        RectF viewRectF1 = textChar.getViewRectF(realZoom, left, top);
                        if (i == 0) {
                            if (viewRectF1.right >= rect.left) {
                                lineText.append(textChar.getCharText());
                                tmpRect.union(viewRectF1);
                            }
                        } else if (i == selectedTextLines.size() - 1) {
                            if (viewRectF1.left <= rect.right) {
                                lineText.append(textChar.getCharText());
                                tmpRect.union(viewRectF1);
                            }
                        }
                    }
                } else {
                    for (PdfTextChar textChar : pdfTextChars) {
                        lineText.append(textChar.getCharText());
                    }
                    RectF viewRectF1 = selectedTextLines.get(i).getViewRectF(realZoom, left, top);
                    tmpRect.union(viewRectF1);
                }
                if (tmpRect.height() > 0 && tmpRect.width() > 0) {
                    tmpRect.top = viewRectF.top;
                    tmpRect.bottom = viewRectF.bottom;
                    tmpRect.offset(-left, -top);
                    tmpRect = new RectF(tmpRect.left / realZoom, tmpRect.top / realZoom, tmpRect.right / realZoom, tmpRect.bottom / realZoom);
                    HighlightArea highlightArea = new HighlightArea(tmpRect, page, strokecolor, annotType);
                    highlightArea.setText(lineText.toString());
                    tmpHUDAreas.add(highlightArea);
                }
            }
        }
        if (tmpHUDAreas.isEmpty()) {
            Log.i(TAG, "tmpHUDAreas is Empty");
            return false;
        }

        Log.i(TAG, "tmpHUDAreas .size = " + tmpHUDAreas.size());
        hudAreas.clear();
        hudAreas.addAll(tmpHUDAreas);
        return true;
    }

    /**
     * Selects everything between two view points. Pages overlapping the vertical band are
     * gathered, and the scan stops at the first page whose top is below the end, which relies on
     * pages being laid out downward in index order. Lines are then chosen, trimmed at the ends and
     * stored in page units, as in processHUDSelection. On failure false is returned and the
     * previous selection stays intact.
     */
    public boolean processSelection(PointF startPoint, PointF endPoint) {
        List<Integer> onPageIndexList = new ArrayList<>();
        for (int pageIndex = 0; pageIndex < getPages().size(); pageIndex++) {
            Page page = getPages().get(pageIndex);
            if (page == null) continue;
            RectF bounds = getPageBounds(page);
            if (bounds.bottom >= startPoint.y && bounds.top <= endPoint.y) {
                onPageIndexList.add(pageIndex);
            } else {
                if (bounds.top > endPoint.y) {
                    break;
                }
            }
        }

        if (onPageIndexList.isEmpty()) {
            return false;
        }
        List<PdfTextLine> selectedTextLines = new ArrayList<>();
        for (Integer integer : onPageIndexList) {
            Page page = getPages().get(integer);
            if (page == null) continue;
            RectF bounds = getPageBounds(page);
            float realZoom = page.getRealZoom();

            List<PdfTextLine> pdfTextLines = document.getPageTextLineList(integer);
            if (pdfTextLines != null && pdfTextLines.size() > 0) {
                for (int i = 0; i < pdfTextLines.size(); i++) {
                    PdfTextLine textLine = pdfTextLines.get(i);
                    RectF viewRectF = textLine.getViewRectF(realZoom, bounds.left, bounds.top);
                    // A line is kept when it lies inside the band or crosses its start or end.
                    // Example: band 100 to 300 keeps lines at 120-140, 90-110 and 290-310, but not
                    // 310-330.
                    if ((viewRectF.top >= startPoint.y && viewRectF.bottom <= endPoint.y)
                            || (viewRectF.top < startPoint.y && viewRectF.bottom >= startPoint.y)
                            || (viewRectF.top <= endPoint.y && viewRectF.bottom > endPoint.y)) {
                        selectedTextLines.add(pdfTextLines.get(i));
                    }
                }
            }
        }

        if (selectedTextLines.isEmpty()) {
            return false;
        }
        ArrayList<SelectedArea> tmpHUDAreas = new ArrayList<>();
        if (selectedTextLines.size() == 1) {
            RectF rect = new RectF();
            PdfTextLine textLine = selectedTextLines.get(0);
            List<PdfTextChar> pdfTextChars = textLine.getPdfTextCharList();
            StringBuilder lineText = new StringBuilder();

            int pdfPageIndex = selectedTextLines.get(0).getPdfPageIndex();
            Page page = getPages().get(pdfPageIndex);
            if (page == null) return false;

            RectF bounds = getPageBounds(page);
            float realZoom = page.getRealZoom();
            float left = bounds.left;
            float top = bounds.top;
            RectF viewRectF = textLine.getViewRectF(realZoom, left, top);
            for (PdfTextChar textChar : pdfTextChars) {
                RectF viewRectF1 = textChar.getViewRectF(realZoom, left, top);
                // Unlike the marker path, a single-line selection keeps only characters lying
                // wholly between the two x values.
                if (viewRectF1.left >= startPoint.x && viewRectF1.right <= endPoint.x) {
                    lineText.append(textChar.getCharText());
                    rect.union(viewRectF1);
                }
            }
            if (rect.height() > 0 && rect.width() > 0) {
                rect.top = viewRectF.top;
                rect.bottom = viewRectF.bottom;
                rect.offset(-left, -top);
                rect = new RectF(rect.left / realZoom, rect.top / realZoom, rect.right / realZoom, rect.bottom / realZoom);
                SelectedArea selectedArea = new SelectedArea(rect, page, 1);
                selectedArea.setText(lineText.toString());
                tmpHUDAreas.add(selectedArea);
            }
        } else {
            for (int i = 0; i < selectedTextLines.size(); i++) {
                RectF rect = new RectF();
                PdfTextLine textLine = selectedTextLines.get(i);
                StringBuilder lineText = new StringBuilder();
                List<PdfTextChar> pdfTextChars = textLine.getPdfTextCharList();
                int pdfPageIndex = selectedTextLines.get(i).getPdfPageIndex();
                Page page = getPages().get(pdfPageIndex);
                if (page == null) continue;

                RectF bounds = getPageBounds(page);
                float realZoom = page.getRealZoom();
                float left = bounds.left;
                float top = bounds.top;
                RectF viewRectF = textLine.getViewRectF(realZoom, left, top);

                if (i == 0 || i == selectedTextLines.size() - 1) {
                    for (PdfTextChar textChar : pdfTextChars) {
                        RectF viewRectF1 = textChar.getViewRectF(realZoom, left, top);
                        if (i == 0) {
                            if (viewRectF1.right >= startPoint.x) {
                                lineText.append(textChar.getCharText());
                                rect.union(viewRectF1);
                            }
                        } else if (i == selectedTextLines.size() - 1) {
                            if (viewRectF1.left <= endPoint.x) {
                                lineText.append(textChar.getCharText());
                                rect.union(viewRectF1);
                            }
                        }
                    }
                } else {
                    for (PdfTextChar textChar : pdfTextChars) {
                        lineText.append(textChar.getCharText());
                    }
                    RectF viewRectF1 = selectedTextLines.get(i).getViewRectF(realZoom, left, top);
                    rect.union(viewRectF1);
                }
                if (rect.height() > 0 && rect.width() > 0) {
                    rect.top = viewRectF.top;
                    rect.bottom = viewRectF.bottom;
                    rect.offset(-left, -top);
                    rect = new RectF(rect.left / realZoom, rect.top / realZoom, rect.right / realZoom, rect.bottom / realZoom);
                    SelectedArea selectedArea = new SelectedArea(rect, page, 1);
                    selectedArea.setText(lineText.toString());
                    tmpHUDAreas.add(selectedArea);
                }
            }
        }
        if (tmpHUDAreas.isEmpty()) {
            return false;
        }

        // The old selection is replaced only now, after a non-empty result is known.
        selectionAreas.clear();
        selectionAreas.addAll(tmpHUDAreas);

        if (selectionAreas.size() > 0) {
            SelectedArea selectedArea = selectionAreas.get(0);
            // Fresh copies of the first and last areas become the fixed ends for later handle
            // drags.
            startOffset = new SelectedArea(selectedArea.getRectF(), selectedArea.page, selectedArea.type);
            selectedArea = selectionAreas.get(selectionAreas.size() - 1);
            endOffset = new SelectedArea(selectedArea.getRectF(), selectedArea.page, selectedArea.type);
        }
        makeAnchorBounds();
        return true;
    }

    /**
     * Deletes the stored annotation from the document and reloads the page's list on success;
     * unlike hideAnnot it leaves selectionAreas unchanged.
     */
    public void removeAnnot() {
        if (highlightAnnot != null) {
            PdfiumWrite pdfiumWrite = new PdfiumWrite(context, core, document);
            int pageIndex = highlightAnnot.getPageIndex();
            boolean removeAnnot = pdfiumWrite.removeAnnot(highlightAnnot.getPageIndex(), highlightAnnot.getAnnotIndex());
            if (removeAnnot) {
                highlightAnnot = null;
                core.refreshPageAnnotList(document, pageIndex);
            }
        }
    }

    /**
     * Records the finger and tries to start a scroll step; this has no effect unless auto-scroll
     * is on and no step is running.
     */
    public void setCurrentPos(float currentX, float currentY) {
        this.currentX = currentX;
        this.currentY = currentY;
        startScrollAnimator();
    }

    public void setHUDBasePoint(PointF hudBasePoint) {
        this.hudBasePoint = hudBasePoint;
    }

    /**
     * Handles the first tap. It makes sure the page's objects are loaded, otherwise it returns
     * false and replays later. Then it tries, in order, an annotation, a text line and an image
     * object. Areas are appended to selectionAreas; nothing is cleared here.
     */
    public boolean setOffset(float x, float y) {
        int pageIndex = getPointPageIndex(x, y);
        boolean checkOrLoadPageObject = checkOrLoadPageObject(pageIndex, x, y);
        if (!checkOrLoadPageObject) return false;

        Page page = getPages().get(pageIndex);
        if (page == null)
            return false;

        if (pageIndex >= 0) {
            highlightAnnot = getPointHighLight(x, y, pageIndex);
            // An annotation hit wins over any text or image beneath it.
            if (highlightAnnot != null) {
                PdfImagePageObject imageObject = highlightAnnot.getImageObject();
                if (imageObject != null) {
                    SelectedArea selectedArea = new SelectedArea(highlightAnnot.getRectF(), page, 3);
                    selectedArea.setAnnotType(highlightAnnot.getAnnotType());
                    selectedArea.setImageObject(imageObject);
                    selectionAreas.add(selectedArea);
                    startOffset = new SelectedArea(highlightAnnot.getRectF(), page, 3);
                    endOffset = new SelectedArea(highlightAnnot.getRectF(), page, 3);
                    type = 3;
                } else {
                    List<IPdfObject> highlightMembers = highlightAnnot.getHighlightMembers();
                    RectF rectF = null;
                    StringBuilder sb = new StringBuilder();
                    int currentLineIndex = -1;
                    // Groups the annotation's text characters into one area per line. Characters
                    // with the same line index extend the current rectangle; a new index flushes
                    // the previous line first. Example: line indices 4, 4, 5 give two areas.
                    // Members that are not text characters are ignored.
                    for (IPdfObject pdfObject : highlightMembers) {
                        if (pdfObject instanceof PdfTextChar) {
                            if (currentLineIndex < 0) {
                                currentLineIndex = ((PdfTextChar) pdfObject).getLineIndex();
                                rectF = new RectF(pdfObject.getRectF());
                            } else {
                                if (currentLineIndex == ((PdfTextChar) pdfObject).getLineIndex()) {
                                    rectF.union(pdfObject.getRectF());
                                } else {
                                    SelectedArea selectedArea = new SelectedArea(rectF, page, 1);
                                    selectedArea.setAnnotType(highlightAnnot.getAnnotType());
                                    selectedArea.setText(sb.toString());
                                    selectionAreas.add(selectedArea);
                                    currentLineIndex = ((PdfTextChar) pdfObject).getLineIndex();
                                    rectF = new RectF(pdfObject.getRectF());
                                    sb.delete(0, sb.length());
                                }
                            }
                            // Appended after a possible flush, so a new line's text starts with
                            // this character.
                            sb.append(((PdfTextChar) pdfObject).getText());
                        }
                    }
                    // Flushes the last line, which no later line change would emit.
                    if (currentLineIndex >= 0) {
                        SelectedArea selectedArea = new SelectedArea(rectF, page, 1);
                        selectedArea.setAnnotType(highlightAnnot.getAnnotType());
                        selectedArea.setText(sb.toString());
                        selectionAreas.add(selectedArea);
                    }
                    // With members, the start is the first member's rectangle and the end is the
                    // whole annotation's; with none, no area is added and type becomes 0.
                    if (highlightMembers.size() > 0) {
                        startOffset = new SelectedArea(highlightMembers.get(0).getRectF(), page, 1);
                        endOffset = new SelectedArea(highlightAnnot.getRectF(), page, 1);
                        type = 1;
                    } else {
                        startOffset = new SelectedArea(highlightAnnot.getRectF(), page, -1);
                        endOffset = new SelectedArea(highlightAnnot.getRectF(), page, -1);
                        type = 0;
                    }
                }
                makeAnchorBounds();
                return true;
            }
        }
        page.getRealZoom();
        PdfTextLine pointLine = getPointLine(x, y);
        // A tapped text line is selected whole, with its full text.
        if (pointLine != null) {
            type = 1;
            RectF rectF = pointLine.getRectF();
            SelectedArea selectedArea = new SelectedArea(rectF, page, 1);
            selectedArea.setText(pointLine.getText());
            selectionAreas.add(selectedArea);
            startOffset = new SelectedArea(rectF, page, 1);
            endOffset = new SelectedArea(rectF, page, 1);
            makeAnchorBounds();
            return true;
        } else {
            // Image objects are tried only when no text line is near the point.
            int imageObjectIndexInPageByPoint = getImageObjectIndexInPageByPoint(x, y, pageIndex);
            if (pageIndex >= 0 && imageObjectIndexInPageByPoint >= 0) {
                type = 3;
                PdfImagePageObject pageObject = document.getPageObjectImageList(pageIndex).get(imageObjectIndexInPageByPoint);
                SelectedArea selectedArea = new SelectedArea(pageObject.getRectF(), page, 3);
                selectedArea.setImageObject(pageObject);
                selectionAreas.add(selectedArea);
                startOffset = new SelectedArea(pageObject.getRectF(), page, 3);
                endOffset = new SelectedArea(pageObject.getRectF(), page, 3);
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a drag to the handle chosen by hitSelection; false when no handle is held.
     */
    public boolean setSelection(float x, float y) {
        switch (currentAnchor) {
            case ANCHOR_START:
                return processSelectionStart(x, y);
            case ANCHOR_END:
                return processSelectionEnd(x, y);
            default:
                return false;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only enables the flag; the first step begins at the next setCurrentPos.
     */
    public void startAutoScroll() {
        canAutoScroll = true;
    }

    /**
     * For each axis, the finger's half of the view picks a direction, and a step is planned only
     * if the finger is within startScrollBoundary of that edge. Its length is scrollDistance
     * capped by the remaining room. Example: boundary 60, x 30, room 25 on the left gives -25; no
     * room gives 0, and no step starts when both axes are 0. After each step ends, the check
     * repeats with the last recorded position, so scrolling continues while the finger stays near
     * the edge.
     */
    protected void startScrollAnimator() {
        if (!canAutoScroll || scrollAnim != null) {
            return;
        }
        callback.getViewBounds(viewBounds);
        callback.getScrollLimit(scrollLimit);
        int horDistance = 0, verDistance = 0;
        if (currentX < viewBounds.centerX()) {
            if (currentX < viewBounds.left + startScrollBoundary) {
                horDistance = -Math.min(scrollLimit.left, scrollDistance);
            }
        } else {
            if (currentX > viewBounds.right - startScrollBoundary) {
                horDistance = Math.min(scrollLimit.right, scrollDistance);
            }
        }
        if (currentY < viewBounds.centerY()) {
            if (currentY < viewBounds.top + startScrollBoundary) {
                verDistance = -Math.min(scrollLimit.top, scrollDistance);
            }
        } else {
            if (currentY > viewBounds.bottom - startScrollBoundary) {
                verDistance = Math.min(scrollLimit.bottom, scrollDistance);
            }
        }
        if (horDistance != 0 || verDistance != 0) {
            scrollAnim = createScrollAnimator(horDistance, verDistance);
            scrollAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollAnim = null;
                    startScrollAnimator();
                }
            });
            scrollAnim.start();
        }
    }

    public void stopAutoScroll() {
        canAutoScroll = false;
    }

    /**
     * Implemented by the host view: it applies scroll deltas and reports the remaining scroll room
     * and visible bounds on request.
     */
    public interface Callback {
        void autoScroll(int diffX, int diffY);

        void getScrollLimit(Rect outLimit);

        void getViewBounds(RectF outBounds);
    }

    /**
     * Inner class so that onPostExecute can call setOffset on the owning helper. The Handler
     * created in the constructor uses the current thread's Looper, so the task must be built on a
     * Looper thread.
     */
    private class InitPageObjectsTask extends AsyncTask<Void, Void, Boolean> {
        private Handler handler;
        private Context context;
        private PdfDocument pdfDocument;
        private int pageIndex;
        private int pageObjectCount;
        private PdfiumCore pdfiumCore;

        private float x;
        private float y;

        public InitPageObjectsTask(Context context, PdfiumCore pdfiumCore, PdfDocument pdfDocument, int pageIndex, int pageObjectCount, float x, float y) {
            this.pageIndex = pageIndex;
            this.pdfDocument = pdfDocument;
            this.pageObjectCount = pageObjectCount;
            this.pdfiumCore = pdfiumCore;
            this.context = context;
            this.x = x;
            this.y = y;
            handler = new Handler();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean initPageObjectList = false;
            try {
                // Any exception while loading is logged and treated as failure, so the tap is not
                // replayed.
                initPageObjectList = pdfiumCore.initPageObjectList(pdfDocument, pageIndex, pageObjectCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return initPageObjectList;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Drops the pending dialog post so a cancelled load does not show the dialog later.
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Removing the delayed post first means a load that finishes within 500 ms never shows
            // the dialog.
            handler.removeCallbacksAndMessages(null);
            showSearchingDialog(context, false, this);
            if (result) {
                // Replays the original tap now that the page objects are cached.
                PdfSelectionHelper.this.setOffset(x, y);
            }
        }

        @Override
        protected void onPreExecute() {
            //延迟显示dialog
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSearchingDialog(context, true, InitPageObjectsTask.this);
                }
            }, 500);
        }
    }


}
