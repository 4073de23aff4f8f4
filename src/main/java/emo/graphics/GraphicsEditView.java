/*
 * Hosts the shapes of an editor controller (the mediator) on an Android layout and paints them,
 * and moves one shape at a time into and out of in-place editing. Drawing runs from onDraw through
 * preparePaintCompoent into paintView. paintView sets the clip and then paints objects, selection
 * borders and handles, absorb points, comments, and grid and guides, in that order. beginEdit
 * takes the shape's ShapeEditor and sizes its view to the text bounds, then marks the view as
 * editing and fires event 141. stopEdit undoes these steps, fires event 142 and resynchronizes the
 * selection. Model events reach stateChanged, which stores their clip and invalidates only the
 * affected region. Ink strokes are buffered together with the view location at the time they were
 * drawn, and are inserted later on the UI thread.
 */
package emo.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import app.solid.SolidLinkUtils;
import app.chart.ChartObject;
import app.chart.ChartView;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ObjectManager;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor.StateChangeListener;
import app.editor.control.WordProvider;
import layout.view.LayoutView;
import doc.model.api.Document2;
import app.render.ShapeRenderer;
import app.ui.labels2.MenuLabels;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Graphics;
import com.android.java.awt.Paint;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.cydetia.swing.SwingUtilities;

import emo.chart.model.ApplicationChart;
import emo.commonkit.ColorUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonpg.ViewChange;
import emo.ebeans.Theme;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.AbsorbPointHelper;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.PathUtil;
import emo.graphics.function.SelectionAttrs;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.view.SlideEditor;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.ss.ctrl.EmbedTable;
import emo.wp.control.EWord;
import emo.wp.control.TextObject;
import emo.wp.control.WPCaretHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Serves two roles: the edit handler that the mediator drives, and a listener for the model's
 * state changes. The mediator-taking constructors register it in both roles, and dispose removes
 * both.
 */
public class GraphicsEditView extends AbsoluteLayout implements EditHandler, StateChangeListener {
    /**
     * Set to true by beginEdit and to false by stopEdit, always through setEditing, which also
     * resets editMode when editing ends.
     */
    private boolean isEditing;
    /**
     * 1 for text-editable shapes, 3 for embedded tables, 4 for other editable data, and 0 when not
     * editing. In mode 3, paintView draws only chart selection borders.
     */
    protected int editMode;
    /**
     * The child view supplied by the edited shape's ShapeEditor. It is assigned and cleared only
     * through setEditor, together with editObject.
     */
    protected View editor;
    /**
     * Cached copy of the model's objects. getCurrentObjects reloads it only while the changed flag
     * is set.
     */
    protected ShapeObject[] currentObjects;
    protected ShapeObject editObject;
    protected EditorController mediator;
    /**
     * Starts as true so that the first getCurrentObjects call loads the objects from the model.
     */
    protected boolean changed = true;
    protected boolean isPreview;
    /**
     * Zoom factor used for every paint and bounds calculation. Paint margins are divided by it so
     * that they stay a fixed number of screen pixels.
     */
    protected double viewScale = 1.0;
    protected ShapeTouchHandler touchListener;
    /**
     * Objects shown as rubber bands while a move is in progress. They are returned by
     * getMoveRubbers.
     */
    private ShapeObject[] rubberObjects;
    /**
     * A single array shared by the move, resize and rotate rubber shapes, so whichever setter ran
     * last decides what all three getters return.
     */
    private Shape[] shapes;
    /**
     * Clip carried by the most recent ShapeChangeEvent. paintView uses it only when no explicit
     * clip is passed in.
     */
    protected Rectangle clip;
    /**
     * The graphics clip mapped back into object coordinates. It lets painting skip objects whose
     * padded show bounds fall outside it, and null means paint everything.
     */
    protected Rectangle newClip;
    /**
     * View location offset passed to every paint and bounds call. dispose sets it to null.
     */
    protected Point2D viewPoint = new Point2D.Float(0.0F, 0.0F);
    private ShapeObject activeConnectorObject;
    protected boolean isPrintMode;
    private boolean isDnd;
    protected boolean isLineEdit;
    protected boolean drawBorder = true;
    protected boolean isPaintGuides;
    protected int direction;
    protected Rectangle2D.Float objectRect;
    protected ViewChange viewChange;
    private ShapeObject hyperlinkObject;
    private boolean isPictureClip;
    private SimpleTextView pgInputEword;
    /**
     * Scratch rectangle reused for each object in paintAllObject and paintView, so its contents
     * are valid only within one loop step.
     */
    protected Rectangle2D.Float tempShowBounds = new Rectangle2D.Float();
    protected boolean isPreviewShape;
    /**
     * Strokes waiting to be inserted. Entry i pairs with entry i of vLocatList, and both lists are
     * read and changed while holding this list's lock.
     */
    protected List<Line> inkList;
    protected List<Point2D> vLocatList;
    private boolean isForPdf;
    private boolean needInsertLink;
    /**
     * Public flag that paintView reads to decide whether to draw absorb points. It is separate
     * from the isDrawAbsorb() method, which always returns true.
     */
    public boolean isDrawAbsorb;

    /**
     * Builds a view with no mediator. onDraw paints nothing until setMediator supplies one.
     */
    public GraphicsEditView(Context context) {
        super(context);
        ShapeRenderer.useSoftwareLayer(this);
        setFocusable(true);
        installListeners();
    }

    public GraphicsEditView(Context context, GraphicsMediator mediator) {
        // Registers the view with painting enabled.
        this(context, mediator, true);
    }

    public GraphicsEditView(Context context, GraphicsMediator mediator, boolean paint) {
        super(context);
        ShapeRenderer.useSoftwareLayer(this);
        this.mediator = mediator;
        if (mediator != null) {
            // Registers with the mediator and, when a model exists, subscribes to its state
            // changes. dispose checks the view out and unsubscribes.
            mediator.registerView(this, paint);
            if (mediator.getModel() != null) {
                mediator.getModel().addStateChangeListener(this);
            }
        }
        installListeners();
        setFocusable(true);
    }

    /**
     * Returns true only for an object of type 3 that holds a ChartObject and whose chart has
     * something selected. That means a selected item index of 0 or more, the value -2, a selection
     * in the chart's own mediator, or that mediator's view being in edit mode.
     */
    private boolean isChartSelected(ShapeObject shape) {
        if (shape.getObjectType() != 3 ||
                !(shape.getDataByPointer() instanceof ChartObject)) {
            return false;
        }
        ChartObject cbj = (ChartObject) shape.getDataByPointer();
        if (cbj == null) {
            return false;
        }
        ChartView cv = cbj.getIVChart();
        // A selected-item value of -2 also counts as a selection, besides any index of 0 or more.
        if (cv.getSelectItem() >= 0 || cv.getSelectItem() == -2) {
            return true;
        }
        EditorController chartMediator = cv.getChartMediator();
        if (chartMediator != null && chartMediator.getSelectedObjects() != null) {
            return true;
        } else if (chartMediator != null && chartMediator.getView().isEditing()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void beginEdit() {
        // Acts only when the expanded selection contains exactly one shape. An empty selection, or
        // one that expands to several shapes, leaves the editing state unchanged.
        ShapeObject[] shapes = ShapeHelper.expandObjects(getMediator()
                .getSelectedObjects());
        if (shapes == null || shapes.length != 1) {
            return;
        }

        beginEdit(shapes[0]);
    }

    @Override
    public void beginEdit(ShapeObject editObject) {
        beginEdit(editObject, true);
    }

    /**
     * Ends any current edit first, so at most one shape is ever being edited. A content lock of 1
     * rejects the new shape only after the previous edit has already been stopped.
     */
    @Override
    public void beginEdit(ShapeObject editObject, boolean process) {
        if (getEditObject() != null) {
            stopEdit();
        }
        if (editObject != null) {
            if (editObject.getContentLock() == 1) {
                return;
            }

            // Cached drawing stays off for the whole edit. stopEdit turns it back on.
            editObject.enableCachDrawing(false);
            ShapeHelper.setPaintSkipped(false);
            ShapeChangeEvent.reserveClip(new ShapeObject[]{editObject}, this);

            boolean isTextShape = ShapeHelper.isTextEditable(editObject);
            boolean isEmbedTable = editObject.getDataByPointer() instanceof EmbedTable;
            // Example: a text-editable shape gives mode 1; a shape whose data is an EmbedTable but
            // is not text-editable gives 3; anything else gives 4.
            setEditMode(isTextShape ? 1 : isEmbedTable ? 3 : 4);
            // A text-editable shape with no data gets a new TextObject. Before that, a shape that
            // is not a PG free table but is grouped, or is opened while the app type is 2, gets
            // its own copy of the text attribute library.
            if (editObject.getDataByPointer() == null && isTextShape) {
                if (!editObject.isPGFreeTable() && (editObject.getGroup() != null || getAppType() == 2)) {
                    editObject.setTextAttLib(TextAttrUtil.copyTextAttLib(editObject.getShareAttLib(), editObject.getTextAttRow(), editObject.getTextAttLib(), true));
                }
                TextObject textData = new TextObject(editObject.getCellObjectSheet(), getComponent());
                editObject.setDataByPointer(textData);
                // For application type 1, the new text object takes its paragraph attributes from
                // position 0 of its own document.
                if (editObject.getApplicationType() == 1) {
                    textData.setParaAttrs(TextControl.getParaAttrs(textData.getEWord(), 0));
                }
            }

            // Only data that reports canEdit enters editing. Other shapes still get their picture
            // clip cleared and event 141 fired below.
            if (editObject.getDataByPointer() != null && editObject.getDataByPointer().canEdit()) {
                // A rotated shape with a 3D effect that carries text attributes has its drawer
                // marked dirty so that it is drawn again.
                if (editObject.getTotalAngle() != 0F) {
                    if (PathUtil.hasThreeDEffect(editObject)) {
                        if (TextAttrUtil.hasTextAtt(
                                editObject.getShareAttLib(), editObject.getTextAttRow(), editObject.getTextAttLib())) {
                            ((SolidObject) editObject).getDrawer().setDirty(true);
                        }
                    }
                }
                // Text bounds in view coordinates, built from the scale, scale divided by the
                // width/height ratio, and the view location. They position the editor view.
                RectangularShape bounds = ShapeHandleUtil.getTextBounds(editObject, getViewScale(), getViewScale() / getWHScale(), getViewLocation());
                ShapeEditor editor =  editObject.getDataByPointer();
                // The recalc flag is raised only while the editor starts, then lowered again.
                editObject.setRecalc(true);
                editor.beginEdit(getComponent(), (float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(), (float) bounds.getHeight(), 0.0, (float) getViewScale());
                editObject.setRecalc(false);
                editor.setSolidObject(editObject);
                mediator.getToolbarInfo().setObjects(new ShapeObject[]{editObject});
                // The loop runs once and fills the flags of the single edited shape for the
                // auto-shape manager.
                int[] objectTypes = new int[1];
                for (int i = 0; i < 1; i++) {
                    objectTypes[i] = SelectionAttrs.getObjectFlags(editObject);
                }
                // setEditor has to run before the editor field is read below. setEditing(true)
                // also clears any absorb state.
                setEditor(editObject);

                // 进入编辑状态很重要
                setEditing(true);

                // When process is false, the toolbar's auto-shape state and the editor background
                // are left alone.
                if (process) {
                    MainApp.getInstance().getMainControl().getAutoShapeManager()
                            .resolve(objectTypes, (SelectionAttrs) getMediator().getToolbarInfo());
                    changeEditorBackground();
                }
                editObject.setShowBoundsChanged(true);
            }
            // Here editor is the field that setEditor just set, not the ShapeEditor local, which
            // is out of scope at this point.
            if (editor instanceof SimpleTextView) {
                if (viewChange == null) {
                    viewChange = new ViewChange(this);
                }
                SimpleTextView simpleTextView = (SimpleTextView) editor;
                simpleTextView.getCaret().setOverwrite(true);
                // Editors of component type 10 get no view-change listener, and stopEdit skips
                // removing it for the same type.
                if (simpleTextView.getComponentType() != 10) {
                    simpleTextView.addViewChangeListener(viewChange);
                }
                simpleTextView.repaint();
                // The keyboard is never requested for application-type 1 objects of type 23.
                if (editObject == null || editObject.getApplicationType() != 1 || editObject.getObjectType() != 23) {
                    // Outside drag and drop, the keyboard is shown only if the showSoftInput field
                    // allows it, input is not hidden and the app is not dragging. During drag and
                    // drop it is requested after 200 ms regardless.
                    if (!isDndDragging()) {
                        if (showSoftInput && MainApp.getInstance().mHideInput != true && !MainApp.getInstance().isDragging()) {
                            editor.requestFocus();
                            editor.post(new SoftInputRunnable((SimpleTextView) editor));
                        }
                    } else {
                        editor.requestFocus();
                        editor.postDelayed(new SoftInputRunnable((SimpleTextView) editor), 200);
                    }
                }
            }
            if (isPictureClip) {
                setPictureClip(false);
            }
            // Fired only after the editing state is complete. The boolean argument is true when
            // the shape's application type is 2.
            mediator.getModel().fireStateChangeEvent(ShapeChangeEvent
                    .getEvent(this, new ShapeObject[]{editObject},
                            editObject.getApplicationType() == 2, 141));
        }
    }

    /**
     * Same steps as beginEdit(editObject, process), with these differences: cached drawing is not
     * disabled, the keyboard flag comes from the parameter, only EWord editors get the listener
     * and focus handling, and the picture clip reset and event 141 happen only when the shape has
     * data.
     */
    public void beginEdit(ShapeObject editObject, boolean process, boolean showSoftInput) {
        if (getEditObject() != null) {
            stopEdit();
        }
        if (editObject != null) {
            if (editObject.getContentLock() == 1) {
                return;
            }

            ShapeHelper.setPaintSkipped(false);
            ShapeChangeEvent.reserveClip(new ShapeObject[]{editObject}, this);

            boolean isTextShape = ShapeHelper.isTextEditable(editObject);
            boolean isEmbedTable = editObject.getDataByPointer() instanceof EmbedTable;
            setEditMode(isTextShape ? 1 : isEmbedTable ? 3 : 4);
            if (editObject.getDataByPointer() == null && isTextShape) {
                if (!editObject.isPGFreeTable() && (editObject.getGroup() != null || getAppType() == 2)) {
                    editObject.setTextAttLib(TextAttrUtil.copyTextAttLib(editObject.getShareAttLib(), editObject.getTextAttRow(), editObject.getTextAttLib(), true));
                }
                TextObject textData = new TextObject(editObject.getCellObjectSheet(), getComponent());
                editObject.setDataByPointer(textData);
                if (editObject.getApplicationType() == 1) {
                    textData.setParaAttrs(TextControl.getParaAttrs(textData.getEWord(), 0));
                }
            }

            if (editObject != null && editObject.getDataByPointer() != null) {
                if (editObject.getDataByPointer().canEdit()) {
                    if (editObject.getTotalAngle() != 0F) {
                        if (PathUtil.hasThreeDEffect(editObject)) {
                            if (TextAttrUtil.hasTextAtt(
                                    editObject.getShareAttLib(), editObject.getTextAttRow(), editObject.getTextAttLib())) {
                                ((SolidObject) editObject).getDrawer().setDirty(true);
                            }
                        }
                    }
                    RectangularShape bounds = ShapeHandleUtil.getTextBounds(editObject, getViewScale(), getViewScale() / getWHScale(), getViewLocation());
                    ShapeEditor editor =  editObject.getDataByPointer();
                    editObject.setRecalc(true);
                    editor.beginEdit(getComponent(), (float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(), (float) bounds.getHeight(), 0.0, (float) getViewScale());
                    editObject.setRecalc(false);
                    editor.setSolidObject(editObject);
                    getMediator().getToolbarInfo().setObjects(new ShapeObject[]{editObject});
                    int[] objectTypes = new int[1];
                    for (int i = 0; i < 1; i++) {
                        objectTypes[i] = SelectionAttrs.getObjectFlags(editObject);
                    }
                    setEditor(editObject);

                    // 进入编辑状态很重要
                    setEditing(true);

                    if (process) {
                        MainApp.getInstance().getMainControl().getAutoShapeManager()
                                .resolve(objectTypes, (SelectionAttrs) getMediator().getToolbarInfo());
                        changeEditorBackground();
                    }
                    editObject.setShowBoundsChanged(true);
                }
                // Reads the editor view that setEditor stored. This local shadows the field.
                View editor = getEditor();
                if (editor instanceof EWord) {
                    EWord wordEditor = (EWord) editor;
                    if (viewChange == null) {
                        viewChange = new ViewChange(this);
                    }
                    if (wordEditor.getComponentType() != 10) {
                        wordEditor.addViewChangeListener(viewChange);
                    }
                    // During drag and drop the keyboard is requested after a 200 ms delay even
                    // when showSoftInput is false.
                    if (!isDndDragging()) {
                        if (showSoftInput) {
                            wordEditor.requestFocus();
                            wordEditor.post(new SoftInputRunnable(wordEditor));
                        }
                    } else {
                        wordEditor.requestFocus();
                        wordEditor.postDelayed(new SoftInputRunnable(wordEditor), 200);
                    }
                }

                if (isPictureClip) {
                    setPictureClip(false);
                }
                getMediator().getModel().fireStateChangeEvent(ShapeChangeEvent
                        .getEvent(this, new ShapeObject[]{editObject},
                                editObject.getApplicationType() == 2, 141));
            }
        }
    }

    @Override
    public void beginEdit(boolean process) {
        ShapeObject[] shapes = ShapeHelper.expandObjects(getMediator()
                .getSelectedObjects());
        if (shapes == null || shapes.length != 1) {
            return;
        }

        // Passes false for the keyboard, so the soft input appears only if a drag and drop is in
        // progress.
        beginEdit(shapes[0], process, false);
    }

    @Override
    public void beginEditWP(ShapeObject obj, boolean process, boolean showSoftInput) {
        // Stored in a field because the two-argument beginEdit reads it. The value stays in place
        // until the next call, and it starts as true.
        this.showSoftInput = showSoftInput;
        beginEdit(obj, process);
    }

    /**
     * 进入编辑状态时改变文字编辑器的背景
     */
    @Override
    public void changeEditorBackground() {
        // Data of content type 30 keeps its own background. Otherwise the shape's fill color is
        // applied, but only to SimpleTextView editors.
        if (editObject != null && getEditor() != null) {
            if (editObject.getDataByPointer().getContentType() == 30) {
                return;
            }
            Color fillColor = ShapeHandleUtil.getFillColor(editObject);
            if (getEditor() instanceof SimpleTextView){
                ((SimpleTextView) getEditor()).setViewBackground(fillColor);
            }
        }
    }

    protected ShapeTouchHandler createMouseListener() {
        // Factory hook. installListeners calls it to obtain the touch handler, and subclasses may
        // return their own.
        return new ShapeTouchHandler(this);
    }

    protected EWord getEWord() {
        // Prefers the current editor when it is an EWord that is a direct child of this view.
        // Otherwise returns the first EWord child, or null when there is none.
        View ed = getEditor();
        if (ed instanceof EWord) {
            EWord editor = (EWord) ed;
            if (editor.getParent() == this) {
                return (EWord) ed;
            }
        }
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof EWord) {
                return (EWord) child;
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The caret handle and the selection highlight are drawn after the children so they appear
        // above them, translated into the editor's coordinate space.
        super.dispatchDraw(canvas);
        if (dispatchWordCaret()) {
            EWord getEditor = getEWord();
            if (getEditor != null) {
                canvas.save();
                canvas.translate(getEditor.getLeft(), getEditor.getTop());

                SimpleTextCaret caret = (WPCaretHandler) getEditor.getCaret();
                // The handle is drawn only while the caret is visible with its blinking paused and
                // the app is not dragging.
                if (caret != null && caret.isVisible() && caret.isBlinkPaused()
                        && !MainApp.getInstance().isDragging()) {
                    caret.drawHandle(canvas, false);
                }
                // The highlight is drawn only when the editor has selected text.
                if (!MainApp.getInstance().isDragging()
                        && !"".equals(getEWord().getSelectedText())) {
                    getEditor.getHighlighter().drawOn(canvas);
                }
                canvas.restore();
            }
        }
    }

    /**
     * Recorded on ACTION_DOWN so that every later event of the same gesture is routed the same
     * way.
     */
    private boolean hitControlPoint;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dispatchWordCaret()) {
            EWord etv = getEWord();
            if (etv != null) {
                float x = etv.getLeft();
                float y = etv.getTop();

                int action = event.getActionMasked();
                if(action == MotionEvent.ACTION_DOWN){
                    // The touch is converted to editor-local coordinates. Example: a touch at
                    // (120, 80) with the editor at left 100, top 50 is tested as (20, 30).
                    hitControlPoint = etv.hitControlPoint(event.getX() - x, event.getY() - y);
                }

                if(hitControlPoint){
                    // The offset is undone after dispatch so the caller still sees the event in
                    // this view's coordinates.
                    event.offsetLocation(-x, -y);
                    boolean result = etv.dispatchTouchEvent(event);
                    event.offsetLocation(x, y);
                    return result;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 异形图形的编辑控制点点中后,分发给内部文本编辑单元进行处理
     *
     * @return 默认false,只有需要处理才返回true
     */
    protected boolean dispatchWordCaret() {
        // The base view never routes, so dispatchDraw and dispatchTouchEvent keep their default
        // behaviour.
        return false;
    }

    /**
     * Tears down in dependency order: unsubscribe from the model, drop the touch handler, check
     * out of the mediator and only then clear it. After this, onDraw returns early.
     */
    public void dispose() {
        if (mediator.getModel() != null) {
            try {
                // A failure while unsubscribing is ignored so that the rest of the teardown still
                // runs.
                mediator.getModel().removeStateChangeListener(this);
            } catch (Exception e) {
            }
        }
        uninstallListeners();

        getMediator().checkOutView(this);
        mediator = null;

        if (editor != null) {
            editor = null;
        }
        if (currentObjects != null) {
            for (int j = 0, size = currentObjects.length; j < size; j++) {
                currentObjects[j] = null;
            }
            currentObjects = null;
        }
        viewPoint = null;
        if (editObject != null) {
            // The edited shape itself is disposed, not just released.
            editObject.dispose();
            editObject = null;
        }

        if (touchListener != null) {
            touchListener.dispose();
            touchListener = null;
        }
        viewChange = null;
        if (hyperlinkObject != null) {
            hyperlinkObject.dispose();
            hyperlinkObject = null;
        }

        if (pgInputEword != null) {
            // Only an input editor of component type 15 is disposed. Any other type is simply
            // dropped.
            if (pgInputEword.getComponentType() == 15) {
                pgInputEword.dispose();
            }
        }
        pgInputEword = null;
        clip = null;
        newClip = null;
    }

    /**
     * 清除PG文本录入用的Word编辑器。
     */
    public void disposeInputEword() {
        // Same release of the PG input editor as at the end of dispose, usable without disposing
        // the view.
        if (pgInputEword != null) {
            if (pgInputEword.getComponentType() == 15) {
                pgInputEword.dispose();
            }
        }
        pgInputEword = null;
    }

    public void drawDashedInRuler(int x, int y) {
    }

    public ShapeObject getActiveConnectorObject() {
        return activeConnectorObject;
    }

    @Override
    public int getAppType() {
        // The base view reports -1. Because of that, beginEdit never takes its app-type-2 branch
        // and stopEdit always fires event 142.
        return -1;
    }

    @Override
    public ViewGroup getComponent() {
        return this;
    }

    public ShapeObject[] getCurrentObjects() {
        // Reloads from the model only when the changed flag is set, then clears the flag.
        // setChanged(true) forces the next call to reload.
        if (changed) {
            currentObjects = mediator.getModel().getCurrentObjects();
            changed = false;
        }
        return currentObjects;
    }

    @Override
    public int getEditMode() {
        return editMode;
    }

    @Override
    public ShapeObject getEditObject() {
        return editObject;
    }

    @Override
    public View getEditor() {
        return editor;
    }

    @Override
    public EditorController getMediator() {
        return mediator;
    }

    public ShapeTouchHandler getMouseEvent() {
        return touchListener;
    }

    @Override
    public ShapeObject[] getMoveRubbers() {
        return rubberObjects;
    }

    public Shape[] getMoveRubbersShape() {
        return shapes;
    }

    @Override
    public Shape[] getResizeRubbers() {
        return shapes;
    }

    @Override
    public Shape[] getRotateRubbers() {
        return shapes;
    }

    @Override
    public TextChangeListener getViewChangeListener() {
        // Created lazily, and beginEdit and stopEdit create it the same way, so listener
        // registration and removal use the same instance.
        if (viewChange == null) {
            viewChange = new ViewChange(this);
        }
        return viewChange;
    }

    @Override
    public Point2D getViewLocation() {
        return viewPoint;
    }

    public Point2D getViewLocation(
            PivotCellProvider table, int firstRow, int lastRow) {
        // This view has no table-based location and returns null.
        return null;
    }

    @Override
    public Point2D getViewLocation(
            PivotCellProvider tableView, Worksheet sheet, int beginCol) {
        return null;
    }

    public Rectangle getViewPortSize() {
        // The mediator's viewport. It serves as the default paint clip and the fallback
        // invalidation region.
        return getMediator().getViewPortSize();
    }

    @Override
    public double getViewScale() {
        return viewScale;
    }

    @Override
    public double getWHScale() {
        // Fixed at 1.0, so the width/height scale passed to painting equals the view scale.
        return 1.0;
    }

    /**
     * Buffers the stroke together with a copy of the current view location, so that scrolling
     * before insertion does not move the stroke. Each call schedules one flush; flushes that run
     * later find the lists already empty.
     */
    public void insertInkMarkLater(Line line) {
        // 记录墨迹及当时的视图位置，稍后统一插入
        if (inkList == null) {
            // The list is created before any lock exists, because the lock is the list itself.
            inkList = new ArrayList<Line>();
        }
        synchronized (inkList) {
            inkList.add(line);
            if (vLocatList == null) {
                vLocatList = new ArrayList<Point2D>();
            }
            // A copy is taken so that later changes to viewPoint do not affect the recorded
            // location.
            Point2D tempLocat = new Point2D.Double();
            Point2D currentLocat = getViewLocation();
            if (currentLocat != null) {
                tempLocat.setLocation(currentLocat);
            } else {
                // A NaN pair marks that no view location was available when the stroke was
                // recorded.
                tempLocat.setLocation(Double.NaN, Double.NaN);
            }
            vLocatList.add(tempLocat);
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                insertInkMarkNow();
            }
        });
    }

    @Override
    public void insertInkMarkNow() {
        // Inserts every buffered stroke at the location recorded with it, through the touch
        // handler, then clears both lists while still holding the lock.
        if (inkList != null) {
            synchronized (inkList) {
                if (!inkList.isEmpty()) {
                    ShapeTouchHandler mouse = getMouseEvent();
                    Point pointer = new Point();
                    for (int i = 0; i < inkList.size(); i++) {
                        Point2D tempLocat = vLocatList.get(i);
                        mouse.insertInkMark(pointer, inkList.get(i), tempLocat, false);
                    }
                    inkList.clear();
                    vLocatList.clear();
                }
            }
        }
    }

    protected void installListeners() {
        // uninstallListeners disposes and clears any existing handler, so the null check below
        // always leads to a fresh handler being created.
        uninstallListeners();

        if (touchListener == null) {
            touchListener = createMouseListener();
        }
        setOnTouchListener(touchListener);
    }

    public boolean isDndDragging() {
        return isDnd;
    }

    @Override
    public boolean isDrawAbsorb() {
        // Always true in this class. paintView reads the public isDrawAbsorb field instead.
        return true;
    }

    public boolean isDrawBorder() {
        return drawBorder;
    }

    @Override
    public boolean isEditing() {
        return isEditing;
    }

    public boolean isForPdf() {
        return isForPdf;
    }

    @Override
    public boolean isInkMark() {
        return isInkMark;
    }

    @Override
    public boolean isInsertMark() {
        return isInsertMark;
    }

    @Override
    public boolean isIsfMark() {
        return isIsfMark;
    }

    @Override
    public boolean isLineEdit() {
        return isLineEdit;
    }

    @Override
    public boolean isNeedInsertInkMarkLater() {
        // True while strokes are waiting to be inserted.
        if (inkList != null && !inkList.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isNeedInsertLink() {
        return needInsertLink;
    }

    @Override
    public boolean isPictureClip() {
        return isPictureClip;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public boolean isPrintMode() {
        return isPrintMode;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is painted while the view has no mediator, for example after dispose.
        if (mediator == null) {
            return;
        }
        GraphicsContext g;
        // PDF output uses GraphicsContext.create and screen output uses createGraphics. Either
        // context is disposed once the frame is done.
        if (isForPdf) {
            g = GraphicsContext.create(getContext(), canvas);
        } else {
            g = GraphicsContext.createGraphics(getContext(), canvas);
        }
        preparePaintCompoent(g);
        g.dispose();
    }

    public void paintAllObject(Graphics2D g,
                               ShapeObject[] currentObjects, double scale, double wHScale,
                               Point2D pt, PivotCellProvider table) {
        // A margin of 2 screen pixels expressed in object units. Example: at scale 0.5 it is 4
        // units, and at scale 2.0 it is 1 unit.
        final double border = 2 / scale;
        ShapeObject editObj = null;
        for (int i = 0; i < currentObjects.length; i++) {
            // 图表的控制点不在此处绘制
            if (currentObjects[i].getDataByPointer() instanceof ApplicationChart) {
                ApplicationChart temChart = (ApplicationChart) currentObjects[i].getDataByPointer();
                temChart.getVChart().setNeedPaintChartHandler(false);
            }
            // The edited shape is held back and painted after all the others so that it stays on
            // top.
            if (isEditing() && currentObjects[i] == editObject) {
                editObj = currentObjects[i];
            } else {
                tempShowBounds.setFrame(currentObjects[i].getShowBounds(1));
                tempShowBounds.x -= border;
                tempShowBounds.y -= border;
                tempShowBounds.width += border * 2;
                tempShowBounds.height += border * 2;
                // Objects whose padded bounds miss newClip are skipped. A null newClip paints
                // everything.
                if (newClip == null || newClip.intersects(tempShowBounds)) {
                    // In print mode, objects that are not in preview mode are left out.
                    if (isPrintMode && !currentObjects[i].isPreviewMode()) {
                        continue;
                    }
                    paintObject(g, currentObjects[i], scale, wHScale, pt);
                }
            }
        }
        // The edited shape is painted even when it lies outside the clip.
        if (isEditing() && editObj != null) {
            paintObject(g, editObj, scale, wHScale, pt);
        }
    }

    public void paintAniPath(ShapeObject[] currentObjects,
                             Graphics2D g, double scale, double wHScale, Point2D pt) {
    }

    public void paintBackground(Graphics2D g,
                                double scale, double wHScale, Point2D pt) {
    }

    public void paintBorder(Graphics2D g,
                            ShapeObject obj, double scale, double wHScale, Point2D pt) {
        // Draws the selection for one object, passing in whether line editing is active.
        ShapeHandleUtil.drawObjectSelection(this,
                g, obj, scale, wHScale, pt, isLineEdit());
    }

    public void paintDisplayComment(Graphics2D g,
                                    double scale, double wHScale, Point2D pt) {
    }

    public void paintGridAndGuides(Graphics2D g,
                                   double scale, double wHScale, Point2D pt) {
    }

    public void paintObject(Graphics2D g, ShapeObject obj,
                            double scale, double wHScale, Point2D pt) {
        // Any non-zero hide value skips the object. Preview mode is set only for the duration of
        // the paint call and then reset to false.
        if (obj.getHide() != 0) {
            return;
        }
        obj.setPreviewMode(isPreview());
        obj.paint(g, scale, wHScale, pt);
        obj.setPreviewMode(false);
    }

    public void paintObject(Graphics2D g,
                            ShapeObject obj, double scale, double wHScale, Point2D pt, boolean draw) {
        if (obj.getHide() != 0) {
            return;
        }
        obj.setPreviewMode(isPreview());
        // Passes the draw flag through, with false as the last paint argument.
        obj.paint(g, scale, wHScale, pt, draw, false);
        obj.setPreviewMode(false);
    }

    @Override
    public void paintSlideViewRuler(int curPage, int pageCount, SimpleTextView vTextEditor) {
    }

    public void paintTmpInkMark(Graphics g) {
        // Draws strokes that are still waiting to be inserted. Nothing is drawn when none are
        // pending, or when marks are hidden and the touch handler is not dragging.
        if (!isNeedInsertInkMarkLater() || (mediator.isMarkHide() && !getMouseEvent().isDragging)) {
            return;
        }
        if (inkList != null) {
            synchronized (inkList) {
                if (!inkList.isEmpty()) {
                    BasicStroke stroke = null;
                    // Goes from the newest stroke to the oldest. When marks are hidden, the break
                    // at the end of the loop body means only the newest stroke is drawn.
                    for (int i = inkList.size() - 1; i >= 0; i--) {
                        GeneralPath geometry = inkList.get(i).getShape();
                        Point2D locat = vLocatList.get(i);
                        Shape shape = ShapeHelper.applyTransform(
                                geometry, getViewScale(), getViewScale(), locat == null ? getViewLocation() : locat, true);
                        // The first shape that is missing or has zero width and zero height stops
                        // the loop, so older strokes are not drawn either.
                        if (shape == null || shape.getBounds2D() == null || shape.getBounds2D().getWidth() == 0 && shape.getBounds2D().getHeight() == 0){
                            break;
                        }
                        Graphics2D graphics = (Graphics2D) g;
                        double width = getMediator().getMarkLineWidth() * getViewScale();
                        if (stroke == null || stroke.w() != 1.0F) {
                            stroke = new BasicStroke(1.0F, 1, 1);
                        }
                        graphics.setStroke(stroke);

                        // A texture of Boolean.TRUE uses the theme shadow color and a Color
                        // texture is used directly. Any other texture leaves the color null.
                        Color ymColor = null;
                        Object texture = getMediator().getMarkTexture();
                        if (texture == Boolean.TRUE) {
                            ymColor = Theme.shadowColor;
                        } else if (texture instanceof Color) {
                            ymColor = (Color) texture;
                        }
                        if (ymColor != null) {
                            // 笔类型为3时使用半透明颜色
                            if (getMediator().getMarkPenType() == 3 && ymColor.getAlpha() != 0x80) {
                                ymColor = ColorUtil.createColor(
                                        ymColor.getRed(), ymColor.getGreen(), ymColor.getBlue(), 0x80);
                            }
                        }
                        graphics.setColor(ymColor);
                        // One rendering hint value is set for the fill and a different one is
                        // restored right after it.
                        graphics.setRenderingHint(
                                RenderingHints.b,
                                RenderingHints.c);
                        graphics.fill(shape);
                        graphics.setRenderingHint(
                                RenderingHints.b,
                                RenderingHints.d_4);
                        if (mediator.isMarkHide()) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the paint, stroke, color, clip and rendering hints, paints all layers, then restores
     * each of them. Color and paint are restored before the grid is drawn; hints, stroke and clip
     * after it.
     */
    public void paintView(GraphicsContext g, Point2D pt,
                          Rectangle clip, double scale, double wHScale, PivotCellProvider table) {
        currentObjects = getCurrentObjects();

        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        Color oldColor = g.getColor();
        Object oldClip = GraphicsUtil.c(g);
        // An explicit clip argument takes priority over the stored clip. When both are null, no
        // extra clip is applied.
        if (this.clip != null || clip != null) {
            if (clip != null) {
                g.clipRect(clip.x, clip.y, clip.width,
                        clip.height);
            } else if (this.clip != null) {
                g.clipRect(this.clip.x, this.clip.y, this.clip.width,
                        this.clip.height);
            }
        }
        // The graphics clip is unscaled into object coordinates so that it can be compared with
        // getShowBounds(1).
        newClip = g.getClipBounds();
        if (newClip != null) {
            newClip = ShapeHandleUtil.unscaleShape(newClip, scale,
                    wHScale, pt).getBounds();
        }
        RenderingHints oldHints = g.getRenderingHints();
        g.setRenderingHint(
                RenderingHints.b,
                RenderingHints.c);
        paintBackground(g, scale, wHScale, pt);
        if (currentObjects != null) {
            paintAllObject(g, currentObjects, scale, wHScale, pt, table);
            if (isDrawBorder() && !isPrintMode() && !isForPdf && currentObjects != null) {
                ShapeObject tempObj = null;
                // An edited shape inside a group, other than type 3, is painted again after the
                // borders with a selection rectangle around it.
                if (editObject != null && editObject.getObjectType() != 3) {
                    if (CanvasUtil.getGroupOf(editObject) != null) {
                        tempObj = editObject;
                    }
                }
                int count = 0;
                ShapeObject lastObj = null;
                paintAniPath(currentObjects, g, scale, wHScale, pt);
                // In embedded-table mode (3), only charts that report a selection get a border,
                // and only when the app type is 1 or 2.
                if (getEditMode() != 3) {
                    int size = currentObjects.length;
                    // Pads the bounds so that rotation handles outside the show bounds still pass
                    // the clip test. Example: if the gap were 20, then at scale 2 the padding
                    // would be 15 units.
                    final double handleSpace = (ShapeHandleUtil.rotateHandleGap + 10) / scale;
                    for (int i = 0; i < size; i++) {
                        if (currentObjects[i].isSelected()) {
                            if (currentObjects[i].getHide() == 0) {
                                // On a mini pad, cell objects of application type 0 are skipped
                                // completely, so they are also left out of count and lastObj.
                                if (currentObjects[i].getObjectType() == 10
                                        && currentObjects[i].getApplicationType() == 0) {
                                    // 迷你平板上不为单元格对象绘制选择框
                                    if (SystemConfig.MINI_PAD)
                                        continue;
                                }
                                tempShowBounds.setFrame(currentObjects[i].getShowBounds(1));
                                tempShowBounds.x -= handleSpace;
                                tempShowBounds.y -= handleSpace;
                                tempShowBounds.width += handleSpace * 2;
                                tempShowBounds.height += handleSpace * 2;
                                if ((newClip == null || newClip.intersects(tempShowBounds))
                                        && !UndoHelper.isChartMode()) {
                                    paintBorder(g, currentObjects[i],
                                            scale, wHScale, pt);
                                }
                            }
                            // Hidden selected objects are still counted, and can become lastObj.
                            lastObj = currentObjects[i];
                            ++count;
                        }
                    }
                    if (tempObj != null) {
                        paintObject(g, tempObj, scale, wHScale, pt);
                        BasicStroke oldhandlerStroke = (BasicStroke) g.getStroke();
                        Shape selectRect = ShapeHandleUtil.getTransformedBounds(tempObj, scale, wHScale, pt, true);
                        g.setPaint(ShapeHandleUtil.createHandleTexturePaint(Color.black, true));
                        g.setStroke(ShapeHandleUtil.selectStroke);
                        g.draw(selectRect);
                        g.setStroke(oldhandlerStroke);
                    }
                    // Morph handles and the rotation angle are drawn only when exactly one object
                    // is selected.
                    if (count == 1) {
                        if (ShapeHandleUtil.isVisibleForSelection(lastObj)) {
                            ShapeHandleUtil.drawMorphHandles(
                                    g, lastObj, scale, wHScale, pt);
                        }
                        // Handle index 10 in the touch state triggers drawing of the current
                        // angle.
                        if (getMouseEvent() != null
                                && getMouseEvent().getContainState().getHandleIndex()
                                == 10) {
                            getMouseEvent().getMessage().drawAngle(g);
                        }
                    }
                    // Line-edit handles are drawn for the last selected object only.
                    if (isLineEdit && lastObj != null) {
                        ShapeHandleUtil.drawLineEditHandles(this,
                                g, lastObj, scale, wHScale, pt);
                    }
                } else if (MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) {
                    int size = currentObjects.length;
                    final double handleSpace = (ShapeHandleUtil.rotateHandleGap + 10) / scale;
                    for (int i = 0; i < size; i++) {
                        if (!isChartSelected(currentObjects[i])) {
                            continue;
                        }
                        if (currentObjects[i].getHide() != 0) {
                            continue;
                        }
                        tempShowBounds.setFrame(currentObjects[i].getShowBounds(1));
                        tempShowBounds.x -= handleSpace;
                        tempShowBounds.y -= handleSpace;
                        tempShowBounds.width += handleSpace * 2;
                        tempShowBounds.height += handleSpace * 2;
                        if (newClip == null || newClip.intersects(tempShowBounds)) {
                            if (UndoHelper.isChartMode()) {
                                continue;
                            }
                            paintBorder(g, currentObjects[i],
                                    scale, wHScale, pt);
                        }
                    }
                }
            }
        }
        // Absorb points depend on the public isDrawAbsorb field. The page kind is the
        // presentation's default color when the model is a Presentation, and 0 otherwise.
        if (isDrawBorder() && !isPrintMode() && !isForPdf && isDrawAbsorb) {
            EditorController control = getMediator();
            ObjectManager model;
            int pageKind = 0;
            if (control != null && (model = control.getModel()) instanceof Presentation) {
                pageKind = ((Presentation) model).getDefaultColor();
            }
            AbsorbPointHelper.drawObjectsAbsorbPoints(g, control.getSelectedObjects(0),
                    scale, wHScale, pt, pageKind);
            AbsorbPointHelper.drawCurrentAbsorbPoint(g, control,
                    scale, wHScale, pt, pageKind);
        }
        paintDisplayComment(g, scale, wHScale, pt);
        g.setColor(oldColor);
        g.setPaint(oldPaint);
        paintGridAndGuides(g, scale, wHScale, pt);
        g.setRenderingHints(oldHints);
        g.setStroke(oldStroke);
        GraphicsUtil.restore(g, oldClip);
    }

    /**
     * Marking flags. setInkMark(false) also clears the insert flag.
     */
    private boolean isIsfMark;

    private boolean isInkMark;

    private boolean isInsertMark;

    /**
     * Read by the two-argument beginEdit. beginEditWP overwrites it, and it starts as true.
     */
    private boolean showSoftInput = true;

    public void preparePaintCompoent(GraphicsContext g) {
        double scale = getViewScale();
        // The viewport is used as the clip, with scale divided by the width/height ratio as the
        // second scale and no table.
        paintView(g, getViewLocation(), getViewPortSize(), scale, scale / getWHScale(), null);
    }

    @Override
    public void processEscAction() {
    }

    /**
     * 图形更改文本内容
     */
    @Override
    public void recalcTextBox(ShapeObject shape, int actionCode) {

    }

    /**
     * 重新计算
     */
    @Override
    public void recalcView(Document2 doc, long animateStartPos, long animateEndPos) {

    }

    @Override
    public void repaint(ShapeObject[] refObjects, boolean paintFlag) {
        // Builds an event from the given objects and sends it through stateChanged, so repaint
        // requests follow the same clip and invalidation logic.
        stateChanged(ShapeChangeEvent.getEvent(this, refObjects));
    }

    @Override
    public void repaintDelay() {
        // postInvalidate can be called from any thread.
        postInvalidate();
    }

    @Override
    public void resetEditorBounds() {
        // Does nothing when no shape is being edited. Otherwise recomputes the text bounds the
        // same way beginEdit does and resizes the editor, for example after the scale or location
        // has changed.
        if (editObject == null) return;

        Point2D pt = getViewLocation();
        double scale = getViewScale();
        double wHScale = scale / getWHScale();
        RectangularShape bounds = ShapeHandleUtil.getTextBounds(editObject, scale, wHScale, pt);
        editObject.getDataByPointer().resetSize(
                (float) bounds.getX(),
                (float) bounds.getY(),
                (float) bounds.getWidth(), (float) bounds.getHeight(), scale);
    }

    public void setActiveConnectorObject(ShapeObject curActiveCO) {
        this.activeConnectorObject = curActiveCO;
    }

    @Override
    public void setChanged(boolean changed) {
        // Setting the flag to true also invalidates the whole view, and the next getCurrentObjects
        // call reloads from the model.
        this.changed = changed;
        if (changed) {
            postInvalidate();
        }
    }

    @Override
    public void setChartEdit(boolean ischartEdit) {

    }

    public void setDndDragging(boolean isDnd) {
        this.isDnd = isDnd;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setEditObject(ShapeObject editObject) {
        this.editObject = editObject;
    }

    public void setEditing(boolean isEditing) {
        this.isEditing = isEditing;
        // Leaving edit mode resets editMode to 0. Entering it clears the absorb-point state.
        if (!isEditing) {
            editMode = 0;
        } else {
            AbsorbPointHelper.setAbsorbState(false, null, null, false);
        }
    }

    protected void setEditor(ShapeObject editObject) {
        // null clears the editor. A shape without data leaves the previous editor in place, and
        // editObject is updated in every case.
        if (editObject == null) {
            editor = null;
        } else {
            ShapeEditor see = editObject.getDataByPointer();
            if (see != null) {
                if (see instanceof ShapeEditor) {
                    editor = see.getEditor();
                }
            }
        }
        setEditObject(editObject);
    }

    public void setForPdf(boolean isForPdf) {
        this.isForPdf = isForPdf;
    }

    @Override
    public void setInkMark(boolean inkMark) {
        // Pending strokes are flushed before ink mode is turned off, and turning it off also
        // clears insert mode.
        if (!inkMark) {
            insertInkMarkNow();
        }
        this.isInkMark = inkMark;
        if (!inkMark) {
            setInsertMark(false);
        }
    }

    @Override
    public void setInsertMark(boolean insertMark) {
        this.isInsertMark = insertMark;
    }

    @Override
    public void setIsfMark(boolean isfMark) {
        this.isIsfMark = isfMark;
    }

    @Override
    public void setLineEdit(boolean isLineEdit) {
        this.isLineEdit = isLineEdit;
    }

    public void setMediator(EditorController control) {
        this.mediator = control;
    }

    @Override
    public void setMoveRubbers(ShapeObject[] beans) {
        rubberObjects = beans;
    }

    @Override
    public void setMoveRubbersShape(Shape[] shapes) {
        this.shapes = shapes;
    }

    @Override
    public void setNeedInsertLink(boolean needInsertLink) {
        this.needInsertLink = needInsertLink;
    }

    public void setPaintGuides(Rectangle2D.Float showBounds, boolean isPaintGuides, int direction) {
        // Stores the guide bounds, the flag and the direction. Nothing in this class reads them.
        this.objectRect = showBounds;
        this.isPaintGuides = isPaintGuides;
        this.direction = direction;
    }

    @Override
    public void setPictureClip(boolean isPictureClip) {
        this.isPictureClip = isPictureClip;
        // Toggling picture clip mode redraws the view.
        postInvalidate();
    }

    public void setPrintMode(boolean isPrintMode) {
        this.isPrintMode = isPrintMode;
    }

    public void setPrivewShapeMode(boolean isPreviewState) {
        this.isPreviewShape = isPreviewState;
    }

    @Override
    public void setResizeRubbers(Shape[] shapes) {
        // Writes the same shapes array that the move and rotate rubbers use.
        this.shapes = shapes;
    }

    @Override
    public void setRotateShape(Shape[] shapes) {
        this.shapes = shapes;
    }

    @Override
    public void stateChanged(Object e) {
        // Events that are not ShapeChangeEvents are ignored. The previous clip is kept so the
        // region invalidated below covers both the old and the new area.
        if (!(e instanceof emo.graphics.ShapeChangeEvent)) {
            return;
        }
        emo.graphics.ShapeChangeEvent evt = (emo.graphics.ShapeChangeEvent) e;
        Rectangle tmpClip = clip;
        clip = evt.getClip();
        currentObjects = getCurrentObjects();
        // For event 147, if expanding the objects yields a different array, only the new clip is
        // invalidated instead of the union.
        if ((evt.getEventType() == 147)
                && (currentObjects != ShapeHelper.expandObjects(currentObjects))) {
            tmpClip = clip;
        }
        double scale = getViewScale();
        double wHScale = scale / getWHScale();
        Point2D pt = getViewLocation();
        ShapeObject[] objects = evt.getSourceObjects();
        // For word-processor objects (app type 1), the view location is moved to the origin of the
        // page holding the object or its top-level anchor when that page differs from the current
        // one. Example: a page at (0, 1200) at zoom 0.5 gives (0, 600).
        if (objects != null && objects.length > 0 && objects[0] != null && MainApp.getInstance().getAppType() == 1 && objects[0].getApplicationType() == 1) {
            // In app type 1 this view is expected to implement WordProvider.
            SimpleTextView editor = ((WordProvider) this).getWord();
            float zoom = editor.getZoom();
            ShapeObject anchorData = ShapeHelper.getTopObject(objects[0]);
            if (anchorData == null) {
                long pos = editor.getDocument().getPosition(objects[0].getPositionID());
                // A position of -1 means the object was not found in the document, so the location
                // is left unchanged.
                if (pos != -1) {
                    int LayoutType = ElementFactory.getAreaIndex(pos);
                    // Objects in area index 1 or 2 keep the current location.
                    if (LayoutType != 1) {
                        if (LayoutType != 2) {
                            if (!TextControl.getTextHelper().isInSamePageForGraphics(editor, pos, pt)) {
                                LayoutView layoutView = TextControl.getTextHelper().getPageViewForGraphics(editor, pos, false);
                                if (layoutView != null) {
                                    pt = new Point2D.Float(layoutView.getX() * zoom, layoutView.getY() * zoom);
                                }
                            }
                        }
                    }
                }
            } else {
                long pos = editor.getDocument().getPosition(anchorData.getPositionID());
                if (pos != -1) {
                    if (!TextControl.getTextHelper().isInSamePageForGraphics(editor, pos, pt)) {
                        LayoutView layoutView = TextControl.getTextHelper().getPageViewForGraphics(editor, pos, false);
                        if (layoutView != null) {
                            pt = new Point2D.Float(layoutView.getX() * zoom, layoutView.getY() * zoom);
                        }
                    }
                }
            }
        }

        // 布局类型为6的对象：按其所在页面重新确定视图位置
        if (objects != null && objects.length > 0 && objects[0] != null && MainApp.getInstance().getAppType() == 1 && objects[0].getApplicationType() == 1 && objects[0].getLayoutType() == 6) {
            SimpleTextView editor = ((WordProvider) this).getWord();
            ShapeObject solidData = SolidLinkUtils.findSolidInEditor(editor, editor.getDocument().getPosition(objects[0].getPositionID()));

            if (solidData != null) {
                float zoom = editor.getZoom();
                long pos = editor.getDocument().getPosition(solidData.getPositionID());
                LayoutView layoutView = TextControl.getTextHelper().getPageViewForGraphics(editor, pos, false);
                if (layoutView != null) {
                    pt = new Point2D.Float(layoutView.getX() * zoom, layoutView.getY() * zoom);
                }
            }
        }
        // While the slide editor is busy, invalidation is skipped, but the clip has already been
        // updated.
        if (SlideEditor.isBusy()) {
            return;
        }
        Rectangle r;
        // With both an old and a new clip, their union is transformed into view coordinates. With
        // only a new clip, the whole viewport is used. With no clip, the whole viewport is used
        // and a transformed copy of it becomes the stored clip.
        if (clip != null) {
            if (tmpClip != null) {
                r = tmpClip.getBounds().union(clip);
                ShapeHandleUtil.transformRect(r, scale, wHScale, pt);
            } else {
                r = getViewPortSize();
            }
        } else {
            r = getViewPortSize();
            clip = new Rectangle(r);
            ShapeHandleUtil.transformRect(clip, scale, wHScale, pt);
        }
        int x = r.x, y = r.y;
        // postInvalidate takes left, top, right and bottom, so the right and bottom edges come
        // from adding the width and height.
        postInvalidate(x, y, x + r.width, y + r.height);
        if (evt.getEventType() == 104) {
            // Event 104 also triggers application action 733.
            YozoApplication.getInstance().performActionFromApplication(733, null);
        }
    }

    @Override
    public void stopChartEdit() {

    }

    @Override
    public void stopEdit() {
        // Does nothing unless a shape is currently being edited.
        if (!isEditing() || editObject == null) {
            return;
        }
        View editor = getEditor();
        if (editor instanceof SimpleTextView) {
            ((SimpleTextView) editor).hideSoftInput();
        }
        // For mediator app type 0, or a view app type of 3, the text editor is deselected, its
        // picture clip is cleared and the view-change listener is detached (type 10 never had
        // one).
        if (this.editor instanceof SimpleTextView && (this.mediator.getAppType() == 0 || this.mediator.getView().getAppType() == 3)) {
            ((SimpleTextView) this.editor).getMediator().deSelectAll();
            EditHandler etv = ((SimpleTextView) this.editor).getMediator().getView();
            if (etv != null) {
                etv.setPictureClip(false);
            }
            if (viewChange == null) {
                viewChange = new ViewChange(this);
            }
            if (((SimpleTextView) this.editor).getComponentType() != 10) {
                ((SimpleTextView) this.editor).removeViewChangeListener(viewChange);
            }
        }
        if (editObject.getTotalAngle() != 0F) {
            if (PathUtil.hasThreeDEffect(editObject)) {
                if (TextAttrUtil.hasTextAtt(
                        editObject.getShareAttLib(), editObject.getTextAttRow(), editObject.getTextAttLib())) {
                    ((SolidObject) editObject).getDrawer().setDirty(true);
                }
            }
        }
        // 离开编辑状态很重要
        setEditing(false);
        // The editing flag is cleared before the shape's editor stops. Table editors are stopped
        // with undo support, and any other editor with its plain stopEdit.
        ShapeEditor shapeEditor = editObject.getDataByPointer();

        if(shapeEditor instanceof SheetTableView){
            SheetTableView tv = (SheetTableView)shapeEditor;
            UndoEdit2 undoEdit2 = tv.stopEditWidthUndo(getComponent());
            if(undoEdit2 != null) {
                // The table's undo edit is registered under the adjust-table label, and the sheet
                // is marked as needing save when the table requests it.
                mediator.fireUndoableEditUpdate(undoEdit2, MenuLabels.adjustTable);
            }

            if(tv.isMustSave()){
                editObject.getCellObjectSheet().mustSave(true);
            }

        }else{
            shapeEditor.stopEdit(getComponent());
        }

        editObject.setShowBoundsChanged(true);
        // Event 142 is the counterpart of the 141 fired by beginEdit. It is skipped when the app
        // type is 2.
        if (getAppType() != 2) {
            ShapeChangeEvent evt = ShapeChangeEvent.getEvent(this, editObject, false);
            evt.setEventType(142);
            this.mediator.getModel().fireStateChangeEvent(evt);
        }
        // Cached drawing is turned back on and the editor is cleared, then the toolbar state is
        // resynchronized from the selection. Any failure during that resync is ignored.
        editObject.enableCachDrawing(true);
        setEditor(null);
        try {
            mediator.synchronizeState(mediator.getSelectedObjects());
        } catch (Exception e) {
        }

    }

    @Override
    public void stopEdit(ShapeObject obj) {
        // Lighter stop: it stops the given shape's editor even if that shape is not the current
        // edit object. It fires no event, records no undo and does not resync the selection.
        View editor = getEditor();
        if (editor instanceof SimpleTextView) {
            ((SimpleTextView) editor).hideSoftInput();
        }
        if (obj != null && obj.getDataByPointer() != null) {
            obj.getDataByPointer().stopEdit(getComponent());
        }
        if (obj != null) {
            obj.enableCachDrawing(true);
        }
        setEditor(null);
        setEditing(false);

    }

    @Override
    public void stopEdit(boolean isRefreshRule, boolean undo) {

    }

    public void stopMedia(boolean stop) {
        // Stops and removes the videos tracked by the touch handler. Types 5 and 6 are stopped as
        // PGMedia with the handler unsubscribed, and type 12 is stopped as a CD track.
        ShapeTouchHandler listener = getMouseEvent();
        if (listener != null) {
            Vector<ShapeObject> vMovies = listener.getVideos();
            if (vMovies != null && vMovies.size() > 0) {
                PGMedia media = null;
                // Iterates backwards so that removing an entry does not shift entries not yet
                // visited. null entries stay in the list.
                for (int i = vMovies.size() - 1; i >= 0; i--) {
                    ShapeObject obj = vMovies.get(i);
                    if (obj == null) {
                        continue;
                    } else {
                        try {
                            if (obj.getObjectType() == 5 || obj.getObjectType() == 6) {
                                media = (PGMedia) obj.getDataByPointer();
                                if (media != null) {
                                    media.stop();
                                    media.removePropertyChangeListener(listener);
                                }
                            } else if (obj.getObjectType() == 12) {
                                PGCDTrack cd = (PGCDTrack) obj.getDataByPointer();
                                if (cd != null) {
                                    cd.stop();
                                }
                            }
                            vMovies.remove(obj);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    protected void uninstallListeners() {
        // Detaches the handler from the view before disposing it, then clears the field so
        // installListeners builds a new one.
        if (touchListener != null) {
            setOnTouchListener(null);
            touchListener.dispose();
            touchListener = null;
        }
    }

    /**
     * Shows the keyboard once the editor has focus. Until then, each run asks for focus again and
     * reposts itself to the editor's queue.
     */
    class SoftInputRunnable implements Runnable {

        SimpleTextView wordEditor;

        public SoftInputRunnable(SimpleTextView wordEditor) {
            this.wordEditor = wordEditor;
        }

        @Override
        public void run() {
            if (wordEditor.hasFocus()) {
                // Action value 577 equal to 3 keeps the keyboard hidden even when the editor has
                // focus.
                if(((Integer)MainApp.getInstance().getActionValue(577)).intValue() != 3) {
                    wordEditor.showSoftInput();
                }
            } else {
                wordEditor.requestFocus();
                wordEditor.post(this);
            }
        }
    }
}
