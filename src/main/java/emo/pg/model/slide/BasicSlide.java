/*
 * Holds one presentation page (slide, master, note page or handout master, told apart by
 * getModelType()) on top of a DoorsSheet. The page's shapes live as cell objects in row 49, and
 * the page keeps only an ordered SolidBlock array of their column numbers, which is its z-order.
 * Page settings such as header and footer text, color schemes, hiding and the spring table are
 * keyed integers in the others attribute array, often pointing at further cells. Fill and
 * transition values live in the shared attribute library under attrType and are re-pointed through
 * assign. Most calls need iSheet and lib, which adjustAfterOpen, setSheet or open set first.
 * getObjects rebuilds its cached shape array whenever objectChanged is set, and the fill type 3
 * background paint is cached on the parent Presentation.
 */
package emo.pg.model.slide;

import android.util.Log;

import app.autosave.RealTimeSaver;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.slide.strings.PlaceholderStrings;
import app.util.ErrorLogger;

import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.TexturePaint;

import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageRenderer;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.isf.EncodeInput;
import emo.commonkit.isf.InkPathBuilder;
import emo.commonkit.media.PGMedia;
import emo.commonkit.media.sound.SoundPlayer;
import emo.commonobj.PaintCache;
import emo.commonobj.Picture;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.SlideLayout;
import emo.commonpg.ArrayUtils;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.file.FilePathObject;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.objects.Group;
import emo.interfaces.pg.Slide2;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.AnimationInfoEdit;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.view.Block;
import emo.simpletext.view.SolidBlock;
import emo.wp.control.TextObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BasicSlide extends Block implements AttributedObject, Slide2 {

    /**
     * Column of this page in its sheet. It is -1 until adjustAfterOpen, setCol or setID assigns
     * it, and getID() returns it.
     */
    protected transient int column = -1;

    /**
     * Attribute type under which fill and transition values are read and written in lib: 201326602
     * for model types 0, 1 and 3, and 268435473 otherwise. The choice is made once, at
     * construction, from getModelType(), which returns 4 at this level.
     */
    protected transient int attrType = getModelType() == 0 || getModelType() == 1 || getModelType() == 3 ? 201326602 : 268435473;
    /**
     * Set through setChanged, for example by replaceObject after a removal, and read back by
     * isChanged.
     */
    private transient boolean isChanged;
    protected transient int state = 0;
    /**
     * Page and viewport sizes recorded by setTempViewSize and only handed back by the matching
     * getters.
     */
    private transient int slideH;
    private transient int slideW;
    private transient int viewportW;
    private transient int viewportH;
    /**
     * Owning presentation, set by open or setParent and cleared by dispose. getBackground reads
     * and writes its paint cache, so it must be set before a page is painted.
     */
    protected transient Presentation parent;

    /**
     * Sheet whose row 49 holds the shape cells and whose other rows hold the text, layout, color
     * scheme, spring and animation cells referenced from others.
     */
    protected transient DoorsSheet iSheet;
    /**
     * Shared attribute library of the sheet's parent, taken again whenever a new non-null sheet is
     * attached.
     */
    protected transient SharedAttrLib lib;

    /**
     * Cache of the shapes behind solidBlock. getObjects rebuilds it only while objectChanged is
     * true, and getUseImagesPath reads it as it stands.
     */
    protected transient ShapeObject[] objs;

    /**
     * Lock state for writeLock and writeUnlock. numWriters counts nested acquisitions by
     * currWriter, and a numReaders above zero also makes a writer wait.
     */
    private int numReaders;
    private int numWriters;
    private Thread currWriter;

    /**
     * Copy of the presentation's cached background paint, taken at the start of each getBackground
     * call.
     */
    private transient Paint backgroundPaint;

    /**
     * The old* fields mirror the presentation's record of the settings the cached paint was built
     * with. getBackground copies them in before comparing them with the current fill.
     */
    private transient int oldFillType;

    private transient int oldPaintType;

    private transient String oldPath;

    private transient int oldAlpha;

    private transient int oldOption;

    /**
     * Picture stretch offsets of the cached paint. All four must match the current offsets for
     * that paint to be reused.
     */
    private transient float oldPicStretchL, oldPicStretchR, oldPicStretchUp, oldPicStretchDown;

    private transient int oldColorMode;
    private transient boolean oldHasFill;

    /**
     * Value stored by setTempScale and returned by getTempScale, with no other use here.
     */
    private transient double tempScale;

    /**
     * Does nothing at this level and adds nothing to the compound edit.
     */
    public void updateDateTime(ECompoundEdit compoundEdit) {
    }

    /**
     * Pushes this page's color-scheme column (key 32748) to one shape. When the page has no column
     * of its own, a slide falls back to its master's column and a note page to its note master's.
     * Any other page passes the unset value on as it is.
     */
    @Override
    public void refresh(ShapeObject target) {
        int schemeRow = -1;
        schemeRow = AttrUtil.getInt(others, 32748);
        if (!AttrUtil.isSet(schemeRow)) {
            if (this.isSlide()) {
                schemeRow = AttrUtil.getInt(((Slide) this).getMaster().getOthers(), 32748);
            } else if (this.isNotepage()) {
                schemeRow = AttrUtil.getInt(((NotePage) this).getMaster().getOthers(), 32748);
            }
        }
        PUtilities.setSchemeIndex(target, schemeRow);
    }

    /**
     * Does the same lookup as refresh(ShapeObject) for every top-level shape, by model type: 4
     * uses the slide master and 5 the note master. A note page whose master is null returns before
     * touching any shape.
     */
    public void refresh() {
        int schemeRow = -1;
        schemeRow = AttrUtil.getInt(others, 32748);
        if (!AttrUtil.isSet(schemeRow) && getModelType() == 4) {
            schemeRow = AttrUtil.getInt(((Slide) this).getMaster().getOthers(), 32748);
        } else if (!AttrUtil.isSet(schemeRow) && getModelType() == 5) {
            if (((NotePage) this).getMaster() == null) {
                return;
            }
            schemeRow = AttrUtil.getInt(((NotePage) this).getMaster().getOthers(), 32748);
        }
        final int length = getObjectCount();
        for (int i = 0; i < length; i++) {
            PUtilities.setSchemeIndex(this.getObject(i), schemeRow);
        }
    }

    /**
     * Detaches the page from oldSheet. Animations are cleared first, then the inherited clear runs
     * and the page's own cell at (row, getCol()) is emptied. After that, each shape is cleared
     * against the aux sheet and its row-49 cell set to null. The loop stops at the first index
     * whose shape is null.
     */
    @Override
    public void clear(DoorsSheet oldSheet, int row, int col) {
        animationList = getAnimationList();
        if (animationList != null) {
            animationList.clearAnimations();
        }
        super.clear(oldSheet, row, col);
        oldSheet.setDoorsUnit(row, getCol(), null);
        int len = getObjectCount();
        for (int i = 0; i < len; i++) {
            DoorsAttribute da = getObject(i);
            if (da == null) {
                break;
            }
            da.clear(oldSheet.getAuxSheet(), 49, oldSheet.getAuxSheet().getID());
            oldSheet.modifyCellObject(49, getObject(i).getColumnNumber(), null);
        }
    }

    /**
     * Runs after loading, once the inherited adjustment is done: binds the page to iSheet, takes
     * the shared attribute library from the sheet's parent and records col as this page's column.
     */
    @Override
    public void adjustAfterOpen(final DoorsSheet iSheet, int row, int col) {
        super.adjustAfterOpen(iSheet, row, col);
        this.iSheet = iSheet;
        this.lib = iSheet.getParent().getSharedAttrLib();
        column = col;
    }

    /**
     * Moves the page to iSheet. After the inherited move, the sheet and library are switched, and
     * lib keeps its old value when the new sheet has no parent. Each shape cell is then copied
     * from oldSheet's aux row 49 into the new aux sheet, and its block is re-pointed at the copy's
     * column.
     */
    @Override
    public void prepareMove(DoorsSheet oldSheet, int oldRow, DoorsSheet iSheet, int row, int col, int newSlideType) {
        super.prepareMove(oldSheet, oldRow, iSheet, row, col, newSlideType);

        this.iSheet = iSheet;
        if (this.iSheet.getParent() != null) {
            lib = this.iSheet.getParent().getSharedAttrLib();
        }

        // Copy all the objects in the slide to the new sheet and point the blocks at the copies.
        for (int i = 0; i < getObjectCount(); i++) {
            // Reads through oldSheet by the block's current source, because iSheet already refers
            // to the new sheet at this point.
            ShapeObject shape = (ShapeObject) oldSheet.getCellObject(49, solidBlock[i].getSource());
            int newShapeCol = AttrUtil.copyCellObject(oldSheet.getAuxSheet(), 49, shape.getColumnNumber(), iSheet.getAuxSheet(), 49, -1, oldSheet.getID(), iSheet.getID());
            solidBlock[i].setSource(newShapeCol);
        }
    }

    /**
     * Add an object to the slide and maintain the order of the z axis at the same time.
     *
     * @param shape The object to be added.
     */
    public void addObject4FC(ShapeObject shape) {
        // Stores the shape as a new cell in row 49 and makes its object ID equal to the column
        // returned.
        shape.setParent(this);
        shape.setApplicationType(2);
        int shapeCol = iSheet.setCellObject(49, shape);
        shape.setColumnNumber(shapeCol);
        shape.resetObjectID(); // Object ID and column number unification
        shape.setObjectID(shapeCol); // Set ID
        // solidBlockNum4FC is the next free slot, and the array may have been presized by
        // setObjectSize4FC. When full, the array grows by exactly one: with 3 of 3 slots filled, a
        // 4-slot copy is made and the new block goes to index 3.
        if (solidBlock == null) {
            solidBlockNum4FC = 0;
            solidBlock = new SolidBlock[1];
        } else if (solidBlockNum4FC >= solidBlock.length) {
            SolidBlock[] csolidBlock = solidBlock;
            solidBlock = new SolidBlock[solidBlockNum4FC + 1];
            System.arraycopy(csolidBlock, 0, solidBlock, 0, solidBlockNum4FC);
        }
        solidBlock[solidBlockNum4FC] = new SolidBlock();
        solidBlock[solidBlockNum4FC].setSource(shapeCol);
        solidBlockNum4FC++;
    }

    /**
     * Trims the block array at its first null slot, because getObjectCount returns the array
     * length and would otherwise count unfilled slots. For example, 5 presized slots with 3 filled
     * become a 3-slot array. Slots after the first null are dropped even if filled, and an empty
     * result becomes null.
     */
    public void checkObjectList4FC() {
        if (solidBlock == null) {
            return;
        }
        int len = solidBlock.length;
        for (int i = 0; i < len; i++) {
            if (solidBlock[i] == null) {
                SolidBlock[] newSolidBlock = new SolidBlock[i];
                System.arraycopy(solidBlock, 0, newSolidBlock, 0, i);
                solidBlock = newSolidBlock;
                if (solidBlock.length == 0) {
                    solidBlock = null;
                }
                break;
            }
        }
        // Also catches an array that was allocated with length 0 and had no null slot to stop at.
        if (solidBlock != null && solidBlock.length == 0) {
            solidBlock = null;
        }
    }

    /**
     * Returns at once when no sheet is attached. Otherwise it drops the library, runs the
     * inherited disposal and releases the animation helper. It then clears the parent, the shape
     * cache, the paint builder and the ink list.
     */
    @Override
    public void dispose() {
        if (iSheet == null) {
            return;
        }

        this.lib = null;

        super.dispose();

        if (this.animationList != null) {
            this.animationList.release();
        }
        this.animationList = null;
        parent = null;
        objs = null;
        ti = null;
        clearList();
    }

    /**
     * Fixed sheet row for each page kind, tested in this order. Model types 0 and 1 both count as
     * main master and share one row. The result is -1 when no kind matches.
     */
    public int getRow() {
        if (isSlide()) {
            return 104;
        } else if (isMainMaster()) {
            return 101;
        } else if (isNoteMaster()) {
            return 103;
        } else if (isNotepage()) {
            return 105;
        } else if (isHandoutMaster()) {
            return 100;
        }
        return -1;
    }


    public SharedAttrLib getSharedAttrLib() {
        return lib;
    }

    /**
     * Switches only when the sheet differs. A new non-null sheet also brings its parent's shared
     * attribute library, while setting null keeps the previous lib.
     */
    public void setSheet(DoorsSheet sheet) {
        if (iSheet != sheet) {
            iSheet = sheet;
            if (sheet != null) {
                lib = iSheet.getParent().getSharedAttrLib();
            }
        }
    }

    public int getCol() {
        return column;
    }

    public void setCol(int col) {
        column = col;
    }

    /**
     * Copies the page into newSheet. The inherited clone is attached to newSheet, and each shape
     * is re-parented with its object ID set to its column number. Unless flag equals 805306368,
     * the copy's animation-list cell is removed from newSheet and its animation-list and
     * spring-list keys (16070, 16107) are dropped. The ink list of the copy is always reset.
     */
    @Override
    public DoorsAttribute clone(DoorsSheet oldSheet, int oldRow, DoorsSheet newSheet, int newRow, int flag) {
        BasicSlide bs = (BasicSlide) super.clone(oldSheet, oldRow, newSheet, newRow, flag);
        bs.setSheet(newSheet);
        int count = bs.getObjectCount();
        for (int i = 0; i < count; i++) {
            ShapeObject shape = bs.getObject(i);
            shape.setParent(bs);
            shape.setObjectID(shape.getColumnNumber());
        }
        if (flag != 805306368) {
            int animationListRow = bs.getAnimationListRow();
            // Only positive rows are removed; getAnimationListRow gives -1 when the key is unset.
            if (animationListRow > 0) {
                AttrUtil.removeCellObject(newSheet, animationListRow, 0, newSheet.getID());
            }
            bs.others = AttrUtil.remove(AttrUtil.remove(bs.getOthers(), 16070), 16107);
        }
        bs.list = null;
        AbstractDoorsObject.getFlag(flag);
        return bs;
    }

    /**
     * Shallow copy with the transient page links cut: parent, animation helper, shape cache and
     * ink list are cleared. objectChanged makes the copy's first getObjects call rebuild from its
     * own blocks.
     */
    @Override
    public Object clone() {
        BasicSlide bs = (BasicSlide) super.clone();
        bs.parent = null;
        bs.animationList = null;
        bs.objs = null;
        bs.objectChanged = true;
        bs.list = null;
        return bs;
    }

    /**
     * Same as setCol, because the page ID and the page column are one value.
     */
    public void setID(int id) {
        column = id;
    }

    /**
     * Setters on lib return the shared-attribute index that now holds this page's values. The page
     * is re-pointed only when that index differs from the current one, with this sheet's ID passed
     * as both source and target.
     */
    protected void assign(int slideAttrID) {
        if (slideAttrID != getSharedAttrIndex()) {
            this.setSharedAttrIndex(lib, slideAttrID, iSheet.getID(), iSheet.getID());
        }
    }

    protected BasicSlide() {

    }

    /**
     * Attaches the page to a presentation and its main sheet. A slide is linked to the master
     * whose ID it stores, or to the first main master when none matches. Every shape is
     * re-parented and deselected. On slides, each text placeholder of an odd or even placeholder
     * type, looked at one level into composite shapes, gets its editing range updated against the
     * outline row.
     */
    public void open(Presentation parent) {
        setParent(parent);
        setSheet(parent.getMainSheet());
        if (isSlide()) {
            Slide s = (Slide) this;
            MainMaster m = parent.getMainMasterByID_2(s.getMasterID());
            if (m == null) { // Fall back to the first master
                m = parent.getMainMaster_2(0);
            }
            s.setMaster(m);
        }
        // A view exists only when the presentation has a mediator; otherwise deselection receives
        // a null handler.
        EditHandler handler = parent.getMediator() == null ? null : parent.getMediator().getView();
        for (int i = 0; i < getObjectCount(); i++) {
            ShapeObject shape = getObject(i);
            shape.setParent(this);
            shape.setSelected(handler, false);
            if (isSlide()) {
                if (shape.isComposite()) {
                    ShapeObject[] os = shape.getObjects();
                    for (int j = 0; j < os.length; j++) {
                        if (PGRenderUtils.isOddPlaceholderType(os[j].getPlaceHolderType()) ||
                                PGRenderUtils.isEvenPlaceholderType(os[j].getPlaceHolderType())) {
                            if (os[j].getDataByPointer() instanceof TextObject) {
                                PgTextUtils.updateEditingRange((TextObject) os[j].getDataByPointer(), parent.getMainSheet(), parent.getOutlineRow());
                            }
                        }
                    }
                } else if (PGRenderUtils.isOddPlaceholderType(shape.getPlaceHolderType()) ||
                        PGRenderUtils.isEvenPlaceholderType(shape.getPlaceHolderType())) {
                    if (shape.getDataByPointer() instanceof TextObject) {
                        PgTextUtils.updateEditingRange((TextObject) shape.getDataByPointer(), parent.getMainSheet(), parent.getOutlineRow());
                    }
                }
            }
        }
    }

    /**
     * Replaces the z-ordered column list. Existing SolidBlock objects are reused when the length
     * is unchanged; otherwise a fresh array is filled. A null or empty input leaves the page with
     * no shapes.
     */
    public void setObjectList(int[] shapeNo) {
        if (shapeNo == null || shapeNo.length == 0) {
            solidBlock = null;
        } else {
            if (solidBlock == null || solidBlock.length != shapeNo.length) {
                solidBlock = new SolidBlock[shapeNo.length];
            }
            for (int i = 0; i < shapeNo.length; i++) {
                if (solidBlock[i] == null) {
                    solidBlock[i] = new SolidBlock();
                }
                solidBlock[i].setSource(shapeNo[i]);
            }
        }
        // Clear the object array, fetch data from the relationship table next time you obtain it.
        objectChanged = true;
    }

    /**
     * Finds a shape whose object ID is id in the cached top-level shapes and, for groups, their
     * direct children. Each top-level shape is checked before that group's children, so the first
     * hit in this walk wins. Negative ids and pages without shapes give null.
     */
    public ShapeObject getLinkObjectByID(int id) {
        ShapeObject[] objls = this.getObjects();
        if (id < 0 || objls == null || objls == null) {
            return null;
        }
        for (int i = 0; i < objls.length; i++) {
            if (objls[i].getObjectID() == id) {
                return objls[i];
            } else if (objls[i].isGroup()) {
                ShapeObject shape = objls[i];
                ShapeObject[] objls1 = ((Group) shape).getObjects();
                if (objls1 != null) {
                    for (int j = 0; j < objls1.length; j++) {
                        if (objls1[j].getObjectID() == id) {
                            return objls1[j];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the blocks in z-order and returns the first shape with this object ID. For SmartArt
     * shapes, the direct children are checked right after the shape itself; children of ordinary
     * groups are not searched.
     */
    public ShapeObject getObjectByID(int id) {
        for (int i = 0; i < getObjectCount(); i++) {
            ShapeObject shape = getObject(i);
            if (shape.getObjectID() == id) {
                return shape;
            }
            if (shape.isSmartArt()) {
                ShapeObject[] children = shape.getDirectChild();
                if (children != null) {
                    int len = children.length;
                    for (int j = 0; j < len; j++) {
                        if (children[j].getObjectID() == id) {
                            return children[j];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes the first block whose source column equals shapecol. removeShapeCol replaces
     * solidBlock with a shorter array, so the loop must stop there or its later indices would no
     * longer match the array.
     */
    public void removeCellShape(int shapecol) {
        for (int i = 0; i < getObjectCount(); i++) {
            if (solidBlock[i].getSource() == shapecol) {
                removeShapeCol(i);
                break; // must break here
            }
        }
    }

    /**
     * Copies the source columns in z-order. It returns null, not an empty array, when the page has
     * no shapes, which setObjectList treats as an empty list.
     */
    public int[] getObjectList() {
        int len = getObjectCount();
        if (len > 0) {
            int[] shapeNo = new int[len];
            for (int i = 0; i < len; i++) {
                shapeNo[i] = solidBlock[i].getSource();
            }
            return shapeNo;
        }
        return null;
    }

    /**
     * Array length, so any null slots still in the array are counted. solidBlock is null rather
     * than empty when there are no shapes.
     */
    @Override
    public int getObjectCount() {
        return solidBlock == null ? 0 : solidBlock.length;
    }

    /**
     * Paint builder used by getBackground; it is created on first use and dropped by dispose.
     */
    protected transient PaintCache ti;

    /**
     * Returns the cached shape array and rebuilds it from row 49 whenever objectChanged is set.
     * insertShapeCol, removeShapeCol, changePosition and setObjectList set that flag. Between such
     * changes the same array instance is returned, and null means the page has no shapes.
     */
    @Override
    public ShapeObject[] getObjects() {
        if (objectChanged) {
            objectChanged = false;
            int n = getObjectCount();
            // Retrieve the object from the cell based on the number of the retrieved original object
            if (n > 0) {
                ShapeObject[] shapes = new ShapeObject[n];
                for (int i = 0; i < n; i++) {
                    int col = solidBlock[i].getSource();
                    shapes[i] = (ShapeObject) iSheet.getCellObject(49, col);
                }
                objs = shapes;
            } else if (n == 0) {
                objs = null;
            }
        }
        return objs;
    }

    /**
     * Stores so as a new row-49 cell and inserts its column at index. The returned column becomes
     * both its column number and its object ID.
     */
    private void backInsertShape(int index, ShapeObject so) {
        so.setParent(this);
        so.setApplicationType(2);
        int newShapeCol = iSheet.setCellObject(49, so);
        so.setColumnNumber(newShapeCol);
        so.setObjectID(newShapeCol);
        insertShapeCol(index, newShapeCol);
    }

    /**
     * Inserts a shape that is already stored, given by its column, at index clamped to 0..count. A
     * column with no shape is ignored. The shape loses any parent object, and its object ID is
     * reset and set to the column, so lookups by ID and by column agree.
     */
    public void addObject(int index, int shape) {
        if (index > getObjectCount()) {
            index = getObjectCount();
        }
        if (index < 0) {
            index = 0;
        }
        ShapeObject so = (ShapeObject) iSheet.getCellObject(49, shape);
        if (so == null) {
            return;
        }
        so.setParent(this);
        so.setParentObject(null);
        so.setApplicationType(2);
        so.resetObjectID();
        so.setObjectID(shape);
        so.setColumnNumber(shape);
        insertShapeCol(index, shape);
    }

    /**
     * Inserts using mode 0, which stores the shape as a new cell.
     */
    public void addObject(int index, ShapeObject shape) {
        addObject(index, shape, 0);
    }


    /**
     * withDraw 0 stores the shape as a new cell and inserts that column, and 1 inserts the shape's
     * existing column without storing it again. A shape with a negative column is always handled
     * with mode 0. Any other mode value leaves the list unchanged after the ID reset. The index is
     * clamped only at the top end.
     */
    public void addObject(int index, ShapeObject shape, int withDraw) {
        if (shape == null) {
            return;
        }
        shape.resetObjectID(); // Object ID and column number unification
        if (index > getObjectCount()) {
            index = getObjectCount();
        }
        int shapeCol = shape.getColumnNumber();
        if (shapeCol < 0) { // Objects without a column are stored first
            withDraw = 0;
        }
        if (withDraw == 0) {
            backInsertShape(index, shape);
            shape.setParentObject(null);
        } else if (withDraw == 1) {
            shape.setParent(this);
            shape.setParentObject(null);
            shape.setApplicationType(2);
            shape.setObjectID(shapeCol);
            insertShapeCol(index, shapeCol);
        }
    }

    /**
     * Inserts the columns one after another from index, so they keep their order: index 2 with {7,
     * 9} puts 7 at 2 and 9 at 3.
     */
    public void addObject(int index, int[] shape) {
        for (int i = 0; i < shape.length; i++) {
            addObject(index + i, shape[i]);
        }
    }


    public void addObject(int index, ShapeObject[] shape) {
        addObject(index, shape, 0);
    }


    /**
     * Places the shapes consecutively in the same way, each inserted with mode isDraw.
     */
    public void addObject(int index, ShapeObject[] shape, int isDraw) {
        for (int i = 0; i < shape.length; i++) {
            addObject(index + i, shape[i], isDraw);
        }
    }

    /**
     * Appends at the top of the z-order.
     */
    public void addObject(int shapeNo) {
        addObject(getObjectCount(), shapeNo);
    }


    public void addObject(ShapeObject shape) {
        addObject(getObjectCount(), shape);
    }

    public void addObject(ShapeObject[] shape) {
        addObject(getObjectCount(), shape);
    }


    /**
     * Moves one block from orginIndex to targetIndex by shifting the blocks in between one step
     * toward the freed slot. For [A, B, C, D], moving 0 to 2 gives [B, C, A, D] and moving 3 to 1
     * gives [A, D, B, C]. It returns false, with nothing changed, when the indices are equal or
     * either lies outside 0..count-1.
     */
    protected boolean changePosition(int orginIndex, int targetIndex) {
        boolean isSuccess = false;
        if (orginIndex == targetIndex) {
            return isSuccess;
        }
        if (checkIndex(orginIndex) && checkIndex(targetIndex)) {
            SolidBlock shapeTemp = solidBlock[orginIndex];
            if (orginIndex < targetIndex) {
                while (orginIndex < targetIndex) {
                    solidBlock[orginIndex] = solidBlock[orginIndex + 1];
                    orginIndex++;
                }
                solidBlock[targetIndex] = shapeTemp;
            } else if (orginIndex > targetIndex) {
                while (orginIndex > targetIndex) {
                    solidBlock[orginIndex] = solidBlock[orginIndex - 1];
                    orginIndex--;
                }
                solidBlock[targetIndex] = shapeTemp;
            }


            objectChanged = true;
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Set the forward and backward order of objects
     *
     * @param Shape
     * @param OrderType
     */

    public void changeOrder(ShapeObject[] Shape, int OrderType) {
        if (Shape == null) {
            return;
        }
        int i;
        // For a selection given in z-order, the loop direction keeps the shapes' relative order.
        // Sending [X, Y] to back moves Y to 0 first and X then below it, and bringing to front
        // walks forward so Y ends on top. The one-level moves run against the direction of travel,
        // so two adjacent selected shapes both move instead of swapping with each other.
        if (OrderType == 3) {// Send to back
            for (i = Shape.length - 1; i >= 0; i--) {
                changeOrder(Shape[i], 3);
            }
        } else if (OrderType == 4) {// Bring to the front
            for (i = 0; i < Shape.length; i++) {
                changeOrder(Shape[i], 4);
            }
        } else if (OrderType == 1) { // Go back one level
            for (i = 0; i < Shape.length; i++) {
                changeOrder(Shape[i], 1);
            }
        } else if (OrderType == 2) { // Go up one level
            for (i = Shape.length - 1; i >= 0; i--) {
                changeOrder(Shape[i], 2);
            }
        }
    }

    /**
     * Computes the target index and leaves the range check to changePosition. A shape not on the
     * page (index -1), a back step from index 0 or an up step from the top all give an
     * out-of-range index, so nothing moves.
     */
    private void changeOrder(ShapeObject shape, int OrderType) {
        int index = getObjectIndex(shape);
        int newindex = 0;
        if (OrderType == 3) {// Send to back
            newindex = 0;
        } else if (OrderType == 4) {// Bring to the front
            newindex = getObjectCount() - 1;
        } else if (OrderType == 1) {// Go back one level
            newindex = index - 1;
        } else if (OrderType == 2) {// Go up one level
            newindex = index + 1;
        }
        changePosition(index, newindex);
    }

    private boolean checkIndex(int index) {
        if (index < 0 || index >= getObjectCount()) {
            return false;
        }
        return true;
    }

    /**
     * A null shape removes the block at index and marks the page changed. Otherwise, when a shape
     * exists at index, the new shape is handed to the animation helper's createShapeEdit, and the
     * block list itself is not changed here.
     */
    public void replaceObject(int index, ShapeObject shape) {
        if (shape == null) {
            removeObject(index);
            setChanged(true);
        } else if (getObject(index) != null) {
            animationList.createShapeEdit(shape);
        }
    }

    /**
     * The slot is nulled before removeShapeCol builds the shorter array without it.
     */
    private void removeObject(int index, int orderType) {
        solidBlock[index] = null;
        removeShapeCol(index);
    }

    public void removeObject(int index) {
        removeObject(index, 0);
    }


    /**
     * Removes the first block holding this exact instance, then stops the shape's media if its
     * editor is a PGMedia. The stop runs even when the shape was not found on the page.
     */
    public void removeObject(ShapeObject shape) {
        for (int i = 0; i < getObjectCount(); i++) {
            if (getObject(i) == shape) {
                removeObject(i);
                break;
            }
        }
        if (shape != null) {
            ShapeEditor editor = shape.getDataByPointer();
            if (editor != null && editor instanceof PGMedia) {
                ((PGMedia) editor).stop(true);
            }
        }
    }

    /**
     * Same identity search, without the media stop.
     */
    public void removeObject(ShapeObject shape, int orderType) {
        for (int i = 0; i < getObjectCount(); i++) {
            if (getObject(i) == shape) {
                removeObject(i, orderType);
                break;
            }
        }
    }

    /**
     * Removes each shape in turn; shapes not on the page are passed over by the search.
     */
    public void removeObject(ShapeObject[] shape) {
        for (int i = 0; i < shape.length; i++) {
            removeObject(shape[i]);
        }
    }

    /**
     * Index in z-order by instance identity, with each shape read from the sheet rather than the
     * cache; -1 when absent.
     */
    @Override
    public int getObjectIndex(ShapeObject shape) {
        for (int i = 0; i < getObjectCount(); i++) {
            if (getObject(i) == shape) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the shape cell for block i directly from row 49, bypassing the objs cache. i must be
     * in 0..count-1 and its block non-null.
     */
    @Override
    public ShapeObject getObject(int i) {
        int col = solidBlock[i].getSource();
        return (ShapeObject) iSheet.getCellObject(49, col);
    }


    /**
     * Builds a new block array one longer, with the column at pos. For len 3 and pos 1, old block
     * 0 is copied, the new block goes to 1, and old blocks 1 and 2 move to 2 and 3. pos equal to
     * len appends, and pos must lie within 0..len for the copies to succeed.
     */
    private void insertShapeCol(int pos, int shapecol) {
        objectChanged = true;
        SolidBlock csolidBlock = new SolidBlock();
        csolidBlock.setSource(shapecol);
        int len = getObjectCount();
        if (len == 0) {
            solidBlock = new SolidBlock[1];
            solidBlock[0] = csolidBlock;
        } else {
            SolidBlock[] newSolidBlock = new SolidBlock[len + 1];
            System.arraycopy(solidBlock, 0, newSolidBlock, 0, pos);
            newSolidBlock[pos] = csolidBlock;
            if (pos < len) {
                System.arraycopy(solidBlock, pos, newSolidBlock, pos + 1, len - pos);
            }
            solidBlock = newSolidBlock;
        }
    }

    /**
     * Builds an array one shorter without the block at pos, or sets solidBlock to null when the
     * last block goes. For len 4: pos 0 copies blocks 1 to 3, and pos 3 (the tail, equal to the
     * new length) copies blocks 0 to 2. pos 2 copies blocks 0 and 1 and then block 3 into slot 2.
     */
    private void removeShapeCol(int pos) {
        objectChanged = true;
        int len = getObjectCount();
        if (len == 1) { // 1 -> 0 => null
            solidBlock = null;
        } else {
            SolidBlock[] csolidBlock = new SolidBlock[len - 1];
            if (pos == 0) { // Head
                System.arraycopy(solidBlock, pos + 1, csolidBlock, 0, len - 1);
            } else if (pos == csolidBlock.length) { // Tail
                System.arraycopy(solidBlock, 0, csolidBlock, 0, len - 1);
            } else { // Intermediate
                System.arraycopy(solidBlock, 0, csolidBlock, 0, pos);
                System.arraycopy(solidBlock, pos + 1, csolidBlock, pos, len - pos - 1);
            }
            solidBlock = csolidBlock;
        }
    }


    /**
     * Placeholder of the given type with no position requirement.
     */
    @Override
    public ShapeObject getHolder(int type) {
        return getHolder(type, -1);
    }

    /**
     * Creates nothing at this level and returns null.
     */
    public ShapeObject createHolder(int selectedType) {

        return null;
    }

    public boolean isNeedRecalText() {
        return needRecalText;
    }

    public void setNeedRecalText(boolean needRecalText) {
        this.needRecalText = needRecalText;
    }

    /**
     * Returns the first shape in z-order whose placeholder type equals type. Position 1 or 2 also
     * requires the same layout position, and any other position accepts every match. For a group,
     * the last child whose placeholder type is neither -1 nor 0 is tested instead of the group, or
     * the group itself when it has no such child.
     */
    public ShapeObject getHolder(int type, int position) {
        for (int i = 0; i < getObjectCount(); i++) {
            ShapeObject shape = getObject(i);
            if (shape.isGroup()) {
                ShapeObject[] shapes = shape.getObjects();
                for (int j = 0; j < shapes.length; j++) {
                    if (shapes[j].getPlaceHolderType() != -1 && shapes[j].getPlaceHolderType() != 0) {
                        shape = shapes[j];
                    }
                }
            }
            if (shape.getPlaceHolderType() == type) { // Same type, return the first one directly.
                if (position == 1
                        || position == 2) { // For the left or right position, the location type must match.
                    if (shape.getLayoutPosition() == position) {
                        return shape;
                    }
                } else { // Others, as long as the type matches.
                    return shape;
                }
            }
        }
        return null;
    }

    /**
     * Stored as 1 or 0; isAutoUpdateDateTime reads an unset key as false.
     */
    public void setAutoUpdateDateTime(boolean s) {
        others = AttrUtil.setInt(others, 16062, s ? 1 : 0, false);
    }

    public boolean isAutoUpdateDateTime() {
        int row = AttrUtil.getInt(others, 16062);
        return AttrUtil.isSet(row) ? (row == 0 ? false : true) : false;
    }


    /**
     * An unset index reads as 0.
     */
    public int getDateTimeAutoIndex() {
        int row = AttrUtil.getInt(others, 16063);
        return AttrUtil.isSet(row) ? row : 0;
    }


    public void setDateTimeAutoIndex(int index) {
        others = AttrUtil.setInt(others, 16063, index, false);
    }

    /**
     * Values outside 0..PgModelUtil.getMaxLanguageFormat() fall back to format 0, as does an unset
     * key.
     */
    public int getHeaderLanuageFormat() {
        int row = AttrUtil.getInt(others, 16067);
        if (AttrUtil.isSet(row) && (row >= 0 && row <= PgModelUtil.getMaxLanguageFormat())) {
            return row;
        }
        return 0;
    }


    public void setHeaderLanuageFormat(int id) {
        others = AttrUtil.setInt(others, 16067, id, false);
    }

    public short[] getHeaderFooter() {
        return PgModelUtil.getHeaderFooter(others);
    }

    public void setHeaderFooter(short[] hf) {
        others = PgModelUtil.removeHeaderFooter(others);
        others = AttrUtil.merge(others, hf, false);
    }

    public void removeHeaderFooter() {
        others = PgModelUtil.removeHeaderFooter(others);
    }

    /**
     * Get the date.
     */
    @Override
    public String getDateTimeString() {
        // Reads the stored text from row 24 by the column under key 32742; an unset key gives the
        // empty string. When that text is null or empty and auto-update is on, a new string is
        // formatted from the language format and the auto index. It is stored with
        // setDateTimeString before it is returned.
        int col = AttrUtil.getInt(others, 32742);
        String dt;
        if (!AttrUtil.isSet(col)) {
            dt = "";
        } else {
            dt = (String) iSheet.getCellObject(24, col);
        }
        if (((dt == null || dt.length() == 0)) && isAutoUpdateDateTime()) {
            dt = PgModelUtil.formatDateTime(getHeaderLanuageFormat(), getDateTimeAutoIndex());
            setDateTimeString(dt);
        }
        return dt;
    }

    /**
     * Stores the text in row 24 and points key 32742 at the column returned.
     */
    public void setDateTimeString(String text) {
        int col = iSheet.setCellObject(24, text);
        others = AttrUtil.setInt(others, 32742, col, false);
    }

    /**
     * Get the header content.
     */
    @Override
    public String getHeaderContent() {
        // An unset key gives the empty string; otherwise the row-24 cell is returned as it is,
        // which may be null.
        int col = AttrUtil.getInt(others, 32744);
        if (!AttrUtil.isSet(col)) {
            return "";
        } else {
            return (String) iSheet.getCellObject(24, col);
        }
    }

    public void setHeaderContent(String text) {
        int col = iSheet.setCellObject(24, text);
        others = AttrUtil.setInt(others, 32744, col, false);
    }


    @Override
    public String getFooterContent() {
        int col = AttrUtil.getInt(others, 32743);
        return !AttrUtil.isSet(col) ? "" : (String) iSheet.getCellObject(24, col);
    }


    public void setFooterContent(String text) {
        int col = iSheet.setCellObject(24, text);
        others = AttrUtil.setInt(others, 32743, col, false);
    }


    /**
     * Header, date/time and footer visibility default to shown when their key is unset, unlike the
     * date auto-update flag, which defaults to off.
     */
    @Override
    public boolean isShowHeader() {
        int isShow = AttrUtil.getInt(others, 16099);
        return AttrUtil.isSet(isShow) ? isShow == 0 ? false : true : true;
    }


    public void setShowHeader(boolean s) {
        others = AttrUtil.setInt(others, 16099, s ? 1 : 0, false);
    }


    @Override
    public boolean isShowDateTime() {
        int s = AttrUtil.getInt(others, 16061);
        return AttrUtil.isSet(s) ? (s == 0 ? false : true) : true;
    }


    public void setShowDateTime(boolean s) {
        others = AttrUtil.setInt(others, 16061, s ? 1 : 0, false);
    }


    @Override
    public boolean isShowFooter() {
        int s = AttrUtil.getInt(others, 16065);
        return AttrUtil.isSet(s) ? (s == 0 ? false : true) : true;
    }


    public void setShowFooter(boolean s) {
        others = AttrUtil.setInt(others, 16065, s ? 1 : 0, false);
    }

    public void setShowNumber(boolean s) {
        others = AttrUtil.setInt(others, 16066, s ? 1 : 0, false);
    }

    /**
     * The default for an unset key depends on the page: numbers are shown on note masters and note
     * pages and hidden elsewhere.
     */
    @Override
    public boolean isShowNumber() {
        int s = AttrUtil.getInt(others, 16066);
        if (!AttrUtil.isSet(s)) {
            return isNoteMaster() || isNotepage();
        }
        return s == 0 ? false : true;
    }

    /**
     * No byte form at this level; returns null.
     */
    @Override
    public byte[] getBytes(DoorsSheet iSheet, int AttributeGroupID) {
        return null;
    }

    public boolean wantAdjustAllObjects() {
        return adjustAllObjects;
    }

    /**
     * Set by setAdjustAllObjects and read by wantAdjustAllObjects, with no other use in this
     * class.
     */
    private transient boolean adjustAllObjects;
    transient boolean recalcBackground = true;

    /**
     * Return the background paint.
     *
     * @param s
     * @return
     */
    public Paint getBackground(Shape s) {
        return getBackground(s, 0);
    }

    // The gradient background paint is cached on the presentation and reused while its settings are unchanged.
    @Override
    public Paint getBackground(Shape s, int colorMode) {
        // Created lazily because dispose drops the builder.
        if (ti == null) {
            ti = new PaintCache();
        }
        // All fill settings come from the fill entry under background attribute type 268435479, so
        // they can be compared with the settings the cached paint was built from.
        int fill = getFill();
        int fillType = FillPaintKit.getFillType(lib, 268435479, fill);
        int pictureType = FillPaintKit.getTextureLayout(lib, 268435479, fill);
        float picStretchL = FillPaintKit.getOffsetLeft(lib, 268435479, fill);
        float picStretchR = FillPaintKit.getOffsetRight(lib, 268435479, fill);
        float picStretchUp = FillPaintKit.getOffsetTop(lib, 268435479, fill);
        float picStretchDown = FillPaintKit.getOffsetBottom(lib, 268435479, fill);
        boolean hasFill = FillPaintKit.isFillOn(lib, 268435479, fill);
        BufferedImage img = null;
        // oldPath starts every call as null and is filled only when the presentation holds a
        // cached paint, so no path from an earlier call takes part in the comparison.
        oldPath = null;
        // The cached paint is only valid for the same shape width.
        if (fillType == 3 && s.getBounds2D().getWidth() != parent.getOldShapeWidth()) {
            parent.setBackgroundPaint(null);
        }
        // Within the fill type 3 branch, backgroundPaint is non-null exactly when the old* fields
        // were just refreshed from the presentation below. The reuse test therefore never compares
        // against settings left from another call.
        backgroundPaint = parent.getBackgroundPaint();

        if (fillType == 3 && parent.getBackgroundPaint() != null) {
            oldFillType = parent.getOldFillType();
            oldPaintType = parent.getOldPaintType();
            oldPath = parent.getOldPath();
            oldAlpha = parent.getOldAlpha();
            oldOption = parent.getOldOption();
            oldColorMode = parent.getOldColorMode();
            oldPicStretchL = parent.getOldPicStretchL();
            oldPicStretchR = parent.getOldPicStretchR();
            oldPicStretchUp = parent.getOldPicStretchUp();
            oldPicStretchDown = parent.getOldPicStretchDown();
            oldHasFill = parent.getOldHasFill();
        }

        // Picture fill: build a texture paint from the image at its physical size.
        if (pictureType == 3 && fillType == 1) {
            String name = null;
            FilePathObject urlObj = FillPaintKit.getPictureFile(lib, 268435479, getFill());
            if (urlObj != null) {
                name = urlObj.getPath();
            } else {
                name = FillPaintKit.getPictureFilePath(lib, 268435479, getFill());
            }
            if (name != null) {
                IMetedata mc = PictureUtil.getPictureService().getMetedata(name);
                int newWidth = 0;
                int newHeight = 0;
                // Without metadata no image is loaded, and the code falls through to the general
                // paint built at the end.
                if (mc != null) {
                    newWidth = mc.getWidth();
                    newHeight = mc.getHeight();
                    float xdpi = mc.getPhysicalWidthDpi();
                    float ydpi = mc.getPhysicalHeightDpi();
                    int dpi = Units.DPI;
                    // When the image's physical DPI differs from Units.DPI, the pixel size is
                    // rescaled with rounding. An image 300 pixels wide at an xdpi of 150, with
                    // Units.DPI at 100, gets newWidth (int)(300 * 100 / 150 + 0.5) = 200.
                    if (xdpi != dpi || ydpi != dpi) {
                        newWidth = (int) (newWidth * dpi / xdpi + 0.5f);
                        newHeight = (int) (dpi * newHeight / ydpi + 0.5f);
                    }
                    img = PictureUtil.getPictureService().getImage(name, newWidth, newHeight, 0);
                    // The picture service may return another size, which is then scaled to exactly
                    // newWidth by newHeight so the tile rectangle matches the image.
                    if (img != null && (img.getWidth() != newWidth || img.getHeight() != newHeight)) {
                        img = ImageRenderer.getZoomImage(img, newWidth, newHeight);
                    }
                }
                // Returning here bypasses the presentation cache, so a picture fill is loaded and
                // built again on every call.
                if (img != null) {
                    return new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
                }
            }
        }
        // True only when all four stretch offsets equal those of the cached paint.
        boolean isStretch = (oldPicStretchL == picStretchL) && (oldPicStretchR == picStretchR) &&
                (oldPicStretchUp == picStretchUp) && (oldPicStretchDown == picStretchDown);
        if (fillType == 3) { // It is controlled to draw only once.
            FilePathObject urlObj = FillPaintKit.getTextureFile(lib, 268435479, getFill());
            int alpha = FillPaintKit.getTransparency(lib, 268435479, getFill());
            int gradientType = FillPaintKit.getTextureLayout(lib, 268435479, getFill());
            // Reuse the cached paint when the fill settings are unchanged.
            if (oldFillType == fillType && oldPaintType == pictureType && oldAlpha == alpha &&
                    oldOption == gradientType && oldColorMode == colorMode &&
                    (urlObj == null || urlObj.getPath() == null || urlObj.getPath().equals(oldPath))) {
                // Besides matching settings, the cached paint is reused only when its image is
                // absent or still has a bitmap and the fill on/off flag is unchanged. The cached
                // paint for this fill type is treated as a TexturePaint.
                if (backgroundPaint != null && (((TexturePaint) backgroundPaint).getImage() == null
                        || ((TexturePaint) backgroundPaint).getImage().getBitmap() != null) && isStretch && oldHasFill == hasFill) {
                    return backgroundPaint;
                }
            }

            // A new paint is built, and its settings are recorded on the presentation, which
            // becomes the cache that later calls from pages of this presentation compare against.
            Paint texturePaint = ti.getPaintWithOptions(lib, 268435479, getFill(), s, false, getColorScheme(), colorMode, false, 1);

            parent.setOldFillType(fillType);
            parent.setOldPaintType(pictureType);

            // A texture without a file keeps the previously recorded path; a null current path
            // counts as a match in the reuse test.
            if (urlObj != null && urlObj.getPath() != null) {
                parent.setOldPath(urlObj.getPath());
            }

            parent.setOldAlpha(alpha);
            parent.setOldOption(gradientType);
            parent.setOldColorMode(colorMode);
            // Recording the width lets a later call drop the cache when it paints into a shape of
            // another width.
            parent.setOldShapeWidth(s.getBounds2D().getWidth());

            parent.setBackgroundPaint(texturePaint);

            parent.setOldPicStretchL(picStretchL);
            parent.setOldPicStretchR(picStretchR);
            parent.setOldPicStretchUp(picStretchUp);
            parent.setOldPicStretchDown(picStretchDown);
            parent.setOldHasFill(hasFill);
            return texturePaint;
        } else {
            // Other fill types are built fresh on each call by the paint builder, without the
            // presentation cache.
            return ti.getPaintWithOptions(lib, 268435479, getFill(), s, false, getColorScheme(), colorMode, false, 1);
        }
    }

    @Override
    public int getBackgroundFillType() {
        return FillPaintKit.getFillType(lib, 268435479, getFill());
    }

    /**
     * No linked slides at this level; returns null.
     */
    @Override
    public Slide2[] getLinkSlides(boolean object2BufferedImage) {
        return null;
    }

    public Slide2 getNotePage() {
        return null;
    }

    /**
     * Only slides have notes. The note element is read from row 23 by the column under key 32746.
     * When it is missing and a note pane exists, a new element is allocated in the pane's
     * document, holding the add-notes prompt followed by a carriage return, and stored with
     * setNote. Without a pane, a missing note stays null.
     */
    public ComposeElement getNote() {
        if (isSlide()) {
            SimpleTextView view = PgTextUtils.getNotePaneOf(parent);
            int col = AttrUtil.getInt(others, 32746);
            ComposeElement note = (ComposeElement) iSheet.getCellObject(23, col);
            if (note == null && view != null) {
                note = PModelUtil.allocateRange(11, PgTextUtils.getNotePaneOf(parent).getDocument(),
                        (PlaceholderStrings.addNotesPrompt + "\r").toCharArray());
                setNote(note);
            }
            return note;
        }
        return null;
    }

    /**
     * Does the same lookup without creating a prompt note, so the result may be null.
     */
    public ComposeElement getNoteForFC() {
        if (isSlide()) {
            return (ComposeElement) iSheet.getCellObject(23, AttrUtil.getInt(others, 32746));
        }
        return null;
    }

    /**
     * Only the element's offset column is kept, and element must not be null.
     */
    public void setNote(ComposeElement element) {
        int offsetCol = element.getOffsetCol();
        others = AttrUtil.setInt(others, 32746, offsetCol, false);
    }

    @Override
    public ShapeObject getSecondText() {
        return null;
    }

    @Override
    public ShapeObject getText() {
        return null;
    }

    @Override
    public Slide2 getSlide() {
        return null;
    }

    @Override
    public ShapeObject getTitle() {
        return null;
    }

    @Override
    public Slide2 getMaster() {
        return null;
    }

    @Override
    public Slide2 getPairMaster() {
        return null;
    }

    /**
     * All kind tests derive from getModelType(): 0 slide master, 1 title master, 2 handout master,
     * 3 note master, 4 slide and 5 note page. This class returns 4.
     */
    @Override
    public boolean isSlide() {
        return getModelType() == 4;
    }

    /**
     * True when the stored layout type is 0; a page without a layout reports -1.
     */
    @Override
    public boolean isTitleSlide() {
        return getLayoutType() == 0;
    }

    public String getSlideName() {
        return null;
    }

    @Override
    public boolean isHandoutMaster() {
        return getModelType() == 2;
    }

    @Override
    public boolean isMainMaster() {
        return getModelType() == 0 || getModelType() == 1;
    }

    /**
     * False at this level, even for model types that isMainMaster accepts.
     */
    @Override
    public boolean isMaster() {
        return false;
    }

    @Override
    public boolean isNoteMaster() {
        return getModelType() == 3;
    }

    @Override
    public boolean isNotepage() {
        return getModelType() == 5;
    }

    @Override
    public boolean isDefaultNote() {
        return true;
    }

    @Override
    public int getID() {
        return getCol();
    }

    @Override
    public int getModelType() {
        return 4;
    }

    @Override
    public int getAttrType() {
        return attrType;
    }

    public boolean isSlideMaster() {
        return getModelType() == 0;
    }

    public boolean isTitleMaster() {
        return getModelType() == 1;
    }


    @Override
    public Presentation getParent() {
        return parent;
    }

    public void setParent(Presentation a) {
        parent = a;
    }

    @Override
    public DoorsSheet getSheet() {
        return iSheet;
    }

    /**
     * The screen size comes from the presentation, so parent must be set.
     */
    @Override
    public int getScreenHeight() {
        return parent.getScreenSize().height;
    }

    @Override
    public int getScreenWidth() {
        return parent.getScreenSize().width;
    }

    /**
     * Points key 32749 at an existing row-37 layout cell without storing anything.
     */
    public void setSlideLayout(int slideLayoutCellNO) {
        others = AttrUtil.setInt(others, 32749, slideLayoutCellNO, false);
    }

    /**
     * Set layout information for a slide.
     */
    public void setSlideLayout(SlideLayout s) {
        if (getSlideLayout() != null) {
            others = AttrUtil.remove(others, 32749);
        }
        int col = iSheet.setCellObject(37, s);
        others = AttrUtil.setInt(others, 32749, col, false);
    }

    /**
     * -1 when no layout is referenced.
     */
    public int getSlideLayoutCol() {
        int row = AttrUtil.getInt(others, 32749);
        return !AttrUtil.isSet(row) ? -1 : row;
    }

    /**
     * Get layout information for a slide.
     */
    public SlideLayout getSlideLayout() {
        int col = AttrUtil.getInt(others, 32749);
        return !AttrUtil.isSet(col) ? null : (SlideLayout) iSheet.getCellObject(37, col);
    }

    /**
     * Add a standard color scheme method to the slide.
     */
    public void addStdColorScheme(ColorScheme cs) {
        // Appends to the full list from getAllColorScheme and writes it back through
        // setAllColorScheme. For pages other than the slide master, both calls forward along the
        // same chain of masters.
        ColorScheme[] colors = this.getAllColorScheme();
        ColorScheme[] newc = new ColorScheme[colors.length + 1];
        System.arraycopy(colors, 0, newc, 0, colors.length);
        newc[colors.length] = cs;
        setAllColorScheme(newc);
    }

    /**
     * Only the slide master (model type 0) edits its list: the first scheme equal to cs is removed
     * and the shorter list stored. Slides forward to their master and title masters to their pair
     * master, and other page kinds do nothing. A scheme not in the list changes nothing.
     */
    public void removeStdColorScheme(ColorScheme cs) {
        if (cs == null) {
            return;
        }
        if (getModelType() == 0) {
            ColorScheme[] colors = this.getAllColorScheme();
            int index = -1;
            for (int i = 0; i < colors.length; i++) {
                if (colors[i].equals(cs)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                ColorScheme[] newc = new ColorScheme[colors.length - 1];
                ArrayUtils.removeElementAt(colors, newc, index);
                setAllColorScheme(newc);
            }
        } else if (getModelType() == 4) {
            ((Slide) this).getMaster().removeStdColorScheme(cs);
        } else if (getModelType() == 1) {
            ((MainMaster) this).getPairMaster().removeStdColorScheme(cs);
        }

    }

    /**
     * Accepts indexes 0 to 7 that also fall inside the current list, then removes by value. The
     * first scheme equal to the one at index is therefore the one removed.
     */
    public void removeStdColorScheme(int index) {
        if (index < 0 || index > 7) {
            return;
        }
        ColorScheme[] colors = getAllColorScheme();
        if (index >= 0 && index < colors.length) {
            ColorScheme cs = colors[index];
            removeStdColorScheme(cs);
        }
    }

    /**
     * Get the color scheme of the slide.
     */
    @Override
    public ColorScheme getColorScheme() {
        // Returns null when key 32748 is unset, with no fallback to the master. When the key is
        // set but its row-36 cell is empty, a main master attached to a presentation gets
        // ColorScheme.getDefaultScheme(0).
        int schemeRow = AttrUtil.getInt(others, 32748);
        if (!AttrUtil.isSet(schemeRow)) {
            return null;
        }
        ColorScheme cs = (ColorScheme) iSheet.getCellObject(36, schemeRow);
        return cs = (cs == null && this.isMainMaster() && getParent() != null) ? ColorScheme.getDefaultScheme(0) : cs;
    }


    /**
     * -1 when this page stores no scheme of its own.
     */
    public int getColorSchemeColumn() {
        int row = AttrUtil.getInt(others, 32748);
        return !AttrUtil.isSet(row) ? -1 : row;
    }


    /**
     * Get the column number corresponding to the palette.
     */
    @Override
    public int getColorSchemeCol() {
        // Slides and note pages without their own scheme use their master's own column, which may
        // itself be -1. Other pages return -1 directly.
        int col = this.getColorSchemeColumn();
        if (col == -1) {
            if (isSlide()) {
                col = ((Slide) this).getMaster().getColorSchemeColumn();
            } else if (isNotepage()) {
                col = ((NotePage) this).getMaster().getColorSchemeColumn();
            } else {
                return col;
            }
        }
        return col;
    }

    /**
     * Set the color scheme of the slide.
     */
    public int setColorScheme(ColorScheme cs) {
        // A null scheme removes the key and returns -1. Otherwise the scheme is stored in row 36,
        // and its column is both referenced and returned.
        if (cs == null) {
            others = AttrUtil.remove(others, 32748);
            return -1;
        }
        int col = iSheet.setCellObject(36, cs);
        others = AttrUtil.setInt(others, 32748, col, false);
        return col;
    }


    /**
     * Negative columns remove the key, as setColorScheme(null) does.
     */
    public void setColorSchemeColumn(int col) {
        if (col < 0) {
            others = AttrUtil.remove(others, 32748);
        } else {
            others = AttrUtil.setInt(others, 32748, col, false);
        }
    }

    /**
     * Change the color scheme method
     */
    public boolean changeColorScheme(ColorScheme cs) {
        // Returns false only when a stored scheme exists and equals cs; an unset key or an empty
        // cell always leads to storing cs. In every case, refresh() then pushes the page's scheme
        // column to all its shapes.
        boolean changed = false;
        int colCS = AttrUtil.getInt(others, 32748);
        boolean result = AttrUtil.isSet(colCS);
        if (result) { // If there was an old color scheme before
            ColorScheme oldCS = (ColorScheme) iSheet.getCellObject(36, colCS);
            if (oldCS != null && !oldCS.equals(cs)) {
                others = AttrUtil.remove(others, 32748);
                setColorScheme(cs);
                changed = true;
            } else if (oldCS != null) {
                changed = false;
            } else {
                setColorScheme(cs);
                changed = true;
            }
        } else { // Set color scheme directly if the old color scheme has never been used before
            setColorScheme(cs);
            changed = true;
        }

        refresh();

        return changed;
    }

    /**
     * Only the slide master stores the column of its scheme list; other pages ignore the call.
     */
    public void setAllColorScheme(int allColorSchemeRow)
    {
        if(this.isSlideMaster()) {
            others = AttrUtil.setInt(others, 32747, allColorSchemeRow, false);
        }
    }

    /**
     * Set all color scheme methods
     */
    public void setAllColorScheme(ColorScheme[] cs) {
        // The list is stored on the slide master. Title masters forward to their pair master and
        // slides to their master. Note pages, note masters and handout masters forward to the
        // presentation's first main master.
        if (this.isSlideMaster()) {
            int colorRow = iSheet.setCellObject(75, cs);
            others = AttrUtil.setInt(others, 32747, colorRow, false);
        } else if (this.isTitleMaster()) {
            ((MainMaster) this).getPairMaster().setAllColorScheme(cs);
        } else if (this.isSlide()) {
            ((Slide) this).getMaster().setAllColorScheme(cs);
        } else if (this.isNotepage() || this.isHandoutMaster()
                || this.isNoteMaster()) {
            parent.getMainMaster_2(0).setAllColorScheme(cs);
        }
    }


    /**
     * Raw value of key 32747, returned without checking whether it is set.
     */
    public int getAllColorSchemeCol() {
        return AttrUtil.getInt(others, 32747);
    }

    /**
     * For a slide master, returns a new ColorScheme[] copied from the stored list. When no list is
     * stored yet, the default list is created, stored and returned, so the first read changes the
     * page. Title masters and slides read through their master. Any other page reads through the
     * presentation's first main master, or returns null without a presentation.
     */
    public ColorScheme[] getAllColorScheme() {

        if (getModelType() == 0) {
            ColorScheme[] colors;
            int allColorSchemeRow = AttrUtil.getInt(others, 32747);
            if (AttrUtil.isSet(allColorSchemeRow)) {
                Object[] result = (Object[]) iSheet.getCellObject(75, allColorSchemeRow);
                colors = new ColorScheme[result.length];
                System.arraycopy(result, 0, colors, 0, result.length);
            } else {
                colors = ColorScheme.createDefaultColorScheme();
                setAllColorScheme(colors);
            }
            return colors;
        } else if (this.isTitleMaster()) {
            return ((MainMaster) this).getPairMaster().getAllColorScheme();
        } else if (this.isSlide()) {
            return ((Slide) this).getMaster().getAllColorScheme();
        } else {
            if (parent == null) {
                return null;
            }
            return parent.getMainMaster_2(0).getAllColorScheme();
        }
    }

    /**
     * Get the handwritten information entered on the slide.
     */
    public List<EncodeInput> getList() {
        // Built once from the ink shapes among the current top-level shapes and kept until
        // clearList. Shapes added or removed in the meantime are not reflected.
        if (list == null) {
            list = new ArrayList<>();
            ShapeObject[] objs = getObjects();
            int len = objs == null ? 0 : objs.length;
            ShapeObject obj;
            for (int i = 0; i < len; i++) {
                obj = objs[i];
                if (InkPathBuilder.isIsfObject(obj)) {
                    InkPathBuilder.collectTarget(list, obj);
                }
            }
        }
        return list;
    }

    public void clearList() {
        if (list != null) {
            list.clear();
            list = null;
        }
    }


    /**
     * Fill reference stored as attribute 19 under attrType, at this page's shared index.
     */
    @Override
    public int getFill() {
        return lib.getAttrValue(attrType, getSharedAttrIndex(), 19);
    }


    /**
     * -1 removes the fill attribute and any other value sets it. Either way the library returns
     * the index that now holds the values, and assign adopts it.
     */
    public void setFill(int nid) {
        int id;
        if (nid == -1) {
            id = lib.removeAttr(attrType, getSharedAttrIndex(), 19);
        } else {
            id = lib.setInt(attrType, getSharedAttrIndex(), 19, nid);
        }
        assign(id);
    }

    /**
     * Both follow-master checks answer false at this level.
     */
    public boolean isBackgroundFollowMaster() {
        return false;
    }

    public boolean isSchemeFollowMaster() {
        return false;
    }

    /**
     * Whether the slide is hidden
     *
     * @return
     */
    public boolean isHide() {
        // Only bit 0 of key 16069 marks the page hidden; an unset key means shown.
        int hide = AttrUtil.getInt(others, 16069);
        boolean result = AttrUtil.isSet(hide);
        if (!result) {
            return false;
        }
        return (hide & 0x01) != 0;
    }

    /**
     * Set the status of whether the slide is hidden
     *
     * @param hide
     */
    public void setHide(boolean hide) {
        // Other bits of an existing value are kept: from 6, hiding gives 7 and showing again gives
        // 6. The 0xfffe mask also drops any bits above bit 15. Without an existing value, the key
        // is written as 1 or 0.
        int newHide = (hide) ? 1 : 0;
        int oldHide = AttrUtil.getInt(others, 16069);
        if (AttrUtil.isSet(oldHide)) {
            if (hide) {
                newHide = oldHide | 0x01;
            } else {
                newHide = oldHide & 0xfffe;
            }
        }
        others = AttrUtil.setInt(others, 16069, newHide, false);
    }

    public boolean isChanged() {
        return isChanged;
    }

    @Override
    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    /**
     * Replaces the animation helper without touching any stored cells.
     */
    public void resetAnimationList(SlideAnimationHelper m) {
        animationList = m;
    }

    /**
     * Remove the cached animation list and the animation info cells it refers to.
     */
    public void removeTempAniationList() {
        // Runs only when a list row is referenced and a helper is loaded. Each row-76 animation
        // info cell named by the helper's item is deleted, last first, and then the value at
        // column 0 of the list row. Key 16070 itself stays in others.
        int row = getAnimationListRow();
        if (row != -1 && animationList != null) {
            AnimationItem animationItem = animationList.getAnimationItem();
            int count = animationItem.getLength();
            int[] itemLists = animationItem.getAnimationInfoCol();
            for (int i = count - 1; i >= 0; i--) {
                iSheet.delCellObject(76, itemLists[i]);
            }
            iSheet.delRowObjectOneValue(row, 0);
        }
    }

    /**
     * Created on demand by getAnimationList; clone() and dispose drop it.
     */
    transient SlideAnimationHelper animationList;

    /**
     * Get animation List cell number
     *
     * @return
     */
    public int getAnimationListRow() {
        int row = AttrUtil.getInt(others, 16070);
        return !AttrUtil.isSet(row) ? -1 : row;
    }

    public void setAnimationListRow(int row) {
        // A non-negative row whose column-0 cell is empty is stored as -1 instead; negative rows
        // are stored as given.
        row = row >= 0 && iSheet.getCellObject(row, 0) == null ? -1
                : row;
        others = AttrUtil.setInt(others, 16070, row, false);
    }

    public SlideAnimationHelper getAnimationList() {
        if (animationList == null) {
            animationList = new SlideAnimationHelper(this);
        }
        return animationList;
    }

    /**
     * Animation scheme type and index, only stored and returned by the accessors below.
     */
    private transient int type;
    private transient int asIndex;

    public void setAnimationScheme(int type, int asIndex) {
        this.type = type;
        this.asIndex = asIndex;
    }

    public int getAnimationSchemeType() {
        return type;
    }

    public int getAniamtionSchemeIndex() {
        return asIndex;
    }

    public void setTempScale(double m) {
        tempScale = m;
    }

    public double getTempScale() {
        return tempScale;
    }

    public void setTempViewSize(int w, int h, int vw, int vh) {
        slideW = w;
        slideH = h;
        viewportW = vw;
        viewportH = vh;
    }

    public int getHeight() {
        return slideH;
    }

    public int getWidth() {
        return slideW;
    }

    public int getViewportW() {
        return viewportW;
    }

    public int getViewportH() {
        return viewportH;
    }

    /**
     * Scales every shape except object type 11 by dw and dh, then recomputes the slide's object
     * bounds. Factors within 0.0001 of 1 on both axes count as no change, so 1.00005 and 0.99999
     * return at once. The controller passed on is null when there is no view.
     */
    public void pageObjectSet(float dw, float dh, EditHandler editView) {
        if (Math.abs(dw - 1) < 0.0001 && Math.abs(dh - 1) < 0.0001) {
            return;
        }
        // Scale the objects, handwriting input excluded
        final int count = getObjectCount();
        for (int i = 0; i < count; i++) {
            ShapeObject shape = getObject(i);
            if (shape.getObjectType() != 11) {
                PgModelUtil.scaleObject(shape, dw, dh, editView != null ? editView.getMediator() : null);
            }
        }
        PUtilities.recalcSlideObjectsBounds(this, editView);
    }

    /**
     * Hands all shapes, type 11 included, to PgModelUtil.scaleObjects together with mx and my. It
     * uses the same no-change threshold and recomputes bounds afterwards.
     */
    public void pageObjectSet(float dw, float dh, float mx, float my, EditHandler editView) {
        if ((Math.abs(dw - 1) < 0.0001 && Math.abs(dh - 1) < 0.0001)) {
            return;
        }
        new ArrayList<ShapeObject>();
        List<ShapeObject> spObj = new ArrayList<ShapeObject>();
        for (int i = 0; i < getObjectCount(); i++) {
            ShapeObject so = getObject(i);
            spObj.add(so);
        }
        EditorController controller = editView != null ? editView.getMediator() : null;
        if (spObj.size() > 0) {
            PgModelUtil.scaleObjects(this, spObj, dw, dh, mx, my, controller);
        }
        PUtilities.recalcSlideObjectsBounds(this, editView);
    }

    /**
     * Transition settings are attributes under attrType, and each setter adopts the index the
     * library returns through assign. Unset values read as: auto advance false, sub type 0, type
     * 0, speed 2, time 0, sound loop false, sound effect 0 and advance on click true.
     */
    public boolean isTransitionAuto() {
        int auto = lib.getAttrValue(attrType, getSharedAttrIndex(), -241);
        return AttrUtil.isSet(auto) ? (auto == 0 ? false : true) : false;
    }

    public int getTransitionSubType() {
        int subType = lib.getAttrValue(attrType, getSharedAttrIndex(), -237);
        return !AttrUtil.isSet(subType) ? 0 : subType;
    }

    public void setTransitionSubType(int type) {
        assign(lib.setInt(attrType, getSharedAttrIndex(), -237, type));
    }

    public int getTransitionType() {
        int type = lib.getAttrValue(attrType, getSharedAttrIndex(), -243);
        return !AttrUtil.isSet(type) ? 0 : type;
    }

    public void setTransitionType(int type) {
        assign(lib.setInt(attrType, getSharedAttrIndex(), -243, type));
    }

    public int getTransitionSpeed() {
        int speed = lib.getAttrValue(attrType, getSharedAttrIndex(), -239);
        return !AttrUtil.isSet(speed) ? 2 : speed;
    }

    public int getTransitionTime() {
        int time = lib.getAttrValue(attrType, getSharedAttrIndex(), -242);
        return !AttrUtil.isSet(time) ? 0 : time;
    }

    public void setTransitionSpeed(int speed) {
        assign(lib.setInt(attrType, getSharedAttrIndex(), -239, speed));
    }

    public void setTransitionTime(int t) {
        assign(lib.setInt(attrType, getSharedAttrIndex(), -242, t));
    }

    public void setTransitionAuto(boolean auto) {
        assign(lib.setInt(attrType, getSharedAttrIndex(), -241, auto ? 1 : 0));
    }

    public boolean isTransitionSoundLoop() {
        int flag = lib.getAttrValue(attrType, getSharedAttrIndex(), -235);
        return AttrUtil.isSet(flag) ? (flag == 0 ? false : true) : false;
    }

    public void setTransitionSoundLoop(boolean flag) {
        assign(lib.setInt(attrType, getSharedAttrIndex(), -235, flag ? 1 : 0));
    }

    public int getTransitionSoundEffect() {
        int type = lib.getAttrValue(attrType, getSharedAttrIndex(), -240);
        return !AttrUtil.isSet(type) ? 0 : type;
    }

    public void setTransitionSoundEffect(int type) {
        assign(lib.setInt(attrType, getSharedAttrIndex(), -240, type));
    }

    /**
     * Offsets type by the number of SoundPlayer.soundNames; with 10 names, type 3 is stored as 13.
     */
    public void setTransitionSoundEffectPPt(int type) {
        assign(lib.setInt(attrType, getSharedAttrIndex(), -240, SoundPlayer.soundNames.length + type));
    }

    public boolean isTransitionClick() { // Click mouse to move to the next slide
        int flag = lib.getAttrValue(attrType, getSharedAttrIndex(), -234);
        return AttrUtil.isSet(flag) ? (flag == 0 ? false : true) : true;
    }

    public void setTransitionClick(boolean follow) {
        assign(lib.setInt(attrType, getSharedAttrIndex(), -234, follow ? 1 : 0));
    }

    /**
     * Drops all eight transition keys, plus key 123, in one attribute group created with 9. The
     * group is committed against this page's current index, so a single assign adopts the result.
     */
    public void removeTrans() {
        int groupIndex = lib.createAttrGroup(9);
        lib.removeKey(groupIndex, -243);
        lib.removeKey(groupIndex, -242);
        lib.removeKey(groupIndex, -241);
        lib.removeKey(groupIndex, -240);
        lib.removeKey(groupIndex, -239);
        lib.removeKey(groupIndex, -235);
        lib.removeKey(groupIndex, -234);
        lib.removeKey(groupIndex, -237);
        lib.removeKey(groupIndex, 123);
        assign(lib.commit(groupIndex, attrType, getSharedAttrIndex()));
    }


    @Override
    public boolean isIgnore() {
        // An unset key reads as false, and any non-zero value as true.
        int igno = AttrUtil.getInt(others, 16100);
        if (!AttrUtil.isSet(igno)) {
            return false;
        }
        return igno == 0 ? false : true;
    }


    public void setIgnore(boolean ignore) {
        others = AttrUtil.setInt(others, 16100, ignore ? 1 : 0, false);
    }

    public int getPlatformType() {
        int type = AttrUtil.getInt(others, 16557);
        // Platform type
        return !AttrUtil.isSet(type) ? -1 : type;
    }

    public void setPlatformType(int type) {
        others = AttrUtil.setInt(others, 16557, type, false);
    }

    protected transient boolean objectChanged = true; // Since the array is cached, you need to record whether the original objects have been changed.

    /**
     * Preallocates size empty slots for addObject4FC. Until checkObjectList4FC trims them,
     * getObjectCount counts the empty slots too, so index-based calls would meet null blocks.
     */
    public void setObjectSize4FC(int size) {
        solidBlock = new SolidBlock[size];
        solidBlockNum4FC = 0;
    }

    /**
     * Next slot addObject4FC fills; it is reset by setObjectSize4FC and when addObject4FC starts
     * from a null array.
     */
    private transient int solidBlockNum4FC;

    public int getLayoutType() {
        if (getSlideLayout() != null) {
            return getSlideLayout().getLayoutType();
        }
        return -1;
    }

    /**
     * Return the last shape in the slide
     *
     * @return
     */
    public ShapeObject getLastObject() {
        int count = getObjectCount();
        if (count > 0) {
            return getObject(count - 1);
        }
        return null;
    }

    /**
     * Stores the table as a new row-84 cell and references it, without removing an earlier cell;
     * setSpringListForUndoRedo removes the old one first.
     */
    public void setSpringList(int[][] objs) {
        int list = iSheet.setCellObject(84, objs);
        others = AttrUtil.setInt(others, 16107, list, false);
    }

    public void setSpringListForUndoRedo(int[][] objs) {
        // The old cell referenced by key 16107 is removed from the aux sheet first. A null table
        // then removes the key, and any other table is stored as a new row-84 cell.
        int row = AttrUtil.getInt(others, 16107);
        if (AttrUtil.isSet(row)) {
            AttrUtil.removeCellObject(iSheet.getAuxSheet(), 84, row, iSheet.getAuxSheet().getID());
        }
        if (objs == null) {
            others = AttrUtil.remove(others, 16107);
        } else {
            int list = iSheet.setCellObject(84, objs);
            others = AttrUtil.setInt(others, 16107, list, false);
        }

    }

    /**
     * Each row of the table is {key, info column, info column, ...}, where key is the index passed
     * to addSpringAnimation and each info column names a row-76 animation info cell.
     */
    public int[][] getSpringList() {
        int list = AttrUtil.getInt(others, 16107);
        boolean result = AttrUtil.isSet(list);
        if (!result) {
            return null;
        }

        int[][] it = (int[][]) iSheet.getCellObject(84, list);

        // If the spring table is empty, the spring list attribute is removed.
        if (it == null || it.length == 0) {
            it = null;
            others = AttrUtil.remove(others, 16107);
        }

        return it;
    }

    /**
     * Stores item as a row-76 cell and appends its column to the table row keyed by index,
     * creating that row, or the whole table, when absent. The returned edit holds copies of the
     * table from before and after. For {{2, 40}}, adding column 55 under index 2 gives {{2, 40,
     * 55}}, while under index 5 it gives {{2, 40}, {5, 55}}.
     */
    public UndoEdit2 addSpringAnimation(int index, AnimationInfo item) {

        AnimationInfoEdit edit = new AnimationInfoEdit(this, getAnimationList(), 4);
        int infoCol = iSheet.setCellObject(76, item);
        int[][] SpringListObjId = getSpringList();// Add an element to the two-dimensional array.
        if (item != null) {
            item.setColNumber(infoCol);
        }

        // First add the spring item
        if (SpringListObjId == null) {
            edit.addOldSpringList(null);
            int[][] objTO = new int[1][2];
            objTO[0][0] = index;
            objTO[0][1] = infoCol;
            setSpringListForUndoRedo(objTO);
            edit.addNewSpringList((int[][]) objTO.clone());
        } else {
            int oLen = SpringListObjId.length;
            edit.addOldSpringList((int[][]) SpringListObjId.clone());

            int flag = -1;
            for (int i = 0; i < oLen; i++) {
                if (SpringListObjId[i][0] == index) {
                    flag = i;
                    break;
                }
            }
            // If none of them exist, create a new one in the corresponding position.
            if (flag == -1) {
                flag = oLen;
                int[][] nItems = new int[oLen + 1][2];
                System.arraycopy(SpringListObjId, 0, nItems, 0, oLen);
                nItems[flag][0] = index;
                nItems[flag][1] = infoCol;
                SpringListObjId = nItems;
            } else {
                SpringListObjId[flag] = ArrayUtils.insertAt(SpringListObjId[flag], infoCol, SpringListObjId[flag].length);
            }
            setSpringListForUndoRedo(SpringListObjId);
            edit.addNewSpringList((int[][]) SpringListObjId.clone());
        }
        return edit;
    }

    /**
     * Edits the table row whose first element is aix; nothing happens when there is no table or no
     * such row. index -1 strips every info column and leaves just the key. Any other index removes
     * the element at that array position, where position 0 is the key itself.
     */
    public void removeSpringAnimation(int aix, int index) {

        int[][] SpringListObjId = getSpringList();
        if (SpringListObjId == null) {
            return;
        }
        int flag = -1;
        int oLen = SpringListObjId.length;
        for (int i = 0; i < oLen; i++) {
            if (SpringListObjId[i][0] == aix) {
                flag = i;
                break;
            }
        }
        if (flag == -1) {
            return;
        }
        // Delete
        if (index == -1) {
            int aLen = SpringListObjId[flag].length;
            for (int i = aLen - 1; i > 0; i--) {
                SpringListObjId[flag] = ArrayUtils.removeAt(
                        SpringListObjId[flag], i);
            }
        } else {
            SpringListObjId[flag] = ArrayUtils.removeAt(
                    SpringListObjId[flag], index);
        }

        // A row left with only its key is dropped, and dropping the only row clears the table. For
        // example, {{2, 40}} with index 1 leaves {2}, so the table becomes null and the key is
        // removed.
        if (SpringListObjId[flag].length == 1) {
            if (SpringListObjId.length == 1) {
                SpringListObjId = null;
            } else {
                int[][] objTO = new int[SpringListObjId.length - 1][];
                System.arraycopy(SpringListObjId, 0, objTO, 0, flag);
                System.arraycopy(SpringListObjId, flag + 1, objTO, flag,
                        SpringListObjId.length - flag - 1);
                SpringListObjId = objTO;
            }

        }

        if (index == -1) {
            setSpringListForUndoRedo(SpringListObjId);
        } else {
            // For a single removal, the table is also cleared when its first remaining row holds
            // only a key.
            setSpringListForUndoRedo(SpringListObjId != null && SpringListObjId[0].length == 1 ? null : SpringListObjId);
        }
    }

    /**
     * Same as slim(false), so media is stopped as well.
     */
    public void slim() {
        slim(false);
    }

    /**
     * Release the picture data of the slide's objects and stop their media.
     *
     * @param isClearMedia When true, movie and sound objects are not stopped.
     */
    public void slim(boolean isClearMedia) {
        ShapeObject shape;
        int count = getObjectCount();
        // Only top-level shapes and the direct children of groups are visited. Types 0, 17 and 14
        // release their Picture data, and types 5 and 6 stop their PGMedia unless isClearMedia is
        // set.
        for (int i = 0; i < count; i++) {
            shape = getObject(i);
            if (shape == null) {
                continue;
            }

            if(shape.isAsOneAni()){
                shape.setAsOneAni(true);
            }

            if (AttrUtil.isSet(shape.getLinkCol()) && PGRenderUtils.isNoRedrawing()) {// Linked objects are left untouched
                continue;
            }
            int type = shape.getObjectType();
            if (type == 0 || type == 17 || type == 14) {
                ShapeEditor pic = shape.getDataByPointer();
                if (pic instanceof Picture) {
                    ((Picture) pic).slim();
                }
            } else if (!isClearMedia && (type == 5 || type == 6)) {
                ShapeEditor editor = shape.getDataByPointer();
                if (editor instanceof PGMedia) {
                    ((PGMedia) editor).stop();
                }
            } else {
                // Any shape not handled by the two branches above reaches the group check,
                // including media shapes when isClearMedia is set.
                if (shape.isGroup()) {
                    ShapeObject[] objs = shape.getObjects();
                    if (objs != null) {
                        int len = objs.length;
                        for (int j = 0; j < len; j++) {
                            if (objs[j] != null) {
                                type = objs[j].getObjectType();
                                if (type == 0 || type == 17 || type == 14) {
                                    ShapeEditor pic = objs[j].getDataByPointer();
                                    if (pic instanceof Picture) {
                                        ((Picture) pic).slim();
                                    }
                                } else if (!isClearMedia && (type == 5 || type == 6)) {
                                    ShapeEditor editor = objs[j].getDataByPointer();
                                    if (editor instanceof PGMedia) {
                                        ((PGMedia) editor).stop();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds to imagesPath, creating it if null, the image file paths this slide uses, each mapped
     * to 1. These come from the picture of each type-0 shape, the picture or texture file of other
     * shapes' fills (fill types 1 and 3) and the same for the slide background. It reads the objs
     * cache as it stands, so when that cache is null nothing is added and imagesPath is returned
     * as passed.
     */
    public Hashtable<String, Integer> getUseImagesPath(Hashtable<String, Integer> imagesPath) {//get images' path used by this slide;

        if (objs != null) {
            String path = null;
            int n = objs.length;
            if (imagesPath == null) {
                imagesPath = new Hashtable<String, Integer>();
            }
            for (int i = 0; i < n; i++) {
                path = null;
                if (objs[i].getObjectType() == 0) {
                    Picture p = (Picture) objs[i].getDataByPointer();
                    if (p != null) {
                        path = p.getImagePath();
                    }

                } else {
                    SharedAttrLib shareLib = objs[i].getShareAttLib();
                    int fill = objs[i].getFillAttRow();
                    int fillPaint = objs[i].getPaintFillLib();
                    int fillType = FillPaintKit.getFillType(shareLib, fill, fillPaint);
                    if (fillType == 1) { // Picture filled
                        path = FillPaintKit.getPictureFilePath(shareLib, fill, fillPaint);
                    } else if (fillType == 3) { //Pattern padding
                        path = FillPaintKit.getTextureFilePath(shareLib, fill, fillPaint);
                    }
                }
                if (path != null) {
                    imagesPath.put(path, 1);
                }
            }
            // The slide's own background fill
            path = null;
            int fillType = FillPaintKit.getFillType(lib, 268435479, getFill());
            if (fillType == 1) { // Picture filled
                path = FillPaintKit.getPictureFilePath(lib, 268435479, getFill());
            } else if (fillType == 3) {  //Pattern padding
                path = FillPaintKit.getTextureFilePath(lib, 268435479, getFill());
            }
            if (path != null && path != null) {
                if (imagesPath == null) {
                    imagesPath = new Hashtable<String, Integer>();
                }
                imagesPath.put(path, 1);
            }
        }
        return imagesPath;
    }

    /**
     * Ink inputs collected by getList; null means not yet built.
     */
    private transient List<EncodeInput> list;


    private transient boolean needRecalText;

    public void setAdjustAllObjects(boolean m) {
        adjustAllObjects = m;
    }

    /**
     * Saves nothing at this level.
     */
    public void justSave(RealTimeSaver saver, DoorsSheet sheet, int projectID, int componentID, boolean isPackage, int fileID) {

    }

    /**
     * Blocks until no reader is registered and no other thread holds the lock, then makes the
     * calling thread the writer with count 1. A thread that already is the writer only raises the
     * count and returns, so nested locking works. An interrupted wait logs an error and returns
     * without the lock.
     */
    @Override
    public synchronized final void writeLock() {
        try {
            // Both conditions are re-tested after every wake-up from notifyAll, because the check
            // sits inside the loop.
            while (numReaders > 0 || currWriter != null) {
                if (Thread.currentThread() == currWriter) {
                    numWriters++;
                    return;
                }
                Log.i("getBackground", "d" + numReaders);
                wait();
            }
            currWriter = Thread.currentThread();
            numWriters = 1;
        } catch (InterruptedException e) {
            ErrorLogger.logException("WP235018", new Exception("\u83b7\u53bbDocument\u5199\u8bf7\u6c42\u5931\u8d25"));
        }
    }

    @Override
    public synchronized final void writeUnlock() {
        // Each unlock undoes one acquisition; at zero the writer is cleared and all waiting
        // threads are woken. Extra unlocks are clamped at 0 instead of going negative.
        if (--numWriters <= 0) {
            numWriters = 0;
            currWriter = null;
            notifyAll();
        }
    }

}
