package emo.fc.html;

import com.android.java.awt.Color;
import emo.commonkit.ShapeHelper;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import app.editor.ShapeObject;
import orge.dom4j.Element;
import orge.dom4j.tree.DefaultIValue;
import text.chars.ScaleFactors;

/**
 * VML 图形属性输出
 * 
 */
public class VmlShapeWriter {

    protected HtmlWriter context;

    private ShapeObject shape;

    private int stage;

    private ObjectOps formatter;

    private CellWriter cachedDir;

    /**
     * Mode 7 enables the placeholder shortcut in writeShadow, and modes 1 and 2 suppress the gray
     * default shadow color.
     */
    private int exportMode;

    /**
     * 偏移量单位
     */
    private String unit = "pt";

    /**
     * 写入路径及坐标尺寸
     * 
     * @param element
     * @param arc
     *            圆弧（或弓形／扇形参数）
     */
    private void writePath(Element element, int[] arc) {
        if (shape.getObjectType() == 1
                && shape.getShapeType() == 0) {
            Line line = (Line) shape.getShapeByPointer();
            // A line of type 3 gets no path and no coordsize, and its flip is never touched.
            if (line.getLineType() == 3)
                return;

            // Top-level shapes are unflipped while their points are read. The same call with the
            // same flags restores the flip at the end, so every path after this toggle must reach
            // that restore.
            boolean needRestoreFlip = false;
            boolean horizontalFlip = shape.isHorizontalFlip();
            boolean verticalFlip = shape.isVerticalFlip();
            if (shape.getParentObject() == null
                    && (horizontalFlip || verticalFlip)) {
                RotateOrFlipSupport.toggleFlip(shape, horizontalFlip,
                        verticalFlip);
                needRestoreFlip = true;
            }

            StringBuffer path = new StringBuffer();
            line.setStartAndEndPoint();
            float offsetX = line.getStartX();
            float endPointXInObjcet = line.getEndX();
            // Points are written relative to the smaller of the start and end X and to the start
            // Y. For example, with start X 40 and end X 10, the offset is 10, so a point at X 25
            // is written as 15.
            offsetX = offsetX > endPointXInObjcet ? endPointXInObjcet
                    : offsetX;
            float offsetY = line.getStartY();

            int[] indexs = line.getIndexList();
            float[] coordinate = line.getPointsList();
            // Each index entry packs a join type in its low bits and a segment kind in its high
            // bits: 1 draws a line, 0 a Bezier curve, and 2 in a middle entry starts a new subpath
            // with 'm'. `index` walks the coordinate pairs, `pre` keeps the previous kind, and `j`
            // becomes 1 once a second subpath begins. The loop stops early when the coordinates
            // run out.
            for (int length = coordinate.length, count = indexs.length, index = 0, pre = 0, i = 0, j = 0; i < count; i++) {
                int low = ShapeHelper.extractLowBits(indexs[i]);
                byte _low = (byte) low;
                int high = ShapeHelper.extractHighBits(indexs[i]);
                byte _high = (byte) high;
                if (index >= length)
                    break;
                if (i == 0) {
                    path.append('m');
                    appendRotation(path, coordinate[index++] - offsetX);
                    path.append(',');
                    appendRotation(path, coordinate[index++] - offsetY);

                    appendJoinType(path, _low);
                    if (_high == 1)
                        path.append('l');
                    else if (_high == 0) { // 贝赛尔曲线
                        path.append('c');
                        appendRotation(path, coordinate[index++] - offsetX);
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetY);
                    }
                } else if (i + 1 == count) {
                    // A curve opened by the previous entry needs its second control point before
                    // the end point, so every 'c' carries three coordinate pairs in all.
                    if (pre == 0 || pre == 2) {
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetX);
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetY);
                        path.append(',');
                    }

                    if (index < length) {
                        appendRotation(path, coordinate[index++] - offsetX);
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetY);
                    }
                    // The path is closed back to the first point with 'x' only when the line is
                    // closed, has more than one entry and never started a second subpath. A
                    // closing curve takes two more control pairs first.
                    if (line.isClose() && count > 1 && j == 0) {
                        if (_high == 0) {
                            path.append('c');
                            appendRotation(path, coordinate[index++] - offsetX);
                            path.append(',');
                            appendRotation(path, coordinate[index++] - offsetY);
                            path.append(',');
                            appendRotation(path, coordinate[index++] - offsetX);
                            path.append(',');
                            appendRotation(path, coordinate[index++] - offsetY);
                            path.append(',');
                        } else
                            path.append('l');
                        appendRotation(path, coordinate[0] - offsetX);
                        path.append(',');
                        appendRotation(path, coordinate[1] - offsetY);
                        path.append('x');
                    } else
                        appendJoinType(path, _low);
                    path.append('e');
                } else {
                    // After a curve, the second control point comes before this entry's own point.
                    // After a kind-2 entry, a new subpath starts here and closing is disabled.
                    if (pre == 0) {
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetX);
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetY);
                        path.append(',');
                    } else if (pre == 2) {
                        path.append('m');
                        j = 1;
                    }

                    appendRotation(path, coordinate[index++] - offsetX);
                    path.append(',');
                    appendRotation(path, coordinate[index++] - offsetY);

                    appendJoinType(path, _low);
                    if (_high == 1)
                        path.append('l');
                    else if (_high == 0) { // 贝塞尔曲线
                        path.append('c');
                        appendRotation(path, coordinate[index++] - offsetX);
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetY);
                    }
                }
                pre = _high;
            }

            // coordsize is the shape's size times ScaleFactors.scale, truncated to int, and it is
            // written only together with a non-empty path. For example, a width of 72.6 with a
            // scale of 10 gives 726.
            if (path.length() > 0) {
                StringBuffer _path = new StringBuffer();
                _path.append((int) (shape.getWidth() * ScaleFactors.scale));
                _path.append(',');
                _path.append((int) (shape.getHeight() * ScaleFactors.scale));
                element.addAttribute("coordsize", _path.toString());
                element.addAttribute("path", path.toString());
            }

            if (needRestoreFlip) {
                RotateOrFlipSupport.toggleFlip(shape, horizontalFlip,
                        verticalFlip);
            }
            return;
        }

        // 弓形、扇形
        if (shape.getObjectType() == 1
                && shape.getShapeType() == 19
                && arc != null && arc.length > 0) {
            // The arc array must hold at least 20 entries. Entries 0 to 7 feed both 'wr' arcs, 16
            // and 17 give the extra line point, and 18 and 19 give the coordsize. The first arc is
            // drawn unfilled ("nf"), and the second is closed through the extra point without
            // stroke ("ns").
            StringBuffer arcPath = new StringBuffer();
            StringBuffer coordSize = new StringBuffer();
            coordSize.append(arc[18]);
            coordSize.append(',');
            coordSize.append(arc[19]);
            element.addAttribute("coordsize", coordSize.toString());
            arcPath.append("wr")
                    .append(arc[0])
                    .append(',')
                    .append(arc[1])
                    .append(',')
                    .append(arc[2])
                    .append(',')
                    .append(arc[3])
                    .append(',')
                    .append(arc[4])
                    .append(',')
                    .append(arc[5])
                    .append(',')
                    .append(arc[6])
                    .append(',')
                    .append(arc[7])
                    .append("nfe")
                    .append("wr")
                    .append(arc[0])
                    .append(',')
                    .append(arc[1])
                    .append(',')
                    .append(arc[2])
                    .append(',')
                    .append(arc[3])
                    .append(',')
                    .append(arc[4])
                    .append(',')
                    .append(arc[5])
                    .append(',')
                    .append(arc[6])
                    .append(',')
                    .append(arc[7])
                    .append('l')
                    .append(arc[16])
                    .append(',')
                    .append(arc[17])
                    .append("nsx")
                    .append('e');
            element.addAttribute("path", arcPath.toString());
        }
    }

    /**
     * 用于ArrowHead
     * 
     * @param element
     */
    private void writeArrowOk(Element element) {
        element.addAttribute("arrowok", "t");
    }

    /**
     * 写入旋转角
     * 
     * @param isGroup
     * @param element
     */
    private void writeRotation(boolean isGroup, DefaultIValue element) {

        BaseShape shape = this.shape.getShapeByPointer();

        String _r = null;
        float r;
        if (isGroup) {
            // For groups the pointer must be a Connector, or the cast throws.
            r = ((Connector) shape).getMRotation();
        } else {
            r = this.shape.getRotateAngle();
        }

        if (r != 0) {
            // This truncates toward zero at three decimals, so 12.34567 becomes 12.345 and
            // -12.34567 becomes -12.345. The zero check runs before truncation, so 0.0004 is
            // written as 0.0.
            r = (int) (r * 1000) / 1000f; // 保留三位小数
            _r = String.valueOf(r);
        }

        if (_r != null) {
            element.addAttribute("rotation", _r);
        }
    }

    /**
     * 写入阴影效果
     * 
     * @param element
     * @return 返回阴影效果是否设置过
     */
    private boolean writeShadow(Element element) {

        // Shadow settings are read through the character attribute getters on the shadow's pool
        // and row. The italic flag turns the shadow on, underline sets obscured, kerning 128 gives
        // 50% opacity, and size picks the preset style.
        SharedAttrLib attrLib = shape.getCellObjectSheet().getParent()
                .getSharedAttrLib();
        int index = shape.getShadowAttLib();
        int row = shape.getShadowAttRow();
        int poolIndex = index;
        int id = row;
        SharedAttrLib attributes = attrLib;

        boolean cleared = false;
        int objectType = shape.getObjectType();
        // Object types 8, 31 and 32, and objects the formatter already holds, get no shadow
        // attributes, and false is returned.
        if (objectType == 8
                || (formatter != null && formatter.hasObject(shape))
                || objectType == 31
                || objectType == 32) {
            cleared = false;
        } else {
            String on = null;
            boolean italic = CharAttrHelper.isItalic(attributes, id, poolIndex);
            if (italic) {
                on = "t";
            }

            String obscured = null;
            boolean underline = CharAttrHelper.isUnderline(attributes, id, poolIndex);
            if (underline) {
                obscured = "t";
            }

            int kerning = CharAttrHelper.getKerning(attributes, id, poolIndex);
            String opacity = null;

            // 设置透明度。
            if (kerning == 128) {
                opacity = ".5";
            }

            int style = CharAttrHelper.getSize(attributes, id, poolIndex);

            // 取得阴影颜色。
            Color ctr = CharAttrHelper.getCharColor(attributes, id, poolIndex);

            if (ctr == null) {
                int oldFeature = CharAttrHelper.getKerning(attributes, id, poolIndex);
                Color preColor = ShapeFunctions.getEffectiveColor(attributes,
                        shape, style, 0);
                ctr = ShapeFunctions.resolveColorWithDefault(attributes, shape,
                        null, oldFeature, style, 0, preColor);
            }

            String color = colorValue(ctr,
                    CharAttrHelper.getHighlight(attributes, id, poolIndex), null);

            String type = "perspective";
            String color2 = "shadow add(102)";
            String matrix = "";
            int flag = CharAttrHelper.getFlags(attributes, id, poolIndex);
            String offset;
            String offset2;
            String origin;

            // 写入阴影
            if (flag == Integer.MAX_VALUE) {

                // In export mode 7, a placeholder of type 4 writes only obscured and returns true
                // before any other shadow attribute.
                if (exportMode == 7) {
                    if (shape != null) {
                        int ty = shape.getPlaceHolderType();
                        if (ty == 4) {
                            element.addAttribute("obscured", "t");
                            return true;
                        }
                    }
                }

                // Style 20, and style 13 with no italic, no lead or gap and a #808080 color, count
                // as no shadow and return false.
                if (style == 20)
                    return false;

                int lead = CharAttrHelper.getLead(attributes, id, poolIndex);
                int gap = CharAttrHelper.getGap(attributes, id, poolIndex);
                if (style == 13 && italic == false
                        && lead == 0 && gap == 0
                        && "#808080".equalsIgnoreCase(color))
                    return false;

                int[] params = FcShapeLayout
                        .buildArcPoints(style, lead, gap);

                if (params[0] == 1) {
                    type = "double";
                    color2 = "shadow add(102)";
                } else if (params[0] == 2) {
                    type = "perspective";
                    color2 = null;
                } else if (params[0] == 5) {
                    if (color == null)
                        color = "lineOr darken(153)";
                    type = "emboss";
                    color2 = "shadow add(102)";
                } else {
                    type = null;
                    color2 = null;
                }

                int xOffset = params[1];
                int yOffset = params[2];

                // The second offset is twice the preset value. For example, params[3] = 2 gives
                // 4pt.
                int xOffset2 = params[3] * 2;
                int yOffset2 = params[4] * 2;

                offset = new StringBuffer().append(xOffset).append(unit)
                        .append(",").append(yOffset).append(unit).toString();

                if (xOffset2 == 0 && yOffset2 == 0) {
                    offset2 = null;
                } else {
                    offset2 = new StringBuffer().append(xOffset2).append(unit)
                            .append(",").append(yOffset2).append(unit)
                            .toString();
                }

                String originX = "";
                String originY = "";

                // For these styles the origin comes from params 11 and 12. Only ±32768 maps to
                // ±.5, and any other value leaves that coordinate empty.
                if (style == 10 || style == 11 || style == 14 || style == 15
                        || style == 18) {
                    if (params[11] == 32768) {
                        originX = ".5";
                    } else if (params[11] == -32768) {
                        originX = "-.5";
                    }
                    if (params[12] == 32768) {
                        originY = ".5";
                    } else if (params[12] == -32768) {
                        originY = "-.5";
                    }
                } else {
                    float _originX = CharAttrHelper.getRise(attributes, id, poolIndex);
                    float _originY = CharAttrHelper.getDrop(attributes, id, poolIndex);
                    // Style 8 mirrors the stored origin before formatting.
                    if (style == 8) {
                        _originX *= -1;
                        _originY *= -1;
                    }

                    if (_originX == 0.5f) {
                        originX = ".5";
                    } else if (_originX == -0.5f) {
                        originX = "-.5";
                    } else if (_originX == 0f) {
                        originX = "";
                    } else {
                        originX = Float.toString(_originX);
                    }

                    if (_originY == 0.5f) {
                        originY = ".5";
                    } else if (_originY == -0.5f) {
                        originY = "-.5";
                    } else if (_originY == 0f) {
                        originY = "";
                    } else {
                        originY = Float.toString(_originY);
                    }
                }

                // The origin is left out when both coordinates are empty. Otherwise an empty side
                // stays blank, as in ",.5".
                if (originX.length() == 0 && originY.length() == 0) {
                    origin = null;
                } else {
                    origin = originX + "," + originY;
                }

                // Each preset style has a fixed matrix string. Styles not listed keep the empty
                // matrix, so no matrix attribute is written for them.
                if (style == 2) {
                    matrix = ",56756f,,.5";
                } else if (style == 3) {
                    matrix = ",-56756f,,.5";
                } else if (style == 6) {
                    matrix = ",56756f,,-.5";
                } else if (style == 7) {
                    matrix = ",-56756f,,-.5";
                } else if (style == 8) {
                    matrix = ".75,,,.75";
                } else if (style == 9) {
                    matrix = "1.25,,,1.25";
                } else if (style == 10) {
                    if ((shape.getObjectType() != 2)
                            || CharAttrHelper.getFactor(attributes, id, poolIndex) != 0.5)
                        matrix = ",92680f,,,,-95367431641e-17";
                    else
                        matrix = ",46340f,,.5,,-4768371582e-16";
                } else if (style == 11) {
                    matrix = ",-92680f,,,,-95367431641e-17";
                } else if (style == 14) {
                    matrix = ",92680f,,-1,,-95367431641e-17";
                } else if (style == 15) {
                    matrix = ",-92680f,,-1,,-95367431641e-17";
                } else if (style == 18) {
                    matrix = ",,,.5,,-4768371582e-16";
                } else if (style == 19) {
                    matrix = ",,,-1";
                }
            } else {

                // 计算偏移
                int width = (int) CharAttrHelper.getRatio(attributes, id, poolIndex);
                int height = (int) CharAttrHelper.getMidline(attributes, id, poolIndex);
                offset = new StringBuffer().append(width).append(unit)
                        .append(",").append(height).append(unit).toString();

                width = (int) CharAttrHelper.getRight(attributes, id, poolIndex);
                height = (int) CharAttrHelper.getLeft(attributes, id, poolIndex);
                if (width == 0 && height == 0) {
                    offset2 = null;
                } else {
                    offset2 = new StringBuffer().append(width).append(unit)
                            .append(",").append(height).append(unit).toString();
                }

                // Zero components stay blank in the origin. For example, bottom 0 and top -0.5
                // give ",-0.5".
                if (flag == 2) {
                    float v1 = CharAttrHelper.getBottom(attributes, id, poolIndex);
                    float v2 = CharAttrHelper.getTop(attributes, id, poolIndex);
                    origin = "";
                    if (v1 != 0) {
                        origin += v1;
                    }
                    origin += ",";
                    if (v2 != 0) {
                        origin += v2;
                    }

                    float[] perspective = CharAttrHelper.getCharFloats(attributes, id, poolIndex);
                    String tmp;
                    // The matrix has four or six comma-separated slots, and zeros stay empty.
                    // Listed values keep String.valueOf form, so {0.5, 0, 0, -1} gives
                    // "0.5,,,-1.0". Any array that is not length 4 must hold at least six values.
                    if (perspective.length == 4) {
                        matrix = "";

                        for (int i = 0; i < 4; i++) {
                            if (perspective[i] == 0.5 || perspective[i] == -0.5
                                    || perspective[i] == 0.75
                                    || perspective[i] == -1.25
                                    || perspective[i] == 1.25
                                    || perspective[i] == -1) {
                                tmp = String.valueOf(perspective[i]);
                            } else if (perspective[i] != 0) {
                                tmp = formatFloat(perspective[i]);
                            } else {
                                tmp = "";
                            }

                            matrix += (i != 3 ? tmp.concat(",") : tmp);
                        }
                    } else {
                        matrix = "";
                        for (int i = 0; i < 6; i++) {
                            // In the six-slot form, -16 and -8 are written as fixed exponent
                            // strings.
                            if (perspective[i] == -16) {
                                tmp = "-95367431641e-17";
                            } else if (perspective[i] == -8) {
                                tmp = "-4768371582e-16";
                            } else {
                                if (perspective[i] == 0.5 || perspective[i] == -0.5
                                        || perspective[i] == 0.75
                                        || perspective[i] == -1.25
                                        || perspective[i] == 1.25
                                        || perspective[i] == -1) {
                                    tmp = String.valueOf(perspective[i]);
                                } else if (perspective[i] != 0) {
                                    tmp = formatFloat(perspective[i]);
                                } else {
                                    tmp = "";
                                }
                            }
                            matrix += (i != 5 ? tmp.concat(",") : tmp);
                        }
                    }

                    type = "perspective";
                    color2 = null;
                } else if (flag == 1) {
                    type = "double";
                    color2 = "shadow add(102)";
                    origin = null;

                    matrix = "";
                } else if (flag == 5) {
                    type = "emboss";
                    if (color == null)
                        color = "lineOr darken(153)";
                    color2 = "shadow add(102)";
                    origin = null;

                    matrix = "";
                } else {
                    type = null;
                    color2 = null;
                    origin = null;
                    matrix = "";
                }
            }

            // 设置阴影开关状态
            if (italic) {
                element.addAttribute("on", "t");
            }

            if (type != null) {
                element.addAttribute("type", type);
            }

            // Without a color, gray is written except in export modes 1 and 2.
            if (color != null) {
                element.addAttribute("color", color);
            } else if (exportMode != 1 && exportMode != 2) {
                element.addAttribute("color", "gray");
            }

            if (obscured != null) {
                element.addAttribute("obscured", "t");
            }

            if (opacity != null) {
                element.addAttribute("opacity", opacity);
            }

            if (color2 != null) {
                element.addAttribute("color2", color2);
            }

            if (origin != null) {
                element.addAttribute("origin", origin);
            }

            if (offset != null) {
                element.addAttribute("offset", offset);
            }

            if (offset2 != null) {
                element.addAttribute("offset2", offset2);
            }

            // An empty matrix is never written.
            if (matrix != null && matrix.length() != 0) {
                element.addAttribute("matrix", matrix);
            }

            // True means shadow attributes were written for this element.
            cleared = true;
        }

        return cleared;
    }

}
