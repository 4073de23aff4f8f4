package emo.fc.html;

import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.Formula2;
import emo.graphics.wordart.WordArt;
import java.util.ArrayList;
import orge.dom4j.Element;
import org.dom4j.QName;

// 将形状以VML形式写出：shapetype、坐标、路径、公式、控制点及文本路径
public class VmlShapeWriter {

    private int exportMode;
    private ShapeObject shape;
    private IntObjectMap primaryMap;
    protected ExportContext context;
    private IntObjectMap secondaryMap;
    private boolean dirtyFlag;

    private void writeShape(final Element parent, final boolean isGroupHcon) {
        int typeArg = shape.getObjectType();
        int shapeType = shape.getShapeType();
        if (typeArg == 17) {
            shapeType = 75;
        }
        int canExport = 0;
        // Entering this block means the shape is written through writeShapeType and writeFormulas
        // or not at all. Object types 1, 7, 28 and 2, type 21 unless its shape type is 75, type 17
        // outside a group, and type 10 with shape type 1 in export mode 1 fall through to the
        // inline writer below.
        if (typeArg != 1 && (typeArg != 21 || shapeType == 75) && typeArg != 7 && typeArg != 28
                && typeArg != 2 && (typeArg != 17 || isGroupHcon)
                && (this.exportMode != 1 || typeArg != 10 || shapeType != 1)) {
            // Shapes with no layout index that are not pictures, and every group member, are
            // written here only when the object type is 21 (its shape type is then 75) and
            // dirtyFlag is clear.
            if (typeArg != 0 && FcShapeLayout.getLayoutIndex(shape) == -1 && !isPictureShape(shape) || isGroupHcon) {
                if (typeArg != 21 || dirtyFlag) {
                    return;
                }
            } else {
                int mode = this.exportMode;
                int placeHolderType;
                // Export modes 1 and 2 skip the placeholder test, and getPlaceHolderType is not
                // called for them. Otherwise only placeholder types 0 or below, 30 or above, or
                // exactly 22 pass.
                if (mode == 1 || mode == 2 || (placeHolderType = shape.getPlaceHolderType()) <= 0
                        || placeHolderType >= 30 || placeHolderType == 22) {
                    canExport = 1;
                }
                if (canExport == 0 || dirtyFlag) {
                    return;
                }
                SharedAttrLib shareAttLib = shape.getShareAttLib();
                int fillAttRow = shape.getFillAttRow();
                // A shape whose attribute row has neither a line value nor a fill value writes
                // nothing.
                if (!FillPaintKit.hasAttributeValue(shareAttLib, fillAttRow, shape.getLineOtherLib())
                        && !FillPaintKit.hasAttributeValue(shareAttLib, fillAttRow, shape.getFillAttLib())) {
                    return;
                }
            }
            // The element returned by writeShapeType is passed straight on, so the formulas go
            // inside that shapetype.
            writeFormulas(writeShapeType(parent));
            return;
        }
        // 艺术字按其模式换算形状类型
        if (typeArg == 2) {
            BaseShape baseShape = shape.getShapeByPointer();
            if (baseShape instanceof WordArt) {
                // WordArt modes map to shape types by adding 135, so mode 1 becomes 136 and mode
                // 28 becomes 163. Modes 39, 40, 19 and 20 are fixed to 154, 155, 174 and 175
                // instead.
                shapeType = ((WordArt) baseShape).getWordArtMode();
                if (shapeType == 39)
                    shapeType = 154;
                else if (shapeType == 40)
                    shapeType = 155;
                else if (shapeType == 19)
                    shapeType = 174;
                else if (shapeType == 20)
                    shapeType = 175;
                else
                    shapeType += 135;
            }
        }
        // Title placeholders and shape types 0, 3, 19 and 20 write nothing. This test runs after
        // the WordArt mapping, so WordArt modes 19 and 20 (now 174 and 175) are still written.
        if (isTitlePlaceholder(shape)
            || shapeType == 3
            || shapeType == 19
            || shapeType == 0
            || shapeType == 20) return;
        // 输出shapetype
        Element shapetypeElement = parent.addElement(new QName("SHAPETYPE", context.vmlNamespace));
        // The shapetype element has already been added, so this remapping only changes its
        // attributes. Shape type 202 then gets a fixed path, a miter join, gradientshapeok and a
        // rect connection type below.
        if ((exportMode == 1) && (typeArg == 10) && (shapeType == 1)) {
            shapeType = 202;
        }

        BaseShape baseShape = shape.getShapeByPointer();
        // The connector's own type replaces the shape type, and only 32 to 40 get a path in the
        // switch below. baseShape must be a Connector whenever this test holds, or the cast throws
        // ClassCastException.
        if (ShapeHelper.isChartShapeType(shapeType, false))
            shapeType = ((Connector) baseShape).getType();
        // The id carries the final shape type, e.g. 202 gives "_x0000_t202", so it has to be set
        // after every remapping above.
        shapetypeElement.addAttribute("id", "_x0000_t" + shapeType);
        // Shape type 100 takes its coordinate space from the shape itself. Every other type uses
        // 21600 by 21600, the grid that all the literal paths and formulas in this method assume.
        if (shapeType == 100) {
            BaseShape irregular = shape.getShapeByPointer();
            StringBuffer buffer = new StringBuffer();
            buffer.append(irregular.getCoordWidth());
            buffer.append(",");
            buffer.append(irregular.getCoordHeight());
            shapetypeElement.addAttribute("coordsize", buffer.toString());
            // The buffer is cleared so it can be reused for the origin pair.
            buffer.setLength(0);
            shapetypeElement.addAttribute("coordorigin",
                    buffer.append(irregular.getOriginX()).append(",")
                    .append(irregular.getOriginY()).toString());
        } else shapetypeElement.addAttribute(
                "coordsize", "21600,21600");
        // Only these shape types carry o:spt, and WordArt always does.
        if ((typeArg == 2)
            || (shapeType == 202)
            || (shapeType == 67)
            || (shapeType == 96)
            || (shapeType == 16)
            || (shapeType == 84)
            || (shapeType == 65)
            || (shapeType == 102)
            || (shapeType == 103)
            || (shapeType == 104)
            || (shapeType == 105)
            || (shapeType == 54)
            || (shapeType == 53)
            || (shapeType == 108)
            || (shapeType == 107)
            || (shapeType == 97)
            || (shapeType == 98)
            || ShapeAttributeUtils.isTextAttrTypeWith(shapeType, false)
            || ((shapeType >= 189) && (shapeType <= 200))
            || ((shapeType >= 32) && (shapeType <= 40)))
            shapetypeElement.addAttribute(new QName("spt", context.officeNamespace),
                                          String.valueOf(shapeType));
        // Adjust values are written only for shape types 16 and 67 and for WordArt, so the 163 and
        // 136 cases below are reached only through the WordArt mapping (modes 28 and 1).
        if ((shapeType == 16)
            || (typeArg == 2)
            || (shapeType == 67)) {
            String attributeString = null;
            if (shapeType == 163) {
                attributeString = "11475";
                shapetypeElement.addAttribute("adj", attributeString);
            } else if (shapeType == 136) {
                attributeString = "10800";
                shapetypeElement.addAttribute("adj", attributeString);
            } else if (shapeType != 67) {
                final int[] adjValues = baseShape.getAdj();
                if (adjValues != null) {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0, j = adjValues.length; i < j; i++) {
                        buffer.append(adjValues[i]);
                        if (i + 1 != j)
                            buffer.append(',');
                    }
                    shapetypeElement.addAttribute("adj", buffer.toString());
                }
            } else {
                // Only shape type 67 reaches this branch.
                attributeString = "16200, 5400";
                shapetypeElement.addAttribute("adj", attributeString);
            }
        }
        // 连接符：一维、不填充
        if (ShapeHelper.isChartShapeType(shapeType, false)) {
            // Connectors are one-dimensional and are never filled. This also holds for a connector
            // type that gets no path from the switch.
            shapetypeElement.addAttribute(new QName("oned", context.officeNamespace), "t");
            String path = null;
            switch (shapeType) {
                case 32:
                    path = "m,l21600,21600e";
                    break;
                case 33:
                    path = "m,l21600,r,21600e";
                    break;
                case 34: {
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0,center");
                    // VML formulas are referenced by position, @0 being the first F element, so
                    // the order of F elements inside each case must match the @ indices used by
                    // that case's path and handles.
                    Element formulas = shapetypeElement.addElement(new QName(
                            "FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                }
                // This assignment still belongs to case 34. The block above only scopes the handle
                // and formula elements.
                path = "m,l@0,0@0,21600,21600,21600e";
                break;
                case 35: {
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    // The handles use @3, which is half of #1, and @2, the midpoint of #0 and
                    // width.
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0,@3");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "@2,#1");
                    Element formulas = shapetypeElement.addElement(new QName(
                            "FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 width");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "prod #1 1 2");
                }
                path = "m,l@0,0@0@1,21600@1,21600,21600e";
                break;
                case 36: {
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0,@3");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "@4,#1");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#2,@5");
                    Element formulas = shapetypeElement.addElement(new QName(
                            "FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #2");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "prod #1 1 2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 #2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #1 height");
                }
                path = "m,l@0,0@0@1@2@1@2,21600,21600,21600e";
                break;
                case 37:
                    path = "m,c10800,,21600,10800,21600,21600e";
                    break;
                case 38: {
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0,center");
                    Element formulas = shapetypeElement.addElement(new QName(
                            "FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 21600");
                }
                path = "m,c@0,0@1,5400@1,10800@1,16200@2,21600,21600,21600e";
                break;
                case 39: {
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0,@5");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "@2,#1");
                    Element formulas = shapetypeElement.addElement(new QName(
                            "FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 21600");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 @2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid @2 21600");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #1 0");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid @5 0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #1 @5");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #1 21600");
                }
                path = "m,c@0,0@1@6@1@5@1@7@3@8@2@8@4@8,21600@9,21600,21600e";
                break;
                case 40: {
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0,@7");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "@0,#1");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#2,@11");
                    Element formulas = shapetypeElement.addElement(new QName(
                            "FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 #2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 @0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #2 @0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #2");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #2 21600");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #1 0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid @7 0");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid @7 #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #1 21600");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid @11 #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid @11 21600");
                }
                path = "m,c@1,0@2@8@2@7@2@9@3@10@0@10@4@10@5@12@5@11@5@13@6,21600,21600,21600e";
                break;
                default:
                    break;
            }
            if (path != null)
                shapetypeElement.addAttribute("path", path);
            shapetypeElement.addAttribute("filled", "f");
        } else if (ShapeAttributeUtils.isTextAttrTypeWith(shapeType, false)) {
            String path = null;
            switch (shapeType) {
                case 41:
                case 178:
                case 179:
                    // Paths for 41 to 46, 178 and 179 end with "ns", so the outer box is not
                    // stroked; the others leave it stroked. The leader-line parts use "nf" and are
                    // never filled.
                    path = "m@0@1l@2@3nfem,l21600,r,21600l,21600nsxe";
                    break;
                case 42:
                    path = "m@0@1l@2@3@4@5nfem,l21600,r,21600l,21600nsxe";
                    break;
                case 43:
                    path = "m@0@1l@2@3@4@5@6@7nfem,l21600,r,21600l,21600nsxe";
                    break;
                case 44:
                    // Types 44 to 46 and 50 to 52 add a vertical line from top to bottom of the
                    // box at the x of the last leader point.
                    path = "m@0@1l@2@3nfem@2,l@2,21600nfem,l21600,r,21600l,21600nsxe";
                    break;
                case 45:
                    path = "m@0@1l@2@3@4@5nfem@4,l@4,21600nfem,l21600,r,21600l,21600nsxe";
                    break;
                case 46:
                    path = "m@0@1l@2@3@4@5@6@7nfem@6,l@6,21600nfem,l21600,r,21600l,21600nsxe";
                    break;
                case 47:
                case 180:
                case 181:
                    path = "m@0@1l@2@3nfem,l21600,r,21600l,21600xe";
                    break;
                case 48:
                    path = "m@0@1l@2@3@4@5nfem,l21600,r,21600l,21600xe";
                    break;
                case 49:
                    path = "m@0@1l@2@3@4@5@6@7nfem,l21600,r,21600l,21600xe";
                    break;
                case 50:
                    path = "m@0@1l@2@3nfem@2,l@2,21600nfem,l21600,r,21600l,21600xe";
                    break;
                case 51:
                    path = "m@0@1l@2@3@4@5nfem@4,l@4,21600nfem,l21600,r,21600l,21600xe";
                    break;
                case 52:
                    path = "m@0@1l@2@3@4@5@6@7nfem@6,l@6,21600nfem,l21600,r,21600l,21600xe";
                    break;
                default:
                    break;
            }
            if (path != null)
                shapetypeElement.addAttribute("path", path);
            switch (shapeType) {
                case 41:
                case 44:
                case 47:
                case 50:
                case 178:
                case 179:
                case 180:
                case 181: {
                    // Each adjust value is copied into the formula with the same index, so @n in
                    // the path equals #n. The handles move the point pairs (#0,#1), (#2,#3) and so
                    // on.
                    Element formulas = shapetypeElement.addElement(new QName("FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #3");
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0 #1");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#2 #3");
                }
                break;
                case 42:
                case 45:
                case 48:
                case 51: {
                    Element formulas = shapetypeElement.addElement(new QName("FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #3");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #4");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #5");
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0 #1");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#2 #3");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#4 #5");
                }
                break;
                case 43:
                case 46:
                case 49:
                case 52: {
                    Element formulas = shapetypeElement.addElement(new QName("FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #3");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #4");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #5");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #6");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #7");
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0 #1");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#2 #3");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#4 #5");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#6 #7");
                }
                break;
                default:
                    return;
            }
        } else {
            String path;
            // Shape types 16, 84, 96, 150 and 202 use fixed paths. All others use the shape's own
            // path, and a null path leaves the attribute off.
            if (shapeType == 16) {
                path = "m@0,l0@0,,21600@1,21600,21600@2,21600,xem0@0nfl@1@0,21600,em@1@0nfl@1,21600e";
                shapetypeElement.addAttribute("path", path);
            } else if (shapeType == 84) {
                path = "m,l,21600r21600,l21600,xem@0@0nfl@0@2@1@2@1@0xem,nfl@0@0em,21600nfl@0@2em21600,21600nfl@1@2em21600,nfl@1@0e";
                shapetypeElement.addAttribute("path", path);
            } else if (shapeType == 96) {
                path = "m10800,qx,10800,10800,21600,21600,10800,10800,xem7340,6445qx6215,7570,7340,8695,8465,7570,7340,6445xnfem14260,6445qx13135,7570,14260,8695,15385,7570,14260,6445xnfem4960@0c8853@3,12747@3,16640@0nfe";
                shapetypeElement.addAttribute("path", path);
            } else if (shapeType == 150) {
                path = "al10800,10800,10800,10800@2@5al10800,10800@0@0@2@5e";
                shapetypeElement.addAttribute("path", path);
            } else if (shapeType == 202) {
                path = "m,l,21600r21600,l21600,xe";
                shapetypeElement.addAttribute("path", path);
            } else {
                path = baseShape.getPath();
                if (path != null)
                    shapetypeElement.addAttribute("path", path);
            }
            if (shapeType == 84) {
                // For shape type 84, @0 is the inset #0, while @1 and @2 are width and height
                // minus that inset, since VML "sum a b c" is a + b - c. For example, #0 = 2700
                // gives an inner frame from 2700 to 18900 on the 21600 grid.
                Element formulas = shapetypeElement.addElement(new QName("FORMULAS", context.vmlNamespace));
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "val #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "sum width 0 #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "sum height 0 #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "prod width 1 2");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "prod height 1 2");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "prod #0 1 2");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "prod #0 3 2");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "sum @1 @5 0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "sum @2 @5 0");
            } else if (shapeType != 16) {
                // 其余形状使用自身的公式
                ArrayList<Formula2> formulaList = baseShape.getFormula();
                // A null or empty formula list writes no FORMULAS element.
                if (formulaList != null && formulaList.size() > 0) {
                    Element formulas = shapetypeElement.addElement(new QName("FORMULAS", context.vmlNamespace));
                    for (int i = 0, j = formulaList.size(); i < j; i++) {
                        String eqn = formulaList.get(i).getEquation();
                        if (eqn != null) {
                            formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                                    "eqn", eqn);
                        }
                    }
                }
            } else {
                // For shape type 16, @1 = width - #0 and @2 = height - #0, which the fixed path
                // and the textboxrect "0,@0,@1,21600" depend on. For example, #0 = 5400 makes @1 =
                // 16200.
                Element formulas = shapetypeElement.addElement(new QName("FORMULAS", context.vmlNamespace));
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "val #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "sum width 0 #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "sum height 0 #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "mid height #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "prod @1 1 2");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "prod @2 1 2");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "mid width #0");
            }
            // Shape type 176 gets no handles.
            if (shapeType != 176)
                writeHandles(baseShape, shapetypeElement);
            if ((shapeType == 202) || (shapeType == 67)) {
                Element stroke = shapetypeElement.addElement(new QName("STROKE", context.vmlNamespace));
                stroke.addAttribute("joinstyle", "miter");
            }
            Element pathElement = shapetypeElement.addElement(new QName("PATH", context.vmlNamespace));
            if (typeArg == 2)
                pathElement.addAttribute("textpathok", "t");
            // These shape types get limo at 10800,10800, the centre of the 21600 grid.
            switch (shapeType) {
                case 2:
                case 10:
                case 11:
                case 84:
                case 185:
                case 186:
                case 21:
                case 97:
                case 98:
                case 16:
                case 176:
                    pathElement.addAttribute("limo", "10800,10800");
                    break;
                default:
                    break;
            }
            if (baseShape.isSpecialGradient())
                pathElement.addAttribute("gradientshapeok", "t");
            String connector = baseShape.getConnectorString();
            // The connection type and locations are written only when the shape supplies a
            // connector string. Type 136 then uses fixed locations in place of the shape's own.
            if (connector != null) {
                pathElement.addAttribute(new QName("connecttype", context.officeNamespace), "custom");
                String cxnString = connector;
                if (shapeType == 136)
                    cxnString = "@9,0;@10,10800;@11,21600;@12,10800";
                pathElement.addAttribute(new QName("connectlocs", context.officeNamespace), cxnString);
            }
            String angle = baseShape.getConnectorAngle();
            // As above, the angles are written only when the shape supplies them, and type 136
            // replaces them with four fixed angles.
            if (angle != null) {
                String charString = angle;
                if (shapeType == 136)
                    charString = "270,180,90,0";
                pathElement.addAttribute(new QName("connectangles", context.officeNamespace), charString);
            }
            // Shape type 202 gets no textboxrect. Type 16 uses a fixed text box that relies on its
            // formulas @0 and @1.
            if (shapeType == 16)
                pathElement.addAttribute("textboxrect", "0,@0,@1,21600");
            else if (shapeType == 202) {
                pathElement.addAttribute("gradientshapeok", "t");
                pathElement.addAttribute(new QName("connecttype", context.officeNamespace), "rect");
            } else {
                String textRectString = baseShape.getTextRectString();
                if (textRectString != null)
                    pathElement.addAttribute("textboxrect", textRectString);
            }
            // 艺术字的文本路径与锁定
            if (typeArg == 2) {
                // WordArt text is fitted to the shape, and both text and shapetype are locked.
                // Type 163 (mode 28) also gets xscale.
                Element textpathElement = shapetypeElement.addElement(new QName("TEXTPATH", context.vmlNamespace));
                textpathElement.addAttribute("on", "t");
                textpathElement.addAttribute("fitshape", "t");
                if (shapeType == 163)
                    textpathElement.addAttribute("xscale", "t");
                Element lockElement = shapetypeElement.addElement(new QName("LOCK", context.officeNamespace));
                lockElement.addAttribute("text", "t");
                lockElement.addAttribute("SHAPETYPE", "t");
            }
        }
    }
}
