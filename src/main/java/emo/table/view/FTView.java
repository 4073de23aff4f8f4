/*
 * Lays out, paints and hit-tests a table on the page, keeping one child view per row and
 * delegating row storage, change flags and the layouter to a TableViewStrategy. That strategy is
 * shared between the master view and the fragments that continue the table on later pages, which
 * are linked through preFollow and nextFollow. Document changes enter through updateStructure and
 * are routed by depth to cell relayout, range invalidation or updateStr, which rebuilds rows,
 * borders and shading. layout relays rows from a changed offset and shifts the rows below by the
 * accumulated height change. paint first finishes any pending layout and then paints the rows,
 * while splitAt and joinFragments move rows between the master and its fragments for pagination.
 */
package emo.table.view;
import emo.simpletext.control.SimpleTextView;

import android.graphics.Canvas;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;

import emo.table.view.AnchorView;
import layout.view.LayoutView;
import layout.view.LayoutRoot;
import layout.view.FloatRectangle;
import layout.view.ScaleProvider;
import layout.view.FloatBounds;
import layout.view.LayoutSource;
import layout.view.ViewSequence;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;

import emo.commonkit.Units;
import emo.commonkit.font.GraphicsContext;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.DocOptions;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import app.table.control.TableEditView;
import emo.wp.control.WPControlUtil;
import emo.wp.model.WPStyleManager;
import emo.wp.view.PagePaintArea;
import app.layout.SimpleRootView;
import app.layout.PageContainerView;
import app.layout.BorderUtil;

import emo.commonobj.ChartStyle;

import emo.commonkit.Border;
import emo.commonkit.border.BorderShape;
import emo.commonkit.border.BorderStroke;
import emo.commonkit.border.CompositeBorder;
import emo.table.view.BorderColors;

import emo.simpletext.view.DocAttrs;
import emo.table.view.LayoutArea;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.TextBlock;

import emo.table.view.TrackMetrics;

import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import emo.table.view.RowViewList;
import emo.interfacekit.table.TableUtils;

import app.table.model.TableNode;
import app.table.model.TableAttr;
import app.table.model.TableElement;
import app.table.model.Table;
import app.table.model.TableRow;

import app.layout.table.view.TableCellView;
import app.layout.table.view.LayoutNode;
import app.layout.table.view.TableView;
import app.layout.table.view.TableRowView;
import app.layout.table.view.TableStrategy;

import java.util.ArrayList;
import java.util.Vector;

public class FTView extends PageContainerView implements TableView {
    /**
     * Bit positions within flags, read and written through getFlag and setFlag. The accessors
     * further down pass the same numbers as literals, for example setLagPaint uses 6 (IS_LAG),
     * setIsNeedLay uses 4 (NEED_LAY) and setInvalidatePaint uses 10.
     */
    private static final int INVALIDATE_PAINT = 10;
    private static final int IS_ACROSS = 2;
    private static final int IS_HIGHLIGHT_MODEL = 0;
    private static final int IS_LAG = 6;
    private static final int IS_STRUCT_UPDATED = 3;
    private static final int NEED_BACK_LAY = 1;
    private static final int NEED_LAG_PAINT = 5;
    private static final int NEED_LAY = 4;
    private static final int NEED_PAINT_TRACT = 7;
    private static final int NOT_CHECK_ACROSS = 8;
    private float canLayHeight;
    /**
     * Own copy of the last bounds passed to setLayoutBounds. quickLay does nothing while it is
     * null, checkNeedLayout compares x, y and width against it, and getTableX positions the table
     * inside it.
     */
    private FloatRectangle crossBounds;
    private byte diff;
    /**
     * Bit set indexed by the constants above: bit n is on when (flags & 1 << n) == 1 << n, so
     * setting flag 6 adds 64.
     */
    private int flags;
    /**
     * True for a continuation fragment of a split table. A fragment builds no rows and no strategy
     * in its constructor; it receives the master's strategy later through setStrategy.
     */
    protected boolean isFrag;
    private float layHeight;
    /**
     * layoutWidth and layoutX are used only by setInvalidate(false) on a wrapped table, to turn
     * its placed x into left and right insets. A layoutWidth of 0 or less skips that step.
     */
    private float layoutWidth;
    private float layoutX;
    /**
     * Next fragment in the chain; getNextFrag returns this same field. getEndOffset uses the
     * offset of this fragment as the end of this view.
     */
    protected LayoutNode nextFollow;
    /**
     * Passed on to fragments by createFollowView and buildView, so a master and its fragments work
     * on one row list and one set of change flags. When it is null or disposed, most queries
     * return -1, 0 or false.
     */
    protected TableViewStrategy strategy;
    private LayoutView fragView;
    /**
     * Zoom factor for fit-screen painting. A value of 0 means it is unset, and the canvas paint
     * then returns without drawing in fit-screen mode.
     */
    private float scale;
    protected Table table;
    /**
     * Offset added to the model position by getX and getY when real coordinates are not requested.
     * For a wrapped inner table, a negative x is clamped to 0 both in setTransform and in
     * getTransform.
     */
    private Point2D transform;
    protected LayoutNode preFollow;
    protected BorderShape border;
    /** The outer lines of the table border: left, right, top, bottom (null where there is none). */
    private final BorderStroke[] borderLines = new BorderStroke[4];
    protected Element2 elem;
    /**
     * Object bounds, built lazily by getObjBounds and kept until setInvalidate drops them.
     */
    private Rectangle2D.Float rect;
    /**
     * Scratch row range filled by the strategy's row insert and remove calls and by row border
     * application. updateStr and changeBorder reset it before each use.
     */
    private BasicRange range = new BasicRange();

    /**
     * Applies the row-node changes of a structural document event. Depending on each node, it
     * removes or inserts row views, restyles a row, or hands attribute bits to changedUpdate. It
     * then marks the fragment chain for lagged painting and, when rows changed, records change 1
     * and refreshes row borders.
     */
    private void updateStr(DocumentEvent e, long start, long end, int flag) {
        boolean follow;
        FTView mv;
        // Every field is set to -1 so that the range collected below starts out unset.
        this.range.set(-1, -1, -1, -1);
        TableNode[] structs = e.getAreaDirectors();
        boolean rowsChanged = false;
        if (structs != null) {
            follow = false;
            for (TableNode struct : structs) {
                TableElement rc = struct.getParent();
                int prange = rc.getType();
                // A node of depth 65536 requests a full rebuild. Change 3 is recorded and the
                // remaining nodes are skipped, because constructTableView below recreates every
                // row view anyway.
                if (struct.getDepth() == 65536) {
                    this.strategy.addChange(3);
                    break;
                }
                int rownum = struct.getRowCount();
                TableElement[] before = struct.getNodes();
                TableElement[] after = struct.getChildNodes();
                // rowsChanged is recomputed for each struct, so each one is judged only by its own
                // removed and inserted rows.
                if ((before != null && before.length > 0) || (after != null && after.length > 0)) {
                    rowsChanged = true;
                } else {
                    rowsChanged = false;
                }
                if (rowsChanged) {
                    // Row views are only removed or inserted when the node's parent element has
                    // type 0. follow is set for any parent type, so border refresh and change 1
                    // still happen.
                    if (prange == 0) {
                        if (before != null && before.length > 0) {
                            this.strategy.removeRows(before, rownum, this.range);
                        }
                        if (after != null && after.length > 0) {
                            this.strategy.insertRows(after, rownum, this.range);
                        }
                    }
                    follow = true;
                }
                if (prange == 1) {
                    // For a type-1 parent, the row index is read from the node's column-count
                    // field. When that field is -1, the parent element's own index is used
                    // instead.
                    int row = struct.getColCount();
                    if (row == -1) {
                        row = rc.getIndex();
                    }
                    TableRowView rv = getRowView(row);
                    if (rv != null) {
                        rv.setRowStyle(struct);
                    }
                }
                // Nodes without removed or inserted rows carry attribute changes, which
                // changedUpdate dispatches by the bits of the node's depth key.
                if (!rowsChanged) {
                    changedUpdate(struct, flag, start, end, false);
                }
            }
        } else {
            follow = false;
        }
        // For change 3, the rows are rebuilt and every view of the chain is flagged as lagging and
        // structure-updated; change 1 only flags them as lagging. The walk starts at this view
        // when it is a fragment, otherwise at the strategy's first view, and follows nextFollow to
        // the end.
        if (this.strategy.hasChange(3)) {
            constructTableView();
            if (this.isFrag) {
                mv = this;
            } else {
                mv = (FTView) this.strategy.getFirstView(this);
            }
            while (mv != null) {
                mv.setLagPaint(true);
                mv.setStructureUpdated(true);
                mv = (FTView) mv.getNextFollow();
            }
        } else if (this.strategy.hasChange(1)) {
            if (this.isFrag) {
                mv = this;
            } else {
                mv = (FTView) this.strategy.getFirstView(this);
            }
            while (mv != null) {
                mv.setLagPaint(true);
                mv = (FTView) mv.getNextFollow();
            }
        }
        // When rows changed, change 1 is recorded. If the table has no outer border, every row
        // then reapplies its borders from the table's border style, using direction 1 for a
        // nonzero table direction, and refreshes them.
        if (follow) {
            this.strategy.addChange(1);
            TableAttr attr = this.table.getTableAttr();
            boolean borderOpen = attr.hasBorder();
            ChartStyle border = attr.getBorderColor();
            boolean lr = attr.getDirection() != 0;
            if (!borderOpen) {
                int rc2 = getChildCount();
                for (int i = 0; i < rc2; i++) {
                    TableChildView rv2 = (TableChildView) getRowView(i);
                    rv2.applyBorder(this.table, border, borderOpen, start, end, true, this.range, lr ? (short) 1 : (short) 0);
                    rv2.refreshBorder();
                }
            }
        }
    }

    public FTView(Element2 model, Table table) {
        this(model, table, false);
    }

    /**
     * Binds the view to its saved text block when a document is loaded. It resolves the element,
     * registers the view or chains it after the last fragment already registered at that position,
     * sets hiddenStatus from the stored offset, rescales, reads wrapping and direction, and places
     * a wrapped table through its transform.
     */
    public void buildView(Document2 doc, DoorsSheet holder, ViewSequence registry, boolean rescale, float oldScale,
            TextBlock textBlock, short direction) {
        this.textBlock = textBlock;
        this.direction = direction;
        this.elem = ElementUtil.getElement(holder, textBlock.getAddress(), 0);
        // An offset of -1 means the block stored no fragment offset. Such a view gets hiddenStatus
        // 2 and offset 0 below, and getTextBlock writes -1 back for it.
        int offset = getOffset();
        boolean frag = this.isFrag = this.textBlock.isFrag();
        if (registry != null) {
            if (offset != -1) {
                if (!frag) {
                    registry.addView(this);
                } else {
                    // A fragment looks up the view registered at the element's start position and
                    // appends itself behind that view's last fragment. When no view is found, the
                    // fragment registers itself and takes hiddenStatus 3.
                    FTView view = (FTView) registry.getViewAtOffset(OffsetUtil.getPosition(doc, this.elem.getStartOffset(doc)), doc);
                    if (view != null) {
                        // append to the end of the existing fragment chain
                        while (view.getNextFrag() != null) {
                            view = (FTView) view.getNextFrag();
                        }
                        view.setNextFrag((TableView) this);
                        setPreFollow(view);
                    } else {
                        registry.addView(this);
                        this.hiddenStatus = 3;
                    }
                }
            } else {
                registry.addView(this);
                this.hiddenStatus = 2;
                setOffset(0);
            }
        } else if (offset != -1) {
            if (offset > 0) {
                this.hiddenStatus = 3;
            }
        } else {
            this.hiddenStatus = 2;
            setOffset(0);
        }
        // The block's geometry was stored at oldScale, and rescale converts it to the current
        // Units.pixelScale.
        if (rescale) {
            this.textBlock.rescale(oldScale, Units.pixelScale);
        }
        STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
        AttributeSet2 attributes = this.elem.getAttributes();
        this.isWrap = manager.isNeedRaoPai(attributes);
        setTextDirection((byte) manager.getDirection(attributes));
        // A fragment has no strategy of its own, so it takes over the strategy of the view
        // registered at the same position.
        if (this.isFrag && registry != null) {
            FTView view = (FTView) registry.getViewAtOffset(OffsetUtil.getPosition(doc, this.elem.getStartOffset(doc)), doc);
            if (view != null) {
                setStrategy(view.getStrategy());
            }
        }
        if (isWrap()) {
            FloatRectangle bounds = TableViewUtil.getWrapBounds(this, FloatRectangle.getInstance());
            if (bounds != null) {
                // Wrap bounds are converted with the same factor: for example, x 200 at oldScale 2
                // with pixelScale 1.5 becomes 150.
                if (rescale) {
                    float unit = Units.pixelScale;
                    bounds.x = bounds.x / oldScale * unit;
                    bounds.y = bounds.y / oldScale * unit;
                }
                // The transform moves the table from its model position (getX(true)) to the wrap
                // bounds shifted right by the table's left span, with the current getX added back.
                // Coordinate state 2 is then recorded on the table model.
                float left = bounds.x += getTableLeftSpan();
                setTransform(new Point2D.Float(left - getX(true) + getX(), bounds.y - getY(true) + getY()));
                getInfo().setCoordinateState((byte) 2);
                bounds.dispose();
            }
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    protected void checkTableLength(Document2 doc, DocAttrs attr, LayoutState paper, int flag) {
        if (!isDispose()) {
            this.strategy.tableLayouter.checkLength(doc, attr, paper, true, flag, this);
        }
    }

    /**
     * Identity check over the direct row children of this view only. Rows held by other fragments
     * and views nested inside cells are not searched.
     */
    @Override
    public boolean contains(LayoutView view) {
        if (view != null) {
            for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                if (child == view) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dispatches an attribute change by the bits of the node's depth key. The border bits (1048576
     * or 16, or any sub-update) rebuild borders, and the shading bits (128 and 4194304) reapply
     * shading. Outside a sub-update, bit 64 refreshes the range, and bits 524288, 512, 8 and
     * 2097152 record a change and return. For example, key 192 reapplies shading, refreshes the
     * range and records change 2.
     */
    void changedUpdate(TableNode struct, int flag, long start, long end, boolean isSub) {
        int key = struct.getDepth();
        boolean f = false;
        if ((1048576 & key) > 0 || (key & 16) > 0 || isSub) {
            changeBorder(key, start, end);
            f = true;
        }
        if ((128 & key) > 0 || (4194304 & key) > 0) {
            changeShading(key, start, end);
            f = true;
        }
        if (!isSub) {
            if ((key & 64) > 0) {
                this.strategy.refreshRange(start, end);
            }
            if ((524288 & key) > 0) {
                TableAttr attr = this.table.getTableAttr();
                boolean b = this.strategy.hasBorder();
                // When the strategy's recorded border state no longer matches the table attribute,
                // the borders are rebuilt as a full-table change (1048576).
                if (b != attr.hasBorder()) {
                    changeBorder(1048576, start, end);
                }
                this.strategy.addChange(2);
                return;
            } else if ((512 & key) > 0 || (key & 8) > 0) {
                this.strategy.addChange(2);
                return;
            } else if ((2097152 & key) > 0) {
                this.strategy.addChange(10);
                return;
            }
        }
        if (f) {
            this.strategy.addChange(2);
        }
    }

    public TableView createFollow() {
        return createFollowView();
    }

    /**
     * Unlike the five-argument overload, this one appends no cell views to the row, and it takes
     * its direction from the strategy.
     */
    public TableRowView createView(TableElement elem) {
        if (elem == null) {
            return null;
        }
        TableRow row = (TableRow) elem;
        TableChildView rv = new TableChildView(row, this.strategy);
        rv.setDirection(this.strategy.getTableDirection());
        return rv;
    }

    /**
     * Moves the view to (x, y) and lets the layout source lay it out over the document range this
     * view covers. For a fragment, that range starts at the fragment's stored offset.
     */
    @Override
    public LayoutView dolayout(float x, float y, float wid, float hei, LayoutSource view) {
        setLocation(x, y);
        Document2 doc = getDocument();
        return view.layoutView(x, y, wid, hei, getStartOffset(doc), getEndOffset(doc), this);
    }

    /**
     * Sums the x and y of this view and of each parent up to, but not including, the first
     * AnchorView reporting isAnchor, then adds the left (4) and top (1) object margins. The top
     * margin is 0, so a table at (10, 5) inside a parent at (100, 50) under the anchor gives (110
     * plus the left span, 55).
     */
    public Point2D.Float getAbsPointToRoot() {
        Point2D.Float absLocation = new Point2D.Float();
        LayoutView preparent = this;
        while (preparent != null && (!(preparent instanceof AnchorView) || !((AnchorView) preparent).isAnchor())) {
            absLocation.x += preparent.getX();
            absLocation.y += preparent.getY();
            preparent = preparent.getParent();
        }
        absLocation.x += getObjViewMargin((byte) 4);
        absLocation.y += getObjViewMargin((byte) 1);
        return absLocation;
    }

    public TableView getBegFollowView() {
        return getBegFollowTable();
    }

    @Override
    public Border getBorder() {
        return null;
    }

    @Override
    public FloatBounds getBounds() {
        return new FloatRectangle(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public LayoutView getChildView(long offset, boolean front) {
        for (LayoutView theRow = getChildView(); theRow != null; theRow = theRow.getNextView()) {
            if (theRow.containPosition(offset, front)) {
                return theRow;
            }
        }
        return null;
    }

    @Override
    public long getElemEnd(Document2 doc) {
        return this.table == null ? -1 : this.table.getEndOffset();
    }

    @Override
    public long getElemStart(Document2 doc) {
        return this.table == null ? -1 : this.table.getStartOffset();
    }

    @Override
    public Element2 getElement() {
        return this.elem;
    }

    /**
     * A view followed by another fragment ends where that fragment begins, at the table start plus
     * the fragment's offset. For example, a table starting at 500 with a next fragment at offset
     * 40 gives 540. The last view ends at the table's end.
     */
    @Override
    public long getEndOffset(Document2 doc) {
        if (this.strategy == null || this.strategy.isDispose()) {
            return -1;
        }
        if (this.nextFollow == null) {
            return this.table.getEndOffset();
        }
        return this.table.getStartOffset() + this.nextFollow.getOffset();
    }

    @Override
    public BorderShape getFTBorder() {
        return this.border;
    }

    @Override
    public LayoutView getLastChild() {
        LayoutView findRow = getChildView();
        while (findRow != null && findRow.getNextView() != null) {
            findRow = findRow.getNextView();
        }
        return findRow;
    }

    protected FloatRectangle getLayoutBounds() {
        return this.crossBounds;
    }

    @Override
    public LayoutNode getNextFollow() {
        return this.nextFollow;
    }

    @Override
    public LayoutView getNextFrag() {
        return this.nextFollow;
    }

    LayoutView getNextlayoutView() {
        return this.fragView;
    }

    /**
     * Built on first use from getX(false) and getY(false), so the transform is included. The
     * result stays cached until setInvalidate clears it.
     */
    @Override
    public Rectangle2D.Float getObjBounds() {
        if (this.rect == null) {
            this.rect = new Rectangle2D.Float();
            if (this.table != null) {
                this.rect.setRect(getX(false), getY(false), getWidth(), getHeight());
            }
        }
        return this.rect;
    }

    public int getParaType(Document2 doc) {
        return 0;
    }

    @Override
    public LayoutNode getPreFollow() {
        return this.preFollow;
    }

    @Override
    public TableRowView getRowView(int index) {
        if (this.strategy == null) {
            return null;
        }
        return this.strategy.rowAt(index);
    }

    /**
     * A fragment starts at the table start plus its own offset, which splitAt set relative to that
     * start. The master starts at the table start.
     */
    @Override
    public long getStartOffset(Document2 doc) {
        if (this.strategy == null || this.strategy.isDispose()) {
            return -1;
        }
        if (this.isFrag) {
            return this.table.getStartOffset() + getOffset();
        }
        return this.table.getStartOffset();
    }

    @Override
    public Table getTable() {
        return this.table;
    }

    /**
     * Returns a fresh copy of the stored block carrying the element's current address.
     * hiddenStatus 2 is saved as offset -1, which buildView reads back as 'no stored offset'.
     */
    @Override
    public TextBlock getTextBlock(Document2 doc) {
        TextBlock tb = new TextBlock();
        tb.copyFrom(this.textBlock);
        tb.setAddress(this.elem.getAddress(doc));
        tb.setOffset(this.hiddenStatus == 2 ? -1 : this.textBlock.getOffset());
        tb.setFrag(this.isFrag);
        return tb;
    }

    /**
     * Applies the same clamp as setTransform, because the wrap or nesting state may have changed
     * after the transform was stored.
     */
    @Override
    public Point2D getTransform() {
        if (this.transform != null && this.transform.getX() < 0.0d && this.isWrap && isInnerTable()) {
            this.transform.setLocation(0.0d, this.transform.getY());
        }
        return this.transform;
    }

    @Override
    public TableElement getViewModel() {
        return this.table;
    }

    public void insertUpdate(DocumentEvent e) {
    }

    /**
     * A nested table passes the invalidation up to its parent so the enclosing cell is laid out
     * again; a top-level table stops here.
     */
    @Override
    public void invalidateTree(boolean flag) {
        this.invalidate = flag;
        if (isInnerTable()) {
            LayoutView parent = getParent();
            if (parent != null) {
                ((LayoutNode) parent).invalidateTree(flag);
            }
        }
    }

    /**
     * Only a live, wrapped table counts as alive.
     */
    @Override
    public boolean isAlive(Document2 doc) {
        if (this.strategy == null || this.strategy.isDispose()) {
            return false;
        }
        return this.isWrap;
    }

    /**
     * Relays rows from the row holding start through the row past the end of the change, moving
     * each later row by the height change of the rows above it. It then lays out following
     * fragments when needed and returns hole widened to the area that must be repainted.
     */
    public FloatRectangle layout(Document2 doc, DocAttrs attr, LayoutState paper, LayoutArea area, Vector footPrint,
            Vector color, FloatRectangle hole, long start, long end, long end2, short lr, int layoutFlags, float scale) {
        // hole is the repaint area returned to the caller. It is created when absent and returned
        // unset when nothing can be laid out.
        if (hole == null) {
            hole = new FloatRectangle();
        }
        if (this.strategy == null || this.strategy.isDispose()) {
            return hole;
        }
        // Clears bit 9 and sets bit 27 of the layout flags passed down to the rows.
        layoutFlags = TextLayout.withBit(TextLayout.withBit(layoutFlags, 9, false), 27, true);
        LayoutArea rowarea = new LayoutArea();
        // Relayout starts at the later of this view's own start and start, so only rows held by
        // this view are visited.
        long actualStart = getStartOffset(doc);
        if (actualStart <= start) {
            actualStart = start;
        }
        // When end does not come after start, it is mirrored around start: start 100 with end 40
        // gives 160, while end 150 stays 150.
        long actualEnd = end > start ? end : (start - end) + start;
        TableChildView actualStartRow = (TableChildView) getChildView(actualStart, false);
        if (actualStartRow == null) {
            return hole;
        }
        // options.tableLayout is forced on while rows are laid out and is restored from fRed
        // before the normal return.
        DocOptions options = attr.options;
        boolean fRed = options.tableLayout;
        options.tableLayout = true;
        // Each row records its current height as baseHeight, which the loop compares with the
        // row's new height.
        storeRowHeightBeginAt((TableChildView) getChildView());
        float margin = TrackMetrics.margin;
        // Starting repaint area: from y -1, the full width plus 12 plus the track margin, and the
        // height plus 2.
        hole.setBounds(0.0f, -1.0f, getWidth() + 12.0f + margin, getHeight() + 2.0f);
        Vector tempFootPrint = new Vector();
        this.strategy.setRelaid(false);
        boolean needBackLay = false;
        LayoutView tail = null;
        float tofToCur = 0.0f;
        long curStart = actualStart;
        TableChildView dealRow = actualStartRow;
        // tofToCur accumulates the growth of the rows laid out so far. Each row adds its new
        // height minus its baseHeight, and the next row is moved down by the running total. For
        // example, if row 1 grows by 5 and row 2 shrinks by 2, row 2 moves by 5 and row 3 moves by
        // 3.
        while (dealRow != null) {
            tempFootPrint.clear();
            // A row with no cell at curStart ends the pass. Its existing growth is added, and the
            // rows after it are shifted by the tail loop.
            if ((CellView) dealRow.getChildView(curStart, false) == null) {
                tofToCur += dealRow.getHeight() - dealRow.baseHeight;
                tail = dealRow.getNextView();
                break;
            }
            float h1 = tofToCur - dealRow.baseHeight;
            dealRow.layoutRow(doc, attr, paper, rowarea, tempFootPrint, color, start, end, lr, layoutFlags, scale, true);
            tofToCur = h1 + dealRow.getHeight();
            // A split row in an unnested master that has a fragment means the repeated headers of
            // the fragments must be realigned after layout.
            if (!isFrag() && this.nextFollow != null && dealRow.isSplit() && !isInnerTable()) {
                needBackLay = true;
            }
            curStart = dealRow.getEndOffset(doc);
            dealRow = (TableChildView) dealRow.getNextView();
            // The next row is laid out only while the previous row ended at or before actualEnd.
            // The first row past that point becomes the tail, which is shifted but not laid out.
            if (curStart <= actualEnd) {
                if (dealRow != null) {
                    dealRow.setY(dealRow.getY() + tofToCur);
                }
            } else {
                tail = dealRow;
                dealRow = null;
            }
        }
        // a second pass starts over from the first laid out row
        if (this.strategy.needSecondPass() && this.strategy.isSecondPassEnabled()) {
            // The second pass resets the running shift and repeats the same walk, passing false as
            // the last layoutRow argument.
            tofToCur = 0.0f;
            long curStart2 = actualStart;
            TableChildView dealRow2 = actualStartRow;
            while (dealRow2 != null) {
                tempFootPrint.clear();
                if ((CellView) dealRow2.getChildView(curStart2, false) == null) {
                    tofToCur += dealRow2.getHeight() - dealRow2.baseHeight;
                    tail = dealRow2.getNextView();
                    break;
                }
                float h12 = tofToCur - dealRow2.baseHeight;
                dealRow2.layoutRow(doc, attr, paper, rowarea, tempFootPrint, color, start, end, lr, layoutFlags, scale, false);
                tofToCur = h12 + dealRow2.getHeight();
                if (!isFrag() && this.nextFollow != null && dealRow2.isSplit() && !isInnerTable()) {
                    needBackLay = true;
                }
                curStart2 = dealRow2.getEndOffset(doc);
                dealRow2 = (TableChildView) dealRow2.getNextView();
                if (curStart2 <= actualEnd) {
                    if (dealRow2 != null) {
                        dealRow2.setY(dealRow2.getY() + tofToCur);
                    }
                } else {
                    tail = dealRow2;
                    dealRow2 = null;
                }
            }
        }
        // Rows after the laid-out range are only moved by the running shift. Any difference
        // between their height and their stored baseHeight is added for the rows that follow.
        while (tail != null) {
            tail.setY(tail.getY() + tofToCur);
            tofToCur += tail.getHeight() - ((TableChildView) tail).baseHeight;
            tail = tail.getNextView();
        }
        // The table grows by the total shift of its rows.
        setHeight(getHeight() + tofToCur);
        // In each fragment, the leading header rows are restacked from just below the top border
        // (or from 0 without a border), each at its delegate's x. The rows after them then move
        // down by the growth of the headers' delegates.
        if (needBackLay) {
            float startY = this.strategy.hasBorder() ? getBorderSize((byte) 2) : 0.0f;
            LayoutNode fol = this.nextFollow;
            while (fol != null) {
                FTView newFt = (FTView) fol;
                LayoutView row = newFt.getChildView();
                float startY2 = startY;
                float upY = 0.0f;
                boolean changed = false;
                while (row != null && ((TableChildView) row).isHeaderRow()) {
                    TableChildView mv = ((ProxyTableView) row).getDelegate();
                    float backUpY = mv.getX();
                    upY += mv.getHeight() - mv.baseHeight;
                    row.setLocation(backUpY, startY2);
                    startY2 += row.getHeight();
                    row = row.getNextView();
                    changed = true;
                }
                if (changed) {
                    while (row != null) {
                        row.setY(row.getY() + upY);
                        row = row.getNextView();
                    }
                }
                fol = newFt.getNextFollow();
            }
        }
        // Following fragments are laid out again by the layouter from this view's layout position,
        // using the strategy's layout width. A nested table with change 11 is adjusted first, and
        // flag 21 is cleared afterwards.
        if (this.strategy.needLayoutFollows()) {
            if (this.strategy.hasChange(11) && isInnerTable()) {
                this.strategy.adjustInnerTable(this);
            }
            this.strategy.tableLayouter.layoutFollows(doc, attr, paper, area, footPrint, color, lr, layoutFlags,
                    getLayoutLocation((byte) 0), getLayoutLocation((byte) 1), this.strategy.getLayoutWidth(),
                    getLayoutSpan((byte) 1), this);
            this.strategy.clearFlag(21);
        }
        // Back layout (flag 1) is requested only for a top-level table whose strategy has change
        // 12.
        setFlag(1, !isInnerTable() && this.strategy.hasChange(12));
        TableViewUtil.adjustBounds(0.0f, -1.0f, getWidth() + 12.0f + margin, getHeight() + 2.0f, hole);
        BorderUtil.extendBounds(this, hole);
        // An inline table widens the repaint area to its parent's whole layout span. For example,
        // with hole x 0 and width 300, table x 20, parent x 50, parent layout start 40 and parent
        // span 400, the area becomes x -30 with width 400.
        if (!isWrap()) {
            LayoutView second = getParent();
            if (second != null) {
                float miniStart = hole.x - (getX() + second.getX() - second.getLayoutLocation((byte) 0));
                float miniEnd = Math.max(second.getLayoutSpan((byte) 0) + miniStart, hole.x + hole.width);
                float startX = Math.min(miniStart, hole.x);
                hole.setBounds(startX, hole.y, miniEnd - startX, hole.height);
            }
        }
        attr.options.tableLayout = fRed;
        return hole;
    }

    @Override
    public FloatRectangle modelToView(long position, FloatRectangle rect, boolean isStart, FloatRectangle loc) {
        return loc;
    }

    /**
     * Paints an inline table. It finishes any pending quick or full layout, then paints each row
     * at the table position when the table's rectangle meets the clip, restoring every graphics
     * setting it changes. Afterwards it may paint the table title handles.
     */
    @Override
    public void paint(Canvas canvas, GraphicsContext g, ScaleProvider frag, float x, float y, float scale) {
        SimpleTextView control = (SimpleTextView) getContainer();
        if (control == null) {
            return;
        }
        if (!this.isWrap && this.strategy != null && !this.strategy.isDispose()) {
            // Returning here also skips the title handles at the end of the method.
            if (isLagPaint()) {
                return;
            }
            // Flag 5 requests a quick layout from the cached crossBounds, and it is cleared
            // straight after.
            if (needLayout()) {
                quickLay();
            }
            setFlag(5, false);
            boolean needLay = this.strategy.hasChange(4);
            // Pending change 4 triggers a full layout, unless the table defers layout, in which
            // case nothing is painted.
            if (needLay) {
                if (this.table.getTableAttr().isLayoutDeferred()) {
                    return;
                }
                layoutView();
            }
            // Change 3 means the row views are awaiting a rebuild, so painting waits for it.
            if (this.strategy.hasChange(3)) {
                return;
            }
            if (this.strategy.getTable() == null) {
                return;
            }
            // In fit-screen mode the rows are drawn scaled by this.scale. When that scale is still
            // 0, the method returns without painting anything.
            float editorScale = control.isFitScreenView() && this.scale != 0.0f ? this.scale : 1.0f;
            if (control.isFitScreenView() && this.scale == 0.0f) {
                return;
            }
            FloatRectangle paintArea = FloatRectangle.getInstance();
            // Paint rectangle in device units: the width is extended by 9, and the height is
            // multiplied by both scale and the fit-screen factor.
            paintArea.setBounds((x + getX()) * scale, (y + getY()) * scale, (getWidth() + 8.0f + 1.0f) * scale,
                    getHeight() * scale * editorScale);
            Rectangle clip = g.getClipBounds();
            if (paintArea.intersectsRect(clip.x, clip.y, clip.width, clip.height)) {
                LayoutRoot root = getRoot();
                if (root != null) {
                    g.getCanvas().save();
                    boolean innerTable = isInnerTable();
                    boolean needPaint = true;
                    boolean parentHighlight = innerTable && getParent().getType() == 29
                            && ((CellView) getParent()).isHighlightModel();
                    // Highlight flag 0 is set when the table itself is highlighted, or when it
                    // sits in a cell (type 29) whose highlight mode is on.
                    setFlag(0, parentHighlight || TableViewUtil.isHighlight(this));
                    boolean isPrintInnerFrame = !isInnerTable();
                    // Only a top-level table sets the dashed-frame state and turns off the autofit
                    // underline; a nested table leaves these as its cell set them.
                    if (isPrintInnerFrame) {
                        g.setShowDashedFrame(isFrameHide() && TableViewUtil.canShowDashedFrame(root, g));
                        g.setPaintAutofitToTextUnderLine(false);
                    }
                    // Each changed setting is saved first and restored after the rows paint, so
                    // the caller's GraphicsContext is unchanged after this table is painted.
                    boolean oldPaintRowCruNode = g.isPaintRowCrunode();
                    g.setPaintRowCrunode(isPrintInnerFrame && root.getType() == 14);
                    boolean oldPaintShading = g.isPaintShading();
                    g.setPaintShading(root.getType() != 14);
                    boolean oldIsPrintTable = g.isPrintTable();
                    g.setIsPrintTable(TableViewUtil.shouldPrintTable(g, this));
                    Color color = g.getColor();
                    float left = x + getX();
                    float top = y + getY();
                    // A top-level fragment whose first row is dirty, or which is itself invalid,
                    // paints its rows only if the layouter's canPaintFrag allows it. The check is
                    // skipped when a full layout has just run.
                    if (!needLay && getChildView() != null && (((TableChildView) getChildView()).isDirty() || this.invalidate)
                            && this.isFrag && isPrintInnerFrame) {
                        needPaint = this.strategy.tableLayouter.canPaintFrag(this);
                    }
                    // The translation cancels the move of the top edge caused by scaling. With top
                    // 100, this.scale 0.8 and scale 1, the shift is 20, so the top edge stays at
                    // 100. Rows receive the caller's x without the table's own x.
                    if (control.isFitScreenView() && this.scale != 0.0f) {
                        float fitLeft = left - getX();
                        canvas.save();
                        canvas.translate(0.0f, (int) (top - this.scale * top) * scale);
                        canvas.scale(this.scale, this.scale);
                        if (needPaint) {
                            for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                                child.paint(canvas, g, frag, fitLeft, top, scale);
                            }
                        }
                        canvas.restore();
                    } else if (needPaint) {
                        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
                            child.paint(canvas, g, frag, left, top, scale);
                        }
                    }
                    g.setPaintShading(oldPaintShading);
                    g.setPaintRowCrunode(oldPaintRowCruNode);
                    g.setIsPrintTable(oldIsPrintTable);
                    g.setColor(color);
                    g.getCanvas().restore();
                }
            }
            paintArea.dispose();
        }
        // Title handles are painted only in a normal view or on a page that is not a preview, and
        // only when needPaintTitle agrees. The edit state is pointed at this table first.
        if (needPaintTitle() && (frag == null || frag instanceof PagePaintArea && !((PagePaintArea) frag).isPreview())) {
            TableEditView ftState = control.getFTState();
            ftState.setRangeSelection(this);
            ftState.paintTable(control, canvas, scale);
        }
    }

    /**
     * Draws change-tracking bars for tracked rows. With direction 2, each tracked row gets a
     * vertical bar at x spanning its height, tested against the clip. With directions 0 and 1,
     * each gets a horizontal bar at y spanning its width. A bar is 1 unit thick, or as thick as
     * the zoom when the zoom is above 1.
     */
    public void paintTrackLine(Document2 doc, Canvas canvas, GraphicsContext g, float x, float y, float scale,
            int lineWidth) {
        if (!this.invalidate && this.strategy != null && !this.strategy.isDispose()) {
            LayoutView view = getChildView();
            Rectangle clip = g.getClipBounds();
            float paintWid = 1.0f;
            float baseDist = 0.0f;
            // For a wrapped table, the bar follows a table edge. lineWidth 2 uses the right edge
            // minus the right wrap distance: for example, width 200, scale 1, margin 10 and
            // distance 5 give 204. Other values use one unit inside minus the margin, plus the
            // left distance.
            if (this.isWrap) {
                if (lineWidth == 2) {
                    float edge = getWidth() * scale + TrackMetrics.margin - 1.0f;
                    if (this.table != null && this.table.getTableAttr() != null) {
                        baseDist = this.table.getTableAttr().getRightDistance();
                    }
                    baseDist = edge - baseDist;
                } else {
                    float edge = -TrackMetrics.margin + 1.0f;
                    if (this.table != null && this.table.getTableAttr() != null) {
                        baseDist = this.table.getTableAttr().getLeftDistance();
                    }
                    baseDist += edge;
                }
            }
            if (this.direction == 2) {
                if (this.isWrap) {
                    x = (x + getX()) * scale + baseDist;
                }
                float startY = y + getY();
                if (scale > 1.0f) {
                    paintWid = scale;
                }
                for (; view != null; view = view.getNextView()) {
                    if (((TableChildView) view).isTracked()) {
                        float locx = view.getLayoutLocation((byte) 1);
                        float locw = view.getHeight();
                        // A row whose bar falls outside the clip, allowing one unit of slack on
                        // each side, is skipped.
                        if (clip != null) {
                            int top = (int) ((locx + startY) * scale);
                            if (!clip.intersects((int) x - 1, top - 1, (int) paintWid + 2,
                                    (int) ((locw + locx + startY) * scale) - top + 2)) {
                                continue;
                            }
                        }
                        int top = (int) ((locx + startY) * scale);
                        g.fillRect((int) x, top, (int) paintWid, (int) ((locw + locx + startY) * scale) - top);
                    }
                }
            } else if (this.direction == 0) {
                float locStart = x + getX();
                if (scale > 1.0f) {
                    paintWid = scale;
                }
                for (; view != null; view = view.getNextView()) {
                    if (((TableChildView) view).isTracked()) {
                        g.fillRect((int) ((view.getLayoutLocation((byte) 0) + locStart) * scale), (int) y,
                                (int) (view.getLayoutSpan((byte) 0) * scale), (int) paintWid);
                    }
                }
            } else if (this.direction == 1) {
                float locStart2 = x + getX();
                if (scale > 1.0f) {
                    paintWid = scale;
                }
                for (; view != null; view = view.getNextView()) {
                    if (((TableChildView) view).isTracked()) {
                        g.fillRect((int) ((view.getLayoutLocation((byte) 0) + locStart2) * scale), (int) y,
                                (int) (view.getLayoutSpan((byte) 0) * scale), (int) paintWid);
                    }
                }
            }
        }
    }

    public void removeUpdate(DocumentEvent e) {
    }

    @Override
    public void setBorder(BorderShape border) {
        this.border = border;
    }

    @Override
    public void setElement(Element2 theElement) {
        this.elem = theElement;
    }

    /**
     * Invalidating drops the cached object bounds. Validating a wrapped table moves it relative to
     * its wrap bounds and, when a layout width is known, splits the spare width into insets: left
     * 30 with layoutX 10, layoutWidth 300 and width 200 gives insets 20 and 80. The base class
     * hears only actual state changes.
     */
    @Override
    public void setInvalidate(boolean flag) {
        if (flag) {
            this.rect = null;
        } else if (isWrap()) {
            FloatRectangle point = TableViewUtil.getWrapBounds(this, FloatRectangle.getInstance());
            if (point != null) {
                float x = getX(false);
                float y = getY(false);
                if (x < 0.0f && this.isWrap && isInnerTable()) {
                    x = 0.0f;
                }
                float left = x - point.x;
                float top = y - point.y;
                point.dispose();
                setLocation(left, top);
                if (this.layoutWidth > 0.0f) {
                    float leftInset = left - this.layoutX;
                    float rightInset = this.layoutWidth - leftInset - getWidth();
                    setLeftInset(leftInset);
                    setRightInset(rightInset);
                }
            }
        }
        if (this.invalidate ^ flag) {
            this.rect = null;
            super.setInvalidate(flag);
        }
    }

    /**
     * The values are copied into this view's own rectangle, so the caller keeps ownership of the
     * rectangle it passed in.
     */
    protected void setLayoutBounds(FloatRectangle layoutBounds) {
        if (this.crossBounds == null) {
            this.crossBounds = new FloatRectangle();
        }
        this.crossBounds.setBounds(layoutBounds.x, layoutBounds.y, layoutBounds.width, layoutBounds.height);
    }

    @Override
    public void setNextFollow(LayoutNode next) {
        this.nextFollow = next;
    }

    public void setNextFrag(TableView nextFag) {
        this.nextFollow = nextFag;
    }

    void setNextLayoutView(LayoutView view) {
        this.fragView = view;
    }

    public void setPreFollow(LayoutNode pre) {
        this.preFollow = pre;
    }

    public void setStrategy(TableStrategy complex) {
        this.strategy = (TableViewStrategy) complex;
    }

    /**
     * A negative x is clamped to 0 for a wrapped inner table before the point is stored. The
     * caller's point itself is modified and kept, not copied.
     */
    @Override
    public void setTransform(Point2D transform) {
        if (transform != null && transform.getX() < 0.0d && this.isWrap && isInnerTable()) {
            transform.setLocation(0.0d, transform.getY());
        }
        this.transform = transform;
    }

    public void setViewModel(TableElement model) {
        this.table = (Table) model;
    }

    /**
     * With isObj, the table model's own position is set. Otherwise the transform becomes the
     * difference from the model position: a model position of (10, 20) with a target of (40, 25)
     * gives (30, 5).
     */
    @Override
    public void setXY(float x, float y, boolean isObj) {
        if (isObj) {
            this.table.setX(x);
            this.table.setY(y);
            return;
        }
        Point2D.Float dv = new Point2D.Float();
        dv.x = x - getX(true);
        dv.y = y - getY(true);
        setTransform(dv);
    }

    /**
     * Routes a document change by depth. Depth 0 invalidates the cell at the offset, 1 passes the
     * change to the cell holding it, and 2 relays that cell. Depths 3, 4 and 9 invalidate the
     * range, 6 invalidates everything, 7 applies row-structure changes through updateStr, and 10
     * and 11 mark or unmark the cell. Other depths do nothing.
     */
    @Override
    public void updateStructure(DocumentEvent e, LayoutRoot parentView, int depth) {
        long start = e.getOffset();
        // end is inclusive: offset 100 with length 5 gives the range 100 to 104.
        long end = (e.getLength() + start) - 1;
        this.strategy.clearFlag(7);
        this.strategy.clearFlag(8);
        this.strategy.getRootStrategy().clearFlag(28);
        // Flag 22 is kept only for depth-0 changes.
        if (depth != 0) {
            this.strategy.clearFlag(22);
        }
        switch (depth) {
            case 0:
                Document2 doc = e.getDocument();
                Table tm = TableUtils.findTableAt(start, doc);
                // The view is looked up through the strategy because the offset may lie inside a
                // nested table, whose own view and strategy then do the work.
                TableView tv = this.strategy.findTableView(start, tm, doc);
                if (tv != null) {
                    TableCellView strv = tv.getStrategy().getCellAt(start);
                    if (strv != null) {
                        strv.invalidateTree(true, true, false);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                emo.simpletext.model.ComposeState change = e.getCurrentElement();
                Element2[] removes = change != null ? change.getRemovedElements() : null;
                ElementCursor[] ecs = e.getLayoutInfos();
                Element2 parent = this.elem;
                if (ecs != null) {
                    // When elements were removed, the layout infos are searched from the end for
                    // one whose current element is the first removed element. Its owner becomes
                    // the element to search under; otherwise this view's element is used.
                    for (int i = ecs.length - 1; i >= 0; i--) {
                        if (removes != null && ecs[i].getCurrent() == removes[0]) {
                            parent = ecs[i].getOwner();
                            break;
                        }
                    }
                }
                TableCellView currentView = this.strategy.findCellView(start, parent);
                if (currentView != null) {
                    currentView.updateStructure(e);
                    return;
                }
                return;
            case 2:
                Document2 layoutDoc = e.getDocument();
                Table tmodel = TableUtils.findTableAt(start, layoutDoc);
                TableView fv = this.strategy.findTableView(start, tmodel, layoutDoc);
                if (fv != null) {
                    TableCellView ftstrV = fv.getStrategy().getCellAt(start);
                    if (ftstrV != null) {
                        ftstrV.getStrategy().layoutCells(ftstrV, 0, null, null, 5);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                Document2 rangeDoc = e.getDocument();
                Table rangeTable = TableUtils.findTableAt(start, rangeDoc);
                TableView tc = this.strategy.findTableView(start, rangeTable, rangeDoc);
                if (tc != null) {
                    ((TableViewStrategy) tc.getStrategy()).invalidateRange(start, end, 5);
                    return;
                }
                return;
            case 4:
            case 9:
                this.strategy.invalidateRange(start, end, 5);
                return;
            case 6:
                this.strategy.invalidateAll(5);
                return;
            case 7:
                TableNode[] structs = e.getAreaDirectors();
                // The first row node names the table whose view applies the change, so a nested
                // table's view handles its own rows.
                if (structs != null) {
                    Table model = (Table) structs[0].getTable();
                    TableView structView = this.strategy.findTableView(start, model, e.getDocument());
                    if (structView != null) {
                        ((FTView) structView).updateStr(e, start, end, -1);
                        return;
                    }
                    return;
                }
                return;
            case 10:
                Document2 markDoc = e.getDocument();
                Table markTable = TableUtils.findTableAt(start, markDoc);
                TableView markView = this.strategy.findTableView(start, markTable, markDoc);
                if (markView != null) {
                    TableCellView markedCell = markView.getStrategy().getCellAt(start);
                    if (markedCell != null) {
                        this.strategy.markCell((CellView) markedCell, true);
                        return;
                    }
                    return;
                }
                return;
            case 11:
                Document2 unmarkDoc = e.getDocument();
                Table unmarkTable = TableUtils.findTableAt(start, unmarkDoc);
                TableView unmarkView = this.strategy.findTableView(start, unmarkTable, unmarkDoc);
                if (unmarkView != null) {
                    TableCellView unmarkedCell = unmarkView.getStrategy().getCellAt(start);
                    if (unmarkedCell != null) {
                        this.strategy.markCell((CellView) unmarkedCell, false);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Relays the cells that hold the given offsets, ignoring offsets outside the table's range. If
     * an offset inside the range has no table or cell view, the whole table is invalidated
     * instead. Flag 28 on the root strategy is cleared whenever something was relaid or
     * invalidated.
     */
    @Override
    public void updateViewByOffset(long[] offs, Document2 doc) {
        if (!isDispose() && offs != null && offs.length > 0) {
            long start = this.table.getStartOffset();
            long end = this.table.getEndOffset();
            int len = offs.length;
            boolean updated = false;
            boolean needLag = false;
            for (int i = 0; i < len; i++) {
                long off = offs[i];
                if (off >= start && off <= end) {
                    Table tm = TableUtils.findTableAt(off, doc);
                    if (tm != null) {
                        TableView ftv = this.strategy.findTableView(off, tm, doc);
                        TableCellView strv = ftv != null ? ftv.getStrategy().getCellAt(off) : null;
                        if (strv != null) {
                            strv.getStrategy().layoutCells(strv, 0, null, null, 5);
                            needLag = true;
                            if (i == 0 && len > 1) {
                                // stop early when every offset lies in the first cell
                                long end2 = strv.getElemEnd(doc);
                                long start2 = strv.getElemStart(doc);
                                boolean inCell = true;
                                for (int j = 0; j < len; j++) {
                                    long other = offs[j];
                                    // The cell's end is exclusive here, so an offset equal to it
                                    // counts as outside, and the remaining offsets are then
                                    // processed one by one.
                                    if (other < start2 || end2 <= other) {
                                        inCell = false;
                                        break;
                                    }
                                }
                                if (inCell) {
                                    break;
                                }
                            }
                            continue;
                        }
                    }
                    // An offset in the table's range with no table or cell view found makes the
                    // loop stop, and the whole table is invalidated below.
                    updated = true;
                    break;
                }
            }
            if (updated) {
                this.strategy.invalidateAll(5);
            } else if (!needLag) {
                return;
            }
            this.strategy.getRootStrategy().clearFlag(28);
        }
    }

    /**
     * A master (isFrag2 false) creates its own strategy and builds its row views immediately; a
     * fragment receives its strategy later.
     */
    public FTView(Element2 thisTable, Table model, boolean isFrag2) {
        super(thisTable);
        // the rows stand one under the other (direction 2, as viewToModel and paintTrackLine read it)
        this.direction = 2;
        this.elem = thisTable;
        this.table = model;
        this.isFrag = isFrag2;
        if (!isFrag2) {
            this.strategy = new TableViewStrategy(this);
            constructTableView();
        }
        // The view starts out invalid so that the first layout pass lays it out.
        this.invalidate = true;
    }

    public LayoutNode createFollowLink() {
        return createFollowView();
    }

    /**
     * Builds a row view with one cell view per model cell, passing the previous and next rows (pos
     * and p1) to each cell. constructTableView passes the table's border state as rasterable; when
     * it is false, each cell also gets the layout direction.
     */
    public TableRowView createView(TableElement elem, TableRow pos, TableRow p1, boolean rasterable, short layoutDir) {
        TableRow row = (TableRow) elem;
        TableChildView rv = new TableChildView(row, this.strategy);
        rv.setDirection(layoutDir);
        ArrayList cells = row.getChildren();
        int size = cells.size();
        for (int i = 0; i < size; i++) {
            CellView cv = rv.createCell((TableElement) cells.get(i), pos, p1, rasterable, layoutDir);
            rv.appendChild(cv);
            if (!rasterable) {
                cv.setLayoutDirection(layoutDir);
            }
        }
        return rv;
    }

    /**
     * A view with no earlier fragment is the first view itself; otherwise the strategy's first
     * view is returned.
     */
    public FTView getBegFollowTable() {
        TableViewStrategy strategy2;
        if (this.preFollow == null || (strategy2 = this.strategy) == null) {
            return this;
        }
        return (FTView) strategy2.getFirstView(this);
    }

    @Override
    public Table getInfo() {
        return this.table;
    }

    @Override
    public TableViewStrategy getStrategy() {
        return this.strategy;
    }

    @Override
    public FTView getTableView() {
        return this;
    }

    /**
     * Sets invalidate to b2 and passes both values up when the table is nested.
     */
    @Override
    public void invalidateTree(boolean b1, boolean b2) {
        this.invalidate = b2;
        if (isInnerTable()) {
            LayoutView parent = getParent();
            if (parent != null) {
                ((LayoutNode) parent).invalidateTree(b1, b2);
            }
        }
    }

    /**
     * Asks the first row holding position, or the last row when none does, for the position's
     * rectangle, then shifts it by this table's position. loc is returned unchanged when the view
     * is lagging, layout is deferred, or no row answers.
     */
    @Override
    public FloatRectangle modelToView(long position, boolean isStart, FloatRectangle loc) {
        if (isLagPaint()) {
            return loc;
        }
        if (this.strategy.hasChange(4)) {
            if (this.table.getTableAttr().isLayoutDeferred()) {
                return loc;
            }
            layoutView();
        }
        LayoutView theRow = getChildView();
        while (theRow != null && !theRow.containPosition(position, isStart)) {
            theRow = theRow.getNextView();
        }
        if (theRow == null) {
            theRow = getLastChild();
        }
        if (theRow == null) {
            return loc;
        }
        FloatRectangle point = theRow.modelToView(position, isStart, loc);
        if (point == null) {
            return loc;
        }
        point.x += getX();
        point.y += getY();
        return point;
    }

    /**
     * Paints the rows at the cached object-bounds position for callers that paint through the
     * control. Gating is the same as in the canvas paint, but there is no clip test and no title.
     * For a nested table inside a cell, the autofit underline setting follows that cell.
     */
    @Override
    public void paint(SimpleTextView control, Canvas canvas, GraphicsContext gs, ScaleProvider frag, float scale) {
        if (isLagPaint()) {
            return;
        }
        if (needLayout()) {
            quickLay();
        }
        setFlag(5, false);
        if (this.strategy.hasChange(4)) {
            if (this.table.getTableAttr().isLayoutDeferred()) {
                return;
            }
            layoutView();
        }
        if (this.strategy.hasChange(3)) {
            return;
        }
        if (this.strategy.getTable() == null) {
            return;
        }
        boolean parentHighlight = isInnerTable() && getParent().getType() == 29
                && ((CellView) getParent()).isHighlightModel();
        setFlag(0, parentHighlight || TableViewUtil.isHighlight(this));
        LayoutRoot root = getRoot();
        if (root == null) {
            return;
        }
        boolean isPrintInnerFrame = !isInnerTable();
        boolean oldPaintAutofitToTextUnderLine = gs.isPaintAutofitToTextUnderLine();
        boolean autofitUnderLine;
        if (isPrintInnerFrame) {
            gs.setShowDashedFrame(isFrameHide() && TableViewUtil.canShowDashedFrame(root, gs));
            autofitUnderLine = false;
        } else {
            LayoutView parent = getParent();
            autofitUnderLine = parent != null && parent.getType() == 29 && ((CellView) parent).isAutofitUnderline();
        }
        gs.setPaintAutofitToTextUnderLine(autofitUnderLine);
        boolean oldPaintRowCruNode = gs.isPaintRowCrunode();
        gs.setPaintRowCrunode(root.getType() == 14 && isPrintInnerFrame);
        boolean oldPaintShading = gs.isPaintShading();
        gs.setPaintShading(root.getType() != 14);
        boolean oldIsPrintTable = gs.isPrintTable();
        gs.setIsPrintTable(TableViewUtil.shouldPrintTable(gs, this));
        Object oldState = com.android.java.awt.GraphicsUtil.d(gs);
        Color color = gs.getColor();
        Rectangle2D.Float objBounds = getObjBounds();
        float layX = (float) objBounds.getX();
        float layY = (float) objBounds.getY();
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            child.paint(canvas, gs, frag, layX, layY, scale);
        }
        gs.setPaintAutofitToTextUnderLine(oldPaintAutofitToTextUnderLine);
        gs.setPaintShading(oldPaintShading);
        gs.setPaintRowCrunode(oldPaintRowCruNode);
        gs.setIsPrintTable(oldIsPrintTable);
        com.android.java.awt.GraphicsUtil.restore(gs, oldState);
        gs.setColor(color);
    }

    /**
     * With isCellTableView, every row view is first invalidated, always with true, before this
     * view takes the given state.
     */
    @Override
    public void setInvalidate(boolean invalidate, boolean isCellTableView) {
        if (isCellTableView && this.table != null) {
            RowViewList rowList = this.strategy.getRowViews();
            if (rowList != null) {
                int count = rowList.getSize();
                for (int i = 0; i < count; i++) {
                    ((LayoutNode) rowList.get(i)).setInvalidate(true, true);
                }
            }
        }
        setInvalidate(invalidate);
    }

    public void setTransform(Point2D transform, int xy, boolean async) {
        setTransform(transform);
    }

    /**
     * The model position is set first, and then the transform.
     */
    @Override
    public void setXY(Point2D dv, float xInitial, float yInitial) {
        setXY(xInitial, yInitial, true);
        setTransform(dv);
    }

    /**
     * Constructor for a nested table. The strategy is marked as nested and, when the parent cell
     * is given, shares that cell's root strategy, so root flags such as 28 are common to the whole
     * nesting.
     */
    public FTView(Element2 thisTable, Table model, boolean isFrag2, CellView parentCell) {
        super(thisTable);
        this.direction = 2;
        this.elem = thisTable;
        this.table = model;
        this.isFrag = isFrag2;
        if (!isFrag2) {
            this.strategy = new TableViewStrategy(this);
            this.strategy.setNested(true);
            if (parentCell != null) {
                this.strategy.rootStrategy = parentCell.getStrategy().getRootStrategy();
            }
            constructTableView();
        }
        this.invalidate = true;
    }

    /**
     * Returns the next fragment, either reusing the existing one after clearing its rows or
     * creating a new fragment view. Either way it takes this view's strategy and border, is linked
     * both ways as this view's nextFollow, and has its structure-updated and invalidate-paint
     * flags cleared.
     */
    public FTView createFollowView() {
        FTView newFt;
        if (this.nextFollow == null) {
            newFt = new FTView(this.elem, this.table, true);
        } else {
            newFt = (FTView) this.nextFollow;
        }
        newFt.setFrag(true);
        LayoutNode n = this.nextFollow;
        if (n != null) {
            n.clear();
        }
        newFt.setStrategy(this.strategy);
        BorderShape nb = this.border;
        if (nb != null) {
            newFt.setBorder(nb);
        }
        newFt.setPreFollow(this);
        setNextFollow(newFt);
        newFt.setStructureUpdated(false);
        newFt.setInvalidatePaint(false);
        return newFt;
    }

    /**
     * The page layout splits the table before row line (the first row that does not fit the
     * page): the rows from line on move into the next fragment (createFollowView), which starts
     * at that row's offset, below the repeated header rows, and this view keeps the rows above.
     */
    @Override
    public PageContainerView splitAt(LayoutView line) {
        FTView frag = createFollowView();
        Document2 doc = getDocument();
        // The fragment takes over the left, right and bottom insets, and this view's bottom inset
        // drops to 0 because the table continues in the fragment.
        frag.setLeftInset(getLeftInset());
        frag.setRightInset(getRightInset());
        frag.setBottomInset(getBottomInset());
        setBottomInset(0.0f);
        frag.setWidth(getWidth());
        if (doc != null && this.table != null) {
            // The fragment's offset is relative to the table start: a row starting at 820 in a
            // table starting at 700 gives 120, which getStartOffset adds back.
            frag.setOffset((int) (line.getStartOffset(doc) - this.table.getStartOffset()));
        }
        // a table with repeated header rows shows them again at the top of the fragment (as
        // ProxyTableView rows painting the header rows' cells), unless the split falls among them
        float headerHeight = 0.0f;
        int headers = this.strategy != null && this.strategy.hasRepeatHeader()
                ? this.table.getTableAttr().getHeaderRows() : 0;
        // the rows before line must hold more than header copies, else every page would take
        // only the headers (a row taller than the page)
        boolean rowBefore = false;
        for (LayoutView r = line.getPreView(); r != null && !rowBefore; r = r.getPreView()) {
            rowBefore = !(r instanceof ProxyTableView);
        }
        // Header copies are made only when the split row is a real row at or past the header
        // count.
        if (headers > 0 && rowBefore && line instanceof TableChildView && !(line instanceof ProxyTableView)
                && ((TableChildView) line).getIndex() >= headers) {
            for (int i = 0; i < headers; i++) {
                TableRowView header = this.strategy.rowAt(i);
                // Copying stops at the first header position that is not a TableChildView.
                if (!(header instanceof TableChildView)) {
                    break;
                }
                ProxyTableView proxy = new ProxyTableView((TableChildView) header);
                proxy.rebuildChildren(null);
                frag.appendChild(proxy);
                proxy.setLocation(((TableChildView) header).getX(), headerHeight);
                headerHeight += proxy.getHeight();
            }
        }
        float top = line.getY();
        LayoutView v = line;
        // Each row from line to the end is detached and appended to the fragment, shifted so that
        // line starts just below the copied headers. For example, line at y 400 with 30 units of
        // headers ends up at 30.
        while (v != null) {
            LayoutView next = v.getNextView();
            deleteChild(v, true);
            v.setY(v.getY() - top + headerHeight);
            frag.appendChild(v);
            v = next;
        }
        // This view now ends where line began, and the fragment's height runs to the bottom of its
        // last row.
        setHeight(top);
        LayoutView last = frag.getLastChild();
        frag.setHeight(last != null ? last.getY() + last.getHeight() : 0.0f);
        return frag;
    }

    /**
     * Takes the rows of the following fragments back into this view (before the pages are laid
     * out again); the fragments leave their pages and are dropped.
     */
    @Override
    public void joinFragments() {
        LayoutNode follow = this.nextFollow;
        while (follow instanceof FTView) {
            FTView frag = (FTView) follow;
            LayoutNode next = frag.getNextFollow();
            LayoutView row = frag.getChildView();
            while (row != null) {
                LayoutView nextRow = row.getNextView();
                frag.deleteChild(row, true);
                // Header copies are closed rather than moved, because the master already holds the
                // original header rows.
                if (row instanceof ProxyTableView) {
                    ((ProxyTableView) row).close();
                } else {
                    appendChild(row);
                }
                row = nextRow;
            }
            // The fragment is removed from its page before it is unlinked and disposed.
            if (frag.getParent() != null) {
                frag.getParent().deleteChild(frag, true);
            }
            frag.setNextFollow(null);
            frag.setPreFollow(null);
            frag.dispose();
            follow = next;
        }
        this.nextFollow = null;
        setInvalidate(true);
    }

    /**
     * b1 sets the invalidation state, b3 also requests layout (flag 4), and b2 resets the
     * strategy's layout; a nested table passes all three up to its parent. Nothing happens once
     * the strategy is gone.
     */
    @Override
    public void invalidateTree(boolean b1, boolean b2, boolean b3) {
        if (this.strategy != null) {
            setInvalidate(b1);
            if (b3) {
                setIsNeedLay(true);
            }
            if (b2) {
                this.strategy.resetLayout();
            }
            if (isInnerTable()) {
                LayoutView parent = getParent();
                if (parent == null) {
                    return;
                }
                ((LayoutNode) parent).invalidateTree(b1, b2, b3);
            }
        }
    }

    /**
     * Reapplies row shading for the changed range, or for every row when the 4194304 bit is set,
     * and then records change 25.
     */
    private void changeShading(int changeKind, long start, long end) {
        SharedAttrLib ha = this.table.getSheet().getParent().getSharedAttrLib();
        boolean lr = isInnerTable();
        LayoutView ft = this;
        while (ft != null) {
            if (ft.getType() == 4 && ((TableView) ft).isInnerTable()) {
                lr = false;
                break;
            }
            if (ft.getType() == 29 && ((CellView) ft).shadingMode != 0) {
                break;
            }
            ft = ft.getParent();
        }
        if ((4194304 & changeKind) <= 0) {
            TableChildView rv = this.strategy.findRowView(start, false);
            int rc = rv != null && rv.getRow() != null ? rv.getRow().getIndex() : 0;
            // Starting at the row holding start, each row shades its part of start..end. The walk
            // continues from that row's end with the next row index until it passes end or runs
            // out of rows.
            while (start <= end && rv != null) {
                rv.applyShading(ha, false, start, end, lr);
                start = rv.getElemEnd(null);
                if (start > end) {
                    break;
                }
                rc++;
                rv = (TableChildView) getRowView(rc);
            }
        } else {
            int rc2 = getChildCount();
            for (int i = 0; i < rc2; i++) {
                ((TableChildView) getRowView(i)).applyShading(ha, true, start, end, lr);
            }
        }
        this.strategy.addChange(25);
    }

    /**
     * For styles 22 and 23, the colour comes from the set BorderColors builds. Positions 0 and 2
     * (left and top, as createBorder passes them) take its first entry, and 1 and 3 take its
     * third. Other styles, or a set shorter than three, keep the given colour.
     */
    private Color getChoiceColor(int st, Color color, int lft) {
        if (st >= 22 && st <= 23) {
            Color[] cs = BorderColors.getColors(st, color);
            if (cs != null && cs.length >= 3) {
                if (lft == 2 || lft == 0) {
                    return cs[0];
                }
                return cs[2];
            }
        }
        return color;
    }

    /**
     * Reads a Boolean registry setting; when the setting is absent, the result is false.
     */
    private boolean isFrameHide() {
        Object vcolorFlag = DoorsRegistry.getSetting(0, 33, 1);
        if (vcolorFlag != null) {
            return ((Boolean) vcolorFlag).booleanValue();
        }
        return false;
    }

    /**
     * Lagging also covers a missing or disposed strategy, so paint, modelToView and viewToModel
     * stop early in those cases as well.
     */
    private boolean isLagPaint() {
        return this.strategy == null || this.strategy.isDispose() || getFlag(6);
    }

    private boolean needLayout() {
        return getFlag(5);
    }

    /**
     * Title handles show only for app type 1, outside any SimpleRootView, outside sign and
     * fit-screen views, and only while the caret is at a table. The title must also not be hidden,
     * and the control must not be dragging, busy, read-only, selecting an object or drawing the
     * scale cache.
     */
    private boolean needPaintTitle() {
        if (MainApp.getInstance().getAppType() == 1) {
            for (LayoutView ft = getParent(); ft != null; ft = ft.getParent()) {
                if (ft instanceof SimpleRootView) {
                    return false;
                }
            }
            SimpleTextView control = (SimpleTextView) getContainer();
            if (MainApp.getInstance().isSignView()) {
                return false;
            }
            if (!control.isFitScreenView()) {
                long cp = control.getCaret().getDotOffset();
                if (this.table != null && !this.table.getTableAttr().isTitleHidden() && !MainApp.isDrawingScaleCache()
                        && !control.getFTState().isDragging() && !WPControlUtil.isBusy(control)
                        && TableUtils.hasTableAt(control.getDocument(), cp) && !control.isOnlyRead()
                        && !control.isSelectObject()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void storeRowHeightBeginAt(TableChildView rv) {
        while (rv != null) {
            rv.storeHeight();
            rv = (TableChildView) rv.getNextView();
        }
    }

    /**
     * Reparents every row to this view, lets each cell compute its content length, and then has
     * each row finish its cells.
     */
    protected void calCellContentLength(SimpleTextView control) {
        int rc = getChildCount();
        for (int i = 0; i < rc; i++) {
            TableChildView rv = (TableChildView) getRowView(i);
            rv.setParent(this);
            int cc = rv.getChildCount();
            for (int j = 0; j < cc; j++) {
                ((CellView) rv.getCell(j)).calcContentLength(control);
            }
            rv.finishCells();
        }
    }

    /**
     * For a full-table change (1048576), or when no row holds start, the outer border is rebuilt
     * when the table has one and handed to the fragments, and every row reapplies its borders.
     * Otherwise rows from the one holding start reapply borders over start..end, and the rows in
     * the range collected there are then reapplied as whole rows and refreshed.
     */
    protected void changeBorder(int changeKind, long start, long end) {
        TableAttr tattr = this.table.getTableAttr();
        ChartStyle lib = tattr.getBorderColor();
        boolean lr = tattr.getDirection() != 0;
        boolean b = tattr.hasBorder();
        if ((1048576 & changeKind) > 0) {
            BorderShape oldBorder = this.border;
            if (oldBorder != null) {
                oldBorder.reset();
                this.border = null;
            }
            if (b) {
                createBorder();
                dispathBorder();
            }
            int rc = getChildCount();
            for (int i = 0; i < rc; i++) {
                TableChildView rv = (TableChildView) getRowView(i);
                rv.applyBorder(this.table, lib, b, start, end, true, this.range, lr ? (short) 1 : (short) 0);
                rv.refreshBorder();
            }
            return;
        }
        TableChildView rv2 = this.strategy.findRowView(start, false);
        if (rv2 != null) {
            int rc2 = rv2.getRow().getIndex();
            // The range starts at the first changed row; applyBorder receives it, and its start
            // and end rows are read back after the loop.
            this.range.set(rc2, -1, -1, -1);
            long tmp = start;
            while (tmp <= end && rv2 != null) {
                rv2.applyBorder(this.table, lib, b, tmp, end, false, this.range, lr ? (short) 1 : (short) 0);
                tmp = rv2.getElemEnd(null);
                if (tmp > end) {
                    break;
                }
                rc2++;
                rv2 = (TableChildView) getRowView(rc2);
            }
            int first2 = this.range.getStartRow();
            int last = this.range.getEndRow();
            int rc3 = getChildCount();
            // The collected range is clamped to existing rows: an end row of 9 with 6 rows becomes
            // 5, and a negative start becomes 0.
            if (last >= rc3) {
                last = rc3 - 1;
            }
            if (first2 < 0) {
                first2 = 0;
            }
            for (int i2 = first2; i2 <= last; i2++) {
                TableChildView rv3 = (TableChildView) getRowView(i2);
                if (rv3 != null) {
                    rv3.applyBorder(this.table, lib, b, start, end, true, this.range, lr ? (short) 1 : (short) 0);
                    rv3.refreshBorder();
                }
            }
            return;
        }
        BorderShape oldBorder = this.border;
        if (oldBorder != null) {
            oldBorder.reset();
            this.border = null;
        }
        if (b) {
            createBorder();
            dispathBorder();
        }
        int rc4 = getChildCount();
        for (int i3 = 0; i3 < rc4; i3++) {
            TableChildView rv4 = (TableChildView) getRowView(i3);
            rv4.applyBorder(this.table, lib, b, start, end, true, this.range, lr ? (short) 1 : (short) 0);
            rv4.refreshBorder();
        }
    }

    /**
     * Returns false only when the layout box equals the requested one, crossBounds matches x, y
     * and width, and no row or row fragment is invalid. Anything else needs layout, and the height
     * is not compared against crossBounds.
     */
    boolean checkNeedLayout(float x, float y, float wid, float hei) {
        if (getLayoutLocation((byte) 0) == x && getLayoutLocation((byte) 1) == y && getLayoutSpan((byte) 0) == wid
                && getLayoutSpan((byte) 1) == hei) {
            if (this.crossBounds == null) {
                return true;
            }
            if (this.crossBounds.x != x || this.crossBounds.y != y || this.crossBounds.width != wid) {
                return true;
            }
            int rc = getChildCount();
            for (int i = 0; i < rc; i++) {
                TableChildView mv = (TableChildView) getRowView(i);
                if (mv != null) {
                    if (mv.isInvalide0()) {
                        return true;
                    }
                    for (TableChildView fo = (TableChildView) mv.getNextFollow(); fo != null; fo = (TableChildView) fo.getNextFollow()) {
                        if (fo.isInvalide0()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * With isFMLastModify, only invalid cells of invalid rows of an invalid table are checked;
     * otherwise every cell is. A cell's paragraph is hidden only when the cell has no preFollow
     * and the strategy reports it hidden, and each visited row finishes its cells.
     */
    protected void checkParaHidden(boolean isFMLastModify) {
        int rc = getChildCount();
        if (isFMLastModify) {
            if (isInvalide0()) {
                for (int i = 0; i < rc; i++) {
                    TableChildView rv = (TableChildView) this.strategy.rowAt(i);
                    if (rv.isInvalide0()) {
                        int cc = rv.getChildCount();
                        for (int j = 0; j < cc; j++) {
                            CellView cv = (CellView) rv.getCell(j);
                            if (cv.isInvalide0() && cv.getPreFollow() == null && this.strategy.isParaHidden(cv)) {
                                this.strategy.getLayoutHelper().hideParagraph(cv);
                            }
                        }
                    }
                    rv.finishCells();
                }
            }
        } else {
            for (int i2 = 0; i2 < rc; i2++) {
                TableChildView rv2 = (TableChildView) this.strategy.rowAt(i2);
                int cc2 = rv2.getChildCount();
                for (int j2 = 0; j2 < cc2; j2++) {
                    CellView cv2 = (CellView) rv2.getCell(j2);
                    if (cv2 != null && cv2.getPreFollow() == null && this.strategy.isParaHidden(cv2)) {
                        this.strategy.getLayoutHelper().hideParagraph(cv2);
                    }
                }
                rv2.finishCells();
            }
        }
    }

    /**
     * Closes the leading header copies (type 31) and detaches all rows from this view. The
     * strategy's row list is not touched here.
     */
    @Override
    public void clear() {
        setInvalidate(true);
        LayoutNode firstRow = (LayoutNode) getChildView();
        LayoutNode last = null;
        while (firstRow != null && firstRow.getType1() == 31) {
            LayoutNode nexttemp = (LayoutNode) firstRow.getNextView();
            firstRow.close();
            last = firstRow;
            firstRow = nexttemp;
        }
        // The first real row is unlinked from the closed copies before the child list is dropped.
        if (last != null && last.getNextView() != null) {
            last.getNextView().setPreView(null);
        }
        setChildView(null);
    }

    @Override
    public void close() {
        dispose();
    }

    /**
     * Rebuilds every row view from the table model. A new row list replaces the strategy's,
     * existing children are dropped, and the border is created when the table has one. Each row is
     * built with its previous and next model rows, appended, linked as the previous row's next row
     * and added to the list. The view is then marked invalid and flag 9 is cleared.
     */
    protected void constructTableView() {
        ArrayList rows = this.table.getRows();
        int rc = rows.size();
        this.strategy.getRowViews();
        RowViewList rvl = new RowViewList(rc);
        this.strategy.setRowViews(rvl);
        removeChild();
        TableAttr tattr = this.table.getTableAttr();
        boolean borderOpen = tattr.hasBorder();
        if (borderOpen) {
            createBorder();
        }
        boolean lr = tattr.getDirection() != 0;
        this.strategy.getLayoutHelper().setHiddenChecked(false);
        TableRow ph = null;
        TableChildView lastRow = null;
        int i = 0;
        while (i < rc) {
            TableRow r1 = (TableRow) rows.get(i);
            TableElement current = (TableElement) rows.get(i);
            i++;
            TableChildView rv = (TableChildView) createView(current, ph, i < rc ? (TableRow) rows.get(i) : null, borderOpen,
                    lr ? (short) 1 : (short) 0);
            appendChild(rv);
            if (lastRow != null) {
                lastRow.setNextRow(rv);
            }
            rvl.add(rv);
            lastRow = rv;
            ph = r1;
        }
        lastRow.setNextRow(null);
        rvl.trim();
        this.invalidate = true;
        this.strategy.clearFlag(9);
    }

    /**
     * Decides whether offset belongs to this view. An unsplit table owns its whole range. A split
     * table also claims two special area types and, during a rebuild, routes offsets to its
     * master. Otherwise it checks its header copies and its own fragment range, then finds the
     * cell fragment holding offset and walks up from that cell's table to see whether it lies in
     * this view.
     */
    @Override
    public boolean containPosition(long offset, boolean isStart) {
        if (!isDispose()) {
            long start = this.table.getStartOffset();
            long end = this.table.getEndOffset();
            Document2 doc = getDocument();
            // The table start counts only with isStart false, and the table end only with isStart
            // true: for a table 100..200, offset 100 with isStart false and offset 200 with
            // isStart true are both inside.
            if ((start < offset && offset < end) || (start == offset && !isStart) || (offset == end && isStart)) {
                if (!this.isFrag && this.nextFollow == null && this.preFollow == null) {
                    return true;
                }
                long style = ElementFactory.getAreaType(offset);
                if (style == 1152921504606846976L || style == 2305843009213693952L) {
                    return true;
                }
                // While rows await a rebuild (change 3), only the master claims offsets.
                if (this.strategy.hasChange(3)) {
                    return !this.isFrag;
                }
                // In a fragment with repeated headers, an offset inside the range spanned by the
                // leading header copies belongs to this fragment.
                if (this.strategy.hasRepeatHeader() && isFrag()) {
                    TableChildView temp = (TableChildView) getChildView();
                    if (temp != null && temp.getType1() == 31) {
                        TableChildView delegate = ((ProxyTableView) temp).getDelegate();
                        long groupStart = -1L;
                        long groupEnd = -1L;
                        if (delegate != null && delegate.getRow() != null) {
                            groupStart = temp.getElemStart(null);
                            while (temp != null && temp.getNextView() != null
                                    && ((TableChildView) temp.getNextView()).getType1() == 31) {
                                temp = (TableChildView) temp.getNextView();
                            }
                            if (temp != null) {
                                groupEnd = temp.getElemEnd(null);
                            }
                        }
                        if ((groupStart < offset && offset < groupEnd) || (groupStart == offset && !isStart)
                                || (offset == groupEnd && isStart)) {
                            return true;
                        }
                    }
                }
                if (!this.invalidate) {
                    long start2 = getStartOffset(doc);
                    long end2 = getEndOffset(doc);
                    if ((start2 < offset && offset < end2) || (start2 == offset && !isStart) || (offset == end2 && isStart)) {
                        return true;
                    }
                    // An offset outside its own range cannot belong to the last fragment.
                    if (this.nextFollow == null) {
                        return false;
                    }
                    // An offset past the end of the last cell of the last row lies in a later
                    // fragment, as does every offset when that cell ends before the view's end.
                    if (getLastChild() != null && getLastChild().getLastChild() != null) {
                        long lastEnd = getLastChild().getLastChild().getEndOffset(doc);
                        if (lastEnd < end2) {
                            return false;
                        }
                        if (offset >= lastEnd && (offset != lastEnd || !isStart)) {
                            return false;
                        }
                        // The cell holding offset may be split across fragments. Its fragments are
                        // searched for the one whose range holds offset; for an empty fragment
                        // exactly at offset, one whose type is not 32 is taken.
                        CellView title = this.strategy.findCell(offset, isStart);
                        if (title != null) {
                            long objStart = title.getElemStart(null);
                            long objEnd = title.getElemEnd(null);
                            if (((objStart < offset && offset < objEnd) || (objStart == offset && !isStart)
                                    || (offset == objEnd && isStart)) && title.isFrag()) {
                                for (LayoutView follow = title.getFirstFrag(); follow != null; follow = follow.getNextFrag()) {
                                    long start3 = follow.getStartOffset(null);
                                    long end3 = follow.getEndOffset(null);
                                    if (start3 == end3 && start3 == offset) {
                                        CellView cell = (CellView) follow;
                                        if (cell.getType1() != 32) {
                                            title = cell;
                                            break;
                                        }
                                    } else if ((start3 < offset && offset < end3) || (start3 == offset && !isStart)
                                            || (offset == end3 && isStart)) {
                                        title = (CellView) follow;
                                        break;
                                    }
                                }
                            }
                            // Unless change 22 is set, containment is checked structurally: at
                            // each step upward, the lower view must be a child of the next one.
                            boolean cross = !this.strategy.hasChange(22);
                            FTView titleTable = (FTView) title.getTableView();
                            LayoutView iterView = titleTable;
                            if (iterView == null) {
                                return false;
                            }
                            if (iterView == this) {
                                if (cross) {
                                    LayoutNode parentFt = title.getParent();
                                    if (parentFt.contains(title)) {
                                        return titleTable.contains(parentFt);
                                    }
                                    return false;
                                }
                                return true;
                            }
                            if (titleTable.isInnerTable()) {
                                // walk up through enclosing cells and tables up to this table
                                LayoutView parent = titleTable.getParent();
                                while (true) {
                                    LayoutView lastIter = iterView;
                                    iterView = parent;
                                    if (iterView == null) {
                                        return false;
                                    }
                                    if (iterView.getType() == 4) {
                                        if (cross && !((LayoutNode) iterView).contains(lastIter)) {
                                            return false;
                                        }
                                        if (iterView == this) {
                                            return true;
                                        }
                                        if (!((TableView) iterView).isInnerTable()) {
                                            return false;
                                        }
                                    } else if (cross && !((LayoutNode) iterView).contains(lastIter)) {
                                        return false;
                                    }
                                    parent = iterView.getParent();
                                }
                            }
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Builds the outer BorderShape from the table's border style. The top comes from mode,
     * lineColor and lineWidth, and the bottom from lineType, fillColor and fillWidth. Left and
     * right draw on the fill and shadow settings, exchanged for a nonzero direction. Widths scale
     * with Units.pixelScale, a style of -1 gives no line, and each corner joins its adjacent
     * sides.
     */
    protected void createBorder() {
        Color leftColor;
        float leftwidth;
        TableAttr t = this.table.getTableAttr();
        ChartStyle b = t.getBorderColor();
        boolean lr = t.getDirection() != 0;
        BorderStroke ue = null;
        if (b.mode != -1) {
            ue = TableViewUtil.createLine(b.mode, getChoiceColor(b.mode, b.lineColor, 2), b.lineWidth * Units.pixelScale);
        }
        BorderStroke be = null;
        if (b.lineType != -1) {
            be = TableViewUtil.createLine(b.lineType, getChoiceColor(b.lineType, b.fillColor, 3),
                    b.fillWidth * Units.pixelScale);
        }
        BorderStroke le = null;
        if (b.fillType != -1) {
            int leftStyle = b.fillType;
            if (!lr) {
                leftColor = getChoiceColor(leftStyle, b.shadowColor, 0);
                leftwidth = b.shadowWidth;
            } else {
                leftStyle = b.shadowType;
                leftColor = getChoiceColor(leftStyle, b.textColor, 0);
                leftwidth = b.textWidth;
            }
            le = TableViewUtil.createLine(leftStyle, leftColor, leftwidth * Units.pixelScale);
        }
        if (le != null) {
            le.setDirection(BorderStroke.VERTICAL);
        }
        BorderStroke re = null;
        if (b.shadowType != -1) {
            if (!lr) {
                re = TableViewUtil.createLine(b.shadowType, getChoiceColor(b.shadowType, b.textColor, 1),
                        b.textWidth * Units.pixelScale);
            } else {
                re = TableViewUtil.createLine(b.fillType, getChoiceColor(b.fillType, b.shadowColor, 1),
                        b.shadowWidth * Units.pixelScale);
            }
        }
        if (re != null) {
            re.setDirection(BorderStroke.VERTICAL);
        }
        CompositeBorder lu = TableViewUtil.createCorner(null, ue, le, null);
        CompositeBorder ru = TableViewUtil.createCorner(null, null, re, ue);
        CompositeBorder rd = TableViewUtil.createCorner(re, null, null, be);
        CompositeBorder ld = TableViewUtil.createCorner(le, be, null, null);
        BorderShape bc = new BorderShape();
        bc.setLeftBorder(le);
        bc.setTopBorder(ue);
        bc.setRightBorder(re);
        bc.setBottomBorder(be);
        bc.setTopLeftCorner(lu);
        bc.setBottomRightCorner(rd);
        bc.setBottomLeftCorner(ld);
        bc.setTopRightCorner(ru);
        bc.setInsets(-1.0f, -0.5f, 0.0f, -0.5f);
        // a table border shows all four sides
        bc.setSideFlags(true, true, true, true);
        this.borderLines[0] = le;
        this.borderLines[1] = re;
        this.borderLines[2] = ue;
        this.borderLines[3] = be;
        BorderShape oldBorder = this.border;
        if (oldBorder != null) {
            oldBorder.reset();
        }
        this.border = bc;
    }

    /**
     * Creates a group for each visible row from 0 to last. Only the first group is appended as a
     * child, and the rest are linked after the previous one (rebuildChildren). Returns the last group, or null when
     * every row is hidden.
     */
    protected TableChildView createDelegate(int last) {
        ProxyTableView lastRg = null;
        int i = 0;
        while (i <= last) {
            TableChildView row = (TableChildView) this.strategy.rowAt(i);
            if (!row.isHidden()) {
                int cc = row.getChildCount();
                ProxyTableView rg = new ProxyTableView(cc);
                rg.setDelegate(row);
                rg.rebuildChildren(lastRg);
                if (lastRg == null) {
                    appendChild(rg);
                }
                lastRg = rg;
            }
            i++;
        }
        return lastRg;
    }

    /**
     * Clears fragments from the last one back to the next one, unlinking each from its predecessor
     * as it goes.
     */
    @Override
    public void deleteNextFrag() {
        if (this.nextFollow != null) {
            FTView nextFt = (FTView) this.nextFollow;
            nextFt.deleteNextFrag();
            nextFt.clear();
            this.nextFollow = null;
        }
    }

    /**
     * Only the master hands its current border to each following fragment; a fragment calling this
     * does nothing.
     */
    public void dispathBorder() {
        if (!this.isFrag) {
            for (LayoutNode fo = this.nextFollow; fo != null; fo = fo.getNextFollow()) {
                fo.setBorder(this.border);
            }
        }
    }

    /**
     * Only the strategy's master disposes the shared row views, resets the border and closes the
     * fragments. Every view then drops its references, after which isDispose reports true.
     */
    @Override
    public void dispose() {
        if (!isDispose()) {
            if (this.strategy != null && this == this.strategy.getMasterView()) {
                this.strategy.disposeViews();
                BorderShape oldBorder = this.border;
                if (oldBorder != null) {
                    oldBorder.reset();
                }
                LayoutNode follow = this.nextFollow;
                while (follow != null) {
                    LayoutNode temp = follow.getNextFollow();
                    follow.close();
                    follow = temp;
                }
            }
            super.dispose();
            this.strategy = null;
            this.table = null;
            this.preFollow = null;
            this.nextFollow = null;
            this.elem = null;
            this.border = null;
            this.range = null;
            this.rect = null;
            this.transform = null;
            this.fragView = null;
            this.crossBounds = null;
        }
    }

    /**
     * Returns 0 without an outer border. With one, the result is never below 1: a 0.5-wide line, a
     * missing side or an out-of-range pos all report 1, while a 3-wide line reports 3.
     */
    @Override
    public float getBorderSize(byte pos) {
        if (this.strategy == null || !this.strategy.hasBorder() || this.border == null) {
            return 0.0f;
        }
        float rslt = 0.0f;
        if (pos >= 0 && pos < 4 && this.borderLines[pos] != null) {
            rslt = this.borderLines[pos].getWidth();
        }
        if (rslt < 1.0f) {
            return 1.0f;
        }
        return rslt;
    }

    @Override
    public int getCacheSize() {
        int total = 0;
        if (this.strategy != null) {
            RowViewList rvl = this.strategy.getRowViews();
            if (rvl != null) {
                int size = rvl.getSize();
                for (int i = 0; i < size; i++) {
                    LayoutNode rv = (LayoutNode) rvl.get(i);
                    if (rv != null) {
                        total += rv.getCacheSize();
                    }
                }
            }
        }
        return total;
    }

    protected float getCanlayHeight() {
        return this.canLayHeight;
    }

    /**
     * Counts the strategy's row list, not the linked children, so a fragment sharing the master's
     * strategy reports the whole table's row count. getChildRowCounts counts the linked children
     * instead.
     */
    @Override
    public int getChildCount() {
        if (this.strategy != null) {
            RowViewList lv = this.strategy.getRowViews();
            if (lv != null) {
                return lv.getSize();
            }
            return 0;
        }
        return 0;
    }

    public int getChildRowCounts() {
        LayoutView nextrow = getChildView();
        int rc = 0;
        while (nextrow != null) {
            nextrow = nextrow.getNextView();
            rc++;
        }
        return rc;
    }

    @Override
    public int getCol() {
        return -1;
    }

    public int getColumnCount() {
        if (this.strategy == null || this.strategy.isDispose()) {
            return -1;
        }
        return this.table.getColumnCountForGrid();
    }

    public float getColumnWidth(int col) {
        if (this.strategy == null || this.strategy.isDispose()) {
            return -1.0f;
        }
        return this.table.getColumnWidthForGrid(col);
    }

    public float getColumnWidthForView(int col) {
        if (this.strategy == null || this.strategy.isDispose() || isInvalide0()) {
            return -1.0f;
        }
        return this.strategy.getViewColumnWidth(col);
    }

    @Override
    public float getContentHeight() {
        return getHeight();
    }

    /**
     * Width plus left indent. Align 2 subtracts the right offset and right span, and align 1
     * subtracts the left offset and left span; autofit and other alignments keep the full value.
     * For example, width 400, indent 10, align 1, offset 5 and span 3 give 402.
     */
    public float getContentWidth() {
        if (isDispose()) {
            return 0.0f;
        }
        boolean hasCheck = this.strategy.customAlign;
        float width = getWidth() + getLeftIndent();
        if (this.strategy.isAutoFit()) {
            return width;
        }
        byte align = this.strategy.getAlign();
        if (align == 2) {
            return (width - this.strategy.getRightOffset(true, (byte) 0)) - getTableRightSpan();
        }
        if (align != 1) {
            return width;
        }
        return (width - this.strategy.getLeftOffset(true, (byte) 0)) - getTableLeftSpan();
    }

    public byte getDirectionPos() {
        return 16;
    }

    protected boolean getFlag(int flag) {
        int i = 1 << flag;
        return (this.flags & i) == i;
    }

    public char getLastChar() {
        return 16;
    }

    protected float getLayHeight() {
        return this.layHeight;
    }

    protected float getLayoutBottomInset() {
        return 0.0f;
    }

    /**
     * The layout box is the view box grown by its insets: x 50 with a left inset of 10 starts at
     * 40, and a width of 300 with insets 10 and 5 spans 315.
     */
    @Override
    public float getLayoutLocation(byte dir) {
        if (isDispose()) {
            return 0.0f;
        }
        if (dir == 1) {
            return getY() - getTopInset();
        }
        return getX() - getLeftInset();
    }

    @Override
    public float getLayoutSpan(byte dir) {
        if (isDispose()) {
            return 0.0f;
        }
        if (dir == 1) {
            return getHeight() + getTopInset() + getBottomInset();
        }
        return getWidth() + getLeftInset() + getRightInset();
    }

    @Override
    public float getLeftIndent() {
        if (this.strategy == null || this.strategy.isDispose()) {
            return 0.0f;
        }
        return this.table.getTableAttr().getLeftIndent();
    }

    /**
     * Counts only rows that are neither row continuations (with a preFollow) nor header copies
     * (type 31).
     */
    public int getLineCount() {
        short lineCount = 0;
        if (this.strategy != null) {
            LayoutView child = getChildView();
            while (child != null) {
                LayoutNode ft = (LayoutNode) child;
                if (ft.getPreFollow() == null && ft.getType1() != 31) {
                    lineCount = (short) (lineCount + 1);
                }
                child = child.getNextView();
            }
        }
        return lineCount;
    }

    @Override
    public int getLineViewCount() {
        LayoutView row = getChildView();
        int line = 0;
        while (row != null) {
            line += ((TableChildView) row).getLineViewCount();
            row = row.getNextView();
        }
        return line;
    }

    /**
     * Lays out any pending change first. Directions 0, 2 and 4 step by coordinates, with x made
     * relative to the table, while 1 and 3 step by offset; any other direction returns -1.
     */
    @Override
    public long getNextVisualPosition(long pos, boolean backward, boolean[] bias, byte direction, float x, float y,
            boolean up, boolean pageUpDown) {
        if (this.strategy == null || this.strategy.isDispose()) {
            return -1;
        }
        if (this.strategy.hasChange(4)) {
            if (this.table.getTableAttr().isLayoutDeferred()) {
                return -1;
            }
            layoutView();
        }
        if (direction == 0 || direction == 2 || direction == 4) {
            return getPosStepCoord(pos, backward, bias, direction, x - getX(), y, up, pageUpDown);
        }
        if (direction != 1 && direction != 3) {
            return -1;
        }
        return getPosStepOffset(pos, backward, bias, direction, x, y, up, pageUpDown);
    }

    /**
     * Left (4) and right (8) margins are the table's left and right spans, 16 is a fixed 8, and
     * every other position is 0.
     */
    @Override
    public float getObjViewMargin(byte pos) {
        if (pos == 4) {
            return getTableLeftSpan();
        }
        if (pos == 8) {
            return getTableRightSpan();
        }
        if (pos == 16) {
            return 8.0f;
        }
        return 0.0f;
    }

    @Override
    public Object getObject() {
        return null;
    }

    /**
     * Without a position, directions 2 and 4 hit-test at y (with left bias for 4), and 0 hit-tests
     * at the bottom edge. Otherwise the row holding pos is asked first. A result of -1 moves to
     * the previous row and other negative results move to the next, with pos replaced by that
     * result, until a row answers or the rows run out.
     */
    public long getPosStepCoord(long pos, boolean backward, boolean[] bias, byte direction, float x, float y,
            boolean up, boolean pageUpDown) {
        if (pos < 0) {
            if (direction == 2 || direction == 4) {
                return viewToModel(x + getX(), y, bias, direction == 4);
            }
            if (direction == 0) {
                return viewToModel(x + getX(), getHeight() + y, bias, false);
            }
            return pos;
        }
        LayoutView row = getChildView();
        while (row != null && !row.containPosition(pos, backward)) {
            row = row.getNextView();
        }
        long next = -1;
        while (row != null) {
            next = row.getNextVisualPosition(pos, backward, bias, direction, x, row.getY(), up, pageUpDown);
            if (next >= 0) {
                break;
            }
            row = next == -1 ? row.getPreView() : row.getNextView();
            if (row == null) {
                return next;
            }
            pos = next;
        }
        return next;
    }

    /**
     * Without a position, a table whose direction is not 0 or 1 enters its first row, or its last
     * for direction 3, skipping header copies; other tables hit-test one unit inside the left
     * edge. With a position, a -1 result steps to the previous row and other negative results to
     * the next, again skipping header copies.
     */
    public long getPosStepOffset(long pos, boolean backward, boolean[] bias, byte direction, float x, float y,
            boolean up, boolean pageUpDown) {
        boolean isEndPosition = direction == 3;
        if (pos < 0) {
            if (this.direction != 0 && this.direction != 1) {
                LayoutView first = isEndPosition ? getLastChild() : getChildView();
                while (first != null && ((TableChildView) first).getType1() == 31) {
                    first = first.getNextView();
                }
                return ((TableChildView) first).getNextVisualPosition(pos, backward, bias, direction, x - getX(), y - getY(),
                        up, pageUpDown);
            }
            return viewToModel(getX() + 1.0f, y, bias, false);
        }
        LayoutView row = getChildView();
        while (row != null && !row.containPosition(pos, backward)) {
            row = row.getNextView();
        }
        long nextPosition = -1;
        while (row != null) {
            pos = row.getNextVisualPosition(pos, backward, bias, direction, x - getX(), y - getY(), up, pageUpDown);
            if (pos >= 0) {
                return pos;
            }
            // skip repeated header rows when stepping to the neighbouring row
            LayoutView next = pos == -1 ? row.getPreView() : row.getNextView();
            while (next != null && ((TableChildView) next).getType1() == 31) {
                next = pos == -1 ? next.getPreView() : next.getNextView();
            }
            row = next;
            if (row == null) {
                return pos;
            }
        }
        return nextPosition;
    }

    public float getPrefHeight() {
        return 0.0f;
    }

    @Override
    public byte getRelativeDiff() {
        return this.diff;
    }

    @Override
    public int getRow() {
        return -1;
    }

    public float getScale() {
        return this.scale;
    }

    @Override
    public short getTableDirection() {
        if (this.strategy == null) {
            return -1;
        }
        return this.strategy.getTableDirection();
    }

    /**
     * Direction 1 mirrors the table, so its left side reports the strategy's right span;
     * getTableRightSpan does the reverse.
     */
    @Override
    public float getTableLeftSpan() {
        if (isDispose()) {
            return 0.0f;
        }
        if (this.strategy.getTableDirection() == 1) {
            return this.strategy.getRightSpan();
        }
        return this.strategy.getLeftSpan();
    }

    public float getTableRightSpan() {
        if (isDispose()) {
            return 0.0f;
        }
        if (this.strategy.getTableDirection() == 1) {
            return this.strategy.getLeftSpan();
        }
        return this.strategy.getRightSpan();
    }

    /**
     * Places the table horizontally inside crossBounds by alignment hr: 1 centres, 2 right-aligns,
     * and other values left-align with spans and indent applied. A nested table centres at
     * crossBounds.x plus half the free width: x 20, width 500 and table width 300 give 120. A
     * top-level centred table uses the strategy's custom alignment values when customAlign is set.
     */
    protected float getTableX(int hr, float wv, float wh, float hv, float hh) {
        float x = this.crossBounds.x - wv;
        boolean lr = this.strategy.isInnerTable();
        if (hr == 1) {
            if (lr) {
                return (this.crossBounds.width - hv) / 2.0f + wv + x;
            }
            float wid = this.crossBounds.getWidth();
            if (this.strategy.customAlign) {
                float rest = wid - this.strategy.alignWidth;
                float alignLeft = this.strategy.alignLeft;
                wv = (rest + alignLeft + this.strategy.alignRight) / 2.0f - alignLeft;
            } else {
                wv = (wid - hv) / 2.0f;
            }
        } else if (hr == 2) {
            if (lr) {
                return this.crossBounds.width - hv + wv + x;
            }
            float leftSpanWidth = this.crossBounds.getWidth()
                    + (this.direction == 0 ? this.strategy.getRightSpan() : this.strategy.getLeftSpan()) - hv + x;
            return this.direction == 1 ? leftSpanWidth - getLeftIndent() : leftSpanWidth;
        } else {
            if (!lr) {
                wv -= this.direction == 0 ? this.strategy.getLeftSpan() : this.strategy.getRightSpan();
                if (this.direction == 0) {
                    wv += getLeftIndent();
                }
            } else {
                wv += getLeftIndent();
            }
        }
        return wv + x;
    }

    public boolean getTrackChanged() {
        return getFlag(7);
    }

    /**
     * Type 4 marks table views; containPosition and changeShading test for it when walking up
     * through parents.
     */
    @Override
    public int getType() {
        return 4;
    }

    @Override
    public int getType1() {
        return 4;
    }

    @Override
    public float getWindowWidth() {
        if (isDispose()) {
            return 0.0f;
        }
        return this.strategy.getWindowWidth();
    }

    /**
     * The model x is the table's stored x when its horizontal alignment type is negative, and 0
     * otherwise. Unless realX is set, the transform is added: stored x 30 with transform (15, 0)
     * gives 45. getY follows the same rules vertically.
     */
    @Override
    public float getX(boolean realX) {
        double offset;
        if (isDispose()) {
            return -1.0f;
        }
        if (this.table.getHorAlignType() < 0) {
            offset = this.table.getX();
        } else {
            offset = 0.0d;
        }
        if (realX || this.transform == null) {
            return (float) offset;
        }
        return (float) (offset + this.transform.getX());
    }

    @Override
    public float getY(boolean realY) {
        double offset;
        if (isDispose()) {
            return -1.0f;
        }
        if (this.table.getVerAlignType() < 0) {
            offset = this.table.getY();
        } else {
            offset = 0.0d;
        }
        if (realY || this.transform == null) {
            return (float) offset;
        }
        return (float) (offset + this.transform.getY());
    }

    protected boolean isAcross() {
        return getFlag(2);
    }

    public boolean isChange() {
        if (this.strategy.hasChange(3)) {
            return true;
        }
        return false;
    }

    /**
     * Applies only to an unsplit top-level table. Leading header copies and hidden rows are
     * skipped. Then either only the first remaining row is asked (when the strategy keeps the
     * first row only), or every remaining row in turn, whether it keeps with the next paragraph.
     */
    @Override
    public boolean isContainsKeepSamePageWidthNextPara() {
        if (this.strategy == null || this.strategy.isDispose() || this.strategy.isInnerTable() || getNextFollow() != null) {
            return false;
        }
        LayoutView child = getChildView();
        TableChildView rv;
        while (true) {
            rv = (TableChildView) child;
            if (rv == null || (rv.getType1() != 31 && !rv.isHidden())) {
                break;
            }
            child = rv.getNextView();
        }
        Document2 doc = this.strategy.getDocument();
        if (doc == null) {
            return false;
        }
        if (this.strategy.keepFirstRowOnly()) {
            return rv != null && rv.keepsWithNext(doc.getAttributeStyleManager());
        }
        while (rv != null) {
            if (rv.keepsWithNext(doc.getAttributeStyleManager())) {
                return true;
            }
            rv = (TableChildView) rv.getNextView();
        }
        return false;
    }

    /**
     * For nested tables only, asks the first row that is neither a header copy nor hidden whether
     * it keeps with the next paragraph.
     */
    boolean isContainsKeepSamePageWidthNextParaAttr(STAttrStyleManager sm) {
        if (this.strategy == null || this.strategy.isDispose() || !this.strategy.isInnerTable()) {
            return false;
        }
        LayoutView child = getChildView();
        while (true) {
            LayoutNode rv = (LayoutNode) child;
            if ((rv == null || rv.getType1() != 31) && !rv.isHidden()) {
                return ((TableChildView) rv).keepsWithNext(sm);
            }
            child = rv.getNextView();
        }
    }

    /**
     * dispose nulls both the strategy and the table, so every disposed view reports true here.
     */
    @Override
    public boolean isDispose() {
        return this.strategy == null || this.strategy.isDispose() || this.table == null;
    }

    @Override
    public boolean isFrag() {
        return this.isFrag;
    }

    public boolean isHighlightModel() {
        return getFlag(0);
    }

    /**
     * Tracked or titled tables always count as in the area. Otherwise the table box, grown by 2
     * above, by 4 plus the bottom inset below, by 20 to the left and by 52 to the right, must
     * overlap the area; the height is scaled by the fit-screen factor when one is set.
     */
    @Override
    public boolean isInPaintArea(float sx, float sy, float wid, float hei) {
        if (this.elem == null || isDispose() || wid <= 0.0f || hei <= 0.0f) {
            return false;
        }
        if (getTrackChanged()) {
            return true;
        }
        if (needPaintTitle()) {
            return true;
        }
        float s = ((SimpleTextView) getContainer()).isFitScreenView() && this.scale != 0.0f ? this.scale : 1.0f;
        float ex = wid + sx;
        float ey = hei + sy;
        float top = getY();
        float ds = top - getTopInset() - 2.0f;
        float de = top + getHeight() * s + getBottomInset() + 4.0f;
        if (ds < ey && sy < de) {
            float dx = getX();
            float dxe = dx + getWidth() + 12.0f + 40.0f;
            if (dx - 20.0f < ex && sx < dxe) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isInline() {
        return !isWrap();
    }

    @Override
    public boolean isInnerTable() {
        if (this.strategy == null || this.strategy.isDispose()) {
            return false;
        }
        return this.strategy.isInnerTable();
    }

    protected boolean isInvalidatePaint() {
        return getFlag(10);
    }

    /**
     * A view counts as invalid while invalidated or while it still waits for layout (flag 4).
     */
    @Override
    public boolean isInvalide0() {
        return this.invalidate || getFlag(4);
    }

    @Override
    public boolean isMasterView() {
        return !this.isFrag;
    }

    public boolean isNeedLay() {
        return getFlag(4);
    }

    protected boolean isPaintCompressed() {
        return this.strategy != null && !this.strategy.hasBorder();
    }

    public boolean isRotated() {
        return false;
    }

    public boolean isRowHiddenAt(int i) {
        if (isDispose()) {
            return false;
        }
        TableRowView cv = this.strategy.rowAt(i);
        if (cv == null) {
            return false;
        }
        return cv.isHidden();
    }

    protected boolean isStructureUpdated() {
        return getFlag(3);
    }

    protected boolean keepOneRow() {
        return true;
    }

    /**
     * A wrapped table tests against its box grown by the table's level-left and level-right values
     * and by its vertical insets. An inline table needs a parent and tests its inset-widened box,
     * with the bottom edge excluded.
     */
    @Override
    public boolean layoutContains(float x, float y) {
        if (this.strategy == null || this.strategy.isDispose()) {
            return false;
        }
        if (isWrap()) {
            Table info = this.table;
            return getX() - info.getLevelLeft() <= x && x <= getX() + getWidth() + info.getLevelRight()
                    && getY() - getTopInset() <= y && y <= getY() + getHeight() + getBottomInset();
        } else if (getParent() == null) {
            return false;
        } else {
            float startX = getX() - getLeftInset();
            float spanX = getWidth() + getRightInset() + getLeftInset();
            return startX <= x && x <= startX + spanX && getY() <= y && y < getY() + getHeight();
        }
    }

    /**
     * Forces the root's layout source to lay out this view over its current layout box, switching
     * forced mode off again afterwards. Hidden, detached, disposed and zero-size views are
     * skipped.
     */
    public void layoutView() {
        if (isHidden()) {
            return;
        }
        LayoutRoot root = getRoot();
        if (root == null) {
            return;
        }
        if (isDispose()) {
            return;
        }
        if (!(getWidth() <= 0.0f) && !(getHeight() <= 0.0f)) {
            LayoutSource eview = root.getLayoutSource();
            eview.setForced(true);
            eview.layoutView(getLayoutLocation((byte) 0), getLayoutLocation((byte) 1), getLayoutSpan((byte) 0),
                    getLayoutSpan((byte) 1), 0L, 0L, this);
            eview.setForced(false);
        }
    }

    @Override
    public boolean needBackLayout() {
        return getFlag(1);
    }

    protected boolean notCheckAcross() {
        return getFlag(8);
    }

    /**
     * Synchronized so that concurrent callers cannot run a quick layout on the same view at once.
     */
    protected synchronized void quickLay() {
        if (!(this.strategy == null || this.strategy.isDispose() || this.crossBounds == null)) {
            TableViewStrategy thisStr = this.strategy;
            thisStr.tableLayouter.quickLayout(this, thisStr, this.crossBounds);
        }
    }

    public void removeChild() {
        if (getChildView() != null) {
            setChildView(null);
        }
    }

    /**
     * Clears the border cache of every row and row continuation. When headers repeat, it also
     * clears the header copies that lead each view, from the master on.
     */
    protected void resetBorder() {
        int rc = getChildCount();
        for (int i = 0; i < rc; i++) {
            TableRowView row = getRowView(i);
            if (row != null) {
                ((TableChildView) row).resetBorderCache();
                TableChildView fo = (TableChildView) row.getNextFollow();
                while (fo != null) {
                    fo.resetBorderCache();
                    fo = (TableChildView) fo.getNextFollow();
                }
            }
        }
        if (this.strategy.hasRepeatHeader()) {
            for (TableView ft = this.strategy.getMasterView(); ft != null; ft = (FTView) ft.getNextFollow()) {
                TableChildView rs = (TableChildView) ft.getChildView();
                while (rs != null && rs.getType1() == 31) {
                    rs.resetBorderCache();
                    rs = (TableChildView) rs.getNextView();
                }
            }
        }
    }

    protected void setCanLayHeight(float canHei) {
        this.canLayHeight = canHei;
    }

    @Override
    public void setCol(int col) {
    }

    public void setContentHeight(float contentHeight) {
    }

    public void setDirectionPos(byte setpos) {
    }

    protected void setFlag(int flag, boolean on) {
        int i = 1 << flag;
        this.flags = on ? i | this.flags : (~i) & this.flags;
    }

    public void setFrag(boolean frag) {
        this.isFrag = frag;
    }

    protected void setInvalidatePaint(boolean isInvalidate) {
        setFlag(10, isInvalidate);
    }

    protected void setIsAcross(boolean isAc) {
        setFlag(2, isAc);
    }

    protected void setIsNeedLagPaint(boolean lag) {
        setFlag(5, lag);
    }

    @Override
    public void setIsNeedLay(boolean need) {
        setFlag(4, need);
    }

    @Override
    public void setLagPaint(boolean isLag) {
        setFlag(6, isLag);
    }

    protected void setLayHeight(float lh) {
        this.layHeight = lh;
    }

    protected void setLayoutWidth(float layoutWidth2) {
        this.layoutWidth = layoutWidth2;
    }

    protected void setLayoutX(float layoutX2) {
        this.layoutX = layoutX2;
    }

    protected void setNeedBackLayout(boolean needBackLayx) {
        setFlag(1, needBackLayx);
    }

    protected void setNotCheckAcross(boolean notCheckAc) {
        setFlag(8, notCheckAc);
    }

    @Override
    public void setObject(Object obj) {
    }

    /**
     * Sets flag 5 on every other fragment before and after this one, so that each runs quickLay on
     * its next paint, and clears the flag on this view.
     */
    protected void setOthersNeedLagPaint() {
        LayoutNode ft = getPreFollow();
        while (ft != null) {
            ((FTView) ft).setIsNeedLagPaint(true);
            ft = ft.getPreFollow();
        }
        LayoutNode nextTable = getNextFollow();
        while (nextTable != null) {
            ((FTView) nextTable).setIsNeedLagPaint(true);
            nextTable = nextTable.getNextFollow();
        }
        setIsNeedLagPaint(false);
    }

    public void setPrefHeight(float height) {
    }

    @Override
    public void setRelativeDiff(byte diff) {
        this.diff = diff;
    }

    @Override
    public void setRow(int row) {
    }

    public void setScale(float scale2) {
        this.scale = scale2;
    }

    protected void setStructureUpdated(boolean isTrue) {
        setFlag(3, isTrue);
    }

    /**
     * Gives every cell of every row the given state before this view takes it.
     */
    public void setTableInvalidate(boolean invalidate) {
        if (this.table != null) {
            RowViewList rows = this.strategy.getRowViews();
            if (rows != null) {
                int rc = rows.getSize();
                for (int i = 0; i < rc; i++) {
                    TableChildView row = rows.get(i);
                    if (row != null) {
                        int cc = row.getChildCount();
                        for (int j = 0; j < cc; j++) {
                            row.getCell(j).setInvalidate(invalidate);
                        }
                    }
                }
            }
        }
        setInvalidate(invalidate);
    }

    public void setTrackChanged(boolean on) {
        setFlag(7, on);
    }

    public void setType1(int type) {
    }

    protected void uploadWrapObjects() {
        LayoutView child = getChildView();
        while (child != null) {
            ((TableChildView) child).uploadWraps();
            child = child.getNextView();
        }
    }

    /**
     * Hit-tests rows by their accumulated spans along the stacking axis, skipping header rows, and
     * asks the chosen row for the offset at coordinates relative to this table. With rows of
     * height 20, 30 and 25, y 45 reaches 20 and then 50, which selects the second row.
     */
    @Override
    public long viewToModel(float x, float y, boolean[] biases, boolean left) {
        if (isLagPaint()) {
            return -1;
        }
        if (this.strategy.hasChange(4)) {
            if (this.table.getTableAttr().isLayoutDeferred()) {
                return -1;
            }
            layoutView();
        }
        if (isInvalidate()) {
            return -1;
        }
        float x2 = x - getX();
        float y2 = y - getY();
        float wid = getWidth();
        float hei = getHeight();
        float temp = 0.0f;
        LayoutView row;
        // Directions other than 2 and 3 lay rows out sideways. Direction 0 runs left to right;
        // direction 1 subtracts spans from the right, so with width 300, spans of 100 and x 250,
        // the first row is chosen.
        if (this.direction != 2 && this.direction != 3) {
            if (this.direction == 0) {
                if (!(x2 <= 0.0f)) {
                    if (x2 >= wid) {
                        row = getLastChild();
                    } else {
                        for (row = getChildView(); row != null; row = row.getNextView()) {
                            temp += row.getLayoutSpan((byte) 0);
                            if (x2 < temp) {
                                break;
                            }
                        }
                    }
                } else {
                    row = getChildView();
                }
            } else if (!(x2 > wid)) {
                if (x2 <= 0.0f) {
                    row = getLastChild();
                } else {
                    for (row = getChildView(); row != null; row = row.getNextView()) {
                        wid -= row.getLayoutSpan((byte) 0);
                        if (x2 > wid) {
                            break;
                        }
                    }
                }
            } else {
                row = getChildView();
            }
            while (row != null && ((TableChildView) row).isHeaderRow()) {
                row = row.getNextView();
            }
            if (row == null) {
                row = getLastChild();
            }
        } else if (y2 <= 0.0f) {
            row = getChildView();
            while (row != null && ((TableChildView) row).isHeaderRow()) {
                row = row.getNextView();
            }
        } else if (!(y2 > hei)) {
            for (row = getChildView(); row != null; row = row.getNextView()) {
                temp += row.getLayoutSpan((byte) 1);
                if (y2 < temp) {
                    break;
                }
            }
            while (row != null && ((TableChildView) row).isHeaderRow()) {
                row = row.getNextView();
            }
            if (row == null) {
                row = getLastChild();
            }
        } else {
            row = getLastChild();
        }
        if (row != null) {
            return row.viewToModel(x2, y2, biases, left);
        }
        return -1;
    }
}
