/*
 * Edits the current slide of a presentation. It keeps the slide's zoom, view location and layout
 * in step with the viewport, paints the slide background, watermark and selection outlines, turns
 * mouse wheel input into scrolling or Ctrl+wheel zooming, and handles drag and drop of text,
 * pictures, audio and video onto slide objects. The view location is one live point that
 * getViewLocation rebuilds on demand from recalcLocation, preLocation and scaledViewLocation, and
 * the `changed` flag tells getCurrentObjects to reload the slide's objects. The constructor
 * registers the view as a model, object and state listener, and dispose removes all three. During
 * a drag, onDrag records the target, processLocation tracks the object and caret offset under the
 * pointer, processDrop adjusts the selection, an insert method places the content, and
 * processDragEnd merges the undo entries and restores the selection.
 */
package emo.pg.view;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.java.awt.AlphaComposite;
import com.android.java.awt.Color;
import com.android.java.awt.Composite;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.Dimension;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.TexturePaint;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;

import emo.commonkit.ShapeHelper;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.image.ImageRenderer;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.ViewChange;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ObjectHitTester;
import emo.graphics.PointerTarget;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.SolidObjectUndoKit;
import emo.graphics.objects.SolidObject;
import emo.interfaces.pg.event.ModelEvent;
import emo.interfaces.ss.PivotCellProvider;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.main.drag.DragHelper;
import emo.main.drag.DragListener;
import emo.main.drag.DragType;
import emo.pg.model.ImageRef;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.control.WPCaretHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.pg.comment.CommentManager;
import emo.interfacekit.table.TableUtils;
import emo.ebeans.Theme;
import emo.ss.ctrl.SheetView;
import doc.model.api.Document2;
import app.editor.EditHandler;
import app.editor.ShapeObject;
import app.slide.strings.PlaceholderStrings;

import java.io.File;
import java.util.Objects;

public class SlideEditView extends SlideView {
    /**
     * Static, so painting in every instance's onDraw is serialized on this one lock.
     */
    public static final Object drawLock = new Object();

    /**
     * Last viewport size passed to updateViewSize. updateSlideLayout compares it with the viewport
     * the slide cached, to decide whether a relayout is needed.
     */
    protected int viewWidth;
    protected int viewHeight;

    /**
     * First theme font family. The constructor builds `font` at size 1000 / pixelScale, so
     * paintBackground can divide its string width by 1000 and multiply by pixelScale to get the
     * width at size 1.
     */
    String fontName2;
    Font font;
    Presentation presentation;
    /**
     * Shared Dimension. getAllSlideSize and getPreferredSize overwrite it and return this same
     * instance, so a caller holding an earlier result sees it change.
     */
    private Dimension slideSize;
    /**
     * -1 means not yet measured. The first debug paint fills it from the app's view size, and the
     * height also includes the bar height.
     */
    private int debugWidth;
    private int debugHeight;
    /**
     * Only ever OR-ed to true by size or zoom changes in this class; setAdjustSlides is the only
     * way to set it back.
     */
    private boolean adjustSlides;
    /** Ctrl is held (a wheel turn then zooms instead of scrolling). */
    private boolean ctrlDown;
    /**
     * One-shot override for the view location. getViewLocation applies it and clears it, but only
     * on a call where recalcLocation is not set.
     */
    private PointF scaledViewLocation;
    /**
     * Set by processDrop from the drag intent's "pid" extra. When true, processDragEnd merges the
     * last two undo entries and posts them as one edit.
     */
    public boolean dragInApp;
    /**
     * Stays null until the desktop scroll interface's setCallback runs, so the two notify methods
     * do nothing before then.
     */
    private IYozoApplication.AppScrollCallback scrollCallback;
    /**
     * Non-null only when SystemConfig.DESK is set; getSlideScrollInterface returns null in other
     * configurations.
     */
    private IYozoApplication.AppScrollInterface slideScrollInterface;
    /**
     * (-1, -1) marks it as unset. When set, a forced location recalculation restores this point
     * instead of the viewArea bounds origin.
     */
    private Point2D preLocation;
    private long selectStart, selectEnd;// selection range restored when the drag ends

    /**
     * Whether the view location was shifted to keep the editor visible
     */
    private boolean editorBoundsPending;

    static {
        new Point2D.Double(0.0, 0.0);
        new Point2D.Double(0.0, 0.0);
    }

    public SlideEditView(Context context,
                         GraphicsMediator mediator) {
        // Delegates to the full constructor with foreground set to true.
        this(context, mediator, true);
    }

    public SlideEditView(Context context,
                         GraphicsMediator mediator, boolean foreground) {
        super(context, mediator, foreground);
        fontName2 = Theme.fontFamilies[0];
        font = FontCache.getFontBySize(fontName2, 0, (int) (1000.0F / Units.pixelScale));
        this.slideSize = new Dimension();
        this.debugWidth = -1;
        this.debugHeight = -1;
        // The scroll offset is the negated view location, because the location is where the
        // slide's origin sits relative to the viewport. A location x of -300 reports offset 300,
        // and scrollTo(300, 0) sets the location to (-300, 0) and repaints.
        slideScrollInterface = SystemConfig.DESK ? new IYozoApplication.AppScrollInterface() {
            @Override
            public int getScrollOffset(boolean horizontal) {
                Point2D mLocation = getViewLocation();
                return -(int) Math.round(horizontal ? mLocation.getX() : mLocation.getY());
            }

            @Override
            public int getScrollRange(boolean horizontal) {
                // The scroll range is the size of the viewArea bounds, and the thumb extent is
                // this view's own size.
                return horizontal ? getSvWidth() : getSvHeight();
            }

            @Override
            public int getThumbExtent(boolean horizontal) {
                return horizontal ? getWidth() : getHeight();
            }

            @Override
            public void scrollTo(int x, int y) {
                Point2D location = getViewLocation();
                location.setLocation(-x, -y);
                postInvalidate();
            }

            @Override
            public void setCallback(IYozoApplication.AppScrollCallback callback) {
                // A null callback throws NullPointerException. A valid callback is stored and told
                // right away that both axes' parameters changed.
                Objects.requireNonNull(callback, "不提供这个参数我很难办的。");
                scrollCallback = callback;
                scrollCallback.onAppScrollParamChanged(this, true, true);
            }
        } : null;
        preLocation = new Point2D.Float(-1.0F, -1.0F);
        // The model has to be set before the viewArea setup and registerListeners below, because
        // both read from it.
        presentation = (Presentation) mediator.getModel();
        viewArea.setPresentation(presentation);
        viewArea.setPageSize(presentation.getSlideScreenSize());
        // Height over width of the slide screen size. For example, 960x540 gives 0.5625.
        double ratio = presentation.getSlideScreenSize().getHeight() / presentation.getSlideScreenSize().getWidth();
        viewArea.setAspectRatio(ratio);
        registerListeners();
        // In fit mode the viewArea works out the zoom itself. Otherwise the stored percentage is
        // applied as a factor, so 150 becomes 1.5.
        if (presentation.isSlideFit()) {
            viewArea.setScaleEnabled(presentation.isSlideFit());
        } else {
            viewArea.setZoom(((double) presentation.getSlideZoom()) / 100);
        }
        // All drag events on this view go to the inner SlideDragListener.
        setOnDragListener(new SlideDragListener());
    }

    /**
     * 游标是否在可视范围内，在则返回0，不在则返回滚动的y值
     *
     * @param sh View高度
     * @return 滚动的y值
     */
    private int getCaretScrollOffset(int sh) {
        // Only an EWord editor is checked; for any other editor the result is 0. The height used
        // is the visible height from getGlobalVisibleRect.
        View editor = getEditor();
        if (editor instanceof EWord) {
            EWord word = (EWord) editor;
            Rect rect = ((WPCaretHandler) word.getCaret()).getLayoutRect();
            Rect sr = new Rect();
            this.getGlobalVisibleRect(sr);
            double offY = 0;
            // Caret bottom below the visible area: for a visible height of 800, an editor y of 600
            // and a caret bottom of 300, offY is 900, so the result is 100 plus the normal view's
            // current scrollY. A caret top above 0 gives a negative offset in the same way.
            offY = word.getY() + rect.bottom;
            if (offY > sr.bottom - sr.top) {
                int offsetY = (int) (offY - (sr.bottom - sr.top));
                return offsetY + presentation.getPresentationView().getNormalView().getScroll().getScrollY();
            } else {
                offY = word.getY() + rect.top;
                if (offY < 0) {
                    int offsetY = (int) offY;
                    return offsetY + presentation.getPresentationView().getNormalView().getScroll().getScrollY();
                }
            }
        }
        return 0;
    }

    /**
     * 根据最小的字体，使最小的字体铺满矩形
     */
    private int fitFontSize(Rectangle rect, String text) {
        Log.i("rect", "" + rect.getWidth());
        //先计算字体大小的最小边界值
        Font min = FontCache.getFontBySize("宋体", 0, 12.0F);
        FontMetrics minFont = FontCache.getMetrics(min);

        //计算最小字体在此页面可容纳的宽度
        int width = (int) (rect.getWidth() * 12.0 / minFont.stringWidth(text));//12是字号
        return width;
    }

    /**
     * Relayouts only when the zoom or viewport differs from what the slide cached through
     * setTempScale and setTempViewSize, so repeated calls with the same state only invalidate.
     * Setting `changed` makes getCurrentObjects reload.
     */
    private void updateSlideLayout() {
        BasicSlide slide = getCurrentSlide();
        if (slide != null && (viewArea.getZoom() != slide.getTempScale() || viewWidth != slide.getViewportW()
                || viewHeight != slide.getViewportH())) {
            changed = true;
            slideSize = getSingleSlideSize();
            setViewBounds(getBounds().x, getBounds().y, slideSize.width, slideSize.height);
            slide.setTempViewSize(slideSize.width, slideSize.height, viewWidth, viewHeight);
            slide.setTempScale(viewArea.getZoom());
            resetEditorBounds();
        }
        invalidate();
    }

    private void resetSlideLayout() {
        // Unlike updateSlideLayout, it relayouts with no comparison and no null check on the
        // slide, and it does not call setViewBounds. Callers need a current slide to exist.
        BasicSlide slide = getCurrentSlide();
        changed = true;
        slideSize = getSingleSlideSize();
        slide.setTempViewSize(slideSize.width, slideSize.height, viewWidth, viewHeight);
        slide.setTempScale(viewArea.getZoom());
        resetEditorBounds();
        invalidate();
    }

    protected void registerListeners() {
        // The same three listeners are removed in dispose. viewChange is created only once and is
        // attached to the text editor of the presentation's auxiliary sheet.
        presentation.addObjectChangeListener(this);
        presentation.addStateChangeListener(this);
        presentation.addModelListener(this);
        if (viewChange == null) {
            viewChange = new ViewChange(this);
        }
        TextControl.getInstance().getTextEditor(presentation.getAuxSheet(), 10).addViewChangeListener(viewChange);
    }

    public void notifyScrollOffsetChanged() {
        // Reports only an offset change. notifyScrollParamChanged reports a change of range or
        // extent instead.
        if (null != this.scrollCallback) {
            this.scrollCallback.onAppScrollOffsetChanged(slideScrollInterface, true, true);
        }
    }

    public void notifyScrollParamChanged() {
        if (null != this.scrollCallback) {
            this.scrollCallback.onAppScrollParamChanged(slideScrollInterface, true, true);
        }
    }

    /**
     * Centers a string horizontally and vertically in a bounding rect
     *
     * @param string - the string to draw
     * @param font   - the font the string will be drawn in
     * @param rect   - the bounding rect
     */
    public void drawCenteredText(Graphics2D g2, String string, Font font,
                                 Rectangle rect) {
        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics(font);
        int asc = fm.getAscent();
        int hite = fm.getHeight();
        int wide = fm.stringWidth(string);

        int lx, ly;
        // Centers the line box: `(rect.height - hite) / 2` is the gap above the box, and adding
        // the ascent moves from the box top to the baseline. For rect y 0 and height 100, font
        // height 20 and ascent 16, the text is drawn at y 57.
        lx = rect.x + (rect.width - wide) / 2;
        ly = rect.y + (rect.height - hite) / 2 + asc + 1;
        g2.drawString(string, lx, ly);
    }

    /**
     * Draws a string rotated by -45 degrees around the center of a bounding rect
     *
     * @param string - the string to draw
     * @param font   - the font the string will be drawn in
     * @param rect   - the bounding rect
     */
    public void drawRotatedText(Graphics2D g2, String string, Font font,
                                Rectangle rect) {

        // The transform is saved first and restored at the end, so the rotation does not leak into
        // later painting.
        AffineTransform af = g2.getTransform();

        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics(font);
        int asc = fm.getAscent();
        int hite = fm.getHeight();
        int wide = fm.stringWidth(string);
        // Rotating around the rectangle's center keeps the same centering math valid, so the text
        // stays centered but runs diagonally upward.
        g2.rotate(-Math.PI / 4, rect.getCenterX(), rect.getCenterY());
        int lx, ly;
        lx = rect.x + (rect.width - wide) / 2;
        ly = rect.y + (rect.height - hite) / 2 + asc + 1;
        g2.drawString(string, lx, ly);

        g2.setTransform(af);
    }

    public Bitmap captureBitmap(int width, int height) {
        int scrollx = getScrollX();
        int scrolly = getScrollY();
        // -1 for either size means the application's view size is used.
        if (width == -1) {
            width = MainApp.getInstance().getViewWidth();
        }
        if (height == -1) {
            height = MainApp.getInstance().getViewHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Utils.setNightModeCanvas(getContext(), c,0);
        c.drawColor(getResources().getColor(
                R.color.yozo_ui_pg_slide_background_n));
        // Shifts the canvas by the scroll offset so the visible part lands at the bitmap origin,
        // then clips to that window. If painting is suspended, onDraw returns early and the bitmap
        // holds only the background color.
        c.translate(-1 * scrollx, -1 * scrolly);
        c.clipRect(scrollx, scrolly, width + scrollx, height + scrolly);
        onDraw(c);
        return bitmap;
    }

    public void drawSelectionFrame(Graphics2D g2) {
        Stroke stroke = g2.getStroke();
        // Dashed stroke 3 units wide, with 7 units drawn and 2 skipped. Outlines are drawn only
        // when the mediator has a pointer listener and reports resize rubbers. The stroke is
        // restored afterwards but the color is not.
        BasicStroke dashStroke = new BasicStroke(3.0f, 0, 0, 2.0f, new float[]{7.0f, 2.0f}, 4.0f);
        g2.setStroke(dashStroke);
        int color = MainTool.getContext().getResources().getColor(R.color.yozo_ui_object_select_line_color);
        g2.setColor(new Color(color));

        if (((GraphicsMediator) mediator).getMouseListener() != null) {
            //画多边形框
            Shape[] shapes = ((GraphicsMediator) mediator).getView().getResizeRubbers();
            if (shapes != null) {
                for (Shape shape : shapes) {
                    g2.draw(shape);
                }
            }
        }
        g2.setStroke(stroke);
    }

    public void drawResizeHandles(Graphics2D g2) {
        Stroke stroke = g2.getStroke();
        // Draws the same resize rubber outlines as drawSelectionFrame. paintAllObject calls this
        // one for handle indices 0 to 7 and drawSelectionFrame for 13 to 15.
        BasicStroke dashStroke = new BasicStroke(3.0f, 0, 0, 2.0f, new float[]{7.0f, 2.0f}, 4.0f);
        g2.setStroke(dashStroke);
        int color = MainTool.getContext().getResources().getColor(R.color.yozo_ui_object_select_line_color);
        g2.setColor(new Color(color));
        if (((GraphicsMediator) mediator).getMouseListener() != null) {
            //画多边形框
            Shape[] shapes = ((GraphicsMediator) mediator).getView().getResizeRubbers();
            if (shapes != null) {
                for (Shape shape : shapes) {
                    g2.draw(shape);
                }
            }
        }
        g2.setStroke(stroke);
    }

    public void relayoutEditor() {
        // Acts only during a pending resize with an open editor, and only when the caret lies
        // outside the visible area. Then it lays out the page shifted by that offset and rebuilds
        // the slide layout.
        if (pendingResize && getEditor() != null) {
            int sy = getCaretScrollOffset(viewArea.getViewHeight());
            if (0 != sy) {
                setRecalcLocation(true);
                viewArea.layoutPage(sy);
                resetSlideLayout();
            }
        }
    }

    public void selectEditorRange(){
        // Re-applies the selection range recorded by the drag listener in processDrop.
        SimpleTextView word = getEWord();
        if(word!=null){
            word.select(selectStart,selectEnd);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // Ctrl key presses and releases are consumed here and never reach super. ctrlDown
            // switches the mouse wheel from scrolling to zooming.
            if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                ctrlDown = true;
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                ctrlDown = false;
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean dispatchWordCaret() {
        return true;
    }

    @Override
    public void dispose() {
        // Listeners are removed before presentation is cleared. After dispose, updateViewSize
        // returns early, but most other methods dereference presentation without checking.
        presentation.removeModelListener(this);
        presentation.removeObjectChangeListener(this);
        presentation.removeStateChangeListener(this);
        presentation = null;
        if (viewChange != null) {
            viewChange.dispose();
            viewChange = null;
        }
        super.dispose();
    }

    @Override
    public Dimension getAllSlideSize() {
        BasicSlide slide = getCurrentSlide();
        if (slide != null) {
            // Height of all slides stacked: a 540-high slide in a 10-slide presentation gives
            // 5400.
            slideSize.setSize(slide.getWidth(), slide.getHeight() * presentation.getSlideCount());
        } else {
            slideSize.setSize(0, 0);
        }
        return slideSize;
    }

    @Override
    public double getAutoFitScale() {
        // Returns 1.0 when there is no viewArea. Otherwise the zoom is computed from the current
        // view size and the preview state.
        return viewArea != null ? viewArea.computeZoom(false, viewArea.getViewWidth(), viewArea.getViewHeight(), isPreview()) : 1.0D;
    }

    @Override
    protected Point getBaseLocation() {
        if (viewArea != null && viewArea.getBounds() != null) {
            // Fills and returns the same reused buffer on every call, so callers must not keep the
            // result across calls.
            baseLocationBuffer.setLocation(viewArea.getBounds().x, viewArea.getBounds().y);
        } else {
            baseLocationBuffer.setLocation(super.getViewLocation());
        }
        return baseLocationBuffer;
    }

    @Override
    public ShapeObject[] getCurrentObjects() {
        // The object array is cached and reloaded only after `changed` is set by layout or model
        // events. With no current slide the cache becomes null.
        if (changed) {
            BasicSlide slide = presentation.getCurrentSlide();
            if (slide != null){
                currentObjects = slide.getObjects();
            }else {
                currentObjects = null;
            }
            changed = false;
        }
        return currentObjects;
    }

    public BasicSlide getCurrentSlide() {
        return presentation != null ? presentation.getCurrentSlide() : null;
    }

    public int getCurrentSlideHeight() {
        BasicSlide slide = getCurrentSlide();
        // Falls back to the view height when there is no current slide.
        return slide != null ? slide.getHeight() : viewArea.getViewHeight();
    }

    public String getName() {
        return ".P00";
    }

    @Override
    public Dimension getPreferredSize() {
        // Before a viewArea exists, a third of the screen is used: 1920x1080 gives 633x356 after
        // truncation.
        if (viewArea != null) {
            BasicSlide slide = getCurrentSlide();
            if (slide == null) {
                slideSize.setSize(0, 0);
            } else {
                slideSize.setSize(slide.getWidth(), slide.getHeight());
            }
        } else {
            Dimension size = presentation.getScreenSize();
            slideSize.setSize((int) (size.width * 0.33), (int) (size.height * 0.33));
        }
        return this.slideSize;
    }

    public Presentation getPresent() {
        return presentation;
    }

    @Override
    public Point getSlideLocation() {
        BasicSlide slide = getCurrentSlide();
        int slideIndex = this.presentation.getCurrentSlideIndex();

        // Converts to whole-canvas coordinates: x is negated, and y counts the slides above the
        // current one. At index 2, a slide height of 540 and a viewArea location y of 100, the
        // result y is 980.
        Point p = this.viewArea.getLocation();
        p.x = -p.x;
        //注意getSlideLocation返回的是相对于全部画布的坐标，和getViewLocation（）不同！
        if (slide != null) {
            p.y = (slideIndex * slide.getHeight() - p.y);
        }
        return p;
    }

    public IYozoApplication.AppScrollInterface getSlideScrollInterface() {
        return this.slideScrollInterface;
    }

    public double getSvHScale() {
        // Width zoom divided by the width-to-height scale, the same zoomY derivation used by
        // resetEditorBounds and hitTestObject.
        return getViewScale() / getWHScale();
    }

    public int getSvHeight() {
        return viewArea.getBounds().height;
    }

    public double getSvWScale() {
        return getViewScale();
    }

    public int getSvWidth() {
        return viewArea.getBounds().width;
    }

    public int getSvX() {
        return viewArea.getLocation().x;
    }

    public int getSvY() {
        return viewArea.getLocation().y;
    }

    @Override
    public int getTopAllSlideHeight() {
        BasicSlide slide = getCurrentSlide();
        // Total height of the slides above the current one: index 3 with 540-high slides gives
        // 1620.
        return (slide != null ? slide.getHeight() : viewArea.getViewHeight()) * this.presentation.getCurrentSlideIndex();
    }

    @Override
    public Point2D getViewLocation() {
        if (viewArea != null && viewArea.getBounds() != null) {
            // A forced recalculation restores preLocation if it is set. Otherwise it uses the
            // viewArea bounds origin, and because slideSize was just reset to 0x0 nothing is
            // added. The old point is saved, truncated to ints, in lastViewPoint so refreshLayout
            // can tell whether the location moved.
            if (recalcLocation) {
                int oldX = (int) viewPoint.getX();
                int oldY = (int) viewPoint.getY();
                if (preLocation != null && preLocation.getX() != -1.0 && preLocation.getY() != -1.0) {
                    viewPoint.setLocation(preLocation.getX(), preLocation.getY());
                } else {
                    slideSize = new Dimension(0,0);
                    viewPoint.setLocation(viewArea.getBounds().x + slideSize.width, viewArea.getBounds().y + slideSize.height);
                }
                recalcLocation = false;
                if (lastViewPoint == null) {
                    lastViewPoint = new Point();
                }
                lastViewPoint.setLocation(oldX, oldY);
            } else if (scaledViewLocation != null) {
                if (lastViewPoint == null) {
                    lastViewPoint = new Point();
                }
                lastViewPoint.setLocation(viewPoint);
                viewPoint.setLocation(scaledViewLocation.x, scaledViewLocation.y);
                scaledViewLocation = null;
            }
            // Returns the live viewPoint itself, so scrollTo and resetEditorBounds move the view
            // by changing it directly.
            return viewPoint;
        }
        return super.getViewLocation();
    }

    @Override
    public double getViewScale() {
        return viewArea.getZoom();
    }

    @Override
    protected int getViewType() {
        return 4;
    }

    @Override
    public boolean refreshLayout() {
        // Forcing recalculation before getViewLocation leaves the previous location in
        // lastViewPoint. The result is true when the slide size was applied or the location moved,
        // and false only when the size matched and the point is unchanged. Repaints are skipped
        // while SlideEditor is busy.
        setRecalcLocation(true);
        slideSize = getSingleSlideSize();

        BasicSlide slide = getCurrentSlide();
        if (slide != null
                && (slideSize.width != slide.getWidth() || slideSize.height != slide
                .getHeight())) {
            setViewBounds(getBounds().x, getBounds().y, slideSize.width, slideSize.height);
            slide.setTempViewSize(slideSize.width, slideSize.height, viewWidth, viewHeight);
            slide.setTempScale(viewArea.getZoom());
            if (!SlideEditor.isBusy()) {
                postInvalidate();
            }
            Point2D d = getViewLocation();
            if (lastViewPoint == null || d == null || ((int) d.getX() != lastViewPoint.x || (int) d.getY() != lastViewPoint.y)) {
                if (!SlideEditor.isBusy()) {
                    postInvalidate();
                }
            }
            return true;
        } else {
            Point2D d = getViewLocation();
            if (lastViewPoint != null && ((int) d.getX()) == lastViewPoint.x && ((int) d.getY()) == lastViewPoint.y) {
                return false;
            }
            if (!SlideEditor.isBusy()) {
                postInvalidate();
            }
            return true;
        }
    }

    @Override
    public void modelChanged(ModelEvent e) {
        super.modelChanged(e);
        int type = presentation.getViewIndex();
        boolean next = (type == 0) || (type == 9);
        // Event types 103 and 104 mark the objects as stale and force location recalculation. 104
        // also stops editing first.
        if (e.getEventType() == 103) {
            changed = true;
            setRecalcLocation(true);
        } else if (e.getEventType() == 104) {
            stopEdit();
            changed = true;
            setRecalcLocation(true);
        } else if (e.getEventType() == 105 || e.getEventType() == 106
                || e.getEventType() == 123) {
            changed = true;
            mediator.resetCursor();
            mediator.deSelectAll(true);
            BasicSlide slide = getCurrentSlide();
            if (next && slide != null) {
                if (slide.wantAdjustAllObjects()) {
                    PUtilities.recalcSlideObjectsBounds(slide, this);
                    slide.setAdjustAllObjects(false);
                }
            }
            setRecalcLocation(true);
            if (e.getEventType() != 123) {
                mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent((EditHandler) this, (ShapeObject) null));
            }
        } else if (e.getEventType() == 119
                || e.getEventType() == 124
                || e.getEventType() == 101) {
                // These types mark the view as changed and fire a state change with no object.
                setChanged(true);
                mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent((EditHandler) this, (ShapeObject) null));
        }

        // Runs for every event type, including ones not matched above.
        postInvalidate();
    }

    @Override
    ShapeObject[] getObjectsOfSlide(int index) {
        return this.presentation.getSlide(index).getObjects();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is painted while the mediator suspends painting. Otherwise painting happens
        // under the static drawLock so it never overlaps with other code synchronized on it.
        if(presentation.getMediator().isPaintSuspended()) return;

        synchronized(drawLock){
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only pointer-class sources are handled. Ctrl plus the vertical wheel sends application
        // action 23: false for a negative value, true for a positive one.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_SCROLL: {
                    float value = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    float value2 = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                    if (ctrlDown) {
                        if (value < 0) {
                            YozoApplication.getInstance().performActionFromApplication(23, false);
                        } else if (value > 0) {
                            YozoApplication.getInstance().performActionFromApplication(23, true);
                        }
                    } else {
                        // Without Ctrl, each event scrolls a fixed 50 units per axis whatever the
                        // wheel's magnitude. A negative vertical value scrolls by +50 and a
                        // positive one by -50. Both axes can apply in one event, and returning
                        // true keeps super from seeing the scroll.
                        if (value < 0) {
                            ((SlideTouchHandler) getMouseEvent()).scrollViewBy(0.0F, 50.0F);
                        } else if (value > 0) {
                            ((SlideTouchHandler) getMouseEvent()).scrollViewBy(0.0F, -50.0F);
                        }
                        if (value2 < 0) {
                            ((SlideTouchHandler) getMouseEvent()).scrollViewBy(-50.0F, 0.0F);
                        } else if (value2 > 0) {
                            ((SlideTouchHandler) getMouseEvent()).scrollViewBy(50.0F, 0.0F);
                        }
                    }
                    return true;
                }
                case MotionEvent.ACTION_HOVER_EXIT: {
                    // Clears ctrlDown when the pointer leaves, so after re-entry the wheel scrolls
                    // until Ctrl is pressed again. The event then still goes to super.
                    ctrlDown = false;
                }
                break;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scroll range and extent depend on the view size, so the scroll callback is told before
        // anything else.
        notifyScrollParamChanged();
        if (MainApp.getInstance().isSignView()) {   //手写
            // In sign view the current rendering is captured at the app's view size and set as the
            // overlay's background.
            Bitmap bitmap = captureBitmap(-1, -1);
            MainApp.getInstance().getIsfKit().getOverlayView().setBackgroundImage(bitmap);
        }
    }

    @Override
    public void updateViewSize(int width, int height) {
        if (presentation == null) {
            return;
        }
        // Any size change makes adjustSlides true; it is only OR-ed here, never cleared.
        this.adjustSlides |= (this.viewWidth != width) || (this.viewHeight != height);
        this.viewWidth = width;
        this.viewHeight = height;
        // Relayout happens only when the viewArea has no bounds yet or its size differs, so a
        // repeated call with the same size does nothing.
        if (viewArea.getBounds() == null || viewArea.getViewWidth() != width || viewArea.getViewHeight() != height) {
            setRecalcLocation(true);
            // During a pending resize with an open editor, a caret outside the visible area makes
            // the layout shift by that offset, and the method returns without running
            // updateSlideLayout. Otherwise a sheet editor relayouts itself and the normal size
            // update runs.
            if (pendingResize && null != this.getEditor()) {
                int sy = getCaretScrollOffset(height);
                if (0 != sy) {
                    viewArea.setViewSizeAndLayout(sy, width, height);
                    resetSlideLayout();
                    return;
                }
                if (this.getEditor() instanceof SheetView) {
                    ((SheetView) getEditor()).layoutEditor();
                }
            }
            viewArea.setViewSize(width, height);
            updateSlideLayout();
        }
    }

    @Override
    public void paintAllObject(Graphics2D g2, ShapeObject[] objs, double zoomX, double zoomY, Point2D leftTop, PivotCellProvider render) {
        super.paintAllObject(g2, objs, zoomX, zoomY, leftTop, render);
            // After the objects are painted, a debug size label is drawn at (200, 200) when the
            // main sheet is named "play+".
            final String tag = presentation.getMainSheet().getName();

            if (tag != null && tag.equals("play+")) {
                if (debugWidth == -1) {
                    debugWidth = MainApp.getInstance().getViewWidth();
                    debugHeight = MainApp.getInstance().getViewHeight() + MainApp.getInstance().getBarHeight();
                }
                g2.drawString("width: " + debugWidth + " , height: " + debugHeight, 200, 200);
            }
            ShapeTouchHandler mouseListener = ((GraphicsMediator) mediator).getMouseListener();

                // No outlines are drawn during picture clipping. Handle indices 0 to 7 draw the
                // resize rubbers, and 13 to 15 draw the selection frame.
                if (!((GraphicsMediator) mediator).getView().isPictureClip()) {
                    if (mouseListener != null && (mouseListener.getContainState().getHandleIndex() == 0 ||
                            mouseListener.getContainState().getHandleIndex() == 1 || mouseListener.getContainState().getHandleIndex() == 2 || mouseListener.getContainState().getHandleIndex() == 3
                            || mouseListener.getContainState().getHandleIndex() == 4 || mouseListener.getContainState().getHandleIndex() == 5 || mouseListener.getContainState().getHandleIndex() == 6 || mouseListener.getContainState().getHandleIndex() == 7)) {
                        drawResizeHandles(g2);
                    }
                    if (mouseListener != null && ((mouseListener.getContainState().getHandleIndex() == 13) ||
                            (mouseListener.getContainState().getHandleIndex() == 15) || (mouseListener.getContainState().getHandleIndex() == 14))) {
                        drawSelectionFrame(g2);
                    }
                }

    }

    @Override
    public void paintBackground(Graphics2D g2, double zoomX, double zoomY, Point2D leftTop) {

        if (presentation != null) {
            // Sets the render mode from the presentation's default color before anything is
            // painted.
            PGRenderUtils.setMode(presentation.getDefaultColor());

        }

        int backgroundFillType = -1;
        Slide slide = null;
        if (presentation.getSlideCount() > 0) {
            slide = presentation.getCurrentSlide();
            if (slide != null) {
                backgroundFillType = slide.getBackgroundFillType();
            }
        }
        // Nothing is painted when there are no slides or no current slide.
        if (slide == null) {
            return;
        }

        Rectangle slideRect = null;

        // Fill type 2 paints in view pixels over the viewArea bounds, moved by the gap between
        // leftTop and the bounds origin: leftTop (50, 30) and bounds at (40, 30) give a
        // translation of (10, 0). That branch needs a non-null leftTop. Other types paint in slide
        // units through translate and scale.
        if (backgroundFillType != 2) {

            if (null != leftTop) {
                g2.translate(leftTop.getX(), leftTop.getY());
            }

            g2.scale(zoomX, zoomY);

            slideRect = new Rectangle(0, 0,
                    presentation.getSlideScreenWidth(),
                    presentation.getSlideScreenHeight());
        } else {
            slideRect = this.viewArea.getBounds();
            int dx = ((int) leftTop.getX()) - slideRect.x;
            int dy = ((int) leftTop.getY()) - slideRect.y;
            g2.translate(dx, dy);
        }


        if (slideRect != null) {
            if (presentation.getSlideCount() > 0) {

                // White is the fallback paint. The slide's own background is used only when the
                // default color is 0, and a null background falls back to white again.
                g2.setPaint(Color.black);
                Paint paint = Color.white;

                try {
                    // The background is read under the slide's write lock, and the finally block
                    // releases it even if painting throws.
                    slide.writeLock();

                    if (slide != null && getPresent().getDefaultColor() == 0) {
                        paint = slide.getBackground(slideRect);
                        backgroundFillType = slide.getBackgroundFillType();
                        // Fill type 3 first gets a white rectangle one unit larger on every side,
                        // and is then painted with bilinear interpolation. The previous hints are
                        // restored after the fill.
                        if (backgroundFillType == 3) {
                            g2.setPaint(Color.WHITE);
                            g2.fillRect(slideRect.x - 1, slideRect.y - 1, slideRect.width + 2, slideRect.height + 2);
                        }
                        if (null == paint) {
                            paint = Color.WHITE;
                        }
                    }

                    g2.setPaint(paint);
                    RenderingHints hints = g2.getRenderingHints();
                    if (backgroundFillType == 3) {
                        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    }
                    g2.fill(slideRect);

                    g2.setRenderingHints(hints);
                } finally {
                    slide.writeUnlock();
                }
            } else {
                RenderingHints lastHints = g2.getRenderingHints();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setPaint(Color.BLACK);
                g2.setStroke(thinDashStroke);
                g2.draw(slideRect);

                FontMetrics fm1 = SheetUtils.getFontMetrics(font);
                String s = PlaceholderStrings.addSlidePrompt;
                double defaultWidth = slideRect.getWidth()
                        / ((fm1.stringWidth(s) / 1000.0) * Units.pixelScale);
                String fontName = fontName2;

                drawCenteredText(g2, s, new Font(fontName, 0, (int) defaultWidth), slideRect);
                g2.setRenderingHints(lastHints);
            }

            //恢复g2原有的最初的位置
            if (backgroundFillType != 2) {
                g2.scale(1 / zoomX, 1 / zoomY);
                if (null != leftTop) {
                    g2.translate(-leftTop.getX(), -leftTop.getY());
                }
            } else {
                int dx = ((int) leftTop.getX()) - slideRect.x;
                int dy = ((int) leftTop.getY()) - viewArea.getBounds().y;
                g2.translate(-dx, -dy);
            }

            // The slide-unit transform is set again whatever the fill type, so the watermark is
            // always laid out in slide units over the full slide screen size.
            if (null != leftTop) {
                g2.translate(leftTop.getX(), leftTop.getY());
            }
            g2.scale(zoomX, zoomY);

            Rectangle slideRect2 = new Rectangle(0, 0,
                    presentation.getSlideScreenWidth(),
                    presentation.getSlideScreenHeight());

            if (PgModelUtil.hasWaterMark) {

                // An image watermark is tiled at its own pixel size, and a text watermark is drawn
                // diagonally with a size from fitFontSize. Both use the same half-alpha composite,
                // and the previous composite is restored afterwards.
                if (PgModelUtil.watermarkIsImage) {
                    final int iWidth = PgModelUtil.getWatermarkImage().getWidth();
                    final int iHeight = PgModelUtil.getWatermarkImage().getHeight();

                    g2.setPaint(new TexturePaint(ImageRenderer.getZoomImage(PgModelUtil.getWatermarkImage(),iWidth,iHeight), new Rectangle(0, 0, iWidth, iHeight)));
                    final GraphicsContext g2Context = (GraphicsContext) g2;
                    Composite composite = g2Context.getComposite();
                    g2Context.setComposite(AlphaComposite.getInstance(6, 0.5f));
                    g2.fill(slideRect2);
                    g2.setComposite(composite);
                } else {
                    g2.setColor(PgModelUtil.watermarkColor);
                    final GraphicsContext g2Context = (GraphicsContext) g2;
                    Composite composite = g2Context.getComposite();
                    g2Context.getDelegate().setComposite(AlphaComposite.getInstance(6, 0.5f));
                    drawRotatedText(g2, PgModelUtil.watermarkText, new Font(Theme.fontFamilies[0], 0, fitFontSize(slideRect2, PgModelUtil.watermarkText)), slideRect2);
                    g2Context.getDelegate().setComposite(composite);
                }
            }


            //恢复g2原有的最初的位置
            g2.scale(1 / zoomX, 1 / zoomY);
            if (null != leftTop) {
                g2.translate(-leftTop.getX(), -leftTop.getY());
            }

            if (slide != null && !slide.isIgnore()) {
                paintMasterObjects(g2, slide.getMaster(), slide, zoomX, zoomY, leftTop);
                if (slide.getModelType() == 4) {
                    paintSlideHeaderFooters(g2, slide, zoomX, zoomY, leftTop, 0, false);
                }
            }

        }
    }

    @Override
    public void paintDisplayComment(Graphics2D g, double zoomX, double zoomY,
                                    Point2D transLoc) {
        // Comments are painted first. While editing an object of type 23, that object is painted
        // again in its author's comment color, and the previous color is restored afterwards.
        CommentManager ch = presentation.getCommentHandler();
        if (ch != null) {
            ch.paintComments(g, zoomX, zoomY, transLoc);
        }
        if (isEditing()) {
            ShapeObject selected = editObject;
            if (selected != null && selected.getObjectType() == 23) {
                TextObject data = (TextObject) selected.getDataByPointer();
                CommentHandler handler = (CommentHandler) data.getEWord().getDocument().getHandler(3);

                Color tc = g.getColor();

                g.setColor(handler.getColor(handler.getCommentColor(selected.getWpCommentAuthor()), true));
                selected.paint(g, zoomX, zoomY,
                        transLoc, false, false, 1,
                        PGRenderUtils.getCurrentLevel());
                g.setColor(tc);
            }
        }
    }

    @Override
    public void resetEditorBounds() {

        // Only runs when application value 414 is a Boolean. When true and an object is being
        // edited, the view location is moved so the object lands in a chosen spot. When false, an
        // earlier move is undone once.
        final YozoApplication application = YozoApplication.getInstance();
        final Object objectFromApplication =
                application.requestValueFromApplication(414);
        if (null != objectFromApplication) {
            if ((Boolean) objectFromApplication) {
                if (editObject == null) {
                    return;
                }
                Point2D tran = getViewLocation();

                double zoomX = getViewScale();
                double zoomY = zoomX / getWHScale();

                // The view origin of the object: the top left of its scaled show bounds.
                com.android.java.awt.geom.Rectangle2D showBounds = ShapeHelper.getShowBoundsScaled(editObject, zoomX, zoomY, tran, true);
                // `tran - liftTopP` moves the object's top-left to the view origin. On a tablet in
                // landscape, with tran (0, 0), liftTopP (300, 200) and 100dp equal to 200 pixels,
                // the result is (-100, 0): the object sits 100dp from the left and the top.
                Point2D liftTopP = new Point2D.Double(showBounds.getX(), showBounds.getY());

                final View editor = getEditor();
                double editorDistance = 0;
                Rect caretRect = new Rect(0, 0, 0, 0);

                if (editor instanceof EWord) {
                    EWord eWord = (EWord) editor;
                    editorDistance = getEWord().getY() - liftTopP.getY();
                    caretRect = ((WPCaretHandler) eWord.getCaret()).getLayoutRect();
                }

                double x = 0;
                double y = 0;
                if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                    if (!SystemConfig.PHONE) {
                        x = tran.getX() - liftTopP.getX() + DensityUtil.dp2px(100.0F);
                        y = tran.getY() - liftTopP.getY() + DensityUtil.dp2px(100.0F);
                    } else {
                        // On phones, x moves only when the object starts left of the view, adding
                        // a 20dp margin. y puts the caret's vertical center 8 units below the
                        // middle of the view.
                        if (liftTopP.getX() < 0)
                            x = tran.getX() - liftTopP.getX() + DensityUtil.dp2px(20.0F);
                        else
                            x = tran.getX();
                        y = tran.getY() - liftTopP.getY() + 8 - editorDistance - caretRect.top - caretRect.height() / 2 + getHeight() / 2;
                    }
                } else {
                    if (!SystemConfig.PHONE) {
                        x = tran.getX() - liftTopP.getX() + DensityUtil.dp2px(100.0F);
                        // On tablets in portrait, a view location below 100dp halves the object's
                        // distance from the top. Otherwise the object is placed 200dp from the
                        // top.
                        if (tran.getY() > DensityUtil.dp2px(100.0F))
                            y = tran.getY() - liftTopP.getY() + liftTopP.getY() / 2;
                        else
                            y = tran.getY() - liftTopP.getY() + DensityUtil.dp2px(200.0F);
                    } else {
                        if (liftTopP.getX() < 0)
                            x = tran.getX() - liftTopP.getX() + DensityUtil.dp2px(20.0F);
                        else
                            x = tran.getX();
                        y = tran.getY() - liftTopP.getY() + 8 - editorDistance - caretRect.top - caretRect.height() / 2 + getHeight() / 2;
                    }
                }

                // Changes the live viewPoint directly, and editorBoundsPending records that it was
                // moved.
                tran.setLocation(x, y);
                postInvalidate();
                editorBoundsPending = true;
            } else if (editorBoundsPending) {
                // Called only for its side effect: it applies any pending recalculation or scaled
                // location, undoing the editor shift.
                getViewLocation();
                postInvalidate();
                editorBoundsPending = false;
            }
        }
        super.resetEditorBounds();
    }

    public void setAdjustSlides(boolean fit) {
        adjustSlides = fit;
    }

    @Override
    public void setAutoFitScale(boolean flag) {
        // Acts only when fit mode actually toggles. A zoom change under 0.01, for example 1.000 to
        // 1.004, brings back the previous zoom and only refreshes, with no relayout.
        if (viewArea.isScaleEnabled() != flag) {
            setRecalcLocation(true);
            double curZoom = viewArea.getZoom();
            viewArea.setScaleEnabled(flag);
            double scale = viewArea.getZoom();
            if (Math.abs(curZoom - scale) >= 0.01) {
                this.adjustSlides |= (scale != curZoom);
                updateSlideLayout();
            } else {
                viewArea.setZoomAndRefresh(curZoom);
                invalidate();
            }
        }
    }

    public void setOutlineDocument(Document2 doc) {

    }

    public void setPreLocation(Point2D p) {
        // Copies the coordinates. If either is -1, getViewLocation treats the point as unset.
        preLocation.setLocation(p.getX(), p.getY());
    }

    public void setPreview(boolean preview) {

    }

    /**
     * 设置下次取视图位置时使用的偏移量
     */
    public void setScaledViewLocation(PointF pointF) {
        if (pointF != null) {
            // Copies the point, so later changes to the caller's PointF do not affect the pending
            // location.
            scaledViewLocation = new PointF(pointF.x, pointF.y);
        } else {
            scaledViewLocation = null;
        }
    }

    public void setViewScale(double scale) {
        // Non-positive scales are ignored. Recalculation is forced only when no scaled location is
        // pending, because a pending recalculation would otherwise block that location. The same
        // 0.01 threshold as setAutoFitScale decides between relayout and refresh.
        if (scale > 0D) {
            double curZoom = viewArea.getZoom();
            setRecalcLocation(scaledViewLocation == null);
            viewArea.setZoom(scale);
            if (Math.abs(curZoom - scale) >= 0.01) {
                adjustSlides |= (scale != curZoom);
                updateSlideLayout();
            } else {
                viewArea.setZoomAndRefresh(curZoom);
                invalidate();
            }
        }
    }


    private class SlideDragListener extends DragListener {
        /**
         * dragObject follows the pointer on every location update, while dragTarget is fixed when
         * the drag starts. caretOffset and chInfo carry the caret position worked out in
         * processLocation.
         */
        private ShapeObject dragObject;
        private ShapeObject insertedObject;
        private ShapeObject dragTarget;
        private float dragX;
        private float dragY;
        long caretOffset = 0;
        boolean chInfo[] = {true, true};
        private boolean pendingCaretReset = false;
        private boolean placeholderFilled = false;//记录此次是否是占位符填充

        private SlideDragListener() {
            YozoApplication.getInstance().getContext()
                    .getResources().getDimension(R.dimen.size_100_dp);

        }

        @Override
        protected void insertAudio(Uri audioUri) {
            super.insertAudio(audioUri);
            // Sends the media with the drop point converted to coordinates relative to the view
            // rectangle.
            YozoApplication.getInstance().performActionFromApplication(319, buildMediaData(audioUri));
        }

        @Override
        protected void insertPicture(Uri uri, int keyState, int keyPressState, DragEvent event, int count, boolean colibration) {
            super.insertPicture(uri, keyState, keyPressState, event, count, colibration);
            final float x = event.getX();
            final float dragCopyDistance = getScrollY();
            final float y = event.getY();
            final float dragCopyDistance1 = getScrollY();
            String realFilePath = null;
            // With `colibration` the URI string is used as the file path and the object comes from
            // the drag builder. Otherwise the path is resolved, the picture is inserted through
            // action 241, and the first selected object is taken.
            if (colibration) {
                realFilePath = uri.toString();
            } else {
                realFilePath = getPathFromUri(getContext(), uri);
            }
            if (realFilePath == null) {
                ToastUtil.showShort("图片解析失败");
                return;
            }

            // Dropping a picture onto a text-editable object is refused with a toast.
            if (ShapeHelper.isTextEditable(dragObject)) {
                ToastUtil.showShort("不支持图片粘贴");
                return;
            }

            if (colibration) {
                dragObject = DragHelper.getDragBuilder().getPic().getSolidObject();
            } else {
                MainApp.getInstance().actionEvent(241, realFilePath);
                dragObject = getMediator().getSelectedObjects()[0];
            }

            if (dragObject == null) {
                return;
            }

            try {
                int spViewWidth = viewArea.getViewWidth();
                int spViewHeight = viewArea.getViewHeight();
                Loger.d("slide max width: " + spViewWidth);

                float dropWidth = dragObject.getWidth();
                float dropHeight = dragObject.getHeight();

                // The aspect ratio is kept while the size is capped to the view. In a 1000x800
                // view, 2000x1000 has ratio 0.5 and becomes 1000x500. 1200x2400 has ratio 2 and
                // becomes 1000x2000 after the width test; because that height 2000 still exceeds
                // 800, it then becomes 400x800.
                float heightWsefRatio = dragObject.getHeight() / dragObject.getWidth();

                if (dragObject.getWidth() > spViewWidth){
                    dropWidth = spViewWidth;
                    dropHeight = spViewWidth * heightWsefRatio;
                }
                if (dropHeight > spViewHeight){
                    dropWidth = spViewHeight / heightWsefRatio;
                    dropHeight = spViewHeight ;
                }

                // The undo snapshot is taken before setBounds so it records the earlier geometry.
                // It is fired after the object is selected.
                SolidObjectUndoKit snapshot = null;
                if (colibration) {
                    snapshot = new SolidObjectUndoKit(getMediator(), new ShapeObject[]{dragObject}, 9);
                }

                // Converts the drop point from view pixels to slide units and centers the object
                // on it. An event x of 500, location x of 100 and scale 2 give 200, and a width of
                // 300 then gives a left of 50.
                float left = (float) ((event.getX() - getViewLocation().getX()) / getViewScale()) - (dropWidth / 2);
                float top =  (float) ((event.getY() - getViewLocation().getY()) / getViewScale()) - (dropHeight / 2);

                dragObject.setBounds(left, top,
                        dropWidth, dropHeight);

                getMediator().select(dragObject, true);

                if (colibration) {
                    if (snapshot != null)
                        presentation.fireUndoableEditUpdate(snapshot, "对象格式");
                }
                invalidate();

                if (colibration) {
                    // In the `colibration` case the file at that path is deleted once the object
                    // is placed.
                    File file = new File(realFilePath);
                    if (file.exists())
                        file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void insertText(String text, DragEvent event, boolean canEdit) {
            // A drop away from any text-editable object creates one through action 42. It takes
            // the first selected object, places it at the drop point relative to the view
            // rectangle, and marks it as newly inserted.
            if (!ShapeHelper.isTextEditable(dragObject)) {
                MainApp.getInstance().actionEvent(42, null);
                dragObject = getMediator().getSelectedObjects()[0];
                insertedObject = dragObject;
                ((PresentationMediator) getMediator()).placeObject(dragObject, dragX - getViewRect().x, dragY - getViewRect().y);
            }
            Presentation model = presentation;
            if (model != null) {
                model.getPresentationView().setCurrentFocusView(2);
            }
            // The active editor is passed as a fallback. insertTextIntoObject replaces it when it
            // opens an editor itself.
            insertTextIntoObject(dragObject, text, PUtilities.getActiveEditor());
        }

        @Override
        protected void insertVideo(Uri videoUri) {
            super.insertVideo(videoUri);
            YozoApplication.getInstance().performActionFromApplication(320, buildMediaData(videoUri));
        }

        private ImageRef buildMediaData(Uri mediaUri) {
            return new ImageRef(mediaUri,
                    (dragX - getViewRect().x),
                    (dragY - getViewRect().y));
        }

        private PointerTarget hitTestObject(Point dropPoint) {
            // Uses the same zoom and location as painting, with zoomY derived from the
            // width-to-height scale. The point has to be in scrolled coordinates, so the callers
            // add the scroll offset first.
            final EditHandler mediator = getMediator().getView();
            final double zoomX = mediator.getViewScale();
            final double zoomY = zoomX / mediator.getWHScale();
            final Point2D location = mediator.getViewLocation();
            return ObjectHitTester.hitTest(getMediator(), zoomX, zoomY, location,
                    ShapeHelper.isUnsupported(),
                    false, false,
                    PointerTarget.create(null, -1, null),
                    dropPoint);
        }

        private void insertTextIntoObject(ShapeObject object, String text, SimpleTextView textView) {

            placeholderFilled = false;
            getMediator().select(object, true);
            // A newly inserted object has its whole text range replaced, then it is laid out,
            // resized, reported and opened for editing. insertedObject is cleared so the next drop
            // is not treated as new.
            if (insertedObject != null) {
                final TextObject solidObject = (TextObject) object.getDataByPointer();
                final SimpleTextView wpEditor = solidObject.getEWord();
                wpEditor.getInputAttrManager().reset();
                wpEditor.replaceSelection(text,
                        solidObject.getStartOffset(), solidObject.getEndOffset(),
                        wpEditor.getInputAttributes());
                solidObject.dolayout();
                object.resetContentSize();
                getPresent().fireStateChangeEvent(ShapeChangeEvent.getEvent(getPresent().getMediator().getView(), new SolidObject[]{(SolidObject) object}));
                getPresent().getMediator().getView().beginEdit(object);
                insertedObject = null;
                return;
            }

            if (object != null) {
                // An empty placeholder is filled the same way. placeholderFilled skips the
                // paste-style insert below and hides the caret at the end of the drag.
                if (((SolidObject) object).isNoContentPlaceHolder()) {//占位符
                    placeholderFilled = true;

                    final TextObject solidObject = (TextObject) object.getDataByPointer();
                    final SimpleTextView wpEditor = solidObject.getEWord();
                    wpEditor.getInputAttrManager().reset();
                    wpEditor.replaceSelection(text,
                            solidObject.getStartOffset(), solidObject.getEndOffset(),
                            wpEditor.getInputAttributes());
                    solidObject.dolayout();
                    object.resetContentSize();
                    getPresent().fireStateChangeEvent(ShapeChangeEvent.getEvent(getPresent().getMediator().getView(), new SolidObject[]{(SolidObject) object}));
                    getPresent().getMediator().getView().beginEdit(object);
                    textView = wpEditor;
                } else {

                    final boolean edit = object.isPGFreeTable();
                    placeholderFilled = false;
                    // In a free table the caret moves to the drop point only when the selection is
                    // inside a table. Other objects get the caret offset recorded during the drag.
                    if (edit) {
                        getMediator().getView().beginEdit();
                        textView = PUtilities.getActiveEditor();

                        if (TableUtils.findTableAt(textView.getSelectionStart(),
                                textView.getDocument()) != null) {
                            float x = dragX - textView.getX();
                            float y = dragY - textView.getY();
                            textView.getCaret().selectAt(textView.viewToModel(x, y), false);
                        }
                    } else {
                        getMediator().getView().beginEdit();
                        try {
                            textView.getCaret().updateSelection(caretOffset, chInfo[0], false, false, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        textView = PUtilities.getActiveEditor();
                    }

                }
            }

            // With a null object the editor passed in is used directly. Text is inserted only
            // while editing.
            if (mediator.getView().isEditing() && textView != null) {
                if (!placeholderFilled) {
                    SelectionOps.insertText(text, textView, true, true);//行内、浮动对象使用粘贴插入逻辑
                }
            }
        }

        private void updateDragObject(float x, float y) {
            Point p = new Point();
            p.setLocation(x, y);
            PointerTarget pr = hitTestObject(p);
            // The primary object at the point, or whatever the hit test returns when nothing is
            // hit.
            dragObject = pr.getPrimaryObject();
        }

        @Override
        protected boolean processDrop(View v, DragEvent event) {
            try {
                ClipData clipData = event.getClipData();
                boolean flag = false;
                if (clipData != null) {
                    if (clipData.getItemCount() == 0) return false;
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item == null) return false;
                    Intent intent = item.getIntent();
                    int pid = 0;
                    // The "pid" extra decides whether the drag came from within the app. With no
                    // clip data or intent it is treated as external.
                    if (intent != null) {
                        pid = intent.getIntExtra("pid", 0);
                        flag = isDragInApp(pid);
                    }
                }
                dragInApp = flag;
                long startOff = MainApp.getInstance().getSelectOff()[0];
                long endOff = MainApp.getInstance().getSelectOff()[1];
                String type = event.getClipData().getDescription().getMimeType(0);
                SimpleTextView editor = getEWord();
                // On a drop back onto the source object, a caret after the selection moves left by
                // the selection's length: with selection 10..15 and caret 20 it becomes 15, and
                // the range restored at drag end is 15..20.
                if (dragTarget == dragObject || dragTarget == null) {//拖放到本身
                    if (!MainApp.getInstance().isDragOut() && dragObject != null && dragObject.isEditing() && dragObject == dragTarget
                            || dragTarget == null) {//处于编辑状态
                        if (editor != null) {
                            if (caretOffset > endOff) {
                                editor.select(startOff, endOff);
                                caretOffset = caretOffset - (endOff - startOff);
                            } else if (caretOffset >= startOff && caretOffset <= endOff) {
                                pendingCaretReset = true;//需要将选区折叠在起点。
                                caretOffset = startOff;
                                return false;
                            } else if (caretOffset < startOff) {
                                editor.select(startOff, endOff);
                            }
                            editor.getCaret().updateSelection(caretOffset, chInfo[0], false, false, false);
                            selectStart = editor.getCaret().getFocusOffset();
                            selectEnd = selectStart + (endOff - startOff);
                        }
                    }

                } else {  //拖放到其他对象
                    if (editor != null) {
                        // On another object the caret offset is used unchanged, and the restored
                        // range has the same length as the dragged selection.
                        editor.getCaret().updateSelection(caretOffset, chInfo[0], false, false, false);
                        selectStart = editor.getCaret().getFocusOffset();
                        selectEnd = selectStart + (endOff - startOff);
                    }
                }

                type.contains("image");
            } catch (Exception e) {
            }

            return super.processDrop(v, event);

        }

        @Deprecated
        public void postUndoEdit(UndoEdit2 undoEdit, String representionName) {
            // A single edit is wrapped in a compound edit unless it is one already. Without an
            // undo manager nothing happens.
            if (presentationView.getUndoManager() != null) {
                ECompoundEdit compoundEdit;
                if (undoEdit instanceof ECompoundEdit) {
                    compoundEdit = (ECompoundEdit) undoEdit;
                } else {
                    compoundEdit = new ECompoundEdit();
                    compoundEdit.addEdit(undoEdit);
                }
                presentationView
                        .getUndoManager()
                        .fireUndoEdit(compoundEdit, representionName);
                MainApp.getInstance().updateUndo(presentationView.getUndoManager());
            }
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {

            // Drags are refused unless the app type is 2.
            if (MainApp.getInstance().getAppType() != 2) {
                return false;
            }

            // The target is fixed at drag start from a hit test in scrolled coordinates, and the
            // start location is stored in MainApp.
            if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                Point sp = new Point();
                sp.setLocation(event.getX() + getScrollX(), event.getY() + getScrollY());
                dragTarget = hitTestObject(sp).getPrimaryObject();
                float[] loc = {event.getX(), event.getY()};
                MainApp.getInstance().setOldLoc(loc);
            }
            return super.onDrag(v, event);
        }

        @Override
        protected void processDragEnd(DragType dragType) {
            // For drags other than images, an in-app drag merges the last two undo entries into
            // one "dragInsert" edit, so a single undo reverts the whole drag. For an external drag
            // the compound is ended but not posted.
            if (dragType != DragType.IMAGE) {
                ECompoundEdit edit = new ECompoundEdit();
                int size = presentationView.getUndoManager().getUndoListSize();
                if (dragInApp) {
                    if (size >= 2) {
                        edit.addEdit(presentationView.getUndoManager().getUndoList(presentationView.getUndoManager().getUndoListSize() - 2));
                        edit.addEdit(presentationView.getUndoManager().getUndoList(presentationView.getUndoManager().getUndoListSize() - 1));
                    }
                } else {
                    if (size >= 1) {
                        edit.addEdit(presentationView.getUndoManager().getUndoList(presentationView.getUndoManager().getUndoListSize() - 1));
                    }
                }
                edit.end();
                if (dragInApp)
                    postUndoEdit(edit, "dragInsert");
            }
            dragObject = null;
            dragTarget = null;
            SimpleTextView textView = getEWord();
            if (textView != null) {
                textView.getCaret().setDragging(false);
                // Restores the range worked out in processDrop. After a placeholder fill the caret
                // is hidden.
                textView.select(selectStart, selectEnd);
                if (pendingCaretReset) {
                    textView.getCaret().setDragging(false);
                    pendingCaretReset = false;
                }
            }
            if (placeholderFilled && textView != null) {
                textView.getCaret().setVisible(false);//显示占位符的时候，隐藏光标
            }
            placeholderFilled = false;
            super.processDragEnd(dragType);

        }

        @Override
        protected void processLocation(DragEvent event) {
            super.processLocation(event);

            // The view coordinates are kept for placing new objects. The hit test adds the scroll
            // offset.
            dragX = event.getX();
            dragY = event.getY();
            updateDragObject(dragX + getScrollX(), dragY + getScrollY());

            // Everything is deselected first. Only a text-editable target is selected again and
            // opened for editing.
            if (dragObject == null || !ShapeHelper.isTextEditable(dragObject)) {
                getMediator().deSelectAll();
            } else {
                getMediator().deSelectAll();
                dragObject.setSelected(true);
                getMediator().getView().beginEdit();
                final SimpleTextView editor = getEWord();
                if (editor != null) {
                    // A negative offset at the mouse point means a caret position is taken
                    // straight from the coordinates. Otherwise the offset nearest that one is
                    // used. Both use coordinates relative to the editor.
                    long offset = SelectionOps.offsetAt(editor, editor.getMousePoint());
                    float dragX = event.getX() - editor.getX();
                    float dragY = event.getY() - editor.getY();
                    if (offset < 0) {
                        caretOffset = editor.getUI().getOffsetAtXY(dragX, dragY, chInfo, false);
                    } else {
                        caretOffset = editor.getUI().getOffsetNear(offset, dragX, dragY, chInfo, false);
                    }
                    editor.getCaret().setDragOffset(caretOffset);
                }
            }
        }

    }

}
