package emo.fc.html;

import com.android.java.awt.Color;
import com.android.java.awt.geom.Point2D;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.caption.LinkPathUtils;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.Connector;
import emo.interfaces.ss.Worksheet;
import java.util.HashMap;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class VmlShapeWriter {
    private IntObjectMap document;
    private TextWriter basePath;
    private HtmlWriter context;
    protected ExportContext exportContext;
    private ImageWriter imageWriter;
    protected HashMap<Integer, String> idToName;
    protected int shapeIdCounter = 1026;
    private int columnCount;
    private int stage;
    private int counter;
    private int counter2;
    private boolean compact;
    private boolean cellObjects;
    private boolean dirtyFlag;
    private Worksheet sheet;
    private int exportMode;
    private ShapeObject shape;
    
    private String unit = "pt";
    
    
    /**
     * Writes the VML "adj" attribute for the current shape. For arcs (type 19) it also fills
     * coords with 20 values, so coords must then have a length of at least 20. Other shape types
     * never touch coords, and it may be null.
     */
    private void writeAdjustments(Element shapeElement, int[] coords) {
        StringBuffer buffer;
        int shapeType = shape.getShapeType();
              {
            if (!ShapeHelper.isChartShapeType(shapeType, false)) {
                // An arc's adj is its two angles plus the centre, not the shape's own adjust
                // values, and the method returns early for it.
                if (shapeType == 19) {
                    Arc arc;
                    double startAngle;
                    double endAngle;
                    arc = (Arc) shape.getShapeByPointer();
                    // For a shape outside a group, the flip is applied before the geometry is
                    // read, so the coordinates reflect the mirrored arc.
                    if (shape.getGroup() == null) {
                        arc.flip(shape.isHorizontalFlip(), shape.isVerticalFlip());
                    }

                    float shapeX = shape.getX();
                    float shapeY = shape.getY();
                    float width = arc.getLong() / 2.0F;
                    float height = arc.getShort() / 2.0F;
                    float ovalCenterX = arc.getOvalCenterX();
                    float ovalCenterY = arc.getOvalCenterY();
                    float left = ovalCenterX - width;
                    float top = ovalCenterY - height;
                    float right = ovalCenterX + width;
                    float bottom = ovalCenterY + height;
                    Point2D[] morphPoints = arc.getMorphPoint();
                    float p_x = (float) morphPoints[0].getX();
                    float p_y = (float) morphPoints[0].getY();
                    float p_x2 = (float) morphPoints[1].getX();
                    float p_y2 = (float) morphPoints[1].getY();
                    // coordinates are scaled into a 21600-unit space
                    float scaleX = 21600.0F / width;
                    float scaleY = 21600.0F / height;
                    float centerX = (ovalCenterX - shapeX) * scaleX;
                    float centerY = (ovalCenterY - shapeY) * scaleY;
                    coords[0] = (int) ((left - shapeX) * scaleX);
                    coords[1] = (int) ((top - shapeY) * scaleY);
                    coords[2] = (int) ((right - shapeX) * scaleX);
                    coords[3] = (int) ((bottom - shapeY) * scaleY);
                    coords[4] = (int) ((p_x - shapeX) * scaleX);
                    coords[5] = (int) ((p_y - shapeY) * scaleY);
                    coords[6] = (int) ((p_x2 - shapeX) * scaleX);
                    coords[7] = (int) ((p_y2 - shapeY) * scaleY);
                    // Slots 8 to 15 repeat slots 0 to 7. Slots 16 and 17 hold the centre and slots
                    // 18 and 19 hold the shape size, all in the same scaled units.
                    coords[8] = coords[0];
                    coords[9] = coords[1];
                    coords[10] = coords[2];
                    coords[11] = coords[3];
                    coords[12] = coords[4];
                    coords[13] = coords[5];
                    coords[14] = coords[6];
                    coords[15] = coords[7];
                    coords[16] = (int) centerX;
                    coords[17] = (int) centerY;
                    coords[18] = (int) (shape.getWidth() * scaleX);
                    coords[19] = (int) (shape.getHeight() * scaleY);

                    // flip back to the original orientation
                    if (shape.getGroup() == null) {
                        arc.flip(shape.isHorizontalFlip(), shape.isVerticalFlip());
                    }

                    // This subtracts 360 once, then keeps subtracting while the value is above
                    // 360, then drops the sign. For example, 90 becomes -270 and then 270, and 800
                    // becomes 440 and then 80.
                    for (startAngle = arc.getStartAngle() - 360.0D; startAngle > 360.0D; startAngle -= 360.0D) {
                        ;
                    }

                    if (startAngle < 0.0D) {
                        startAngle = -startAngle;
                    }

                    for (endAngle = arc.getEndAngle() - 360.0D; endAngle > 360.0D; endAngle -= 360.0D) {
                        ;
                    }

                    if (endAngle < 0.0D) {
                        endAngle = -endAngle;
                    }

                    // The cast binds to the angle before the multiply, so the fraction is dropped
                    // first. For example, 270.7 gives 270 * 65536 = 17694720. Angles of at most
                    // 360 keep the product within int range.
                    int startValue = (int) startAngle * 65536;
                    int endValue = (int) endAngle * 65536;
                    shapeElement.addAttribute("adj", new StringBuffer().append(startValue).append(',').append(endValue).append(',').append((int) centerX).append(',').append((int) centerY).toString());
                    return;
                }

                int[] adjustments = shape.getShapeByPointer().getAdj();
                // A null array writes no adj. An empty array still writes adj with an empty value.
                if (adjustments == null)
                    return;

                buffer = new StringBuffer();
                int len = adjustments.length;

                for (int i = 0; i < len; i++) {
                    buffer.append(adjustments[i]);
                    if (i + 1 != len) {
                        buffer.append(',');
                    }
                }
            } else {

                buffer = new StringBuffer();
                // In this branch the shape is treated as a connector, and its adj is built from
                // its morph points.
                Connector connector = (Connector) shape.getShapeByPointer();
                int connectorType = connector.getType();
                Point2D.Float[] morphPoints = connector.getMMorphPoint();
                if (morphPoints != null && morphPoints.length > 0) {
                    Point2D.Float startPoint = connector.getMStartPoint();
                    Point2D.Float endPoint = connector.getMEndPoint();
                    // The end point is pushed out so that the span is at least minWidth in each
                    // direction. The divisions below then never use a zero or negative width or
                    // height.
                    float minWidth = exportMode == 2 ? 0.05F * Units.unitScale : 1.0F;

                    if (endPoint.x - startPoint.x < minWidth) {
                        endPoint.setLocation(startPoint.x + minWidth, endPoint.y);
                    }

                    if (endPoint.y - startPoint.y < minWidth) {
                        endPoint.setLocation(endPoint.x, startPoint.y + minWidth);
                    }

                    float width = endPoint.x - startPoint.x;
                    float height = endPoint.y - startPoint.y;

                    float x;
                    // Types 34/38 emit one value, 35/39 emit two, and 36/40 emit three, each
                    // scaled to 21600 across the span. Any other type leaves the buffer empty, so
                    // no adj is written.
                    switch (connectorType) {
                    case 34:
                    case 38:
                        x = (morphPoints[0].x - startPoint.x) * 21600.0F / width;
                        buffer.append((int) x);
                        break;
                    case 35:
                    case 39:
                        buffer.append((int) ((morphPoints[0].x - startPoint.x) * 21600.0F / width));
                        buffer.append(',');
                        x = (morphPoints[1].y - startPoint.y) * 21600.0F / height;
                        buffer.append((int) x);
                        break;
                    case 36:
                    case 40:
                        buffer.append((int) ((morphPoints[0].x - startPoint.x) * 21600.0F / width));
                        buffer.append(',');
                        buffer.append((int) ((morphPoints[1].y - startPoint.y) * 21600.0F / height));
                        buffer.append(',');
                        x = (morphPoints[2].x - startPoint.x) * 21600.0F / width;
                        buffer.append((int) x);
                        break;
                    default:
                        break;
                    }
                }

                if (buffer.length() > 0) {
                    shapeElement.addAttribute("adj", buffer.toString());
                }

                return;
            }

            shapeElement.addAttribute("adj", buffer.toString());
        }
    }

    /**
     * Writes the id, adjust, style, fill, alt and hyperlink attributes for the current shape and
     * returns the shape type used. A negative shapeType means the shape's own type is read.
     */
    private int writeShape(Element parent, Element shapeElement, boolean asCanvas, boolean nested, int shapeType) {
        
        if (shapeType < 0) {
            shapeType = shape.getShapeType();
        }

        String preset00 = null;
        String idValue;
        // Types 204 to 282 take their id from fontNameOf when it has one. The generated name then
        // goes into spid instead.
        if (shapeType >= 204 && shapeType <= 282) {
            preset00 = FcShapeLayout.fontNameOf(shapeType);
            if (preset00 != null) {
                shapeElement.addAttribute("id", preset00);
            }
        }

        if (shape.getWaterMarkStringByPointer() != null) {
            switch (shape.getObjectType()) {
            case 0:
                idValue = "WordPictureWatermark3";
                break;
            // Case 1 falls through to default, so only object types 0 and 2 get a watermark id.
            case 1:

            default:
                idValue = null;
                break;
            case 2:
                idValue = "PowerPlusWaterMarkObject3";
            }
        } else {
            idValue = null;
        }

        if (idValue != null) {
            shapeElement.addAttribute("id", idValue);
        }

        // The counter starts at 1026, so the first shape gets "_x0000_s1026". Both maps are keyed
        // by column number, so a second shape with the same column replaces the earlier entry.
        String elementId = "_x0000_s" + shapeIdCounter++;
        idToName.put(shape.getColumnNumber(), elementId);
        if (document == null) {
            document = new IntObjectMap(10);
        }
        if (shapeType >= 204 && shapeType <= 282 && preset00 != null) {
            document.put(shape.getColumnNumber(), preset00);
        } else {
            document.put(shape.getColumnNumber(), elementId);
        }

        QName qualifiedName;

        if (!nested && exportMode == 4) {
            parent.addAttribute("id", elementId);
        }

        // When id already holds a preset or watermark name, the generated name goes into the
        // office spid attribute. In mode 1, a shape with a user-given name keeps that name as id
        // and also gets spid.
        if (shapeType >= 204 && shapeType <= 282 || idValue != null) {
            qualifiedName = new QName("spid", VmlShapeWriter.officeNamespace);
            shapeElement.addAttribute(qualifiedName, elementId);
        } else if (exportMode != 1 || shape.getIsDefaultName()) {
            shapeElement.addAttribute("id", elementId);
        } else {
            shapeElement.addAttribute("id", shape.getName());
            qualifiedName = new QName("spid", VmlShapeWriter.officeNamespace);
            shapeElement.addAttribute(qualifiedName, elementId);
        }

        if (asCanvas && shape.getObjectType() == 21) {
            shapeElement.addAttribute("editas", "canvas");
        }

        // The buffer exists only for arcs. writeAdjustments must fill it before the same buffer is
        // passed to writeGuideValues.
        int[] arcBuffer;
        if (shapeType == 19) {
            arcBuffer = new int[20];
        } else {
            arcBuffer = null;
        }

        writeAdjustments(shapeElement, arcBuffer);

        if ((exportMode == 1 || exportMode == 2) && shape.getHyperLinkByPointer() != null) {
            writeHyperlink(shapeElement, (HyperLink) shape.getHyperLinkByPointer());
        }

        DefaultIValue styleAttribute = new DefaultIValue();
        if (exportMode != 2 || nested || shape.getLayoutType() != 6) {
            styleAttribute.addAttribute("position", "absolute");
        }

        styleAttribute.addAttribute("text-indent", "0");
        if (!"line".equalsIgnoreCase(shapeElement.getName())) {
            addPositionStyle(nested, styleAttribute, asCanvas, shapeElement);
        } else if (exportMode == 2) {
            styleAttribute.addAttribute("left", "0");
        }

        boolean isChartShape = ShapeHelper.isChartShapeType(shapeType, false);
        int layoutType = FcShapeLayout.layoutTypeOf(shape);
        boolean skipPositioning = layoutType == 3 || shape.isPGFreeTable();
        if (!skipPositioning) {
            writeRotation(isChartShape, styleAttribute);
            writeFlip(isChartShape, styleAttribute, shapeType);
        }

        int mode = exportMode;
        if (mode == 2 && !nested) {
            writePositioning(shape, styleAttribute, shapeElement);
        } else if (exportMode == 1 && !nested) {
            // With cellObjects set, z-index simply counts up from 1 per shape. Otherwise it is the
            // 1-based position of the column in the sheet's object list, shifted by counter when
            // compact is set. For example, index 2 with counter 3 gives "6". It stays "1" when the
            // column is not listed.
            if (cellObjects) {
                if (counter == 0) {
                    counter = 1;
                } else {
                    counter++;
                }
                idValue = String.valueOf(counter);
            } else {
                idValue = "1";
                int[] sheetObjects = (int[]) sheet.getAuxSheet().getDoorsUnit(201, 43);
                if (sheetObjects != null) {
                    int targetColumn = shape.getColumnNumber();
                    int objectCount = sheetObjects.length;

                    for (int index = 0; index < objectCount; index++) {
                        if (sheetObjects[index] == targetColumn) {
                            int zIndex = compact ? index + counter : index;
                            idValue = String.valueOf(zIndex + 1);
                            break;
                        }
                    }
                }
            }
           styleAttribute.addAttribute("z-index", idValue);
        }

        // Mode 2 never writes visibility. A hidden shape wins over the comment visibility flag.
        if (exportMode != 2) {
            if (shape.getHide() == 1) {
                styleAttribute.addAttribute("visibility", "hidden");
            } else if (exportMode == 1 && shape.getObjectType() == 10) {
                idValue = shape.getCommentVisible() == 1 ? "visible" : "hidden";
                styleAttribute.addAttribute("visibility", idValue);
            }
        }

        if (!"line".equalsIgnoreCase(shapeElement.getName())) {
            writeGuideValues(shapeElement, arcBuffer);
        }

        SharedAttrLib attrLib = shape.getCellObjectSheet().getParent().getSharedAttrLib();
        int attrRow = shape.getFillAttRow();
        int attrCol = shape.getFillAttLib();
        // Only a gradient fill on a non-chart shape, outside layouts 3, 4 and 5 and outside free
        // tables, gets filled="t" and a fill colour. Every other case writes filled="f", except
        // placeholders 11 and 4 in mode 7.
        if (FillPaintKit.isGradientFill(attrLib, attrRow, attrCol) && layoutType != 4 && layoutType != 5 && !skipPositioning) {
            if (!ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
                shapeElement.addAttribute("filled", "t");
                Color baseColor;
                int patternType;
                // When the shadow flag is set outside modes 1 and 2, no base colour is passed and
                // pattern type 4 is used. Inside those modes the theme default colour replaces the
                // base colour.
                if (exportMode != 1 && exportMode != 2 && FillPaintKit.isShadowFlagSet(attrLib, attrRow, attrCol)) {
                    baseColor = null;
                    patternType = 4;
                } else {
                    baseColor = FillPaintKit.isShadowFlagSet(attrLib, attrRow, attrCol) ? Theme.defaultFillColor : FillPaintKit.getBaseColor(attrLib, attrRow, attrCol);
                    patternType = FillPaintKit.getFillStyleIndex(attrLib, attrRow, attrCol);
                }
                String colorStr = colorValue(baseColor, patternType, "white");
                shapeElement.addAttribute("fillColor", colorStr);
            }
        } else {
            boolean isFilled = true;
            if (exportMode == 7) {
                int placeholder = shape.getPlaceHolderType();
                isFilled = placeholder != 11 && placeholder != 4;
            }

            if (isFilled) {
                shapeElement.addAttribute("filled", "f");
            }
        }

        String altText = shape.getAlternativeText();
        if (HtmlUtils.isNotEmpty(altText)) {
            // Angle brackets are escaped so the alt text cannot be read as markup.
            altText = altText.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
            shapeElement.addAttribute("alt", altText);
        }

        ShapeEditor editor = shape.getDataByPointer();
        if (editor != null && editor.getContentType() == 7) {
            String wrapStyle = TextAttrUtil.isWrapText(attrLib, shape.getTextAttRow(), shape.getTextAttLib()) ? "square" : "none";
            styleAttribute.addAttribute("mso-wrap-style", wrapStyle);
        }

        if (styleAttribute.size() > 0) {
            shapeElement.add(new CompoundAttribute("STYLE", styleAttribute));
        }

        int objType = shape.getObjectType();
        if (exportMode == 2 && objType == 21 && nested && !asCanvas) {
            shapeElement.addAttribute(new QName("preferrelative", VmlShapeWriter.officeNamespace), "f");
        }

        // Line coordinates are written last, after the style, for line elements only. Line
        // elements also skip the position style and the guide values above.
        if ("line".equalsIgnoreCase(shapeElement.getName())) {
            writeLineCoords(shapeElement, nested);
        }

        return shapeType;
    }

    

    /**
     * Adds href, and title only when href is added, for a non-blank address. Each link kind is
     * rewritten first, and a result that is null or empty writes nothing.
     */
    private void writeHyperlink(Element shapeElement, HyperLink hyperlink) {
        String address = hyperlink.getHyperlinkAddress();
        if (address != null && address.trim().length() != 0) {
            int linkType = hyperlink.getHyperlinkIndex();
            int targetType = hyperlink.getHyperlinkType();
            int separatorIndex;
            String sheetName;
            String absResult;
            if (linkType == 1) {
                if (exportMode == 1 || exportMode == 2) {
                    if (targetType == 0 && exportMode == 1) {
                        separatorIndex = address.indexOf("!");
                        // A reference without "!" is resolved as a named reference. When it
                        // resolves, it is prefixed with that path plus the current file extension.
                        if (separatorIndex == -1) {
                            absResult = "#".concat(address);
                            String absolutePath = this.resolveNamedReference(address);
                            if (absolutePath != null) {
                                if (this.imageWriter != null && this.imageWriter.fileExtension != null) {
                                    absolutePath = absolutePath.concat(this.imageWriter.fileExtension);
                                } else if (this.basePath != null && this.basePath.fileExtension != null) {
                                    absolutePath = absolutePath.concat(this.basePath.fileExtension);
                                }

                                absResult = absolutePath.concat(absResult);
                            }

                            address = absResult;
                        } else {
                            // "Data!A1" becomes the sheet's 1-based index file name plus the
                            // extension, then "#RANGE!A1". For example, with sheet index 0 and
                            // extension ".htm" it becomes "Sheet1.htm#RANGE!A1".
                            sheetName = address.substring(0, separatorIndex);
                            sheetName = LinkPathUtils.parseSheetName(sheetName);
                            int indexValue = this.sheet.getBook().getSheetIndex(sheetName);
                            sheetName = new StringBuffer().append("Sheet").append(indexValue + 1).toString();
                            absResult = this.imageWriter != null ? this.imageWriter.fileExtension : this.basePath.fileExtension;
                            sheetName = new StringBuffer().append(sheetName).append(absResult).append("#").append("RANGE").append(address.substring(separatorIndex)).toString();
                            address = sheetName;
                        }
                    } else if (targetType == 1) {
                        address = hyperlink.getWPBookmartName();
                        // When there is no bookmark name and the WP type is 0, the link points to
                        // the top of the document.
                        if (address == null && hyperlink.getWPType() == 0) {
                            address = "_Top";
                        }

                        if (address != null && address.length() != 0) {
                            address = "#".concat(address);
                        } else {
                            address = null;
                        }
                    } else {
                        address = "#".concat(address);
                    }
                } else {
                    address = null;
                }
            } else if (linkType == 2) {
                // A colon at index 1, as in a drive letter, or a leading ".." marks a local path
                // that needs the "file:" scheme.
                if (address.indexOf(58) == 1 || address.startsWith("..")) {
                    address = "file:".concat(address);
                }
            } else if (linkType == 3) {
                if (!address.startsWith("mailto:")) {
                    address = "mailto:".concat(address);
                }
            } else {
                address = hyperlink.getAbsoluteAddress();
            }

            if (address != null && address.length() != 0) {
                shapeElement.addAttribute("href", address);
                String tipText = hyperlink.getTipText();
                if (tipText != null && tipText.length() != 0) {
                    shapeElement.addAttribute("title", tipText);
                }

            }
        }
    }
}
