/*
 * Keeps the layer order of one worksheet's drawing objects and ties each object to its sheet. The
 * objects live as cell objects in the sheet's aux sheet under key 49, each at a column number.
 * objectIds holds those column numbers in layer order, with objectCount marking how many entries
 * are valid, and saveObjectIds writes the list to the aux sheet's doors unit (201, 43). Adding
 * goes through storeObject (or an existing column) and then insertIndex or appendObjectId, and
 * returns an SSAutoShapeDoorsEdit for undo. Removing runs the other way through removeIndex and
 * removeCellObject. Object ids come from a counter at aux-sheet cell (78, 2), and state-change
 * events reach listeners first and saveChangedObjects after.
 */
package emo.ss.plugins.shape;

import app.autosave.RealTimeSaver;
import app.doc.DoorsUnitUtil;
import app.solid.SolidLinkUtils;
import emo.wp.funcs.list.AutoShapeUtil;
import emo.ss.plugins.shape.EmbeddedObjectNotice;
import app.chart.ChartObject;
import app.content.ContentHolder;
import app.editor.EditorController;
import app.editor.EditorObserver;
import app.editor.ObjectManager;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor.StateChangeListener;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor2.TextObjectEditor;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.cydetia.swing.event.EventListenerList;

import emo.chart.control.VChart;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.ShapeHelper;
import emo.commonkit.UndoHelper;
import emo.doors.BasicRange;
import emo.doors.AttributedObject;
import emo.doors.AttrUtil;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.GraphicsEditView;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.PathUtil;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.spreadsheet.ExtendedCell;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.copy.CopyHelper;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.undo.SSAutoShapeDoorsEdit;
import emo.system.link.ClipItem;

import java.util.Vector;

/**
 * Keeps the drawing objects of a worksheet. The objects are stored in column 49 of the
 * sheet's aux sheet; objectIds holds their indexes there in layer order.
 */
public class SSShapeObjectManager implements ObjectManager, CellAttributeSet, AttributedObject {
    private Worksheet sheet;
    /**
     * Only the first objectCount entries are valid. growIntArray can leave spare slots at the end,
     * and saveObjectIds trims them before storing.
     */
    private int[] objectIds;
    private int objectCount;
    /**
     * Starts true. While true, loadObjectIds reads the list from the aux sheet; addObjectWithEdit
     * without new ids sets it to false.
     */
    private boolean deferred;
    private EventListenerList listeners;
    /**
     * Only stored and returned here; no method of this class reads it for its own logic.
     */
    private boolean enabled;
    private SSAutoShapeUtil autoShapeUtil;
    /**
     * The current comment shape. It can have column -1, meaning it is not stored in the aux sheet,
     * which is why setCommentObject clears it on replacement and updateObjectBook updates it
     * separately.
     */
    private ShapeObject commentObject;

    /**
     * Builds the object array in layer order. With no list yet, it returns null unless the book is
     * recovering, in which case the list is first loaded with loadFromAuxSheet. Missing objects,
     * and comments left out by flag 8, stay as null slots that are handed to
     * SheetUtils.removeNulls. For example, ids [3,5,7] with flag 8 and a comment at column 5 first
     * give [obj3, null, obj7].
     */
    private ShapeObject[] getFilteredObjects(int flag) {
        int[] array = this.objectIds;
        if (array == null) {
            Worksheet worksheet;
            if ((worksheet = this.sheet) == null || worksheet.getBook() == null || !this.sheet.getBook().isRecovering())
                return null;
            loadFromAuxSheet();
        }
        ShapeObject[] shapeObjects = null;
        if (this.objectCount > 0) {
            shapeObjects = new ShapeObject[this.objectCount];
            int i = 0;
            // i and k advance together on every pass, so slot i always matches layer position k
            // even when an object is skipped.
            for (int k = 0; i < this.objectCount; ) {
                ShapeObject shapeObject = getObjectAt(this.objectIds[k++]);
                // flag 8 leaves comment objects out
                if (shapeObject != null && ((flag & 0x8) == 0 || shapeObject.getObjectType() != 10))
                    shapeObjects[i] = shapeObject;
                i++;
            }
        }
        shapeObjects = (ShapeObject[]) SheetUtils.removeNulls(shapeObjects);
        return shapeObjects;
    }

    /**
     * The list stays null until it is loaded or the first object is added. deferred starts true so
     * the first loadObjectIds reads the stored list.
     */
    public SSShapeObjectManager(Worksheet worksheet) {
        this.sheet = worksheet;
        this.objectIds = null;
        this.deferred = true;
        this.listeners = new EventListenerList();
        this.autoShapeUtil = new SSAutoShapeUtil(worksheet);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Called by loadFromAuxSheet after a list is read. Each object gets application type 0 and its
     * base shape is tied to this book name, sheet id and active view id. While the book is
     * recovering, the object's column number is also reset to its entry in the list.
     */
    private void updateRecoveredObjects() {
        int sheetID = this.sheet.getID();
        SpreadsheetBook book = this.sheet.getBook();
        if (this.objectIds != null) {
            boolean isNotMS = !this.sheet.getBook().isMS();
            int listMode = -1;
            // Bookkeeping runs for every listed object, and the linked-row handling below applies
            // only to objects whose editor is a TextObjectEditor.
            for (int j = 0; j < this.objectCount; j++) {
                ShapeObject shapeObject = getObjectAt(this.objectIds[j]);
                if (shapeObject != null) {
                    if (this.sheet.getBook().isRecovering())
                        shapeObject.setColumnNumber(this.objectIds[j]);
                    shapeObject.setApplicationType(0);
                    BaseShape baseShape = shapeObject.getShapeByPointer();
                    baseShape.setBookName(book.getBookName());
                    baseShape.setSheetID(sheetID);
                    baseShape.setSheetViewID(book.getActiveViewID());
                    if (shapeObject.getDataByPointer() instanceof TextObjectEditor) {
                        TextObjectEditor textObjectEditor = (TextObjectEditor) shapeObject.getDataByPointer();
                        DoorsSheet doorsSheet = textObjectEditor.getCellObjectSheet();
                        if (SolidLinkUtils.hasLinkRows(doorsSheet)) {
                            Document2 document = textObjectEditor.getEWordAdjustOffset(true).getDocument();
                            // listMode is worked out once, from the first text object whose sheet
                            // has link rows, and reused for every later object. Only a count of 2
                            // triggers the list-range adjustment below.
                            if (listMode == -1) {
                                int linkedRows = SolidLinkUtils.countLinkedRows(document, false);
                                listMode = linkedRows;
                                if (linkedRows > 0) {
                                    document.getHandler(5);
                                }
                            }
                            if (listMode == 2) {
                                AutoShapeUtil.setAdjustEnabled(true);
                                app.editor.control.WordPageHelper tc = TextControl.getTextHelper();
                                tc.adjustListTextRangeForSS(textObjectEditor.getRange(), document);
                            }
                        }
                        // Only books that are not MS get this update. The document is updated with
                        // the code pair {76, 80} and the text editor is laid out again.
                        if (isNotMS && SolidLinkUtils.hasSolidLinks(doorsSheet)) {
                            Document2 document = textObjectEditor.getEWordAdjustOffset(true).getDocument();
                            app.editor.control.WordPageHelper tc = TextControl.getTextHelper();
                            int[] arrayOfInt = {76, 80};
                            tc.updateForSS(document, arrayOfInt);
                            textObjectEditor.dolayout();
                        }
                    }
                }
            }
        }
    }

    /** false while the sheet's shape view must recompute its object scales (zoom, splits, comments). */
    private boolean scaleUpdated;

    public void setScaleUpdated(boolean updated) {
        this.scaleUpdated = updated;
    }


    /**
     * True only when the sheet and its book exist and the list holds at least one entry, so a
     * disposed manager reports no objects.
     */
    public boolean hasObjects() {
        return (this.sheet != null && this.sheet.getBook() != null && this.objectIds != null && this.objectCount != 0);
    }

    /**
     * Returns true at the first object of type 10 in layer order; empty or missing slots are
     * skipped.
     */
    public boolean hasCommentObject() {
        for (int i = 0; i < this.objectCount; i++) {
            ShapeObject shape = getObjectAt(this.objectIds[i]);
            if (shape != null && shape.getObjectType() == 10)
                return true;
        }
        return false;
    }

    /**
     * top..bottom are the top and bottom rows and left..right the left and right
     * columns. The object must lie wholly inside. The flip value says which anchor is the top-left
     * corner. -1 means start row and column. 0 means start row with end column. 1 means end row
     * with start column. 2 means end row and end column. Any other flip never matches.
     */
    private boolean isInRange(int top, int bottom, int left, int right, ShapeObject shape) {
        int startColumn = shape.getStartColumn();
        int startRow = shape.getStartRow();
        int endColumn = shape.getEndColumn();
        int endRow = shape.getEndRow();
        int flip = shape.getFlip();
        // Example with flip -1: start (row 2, column 3) and end (row 5, column 6) fit in rows
        // 0..10 and columns 0..10, so the object is in range. For flips 0 to 2 the same test runs
        // with the swapped anchor in each corner.
        if (flip == -1 && startColumn >= left && startRow >= top && endColumn <= right && endRow <= bottom)
            return true;
        if (flip == 0 && endColumn >= left && startRow >= top && startColumn <= right && endRow <= bottom)
            return true;
        if (flip == 1 && startColumn >= left && endRow >= top && endColumn <= right && startRow <= bottom)
            return true;
        if (flip == 2 && endColumn >= left && endRow >= top && startColumn <= right && startRow <= bottom)
            return true;
        return false;
    }

    /**
     * Comment objects (type 10) and objects with cell position 2 or more are left out. The
     * exceptions are includeAllPositions, which readmits the cell-position ones, and selection: a
     * selected object inside the range is always included.
     */
    public Vector<ShapeObject> getObjectsInRange(int top, int bottom, int left, int right, boolean includeAllPositions) {
        // An empty list gives a new empty Vector, not null, so callers can iterate the result at
        // once.
        if (this.objectIds == null || this.objectCount <= 0)
            return new Vector();
        Vector vector = new Vector();
        for (int k = 0; k < this.objectCount; k++) {
            ShapeObject shapeObject = getObjectAt(this.objectIds[k]);
            // The first half applies the type and cell-position filters. The second half readmits
            // a selected object of any type or position, as long as it lies inside the range.
            if ((shapeObject != null && shapeObject.getObjectType() != 10 && isInRange(top, bottom, left, right, shapeObject) && (includeAllPositions || shapeObject.getCellPosition() < 2)) || (shapeObject != null && shapeObject.isSelected() && isInRange(top, bottom, left, right, shapeObject)))
                vector.addElement(shapeObject);
        }
        return vector;
    }

    /**
     * Replaces the list with a zero-filled array of that length. objectCount is left as it is.
     */
    public void setCapacity(int capacity) {
        this.objectIds = new int[capacity];
    }

    /**
     * Unlike loadObjectIds, this ignores the deferred flag and runs updateRecoveredObjects even
     * when no list is stored. The stored array is taken as it is, and its full length becomes
     * objectCount, which holds because saveObjectIds trims before storing.
     */
    public void loadFromAuxSheet() {
        Object object = this.sheet.getAuxSheet().getDoorsUnit(201, 43);
        if (object != null) {
            this.objectIds = (int[]) object;
            this.objectCount = this.objectIds.length;
        }
        updateRecoveredObjects();
    }

    /**
     * Inserts at layer position layer. A negative position or a null object returns null with
     * nothing changed. New object ids are given only to objects whose id is -1, so objects that
     * are being put back keep their ids.
     */
    public UndoEdit2 insertObjectAt(int layer, ShapeObject shapeObject, int insertType, boolean isUndoRedo) {
        // Ids are handed out before anything else, so the undo edit and the aux-sheet slot both
        // see the final id.
        if (layer < 0 || shapeObject == null)
            return null;
        if (shapeObject.getObjectID() == -1) {
            shapeObject.setObjectID(nextObjectId());
            // For a group, only direct members that still have id -1 get an id, and the group
            // itself must also have had id -1.
            if (shapeObject instanceof Group) {
                ShapeObject[] children = ((Group) shapeObject).getObjects();
                for (int b1 = 0; b1 < children.length; b1++) {
                    if (children[b1].getObjectID() == -1)
                        children[b1].setObjectID(nextObjectId());
                }
            }
        }
        SpreadsheetBook book = this.sheet.getBook();
        String bookName = book.getBookName();
        int sheetId = this.sheet.getID();
        int viewId = book.getActiveViewID();
        BaseShape baseShape = shapeObject.getShapeByPointer();
        // Each member is tied to the book, and so is every nested group between that member and
        // the inserted group. The walk up the parent chain stops at the inserted group, which is
        // handled below.
        if (shapeObject.isGroup()) {
            ShapeObject[] children = ((Group) shapeObject).getObjects();
            for (int b1 = 0; b1 < children.length; b1++) {
                BaseShape baseShape1 = children[b1].getShapeByPointer();
                baseShape1.setBookName(bookName);
                baseShape1.setSheetID(sheetId);
                baseShape1.setSheetViewID(viewId);
                Group group;
                if ((group = (Group) children[b1].getGroup()) != null)
                    for (; group != null && group != shapeObject; group = (Group) group.getGroup()) {
                        BaseShape baseShape2 = group.getShapeByPointer();
                        baseShape2.setBookName(bookName);
                        baseShape2.setSheetID(sheetId);
                        baseShape2.setSheetViewID(viewId);
                    }
            }
        }
        shapeObject.setApplicationType(0);
        baseShape.setBookName(bookName);
        baseShape.setSheetID(sheetId);
        baseShape.setSheetViewID(viewId);
        // The shape is refreshed after its book and sheet ids are set.
        ShapeHandleUtil.refreshShape(shapeObject);
        UndoEdit2 undoEdit2 = null;
        int column = shapeObject.getColumnNumber();
        // A group being re-inserted with insertType == 1 is stored again only if its column no
        // longer holds it. The edit is then recorded as kind 2 rather than kind 0.
        if (insertType == 1 && shapeObject.isGroup() && !isUndoRedo) {
            if (this.sheet.getAuxSheet().getCellObject(49, shapeObject.getColumnNumber()) != shapeObject)
                column = storeObject(shapeObject);
            undoEdit2 = new SSAutoShapeDoorsEdit(2, -1, this.sheet, layer, column);
        } else if (!isUndoRedo && (column == -1 || shapeObject != this.sheet.getAuxSheet().getCellObject(49, column))) {
            column = storeObject(shapeObject);
            undoEdit2 = new SSAutoShapeDoorsEdit(0, -1, this.sheet, layer, column);
        } else {
            undoEdit2 = new SSAutoShapeDoorsEdit(2, -1, this.sheet, layer, column);
        }
        // The column enters the layer list at the given position in every branch, and insertIndex
        // saves the list.
        insertIndex(layer, column);
        return undoEdit2;
    }

    /**
     * Moves the object already stored at column. moveObjectInView clamps the move and gives fresh
     * ids, justSave writes the object back to the same slot, and the column is appended to the end
     * of the layer list. The returned kind 0 edit carries that new last index. With no object at
     * the column, nothing changes and null is returned.
     */
    public UndoEdit2 moveObjectAt(int column, float dx, float dy) {
        UndoEdit2 undoEdit2;
        ShapeObject shapeObject = getObjectAt(column);
        if (shapeObject != null) {
            moveObjectInView(column, dx, dy);
            shapeObject.justSave(this.sheet.getParent().getMainSave(), this.sheet.getAuxSheet(), 49, column, false, 0);
            int index = appendObjectId(column);
            undoEdit2 = new SSAutoShapeDoorsEdit(0, -1, this.sheet, index, column);
        } else {
            undoEdit2 = null;
        }
        return undoEdit2;
    }

    public UndoEdit2 flipObjectsHorizontally(EditorController controller) {
        ShapeObject[] currentObjects = getCurrentObjects();
        if (currentObjects != null) {
            // Every object is mirrored across the sheet width: new x = totalWidth - (x + width).
            // For example, with a total of 1000, x 100 and width 200, x becomes 700.
            int totalWidth = this.sheet.getTotalColumnWidth();
            SSAutoShapeUtil.ShapeHideEdit shapeHideEdit = new SSAutoShapeUtil.ShapeHideEdit(this.sheet);
            ShapeObject[] flipped = new ShapeObject[this.objectCount];
            int flippedCount = 0;
            for (int b2 = 0; b2 < this.objectCount; b2++) {
                ShapeObject shapeObject = getObjectAt(this.objectIds[b2]);
                // Objects of type 0 or 2 are only repositioned and refreshed. Any other type is
                // also gathered for the flip edit below, so its contents are flipped as well.
                if (shapeObject.getObjectType() != 0 && shapeObject.getObjectType() != 2) {
                    shapeObject.setXY(totalWidth - (shapeObject.getX() + shapeObject.getWidth()), shapeObject.getY());
                    flipped[flippedCount++] = shapeObject;
                } else {
                    shapeObject.setXY(totalWidth - (shapeObject.getX() + shapeObject.getWidth()), shapeObject.getY());
                    ShapeHandleUtil.refreshShape(shapeObject);
                }
            }
            // The undo edit wraps the hide edit and the flip edit in a state edit, with the
            // current selection as both its before and after state. When nothing was gathered, the
            // hide edit alone is returned.
            if (flippedCount > 0 && flippedCount <= this.objectCount) {
                ShapeObject[] flippedObjects = new ShapeObject[flippedCount];
                System.arraycopy(flipped, 0, flippedObjects, 0, flippedCount);
                ShapeObject[] selectedObjects = getSelectedObjects();
                ShapeUndoEditKit.StateUndoableEdit stateUndoableEdit = new ShapeUndoEditKit.StateUndoableEdit(controller, selectedObjects, selectedObjects);
                stateUndoableEdit.addEdit(shapeHideEdit);
                stateUndoableEdit.addEdit(RotateOrFlipSupport.flipHorizontalEdit(controller, flippedObjects));
                stateUndoableEdit.end();
                return stateUndoableEdit;
            }
            return shapeHideEdit;
        }
        return null;
    }

    /**
     * Puts the column at the given layer position and shifts later entries up one. For
     * example, [5,8,9] with insertIndex(1,12) gives [5,12,8,9] and a count of 4. A position of -1
     * is ignored. With no list yet, the new list holds only this column and the position is not
     * used. The result is saved at once.
     */
    public void insertIndex(int position, int column) {
        if (position == -1)
            return;
        // When the array has spare room, growIntArray returns it as is and the shift happens in
        // place.
        if (this.objectIds != null && this.objectIds.length != 0) {
            this.objectIds = growIntArray(this.objectIds, this.objectCount + 1);
            // Entries move one slot up starting from the end, so no value is overwritten before it
            // has been copied.
            for (int i = this.objectCount; i > position; i--)
                this.objectIds[i] = this.objectIds[i - 1];
            this.objectIds[position] = column;
        } else {
            this.objectIds = new int[1];
            this.objectIds[0] = column;
        }
        this.objectCount++;
        saveObjectIds();
    }

    /**
     * Fits a comment shape onto the sheet and next to its cell. Sheet size is measured at scale 1
     * over columns 0..16383 and rows 0..65535. gap is the distance kept from the comment column,
     * and margin pads the right and bottom edges before the overflow tests.
     */
    protected void layoutComment(ShapeObject comment) {
        byte gap = 15;
        byte margin = 6;
        int sheetWidth = SheetUtils.getViewColumnWidth(this.sheet, 0, 16383, 1.0F);
        int sheetHeight = SheetUtils.getViewRowHeight(this.sheet, 0, 65535, 1.0F);
        int columnX = 0;
        // columnX is the left edge of the comment column, or that edge mirrored from the right in
        // right-to-left sheets.
        if (this.sheet.getRightToLeftForTable()) {
            columnX = sheetWidth - SheetLayoutUtil.getColumnRangeWidth(this.sheet, 0, comment.getCommentColumn() - 1);
        } else {
            columnX = SheetLayoutUtil.getColumnRangeWidth(this.sheet, 0, comment.getCommentColumn() - 1);
        }
        float columnWidth = this.sheet.getColumnWidth(comment.getCommentColumn(), true);
        float x = comment.getX();
        float y = comment.getY();
        float x2 = comment.getX2() + margin;
        float y2 = comment.getY2() + margin;
        y = (y > 0.0F) ? y : 0.0F;
        // When the padded bottom passes the sheet height, the comment is pulled up by the
        // overflow. The final clamp below still keeps y at 0 or more.
        if (y2 > sheetHeight)
            y -= y2 - sheetHeight;
        if (this.sheet.getRightToLeftForTable()) {
            if (x < 0.0F)
                x = columnX + columnWidth + gap;
        } else {
            x = (x > 0.0F) ? x : 0.0F;
            // A comment that runs past the right edge moves to the left of its column. For
            // example, with sheet width 1000, columnX 900, column width 80, x 950 and a padded x2
            // of 1106, x becomes 900 - 80 - 156 - 15 = 649.
            if (x2 > sheetWidth)
                x = columnX - columnWidth - (x2 - x) - gap;
        }
        // Both coordinates are clamped at 0 before the shape is refreshed in the sheet.
        comment.setXY((x > 0.0F) ? x : 0.0F, (y > 0.0F) ? y : 0.0F);
        ShapeHandleUtil.refreshShapeInSheet(comment, this.sheet);
    }

    /**
     * Compares by identity, not equals, so a distinct but equal object does not count.
     */
    protected static boolean containsObject(ShapeObject[] objects, ShapeObject object) {
        for (int b1 = 0; b1 < objects.length; b1++) {
            if (object == objects[b1])
                return true;
        }
        return false;
    }

    /**
     * Returns false at once when the book hides autoshapes. b1 is the value 1 that both the print
     * mode and the comment-visible flag are compared against.
     */
    public boolean hasPrintableObject() {
        byte b1 = 1;
        if (this.sheet.getBook().isAutoShapeHide())
            return false;
        if (this.objectIds != null) {
            byte commentPrintMode = this.sheet.getReportInfo().getCommentPrintMode();
            for (int b3 = 0; b3 < this.objectCount; b3++) {
                ShapeObject shapeObject = getObjectAt(this.objectIds[b3]);
                // A comment counts only when the sheet's comment print mode is 2 and the comment
                // is visible. Every other type goes on to the print-mode test.
                if (shapeObject.getObjectType() != 10 || (commentPrintMode == 2 && shapeObject.getCommentVisible() == b1)) {
                    if (shapeObject.getPrintMode() == b1)
                        if (!shapeObject.isGroup()) {
                            return true;
                        } else {
                            // For a group, its own print mode must be 1 and at least one direct
                            // member must also have print mode 1.
                            ShapeObject[] members = ((Group) shapeObject).getObjects();
                            if (members != null) {
                                for (int b = 0; b < members.length; b++) {
                                    if (members[b].getPrintMode() == b1)
                                        return true;
                                }
                            }
                        }
                }
            }
        }
        return false;
    }

    public boolean hasSelectedObject() {
        if (!hasObjects())
            return false;
        // Scans from the last layer entry to the first and stops at the first selected object; the
        // result does not depend on the direction.
        for (int i = this.objectCount - 1; i >= 0; i--) {
            ShapeObject shape = getObjectAt(this.objectIds[i]);
            if (shape != null && shape.isSelected())
                return true;
        }
        return false;
    }

    /** Marks exactly the given objects selected (none for null); the view is not repainted. */
    public void setSelectedObjects(ShapeObject[] objects) {
        if (this.objectIds == null)
            return;
        for (int i = this.objectCount - 1; i >= 0; i--) {
            ShapeObject shape = getObjectAt(this.objectIds[i]);
            if (shape == null)
                continue;
            boolean selected = false;
            if (objects != null) {
                for (ShapeObject o : objects) {
                    if (o == shape) {
                        selected = true;
                        break;
                    }
                }
            }
            shape.setSelected(selected);
        }
    }

    /**
     * Only the references are replaced. Shapes already in the list keep their old book name and
     * sheet ids until updateObjectBook runs.
     */
    public void setSheet(SpreadsheetBook book, Worksheet worksheet) {
        this.sheet = worksheet;
        this.autoShapeUtil.setBookAndSheet(book, worksheet);
    }

    /**
     * Moves the object by (dx, dy) but clamps the delta so its bounds stay
     * between 0 and the sheet's total width and height. For example, with a width of 1000, x 900,
     * w 80 and a delta of 50, the delta becomes 20. initObject runs first, so the object gets
     * fresh ids and the given column.
     */
    public void moveObjectInView(int column, float dx, float dy) {
        ShapeObject shapeObject = getObjectAt(column);
        if (shapeObject != null) {
            initObject(shapeObject, column);
            Rectangle2D bounds = shapeObject.getShowBounds(3);
            // Chart shapes are measured by their shape rectangle instead of their shown bounds.
            if (ShapeHelper.isChartShapeType(shapeObject.getShapeType(), false))
                bounds = shapeObject.getShapeByPointer().getRectBounds();
            float totalWidth = this.sheet.getTotalColumnWidth();
            float totalHeight = this.sheet.getTotalRowHeight();
            // In right-to-left sheets the shape is first shifted by totalWidth - 2x and refreshed,
            // and its bounds are read again before clamping.
            if (this.sheet.getRightToLeftForTable()) {
                shapeObject.moveByValue(totalWidth - (float) (bounds.getX() * 2.0D), 0.0F, totalWidth - (float) (bounds.getX() * 2.0D), 0.0F, 0);
                ShapeHandleUtil.refreshShapeInSheet(shapeObject, this.sheet);
                bounds = shapeObject.getShapeByPointer().getRectBounds();
            }
            // On chart sheets the limits become the right and bottom edges of the sheet's chart
            // instead of the full sheet size.
            if (this.sheet.getSheetChartFlag()) {
                ChartObject chartObject = this.sheet.getBook().getIApplicationChart(this.sheet.getID());
                if (chartObject != null) {
                    VChart vChart = (VChart) chartObject.getIVChart();
                    totalWidth = vChart.getX() + vChart.getWidth();
                    totalHeight = vChart.getY() + vChart.getHeight();
                }
            }
            if (this.sheet.getRightToLeftForTable()) {
                if (bounds.getX() + dx < 0.0D) {
                    dx = -(float) bounds.getX();
                } else if (bounds.getX() + bounds.getWidth() - dx > totalWidth) {
                    dx = totalWidth - (float) (bounds.getX() - bounds.getWidth());
                }
                if (bounds.getY() + dy < 0.0D) {
                    dy = -(float) bounds.getY();
                } else if (bounds.getY() + dy + bounds.getHeight() > totalHeight) {
                    dy = totalHeight - (float) (bounds.getY() + bounds.getHeight());
                }
                // The clamped dx is negated, so in right-to-left sheets a positive delta moves the
                // shape toward smaller x.
                dx = -dx;
            } else {
                if (bounds.getX() + dx < 0.0D) {
                    dx = -(float) bounds.getX();
                } else if (bounds.getX() + dx + bounds.getWidth() > totalWidth) {
                    dx = totalWidth - (float) (bounds.getX() + bounds.getWidth());
                }
                if (bounds.getY() + dy < 0.0D) {
                    dy = -(float) bounds.getY();
                } else if (bounds.getY() + dy + bounds.getHeight() > totalHeight) {
                    dy = totalHeight - (float) (bounds.getY() + bounds.getHeight());
                }
            }
            // Start and end points get the same delta, so the size does not change.
            shapeObject.moveByValue(dx, dy, dx, dy, 0);
            ShapeHandleUtil.refreshShapeInSheet(shapeObject, this.sheet);
        }
    }

    /**
     * Shifts the cell anchors by rowOffset rows and columnOffset columns and rebuilds the position
     * from them. An end row past 65535, or an end column past 16383, marks the object for a move
     * back inside the sheet. In right-to-left sheets the start column is tested instead of the end
     * column.
     */
    public void updateObjectBounds(int column, int rowOffset, int columnOffset, boolean resizeWithCells) {
        ShapeObject shapeObject = getObjectAt(column);
        if (shapeObject != null) {
            // Example: with anchors (2,3)-(5,6) and offsets (+3, 0), the anchors become
            // (5,3)-(8,6). They are stored even when they pass the sheet limits, and the outside
            // flag handles that case below.
            int startRow = shapeObject.getStartRow() + rowOffset;
            int startColumn = shapeObject.getStartColumn() + columnOffset;
            int endRow = shapeObject.getEndRow() + rowOffset;
            int endColumn = shapeObject.getEndColumn() + columnOffset;
            boolean outside = false;
            if (this.sheet.getRightToLeftForTable()) {
                if (startColumn > 16383 || endRow > 65535)
                    outside = true;
            } else if (endColumn > 16383 || endRow > 65535) {
                outside = true;
            }
            shapeObject.setStartRow(startRow);
            shapeObject.setEndRow(endRow);
            shapeObject.setStartColumn(startColumn);
            shapeObject.setEndColumn(endColumn);
            // Anchor points are rebuilt from the new cells and each anchor's stored in-cell scale.
            Point2D startPoint = SheetLayoutUtil.getCellPoint(this.sheet, shapeObject.getStartRow(), shapeObject.getStartColumn(), shapeObject.getStartCellHorScale(), shapeObject.getStartCellVerScale());
            Point2D endPoint = SheetLayoutUtil.getCellPoint(this.sheet, shapeObject.getEndRow(), shapeObject.getEndColumn(), shapeObject.getEndCellHorScale(), shapeObject.getEndCellVerScale());
            // For a diagonal rotation the anchors are moved by half the difference between width
            // and height, so the unrotated box stays centred where the rotated one sits.
            if (ShapeHelper.isDiagonalAngle(shapeObject.getViewRotateAngle())) {
                float width = shapeObject.getWidth();
                float height = shapeObject.getHeight();
                startPoint.setLocation(startPoint.getX() - width / 2.0F + height / 2.0F, startPoint.getY() - height / 2.0F + width / 2.0F);
                endPoint.setLocation(endPoint.getX() + width / 2.0F - height / 2.0F, endPoint.getY() + height / 2.0F - width / 2.0F);
            }
            // Line shapes keep their direction. The x values swap unless the line is flipped
            // horizontally, the y values swap when it is flipped vertically, and the corners are
            // then recombined.
            if (ShapeAttributeUtils.isLineShape(shapeObject.getShapeType(), true)) {
                double x1 = startPoint.getX();
                double y1 = startPoint.getY();
                double x2 = endPoint.getX();
                double y2 = endPoint.getY();
                if (!shapeObject.isHorizontalFlip()) {
                    double d = x1;
                    x1 = x2;
                    x2 = d;
                }
                if (shapeObject.isVerticalFlip()) {
                    double d = y1;
                    y1 = y2;
                    y2 = d;
                }
                startPoint.setLocation(x2, y1);
                endPoint.setLocation(x1, y2);
            }
            // Unless resizeWithCells is set and the object has cell position 1, the size is kept and
            // only the start anchor places the object.
            if (!resizeWithCells || shapeObject.getCellPosition() == 1)
                endPoint.setLocation(startPoint.getX() + shapeObject.getWidth(), startPoint.getY() + shapeObject.getHeight());
            shapeObject.setSSRC(false);
            shapeObject.setStartEnd((float) startPoint.getX(), (float) startPoint.getY(), (float) endPoint.getX(), (float) endPoint.getY(), true);
            shapeObject.setSSRC(true);
            if (outside) {
                // the object left the sheet: move it back inside
                Rectangle2D bounds = shapeObject.getShowBounds(3);
                if (ShapeHelper.isChartShapeType(shapeObject.getShapeType(), false))
                    bounds = shapeObject.getShapeByPointer().getRectBounds();
                byte moved = 0;
                int totalWidth = this.sheet.getTotalColumnWidth();
                int totalHeight = this.sheet.getTotalRowHeight();
                float dx = 0.0F;
                float dy = 0.0F;
                // Example: with a total height of 5000 and a bottom edge at 5120, dy is -120,
                // which lifts the shape back inside.
                if (bounds.getY() + bounds.getHeight() > totalHeight) {
                    dy = (float) totalHeight - (float) (bounds.getY() + bounds.getHeight());
                    moved = 1;
                }
                // In right-to-left sheets a negative x is pushed back to 0. Otherwise a right edge
                // past the total width is pulled back by the overflow.
                if (this.sheet.getRightToLeftForTable() && bounds.getX() < 0.0D) {
                    dx = -(float) bounds.getX();
                    moved = 1;
                } else if (bounds.getX() + bounds.getWidth() > totalWidth) {
                    dx = (float) totalWidth - (float) (bounds.getX() + bounds.getWidth());
                    moved = 1;
                }
                if (moved != 0) {
                    shapeObject.moveByValue(dx, dy, dx, dy, 0);
                }
            }
            // The book's paste manager is disposed at the end of every call that found an object.
            this.sheet.getBook().getPasteManager().dispose();
        }
    }

    /**
     * Type 18 objects become type 7 with all locks cleared. The object and its direct members, or
     * a canvas's direct children, get fresh ids and default names. The object is tied to column
     * column and to this book and sheet.
     */
    private void initObject(ShapeObject shapeObject, int column) {
        if (shapeObject.getObjectType() == 18) {
            shapeObject.setObjectType(7);
            shapeObject.setPositionLock(0);
            shapeObject.setSizeLock(0);
            shapeObject.setContentLock(0);
        }
        MainApp.getInstance().getActiveMediator().getView();
        // The top object always gets a new id, even when it already has one.
        shapeObject.setObjectID(nextObjectId());
        ShapeObject[] children = null;
        if (shapeObject.getObjectType() == 21) {
            children = ((CanvasObject) shapeObject).getDirectChild();
        } else if (shapeObject.isGroup()) {
            children = ((Group) shapeObject).getObjects();
        }
        // A canvas uses its direct children and a group its direct members. Nested levels are not
        // renumbered here.
        if (children != null)
            for (int b1 = 0; b1 < children.length; b1++) {
                if (children[b1] != null) {
                    children[b1].setIsDefaultName(true);
                    if (children[b1].getObjectType() == 18) {
                        children[b1].setObjectType(7);
                        children[b1].setPositionLock(0);
                        children[b1].setSizeLock(0);
                        children[b1].setContentLock(0);
                    }
                    children[b1].setObjectID(nextObjectId());
                }
            }
        // The column is recorded after renumbering, so getObjectColumn and later saves point at
        // the slot passed in.
        shapeObject.setColumnNumber(column);
        shapeObject.setApplicationType(0);
        BaseShape baseShape = shapeObject.getShapeByPointer();
        baseShape.setBookName(this.sheet.getBook().getBookName());
        baseShape.setSheetID(this.sheet.getID());
        baseShape.setSheetViewID(this.sheet.getBook().getActiveViewID());
    }

    /**
     * Empties the object's aux-sheet slot. The layer list is not changed, so callers also run
     * removeIndex.
     */
    private void removeCellObject(ShapeObject shapeObject) {
        this.sheet.getAuxSheet().modifyCellObject(49, shapeObject.getColumnNumber(), null);
    }

    /**
     * The aux sheet chooses the column, and it is written back onto the object so later saves and
     * removals find the same slot.
     */
    private int storeObject(ShapeObject shapeObject) {
        int column = this.sheet.getAuxSheet().setCellObject(49, shapeObject);
        shapeObject.setColumnNumber(column);
        return column;
    }

    /**
     * Copies the text of comment commentIndex into the comment object of cell (row, col).
     * It then registers and re-anchors that object at the new cell and returns the object's
     * column. When the source has no text editor, commentIndex is returned unchanged.
     */
    protected int pasteCommentCell(int commentIndex, int row, int col) {
        // The source is found by its comment index. When it is missing, or has no text editor,
        // commentIndex is returned unchanged.
        ShapeObject shapeObject1 = this.sheet.getComment(commentIndex);
        if (shapeObject1 != null) {
            ShapeEditor shapeEditor1 = shapeObject1.getDataByPointer();
            if (shapeEditor1 != null && shapeEditor1 instanceof TextObjectEditor) {
                ClipItem clipItem = new ClipItem();
                TextObjectEditor textObjectEditor1 = (TextObjectEditor) shapeEditor1;
                ComposeElement composeElement1 = textObjectEditor1.getRange();
                Document2 document1 = textObjectEditor1.getEWord().getDocument();
                // The source text range is copied into a new clip item's binder, and that copy is
                // then pasted into the target.
                ContentHolder document2 = document1.copy(clipItem.getDataBinder(), composeElement1);
                // The cell's attributes are copied onto the same cell under the given mask. After
                // this, the cell's extended attribute index names the target comment object.
                AttrUtil.copyCellAttrs(this.sheet, row, col, this.sheet, row, col, 1342177280);
                int column = ExtendCellUtil.getCellExtAttrIndexAt(this.sheet, row, col);
                ShapeObject shapeObject2 = getObjectAt(column);
                ShapeEditor shapeEditor2 = shapeObject2.getDataByPointer();
                TextObjectEditor textObjectEditor2 = (TextObjectEditor) shapeEditor2;
                CopyHelper.executeCollect(textObjectEditor2, document2, shapeObject2, false, MainApp.getInstance().getActiveTable());
                int oldRow = shapeObject1.getCommentRow();
                int oldCol = shapeObject1.getCommentColumn();
                // Example: a comment at (2,3) pasted to (5,3) gives rowOffset 3 and columnOffset
                // 0.
                int rowOffset = row - oldRow;
                int columnOffset = col - oldCol;
                // placeObject gives the target fresh ids and appends it to the layer list.
                // updateObjectBounds then shifts its anchors by the same offsets; both are called
                // with resize off.
                placeObject(column, rowOffset, columnOffset, false);
                updateObjectBounds(column, rowOffset, columnOffset, false);
                shapeObject2.setCommentRow(row);
                shapeObject2.setCommentColumn(col);
                shapeObject2.getShapeByPointer().setBookName(getBook().getBookName());
                shapeObject2.getShapeByPointer().setSheetID(this.sheet.getID());
                shapeObject2.getShapeByPointer().setSheetViewID(getBook().getActiveViewID());
                // The final position comes from the cell, not from the shifted anchors.
                layoutCommentAt(this.sheet, row, col, shapeObject2);
                return column;
            }
        }
        return commentIndex;
    }

    /**
     * Updates every member and every nested group up to the top group. Groups already done are
     * kept in doneGroups, so a nested group shared by several members is updated once.
     * The top group is seeded there and left to the caller.
     */
    private void updateGroupChildren(Group topGroup, boolean setIds, SpreadsheetBook book, Worksheet worksheet, int viewId) {
        ShapeObject[] members = topGroup.getObjects();
        // doneGroups starts with the top group, so the walk up from each member stops there.
        ShapeObject[] doneGroups = new ShapeObject[1];
        doneGroups[0] = topGroup;
        for (int b1 = 0; b1 < members.length; b1++) {
            updateShapeBook(members[b1], setIds, book, worksheet, viewId);
            Group group = (Group) members[b1].getGroup();
            // Each member climbs its parent chain until it reaches the top group or a group
            // already handled. With members A and B both inside nested group G, G is updated only
            // once.
            while (group != null && group != topGroup && !containsObject(doneGroups, group)) {
                int count = doneGroups.length;
                doneGroups = growObjectArray(doneGroups, count + 1);
                doneGroups[count] = group;
                updateShapeBook(group, setIds, book, worksheet, viewId);
                group = (Group) group.getGroup();
            }
        }
    }

    /**
     * The book name is always set. Sheet and view ids are set only when setIds is true.
     */
    private void updateShapeBook(ShapeObject shapeObject, boolean setIds, SpreadsheetBook book, Worksheet worksheet, int viewId) {
        // Null objects are skipped. Marking the shown bounds as changed makes them be computed
        // again once the sheet ids have moved.
        if (shapeObject != null) {
            shapeObject.setShowBoundsChanged(true);
            BaseShape baseShape = shapeObject.getShapeByPointer();
            if (baseShape != null) {
                baseShape.setBookName(book.getBookName());
                if (setIds) {
                    baseShape.setSheetID(worksheet.getID());
                    baseShape.setSheetViewID(viewId);
                }
            }
        }
    }

    /**
     * Each entry is {comment column, row, col}. The outer array is copied one longer on every
     * call, and the result is a new array.
     */
    private int[][] appendCommentEntry(int[][] entries, ShapeObject comment, int row, int col) {
        if (entries == null)
            return new int[][]{{comment.getColumnNumber(), row, col}};
        int[][] grown = new int[entries.length + 1][];
        System.arraycopy(entries, 0, grown, 0, entries.length);
        grown[entries.length] = new int[]{comment.getColumnNumber(), row, col};
        return grown;
    }

    @Override
    public boolean isConstrainGrid() {
        return false;
    }

    /**
     * Each source object is saved at its own column. The fifth argument to justSave is true only
     * for event type 2.
     */
    public void saveChangedObjects(ShapeChangeEvent event) {
        if (this.objectIds == null)
            return;
        ShapeObject[] sources = event.getSourceObjects();
        if (sources == null)
            return;
        RealTimeSaver realTimeSaver = this.sheet.getBook().getMainSave();
        DoorsSheet doorsSheet = this.sheet.getAuxSheet();
        for (int b1 = 0; b1 < sources.length; b1++) {
            if (sources[b1] != null) {
                sources[b1].justSave(realTimeSaver, doorsSheet, 49, sources[b1].getColumnNumber(), (event.getEventType() == 2), 0);
                // For event type 1, the canvas holding the object is saved too, at the canvas's
                // own column.
                if (event.getEventType() == 1 && CanvasUtil.getCanvasOf(sources[b1]) != null)
                    CanvasUtil.getCanvasOf(sources[b1]).justSave(realTimeSaver, doorsSheet, 49, CanvasUtil.getCanvasOf(sources[b1]).getColumnNumber(), false, 0);
            }
        }
    }

    /**
     * Grows only when the array is shorter than size, and then to twice size. For example,
     * length 4 with 5 needed gives length 10, so a run of appends does not reallocate each time. A
     * negative size or a large enough array comes back unchanged.
     */
    private int[] growIntArray(int[] array, int size) {
        if (size < 0)
            return array;
        if (array.length < size) {
            int[] grown = new int[size * 2];
            System.arraycopy(array, 0, grown, 0, array.length);
            return grown;
        }
        return array;
    }

    /**
     * Unlike growIntArray, this allocates exactly size slots, because callers fill the new
     * last slot at once.
     */
    protected static ShapeObject[] growObjectArray(ShapeObject[] array, int size) {
        if (size < 0)
            return array;
        if (array.length < size) {
            ShapeObject[] grown = new ShapeObject[size];
            System.arraycopy(array, 0, grown, 0, array.length);
            return grown;
        }
        return array;
    }

    /**
     * The counter starts at 1 when absent. For example, a stored 7 returns 8 and stores 8. The
     * method is synchronized on this manager so two callers cannot get the same id from it.
     */
    public synchronized int nextObjectId() {
        DoorsSheet doorsSheet = this.sheet.getAuxSheet();
        Object object = doorsSheet.getCellObject(78, 2);
        int id = 1;
        if (object != null)
            id = 1 + ((Integer) object).intValue();
        doorsSheet.modifyCellObject(78, 2, Integer.valueOf(id));
        return id;
    }

    /**
     * Drops the in-memory list only. The stored unit and the objects in the aux sheet remain.
     */
    public void clearAll() {
        this.objectIds = null;
        this.objectCount = 0;
    }

    public void layoutCommentAt(Worksheet worksheet, int row, int col, ShapeObject comment) {
        int y = 0;
        int columnRight = 0;
        // For a merged cell, the comment lines up with the merge's end column and start row
        // instead of the clicked cell.
        BasicRange basicRange = worksheet.getMergeCell(row, col);
        if (basicRange != null) {
            columnRight = SheetUtils.sumColumnWidths(worksheet, 0, basicRange.getEndColumn());
            y = SheetUtils.sumRowHeights(worksheet, 0, basicRange.getStartRow() - 1);
        } else {
            columnRight = SheetUtils.sumColumnWidths(worksheet, 0, col);
            y = SheetUtils.sumRowHeights(worksheet, 0, row - 1);
        }
        int x = 0;
        if (worksheet.getRightToLeftForTable()) {
            // Example, left to right: three columns of 64 give columnRight 192, so x is 207. Rows
            // of 20 above row 4 give 80, and y is raised by 10 to 70. In right-to-left sheets x is
            // mirrored and the comment width is taken off.
            x = (int) (worksheet.getTotalColumnWidth() - columnRight - 15 - comment.getWidth());
        } else {
            x = columnRight + 15;
        }
        y = (y - 10 >= 0) ? (y - 10) : 0;
        x = (x >= 0) ? x : 0;
        comment.setBounds(x, y, comment.getWidth(), comment.getHeight());
        // layoutComment then pulls the comment back inside the sheet if these values overflow it.
        layoutComment(comment);
    }

    /**
     * Returns the selected objects in layer order, or null rather than an empty array when there
     * are none. i is always 0, so the array is sized exactly.
     */
    public ShapeObject[] getSelectedObjects() {
        int i = 0;
        Vector vector = new Vector();
        if (this.objectIds != null) {
            for (int b1 = 0; b1 < this.objectCount; b1++) {
                ShapeObject shapeObject = getObjectAt(this.objectIds[b1]);
                if (shapeObject != null && shapeObject.isSelected())
                    vector.add(shapeObject);
            }
            if (vector.size() > 0) {
                ShapeObject[] selected = new ShapeObject[vector.size() + i];
                selected = (ShapeObject[]) vector.toArray(selected);
                return selected;
            }
        }
        return null;
    }

    @Override
    public ShapeObject[] getCurrentObjects() {
        // Flag 0 keeps comment objects in the result.
        return getFilteredObjects(0);
    }

    /**
     * Negative ids match nothing. A null list is loaded through loadObjectIds, so the deferred
     * flag decides whether a read happens. The first match in layer order is returned.
     */
    public ShapeObject findObjectById(int id) {
        if (id < 0)
            return null;
        if (this.objectIds == null)
            this.objectIds = loadObjectIds();
        if (this.objectIds != null)
            for (int b1 = 0; b1 < this.objectCount; b1++) {
                ShapeObject shapeObject = getObjectAt(this.objectIds[b1]);
                if (shapeObject != null && shapeObject.getObjectID() == id)
                    return shapeObject;
            }
        return null;
    }

    /**
     * Returns null when the manager has been disposed or the slot at key 49 is empty.
     */
    public ShapeObject getObjectAt(int column) {
        if (this.sheet != null) {
            Object object = this.sheet.getAuxSheet().getCellObject(49, column);
            if (object != null)
                return (ShapeObject) object;
        }
        return null;
    }

    public ShapeObject[] getObjectsList() {
        return getObjects(0);
    }

    public ShapeObject[] getObjects(int flag) {
        return getFilteredObjects(flag);
    }

    /**
     * Reads the stored list only while deferred is true, and skips the recovery pass of
     * loadFromAuxSheet. It returns the current list, which may still be null.
     */
    public int[] loadObjectIds() {
        if (this.deferred) {
            Object object = this.sheet.getAuxSheet().getDoorsUnit(201, 43);
            if (object != null) {
                this.objectIds = (int[]) object;
                this.objectCount = this.objectIds.length;
            }
        }
        return this.objectIds;
    }

    /**
     * Covers the whole data area, from (0,0) to the sheet's maximum data row and column.
     */
    public int[][] getCommentCellMap() {
        return collectCommentCells(0, 0, this.sheet.getMaxDataRow(), this.sheet.getMaxDataColumn());
    }

    public int getObjectColumn(ShapeObject shapeObject) {
        return shapeObject.getColumnNumber();
    }

    /**
     * Returns null when no cell in the area has a comment. endRow is clipped to the maximum data
     * row, and each row stops at its own data size or endCol, whichever comes first.
     */
    public int[][] collectCommentCells(int startRow, int startCol, int endRow, int endCol) {
        int[][] entries = null;
        int maxRow = this.sheet.getMaxDataRow();
        if (maxRow <= endRow)
            endRow = maxRow;
        int row = startRow;
        while (row <= endRow) {
            int lastCol = this.sheet.getRowDataSize(row) - 1;
            if (lastCol > endCol)
                lastCol = endCol;
            for (int col = startCol; col <= lastCol; col++) {
                CellModel cellModel = this.sheet.getCell(row, col);
                if (cellModel instanceof ExtendedCell) {
                    // The first extended attribute is tried, and the second only when the first is
                    // not set.
                    int commentIndex = cellModel.getExtAttrValue(32709);
                    if (!AttrUtil.isSet(commentIndex))
                        commentIndex = cellModel.getExtAttrValue(32716);
                    if (AttrUtil.isSet(commentIndex)) {
                        ShapeObject shapeObject = this.sheet.getComment(commentIndex);
                        if (shapeObject != null)
                            entries = appendCommentEntry(entries, shapeObject, row, col);
                    }
                }
            }
            row++;
        }
        return entries;
    }

    /**
     * Unlike getObjects(8), this returns only the comment objects, in layer order.
     */
    public Vector<ShapeObject> getCommentObjects() {
        Vector<ShapeObject> vector = new Vector();
        for (int b1 = 0; b1 < this.objectCount; b1++) {
            ShapeObject shapeObject = getObjectAt(this.objectIds[b1]);
            if (shapeObject != null && shapeObject.getObjectType() == 10)
                vector.add(shapeObject);
        }
        return vector;
    }

    /**
     * EventListenerList stores (class, listener) pairs in one flat array. Scanning from the end
     * returns the most recently added GraphicsEditView among the state-change listeners.
     */
    public GraphicsEditView getGraphicsListener() {
        Object[] listenerList = this.listeners.getListenerList();
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == StateChangeListener.class && listenerList[i + 1] instanceof GraphicsEditView)
                return (GraphicsEditView) listenerList[i + 1];
        }
        return null;
    }

    /**
     * Returns {last row, last column} reached by a visible object, or {-1, -1} when there is none.
     */
    public int[] computeExtent() {
        // Example: start anchor (3,2) and end anchor (1,5) give {3, 5} from the simple path below.
        int[] extent = {-1, -1};
        if (this.objectIds == null)
            return extent;
        byte commentMode = 0;
        // The comment display mode is read from the settings sheet, through the unit index stored
        // in the aux sheet at (201, 42). It stays 0 when any step is missing.
        DoorsSheet settingsSheet = this.sheet.getBook().getParent().getDoorsSheet(DoorsUnitUtil.SETTINGS_SHEET);
        if (settingsSheet != null) {
            Object object = this.sheet.getAuxSheet().getDoorsUnit(201, 42);
            if (object instanceof Integer) {
                int unitIndex = ((Integer) object).intValue();
                if (unitIndex > 0) {
                    Object object1 = settingsSheet.getDoorsUnit(unitIndex, DoorsUnitUtil.COMMENT_MODE);
                    if (object1 instanceof Byte)
                        commentMode = ((Byte) object1).byteValue();
                }
            }
        }
        for (int b2 = 0; b2 < this.objectCount; b2++) {
            ShapeObject shapeObject = getObjectAt(this.objectIds[b2]);
            if (shapeObject != null) {
                // Comments count only when they are visible and the comment mode is 2.
                if (shapeObject.getObjectType() == 10 && (shapeObject.getCommentVisible() == 0 || commentMode != 2))
                    continue;
                // Hidden objects are skipped. So are objects whose y and y2 are both at or above 0
                // from the top edge (both <= 0), and likewise for x and x2.
                if (shapeObject.getHide() <= 0 && (!(shapeObject.getY() <= 0.0F) || !(shapeObject.getY2() <= 0.0F)) && (!(shapeObject.getX() <= 0.0F) || !(shapeObject.getX2() <= 0.0F))) {
                    int lastRow = -1;
                    int lastColumn = -1;
                    // With an active mediator, cell position 1, groups, rotated shapes, comments,
                    // special paths, connectors and shadowed shapes use their drawn bounds. The
                    // last visible cell is worked out from the bottom-right corner of those
                    // bounds.
                    if (MainApp.getInstance().getActiveMediator() != null && (shapeObject.getCellPosition() == 1 || shapeObject.isGroup() || shapeObject.getTotalAngle() != 0.0D || shapeObject.getObjectType() == 10 || PathUtil.isSpecialPath(shapeObject) || shapeObject.getShapeByPointer() instanceof Connector || CharAttrHelper.isShadowEnabled(shapeObject.getShareAttLib(), shapeObject.getShadowAttRow(), shapeObject.getShadowAttLib()))) {
                        Rectangle2D bounds = shapeObject.getShowBounds(1);
                        Rectangle rectangle = ShapeHelper.transformShape(bounds, 1.0D, 1.0D, new Point2D.Float(0.0F, 0.0F)).getBounds();
                        float[] cellRange = SheetUtils.getVisibleCellRange(this.sheet, rectangle.x + rectangle.width, rectangle.y + rectangle.height, 0.0F, rectangle.width, rectangle.height, false);
                        lastRow = (int) cellRange[0];
                        lastColumn = (int) cellRange[1];
                    } else {
                        lastRow = Math.max(shapeObject.getEndRow(), shapeObject.getStartRow());
                        lastColumn = Math.max(shapeObject.getEndColumn(), shapeObject.getStartColumn());
                    }
                    // Keeps the largest row and column seen so far. An empty or all-skipped list
                    // leaves {-1, -1}.
                    extent[0] = (lastRow > extent[0]) ? lastRow : extent[0];
                    extent[1] = (lastColumn > extent[1]) ? lastColumn : extent[1];
                }
            }
        }
        return extent;
    }

    public void clearCompositeData() {
        int i;
        if (this.objectIds == null)
            return;
        int b1 = 0;
        while (b1 < this.objectCount) {
            ShapeObject shapeObject = getObjectAt(this.objectIds[b1]);
            if (shapeObject != null)
                if (shapeObject instanceof CompositeObject) {
                    ShapeObject[] arrayOfShapeObject = ((CompositeObject) shapeObject).getObjects();
                    if (arrayOfShapeObject != null)
                        for (i = 0; i < arrayOfShapeObject.length; i++) {
                            ShapeEditor shapeEditor = arrayOfShapeObject[i].getDataByPointer();
                            if (shapeEditor != null && shapeEditor instanceof TextObjectEditor)
                                ParagraphUtil.clearSheetText(this.sheet, ((TextObjectEditor) shapeEditor).getEWordAdjustOffset(true).getDocument());
                        }
                } else {
                    ShapeEditor shapeEditor = shapeObject.getDataByPointer();
                    if (shapeEditor != null && shapeEditor instanceof TextObjectEditor)
                        ParagraphUtil.clearSheetText(this.sheet, ((TextObjectEditor) shapeEditor).getEWordAdjustOffset(true).getDocument());
                }
            b1++;
        }
    }

    @Override
    public int getLayer(ShapeObject shapeObject) {
        if (this.objectIds != null)
            for (int b1 = 0; b1 < this.objectCount; b1++) {
                if (getObjectAt(this.objectIds[b1]).equals(shapeObject))
                    return b1;
            }
        return 1;
    }

    @Override
    public void setObjectID(ShapeObject shapeObject) {
        shapeObject.setObjectID(nextObjectId());
    }

    @Override
    public Object call(int code, Object arg) {
        switch (code) {
            case 0:
                return getSheet();
            case 1:
                return getObjectsList();
            case 2:
                saveObjectIds();
                break;
            case 3:
                return getObjectAt((Integer) arg);
            case 4:
                return getBook();
            case 5: {
                // values is {top, bottom, left, right, flag}. A flag of 0 readmits objects of
                // every cell position.
                int[] values = (int[]) arg;
                return getObjectsInRange(values[0], values[1], values[2], values[3], (values[4] == 0));
            }
            case 6:
                return getObjects(((Integer) arg).intValue());
            case 7:
                clearAll();
                break;
            case 8:
                return getSelectedObjects();
            case 9: {
                // values is {shape, Boolean newIds}.
                Object[] values = (Object[]) arg;
                addObjectWithEdit((ShapeObject) values[0], ((Boolean) values[1]).booleanValue());
                break;
            }
            case 10:
                removeExtendedCells();
                break;
            case 11:
                return computeExtent();
            case 12:
                return loadObjectIds();
            case 13: {
                // values is {column, dx, dy}, and the column is cast from float to int.
                float[] values = (float[]) arg;
                moveObjectInView((int) values[0], values[1], values[2]);
                break;
            }
            case 14:
                return ColorUtil.valueOf(nextObjectId());
            case 15: {
                float[] values = (float[]) arg;
                return moveObjectAt((int) values[0], values[1], values[2]);
            }
            case 16:
                layoutComment((ShapeObject) arg);
                break;
            case 17: {
                // values is {column, rowOffset, columnOffset, flag}. A flag of 0 turns
                // resizeWithCells on.
                int[] values = (int[]) arg;
                return placeObject(values[0], values[1], values[2], (values[3] == 0));
            }
            case 18:
                return removeIndex(((Integer) arg).intValue());
            case 19:
                setCapacity(((Integer) arg).intValue());
                break;
            case 20:
                flipAllHorizontally();
                break;
            case 21:
                return getAutoShapeUtil().hideAll();
            default:
                break;
        }
        return null;
    }

    /**
     * Mirrors every object the same way as flipObjectsHorizontally. It records no undo edit, does
     * not flip contents, and refreshes every object.
     */
    public void flipAllHorizontally() {
        ShapeObject[] arrayOfShapeObject = getCurrentObjects();
        if (arrayOfShapeObject != null) {
            int i = this.sheet.getTotalColumnWidth();
            for (int b1 = 0; b1 < this.objectCount; b1++) {
                ShapeObject shapeObject = getObjectAt(this.objectIds[b1]);
                shapeObject.setXY(i - (shapeObject.getX() + shapeObject.getWidth()), shapeObject.getY());
                ShapeHandleUtil.refreshShape(shapeObject);
            }
        }
    }

    /**
     * Nothing is done when setIds asks for sheet ids but no worksheet is given. The current
     * comment object is updated too, because it may not be in the list.
     */
    public void updateObjectBook(SpreadsheetBook book, boolean setIds, Worksheet worksheet, int viewId) {
        if (this.objectIds == null || book == null || (setIds && worksheet == null))
            return;
        for (int b1 = 0; b1 < this.objectCount; b1++) {
            ShapeObject shapeObject = getObjectAt(this.objectIds[b1]);
            if (shapeObject != null) {
                updateShapeBook(shapeObject, setIds, book, worksheet, viewId);
                if (shapeObject.isGroup())
                    updateGroupChildren((Group) shapeObject, setIds, book, worksheet, viewId);
            }
        }
        // The current comment object gets the same book and id update as the listed objects.
        if (this.commentObject != null) {
            BaseShape baseShape = this.commentObject.getShapeByPointer();
            if (baseShape != null) {
                baseShape.setBookName(book.getBookName());
                if (setIds) {
                    baseShape.setSheetID(worksheet.getID());
                    baseShape.setSheetViewID(viewId);
                }
            }
        }
    }

    /**
     * When register is true the mediator is registered on each observing editor; otherwise
     * each one is flushed.
     */
    public void applyToDataObjects(GraphicsMediator mediator, boolean register) {
        if (this.objectCount > 0) {
            int i = 0;
            int j = 0;
            // i and j advance together, so every listed object is visited once.
            while (j < this.objectCount) {
                ShapeObject shapeObject = getObjectAt(this.objectIds[i++]);
                if (shapeObject != null) {
                    ShapeEditor shapeEditor = shapeObject.getDataByPointer();
                    if (shapeEditor != null && shapeEditor instanceof EditorObserver) {
                        EditorObserver editorObserver = (EditorObserver) shapeEditor;
                        if (register) {
                            editorObserver.registerListener(mediator);
                        } else {
                            editorObserver.flush();
                        }
                    }
                }
                j++;
            }
        }
    }

    /**
     * Scans rows below getMaxDataRow and each row's data cells. Every cell whose first comment
     * attribute is set has that comment pasted into the cell through pasteCommentCell, and its old
     * index is kept in arrayOfInt.
     */
    public void removeExtendedCells() {
        int i = this.sheet.getMaxDataRow();
        int[] arrayOfInt = null;
        for (int b1 = 0; b1 < i; b1++) {
            int j = this.sheet.getRowDataSize(b1);
            for (int b2 = 0; b2 < j; b2++) {
                CellModel cellModel = this.sheet.getCell(b1, b2);
                if (cellModel instanceof ExtendedCell) {
                    int n = cellModel.getExtAttrValue(32709);
                    if (AttrUtil.isSet(n)) {
                        if (arrayOfInt == null) {
                            arrayOfInt = new int[]{n};
                        } else {
                            int[] arrayOfInt1 = new int[arrayOfInt.length + 1];
                            System.arraycopy(arrayOfInt, 0, arrayOfInt1, 0, arrayOfInt.length);
                            arrayOfInt1[arrayOfInt1.length - 1] = n;
                            arrayOfInt = arrayOfInt1;
                        }
                        pasteCommentCell(n, b1, b2);
                    }
                }
            }
        }
        // Old indexes leave the layer list only after the scan, in the order found. While the scan
        // runs, every old entry is still listed.
        if (arrayOfInt != null)
            for (int b = 0; b < arrayOfInt.length; b++)
                removeIndex(arrayOfInt[b]);
    }

    /**
     * The same as setCommentObject with announce on, so listeners and the status bar hear of the
     * change.
     */
    public void setCurrentCommentObject(ShapeObject comment) {
        setCommentObject(comment, true);
    }

    public void setCommentObject(ShapeObject comment, boolean announce) {
        ShapeObject shapeObject = this.commentObject;
        boolean clearOld;
        // Setting null when nothing is current returns at once. Setting null clears an old object
        // with no column.
        if (comment == null) {
            if (shapeObject == null)
                return;
            clearOld = shapeObject.getColumnNumber() == -1;
        } else {
            // A non-null replacement clears the old object only when it differs, exists and has
            // column -1. Setting the same object again clears nothing.
            clearOld = comment != shapeObject && shapeObject != null && shapeObject.getColumnNumber() == -1;
        }
        // a replaced comment object that has no column of its own is cleared first
        if (clearOld) {
            // Auto recover is switched off while the old object is cleared at key 49.
            boolean readOnlyAllowed = this.sheet.getBook().getMainSave().isReadOnlyAllowed();
            this.sheet.getBook().getMainSave().setAutoRecover(false);
            this.commentObject.clear(this.commentObject.getCellObjectSheet(), 49, -1);
            this.sheet.getBook().getMainSave().setAutoRecover(readOnlyAllowed);
        }
        this.commentObject = comment;
        // Only with announce are sheet listeners and the status bar told about the change.
        if (announce) {
            this.sheet.fireEvents(4194304L);
            if (this.commentObject != null)
                MainApp.getInstance().getMainControl().getSsMainControl().setStatusBarComment(this.commentObject.getCommentRow(), this.commentObject.getCommentColumn());
        }
    }

    public ShapeObject getCommentObject() {
        return this.commentObject;
    }

    /**
     * This goes through updateDeferred without force, so true takes effect only before the list is
     * loaded, and false leaves the flag as it is.
     */
    public void setDeferred(boolean deferred) {
        updateDeferred(deferred, false);
    }

    /**
     * The deferred flag changes only when force is set, or when it is set to true
     * before any ids are loaded.
     */
    public void updateDeferred(boolean value, boolean force) {
        if ((value && this.objectIds == null) || force) {
            this.deferred = value;
        }
    }

    @Override
    public void addStateChangeListener(StateChangeListener listener) {
        int i = this.listeners.getListenerCount();
        for (int b1 = 0; b1 < i; b1++) {
            if (listener.equals(this.listeners.getListeners(StateChangeListener.class)[b1]))
                return;
        }
        this.listeners.add(StateChangeListener.class, listener);
    }

    @Override
    public void removeStateChangeListener(StateChangeListener listener) {
        this.listeners.remove(StateChangeListener.class, listener);
    }

    public void notifyStateChanged(ShapeChangeEvent event) {
        // Listeners are called newest first, and the sheet event is fired after all of them.
        Object[] listenerList = this.listeners.getListenerList();
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == StateChangeListener.class)
                ((StateChangeListener) listenerList[i + 1]).stateChanged(event);
        }
        this.sheet.fireEvents(1073741824L);
    }

    @Override
    public void fireStateChangeEvent(Object event) {
        if (!(event instanceof ShapeChangeEvent)) {
            return;
        }
        ShapeChangeEvent shapeChangeEvent = (ShapeChangeEvent) event;
        notifyStateChanged(shapeChangeEvent);
        // Event types 10000, 101 and 102 reach listeners only. Other types are also saved to the
        // aux sheet.
        int eventType = shapeChangeEvent.getEventType();
        if (eventType != 10000 && eventType != 101 && eventType != 102)
            saveChangedObjects(shapeChangeEvent);
        // The event is handed to putEvent last, after listeners and saving have read it.
        ShapeChangeEvent.putEvent(shapeChangeEvent);
    }

    @Override
    public double getGridWidth() {
        return 1.0D;
    }

    @Override
    public double getGridHeight() {
        return 1.0D;
    }

    @Override
    public Point2D getOrigin() {
        return new Point(0, 0);
    }

    @Override
    public void fireUndoableEditUpdate(UndoEdit2 edit, String name) {
        // The edit is recorded under this book's name and select id, and the book is then marked
        // as needing a save.
        UndoHelper.recordChartEdit(edit, name, this.sheet.getBook().getBookName(), this.sheet.getBook().getSelectID(), true, true);
        this.sheet.getBook().mustSave();
    }

    /**
     * Takes the object out of the layer order. removeType 0 also records a removal in the object
     * registry. removeType 2 keeps its aux-sheet slot. Returns null when the object was not in the
     * list, but the slot is still cleared unless removeType is 2.
     */
    @Override
    public UndoEdit2 removeObject(ShapeObject object, int removeType) {
        ECompoundEdit eCompoundEdit;
        UndoEdit2 undoEdit2;
        // For a null object, nothing is removed or recorded.
        if (object == null)
            return null;
        int position = object.getColumnNumber();
        // From here position is the object's layer index, or -1 when its column was not listed.
        // removeIndex has already saved the shortened list.
        position = removeIndex(position);
        // Comment objects removed with a nonzero removeType lose their object id.
        if (removeType != 0 &&
                object.getObjectType() == 10)
            object.resetObjectID();
        ECompoundEdit eCompoundEdit1 = new ECompoundEdit();
        if (position != -1) {
            // A type 7 object with a text editor has its text range scanned for embedded
            // autoshapes. The first one of type 6 or 5 sends a single notice.
            if (object.getObjectType() == 7 &&
                    object.getDataByPointer() instanceof TextObjectEditor) {
                TextObjectEditor textObjectEditor = (TextObjectEditor) object.getDataByPointer();
                Document2 document = textObjectEditor.getEWord().getDocument();
                Element2[] arrayOfElement = ElementUtil.getRangeLeaves(document, textObjectEditor.getStartOffset(), textObjectEditor.getEndOffset() - textObjectEditor.getStartOffset());
                if (arrayOfElement != null) {
                    int j = -1;
                    STAttrStyleManager attrStyleManager = document.getAttributeStyleManager();
                    for (int b = 0; b < arrayOfElement.length; b++) {
                        j = attrStyleManager.getAutoshape(arrayOfElement[b].getAttributes());
                        if (j >= 0) {
                            ShapeObject shapeObject = (ShapeObject) ElementUtil.getObject(document.getAuxSheet(), 49, j);
                            if (shapeObject != null && (
                                    shapeObject.getObjectType() == 6 || shapeObject.getObjectType() == 5)) {
                                EmbeddedObjectNotice.notifyRemoved();
                                break;
                            }
                        }
                    }
                }
            }
            // The kind 1 edit records the removeType and the old layer position so it can be
            // undone.
            eCompoundEdit1.addEdit(new SSAutoShapeDoorsEdit(1, removeType, this.sheet, position, object.getColumnNumber()));
            if (removeType == 0)
                eCompoundEdit1.addEdit(this.sheet.getBook().getParent().getLinkInfo().deleteLinkedObject(this.sheet.getAuxSheet(), object));
            eCompoundEdit1.end();
            eCompoundEdit = eCompoundEdit1;
        } else {
            eCompoundEdit = null;
        }
        if (removeType != 2)
            removeCellObject(object);
        undoEdit2 = eCompoundEdit;
        return undoEdit2;
    }

    /**
     * Each text object's document has its date and time fields updated in layer order.
     */
    public void refreshDateTimeFields() {
        if (this.objectIds == null)
            return;
        for (int b1 = 0; b1 < this.objectCount; b1++) {
            ShapeObject shapeObject = getObjectAt(this.objectIds[b1]);
            if (shapeObject != null && shapeObject.getDataByPointer() instanceof TextObjectEditor) {
                app.editor.control.WordPageHelper tc = TextControl.getTextHelper();
                Document2 document = ((TextObjectEditor) shapeObject.getDataByPointer()).getEWord().getDocument();
                tc.updateDateAndTimeForSS(document);
            }
        }
    }

    @Override
    public UndoEdit2 removeObjects(ShapeObject[] objects, int removeType) {
        // All removals are grouped into one compound edit, so a single undo restores the whole
        // set.
        ECompoundEdit eCompoundEdit = new ECompoundEdit();
        for (int b1 = 0; b1 < objects.length; b1++)
            eCompoundEdit.addEdit(removeObject(objects[b1], removeType));
        eCompoundEdit.end();
        return (UndoEdit2) eCompoundEdit;
    }

    /**
     * Raises the id counter to id and never lowers it. This keeps kept ids from being handed
     * out again. For example, with the counter at 7, keeping id 12 sets it to 12, and the next
     * nextObjectId returns 13.
     */
    public void updateSheetId(int id) {
        // Example: counter 7 and id 12 stores 12. Counter 15 and id 12 leaves it at 15.
        if (getID() < id)
            this.sheet.getAuxSheet().modifyCellObject(78, 2, Integer.valueOf(id));
    }

    /**
     * Returns 0 when no counter is stored yet, and nextObjectId then hands out 1.
     */
    public int getID() {
        Object object = this.sheet.getAuxSheet().getCellObject(78, 2);
        return (object != null) ? ((Integer) object).intValue() : 0;
    }

    /**
     * Appends at the end of the layer list and returns the new index. For example, a count of 3
     * returns 3.
     */
    public int appendObjectId(int column) {
        if (this.objectIds == null || this.objectIds.length == 0) {
            this.objectIds = new int[1];
            this.objectIds[0] = column;
            this.objectCount = 1;
        } else {
            this.objectIds = growIntArray(this.objectIds, this.objectCount + 1);
            this.objectIds[this.objectCount] = column;
            this.objectCount++;
        }
        // The list is saved only when the book's FC flag is -1 or 25. Otherwise the new entry
        // stays in memory until a later save.
        int fcFlag = this.sheet.getBook().getFCFlag();
        if (fcFlag == -1 || fcFlag == 25) {
            saveObjectIds();
        }
        return this.objectCount - 1;
    }

    public Worksheet getSheet() {
        return this.sheet;
    }

    public SpreadsheetBook getBook() {
        return this.sheet.getBook();
    }

    /**
     * Finds the first entry equal to column and builds an exact-size array without it. For
     * example, [5,12,8,9] with column 8 gives [5,12,9] and returns 2. It returns -1 when the
     * column is absent.
     */
    public int removeIndex(int column) {
        for (int b1 = 0; b1 < this.objectCount; b1++) {
            if (this.objectIds[b1] == column) {
                int[] remaining = new int[this.objectCount - 1];
                System.arraycopy(this.objectIds, 0, remaining, 0, b1);
                System.arraycopy(this.objectIds, b1 + 1, remaining, b1, this.objectCount - b1 - 1);
                this.objectIds = remaining;
                this.objectCount--;
                // The save runs before the list is set to null, so removing the last object stores
                // an empty array.
                saveObjectIds();
                if (this.objectCount == 0)
                    this.objectIds = null;
                return b1;
            }
        }
        return -1;
    }

    /**
     * The copy is exactly objectCount long, and with no list it is an empty array, not null.
     */
    public int[] copyObjectIds() {
        int[] arrayOfInt = new int[this.objectCount];
        if (this.objectIds != null)
            System.arraycopy(this.objectIds, 0, arrayOfInt, 0, this.objectCount);
        return arrayOfInt;
    }

    @Override
    public emo.simpletext.model.undo.UndoEdit2 addObject(final ShapeObject object) {
        return this.addObjectWithEdit(object, true);
    }

    /**
     * Like moveObjectAt without the move. The object at the column gets fresh ids, is appended to
     * the layer list and is saved.
     */
    public emo.simpletext.model.undo.UndoEdit2 placeObject(final int column, final int rowOffset, final int columnOffset, final boolean resizeWithCells) {
        // rowOffset, columnOffset and resizeWithCells are not read here; callers that need the
        // anchors shifted call updateObjectBounds after.
        final ShapeObject objectAt = this.getObjectAt(column);
        if (objectAt != null) {
            this.initObject(objectAt, column);
            final int index = this.appendObjectId(column);
            objectAt.justSave(this.sheet.getParent().getMainSave(), this.sheet.getAuxSheet(), 49, column, false, 0);
            return new SSAutoShapeDoorsEdit(0, -1, this.sheet, index, column);
        }
        return null;
    }

    /**
     * With newIds set, every object gets a new id and the add is recorded as a kind 0 edit. Without newIds,
     * the ids are kept, loading from the aux sheet stops, the counter is raised past the kept id,
     * and null is returned.
     */
    public emo.simpletext.model.undo.UndoEdit2 addObjectWithEdit(final ShapeObject shape, final boolean newIds) {
        if (shape == null) {
            return null;
        }
        if (newIds) {
            // For a group, only the group and its direct members are renumbered; deeper levels
            // keep their ids.
            if (shape instanceof Group) {
                shape.setObjectID(this.nextObjectId());
                final ShapeObject[] objects = ((Group) shape).getObjects();
                for (int i = 0; i < objects.length; ++i) {
                    objects[i].setObjectID(this.nextObjectId());
                }
            } else {
                shape.setObjectID(this.nextObjectId());
            }
        } else {
            this.deferred = false;
        }
        shape.setApplicationType(0);
        final SpreadsheetBook book = this.sheet.getBook();
        final String bookName = book.getBookName();
        final int id = this.sheet.getID();
        final int activeViewID = book.getActiveViewID();
        if (shape.isGroup()) {
            final Group group = (Group) shape;
            // The members' parent ids are reset before the book ties below are set.
            group.resetSubObjectsParentID();
            final ShapeObject[] members = group.getObjects();
            for (int j = 0; j < members.length; ++j) {
                final BaseShape shapeByPointer = members[j].getShapeByPointer();
                shapeByPointer.setBookName(bookName);
                shapeByPointer.setSheetID(id);
                shapeByPointer.setSheetViewID(activeViewID);
                if (newIds) {
                    ShapeHandleUtil.refreshShape(members[j]);
                }
                // Each nested group between a member and this group gets the same ties, and is
                // refreshed when newIds is set.
                for (Group next = (Group) members[j].getGroup(); next != null && next != shape; next = (Group) next.getGroup()) {
                    final BaseShape shapeByPointer2 = next.getShapeByPointer();
                    shapeByPointer2.setBookName(bookName);
                    shapeByPointer2.setSheetID(id);
                    shapeByPointer2.setSheetViewID(activeViewID);
                    if (newIds) {
                        ShapeHandleUtil.refreshShape(next);
                    }
                }
            }
        }
        final BaseShape shapeByPointer3 = shape.getShapeByPointer();
        shapeByPointer3.setBookName(bookName);
        shapeByPointer3.setSheetID(id);
        shapeByPointer3.setSheetViewID(activeViewID);
        if (newIds) {
            book.getPasteManager().dispose();
            ShapeHandleUtil.refreshShape(shape);
        } else {
            // With kept ids, the counter is raised to the kept id, so the next nextObjectId does
            // not hand it out again.
            this.updateSheetId(shape.getObjectID());
        }
        // The object always gets a new aux-sheet slot and goes to the end of the layer list, so
        // objectCount - 1 below is its index.
        this.appendObjectId(this.storeObject(shape));
        SSAutoShapeDoorsEdit ssAutoShapeDoorsEdit = null;
        if (newIds) {
            ssAutoShapeDoorsEdit = new SSAutoShapeDoorsEdit(0, -1, this.sheet, this.objectCount - 1, shape.getColumnNumber());
        }

        // Adding a new type 7 object clears the copy state.
        if (newIds && shape.getObjectType() == 7) {
            CopyHelper2.clearCopyState();
        }
        return ssAutoShapeDoorsEdit;
    }

    /**
     * With no list, exactly extra slots are allocated. Otherwise the list grows to hold extra more
     * entries, doubled by growIntArray.
     */
    public void ensureCapacity(final int extra) {
        // Example: a count of 3 in an array of length 4, with extra 2, gives length 10 from
        // growIntArray's doubling.
        if (this.objectIds == null) {
            this.objectIds = new int[extra];
        } else {
            this.objectIds = this.growIntArray(this.objectIds, this.objectCount + extra);
        }
    }

    @Override
    public Object clone() {
        // The clone gets its own empty listener list, a trimmed copy of the list, and deep copies
        // of the util and comment object. It shares the same sheet. If anything fails, this same
        // instance is returned.
        try {
            final SSShapeObjectManager ssShapeObjectManager = (SSShapeObjectManager) super.clone();
            if (this.listeners != null) {
                ssShapeObjectManager.listeners = new EventListenerList();
            }
            if (this.objectIds != null) {
                final int[] array = new int[this.objectCount];
                for (int i = 0; i < this.objectCount; ++i) {
                    array[i] = this.objectIds[i];
                }
                ssShapeObjectManager.objectIds = array;
            }
            if (this.autoShapeUtil != null) {
                ssShapeObjectManager.autoShapeUtil = (SSAutoShapeUtil) SheetUtils.deepCopy(this.autoShapeUtil);
            }
            if (this.commentObject != null) {
                ssShapeObjectManager.commentObject = (ShapeObject) SheetUtils.deepCopy(this.commentObject);
            }
            return ssShapeObjectManager;
        } catch (Exception ex) {
            return this;
        }
    }

    /**
     * Trims the array to objectCount before storing. For example, length 10 with count 5 stores
     * length 5. Loaders depend on this, since they take the stored length as the count.
     */
    public void saveObjectIds() {
        if (this.objectIds == null) {
            return;
        }
        if (this.objectCount < this.objectIds.length) {
            final int[] trimmed = new int[this.objectCount];
            System.arraycopy(this.objectIds, 0, trimmed, 0, this.objectCount);
            this.objectIds = trimmed;
        }
        this.sheet.getAuxSheet().setDoorsUnit(201, 43, this.objectIds);
    }

    @Override
    public void dispose() {
        this.listeners = null;
        this.objectIds = null;
        this.sheet = null;
        this.autoShapeUtil = null;
        if (this.commentObject != null) {
            this.commentObject.dispose();
            this.commentObject = null;
        }
        ShapeChangeEvent.dispose();
    }

    @Override
    public emo.simpletext.model.undo.UndoEdit2 insertObject(final int layer, final ShapeObject shapeObject, final int insertType) {
        // Always a normal insert, never the undo or redo path of insertObjectAt.
        return this.insertObjectAt(layer, shapeObject, insertType, false);
    }

    /**
     * Starting from index, objects go into consecutive layer positions, and an index of -1 appends
     * each one. Without keepEdit, the edits are discarded and null is returned, but the inserts stay.
     */
    @Override
    public emo.simpletext.model.undo.UndoEdit2 insertObjects(final ShapeObject[] objects, int index, final int insertType, final boolean keepEdit) {
        // Example: index 2 with three objects inserts at 2, 3 and 4. Index -1 routes each object
        // through addObject, which gives new ids.
        final ECompoundEdit eCompoundEdit = new ECompoundEdit();
        for (int i = 0; i < objects.length; ++i) {
            if (index == -1) {
                eCompoundEdit.addEdit(this.addObject(objects[i]));
            } else {
                eCompoundEdit.addEdit(this.insertObjectAt(index, objects[i], insertType, false));
                ++index;
            }
        }
        eCompoundEdit.end();
        if (keepEdit) {
            return eCompoundEdit;
        }
        // die is called on the compound edit before null is returned, so nothing is left to undo.
        // The objects stay inserted.
        eCompoundEdit.die();
        return null;
    }

    @Override
    public ShapeObject[] getAllObjects(boolean autoShape) {
        return this.getObjectsList();
    }

    @Override
    public ShapeObject[] getAllObjectsForTabAction() {
        return this.getObjectsList();
    }

    public SSAutoShapeUtil getAutoShapeUtil() {
        return this.autoShapeUtil;
    }
}
