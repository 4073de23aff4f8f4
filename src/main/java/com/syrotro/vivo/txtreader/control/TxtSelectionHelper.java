/*
 * Tracks a caret and a selection range over paginated plain text, mapping touch points to
 * positions in paragraph text and back to drawable rectangles. Every position is an OffsetInfo
 * pair of (offset within the paragraph's text, paragraph index); geometry is rebuilt on demand
 * from TxtModel's pages, line height and margins through getLinesInfo, getLineBound and
 * getLineAnchor. A gesture starts with hitSelection, hitCursor or hitLongPressSelection, which set
 * currentAnchor, fixedOffset, startPosition and anchorPosition; setSelectionStart and
 * setSelectionEnd read them while the finger moves. setCurrentPos drives edge auto-scrolling
 * through the Callback while canAutoScroll is on. The paint methods draw the caret, handles and
 * selection fill, and report the caret to the input method.
 */
package com.syrotro.vivo.txtreader.control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.java.awt.Rectangle;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.vivo.txtreader.R;
import com.syrotro.vivo.txtreader.beans.SelectInfo;
import com.syrotro.vivo.txtreader.beans.TxtEditorInfo;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.Utils;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.vivo.txtreader.undo.TxtUndoManager;
import com.syrotro.vivo.txtreader.view.Line;
import com.syrotro.vivo.txtreader.view.PageView;
import com.syrotro.vivo.txtreader.view.Paragraph;

import emo.commonkit.CharChecker;
import emo.main.SystemConfig;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TxtSelectionHelper {
    /**
     * Each auto-scroll step lasts DURATION milliseconds with a linear interpolator, so its
     * distance arrives at an even rate; startScrollAnimator chains steps back to back.
     */
    private static final int DURATION = 333;
    private static final TimeInterpolator INTERPOLATOR = new LinearInterpolator();
    /**
     * Values of currentAnchor, naming what the current gesture drags: ANCHOR_START and ANCHOR_END
     * are the selection handles, ANCHOR_CURSOR the caret's drag image, ANCHOR_NONE nothing.
     */
    private static final int ANCHOR_NONE = 0;
    private static final int ANCHOR_START = 1;
    private static final int ANCHOR_END = 2;
    private static final int ANCHOR_CURSOR = 3;

    private final TxtModel txtModel;

    /**
     * Fixed at 1, so every multiplication by zoom in this class leaves coordinates unchanged and
     * anchors, caret and touches share one coordinate space.
     */
    private final float zoom = 1f;
    private final Paint fillPaint = new Paint();
    private final Paint selectHandlePaint = new Paint();
    private final Paint cursorPaint = new Paint();
    /**
     * Reset to identity before each report in paintCursor and paintDragCursor, because the
     * insertion-marker values sent with it are already converted to screen coordinates.
     */
    private final Matrix mViewToScreenMatrix;
    /**
     * Offset from the caret's bottom-left corner to the finger, captured by hitCursor;
     * moveCursorPoint subtracts it so a dragged caret keeps the same grip instead of jumping under
     * the finger.
     */
    private PointF moveCursorOffsetPosition = new PointF();
    /**
     * Finger position and handle position (anchor left, bottom minus one) captured when a handle
     * drag begins. setSelectionStart and setSelectionEnd shift later touch y values by their
     * difference, so hit-testing follows the handle's own line rather than the finger, which sits
     * below the handle.
     */
    private PointF startPosition = new PointF();
    private PointF anchorPosition = new PointF();
    private Callback callback;
    private Drawable moveImage;
    private Drawable selectLeftDrawable, selectRightDrawable;
    /**
     * Hit radius of a selection handle; hitSelection also places each handle's centre this far
     * below its anchor's bottom edge.
     */
    private float anchorRadiusSize;
    /**
     * Zero-width rectangles for the selection ends as passed to setStartAnchor and setEndAnchor;
     * handles are drawn and hit-tested from them.
     */
    private RectF startAnchor;
    private RectF endAnchor;
    /**
     * Zero-width vertical rectangle spanning the caret's line, rebuilt from the line layout each
     * time the caret is placed.
     */
    private RectF cursorRect;
    /**
     * Selection ends. After a successful setSelection, startOffset never comes after endOffset.
     */
    private OffsetInfo startOffset;
    private OffsetInfo endOffset;
    /**
     * Caret position; several setters point it at the same object as endOffset so the caret
     * follows the selection's end.
     */
    private OffsetInfo cursorOffset;
    private int currentAnchor = ANCHOR_NONE;
    private float currentX;
    private float currentY;
    private TxtScrollView txtScrollView;
    /**
     * Width of the edge band that triggers auto-scroll, and the largest distance one scroll step
     * may cover; the constructor doubles both when SystemConfig.PHONE is set.
     */
    private int startScrollBoundary;
    private int scrollDistance;
    /**
     * Reused buffers that the Callback fills on each startScrollAnimator call, so touch moves
     * allocate no new rectangles here.
     */
    private RectF viewBounds;
    private Rect scrollLimit;
    /**
     * Non-null while a scroll step runs; startScrollAnimator returns early then, so at most one
     * step runs at a time.
     */
    private Animator scrollAnim;
    /**
     * The selection end that stays put while the other end is dragged; set by the hit methods and
     * setMouseSelectionDown, cleared by stopAutoScroll.
     */
    private OffsetInfo fixedOffset;
    private boolean canAutoScroll;
    /**
     * When true, paintStartEndAnchor also draws a thin bar in the handle colour along the inner
     * edge of each handle, spanning the anchor's height.
     */
    private boolean needDrawEndHandle = false;
    private int cursorShowColor = TxtModel.DEFAULT_CURSOR_COLOR;


    /**
     * Last insertion-marker position sent to the input method. Starting as NaN makes the first
     * inequality check true, because NaN equals no value, so the first visible paint always
     * reports.
     */
    private float mInsertionMarkerHorizontal = Float.NaN;
    private float mInsertionMarkerTop = Float.NaN;
    private float mInsertionMarkerBaseline = Float.NaN;
    private float mInsertionMarkerBottom = Float.NaN;

    /**
     * Loads the three handle drawables and derives every pixel size from the context once; the
     * Callback and scroll view are kept for auto-scroll and input-method reporting.
     */
    public TxtSelectionHelper(Context context, TxtModel txtModel, Callback callback, TxtScrollView txtScrollView) {
        mViewToScreenMatrix = new Matrix();
        viewBounds = new RectF();
        scrollLimit = new Rect();
        this.txtModel = txtModel;
        this.callback = callback;
        this.txtScrollView = txtScrollView;
        moveImage = context.getResources().getDrawable(R.drawable.yozotxt_ui_select_control_main);
        selectLeftDrawable = context.getResources().getDrawable(R.drawable.yozotxt_ui_select_control_start);
        selectRightDrawable = context.getResources().getDrawable(R.drawable.yozotxt_ui_select_control_end);

        anchorRadiusSize = Utils.getCmPixel(context, 0.5f);
        fillPaint.setStyle(Paint.Style.FILL);
        // The fill colour has partial alpha so highlighted text shows through; its value depends
        // on SystemConfig.PHONE.
        fillPaint.setColor(SystemConfig.PHONE ? 0x4B579CF8 : 0x573399FF);
        selectHandlePaint.setStyle(Paint.Style.FILL);
        selectHandlePaint.setColor(0xFF579CF8);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(cursorShowColor);
        // Caret stroke width is 2 dp converted by Utils.getDpPixel; the stroke colour is set again
        // on each paint.
        cursorPaint.setStrokeWidth(Utils.getDpPixel(context, 2));
        startScrollBoundary = Math.round(Utils.getCmPixel(context, 0.5f));
        scrollDistance = Math.round(Utils.getCmPixel(context, 1));
        if (SystemConfig.PHONE) {
            startScrollBoundary *= 2;
            scrollDistance *= 2;
        }
    }

    /**
     * Builds one scroll step. The animated fraction runs 0 to 1 and each update sends only the
     * change since the previous update, truncated to int. For horDistance 100 and fractions 0.3,
     * 0.7, 1.0, the cumulative values 30, 70, 100 give deltas 30, 40, 30; truncating the running
     * total rather than each delta makes the deltas add up to the full distance once fraction 1
     * arrives.
     */
    private ValueAnimator createScrollAnimator(final int horDistance, final int verDistance) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(INTERPOLATOR);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Running totals live in the listener, so each new animator starts counting from zero.
            private int prevHorValue = 0;
            private int prevVerValue = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();
                int currHorValue = (int) (horDistance * rate);
                int currVerValue = (int) (verDistance * rate);
                callback.autoScroll(currHorValue - prevHorValue, currVerValue - prevVerValue);
                prevHorValue = currHorValue;
                prevVerValue = currVerValue;
            }
        });
        return animator;
    }

    /**
     * 取点击位置在行内最接近的字符偏移
     */
    private long getCursorPointOffset(float x, float y, int pageIndex, int lineInPage, Line line) {
        // A paragraph whose whole text is one newline can hold the caret only at offset 0.
        Paragraph paragraph = txtModel.getParagraph(line.getParagraphIndex());
        if("\n".equals(paragraph.text)) {
            return 0;
        }
        // Line offsets index into paragraph.text, so the line's visible text is cut out for
        // measuring.
        int start = (int) line.getStartOffset();
        int end = (int) line.getEndOffset();
        String substring = paragraph.text.substring(start, end);

        RectF rf = getLineBound(pageIndex, lineInPage);
        if (rf != null) {
            // Left of the text puts the caret at line start. Right of the text puts it at line
            // end, but before a trailing newline so the caret stays on this line rather than after
            // the break.
            if (x <= rf.left) {
                return line.getStartOffset();
            } else if (x >= rf.right) {
                if (substring.endsWith("\n")) {
                    return line.getEndOffset() - 1;
                } else {
                    return line.getEndOffset();
                }
            } else {
                Paint paint = txtModel.getPaint();
                long offset = line.getStartOffset();
                boolean found = false;
                // Picks the first character whose midpoint is at or right of x, so a tap in a
                // character's left half goes before it and in its right half after it. Example
                // with 10-pixel characters and rf.left 0: x 14 fails for i 0 (limit 5) and matches
                // i 1 (limit 15), giving line start plus 1.
                for (int i = 0; i < substring.length(); i++) {
                    float charLength = paint.measureText(substring, i, i + 1);
                    float lineLength = paint.measureText(substring, 0, i);
                    if (x >= rf.left && x <= (rf.left + lineLength + charLength / 2f)) {
                        offset += i;
                        found = true;
                        break;
                    }
                }
                // 未命中任何字符时放到行尾
                if (!found) {
                    offset += substring.length();
                }

                return offset;
            }
        } else {
            // Without a line rectangle, for example when the page is missing, the caret goes to
            // line end.
            return line.getEndOffset();
        }
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) txtScrollView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Returns a zero-width rectangle at the left margin for a line slot on a page, one line height
     * tall. Example: page top 1000, top margin 40, line height 50 and slot 2 give top 1140 and
     * bottom 1190. The page must exist, since its bounds are read without a check.
     */
    private RectF getLineAnchor(int pageIndex, int lineInPage) {
        PageView page = txtModel.getPage(pageIndex);
        RectF pageBound = page.getBounds();
        float h = txtModel.getActualLineHeight();

        float left = txtModel.getMarginLeft();
        float top = pageBound.top + txtModel.getMarginTop() + lineInPage * h;
        float right = left;
        float bottom = top + h;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Lists the lines shown on a page as Line objects numbered 0 upward in display order, the
     * numbering lineInPage uses throughout. Paragraphs are broken at the visible width on demand.
     * The first paragraph contributes lines from the page's start line to its last, middle
     * paragraphs all lines, and the last paragraph lines up to the page's end line; a page inside
     * one paragraph uses just its start-to-end range. Returns null when the page or either
     * bounding paragraph is missing. The array is rebuilt on every call.
     */
    private Line[] getLinesInfo(int pageIndex) {
        PageView page = txtModel.getPage(pageIndex);
        if (page == null) return null;
        int startParaIndex = page.getStartParaIndex();
        int endParaIndex = page.getEndParaIndex();
        int startLineIndex = page.getStartLineIndex_startPara();
        int endLineIndex = page.getEndLineIndex_endPara();
        Paragraph startParagraph = txtModel.getParagraph(startParaIndex);
        Paragraph endParagraph = txtModel.getParagraph(endParaIndex);
        if (startParagraph == null || endParagraph == null) return null;
        Vector vector = new Vector();
        if (startParaIndex == endParaIndex) {
            // Breaking must happen before mLines is read, since mLines holds each line's start and
            // end offsets only after breakText.
            if (!startParagraph.breakTextOk()) {
                startParagraph.breakText(txtModel.getPaint(), txtModel.getVisibleWidth());
            }
            int lineIndex = 0;
            for (int i = startLineIndex; i <= endLineIndex; i++) {
                int[] startEnd = startParagraph.mLines.get(i);
                Line line = new Line(startParaIndex, startEnd[0], startEnd[1], pageIndex, lineIndex);
                vector.add(line);
                lineIndex++;
            }
            return (Line[]) vector.toArray(new Line[vector.size()]);
        }

        int lineIndex = 0;
        for (int k = startParaIndex; k <= endParaIndex; k++) {
            if (k == startParaIndex) {
                if (!startParagraph.breakTextOk()) {
                    startParagraph.breakText(txtModel.getPaint(), txtModel.getVisibleWidth());
                }

                for (int i = startLineIndex; i <= startParagraph.mLines.size() - 1; i++) {
                    int[] startEnd = startParagraph.mLines.get(i);
                    Line line = new Line(startParaIndex, startEnd[0], startEnd[1], pageIndex, lineIndex);
                    vector.add(line);
                    lineIndex++;
                }
            } else if (k == endParaIndex) {
                if (!endParagraph.breakTextOk()) {
                    endParagraph.breakText(txtModel.getPaint(), txtModel.getVisibleWidth());
                }

                for (int i = 0; i <= endLineIndex; i++) {
                    int[] startEnd = endParagraph.mLines.get(i);
                    Line line = new Line(endParaIndex, startEnd[0], startEnd[1], pageIndex, lineIndex);
                    vector.add(line);
                    lineIndex++;
                }
            } else {
                Paragraph paragraph = txtModel.getParagraph(k);
                if (!paragraph.breakTextOk()) {
                    paragraph.breakText(txtModel.getPaint(), txtModel.getVisibleWidth());
                }

                for (int i = 0; i <= paragraph.mLines.size() - 1; i++) {
                    int[] startEnd = paragraph.mLines.get(i);
                    Line line = new Line(k, startEnd[0], startEnd[1], pageIndex, lineIndex);
                    vector.add(line);
                    lineIndex++;
                }
            }
        }
        return (Line[]) vector.toArray(new Line[vector.size()]);
    }

    private Line getOffsetLine(int pageIndex, int paraIndex, int offset) {
        Line[] lineInfos = getLinesInfo(pageIndex);
        if (lineInfos != null) {
            for (Line lineInfo : lineInfos) {
                if (lineInfo.getParagraphIndex() == paraIndex && lineInfo.getStartOffset() <= offset && lineInfo.getEndOffset() >= offset) {
                    return lineInfo;
                }
            }
        }
        return null;
    }

    /**
     * Width of the text from the line's start up to the offset, measured with the model's paint;
     * that is the offset's distance from the left margin.
     */
    private float getOffsetPaddingLeft(Line line, int offset) {
        int paddingLeftOffset = (int) (offset - line.getStartOffset());
        int start = (int) line.getStartOffset();
        int end = (int) line.getEndOffset();
        Paragraph paragraph = txtModel.getParagraph(line.getParagraphIndex());
        String str = paragraph.text.substring(start, end);
        return txtModel.getPaint().measureText(str, 0, paddingLeftOffset);
    }

    /**
     * Resolves a point to the line drawn there: page from y, line slot from y, and null when the
     * slot is past the page's last line.
     */
    private Line getPointLine(float x, float y) {
        int pageIndex = getPointPageIndex(x, y);
        int lineInPage = getPointPageLineIndex(x, y, pageIndex);
        Line[] lineInfos = getLinesInfo(pageIndex);
        if (lineInfos != null && lineInfos.length > lineInPage) {
            return lineInfos[lineInPage];
        }
        return null;
    }

    /**
     * Maps a point to an offset in its paragraph for selection dragging. Unlike
     * getCursorPointOffset it does not snap to midpoints: it picks the first character whose right
     * edge is at or beyond x, and past the right end it gives the full line end even when that
     * follows a newline. Example with 10-pixel characters: x 14 matches i 1 (right edge 20),
     * giving line start plus 1. Returns -1 when the point maps to no line or the line rectangle is
     * unavailable.
     */
    private int getPointOffset(float x, float y) {
        int pageIndex = getPointPageIndex(x, y);
        int lineInPage = getPointPageLineIndex(x, y, pageIndex);

        Line[] lineInfos = getLinesInfo(pageIndex);
        if (lineInfos != null && lineInfos.length > lineInPage) {
            Line line = lineInfos[lineInPage];
            Paragraph paragraph = txtModel.getParagraph(line.getParagraphIndex());
            int start = (int) line.getStartOffset();
            int end = (int) line.getEndOffset();
            String substring = paragraph.text.substring(start, end);

            RectF rf = getLineBound(pageIndex, lineInPage);
            int offset = -1;
            if (rf != null) {
                if (x <= rf.left) {
                    offset = (int) line.getStartOffset();
                } else if (x >= rf.right) {
                    offset = (int) line.getEndOffset();
                } else {
                    Paint paint = txtModel.getPaint();
                    offset = (int) line.getStartOffset();
                    for (int i = 0; i < substring.length(); i++) {
                        float lineLength = paint.measureText(substring, 0, i + 1);
                        if (x >= rf.left && x <= (rf.left + lineLength)) {
                            offset += i;
                            break;
                        }
                    }
                }
            }
            return offset;
        }
        return -1;
    }

    /**
     * Builds one SelectInfo per paragraph from that paragraph's own start and end offsets, so the
     * list covers the whole text in order.
     */
    private List<SelectInfo> selectAllContent() {
        List<Paragraph> paragraphs = txtModel.getAllParagraphs();
        List<SelectInfo> selectInfoList = new ArrayList<>();
        for (int i = 0; i < paragraphs.size(); i++) {
            SelectInfo selectInfo = new SelectInfo(i, (int) txtModel.getParagraph(i).getStartOffset(), (int) txtModel.getParagraph(i).getEndOffset());
            selectInfoList.add(selectInfo);
        }
        return selectInfoList;
    }

    /**
     * Validates and stores a selection. The ends are ordered into fresh copies, so the caller's
     * objects are never stored: (paragraph 3, offset 5) and (paragraph 1, offset 10) become start
     * (1, 10) and end (3, 5). An empty range returns false and leaves the stored selection
     * untouched. When both ends share a page, both lines must be found and the lines between them
     * must have bounds, or the stored selection is cleared.
     */
    private boolean setSelection(OffsetInfo startOffsetInfo, OffsetInfo endOffsetInfo) {
        if (startOffsetInfo.paragraphIndex == endOffsetInfo.paragraphIndex && startOffsetInfo.offset == endOffsetInfo.offset) {
            return false;
        }

        OffsetInfo startOffset;
        OffsetInfo endOffset;
        if (startOffsetInfo.paragraphIndex > endOffsetInfo.paragraphIndex || (startOffsetInfo.paragraphIndex == endOffsetInfo.paragraphIndex && startOffsetInfo.offset > endOffsetInfo.offset)) {
            startOffset = new OffsetInfo(endOffsetInfo.offset, endOffsetInfo.paragraphIndex);
            endOffset = new OffsetInfo(startOffsetInfo.offset, startOffsetInfo.paragraphIndex);
        } else {
            startOffset = new OffsetInfo(startOffsetInfo.offset, startOffsetInfo.paragraphIndex);
            endOffset = new OffsetInfo(endOffsetInfo.offset, endOffsetInfo.paragraphIndex);
        }

        int startParaIndex = startOffset.getParagraphIndex();
        Paragraph startParagraph = txtModel.getParagraph(startParaIndex);
        if (startParagraph == null) {
            return false;
        }
        // Pages are looked up by the paragraph's start offset plus the offset inside the
        // paragraph.
        final int startPageInPara = txtModel.getPageIndexByPara(startParagraph, startParagraph.getStartOffset() + startOffset.getOffset());
        Line startLine = getOffsetLine(startPageInPara, startParaIndex, startOffset.getOffset());

        int endParaIndex = endOffset.getParagraphIndex();
        Paragraph endParagraph = txtModel.getParagraph(endParaIndex);
        if (endParagraph == null) return false;
        final int endPageInPara = txtModel.getPageIndexByPara(endParagraph, endParagraph.getStartOffset() + endOffset.getOffset());
        Line endLine = getOffsetLine(endPageInPara, endParaIndex, endOffset.getOffset());

        if (startParaIndex > endParaIndex) {
            return false;
        }
        if (startPageInPara > endPageInPara) {
            return false;
        }

        // Line checks run only when both ends are on one page; ends on different pages are stored
        // after the paragraph and page checks alone.
        if (startPageInPara == endPageInPara) {
            Line[] lineInfos = getLinesInfo(startPageInPara);
            if (startLine == null || endLine == null) {
                return false;
            }

            int startLineInPage = startLine.getIndex();
            int endLineInPage = endLine.getIndex();
            if (lineInfos == null || startLineInPage < 0 || endLineInPage >= lineInfos.length || startLineInPage > endLineInPage) {
                return false;
            }
            if (startLineInPage == endLineInPage) {
                if (startOffset.getOffset() >= endOffset.getOffset()) {
                    return false;
                }

                if (getLineBound(startPageInPara, startLineInPage) == null) {
                    clearSelection();
                    return false;
                }
            } else {
                // 选取范围内被隐藏的行处理 如果范围内的行有一行为空，进入的清空的处理
                for (int i = startLineInPage; i <= endLineInPage; i++) {
                    RectF rectF = getLineBound(startPageInPara, i);
                    if (rectF == null) {
                        clearSelection();
                        return false;
                    }
                }
            }
        }

        // Reached only after every check, so a rejected range replaces the stored one only where
        // clearSelection ran above.
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        return true;
    }

    /**
     * Starts one auto-scroll step if the touch point lies within startScrollBoundary of a view
     * edge. The edge tested on each axis depends on which half of the view holds the point, and
     * the distance is the smaller of scrollDistance and the remaining scroll limit on that side:
     * with scrollDistance 100 and 40 pixels left, a point near the left edge gives horDistance
     * -40. When a step ends it calls this again, so scrolling repeats while the point stays near
     * an edge and stops once both distances are 0 or canAutoScroll is off.
     */
    private void startScrollAnimator() {
        if (!canAutoScroll || scrollAnim != null) {
            return;
        }
        callback.getViewBounds(viewBounds);
        callback.getScrollLimit(scrollLimit);
        int horDistance = 0;
        int verDistance = 0;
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
            // Clearing scrollAnim before the recursive call is required, since a non-null field
            // makes startScrollAnimator return at once.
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

    /**
     * Represents an anchor of offset info
     */
    public static class OffsetInfo {
        /**
         * Index into the paragraph's text, from 0 up to its length. The outer class writes both
         * fields directly, so an OffsetInfo shared by several fields changes for all of them.
         */
        private int offset;
        private int paragraphIndex;

        OffsetInfo(int offset, int paragraphIndex) {
            this.offset = offset;
            this.paragraphIndex = paragraphIndex;
        }

        int getOffset() {
            return offset;
        }

        int getParagraphIndex() {
            return paragraphIndex;
        }
    }

    /**
     * Callback method to auto scroll application view
     */
    public interface Callback {
        /**
         * Scroll view to the expected position
         *
         * @param horDistance Expected horizontal move distance
         * @param verDistance Expected vertical move distance
         */
        void autoScroll(int horDistance, int verDistance);

        /**
         * Get current view bounds
         *
         * @param viewBounds RectF object to receive result
         */
        void getViewBounds(RectF viewBounds);

        /**
         * Get scroll limit
         *
         * @param scrollLimit rect object to receive result
         */
        void getScrollLimit(Rect scrollLimit);
    }

    /**
     * Clearing both fields makes hasCursor false and stops the caret being drawn;
     * TxtUndoManager.editBreak is called on every clear.
     */
    public void clearCursor() {
        cursorOffset = null;
        cursorRect = null;
        TxtUndoManager.getUndoManager().editBreak();
    }

    /**
     * Resets both ends, both anchors and the dragged handle, which makes hitSelection() false; the
     * caret and fixedOffset are left as they are.
     */
    public void clearSelection() {
        startOffset = null;
        endOffset = null;
        startAnchor = null;
        endAnchor = null;
        currentAnchor = ANCHOR_NONE;
    }

    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    /**
     * Area covered by the caret line plus the drag image below it, centred on the caret. Example:
     * an image 40 wide and a caret at x 100 give left 80 and right 120, with the bottom extended
     * by the image height. Null without a caret.
     */
    public RectF getCursorAnchorRect() {
        if (cursorRect != null) {
            RectF rectF = new RectF();
            float w = moveImage.getIntrinsicWidth();
            float h = moveImage.getIntrinsicHeight();
            rectF.left = cursorRect.left - w / 2f;
            rectF.right = rectF.left + w;
            rectF.top = cursorRect.top;
            rectF.bottom = cursorRect.bottom + h;
            return rectF;
        } else {
            return null;
        }
    }

    public int getCursorOffsetParaIndex() {
        if (cursorOffset != null) {
            return cursorOffset.getParagraphIndex();
        }
        return -1;
    }

    public int getCursorOffsetParaOffset() {
        if (cursorOffset != null) {
            return cursorOffset.getOffset();
        }
        return -1;
    }

    public RectF getCursorRect() {
        return cursorRect;
    }

    public OffsetInfo getEndOffset() {
        return endOffset;
    }

    public int getEndOffsetParaIndex() {
        if (endOffset != null) {
            return endOffset.getParagraphIndex();
        }
        return -1;
    }

    public int getEndOffsetParaOffset() {
        if (endOffset != null) {
            return endOffset.getOffset();
        }
        return -1;
    }

    /**
     * Returns a new rectangle scaled by zoom, so callers may change it; null when no end anchor is
     * set.
     */
    public RectF getEndRBRect() {
        if (endAnchor == null) {
            return null;
        } else {
            return new RectF(endAnchor.left * zoom,
                    endAnchor.top * zoom,
                    endAnchor.right * zoom,
                    endAnchor.bottom * zoom);
        }
    }

    /**
     * Rectangle of a line's drawn text: from the left margin across the measured width of its
     * characters, one line height tall, with the top computed as in getLineAnchor. Null when the
     * page is missing or the slot is past the page's last line, which setSelection and setOffset
     * treat as an unusable line.
     */
    public RectF getLineBound(int pageIndex, int lineInPage) {
        PageView page = txtModel.getPage(pageIndex);
        if (page == null) {
            return null;
        }
        RectF pageBound = page.getBounds();
        float h = txtModel.getActualLineHeight();

        Paint paint = txtModel.getPaint();
        float left, top, right, bottom;

        Line[] lineInfos = getLinesInfo(pageIndex);
        if (lineInfos != null && lineInfos.length > lineInPage) {
            Line line = lineInfos[lineInPage];
            Paragraph paragraph = txtModel.getParagraph(line.getParagraphIndex());
            int start = (int) line.getStartOffset();
            int end = (int) line.getEndOffset();
            String str = paragraph.text.substring(start, end);

            left = txtModel.getMarginLeft();
            top = pageBound.top + txtModel.getMarginTop() + lineInPage * h;
            if (start == end) { // 空行：只有一个字符时按整段文字测量，否则宽度为0
                if (paragraph.text.substring(start).length() == 1) {
                    str = paragraph.text;
                } else {
                    right = left;
                    return new RectF(left, top, right, top + h);
                }
            }

            right = left + paint.measureText(str);
            bottom = top + h;
            return new RectF(left, top, right, bottom);
        } else {
            return null;
        }
    }

    /**
     * Finds the page holding y by scanning from two pages before the current page to the end; for
     * current page 5 the scan starts at page 3. Only y is tested, with x fixed at 0. If no page
     * matches and y is positive, the last page's index is returned; otherwise -1.
     */
    public int getPointPageIndex(float x, float y) {
        int startIndex = Math.max(0, txtModel.getCurrentPageIndex() - 2);
        int pageIndex = -1;
        for (int i = startIndex; i < txtModel.getPageCount(); i++) {
            PageView page = txtModel.getPage(i);
            if (page != null) {
                RectF pageBound = page.getBounds();

                if (pageBound.contains(0, y)) {
                    pageIndex = i;
                    break;
                }
            }
        }
        if (pageIndex == -1 && y > 0 && txtModel.getLastPage() != null) {
            // 未找到包含该点的页时，使用最后一页
            return txtModel.getLastPage().getPageIndex();
        }
        return pageIndex;
    }

    /**
     * Line slot from y: ceil of the distance below the page's text top divided by line height,
     * minus 1. With page top 1000, top margin 40 and line height 50, y 1100 gives ceil(1.2) - 1 =
     * 1 and y 1090 gives 0, so a point exactly on a line's bottom edge belongs to that line.
     * Points above the text clamp to 0; there is no upper clamp, so callers compare the slot with
     * the line count. A missing page gives 0.
     */
    public int getPointPageLineIndex(float x, float y, int pageIndex) {
        PageView page = txtModel.getPage(pageIndex);
        int lineIndex = 0;
        if (page != null) {
            RectF pageBound = page.getBounds();
            lineIndex = (int) Math.ceil((y - pageBound.top - txtModel.getMarginTop()) / txtModel.getActualLineHeight()) - 1;
            if (lineIndex < 0) {
                lineIndex = 0;
            }
        }
        return lineIndex;
    }

    /**
     * Computes the zero-width rectangle where an offset would be drawn, the same way
     * setCursorInParagraph places the caret but without storing anything. When no line on the page
     * holds the offset it falls back to slot 0 with no indent; a measuring error is printed and
     * leaves the indent at 0.
     */
    public RectF getSelectPointRect(OffsetInfo offsetInfo) {
        Paragraph paragraph = txtModel.getParagraph(offsetInfo.paragraphIndex);
        int pageInPara = txtModel.getPageIndexByPara(paragraph, paragraph.startOffset + offsetInfo.offset);
        Line[] lineInfos = getLinesInfo(pageInPara);
        int paddingLeftOffset = 0;
        String str = "";
        int lineInPageIndex = 0;

        if (lineInfos != null) {
            for (int i = 0; i < lineInfos.length; i++) {
                if (lineInfos[i].getParagraphIndex() == paragraph.getParaIndex() && lineInfos[i].getStartOffset() <= offsetInfo.offset && lineInfos[i].getEndOffset() >= offsetInfo.offset) {
                    lineInPageIndex = i;
                    paddingLeftOffset = (int) (offsetInfo.offset - lineInfos[i].getStartOffset());
                    str = paragraph.text.substring((int) lineInfos[i].getStartOffset(), (int) lineInfos[i].getEndOffset());
                    break;
                }
            }
        }

        Paint paint = txtModel.getPaint();
        float paddingLeft = 0;
        if (paddingLeftOffset > 0) {
            try {
                paddingLeft = paint.measureText(str, 0, paddingLeftOffset);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        RectF rectF = getLineAnchor(pageInPara, lineInPageIndex);
        float x = rectF.left + paddingLeft;
        float y1 = rectF.top;
        float y2 = rectF.bottom;
        return new RectF(x, y1, x, y2);
    }

    /**
     * Concatenates paragraph texts without adding separators: the first paragraph from the start
     * offset, middle paragraphs whole, the last up to the end offset, each offset clamped to its
     * paragraph's length. Example: start (1, 3) and end (2, 2) over "abcdef" and "xyz" give "def"
     * + "xy". Null without a selection, when the start paragraph follows the end paragraph, or
     * when one paragraph's offsets are equal.
     */
    public String getSelectedText() {
        if (startOffset != null && endOffset != null) {
            int start = startOffset.getParagraphIndex();
            int end = endOffset.getParagraphIndex();
            if (start > end) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            if (start == end) {
                if (startOffset.getOffset() == endOffset.getOffset()) {
                    return null;
                }
                Paragraph paragraph = txtModel.getParagraph(start);
                if (paragraph != null) {
                    int len = paragraph.text.length();
                    sb.append(paragraph.text.substring(Math.min(startOffset.getOffset(), len), Math.min(endOffset.getOffset(), len)));
                }
            } else {
                for (int i = start; i <= end; i++) {
                    Paragraph paragraph = txtModel.getParagraph(i);
                    if (paragraph != null) {
                        String subStr = paragraph.text;
                        int len = subStr.length();
                        if (i == start) {
                            subStr = subStr.substring(Math.min(startOffset.getOffset(), len));
                        } else if (i == end) {
                            subStr = subStr.substring(0, Math.min(endOffset.getOffset(), len));
                        }
                        sb.append(subStr);
                    }
                }
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Hit area for the end handle, sized by the caret drag image rather than the end-handle
     * drawable and placed like getCursorAnchorRect around the end anchor's left edge, which
     * setEndAnchor moves to its right edge.
     */
    public RectF getSelectionEndAnchorRect() {
        RectF rectF = getEndRBRect();
        if (rectF != null) {
            RectF result = new RectF();
            float w = moveImage.getIntrinsicWidth();
            float h = moveImage.getIntrinsicHeight();
            result.left = rectF.left - w / 2f;
            result.right = result.left + w;
            result.top = rectF.top;
            result.bottom = rectF.bottom + h;
            return result;
        } else {
            return null;
        }
    }

    public RectF getStartLTRect() {
        if (startAnchor == null) {
            return null;
        } else {
            return new RectF(startAnchor.left * zoom,
                    startAnchor.top * zoom,
                    startAnchor.right * zoom,
                    startAnchor.bottom * zoom);
        }
    }

    public OffsetInfo getStartOffset() {
        return startOffset;
    }

    public int getStartOffsetParaIndex() {
        if (startOffset != null) {
            return startOffset.getParagraphIndex();
        }
        return -1;
    }

    public int getStartOffsetParaOffset() {
        if (startOffset != null) {
            return startOffset.getOffset();
        }
        return -1;
    }

    public boolean hasCursor() {
        return cursorRect != null && cursorOffset != null;
    }

    /**
     * True only when start strictly precedes end: a later end paragraph, or the same paragraph
     * with a smaller start offset.
     */
    public boolean hasSelection() {
        if (startOffset != null && endOffset != null) {
            int start = startOffset.getParagraphIndex();
            int end = endOffset.getParagraphIndex();
            return end >= start && (end != start || startOffset.getOffset() < endOffset.getOffset());
        } else {
            return false;
        }
    }

    public boolean hitCursor() {
        return currentAnchor == ANCHOR_CURSOR;
    }

    /**
     * Tests a touch against the caret's drag image. The grip offset for moveCursorPoint is
     * recorded before the test, so it is set even on a miss. currentAnchor becomes ANCHOR_CURSOR
     * on a hit and ANCHOR_NONE otherwise, including when there is no caret.
     */
    public boolean hitCursor(float x, float y) {
        if (cursorRect == null) {
            currentAnchor = ANCHOR_NONE;
        } else {
            moveCursorOffsetPosition.set(x - cursorRect.left * zoom, y - cursorRect.top * zoom - cursorRect.height() * zoom);
            if (isInCursorMoveImage(x, y)) {
                currentAnchor = ANCHOR_CURSOR;
            } else {
                currentAnchor = ANCHOR_NONE;
            }
        }
        return currentAnchor == ANCHOR_CURSOR;
    }

    /**
     * Starts extending a selection from a long press and does nothing while a handle is being
     * dragged. Without a selection both ends become the cursorOffset object itself, and the end
     * side is dragged with the start fixed. The handle position comes from endAnchor, or from
     * cursorRect when there is no end anchor, so one of them must be set. Auto-scroll is enabled
     * for the drag.
     */
    public void hitLongPressSelection(float x, float y) {
        switch (currentAnchor) {
            case ANCHOR_START:
            case ANCHOR_END:
                return;
        }
        if (startOffset == null || endOffset == null) {
            startOffset = endOffset = cursorOffset;
        }
        startPosition.set(x, y);
        currentAnchor = ANCHOR_END;
        RectF rectF = endAnchor == null ? cursorRect : endAnchor;
        anchorPosition.set(rectF.left, rectF.bottom - 1);
        fixedOffset = new OffsetInfo(startOffset.offset, startOffset.paragraphIndex);
        startAutoScroll();
    }

    public boolean hitSelection() {
        return currentAnchor == ANCHOR_START || currentAnchor == ANCHOR_END;
    }

    /**
     * Chooses which handle a touch grabs. Each handle's centre lies anchorRadiusSize below its
     * anchor, at the start anchor's left or the end anchor's right; a touch further than
     * anchorRadiusSize from both grabs none, and a tie goes to the start. Example: radius 30 and
     * start centre (100, 530): a touch at (110, 540) is about 14 away, so it grabs the start
     * unless the end is nearer. The opposite end becomes fixedOffset.
     */
    public boolean hitSelection(float x, float y) {
        if (!hasSelection()) {
            currentAnchor = ANCHOR_NONE;
        } else {
            float sLen, eLen;
            if (startAnchor != null) {
                sLen = PointF.length(x - startAnchor.left * zoom, y - (startAnchor.bottom * zoom + anchorRadiusSize));
            } else {
                sLen = Float.MAX_VALUE;
            }
            if (endAnchor != null) {
                eLen = PointF.length(x - endAnchor.right * zoom, y - (endAnchor.bottom * zoom + anchorRadiusSize));
            } else {
                eLen = Float.MAX_VALUE;
            }

            if (Math.min(sLen, eLen) > anchorRadiusSize) {
                currentAnchor = ANCHOR_NONE;
            } else if (sLen <= eLen) {
                currentAnchor = ANCHOR_START;
            } else {
                currentAnchor = ANCHOR_END;
            }

            startPosition.set(x, y);
            if (currentAnchor == ANCHOR_START) {
                anchorPosition.set(startAnchor.left, startAnchor.bottom - 1);
                fixedOffset = new OffsetInfo(endOffset.offset, endOffset.paragraphIndex);
            } else if (currentAnchor == ANCHOR_END) {
                anchorPosition.set(endAnchor.left, endAnchor.bottom - 1);
                fixedOffset = new OffsetInfo(startOffset.offset, startOffset.paragraphIndex);
            }
        }
        return currentAnchor == ANCHOR_START || currentAnchor == ANCHOR_END;
    }

    public boolean isCanAutoScroll() {
        return canAutoScroll;
    }

    /**
     * 判断当前坐标是否落在 moveImage 的拖拽按钮内，注意，moveImage设置的原点和控制点原点可能不一致，注意自己调整
     * 这里是两者同一个原点
     */
    public boolean isInCursorMoveImage(float x, float y){
        if (cursorRect == null) {
            return false;
        }
        // Shifting right by one halves the drawable width with integer division, so an odd width
        // such as 41 shifts by 20. The image's top edge is the caret bottom, where paintCursor
        // draws it.
        float left = cursorRect.left * zoom - (moveImage.getIntrinsicWidth() >> 1);
        float top = cursorRect.bottom * zoom;
        int w = moveImage.getIntrinsicWidth(), h = moveImage.getIntrinsicHeight();
        Rectangle cursorBound = new Rectangle((int)left, (int)top, w, h);
        return cursorBound.contains(x, y);
    }



    public void makeAnchorBounds() {
    }

    /**
     * Moves the caret down by tapping half a line below its bottom at the same x. If the caret
     * does not move, the tap is repeated at the page width, which getCursorPointOffset maps to the
     * end of the target line. Null without a caret.
     */
    public TxtEditorInfo moveCursorDown() {
        if (cursorRect != null) {
            float x = cursorRect.right;
            float y = cursorRect.bottom + txtModel.getActualLineHeight() / 2f;
            OffsetInfo lastCursor = new OffsetInfo(cursorOffset.getOffset(), cursorOffset.getParagraphIndex());
            TxtEditorInfo textEditorInfo1 = setCursorOffset(x, y);
            if (lastCursor.paragraphIndex == cursorOffset.paragraphIndex && lastCursor.offset == cursorOffset.offset) {
                textEditorInfo1 = setCursorOffset(txtModel.getPageSize().x, y);
            }
            return textEditorInfo1;
        } else {
            return null;
        }
    }

    /**
     * Steps the caret back one character by changing cursorOffset in place. At offset 0 it moves
     * to the end of the previous paragraph, at an offset equal to its text length: from (2, 0) to
     * (1, length of paragraph 1). Returns null at the very start of the text. setCursorInParagraph
     * then rebuilds the rectangle and replaces cursorOffset.
     */
    public TxtEditorInfo moveCursorLeft() {
        TxtEditorInfo textEditorInfo = null;
        if (cursorOffset != null) {
            Paragraph paragraph = txtModel.getParagraph(cursorOffset.paragraphIndex);

            if (cursorOffset.offset == 0 && cursorOffset.paragraphIndex == 0) {
                return null;
            }

            cursorOffset.offset -= 1;
            if (cursorOffset.offset < 0) {
                cursorOffset.paragraphIndex -= 1;
                paragraph = txtModel.getParagraph(cursorOffset.paragraphIndex);
                cursorOffset.offset = paragraph.text.length();
            }
            if (paragraph != null) {
                textEditorInfo = new TxtEditorInfo();
                textEditorInfo.paragraph = paragraph;
                textEditorInfo.cursorIndex = Math.min(paragraph.text.length(), cursorOffset.offset);
                setCursorInParagraph(textEditorInfo);
            }
        }
        return textEditorInfo;
    }

    /**
     * Converts a finger position into the caret's bottom-left position using the grip offset saved
     * by hitCursor.
     */
    public float[] moveCursorPoint(float x, float y) {
        float[] result1 = new float[2];
        result1[0] = x - moveCursorOffsetPosition.x;
        result1[1] = y - moveCursorOffsetPosition.y;
        return result1;
    }

    /**
     * Steps the caret forward one character in place. Going past the paragraph's text length moves
     * to offset 0 of the next paragraph, so one step from a paragraph's end lands at the next
     * paragraph's start. Returns null at the end of the last paragraph.
     */
    public TxtEditorInfo moveCursorRight() {
        TxtEditorInfo textEditorInfo = null;
        if (cursorOffset != null) {
            Paragraph paragraph = txtModel.getParagraph(cursorOffset.paragraphIndex);
            if (cursorOffset.offset == paragraph.text.length()
                    && cursorOffset.paragraphIndex == txtModel.getParagraphCount() - 1) {
                return null;
            }

            cursorOffset.offset += 1;
            // 超出段尾时移到下一段开头
            if (cursorOffset.offset > paragraph.text.length()) {
                cursorOffset.paragraphIndex += 1;
                paragraph = txtModel.getParagraph(cursorOffset.paragraphIndex);
                cursorOffset.offset = 0;
            }
            if (paragraph != null) {
                textEditorInfo = new TxtEditorInfo();
                textEditorInfo.paragraph = paragraph;
                textEditorInfo.cursorIndex = Math.min(paragraph.text.length(), cursorOffset.offset);
                setCursorInParagraph(textEditorInfo);
            }
        }
        return textEditorInfo;
    }

    /**
     * Moves the caret up by tapping half a line above its top at the same x. If that point is
     * above the top margin, x becomes 0 so the caret lands at line start.
     */
    public TxtEditorInfo moveCursorUp() {
        if (cursorRect != null) {
            float x = cursorRect.right;
            float y = cursorRect.top - txtModel.getActualLineHeight() / 2f;
            if (y - txtModel.getMarginTop() < 0) {
                x = 0;
                y = cursorRect.top - txtModel.getActualLineHeight() / 2f;
            }
            return setCursorOffset(x, y);
        } else {
            return null;
        }
    }

    /**
     * Extends or shrinks the selection with arrow keys. The caret moves first, then whichever end
     * it left (compared with lastOffset) follows it. Example: a selection 2-5 in one paragraph
     * with the caret at 5, RIGHT moves the caret and the end to 6. Landing on either end clears
     * the selection, and passing the opposite end swaps the ends' roles. With a selection the
     * stored OffsetInfo objects change in place; without one, copies of the caret seed both ends.
     * cursorOffset must be set before calling.
     */
    public void moveSelection(TxtScrollView.MoveCursor direct) {
        OffsetInfo lastOffset = new OffsetInfo(this.cursorOffset.getOffset(), this.cursorOffset.getParagraphIndex());

        OffsetInfo startOffset;
        OffsetInfo endOffset;
        if (hasSelection()) {
            startOffset = this.startOffset;
            endOffset = this.endOffset;
        } else {
            startOffset = new OffsetInfo(this.cursorOffset.getOffset(), this.cursorOffset.getParagraphIndex());
            endOffset = new OffsetInfo(this.cursorOffset.getOffset(), this.cursorOffset.getParagraphIndex());
        }

        switch (direct) {
            case UP:
                moveCursorUp();
                break;
            case DOWN:
                moveCursorDown();
                break;
            case LEFT:
                moveCursorLeft();
                break;
            case RIGHT:
                moveCursorRight();
                break;
        }

        // An unmoved caret, such as LEFT at the very start of the text, changes nothing.
        if (lastOffset.paragraphIndex == cursorOffset.paragraphIndex && lastOffset.offset == cursorOffset.offset) {
            return;
        }

        if ((cursorOffset.paragraphIndex == startOffset.paragraphIndex && cursorOffset.offset == startOffset.offset) || (cursorOffset.paragraphIndex == endOffset.paragraphIndex && cursorOffset.offset == endOffset.offset)) {
            clearSelection();
            return;
        }

        if (cursorOffset.paragraphIndex < startOffset.paragraphIndex || (cursorOffset.paragraphIndex == startOffset.paragraphIndex && cursorOffset.offset < startOffset.offset)) {
            if (lastOffset.paragraphIndex == endOffset.paragraphIndex && lastOffset.offset == endOffset.offset) {
                endOffset.offset = startOffset.offset;
                endOffset.paragraphIndex = startOffset.paragraphIndex;
            }
            startOffset.offset = cursorOffset.offset;
            startOffset.paragraphIndex = cursorOffset.paragraphIndex;
        } else if (cursorOffset.paragraphIndex > endOffset.paragraphIndex || (cursorOffset.paragraphIndex == endOffset.paragraphIndex && cursorOffset.offset > endOffset.offset)) {
            if (lastOffset.paragraphIndex == startOffset.paragraphIndex && lastOffset.offset == startOffset.offset) {
                startOffset.offset = endOffset.offset;
                startOffset.paragraphIndex = endOffset.paragraphIndex;
            }
            endOffset.offset = cursorOffset.offset;
            endOffset.paragraphIndex = cursorOffset.paragraphIndex;
        } else {
            if (lastOffset.paragraphIndex == startOffset.paragraphIndex && lastOffset.offset == startOffset.offset) {
                startOffset.offset = cursorOffset.offset;
                startOffset.paragraphIndex = cursorOffset.paragraphIndex;
            } else if (lastOffset.paragraphIndex == endOffset.paragraphIndex && lastOffset.offset == endOffset.offset) {
                endOffset.offset = cursorOffset.offset;
                endOffset.paragraphIndex = cursorOffset.paragraphIndex;
            }
        }

        this.startOffset = startOffset;
        this.endOffset = endOffset;
        setSelection(startOffset, endOffset);
    }

    /**
     * Draws the caret and its drag image unless a selection exists; isShow false draws with colour
     * 0, which is fully transparent, for the blink's off phase. It then reports the insertion
     * marker to the input method in screen coordinates, computed as view location plus content
     * position minus scroll, with the baseline equal to the bottom.
     */
    public void paintCursor(Canvas canvas, boolean isShow) {
        if (hasSelection() || cursorRect == null) {
            return;
        }

        int color = isShow ? cursorShowColor : 0;
        cursorPaint.setColor(color);
        float x1 = cursorRect.left * zoom;
        float y1 = cursorRect.top * zoom;
        float y2 = cursorRect.bottom * zoom;
        canvas.drawLine(x1, y1, x1, y2, cursorPaint);

        float w = moveImage.getIntrinsicWidth();
        float h = moveImage.getIntrinsicHeight();
        float left = x1 - w / 2;
        moveImage.setBounds((int) left, (int) y2, (int) (left + w), (int) (y2 + h));
        moveImage.draw(canvas);

        // 向输入法报告插入标记位置
        mViewToScreenMatrix.set(new Matrix());
        float insertionMarkerHorizontal;
        float insertionMarkerTop;
        float insertionMarkerBaseline;
        float insertionMarkerBottom;
        int[] location = new int[2];
        txtScrollView.getLocationOnScreen(location);
        insertionMarkerHorizontal = location[0] + x1 - txtScrollView.getScrollX();
        insertionMarkerBottom = location[1] + y2 - txtScrollView.getScrollY();
        insertionMarkerTop = location[1] + y1 - txtScrollView.getScrollY();
        insertionMarkerBaseline = location[1] + y2 - txtScrollView.getScrollY();

        int cursorSX = txtScrollView.getScrollX();
        int cursorSY = txtScrollView.getScrollY();
        int cursorEX;
        int cursorEY;
        cursorEX = cursorSX + txtScrollView.getWidth();
        cursorEY = cursorSY + txtScrollView.getHeight();
        Rect r = new Rect(cursorSX, cursorSY, cursorEX, cursorEY);
        // Reports only when the caret's top point lies inside the visible part of the content, the
        // scroll origin plus the view size; otherwise the cached marker stays as it was.
        if (!r.contains((int) x1, (int) y1)) return;

        // Sending only changed positions avoids a report on every blink repaint.
        if ((mInsertionMarkerBaseline != insertionMarkerBaseline || mInsertionMarkerBottom != insertionMarkerBottom || mInsertionMarkerTop != insertionMarkerTop || mInsertionMarkerHorizontal != insertionMarkerHorizontal)) {
            mInsertionMarkerTop = insertionMarkerTop;
            mInsertionMarkerBaseline = insertionMarkerBaseline;
            mInsertionMarkerHorizontal = insertionMarkerHorizontal;
            mInsertionMarkerBottom = insertionMarkerBottom;

            final CursorAnchorInfo.Builder builder = new CursorAnchorInfo.Builder();
            builder.setMatrix(mViewToScreenMatrix);
            builder.setInsertionMarkerLocation(insertionMarkerHorizontal, insertionMarkerTop, insertionMarkerBaseline, insertionMarkerBottom, 0);
            getInputMethodManager().updateCursorAnchorInfo(txtScrollView, builder.build());
        }
    }

    /**
     * Draws the caret while it is dragged: a dashed line in the handle colour with the drag image
     * below, drawn even when a selection exists. Input-method reporting works as in paintCursor
     * and shares its cached marker values.
     */
    public void paintDragCursor(Canvas canvas, boolean isShow) {
        if (cursorRect == null) {
            return;
        }
        int color = isShow ? cursorShowColor : 0;
        cursorPaint.setColor(color);
        float x1 = cursorRect.left * zoom;
        float y1 = cursorRect.top * zoom;
        float y2 = cursorRect.bottom * zoom;
        //创建一个画笔
        Paint mPaint = new Paint();
        //设置画笔的线条粗细
        mPaint.setStrokeWidth(10);
        //设置画笔颜色
        mPaint.setColor(Color.parseColor("#579CF8"));
        //虚实线交替的路径，数组依次为实线长度、虚线长度
        DashPathEffect pathEffect = new DashPathEffect(new float[]{8, 3}, 0);
        //给画笔设置间隔路径
        mPaint.setPathEffect(pathEffect);
        //设置画笔是线条还是实心
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawLine(x1, y1, x1, y2, mPaint);
        float w = moveImage.getIntrinsicWidth();
        float h = moveImage.getIntrinsicHeight();
        float left = x1 - w / 2;
        moveImage.setBounds((int) left, (int) y2, (int) (left + w), (int) (y2 + h));
        moveImage.draw(canvas);
        // 向输入法报告插入标记位置
        mViewToScreenMatrix.set(new Matrix());
        float insertionMarkerHorizontal;
        float insertionMarkerTop;
        float insertionMarkerBaseline;
        float insertionMarkerBottom;
        int[] location = new int[2];
        txtScrollView.getLocationOnScreen(location);
        insertionMarkerHorizontal = location[0] + x1 - txtScrollView.getScrollX();
        insertionMarkerBottom = location[1] + y2 - txtScrollView.getScrollY();
        insertionMarkerTop = location[1] + y1 - txtScrollView.getScrollY();
        insertionMarkerBaseline = location[1] + y2 - txtScrollView.getScrollY();

        int cursorSX = txtScrollView.getScrollX();
        int cursorSY = txtScrollView.getScrollY();
        int cursorEX;
        int cursorEY;
        cursorEX = cursorSX + txtScrollView.getWidth();
        cursorEY = cursorSY + txtScrollView.getHeight();
        Rect r = new Rect(cursorSX, cursorSY, cursorEX, cursorEY);
        if (!r.contains((int) x1, (int) y1)) return;

        if ((mInsertionMarkerBaseline != insertionMarkerBaseline || mInsertionMarkerBottom != insertionMarkerBottom || mInsertionMarkerTop != insertionMarkerTop || mInsertionMarkerHorizontal != insertionMarkerHorizontal)) {
            mInsertionMarkerTop = insertionMarkerTop;
            mInsertionMarkerBaseline = insertionMarkerBaseline;
            mInsertionMarkerHorizontal = insertionMarkerHorizontal;
            mInsertionMarkerBottom = insertionMarkerBottom;

            final CursorAnchorInfo.Builder builder = new CursorAnchorInfo.Builder();
            builder.setMatrix(mViewToScreenMatrix);
            builder.setInsertionMarkerLocation(insertionMarkerHorizontal, insertionMarkerTop, insertionMarkerBaseline, insertionMarkerBottom, 0);
            getInputMethodManager().updateCursorAnchorInfo(txtScrollView, builder.build());
        }
    }

    /**
     * Fills one selection rectangle with the translucent fill paint; callers supply the
     * rectangles.
     */
    public void paintSelectionRect(Canvas canvas, RectF rectF) {
        canvas.drawRect(rectF, fillPaint);
    }

    /**
     * Draws the start handle left of the start anchor's left edge and the end handle right of the
     * end anchor's right edge, both 2 dp below the anchor's bottom. When needDrawEndHandle is set,
     * the bar beside each handle is an eighth of the drawable width plus 0.5, truncated: width 48
     * gives 6.5, stored as 6.
     */
    public void paintStartEndAnchor(Canvas canvas) {
        // startAnchor endAnchor 原点为实体框的左上角。所以这里的x可以设置为其自身，y需要往下挪一小段距离
        int textSelectControlDp = DensityUtil.dp2px(2f);

        if (startAnchor != null) {
            float x1 = startAnchor.left * zoom;
            float y1 = startAnchor.top * zoom;
            float y2 = startAnchor.bottom * zoom;

            float w = selectLeftDrawable.getIntrinsicWidth();
            float h = selectLeftDrawable.getIntrinsicHeight();
            float left = x1 - w;

            selectLeftDrawable.setBounds((int) (left), (int) (y2 + textSelectControlDp), (int) (left + w), (int) (y2 + textSelectControlDp + h));
            selectLeftDrawable.draw(canvas);
            if (needDrawEndHandle){
                int a=(int) (selectLeftDrawable.getBounds().width() * 0.125f + 0.5);
                Rect rect = new Rect((int) (left + w) - a, (int) (y1), (int) (left + w), (int) y2 + 1);
                canvas.drawRect(rect, selectHandlePaint);
            }
        }

        if (endAnchor != null) {
            float x1 = endAnchor.right * zoom;
            float y1 = endAnchor.top * zoom;
            float y2 = endAnchor.bottom * zoom;

            float w = selectRightDrawable.getIntrinsicWidth();
            float h = selectRightDrawable.getIntrinsicHeight();

            selectRightDrawable.setBounds((int) (x1), (int) (y2 + textSelectControlDp), (int) (x1 + w), (int) (y2 + textSelectControlDp + h));
            selectRightDrawable.draw(canvas);
            if (needDrawEndHandle){
                int a=(int) (selectRightDrawable.getBounds().width() * 0.125f + 0.5);
                Rect rect = new Rect((int) (x1), (int) (y1), (int) x1 + a, (int) y2 + 1);
                canvas.drawRect(rect, selectHandlePaint);
            }
        }
    }

    /**
     * Rebuilds the caret rectangle from the stored offset, clamped to the paragraph length, for
     * use after layout changes; nothing happens without a caret or when its paragraph is gone.
     */
    public void resetCursorRect() {
        TxtEditorInfo textEditorInfo = null;
        if (cursorOffset != null) {
            int paragraphIndex = cursorOffset.getParagraphIndex();
            Paragraph paragraph = txtModel.getParagraph(paragraphIndex);
            if (paragraph == null) {
                return;
            }
            textEditorInfo = new TxtEditorInfo();
            textEditorInfo.paragraph = paragraph;
            textEditorInfo.cursorIndex = Math.min(paragraph.text.length(), cursorOffset.offset);
            setCursorInParagraph(textEditorInfo);
        }
    }

    /**
     * Runs the stored ends through setSelection again, which may clear them if a line no longer
     * has a bound.
     */
    public void resetSelection() {
        if (startOffset != null && endOffset != null) {
            setSelection(startOffset, endOffset);
        }
    }


    /**
     * Clears first so no handle stays marked as dragged, then sets the ends directly.
     */
    public void selectAll() {
        clearSelection();
        setSelectAllOffset();
    }

    /**
     * Records the finger position for auto-scroll and starts a step if scrolling is enabled and
     * none is running.
     */
    public void setCurrentPos(float x, float y) {
        this.currentX = x;
        this.currentY = y;
        startScrollAnimator();
    }

    /**
     * Places the caret at cursorIndex in the given paragraph: the page is found by absolute
     * offset, then the first line on it holding the index, and the width of the text before the
     * index gives x. With no matching line the caret falls to slot 0 with no indent. cursorOffset
     * is replaced only when the page's lines were found.
     */
    public void setCursorInParagraph(TxtEditorInfo textEditorInfo) {
        TxtModel model = txtModel;
        int pageInPara = txtModel.getPageIndexByPara(textEditorInfo.paragraph, textEditorInfo.paragraph.startOffset + textEditorInfo.cursorIndex);

        Line[] lineInfos = getLinesInfo(pageInPara);
        int paddingLeftOffset = 0;
        String str = "";
        int lineInPageIndex = 0;

        if (lineInfos != null) {
            for (int i = 0; i < lineInfos.length; i++) {
                if (lineInfos[i].getParagraphIndex() == textEditorInfo.paragraph.getParaIndex() && lineInfos[i].getStartOffset() <= textEditorInfo.cursorIndex && lineInfos[i].getEndOffset() >= textEditorInfo.cursorIndex) {
                    lineInPageIndex = i;
                    paddingLeftOffset = (int) (textEditorInfo.cursorIndex - lineInfos[i].getStartOffset());
                    str = textEditorInfo.paragraph.text.substring((int) lineInfos[i].getStartOffset(), (int) lineInfos[i].getEndOffset());
                    break;
                }
            }
        }

        Paint paint = model.getPaint();
        float paddingLeft = 0;
        if (paddingLeftOffset > 0) {
            try {
                paddingLeft = paint.measureText(str, 0, paddingLeftOffset);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        RectF rectF = getLineAnchor(pageInPara, lineInPageIndex);
        float x = rectF.left + paddingLeft;
        float y1 = rectF.top;
        float y2 = rectF.bottom;
        cursorRect = new RectF(x, y1, x, y2);
        if (lineInfos != null) {
            cursorOffset = new OffsetInfo(textEditorInfo.cursorIndex, lineInfos[lineInPageIndex].getParagraphIndex());
        }
    }

    /**
     * Places the caret at a touch point and returns the paragraph and index chosen. A touch below
     * the page's last line uses that last line. The result has paragraph and cursorIndex filled
     * whenever a line and its paragraph were found, even if measuring then fails and the caret is
     * left unchanged; with no lines it comes back empty.
     */
    public TxtEditorInfo setCursorOffset(float x, float y) {
        TxtEditorInfo textEditorInfo = new TxtEditorInfo();
        int pageInPara = getPointPageIndex(x, y);
        int lineInPage = getPointPageLineIndex(x, y, pageInPara);
        Line[] lineInfos = getLinesInfo(pageInPara);
        String str = "";
        Line line = null;
        boolean f = true;
        long offset = 0;
        if (lineInfos != null) {
            if (lineInfos.length > lineInPage) {
                line = lineInfos[lineInPage];
            } else {
                line = lineInfos[lineInfos.length - 1];
                lineInPage = lineInfos.length - 1;
            }

            // 选取点击点当前行固定距离内最接近的字
            offset = getCursorPointOffset(x, y, pageInPara, lineInPage, line);
            Loger.d("offset:" + offset);
        }
        if (line != null) {
            int count = (int) (offset - line.getStartOffset());
            int start = (int) line.getStartOffset();
            int end = (int) line.getEndOffset();
            Paragraph paragraph = txtModel.getParagraph(line.getParagraphIndex());
            if (paragraph == null) {
                return textEditorInfo;
            }

            str = paragraph.text;
            if (str != null) {
                textEditorInfo.paragraph = paragraph;
                textEditorInfo.cursorIndex = (int) offset;
                String subString = str.substring(start, end);
                Paint paint = txtModel.getPaint();
                float paddingLeft = 0;
                f = false;
                Loger.d("count:" + count);

                // A count of 0 means the caret sits at line start, so no measuring is needed and
                // the indent stays 0.
                if (count > 0) {
                    try {
                        paddingLeft = paint.measureText(subString, 0, count);
                        Loger.d("paddingLeft:" + paddingLeft);
                    } catch (IndexOutOfBoundsException e) {
                        f = true;
                        e.printStackTrace();
                    }
                }
                if (f) {
                    return textEditorInfo;
                }

                RectF rectF = getLineAnchor(pageInPara, lineInPage);
                x = rectF.left + paddingLeft;
                float y1 = rectF.top;
                float y2 = rectF.bottom;
                cursorRect = new RectF(x, y1, x, y2);
                cursorOffset = new OffsetInfo((int) offset, line.getParagraphIndex());
            }
        }
        return textEditorInfo;
    }

    /**
     * Places the caret at the paragraph index carried by textEditorInfo and returns it; returns
     * null and keeps the old caret when no line on the page holds the index, the paragraph is gone
     * or measuring fails.
     */
    public TxtEditorInfo setCursorOffset(TxtEditorInfo textEditorInfo) {
        int pageInPara = txtModel.getPageIndexByPara(textEditorInfo.paragraph, textEditorInfo.paragraph.startOffset + textEditorInfo.cursorIndex);
        Line[] lineInfos = getLinesInfo(pageInPara);
        int lineInPageIndex = -1;
        if (lineInfos != null) {
            for (int i = 0; i < lineInfos.length; i++) {
                Line line = lineInfos[i];
                if (line.getParagraphIndex() == textEditorInfo.paragraph.getParaIndex() && line.getStartOffset() <= textEditorInfo.cursorIndex && line.getEndOffset() >= textEditorInfo.cursorIndex) {
                    lineInPageIndex = i;
                    break;
                }
            }
        }

        if (lineInPageIndex >= 0) {
            Line line = lineInPageIndex >= 0 ? lineInfos[lineInPageIndex] : null;

            boolean f = false;
            int paddingLeftOffset = (int) (textEditorInfo.cursorIndex - line.getStartOffset());
            int start = (int) line.getStartOffset();
            int end = (int) line.getEndOffset();
            Paragraph paragraph = txtModel.getParagraph(line.getParagraphIndex());
            if (paragraph == null) {
                return null;
            }

            String str = paragraph.text;
            if (str != null) {
                String subString = str.substring(start, end);
                Paint paint = txtModel.getPaint();
                float paddingLeft = 0;
                if (paddingLeftOffset > 0) {
                    try {
                        paddingLeft = paint.measureText(subString, 0, paddingLeftOffset);
                    } catch (IndexOutOfBoundsException e) {
                        f = true;
                        e.printStackTrace();
                    }
                    if (f) {
                        return null;
                    }
                }

                RectF rectF = getLineAnchor(pageInPara, lineInPageIndex);
                float x = rectF.left + paddingLeft;
                float y1 = rectF.top;
                float y2 = rectF.bottom;
                cursorRect = new RectF(x, y1, x, y2);
                cursorOffset = new OffsetInfo(textEditorInfo.cursorIndex, line.getParagraphIndex());
                return textEditorInfo;
            }
        }
        return null;
    }

    /**
     * Takes effect on the next paint, since paintCursor and paintDragCursor set the caret colour
     * from this field each time.
     */
    public void setCursorShowColor(int color) {
        this.cursorShowColor = color;
    }

    /**
     * Keeps a zero-width copy at the given rectangle's right edge, so the end handle sits after
     * the last selected character.
     */
    public void setEndAnchor(RectF rectF) {
        endAnchor = new RectF();
        endAnchor.set(rectF);
        endAnchor.left = rectF.right;
    }

    /**
     * Extends a mouse selection from the press point saved by setMouseSelectionDown to the current
     * point. Lines whose start equals their end are rejected, so moving over such a line keeps the
     * previous selection.
     */
    public boolean setMouseSelection(float x, float y) {
        if (fixedOffset == null) {
            return false;
        }
        int o2 = getPointOffset(x, y);
        if (o2 < 0) {
            return false;
        }
        Line hitLine = getPointLine(x, y);
        if (hitLine == null) {
            return false;
        }
        if (hitLine.getStartOffset() == hitLine.getEndOffset()) {
            return false;
        }
        OffsetInfo offset = new OffsetInfo(o2, hitLine.getParagraphIndex());
        if (setSelection(offset, fixedOffset)) {
            makeAnchorBounds();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records the press point as the fixed end of a mouse selection without changing the
     * selection; the same empty-line rule applies.
     */
    public boolean setMouseSelectionDown(float x, float y) {
        int o1 = getPointOffset(x, y);
        if (o1 < 0) {
            return false;
        }
        Line hitLine = getPointLine(x, y);
        if (hitLine == null) {
            return false;
        }
        if (hitLine.getStartOffset() == hitLine.getEndOffset()) {
            return false;
        }

        fixedOffset = new OffsetInfo(o1, hitLine.getParagraphIndex());
        return true;
    }

    /**
     * Selects the word or phrase under a tap when no selection exists; the tap must lie inside the
     * drawn text of its line. The word BreakIterator gives the segment around the tapped offset,
     * and when CharChecker accepts it as word text the range is widened within its sentence to the
     * nearest separator on each side, a character CharChecker rejects or one in PUNCTUATION. The
     * caret is set to the end and setSelection validates the result.
     */
    public boolean setOffset(float x, float y) {
        if (hasSelection()) {
            return false;
        }
        int pageIndex = getPointPageIndex(x, y);
        RectF rectF = getLineBound(pageIndex, getPointPageLineIndex(x, y, pageIndex));
        if (rectF == null) {
            return false;
        }
        // A zero-width or zero-height line rectangle, as for an empty line, cannot be tapped into.
        if (rectF.left < rectF.right && rectF.top < rectF.bottom) {
            if (x < rectF.left || x > rectF.right || y < rectF.top || y >= rectF.bottom) {
                return false;
            }
        } else {
            return false;
        }

        boolean isWordText;
        int start, end;
        Line hitLine = getPointLine(x, y);  // 获取当前控制点为起止点的当前行
        int index = getPointOffset(x, y);   // 获取当前行无排除的行索引
        if (index < 0) {
            return false;
        }

        if (hitLine != null) {
            Paragraph paragraph = txtModel.getParagraph(hitLine.getParagraphIndex());
            if (paragraph != null && paragraph.text != null) {
                BreakIterator wbi = BreakIterator.getWordInstance();
                wbi.setText(paragraph.text);
                // following returns the first boundary after its argument and previous steps back
                // to the boundary at or before it. For "hello world" with boundaries 0, 5, 6, 11,
                // index 7 gives end 11 and start 6, so "world". An index at or past the last
                // boundary uses last minus 1, because following(last) returns DONE.
                int end1 = wbi.following(index >= wbi.last() ? wbi.last() - 1 : index); // following是向后判断
                int start1 = wbi.previous();
                String s = paragraph.text.substring(start1, end1);
                start = start1;
                end = end1;
                // 第一层判断
                isWordText = CharChecker.isWordChar(s);
                if (isWordText) {
                    // 第二层判断：在分句内向两侧扩展到分隔字符为止
                    BreakIterator sbi = BreakIterator.getSentenceInstance();
                    sbi.setText(paragraph.text);
                    // The same boundary lookup at sentence level bounds how far the scans below
                    // may reach.
                    int sentenceEnd = sbi.following(index >= sbi.last() ? (sbi.last() - 1) : index);
                    int sentenceStart = sbi.previous();
                    // 从当前段中获取分句
                    String s1 = paragraph.text.substring(sentenceStart, sentenceEnd);
                    // Position of the tap within the sentence, clamped to its last character so
                    // both scans start on a real character.
                    int index1 = index - sentenceStart;
                    if (index1 >= s1.length()) {
                        index1 = s1.length() - 1;
                    }
                    /*
                     * 查找当前位置左侧第一个分隔位置
                     */
                    int i;
                    // Scans left from the tapped character to the first character that
                    // CharChecker.isWordChar rejects or that appears in PUNCTUATION; the range
                    // starts just after it. If there is none, i ends at -1 and the range starts at
                    // the sentence start.
                    for (i = index1; i >= 0; i--) {
                        String c = s1.substring(i, i + 1);
                        if (!CharChecker.isWordChar(c) || PUNCTUATION.contains(c)) {
                            i = i + 1;
                            break;
                        }
                    }
                    int left = Math.max(0, i) + sentenceStart;
                    /*
                     * 查找当前位置右侧第一个分隔位置
                     */
                    for (; index1 < s1.length(); index1++) {
                        String c = s1.substring(index1, index1 + 1);
                        if (!CharChecker.isWordChar(c) || PUNCTUATION.contains(c)) {
                            break;
                        }
                    }
                    int right = index1 + sentenceStart;
                    // 选中分句内的范围
                    start = Math.max(sentenceStart, left);
                    end = Math.min(sentenceEnd, right);
                }

                startOffset = new OffsetInfo(start, paragraph.getParaIndex());
                endOffset = new OffsetInfo(end, paragraph.getParaIndex());
                cursorOffset = endOffset;
                if (setSelection(startOffset, endOffset)) {
                    makeAnchorBounds();
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Sets the range from the first paragraph's start to the end of the last paragraph's text
     * without calling setSelection, so no page or line checks apply; the caret shares the end
     * object. An empty paragraph list makes get(-1) throw IndexOutOfBoundsException.
     */
    public void setSelectAllOffset() {
        Paragraph paragraph = txtModel.getAllParagraphs().get((txtModel.getAllParagraphs().size() - 1));
        startOffset = new OffsetInfo(0, 0);
        endOffset = new OffsetInfo(paragraph.text.length(), paragraph.getParaIndex());
        cursorOffset = endOffset;
    }

    /**
     * Moves whichever handle hitSelection or hitLongPressSelection marked as dragged; false when
     * none is.
     */
    public boolean setSelection(float x, float y) {
        switch (currentAnchor) {
            case ANCHOR_START:
                return setSelectionStart(x, y);
            case ANCHOR_END:
                return setSelectionEnd(x, y);
            default:
                return false;
        }
    }

    public boolean setSelectionEnd(float x, float y) {
        // Shifts the touch so hit-testing happens on the handle's line. Example: the drag began
        // with the finger at y 600 and the end anchor's bottom at 580, so anchorPosition.y is 579;
        // moving the finger to 700 tests y 679, the handle's row moved by the same 100.
        y = anchorPosition.y * zoom - startPosition.y + y;
        if (fixedOffset == null) {
            return false;
        }
        int o2 = getPointOffset(x, y);
        if (o2 < 0) {
            return false;
        }
        Line hitLine = getPointLine(x, y);
        if (hitLine == null) {
            return false;
        }
        if (hitLine.getStartOffset() == hitLine.getEndOffset()) {
            return false;
        }

        OffsetInfo offset = new OffsetInfo(o2, hitLine.getParagraphIndex());
        // setSelection orders the ends, so after dragging past the fixed end the stored end is the
        // fixed one; the caret then takes whichever end is later.
        if (setSelection(fixedOffset, offset)) {
            makeAnchorBounds();
            cursorOffset = endOffset;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets a selection from paragraph indices and in-paragraph offsets with the caret on the end;
     * setSelection rejects an empty or unresolvable pair.
     */
    public boolean setSelectionInfo(int startPara, int endPara, int startIndex, int endIndex) {
        Log.d("TxtSelectionHelper", "setSelectionInfo = " + startPara + "," + endPara + ",  " + startIndex + ", " + endIndex);
        startOffset = new OffsetInfo(startIndex, startPara);
        endOffset = new OffsetInfo(endIndex, endPara);
        cursorOffset = endOffset;
        if (setSelection(startOffset, endOffset)) {
            makeAnchorBounds();
            return true;
        } else {
            return false;
        }
    }

    public boolean setSelectionStart(float x, float y) {
        // The touch y is shifted onto the handle's line as in setSelectionEnd.
        y = anchorPosition.y * zoom - startPosition.y + y;
        if (fixedOffset == null) {
            return false;
        }
        int o1 = getPointOffset(x, y);
        if (o1 < 0) {
            return false;
        }
        Line hitLine = getPointLine(x, y);
        if (hitLine == null) {
            return false;
        }
        if (hitLine.getStartOffset() == hitLine.getEndOffset()) {
            return false;
        }

        OffsetInfo offset = new OffsetInfo(o1, hitLine.getParagraphIndex());
        // The new offset is passed first, but setSelection orders the pair, so dragging the start
        // past the fixed end still stores a valid range.
        if (setSelection(offset, fixedOffset)) {
            makeAnchorBounds();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps a zero-width copy at the given rectangle's left edge, where the start handle is drawn.
     */
    public void setStartAnchor(RectF rectF) {
        startAnchor = new RectF();
        startAnchor.set(rectF);
        startAnchor.right = startAnchor.left;
    }

    /**
     * Only enables scrolling; a step begins on the next setCurrentPos.
     */
    public void startAutoScroll() {
        canAutoScroll = true;
    }

    /**
     * Also drops fixedOffset, so drag calls return false until a new hit. A running step finishes,
     * and its end listener's call to startScrollAnimator then returns at the canAutoScroll check.
     */
    public void stopAutoScroll() {
        canAutoScroll = false;
        fixedOffset = null;
    }

    /**
     * Extra separators for setOffset's scans, treated as boundaries even when CharChecker accepts
     * them.
     */
    private static final String PUNCTUATION = "。！？：；…~·#……&*（）——+=|、，“”‘’";

}
