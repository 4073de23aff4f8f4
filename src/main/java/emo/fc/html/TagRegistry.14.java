package emo.fc.html;

import com.android.java.awt.Color;
import com.cydetia.swing.text.AttributeSet;
import text.chars.ScaleFactors;
import app.editor.ShapeObject;
import emo.commonkit.ColorUtil;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.frame.shape.ShapeBounds;
import emo.frame.shape.ShapeUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import orge.dom4j.Element;
import orge.html.css.WStyleSheet;

public class TagRegistry {
    private int shapeType = -1;
    private ShapeObject currentShape;
    protected IntObjectMap document2;
    protected Color color;

    private ImportContext context2;
    private DoorsSheet document3;
    private SlideXmlReader context;
    private WStyleSheet styleSheet;

    protected boolean hrEnabled;
    protected byte fillMode;
    protected float scale;

    private int startRow;
    private int startColumn;

    private boolean hasAnchor = false;

    private String basePath;
    private byte fillType;

    protected ArrayList<Integer> dataPointers;
    private int depth;
    private boolean fillActive;

    private float scale2;

    private float baseSize;

    private boolean flipHorizontal;
    private boolean flipVertical;
    private HtmlImporter linkFactory;
    public byte docType;



    /**
     * Applies a VML-style element's attributes to currentShape, or to bounds when inGroup is set.
     * It also leaves results in fields: fillType, scale2, baseSize, depth, fillActive, the flip
     * fields, color, hrEnabled, fillMode and scale. It returns null when inGroup is set, or when
     * there is no adj/arcsize attribute and the shape type is outside 32 to 40.
     */
    private int[] applyStyle(Element element, boolean inGroup, ShapeBounds bounds, boolean rawUnits, boolean skipBounds, boolean keepTextDefaults) {
        int[] adjustValues = null;
        if(!inGroup) {
            String adjText;
            if("ROUNDRECT".equalsIgnoreCase(element.getName())) {
                adjText = element.attributeValue("arcsize", true);
            } else {
                adjText = element.attributeValue("adj", true);
            }

            if(adjText != null) {
                // split drops trailing empty strings, so "5,,7" yields an empty middle part that
                // keeps the default, while "5,7," yields two parts.
                String[] parts = adjText.split(",");
                int count = parts.length;
                adjustValues = new int[count];

                for(int index = 0; index < count; ++index) {
                    String part = parts[index];
                    // An empty or unparseable part keeps 10800 in the returned array but never
                    // reaches setAdj, so the shape keeps its own value for that index.
                    int value = 10800;
                    if(part != null) {
                        try {
                            if(part.length() != 0) {
                                if("ROUNDRECT".equalsIgnoreCase(element.getName())) {
                                    // arcsize is a fraction, or a 16.16 fixed-point value when above 1
                                    float number = NumberUtil2.parseFloat(part);
                                    // For example, "0.25" gives 0.25 * 21600 = 5400, and "16384"
                                    // gives 16384 * 21600 / 65536 = 5400.
                                    value = (int)(number > 1.0F?number * 21600.0F / 65536.0F:number * 21600.0F);
                                } else {
                                    value = NumberUtil2.parseInt(part);
                                }

                                this.currentShape.getShapeByPointer().setAdj(index, value);
                            }
                        } catch (NumberFormatException e) {
                            ShapeUtils.logException(e);
                        }
                    }

                    // Entries are filled only for shape types 32 to 40. For other types the array
                    // is still returned, with zeros.
                    if(this.shapeType >= 32 && this.shapeType <= 40) {
                        adjustValues[index] = value;
                    }
                }
            } else if(this.shapeType >= 32 && this.shapeType <= 40) {
                // With no adj attribute, types 32 to 40 still get three default values.
                adjustValues = new int[3];
                Arrays.fill(adjustValues, 10800);
            }
        }

        String text;
        if(this.docType == 3) {
            text = element.attributeValue("href", true);
            if(text != null && text.trim().length() > 0) {
                HyperLink link = HtmlUtils.createHyperLink(this.docType, this.document3, text, element.attributeValue("title", true), this.basePath);
                if(link != null) {
                    this.currentShape.setHyperLinkByPointer(link);
                }
            }
        } else if(this.docType == 1) {
            text = element.attributeValue("href", true);
            if(text != null && text.trim().length() > 0) {
                HyperLink link = this.linkFactory.createHyperLink(this.docType, this.document3, text, element.attributeValue("title", true), this.basePath);
                if(link != null) {
                    this.currentShape.setHyperLinkByPointer(link);
                }
            }
        }

        // fillType is reset on every call and is set only for hidden shapes in compat docType 1.
        this.fillType = 0;
        text = element.attributeValue("STYLE", true);
        if(text != null && text.length() > 0) {
            AttributeSet declaration = this.styleSheet.getDeclaration(text);
            if(this.context2.compatMode && this.docType == 1 && "hidden".equals(declaration.getAttribute("visibility"))) {
                this.fillType = 1;
            }

            String flip = (String)declaration.getAttribute("flip");
            // Only "x y", "x" and "y" are recognized, ignoring case. Any other value clears both
            // flips.
            if(flip != null) {
                boolean flipX;
                boolean flipY;
                if(flip.equalsIgnoreCase("x y")) {
                    flipX = true;
                    flipY = true;
                } else if(flip.equalsIgnoreCase("x")) {
                    flipX = true;
                    flipY = false;
                } else if(flip.equalsIgnoreCase("y")) {
                    flipX = false;
                    flipY = true;
                } else {
                    flipX = false;
                    flipY = false;
                }

                // Inside a group the flips go to bounds only. Shape type 19 keeps them in fields
                // instead. Other shapes only ever get flips turned on here, never cleared.
                if(inGroup && bounds != null) {
                    bounds.flipX = flipX;
                    bounds.flipY = flipY;
                } else if(this.shapeType != 19) {
                    if(flipX) {
                        this.currentShape.setHorizontalFlip(true);
                    }

                    if(flipY) {
                        this.currentShape.setVerticalFlip(true);
                    }
                } else {
                    this.flipHorizontal = flipX;
                    this.flipVertical = flipY;
                }
            }

            if(!skipBounds) {
                String position = (String)declaration.getAttribute("position");
                // A missing or static position gives layout type 6. For docType 3 this may be
                // replaced further down.
                if(position == null || "static".equalsIgnoreCase(position)) {
                    this.currentShape.setLayoutType((byte)6);
                }

                String leftText;
                String topText;
                // docType 2 and raw mode read left/top directly. Other types prefer the margin
                // values and fall back to left/top. A missing value counts as 0.
                if(this.docType == 2 || rawUnits) {
                    leftText = (String)declaration.getAttribute("left");
                    topText = (String)declaration.getAttribute("top");
                } else {
                    leftText = (String)declaration.getAttribute("margin-left");
                    topText = (String)declaration.getAttribute("margin-top");
                    if(leftText == null) {
                        leftText = (String)declaration.getAttribute("left");
                    }

                    if(topText == null) {
                        topText = (String)declaration.getAttribute("top");
                    }
                }

                float left;
                if(leftText != null) {
                    if(rawUnits) {
                        left = HtmlUtils.parseNumber(leftText, 0.0F);
                    } else {
                        left = HtmlUtils.parseCssLengthOr(leftText, 0.0F) * Units.lengthScale;
                    }
                } else {
                    left = 0.0F;
                }

                float top;
                if(topText != null) {
                    if(rawUnits) {
                        top = HtmlUtils.parseNumber(topText, 0.0F);
                    } else {
                        top = HtmlUtils.parseCssLengthOr(topText, 0.0F) * Units.lengthScale;
                    }
                } else {
                    top = 0.0F;
                }

                // scale2 and baseSize are fields. For object type 8, or when width or height is
                // missing, the size left by an earlier call is reused and then clamped below.
                if(this.currentShape.getObjectType() != 8) {
                    String widthText = (String)declaration.getAttribute("width");
                    if(widthText != null) {
                        this.scale2 = rawUnits?HtmlUtils.parseNumber(widthText, 0.0F):HtmlUtils.parseCssLengthOr(widthText, 0.0F) * Units.lengthScale;
                    }

                    String heightText = (String)declaration.getAttribute("height");
                    if(heightText != null) {
                        this.baseSize = rawUnits?HtmlUtils.parseNumber(heightText, 0.0F):HtmlUtils.parseCssLengthOr(heightText, 0.0F) * Units.lengthScale;
                    }
                }

                float width = this.scale2;
                // Width and height never drop below 0.1, so a missing, zero or negative size still
                // gives a shape with extent.
                if(width <= 0.1D) {
                    width = 0.1F;
                }
                this.scale2 = width;

                float height = this.baseSize;
                if(height <= 0.1D) {
                    height = 0.1F;
                }
                this.baseSize = height;

                // Raw values are divided by reduceFactor for docType 2 and multiplied by
                // enlargeFactor for docType 3. Shapes inside a group and object type 21 are not
                // placed here.
                if(rawUnits) {
                    byte type = this.docType;
                    if(type == 2) {
                        float factor = ScaleFactors.reduceFactor;
                        left /= factor;
                        top /= factor;
                        this.scale2 = width / factor;
                        this.baseSize = height / factor;
                    } else if(type == 3) {
                        float factor = ScaleFactors.enlargeFactor;
                        left *= factor;
                        top *= factor;
                        this.scale2 = width * factor;
                        this.baseSize = height * factor;
                    }

                    if(type == 1) {
                        this.currentShape.setStartRow(0);
                        this.currentShape.setStartColumn(0);
                    }

                    if(!inGroup && this.currentShape.getObjectType() != 21) {
                        this.currentShape.setStartEnd(left, top, left + this.scale2, top + this.baseSize, true);
                    }
                } else if(!inGroup && !rawUnits) {
                    byte type = this.docType;
                    // docType 1 anchors the shape to the stored start cell, with left and top as
                    // offsets inside that cell.
                    if(type == 1) {
                        this.currentShape.setStartRow(this.startRow);
                        this.currentShape.setStartColumn(this.startColumn);
                        this.currentShape.setStartCellHorScale(left);
                        this.currentShape.setStartCellVerScale(top);
                        this.currentShape.setSize(this.scale2, this.baseSize);
                    } else if(type == 2 || type == 3) {
                        ImportContext importContext = this.context2;
                        // In compat page layout, docType 3 shapes are shifted by 7.5 horizontally
                        // and 11.25 vertically, both scaled by lengthScale.
                        if(importContext.compatMode && importContext.pageLayout && type == 3) {
                            top = (float)((double)top + (double)Units.lengthScale * 11.25D);
                            left = (float)((double)left + (double)Units.lengthScale * 7.5D);
                        }

                        this.currentShape.setStartEnd(left, top, left + width, top + height, true);
                    }
                }

                if(inGroup && bounds != null) {
                    bounds.left = left;
                    bounds.top = top;
                    bounds.right = left + this.scale2;
                    bounds.bottom = top + this.baseSize;
                    // Cell fields are filled only for non-raw docType 1, matching how top-level
                    // shapes are anchored to cells.
                    if(!rawUnits && this.docType == 1) {
                        bounds.startRow = this.startRow;
                        bounds.startColumn = this.startColumn;
                        bounds.cellLeft = left;
                        bounds.cellTop = top;
                        bounds.cellRight = left + this.scale2;
                        bounds.cellBottom = top + this.baseSize;
                    }
                }
            }

            String rotationText = (String)declaration.getAttribute("rotation");
            float angle;
            if(rotationText != null) {
                // the "fd" suffix gives the angle in 1/65536 of a degree
                if(rotationText.endsWith("fd")) {
                    angle = NumberUtil2.parseFloatOr(rotationText.substring(0, rotationText.length() - 2), 0.0F) / 65536.0F;
                } else {
                    angle = NumberUtil2.parseFloatOr(rotationText, 0.0F);
                }
            } else {
                angle = 0.0F;
            }

            // Negative angles are brought into 0 to 360, so -90 becomes 270. Angles of 360 or more
            // are not reduced. An unparseable angle becomes 0.
            while(angle < 0.0F) {
                angle += 360.0F;
            }

            if(!inGroup) {
                this.currentShape.setRotateAngle(angle);
            } else if(bounds != null) {
                bounds.rotation = angle;
            }

            // depth is reset on every call, and z-index is read only in non-raw mode. An
            // unparseable z-index counts as 1. fillActive is set only when z-index is absent.
            this.depth = 0;
            if(!rawUnits) {
                this.fillActive = false;
                String zIndex = (String)declaration.getAttribute("z-index");
                if(zIndex != null) {
                    this.depth = NumberUtil2.parseIntOr(zIndex, 1);
                    if(this.document2 == null) {
                        this.document2 = new IntObjectMap(11);
                    }

                    if(this.dataPointers == null) {
                        this.dataPointers = new ArrayList<>();
                    }

                    this.document2.put(this.depth, this.currentShape.getObjectID());
                    // keep the z-index values sorted in ascending order
                    if(this.dataPointers.size() != 0) {
                        int size = this.dataPointers.size();
                        if(size > 0) {
                            if(this.depth < this.dataPointers.get(0).intValue()) {
                                this.dataPointers.add(0, Integer.valueOf(this.depth));
                            } else {
                                int index;
                                // This stops at the first entry not smaller than depth, so the
                                // list stays ascending. An equal z-index is inserted before the
                                // existing one, and duplicates are kept.
                                for(index = 0; index < size && this.depth > this.dataPointers.get(index).intValue(); ++index) {
                                }

                                if(index != size) {
                                    this.dataPointers.add(index, Integer.valueOf(this.depth));
                                } else {
                                    this.dataPointers.add(Integer.valueOf(this.depth));
                                }
                            }
                        }
                    } else {
                        this.dataPointers.add(Integer.valueOf(this.depth));
                    }
                } else {
                    this.fillActive = true;
                }
            }

            // Hiding through visibility applies only to docType 1 and 2. docType 3 does not hide
            // the shape here.
            if((this.docType == 1 || this.docType == 2) && "hidden".equalsIgnoreCase((String)declaration.getAttribute("visibility"))) {
                this.currentShape.setHide(1);
            }

            if(this.docType == 3) {
                String horizontal = (String)declaration.getAttribute("mso-position-horizontal");
                String horizontalRelative = (String)declaration.getAttribute("mso-position-horizontal-relative");
                String vertical = (String)declaration.getAttribute("mso-position-vertical");
                String verticalRelative = (String)declaration.getAttribute("mso-position-vertical-relative");
                boolean absoluteHorizontal = false;
                if(horizontal != null) {
                    if(horizontal.equalsIgnoreCase("left")) {
                        this.currentShape.setHorAlignType((byte)0);
                    } else if(horizontal.equalsIgnoreCase("center")) {
                        this.currentShape.setHorAlignType((byte)1);
                    } else if(horizontal.equalsIgnoreCase("right")) {
                        this.currentShape.setHorAlignType((byte)2);
                    } else if(horizontal.equalsIgnoreCase("inside")) {
                        this.currentShape.setHorAlignType((byte)3);
                    } else if(horizontal.equalsIgnoreCase("outside")) {
                        this.currentShape.setHorAlignType((byte)4);
                    } else if(this.context2.compatMode && horizontal.equalsIgnoreCase("absolute")) {
                        absoluteHorizontal = true;
                    }
                } else {
                    // A missing horizontal position stores 255. Unknown values, and "absolute"
                    // outside compatMode, leave the alignment type untouched.
                    this.currentShape.setHorAlignType((byte)255);
                }

                if(horizontalRelative != null) {
                    if(horizontalRelative.equalsIgnoreCase("margin")) {
                        this.currentShape.setHorAlignTo((byte)0);
                    } else if(horizontalRelative.equalsIgnoreCase("page")) {
                        this.currentShape.setHorAlignTo((byte)1);
                    } else if(horizontalRelative.equalsIgnoreCase("char")) {
                        this.currentShape.setHorAlignTo((byte)3);
                    } else if(horizontalRelative.equalsIgnoreCase("text")) {
                        this.currentShape.setHorAlignTo((byte)2);
                    }

                    // With pageLayout, an "absolute" position forces the same target as "page",
                    // overriding the relative value just set.
                    if(absoluteHorizontal && this.context2.pageLayout) {
                        this.currentShape.setHorAlignTo((byte)1);
                    }
                } else if(this.context2.compatMode && this.context2.pageLayout) {
                    this.currentShape.setHorAlignTo((byte)1);
                } else {
                    this.currentShape.setHorAlignTo((byte)2);
                }

                boolean absoluteVertical = false;
                if(vertical != null) {
                    if(vertical.equalsIgnoreCase("top")) {
                        this.currentShape.setVerAlignType((byte)0);
                    } else if(vertical.equalsIgnoreCase("center")) {
                        this.currentShape.setVerAlignType((byte)1);
                    } else if(vertical.equalsIgnoreCase("bottom")) {
                        this.currentShape.setVerAlignType((byte)2);
                    } else if(vertical.equalsIgnoreCase("inside")) {
                        this.currentShape.setVerAlignType((byte)3);
                    } else if(vertical.equalsIgnoreCase("outside")) {
                        this.currentShape.setVerAlignType((byte)4);
                    } else if(this.context2.compatMode && vertical.equalsIgnoreCase("absolute")) {
                        absoluteVertical = true;
                    }
                } else {
                    this.currentShape.setVerAlignType((byte)255);
                }

                if(verticalRelative != null) {
                    if(verticalRelative.equalsIgnoreCase("margin")) {
                        this.currentShape.setVerAlignTo((byte)0);
                        this.currentShape.setMovedByText(false);
                    } else if(verticalRelative.equalsIgnoreCase("page")) {
                        this.currentShape.setVerAlignTo((byte)1);
                        this.currentShape.setMovedByText(false);
                    } else if(verticalRelative.equalsIgnoreCase("line")) {
                        this.currentShape.setVerAlignTo((byte)3);
                        this.currentShape.setMovedByText(true);
                    } else if(verticalRelative.equalsIgnoreCase("text")) {
                        this.currentShape.setVerAlignTo((byte)2);
                        this.currentShape.setMovedByText(true);
                    }

                    // This is the vertical counterpart of the absolute override. The moved-by-text
                    // flag set above is left as it is.
                    if(absoluteVertical && this.context2.pageLayout) {
                        this.currentShape.setVerAlignTo((byte)1);
                    }
                } else {
                    if(this.context2.compatMode && this.context2.pageLayout) {
                        this.currentShape.setVerAlignTo((byte)1);
                    } else {
                        this.currentShape.setVerAlignTo((byte)2);
                    }

                    // With no relative attribute, the shape always moves with text.
                    this.currentShape.setMovedByText(true);
                }

                String wrapTop = (String)declaration.getAttribute("mso-wrap-distance-top");
                String wrapLeft = (String)declaration.getAttribute("mso-wrap-distance-left");
                String wrapBottom = (String)declaration.getAttribute("mso-wrap-distance-bottom");
                String wrapRight = (String)declaration.getAttribute("mso-wrap-distance-right");
                if(wrapTop != null) {
                    this.currentShape.setLevelUp(HtmlUtils.parseCssLength(wrapTop) * Units.lengthScale);
                }

                if(wrapLeft != null) {
                    this.currentShape.setLevelLeft(HtmlUtils.parseCssLength(wrapLeft) * Units.lengthScale);
                } else {
                    // Missing left and right wrap distances default to 12.0, a value already in
                    // shape units and not scaled by lengthScale. Missing top and bottom distances
                    // leave the shape unchanged.
                    this.currentShape.setLevelLeft(12.0F);
                }

                if(wrapBottom != null) {
                    this.currentShape.setLevelDown(HtmlUtils.parseCssLength(wrapBottom) * Units.lengthScale);
                }

                if(wrapRight != null) {
                    this.currentShape.setLevelRight(HtmlUtils.parseCssLength(wrapRight) * Units.lengthScale);
                } else {
                    this.currentShape.setLevelRight(12.0F);
                }

                // For docType 3 this replaces the layout type set from position above. No z-index
                // or zero gives 6, a negative z-index gives 4 and a positive one gives 5.
                if(!rawUnits) {
                    if(this.depth == 0) {
                        this.currentShape.setLayoutType((byte)6);
                    } else if(this.depth < 0) {
                        this.currentShape.setLayoutType((byte)4);
                    } else {
                        this.currentShape.setLayoutType((byte)5);
                    }
                }

                this.currentShape.setCoordinateState((byte)1);
            }

            int objectType = this.currentShape.getObjectType();
            // Text attributes are written only for object types 1, 7 and 10 outside a group.
            if(!inGroup && (objectType == 1 || objectType == 7 || objectType == 10)) {
                SharedAttrLib attrLib = this.currentShape.getShareAttLib();
                int textAttRow = this.currentShape.getTextAttRow();
                int textAttLib = this.currentShape.getTextAttLib();
                int row = attrLib.newAttRow(9);
                String anchorText = (String)declaration.getAttribute("v-text-anchor");
                // With keepTextDefaults an unknown or missing anchor keeps the current one.
                // Otherwise it becomes 0, the same as "top". The baseline variants map to their
                // plain counterparts.
                int defaultAnchor = keepTextDefaults?TextAttrUtil.getVerticalAnchor(attrLib, textAttRow, textAttLib):0;
                int anchor;
                if(anchorText != null) {
                    if("top".equalsIgnoreCase(anchorText)) {
                        anchor = 0;
                    } else if("middle".equalsIgnoreCase(anchorText)) {
                        anchor = 1;
                    } else if("bottom".equalsIgnoreCase(anchorText)) {
                        anchor = 2;
                    } else if("top-center".equalsIgnoreCase(anchorText)) {
                        anchor = 3;
                    } else if("middle-center".equalsIgnoreCase(anchorText)) {
                        anchor = 4;
                    } else if("bottom-center".equalsIgnoreCase(anchorText)) {
                        anchor = 5;
                    } else if("top-baseline".equalsIgnoreCase(anchorText)) {
                        anchor = 0;
                    } else if("bottom-baseline".equalsIgnoreCase(anchorText)) {
                        anchor = 2;
                    } else if("top-center-baseline".equalsIgnoreCase(anchorText)) {
                        anchor = 3;
                    } else if("bottom-center-baseline".equalsIgnoreCase(anchorText)) {
                        anchor = 5;
                    } else {
                        anchor = defaultAnchor;
                    }
                } else {
                    anchor = defaultAnchor;
                }

                attrLib.setInt(row, -423, anchor);
                // "none" always turns wrapping off. Any other value, or no value, gives 2, unless
                // keepTextDefaults is set, in which case the current word-wrap setting is kept.
                String wrapStyle = (String)declaration.getAttribute("mso-wrap-style");
                if(wrapStyle != null) {
                    if("none".equalsIgnoreCase(wrapStyle)) {
                        attrLib.setInt(row, -429, -1);
                    } else if(!keepTextDefaults) {
                        attrLib.setInt(row, -429, 2);
                    } else {
                        int wrap = -1;
                        if(TextAttrUtil.isWordWrap(attrLib, textAttRow, textAttLib)) {
                            wrap = 2;
                        }

                        attrLib.setInt(row, -429, wrap);
                    }
                } else if(keepTextDefaults) {
                    int wrap = -1;
                    if(TextAttrUtil.isWordWrap(attrLib, textAttRow, textAttLib)) {
                        wrap = 2;
                    }

                    attrLib.setInt(row, -429, wrap);
                } else {
                    attrLib.setInt(row, -429, 2);
                }

                if(this.docType == 2) {
                    attrLib.setInt(row, -424, 1);
                }

                if(!keepTextDefaults && isPlainShape(this.currentShape)) {
                    attrLib.setInt(row, -362, 0);
                    attrLib.setFloat(row, -426, 3.6F);
                    attrLib.setFloat(row, -425, 3.6F);
                    attrLib.setFloat(row, -428, 7.2F);
                    attrLib.setFloat(row, -427, 7.2F);
                }

                // This must stay after the plain-shape insets so that insetmode auto in docType 1
                // zeroes them even when they were just set.
                String insetMode = element.attributeValue("insetmode", true);
                if("auto".equalsIgnoreCase(insetMode) && this.docType == 1) {
                    attrLib.setInt(row, -426, 0);
                    attrLib.setInt(row, -425, 0);
                    attrLib.setInt(row, -428, 0);
                    attrLib.setInt(row, -427, 0);
                }

                // The row reaches the shape only here, so every setInt and setFloat on it must
                // come before this commit. The returned lib id replaces the shape's previous one.
                int newTextAttLib = attrLib.commitRow(row, textAttRow, textAttLib);
                this.currentShape.setTextAttLib(newTextAttLib);
            }
        }

        if(this.docType == 3) {
            // Only an exact "f", ignoring case, clears these flags. A missing attribute counts as
            // allowed.
            boolean allowed = !"f".equalsIgnoreCase(element.attributeValue("allowoverlap", true));
            this.currentShape.setAllowOverlap(allowed);
            allowed = !"f".equalsIgnoreCase(element.attributeValue("allowincell", true));
            this.currentShape.setTableLayout(allowed);
            text = element.attributeValue("bordertopcolor", true);
            if(text != null) {
                Color borderColor = HtmlUtils.parseColor(text);
                // An unparseable border color falls back to the default color rather than leaving
                // color unchanged.
                if(borderColor == null) {
                    borderColor = ColorUtil.defaultColor;
                }

                this.color = borderColor;
            }

            text = element.attributeValue("hr", true);
            // Alignment is 0 unless hralign is center (1) or right (2).
            if("t".equalsIgnoreCase(text)) {
                this.hrEnabled = true;
                this.fillMode = 0;
                text = element.attributeValue("hralign", true);
                if("center".equalsIgnoreCase(text)) {
                    this.fillMode = 1;
                } else if("right".equalsIgnoreCase(text)) {
                    this.fillMode = 2;
                }

                text = element.attributeValue("hrpct", true);
                if(text != null) {
                    // For example, hrpct "500" gives 0.5, and an unparseable value gives 0.
                    this.scale = HtmlUtils.parseNumber(text, 0.0F) / 1000.0F;
                }
            }

            text = element.attributeValue("wrapcoords", true);
            if(text != null) {
                StringTokenizer tokenizer = new StringTokenizer(text, " ");
                ArrayList coordinates = new ArrayList();

                while(tokenizer.hasMoreTokens()) {
                    // Each coordinate is divided by 216, so "21600" becomes 100.
                    coordinates.add(Float.valueOf(NumberUtil2.parseFloat(tokenizer.nextToken()) / 216.0F));
                }

                int size = coordinates.size();
                // An empty or all-space attribute yields no tokens, and the shape's points are
                // left unchanged.
                if(size > 0) {
                    float[] points = new float[size];

                    for(int index = 0; index < size; ++index) {
                        points[index] = ((Float)coordinates.get(index)).floatValue();
                    }

                    this.currentShape.setSurroundPointsXByPointer(points);
                    this.currentShape.setRecalPath(false);
                }
            }
        }

        // These mappings are not identities. Node kind "0" becomes 2, and layouts "2" and "3" are
        // swapped. Other values are ignored.
        if(this.hasAnchor) {
            text = element.attributeValue("dgmnodekind");
            if(text != null) {
                if(text.equalsIgnoreCase("1")) {
                    this.currentShape.setNodeType(1);
                } else if(text.equalsIgnoreCase("0")) {
                    this.currentShape.setNodeType(2);
                } else if(text.equalsIgnoreCase("2")) {
                    this.currentShape.setNodeType(3);
                }
            }

            text = element.attributeValue("dgmlayout");
            if(text != null) {
                if(text.equalsIgnoreCase("0")) {
                    this.currentShape.setFormatType(0);
                } else if(text.equalsIgnoreCase("1")) {
                    this.currentShape.setFormatType(1);
                } else if(text.equalsIgnoreCase("2")) {
                    this.currentShape.setFormatType(3);
                } else if(text.equalsIgnoreCase("3")) {
                    this.currentShape.setFormatType(2);
                }
            }
        }

        return adjustValues;
    }
}
