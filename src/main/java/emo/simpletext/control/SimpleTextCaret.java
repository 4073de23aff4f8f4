/*
 * Tracks a text view's caret (the dot offset) and selection anchor (the mark offset), keeps both
 * inside the document area they fall in, and turns the dot into on-screen caret geometry, a bidi
 * direction arrow, a drop bar for drags and an optional selection handle. Selection calls such as
 * updateSelection, moveToOffset and applySelection set the mark through moveCaretInternal and the
 * dot through setDotClamped. They then pass the range to the host's highlighter, fire a caret
 * update and may scroll through showCaretAt. Painting runs paintCaret, which recomputes the bounds
 * from layout rectangles and font metrics in updateCaretBounds, draws, and reports the caret to
 * the input method. A blink timer calls actionPerformed to repaint, and drawCaret flips the
 * selecting flag on each draw so that successive frames alternate in colour. Offsets the layout
 * cannot place yet are kept as pendingDot and pendingMarkOffset and retried in onLayoutChanged.
 */
package emo.simpletext.control;

import emo.simpletext.model.ElementFactory;
import app.layout.BorderUtil;
import app.layout.SimpleRootView;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.InputMethodManager;

import emo.main.MainTool;
import app.editor2.SelectionHandler;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Insets;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.event.ActionEvent;
import com.android.java.awt.event.ActionListener;
import com.cydetia.swing.SwingUtilities;
import com.syrotro.office.base.R;

import emo.commonkit.font.FontCache;
import emo.commonkit.i18n.BidiUtils;
import emo.ebeans.ETimer;
import emo.main.MainApp;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.LayoutEvent;
import emo.simpletext.view.TextLayout;
import emo.ss.beans.formulabar.FTextArea;
import emo.wp.control.CommentEditor;
import emo.wp.model.WPDocument;

public class SimpleTextCaret implements SelectionHandler, ActionListener, View.OnFocusChangeListener {
    /**
     * Static, so it is shared by every caret instance; setGlobalCaretEnabled and setSelectable
     * both write it, and isSelectionEmpty returns it.
     */
    protected static boolean caretEnabled = true;
    /**
     * Horizontal lean of an italic caret in pixels, computed in updateCaretBounds from the caret
     * length; 0 when the caret is upright.
     */
    protected int italicOffset;
    /**
     * Exists only while setBlinkRate has been given a nonzero rate; it calls actionPerformed on
     * each tick, and setVisible starts or stops it.
     */
    protected ETimer blinkTimer;
    protected boolean italicCaret;
    /**
     * Blink phase flag written by setSmooth. drawCaret paints in the caret colour while it is true
     * and in colour -1 while it is false, then inverts it, so consecutive draws alternate. The
     * refusals in canDrawCaret reset it to false.
     */
    protected boolean selecting;
    /**
     * Set by updateSelection; the blink tick repaints the whole host once the dot has held still
     * for one tick, then clears it.
     */
    protected boolean forceRedraw;
    /** Selection changes are being made by a find pass (FindAllHighlighter sets it around them). */
    protected boolean adjusting;
    protected boolean focusedFlag;
    /**
     * Triangle for the bidi direction arrow, rebuilt by updateCaretBounds and filled by drawCaret
     * when the character at the caret needs bidi handling.
     */
    protected Path caretPath;
    protected boolean suspended;
    /**
     * Created lazily by clearCaret and reused for every caret update event it fires.
     */
    protected WordRange caretUpdater;
    /**
     * Multi-range selection set by applySelection or setOffsets. Most single-range operations set
     * it to null, and getSelectedOffsets returns it as is whenever it is non-null.
     */
    protected long[] selectionArray;
    public boolean selectionMode;
    protected boolean marked;
    /**
     * Lets a single moveCaretInternal call keep an offset equal to the area end; that method
     * clears it after every call.
     */
    protected boolean moveFlag;
    protected boolean forceHorizontal;
    protected boolean caretBlinkEnabled;
    /**
     * Bias to use with pendingDot when the caret is finally shown.
     */
    protected boolean pendingBack;
    /**
     * Set through setHandleFlag; while true, showCaretAt works out the scroll target but does not
     * call scrollRectToVisible.
     */
    protected boolean suppressScroll;
    protected boolean locked;
    protected long caretOffset;
    protected boolean visible;
    /**
     * Visibility before the latest setVisible or focus loss; getControl stores this value, not the
     * current one, in its snapshot.
     */
    protected boolean wasVisible;
    protected Point caretPoint;
    protected int blinkInterval;
    /**
     * Slot in a word document's PM2 position table that follows the dot; 0 means no slot has been
     * added yet.
     */
    private int pmCacheIndex;
    /**
     * Caret offset, the moving end of the selection.
     */
    protected long dotOffset;
    /**
     * Anchor offset, the fixed end of the selection.
     */
    protected long markOffset;
    /**
     * Bias passed as the back argument to the layout lookups. Callers set it to true when the
     * offset lies inside a leaf view rather than at its start. isSelecting returns it.
     */
    protected boolean isBack;
    /**
     * Set by setOverwrite and cleared by resetBlinkTask after blinkDelay; while it is set,
     * drawCaret draws the selection handle when useHandle holds.
     */
    protected boolean blinkPaused;
    protected int caretX;
    protected boolean extraFlag;
    protected int caretY;
    protected int textHeight;
    /**
     * End offset that setPendingRange could not show yet; -1 when there is none.
     */
    private long pendingMarkOffset = -1L;
    /**
     * Reference time for the blink phase that isReadOnly computes.
     */
    private long startTime = SystemClock.uptimeMillis();
    protected boolean active = true;
    protected boolean autoScroll = true;
    /**
     * Reused point that holds anchorPoint divided by the zoom before each modelToViewAt call; no
     * caller should keep it.
     */
    protected com.android.java.awt.geom.Point2D.Float scratchPoint = new com.android.java.awt.geom.Point2D.Float();
    protected boolean showCaret = true;
    /**
     * Caret thickness in pixels, raised to at least minCaretWidth by updateCaretBounds.
     */
    protected int caretWidth = 1;
    /**
     * Caret length in pixels along the text line; getSelectionCount returns it and the handle
     * geometry is based on it.
     */
    protected int caretLength = 1;
    protected int caretColor = -16777216; // 默认为黑色
    protected Paint caretPaint = new Paint();
    protected Paint handlePaint = new Paint();
    protected com.android.java.awt.BasicStroke caretStroke = new com.android.java.awt.BasicStroke(2.0F);
    protected boolean drawEnabled;
    protected boolean pendingUpdate;
    /**
     * Dot offset at the previous blink tick; isReadOnly and the forced redraw compare against it.
     */
    protected long lastDot;
    protected long prevDotOffset;
    /**
     * Zoomed caret rectangle, widened with scroll margins by showCaretAt and handed to
     * scrollRectToVisible; getBounds returns it.
     */
    protected Rectangle caretBounds;
    /**
     * Three-slot result buffer for clampRange: mark, clamped offset, current dot.
     */
    protected long[] tmpSelection;
    /**
     * Selection direction state stepped by updateSelectionState; 2 is the starting value and the
     * value that selectSpan resets to.
     */
    protected byte selectionState;
    /**
     * x and y coordinates of the three arrow vertices, filled in updateCaretBounds.
     */
    protected int[] arrowX;
    protected int[] arrowY;
    protected boolean magicEnabled;
    /**
     * Offset waiting to be shown once the layout can place it; -1 means nothing is pending, and
     * onLayoutChanged retries it.
     */
    protected long pendingDot;
    /**
     * Reused and often replaced by clipped copies, so its contents only hold for the step that
     * last wrote it.
     */
    protected Rectangle visibleRect;
    protected Rectangle handleRect;
    protected boolean keepVisible;
    protected boolean caretMagicEnabled;
    /**
     * Filled by getFontAt; slot 0 is a position shift that is scaled by the zoom in place, slot 1
     * caps the caret length when positive, and slot 2 is used for alignment at the start of a
     * leaf.
     */
    protected float[] fontInfo;
    protected float[] startFontInfo;
    protected char[] charBuf;
    protected boolean handleEnabled;
    /**
     * Smallest caret thickness; above 2, drawCaret draws a filled bar instead of a line.
     */
    protected int minCaretWidth;
    protected int handleOffset;
    /**
     * Last values sent to the input method. They start as NaN, which compares unequal to every
     * float, so the first updateCursorAnchor call always sends.
     */
    private float lastX;
    private float lastTop;
    private float lastBottom;
    private float lastBaselineY;
    private Matrix cursorMatrix;
    /**
     * Milliseconds from setOverwrite(true) until resetBlinkTask clears blinkPaused.
     */
    long blinkDelay;
    Runnable resetBlinkTask;
    protected SimpleTextView host;
    protected com.android.java.awt.geom.Point2D.Float anchorPoint;
    protected Drawable handleDrawable;
    /**
     * True only for word-type components; it decides whether drawCaret draws the selection handle.
     */
    protected final boolean useHandle;

    /**
     * Sets the defaults, then loads the handle drawable and its vertical gap from the view's
     * resources; the view must already be able to report its component type.
     */
    public SimpleTextCaret(SimpleTextView view) {
        new com.android.java.awt.BasicStroke(1.5F);
        drawEnabled = true;
        pendingUpdate = true;
        lastDot = -1L;
        prevDotOffset = -1L;
        caretBounds = new Rectangle();
        tmpSelection = new long[3];
        selectionState = 2;
        arrowX = new int[3];
        arrowY = new int[3];
        magicEnabled = true;
        pendingDot = -1L;
        visibleRect = new Rectangle();
        handleRect = new Rectangle();
        keepVisible = true;
        caretMagicEnabled = true;
        fontInfo = new float[3];
        startFontInfo = new float[3];
        charBuf = new char[1];
        handleEnabled = true;
        minCaretWidth = 3;
        handleOffset = 0;
        lastX = Float.NaN;
        lastTop = Float.NaN;
        lastBottom = Float.NaN;
        lastBaselineY = Float.NaN;
        cursorMatrix = new Matrix();
        blinkDelay = 5000L;
        // 延时后隐藏选择手柄
        resetBlinkTask = new Runnable() {
            @Override
            public void run() {
                SimpleTextCaret.this.blinkPaused = false;
            }
        };
        this.host = view;
        this.anchorPoint = new com.android.java.awt.geom.Point2D.Float();
        this.handleDrawable = view.getResources().getDrawable(R.drawable.a0000_select_control_wp_for_phone);
        this.handleOffset = view.getResources().getDimensionPixelSize(R.dimen.yozo_caret_handle_height);
        this.useHandle = TextControl.isWordType(view.getComponentType());
    }

    /**
     * Writes the static flag, so it affects every caret at once.
     */
    public static void setGlobalCaretEnabled(boolean enabled) {
        caretEnabled = enabled;
    }

    private InputMethodManager getInputMethodManager() {
        // The string is the Context.INPUT_METHOD_SERVICE key.
        return (InputMethodManager) host.getContext().getSystemService("input_method");
    }

    /**
     * Brings the caret at dot into view. One path scrolls the host with scrollRectToVisible; the
     * other, for component types 15, 17, 12 and 7 or when the host scrolls by caret itself, shifts
     * the root view's offset. Positions the layout cannot resolve yet are stored as pending.
     */
    private void showCaretAt(long dot, boolean back, boolean scroll) {
        // While the host pauses events nothing happens, and no pending offset is recorded either.
        if (this.host.isPauseEvent()) {
            return;
        }
        // The offset has no laid-out position yet; onLayoutChanged retries it.
        if (!this.host.isLegalDot(dot, back)) {
            this.pendingDot = dot;
            this.pendingBack = back;
            return;
        }
        FloatRectangle localRectangle = FloatRectangle.getInstance();
        FloatRectangle r = getSelectedView(dot, back, localRectangle);
        // A null or zero-sized rectangle falls through to the pending assignment at the end.
        if (r != null && (r.width != 0.0F || r.height != 0.0F)) {
            int x = (int) r.getX();
            int y = (int) r.getY();
            float rectWidth = r.width;
            // Width is at least 2; a rectangle 0.5 wide becomes 2, one 3.7 wide becomes 3.
            int w = (int) (rectWidth <= 2.0F ? 2.0F : rectWidth);
            int h = (int) r.height;
            this.pendingDot = -1L;
            this.pendingBack = false;
            LayoutEvent currentLayoutEvent = this.host.getCurrentLayoutEvent();
            // During a layout event of type 1 the dot stays pending even though it is shown now,
            // so the next layout change shows it again.
            if (currentLayoutEvent != null && currentLayoutEvent.getEventType() == 1) {
                this.pendingDot = dot;
                this.pendingBack = back;
            }
            float zoom = this.host.getZoom();
            com.android.java.awt.geom.Point2D.Float location = scratchPoint;
            com.android.java.awt.geom.Point2D.Float anchor = this.anchorPoint;
            // anchorPoint is in zoomed pixels; getVisibleRect expects model units.
            location.x = anchor.x / zoom;
            location.y = anchor.y / zoom;
            Rectangle rectangle = getVisibleRect(this.host, visibleRect, dot, false, location);
            visibleRect = rectangle;
            // Continue if the unzoomed visible rectangle is not all zero, or for an embedded
            // component that has a parent; otherwise the dot becomes pending.
            if (rectangle != null
                    && (rectangle.width != 0 || rectangle.height != 0 || rectangle.x != 0 || rectangle.y != 0)
                    || TextControl.isEmbeddedComponent(this.host.getComponentType()) && this.host.getParent() != null) {
                LayoutView mainView = this.host.getUI().getView().getChild();
                // Only the low four bits of the rotation are used; values 0 and 4 take the first
                // set of tests and every other value takes the second.
                int direction = TextControl.getTextRotation(this.host).intValue() & 0xf;
                int componentType = this.host.getComponentType();
                if (componentType != 15 && componentType != 17 && componentType != 12 && componentType != 7
                        && !this.host.isAutoSrcollByCaret()) {
                    // Only x, y, w and h are needed from here on, so the pooled rectangle goes
                    // back now.
                    r.dispose();
                    if (!scroll) {
                        return;
                    }
                    if (visibleRect == null) {
                        visibleRect = new Rectangle();
                    }
                    // Recomputed in zoomed pixels, the same units as the zoomed caret values
                    // below.
                    this.host.computeVisibleRect(visibleRect);
                    // With x 50 and zoom 2, zoomedX is 100.
                    int zoomedX = (int) (x * zoom);
                    int zoomedY = (int) (y * zoom);
                    int zoomedW = (int) (w * zoom);
                    int zoomedH = (int) (h * zoom);
                    caretBounds.x = zoomedX;
                    caretBounds.y = zoomedY;
                    boolean needScroll;
                    check: {
                        // A caret at or left of the visible left edge scrolls with an 80-pixel
                        // margin; one past the right edge scrolls with a 100-pixel margin, except
                        // for component type 8. With visible x 0 and width 500, zoomedX 600 gives
                        // caretBounds.x 700.
                        if (direction == 0 || direction == 4) {
                            Rectangle visible = visibleRect;
                            int visibleX = visible.x;
                            if (zoomedX <= visibleX) {
                                zoomedX -= 80;
                                caretBounds.x = zoomedX;
                                needScroll = true;
                            } else if (visibleX + visible.width > zoomedX) {
                                needScroll = false;
                            } else {
                                if (this.host.getComponentType() != 8) {
                                    zoomedX += 100;
                                    caretBounds.x = zoomedX;
                                }
                                needScroll = true;
                            }
                            int visibleY = visibleRect.y;
                            int visibleHeight = visibleRect.height;
                            int caretBottom = zoomedY + zoomedH;
                            // The caret's bottom is at or below the visible bottom.
                            if (visibleY + visibleHeight <= caretBottom) {
                                // A formula editor whose caret is no taller than the view scrolls
                                // only if the bottom is strictly below, and skips the general test
                                // after it.
                                if (this.host.isFormulaEditor()) {
                                    int currentHeight = visibleRect.height;
                                    if (zoomedH - currentHeight <= 0) {
                                        if (visibleRect.y + currentHeight < caretBottom) {
                                            caretBounds.y = zoomedY;
                                            needScroll = true;
                                        }
                                        break check;
                                    }
                                }
                                // Scrolls only when the caret is shorter than the visible height,
                                // so a caret taller than the view does not set the vertical
                                // scroll.
                                if (zoomedH - visibleRect.height < 0) {
                                    if (!TextControl.isWordType(this.host.getComponentType())) {
                                        caretBounds.y = zoomedY;
                                    }
                                    needScroll = true;
                                }
                            } else if (visibleY <= zoomedY) {
                                SimpleTextView textView = this.host;
                                if (textView instanceof FTextArea) {
                                    if (visibleY > 0 && visibleHeight > textView.getContentHeight()) {
                                        caretBounds.y = 0;
                                        needScroll = true;
                                    } else {
                                        if (visibleRect.y > 0
                                                && caretBounds.y + visibleRect.height > this.host.getContentHeight()) {
                                            caretBounds.y = this.host.getContentHeight() - visibleRect.height;
                                            needScroll = true;
                                        }
                                    }
                                }
                            } else if (!this.host.isFormulaEditor() || zoomedH - visibleRect.height > 0) {
                                if (zoomedH - visibleRect.height < 0) {
                                    if (!TextControl.isWordType(this.host.getComponentType())) {
                                        caretBounds.y = zoomedY;
                                    }
                                    needScroll = true;
                                }
                            } else {
                                caretBounds.y = zoomedY;
                                needScroll = true;
                            }
                        } else {
                            // Other rotations: horizontal scrolling is skipped when the caret's
                            // zoomed width reaches the visible height, and the vertical margins
                            // are 50 pixels each way.
                            Rectangle visible = visibleRect;
                            int visibleX = visible.x;
                            if (zoomedX <= visibleX) {
                                if (zoomedW - visible.height >= 0) {
                                    needScroll = false;
                                } else {
                                    zoomedX -= 80;
                                    caretBounds.x = zoomedX;
                                    needScroll = true;
                                }
                            } else if (visibleX + visible.width > zoomedX + zoomedW || zoomedW - visible.height >= 0) {
                                needScroll = false;
                            } else {
                                zoomedX += 100;
                                caretBounds.x = zoomedX;
                                needScroll = true;
                            }
                            int visibleY = visible.y;
                            if (visible.height + visibleY <= zoomedY) {
                                zoomedY += 50;
                                caretBounds.y = zoomedY;
                                needScroll = true;
                            } else if (visibleY > zoomedY) {
                                zoomedY -= 50;
                                caretBounds.y = zoomedY;
                                needScroll = true;
                            }
                        }
                    }
                    caretBounds.width = zoomedW;
                    caretBounds.height = zoomedH;
                    if (needScroll) {
                        // The host's RSManager is locked only for the scroll call and unlocked
                        // right after it.
                        if (this.host.getRSManager() != null) {
                            this.host.getRSManager().setLocked(true);
                        }
                        if (!suppressScroll) {
                            this.host.scrollRectToVisible(caretBounds);
                        }
                        if (this.host.getRSManager() != null) {
                            this.host.getRSManager().setLocked(false);
                        }
                    }
                    return;
                }
                // Root-view path: the view offset moves by the caret's overflow in model units,
                // and nothing happens if the visible rectangle has zero width or height.
                Rectangle visible = visibleRect;
                if (visible.width != 0 && visible.height != 0) {
                    SimpleRootView baseView = (SimpleRootView) mainView;
                    float offsetY = baseView.getOffsetY();
                    float offsetX = baseView.getOffsetX();
                    int insetLeft;
                    // The left inset counts only for component types 15 and 17.
                    if (componentType != 15 && componentType != 17) {
                        insetLeft = 0;
                    } else {
                        insetLeft = this.host.getInsets().left;
                    }
                    if (direction != 0 && direction != 4) {
                        if (componentType != 12 && componentType != 7) {
                            // Vertical offset first, except for types 12 and 7. With visible y 0,
                            // height 100 and caret y 130, the overflow is 30 and offsetY drops by
                            // 30.
                            int visibleY = visibleRect.y;
                            if (y > visibleY) {
                                int visibleHeight = visibleRect.height;
                                if (y >= visibleY + visibleHeight) {
                                    y -= visibleHeight;
                                    offsetY -= (float) y;
                                    baseView.setOffset(offsetX, offsetY);
                                }
                            } else {
                                // A caret at or above the top shifts the offset by y itself, so y
                                // −10 raises offsetY by 10.
                                offsetY -= (float) y;
                                baseView.setOffset(offsetX, offsetY);
                            }
                        }
                        // With visible x 0, width 100, caret x 95 and w 10, the right edge 105
                        // overflows by 5 and offsetX drops by 5.
                        int visibleX = visibleRect.x;
                        if (x > visibleX) {
                            int caretRight = x + w;
                            int visibleWidth = visibleRect.width;
                            if (caretRight >= visibleX + visibleWidth) {
                                x = caretRight - visibleX - visibleWidth;
                                offsetX -= (float) x;
                                baseView.setOffset(offsetX, offsetY);
                            }
                        } else {
                            offsetX -= (float) x;
                            baseView.setOffset(offsetX, offsetY);
                        }
                    } else {
                        if (componentType != 12 && componentType != 7) {
                            // Horizontal text: a caret left of the visible x shifts by its own
                            // left, and one past the right edge shifts by caretRight minus the
                            // visible width.
                            int caretLeft = x - insetLeft;
                            int visibleX = visibleRect.x;
                            float delta;
                            int caretRight;
                            int visibleWidth;
                            if (caretLeft <= visibleX) {
                                if (caretLeft <= visibleX) {
                                    delta = caretLeft;
                                    offsetX -= delta;
                                    baseView.setOffset(offsetX, offsetY);
                                } else {
                                    caretRight = x + insetLeft;
                                    visibleWidth = visibleRect.width;
                                    if (caretRight >= visibleX + visibleWidth) {
                                        delta = caretRight - visibleWidth;
                                        offsetX -= delta;
                                        baseView.setOffset(offsetX, offsetY);
                                    }
                                }
                            } else {
                                caretRight = x + insetLeft;
                                visibleWidth = visibleRect.width;
                                if (caretRight >= visibleX + visibleWidth) {
                                    delta = caretRight - visibleWidth;
                                    offsetX -= delta;
                                    baseView.setOffset(offsetX, offsetY);
                                }
                            }
                        }
                        // With visible 0 to 100, caret y 90 and h 20, the bottom 110 overflows by
                        // 10, so offsetY drops by 10.
                        int visibleY = visibleRect.y;
                        if (y > visibleY) {
                            int caretBottom = y + h;
                            int visibleHeight = visibleRect.height;
                            if (caretBottom >= visibleY + visibleHeight) {
                                y = caretBottom - visibleY - visibleHeight;
                                offsetY -= (float) y;
                                baseView.setOffset(offsetX, offsetY);
                            }
                        } else {
                            offsetY -= (float) y;
                            baseView.setOffset(offsetX, offsetY);
                        }
                    }
                    // The new offset only takes effect on the next draw.
                    this.host.invalidate();
                    r.dispose();
                    return;
                }
                r.dispose();
                return;
            }
            // The visible rectangle was empty and the component was not an embedded one with a
            // parent, so the dot waits for a later layout.
            r.dispose();
            this.pendingDot = dot;
            this.pendingBack = back;
            return;
        }
        this.pendingDot = dot;
        this.pendingBack = back;
        localRectangle.dispose();
    }

    private boolean setCaretVisibleFlag(boolean visible) {
        return visible;
    }

    private boolean isForceRedraw() {
        return forceRedraw;
    }

    private boolean shouldRedraw(long oldOffset, long newOffset) {
        return false;
    }

    private boolean isKeepVisible() {
        return keepVisible;
    }

    /**
     * Recomputes the geometry first so that the repaint covers the caret's current box.
     */
    private void invalidateCaret() {
        updateCaretBounds();
        this.host.repaint(this.caretX, this.caretY, this.caretWidth, this.caretLength);
    }

    // 将光标左右范围调整到合法范围
    private long[] clampRange(long mark, long offset) {
        // Returns the shared tmpSelection buffer: slot 0 is the mark unchanged, slot 1 the clamped
        // offset, slot 2 the current dot. The upper clamp uses the end of the dot's area. In a
        // cell, with an area from 100 to 200, offset 250 becomes 200 and then 199.
        Document2 document = this.host.getDocument();
        long areaStartOffset = document.getAreaStartOffset(offset);
        long areaEndOffset = document.getAreaEndOffset(this.dotOffset);
        if (offset <= areaStartOffset) {
            offset = areaStartOffset;
        } else if (offset > document.getAreaEndOffset(offset)) {
            offset = areaEndOffset;
        }
        long end = TextControl.isCellType(this.host.getComponentType()) && offset >= areaEndOffset
                ? areaEndOffset - 1L : offset;
        long[] range = this.tmpSelection;
        range[0] = mark;
        range[1] = end;
        range[2] = this.dotOffset;
        return range;
    }

    private long clampCaretOffset(long offset, boolean isDot, boolean extend) {
        // Caption components may not put the caret before getMinOffset; every other offset passes
        // through unchanged.
        return this.host.isCaptionType() && offset < this.host.getMinOffset() ? this.host.getMinOffset() : offset;
    }

    /**
     * Moves the dot into its area. An offset at or before the area start becomes the start. One
     * past the end, or at the end without back bias, becomes end − 1, or the end itself with back
     * bias when extend is true. With an area from 10 to 50, offset 50 without back bias gives 49.
     */
    private void setDotClamped(long offset, boolean extend) {
        Document2 document = this.host.getDocument();
        long areaOffset = document.getAreaStartOffset(offset);
        if (offset > areaOffset) {
            areaOffset = document.getAreaEndOffset(offset);
            if (offset > areaOffset || offset == areaOffset && !isBack) {
                if (!extend) {
                    offset = areaOffset - 1L;
                } else {
                    setMultiSelect(true);
                    offset = areaOffset;
                }
            }
        } else {
            offset = areaOffset;
        }
        long newDot = clampCaretOffset(offset, true, extend);
        // The previous dot is kept before it is overwritten.
        this.prevDotOffset = this.dotOffset;
        this.dotOffset = newDot;
        if (CommentEditor.isFTDocument(document)) {
            this.host.getFTState().setMode(-2);
        }
        // Word documents keep the dot in a PM2 position slot: the first call adds one and stores
        // its index, and later calls update that slot.
        if (TextControl.isWordType(this.host.getComponentType())) {
            int cacheIndex = this.pmCacheIndex;
            WPDocument wpDocument = (WPDocument) document;
            if (cacheIndex == 0) {
                this.pmCacheIndex = wpDocument.getPM2().addPosition(this.dotOffset, false);
            } else {
                wpDocument.getPM2().setPosition(this.pmCacheIndex, this.dotOffset);
            }
        }
        // Any dot move leaves read mode.
        if (this.host.isReadMode()) {
            this.host.setReadMode(false);
        }
    }

    @Override
    public boolean isAnchored() {
        return this.showCaret;
    }

    @Override
    public void setAnchored(boolean enabled) {
        // Writes caretBlinkEnabled, which isCaretBlinkEnabled returns.
        this.caretBlinkEnabled = enabled;
    }

    @Override
    public boolean isBlinking() {
        // Returns selectionMode, which setTracking writes.
        return this.selectionMode;
    }

    @Override
    public void setCaretWidth(float width) {
        // Replaces the stroke; its width sets the arrow offset in updateCaretBounds.
        this.caretStroke = new com.android.java.awt.BasicStroke(width);
    }

    @Override
    public Point getCaretPoint() {
        // Created on first use, since setControl may set it to null.
        if (this.caretPoint == null) {
            this.caretPoint = new Point(0, 0);
        }
        return this.caretPoint;
    }

    @Override
    public void resetCaret() {
        FloatRectangle localRectangle = FloatRectangle.getInstance();
        FloatRectangle r = getSelectedView(this.dotOffset, this.isBack, localRectangle);
        if (r != null && this.host.isLegalDot(this.dotOffset, this.isBack)) {
            float zoom = this.host.getZoom();
            int x = (int) (r.x * zoom);
            int y = (int) (r.y * zoom);
            getCaretPoint().setLocation(x, y);
            this.caretY = y;
            this.caretLength = (int) r.height;
            this.host.setNeedCaretMagic(false);
            updateCaretBounds();
        }
        if (r != null) {
            r.dispose();
        }
    }

    /**
     * Sets the mark without the extend rule; clamp adds the caption minimum.
     */
    public void moveCaret(long offset, boolean clamp) {
        moveCaretInternal(offset, clamp, false);
    }

    @Override
    public void setDragging(boolean enabled) {
        // Writes magicEnabled, which decides whether selection moves refresh the input attributes.
        this.magicEnabled = enabled;
    }

    @Override
    public void moveTo2(float x, float y) {
        // Stored in zoomed pixels; getSelectedView and showCaretAt divide it by the zoom.
        this.anchorPoint.setLocation(x, y);
    }

    /**
     * Sets the mark, clamped into its area with the same rules as setDotClamped. moveFlag lets one
     * call keep an offset that equals the area end; it is cleared afterwards.
     */
    public void moveCaretInternal(long offset, boolean clamp, boolean extend) {
        // Same as setDotClamped but for the mark; with an area from 10 to 50, offset 60 without
        // extend gives 49, and with extend gives 50 and sets the back bias.
        Document2 document = this.host.getDocument();
        long areaStartOffset = document.getAreaStartOffset(offset);
        if (offset <= areaStartOffset) {
            offset = areaStartOffset;
        } else {
            long areaEndOffset = document.getAreaEndOffset(offset);
            if (offset > areaEndOffset || offset == areaEndOffset && !isBack && !moveFlag) {
                if (extend) {
                    setMultiSelect(true);
                    offset = areaEndOffset;
                } else {
                    offset = areaEndOffset - 1L;
                }
            }
        }
        this.markOffset = clamp ? clampCaretOffset(offset, false, extend) : offset;
        moveFlag = false;
    }

    @Override
    public boolean isReadOnly() {
        // Returns true whenever the dot has moved since the last blink tick, before any phase
        // test.
        if (this.dotOffset != this.lastDot) {
            return true;
        }
        // Otherwise it returns true during odd blink phases. With an interval of 500 and 1200 ms
        // elapsed, 1200 / 500 = 2, which is even, so it returns false. A blinkInterval of 0
        // means no blinking, so there are no odd phases and it returns false.
        int interval = getBlinkInterval();
        if (interval == 0) {
            return false;
        }
        return (SystemClock.uptimeMillis() - this.startTime) / interval % 2L == 1L;
    }

    @Override
    public int getCaretMode() {
        // Returns caretY.
        return this.caretY;
    }

    /**
     * Steps selectionState through three groups: {0, 6} while the mark is after the dot, {1, 5}
     * while the dot is after the mark, and {2, 3, 4} while both are equal. The new value records
     * which group it came from. Starting from 2, a forward drag gives 1, crossing back gives 6,
     * and collapsing then gives 3.
     */
    protected void updateSelectionState(boolean reversed, long mark, long dot) {
        if (reversed) {
            byte state = this.selectionState;
            if (state != 2 && state != 3 && state != 4) {
                if (state == 1 || state == 5) {
                    this.selectionState = 6;
                }
            } else {
                this.selectionState = 0;
            }
        } else if (dot == mark) {
            byte state = this.selectionState;
            if (state != 0 && state != 6) {
                if (state != 1 && state != 5) {
                    this.selectionState = 2;
                } else {
                    this.selectionState = 4;
                }
            } else {
                this.selectionState = 3;
            }
        } else if (dot > mark) {
            byte state = this.selectionState;
            if (state != 2 && state != 3 && state != 4) {
                if (state == 0 || state == 6) {
                    this.selectionState = 5;
                }
            } else {
                this.selectionState = 1;
            }
        }
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void selectRange(long start, long end, boolean select) {
        if (isReadOnly()) {
            invalidateCaret();
        }
        setRepaint(true);
        if (select) {
            setPosition(start, false);
        } else {
            addOffset(start);
        }
        setRepaint(false);
        unmarkOffset(end);
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    @Override
    public void paintCaret(Canvas canvas) {
        if (this.host != null) {
            updateCaretBounds();
            drawCaret(canvas);
            updateCursorAnchor();
            drawDragCaret(canvas);
        }
    }

    /** Text offset of the drop caret shown while text is dragged over the view; -1 when none. */
    private long dragOffset = -1L;

    @Override
    public void setDragOffset(long offset) {
        this.dragOffset = offset;
        if (this.host != null) {
            this.host.invalidate();
        }
    }

    @Override
    public void hideDragCaret() {
        setDragOffset(-1L);
    }

    /** The drop caret: a bar in the caret colour at the drag offset's caret box. */
    private void drawDragCaret(Canvas canvas) {
        // Drawn at least 2 pixels wide and high, even when the layout box is thinner.
        if (this.dragOffset < 0L || canvas == null) {
            return;
        }
        Rectangle box = this.host.getUI().getCaretRect(this.dragOffset, false);
        if (box == null) {
            return;
        }
        this.caretPaint.setColor(getCaretColor());
        this.caretPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(box.x, box.y, box.x + Math.max(box.width, 2), box.y + Math.max(box.height, 2), this.caretPaint);
    }

    @Override
    public void setMultiSelect(boolean back) {
        this.isBack = back;
    }

    protected void updateCursorAnchor() {
        // Converts the caret to screen coordinates (view location on screen minus scroll) and
        // sends it only when it lies inside the scrolled view and differs from the last report.
        // With caretX 40, screen x 100 and scrollX 10, x is 130. The matrix is the identity
        // because the values are already screen coordinates.
        if (host != null) {
            cursorMatrix.set(new Matrix());
            int[] locationOnScreen = new int[2];
            host.getLocationOnScreen(locationOnScreen);
            float dotX = caretX + locationOnScreen[0] - host.getScrollX();
            // getSelectionCount returns caretLength, so the baseline and bottom both sit one caret
            // length below caretY.
            float dotBottom = caretY + getSelectionCount() + locationOnScreen[1] - host.getScrollY();
            float markTop = caretY + locationOnScreen[1] - host.getScrollY();
            float markBottom = caretY + getSelectionCount() + locationOnScreen[1] - host.getScrollY();
            int scrollX = host.getScrollX();
            int scrollY = host.getScrollY();
            int right = host.getWidth() + scrollX;
            int bottom = host.getHeight() + scrollY;
            // 在文档区域内，才更新光标位置
            if (new Rect(scrollX, scrollY, right, bottom).contains(caretX, caretY)
                    && (lastBottom != markBottom || lastBaselineY != dotBottom || lastTop != markTop || lastX != dotX)) {
                lastTop = markTop;
                lastBottom = markBottom;
                lastX = dotX;
                lastBaselineY = dotBottom;
                CursorAnchorInfo.Builder builder = new CursorAnchorInfo.Builder();
                builder.setMatrix(cursorMatrix);
                builder.setInsertionMarkerLocation(dotX, markTop, markBottom, dotBottom, 0);
                getInputMethodManager().updateCursorAnchorInfo(host, builder.build());
            }
        }
    }

    @Override
    public FloatRectangle getSelectedView(long offset, boolean back, FloatRectangle target) {
        float zoom = this.host.getZoom();
        com.android.java.awt.geom.Point2D.Float location = scratchPoint;
        com.android.java.awt.geom.Point2D.Float anchor = this.anchorPoint;
        // The anchor is divided by the zoom and cut to whole units before the lookup.
        location.x = (int) (anchor.x / zoom);
        location.y = (int) (anchor.y / zoom);
        FloatRectangle rect = this.host.getUI().getView().modelToViewAt(offset, back, scratchPoint, target);
        if (rect == null || rect.width == 0.0F && rect.height == 0.0F) {
            rect = this.host.getUI().getView().modelToViewAt(offset, !back, scratchPoint, rect);
        }
        if (rect != null && rect.width == 0.0F && rect.height == 0.0F) {
        }
        return rect;
    }

    @Override
    public void setPaused(boolean paused) {
    }

    @Override
    public void setRepaint(boolean suspended) {
        this.suspended = suspended;
    }

    @Override
    public void setCaretStyle(int color) {
        this.caretColor = color;
    }

    @Override
    public void addSelection(long[] array) {
        setSelectionArray(array, 0);
    }

    @Override
    public void setOverwrite(boolean paused) {
        this.blinkPaused = paused;
        if (paused) {
            this.host.removeCallbacks(this.resetBlinkTask);
            this.host.postDelayed(this.resetBlinkTask, this.blinkDelay);
        }
    }

    @Override
    public void setBlockSelect(boolean keepVisible) {
        this.keepVisible = keepVisible;
    }

    @Override
    public void updateSelection(long offset, boolean back, boolean scroll, boolean marked, boolean keepMark) {
        if (shouldRedraw(this.prevDotOffset, offset) && MainApp.getInstance().isDragging()) {
            return;
        }
        // Negative offsets are ignored.
        if (offset < 0L) {
            return;
        }
        // 退出区域编辑状态(Excel)
        if (this.host.isAltSelectMode()) {
            this.host.setAltSelectMode(false);
        }
        // A highlighter count other than -1 also stops canDrawCaret; the highlights are cleared
        // and the caret is made visible.
        if (this.host.getHighlighter().getCount() != -1) {
            this.host.getCaret().setVisible(true);
            this.host.getHighlighter().setPaintEnabled(true);
            this.host.getHighlighter().clearAll();
            this.host.getHighlighter().updateRanges(false, null, -1);
            this.host.invalidate();
        }
        this.host.getHighlighter().setWordSelect(false);
        Document2 document = this.host.getDocument();
        // Offsets in this one area type are refused unless the component type is 11 or the host
        // has a text object.
        if (ElementFactory.getAreaType(offset) == 5764607523034234880L && this.host.getComponentType() != 11
                && this.host.getTextObject() == null) {
            return;
        }
        long areaStartOffset = document.getAreaStartOffset(offset);
        setMarked(marked);
        if (isKeepVisible() && shouldRedraw(this.prevDotOffset, offset)) {
            this.host.repaint(getHandleRect());
            setSmooth(false);
        }
        // With marked or a shared display, the multi-select highlights survive when either the old
        // or the new dot lies in area type 1 or 2; otherwise they are always cleared.
        if (marked || this.host.isDisplayTogether()) {
            long newArea = ElementFactory.getAreaType(offset);
            long oldArea = ElementFactory.getAreaType(this.dotOffset);
            if (newArea != 1 && oldArea != 2 && newArea != 2 && oldArea != 1) {
                this.host.setMultiSelectMode(false);
                reset();
            }
        } else {
            this.host.setMultiSelectMode(false);
            reset();
        }
        this.selectionArray = null;
        setForceRedraw(true);
        this.pendingUpdate = true;
        // The target is clamped into the area: with an area from 10 to 30, offset 35 gives 29 and
        // offset 5 gives 10.
        if (offset > areaStartOffset) {
            areaStartOffset = offset > 0L && offset >= document.getAreaEndOffset(offset)
                    ? document.getAreaEndOffset(offset) - 1L : offset;
        }
        setMultiSelect(back);
        // The mark is set before the dot. Without keepMark both end up on the same clamped offset,
        // and setDotClamped may still step the dot back at the area end.
        if (!keepMark) {
            markOffset(areaStartOffset);
        }
        // removeAt sets the dot through setDotClamped without the extend rule.
        removeAt(areaStartOffset);
        if (isMagicEnabled()) {
            this.host.getInputAttrManager().refresh();
        }
        if (isCaretMagicEnabled()) {
            this.host.setNeedCaretMagic(true);
            resetCaret();
        }
        clearCaret();
        if (scroll) {
            scrollToCaret();
        }
        long dot = this.dotOffset;
        long[] range = new long[3];
        range[0] = dot;
        range[1] = dot;
        range[2] = dot;
        if (range[0] != range[1]) {
            expandTo(range[1], true);
        }
        // Only FTextArea hosts restart the blink on a move, so the caret shows at once instead of
        // waiting out a hidden phase.
        if (this.host instanceof FTextArea && this.visible && areaStartOffset != this.lastDot) {
            setSmooth(true);
            ETimer timer = this.blinkTimer;
            if (timer != null && timer.isRunning()) {
                this.blinkTimer.restart();
            }
            this.host.invalidate();
        }
    }

    @Override
    public void selectOffset(long offset) {
        setMultiSelect(false);
    }

    @Override
    public void setFocusable(boolean show) {
        if (show) {
            showAt(this.dotOffset, this.isBack);
        }
    }

    @Override
    public void onLayoutChanged(LayoutEvent event) {
        SimpleTextView textView = this.host;
        if (textView != null) {
            long dot = this.pendingDot;
            if (dot >= 0L) {
                if (textView.isLegalDot(dot, this.isBack)) {
                    this.pendingBack = this.isBack;
                }
                long mark = this.pendingMarkOffset;
                if (mark >= 0L) {
                    setPendingRange(this.pendingDot, mark);
                } else {
                    showAt(this.pendingDot, this.pendingBack);
                }
            }
        }
    }

    @Override
    public void moveCaret(long offset) {
        Document2 document = this.host.getDocument();
        boolean formulaEditor = this.host.isFormulaEditor();
        boolean back = false;
        if (formulaEditor && document != null && offset > 0L) {
            char c = document.getChar(offset - 1L);
            if (c == ' ' || c == '\u3000') {
                back = true;
            }
        }
        LayoutView wordView = getWordLayoutView(this.host, offset, back);
        updateSelection(offset, wordView != null && offset != wordView.getStartOffset(document), true, false, false);
    }

    @Override
    public void extendSelection(long offset) {
        moveCaretInternal(offset, false, true);
    }

    protected boolean canDrawCaret() {
        // The caret is not drawn in read mode, while suspended, without focus (component type 7
        // excepted), when disabled or not editable, when not visible, or while a multi-range or
        // highlighter count exists. Every refusal except read mode resets the blink phase flag.
        if (this.host.isReadMode()) {
            return false;
        }
        if (isSuspend()) {
            setSmooth(false);
            return false;
        }
        if (!(this.host.hasFocus() || isFocused()) && (this.host.getComponentType() != 7)) {
            setSmooth(false);
            return false;
        }
        if ((!this.host.isEnabled()) || (!this.host.isEditable())) {
            setSmooth(false);
            return false;
        }
        if (this.host.getVisibility() != View.VISIBLE) {
            setSmooth(false);
            return false;
        }
        if ((getSelectionArray() != null) || (this.host.getHighlighter().getCount() != -1)) {
            setSmooth(false);
            return false;
        }
        return true;
    }

    @Override
    public void jumpTo(long offset) {
        Document2 document = this.host.getDocument();
        long areaEndOffset = document.getAreaEndOffset(offset);
        int componentType = this.host.getComponentType();
        if (componentType == 16 || componentType == 15 || componentType == 18 || componentType == 17) {
            long lastOffset = areaEndOffset - 1L;
            if (offset > lastOffset) {
                offset = lastOffset;
            }
        }
        LayoutView wordView = getWordLayoutView(this.host, offset, false);
        if (wordView != null && offset == wordView.getStartOffset(document)) {
            expandTo(offset, false);
        } else {
            expandTo(offset, true);
        }
    }

    /**
     * Hook called by moveToOffset after each move; empty here.
     */
    protected void onSelectionChanged() {
    }

    @Override
    public long getCaretOffset() {
        return caretOffset;
    }

    public void setSelectionWithClear(long start, long end) {
        // Sets mark to start and dot to end, each clamped, and draws that range in place of every
        // earlier range.
        if (isReadOnly()) {
            invalidateCaret();
        }
        selectionArray = null;
        this.host.getHighlighter().clearRanges();
        markOffset(start);
        removeAt(end);
        this.host.getHighlighter().setRange(true, this.markOffset, this.dotOffset, true, true);
    }

    @Override
    public void clearCaret() {
        if (this.caretUpdater == null) {
            this.caretUpdater = new CaretRangeHandler(this.host);
        }
        this.host.fireCaretUpdate(this.caretUpdater);
    }

    public int getBlinkInterval() {
        return this.blinkInterval;
    }

    @Override
    public void addSelectionArray(long[] array, int mode) {
        setSelectionArrayFlags(array, mode);
    }

    public int getCaretColor() {
        return this.caretColor;
    }

    @Override
    public void setSmooth(boolean selecting) {
        this.selecting = selecting;
    }

    public FontMetrics getFontMetrics(Font font) {
        // Metrics come from the shared font cache rather than being measured again.
        return FontCache.getMetrics(font);
    }

    @Override
    public void setPosition(long offset, boolean scroll) {
        Document2 document = this.host.getDocument();
        LayoutView wordView = getWordLayoutView(this.host, offset, false);
        updateSelection(offset, wordView != null && offset != wordView.getStartOffset(document), scroll, true, false);
    }

    public int getHandleOffsetY() {
        // With a drawable 40 high, handleOffset 10 and caretLength 20, the result is 20 + 10 + 10
        // = 40.
        return this.handleDrawable.getIntrinsicHeight() / 2 + this.handleOffset + this.caretLength / 2;
    }

    @Override
    public void markOffset(long offset) {
        moveCaret(offset, true);
    }

    @Override
    public void unmarkOffset(long offset) {
        Document2 document = this.host.getDocument();
        long areaEndOffset = document.getAreaEndOffset(offset);
        int componentType = this.host.getComponentType();
        if (componentType == 16 || componentType == 15 || componentType == 18 || componentType == 17) {
            long lastOffset = areaEndOffset - 1L;
            if (offset > lastOffset) {
                offset = lastOffset;
            }
        }
        LayoutView wordView = getWordLayoutView(this.host, offset, true);
        if (wordView != null) {
            if (offset != wordView.getStartOffset(document)) {
                moveToOffset(offset, true);
                return;
            }
        } else {
            LayoutView lineView = getLineViewAt(this.host, offset, true);
            if (lineView != null && (lineView.getType() == 24 || lineView.getType() == 25)
                    && offset != lineView.getStartOffset(document)) {
                moveToOffset(offset, true);
                return;
            }
        }
        moveToOffset(offset, false);
    }

    public long[] copySelectionArray() {
        // Returns a copy so that the caller cannot change the stored ranges; null when there are
        // none.
        long[] array = this.selectionArray;
        if (array != null) {
            int length = array.length;
            long[] copy = new long[length];
            System.arraycopy(array, 0, copy, 0, length);
            return copy;
        }
        return null;
    }

    @Override
    public void setCaretPoint(Point point) {
        this.caretPoint = point;
    }

    public LayoutView getWordLayoutView(SimpleTextView textView, long offset, boolean back) {
        // Leaf view at the offset, looked up through BorderUtil.
        return BorderUtil.getLeafView(textView, offset, back);
    }

    @Override
    public void setFocused(boolean focused) {
        this.focusedFlag = focused;
    }

    protected int getLineIndex(long offset, boolean back) {
        // Line index used by setPendingRange; -1 here, so both ends always compare equal.
        return -1;
    }

    @Override
    public boolean isSelecting() {
        // Returns isBack.
        return isBack;
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
    }

    /** The leaf at the start of the selection (the caret) carries a tracked revision. */
    @Override
    public boolean isInRevision() {
        doc.model.api.Document2 doc = host == null ? null : host.getDocument();
        if (doc == null) {
            return false;
        }
        // The smaller offset is the selection start whatever the direction.
        doc.model.api.Element2 leaf = doc.getLeaf(Math.min(dotOffset, markOffset));
        return leaf != null && doc.getAttributeStyleManager().getRevision(leaf) != null;
    }

    public boolean isBlinkPaused() {
        return this.blinkPaused;
    }

    public void restoreSelection(long[] highlights, long dot, long mark, boolean back, long[] array) {
        // Order matters: highlights are cleared before the saved ones are loaded, and the dot is
        // placed before the mark so each gets its own clamp.
        reset();
        this.selectionArray = array;
        this.host.getHighlighter().setOffsets(highlights);
        setMultiSelect(back);
        removeAt(dot);
        markOffset(mark);
    }

    @Override
    public void setTracking(boolean tracking) {
        this.selectionMode = tracking;
    }

    public Rectangle getHandleBounds() {
        // Hit area for the handle: twice the drawable's width and 1.5 times its height, starting
        // half a width left of the caret. A drawable 30 by 40 at caretX 100 gives x 85, width 60
        // and height 60.
        return new Rectangle(this.caretX - this.handleDrawable.getIntrinsicWidth() / 2,
                this.caretY + this.caretLength + this.handleOffset, this.handleDrawable.getIntrinsicWidth() * 2,
                (int) (this.handleDrawable.getIntrinsicHeight() * 1.5D));
    }

    // 光标闪烁定时器回调
    @Override
    public void actionPerformed(ActionEvent event) {
        // Repaints only when the caret is visible, has nonzero size, the host is not fitted to the
        // screen, and for app type 1 only in edit view. A forced redraw waits until the dot has
        // held still for one tick; otherwise postInvalidate is used. Exceptions are swallowed so
        // the timer keeps running.
        try {
            MainApp mainApp = MainApp.getInstance();
            if ((mainApp != null) && (isVisible()))
                if ((this.caretWidth != 0) && (this.caretLength != 0)) {
                    if (!this.host.isFitScreenView()) {
                        if ((mainApp.getAppType() != 1)
                                || ((mainApp.getAppType() == 1)
                                && (mainApp.isEditView()))) {
                            if (isForceRedraw()) {
                                if (this.dotOffset == this.lastDot) {
                                    setForceRedraw(false);
                                    this.host.repaint();
                                }
                            } else {
                                this.host.postInvalidate();
                            }
                        }
                    }
                }
        } catch (Exception e) {
        }
        // Recorded on every tick, including ticks that repaint nothing.
        this.lastDot = this.dotOffset;
    }

    public void setPendingRange(long first, long second) {
        // Orders the pair and shows the end if both ends are laid out and on the same line with
        // index other than 0. Otherwise the start becomes pendingDot and the end pendingMarkOffset
        // for onLayoutChanged to retry.
        long start = first > second ? second : first;
        long end = first > second ? first : second;
        this.pendingMarkOffset = -1L;
        if (this.host.isLegalDot(start, false) && this.host.isLegalDot(end, true)) {
            int line = getLineIndex(start, false);
            if (line != 0 && getLineIndex(end, true) == line) {
                showAt(end, true);
            }
            return;
        }
        this.pendingDot = start;
        this.pendingMarkOffset = end;
    }

    @Override
    public boolean isLocked() {
        return this.locked;
    }

    public Drawable getHandleDrawable() {
        return this.handleDrawable;
    }

    @Override
    public void setInsertMode(boolean show) {
        this.showCaret = show;
    }

    public LayoutView getLineViewAt(SimpleTextView textView, long offset, boolean back) {
        // Line view at the offset, looked up through BorderUtil.
        return BorderUtil.getLineView(textView, offset, back);
    }

    /**
     * Recomputes caretX, caretY, caretWidth and caretLength in zoomed pixels, plus the italic lean
     * and the bidi arrow, from the layout box and the font at the dot. It does nothing when
     * canDrawCaret refuses, and exceptions leave the previous values in place.
     */
    protected void updateCaretBounds() {
        if (!canDrawCaret()) {
            return;
        }
        if (drawEnabled) {
            try {
                Document2 document = this.host.getDocument();
                float zoom = this.host.getZoom();
                boolean vertical = isVertical(this.host, this.dotOffset);
                int componentType = this.host.getComponentType();
                STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
                WordLayout ui = this.host.getUI();
                boolean back = this.isBack;
                // The box is asked for with the current bias and then the opposite one; the local
                // back keeps the bias that worked for the later lookups.
                Rectangle rectangle = ui.getCaretRectWithBounds(this.dotOffset, back, anchorPoint);
                if (rectangle == null || rectangle.width == 0 && rectangle.height == 0) {
                    back = !back;
                    rectangle = ui.getCaretRectWithBounds(this.dotOffset, back, anchorPoint);
                }
                if (rectangle != null && (rectangle.width != 0 || rectangle.height != 0)) {
                    // forceHorizontal makes the code take the vertical branches below.
                    if (forceHorizontal) {
                        vertical = true;
                    }
                    this.caretX = (int) rectangle.getX();
                    this.caretY = (int) rectangle.getY();
                    int width;
                    // Width comes from the box's width and length from its height in the vertical
                    // branch, the reverse otherwise; both are at least 2.
                    if (vertical) {
                        width = rectangle.width;
                        if (width <= 2) {
                            width = 2;
                        }
                    } else {
                        width = rectangle.height;
                        if (width <= 2) {
                            width = 2;
                        }
                    }
                    this.caretWidth = width;
                    int height;
                    if (vertical) {
                        height = rectangle.height;
                        if (height <= 2) {
                            height = 2;
                        }
                    } else {
                        height = rectangle.width;
                        if (height <= 2) {
                            height = 2;
                        }
                    }
                    this.caretLength = height;
                    // For non-word components, a child laid out above its parent's top with a top
                    // adjustment moves the caret up by the parent's top inset.
                    if (!TextControl.isWordType(this.host.getComponentType())) {
                        LayoutView wordView = getWordLayoutView(this.host, this.dotOffset, back);
                        if (wordView != null) {
                            LayoutView childView = wordView.getChildView(this.dotOffset);
                            if (childView != null && childView.getY() < 0.0F && ((BaseView) childView).isTopAdjusted()
                                    && wordView.getTopInset() > 0.0F) {
                                this.caretY = (int) (this.caretY - wordView.getTopInset());
                            }
                        }
                    }
                    // Size and italic come from the input attributes when set, otherwise from the
                    // character before the selection start, unless that start is the start of its
                    // area or paragraph.
                    AttributeSet2 inputAttributes = this.host.getInputAttributes();
                    long selectionStart = this.host.getSelectionStart();
                    long areaStartOffset = document.getAreaStartOffset(selectionStart);
                    Element2 paragraph = document.getParagraph(selectionStart);
                    long startOffset = paragraph.getStartOffset(document);
                    boolean atStart = selectionStart == areaStartOffset || selectionStart == startOffset;
                    if (!atStart) {
                        selectionStart -= 1L;
                    }
                    AttributeSet2 attributes = document.getLeaf(selectionStart).getAttributes();
                    AttributeSet2 paragraphAttributes = document.getParagraph(selectionStart).getAttributes();
                    boolean hasInputSize = AttributeUtil.isAttributeSet(inputAttributes, -304, document);
                    boolean hasInputItalic = AttributeUtil.isAttributeSet(inputAttributes, -305, document);
                    int fontSize = (int) (hasInputSize ? attributeStyleManager.getFontSize(inputAttributes)
                            : attributeStyleManager.getFontSize(attributes, paragraphAttributes));
                    boolean italic = attributeStyleManager.isItalicForView(attributes, paragraphAttributes) ? true
                            : hasInputItalic ? attributeStyleManager.isItalic(inputAttributes)
                            : attributeStyleManager.isItalic(attributes, paragraphAttributes);
                    // These component types never get an italic caret, and outside a wp editor no
                    // caret is italic.
                    boolean italicAllowed = componentType == 19 || TextControl.isSheetType(componentType)
                            || componentType == 14 || componentType == 7 || componentType == 12 ? false : italic;
                    boolean drawItalic = !CommentEditor.isWpEditor(this.host) ? false : italicAllowed;
                    int wordFontSize = (int) this.host.getWordInfo().getFontSizeAt(this.dotOffset);
                    // Outside a wp editor this is always true; inside one it requires the
                    // attribute size to equal the laid-out size at the dot.
                    boolean sameSize = !(CommentEditor.isWpEditor(this.host) && fontSize != wordFontSize);
                    italicOffset = 0;
                    Font font = this.host.getWordInfo().getFontAt(this.dotOffset, back, this.fontInfo);
                    if (font != null) {
                        FontMetrics metrics = getFontMetrics(font);
                        float ascent = metrics.getAscent() * zoom;
                        float descent = metrics.getDescent() * zoom;
                        float leading;
                        // Leading counts only for cells.
                        if (TextControl.isCellType(componentType)) {
                            leading = metrics.getLeading() * zoom;
                        } else {
                            leading = 0.0F;
                        }
                        float fontHeight = descent + ascent;
                        int textHeight = this.textHeight = (int) fontHeight;
                        float[] info = this.fontInfo;
                        // Slot 0 is scaled in place, so it is in pixels from here on.
                        info[0] *= zoom;
                        if (sameSize) {
                            // Text height plus 2: ascent 14 and descent 4 at zoom 1 give 20.
                            this.caretLength = textHeight + 2;
                            LayoutView wordView = getWordLayoutView(this.host, this.dotOffset, this.isBack);
                            int chineseAlignType = attributeStyleManager.getChineseAlignType(paragraph);
                            if (vertical) {
                                int oldY = this.caretY;
                                // At the first offset of a leaf that is not an area or paragraph
                                // start, the length and position follow the preceding text's font
                                // and the paragraph's Chinese alignment type (0, 1, 3 or other).
                                if (!atStart && wordView != null && wordView.getStartOffset(document) == this.dotOffset) {
                                    Font startFont = this.host.getWordInfo().getFontAt(this.dotOffset, true, startFontInfo);
                                    if (startFont != null) {
                                        FontMetrics startMetrics = FontCache.getMetrics(startFont);
                                        int lineHeight = (int) (startMetrics.getAscent() * zoom
                                                + startMetrics.getDescent() * zoom) + 2;
                                        this.caretLength = lineHeight;
                                        int alignOffset = chineseAlignType == 0 ? 0
                                                : chineseAlignType == 1 ? lineHeight / 2
                                                : chineseAlignType == 3 ? lineHeight
                                                : (int) (startMetrics.getAscent() * zoom);
                                        this.caretY += (int) (this.fontInfo[2] * zoom + leading - alignOffset);
                                    } else {
                                        this.caretY = this.caretY + (int) (this.fontInfo[0] + leading);
                                    }
                                } else {
                                    this.caretY = this.caretY + (int) (this.fontInfo[0] + leading);
                                }
                                int scriptType = attributeStyleManager.getScriptType(inputAttributes);
                                // Script types shrink the caret to about half. With length 20 and
                                // zoom 1, type 1 gives margin 3, y + 1 and length 12; type 2 gives
                                // margin 2, y + 8 and length 13.
                                if (scriptType == 1) {
                                    int margin = (int) (2.0F * zoom) + 1;
                                    this.caretY += margin / 2;
                                    this.caretLength = (int) (this.caretLength * 0.48F) + margin;
                                } else if (scriptType == 2) {
                                    int margin = (int) (2.0F * zoom);
                                    int length = this.caretLength;
                                    float shift = length * 0.52F;
                                    this.caretY += (int) shift;
                                    this.caretY -= margin;
                                    this.caretLength = (int) (length - shift) + margin * 2;
                                }
                                // The caret never moves above the position the layout box gave.
                                if (this.caretY <= oldY) {
                                    this.caretY = oldY;
                                }
                                // Leading whose fraction exceeds 0.2 adds one pixel; 1.5 does, 1.1
                                // does not.
                                if (leading > (int) leading + 0.2) {
                                    this.caretY++;
                                }
                            } else {
                                // Same scheme along x, with the two script types in swapped roles
                                // and a separate alignment for leaf direction 2.
                                int oldX = this.caretX;
                                if (!atStart && wordView != null && wordView.getStartOffset(document) == this.dotOffset) {
                                    Font startFont = this.host.getWordInfo().getFontAt(this.dotOffset, true, startFontInfo);
                                    if (startFont != null) {
                                        FontMetrics startMetrics = FontCache.getMetrics(startFont);
                                        this.caretLength = (int) (startMetrics.getAscent() * zoom
                                                + startMetrics.getDescent() * zoom) + 2;
                                        if (wordView.getDirection() == 2) {
                                            int alignOffset = chineseAlignType == 0 ? 0
                                                    : chineseAlignType != 1 && chineseAlignType != 4
                                                    ? chineseAlignType == 3 ? this.caretLength
                                                    : (int) (startMetrics.getAscent() * zoom) : this.caretLength / 2;
                                            this.caretX += (int) (this.fontInfo[2] * zoom + leading + alignOffset
                                                    - this.caretLength);
                                        } else {
                                            int alignOffset = chineseAlignType == 0 ? 0
                                                    : chineseAlignType == 1 ? -this.caretLength / 2
                                                    : chineseAlignType == 3 ? -this.caretLength
                                                    : -this.caretLength + (int) (startMetrics.getDescent() * zoom);
                                            this.caretX += (int) (this.fontInfo[2] * zoom + leading + alignOffset);
                                        }
                                    } else {
                                        this.caretX = this.caretX + (int) (this.fontInfo[0] + leading);
                                    }
                                } else {
                                    this.caretX = this.caretX + (int) (this.fontInfo[0] + leading);
                                }
                                int scriptType = attributeStyleManager.getScriptType(inputAttributes);
                                if (scriptType == 2) {
                                    int margin = (int) (zoom * 2.0F) + 1;
                                    this.caretX += margin / 2;
                                    this.caretLength = (int) (this.caretLength * 0.48F) + margin;
                                } else if (scriptType == 1) {
                                    int margin = (int) (zoom * 2.0F);
                                    int length = this.caretLength;
                                    float shift = length * 0.52F;
                                    this.caretX += (int) shift;
                                    this.caretX -= margin;
                                    this.caretLength = (int) (length - shift) + margin * 2;
                                }
                                if (this.caretX <= oldX) {
                                    this.caretX = oldX;
                                }
                                if (leading > (int) leading + 0.2) {
                                    this.caretX++;
                                }
                            }
                        } else {
                            int oldLength = this.caretLength;
                            // Attribute size times 7/5 with integer division, then zoom: size 12
                            // gives 84/5 = 16 at zoom 1. If the shifted position would not move
                            // forward, the old position and length are kept.
                            int scaledHeight = (int) (fontSize * 7 / 5 * zoom);
                            if (vertical) {
                                int oldY = this.caretY;
                                int newY = this.caretY = (int) (oldY
                                        + (leading + info[0] + (ascent - scaledHeight * ascent / fontHeight)));
                                this.caretLength = scaledHeight;
                                if (newY <= oldY) {
                                    this.caretY = oldY;
                                    this.caretLength = oldLength;
                                }
                            } else {
                                int oldX = this.caretX;
                                int newX = this.caretX = (int) (oldX
                                        + (leading + info[0] + (ascent - scaledHeight * ascent / fontHeight)));
                                this.caretLength = scaledHeight;
                                if (newX <= oldX) {
                                    this.caretX = oldX;
                                    this.caretLength = oldLength;
                                }
                            }
                        }
                        float[] limits = this.fontInfo;
                        // A positive slot 1 caps the length; 10 at zoom 2 caps it at 20.
                        if (limits[1] > 0.0F && this.caretLength > limits[1] * zoom) {
                            this.caretLength = (int) (limits[1] * zoom);
                        }
                    }
                    // selectionStart may have been stepped back above, so this reads the character
                    // before the selection.
                    charBuf[0] = document.getChar(selectionStart);
                    boolean requiresBidi = BidiUtils.requiresBidi(charBuf);
                    if (drawItalic && !requiresBidi) {
                        italicCaret = true;
                        // tan(0.16) is about 0.161, so a caret 20 long leans 3 pixels; the width
                        // starts from that lean.
                        this.caretWidth = italicOffset = (int) (this.caretLength * Math.tan(0.16));
                    } else {
                        italicCaret = false;
                    }
                    int currentWidth = this.caretWidth;
                    int slant = italicOffset;
                    int newWidth;
                    // Width gains 3, or becomes lean + 2 if that is larger: width 3 and lean 3
                    // give 6, which minCaretWidth may raise further.
                    if (currentWidth + 3 >= slant + 1) {
                        newWidth = currentWidth + 3;
                    } else {
                        newWidth = slant + 2;
                    }
                    this.caretWidth = newWidth;
                    int minWidth = this.minCaretWidth;
                    if (minWidth > newWidth) {
                        this.caretWidth = minWidth;
                    }
                    // The length never exceeds the view's height or width.
                    if (vertical) {
                        if (this.caretLength >= this.host.getHeight()) {
                            this.caretLength = this.host.getHeight();
                        }
                    } else if (this.caretLength >= this.host.getWidth()) {
                        this.caretLength = this.host.getWidth() - 2;
                    }
                    Rectangle bounds = TextControl.getVisibleBounds(this.host, true);
                    visibleRect = bounds;
                    // With nothing visible the arrow and clipping are skipped and the blink phase
                    // resets.
                    if (bounds == null || bounds.width == 0 && bounds.height == 0) {
                        setSmooth(false);
                        return;
                    }
                    // Cell insets are cut from the visible area only when the area is larger than
                    // them.
                    if (TextControl.isCellType(componentType)) {
                        Insets insets = this.host.getInsets();
                        Rectangle visible = visibleRect;
                        int visibleWidth = visible.width;
                        int left = insets.left;
                        int right = insets.right;
                        if (visibleWidth > left + right) {
                            int visibleHeight = visible.height;
                            int top = insets.top;
                            int bottom = insets.bottom;
                            if (visibleHeight > top + bottom) {
                                visible.x += left;
                                visible.width = visibleWidth - (left + right);
                                visible.y += top;
                                visible.height = visibleHeight - (top + bottom);
                            }
                        }
                    }
                    // In cells the caret is kept on the last visible pixel, never below 0.
                    if (TextControl.isCellType(componentType)) {
                        if (vertical) {
                            int caretRight = this.caretX + this.caretWidth;
                            Rectangle visible = visibleRect;
                            int visibleX = visible.x;
                            int visibleWidth = visible.width;
                            if (caretRight > visibleX + visibleWidth) {
                                this.caretX = visibleX + visibleWidth - 1 > 0 ? visibleX + visibleWidth - 1 : 0;
                            }
                        } else {
                            int caretBottom = this.caretY + this.caretWidth;
                            Rectangle visible = visibleRect;
                            int visibleY = visible.y;
                            int visibleHeight = visible.height;
                            if (caretBottom > visibleY + visibleHeight) {
                                this.caretY = visibleY + visibleHeight - 1 > 0 ? visibleY + visibleHeight - 1 : 0;
                            }
                        }
                    }
                    if (requiresBidi) {
                        // 双向文本时在光标处画方向箭头
                        long bidiOffset = this.dotOffset;
                        // With back bias the character before the dot decides the direction, and
                        // at the area end the last character does.
                        if (back && bidiOffset - 1L >= document.getAreaStartOffset(bidiOffset)) {
                            bidiOffset -= 1L;
                        }
                        byte bidiDirection = document.getBidiRun(bidiOffset == document.getAreaEndOffset(bidiOffset)
                                ? bidiOffset - 1L : bidiOffset).getBidiDirection(document);
                        int strokeWidth = (int) caretStroke.w();
                        if (vertical) {
                            int[] xs = arrowX;
                            int x = this.caretX;
                            // Arrow edges are a seventh of the caret length; length 21 gives 3.
                            // Direction 0 points one way from the caret and every other value the
                            // other way.
                            xs[0] = xs[1] = (bidiDirection == 0 ? strokeWidth - 1 : 0) + x;
                            xs[2] = x + (bidiDirection == 0 ? this.caretLength / 7 + this.caretWidth / 2
                                    : -this.caretLength / 7);
                            int[] ys = arrowY;
                            int y = this.caretY;
                            ys[2] = y;
                            ys[0] = y;
                            ys[1] = y + this.caretLength / 7;
                        } else {
                            int[] xs = arrowX;
                            int x = this.caretX;
                            xs[2] = x;
                            xs[0] = x;
                            int length = this.caretLength;
                            xs[1] = x + length / 7;
                            int[] ys = arrowY;
                            int y = this.caretY;
                            ys[0] = ys[1] = (bidiDirection == 0 ? strokeWidth - 1 : 0) + y;
                            ys[2] = y + (bidiDirection == 0 ? length / 7 + this.caretWidth / 2 : -length / 7);
                        }
                        (caretPath = new Path()).moveTo(arrowX[0], arrowY[0]);
                        caretPath.lineTo(arrowX[1], arrowY[1]);
                        caretPath.lineTo(arrowX[2], arrowY[2]);
                        caretPath.close();
                    }
                    // visibleRect becomes the caret box clipped to the visible area, and the caret
                    // steps 1 pixel in or back to stay inside it.
                    if (vertical) {
                        Rectangle clipped = visibleRect = SwingUtilities.computeIntersection(this.caretX, this.caretY,
                                this.caretWidth, this.caretLength, visibleRect);
                        int x = this.caretX;
                        if (italicOffset + x + 1 == clipped.x) {
                            this.caretX = x + 1;
                        }
                        if (this.caretX >= this.host.getWidth()) {
                            this.caretX--;
                        }
                    }
                } else {
                    setSmooth(false);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setDirection(byte state) {
        this.selectionState = state;
    }

    /**
     * Returns the host's visible rectangle, divided by the zoom unless zoomed is true; rect is
     * reused when given.
     */
    public Rectangle getVisibleRect(SimpleTextView textView, Rectangle rect, long offset, boolean zoomed,
                                    com.android.java.awt.geom.Point2D.Float location) {
        float zoom = textView.getZoom();
        if (rect == null) {
            rect = new Rectangle();
        }
        textView.computeVisibleRect(rect);
        if (!zoomed) {
            rect.x = (int) (rect.x / zoom);
            rect.y = (int) (rect.y / zoom);
            rect.width = (int) (rect.width / zoom);
            rect.height = (int) (rect.height / zoom);
        }
        // For component type 7 the height is cut so that the bottom stays the soft keyboard's
        // height (MainTool.getKeyboardHeight) above the parent's bottom. With parent height 1000, top 700,
        // offset 100 and height 400, the bottom would be 1100, so the height becomes 200. A
        // negative result is raised to 0.
        if (textView.getComponentType() == 7) {
            int parentHeight = ((View) textView.getParent()).getHeight();
            int top = textView.getTop();
            int bottom = rect.height + top;
            int reserved = MainTool.getKeyboardHeight();
            if (bottom > parentHeight - reserved && (rect.height = parentHeight - top - reserved) < 0) {
                rect.height = 0;
            }
        }
        return rect;
    }

    @Override
    public void dispose() {
        host = null;
        caretPoint = null;
        ETimer timer = blinkTimer;
        if (timer != null) {
            timer.stop();
        }
        blinkTimer = null;
        caretStroke = null;
        caretBounds = null;
        anchorPoint = null;
        tmpSelection = null;
        arrowX = null;
        arrowY = null;
        caretUpdater = null;
        fontInfo = null;
        startFontInfo = null;
        charBuf = null;
        visibleRect = null;
        handleRect = null;
        scratchPoint = null;
    }

    @Override
    public byte getDirection() {
        return this.selectionState;
    }

    @Override
    public Rectangle getHandleRect() {
        Rectangle rect = this.handleRect;
        int x = this.caretX;
        int length = this.caretLength;
        rect.setBounds(x - length / 2, this.caretY - length / 2, length * 2, length * 2);
        return this.handleRect;
    }

    @Override
    public void refreshCaret() {
    }

    public boolean isFocused() {
        return this.focusedFlag;
    }

    @Override
    public int getSelectionCount() {
        return this.caretLength;
    }

    @Override
    public void setControl(MouseViewInfo info) {
        if (info != null) {
            if (isReadOnly()) {
                this.host.repaint(getHandleRect());
            }
            this.dotOffset = info.startOffset;
            this.markOffset = info.endOffset;
            this.isBack = info.editable;
            this.pendingUpdate = info.visible;
            this.extraFlag = info.selected;
            this.marked = info.locked;
            setVisible(info.dirty);
            setOffsets(info.getValues());
            Point point = info.getLocation();
            if (point != null) {
                getCaretPoint().setLocation(point.x, point.y);
            } else {
                this.caretPoint = null;
            }
            com.android.java.awt.geom.Point2D.Float anchor = info.getBounds();
            if (anchor != null) {
                getAnchorPoint().setLocation(anchor.x, anchor.y);
            } else {
                this.anchorPoint = null;
            }
        }
    }

    /**
     * Answers true for every offset here; subclasses may override.
     */
    protected boolean isVertical(SimpleTextView textView, long offset) {
        return true;
    }

    @Override
    public long[] getSelectionArray() {
        long[] array = this.host.getHighlighter().getOffsets();
        if ((array == null) || (array[0] == 0L))
            return null;
        return array;
    }

    @Override
    public void hideAt(long offset) {
        setDotClamped(offset, true);
    }

    @Override
    public void showAt(long offset, boolean back) {
        showCaretAt(offset, back, true);
    }

    @Override
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    @Override
    public void moveToOffset(long offset, boolean back) {
        if ((offset == -1L) || (offset < 0L))
            return;
        if (this.dotOffset == this.markOffset) {
            if (offset == this.dotOffset) {
                return;
            }
        }
        if (ElementFactory.getAreaType(this.markOffset) != ElementFactory.getAreaType(offset)) {
            return;
        }
        this.selectionArray = null;
        setMultiSelect(back);
        long[] range = clampRange(this.markOffset, offset);
        this.tmpSelection = range;
        if (range[0] != this.markOffset) {
            markOffset(range[0]);
        }
        hideAt(this.tmpSelection[1]);
        // Direction is measured after the dot moves; when the selection collapses, the bias comes
        // from whether offset lies inside a leaf.
        boolean reversed = this.markOffset > this.dotOffset;
        if (this.markOffset == this.dotOffset) {
            LayoutView wordView = getWordLayoutView(this.host, offset, false);
            if (wordView != null && (offset != wordView.getStartOffset(this.host.getDocument()))) {
                setMultiSelect(true);
            } else {
                setMultiSelect(false);
            }
        }
        updateSelectionState(reversed, this.markOffset, this.dotOffset);
        // In state 2 no range is drawn, unless the selection is marked and a touch drag is under
        // way.
        if (this.selectionState != 2
                || isMarkedBack() && host.getMouseManager().getTouchState().isDragging())
            this.host.getHighlighter().setRange(this.pendingUpdate, this.markOffset, this.dotOffset, false, true);
        onSelectionChanged();
        if (isCaretMagicEnabled()) {
            this.host.setNeedCaretMagic(true);
            resetCaret();
        }
        if (isMagicEnabled()) {
            this.host.getInputAttrManager().refresh();
        }
        clearCaret();
    }

    public boolean isMarkedBack() {
        return this.marked;
    }

    @Override
    public void install() {
        if (TextControl.isWordType(this.host.getComponentType())) {
            if (this.host.hasFocus()) {
                setVisible(true);
            }
        } else {
            setVisible(false);
        }
        this.host.setOnFocusChangeListener(this);
    }

    @Override
    public boolean isSuspend() {
        // Returns the suspended flag that setRepaint and setEditable write.
        return this.suspended;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void setBlink(boolean blink) {
    }

    @Override
    public void setSelectable(boolean enabled) {
        // Writes the static flag shared by every caret.
        caretEnabled = enabled;
    }

    @Override
    public void selectWithFlags(long offset, boolean back, boolean marked, boolean keepMark) {
        updateSelection(offset, back, true, marked, keepMark);
    }

    @Override
    public void setSelectionAt(long offset, boolean back) {
        selectAt(offset, back);
    }

    public boolean isHandleEnabled() {
        return this.handleEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void setSelectionArray(long[] array, int mode) {
        applySelection(array, mode, false, true);
    }

    @Override
    public void setCaretMagicEnabled(boolean enabled) {
        this.caretMagicEnabled = enabled;
    }

    public boolean isCaretMagicEnabled() {
        return this.caretMagicEnabled;
    }

    @Override
    public MouseViewInfo getControl() {
        // This is a snapshot that setControl can restore. It holds wasVisible rather than visible
        // (in the dirty slot; the slots of MouseViewInfo.setState in order: dot, mark, back,
        // highlight, extra flag, marked, was visible, selection, anchor, caret point).
        MouseViewInfo info = new MouseViewInfo();
        info.setState(this.dotOffset, this.markOffset, this.isBack, this.pendingUpdate, this.extraFlag, this.marked,
                this.wasVisible, this.selectionArray, this.anchorPoint, this.caretPoint);
        return info;
    }

    @Override
    public com.android.java.awt.geom.Point2D.Float getAnchorPoint() {
        if (this.anchorPoint == null) {
            this.anchorPoint = new com.android.java.awt.geom.Point2D.Float();
        }
        return this.anchorPoint;
    }

    protected boolean isMagicEnabled() {
        return this.magicEnabled;
    }

    @Override
    public void applySelection(long[] array, int mode, boolean show, boolean back) {
        int length = array.length;
        long dot = this.dotOffset;
        this.selectionArray = array;
        this.pendingUpdate = false;
        if (mode == 0) {
            markOffset(array[0]);
            hideAt(array[length - 1]);
        } else if (mode == 1) {
            markOffset(array[1]);
            hideAt(array[length - 2]);
        } else if (mode == 2) {
            markOffset(array[length - 2]);
            hideAt(array[1]);
        } else if (mode == 3) {
            markOffset(array[length - 1]);
            hideAt(array[0]);
        } else if (mode == 4) {
            hideAt(array[0]);
        }
        setMultiSelect(back);
        if (show) {
            showAt(dot, back);
        }
    }

    @Override
    public void selectSpan(long mark, long dot, boolean back) {
        refresh();
        this.selectionArray = null;
        setDirection((byte) 2);
        this.host.getHighlighter().clearRanges();
        this.markOffset = mark;
        this.dotOffset = dot;
        setMultiSelect(back);
        if (this.markOffset != this.dotOffset) {
            this.host.getHighlighter().setRange(true, this.markOffset, this.dotOffset, false, true);
        }
        resetCaret();
    }

    /**
     * Draws the caret after canDrawCaret. Vertical mode draws a filled bar or a line leaning by
     * the italic offset, plus the handle while blinkPaused and useHandle hold; the other mode
     * draws a line along x. The canvas is restored even when drawing throws.
     */
    protected void drawCaret(Canvas canvas) {
        if (!canDrawCaret()) {
            return;
        }
        if (drawEnabled && isVisible() && canvas != null) {
            canvas.save();
            try {
                Document2 document = this.host.getDocument();
                boolean vertical = isVertical(this.host, this.dotOffset);
                this.caretPaint.setColor(getCaretColor());
                // The colour -1 phase also pins anchorPoint to the caret, so later layout lookups
                // start from there.
                if (!this.selecting) {
                    this.caretPaint.setColor(-1);
                }
                if (!this.selecting) {
                    this.anchorPoint.setLocation(this.caretX, this.caretY);
                }
                long selectionStart = this.host.getSelectionStart();
                long areaStart = document.getAreaStartOffset(selectionStart);
                long paraStart = document.getParagraph(selectionStart).getStartOffset(document);
                long charOffset = selectionStart != areaStart && selectionStart != paraStart
                        ? selectionStart - 1L : selectionStart;
                this.charBuf[0] = document.getChar(charOffset);
                // The arrow is filled only when the character before the selection needs bidi
                // handling, matching the test that built caretPath.
                if (BidiUtils.requiresBidi(this.charBuf)) {
                    this.caretPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(this.caretPath, this.caretPaint);
                }
                this.caretPaint.setStrokeWidth(this.italicCaret ? 2.0F : 1.5F);
                if (vertical) {
                    Rectangle clip = SwingUtilities.computeIntersection(this.caretX, this.caretY, this.caretWidth,
                            this.caretLength, this.visibleRect);
                    this.visibleRect = clip;
                    int x = clip.x;
                    int y = clip.y;
                    // The clip extends 1 to 2 pixels past the caret so that the stroke edges are
                    // not cut.
                    canvas.clipRect(x - 1, y, x + clip.width + 2, clip.height + y);
                    if (this.minCaretWidth > 2) {
                        this.caretPaint.setStyle(Paint.Style.FILL);
                        int left = this.caretX;
                        int slant = this.italicOffset;
                        int top = this.caretY;
                        canvas.drawRect(left + slant, top, left + slant + this.minCaretWidth, top + this.caretLength,
                                this.caretPaint);
                    } else {
                        int left = this.caretX;
                        if (left <= 0) {
                            left = 1;
                        }
                        this.caretPaint.setStyle(Paint.Style.STROKE);
                        float slantX = this.italicOffset + left;
                        int top = this.caretY;
                        canvas.drawLine(slantX, top, left, top + this.caretLength, this.caretPaint);
                    }
                    if (this.blinkPaused && this.useHandle) {
                        drawHandle(canvas, false);
                    }
                } else {
                    Rectangle clip = SwingUtilities.computeIntersection(this.caretX, this.caretY, this.caretLength,
                            this.caretWidth, this.visibleRect);
                    this.visibleRect = clip;
                    int x = clip.x;
                    int y = clip.y;
                    canvas.clipRect(x, y - 1, clip.width + x, y + clip.height + 2);
                    this.caretPaint.setStyle(Paint.Style.STROKE);
                    int left = this.caretX;
                    int top = this.caretY;
                    canvas.drawLine(left, top, left + this.caretLength, top + this.italicOffset, this.caretPaint);
                }
                // Inverting the flag here makes the next draw use the other colour.
                setSmooth(!this.selecting);
            } catch (Exception e) {
            } finally {
                canvas.restore();
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        boolean focused = isFocused();
        if (hasFocus) {
            if ((focused) && (this.selecting)) {
                this.host.repaint2(this.caretX, this.caretY, this.caretWidth, this.caretLength);
            }
            setVisible(true);
            if (this.host.isNeedShowNullParaList()) {
                this.host.setShowNullParaList(true);
            }
        } else {
            if (!focused) {
                if ((this.selecting) && (this.host.getUI().getView() != null)) {
                    this.host.repaint(this.caretX - this.caretLength / 2, this.caretY - this.caretLength / 2,
                            this.caretLength * 2, this.caretLength * 2);
                }
                boolean shown = this.visible;
                setVisible(false);
                this.wasVisible = shown;
                if (!this.host.isActive()) {
                    this.host.invalidate();
                }
            }
            if (this.host.isNeedShowNullParaList()) {
                this.host.setShowNullParaList(false);
            }
        }
    }

    @Override
    public void expandTo(long offset, boolean back) {
        moveToOffset(offset, back);
        scrollToCaret();
    }

    @Override
    public void collapseTo(long offset, boolean back) {
        updateSelection(offset, back, false, false, false);
    }

    @Override
    public boolean isSelectionEmpty() {
        // Returns the static caretEnabled flag.
        return caretEnabled;
    }

    @Override
    public void removeAt(long offset) {
        setDotClamped(offset, false);
    }

    public void drawHandle(Canvas canvas, boolean hidden) {
        // Draws a 4-pixel bar over the caret and the handle drawable below it, handleOffset
        // further down; hidden draws nothing.
        if (!hidden) {
            this.handlePaint.setColor(getCaretColor());
            this.handlePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(this.caretX - 2, this.caretY, this.caretX + 2, this.caretY + this.caretLength,
                    this.handlePaint);
            int left = this.caretX - this.handleDrawable.getIntrinsicWidth() / 2;
            int top = this.caretY + this.caretLength + this.handleOffset;
            this.handleDrawable.setBounds(left, this.minCaretWidth / 2 + top,
                    this.handleDrawable.getIntrinsicWidth() + left, top + this.handleDrawable.getIntrinsicHeight());
            this.handleDrawable.draw(canvas);
        }
    }

    @Override
    public long[] getSelectedOffsets() {
        long[] offsets = null;
        if ((this.selectionArray == null) && (this.dotOffset != this.markOffset)) {
            if (this.host.isMultiSelectMode()) {
                offsets = new long[2];
                offsets[0] = Math.min(this.dotOffset, this.markOffset);
                offsets[1] = Math.max(this.dotOffset, this.markOffset);
            } else {
                long[] highlights = getSelectionArray();
                if (highlights != null) {
                    offsets = new long[2];
                    int count = (int) highlights[0];
                    offsets[0] = highlights[2];
                    offsets[1] = highlights[((count + 1) * 2 - 1)];
                }
            }
        } else {
            offsets = this.selectionArray;
        }
        return offsets;
    }

    @Override
    public void reset() {
        this.host.getHighlighter().clearAll();
    }

    @Override
    public boolean isCaretBlinkEnabled() {
        return this.caretBlinkEnabled;
    }

    @Override
    public void refresh() {
        this.selectionArray = null;
        this.host.getHighlighter().clearAll();
    }

    @Override
    public void setVisible(boolean visible) {
        if (MainApp.getInstance().isSignView()) {
            visible = false;
        }
        if (this.visible == visible) {
            this.wasVisible = this.visible;
            return;
        }
        setCaretVisibleFlag(visible);
        this.visible = visible;
        if (this.blinkTimer != null) {
            if (this.visible) {
                if (this.blinkTimer.isRunning())
                    this.blinkTimer.restart();
                else {
                    this.blinkTimer.start();
                }
                updateCaretBounds();
                if (TextControl.isWordType(this.host.getComponentType())) {
                    this.host.postInvalidate();
                } else {
                    ViewGroup parent = (ViewGroup) this.host.getParent();
                    if (parent != null) {
                        parent.postInvalidate();
                    }
                }
            } else {
                if ((this.selecting) && (this.host.getUI().getView() != null)) {
                    this.host.repaint(this.caretX, this.caretY, this.caretWidth, this.caretLength);
                }
                setSmooth(false);
                this.caretX = 0;
                this.caretY = 0;
                this.caretWidth = 1;
                this.caretLength = 1;
                this.blinkTimer.stop();
            }
        }
        this.wasVisible = this.visible;
    }

    @Override
    public void setSelectionArrayFlags(long[] array, int mode) {
        applySelection(array, mode, true, true);
    }

    public void scrollToCaret() {
        // Scrolls to the current dot with its bias.
        showAt(this.dotOffset, this.isBack);
    }

    @Override
    public String toString() {
        String str = super.toString();
        str = "dot=" + this.dotOffset + "\n" + "mark=" + this.markOffset + "\n" + "isBack=" + this.isBack
                + "\n" + str;
        return str;
    }

    @Override
    public void setForceHorizontal(boolean forceHorizontal) {
        this.forceHorizontal = forceHorizontal;
    }

    public void updateCaretScroll(boolean show, boolean scroll) {
        // Like scrollToCaret, but the caller decides whether to scroll; false does nothing.
        if (show) {
            showCaretAt(this.dotOffset, this.isBack, scroll);
        }
    }

    @Override
    public void uninstall() {
        setVisible(false);
        this.host.setOnFocusChangeListener(null);
    }

    @Override
    public void addOffset(long offset) {
        Document2 document = this.host.getDocument();
        LayoutView wordView = getWordLayoutView(this.host, offset, false);
        boolean back = false;
        if ((wordView != null) && (offset != wordView.getStartOffset(document))) {
            back = true;
        }
        updateSelection(offset, back, false, false, false);
    }

    @Override
    public int getCaretX() {
        return this.caretX;
    }

    protected void setForceRedraw(boolean forceRedraw) {
        this.forceRedraw = forceRedraw;
    }

    @Override
    public boolean isForceHorizontal() {
        return this.forceHorizontal;
    }

    @Override
    public long getAnchorOffset() {
        return this.markOffset;
    }

    public void setDotAndMark(long dot, long mark, boolean back) {
        // Sets the offsets directly, with no clamping, highlights or events; prevDotOffset is set
        // to the same dot.
        this.dotOffset = dot;
        this.prevDotOffset = dot;
        this.markOffset = mark;
        this.isBack = back;
    }

    @Override
    public void selectAt(long offset, boolean back) {
        updateSelection(offset, back, true, false, false);
    }

    @Override
    public void setBlinkRate(int rate) {
        this.blinkInterval = rate;
        if (rate != 0) {
            if (this.blinkTimer == null) {
                this.blinkTimer = new ETimer(rate, this, "STCaretTimer");
            }
            this.blinkTimer.setDelay(rate);
        } else {
            ETimer timer = this.blinkTimer;
            if (timer != null) {
                timer.stop();
                this.blinkTimer.removeListener(this);
                this.blinkTimer = null;
            }
        }
    }

    @Override
    public long getDotOffset() {
        return this.dotOffset;
    }

    public void setHandleFlag(boolean suppressScroll) {
        // True makes showCaretAt skip the actual scroll.
        this.suppressScroll = suppressScroll;
    }

    @Override
    public void setShowCaret(boolean show) {
        MainApp.getInstance().isSignView();
    }

    /** The caret is painted only while this is set (paintCaret and the caret refresh test it). */
    @Override
    public void setVisibleFlag(boolean visible) {
        this.drawEnabled = visible;
    }

    /** The caret's bounds in the view. */
    @Override
    public Rectangle getBounds() {
        return caretBounds;
    }

    @Override
    public void setHidden(boolean hidden) {
        // Inverse of setVisible.
        setVisible(!hidden);
    }

    /** Drops the selection: the mark joins the dot and no ranges are kept. */
    @Override
    public void resetSelection() {
        this.selectionArray = null;
        this.markOffset = this.dotOffset;
    }

    /**
     * Caret moves made while not editable are internal (KeyActionHandler selects the removed
     * offset between setEditable(false) and setEditable(true)): they are made suspended.
     */
    @Override
    public void setEditable(boolean editable) {
        this.suspended = !editable;
    }

    /** A selection is being dragged out. */
    @Override
    public boolean isDragging2() {
        return this.selecting;
    }

    /** The mark lies after the dot (a selection made backwards). */
    @Override
    public boolean isReversed() {
        return this.markOffset > this.dotOffset;
    }

    /** Whether the caret is drawn (the insert-mode flag that setInsertMode sets). */
    @Override
    public boolean isCaretShown() {
        return this.showCaret;
    }

    @Override
    public boolean isAutoScroll() {
        return this.autoScroll;
    }

    @Override
    public void setOffsets(long[] array) {
        if (array != null) {
            this.selectionArray = new long[array.length];
            System.arraycopy(array, 0, this.selectionArray, 0, array.length);
        } else {
            this.selectionArray = null;
        }
    }
}
