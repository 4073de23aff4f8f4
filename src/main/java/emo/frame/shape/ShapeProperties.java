package emo.frame.shape;

import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.AttributeChecker;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.Picture;
import emo.doors.AttrUtil;
import emo.doors.SharedAttrLib;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import com.android.java.awt.geom.Point2D;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;

/**
 * The property state of one shape while its office-drawing records are read: the values of the
 * shape's property table (fill, line, shadow, 3D, text box, wrap, geometry, picture and group
 * properties) with, for those a child shape may inherit, whether the table set them. Lengths are
 * in EMU (12700 a point), opacities in 16.16 fixed point, -1 marks an index or style not given.
 * The reader keeps one state and resets it for each shape; a shape's anchor keeps a copy.
 */
public class ShapeProperties implements Cloneable {

    /** The application the drawing belongs to (1 sheet, 2 slides, 3 text document, 103 chart). */
    public byte applicationType;

    // fill
    public boolean filled;
    public boolean fillSet;
    public boolean fillColorSet;
    public boolean fillTypeSet;
    public boolean fillOpacitySet;
    public int fillType;
    public Color fillColor;
    public Color fillBackColor;
    public int fillOpacity;
    public int fillDataIndex;
    /** The fill's blip from the table's complex data (a pattern type or a picture file), or null. */
    public Object fillData;
    public int fillFocus;
    public int fillShade;
    public int fillStyle;
    public int fillRef;
    public Color[] gradientColors;
    public float[] gradientPositions;
    public boolean hasFill;
    public boolean hasPendingFill;
    public boolean hasOpacity;
    public int opacity;

    // line
    public boolean lineOn;
    public boolean lineSet;
    public Color lineColor;
    public Color themeLineColor;
    public int lineColorType;
    public int lineColorIndex;
    public int lineWidth;
    public int lineDashStyle;
    public int lineStyle;
    public int lineRef;
    public int lineKind;
    public boolean hasLine;
    public boolean hasPendingLine;
    public boolean clearLineFlag;
    public int startArrow;
    public int endArrow;
    public int startArrowWidth;
    public int startArrowLength;
    public int endArrowWidth;
    public int endArrowLength;
    public boolean outlineFlag;

    // shadow and 3D
    public boolean shadowOn;
    public boolean shadowSet;
    public Color shadowColor;
    public int shadowOffsetX;
    public int shadowOffsetY;
    public boolean threeDSet;
    public int extrusionDepth;

    // text box
    public int anchor;
    public int textFlow;
    public int wrapMode;
    public boolean fitShape;
    public int leftInset;
    public int topInset;
    public int rightInset;
    public int bottomInset;
    public int textMargin;
    public int textIndex;
    /** hspNext (0x008A): the shape id of the next text box of a linked chain; 0 for none. */
    public int nextShapeId;
    public int textStyleIndex;
    public boolean hasTextFrame;
    public String text;

    // wrapping around the shape
    public int wrapLeft;
    public int wrapTop;
    public int wrapRight;
    public int wrapBottom;
    public float[] wrapPoints;
    public boolean allowOverlap;
    public boolean tableLayout;

    // geometry
    public float rotation;
    public int[] adjustValues;
    public int[] adjustments;
    public int[] arcData;
    public int arcStart;
    public int arcEnd;
    public int geoLeft;
    public int geoTop;
    public int geoRight;
    public int geoBottom;
    public int gridLeft;
    public int gridTop;
    public int gridRight;
    public int gridBottom;
    public boolean lockAspect;
    public boolean inkMark;

    // picture, OLE and media
    public int blipIndex;
    public int pictureIndex;
    public boolean pictureMode;
    public int dataIndex;
    public int oleId;
    public int embedIndex;
    public int embedKind;
    public int mediaListIndex;
    public Object mediaData;
    public Object pendingData;
    public int cropTop;
    public int cropBottom;
    public int cropLeft;
    public int cropRight;

    // group, canvas and placement
    public int groupId;
    public int parentShapeId;
    public int canvasIndex;
    public int canvasFlag;
    public int canvasState;
    public int originalId;
    public boolean hidden;
    public boolean isBackground;
    public boolean notSelectable;
    public boolean insertMode;
    public boolean processFlag;

    // names and list
    public String name;
    public String label;
    public String description;
    public String sizes;
    public int listType;
    public int listSize;
    public int formatType;
    public int formatVersion;

    public ShapeProperties() {
        reset();
    }

    public void setApplicationType(byte applicationType) {
        this.applicationType = applicationType;
    }

    /**
     * Back to the state before any property was read: nothing set, no colours, no data, every
     * index and style -1.
     */
    public void reset() {
        filled = fillSet = fillColorSet = fillTypeSet = fillOpacitySet = false;
        fillType = 0;
        fillColor = fillBackColor = null;
        fillOpacity = -1;
        fillDataIndex = 0;
        fillData = null;
        fillFocus = fillShade = -1;
        fillStyle = fillRef = -1;
        gradientColors = null;
        gradientPositions = null;
        hasFill = hasPendingFill = hasOpacity = false;
        opacity = 65536;

        lineOn = lineSet = false;
        lineColor = themeLineColor = null;
        lineColorType = 0;
        lineColorIndex = 0;
        lineWidth = 0;
        lineDashStyle = 0;
        lineStyle = lineRef = -1;
        lineKind = 0;
        hasLine = hasPendingLine = clearLineFlag = outlineFlag = false;
        startArrow = endArrow = -1;
        startArrowWidth = startArrowLength = endArrowWidth = endArrowLength = 1;

        shadowOn = shadowSet = threeDSet = false;
        shadowColor = null;
        extrusionDepth = 457200;
        shadowOffsetX = shadowOffsetY = 25400;

        anchor = textFlow = wrapMode = 0;
        fitShape = false;
        leftInset = topInset = rightInset = bottomInset = 0;
        textMargin = 0;
        textIndex = textStyleIndex = -1;
        nextShapeId = 0;
        hasTextFrame = false;
        text = null;

        wrapLeft = wrapTop = wrapRight = wrapBottom = 0;
        wrapPoints = null;
        allowOverlap = tableLayout = false;

        rotation = 0;
        adjustValues = adjustments = arcData = null;
        arcStart = arcEnd = 0;
        geoLeft = geoTop = 0;
        geoRight = geoBottom = 21600;
        gridLeft = gridTop = gridRight = gridBottom = 0;
        lockAspect = inkMark = false;

        blipIndex = pictureIndex = dataIndex = 0;
        pictureMode = false;
        oleId = embedIndex = -1;
        embedKind = 0;
        mediaListIndex = 0;
        mediaData = pendingData = null;
        cropTop = cropBottom = cropLeft = cropRight = 0;

        groupId = parentShapeId = canvasIndex = originalId = -1;
        canvasFlag = canvasState = -1;
        hidden = isBackground = notSelectable = insertMode = processFlag = false;

        name = label = description = sizes = null;
        listType = listSize = 0;
        formatType = formatVersion = 0;
    }

    /**
     * The values a shape has when its table leaves them out: filled white, a black line of 9525
     * EMU (0.75 pt), text insets of 0.1 by 0.05 inch, square wrapping with 1/8 inch distance to
     * the sides.
     */
    public void initDefaults() {
        filled = true;
        fillColor = Color.WHITE;
        fillBackColor = Color.WHITE;
        lineOn = true;
        lineColor = Color.BLACK;
        lineWidth = 9525;
        leftInset = rightInset = 91440;
        topInset = bottomInset = 45720;
        wrapLeft = wrapRight = 114300;
        wrapTop = wrapBottom = 0;
        geoLeft = geoTop = 0;
        geoRight = geoBottom = 21600;
    }

    /**
     * Office-drawing line dashing (0 solid, 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot, 5 round
     * dot, 6 dash, 7 long dash, 8 dash-dot, 9 long dash-dot, 10 long dash-dot-dot) as the line
     * record's dash codes (0 solid, 1 round dot, 2 square dot, 3 dash, 4 dash-dot, 5 long dash,
     * 6 long dash-dot, 7 long dash-dot-dot).
     */
    private static final int[] DASH_STYLES = {0, 3, 2, 4, 7, 1, 3, 5, 4, 6, 7};

    /**
     * The fill transparency as the fill records keep it (-232: 0 opaque to 100 clear, see
     * FillPaintKit.getTransparency): the table's opacity (16.16) turned round, 0 when the table has none.
     */
    private int fillTransparency() {
        return fillOpacity == -1 ? 0 : 100 - FcShapeLayout.fixedToPercentRounded(fillOpacity);
    }

    /**
     * Writes the fill the table gives into the fill record col of table row and returns the new
     * record: off when the table turns it off, unchanged when the table says nothing of the fill,
     * else by fill type (1 pattern, 2 texture, 3 picture, 4-8 gradients, 9 the background, else
     * solid). fore/back, when given, replace the table's colours.
     */
    public int applyFill(int col, int row, Object fillData, SharedAttrLib lib, ShapeObject shape, Color fore,
            Color back) {
        if (fillSet && !filled) {
            return FillPaintKit.setFillOn(lib, row, col, false);
        }
        if (!fillSet && !fillTypeSet && !fillColorSet && !fillOpacitySet) {
            return col;
        }
        Color first = fore != null ? fore : fillColor != null ? fillColor : Color.WHITE;
        Color second = back != null ? back : fillBackColor != null ? fillBackColor : Color.WHITE;
        switch (fillType) {
            case 1:
                int pattern = fillData instanceof Integer ? ((Integer) fillData).intValue() : 1;
                return FillPaintKit.setPatternFill(lib, row, col, pattern, -1, first, -1, second, fillTransparency());
            case 2:
            case 3:
                return buildPictureFill(row, col, fillData, lib, shape, first, second);
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return FillPaintKit.setTwoColorGradient(lib, row, col, -1, first, -1, second, fillTransparency(),
                        fillTransparency(), 0, 0);
            case 9:
                return FillPaintKit.setBackgroundFill(lib, row, col, true);
            default:
                return FillPaintKit.setSolidFill(lib, row, col, false, -1, first, fillTransparency());
        }
    }

    /** The fill of a document background: the same fill as a shape's. */
    public int createFill(int col, int row, Object fillData, SharedAttrLib lib, ShapeObject shape, Color fore,
            Color back, boolean background) {
        return applyFill(col, row, fillData, lib, shape, fore, back);
    }

    /** A new two-colour gradient record in table row (fillOpacity already a percentage here). */
    public int buildGradientFill(SharedAttrLib lib, int row, Color first, Color second) {
        int transparency = fillOpacity < 0 ? 0 : 100 - fillOpacity;
        return FillPaintKit.setTwoColorGradient(lib, row, -1, -1, first != null ? first : Color.WHITE, -1,
                second != null ? second : Color.WHITE, transparency, transparency, 0, 0);
    }

    /**
     * A texture (fill type 2, tiled) or picture (stretched) fill from the blip store entry: a
     * picture file path, or an array holding it first. Without a path the fore colour fills.
     */
    public int buildPictureFill(int row, int col, Object fillData, SharedAttrLib lib, ShapeObject shape, Color fore,
            Color back) {
        Object data = fillData instanceof Object[] && ((Object[]) fillData).length > 0 ? ((Object[]) fillData)[0]
                : fillData;
        if (!(data instanceof String)) {
            return FillPaintKit.setSolidFill(lib, row, col, false, -1, fore != null ? fore : Color.WHITE,
                    fillTransparency());
        }
        String path = (String) data;
        if (fillType == 3) {
            return FillPaintKit.setTextureFill(lib, row, col, path, 0, fillTransparency());
        }
        String name = new java.io.File(path).getName();
        return FillPaintKit.setPictureFill(lib, row, col, 32, name, path, fillTransparency());
    }

    /**
     * Writes the line the table gives into the shape's line records: off when the table turns it
     * off; else its colour (a pattern line when lineColorType is 1 and fillIndex names the
     * pattern), width (EMU to points) and dashing.
     */
    public void applyLine(ShapeObject shape, int fillIndex, SharedAttrLib lib, boolean hasParent) {
        int fillRow = shape.getFillAttRow();
        if (lineSet && !lineOn) {
            shape.setLineOtherLib(FillPaintKit.setFillOn(lib, fillRow, shape.getLineOtherLib(), false));
            return;
        }
        if (lineColorType == 1 && fillIndex > 0) {
            shape.setLineOtherLib(FillPaintKit.setPatternFill(lib, fillRow, shape.getLineOtherLib(), fillIndex, -1,
                    lineColor != null ? lineColor : Color.BLACK, -1, Color.WHITE, 0));
        } else if (lineColor != null) {
            shape.setLineOtherLib(FillPaintKit.setSolidColor(lib, fillRow, shape.getLineOtherLib(), lineColor));
        }
        int lineRow = shape.getLineAttRow();
        int lineLib = shape.getLineAttLib();
        if (lineWidth > 0) {
            lineLib = BorderAttrHelper.setRadius(lib, lineRow, lineLib, lineWidth / 12700f);
        }
        if (lineDashStyle >= 0 && lineDashStyle < DASH_STYLES.length && (lineDashStyle != 0 || !hasParent)) {
            lineLib = BorderAttrHelper.setStyle(lib, lineRow, lineLib, DASH_STYLES[lineDashStyle]);
        }
        shape.setLineAttLib(lineLib);
    }

    /**
     * Shows the shape's shadow: its colour (gray when the table gives none) cast by the table's
     * offsets (EMU, 2 pt right and down when not given) as a distance in points and a direction,
     * an opaque outer shadow (variant 1) at full size.
     */
    public void applyShadow(ShapeObject shape, SharedAttrLib lib) {
        int row = shape.getShadowAttRow();
        int attrs = CharAttrHelper.setShadowVisible(lib, row, shape.getShadowAttLib(), 1);
        attrs = CharAttrHelper.setColorAttr(lib, row, attrs, shadowColor != null ? shadowColor : Color.GRAY);
        float dx = shadowOffsetX / 12700f;
        float dy = shadowOffsetY / 12700f;
        attrs = CharAttrHelper.setMargin(lib, row, attrs, (float) Math.hypot(dx, dy));
        attrs = CharAttrHelper.setShadowDirection(lib, row, attrs, (float) Math.toDegrees(Math.atan2(dy, dx)));
        attrs = CharAttrHelper.setVariant(lib, row, attrs, 1);
        attrs = CharAttrHelper.setPitch(lib, row, attrs, 1f);
        attrs = CharAttrHelper.setTilt(lib, row, attrs, 1f);
        attrs = CharAttrHelper.setKerning(lib, row, attrs, 0);
        shape.setShadowAttLib(attrs);
    }

    /**
     * Office-drawing arrowheads (0 none, 1 triangle, 2 stealth, 3 diamond, 4 oval, 5 open, 6
     * chevron, 7 double chevron) as the line's arrow codes (0 none, 1 triangle, 2 arrow, 3
     * stealth, 4 diamond, 5 oval).
     */
    private static final int[] ARROW_HEADS = {0, 1, 3, 4, 5, 2, 2, 2};

    /**
     * Puts the table's arrowheads on a line: the style of each end the table gives, and its size
     * code 3 * width + length (0 small .. 2 large each, 4 for medium/medium).
     */
    public void applyLineObject(ShapeObject shape) {
        BaseShape line = shape.getShapeByPointer();
        if (line == null) {
            return;
        }
        if (startArrow >= 0 && startArrow < ARROW_HEADS.length) {
            line.setBeginArrowStyle(ARROW_HEADS[startArrow]);
            line.setBeginArrowSize(3 * clamp(startArrowWidth) + clamp(startArrowLength));
        }
        if (endArrow >= 0 && endArrow < ARROW_HEADS.length) {
            line.setEndArrowStyle(ARROW_HEADS[endArrow]);
            line.setEndArrowSize(3 * clamp(endArrowWidth) + clamp(endArrowLength));
        }
    }

    private static int clamp(int size) {
        return size < 0 ? 0 : size > 2 ? 2 : size;
    }

    /** Turns the shape's 3D extrusion on, as deep as the table's backward extrusion (EMU, 36 pt default). */
    public void applyThreeD(ShapeObject shape, SharedAttrLib lib, boolean hasParent) {
        int row = shape.getThreeDAttRow();
        int attrs = AttributeChecker.setThreeDOn(lib, row, shape.getThreeDAttLib(), true);
        attrs = AttributeChecker.setDepth(lib, row, attrs, extrusionDepth / 12700f);
        shape.setThreeDAttLib(attrs);
    }

    /**
     * Lays an arc shape out from its arc data (the clockwise-arc command's values: the oval's
     * box left, top, right, bottom, then the start and end points, in the geometry space geoLeft..
     * geoRight by geoTop..geoBottom, 21600 by default) mapped onto the shape's bounds.
     */
    public void applyArcData(ShapeObject shape) {
        if (arcData == null || arcData.length < 8 || !(shape.getShapeByPointer() instanceof Arc)) {
            return;
        }
        Arc arc = (Arc) shape.getShapeByPointer();
        float x = shape.getX();
        float w = shape.getWidth();
        float h = shape.getHeight();
        float y = shape.getY2() - h;
        float gw = geoRight - geoLeft > 0 ? geoRight - geoLeft : 21600;
        float gh = geoBottom - geoTop > 0 ? geoBottom - geoTop : 21600;
        float left = x + (arcData[0] - geoLeft) * w / gw;
        float top = y + (arcData[1] - geoTop) * h / gh;
        float right = x + (arcData[2] - geoLeft) * w / gw;
        float bottom = y + (arcData[3] - geoTop) * h / gh;
        arc.setOvalData(right - left, bottom - top, (left + right) / 2, (top + bottom) / 2);
        arc.setMorphPoint(new Point2D.Float(x + (arcData[4] - geoLeft) * w / gw, y + (arcData[5] - geoTop) * h / gh), 0);
        arc.setMorphPoint(new Point2D.Float(x + (arcData[6] - geoLeft) * w / gw, y + (arcData[7] - geoTop) * h / gh), 1);
    }

    /**
     * Gives the shape's picture its file (not the "null_text" of a missing blip), the image's size
     * when the blip store knows it (else -1), and the table's crops (16.16 fractions of the image,
     * kept by the picture in percent).
     */
    public void setPicture(Picture picture, String path, float height, float width) {
        if (path != null && !"null_text".equals(path)) {
            picture.setImagePath(path);
        }
        if (width > 0 && height > 0) {
            picture.setBasicWidth(width);
            picture.setBasicHeight(height);
        }
        if (cropTop != 0) {
            picture.setCropTop(cropTop / 655.36f);
        }
        if (cropBottom != 0) {
            picture.setCropBottom(cropBottom / 655.36f);
        }
        if (cropLeft != 0) {
            picture.setCropLeft(cropLeft / 655.36f);
        }
        if (cropRight != 0) {
            picture.setCropRight(cropRight / 655.36f);
        }
    }

    /** anchorText (top, middle, bottom, then their centred and baseline forms) as 0 top, 1 middle, 2 bottom. */
    private static final int[] VERTICAL_ANCHORS = {0, 1, 2, 0, 1, 2, 0, 2, 0, 2};

    /**
     * Writes the text box properties into the shape's text attributes: the insets (EMU to
     * points), and, unless the shape inherits them from a parent, the vertical anchor, wrapping
     * (off for wrap mode 2), fit to text and the text flow (the direction of the same number).
     */
    public void applyText(ShapeObject shape, SharedAttrLib lib, boolean hasParent, ShapeFactory factory) {
        int row = shape.getTextAttRow();
        int attrs = shape.getTextAttLib();
        if (textMargin != 0 || !hasParent) {
            attrs = TextAttrUtil.setInsets(lib, row, attrs, topInset / 12700f, bottomInset / 12700f,
                    leftInset / 12700f, rightInset / 12700f);
        }
        if (!hasParent) {
            if (anchor >= 0 && anchor < VERTICAL_ANCHORS.length) {
                attrs = TextAttrUtil.setVerticalAlign(lib, row, attrs, VERTICAL_ANCHORS[anchor]);
            }
            attrs = TextAttrUtil.setWordWrap(lib, row, attrs, wrapMode != 2);
            attrs = TextAttrUtil.setAutoFit(lib, row, attrs, fitShape);
            attrs = TextAttrUtil.setTextDirection(lib, row, attrs, textFlow);
        }
        shape.setTextAttLib(attrs);
    }

    /**
     * The text box properties of a shape that carries a text frame (text booleans 0x00BF) but no
     * text of its own yet: insets, anchor, wrapping, fit and flow as applyText writes them.
     */
    public void applyTextFrame(ShapeObject shape) {
        applyText(shape, shape.getShareAttLib(), false, null);
    }

    /** Turns the shape by the table's rotation (property 0x0004, degrees), when it gives one. */
    public void applyGeometry(ShapeObject shape) {
        if (rotation != 0f && AttrUtil.isValidAngle(rotation)) {
            shape.setRotateAngle(rotation);
        }
    }

    @Override
    public Object clone() {
        try {
            ShapeProperties copy = (ShapeProperties) super.clone();
            if (gradientColors != null) {
                copy.gradientColors = gradientColors.clone();
            }
            if (gradientPositions != null) {
                copy.gradientPositions = gradientPositions.clone();
            }
            if (wrapPoints != null) {
                copy.wrapPoints = wrapPoints.clone();
            }
            if (adjustValues != null) {
                copy.adjustValues = adjustValues.clone();
            }
            if (adjustments != null) {
                copy.adjustments = adjustments.clone();
            }
            if (arcData != null) {
                copy.arcData = arcData.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
