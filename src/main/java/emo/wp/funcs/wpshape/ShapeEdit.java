/*
 * Records undoable shape edits for a word-processing document: inserting, deleting, pasting and
 * selecting shapes. Each edit keeps the shape objects, the mediator that owns layers, selection
 * and change events, and the document. Undo or redo replays the matching half of the change:
 * adding or removing a mediator layer, inserting or removing the shape leaf at a document offset,
 * and storing or emptying the shape's cell under key 49 in the document's auxiliary sheet. The
 * batch edits first write the saved layer array and size value under keys 77 and 78, then replay
 * the change, then fire a change event. Each class keeps a needClear flag that is set while its
 * shapes are out of the document. When the edit is discarded, clear releases shapes only if that
 * flag is set and its other conditions hold.
 */
package emo.wp.funcs.wpshape;

import android.util.Log;

import doc.model.api.PositionTracker;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import emo.chart.model.ApplicationChart;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.graphics.ShapeChangeEvent;
import emo.main.MainApp;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.undo.WPCompoundEdit;

/**
 * 在图形中文本对象的插入、移动、缩放和删除的undo/redo操作
 *
 */
public class ShapeEdit extends UndoEdit2 {
    /**
     * The shape this edit acts on; clear sets it to null, and from then on undoRedo returns at
     * once without touching the document.
     */
    protected ShapeObject object;
    /**
     * Set while the shape is out of the document, so that clear may release it; starts true, the
     * constructor turns it off for types 0, 1, 3 and 5, and the undoRedo branches update it after
     * each replay.
     */
    private boolean needClear = true;
    /**
     * deleteType picks which event is fired: with DELETE_NOT_SELECTTEXT, the default, undoRedo
     * fires fireStateChangeEvent2 carrying the event type; with FIRE_UNDO or FIRE_REDO that call
     * is skipped and a plain state change event is fired only after undo or only after redo.
     */
    protected final static byte DELETE_NOT_SELECTTEXT = 0;
    protected final static byte FIRE_UNDO = 2;
    protected final static byte FIRE_REDO = 3;
    byte deleteType = DELETE_NOT_SELECTTEXT;

    /**
     * Column number of the shape: the key of its cell under 49 in the sheet and of its layer in
     * the mediator.
     */
    private int col;
    /**
     * Layer index handed to insertLayer whenever the shape's layer is put back.
     */
    private int layer;
    private WPShapeMediator mediator;
    private WPDocument doc;
    /**
     * Selects the branch of undoRedo; values 0 to 6 have branches, and any other value changes
     * nothing but still fires the trailing event.
     */
    private int type;
    /**
     * Document offset of the shape's leaf, used for leaf insertion and removal and to reset the
     * shape's tracked position.
     */
    private long offset;
    /**
     * Children of a composite shape, filled only for type 2 so that branch can store and empty
     * each child's own cell.
     */
    private ShapeObject[] childs;
    /**
     * Attribute set registered with setAutoshape and inserted with the shape leaf; it stays null
     * unless a constructor taking attributes is used.
     */
    private ESimpleAttributeSet attr;
    /**
     * When true, undo of type 1 leaves needClear unchanged, so discarding the edit afterwards does
     * not release the shape.
     */
    private boolean isCanvas = false;

    /**
     * 图形编辑
     */
    public ShapeEdit(ShapeObject object, int col, int layer,
                     WPShapeMediator mediator, int type,
                     long offset) {
        // Children are read only for a composite with type 2; in every other case childs stays
        // null and the type-2 loops below run zero times.
        this.object = object;
        if (object != null) {
            if (object.isComposite() && type == 2)
                childs = object.getObjects();
        }
        this.col = col;
        this.layer = layer;
        this.mediator = mediator;
        // The mediator must be non-null, and its document must be a WPDocument or the cast fails
        // here.
        this.doc = (WPDocument) mediator.getDocument();
        this.type = type;
        this.offset = offset;
        // Types 0, 1, 3 and 5 start with the shape counted as present, so an edit of these types
        // that is discarded before any undo releases nothing; types 2, 4 and 6 start with
        // needClear true.
        if (type == 0 || type == 1
                || type == 3
                || type == 5) {
            needClear = false;
        }
    }

    /**
     * 图形编辑，带图形属性集
     *
     * @param attr 图形属性集
     */
    public ShapeEdit(ShapeObject object, int col, int layer,
                     WPShapeMediator mediator, int type,
                     long offset, ESimpleAttributeSet attr) {
        // Runs the base constructor, then keeps the attribute set used when the leaf is
        // reinserted.
        this(object, col, layer, mediator, type, offset);
        this.attr = attr;
    }

    /**
     * 图形编辑，带图形属性集和删除类型
     */
    public ShapeEdit(ShapeObject object, int col, int layer,
                     WPShapeMediator mediator, int type, long offset,
                     ESimpleAttributeSet attrs, byte deleteType) {
        // Runs the attribute constructor, then overrides the default deleteType, which changes
        // which event undo and redo fire.
        this(object, col, layer, mediator, type, offset, attrs);
        this.deleteType = deleteType;
    }

    /**
     * Releases the shape only when needClear is set, the mediator has no layer for its column
     * (getLayerIndex below zero) and it has no parent object; in all cases it then drops its
     * references.
     */
    public void clear() {
        if (object == null) return;
        DoorsSheet sheet;
        sheet = doc.getAuxSheet();

        // With app type 1, shapes whose object type is 3 or 14 are cleared through the sheet the
        // object returns itself rather than the document's auxiliary sheet.
        if (MainApp.getInstance().getAppType() == 1
                && (object.getObjectType() == 3 || object
                .getObjectType() == 14))
            sheet = object.getCellObjectSheet();
        if (needClear && mediator.getLayerIndex(object.getColumnNumber()) < 0
                && object.getParentObject() == null) {
            // The shape is cleared from the sheet, disposed, and its cell under 49 emptied, in
            // that order.
            object.clear(sheet, 49,
                    sheet.getID());
            object.dispose();
            // 删除存储在 Sheet 中的游离对象
            ElementUtil.setCellObject( doc, sheet, 49, object.getColumnNumber(), null);
        }
        // With object null, later undoRedo calls return at once.
        object = null;
        childs = null;
        mediator = null;
        doc = null;
    }

    @Override
    public void die() {
        clear();
    }

    @Override
    public boolean redo() {
        // Replays the change forward first, so the extra event carries the shape in its redone
        // state.
        undoRedo(false);
        if (deleteType == FIRE_REDO) {
            mediator.fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator
                    .getView(), object, true));
        }
        return true;
    }

    /**
     * Must be set before undo of type 1 runs to have an effect there.
     */
    protected void setCanvas(boolean isCanvas) {
        this.isCanvas = isCanvas;
    }

    @Override
    public boolean undo() {
        // Replays the change backward first, then fires the extra event only for FIRE_UNDO.
        undoRedo(true);
        if (deleteType == FIRE_UNDO) {
            mediator.fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator
                    .getView(), object, true));
        }
        return true;
    }

    /**
     * Each type's branch is a pair of inverse steps; position tracking is off across the switch,
     * eventType records 1 after a shape is restored and 2 after it is removed, and the shared tail
     * then resyncs selection and view modes.
     */
    public boolean undoRedo(boolean undo) {
        if (object == null)// 此时不应该去管，如作用后对图形面板层数的判断等
            return true;
        DoorsSheet sheet = doc.getAuxSheet();
        // Tracking stays off while leaves are inserted and removed; branches that restore a shape
        // set its tracked position explicitly with setPosition.
        doc.getPM().setTracking(false);
        // Stays -1 for type 5 and for unknown types.
        int eventType = -1;
        switch (type) {
            // Type 0: undo takes the shape out of layer, leaf and cell; redo puts it back in the
            // reverse order.
            case 0:
                if (undo) {
                    mediator.removeLayer(col);
                    // The leaf is removed before the cell is emptied, the mirror of redo, which
                    // fills the cell first and inserts the leaf last.
                    doc.hremoveShapeLeaf(offset);
                    ElementUtil.setCellObject(doc,sheet,49, col,null);
                    ShapeEditor textObjs = object.getDataByPointer();
                    // A text body inside the shape is flagged removed and its view disposed so it
                    // is no longer shown.
                    if (textObjs instanceof TextObject) {
                        ((TextObject) textObjs).setRemoveFlag(true);
                        ((TextObject) textObjs).disposeView();
                    }
                    // The shape is now out of the document, so discarding the edit in this state
                    // releases it.
                    needClear = true;
                    eventType = 2;
                } else {
                    // 重新插入图形
                    ElementUtil.setCellObject(doc, sheet, 49, col, object);
                    ShapeEditor textObjs = object.getDataByPointer();
                    if (textObjs instanceof TextObject) {
                        ((TextObject) textObjs).setRemoveFlag(false);
                    }
                    mediator.insertLayer(layer, col);//插入图层
                    // The attribute set is registered for the column before the leaf carrying it
                    // is inserted, the order used throughout this file.
                    doc.getAttributeStyleManager().setAutoshape(attr, col);
                    doc.hinsertShapeLeaf(offset, attr);
                    int positionId = object.getPositionID();
                    // The leaf now sits at offset, so the shape's tracked position is reset to
                    // that offset.
                    doc.setPosition(positionId, offset);
                    int editType = doc.getAttributeStyleManager()
                            .getEditorType();
                    if (editType == 0 || editType == 2
                            || editType == 1 || editType == 3) {
                        doc.getRevisionViewMode();
                    }
                    // The shape is back in the document and must not be released if the edit is
                    // discarded now.
                    needClear = false;
                    eventType = 1;
                }
                break;
            // Type 1: undo removes the layer and the leaf with removeShapeLeaf but leaves the
            // sheet cell filled; redo inserts layer and leaf and detaches the shape from any
            // parent.
            case 1:
                if (undo) {
                    mediator.removeLayer(col);
                    doc.removeShapeLeaf(offset);
                    ShapeEditor textObjs = object.getDataByPointer();
                    if (textObjs instanceof TextObject) {
                        ((TextObject) textObjs).setRemoveFlag(true);
                        ((TextObject) textObjs).disposeView();
                    }
                    // A canvas shape keeps needClear as it was, so it is not released on discard.
                    if (!isCanvas) {
                        needClear = true;
                    }
                    eventType = 2;
                } else {
                    // 重新插入图形
                    mediator.insertLayer(layer, col);
                    doc.getAttributeStyleManager().setAutoshape(attr, col);
                    doc.hinsertShapeLeaf(offset, attr);
                    ShapeEditor textObjs = object.getDataByPointer();
                    if (textObjs instanceof TextObject) {
                        ((TextObject) textObjs).setRemoveFlag(false);
                    }
                    // Clearing the parent makes the shape top-level again; clear releases only
                    // shapes without a parent.
                    object.setParentObject(null);
                    needClear = false;
                    eventType = 1;
                }
                break;
            // Type 2 works on a composite and its children: undo fills each child's cell and then
            // the composite's, and restores layer, leaf and position; redo empties the children
            // first, then the composite. For example, children in columns 7 and 9 and col 12 give
            // undo writes to cells 7, 9 and 12 in that order.
            case 2:// 系列编辑图形
                if (undo) {
                    // The null test lets the loop run zero times when no children were captured.
                    for (int i = 0; childs != null && i < childs.length; i++) {
                        ElementUtil.setCellObject(doc, sheet,
                                49,
                                childs[i].getColumnNumber(), childs[i]);
                        ShapeEditor textObjs = childs[i].getDataByPointer();
                        if (textObjs instanceof TextObject) {
                            ((TextObject) textObjs).setRemoveFlag(false);
                        }
                    }
                    ElementUtil.setCellObject(doc, sheet, 49, col, object);
                    mediator.insertLayer(layer, col);
                    doc.getAttributeStyleManager().setAutoshape(attr, col);
                    doc.hinsertShapeLeaf(offset, attr);
                    int positionId = object.getPositionID();
                    doc.setPosition(positionId, offset);
                    needClear = false;
                    eventType = 1;
                } else {
                    for (int i = 0; childs != null && i < childs.length; i++) {
                        ElementUtil.setCellObject(doc, sheet,
                                49,
                                childs[i].getColumnNumber(), null);
                        ShapeEditor textObjs = childs[i].getDataByPointer();
                        if (textObjs instanceof TextObject) {
                            ((TextObject) textObjs).setRemoveFlag(true);
                            ((TextObject) textObjs).disposeView();
                        }
                    }
                    // Redo fills the composite's cell, removes its layer and leaf, then empties
                    // the cell, leaving it null.
                    ElementUtil.setCellObject(doc, sheet, 49, col, object);
                    mediator.removeLayer(col);
                    doc.hremoveShapeLeaf(offset);
                    ElementUtil.setCellObject(doc, sheet, 49, col, null);
                    needClear = true;
                    eventType = 2;
                }
                break;
            // Type 3 is the inverse of the others: undo inserts layer and leaf, redo removes them;
            // the sheet cell is not touched, and needClear stays false both ways, so clear never
            // releases the shape.
            case 3:
                needClear = false;
                if (undo) {
                    mediator.insertLayer(layer, col);
                    doc.getAttributeStyleManager().setAutoshape(attr, col);
                    doc.hinsertShapeLeaf(offset, attr);
                    int positionId = object.getPositionID();
                    doc.setPosition(positionId, offset);
                    object.setParentObject(null);
                    eventType = 1;
                } else {
                    mediator.removeLayer(col);
                    doc.hremoveShapeLeaf(offset);
                    eventType = 2;
                }
                break;
            // Type 4: undo restores the cell and the layer but not the leaf, which is expected to
            // still sit at offset; redo removes layer and cell only.
            case 4:
                needClear = false;
                if (undo) {
                    ElementUtil.setCellObject(doc, sheet, 49, col, object);
                    ShapeEditor textObjs = object.getDataByPointer();
                    if (textObjs instanceof TextObject) {
                        ((TextObject) textObjs).setRemoveFlag(false);
                    }
                    // Inserts the layer only when the mediator has none for this column, so a
                    // second layer for the same column is never added.
                    if (mediator.getLayerIndex(col) < 0) {
                        mediator.insertLayer(layer, col);
                    }
                    int positionId = object.getPositionID();
                    doc.setPosition(positionId, offset);
                    object.setParentObject(null);
                    // 重新标识图形属性中的 col
                    short[] shapeAttributes = doc.getLeaf(offset).getOtherAttr();
                    for (int i = 0; shapeAttributes != null && i < shapeAttributes.length; i = i + 3) {
                        short tempAttr = shapeAttributes[i];
                        int attrId = AttrUtil.getSubAttrType(tempAttr);
                        if (attrId == 49) {
                            AttrUtil.setAttrValue(shapeAttributes, i + 1, col);
                            break;
                        }
                    }
                    eventType = 1;
                } else {
                    // The leaf is left in place, so a later undo can find it again at offset.
                    mediator.removeLayer(col);
                    ElementUtil.setCellObject(doc, sheet, 49, col, null);
                    ShapeEditor textObjs3 = object.getDataByPointer();
                    if (textObjs3 instanceof TextObject) {
                        ((TextObject) textObjs3).setRemoveFlag(true);
                        ((TextObject) textObjs3).disposeView();
                    }
                    eventType = 2;
                }
                break;
            // Type 5 only keeps needClear false; eventType stays -1.
            case 5:
                needClear = false;
                break;
            // Type 6 is the type-0 pair without text-object handling, and with roles swapped: undo
            // restores cell, layer, leaf and position, and redo removes them.
            case 6:
                if (undo) {
                    ElementUtil.setCellObject(doc, sheet, 49, col, object);
                    mediator.insertLayer(layer, col);
                    doc.getAttributeStyleManager().setAutoshape(attr, col);
                    doc.hinsertShapeLeaf(offset, attr);
                    int positionId = object.getPositionID();
                    doc.setPosition(positionId, offset);
                    needClear = false;
                    eventType = 1;
                } else {
                    mediator.removeLayer(col);
                    doc.hremoveShapeLeaf(offset);
                    ElementUtil.setCellObject(doc, sheet, 49, col, null);
                    needClear = true;
                    eventType = 2;
                }
                break;
        }

        // Tracking is turned back on before the mediator resyncs, so the state it reads includes
        // the replayed change.
        doc.getPM().setTracking(true);
        // The selection is resynced and line-edit and picture-clip modes are switched off in the
        // view after every replay.
        mediator.synchronizeState(mediator.getSelectedObjects());
        mediator.getView().setLineEdit(false);
        mediator.getView().setPictureClip(false);
        // 仅在非选中文本删除时发送事件
        if (deleteType == DELETE_NOT_SELECTTEXT) {
            mediator.fireStateChangeEvent2(ShapeChangeEvent.getEvent(mediator
                    .getView(), object, true, eventType), false);
        }
        return true;
    }

    /**
     * 选中对象的undo/redo编辑
     *
     */
    public static class SelectEdit extends UndoEdit2 {
        /**
         * Restores shape selection: undo selects undoObjects and redo sets redoObjects, each after
         * clearing the whole selection through med.
         */
        WPShapeMediator med;
        private ShapeObject[] undoObjects;
        private ShapeObject[] redoObjects;
        /**
         * -1 by default; redo selects redoObjects unless type is 0, in which case it leaves them
         * deselected.
         */
        int type = -1;

        public SelectEdit(WPShapeMediator med, ShapeObject[] undoO,
                          ShapeObject[] redoO) {
            // The arrays are kept as given; either may be null, which simply leaves nothing
            // selected.
            this.med = med;
            this.undoObjects = undoO;
            this.redoObjects = redoO;
        }

        /**
         * After this, undo and redo only deselect everything.
         */
        public void clear() {
            undoObjects = null;
            redoObjects = null;
        }

        @Override
        public boolean redo() {
            // Deselecting all first means only redoObjects can end up selected.
            med.deSelectAll();
            boolean flag = type == 0 ? false : true;// type 为 0 时取消选中
            if (redoObjects != null) {
                int len = redoObjects.length;
                for (int i = 0; i < len; i++) {
                    redoObjects[i].setSelected(flag);
                }
            }
            return true;
        }

        /**
         * 设置redo时的选中状态，0 表示取消选中
         *
         * @param type
         */
        public void setType(int type) {
            this.type = type;
        }

        @Override
        public boolean undo() {
            // Undo ignores type and always selects undoObjects after clearing the selection.
            med.deSelectAll();
            if (undoObjects != null) {
                int len = undoObjects.length;
                for (int i = 0; i < len; i++) {
                    undoObjects[i].setSelected(true);
                }
            }
            return true;
        }
    }

    /**
     * 批量粘贴图形的编辑
     *
     */
    public static class PasteObjectsEdit extends UndoEdit2 {
        /**
         * Starts false because pasted shapes are in the document until the paste is undone.
         */
        private boolean needClear = false;
        private ShapeObject[] objects;
        private WPShapeMediator mediator;
        private WPDocument doc;

        /**
         * oldLayers and newLayers must be int arrays, since undo and redo cast them; a fresh copy
         * is stored each time, so changes to the stored array leave the edit's snapshot intact.
         */
        private Object oldLayers;
        private Object newLayers;
        private Object oldSize;
        private Object newSize;

        public PasteObjectsEdit(ShapeObject[] objects,
                                WPShapeMediator mediator, Object oldLayers,
                                Object oldSize, Object newLayers, Object newSize) {
            this.objects = objects;
            this.mediator = mediator;
            this.doc = (WPDocument) (mediator.getDocument());
            this.oldLayers = oldLayers;
            this.newLayers = newLayers;
            this.oldSize = oldSize;
            this.newSize = newSize;
        }

        /**
         * Layers and size are written by undo and redo before this runs; here undo only flags text
         * bodies removed in reverse order, and redo brings them back and detaches each shape from
         * its parent.
         */
        private void undoRedo(boolean undo) {
            doc.getPM().setTracking(false);
            int len = objects.length;
            if (undo) {
                for (int i = len - 1; i >= 0; i--) {
                    ShapeEditor pages = objects[i].getDataByPointer();
                    if (pages instanceof TextObject) {
                        ((TextObject) pages).setRemoveFlag(true);
                        ((TextObject) pages).disposeView();
                    }
                }
                // Shapes are now out of the document and may be released if the edit is discarded.
                needClear = true;
            } else {
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = objects[i];
                    // For app types other than 1 and 3, a shape with layout type 6 is deselected
                    // on redo.
                    if (MainApp.getInstance().getAppType() != 1
                            && MainApp.getInstance().getAppType() != 3
                            && shape.getLayoutType() == 6) {
                        shape.setSelected(false);
                    }
                    ShapeEditor pages = shape.getDataByPointer();
                    if (pages instanceof TextObject) {
                        ((TextObject) pages).setRemoveFlag(false);
                    }
                    shape.setParentObject(null);
                }
                needClear = false;
            }
            doc.getPM().setTracking(true);
            mediator.fireStateChangeEvent2(ShapeChangeEvent.getEvent(mediator
                    .getView(), objects, true), false);
            mediator.synchronizeState(mediator.getSelectedObjects());
        }

        /**
         * Releases the pasted shapes only while needClear is set; a null entry or a missing sheet
         * ends the method at once, before the references below are dropped.
         */
        public void clear() {
            int len = objects.length;
            DoorsSheet sheet = doc.getAuxSheet();
            for (int i = 0; i < len; i++) {
                if (objects[i] == null || sheet == null)
                    return;
                if (needClear) {
                    objects[i].clear(sheet, 49, sheet.getID());
                    objects[i].dispose();
                    sheet.modifyCellObject(49, objects[i].getColumnNumber(),
                            null);
                }
            }
            objects = null;
            oldLayers = null;
            oldSize = null;
            newLayers = null;
            newSize = null;
            doc = null;
            mediator = null;
        }

        @Override
        public void die() {
            clear();
        }

        @Override
        public boolean redo() {
            // Layer array and size are written under keys 77 and 78 in row 1 before the replay, so
            // the event fired at its end sees the pasted layout.
            ElementUtil.setCellObject(doc, doc.getAuxSheet(),
                    77, 1, ((int[]) newLayers).clone());
            ElementUtil.setCellObject(doc, doc.getAuxSheet(),
                    78, 1, newSize);
            undoRedo(false);
            return true;
        }

        @Override
        public boolean undo() {
            // The pre-paste layer array and size are written back before the text bodies are
            // flagged removed.
            ElementUtil.setCellObject(doc, doc.getAuxSheet(),
                    77, 1, ((int[]) oldLayers).clone());
            ElementUtil.setCellObject(doc, doc.getAuxSheet(),
                    78, 1, oldSize);
            undoRedo(true);
            return true;
        }
    }

    /**
     * 批量删除图形的编辑
     *
     */
    public static class RemoveObjectsEdit extends WPCompoundEdit {
        /**
         * Fields are filled by reinit rather than a constructor; until then objects is null, and
         * clear and undoRedo return at once.
         */
        private ShapeObject[] objects;
        private WPDocument doc;
        private WPShapeMediator mediator;

        private Object oldLayers;
        private Object newLayers;
        private Object oldSize;
        private Object newSize;
        /**
         * attrs and offsets run parallel to objects: entry i belongs to objects[i].
         */
        private ESimpleAttributeSet[] attrs;
        private long[] offsets;
        /**
         * For undo types 0 and 4, decides whether undo reinserts leaves and redo removes them, or
         * whether the leaves stay and only their column attribute is rewritten; it is also passed
         * to fireStateChangeEvent2.
         */
        private boolean needRemoveLeaf;
        /**
         * Selects the undoRedo branch; the default -1 reaches the default branch, which changes
         * nothing.
         */
        private int undoType = -1;
        private boolean needClear = true;

        /**
         * Releases each shape only when needClear is set, its column has no layer and it has no
         * parent; a null entry or missing sheet stops the method before references are dropped.
         */
        @Override
        public void clear() {
            if (objects == null)
                return;
            int len = objects.length;
            DoorsSheet sheet = doc.getAuxSheet();
            for (int i = 0; i < len; i++) {
                if (objects[i] == null || sheet == null)
                    return;
                if (needClear
                        && mediator.getLayerIndex(objects[i].getColumnNumber()) < 0
                        && objects[i].getParentObject() == null) {
                    // 图表对象使用其自身所在的 sheet 进行清除
                    if (objects[i].getDataByPointer() instanceof ApplicationChart) {
                        {
                            Log.d("图表---", "克隆--SolidObject----clear");
                        }
                        ShapeObject tmpObje = objects[i];
                        tmpObje.clear(objects[i].getCellObjectSheet(), 49,
                                objects[i].getCellObjectSheet().getID());
                    } else {
                        objects[i].clear(sheet, 49, sheet.getID());
                    }

                    objects[i].dispose();
                    sheet.modifyCellObject(49, objects[i].getColumnNumber(),
                            null);
                    // The shape's position mark is set to -1 once it is released.
                    doc.getPM().setMarkAt(objects[i].getPositionID(), -1L);
                }
            }
            objects = null;
            oldLayers = null;
            oldSize = null;
            newLayers = null;
            newSize = null;
            attrs = null;
            doc = null;
            mediator = null;
        }

        @Override
        public void die() {
            super.die();
        }

        /**
         * The compound's own child edits are redone first; a null doc means this edit was cleared,
         * so only that part runs.
         */
        @Override
        public boolean redo() {
            super.redo();
            if (doc == null)
                return true;
            // Layer array copy and size go under keys 77 and 78 before the shapes are replayed.
            ElementUtil.setCellObject(doc, doc.getAuxSheet(),
                    77, 1, ((int[]) newLayers).clone());
            ElementUtil.setCellObject(doc, doc.getAuxSheet(),
                    78, 1, newSize);
            undoRedo(false);
            return true;
        }

        /**
         * Must be called before undo or redo; offsets and attrs need at least as many entries as
         * objects.
         */
        public void reinit(ShapeObject[] objects, WPShapeMediator mediator,
                           int undoType, Object oldLayers, Object oldSize,
                           Object newLayers, Object newSize,
                           ESimpleAttributeSet[] attrs, long[] offsets,
                           boolean needRemoveLeaf) {
            this.objects = objects;
            this.undoType = undoType;
            this.mediator = mediator;
            this.doc = (WPDocument) (mediator).getDocument();
            this.oldLayers = oldLayers;
            this.newLayers = newLayers;
            this.oldSize = oldSize;
            this.newSize = newSize;
            this.attrs = attrs;
            this.offsets = offsets;
            this.needRemoveLeaf = needRemoveLeaf;
        }

        /**
         * Compound child edits are undone first, then the saved layer array and size are written
         * back and the shapes restored.
         */
        @Override
        public boolean undo() {
            super.undo();
            if (doc == null)
                return true;
            ElementUtil.setCellObject(doc, doc.getAuxSheet(), 77, 1, ((int[]) oldLayers).clone());
            ElementUtil.setCellObject(doc, doc.getAuxSheet(), 78, 1, oldSize);
            undoRedo(true);
            return true;
        }

        /**
         * Branches by undoType; undo walks the objects from last to first and redo from first to
         * last, so with three objects undo visits 2, 1, 0 and redo visits 0, 1, 2.
         */
        private void undoRedo(boolean undo) {
            if (objects == null) {
                return;
            }
            PositionTracker pm = doc.getPM();
            pm.setTracking(false);
            int len = objects.length;
            STAttrStyleManager msm = doc.getAttributeStyleManager();
            // Only redo of types 0 and 4 keeps event type 2; every other path sets -1.
            int eventType = 2;
            switch (undoType) {
                case 0:
                case 4:
                    if (undo) {
                        for (int i = len - 1; i >= 0; i--) {
                            // Without leaf removal the leaf is still at offsets[i], and only its
                            // group with sub-type 49 is rewritten to the object's column, groups
                            // being three shorts long.
                            if (!needRemoveLeaf) {
                                short[] shapeAttributes = doc.getLeaf(offsets[i]).getOtherAttr();
                                for (int j = 0; shapeAttributes != null && j < shapeAttributes.length; j = j + 3) {
                                    short tempAttr = shapeAttributes[j];
                                    int attrId = AttrUtil.getSubAttrType(tempAttr);
                                    if (attrId == 49) {
                                        AttrUtil.setAttrValue(shapeAttributes, j + 1, objects[i].getColumnNumber());
                                        break;
                                    }
                                }
                            } else {
                                // With leaf removal, the attributes are registered for the column
                                // before the leaf is reinserted at its stored offset.
                                msm.setAutoshape(attrs[i], objects[i].getColumnNumber());
                                doc.hinsertShapeLeaf(offsets[i], attrs[i]);
                            }
                            // 恢复文本框对象
                            ShapeEditor pages = objects[i].getDataByPointer();
                            if (pages instanceof TextObject) {
                                ((TextObject) pages).setRemoveFlag(false);
                            }
                            // Children of a composite shape get their text bodies restored too.
                            if (objects[i].isComposite()) {
                                ShapeObject[] objectList = objects[i].getObjects();
                                for (ShapeObject object : objectList) {
                                    pages = object.getDataByPointer();
                                    if (pages instanceof TextObject) {
                                        ((TextObject) pages)
                                                .setRemoveFlag(false);
                                    }
                                }
                            }
                        }
                        needClear = false;
                        eventType = -1;
                    } else {
                        for (int i = 0; i < len; i++) {
                            if (needRemoveLeaf)
                                doc.hremoveShapeLeaf(offsets[i]);
                            ShapeEditor pages = objects[i].getDataByPointer();
                            if (pages instanceof TextObject) {
                                // Editing is stopped in the view when this shape is the one being
                                // edited, before its text body is flagged removed.
                                if (objects[i].isEditing() && mediator.getView().isEditing())
                                {
                                    mediator.getView().stopEdit();
                                }
                                // 标记文本框对象已被删除
                                ((TextObject) pages).setRemoveFlag(true);
                                ((TextObject) pages).disposeView();
                            }
                            // Children of a composite shape have their text bodies flagged removed
                            // and disposed as well.
                            if (objects[i].isComposite()) {
                                ShapeObject[] objectList = objects[i].getObjects();
                                for (ShapeObject object : objectList) {
                                    pages = object.getDataByPointer();
                                    if (pages instanceof TextObject) {
                                        ((TextObject) pages).setRemoveFlag(true);
                                        ((TextObject) pages).disposeView();
                                    }
                                }
                            }
                        }
                        needClear = true;
                    }
                    break;
                // Type 1: undo reinserts each leaf at the shape's current tracked position, while
                // redo removes leaves at the stored offsets[i].
                case 1:
                    if (undo) {
                        for (int i = len - 1; i >= 0; i--) {
                            msm.setAutoshape(attrs[i], objects[i].getColumnNumber());
                            doc.hinsertShapeLeaf(doc.getPosition(objects[i].getPositionID()), attrs[i]);
                        }
                        needClear = false;
                    } else {
                        for (int i = 0; i < len; i++) {
                            doc.hremoveShapeLeaf(offsets[i]);
                        }
                        needClear = true;
                    }
                    eventType = -1;
                    break;
                // Type 2 replays leaves as type 1 does, but needClear stays false, so clear never
                // releases these shapes.
                case 2:
                    needClear = false;
                    if (undo) {
                        for (int i = len - 1; i >= 0; i--) {
                            msm.setAutoshape(attrs[i], objects[i].getColumnNumber());
                            doc.hinsertShapeLeaf(doc.getPosition(objects[i].getPositionID()), attrs[i]);
                        }
                    } else {
                        for (int i = 0; i < len; i++) {
                            doc.hremoveShapeLeaf(offsets[i]);
                        }
                    }
                    eventType = -1;
                    break;
                default:
                    eventType = -1;
                    break;
            }
            doc.getPM().setTracking(true);

            // needRemoveLeaf goes with the event as its second argument.
            mediator.fireStateChangeEvent2(ShapeChangeEvent.getEvent(mediator
                    .getView(), objects, true, eventType), needRemoveLeaf);
        }
    }

    /**
     * 批量插入图形的编辑
     *
     */
    public static class InsertObjectsEdit extends UndoEdit2 {
        /**
         * Fields are set by the constructor; objects must be non-null, since clear and undoRedo
         * read its length.
         */
        private ShapeObject[] objects;
        private WPShapeMediator mediator;
        private WPDocument doc;

        private Object oldLayers;
        private Object newLayers;
        private Object oldSize;
        private Object newSize;
        /**
         * One attribute set per object, inserted with that object's leaf on redo.
         */
        private ESimpleAttributeSet[] attrs;
        private int undoType = -1;
        /**
         * Starts false and is set only by undoRedo, so an edit discarded before any undo releases
         * nothing.
         */
        private boolean needClear;

        /**
         * Never releases shapes for undoType 1; otherwise it clears a shape only while needClear
         * is set, it has no parent and its column has no layer (index -1); a null entry ends the
         * method early.
         */
        public void clear() {
            int len = objects.length;
            if (undoType == 1) {
                needClear = false;
            }
            for (int i = 0; i < len; i++) {
                if (objects[i] == null) {
                    return;
                }
                DoorsSheet sheet = doc.getAuxSheet();
                if (needClear
                        && objects[i].getParent() == null
                        && mediator.getLayerIndex(objects[i].getColumnNumber()) == -1) {
                    objects[i].clear(sheet, 49, sheet.getID());
                }
            }
            objects = null;
            oldLayers = null;
            oldSize = null;
            newLayers = null;
            newSize = null;
            attrs = null;
            doc = null;
            mediator = null;
        }

        @Override
        public void die() {
            clear();
        }

        @Override
        public boolean redo() {
            // Layer array copy and size under keys 77 and 78 are written before the shapes are
            // reinserted.
            ElementUtil.setCellObject(
                    doc, doc.getAuxSheet(),77, 1,
                    ((int[]) newLayers).clone());
            ElementUtil.setCellObject(
                    doc, doc.getAuxSheet(),
                    78, 1, newSize);
            undoRedo(false);
            return true;
        }

        @Override
        public boolean undo() {
            // The pre-insert layer array and size are written back before the leaves are removed.
            ElementUtil.setCellObject(
                    doc,
                    doc.getAuxSheet(),
                    77,
                    1,
                    ((int[]) oldLayers).clone());
            ElementUtil.setCellObject(
                    doc,
                    doc.getAuxSheet(),
                    78,
                    1,
                    oldSize);
            undoRedo(true);
            return true;
        }

        /**
         * Leaf positions come from each object's tracked position rather than stored offsets;
         * undoType values other than 0 and 1 change only the tracking flag and fire the event.
         */
        private void undoRedo(boolean undo) {
            PositionTracker pm = doc.getPM();
            pm.setTracking(false);
            int len = objects.length;

            switch (undoType) {
                case 0:
                    // Type 0 undo visits objects first to last, flagging text bodies removed and
                    // removing each leaf.
                    if (undo) {
                        needClear= true;
                        for (int i = 0; i < len; i++) {
                            ShapeEditor pages = objects[i].getDataByPointer();
                            if (pages instanceof TextObject) {
                                ((TextObject) pages).setRemoveFlag(true);
                            }
                            long position = doc.getPosition(objects[i]
                                    .getPositionID());
                            doc.hremoveShapeLeaf(position);
                        }
                    } else {
                        // Type 0 redo visits objects last to first and reinserts each leaf with
                        // its attributes, without registering them through setAutoshape.
                        needClear = false;
                        for (int i = len - 1; i >= 0; i--) {
                            ShapeEditor pages = objects[i].getDataByPointer();
                            if (pages instanceof TextObject) {
                                ((TextObject) pages).setRemoveFlag(false);
                            }
                            long position = doc.getPosition(objects[i]
                                    .getPositionID());
                            doc.hinsertShapeLeaf(position, attrs[i]);
                            int editType = doc.getAttributeStyleManager()
                                    .getEditorType();
                            if (editType == 0 || editType == 2
                                    || editType == 1 || editType == 3) {
                                doc.getRevisionViewMode();
                            }
                        }
                    }
                    break;
                // Type 1 undo removes each leaf and marks the shapes for release; redo registers
                // attributes and reinserts leaves in reverse order.
                case 1:
                    if (undo) {
                        for (int i = 0; i < len; i++) {
                            doc.hremoveShapeLeaf(doc.getPosition(objects[i]
                                    .getPositionID()));
                        }
                        needClear = true;
                    } else {
                        // 先加attr，再加shape
                        for (int i = len - 1; i >= 0; i--) {
                            doc.getAttributeStyleManager().setAutoshape(attrs[i], objects[i]
                                    .getColumnNumber());
                            doc.hinsertShapeLeaf(doc.getPosition(objects[i]
                                    .getPositionID()), attrs[i]);
                            // Detaching the parent lets the shape count as top-level again.
                            objects[i].setParentObject(null);
                            needClear = false;
                        }
                    }
                    break;
            }

            // Tracking is switched on again before the event is fired.
            doc.getPM().setTracking(true);

            mediator.fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator
                    .getView(), objects, true));
        }

        /**
         * Keeps the shapes, mediator, undo type, layer and size snapshots and attribute sets; doc
         * comes from the mediator, which must hold a WPDocument.
         */
        public InsertObjectsEdit(ShapeObject[] objects,
                                 WPShapeMediator mediator, int undoType, Object oldLayers,
                                 Object oldSize, Object newLayers, Object newSize,
                                 ESimpleAttributeSet[] attrs, long[] oldPositions) {
            this.objects = objects;
            this.undoType = undoType;
            this.mediator = mediator;
            this.doc = (WPDocument) (mediator.getDocument());
            this.oldLayers = oldLayers;
            this.newLayers = newLayers;
            this.oldSize = oldSize;
            this.newSize = newSize;
            this.attrs = attrs;
        }

    }

}
