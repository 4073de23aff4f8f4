package emo.graphics.function;

import android.media.ExifInterface;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ObjectManager;
import app.editor.ObjectProperties;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Rectangle2D;

import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.ShapeFactory;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.undo.UndoEdit2;

import emo.commonobj.pg.ColorScheme;
import emo.interfaces.ss.SheetTableView;
import emo.main.YozoApplication;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The base of the shape mediators of text documents, sheets, slides and charts: it joins an
 * object model with its editing view and carries the shape jobs every application shares —
 * selection, insertion, deletion, copy and paste, grouping, z-order, format painting and the ink
 * mark pen state. The application mediators override what their document adds (text flow anchors,
 * cell anchors, placeholders).
 */
public class GraphicsMediator implements EditorController {

    protected ObjectManager model;

    protected EditHandler view;

    protected ShapeUndoEditKit undoKit;

    /** Set when a text box was just inserted, so the first edit of it is not undone separately. */
    public boolean isFirstInsertTextBox;

    /**
     * The shape insertion mode (0 none), and the insertion setting whose third entry 1 lays out a
     * new text object (SolidObject.newContent); {1, 0, 5} is what WPShapeMediator puts back when an
     * insertion ends.
     */
    private int shapeMode;
    private int[] shapeType = {1, 0, 5};

    private int formatPainterMode;
    private int formatPainterInfo;
    private ShapeObject formatSource;

    private boolean markRubberMode;
    private boolean selectMarkMode;
    private boolean markHide;
    private boolean inkMark;
    private int markPenType;
    private double markLineWidth = 1;
    private Object markTexture = Color.red;

    private boolean objectSelected;
    private final Vector<ShapeObject> yutongShapes = new Vector<>();
    private boolean needChangePanel;
    private int docFieldCount;

    /** The objects copied or cut by {@link #copy(ShapeObject)} and {@link #cut(ShapeObject)}. */
    private static final ArrayList<ShapeObject> clipboard = new ArrayList<>();

    public GraphicsMediator(ObjectManager model) {
        this.model = model;
        this.undoKit = new ShapeUndoEditKit(this);
    }

    // ---------------------------------------------------------------- model and view

    public void registerModel(ObjectManager model) {
        this.model = model;
    }

    public void registerView(EditHandler view) {
        this.view = view;
    }

    /** Registers the editing view; with focus it becomes the active view at once. */
    public void registerView(EditHandler view, boolean focus) {
        registerView(view);
    }

    @Override
    public ObjectManager getModel() {
        return model;
    }

    @Override
    public EditHandler getView() {
        return view;
    }

    @Override
    public EditHandler getView(SimpleTextView simpleTextView) {
        return view;
    }

    @Override
    public SimpleTextView getWord() {
        if (view != null && view.getEditor() instanceof SimpleTextView) {
            return (SimpleTextView) view.getEditor();
        }
        return null;
    }

    /** The touch handler of the editing view, or null. */
    public ShapeTouchHandler getMouseListener() {
        return view instanceof GraphicsEditView ? ((GraphicsEditView) view).getMouseEvent() : null;
    }

    @Override
    public int getAppType() {
        return view != null ? view.getAppType() : -1;
    }

    @Override
    public DoorsSheet getActiveCellSheet() {
        return null;
    }

    @Override
    public int[] getActiveMasterLibs() {
        return null;
    }

    public int getDefaultColumn() {
        return 0;
    }

    @Override
    public Rectangle getViewPortSize() {
        if (view != null && view.getComponent() != null) {
            return new Rectangle(0, 0, view.getComponent().getWidth(), view.getComponent().getHeight());
        }
        return new Rectangle(0, 0, 0, 0);
    }

    // ---------------------------------------------------------------- insertion mode

    /** The insertion mode: 0 none, otherwise the kind of object the next touch inserts. */
    public int getShapeMode() {
        return shapeMode;
    }

    public int[] getShapeType() {
        return shapeType;
    }

    public void setShapeMode(int mode, int type) {
        shapeMode = mode;
    }

    public void setShapeType(int[] type) {
        shapeType = type;
    }

    // ---------------------------------------------------------------- selection

    @Override
    public ShapeObject[] getSelectedObjects() {
        if (model == null) {
            return null;
        }
        ShapeObject[] all = model.getCurrentObjects();
        if (all == null) {
            return null;
        }
        ArrayList<ShapeObject> list = new ArrayList<>();
        for (ShapeObject o : all) {
            if (o != null && o.isSelected()) {
                list.add(o);
            }
        }
        return list.isEmpty() ? null : list.toArray(new ShapeObject[0]);
    }

    /** The selected objects of the given object type (-1 any, 0 any but comments). */
    @Override
    public ShapeObject[] getSelectedObjects(int type) {
        ShapeObject[] sel = getSelectedObjects();
        if (sel == null || type < 0) {
            return sel;
        }
        ArrayList<ShapeObject> list = new ArrayList<>();
        for (ShapeObject o : sel) {
            if (type == 0 ? o.getObjectType() != 10 : o.getObjectType() == type) {
                list.add(o);
            }
        }
        return list.isEmpty() ? null : list.toArray(new ShapeObject[0]);
    }

    @Override
    public ShapeObject[] getSelectedObjectsAndComment(int type) {
        return getSelectedObjects(-1);
    }

    public void select(ShapeObject shape, boolean select) {
        select(shape, select, true, true);
    }

    public void select(ShapeObject shape, boolean select, boolean repaint) {
        select(shape, select, repaint, true);
    }

    /** Selects (or deselects) the shape; with notify the views hear of the change. */
    @Override
    public void select(ShapeObject shape, boolean select, boolean repaint, boolean notify) {
        if (shape == null) {
            return;
        }
        if (view != null) {
            shape.setSelected(view, select);
        } else {
            shape.setSelected(select);
        }
        objectSelected = getSelectedObjects() != null;
        if (notify) {
            synchronizeState(shape);
        }
        if (repaint && view != null) {
            view.repaint(new ShapeObject[]{shape}, true);
        }
    }

    @Override
    public void deSelect(ShapeObject shape) {
        select(shape, false, true, true);
    }

    @Override
    public void deSelectAll() {
        deSelectAll(true);
    }

    @Override
    public void deSelectAll(boolean repaint) {
        deSelectAll(repaint, null);
    }

    @Override
    public void deSelectAll(ShapeObject keep) {
        deSelectAll(true, keep);
    }

    /** Deselects every object except keep (which may be null). */
    @Override
    public void deSelectAll(boolean repaint, ShapeObject keep) {
        ShapeObject[] sel = getSelectedObjects();
        if (sel != null) {
            for (ShapeObject o : sel) {
                if (o != keep) {
                    if (view != null) {
                        o.setSelected(view, false);
                    } else {
                        o.setSelected(false);
                    }
                }
            }
            if (repaint && view != null) {
                view.repaint(sel, true);
            }
        }
        objectSelected = keep != null && keep.isSelected();
        synchronizeState((ShapeObject[]) null);
    }

    @Override
    public void selectAll() {
        if (model == null) {
            return;
        }
        ShapeObject[] all = model.getCurrentObjects();
        if (all != null) {
            for (ShapeObject o : all) {
                if (o != null && o.getHide() == 0) {
                    select(o, true, false, false);
                }
            }
            synchronizeState(getSelectedObjects());
            if (view != null) {
                view.repaint(all, true);
            }
        }
    }

    @Override
    public boolean isObjectSelect() {
        return objectSelected;
    }

    @Override
    public void setObjectSelected(boolean selected) {
        objectSelected = selected;
    }

    // ---------------------------------------------------------------- state notification

    @Override
    public void synchronizeState(ShapeObject shape) {
        synchronizeState(shape == null ? null : new ShapeObject[]{shape});
    }

    /** Tells the model's listeners (toolbars, views) that the selection or its state changed. */
    @Override
    public void synchronizeState(ShapeObject[] shapes) {
        if (model != null && view != null) {
            model.fireStateChangeEvent(ShapeChangeEvent.getEvent(view, shapes));
        }
        if (needChangePanel && shapes != null) {
            // a touch selected objects (ShapeTouchHandler): the frame shows their options
            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{2, -1, null});
        }
    }

    /** As {@link #synchronizeState(ShapeObject[])}, with the object whose text is being edited (or null). */
    public void synchronizeState(ShapeObject[] shapes, ShapeObject editObject) {
        synchronizeState(shapes);
    }

    @Override
    public void fireChangeEvent(ShapeObject shape) {
        fireChangeEvent(new ShapeObject[]{shape}, 0);
    }

    @Override
    public void fireChangeEvent(ShapeObject[] shapes, int type) {
        if (model != null && view != null) {
            model.fireStateChangeEvent(ShapeChangeEvent.getEvent(view, shapes, true, type));
        }
    }

    @Override
    public void fireUndoableEditUpdate(UndoEdit2 edit, String name) {
        if (edit != null && model != null) {
            model.fireUndoableEditUpdate(edit, name);
        }
    }

    public void fireUndoableEditUpdate(ECompoundEdit edit, String name) {
        fireUndoableEditUpdate((UndoEdit2) edit, name);
    }

    @Override
    public void updateHolder(ShapeObject[] shapes, int type) {
        if (shapes != null && view != null) {
            view.repaint(shapes, true);
        }
    }

    @Override
    public void setNeedChangePanel(boolean needChange) {
        needChangePanel = needChange;
    }

    // ---------------------------------------------------------------- creating and adding objects

    /** A new object of the given object type on the active sheet (type 2 has no shape). */
    @Override
    public ShapeObject getSolidObject(int objectType) {
        return new SolidObject(getActiveCellSheet(), objectType, objectType != 2 ? 1 : -1, getActiveMasterLibs(), this);
    }

    /** A new object holding the content (whose type is the object type); as above, type 2 has no shape. */
    @Override
    public ShapeObject getSolidObject(DoorsSheet sheet, ShapeEditor content) {
        return new SolidObject(sheet, content, content.getContentType() != 2 ? 1 : -1, getActiveMasterLibs(), this);
    }

    @Override
    public ShapeObject getSolidObject(ShapeEditor content) {
        return getSolidObject(getActiveCellSheet(), content);
    }

    @Override
    public UndoEdit2 addObject(ShapeObject shape) {
        return addObject(shape, true);
    }

    /** Adds the object to the model; with select it becomes the selection. */
    public UndoEdit2 addObject(ShapeObject shape, boolean select) {
        if (shape == null || model == null) {
            return null;
        }
        UndoEdit2 edit = model.addObject(shape);
        if (select) {
            deSelectAll(false);
            select(shape, true, true, true);
        }
        return edit;
    }

    public UndoEdit2 addObjects(ShapeObject[] shapes) {
        if (shapes == null) {
            return null;
        }
        ECompoundEdit edit = new ECompoundEdit();
        for (ShapeObject s : shapes) {
            UndoEdit2 e = addObject(s, false);
            if (e != null) {
                edit.addEdit(e);
            }
        }
        edit.end();
        return edit;
    }

    /** Inserts a shape of the given shape type at the middle of the view and selects it. */
    public UndoEdit2 addObject(int shapeType) {
        return addObject(shapeType, true);
    }

    public UndoEdit2 addObject(int shapeType, boolean select) {
        DoorsSheet sheet = getActiveCellSheet();
        if (sheet == null) {
            return null;
        }
        BaseShape shape = ShapeFactory.createShape(shapeType);
        if (shape == null) {
            return null;
        }
        float size = shape.getDefaultSize();
        Rectangle port = getViewPortSize();
        double scale = view != null ? view.getViewScale() : 1;
        com.android.java.awt.geom.Point2D loc = view != null ? view.getViewLocation() : null;
        double x = ((port.x + port.width / 2.0) - (loc == null ? 0 : loc.getX())) / scale - size / 2;
        double y = ((port.y + port.height / 2.0) - (loc == null ? 0 : loc.getY())) / scale - size / 2;
        shape.setStartEnd((float) Math.max(0, x), (float) Math.max(0, y), (float) Math.max(0, x) + size,
                (float) Math.max(0, y) + size);
        ShapeObject obj = new SolidObject(sheet, 1, shape, getActiveMasterLibs(), this);
        UndoEdit2 edit = addObject(obj, select);
        fireUndoableEditUpdate(edit, "");
        return edit;
    }

    /**
     * Inserts a shape of the type; x and y (when not negative) give its top left corner in model
     * units, otherwise it is centred in the view.
     */
    public void addNewShape(int shapeType, int x, int y) {
        if (x < 0 || y < 0 || getActiveCellSheet() == null) {
            addObject(shapeType, true);
            return;
        }
        BaseShape shape = ShapeFactory.createShape(shapeType);
        if (shape == null) {
            return;
        }
        float size = shape.getDefaultSize();
        shape.setStartEnd(x, y, x + size, y + size);
        ShapeObject obj = new SolidObject(getActiveCellSheet(), 1, shape, getActiveMasterLibs(), this);
        fireUndoableEditUpdate(addObject(obj, true), "");
    }

    public void addWordArtObject(ShapeObject wordArt) {
        fireUndoableEditUpdate(addObject(wordArt, true), "");
    }

    public void addGraphObject(ShapeObject shape, String name) {
        fireUndoableEditUpdate(addObject(shape, true), name);
    }

    @Override
    public void addOrganization(ShapeObject shape) {
        fireUndoableEditUpdate(addObject(shape, true), "");
    }

    /** The rotation in degrees recorded in a picture file, 0 when there is none. */
    public int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Inserts the picture file at its own size at the middle of the view, turned by the rotation
     * recorded in the file, and selects it.
     */
    @Override
    public void insertPicture(String path) {
        DoorsSheet sheet = getActiveCellSheet();
        if (sheet == null || path == null) {
            return;
        }
        ShapeObject obj = getSolidObject(0);
        Picture picture = new Picture(path);
        picture.setISheet(sheet);
        obj.setDataByPointer(picture);
        float w = picture.getBasicWidth();
        float h = picture.getBasicHeight();
        Rectangle port = getViewPortSize();
        double scale = view != null ? view.getViewScale() : 1;
        if (port.width > 0 && w * scale > port.width) {
            float r = (float) (port.width / scale / w);
            w *= r;
            h *= r;
        }
        com.android.java.awt.geom.Point2D loc = view != null ? view.getViewLocation() : null;
        float x = (float) Math.max(0, ((port.x + port.width / 2.0) - (loc == null ? 0 : loc.getX())) / scale - w / 2);
        float y = (float) Math.max(0, ((port.y + port.height / 2.0) - (loc == null ? 0 : loc.getY())) / scale - h / 2);
        obj.setBounds(x, y, w, h);
        int degree = readPictureDegree(path);
        if (degree != 0) {
            obj.setRotateAngle(degree);
        }
        fireUndoableEditUpdate(addObject(obj, true), "");
    }

    /** Called after a shape was inserted into a slide (slides start editing its text). */
    public void postInsert(ShapeObject shape) {
    }

    public void insertMedia(String path, boolean isAudio, boolean playContinuously) {
        insertMedia(path, isAudio, playContinuously, -1, -1);
    }

    /** Media objects exist in slides only. */
    public void insertMedia(String path, boolean isAudio, boolean playContinuously, float x, float y) {
    }

    // ---------------------------------------------------------------- deleting, copying, pasting

    @Override
    public UndoEdit2 deleteSelectObjects() {
        return deleteSelectObjects(true);
    }

    @Override
    public UndoEdit2 deleteSelectObjects(boolean fireEvent) {
        ShapeObject[] sel = getSelectedObjects();
        if (sel == null || model == null) {
            return null;
        }
        deSelectAll(false);
        UndoEdit2 edit = undoKit.deleteObjects(sel, model, false, fireEvent);
        if (view != null) {
            view.repaint(sel, true);
        }
        return edit;
    }

    public void delete(ShapeObject shape) {
        if (shape == null || model == null) {
            return;
        }
        shape.setSelected(false);
        fireUndoableEditUpdate(undoKit.deleteObjects(new ShapeObject[]{shape}, model, false, true), "");
    }

    @Override
    public ShapeObject[] deleteLinkAction(Vector<ShapeObject> shapes, ECompoundEdit compoundEdit) {
        if (shapes == null) {
            return null;
        }
        UndoEdit2 edit = ShapeUndoEditKit.prepareConnectorDelete(shapes);
        if (edit != null && compoundEdit != null) {
            compoundEdit.addEdit(edit);
        }
        return shapes.toArray(new ShapeObject[0]);
    }

    /** Puts a copy of the shape on the shape clipboard. */
    public void copy(ShapeObject shape) {
        if (shape == null) {
            return;
        }
        synchronized (clipboard) {
            clipboard.clear();
            clipboard.add((ShapeObject) shape.clone(shape.getCellObjectSheet(), shape.getCellObjectSheet(), 0, false));
        }
    }

    public void cut(ShapeObject shape) {
        copy(shape);
        delete(shape);
    }

    /** Pastes the clipboard's shapes, offset from their originals, and selects them. */
    public void paste(ShapeObject target) {
        ShapeObject[] items;
        synchronized (clipboard) {
            items = clipboard.toArray(new ShapeObject[0]);
        }
        if (items.length == 0 || getActiveCellSheet() == null) {
            return;
        }
        deSelectAll(false);
        ECompoundEdit edit = new ECompoundEdit();
        for (ShapeObject src : items) {
            ShapeObject copy = (ShapeObject) src.clone(src.getCellObjectSheet(), getActiveCellSheet(), 0, false);
            copy.moveByValue(10, 10, 10, 10, 0);
            UndoEdit2 e = addObject(copy, false);
            if (e != null) {
                edit.addEdit(e);
            }
            select(copy, true, true, false);
        }
        edit.end();
        fireUndoableEditUpdate(edit, "");
        synchronizeState(getSelectedObjects());
    }

    // ---------------------------------------------------------------- moving, grouping, layers

    /** Anchored (text flow) moves are the text documents' own; elsewhere objects move freely. */
    public UndoEdit2 moveShapeLeaf(ShapeObject[] objs, int opType, Point point, Long movePos) {
        return null;
    }

    public UndoEdit2 moveShapeLeaf(ShapeObject[] objs, int opType, Point point) {
        return moveShapeLeaf(objs, opType, point, null);
    }

    public UndoEdit2 moveShapeLeaf(ShapeObject[] objs, int opType) {
        return moveShapeLeaf(objs, opType, null, null);
    }

    @Override
    public void nudgeObjects(int direction, boolean large) {
        ShapeObject[] sel = getSelectedObjects();
        if (sel == null) {
            return;
        }
        float step = large ? 10 : 1;
        float dx = direction == 0 ? -step : direction == 1 ? step : 0;
        float dy = direction == 2 ? -step : direction == 3 ? step : 0;
        fireUndoableEditUpdate(undoKit.moveObjects(this, sel, dx, dy, 0), "");
    }

    /** Inserts the group into the model at the layer and returns the edit. */
    protected UndoEdit2 group(ObjectManager manager, int layer, Group group, ShapeObject[] children) {
        return manager.insertObject(layer, group, 0);
    }

    /** Inserts the former children of a group into the model at the layer. */
    protected UndoEdit2 ungroup(ObjectManager manager, ShapeObject group, int layer, ShapeObject[] children) {
        if (children == null) {
            return null;
        }
        ECompoundEdit edit = new ECompoundEdit();
        for (int i = 0; i < children.length; i++) {
            UndoEdit2 e = manager.insertObject(layer + i, children[i], 0);
            if (e != null) {
                edit.addEdit(e);
            }
        }
        edit.end();
        return edit;
    }

    public void setGroup() {
        ShapeObject[] sel = getSelectedObjects();
        if (sel != null && sel.length > 1) {
            fireUndoableEditUpdate(undoKit.groupObjects(model, sel, true), "");
        }
    }

    public void setUnGroup() {
        ShapeObject[] sel = getSelectedObjects();
        if (sel != null) {
            fireUndoableEditUpdate(undoKit.ungroupObjects(model, sel), "");
        }
    }

    /**
     * Changes the drawing order of the objects: 0 to the front, 1 to the back, 2 one step forward,
     * 3 one step back.
     */
    public void changePosition(int type, ShapeObject[] shapes) {
        if (shapes == null || model == null) {
            return;
        }
        ShapeObject[] all = model.getCurrentObjects();
        int count = all == null ? 0 : all.length;
        ECompoundEdit edit = new ECompoundEdit();
        for (ShapeObject s : shapes) {
            int layer = model.getLayer(s);
            int target;
            switch (type) {
                case 0:
                    target = count - 1;
                    break;
                case 1:
                    target = 0;
                    break;
                case 2:
                    target = Math.min(count - 1, layer + 1);
                    break;
                default:
                    target = Math.max(0, layer - 1);
                    break;
            }
            if (target == layer || layer < 0) {
                continue;
            }
            UndoEdit2 r = model.removeObject(s, 0);
            if (r != null) {
                edit.addEdit(r);
            }
            UndoEdit2 a = model.insertObject(target, s, 0);
            if (a != null) {
                edit.addEdit(a);
            }
        }
        edit.end();
        fireUndoableEditUpdate(edit, "");
        if (view != null) {
            view.repaint(shapes, true);
        }
    }

    /** Changes the selected shapes to the shape type. */
    public void changeType(int type) {
        ShapeObject[] sel = getSelectedObjects();
        if (sel != null) {
            fireUndoableEditUpdate(undoKit.changeShapeType(sel, type), "");
            synchronizeState(sel);
        }
    }

    /** Changes the selected connectors to the connector type. */
    public void changeConnector(int type) {
        changeType(type);
    }

    @Override
    public CanvasObject getCurrentCanvas() {
        ShapeObject[] sel = getSelectedObjects();
        if (sel != null && sel.length == 1) {
            if (sel[0] instanceof CanvasObject) {
                return (CanvasObject) sel[0];
            }
            return CanvasUtil.getCanvasOf(sel[0]);
        }
        return null;
    }

    @Override
    public boolean removeAutoCanvas() {
        return false;
    }

    // ---------------------------------------------------------------- formatting

    /**
     * Settings of a new object that its application adds (the overrides: cell position, application
     * type); its fill and outline come from the default sets that setParentLib takes from
     * getCustomFillLib and getCustomLineLib.
     */
    @Override
    public void setDefaultOthers(ShapeObject shape) {
    }

    public void formatAutoShape() {
        formatAutoShape(false);
    }

    public void formatAutoShape(boolean fromBarCode) {
        ShapeObject[] sel = getSelectedObjects();
        if (sel != null) {
            synchronizeState(sel);
        }
    }

    /** Flips the selected objects: 0 horizontally, 1 vertically. */
    public void method_flip(int type) {
        ShapeObject[] sel = getSelectedObjects();
        if (sel == null) {
            return;
        }
        UndoEdit2 edit = new SolidObjectUndoKit(this, sel, 6);
        for (ShapeObject s : sel) {
            RotateOrFlipSupport.flipShape(s, type == 0, type == 1);
        }
        fireUndoableEditUpdate(edit, "");
        synchronizeState(sel);
        if (view != null) {
            view.repaint(sel, true);
        }
    }

    /** The vertical anchor of the text in the selected shapes (0 top, 1 middle, 2 bottom). */
    public void method_formatTextAnchorType(int type) {
        ShapeObject[] sel = getSelectedObjects();
        if (sel == null) {
            return;
        }
        for (ShapeObject s : sel) {
            s.setVerAlignType((byte) type);
            s.setRecalcText(true);
        }
        synchronizeState(sel);
    }

    public void method_formatTextAnchorType(Integer type) {
        method_formatTextAnchorType(type == null ? 0 : type.intValue());
    }

    /** The text margins of the selected shapes. */
    public void method_formatTextMargin(float left, float top, float right, float bottom) {
        ShapeObject[] sel = getSelectedObjects();
        if (sel == null) {
            return;
        }
        for (ShapeObject s : sel) {
            s.setLevelLeft(left);
            s.setLevelUp(top);
            s.setLevelRight(right);
            s.setLevelDown(bottom);
            s.setRecalcText(true);
        }
        synchronizeState(sel);
    }

    @Override
    public int getFormatPainterMode() {
        return formatPainterMode;
    }

    /** 0 off, 1 once, 2 kept on until turned off. */
    public void setFormatPainterMode(int mode) {
        formatPainterMode = mode;
        if (mode == 0) {
            formatSource = null;
        }
    }

    public void setFormatPainterInfo(int info) {
        formatPainterInfo = info;
    }

    @Override
    public void copyFormatInfo() {
        ShapeObject[] sel = getSelectedObjects();
        formatSource = sel == null ? null : sel[0];
        if (formatSource != null) {
            copyTextFormat(formatSource);
        }
    }

    @Override
    public void pasteFormatInfo() {
        ShapeObject[] sel = getSelectedObjects();
        if (sel != null) {
            int mode = formatPainterMode;
            formatPainterMode = mode == 1 ? 2 : mode;
            for (ShapeObject s : sel) {
                applyFormat(s);
            }
            fireUndoableEditUpdate(applyTextFormat(sel), "");
            formatPainterMode = mode;
            if (mode == 1) {
                setFormatPainterMode(0);
            }
        }
    }

    /**
     * Keeps the text format of the format painter's source shape; the document mediators copy the
     * format of its text, the base has no text model.
     */
    protected void copyTextFormat(ShapeObject shape) {
    }

    /** Gives the text of the shapes the copied text format and returns the edit (null: none). */
    protected UndoEdit2 applyTextFormat(ShapeObject[] shapes) {
        return null;
    }

    /** Gives the shape the outline, fill and effects of the format painter's source. */
    public void applyFormat(ShapeObject target) {
        if (formatSource == null || target == null || target == formatSource) {
            return;
        }
        UndoEdit2 edit = new SolidObjectUndoKit(this, new ShapeObject[]{target}, 0);
        target.setFillAttLib(formatSource.getFillAttLib());
        target.setLineAttLib(formatSource.getLineAttLib());
        target.setLineOtherLib(formatSource.getLineOtherLib());
        target.setShadowAttLib(formatSource.getShadowAttLib());
        target.setThreeDAttLib(formatSource.getThreeDAttLib());
        target.setShapeChanged(1);
        fireUndoableEditUpdate(edit, "");
        if (formatPainterMode == 1) {
            setFormatPainterMode(0);
        }
        if (view != null) {
            view.repaint(new ShapeObject[]{target}, true);
        }
    }

    @Override
    public ECompoundEdit clearFormat(ShapeObject shape) {
        ECompoundEdit edit = new ECompoundEdit();
        edit.addEdit(new SolidObjectUndoKit(this, new ShapeObject[]{shape}, 0));
        shape.clearCustomAttr();
        shape.setShapeChanged(1);
        edit.end();
        return edit;
    }

    @Override
    public UndoEdit2 clearContent(ShapeObject shape) {
        return null;
    }

    @Override
    public void clearContent() {
        fireUndoableEditUpdate(deleteSelectObjects(), "");
    }

    @Override
    public void setNodeDefaultColor(ShapeObject shape) {
    }

    @Override
    public int getCustomThreeDLib() {
        return -1;
    }

    /**
     * The document's default fill of a new object: a set of the default type (67108873, kind 1, as
     * ShapeAttributeUtils.createDefaultBrushAttrs makes them) that setParentLib names as the
     * object's parent (-32766): a solid fill, whose colour is the auto one setParentLib turns on
     * (the theme's accent, FillPaintKit.resolveSolidColor).
     */
    @Override
    public int getCustomFillLib() {
        return getDefaultLib(1, -1);
    }

    @Override
    public int getCustomReflectLib() {
        return -1;
    }

    @Override
    public int getCustomShadowLib() {
        return -1;
    }

    @Override
    public int getCustomShineLib() {
        return -1;
    }

    /**
     * The default line of a new object, parent of its line and its line colour (kind 2): solid, in
     * the auto colour (the theme's text colour), 0.75 pt wide (9525 EMU, the width the .pptx
     * reader takes for a line without one).
     */
    @Override
    public int getCustomLineLib() {
        return getDefaultLib(2, 0.75f);
    }

    private int getDefaultLib(int kind, float width) {
        DoorsSheet sheet = getActiveCellSheet();
        if (sheet == null) {
            return -1;
        }
        SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
        int index = lib.setInt(67108873, lib.setInt(67108873, -1, -32767, kind), -231, -1);
        return width < 0 ? index : lib.setFloat(67108873, index, -200, width);
    }

    @Override
    public int getCustomAutoShapeLib() {
        return -1;
    }

    @Override
    public int getCustomSolidObjectLib() {
        return -1;
    }

    @Override
    public int getCustomWordArtLib() {
        return -1;
    }

    @Override
    public int getYutongMode() {
        return -1;
    }

    /** The shapes added while the yutong mode is on (see {@link #getYutongMode()}). */
    public Vector<ShapeObject> getYutongVector() {
        return yutongShapes;
    }

    // ---------------------------------------------------------------- undo helpers

    @Override
    public ECompoundEdit getStateUndoEdit(ShapeObject[] oldShapes, ShapeObject[] newShapes, boolean valid) {
        return new ShapeUndoEditKit.StateUndoableEdit(this, oldShapes, newShapes, valid);
    }

    @Override
    public EAbstractUndoableEdit getSolidObjectUndoEdit(ShapeObject[] shapes, int type) {
        return new SolidObjectUndoKit(this, shapes, type);
    }

    @Override
    public EAbstractUndoableEdit getAddTextUndo(ShapeObject shape) {
        return new ShapeUndoEditKit.AddTextUndo(shape, this);
    }

    // ---------------------------------------------------------------- ink marks

    @Override
    public boolean getMarkRubberMode() {
        return markRubberMode;
    }

    @Override
    public void setMarkRubberMode(boolean rubberMode) {
        markRubberMode = rubberMode;
    }

    public boolean isSelectMarkMode() {
        return selectMarkMode;
    }

    public void setSelectMarkMode(boolean selectMode) {
        setSelectMarkMode(selectMode, true);
    }

    /** Turns the mark selection mode on or off; with repaint the selection is drawn again. */
    public void setSelectMarkMode(boolean selectMode, boolean repaint) {
        selectMarkMode = selectMode;
        if (repaint && view != null) {
            ShapeObject[] sel = getSelectedObjects();
            if (sel != null) {
                view.repaint(sel, true);
            }
        }
    }

    @Override
    public boolean isMarkHide() {
        return markHide;
    }

    public void setMarkHide(Boolean hide, boolean repaint) {
        markHide = hide != null && hide.booleanValue();
        if (repaint && view != null && model != null) {
            view.repaint(model.getCurrentObjects(), true);
        }
    }

    public boolean isInkMark() {
        return inkMark;
    }

    @Override
    public int getMarkPenType() {
        return markPenType;
    }

    @Override
    public double getMarkLineWidth() {
        return markLineWidth;
    }

    public void setMarkLineStyle(float width) {
        markLineWidth = width;
    }

    @Override
    public Object getMarkTexture() {
        return markTexture;
    }

    public void setMarkTexture(Color color) {
        markTexture = color;
    }

    /** Starts ink marking; subclasses that extend startInkMark call this for the base step. */
    @Override
    public void startInkMark() {
        startMark();
    }

    @Override
    public void endInkMark() {
        inkMark = false;
        markRubberMode = false;
        if (view != null) {
            view.setInkMark(false);
        }
    }

    public void startMark() {
        inkMark = true;
        if (view != null) {
            view.setInkMark(true);
        }
    }

    public void endMark() {
        endInkMark();
    }

    public void showRubberWindow() {
        markRubberMode = true;
    }

    public void stopRubberWindow() {
        stopRubberWindow(true);
    }

    public void stopRubberWindow(boolean endRubber) {
        if (endRubber) {
            markRubberMode = false;
        }
    }

    // ---------------------------------------------------------------- editing state

    @Override
    public void stopAll() {
        if (view != null && view.isEditing()) {
            view.stopEdit();
        }
        setShapeMode(0, 0);
    }

    @Override
    public void stopEditingView() {
        if (view != null && view.isEditing()) {
            view.stopEdit();
        }
    }

    @Override
    public void escAction() {
        if (view != null) {
            view.processEscAction();
        }
    }

    @Override
    public void stopMedia() {
    }

    public void restoreFocus() {
        if (view != null && view.getComponent() != null) {
            view.getComponent().requestFocus();
        }
    }

    @Override
    public void resetCursor() {
    }

    @Override
    public void resetEditorBounds() {
        if (view != null) {
            view.resetEditorBounds();
        }
    }

    @Override
    public void changeEditorBackground() {
        if (view != null) {
            view.changeEditorBackground();
        }
    }

    @Override
    public void changeTextAction(ShapeObject shape) {
    }

    @Override
    public void checkOutView(EditHandler editHandler) {
        if (editHandler != null) {
            registerView(editHandler);
        }
    }

    @Override
    public boolean scrollShapeToVisible(EditHandler editHandler, ShapeObject shape) {
        return false;
    }

    @Override
    public boolean isMouseInEditor() {
        return view != null && view.isEditing();
    }

    @Override
    public void focusNext(boolean forward) {
        if (model == null) {
            return;
        }
        ShapeObject[] all = model.getCurrentObjects();
        if (all == null || all.length == 0) {
            return;
        }
        ShapeObject[] sel = getSelectedObjects();
        int index = -1;
        if (sel != null) {
            for (int i = 0; i < all.length; i++) {
                if (all[i] == sel[0]) {
                    index = i;
                    break;
                }
            }
        }
        int next = forward ? (index + 1) % all.length : (index <= 0 ? all.length - 1 : index - 1);
        deSelectAll(false);
        select(all[next], true, true, true);
    }

    public void initData() {
    }

    /** Chart data ranges are edited in sheets only. */
    public void editChartDataSource(boolean start, int index, String seriesRanges) {
    }

    @Override
    public int getTextBoxState() {
        ShapeObject[] sel = getSelectedObjects();
        if (sel == null) {
            return 0;
        }
        return view != null && view.isEditing() ? 2 : 1;
    }

    @Override
    public int getDocFieldCount() {
        return docFieldCount;
    }

    public void setDocFieldCount(int count) {
        docFieldCount = count;
    }

    /** The attributes of the selection that the toolbars show (GraphicsEditView.beginEdit hands it the edited object). */
    private final SelectionAttrs toolbarInfo = new SelectionAttrs(this);

    @Override
    public ObjectProperties getToolbarInfo() {
        return toolbarInfo;
    }

    @Override
    public Object call(int type, Object arg) {
        return model != null ? model.call(type, arg) : null;
    }

    @Override
    public Object handleLink(int type, Object... args) {
        return null;
    }

    // ---------------------------------------------------------------- refined by the document mediators

    /** Whether the model holds any drawing object. */
    public boolean isHasAutoShape() {
        ShapeObject[] all = model == null ? null : model.getCurrentObjects();
        return all != null && all.length > 0;
    }

    /** The document view that holds the shapes gains (or loses) the focus. */
    public void parentGainFocus(boolean gainFocus) {
        if (gainFocus) {
            restoreFocus();
        }
    }

    /** Removes the object at the index of the model's object list and returns the edit. */
    public UndoEdit2 removeObject(int index) {
        ShapeObject[] all = model == null ? null : model.getCurrentObjects();
        if (all == null || index < 0 || index >= all.length) {
            return null;
        }
        return model.removeObject(all[index], 0);
    }

    /** The selected shapes as the selection works on them: the list as it is. */
    public ShapeObject[] convertSelect(List<ShapeObject> selected) {
        return selected == null || selected.isEmpty() ? null : selected.toArray(new ShapeObject[0]);
    }

    /** Ends the editing of a table shape. */
    public void stopTableEdit() {
        stopEditingView();
    }

    public void disposeTableEditor() {
        stopTableEdit();
    }

    /** Inserts a table shape; the base has no table model. */
    public SheetTableView insertTable(int rows, int column, boolean init) {
        return null;
    }

    /** Inserts a bar code shape, centred, and selects it. */
    public void insertBarCode(Object data) {
        if (data instanceof ShapeObject) {
            ShapeObject code = (ShapeObject) data;
            setBarCodePos(code, false, false);
            fireUndoableEditUpdate(addObject(code, true), "");
        }
    }

    /** Centres the bar code in the view port; true when its group changed (never in the base). */
    public boolean setBarCodePos(ShapeObject bc, boolean complex, boolean nogroup) {
        Rectangle port = getViewPortSize();
        double scale = view != null ? view.getViewScale() : 1;
        com.android.java.awt.geom.Point2D loc = view != null ? view.getViewLocation() : null;
        float x = (float) (((port.x + port.width / 2.0) - (loc == null ? 0 : loc.getX())) / scale - bc.getWidth() / 2.0);
        float y = (float) (((port.y + port.height / 2.0) - (loc == null ? 0 : loc.getY())) / scale - bc.getHeight() / 2.0);
        bc.setBounds(x, y, bc.getWidth(), bc.getHeight());
        return false;
    }

    /** Selects the shapes of a group laid in the text. */
    public void setGroupInText(Vector<ShapeObject> shapes) {
        if (shapes == null || shapes.isEmpty()) {
            return;
        }
        deSelectAll(false);
        for (ShapeObject s : shapes) {
            select(s, true, false, false);
        }
        synchronizeState(getSelectedObjects());
    }

    /** The arrow style (0 to 10) of the selected lines. */
    public void method_formatLineArrow(int computerAttr) {
        ShapeFormatter.applyFormatToSelection(this, computerAttr);
    }

    /** The dash style of the selected outlines. */
    public void method_formatLineDash(int ordinal) {
        ShapeFormatter.applyFormatToSelectedObjects(this, ordinal);
    }

    /** The outline width (0 to 12, as the width table) of the selected shapes. */
    public void method_formatLineWidth(int ordinal) {
        ShapeFormatter.applyFormatWithLevel(this, ordinal);
    }

    /** The 3D style (0 to 20; 20 none) of the selected shapes. */
    public void method_setThreeDType(int index) {
        ThreeDEffects.applyDepthPreset(this, index);
    }

    /** The shadow style of the selected shapes. */
    public void method_shadowType(int type) {
        ShapeFormatter.applyShadowFormat(this, type);
    }

    /** Readies the copied objects before they are cloned for a paste at the position. */
    public void processContentBeforeClone(ClipItem clipItem, ShapeObject[] applies, int position) {
    }

    /** Mends the pasted clones' content for the target; returns the edit (null: none). */
    public UndoEdit2 processContentAfterClone(ClipItem clipItem, ShapeObject[] array, int mode, ColorScheme targetScheme) {
        return null;
    }

    public void dispose() {
        model = null;
        view = null;
        formatSource = null;
        if (undoKit != null) {
            undoKit.release();
        }
    }
}
