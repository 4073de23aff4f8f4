package app.layout;

import android.graphics.Canvas;
import com.android.java.awt.PaintSource;
import com.android.java.awt.Rectangle;
import emo.commonkit.Border;
import emo.commonkit.border.ParagraphBorder;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.memory.BlockElement;
import emo.commonkit.MemoryBlock;
import emo.commonpg.PGRenderUtils;
import emo.interfaces.pg.TextAnimationPainter;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.view.AdjustWidthInfo;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.BulletView;
import emo.simpletext.view.RowBound;
import emo.simpletext.view.RowView;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.contentmanager.CMUtility;
import emo.wp.funcs.find.FindAllHighlighter;
import doc.model.api.Document2;
import app.layout.InvitationError;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import app.layout.PaintContext;
import app.layout.GlyphRectPainter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 代表一行连续的文本块.<br>
 * 文本按行显示的时候, 必须对文本进行分行处理, 每一行的连续文字块就是LineLayoutView对象.<br>
 */
public class LineLayoutView extends BaseView implements BlockElement, RowView,
        TextAnimationPainter {
    protected BulletView bulletView;
    private ArrayList<Integer> breakPoints = new ArrayList<Integer>();
    private Hashtable<Integer, Integer> indexMap;
    private MemoryBlock memBlock;
    private int indexInBlock;
    protected boolean dirtyFlag;
    protected byte alignMode;
    private byte alignment;
    private boolean collapsed;
    protected float ascent;
    private float bottomMargin;
    protected OffsetValueTable borderGroup;
    private boolean breakable;
    /** 行在元素内的起始偏移和长度 */
    protected int baseOffset;
    protected int segmentLength;
    protected float ascent2;

    private int lastIndex;
    private float indentStart;
    private float extraSpace;
    private float[] charSpacing;
    private boolean hasSelection;
    protected boolean layoutCached;
    protected boolean fixedWidth;
    protected float availableSpan;
    protected boolean adjustWidthEnabled;
    private AdjustWidthInfo adjustInfo;
    private boolean hasExtra;
    private Vector<Integer> adjustWidthOffsets;
    private boolean hasSolidObject;
    private PaintSource[] decorations;
    private SubLineView firstChild;

    /**
     * 绘制视图内容。
     * 
     * @param canvas   当前绘制要使用的画布。
     * @param g        设备环境。
     * @param ctx      用于文档缩放的环境上下文。
     * @param x        视图显示起点X坐标。
     * @param y        视图显示起点Y坐标。
     * @param zoom     当前显示缩放率。
     * @param flag     为true时不绘制拼写错误标识和点框
     */
    public synchronized void paintView(Canvas canvas, GraphicsContext g, PaintContext ctx, float x, float y,
            float zoom, boolean flag) {
        if (suspended)
            return;
        Document2 doc = getDocument();
        SimpleTextView tv = (SimpleTextView) getContainer();

        if (doc == null || tv == null) {
            return;
        }
        // 保存最初的剪裁范围
        g.getCanvas().save();

        // Read before any clipping, so all clips below are built from the original extents.
        Rectangle oldClip = g.getClipBounds();
        // Shadings are updated once. fixedWidth stays true until dispose clears it.
        if (!fixedWidth) {
            updateShadings(this.originX, this.originY);
            fixedWidth = true;
        }
        long start = getStartOffset(doc);
        long end = getEndOffset(doc);
        LayoutView parent = getParent();
        ParagraphBorder border = (ParagraphBorder) parent.getBorder();
        int type = parent.getType();
        LayoutRoot root = getRoot();
        float minExtra = 4.0F;
        float startInset;
        float endInset;

        // 剪裁边框所在的区域
        if (direction == 0 || direction == 1) {
            // Clipping happens only when a space is negative or the line is dirty. Otherwise both
            // insets stay 0.
            if (topSpace < 0 || bottomSpace < 0 || dirtyFlag) {
                float vStart = getLayoutLocation((byte) 1);
                boolean isFirstPara = start == getElemStart(doc);
                boolean isLastPara = end >= getElemEnd(doc);
                // 设置内边距
                startInset = isFirstPara
                        ? parent.getTopInset() + (border != null ? border.getTopWidth() + border.topGap : 0.0F)
                        : 0.0F;
                endInset = isLastPara
                        ? parent.getBottomInset()
                                + (border != null ? border.getBottomWidth() + border.bottomGap : 0.0F)
                        : 0.0F;
                if (root != null && root.getType() == 18) {
                    if (((ShapeTextRoot) root).needsClip()) {
                        // Worked example: zoom 2, top 100, startInset 5, span 20, endInset 0.
                        // clipTop = 190 and the clip y = (int)190.5 - 1 = 189. height = (int)(240
                        // - 190 + 0.5 + 6) = 56. At zoom <= 1 the padding is 4 instead of zoom *
                        // 3.
                        float extra = zoom > 1.0F ? zoom * 3.0F : minExtra;
                        float top = vStart + y;
                        float clipTop = (top - startInset) * zoom;
                        g.clipRect(oldClip.x,
                                (int) (clipTop + 0.5F) - 1,
                                oldClip.width,
                                (int) ((top + getLayoutSpan((byte) 1) + endInset) * zoom - clipTop + 0.5F + extra));
                    }
                } else {
                    float extra = zoom > 1.0F ? zoom * 3.0F : minExtra;
                    float top = vStart + y;
                    float clipTop = (top - startInset) * zoom;
                    g.clipRect(oldClip.x,
                            (int) (clipTop + 0.5F) - 1,
                            oldClip.width,
                            (int) ((top + getLayoutSpan((byte) 1) + endInset) * zoom - clipTop + 0.5F + extra));
                }
            } else {
                startInset = 0.0F;
                endInset = 0.0F;
            }

            if (type == 2 && availableSpan > 0) {
                // 此方向无需额外剪裁
            }
        } else {
            if (leftSpace < 0 || rightSpace < 0 || dirtyFlag) {
                float hStart = getLayoutLocation((byte) 0);
                boolean isFirstPara = start == getElemStart(doc);
                boolean isLastPara = end >= getElemEnd(doc);
                // 设置内边距
                startInset = (isFirstPara && direction == 3 || isLastPara && direction == 2)
                        ? parent.getLeftInset() + (border != null ? border.getLeftWidth() + border.leftGap : 0.0F)
                        : 0.0F;
                endInset = (isFirstPara && direction == 2 || isLastPara && direction == 3)
                        ? parent.getRightInset() + (border != null ? border.getRightWidth() + border.rightGap : 0.0F)
                        : 0.0F;
                if (root != null && root.getType() == 18) {
                    if (((ShapeTextRoot) root).needsClip()) {
                        float extra = zoom > 1.0F ? zoom * 3.0F : minExtra;
                        float left = x + hStart;
                        float clipLeft = (left - startInset) * zoom;
                        g.clipRect((int) (clipLeft + 0.5F) - 1, oldClip.y,
                                (int) ((left + getLayoutSpan((byte) 0) + endInset) * zoom - clipLeft + 0.5F + extra),
                                oldClip.height);
                    }
                } else {
                    float extra = zoom > 1.0F ? zoom * 3.0F : minExtra;
                    float left = x + hStart;
                    float clipLeft = (left - startInset) * zoom;
                    g.clipRect((int) (clipLeft + 0.5F) - 1, oldClip.y,
                            (int) ((left + getLayoutSpan((byte) 0) + endInset) * zoom - clipLeft + 0.5F + extra),
                            oldClip.height);
                }
            } else {
                startInset = 0.0F;
                endInset = 0.0F;
            }

            if (type == 2 && availableSpan > 0) {
                // Limits the line to availableSpan along the vertical axis. Direction 2 measures
                // it down from the top inset; other directions measure it up from the line bottom.
                if (direction == 2) {
                    g.clipRect(oldClip.x, oldClip.y, oldClip.width,
                            (int) ((originY + y - getTopInset() + availableSpan) * zoom) - oldClip.y);
                } else {
                    float bottom = originY + y + getLayoutSpan((byte) 1);
                    g.clipRect(oldClip.x, (int) ((bottom - availableSpan) * zoom), oldClip.width,
                            (int) availableSpan);
                }
            }
        }

        int docType = 0;
        if (root != null) {
            docType = root.getType();
        }

        // 自适应文字宽度的标记线
        boolean paintMarks = true;
        if (root != null && docType != 27 && !PGRenderUtils.isMapMode()) {
            if (g.isPaintAutofitToTextUnderLine()) {
                Justifier2.drawMarker(g, getStartOffset(doc), getEndOffset(doc), tv, this, x, y, zoom);
            } else {
                ((AWHandler) doc.getHandler(21)).paintAdjustWidthLine(g,
                        start, end, tv, this, x, y, zoom);
            }
        }

        paintGlyphRects(canvas, g, x, y, zoom);

        // False only for presentation content in map mode. It gates the paragraph background,
        // comment background and style 3 below.
        boolean print = !(TextControl.isPresentationContent(doc.getContentType()) && PGRenderUtils.isMapMode());
        if (print) {
            // 段落背景色
            FUtilities.paintStyleLighter(g, start, end, this, 4, x, y, zoom);
            // 绘制当前行的批注标记
            if (commentSpace > 0
                    && FUtilities.hasComments(doc, start) && docType != 27) {
                // Comment backgrounds are skipped when the paint context hides hidden text.
                if (!(ctx instanceof HiddenTextContext && ((HiddenTextContext) ctx).isHidden())) {
                    ((CommentHandler) doc.getHandler(3)).paintBackground(g, start, end, tv, doc, this,
                            x, y, zoom);
                }
            }
        }
        if (doc.existHandler(7)) {
            FUtilities.paintStyleLighter(g, start, end, this, 7, x, y, zoom);
        }
        if (doc.existHandler(25)) {
            FUtilities.paintStyleLighter(g, start, end, this, 25, x, y, zoom);
        }

        // 绘制背景
        if (!PGRenderUtils.isMapMode() && root != null) {
            ViewHelper.paintBackground(g, this, doc, root, x + originX, y + originY, zoom);
        }

        // Children paint first, so the paragraph borders drawn next sit on top of the text.
        super.paint(canvas, g, ctx, x, y, zoom);
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            ParagraphBorder tmp = (ParagraphBorder) child.getBorder();
            if (tmp != null) {
                paintBorder(canvas, g, x, y, zoom, tmp, startInset, endInset);
            }
        }

        // 绘制项目符编号标记
        if (bulletView != null) {
            bulletView.paint(canvas, g, x, y, zoom);
        }

        InvitationError errProc = null;
        if (root != null) {
            errProc = root.getErrorPainter();
            RowBound bounds = root.getDocumentBounds();
            if (bounds != null) {
                byte kind = bounds.kind;
            }
        }

        // 绘制各种标识功能
        if (!flag) {
            // 绘制拼写语法标识
            if (errProc != null) {
                errProc.paintError(canvas, doc, g, this, x, y, start, end, zoom);
            }

            if (!ViewHelper.isPaintSuppressed(this))
                FUtilities.paintStyleLighter(g, start, end, this, 0, x, y, zoom);
        } else {
            paintMarks = false;
        }

        // Editing marks are left out only when the app type is 2 in read-only view mode.
        if (MainApp.getInstance().getAppType() != 2 || !MainApp.getInstance().isReadOnlyViewMode()) {
            // 编辑标识
            FUtilities.paintStyleLighter(g, start, end, this, -1, x, y, zoom);

            if (TextControl.isFormContent(doc.getContentType()))
                FUtilities.paintStyleLighter(g, start, end, this, 27, x, y, zoom);
        }

        if (print) {
            FUtilities.paintStyleLighter(g, start, end, this, 3, x, y, zoom);
        }
        if (doc.existHandler(19))
            CMUtility.paintDictionaryLine(g, this, x, y, zoom);

        if (docType != 27)
            ((BookmarkHandler) doc.getHandler(0)).paintHideBookmarkBackground(canvas,
                    g, start, end, tv, doc, this, x, y, zoom, false);

        if (paintMarks) {
            FUtilities.paintStyleLighter(g, start, end, this, 23, x, y, zoom);
        }

        FindAllHighlighter.paintFindAll(g, this, x, y, zoom);

        g.getCanvas().restore();

    }

    @Override
    public boolean isPunctuationOverflowAllowed() {
        return getDocument().getAttributeStyleManager().isAllowPunctuationOverflow(element.getAttributes());
    }

    public boolean isWrapped() {
        return breakable;
    }

    public boolean hasLayoutChildren() {
        return firstChild != null || hasExtra;
    }

    @Override
    public synchronized void close() {
        super.close();

    }

    /**
     * Clamps the border rectangle to this line's span, widened by the insets, then pulls it in by
     * the zoom-scaled side width.
     */
    protected void paintBorder(Canvas canvas, GraphicsContext g, float x, float y,
            float zoom, ParagraphBorder tmp, float topOffset, float bottomOffset) {
        float gx = tmp.boundsX + x + originX, gy = tmp.boundsY
                + y + originY, w = tmp.boundsWidth, h = tmp.boundsHeight;
        if (getDirection() == 0 || getDirection() == 1) {

            // 修正边框的坐标位置, 防止越界
            float top = y + getLayoutLocation((byte) 1) - topOffset;
            // Worked example: gy 95, top 100, top width 2. gap = |95 - 100 - 2| = 7, gy becomes
            // 101 and h shrinks by 7.
            if (gy < top) { // 上边界
                float gap = Math
                        .abs(gy - top - tmp.getTopWidth());
                gy = tmp.getTopWidth() + top - 1;
                h -= gap;
            }
            // 下边界
            float bottom = top
                    + (getLayoutSpan((byte) 1) + bottomOffset + topOffset);
            // Trims whatever reaches past the bottom edge less the bottom border width.
            if (gy + h > bottom - tmp.getBottomWidth()) {
                float gap = Math
                        .abs(gy + h - (bottom - tmp.getBottomWidth()));
                h -= gap;
            }

            // 根据缩放率自适应偏移
            float gap = tmp.getSideWidth(2, zoom) / zoom;
            gy += gap;
            h -= 2 * gap;

        } else {
            // 修正边框的坐标位置, 防止越界
            float left = getLayoutLocation((byte) 0) + x - topOffset;
            if (gx < left) { // 左边界
                float gap = Math
                        .abs(gx - left - tmp.getRightWidth());
                gx = tmp.getTopWidth() + left - 1;
                w -= gap;
            }
            // 右边界
            float right = left
                    + (getLayoutSpan((byte) 0) + bottomOffset + topOffset);
            if (gx + w > right - tmp.getRightWidth()) {
                float gap = Math
                        .abs(gx + w - (right - tmp.getRightWidth()));
                w -= gap;
            }

            // 根据缩放率自适应偏移
            float gap = tmp.getSideWidth(0, zoom) / zoom;
            gx += gap;
            w -= 2 * gap;
        }

        // 绘制修正后的边框
        tmp.paint(g, gx, gy, w, h, zoom, g.getClip());

    }

    @Override
    public synchronized void deleteChild(LayoutView child, boolean nodelete) {
        super.deleteChild(child, nodelete);
    }

    @Override
    public synchronized void dispose() {
        LayoutView removeView;

        // Read before super.dispose() runs, so the walk below uses the child list as it was.
        LayoutView child = getChildView();
        super.dispose();
        baseOffset = 0;
        segmentLength = 0;
        adjustInfo = null;
        ascent2 = 0;
        availableSpan = 0;
        bottomMargin = 0;
        if (bulletView != null) {
            bulletView.dispose();
            bulletView = null;
        }
        suspended = false;
        fixedWidth = false;
        adjustWidthEnabled = false;
        alignment = 0;
        alignMode = 0;
        ascent = 0;
        setBorderRect(0, 0, 0, 0);
        collapsed = false;
        // 释放子视图
        while (child != null) {
            removeView = child;
            // The next link is read before disposing, so the walk can go on.
            child = child.getNextView();
            removeView.dispose();
        }

        // 释放附加的行子视图
        child = firstChild;
        while (child != null) {
            // A chain taken over by another parent stops the release here. In that case
            // firstChild, borderGroup and the remaining state are left as they are, and release()
            // is not called.
            if (child.getParent() != this) {
                // 父视图已不是自己时停止释放
                setRevision(null);
                return;
            }
            removeView = child;
            child = child.getNextView();
            removeView.dispose();
        }
        firstChild = null;
        if (borderGroup != null) {
            borderGroup.recycle();
            borderGroup = null;
        }
        layoutCached = false;
        indexMap = null;
        adjustWidthOffsets = null;
        hasSelection = false;
        // Runs last, after every field has been reset.
        release();
    }

    /**
     * charSpacing holds four floats per decoration: x, y, width and height, relative to the
     * origin. Its length must be at least 4 * decorations.length.
     */
    protected void paintGlyphRects(Canvas canvas, GraphicsContext g, float xPaintOffset, float yPaintOffset, float scale) {
        for (int r = 0; r < decorations.length; r++) {
            GlyphRectPainter.paint(canvas, g, charSpacing[r * 4] + xPaintOffset + originX,
                    charSpacing[r * 4 + 1] + yPaintOffset + originY,
                    charSpacing[r * 4 + 2],
                    charSpacing[r * 4 + 3], scale, decorations[r]
                    );
        }
    }

    /**
     * lastIndex -1 means no index yet.
     */
    public void reset() {
        this.hasSolidObject = false;
        this.lastIndex = -1;
        this.indentStart = 1.0F;
        this.breakPoints.clear();
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    @Override
    public Border getBorder() {
        // The line has no border of its own. Paragraph borders come from its children in
        // paintView.
        return null;
    }

    /**
     * Finds the child whose offset range holds filePos. At a boundary, flag picks the side: false
     * takes the child starting at filePos, true takes the child ending there. For example, with
     * children [10,20) and [20,30), filePos 20 gives the first child when flag is true and the
     * second when false. Returns null when no child fits.
     */
    @Override
    public LayoutView getChildView(long filePos, boolean flag) {
        Document2 doc = getDocument();
        long maxOffset = doc.getAreaEndOffset(filePos);

        LayoutView child = null;
        boolean retried = false;
        long end = -1;
        long start = -1;
        boolean valid = false;
        while (!valid) {
            for (child = getChildView(); child != null; child = child
                    .getNextView()) {
                long childStart = child.getStartOffset(doc);
                long childEnd = child.getEndOffset(doc);
                // Positions strictly inside a child always match. A boundary matches only on the
                // side chosen by flag, until the retry pass accepts both sides.
                if (childStart < filePos && filePos < childEnd
                        || childStart == filePos && (!flag || retried)
                        || filePos == childEnd && (flag || retried)) {
                    valid = true;
                    break;
                }
            }
            if (child == null) {
                // 第一次未找到时放宽边界条件再找一次
                if (!retried) {
                    retried = true;
                    continue;
                }
                // end == -1 marks the first pass after the retry. The line's own bounds are read
                // once here and reused on later passes.
                if (end == -1) {
                    end = getEndOffset(doc);
                    start = getStartOffset(doc);
                    // child is null here, so this returns null when filePos lies outside the line
                    // or past the area end. It also returns null when filePos sits on a boundary
                    // that flag excludes.
                    if (filePos < start || filePos > end
                            || filePos > maxOffset || (filePos == maxOffset
                                    && !flag) || (filePos == start && flag)
                            || (filePos == end && !flag)) {
                        return child;
                    }
                    // At the line end with flag set, step back one so getLeafStartOffset lands in
                    // the last leaf of this line, not the next one.
                    if (filePos == end && flag) {
                        filePos--;
                    }
                    if (flag) {
                        filePos = doc.getLeafStartOffset(filePos);
                        continue;
                    }
                } else {
                    if (filePos < start || filePos > end
                            || filePos > maxOffset || (filePos == maxOffset
                                    && !flag) || (filePos == start && flag)
                            || (filePos == end && !flag)) {
                        return child;
                    }
                    // On later passes flag moves filePos back into the previous leaf each time.
                    // The bound checks above end the search once it falls before start.
                    if (flag) {
                        filePos--;
                        filePos = doc.getLeafStartOffset(filePos);
                        continue;
                    }
                }
                // Without flag the search moves forward to the leaf end. It stops once filePos
                // equals end, which the checks above reject for !flag.
                filePos = doc.getLeafEndOffset(filePos);
            }
        }
        return child;
    }

    @Override
    public Object getCopy() {
        LineLayoutView copy = new LineLayoutView(element);
        copyInto(copy);
        return copy;
    }

    @Override
    public long getEndOffset(Document2 doc) {
        // Worked example: element start 100, baseOffset 12, segmentLength 30 gives 142.
        return this.getElement().getStartOffset(doc) + baseOffset
                + segmentLength;
    }

    @Override
    public int getIndexInBlock() {
        return indexInBlock;
    }

    @Override
    public MemoryBlock getMemBlock() {
        return memBlock;
    }

    public int getOffset() {
        return baseOffset;
    }

    /**
     * A non-negative filePos first locates the child holding it, with shift choosing the boundary
     * side as flag does above. A negative filePos is a sentinel: -1 starts from one end of the
     * line and any other negative value from the other, depending on direction.
     */
    @Override
    public long getPosStepCoord(long filePos, boolean forward, boolean shift,
            boolean[] isAt, boolean isLast) {
        long pos;
        LayoutView child;
        if (filePos >= 0) { // 起点有效
            Document2 doc = getDocument();
            long areaEnd = doc.getAreaEndOffset(filePos);
            child = null;
            pos = filePos;
            boolean valid = false;
            long minOffset = -1;
            long maxOffset = -1;
            while (!valid) {
                for (child = getChildView(); child != null; child = child.getNextView()) {
                    long start = child.getStartOffset(doc);
                    long end = child.getEndOffset(doc);
                    if (start < pos && pos < end
                            || start == pos && !shift // 起点
                            || pos == end && shift) { // 终点
                        valid = true;
                        break;
                    }
                }
                // valid is already true, so continue leaves the search loop.
                if (child != null) {
                    continue;
                }
                if (maxOffset == -1) {
                    maxOffset = getEndOffset(doc);
                    minOffset = getStartOffset(doc);
                    if (pos < minOffset || pos > maxOffset
                            || pos > areaEnd || (pos == areaEnd && !shift)
                                    || (pos == minOffset && shift)
                                    || (pos == maxOffset && !shift)) {
                        break;
                    }
                    if (pos == maxOffset && shift) {
                        pos--;
                    }
                    if (shift) {
                        pos = doc.getLeafStartOffset(pos);
                        continue;
                    }
                } else {
                    if (pos < minOffset || pos > maxOffset
                            || pos > areaEnd || (pos == areaEnd && !shift)
                                    || (pos == minOffset && shift)
                                    || (pos == maxOffset && !shift)) {
                        break;
                    }
                    if (shift) {
                        pos--;
                        pos = doc.getLeafStartOffset(pos);
                        continue;
                    }
                }
                pos = doc.getLeafEndOffset(pos);
            }
        } else {
            // With direction 0 or 2, -1 starts at the last child and other sentinels at the first.
            // The other directions reverse this.
            if (filePos == -1) {
                if (direction == 0 || direction == 2) {
                    child = getLastChild();
                } else {
                    child = getChildView();
                }
            } else {
                if (direction == 0 || direction == 2) {
                    child = getChildView();
                } else {
                    child = getLastChild();
                }
            }
            pos = filePos;
        }

        while (child != null) {
            filePos = child.getPosStepCoord(pos, forward, shift, isAt, isLast);

            // A negative result means the child had no step to offer. The walk moves to the
            // neighbour in reading order and passes -2 (forward) or -1 (backward) so the neighbour
            // starts from its near end. If every child returns negative, the last sentinel is
            // returned.
            if (filePos >= 0) {
                break;
            } else {
                if (forward) {
                    if (direction == 0 || direction == 2) {
                        child = child.getNextView();
                    } else {
                        child = child.getPreView();
                    }
                    pos = -2;
                } else {
                    if (direction == 0 || direction == 2) {
                        child = child.getPreView();
                    } else {
                        child = child.getNextView();
                    }
                    pos = -1;
                }
            }
        }

        return filePos;
    }

}
