package emo.graphics.objects;

import app.chart.ChartObject;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import emo.doors.AbstractDoorsObject;
import emo.doors.SharedAttrLib;
import emo.doors.AttributedObject;
import emo.doors.AttrUtil;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.BaseShape;
import emo.interfaces.pg.Slide2;
import emo.pg.animatic.AnimaticTransformer;
import emo.system.link.pastelink.RangeLinkable;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * This drawable object keeps its styles as indexes into SharedAttrLib rows and its flags as keyed
 * entries in others. Transient fields are runtime state and are not written out when the object is
 * serialized.
 */
public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {

    // ------基本的特性属性------
    private transient boolean isMasterHolder;

    protected String name;
    private boolean isInkImage;

    protected int objectType;
    protected int objectID;
    protected transient DoorsSheet cellObjectSheet;

    protected transient SharedAttrLib shareLib;
    public transient int sharedAttr_line;                 // 线条属性
    public transient int sharedAttr_lineOther;            // 另一种线条属性
    private transient int masterLib[];//由此具体内容为哪7个属性

    private transient float pageX;
    private transient float pageY;

    private transient int indexOfSketch;
    // 对象图像内容是否改变
    protected transient boolean changed;

    // 对象的位置
    protected float posX;
    protected float y;

    public transient Point2D locationPoint;

    private transient boolean recalPoint;

    private transient boolean isPaintBorder;
    transient boolean isOpen;

    private transient boolean isMultipleText;

    private transient boolean isLinkBox;

    private transient RangeLinkable linkObj;

    private transient ShapeEditor linkData;

    private transient int otherValueColumn;

    private transient boolean needDeleteMode;

    protected transient boolean hasSetID;

    private transient byte[] hashValue;
    protected transient boolean isMouseMove;
    protected transient boolean isPreview;
    protected transient boolean isResize;
    transient boolean isSave;
    private transient boolean layoutFlagForLink;
    protected transient boolean madeImage;
    private transient ShapeObject nextSolidObject;
    private transient boolean noRubber;
    protected transient AnimaticTransformer objPaintProxy;
    transient Slide2 parent;
    transient Object parentObject;
    protected transient boolean pointIsChanged;
    private transient ShapeObject preSolidObject;
    private transient long oldOffset;
    public boolean isPaintError;
    private boolean mNewComment;
    private boolean mIsBelongToSmartArt;

    @Override
    public void setLinkBox(boolean isLinkBox) {
        this.isLinkBox = isLinkBox;
    }

    @Override
    public void setLinkObj(RangeLinkable linkObj) {
        this.linkObj = linkObj;
    }

    @Override
    public void setLinkData(ShapeEditor linkData) {
        // A chart gets its back-reference to this object before it is stored as link data.
        if (linkData instanceof ChartObject) {
            linkData.setSolidObject(this);
        }
        this.linkData = linkData;
    }

    @Override
    public void setMasterAtt(int[] masterLib) {
        // The array must hold exactly seven entries: fill, line, shadow, 3D, shared, text and
        // lineOther, in that order. Any other length, or null, is ignored and the stored array is
        // kept. An accepted array is stored by reference, not copied.
        if (masterLib != null && masterLib.length == 7) {
            this.masterLib = masterLib;
            setFillAttLib(masterLib[0]);
            setLineAttLib(masterLib[1]);
            setShadowAttLib(masterLib[2]);
            setThreeDAttLib(masterLib[3]);
            setShareAttLib(masterLib[4]);
            setTextAttLib(masterLib[5]);
            setLineOtherLib(masterLib[6]);
        }
    }

    @Override
    public void setPositionLock(int key) {
        setShareAttLib(shareLib.resolveAttrIndex(getSolidAttRow(), getSharedAttrIndex(),
                -421, key));
    }

    @Override
    public void setOldOffset(long column) {
        oldOffset = column;
    }

    public void setOutProtect(boolean lock) {
        others = AttrUtil.setValue(others, 16245, lock ? 1 : 0, false);
    }

    @Override
    public void setPlaceHolderType(int type) {
        // A type of -1 is stored as 0.
        type = type == -1 ? 0 : type;
        this.others = AttrUtil.setValue(this.others, 16002, type, false);
    }

    @Override
    public void setLockRatio(int lockRatio) {
        setShareAttLib(shareLib.resolveAttrIndex(getSolidAttRow(), getSharedAttrIndex(),
                -417, lockRatio));
    }

    @Override
    public void setLockSize(boolean lockSize) {
        this.others = AttrUtil.setValue(this.others, 16357, lockSize ? 1 : 0, false);
    }

    @Override
    public void setLockLocation(boolean lockLocation) {
        this.others = AttrUtil.setValue(this.others, 16358, lockLocation ? 1 : 0, false);
    }

    public void setPopupMenuEnabled(boolean enabled) {
        // The attribute holds the inverse: enabled is stored as 0 and disabled as 1.
        setShareAttLib(shareLib.resolveAttrIndex(getSolidAttRow(), getSharedAttrIndex(),
                -617, !enabled ? 1 : 0));
    }

    @Override
    public void setHorizontalFlip(boolean valBool) {
        // A flip is ignored when the shape cannot flip or its location is locked. recalPoint and
        // changed are raised only on a real change, but the attribute is written either way.
        if (!isCanFlip() || isLockLocation()) {
            return;
        }
        if (isHorizontalFlip() != valBool) {
            recalPoint = true;
            changed = true;
        }
        setShareAttLib(shareLib.resolveAttrIndex(getSolidAttRow(), getSharedAttrIndex(),
                -415, valBool ? 1 : 0));
    }

    public void setLayoutButtonVisible(boolean visible) {
        // Stored inverted as well: visible is 0.
        setShareAttLib(shareLib.resolveAttrIndex(getSolidAttRow(), getSharedAttrIndex(),
                -618, !visible ? 1 : 0));
    }

    @Override
    public void setIsPaintError(boolean valBool) {
        isPaintError = valBool;
    }

    @Override
    public void setIsMasterHolder(boolean isMasterHolder) {
        this.isMasterHolder = isMasterHolder;
    }

    /**
     * 设置线条属性
     *
     * @param lineLib 为<code>SharedAttrLib</code>的索引
     */
    @Override
    public void setLineAttLib(int lineLib) {
        setLineAttLib(lineLib, false);
    }

    public void setLineAttLib(int lineLib, boolean newLib) {
        // An unchanged index returns early, unless newLib asks for a fresh entry, which is built
        // with -1 as the old row, index and sheet.
        if (!newLib && this.sharedAttr_line == lineLib) {
            return;
        }
        this.sharedAttr_line = newLib ?
                shareLib.createAttrIndex(-1, -1, -1, getLineAttRow(), lineLib, cellObjectSheet.getID()) :
                shareLib.createAttrIndex(getLineAttRow(), sharedAttr_line, cellObjectSheet.getID(), getLineAttRow(), lineLib, cellObjectSheet.getID());
        // 修改线条属性，也要把图像消息
        clearEffectImage();
    }

    public final void setLineAttrIndex(SharedAttrLib sc, SharedAttrLib tc, int fRow, int tRow, int fAttr) {
        int lineAttRow = getLineAttRow();
        // A row of 0 or less leaves the line index as it is.
        if (lineAttRow > 0) {
            sharedAttr_line = SharedAttrLib.updateAttrIndex(
                    lineAttRow, this.sharedAttr_line, tRow,
                    sc, lineAttRow, fRow, fAttr, tc);
        }
    }

    /**
     * 设置另一种线条属性
     *
     * @param lineLib 为<code>SharedAttrLib</code>的索引
     */
    @Override
    public void setLineOtherLib(int lineLib) {
        setLineOtherLib(lineLib, false);
    }

    public void setLineOtherLib(int lineLib, boolean newLib) {
        if (!newLib && this.sharedAttr_lineOther == lineLib) {
            return;
        }
        this.sharedAttr_lineOther = newLib ?
                shareLib.createAttrIndex(-1, -1, -1, this.getFillAttRow(), lineLib, cellObjectSheet.getID())
                : shareLib.createAttrIndex(this.getFillAttRow(), sharedAttr_lineOther, cellObjectSheet.getID(),
                this.getFillAttRow(), lineLib, cellObjectSheet.getID());
        // 修改线条属性，也要把图像消息
        clearEffectImage();
    }

    public final void setLineOtherAttrIndex(SharedAttrLib sc, SharedAttrLib tc, int fRow, int tRow, int fAttr) {
        int fillAttRow = getFillAttRow();
        if (fillAttRow > 0) {
            sharedAttr_lineOther = SharedAttrLib.updateAttrIndex(
                    fillAttRow, this.sharedAttr_lineOther, tRow,
                    sc, fillAttRow, fRow, fAttr, tc);
        }
    }

    @Override
    public void setLeader(int isDownMove) {
        this.others = AttrUtil.setValue(others, 16435, isDownMove, false);
    }

    public void setIsShowIcon(int value) {
        this.others = AttrUtil.setValue(others, 16446, value, false);
    }

    public void setIsOrganization(boolean isOrganization) {
        this.others = AttrUtil.setValue(others, 16440,
                isOrganization ? 1 : 0, false);
    }

    public void setOrganizationStyle(int style) {
        this.others = AttrUtil.setValue(others, 16437, style, false);
    }

    public void setLayoutFromLeftToRight(boolean setFromLeftToRight) {
        // Left-to-right is stored as 0 and right-to-left as 1.
        this.others = AttrUtil.setValue(others, 16567,
                setFromLeftToRight ? 0 : 1, false);
    }

    @Override
    public void setIsDefaultName(boolean isDefaultName) {
        this.others = AttrUtil.setValue(this.others, 16294, isDefaultName ? 1 : 0, false);
    }

    @Override
    public void setIsInkMark(boolean value) {
        BaseShape shape = getShapeByPointer();
        // Only Line shapes carry the ink mark. Other shapes ignore the call.
        if (shape instanceof emo.graphics.shapes.line.Line) {
            ((emo.graphics.shapes.line.Line) shape).setIsInkMark(value);
        }
    }

    public void setLayoutPointer(int pointer) {
        this.others = AttrUtil.setValue(others, 32731, pointer, false);
    }

    @Override
    public void setLayoutPosition(int valInt) {
        this.others = AttrUtil.setValue(others, 16021, valInt, false);
    }

    @Override
    public void setHorAlignType(byte valInt) {
        this.others = AttrUtil.setValue(this.others, 16297, valInt, false);
    }

    @Override
    public void setMovedByText(boolean movedByText) {
        this.others = AttrUtil.setValue(this.others, 16301,
                movedByText ? 1 : 0, false);
    }

    /**
     * 设置布局类型
     */
    @Override
    public void setLayoutType(byte valInt) {
        int oldValue = AttrUtil.getIntValue(others, 16305);
        // Leaving layout type 1 or 2 for a set value that is neither 1 nor 2 clears the points
        // before the new type is written.
        if (AttrUtil.isSet(valInt) && (oldValue == 1
                || oldValue == 2)) {
            if (!(valInt == 1
                    || valInt == 2)) {
                clearPoint();
            }
        }

        this.others = AttrUtil.setValue(this.others, 16305, valInt, false);
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置noRubber标志
     */
    @Override
    public void setNoRubber(boolean noRubber) {
        this.noRubber = noRubber;
    }

    @Override
    public final void setPaintBorder(boolean isPaintBorder) {
        this.isPaintBorder = isPaintBorder;
    }

    public void setMadeImage(boolean m) {
        this.madeImage = m;
    }

    /**
     * 设置自选图形节点的类型
     *
     * @param nodeType - 节点类型值，不在1到3之间时按0保存
     */
    @Override
    public void setNodeType(int nodeType) {
        if (nodeType < 1 || nodeType > 3) {
            nodeType = 0;
        }
        this.others = AttrUtil.setValue(this.others, 16434, nodeType, false);
    }

    /**
     * 设置对象位置
     *
     * @param lPoint 位置点
     */
    @Override
    public void setLocationPoint(Point2D lPoint) {
        // Three cases leave the location untouched: a position lock of 1 once the object has
        // painted, either coordinate equal to Float.MAX_VALUE, and an object being saved. A null
        // point is not rejected and is passed on as is.
        if (getPositionLock() == 1 && !isFirstPaint()) {
            return;
        } else if (lPoint != null
                && (lPoint.getX() == Float.MAX_VALUE
                || lPoint.getY() == Float.MAX_VALUE)) {
            return;
        } else if (isSave()) {
            return;
        }
        // locationPoint and the relative position are updated under one lock, so another thread
        // synchronized on this object never sees one without the other.
        synchronized (this) {
            locationPoint = lPoint;
            adjustRelativePos(lPoint);
            this.changeData(true);
        }
    }

    /**
     * 设置对象位置，重载: <br>1：将对象的坐标设置为point所指定的点；<br>2：如果flag为1，<br>将对象最左边的
     * 坐标设置为point所指定的点坐标，其它坐标点不动；<br>3：如果flag为2，<br>将对象最上边的 坐标设置为point所指
     * 定的点坐标，其它坐标点不动 ；<br>4：如果flag为3，<br>将对象最左上边的坐标设置 为point所指定的点坐标
     *
     * @param pt
     * @param flag
     * @param force
     */
    @Override
    public void setLocationPoint(Point2D pt, int flag, boolean force) {
        // With force, the position lock stops the move even on first paint, and the save check
        // applies as well. Without force the call falls through to the single-argument overload,
        // where first paint does lift the lock.
        if (getPositionLock() == 1 || isSave()) {
            return;
        }
        if (force) {
            Rectangle bounds = null;
            float rotate = getViewRotateAngle();
            if (force && rotate != 0) {
                // A rotated object is measured by its rotated outline so that the visible left and
                // top edges land on pt. The show bounds are then added so that outer insets count
                // too.
                bounds = getFinalShape(getRectBounds(false)).getBounds();
            } else {
                bounds = new Rectangle();
                bounds.setFrame(getX(), getY(), getWidth(), getHeight());
            }
            bounds.add(getShowBounds());

            // Bit 1 of flag moves the left edge and bit 2 the top edge, so 3 moves both. The
            // target is pt plus the posX/y offset, measured against the united bounds. For
            // example, pt.x 10, posX 2 and bounds.x 5 give dx 7.
            float dx = ((flag & 1) != 0) ? (float) (pt.getX() + this.posX) - bounds.x : 0;
            float dy = ((flag & 2) != 0) ? (float) (pt.getY() + this.y) - bounds.y : 0;

            // isResize is raised only for the duration of moveByValue.
            isResize = true;
            moveByValue(dx, dy, dx, dy, 0);
            isResize = false;

            // posX and y are saved here and written back after adjustRelativePos, so the offsets
            // from before the move survive the location update.
            float posX = this.posX;
            float boundsY = this.y;
            Rectangle2D.Float bd = getRectBounds();

            // A negative width or height means the rectangle extends left or up from x/y, so the
            // true corner is x + width. For example, x 20 with width -8 gives 12.
            float x = bd.width >= 0 ? bd.x : bd.width + bd.x;
            float y = bd.height >= 0 ? bd.y : bd.height + bd.y;
            getLocationPoint().setLocation(x - posX, y - boundsY);
            adjustRelativePos(pt);
            this.posX = posX;
            this.y = boundsY;
        } else {
            setLocationPoint(pt);
        }
    }

    @Override
    public void setLayoutFlagForLink(boolean layoutFlagForLink) {
        this.layoutFlagForLink = layoutFlagForLink;
    }

    /**
     * 设置图形的id，只在第一次调用时生效
     */
    @Override
    public void setObjectID(int id) {
        // Only the first call takes effect. Later ids are ignored while hasSetID stays true.
        if (!hasSetID) {
            hasSetID = true;
            objectID = id;
        }
    }

    @Override
    public void setHyperLinkPointer(int col) {
        others = AttrUtil.setValue(others, 32728, col, false);
    }

    @Override
    public void setHyperLinkByPointer(Object hyper) {
        // The hyperlink object is stored in the sheet and only its returned column is kept under
        // key 32728. Null removes the key instead of storing a value.
        if (hyper != null) {
            int col = cellObjectSheet.setCellObject(30, hyper);
            others = AttrUtil.setValue(others, 32728, col, false);
        } else {
            others = AttrUtil.removeValue(others, 32728);
        }
    }

    public void setLayoutByPointer(Object layout) {
    }

    @Override
    public void setPictureCustomValue(String[] data) {
        // The column returned by the sheet is kept both in otherValueColumn and in the shared
        // attribute under -510.
        otherValueColumn = cellObjectSheet.setCellObject(32651, data);
        this.setShareAttLib(shareLib.resolveAttrIndex(getSolidAttRow(), getSharedAttrIndex(),
                -510, otherValueColumn));
    }

    public void setOthersIDPointer(int key, int col) {
        others = AttrUtil.setValue(others, key, col, false);
    }

    @Override
    public void setOthersIDByPointer(Object obj, int column, int key) {
        int col = cellObjectSheet.setCellObject(column, obj);
        others = AttrUtil.setValue(others, key, col, false);
    }

    @Override
    public void setPointIsChanged(boolean valBool) {
        pointIsChanged = valBool;
    }

    @Override
    public void setParentLib(int[] masterLib, EditorController ctrl) {
        // This method resolves all seven attribute libraries. With no master array the values come
        // from the controller's custom libraries, or from the defaults for excluded types. With a
        // master array of exactly seven entries they come from that array. Anything else leaves
        // the object unchanged.
        int lineOtherLib;
        if (masterLib == null) {
            if (ctrl == null) {
                return;
            }
            int type = getObjectType();
            // Objects of these types, node children, objects with text or content, and ink lines
            // skip the controller's custom styles and take the default indexes instead.
            if (type != 10
                    && getNodeType() == 0
                    && !ShapeFunctions.hasTextOrContent(this)
                    && type != 21
                    && type != 14
                    && type != 24
                    && type != 23
                    && !ShapeHandleUtil.isInkMarkLine(this)
                    && type != 1001) {
                // In this branch every index is resolved from -1, so the result does not depend on
                // the object's current libraries. The master branch below resolves against the
                // current ones.
                this.setFillAttLib(this.shareLib.resolveAttrIndex(268435479, -1, -32766,
                        ctrl.getCustomFillLib()));
                this.setLineAttLib(this.shareLib.resolveAttrIndex(268435483, -1, -32766,
                        ctrl.getCustomLineLib()));
                this.setLineOtherLib(this.shareLib.resolveAttrIndex(268435479, -1, -32766,
                        ctrl.getCustomLineLib()));
                this.setShadowAttLib(this.shareLib.resolveAttrIndex(268435481, -1, -32766,
                        ctrl.getCustomShadowLib()));
                this.setThreeDAttLib(this.shareLib.resolveAttrIndex(268435480, -1, -32766,
                        ctrl.getCustomThreeDLib()));
                this.setShareAttLib(this.shareLib.resolveAttrIndex(268435471, -1, -32766,
                        ctrl.getCustomSolidObjectLib()));
                this.setTextAttLib(this.shareLib.resolveAttrIndex(268435474, -1, -32766,
                        ctrl.getCustomAutoShapeLib()));
                // Reflect and shine are applied only when the controller reports a library other
                // than -1.
                int reflectLib = ctrl.getCustomReflectLib();
                if (reflectLib != -1) {
                    this.setReflectAttLib(this.shareLib.resolveAttrIndex(268435528, -1, -32766, reflectLib));
                }
                int shine = ctrl.getCustomShineLib();
                if (shine != -1) {
                    this.setShineAttLib(this.shareLib.resolveAttrIndex(268435528, -1, -32766, shine));
                }
            } else {
                // Index 1 of the default array feeds both the line and lineOther libraries. Index
                // 4 feeds the shared library and index 5 the text library.
                int[] result = ShapeAttributeUtils
                        .getDefaultAttrIndexes(this.shareLib);
                int fillLib = this.shareLib.resolveAttrIndex(268435479, -1, -32766,
                        result[0]);
                int lineLib = this.shareLib.resolveAttrIndex(268435483, -1, -32766,
                        result[1]);
                int lineODemesLib = this.shareLib.resolveAttrIndex(268435479, -1, -32766,
                        result[1]);
                int shadowLib = this.shareLib.resolveAttrIndex(268435481, -1, -32766,
                        result[2]);
                int threeDLib = this.shareLib.resolveAttrIndex(268435480, -1, -32766,
                        result[3]);
                int textLib = this.shareLib.resolveAttrIndex(268435474, -1, -32766,
                        result[5]);
                int solidLib = this.shareLib.resolveAttrIndex(268435471, -1, -32766, result[4]);
                this.setFillAttLib(fillLib);
                this.setLineAttLib(lineLib);
                this.setLineOtherLib(lineODemesLib);
                this.setShadowAttLib(shadowLib);
                this.setThreeDAttLib(threeDLib);
                this.setShareAttLib(solidLib);
                this.setTextAttLib(textLib);
            }
            // If key -104 is unset in the fill library, it is forced to 1. The same is done for
            // lineOther below.
            if (!AttrUtil.isSet(this.shareLib.getAttrIndexValue(268435479, this.getFillAttLib(), -104))) {
                this.setFillAttLib(this.shareLib.resolveAttrIndex(268435479, this.getFillAttLib(), -104, 1));
            }
            // When lineOther already has -104 set, the method returns early and the final
            // setLineOtherLib is skipped.
            if (AttrUtil.isSet(this.shareLib.getAttrIndexValue(268435479, this.getLineOtherLib(), -104))) {
                return;
            }
            lineOtherLib = this.shareLib.resolveAttrIndex(268435479, this.getLineOtherLib(), -104, 1);
        } else {
            // A master array of the wrong length is ignored completely, with no partial update.
            if (masterLib.length != 7) {
                return;
            }
            this.setFillAttLib(this.shareLib.resolveAttrIndex(268435479,
                    this.getFillAttLib(), -32765, masterLib[0]));
            this.setLineAttLib(this.shareLib.resolveAttrIndex(268435483,
                    this.getLineAttLib(), -32765, masterLib[1]));
            this.setShadowAttLib(this.shareLib.resolveAttrIndex(268435481,
                    this.getShadowAttLib(), -32765, masterLib[2]));
            this.setThreeDAttLib(this.shareLib.resolveAttrIndex(268435480,
                    this.getThreeDAttLib(), -32765, masterLib[3]));
            this.setShareAttLib(this.shareLib.resolveAttrIndex(268435471,
                    this.getSharedAttrIndex(), -32765, masterLib[4]));
            this.setTextAttLib(this.shareLib.resolveAttrIndex(268435474,
                    this.getTextAttLib(), -32765, masterLib[5]));
            lineOtherLib = this.shareLib.resolveAttrIndex(268435479,
                    getLineOtherLib(), -32765, masterLib[6]);
        }
        this.setLineOtherLib(lineOtherLib);
    }

    public void setLeftOuterInset(float inset) {
        // The show bounds are marked changed only when the inset actually differs.
        if (getLeftOuterInset() != inset) {
            setShowBoundsChanged(true);
            others = AttrUtil.setFloatValue(others, 16413, inset, false);
        }
    }

    public void setNextSolidInLinkForRefer(ShapeObject shape) {
        nextSolidObject = shape;
    }

    @Override
    public void setPreSolidInLink(ShapeObject shape) {
        preSolidObject = shape;
    }

    @Override
    public void setNextSolidInLink(ShapeObject shape) {
        // A null next shape is recorded as Integer.MAX_VALUE, not as a column number.
        int value = shape == null ? Integer.MAX_VALUE : shape.getColumnNumber();
        setNextSolidAddressInLink(value);
    }

    public void setNextSolidAddressInLink(int value) {
        others = AttrUtil.setValue(others, 16429, value, false);
    }

    @Override
    public void setMouseMove(boolean ismousemove) {
        isMouseMove = ismousemove;
    }

    public void setIndexOfSketch(int indexOfSketch) {
        this.indexOfSketch = indexOfSketch;
    }

    @Override
    public void setObjectType(int type) {
        objectType = type;
    }

    @Override
    public void setLinkRow(int pointer) {
        others = AttrUtil.setValue(others, 16023, pointer, false);
    }

    @Override
    public void setLinkCol(int pointer) {
        others = AttrUtil.setValue(others, 16024, pointer, false);
    }

    public void setPathVisible(boolean valBool) {
        // Each path flag owns one bit: 1 visible, 2 lock, 4 reverse and 8 close. Since & binds
        // tighter than |, only the flag's own bit is cleared before it is set again. For example,
        // info 10 with setPathVisible(true) gives 11.
        setPathObjectInfo((valBool ? 1 : 0) | getPathObjectInfo() & ~1);
    }

    @Override
    public void setPathLock(boolean valBool) {
        setPathObjectInfo((valBool ? 2 : 0) | getPathObjectInfo() & ~2);
    }

    @Override
    public void setPathClose(boolean valBool) {
        setPathObjectInfo((valBool ? 8 : 0) | getPathObjectInfo() & ~8);
    }

    @Override
    public void setPathReverse(boolean valBool) {
        setPathObjectInfo((valBool ? 4 : 0) | getPathObjectInfo() & ~4);
    }

    public void setPathObjectInfo(int value) {
        others = AttrUtil.setValue(others, 16032, value, false);
    }

    @Override
    public void setPlugID(int id) {
        others = AttrUtil.setValue(others, 16354, id, false);
    }

    public void setPlugSubID(int id) {
        others = AttrUtil.setValue(others, 16355, id, false);
    }

    public void setNeedDeleteMode(boolean needDeleteMode) {
        this.needDeleteMode = needDeleteMode;
    }

    public void setNewComment(boolean newComment) {
        this.mNewComment = newComment;
    }

    public void setIsBelongToSmartArt(boolean valBool) {
        this.mIsBelongToSmartArt = valBool;
    }

    public void setInkImage(boolean isInkImage) {
        this.isInkImage = isInkImage;
    }

    public void setIsMultipleText(boolean isMultipleText) {
        this.isMultipleText = isMultipleText;
    }

    @Override
    public void setLevelDown(float value) {
        others = AttrUtil.setFloatValue(others, 16308, value, false);
    }

    @Override
    public void setLevelLeft(float value) {
        others = AttrUtil.setFloatValue(others, 16309, value, false);
    }

    @Override
    public void setLevelRight(float value) {
        others = AttrUtil.setFloatValue(others, 16310, value, false);
    }

    @Override
    public void setLevelUp(float value) {
        others = AttrUtil.setFloatValue(others, 16307, value, false);
    }

    @Override
    public void setMasterHolder(boolean isMasterHolder) {
        this.isMasterHolder = isMasterHolder;
    }

    @Override
    public void setObjPaintProxy(AnimaticTransformer objPaintProxy) {
        this.objPaintProxy = objPaintProxy;
    }

    @Override
    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    @Override
    public void setPGFreeTable(boolean freeTable) {
        others = AttrUtil.setValue(others, 16356, freeTable ? 1 : 0, false);
    }

    @Override
    public void setPageX(float pageX) {
        this.pageX = pageX;
    }

    @Override
    public void setPageY(float pageY) {
        this.pageY = pageY;
    }

    @Override
    public void setParent(Slide2 parent) {
        this.parent = parent;
    }

    /**
     * 按控制器的自定义库更新对象当前的各属性库
     */
    public void setParentLib(EditorController ctrl) {
        // Unlike the two-argument form, this resolves against the current indexes, and lineOther
        // again takes the custom line library in the fill row.
        if (ctrl == null) {
            return;
        }
        setFillAttLib(shareLib.resolveAttrIndex(268435479, getFillAttLib(), -32766, ctrl.getCustomFillLib()));
        setLineAttLib(shareLib.resolveAttrIndex(268435483, getLineAttLib(), -32766, ctrl.getCustomLineLib()));
        setLineOtherLib(shareLib.resolveAttrIndex(268435479, getLineOtherLib(), -32766, ctrl.getCustomLineLib()));
        setShadowAttLib(shareLib.resolveAttrIndex(268435481, getShadowAttLib(), -32766, ctrl.getCustomShadowLib()));
        setThreeDAttLib(shareLib.resolveAttrIndex(268435480, getThreeDAttLib(), -32766, ctrl.getCustomThreeDLib()));
        setShareAttLib(shareLib.resolveAttrIndex(268435471, getSharedAttrIndex(), -32766, ctrl.getCustomSolidObjectLib()));
        setTextAttLib(shareLib.resolveAttrIndex(268435474, getTextAttLib(), -32766, ctrl.getCustomAutoShapeLib()));
    }

    @Override
    public void setParentObject(Object parentObject) {
        this.parentObject = parentObject;
        // Type 20 records the parent's column. With node type 1 the parent must be a ShapeObject,
        // or the cast throws ClassCastException.
        if (parentObject instanceof ShapeObject && getObjectType() == 20) {
            setAnimationParentObjectColumn(((ShapeObject) parentObject).getColumnNumber());
        }
        if (this.parentObject != null && getNodeType() == 1) {
            ((ShapeObject) this.parentObject).setBoss(getColumnNumber());
        }
    }

    @Override
    public void setPictureHashValue(byte[] hashValue) {
        this.hashValue = hashValue;
    }

    @Override
    public void setPositionID(int id) {
        others = AttrUtil.setValue(others, 16311, id, false);
    }

    @Override
    public void setPositionModify(boolean modify) {
        // The low bit holds the modify flag. For example, old 6 with modify true gives 7, and old
        // 7 with modify false gives 6.
        int oldValue = AttrUtil.getIntValue(others, 16001);
        int value;
        if (!AttrUtil.isSet(oldValue)) {
            value = modify ? 1 : 0;
        } else {
            // 已有值时只改动最低位
            value = modify ? 1 | oldValue : oldValue & 0xfffe;
        }
        others = AttrUtil.setValue(others, 16001, value, false);
    }

    @Override
    public void setPreviewMode(boolean isPreview) {
        this.isPreview = isPreview;
    }
}
