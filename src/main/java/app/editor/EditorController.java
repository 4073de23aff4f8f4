/*
 * Contract for the controller of an object editor, and an EditorListener too. It gives access to
 * the edit views, the object model, the word view and the active cell sheet, and reports, changes
 * and synchronizes the selection of shape objects. It adds, deletes, nudges, clears and formats
 * shapes, several of these returning undo edits, and fires change and undoable-edit events. It
 * also exposes editor settings such as custom library numbers, format painter mode, ink-mark pen
 * state and text box state.
 */
package app.editor;

import com.android.java.awt.Rectangle;

import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.simpletext.control.SimpleTextView;

import java.util.Vector;

public interface EditorController extends EditorListener {

    EditHandler getView();

    EditHandler getView(SimpleTextView simpleTextView);

    ShapeObject[] getSelectedObjects();

    ShapeObject[] getSelectedObjects(int type);

    ShapeObject[] getSelectedObjectsAndComment(int type);

    ObjectManager getModel();

    SimpleTextView getWord();

    DoorsSheet getActiveCellSheet();


    void endInkMark();

    /**
     * Each of the nine getCustom...Lib methods returns an int for one kind of custom library: 3-D,
     * fill, reflect, shadow, shine, line, autoshape, solid object and word art.
     */
    int getCustomThreeDLib();

    int getCustomFillLib();

    int getCustomReflectLib();

    int getCustomShadowLib();

    int getCustomShineLib();

    int getCustomLineLib();

    int getCustomAutoShapeLib();

    int getCustomSolidObjectLib();

    int getCustomWordArtLib();

    int getYutongMode();

    int getFormatPainterMode();

    int getAppType();

    /**
     * Both forms return an UndoEdit2; one takes an extra boolean.
     */
    UndoEdit2 deleteSelectObjects();

    UndoEdit2 deleteSelectObjects(boolean flag);

    ShapeObject[] deleteLinkAction(Vector<ShapeObject> shapes, ECompoundEdit compoundEdit);

    /**
     * Five deselect methods: deSelect for a single shape, and four deSelectAll overloads taking a
     * flag and a shape, a flag, a shape, or nothing.
     */
    void deSelectAll(boolean flag, ShapeObject shape);

    void deSelect(ShapeObject shape);

    void deSelectAll(boolean flag);

    void deSelectAll(ShapeObject shape);

    void deSelectAll();

    ECompoundEdit getStateUndoEdit(ShapeObject[] oldShapes, ShapeObject[] newShapes, boolean flag);

    EAbstractUndoableEdit getSolidObjectUndoEdit(ShapeObject[] shapes, int type);

    /**
     * Three getSolidObject forms: by sheet and shape editor, by index, or by shape editor alone.
     */
    ShapeObject getSolidObject(DoorsSheet sheet, ShapeEditor shapeEditor);

    ShapeObject getSolidObject(int index);

    ShapeObject getSolidObject(ShapeEditor shapeEditor);

    void synchronizeState(ShapeObject shape);

    void synchronizeState(ShapeObject[] shapes);

    void addOrganization(ShapeObject shape);

    void updateHolder(ShapeObject[] shapes, int type);

    void copyFormatInfo();

    void pasteFormatInfo();

    ECompoundEdit clearFormat(ShapeObject shape);

    UndoEdit2 clearContent(ShapeObject shape);

    void clearContent();

    void stopMedia();

    void fireUndoableEditUpdate(UndoEdit2 undoEdit, String name);

    UndoEdit2 addObject(ShapeObject shape);

    void select(ShapeObject shape, boolean flag);

    void select(ShapeObject shape, boolean flag, boolean secondFlag, boolean thirdFlag);

    void nudgeObjects(int direction, boolean flag);

    void focusNext(boolean forward);

    void escAction();

    void stopEditingView();

    void stopAll();

    void selectAll();

    boolean getMarkRubberMode();

    void setMarkRubberMode(boolean rubberMode);

    void setNodeDefaultColor(ShapeObject shape);

    boolean isMarkHide();

    void fireChangeEvent(ShapeObject shape);

    void fireChangeEvent(ShapeObject[] shapes, int type);

    void setNeedChangePanel(boolean needChange);

    void startInkMark();

    int getMarkPenType();

    double getMarkLineWidth();

    Object getMarkTexture();

    void resetCursor();

    void resetEditorBounds();

    void checkOutView(EditHandler editHandler);

    boolean scrollShapeToVisible(EditHandler editHandler, ShapeObject shape);

    void insertPicture(String path);

    Rectangle getViewPortSize();

    EAbstractUndoableEdit getAddTextUndo(ShapeObject shape);

    boolean removeAutoCanvas();

    ShapeObject getCurrentCanvas();

    /**
     * call and handleLink both take an int type and return an Object; handleLink also takes a
     * variable argument list.
     */
    Object call(int type, Object arg);

    void setDefaultOthers(ShapeObject shape);

    void changeEditorBackground();

    int[] getActiveMasterLibs();

    void changeTextAction(ShapeObject shape);

    Object handleLink(int type, Object... args);

    ObjectProperties getToolbarInfo();

    boolean isMouseInEditor();

    boolean isObjectSelect();

    void setObjectSelected(boolean selected);

    int getTextBoxState();

    int getDocFieldCount();
}
