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
     * Aux-sheet column numbers of the objects, in layer order. Only the first objectCount entries
     * are used; after growIntArray doubles the array, the tail holds spare zeros.
     */
    private int[] objectIds;
    private int objectCount;
    /**
     * While true, loadObjectIds may still read the id list from the aux sheet. Starts true and is
     * cleared when an object is added without new ids.
     */
    private boolean deferred;
    private EventListenerList listeners;
    private boolean enabled;
    private SSAutoShapeUtil autoShapeUtil;
    private ShapeObject commentObject;

    /**
     * Bit 8 of flag leaves comments out. Returns null when the ids are not loaded, unless the book
     * is recovering, in which case they are loaded now. Null entries are left out of the result.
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
     * Ids are not read here. deferred lets loadObjectIds fetch them on first use.
     */
    public SSShapeObjectManager(Worksheet paramWorksheet) {
        this.sheet = paramWorksheet;
        this.objectIds = null;
        this.deferred = true;
        this.listeners = new EventListenerList();
        this.autoShapeUtil = new SSAutoShapeUtil(paramWorksheet);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * During recovery each object's column is reset to its stored index. Text objects are tied to
     * this book, sheet and view.
     */
    private void updateRecoveredObjects() {
        int sheetID = this.sheet.getID();
        SpreadsheetBook book = this.sheet.getBook();
        if (this.objectIds != null) {
            boolean isNotMS = !this.sheet.getBook().isMS();
            int i = -1;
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
                            // The list mode is asked once, from the first text object that needs
                            // it, and reused for the rest. The value -1 means not asked yet.
                            if (i == -1) {
                                int j2 = SolidLinkUtils.countLinkedRows(document, false);
                                i = j2;
                                if (j2 > 0) {
                                    int type = 5;
                                    document.getHandler(type);
                                }
                            }
                            if (i == 2) {
                                AutoShapeUtil.setAdjustEnabled(true);
                                app.editor.control.WordPageHelper tc = TextControl.getTextHelper();
                                tc.adjustListTextRangeForSS(textObjectEditor.getRange(), document);
                            }
                        }
                        // Text fields are refreshed only in books that are not MS books.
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

    /**
     * Also false once the sheet or its book is gone, even if ids remain.
     */
    /** false while the sheet's shape view must recompute its object scales (zoom, splits, comments). */
    private boolean scaleUpdated;

    public void setScaleUpdated(boolean updated) {
        this.scaleUpdated = updated;
    }


    public boolean hasObjects() {
        return (this.sheet != null && this.sheet.getBook() != null && this.objectIds != null && this.objectCount != 0);
    }

    public boolean hasCommentObject() {
        for (int i = 0; i < this.objectCount; i++) {
            ShapeObject shape = getObjectAt(this.objectIds[i]);
            if (shape != null && shape.getObjectType() == 10)
                return true;
        }
        return false;
    }

    /**
     * paramInt1..paramInt2 are the top and bottom rows and paramInt3..paramInt4 the left and right
     * columns. The object must lie wholly inside. The flip value says which anchor is the top-left
     * corner. -1 means start row and column. 0 means start row with end column. 1 means end row
     * with start column. 2 means end row and end column. Any other flip never matches.
     */
    private boolean isInRange(int paramInt1, int paramInt2, int paramInt3, int paramInt4, ShapeObject paramShapeObject) {
        int i = paramShapeObject.getStartColumn();
        int j = paramShapeObject.getStartRow();
        int k = paramShapeObject.getEndColumn();
        int m = paramShapeObject.getEndRow();
        int n = paramShapeObject.getFlip();
        if (n == -1 && i >= paramInt3 && j >= paramInt1 && k <= paramInt4 && m <= paramInt2)
            return true;
        if (n == 0 && k >= paramInt3 && j >= paramInt1 && i <= paramInt4 && m <= paramInt2)
            return true;
        if (n == 1 && i >= paramInt3 && m >= paramInt1 && k <= paramInt4 && j <= paramInt2)
            return true;
        if (n == 2 && k >= paramInt3 && m >= paramInt1 && i <= paramInt4 && j <= paramInt2)
            return true;
        return false;
    }

    /**
     * Comment objects (type 10) and objects with cell position 2 or more are left out. The
     * exceptions are paramBoolean, which readmits the cell-position ones, and selection: a
     * selected object inside the range is always included.
     */
    public Vector<ShapeObject> getObjectsInRange(int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean) {
        if (this.objectIds == null || this.objectCount <= 0)
            return new Vector();
        Vector vector = new Vector();
        for (int k = 0; k < this.objectCount; k++) {
            ShapeObject shapeObject = getObjectAt(this.objectIds[k]);
            if ((shapeObject != null && shapeObject.getObjectType() != 10 && isInRange(paramInt1, paramInt2, paramInt3, paramInt4, shapeObject) && (paramBoolean || shapeObject.getCellPosition() < 2)) || (shapeObject != null && shapeObject.isSelected() && isInRange(paramInt1, paramInt2, paramInt3, paramInt4, shapeObject)))
                vector.addElement(shapeObject);
        }
        return vector;
    }

    public void setCapacity(int paramInt) {
        this.objectIds = new int[paramInt];
    }

    /**
     * Always reads the id list and then runs the recovery updates. If the aux unit is missing, the
     * fields stay as they were.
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
     * Inserts at layer position paramInt1. A negative position or a null object returns null with
     * nothing changed. New object ids are given only to objects whose id is -1, so objects that
     * are being put back keep their ids.
     */
    public UndoEdit2 insertObjectAt(int paramInt1, ShapeObject paramShapeObject, int paramInt2, boolean paramBoolean) {
        if (paramInt1 < 0 || paramShapeObject == null)
            return null;
        if (paramShapeObject.getObjectID() == -1) {
            paramShapeObject.setObjectID(nextObjectId());
            if (paramShapeObject instanceof Group) {
                ShapeObject[] arrayOfShapeObject = ((Group) paramShapeObject).getObjects();
                for (int b1 = 0; b1 < arrayOfShapeObject.length; b1++) {
                    if (arrayOfShapeObject[b1].getObjectID() == -1)
                        arrayOfShapeObject[b1].setObjectID(nextObjectId());
                }
            }
        }
        SpreadsheetBook book = this.sheet.getBook();
        String str = book.getBookName();
        int i = this.sheet.getID();
        int j = book.getActiveViewID();
        BaseShape baseShape = paramShapeObject.getShapeByPointer();
        if (paramShapeObject.isGroup()) {
            ShapeObject[] arrayOfShapeObject = ((Group) paramShapeObject).getObjects();
            for (int b1 = 0; b1 < arrayOfShapeObject.length; b1++) {
                BaseShape baseShape1 = arrayOfShapeObject[b1].getShapeByPointer();
                baseShape1.setBookName(str);
                baseShape1.setSheetID(i);
                baseShape1.setSheetViewID(j);
                Group group;
                // Nested groups between a child and the inserted top group are stamped too. The
                // top group is stamped after the loop.
                if ((group = (Group) arrayOfShapeObject[b1].getGroup()) != null)
                    for (; group != null && group != paramShapeObject; group = (Group) group.getGroup()) {
                        BaseShape baseShape2 = group.getShapeByPointer();
                        baseShape2.setBookName(str);
                        baseShape2.setSheetID(i);
                        baseShape2.setSheetViewID(j);
                    }
            }
        }
        paramShapeObject.setApplicationType(0);
        baseShape.setBookName(str);
        baseShape.setSheetID(i);
        baseShape.setSheetViewID(j);
        ShapeHandleUtil.refreshShape(paramShapeObject);
        UndoEdit2 undoEdit2 = null;
        int k = paramShapeObject.getColumnNumber();
        // A group being re-inserted with paramInt2 == 1 is stored again only if its column no
        // longer holds it. The edit is then recorded as kind 2 rather than kind 0.
        if (paramInt2 == 1 && paramShapeObject.isGroup() && !paramBoolean) {
            if (this.sheet.getAuxSheet().getCellObject(49, paramShapeObject.getColumnNumber()) != paramShapeObject)
                k = storeObject(paramShapeObject);
            undoEdit2 = new SSAutoShapeDoorsEdit(2, -1, this.sheet, paramInt1, k);
        } else if (!paramBoolean && (k == -1 || paramShapeObject != this.sheet.getAuxSheet().getCellObject(49, k))) {
            k = storeObject(paramShapeObject);
            undoEdit2 = new SSAutoShapeDoorsEdit(0, -1, this.sheet, paramInt1, k);
        } else {
            undoEdit2 = new SSAutoShapeDoorsEdit(2, -1, this.sheet, paramInt1, k);
        }
        insertIndex(paramInt1, k);
        return undoEdit2;
    }

    /**
     * Gives the object new ids, moves it within the sheet and saves it. It is appended at the top
     * of the layer order and recorded as a kind 0 edit. Returns null when the column is empty.
     */
    public UndoEdit2 moveObjectAt(int paramInt, float paramFloat1, float paramFloat2) {
        UndoEdit2 undoEdit2;
        ShapeObject shapeObject = getObjectAt(paramInt);
        if (shapeObject != null) {
            byte b1 = 0;
            boolean bool = false;
            moveObjectInView(paramInt, paramFloat1, paramFloat2);
            shapeObject.justSave(this.sheet.getParent().getMainSave(), this.sheet.getAuxSheet(), 49, paramInt, bool, 0);
            int index = appendObjectId(paramInt);
            undoEdit2 = new SSAutoShapeDoorsEdit(b1, -1, this.sheet, index, paramInt);
        } else {
            undoEdit2 = null;
        }
        return undoEdit2;
    }

    /**
     * Mirrors all objects across the sheet width: the new x is the total width minus (x + width).
     * For example, a width of 1000, x 100 and w 200 give x 700. Objects other than types 0 and 2
     * are also flipped through RotateOrFlipSupport. Their undo edit is returned together with the
     * hide edit.
     */
    public UndoEdit2 flipObjectsHorizontally(EditorController paramEditorController) {
        ShapeObject[] currentObjects = getCurrentObjects();
        if (currentObjects != null) {
            int i = this.sheet.getTotalColumnWidth();
            SSAutoShapeUtil.ShapeHideEdit shapeHideEdit = new SSAutoShapeUtil.ShapeHideEdit(this.sheet);
            ShapeObject[] arrayOfShapeObject = new ShapeObject[this.objectCount];
            int b1 = 0;
            for (int b2 = 0; b2 < this.objectCount; b2++) {
                ShapeObject shapeObject = getObjectAt(this.objectIds[b2]);
                if (shapeObject.getObjectType() != 0 && shapeObject.getObjectType() != 2) {
                    shapeObject.setXY(i - (shapeObject.getX() + shapeObject.getWidth()), shapeObject.getY());
                    arrayOfShapeObject[b1++] = shapeObject;
                } else {
                    shapeObject.setXY(i - (shapeObject.getX() + shapeObject.getWidth()), shapeObject.getY());
                    ShapeHandleUtil.refreshShape(shapeObject);
                }
            }
            if (b1 > 0 && b1 <= this.objectCount) {
                ShapeObject[] arrayOfShapeObject1 = new ShapeObject[b1];
                System.arraycopy(arrayOfShapeObject, 0, arrayOfShapeObject1, 0, b1);
                ShapeObject[] arrayOfShapeObject2 = getSelectedObjects();
                ShapeUndoEditKit.StateUndoableEdit stateUndoableEdit = new ShapeUndoEditKit.StateUndoableEdit(paramEditorController, arrayOfShapeObject2, arrayOfShapeObject2);
                stateUndoableEdit.addEdit(shapeHideEdit);
                stateUndoableEdit.addEdit(RotateOrFlipSupport.flipHorizontalEdit(paramEditorController, arrayOfShapeObject1));
                stateUndoableEdit.end();
                return (UndoEdit2) stateUndoableEdit;
            }
            // When no object needed the extra flip, only the hide edit is returned.
            return shapeHideEdit;
        }
        return null;
    }

    /**
     * Puts column paramInt2 at layer position paramInt1 and shifts later entries up one. For
     * example, [5,8,9] with insertIndex(1,12) gives [5,12,8,9] and a count of 4. A position of -1
     * is ignored. With no list yet, the new list holds only this column and the position is not
     * used. The result is saved at once.
     */
    public void insertIndex(int paramInt1, int paramInt2) {
        if (paramInt1 == -1)
            return;
        if (this.objectIds != null && this.objectIds.length != 0) {
            this.objectIds = growIntArray(this.objectIds, this.objectCount + 1);
            for (int i = this.objectCount; i > paramInt1; i--)
                this.objectIds[i] = this.objectIds[i - 1];
            this.objectIds[paramInt1] = paramInt2;
        } else {
            this.objectIds = new int[1];
            this.objectIds[0] = paramInt2;
        }
        this.objectCount++;
        saveObjectIds();
    }

    /**
     * Fits a comment box inside the sheet area, measured at scale 1 over columns 0..16383 and rows
     * 0..65535. The 15-unit gap separates the box from its column, and 6 units are added to the
     * right and bottom edges when testing for overflow.
     */
    protected void layoutComment(ShapeObject paramShapeObject) {
        byte b1 = 15;
        byte b2 = 6;
        int i = SheetUtils.getViewColumnWidth(this.sheet, 0, 16383, 1.0F);
        int j = SheetUtils.getViewRowHeight(this.sheet, 0, 65535, 1.0F);
        int k = 0;
        if (this.sheet.getRightToLeftForTable()) {
            k = i - SheetLayoutUtil.getColumnRangeWidth(this.sheet, 0, paramShapeObject.getCommentColumn() - 1);
        } else {
            k = SheetLayoutUtil.getColumnRangeWidth(this.sheet, 0, paramShapeObject.getCommentColumn() - 1);
        }
        float f1 = this.sheet.getColumnWidth(paramShapeObject.getCommentColumn(), true);
        float f2 = paramShapeObject.getX();
        float f3 = paramShapeObject.getY();
        float f4 = paramShapeObject.getX2() + b2;
        float f5 = paramShapeObject.getY2() + b2;
        f3 = (f3 > 0.0F) ? f3 : 0.0F;
        // Moves the box up by the overflow. For example, a sheet height of 10000 with y2 + 6 =
        // 10056 lifts y by 56.
        if (f5 > j)
            f3 -= f5 - j;
        if (this.sheet.getRightToLeftForTable()) {
            // In right-to-left sheets only a negative x is corrected, by putting the box past the
            // column on the other side.
            if (f2 < 0.0F)
                f2 = k + f1 + b1;
        } else {
            f2 = (f2 > 0.0F) ? f2 : 0.0F;
            // When the right edge overflows, the box goes to the left of the comment's column, one
            // box width plus the 15 gap from that column.
            if (f4 > i)
                f2 = k - f1 - (f4 - f2) - b1;
        }
        // Both coordinates are finally clamped to 0, so a sheet too small for the box still pins
        // it at the origin.
        paramShapeObject.setXY((f2 > 0.0F) ? f2 : 0.0F, (f3 > 0.0F) ? f3 : 0.0F);
        ShapeHandleUtil.refreshShapeInSheet(paramShapeObject, this.sheet);
    }

    protected static boolean containsObject(ShapeObject[] paramArrayOfShapeObject, ShapeObject paramShapeObject) {
        for (int b1 = 0; b1 < paramArrayOfShapeObject.length; b1++) {
            if (paramShapeObject == paramArrayOfShapeObject[b1])
                return true;
        }
        return false;
    }

    /**
     * Returns false when the book hides auto shapes. Comments count only when the print mode is 2
     * and the comment is visible. A group counts when both the group and at least one member have
     * print mode 1.
     */
    public boolean hasPrintableObject() {
        byte b1 = 1;
        boolean bool = true;
        if (this.sheet.getBook().isAutoShapeHide())
            return false;
        if (this.objectIds != null) {
            byte b2 = this.sheet.getReportInfo().getCommentPrintMode();
            for (int b3 = 0; b3 < this.objectCount; b3++) {
                ShapeObject shapeObject = getObjectAt(this.objectIds[b3]);
                if (shapeObject.getObjectType() != 10 || (b2 == 2 && shapeObject.getCommentVisible() == b1)) {
                    if (shapeObject.getPrintMode() == b1)
                        if (!shapeObject.isGroup()) {
                            return bool;
                        } else {
                            ShapeObject[] arrayOfShapeObject = ((Group) shapeObject).getObjects();
                            if (arrayOfShapeObject != null) {
                                for (int b = 0; b < arrayOfShapeObject.length; b++) {
                                    if (arrayOfShapeObject[b].getPrintMode() == b1)
                                        return bool;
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

    public void setSheet(SpreadsheetBook paramSpreadsheetBook, Worksheet paramWorksheet) {
        this.sheet = paramWorksheet;
        this.autoShapeUtil.setBookAndSheet(paramSpreadsheetBook, paramWorksheet);
    }

    /**
     * Moves the object by (paramFloat1, paramFloat2) but clamps the delta so its bounds stay
     * between 0 and the sheet's total width and height. For example, with a width of 1000, x 900,
     * w 80 and a delta of 50, the delta becomes 20. initObject runs first, so the object gets
     * fresh ids and column paramInt.
     */
    public void moveObjectInView(int paramInt, float paramFloat1, float paramFloat2) {
        ShapeObject shapeObject = getObjectAt(paramInt);
        if (shapeObject != null) {
            initObject(shapeObject, paramInt);
            Rectangle2D n = shapeObject.getShowBounds(3);
            if (ShapeHelper.isChartShapeType(shapeObject.getShapeType(), false))
                n = shapeObject.getShapeByPointer().getRectBounds();
            float f1 = this.sheet.getTotalColumnWidth();
            float f2 = this.sheet.getTotalRowHeight();
            // In right-to-left sheets the shape is first shifted by W - 2x, which puts its left
            // edge at W - x. The bounds are then re-read for the clamp.
            if (this.sheet.getRightToLeftForTable()) {
                shapeObject.moveByValue(f1 - (float) (n.getX() * 2.0D), 0.0F, f1 - (float) (n.getX() * 2.0D), 0.0F, 0);
                ShapeHandleUtil.refreshShapeInSheet(shapeObject, this.sheet);
                n = shapeObject.getShapeByPointer().getRectBounds();
            }
            // On a chart sheet the limit is the chart's right and bottom edge instead of the whole
            // sheet.
            if (this.sheet.getSheetChartFlag()) {
                ChartObject chartObject = this.sheet.getBook().getIApplicationChart(this.sheet.getID());
                if (chartObject != null) {
                    VChart vChart = (VChart) chartObject.getIVChart();
                    f1 = vChart.getX() + vChart.getWidth();
                    f2 = vChart.getY() + vChart.getHeight();
                }
            }
            if (this.sheet.getRightToLeftForTable()) {
                if (n.getX() + paramFloat1 < 0.0D) {
                    paramFloat1 = -(float) n.getX();
                } else if (n.getX() + n.getWidth() - paramFloat1 > f1) {
                    paramFloat1 = f1 - (float) (n.getX() - n.getWidth());
                }
                if (n.getY() + paramFloat2 < 0.0D) {
                    paramFloat2 = -(float) n.getY();
                } else if (n.getY() + paramFloat2 + n.getHeight() > f2) {
                    paramFloat2 = f2 - (float) (n.getY() + n.getHeight());
                }
                // The horizontal delta is negated at the end, because the right-to-left view runs
                // from the right edge.
                paramFloat1 = -paramFloat1;
            } else {
                if (n.getX() + paramFloat1 < 0.0D) {
                    paramFloat1 = -(float) n.getX();
                } else if (n.getX() + paramFloat1 + n.getWidth() > f1) {
                    paramFloat1 = f1 - (float) (n.getX() + n.getWidth());
                }
                if (n.getY() + paramFloat2 < 0.0D) {
                    paramFloat2 = -(float) n.getY();
                } else if (n.getY() + paramFloat2 + n.getHeight() > f2) {
                    paramFloat2 = f2 - (float) (n.getY() + n.getHeight());
                }
            }
            shapeObject.moveByValue(paramFloat1, paramFloat2, paramFloat1, paramFloat2, 0);
            ShapeHandleUtil.refreshShapeInSheet(shapeObject, this.sheet);
        }
    }

    /**
     * Shifts the cell anchors by paramInt2 rows and paramInt3 columns and rebuilds the position
     * from them. An end row past 65535, or an end column past 16383, marks the object for a move
     * back inside the sheet. In right-to-left sheets the start column is tested instead of the end
     * column.
     */
    public void updateObjectBounds(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean) {
        ShapeObject shapeObject = getObjectAt(paramInt1);
        if (shapeObject != null) {
            int startRow = shapeObject.getStartRow() + paramInt2;
            int startColumn = shapeObject.getStartColumn() + paramInt3;
            int i = shapeObject.getEndRow() + paramInt2;
            int j = shapeObject.getEndColumn() + paramInt3;
            boolean bool = false;
            if (this.sheet.getRightToLeftForTable()) {
                if (startColumn > 16383 || i > 65535)
                    bool = true;
            } else if (j > 16383 || i > 65535) {
                bool = true;
            }
            shapeObject.setStartRow(startRow);
            shapeObject.setEndRow(i);
            shapeObject.setStartColumn(startColumn);
            shapeObject.setEndColumn(j);
            Point2D k1 = SheetLayoutUtil.getCellPoint(this.sheet, shapeObject.getStartRow(), shapeObject.getStartColumn(), shapeObject.getStartCellHorScale(), shapeObject.getStartCellVerScale());
            Point2D k2 = SheetLayoutUtil.getCellPoint(this.sheet, shapeObject.getEndRow(), shapeObject.getEndColumn(), shapeObject.getEndCellHorScale(), shapeObject.getEndCellVerScale());
            // For a quarter-turned shape the anchors describe the turned box, so each corner moves
            // by half the difference of width and height. For example, w 100 and h 40 move the
            // start point by (-30, +30) and the end point by (+30, -30).
            if (ShapeHelper.isDiagonalAngle(shapeObject.getViewRotateAngle())) {
                float f1 = shapeObject.getWidth();
                float f2 = shapeObject.getHeight();
                k1.setLocation(k1.getX() - f1 / 2.0F + f2 / 2.0F, k1.getY() - f2 / 2.0F + f1 / 2.0F);
                k2.setLocation(k2.getX() + f1 / 2.0F - f2 / 2.0F, k2.getY() + f2 / 2.0F - f1 / 2.0F);
            }
            // Line shapes store their end points crossed according to flip. The swaps rebuild the
            // real start and end from the anchor corners.
            if (ShapeAttributeUtils.isLineShape(shapeObject.getShapeType(), true)) {
                double d1 = k1.getX();
                double d2 = k1.getY();
                double d3 = k2.getX();
                double d4 = k2.getY();
                if (!shapeObject.isHorizontalFlip()) {
                    double d = d1;
                    d1 = d3;
                    d3 = d;
                }
                if (shapeObject.isVerticalFlip()) {
                    double d = d2;
                    d2 = d4;
                    d4 = d;
                }
                k1.setLocation(d3, d2);
                k2.setLocation(d1, d4);
            }
            // Unless paramBoolean is set and the object has cell position 1, the size is kept and
            // only the start anchor places the object.
            if (!paramBoolean || shapeObject.getCellPosition() == 1)
                k2.setLocation(k1.getX() + shapeObject.getWidth(), k1.getY() + shapeObject.getHeight());
            shapeObject.setSSRC(false);
            shapeObject.setStartEnd((float) k1.getX(), (float) k1.getY(), (float) k2.getX(), (float) k2.getY(), true);
            shapeObject.setSSRC(true);
            if (bool) {
                // the object left the sheet: move it back inside
                Rectangle2D n = shapeObject.getShowBounds(3);
                if (ShapeHelper.isChartShapeType(shapeObject.getShapeType(), false))
                    n = shapeObject.getShapeByPointer().getRectBounds();
                byte b1 = 0;
                int k = this.sheet.getTotalColumnWidth();
                int m = this.sheet.getTotalRowHeight();
                float f1 = 0.0F;
                float f2 = 0.0F;
                if (n.getY() + n.getHeight() > m) {
                    f2 = (float) m - (float) (n.getY() + n.getHeight());
                    b1 = 1;
                }
                if (this.sheet.getRightToLeftForTable() && n.getX() < 0.0D) {
                    f1 = -(float) n.getX();
                    b1 = 1;
                } else if (n.getX() + n.getWidth() > k) {
                    f1 = (float) k - (float) (n.getX() + n.getWidth());
                    b1 = 1;
                }
                if (b1 != 0) {
                    int index = 0;
                    shapeObject.moveByValue(f1, f2, f1, f2, index);
                }
            }
            // The paste manager is disposed after every anchor move.
            this.sheet.getBook().getPasteManager().dispose();
        }
    }

    /**
     * Type 18 objects become type 7 with all locks cleared. The object and its direct members, or
     * a canvas's direct children, get fresh ids and default names. The object is tied to column
     * paramInt and to this book and sheet.
     */
    private void initObject(ShapeObject paramShapeObject, int paramInt) {
        if (paramShapeObject.getObjectType() == 18) {
            paramShapeObject.setObjectType(7);
            paramShapeObject.setPositionLock(0);
            paramShapeObject.setSizeLock(0);
            paramShapeObject.setContentLock(0);
        }
        MainApp.getInstance().getActiveMediator().getView();
        paramShapeObject.setObjectID(nextObjectId());
        ShapeObject[] arrayOfShapeObject = null;
        if (paramShapeObject.getObjectType() == 21) {
            arrayOfShapeObject = ((CanvasObject) paramShapeObject).getDirectChild();
        } else if (paramShapeObject.isGroup()) {
            arrayOfShapeObject = ((Group) paramShapeObject).getObjects();
        }
        if (arrayOfShapeObject != null)
            for (int b1 = 0; b1 < arrayOfShapeObject.length; b1++) {
                if (arrayOfShapeObject[b1] != null) {
                    arrayOfShapeObject[b1].setIsDefaultName(true);
                    if (arrayOfShapeObject[b1].getObjectType() == 18) {
                        arrayOfShapeObject[b1].setObjectType(7);
                        arrayOfShapeObject[b1].setPositionLock(0);
                        arrayOfShapeObject[b1].setSizeLock(0);
                        arrayOfShapeObject[b1].setContentLock(0);
                    }
                    arrayOfShapeObject[b1].setObjectID(nextObjectId());
                }
            }
        paramShapeObject.setColumnNumber(paramInt);
        paramShapeObject.setApplicationType(0);
        BaseShape baseShape = paramShapeObject.getShapeByPointer();
        baseShape.setBookName(this.sheet.getBook().getBookName());
        baseShape.setSheetID(this.sheet.getID());
        baseShape.setSheetViewID(this.sheet.getBook().getActiveViewID());
    }

    /**
     * The slot is emptied, but the object keeps its column number.
     */
    private void removeCellObject(ShapeObject paramShapeObject) {
        this.sheet.getAuxSheet().modifyCellObject(49, paramShapeObject.getColumnNumber(), null);
    }

    /**
     * Stores the object in a new aux-sheet slot and writes that column back into the object.
     */
    private int storeObject(ShapeObject paramShapeObject) {
        int i = this.sheet.getAuxSheet().setCellObject(49, paramShapeObject);
        paramShapeObject.setColumnNumber(i);
        return i;
    }

    /**
     * Copies the text of comment paramInt1 into the comment object of cell (paramInt2, paramInt3).
     * It then registers and re-anchors that object at the new cell and returns the object's
     * column. When the source has no text editor, paramInt1 is returned unchanged.
     */
    protected int pasteCommentCell(int paramInt1, int paramInt2, int paramInt3) {
        ShapeObject shapeObject1 = this.sheet.getComment(paramInt1);
        if (shapeObject1 != null) {
            ShapeEditor shapeEditor1 = shapeObject1.getDataByPointer();
            if (shapeEditor1 != null && shapeEditor1 instanceof TextObjectEditor) {
                ClipItem clipItem = new ClipItem();
                TextObjectEditor textObjectEditor1 = (TextObjectEditor) shapeEditor1;
                ComposeElement composeElement1 = textObjectEditor1.getRange();
                Document2 document1 = textObjectEditor1.getEWord().getDocument();
                ContentHolder document2 = document1.copy(clipItem.getDataBinder(), composeElement1);
                AttrUtil.copyCellAttrs(this.sheet, paramInt2, paramInt3, this.sheet, paramInt2, paramInt3, 1342177280);
                int i = ExtendCellUtil.getCellExtAttrIndexAt(this.sheet, paramInt2, paramInt3);
                ShapeObject shapeObject2 = getObjectAt(i);
                ShapeEditor shapeEditor2 = shapeObject2.getDataByPointer();
                TextObjectEditor textObjectEditor2 = (TextObjectEditor) shapeEditor2;
                CopyHelper.executeCollect(textObjectEditor2, (ContentHolder) document2, shapeObject2, false, MainApp.getInstance().getActiveTable());
                int j = shapeObject1.getCommentRow();
                int k = shapeObject1.getCommentColumn();
                // The anchor shift is the distance between the old comment cell and the new one.
                // For example, moving from row 3, column 2 to row 10, column 5 shifts by 7 rows
                // and 3 columns.
                int m = paramInt2 - j;
                int n = paramInt3 - k;
                placeObject(i, m, n, false);
                updateObjectBounds(i, m, n, false);
                shapeObject2.setCommentRow(paramInt2);
                shapeObject2.setCommentColumn(paramInt3);
                shapeObject2.getShapeByPointer().setBookName(getBook().getBookName());
                shapeObject2.getShapeByPointer().setSheetID(this.sheet.getID());
                shapeObject2.getShapeByPointer().setSheetViewID(getBook().getActiveViewID());
                layoutCommentAt(this.sheet, paramInt2, paramInt3, shapeObject2);
                return i;
            }
        }
        return paramInt1;
    }

    /**
     * Updates every member and every nested group up to the top group. Groups already done are
     * kept in arrayOfShapeObject2, so a nested group shared by several members is updated once.
     * The top group is seeded there and left to the caller.
     */
    private void updateGroupChildren(Group paramGroup, boolean paramBoolean, SpreadsheetBook paramSpreadsheetBook, Worksheet paramWorksheet, int paramInt) {
        ShapeObject[] arrayOfShapeObject1 = paramGroup.getObjects();
        ShapeObject[] arrayOfShapeObject2 = new ShapeObject[1];
        arrayOfShapeObject2[0] = paramGroup;
        for (int b1 = 0; b1 < arrayOfShapeObject1.length; b1++) {
            updateShapeBook(arrayOfShapeObject1[b1], paramBoolean, paramSpreadsheetBook, paramWorksheet, paramInt);
            Group group = (Group) arrayOfShapeObject1[b1].getGroup();
            while (group != null && group != paramGroup && !containsObject(arrayOfShapeObject2, group)) {
                int i = arrayOfShapeObject2.length;
                arrayOfShapeObject2 = growObjectArray(arrayOfShapeObject2, i + 1);
                arrayOfShapeObject2[i] = group;
                updateShapeBook(group, paramBoolean, paramSpreadsheetBook, paramWorksheet, paramInt);
                group = (Group) group.getGroup();
            }
        }
    }

    /**
     * The book name is always set. Sheet and view ids are set only when paramBoolean is true.
     */
    private void updateShapeBook(ShapeObject paramShapeObject, boolean paramBoolean, SpreadsheetBook paramSpreadsheetBook, Worksheet paramWorksheet, int paramInt) {
        if (paramShapeObject != null) {
            paramShapeObject.setShowBoundsChanged(true);
            BaseShape baseShape = paramShapeObject.getShapeByPointer();
            if (baseShape != null) {
                baseShape.setBookName(paramSpreadsheetBook.getBookName());
                if (paramBoolean) {
                    baseShape.setSheetID(paramWorksheet.getID());
                    baseShape.setSheetViewID(paramInt);
                }
            }
        }
    }

    /**
     * Each call copies the array to add one entry, so a sheet with n comments costs n copies.
     */
    private int[][] appendCommentEntry(int[][] paramArrayOfint, ShapeObject paramShapeObject, int paramInt1, int paramInt2) {
        if (paramArrayOfint == null)
            return new int[][]{{paramShapeObject.getColumnNumber(), paramInt1, paramInt2}};
        int[][] arrayOfInt = new int[paramArrayOfint.length + 1][];
        System.arraycopy(paramArrayOfint, 0, arrayOfInt, 0, paramArrayOfint.length);
        arrayOfInt[paramArrayOfint.length] = new int[]{paramShapeObject.getColumnNumber(), paramInt1, paramInt2};
        return arrayOfInt;
    }

    @Override
    public boolean isConstrainGrid() {
        return false;
    }

    /**
     * Each object is saved at its own column. Event type 2 passes true to justSave, and event type
     * 1 also saves the enclosing canvas.
     */
    public void saveChangedObjects(ShapeChangeEvent paramShapeChangeEvent) {
        if (this.objectIds == null)
            return;
        ShapeObject[] arrayOfShapeObject = paramShapeChangeEvent.getSourceObjects();
        if (arrayOfShapeObject == null)
            return;
        RealTimeSaver realTimeSaver = this.sheet.getBook().getMainSave();
        DoorsSheet doorsSheet = this.sheet.getAuxSheet();
        for (int b1 = 0; b1 < arrayOfShapeObject.length; b1++) {
            if (arrayOfShapeObject[b1] != null) {
                arrayOfShapeObject[b1].justSave(realTimeSaver, doorsSheet, 49, arrayOfShapeObject[b1].getColumnNumber(), (paramShapeChangeEvent.getEventType() == 2), 0);
                if (paramShapeChangeEvent.getEventType() == 1 && CanvasUtil.getCanvasOf(arrayOfShapeObject[b1]) != null)
                    CanvasUtil.getCanvasOf(arrayOfShapeObject[b1]).justSave(realTimeSaver, doorsSheet, 49, CanvasUtil.getCanvasOf(arrayOfShapeObject[b1]).getColumnNumber(), false, 0);
            }
        }
    }

    /**
     * Grows only when the array is shorter than paramInt, and then to twice paramInt. For example,
     * length 4 with 5 needed gives length 10, so a run of appends does not reallocate each time. A
     * negative size or a large enough array comes back unchanged.
     */
    private int[] growIntArray(int[] paramArrayOfint, int paramInt) {
        if (paramInt < 0)
            return paramArrayOfint;
        if (paramArrayOfint.length < paramInt) {
            int[] arrayOfInt = new int[paramInt * 2];
            System.arraycopy(paramArrayOfint, 0, arrayOfInt, 0, paramArrayOfint.length);
            return arrayOfInt;
        }
        return paramArrayOfint;
    }

    /**
     * Unlike growIntArray, this allocates exactly paramInt slots, because callers fill the new
     * last slot at once.
     */
    protected static ShapeObject[] growObjectArray(ShapeObject[] paramArrayOfShapeObject, int paramInt) {
        if (paramInt < 0)
            return paramArrayOfShapeObject;
        if (paramArrayOfShapeObject.length < paramInt) {
            ShapeObject[] arrayOfShapeObject = new ShapeObject[paramInt];
            System.arraycopy(paramArrayOfShapeObject, 0, arrayOfShapeObject, 0, paramArrayOfShapeObject.length);
            return arrayOfShapeObject;
        }
        return paramArrayOfShapeObject;
    }

    /**
     * The id counter lives in aux cell (78,2). A missing counter yields 1, and each call stores
     * and returns the previous value plus one. It is synchronized so two threads on one manager
     * cannot get the same id.
     */
    public synchronized int nextObjectId() {
        DoorsSheet doorsSheet = this.sheet.getAuxSheet();
        Object object = doorsSheet.getCellObject(78, 2);
        int i = 1;
        if (object != null)
            i = 1 + ((Integer) object).intValue();
        doorsSheet.modifyCellObject(78, 2, Integer.valueOf(i));
        return i;
    }

    public void clearAll() {
        this.objectIds = null;
        this.objectCount = 0;
    }

    /**
     * Places a comment beside its cell, or beside the whole merged area, before layoutComment fits
     * it to the sheet. x is the right edge of the cell's column plus 15, mirrored in right-to-left
     * sheets. y is the top of the row minus 10. For example, columns 0..2 with a width of 300 and
     * rows above with a height of 100 give x 315 and y 90. Negative values become 0.
     */
    public void layoutCommentAt(Worksheet paramWorksheet, int paramInt1, int paramInt2, ShapeObject paramShapeObject) {
        int b1 = 0;
        int j = 0;
        BasicRange basicRange = paramWorksheet.getMergeCell(paramInt1, paramInt2);
        if (basicRange != null) {
            j = SheetUtils.sumColumnWidths(paramWorksheet, 0, basicRange.getEndColumn());
            b1 = SheetUtils.sumRowHeights(paramWorksheet, 0, basicRange.getStartRow() - 1);
        } else {
            j = SheetUtils.sumColumnWidths(paramWorksheet, 0, paramInt2);
            b1 = SheetUtils.sumRowHeights(paramWorksheet, 0, paramInt1 - 1);
        }
        int i = 0;
        if (paramWorksheet.getRightToLeftForTable()) {
            i = (int) (paramWorksheet.getTotalColumnWidth() - j - 15 - paramShapeObject.getWidth());
        } else {
            i = j + 15;
        }
        b1 = (b1 - 10 >= 0) ? (b1 - 10) : 0;
        i = (i >= 0) ? i : 0;
        paramShapeObject.setBounds(i, b1, paramShapeObject.getWidth(), paramShapeObject.getHeight());
        layoutComment(paramShapeObject);
    }

    /**
     * Returns null rather than an empty array when nothing is selected.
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
                ShapeObject[] arrayOfShapeObject = new ShapeObject[vector.size() + i];
                arrayOfShapeObject = (ShapeObject[]) vector.toArray(arrayOfShapeObject);
                return arrayOfShapeObject;
            }
        }
        return null;
    }

    @Override
    public ShapeObject[] getCurrentObjects() {
        return getFilteredObjects(0);
    }

    /**
     * The ids are loaded on first use. A negative id, or one that is not present, gives null.
     */
    public ShapeObject findObjectById(int paramInt) {
        if (paramInt < 0)
            return null;
        if (this.objectIds == null)
            this.objectIds = loadObjectIds();
        if (this.objectIds != null)
            for (int b1 = 0; b1 < this.objectCount; b1++) {
                ShapeObject shapeObject = getObjectAt(this.objectIds[b1]);
                if (shapeObject != null && shapeObject.getObjectID() == paramInt)
                    return shapeObject;
            }
        return null;
    }

    /**
     * Returns null for an empty slot, and after dispose has cleared the sheet.
     */
    public ShapeObject getObjectAt(int paramInt) {
        if (this.sheet != null) {
            Object object = this.sheet.getAuxSheet().getCellObject(49, paramInt);
            if (object != null)
                return (ShapeObject) object;
        }
        return null;
    }

    public ShapeObject[] getObjectsList() {
        return getObjects(0);
    }

    public ShapeObject[] getObjects(int paramInt) {
        return getFilteredObjects(paramInt);
    }

    /**
     * Reads the stored list only while deferred is set and never runs the recovery updates.
     * Returns whatever list is held afterwards, which may be null.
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

    public int[][] getCommentCellMap() {
        return collectCommentCells(0, 0, this.sheet.getMaxDataRow(), this.sheet.getMaxDataColumn());
    }

    public int getObjectColumn(ShapeObject paramShapeObject) {
        return paramShapeObject.getColumnNumber();
    }

    /**
     * Rows and columns are clipped to the sheet's data and to each row's used size. Each entry is
     * {column, row, col}, and the result is null when no comment is found.
     */
    public int[][] collectCommentCells(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        int[][] arrayOfInt = null;
        int i = this.sheet.getMaxDataRow();
        if (i <= paramInt3)
            paramInt3 = i;
        int j = paramInt1;
        while (j <= paramInt3) {
            int k = this.sheet.getRowDataSize(j) - 1;
            if (k > paramInt4)
                k = paramInt4;
            for (int m = paramInt2; m <= k; m++) {
                CellModel cellModel = this.sheet.getCell(j, m);
                if (cellModel instanceof ExtendedCell) {
                    int n = cellModel.getExtAttrValue(32709);
                    // The first attribute is tried first. The second is used only when the first
                    // is not a valid index.
                    if (!AttrUtil.isSet(n))
                        n = cellModel.getExtAttrValue(32716);
                    if (AttrUtil.isSet(n)) {
                        ShapeObject shapeObject = this.sheet.getComment(n);
                        if (shapeObject != null)
                            arrayOfInt = appendCommentEntry(arrayOfInt, shapeObject, j, m);
                    }
                }
            }
            j++;
        }
        return arrayOfInt;
    }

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
     * Returns the most recently added listener that is a GraphicsEditView, or null.
     */
    public GraphicsEditView getGraphicsListener() {
        Object[] arrayOfObject = this.listeners.getListenerList();
        for (int i = arrayOfObject.length - 2; i >= 0; i -= 2) {
            if (arrayOfObject[i] == StateChangeListener.class && (StateChangeListener) arrayOfObject[i + 1] instanceof GraphicsEditView)
                return (GraphicsEditView) (StateChangeListener) arrayOfObject[i + 1];
        }
        return null;
    }

    /**
     * Returns {last row, last column} reached by a visible object, or {-1, -1} when there is none.
     * This value is read at 1002.
     */
    public int[] computeExtent() {
        int[] arrayOfInt = {-1, -1};
        if (this.objectIds == null)
            return arrayOfInt;
        byte b1 = 0;
        DoorsSheet doorsSheet1 = this.sheet.getBook().getParent().getDoorsSheet(600006);
        if (doorsSheet1 != null) {
            Object object = this.sheet.getAuxSheet().getDoorsUnit(201, 42);
            if (object instanceof Integer) {
                int i = ((Integer) object).intValue();
                if (i > 0) {
                    Object object1 = doorsSheet1.getDoorsUnit(i, DoorsUnitUtil.COMMENT_MODE);
                    if (object1 instanceof Byte)
                        b1 = ((Byte) object1).byteValue();
                }
            }
        }
        for (int b2 = 0; b2 < this.objectCount; b2++) {
            ShapeObject shapeObject = getObjectAt(this.objectIds[b2]);
            if (shapeObject != null) {
                // Comments count only when they are visible and the sheet's comment mode, read
                // through aux unit (201,42), is 2.
                if (shapeObject.getObjectType() == 10 && (shapeObject.getCommentVisible() == 0 || b1 != 2))
                    continue;
                // Hidden objects are skipped. So are objects lying wholly at or above the top
                // edge, or at or left of the left edge.
                if (shapeObject.getHide() <= 0 && (!(shapeObject.getY() <= 0.0F) || !(shapeObject.getY2() <= 0.0F)) && (!(shapeObject.getX() <= 0.0F) || !(shapeObject.getX2() <= 0.0F))) {
                    int i = -1;
                    int j = -1;
                    // Groups, rotated shapes, comments, special paths, connectors, shadowed shapes
                    // and objects with cell position 1 can reach past their anchors. Their extent
                    // comes from the drawn bounds, but only while a mediator is active. Otherwise
                    // the larger anchor row and column are used.
                    if (MainApp.getInstance().getActiveMediator() != null && (shapeObject.getCellPosition() == 1 || shapeObject.isGroup() || shapeObject.getTotalAngle() != 0.0D || shapeObject.getObjectType() == 10 || PathUtil.isSpecialPath(shapeObject) || shapeObject.getShapeByPointer() instanceof Connector || CharAttrHelper.isShadowEnabled(shapeObject.getShareAttLib(), shapeObject.getShadowAttRow(), shapeObject.getShadowAttLib()))) {
                        Rectangle2D n = shapeObject.getShowBounds(1);
                        Rectangle rectangle = ShapeHelper.transformShape(n, 1.0D, 1.0D, new Point2D.Float(0.0F, 0.0F)).getBounds();
                        float[] arrayOfFloat = SheetUtils.getVisibleCellRange(this.sheet, rectangle.x + rectangle.width, rectangle.y + rectangle.height, 0.0F, rectangle.width, rectangle.height, false);
                        i = (int) arrayOfFloat[0];
                        j = (int) arrayOfFloat[1];
                    } else {
                        i = Math.max(shapeObject.getEndRow(), shapeObject.getStartRow());
                        j = Math.max(shapeObject.getEndColumn(), shapeObject.getStartColumn());
                    }
                    arrayOfInt[0] = (i > arrayOfInt[0]) ? i : arrayOfInt[0];
                    arrayOfInt[1] = (j > arrayOfInt[1]) ? j : arrayOfInt[1];
                }
            }
        }
        return arrayOfInt;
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

    /**
     * Returns the layer position. An object that is not listed gets 1.
     */
    @Override
    public int getLayer(ShapeObject paramShapeObject) {
        if (this.objectIds != null)
            for (int b1 = 0; b1 < this.objectCount; b1++) {
                if (getObjectAt(this.objectIds[b1]).equals(paramShapeObject))
                    return b1;
            }
        return 1;
    }

    @Override
    public void setObjectID(ShapeObject paramShapeObject) {
        paramShapeObject.setObjectID(nextObjectId());
    }

    /**
     * Arguments are packed as follows. Code 5 takes int[]{top, bottom, left, right, flag}, and a
     * flag of 0 means true. Codes 13 and 15 take float[]{column, dx, dy}, and the column is
     * truncated to int. Code 17 takes int[]{column, rows, cols, flag}. Code 9 takes
     * Object[]{shape, Boolean}. Unknown codes and codes with no result return null.
     */
    @Override
    public Object call(int paramInt, Object paramObject) {
        switch (paramInt) {
            case 0:
                return getSheet();
            case 1:
                return getObjectsList();
            case 2:
                saveObjectIds();
                break;
            case 3:
                return getObjectAt((Integer) paramObject);
            case 4:
                return getBook();
            case 5: {
                int[] values = (int[]) paramObject;
                return getObjectsInRange(values[0], values[1], values[2], values[3], (values[4] == 0));
            }
            case 6:
                return getObjects(((Integer) paramObject).intValue());
            case 7:
                clearAll();
                break;
            case 8:
                return getSelectedObjects();
            case 9: {
                Object[] values = (Object[]) paramObject;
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
                float[] values = (float[]) paramObject;
                moveObjectInView((int) values[0], values[1], values[2]);
                break;
            }
            case 14:
                return ColorUtil.valueOf(nextObjectId());
            case 15: {
                float[] values = (float[]) paramObject;
                return moveObjectAt((int) values[0], values[1], values[2]);
            }
            case 16:
                layoutComment((ShapeObject) paramObject);
                break;
            case 17: {
                int[] values = (int[]) paramObject;
                return placeObject(values[0], values[1], values[2], (values[3] == 0));
            }
            case 18:
                return removeIndex(((Integer) paramObject).intValue());
            case 19:
                setCapacity(((Integer) paramObject).intValue());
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
     * Mirrors every object the same way, with no undo edit.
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
     * Nothing is done when paramBoolean asks for sheet ids but no worksheet is given. The current
     * comment object is updated too, because it may not be in the list.
     */
    public void updateObjectBook(SpreadsheetBook paramSpreadsheetBook, boolean paramBoolean, Worksheet paramWorksheet, int paramInt) {
        if (this.objectIds == null || paramSpreadsheetBook == null || (paramBoolean && paramWorksheet == null))
            return;
        for (int b1 = 0; b1 < this.objectCount; b1++) {
            ShapeObject shapeObject = getObjectAt(this.objectIds[b1]);
            if (shapeObject != null) {
                updateShapeBook(shapeObject, paramBoolean, paramSpreadsheetBook, paramWorksheet, paramInt);
                if (shapeObject.isGroup())
                    updateGroupChildren((Group) shapeObject, paramBoolean, paramSpreadsheetBook, paramWorksheet, paramInt);
            }
        }
        // The comment object may not be in objectIds, so it is updated separately.
        if (this.commentObject != null) {
            BaseShape baseShape = this.commentObject.getShapeByPointer();
            if (baseShape != null) {
                baseShape.setBookName(paramSpreadsheetBook.getBookName());
                if (paramBoolean) {
                    baseShape.setSheetID(paramWorksheet.getID());
                    baseShape.setSheetViewID(paramInt);
                }
            }
        }
    }

    /**
     * When paramBoolean is true the mediator is registered on each observing editor; otherwise
     * each one is flushed.
     */
    public void applyToDataObjects(GraphicsMediator paramGraphicsMediator, boolean paramBoolean) {
        if (this.objectCount > 0) {
            int i = 0;
            int j = 0;
            while (j < this.objectCount) {
                ShapeObject shapeObject = getObjectAt(this.objectIds[i++]);
                if (shapeObject != null) {
                    ShapeEditor shapeEditor = shapeObject.getDataByPointer();
                    if (shapeEditor != null && shapeEditor instanceof EditorObserver) {
                        EditorObserver editorObserver = (EditorObserver) shapeEditor;
                        if (paramBoolean) {
                            editorObserver.registerListener(paramGraphicsMediator);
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
     * For each cell carrying a comment attribute, the comment is pasted into place. Its old index
     * is then dropped from the layer list, but only after the whole scan.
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
        if (arrayOfInt != null)
            for (int b = 0; b < arrayOfInt.length; b++)
                removeIndex(arrayOfInt[b]);
    }

    public void setCurrentCommentObject(ShapeObject paramShapeObject) {
        setCommentObject(paramShapeObject, true);
    }

    /**
     * Replaces the current comment object. The old one is cleared only when it has no aux-sheet
     * column (-1) and is being replaced or dropped. Auto-recover is switched off while it is
     * cleared.
     */
    public void setCommentObject(ShapeObject paramShapeObject, boolean paramBoolean) {
        ShapeObject shapeObject = this.commentObject;
        boolean clearOld;
        if (paramShapeObject == null) {
            if (shapeObject == null)
                return;
            clearOld = shapeObject.getColumnNumber() == -1;
        } else {
            clearOld = paramShapeObject != shapeObject && shapeObject != null && shapeObject.getColumnNumber() == -1;
        }
        // a replaced comment object that has no column of its own is cleared first
        if (clearOld) {
            boolean bool = this.sheet.getBook().getMainSave().isReadOnlyAllowed();
            this.sheet.getBook().getMainSave().setAutoRecover(false);
            this.commentObject.clear(this.commentObject.getCellObjectSheet(), 49, -1);
            this.sheet.getBook().getMainSave().setAutoRecover(bool);
        }
        this.commentObject = paramShapeObject;
        // Only with paramBoolean are sheet listeners and the status bar told about the change.
        if (paramBoolean) {
            this.sheet.fireEvents(4194304L);
            if (this.commentObject != null)
                MainApp.getInstance().getMainControl().getSsMainControl().setStatusBarComment(this.commentObject.getCommentRow(), this.commentObject.getCommentColumn());
        }
    }

    public ShapeObject getCommentObject() {
        return this.commentObject;
    }

    public void setDeferred(boolean paramBoolean) {
        updateDeferred(paramBoolean, false);
    }

    /**
     * The deferred flag changes only when paramBoolean2 forces it, or when it is set to true
     * before any ids are loaded.
     */
    public void updateDeferred(boolean paramBoolean1, boolean paramBoolean2) {
        if ((paramBoolean1 && this.objectIds == null) || paramBoolean2) {
            this.deferred = paramBoolean1;
        }
    }

    /**
     * A listener already registered, compared with equals, is not added twice.
     */
    @Override
    public void addStateChangeListener(StateChangeListener paramStateChangeListener) {
        int i = this.listeners.getListenerCount();
        for (int b1 = 0; b1 < i; b1++) {
            if (paramStateChangeListener.equals(this.listeners.getListeners(StateChangeListener.class)[b1]))
                return;
        }
        this.listeners.add(StateChangeListener.class, paramStateChangeListener);
    }

    @Override
    public void removeStateChangeListener(StateChangeListener paramStateChangeListener) {
        this.listeners.remove(StateChangeListener.class, paramStateChangeListener);
    }

    /**
     * EventListenerList stores (class, listener) pairs, so the loop steps by 2 and visits the most
     * recently added listener first.
     */
    public void notifyStateChanged(ShapeChangeEvent paramShapeChangeEvent) {
        Object[] arrayOfObject = this.listeners.getListenerList();
        for (int i = arrayOfObject.length - 2; i >= 0; i -= 2) {
            if (arrayOfObject[i] == StateChangeListener.class)
                ((StateChangeListener) arrayOfObject[i + 1]).stateChanged(paramShapeChangeEvent);
        }
        this.sheet.fireEvents(1073741824L);
    }

    /**
     * Listeners hear the event before it is saved. Events of type 10000, 101 and 102 are not
     * saved.
     */
    @Override
    public void fireStateChangeEvent(Object paramObject) {
        if (!(paramObject instanceof ShapeChangeEvent)) {
            return;
        }
        ShapeChangeEvent shapeChangeEvent = (ShapeChangeEvent) paramObject;
        notifyStateChanged(shapeChangeEvent);
        int i = shapeChangeEvent.getEventType();
        if (i != 10000 && i != 101 && i != 102)
            saveChangedObjects(shapeChangeEvent);
        // putEvent is the last step, after the listeners and the save are done with the event.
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
    public void fireUndoableEditUpdate(UndoEdit2 paramUndoEdit2, String paramString) {
        UndoHelper.recordChartEdit(paramUndoEdit2, paramString, this.sheet.getBook().getBookName(), this.sheet.getBook().getSelectID(), true, true);
        this.sheet.getBook().mustSave();
    }

    /**
     * Takes the object out of the layer order. paramInt 0 also records a removal in the object
     * registry. paramInt 2 keeps its aux-sheet slot. Returns null when the object was not in the
     * list, but the slot is still cleared unless paramInt is 2.
     */
    @Override
    public UndoEdit2 removeObject(ShapeObject paramShapeObject, int paramInt) {
        ECompoundEdit eCompoundEdit;
        UndoEdit2 undoEdit2;
        if (paramShapeObject == null)
            return null;
        int i = paramShapeObject.getColumnNumber();
        i = removeIndex(i);
        // Comment objects removed with a nonzero paramInt lose their object id.
        if (paramInt != 0 &&
                paramShapeObject.getObjectType() == 10)
            paramShapeObject.resetObjectID();
        ECompoundEdit eCompoundEdit1 = new ECompoundEdit();
        if (i != -1) {
            // If a removed text object holds an embedded object of type 5 or 6,
            // EmbeddedObjectNotice is notified once.
            if (paramShapeObject.getObjectType() == 7 &&
                    paramShapeObject.getDataByPointer() instanceof TextObjectEditor) {
                TextObjectEditor textObjectEditor = (TextObjectEditor) paramShapeObject.getDataByPointer();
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
            // The edit records both the former layer position and the column, so an undo can put
            // the object back in the same place.
            eCompoundEdit1.addEdit(new SSAutoShapeDoorsEdit(1, paramInt, this.sheet, i, paramShapeObject.getColumnNumber()));
            if (paramInt == 0)
                eCompoundEdit1.addEdit(this.sheet.getBook().getParent().getLinkInfo().deleteLinkedObject(this.sheet.getAuxSheet(), paramShapeObject));
            eCompoundEdit1.end();
            eCompoundEdit = eCompoundEdit1;
        } else {
            eCompoundEdit = null;
        }
        if (paramInt != 2)
            removeCellObject(paramShapeObject);
        undoEdit2 = eCompoundEdit;
        return undoEdit2;
    }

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
    public UndoEdit2 removeObjects(ShapeObject[] paramArrayOfShapeObject, int paramInt) {
        ECompoundEdit eCompoundEdit = new ECompoundEdit();
        for (int b1 = 0; b1 < paramArrayOfShapeObject.length; b1++)
            eCompoundEdit.addEdit(removeObject(paramArrayOfShapeObject[b1], paramInt));
        eCompoundEdit.end();
        return (UndoEdit2) eCompoundEdit;
    }

    /**
     * Raises the id counter to paramInt and never lowers it. This keeps kept ids from being handed
     * out again. For example, with the counter at 7, keeping id 12 sets it to 12, and the next
     * nextObjectId returns 13.
     */
    public void updateSheetId(int paramInt) {
        if (getID() < paramInt)
            this.sheet.getAuxSheet().modifyCellObject(78, 2, Integer.valueOf(paramInt));
    }

    /**
     * Returns the current value of the id counter, or 0 when it is not stored yet.
     */
    public int getID() {
        Object object = this.sheet.getAuxSheet().getCellObject(78, 2);
        return (object != null) ? ((Integer) object).intValue() : 0;
    }

    /**
     * Appends a column at the top of the layer order and returns its position, which is
     * objectCount - 1. The list is written to the aux sheet only when the book's FC flag is -1 or
     * 25. Under any other flag it stays in memory until some later saveObjectIds.
     */
    public int appendObjectId(int paramInt) {
        if (this.objectIds == null || this.objectIds.length == 0) {
            this.objectIds = new int[1];
            this.objectIds[0] = paramInt;
            this.objectCount = 1;
        } else {
            this.objectIds = growIntArray(this.objectIds, this.objectCount + 1);
            this.objectIds[this.objectCount] = paramInt;
            this.objectCount++;
        }
        int j = this.sheet.getBook().getFCFlag();
        if (j == -1 || j == 25) {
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
     * Searches by column number, not by position, and removes only the first match. Returns the
     * layer position it had, or -1 when the column is not listed.
     */
    public int removeIndex(int paramInt) {
        for (int b1 = 0; b1 < this.objectCount; b1++) {
            if (this.objectIds[b1] == paramInt) {
                int[] arrayOfInt = new int[this.objectCount - 1];
                System.arraycopy(this.objectIds, 0, arrayOfInt, 0, b1);
                System.arraycopy(this.objectIds, b1 + 1, arrayOfInt, b1, this.objectCount - b1 - 1);
                this.objectIds = arrayOfInt;
                this.objectCount--;
                // Saved before the field is set to null, so an empty list is stored as a
                // zero-length array. Loading that array later gives a count of 0.
                saveObjectIds();
                if (this.objectCount == 0)
                    this.objectIds = null;
                return b1;
            }
        }
        return -1;
    }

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
     * Like moveObjectAt without the move. The object at column n gets fresh ids, is appended to
     * the layer list and is saved.
     */
    public emo.simpletext.model.undo.UndoEdit2 placeObject(final int n, final int n2, final int n3, final boolean b) {
        final ShapeObject objectAt = this.getObjectAt(n);
        if (objectAt != null) {
            boolean b2 = false;
            this.initObject(objectAt, n);
            final int index = this.appendObjectId(n);
            objectAt.justSave(this.sheet.getParent().getMainSave(), this.sheet.getAuxSheet(), 49, n, b2, 0);
            final emo.simpletext.model.undo.UndoEdit2 undoEdit2 = new SSAutoShapeDoorsEdit(0, -1, this.sheet, index, n);
            return undoEdit2;
        }
        return null;
    }

    /**
     * With b set, every object gets a new id and the add is recorded as a kind 0 edit. Without b,
     * the ids are kept, loading from the aux sheet stops, the counter is raised past the kept id,
     * and null is returned.
     */
    public emo.simpletext.model.undo.UndoEdit2 addObjectWithEdit(final ShapeObject shape, final boolean b) {
        if (shape == null) {
            return null;
        }
        if (b) {
            if (shape instanceof Group) {
                shape.setObjectID(this.nextObjectId());
                // Only direct members of the group get new ids here. Deeper members keep theirs.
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
            // Parent ids of the group's members are reset before they are re-stamped for this book
            // and sheet.
            group.resetSubObjectsParentID();
            final ShapeObject[] objects2 = group.getObjects();
            for (int j = 0; j < objects2.length; ++j) {
                final BaseShape shapeByPointer = objects2[j].getShapeByPointer();
                shapeByPointer.setBookName(bookName);
                shapeByPointer.setSheetID(id);
                shapeByPointer.setSheetViewID(activeViewID);
                if (b) {
                    ShapeHandleUtil.refreshShape(objects2[j]);
                }
                for (Group next = (Group) objects2[j].getGroup(); next != null && next != shape; next = (Group) next.getGroup()) {
                    final BaseShape shapeByPointer2 = next.getShapeByPointer();
                    shapeByPointer2.setBookName(bookName);
                    shapeByPointer2.setSheetID(id);
                    shapeByPointer2.setSheetViewID(activeViewID);
                    if (b) {
                        ShapeHandleUtil.refreshShape(next);
                    }
                }
            }
        }
        final BaseShape shapeByPointer3 = shape.getShapeByPointer();
        shapeByPointer3.setBookName(bookName);
        shapeByPointer3.setSheetID(id);
        shapeByPointer3.setSheetViewID(activeViewID);
        if (b) {
            book.getPasteManager().dispose();
            ShapeHandleUtil.refreshShape(shape);
        } else {
            this.updateSheetId(shape.getObjectID());
        }
        // The object is stored first, because its new column is what goes into the layer list.
        this.appendObjectId(this.storeObject(shape));
        SSAutoShapeDoorsEdit ssAutoShapeDoorsEdit = null;
        if (b) {
            ssAutoShapeDoorsEdit = new SSAutoShapeDoorsEdit(0, -1, this.sheet, this.objectCount - 1, shape.getColumnNumber());
        }

        if (b && shape.getObjectType() == 7) {
            // Adding a type 7 object with an undo edit also resets CopyHelper2.
            CopyHelper2.clearCopyState();
        }
        return ssAutoShapeDoorsEdit;
    }

    /**
     * With no list, exactly n slots are allocated. Otherwise the list grows to hold n more
     * entries, doubled by growIntArray.
     */
    public void ensureCapacity(final int n) {
        if (this.objectIds == null) {
            this.objectIds = new int[n];
        } else {
            this.objectIds = this.growIntArray(this.objectIds, this.objectCount + n);
        }
    }

    /**
     * The clone gets an empty listener list and a trimmed copy of the ids. The auto-shape helper
     * and the comment object are deep-cloned, while the sheet is shared. If cloning fails, this
     * object itself is returned.
     */
    @Override
    public Object clone() {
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
     * Trims the array to objectCount before storing it. loadFromAuxSheet and loadObjectIds take
     * the stored length as the count, so untrimmed spare zeros would come back as extra entries
     * pointing at column 0. A null list is never written, so the stored unit keeps its last value.
     */
    public void saveObjectIds() {
        if (this.objectIds == null) {
            return;
        }
        // After this the field no longer has spare capacity, and the next insert or append grows
        // it again.
        if (this.objectCount < this.objectIds.length) {
            final int[] objectIds = new int[this.objectCount];
            System.arraycopy(this.objectIds, 0, objectIds, 0, this.objectCount);
            this.objectIds = objectIds;
        }
        this.sheet.getAuxSheet().setDoorsUnit(201, 43, this.objectIds);
    }

    /**
     * After dispose, getObjectAt returns null, because the sheet reference is gone.
     */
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
    public emo.simpletext.model.undo.UndoEdit2 insertObject(final int n, final ShapeObject shapeObject, final int n2) {
        return this.insertObjectAt(n, shapeObject, n2, false);
    }

    /**
     * Starting from index, objects go into consecutive layer positions, and an index of -1 appends
     * each one. Without b, the edits are discarded and null is returned, but the inserts stay.
     */
    @Override
    public emo.simpletext.model.undo.UndoEdit2 insertObjects(final ShapeObject[] array, int index, final int n, final boolean b) {
        final ECompoundEdit eCompoundEdit = new ECompoundEdit();
        for (int i = 0; i < array.length; ++i) {
            if (index == -1) {
                eCompoundEdit.addEdit(this.addObject(array[i]));
            } else {
                eCompoundEdit.addEdit(this.insertObjectAt(index, array[i], n, false));
                ++index;
            }
        }
        eCompoundEdit.end();
        if (b) {
            return eCompoundEdit;
        }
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
