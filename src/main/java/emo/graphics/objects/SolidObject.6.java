package emo.graphics.objects;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeomShape;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import emo.commonkit.AttributeChecker;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.image.EnhancedEffectImageLib;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonkit.FillPaintKit;
import emo.commonpg.PGRenderUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.SharedAttrLib;
import emo.doors.AttributedObject;
import emo.doors.AttrUtil;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.graphics.ShapeFactory;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsContext;
import emo.graphics.function.PathUtil;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * A sheet object that holds its geometry in posX, y, width and height, with one shared attribute
 * library index per attribute category. Transient fields are not serialised.
 */
public class SolidObject extends AbstractDoorsObject
        implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {
    public transient int sharedAttr_shadow;
    public transient int sharedAttr_threeD;
    protected transient SharedAttrLib shareLib;

    protected transient emo.doors.DoorsSheet cellObjectSheet;
    public transient Point2D locationPoint;
    public transient int sharedAttr_fill;
    public transient int sharedAttr_line;
    public transient int sharedAttr_text;
    public transient int sharedAttr_reflection;
    public transient int sharedAttr_shine;
    public transient int sharedAttr_lineOther;

    transient emo.interfaces.pg.Slide2 parent;
    transient Object parentObject;
    protected transient GraphicsContext drawer;
    public transient boolean fcNeedBool;

    transient boolean changeContent;
    protected transient boolean isResize;
    protected transient boolean isObjectResize;
    protected transient boolean firstPaint;
    transient boolean isSave;
    private transient boolean isChangeRC1;
    private transient boolean isChangeRC2;
    private transient boolean isChangeRC3;
    private transient boolean isChangeRC4;

    /**
     * Width and height may be negative while a resize is in progress (see beginResize).
     */
    protected float width;
    protected float height;
    protected transient GeomShape textBounds;

    transient double oldW;
    transient double oldH;
    private transient Point2D.Float surPoint[];
    private static transient boolean isRecalc;

    protected float posX;
    protected float y;
    protected int objectType;
    protected int shapeType;
    protected byte appType;
    private int columnNumber;

    @Override
    public void adjustBeforeSave(emo.doors.DoorsSheet paramG, int paramInt1, int paramInt2) {
        this.isSave = true;
        // Text bounds validity is read before the geometry is scaled down below.
        boolean bool = this.isTextBoundsAvlid();
        // The content size is reset only once, on a pending first paint with fcNeedBool set, when
        // saving below that version. firstPaint is cleared so it is not repeated.
        if ((this.firstPaint) && (this.fcNeedBool) && (paramG != null)) {
            emo.doors.DoorsWorkbook localObject = paramG.getParent();
            if ((localObject != null) && (localObject.getSaveVersion() < 268435456)) {
                this.resetContentSize();
                this.firstPaint = false;
            }
        }
        if ((this.isGroup()) && (this.objectType != 22))
            this.objectType = 22;
        // Geometry is stored without the display scale.
        this.posX = (this.posX / Units.scale);
        this.y = (this.y / Units.scale);
        this.width = (this.width / Units.scale);
        this.height = (this.height / Units.scale);
        if (this.appType == 2) {
            if ((this.wantRecalTextSize()) || (this.wantResetContentSize()) || (!bool)) {
                if ((this.wantRecalTextSize()) || (this.wantResetContentSize())) {
                    // When recalculation or a content reset is wanted, -1 is written for all four
                    // text bounds instead of the current ones.
                    this.setTextX(-1.0F);
                    this.setTextY(-1.0F);
                    this.setTextWidth(-1.0F);
                    this.setTextHeight(-1.0F);
                }
            } else {
                // Text bounds are stored without the display scale. For example, with scale 2, an
                // x of 100 is stored as 50.
                this.setTextX((float) (this.textBounds.getX() / Units.scale));
                this.setTextY((float) (this.textBounds.getY() / Units.scale));
                this.setTextWidth((float) (this.textBounds.getWidth() / Units.scale));
                this.setTextHeight((float) (this.textBounds.getHeight() / Units.scale));
            }
        }
        if (this.getApplicationType() == 0) {
            if (AttrUtil.isValidScale(this.getStartCellHorScale()))
                this.setStartCellHorScale(this.getStartCellHorScale() / Units.scale);
            if (AttrUtil.isValidScale(this.getStartCellVerScale()))
                this.setStartCellVerScale(this.getStartCellVerScale() / Units.scale);
            if (AttrUtil.isValidScale(this.getEndCellHorScale()))
                this.setEndCellHorScale(this.getEndCellHorScale() / Units.scale);
            if (AttrUtil.isValidScale(this.getEndCellVerScale()))
                this.setEndCellVerScale(this.getEndCellVerScale() / Units.scale);
        }
        // Only attribute libraries that pass isValid are written into the new row. The row then
        // replaces the shared attribute index.
        int i = this.getShareAttLib().newAttrRow(6);
        if (this.isValid(this.getFillAttLib()))
            this.getShareAttLib().putAttr(i, 19, this.getFillAttLib());
        if (this.isValid(this.getLineAttLib()))
            this.getShareAttLib().putAttr(i, 23, this.getLineAttLib());
        if (this.isValid(this.getThreeDAttLib()))
            this.getShareAttLib().putAttr(i, 20, this.getThreeDAttLib());
        if (this.isValid(this.getShadowAttLib()))
            this.getShareAttLib().putAttr(i, 21, this.getShadowAttLib());
        if (this.isValid(this.getLineOtherLib()))
            this.getShareAttLib().putAttr(i, 60, this.getLineOtherLib());
        if (this.isValid(this.getTextAttLib()))
            this.getShareAttLib().putAttr(i, 14, this.getTextAttLib());
        if (this.isValid(this.getReflectAttLib()))
            this.getShareAttLib().putAttr(i, 183, this.getReflectAttLib());
        if (this.isValid(this.getShineAttLib()))
            this.getShareAttLib().putAttr(i, 184, this.getShineAttLib());
        this.setShareAttLib(this.getShareAttLib().addAttrRow(i, this.getAttrType(), this.getSharedAttrIndex()));
        // Default shape types outside a group take their flip state from the shape itself.
        if ((ShapeAttributeUtils.isDefaultShapeType(this.shapeType, true)) && (this.getGroup() == null)) {
            this.setHorizontalFlip(this.getShapeByPointer().isHorizonFlip());
            this.setVerticalFlip(this.getShapeByPointer().isVerticalFlip());
        }
    }

    @Override
    public void adjustChartShape(emo.doors.DoorsSheet paramG) {
    }

    @Override
    public void adjustRelation() {
        int[] localObject = this.getAnimationPathByPointer();
        if (localObject != null) {
            // Paths are walked from the end. Those whose object is missing are removed, and the
            // rest take this object as their parent.
            for (int i = localObject.length - 1; i >= 0; i--) {
                ShapeObject localObject2 = this.getAnimationPath(localObject[i]);
                if (localObject2 != null)
                    localObject2.setParentObject(this);
                else
                    this.removeAnimationPath(localObject[i]);
            }
        }
    }

    public void applyFormat(int i) {
        this.setShareAttLib(i);
    }

    @Override
    public boolean beginResize() {
        if (!isResize) {
            this.isObjectResize = true;
            this.isResize = true;
        } else {
            return false;
        }
        // The saved size is taken before any sign flip below, so it holds the size as stored.
        this.oldW = this.width;
        this.oldH = this.height;
        BaseShape shape = this.getShapeByPointer();
        if (shape == null)
            return false;
        // When the shape runs right to left (start X exceeds end X by more than 0.001), the origin
        // moves to the far edge and the width goes negative. For example, posX 10 and width 40
        // become posX 50 and width -40. The 0.001 tolerance keeps float noise from flipping the
        // box.
        if (shape.getStartX() - shape.getEndX() > 0.001) {
            this.posX = (this.posX + this.width);
            this.width = (-this.width);
        }
        if (shape.getStartY() - shape.getEndY() > 0.001) {
            this.y = (this.y + this.height);
            this.height = (-this.height);
        }
        // For objects of type 20, the parent's centre is added to the position and to the shape.
        // This makes the coordinates absolute while resizing.
        if (this.getObjectType() == 20) {
            ShapeObject shapeObject = (ShapeObject) this.getParentObject();
            if (shapeObject != null) {
                Point2D cenetrP = shapeObject.getFinalCenterPoint(1.0, 1.0, null);
                this.posX = (float) (this.posX + cenetrP.getX());
                this.y = (float) (this.y + cenetrP.getY());
                this.getShapeByPointer().moveByValue((float) cenetrP.getX(), (float) cenetrP.getY(), (float) cenetrP.getX(), (float) cenetrP.getY(), 0);
            }
        }
        if (this.getParentObject() == null || this.getObjectType() == 20) {
            shape.setCacheCenter(true);
        }
        return true;
    }

    public void changeAnimationPath(ShapeObject paramu) {
        if ((this.getObjectType() == 20) && (paramu.getObjectType() == 20)) {
            // The new path is stored in cell column 49 and takes the index returned. Only the
            // first entry of the parent's path array that holds this object's index is replaced,
            // and the old cell object is then removed. The parent object must be non-null here.
            int i = this.cellObjectSheet.setCellObject(49, paramu);
            paramu.setColumnNumber(i);
            paramu.setParentObject(this);
            ShapeObject localObject = (ShapeObject) this.getParentObject();
            int[] arrayOfInt = localObject.getAnimationPathByPointer();
            if (arrayOfInt != null) {
                int j = this.getColumnNumber();
                for (int k = arrayOfInt.length - 1; k >= 0; k--) {
                    if (arrayOfInt[k] == j) {
                        arrayOfInt[k] = i;
                        AttrUtil.removeCellObject(this.cellObjectSheet, 49, j, this.cellObjectSheet.getID());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void changeAnimationPathPos(BaseShape paramb, float paramFloat1, float paramFloat2) {
        int[] arrayOfInt = this.getAnimationPathByPointer();
        if (arrayOfInt != null) {
            int i = arrayOfInt.length;
            // The offset is the new centre minus the old midpoint of paramb. For example, start 0
            // and end 100 give 50, and a new centre of 70 shifts locked paths by 20. Unlocked
            // paths are only flagged for new bounds.
            float f1 = (paramb.getStartX() + paramb.getEndX()) / 2.0F;
            float f2 = (paramb.getStartY() + paramb.getEndY()) / 2.0F;
            float f3 = paramFloat1 - f1;
            float f4 = paramFloat2 - f2;
            for (int k = 0; k < i; k++) {
                ShapeObject localObject = this.getAnimationPath(arrayOfInt[k]);
                if (localObject != null) {
                    if (localObject.isPathLock())
                        localObject.moveByValue(f3, f4, f3, f4, 0);
                    else
                        localObject.setShowBoundsChanged(true);
                }
            }
        }
    }

    @Override
    public void changeParentPos() {
        this.changeParentPos(false);
    }

    @Override
    public void changeRC(int paramInt) {
        // Only values 1 to 4 set a flag, and other values are ignored. The flags are never cleared
        // here.
        switch (paramInt) {
            case 1:
                this.isChangeRC1 = true;
                break;
            case 2:
                this.isChangeRC2 = true;
                break;
            case 3:
                this.isChangeRC3 = true;
                break;
            case 4:
                this.isChangeRC4 = true;
        }
    }

    @Override
    public void changeShapeByText(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
        // isRecalc is static, so while it is set every instance skips this method.
        if ((this.isFCReadFlag()) || (isRecalc))
            return;
        float f1 = this.posX;
        float f2 = this.y;
        float f3 = this.width;
        float f4 = this.height;
        // changeContent stays false while the shape is being refitted to the text, and is restored
        // afterwards.
        this.changeContent = false;
        // This is the centre of the requested text box. For example, x 10, y 20, w 100, h 40 gives
        // centre (60, 40). After the swap, w 40 and h 100 give origin (40, -10).
        float f5 = paramFloat1 + paramFloat3 / 2.0F;
        float f6 = paramFloat2 + paramFloat4 / 2.0F;
        float f7 = paramFloat1;
        float f8 = paramFloat2;
        float f9 = paramFloat3;
        float f10 = paramFloat4;
        int i = this.getAngleRange();
        // For text turned by 90 or 270 degrees, width and height swap around the same centre.
        if ((i == 1) || (i == 3)) {
            f9 = paramFloat4;
            f10 = paramFloat3;
            f7 = f5 - f9 / 2.0F;
            f8 = f6 - f10 / 2.0F;
        } else if (TextAttrUtil.hasTextRotation(this.shareLib, getTextAttRow(), getTextAttLib())) {
            int j = TextAttrUtil.getTextRotation(getShareAttLib(), this.getTextAttRow(), this.getTextAttLib());
            if ((j == 1) || (j == 3)) {
                f9 = paramFloat4;
                f10 = paramFloat3;
                f7 = f5 - f9 / 2.0F;
                f8 = f6 - f10 / 2.0F;
            }
        }
        if (this.isResetTextSizeType()) {
            if (FillPaintKit.isGradientFill(this.shareLib, this.getFillAttRow(), this.getLineOtherLib())) {
                float f11 = emo.graphics.attr.BorderAttrHelper.getRadius(this.shareLib, this.getLineAttRow(), this.getPaintLineLib());
                // The line radius is scaled by 4/3, then halved. For example, radius 3 gives 2, so
                // the box grows by 4 each way and its origin moves back by 2. Below 1 it is
                // clamped to 1, and the box then grows by only 1.
                f11 = f11 * 4.0F / 3.0F / 2.0F;
                if (f11 < 1.0F) {
                    f11 = 1.0F;
                    f9 += 1.0F;
                    f10 += 1.0F;
                } else {
                    f9 += 2.0F * f11;
                    f10 += 2.0F * f11;
                }
                f7 -= f11;
                f8 -= f11;
            }
        }
        // With the position locked, the original origin is kept, so growth only extends right and
        // down.
        if (this.getPositionLock() == 1) {
            f7 = paramFloat1;
            f8 = paramFloat2;
        }
        this.getShapeByPointer().changeShapeByText(this, f7, f8, f9, f10);
        Rectangle2D localObject = this.getDefaultTextSize();
        // This is the offset between the requested origin and the default text origin after the
        // shape was resized. The object moves only when either axis differs by at least 1, so
        // sub-unit drift is ignored.
        paramFloat1 = (float) (paramFloat1 - localObject.getX());
        paramFloat2 = (float) (paramFloat2 - localObject.getY());
        if ((Math.abs(paramFloat1) >= 1.0F) || (Math.abs(paramFloat2) >= 1.0F)) {
            this.moveByValue(paramFloat1, paramFloat2, paramFloat1, paramFloat2, 0);
        }
        this.changeContent = true;
        // The enclosing group is told to recompute its bounds only if some edge moved by more than
        // 0.01.
        if ((Math.abs(f1 - this.posX) > 0.01) || (Math.abs(f2 - this.y) > 0.01) || (Math.abs(f3 - this.width) > 0.01) || (Math.abs(f4 - this.height) > 0.01)) {
            Group localG = CanvasUtil.getGroupOf(this);
            if (localG != null)
                localG.setRecalcBounds(true);
        }
    }

    public void changeTextAttr(boolean returnTo, boolean storeTo) {
        boolean bool = false;
        ShapeEditor localObject = this.getDataByPointer();
        if ((localObject != null) && (localObject.getContentType() == 7)) {
            int i = TextAttrUtil.getTextOrientation(this.getShareAttLib(), this.getTextAttRow(), this.getTextAttLib());
            // Orientations 0 and 4 form one class. returnTo with that class, or storeTo with the
            // other, turns on auto-fit. The mirrored cases turn off word wrap. A layout runs only
            // if something changed.
            boolean bool2 = i == 0 || i == 4;
            if (!this.isPGFreeTable() && (((returnTo) && (bool2)) || ((storeTo) && (!bool2))) && (!TextAttrUtil.isAutoFit(this.shareLib, this.getTextAttRow(), this.getTextAttLib()))) {
                this.setTextAttLib(TextAttrUtil.setAutoFit(this.shareLib, this.getTextAttRow(), this.getTextAttLib(), true));
                bool = true;
            }
            if ((this.getApplicationType() != 2) && (((storeTo) && (bool2)) || ((returnTo) && (!bool2))) && (TextAttrUtil.isWordWrap(this.shareLib, getTextAttRow(), getTextAttLib()))) {
                this.setTextAttLib(TextAttrUtil.setWordWrap(this.shareLib, getTextAttRow(), getTextAttLib(), false));
                bool = true;
            }
            if (bool) {
                ((TextObjectEditor) localObject).dolayout();
            }
        }
    }

    @Override
    public final void changeTextSize(GeomShape paramGeomShape, boolean paramBoolean, int paramInt) {
        double d1 = 0.0D;
        // A nonzero paramInt picks the angle: 1 is a quarter turn, 2 a half turn, and any other
        // value three quarters. paramBoolean reverses the direction.
        if ((paramInt != 0) && (ShapeHelper.hasRotatedText(this))) {
            double d2 = paramGeomShape.getCenterX();
            double d3 = paramGeomShape.getCenterY();
            switch (paramInt) {
                case 1:
                    d1 = 1.5707963267948966D;
                    break;
                case 2:
                    d1 = 3.141592653589793D;
                    break;
                default:
                    d1 = 4.71238898038469D;
            }
            if (d1 != 0.0D) {
                // The text centre is first rotated about the shape centre and the frame is moved
                // to it. The frame is then replaced by the bounds of the box rotated about that
                // new centre.
                Point2D localP2 = this.getShapeByPointer().getCenterPoint();
                AffineTransform localAffineTransform = ShapeHelper.newAffineTransform();
                localAffineTransform.setToRotation(paramBoolean ? -d1 : d1, localP2.getX(), localP2.getY());
                Point2D localP1 = localAffineTransform.transform(new Point2D.Double(d2, d3), null);
                d2 = localP1.getX();
                d3 = localP1.getY();
                paramGeomShape.setFrame(paramGeomShape.getX() + d2 - paramGeomShape.getCenterX(), paramGeomShape.getY() + d3 - paramGeomShape.getCenterY(), paramGeomShape.getWidth(), paramGeomShape.getHeight());
            }
            paramGeomShape.setFrame(ShapeHelper.rotateShape(d2, d3, paramBoolean ? -d1 : d1, paramGeomShape).getBounds2D());

        }
    }

    @Override
    public void changeType(int paramInt) {
        this.changeType(paramInt, true);
        this.setRecalPath(true);
        if ((PathUtil.hasThreeDEffect(this)) && (this.drawer != null)) {
            this.drawer.setNeedRepaint(true);
        }
    }

    @Override
    public void changeType(int paramInt, boolean paramBoolean) {
        // Nothing changes unless a connectable shape of this type exists. Groups pass the change
        // to every child first.
        if (!ShapeHandleUtil.hasConnectableShapeOfType(this, paramInt))
            return;
        if (this.getObjectType() == 22) {
            ShapeObject[] arrayOfU = ((Group) this).getObjects();
            for (int i = 0; i < arrayOfU.length; i++)
                arrayOfU[i].changeType(paramInt, paramBoolean);
        }
        // A name is given only when the object has none.
        if (this.getName() == null)
            this.getShapeByPointer().setName(ShapeFactory.shapeName(paramInt));
        if (this.shapeType != paramInt) {
            this.shapeType = paramInt;
            if ((paramBoolean) && (paramInt != -1)) {
                String str = this.getShapeByPointer().getBookName();
                int j = this.getShapeByPointer().getSheetID();
                int k = this.getShapeByPointer().getSheetViewID();
                Object localObject;
                if (ShapeHelper.isChartShapeType(paramInt, false)) {
                    int n = 0;
                    // Types 33 to 36 map to connector type 1, types 37 to 40 to type 2, and other
                    // chart types to 0.
                    if ((paramInt >= 33) && (paramInt < 37))
                        n = 1;
                    else if ((paramInt >= 37) && (paramInt <= 40))
                        n = 2;
                    localObject = (Connector) this.getShapeByPointer();
                    ((Connector) localObject).setType(n);
                    this.setShapeType(((Connector) localObject).getType());
                    ((Connector) localObject).setName(ShapeFactory.shapeName(paramInt));
                } else {
                    localObject = ShapeFactory.createShape(paramInt);
                }
                ((BaseShape) localObject).setBookName(str);
                ((BaseShape) localObject).setSheetID(j);
                ((BaseShape) localObject).setSheetViewID(k);
                ((BaseShape) localObject).changeType(this.getShapeByPointer());
                this.replaceShape((BaseShape) localObject);
                this.changeParentPos(true);
                this.setShapeChanged(0);
                this.setPointIsChanged(true);
            }
            // The line width is reset to 0 for these shape types unless arrow editing is
            // supported.
            if ((!ShapeAttributeUtils.isShapeTypeOf(paramInt)) && (emo.graphics.attr.BorderAttrHelper.getWidth(this.shareLib, this.getLineAttRow(), this.sharedAttr_line) != 0) && (!ShapeFunctions.supportsArrowEdit(this))) {
                this.sharedAttr_line = emo.graphics.attr.BorderAttrHelper.setWidth(this.shareLib, this.getLineAttRow(), this.sharedAttr_line, 0);
            }
        }
        // Object type 7 is tied to shape type 202. Leaving 202 drops back to type 1 unless the
        // placeholder type is a valid PG type.
        if ((!PGRenderUtils.isValidPGType(this.getPlaceHolderType())) && (this.getObjectType() == 7) && (paramInt != 202)) {
            this.setObjectType(1);
        } else if (paramInt == 202) {
            this.setObjectType(7);
        }
        if (!ShapeHandleUtil.canApply3D(this)) {
            this.setThreeDAttLib(AttributeChecker.setThreeDEnabled(this.shareLib, this.getThreeDAttRow(), this.getThreeDAttLib(), false));
        }
        // A shadow size that is not allowed is reset to 20.
        if (!ShapeHandleUtil.isEditAllowed(this, CharAttrHelper.getSize(this.shareLib, this.getShadowAttRow(), this.getShadowAttLib()))) {
            this.setShadowAttLib(CharAttrHelper.setSize(this.shareLib, this.getShadowAttRow(), this.getShadowAttLib(), 20));
        }
    }


    @Override
    public void clear(emo.doors.DoorsSheet paramG, int paramInt1, int paramInt2) {
        // Animation paths are cleared before the object itself. After that the shape (column 26)
        // and the data (column 48) are cleared and their cells emptied.
        int[] arrayOfInt = this.getAnimationPathByPointer();
        if (arrayOfInt != null) {
            for (int i = 0; i < arrayOfInt.length; i++) {
                ShapeObject localObject = (ShapeObject) paramG.getCellObject(49, arrayOfInt[i]);
                if (localObject != null) {
                    localObject.clear(paramG, 49, paramInt2);
                    paramG.modifyCellObject(49, ((ShapeObject) localObject).getColumnNumber(), (Object) null);
                }
            }
        }
        super.clear(paramG, paramInt1, paramInt2);
        DoorsAttribute d = this.getShapeByPointer();
        if (d != null) {
            d.clear(paramG, paramInt1, paramInt2);
            paramG.modifyCellObject(26, this.getShapePointer(), (Object) null);
        }
        ShapeEditor m = this.getDataByPointer();
        if (m != null) {
            if ((m instanceof DoorsAttribute)) {
                ((DoorsAttribute) m).clear(paramG, paramInt1, paramInt2);
            }
            paramG.modifyCellObject(48, this.getDataPointer(), (Object) null);
        }
        // Only positive library indexes are reset, so zero or negative ones stay as they are.
        if (this.getFillAttLib() > 0)
            this.setFillAttLib(0);
        if (this.getLineAttLib() > 0)
            this.setLineAttLib(0);
        if (this.getLineOtherLib() > 0)
            this.setLineOtherLib(0);
        if (this.getThreeDAttLib() > 0)
            this.setThreeDAttLib(0);
        if (this.getShadowAttLib() > 0)
            this.setShadowAttLib(0);
        if (this.getTextAttLib() > 0)
            this.setTextAttLib(0);
    }

    @Override
    public void clearCustomAttr() {
        // Each library is rebuilt from the shared defaults at its saved index, and the shape type
        // goes back to 1.
        this.setShareAttLib(this.shareLib.addAttrs(this.shareLib.getSharedAttrs(this.getAttrType(), this.getSharedAttrIndex()), this.getAttrType()));
        this.setFillAttLib(this.shareLib.addAttrs(this.shareLib.getSharedAttrs(this.getFillAttRow(), this.sharedAttr_fill), this.getFillAttRow()));
        this.setLineAttLib(this.shareLib.addAttrs(this.shareLib.getSharedAttrs(this.getLineAttRow(), this.sharedAttr_line), this.getLineAttRow()));
        this.setLineOtherLib(this.shareLib.addAttrs(this.shareLib.getSharedAttrs(this.getFillAttRow(), this.sharedAttr_lineOther), this.getFillAttRow()));
        this.setThreeDAttLib(this.shareLib.addAttrs(this.shareLib.getSharedAttrs(this.getThreeDAttRow(), this.sharedAttr_threeD), this.getThreeDAttRow()));
        this.setShadowAttLib(this.shareLib.addAttrs(this.shareLib.getSharedAttrs(this.getShadowAttRow(), this.sharedAttr_shadow), this.getShadowAttRow()));
        this.setTextAttLib(this.shareLib.addAttrs(this.shareLib.getSharedAttrs(this.getTextAttRow(), this.sharedAttr_text), this.getTextAttRow()));

        this.setShapeType(1);
        this.setReflectAttLib(this.shareLib.addAttrs(this.shareLib.getSharedAttrs(this.getReflectAttRow(), this.sharedAttr_reflection), this.getReflectAttRow()));
        this.setShineAttLib(this.shareLib.addAttrs(this.shareLib.getSharedAttrs(this.getShineAttRow(), this.sharedAttr_shine), this.getShineAttRow()));
    }

    public void clearEffectImage() {
        // The reflection, shadow and shape image caches are all dropped for this object.
        EnhancedEffectImageLib.Instance().removeCachedReflectImage(this);
        EnhancedEffectImageLib.Instance().removeCachedShadowImage(this);
        EnhancedEffectImageLib.Instance().removeCachedShapeImage(this);
    }

    @Override
    public void clearLocationPoint() {
        if (this.locationPoint != null) {
            // The location offset is folded into the position, and the point is cleared before the
            // relative position is adjusted. Page coordinates then take the absolute values.
            this.posX = (float) (this.posX + this.locationPoint.getX());
            this.y = (float) (this.y + this.locationPoint.getY());
            this.locationPoint = null;
            this.adjustRelativePos(null);
            this.setPageX(this.posX);
            this.setPageY(this.y);
            this.setCoordinateState((byte) 0);
        }
    }

    @Override
    public void clearOrganizeInfo() {
        // The organisation fields are reset only when a node type is set.
        if (this.getNodeType() != 0) {
            this.setNodeType(0);
            this.setLeader(-1);
            this.setEmployeeTarget(-1);
            this.setAssist(null);
            this.setEmployee(null);
        }
    }

    @Override
    public void clearPoint() {
        // Dropping the surround points forces the path to be recalculated.
        this.surPoint = null;
        this.setSurroundPointsXByPointer(null);
        this.setRecalPath(true);
    }

    @Override
    public DoorsAttribute clone(emo.doors.DoorsSheet g, int i, emo.doors.DoorsSheet g1, int j, int k) {
        ShapeEditor ns = this.getDataByPointer();
        // Data of this DoorsObject type cannot be cloned, and null is returned. The other indexes
        // are not passed on.
        if ((ns != null) && ((ns instanceof DoorsAttribute)) && (((DoorsAttribute) ns).getDoorsObjectType() == 1712128)) {
            return null;
        }
        return clone(g, g1, k, false);
    }
}
