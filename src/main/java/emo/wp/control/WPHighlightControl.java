package emo.wp.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.layout.BorderUtil;
import emo.table.view.CellView;
import app.layout.DecorationView;
import app.layout.LineLayoutView;
import app.layout.PageView2;
import app.layout.PageViewFactory;
import app.layout.RevisionState;
import app.layout.SectionView2;
import app.editor2.HighlightPainter;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.base.R;
import com.syrotro.talraVel.WPTalraVelHelper;

import emo.commonkit.ShapeHelper;
import emo.commonkit.border.BoxBorder;
import emo.commonkit.font.GraphicsContext;
import emo.ebeans.Theme;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableCellUtil;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.BaseView;
import emo.table.control.TableSelectionHelper;
import emo.wp.funcs.wpshape.WPShapeUtil;

import java.util.ArrayList;

public class WPHighlightControl implements HighlightPainter {
    protected SimpleTextView textView;
    /**
     * ranges[0] holds the number of selection ranges; range n spans
     * ranges[2n] to ranges[2n + 1]
     */
    protected long[] ranges;
    private FloatRectangle[] rects;
    private FloatRectangle[] prevRects;
    private boolean paintEnabled;
    private Drawable leftHandle;
    private Drawable rightHandle;
    private ArrayList<Rectangle> paintedRects = new ArrayList<Rectangle>();
    /** The rectangles painted since the last paint of the view ended (updateHighlight). */
    private final ArrayList<Rectangle> passRects = new ArrayList<Rectangle>();
    private Rectangle leftHandleRect = new Rectangle();
    private Rectangle rightHandleRect = new Rectangle();

    public Rectangle getRightHandleRect() {
        return rightHandleRect;
    }

    private Rectangle leftHitRect = new Rectangle();
    private Rectangle rightHitRect = new Rectangle();
    private RectF scratchRectF = new RectF();
    private Paint fillPaint = new Paint();

    private Color highlightColor;
    private Rectangle highlightRect = new Rectangle(0, 0, 0, 0);
    private int type2 = -1;
    private byte caretMode = 2;
    private Rectangle repaintRect = new Rectangle();
    private long minOffset = -1;
    private long maxOffset = Long.MAX_VALUE;
    long highlightStart;
    long highlightEnd;
    private boolean highlightEnabled = true;
    private boolean visibleFlag = true;
    private boolean adjustInsets = true;
    private boolean findMode;
    private boolean wordSelect;
    private boolean vertical;

    private LineLayoutView startCursor;
    private LineLayoutView endCursor;
    private boolean anchored;
    private Rectangle startHandleRect;
    private Rectangle endHandleRect;
    FloatRectangle startBox = new FloatRectangle();
    FloatRectangle endBox = new FloatRectangle();
    FloatRectangle prevStartBox = new FloatRectangle();
    FloatRectangle prevEndBox = new FloatRectangle();
    int textDirection = 0;

    private float zoom = 1;

    private Rectangle selectionRect = new Rectangle();
    private long anchorOffset;
    private long lastOffset;

    public WPHighlightControl(SimpleTextView textView) {
        new Paint();
        this.textView = textView;
        leftHandle = textView.getResources().getDrawable(R.drawable.a0000_select_control_wp_for_phone_left);
        rightHandle = textView.getResources().getDrawable(R.drawable.a0000_select_control_wp_for_phone_right);
    }

    public Rect getHandleSize() {
        Rect size = new Rect();
        size.set(0, 0, leftHandle.getIntrinsicWidth(), leftHandle.getIntrinsicHeight());
        return size;
    }

    private long[] expandRanges(int padding) {
        long[] ranges = this.ranges;
        long[] newRanges = new long[ranges.length + padding];
        System.arraycopy(ranges, 0, newRanges, 0, ranges.length);
        this.ranges = newRanges;
        return newRanges;
    }

    private void removeRangeAt(long[] r, int idx) {
        int j = idx + 2;
        while (true) {
            if (j > 2 * (1 + r[0]) - 1) {
                j = -1;
                break;
            }
            if (r[j] != -1)
                break;
            j = j + 2;
        }
        if (j != -1) {
            for (int i = j; i <= 2 * (1 + r[0]) - 1; i++) {
                r[i - (j - idx)] = r[i];
                r[i] = -1;
            }
            r[0] -= (j - idx) / 2;
        } else {
            // idx is the last selection range, just remove it
            r[0] = r[0] - (2 * (1 + r[0]) - idx) / 2;
        }
    }

    /**
     * binary search the position of offset in ranges.
     */
    private int findRangeIndex(long[] ranges, long offset, boolean low) {
        boolean isMidSelRange = false;
        int count = (int) ranges[0];
        int ret = 1;
        int end = (count + 1) * 2 - 1;
        int mid = (end + 2) / 2;
        if (ranges[0] != 0) {
            if (ranges[0] == 1) {
                if (low) {
                    if (offset < ranges[2])
                        return ret;
                    if (offset >= ranges[3])
                        return 3;
                } else {
                    if (offset <= ranges[2])
                        return ret;
                    if (offset > ranges[3])
                        return 3;
                }
            } else {
                boolean isOffsetLarger = false;
                boolean isOffsetSmaller = false;
                int lastIndex = 0;
                int start = 2;
                while (true) {
                    if (end != start + 1) {
                        if (offset > ranges[mid]) {
                            isOffsetLarger = true;
                            start = mid;
                            lastIndex = start;
                            mid = (start + end) / 2;
                            continue;
                        }
                        if (offset < ranges[mid]) {
                            isOffsetSmaller = true;
                            end = mid;
                            mid = (start + end) / 2;
                            continue;
                        }
                        isMidSelRange = true;
                        lastIndex = !low ? mid - 1 : mid;
                    }
                    if (isOffsetLarger && !isOffsetSmaller && !isMidSelRange) {
                        return (low ? offset < ranges[end] : offset <= ranges[end]) ? end - 1 : end;
                    }
                    if (!isOffsetLarger && isOffsetSmaller && !isMidSelRange) {
                        if (low ? offset < ranges[2] : offset <= ranges[2]) {
                            return ret;
                        }
                        break;
                    }
                    return lastIndex;
                }
            }
            ret = 2;
        }
        return ret;
    }

    private long resolveStartOffset(boolean recalc, long start, int index) {
        if (recalc) {
            setAnchorOffset(-1);
        }
        long offset = (index % 2 == 0 && start >= anchorOffset) ? ranges[index + 1] : start;
        anchorOffset = start;
        return offset;
    }

    private Rectangle getLeftHitRect() {
        Rectangle ret = new Rectangle(0, 0, 0, 0);
        if (leftHandleRect.x != 0 || leftHandleRect.y != 0 || leftHandleRect.width != 0
                || leftHandleRect.height != 0) {
            ret = new Rectangle(leftHandleRect.x - 3 * leftHandleRect.width,
                    leftHandleRect.y - leftHandleRect.height / 5,
                    2 * 3 * leftHandleRect.width, (int) (leftHandleRect.height * 1.5));
        }
        return ret;
    }

    private Rectangle getHandleHitRect(boolean start) {
        Rectangle ret = new Rectangle(0, 0, 0, 0);
        if (rightHandleRect.x != 0 || rightHandleRect.y != 0 || rightHandleRect.width != 0
                || rightHandleRect.height != 0) {
            ret = new Rectangle(rightHandleRect.x - 3 * rightHandleRect.width,
                    rightHandleRect.y - rightHandleRect.height / 5,
                    2 * 3 * rightHandleRect.width, (int) (rightHandleRect.height * 1.5));
        }
        return ret;
    }

    private long resolveEndOffset(boolean recalc, long end, int index) {
        if (recalc) {
            setLastOffset(-1);
        }
        long offset = end;
        if (index % 2 == 0) {
            if (end <= lastOffset || lastOffset == -1) {
                offset = ranges[index];
            }
        }
        lastOffset = end;
        return offset;
    }

    private int insertRange(boolean backward, long[] r, long start, long end, int s1, int s2,
            boolean additional) {
        long[] r2 = r;
        if (additional) {
            caretMode = textView.getCaret().getDirection();
        } else {
            caretMode = 2;
        }
        if (s1 % 2 == 0) {
            r[s1] = start;
            int idx = s1 + 2;
            if (idx < 2 * (r[0] + 1)) {
                if (end > r[idx]) {
                    if (s2 % 2 == 0) {
                        r[s1 + 1] = end;
                        for (int i = idx; i <= s2 + 1; i++) {
                            r[i] = -1;
                        }
                        return idx;
                    }
                    r[s1 + 1] = end;
                    for (int i = idx; i <= s2; i++) {
                        r[i] = -1;
                    }
                    return idx;
                }
                r[s1 + 1] = end;
            } else {
                r[s1 + 1] = end;
            }
        } else {
            int numrange = s2 - s1;
            if (numrange == 0) {
                if (caretMode == 5) {
                    r[s1 - 1] = start;
                    r[s1] = end;
                } else if (caretMode == 6) {
                    r[s1 + 1] = start;
                    r[s1 + 2] = end;
                } else {
                    boolean merged = false;
                    for (int i = 1; i <= r[0]; i++) {
                        if (start == r[2 * i + 1]) {
                            r[2 * i + 1] = end;
                        } else {
                            if (end != r[2 * i]) {
                                continue;
                            }
                            r[2 * i] = start;
                        }
                        merged = true;
                    }
                    if (!merged) {
                        if ((1 + r[0]) * 2 >= r.length)
                            r2 = expandRanges(10);

                        // insert the new range
                        long mid = r2[s1 + 1];
                        long mid2 = r2[s1 + 2];
                        r2[0] += 1;

                        for (int i = (int) r2[0] * 2 - 1; i > s1 + 2; i--) {
                            r2[i + 2] = r2[i];
                        }
                        if ((s1 + 3) < 2 * (r2[0] + 1)) {
                            r2[s1 + 3] = mid;
                            r2[s1 + 4] = mid2;
                        }

                        r2[s1 + 1] = start;
                        r2[s1 + 2] = end;
                    }
                }
            } else if (numrange > 0 && numrange <= 2) {
                r[s1 + 1] = start;
                r[s1 + 2] = end;
            } else {
                if (s1 != s2 + 1) {
                    int idx = s1 + 3;
                    if (s2 % 2 == 0) {
                        r[s1 + 2] = end;
                        for (int i = idx; i <= s2 + 1; i++) {
                            r[i] = -1;
                        }
                    } else {
                        r[s1 + 2] = end;
                        for (int i = idx; i <= s2; i++) {
                            r[i] = -1;
                        }
                    }
                    r[s1 + 1] = start;
                    return idx;
                }
                if (caretMode == 3) {
                    r[s1] = start;
                    r[s2] = end;
                } else if (caretMode == 4) {
                    r[s1 + 1] = start;
                    r[s1 + 2] = end;
                }
            }
        }
        return -1;
    }

    private int mergeRange(boolean backward, long[] r, long start, long end, int s1, int s2,
            boolean additional) {
        long[] r2 = r;
        if (additional) {
            caretMode = textView.getCaret().getDirection();
        } else {
            caretMode = 2;
        }
        if (s1 % 2 == 0) {
            int idx = s1 + 2;
            if (idx < 2 * (r[0] + 1)) {
                if (end > r[idx]) {
                    if (s2 % 2 == 0) {
                        // the end lies in a range, extend to that range's end
                        r[s1 + 1] = r[s2 + 1];
                        for (int i = idx; i <= s2 + 1; i++) {
                            r[i] = -1;
                        }
                        return idx;
                    }
                    r[s1 + 1] = end;
                    for (int i = idx; i <= s2; i++) {
                        r[i] = -1;
                    }
                    return idx;
                }
                if (s2 % 2 != 0) {
                    r[s1 + 1] = end;
                }
            } else {
                if (end > r[s1 + 1]) {
                    r[s1 + 1] = end;
                }
            }
        } else {
            int numrange = s2 - s1;
            if (numrange == 0) {
                if (caretMode == 5) {
                    r[s1 - 1] = start;
                    r[s1] = end;
                } else if (caretMode == 6) {
                    r[s1 + 1] = start;
                    r[s1 + 2] = end;
                } else {
                    if ((1 + r[0]) * 2 >= r.length)
                        r2 = expandRanges(10);

                    // insert the new range
                    long mid = r2[s1 + 1];
                    long mid2 = r2[s1 + 2];
                    r2[0] += 1;

                    for (int i = (int) r2[0] * 2 - 1; i > s1 + 2; i--) {
                        r2[i + 2] = r2[i];
                    }
                    if ((s1 + 3) < 2 * (r2[0] + 1)) {
                        r2[s1 + 3] = mid;
                        r2[s1 + 4] = mid2;
                    }

                    r2[s1 + 1] = start;
                    r2[s1 + 2] = end;
                }
            } else if (numrange > 0 && numrange <= 2) {
                r[s1 + 1] = start;
                if (numrange == 2) {
                    r[s1 + 2] = end;
                } else {
                    r[s1 + 2] = r[s2 + 1];
                }
            } else {
                if (s1 != s2 + 1) {
                    int idx = s1 + 3;
                    if (s2 % 2 == 0) {
                        r[s1 + 2] = r[s2 + 1];
                        for (int i = idx; i <= s2 + 1; i++) {
                            r[i] = -1;
                        }
                    } else {
                        r[s1 + 2] = end;
                        for (int i = idx; i <= s2; i++) {
                            r[i] = -1;
                        }
                    }
                    r[s1 + 1] = start;
                    return idx;
                }
                if (caretMode == 3) {
                    r[s1] = start;
                    r[s2] = end;
                } else if (caretMode == 4) {
                    r[s1 + 1] = start;
                    r[s1 + 2] = end;
                }
            }
        }
        return -1;
    }

    private void updateSelection(boolean recalc, boolean reversed, long start, long end,
            int s1, int s2) {
        if (reversed) {
            anchored = true;
            if (recalc) {
                highlightEnd = resolveStartOffset(recalc, end, s2);
                maxOffset = end;
                minOffset = start;
            }
            if (maxOffset < end) {
                maxOffset = end;
                highlightEnd = end;
            }
            highlightStart = resolveEndOffset(recalc, start, s1);
        } else if (start == end) {
            if (anchored) {
                highlightStart = start;
            } else {
                highlightEnd = end;
            }
        } else {
            anchored = false;
            if (recalc) {
                highlightStart = resolveEndOffset(recalc, start, s1);
                this.minOffset = start;
                this.maxOffset = end;
            }
            if (this.minOffset > start) {
                this.minOffset = start;
                highlightStart = start;
            }
            highlightEnd = resolveStartOffset(recalc, end, s2);
        }

        if (highlightStart > highlightEnd) {
            long tmp = highlightStart;
            highlightStart = highlightEnd;
            highlightEnd = tmp;
        }
        if (highlightStart != highlightEnd) {
            repaintRange(recalc, highlightStart, highlightEnd);
        }

        if (reversed) {
            highlightEnd = start;
        } else {
            if (start == end) {
                highlightEnd = end;
            }
            highlightStart = end;
        }
    }

    private void drawXorRect(com.android.java.awt.Graphics g, int x, int y, int w, int h) {
        Color c = g.getColor();
        Object old = com.android.java.awt.GraphicsUtil.c(g);

        if (type2 != -1) {
            Rectangle visible = textView.getVisibleRect();
            Rectangle paintedRect = new Rectangle(x, y, w, h).intersection(visible);
            com.android.java.awt.GraphicsUtil.e(g, paintedRect.x, paintedRect.y, paintedRect.width, paintedRect.height);
            g.setXORMode(Color.white);
            g.setColor(Color.black);
            g.fillRect(paintedRect.x, paintedRect.y, paintedRect.width, paintedRect.height);
        }

        g.setPaintMode();
        com.android.java.awt.GraphicsUtil.restore(g, old);

        g.setColor(c);
    }

    private void repaintRange(boolean recalc, long start, long end) {
        if (recalc)
            zoom = textView.getZoom();
        if (isPaintEnabled()) {
            repaintView();
            return;
        }
        if (TextControl.isFullRepaintType(textView.getComponentType())) {
            repaintView();
            return;
        }
        Document2 doc = textView.getDocument();

        // everything is selected, repaint the whole area
        if (start == 0 && end == textView.getDocument().getAreaEndOffset(0)) {
            repaintView();
            return;
        }

        TextObjectEditor obj = textView.getTextObject();

        if (TableSelectionHelper.hasTableAt(doc, start) || TableSelectionHelper.hasTableAt(doc, end - 1)) {
            repaintView();
            return;
        }
        if (obj != null && obj.isEditing()) {
            if (TextControl.isTextBoxType(textView.getComponentType())) {
                SolidObject so = (SolidObject) obj.getSolidObject();
                if (!ShapeHelper.isLinked(so)) {
                    com.android.java.awt.geom.RectangularShape realRect = WPShapeUtil.getRealEditRect(textView, so,
                            textView.getCaret().getGeometry());
                    textView.repaint2((int) realRect.getX(), (int) realRect.getY(), (int) realRect.getWidth(),
                            (int) realRect.getHeight());
                    return;
                }
            }
            repaintView();
            return;
        }
        if (recalc) {
            int dir = ElementFactory.getAreaIndex(start);
            if (dir == 1 || dir == 2) {
                vertical = true;
            } else {
                vertical = false;
            }
        }
        Element2 editableArea = CommentEditor.getEditArea(textView, end, true);
        if (editableArea == null) {
            repaintView();
            return;
        }
        textDirection = doc.getAttributeStyleManager().getTextDirection(editableArea);

        Element2 endSection = doc.getSection(end);
        Element2 startSection = doc.getSection(start);
        if (startSection != null) {
            if (startSection != endSection) {
                repaintView();
                return;
            }
            if (doc.getAttributeStyleManager().getColumnCount(startSection) > 1
                    && BorderUtil.getColumnIndex(textView, start, false) != BorderUtil.getColumnIndex(textView, end, true)) {
                repaintView();
                return;
            }
        }
        if (endSection == null) {
            repaintView();
            return;
        }
        if (doc.getAttributeStyleManager().getColumnCount(endSection) > 1
                && BorderUtil.getColumnIndex(textView, start, false) != BorderUtil.getColumnIndex(textView, end, true)) {
            repaintView();
            return;
        }

        PageView2 startPage = BorderUtil.getPageView(textView, start);
        PageView2 endPage = BorderUtil.getPageView(textView, end);

        if (startPage == null || endPage == null || startPage != endPage) {
            repaintView();
            return;
        }
        if (textView.getComponentType() == 8 || textView.getComponentType() == 1
                || textView.getComponentType() == 2 || textView.getComponentType() == 11) {
            textDirection = 0;
        }
        endCursor = null;
        if (vertical) {
            textDirection = 0;
            com.android.java.awt.geom.Point2D.Float caretGeom = textView.getCaret().getGeometry();
            startCursor = BorderUtil.findLineView(textView, start, caretGeom.x, caretGeom.y, false, zoom);
            endCursor = BorderUtil.findLineView(textView, end, caretGeom.x, caretGeom.y, true, zoom);
            selectionRect = BorderUtil.getPageRect(caretGeom.x, caretGeom.y, selectionRect, textView);
            startPage = BorderUtil.getPageViewAt(textView, caretGeom.x / zoom, caretGeom.y / zoom);
        } else {
            startCursor = BorderUtil.getLineView(textView, start, false);
            endCursor = BorderUtil.getLineView(textView, end, true);
        }
        if (startCursor == null || endCursor == null) {
            repaintView();
            return;
        }
        startBox = CommentEditor.getCursorBox(vertical, textDirection, startCursor, prevStartBox, startBox, startPage);
        endBox = CommentEditor.getCursorBox(vertical, textDirection, endCursor, prevEndBox, endBox, startPage);
        if (startBox == null || endBox == null) {
            textView.repaint2(textView.getVisibleRect());
            return;
        }
        int dir = textDirection;
        if (dir == 0 || dir == 4) {
            // repaint whole line width
            repaintRect.x = 0;
            repaintRect.y = (int) ((startBox.y - 3) * zoom);
            repaintRect.width = textView.getWidth();
            repaintRect.height = (int) ((Math.abs(endBox.y - startBox.y) + endBox.getHeight() + 6) * zoom);
        } else if (dir == 2) {
            repaintRect.x = (int) ((startBox.x - 3) * zoom);
            repaintRect.y = 0;
            repaintRect.width = (int) ((Math.abs(endBox.x - startBox.x) + endBox.getWidth() + 6) * zoom);
            repaintRect.height = textView.getHeight();
        } else {
            repaintRect.y = 0;
            repaintRect.x = (int) ((endBox.x - 3) * zoom);
            repaintRect.width = (int) ((Math.abs(startBox.x - endBox.x) + startBox.getWidth() + 6) * zoom);
            repaintRect.height = textView.getHeight();
        }
        textView.repaint2(repaintRect);
    }

    private Rectangle drawTextRange(com.android.java.awt.Graphics g, long stt, long end,
            FloatRectangle r, LayoutView layout, float ox, float oy, float zoom, boolean showHandleStart,
            boolean showHandleEnd) {
        long last = end - 1;
        if (stt == last && TextControl.isObjectAt(textView, stt, false) && (textView.getComponentType() == 0
                || textView.getComponentType() == 25 || ElementFactory.getAreaType(stt) == ElementFactory.CELL)) {
            if (ranges != null && ranges[0] == 1 && ranges[3] - ranges[2] == 1) {
                return null;
            }
        }
        Color c = g.getColor();
        g.setColor(highlightColor);

        int type = layout.getType();

        if (stt == last && (type == 24 || type == 25)) {
            if (ranges != null && ranges[0] == 1 && ranges[3] - ranges[2] == 1) {
                return null;
            }
            Object old = com.android.java.awt.GraphicsUtil.c(g);

            float width = layout.getWidth();
            float height = layout.getHeight();
            highlightRect.x = (int) (ox * zoom);
            highlightRect.y = (int) (oy * zoom);
            highlightRect.width = (int) (width * zoom);
            highlightRect.height = (int) (height * zoom);
            g.clipRect(highlightRect.x, highlightRect.y, highlightRect.width, highlightRect.height);

            if (isXorMode())
                g.setXORMode(Color.white);
            g.fillRect(highlightRect.x, highlightRect.y, highlightRect.width, highlightRect.height);
            addPaintedRect(layout, zoom, new Rectangle(highlightRect));
            g.setPaintMode();
            com.android.java.awt.GraphicsUtil.restore(g, old);
            g.setColor(c);
            return highlightRect;
        }

        LayoutView parent;
        for (parent = layout.getParent(); parent != null && parent.getType() != 3; parent = parent.getParent()) {
        }

        // text inside a shape is painted with the shape
        if (parent != null && parent.getParent().getType() == 27) {
            return null;
        }

        float dx = layout.getLayoutLocation((byte) 0);
        float yOffset = layout.getLayoutLocation((byte) 1);

        if (parent == null) {
            parent = layout.getParent();
        }
        byte baseDir;
        if (parent != null) {
            baseDir = (byte) parent.getDirection();
        } else {
            baseDir = 2;
        }
        float x = dx + ox;
        highlightRect.x = (int) (x * zoom);
        float y = yOffset + oy;
        highlightRect.y = (int) (y * zoom);

        long layoutP1 = layout.getStartOffset(textView.getDocument());
        long layoutP2 = layout.getEndOffset(textView.getDocument());

        long layoutPfStart = parent.getStartOffset(textView.getDocument());
        long layoutPfEnd = parent.getEndOffset(textView.getDocument());

        BoxBorder svgBorder = null;
        if (parent.getBorder() instanceof BoxBorder) {
            svgBorder = (BoxBorder) parent.getBorder();
        }
        boolean isDecorationView = layout.getParent() != null && layout.getParent().getType() == 41;
        boolean isTableCell = layout.getParent() != null && layout.getParent().getType() == 40;

        // is current layout is the first line of the parent
        boolean isFirstLine;
        // is this the last line of the parent
        boolean isLastLine;

        if (isDecorationView) {
            DecorationView decorationLayout = (DecorationView) layout.getParent();
            LayoutView shapeLayout = layout.getParent().getParent();
            isFirstLine = !decorationLayout.hasSingleChild() && decorationLayout.getChildView() == layout
                    && layoutPfStart == shapeLayout.getStartOffset(textView.getDocument());
            isLastLine = !decorationLayout.hasSingleChild() && decorationLayout.getLastChild() == layout
                    && layoutPfEnd == shapeLayout.getEndOffset(textView.getDocument());
            if (decorationLayout.hasSingleChild()
                    && layoutPfEnd == shapeLayout.getEndOffset(textView.getDocument())) {
                isLastLine = true;
            }
            if (decorationLayout.hasSingleChild()
                    && layoutPfStart == shapeLayout.getStartOffset(textView.getDocument())) {
                isFirstLine = true;
            }
        } else {
            if (layout.getParent().getType() == 3) {
                layoutP1 = layout.getStartOffset(textView.getDocument());
                layoutP2 = layout.getEndOffset(textView.getDocument());
            } else if (layout.getParent().getType() == 40) {
                layoutP1 = layout.getParent().getStartOffset(textView.getDocument());
                layoutP2 = layout.getParent().getEndOffset(textView.getDocument());
            }
            isLastLine = false;
            isFirstLine = false;
        }

        float leading = 0;
        if (baseDir != 2 && baseDir != 3) {
            float trailing;
            if (baseDir == 1) {
                if (layoutP2 != layoutPfEnd && !isLastLine) {
                    trailing = 0;
                } else {
                    trailing = parent.getLeftInset()
                            + (svgBorder != null ? svgBorder.getLeftWidth() + svgBorder.leftSpace : 0);
                    highlightRect.x = (int) ((x - trailing) * zoom);
                }
                if (layoutP1 == layoutPfStart || isFirstLine) {
                    float rightInset = parent.getRightInset();
                    if (svgBorder != null) {
                        leading = svgBorder.getRightWidth() + svgBorder.rightSpace;
                    }
                    leading += rightInset;
                }
                highlightRect.width = (int) ((layout.getLayoutSpan((byte) 0) + dx + ox + trailing) * zoom)
                        - (int) ((x - leading) * zoom);
                if (!adjustInsets) {
                    highlightRect.width = (int) (highlightRect.width - layout.getRightInset());
                    highlightRect.x = (int) (highlightRect.x + layout.getLeftInset());
                }
            } else {
                if (layoutP2 != layoutPfEnd && !isLastLine) {
                    trailing = 0;
                } else {
                    trailing = parent.getRightInset()
                            + (svgBorder != null ? svgBorder.getRightWidth() + svgBorder.rightSpace : 0);
                }
                if (layoutP1 == layoutPfStart || isFirstLine) {
                    float leftInset = parent.getLeftInset();
                    if (svgBorder != null) {
                        leading = svgBorder.getLeftWidth() + svgBorder.leftSpace;
                    }
                    leading += leftInset;
                    highlightRect.x = (int) ((x - leading) * zoom);
                }
                highlightRect.width = (int) ((layout.getLayoutSpan((byte) 0) + dx + ox + trailing) * zoom)
                        - (int) ((x - leading) * zoom);
                if (!adjustInsets) {
                    highlightRect.width = (int) (highlightRect.width - layout.getLeftInset());
                    highlightRect.x = (int) (highlightRect.x + layout.getRightInset());
                }
            }
            if (isTableCell) {
                CellView cell = (CellView) layout.getParent();
                highlightRect.x = (int) (highlightRect.x - cell.getLeftInset() * zoom);
                highlightRect.width = (int) (highlightRect.width
                        + (cell.getLeftInset() + cell.getRightInset()) * zoom);
            }
            if (isDecorationView) {
                DecorationView decorationLayout = (DecorationView) layout.getParent();
                CellView cell = (CellView) decorationLayout.getParent();
                if (decorationLayout.hasSingleChild()) {
                    highlightRect.x -= (int) ((decorationLayout.getLeftInset() + cell.getLeftInset()) * zoom);
                    highlightRect.width = (int) ((decorationLayout.getLayoutSpan((byte) 0) + trailing + leading
                            + cell.getLeftInset() + cell.getRightInset()) * zoom);
                } else if (baseDir == 1 && decorationLayout.getChildView() == layout) {
                    highlightRect.width += (int) ((decorationLayout.getRightInset() + cell.getRightInset()) * zoom);
                } else if (baseDir != 1 && decorationLayout.getChildView() != layout) {
                    highlightRect.width += (int) ((decorationLayout.getRightInset() + cell.getRightInset())
                            * zoom);
                } else {
                    highlightRect.x -= (int) ((decorationLayout.getLeftInset() + cell.getLeftInset()) * zoom);
                    highlightRect.width += (int) ((decorationLayout.getLeftInset() + cell.getLeftInset())
                            * zoom);
                }
            }
        } else {
            float trailing;
            if (layoutP2 != layoutPfEnd && !isLastLine) {
                trailing = 0;
            } else {
                trailing = parent.getBottomInset()
                        + (svgBorder != null ? svgBorder.getBottomWidth() + svgBorder.bottomSpace : 0);
            }
            if (layoutP1 == layoutPfStart || isFirstLine) {
                float topInset = parent.getTopInset();
                if (svgBorder != null) {
                    leading = svgBorder.getTopWidth() + svgBorder.topSpace;
                }
                leading += topInset;
                highlightRect.y = (int) ((y - leading) * zoom);
            }
            highlightRect.height = (int) ((layout.getLayoutSpan((byte) 1) + yOffset + oy + trailing) * zoom)
                    - (int) ((y - leading) * zoom);
            if (!adjustInsets) {
                highlightRect.height = (int) (highlightRect.height - layout.getBottomInset());
                highlightRect.y = (int) (highlightRect.y + layout.getTopInset());
            }
            if (isTableCell) {
                CellView cell = (CellView) layout.getParent();
                highlightRect.y = (int) (highlightRect.y - cell.getTopInset() * zoom);
                highlightRect.height = (int) (highlightRect.height
                        + (cell.getTopInset() + cell.getBottomInset()) * zoom);
            }
            if (isDecorationView) {
                DecorationView decorationLayout = (DecorationView) layout.getParent();
                CellView cell = (CellView) decorationLayout.getParent();
                if (decorationLayout.hasSingleChild()) {
                    highlightRect.y -= (int) ((decorationLayout.getTopInset() + cell.getTopInset()) * zoom);
                    highlightRect.height = (int) ((decorationLayout.getLayoutSpan((byte) 1) + trailing + leading
                            + cell.getTopInset() + cell.getBottomInset()) * zoom);
                } else if (decorationLayout.getChildView() == layout) {
                    highlightRect.y -= (int) ((decorationLayout.getTopInset() + cell.getTopInset()) * zoom);
                    highlightRect.height += (int) ((decorationLayout.getTopInset() + cell.getTopInset()) * zoom);
                } else {
                    highlightRect.height += (int) ((decorationLayout.getBottomInset() + cell.getBottomInset())
                            * zoom);
                }
            }
        }

        LayoutView firstChild = layout.getChildView();
        Document2 doc = layout.getDocument();

        GraphicsContext gc = (GraphicsContext) g;
        com.android.java.awt.Composite composite = gc.getComposite();
        int alpha = Theme.shadowSoft.getAlpha();
        com.android.java.awt.AlphaComposite ac = com.android.java.awt.AlphaComposite.getInstance(3, 0.3F);
        if (alpha != 255)
            gc.setComposite(ac);

        boolean firstView = true;

        while (firstChild != null) {
            long childP1 = firstChild.getStartOffset(doc);
            long childP2 = firstChild.getEndOffset(doc);

            if (childP1 <= end && childP2 >= stt) {
                childP1 = Math.max(childP1, stt);
                childP2 = Math.min(childP2, end);

                if (!isAdjustInsets()) {
                    // leave a trailing control character out of the range
                    long prev = childP2 - 1;
                    char lastCh = textView.getDocument().getChar(prev);
                    if (lastCh >= '\n' && lastCh <= '\u000f')
                        childP2 = prev;
                }

                FloatRectangle startBox = layout.modelToView(childP1, false, PageViewFactory.getDefault());
                FloatRectangle endBox = layout.modelToView(childP2, true, PageViewFactory.getDefault());
                if (baseDir != 2 && baseDir != 3 ? startBox.y > endBox.y : startBox.x > endBox.x) {
                    FloatRectangle twoCursors = endBox;
                    endBox = startBox;
                    startBox = twoCursors;
                }

                if (baseDir != 2 && baseDir != 3) {
                    if (baseDir == 1) {
                        if (!isDecorationView) {
                            highlightRect.y = (int) ((startBox.y + oy) * zoom);
                            highlightRect.height = (int) ((endBox.y + oy) * zoom) - highlightRect.y;
                        } else {
                            DecorationView shape = (DecorationView) layout.getParent();
                            float layoutHeight = Math.max(((LineLayoutView) shape.getChildView()).getSpacing(),
                                    ((LineLayoutView) shape.getLastChild()).getSpacing());
                            if (childP1 == layout.getStartOffset(doc) && childP2 == layout.getEndOffset(doc)) {
                                highlightRect.y = (int) (oy * zoom);
                                highlightRect.height = (int) ((shape.getLayoutSpan((byte) 1) - layoutHeight) * zoom);
                            } else if (childP1 == layout.getStartOffset(doc) && childP2 < layout.getEndOffset(doc)) {
                                highlightRect.y = (int) (oy * zoom);
                                highlightRect.height = (int) ((endBox.y + oy) * zoom) - highlightRect.y;
                            } else if (childP1 <= layout.getStartOffset(doc) || childP2 != layout.getEndOffset(doc)) {
                                if (childP1 > layout.getStartOffset(doc) && childP2 < layout.getEndOffset(doc)) {
                                    highlightRect.y = (int) ((startBox.y + oy) * zoom);
                                    highlightRect.height = (int) ((endBox.y + oy) * zoom) - highlightRect.y;
                                }
                            } else {
                                highlightRect.y = (int) ((startBox.y + oy) * zoom);
                                highlightRect.height = (int) ((shape.getLayoutSpan((byte) 1) - startBox.y
                                        - layoutHeight) * zoom);
                            }
                        }
                    } else {
                        boolean positioned = false;
                        if (isDecorationView) {
                            DecorationView shape = (DecorationView) layout.getParent();
                            float layoutHeight = Math.max(((LineLayoutView) shape.getChildView()).getSpacing(),
                                    ((LineLayoutView) shape.getLastChild()).getSpacing());
                            positioned = true;
                            if (childP1 == layout.getStartOffset(doc) && childP2 == layout.getEndOffset(doc)) {
                                highlightRect.y = (int) (oy * zoom);
                                highlightRect.height = (int) ((shape.getLayoutSpan((byte) 1) - layoutHeight) * zoom);
                            } else if (childP1 == layout.getStartOffset(doc) && childP2 < layout.getEndOffset(doc)) {
                                highlightRect.y = (int) ((startBox.y + oy) * zoom);
                                highlightRect.height = (int) ((shape.getLayoutSpan((byte) 1) - startBox.y) * zoom);
                            } else if (childP1 > layout.getStartOffset(doc) && childP2 == layout.getEndOffset(doc)) {
                                highlightRect.y = (int) (oy * zoom);
                                highlightRect.height = (int) (endBox.y * zoom);
                            } else if (childP1 > layout.getStartOffset(doc) && childP2 < layout.getEndOffset(doc)) {
                                positioned = false;
                            }
                        }
                        if (!positioned) {
                            highlightRect.y = (int) ((startBox.y + oy) * zoom);
                            highlightRect.height = (int) ((endBox.y + oy) * zoom) - highlightRect.y;
                        }
                    }
                } else {
                    if (isDecorationView) {
                        DecorationView shape = (DecorationView) layout.getParent();
                        float layoutHeight = Math.max(((LineLayoutView) shape.getChildView()).getSpacing(),
                                ((LineLayoutView) shape.getLastChild()).getSpacing());
                        if (childP1 == layout.getStartOffset(doc) && childP2 == layout.getEndOffset(doc)) {
                            highlightRect.x = (int) (ox * zoom);
                            highlightRect.width = (int) ((shape.getLayoutSpan((byte) 0) - layoutHeight) * zoom);
                        } else if (childP1 == layout.getStartOffset(doc) && childP2 < layout.getEndOffset(doc)) {
                            highlightRect.x = (int) (ox * zoom);
                            highlightRect.width = (int) ((endBox.x + ox) * zoom) - highlightRect.x;
                        } else if (childP1 <= layout.getStartOffset(doc) || childP2 != layout.getEndOffset(doc)) {
                            if (childP1 > layout.getStartOffset(doc) && childP2 < layout.getEndOffset(doc)) {
                                highlightRect.x = (int) ((startBox.x + ox) * zoom);
                                highlightRect.width = (int) ((endBox.x + ox) * zoom) - highlightRect.x;
                            }
                        } else {
                            highlightRect.x = (int) ((startBox.x + ox) * zoom);
                            highlightRect.width = (int) ((shape.getLayoutSpan((byte) 0) - startBox.x
                                    - layoutHeight) * zoom);
                        }
                    } else {
                        highlightRect.x = (int) ((startBox.x + ox) * zoom);
                        highlightRect.width = (int) ((endBox.x + ox) * zoom) - highlightRect.x;
                    }
                }
                if (isXorMode()) {
                    g.setXORMode(Color.white);
                }

                addPaintedRect(layout, zoom, new Rectangle(highlightRect));
                g.fillRect(highlightRect.x, highlightRect.y, highlightRect.width, highlightRect.height);
                g.setPaintMode();
                if (!textView.isWriteFlag()) {
                    boolean isTextBox = TextControl.isTextBoxType(textView.getComponentType());
                    boolean hasHandles = TextControl.hasSelectionHandles(textView.getComponentType());
                    if ((childP1 == ranges[2] && childP1 == stt) || (layoutP1 == ranges[2] && firstView)) {
                        startHandleRect = new Rectangle(highlightRect);
                        if (isTextBox || hasHandles) {
                            Color color = g.getColor();
                            gc.setComposite(composite);
                            Object o = com.android.java.awt.GraphicsUtil.c(g);
                            Rectangle clip = g.getClipBounds();
                            com.android.java.awt.GraphicsUtil.e(g, clip.x - 100, clip.y - 100, clip.width + 200,
                                    clip.height + 200);
                            g.setColor(new Color(29901));

                            int width = leftHandle.getIntrinsicWidth();
                            int height = leftHandle.getIntrinsicHeight();
                            int startX = highlightRect.x;

                            if (baseDir != 2 && baseDir != 3 && baseDir != 0) {
                                if (baseDir == 1 && highlightRect.width > 0) {
                                    startX = Math.max(startX, 1);
                                    addPaintedRect(layout, zoom, new Rectangle(startX, highlightRect.y - 1,
                                            highlightRect.width, 3));
                                    g.fillRect(startX, highlightRect.y - 1, highlightRect.width, 3);
                                    leftHandleRect.setBounds(startX - width, highlightRect.y + highlightRect.height,
                                            width, height);
                                    translateRect(layout, zoom, leftHandleRect);
                                }
                            } else {
                                startX = Math.max(startX, 1);
                                if (highlightRect.height > 0) {
                                    addPaintedRect(layout, zoom, new Rectangle(startX, highlightRect.y, 3,
                                            highlightRect.height));
                                    if (isTextBox)
                                        textView.isEditable();
                                    leftHandleRect.setBounds(startX - width, highlightRect.y + highlightRect.height,
                                            width, height);
                                    leftHitRect.setBounds(highlightRect.x, highlightRect.y, width,
                                            highlightRect.height);
                                    translateRect(layout, zoom, leftHandleRect);
                                    translateRect(layout, zoom, leftHitRect);
                                }
                            }

                            gc.setComposite(alpha != 255 ? ac : composite);
                            com.android.java.awt.GraphicsUtil.restore(g, o);
                            g.setColor(color);
                        }
                    }
                    if ((end == ranges[2 * (int) ranges[0] + 1] && childP2 == end)
                            || (firstChild.getNextView() != null
                            && (firstChild.getNextView().getStartOffset(doc) > end
                            || firstChild.getNextView().getEndOffset(doc) < stt))) {
                        endHandleRect = new Rectangle(highlightRect.x + highlightRect.width,
                                highlightRect.y, highlightRect.width, highlightRect.height);
                        if (isTextBox || hasHandles) {
                            Color color = g.getColor();
                            gc.setComposite(composite);
                            Object o = com.android.java.awt.GraphicsUtil.c(g);
                            Rectangle clip = g.getClipBounds();
                            com.android.java.awt.GraphicsUtil.e(g, clip.x - 100, clip.y - 100, clip.width + 200,
                                    clip.height + 200);
                            g.setColor(new Color(29901));
                            int width = rightHandle.getIntrinsicWidth();
                            int height = rightHandle.getIntrinsicHeight();

                            if (baseDir != 2 && baseDir != 3 && baseDir != 0) {
                                if (baseDir == 1) {
                                    addPaintedRect(layout, zoom, new Rectangle(highlightRect.x,
                                            highlightRect.y + highlightRect.height - 1, highlightRect.width, 3));
                                    g.fillRect(highlightRect.x, highlightRect.y + highlightRect.height - 1,
                                            highlightRect.width, 3);
                                }
                            } else {
                                if (highlightRect.height > 0) {
                                    addPaintedRect(layout, zoom, new Rectangle(
                                            highlightRect.x + highlightRect.width - 1,
                                            highlightRect.y, 3, highlightRect.height));
                                    if (isTextBox)
                                        textView.isEditable();
                                    rightHandleRect.setBounds(highlightRect.x + highlightRect.width,
                                            highlightRect.y + highlightRect.height, width, height);
                                    rightHitRect.setBounds(highlightRect.x + highlightRect.width, highlightRect.y,
                                            width, highlightRect.height);
                                    translateRect(layout, zoom, rightHandleRect);
                                    translateRect(layout, zoom, rightHitRect);
                                }
                            }

                            gc.setComposite(alpha != 255 ? ac : composite);
                            com.android.java.awt.GraphicsUtil.restore(g, o);
                            g.setColor(color);
                        }
                    }
                }
                startBox.dispose();
                endBox.dispose();
            }

            firstChild = firstChild.getNextView();
            firstView = false;
        }

        g.setColor(c);
        gc.setComposite(composite);

        return highlightRect;
    }

    private void removeEntry(int i) {
        int size = (int) (2 * (ranges[0] + 1));
        while (i < size) {
            ranges[i] = ranges[i + 2];
            ranges[i + 1] = ranges[i + 3];
            i = i + 2;
        }
        ranges[size] = -1;
        ranges[size + 1] = -1;
    }

    private void compactRanges(long[] ranges) {
        for (int i = 2; i < 2 * (ranges[0] + 1); i = i + 2) {
            if (ranges[i] == ranges[i + 1] && ranges[i] != -1) {
                boolean allZero = true;
                int j = i + 2;
                while (j < 2 * (ranges[0] + 1)) {
                    if (ranges[j] != ranges[j + 1]) {
                        allZero = false;
                        ranges[i] = ranges[j];
                        ranges[i + 1] = ranges[j + 1];
                        ranges[j] = -1;
                        ranges[j + 1] = -1;
                        i = j;
                    }
                    j = j + 2;
                }
                if (allZero) {
                    ranges[i] = -1;
                    ranges[i + 1] = -1;
                }
                ranges[0] = ranges[0] - 1;
            }
        }
    }

    private void addPaintedRect(LayoutView layout, float zoom, Rectangle rect) {
        // the magnifier's painting is not recorded
        if (textView != null && textView.isMagnifierPaint())
            return;
        translateRect(layout, zoom, rect);
        boolean found = false;
        for (int i = 0; i < paintedRects.size(); i++) {
            Rectangle r = paintedRects.get(i);
            if (r.x == rect.x && r.y == rect.y && r.width == rect.width && r.height == rect.height) {
                found = true;
                break;
            }
        }
        if (!found)
            paintedRects.add(rect);
        passRects.add(rect);
    }

    private void clearHandleBounds() {
        leftHandleRect.setBounds(0, 0, 0, 0);
        rightHandleRect.setBounds(0, 0, 0, 0);
    }

    /**
     * translate local coordinate to global text view coordinate
     */
    private void translateRect(LayoutView layout, float zoom, Rectangle rect) {
        if (!TextControl.isPageOffset(layout.getStartOffset(layout.getDocument()))) {
            while ((layout = layout.getParent()) != null) {
                if (rect != null && layout instanceof SectionView2) {
                    rect.x += layout.getX() * zoom;
                    rect.y += layout.getY() * zoom;
                }
            }
            return;
        }
        BaseView pv = (BaseView) BorderUtil.getPageAncestor(layout);
        if (pv != null) {
            long offset = pv.getStartOffset(textView.getDocument());
            LayoutView pageView = BorderUtil.getPageView(textView, offset);
            if (pageView != null) {
                rect.x += pageView.getX() * zoom;
                rect.y += pageView.getY() * zoom;
            }
        }
    }

    public Rectangle getHighlightRect() {
        return highlightRect;
    }

    public ArrayList<Rectangle> getPaintedRects() {
        return paintedRects;
    }

    public boolean isAdjustInsets() {
        return adjustInsets;
    }

    public boolean isPaintEnabled() {
        return paintEnabled;
    }

    public boolean isXorMode() {
        return false;
    }

    public void removeRanges(long[] toRemove) {
        startHandleRect = null;
        endHandleRect = null;

        if (toRemove != null) {
            int size = (int) (2 * (1 + ranges[0]));
            for (int i = 0; i < toRemove.length; i += 2) {
                for (int j = 2; j < size; j = j + 2) {
                    if (ranges[j] == toRemove[i] && ranges[j + 1] == toRemove[i + 1]) {
                        ranges[j] = -1;
                        ranges[j + 1] = -1;
                        ranges[0] = ranges[0] - 1;
                        removeEntry(j);
                        break;
                    }
                }
            }
            textView.getCaret().setDirection((byte) 2);
            textView.getCaret().resetSelection();
            resetPaint();
        }
        clearPaintedRects();
        clearHandleBounds();
    }

    protected void repaintView() {
        textView.repaint();
    }

    protected void repaintAll() {
        textView.repaint2();
    }

    public void setAnchorOffset(long offset) {
        anchorOffset = offset;
    }

    @Override
    public boolean isEnabled() {
        return highlightEnabled;
    }

    public void setLastOffset(long end) {
        lastOffset = end;
    }

    @Override
    public void attachGraphics(com.android.java.awt.Graphics g) {
        if (!textView.isActive())
            return;
        if (rects != null) {
            for (int i = 0; i < rects.length; i++) {
                drawXorRect(g, (int) rects[i].x, (int) rects[i].y, (int) rects[i].width, (int) rects[i].height);
            }
        }
    }

    @Override
    public FloatRectangle[] getRanges() {
        return rects;
    }

    @Override
    public void paintRange(com.android.java.awt.Graphics g, long start, long end, FloatRectangle r,
            LayoutView layout, float ox, float oy, float zoom) {
        if (textView.isReadMode() && !MainApp.getInstance().showHiggLight()) {
            return;
        }
        if (!MainApp.getInstance().isNoThreadLoadImage())
            return;
        if (getCount() != -1)
            return;

        if (!isEnabled() && !textView.isEditable() && !TextControl.isTextBoxType(textView.getComponentType())) {
            return;
        }

        if (!textView.isActive() || ranges == null) {
            return;
        }

        MagnifierPopup m = textView.getMouseManager().getTextSelector();
        float magnifyZoom;
        if (m != null && textView.isMagnifierPaint())
            magnifyZoom = m.getScale();
        else
            magnifyZoom = textView.getZoom();
        if (layout.getParent().getParent() instanceof RevisionState) {
            RevisionState shape = (RevisionState) layout.getParent().getParent();
            byte state = shape.getState();
            if (state != 1 && state != 2)
                return;
            long p1 = shape.getStartOffset(textView.getDocument());
            long p2 = shape.getEndOffset(textView.getDocument());
            for (int i = (int) ranges[0]; i > 0; i--) {
                if ((ranges[2 * i] < p1 && ranges[2 * i + 1] > p2)
                        || (ranges[2 * i] == p1 && ranges[2 * i + 1] > p2)
                        || (ranges[2 * i] < p1 && ranges[2 * i + 1] == p2))
                    return;
            }
        }
        for (int i = (int) ranges[0]; i > 0; i--) {
            if ((start < ranges[2 * i] && end > ranges[2 * i])
                    || (start >= ranges[2 * i] && start < ranges[2 * i + 1])) {
                if (TableCellUtil.isCellRange(textView.getDocument(), layout,
                        start, end, ranges[2 * i], ranges[2 * i + 1])) {
                    Rectangle bound = TableSelectionHelper.paintCellHighlight(textView, g,
                            start, end, r, layout, ox, oy, magnifyZoom, highlightColor);

                    addPaintedRect(layout, magnifyZoom, new Rectangle(bound));
                    // no handles while writing
                    if (!textView.isWriteFlag()) {
                        boolean isTextBox = TextControl.isTextBoxType(textView.getComponentType());
                        boolean hasHandles = TextControl.hasSelectionHandles(textView.getComponentType());
                        if (start == ranges[2]) {
                            startHandleRect = new Rectangle(bound);

                            if (isTextBox || hasHandles) {
                                int width = leftHandle.getIntrinsicWidth();
                                int height = leftHandle.getIntrinsicHeight();
                                Color color = g.getColor();
                                Object o = com.android.java.awt.GraphicsUtil.c(g);
                                Rectangle clip = g.getClipBounds();
                                com.android.java.awt.GraphicsUtil.e(g, clip.x - 10, clip.y - 10, clip.width + 50,
                                        clip.height + 50);
                                g.setColor(new Color(29901));
                                if (isTextBox) {
                                    leftHandleRect.setBounds(startHandleRect.x - 10, startHandleRect.y - 10, width,
                                            height);
                                } else {
                                    leftHandleRect.setBounds(startHandleRect.x - 6, startHandleRect.y - 7, width,
                                            height);
                                }
                                translateRect(layout, magnifyZoom, leftHandleRect);

                                g.setColor(color);
                                com.android.java.awt.GraphicsUtil.restore(g, o);
                            }
                        }
                        if (end == ranges[2 * (int) ranges[0] + 1]) {
                            endHandleRect = new Rectangle(bound.x + bound.width, bound.y, bound.width, bound.height);

                            if (isTextBox || hasHandles) {
                                int width = rightHandle.getIntrinsicWidth();
                                int height = rightHandle.getIntrinsicHeight();
                                Color color = g.getColor();
                                Object o = com.android.java.awt.GraphicsUtil.c(g);
                                Rectangle clip = g.getClipBounds();
                                com.android.java.awt.GraphicsUtil.e(g, clip.x - 10, clip.y - 10, clip.width + 50,
                                        clip.height + 50);
                                g.setColor(new Color(29901));

                                if (bound.height > 0)
                                    g.fillRect(bound.x + bound.width - 5, bound.y, 3, bound.height);

                                if (isTextBox) {
                                    rightHandleRect.setBounds(endHandleRect.x - 20,
                                            endHandleRect.y + endHandleRect.height - 20, width, height);
                                } else {
                                    rightHandleRect.setBounds(endHandleRect.x - 16,
                                            endHandleRect.y + endHandleRect.height - 16, width, height);
                                }
                                translateRect(layout, magnifyZoom, rightHandleRect);
                                g.setColor(color);
                                com.android.java.awt.GraphicsUtil.restore(g, o);
                            }
                        }
                    }
                } else {
                    long rangeStart = start >= ranges[2 * i] ? start : ranges[2 * i];
                    long rangeEnd;
                    if (end >= ranges[2 * i + 1]) {
                        rangeEnd = ranges[2 * i + 1];
                    } else {
                        rangeEnd = end;
                    }
                    if (!textView.isEnterHighligtDisply()) {
                        // leave a trailing line break out of the range
                        String text = textView.getText(rangeEnd - 1, 1);
                        if (text != null) {
                            char ch = text.charAt(0);
                            if (ch == '\n' || ch == '\r') {
                                rangeEnd = rangeEnd - 1;
                            }
                        }
                    }
                    drawTextRange(g, rangeStart, rangeEnd, r, layout, ox, oy, magnifyZoom,
                            start <= ranges[2 * i], end >= ranges[2 * i + 1]);
                }
            }
        }
    }

    @Override
    public void dispose() {
        textView = null;
        ranges = null;
        rects = null;
        repaintRect = null;
        startBox = null;
        endBox = null;
        prevStartBox = null;
        prevEndBox = null;
        startCursor = null;
        endCursor = null;
        selectionRect = null;
    }

    @Override
    public boolean hitTest(float x, float y, boolean isFirst) {
        TextControl.getInstance().getCurrentViweZoom(textView);
        Rectangle hitRectangle = getLeftHitRect();
        double px = x;
        double py = y;
        if (hitRectangle.contains(px, py)) {
            if (!isFirst) {
                // dragging the left handle
                textView.getCaret().markOffset(textView.getSelectionEnd());
            }
            return true;
        }
        if (getHandleHitRect(true).contains(px, py)) {
            if (!isFirst) {
                // dragging the right handle
                textView.getCaret().markOffset(textView.getSelectionStart());
            }
            return true;
        }
        if (getHandleHitRect(false).contains(px, py)) {
            if (!isFirst) {
                textView.getCaret().markOffset(textView.getSelectionStart());
            }
            return true;
        }
        return false;
    }

    @Override
    public void updateRanges(boolean backward, FloatRectangle[] rects, int type) {
        this.type2 = type;

        this.rects = rects;
        if (prevRects != null) {
            for (int i = 0; i < prevRects.length; i++) {
                textView.repaint2((int) prevRects[i].x, (int) prevRects[i].y,
                        (int) (prevRects[i].width + 2), (int) (prevRects[i].height + 2));
            }
        }
        if (rects != null) {
            for (int i = 0; i < rects.length; i++) {
                textView.repaint2((int) rects[i].x, (int) rects[i].y, (int) rects[i].width + 2,
                        (int) rects[i].height + 2);
            }
        }

        this.prevRects = rects;

        if (rects != null) {
            float zoom = TextControl.getInstance().getCurrentViweZoom(textView);
            screenPoints = new int[rects.length][2];
            Rectangle r = new Rectangle();
            for (int i = 0; i < rects.length; i++) {
                r = BorderUtil.getPageRect(rects[i].x, rects[i].y, r, textView);
                screenPoints[i][0] = (int) (r.getX() * zoom);
                screenPoints[i][1] = (int) (r.getY() * zoom);
            }
        } else
            screenPoints = null;
    }

    private int[][] screenPoints;

    @Override
    public void clearRanges() {
        if (MainApp.getInstance().isDragging()) {
            return;
        }
        startHandleRect = null;
        endHandleRect = null;

        if (ranges != null && ranges[0] > 0) {
            for (int i = 2; i < 2 * (ranges[0] + 1); i++) {
                ranges[i] = -1;
            }
            ranges[0] = 0;
            SimpleTextCaret caret = (SimpleTextCaret) textView.getCaret();
            caret.setDirection((byte) 2);
            caret.resetSelection();

            resetPaint();
            repaintAll();
        }
        clearPaintedRects();
        clearHandleBounds();
    }

    @Override
    public void setRange(boolean recalc, long start, long end, boolean additional,
            boolean slipHead) {
        try {
            // selection cannot be dragged in sign mode
            if (SystemConfig.MINI_PAD && MainApp.getInstance().isSignView()) {
                return;
            }
            startHandleRect = null;
            endHandleRect = null;

            long tmp;
            boolean reversed = false;
            if (end < start) {
                tmp = start;
                start = end;
                end = tmp;
                reversed = true;
            }
            int s1 = findRangeIndex(this.ranges, start, true);
            int s2 = findRangeIndex(this.ranges, end, false);
            updateSelection(recalc, reversed, start, end, s1, s2);
            int idx;
            if (additional) {
                idx = mergeRange(reversed, this.ranges, start, end, s1, s2, slipHead);
            } else
                idx = insertRange(reversed, this.ranges, start, end, s1, s2, slipHead);
            if (idx != -1)
                removeRangeAt(ranges, idx);

            compactRanges(this.ranges);
        } catch (Exception e) {
            // reset the ranges when they cannot be updated
            for (int i = 2; i < ranges.length; i++) {
                ranges[i] = -1;
            }
            ranges[0] = 0;
        }

        clearPaintedRects();
    }

    @Override
    public void setColor(Color color) {
        this.highlightColor = color;
    }

    @Override
    public void install() {
        ranges = new long[10];
        setColor(new Color(textView.getResources().getColor(R.color.yozo_ui_high_light_color)));
    }

    @Override
    public void refreshPaint() {
        this.ranges = null;
        this.highlightColor = null;
    }

    @Override
    public void drawOn(Canvas canvas) {
        if (TableCellUtil.getSelectionState(textView) < 2 && !MainApp.getInstance().isSignView()
                && !WPTalraVelHelper.isInTalraVelMode && getOffsets() != null && getOffsets()[0] != 0) {
            textView.getCaret().setShowCaret(false);
            int bound = (int) (leftHandle.getIntrinsicWidth() * 0.125F + 0.5);
            int margin = DensityUtil.dp2px(2.0F);
            boolean leftEmpty = leftHandleRect.x == 0 && leftHandleRect.y == 0
                    && leftHandleRect.width == 0 && leftHandleRect.height == 0;
            if (leftEmpty || !SystemConfig.PHONE && !SystemConfig.MINI_PAD) {
                if (!leftEmpty) {
                    leftHandle.setBounds(leftHandleRect.x, leftHandleRect.y,
                            leftHandleRect.x + leftHandleRect.width,
                            leftHandleRect.y + leftHandleRect.height);
                    leftHandle.draw(canvas);

                    scratchRectF.set(leftHitRect.x - bound, leftHitRect.y,
                            leftHitRect.x, leftHitRect.y + leftHitRect.height);
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(0xFF579CF8);
                    canvas.drawRect(scratchRectF, fillPaint);
                }
            } else {
                leftHandle.setBounds(leftHandleRect.x, leftHandleRect.y + margin,
                        leftHandleRect.x + leftHandleRect.width,
                        leftHandleRect.y + leftHandleRect.height);
                leftHandle.draw(canvas);
            }
            boolean rightEmpty = rightHandleRect.x == 0 && rightHandleRect.y == 0
                    && rightHandleRect.width == 0 && rightHandleRect.height == 0;
            if (rightEmpty || !SystemConfig.PHONE && !SystemConfig.MINI_PAD) {
                if (!rightEmpty) {
                    rightHandle.setBounds(rightHandleRect.x, rightHandleRect.y,
                            rightHandleRect.x + rightHandleRect.width,
                            rightHandleRect.y + rightHandleRect.height);
                    rightHandle.draw(canvas);

                    scratchRectF.set(rightHitRect.x, rightHitRect.y, rightHitRect.x + bound,
                            rightHitRect.y + rightHitRect.height);
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(0xFF579CF8);
                    canvas.drawRect(scratchRectF, fillPaint);
                }
            } else {
                rightHandle.setBounds(rightHandleRect.x, rightHandleRect.y + margin,
                        rightHandleRect.x + rightHandleRect.width,
                        rightHandleRect.y + rightHandleRect.height);
                rightHandle.draw(canvas);
            }
        } else {
            // no handles drawn (a cell selection): none to hit either
            clearHandleBounds();
        }
    }

    @Override
    public void setUnderline(boolean b) {
        this.visibleFlag = b;
    }

    @Override
    public void setBlink(boolean b) {
        this.highlightEnabled = b;
    }

    @Override
    public void setOffsets(long[] value) {
        startHandleRect = null;
        endHandleRect = null;
        if (value == null) {
            if (ranges != null && ranges[0] > 0) {
                for (int i = 2; i < 2 * (ranges[0] + 1); i++) {
                    ranges[i] = -1;
                }
                ranges[0] = 0;
            }
        } else {
            if (ranges == null || ranges.length != value.length) {
                ranges = new long[value.length];
            }
            System.arraycopy(value, 0, ranges, 0, ranges.length);
        }
        clearPaintedRects();
    }

    @Override
    public void setWordSelect(boolean wordSelect) {
        this.wordSelect = wordSelect;
    }

    @Override
    public void setFindMode(boolean findMode) {
        this.findMode = findMode;
    }

    @Override
    public void setHighlighted(boolean flag) {
        this.adjustInsets = flag;
    }

    @Override
    public void resetPaint() {
        minOffset = -1;
        maxOffset = Long.MAX_VALUE;
    }

    @Override
    public long[] getOffsets() {
        return ranges;
    }

    /**
     * clears all selection ranges
     */
    @Override
    public void clearAll() {
        if (MainApp.getInstance().isDragging()) {
            return;
        }
        startHandleRect = null;
        endHandleRect = null;

        if (ranges != null && ranges[0] > 0) {
            for (int i = 2; i < 2 * (ranges[0] + 1); i++) {
                ranges[i] = -1;
            }
            ranges[0] = 0;
            SimpleTextCaret caret = (SimpleTextCaret) textView.getCaret();
            caret.setDirection((byte) 2);
            caret.resetSelection();

            long caretOffset = caret.getFocusOffset();
            long endPosition = textView.getDocument().getAreaEndOffset(caretOffset);

            // keep the caret inside the area
            if (caretOffset >= endPosition) {
                caretOffset = endPosition - 1;
            }

            caret.removeAt(caretOffset);
            caret.markOffset(caretOffset);
            caret.selectOffset(caret.getFocusOffset());

            resetPaint();
            repaintAll();
        }
        clearPaintedRects();
        clearHandleBounds();
    }

    @Override
    public int getCount() {
        return type2;
    }

    @Override
    public Color getColor2() {
        return highlightColor;
    }

    @Override
    public void setPaintEnabled(boolean flag) {
        this.paintEnabled = flag;
    }

    @Override
    public void addOffsets(long[] ranges) {
        startHandleRect = null;
        endHandleRect = null;
        if (ranges == null) {
            this.ranges = null;
        } else {
            if (this.ranges == null || this.ranges.length != ranges.length) {
                this.ranges = new long[ranges.length];
            }
            System.arraycopy(ranges, 0, this.ranges, 0, this.ranges.length);
        }
        repaintAll();
        clearPaintedRects();
        clearHandleBounds();
    }

    /**
     * A paint of the view ended: the record of painted rectangles becomes painted, or with null the
     * rectangles this paint drew, so rectangles of an earlier zoom or scroll do not stay in it.
     */
    @Override
    public void updateHighlight(java.util.List<Rectangle> painted) {
        ArrayList<Rectangle> keep = new ArrayList<Rectangle>(painted != null ? painted : passRects);
        passRects.clear();
        if (paintedRects != null) {
            paintedRects.clear();
            paintedRects.addAll(keep);
        }
    }

    public void clearPaintedRects() {
        ArrayList<Rectangle> paintedRects = this.paintedRects;
        if (paintedRects != null) {
            paintedRects.clear();
        }
    }
}
