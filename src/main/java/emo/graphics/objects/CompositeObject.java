/*
 * Models a shape that owns an ordered list of child shapes, stored as column numbers into column
 * 49 of the owning DoorsSheet and resolved on demand into ShapeObject arrays. getDirectChild and
 * getObjects build and cache the direct and flattened child lists. setObjectChange, which the add,
 * insert, remove and reorder methods call, drops those caches here and in every composite
 * ancestor. Many state changes, such as application type, resize, recalc path, undo, mouse move
 * and dispose, are forwarded to each direct child and so reach the whole tree. Insert, remove,
 * reorder and clone rewrite the pointer list and hand back undo edits, while paint and the bounds
 * and outline methods combine the children's output, with objectType 21 also using its own shape.
 */
package emo.graphics.objects;

import app.autosave.RealTimeSaver;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.solid.SolidLinkUtils;
import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.Graphics;

import emo.commonkit.SheetUtils;
import emo.commonkit.ShapeHelper;
import emo.commonobj.Picture;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.AbsorbPointHelper;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeResizer;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.main.MainApp;
import emo.simpletext.control.undo.SolidLinkUndoEdit;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
* 组合图形。
 */

public class CompositeObject extends SolidObject{
    /**
     * Cache of every leaf object under this composite, filled by getObjects and by
     * getSelectedObjects; null means it must be rebuilt, and setObjectChange and prepareMove reset
     * it.
     */
    protected  transient ShapeObject[] child;
    /**
     * Cache of the objects named by the sub pointers, in list order, built by getDirectChild; many
     * methods reassign it from getDirectChild, and it is nulled whenever the pointer list may have
     * changed.
     */
    protected  transient ShapeObject[] directChild;
    /**
     * Connectors gathered from all leaf objects by getConnector; an empty vector means they are
     * not gathered yet, so setConnectorChange clears it to force a rescan.
     */
    protected transient Vector connectorEnum = new Vector();
    /**
     * Shared empty result that getObjects returns, without caching it, when there are no children,
     * so callers still get a non-null array.
     */
    private static final transient ShapeObject[] NULL_ARRAY = new ShapeObject[0];
    /**
     * Holds the child ratios used for proportional resizing; created lazily by getResizer, and the
     * clone path gives a copy its own clone of it.
     */
    protected transient ShapeResizer resizer;
    /**
     * While false, beginResize may mark an objectType 21 object as resizing alone; it starts out
     * true.
     */
    private transient boolean isScaleCanvas = true;
    /**
     * Set through setSingleShirr; while true, an objectType 21 object's shirr outline leaves out
     * its children.
     */
    private transient boolean isSingleShirr;
    /**
     * Set by beginResize; while true, getFinalShirrShape returns only the object's own outline.
     */
    protected transient boolean isSingleResize;

    public CompositeObject() {
    }

    public CompositeObject(final DoorsSheet cellObjectSheet, final int row, final int col) {
        super(cellObjectSheet, row, col);
    }

    public CompositeObject(final DoorsSheet cellObjectSheet, final int row, final int col,
                           final EditorController editorController) {
        super(cellObjectSheet, row, col, null, editorController);
    }

    public CompositeObject(final DoorsSheet cellObjectSheet, final int row, final int col,
                           final int[] endIndexes, final EditorController editorController) {
        super(cellObjectSheet, row, col, endIndexes, editorController);
    }

    public CompositeObject(final DoorsSheet sheet, final int row, final BaseShape shape, final int[] endIndexes) {
        super(sheet, row, shape, endIndexes);
    }

    @Override
    public void setApplicationType(final int applicationType) {
        super.setApplicationType(applicationType);
        // Children are skipped while the object is being read (isFCRead). Otherwise the type is
        // pushed down to each direct child, which repeats this for its own children.
        if (!this.isFCRead) {
            this.directChild = this.getDirectChild();
            if (this.directChild != null) {
                for (int i = this.directChild.length - 1; i >= 0; --i) {
                    this.directChild[i].setApplicationType(applicationType);
                }
            }
        }
    }

    /**
     * Clears the connector cache here and in every composite descendant, so the next getConnector
     * at any level rebuilds it; walking the children also refreshes the directChild cache.
     */
    void setConnectorChange() {
        this.connectorEnum.clear();
        this.directChild = this.getDirectChild();
        if (this.directChild != null) {
            final int length = this.directChild.length;
            for (int i = length - 1; i >= 0; --i) {
                if (this.directChild[i] != null && this.directChild[i].isComposite()) {
                    ((CompositeObject) this.directChild[i]).setConnectorChange();
                }
            }
        }
    }

    /**
     * Invalidates all cached child data after the pointer list changes and repeats this on each
     * composite ancestor, since a parent's flattened list and bounds include this object's
     * children.
     */
    public void setObjectChange() {
        this.child = null;
        // setConnectorChange runs before directChild is nulled, so it walks the children from the
        // current pointers; the null set afterwards makes the next getDirectChild read them again.
        this.setConnectorChange();
        this.setShowBoundsChanged(true);
        this.directChild = null;
        this.setRecalcBounds(true);
        final ShapeObject parentShapeObject = (ShapeObject) this.getParentObject();
        if (parentShapeObject != null && parentShapeObject.isComposite()) {
            ((CompositeObject) parentShapeObject).setObjectChange();
        }
    }

    /**
     * Counts the stored pointers, which can include ones whose objects are missing, so it may
     * exceed getDirectChild().length.
     */
    public int size() {
        final int[] subPointer = this.getSubByPointer();
        return (subPointer != null) ? subPointer.length : 0;
    }

    /**
     * Tears the tree down bottom-up: each direct child is cleared and its column 49 slot emptied,
     * then the superclass clears the object, and then its shape entry in column 26 and its data
     * entry in column 48 are emptied. Bounds recalculation is switched off before any of this.
     */
    @Override
    public void clear(final DoorsSheet sheet, final int row, final int col) {
        this.setRecalcBounds(false);
        this.directChild = this.getDirectChild();
        final int length = (this.directChild != null) ? this.directChild.length : 0;
        for (int i = 0; i < length; ++i) {
            this.directChild[i].clear(sheet, row, col);
            this.getCellObjectSheet().modifyCellObject(49, this.directChild[i].getColumnNumber(), null);
        }
        super.clear(sheet, row, col);
        if (this.getShapeByPointer() != null) {
            this.getShapeByPointer().clear(sheet, row, col);
            sheet.modifyCellObject(26, this.getShapePointer(), null);
        }
        if (this.getDataByPointer() != null) {
            ((DoorsAttribute) this.getDataByPointer()).clear(sheet, row, col);
            sheet.modifyCellObject(48, this.getDataPointer(), null);
        }
    }

    /**
     * Clears the stored location point here and on each direct child, which recurse into their own
     * children.
     */
    @Override
    public void clearLocationPoint() {
        super.clearLocationPoint();
        this.directChild = this.getDirectChild();
        if (this.directChild != null) {
            for (int i = this.directChild.length - 1; i >= 0; --i) {
                this.directChild[i].clearLocationPoint();
            }
        }
    }

    /**
     * Reattaches every direct child to this object as its parent. A group without a location point
     * also has its position re-synced with the union of its children's bounds.
     */
    @Override
    public void adjustRelation() {
        super.adjustRelation();
        // When surround points are stored, the recalc-path flag is cleared on this object and,
        // through the override, on its children.
        if (this.getSurroundPointsXByPointer() != null) {
            this.setRecalPath(false);
        }
        final ShapeObject[] directChild = this.getDirectChild();
        if (directChild != null) {
            for (int i = directChild.length - 1; i >= 0; --i) {
                directChild[i].setParentObject(this);
            }
            if (this.isGroup() && this.locationPoint == null) {
                // realign the group when its position drifted from its children's bounds
                final RectangularShape bounds = ShapeHelper.getObjectsBounds(directChild);
                // Example: posX 100 with the children's bounds starting at x 97.5 gives dx 2.5,
                // which passes the 0.01 tolerance; if both offsets are under 0.01, nothing
                // changes.
                final float dx = (float) (this.posX - bounds.getX());
                final float dy = (float) (this.y - bounds.getY());
                if (Math.abs(dx) >= 0.01 || Math.abs(dy) >= 0.01) {
                    ((Group) this).finishGroup();
                    // Only application type 1 also moves the group by the offset after
                    // finishGroup; other types only flag bounds for recalculation.
                    if (this.appType == 1) {
                        this.moveByValue(dx, dy, dx, dy, 0);
                    }
                    this.setRecalcBounds(true);
                }
            }
        }
    }

    /**
     * Appends the object as the last child, reusing its column slot unless another object already
     * holds it. newSlot records that a fresh slot was allocated, and the undo edit is given !newSlot. An
     * object that is already listed keeps its place but is still reparented, and the caches are
     * still reset. The undo edit gets oldCount + 1.
     */
    public UndoEdit2 addObject(final ShapeObject shapeObject, final boolean fc) {
        // Column number -1 means the object has no slot yet; a slot that is empty or already holds
        // this same object is reused in place.
        int columnNumber = shapeObject.getColumnNumber();
        boolean newSlot = false;
        if (columnNumber != -1) {
            final Object cellObject = this.cellObjectSheet.getCellObject(49, columnNumber);
            if (cellObject != null && cellObject != shapeObject) {
                columnNumber = this.cellObjectSheet.setCellObject(49, shapeObject);
                shapeObject.setColumnNumber(columnNumber);
                newSlot = true;
            } else {
                this.cellObjectSheet.modifyCellObject(49, columnNumber, shapeObject);
            }
        } else {
            columnNumber = this.cellObjectSheet.setCellObject(49, shapeObject);
            shapeObject.setColumnNumber(columnNumber);
            newSlot = true;
        }
        // super.setRecalPath marks only this object, not its children, for path recalculation.
        super.setRecalPath(true);
        // The child takes on this object's application type, which setApplicationType passes
        // further down when the child is itself composite.
        shapeObject.setApplicationType(this.getApplicationType());
        final int[] subPointer = this.getSubByPointer();
        CanvasUtil.CompositeInsertUndoEdit veeErUndo = null;
        // notListed stays 1 unless columnNumber is already in the pointer list, in which case
        // array stays null and the list is not rewritten. Example: pointers [3, 8] and column 5
        // give [3, 8, 5] with oldCount 2.
        int notListed = 1;
        int oldCount;
        int[] array;
        if (subPointer == null) {
            oldCount = 0;
            array = new int[] { columnNumber };
        } else {
            oldCount = subPointer.length;
            for (int i = 0; i < oldCount; ++i) {
                if (subPointer[i] == columnNumber) {
                    notListed = 0;
                    break;
                }
            }
            if (notListed != 0) {
                array = new int[oldCount + 1];
                System.arraycopy(subPointer, 0, array, 0, oldCount);
                array[oldCount] = columnNumber;
            } else {
                array = null;
            }
        }
        if (notListed != 0) {
            this.setSubByPointer(array);
        }
        shapeObject.setParentObject(this);
        this.setObjectChange();
        this.setDefaultText(false);
        // Clearing the child's location point also clears those of its descendants when the child
        // is composite.
        shapeObject.clearLocationPoint();
        // Without fc, no undo edit is built and null is returned.
        if (fc) {
            veeErUndo = new CanvasUtil.CompositeInsertUndoEdit(this, shapeObject, oldCount + 1, 0, !newSlot, columnNumber);
        }
        return veeErUndo;
    }

    public void addObjects(final ShapeObject[] array) {
    }

    /**
     * Produces a copy of this composite for targetSheet along one of two paths chosen by copy. The
     * other path goes through the sheet-aware super.clone and copies children with
     * AttrUtil.copyCellObject. It remaps organisation and SmartArt links and renumbers regroup IDs
     * once the outermost nested clone finishes.
     */
    @Override
    public DoorsAttribute clone(final DoorsSheet sourceSheet, final DoorsSheet targetSheet, final int pos, final boolean copy) {
        // With copy set this is a deep copy: every child is cloned into a fresh column 49 slot of the
        // target sheet and parented to the copy. This path does not touch regroup IDs or leader,
        // assist and employee links.
        if (copy) {
            // This is the no-argument superclass clone. The shape and others each get their own
            // clone call, and the shared attribute library is switched to the target sheet's.
            final CompositeObject compositeObject = (CompositeObject) super.clone();
            compositeObject.setCellObjectSheet(targetSheet);
            compositeObject.setSharedAttrLib(targetSheet.getParent().getSharedAttrLib());
            compositeObject.setShapeByPointer((BaseShape) this.getShapeByPointer().clone());
            compositeObject.others = this.others.clone();
            final int[] subPointer = this.getSubByPointer();
            if (subPointer != null) {
                final int[] subByPointer = new int[subPointer.length];
                for (int i = 0; i < subPointer.length; ++i) {
                    // Each child is fetched from sourceSheet by its old pointer and cloned with
                    // copy true, so its own children are copied too. It is then given a new slot,
                    // and the new pointers keep the source order.
                    final ShapeObject shapeObject = (ShapeObject) ((ShapeObject) sourceSheet.getCellObject(49, subPointer[i])).clone(sourceSheet, targetSheet, pos, true);
                    subByPointer[i] = targetSheet.setCellObject(49, shapeObject);
                    shapeObject.setParentObject(compositeObject);
                }
                compositeObject.setSubByPointer(subByPointer);
            } else {
                compositeObject.setSubByPointer(null);
            }
            // Rotation, ratio lock and flips are set again after the pointer list; setObjectChange
            // then drops any caches the clone carried over.
            compositeObject.setRotateAngle(this.getRotateAngle());
            compositeObject.setLockRatio(this.getLockRatio());
            compositeObject.setHorizontalFlip(this.isHorizontalFlip());
            compositeObject.setVerticalFlip(this.isVerticalFlip());
            compositeObject.setObjectChange();
            compositeObject.drawer = null;
            return compositeObject;
        }
        // mark works as a nesting counter: each clone call on this path pushes one entry and pops
        // it at the end. Only the outermost call therefore sees it empty and remaps regroup IDs
        // for everything gathered in regroupList.
        CompositeObject.mark.add(Boolean.TRUE);
        final CompositeObject compositeObject2 = (CompositeObject) super.clone(sourceSheet, targetSheet, pos, copy);
        compositeObject2.setCellObjectSheet(targetSheet);
        CompositeObject.regroupList.add(compositeObject2);
        final int[] subByPointer2 = this.getSubByPointer();
        // Children are copied only when the object has pointers and getFlag(pos) is not 3;
        // otherwise no child is copied and no link is remapped here.
        if (subByPointer2 != null && AbstractDoorsObject.getFlag(pos) != 3) {
            final int length = subByPointer2.length;
            final int[] subByPointer3 = new int[length];
            for (int j = 0; j < length; ++j) {
                // copyCellObject returns the target column for each child, so subByPointer3[j]
                // pairs with the source pointer subByPointer2[j]; getAccordIndex uses that pairing
                // to translate links below.
                subByPointer3[j] = AttrUtil.copyCellObject(sourceSheet, 49, subByPointer2[j], targetSheet, 49, -1, pos);
                final ShapeObject shapeObject2 = (ShapeObject) targetSheet.getCellObject(49, subByPointer3[j]);
                // The contains check keeps each object in regroupList once.
                if (!CompositeObject.regroupList.contains(shapeObject2)) {
                    CompositeObject.regroupList.add(shapeObject2);
                }
                shapeObject2.setColumnNumber(subByPointer3[j]);
                shapeObject2.setCellObjectSheet(targetSheet);
                shapeObject2.setParentObject(compositeObject2);
            }
            compositeObject2.setSubByPointer(subByPointer3, true);
            // For organisation charts that are not SmartArt, each child with a nonzero node type
            // gets its leader translated from a source column to the matching target column, or to
            // -1 when the leader is not among these children. Example: source [5, 9, 12], target
            // [30, 31, 32], leader 12 becomes 32.
            if (this.isOrganization() && !this.isSmartArt()) {
                this.directChild = this.getDirectChild();
                for (int k = 0; k < length; ++k) {
                    if (this.directChild[k].getNodeType() != 0) {
                        final ShapeObject shapeObject3 = (ShapeObject) targetSheet.getCellObject(49, subByPointer3[k]);
                        shapeObject3.setLeader(this.getAccordIndex(subByPointer2, subByPointer3, length, this.directChild[k].getLeader()));
                        // Shapes for which isShapeTypeOf holds carry one employee target. The rest
                        // carry assist and employee arrays, and each entry is translated the same
                        // way.
                        if (ShapeAttributeUtils.isShapeTypeOf(this.directChild[k].getShapeType())) {
                            shapeObject3.setEmployeeTarget(this.getAccordIndex(subByPointer2, subByPointer3, length, this.directChild[k].getEmployeeTarget()));
                        } else {
                            final int[] assist = this.directChild[k].getAssist();
                            if (assist != null) {
                                final int assistCount = assist.length;
                                final int[] mappedAssist = new int[assistCount];
                                for (int j = 0; j < assistCount; ++j) {
                                    mappedAssist[j] = this.getAccordIndex(subByPointer2, subByPointer3, length, assist[j]);
                                }
                                shapeObject3.setAssist(mappedAssist);
                            }
                            final int[] employee = this.directChild[k].getEmployee();
                            if (employee != null) {
                                final int employeeCount = employee.length;
                                final int[] mappedEmployee = new int[employeeCount];
                                for (int j = 0; j < employeeCount; ++j) {
                                    mappedEmployee[j] = this.getAccordIndex(subByPointer2, subByPointer3, length, employee[j]);
                                }
                                shapeObject3.setEmployee(mappedEmployee);
                            }
                        }
                    }
                }
            }
            // For SmartArt, every child is processed. A child whose leader does not map to a
            // sibling is also recorded on the copy itself: its target column goes to the copy's
            // employee list when its SmartArt node type is 4, and to its assist list otherwise.
            if (this.isSmartArt()) {
                this.directChild = this.getDirectChild();
                final ArrayList<Integer> employeeList = new ArrayList<Integer>();
                final ArrayList<Integer> assistList = new ArrayList<Integer>();
                for (int k = 0; k < length; ++k) {
                    final ShapeObject shapeObject4 = (ShapeObject) targetSheet.getCellObject(49, subByPointer3[k]);
                    int accordIndex;
                    if ((accordIndex = this.getAccordIndex(subByPointer2, subByPointer3, length, this.directChild[k].getLeader())) == -1) {
                        if (shapeObject4.getSmartArt_NodeType() == 4) {
                            employeeList.add(shapeObject4.getColumnNumber());
                        } else {
                            assistList.add(shapeObject4.getColumnNumber());
                        }
                    }
                    shapeObject4.setLeader(accordIndex);
                    final int[] assist = this.directChild[k].getAssist();
                    if (assist != null) {
                        final int assistCount = assist.length;
                        final int[] mappedAssist = new int[assistCount];
                        for (int j = 0; j < assistCount; ++j) {
                            mappedAssist[j] = this.getAccordIndex(subByPointer2, subByPointer3, length, assist[j]);
                        }
                        shapeObject4.setAssist(mappedAssist);
                    }
                    final int[] employee = this.directChild[k].getEmployee();
                    if (employee != null) {
                        final int employeeCount = employee.length;
                        final int[] mappedEmployee = new int[employeeCount];
                        for (int j = 0; j < employeeCount; ++j) {
                            mappedEmployee[j] = this.getAccordIndex(subByPointer2, subByPointer3, length, employee[j]);
                        }
                        shapeObject4.setEmployee(mappedEmployee);
                    }
                }
                if (employeeList.size() > 0) {
                    compositeObject2.setEmployee(this.transArrayList(employeeList));
                }
                if (assistList.size() > 0) {
                    compositeObject2.setAssist(this.transArrayList(assistList));
                }
            }
        }
        // Pops this call's entry. When it was the outermost one, regroup IDs across all objects
        // cloned in this run are renumbered together and the list is emptied for the next run.
        CompositeObject.mark.remove(CompositeObject.mark.size() - 1);
        if (CompositeObject.mark.size() == 0) {
            adjustRegroupID(CompositeObject.regroupList);
            CompositeObject.regroupList.clear();
        }
        // A source without children leaves the copy with sub pointer -1.
        if (subByPointer2 == null) {
            compositeObject2.setSubPointer(-1);
        }
        compositeObject2.setObjectChange();
        compositeObject2.drawer = null;
        if (AbstractDoorsObject.getFlag(pos) != 3) {
            // rebindConnectors receives the source's and the copy's direct child lists, which are
            // built from the paired pointer arrays in matching order.
            ShapeHandleUtil.rebindConnectors(this.getDirectChild(), compositeObject2.getDirectChild());
        }
        compositeObject2.resizer = ((this.resizer != null) ? (ShapeResizer) this.resizer.clone() : null);
        // SmartArt copies return with the direct child list filled by the rebind step. Other
        // copies drop both child caches again and get a new connector vector of their own.
        if (compositeObject2.isSmartArt()) {
            return compositeObject2;
        }
        compositeObject2.child = null;
        compositeObject2.directChild = null;
        compositeObject2.connectorEnum = new Vector();
        return compositeObject2;
    }

    /**
     * Unboxes the collected column numbers into an int array in the same order; callers pass only
     * non-empty lists.
     */
    private int[] transArrayList(final ArrayList<Integer> list) {
        final int size = list.size();
        final int[] array = new int[size];
        for (int i = 0; i < size; ++i) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Lookup between two parallel pointer arrays of length count: it returns values[i] for the first i
     * with keys[i] == key, and -1 when there is none. For example, keys [4, 8], values [20, 21]
     * and key 8 give 21.
     */
    private int getAccordIndex(final int[] keys, final int[] values, final int count, final int key) {
        for (int i = 0; i < count; ++i) {
            if (keys[i] == key) {
                return values[i];
            }
        }
        return -1;
    }

    /**
     * Children begin resizing only if this object could, and resetLockParam then records ratios
     * for the new state. isSingleResize is set for objectType 21 while paint skipping is off when
     * canvas scaling is off. endResize clears it in every case.
     */
    @Override
    public boolean beginResize() {
        final boolean beginResize = super.beginResize();
        if (beginResize) {
            this.directChild = this.getDirectChild();
            for (int length = (this.directChild != null) ? this.directChild.length : 0, i = 0; i < length; ++i) {
                this.directChild[i].beginResize();
            }
            this.resetLockParam();
        }
        if (this.getObjectType() == 21 && !ShapeHelper.isPaintSkipped() && !isScaleCanvas()) {
            this.isSingleResize = true;
        }
        return beginResize;
    }

    /**
     * Reorders the direct children by selection. mode 1 and 2 shift each selected run one place, mode 3
     * puts the selected children first and mode 4 puts them last, each keeping their relative order.
     * array ends up holding the order before the change and goes into the undo edit. objectType 22
     * and a single child return null with nothing changed.
     */
    public UndoEdit2 changeLayer(final int mode) {
        final int objectType = this.getObjectType();
        CanvasUtil.CanvasChangeLayerUndo canvasChangeLayerUndo = null;
        if (objectType == 22) {
            return null;
        }
        final int[] subByPointer = this.getSubByPointer();
        int[] oldOrder;
        if (subByPointer != null) {
            final int length = subByPointer.length;
            if (length == 1) {
                return null;
            }
            // Modes 1 and 2 rearrange the array from getSubByPointer in place, so its prior order
            // is cloned for the undo edit. Modes 3 and 4 build a new array and leave that one
            // untouched, so it serves as the prior order directly.
            oldOrder = (mode <= 2) ? subByPointer.clone() : subByPointer;
            switch (mode){
            case 1: {
                // move each selected run one step towards the end of the list
                for (int pos = length - 1; pos >= 0; --pos) {
                    if (((ShapeObject) this.cellObjectSheet.getCellObject(49, subByPointer[pos])).isSelected()) {
                        int neighbour;
                        for (neighbour = pos - 1; neighbour >= 0
                                && ((ShapeObject) this.cellObjectSheet.getCellObject(49, subByPointer[neighbour])).isSelected(); --neighbour) {
                        }
                        // A run that already starts at index 0 has no unselected neighbour and
                        // stays where it is.
                        if (neighbour >= 0) {
                            final int to = subByPointer[neighbour];
                            for (int i = neighbour; i < pos; ++i) {
                                subByPointer[i] = subByPointer[i + 1];
                            }
                            subByPointer[pos] = to;
                        }
                        pos = neighbour;
                    }
                }
                break;
            }
            case 2: {
                // move each selected run one step towards the start of the list
                for (int pos = 0; pos < length; ++pos) {
                    if (((ShapeObject) this.cellObjectSheet.getCellObject(49, subByPointer[pos])).isSelected()) {
                        int neighbour;
                        for (neighbour = pos + 1; neighbour < length
                                && ((ShapeObject) this.cellObjectSheet.getCellObject(49, subByPointer[neighbour])).isSelected(); ++neighbour) {
                        }
                        // A run that already reaches the last index stays where it is.
                        if (neighbour < length) {
                            final int to = subByPointer[neighbour];
                            for (int i = neighbour; i > pos; --i) {
                                subByPointer[i] = subByPointer[i - 1];
                            }
                            subByPointer[pos] = to;
                        }
                        pos = neighbour;
                    }
                }
                break;
            }
            case 3: {
                // Selected children are copied first and the rest after, each group in its
                // original order. directChild is indexed in step with oldOrder, so both must have
                // the same length.
                final int[] newOrder = new int[length];
                this.directChild = this.getDirectChild();
                int next = 0;
                for (int j = 0; j < length; ++j) {
                    if (this.directChild[j].isSelected()) {
                        newOrder[next++] = oldOrder[j];
                    }
                }
                for (int k = 0; k < length; ++k) {
                    if (!this.directChild[k].isSelected()) {
                        newOrder[next++] = oldOrder[k];
                    }
                }
                this.setSubByPointer(newOrder, true);
                break;
            }
            case 4: {
                // Filled from the back. Example: [a, b, c, d] with b selected puts b at index 3,
                // then d, c and a in front, giving [a, c, d, b].
                final int[] newOrder = new int[length];
                this.directChild = this.getDirectChild();
                int next = length - 1;
                for (int j = length - 1; j >= 0; --j) {
                    if (this.directChild[j].isSelected()) {
                        newOrder[next--] = oldOrder[j];
                    }
                }
                for (int k = length - 1; k >= 0; --k) {
                    if (!this.directChild[k].isSelected()) {
                        newOrder[next--] = oldOrder[k];
                    }
                }
                this.setSubByPointer(newOrder, true);
                break;
            }
            }
        } else {
            oldOrder = null;
        }
        // Any other mode leaves the order unchanged, yet still resets caches and returns an undo
        // edit holding the current order; a null pointer list gives null.
        this.setObjectChange();
        if (oldOrder != null) {
            canvasChangeLayerUndo = new CanvasUtil.CanvasChangeLayerUndo(this, oldOrder);
        }
        return canvasChangeLayerUndo;
    }

    /**
     * Stable reorder that puts every child whose shape is a Line ahead of all children with
     * another shape, each group keeping its previous order, then resets the caches.
     */
    public void changeLayerOrder() {
        final int[] subByPointer = this.getSubByPointer();
        final int[] reordered = new int[subByPointer.length];
        this.directChild = this.getDirectChild();
        int next = 0;
        for (int i = 0; i < subByPointer.length; ++i) {
            final BaseShape shapeByPointer = this.directChild[i].getShapeByPointer();
            if (shapeByPointer != null && shapeByPointer instanceof Line) {
                reordered[next++] = subByPointer[i];
            }
        }
        for (int j = 0; j < subByPointer.length; ++j) {
            final BaseShape shapeByPointer2 = this.directChild[j].getShapeByPointer();
            if (shapeByPointer2 != null && !(shapeByPointer2 instanceof Line)) {
                reordered[next++] = subByPointer[j];
            }
        }
        this.setSubByPointer(reordered, true);
        this.setObjectChange();
    }

    /**
     * Disposes the direct children, last to first, before the object's own resources, so each
     * child subtree is released before its parent.
     */
    @Override
    public void dispose() {
        this.directChild = this.getDirectChild();
        if (this.directChild != null) {
            for (int i = this.directChild.length - 1; i >= 0; --i) {
                if (this.directChild[i] != null) {
                    this.directChild[i].dispose();
                }
            }
        }
        super.dispose();
    }

    /**
     * Runs only when a resize is in progress. The children finish their resize before this object
     * does, and bounds are then flagged for recalculation.
     */
    @Override
    public void endResize(final EditorController editorController) {
        if (this.isResize) {
            this.directChild = this.getDirectChild();
            for (int length = (this.directChild != null) ? this.directChild.length : 0, i = 0; i < length; ++i) {
                this.directChild[i].endResize(editorController);
            }
            super.endResize(editorController);
            this.setRecalcBounds(true);
        }
        this.isSingleResize = false;
    }

    /**
     * objectType 21, and composites with no connectors, return the object itself as the
     * enumeration. Otherwise the connectors of every leaf from getObjects are gathered once into
     * connectorEnum and served from there until setConnectorChange clears it. When nothing is
     * found, the vector stays empty and the scan repeats on the next call.
     */
    @Override
    public Enumeration getConnector() {
        if (this.objectType == 21) {
            return this;
        }
        if (this.connectorEnum.size() == 0) {
            final ShapeObject[] objects = this.getObjects();
            if (objects == null) {
                return this;
            }
            this.connectorEnum.clear();
            for (int length = objects.length, i = 0; i < length; ++i) {
                final Vector connectorsByPointer = objects[i].getConnectorsByPointer();
                if (connectorsByPointer != null) {
                    for (int size = connectorsByPointer.size(), j = 0; j < size; ++j) {
                        this.connectorEnum.add(connectorsByPointer.get(j));
                    }
                }
            }
            if (this.connectorEnum.size() <= 0) {
                return this;
            }
        }
        return this.connectorEnum.elements();
    }

    /**
     * Returns the superclass enumeration for this object itself, bypassing the leaf scan in
     * getConnector.
     */
    public Enumeration getTopConnector() {
        return super.getConnector();
    }

    /**
     * Resolves the sub pointers into objects and caches the result. Pointers whose slot is empty,
     * or that point back at this object, are also dropped from the stored list. Example: pointers
     * [5, 7, 9] with slot 7 empty give children for 5 and 9, and the stored list becomes [5, 9].
     * With no pointers or all slots empty, null is returned and nothing is cached.
     */
    @Override
    public ShapeObject[] getDirectChild() {
        final ShapeObject[] directChild = this.directChild;
        if (directChild != null) {
            return directChild;
        }
        final int[] subByPointer = this.getSubByPointer();
        final int length = (subByPointer != null) ? subByPointer.length : 0;
        if (length > 0) {
            this.directChild = new ShapeObject[length];
            int count = 0;
            boolean allNull = true;
            for (int i = 0; i < length; ++i) {
                this.directChild[i] = (ShapeObject) this.cellObjectSheet.getCellObject(49, subByPointer[i]);
                // an object never counts as its own child
                if (this.directChild[i] == this) {
                    this.directChild[i] = null;
                }
                if (this.directChild[i] != null) {
                    ++count;
                    allNull = false;
                }
            }
            if (allNull) {
                this.directChild = null;
            } else if (count != 0 && count != length) {
                // drop the pointers whose objects are missing
                final int[] pointers = new int[count];
                int pointerIndex = 0;
                for (int i = 0; i < length; ++i) {
                    if (this.directChild[i] != null) {
                        pointers[pointerIndex++] = subByPointer[i];
                    }
                }
                this.setSubByPointer(pointers, true);
                final ShapeObject[] children = new ShapeObject[pointerIndex];
                int childIndex = 0;
                for (int i = 0; i < length; ++i) {
                    if (this.directChild[i] != null) {
                        children[childIndex++] = this.directChild[i];
                    }
                }
                this.directChild = children;
            }
        }
        return this.directChild;
    }

    /**
     * Renumbers regroup IDs for freshly cloned objects, walking the list from its end. Each
     * distinct old ID gets the next value of ShapeHelper.groupIdCounter, and the shared map gives
     * equal old IDs on different objects one new ID. Example: with the counter at 10, a last
     * object holding [3, 5] and an earlier one holding [3] end up with [10, 11] and [10], and the
     * counter ends at 12.
     */
    private static void adjustRegroupID(final ArrayList<ShapeObject> list) {
        final HashMap hashMap = new HashMap();
        int groupIdCounter = ShapeHelper.groupIdCounter;
        for (int n = list.size() - 1, i = n; i >= 0; --i) {
            final ShapeObject shapeObject = list.get(i);
            int[] regroupIDByPointer = shapeObject.getRegroupIDByPointer();
            final int regroupIDPointer = shapeObject.getRegroupIDPointer();
            // The column 27 entry behind the regroup pointer is emptied and the pointer reset to
            // -1; the IDs are then stored afresh through setRegroupIDByPointer.
            if (AttrUtil.isSet(regroupIDPointer) && regroupIDPointer != -1) {
                ((SolidObject) shapeObject).cellObjectSheet.modifyCellObject(27, regroupIDPointer, null);
            }
            shapeObject.setRegroupIDPointer(-1);
            if (regroupIDByPointer != null) {
                // The ID array is cloned before rewriting, so the array obtained from the object
                // is not edited in place.
                final int[] array = regroupIDByPointer.clone();
                for (int length = array.length, j = 0; j < length; ++j) {
                    final Integer value = (Integer) hashMap.get(array[j]);
                    if (value == null) {
                        hashMap.put(array[j], groupIdCounter);
                        array[j] = groupIdCounter;
                        ++groupIdCounter;
                    }
                    else {
                        array[j] = value;
                    }
                }
                regroupIDByPointer = array;
            }
            shapeObject.setRegroupIDByPointer(regroupIDByPointer);
        }
        ShapeHelper.groupIdCounter = groupIdCounter;
    }

    /**
     * Paints only this object's own shape through the superclass, skipping the child loop of the
     * override below.
     */
    public void superPaint(final Graphics g, final double scaleX, final double scaleY, final Point2D translate, final boolean scaleShape, final boolean scaleActText, final int shadeType, final int backType, final boolean status, final boolean arrowOnly) {
        super.paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, shadeType, backType, status, arrowOnly);
    }

    /**
     * Draws this object and then its visible direct children. A paint proxy, when present, may
     * replace the graphics or cancel the paint by returning null, but it is bypassed when any
     * direct child holds a picture that can play. Painting happens only in print mode 1 for an
     * object whose hide value is not 1, and the sheet's protect-must-save flag is held on
     * throughout and cleared in the finally block.
     */
    @Override
    public void paint(final Graphics g, final double scaleX, final double scaleY, final Point2D translate, final boolean scaleShape, final boolean scaleActText, final int shadeType, int backType, final boolean status, final boolean arrowOnly) {
        Graphics graphics = g;
        if (objPaintProxy != null) {
            final ShapeObject[] directChild = this.getDirectChild();
            boolean hasPlayablePicture = false;
            if (directChild != null) {
                for (final ShapeObject shapeObject : directChild) {
                    if (shapeObject.getDataByPointer() instanceof Picture && ((Picture) shapeObject.getDataByPointer()).canPlay()) {
                        hasPlayablePicture = true;
                        break;
                    }
                }
            }
            if (!hasPlayablePicture) {
                graphics = objPaintProxy.transformShape(this, g, shadeType, scaleX, scaleY, translate);
                if (graphics == null) {
                    return;
                }
            }
        }
        if (this.getPrintMode() == 1 && this.getHide() != 1) {
            try {
                this.cellObjectSheet.setProtectMustSave(true);
                if (firstPaint) {
                    firstPaint = false;
                }
                // objectType 21 paints its own shape first, so its children draw on top; other
                // composites draw only their children.
                if (this.getObjectType() == 21) {
                    super.paint(graphics, scaleX, scaleY, translate, scaleShape, scaleActText, shadeType, backType, status, arrowOnly);
                }
                // When isAsOneAni is false, the method stops here, so no child is painted.
                if (!this.isAsOneAni()) {
                    return;
                }
                final ShapeObject[] directChild2 = this.getDirectChild();
                Point2D origin = translate;
                if (directChild2 != null) {
                    final int length = directChild2.length;
                    final Rectangle clip = graphics.getClipBounds();
                    if (clip != null) {
                        // Without a translate, the shared ShapeHelper.zeroPoint is reset to 0,0
                        // and used as the origin, which the children then receive as well.
                        if (translate == null) {
                            origin = ShapeHelper.zeroPoint;
                            origin.setLocation(0.0, 0.0);
                        }
                        // The clip is turned from device pixels into unscaled model units so it
                        // can be compared with the children's show bounds. Example: clip x 200 and
                        // width 100, origin x 40 and scale 2 give x 80 and width 50, and grow then
                        // widens it by 1 on each side.
                        clip.setRect((clip.x - origin.getX()) / scaleX, (clip.y - origin.getY()) / scaleY, clip.width / scaleX, clip.height / scaleY);
                        clip.grow(1, 1);
                    }
                    for (int i = 0; i < length; ++i) {
                        // A child is drawn only in print mode 1 with hide 0, and ink mark lines
                        // are skipped while the active mediator hides marks.
                        if (directChild2[i].getPrintMode() == 1 && directChild2[i].getHide() == 0 && (MainApp.getInstance().getActiveMediator() == null || !MainApp.getInstance().getActiveMediator().isMarkHide() || !ShapeHandleUtil.isInkMarkLine(directChild2[i]))) {
                            Rectangle2D.Float showBounds = directChild2[i].getShowBounds(1);
                            // A zero width or height is raised to 1 because a rectangle with an
                            // empty side never intersects the clip, so a flat line would otherwise
                            // be culled.
                            if (showBounds.width == 0.0f) {
                                showBounds.width = 1.0f;
                            }
                            if (showBounds.height == 0.0f) {
                                showBounds.height = 1.0f;
                            }
                            final ShapeEditor dataByPointer = directChild2[i].getDataByPointer();
                            Rectangle2D.Float spanBounds = null;
                            if (dataByPointer instanceof TextObjectEditor) {
                                final float[] tableSpan = ((TextObjectEditor)dataByPointer).getTableSpan();
                                // A table span widens the tested area sideways on a copy of the
                                // bounds. Example: x 10 and width 50 with spans 3 and 4 give x 7
                                // and width 57.
                                if (tableSpan[0] != 0.0f || tableSpan[1] != 0.0f) {
                                    spanBounds = new Rectangle2D.Float(showBounds.x, showBounds.y, showBounds.width, showBounds.height);
                                    spanBounds.x -= tableSpan[0];
                                    spanBounds.width += tableSpan[0] + tableSpan[1];
                                }
                            }
                            if (spanBounds != null) {
                                showBounds = spanBounds;
                            }
                            if (clip != null && !clip.intersects(showBounds)) {
                                continue;
                            }
                            // Graphics state is captured before each child and restored after it,
                            // so a child's transform or clip does not carry over to the next one.
                            final Object c = com.android.java.awt.GraphicsUtil.c(graphics);
                            // Temporary colours set on this object are passed to each painted
                            // child and cleared after the loop, so they apply to one paint only.
                            if (this.tempFillColor != null) {
                                ((SolidObject)directChild2[i]).setSubTempFillColor(this.tempFillColor);
                                directChild2[i].setTempLineColor(this.lineColor);
                            }
                            directChild2[i].setLayoutFlagForLink(true);
                            int childIndex = backType;
                            // Under the default back type, ordinary leaf children are painted with
                            // back type 2 instead. Link chart types, objectTypes 9 and 3 and
                            // composites keep the incoming value.
                            if (backType == SheetUtils.defaultIndex && !directChild2[i].isLinkChartType() && directChild2[i].getObjectType() != 9 && !directChild2[i].isComposite() && directChild2[i].getObjectType() != 3) {
                                childIndex = 2;
                            }
                            directChild2[i].paint(graphics, scaleX, scaleY, origin, scaleShape, scaleActText, shadeType, childIndex, status, arrowOnly);
                            com.android.java.awt.GraphicsUtil.restore(graphics, c);
                            directChild2[i].setLayoutFlagForLink(false);
                        }
                    }
                    this.tempFillColor = null;
                    this.lineColor = null;
                }

                // Absorb points are drawn for an unselected group whose top object is selected,
                // only in the arrowOnly pass with status false.
                if (this.isGroup() && !status && arrowOnly && !this.isSelected() && ShapeHelper.getTopObject(this) != null && ShapeHelper.getTopObject(this).isSelected()) {
                    AbsorbPointHelper.drawAbsorbPoints((Graphics2D)graphics, this.getAbsorbPointsXY(), scaleX, scaleY, origin, backType);
                }
            }
            finally {
                this.cellObjectSheet.setProtectMustSave(false);
            }
        }
    }

    public final boolean isScaleCanvas() {
        return this.isScaleCanvas;
    }

    public final void setScaleCanvas(final boolean isScaleCanvas) {
        this.isScaleCanvas = isScaleCanvas;
    }

    /**
     * Stores the flag and pushes it down to every direct child, and from there through the whole
     * tree.
     */
    @Override
    public void setChangeContent(final boolean changeContent) {
        this.changeContent = changeContent;
        this.directChild = this.getDirectChild();
        if (this.directChild != null) {
            for (int i = this.directChild.length - 1; i >= 0; --i) {
                this.directChild[i].setChangeContent(changeContent);
            }
        }
    }

    @Override
    public void resetContentSize(final EditorController editorController) {
        // Skipped while reading. Otherwise, when changeContent is set, each direct child resizes
        // its content and bounds are flagged for recalculation; any exception is caught and
        // dropped, ending the loop early.
        if (super.isFCReadFlag()) {
            return;
        }
        try {
            if (this.changeContent) {
                this.directChild = this.getDirectChild();
                if (this.directChild != null) {
                    for (int i = this.directChild.length - 1; i >= 0; --i) {
                        this.directChild[i].resetContentSize(editorController);
                    }
                }
                this.setRecalcBounds(true);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Both temporary colours are only stored here; paint hands them to each drawn child and then
     * clears them.
     */
    @Override
    public void setTempLineColor(final Color color) {
        this.lineColor = color;
    }

    @Override
    public void setTempFillColor(final Color color) {
        this.tempFillColor = color;
    }

    /**
     * True when this object or any direct child needs its path recalculated; composite children
     * answer for their own subtrees the same way.
     */
    @Override
    public boolean getIsRecalPath() {
        if (super.getIsRecalPath()) {
            return true;
        }
        this.directChild = this.getDirectChild();
        if (this.directChild != null) {
            for (final ShapeObject shapeObject : this.directChild) {
                if (shapeObject.getIsRecalPath()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the flag on this object and every direct child; addObject, insertObject and
     * removeObject call super.setRecalPath when only this object should be marked.
     */
    @Override
    public void setRecalPath(final boolean recalPath) {
        super.setRecalPath(recalPath);
        final ShapeObject[] directChild = this.getDirectChild();
        if (directChild != null) {
            for (final ShapeObject shapeObject : directChild) {
                shapeObject.setRecalPath(recalPath);
            }
        }
    }

    /**
     * Runs the superclass reset and each child's reset before lockRatio records the child ratios
     * for this object.
     */
    @Override
    public void resetLockParam() {
        super.resetLockParam();
        this.directChild = this.getDirectChild();
        if (this.directChild != null) {
            for (int i = 0; i < this.directChild.length; ++i) {
                this.directChild[i].resetLockParam();
            }
        }
        this.lockRatio();
    }

    /**
     * Records, through the resizer, each child's placement relative to this object's start point
     * and size. When the shape has zero width or height and hasMatchingSize accepts the current
     * children, the earlier ratios are kept.
     */
    @Override
    public void lockRatio() {
        final BaseShape shapeByPointer = this.getShapeByPointer();
        final double startX = shapeByPointer.getStartX();
        final double startY = shapeByPointer.getStartY();
        this.directChild = this.getDirectChild();
        if ((shapeByPointer.getEndX() - startX == 0.0 || shapeByPointer.getEndY() - startY == 0.0) && this.getResizer().hasMatchingSize(this.directChild)) {
            return;
        }
        final double width = shapeByPointer.getWidth();
        final double height = shapeByPointer.getHeight();
        this.getResizer().computeRatios(startX, startY, width, height, this.directChild);
    }

    /**
     * Created on first use and reused after that.
     */
    public ShapeResizer getResizer() {
        if (this.resizer == null) {
            this.resizer = new ShapeResizer();
        }
        return this.resizer;
    }

    /**
     * Shares the showBounds cache and showBoundsChanged flag with getShowBounds. objectType 21
     * always recomputes from the superclass and leaves the flag set, so the next call to either
     * method computes again. Other composites rebuild only when flagged: objectType 22 starts from
     * its own final shape, and then each child's bounds are merged in.
     */
    @Override
    public Rectangle2D.Float getObjectShapeBounds() {
        if (this.showBounds == null) {
            this.showBounds = new Rectangle2D.Float(0.0f, 0.0f, 0.0f, 0.0f);
        }
        final int objectType = this.objectType;
        if (objectType == 21) {
            this.setShowBoundsChanged(true);
            this.showBounds = super.getObjectShapeBounds();
            this.setShowBoundsChanged(true);
            return this.showBounds;
        }
        if (this.showBoundsChanged) {
            if (objectType == 21) {
                this.showBounds.setRect(super.getObjectShapeBounds());
            }
            else if (objectType == 22) {
                this.showBounds.setRect(this.getFinalShape(this.getRectBounds(false)).getBounds2D());
            }
            final ShapeObject[] directChild = this.getDirectChild();
            if (directChild != null) {
                for (final ShapeObject shapeObject : directChild) {
                    final Rectangle2D.Float bounds = shapeObject.getObjectShapeBounds();
                    // A zero width is raised to 1, or else a zero height, so a flat child still
                    // extends the union.
                    if (bounds.getWidth() == 0.0) {
                        bounds.setRect(bounds.getX(), bounds.getY(), 1.0, bounds.getHeight());
                    }
                    else if (bounds.getHeight() == 0.0) {
                        bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), 1.0);
                    }
                    this.showBounds.add(bounds);
                }
            }
            this.showBoundsChanged = false;
        }
        return this.showBounds;
    }

    /**
     * Uses the same cache and flag as getObjectShapeBounds but merges each child's
     * getShowBounds(type). Before merging, linked text children are laid out again. Unless type is
     * 4, the bounds of the object's animation paths are added.
     */
    @Override
    public Rectangle2D.Float getShowBounds(final int type) {
        if (this.showBounds == null) {
            this.showBounds = new Rectangle2D.Float(0.0f, 0.0f, 0.0f, 0.0f);
        }
        // For objectType 21 with type 3 or a WP read, a sheet whose main save root path starts
        // with the given prefix takes the superclass bounds directly and keeps the flag set.
        if ((type == 3 || this.isWPRead()) && this.objectType == 21) {
            boolean useSuperBounds = false;
            if(cellObjectSheet!=null) {
                DoorsSheet doorsSheet = cellObjectSheet;
                if (doorsSheet != null && doorsSheet.getParent() != null && this.cellObjectSheet.getParent().getMainSave() != null) {
                    final String rootPath = this.cellObjectSheet.getParent().getMainSave().getRootPath();
                    if (rootPath != null && rootPath.startsWith("4.1.18")) {
                        useSuperBounds = true;
                    }
                }
            }

            if (useSuperBounds) {
                this.setShowBoundsChanged(true);
                this.showBounds = super.getShowBounds(type);
                this.setShowBoundsChanged(true);
                return this.showBounds;
            }
        }
        if (this.showBoundsChanged) {
            if (this.objectType == 21) {
                this.showBounds.setRect(super.getShowBounds(type));
            }
            else if (this.objectType == 22) {
                this.showBounds.setRect(this.getFinalShape(this.getRectBounds(false)).getBounds2D());
            }
            this.directChild = this.getDirectChild();
            final EditorController activeMediator = MainApp.getInstance().getActiveMediator();
            if (this.directChild != null) {
                final int length = this.directChild.length;
                Vector list = null;
                for (int i = 0; i < length; ++i) {
                    // The first pass collects, once per link chain, the first linked object of
                    // each chain among application type 1 children that need text recalculation.
                    if (((SolidObject) this.directChild[i]).isRecalcText && ((SolidObject) this.directChild[i]).fcNeedBool && this.directChild[i].getApplicationType() == 1 && ShapeHelper.isLinked(this.directChild[i])) {
                        if (list == null) {
                            list = new Vector();
                        }
                        final ShapeObject firstSolidInLink = SolidLinkUtils.getFirstSolidInLink(this.directChild[i]);
                        if (list.contains(firstSolidInLink)) {
                            continue;
                        }
                        list.add(firstSolidInLink);
                    }
                }
                // Those same children then resize their content without layout.
                for (int j = 0; j < length; ++j) {
                    if (((SolidObject) this.directChild[j]).isRecalcText && ((SolidObject) this.directChild[j]).fcNeedBool && this.directChild[j].getApplicationType() == 1 && ShapeHelper.isLinked(this.directChild[j])) {
                        this.directChild[j].resetContentSizeNoLayout(activeMediator);
                    }
                }
                // Each collected chain head whose data is a TextObjectEditor is laid out once, so
                // a chain shared by several children is not laid out repeatedly.
                if (list != null) {
                    for (int k = 0; k < list.size(); ++k) {
                        if (((ShapeObject) list.get(k)).getDataByPointer() instanceof TextObjectEditor) {
                            ((TextObjectEditor)((ShapeObject) list.get(k)).getDataByPointer()).dolayout();
                        }
                    }
                }
                // After a layout, every linked application type 1 child recalculates its text
                // boxes with its saved bakRState.
                if (list != null) {
                    for (int i = 0; i < length; ++i) {
                        if (this.directChild[i].getApplicationType() == 1 && ShapeHelper.isLinked(this.directChild[i])) {
                            ShapeHandleUtil.recalcTextBoxesWithMode(this.directChild[i], (activeMediator != null) ? activeMediator.getView() : null, ((SolidObject) this.directChild[i]).bakRState);
                        }
                    }
                }
                for (int i = 0; i < length; ++i) {
                    // The link layout flag is on only for the duration of the child's bounds call.
                    this.directChild[i].setLayoutFlagForLink(true);
                    final Rectangle2D.Float showBounds = this.directChild[i].getShowBounds(type);
                    this.directChild[i].setLayoutFlagForLink(false);
                    if (showBounds.getWidth() == 0.0) {
                        showBounds.setRect(showBounds.getX(), showBounds.getY(), 1.0, showBounds.getHeight());
                    }
                    else if (showBounds.getHeight() == 0.0) {
                        showBounds.setRect(showBounds.getX(), showBounds.getY(), showBounds.getWidth(), 1.0);
                    }
                    this.showBounds.add(showBounds);
                }
            }
            // Type 4 leaves animation paths out of the bounds.
            if (type != 4) {
                final int[] animationPathByPointer = this.getAnimationPathByPointer();
                if (animationPathByPointer != null) {
                    for (int i = animationPathByPointer.length - 1; i >= 0; --i) {
                        final ShapeObject animationPath = this.getAnimationPath(animationPathByPointer[i]);
                        if (animationPath != null) {
                            this.showBounds.add(animationPath.getShowBounds(type));
                        }
                    }
                }
            }
            this.showBoundsChanged = false;
        }
        return this.showBounds;
    }

    /**
     * The image is sized to the show bounds and drawn with an offset that moves the bounds' corner
     * to 0,0. For example, bounds (30, 40, 100, 50) give a 100 by 50 image and offset (-30, -40).
     * With needTranAlpha false a white background is filled first. Empty bounds give null.
     */
    @Override
    public com.android.java.awt.Image getViewImage(final boolean needTranAlpha) {
        if (this.getShowBounds().equals(ShapeAttributeUtils.EMPTY_BOUNDS)) {
            return null;
        }
        final ShapeObject[] directChild = this.getDirectChild();
        final Rectangle2D.Float showBounds = this.getShowBounds();
        final BufferedImage image = new BufferedImage((int) showBounds.width, (int) showBounds.height, 2);
        final Point2D.Float offset = new Point2D.Float(-showBounds.x, -showBounds.y);
        final Graphics graphics = (Graphics2D) image.getGraphics();
        if (!needTranAlpha) {
            graphics.setColor(Color.white);
            graphics.fillRect(0, 0, (int) showBounds.width, (int) showBounds.height);
        }
        // objectType 21 paints its own shape first; each child is then painted at scale 1 with the
        // same offset.
        if (this.getObjectType() == 21) {
            this.paint(graphics, 1.0, 1.0, offset);
        }
        if (directChild != null) {
            for (int i = 0; i < directChild.length; ++i) {
                directChild[i].paint(graphics, 1.0, 1.0, offset);
            }
        }
        graphics.dispose();
        return image;
    }

    /**
     * Flattens the tree into leaf objects, descending into composite children, and caches the
     * result in child; objectType 21 lists itself ahead of its children. Example: A with children
     * B and C, where C is composite, not objectType 21, and holds D and E, gives [B, D, E], or [A,
     * B, D, E] when A is objectType 21. Empty results return NULL_ARRAY uncached, but a childless
     * objectType 21 caches [this].
     */
    @Override
    public ShapeObject[] getObjects() {
        if (this.child != null) {
            return this.child;
        }
        this.directChild = this.getDirectChild();
        if (this.directChild == null) {
            if (this.objectType == 21) {
                this.child = new ShapeObject[] { this };
                return this.child;
            }
            return CompositeObject.NULL_ARRAY;
        }
        else {
            final ArrayList list = new ArrayList();
            if (this.objectType == 21) {
                list.add(this);
            }
            final int length = this.directChild.length;
            for (int i = 0; i < length; ++i) {
                if (this.directChild[i] != null) {
                    if (this.directChild[i].isComposite()) {
                        final ShapeObject[] objects = this.directChild[i].getObjects();
                        if (objects != null) {
                            for (int j = 0; j < objects.length; ++j) {
                                list.add(objects[j]);
                            }
                        }
                    }
                    else {
                        list.add(this.directChild[i]);
                    }
                }
            }
            if (list.size() > 0) {
                // toArray gets a one-slot array, which a single leaf fills directly; for more
                // leaves a new array of the right size is allocated.
                this.child = (ShapeObject[]) list.toArray(new ShapeObject[] { null });
                list.clear();
                return this.child;
            }
            return CompositeObject.NULL_ARRAY;
        }
    }


    /**
     * Builds the shirr outline as one path. objectType 21 contributes its own outline, plus the
     * children's unless it is resizing or shirring alone or has no children. Other composites
     * append only the children's outlines and return null when they have none.
     */
    @Override
    public GeneralPath getFinalShirrShape() {
        this.directChild = this.getDirectChild();
        GeneralPath path = null;
        if (this.getObjectType() == 21) {
            if (this.isSingleResize || this.isSingleShirr() || this.directChild == null) {
                return super.getFinalShirrShape();
            }
            path = new GeneralPath();
            path.append(super.getFinalShirrShape(), false);
        }
        if (this.directChild != null) {
            if (path == null) {
                path = new GeneralPath();
            }
            for (int i = 0; i < this.directChild.length; ++i) {
                path.append(this.directChild[i].getFinalShirrShape(), false);
            }
        }
        return path;
    }

    @Override
    public com.android.java.awt.Shape getFinalShape() {
        // objectType 21 returns only its own final shape; others join their children's shapes into
        // one GeneralPath, which is empty when there are no children.
        if (this.getObjectType() == 21) {
            return super.getFinalShape();
        }
        final GeneralPath h = new GeneralPath();
        this.directChild = this.getDirectChild();
        if (this.directChild != null) {
            for (int i = 0; i < this.directChild.length; ++i) {
                h.append(this.directChild[i].getFinalShape(), false);
            }
        }
        return h;
    }

    public final boolean isSingleResize() {
        return this.isSingleResize;
    }

    public final boolean isSingleShirr() {
        return this.isSingleShirr;
    }

    public final void setSingleShirr(final boolean isSingleShirr) {
        this.isSingleShirr = isSingleShirr;
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    /**
     * Children are saved first, each with its own column number in place of position.
     */
    @Override
    public void justSave(final RealTimeSaver saver, final DoorsSheet sheet, final int index, final int position, final boolean hasError, final int optStyle) {
        if (this.getDirectChild() != null && this.getDirectChild().length > 0) {
            for (int i = 0; i < this.getDirectChild().length; ++i) {
                final ShapeObject shapeObject = this.getDirectChild()[i];
                shapeObject.justSave(saver, sheet, index, shapeObject.getColumnNumber(), hasError, optStyle);
            }
        }
        super.justSave(saver, sheet, index, position, hasError, optStyle);
    }

    /**
     * Moves each child to targetSheet with this object, storing the new column numbers in the same
     * order and setting each child's column, sheet, shared attribute library and parent. The
     * caches are then reset as in setObjectChange, but the parent is not notified.
     */
    @Override
    public void prepareMove(final DoorsSheet sourceSheet, final int oldRow, final DoorsSheet targetSheet, final int newRow, final int type, final int flag) {
        super.prepareMove(sourceSheet, oldRow, targetSheet, newRow, type, flag);
        final int[] subPointer = this.getSubByPointer();
        if (subPointer != null) {
            final int length = subPointer.length;
            final int[] subByPointer = new int[length];
            for (int i = 0; i < length; ++i) {
                subByPointer[i] = AttrUtil.moveCellObject(sourceSheet, 49, subPointer[i], targetSheet, 49, -1, type, flag);
                final ShapeObject shapeObject = (ShapeObject) targetSheet.getCellObject(49, subByPointer[i]);
                shapeObject.setColumnNumber(subByPointer[i]);
                shapeObject.setCellObjectSheet(targetSheet);
                shapeObject.setSharedAttrLib(targetSheet.getParent().getSharedAttrLib());
                shapeObject.setParentObject(this);
            }
            this.setSubByPointer(subByPointer);
        }
        this.child = null;
        this.setConnectorChange();
        this.setShowBoundsChanged(true);
        this.directChild = null;
        this.setRecalcBounds(true);
    }

    public void removeAll() {
    }

    /**
     * mode selects the removal. 0 empties the column 49 slot and removes the shape through the shape
     * manager, 1 only empties the slot, and 2 only unlinks the pointer. The slot is kept whenever
     * the object's parent is a Group. With compound set, the edits are gathered into an ended compound
     * edit that records the child's former position. An object without a column, or a single child
     * list holding a different pointer, gives null.
     */
    public UndoEdit2 removeObject(final ShapeObject obj, final int mode, final boolean compound) {
        final int columnNumber = obj.getColumnNumber();
        if (columnNumber == -1) {
            return null;
        }
        // Removing the child of node type 1 resets the boss pointer to -1; insertObject sets it
        // for such a child.
        if (obj.getNodeType() == 1) {
            this.setBoss(-1);
        }
        super.setRecalPath(true);
        ECompoundEdit eCompoundEdit;
        if (compound) {
            eCompoundEdit = new ECompoundEdit();
        }
        else {
            eCompoundEdit = null;
        }
        // Slot and link removal happen before the pointer search, so they take effect even when
        // columnNumber is not in this object's list.
        if (mode == 0 || mode == 1) {
            if (!(obj.getParentObject() instanceof Group)) {
                this.cellObjectSheet.modifyCellObject(49, columnNumber, null);
            }
            if (mode == 0) {
                final UndoEdit2 k = this.cellObjectSheet.getParent().getLinkInfo().deleteLinkedObject(this.cellObjectSheet, obj);
                if (eCompoundEdit != null) {
                    eCompoundEdit.addEdit(k);
                }
            }
        }
        final int[] subPointer = this.getSubByPointer();
        if (subPointer != null) {
            final int length = subPointer.length;
            if (length == 1) {
                // With a single pointer, the list becomes null instead of an empty array, and the
                // undo edit records position 0.
                if (columnNumber == subPointer[0]) {
                    if (!(obj.getParentObject() instanceof Group)) {
                        obj.setParentObject(null);
                    }
                    this.setSubByPointer(null);
                    this.setObjectChange();
                    if (eCompoundEdit != null) {
                        final CanvasUtil.CompositeInsertUndoEdit addEdit = new CanvasUtil.CompositeInsertUndoEdit(this, obj, 0, 1, mode == 2, columnNumber);
                        eCompoundEdit.addEdit(addEdit);
                        eCompoundEdit.end();
                    }
                    return eCompoundEdit;
                }
                return null;
            }
            else {
                final int[] remaining = new int[length - 1];
                // Example: pointers [4, 7, 9] and column 7 give [4, 9] with removedIndex 1, which
                // goes into the undo edit. If the column is absent, nothing is rewritten and
                // control falls through to the end.
                int removedIndex = -1;
                int next = 0;
                for (int i = 0; i < length; ++i) {
                    if (subPointer[i] == columnNumber) {
                        removedIndex = i;
                    }
                    else {
                        remaining[next++] = subPointer[i];
                    }
                }
                if (removedIndex != -1) {
                    if (!(obj.getParentObject() instanceof Group)) {
                        obj.setParentObject(null);
                    }
                    this.setSubByPointer(remaining);
                    this.setObjectChange();
                    if (eCompoundEdit != null) {
                        final CanvasUtil.CompositeInsertUndoEdit addEdit2 = new CanvasUtil.CompositeInsertUndoEdit(this, obj, removedIndex, 1, mode == 2, columnNumber);
                        eCompoundEdit.addEdit(addEdit2);
                        eCompoundEdit.end();
                    }
                    return eCompoundEdit;
                }
            }
        }
        // Reached when the list is null or the column was not found; with compound set, an ended
        // compound edit holding only any link deletion is returned.
        if (eCompoundEdit != null) {
            eCompoundEdit.end();
        }
        return eCompoundEdit;
    }

    /**
     * Removes each object with compound edits and wraps them all in one ended compound edit; each
     * removeObject result, null included, is added as it is.
     */
    public UndoEdit2 removeObjects(final ShapeObject[] array, final int mode) {
        final ECompoundEdit eCompoundEdit = new ECompoundEdit();
        for (final ShapeObject shapeObject : array) {
            eCompoundEdit.addEdit(this.removeObject(shapeObject, mode, true));
        }
        eCompoundEdit.end();
        return eCompoundEdit;
    }

    public UndoEdit2 removeSelected() {
        return this.removeSelected(0);
    }

    public UndoEdit2 removeSelected(final int mode) {
        return this.removeSelected(mode, null, null);
    }

    /**
     * Removes every selected object from its own parent, which need not be this object, and
     * gathers all edits into one compound edit; null means nothing was selected. The shared static
     * list holds the selection, in reverse order, for the link and connector steps and is emptied
     * before returning.
     */
    public UndoEdit2 removeSelected(final int mode, final ShapeChangeEvent shapeChangeEvent, final EditorController editorController) {
        final ShapeObject[] selectedObjects = this.getSelectedObjects();
        if (selectedObjects != null) {
            CompositeObject.list.clear();
            for (int i = selectedObjects.length - 1; i >= 0; --i) {
                CompositeObject.list.add(selectedObjects[i]);
            }
            final ECompoundEdit eCompoundEdit = new ECompoundEdit();
            // With an event, links among the selected solids are undone first and recorded in a
            // SolidLinkUndoEdit, and the objects the unlink returns are handed to the event for
            // layout.
            if (shapeChangeEvent != null) {
                final SolidLinkUndoEdit solidLinkUndoEdit = new SolidLinkUndoEdit(editorController,2);
                final ShapeObject[] list = SolidLinkUtils.unlinkSolidsForUndo(CompositeObject.list, solidLinkUndoEdit);
                if (list != null) {
                    shapeChangeEvent.setLayoutObjForLink(list);
                }
                solidLinkUndoEdit.end();
                eCompoundEdit.addEdit(solidLinkUndoEdit);
            }
            super.setRecalPath(true);
            for (int j = selectedObjects.length - 1; j >= 0; --j) {
                final CompositeObject shapeObject = (CompositeObject) selectedObjects[j].getParentObject();
                if (shapeObject != null) {
                    eCompoundEdit.addEdit(shapeObject.removeObject(selectedObjects[j], mode, true));
                    selectedObjects[j].setParentObject(null);
                    // A group emptied by the removal is itself removed from its parent in the same
                    // mode, one level up only.
                    if (shapeObject.isGroup()) {
                        final ShapeObject[] objects = shapeObject.getObjects();
                        if ((objects == null || objects.length == 0) && shapeObject.getParentObject() != null) {
                            eCompoundEdit.addEdit(((CompositeObject) shapeObject.getParentObject()).removeObject(shapeObject, mode, true));
                            shapeObject.setParentObject(null);
                        }
                    }
                }
            }
            // Mode 0 also prepares connector deletion for the removed objects.
            if (mode == 0) {
                eCompoundEdit.addEdit(ShapeUndoEditKit.prepareConnectorDelete(CompositeObject.list));
            }
            CompositeObject.list.clear();
            eCompoundEdit.end();
            return eCompoundEdit;
        }
        return null;
    }

    public UndoEdit2 removeSelected(final ShapeChangeEvent shapeChangeEvent, final EditorController editorController) {
        return this.removeSelected(0, shapeChangeEvent, editorController);
    }

    /**
     * Inserts at position index, where -1 means append and larger values are clamped to the end. For
     * example, [A, B, C] with X at 1 gives [A, X, B, C]. A pointer that is already listed returns
     * null without changing the list. A column whose slot holds another object gets a fresh slot,
     * and node type 1 also makes the child the boss.
     */
    public UndoEdit2 insertObject(int index, final ShapeObject shapeObject, final int mode, final boolean b) {
        final int columnNumber = shapeObject.getColumnNumber();
        int column;
        if (columnNumber != -1) {
            final Object cellObject = this.cellObjectSheet.getCellObject(49, columnNumber);
            if (cellObject != null && cellObject != shapeObject) {
                column = this.cellObjectSheet.setCellObject(49, shapeObject);
                shapeObject.setColumnNumber(column);
            }
            else {
                column = columnNumber;
                this.cellObjectSheet.modifyCellObject(49, columnNumber, shapeObject);
            }
        }
        else {
            column = this.cellObjectSheet.setCellObject(49, shapeObject);
            shapeObject.setColumnNumber(column);
        }
        final int[] subPointer = this.getSubByPointer();
        int[] pointers;
        if (subPointer == null) {
            pointers = new int[] { column };
        }
        else {
            final int length = subPointer.length;
            for (int i = 0; i < length; ++i) {
                if (subPointer[i] == column) {
                    return null;
                }
            }
            pointers = new int[length + 1];
            if (index == -1) {
                index = length;
            }
            // Example: length 3 with index 5 gives insertAt 3, and because length is not greater
            // than index, no tail is copied.
            final int insertAt = (index <= length) ? index : length;
            System.arraycopy(subPointer, 0, pointers, 0, insertAt);
            pointers[insertAt] = column;
            if (length > index) {
                System.arraycopy(subPointer, insertAt, pointers, insertAt + 1, length - index);
            }
        }
        super.setRecalPath(true);
        this.setSubByPointer(pointers);
        shapeObject.setParentObject(this);
        this.setObjectChange();
        if (b) {
            shapeObject.clearLocationPoint();
        }
        shapeObject.setApplicationType(this.getApplicationType());
        if (shapeObject.getNodeType() == 1) {
            this.setBoss(column);
        }
        CanvasUtil.CompositeInsertUndoEdit veeErUndo = null;
        // The undo edit's flag is true only when the original column was reused and mode is 1.
        if (b) {
            veeErUndo = new CanvasUtil.CompositeInsertUndoEdit(this, shapeObject, index, 0, columnNumber == column && mode == 1, column);
        }
        return veeErUndo;
    }

    public ShapeObject[] ungroup() {
        return null;
    }

    public void setUndoResize(final boolean receiveOldBounds) {
    }

    /**
     * A top-level group searches all leaves from getObjects, refreshing the child cache; any other
     * composite looks only at its direct children. The selected ones come back in list order, or
     * null when none is selected, with the shared static list used as scratch space.
     */
    @Override
    public ShapeObject[] getSelectedObjects() {
        CompositeObject.list.clear();
        if (this.isGroup() && this.getParentObject() == null) {
            this.child = this.getObjects();
            if (this.child != null) {
                for (int length = this.child.length, i = 0; i < length; ++i) {
                    if (this.child[i].isSelected()) {
                        CompositeObject.list.add(this.child[i]);
                    }
                }
            }
        }
        else {
            this.directChild = this.getDirectChild();
            if (this.directChild != null) {
                for (int length2 = this.directChild.length, j = 0; j < length2; ++j) {
                    if (this.directChild[j].isSelected()) {
                        CompositeObject.list.add(this.directChild[j]);
                    }
                }
            }
        }
        final int size = CompositeObject.list.size();
        if (size > 0) {
            final ShapeObject[] array = new ShapeObject[size];
            CompositeObject.list.toArray(array);
            CompositeObject.list.clear();
            return array;
        }
        return null;
    }

    /**
     * Propagates the undo flag to every direct child, and through them to the whole tree.
     */
    @Override
    public void setUndo(final boolean undo) {
        super.setUndo(undo);
        final ShapeObject[] directChild = this.getDirectChild();
        if (directChild != null) {
            for (final ShapeObject shapeObject : directChild) {
                shapeObject.setUndo(undo);
            }
        }
    }

    /**
     * Lists each pointer with the object in its slot, then appends the superclass description.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        final int[] subByPointer = this.getSubByPointer();
        if (subByPointer != null) {
            for (int i = 0; i < subByPointer.length; ++i) {
                sb.append(";========" + subByPointer[i] + "=======" + (ShapeObject) this.cellObjectSheet.getCellObject(49, subByPointer[i]));
            }
        }
        sb.append(";               ***Group:---" + super.toString());
        return sb.toString();
    }

    /**
     * Stores the flag and passes it to each direct child, last to first.
     */
    @Override
    public void setMouseMove(boolean b)
    {
        isMouseMove = b;
        directChild = this.getDirectChild();
        if(directChild!=null)
        {
            for(int i=directChild.length-1;i>=0;i--)
            {
                directChild[i].setMouseMove(b);
            }
        }
    }
    /**
     * Nesting depth of active clone calls on the non-copy path, one entry per call; shared by all
     * instances.
     */
    static transient ArrayList<Boolean> mark = new ArrayList<Boolean>();
    /**
     * Objects cloned during the current outermost clone run, awaiting adjustRegroupID; emptied
     * when that run ends.
     */
    static transient ArrayList<ShapeObject> regroupList = new ArrayList<ShapeObject>();
    /**
     * Scratch vector shared by getSelectedObjects and removeSelected; each empties it before use
     * and before returning.
     */
    private static transient Vector list = new Vector();
}
