/*
 * Abstract view that shows one slide for editing or preview, sizing itself around the slide
 * viewport plus any objects that lie outside it, and painting master objects, header and footer
 * placeholders, grid dots, guide lines and animation paths. Model events arrive through
 * onObjectChange and modelChanged, and object and layout changes flow into stateChanged and
 * refreshLayout. Those recompute the size through computeSlideSize and the origin through
 * getViewLocation. The origin is cached in viewPoint and recomputed only while recalcLocation is
 * set, which refreshLayout and updateViewSize set before reading it. Guide dragging is held in
 * pressGuidesH/V, tempGuidesH/V and guidesMousePoint, written through setters and read while
 * painting; setting one axis resets the other to -1. Header and footer text is painted by
 * temporarily editing the placeholder's text document and undoing that edit afterwards.
 */
package emo.pg.view;

import app.render.ShapeRenderer;
import android.content.Context;
import android.graphics.drawable.Drawable;

import ui.palette.PaletteColors;
import app.editor.EditorController;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.number.NumberUtil;


import com.android.java.awt.Color;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.Dimension;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;
import com.syrotro.office.base.R;

import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.image.ImageLib;
import emo.commonobj.pg.PgDefaults;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.ViewChange;
import emo.doors.DoorsRegistry;
import emo.doors.undo.ECompoundEdit;
import emo.ebeans.Theme;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.LineArrowHelper;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.Group;
import emo.interfaces.pg.event.ModelEvent;
import emo.interfaces.pg.event.ModelEventListener;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.pg.model.GuideLineSet;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.listener.ObjectChangeListener;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Master;
import emo.pg.model.slide.NotePage;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.TextUndoManager;
import emo.wp.control.TextObject;

/**
 * 概括 描述了演示文档中的幻灯片的视图。 它包含一个视图区域(SlideViewport),负责使幻灯片在指定的区域内适当的位置进行展示、编辑和操作。
 */
public abstract class SlideView extends GraphicsEditView implements ObjectChangeListener, ModelEventListener {
    /**
     * Stroke 1.5 px wide with 2 px dashes and 2 px gaps; paintObject draws it in white over a
     * solid dark gray outline, so an empty placeholder's border shows as alternating dark and
     * white segments.
     */
    public static BasicStroke dashStroke = new BasicStroke(1.5f, 0, 0, 10f, new float[]{2f, 2f}, 0f);
    static BasicStroke thinDashStroke = new BasicStroke(1, 0, 0, 10f, new float[]{2, 2, }, 0);
    /**
     * Arrow and tick paths are built lazily by getArrowShape on first request and reused by every
     * later paintGuideMeasure call; each stays null until its direction is first drawn.
     */
    GeneralPath leftArrow;
    GeneralPath rightArrow;
    GeneralPath topTick;
    GeneralPath bottomTick;
    /**
     * Source of guide line positions in model units; when it is null, the guide methods add
     * nothing, getViewGuidesH/V return null, and paintGridAndGuides and paintGuideMeasure skip
     * guide drawing.
     */
    GuideLineSet guideManager;
    /**
     * Last drag point for the measurement label; the two setters store -1 in the coordinate that
     * does not follow the finger, and paintGuideMeasure fills that -1 from the temporary guide
     * value it is given.
     */
    Point guidesMousePoint;
    /**
     * Modifier state set from outside: Ctrl keeps the pressed guide's original line drawn and adds
     * a plus mark to the measurement arrow, and Shift measures against the pressed guide's stored
     * position instead of the slide centre.
     */
    boolean pressCtrl;
    boolean pressShift;
    /**
     * 视图区域裁剪
     */
    SlideViewport viewArea;
    /**
     * 视图区域考虑滚动面板滚动条后的更新原点
     */
    Point baseLocationBuffer = new Point();
    /**
     * Origin that getViewLocation held just before its last recalculation; refreshLayout compares
     * the new origin with it to decide whether the view must be invalidated.
     */
    protected Point lastViewPoint;
    /**
     * When true, the next getViewLocation call recomputes viewPoint from the viewport and the
     * off-slide overflow, then clears the flag; refreshLayout and updateViewSize set it so size or
     * content changes move the origin.
     */
    boolean recalcLocation = true;
    /**
     * Fallback undo manager for paintHeaderFooterText when the presentation has no view; it is
     * created lazily with capacity 200 and shared by all instances, and that method is
     * synchronized on the class, so creation happens under that lock.
     */
    private static TextUndoManager sharedUndoManager;
    String fontName = Theme.fontFamilies[0];
    /**
     * The metrics font is requested at 12*1000/pixelScale so paintGuideMeasure can divide each
     * metric by 1000 and multiply by pixelScale to get pixel sizes; the label itself is drawn with
     * labelFont at size 12.
     */
    Font guideFont = FontCache.getFontBySize(fontName, 0, (int) (12 * 1000 / Units.pixelScale));
    FontMetrics guideFontMetrics = SheetUtils.getFontMetricsFor(guideFont);
    Font labelFont = new Font(fontName, 0, 12);
    /**
     * Index of the guide being pressed, or -1; it is set only through setPressGuidesHIndex and
     * setPressGuidesVIndex, which keep at most one of the pair non-negative.
     */
    int pressGuidesH = -1;
    int pressGuidesV = -1;
    /**
     * View pixel coordinate of a guide while it is dragged, or -1; each setter likewise resets the
     * other axis to -1.
     */
    int tempGuidesH = -1;
    int tempGuidesV = -1;
    /**
     * Tallest height seen by onSizeChanged; pendingResize stays true while the current height is
     * below it.
     */
    private int maxHeight;
    protected boolean pendingResize = false;
    private boolean sizeInitialized = false;
    /**
     * Flag that this class only stores and returns through setSlideChange and getSlideChange.
     */
    protected boolean slideChange;
    protected PresentationView presentationView;

    /**
     * 创建一个采用给定上下文和控制器的幻灯片视图组件
     *
     * @param c 上下文环境
     * @param r 控制器
     * @param t 是否可编辑
     */
    public SlideView(Context c, GraphicsMediator r, boolean t) {
        // Non-preview constructor: passes isPreview false, so the viewport's fit mode is off and
        // getViewLocation uses the editing origin rather than centring.
        this(c, r, t, false);
    }

    /**
     * 创建一个采用给定上下文和控制器的幻灯片视图组件
     *
     * @param c         上下文环境
     * @param r         控制器
     * @param t         是否可编辑
     * @param isPreview 是否为预览视图
     */
    public SlideView(Context c, GraphicsMediator r, boolean t, boolean isPreview) {
        super(c, r, t);
        ShapeRenderer.useSoftwareLayer(this);
        mediator = r;
        // Registration and model lookups need a mediator; with a null one, no image library is
        // registered and presentationView stays null, yet computeSlideSize later dereferences
        // presentationView.
        if (r != null) {
            r.registerView(this, t);

            final ImageLib il = ((Presentation) r.getModel()).getImageLib();

            DoorsRegistry dregistry = DoorsRegistry.getInstance();
            dregistry.addImageLib(il);

            presentationView = ((Presentation) r.getModel()).getPresentationView();
        }

        // viewArea is assigned only after super() returns, so anything the superclass constructor
        // calls sees it as null; fit mode follows isPreview.
        viewArea = new SlideViewport();
        this.isPreview = isPreview;
        viewArea.setFitEnabled(isPreview);
        setFocusable(true);

        setBackgroundColor(getResources().getColor(R.color.yozo_ui_pg_slide_background_n));
    }

    /**
     * Handles event type 200. It ignores events whose source is not a BasicSlide or whose slide
     * model type differs from getViewType, marks the view changed even when no objects are listed,
     * and forwards any listed objects to stateChanged as a ShapeChangeEvent.
     */
    private void handleSlideObjectsChanged(ObjectChangeEvent e) {
        if (!(e.getSource() instanceof BasicSlide)) {
            return;
        }

        if (((BasicSlide) e.getSource()).getModelType() != getViewType()) {
            return;
        }

        final ShapeObject[] changedObjects = e.getObjects();

        changed = true;

        if (changedObjects != null && changedObjects.length > 0) {
            stateChanged(ShapeChangeEvent.getEvent(this, changedObjects, true));
        }
    }

    /**
     * Same filtering as the changed-objects handler, but refreshLayout runs first so size and
     * origin are recomputed before stateChanged sees the objects; an event with no objects still
     * relayouts.
     */
    private void handleSlideLayoutChanged(ObjectChangeEvent e) {
        if (!(e.getSource() instanceof BasicSlide)) {
            return;
        }

        if (((BasicSlide) e.getSource()).getModelType() != getViewType()) {
            return;
        }
        refreshLayout();

        final ShapeObject[] changedObjects = e.getObjects();

        changed = true;

        if (changedObjects != null && changedObjects.length > 0) {
            stateChanged(ShapeChangeEvent.getEvent(this, changedObjects, true));
        }
    }

    /**
     * Repaint-only path: listed objects are redrawn without setting changed or relayouting, so
     * size and origin stay as they were.
     */
    private void handleSlideObjectsRepaint(ObjectChangeEvent e) {
        if (!(e.getSource() instanceof BasicSlide)) {
            return;
        }

        if (((BasicSlide) e.getSource()).getModelType() != getViewType()) {
            return;
        }

        final ShapeObject[] changedObjects = e.getObjects();

        if (changedObjects != null && changedObjects.length > 0) {
            repaint(changedObjects, false);
        }
    }

    /**
     * 将指定的左点、上点、宽度、高度拓展到传入的矩形中
     *
     * @param x      - 左点x
     * @param y      - 顶点y
     * @param width  - 宽度
     * @param height - 高度
     * @param rect   - 矩形
     * @return 拓展后的矩形
     */
    private static Rectangle extendRectangle(int x, int y, int width, int height, Rectangle rect) {
        // Grows rect in place to the union with the given box and returns the same instance, so
        // rect must be non-null. Example: rect (10,10,20,20) with box (0,5,5,5) gives left 0,
        // right 30, top 5, bottom 30, so rect becomes (0,5,30,25).
        int left = x < rect.x ? x : rect.x;
        int right = x + width > rect.x + rect.width ? x + width : rect.x + rect.width;
        int top = y < rect.y ? y : rect.y;
        int bottom = y + height > rect.y + rect.height ? y + height : rect.y + rect.height;
        rect.x = left;
        rect.y = top;
        rect.width = right - left;
        rect.height = bottom - top;
        return rect;
    }

    /**
     * 描绘版式中哦文本占位符的页眉页脚文本
     *
     * @param g2d    - 图形上下文
     * @param shape  - 占位符对象
     * @param newStr - 字符串
     * @param xScale - 视图的缩放比例X方向
     * @param yScale - 视图的缩放比例Y方向
     * @param loc    - 视图区域
     */
    public static void paintHeaderFooterObject(Graphics2D g2d, ShapeObject shape, String[] newStr,
                                               double xScale, double yScale, Point2D loc) {
        // The colour index comes from the shape's grandparent model, and this entry always passes
        // isdrawClipRect as false.
        int defaultColor = shape.getParent().getParent().getDefaultColor();
        // 默认颜色3按1处理
        defaultColor = (defaultColor == 3) ? 1 : defaultColor;
        paintHeaderFooterText(g2d, shape, newStr, xScale, yScale, loc, defaultColor, false);
    }

    /**
     * 为指定的占位符设置最终的文本并描绘文本
     *
     * @param g2d            - 图形上下文
     * @param shapeObj       - 占位符对象
     * @param newStr         - 文本字符串
     * @param xScale         - 视图的缩放比例X方向
     * @param yScale         - 视图的缩放比例Y方向
     * @param loc            - 视图区域
     * @param defaultColor   - 默认颜色
     * @param isdrawClipRect -
     */
    public static synchronized void paintHeaderFooterText(Graphics2D g2d, ShapeObject shapeObj, String[] newStr,
                                                          double xScale, double yScale, Point2D loc,
                                                          final int defaultColor, final boolean isdrawClipRect) {
        // Header and footer text is only swapped in when the placeholder has an edited header or
        // footer, or when its text differs from newStr; otherwise the shape is painted with its
        // current text.
        if (!(PModelUtil.hasEditHeadFooter(shapeObj) || PgModelUtil.needsHeaderFooterUpdate(shapeObj, newStr))) {
            shapeObj.setisOutline(false);
            shapeObj.paint(g2d, xScale, yScale, loc, false, false, -1, defaultColor, isdrawClipRect);
            return;
        }
        // From here the shape's text document is edited for real: the header and footer text is
        // substituted inside a collected compound edit, painted, then undone, so after the call
        // the model holds its original text again.
        TextObject gto = (TextObject) shapeObj.getDataByPointer();
        SimpleTextView tv = gto.getEWord();
        Document2 doc = tv.getDocument();
        // Save protection is raised before any edit and lowered in finally, so it is cleared even
        // when painting throws or the mediator is missing.
        try {
            doc.getSysSheet().setProtectMustSave(true);
            Presentation ppModel = (Presentation) PGRenderUtils.getPresentationFromSheet(doc);
            GraphicsMediator mediator = ppModel.getMediator();
            // Returning here skips painting, but the finally block still clears the protection
            // flag.
            if (mediator == null) return;

            // Prefers the presentation view's undo manager; without a view, the shared manager is
            // used and created on first need.
            TextUndoManager undoMgr = ppModel.getPresentationView() != null
                    ? ppModel.getPresentationView().getUndoManager()
                    : (sharedUndoManager != null ? sharedUndoManager : (sharedUndoManager = new TextUndoManager(200)));

            // Collection mode 2 gathers every edit made by replaceHeaderFooter into one
            // ECompoundEdit, which lets the later undo reverse them together; start and end must
            // use the same mode.
            undoMgr.startCollectEdit(2);
            // View events are stopped and the caret handler is flushed before and after the
            // replacement, so pending caret work is settled on both sides of the temporary text.
            tv.stopViewEvent();
            tv.getUI().getCaretHandler().flush();
            boolean changed = PModelUtil.replaceHeaderFooter(doc, gto.getRange(), newStr);
            tv.getUI().getCaretHandler().flush();
            ECompoundEdit e = undoMgr.endCollectEdit(2);
            // Only a real change needs relayout and the later undo; when nothing changed the shape
            // paints with its current text.
            if (changed) {
                gto.getView().setDocument(doc);
                gto.getView().relayout();
                // On the shape's first paint, if its text bounds are not yet valid, the text
                // object is sized to the default text size times the view scale (1.0 when the
                // mediator has no view) before layout. The first-paint flag is then cleared so
                // this sizing runs once.
                if (shapeObj.isFirstPaint()) {
                    if (!shapeObj.isTextBoundsAvlid()) {
                        TextObject to = (TextObject) shapeObj.getDataByPointer();
                        GraphicsMediator media = ppModel.getMediator();
                        double viewScale = 1;
                        // Any failure while sizing is swallowed; layout still runs with whatever
                        // size the text object already had.
                        try {
                            Rectangle2D dim = shapeObj.getDefaultTextSize();
                            viewScale = media.getView() != null ? media.getView().getViewScale() : 1.0;
                            to.resetSize(-1, -1, (float) (dim.getWidth() * viewScale), (float) (dim.getHeight() * viewScale), viewScale);
                        } catch (Exception e1) {
                        }

                        to.dolayout();
                    }
                    if (ppModel.getMediator() != null) {
                        ViewChange.recalcTextBox(shapeObj, ppModel.getMediator().getView(), 0);
                    }
                    shapeObj.setFirstPaint(false);
                } else {
                    if (ppModel.getMediator() != null) {
                        ViewChange.recalcTextBox(shapeObj, ppModel.getMediator().getView(), 0);
                    }
                }
                shapeObj.setisOutline(false);
                shapeObj.paint(g2d, xScale, yScale, loc, false, false, -1, defaultColor, isdrawClipRect);

                // undo restores the original text and die releases the compound edit; the view is
                // then relaid out and the text box recalculated so both match the restored
                // content.
                e.undo();
                e.die();

                gto.getView().setDocument(doc);
                gto.getView().relayout();

                if (ppModel.getMediator() != null) {
                    ViewChange.recalcTextBox(shapeObj, ppModel.getMediator().getView(), 0);
                }
            } else {
                shapeObj.setisOutline(false);
                shapeObj.paint(g2d, xScale, yScale, loc, false, false, -1, defaultColor, isdrawClipRect);
            }
        } finally {
            doc.getSysSheet().setProtectMustSave(false);
        }
    }

    @Override
    public void onObjectChange(ObjectChangeEvent e) {
        // Dispatches by event type: 200 goes to the changed-objects handler, 201 to the layout
        // handler, 203 to the repaint handler; any other type is ignored.
        if (e.getEventType() == 200) {
            handleSlideObjectsChanged(e);
        } else if (e.getEventType() == 201) {
            handleSlideLayoutChanged(e);
        } else if (e.getEventType() == 203) {
            handleSlideObjectsRepaint(e);
        }
    }

    /**
     * 返回指定的是否已经按下Shift键
     */
    public boolean isPressShift() {
        return pressShift;
    }

    /**
     * 返回向后移动的像素数
     *
     * @param recs - 矩形
     * @return 整型，向后移动的像素数
     */
    protected int getRightOverflow(Rectangle recs) {
        // Horizontal scroll needed for a rectangle in view pixels: how far its right edge passes
        // the preferred width or, when it fits on the right, how far its left edge sits left of 0.
        // Example: width 800 with rect x 700, w 150 gives 50; rect x -20, w 100 gives 20; null
        // gives 0.
        if (recs == null) return 0;

        int right = 0;
        int oldRight = getSlidePreferredWidth();// 滚动面板的大小

        if (recs.x + recs.width >= oldRight) {
            right = recs.x + recs.width - oldRight;
        } else if (recs.x < 0) {
            right = -recs.x;
        }

        return right;
    }

    /**
     * 返回向前移动的像素数
     *
     * @param recs - 矩形
     * @return 整型，向前移动的像素数
     */
    protected int getLeftOverflow(Rectangle recs) {
        // Only the part left of 0 counts, e.g. x -30 returns 30; any x of 0 or more returns 0.
        if (recs == null) return 0;

        int left = 0;

        if (recs.x < 0) {
            left = -recs.x;
        }

        return left;
    }

    /**
     * 返回向下溢出需要移动的像素数
     *
     * @param recs - 矩形
     * @return 整型，移动的像素数
     */
    protected int getBottomOverflow(Rectangle recs) {
        // Vertical overflow against the preferred height. A rectangle starting at 0 or below
        // counts only its bottom excess; one starting above 0 adds its top excess to any bottom
        // excess. Example: height 600, y -10, h 640 gives 10 + 30 = 40; y -10, h 100 gives 10.
        if (recs == null) return 0;

        int bottom = 0;
        int oldBottom = getSlidePreferredHeight();

        if (recs.y >= 0) {
            if (recs.y + recs.height > oldBottom) bottom = recs.y + recs.height - oldBottom;
        } else {
            bottom = recs.y + recs.height <= oldBottom ? -recs.y
                    : -recs.y + (recs.y + recs.height - oldBottom);
        }

        return bottom;
    }

    /**
     * 返回向上溢出需要移动的像素数
     *
     * @param recs - 矩形
     */
    protected int getTopOverflow(Rectangle recs) {
        // The part above 0 plus an 8 pixel margin, e.g. y -12 returns 20; a y of 0 or more returns
        // 0.
        if (recs == null) return 0;

        int top = 0;

        if (recs.y < 0) top = (-recs.y) + 8;

        return top;
    }

    /**
     * 添加用户监控线为水平方向新的监控线
     *
     * @param y - 监控线在视图中的y坐标
     * @see #setPressGuidesHIndex(int)
     * @see #setPressGuidesVIndex(int)
     * @see #getPressGuidesHIndex()
     * @see #getPressGuidesVIndex()
     * @see #getViewGuidesH()
     * @see #getViewGuidesV()
     */
    public void addHGuide(double y) {
        // y is clamped into the viewport's vertical span measured from the current origin, e.g.
        // origin 8 and height 600 keep y within 8..608.
        if (getGuideManager() != null) {
            Rectangle r = viewArea.getBounds();

            if (r != null) {
                Point2D loc = getViewLocation();

                if (y > (loc.getY() + r.getHeight())) {
                    y = loc.getY() + r.getHeight();
                }

                if (y < loc.getY()) {
                    y = loc.getY();
                }
            }

            // At most 8 horizontal guides are kept; further requests are dropped.
            if (getGuideManager().getGuideLinesHCount() >= 8) {
                return;
            }

            // A guide already at the same whole pixel is not added twice; the comparison truncates
            // both values to int.
            double[] gv = getViewGuidesH();

            if (gv != null) {
                for (int i = 0; i < gv.length; i++) {
                    if ((int) y == (int) gv[i]) {
                        return;
                    }
                }
            }

            // Converts back to model units, the inverse of getViewGuidesH: subtract the origin,
            // divide by viewScale/WHScale, then by pixelScale. Example: origin 8,
            // viewScale/WHScale 0.5 and pixelScale 1 turn y 108 into 200.
            Point2D vloc = getViewLocation();
            double vsf = getViewScale() / getWHScale();
            float lValue = (float) ((y - vloc.getY()) / vsf) / Units.pixelScale;
            getGuideManager().addGuideLineH(lValue);
        }
    }

    /**
     * 开启编辑状态，进入编辑后显示光标
     */
    @Override
    public void beginEdit() {
        // The caret is shown only if the superclass call actually started editing.
        super.beginEdit();

        if (isEditing()) {
            getEWord().getCaret().setVisible(true);
        }
    }

    @Override
    public void beginEdit(ShapeObject shapeObj) {
        // Placeholders matched by isEvenPlaceholderType with a positive layout position are
        // prepared with checkHolderTextObject(..., true); stopEdit calls it with false under the
        // same condition. Other shapes without content first have their text style animations
        // normalized for the current slide.
        boolean needPos = false;
        boolean initPosFlag = PGRenderUtils.isEvenPlaceholderType(shapeObj.getPlaceHolderType())
                && shapeObj.getLayoutPosition() > 0;

        if (initPosFlag) {
            PModelUtil.checkHolderTextObject(shapeObj, this, true);
        } else if (!shapeObj.hasContent()) {
            PresentationMediator presentationMediator = (PresentationMediator) mediator;
            presentationMediator.normalizeTextStyleAnimations(
                    presentationMediator.getPresentation().getSlide(), shapeObj);
        }

        // For a group whose selection is exactly one text-editable child, editing targets that
        // child instead of the group.
        if (shapeObj.isGroup()) {
            ShapeObject tmpShape[] = ((Group) shapeObj).getSelectedObjects();

            if (tmpShape != null && tmpShape.length == 1 && ShapeHelper.isTextEditable(tmpShape[0])) {
                shapeObj = tmpShape[0];
            }
        }

        // Object type 23 starts the caret just after the first '\007' character; with none,
        // indexOf returns -1 and the caret starts at 0. needPos requests a relayout afterwards,
        // because computeSlideSize adds an edited type 23 object to the sized bounds.
        if (shapeObj.getObjectType() == 23) {
            needPos = true;
            TextObject textObject = (TextObject) shapeObj.getDataByPointer();
            textObject.setInitCaretPosition(textObject.getTextString().indexOf('\007') + 1);
        }

        super.beginEdit(shapeObj);

        // Ruler info is refreshed only when editing really started.
        if (isEditing()) {
            Object tmpEditObject = shapeObj.getGroup();
            PUtilities.updateRulerInfo(this, (Presentation) mediator.getModel());
        }

        if (needPos) {
            refreshLayout();
        }
    }

    /**
     * 添加用户监控线为垂直方向新的监控线
     *
     * @param x - 监控线在视图中的x坐标
     * @see #setPressGuidesHIndex(int)
     * @see #setPressGuidesVIndex(int)
     * @see #getPressGuidesHIndex()
     * @see #getPressGuidesVIndex()
     * @see #getViewGuidesH()
     * @see #getViewGuidesV()
     */
    public void addVGuide(double x) {
        // Mirrors addHGuide along x: clamped to the viewport's width and capped at 8 vertical
        // guides. Unlike the horizontal case, the conversion divides by the plain view scale,
        // matching getViewGuidesV.
        if (getGuideManager() != null) {
            Rectangle r = viewArea.getBounds();

            if (r != null) {
                Point2D loc = getViewLocation();

                if (x > (loc.getX() + r.getWidth())) {
                    x = loc.getX() + r.getWidth();
                }

                if (x < loc.getX()) {
                    x = loc.getX();
                }
            }

            if (getGuideManager().getGuideLinesVCount() >= 8) {
                return;
            }

            double[] gv = getViewGuidesV();

            if (gv != null) {
                for (int i = 0; i < gv.length; i++) {
                    if ((int) x == (int) gv[i]) {
                        return;
                    }
                }
            }

            Point2D vloc = getViewLocation();
            double vsf = getViewScale();
            float lValue = (float) ((x - vloc.getX()) / vsf) / Units.pixelScale;
            getGuideManager().addGuideLineV(lValue);
        }
    }

    /**
     * 绘制定制虚线上的实时测量信息。
     *
     * @param g2d         - 给定的图形上下文
     * @param rx          -
     * @param ry          -
     * @param mp          -
     * @param viewWidth   - 视图宽度
     * @param viewHeight  - 视图高度
     * @param xScale      - 视图的缩放比例X方向
     * @param yScale      - 视图的缩放比例Y方向
     * @param viewLocPara - 视图区域
     */
    public void paintGuideMeasure(Graphics2D g2d, int rx, int ry, Point mp,
                                  int viewWidth, int viewHeight, double xScale, double yScale,
                                  Point2D viewLocPara) {
        // Nothing is drawn unless a drag point exists with at least one coordinate set; the
        // horizontal case applies while a horizontal guide is pressed, otherwise the vertical
        // case.
        if ((mp != null) && ((mp.x != -1) || (mp.y != -1))) {
            if (getGuideManager() != null) {
                int mpx = mp.x;
                int mpy = mp.y;
                boolean isH = (pressGuidesH != -1);

                // The label is skipped when the dragged guide or the finger lies outside the
                // viewport along either checked axis, so it never appears beyond the slide area.
                if (isH) {
                    if ((tempGuidesH < viewLocPara.getY())
                            || (tempGuidesH > (viewLocPara.getY() + viewHeight))) {
                        return;
                    }

                    if ((mpx < viewLocPara.getX())
                            || (mpx > (viewLocPara.getX() + viewWidth))) {
                        return;
                    }
                } else {
                    if ((tempGuidesV < viewLocPara.getX())
                            || (tempGuidesV > (viewLocPara.getX() + viewWidth))) {
                        return;
                    }

                    if ((mpy < viewLocPara.getY())
                            || (mpy > (viewLocPara.getY() + viewHeight))) {
                        return;
                    }
                }

                // A coordinate stored as -1 by setGuidesMousePointX/Y is filled from rx or ry, the
                // temporary guide values that paintGridAndGuides passes in.
                if (mpx == -1) {
                    mpx = rx;
                }

                if (mpy == -1) {
                    mpy = ry;
                }

                Color oc = g2d.getColor();

                // A white 38 by 23 box centred on the point backs the label.
                g2d.setColor(Color.white);
                g2d.fillRect(mpx - 19, mpy - 11, 38, 23);
                g2d.setColor(Color.black);

                double slw = 0;
                double slh = 0;
                double mlw = 0;
                double mlh = 0;

                // mlw and mlh are half the viewport in model units, the centre line from which
                // distance is measured when Shift is not held.
                mlw = viewWidth / xScale / Units.pixelScale / 2.d;
                mlh = viewHeight / yScale / Units.pixelScale / 2.d;

                double gap = 0;
                int direction = 0; // 0:是不画箭头，1:向右画，2：向左画，3：向上画 4,向下画

                // gap is the dragged guide's model position minus the centre or, with Shift, minus
                // the pressed guide's stored position; a negative gap picks the upward arrow (3),
                // a positive one the downward arrow (4), zero no arrow.
                if (isH) {
                    slh = ((tempGuidesH - viewLocPara.getY()) / yScale / Units.pixelScale);

                    if (!isPressShift()) {
                        gap = slh - mlh;
                    } else {
                        float[] pHGuide = getGuideManager().getGuideLinesH();

                        gap = slh - pHGuide[pressGuidesH];
                    }

                    if (gap < 0) {
                        direction = 3;
                    } else if (gap > 0) {
                        direction = 4;
                    }
                } else {
                    // Vertical guides use x the same way: a positive gap picks the rightward arrow
                    // (1), a negative one the leftward arrow (2).
                    slw = ((tempGuidesV - viewLocPara.getX()) / xScale / Units.pixelScale);

                    if (isPressShift()) {
                        float[] pVGuide = getGuideManager().getGuideLinesV();

                        gap = slw - pVGuide[pressGuidesV];
                    } else {
                        gap = slw - mlw;
                    }

                    if (gap > 0) {
                        direction = 1;
                    } else if (gap < 0) {
                        direction = 2;
                    }
                }

                // 换算为厘米并保留两位小数
                gap = (int) (Math.abs(PUtilities.CMTransform(gap * 0.035277777777777776)) * 100) / 100.0;

                // gap is already non-negative and cut, not rounded, to two decimals, so 2.349
                // becomes 234 and then 2.34.
                String guideW = Double.toString(Math.abs(gap));
                // Metrics were taken from the 1000x font, so each is divided by 1000 and
                // multiplied by pixelScale; the text is then centred on the point, using the
                // ascent for the baseline.
                double guideWidth = guideFontMetrics.stringWidth(guideW) / 1000 * Units.pixelScale;
                double guideHeight = guideFontMetrics.getHeight() / 1000 * Units.pixelScale;
                double guideAscent = guideFontMetrics.getAscent() / 1000 * Units.pixelScale;

                Font oneFont = g2d.getFont();

                g2d.setFont(labelFont);

                double left = mpx - guideWidth / 2;
                double top = guideAscent + (mpy - guideHeight / 2);

                g2d.drawString(guideW, (int) left, (int) top);

                // Arrows are drawn in local coordinates by translating to the label, drawing, and
                // translating back by the same amounts; horizontal arrows sit under the text,
                // vertical ones to its right.
                GeneralPath ap = getArrowShape(direction);

                if (ap != null) {
                    if ((direction == 1) || (direction == 2)) {
                        g2d.translate(mpx - 13, mpy + guideHeight / 2 - 1);
                        g2d.draw(ap);

                        // With Ctrl, a small plus sign is drawn at the tail end of the arrow,
                        // opposite its head.
                        if (pressCtrl) {
                            if (direction == 1) {
                                g2d.drawLine(1, 4, 5, 4);
                                g2d.drawLine(3, 2, 3, 6);
                            } else {
                                g2d.drawLine(20, 4, 24, 4);
                                g2d.drawLine(22, 2, 22, 6);
                            }
                        }

                        g2d.translate(-mpx + 13, -mpy - guideHeight / 2 + 1);
                    }

                    if ((direction == 3) || (direction == 4)) {
                        g2d.translate(mpx + guideWidth / 2 + 1, mpy - 9);
                        g2d.draw(ap);

                        if (pressCtrl) {
                            if (direction == 3) {
                                g2d.drawLine(2, 15, 6, 15);
                                g2d.drawLine(4, 13, 4, 17);
                            } else {
                                g2d.drawLine(2, 3, 6, 3);
                                g2d.drawLine(4, 1, 4, 5);
                            }
                        }

                        g2d.translate(-mpx - guideWidth / 2 - 1, -mpy + 9);
                    }
                }

                g2d.setFont(oneFont);
                g2d.setColor(oc);
            }
        }
    }

    @Override
    public void changeEditorBackground() {
        // The background is left as it is without an edit object and editor, or for object type
        // 23.
        if ((editObject == null) || (getEditor() == null)) return;

        if (editObject.getObjectType() == 23)
            return;
        Presentation presentation = (Presentation) getMediator().getModel();
        Color editorBG = null;

        // Tables use their own cached fill; when that yields null, the slide fill's representative
        // colour is used.
        if (editObject.isPGFreeTable()) { // 表格
            editorBG = editObject.getFillInfo().getCachedFill(editObject.getShareAttLib(),
                    editObject.getFillAttRow(), editObject.getFillAttLib(),
                    editObject.getParent() != null ? editObject.getParent().getColorScheme() : null, 0);

            if (editorBG == null) {
                BasicSlide bs = presentation.getSlide();

                editorBG = FillPaintKit.getFillRepresentativeColor(bs.getSharedAttrLib(),
                        268435479, bs.getFill(), bs.getColorScheme(), 0);
            }
        } else if (getEditor() instanceof SimpleTextView) { // 文本
            // Text editors sample the colour near the end of the range: offset end-2 when the
            // range holds more than one character, otherwise end-1.
            SimpleTextView tv = ((SimpleTextView) getEditor());
            TextObjectEditor go = tv.getTextObject();

            if (go != null) {
                Element2 g2 = go.getRange();
                Document2 doc = tv.getDocument();
                long start = g2.getStartOffset(doc);
                long end = g2.getEndOffset(doc);
                long offset = end - start > 1 ? end - 2 : end - 1;

                editorBG = PGRenderUtils.getTextColor(doc.getLeaf(offset), doc.getParagraph(offset), doc, false);

                if (editorBG != null) {
                    // 取文本颜色的反色作为背景，接近灰色时用白色
                    editorBG = ColorUtil.makeColor(255 - editorBG.getRed(), 255 - editorBG.getGreen(), 255 - editorBG.getBlue());

                    // Inverting a mid gray gives another mid gray, so an inverse with every
                    // channel within 10 of 128 falls back to white; e.g. text (120,125,130)
                    // inverts to (135,130,125) and becomes white.
                    int red = editorBG.getRed();
                    int green = editorBG.getGreen();
                    int blue = editorBG.getBlue();

                    if (Math.abs(red - 128) < 10 && Math.abs(green - 128) < 10 && Math.abs(blue - 128) < 10) {
                        editorBG = Color.WHITE;
                    }
                }
            }
        }

        // The computed colour is used only when one was found and the presentation's default
        // colour is 0; otherwise the editor background is white.
        if (getEditor() instanceof SimpleTextView) {
            ((SimpleTextView) getEditor()).setViewBackground(
                    (null == editorBG || presentation.getDefaultColor() != 0) ? Color.WHITE : editorBG);
        }
    }

    /**
     * 创建并返回该视图组件的触摸监听器
     */
    @Override
    protected ShapeTouchHandler createMouseListener() {
        return new SlideTouchHandler(this);
    }

    @Override
    public void dispose() {
        // Listeners are removed and the viewport is detached from the presentation before the
        // references are dropped; after this, methods that dereference viewArea or
        // presentationView must not be called.
        uninstallListeners();

        if (viewArea != null) {
            viewArea.setPresentation(null);
        }

        viewArea = null;
        presentationView = null;

        super.dispose();
    }

    public Dimension getAllSlideSize() {
        return null;
    }

    @Override
    public int getAppType() {
        return 2;
    }

    /**
     * 返回内容缩放比例
     *
     * @return 浮点型
     */
    public abstract double getAutoFitScale();

    /**
     * 获取视图区域的默认先上点
     */
    protected Point getBaseLocation() {
        // Returns the shared baseLocationBuffer, which is overwritten on every call, so callers
        // must copy it to keep it. Outside preview it is the viewport's top-left; in preview, or
        // without viewport bounds, it copies the superclass view location.
        if ((viewArea != null) && (viewArea.getBounds() != null) && (!isPreview)) {
            baseLocationBuffer.setLocation(viewArea.getBounds().x, viewArea.getBounds().y);
        } else {
            baseLocationBuffer.setLocation(super.getViewLocation());
        }

        return baseLocationBuffer;
    }

    /**
     * 返回长方形的绘制面板
     */
    public Rectangle getBounds() {
        // Bounds in the view's own coordinates: the origin is always (0,0) and the size comes from
        // the current layout.
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    /**
     * 获取网格间隔
     */
    public float getGridSpace() {
        // Fixed at 0.2; paintGridAndGuides clamps whatever this returns into 0.1..5.079.
        return 2f * 10 / 100;
    }

    public GuideLineSet getGuideManager() {
        return guideManager;
    }

    public Point getGuidesMousePoint() {
        return guidesMousePoint;
    }

    public ShapeObject getHyperLinkObject() {
        return null;
    }

    /**
     * 返回最大的尺寸
     */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * 返回最小的尺寸
     */
    public Dimension getMinimumSize() {
        // Viewport view size when a viewport exists; with viewArea null, a third of the screen in
        // each axis.
        return viewArea != null
                ? new Dimension(viewArea.getViewWidth(), viewArea.getViewHeight())
                : new Dimension((int) ((MainApp.getInstance().getScreenSize().width) * 0.33),
                (int) ((MainApp.getInstance().getScreenSize().height) * 0.33));
    }

    /**
     * 返回所在幻灯片外部所占的大小
     */
    protected Dimension getOutSlideSize() {
        // Offset that shifts the slide origin so objects lying outside the slide stay reachable: x
        // is the left overflow if there is one, otherwise minus the right overflow, and y is the
        // top overflow; getViewLocation adds it to the viewport's corner.
        com.android.java.awt.Shape shape = null;

        currentObjects = getCurrentObjects();

        if (currentObjects == null) {
            return new Dimension(0, 0);
        }

        double viewScale = getViewScale();// 视图缩放比例
        double asp_f = viewScale / getWHScale();// 放映区高宽比的缩放比例
        Point ll = getBaseLocation();// 基准点位置
        int minsx = Integer.MAX_VALUE;// 最小x
        int maxex = Integer.MIN_VALUE;// 最大x
        Rectangle vr = viewArea.getBounds();// 视图区域
        Rectangle nr = null;// 图形边框
        Rectangle ml = null;// 最小x
        Rectangle mr = null;// 最大x
        int x = 0, y = 0;
        int w = 0, h = 0;

        // Each object's show bounds are mapped to view pixels with the same scales and base point
        // that computeSlideSize uses; zero-area results are ignored by every test.
        for (int i = 0; i < currentObjects.length; i++) {
            shape = currentObjects[i].getShowBounds(2);

            Rectangle tmpr = ShapeHelper.transformShape(shape, viewScale, asp_f, ll).getBounds();

            w = tmpr.width;
            h = tmpr.height;
            x = tmpr.x;
            y = tmpr.y;

            // Tracks the leftmost object starting left of the base point and the rightmost one
            // ending past the viewport's right edge, while nr accumulates the union of all
            // non-empty bounds.
            if (minsx > x) { // 超出视图区域
                if ((w * h != 0) && (x < ll.x)) {
                    ml = tmpr;
                    minsx = x;
                }
            }

            if (maxex < (x + w)) { // 右边超出视图区域
                if ((w * h != 0) && ((x + w) > vr.x + vr.width)) {
                    mr = tmpr;
                    maxex = x + w;
                }
            }

            if (nr == null) {
                if ((w * h) != 0) {
                    nr = tmpr;
                }
            } else {
                if ((w * h) != 0) {
                    nr = extendRectangle(x, y, w, h, nr);
                }
            }
        }

        // 最小X超出
        if (ml != null) {
            // The leftmost object is widened by 8 on each side and the rightmost by 8 on the
            // right, so the overflow includes a margin; e.g. ml at x -40, width 100 becomes x -48,
            // width 116.
            ml.x -= 8;
            ml.width += 16;

            nr = extendRectangle(ml.x, ml.y, ml.width, ml.height, nr);
        }

        // 右边超出
        if (mr != null) {
            mr.width += 8;

            nr = extendRectangle(mr.x, mr.y, mr.width, mr.height, nr);
        }

        // If every object has zero area, nr stays null and the overflow helpers return 0, giving
        // (0,0).
        x = getLeftOverflow(nr);
        x = x == 0 ? -getRightOverflow(nr) : x;
        y = getTopOverflow(nr);

        return new Dimension(x, y);
    }

    /**
     * 返回首选尺寸
     */
    public Dimension getPreferredSize() {
        // With a viewport, the preferred size is the computed size of the current slide; with
        // viewArea null, a third of the screen.
        return (viewArea != null)
                ? getSingleSlideSize()
                : new Dimension((int) ((MainApp.getInstance().getScreenSize().width)
                * 0.33), (int) ((MainApp.getInstance().getScreenSize().height) * 0.33));
    }

    /**
     * 返回按下水平方向的监控线的索引
     */
    public int getPressGuidesHIndex() {
        return this.pressGuidesH;
    }

    /**
     * 返回按下垂直方向的监控线的索引
     */
    public int getPressGuidesVIndex() {
        return this.pressGuidesV;
    }

    /**
     * 返回单个幻灯片视图的大小
     */
    protected Dimension getSingleSlideSize() {
        // -100 is the value computeSlideSize reads as the current slide, taking objects from
        // getCurrentObjects instead of getObjectsOfSlide.
        return computeSlideSize(-100);
    }

    public Dimension getSize() {
        return new Dimension(getWidth(), getHeight());
    }

    public boolean getSlideChange() {
        return this.slideChange;
    }

    /**
     * 返回幻灯片的位置，目前设定左上角为0，0
     */
    public Point getSlideLocation() {
        return new Point(0, 0);
    }

    /**
     * 返回以最后一个幻灯片下方的内容和常态方式下幻灯片之间的矩离
     */
    protected int getSlidePreferredHeight() {
        // Height is at least the viewport's view height. When scaling is off and the slide plus
        // margin would not fit, it becomes the slide height (if larger) plus the margin, which is
        // twice the viewport's y when that is under 15, else 30. Example: view 500, slide 480, y
        // 20: margin 30, 500 < 510, so 500 + 30 = 530.
        int h1 = viewArea.getViewHeight();// 工作区视图的高度
        int h2 = viewArea.getLocation().getY() < 15 ? (int) viewArea.getLocation().getY() * 2 : 30;

        if (!viewArea.isScaleEnabled()) {
            if (h1 < viewArea.getBounds().height + h2) {
                if (h1 < viewArea.getBounds().height) {
                    h1 = viewArea.getBounds().height;
                }

                h1 += h2;
            }
        }

        return h1;
    }

    /**
     * 返回以最后一个幻灯片的右侧内容和常态方式下幻灯片之间的矩离
     */
    protected int getSlidePreferredWidth() {
        // Same rule along x: the margin is twice the viewport's x below 15, else 30, and is added
        // when scaling is off and the slide width plus margin exceeds the view width.
        int w1 = viewArea.getViewWidth();
        int w2 = (int) ((viewArea.getLocation().getX()) < 15 ? ((viewArea.getLocation().getX()) * 2) : 30);

        if (!viewArea.isScaleEnabled()) {
            if (w1 < viewArea.getBounds().width + w2) {
                if (w1 < viewArea.getBounds().width) {
                    w1 = viewArea.getBounds().width;
                }

                w1 += w2;
            }
        }

        return w1;
    }

    /**
     * 返回辅助线
     */
    public int getTempGuidesHValue() {
        return this.tempGuidesH;
    }

    /**
     * 返回辅助线
     */
    public int getTempGuidesVValue() {
        return this.tempGuidesV;
    }

    public int getTopAllSlideHeight() {
        return 0;
    }

    /**
     * 返回用于从UIDefaults检索UI类的键的前缀的字符串
     */
    public String getUIClassID() {
        return "SlideViewUI";
    }

    /**
     * 返回视图区域
     */
    public SlideViewport getViewArea() {
        return viewArea;
    }

    /**
     * 按照水平方向整理一组监控线
     */
    public double[] getViewGuidesH() {
        // Maps stored model positions to view y as model * (viewScale/WHScale) * pixelScale +
        // origin y, the inverse of addHGuide. A fresh array is built on each call; the result is
        // null without a guide manager or a horizontal list.
        if ((getGuideManager() != null) && (getGuideManager().getGuideLinesH() != null)) {
            float[] gvh = getGuideManager().getGuideLinesH();
            Point2D doublePoint = getViewLocation();
            double vsf = getViewScale();
            double msf = getWHScale();

            vsf = vsf / msf;

            double[] plh = new double[gvh.length];

            for (int i = 0; i < gvh.length; i++) {
                plh[i] = gvh[i] * vsf * Units.pixelScale + doublePoint.getY();
            }

            return plh;
        }

        return null;
    }

    /**
     * 按照垂直方向整理一组监控线
     */
    public double[] getViewGuidesV() {
        // Vertical counterpart: uses the plain view scale and origin x, matching addVGuide.
        if ((getGuideManager() != null) && (getGuideManager().getGuideLinesV() != null)) {
            float[] gvh = getGuideManager().getGuideLinesV();
            Point2D doublePoint = getViewLocation();
            double vsf = getViewScale();

            double[] plh = new double[gvh.length];

            for (int i = 0; i < gvh.length; i++) {
                plh[i] = (gvh[i] * vsf * Units.pixelScale + doublePoint.getX());
            }

            return plh;
        }

        return null;
    }

    /**
     * 返回视图区域的原点
     */
    @Override
    public Point2D getViewLocation() {
        // Editing view: the origin is recomputed only while recalcLocation is set, from the
        // viewport's corner plus getOutSlideSize, and each axis is kept at 8 or more. Example:
        // corner (20,30) with offset (-40,0) gives (-20,30), which is clamped to (8,30).
        if ((viewArea != null) && (viewArea.getBounds() != null) && (!isPreview)) {
            if (recalcLocation) {
                int old_x = (int) viewPoint.getX();
                int old_y = (int) viewPoint.getY();
                Dimension outdim = getOutSlideSize();

                viewPoint.setLocation(viewArea.getBounds().x + outdim.width,
                        viewArea.getBounds().y + outdim.height);

                if ((int) (viewPoint.getX()) < 8) {
                    viewPoint.setLocation(8d, viewPoint.getY());
                }

                if ((int) (viewPoint.getY()) < 8) {
                    viewPoint.setLocation(viewPoint.getX(), 8d);
                }

                recalcLocation = false;

                // The previous integer origin is saved so refreshLayout can tell whether it moved.
                if (lastViewPoint == null) lastViewPoint = new Point();

                lastViewPoint.setLocation(old_x, old_y);
            }

            // viewPoint itself is returned, so callers see later recalculations through the same
            // object.
            return viewPoint;
        } else {
            // Reached in preview or without viewport bounds: in preview with bounds the slide is
            // centred in the view, e.g. a view 1000 wide and a slide 800 wide give x 100;
            // otherwise the superclass origin is used.
            if ((viewArea != null) && (viewArea.getBounds() != null)) {
                viewPoint.setLocation((getSize().width - viewArea.getBounds().width) / 2,
                        (getSize().height - viewArea.getBounds().height) / 2);
            } else {
                viewPoint.setLocation(super.getViewLocation());
            }

            return viewPoint;
        }
    }

    /**
     * 返回视图区域的矩形
     */
    public Rectangle getViewRect() {
        return viewArea.getBounds();
    }

    protected int getViewType() {
        // Slide model type that object change events must carry to reach this view's handlers; -1
        // in this class.
        return -1;
    }

    /**
     * 打开图形上下文画出一个网格精确点
     *
     * @param g2d        - 图形上下文
     * @param cx         - 绘制矩形的中心x坐标
     * @param cy         - 绘制矩形的中心y坐标
     * @param vw         - 绘制矩形的宽度
     * @param vh         - 绘制矩形的高度
     * @param step       - 精确点之间的间隔点
     * @param interval   - 每个间隔内的点数
     * @param drawresult - 是否绘制十字形的点
     */
    public void paintGridDots(Graphics2D g2d, int cx, int cy, int vw, int vh,
                              double step, int interval, boolean drawresult) {
        // Dots are laid out outward from the centre (cx, cy) in each direction, so one dot always
        // falls on the centre and the pattern is symmetric about it. The first loop nests draw
        // rows every step with a dot every gap = step/interval; the k != cx and j != cy tests stop
        // the centre column and row being drawn twice.
        double gap = step / interval;
        int ww = vw / 2;
        int hh = vh / 2;

        for (double j = cy; j <= cy + hh; j += step) {
            for (double k = cx; k <= cx + ww; k += gap) {
                // drawresult draws a four-pixel plus around the point, leaving its centre empty,
                // instead of a single pixel.
                if (drawresult) {
                    g2d.fillRect((int) k, (int) j - 1, 1, 1);
                    g2d.fillRect((int) k, (int) j + 1, 1, 1);
                    g2d.fillRect((int) k - 1, (int) j, 1, 1);
                    g2d.fillRect((int) k + 1, (int) j, 1, 1);
                } else {
                    g2d.fillRect((int) k, (int) j, 1, 1);
                }
            }

            for (double k = cx; k >= cx - ww; k -= gap) {
                if (k != cx) {
                    if (drawresult) {
                        g2d.fillRect((int) k, (int) j - 1, 1, 1);
                        g2d.fillRect((int) k, (int) j + 1, 1, 1);
                        g2d.fillRect((int) k - 1, (int) j, 1, 1);
                        g2d.fillRect((int) k + 1, (int) j, 1, 1);
                    } else {
                        g2d.fillRect((int) k, (int) j, 1, 1);
                    }
                }
            }
        }

        for (double j = cy; j > cy - hh; j -= step) {
            if (j != cy) {
                for (double k = cx; k <= cx + ww; k += gap) {
                    if (drawresult) {
                        g2d.fillRect((int) k, (int) j - 1, 1, 1);
                        g2d.fillRect((int) k, (int) j + 1, 1, 1);
                        g2d.fillRect((int) k - 1, (int) j, 1, 1);
                        g2d.fillRect((int) k + 1, (int) j, 1, 1);
                    } else {
                        g2d.fillRect((int) k, (int) j, 1, 1);
                    }
                }

                for (double k = cx; k >= cx - ww; k -= gap) {
                    if (k != cx) {
                        if (drawresult) {
                            g2d.fillRect((int) k, (int) j - 1, 1, 1);
                            g2d.fillRect((int) k, (int) j + 1, 1, 1);
                            g2d.fillRect((int) k - 1, (int) j, 1, 1);
                            g2d.fillRect((int) k + 1, (int) j, 1, 1);
                        } else {
                            g2d.fillRect((int) k, (int) j, 1, 1);
                        }
                    }
                }
            }
        }

        // With more than one dot per interval, columns every step are filled in vertically, and
        // positions where loop % interval is 0 are skipped because the row pass already drew them.
        // Example: step 20, interval 4 give gap 5: rows every 20 px with dots every 5 px, and
        // columns add dots at 5, 10 and 15 px between rows.
        if (interval > 1) {
            for (double k = cx; k <= cx + ww; k += step) {
                int loop = 0;

                for (double j = cy; j <= cy + hh; j += gap) {
                    if ((loop % interval) == 0) {
                        loop++;
                    } else {
                        if (drawresult) {
                            g2d.fillRect((int) k, (int) j - 1, 1, 1);
                            g2d.fillRect((int) k, (int) j + 1, 1, 1);
                            g2d.fillRect((int) k - 1, (int) j, 1, 1);
                            g2d.fillRect((int) k + 1, (int) j, 1, 1);
                        } else {
                            g2d.fillRect((int) k, (int) j, 1, 1);
                        }
                        loop++;
                    }
                }

                loop = 0;

                for (double j = cy; j >= cy - hh; j -= gap) {
                    if ((loop % interval) == 0) {
                        loop++;
                    } else {
                        if (drawresult) {
                            g2d.fillRect((int) k, (int) j - 1, 1, 1);
                            g2d.fillRect((int) k, (int) j + 1, 1, 1);
                            g2d.fillRect((int) k - 1, (int) j, 1, 1);
                            g2d.fillRect((int) k + 1, (int) j, 1, 1);
                        } else {
                            g2d.fillRect((int) k, (int) j, 1, 1);
                        }
                        loop++;
                    }
                }
            }

            // Columns left of the centre, again skipping the centre column that is already drawn.
            for (double k = cx; k > cx - ww; k -= step) {
                if (k != cx) {
                    int loop = 0;

                    for (double j = cy; j <= cy + hh; j += gap) {
                        if ((loop % interval) == 0) {
                            loop++;
                        } else {
                            if (drawresult) {
                                g2d.fillRect((int) k, (int) j - 1, 1, 1);
                                g2d.fillRect((int) k, (int) j + 1, 1, 1);
                                g2d.fillRect((int) k - 1, (int) j, 1, 1);
                                g2d.fillRect((int) k + 1, (int) j, 1, 1);
                            } else {
                                g2d.fillRect((int) k, (int) j, 1, 1);
                            }
                            loop++;
                        }
                    }

                    loop = 0;

                    for (double j = cy; j >= cy - hh; j -= gap) {
                        if ((loop % interval) == 0) {
                            loop++;
                        } else {
                            if (drawresult) {
                                g2d.fillRect((int) k, (int) j - 1, 1, 1);
                                g2d.fillRect((int) k, (int) j + 1, 1, 1);
                                g2d.fillRect((int) k - 1, (int) j, 1, 1);
                                g2d.fillRect((int) k + 1, (int) j, 1, 1);
                            } else {
                                g2d.fillRect((int) k, (int) j, 1, 1);
                            }
                            loop++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each path is built once and reused: 1 is a line from -5 to 25 with its head at 25, 2 the
     * same line headed at -5, 3 a line from 0 to 18 headed at the top, 4 headed at the bottom. Any
     * other value, including 0, returns null and no arrow is drawn.
     */
    public GeneralPath getArrowShape(int dir) {
        if (dir == 1) {
            if (rightArrow == null) {
                rightArrow = new GeneralPath();
                rightArrow.moveTo(-5, 1);
                rightArrow.lineTo(25, 1);
                rightArrow.lineTo(24, 0);
                rightArrow.lineTo(24, 2);
                rightArrow.lineTo(25, 1);
                rightArrow.closePath();
            }

            return rightArrow;
        } else if (dir == 2) {
            if (leftArrow == null) {
                leftArrow = new GeneralPath();
                leftArrow.moveTo(-5, 1);
                leftArrow.lineTo(-4, 0);
                leftArrow.lineTo(-4, 2);
                leftArrow.lineTo(-5, 1);
                leftArrow.lineTo(25, 1);
                leftArrow.closePath();
            }

            return leftArrow;
        } else if (dir == 3) {
            if (topTick == null) {
                topTick = new GeneralPath();
                topTick.moveTo(1, 0);
                topTick.lineTo(2, 1);
                topTick.lineTo(0, 1);
                topTick.lineTo(1, 0);
                topTick.lineTo(1, 18);
                topTick.closePath();
            }

            return topTick;
        } else if (dir == 4) {
            if (bottomTick == null) {
                bottomTick = new GeneralPath();
                bottomTick.moveTo(1, 0);
                bottomTick.lineTo(1, 18);
                bottomTick.lineTo(2, 17);
                bottomTick.lineTo(0, 17);
                bottomTick.lineTo(1, 18);
                bottomTick.closePath();
            }

            return bottomTick;
        }

        return null;
    }

    /**
     * 安装监听器
     */
    @Override
    protected void installListeners() {
        super.installListeners();
    }

    @Override
    public boolean isDrawAbsorb() {
        // True only when the mediator's model is a Presentation whose view index is 0; false
        // without a mediator or model.
        boolean drawAbsorb = false;
        EditorController mediator = this.getMediator();

        if (mediator != null) {
            ObjectManager model = mediator.getModel();

            if (model != null && model instanceof Presentation) {
                drawAbsorb = ((Presentation) model).getViewIndex() == 0;
            }
        }

        return drawAbsorb;
    }

    /**
     * 是否绘制视图区域的边框
     */
    @Override
    public boolean isDrawBorder() {
        // Borders are drawn only while the application's active pane is this view's presentation
        // view.
        return MainApp.getInstance().getActivePane() == presentationView;
    }

    /**
     * 描绘母版中的对象及页眉页脚
     *
     * @param g2d     - 图形上下文
     * @param master  - 母板
     * @param slide   - 幻灯片
     * @param xScale  - 视图的缩放比例X方向
     * @param yScale  - 视图的缩放比例Y方向
     * @param viewLoc -
     */
    protected void paintMasterObjects(Graphics2D g2d, Master master, BasicSlide slide,
                                      double xScale, double yScale, Point2D viewLoc) {
        // Paints master objects onto a slide or notes page. The header and footer strings are
        // built first, in the order footer, date/time, number, header; slides leave the header
        // empty, and notes pages take all four from the notes master's settings.
        if ((master == null) || (slide == null)) return;
        ShapeObject shapeObj[] = master.getObjects();
        Shape oc = g2d.getClip();
        String newStr[] = null;

        if (shapeObj != null) {
            boolean headersOn = ((Presentation) slide.getParent()).getShowPageStyle();
            // The page number is the slide's index plus the presentation's starting number, e.g.
            // index 0 starting from 1 gives 1; it is formatted with the page style when that style
            // is shown, otherwise written as plain digits.
            int slideNo = ((Presentation) slide.getParent()).getSlideIndex(slide) + ((Presentation) slide.getParent()).getNumberFrom();
            final StringBuffer buf = new StringBuffer();

            if (headersOn)
                NumberUtil.formatNumber(slideNo, (byte) ((Presentation) slide.getParent()).getPageStyle(), buf);

            if (slide.isSlide()) {
                newStr = new String[4];
                newStr[0] = slide.isShowFooter() ? slide.getFooterContent() : "";
                newStr[1] = slide.isShowDateTime() ? slide.getDateTimeString() : "";
                newStr[2] = headersOn ? buf.toString() : String.valueOf(slideNo);
                newStr[3] = "";
            } else if (slide.isNotepage()) {
                BasicSlide bs = ((NotePage) slide).getMaster();

                newStr = new String[4];
                newStr[0] = bs.isShowFooter() ? bs.getFooterContent() : "";
                newStr[1] = bs.isShowDateTime() ? bs.getDateTimeString() : "";
                newStr[2] = headersOn ? buf.toString() : String.valueOf(slideNo);
                newStr[3] = bs.isShowHeader() ? bs.getHeaderContent() : "";
            }

            /* 判断对象是否隐藏，如果隐藏，不绘制 */
            for (int i = 0; i < shapeObj.length; i++) {
                // Hidden objects, text placeholders and objects whose view bounds miss the current
                // clip are skipped; a null clip lets everything paint.
                if (shapeObj[i].getHide() != 0) {
                    continue;
                }

                if ((shapeObj == null) || (shapeObj[i] == null)) {
                    continue;
                }

                int ph = shapeObj[i].getPlaceHolderType();

                // 识别文本占位符
                boolean isTextPlaceholder = PGRenderUtils.isTextPlaceholderType(shapeObj[i].getPlaceHolderType());

                if (isTextPlaceholder) {
                    continue;
                }

                Shape pshape = null;

                if (oc != null) {
                    pshape = ShapeHelper.transformShape(shapeObj[i].getShowBounds(1), xScale, yScale, viewLoc);
                    pshape = pshape.getBounds();
                }

                if ((oc != null) && !oc.intersects(pshape.getBounds())) {
                    continue;
                }

                // Each remaining master object is bound to the slide while it paints and rebound
                // to the master at the end of the same iteration.
                PgModelUtil.bindObjectToSlide(shapeObj[i], slide);

                // Objects without a TextObject paint directly after their paint proxy is cleared,
                // using the presentation's default colour.
                if ((shapeObj[i].getDataByPointer() == null)
                        || !(shapeObj[i].getDataByPointer() instanceof TextObject)) {
                    shapeObj[i].setisOutline(false);
                    if (shapeObj[i].getObjPaintProxy() != null) {
                        shapeObj[i].setObjPaintProxy(null);
                    }
                    shapeObj[i].paint(g2d, xScale, yScale, viewLoc, false, false, -1,
                            ((Presentation) mediator.getModel()).getDefaultColor(),
                            false, isDrawAbsorb);
                } else {
                    Presentation presentation = (Presentation) slide.getParent();

                    // On slides, placeholder types 6 to 9 paint only when their matching show flag
                    // is on and, on a title slide, only if the presentation shows them on title
                    // slides; other text-bearing types always take the header and footer path.
                    // Notes pages use the notes master's flags without the title-slide rule.
                    if (slide.isSlide()) { // 幻灯片
                        boolean slideCond = true;

                        if (slide.isTitleSlide()) {
                            if (!presentation.isShowOnTitleSlide()) {
                                slideCond = false;
                            }
                        }

                        if (ph == 6) {
                            if (slide.isShowDateTime() && slideCond) {
                                paintHeaderFooterObject(g2d, shapeObj[i], newStr, xScale, yScale, viewLoc);
                            }
                        } else if (ph == 7) {
                            if (slide.isShowNumber() && slideCond) {
                                paintHeaderFooterObject(g2d, shapeObj[i], newStr, xScale, yScale, viewLoc);
                            }
                        } else if (ph == 8) {
                            if (slide.isShowFooter() && slideCond) {
                                paintHeaderFooterObject(g2d, shapeObj[i], newStr, xScale, yScale, viewLoc);
                            }
                        } else if (ph == 9) {
                            if (slide.isShowHeader() && slideCond) {
                                paintHeaderFooterObject(g2d, shapeObj[i], newStr, xScale, yScale, viewLoc);
                            }
                        } else {
                            paintHeaderFooterObject(g2d, shapeObj[i], newStr, xScale, yScale, viewLoc);
                        }
                    } else if (slide.isNotepage()) { // 备注页
                        BasicSlide bs = ((NotePage) slide).getMaster();

                        if (ph == 6) {
                            if (bs.isShowDateTime()) {
                                paintHeaderFooterObject(g2d, shapeObj[i], newStr, xScale, yScale, viewLoc);
                            }
                        } else if (ph == 7) {
                            if (bs.isShowNumber()) {
                                paintHeaderFooterObject(g2d, shapeObj[i], newStr, xScale, yScale, viewLoc);
                            }
                        } else if (ph == 8) {
                            if (bs.isShowFooter()) {
                                paintHeaderFooterObject(g2d, shapeObj[i], newStr, xScale, yScale, viewLoc);
                            }
                        } else if (ph == 9) {
                            if (bs.isShowHeader()) {
                                paintHeaderFooterObject(g2d, shapeObj[i], newStr, xScale, yScale, viewLoc);
                            }
                        } else {
                            paintHeaderFooterObject(g2d, shapeObj[i], newStr, xScale, yScale, viewLoc);
                        }
                    }
                }

                PgModelUtil.bindObjectToSlide(shapeObj[i], master);
            }
        }
    }

    /**
     * 为指定的幻灯片描绘所有的页眉页脚
     *
     * @param g2d          - 图形上下文
     * @param slide        - 幻灯片
     * @param xScale       - 视图的缩放比例X方向
     * @param yScale       - 视图的缩放比例Y方向
     * @param viewLoc      - 视图区域
     * @param defaultColor - 默认的前景色
     * @param isDrawingRec - -
     */
    protected void paintSlideHeaderFooters(Graphics2D g2d, BasicSlide slide,
                                           double xScale, double yScale, Point2D viewLoc, int defaultColor, boolean isDrawingRec) {
        // Unlike paintMasterObjects, this paints only the holders fetched from the slide's main
        // master with 6, 7 and 8, gated by the slide's date/time, number and footer flags; a title
        // slide gets none of them when the presentation hides them there.
        Presentation presentation = (Presentation) slide.getParent();
        MainMaster master = (MainMaster) slide.getMaster();

        boolean slideCond = true;

        if (slide.isTitleSlide()) {
            if (!presentation.isShowOnTitleSlide()) {
                slideCond = false;
            }
        }

        if (slideCond == false) return;
        Shape oc = g2d.getClip();

        Shape pshape = null;
        String newStr[] = null;
        boolean headersOn = ((Presentation) slide.getParent()).getShowPageStyle();
        int slideNo = ((Presentation) slide.getParent()).getSlideIndex(slide) + ((Presentation) slide.getParent()).getNumberFrom();
        final StringBuffer buf = new StringBuffer();

        if (headersOn)
            NumberUtil.formatNumber(slideNo, (byte) ((Presentation) slide.getParent()).getPageStyle(), buf);

        if (slide.isSlide()) {
            newStr = new String[4];
            newStr[0] = slide.isShowFooter() ? slide.getFooterContent() : "";
            newStr[1] = slide.isShowDateTime() ? slide.getDateTimeString() : "";
            newStr[2] = headersOn ? buf.toString() : String.valueOf(slideNo);
            newStr[3] = "";
        } else if (slide.isNotepage()) {
            BasicSlide bs = ((NotePage) slide).getMaster();

            newStr = new String[4];
            newStr[0] = bs.isShowFooter() ? bs.getFooterContent() : "";
            newStr[1] = bs.isShowDateTime() ? bs.getDateTimeString() : "";
            newStr[2] = headersOn ? buf.toString() : String.valueOf(slideNo);
            newStr[3] = bs.isShowHeader() ? bs.getHeaderContent() : "";
        }

        if (slide.isShowDateTime()) {
            // Each holder is tested against the clip, bound to the slide for painting and rebound
            // to the master afterwards; a null clip always paints.
            ShapeObject gobj = master.getHolder(6);

            if (gobj != null) {
                if ((oc != null)) {
                    pshape = ShapeHelper.transformShape(gobj.getShowBounds(1), xScale, yScale, viewLoc);
                    pshape = pshape.getBounds();
                }

                if (((oc == null)) || (oc.intersects(pshape.getBounds()))) {
                    PgModelUtil.bindObjectToSlide(gobj, slide);

                    paintHeaderFooterText(g2d, gobj, newStr, xScale, yScale, viewLoc, defaultColor, isDrawingRec);

                    PgModelUtil.bindObjectToSlide(gobj, master);
                }
            }
        }

        if (slide.isShowNumber()) {
            ShapeObject gobj = master.getHolder(7);

            if (gobj != null) {
                if ((oc != null)) {
                    pshape = ShapeHelper.transformShape(gobj.getShowBounds(1), xScale, yScale, viewLoc);
                    pshape = pshape.getBounds();
                }

                if (((oc == null)) || (oc.intersects(pshape.getBounds()))) {
                    PgModelUtil.bindObjectToSlide(gobj, slide);

                    paintHeaderFooterText(g2d, gobj, newStr, xScale, yScale, viewLoc, defaultColor, isDrawingRec);

                    PgModelUtil.bindObjectToSlide(gobj, master);
                }
            }
        }

        if (slide.isShowFooter()) {
            ShapeObject gobj = master.getHolder(8);

            if (gobj != null) {
                if ((oc != null)) {
                    pshape = ShapeHelper.transformShape(gobj.getShowBounds(1), xScale, yScale, viewLoc);
                    pshape = pshape.getBounds();
                }

                if (((oc == null)) || (oc.intersects(pshape.getBounds()))) {
                    PgModelUtil.bindObjectToSlide(gobj, slide);

                    paintHeaderFooterText(g2d, gobj, newStr, xScale, yScale, viewLoc, defaultColor, isDrawingRec);

                    PgModelUtil.bindObjectToSlide(gobj, master);
                }
            }
        }
    }

    /**
     * 重新计算视图的位置和大小，返回视图是否需要刷新
     */
    public boolean refreshLayout() {
        // Forces the origin to be recomputed, then compares the computed size with the current
        // bounds. A size change calls setViewBounds, which is empty in this class, and returns
        // true; otherwise the result is true only if the new origin differs from lastViewPoint,
        // which getViewLocation has just set to the origin from before the recalculation.
        setRecalcLocation(true);

        final Dimension dim = getSingleSlideSize();
        Point2D viewLoc = getViewLocation();
        Rectangle bounds = getBounds();

        if (bounds.width != dim.width || bounds.height != dim.height) {
            setViewBounds(bounds.x, bounds.y, dim.width, dim.height);
            invalidate();
            return true;
        }

        if ((lastViewPoint == null) || (((int) viewLoc.getX()) != lastViewPoint.x) || (((int) viewLoc
                .getY()) != lastViewPoint.y)) {
            invalidate();
            return true;
        }

        return false;
    }

    /**
     * 幻灯片的视图的修改事件
     */
    @Override
    public void modelChanged(ModelEvent e) {
        // Events 107, 112 and 101 only invalidate; 114 and 121 also refresh the editor background
        // while editing; other types are ignored.
        switch (e.getEventType()) {
            case 107:
            case 112:
            case 101:
                invalidate();
                break;
            case 114:
            case 121:
                if (isEditing()) {
                    changeEditorBackground();
                }
                invalidate();
                break;
        }
    }

    /**
     * 调整媒体播放的大小
     */
    public void resizeMedia() {
        // Forwards to the touch handler when one exists.
        if (getMouseEvent() != null) {
            getMouseEvent().resizePlayMedia();
        }
    }

    ShapeObject[] getObjectsOfSlide(int index) {
        // Returns null here, so computeSlideSize with a slide index falls back to the preferred
        // width and height.
        return null;
    }

    /**
     * 允许在滚动面板中设置视图的尺寸
     */
    public void setViewBounds(int x, int y, int w, int h) {
    }

    /**
     * Empty: no child layout happens in this class.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Tracks the tallest height seen: pendingResize becomes true when the view is shorter than
        // that and false once it is back at full height. Example: 800, then 500 sets it, then 800
        // clears it. Every call then resizes the viewport and refreshes the IsfKit view.
        super.onSizeChanged(w, h, oldw, oldh);
        if (!sizeInitialized) {
            sizeInitialized = true;
            maxHeight = h;
        } else {
            maxHeight = (maxHeight < h ? h : maxHeight);
        }

        if (sizeInitialized && maxHeight > h) {
            pendingResize = true;
        } else {
            if (sizeInitialized) {
                if (pendingResize) {
                    if (maxHeight == h) {
                        pendingResize = false;
                    }
                }
            }
        }

        updateViewSize(w, h);

        MainApp.getInstance().getIsfKit().refreshView();
    }

    protected Dimension computeSlideSize(int index) {
        ShapeObject shapeObject[] = null;
        // index -100 selects the current slide; any other value goes to getObjectsOfSlide.
        if (index == -100) {
            shapeObject = getCurrentObjects();
        } else {
            shapeObject = getObjectsOfSlide(index);
        }

        // presentationView must be non-null here. For a normal slide with a comment handler, the
        // comments of that slide are refreshed before sizing.
        if (presentationView.getPresentation() != null) {
            Presentation pres = presentationView.getPresentation();
            BasicSlide slide = (index == -100) ? pres.getSlide() : pres.getSlide(index);

            if (slide != null && (slide.isSlide() || slide.isMainMaster() && !slide.isSlideMaster())
                    && slide.isSlide() && pres.getCommentHandler(true) != null) {
                pres.getCommentHandler(true).refreshComments(slide.getID());
            }
        }

        // With no objects, the preferred size is returned as is, without overflow padding.
        if (shapeObject == null) {
            return new Dimension(getSlidePreferredWidth(), getSlidePreferredHeight());
        }

        // An edited type 23 object is appended to the object list so its bounds count as well.
        if (isEditing() && editObject.getObjectType() == 23) {
            ShapeObject[] tmpShapes = new ShapeObject[shapeObject.length + 1];
            System.arraycopy(shapeObject, 0, tmpShapes, 0, shapeObject.length);
            tmpShapes[shapeObject.length] = editObject;
            shapeObject = tmpShapes;
        }

        com.android.java.awt.Shape shape = null;
        double viewScale = getViewScale();
        double asp_f = viewScale / getWHScale();
        Point ll = getBaseLocation();

        // The union of all object bounds is mapped into view pixels. Width comes from computeViewX
        // against the larger of the preferred and view widths; height is the larger of the
        // preferred and view heights plus any bottom overflow; overflow on the right or bottom
        // adds 6 more pixels.
        shape = ShapeChangeEvent.calculateClip(shapeObject, viewScale, asp_f, ll, 2, this);

        com.android.java.awt.Shape pshape = ShapeHelper.transformShape(shape, viewScale, asp_f, ll);
        Rectangle nr = pshape.getBounds();
        int viewCV_W = viewArea.getViewWidth();
        int viewCV_H = viewArea.getViewHeight();
        int xCV_W = getSlidePreferredWidth();
        int xCV_H = getSlidePreferredHeight();
        int realCVFB_W = (xCV_W > viewCV_W) ? xCV_W : viewCV_W;
        int realCVFB_H = (xCV_H > viewCV_H) ? xCV_H : viewCV_H;

        Dimension dim = new Dimension(computeViewX(nr, viewArea.getBounds(), ll != null ? ll.x : 0,
                realCVFB_W), realCVFB_H + getBottomOverflow(nr));
        dim.width = getRightOverflow(nr) > 0 ? dim.width + 6 : dim.width;
        dim.height = getBottomOverflow(nr) > 0 ? dim.height + 6 : dim.height;
        return dim;
    }

    /**
     * 计算视图X
     */
    protected int computeViewX(Rectangle nr, Rectangle vr, int basex, int sw) {
        // Width needed to show the slide and content nr, starting from the larger of sw and nr's
        // width; w0 is the viewport's right edge from the base x. Content starting left of 0 and
        // ending within w0 + 20 needs w0 - x + 20: base 8, width 800, x -50, end 250 give 878.
        // Content at 0 or more ending before w0 returns the larger of sw and w0 + 15; content
        // ending later needs end + 8 when that exceeds sw, e.g. end 950 and sw 900 give 958.
        if (nr == null) return sw;

        int nrw = nr.width;
        int w = (sw >= nrw) ? sw : nrw;
        int y = (int) nr.x;
        int end = y + nrw;
        int w0 = basex + vr.width;
        final int deltha = 20;

        if (y < 0) {
            if (end <= (w0 + deltha)) {
                w = basex - y + (w0 - basex) + deltha;
            }

            // If w still equals nr's width and that differs from sw, 8 more pixels are added.
            if ((w == nrw) && (nrw != sw)) {
                return (w + 8);
            }
        } else {
            if (end < w0) {
                if ((basex + (w0 - basex) + 15) < sw) {
                    return sw;
                }

                return basex + (w0 - basex) + 15;
            }

            if ((end + 8) > sw) {
                w = (end + 8);
            }
        }

        return w;
    }

    /**
     * 更新子类中的视图的大小
     */
    public void updateViewSize(int w, int h) {
        // Runs only when the viewport has no bounds yet or its size differs, so repeated identical
        // sizes do nothing; it forces an origin recalculation, resizes the viewport, repositions
        // the editor and posts an invalidate.
        if ((viewArea.getBounds() == null)
                || (viewArea.getViewWidth() != w || viewArea.getViewHeight() != h)) {
            setRecalcLocation(true);

            viewArea.setViewSize(w, h);

            resetEditorBounds();
            postInvalidate();
        }
    }

    /**
     * 描绘对象的动画路径，以及选中路径的控制点
     *
     * @param shapes    - 已经选中的对象
     * @param g2d       - 图形上下文
     * @param xscale    - X方向的比例系数
     * @param yscale    - Y方向的比例系数
     * @param ptViewLoc 视图裁剪的左上角
     */
    @Override
    public void paintAniPath(ShapeObject shapes[], Graphics2D g2d, double xscale, double yscale,
                             Point2D ptViewLoc) {
        // Works in two passes: the first draws every animation path outline, the second draws
        // handles only for selected paths, so handles end up over all outlines. Rotation handles
        // need a supported mode and no line editing, connect handles need no line editing, and
        // line-edit handles are drawn for every selected path.
        if (shapes == null) {
            return;
        }

        if (!LineArrowHelper.isEnabled()) {
            return;
        }

        int count = shapes.length;

        for (int i = 0; i < count; ++i) {
            int[] animations = shapes[i].getAnimationPathByPointer();
            if (animations == null) {
                continue;
            }

            for (int j = 0, len = animations.length; j < len; j++) {
                ShapeObject path = shapes[i].getAnimationPath(animations[j]);
                if (path != null) {
                    LineArrowHelper.drawShapeOutline(g2d, shapes[i], path, xscale, yscale,
                            ptViewLoc);
                }
            }
        }

        boolean isUnSupport = ShapeHelper.isUnsupported();

        for (int i = 0; i < count; ++i) {
            int[] animations = shapes[i].getAnimationPathByPointer();
            if (animations == null) {
                continue;
            }

            for (int j = 0, len = animations.length; j < len; j++) {
                ShapeObject path = shapes[i].getAnimationPath(animations[j]);

                if (path == null) {
                    continue;
                }

                if (!path.isSelected()) {
                    continue;
                }

                if (!isUnSupport && !isLineEdit) {
                    ShapeHandleUtil.drawRotateHandle(this, g2d, path, xscale, yscale, ptViewLoc,
                            true);
                }

                if (!isLineEdit) {
                    ShapeHandleUtil.drawConnectHandles(this, g2d, path, xscale, yscale, ptViewLoc,
                            false);
                }

                ShapeHandleUtil.drawLineEditHandles(this, g2d, path, xscale, yscale, ptViewLoc);
            }
        }
    }

    @Override
    public void paintGridAndGuides(Graphics2D g2d, double xScale, double yScale, Point2D viewLoc) {
        // Colour, paint and stroke are saved here and restored at the end, whichever branches ran.
        Rectangle vr = viewArea.getBounds();
        Color old_c = g2d.getColor();
        Paint old_p = g2d.getPaint();
        com.android.java.awt.Stroke old_s = g2d.getStroke();

        if ((vr != null) && (getMediator().getModel() != null)
                && (((Presentation) getMediator().getModel()).getSlide() != null)) {
            double tempx1 = 0;
            double tempy1 = 0;
            int w = (int) vr.getWidth();
            int h = (int) vr.getHeight();
            // cx and cy are the viewport centre in view pixels; both the grid and the default
            // guides are placed relative to it.
            int cx = (int) viewLoc.getX() + w / 2;
            int cy = (int) viewLoc.getY() + h / 2;

            // XOR with white inverts the pixels under each dot so dots show on any background;
            // drawing the same pixel twice would cancel it, which is why the guide loops skip
            // coinciding lines.
            g2d.setXORMode(Color.white);
            g2d.setStroke(PaletteColors.helperInstance);

            // 绘制网格
            if (PgDefaults.isOption18Item4Set() == true) {
                // Grid spacing in pixels is step times dpi * 0.393700787 times xScale.
                float dpi = 0.393700787F * Units.dpi;
                double step = getGridSpace();

                // 步长限制在0.1 - 5.079之间
                if (step < 0.1) {
                    step = 0.1;
                } else if (step > 5.079) {
                    step = 5.079;
                }

                // gap is the number of dots per major interval: 2 divided by the step and rounded,
                // or 1 when step exceeds 2. Example: step 0.2 gives 10.5, truncated to 10, dot
                // spacing wid = 0.2 * dpi * xScale with the local dpi, and major spacing l = 10 *
                // wid.
                int gap = (int) ((step <= 2.0 ? 2.0 : step) / step + 0.5);
                double wid = step * dpi * xScale;
                double l = gap * wid;

                int m = gap;

                // 点间距过小时减少每个间隔内的点数
                double t = wid;
                // While dots would be closer than 0.15 * dpi, the dot count per interval is halved
                // by integer division and the spacing recomputed as l / m, stopping at 1. Example:
                // m 10 goes to 5, then 2, then 1 if still too dense.
                while (t < 0.15 * dpi) {
                    m = m / 2;
                    if (m <= 0) {
                        m = 1;
                    }
                    t = l / m;
                    if (m == 1) {
                        break;
                    }
                }

                // If halving left a count that does not divide gap evenly (checked to three
                // decimals), the full count is restored unless it reached 1; e.g. gap 7 halved to
                // 3 gives 7/3, so m returns to 7.
                double mod = l / m / wid;

                if ((int) (1000 * (mod - (int) mod)) != 0) {
                    if (m != 1) {
                        m = gap;
                    }
                }

                // Plus-shaped dots are used only when no thinning happened and the spacing exceeds
                // 0.45 * dpi; paintGridDots receives the major spacing l as its step and m as its
                // dot count.
                boolean drawresult = ((m == gap) && (t > 0.45 * dpi));
                paintGridDots(g2d, cx, cy, w, h, l, m, drawresult);
            }

            // 绘制监控线
            if (getGuideManager() != null && PgDefaults.isOption18Item5Set()) {
                // An empty guide list receives one guide through the viewport centre, so each axis
                // shows at least one guide once guides are enabled.
                if (getGuideManager().getGuideLinesH() == null) {
                    addHGuide(cy);
                }

                if (getGuideManager().getGuideLinesV() == null) {
                    addVGuide(cx);
                }

                double gh[] = getViewGuidesH();
                double gv[] = getViewGuidesV();

                int ofsx = (int) viewLoc.getX();
                int ofsy = (int) viewLoc.getY();

                // Each horizontal guide is a dotted row with one-pixel dots at offsets 1, 3 and 5
                // of every 8 pixels, bounded by the viewport width. The pressed guide is drawn at
                // its drag position tempGuidesH; with Ctrl its original line is drawn too unless
                // it coincides with the drag position. Other guides on the drag position are
                // skipped so XOR does not erase the moving guide.
                for (int i = 0; i < gh.length; i++) {
                    if (i != pressGuidesH) {
                        tempx1 = gh[i];

                        if ((int) tempx1 == tempGuidesH) continue;
                    } else {
                        if (pressCtrl) {
                            tempx1 = (int) gh[i];
                            if ((int) tempx1 != tempGuidesH) {
                                for (double k = ofsx; k < ofsx + w; k += 8) {
                                    if (k + 1 <= ofsx + w) {
                                        g2d.fillRect((int) (k + 1), (int) tempx1, 1, 1);

                                        if (k + 3 <= ofsx + w) {
                                            g2d.fillRect((int) (k + 3), (int) tempx1, 1, 1);

                                            if (k + 5 <= ofsx + w) {
                                                g2d.fillRect((int) (k + 5), (int) tempx1, 1, 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        tempx1 = tempGuidesH;
                    }

                    // Guides outside the viewport's vertical span are not drawn.
                    if (tempx1 < viewLoc.getY() || (tempx1 > viewLoc.getY() + vr.getHeight())) {
                        continue;
                    }

                    for (double k = ofsx; k < ofsx + w; k += 8) {
                        if (k + 1 <= ofsx + w) {
                            g2d.fillRect((int) (k + 1), (int) tempx1, 1, 1);

                            if (k + 3 <= ofsx + w) {
                                g2d.fillRect((int) (k + 3), (int) tempx1, 1, 1);

                                if (k + 5 <= ofsx + w) {
                                    g2d.fillRect((int) (k + 5), (int) tempx1, 1, 1);
                                }
                            }
                        }
                    }
                }

                // Vertical guides follow the same rules along x, using tempGuidesV, pressGuidesV
                // and dotted columns.
                for (int i = 0; i < gv.length; i++) {
                    if (i != pressGuidesV) {
                        tempy1 = gv[i];

                        if ((int) tempy1 == tempGuidesV) continue;
                    } else {
                        if (pressCtrl) {
                            tempy1 = (int) gv[i];
                            if ((int) tempy1 != tempGuidesV) {
                                for (double k = ofsy; k < ofsy + h; k += 8) {
                                    if (k + 1 <= ofsy + h) {
                                        g2d.fillRect((int) tempy1, (int) (k + 1), 1, 1);

                                        if (k + 3 <= ofsy + h) {
                                            g2d.fillRect((int) tempy1, (int) (k + 3), 1, 1);

                                            if (k + 5 <= ofsy + h) {
                                                g2d.fillRect((int) tempy1, (int) (k + 5), 1, 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        tempy1 = tempGuidesV;
                    }

                    if (tempy1 < viewLoc.getX() || (tempy1 > viewLoc.getX() + vr.getWidth())) {
                        continue;
                    }

                    for (double k = ofsy; k < ofsy + h; k += 8) {
                        if (k + 1 <= ofsy + h) {
                            g2d.fillRect((int) tempy1, (int) (k + 1), 1, 1);

                            if (k + 3 <= ofsy + h) {
                                g2d.fillRect((int) tempy1, (int) (k + 3), 1, 1);

                                if (k + 5 <= ofsy + h) {
                                    g2d.fillRect((int) tempy1, (int) (k + 5), 1, 1);
                                }
                            }
                        }
                    }
                }
            }

            // XOR is turned off before the measurement label so its white box and text draw
            // normally.
            g2d.setPaintMode();
            if (PgDefaults.isOption18Item5Set()) paintGuideMeasure(g2d, tempGuidesV, tempGuidesH, getGuidesMousePoint(),
                    w, h, xScale, yScale, viewLoc);
        }

        g2d.setStroke(old_s);
        g2d.setColor(old_c);
        g2d.setPaint(old_p);
    }

    @Override
    public void paintObject(Graphics2D g2d, ShapeObject shape, double xScale, double yScale, Point2D viewLoc) {
        /* 判断对象是否隐藏，如果隐藏，不绘制 */
        if (shape.getHide() != 0) {
            return;
        }

        shape.setisOutline(false);
        if (shape.getObjPaintProxy() != null) {
            shape.setObjPaintProxy(null);
        }

        Presentation presentation = (Presentation) mediator.getModel();

        shape.paint(g2d, xScale, yScale, viewLoc, false, false, -1, presentation.getDefaultColor(), false,
                isDrawAbsorb);

        // Object type 7 gets a text border; other shapes get placeholder decorations only while
        // isDrawBorder holds.
        if (shape.getObjectType() == 7) {
            PUtilities.drawTextBorder(shape, g2d, xScale, yScale, viewLoc);
        } else if (isDrawBorder()) {
            int ph = shape.getPlaceHolderType();

            // 正在编辑的表格占位符不绘制边框
            if (ph == 21 && getEditMode() == 3 && getEditObject() == shape) {
                return;
            }

            // Empty placeholders of types 20, 21, 22 and 24, and empty SmartArt, get decorations.
            // A dark gray solid outline overlaid by a white dashed one is drawn when the shape has
            // no line paint of its own and is not SmartArt, and types 22 and 21 also get a centred
            // icon.
            if (((ph == 22)
                    || (ph == 24)
                    || (ph == 21)
                    || (ph == 20) || shape.isSmartArt())
                    && !shape.hasContent()) {
                Drawable icon = null;
                Shape placeHolderShape = ShapeHelper.transformShape(shape.getShapeByPointer().getShape(), xScale, yScale, viewLoc);

                // Picture placeholders with a non-zero total angle, converted from degrees to
                // radians, are rotated about their centre for the decorations and rotated back at
                // the end, so later painting is unrotated.
                double rot = (shape.getTotalAngle() * Math.PI) / 180;
                double anchorx = 0;
                double anchory = 0;

                if ((rot != 0) && (placeHolderShape != null) && ph == 22) {
                    anchorx = placeHolderShape.getBounds2D().getCenterX();
                    anchory = placeHolderShape.getBounds2D().getCenterY();
                    g2d.rotate(rot, anchorx, anchory);
                }

                if (shape.getLineInfo().getPaintWithBounds(shape.getShareAttLib(),
                        shape.getFillAttRow(), shape.getLineOtherLib(), null) == null && !shape.isSmartArt()) {
                    Paint oldp = g2d.getPaint();
                    com.android.java.awt.Stroke olds = g2d.getStroke();
                    g2d.setPaint(Color.darkGray);
                    g2d.setStroke(PaletteColors.helperInstance);
                    if (placeHolderShape != null) {
                        g2d.draw(placeHolderShape);// draw outline in dark gray
                    }

                    BasicStroke stroke = dashStroke;

                    g2d.setPaint(Color.white);
                    g2d.setStroke(stroke);
                    if (placeHolderShape != null) {
                        g2d.draw(placeHolderShape);// draw outline in dash line with white
                    }
                    g2d.setPaint(oldp);
                    g2d.setStroke(olds);
                }

                switch (ph) {
                    case 22: // picture
                        icon = MainTool.getContext().getResources().getDrawable(R.drawable.pg_picture_holder_icon);
                        break;
                    case 24:
                        break;
                    case 21: // table
                        icon = MainTool.getContext().getResources().getDrawable(R.drawable.pg_2524_64_2);
                        break;
                    case 20:
                        break;
                    default:
                        if (shape.getSmartArt_Type() > 0) {
                            ShapeObject[] objs = shape.getDirectChild();

                            if (objs != null) {
                                for (int i = 0; i < objs.length; i++) {
                                }
                            }
                        }

                        icon = null;
                        break;
                }

                // The icon is scaled by the view scale and drawn only when it fits strictly inside
                // the placeholder bounds, centred in them; it is drawn straight onto the canvas,
                // so g2d must be a GraphicsContext.
                if (icon != null) {
                    int width = (int) (icon.getIntrinsicWidth() * xScale);
                    int height = (int) (icon.getIntrinsicHeight() * yScale);

                    if ((placeHolderShape.getBounds().width > width)
                            && (placeHolderShape.getBounds().height > height)) {
                        int x = placeHolderShape.getBounds().x
                                + (placeHolderShape.getBounds().width - width) / 2;
                        int y = placeHolderShape.getBounds().y
                                + (placeHolderShape.getBounds().height - height) / 2;

                        GraphicsContext gctx = (GraphicsContext) g2d;
                        icon.setBounds(x, y, x + width, y + height);
                        icon.draw(gctx.getCanvas());
                    }
                }

                if ((rot != 0) && (placeHolderShape != null)
                        && (ph == 22)) {
                    g2d.rotate(-rot, anchorx, anchory);
                }
            }
        }
    }

    @Override
    public void recalcTextBox(ShapeObject shape, int changedType) {
        ViewChange.recalcTextBox(shape, this, changedType);
    }

    @Override
    public void recalcView(Document2 doc, long crtStart, long crtEnd) {
        ViewChange.recalcView(doc, crtStart, crtEnd, this);
    }

    /**
     * 设置是否自动适应缩放比例
     */
    public abstract void setAutoFitScale(boolean enable);

    @Override
    public void setDndDragging(boolean dndDragging) {
        super.setDndDragging(dndDragging);
    }

    /**
     * 设置用户监控线的位置
     */
    public void setGuidesMousePointX(int x) {
        // Creates the point on first use, clamps x into the viewport's horizontal span from the
        // origin and stores y as -1, the marker that paintGuideMeasure replaces. Example: origin
        // 8, width 800, x 900 becomes 808.
        if (guidesMousePoint == null) {
            guidesMousePoint = new Point();
        }

        Rectangle r = viewArea.getBounds();

        if (r != null) {
            Point2D loc = getViewLocation();

            if (x > (loc.getX() + r.getWidth())) {
                x = (int) (loc.getX() + r.getWidth());
            }

            if (x < loc.getX()) {
                x = (int) loc.getX();
            }
        }

        guidesMousePoint.setLocation(x, -1);
    }

    /**
     * 设置用户监控线的位置
     */
    public void setGuidesMousePointY(int y) {
        // Same for y, clamped to the viewport's height, with x stored as -1.
        if (guidesMousePoint == null) {
            guidesMousePoint = new Point();
        }

        Rectangle r = viewArea.getBounds();

        if (r != null) {
            Point2D loc = getViewLocation();

            if (y > (loc.getY() + r.getHeight())) {
                y = (int) (loc.getY() + r.getHeight());
            }

            if (y < loc.getY()) {
                y = (int) loc.getY();
            }
        }

        guidesMousePoint.setLocation(-1, y);
    }

    /**
     * 按下Ctrl键获取该值
     */
    public void setPressCtrl(boolean value) {
        pressCtrl = value;
    }

    /**
     * 按下水平方向的监控线
     */
    public void setPressGuidesHIndex(int index) {
        // Pressing one axis clears the other, so paintGuideMeasure's choice of axis from
        // pressGuidesH is unambiguous.
        pressGuidesH = index;
        pressGuidesV = -1;
    }

    /**
     * 按下垂直方向的监控线
     */
    public void setPressGuidesVIndex(int index) {
        pressGuidesV = index;
        pressGuidesH = -1;
    }

    /**
     * 按下Shift键获取该值
     */
    public void setPressShift(boolean value) {
        pressShift = value;
    }

    public void setRecalcLocation(final boolean value) {
        recalcLocation = value;
    }

    public void setSlideChange(boolean value) {
        this.slideChange = value;
    }

    /**
     * 用户在水平方向上移动测量线时候的值
     */
    public void setTempGuidesHValue(int value) {
        // Clamping into the viewport applies only when exactly one horizontal guide exists;
        // otherwise the raw value is kept, and paintGridAndGuides skips positions outside the
        // viewport. Setting this also clears the vertical drag value.
        Rectangle r = viewArea.getBounds();

        if ((r != null) && (getGuideManager() != null)
                && (getGuideManager().getGuideLinesHCount() == 1)) {
            Point2D loc = getViewLocation();

            if (value > (loc.getY() + r.getHeight())) {
                value = (int) (loc.getY() + r.getHeight());
            }

            if (value < loc.getY()) {
                value = (int) loc.getY();
            }
        }

        tempGuidesH = value;
        tempGuidesV = -1;
    }

    /**
     * 用户在垂直方向上移动测量线时候的值
     */
    public void setTempGuidesVValue(int value) {
        // Vertical counterpart, clamped only when exactly one vertical guide exists, and clearing
        // tempGuidesH.
        Rectangle r = viewArea.getBounds();

        if ((r != null) && (getGuideManager() != null)
                && (getGuideManager().getGuideLinesVCount() == 1)) {
            Point2D loc = getViewLocation();

            if (value > (loc.getX() + r.getWidth())) {
                value = (int) (loc.getX() + r.getWidth());
            }

            if (value < loc.getX()) {
                value = (int) loc.getX();
            }
        }

        tempGuidesV = value;
        tempGuidesH = -1;
    }

    @Override
    public void stateChanged(Object obj) {
        if (!(obj instanceof ShapeChangeEvent)) {
            return;
        }

        ShapeChangeEvent event = (ShapeChangeEvent) obj;

        // Events raised for another view, or raised while SlideEditor suppresses text box events, are
        // dropped before the changed flag is set.
        if (this != event.getView()) {
            return;
        }

        if (SlideEditor.isTextBoxEventSuppressed()) {
            return;
        }
        // After the superclass handles the event, a revalidate request relayouts; if size or
        // origin changed while an edit mode is active, the editor bounds are reset to follow the
        // slide.
        changed = true;

        super.stateChanged(event);

        if (event.shouldRevalidate()) {
            if (refreshLayout()) {
                if (getEditMode() != 0) {
                    resetEditorBounds();
                }
            }
        }
    }

    /**
     * 结束编辑并停止媒体播放。
     */
    public void stopAll() {
        // Editing is stopped before media playback, and the media step is skipped when there is no
        // touch handler.
        this.stopEdit();
        if (getMouseEvent() != null) {
            getMouseEvent().stopPlayMedia();
        }
    }

    /**
     * 结束当前的编辑状态，重新计算文本框并通知模型对象已变化
     */
    @Override
    public void stopEdit() {
        // Without an active editor, only edit mode 2 is passed to the superclass; any other state
        // returns unchanged.
        if (!isEditing() || getEditor() == null) {
            if (getEditMode() == 2) {
                super.stopEdit();
            }
            return;
        }

        ShapeObject editObj = getEditObject();

        // Comment positions are reset while the edit object is still current, before
        // super.stopEdit ends the edit.
        PUtilities.resetCommentLocation(editObj);

        super.stopEdit();

        if (editObj != null) {
            // Undoes the beginEdit preparation under the same placeholder condition, then
            // recalculates the text box with change type 1.
            boolean isFormatted = PGRenderUtils.isEvenPlaceholderType(editObj.getPlaceHolderType()) &&
                    editObj.getLayoutPosition() > 0;

            if (isFormatted) {
                PModelUtil.checkHolderTextObject(editObj, this, false);
            }

            ViewChange.recalcTextBox(editObj, this, 1);
        }

        ShapeChangeEvent chEvent = null;

        // The model is notified with event type 142: for type 23 the event carries the currently
        // selected objects, otherwise the edited object; the ruler is refreshed afterwards.
        if (editObj.getObjectType() != 23) {
            chEvent = ShapeChangeEvent.getEvent(this, editObj, true);
        } else {
            chEvent = ShapeChangeEvent.getEvent(this, getMediator().getSelectedObjects(), true);
        }

        chEvent.setEventType(142);

        getMediator().getModel().fireStateChangeEvent(chEvent);

        PUtilities.updateRulerInfo(this, (Presentation) mediator.getModel());
    }

    /**
     * 停止媒体播放
     */
    public void stopMedia() {
        if (getMouseEvent() != null) {
            getMouseEvent().stopPlayMedia();
        }
    }

    /**
     * 删除先前安装在此编辑器中的所有侦听器
     */
    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();
    }
}
