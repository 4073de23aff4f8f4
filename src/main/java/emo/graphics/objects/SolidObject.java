package emo.graphics.objects;

import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.image.BufferedImage;
import emo.commonobj.PaintCache;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.ShapeFactory;
import emo.graphics.function.ObjectDrawer;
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
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import emo.commonkit.FillPaintKit;
import emo.doors.AttrUtil;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.graphics.function.EffectTransformer;
import emo.graphics.function.ShapeDrawer;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import app.editor.EditHandler;
import app.render.ShapeRenderer;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.RectangularShape;
import com.android.java.awt.TexturePaint;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.ShapeHelper;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.shapes.Handle;
import emo.graphics.wordart.WordArt;
import emo.interfaces.pg.SlideEditorHost;
import emo.commonpg.PGRenderUtils;
import emo.dialog.texture.NormalizedGradientPaint;
import app.table.model.Table;
import app.layout.table.view.TableView;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import layout.view.LayoutRoot;
import com.android.java.awt.Graphics;
import com.android.java.awt.Stroke;
import emo.commonkit.ClassFactory;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonobj.Picture;
import emo.dialog.texture.ArrowShapes;
import emo.doors.GeneralObject;
import emo.file.ole.OleObject;
import emo.graphics.function.ShapeHandleUtil;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.control.WordManager;
import doc.model.api.Element2;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.PathUtil;
import emo.graphics.shapes.line.Line;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.TextObject;
import emo.commonkit.AttributeChecker;
import emo.commonkit.image.EnhancedEffectImageLib;
import emo.doors.DoorsAttribute;
import emo.graphics.shapes.Connector;
import emo.graphics.function.AbsorbPointHelper;
import emo.pg.view.PresentationMediator;
import emo.system.link.pastelink.PasteLinkFlags;
import com.android.java.awt.AlphaComposite;
import com.android.java.awt.Composite;
import emo.dialog.texture.TextureGradientPaint;
import emo.main.MainTool;
import com.android.java.awt.RenderingHints;
import emo.graphics.function.OrganizationLayout;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.HandleUtil;
import emo.ebeans.Theme;
import emo.ofd.control.OFDGraphicsUtil;
import emo.simpletext.control.TextControl;
import emo.commonkit.image.ImageRenderer;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.Chart;
import emo.commonobj.pg.ActionInfo;
import emo.system.link.pastelink.PasteLinkUtils;
import com.android.java.awt.Polygon;
import com.android.java.awt.geom.Line2D;
import com.android.java.awt.image.WritableRaster;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.ebeans.c.PluginObject;
import emo.graphics.shapes.ConnectCallout;
import emo.interfaces.ss.Worksheet;
import app.slide.strings.MasterStyleStrings;
import layout.view.LayoutInfo;
import emo.doors.info.SheetOptions;
import emo.graphics.function.LineArrowHelper;
import emo.commonkit.image.ImageKit;
import com.android.java.awt.Image;
import emo.commonkit.isf.EncodeInput;
import emo.commonkit.isf.InkPenState;
import emo.commonkit.isf.IsfDataObject;
import emo.pg.model.PgModelUtil;
import emo.commonobj.pg.ColorScheme;
import emo.graphics.function.EffectBuilder;
import emo.graphics.function.ShapeTransform;
import emo.pg.animatic.Projector;
import app.chart.ChartObject;
import emo.chart.model.ApplicationChart;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.smartart.FontFitter;
import emo.ss.ctrl.EmbedTable;
import app.solid.SolidLinkUtils;
import java.io.File;

public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {
    /**
     * These static fields are shared by every instance; the transient modifier has no effect on
     * them, because static fields are never serialized anyway.
     */
    private static transient GeneralPath gp;
    private static transient boolean isRecalc;
    protected static transient ArrayList list;
    private static transient GeneralPath tempGP;
    private transient ArrayList<Integer> SmartArtAnimGroupTypeList;
    protected transient ArrayList<Float> absorbPoints;
    protected transient int[] absorbPointsXY;
    protected transient ShapeObject[] assistObjects;
    private transient double borderWidth;
    private transient BasicStroke commentArrowStroke;
    private transient int commentPointX;
    private transient int commentPointY;
    private transient Vector connectVector;
    public transient GeneralPath containerShape;
    private transient BasicStroke currentStroke;
    private transient String customName;
    private transient List<Integer> defaultTextIndex;
    protected transient int depth;
    transient int direction;
    public transient boolean draggingChanged;
    protected transient ObjectDrawer drawer;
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
    protected transient BufferedImage image;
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
    public transient Point2D locationPoint;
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
    /** Place within a chart as fractions of the chart's initial width and height (setRelativeX...). */
    private float relativeX, relativeY, relativeRight, relativeBottom;
    /** The page a text document comment's balloon is on (-1 not laid out yet; CommentHandler). */
    private int pageIndex = -1;
    /** The frame a comment is drawn in: 1 a document comment, 2 one in a table header (CommentHandler). */
    private int frameType;
    private boolean resizeByObj;
    transient Rectangle2D resultEditorSize;
    private transient Point2D[] rotatePoint;
    protected transient float[] scales;
    transient BufferedImage[] shadowImage;
    transient boolean shadowImageFlag;
    public transient int sharedAttr_fill;
    public transient int sharedAttr_line;
    public transient int sharedAttr_lineOther;
    public transient int sharedAttr_reflection;
    public transient int sharedAttr_shadow;
    public transient int sharedAttr_shine;
    public transient int sharedAttr_text;
    public transient int sharedAttr_threeD;
    protected transient Rectangle2D.Float showBounds;
    private transient int sizeChangeCount;
    private transient Color smartart_borderColor;
    private transient Color smartart_fillColor;
    private transient Color smartart_fontColor;
    protected byte state;
    private transient Point2D.Float[] surPoint;
    private transient int tempEndColumn;
    private transient int tempEndRow;
    protected transient Color tempFillColor;
    transient Rectangle2D tempPictureRect;
    private transient int tempStartColumn;
    private transient int tempStartRow;
    protected transient Rectangle2D textBounds;
    private transient Rectangle2D textFullSize;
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
            setLineOtherLib(getLineInfo().setVisible(shareLib, 268435479, sharedAttr_lineOther, false));
            setFillAttLib(getFillInfo().setVisible(shareLib, 268435479, sharedAttr_fill, false));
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

    /**
     * Fills outRect, or a new rectangle when it is null, and clears showBoundsChanged on every
     * return path.
     */
    private Rectangle2D.Float _getObjectShowBounds(int mode, Rectangle2D.Float outRect) {
        Rectangle2D.Float bounds;
        if (outRect == null) {
            bounds = new Rectangle2D.Float();
        } else {
            bounds = outRect;
        }
        Rectangle2D.Float uo;
        if (emo.graphics.function.PathUtil.hasThreeDEffect(this)) {
            Rectangle2D.Float rect = getDrawer().getDrawBounds();
            bounds.setRect(rect);
            uo = addEnhancedEffectBounds(rect, this, mode, bounds);
        } else {
            BaseShape cs = getShapeByPointer();
            Shape shape = null;
            GeneralPath clipArea = null;
            Shape cutShape = null;
            Shape arrowShape = null;
            boolean txt = ShapeAttributeUtils.isConnector(shapeType, false, true);
            if (cs != null && cs.hasArrow()) {
                cutShape = getFinalShape(cs.getCutLine(this));
                arrowShape = getFinalShape(cs.getArrowShape());
            }
            if (!txt) {
                shape = getFinalShape();
            } else {
                shape = getFinalShape(cs.getShape());
                if (cs instanceof emo.graphics.shapes.Callout) {
                    if (!((emo.graphics.shapes.Callout) cs).hasTextBorder()) {
                        clipArea = new GeneralPath();
                        clipArea.append(getFinalShape(getRectBounds(false)), false);
                    }
                    if (cutShape != null) {
                        if (clipArea == null) {
                            clipArea = new GeneralPath();
                        }
                        clipArea.append(cutShape, false);
                    }
                    if (arrowShape != null) {
                        if (clipArea == null) {
                            clipArea = new GeneralPath();
                        }
                        clipArea.append(arrowShape, false);
                    }
                }
            }

            boolean isEmpty = false;
            if (shape != null) {
                Rectangle2D rect = shape.getBounds2D();
                isEmpty = (rect.getX() == 0 && rect.getY() == 0 && rect.getWidth() == 0 && rect.getHeight() == 0);
                if (isEmpty) {
                    if (!txt) {
                        bounds.setRect(getFinalShape(getRectBounds(false)).getBounds2D());
                        showBoundsChanged = false;
                        // An all-zero shape box on a non-text object returns the plain object
                        // rectangle at once. Stroke, shadow, effects, text, animation paths and
                        // type 30 insets are all skipped.
                        return bounds;
                    } else {
                        bounds.setRect(clipArea != null ? clipArea.getBounds2D() : getFinalShape(getRectBounds(false)).getBounds2D());
                    }
                } else {
                    double scrW = rect.getWidth();
                    double scrH = rect.getHeight();
                    if (scrW == 0 || scrH == 0) {
                        if (scrW == 0) {
                            scrW = 1d;
                        }
                        if (scrH == 0) {
                            scrH = 1d;
                        }
                        // A zero width or height is raised to 1 so a straight horizontal or
                        // vertical line still has area; a 100 by 0 box becomes 100 by 1. This
                        // edits the rectangle returned by getBounds2D, not the shape.
                        rect.setFrame(rect.getX(), rect.getY(), scrW, scrH);
                    }
                    bounds.setRect(rect);
                }
                if (clipArea != null && (!isEmpty)) {
                    bounds.add(clipArea.getBounds2D());
                }
            }

            int objType = getShapeType();
            // Type 19, or a shape whose origin is off zero, also takes in the full object
            // rectangle, so the result covers at least that rectangle.
            if (objType == 19 || (cs != null && (cs.getOriginX() != 0 || cs.getOriginY() != 0))) {
                bounds.add(getFinalShape(getRectBounds(false)).getBounds2D());
            }

            double lineWidth = BorderAttrHelper.getRadius(shareLib, getLineAttRow(), sharedAttr_line);
            // The radius is scaled by 4/3, so 3 becomes 4. For pictures, a value below 1.5 becomes
            // one unit converted to pixels; otherwise it doubles plus one, so 4 becomes 9.
            lineWidth = (float) lineWidth * 4.0F / 3.0F;
            if (getDataByPointer() instanceof emo.commonobj.Picture) {
                lineWidth = lineWidth < 1.5 ? emo.commonkit.Units.toPixels(emo.main.MainTool.getContext(), 1.0F) : lineWidth * 2 + 1;
            }
            // The stroke margin is kept only when isGradientFill reports true; otherwise no
            // stroke-based bounds are added below.
            if (!FillPaintKit.isFillOn(shareLib, getFillAttRow(), sharedAttr_lineOther)) {
                lineWidth = 0;
            }
            BasicStroke wideStroke = null;
            // Widths of 2 or less add no stroke outline.
            if (lineWidth > 2) {
                wideStroke = new BasicStroke((float) lineWidth);
            }
            if (!txt) {
                if (cutShape != null) {
                    bounds.add((wideStroke != null ? wideStroke.createStrokedShape(cutShape) : cutShape).getBounds2D());
                }
                if (arrowShape != null && !arrowShape.getBounds().equals(ShapeAttributeUtils.EMPTY_RECT)) {
                    bounds.add((wideStroke != null ? wideStroke.createStrokedShape(arrowShape) : arrowShape).getBounds2D());
                }
            } else {
                if (clipArea != null) {
                    bounds.add((wideStroke != null ? wideStroke.createStrokedShape(clipArea) : clipArea).getBounds2D());
                }
            }
            int shadowLen = CharAttrHelper.getSize(shareLib, getShadowAttRow(), sharedAttr_shadow);
            if (emo.graphics.function.PathUtil.isShadowVisibleAt(this, shadowLen)) {
                Shape[] shapeSlice = null;
                // Shadow parts come from the shape only when its box is non-empty; the text clip
                // area is sliced separately below.
                if (!isEmpty) {
                    shapeSlice = ShapeDrawer.getInstance().getShapeParts(this, shape);
                }
                if (shapeSlice != null) {
                    for (int i = 0; i < shapeSlice.length; i++) {
                        bounds.add(shapeSlice[i].getBounds2D());
                        if (wideStroke != null) {
                            bounds.add(wideStroke.createStrokedShape(shapeSlice[i]).getBounds2D());
                        }
                    }
                }
                if (clipArea != null) {
                    shapeSlice = ShapeDrawer.getInstance().getShapeParts(this, !(clipArea instanceof GeneralPath) ? new GeneralPath(clipArea) : clipArea);
                    if (shapeSlice != null) {
                        for (int i = 0; i < shapeSlice.length; i++) {
                            bounds.add(shapeSlice[i].getBounds2D());
                            if (wideStroke != null) {
                                bounds.add(wideStroke.createStrokedShape(shapeSlice[i]).getBounds2D());
                            }
                        }
                    }
                }
            }

            uo = addEnhancedEffectBounds(shape, this, mode, bounds);

            // addEnhancedEffectBounds returns the rectangle it is given when that is non-null, so
            // uo is bounds here. The stroke outline is added after the effects, so glow and shadow
            // are measured from the unstroked shape.
            if (wideStroke != null) {
                //获取外形之后再增加外环边界
                try {
                    // A failure while stroking leaves bounds as already gathered.
                    if (shape != null && (!isEmpty)) {
                        uo.add(wideStroke.createStrokedShape(shape).getBounds2D());
                    }
                } catch (Exception x) {
                }
            }
        }
        showBoundsChanged = false;
        final int temp = mode;
        // Mode 5 never adds text, and mode 2 adds text only while editing. Mode 6 skips glow,
        // shadow and reflection, and only modes below 4 add animation paths.
        if (temp != 5) {
            Rectangle2D allbound = null;
            if (isEditing()) {
                allbound = getTextSize();
                bounds.add(allbound);
            } else if (temp != 2 && emo.commonkit.ShapeHelper.hasTextContent(this) && getDataByPointer() != null) {
                Shape s = getRealTextSize();
                if (s != null) {
                    allbound = s.getBounds2D();
                    bounds.add(allbound);
                }
            }
        }

        // Grouped objects and type 13 never add animation path bounds.
        if (mode < 4 && getGroup() == null && getObjectType() != 13) {
            // 添加动画路径边框
            ShapeObject obj;
            int[] paths = getAnimationPathByPointer();
            if (paths != null) {
                for (int i = paths.length - 1; i >= 0; i--) {
                    obj = getAnimationPath(paths[i]);
                    if (obj != null) {
                        // Each path is measured with the same mode; the reverse order does not
                        // change the union.
                        bounds.add(obj.getShowBounds(mode));
                    }
                }
            }
        }

        if (getObjectType() == 30) {
            //获取外边距
            float inletLeft = getLeftOuterInset() * emo.commonkit.Units.scale;
            float inletRight = getRightOuterInset() * emo.commonkit.Units.scale;
            float inletTop = getTopOuterInset() * emo.commonkit.Units.scale;
            float inletBottom = getBottomOuterInset() * emo.commonkit.Units.scale;

            //按外边距扩大边界
            bounds.x -= inletLeft;
            bounds.y -= inletTop;
            // Insets are scaled first. With left 2 and right 3 at scale 1, a drops by 2 and c
            // grows by 5.
            bounds.width += inletRight + inletLeft;
            bounds.height += inletBottom + inletTop;
        }

        return bounds;
    }

    /**
     * Unions glow, shadow and reflection bounds into outRect and returns it; a new rectangle is
     * made only when outRect is null. Mode 6 adds none of the three.
     */
    private static Rectangle2D.Float addEnhancedEffectBounds(Shape shape, SolidObject shapeObj, int mode, Rectangle2D.Float outRect) {
        Rectangle2D.Float bounds;
        if (outRect == null) {
            bounds = new Rectangle2D.Float();
        } else {
            bounds = outRect;
        }
        SharedAttrLib atts = shapeObj.getShareAttLib();
        //反射和发光的对象边界信息和文字无关
        Shape reflectionPath = shape;
        int row = shapeObj.getShineAttRow();
        int lib = shapeObj.getShineAttLib();

        if (ParagraphAttrHelper.getWeight(atts, row, lib) == 1 && (mode != 6)) {
            //发光
            int tran = ParagraphAttrHelper.getOpacity(atts, row, lib);
            float w = ParagraphAttrHelper.getShift(atts, row, lib) * emo.commonkit.Units.scale;
            // Glow needs a shift above 1 and an opacity value other than 100. The stroke is twice
            // the shift because a stroke spreads half its width to each side, so a shift of 5
            // grows every edge by 5.
            if (w > 1 && tran != 100) {
                reflectionPath = new BasicStroke(w * 2).createStrokedShape(shape);
                bounds.add(reflectionPath.getBounds2D());
            }
        }
        int ri = shapeObj.getShadowAttRow();
        int li = shapeObj.getShadowAttLib();
        EffectTransformer transform = null;
        int type = CharAttrHelper.getVariant(atts, ri, li);
        if (type == 1 && mode != 6) {
            int prmode = CharAttrHelper.getMode(atts, ri, li);
            Color shColor = CharAttrHelper.getCharColor(atts, ri, li);
            int trans = CharAttrHelper.getKerning(atts, ri, li);
            float size = CharAttrHelper.getPitch(atts, ri, li);
            float Shx = CharAttrHelper.getTilt(atts, ri, li);
            float Shy = CharAttrHelper.getSkew(atts, ri, li);
            float ox = CharAttrHelper.getSlant(atts, ri, li);
            float oy = CharAttrHelper.getPadding(atts, ri, li);
            float blur = CharAttrHelper.getMargin(atts, ri, li);
            float angle = CharAttrHelper.getGutter(atts, ri, li) * emo.commonkit.Units.scale;
            transform = new EffectTransformer();
            transform.setShadow(type, prmode, shColor, trans, size, Shx, Shy, ox, angle, oy, blur * emo.commonkit.Units.scale);
            AffineTransform at = transform.getShadowTransform(reflectionPath, true);
            if (at != null) {
                Rectangle2D r = at.createTransformedShape(reflectionPath).getBounds2D();
                // 发光或阴影时图片边框会扩大
                double x = r.getX();
                double y = r.getY();
                double w = r.getWidth();
                double h = r.getHeight();
                // The scaled gutter widens the shadow box by half on each side. A gutter of 4
                // moves x and y out by 2 and grows width and height by 4.
                r.setFrame(x - angle / 2, y - angle / 2, w + angle, h + angle);
                bounds.add(r);
            }
        }

        row = shapeObj.getReflectAttRow();
        lib = shapeObj.getReflectAttLib();
        type = ParagraphAttrHelper.getKind(atts, row, lib);
        if (type == 1 && mode != 6) {
            int dir = ParagraphAttrHelper.getSpacingMode(atts, row, lib);
            float startAlpha = ParagraphAttrHelper.getLineSpacing(atts, row, lib);
            float startPos = ParagraphAttrHelper.getScale(atts, row, lib) * emo.commonkit.Units.scale;
            float endPos = ParagraphAttrHelper.getOffset(atts, row, lib) * emo.commonkit.Units.scale;
            // One transformer is shared, so a shadow set above stays configured when the
            // reflection is set.
            if (transform == null) {
                transform = new EffectTransformer();
            }
            transform.setReflection(type, dir, startAlpha, startPos, endPos);

            AffineTransform reflectAt = transform.getReflectionTransform(reflectionPath, true);
            bounds.add(reflectAt.createTransformedShape(reflectionPath).getBounds2D());

        }

        return bounds;

    }

    /**
     * 单元对象相对地址设置
     */
    private void adjustRelativePos(Point2D locationPoint2) {
        // Only type 21 records a relative position.
        if (getObjectType() == 21) {
            if (relativePos == null) {
                relativePos = new double[2];
            }
            int pos = AttrUtil.getInt(others, 32695);
            if (locationPoint2 != null) {
                relativePos[0] = locationPoint2.getX() / emo.commonkit.Units.scale;// 记录单位为pt
                relativePos[1] = locationPoint2.getY() / emo.commonkit.Units.scale;
            } else {
                relativePos[0] = 0;
                relativePos[1] = 0;
            }
            // A zero offset, including one from a null point, drops any stored sheet entry and
            // sets attribute 32695 to -1. Otherwise the existing entry is updated, or a new one is
            // created and its index stored.
            if (relativePos[0] == 0 && relativePos[1] == 0) {
                if (AttrUtil.isValidIndex(pos) && pos != -1) {
                    cellObjectSheet.modifyCellObject(46, pos, null);
                }
                others = AttrUtil.setAttrValue(others, 32695, -1, false);
            } else {
                if (AttrUtil.isValidIndex(pos) && pos != -1) {
                    cellObjectSheet.modifyCellObject(46, pos, relativePos);
                } else {
                    pos = cellObjectSheet.setCellObject(46, relativePos);
                    others = AttrUtil.setAttrValue(others, 32695, pos, false);
                }
            }
        }
    }

    /**
     * 把对象的位置同步到形状中
     */
    private synchronized void changeData(boolean mode) {
        // The shape must be non-null. The target corner is posX and y offset by locationPoint.
        boolean bool_resize = false;
        float x_;
        float y_;
        if (locationPoint != null) {
            x_ = (float) (posX + locationPoint.getX());
            y_ = (float) (y + locationPoint.getY());
        } else {
            x_ = posX;
            y_ = y;
        }
        BaseShape cs = getShapeByPointer();
        float x1 = cs.getStartX();
        float x2 = cs.getEndX();
        float y1 = cs.getStartY();
        float y2 = cs.getEndY();
        // Taking the smaller of start and end gives the top-left corner even for a reversed shape.
        // The move is target minus corner, so a target of 50 and a corner of 30 move by 20.
        x1 = x1 < x2 ? x1 : x2;
        y1 = y1 < y2 ? y1 : y2;
        bool_resize = isResize;
        // isResize is forced on for the move and restored before returning, so the caller's value
        // survives.
        isResize = true;
        if (isFirst && mode) {
            // 文档是否由4.1.18版本保存
            String ver;
            // saveVersion is 1 only when every link in the chain is non-null and the version
            // starts with "4.1.18"; any missing link gives 0.
            int saveVersion = (cellObjectSheet != null && cellObjectSheet.getParent() != null
                    && cellObjectSheet.getParent().getMainSave() != null
                    && (ver = cellObjectSheet.getParent().getMainSave().getRootPath()) != null
                    && ver.startsWith("4.1.18")) ? 1 : 0;
            if (!fcNeedBool) {
                // Groups without a relative position whose locationPoint is at or below 0.001 on
                // both axes move only the shape. Otherwise, other saves move the whole object and
                // that version moves only the shape.
                if (this.isGroup() || (this.getObjectType() == 21 && this.relativePos != null)) {
                    if (this.relativePos == null
                            && this.locationPoint != null && this.locationPoint.getX() <= 0.001 && this.locationPoint.getY() <= 0.001) {
                        float x_delta = x_ - x1;
                        float y_delta = y_ - y1;
                        cs.moveByValue(x_delta, y_delta, x_delta, y_delta, 2);
                    } else if (saveVersion == 0) {
                        float x_delta = x_ - x1;
                        float y_delta = y_ - y1;
                        this.moveByValue(x_delta, y_delta, x_delta, y_delta, 2);
                    } else {
                        float x_delta = x_ - x1;
                        float y_delta = y_ - y1;
                        cs.moveByValue(x_delta, y_delta, x_delta, y_delta, 2);
                    }
                } else {
                    float x_delta = x_ - x1;
                    float y_delta = y_ - y1;
                    cs.moveByValue(x_delta, y_delta, x_delta, y_delta, 2);
                }
            } else {
                float x_delta = x_ - x1;
                float y_delta = y_ - y1;
                this.moveByValue(x_delta, y_delta, x_delta, y_delta, 2);
            }
            // Only the first positioning with mode set reports shape change 0.
            setShapeChanged(0);
            isFirst = false;
        } else {
            // Any later call moves the whole object and sets change flag 0x02 on a WordArt layout.
            isFirst = false;
            float x_delta = x_ - x1;
            float y_delta = y_ - y1;
            this.moveByValue(x_delta, y_delta, x_delta, y_delta, 2);
            if (getShapeByPointer() instanceof emo.graphics.wordart.WordArt) {
                ((emo.graphics.wordart.WordArt) getShapeByPointer()).getLayout().setChangeFlag(0x02);
            }
        }
        isResize = bool_resize;
        emo.graphics.function.AbsorbPointHelper.markPointChanged(this, true);
    }

    /**
     * 根据形状的起止点更新对象的位置和宽高
     */
    private void changeParentPos(boolean useChild) {
        // The shape must be non-null. sx and sy are read before posX and y change, so children can
        // move by the difference.
        BaseShape cs = getShapeByPointer();

        float x1 = cs.getStartX();
        float y1 = cs.getStartY();
        float x2 = cs.getEndX();
        float y2 = cs.getEndY();
        float sx = getX();
        float sy = getY();
        float posx = locationPoint != null ? (float) locationPoint.getX() : 0;
        float posy = locationPoint != null ? (float) locationPoint.getY() : 0;
        //posX、y存储的是相对父对象的位置
        float minX = x1 < x2 ? x1 : x2;
        float minY = y1 < y2 ? y1 : y2;
        posX = minX;
        y = minY;
        posX -= posx;
        // posX and y are relative to locationPoint, so a left edge at 120 with location x 100
        // gives posX 20.
        y -= posy;
        width = Math.abs(x2 - x1);
        height = Math.abs(y2 - y1);
        if (isResize) {
            //对位置坐标和宽高的交换问题的处理
            if (x1 > x2) {
                posX = posX + width;
                width = -width;
            }
            if (y1 > y2) {
                y = y + height;
                height = -height;
            }
        }
        // Flip state follows the signed start-to-end deltas whether or not resizing.
        setFlipState(x2 - x1, y2 - y1);
        // Children of type 21 objects shift by how far getX and getY moved.
        if (useChild && getObjectType() == 21) {
            ShapeObject[] childs = getDirectChild();
            if (childs != null) {
                sx = getX() - sx;
                sy = getY() - sy;
                for (int i = childs.length - 1; i >= 0; i--) {
                    childs[i].moveByValue(sx, sy, sx, sy, 0);
                }
            }
        }
        setShapeChanged(2);
    }

    /**
     * 将存储的百分比点坐标转换为实际坐标，
     * 结果的前两项为外接矩形的左上角和右下角
     */
    private Point2D.Float[] changePointToReal(float[] points) {
        // points holds x,y percentage pairs of the object box and must have even length. Slots 0
        // and 1 of the result hold the min and max corners.
        float x = getX();
        float y = getY();
        float w = getX2() - getX();
        float h = getY2() - getY();
        // This is one percent of the box; with width 200, a stored 50 lands 100 from the left.
        w /= 100f;
        h /= 100f;
        int len = points.length;
        surPoint = new Point2D.Float[len / 2 + 2];
        int shapeX = Integer.MAX_VALUE;
        int shapeY = Integer.MAX_VALUE;
        int shapeX2 = Integer.MIN_VALUE;
        int shapeY2 = Integer.MIN_VALUE;
        int index = 2;

        Point2D p_ = getFinalCenterPoint(1.0, 1., null);
        boolean h_flip = isHorizontalFlip();
        boolean v_flip = isVerticalFlip();
        double rad = getTotalAngle() * Math.PI / 180;
        float pcx = (float) p_.getX() - x;
        float pcy = (float) p_.getY() - y;
        for (int i = 0; i < len; i += 2) {
            float x_ = points[i] * (w) - pcx;
            float y_ = points[i + 1] * (h) - pcy;
            // Flip applies about the center before rotating by the total angle in degrees.
            if (h_flip) {
                x_ = -x_;
            }
            if (v_flip) {
                y_ = -y_;
            }
            double cos_ = Math.cos(rad);
            double sin_ = Math.sin(rad);
            float ry = (float) (x_ * sin_ + y_ * cos_);
            float rx = (float) (x_ * cos_ - y_ * sin_);
            rx += p_.getX();
            ry += p_.getY();
            // Corners come from int-truncated coordinates while the points keep float precision.
            // With no points, both corners keep the Integer MAX and MIN values.
            if (shapeX >= (int) rx) {
                shapeX = (int) rx;
            }
            if (shapeY >= (int) ry) {
                shapeY = (int) ry;
            }
            if (shapeX2 <= (int) rx) {
                shapeX2 = (int) rx;
            }
            if (shapeY2 <= (int) ry) {
                shapeY2 = (int) ry;
            }
            surPoint[index] = new Point2D.Float(rx, ry);

            index++;
        }
        surPoint[0] = new Point2D.Float(shapeX, shapeY);
        surPoint[1] = new Point2D.Float(shapeX2, shapeY2);
        // Replaces the cached surPoint array and clears recalPoint.
        recalPoint = false;
        return surPoint;
    }

    /**
     * 将实际点坐标转换为存储用的百分比坐标并保存
     */
    private void changePointToStandard(Point2D.Float[] p) {
        // This undoes changePointToReal. Slots 0 and 1 are skipped, so p needs at least two
        // entries, and p itself becomes surPoint.
        if (p == null) {
            return;
        }
        surPoint = p;
        int len = p.length;

        double rad = getTotalAngle() * Math.PI / 180;
        float[] points = new float[len * 2 - 4];
        int column = 2;
        Point2D p_ = getFinalCenterPoint(1.0, 1., null);
        boolean h_flip = isHorizontalFlip();
        boolean v_flip = isVerticalFlip();

        float width = (getX2() - getX()) / 100;
        float height = (getY2() - getY()) / 100;
        float x = getX();
        float y = getY();
        for (int i = 0; i < points.length; i += 2) {

            double x_ = surPoint[column].x - p_.getX();
            double y_ = surPoint[column].y - p_.getY();
            column++;
            double cos_ = Math.cos(rad);
            double sin_ = Math.sin(rad);
            // Rotating by minus the total angle and then flipping reverses the forward
            // flip-then-rotate order.
            points[i] = (float) (x_ * cos_ + y_ * sin_);
            points[i + 1] = (float) (y_ * cos_ - x_ * sin_);
            if (h_flip) {
                points[i] = -points[i];
            }
            if (v_flip) {
                points[i + 1] = -points[i + 1];
            }

            // A point 100 from the left of a 200-wide box stores 50.
            points[i] = (float) (points[i] + p_.getX() - x) / width;
            points[i + 1] = (float) (points[i + 1] + p_.getY() - y) / height;
        }
        setSurroundPointsXByPointer(points);
        setRecalPath(false);
        recalPoint = false;
    }

	/**
	 * 根据边框线宽收缩文字区域的矩形框。
	 * 
	 * @param r
	 */
	private void changeRect(RectangularShape r) {
		// Only text-size-reset objects with a gradient fill are shrunk; otherwise r is left as
		// given.
		if (!this.isResetTextSizeType()) {
			return;
		}

		if (FillPaintKit.isFillOn(shareLib, this.getFillAttRow(), this.getLineOtherLib())) {
			float weight = BorderAttrHelper.getRadius(shareLib, this.getLineAttRow(),  this.getPaintLineLib());

			// Border radius is scaled by 4/3 and halved to get the inset per side. Radius 3 gives
			// an inset of 2, so a 10x10 frame becomes 6x6 moved in by 2. An inset below 1 shrinks
			// the size by 1 in total but moves the origin by 1.
			weight = weight * 4.0F;
			weight = weight / 3.0F;

			weight = weight / 2.0F; // 线宽一半的大小

			double w;
			double h;
			if (weight < 1.0F) {
				w = r.getWidth() - 1.0F;
				h = r.getHeight() - 1.0F;
				weight = 1.0F;
			} else {
				w = r.getWidth() - 2.0F * weight;
				h = r.getHeight() - 2.0F * weight;
			}

			// 宽或高不足时，收缩到中心
			double left = r.getX() + weight;
			// A frame too small for the inset collapses to zero size at its centre instead of
			// getting a negative size. The rectangle is changed in place.
			if (w < 0) {
				left = r.getCenterX();
				w = 0;
			}
			double top = r.getY() + weight;
			if (h < 0) {
				top = r.getCenterY();
				h = 0;
			}
			r.setFrame(left, top, w, h);
		}
	}

	/**
	 * 按对象的视图旋转角度，绕其中心点旋转图形。
	 * @param obj 图形对象
	 * @param ss 要旋转的图形
	 * @return 旋转后的图形，角度为 0 时返回原图形
	 */
	private final Shape convertShape(ShapeObject obj, Shape ss) {
		float angle = obj.getViewRotateAngle();
		if(angle != 0) {
			BaseShape base = obj.getShapeByPointer();
			Point2D cp = base.getCenterPoint();
			// Degrees to radians: 90 becomes about 1.5708.
			angle =  (float) (Math.PI / 180 * angle); 
			// For type 20 without a cached centre, the centre is relative to the parent, so the
			// parent's unscaled centre is added.
			if(obj.getObjectType() == 20 && !base.isCacheCenter()){
				Point2D pcp = ((ShapeObject)obj.getParentObject()).getFinalCenterPoint(1, 1, null);
				return ShapeHelper.rotateShape(cp.getX()+pcp.getX(), cp.getY()+pcp.getY(), angle, ss);
			}
			
			return ShapeHelper.rotateShape(cp.getX(), cp.getY(), angle, ss);
		}
		// At angle 0 the same instance is returned.
		return ss;
	}

	
	private int convertToSysAppType() {
		return appType;
	}

	/**
	 * 填充图形的其它面。
	 * @param g			画笔对象。
	 * @param count		图形其它面的数量。
	 * @param handles	图形的其它面。
	 * @param flag		是否颜色反相。
	 * @param sp		图形面。
	 */
	private void fillOtherFace(Graphics2D g, int count, int areaId, int attr, int attrId,
			Handle[] handles, boolean flag, boolean re, Shape[] sp, boolean b) {
		Color paint = null;

		if (count == 0 || handles == null || sp == null)
			return;

		// 有临时填充色时用临时填充色画
		if (tempFillColor != null) {
			paint = tempFillColor;
		} else {
			PaintCache fill = getFillInfo();
			paint = fill.getCachedFont(shareLib, areaId, attr,
					getParent() == null ? null : getParent().getColorScheme(), attrId, 1);
			if(paint == null) {
				return;
			}
			
			int transparence=FillPaintKit.getTransparency(shareLib, areaId, attr);
			if(transparence!=0&& paint!=null) {
				// Transparency is a percentage turned into alpha. 30 gives (70 / 100) * 255 = 178
				// after truncation. The temporary colour is used without this.
				paint = ColorUtil.createColor(paint.getRed(), paint.getGreen(), paint.getBlue(),(int)((100-transparence)/100.0f* 255));
			}
		}

		// handles and sp are read in parallel, so count must not exceed either length.
		for (int i = 0; i < count; i++) {
			if (!handles[i].isFilled())
				continue;
			Paint fillPaint = handles[i].createPaint(paint);
			Paint drawPaint = fillPaint;
			if (flag && !re)
				drawPaint = PGRenderUtils
						.invertPaint(drawPaint);
			g.setPaint(drawPaint);
			ShapeAttributeUtils.fillShape(g, -1, drawPaint, sp[i], b, false);
		}
	}

	/**
	 * 使用指定的画笔填充图形内部，图形翻转时按翻转后的坐标填充。
	 * @param g 画笔对象。
	 * @param paintLib 填充类型。
	 * @param paint 画笔。
	 * @param sp 图形面。
	 * @param sh 图形。
	 */
	private void fillPaint(Graphics2D g, int paintLib,
			Paint paint, Shape sp, boolean fillOnly, boolean editor,
			BaseShape sh, boolean selected, boolean reInvert) {

		if(paint == null){
			return;
		}
		
		// Unselected shapes, picture fills, no fill, and texture paint on special gradients are
		// filled without flip handling.
		if (!selected
				|| paintLib == 2	// 图片填充
				|| paintLib == -1	// 无填充
				|| (paintLib == 0 && sh.isSpecialGradient() && (paint instanceof TexturePaint))) { // 不需要翻转处理
			ShapeAttributeUtils.fillShapeSafely(g, paintLib, paint, sp, fillOnly, false, true, reInvert);
			return;
		}
		
		boolean horizonFlip = sh.isHorizonFlip();
		boolean verticalFlip = sh.isVerticalFlip();
		
		if( !horizonFlip && !verticalFlip ){ //非翻转情况
			ShapeAttributeUtils.fillShapeSafely(g, paintLib, paint, sp, fillOnly, editor, true, reInvert);
			return;
		}
		
		Rectangle2D r = sp.getBounds();
		
		double cx = r.getCenterX();
		// The flip is applied twice, once to the shape and once to the graphics. The two cancel on
		// the geometry, so the shape is filled where it stands while the paint is mirrored. For cx
		// = 50 the map is x -> 2*cx - x, so x = 10 goes to 90.
		double cy = r.getCenterY();
		
		// 创建仿射变换矩阵，用于对象的翻转
		AffineTransform transform = ShapeHelper.createTransform();
		transform.setToTranslation(cx, cy); 							// 定位到目标位置
		transform.scale(horizonFlip? -1 : 1, verticalFlip ?-1 : 1);		// 根据翻转情况进行矩阵的缩放变换
		transform.translate(-cx, -cy);									// 图形原始位置处理
		sp =  transform.createTransformedShape(sp);
		
		// 应用到Graphics
		AffineTransform oldTransform = g.getTransform();
		g.translate(cx, cy);
		g.scale(horizonFlip? -1 : 1, verticalFlip ?-1 : 1);
		g.translate(-cx, -cy);
		
		ShapeAttributeUtils.fillShapeSafely(g, paintLib, paint, sp, fillOnly, editor, true, reInvert);
		
		g.setTransform(oldTransform);
	}

	/**
	 * 用所在页面的背景填充图形。
	 */
	private void fillVariegateShapeFollowBackground(Graphics2D g, double sr,
			double sx, Point2D affineCoord, boolean paint, int fillPaintType, boolean fillOnly, Shape St, Color backColor) {
		Slide2 slide = getParent();
		if(slide == null){
			return;
		}

		SlideEditorHost host = slide.getParent();
		if(host == null){
			return;
		}
		
		EditorController sCtrl = host.getMediator();
		if(sCtrl == null){
			return;
		}

		EditHandler h = sCtrl.getView();
		// Background following is drawn only when the view is of app type 2, or when there is no
		// view.
		if (h != null && h.getAppType() != 2) {
			return;
		}
		
		// Saved before any translate or scale below. Every exit after that point must restore it,
		// together with the clip.
		AffineTransform oldTransform = g.getTransform();
		
		BaseShape sh = this.getShapeByPointer();
		Shape shape = (St != null ? St
				: this.getFinalShape(sh.getFillShape())); 
		Shape sp = ShapeHelper.transformShape(shape, sr, sx, affineCoord);

		int i = slide.getFill();
		if (!(FillPaintKit.isFillOn(shareLib, 0x10000017, i))) {
			return;
		}
		
		// 获得图形面.
		Handle[] fs = null;
		// sps stays null when there are no faces. fillOtherFace returns at once for count 0.
		if (paint == false) {
			fs = sh.getFillShapes();
		}else{
			fs = sh.getHighlightShapes();
		}

		boolean isSpeicalHighLight = (paint == true) && (fs != null);
		// If highlight shapes are requested but absent, the fill shapes are used instead and the
		// background paint is inverted.
		fs = (paint == true && isSpeicalHighLight == false) ? sh.getFillShapes() : fs;
		
		int cnt = fs != null ? fs.length : 0;
		Shape[] sps =  (cnt != 0? new Shape[cnt] : null);
		
		for (int j = 0; j < cnt; j++) {
			Shape s = fs[j].getShape();
			s = ShapeHelper.transformShape(this.getFinalShape(s), sr, sx, affineCoord);
			sps[j] = s;
		}
 
		int attrId = FillPaintKit.getFillType(shareLib, 0x10000017, i);
		if ((attrId != -1) && (fillPaintType == 0) && (tempFillColor == null)) { 
			boolean manage = PGRenderUtils.isScreenDisplay();
			Rectangle pageRect = (Rectangle) sCtrl.call(4, h);
			
			// Copied so the rectangle returned by the controller is left unchanged.
			Rectangle pageRectClip = new Rectangle(pageRect);
			if(affineCoord != null) {
				pageRectClip.x = (int)affineCoord.getX();
				pageRectClip.y = (int)affineCoord.getY();
			}
			Rectangle fullRect =  null; // 背景填充矩形
			Rectangle gradientRect = null; // 渐变填充完成后还原用的矩形
			
			Rectangle sRect = sp.getBounds();
			boolean isContain = pageRectClip.contains(sRect);
			// A shape that only partly overlaps the clip is grown to cover the clip, so the tiling
			// below starts from the clip.
			if (isContain == false && pageRectClip.intersects(sRect)) {
				sRect.add(pageRectClip);
			}
			
			int repeatSignGradient = -1;
			int fillMode = -1;
			int fillConetent = 0;
			double dx = 0d;
			double dy = 0d;

			if (attrId == 2) { // 图片填充，背景填充满屏一次
				fullRect = new Rectangle(pageRectClip);
			} else {
				if(affineCoord != null){
					dx = affineCoord.getX();
					dy = affineCoord.getY();
				}
				if(dx != 0d || dy != 0d){
					g.translate(dx, dy);
				}
				g.scale(sr, sx);
				
				int type = slide.getModelType();
				if (type != 3 && type != 5 && type != 2) {
					fullRect = new Rectangle(0, 0, host.getSlideScreenWidth(), host.getSlideScreenHeight());
				} else {
					fullRect = new Rectangle(0, 0, host.getNoteScreenWidth(), host.getNoteScreenHeight());
				}

				if (attrId == 0) { // 渐变填充
					gradientRect = new Rectangle(fullRect);
					repeatSignGradient = FillPaintKit.getGradientStyle(shareLib, 0x10000017,i);
					fillMode = FillPaintKit.getGradientVariant(shareLib, 0x10000017,i);
					fillConetent = FillPaintKit.getColorMode(shareLib, 0x10000017, i) == 2
							&& ShapeFunctions.isPathGradient(FillPaintKit.getGradientStyle(shareLib, 0x10000017, i)) ? 1 : 0;
				}

				if (manage) {
					// On screen the slide-sized rectangle follows the clip at the current zoom. A
					// clip width of 800 at sr = 0.5 gives 1600.
					fullRect.width = (int) (pageRectClip.width / sr);
					fullRect.height = (int) (pageRectClip.height / sx);
				}

				// 翻转镜像填充时，填充区域加倍
				if ((fillConetent == 0)
						&& (repeatSignGradient == 2 || repeatSignGradient == 3)
						&& ((fillMode == 0) || (fillMode == 1))) {

					// Mirror repeat doubles the fill area. Repeat 3 also starts one width to the
					// left. With clip x = 100 and width 800, this gives x = -700 and width 1600.
					if (repeatSignGradient == 3) {
						pageRectClip.x -= pageRectClip.width;
						fullRect.x -= fullRect.width;
					}

					pageRectClip.width += pageRectClip.width;
					pageRectClip.height += pageRectClip.height;

					fullRect.width += fullRect.width;
					fullRect.height += fullRect.height;
					
					isContain = pageRectClip.contains(sRect);
					if (isContain == false && pageRectClip.intersects(sRect)) {
						sRect.add(pageRectClip);
					}
				}
			}

			Paint bgPaint = tempFillColor;
			if (bgPaint == null) {
				bgPaint = slide.getBackground(fullRect, fillPaintType);
			}
			Paint drawPaint = (paint && !isSpeicalHighLight) ? PGRenderUtils.invertPaint(bgPaint) : bgPaint;

			int width = 0;
			int height = 0;

			width = pageRectClip.width;
			height = pageRectClip.height;
			int strokeWidth = 0;
			int strokeHeight = 0;
			
			int numCycleX = 1; // 在X轴填充次数
			int numCycleY = 1; // 在Y轴填充次数
			int offCycleX = 0; // X轴偏移幅数,为负则说明是向左。
			int offCycleY = 0; // Y轴偏移幅数,为负则说明是向上。

			if (!isContain) {
				if (sRect.x < pageRectClip.x) {
					// Tile offset is rounded away from the page. With sRect.x = -1000, clip x = 0
					// and width 800, floor(-1.25) gives -2 tiles.
					offCycleX = (int) Math.floor((sRect.getX() - pageRectClip.getX()) / width);
				}

				if (sRect.x > pageRectClip.x + pageRectClip.width) {
					offCycleX = (int) Math.ceil((sRect.getX()
							- pageRectClip.getX() - pageRectClip.getWidth()) / width);
				}
				
				if (sRect.y < pageRectClip.y) {
					offCycleY = (int) Math.floor((sRect.getY() - pageRectClip
							.getY()) / height);
				}

				if (sRect.y > pageRectClip.y + pageRectClip.height) {
					offCycleY = (int) Math.ceil((sRect.getY()
							- pageRectClip.getY() - pageRectClip.getHeight()) / height);
				}
				
				// 调整背景裁剪矩形的坐标.
				if (offCycleX != 0) {
					pageRectClip.x = pageRectClip.x + (width * offCycleX);
				}
				
				if (offCycleY != 0) {
					pageRectClip.y = pageRectClip.y + (height * offCycleY);
				}
				
				
				double tmp = sRect.getMaxX() - pageRectClip.getMaxX();
				if (tmp > 0) {
					// Tiles still needed past the right edge, plus the first one. With an overflow
					// of 900 and width 800, ceil(1.125) + 1 = 3.
					numCycleX = (int) Math.ceil(tmp / width) + 1;
				}
				
				tmp = sRect.getMaxY() - pageRectClip.getMaxY();
				if (tmp > 0) {
					numCycleY = (int) Math.ceil(tmp / height) + 1;
				}
				
				
				// 缩小显示时，相邻填充块之间的重叠量
				if (sr < 1) {
					// When zoomed out, neighbouring tiles overlap by this much so no gap shows.
					// With sr = 0.3 the overlap is ceil(3.33) = 4, and tile i2 > 0 moves left by 4
					// * i2.
					strokeWidth = (int) Math.ceil(1 / sr);
				}
				if (sx < 1) {
					strokeHeight = (int) Math.ceil(1 / sx);
				}
			}

			Shape oldClip = g.getClip();

			Object androidG = null;
			int objType = getObjectType();
			if (objType == 2) {
				androidG = ShapeRenderer.getCanvas2(g);
			}
			// For object type 2 the clip goes on the Canvas, so each save here must be matched by
			// a restore on every exit. Other types use the Graphics2D clip.
			Canvas largeCanvas = (Canvas) androidG;
			if (largeCanvas != null) {
				largeCanvas.save();
				Path path = ((WordArt) sh).getAndroidPath();
				if (attrId == 2) {
					path = ShapeRenderer.transformPath(path, sr, sx, affineCoord,this.getTotalAngle(),this.getFinalCenterPoint(sr, sx, affineCoord));				
					largeCanvas.clipPath(path, Region.Op.INTERSECT);
				}else {
					path = ShapeRenderer.transformPath(path, 1d, 1d, null,this.getTotalAngle(),this.getFinalCenterPoint(1d, 1d, null));		
					largeCanvas.clipPath(path, Region.Op.INTERSECT);
				}
			} else {
				// Picture fills are clipped to the transformed shape. The others are clipped to
				// the untransformed shape, because the graphics is already translated and scaled.
				g.clip(attrId == 2 ? sp : shape);
			}

			if (attrId != 0) {
				// 设置填充属性、填充背景色.
				g.setPaint(drawPaint);

				// Offsets and counts are in tiles of the slide-sized rectangle, not of the page
				// clip.
				fullRect.x = fullRect.x + (offCycleX * fullRect.width);
				fullRect.y = fullRect.y + (offCycleY * fullRect.height);
				fullRect.width = fullRect.width * numCycleX;
				fullRect.height = fullRect.height * numCycleY;

				boolean isFlipY = fillOnly && attrId == 3
						&& FillPaintKit.getTextureLayout(shareLib, 0x10000017, i) == 2;
						
				ShapeAttributeUtils.fillArea(g, attrId,
						drawPaint, fullRect, fillOnly, isFlipY, false);
				
			} else if (drawPaint instanceof NormalizedGradientPaint) { // 渐变填充
				NormalizedGradientPaint gradient = (NormalizedGradientPaint) drawPaint;
				// Only directions 0 to 3 are drawn. Otherwise the clip and transform are restored
				// and the method ends without filling the other faces.
				if (gradient == null || fillMode < 0 || fillMode > 3) {
					if (largeCanvas != null) {
						largeCanvas.restore();
					} else {
						GraphicsUtil.restore(g, oldClip);
					}
					g.setTransform(oldTransform);
					return;
				}
			
				if (!isContain) {
					// 按平铺方式逐块填充渐变
					if (repeatSignGradient == 0) {
						for (int i2 = offCycleX; i2 < numCycleX + offCycleX; i2++) {
							for (int j2 = offCycleY; j2 < numCycleY
									+ offCycleY; j2++) {
								fullRect.x = (fullRect.width * i2)
										- (i2 > 0 ? (strokeWidth * i2) : 0);
								fullRect.y = fullRect.height * j2
										- (j2 > 0 ? (strokeHeight * j2) : 0);

								int direct = fillMode;

								// Math.abs keeps the alternation right for tiles left of or above
								// the page, since -1 % 2 is -1 in Java. Odd rows swap direction 0
								// and 1.
								if (Math.abs(j2) % 2 == 1
										&& (fillMode == 0 || fillMode == 1)) { // 间隔上下颠倒.
									direct = (fillMode + 1) % 2;
								}

								gradient.setGradientType(direct);
								gradient.setBounds(fullRect);
								g.setPaint(gradient);
								ShapeAttributeUtils.fillArea(g, attrId,
										gradient, fullRect, fillOnly, false, false);
							}
						}
					} else if (repeatSignGradient == 1) {
						for (int i2 = offCycleX; i2 < numCycleX + offCycleX; i2++) {
							for (int j2 = offCycleY; j2 < numCycleY
									+ offCycleY; j2++) {
								fullRect.x = (fullRect.width * i2)
										- (i2 > 0 ? (strokeWidth * i2) : 0);
								fullRect.y = fullRect.height * j2
										- (j2 > 0 ? (strokeHeight * j2) : 0);

								int direct = fillMode;
								if (Math.abs(i2) % 2 == 1
										&& (fillMode == 0 || fillMode == 1)) { // 间隔左右颠倒.
									direct = (fillMode + 1) % 2;
								}

								gradient.setGradientType(direct);
								gradient.setBounds(fullRect);
								g.setPaint(gradient);
								ShapeAttributeUtils.fillArea(g, attrId,
										gradient, fullRect, fillOnly, false, false);
							}
						}
					} else if (repeatSignGradient == 2) {
						for (int i2 = offCycleX; i2 < numCycleX + offCycleX; i2++) {
							for (int j2 = offCycleY; j2 < numCycleY
									+ offCycleY; j2++) {
								fullRect.x = (fullRect.width * i2)
										- (i2 > 0 ? (strokeWidth * i2) : 0);
								fullRect.y = fullRect.height * j2
										- (j2 > 0 ? (strokeHeight * j2) : 0);

								int direct = fillMode;
								// Checkerboard: tiles where exactly one index is odd get direction
								// 3 for modes 0 and 2, and 2 otherwise. The other tiles move modes
								// 0 and 1 up to 2 and 3.
								if ((Math.abs(i2) % 2 == 1 && Math.abs(j2) % 2 == 0)
										|| (Math.abs(i2) % 2 == 0 && Math
												.abs(j2) % 2 == 1)) {
									direct = (fillMode == 0 || fillMode == 2) ? 3
											: 2;
								} else if (fillMode < 2) {
									direct += 2;
								}

								gradient.setGradientType(direct);
								gradient.setBounds(fullRect);
								g.setPaint(gradient);
								ShapeAttributeUtils.fillArea(g, attrId,
										gradient, fullRect, fillOnly, false, false);
							}
						}
					} else if (repeatSignGradient == 3) {
						for (int i2 = offCycleX; i2 < numCycleX + offCycleX; i2++) {
							for (int j2 = offCycleY; j2 < numCycleY
									+ offCycleY; j2++) {
								fullRect.x = fullRect.width * i2
										- (i2 > 0 ? (strokeWidth * i2) : 0);
								
								// Mirror repeat 3 in directions 0 and 1 shifts each tile left by
								// half its width. This matches the one-width shift of the doubled
								// area made earlier.
								if(fillMode == 0 || fillMode == 1){
									fullRect.x = fullRect.x - fullRect.width/2;
								}
								
								fullRect.y = fullRect.height * j2
										- (j2 > 0 ? (strokeHeight * j2) : 0);

								int direct = fillMode;
								if ((Math.abs(i2) % 2 == 1 && Math.abs(j2) % 2 == 0)
										|| (Math.abs(i2) % 2 == 0 && Math
												.abs(j2) % 2 == 1)) {
									direct = (fillMode == 0 || fillMode == 2) ? 3
											: 2;
								} else if (fillMode < 2) {
									direct += 2;
								}

								gradient.setGradientType(direct);
								gradient.setBounds(fullRect);

								g.setPaint(gradient);
								ShapeAttributeUtils.fillArea(g, attrId,
										gradient, fullRect, fillOnly, false, false);
							}
						}
					} 
					else if (repeatSignGradient == 4) { 
						
						for (int i2 = offCycleX; i2 < numCycleX + offCycleX; i2++) {
							for (int j2 = offCycleY; j2 < numCycleY+ offCycleY; j2++) {
								
								fullRect.x = (fullRect.width * i2) - (i2 > 0 ? (strokeWidth * i2) : 0);
								fullRect.y = fullRect.height * j2 - (j2 > 0 ? (strokeHeight * j2) : 0);
								
								
								int direct = fillMode;
								
								// Both odd: 0<->3 and 1<->2. Even column, odd row: +-2. Odd
								// column, even row: 0<->1, 2->3, 3->2. Even, even: unchanged.
								if(Math.abs(i2) % 2 == 1 && Math.abs(j2) % 2 == 1){
									if(fillMode == 0){ 
										direct = 3;
									}else if(fillMode == 1){ 
										direct = 2;
									}else if(fillMode == 2){ 
										direct = 1;
									}else{
										direct = 0;
									}
								}else if (Math.abs(i2) % 2 == 0 && Math.abs(j2) % 2 == 1 ){
									if(fillMode == 2 || fillMode == 3){
										direct -= 2;
									}else{
										direct += 2;
									}
								}
								else if (Math.abs(i2) % 2 == 1 && Math.abs(j2) % 2 == 0 ){
									if(fillMode == 0 || fillMode == 1){
										direct = (fillMode+1)%2; 
									}else if(fillMode == 2){
										direct = 3;
									}else{
										direct = 2;
									}
								}
								gradient.setGradientType(direct);
								gradient.setBounds(fullRect);
								
								g.setPaint(gradient);
								ShapeAttributeUtils.fillArea(g, attrId,
										gradient, fullRect, fillOnly, false, false);
							}
						}
					}
					else if (repeatSignGradient == 5) { 
						for (int i2 = offCycleX; i2 < numCycleX + offCycleX; i2++) {
							for (int j2 = offCycleY; j2 < numCycleY+ offCycleY; j2++) {
								fullRect.x = (fullRect.width * i2) - (i2 > 0 ? (strokeWidth * i2) : 0);
								fullRect.y = fullRect.height * j2 - (j2 > 0 ? (strokeHeight * j2) : 0);
	
								gradient.setBounds(fullRect);
								g.setPaint(gradient);
								ShapeAttributeUtils.fillArea(g, attrId,
										gradient, fullRect, fillOnly, false, false);
							}
						}
					}
				} else { // 屏幕内填充，只有一次填充
					if ((fillConetent == 0)
							&& (repeatSignGradient == 2 || repeatSignGradient == 3)
							&& (fillMode == 0 || fillMode == 1)) {
						gradient.setGradientType(fillMode + 2);
					}
					gradient.setBounds(fullRect);
					g.setPaint(gradient);
					ShapeAttributeUtils.fillArea(g, attrId, gradient,
							fullRect, fillOnly, false, false);
				}
				
				// 填充完后，还原渐变类型
				gradient.setGradientType(fillMode);
				
				if (gradientRect != null) {
					gradient.setBounds(gradientRect);
				}
			}
			
			if (largeCanvas != null) {

				largeCanvas.restore();
			} else {
				GraphicsUtil.restore(g, oldClip);
			}
			g.setTransform(oldTransform);
			// 填充图形的其它面
			fillOtherFace(g, cnt, 0x10000017, i,fillPaintType,fs,paint,
					isSpeicalHighLight,sps,fillOnly);
			
			// The temporary fill colour applies to one draw only.
			tempFillColor = null;
		} else {
			Paint fp = tempFillColor;
			
			if (fp == null) {
				// A fill paint type other than 0 always fills white.
				if(fillPaintType != 0)
					fp = Color.white;
				else{
					if(backColor != null)
						fp = backColor;
					else
						fp = slide.getBackground(null, fillPaintType);
					}
			}
			Paint fillPaint = (paint && !isSpeicalHighLight) ? PGRenderUtils.invertPaint(fp) : fp;
			g.setPaint(fillPaint);
			// 艺术字按路径填充
			if(getObjectType() == 2){
				Point2D pcp = this.getFinalCenterPoint(sr, sx ,affineCoord);
				// 对路径按旋转角度进行变换
				Path p = ShapeRenderer.transformPath(((WordArt)sh).getAndroidPath(), sr, sx, affineCoord,this.getTotalAngle(), pcp);
				ShapeRenderer.fillPathRotated(p, 0f,  pcp, g, fillPaint);
			}
			else {
				ShapeAttributeUtils.fillArea(g, -1, fillPaint, sp, fillOnly, false, false);
				fillOtherFace(g, cnt, 0x10000017, i,fillPaintType,fs,paint,
						isSpeicalHighLight,sps,fillOnly);
			}
			tempFillColor = null;
		}
	}

	
	private final int getAngleRange() { // 按总旋转角度返回所在的角度范围
		ShapeEditor editor = this.getDataByPointer();
		// Only content type 7 with non-horizontal text has a range other than 0.
		if (editor != null && editor.getContentType() == 7) {
			if( !TextAttrUtil.isHorizontalText(shareLib, getTextAttRow(), getTextAttLib())) {
				double angle = this.getTotalAngle();
				// One turn is added to negative angles, so -90 becomes 270 and gives range 3.
				// Angles from 315 up, below 45, or below -360 give 0.
				if(angle < 0) {
					angle += 360;
				}
				if(angle >= 45 && angle < 135) {
					return 1;
				}else if(angle >= 135 && angle < 225) {
					return 2;
				}else if(angle >= 225 && angle < 315) {
					return 3;
				}
			}
		}
		return 0;
	}

    // Returns (-1, -1) when the point lies inside the given rectangle.
    private Point2D getMinimumPoint(float x, float y, float minX, float minY, float maxX, float maxY) {
        // Any shape type other than 1 ignores the coordinates and answers with the shape's center.
        if (getShapeType() != 1) {
            return getShapeByPointer().getCenterPoint();
        }
        // The rectangle is half-open: a point on minX or minY is inside, a point on maxX or maxY
        // is not.
        if (x >= minX && y >= minY && x < maxX && y < maxY) {
            return new Point2D.Float(-1.0F, -1.0F);
        }
        if (minX > x) {
            return new Point2D.Float(minX, minY);
        }
        // The point is at or right of minX and outside, so the top-right corner is used while y is
        // below maxY, otherwise the bottom-right one.
        if (maxY > y) {
            return new Point2D.Float(maxX, minY);
        }
        return new Point2D.Float(maxX, maxY);
    }

    /**
     * Returns the cached showBounds instance itself, so a caller that changes the result also
     * changes the cache.
     */
    private Rectangle2D.Float getObjectShowBounds(int type) {
        if (this.showBounds == null) {
            this.showBounds = new Rectangle2D.Float();
        }
        boolean isRecalcText = this.isRecalcText;
        if (showBoundsChanged) {
            this.showBounds = _getObjectShowBounds(type, this.showBounds);
        } else if (type != 5 && ShapeHelper.isTextEditable(this) && getDataByPointer() != null) {
            // Grow the bounds so that text running past the shape stays visible.
            Rectangle2D textSize = getTextSize();
            Rectangle2D showBounds;
            // While editing, the cached bounds only grow to take in the text and are never shrunk
            // here.
            if (isEditing()) {
                if (!this.showBounds.contains(textSize)) {
                    showBounds = this.showBounds;
                    showBounds.add(textSize);
                }
            } else if (type == 2) {
                if (!getRectBounds(false).contains(textSize)) {
                    showBoundsChanged = true;
                    return getObjectShowBounds(type);
                }
            } else if (!getRectBounds(false).contains(textSize)) {
                showBounds = this.showBounds;
                textSize = getRealTextSize().getBounds2D();
                showBounds.add(textSize);
            }
        }
        // If nothing produced bounds but the object has a size, fall back to its own position and
        // size.
        if (this.showBounds.equals(ShapeAttributeUtils.EMPTY_BOUNDS) && (width != 0.0F || height != 0.0F)) {
            this.showBounds.setRect(getX(), getY(), width, height);
        }
        return this.showBounds;
    }

    private app.editor.EditHandler getShapeView() {
        return getParent().getParent().getMediator().getView();
    }

    private SolidObject getSoInstance() {
        return this;
    }

    private boolean isValid(int id) {
        return id >= 1 && AttrUtil.isSet(id);
    }

    // Creates the content object that matches the given object type.
    private void newContent(EditorController controller, int type) {
        switch (type) {
            case 0:
            case 17: {
                Picture picture;
                if (type == 0) {
                    picture = new Picture();
                } else {
                    picture = new OleObject();
                }
                setDataByPointer(picture);
                setLineOtherLib(getLineInfo().setVisible(shareLib, getFillAttRow(), getLineOtherLib(), false));
                setFillAttLib(getFillInfo().setVisible(shareLib, getFillAttRow(), getFillAttLib(), false));
                setLockRatio(1);
                return;
            }
            case 5:
            case 6:
            case 12: {
                Media media;
                if (type == 12) {
                    media = new PGCDTrack();
                } else {
                    media = new PGMedia();
                }
                setDataByPointer(media);
                setLockRatio(1);
                return;
            }
            case 9:
                setDataByPointer(new GeneralObject());
                return;
            case 10: {
                Object textObject;
                if (controller != null) {
                    textObject = ClassFactory.newInstance("emo.wp.control.TextObject",
                            getCellObjectSheet(), controller.getView().getComponent());
                } else {
                    int appCode = WordManager.getAppCode(getCellObjectSheet(), getObjectType());
                    textObject = ClassFactory.newInstance("emo.wp.control.TextObject", getCellObjectSheet(),
                            appCode);
                }
                setDataByPointer((ShapeEditor) textObject);
                return;
            }
            case 11:
                setDataByPointer((ShapeEditor) ClassFactory.newInstance("emo.pg.model.shape.SlideObject"));
                return;
            // Type 16 gets no data object, only a seal color read from the line attributes.
            case 16:
                setEsealColor((Color) getLineInfo()
                        .getPaintCached(shareLib, getFillAttRow(), getLineOtherLib(), null, false,
                        null, 0, false, 3, false));
                return;
            case 7:
            case 18:
            case 23:
            case 28: {
                Object textObject;
                if (controller != null) {
                    textObject = ClassFactory.newInstance("emo.wp.control.TextObject", getCellObjectSheet(),
                            controller.getView().getComponent());
                } else {
                    int appCode = WordManager.getAppCode(getCellObjectSheet(), getObjectType());
                    textObject = ClassFactory.newInstance("emo.wp.control.TextObject", getCellObjectSheet(), appCode);
                }
                ShapeEditor editor = (ShapeEditor) textObject;
                setDataByPointer(editor);
                // Layout runs only when not reading from file and the application's shape-type
                // setting at index 2 is 1; type 23 keeps its text attributes unchanged.
                if (!isFCReadFlag() && MainApp.getInstance().getShapeType()[2] == 1) {
                    if (type != 23) {
                        setTextAttLib(TextAttrUtil.updateTextAttLib(getShareAttLib(), getTextAttRow(), getTextAttLib(), 1));
                    }
                    ((TextObjectEditor) editor).dolayout();
                }
                return;
            }
            // Unknown types leave the current data pointer unchanged.
            default:
                return;
        }
    }

    private void paintCommentArrow(final Graphics g, final double scaleX, final double scaleY, final Point2D offset, final int colorMode) {
        final Graphics2D g2 = (Graphics2D) g;
        final Paint paintWithOptions = this.getLineInfo().getPaintWithOptions(this.shareLib, this.getFillAttRow(), this.getLineOtherLib(), null, false, null, 0, false, 2);
        // With no line paint the arrow is dark gray in every color mode; with one, any mode other
        // than 0 draws it black.
        if (paintWithOptions != null) {
            if (colorMode == 0) {
                g2.setPaint(paintWithOptions);
            } else {
                g2.setPaint(Color.black);
            }
        } else {
            g2.setColor(ColorUtil.getColor(51, 51, 51));
        }
        // The 0.5 stroke is created once and reused for every paint.
        if (this.commentArrowStroke == null) {
            this.commentArrowStroke = new BasicStroke(0.5f);
        }
        ShapeRenderer.applyStrokeStyle(0, this.commentArrowStroke, g2);
        final Shape arrowShape = this.getArrowShape(scaleX, scaleY, offset);
        // Drawn and then filled so both outline and interior get the paint.
        g2.draw(arrowShape);
        g2.fill(arrowShape);
    }

    private void paintImageRect(final Graphics g, final double scaleX, final double scaleY, final Point2D offset) {
        // The frame is shown only for type 0 objects that are being dragged or are selected.
        if (this.getObjectType() != 0) {
            return;
        }
        if (!this.isDragging() && !this.isSelected()) {
            return;
        }
        final Graphics2D g2 = (Graphics2D) g;
        final float strokeWidth = (float) (2.6666667f * scaleX);
        if (this.tempPictureRect == null) {
            this.tempPictureRect = new Rectangle2D.Double();
        }
        // The margin stays about 2.67 object units at any scale; the frame moves by (int)((1 +
        // 2.67) / 2) = 1 and grows by 2.67 in each dimension.
        final double margin = strokeWidth / scaleX;
        this.tempPictureRect.setFrame(this.getX() - (int) ((1.0 + margin) / 2.0), this.getY() - (int) ((1.0 + margin) / 2.0), this.getWidth() + margin, this.getHeight() + margin);
        final Shape shape = ShapeHelper.transformShape(this.getFinalShape(this.tempPictureRect), scaleX, scaleY, offset);
        if (shape == null) {
            return;
        }
        // The previous stroke and paint are restored after drawing so later painting is not
        // affected.
        final Stroke stroke = g2.getStroke();
        final Paint paint = g2.getPaint();
        g2.setPaint(ColorUtil.getColor(51, 51, 51));
        ShapeRenderer.applyStrokeStyle(100, ArrowShapes.createStroke(0, strokeWidth), g2);
        g2.draw(shape);
        g2.setPaint(paint);
        g2.setStroke(stroke);
    }

    private void printBorder(final Graphics2D g2, final BasicStroke stroke, final Shape shape, final Paint paint) {
    }

    private void refreshData() {
        final BaseShape shapeByPointer = this.getShapeByPointer();
        if (!this.isFirstPaint() && shapeByPointer != null) {
            // Its result is discarded; the call comes before isBoundsChange is read.
            shapeByPointer.getRectBounds();
            if (shapeByPointer.isBoundsChange()) {
                // The center is taken before changeParentPos and the anchor update run, so
                // changeAnimationPathPos gets the center from before those calls.
                final float centerX = this.posX + this.width / 2.0f;
                final float centerY = this.y + this.height / 2.0f;
                // The flag is cleared before reacting, so the same change is handled once.
                shapeByPointer.setBoundsChange(false);
                this.changeParentPos();
                ShapeHandleUtil.updateCellAnchorsFromBook(this);
                this.changeAnimationPathPos(shapeByPointer, centerX, centerY);
            }
        }
    }

    private void resizeFTinPG(final TextObjectEditor textObject, final Rectangle2D bounds) {
        final int textAttRow = this.getTextAttRow();
        final int textAttLib = this.getTextAttLib();
        // Insets are summed in text units and converted with toPixel before being subtracted
        // from the shape bounds.
        final float horizontalInset = TextAttrUtil.getLeftInset(this.shareLib, textAttRow, textAttLib) + TextAttrUtil.getRightInset(this.shareLib, textAttRow, textAttLib);
        final float verticalInset = TextAttrUtil.getTopInset(this.shareLib, textAttRow, textAttLib) + TextAttrUtil.getBottomInset(this.shareLib, textAttRow, textAttLib);
        final Document2 document = textObject.getEWord().getDocument();
        final Table table = TableUtils.findTableAt(textObject.getRange().getStartOffset(document), document);
        if (textObject.getRootView() == null) {
            return;
        }
        final TableView tableView = TableSpanUtil.findTableView((LayoutRoot) textObject.getRootView(), table.getStartOffset());
        if (tableView != null) {
            // Current column widths and row heights come from the laid-out table view; with no
            // view the table is left as is.
            final float[] columnWidths = TableSpanUtil.getColumnWidths(null, tableView);
            final float[] rowHeights = TableSpanUtil.getRowHeights(tableView, null);
            TableUtils.resizeTable((float) (bounds.getWidth() - TextUnitUtil.toPixel(horizontalInset)), (float) (bounds.getHeight() - TextUnitUtil.toPixel(verticalInset)), columnWidths, rowHeights, table);
        }
    }

    private void setDefaultOthers(final EditorController editorController) {
        if (editorController != null) {
            editorController.setDefaultOthers(this);
        }
    }

    /**
     * Flips only on a direct resize: never for grouped members or while isOpen is set.
     */
    private void setFlipState(final double dx, final double dy) {
        if (!this.isResize) {
            return;
        }
        if (this.getGroup() != null) {
            return;
        }
        if (this.isOpen) {
            return;
        }
        final boolean horizontalFlip = this.isHorizontalFlip();
        final boolean verticalFlip = this.isVerticalFlip();
        boolean horizontalFlipChanged = false;
        // A zero delta never changes the flip; otherwise the flip toggles when the delta's sign
        // disagrees with it, e.g. dx = -5 on an unflipped shape flips it, while dx = -5 on a
        // flipped one leaves it.
        if (dx != 0.0 && dx < 0.0 != horizontalFlip) {
            this.setHorizontalFlip(!horizontalFlip);
            horizontalFlipChanged = true;
        }
        boolean flipChanged = horizontalFlipChanged;
        if (dy != 0.0) {
            flipChanged = horizontalFlipChanged;
            if (dy < 0.0 != verticalFlip) {
                this.setVerticalFlip(!verticalFlip);
                flipChanged = true;
            }
        }
        // After a flip change, cached paints of fill type 0 gradients on shapes reporting
        // isSpecialGradient are invalidated; for a composite this applies to each child.
        if (flipChanged) {
            if (this.isComposite()) {
                final ShapeObject[] objects = this.getObjects();
                if (objects == null) {
                    return;
                }
                for (int length = objects.length, i = 0; i < length; ++i) {
                    final int fillAttRow = objects[i].getFillAttRow();
                    final int fillAttLib = objects[i].getFillAttLib();
                    if (FillPaintKit.isFillOn(this.shareLib, fillAttRow, fillAttLib) && FillPaintKit.getFillType(this.shareLib, fillAttRow, fillAttLib) == 0 && objects[i].getShapeByPointer().isSpecialGradient()) {
                        objects[i].getFillInfo().invalidate();
                    }
                }
            } else {
                final int fillAttRow2 = this.getFillAttRow();
                final int fillAttLib2 = this.getFillAttLib();
                if (FillPaintKit.isFillOn(this.shareLib, fillAttRow2, fillAttLib2) && FillPaintKit.getFillType(this.shareLib, fillAttRow2, fillAttLib2) == 0 && this.getShapeByPointer().isSpecialGradient()) {
                    this.fillInfo.invalidate();
                }
            }
        }
    }

    /**
     * paintPart 0 paints no effects, fill or outline; paintPart 1 paints no content.
     */
    public void _paint(Graphics g, double sx, double sy, Point2D transform, boolean isFixedSize, boolean paintContent, int paintPart, int paintMode, boolean isLastObject, boolean isPath) {
        // Paint order is effects, fill, content (except text editors), outline, then text-editor
        // content, so that text ends up above the outline.
        ShapeEditor edt;

        // Objects of type 1001 are skipped in image files and when ink is hidden; in sign view or
        // play mode only the last object of this type is painted.
        if (getObjectType() == 1001 && ((!isLastObject && (MainApp.getInstance().isSignView() || MainApp.getInstance().isPlay())) || MainApp.getInstance().isImageFile() || MainApp.getInstance().getHideInkFlag())) {
            return;
        }
        // Any nonzero hide value suppresses painting, not just 1.
        if (getHide() != 0) {
            return;
        }

        // The proxy may replace the graphics for this paint. A null result means this object is
        // not painted at all. Pictures that can play bypass the proxy.
        if (objPaintProxy != null) {
            edt = getDataByPointer();

            boolean create = true;
            if (edt instanceof Picture) {
                if (((Picture) edt).canPlay()) {
                    create = false;
                }
            }
            if (create) {
                g = objPaintProxy.transformShape(this, g, paintPart, sx, sy, transform);
                if (g == null) {
                    return;
                }
            }
        }
        // Runs once: the flag is cleared after the first pass over a TextObject. For a picture 100
        // wide at sx 2 in a 500-wide clip, nWidth is 200 and xpos is 150. Bounds get the unscaled
        // picture width.
        if (isAutoFitForTuWen) {
            edt = getDataByPointer();
            if (edt instanceof TextObject) {
                TextObject textObj = (TextObject) edt;
                Document2 doc = textObj.beginEditDoc();
                Element2 paraElement = doc.getLeaf(textObj.getRange().getStartOffset(doc));
                int index = doc.getAttributeStyleManager().getAutoshape(paraElement.getAttributes());

                if (index >= 0) {
                    // Table 49 is the same one addAnimationPath registers shapes in.
                    SolidObject so = (SolidObject) ElementUtil.getObject(doc.getAuxSheet(), 49, index);
                    edt = so.getDataByPointer();
                    if (edt instanceof Picture) {
                        Picture picture = (Picture) edt;
                        int nWidth = (int) (picture.getWidth() * sx);
                        int clipWidth = ((emo.commonkit.font.GraphicsContext) g).getClipBounds().width;
                        int xpos = nWidth < clipWidth ? (clipWidth - nWidth) / 2 : 0;
                        setBounds(xpos, getY(), picture.getWidth(), getHeight());
                    }
                }
                isAutoFitForTuWen = false;

            }
        }
        // Only modes 2 and the secondary mode are forced to 1; other modes pass through unchanged.
        if (ShapeFunctions.forcesNormalPaint(this)) {
            if (paintMode == 2 || paintMode == SheetUtils.defaultIndex) {
                paintMode = 1;
            }
        }

        try {
            // Set before any drawing so the flag covers the whole paint. The finally block always
            // clears both, even on an exception.
            inPainting = true;
            cellObjectSheet.setProtectMustSave(true);

            // text area need recalculate
            if (needLayoutForTB && (firstPaint || recalcState != 0)) {
                if (getDataByPointer() instanceof TextObjectEditor) {
                    if (!isTextBoundsAvlid()) {
                        if (!fcNeedBool) {
                            setRecalc(true);
                        }
                        TextObjectEditor doors = (TextObjectEditor) getDataByPointer();
                        if (doors != null && (doors.getTextString() != null && doors.getTextString().length() > 1
                                || (getApplicationType() == 2 && doors.getDefaultTextType() != 0xFFFFFFFF))) {
                            resetContentSize();
                        }
                        setRecalc(false);
                    } else if (wantResetContentSize()) {
                        // firstPaint is forced true only for the resize and then restored, so the
                        // later reset below still sees the real value.
                        boolean firstPt = firstPaint;
                        firstPaint = true;
                        resetContentSize();
                        recalcState = 0;
                        firstPaint = firstPt;
                    } else if (wantRecalTextSize()) {
                        ShapeEditor data = getDataByPointer();
                        if (data instanceof TextObjectEditor) {
                            if (data.hasContent()) {
                                ((TextObjectEditor) data).dolayout();
                            }
                            EditorController mediator = MainApp.getInstance().getActiveMediator();
                            if (mediator != null && mediator.getView() != null) {
                                mediator.getView().recalcTextBox(this, 0);
                            }
                        }
                        recalcState = 0;
                    } else if (wantDoLayout()) {
                        ((TextObjectEditor) getDataByPointer()).dolayout();
                        recalcState = 0;
                    }
                }
            }

            // These are cleared after the layout check and needLayoutForTB is re-armed, so the
            // next paint checks layout again.
            firstPaint = false;
            isFirst = false;
            needLayoutForTB = true;
            Graphics2D g2d = (Graphics2D) g;

            // Fill and outline change paint and stroke; both are put back after content is drawn.
            Paint oldPaint = g2d.getPaint();
            Stroke oldStroke = g2d.getStroke();

            // paintPart 0 skips effects, fill and outline.
            if (paintPart != 0) {
                if (PathUtil.hasShadowEffect(this)) {
                    try {
                        ShapeDrawer shapeDrawer = ShapeDrawer.getInstance();
                        shapeDrawer.drawShadow(g2d, this, sx, sy, transform, paintMode, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (getDataByPointer() instanceof Picture) {
                    ((Picture) getDataByPointer()).setImageColor(null);
                }

                // Draw fill
                Rectangle2D.Float showBounds = getObjectShowBounds(1);
                ShapeEditor obj = getDataByPointer();
                // A picture gets the default fill only when it has a transparency colour.
                boolean canPaintDefaultFill = !(obj instanceof Picture) || (((Picture) obj).getTransparencyColor() != null);
                // A temporary fill colour always fills. Otherwise a fill needs a fill to exist and
                // either show bounds larger than 1 by 1 or no visible line-other fill. Outline
                // mode passes paint mode 0.
                if (tempFillColor != null) {
                    fillContainer(g, sx, sy, transform, isReverseColor, isOutline ? 0 : paintMode, false);
                } else if ((canPaintDefaultFill || FillPaintKit.isFillOn(shareLib, getFillAttRow(), getFillAttLib()))
                        && (showBounds != null && showBounds.width > 1.0F && showBounds.height > 1.0F
                        || !FillPaintKit.isFillOn(shareLib, getFillAttRow(), getLineOtherLib()))) {
                    fillContainer(g, sx, sy, transform, isReverseColor, isOutline ? 0 : paintMode, false);
                }
            }

            // draw content
            boolean containerContent = paintPart != 1 && ((getDataByPointer() instanceof Picture)
                    || hasContent()
                    || (!PGRenderUtils.isPlayingSlideShow() && (PGRenderUtils
                            .isTextPlaceholderType(getPlaceHolderType())
                            || emo.pg.model.PgModelUtil.isContentHolderType(
                                    getPlaceHolderType()))));
            boolean drawContentFinish = false;
            // Text editors are left for the pass after the outline. SmartArt node type 5 is always
            // drawn here.
            if (containerContent && !(getDataByPointer() instanceof TextObjectEditor) || getSmartArt_NodeType() == 5) {
                drawContentFinish = true;
                paintContent(g, sx, sy, transform, isFixedSize, paintContent, paintMode, false);
            }

            // Stays null without a transform. The widened ink pass below uses transform, while the
            // other passes use this copy.
            Point2D drawOrigin = null;
            if (!PathUtil.hasThreeDEffect(this)) {
                if (paintPart != 0) {
                    if (transform != null) {
                        drawOrigin = new Point2D.Double(transform.getX(), transform.getY());
                    }

                    // a selected ink stroke is drawn with a wider line, then with a white effect line
                    int lid = BorderAttrHelper.getWidth(shareLib, getLineAttRow(), getPaintLineLib());
                    // A selected ink or ISF line whose line type is outside 100..117 is drawn
                    // twice. A width of 3 becomes 5 for the first pass. Shared and locked flags
                    // are cleared for the change, then restored together with the original lib
                    // index.
                    if (isSelected()
                            && getShapeByPointer() instanceof Line && (((Line) getShapeByPointer()).isInkMark() || ((Line) getShapeByPointer()).isIsf()) && (lid < 100 || lid > 117)) {
                        int oldLineAttLib = getLineAttLib();
                        boolean guess = shareLib
                                .isShared(getLineAttRow(), oldLineAttLib);
                        boolean correct = shareLib
                                .isAttrLocked(getLineAttRow(), oldLineAttLib);
                        float oldWidth = BorderAttrHelper.getRadius(shareLib, getLineAttRow(), oldLineAttLib);
                        shareLib.setSharedAttr(getLineAttRow(), oldLineAttLib, false);
                        shareLib.setAttrLock(getLineAttRow(), oldLineAttLib, false);
                        int tmpLib = BorderAttrHelper.setRadius(shareLib, getLineAttRow(), oldLineAttLib, oldWidth + 2);
                        setLineAttLib(tmpLib);
                        drawContainer(g, sx, sy, transform, isReverseColor, paintContent, isOutline ? 0 : paintMode, null, false);
                        shareLib.setSharedAttr(getLineAttRow(), oldLineAttLib, guess);
                        shareLib.setAttrLock(getLineAttRow(), oldLineAttLib, correct);
                        setLineAttLib(oldLineAttLib);

                        int oldEffectLineAttLib = getLineOtherLib();
                        guess = shareLib
                                .isShared(getFillAttRow(), oldEffectLineAttLib);
                        correct = shareLib
                                .isAttrLocked(getFillAttRow(), oldEffectLineAttLib);
                        shareLib.setSharedAttr(getFillAttRow(), oldEffectLineAttLib, false);
                        shareLib.setAttrLock(getFillAttRow(), oldEffectLineAttLib, false);
                        // The second pass recolours the effect line white. The shared state and
                        // the lib index are restored afterwards, and line info is reset.
                        tmpLib = getLineInfo()
                                .getFillIndex(shareLib,
                                        getFillAttRow(), oldEffectLineAttLib,
                                        Color.WHITE);
                        setLineOtherLib(tmpLib);
                        drawContainer(g, sx, sy, drawOrigin, isReverseColor, paintContent, isOutline ? 0 : paintMode, null, false);
                        shareLib.setSharedAttr(getFillAttRow(), oldEffectLineAttLib, guess);
                        shareLib.setAttrLock(getFillAttRow(), oldEffectLineAttLib, correct);
                        setLineOtherLib(oldEffectLineAttLib);
                        getLineInfo().invalidate();
                    } else {
                        drawContainer(g, sx, sy, drawOrigin, isReverseColor, paintContent, isOutline ? 0 : paintMode, null, false);
                    }
                }
            }
            // Content not drawn before the outline, text editors included, is drawn here, above
            // it.
            if (containerContent == true && !drawContentFinish) {
                paintContent(g, sx, sy, transform, isFixedSize, paintContent, paintMode, false);

            }

            // 恢复上一些状态
            g2d.setPaint(oldPaint);
            g2d.setStroke(oldStroke);
            ShapeEditor obj = getDataByPointer();
            if (obj != null && obj instanceof OleObject && ((OleObject) obj).isEdited()) {
            } else {
                inPainting = false;
                cellObjectSheet.setProtectMustSave(false);
            }

        } finally {
            // Always clears both, whatever branch ran above.
            inPainting = false;
            cellObjectSheet.setProtectMustSave(false);
        }
    }

    /**
     * Adds the shape to the animation path of this object.
     *
     * @param shapeObj 图形
     */
    @Override
    public void addAnimationPath(ShapeObject shapeObj) {
        // -1 means not yet registered. The shape is stored in table 49 and its new column number
        // is written back.
        int objID = shapeObj.getColumnNumber();
        if (objID == -1) {
            objID = cellObjectSheet.setCellObject(49, shapeObj);
            shapeObj.setColumnNumber(objID);
        }

        int[] idarr = getAnimationPathByPointer();

        // Each call appends one id; duplicates are not checked. [4, 7] plus 9 gives [4, 7, 9].
        int[] dst;
        if (idarr == null) {
            dst = new int[1];
        } else {
            dst = new int[idarr.length + 1];
            System.arraycopy(idarr, 0, dst, 0, idarr.length);
        }
        shapeObj.setParentObject(this);
        dst[dst.length - 1] = objID;
        setAnimationPathByPointer(dst);
        setShowBoundsChanged(true);
    }

    /**
     * Adds a connector to this object, once.
     *
     * @param shapeObj 连接线对象
     */
    @Override
    public void addConnector(ShapeObject shapeObj) {

        // Only shape types accepted by ShapeAttributeUtils become connectors.
        if (!ShapeAttributeUtils.isShapeTypeOf(shapeObj.getShapeType())) {
            return;
        }

        Vector<ShapeObject> vec = getConnectorsByPointer();
        if (vec == null || !(vec instanceof Vector)) {
            vec = new Vector<ShapeObject>();
        } else {
            // The list is copied before adding, so a Vector handed out earlier is never changed
            // here.
            vec = (Vector<ShapeObject>) vec.clone();
        }

        // Identity check: adding the same object twice is ignored.
        for (int i = 0; i < vec.size(); i++) {
            if (vec.get(i) == shapeObj) {
                return;
            }
        }

        vec.add(shapeObj);
        setConnectorsByPointer(vec);

        // 提供group的支持
        CompositeObject group = CanvasUtil.getGroupOf(this);
        // The enclosing group, if any, is told its connectors changed.
        if (group != null) {
            group.setConnectorChange();
        }
    }

    /**
     * 增加一个重新分组的ID
     *
     * @param regID 重新分组的ID
     */
    @Override
    public void addRegroupID(int regID) {
        // Same append pattern as animation paths, with no duplicate check.
        int[] ids = getRegroupIDByPointer();
        int[] dst;

        if (ids == null) {
            dst = new int[1];
        } else {
            dst = new int[ids.length + 1];
            System.arraycopy(ids, 0, dst, 0, ids.length);
        }
        dst[dst.length - 1] = regID;
        setRegroupIDByPointer(dst);
    }

    public void addSmartAnimType(int animGroupType) {
        // Only 0..6 are kept; other values are dropped silently. The list is created on first use.
        if (animGroupType >= 0 && animGroupType <= 6) {
            if (SmartArtAnimGroupTypeList == null) {
                SmartArtAnimGroupTypeList = new ArrayList<Integer>();
            }
            SmartArtAnimGroupTypeList.add(animGroupType);
        }
    }

    @Override
    public void adjustAfterOpen(DoorsSheet doors, int noused, int anchorType) {
        int av;

        // Sheet and shared library must be set first; every later step reads them.
        cellObjectSheet = doors;

        shareLib = doors.getParent().getSharedAttrLib();

        av = getPlaceHolderType();
        // These placeholder types mark a master holder, which decides how a missing text attribute
        // is created.
        if (av == 1 || av == 2 || av == 3 || av == 10 || av == 5 || av == 4) {
            isMasterHolder = true;
        }

        sharedAttr_fill = getValue(19);
        sharedAttr_line = getValue(23);
        sharedAttr_threeD = getValue(20);
        sharedAttr_shadow = getValue(21);
        sharedAttr_lineOther = getValue(60);
        sharedAttr_text = getValue(14);
        sharedAttr_reflection = getValue(183);
        sharedAttr_shine = getValue(184);

        // Falls back to value 10 when value 14 is below 1.
        if (sharedAttr_text < 1) {
            sharedAttr_text = getValue(10);
        }

        // no valid text attribute yet: create one
        if (TextAttrUtil.getTextAttrValue(shareLib, getTextAttRow(), sharedAttr_text) < 0) {
            boolean masterHolder = isMasterHolder;
            int val0 = 201326602;
            int val1 = masterHolder ? val0 : 67108873;
            int txtLineRowNo = shareLib.createAttr(val1, -1, -32767, 8);

            if (isMasterHolder) {
                setTextAttLib(txtLineRowNo);
                shareLib.changeRef(masterHolder ? val0 : 67108873,
                        txtLineRowNo, 1);
            } else {
                val1 = 268435474;
                txtLineRowNo = shareLib.createAttr(val1, -1, masterHolder ? -32765 : -32766, txtLineRowNo);
                setTextAttLib(txtLineRowNo);
                shareLib.changeRef(val1, txtLineRowNo, 1);
            }
        }

        if (getObjectType() == 21) {
            int index = AttrUtil.getInt(others, 32695);
            if (AttrUtil.isValidIndex(index) && index != -1) {
                // The relative position is scaled by Units.scale and mirrored into locationPoint.
                // An invalid index clears relativePos.
                relativePos = (double[]) cellObjectSheet.getCellObject(46, index);
                if (relativePos != null) {
                    relativePos[0] *= Units.scale;
                    relativePos[1] *= Units.scale;
                    locationPoint = new Point2D.Double(
                            relativePos[0], relativePos[1]);
                }
            } else {
                relativePos = null;
            }
        }

        if (getObjectType() == 16) {
            setEsealColor((Color) getLineInfo().getPaintCached(shareLib, getFillAttRow(),
                    getLineOtherLib(), null, false, null, 0, false, 3, false));
        }

        // Stored position and size are scaled by Units.scale. Cell scales are scaled only for app
        // type 0, and only where valid.
        posX *= Units.scale;
        y *= Units.scale;
        width *= Units.scale;
        height *= Units.scale;

        if (getApplicationType() == 0) {
            if (AttrUtil.isFloatSet(getStartCellHorScale())) {
                setStartCellHorScale(getStartCellHorScale() * Units.scale);
            }
            if (AttrUtil.isFloatSet(getStartCellVerScale())) {
                setStartCellVerScale(getStartCellVerScale() * Units.scale);
            }
            if (AttrUtil.isFloatSet(getEndCellHorScale())) {
                setEndCellHorScale(getEndCellHorScale() * Units.scale);
            }
            if (AttrUtil.isFloatSet(getEndCellVerScale())) {
                setEndCellVerScale(getEndCellVerScale() * Units.scale);
            }
        }
        // isOpen is true only while the position is synchronized and the shape data is
        // initialised.
        isOpen = true;
        // A missing shape gets shape type 1, so getShapeByPointer is non-null from here on.
        if (getShapeByPointer() == null) {
            setShapeByPointer(ShapeFactory.createShape(1));
        }

        firstPaint = true;
        // Existing surround points mean the path need not be recalculated.
        if (getSurroundPointsXByPointer() != null) {
            recalPath = false;
        }
        synchronizePos();
        getShapeByPointer().initData(this, shapeType);

        isOpen = false;

        // Text bounds are restored only for app type 2 with a valid text x, scaled like the
        // position.
        if (AttrUtil.isFloatSet(getTextX()) && appType == 2) {
            if ((getDataByPointer() instanceof TextObjectEditor && TextAttrUtil.isTextAttrSet(getShareAttLib(), getTextAttRow(), getTextAttLib())) || !(getDataByPointer() instanceof TextObjectEditor)) {
                if (textBounds == null) {
                    textBounds = new Rectangle2D.Float();
                }

                float textX, textY, textWidth, textHeight;
                textX = getTextX() * Units.scale;
                textY = getTextY() * Units.scale;
                textWidth = getTextWidth() * Units.scale;
                textHeight = getTextHeight() * Units.scale;

                textBounds.setFrame(textX, textY, textWidth, textHeight);
            }
        }

        ShapeEditor temTxtObj = getDataByPointer();
        if (temTxtObj instanceof TextObjectEditor) {
        	((TextObjectEditor)temTxtObj).setSolidObject(this);
        }
        
        // A default media picture has its line hidden, its fill shown and a shadow set.
        if(temTxtObj instanceof PGMedia && ((PGMedia)temTxtObj).isDefaultPic()) {		
        	SharedAttrLib temAttrLib = getShareAttLib();
        	setLineOtherLib(FillPaintKit.setFillOn(temAttrLib, getFillAttRow(), getLineOtherLib(), false));
        	setFillAttLib(FillPaintKit.setFillOn(temAttrLib, getFillAttRow(), getFillAttLib(), true));
        	setShadowAttLib(CharAttrHelper.setShadowValue(temAttrLib, getShadowAttRow(), getShadowAttLib(), 13, -2, -2));
        }

        // The link column is kept only for link rows 79 and 80.
        if (getLinkRow() != 79 && getLinkRow() != 80) {
            setLinkCol(Integer.MAX_VALUE);
        }

        // Files saved before version 19 store hide 1 for app type 0; it is read as 2.
        if (doors.getParent().getMainSave().getFormat() < 19L && appType == 0 && getHide() == 1) {
            setHide(2);
        }

        /**
         * line width is calculated when open
         **/
        BaseShape shape = getShapeByPointer();
        // Line width comes from the line attribute and must be set before adjustPressure.
        if (shape instanceof Line) {
            float lineWidth = BorderAttrHelper.getRadius(getShareAttLib(), getLineAttRow(), this.getLineAttLib());
            Line line = ((Line) (shape));
            line.setLineWidth(lineWidth);
            line.adjustPressure();
        }
    }

    @Override
    public void adjustAfterSave(DoorsSheet doors, int noused, int anchorType) {
        // Same scaling as adjustAfterOpen, applied after saving; isSave is then cleared.
        posX *= Units.scale;
        y *= Units.scale;
        width *= Units.scale;
        height *= Units.scale;
        if (getApplicationType() == 0) {
            if (AttrUtil.isFloatSet(getStartCellHorScale())) {
                setStartCellHorScale(getStartCellHorScale() * Units.scale);
            }
            if (AttrUtil.isFloatSet(getStartCellVerScale())) {
                setStartCellVerScale(getStartCellVerScale() * Units.scale);
            }
            if (AttrUtil.isFloatSet(getEndCellHorScale())) {
                setEndCellHorScale(getEndCellHorScale() * Units.scale);
            }
            if (AttrUtil.isFloatSet(getEndCellVerScale())) {
                setEndCellVerScale(getEndCellVerScale() * Units.scale);
            }
        }

        isSave = false;
    }

    @Override
    public void adjustBeforeSave(emo.doors.DoorsSheet sheet, int row, int col) {
        this.isSave = true;
        // Text bounds validity is read before the geometry is scaled down below.
        boolean textBoundsValid = this.isTextBoundsAvlid();
        // The content size is reset only once, on a pending first paint with fcNeedBool set, when
        // saving below that version. firstPaint is cleared so it is not repeated.
        if ((this.firstPaint) && (this.fcNeedBool) && (sheet != null)) {
            emo.doors.DoorsWorkbook workbook = sheet.getParent();
            if ((workbook != null) && (workbook.getSaveVersion() < 268435456)) {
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
            if ((this.wantRecalTextSize()) || (this.wantResetContentSize()) || (!textBoundsValid)) {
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
            if (AttrUtil.isFloatSet(this.getStartCellHorScale()))
                this.setStartCellHorScale(this.getStartCellHorScale() / Units.scale);
            if (AttrUtil.isFloatSet(this.getStartCellVerScale()))
                this.setStartCellVerScale(this.getStartCellVerScale() / Units.scale);
            if (AttrUtil.isFloatSet(this.getEndCellHorScale()))
                this.setEndCellHorScale(this.getEndCellHorScale() / Units.scale);
            if (AttrUtil.isFloatSet(this.getEndCellVerScale()))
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
        this.setShareAttLib(this.getShareAttLib().commit(i, this.getAttrType(), this.getSharedAttrIndex()));
        // Default shape types outside a group take their flip state from the shape itself.
        if ((ShapeAttributeUtils.isGearConnector(this.shapeType, true)) && (this.getGroup() == null)) {
            this.setHorizontalFlip(this.getShapeByPointer().isHorizonFlip());
            this.setVerticalFlip(this.getShapeByPointer().isVerticalFlip());
        }
    }

    @Override
    public void adjustChartShape(emo.doors.DoorsSheet sheet) {
    }

    @Override
    public void adjustRelation() {
        int[] paths = this.getAnimationPathByPointer();
        if (paths != null) {
            // Paths are walked from the end. Those whose object is missing are removed, and the
            // rest take this object as their parent.
            for (int i = paths.length - 1; i >= 0; i--) {
                ShapeObject path = this.getAnimationPath(paths[i]);
                if (path != null)
                    path.setParentObject(this);
                else
                    this.removeAnimationPath(paths[i]);
            }
        }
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

    public void changeAnimationPath(ShapeObject path) {
        if ((this.getObjectType() == 20) && (path.getObjectType() == 20)) {
            // The new path is stored in cell column 49 and takes the index returned. Only the
            // first entry of the parent's path array that holds this object's index is replaced,
            // and the old cell object is then removed. The parent object must be non-null here.
            int i = this.cellObjectSheet.setCellObject(49, path);
            path.setColumnNumber(i);
            path.setParentObject(this);
            ShapeObject parentShape = (ShapeObject) this.getParentObject();
            int[] paths = parentShape.getAnimationPathByPointer();
            if (paths != null) {
                int j = this.getColumnNumber();
                for (int k = paths.length - 1; k >= 0; k--) {
                    if (paths[k] == j) {
                        paths[k] = i;
                        AttrUtil.removeCellObject(this.cellObjectSheet, 49, j, this.cellObjectSheet.getID());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void changeAnimationPathPos(BaseShape shape, float centerX, float centerY) {
        int[] paths = this.getAnimationPathByPointer();
        if (paths != null) {
            int i = paths.length;
            // The offset is the new centre minus the old midpoint of shape. For example, start 0
            // and end 100 give 50, and a new centre of 70 shifts locked paths by 20. Unlocked
            // paths are only flagged for new bounds.
            float oldCenterX = (shape.getStartX() + shape.getEndX()) / 2.0F;
            float oldCenterY = (shape.getStartY() + shape.getEndY()) / 2.0F;
            float offsetX = centerX - oldCenterX;
            float offsetY = centerY - oldCenterY;
            for (int k = 0; k < i; k++) {
                ShapeObject path = this.getAnimationPath(paths[k]);
                if (path != null) {
                    if (path.isPathLock())
                        path.moveByValue(offsetX, offsetY, offsetX, offsetY, 0);
                    else
                        path.setShowBoundsChanged(true);
                }
            }
        }
    }

    @Override
    public void changeParentPos() {
        this.changeParentPos(false);
    }

    @Override
    public void changeRC(int flagIndex) {
        // Only values 1 to 4 set a flag, and other values are ignored. The flags are never cleared
        // here.
        switch (flagIndex) {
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
    public void changeShapeByText(float textX, float textY, float textWidth, float textHeight) {
        // isRecalc is static, so while it is set every instance skips this method.
        if ((this.isFCReadFlag()) || (isRecalc))
            return;
        float oldX = this.posX;
        float oldY = this.y;
        float oldWidth = this.width;
        float oldHeight = this.height;
        // changeContent stays false while the shape is being refitted to the text, and is restored
        // afterwards.
        this.changeContent = false;
        // This is the centre of the requested text box. For example, x 10, y 20, w 100, h 40 gives
        // centre (60, 40). After the swap, w 40 and h 100 give origin (40, -10).
        float centerX = textX + textWidth / 2.0F;
        float centerY = textY + textHeight / 2.0F;
        float boxX = textX;
        float boxY = textY;
        float boxWidth = textWidth;
        float boxHeight = textHeight;
        int i = this.getAngleRange();
        // For text turned by 90 or 270 degrees, width and height swap around the same centre.
        if ((i == 1) || (i == 3)) {
            boxWidth = textHeight;
            boxHeight = textWidth;
            boxX = centerX - boxWidth / 2.0F;
            boxY = centerY - boxHeight / 2.0F;
        } else if (TextAttrUtil.isTextRotated(this.shareLib, getTextAttRow(), getTextAttLib())) {
            int j = TextAttrUtil.getTextRotation(getShareAttLib(), this.getTextAttRow(), this.getTextAttLib());
            if ((j == 1) || (j == 3)) {
                boxWidth = textHeight;
                boxHeight = textWidth;
                boxX = centerX - boxWidth / 2.0F;
                boxY = centerY - boxHeight / 2.0F;
            }
        }
        if (this.isResetTextSizeType()) {
            if (FillPaintKit.isFillOn(this.shareLib, this.getFillAttRow(), this.getLineOtherLib())) {
                float margin = emo.graphics.attr.BorderAttrHelper.getRadius(this.shareLib, this.getLineAttRow(), this.getPaintLineLib());
                // The line radius is scaled by 4/3, then halved. For example, radius 3 gives 2, so
                // the box grows by 4 each way and its origin moves back by 2. Below 1 it is
                // clamped to 1, and the box then grows by only 1.
                margin = margin * 4.0F / 3.0F / 2.0F;
                if (margin < 1.0F) {
                    margin = 1.0F;
                    boxWidth += 1.0F;
                    boxHeight += 1.0F;
                } else {
                    boxWidth += 2.0F * margin;
                    boxHeight += 2.0F * margin;
                }
                boxX -= margin;
                boxY -= margin;
            }
        }
        // With the position locked, the original origin is kept, so growth only extends right and
        // down.
        if (this.getPositionLock() == 1) {
            boxX = textX;
            boxY = textY;
        }
        this.getShapeByPointer().changeShapeByText(this, boxX, boxY, boxWidth, boxHeight);
        Rectangle2D defaultTextBounds = this.getDefaultTextSize();
        // This is the offset between the requested origin and the default text origin after the
        // shape was resized. The object moves only when either axis differs by at least 1, so
        // sub-unit drift is ignored.
        textX = (float) (textX - defaultTextBounds.getX());
        textY = (float) (textY - defaultTextBounds.getY());
        if ((Math.abs(textX) >= 1.0F) || (Math.abs(textY) >= 1.0F)) {
            this.moveByValue(textX, textY, textX, textY, 0);
        }
        this.changeContent = true;
        // The enclosing group is told to recompute its bounds only if some edge moved by more than
        // 0.01.
        if ((Math.abs(oldX - this.posX) > 0.01) || (Math.abs(oldY - this.y) > 0.01) || (Math.abs(oldWidth - this.width) > 0.01) || (Math.abs(oldHeight - this.height) > 0.01)) {
            Group group = CanvasUtil.getGroupOf(this);
            if (group != null)
                group.setRecalcBounds(true);
        }
    }

    public void changeTextAttr(boolean returnTo, boolean storeTo) {
        boolean layoutNeeded = false;
        ShapeEditor editor = this.getDataByPointer();
        if ((editor != null) && (editor.getContentType() == 7)) {
            int i = TextAttrUtil.getTextOrientation(this.getShareAttLib(), this.getTextAttRow(), this.getTextAttLib());
            // Orientations 0 and 4 form one class. returnTo with that class, or storeTo with the
            // other, turns on auto-fit. The mirrored cases turn off word wrap. A layout runs only
            // if something changed.
            boolean bool2 = i == 0 || i == 4;
            if (!this.isPGFreeTable() && (((returnTo) && (bool2)) || ((storeTo) && (!bool2))) && (!TextAttrUtil.isAutoFit(this.shareLib, this.getTextAttRow(), this.getTextAttLib()))) {
                this.setTextAttLib(TextAttrUtil.setAutoFit(this.shareLib, this.getTextAttRow(), this.getTextAttLib(), true));
                layoutNeeded = true;
            }
            if ((this.getApplicationType() != 2) && (((storeTo) && (bool2)) || ((returnTo) && (!bool2))) && (TextAttrUtil.isWordWrap(this.shareLib, getTextAttRow(), getTextAttLib()))) {
                this.setTextAttLib(TextAttrUtil.setWordWrap(this.shareLib, getTextAttRow(), getTextAttLib(), false));
                layoutNeeded = true;
            }
            if (layoutNeeded) {
                ((TextObjectEditor) editor).dolayout();
            }
        }
    }

    @Override
    public final void changeTextSize(Rectangle2D bounds, boolean reverse, int quarterTurns) {
        double angle = 0.0D;
        // A nonzero quarterTurns picks the angle: 1 is a quarter turn, 2 a half turn, and any other
        // value three quarters. reverse turns the other way.
        if ((quarterTurns != 0) && (ShapeHelper.hasTextContent(this))) {
            double centerX = bounds.getCenterX();
            double centerY = bounds.getCenterY();
            switch (quarterTurns) {
                case 1:
                    angle = 1.5707963267948966D;
                    break;
                case 2:
                    angle = 3.141592653589793D;
                    break;
                default:
                    angle = 4.71238898038469D;
            }
            if (angle != 0.0D) {
                // The text centre is first rotated about the shape centre and the frame is moved
                // to it. The frame is then replaced by the bounds of the box rotated about that
                // new centre.
                Point2D shapeCenter = this.getShapeByPointer().getCenterPoint();
                AffineTransform rotation = ShapeHelper.newAffineTransform();
                rotation.setToRotation(reverse ? -angle : angle, shapeCenter.getX(), shapeCenter.getY());
                Point2D rotatedCenter = rotation.transform(new Point2D.Double(centerX, centerY), null);
                centerX = rotatedCenter.getX();
                centerY = rotatedCenter.getY();
                bounds.setFrame(bounds.getX() + centerX - bounds.getCenterX(), bounds.getY() + centerY - bounds.getCenterY(), bounds.getWidth(), bounds.getHeight());
            }
            bounds.setFrame(ShapeHelper.rotateShape(centerX, centerY, (float) (reverse ? -angle : angle), bounds).getBounds2D());

        }
    }

    @Override
    public void changeType(int type) {
        this.changeType(type, true);
        this.setRecalPath(true);
        if ((PathUtil.hasThreeDEffect(this)) && (this.drawer != null)) {
            this.drawer.setNeedRepaint(true);
        }
    }

    @Override
    public void changeType(int type, boolean replace) {
        // Nothing changes unless a connectable shape of this type exists. Groups pass the change
        // to every child first.
        if (!ShapeHandleUtil.hasConnectableShapeOfType(this, type))
            return;
        if (this.getObjectType() == 22) {
            ShapeObject[] children = ((Group) this).getObjects();
            for (int i = 0; i < children.length; i++)
                children[i].changeType(type, replace);
        }
        // A name is given only when the object has none.
        if (this.getName() == null)
            this.getShapeByPointer().setName(ShapeFactory.shapeName(type));
        if (this.shapeType != type) {
            this.shapeType = type;
            if ((replace) && (type != -1)) {
                String bookName = this.getShapeByPointer().getBookName();
                int sheetID = this.getShapeByPointer().getSheetID();
                int sheetViewID = this.getShapeByPointer().getSheetViewID();
                Object newShape;
                if (ShapeHelper.isChartShapeType(type, false)) {
                    int connectorType = 0;
                    // Types 33 to 36 map to connector type 1, types 37 to 40 to type 2, and other
                    // chart types to 0.
                    if ((type >= 33) && (type < 37))
                        connectorType = 1;
                    else if ((type >= 37) && (type <= 40))
                        connectorType = 2;
                    newShape = (Connector) this.getShapeByPointer();
                    ((Connector) newShape).setType(connectorType);
                    this.setShapeType(((Connector) newShape).getType());
                    ((Connector) newShape).setName(ShapeFactory.shapeName(type));
                } else {
                    newShape = ShapeFactory.createShape(type);
                }
                ((BaseShape) newShape).setBookName(bookName);
                ((BaseShape) newShape).setSheetID(sheetID);
                ((BaseShape) newShape).setSheetViewID(sheetViewID);
                ((BaseShape) newShape).changeType(this.getShapeByPointer());
                this.replaceShape((BaseShape) newShape);
                this.changeParentPos(true);
                this.setShapeChanged(0);
                this.setPointIsChanged(true);
            }
            // The line width is reset to 0 for these shape types unless arrow editing is
            // supported.
            if ((!ShapeAttributeUtils.isShapeTypeOf(type)) && (emo.graphics.attr.BorderAttrHelper.getWidth(this.shareLib, this.getLineAttRow(), this.sharedAttr_line) != 0) && (!ShapeFunctions.supportsArrowEdit(this))) {
                this.sharedAttr_line = emo.graphics.attr.BorderAttrHelper.setWidth(this.shareLib, this.getLineAttRow(), this.sharedAttr_line, 0);
            }
        }
        // Object type 7 is tied to shape type 202. Leaving 202 drops back to type 1 unless the
        // placeholder type is a valid PG type.
        if ((!PGRenderUtils.isValidPGType(this.getPlaceHolderType())) && (this.getObjectType() == 7) && (type != 202)) {
            this.setObjectType(1);
        } else if (type == 202) {
            this.setObjectType(7);
        }
        if (!ShapeHandleUtil.canApply3D(this)) {
            this.setThreeDAttLib(AttributeChecker.setThreeDOn(this.shareLib, this.getThreeDAttRow(), this.getThreeDAttLib(), false));
        }
        // A shadow size that is not allowed is reset to 20.
        if (!ShapeHandleUtil.isEditAllowed(this, CharAttrHelper.getSize(this.shareLib, this.getShadowAttRow(), this.getShadowAttLib()))) {
            this.setShadowAttLib(CharAttrHelper.setSize(this.shareLib, this.getShadowAttRow(), this.getShadowAttLib(), 20));
        }
    }


    @Override
    public void clear(emo.doors.DoorsSheet sheet, int row, int col) {
        // Animation paths are cleared before the object itself. After that the shape (column 26)
        // and the data (column 48) are cleared and their cells emptied.
        int[] paths = this.getAnimationPathByPointer();
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                ShapeObject path = (ShapeObject) sheet.getCellObject(49, paths[i]);
                if (path != null) {
                    path.clear(sheet, 49, col);
                    sheet.modifyCellObject(49, path.getColumnNumber(), null);
                }
            }
        }
        super.clear(sheet, row, col);
        DoorsAttribute d = this.getShapeByPointer();
        if (d != null) {
            d.clear(sheet, row, col);
            sheet.modifyCellObject(26, this.getShapePointer(), null);
        }
        ShapeEditor m = this.getDataByPointer();
        if (m != null) {
            if ((m instanceof DoorsAttribute)) {
                ((DoorsAttribute) m).clear(sheet, row, col);
            }
            sheet.modifyCellObject(48, this.getDataPointer(), null);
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
        this.setShareAttLib(this.shareLib.addAttrs(this.shareLib.attrs(this.getAttrType(), this.getSharedAttrIndex()), this.getAttrType()));
        this.setFillAttLib(this.shareLib.addAttrs(this.shareLib.attrs(this.getFillAttRow(), this.sharedAttr_fill), this.getFillAttRow()));
        this.setLineAttLib(this.shareLib.addAttrs(this.shareLib.attrs(this.getLineAttRow(), this.sharedAttr_line), this.getLineAttRow()));
        this.setLineOtherLib(this.shareLib.addAttrs(this.shareLib.attrs(this.getFillAttRow(), this.sharedAttr_lineOther), this.getFillAttRow()));
        this.setThreeDAttLib(this.shareLib.addAttrs(this.shareLib.attrs(this.getThreeDAttRow(), this.sharedAttr_threeD), this.getThreeDAttRow()));
        this.setShadowAttLib(this.shareLib.addAttrs(this.shareLib.attrs(this.getShadowAttRow(), this.sharedAttr_shadow), this.getShadowAttRow()));
        this.setTextAttLib(this.shareLib.addAttrs(this.shareLib.attrs(this.getTextAttRow(), this.sharedAttr_text), this.getTextAttRow()));

        this.setShapeType(1);
        this.setReflectAttLib(this.shareLib.addAttrs(this.shareLib.attrs(this.getReflectAttRow(), this.sharedAttr_reflection), this.getReflectAttRow()));
        this.setShineAttLib(this.shareLib.addAttrs(this.shareLib.attrs(this.getShineAttRow(), this.sharedAttr_shine), this.getShineAttRow()));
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
    public DoorsAttribute clone(emo.doors.DoorsSheet sourceSheet, int i, emo.doors.DoorsSheet targetSheet, int j, int pos) {
        ShapeEditor ns = this.getDataByPointer();
        // Data of this DoorsObject type cannot be cloned, and null is returned. The other indexes
        // are not passed on.
        if ((ns != null) && ((ns instanceof DoorsAttribute)) && (((DoorsAttribute) ns).getDoorsObjectType() == 1712128)) {
            return null;
        }
        return clone(sourceSheet, targetSheet, pos, false);
    }

	@Override
	public DoorsAttribute clone(DoorsSheet sourceSheet,
			DoorsSheet targetSheet, int pos,boolean copy) {

		int loop;
		ShapeEditor edi = getDataByPointer();
		// A data object of doors type 1712128 is never copied, and neither is an object that
		// refuses copying when copy is false. Callers must handle the null result.
		if ((edi != null && edi instanceof DoorsAttribute && ((DoorsAttribute) edi)
				.getDoorsObjectType() == 1712128)
				|| (!isCanCopy() && !copy))
		{
			return null;
		}
		
		if (copy) {
			// Shallow copy path. The data pointer and animation path are reset to -1, so the copy
			// shares neither with the source, and the shared attribute indices are not
			// re-registered here.
			SolidObject copyObj = (SolidObject) super.clone();
			copyObj.setObjectType(getObjectType());

			copyObj.setDataPointer(-1);
			if (others != null) {
				copyObj.others = others.clone();
			}
			copyObj.setAnimationPathPointer(-1);
			copyObj.setCellObjectSheet(targetSheet);
			copyObj.setShapeByPointer((BaseShape) getShapeByPointer().clone(
					sourceSheet, 26, targetSheet, 26, pos));
			
			if (copyObj.getShapeByPointer() instanceof WordArt) {
				WordArt word = (WordArt)copyObj.getShapeByPointer();
				WordArt temp = (WordArt)getShapeByPointer();
				word.setWordArtMode(temp.getWordArtMode());
				word.setWordArtPitch(temp.getWordArtPitch());
				word.setWordArtIsErect(temp.getWordArtIsErect());
				word.setWordArtIsEvenHigh(temp.getWordArtIsEvenHigh());
				word.setWordArtAlign(temp.getWordArtAlign());
				int[] adjs = temp.getAdj();
				if (adjs != null) {
					for (loop = adjs.length - 1; loop >= 0; loop --)
					{
						word.setAdj(loop, adjs[loop]);
					}
				}
				word.getLayout().relayout(0);
			}
			
			copyObj.drawer = null;
			copyObj.connectVector = null;
			copyObj.setRotateAngle(getRotateAngle());
			copyObj.setLockRatio(getLockRatio());
			copyObj.setHorizontalFlip(isHorizontalFlip());
			copyObj.setVerticalFlip(isVerticalFlip());
			
			Vector vector = getConnectorsByPointer();
			if (vector != null) {
				copyObj.setConnectorsByPointer((Vector)vector.clone());
			}
			copyObj.showBounds = null;
			if (!PasteLinkFlags.getPrinting() && getLinkRow() == 80) {
				copyObj.setLinkRow(0);
			}
			if (absorbPoints != null) {
				copyObj.absorbPoints = (ArrayList<Float>) absorbPoints.clone();
			}
			copyObj.absorbPointsXY = null;
			return copyObj;
		}

		// Goes through this class's clone(), which zeroes every sharedAttr_* field. Each attribute
		// index is then rebuilt from SharedAttrLib.copyAttr against the destination sheet's
		// library.
		SolidObject copyObj = (SolidObject) clone();
		copyObj.oldOffset = -1;

		// An attribute type of zero or less means there is no shared attribute block to copy.
		int i = getAttrType();
		if (i > 0)
			copyObj.setSharedAttrIndex(
					sourceSheet.getParent().getSharedAttrLib(),
					targetSheet.getParent().getSharedAttrLib(),
					SharedAttrLib.copyAttr(sourceSheet.getParent()
							.getSharedAttrLib(), targetSheet.getParent()
							.getSharedAttrLib(), i, getSharedAttrIndex(), pos),
					pos, pos);

		copyObj.setFillAttrIndex(
				sourceSheet.getParent().getSharedAttrLib(),
				targetSheet.getParent().getSharedAttrLib(),
				SharedAttrLib.copyAttr(sourceSheet.getParent()
						.getSharedAttrLib(), targetSheet.getParent()
						.getSharedAttrLib(), getFillAttRow(), sharedAttr_fill,
						pos), pos, pos);
		copyObj.setLineAttrIndex(
				sourceSheet.getParent().getSharedAttrLib(),
				targetSheet.getParent().getSharedAttrLib(),
				SharedAttrLib.copyAttr(sourceSheet.getParent()
						.getSharedAttrLib(), targetSheet.getParent()
						.getSharedAttrLib(), getLineAttRow(), sharedAttr_line,
						pos), pos, pos);
		copyObj.setLineOtherAttrIndex(
				sourceSheet.getParent().getSharedAttrLib(),
				targetSheet.getParent().getSharedAttrLib(),
				SharedAttrLib.copyAttr(sourceSheet.getParent()
						.getSharedAttrLib(), targetSheet.getParent()
						.getSharedAttrLib(), getFillAttRow(),
						sharedAttr_lineOther, pos), pos, pos);
		copyObj.setShadowAttrIndex(
				sourceSheet.getParent().getSharedAttrLib(),
				targetSheet.getParent().getSharedAttrLib(),
				SharedAttrLib.copyAttr(sourceSheet.getParent()
						.getSharedAttrLib(), targetSheet.getParent()
						.getSharedAttrLib(), getShadowAttRow(),
						sharedAttr_shadow, pos), pos, pos);
		copyObj.setThreeDAttrIndex(
				sourceSheet.getParent().getSharedAttrLib(),
				targetSheet.getParent().getSharedAttrLib(),
				SharedAttrLib.copyAttr(sourceSheet.getParent()
						.getSharedAttrLib(), targetSheet.getParent()
						.getSharedAttrLib(), getThreeDAttRow(),
						sharedAttr_threeD, pos), pos, pos);
		copyObj.setTextAttrIndex(sourceSheet.getParent()
				.getSharedAttrLib(), targetSheet.getParent()
				.getSharedAttrLib(), SharedAttrLib.copyAttr(sourceSheet
				.getParent().getSharedAttrLib(), targetSheet.getParent()
				.getSharedAttrLib(), getTextAttRow(), sharedAttr_text, pos),
				pos, pos);
		copyObj.setReflectAttrIndex(sourceSheet.getParent()
				.getSharedAttrLib(), targetSheet.getParent()
				.getSharedAttrLib(), SharedAttrLib.copyAttr(sourceSheet
				.getParent().getSharedAttrLib(), targetSheet.getParent()
				.getSharedAttrLib(), getReflectAttRow(), sharedAttr_reflection,
				pos), pos, pos);
		copyObj.setShineAttrIndex(sourceSheet.getParent().getSharedAttrLib(),
				targetSheet.getParent().getSharedAttrLib(), SharedAttrLib
						.copyAttr(sourceSheet.getParent().getSharedAttrLib(),
								targetSheet.getParent().getSharedAttrLib(),
								getShineAttRow(), sharedAttr_shine, pos), pos,
				pos);

		copyObj.setCellObjectSheet(targetSheet);

		copyObj.setLinkObj(linkObj);
		copyObj.containerShape = null;
		copyObj.showBoundsChanged = true;
		copyObj.showBounds = null;
		copyObj.textBounds = textBounds != null ? (Rectangle2D) textBounds.clone()
				: null;
		copyObj.image = null;
		copyObj.locationPoint = locationPoint != null ? (Point2D) locationPoint
				.clone() : null;

		copyObj.drawer = null;
		copyObj.masterLib = null;
		copyObj.parent = null;
		copyObj.hasSetID = false;
		copyObj.parentObject = null;
		copyObj.tempPictureRect = null;

		copyObj.rotatePoint = null;
		copyObj.widths = null;
		copyObj.scales = null;
		copyObj.resultEditorSize = null;
		copyObj.commentArrowStroke = null;
		copyObj.connectVector = null;

		copyObj.fillInfo = null;
		copyObj.lineInfo = null;
		copyObj.tempFillColor = null;
		copyObj.lineColor = null;

		copyObj.isCommentPointChange = true;
		copyObj.relativePos = null;
		copyObj.shadowImage = null;
		copyObj.preSolidObject = null;
		
		if (others != null) {
			copyObj.others = others.clone();
		}

		// With flag 3 the copy returns before the shape, data object, sheet-aware others and
		// animation paths are cloned. It keeps the references taken by the shallow clone, with
		// only others cloned at 289.
		if (AbstractDoorsObject.getFlag(pos) == 3) {
			if (!PasteLinkFlags.getPrinting() && getLinkRow() == 80) {
				copyObj.setLinkRow(0);
			}
			return copyObj;
		}

		if (getShapeByPointer() != null) {
			copyObj.setShapeByPointer((BaseShape) getShapeByPointer().clone(
					sourceSheet, 26, targetSheet, 26, pos));
		}

		// link data is detached while the data object is read and cloned
		ShapeEditor link = linkData;
		// linkData is held aside while the data object is cloned and put back at 326, so anything
		// that reads this object's linkData during that clone finds null. The copy already
		// received the reference from clone() at 185.
		linkData = null;

		ShapeEditor editor = getDataByPointer();
		if (editor != null) {
            if (editor instanceof DoorsAttribute)
			{
                ShapeEditor ed = (ShapeEditor) ((DoorsAttribute) editor).clone(
                        sourceSheet, 48, targetSheet, 48, pos);
				copyObj.setDataByPointer(ed);
				ed.setSolidObject(copyObj);
			} else if (editor instanceof PluginObject) {
				Object plug = ((PluginObject) edi).clonePluginObject();
				copyObj.setDataByPointer((ShapeEditor) (plug == null
						|| !(plug instanceof PluginObject) ? new PlugErrorObject()
						: plug));
			}
		}else {
			copyObj.setDataByPointer(null);
		}

		linkData = link;

		// Replaces the plain others clone from 289 with one resolved against the source and
		// destination sheets.
		copyObj.others = AttrUtil.copyOthers(others, getOtherSheet(sourceSheet),
				targetSheet, pos);

		int[] oldIndex = getAnimationPathByPointer();
		if (oldIndex != null) {
			// Animation paths are re-created only when the destination app type is 2; otherwise
			// the pointer is cleared. Each path is cloned into column 49 of the target sheet,
			// parented to the copy and saved at once.
			if (targetSheet.getAppType() == 2) {
				int oldLen = oldIndex.length;
				int[] paths = copyObj.getAnimationPathByPointer();
				// An existing path array on the copy is filled in place. Otherwise a new one of
				// the source length is made.
				if (paths == null) {
					paths = new int[oldLen];
				}

				for (loop = 0; loop < oldLen; loop++) {
					ShapeObject anim = (ShapeObject) sourceSheet
							.getCellObject(49, oldIndex[loop]);
					ShapeObject newAnim = (ShapeObject) anim.clone(
							sourceSheet, targetSheet, pos, false);
					paths[loop] = targetSheet.setCellObject(49, newAnim);
					newAnim.setParentObject(copyObj);
					newAnim.setColumnNumber(paths[loop]);
					newAnim.justSave(targetSheet.getParent().getMainSave(),
							targetSheet, 49, paths[loop], false, 0);
				}
				copyObj.setAnimationPathByPointer(paths);
			} else {
				copyObj.setAnimationPathByPointer(null);
			}
		}

		// The regroup id is cleared only when no composite marks are pending.
		if (CompositeObject.mark.size() == 0) {
			copyObj.setRegroupIDPointer(-1);
		}

		if (AbstractDoorsObject.getFlag(pos) == 2
				&& copyObj.getObjectType() == 3) {
			copyObj.setLinkRow(0);
		}

		return copyObj;
	}

	@Override
	public Object clone() {
		// Absorb state is reset before the clone is taken.
		AbsorbPointHelper.setAbsorbState(false, null, null, false);
		ShapeEditor data = getDataByPointer();
        if (data != null) {
            if (data instanceof DoorsAttribute
                    && ((DoorsAttribute) data).getDoorsObjectType() == 1712128) {
                return null;
            }
        }

		SolidObject cloneObj = (SolidObject) super.clone();

		// The clone must not point at library entries it does not own. The caller assigns new
		// indices.
		cloneObj.sharedAttr_fill = 0;
		cloneObj.sharedAttr_line = 0;
		cloneObj.sharedAttr_lineOther = 0;
		cloneObj.sharedAttr_shadow = 0;
		cloneObj.sharedAttr_threeD = 0;
		cloneObj.sharedAttr_text = 0;
		cloneObj.sharedAttr_reflection = 0;
		cloneObj.sharedAttr_shine = 0;

		cloneObj.fillInfo = null;
		cloneObj.lineInfo = null;

		// 碰撞点相关属性处理
		if (absorbPoints != null) {
			cloneObj.absorbPoints = (ArrayList<Float>) absorbPoints.clone();
		}
		// The XY cache is dropped so it is recomputed from the copy's own point list.
		cloneObj.absorbPointsXY = null;
		return cloneObj;
	}

	@Override
	public void deleteAbsorbPoint(int x, int y, boolean changeDoors) {
		absorbPointsXY = getAbsorbPointsXY();
		if (absorbPointsXY == null) {
			return;
		}

		// Steps over x,y pairs. Only the first matching pair is removed because of the break.
		for (int i = 0; i < absorbPointsXY.length; i += 2) {
			if (absorbPointsXY[i] == x && absorbPointsXY[i + 1] == y) {
				// Points are stored as flat x,y pairs at the same indices as absorbPointsXY.
				// Removing index i twice drops the x, then the y that has shifted down into slot
				// i.
				absorbPoints.remove(i);
				absorbPoints.remove(i);
				setPointIsChanged(true);
				if (changeDoors) {
					setAbsorbPointsToDoors();
				}
				break;
			}
		}
	}

	@Override
    public void dispose() {
		dispose(false);
	}

	public void dispose(boolean saveInfo) {
		containerShape = null;
		showBounds = null;
		textBounds = null;
		image = null;
		locationPoint = null;

		drawer = null;
		masterLib = null;
		parent = null;
		parentObject = null;
		tempPictureRect = null;

		rotatePoint = null;
		// These fields are static, so clearing them here affects every instance.
		tempGP = null;
		gp = null;
		list = null;
		widths = null;
		scales = null;
		resultEditorSize = null;
		commentArrowStroke = null;
		if (fillInfo != null) {
			// With saveInfo the caches keep their contents and only this object's reference is
			// dropped.
			if (!saveInfo) {
				fillInfo.clearCache();
			}
			fillInfo = null;
		}
		if (lineInfo != null) {
			if (!saveInfo) {
				lineInfo.clearCache();
			}
			lineInfo = null;
		}
		connectVector = null;
		linkData = null;

		relativePos = null;
		clearEffectImage();
	}

	@Override
	public void dragFinish(ShapeObject solidObj, int start) {
		dragFinish(solidObj, start, true, false);
	}

	public void dragFinish(ShapeObject solidObj, int start,
			boolean isChangeSize, boolean treehori) {

		// Sizes are captured before moveByValue changes them and are compared afterwards.
		float widthOld = Math.abs(width);
		float heightOld = Math.abs(height);

		BaseShape shape = getShapeByPointer();
		// The centre is taken before the move so animation paths can be shifted from the old
		// position at 590.
		Point2D cPt = shape.getCenterPoint();
		float cx = (float) cPt.getX();
		float cy = (float) cPt.getY();
		if (start == 0) {
			// With start 0 the drawer is moved by the same delta as the object before moveByValue
			// runs.
			if (drawer != null) {
				drawer.moveBy(solidObj.getX() - getX(), solidObj.getY() - getY());
			}
		}
		float xoffset = 0;
		float yoffset = 0;

		// A plain move applies one offset to both corners. A resize moves each corner by its own
		// delta.
		if (!isChangeSize) {
			xoffset = solidObj.getX() - getX();
			yoffset = solidObj.getY() - getY();
			moveByValue(xoffset, yoffset, xoffset, yoffset, start);

			if (!treehori
					&& (getObjectType() == 5 || getObjectType() == 6)) {
				Slide2 slide = getParent();
				if (slide != null) {
					PresentationMediator mediator = ((PresentationMediator) slide
							.getParent().getMediator());
					mediator.onDetach();
				}
			}
		} else {
			xoffset = solidObj.getX();
			yoffset = solidObj.getY();
			moveByValue(xoffset - getX(), yoffset - getY(), solidObj.getX2()
					- getX2(), solidObj.getY2() - getY2(), start);
		}

		boolean widthChanged = false;
		boolean heightChanged = false;

		if (ShapeAttributeUtils.isConnector(getShapeType(),
				false, false)) {

			shape.dragFinish(solidObj.getShapeByPointer());
			
			if(drawer!=null){
				
			drawer.setShapeChanged(true);
			}

			setShowBoundsChanged(true);
		}

		if (start == 3) {
			recalPoint = true;
		}

		// Flip state is sampled before changeParentPos, which may toggle it.
		boolean flip = isHorizontalFlip();
		boolean flipV = isVerticalFlip();
		changeParentPos();

		float angle = getRotateAngle();

		// group 时不需要重设角度
		if (getGroup() == null && angle != 0) {
			if (flip != isHorizontalFlip()) {
				// A toggled flip mirrors the angle. Toggling both returns it, for example 30 to
				// 330 and back to 30.
				angle = 360 - angle;
			}
			if (flipV != isVerticalFlip()) {
				angle = 360 - angle;
			}
			if (angle != getRotateAngle()) {
				setRotateAngle(angle);
			}
		}

		this.shapeType = shape.getType();
		if (isChangeSize) {
			float value = solidObj.getX2() - solidObj.getX();
			// Differences of 0.01 or less do not count as a size change. For example, 100 against
			// 100.005 leaves widthChanged false.
			if (Math.abs(widthOld - Math.abs(value)) > 0.01) {
				widthChanged = true;
			}
			value = solidObj.getY2() - solidObj.getY();
			if (Math.abs(heightOld - Math.abs(value)) > 0.01) {
				heightChanged = true;
			}

			if (!isComposite()) {
				changeTextAttr(widthChanged, heightChanged);
			} else if (!(objectType == 21 ? ((CompositeObject) this)
					.isSingleResize()
					: false)) {
				ShapeObject[] shapes = getObjects();
				if (shapes != null) {
					for (int i = shapes.length - 1; i >= 0; i--) {
						SolidObject obj = (SolidObject) shapes[i];
						obj.changeTextAttr(widthChanged, heightChanged);
					}
				}
			}
		}
		if (getObjectType() == 28) {
			// A height change takes priority. A width change sets type 2 only when the height is
			// unchanged.
			if (Math.abs(heightOld - Math.abs(height)) > 0.01) {
				setDropcapAutofitType((byte) 1);
			} else {
				if (Math.abs(widthOld - Math.abs(width)) > 0.01) {
					setDropcapAutofitType((byte) 2);
				}
			}
		}

		// Cell anchors are updated only for start values 0 and 1.
		if (start == 0 || start == 1) {
			ShapeHandleUtil.updateCellAnchorsFromBook(this);
		}

		if (!treehori) {
			changeAnimationPathPos(shape, cx, cy);
		}
		if (ShapeAttributeUtils.isGearConnector(
				shapeType, true)) {
			setHorizontalFlip(shape.isHorizonFlip());
			setVerticalFlip(shape.isVerticalFlip());
		}
		AbsorbPointHelper.markPointChanged(this, true);
	}

	/**
	 * This overload passes false and null for the extra drawContainer arguments.
	 */
	public void drawContainer(Graphics g, double offsetX, double offsetY, Point2D p,
			boolean isHiden, int layer, boolean printing) {
		drawContainer(g, offsetX, offsetY, p, isHiden, false, layer, null, printing);
	}

    @Override
    public void drawContainer(Graphics graphics, double scaleX,
                              double scaleY, Point2D translate, boolean highlight, boolean isHotspotEdit,
                              int alpha, Shape drawShape, boolean isThumbnail) {
        if (PathUtil.hasThreeDEffect(this)) {
            return;
        }
        if (!ShapeFunctions.needsFormatReset(this)) {
            return;
        }
        Graphics2D android = (Graphics2D) graphics;
        if ((this.getObjectType() == 31 || this.getObjectType() == 32) && this.getDataByPointer().isEditing()) {
            ShapeHandleUtil.drawConnectHandles(null, android, this, scaleX, scaleY, translate, false);
        }
        BaseShape shape = this.getShapeByPointer();

        Shape shapeLine;
        // Highlighting always rebuilds the outline from the highlight path and ignores drawShape.
        if (highlight || null == drawShape) {
            shapeLine = ShapeHelper.transformShape(!this.isFCGetImage ? this.getFinalShape(!highlight ? shape.getShape() : shape.getHighlightPath()) : shape.getShape(), scaleX, scaleY, translate);
        } else {
            shapeLine = drawShape;
        }

        // With no outline there is nothing to stroke, and the stroke is not yet changed.
        if (null == shapeLine) {
            return;
        }
        Stroke stroke = android.getStroke();
        // When the dirty flag is set, a borderless shape gets a dashed outline so it stays
        // visible.
        if (ShapeHelper.dirty && ShapeAttributeUtils.isBorderlessShape(this.shapeType, false, false)) {
            this.drawNoBorderShape(android, ShapeHelper.transformShape(this.getFinalShape(!highlight ? shape.getFillShape() : shape.getHighlightPath()), scaleX, scaleY, translate), scaleX, false);
        }

        try {
            int fillAttRow = this.getFillAttRow();
            int lineOtherLib = this.getLineOtherLib();
            boolean isGradient = FillPaintKit.isFillOn(this.shareLib, fillAttRow, lineOtherLib);
            // Nothing to paint without a gradient or an explicit line color.
            if (!isGradient && this.lineColor == null) {
                return;
            }

            boolean inkMark = ShapeHandleUtil.isInkMarkLine(this);
            if (inkMark) {
                int lineFormat = BorderAttrHelper.getWidth(this.shareLib, this.getLineAttRow(), this.getLineAttLib());
                // Ink-mark lines with formats 100 to 117 draw no border.
                if (lineFormat >= 100 && lineFormat <= 117) {
                    return;
                }
            }

            // Stays 0 for a plain-color line without a gradient and for ink marks, so the
            // compound-width path below is skipped for them.
            int lineWidth = this.lineColor != null && !isGradient || inkMark ? 0 : BorderAttrHelper.getWidth(this.shareLib, this.getLineAttRow(), this.getPaintLineLib()); //直线的边框
            if (lineWidth >= 1 && lineWidth <= 4 && ShapeFunctions.supportsArrowEdit(this)) {
                if (lineWidth > 0 && lineWidth < 4) {
                    // The arrays are reused while their length matches: widths 1 to 3 need two
                    // entries and width 4 needs three.
                    if (this.widths == null || this.widths.length != 2) {
                        this.widths = new float[2];
                        this.scales = new float[2];
                    }
                } else if (lineWidth == 4) {
                    if (this.widths == null || this.widths.length != 3) {
                        this.widths = new float[3];
                        this.scales = new float[3];
                    }
                }

                // This list is static, so all instances share it. It is refilled by
                // getCompoundWidths and cleared right after being copied into scales.
                list = new ArrayList();
            }

            float angle = 0.0F;
            if (!this.isFCGetImage) {
                // Degrees to radians, for example 90 becomes about 1.5708. It stays 0 while
                // isFCGetImage is set.
                angle = (float) ((double) this.getTotalAngle() * Math.PI / 180.0D);
            }

            boolean rotateFill = false;
            Point2D centerPoint = null;
            int fillFlag;
            if ((fillFlag = FillPaintKit.getStopGradientType(this.shareLib, fillAttRow, lineOtherLib)) != -1) {
                boolean fillVisible = FillPaintKit.isRotateWithShape(this.shareLib, this.getFillAttRow(), this.getLineOtherLib());
                // Rotation is split only for a visible fill on a turned shape. The graphics is
                // rotated by +angle and each outline by -angle, so the outline lands where it was
                // while the gradient follows the shape's own axes.
                if (angle != 0.0F && fillVisible) {
                    rotateFill = true;
                    centerPoint = this.getFinalCenterPoint(1.0D, 1.0D, null);
                }
            }

            // fillFlag is reused here to hold the transparency percentage, which the composite
            // below turns into alpha. For example, 25 gives 0.75.
            fillFlag = FillPaintKit.getTransparency(this.shareLib, fillAttRow, lineOtherLib);
            Paint paint = this.lineColor;
            if (paint == null) {
                int fillType = FillPaintKit.getFillType(this.shareLib, fillAttRow, lineOtherLib);
                if (inkMark && isGradient && fillType == 2) {
                    Color color = this.getLineInfo().getCachedFont(this.shareLib, fillAttRow, lineOtherLib, this.getParent() == null ? null : this.getParent().getColorScheme(), 0, 2);
                    paint = color;
                    if (fillFlag != 0 && paint != null) {
                        paint = ColorUtil.applyTransparency(color, fillFlag);
                    }
                } else {
                    Rectangle paintBound;
                    if (rotateFill) {
                        // The paint bounds come from the unrotated outline so they match the
                        // rotated graphics.
                        paintBound = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, shapeLine).getBounds();
                    } else {
                        paintBound = shapeLine.getBounds();
                    }

                    // For example, a radius of 3 gives an offset of 4, and for a picture 4 * 2 + 1
                    // = 9. Without a gradient fill the offset is dropped.
                    double offset = BorderAttrHelper.getRadius(this.shareLib, this.getLineAttRow(), this.getLineAttLib()) * 4.0F / 3.0F;
                    if (this.getDataByPointer() instanceof Picture) {
                        offset = offset * 2.0D + 1.0D;
                    }

                    if (!FillPaintKit.isFillOn(this.shareLib, this.getFillAttRow(), this.getLineOtherLib())) {
                        offset = 0.0D;
                    }

                    // The bounds grow by half the offset on each side so the gradient also covers
                    // the outer half of the stroke. With an offset of 4, x moves by -2 and the
                    // width grows by 4.
                    paintBound.x = (int) ((double) paintBound.x - offset / 2.0D);
                    paintBound.y = (int) ((double) paintBound.y - offset / 2.0D);
                    paintBound.width = (int) ((double) paintBound.width + offset);
                    paintBound.height = (int) ((double) paintBound.height + offset);
                    paint = this.getLineInfo().getPaintWithOptions(this.shareLib, fillAttRow, lineOtherLib, paintBound, false, this.getParent() == null ? null : this.getParent().getColorScheme(), 0, false, 2);
                }
            }

            Paint originalPaint = android.getPaint();
            if (paint == null) {
                return;
            }

            // Highlighted shapes without their own highlight shapes, and alpha above 90, draw with
            // the inverted paint.
            if ((highlight || alpha > 90) && shape.getHighlightShapes() == null) {
                paint = PGRenderUtils.invertPaint(paint);
            }

            // An alpha from 1 to 89 forces black. Exactly 90 keeps the paint unchanged.
            if (alpha != 0 && alpha < 90 && paint != null) {
                paint = Color.black;
            }

            if (this.isNeedDeleteMode() && paint instanceof Color) {
                Color color = (Color) paint;
                // Delete mode redraws a solid color at alpha 50 of 255.
                paint = ColorUtil.createColor(color.getRed(), color.getGreen(), color.getBlue(), 50);
            }

            int angleValue = Integer.MAX_VALUE;
            if ((ShapeAttributeUtils.isLineShape(this.shapeType, true) || ShapeAttributeUtils.isShapeTypeOf(this.shapeType)) && paint instanceof TextureGradientPaint) {
                TextureGradientPaint gradient = (TextureGradientPaint) paint;
                if (gradient.getGradientType() == 0 && shape.getStartY() > shape.getEndY()) {
                    angleValue = gradient.getAngle();
                    // Reverses a linear gradient when the line runs upward, so it still starts at
                    // the line's start point. For example, 30 becomes 210 and 270 becomes 90. The
                    // old angle is kept in angleValue, and Integer.MAX_VALUE means no flip
                    // happened.
                    gradient.setAngle((angleValue + 180) % 360);
                }
            }

            android.setPaint(paint);
            Composite composite = android.getComposite();
            // Rule 3 is SRC_OVER in the AWT API.
            android.setComposite(AlphaComposite.getInstance(3, (float) (100 - fillFlag) / 100.0F));

            float strokeWidth;
            if (this.lineColor != null && !isGradient) {
                strokeWidth = 1.0F;
            } else {
                strokeWidth = (float) (BorderAttrHelper.getRadius(this.shareLib, this.getLineAttRow(), this.getPaintLineLib()) * 4.0F / 3.0F * scaleX);
            }

            // Type 2 is drawn through WordArt with the graphics already scaled by scaleX, so the
            // width is divided back by scaleX.
            if (this.getObjectType() == 2 && strokeWidth != 1.0F) {
                strokeWidth = (float) ((double) strokeWidth / scaleX);
            }

            boolean isfLine = ShapeHandleUtil.isIsfLine(this);
            // Widths below 1.5 * scaleX, and all isf lines, are raised to the fixed minimum so
            // thin borders stay visible.
            if (this.getObjectType() != 2 && ((double) strokeWidth < 1.5D * scaleX || isfLine)) {
                strokeWidth = (float) (Units.toPixels(MainTool.getContext(), 0.8F) * scaleX);
            }

            if (this.getDataByPointer() instanceof Picture) {
                if (this.tempPictureRect == null) {
                    this.tempPictureRect = new Rectangle2D.Double();
                }

                double pictureOffset = (double) strokeWidth / scaleX;
                float x = this.getX();
                // The half offset is truncated to int. For example, strokeWidth 3 at scale 1 gives
                // a pictureOffset of 3 and a halfOffset of 2.
                float halfOffset = (int) ((pictureOffset + 1.0D) / 2.0D);
                this.tempPictureRect.setFrame(x - halfOffset, this.getY() - halfOffset, this.getWidth() + pictureOffset, this.getHeight() + pictureOffset);
                shapeLine = ShapeHelper.transformShape(!this.isFCGetImage ? this.getFinalShape(this.tempPictureRect) : this.tempPictureRect, scaleX, scaleY, translate);
            }

            if (rotateFill) {
                android.rotate(angle, centerPoint.getX(), centerPoint.getY());
            }

            int lineStyle;
            if (inkMark) {
                lineStyle = 0;
            } else {
                lineStyle = BorderAttrHelper.getStyle(this.shareLib, this.getLineAttRow(), this.getPaintLineLib());
            }

            int corner;
            if (inkMark) {
                corner = 1;
            } else {
                corner = BorderAttrHelper.getCorner(this.shareLib, this.getLineAttRow(), this.getPaintLineLib());
            }

            BasicStroke lineStroke = ArrowShapes.createStroke(lineStyle, strokeWidth,
                    corner == -1 ? shape.getJoinStyle() : corner,
                    inkMark ? 1 : BorderAttrHelper.getSide(this.shareLib, this.getLineAttRow(), this.getPaintLineLib()));

            // thumbnails skip the border unless it is painted with an opaque color
            if (!isThumbnail || paint instanceof Color && ((Color) paint).getAlpha() == 255) {
                // For an int, this is the same range as the test above (1 to 4), so widths, scales
                // and the static list have already been allocated for this call.
                if (lineWidth > 0 && lineWidth < 5 && ShapeFunctions.supportsArrowEdit(this)) {
                    this.widths = PathUtil.getCompoundWidths(lineWidth, strokeWidth, -1.0F, this.widths, list);

                    for (int index = 0; index < list.size(); ++index) {
                        // scales has 2 or 3 slots, sized above from lineWidth, so
                        // getCompoundWidths must not put more values in the list than that.
                        this.scales[index] = (Float) list.get(index);
                    }

                    list.clear();
                    Handle[] subShapes = shape.getSubPath();
                    if (subShapes != null && subShapes.length > 1) {
                        for (int index = 0; index < subShapes.length; ++index) {
                            if (subShapes[index].isVisible()) {
                                Shape subShape = ShapeHelper.transformShape(!this.isFCGetImage ? this.getFinalShape(subShapes[index].getShape()) : subShapes[index].getShape(), scaleX, scaleY, translate);
                                if (rotateFill) {
                                    subShape = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, subShape);
                                }

                                this.drawSpecialBorder(android, subShape, lineStroke, lineStyle, shape, scaleX, scaleY, translate, false);
                            }
                        }
                    } else {
                        // With an arrow, the line is shortened to its cut line so the stroke does
                        // not run under the head, which is filled further down.
                        if (shape.hasArrow()) {
                            Shape cutLine;
                            if (!this.isFCGetImage) {
                                cutLine = this.getFinalShape(shape.getCutLine(this));
                            } else {
                                cutLine = shape.getCutLine(this);
                            }

                            shapeLine = ShapeHelper.transformShape(cutLine, scaleX, scaleY, translate);
                        }
                        this.drawSpecialBorder(android, rotateFill ? ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, shapeLine) : shapeLine, lineStroke, lineStyle, this.getShapeByPointer(), scaleX, scaleY, translate, false);
                    }
                } else {
                    if (lineStroke != null) {
                        // Stroke styles are passed with 100 added.
                        ShapeRenderer.applyStrokeStyle(lineStyle + 100, lineStroke, android);
                    }

                    if (ShapeAttributeUtils.drawsOutline(this.getShapeType())) {
                        android.draw(shapeLine);
                    }

                    if (shape.hasArrow()) {
                        shapeLine = ShapeHelper.transformShape(!this.isFCGetImage ? this.getFinalShape(shape.getCutLine(this)) : shape.getCutLine(this), scaleX, scaleY, translate);
                    }

                    if (this.getObjectType() == 2) {
                        AffineTransform transform = android.getTransform();
                        if (translate != null) {
                            android.translate(translate.getX(), translate.getY());
                        }
                        android.scale(scaleX, scaleY);
                        ShapeRenderer.fillPathRotated(((WordArt) shape).getAndroidPath(), this.getTotalAngle(), this.getFinalCenterPoint(1.0D, 1.0D, null), android, paint);
                        android.setTransform(transform);
                        // Same as the normal exit: the one-time line color is cleared before
                        // returning.
                        this.lineColor = null;
                        android.setPaint(originalPaint);
                        return;
                    }

                    if (lineStroke != null) {
                        lineStyle += 100;
                        ShapeRenderer.applyStrokeStyle(lineStyle, lineStroke, android);
                    }

                    Shape drawnShape;
                    if (rotateFill) {
                        drawnShape = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, shapeLine);
                    } else {
                        drawnShape = shapeLine;
                    }

                    if (!isfLine) {
                        android.draw(drawnShape);
                    } else {
                        android.fill(drawnShape);
                    }
                }

                if (shape.hasArrow()) {
                    Shape arrowShape = ShapeHelper.transformShape(!this.isFCGetImage ? this.getFinalShape(shape.getArrowShape()) : shape.getArrowShape(), scaleX, scaleY, translate);
                    if (rotateFill) {
                        arrowShape = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, arrowShape);
                    }

                    android.fill(arrowShape);
                }
            }

            // lineColor only overrides the paint for one draw. Later draws use the border
            // attributes unless it is set again.
            this.lineColor = null;
            if (rotateFill) {
                android.rotate(-angle, centerPoint.getX(), centerPoint.getY());
            }
            android.setPaint(originalPaint);
            if (composite != null) {
                android.setComposite(composite);
            }
            // Puts back the angle flipped above, because the gradient object came from the line
            // info and may be reused by the next draw.
            if (angleValue != Integer.MAX_VALUE) {
                ((TextureGradientPaint) paint).setAngle(angleValue);
            }
        } catch (Exception ignored) {
            // a border that fails to draw is skipped
        } finally {
            // Restores the stroke on every exit, including early returns and exceptions.
            android.setStroke(stroke);
        }
    }

    /**
     * Draws a black dashed outline. Empty bounds, or bounds wider or taller than 100000, are
     * skipped.
     */
    public void drawNoBorderShape(Graphics2D graphics, Shape shape, double scale, boolean highlight) {
        if (shape != null) {
            Rectangle bounds = shape.getBounds();
            int width = bounds.width;
            if ((width != 0 || bounds.height != 0) && width <= 100000 && bounds.height <= 100000) {
                Paint paint = graphics.getPaint();
                graphics.setPaint(Color.BLACK);
                double lineWidth = BorderAttrHelper.getRadius(shareLib, getLineAttRow(), getPaintLineLib()) * 4.0F / 3.0F * scale;
                AffineTransform transform = graphics.getTransform();
                double scaleX = transform.getScaleX();
                double scaleY = transform.getScaleY();
                // The graphics scale is undone and applied to the shape instead, so the 2-on,
                // 2-off dash stays in device pixels at any zoom.
                if ((scaleX != 1.0 || scaleY != 1.0) && scaleX != 0.0 && scaleY != 0.0) {
                    // draw in device space so the dash keeps its size
                    graphics.scale(1.0 / scaleX, 1.0 / scaleY);
                    AffineTransform scaleTransform = ShapeHelper.newTransform();
                    scaleTransform.setToScale(scaleX, scaleY);
                    shape = scaleTransform.createTransformedShape(shape);
                    lineWidth *= scaleX * 1.2;
                }
                int widthOrder = lineWidth < 0.8 ? -1 : lineWidth == 0.8 ? 0 : 1;
                if (currentStroke == null) {
                    float[] dash = {2.0F, 2.0F};
                    // Built once and cached, with a butt cap and a round join.
                    currentStroke = new BasicStroke(1.0F, 0, 1, 10.0F, dash, 0.0F);
                }
                graphics.setStroke(currentStroke);
                graphics.draw(shape);
                // Restoring the saved transform also undoes the inverse scale applied above.
                graphics.setTransform(transform);
                graphics.setPaint(paint);
            }
        }
    }

    protected void drawSpecialBorder(Graphics2D g,
                                     Shape gp,
                                     BasicStroke stroke,
                                     int num,
                                     BaseShape shape,
                                     double sx,
                                     double sy,
                                     Point2D fy,
                                     boolean isPrinter) {
        Object oldHint = null;
        boolean isChange = false;

        if (((ShapeHelper.isBaseObjectType(shapeType) && ((Line) getShapeByPointer()).getIndexList().length == 2)) || ShapeAttributeUtils.isCellType(shapeType)) {
            BaseShape baseShape = getShapeByPointer();
            if (baseShape.getStartX() == baseShape.getEndX() ||
                    baseShape.getStartY() == baseShape.getEndY()) {
                // The hint is switched only for horizontal or vertical lines, and restored at the
                // end only when isChange is set.
                oldHint = g.getRenderingHint(RenderingHints.b);
                g.setRenderingHint(RenderingHints.b, RenderingHints.d_4);
                isChange = true;
            }

            // 保存旧的形变
            AffineTransform oldAf = g.getTransform();
            Rectangle rect = gp.getBounds();
            int w = rect.width;
            int h = rect.height;
            double wh = Math.sqrt(w * w + h * h);

            beginResize();
            // This is the slope from the bounds re-read around the resize pair. A vertical line
            // gives an infinite ratio, and atan then returns pi/2.
            double xx = (getY() - getY2()) / (getX() - getX2());
            endResize(null);
            double jiao = Math.atan(xx);
            // A negative slope is moved into the upper half-turn, so jiao always lies in [0, pi)
            // before the view rotation is added.
            if (xx < 0) {
                jiao = Math.PI + jiao;
            }
            double anglei = (jiao * 180.0 / Math.PI + getViewRotateAngle()) % (360);
            int join = BorderAttrHelper.getJoinStyle(shareLib, getLineAttRow(), getPaintLineLib());
            // -1 means the line attributes give no join style, so the shape's own style is used.
            if (join == -1) {
                join = getShapeByPointer().getJoinStyle();
            }
            for (int i = 0; i < widths.length; i++) {
                BasicStroke s = ArrowShapes.createStroke(num, widths[i], join, BorderAttrHelper.getCorner(shareLib, getLineAttRow(), getLineAttLib()));

                app.render.ShapeRenderer.applyStrokeStyle(num + 100, s, g);

                // The offset of length |scales[i]| is split along the diagonal. For w = 30, h = 40
                // (wh = 50) and a scale of 10, this gives y1 = 8 and x1 = 6.
                double y1 = Math.abs(scales[i] * h / wh);
                double x1 = Math.abs(scales[i] * w / wh);

                double y2 = 0;
                double x2 = 0;
                double dd = 0;

                // Only the first stroke (against the second) and the third (against the second)
                // get a neighbour. Every other stroke, and a single stroke, gets NaN, which skips
                // the pixel nudge below and stays NaN when negated.
                if (i == 0 && widths.length > 1) {
                    y2 = Math.abs(scales[i + 1] * h / wh);
                    x2 = Math.abs(scales[i + 1] * w / wh);
                    dd = widths[i + 1];
                } else if (i == 2) {
                    y2 = Math.abs(scales[i - 1] * h / wh);
                    x2 = Math.abs(scales[i - 1] * w / wh);
                    dd = widths[i - 1];
                } else {
                    y2 = x2 = Double.NaN;
                }

                // In the second and fourth quadrants the vertical component flips so the offset
                // stays on the same side of the line. Java's % keeps the sign, so a negative angle
                // sum matches neither range.
                if ((anglei >= 90 && anglei < 180) || (anglei >= 270 && anglei < 360)) {
                    y1 = -y1;
                    y2 = -y2;
                }

                // A negative scale puts the stroke on the other side of the line.
                if (scales[i] < 0) {
                    y1 = -y1;
                    x1 = -x1;
                    y2 = -y2;
                    x2 = -x2;
                }

                if (!Double.isNaN(y2)) {
                    double value1 = oldAf.getTranslateX() + y1;
                    double value2 = oldAf.getTranslateX() + y2;
                    // When this stroke and its neighbour would land within their combined widths
                    // of each other after rounding to whole pixels, this stroke is pushed one more
                    // pixel outward so they stay apart. For example, y1 = 2.4 and y2 = 0.6 round
                    // to 2 and 1; a gap of 1 is at most widths 1 + 1, so y1 becomes 3.4.
                    if (Math.abs(y1) >= 1 && Math.abs(Math.round(value1) - Math.round(value2)) <= Math.round(widths[i] + dd)) {
                        if (y1 >= 0) {
                            y1 += 1;
                        } else {
                            y1 -= 1;
                        }
                    }
                }

                if (!Double.isNaN(x2)) {
                    double value1 = oldAf.getTranslateY() - x1;
                    double value2 = oldAf.getTranslateY() - x2;
                    if (Math.abs(x1) >= 1 && Math.abs(Math.round(value1) - Math.round(value2)) <= Math.round(widths[i] + dd)) {
                        if (x1 >= 0) {
                            x1 += 1;
                        } else {
                            x1 -= 1;
                        }
                    }
                }
                // The offset (y1, -x1) is perpendicular to the bounds diagonal (w, h), since w*y1
                // - h*x1 = 0. The transform is reset at the end of each pass so offsets never add
                // up.
                g.translate(y1, -x1);
                if (!isPrinter) {
                    g.draw(gp);
                } else {
                    printBorder(g, s, gp, g.getPaint());
                }

                g.setTransform(oldAf);
            }
        } else if (shapeType == 3 || shapeType == 120) {
            for (int i = 0; i < widths.length; i++) {
                BasicStroke s = ArrowShapes.createStroke(num, widths[i]);

                app.render.ShapeRenderer.applyStrokeStyle(num + 100, s, g);

                // The scale is in device units, so it is divided by sx. The outline grows by
                // offset on each side. For example, a scale of 4 with sx = 2 gives an offset of 2,
                // and width and height each grow by 4.
                float offset = (float) (scales[i] / sx);
                Shape sp = HandleUtil.getInstance().createHandles(shape, shape.getPath(), getX() - offset, getY() - offset,
                        width + offset * 2, height + offset * 2, null)[0].toShape();

                gp = ShapeHelper.transformShape(getFinalShape(sp), sx, sy, fy);
                if (!isPrinter) {
                    g.draw(gp);
                } else {
                    printBorder(g, s, gp, g.getPaint());
                }
            }
        } else if (shapeType == 125) {
            int offsetNum = widths.length;

            // list is a static buffer shared by all instances. It must be cleared after each
            // flatten or the next call reads stale segment types.
            shape.primalArray = PathUtil.flattenPath(gp, shape.primalArray, list);
            list.clear();
            shape.scaleArray = PathUtil.computeSmoothCurve(shape.primalArray, shape.scaleArray, BaseShape.temp, scales[0], gp);
            // 最外侧线条的偏移点
            float[] outerArray = PathUtil.computeSmoothCurve(shape.primalArray, null, BaseShape.temp, scales[offsetNum - 1], gp);


            for (int i = 0; i < offsetNum; i++) {
                BasicStroke s = ArrowShapes.createStroke(num, widths[i]);

                app.render.ShapeRenderer.applyStrokeStyle(num + 100, s, g);

                if (tempGP == null) {
                    tempGP = new GeneralPath();
                } else {
                    tempGP.reset();
                }
                // The first stroke joins the first two points of the innermost offset with the
                // last two of the outermost, and the last stroke does the reverse. Middle strokes
                // use the unshifted points. At least four points (eight floats) are needed.
                if (i == 0) {
                    tempGP.moveTo(shape.scaleArray[0], shape.scaleArray[1]);
                    tempGP.lineTo(shape.scaleArray[2], shape.scaleArray[3]);
                    tempGP.lineTo(outerArray[4], outerArray[5]);
                    tempGP.lineTo(outerArray[6], outerArray[7]);
                } else if (i == (offsetNum - 1)) {
                    tempGP.moveTo(outerArray[0], outerArray[1]);
                    tempGP.lineTo(outerArray[2], outerArray[3]);
                    tempGP.lineTo(shape.scaleArray[4], shape.scaleArray[5]);
                    tempGP.lineTo(shape.scaleArray[6], shape.scaleArray[7]);
                } else {
                    tempGP.moveTo(shape.primalArray[0], shape.primalArray[1]);
                    tempGP.lineTo(shape.primalArray[2], shape.primalArray[3]);
                    tempGP.lineTo(shape.primalArray[4], shape.primalArray[5]);
                    tempGP.lineTo(shape.primalArray[6], shape.primalArray[7]);
                }
                tempGP.closePath();
                if (!isPrinter) {
                    g.draw(tempGP);
                } else {
                    printBorder(g, s, tempGP, g.getPaint());
                }
            }
        } else {
            boolean flag = getViewRotateAngle() % 90 == 0;
            if ((flag) && (shapeType == 1 || shapeType == 109 || shapeType == 202)) {
                oldHint = g.getRenderingHint(RenderingHints.b);
                g.setRenderingHint(RenderingHints.b, RenderingHints.d_4);
                isChange = true;
            }

            shape.primalArray = PathUtil.flattenPath(gp, shape.primalArray, list);
            int len = list.size();
            // The type array is reused when the segment count is unchanged.
            if (shape.primalTypes == null || shape.primalTypes.length != len) {
                shape.primalTypes = new int[len];
            }
            for (int j = 0; j < len; j++) {
                shape.primalTypes[j] = (Integer) list.get(j);
            }
            list.clear();

            // The static paths are reused across calls and instances instead of being allocated
            // per draw, so their contents are only valid until the next draw.
            if (SolidObject.gp == null) {
                SolidObject.gp = new GeneralPath();
            } else {
                SolidObject.gp.reset();
            }
            GeneralPath main = SolidObject.gp;
            PathUtil.buildPath(main, shape.primalArray, shape.primalTypes);
            SolidObject.gp = main;

            for (int i = 0; i < widths.length; i++) {
                shape.scaleArray = PathUtil.computeSmoothCurve(shape.primalArray, shape.scaleArray, BaseShape.temp, scales[i], SolidObject.gp);
                // For an arc, the first and last offset points are replaced by tangent points at
                // the same offset.
                if (shapeType == 19) {
                    Arc arc = (Arc) shape;
                    float[] array = shape.primalArray;
                    int areaLen = array.length;
                    PathUtil.getArcTangentPoint(arc, array[0], array[1], scales[i], BaseShape.temp);
                    shape.scaleArray[0] = BaseShape.temp[0];
                    shape.scaleArray[1] = BaseShape.temp[1];

                    PathUtil.getArcTangentPoint(arc, array[areaLen - 2], array[areaLen - 1], scales[i], BaseShape.temp);
                    shape.scaleArray[areaLen - 2] = BaseShape.temp[0];
                    shape.scaleArray[areaLen - 1] = BaseShape.temp[1];
                }

                BasicStroke s = ArrowShapes.createStroke(num, widths[i]);

                app.render.ShapeRenderer.applyStrokeStyle(num + 100, s, g);

                if (tempGP == null) {
                    tempGP = new GeneralPath();
                } else {
                    tempGP.reset();
                }
                int p = 0;
                // Each segment type consumes its own number of coordinates: move and line take 2,
                // quad takes 4, cubic takes 6, and any other type consumes none.
                for (int j = 0; j < len; j++) {
                    if (shape.primalTypes[j] == 0) {
                        tempGP.moveTo(shape.scaleArray[p], shape.scaleArray[p + 1]);
                        p += 2;
                    } else if (shape.primalTypes[j] == 1) {
                        tempGP.lineTo(shape.scaleArray[p], shape.scaleArray[p + 1]);
                        p += 2;
                    } else if (shape.primalTypes[j] == 2) {
                        tempGP.quadTo(shape.scaleArray[p], shape.scaleArray[p + 1], shape.scaleArray[p + 2], shape.scaleArray[p + 3]);
                        p += 4;
                    } else if (shape.primalTypes[j] == 3) {
                        tempGP.curveTo(shape.scaleArray[p], shape.scaleArray[p + 1], shape.scaleArray[p + 2], shape.scaleArray[p + 3], shape.scaleArray[p + 4], shape.scaleArray[p + 5]);
                        p += 6;
                    }
                }
                Shape trans = null;
                // Closed shapes are drawn as built. Arcs stay open and go through transformShape
                // before drawing. The continue skips printBorder when drawing to screen.
                if (shapeType != 19) {
                    tempGP.closePath();
                    if (!isPrinter) {
                        g.draw(tempGP);
                        continue;
                    } else {
                        trans = tempGP;
                    }
                } else {
                    trans = ShapeHelper.transformShape(getFinalShape(tempGP), sx, sy, fy);
                    if (!isPrinter) {
                        g.draw(trans);
                        continue;
                    }
                }
                printBorder(g, s, trans, g.getPaint());
            }
        }
        if (isChange) {
            g.setRenderingHint(RenderingHints.b, oldHint);
        }
    }

    @Override
    public void enableCachDrawing(boolean enable) {
        enableCacheDrawing = enable;
    }


    public void endResize() {
        endResize(null);
    }

    @Override
    public void endResize(EditorController controller) {
        // 调整大小方法
        if (isResize) {
            isResize = false;
            BaseShape shape = getShapeByPointer();

            shape.setCacheCenter(false);
            posX = shape.getStartX();
            y = shape.getStartY();
            float x2 = shape.getEndX();
            float y2 = shape.getEndY();
            width = x2 - posX;
            height = y2 - y;

            // The flip state takes the signed size before it is normalised, so a drag from end to
            // start is recorded as a flip.
            setFlipState(width, height);

            // This normalises to a positive size. A start of 50 and an end of 20 give width -30,
            // which becomes posX 20 and width 30.
            if (width < 0) {
                posX += width;
                width = -width;
            }
            if (height < 0) {
                y += height;
                height = -height;
            }

            // A null locationPoint means no offset.
            float offsetX = locationPoint != null ? (float) locationPoint.getX() : 0;
            float offsetY = locationPoint != null ? (float) locationPoint.getY() : 0;


            posX -= offsetX;
            y -= offsetY;

            // Type 20 with a parent is stored relative to the parent's centre, and the shape is
            // moved by the same amount so the two agree.
            if (getObjectType() == 20) {
                ShapeObject sdo = (ShapeObject) getParentObject();
                if (sdo != null) {
                    Point2D center = sdo.getFinalCenterPoint(1, 1, null);
                    posX -= center.getX();
                    y -= center.getY();
                    getShapeByPointer().moveByValue(-(float) center.getX(), -(float) center.getY(), -(float) center.getX(), -(float) center.getY(), 0);
                }
            }
            if (!(TextAttrUtil.isFixedTextSize(shareLib, getTextAttRow(), getTextAttLib()))) {
                setTextSize(null);
            }
            // The text is rescaled against the size saved before the resize.
            if ((changeContent || isUndo()) && !isOpen && !isFCReadFlag() && (getNodeType() != 0) && !ShapeAttributeUtils.isShapeTypeOf(getShapeType())) {
                if (oldW != width || oldH != height) {
                    OrganizationLayout.adjustTextSize(this, (float) (oldW / Units.unit), (float) (oldH / Units.unit), width / Units.unit, height / Units.unit);
                }
            }
            if (!isOpen) {
                float ow = width;
                float oh = height;
                // resetContentSize may change width and height again, so text is rescaled once
                // more against the size just before it.
                resetContentSize(controller);
                if ((changeContent || isUndo()) && !isOpen && !isFCReadFlag() && (getNodeType() != 0) && !ShapeAttributeUtils.isShapeTypeOf(getShapeType())) {
                    if (ow != width || oh != height) {
                        OrganizationLayout.adjustTextSize(this, ow / Units.unit, oh / Units.unit, width / Units.unit, height / Units.unit);
                    }
                }
            }
            // Cell anchors are refreshed only for row and column sized objects, and not while
            // reading a file.
            if (setRC && !isFCReadFlag()) {

                ShapeHandleUtil.updateCellAnchorsFromBook(this);
            }
            isObjectResize = false;

        }
    }

    @Override
    public void fillContainer(Graphics target, double sx, double sy, Point2D originPoint, boolean contextChanged, int outlineMode, boolean isPrinter) {
        Graphics2D canvas = (Graphics2D) target;
        float printCoefficient;
        boolean usePrinterCoefficient;

        // 打印时按 72 dpi 与屏幕分辨率换算
        if (isPrinter && Theme.arrowSign != 1 && !OFDGraphicsUtil.isOfdFont(canvas)) {
            printCoefficient = 72.0f / TextControl.dpi[0];
            usePrinterCoefficient = true;
        } else {
            printCoefficient = 1.0f;
            usePrinterCoefficient = false;
        }
        // The 3D path returns before the formattable and thumbnail checks below.
        if (PathUtil.hasThreeDEffect(this)) {
            if (drawer == null) {
                drawer = new ObjectDrawer();
            }
            // A temporary fill colour takes priority over a temporary line colour. Both are
            // cleared after drawing, so they last for one paint only.
            if (tempFillColor != null) {
                drawer.setFillColor(tempFillColor);
            } else if (lineColor != null) {
                drawer.setLineColor(lineColor);
            }

            if (usePrinterCoefficient) {
                double inversePrintCoefficient = 1 / printCoefficient;
                canvas.scale(inversePrintCoefficient, inversePrintCoefficient);
                sx *= printCoefficient;
                sy *= printCoefficient;
                if (originPoint != null) {
                    // The origin is copied so the caller's point is not changed.
                    Point2D point = new Point2D.Double();
                    point.setLocation(originPoint);
                    point.setLocation(point.getX() * printCoefficient, point.getY() * printCoefficient);
                    originPoint = point;
                }
                // An outline object always draws with outline mode 0.
                ShapeDrawer.drawScaled(target, this, drawer, sx, sy, originPoint, contextChanged, isOutline ? 0 : outlineMode, isPrinter);
                canvas.scale(printCoefficient, printCoefficient);
            } else {
                ShapeDrawer.drawScaled(target, this, drawer, sx, sy, originPoint, contextChanged, isOutline ? 0 : outlineMode, isPrinter);
            }
            tempFillColor = null;
            lineColor = null;

            return;
        }

        if (!ShapeFunctions.isFormattable(this)) {
            return;
        }

        if (PGRenderUtils.isGeneratingThumbnail()) {
            int type = FillPaintKit.getFillType(shareLib, getFillAttRow(), getPaintFillLib());
            // Thumbnails skip fill types 1 and 3 entirely.
            if (type == 1 || type == 3) {
                return;
            }
        }

        if (usePrinterCoefficient) {
            double inversePrintCoefficient = 1 / printCoefficient;
            canvas.scale(inversePrintCoefficient, inversePrintCoefficient);
            sx *= printCoefficient;
            sy *= printCoefficient;
            if (originPoint != null) {
                Point2D point = new Point2D.Double();
                point.setLocation(originPoint);
                point.setLocation(point.getX() * printCoefficient, point.getY() * printCoefficient);
                originPoint = point;
            }
            fillVariegateShape(canvas, sx, sy, originPoint, contextChanged, outlineMode, isPrinter);
            canvas.scale(printCoefficient, printCoefficient);
        } else {
            fillVariegateShape(canvas, sx, sy, originPoint, contextChanged, outlineMode, isPrinter);
        }
    }

    protected void fillVariegateShape(Graphics2D canvas, double sx, double sy, Point2D originPt, boolean contextChanged, int outlineMode, boolean isPrint) {
        fillVariegateShape(canvas, sx, sy, originPt, contextChanged, outlineMode, isPrint, null, null);
    }

	@Override
	public void fillVariegateShape(Graphics2D g, double scaleX, double scaleY, Point2D point,
			boolean showHighlight, int fillMode, boolean paintPicture, Shape outlineShape, Color fillColor) {
		if (isLinkChartType()) {
			try {
				// 链接的图表尚未就绪时不填充
				app.chart.ChartObject linkData = PasteLinkUtils.getLinkedChartApplication(this);
				Object[] rowObject;
				boolean isChart;
				if (linkData != null && linkData.getSheet() != null && linkData.getSheet().getParent() != null
						&& (rowObject = linkData.getSheet().getRowObject(linkData.getIndex())) != null
						&& rowObject[0] instanceof Chart) {
					isChart = true;
				} else {
					isChart = false;
				}
				if (isChart && ChartAttrUtil.readIntAttrFlagRow(linkData.getIVChart().getISheet(),
						linkData.getIVChart().getChartIndex(), 196608, 19, -210, true) != 1) {
					return;
				}
			} catch (Exception ex) {
				return;
			}
		}
		if (!FillPaintKit.isFillOn(shareLib, getFillAttRow(), getPaintFillLib()) && tempFillColor == null) {
			return;
		}
		if (FillPaintKit.isBackgroundFill(shareLib, getFillAttRow(), getPaintFillLib())) {
			fillVariegateShapeFollowBackground(g, scaleX, scaleY, point, showHighlight, fillMode, paintPicture,
					outlineShape, fillColor);
			return;
		}
		int fillType = FillPaintKit.getFillType(shareLib, getFillAttRow(), getPaintFillLib());
		int transparency = FillPaintKit.getTransparency(shareLib, getFillAttRow(), getPaintFillLib());
		Composite oldComposite;
		if (transparency != 0 && (fillType != 0 || fillType == 0 && fillMode == 2)) {
			float alpha = 1.0F;
			// With combineAlpha the current composite's alpha is multiplied in, so nested
			// transparency compounds: transparency 40 over an existing alpha of 0.5 gives 0.6 *
			// 0.5 = 0.3. This cast requires the current composite to be an AlphaComposite.
			if (PGRenderUtils.animationPainting) {
				oldComposite = g.getComposite();
				alpha = ((AlphaComposite) oldComposite).getAlpha();
			} else {
				oldComposite = null;
			}
			g.setComposite(AlphaComposite.getInstance(3, (100.0F - transparency) * alpha / 100.0F));
		} else {
			oldComposite = null;
		}
		// Every translate, scale and rotate below is undone by restoring this saved transform
		// before returning.
		AffineTransform transformState = g.getTransform();
		if (point != null) {
			g.translate(point.getX(), point.getY());
		}
		g.scale(scaleX, scaleY);

		Shape renderedOutline = (outlineShape != null) ? outlineShape : getFinalShape(getRectBounds(false));
		Point2D centerPoint = getFinalCenterPoint(1.0d, 1.0d, null);

		BaseShape handle = getShapeByPointer();
		Shape fillShape = handle.getFillShape();
		if ((getDataByPointer() instanceof Picture)
				&& (!FillPaintKit.isFillOn(shareLib, getFillAttRow(), getLineOtherLib()))) {
			Rectangle2D bounds = fillShape.getBounds2D();
			tempPictureRect = bounds;
			// Shrinks the picture fill area by one unit on each side, so bounds (0, 0, 100, 50)
			// become (1, 1, 98, 48). tempPictureRect and bounds are the same object here.
			bounds.setFrame(bounds.getX() + 1.0, tempPictureRect.getY() + 1.0,
					tempPictureRect.getWidth() - 2.0, tempPictureRect.getHeight() - 2.0);
			fillShape = tempPictureRect;
		}

		if (!isFCGetImage) {
			fillShape = (outlineShape != null) ? outlineShape : getFinalShape(fillShape);
		}

		float angle = (!isFCGetImage) ? (float) (getTotalAngle() * 3.141592653589793D / 180.0D) : 0.0F;

		Paint fillPaint = this.tempFillColor;
		boolean isConst;
		if (FillPaintKit.getStopGradientType(shareLib, getFillAttRow(), getFillAttLib()) == 3) {
			isConst = handle.isSpecialGradient();
		} else {
			isConst = false;
		}

		boolean changeCenterPoint;
		boolean behindHidden;
		// For this rotation mode the outline and fill shape are turned back by -angle and the
		// graphics turned by +angle. The paint is then built on the unrotated shape and turns with
		// it.
		if (FillPaintKit.getGradientStyle(shareLib, getFillAttRow(), getPaintFillLib()) == 5) {
			isConst = handle.isSpecialGradient();
			if (angle != 0.0F) {
				renderedOutline = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle,
						renderedOutline);
				fillShape = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, fillShape);
				g.rotate(angle, centerPoint.getX(), centerPoint.getY());
				changeCenterPoint = true;
			} else {
				changeCenterPoint = false;
			}
			behindHidden = false;
		} else {
			behindHidden = FillPaintKit.isRotateWithShape(shareLib, getFillAttRow(), getPaintFillLib());
			// Outside that mode, the counter-rotation applies only when not editing, fillType is
			// neither 2 nor -1, and the fill is enabled.
			if (angle != 0.0F && !isEditing() && fillType != 2 && (fillType != -1 && behindHidden)) {
				renderedOutline = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle,
						renderedOutline);
				fillShape = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, fillShape);
				g.rotate(angle, centerPoint.getX(), centerPoint.getY());
				changeCenterPoint = true;
			} else {
				changeCenterPoint = false;
			}
		}

		boolean isSpecialShape;
		// A pending tempFillColor takes precedence over all fill attributes. It is cleared before
		// every return that follows, so it lasts for one call only.
		if (fillPaint == null) {
			int shapeType = this.shapeType;
			isSpecialShape = shapeType == 3 || shapeType == 96 || shapeType == 120 || shapeType == 123
					|| shapeType == 124;
			if (paintPicture) {
				if (fillColor != null) {
					fillPaint = fillColor;
				} else {
					fillPaint = FillPaintKit.createPaintForType(shareLib, getFillAttRow(), getPaintFillLib(),
							isConst ? fillShape : renderedOutline, isConst,
							getParent() == null ? null : getParent().getColorScheme(), fillMode, false, 1, false,
							false, isSpecialShape, transparency);
				}
			} else if (fillColor != null) {
				fillPaint = fillColor;
			} else {
				fillPaint = getFillInfo().getPaintCached(shareLib, getFillAttRow(), getPaintFillLib(),
						isConst ? fillShape : renderedOutline, isConst,
						getParent() == null ? null : getParent().getColorScheme(), fillMode, false, 1,
						isSpecialShape);
			}
		} else {
			isSpecialShape = false;
		}

		Handle[] fillShapes;
		if (!showHighlight) {
			fillShapes = handle.getFillShapes();
		} else {
			fillShapes = handle.getHighlightShapes();
		}

		boolean paintShapeEnabled = false;

		if (showHighlight && fillShapes != null) {
			paintShapeEnabled = true;
		}

		// If highlight is requested but the shape has no highlight shapes, the normal fill shapes
		// are used with an inverted paint instead.
		if ((showHighlight) && (!(paintShapeEnabled))) {
			fillShapes = handle.getFillShapes();
			fillPaint = PGRenderUtils.invertPaint(fillPaint);
		}

		int iCount = (fillShapes != null) ? fillShapes.length : 0;
		Shape[] faceOutlines = null;
		if (iCount != 0) {
			faceOutlines = new Shape[iCount];
		}

		for (int i = 0; i < iCount; ++i) {
			faceOutlines[i] = getFinalShape(fillShapes[i].getShape());
		}

		g.setPaint(fillPaint);

		// The handle must be a WordArt for object type 2. This branch returns early without
		// reaching fillOtherFace.
		if (getObjectType() == 2) {
			Path wordPath = ((WordArt) handle).getAndroidPath();
			if (fillType == 2) {
				Point2D realCenterPoint = getFinalCenterPoint(scaleX, scaleY, point);
				Path path = ShapeRenderer.transformPath(wordPath, scaleX, scaleY, point, getTotalAngle(),
						realCenterPoint);
				// The scale is undone before the translate because they were applied in the
				// opposite order. The path is already in device coordinates from transformPath.
				g.scale(1 / scaleX, 1 / scaleY);
				if (point != null) {
					g.translate(-point.getX(), -point.getY());
				}
				ShapeRenderer.fillPathRotated(path, 0.0f, realCenterPoint, g, fillPaint);
				if (point != null) {
					g.translate(point.getX(), point.getY());
				}
				g.scale(scaleX, scaleY);
			} else {
				// fillPathRotated receives the total angle itself, so the graphics rotation is
				// removed around the call and put back afterwards.
				if (fillType != -1 && changeCenterPoint) {
					g.rotate(-angle, centerPoint.getX(), centerPoint.getY());
				}
				ShapeRenderer.fillPathRotated(wordPath, getTotalAngle(), centerPoint, g, fillPaint);
				if (fillType != -1 && changeCenterPoint) {
					g.rotate(angle, centerPoint.getX(), centerPoint.getY());
				}
			}
			tempFillColor = null;
			if (changeCenterPoint) {
				g.rotate(-angle, centerPoint.getX(), centerPoint.getY());
			}
			g.setTransform(transformState);
			if (transparency != 0 && !PGRenderUtils.animationPainting
					&& (fillType != 0 || fillMode == 2 || fillMode == SheetUtils.defaultIndex)) {
				g.setComposite(AlphaComposite.getInstance(3));
			}
			return;
		}

		// Fills in user space unless fillType is 2, or a non-type-1 picture is painted while
		// zoomed out. Those cases fill a device-space shape with scale and translate undone.
		if (fillType != 2 && (fillType == 1 || !paintPicture || !(scaleX < 1.0) && !(scaleY < 1.0))) {
			// When zoomed out, the picture image is resized to its displayed size, truncated to
			// int. For example, 201 x 100 at scale 0.5 gives 100 x 50.
			if (fillType == 1 && paintPicture && (scaleX < 1.0 || scaleY < 1.0)) {
				// 缩小显示时按实际大小绘制图片填充
				Shape scaledShape = ShapeHelper.transformShape(fillShape, scaleX, scaleY, point);
				g.scale(1 / scaleX, 1 / scaleY);
				if (point != null) {
					g.translate(-point.getX(), -point.getY());
				}
				// Fill mode 2 keeps the paint built above rather than a rescaled texture.
				if (fillMode != 2) {
					BufferedImage image = FillPaintKit.getPictureImage(shareLib, getFillAttRow(), getPaintFillLib());
					if (image != null) {
						BufferedImage zoomImage = ImageRenderer.getZoomImage(image, (int) (image.getWidth() * scaleX),
								(int) (image.getHeight() * scaleY));
						fillPaint = FillPaintKit.createPicturePaintFromImage(shareLib, getFillAttRow(), getPaintFillLib(),
								zoomImage, scaledShape, fillMode, transparency);
					}
				}
				fillPaint(g, fillType, fillPaint, scaledShape, paintPicture,
						paintPicture && fillType == 3
								&& FillPaintKit.getTextureLayout(shareLib, getFillAttRow(), getFillAttLib()) == 2,
						handle, behindHidden, isSpecialShape);
				if (point != null) {
					g.translate(point.getX(), point.getY());
				}
				g.scale(scaleX, scaleY);
			} else {
				fillPaint(g, fillType, fillPaint, fillShape, paintPicture,
						paintPicture && fillType == 3
								&& FillPaintKit.getTextureLayout(shareLib, getFillAttRow(), getFillAttLib()) == 2,
						handle, behindHidden, isSpecialShape);
			}
		} else {
			Shape scaledShape = ShapeHelper.transformShape(fillShape, scaleX, scaleY, point);
			g.scale(1 / scaleX, 1 / scaleY);
			if (point != null) {
				g.translate(-point.getX(), -point.getY());
			}
			fillPaint(g, fillType, fillPaint, scaledShape, paintPicture,
					paintPicture && fillType == 3
							&& FillPaintKit.getTextureLayout(shareLib, getFillAttRow(), getFillAttLib()) == 2,
					handle, behindHidden, isSpecialShape);
			if (point != null) {
				g.translate(point.getX(), point.getY());
			}
			g.scale(scaleX, scaleY);
		}

		if (changeCenterPoint) {
			g.rotate(-angle, centerPoint.getX(), centerPoint.getY());
		}

		// Same transparency condition as when the composite was set. Without combineAlpha the
		// composite is reset here, before the other faces are filled. With combineAlpha the saved
		// composite is restored at the end instead.
		if (transparency != 0 && (fillType != 0 || fillType == 0 && fillMode == 2) && !PGRenderUtils.animationPainting) {
			g.setComposite(AlphaComposite.f);
		}

		fillOtherFace(g, iCount, getFillAttRow(), getFillAttLib(), fillMode, fillShapes, showHighlight,
				paintShapeEnabled, faceOutlines, paintPicture);

		tempFillColor = null;
		g.setTransform(transformState);
		if (oldComposite != null) {
			g.setComposite(oldComposite);
		}
	}

	
	@Override
	public float[] getAbsorbPoints() {
		// Returns null rather than an empty array when there are no absorb points.
		if (absorbPoints != null) {
			int size = absorbPoints.size();
			if (size != 0) {
				float[] points = new float[size];
				for (int i = 0; i < size; i++) {
					points[i] = absorbPoints.get(i);
				}
				return points;
			}
		}
		return null;
	}

	/**
	 * 获得吸收点数据[吸收点数组，从Doors中获取，但是吸收点位置没有转换]
	 */
	public int[] getAbsorbPointsFromDoors() {
		// The pointer is stored in others and resolves to an int array of x, y pairs in the
		// sheet's object table.
		int pointer = AttrUtil.getInt(others, 32673);
		if (AttrUtil.isSet(pointer)) {
			return (int[]) cellObjectSheet.getCellObject(77, pointer);
		}
		return null;
	}

	@Override
	public int[] getAbsorbPointsXY() {
		return getAbsorbPointsXY(false, 1.0, 1.0, null, false);
	}

	@Override
	public int[] getAbsorbPointsXY(boolean calRect, double scaleX, double scaleY, Point2D point, boolean isProcessing) {
		// 首次从Doors读取吸收点后必须重新计算坐标
		boolean recalculate = true;
		// Doors data is read only once per instance, and the values are appended to absorbPoints.
		// After that, coordinates are rebuilt only when calRect is set, the cache is empty, or
		// pointIsChanged is set.
		if (!hasRead) {
			int[] absorbAreas = getAbsorbPointsFromDoors();
			if (absorbAreas != null) {
				int size = absorbAreas.length;
				if (size > 0) {
					if (absorbPoints == null) {
						absorbPoints = new ArrayList<>();
					}
					for (int i = 0; i < size; i++) {
						// Stored values are hundredths of the shape size. For example, 50 becomes
						// 0.5, which places the point at half the width or height.
						absorbPoints.add(absorbAreas[i] / 100.0F);
					}
				}
			}
			hasRead = true;
		} else {
			recalculate = calRect;
		}

		int size = absorbPoints != null ? absorbPoints.size() : 0;
		if (size != 0) {
			// The array holds x, y pairs, and the loops read i + 1, so size must be even.
			if (absorbPointsXY == null || pointIsChanged || recalculate) {
				absorbPointsXY = new int[size];

				float angle = (float) (getTotalAngle() * Math.PI / 180.0d);
				if (angle == 0) { // 没有旋转角度

					Rectangle2D rect = getRectBounds(false); // 缩略图坐标
					if (isProcessing) {
						rect = ShapeHelper.transformShape(getFinalShape(rect),
								scaleX, scaleY, point).getBounds2D();
					}
					BaseShape sh = getShapeByPointer();
					// A flip moves the origin to the far edge with a negative extent. For x = 10,
					// w = 40, the rect becomes x = 50, w = -40, so fraction 0.25 maps to 40.
					if (sh.isHorizonFlip()) {// 发生了水平翻转
						rect.setRect(rect.getMaxX(), rect.getY(),
								-rect.getWidth(), rect.getHeight());
					}
					if (sh.isVerticalFlip()) {// 发生了竖直翻转
						rect.setRect(rect.getX(), rect.getMaxY(),
								rect.getWidth(), -rect.getHeight());
					}
					for (int i = 0; i < size; i += 2) {
						// Adding 0.5 before the int cast rounds non-negative coordinates to the
						// nearest integer: 12.6 becomes 13.
						absorbPointsXY[i] = (int) (rect.getX() + rect.getWidth()
								* absorbPoints.get(i) + 0.5f);
						absorbPointsXY[i + 1] = (int) (rect.getY() + rect.getHeight()
								* absorbPoints.get(i + 1) + 0.5f);
					}
				} else { // 有旋转角度
					Shape shirrShape;
					if (isProcessing) {
						shirrShape = ShapeHelper.transformShape(getFinalShirrShape(),
								scaleX, scaleY, point);
					} else {
						shirrShape = getFinalShape(getRectBounds(false));
					}
					Rectangle2D b2 = shirrShape.getBounds2D();
					BaseShape sh = getShapeByPointer();
					Point2D shirrPoint;
					if (isProcessing) {
						shirrPoint = new Point2D.Double(b2.getCenterX(), b2.getCenterY());
					} else {
						shirrPoint = sh.getCenterPoint(); // 图形中心点缩略图坐标
					}
					// The shape is turned back by -angle to get its unrotated bounds. Points are
					// placed in those bounds and then rotated by +angle around the same center.
					b2 = ShapeHelper.rotateShape(shirrPoint.getX(), shirrPoint.getY(),
							-angle, shirrShape).getBounds2D();
					if (sh.isHorizonFlip()) {// 发生了水平翻转
						b2.setRect(b2.getMaxX(), b2.getY(), -b2.getWidth(),
								b2.getHeight());
					}
					if (sh.isVerticalFlip()) {// 发生了竖直翻转
						b2.setRect(b2.getX(), b2.getMaxY(), b2.getWidth(),
								-b2.getHeight());
					}
					Point2D getPoint = ShapeHandleUtil.getTempPoint();
					AffineTransform outTransform = ShapeHelper.obtainTransform();
					outTransform.setToRotation(angle, shirrPoint.getX(),
							shirrPoint.getY());
					for (int i = 0; i < size; i += 2) {
						getPoint.setLocation(b2.getX() + b2.getWidth()
								* absorbPoints.get(i), b2.getY()
								+ b2.getHeight() * absorbPoints.get(i + 1));
						outTransform.transform(getPoint, getPoint);
						absorbPointsXY[i] = (int) (getPoint.getX() + 0.5f);
						absorbPointsXY[i + 1] = (int) (getPoint.getY() + 0.5f);
					}
				}
			}
			// Cleared only when points exist. With no points the cache is dropped and null is
			// returned.
			pointIsChanged = false;
			return absorbPointsXY;
		}
		absorbPointsXY = null;
		return null;
	}

	@Override
	public ActionInfo getActionClickByPointer() {
		int cl = getActionClickPointer();
		return (ActionInfo) cellObjectSheet.getCellObject(29, cl);
	}

	@Override
	public int getActionClickPointer() {
		return AttrUtil.getInt(others, 32727);
	}

	@Override
	public ActionInfo getActionMoveByPointer() {
		int cm = getActionMovePointer();
		return (ActionInfo) cellObjectSheet.getCellObject(29, cm);
	}

	@Override
	public int getActionMovePointer() {
		return AttrUtil.getInt(others, 32726);
	}

	@Override
	public Point2D.Float[] getAllPoint(boolean isOriginPoint) {
		// The cached surPoint is returned only for origin points, and only when neither the path
		// nor the points need recalculating.
		if (!getIsRecalPath() && isOriginPoint && surPoint != null) {
			if (!getRecalPoint()) {
				return surPoint; 
			}
		}
		
		// Stored surround points take precedence over anything computed from the shape.
		float[] points = (float[]) getSurroundPointsXByPointer();
		if (points != null) {
			return changePointToReal(points);
		}
		
		ArrayList<Point2D.Float[]> containSurPointList = new ArrayList<Point2D.Float[]>();
		boolean needCalculateOwnPoint = true;

		SharedAttrLib shareAttLib = getShareAttLib();
		int fillRow = getFillAttRow();
		int fillLib = getFillAttLib();
		int lineLib = getLineOtherLib();
		int shapeType = getObjectType();
		// Type-21 objects without gradient fills, and groups, take their outline from their
		// children. Own points are computed only if no child exists.
		if (((shapeType == 21)
				&& (!(FillPaintKit.isFillOn(shareAttLib, fillRow, lineLib)))
				&& (!( FillPaintKit.isFillOn(shareAttLib, fillRow, fillLib)))) || (isGroup())) {

			ShapeObject[] object = getDirectChild();
			if (object != null) {
				for (ShapeObject o : object) {
					containSurPointList.add(o.getAllPoint(false));
					needCalculateOwnPoint = false;
				}
			}
		}

		if (needCalculateOwnPoint) {
			int shadowRow = getShadowAttRow();
			int shadowLib = getShadowAttLib();
			int lineRow = getLineAttRow();
			int lineAttLib = getLineAttLib();
			float radius = BorderAttrHelper.getRadius(shareAttLib, lineRow, lineAttLib); // 获得线条宽度
			// Line width widens the outline only when isGradientFill on the line lib is true;
			// otherwise the radius is 0.
			if (!FillPaintKit.isFillOn(shareAttLib, fillRow, lineLib)) {
				radius = 0.0F;
			}

			int offset = CharAttrHelper.getSize(shareAttLib, shadowRow, shadowLib); // 获得阴影的偏移量
			if (PathUtil.isShadowVisibleAt(this, offset)) {
				Point2D.Float[][] shadowPoints = ShapeFunctions.getShadowPoints(
						ShapeFunctions.getSurroundPoints(getFinalShape(getShapeByPointer().getShapeFor3D(this)),
								radius, false),
						offset + 1,
						CharAttrHelper.getShadowType(shareAttLib, shadowRow, shadowLib),
						CharAttrHelper.getPitch(shareAttLib, shadowRow, shadowLib),
						getRectBounds(false));
				int count = shadowPoints == null ? 0 : shadowPoints.length;
				for (int i = 0; i < count; i++) {
					if (shadowPoints[i] != null) {
						containSurPointList.add(shadowPoints[i]);
					}
				}
			} else {

				if (AttributeChecker.isThreeDOn(shareAttLib, getThreeDAttRow(), getThreeDAttLib())) {
					Point2D.Float[][] pointAndRadius = ShapeFunctions.get3DPoints(getDrawer());
					for (Point2D.Float[] anArrPoint : pointAndRadius) {
						containSurPointList.add(anArrPoint);
					}
				} else {
					Point2D.Float[] ownPoints;
					// A plain shape with no visible shadow and no 3D returns its own points
					// directly, skipping the merge below.
					if (isOriginPoint) {
						ownPoints = ShapeFunctions.getSurroundPoints(
								getFinalShape(getShapeByPointer().getShapeFor3D(this)), radius, true);
						changePointToStandard(ownPoints);
					} else {
						ownPoints = ShapeFunctions.getSurroundPoints(
								getFinalShape(getShapeByPointer().getShapeFor3D(this)), radius, false);
					}
					return ownPoints;
				}
			}
		}
		int size = containSurPointList.size();
		Point2D.Float[][] pointGroups = new Point2D.Float[size][];

		for (int i = 0; i < size; i++) {
			pointGroups[i] = containSurPointList.get(i);
		}
		Point2D.Float[] allPoints;
		if (isOriginPoint) {
			// All collected point groups, whether from children, shadow or 3D, are merged into one
			// outline here.
			allPoints = ShapeFunctions.mergePoints(pointGroups, 10, true);
			changePointToStandard(allPoints);
		} else {
			allPoints = ShapeFunctions.mergePoints(pointGroups, 10, false);
		}

		return allPoints; 
	}

  @Override
  public String getAlternativeText() {
    int pointer = AttrUtil.getInt(this.others, 32674);
    return (String)this.cellObjectSheet.getCellObject(24, pointer);
  }

  @Override
  public String getAlternativeTextTitle() {
    int pointer = AttrUtil.getInt(this.others, 32645);
    return (String)this.cellObjectSheet.getCellObject(24, pointer);
  }

  public int getAnimationParentObjectColumn() {
    return this.parentColumn;
  }

  @Override
  public ShapeObject getAnimationPath(int column) {
    return (ShapeObject)this.cellObjectSheet.getCellObject(49, column);
  }

  /**
   * Only app type 2 has a path; every other type gets null.
   */
  @Override
  public int[] getAnimationPathByPointer() {
    if (this.appType != 2) {
      return null;
    } else {
      int pathPointer = this.getAnimationPathPointer();
      return (int[])this.cellObjectSheet.getCellObject(40, pathPointer);
    }
  }

  @Override
  public int getAnimationPathPointer() {
    return AttrUtil.getInt(this.others, 32729);
  }

  @Override
  public int getApplicationType() {
    return this.convertToSysAppType();
  }

  /**
   * Any missing workbook or sheet gives an empty shape rather than null.
   */
  @Override
  public Shape getArrowShape(double scaleX, double scaleY, Point2D origin) {
    DoorsWorkbook workbook = DoorsRegistry.findBook(this.getShapeByPointer().getBookName());
    if (workbook == null) {
      return new GeneralPath(new Polygon());
    } else {
      Worksheet sheet = workbook.getDocumentInfo().getSheet(this.getShapeByPointer().getSheetID());
      if (sheet == null) {
        return new GeneralPath(new Polygon());
      } else {
        Vector<BasicRange> mergeVector = sheet.getMergeVector();
        int mergeCount = mergeVector != null ? mergeVector.size() : 0;
        int commentRow = this.getCommentRow();
        int commentColumn = this.getCommentColumn();
        BasicRange range = null;

        // range is reset after every miss, so after the loop it is non-null only when a merge
        // contains the comment cell. The first such merge wins, and its last column replaces the
        // comment column.
        for(int index = 0; index < mergeCount; ++index) {
          range = mergeVector.get(index);
          if (range != null && range.contains(commentRow, commentColumn)) {
            break;
          }

          range = null;
        }

        if (range != null) {
          commentColumn = range.getEndColumn();
        }

        // The tip position is cached and only recomputed when isCommentPointChange is set. The row
        // is decremented before summing heights, but the column is not.
        if (this.isCommentPointChange) {
          this.commentPointX = SheetUtils.sumColumnWidths(sheet, 0, commentColumn);
          commentRow--;
          this.commentPointY = SheetUtils.sumRowHeights(sheet, 0, commentRow);
          this.isCommentPointChange = false;
        }

        // In right-to-left sheets the tip is mirrored across the total column width only while the
        // nearest point is found. It is mirrored back afterwards, so the cached commentPointX
        // always stays in left-to-right coordinates. arrowTip keeps the mirrored value.
        if (sheet.getRightToLeftForTable()) {
          this.commentPointX = sheet.getTotalColumnWidth() - this.commentPointX;
        }

        Point2D arrowTip = new Point2D.Double(this.commentPointX, this.commentPointY);
        Point2D nearestPoint = this.getMinimumPoint(this.commentPointX, this.commentPointY, this.getX(), this.getY(), this.getX2(), this.getY2());
        if (sheet.getRightToLeftForTable()) {
          this.commentPointX = sheet.getTotalColumnWidth() - this.commentPointX;
        }

        // An x of -1 from getMinimumPoint means no nearest point, and an empty shape is returned.
        if (nearestPoint.getX() == -1.0) {
          return new GeneralPath(new Polygon());
        } else {
          // Both points are mapped from sheet units into view units by scale and origin. The head
          // is 8 units long scaled by X and 3 units half-wide scaled by Y.
          arrowTip.setLocation(origin.getX() + arrowTip.getX() * scaleX, origin.getY() + arrowTip.getY() * scaleY);
          nearestPoint.setLocation(origin.getX() + nearestPoint.getX() * scaleX, origin.getY() + nearestPoint.getY() * scaleY);
          Line2D.Float line = new Line2D.Float(arrowTip, nearestPoint);
          double headLength = 8.0 * scaleX;
          double headHalfWidth = 3.0 * scaleY;
          double startX = arrowTip.getX();
          double startY = arrowTip.getY();
          double endX = nearestPoint.getX();
          double endY = nearestPoint.getY();
          double firstY;
          double firstX;
          double secondY;
          double secondX;
          // The two base corners lie sqrt(L² + w²) from the tip and sqrt((d − L)² + w²) from the
          // far end, where L is headLength, w is headHalfWidth and d is the shaft length. That
          // puts them L along the shaft and w to each side. Subtracting the two circle equations
          // gives the line x = intercept + slope·y. Substituting it back gives a quadratic in y.
          // For a tip at (0,0), an end at (10,0), L=8 and w=3, this yields offset=80, intercept=8,
          // slope=0 and discriminant=36, so the corners are (8,3) and (8,−3).
          if (startX != endX) {
            // solve for the two base corners of the arrow head
            double halfWidthSq = headHalfWidth * headHalfWidth;
            double startTerm = headLength * headLength + halfWidthSq - startX * startX - startY * startY;
            double deltaX = startX - endX;
            double deltaY = startY - endY;
            double distanceSq = deltaX * deltaX + deltaY * deltaY;
            double offset = (startTerm - ((Math.sqrt(distanceSq) - headLength) * (Math.sqrt(distanceSq) - headLength) + halfWidthSq - endX * endX - endY * endY)) / 2.0;
            double spanX = endX - startX;
            double intercept = offset / spanX;
            double slope = deltaY / spanX;
            double quadA = slope * slope + 1.0;
            double twoStartX = startX * 2.0;
            double quadB = intercept * 2.0 * slope - twoStartX * slope - startY * 2.0;
            double discriminant = quadB * quadB - 4.0 * quadA * (intercept * intercept - twoStartX * intercept - startTerm);
            firstY = (Math.sqrt(discriminant) - quadB) / 2.0 / quadA;
            firstX = intercept + slope * firstY;
            secondY = (-Math.sqrt(discriminant) - quadB) / 2.0 / quadA;
            secondX = intercept + slope * secondY;
          } else {
            if (startY < endY) {
              firstY = startY + headLength;
            } else {
              firstY = startY - headLength;
            }
            firstX = startX + headHalfWidth;
            secondX = startX - headHalfWidth;
            secondY = firstY;
          }

          GeneralPath arrow = new GeneralPath();
          arrow.moveTo((float)firstX, (float)firstY);
          arrow.lineTo((float)secondX, (float)secondY);
          arrow.lineTo((float)arrowTip.getX(), (float)arrowTip.getY());
          arrow.closePath();
          arrow.append(line, false);
          return arrow;
        }
      }
    }
  }

  @Override
  public int[] getAssist() {
    int pointer = AttrUtil.getInt(this.others, 32680);
    return AttrUtil.isSet(pointer) ? (int[])this.cellObjectSheet.getCellObject(77, pointer) : null;
  }

  /**
   * The cache is refreshed first so the count matches getAssistObjects.
   */
  @Override
  public int getAssistCount() {
    if (this.isAssistChanged) {
      this.getAssistObjects();
    }

    return this.assistObjects != null ? this.assistObjects.length : 0;
  }

  /**
   * The array is rebuilt from stored pointers only after isAssistChanged is set. When no pointer
   * is stored, the previously built array is left as is, and the flag is still cleared.
   */
  @Override
  public ShapeObject[] getAssistObjects() {
    if (this.isAssistChanged) {
      int[] assist = this.getAssist();
      if (assist != null) {
        int length = assist.length;
        this.assistObjects = new ShapeObject[length];

        for(int index = 0; index < length; ++index) {
          this.assistObjects[index] = (ShapeObject)this.cellObjectSheet.getCellObject(49, assist[index]);
        }
      }

      this.isAssistChanged = false;
    }

    return this.assistObjects;
  }

  @Override
  public int getAttrType() {
    return this.isMasterHolder() ? 201326602 : 268435471;
  }

  /**
   * Invalid values and values above 2 give -1.
   */
  @Override
  public int getBodyIndex() {
    int bodyIndex = AttrUtil.getInt(this.others, 16022);
    return !AttrUtil.isSet(bodyIndex) || bodyIndex > 2 ? -1 : bodyIndex;
  }

  public ShapeObject getBossObject() {
    int pointer = AttrUtil.getInt(this.others, 16439);
    return AttrUtil.isSet(pointer) ? (ShapeObject)this.cellObjectSheet.getCellObject(49, pointer) : null;
  }

  public float getBottomOuterInset() {
    float inset = AttrUtil.getFloat(this.others, 16416);
    return !AttrUtil.isFloatSet(inset) ? 0.0F : inset;
  }

  /**
   * The cached image is reused when its truncated width and height match. Every pixel is then
   * zeroed, so any caller still holding the previous image sees it cleared. Otherwise a new image
   * replaces it.
   */
  public BufferedImage getBufferedImage(com.android.java.awt.geom.Rectangle2D bounds) {
    if (this.image != null && (int)bounds.getWidth() == this.image.getWidth() && (int)bounds.getHeight() == this.image.getHeight()) {
      WritableRaster raster = this.image.getRaster();
      int rasterWidth = raster.getWidth();
      int rasterHeight = raster.getHeight();
      int[] clearPixel = new int[]{0, 0, 0, 0};

      for(int px = 0; px < rasterWidth; ++px) {
        for(int py = 0; py < rasterHeight; ++py) {
          raster.setPixel(px, py, clearPixel);
        }
      }
    } else {
      this.image = null;
      this.image = new BufferedImage((int)bounds.getWidth(), (int)bounds.getHeight(), 2);
    }

    return this.image;
  }

  /**
   * Field order here defines the stored layout: base bytes, id, name, state, width, height, posX,
   * y, objectType, shapeType, appType, shape, data, default-text flag. Each fixed field reserves
   * its bytes and then writes into the last ones. adjustBeforeSave and adjustAfterSave must stay
   * paired around the whole write.
   */
  @Override
  public byte[] getBytes(DoorsSheet sheet, int flags) {
    this.adjustBeforeSave(sheet, -1, -1);
    GrowableBytes out = new GrowableBytes();
    byte[] baseBytes = super.getBytes(sheet, flags);
    if (baseBytes != null) {
      out.appendBytes(baseBytes);
    }

    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.objectID);
    String name = this.name;
    // A null name writes nothing at all.
    if (name != null) {
      out.appendBytes(PrimitiveBytes.toUtf16Bytes(name));
    }

    out.reserve(1);
    out.buffer[out.size - 1] = this.state;
    out.reserve(4);
    // Floats are stored as their raw IEEE bit patterns.
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, Float.floatToIntBits(this.width));
    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, Float.floatToIntBits(this.height));
    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, Float.floatToIntBits(this.posX));
    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, Float.floatToIntBits(this.y));
    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.objectType);
    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.shapeType);
    out.reserve(1);
    out.buffer[out.size - 1] = this.appType;
    DoorsAttribute shape = this.getShapeByPointer();
    if (shape != null) {
      out.appendBytes(shape.getBytes(sheet, flags));
    }

    ShapeEditor data = this.getDataByPointer();
    if (data != null && data instanceof DoorsAttribute) {
      out.appendBytes(((DoorsAttribute)data).getBytes(sheet, flags));
    } else if (data != null && data instanceof PluginObject && ((flags & 2) != 2 || !this.isSeal())) {
      out.appendBytes(((PluginObject)data).getData());
    }

    out.reserve(4);
    PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.isDefaultText ? 1 : 0);
    this.adjustAfterSave(sheet, -1, -1);
    return out.toByteArray();
  }

  /**
   * Type 1001 is never selectable. Otherwise only a stored shared value of 1 blocks selection, and
   * a missing value allows it.
   */
  public boolean getCanSelect() {
    int type = this.getObjectType();
    if (type == 1001) {
      return false;
    } else {
      int value = this.shareLib.getAttrValue(this.getSolidAttRow(), this.getSharedAttrIndex(), -508);
      if (!AttrUtil.isSet(value)) {
        return true;
      } else {
        return value != 1;
      }
    }
  }

  @Override
  public DoorsSheet getCellObjectSheet() {
    return this.cellObjectSheet;
  }

  /**
   * Anything outside 0 to 2 falls back to 0.
   */
  @Override
  public int getCellPosition() {
    int position = AttrUtil.getInt(this.others, 16011);
    return !AttrUtil.isSet(position) || position < 0 || position > 2 ? 0 : position;
  }

  @Override
  public int getColumnNumber() {
    return this.columnNumber;
  }

  public int getCommentAuthorAbbPointer() {
    return AttrUtil.getInt(this.others, 32710);
  }

  @Override
  public int getCommentColumn() {
    int column = AttrUtil.getInt(this.others, 16030);
    return !AttrUtil.isSet(column) ? -1 : column;
  }

  public String getCommentContent() {
    return this.mCommentContent;
  }

  /**
   * showBoundsChanged is set first so the bounds are recomputed rather than served from the last
   * result.
   */
  @Override
  public com.android.java.awt.geom.Rectangle2D.Float getCommentPrintUseShowBounds(int mode) {
    this.showBoundsChanged = true;
    return this.getObjectShowBounds(mode);
  }

  @Override
  public int getCommentRow() {
    int row = AttrUtil.getInt(this.others, 16029);
    return !AttrUtil.isSet(row) ? -1 : row;
  }

  @Override
  public int getCommentVisible() {
    return AttrUtil.getInt(this.others, 16031);
  }

  /**
   * Without a connector vector this object itself is returned as the enumeration.
   */
  @Override
  public Enumeration getConnector() {
    Vector connectors = this.getConnectorsByPointer();
    return connectors != null && connectors instanceof Vector ? connectors.elements() : this;
  }

  public com.android.java.awt.geom.Rectangle2D getConnectorBounds() {
    return this.getFinalShape().getBounds();
  }

  /**
   * The returned array is rotated in place, first by this object's view angle and then by each
   * enclosing group outward. Nothing is rotated when the total angle is zero.
   */
  @Override
  public Point2D[] getConnectorPoints() {
    Point2D[] points = this.getShapeByPointer().getConnectorPoints();
    if (this.getTotalAngle() != 0.0F && points != null) {
      for(int index = 0; index < points.length; ++index) {
        points[index] = PathUtil.applyViewRotation(points[index], this, false);

        for(SolidObject group = (Group)this.getGroup(); group != null; group = (Group)group.getGroup()) {
          points[index] = PathUtil.applyViewRotation(points[index], group, false);
        }
      }
    }

    return points;
  }

  @Override
  public Vector getConnectorsByPointer() {
    return this.connectVector;
  }

  /**
   * Without a valid stored value the content lock defaults to 0.
   */
  @Override
  public int getContentLock() {
    int value = this.shareLib.getAttrValue(this.getSolidAttRow(), this.getSharedAttrIndex(), -422);
    return AttrUtil.isSet(value) ? value : 0;
  }

  @Override
  public byte getCoordinateState() {
    return this.coordinateState;
  }

  public ShapeObject[] getCurrentObjects() {
    return null;
  }

  public int getCurrentPlaylayer() {
    return this.currentLayer;
  }

  public String getCustomName() {
    int pointer = AttrUtil.getInt(this.others, 32643);
    return (String)this.cellObjectSheet.getCellObject(24, pointer);
  }

  /**
   * A dataColumn of -1 means no data even when linkData is set. Otherwise linkData takes
   * precedence over the sheet lookup.
   */
  @Override
  public ShapeEditor getDataByPointer() {
    int column = this.dataColumn;
    if (column == -1) {
      return null;
    } else {
      return this.linkData != null ? this.linkData : (ShapeEditor)this.cellObjectSheet.getCellObject(48, column);
    }
  }

  @Override
  public int getDataPointer() {
    return this.dataColumn;
  }

  public List<Integer> getDefaultTextIndex() {
    return this.defaultTextIndex;
  }

  @Override
  public com.android.java.awt.geom.Rectangle2D getDefaultTextSize() {
    com.android.java.awt.geom.Rectangle2D.Float textSize = this.getShapeByPointer().getTextSize();
    this.changeTextSize(textSize, false, this.getAngleRange());
    if (TextAttrUtil.hasTextDirection(this.shareLib, this.getTextAttRow(), this.getTextAttLib())) {
      int direction = TextAttrUtil.getTextDirection(this.getShareAttLib(), this.getTextAttRow(), this.getTextAttLib());
      if (direction == 1 || direction == 3) {
        // Directions 1 and 3 swap width and height about the same center. For a 100×40 box
        // centered at (50,20), this gives the frame (30, −30, 40, 100).
        textSize.setFrame(textSize.getCenterX() - textSize.getHeight() / 2.0, textSize.getCenterY() - textSize.getWidth() / 2.0, textSize.getHeight(), textSize.getWidth());
      }
    }

    this.changeRect(textSize);
    return textSize;
  }

  /**
   * Without a valid stored value the delete mode defaults to 1.
   */
  @Override
  public int getDeleteMode() {
    int value = this.shareLib.getAttrValue(this.getSolidAttRow(), this.getSharedAttrIndex(), -420);
    return AttrUtil.isSet(value) ? value : 1;
  }

  @Override
  public int getDepth() {
    return this.depth;
  }

  @Override
  public ShapeObject[] getDirectChild() {
    return null;
  }

  @Override
  public int getDirection() {
    return this.direction;
  }

  public int getDoorsObjectSize() {
    return -1;
  }

  @Override
  public int getDoorsObjectType() {
    return 1769472;
  }

  /**
   * A missing shared value means the selection is drawn; only 1 turns it off.
   */
  @Override
  public boolean getDrawSelectFlag() {
    int value = this.shareLib.getAttrValue(this.getSolidAttRow(), this.getSharedAttrIndex(), -509);
    if (!AttrUtil.isSet(value)) {
      return true;
    } else {
      return value != 1;
    }
  }

  /**
   * The context is created lazily and rebuilt from the final 3D shape only when it reports
   * needsUpdate.
   */
  public emo.graphics.function.ObjectDrawer getDrawer() {
    if (this.drawer == null) {
      this.drawer = new emo.graphics.function.ObjectDrawer();
    }

    if (this.drawer.needsUpdate()) {
      Shape finalShape = this.getFinalShape(this.getShapeByPointer().getShapeFor3D(this));
      this.drawer.updateShape(finalShape, this);
    }

    return this.drawer;
  }

  @Override
  public byte getDropcapAutofitType() {
    int value = AttrUtil.getInt(this.others, 16364);
    return !AttrUtil.isSet(value) ? 0 : (byte)value;
  }

  public byte getDropcapLineNum() {
    int value = AttrUtil.getInt(this.others, 16352);
    return !AttrUtil.isSet(value) ? 0 : (byte)value;
  }

  public byte getDropcapType() {
    int value = AttrUtil.getInt(this.others, 16351);
    return !AttrUtil.isSet(value) ? 0 : (byte)value;
  }

  @Override
  public int[] getEmployee() {
    int pointer = AttrUtil.getInt(this.others, 32681);
    return AttrUtil.isSet(pointer) ? (int[])this.cellObjectSheet.getCellObject(77, pointer) : null;
  }

  @Override
  public int getEmployeeCount() {
    if (this.isEmployeeChanged) {
      this.getEmployeeObjects();
    }

    return this.employeeObjects != null ? this.employeeObjects.length : 0;
  }

  /**
   * Same caching rule as the assist objects: rebuilt only when isEmployeeChanged is set, and
   * otherwise kept.
   */
  @Override
  public ShapeObject[] getEmployeeObjects() {
    if (this.isEmployeeChanged) {
      int[] employee = this.getEmployee();
      if (employee != null) {
        int length = employee.length;
        this.employeeObjects = new ShapeObject[length];

        for(int index = 0; index < length; ++index) {
          this.employeeObjects[index] = (ShapeObject)this.cellObjectSheet.getCellObject(49, employee[index]);
        }
      }

      this.isEmployeeChanged = false;
    }

    return this.employeeObjects;
  }

  @Override
  public int getEmployeeTarget() {
    int target = AttrUtil.getInt(this.others, 16445);
    return !AttrUtil.isSet(target) ? -1 : target;
  }

  public byte[] getEncryptedDocInfo() {
    int pointer = AttrUtil.getInt(this.others, 32707);
    return (byte[])this.cellObjectSheet.getCellObject(94, pointer);
  }

  public byte[] getEncryptedSealInfo() {
    int pointer = AttrUtil.getInt(this.others, 32706);
    return (byte[])this.cellObjectSheet.getCellObject(94, pointer);
  }

  @Override
  public float getEndCellHorScale() {
    float scale = AttrUtil.getFloat(this.others, 16009);
    return !AttrUtil.isFloatSet(scale) ? 0.0F : scale;
  }

  @Override
  public float getEndCellVerScale() {
    float scale = AttrUtil.getFloat(this.others, 16010);
    return !AttrUtil.isFloatSet(scale) ? 0.0F : scale;
  }

  /**
   * The end column is read from attributes once per isChangeRC3 change. Invalid values report -1.
   */
  @Override
  public int getEndColumn() {
    if (this.isChangeRC3) {
      this.isChangeRC3 = false;
      this.tempEndColumn = AttrUtil.getInt(this.others, 16008);
    }

    return !AttrUtil.isSet(this.tempEndColumn) ? -1 : this.tempEndColumn;
  }

  /**
   * The end row is cached under isChangeRC4 like the end column. Invalid values report -1.
   */
  @Override
  public int getEndRow() {
    if (this.isChangeRC4) {
      this.tempEndRow = AttrUtil.getInt(this.others, 16007);
      this.isChangeRC4 = false;
    }

    return !AttrUtil.isSet(this.tempEndRow) ? -1 : this.tempEndRow;
  }

  @Override
  public Color getEsealColor() {
    if (this.getObjectType() != 16) {
      return null;
    } else {
      DoorsRegistry.findBook(this.getShapeByPointer().getBookName());
      return ColorUtil.createColor(128, 128, 128, 128);
    }
  }

  public byte[] getExtendedSealInfos() {
    int pointer = AttrUtil.getInt(this.others, 32704);
    return (byte[])this.cellObjectSheet.getCellObject(94, pointer);
  }

  public byte getFTHeadStyle() {
    int value = AttrUtil.getInt(this.others, 16365);
    return !AttrUtil.isSet(value) ? 0 : (byte)value;
  }

  @Override
  public boolean getFcNeedBool() {
    return this.fcNeedBool;
  }

  @Override
  public int getFillAttLib() {
    return this.sharedAttr_fill;
  }

  @Override
  public int getFillAttRow() {
    return this.isMasterHolder ? 201326602 : 268435479;
  }

  @Override
  public PaintCache getFillInfo() {
    if (this.fillInfo == null) {
      this.fillInfo = new PaintCache();
    }

    return this.fillInfo;
  }

  @Override
  public Point2D getFinalCenterPoint(double scaleX, double scaleY, Point2D origin) {
    Point2D centerPoint = this.getShapeByPointer().getCenterPoint();

    // Only enclosing groups rotate the center, not this object's own angle. The scale and origin
    // transform is skipped when it is the identity.
    for(SolidObject group = (Group)this.getGroup(); group != null; group = (Group)group.getGroup()) {
      centerPoint = PathUtil.applyViewRotation(centerPoint, group, false);
    }

    if (scaleX != 1.0 || scaleY != 1.0 || origin != null && (origin.getX() != 0.0 || origin.getY() != 0.0)) {
      centerPoint = ShapeHandleUtil.transformPoint(centerPoint, scaleX, scaleY, origin, false);
    }

    // For type 20 the parent's center is computed with a null origin and added as an offset.
    if (this.getObjectType() == 20) {
      Point2D parentCenter = ((ShapeObject)this.getParentObject()).getFinalCenterPoint(scaleX, scaleY, null);
      centerPoint.setLocation(centerPoint.getX() + parentCenter.getX(), centerPoint.getY() + parentCenter.getY());
    }

    return centerPoint;
  }

  /**
   * Only curved connectors (a ConnectCallout) have connect points; all others give null. Only this
   * object's own view angle is applied, not its groups'.
   */
  @Override
  public Point2D[] getFinalConnectPoint() {
    Point2D[] connectPoints = null;
    if (ShapeAttributeUtils.isCurveConnector(this.shapeType)) {
      connectPoints = ((ConnectCallout)this.getShapeByPointer()).getConnectPoint();
      if (connectPoints != null && this.getViewRotateAngle() != 0.0F) {
        for(int index = 0; index < connectPoints.length; ++index) {
          connectPoints[index] = PathUtil.applyViewRotation(connectPoints[index], this, false);
        }
      }
    }

    return connectPoints;
  }

	/**
	 * 将矩形的中心移到给定的点上
	 */
	public com.android.java.awt.geom.Rectangle2D.Float getFinalRectBounds(com.android.java.awt.geom.Rectangle2D.Float rect, Point2D center) {
		// Moves the rectangle in place and returns the same instance; only the size is kept.
		// Example: a 10x4 rect at (0,0) with center (20,20) becomes x=15, y=18.
		rect.setFrame(rect.getX() + center.getX() - rect.getCenterX(), rect.getY() + center.getY() - rect.getCenterY(),
				rect.getWidth(), rect.getHeight());
		return rect;
	}

	@Override
	public Shape getFinalShape() {
		// Type 20 objects have no shape of their own; their outline comes from the parent object
		// they are attached to.
		if (this.getObjectType() == 20) {
			ShapeObject so = (ShapeObject) getParentObject();
			return LineArrowHelper.getTransformedShape(so, this);
		}
		BaseShape bs = getShapeByPointer();
		// The cached container shape is rebuilt only when this object or its shape is marked
		// changed. Both flags are cleared here, so the next call reuses the cache.
		if (isChanged() || containerShape == null) {
			containerShape = bs.getShape();
			// Tells bounds consumers that the outline was rebuilt.
			showBoundsChanged = true;
			bs.setChanged(false);
			changed = false;
		}
		Shape r = containerShape;
		// A gradient fill is drawn with the shape's fill outline instead of the cached container
		// outline.
		if (FillPaintKit.isFillOn(shareLib, getFillAttRow(), sharedAttr_fill)) {// 渐变
			r = bs.getFillShape();
		}
		SolidObject p = (SolidObject) getGroup();
		ShapeEditor editor = getDataByPointer();
		// While editing, a text box (content type 7) takes this path only if text attributes are
		// set; every other content type always takes it.
		if (editor != null && editor.isEditing()
				&& (editor.getContentType() == 7
						&& TextAttrUtil.isTextAttrSet(
								shareLib, getTextAttRow(), getTextAttLib()) || editor.getContentType() != 7)) {
			// During editing the shape stays in local coordinates unless an enclosing group adds
			// rotation beyond what the view already shows.
			if (p != null && getTotalAngle() != getViewRotateAngle()) {
				// 如果外层组有旋转，就要计算成相对于组的形状
				r = convertShape(this, r);
				while (p != null) {
					// 一直求父形状相对世界的形状
					r = convertShape(p, r);
					p = (SolidObject) p.getGroup();
				}
				double angle = getTotalAngle();
				if (angle != 0) {
					// After mapping through every ancestor group, the total rotation is undone
					// around the final center, so the edited content stays upright.
					Point2D kk = getFinalCenterPoint(1, 1, null);
					AffineTransform tx = ShapeHelper.getAffineTransform();
					tx.setToRotation(-angle * Math.PI / 180, kk.getX(), kk.getY());
					r = tx.createTransformedShape(r);
				}
			}
			return r;
		}

		// Not editing: map the shape into this object's space, then through each enclosing group
		// up to the outermost one.
		r = convertShape(this, r);
		while (p != null) {
			// 一直求父形状相对世界的形状
			r = convertShape(p, r);
			p = (SolidObject) p.getGroup();
		}

		return r;
	}

	@Override
	public Shape getFinalShape(Shape r) {
		// A null input is returned unchanged, so callers must handle null.
		if (r == null) {
			return r;
		}
		SolidObject p = (SolidObject) getGroup();
		ShapeEditor editor = getDataByPointer();
		// Same editing rule as getFinalShape(), applied to a caller-supplied shape instead of the
		// cached container.
		if (editor != null && editor.isEditing()
				&& (editor.getContentType() == 7
						&& TextAttrUtil.isTextAttrSet(
								shareLib, getTextAttRow(), getTextAttLib()) || editor.getContentType() != 7)) {
			if (p != null && getTotalAngle() != getViewRotateAngle()) {
				// 如果外层组有旋转，就要计算成相对于组的形状
				r = convertShape(this, r);
				while (p != null) {
					// 一直求父形状相对世界的形状
					r = convertShape(p, r);
					p = (SolidObject) p.getGroup();
				}
				double angle = getTotalAngle();
				if (angle != 0) {
					Point2D kk = getFinalCenterPoint(1, 1, null);
					AffineTransform tx = ShapeHelper.getAffineTransform();
					tx.setToRotation(-angle * Math.PI / 180, kk.getX(), kk.getY());
					r = tx.createTransformedShape(r);
				}
			}
			return r;
		}

		Shape result = convertShape(this, r);
		while (p != null) {
			// 一直求父形状相对世界的形状
			result = convertShape(p, result);
			p = (SolidObject) p.getGroup();
		}
		return result;
	}

	@Override
	public GeneralPath getFinalShirrShape() {
		// While resizing, type 20 objects use their own shirr shape instead of the parent-derived
		// one.
		if (!isResize && getObjectType() == 20) {
			ShapeObject so = (ShapeObject) getParentObject();
			return LineArrowHelper.getTransformedShape(so, this);
		}
		BaseShape bs = getShapeByPointer();
		Shape r = bs.getShirrShape();
		Object p = getGroup();
		r = convertShape(this, r);
		while (p != null) {
			// 一直求父形状相对世界的形状
			r = convertShape((SolidObject) p, r);
			p = ((SolidObject) p).getGroup();
		}
		return new GeneralPath(r);
	}

	@Override
	public int getFlip() {
		BaseShape bs = getShapeByPointer();
		boolean hFor = bs.isHorizonFlip();
		boolean vFor = bs.isVerticalFlip();
		// Encodes the flip as 2 for both axes, 0 for horizontal only, 1 for vertical only, -1 for
		// none.
		return hFor && vFor ? 2 : hFor ? 0 : vFor ? 1 : -1;
	}

	public Color getForcedSealColor() {
		return esealColor;
	}

	@Override
	public int getFormatType() {
		int formatType = AttrUtil.getInt(others, 16436);
		if (AttrUtil.isSet(formatType)) {
			return formatType;
		}
		return 0;
	}

	@Override
	public Object getGroup() {
		// Type 20 objects never report a group, even if the parent object is a Group.
		if (objectType == 20) {
			return null;
		}
		Object p = getParentObject();
		if (p != null && p instanceof Group) {
			return (Group) p;
		}
		return null;
	}

	@Override
	public double getHWScale() {
		return scale;
	}

	@Override
	public int getHalfDrag() {
		int half = shareLib.getAttrValue(getSolidAttRow(), getSharedAttrIndex(), -418);
		if (AttrUtil.isSet(half)) {
			return half;
		}
		return 1;
	}

	/**
	 * 高度
	 *
	 * @return float 类型
	 */
	@Override
	public float getHeight() {
		// Data is refreshed first, so the cached height may be recalculated by this call.
		refreshData();
		return height;
	}

	@Override
	public float getHeight(boolean isRaw) {
		refreshData();
		if (!isRaw) {
			return height;
		}
		// The raw height comes straight from the shape, not from the cached field.
		BaseShape bs = getShapeByPointer();
		return bs.getHeight();
	}

	@Override
	public float getHeightBeforeFit() {
		return AttrUtil.getFloat(others, 16017);
	}

	@Override
	public int getHide() {
		int hide = shareLib.getAttrValue(getSolidAttRow(), getSharedAttrIndex(), -294);
		if (AttrUtil.isSet(hide)) {
			return hide;
		}
		return 0;
	}

	@Override
	public byte getHorAlignTo() {
		int align = AttrUtil.getInt(others, 16298);
		if (!AttrUtil.isSet(align)) {
			// This getter has a side effect: a missing value is filled with the sheet default and
			// written back to the attributes.
			byte defaultAlign = SheetOptions.getAlignmentCode();
			setHorAlignTo(defaultAlign);
			return defaultAlign;
		}
		return (byte) align;
	}

	@Override
	public byte getHorAlignType() {
		int t = AttrUtil.getInt(others, 16297);
		if (!AttrUtil.isSet(t)) {
			// Missing value is replaced by the default and stored, as in getHorAlignTo().
			byte defaultType = SheetOptions.getBorderStyle();
			setHorAlignType(defaultType);
			return defaultType;
		}
		return (byte) t;
	}

	@Override
	public Object getHyperLinkByPointer() {
		int pointer = getHyperLinkPointer();
		return cellObjectSheet.getCellObject(30, pointer);
	}

	@Override
	public int getHyperLinkPointer() {
		return AttrUtil.getInt(others, 32728);
	}

	/**
	 * 获取本对象的草图值
	 *
	 * @return int 类型
	 */
	public int getIndexOfSketch() {
		return indexOfSketch;
	}

	@Override
	public int getInternalType() {
		return 1769472;
	}

	@Override
	public boolean getIsDefaultName() {
		int n = AttrUtil.getInt(others, 16294);
		if (!AttrUtil.isSet(n)) {
			return true;
		}
		return n == (byte) 1 ? true : false;
	}

	public boolean getIsMultipleText() {
		return isMultipleText;
	}

	@Override
	public boolean getIsRecalPath() {
		return recalPath;
	}

	@Override
	public int getIsShowIcon() {
		return AttrUtil.getInt(others, 16446);
	}

	@Override
	public LayoutInfo getLayoutByPointer() {
		return this;
	}

	@Override
	public boolean getLayoutFlagForLink() {
		return layoutFlagForLink;
	}

	@Override
	public int getLayoutPointer() {
		return AttrUtil.getInt(others, 32731);
	}

	@Override
	public int getLayoutPosition() {
		int position = AttrUtil.getInt(others, 16021);
		return AttrUtil.isSet(position) ? position : -1;
	}

	@Override
	public byte getLayoutType() {
		// 返回版式
		int n = AttrUtil.getInt(others, 16305);
		if (!AttrUtil.isSet(n)) {
			// Missing layout type is replaced by the default and stored.
			byte defaultType = SheetOptions.getFillCode();
			setLayoutType(defaultType);
			return defaultType;
		}
		return (byte) n;
	}

	@Override
	public int getLeader() {
		int leader = AttrUtil.getInt(others, 16435);
		return AttrUtil.isSet(leader) ? leader : -1;
	}

	@Override
	public ShapeObject getLeaderObject() {
		int pointer = AttrUtil.getInt(others, 16435);
		return AttrUtil.isSet(pointer) ? (ShapeObject) cellObjectSheet.getCellObject(49, pointer) : null;
	}

	public float getLeftOuterInset() {
		float left = AttrUtil.getFloat(others, 16413);
		return AttrUtil.isFloatSet(left) ? left : 0;
	}

	@Override
	public float getLevelDown() {
		return getLevelDown(true);
	}

	@Override
	public float getLevelDown(boolean isSave) {
		float drow = AttrUtil.getFloat(others, 16308);
		if (AttrUtil.isFloatSet(drow)) {
			return drow;
		}
		float a = SheetOptions.getZoomFactor();
		// With isSave false the default is only returned and nothing is written. The same rule
		// holds for the other level getters.
		if (isSave) {
			setLevelDown(a);
		}
		return a;
	}

	@Override
	public float getLevelLeft() {
		return getLevelLeft(true);
	}

	@Override
	public float getLevelLeft(boolean isSave) {
		float lleft = AttrUtil.getFloat(others, 16309);
		if (AttrUtil.isFloatSet(lleft)) {
			return lleft;
		}
		float a = SheetOptions.getScaleFactor();
		if (isSave) {
			setLevelLeft(a);
		}
		return a;
	}

	@Override
	public float getLevelRight() {
		return getLevelRight(true);
	}

	@Override
	public float getLevelRight(boolean isSave) {
		float right = AttrUtil.getFloat(others, 16310);
		if (AttrUtil.isFloatSet(right)) {
			return right;
		}
		float a = SheetOptions.getDpiScale();
		if (isSave) {
			setLevelRight(a);
		}
		return a;
	}

	@Override
	public float getLevelUp() {
		return getLevelUp(true);
	}

	@Override
	public float getLevelUp(boolean isSave) {
		float drow = AttrUtil.getFloat(others, 16307);
		if (AttrUtil.isFloatSet(drow)) {
			return drow;
		}
		float a = SheetOptions.getMarginWidth();
		if (isSave) {
			setLevelUp(a);
		}
		return a;
	}

	@Override
	public int getLineAttLib() {
		return sharedAttr_line;
	}

	@Override
	public int getLineAttRow() {
		// Master holders read line attributes from a different shared row.
		if (isMasterHolder) {
			return 201326602;
		}
		return 268435483;
	}

	@Override
	public PaintCache getLineInfo() {
		// Created lazily, so this never returns null.
		if (lineInfo == null) {
			lineInfo = new PaintCache();
		}
		return lineInfo;
	}

	@Override
	public int getLineOtherLib() {
		return sharedAttr_lineOther;
	}

	@Override
	public int getLinkCol() {
		return AttrUtil.getInt(others, 16024);
	}

	@Override
	public ShapeEditor getLinkData() {
		return linkData;
	}

	public RangeLinkable getLinkObj() {
		return linkObj;
	}

	@Override
	public int getLinkRow() {
		return AttrUtil.getInt(others, 16023);
	}

	@Override
	public Point2D getLocationPoint() {
		if (locationPoint == null) {
			locationPoint = new Point2D.Double();
		}
		return locationPoint;
	}

	@Override
	public Point2D getLocationPointForUndo() {
		// Returns a copy so later moves do not change the undo snapshot. Returns null if no
		// location was ever set, and unlike getLocationPoint() it does not create one.
		return locationPoint != null ? (Point2D) locationPoint.clone() : null;
	}

	@Override
	public int getLockRatio() {
		int lock = shareLib.getAttrValue(getSolidAttRow(), getSharedAttrIndex(), -417);
		if (AttrUtil.isSet(lock)) {
			return lock;
		}
		return 0;
	}

	public boolean getMadeImage() {
		return madeImage;
	}

	@Override
	public int[] getMasterAtt() {
		return masterLib;
	}

	@Override
	public String getName() {
		String n = name;
		// A name is derived from the object type when none is stored or the default-name flag is
		// set. The result is then cached in name.
		if (n == null || getIsDefaultName()) {
			switch (getObjectType()) {
			case 0:
				n = "\u56fe\u7247"; // 图片
				break;
			case 2:
				n = "\u827a\u672f\u5b57"; // 艺术字
				break;

			case 7:
				if (isPGFreeTable()) {
					n = MasterStyleStrings.TABLE_NAME;
				} else {
					n = "\u6587\u672c\u6846"; // 文本框
				}
				break;
			case 3:
				n = "\u56fe\u8868"; // 图表
				break;
			case 5:
			case 6:
			case 12:
				n = "\u591a\u5a92\u4f53"; // 多媒体
				break;
			case 10:
				n = "\u6279\u6ce8"; // 批注
				break;
			case 1:
				// For shapes a custom name wins. Otherwise the shape's own name is used, or a
				// factory name, which is also stored on the shape. With no shape the name is a
				// single space.
				n = getCustomName();
				this.customName = n;
				if (customName == null || customName.length() == 0) {
					if (getShapeByPointer() != null) {
						n = getShapeByPointer().getName();
						if (n == null) {
							n = ShapeFactory.shapeName(shapeType);
							getShapeByPointer().setName(n);
						}
					} else {
						n = " ";
					}
				} else {
					n = customName;
				}
				break;

			case 18:
				n = "\u516c\u6587\u57df"; // 公文域
				break;
			default:
				n = "\u5bf9\u8c61"; // 对象
				break;
			}
			name = n;
		}
		return n;
	}

	public int getNextSolidAddressInLink() {
		int nextSolidLocation = AttrUtil.getInt(others, 16429);
		// Integer.MAX_VALUE marks "no next object" and is mapped to -1, which getNextSolidInLink()
		// turns into null.
		return nextSolidLocation == Integer.MAX_VALUE ? -1 : nextSolidLocation;
	}

	@Override
	public ShapeObject getNextSolidInLink() {
		int nextSolidLocation = getNextSolidAddressInLink();
		return nextSolidLocation == -1 ? null : (ShapeObject) cellObjectSheet.getCellObject(49, nextSolidLocation);
	}

	public ShapeObject getNextSolidInLinkForRefer() {
		return nextSolidObject;
	}

	@Override
	public int getNodeType() {
		int nodeType = AttrUtil.getInt(others, 16434);
		// Only node types 1 to 3 are valid; anything else reads as 0.
		return nodeType < 1 || nodeType > 3 ? 0 : nodeType;
	}

	@Override
	public AnimaticTransformer getObjPaintProxy() {
		return objPaintProxy;
	}

	@Override
	public int getObjectID() {
		return objectID;
	}

	@Override
	public com.android.java.awt.geom.Rectangle2D.Float getObjectShapeBounds() {
		return getObjectShowBounds(5);
	}

	@Override
	public int getObjectType() {
		ShapeEditor se = getDataByPointer();
		// The editor's content type overrides the stored type except for the listed object types,
		// link row 79 and composites.
		if (objectType != 1 && objectType != 18 && getLinkRow() != 79 && !isComposite()) {
			if (objectType != 23 && objectType != 28 && se != null && objectType != 10 && objectType != 16) {
				return se.getContentType();
			}
		}
		// Content types above 10000 always override the stored type when an editor exists.
		if (se != null && se.getContentType() > 10000) {
			return se.getContentType();
		}
		return objectType;
	}

	@Override
	public ShapeObject[] getObjects() {
		return null;
	}

	@Override
	public long getOldOffset() {
		return oldOffset;
	}

	public int getOrganizationStyle() {
		int n = AttrUtil.getInt(others, 16437);
		return AttrUtil.isSet(n) ? n : 0;
	}

	/**
	 * 返回原始的正向前显示图形
	 */
	public Shape getOriViewShape(double x, double y, Point2D move) {
		BaseShape shape = getShapeByPointer();
		return ShapeHandleUtil.transformShape(shape.getShape(), x, y, move);
	}

	@Override
	public Point2D getOrigin() {
		return null;
	}

	@Override
	public Object getOthersIDByPointer(int objectType, int others_index) {
		int pointer = getOthersIDPointer(others_index);
		return cellObjectSheet.getCellObject(objectType, pointer);
	}

	@Override
	public int getOthersIDPointer(int others_index) {
		return AttrUtil.getInt(others, others_index);
	}

	@Override
	public float getPageX() {
		return pageX;
	}

	@Override
	public float getPageY() {
		return pageY;
	}

	@Override
	public int getPaintFillLib() {
		return getFillAttLib();
	}

	@Override
	public int getPaintLineLib() {
		return getLineAttLib();
	}

	/**
	 * 获取渲染线条其他属性值索引,选中阴影时读取计算的值，当不是选中时返回实际值
	 */
	public int getPaintLineOtherLib() {
		// A temporary index of -1 means no computed value, so the stored index is used instead.
		// The same rule holds for the three methods below.
		if (getTempLineOther() != -1) {
			return getTempLineOther();
		}
		return getLineOtherLib();
	}

	/**
	 * 获取渲染阴影属性值索引,选中阴影时读取计算的值，当不是选中时返回实际值
	 */
	public int getPaintShadowLib() {
		if (getTempShadow() != -1) {
			return getTempShadow();
		}
		return getShadowAttLib();
	}

	/**
	 * 获取渲染公共属性值索引，选中阴影时读取计算的值，当不是选中时返回实际值
	 */
	public int getPaintShareLib() {
		if (getTempShare() != -1) {
			return getTempShare();
		}
		return getSharedAttrIndex();
	}

	/**
	 * 获取3维属性值索引，选中阴影时读取计算的值，当不是选中时返回实际值
	 */
	public int getPaintThreeDLib() {
		if (getTempThreeD() != -1) {
			return getTempThreeD();
		}
		return getThreeDAttLib();
	}

	@Override
	public Slide2 getParent() {
		// Type 20 objects take their slide from the parent object.
		if (this.getObjectType() == 20) {
			return ((SolidObject) getParentObject()).parent;
		}
		if (parentObject != null) {
			// Objects with a parent object take the slide of their source object, falling back to
			// their own.
			SolidObject shapeObject = (SolidObject) ShapeHelper.getParentObject(this);
			if (shapeObject != null) {
				return shapeObject.parent;
			}
		}
		return parent;
	}

	@Override
	public Object getParentObject() {
		// Resolved lazily from the animation parent column and then kept in parentObject.
		if (parentObject == null && this.getObjectType() == 20) {
			// 按动画父对象所在列取出父对象
			parentObject = (ShapeObject) cellObjectSheet.getCellObject(49, getAnimationParentObjectColumn());
		}
		// A parent that points back to this object is treated as having no parent.
		return parentObject == this ? null : parentObject;
	}

	public int getPathObjectInfo() {
		int info = AttrUtil.getInt(others, 16032);
		// A missing value reads as 9.
		return info == Integer.MAX_VALUE ? 9 : info;
	}

	@Override
	public String[] getPictureCustomValue() {
		// The column is also stored in otherValueColumn as a side effect.
		otherValueColumn = shareLib.getAttrValue(getSolidAttRow(), getSharedAttrIndex(), -510);
		Object ob = cellObjectSheet.getCellObject(32651, otherValueColumn);
		if (ob instanceof String[]) {
			return (String[]) ob;
		}
		// Returns an empty array, never null, when no string array is stored.
		return new String[0];
	}

	@Override
	public byte[] getPictureHashValue() {
		return hashValue;
	}

	@Override
	public int getPlaceHolderType() {
		int n = AttrUtil.getInt(others, 16002);
		// Only valid values below 104 are accepted; anything else reads as 0.
		if (AttrUtil.isSet(n) && n < 104) {
			return n;
		}
		return 0;
	}

	@Override
	public int getPlugID() {
		int id = AttrUtil.getInt(others, 16354);
		if (AttrUtil.isSet(id)) {
			return id;
		}
		return -1;
	}

	@Override
	public int getPlugSubID() {
		int id = AttrUtil.getInt(others, 16355);
		if (AttrUtil.isSet(id)) {
			return id;
		}
		return -1;
	}

	@Override
	public int getPositionID() {
		int pos = AttrUtil.getInt(others, 16311);
		return pos == Integer.MAX_VALUE ? 0 : pos;
	}

	@Override
	public int getPositionLock() {
		int lock = shareLib.getAttrValue(getSolidAttRow(), getSharedAttrIndex(), -421);
		if (AttrUtil.isSet(lock)) {
			return lock;
		}
		return 0;
	}

	@Override
	public ShapeObject getPreSolidInLink() {
		return preSolidObject;
	}

	public int getPrintCount() {
		int count = AttrUtil.getInt(others, 16020);
		if (AttrUtil.isSet(count)) {
			return count;
		}
		return -1;
	}

	@Override
	public int getPrintMode() {
		int printmode = shareLib.getAttrValue(getSolidAttRow(), getSharedAttrIndex(), -419);
		if (AttrUtil.isSet(printmode)) {
			return printmode;
		}
		return 1;
	}

	@Override
	public Shape getRealTextSize() {
		return getRealTextSize(true);
	}

    @Override
    public int getShapeType() {
        return shapeType;
    }

    /**
     * 返回选中的对象，此处为null。
     *
     * @return
     */
    @Override
    public ShapeObject[] getSelectedObjects() {
        return null;
    }

    /**
     * 获得图形实例。
     *
     * @return
     */
    @Override
    public BaseShape getShapeByPointer() {
        // 26为形状对象所在的列
        BaseShape s = (BaseShape) cellObjectSheet.getCellObject(26,
                shapeColumn);
        if (s != null) {
            s.dragindex = dragindex;
        }
        return s;
    }

    /**
     * 获取形状的矩形边界。
     *
     * @return m.b_2 形状信息
     */
    @Override
    public Rectangle2D.Float getRectBounds() {
        return getRectBounds(true);
    }

    /**
     * 获取形状的矩形边界。
     *
     * @param isFinally 为false时把负的宽高转为正值
     * @return m.b_2 形状信息
     */
    @Override
    public Rectangle2D.Float getRectBounds(boolean isFinally) {
        refreshData();
        BaseShape shape = getShapeByPointer();
        if (shape == null) {
            return new Rectangle2D.Float(
                    posX,
                    y,
                    width,
                    height);
        }

        Rectangle2D.Float rect = shape.getRectBounds();
        // With isFinally false, a negative width or height is folded into the origin so the
        // rectangle grows rightward and downward. For example, x = 100 and width = -40 become x =
        // 60 and width = 40. The rectangle returned by the shape is changed in place. With
        // isFinally true, negative sizes come back as stored.
        if (isFinally == false && (rect.width < 0 || rect.height < 0)) {
            if (rect.width < 0) {
                rect.x = rect.x + rect.width;
                rect.width = -rect.width;
            }
            if (rect.height < 0) {
                rect.y = rect.y + rect.height;
                rect.height = -rect.height;
            }
        }

        return rect;
    }

    /**
     * 返回起始列号，无效时返回-1。
     *
     * @return int
     */
    @Override
    public int getStartColumn() {

        // The start column is re-read from others only after isChangeRC1 is set. The flag is
        // cleared first, and the cached value is used until it is set again. An invalid value
        // gives -1.
        if (isChangeRC1) {
            isChangeRC1 = false;
            tempStartColumn = AttrUtil.getInt(others, 16004);
        }
        if (!AttrUtil.isSet(tempStartColumn)) {
            return -1;
        }
        return tempStartColumn;
    }

    /**
     * 获得右外边距
     *
     * @return
     */
    public float getRightOuterInset() {
        // An invalid inset reads as 0. The other inset and scale getters below do the same.
        float res = AttrUtil.getFloat(others, 16414);
        if (!AttrUtil.isFloatSet(res)) {
            res = 0;
        }
        return res;
    }


    /**
     * 返回起始行号，无效时返回-1。
     *
     * @return int
     */
    @Override
    public int getStartRow() {
        // Same caching as the start column, controlled by isChangeRC2.
        if (isChangeRC2) {
            isChangeRC2 = false;
            tempStartRow = AttrUtil.getInt(others, 16003);
        }
        if (!AttrUtil.isSet(tempStartRow)) {
            return -1;
        }
        return tempStartRow;
    }

    /**
     * 获取开始Column的偏移百分比
     *
     * @return float
     */
    @Override
    public float getStartCellHorScale() {
        float res = AttrUtil.getFloat(others, 16005);
        if (!AttrUtil.isFloatSet(res)) {
            res = 0;
        }
        return res;
    }

    /**
     * 获取开始Row的偏移百分比。
     *
     * @return float
     */
    @Override
    public float getStartCellVerScale() {
        float res = AttrUtil.getFloat(others, 16006);
        if (!AttrUtil.isFloatSet(res)) {
            res = 0;
        }
        return res;
    }

    /**
     * 获得阴影库
     */
    @Override
    public int getShadowAttLib() {
        return sharedAttr_shadow;
    }

    /**
     * 阴影属性的行号
     */
    @Override
    public int getShadowAttRow() {
        // A master holder reads every attribute group from one shared row. Otherwise each group
        // has its own row.
        return isMasterHolder ? 201326602 : 268435481;
    }

    /**
     * 获得三维效果库
     */
    @Override
    public int getThreeDAttLib() {
        return sharedAttr_threeD;
    }

    /**
     * 三维效果属性的行号
     */
    @Override
    public int getThreeDAttRow() {
        return isMasterHolder ? 201326602 : 268435480;
    }

    /**
     * 获得反射库
     */
    @Override
    public int getReflectAttLib() {
        return sharedAttr_reflection;
    }

    /**
     * 反射属性的行号
     */
    @Override
    public int getReflectAttRow() {
        return isMasterHolder ? 201326602 : 268435528;
    }

    /**
     * 获得光泽效果库
     */
    @Override
    public int getShineAttLib() {
        return sharedAttr_shine;
    }

    /**
     * 光泽效果属性的行号
     */
    @Override
    public int getShineAttRow() {
        return isMasterHolder ? 201326602 : 268435528;
    }

    /**
     * 获得文本属性库
     */
    @Override
    public int getTextAttLib() {
        return sharedAttr_text;
    }

    /**
     * 文本属性的行号
     */
    @Override
    public int getTextAttRow() {
        return isMasterHolder ? 201326602 : 268435474;
    }

    /**
     * 形状属性的行号
     */
    @Override
    public int getSolidAttRow() {
        return isMasterHolder ? 201326602 : 268435471;
    }

    @Override
    public Point2D[] getRotatePoint() {
        RectangularShape showBounds = ShapeHelper.computeShowBounds(this, 1.0, 1.0, null, false, true);
        double x = showBounds.getX();
        double y = showBounds.getY();
        Point2D[] result = ShapeHandleUtil.computeHandlePoints(x, y, x + showBounds.getWidth(), y + showBounds.getHeight(), this, null);
        if (ShapeAttributeUtils.isGearConnector(shapeType, true)) {
            // rotatePoint is reused across calls and reallocated only when its length does not fit
            // the shape type. Default shape types get two handle points, all others get four.
            // Callers receive the same array each time, and the next call overwrites it.
            if (rotatePoint == null || rotatePoint.length != 2) rotatePoint = null;
            if (rotatePoint == null) rotatePoint = new Point2D[2];
            for (int i = 0; i < 2; i++) {
                if (rotatePoint[i] == null) rotatePoint[i] = new Point2D.Double();
            }
            rotatePoint[0].setLocation(result[0]);
            rotatePoint[1].setLocation(result[1]);
        } else {
            if (rotatePoint == null || rotatePoint.length != 4) rotatePoint = null;
            if (rotatePoint == null) rotatePoint = new Point2D[4];
            for (int i = 0; i < 4; i++) {
                if (rotatePoint[i] == null) rotatePoint[i] = new Point2D.Double();
            }
            rotatePoint[0].setLocation(result[0]);
            rotatePoint[1].setLocation(result[1]);
            rotatePoint[2].setLocation(result[2]);
            rotatePoint[3].setLocation(result[3]);
        }
        // The computed handle points go back to the pool only after their coordinates are copied.
        // rotatePoint holds its own k.a instances, so recycling does not affect it.
        for (int i = result.length - 1; i >= 0; i--) {
            if (result[i] != null) ShapeHandleUtil.recyclePoint(result[i]);
        }
        return rotatePoint;
    }

    /**
     * 获取形状属性中的旋转角，无效时返回0。
     *
     * @return
     */
    @Override
    public float getRotateAngle() {
        // An invalid stored angle reads as 0.
        float an = shareLib.getFloat(getSolidAttRow(), getSharedAttrIndex(), -457);
        if (AttrUtil.isFloatSet(an)) {
            return an;
        } else {
            return 0;
        }
    }

    public int getSizeLock() {
        // An invalid lock value reads as 0.
        int value = shareLib.getInt(getSolidAttRow(), getSharedAttrIndex(), -414);
        if (AttrUtil.isSet(value)) {
            return value;
        } else {
            return 0;
        }
    }

    /**
     * 返回纵向对齐的类型，未设置时取默认值并保存。
     *
     * @return
     */
    @Override
    public byte getVerAlignTo() {
        // Reading a missing value fills it from SheetOptions.getFontCode() and writes it back, so
        // this getter can change the object. The value is narrowed to a byte.
        int value = AttrUtil.getInt(others, 16300);
        if (!AttrUtil.isSet(value)) {
            value = SheetOptions.getFontCode();
            setVerAlignTo((byte) value);
            return (byte) value;
        }
        return (byte) value;
    }

    /**
     * 获得文本区域的实际形状，考虑旋转角度及文字方向。
     *
     * @param isToNameSpace 是否直接返回旋转后的形状
     * @return u 文本区域的形状
     */
    @Override
    public Shape getRealTextSize(boolean isToNameSpace) {
        // Returns null when there is no editor. The text size rectangle may be repositioned in
        // place before it is returned.
        ShapeEditor ed = getDataByPointer();
        if (ed == null) {
            return null;
        }
        Rectangle2D size;
        if (ShapeHelper.isTextEditable(this)) {
            size = ShapeHandleUtil.getTextBounds(this, 1.0, 1.0, null);
        } else {
            size = getShapeByPointer().getTextSize();
        }
        boolean isEditing = ed.isEditing();
        // 内容类型7为文本编辑器
        boolean isEditor = ed.getContentType() == 7;
        boolean hasContent = isEditor ? (!isEditing && TextAttrUtil.hasTextAtt(shareLib, getTextAttRow(), getTextAttLib())) : !isEditing;
        float angle = getTotalAngle();
        // && binds tighter than ||, so this branch covers two cases: a text editor on a rotated
        // shape, or non-text content that is being edited. For non-text content, hasContent is
        // !isEditing, so it is always false here.
        if (isEditor && angle != 0 || !isEditor && isEditing) {
            if (hasContent) {
                // 计算真实坐标变换
                Point2D to = getFinalCenterPoint(1, 1, null);
                AffineTransform at = ShapeHelper.obtainTransform();
                double radian = Math.PI * angle / 180.0;
                if (isToNameSpace && hasContent) {
                    if (ed.getContentType() == 7) {
                        int direction = TextAttrUtil.getTextDirection(getShareAttLib(), getTextAttRow(), getTextAttLib());
                        // Directions 1 to 3 add a quarter, half or three-quarter turn. A flip
                        // value of 1 or more adds another half turn when placing the box centre.
                        if (direction >= 1 && direction <= 3) {
                            at.setToRotation(radian, to.getX(), to.getY());
                            Shape rotated = at.createTransformedShape(size);
                            RectangularShape rotatedBounds = rotated.getBounds2D();
                            at.setToRotation(-radian, rotatedBounds.getCenterX(), rotatedBounds.getCenterY());
                            Rectangle2D r1 = at.createTransformedShape(rotated).getBounds2D();
                            double positive;
                            if (direction == 1) {
                                positive = Math.PI / 2;
                            } else if (direction == 2) {
                                positive = Math.PI;
                            } else {
                                positive = 3 * Math.PI / 2;
                            }
                            at.setToRotation(getFlip() >= 1 ? positive + Math.PI : positive, to.getX(), to.getY());
                            double[] bc = new double[]{r1.getCenterX(), r1.getCenterY()};
                            at.transform(bc, 0, bc, 0, 1);

                            double w = r1.getWidth(), h = r1.getHeight();
                            r1.setFrame(bc[0] - w / 2.0, bc[1] - h / 2.0, w, h);

                            if (direction == 1) {
                                angle += 90;
                            } else if (direction == 2) {
                                angle += 180;
                            } else if (direction == 3) {
                                angle += 270;
                            }
                            // The final turn adds the direction offset to the total angle. For
                            // example, 30 degrees with direction 1 gives 120 degrees, applied
                            // about the re-centred box.
                            at.setToRotation(angle * Math.PI / 180.0, r1.getCenterX(), r1.getCenterY());
                            return at.createTransformedShape(r1);
                        }
                    }
                }
                // If isToNameSpace is true, the rotated outline is returned as is. Otherwise the
                // outline is turned back by -radian about the centre of its own bounds. The result
                // has the same size and orientation as the text box, but its centre sits where
                // rotation about the shape centre put it.
                at.setToRotation(radian, to.getX(), to.getY());
                Shape rotated = at.createTransformedShape(size);
                if (isToNameSpace) {
                    return rotated;
                }
                RectangularShape rotatedBounds = rotated.getBounds2D();
                at.setToRotation(-radian, rotatedBounds.getCenterX(), rotatedBounds.getCenterY());
                return at.createTransformedShape(rotated);
            } else if (!isEditor) {
                Point2D to = getFinalCenterPoint(1, 1, null);
                // The box is moved so its centre matches the final centre point. For example, a
                // box centred at (50, 50) with the centre point at (80, 70) moves by (+30, +20).
                size.setFrame(size.getX() + to.getX() - size.getCenterX(), size.getY() + to.getY() - size.getCenterY(), size.getWidth(), size.getHeight());
            }
        } else if (angle != 0) {
            // All other rotated cases are re-centred in the same way, then rotated about the box's
            // own centre.
            Point2D to = getFinalCenterPoint(1, 1, null);
            size.setFrame(size.getX() + to.getX() - size.getCenterX(), size.getY() + to.getY() - size.getCenterY(), size.getWidth(), size.getHeight());
            AffineTransform at = ShapeHelper.obtainTransform();
            double radian = Math.PI * angle / 180.0;
            at.setToRotation(radian, size.getCenterX(), size.getCenterY());
            return at.createTransformedShape(size);
        }
        return size;
    }

    /**
     * 文本框的高度
     *
     * @return float
     */
    @Override
    public float getTextHeight() {
        // The raw stored value is returned with no validity check. getTextWidth, getTextX and
        // getTextY do the same.
        return AttrUtil.getFloat(others, 16315);
    }

    /**
     * 文本框的宽度
     *
     * @return
     */
    @Override
    public float getTextWidth() {
        return AttrUtil.getFloat(others, 16314);
    }

    /**
     * 文本框相对于形状的坐标
     *
     * @return
     */
    public float getTextX() {
        return AttrUtil.getFloat(others, 16312);
    }

    /**
     * 文本框相对于形状的坐标
     *
     * @return
     */
    public float getTextY() {
        return AttrUtil.getFloat(others, 16313);
    }

    /**
     * 返回文本的完整区域，未设置时取getTextSize()
     *
     * @return
     */
    @Override
    public Rectangle2D getTextFullSize() {
        // The full text area falls back to the current text size until textFullSize is set.
        return textFullSize == null ? getTextSize() : textFullSize;
    }

    /**
     * 获取文本区域，按角度范围做旋转处理。
     *
     * @return
     */
    @Override
    public Rectangle2D getTextSize() {
        // Invalid text bounds clear textBounds and fall back to the default size. resultEditorSize
        // is reused, so every caller gets the same instance.
        if (!isTextBoundsAvlid()) {
            textBounds = null;
            return getDefaultTextSize();
        }
        if (resultEditorSize == null) {
            resultEditorSize = new Rectangle2D.Double();
        }

        int rotAngle = getAngleRange();
        if (rotAngle == 0) {
            // textBounds is relative to the shape. For example, (5, 10) on a shape at (100, 200)
            // gives (105, 210).
            resultEditorSize.setFrame(textBounds.getX() + getX(), textBounds.getY() + getY(),
                    textBounds.getWidth(), textBounds.getHeight());
        } else {
            resultEditorSize.setFrame(textBounds.getX(), textBounds.getY(), textBounds.getWidth(), textBounds.getHeight());
            resultEditorSize.setFrame(resultEditorSize.getX() + getX(), resultEditorSize.getY() + getY(),
                    resultEditorSize.getWidth(), resultEditorSize.getHeight());
            // A non-zero angle range changes the offset box further according to that range.
            changeTextSize(resultEditorSize,false,rotAngle);
        }
        return resultEditorSize;
    }

    public boolean getRecalPoint() {
        return recalPoint;
    }

    @Override
    public boolean getRecalcText() {
        return isRecalcText;
    }

    /**
     * 获取阴影图像，尺寸变化时重新生成。
     *
     * @param bounds 原图像
     * @return 阴影图像
     */
    @Override
    public BufferedImage[] getShadowImage(BufferedImage bounds, Color bgColor, Color objColor) {
        BufferedImage[] reference = null;
        // The cache is checked only against the image size, and only when the first cached image
        // is not null. A change of colour alone does not rebuild the shadow unless shadowImageFlag
        // was set.
        if (shadowImage == null || (shadowImage[0] != null &&
                (shadowImage[0].getWidth() != bounds.getWidth() || shadowImage[0].getHeight() != bounds.getHeight()))) {
            // The flag is cleared before rebuilding, so each request rebuilds at most once.
            shadowImageFlag = true;
        }
        if (shadowImageFlag) {
            shadowImageFlag = false;
            reference = (shadowImage != null ? ImageKit.getShadowImage(bounds,
                    shadowImage[0], bgColor, shadowImage[1], objColor) :
                    ImageKit.getShadowImage(bounds, (BufferedImage) null,
                            bgColor, (BufferedImage) null, objColor));
            shadowImage = reference;
        } else {
            reference = shadowImage;
        }

        return reference;
    }

    /**
     * 获取显示用的文本，包含名称及内容。
     *
     * @return 显示文本
     */
    @Override
    public String getShowText() {
        String s = null;
        s = getName();
        // A default name gets the object ID appended.
        if (getIsDefaultName()) {
            s = s + " " + getObjectID();
        }
        // Object type 2 assumes the shape is a WordArt. The chart-data branch assumes the editor
        // is a TextObjectEditor. A null text adds only the ": " separator.
        if (getObjectType() == 2) {
            //wordart 特殊处理
            s += ": ";
            s += ((WordArt) getShapeByPointer()).getText();
        } else if (ShapeHelper.hasChartData(this) && hasContent()) {
            TextObjectEditor textObjEditor = (TextObjectEditor) getDataByPointer();
            long startIndex = textObjEditor.getStartOffset();
            long endIndex = textObjEditor.getEndOffset();
            s += ": ";
            String text = textObjEditor.getTextString(startIndex, endIndex);
            if (text != null) {
                s += text;
            }
        }
        return s;
    }

    /**
     * 获取保存的形状名称，没有时返回空串。
     *
     * @return 名称
     */
    public String getShapeName(){
        int namePointer = AttrUtil.getInt(others, 32646);
        // Shape names are kept in column 24 of the cell object sheet. An invalid pointer gives an
        // empty string.
        return AttrUtil.isSet(namePointer) ? (String) cellObjectSheet.getCellObject(24, namePointer) : "";
    }

    @Override
    public float getTotalAngle() {
        float rotateAngle = getViewRotateAngle();
        // The angle is the shape's own view angle plus that of every enclosing group. Java's %
        // keeps the sign, so the result lies strictly between -360 and 360. For example, 200 + 200
        // gives 40, and -30 + -350 gives -20.
        Group g = (Group) getGroup();
        while (g != null) {
            rotateAngle += g.getViewRotateAngle();
            g = (Group) g.getGroup();
        }
        return rotateAngle % 360;
    }

    /**
     * 获取SmartArt框的类型
     *
     * @return
     */
    @Override
    public int getSmartArt_Type() {
        int st = AttrUtil.getInt(others, 16437);
        if (!AttrUtil.isSet(st)) {
            st = -1;
        }
        return st;
    }

    @Override
    public int getSmartArt_NodeType() {

        int st = AttrUtil.getInt(others, 16562);
        if (!AttrUtil.isSet(st)) {
            st = -1;
        }
        return st;
    }

    @Override
    public int getSmartArt_ColorType() {

        int sat = AttrUtil.getInt(others, 16563);
        if (!AttrUtil.isSet(sat)) {
            sat = -1;
        }
        return sat;
    }

    @Override
    public int getSmartArt_Style() {

        int ss = AttrUtil.getInt(others, 16564);
        if (!AttrUtil.isSet(ss)) {
            ss = -1;
        }
        return ss;
    }

    @Override
    public float getSmartArt_MaxFontSize() {
        return maxFontSize;
    }

    @Override
    public Color getSmartArt_BorderColor() {
        return smartart_borderColor;
    }

    @Override
    public Color getSmartArt_FillColor() {
        return smartart_fillColor;
    }

    @Override
    public Color getSmartArt_FontColor() {
        return smartart_fontColor;
    }

    @Override
    public double getSmartArt_borderWidth() {
        return borderWidth;
    }

    public byte[] getSealInfos() {
        int pointer = AttrUtil.getInt(others,32705);
        return (byte[])cellObjectSheet.getCellObject(94,pointer);
    }

    public boolean getShadowChanged() {
        return this.isShadowChanged;
    }

    @Override
    public int getSizeChangeCount() {
        return sizeChangeCount;
    }

    public int getSubPointer() {
        return AttrUtil.getInt(others, 32722);
    }

    @Override
    public int[] getSubByPointer() {
        int pointer = getSubPointer();
        return (int[]) cellObjectSheet.getCellObject(38, pointer);
    }

    @Override
    public int getRegroupIDPointer() {
        return AttrUtil.getInt(others, 32721);
    }

    @Override
    public int[] getRegroupIDByPointer() {
        int pointer = getRegroupIDPointer();
        return (int[]) cellObjectSheet.getCellObject(27, pointer);
    }

    public int getTempLineOther() {
        return tempLineOther;
    }

    public int getTempShadow() {
        return tempShadow;
    }

    public int getTempThreeD() {
        return tempThreeD;
    }

    public int getTempShare() {
        return tempShare;
    }

    public int getTempText() {
        return tempText;
    }

    public Color getTempFillColor() {
        return tempFillColor;
    }

    @Override
    public ShapeObject getTargetObject() {
        int pointer = AttrUtil.getInt(others, 16445);
        if (AttrUtil.isSet(pointer)) {
            return (ShapeObject) cellObjectSheet.getCellObject(49, pointer);
        } else {
            return null;
        }
    }

    public float getTopOuterInset() {
        float res = AttrUtil.getFloat(others, 16415);
        if (!AttrUtil.isFloatSet(res)) {
            res = 0;
        }
        return res;
    }

    @Override
    public int getShapePointer() {
        return shapeColumn;
    }

    @Override
    public SharedAttrLib getShareAttLib() {
        return shareLib;
    }

    @Override
    public Rectangle2D.Float getShowBounds() {
        return getShowBounds(1);
    }

    /**
     * 获取显示边界，对象类型10时加入箭头形状的边界。
     *
     * @param type 显示类型
     * @return 显示边界
     */
    @Override
    public Rectangle2D.Float getShowBounds(int type) {
        // Object type 10 adds the arrow outline to the cached showBounds. A hidden object returns
        // the last cached bounds unless type is 3. The return value of getObjectShowBounds is not
        // used on this path.
        if (getObjectType() == 10) {
            if (showBounds == null) {
                showBounds = new Rectangle2D.Float();
            }
            if (!isVisible() && type != 3) {
                return showBounds;
            }
            showBoundsChanged = true;
            getObjectShowBounds(type);
            showBounds.add(getArrowShape(1.0, 1.0, ShapeHelper.zeroPoint).getBounds());
            return showBounds;
        }
        return getObjectShowBounds(type);
    }

    /**
     * 获取SmartArt动画分组类型，越界或没有时返回-1。
     *
     * @param index
     * @return
     */
    public int getSmartArtAnimGroupType(int index) {
        ArrayList<Integer> types = SmartArtAnimGroupTypeList;
        if (types == null) {
            return -1;
        }
        // An index outside the list, or a missing list, gives -1.
        if (index >= 0 && index < types.size()) {
            return SmartArtAnimGroupTypeList.get(index).intValue();
        }
        return -1;
    }

    public ArrayList<Integer> getSmartArtAnimGroupTypeList() {
        return SmartArtAnimGroupTypeList;
    }

    @Override
    public byte getState() {
        return state;
    }

    @Override
    public Object getSurroundPointsXByPointer() {
        int pointer = getSurroundPointsXPointer();
        return cellObjectSheet.getCellObject(34, pointer);
    }

    public int getSurroundPointsXPointer() {
        return AttrUtil.getInt(others, 32723);
    }

    public Object getSurroundPointsYByPointer() {
        int pointer = getSurroundPointsYPointer();
        return cellObjectSheet.getCellObject(34, pointer);
    }

    public int getSurroundPointsYPointer() {
        return AttrUtil.getInt(others, 32724);
    }

    /**
     * 获取自身及所有助理、下属对象合并后的边界。
     *
     * @return
     */
    @Override
    public Rectangle2D.Float getTreeBounds() {
        // Starts from the normalised rectangle and unites it with each assistant and employee
        // subtree, recursively. The counts must not exceed the lengths of the arrays.
        Rectangle2D.Float rect = getRectBounds(false);
        int assistCount = getAssistCount();
        for (int i = 0; i < assistCount; i++) {
            rect.add(assistObjects[i].getTreeBounds());
        }
        int employeeCount = getEmployeeCount();
        for (int i = 0; i < employeeCount; i++) {
            rect.add(employeeObjects[i].getTreeBounds());
        }
        return rect;
    }

    /**
     * 获取共享属性库中的指定属性值，无效时返回0。
     *
     * @param id 属性号
     * @return
     */
    public int getValue(int id) {
        // Reads from the row of getAttrType(). An invalid value reads as 0.
        int value = getShareAttLib().getInt(getAttrType(), getSharedAttrIndex(), id);
        return !AttrUtil.isSet(value) ? 0 : value;
    }

    @Override
    public byte getVerAlignType() {
        // A missing attribute is filled from the sheet option and written back, so later calls
        // read the stored value.
        int verType = AttrUtil.getInt(others, 16299);
        if (!AttrUtil.isSet(verType)) {
            byte code = SheetOptions.getLineCode();
            setVerAlignType(code);
            return code;
        } else {
            return (byte) verType;
        }
    }

    @Override
    public Image getViewImage() {
        return getViewImage(true);
    }

    public Image getViewImage(boolean needTranAlpha) {
        return getViewImage(needTranAlpha, true);
    }

    @Override
    public Image getViewImage(boolean needTranAlpha, boolean needAntialiasing) {
        com.android.java.awt.geom.Rectangle2D.Float r = getShowBounds();
        // Empty show bounds give no image, so callers must handle null.
        if (r.equals(ShapeAttributeUtils.EMPTY_RECT)) {
            return null;
        }
        // The image is kept in the image field and replaced on every call.
        image = getBufferedImage(r);
        Graphics2D g = (Graphics2D) image.getGraphics();
        // The antialiasing flag from the caller is passed to paint below as -1 when set and 1 when
        // not.
        g.setRenderingHint(RenderingHints.f, RenderingHints.h);
        g.setRenderingHint(RenderingHints.m, RenderingHints.n);
        // Without transparency the background is filled with white before painting. Otherwise
        // untouched pixels stay as getBufferedImage left them.
        if (!needTranAlpha) {
            g.setColor(Color.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
        }
        // Translating by the negated bounds origin puts the shape's top-left corner at the image
        // origin.
        paint(g, 1.0, 1.0, new Point2D.Float(-(float) r.getX(),
                -(float) r.getY()), false, false, needAntialiasing ? -1 : 1, 0, false);
        g.dispose();
        return image;
    }

    @Override
    public float getViewRotateAngle() {
        return getViewRotateAngle(null);
    }

    public float getViewRotateAngle(final ShapeObject p) {
        float r = getRotateAngle();
        // A zero angle is returned as is, without looking at any flip.
        if (r == 0) {
            return r;
        }

        boolean h = isHorizontalFlip();
        boolean v = isVerticalFlip();

        // Walks up from the enclosing group to p, or to the top when p is null. p must be null or
        // an ancestor, since every step casts the parent to Group and calls it. Each flip toggles
        // h or v, so two flips at the same axis cancel.
        for (Group parent = (Group) getGroup(); parent != p; ) {
            // While resizing, the outermost group's flip is taken from its shape's coordinates: a
            // start past the end counts as one more flip on that axis.
            if (isResize && parent.getGroup() == null) {
                final BaseShape currentShape = parent.getShapeByPointer();
                final float sx = currentShape.getStartX();
                final float dx = currentShape.getEndX();
                if (sx > dx) {
                    h = !h;
                }
                final float sy = currentShape.getStartY();
                final float dy = currentShape.getEndY();
                if (sy > dy) {
                    v = !v;
                }
            } else {
                if (parent.isHorizontalFlip()) {
                    h = !h;
                }
                if (parent.isVerticalFlip()) {
                    v = !v;
                }
            }
            parent = (Group) parent.getGroup();
        }

        // A flip mirrors the angle as 360 - r. Two flips restore it, e.g. 30 becomes 330 and then
        // 30 again.
        if (h) {
            r = 360 - r;
        }
        if (v) {
            r = 360 - r;
        }

        // && binds tighter than ||, so this is true when r is upright, or when exactly one flip
        // applies (h xor v) and the unmirrored angle is upright.
        if (!ShapeHelper.isDiagonalAngle(r) || (h && !v || !h && v) && !ShapeHelper.isDiagonalAngle(360 - r)) {
            final BaseShape currentShape = getShapeByPointer();
            boolean currentShapeV = currentShape.isVerticalFlip();
            boolean currentShapeH = currentShape.isHorizonFlip();

            // Replays the parents' flips onto the shape's own flip state. Under a parent whose
            // view angle is not upright, a horizontal flip turns into a vertical one and a
            // vertical flip into a horizontal one.
            for (Object parent1 = getGroup(); parent1 != p; ) {
                final float parentAngle = ((Group) parent1).getViewRotateAngle();
                final boolean r1 = !ShapeHelper.isDiagonalAngle(parentAngle);
                final boolean parentFlipH;
                final boolean parentFlipV;
                if (isResize && ((Group) parent1).getGroup() == null) {
                    final BaseShape parentShape = ((Group) parent1).getShapeByPointer();
                    final float sx = parentShape.getStartX();
                    final float dx = parentShape.getEndX();
                    parentFlipH = sx > dx;
                    final float sy = parentShape.getStartY();
                    final float dy = parentShape.getEndY();
                    parentFlipV = sy > dy;
                } else {
                    parentFlipH = ((Group) parent1).isHorizontalFlip();
                    parentFlipV = ((Group) parent1).isVerticalFlip();
                }

                if (parentFlipH) {
                    if (!r1) currentShapeV = !currentShapeV;
                    else currentShapeH = !currentShapeH;
                }
                if (parentFlipV) {
                    if (!r1) currentShapeH = !currentShapeH;
                    else currentShapeV = !currentShapeV;
                }
                parent1 = ((Group) parent1).getGroup();
            }

            // Each axis where the accumulated flip differs from the shape's own adds a half turn.
            // Two mismatches add 360, which the modulo below cancels.
            if (currentShape.isHorizonFlip() != currentShapeH) {
                r += 180;
            }
            if (currentShape.isVerticalFlip() != currentShapeV) {
                r += 180;
            }
        }
        // Keeps the half-turn additions in range, e.g. 270 + 180 = 450 gives 90.
        return r % 360;
    }

    @Override
    public Object getWaterMarkStringByPointer() {
        final int pointer = getWaterMarkStringPointer();
        return cellObjectSheet.getCellObject(24, pointer);
    }

    public int getWaterMarkStringPointer() {
        return AttrUtil.getInt(others, 16027);
    }

    @Override
    public float getWidth() {
        refreshData();
        return width;
    }

    @Override
    public float getWidth(boolean userSet) {
        refreshData();
        // userSet asks for the shape's width instead of the stored width field.
        return !userSet ? width : getShapeByPointer().getWidth();
    }

    @Override
    public float getWidthFit() {
        return AttrUtil.getFloat(others, 16350);
    }

    @Override
    public int getWpCommentAuthor() {
        return AttrUtil.getInt(others, 16016);
    }

    @Override
    public Object getWpCommentAuthorAbb() {
        final int pointer = getCommentAuthorAbbPointer();
        return cellObjectSheet.getCellObject(24, pointer);
    }

    public int getWpCommentColor() {
        return AttrUtil.getInt(others, 16018);
    }

    public long getWpCommentDeleteEndByPointer() {
        final int pointer = getWpCommentDeleteEndPointer();
        // Unboxing into long throws NullPointerException when no Long is stored under the pointer.
        final Long l = (Long) cellObjectSheet.getCellObject(88, pointer);
        return l;
    }

    public int getWpCommentDeleteEndPointer() {
        return AttrUtil.getInt(others, 32717);
    }

    public long getWpCommentDeleteStartByPointer() {
        final int pointer = getWpCommentDeleteStartPointer();
        // Unboxing into long throws NullPointerException when no Long is stored under the pointer.
        final Long l = (Long) cellObjectSheet.getCellObject(88, pointer);
        return l;
    }

    public int getWpCommentDeleteStartPointer() {
        return AttrUtil.getInt(others, 32718);
    }

    @Override
    public int getWpCommentEnd() {
        return AttrUtil.getInt(others, 16015);
    }

    @Override
    public int getWpCommentResvionType() {
        return AttrUtil.getInt(others, 16293);
    }

    @Override
    public int getWpCommentStart() {
        return AttrUtil.getInt(others, 16014);
    }

    @Override
    public long getWpCommentTimeByPointer() {
        final int pointer = getWpCommentTimePointer();
        // Unboxing into long throws NullPointerException when no Long is stored under the pointer.
        final Long l = (Long) cellObjectSheet.getCellObject(88, pointer);
        return l;
    }

    public int getWpCommentTimePointer() {
        return AttrUtil.getInt(others, 32719);
    }

    @Override
    public byte getWrapTextType() {
        int verType = AttrUtil.getInt(others, 16306);
        if (!AttrUtil.isSet(verType)) {
            byte code = SheetOptions.getPatternCode();
            setWrapTextType(code);
            return code;
        } else {
            return (byte) verType;
        }
    }

    @Override
    public float getX() {
        // While resizing, the position comes from the shape's start point rather than from posX
        // and y.
        if (!isResize) {
            return getX(false);
        } else {
            return getShapeByPointer().getStartX();
        }
    }

    @Override
    public float getX(boolean absolusion) {
        refreshData();
        float dx = 0;
        // Non-absolute positions add the locationPoint offset when one is set. Absolute ones use
        // the stored value alone.
        if (!absolusion) {
            if (locationPoint != null) {
                dx = (float) (posX + locationPoint.getX());
            } else {
                dx = posX;
            }
        } else {
            dx = posX;
        }
        return dx;
    }

    @Override
    public float getX2() {
        // While resizing, the right edge is the shape's end point. Otherwise it is getX() plus the
        // stored width.
        if (!isResize()) {
            return getX() + width;
        } else {
            return getShapeByPointer().getEndX();
        }
    }

    @Override
    public float getY() {
        if (!isResize) {
            return getY(false);
        } else {
            return getShapeByPointer().getStartY();
        }
    }

    @Override
    public float getY(boolean absolusion) {
        refreshData();
        float dy = 0;
        if (!absolusion) {
            if (locationPoint != null) {
                dy = (float) (y + locationPoint.getY());
            } else {
                dy = y;
            }
        } else {
            dy = y;
        }

        return dy;
    }

    @Override
    public float getY2() {
        // While resizing, the bottom edge is the shape's end point. Otherwise it is getY() plus
        // the stored height.
        if (!isResize()) {
            return getY() + height;
        } else {
            return getShapeByPointer().getEndY();
        }
    }

    @Override
    public boolean hasAbsorbPoint() {
        // The absorb points are read from the doors attributes only once. hasRead is set even when
        // none are stored, so a missing list is not looked up again.
        if (!hasRead) {
            int[] apoints = getAbsorbPointsFromDoors();
            if (apoints != null) {
                int len = apoints.length;
                if (len > 0) {
                    if (absorbPoints == null) {
                        absorbPoints = new ArrayList<Float>();
                    }
                    for (int i = 0; i < len; i++) {
                        // Stored values are hundredths, e.g. 250 becomes 2.5. They are appended
                        // after any points inserted before the first read.
                        absorbPoints.add(apoints[i] / 100f);
                    }
                }
            }
            hasRead = true;
        }
        return absorbPoints != null && absorbPoints.size() != 0;
    }

    @Override
    public boolean hasChangeFontSize() {
        final int major = AttrUtil.getInt(others, 16566);

        if (!AttrUtil.isSet(major)) {
            return false;
        } else {
            return major == 1;
        }
    }

    @Override
    public boolean hasContent() {
        final Object obj = getDataByPointer();
        return obj != null && ((app.editor.ShapeEditor) obj).hasContent();
    }

    @Override
    public boolean hasMoreElements() {
        // The enumeration never has elements.
        return false;
    }

    public boolean hasParentAttrs() {
        return shareLib.getParentAttrs(getSolidAttRow(), getSharedAttrIndex()) != null;
    }

    @Override
    public boolean hasSmartArtColor() {
        return hasSmartArtColor;
    }

    public void insertAbsorbPoint(float rx, float ry) {
        if (absorbPoints == null) {
            absorbPoints = new ArrayList<Float>();
        }
        // The list is flat, holding x and y alternately. Each insert adds one pair and writes the
        // whole list back.
        absorbPoints.add(rx);
        absorbPoints.add(ry);

        setPointIsChanged(true);
        setAbsorbPointsToDoors();
    }

    public boolean isActiveComment() {
        return mActiveComment;
    }

    @Override
    public boolean isAllowOverlap() {
        int allow = AttrUtil.getInt(others, 16303);
        if (!AttrUtil.isSet(allow)) {
            // The sheet option is written as the default, and the method then recurses. This ends
            // only if the setter leaves a valid attribute behind.
            setAllowOverlap(SheetOptions.isShowSelection());
            return isAllowOverlap();
        } else {
            return allow == 1;
        }
    }

    @Override
    public boolean isAnchorLock() {
        int allow = AttrUtil.getInt(others, 16302);
        if (!AttrUtil.isSet(allow)) {
            // Same lazy default as above. The recursion depends on setAnchorLock storing a valid
            // value.
            setAnchorLock(SheetOptions.isSaveWithFormat());
            return isAnchorLock();
        } else {
            return allow == 1;
        }
    }

    public boolean isAniChangeColor() {
        return isAniChangeColor;
    }

    /**
     * 带文字的图形作为一组对象进行动画
     */
    @Override
    public boolean isAsOneAni() {
        return isAsOneAni;
    }

    @Override
    public boolean isAutoLayout() {
        final int val = AttrUtil.getInt(others, 16438);
        if (!AttrUtil.isSet(val)) {
            return true;
        } else {
            return val == 1;
        }
    }

    @Override
    public boolean isBelongToSmartArt() {
        return mIsBelongToSmartArt;
    }

    public boolean isBoundsLimit() {
        final int boundsVal = AttrUtil.getInt(others, 16316);
        return AttrUtil.isSet(boundsVal) && boundsVal == 1;
    }

    @Override
    public boolean isCanCopy() {
        // A missing attribute allows copying, and only 1 is taken as allowed when it is present.
        final boolean canCopy = AttrUtil.isSet(AttrUtil.getInt(others, 16248));
        if (!canCopy) {
            return true;
        } else {
            return AttrUtil.getInt(others, 16248) == 1;
        }
    }

    @Override
    public boolean isCanFlip() {
        int val = AttrUtil.getInt(others, 16359);
        return !AttrUtil.isSet(val) || val == 1;
    }

    @Override
    public boolean isCanFormat() {
        int val = AttrUtil.getInt(others, 16105);
        return !AttrUtil.isSet(val) || val == 1;
    }

    /**
     * 是否可以组合
     */
    public boolean isCanGroup() {
        int val = AttrUtil.getInt(others, 16104);
        return !AttrUtil.isSet(val) || val == 1;
    }

    public boolean isCanRotate() {
        int val = AttrUtil.getInt(others, 16360);
        return !AttrUtil.isSet(val) || val == 1;
    }

    @Override
    public boolean isCanSelectInProtect() {
        int infos = AttrUtil.getInt(others, 16430);
        if (!AttrUtil.isSet(infos)) {
            return false;
        } else {
            // Bit 0 of attribute 16430 is read here and bit 1 in isSeal.
            return (infos & 1) == 1;
        }
    }

    @Override
    public boolean isCanvasObject() {
        return this instanceof CanvasObject;
    }

    @Override
    public boolean isChanged() {
        // A change on the shape counts as a change of the object.
        return changed || getShapeByPointer().isChanged();
    }

    public boolean isChartBtnPress() {
        return chartBtnPress;
    }

    @Override
    public boolean isChartType() {
        return objectType == 3;
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    /**
     * 默认大小
     */
    @Override
    public boolean isDefaultSize() {
        int val = AttrUtil.getInt(others, 16667);
        if (!AttrUtil.isSet(val)) {
            return true;
        } else {
            return val == 1;
        }
    }

    @Override
    public boolean isDefaultText() {
        return isDefaultText;
    }

    @Override
    public boolean isDragging() {
        return isDragging;
    }

    public boolean isEdit() {
        return mEdit;
    }

    @Override
    public boolean isEditing() {
        final app.editor.ShapeEditor editor;
        return (editor = getDataByPointer()) != null && editor.isEditing();
    }

    public boolean isFCReadFlag() {
        return isFCRead;
    }

    @Override
    public boolean isFirstPaint() {
        return firstPaint;
    }

    @Override
    public boolean isGroup() {
        return getObjectType() == 22;
    }

    /**
     * 是否有layout object
     */
    @Override
    public final boolean isHasLayout() {
        return hasLayout;
    }

    /**
     * 是否隐藏自由手写对象。
     */
    public boolean isHideIsfDataObject() {
        final int ot = getObjectType();
        // Only objects of type 1001 can be hidden here. Missing data or a missing target also
        // hides the object.
        if (ot == 1001) {
            final Object originalData = getDataByPointer();
            if (originalData != null) {
                final IsfDataObject idt = (IsfDataObject) originalData;
                final EncodeInput input = idt.getTarget();
                if (input != null) {
                    if (input.shouldHide()) {
                        return true;
                    }
                    final InkPenState state = input.getPenState();
                    // A missing pen state means the object is shown.
                    return state != null ? state.isHidden() : false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean isHolder() {
        final int ptType = getPlaceHolderType();
        // Only positive valid placeholder types count as holders.
        return ptType > 0 && AttrUtil.isSet(ptType);
    }

    @Override
    public boolean isHorizontalFlip() {
        return shareLib.getInt(getSolidAttRow(), getSharedAttrIndex(), -415) == 1;
    }

    public boolean isInkImage() {
        return isInkImage;
    }

    @Override
    public boolean isInkMark() {
        boolean mark = false;
        // Only Line shapes can carry an ink mark, and every other shape returns false.
        if (getShapeByPointer() instanceof Line) {
            mark = ((Line) getShapeByPointer()).isInkMark();
            if (mark) {
                return true;
            }
        }
        return mark;
    }

    public boolean isLayoutButtonVisible() {
        final int v = shareLib.getInt(getSolidAttRow(), getSharedAttrIndex(), -618);
        if (!AttrUtil.isSet(v)) {
            return true;
        } else {
            // A stored 1 hides the button, and a missing value shows it.
            return v == 1 ? false : true;
        }
    }

    @Override
    public boolean isLayoutFromLeftToRight() {
        final int major = AttrUtil.getInt(others, 16567);
        if (!AttrUtil.isSet(major)) {
            return true;
        } else {
            // A stored 0 means left to right, and a missing value also counts as left to right.
            return major == 0;
        }
    }

    @Override
    public boolean isLinkChartType() {
        return objectType == 14;
    }

    @Override
    public boolean isLockLocation() {
        int val = AttrUtil.getInt(others, 16358);
        return AttrUtil.isSet(val) && (val == 1);
    }

    @Override
    public boolean isLockSize() {
        int val = AttrUtil.getInt(others, 16357);
        return AttrUtil.isSet(val) && (val == 1);
    }

    @Override
    public boolean isMasterHolder() {
        return isMasterHolder;
    }

    public final boolean isMouseMove() {
        return isMouseMove;
    }

    @Override
    public boolean isMovedByText() {
        int allow = AttrUtil.getInt(others, 16301);
        if (!AttrUtil.isSet(allow)) {
            // The default is stored through setMovedByText, so it is fixed after the first call.
            boolean r = SheetOptions.isRoundValues();
            setMovedByText(r);
            return r;
        } else {
            return allow == 1;
        }
    }

    public boolean isNeedDeleteMode() {
        return needDeleteMode;
    }

    public boolean isNewComment() {
        return mNewComment;
    }

    /*
     * 是否是可编辑的空的占位符
     */
    public boolean isNoContentPlaceHolder() {
        // True only for a shown, bordered, non-editing content placeholder with no content.
        return getHide() == 0 && isPaintBorder() && !isEditing()
                && PgModelUtil.isContentHolderType(getPlaceHolderType())
                && !hasContent();
    }

    @Override
    public boolean isNoRubber() {
        return noRubber;
    }

    public boolean isNullType() {
        // A negative object type counts as the null type.
        return objectType < 0;
    }

    @Override
    public boolean isObjectResize() {
        return isObjectResize;
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public boolean isOrganization() {
        if (isSmartArt()) {
            return true;
        } else {
            final int val = AttrUtil.getInt(others, 16440);
            if (!AttrUtil.isSet(val)) {
                return false;
            } else {
                return val == 1;
            }
        }
    }

    public boolean isOrganizationOnly() {
        final int val = AttrUtil.getInt(others, 16440);
        if (!AttrUtil.isSet(val)) {
            return false;
        } else {
            return val == 1;
        }
    }

    public boolean isOutProtect() {
        int v = AttrUtil.getInt(others, 16245);
        return v == 1;
    }

    @Override
    public boolean isPGFreeTable() {
        return AttrUtil.getInt(others, 16356) == 1;
    }

    @Override
    public final boolean isPaintBorder() {
        return this.isPaintBorder;
    }

    public boolean isPathClose() {
        // Path info is a bit set: 1 visible, 2 lock, 4 reverse, 8 close.
        return (getPathObjectInfo() & 8) == 8;
    }

    @Override
    public boolean isPathLock() {
        return (getPathObjectInfo() & 2) == 2;
    }

    @Override
    public boolean isPathReverse() {
        return (getPathObjectInfo() & 4) == 4;
    }

    public boolean isPathVisible() {
        return (getPathObjectInfo() & 1) == 1;
    }

    public boolean isPopupMenuEnabled() {
        final int v = shareLib.getInt(getSolidAttRow(), getSharedAttrIndex(), -617);
        if (!AttrUtil.isSet(v)) {
            return true;
        } else {
            // A stored 1 disables the menu, and a missing value enables it.
            return v == 1 ? false : true;
        }
    }

    public final boolean isPosError() {
        return !isNormalRead;
    }

    /**
     * Object的位置是否被改变
     */
    @Override
    public boolean isPositionModify() {
        final int position = AttrUtil.getInt(others, 16001);
        if (!AttrUtil.isSet(position)) {
            return false;
        } else {
            // Only bit 0 of the attribute is tested.
            return (position & 0x00000001) != 0;
        }
    }

    @Override
    public boolean isPreviewMode() {
        return isPreview;
    }

    /**
     * 是否需要打印背景色
     */
    public boolean isPrintBackground() {
        return printBackground;
    }

    public boolean isRecord() {
        final int val = AttrUtil.getInt(others, 16382);
        return AttrUtil.isSet(val) && (val == 1);
    }

    /**
     * 是否刷新数据
     */
    public boolean isRefreshData() {
        return mRefreshData;
    }

    public boolean isResetContentSizeFlag() {
        return mResetContent;
    }

    @Override
    public boolean isResetTextSizeType() {
        // Only these shape types reset their text size.
        return shapeType == 1 || shapeType == 2 || shapeType == 109 || shapeType == 176 || shapeType == 202;
    }

    @Override
    public boolean isResize() {
        return isResize;
    }

    public boolean isReverseColor() {
        return isReverseColor;
    }

    boolean isSave() {
        // An unsaved object still counts as saved when any descendant is. Null children are
        // skipped, and the others must be SolidObject.
        if (!isSave) {
            final ShapeObject[] children = getDirectChild();
            if (children != null) {
                for (int i = children.length - 1; i >= 0; i--) {
                    if (children[i] == null) continue;
                    if (((SolidObject) children[i]).isSave()) return true;
                }
            }
        }
        return isSave;
    }

    @Override
    public boolean isSeal() {
        final int v = AttrUtil.getInt(others, 16430);
        if (!AttrUtil.isSet(v)) {
            return false;
        } else {
            return (v & (1 << 1)) != 0;
        }
    }

    @Override
    public boolean isSelected() {
        // Any non-zero state counts as selected.
        return (getState() != 0);
    }

    @Override
    public boolean isShapeField() {
        return isShapeField;
    }

    public boolean isShapeTypeChangedByUser()
    {
        return isShapeTypeChangedByUser;
    }

    /**
     * 形状是否被修改（标志位 2）。
     */
    @Override
    public boolean isShapeTypeModify()
    {
        int modify = AttrUtil.getInt(others, 16001);
        // Bit value 2 of attribute 16001. An unset attribute reads as false.
        return AttrUtil.isSet(modify) ? (modify & 2) != 0 : false;
    }

    /**
     * 显示边界是否改变。
     */
    @Override
    public boolean isShowBoundsChanged()
    {
        return showBoundsChanged;
    }

    
    public boolean isShowInput()
    {
    	return mShowInput;
    }

    /**
     * 占位符类型是否属于幻灯片占位符
     */
    @Override
    public boolean isSlideHolder()
    {
        switch(getPlaceHolderType())
        {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 24:
                return true;
        }
        return false;
    }

    public final boolean isWPRead()
    {
        return isWPRead;
    }

    @Override
    public Object nextElement()
    {
        return null;
    }

    @Override
    public void justSave(app.autosave.RealTimeSaver saver, emo.doors.DoorsSheet workspace, int index, int position, boolean hasError, int height)
    {
    	
    }

    @Override
    public boolean isVisible()
    {
    	int type = getObjectType();
    	// Type 10 is never visible, whatever the hide flag says.
    	if(type == 10)
    	{
    		return false;
    	}
        return getHide() == 0;
    }

    @Override
    public boolean isTemplateObj()
    {
        int templateObj = AttrUtil.getInt(others, 16025);
        return AttrUtil.isSet(templateObj) ? templateObj != 0 : false;
    }

    @Override
    public boolean isSmartArt()
    {
        // Any value above -1, or exactly -2, marks smart art.
        return getSmartArt_Type() > -1 || getSmartArt_Type() == -2;
    }

    /**
     * 获得表格布局属性
     */
    @Override
    public boolean isTableLayout()
    {
    	// 属性未设置时先设置默认值，再读取
        int isTable = AttrUtil.getInt(others, 16304);
        // When the attribute is unset, a default from the sheet options is stored and the value is
        // read again. This relies on setTableLayout leaving the attribute set.
        if(!AttrUtil.isSet(isTable))
        {
            setTableLayout(SheetOptions.isAllowEdit());
        	return isTableLayout();
        }
        return (isTable == 1);
    }

    @Override
    public boolean isYutong()
    {
        int value = AttrUtil.getInt(others, 16381);
        return AttrUtil.isSet(value) ? value == 1 : false;
    }

    @Override
    public boolean isVerticalFlip()
    {
        return shareLib.getInt(getSolidAttRow(), getSharedAttrIndex(), -416) == 1;
    }

    @Override
    public void moveByValue(float dx1, float dy1, float dx2, float dy2, int cursor)
    {
    	if (getPositionLock() == 1 && !isOpen)
    		return;
    	
        // Deltas under 0.001 in every component count as no change.
        if (Math.abs(dx1) < 0.001 && Math.abs(dy1) < 0.001 && Math.abs(dx2) < 0.001 && Math.abs(dy2) < 0.001)
            return;
        
        // start records whether a resize was already underway before this call. Only a resize
        // begun here is ended here.
        boolean start = this.isResize;
        // Equal deltas for both corners mean a pure move. Unequal deltas mean a resize.
        boolean flag = Math.abs(dx1 - dx2) < 0.001 && Math.abs(dy1 - dy2) < 0.001;
        // A size lock blocks resizing but still allows a pure move. An open object ignores both
        // locks.
        if (this.isLockSize() && !flag && !isOpen) //大小锁定时不允许修改。
        {
            return;
        }
        if (flag)
            this.isMouseMove = true;
        if (!flag && !start)
        {
            beginResize();
        }
        BaseShape shape = this.getShapeByPointer();
        if (shape != null)
            shape.moveByValue(dx1, dy1, dx2, dy2, cursor);
        // The fields move the top-left corner by (dx1, dy1) and change the size by the corner
        // difference. For example, dx1=2, dy1=3, dx2=5, dy2=3 gives posX+2, y+3, width+3,
        // height+0.
        if (!this.isResize)
        {
            this.posX += dx1;
            this.y += dy1;
            this.width += dx2 - dx1;
            this.height += dy2 - dy1;
        }
        if (!flag && !start)
        {
            endResize();
            if (!isOpen)
                setShapeChanged(0);
        }
        else if (!isOpen || !ShapeHelper.isChartShapeType(getShapeType(), true))
        {
            setShapeChanged(0);
        }
        // The cached drawer is shifted only on a pure move with cursor 0.
        if (flag && drawer != null && cursor == 0)
        {
            drawer.moveBy(dx1, dy1);
        }
        this.isMouseMove = false;
        this.recalPoint = true;
        if (CanvasUtil.getCanvasOf(this) != null)
        {
            setRecalPath(true);
        }
    }

    /**
     * 移动节点，辅助对象和雇员对象一起移动
     */
    @Override
    public void moveNode(float dx, float dy)
    {
        // Assistant and employee objects get the same delta and are marked changed. Their own
        // moveNode moves their attached objects in turn.
        this.moveByValue(dx, dy, dx, dy, 0);
        this.pointIsChanged = true;
        int assistCount = getAssistCount();
        // The loop assumes the count does not exceed the array length.
        for (int i = 0; i < assistCount; i++)
        {
            assistObjects[i].moveNode(dx, dy);
            assistObjects[i].setPointIsChanged(true);
        }
        int employeeCount = getEmployeeCount();
        for (int i = 0; i < employeeCount; i++)
        {
            employeeObjects[i].moveNode(dx, dy);
            employeeObjects[i].setPointIsChanged(true);
        }
    }

    
    public void lockRatio()
    {
    }

    public boolean needDelayPaint()
    {
        int fillType = FillPaintKit.getFillType(shareLib, getFillAttRow(), getPaintFillLib());
        // Fill types 1 and 3 always need delayed painting, whatever the object type.
        if (fillType == 1 || fillType == 3)
        {
            return true;
        }
        int type = getObjectType();
        return type == 0 || type == 29 || type == 7 || type == 17 || type == 21 || type == 3
                || getDataByPointer() instanceof emo.doors.GeneralObject;
    }

    public final boolean isUndo()
    {
        return isUndo;
    }

    public boolean isTransparency()
    {
        // Groups always count as transparent.
        if (isGroup())
        {
            return true;
        }
        // A gradient-type fill with a fill type other than -1, or with opacity 0, is opaque.
        if ((FillPaintKit.isFillOn(shareLib, getFillAttRow(), getPaintFillLib()))
                && (FillPaintKit.getFillType(shareLib, getFillAttRow(), getPaintFillLib()) != -1 ||
                FillPaintKit.getTransparency(shareLib, getFillAttRow(), getFillAttLib()) == 0))
        {
            return false;
        }
        ShapeEditor shapEditor = getDataByPointer();
        switch (getObjectType())
        {
            case 0:
                // For a picture, a missing transparency color means opaque. A null picture, or one
                // with a transparency color, falls through to the transparent cases.
                Picture pic = (Picture)shapEditor;
                if (pic != null && pic.getTransparencyColor() == null)
                    return false;

            case 1:
            case 2:
            case 5:
            case 7:
            case 10:
                return true;
        }
        return false;
    }

    @Override
    public void paint(Graphics g, double scaleX, double scaleY, Point2D translate)
    {
    	paint(g, scaleX, scaleY, translate, false, false);
    }

    @Override
    public void paint(Graphics g, double scaleX, double scaleY, Point2D translate, boolean scale, boolean flag)
    {
    	paint(g, scaleX, scaleY, translate, scale, false, flag);
    }

    @Override
    public void paint(Graphics g, double scaleX, double scaleY, Point2D translate, boolean scaleShape, boolean scaleActText, int shadeType, int backType)
    {
    	paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, shadeType, backType, false);
    }

    @Override
    public void paint(Graphics g, double scaleX, double scaleY, Point2D translate, boolean scaleShape, boolean scaleActText, int shadeType, int backType, boolean status)
    {
    	paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, shadeType, backType, status, false);
    }

    /**
     * 绘制图形；有辉光、阴影或倒影效果时先绘制到缓冲图像，再连同效果一起绘制。
     * @param g 绘制目标
     * @param scaleX x方向缩放比例
     * @param scaleY y方向缩放比例
     * @param translate 平移量，可以为null
     */
    @Override
    public void paint(Graphics g, double scaleX, double scaleY, Point2D translate, boolean scaleShape, boolean scaleActText, int shadeType, int backType, boolean status, boolean arrowOnly)
    {    	
    	boolean reflect = PathUtil.hasShineEffect(this);
    	boolean shadow = PathUtil.hasShadowEffect(this);
    	boolean reflection = PathUtil.hasReflection(this);

    	// Pictures (type 0) always take the effect path. Other types need a nonzero shade type and
    	// back type 0.
    	boolean payable = getObjectType() == 0 || !(shadeType == 0 || backType != 0);
    	// A Projector paint proxy bypasses the effect buffer and goes straight to _paint.
    	if ((reflect || shadow || reflection) && payable && (objPaintProxy == null || !(objPaintProxy instanceof Projector)))
    	{
    		// 处理辉光 阴影 倒影
    		EffectBuilder effectBuilder = new EffectBuilder();
    		// 设置辉光
            SharedAttrLib attrLib = getShareAttLib();
    		{
                int id = getShineAttRow();
                int lib = getShineAttLib();
    			float level = ParagraphAttrHelper.getMaxLevel(attrLib, id, lib);
    			effectBuilder.setGlowSize(0, (float)(level * Units.scale * scaleX));

                int weight = ParagraphAttrHelper.getWeight(attrLib, id, lib);
                Color tintColor = ParagraphAttrHelper.getTint(attrLib, id, lib);
                int opacity = ParagraphAttrHelper.getOpacity(attrLib, id, lib);
                float shift = (float)(ParagraphAttrHelper.getShift(attrLib, id, lib) * Units.scale * scaleX);

                int colorIndex = CharAttrHelper.getHighlight(attrLib, id, lib); // 颜色索引
                // Indices 0 to 11 take the color from the parent's color scheme. If there is no
                // scheme, the stored tint is kept.
                if (colorIndex >= 0 && colorIndex <= 11)
                {
                    ColorScheme scheme = getParent().getColorScheme();
                    if (scheme != null)
                        tintColor = scheme.getSchemeValue(colorIndex);
                }
                effectBuilder.setGlow(weight, tintColor, opacity, shift);
    		}

    		// 设置阴影
            int shapeEffect;
            float scaleShadowX;
            float scaleShadowY;
            {
                int id = getShadowAttRow();
                int lib = getShadowAttLib();
                shapeEffect = CharAttrHelper.getVariant(attrLib, id, lib); //效果

                int mode = CharAttrHelper.getMode(attrLib, id, lib); //方式
                Color shadowColor = CharAttrHelper.getCharColor(attrLib, id, lib); //颜色
                int shadowColorIndex = CharAttrHelper.getHighlight(attrLib, id, lib); // 颜色索引
                if (shadowColorIndex >= 0 && shadowColorIndex <= 11) {
                    ColorScheme scheme = getParent().getColorScheme();
                    if (scheme != null)
                        shadowColor = scheme.getSchemeValue(shadowColorIndex);
                }

                // The shadow opacity is rounded down with integer division. A stored 0 gives 100,
                // 255 gives 0, and 128 gives 100 - 12800/255 = 100 - 50 = 50.
                int opacity = 100 - CharAttrHelper.getKerning(attrLib, id, lib) * 100 / 255; //不透明度
                scaleShadowX = CharAttrHelper.getPitch(attrLib, id, lib); //缩放X
                scaleShadowY = CharAttrHelper.getTilt(attrLib, id, lib); //缩放Y

                float skewX = CharAttrHelper.getSkew(attrLib, id, lib);
                float skewY = CharAttrHelper.getSlant(attrLib, id, lib);
                float radius = (CharAttrHelper.getGutter(attrLib, id, lib) * Units.scale);
                float followObj = CharAttrHelper.getPadding(attrLib, id, lib);
                float distance = (float)(CharAttrHelper.getMargin(attrLib, id, lib) * Units.scale * scaleX);
                effectBuilder.setShadow(shapeEffect, mode, shadowColor, opacity, scaleShadowX, scaleShadowY, skewX, skewY, radius, followObj, distance);
            }

            // 设置倒影属性 
    		{
                int id = getReflectAttRow();
                int lib = getReflectAttLib();
	    		int type = ParagraphAttrHelper.getKind(attrLib, id, lib);
	    		int spacingMode = ParagraphAttrHelper.getSpacingMode(attrLib, id, lib);
	    		float transparent = ParagraphAttrHelper.getLineSpacing(attrLib, id, lib);
	    		float z = (float)(ParagraphAttrHelper.getScale(attrLib, id, lib) * Units.scale * scaleY);
	    		float shift = ParagraphAttrHelper.getOffset(attrLib, id, lib) * Units.scale;
	    		effectBuilder.setReflection(type, spacingMode, transparent, z, shift);
    		}
    		
            double tx = (translate == null) ? 0.0d : translate.getX();
            double ty = (translate == null) ? 0.0d : translate.getY();
            // A gradient-type fill counts as an image unless its fill type is nonzero and its
            // opacity is 100. Without such a fill, only object types 0 and 17 count.
            boolean isImageType = FillPaintKit.isFillOn(attrLib, getFillAttRow(), getFillAttLib());
            if (isImageType)
            {
                if (FillPaintKit.getFillType(attrLib, getFillAttRow(), getFillAttLib()) != 0 &&
                            FillPaintKit.getTransparency(attrLib, getFillAttRow(), getFillAttLib()) == 100) {
                    isImageType = false;
                }
            }
            else
            {
                isImageType = getObjectType() == 0 || getObjectType() == 17;
            }
            ShapeTransform mainShape = null, shadowShape = null, reflectShape = null, shape = null, copyShape = null;
            Shape path = null;
            boolean cache = false;
            int key = effectBuilder.getKey();
            // The cache is used unless redrawing is suppressed and an animation has changed the
            // color. Both conditions must hold to skip it.
            if (enableCacheDrawing && (!PGRenderUtils.isNoRedrawing() || !isAniChangeColor))
                mainShape = EnhancedEffectImageLib.Instance().getCachedShapeImage(this, key);
            // A cached image is reused only if it was made at exactly the current scaleX and
            // scaleY.
            boolean paintShape = mainShape == null || mainShape.getSkewX() != scaleX || mainShape.getSkewY() != scaleY;
            if (paintShape)
            {
                Rectangle2D.Float bounds = _getObjectShowBounds(6, null);
                // The buffer size is the scaled bound, rounded, plus 4 pixels. That covers the
                // 2-pixel depth and rotation offsets on each side used in the translate below. For
                // example, width 100 at scaleX 1.5 gives 150 + 4 = 154.
                long bufferSize = (long)(bounds.width * scaleX + 0.5) + 4;
                long bufferSize2 = (long)(bounds.height * scaleY + 0.5) + 4;
                // The buffer is capped at 0x1000000 (16,777,216) pixels, for example 4096 x 4096.
                // If it would be larger, the method returns and nothing is drawn, neither the
                // shape nor its effects.
                if (bufferSize * bufferSize2 > 0x1000000)
                {
                    return;
                }
                shape = new ShapeTransform((int) bufferSize, (int) bufferSize2, 2);
                shape.setStartX((int)(bounds.x * scaleX + tx + 0.5));
                shape.setStartY((int) (bounds.y * scaleY + ty + 0.5));
                shape.setAreaHeight((int)(bounds.height * scaleY + 0.5));
                shape.setAreaWidth((int)(bounds.width * scaleX + 0.5));                        
                shape.setDepth(2);
                shape.setRotation(2);
                // setScaleX/Y store the translation and setSkewX/Y store the scale factors. The
                // cache checks compare getSkewX/Y with the current scale, so an image made at
                // another zoom is redrawn.
                shape.setScaleX(tx);
                shape.setScaleY(ty);
                shape.setSkewX(scaleX);
                shape.setSkewY(scaleY);

                Graphics2D bufferG = (Graphics2D)shape.getGraphics();
                bufferG.translate(-shape.getStartX() + shape.getDepth(), -shape.getStartY() + shape.getRotation());
                bufferG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int objType = getObjectType();
                boolean flag = objType != 0 && objType != 17 && objType != 5 && objType != 6;
                // Object types other than 0, 17, 5 and 6 are first painted with shade type 1.
                int realShadeType = flag ? 1 : shadeType;
                _paint(bufferG, scaleX, scaleY, translate, scaleShape, scaleActText, realShadeType, backType, status, arrowOnly);
                bufferG.dispose();

                Shape shap = getFinalShape();
                path = ShapeHelper.transformShape(shap, scaleX, scaleY, translate);
                // Effect variant 2 gets a bevel on image-type fills without a 3D effect, and it
                // gets no separate shadow image below.
                if (shapeEffect == 2 && isImageType && !PathUtil.hasThreeDEffect(this)) {
                    effectBuilder.applyBevel(getTotalAngle(), path, shape, scaleX, scaleY);
                }
                double width = BorderAttrHelper.getRadius(shareLib, getLineAttRow(), sharedAttr_line) * Units.scale * scaleX;
                BasicStroke dashStroke = null;
                // A dashed outline stroke is applied only when the scaled line radius exceeds 2
                // pixels.
                if (width > 2) dashStroke = new BasicStroke((float)width);
                if (dashStroke != null)
                {
                    path = dashStroke.applyTo(path);
                }

                if (reflect)
                {
                    mainShape = effectBuilder.applyEdge(path, shape);
                }
                else
                    mainShape = shape;
                ShapeEditor text;
                // The copy must be taken before the buffer is cleared and repainted below. That
                // way the scaled shadow of a text object is built from the first (shade type 1)
                // rendering, not the repainted one.
                if ((scaleShadowX != 1.0f || scaleShadowY != 1.0f) && (text = getDataByPointer()) != null && text instanceof TextObject && !isImageType)
                {

                    copyShape = new ShapeTransform(mainShape.getWidth(), mainShape.getHeight(), mainShape.getImageType());

                    copyShape.getGraphics().drawImage(mainShape, 0, 0, null);
                    copyShape.setStartX(mainShape.getStartX());
                    copyShape.setStartY(mainShape.getStartY());
                    copyShape.setAreaWidth(mainShape.getAreaWidth());
                    copyShape.setAreaHeight(mainShape.getAreaHeight());
                    copyShape.setDepth(mainShape.getDepth());
                    copyShape.setRotation(mainShape.getRotation());
                    copyShape.setScaleX(mainShape.getScaleX());
                    copyShape.setScaleY(mainShape.getScaleY());
                    copyShape.setSkewX(mainShape.getSkewX());
                    copyShape.setSkewY(mainShape.getSkewY());
                }
                else
                    copyShape = null;
                
                // With shade type -1, the buffer is wiped and painted again with shade type 0. The
                // shadow of a scaled text object still uses the earlier copy.
                if (shadeType == -1 && this.objectType != 0 && this.objectType != 17 && objType != 5 && objType != 6)
                {
                    // 清空缓冲后重新绘制一遍
                    bufferG = (Graphics2D) mainShape.getGraphics();
                    com.android.java.awt.GraphicsUtil.fillRect(bufferG, 0, 0, mainShape.getWidth(), mainShape.getHeight());
                    bufferG.translate(-mainShape.getStartX() +  mainShape.getDepth(), -mainShape.getStartY() + mainShape.getRotation());
                    _paint(bufferG, scaleX, scaleY, translate, scaleShape , scaleActText, 0, backType, status, arrowOnly);
                    bufferG.dispose();
                }
                // The image is cached only when it was painted in this call. Pictures whose
                // painting failed are never cached, and image types are not cached while a
                // thumbnail is being generated.
                if ((!isImageType || !PGRenderUtils.isGeneratingThumbnail())
                        && (getObjectType() == 0 && !isPaintError || getObjectType() != 0))
                {
                    cache = true;
                }
            }

            if (shadow && shapeEffect != 2)
            {
                if(enableCacheDrawing)
                    shadowShape = EnhancedEffectImageLib.Instance().getCachedShadowImage(this, key);
                else
                    shadowShape = null;
                if (shadowShape == null || shadowShape.getSkewX() != scaleX || shadowShape.getSkewY() != scaleY)
                {
                    // The outline may not exist yet when the main image came from the cache. It is
                    // built here the same way as in the paint branch.
                    if (path == null) {
                        Shape finalShape = getFinalShape();
                        path = ShapeHelper.transformShape(finalShape, scaleX, scaleY, translate);
                        double width = BorderAttrHelper.getRadius(shareLib, getLineAttRow(), sharedAttr_line) * Units.scale * scaleX;
                        BasicStroke dashStroke = null;
                        if (width > 2) dashStroke = new BasicStroke((float) width);
                        if (dashStroke != null) {
                            path = dashStroke.applyTo(path);
                        }
                    }

                    shadowShape = effectBuilder.buildShadow(this, path, copyShape == null ? mainShape : copyShape, scaleX, scaleY, translate, scaleShape, scaleActText, shadeType, backType, status);
                    EnhancedEffectImageLib.Instance().addCachedShadowImage(this, shadowShape, key);
                    // The copy is needed only to build this shadow, so it is flushed straight
                    // after.
                    if (copyShape != null) copyShape.flush();
                }
            }
            else
                shadowShape = null;

            if (reflection)
            {
                if(enableCacheDrawing)
                    reflectShape = EnhancedEffectImageLib.Instance().getCachedReflectImage(this, key);
                else
                    reflectShape = null;
                if (reflectShape == null || reflectShape.getSkewX() != scaleX || reflectShape.getSkewY() != scaleY)
                {
                    if (path == null) {
                        Shape finalShape = getFinalShape();
                        path = ShapeHelper.transformShape(finalShape, scaleX, scaleY, translate);
                        double width = BorderAttrHelper.getRadius(shareLib, getLineAttRow(), sharedAttr_line) * Units.scale * scaleX;
                        BasicStroke dashStroke = null;
                        if (width > 2) dashStroke = new BasicStroke((float) width);
                        if (dashStroke != null) {
                            path = dashStroke.applyTo(path);
                        }
                    }
                    reflectShape = effectBuilder.buildReflection(path, mainShape, shadowShape, true);
                    EnhancedEffectImageLib.Instance().addCachedReflectImage(this, reflectShape, key);
                }
            }
            else
                reflectShape = null;

            // Drawing order is reflection, then shadow, then the main image, so the shape ends on
            // top. Each image is placed at start - padding + current tx - stored tx. For example,
            // start 50, depth 2, stored tx 10 and current tx 30 give 68, so a cached image drawn
            // at another translation still lands in place.
            if (reflectShape != null)
                g.drawImage(reflectShape, (int)(reflectShape.getStartX() - reflectShape.getDepth() + tx - reflectShape.getScaleX()), 
                        (int)(reflectShape.getStartY() - reflectShape.getRotation() + ty - reflectShape.getScaleY()), null);
            if (shadowShape != null)
                g.drawImage(shadowShape, (int)(shadowShape.getStartX() - shadowShape.getDepth() + tx - shadowShape.getScaleX()), 
                        (int)(shadowShape.getStartY() - shadowShape.getRotation() + ty - shadowShape.getScaleY()), null);
            g.drawImage(mainShape, (int)(mainShape.getStartX() - mainShape.getDepth() + tx - mainShape.getScaleX()),
                    (int)(mainShape.getStartY() - mainShape.getRotation() + ty - mainShape.getScaleY()), null);
            if (cache)
                EnhancedEffectImageLib.Instance().addCachedShapeImage(this, mainShape, key);

            return ;
        }
        
    	_paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, shadeType, backType, status, arrowOnly);
    }

    @Override
    public void paint(Graphics g, double scaleX, double scaleY, Point2D translate, boolean scaleShape, boolean scaleActText, int backType, boolean status, boolean arrowOnly)
    {
        if (getObjectType() != 10)
        {
            paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, -1, backType, status, arrowOnly);
        }
        else if (isVisible())
        {
            paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, -1, backType, status, arrowOnly);
        }
    }

    @Override
    public void paint(Graphics g, double scaleX, double scaleY, Point2D translate, boolean scaleShape, boolean scaleActText, boolean status)
    {
        paint(g, scaleX, scaleY, translate, scaleShape, scaleActText, 0, status, false);
    }

	@Override
	public boolean isTextBoundsAvlid()
	{
		// Bounds count as valid when either dimension is positive, so a zero-width line still
		// qualifies.
		return textBounds != null && (textBounds.getWidth() > 0 || textBounds.getHeight() > 0);
	}

	@Override
	public boolean isTextFullSize()
	{
		return isTextFullSize;
	}

    /**
     * Paints the data object inside the text bounds of this shape, applying rotation, text flip
     * and, while layout is calculated, a resolution scale.
     */
    public void paintContent(Graphics G2, double zoom, double visualZoom,
                             Point2D offset, boolean isPrinting, boolean isPreview, int penFlag, boolean calculateLayout) {
        ShapeEditor obj = getDataByPointer();

        if (obj == null) {
            // With no data object, only a type 5 node with no fill path, outside application type
            // 2, gets its bounds read; nothing else is drawn.
            if(getSmartArt_NodeType() == 5 && FillPaintKit.getTextureFilePath(shareLib,getFillAttRow(),getPaintFillLib()) == null 
            		&& getApplicationType() != 2) {
        		FontFitter.readBounds(G2, this, zoom, visualZoom, offset);
            }
        	return;
        }

        boolean editing = obj.isEditing();
        if (!calculateLayout && !PGRenderUtils.isNoRedrawing()) {
            // A text object that is not being edited and holds only enter marks gets the title
            // text drawn, with a missing offset taken as 0.
            if (getNodeType() != 0 && !obj.isEditing() &&
                    (obj.getContentType() == 7 &&
                            !((TextObject) obj).hasContentExceptEnter())) {
                double tx = offset != null ? offset.getX() : 0.0d;
                double ty = offset != null ? offset.getY() : 0.0d;
                OrganizationLayout.drawTip(G2, (float) (getX() * zoom + tx),
                        (float) (getY() * visualZoom + ty), (float) (getWidth() * zoom),
                        (float) (getHeight() * visualZoom), this);
            }
        }

        if (getApplicationType() != 2) {
            if (obj != null
                    && obj.getContentType() == 7) {
                // Outside application type 2, text smaller than 1 unit in either direction is not
                // painted.
                if (getWidth() < 1f || getHeight() < 1f) {
                    return;
                }
            }
        }

        boolean hasTextRotate = true;
        // While an unlinked text or type 15 object is being edited on screen, application type 1
        // goes on without text rotation. Other types stop here unless paste-link building is on.
        if (!isLinkBox && obj != null
                && (obj.getContentType() == 7 || obj
                .getContentType() == 15)
                && editing && !PGRenderUtils.isNoRedrawing() && !isPreview) {
            if (getApplicationType() == 1) {
                hasTextRotate = false;
            } else if (!PasteLinkFlags.getBuilding()) {
                return;
            }
        }

        // The offset is in zoomed units, and paint receives unzoomed coordinates. For example, an
        // offset of 50 at zoom 2 gives 25.
        double off_x = offset != null ? offset.getX() / zoom : 0;
        double off_y = offset != null ? offset.getY() / visualZoom : 0;

        Rectangle2D shape = (ShapeHelper.hasTextContent(this)) ?
                ShapeHandleUtil.getTextBounds(this, 1d, 1d, null) : getShapeByPointer().getTextSize();
        boolean isText = obj.getContentType() == 7;
        boolean textRotate = isText && TextAttrUtil.isTextRotateWithShape(
                shareLib, getTextAttRow(), getTextAttLib());
        // Text follows its rotate-with-shape attribute; other content rotates only while not being
        // edited.
        textRotate = isText ? textRotate : !editing;
        textRotate = (hasTextRotate) && textRotate;
        float angle = getTotalAngle();
        int flip = getFlip();
        int textFlip = 0;
        if (textRotate && obj.getContentType() == 7) {
            textFlip = TextAttrUtil.getTextFlip(getShareAttLib(),
                    getTextAttRow(), getTextAttLib());
        }
        if ((isText && angle != 0) || (!isText && editing)) {
            if (textRotate) {
                Point2D p = getFinalCenterPoint(1d, 1d, null);
                AffineTransform at = ShapeHelper.createTransform();
                double theta = angle * Math.PI / 180;
                // Rotating the box about the shape centre and then back about its own rotated
                // centre leaves its size and orientation unchanged and only moves its centre to
                // where the rotation carries it; the angle itself is still passed to paint.
                at.setToRotation(theta, p.getX(), p.getY());
                Shape gpath = at.createTransformedShape(shape);
                Rectangle2D bds = gpath.getBounds2D();
                at.setToRotation(-theta, bds.getCenterX(), bds.getCenterY());
                gpath = at.createTransformedShape(gpath);

                shape = gpath.getBounds2D();
            } else {
                // Edited non-text is centred on the shape's final centre. The angle is dropped so
                // the content is drawn upright.
                if (!isText) {
                    Point2D p = getFinalCenterPoint(1d, 1d, null);
                    shape.setFrame(shape.getX() + p.getX()
                            - shape.getCenterX(), shape.getY() + p.getY()
                            - shape.getCenterY(), shape.getWidth(), shape
                            .getHeight());
                }
                angle = 0f;
            }
        } else {
            boolean noText = !isText || !textRotate;
            // Because noText is always true for non-text, this recentres non-text whenever the
            // angle is non-zero or textRotate is set.
            if (((angle != 0 || (textRotate && noText))) && !isText) {
                // The centre cache is turned off before getFinalCenterPoint, so a chart being
                // dragged is centred from its current position.
                if (isDragging && getDataByPointer() instanceof ApplicationChart) {
                    // 拖动图表对象时关闭中心点缓存
                    getShapeByPointer().setCacheCenter(false);
                }
                Point2D p = getFinalCenterPoint(1d, 1d, null);
                shape.setFrame(shape.getX() + p.getX()
                        - shape.getCenterX(), shape.getY() + p.getY()
                        - shape.getCenterY(), shape.getWidth(), shape
                        .getHeight());
            }
        }

        // Text flips 1 to 3 move the box centre by 90, 180 or 270 degrees about the shape centre.
        // A flipped shape moves it another 180 degrees, and that extra 180 is added to the angle
        // further down.
        if (textFlip >= 1 && textFlip <= 3) {
            Point2D p = getFinalCenterPoint(1d, 1d, null);
            AffineTransform at = ShapeHelper.createTransform();
            double theta = 0;
            if (textFlip == 1) {
                theta = Math.PI / 2;
            } else if (textFlip == 2) {
                theta = Math.PI;
            } else if (textFlip == 3) {
                theta = Math.PI * 3 / 2;
            }
            if (flip >= 1) {
                theta += Math.PI;
            }
            at.setToRotation(theta, p.getX(), p.getY());
            double[] pt = new double[]{shape.getCenterX(), shape.getCenterY()};
            at.transform(pt, 0, pt, 0, 1);
            double width = shape.getWidth();
            double height = shape.getHeight();
            // Only the centre moves; width and height are kept, even for a 90 degree turn.
            shape.setFrame(pt[0] - width / 2, pt[1] - height / 2, width, height);
            if (textFlip == 1) {
                angle += 90f;
            } else if (textFlip == 2) {
                angle += 180f;
            } else if (textFlip == 3) {
                angle += 270f;
            }
        }

        //根据翻转添加颠倒的角度
        if (isText && textRotate && flip >= 1) {
            angle += 180f;
        }
        // This keeps a positive angle below 360. For example, 300 + 90 + 180 = 570 becomes 210. A
        // negative angle stays negative.
        angle %= 360;
        Graphics G = G2;
        // The hints are saved here so the antialiasing changes below can be restored after
        // painting.
        RenderingHints hints = G.getRenderingHints();

        if (obj instanceof IsfDataObject) {
            G.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            obj.paint(G2,
                    (float) (shape.getX() + off_x), (float) (shape.getY() + off_y),
                    (float) shape.getWidth(), (float) shape.getHeight(),
                    angle, flip, (float) zoom, (float) visualZoom,
                    isPrinting, getApplicationType() == 2 &&
                            isPreview ? penFlag | 4 | (isOutline ? 3 : 0) :
                            (isReverseColor ? penFlag + 100 : penFlag), calculateLayout);
            G.setRenderingHints(hints);
        } else {
            // Antialiasing is turned off only on screen. The saved hints are likewise restored
            // only when not printing.
            if (!isPrinting) {
                G.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }

            if (obj instanceof ChartObject) {
                ((ChartObject) obj).setSolidObject(this);
            }

            Point2D newOff = (offset == null) ? null :
                    new Point2D.Double(offset.getX(), offset.getY());

            // 计算排版时按分辨率缩放文字的绘制
            float textScale = 1.0F;
            boolean scalText = calculateLayout &&
                    Theme.arrowSign != 1 &&
                    ShapeFunctions.hasTextOrContent(this) &&
                    !OFDGraphicsUtil.isOfdFont(G);
            if (scalText) {
                // Layout runs at the text resolution, so zoom is scaled down and the graphics
                // scaled up by the inverse. For example, a resolution of 96 gives a textScale of
                // 0.75 and a graphics scale of about 1.333, and their product leaves the drawn
                // size at the original zoom.
                textScale = 72.0F / TextControl.dpi[0];
                G.scale(1.0F / textScale, 1.0F / textScale);
                zoom *= textScale;
                visualZoom *= textScale;
                if (newOff != null) {
                    newOff.setLocation(newOff.getX() * textScale, newOff.getY() * textScale);
                }
            }

            obj.paint(G2, (float) (shape.getX() + off_x), (float) (shape.getY() + off_y),
                    (float) shape.getWidth(), (float) shape.getHeight(),
                    angle, flip, (float) zoom, (float) visualZoom, isPrinting,
                    getApplicationType() == 2 &&
                            isPreview ? penFlag | 4 | (isOutline ? 3 : 0) :
                            (isReverseColor ? penFlag + 100 : penFlag), calculateLayout);

            // This undoes the 1/textScale scale applied above. It must stay after paint, or every
            // later drawing on G keeps the enlarged scale.
            if (scalText) {
                G.scale(textScale, textScale);
            }
            if (!isPrinting && hints != null) {
                G.setRenderingHints(hints);
            }

        }
    }

    /**
     * Moves every shared attribute index from the source sheet's library to the target's. It then
     * moves the shape cell object in column 26 and the data cell object in column 48 whenever its
     * pointer is not -1, and switches this object to the target sheet last.
     */
    @Override
    public void prepareMove(DoorsSheet sourceSheet, int oldRow, DoorsSheet targetSheet, int newRow, int type, int flag) {
        SharedAttrLib sourceLib = sourceSheet.getParent().getSharedAttrLib();
        SharedAttrLib targetLib = targetSheet.getParent().getSharedAttrLib();

        int temp = getAttrType();
        // Only a positive attribute type has an index to transfer.
        if (temp > 0) {
            temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp,
                    getSharedAttrIndex());
            setSharedAttrIndex(sourceLib, targetLib, temp, type, flag);
        }
        others = AttrUtil.moveOthers(others,
                getOtherSheet(sourceSheet), targetSheet, type, flag);

        temp = getFillAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_fill);
        setFillAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getLineAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_line);
        setLineAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getFillAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_lineOther);
        setLineOtherAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getShadowAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_shadow);
        setShadowAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getThreeDAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_threeD);
        setThreeDAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getTextAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_text);
        setTextAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getReflectAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_reflection);
        setReflectAttrIndex(sourceLib, targetLib, temp, type, flag);

        temp = getShineAttRow();
        temp = SharedAttrLib.transferAttr(sourceLib, targetLib, temp, sharedAttr_shine);
        setShineAttrIndex(sourceLib, targetLib, temp, type, flag);
        if (getShapePointer() != -1) {
            temp = AttrUtil.moveCellObject(sourceSheet, 26, getShapePointer(),
                    targetSheet, 26, -1, type, flag);
            setShapePointer(temp);
        }

        if (getDataPointer() != -1) {
            temp = AttrUtil.moveCellObject(sourceSheet, 48, getDataPointer(),
                    targetSheet, 48, -1, type, flag);
            setDataPointer(temp);
        }
        setCellObjectSheet(targetSheet);
    }

    /**
     * Works on a clone, and only the ends of each connector that point at this object are
     * detached. The emptied clone is then stored, so the connector list ends up empty.
     */
    @Override
    public void removeAllConnector() {
        Vector<ShapeObject> connectors = getConnectorsByPointer();
        Vector<ShapeObject> connectorsCopy = null;
        if (connectors != null && connectors instanceof Vector<?>) {
            connectorsCopy = (Vector<ShapeObject>) connectors.clone();
        }
        if (connectorsCopy != null) {
            for (int i = connectorsCopy.size() - 1; i >= 0; i--) {
                ShapeObject so = connectorsCopy.get(i);
                // Every entry's shape must be a Connector, or this cast throws.
                AbsConnector connector = (Connector) so.getShapeByPointer();
                if (connector.getStartAim() == this) {
                    connector.setStartAim(so, null);
                }
                if (connector.getEndAim() == this) {
                    connector.setEndAim(so, null);
                }
            }
            connectorsCopy.removeAllElements();
            setConnectorsByPointer(connectorsCopy);
            CompositeObject group = CanvasUtil.getGroupOf(this);
            if (group != null) {
                group.setConnectorChange();
            }
        }
    }

    /**
     * The path is a cell object column in column 49, and its parent link is cleared. Returns the
     * position of the removed entry, or -1 when there is no path list.
     */
    @Override
    public int removeAnimationPath(int path) {
        showBoundsChanged = true;
        int index = -1;
        int[] passby = getAnimationPathByPointer();
        if (passby != null) {
            ShapeObject obj = (ShapeObject) cellObjectSheet.getCellObject(49, path);
            if (obj != null) {
                obj.setParentObject(null);
            }
            int length = passby.length;
            if (length == 1) {
                setAnimationPathByPointer(null);
                index = 0;
            } else {
                int[] temp = new int[length - 1];
                int pos = 0;
                for (int i = 0; i < length; i++) {
                    if (path != passby[i]) {
                        temp[pos++] = passby[i];
                    } else {
                        index = i;
                    }
                }
                setAnimationPathByPointer(temp);
            }
        }
        return index;
    }

    /**
     * Entries are matched by the column number of the given path.
     */
    @Override
    public int removeAnimationPath(ShapeObject path) {
        showBoundsChanged = true;
        int index = -1;
        int[] passby = getAnimationPathByPointer();
        if (passby != null) {
            path.setParentObject(null);
            int length = passby.length;
            if (length == 1) {
                setAnimationPathByPointer(null);
                index = 0;
            } else {
                int[] temp = new int[length - 1];
                int pos = 0;
                int row = path.getColumnNumber();
                for (int i = 0; i < length; i++) {
                    if (row != passby[i]) {
                        temp[pos++] = passby[i];
                    } else {
                        index = i;
                    }
                }
                setAnimationPathByPointer(temp);
            }
        }
        return index;
    }

    /**
     * The copy is changed and stored, so the vector read earlier is never modified. Returns false
     * when there is no list or the connector is not in it.
     */
    @Override
    public boolean removeConnector(ShapeObject connector) {
        Vector<ShapeObject> v = getConnectorsByPointer();
        if (v != null && v instanceof Vector<?>) {
            v = (Vector<ShapeObject>) v.clone();
            boolean rst = v.remove(connector);
            setConnectorsByPointer(v);
            CompositeObject group = CanvasUtil.getGroupOf(this);
            if (group != null) {
                group.setConnectorChange();
            }
            return rst;
        }
        return false;
    }

    /**
     * Pops the last regroup ID. For example, [3, 7] becomes [3] and returns 7. A single entry is
     * cleared and -1 is returned, as it is for no list.
     */
    @Override
    public int removeLastGroup() {
        int[] old = getRegroupIDByPointer();
        int group = -1;

        if (old != null) {
            int length = old.length;

            if (length == 1) {
                old = null;
            } else {
                group = old[length - 1];
                int[] temp = new int[length - 1];
                System.arraycopy(old, 0, temp, 0, length - 1);
                old = temp;
            }
        }

        setRegroupIDByPointer(old);
        return group;
    }

    /**
     * A null shape is ignored. Without a valid pointer a new column 26 cell object is created and
     * its column kept in shapeColumn; otherwise the existing one is replaced.
     */
    @Override
    public void replaceShape(BaseShape shape) {
        if (shape == null) {
            return;
        }
        int shapePointer = getShapePointer();
        if (!AttrUtil.isSet(shapePointer)) {
            shapeColumn = cellObjectSheet.setCellObject(26, shape);
        } else {
            cellObjectSheet.modifyCellObject(26, shapePointer, shape);
        }

        shapeType = shape.getType();
    }

    /**
     * 根据形状的高和宽重新设置数据区内容的高和宽
     */
    @Override
    public void resetContentSize() {
        resetContentSize(MainApp.getInstance().getActiveMediator());
    }

    /**
     * Skipped while the FC read flag is set, unless painting. Every exception is swallowed, so a
     * failed resize leaves the content unchanged.
     */
    @Override
    public void resetContentSize(EditorController panelCont) {
        if (!inPainting && isFCReadFlag()) {
            return;
        }
        try {
            if (changeContent) {
                ShapeEditor obj = getDataByPointer();
                if (obj != null && obj.getContentType() == 7) {
                    TextObjectEditor tObj = (TextObjectEditor) obj;
                    try {
                        Rectangle2D shp = getDefaultTextSize();
                        // Text sizes are multiplied by the view scale, or by 1 when there is no
                        // controller or view.
                        double scale = panelCont != null && panelCont.getView() != null ? panelCont.getView().getViewScale() : 1d;
                        if (this.isPGFreeTable()) {
                            resizeFTinPG(tObj, shp);//放映自由表时的特殊处理
                        }
                        // Resizing without layout is needed here because dolayoutForFC runs right
                        // after on the first paint.
                        if (firstPaint && fcNeedBool && (!MainApp.getInstance().getPalySymbol()
                                || !isPGFreeTable() || !(tObj instanceof TextObject)
                                || ((TextObject) tObj).getViewForPG() != null)) {
                            tObj.resetSizeNoLayout(-1, -1, (float) (shp.getWidth() * scale), (float) (shp.getHeight() * scale), scale);
                        } else {
                            tObj.resetSize(-1, -1, (float) (shp.getWidth() * scale), (float) (shp.getHeight() * scale), scale);
                        }
                    } catch (Exception exce) {
                    }
                    // A mode of 0 after a first paint or a pending recalculation, otherwise -1.
                    int hasResized = -1;//根据hasResized来重新缓存文字框
                    if (firstPaint) {
                        if (fcNeedBool) {
                            tObj.dolayoutForFC(true);
                            fcNeedBool = false;
                        } else {
                            tObj.dolayout();
                        }
                        hasResized = 0;
                    }
                    if (fcNeedBool && isRecalcText) {
                        fcNeedBool = false;
                        hasResized = 0;
                    }
                    isRecalcText = false;
                    ShapeHandleUtil.recalcTextBoxesWithMode(this, panelCont != null ? panelCont.getView() : null, hasResized);//重算文字框
                } else if (obj != null) {
                    // Sizes are rounded, so a width of 10.5 becomes 11.
                    obj.resetSize(Math.round(getWidth()), Math.round(getHeight()));
                    if (obj.isEditing() && (
                            obj.getContentType() == 31 ||
                                    obj.getContentType() == 32)) {
                        panelCont.stopAll();
                    }
                }
            }
            isRecalcText = false;
        } catch (Exception e) {
        }
    }

    /**
     * Unlike resetContentSize, this also skips while painting. Text boxes are recalculated only
     * when a full resize ran, and the mode is kept in bakRState.
     */
    @Override
    public void resetContentSizeNoLayout(EditorController panelCont) {
        if (isFCReadFlag()) {
            return;
        }
        try {
            if (changeContent) {
                ShapeEditor obj = getDataByPointer();
                if (obj != null && obj.getContentType() == 7) {
                    TextObjectEditor tObj = (TextObjectEditor) obj;
                    boolean hasResized = false;
                    try {
                        Rectangle2D shp = getDefaultTextSize();
                        double scale = panelCont != null && panelCont.getView() != null ? panelCont.getView().getViewScale() : 1d;
                        if (this.isPGFreeTable()) {
                            resizeFTinPG(tObj, shp);//放映自由表时的特殊处理
                        }
                        if (firstPaint && fcNeedBool) {
                            tObj.resetSizeNoLayout(-1, -1, (float) (shp.getWidth() * scale), (float) (shp.getHeight() * scale), scale);
                        } else {
                            hasResized = true;
                            tObj.resetSize(-1, -1, (float) (shp.getWidth() * scale), (float) (shp.getHeight() * scale), scale);
                        }
                    } catch (Exception exce) {
                    }
                    int hasResized_ = -1;//根据hasResized_来重新缓存文字框
                    if (firstPaint) {
                        if (fcNeedBool) {
                            tObj.dolayoutForFC(false);
                            fcNeedBool = false;
                        } else {
                            tObj.dolayout(false);
                        }
                        hasResized_ = 0;
                    }
                    if (fcNeedBool && isRecalcText) {
                        fcNeedBool = false;
                        hasResized_ = 0;
                    }
                    isRecalcText = false;
                    if (hasResized) {
                        ShapeHandleUtil.recalcTextBoxesWithMode(this, panelCont != null ? panelCont.getView() : null, hasResized_);//重算文字框
                    }
                    bakRState = hasResized_;
                } else if (obj != null) {
                    obj.resetSize(Math.round(getWidth()), Math.round(getHeight()));
                }
            }
            isRecalcText = false;
        } catch (Exception e) {
        }
    }

    /**
     * scale holds height divided by width, or 0 for a zero width. Bit 1 of direction marks a
     * negative width and bit 2 a negative height. For example, a width of -200 and a height of 100
     * give a scale of -0.5 and a direction of 1.
     */
    @Override
    public void resetLockParam() {
        scale = 1d;
        direction = 0;
        Rectangle2D bds = getRectBounds();
        if (bds.getWidth() != 0) {
            scale = bds.getHeight() / bds.getWidth();
        } else {
            scale = 0;
        }
        if (bds.getWidth() < 0) {   // 左右方向反转
            direction += 1;
        }
        if (bds.getHeight() < 0) {
            direction += 2;  // 上下方向反转
        }
    }

    // 将objectID设置为未设置状态-1
    @Override
    public void resetObjectID() {
        hasSetID = false;
        objectID = -1;
    }

    @Override
    public void resetRecaltSate() {
        recalcState = 0;
    }

    public void resetValue() {
        mCommentContent = "";
        mNewComment = false;
        mEdit = false;
    }

	@Override
	public void setAbsorbPoints(float[] absorbPoints) {
		int count = 0;
		// A null or empty array clears the cached list and returns before pointIsChanged is set or
		// setAbsorbPointsToDoors runs.
		if(absorbPoints == null) {
			count = 0;
		}else {
			count = absorbPoints.length;
		}
		
		if(count == 0) {
			this.absorbPoints = null;
			return ;
		}
		
		if(this.absorbPoints == null) this.absorbPoints = new ArrayList<>();
		else this.absorbPoints.clear();
		for(int i = 0; i < count; i++) {
			this.absorbPoints.add(absorbPoints[i]);
		}
		pointIsChanged = true;
		
		setAbsorbPointsToDoors();
	}

	public void setAbsorbPointsToDoors() {
		ArrayList<Float> value = absorbPoints;
		int[] v = null;
		int size;
		if(value != null && (size = value.size()) > 0) {
			// 按百分之一的精度转换为整数保存
			v = new int[size];
			for(int i = 0; i < size; i++) {
				// Points are kept in hundredths, e.g. 1.234 becomes 123.
				v[i] = Math.round(absorbPoints.get(i) * 100.0F);
			}
		}
		// An invalid or -1 pointer means nothing is stored yet, so a new cell object is created
		// only for non-null data. Otherwise it is modified in place, and null data resets the
		// pointer to -1.
		int pointer = AttrUtil.getInt(others, 32673);
		if(!AttrUtil.isSet(pointer) || pointer == -1) {
			if(v != null) others = AttrUtil.setAttrInt(others, 32673, cellObjectSheet.setCellObject(77, v), false);
		}else {
			cellObjectSheet.modifyCellObject(77, pointer, v);
			if(v == null) others = AttrUtil.setAttrInt(others, 32673, -1, false);
		}
	}

	
	@Override
	public void setActionClickByPointer(ActionInfo info) {
		int pointer = cellObjectSheet.setCellObject(29, info);
		others = AttrUtil.setAttrInt(others, 32727, pointer, false);
	}

	
	@Override
	public void setActionClickPointer(int pointer) {
		others = AttrUtil.setAttrInt(others, 32727, pointer, false);
	}

	@Override
	public void setActionMoveByPointer(ActionInfo info) {
		int pointer = cellObjectSheet.setCellObject(29, info);
		others = AttrUtil.setAttrInt(others, 32726, pointer, false);
	}

	@Override
	public void setActionMovePointer(int pointer) {
		others = AttrUtil.setAttrInt(others, 32726, pointer, false);
	}

	
	public void setActiveComment(boolean mActiveComment) {
		this.mActiveComment = mActiveComment;
	}

	@Override
	public void setAllowOverlap(boolean allowOverlap) {
		others = AttrUtil.setAttrInt(others, 16303, allowOverlap?1:0, false);
	}

	
	@Override
	public void setAlternativeText(String alt) {
		int alternativePointer = cellObjectSheet.setCellObject(24, alt);
		others = AttrUtil.setAttrInt(others, 32674, alternativePointer, false);
	}

	@Override
	public void setAlternativeTextTitle(String title) {
		int alternativePointer = cellObjectSheet.setCellObject(24, title);
		others = AttrUtil.setAttrInt(others, 32645, alternativePointer, false);
	}

	@Override
	public void setAnchorLock(boolean allowChangePosition) {
		others = AttrUtil.setAttrInt(others, 16302, allowChangePosition?1:0, false);
	}

	public void setAniChangeColor(boolean isAniChangeColor) {
		this.isAniChangeColor = isAniChangeColor;
	}

	public void setAnimationParentObjectColumn(int parentColumn) {
		this.parentColumn = parentColumn;
	}

	public void setAnimationPathByPointer(int[] path) {
		int pathPointer = getAnimationPathPointer();
		// Same pointer rule as the absorb points: create on first non-null path, otherwise modify,
		// and store -1 when the path is null.
		if(!AttrUtil.isSet(pathPointer) || pathPointer == -1) {
			if(path != null) others = AttrUtil.setAttrInt(others, 32729, cellObjectSheet.setCellObject(40, path), false);
		}else {
			cellObjectSheet.modifyCellObject(40, pathPointer, path);
			if(path == null) others = AttrUtil.setAttrInt(others, 32729, -1, false);
		}
	}

	public void setAnimationPathPointer(int pointer) {
		others = AttrUtil.setAttrInt(others, 32729, pointer, false);
	}

	@Override
	public void setApplicationType(int apptype) {
		ShapeEditor editor;
		// Only a real change of type does anything. The editor type is updated only outside FC
		// reading, and type 2 is skipped for odd placeholder types.
		if(convertToSysAppType() != apptype){
			if(!isFCReadFlag()){
				editor = getDataByPointer();
				if(editor instanceof TextObjectEditor){
					TextObjectEditor textEditor = (TextObjectEditor) editor;
					int textApp = apptype;
					if (textApp == 0) {
						textEditor.setEditorType(12);
					}else if (textApp == 1) {
						textEditor.setEditorType(13);
					}else if (textApp == 2 && !(PGRenderUtils.isOddPlaceholderType(getPlaceHolderType()))) {
						textEditor.setEditorType(14);
					}
				}
			}
			// The type is narrowed to a byte, so values outside the byte range wrap.
			appType = (byte) apptype;
			// Any non-zero type clears the base shape's SS info.
			if(apptype != 0){
				BaseShape base = getShapeByPointer();
				if(base != null ){
					base.clearSSInfo();
				}
			}
		}
	}

	/** 对象是否当成一个整体参与动画。**/
	@Override
	public void setAsOneAni(boolean isAsOneAni) {
		this.isAsOneAni = isAsOneAni;
	}

	@Override
	public void setAssist(int[] assistatantShape) {
		int pointer = AttrUtil.getInt(others, 32680);
		if(!AttrUtil.isSet(pointer) || pointer == -1) {
			if(assistatantShape != null) others = AttrUtil.setAttrInt(others, 32680, cellObjectSheet.setCellObject(77, assistatantShape), false);
		}else {
			cellObjectSheet.modifyCellObject(77, pointer, assistatantShape);
			if(assistatantShape == null) others = AttrUtil.setAttrInt(others, 32680, -1, false);
		}
		
		// Each call marks the assistants changed, including a call with null.
		setAssistChanged(true);
	}

	
	/**
	 * 设置辅助对象是否已修改，修改时清除已缓存的辅助对象
	 * @param flag 是否修改
	 */
	@Override
	public final void setAssistChanged(boolean flag) {
		isAssistChanged = flag;
		// Setting the flag drops the cached assistant objects so they are rebuilt. Clearing it
		// keeps the cache.
		if(flag) assistObjects = null;
	}

	public void setAutoFitForTuWen(boolean autoFit) {
		isAutoFitForTuWen = autoFit;
	}

	public void setAutoLayout(boolean on) {
		others = AttrUtil.setAttrInt(others, 16438, on?1:0, false);
	}

	@Override
	public void setBodyIndex(int bodyIndex) {
		others = AttrUtil.setAttrInt(others, 16022, bodyIndex, false);
	}

	@Override
	public void setBoss(int para) {
		others = AttrUtil.setAttrInt(others, 16439, para, false);
	}

	
	public void setBottomOuterInset(float value) {
        // This uses an exact float comparison, and bounds are flagged only when the value differs.
        if(getBottomOuterInset() != value){
            this.setShowBoundsChanged(true);
            others = AttrUtil.setFloat(others, 16416, value, false);
        }
	}

	@Override
	public void setBounds(float x, float y, float width, float height) {
		setBounds(x, y, width, height, null);
	}

		
	/**
	 * 设置对象的范围
	 * 
	 * @param x
	 *            为对象坐标系中对象的新x位置
	 * @param y
	 *            为对象坐标系中对象的新y位置
	 * @param width
	 *            为设置的宽度
	 * @param height
	 *            为要设置的高度
	 */
	@Override
	public void setBounds(float x, float y, float width, float height, EditorController editor) {
		// 对象的坐标系中的对象宽度和高度与对象的宽高有关系，
		// 而x y 代表的是相对于 对象坐标系中的位置。所以在此直接进行转换后计算新位置
		if (Math.abs(this.posX - x) < 0.01 && Math.abs(this.y - y) < 0.01 && Math.abs(width - this.width) < 0.01 
						&& Math.abs(this.height - height) < 0.01 && (!ShapeHandleUtil.checkLocation || 
								locationPoint == null || (locationPoint.getX() == 0 && locationPoint.getY() == 0))) return;
		
		// A locked size keeps the current width and height while the object is not open, so only
		// the position moves.
		boolean isAllowRotate = isLockSize() && !isOpen;
			
		if (isAllowRotate) {
			width = this.width;
			height = this.height;
		}
		// Groups and type 21 objects get at least 1 in each dimension, except while the FC read
		// flag is set.
		if(!isFCReadFlag() && (isGroup() || objectType == 21)){
			// 组合图形对象，创建图形对象时，其宽度和高度需要宽高不为0
			if(width == 0){
				width = 1;
			}
			if(height == 0){
				height = 1;
			}
		}
		
		// The center is taken before the move so the animation path can be shifted from the old
		// center afterwards.
		Point2D center = null;
		BaseShape baseshape = getShapeByPointer();
		if(baseshape != null){
			center = baseshape.getCenterPoint();
		}
		
		//转换
		Point2D locationPoint = this.locationPoint;
		float posX = (locationPoint != null) ? (float)locationPoint.getX() : 0;
		float posY = (locationPoint != null) ? (float)locationPoint.getY() : 0;
			//在图形上回填位置时，根据x、y和坐标系统的位置计算，而不是当前总体上存在的位置，可能在拖拽或者调整大小时出现误差
		float addX = x - posX;
		float addY = y - posY;
		
		// 改变的是宽度有负数，则坐标变动
		boolean isSheetChanged = beginResize();
		
		// When the stored width is negative, the new width is added to the offset and then
		// negated, e.g. addX = 50 and width = -30 give addX = 20 and width = 30.
		if (this.width < 0) {// 若之前的宽和高是负数
			addX = addX + width;
			width = -width;
		}
		if (this.height < 0) {
			addY = addY + height;
			height = -height;
		}

		// moveByValue takes deltas. For example, posX = 10, width = 20 and the new addX = 15,
		// width = 25 give dx = 5 and addWidth = 40 - 30 = 10.
		float addWidth = (addX + width) - (this.posX + this.width);
		float addHeight = (addY + height) - (this.y + this.height);
		moveByValue(addX - this.posX, addY - this.y, addWidth, addHeight, 2);
		
		// endResize runs only when beginResize reported a change, so the two calls stay paired.
		if (isSheetChanged) {
			endResize(editor);
		}
		
		if(baseshape != null && baseshape.isChanged()){
			if(drawer != null) drawer.setShapeChanged(true);
		}
		
		if(center != null){
			changeAnimationPathPos(baseshape, (float)center.getX(), (float)center.getY());
		}
		
		setShowBoundsChanged(true);
		setPointIsChanged(true);
	}

	/**
	 * 提供布局时使用的接口，直接设置位置和大小
	 * @param x x位置
	 * @param y y位置
	 * @param width 宽度
	 * @param height 高度
	 */
	public void setBoundsByLayout(float x, float y, float width, float height) {
		// Unlike setBounds, this writes the fields directly. It does no resize bracketing, sets no
		// change flags and does not move the animation path.
		posX = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		BaseShape baseshape = getShapeByPointer();
		if(baseshape != null){
			baseshape.setStartEnd(x, y, x + width, y + height);
		}
	}

	public void setBoundsLimit(boolean limit) {
		others = AttrUtil.setAttrInt(others, 16316, limit?1:0, false);
	}

	public void setCanCopy(boolean copy) {
		others = AttrUtil.setAttrInt(others, 16248, copy?1:0, false);
	}

	
	public void setCanFlip(boolean para) {
		others = AttrUtil.setAttrInt(others, 16359, para?1:0, false);
	}

	public void setCanFormat(boolean copy) {
		others = AttrUtil.setAttrInt(others, 16105, copy?1:0, false);
	}

	
	public void setCanGroup(boolean para) {
		others = AttrUtil.setAttrInt(others, 16104, para?1:0, false);
	}

	
	public void setCanRotate(boolean para) {
		others = AttrUtil.setAttrInt(others, 16360, para?1:0, false);
	}

	
	@Override
	public void setCanSelect(boolean selectable) {
		// The stored flag is inverted, so 1 means not selectable.
		setShareAttLib(shareLib.setInt(getSolidAttRow(), getSharedAttrIndex(), -508, !selectable ? 1 : 0));
	}

	public void setCanSelectInProtect(boolean para) {
		int local = AttrUtil.getInt(others, 16430);
		if(!AttrUtil.isSet(local)) local = 0;
		// Bit 0 holds the flag, and an unreadable value starts from 0. Clearing masks with 0xFFFE,
		// so only the low 16 bits are kept.
		local = (para) ? (local | 0x01) : (local & 0xFFFE);
		others = AttrUtil.setAttrInt(others, 16430, local, false);
	}

	@Override
	public void setCellObjectSheet(DoorsSheet cellObjectSheet) {
		// The shared attribute library is taken from the sheet's parent. The shared attribute
		// setters use it, so this must be called before them.
		this.cellObjectSheet = cellObjectSheet;
		shareLib = cellObjectSheet.getParent().getSharedAttrLib();
	}

	@Override
	public void setCellPosition(int cellPosition) {
		// The position is stored only for node type 0 and is ignored otherwise.
		if(getNodeType() == 0) {
			others = AttrUtil.setAttrInt(others, 16011, cellPosition, false);
		}
	}

	@Override
	public void setChangeContent(boolean change) {
		this.changeContent = change;
	}

	
	@Override
	public void setChangeFontSize() {
		others = AttrUtil.setAttrInt(others, 16566, 1, false);
	}

	
	public void setChartBtnPress(boolean chartBtnPress) {
		this.chartBtnPress = chartBtnPress;
	}

	
	@Override
	public void setColumnNumber(int para) {
		this.columnNumber = para;
	}

	
	public void setCommentAuthorAbbPointer(int index) {
		others = AttrUtil.setAttrInt(others, 32710, index, false);
	}

	@Override
	public void setCommentColumn(int commentColumn) {
		// The point change flag is raised before the column is stored. setCommentRow does the
		// same.
		setCommentPointChange(true);
		others = AttrUtil.setAttrInt(others, 16030, commentColumn, false);
	}

	
	public void setCommentContent(String content){mCommentContent = content;}

	/** 设置注释指向的点是否有变化了 **/
	@Override
	public void setCommentPointChange(boolean isChange) {
		isCommentPointChange = isChange;
	}

	@Override
	public void setCommentRow(int commentRow) {
		setCommentPointChange(true);
		others = AttrUtil.setAttrInt(others, 16029, commentRow, false);
	}

	
	@Override
	public void setCommentVisible(int visible){
		others = AttrUtil.setAttrInt(others, 16031, visible, false);
	}

	
	public void setConnectorsByPointer(Vector connectVector) {
		this.connectVector = connectVector;
	}

	@Override
	public void setContentLock(int lock) {
		setShareAttLib(shareLib.setInt(getSolidAttRow(), getSharedAttrIndex(), -422, lock));
	}

	@Override
	public void setCoordinateState(byte coordinateState) {
		this.coordinateState = coordinateState;
	}

	@Override
	public void setCurrentPlayLayer(int current) {
		currentLayer = current;
	}

	public void setCustomName(String name) {
		this.customName = name;
		// The name is cached on the object and also stored in the sheet under 32643.
		int ptr = cellObjectSheet.setCellObject(24, name);
		others = AttrUtil.setAttrInt(others, 32643, ptr, false);
	}

	@Override
	public void setDataByPointer(ShapeEditor data) {
		// Composite objects and null data both store -1 and register nothing in the sheet.
		if(isComposite() || data == null) {
			dataColumn = -1;
			return ;
		}
		dataColumn = cellObjectSheet.setCellObject(48, data);
		// Only these editor kinds, and content types above 10000, get a back reference to this
		// object.
		if(data instanceof TextObjectEditor
				|| data instanceof Picture
				|| data instanceof ChartObject || data instanceof EmbedTable
				|| data instanceof IsfDataObject || data.getContentType() > 10000) {
			data.setSolidObject(this);
			// A chart placed on an object still of type 0 turns the object into type 14.
			if(data instanceof ChartObject && getObjectType() == 0) {
				setObjectType(14);
			}
		}
	}

	@Override
	public void setDataPointer(int dataPointer) {
		dataColumn = dataPointer;
	}

	@Override
	public void setDefaultSize(boolean defaultSize) {
		others = AttrUtil.setAttrInt(others, 16667, defaultSize ? 1 : 0, false);
	}

	public void setDefaultText(boolean isDefaultText) {
		this.isDefaultText = isDefaultText;
	}

	public void setDefaultTextIndex(List<Integer> defaultTextIndex) {
		this.defaultTextIndex = defaultTextIndex;
	}

	public void setDeleteMode(int deleteMode) {
		setShareAttLib( shareLib.setInt(getSolidAttRow(), getSharedAttrIndex(), -420, deleteMode));
	}

	@Override
	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setDragging(boolean isDragging) {
		// This is true only when the call flips the state. Repeating the same value resets it to
		// false.
		draggingChanged = (this.isDragging != isDragging);
		this.isDragging = isDragging;

	}

	
	public void setDrawSelectFlag(boolean flag) {
		// Stored inverted, like the select flag.
		setShareAttLib( shareLib.setInt(getSolidAttRow(), getSharedAttrIndex(), -509, !flag ? 1 : 0));
	}

	
	@Override
	public void setDropcapAutofitType(byte autofitType) {
		// Requests 1 and 2 combine with the current value: asking for 1 while 2 or 3 is set gives
		// 3, and the reverse holds too. Any request outside 1 to 3 stores 0.
		byte ra = getDropcapAutofitType();
		if(autofitType != 0) {
			if(autofitType == 1) {
				if((ra != 2) && (ra != 3)) {
					setDropcapAutofitType2Model((byte) 1);
				}else {
					setDropcapAutofitType2Model((byte) 3);
				}
			}else if(autofitType == 2) {
				if((ra != 1) && (ra != 3)) {
					setDropcapAutofitType2Model((byte) 2);
				}else {
					setDropcapAutofitType2Model((byte) 3);
				}
			}else if(autofitType == 3) {
				setDropcapAutofitType2Model((byte) 3);
			}else {
				setDropcapAutofitType2Model((byte) 0);
			}
		}else {
			setDropcapAutofitType2Model((byte) 0);
		}
	}

	
	public void setDropcapAutofitType2Model(byte autofitType) {
		others = AttrUtil.setAttrInt(others, 16364, autofitType, false);
	}

	@Override
	public void setDropcapLineNum(byte num) {
		others = AttrUtil.setAttrInt(others, 16352, num, false);
	}

	@Override
	public void setDropcapType(byte dropcapType) {
		others = AttrUtil.setAttrInt(others, 16351, dropcapType, false);
	}

	public void setEdit(boolean mEdit) {
		this.mEdit = mEdit;
	}

	@Override
	public void setEmployee(int[] employees) {
		int pointer = AttrUtil.getInt(others, 32681);
		if(!AttrUtil.isSet(pointer) || pointer == -1) {
			if(employees != null) others = AttrUtil.setAttrInt(others, 32681, cellObjectSheet.setCellObject(77, employees), false);
		}else {
			cellObjectSheet.modifyCellObject(77, pointer, employees);
			if(employees == null) others = AttrUtil.setAttrInt(others, 32681, -1, false);
		}
		
		// Each call marks the employees changed, including a call with null.
		setEmployeeChangeed(true);
	}

	
	@Override
	public final void setEmployeeChangeed(boolean flag) {
		isEmployeeChanged = flag;
		// Setting the flag drops the cached employee objects. Clearing it keeps them.
		if(flag) employeeObjects = null;
	}

	@Override
	public void setEmployeeTarget(int target) {
		others = AttrUtil.setAttrInt(others, 16445, target, false);
	}

	
	public void setEncryptedDocInfo(byte[] v) {
		int setCellObject = cellObjectSheet.setCellObject(94, v);
		others = AttrUtil.setAttrInt(others, 32707, setCellObject, false);
	}

	/**
	 * 保存加密的印章内容
	 */
	public void setEncryptedSealInfo(byte[] v) {
		int setCellObject = cellObjectSheet.setCellObject(94, v);
		others = AttrUtil.setAttrInt(others, 32706, setCellObject, false);
	}

	@Override
	public void setEndCellHorScale(float horizontalOffset) {
		others = AttrUtil.setFloat(others, 16009, horizontalOffset, false);
	}

	@Override
	public void setEndCellVerScale(float verticalOffset) {
		others = AttrUtil.setFloat(others, 16010, verticalOffset, false);
	}

	@Override
	public void setEndColumn(int endColumn) {
		// The RC3 and RC4 flags record that the end column or row was set.
		isChangeRC3 = true;
		others = AttrUtil.setAttrInt(others, 16008, endColumn, false);
	}

	@Override
	public void setEndRow(int endRow) {
		isChangeRC4 = true;
		others = AttrUtil.setAttrInt(others, 16007, endRow, false);
	}

			
	/**
	 * 设置电子印章的颜色
	 * @param c 电子印章内容的颜色
	 */
	public void setEsealColor(Color c) {
		// The given color is stored only after deriveColor with 50. setForcedSealColor stores its
		// color as given.
		esealColor = ColorUtil.applyTransparency(c, 50);
	}

	
	/**
	 * 保存扩展的印章信息
	 */
	public void setExtendedSealInfos(byte[]v) {
		int ptr = cellObjectSheet.setCellObject(94, v);
		others = AttrUtil.setAttrInt(others, 32704, ptr, false);
	}

	
	@Override
	public void setFCGetImage(boolean get) {
		this.isFCGetImage = get;
	}

	@Override
	public void setFCReadFlag(boolean isFCReadBool) {
		this.isFCRead = isFCReadBool;
	}

	public void setFTHeadStyle(byte index) {
		others = AttrUtil.setAttrInt(others, 16365, index, false);
	}

	@Override
	public void setFcNeedBool(boolean flag){
		this.fcNeedBool = flag;
	}

	
	@Override
	public void setFillAttLib(int index) {
		setFillAttLib(index, false);
	}

	
	public void setFillAttLib(int index, boolean option) {
		// Without the option, an unchanged index is skipped. The option forces a replace that
		// passes -1 for the old row, index and sheet instead of the current ones.
		if(!option && sharedAttr_fill == index) return ;
		sharedAttr_fill = option ? shareLib.updateAttrRef(-1, -1, -1, getFillAttRow(), index, cellObjectSheet.getID())
				: shareLib.updateAttrRef(
						getFillAttRow(), sharedAttr_fill, cellObjectSheet.getID(),
						getFillAttRow(), index, cellObjectSheet.getID()
				);
		// The cached effect image depends on the fill, so it is cleared after every replace.
		clearEffectImage();
	}

	
	/**
	 * 设置填充属性索引
	 * @param atLib
	 * @param newatLib
	 * @param oldIndex
	 * @param bitpos
	 * @param newIndex
	 */
	public final void setFillAttrIndex(SharedAttrLib atLib, SharedAttrLib newatLib, int oldIndex, int bitpos, int newIndex) {
		int v = getFillAttRow();
		// The fill index is reset only when the object has a fill row above 0.
		if(v > 0) sharedAttr_fill = SharedAttrLib.updateAttrIndex(v, sharedAttr_fill, bitpos, atLib, v, oldIndex, newIndex, newatLib);
	}

	
	@Override
	public void setFirstPaint(boolean first) {
		firstPaint = first;
	}

	
	public void setForcedSealColor(Color esealColor) {
		this.esealColor = esealColor;
	}

	@Override
	public void setFormatType(int format) {
		others = AttrUtil.setAttrInt(others, 16436, format, false);
	}

	
	@Override
	public void setGroup(Object group) {
		setParentObject(group);
	}

	
	@Override
	public void setHalfDrag(int value) {
		setShareAttLib(shareLib.setInt(getSolidAttRow(), getSharedAttrIndex(), -418, value));
	}

	@Override
	public final void setHasLayout(boolean hasLayout) {
		this.hasLayout = hasLayout;
	}

	/**
	 * 设置对象的高度
	 * 
	 * @param height 高度
	 */
	public void setHeight(float height) {
		this.height = height;
	}

	@Override
	public void setHeightBeforeFit(float heightBeforeFit) {
		others = AttrUtil.setFloat(others, 16017, heightBeforeFit, false);
	}

	
	@Override
	public void setHide(int hide) {
		setShareAttLib(shareLib.setInt(getSolidAttRow(), getSharedAttrIndex(), -294, hide));
	}

	@Override
	public void setHorAlignTo(byte horAlignTo) {
		others = AttrUtil.setAttrInt(others, 16298, horAlignTo, false);
	}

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

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    @Override
    public void setRelativeX(float x) {
        this.relativeX = x;
    }

    @Override
    public void setRelativeY(float y) {
        this.relativeY = y;
    }

    @Override
    public void setRelativeRight(float right) {
        this.relativeRight = right;
    }

    @Override
    public void setRelativeBottom(float bottom) {
        this.relativeBottom = bottom;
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
                shareLib.updateAttrRef(-1, -1, -1, getLineAttRow(), lineLib, cellObjectSheet.getID()) :
                shareLib.updateAttrRef(getLineAttRow(), sharedAttr_line, cellObjectSheet.getID(), getLineAttRow(), lineLib, cellObjectSheet.getID());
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
                shareLib.updateAttrRef(-1, -1, -1, this.getFillAttRow(), lineLib, cellObjectSheet.getID())
                : shareLib.updateAttrRef(this.getFillAttRow(), sharedAttr_lineOther, cellObjectSheet.getID(),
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
        int oldValue = AttrUtil.getInt(others, 16305);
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
            others = AttrUtil.remove(others, 32728);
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
                        .createDefaultBrushAttrs(this.shareLib);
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
            if (!AttrUtil.isSet(this.shareLib.getInt(268435479, this.getFillAttLib(), -104))) {
                this.setFillAttLib(this.shareLib.resolveAttrIndex(268435479, this.getFillAttLib(), -104, 1));
            }
            // When lineOther already has -104 set, the method returns early and the final
            // setLineOtherLib is skipped.
            if (AttrUtil.isSet(this.shareLib.getInt(268435479, this.getLineOtherLib(), -104))) {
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
            others = AttrUtil.setFloat(others, 16413, inset, false);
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
        others = AttrUtil.setFloat(others, 16308, value, false);
    }

    @Override
    public void setLevelLeft(float value) {
        others = AttrUtil.setFloat(others, 16309, value, false);
    }

    @Override
    public void setLevelRight(float value) {
        others = AttrUtil.setFloat(others, 16310, value, false);
    }

    @Override
    public void setLevelUp(float value) {
        others = AttrUtil.setFloat(others, 16307, value, false);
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
        int oldValue = AttrUtil.getInt(others, 16001);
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

	public void setPrintBackground(boolean printBackground) {
		this.printBackground = printBackground;
	}

	public void setPrintCount(int count) {
		others = AttrUtil.setIntAttr(others, 16020, count, false);
	}

	@Override
	public void setPrintMode(int mode) {
		setShareAttLib(shareLib.setIntAttr(getSolidAttRow(), getSharedAttrIndex(), -419, mode));
	}

	@Override
	public void setRecalPath(boolean recalPath) {
		this.recalPath = recalPath;
	}

	public void setRecalPoint(boolean recalPoint) {
		this.recalPoint = recalPoint;
	}

	@Override
	public final void setRecalc(boolean isRecalc) {
		// The field is static, so this setting applies to every SolidObject at once.
		SolidObject.isRecalc = isRecalc;
	}

	@Override
	public void setRecalcBounds(boolean recalc) {
	}

	@Override
	public void setRecalcText(boolean isRecalcText) {
		this.isRecalcText = isRecalcText;
	}

	@Override
	public void setRecord(boolean record) {
		others = AttrUtil.setIntAttr(others, 16382, record ? 1 : 0, false);
	}

	@Override
	public void setReflectAttLib(int index) {
		this.setReflectAttLib(index, false);
	}

	public void setReflectAttLib(int index, boolean force) {
		final int objectType = getObjectType();
		// Object types 3 and 14 keep no reflection, shadow or shine reference.
		if (objectType == 3 || objectType == 14) {
			return;
		}

		// Nothing happens when the index is unchanged and force is off. The normal call passes the
		// current row, index and sheet ID with the new ones; the forced call passes -1 for all
		// three old values, so the current index plays no part.
		if (force || sharedAttr_reflection != index) {
			if (force) {
				sharedAttr_reflection = shareLib.updateAttrRef(-1, -1, -1,
						getReflectAttRow(), index, cellObjectSheet.getID());
			} else {
				sharedAttr_reflection = shareLib.updateAttrRef(getReflectAttRow(), sharedAttr_reflection,
						cellObjectSheet.getID(), getReflectAttRow(), index, cellObjectSheet.getID());
			}
		}
	}

	public final void setReflectAttrIndex(SharedAttrLib oladLib, SharedAttrLib newLib, int oldID, int newID, int updateFlag) {
		int row = getReflectAttRow();
		// A row of 0 or less means this object has no row of this kind, and the index is left as
		// it is.
		if (row > 0) {
			sharedAttr_reflection = SharedAttrLib.copyAttrIndex(row, sharedAttr_reflection, newID,
					oladLib, row, oldID, updateFlag, newLib);
		}
	}

	public void setRefreshData(boolean refresh) {
		this.mRefreshData = refresh;
	}

	@Override
	public void setRegroupIDByPointer(int[] id) {
		// An existing pointer is rewritten in place, and a null id then resets the pointer to -1.
		// With no pointer, only a non-null id allocates one, so null leaves nothing stored.
		int ptr = getRegroupIDPointer();
		if (AttrUtil.isSet(ptr) && ptr != -1) {
			cellObjectSheet.modifyCellObject(27, ptr, id);
			if (id == null) {
				others = AttrUtil.setIntAttr(others, 32721, -1, false);
			}
		} else if (id != null) {
			int pointer = cellObjectSheet.setCellObject(27, id);
			others = AttrUtil.setIntAttr(others, 32721, pointer, false);
		}
	}

	@Override
	public void setRegroupIDPointer(int pointer) {
		others = AttrUtil.setIntAttr(others, 32721, pointer, false);
	}

	public void setResizeByObj(boolean resizeByObj) {
		this.resizeByObj = resizeByObj;
	}

	@Override
	public void setReverseColor(boolean isReverseColor) {
		this.isReverseColor = isReverseColor;
		// For shapes with chart data, every solid in the text range takes the same setting.
		if (ShapeHelper.hasChartData(this)) {
			TextObjectEditor temp = (TextObjectEditor) this.getDataByPointer();
			long startOffset = temp.getStartOffset();
			long endOffset = temp.getEndOffset();
			ShapeObject[] shapes = SolidLinkUtils.findSolidsInRange(temp.getEWord().getDocument(), startOffset, endOffset);
			int size = shapes == null ? 0 : shapes.length;
			for (int i = 0; i < size; i++) {
				shapes[i].setReverseColor(isReverseColor);
			}
		}
	}

	public void setRightOuterInset(float right) {
		float rightInset = this.getRightOuterInset();
		// Bounds are marked changed only when the inset really changes.
		if (rightInset != right) {
			setShowBoundsChanged(true);
			others = AttrUtil.setFloat(others, 16414, right, false);
		}
	}

	@Override
	public void setRotateAngle(float angle) {
		// Rotation is ignored for objects that cannot rotate or whose location is locked. 3D
		// shapes need the path rebuilt, others only their points.
		if (isCanRotate()) {
			if (!isLockLocation()) {
				if (angle != this.getRotateAngle()) {
					if (AttributeChecker.isThreeDOn(this.getShareAttLib(), getThreeDAttRow(), getThreeDAttLib())) {
						recalPath = true;
					} else {
						recalPoint = true;
					}
				}

				// The angle is stored and the change raised even when it equals the current angle.
				setShareAttLib(shareLib.setFloatAttr(getSolidAttRow(), getSharedAttrIndex(), -457, angle));
				setShapeChanged(2);
			}
		}
	}

	@Override
	public void setSSRC(boolean setRC) {
		this.setRC = setRC;
	}

	public void setSeal(boolean seal) {
		int option = AttrUtil.getInt(others, 16430);
		// An unset attribute counts as 0, so the bit operations start from an empty mask.
		if (!AttrUtil.isSet(option)) {
			option = 0;
		}

		if (seal) {
			// Bit value 2 holds the seal flag; other bits in the option are kept.
			option |= 2;
		} else {
			option &= 0xffd;
		}

		others = AttrUtil.setIntAttr(others, 16430, option, false);
	}

	public void setSealInfos(byte[] infos) {
		int pointer = cellObjectSheet.setCellObject(94, infos);
		others = AttrUtil.setIntAttr(others, 32705, pointer, false);
	}

	@Override
	public void setSelected(EditHandler view, boolean selected) {
		// An object that cannot be selected refuses selection but can still be deselected.
		if (selected && !getCanSelect()) {
			return;
		}

		this.setState((byte) (selected ? 1 : 0));

		// Selection is passed up to the enclosing group or, when there is none, to the owner;
		// object type 20 does not pass it on.
		if (selected && getObjectType() != 20) {
			ShapeObject p = CanvasUtil.getGroupOf(this);
			if (p == null) {
				p = ShapeHelper.getParentObject(this);
				if (p != null) {
					p.setSelected(view, true);
				}
			} else {
				p.setSelected(view, true);
			}
		} else if (!selected) {
			CanvasUtil.deselectChildren(view, this);
			setPaintBorder(true);
		}

		// Paste links are refreshed on deselection unless the text is still being edited.
		if (!selected && getDataByPointer() instanceof TextObjectEditor) {
			TextObjectEditor textEditor = (TextObjectEditor) getDataByPointer();
			if (!textEditor.isEditing()) {
				PasteLinkUtils.removeLinkFromCell(this);
			}
		}

		if (selected) {
			ShapeEditor editor = getDataByPointer();
			if (editor != null && editor instanceof PGMedia) {
				Media media = (Media) editor;
				media.getMediaType();
				String src = media.getFileName();
				new File(src).exists();
			}
		}
	}

	@Override
	public void setSelected(boolean selected) {
		EditHandler view = MainApp.getInstance().getActiveMediator().getView();
		setSelected(view, selected);
	}

	@Override
	public void setShadowAttLib(int index) {
		this.setShadowAttLib(index, false);
	}

	public void setShadowAttLib(int index, boolean force) {
		final int objectType = getObjectType();
		if (objectType == 3 || objectType == 14) {
			return;
		}

		if (force || sharedAttr_shadow != index) {
			if (force) {
				sharedAttr_shadow = shareLib.updateAttrRef(-1, -1, -1, getShadowAttRow(),
						index, cellObjectSheet.getID());
			} else {
				sharedAttr_shadow = shareLib.updateAttrRef(getShadowAttRow(), sharedAttr_shadow, cellObjectSheet.getID(),
						getShadowAttRow(), index, cellObjectSheet.getID());
			}
		}
	}

	public final void setShadowAttrIndex(SharedAttrLib oladLib, SharedAttrLib newLib, int oldID, int newID, int updateFlag) {
		int row = getShadowAttRow();
		if (row > 0) {
			sharedAttr_shadow = SharedAttrLib.copyAttrIndex(row, sharedAttr_shadow, newID,
					oladLib, row, oldID, updateFlag, newLib);
		}
	}

	public void setShadowChanged(boolean isShadowChanged) {
		this.isShadowChanged = isShadowChanged;
	}

	@Override
	public void setShadowImageFlag(boolean shadowImageFlag) {
		this.shadowImageFlag = shadowImageFlag;
	}

	@Override
	public void setShapeByPointer(BaseShape shape) {
		// The shape goes into cell-object column 26 and its type is cached in shapeType.
		this.shapeColumn = cellObjectSheet.setCellObject(26, shape);
		this.shapeType = shape.getType();
	}

	@Override
	public void setShapeChanged(int state) {
		// While reading a file, no change flags are set at all.
		if (isFCReadFlag()) {
			return;
		}

		BaseShape shape = this.getShapeByPointer();
		if (shape != null) {
			// State 1 means an arrow change and forces a path recalculation. State 0 marks
			// animation paths and, outside a resize or mouse move, the enclosing group's bounds.
			if (state == 1) {
				shape.setArrowChange();
				setRecalPath(true);
			} else if (state == 0) {
				changed = true;
				int[] pathPointers = getAnimationPathByPointer();
				if (pathPointers != null) {
					for (int i = pathPointers.length - 1; i >= 0; --i) {
						ShapeObject path = getAnimationPath(pathPointers[i]);
						if (path != null) {
							path.setShowBoundsChanged(true);
						}
					}
				}

				if (!isResize && !isMouseMove()) {
					Group group = CanvasUtil.getGroupOf(this);
					if (group != null) {
						group.setRecalcBounds(true);
					}
				}
			}
		}
		// Bounds are marked changed even when there is no shape.
		setShowBoundsChanged(true);

		if (drawer != null) {
			drawer.setDirty(true);
		}
	}

	@Override
	public void setShapeField(boolean isShapeField) {
		this.isShapeField = isShapeField;
	}

	public void setShapeName(String name) {
		// A null name removes the attribute; each new non-null name takes a new cell-object entry.
		if (!getShapeName().equals(name)) {
			if (name == null) {
				others = AttrUtil.remove(others, 32646);
			} else {
				int pointer = cellObjectSheet.setCellObject(24, name);
				others = AttrUtil.setIntAttr(others, 32646, pointer, false);
			}
		}
	}

	@Override
	public void setShapePointer(int ptr) {
		this.shapeColumn = ptr;
	}

	@Override
	public void setShapeType(int type) {
		this.setShapeType(type, false);
	}

	@Override
	public void setShapeType(int type, boolean f) {
		if (f) {
			changeType(type);
		} else {
			// Without force, a type with no connectable shape is dropped silently and the current
			// type stays.
			if (ShapeHandleUtil.hasConnectableShapeOfType(this, type)) {
				this.shapeType = type;
			}
		}
	}

	public void setShapeTypeChangedByUser(boolean isShapeTypeChangedByUser) {
		this.isShapeTypeChangedByUser = isShapeTypeChangedByUser;
	}

	@Override
	public void setShapeTypeModify(boolean modify) {
		int p = AttrUtil.getInt(others, 16001);
		boolean isExist = AttrUtil.isSet(p);
		// With no stored value, the value starts at 2 or 0 rather than from an invalid one.
		if (!isExist) {
			p = modify ? 2 : 0;
		} else if (modify) {
			p |= 2;
		} else {
			p &= 0xffd;
		}

		others = AttrUtil.setIntAttr(others, 16001, p, false);
	}

	@Override
	public void setShareAttLib(int index) {
		setSharedAttrIndex(shareLib, index, cellObjectSheet.getID(), cellObjectSheet.getID());
	}

	@Override
	public void setSharedAttrLib(SharedAttrLib lib) {
		shareLib = lib;
	}

	@Override
	public void setShineAttLib(int index) {
		this.setShineAttLib(index, false);
	}

	public void setShineAttLib(int index, boolean force) {
		final int objectType = getObjectType();
		if (objectType == 3 || objectType == 14) {
			return;
		}

		if (force || sharedAttr_shine != index) {
			if (force) {
				sharedAttr_shine = shareLib.updateAttrRef(-1, -1, -1,
						getShineAttRow(), index, cellObjectSheet.getID());
			} else {
				sharedAttr_shine = shareLib.updateAttrRef(getShineAttRow(), sharedAttr_shine, cellObjectSheet.getID(),
						getShineAttRow(), index, cellObjectSheet.getID());
			}
		}
	}

	public final void setShineAttrIndex(SharedAttrLib oladLib, SharedAttrLib newLib, int oldID, int newID, int updateFlag) {
		int row = getShineAttRow();
		if (row > 0) {
			sharedAttr_shine = SharedAttrLib.copyAttrIndex(row, sharedAttr_shine, newID,
					oladLib, row, oldID, updateFlag, newLib);
		}
	}

	@Override
	public void setShowBoundsChanged(boolean changed) {
		showBoundsChanged = changed;

		// Only a true value travels up the parent chain; clearing stays local, and the effect
		// image is dropped in both cases.
		if (changed) {
			ShapeObject parent = (ShapeObject) getParentObject();
			if (parent != null) {
				parent.setShowBoundsChanged(true);
			}
		}

		clearEffectImage();
	}

	public void setShowInput(boolean mShowInput) {
		this.mShowInput = mShowInput;
	}

	@Override
	public void setSize(float width, float height) {
		// Differences under 0.01 do not count, so float noise does not trigger setBounds. A width
		// change from 100 to 100.004 is ignored.
		if (Math.abs(width - this.width) >= 0.01 || Math.abs(this.height - height) >= 0.01) {
			setBounds(this.getX(), this.getY(), width, height);
		}
	}

	@Override
	public void setSizeChangeCount(int count) {
		sizeChangeCount = count;
	}

	@Override
	public void setSizeLock(int isLock) {
		setShareAttLib(shareLib.setIntAttr(getSolidAttRow(), getSharedAttrIndex(), -414, isLock));
	}

	@Override
	public void setSmartArt_Color(Color bg, Color edge, Color font) {
		smartart_fillColor = bg;
		smartart_borderColor = edge;
		smartart_fontColor = font;
	}

	@Override
	public void setSmartArt_ColorType(int colorType) {
		others = AttrUtil.setIntAttr(others, 16563, colorType, false);
		// Records that a SmartArt colour type was set on this object.
		hasSmartArtColor = true;
	}

	@Override
	public void setSmartArt_MaxFontSize(float maxFontSize) {
		this.maxFontSize = maxFontSize;
	}

	@Override
	public void setSmartArt_NodeType(int type) {
		others = AttrUtil.setIntAttr(others, 16562, type, false);
	}

	@Override
	public void setSmartArt_Style(int style) {
		others = AttrUtil.setIntAttr(others, 16564, style, false);
	}

	public void setSmartArt_Type(int type) {
		others = AttrUtil.setIntAttr(others, 16437, type, false);
	}

	@Override
	public void setSmartArt_borderWidth(double borderWith) {
		this.borderWidth = borderWith;
	}

	@Override
	public void setStartCellHorScale(float startCellHorScale) {
		others = AttrUtil.setFloat(others, 16005, startCellHorScale, false);
	}

	@Override
	public void setStartCellVerScale(float startCellVerScale) {
		others = AttrUtil.setFloat(others, 16006, startCellVerScale, false);
	}

	@Override
	public void setStartColumn(int col) {
		others = AttrUtil.setIntAttr(others, 16004, col, false);
		// Flags that the start column changed since the flag was last cleared.
		isChangeRC1 = true;
	}

	/**
	 * Stores the box normalised to its top-left corner and relative to locationPoint. Start
	 * (50,80), end (10,20) and locationPoint (5,5) give posX 5, y 15, width 40, height 60.
	 */
	@Override
	public void setStartEnd(float startX, float startY, float endX, float endY) {
		posX = startX < endX ? startX : endX;
		y = startY < endY ? startY : endY;

		float dx = locationPoint != null ? (float) locationPoint.getX() : 0;
		float dy = locationPoint != null ? (float) locationPoint.getY() : 0;
		posX = posX - dx;
		y = y - dy;

		width = Math.abs(endX - startX);
		height = Math.abs(endY - startY);

		BaseShape shape = getShapeByPointer();
		// With no shape the stored box still changes, but the shape and the flip state do not.
		if (shape == null) {
			return;
		}

		int type = getShapeType();
		// Each delta moves one shape end onto the matching box edge with locationPoint added back,
		// so a shape drawn right-to-left or bottom-up keeps its direction.
		if (ShapeHelper.isChartShapeType(type, true)) {
			float sx = shape.getStartX();
			float sy = shape.getStartY();
			float ex = shape.getEndX();
			float ey = shape.getEndY();
			float ssx;
			float eex;
			if (sx > ex) {
				ssx = posX + width + dx - sx;
				eex = posX + dx - ex;
			} else {
				ssx = posX + dx - sx;
				eex = posX + width + dx - ex;
			}

			float ssy;
			float eey;
			if (sy > ey) {
				ssy = y + height + dy - sy;
				eey = y + dy - ey;
			} else {
				ssy = y + dy - sy;
				eey = y + height + dy - ey;
			}

			shape.moveByValue(ssx, ssy, eex, eey, 2);
		} else {
			// Begin and end the resize only when no resize is already running, so a nested call
			// does not close an outer one.
			boolean flag = isResize;
			if (!flag) {
				beginResize();
			}

			moveByValue(startX - shape.getStartX(), startY - shape.getStartY(),
					endX - shape.getEndX(), endY - shape.getEndY(), 2);

			if (!flag) {
				endResize(null);
			}
		}

		// The signed extents carry the drag direction that the normalised box above loses.
		setFlipState(endX - startX, endY - startY);
	}

	@Override
	public void setStartEnd(float x, float y, float cx, float cy, boolean isOut) {
		if (isOut) {
			posX = x;
			this.y = y;
			width = cx - x;
			height = cy - y;

			// Outside file reading a group never gets zero width or height; the far corner moves
			// by one unit to match.
			if (!isFCReadFlag() && isGroup()) {
				if (width == 0) {
					width = 1F;
					cx += 1F;
				}
				if (height == 0) {
					height = 1F;
					cy += 1F;
				}
			}

			BaseShape shape = getShapeByPointer();
			boolean flipH = isHorizontalFlip();
			boolean flipV = isVerticalFlip();
			// flips of all enclosing groups add up
			Group group = (Group) getGroup();
			while (group != null) {
				if (group.isHorizontalFlip()) {
					flipH = !flipH;
				}
				if (group.isVerticalFlip()) {
					flipV = !flipV;
				}
				group = (Group) group.getGroup();
			}

			// Swapping the corners applies the combined flip to the points handed to the shape.
			if (flipH) {
				float t = cx;
				cx = x;
				x = t;
			}
			if (flipV) {
				float t = cy;
				cy = y;
				y = t;
			}

			// While reading a file, shapes with no extended text attributes that are not base
			// object types, and object type 21, take their points directly and skip the resize
			// path.
			if (isFCReadFlag()
					&& (!ShapeAttributeUtils.isConnector(this.shapeType, false, false)
					&& !ShapeHelper.isBaseObjectType(this.getShapeType()) || getObjectType() == 21)) {
				shape.setStartPoint(x, y);
				shape.setEndPoint(cx, cy);
				this.setShapeChanged(0);
			} else {
				boolean flag = isResize;
				if (!flag) {
					beginResize();
				}

				// Canvas scaling is on only during this move and off again after it.
				if (isComposite()) {
					((CompositeObject) this).setScaleCanvas(true);
				}
				moveByValue(x - shape.getStartX(), y - shape.getStartY(),
						cx - shape.getEndX(), cy - shape.getEndY(), 2);
				if (!flag) {
					endResize();
				}

				if (isComposite()) {
					((CompositeObject) this).setScaleCanvas(false);
				}

				// When reading a file, the stored flip is applied after the move.
				if (isFCReadFlag()) {
					shape.changeFlip();
				}
			}

			shape.setFinish();
		} else {
			setStartEnd(x, y, cx, cy);
		}
	}

	@Override
	public void setStartRow(int row) {
		others = AttrUtil.setIntAttr(others, 16003, row, false);
		isChangeRC2 = true;
	}

	@Override
	public void setState(byte newState) {
		state = newState;
	}

	public void setSubByPointer(int[] id) {
		this.setSubByPointer(id, true);
	}

	public void setSubByPointer(int[] id, boolean flags) {
		int subPtr = -1;
		// With flags off, or with no current sub list, a new cell object is always allocated; the
		// pointer is kept only for a non-null id and is -1 otherwise.
		if (!flags || getSubByPointer() == null) {
			int p = cellObjectSheet.setCellObject(38, id);
			subPtr = id != null ? p : -1;
			others = AttrUtil.setIntAttr(others, 32722, subPtr, false);
		} else {
			cellObjectSheet.modifyCellObject(38, getSubPointer(), id);
			if (id == null) {
				others = AttrUtil.setIntAttr(others, 32722, -1, false);
			}
		}
	}

	public void setSubPointer(int ptr) {
		others = AttrUtil.setIntAttr(others, 32722, ptr, false);
	}

	/**
	 * Only a fully opaque colour takes the fill transparency; a colour that already carries alpha
	 * is kept as given. Transparency 40 gives alpha (100 - 40) / 100 * 255 = 153, and transparency
	 * 0 leaves the colour unchanged.
	 */
	protected void setSubTempFillColor(Color tempFillColor) {
		if (tempFillColor != null && tempFillColor.getAlpha() == 255) {
			int transparency = FillPaintKit.getTransparency(shareLib, getFillAttRow(), getFillAttLib());
			if (transparency != 0) {
				int alpha = (int) ((100 - transparency) / 100.0F * 255);
				tempFillColor = new Color(tempFillColor.getRed(), tempFillColor.getGreen(), tempFillColor.getBlue(), alpha);
			}
		}
		this.tempFillColor = tempFillColor;
	}

	@Override
	public void setSurroundPointsXByPointer(Object ptr) {
		int pointer = cellObjectSheet.setCellObject(34, ptr);
		others = AttrUtil.setIntAttr(others, 32723, pointer, false);
	}

	public void setSurroundPointsXPointer(int pointer) {
		others = AttrUtil.setIntAttr(others, 32723, pointer, false);
	}

	public void setSurroundPointsYByPointer(Object ptr) {
		int pointer = cellObjectSheet.setCellObject(34, ptr);
		others = AttrUtil.setIntAttr(others, 32724, pointer, false);
	}

	public void setSurroundPointsYPointer(int pointer) {
		others = AttrUtil.setIntAttr(others, 32724, pointer, false);
	}

	@Override
	public void setTableLayout(boolean isTableLayout) {
		others = AttrUtil.setIntAttr(others, 16304, isTableLayout ? 1 : 0, false);
	}

	@Override
	public void setTempFillColor(Color tempFillColor) {
		this.tempFillColor = tempFillColor;
	}

	@Override
	public void setTempLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

    @Override
    public void setTemplateObj(boolean b) {
        others = AttrUtil.setInt(others, 16025, b ? 1 : 0, false);
    }

    public void setTempLineOther(int tempLineOther) {
        this.tempLineOther = tempLineOther;
    }

    public void setTempShadow(int tempShadow) {
        this.tempShadow = tempShadow;
    }

    public void setTempShare(int tempShare) {
        this.tempShare = tempShare;
    }

    public void setTempText(int tempText) {
        this.tempText = tempText;
    }

    public void setTempThreeD(int tempThreeD) {
        this.tempThreeD = tempThreeD;
    }

    @Override
    public void setTextAttLib(int shared_text) {
        setTextAttLib(shared_text, false);
    }

    public void setTextAttLib(int shared_text, boolean replace) {
        // With replace, the old row, index and sheet are passed as -1, so the current index is not
        // handed to changeAttrIndex. Without replace, the call is skipped when the index is
        // unchanged. Only text attributes notify the editor.
        if (replace || sharedAttr_text != shared_text) {
            sharedAttr_text = replace ?
                    shareLib.updateAttrRef(-1, -1, -1, getTextAttRow(), shared_text, cellObjectSheet.getID()) :
                    shareLib.updateAttrRef(getTextAttRow(), sharedAttr_text, cellObjectSheet.getID(), getTextAttRow(), shared_text, cellObjectSheet.getID());
            ShapeEditor editor = getDataByPointer();
            if (editor != null) {
                editor.fireAttrChange(1);
            }
        }
    }

    public final void setTextAttrIndex(SharedAttrLib textsharelib, SharedAttrLib newsharelib, int index1, int index2, int sheetID2) {
        // Indices are copied only when the text attribute row is positive. Otherwise
        // sharedAttr_text keeps its value.
        if (getTextAttRow() > 0)
            sharedAttr_text = SharedAttrLib.copyAttrIndex(getTextAttRow()
                    , sharedAttr_text, index2, textsharelib, getTextAttRow()
                    , index1, sheetID2, newsharelib);
    }

    public void setTextFullSize(float left, float top, float right, float bottom) {
        SolidObject canvasObject = FontFitter.findCanvasObject(this);
        if (canvasObject != null
                && canvasObject.getSmartArt_Type() == 50
                && getDataByPointer() instanceof TextObject) {
            TextObject t = (TextObject) getDataByPointer();
            // Inside a canvas of smart-art type 50, positive left and right insets are reduced by
            // the text object's own margins.
            left = left > 0 ? left - t.getMarginLeft() : left;
            right = right > 0 ? right - t.getMarginRight() : right;
        }
        // The insets shrink the default text area. A default of (0, 0, 100, 50) with left 5, top
        // 2, right 5 and bottom 3 gives (5, 2, 90, 45).
        Rectangle2D size = getDefaultTextSize();
        double textX = size.getX() + left;
        double textY = size.getY() + top;
        double textWidth = size.getWidth() - left - right;
        double textHeight = size.getHeight() - top - bottom;
        size.setFrame(textX, textY, textWidth, textHeight);
        isTextFullSize = true;
        if (this.textFullSize == null) {
            this.textFullSize = new Rectangle();
        }
        this.textFullSize.setFrame(textX, textY, textWidth, textHeight);
        setTextSize(size);
    }

    public void setTextHeight(float value) {
        others = AttrUtil.setFloat(others, 16315, value, false);
    }

    /**
     * 文本的矩形区域范围
     *
     * @param bounds 矩形范围
     */
    @Override
    public void setTextSize(Rectangle2D bounds) {
        // The bounds are copied into this object's own rectangle so the caller's instance is never
        // stored. Passing null clears the text area.
        if ((bounds != null && !bounds.equals(textBounds))) {
            if (textBounds == null) {
                textBounds = new Rectangle2D.Float();
            }
            textBounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
            setShowBoundsChanged(true);
        } else if (bounds == null) {
            this.textBounds = bounds;
            setShowBoundsChanged(true);
        }

        if (textBounds != null) {
            changeTextSize(textBounds, true, getAngleRange());
            // After changeTextSize, the stored bounds are made relative to the object's origin by
            // subtracting getX() and getY().
            textBounds.setFrame(textBounds.getX() - getX(), textBounds.getY() - getY()
                    , textBounds.getWidth(), textBounds.getHeight());
        }
    }

    public void setTextWidth(float textWidth) {
        others = AttrUtil.setFloat(others, 16314, textWidth, false);
    }

    public void setTextX(float textX) {
        others = AttrUtil.setFloat(others, 16312, textX, false);
    }

    public void setTextY(float textY) {
        others = AttrUtil.setFloat(others, 16313, textY, false);
    }

    @Override
    public void setThreeDAttLib(int shared_threeD) {
        setThreeDAttLib(shared_threeD, false);
    }

    public void setThreeDAttLib(int shared_threeD, boolean replace) {
        if (replace || sharedAttr_threeD != shared_threeD) {
            sharedAttr_threeD = replace ?
                    shareLib.updateAttrRef(-1, -1, -1, getThreeDAttRow(), shared_threeD, cellObjectSheet.getID()) :
                    shareLib.updateAttrRef(getThreeDAttRow(), sharedAttr_threeD, cellObjectSheet.getID(), getThreeDAttRow(), shared_threeD, cellObjectSheet.getID());
        }
    }

    public final void setThreeDAttrIndex(SharedAttrLib threedsharelib, SharedAttrLib newsharelib, int index1, int index2, int sheetID2) {
        if (getThreeDAttRow() > 0)
            sharedAttr_threeD = SharedAttrLib.copyAttrIndex(getThreeDAttRow()
                    , sharedAttr_threeD, index2, threedsharelib, getThreeDAttRow()
                    , index1, sheetID2, newsharelib);
    }

    public void setTopOuterInset(float value) {
        // Bounds are marked changed, and the value written, only when the inset differs.
        if (getTopOuterInset() != value) {
            setShowBoundsChanged(true);
            others = AttrUtil.setFloat(others, 16415, value, false);
        }
    }

    /**
     * 撤销
     */
    @Override
    public void setUndo(boolean undo) {
        isUndo = undo;
    }

    @Override
    public void setVerAlignTo(byte value) {
        others = AttrUtil.setInt(others, 16300, value, false);
    }

    @Override
    public void setVerAlignType(byte value) {
        others = AttrUtil.setInt(others, 16299, value, false);
    }

    @Override
    public void setVerticalFlip(boolean vertical) {
        // Flipping is ignored when the object cannot flip or its location is locked. The
        // point-recalc and changed marks are set only on a real change, but the attribute is
        // written either way.
        if (isCanFlip() && (!isLockLocation())) {
            if (isVerticalFlip() != vertical) {
                recalPoint = true;
                changed = true;
            }
            setShareAttLib(shareLib.setInt(getSolidAttRow(), getSharedAttrIndex(), -416, vertical ? 1 : 0));
        }
    }

    //设置对象视觉旋转角度
    @Override
    public void setViewRotateAngle(float viewAngle) {
        setViewRotateAngle(viewAngle, false);
    }

    //设置对象视觉旋转角度
    @Override
    public void setViewRotateAngle(float viewAngle, boolean resetTextAttr) {
        // IEEEremainder yields a value in [-180, 180], and adding 360 to a negative result brings
        // it into [0, 360). For example, 370 gives 10, and 190 gives -170, which becomes 190.
        viewAngle = (float) Math.IEEEremainder(viewAngle, 360.D);
        if (viewAngle < 0) {
            viewAngle += 360;
        }
        //对象或所在组合有翻转时,角度反向取
        if (viewAngle != 0) {
            // Each flip on the object or on any enclosing group toggles the mirroring, so only an
            // odd total count has an effect.
            boolean isHorizonFlip = isHorizontalFlip();
            boolean isVerticalFlip = isVerticalFlip();
            SolidObject group = (Group) getGroup();
            if (group != null) {
                while (group != null) {
                    if (group.isHorizontalFlip()) {
                        isHorizonFlip = !isHorizonFlip;
                    }
                    if (group.isVerticalFlip()) {
                        isVerticalFlip = !isVerticalFlip;
                    }
                    group = (Group) group.getGroup();
                }
            }

            // Mirroring maps a to 360 - a. Doing it twice restores a, so a shape flipped on both
            // axes keeps its angle. A zero angle is skipped above so that it never becomes 360.
            if (isHorizonFlip) {
                viewAngle = 360 - viewAngle;
            }
            if (isVerticalFlip) {
                viewAngle = 360 - viewAngle;
            }
        }

        setRotateAngle(viewAngle);

        if (resetTextAttr) {
            //设置文本同样角度时，先使角度落在0-360上，再检测是否是对角线，若是则更换文本属性
            float as = getTotalAngle();
            // The total angle can be negative, and one shift of 360 brings it into range before
            // the diagonal check.
            if (as < 0) {
                as += 360;
            }
            if (ShapeHelper.isDiagonalAngle(as)) {
                ShapeEditor editor = getDataByPointer();
                if (editor != null) {
                    //单元格文字属性列表索引更改
                    if (editor.getContentType() == 7 && !TextAttrUtil.hasTextAtt(shareLib, getTextAttRow(), getTextAttLib())) {
                        // The text attribute is updated first and then adjusted, each time through
                        // setTextAttLib. textBounds is cleared so the text area is rebuilt at the
                        // next layout.
                        setTextAttLib(TextAttrUtil.updateTextAttr(shareLib, getTextAttRow(), getTextAttLib(), true));
                        setTextAttLib(TextAttrUtil.adjustTextAttr(shareLib, getTextAttRow(), getTextAttLib(), false));
                        textBounds = null;
                        setShowBoundsChanged(true);
                        ((TextObjectEditor) editor).dolayout();
                    }
                }
            }
        }
    }

    public final void setWPRead(boolean wpread) {
        isWPRead = wpread;
    }

    /**
     * 设置需要重新布局的标记
     */
    @Override
    public void setWantDoLayout() {
        if (!wantRecalTextSize()) {// 已经需要重新设置边框时不再设置重新布局的标记
            // Layout bit 1 is not set while bit 2 is already pending.
            recalcState |= 1;
        }
    }

    /**
     * 设置需要重新设置边框的标记
     */
    @Override
    public void setWantRecalTextSize() {
        recalcState |= 2;
    }


    /**
     * 设置需要重新设置对象大小的标记
     */
    @Override
    public void setWantResetContentSize() {
        recalcState |= 4;
    }

    /**
     * 设置水印字符串
     */
    @Override
    public void setWaterMarkStringByPointer(Object obj) {
        // The value itself lives in the sheet's cell-object store. Only the returned pointer is
        // kept in others.
        int pointer = cellObjectSheet.setCellObject(24, obj);
        others = AttrUtil.setInt(others, 16027, pointer, false);
    }

    public void setWaterMarkStringPointer(int pointer) {
        others = AttrUtil.setInt(others, 16027, pointer, false);
    }

    public void setWidth(float w) {
        this.width = w;
    }

    @Override
    public void setWidthFit(float widthFit) {
        others = AttrUtil.setFloat(others, 16350, widthFit, false);
    }

    @Override
    public void setWpCommentAuthor(int value) {
        others = AttrUtil.setInt(others, 16016, value, false);
    }

    @Override
    public void setWpCommentAuthorAbb(Object value) {
        setWpCommentAuthorAbb(value, false);
    }

    @Override
    public void setWpCommentAuthorAbb(Object value, boolean replace) {
        // With replace, the value already stored at the pointer in attribute 32710 is modified.
        // Otherwise a new entry is stored and its pointer is recorded.
        if (replace) {
            cellObjectSheet.modifyCellObject(24, AttrUtil.getInt(others, 32710), value);
        } else {
            int pointer = cellObjectSheet.setCellObject(24, value);
            others = AttrUtil.setInt(others, 32710, pointer, false);
        }
    }

    public void setWpCommentColor(int value) {
        others = AttrUtil.setInt(others, 16018, value, false);
    }

    public void setWpCommentDeleteEndByPointer(long value) {
        int pointer = cellObjectSheet.setCellObject(88, value);
        others = AttrUtil.setInt(others, 32717, pointer, false);
    }

    public void setWpCommentDeleteEndPointer(int value) {
        others = AttrUtil.setInt(others, 32717, value, false);
    }

    public void setWpCommentDeleteStartByPointer(long value) {
        int pointer = cellObjectSheet.setCellObject(88, value);
        others = AttrUtil.setInt(others, 32718, pointer, false);
    }

    public void setWpCommentDeleteStartPointer(int value) {
        others = AttrUtil.setInt(others, 32718, value, false);
    }

    @Override
    public void setWpCommentEnd(int value) {
        others = AttrUtil.setInt(others, 16015, value, false);
    }

    @Override
    public void setWpCommentResvionType(int value) {
        others = AttrUtil.setInt(others, 16293, value, false);
    }

    @Override
    public void setWpCommentStart(int value) {
        others = AttrUtil.setInt(others, 16014, value, false);
    }

    @Override
    public void setWpCommentTimeByPointer(long value) {
        int pointer = cellObjectSheet.setCellObject(88, value);
        others = AttrUtil.setInt(others, 32719, pointer, false);
    }

    public void setWpCommentTimePointer(int value) {
        others = AttrUtil.setInt(others, 32719, value, false);
    }

    @Override
    public void setWrapTextType(byte value) {
        others = AttrUtil.setInt(others, 16306, value, false);
    }

    @Override
    public void setXY(float x, float y) {
        setXY(x, y, false);
    }

    @Override
    public void setXY(float x, float y, boolean copy) {
        // Moves are ignored while saving and when the position lock equals 1.
        if (isSave()) {
            return;
        }
        if (getPositionLock() == 1) {
            return;
        }
        float oldX = posX;
        float oldY = this.y;

        // Unless copying, the incoming point is taken relative to locationPoint, and that offset
        // is subtracted.
        if ((!copy) && locationPoint != null) {
            posX = (float) (x - locationPoint.getX());
            this.y = (float) (y - locationPoint.getY());
        } else {
            posX = x;
            this.y = y;
        }

        // Data change and bounds-change marking happen only when the position really moved.
        if (oldX != posX || oldY != this.y) {
            changeData(false);
            setShowBoundsChanged(true);
        }
    }

    @Override
    public void setYutong(boolean b) {
        others = AttrUtil.setInt(others, 16381, b ? 1 : 0, false);
    }

    @Override
    public void setisOutline(boolean b) {
        isOutline = b;
    }

    @Override
    public void setresetContentSizeFlag(boolean b) {
        mResetContent = true;
    }

    @Override
    public void synchronizePos() {
        BaseShape shape = getShapeByPointer();
        // The object's position and size are saved here and written back at the end, so this call
        // moves only the shape and leaves this object's own geometry as it was.
        float x = posX, y = this.y, w = width, hh = height;
        float tempBasicX = 0;
        float tempBasicY = 0;
        if (locationPoint != null) {
            tempBasicX = (float) locationPoint.getX();
        }
        if (locationPoint != null) {
            tempBasicY = (float) locationPoint.getY();
        }

        float sx = posX, sy = this.y, ex = sx + width, ey = sy + height;

        boolean ishori = isHorizontalFlip();
        boolean isverti = isVerticalFlip();

        Group group = (Group) getGroup();

        java.util.List<ShapeObject> list = new java.util.ArrayList<ShapeObject>();
        list.add(this);

        while (group != null) {//对象所处组的对称状态
            list.add(group);
            group = (Group) group.getGroup();
        }

        int listSize = list.size();
        // Index 0 is this object, whose own flips were read above, so the loop starts at the first
        // enclosing group. A group turned to a diagonal angle has its axes swapped relative to its
        // children, so its horizontal flip toggles the vertical state and its vertical flip
        // toggles the horizontal state.
        for (int i = 1; i < listSize; i++) {
            ShapeObject curObj;

            curObj = list.get(i);

            if (curObj.isHorizontalFlip()) {
                if (ShapeHelper.isDiagonalAngle(getViewRotateAngle(curObj))) {
                    isverti = !isverti;
                } else {
                    ishori = !ishori;
                }
            }

            if (curObj.isVerticalFlip()) {
                if (ShapeHelper.isDiagonalAngle(getViewRotateAngle(curObj))) {
                    ishori = !ishori;
                } else {
                    isverti = !isverti;
                }
            }
        }
        list.clear();
        shape.setHorizonFlip(ishori);
        shape.setVerticalFlip(isverti);

        // Text-attribute types keep their start and end points. For other types, a flipped axis
        // swaps the start and end along that axis: with sx = 10 and width = 50, a horizontal flip
        // gives sx = 60 and ex = 10.
        if (!ShapeAttributeUtils.isConnector(shapeType, false, false)) {
            if (ishori) {
                sx += width;
                ex -= width;
            }
            if (isverti) {
                sy += height;
                ey -= height;
            }
        }

        float left = sx + tempBasicX;
        float top = sy + tempBasicY;
        float right = ex + tempBasicX;
        float bottom = ey + tempBasicY;

        if (ShapeHelper.isChartShapeType(getShapeType(), true)) {
            float shapeSx = shape.getStartX(), shapeSy = shape.getStartY(), shapeEx = shape.getEndX(), shapeEy = shape
                    .getEndY();
            // When the shape's start lies past its end, the shape is already reversed on that
            // axis, so each end is measured against the opposite edge of the object box.
            if (shapeSx > shapeEx) {
                ex = posX + tempBasicX - shapeEx;
                sx = posX + width + tempBasicX - shapeSx;
            } else {
                ex = posX + width + tempBasicX - shapeEx;
                sx = posX + tempBasicX - shapeSx;
            }
            if (shapeSy > shapeEy) {
                sy = this.y + height + tempBasicY - shapeSy;
                ey = this.y + tempBasicY - shapeEy;
            } else {
                sy = this.y + tempBasicY - shapeSy;
                ey = this.y + height + tempBasicY - shapeEy;
            }
            moveByValue(sx, sy, ex, ey, 2);
        } else if (isOpen && isComposite()) {
            // Open composite objects move their shape directly instead of going through this
            // object's moveByValue.
            shape.moveByValue(left - shape.getStartX(), top - shape.getStartY(), right - shape.getEndX(), bottom - shape.getEndY(), 2);
        } else if (isOpen && shape instanceof Line) {
            ((Line) shape).synchronizePos(left, top, right, bottom);
        } else {
            sx = left - shape.getStartX();
            sy = top - shape.getStartY();
            ex = right - shape.getEndX();
            ey = bottom - shape.getEndY();
            moveByValue(sx, sy, ex, ey, 2);
        }
        // A redraw is requested only when the shape reports a change and a drawer is attached.
        if (shape.isChanged() && drawer != null) {
            drawer.setNeedRedraw(true);
        }

        // 恢复对象原来的位置和大小
        posX = x;
        this.y = y;
        width = w;
        height = hh;
    }

    @Override
    public String toString() {
        // This requires the sheet and the shape pointer to be set, because both are dereferenced
        // without a null check.
        return ("sheet:" + getCellObjectSheet().hashCode() + ";id=") + "" + getObjectID() + ";" +
                "appType=" + getApplicationType() + ";" + "column=" + getColumnNumber() + ";"
                + "hide=" + getHide() + ";"
                + getLocationPoint() + ";"
                + "att "
                + getSharedAttrIndex() + ","
                + getFillAttLib() + ","
                + getLineAttLib() + ","
                + getLineOtherLib() + ","
                + getShadowAttLib() + ","
                + getThreeDAttLib() + ", "
                + getTextAttLib() + ";"
                + getX() + ","
                + getY() + ","
                + getWidth() + ","
                + getHeight() + ","
                + "[" + getStartColumn() + "," + getStartRow() + "," + getEndColumn() + "," + getEndRow() + "];"
                + getStartCellHorScale() + "," + getStartCellVerScale()
                + "," + getEndCellHorScale() + "," + getEndCellVerScale() + ";"
                + getShapeByPointer().getBookName() + "," + getShapeByPointer().getSheetID() + ";"
                + super.toString() + ";" + getName() + "," + getShapeByPointer() + ";"
                + getDataByPointer();
    }

    public void updateLockParam() {
        Rectangle2D.Float rect = getShapeByPointer().getRectBounds();
        float w = rect.width;
        float hh = rect.height;

        // The sign of scale follows the sign of w * hh. When either one is zero, the product is
        // not negative and scale ends up non-negative.
        boolean negativeArea = w * hh < 0;
        if (negativeArea && scale > 0 || !negativeArea && scale < 0) {
            scale = -scale;
        }

        // direction ranges from 0 to 3: add 1 when w is negative and 2 when hh is negative. For
        // example, w = -10 and hh = 5 give direction 1 and a negative scale.
        direction = 0;
        if (w < 0) {
            direction += 1;
        }
        if (hh < 0) {
            direction += 2;
        }
    }

    /**
     * 检查是否需要重新布局
     */
    @Override
    public boolean wantDoLayout() {
        return (recalcState & 1) != 0;
    }

    /**
     * 检查是否需要重新设置边框
     */
    @Override
    public boolean wantRecalTextSize() {
        return (recalcState & 2) != 0;
    }

    /**
     * 检查是否需要重新设置wordart对象大小
     */
    @Override
    public boolean wantResetContentSize() {
        return (recalcState & 4) != 0;
    }
}
