package emo.graphics.objects;

import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.DashStroke;
import com.android.java.awt.geom.GeneralPathShape;
import com.android.java.awt.geom.GeomShape;
import com.android.java.awt.geom.Point2;
import com.android.java.awt.image.RasterImage;
import emo.commonobj.PaintCache;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.ShapeFactory;
import emo.graphics.function.GraphicsContext;
import emo.graphics.shapes.BaseShape;
import emo.interfaces.pg.Slide2;
import emo.main.MainApp;
import emo.pg.animatic.AnimaticTransformer;
import emo.system.link.pastelink.RangeLinkable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {
    /**
     * These static fields are shared by every instance; the transient modifier has no effect on
     * them, because static fields are never serialized anyway.
     */
    private static transient GeneralPathShape gp;
    private static transient boolean isRecalc;
    protected static transient ArrayList list;
    private static transient GeneralPathShape tempGP;
    private transient ArrayList<Integer> SmartArtAnimGroupTypeList;
    protected transient ArrayList<Float> absorbPoints;
    protected transient int[] absorbPointsXY;
    protected transient ShapeObject[] assistObjects;
    private transient double borderWidth;
    private transient DashStroke commentArrowStroke;
    private transient int commentPointX;
    private transient int commentPointY;
    private transient Vector connectVector;
    public transient GeneralPathShape containerShape;
    private transient DashStroke currentStroke;
    private transient String customName;
    private transient List<Integer> defaultTextIndex;
    protected transient int depth;
    transient int direction;
    public transient boolean draggingChanged;
    protected transient GraphicsContext drawer;
    protected transient ShapeObject[] employeeObjects;
    private transient Color esealColor;
    public transient float fc124X;
    public transient float fc124Y;
    public transient boolean fcNeedBool;
    private transient PaintCache fillInfo;
    protected transient boolean firstPaint;
    transient boolean hasLayout;
    private transient boolean hasRead;
    protected transient boolean hasSetID;
    private transient boolean hasSmartArtColor;
    private transient byte[] hashValue;
    protected float height;
    protected transient RasterImage image;
    private transient boolean inPainting;
    private transient boolean isAniChangeColor;
    private boolean isDragging;
    private transient boolean isFCGetImage;
    transient boolean isFCRead;
    private transient boolean isLinkBox;
    protected transient boolean isMouseMove;
    private transient boolean isMultipleText;
    protected transient boolean isObjectResize;
    transient boolean isOpen;
    private transient boolean isOutline;
    protected transient boolean isPreview;
    public transient boolean isRecalcText;
    protected transient boolean isResize;
    private transient boolean isReverseColor;
    transient boolean isSave;
    protected transient boolean isShadowChanged;
    private transient boolean isShapeField;
    private transient boolean isShapeTypeChangedByUser;
    private transient boolean isTextFullSize;
    transient boolean isUndo;
    transient boolean isWPRead;
    private transient boolean layoutFlagForLink;
    protected transient Color lineColor;
    private transient PaintCache lineInfo;
    private transient ShapeEditor linkData;
    private transient RangeLinkable linkObj;
    public transient Point2 locationPoint;
    private boolean mResetContent;
    private transient String macroName;
    protected transient boolean madeImage;
    private transient int[] masterLib;
    protected String name;
    private transient boolean needDeleteMode;
    private transient ShapeObject nextSolidObject;
    private transient boolean noRubber;
    protected transient AnimaticTransformer objPaintProxy;
    transient double oldH;
    transient double oldW;
    transient Slide2 parent;
    transient Object parentObject;
    protected transient boolean pointIsChanged;
    private transient ShapeObject preSolidObject;
    protected transient boolean printBackground;
    private transient int recalcState;
    transient double[] relativePos;
    private boolean resizeByObj;
    transient GeomShape resultEditorSize;
    private transient Point2[] rotatePoint;
    protected transient float[] scales;
    transient RasterImage[] shadowImage;
    transient boolean shadowImageFlag;
    public transient int sharedAttr_fill;
    public transient int sharedAttr_line;
    public transient int sharedAttr_lineOther;
    public transient int sharedAttr_reflection;
    public transient int sharedAttr_shadow;
    public transient int sharedAttr_shine;
    public transient int sharedAttr_text;
    public transient int sharedAttr_threeD;
    protected transient GeomShape.Bounds showBounds;
    private transient int sizeChangeCount;
    private transient Color smartart_borderColor;
    private transient Color smartart_fillColor;
    private transient Color smartart_fontColor;
    protected byte state;
    private transient Point2.Surface[] surPoint;
    private transient int tempEndColumn;
    private transient int tempEndRow;
    protected transient Color tempFillColor;
    transient GeomShape tempPictureRect;
    private transient int tempStartColumn;
    private transient int tempStartRow;
    protected transient GeomShape textBounds;
    private transient GeomShape textFullSize;
    protected float width;
    protected transient float[] widths;
    protected float posX;
    protected float y;
    private transient boolean chartBtnPress = false;
    private boolean isAutoFitForTuWen = false;
    /**
     * The font size cap starts at Float.MAX_VALUE, so no limit applies until a smaller value is
     * stored.
     */
    private transient float maxFontSize = Float.MAX_VALUE;
    /**
     * A value of -1 in these id, type and column fields means it has not been assigned yet.
     */
    protected int objectID = -1;
    protected int objectType = -1;
    protected int shapeType = -1;
    protected byte appType = -1;
    protected int shapeColumn = -1;
    private int dataColumn = -1;
    protected boolean isDefaultText = true;
    private int columnNumber = -1;
    private transient int indexOfSketch = -1;
    protected transient boolean changed = true;
    protected transient boolean showBoundsChanged = true;
    transient double scale = 1.0d;
    transient boolean changeContent = true;
    private transient int tempLineOther = -1;
    private transient int tempShadow = -1;
    private transient int tempThreeD = -1;
    private transient int tempShare = -1;
    private transient int tempText = -1;
    transient int currentLayer = -1;
    private transient boolean isChangeRC1 = true;
    private transient boolean isChangeRC2 = true;
    private transient boolean isChangeRC3 = true;
    private transient boolean isChangeRC4 = true;
    protected transient boolean isFirst = true;
    /**
     * NaN marks these page coordinates as not yet assigned; every comparison with NaN is false, so
     * test them with Float.isNaN.
     */
    private transient float pageX = Float.NaN;
    private transient float pageY = Float.NaN;
    private transient long oldOffset = -1;
    private transient byte coordinateState = 1;
    protected transient boolean setRC = true;
    private transient boolean recalPath = true;
    private transient boolean recalPoint = false;
    private transient boolean isCommentPointChange = true;
    transient boolean isNormalRead = true;
    transient int parentColumn = -1;
    protected transient boolean isAssistChanged = true;
    protected transient boolean isEmployeeChanged = true;
    private transient boolean isPaintBorder = true;
    public transient int bakRState = -2;
    public transient boolean needLayoutForTB = true;
    private transient boolean isAsOneAni = true;
    private transient int otherValueColumn = -1;
    public transient int dragindex = -1;
    private transient boolean enableCacheDrawing = true;
    public boolean isPaintError = true;
    private boolean mRefreshData = true;
    private boolean mEdit = false;
    private boolean mNewComment = false;
    private String mCommentContent = "";
    private boolean mShowInput = false;
    private boolean mActiveComment = false;
    private boolean mIsBelongToSmartArt = false;
    protected transient DoorsSheet cellObjectSheet;
    protected transient SharedAttrLib shareLib;
    private transient boolean isMasterHolder;
    private boolean isInkImage;

    public SolidObject() {
    }

    public SolidObject(DoorsSheet sheet, int objectType) {
        // Object type 2 gets shape type -1, which makes the delegated constructor skip shape
        // creation, so such objects start with no shape pointer and no flip flags set; every other
        // type starts with shape type 1.
        this(sheet, objectType, objectType != 2 ? 1 : -1);
    }

    public SolidObject(DoorsSheet sheet, int objectType, int shapeType) {
        // The editor controller is whichever mediator is active in the application when the object
        // is constructed.
        this(sheet, objectType, shapeType, null, MainApp.getInstance().getActiveMediator());
    }

    public SolidObject(DoorsSheet sheet, int objectType, int shapeType, int[] libs, EditorController mediator) {
        // The literal false picks the boolean isMasterHolder overload, not the int nodeType one,
        // so objects built through this path are never master holders and get no node type set
        // here.
        this(sheet, objectType, shapeType, libs, mediator, false);
    }

    public SolidObject(DoorsSheet cellObjectSheet, int objectType, int shapeKind, int[] libs, EditorController mediator, int nodeType) {
        // The node type is set before any other field, so it is already in place when the shape,
        // libraries and content are set up below.
        setNodeType(nodeType);
        this.cellObjectSheet = cellObjectSheet;
        // The shared attribute library is taken from the sheet's parent, so the sheet must be
        // non-null and attached to a parent.
        shareLib = cellObjectSheet.getParent().getSharedAttrLib();
        this.objectType = objectType;
        BaseShape shape = ShapeFactory.createShape(shapeKind);
        // The stored shape type comes from the created shape rather than from the requested kind,
        // so the two may differ if the factory maps the kind to another type.
        shapeType = shape.getType();
        setShapeByPointer(shape);
        setParentLib(libs, mediator);
        newContent(mediator, objectType);
        setDefaultOthers(mediator);
        if (shape != null) {
            shape.setISheet(cellObjectSheet);
            changeParentPos();
            // Flip flags follow the shape's own endpoints, so a shape starting at x 100 and ending
            // at x 40 is marked as horizontally flipped, and the same rule on y sets the vertical
            // flip.
            setHorizontalFlip(shape.getEndX() < shape.getStartX());
            setVerticalFlip(shape.getEndY() < shape.getStartY());
        }
    }

    public SolidObject(DoorsSheet cellObjectSheet, int objectType, int shapeType, int[] libs, EditorController mediator,
            boolean isMasterHolder) {
        this.cellObjectSheet = cellObjectSheet;
        shareLib = cellObjectSheet.getParent().getSharedAttrLib();
        this.objectType = objectType;
        this.isMasterHolder = isMasterHolder;
        // A shape type of -1 means no shape is created; the field still stores -1, and the later
        // flip check is skipped because the shape pointer is null.
        if (shapeType != -1) {
            BaseShape shape = ShapeFactory.createShape(shapeType);
            // Group objects have their shape state cleared before it is attached.
            if (isGroup()) {
                shape.clearState();
            }
            setShapeByPointer(shape);
        }
        this.shapeType = shapeType;
        setParentLib(libs, mediator);
        newContent(mediator, objectType);
        setDefaultOthers(mediator);
        BaseShape shapeByPointer = getShapeByPointer();
        if (shapeByPointer != null) {
            setHorizontalFlip(shapeByPointer.getEndX() < shapeByPointer.getStartX());
            setVerticalFlip(shapeByPointer.getEndY() < shapeByPointer.getStartY());
        }
    }

    public SolidObject(DoorsSheet sheet, int objectType, BaseShape shape, int[] libs) {
        this(sheet, objectType, shape, libs, MainApp.getInstance().getActiveMediator());
    }

    public SolidObject(DoorsSheet cellObjectSheet, int objectType, BaseShape shape, int[] libs, EditorController mediator) {
        this.cellObjectSheet = cellObjectSheet;
        shareLib = cellObjectSheet.getParent().getSharedAttrLib();
        this.objectType = objectType;
        shapeType = shape.getType();
        setShapeByPointer(shape);
        setParentLib(libs, mediator);
        newContent(mediator, objectType);
        setDefaultOthers(mediator);
        if (shape != null) {
            shape.setISheet(cellObjectSheet);
            changeParentPos();
            setHorizontalFlip(shape.getEndX() < shape.getStartX());
            setVerticalFlip(shape.getEndY() < shape.getStartY());
        }
    }

    public SolidObject(DoorsSheet sheet, int objectType, boolean isInkImage) {
        // The ink-image flag is assigned only after the whole delegated construction has run, so
        // any code reached during that setup still sees it as false.
        this(sheet, objectType, objectType != 2 ? 1 : -1);
        this.isInkImage = isInkImage;
    }

    public SolidObject(DoorsSheet sheet, ShapeEditor content, int shapeType, int[] libs) {
        this(sheet, content, shapeType, libs, MainApp.getInstance().getActiveMediator());
    }

    public SolidObject(DoorsSheet cellObjectSheet, ShapeEditor content, int shapeType, int[] libs, EditorController mediator) {
        this.cellObjectSheet = cellObjectSheet;
        shareLib = cellObjectSheet.getParent().getSharedAttrLib();
        // The object type is taken from the content rather than passed in, so it always matches
        // the editor that backs this object.
        objectType = content.getContentType();
        this.shapeType = shapeType;
        if (shapeType != -1) {
            setShapeByPointer(ShapeFactory.createShape(shapeType));
        }
        setParentLib(libs, mediator);
        setDataByPointer(content);
        // The content is linked back to this object before the defaults are applied, so each side
        // can reach the other from here on.
        content.setSolidObject(this);
        setDefaultOthers(mediator);
        int contentType = content.getContentType();
        // these content types store their line and fill attributes in the shared library
        if (contentType == 3 || contentType == 17) {
            setLineOtherLib(getLineInfo().addToSharedLib(shareLib, 268435479, sharedAttr_lineOther, false));
            setFillAttLib(getFillInfo().addToSharedLib(shareLib, 268435479, sharedAttr_fill, false));
        }
        // Content types 5 and 6 start with their aspect ratio locked.
        if (contentType == 5 || contentType == 6) {
            setLockRatio(1);
        }
    }

    public SolidObject(DoorsSheet sheet, ShapeEditor content, boolean isMasterHolder, EditorController mediator) {
        this(sheet, content, 1, null, mediator);
        // The master-holder flag is set after delegation; the delegated constructor never sets it,
        // so it reads false while content and defaults are being wired up.
        this.isMasterHolder = isMasterHolder;
    }
}
