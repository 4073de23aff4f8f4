package emo.fc.html;

import com.android.java.awt.Color;
import text.chars.ScaleFactors;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.graphics.ShapeBuilder;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.ShapePresets;
import emo.graphics.shapes.line.Line;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Reads shape geometry, text bodies, gradient fills, shadow effects and
 * relation tables from markup elements.
 */
public class TagRegistry {

    private ShapeObject currentShape;

    private emo.doors.DoorsSheet document3;
    private emo.frame.shape.ShapeFactory shape;

    protected float scale;
    private float scale2;
    private WPDocument document;
    protected String label;
    protected String styleName;

    protected ArrayList<Integer> dataPointers;

    public byte docType;

    private float[] gradientPositions;
    private Color[] gradientColors;

    protected emo.doors.IntObjectMap objectMap;

    protected boolean finished;

    private emo.doors.SharedAttrLib attLib;
    private HashMap<String, Element> elementsById;
    private byte fillType;
    private boolean forceVisible;
    private int startRow;
    private int startColumn;
    private int parseState;

    private Color[] colors;
    protected Color color;
    private emo.fc.image.ColorResolver dataHandler;

    protected Hashtable<String, ShapeObject> shapesById;
    protected Hashtable<Integer, String> namesByIndex;

    private RuleObject rule;

    private WriteContext linkFactory;
    private emo.fc.drawing.support.ColorState cache;

    private int cellIndex = -1;
    private int lastLibIndex = -1;

    private void applyLineGeometry(Element elem, boolean scaleOrigin) {

        // Each call replaces currentShape with a new object, and buildGradientFill reads its fill
        // row from currentShape.
        currentShape = new SolidObject(document3, 1, 0, null, null);
        currentShape.setFCReadFlag(true);
        Line line = (Line)currentShape.getShapeByPointer();
        line.setISheet(this.document3);
        String from = elem.attributeValue("from", true);
        String control1 = elem.attributeValue("control1", true);
        String control2 = elem.attributeValue("control2", true);
        String to = elem.attributeValue("to", true);
        float left = 0.0F;
        float top = 0.0F;
        float fromX = 0.0F;
        float fromY = 0.0F;
        float control1X = 0.0F;
        float control1Y = 0.0F;
        float control2X = 0.0F;
        float control2Y = 0.0F;
        // Points are read only when all four attributes exist. Otherwise left and top stay 0 and
        // no points are set here.
        if (from != null && to != null && control1 != null && control2 != null) {
            float[] coords = HtmlUtils.parseFloatListBy(from, ',');
            fromX = coords[0] * Units.ratio;
            fromY = coords[1] * Units.ratio;
            left = fromX;
            top = fromY;
            coords = HtmlUtils.parseFloatListBy(control1, ',');
            control1X = coords[0] * Units.ratio;
            control1Y = coords[1] * Units.ratio;
            left = control1X < fromX ? control1X : fromX;
            top = control1Y < fromY ? control1Y : fromY;
            coords = HtmlUtils.parseFloatListBy(control2, ',');
            control2X = coords[0] * Units.ratio;
            control2Y = coords[1] * Units.ratio;
            left = control2X < left ? control2X : left;
            top = control2Y < top ? control2Y : top;
            coords = HtmlUtils.parseFloatListBy(to, ',');
            float toX = coords[0] * Units.ratio;
            float toY = coords[1] * Units.ratio;
            left = toX < left ? toX : left;
            // Example: after scaling, from (10,20), control1 (5,30), control2 (8,15) and to
            // (12,25) give left 5 and top 15. From then becomes (5,5) and to becomes (7,10).
            top = toY < top ? toY : top;
            // Points are stored relative to the top-left corner of their bounds.
            fromX -= left;
            fromY -= top;
            control1X -= left;
            control1Y -= top;
            control2X -= left;
            control2Y -= top;
            toX -= left;
            toY -= top;
            float[] points = new float[]{fromX, fromY, control1X, control1Y, control2X, control2Y, toX, toY};
            int startSign = Line.setSignTogather(0, 0, 0);
            int endSign = Line.setSignTogather(6, 0, 0);
            int[] signs = new int[]{startSign, endSign};
            line.setPoints(points, signs);
            line.setLineType(0);
        }

        line.setLineType(0);
        // docType 2 divides the origin by ScaleFactors.divisor and docType 3 multiplies it by
        // ScaleFactors.multiplier. Other types keep it as is.
        if (scaleOrigin) {
            if (this.docType == 2) {
                left = left / ScaleFactors.divisor;
                top = top / ScaleFactors.divisor;
            } else if (this.docType == 3) {
                left = left * ScaleFactors.multiplier;
                top = top * ScaleFactors.multiplier;
            }
        }

        // coordsize gives width and height, scaled the same way as the origin and then added to
        // it. A single value leaves the height 0, and without coordsize right and bottom stay 0.
        String coordSize = elem.attributeValue("coordsize", true);
        float right = 0.0F;
        float bottom = 0.0F;
        if (coordSize != null) {
            float divisor = ScaleFactors.divisor;
            float multiplier = ScaleFactors.multiplier;
            float[] sizes = HtmlUtils.parseFloatListBy(coordSize, ',');
            right = sizes[0];
            if (sizes.length > 1) {
                bottom = sizes[1];
            }

            if (this.docType == 2) {
                right /= divisor;
                bottom /= divisor;
            } else if (this.docType == 3) {
                right *= multiplier;
                bottom *= multiplier;
            }

            right = left + right;
            bottom = top + bottom;
        }

        // docType 1 anchors the shape to the start cell, with left and top as offsets inside it.
        // Other types set absolute corners.
        if (this.docType == 1) {
            currentShape.setStartRow(this.startRow);
            currentShape.setStartColumn(this.startColumn);
            currentShape.setStartCellHorScale(left);
            currentShape.setStartCellVerScale(top);
            currentShape.setSize(right - left, bottom - top);
        } else {
            currentShape.setStartEnd(left, top, right, bottom, true);
        }

    }

    /**
     * Attaches text to the shape and creates a TextObject only when the shape has no data. Data of
     * any other type leaves the body unread.
     */
    private void applyTextBody(Element elem, ShapeObject shape) {
        ShapeEditor data = shape.getDataByPointer();
        TextObject textObject = null;
        if (data == null) {
            textObject = new TextObject(document3, 12);
            shape.setDataByPointer(textObject);
        } else if (data instanceof TextObject) {
            textObject = (TextObject)data;
        }

        if (textObject != null) {
            this.linkFactory.readTextBody(elem, textObject, this.document3);
            // The range fetch and the box attribute update must both follow readTextBody.
            textObject.getRange();
            textObject.changeSSTextBoxAtt();
        }

    }

    private void applyPathShape(Element ele, ShapeObject shapeObj, Element ele2) {
        shapeObj.setObjectType(1);
        BaseShape shape = ShapeBuilder.createShape(0);
        shapeObj.setShapeByPointer(shape);
        // createShape(0) must return a Line for this cast to hold.
        Line lineObj = (Line)shape;
        lineObj.setISheet(this.document3);
        Element ele1 = ele.element("pathLst");
        // pathLst is optional, and applyPathGeometry still runs when ele1 is null.
        if (ele1 != null) {
            PresetPatternMapper.readPathList(ele1, lineObj);
        }

        lineObj.setLineType(0);
        PresetPatternMapper.applyPathGeometry(lineObj, ele2, ele1);
        shapeObj.setShapeType(0);
    }

    /**
     * Every child overwrites the cached color, so the last one that resolves wins. An empty val or
     * an unresolved color leaves the earlier value in place.
     */
    private void parseColors(Element colorsElem) {
        List<?> children = colorsElem.elements();
        int size = children.size();

        for(int i = 0; i < size; ++i) {
            Element colorNode = (Element)children.get(i);
            String tag = colorNode.getName();
            String schemeIndex;
            if ("schemeClr".equals(tag)) {
                schemeIndex = colorNode.attributeValue("val");
                if (!HtmlUtils.isNotEmpty(schemeIndex)) {
                    continue;
                }

                this.cache.color = this.resolveSchemeColor(schemeIndex);
                if (this.cache.color == null) {
                    continue;
                }

                this.cache.color = this.getFrame().applyColorModifiers(colorNode, this.cache.color);
            } else if ("srgbClr".equals(tag)) {
                schemeIndex = colorNode.attributeValue("val");
                if (!HtmlUtils.isNotEmpty(schemeIndex)) {
                    continue;
                }

                this.cache.color = HtmlUtils.parseColor(schemeIndex);
                if (this.cache.color == null) {
                    continue;
                }

                this.cache.color = this.getFrame().applyColorModifiers(colorNode, this.cache.color);
            } else if ("prstClr".equals(tag)) {
                schemeIndex = colorNode.attributeValue("val");
                // Only "black" and "white" set the preset. Other names change nothing.
                if ("black".equals(schemeIndex)) {
                    this.cache.preset = 0;
                } else if ("white".equals(schemeIndex)) {
                    this.cache.preset = 1;
                }
            }
        }

    }

    private int buildGradientFill(Element gradElem, int baseLib) {
        int attLib0 = this.currentShape.getFillAttRow();
        Element linearGrad = gradElem.element("lin");
        Element pathGrad = gradElem.element("path");
        Element tileRect = gradElem.element("tileRect");
        Element gsLst = gradElem.element("gsLst");
        // A four-value row with these fixed settings is merged over the shape's current fill row
        // and baseLib, giving the starting row for the gradient.
        int fillLib = this.attLib.createRow(4);
        this.attLib.setValue(fillLib, -233, 1);
        this.attLib.setValue(fillLib, -480, 0);
        this.attLib.setValue(fillLib, -231, 0);
        this.attLib.setValue(fillLib, -104, 0);
        // merge returns the row index to use from here on. Every later setter takes and returns
        // that index, so each result must replace fillAtt0 in turn.
        int fillAtt0 = this.attLib.merge(fillLib, attLib0, baseLib);
        if (linearGrad != null) {
            // The angle is in 60000ths of a degree, so 5400000 gives 90. A missing attribute
            // parses as -1, which gives a negative angle and leaves the angle unset. The int cast
            // drops fractional degrees.
            float angle = NumberUtil2.parseInt(linearGrad.attributeValue("ang"), -1) / 60000.0F;
            if (angle >= 0.0F) {
                fillAtt0 = FillPaintKit.setAngle(this.attLib, attLib0, fillAtt0, (int)angle);
            }
        }

        IntList positions = new IntList();
        ArrayList colorList = new ArrayList<>();
        IntList stops = new IntList();
        IntList alphaList = new IntList();
        if (gsLst != null) {
            this.parseGradientStops(gsLst, positions, colorList, stops, alphaList);
        }

        int[] posArr = null;
        if (positions.size() > 0) {
            posArr = new int[positions.size()];
            posArr = positions.toArray();
        }

        Color[] colorArr = null;
        if (colorList.size() > 0) {
            colorArr = (Color[])colorList.toArray(new Color[colorList.size()]);
        }

        int[] alphaArr = null;
        if (stops.size() > 0) {
            alphaArr = new int[stops.size()];
            alphaArr = stops.toArray();
        }

        int[] shadArr = null;
        if (alphaList.size() > 0) {
            shadArr = new int[alphaList.size()];
            shadArr = alphaList.toArray();
        }

        // Stop colors and positions are written only when positions, colors and transparencies are
        // all present.
        if (posArr != null && colorArr != null && alphaArr != null) {
            float[] posFloat = new float[posArr.length];

            for(int i = 0; i < posArr.length; ++i) {
                // Stop positions arrive in thousandths of a percent and are rounded to a whole
                // percent before becoming a 0..1 fraction. For example, 45000 gives 0.45 and 12345
                // gives 0.12.
                float rounded = Math.round((float)posArr[i] / 1000.0F);
                posFloat[i] = rounded / 100.0F;
            }

            int[] colArr = new int[colorArr.length];

            for(int i = 0; i < colArr.length; ++i) {
                int rgb = colorArr[i].getRGB();
                // Any alpha the parsed color carries is masked off, so only the stop transparency
                // can set the top byte.
                rgb &= 16777215;
                colArr[i] = rgb;
                // Colors past the end of the transparency list keep the zero alpha byte left by
                // the mask.
                if (i < alphaArr.length) {
                    // The stop's transparency percentage becomes the alpha byte.
                    int alpha = alphaArr[i];
                    // Example: a stop transparency of 25 gives (100 - 25) * 255 / 100 = 191, so
                    // 0xBF000000 is ORed over the 24-bit RGB. A transparency of 0 gives a fully
                    // opaque 255.
                    alpha = (100 - alpha) * 255 / 100;
                    alpha <<= 24;
                    rgb |= alpha;
                    colArr[i] = rgb;
                }
            }

            fillAtt0 = FillPaintKit.setStopValues(this.attLib, attLib0, fillAtt0, shadArr);
            int colorLib = this.attLib.createRow(2);
            this.attLib.setArray(colorLib, 112, colArr, 536870967);
            this.attLib.setArray(colorLib, 99, posFloat, 536870968);
            fillAtt0 = this.attLib.merge(colorLib, attLib0, fillAtt0);
        }

        // Without a path element the type stays 0 and no radial style is set. Unknown path names
        // also give 0.
        int pathType = 0;
        if (pathGrad != null) {
            String path = pathGrad.attributeValue("path");
            Element fillToRect = pathGrad.element("fillToRect");
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            if (fillToRect != null) {
                left = NumberUtil2.parseInt(fillToRect.attributeValue("l"), 0);
                top = NumberUtil2.parseInt(fillToRect.attributeValue("t"), 0);
                right = NumberUtil2.parseInt(fillToRect.attributeValue("r"), 0);
                bottom = NumberUtil2.parseInt(fillToRect.attributeValue("b"), 0);
            }

            if ("shape".equals(path)) {
                pathType = 3;
            } else if ("circle".equals(path)) {
                pathType = 1;
            } else if ("rect".equals(path)) {
                pathType = 2;
            }

            if (tileRect != null) {
                // Each tileRect side replaces the matching fillToRect value only when it is
                // present. Absent sides keep the fillToRect value, or 0.
                left = NumberUtil2.parseInt(tileRect.attributeValue("l"), left);
                top = NumberUtil2.parseInt(tileRect.attributeValue("t"), top);
                right = NumberUtil2.parseInt(tileRect.attributeValue("r"), right);
                bottom = NumberUtil2.parseInt(tileRect.attributeValue("b"), bottom);
            }

            // Circle and rect paths pick a variant from the focus rectangle, 4 when none matches.
            int radialStyle = 4;
            if (pathType != 1 && pathType != 2) {
                radialStyle = -1;
            } else if (left == 100000 && top == 100000 && right == -100000 && bottom == -100000) {
                radialStyle = 4;
            } else if (top == 100000 && right == 100000 && left == -100000 && bottom == -100000) {
                radialStyle = 5;
            } else if (left == 50000 && top == 50000 && right == 50000 && bottom == 50000) {
                radialStyle = 6;
            } else if (left == 100000 && bottom == 100000 && top == -100000 && right == -100000) {
                radialStyle = 7;
            } else if (right == 100000 && bottom == 100000 && left == -100000 && top == -100000) {
                radialStyle = 8;
            }

            if (radialStyle != -1) {
                fillAtt0 = FillPaintKit.setRadialStyle(this.attLib, attLib0, fillAtt0, radialStyle);
            }
        }

        // rotWithShape defaults to 1 when absent.
        int rotWithShape = NumberUtil2.parseInt(gradElem.attributeValue("rotWithShape"), 1);
        fillAtt0 = this.attLib.setAttribute(attLib0, fillAtt0, -213, rotWithShape);
        fillAtt0 = this.attLib.setAttribute(attLib0, fillAtt0, -228, 2);
        int fillAtt1 = FillPaintKit.setPathType(this.attLib, attLib0, fillAtt0, pathType);
        return fillAtt1;
    }

    public static void applyAttLibs(ShapeObject shape, emo.frame.shape.ShapeFactory factory) {
        if (shape == null) {
            return;
        }
        int lib = factory.getFillAttLib();
        // The seven rows are copied together, and only when the factory's fill row is positive.
        // Otherwise the shape keeps all of its rows.
        if (lib > 0) {
            shape.setFillAttLib(lib);
            lib = factory.getLineAttLib();
            shape.setLineAttLib(lib);
            lib = factory.getLineOtherLib();
            shape.setLineOtherLib(lib);
            lib = factory.getShadowAttLib();
            shape.setShadowAttLib(lib);
            lib = factory.getThreeDAttLib();
            shape.setThreeDAttLib(lib);
            lib = factory.getTextAttLib();
            shape.setTextAttLib(lib);
            lib = factory.getShareAttLib();
            shape.setShareAttLib(lib);
        }

    }

    private int buildShadowEffect(Element shadElem, int attLib0, int baseLib) {
        int blurAttr = NumberUtil2.parseInt(shadElem.attributeValue("blurRad"), 0);
        float blurRad = (float)blurAttr;
        // blurRad and dist are in EMUs, 12700 per point, so 38100 gives 3 pt. dir is in 60000ths
        // of a degree, so 2700000 gives 45.
        float blurPt = blurRad / 12700.0F;
        int distAttr = NumberUtil2.parseInt(shadElem.attributeValue("dist"), 0);
        float dist = (float)distAttr;
        float distPt = dist / 12700.0F;
        int dirAttr = NumberUtil2.parseInt(shadElem.attributeValue("dir"), 0);
        float dirDeg = (float)dirAttr;
        float dirDeg2 = dirDeg / 60000.0F;
        String tag = shadElem.getName();
        int shadowType = -1;
        // Flags and alpha are read from the frame only after parseColor, so the mode reset, the
        // parse and these reads must stay in this order.
        this.getFrame().setMode(-1);
        Color shadCol = this.parseColor(shadElem);
        int transVal = this.getFrame().getFlags();
        int alphaVal = this.getFrame().getAlpha();
        // Inner shadows take only the shared settings below. Scale, skew and alignment are written
        // for outer shadows only.
        if ("innerShdw".equals(tag)) {
            shadowType = 2;
        } else if ("outerShdw".equals(tag)) {
            shadowType = 1;
            String align = shadElem.attributeValue("algn");
            // Scales are in 100000ths and default to 1.0 when absent. Skew values are divided by
            // 1.0E7 and default to 0.
            int attrValue = NumberUtil2.parseInt(shadElem.attributeValue("sx"), 100000);
            float scaleXRaw = (float)attrValue;
            float scaleX = scaleXRaw / 100000.0F;
            attrValue = NumberUtil2.parseInt(shadElem.attributeValue("sy"), 100000);
            float scaleY = (float)attrValue;
            scaleY /= 100000.0F;
            attrValue = NumberUtil2.parseInt(shadElem.attributeValue("kx"), 0);
            float skewX = (float)attrValue;
            skewX /= 1.0E7F;
            attrValue = NumberUtil2.parseInt(shadElem.attributeValue("ky"), 0);
            float skewY = (float)attrValue;
            skewY /= 1.0E7F;
            // An absent or unknown alignment falls back to 7, the same index as "b".
            int alignIndex = 7;
            if ("tl".equals(align)) {
                alignIndex = 0;
            } else if ("t".equals(align)) {
                alignIndex = 1;
            } else if ("tr".equals(align)) {
                alignIndex = 2;
            } else if ("l".equals(align)) {
                alignIndex = 3;
            } else if ("ctr".equals(align)) {
                alignIndex = 4;
            } else if ("r".equals(align)) {
                alignIndex = 5;
            } else if ("bl".equals(align)) {
                alignIndex = 6;
            } else if ("b".equals(align)) {
                alignIndex = 7;
            } else if ("br".equals(align)) {
                alignIndex = 8;
            }

            baseLib = CharAttrHelper.setShadowScaleX(this.attLib, attLib0, baseLib, scaleX);
            baseLib = CharAttrHelper.setShadowScaleY(this.attLib, attLib0, baseLib, scaleY);
            baseLib = CharAttrHelper.setShadowSkewX(this.attLib, attLib0, baseLib, skewX);
            baseLib = CharAttrHelper.setShadowSkewY(this.attLib, attLib0, baseLib, skewY);
            baseLib = CharAttrHelper.setShadowAlign(this.attLib, attLib0, baseLib, alignIndex);
        } else if ("prstShdw".equals(tag)) {
            String preset = shadElem.attributeValue("prst");
            int presetIndex;
            // "shdwN" yields N - 1 after the decrement below, so shdw17 becomes 16. Any other
            // prefix or an unparsable number ends at -2.
            if (preset.startsWith("shdw")) {
                presetIndex = NumberUtil2.parseInt(preset.substring(4), -1);
            } else {
                presetIndex = -1;
            }

            presetIndex += -1;
            // Index 16 is written as a plain outer shadow with unit scale and no skew. It then
            // gets the shared blur, distance and color settings below.
            if (presetIndex == 16) {
                float scaleX = 1.0F;
                float scaleY = 1.0F;
                float skewY = 0.0F;
                float skewX = 0.0F;
                baseLib = CharAttrHelper.setShadowScaleX(this.attLib, attLib0, baseLib, scaleX);
                baseLib = CharAttrHelper.setShadowScaleY(this.attLib, attLib0, baseLib, scaleY);
                baseLib = CharAttrHelper.setShadowSkewX(this.attLib, attLib0, baseLib, skewX);
                baseLib = CharAttrHelper.setShadowSkewY(this.attLib, attLib0, baseLib, skewY);
                shadowType = 1;
            } else {
                int offsetX = 0;
                if (distPt != 0.0F) {
                    // Example: 3 pt at 45 degrees gives round(2.12) = 2 for both offsets.
                    offsetX = (int)Math.round(distPt * Math.cos(dirDeg2 / 180.0D * 3.141592653589793D));
                }

                int offsetY = 0;
                if (distPt != 0.0F) {
                    offsetY = (int)Math.round(distPt * Math.sin(dirDeg2 / 180.0D * 3.141592653589793D));
                }

                // alphaVal is a percentage here, so 40 gives 255 - 102 = 153.
                alphaVal = 255 - (int)(alphaVal * 255 / 100.0F);
                int[] offsets = new int[]{offsetX, offsetY};
                // The preset result replaces baseLib rather than building on it. Setting
                // shadowType to -1 keeps the shared block from writing over it.
                baseLib = CharAttrHelper.setPresetShadow(this.attLib, attLib0, true, presetIndex, offsets[0], offsets[1], transVal, shadCol, alphaVal);
                shadowType = -1;
            }
        }

        // Unknown tags also leave shadowType at -1, so baseLib comes back unchanged.
        if (shadowType != -1) {
            baseLib = CharAttrHelper.setShadowBlur(this.attLib, attLib0, baseLib, blurPt);
            baseLib = CharAttrHelper.setShadowDirection(this.attLib, attLib0, baseLib, dirDeg2);
            baseLib = CharAttrHelper.setShadowDistance(this.attLib, attLib0, baseLib, distPt);
            baseLib = CharAttrHelper.setShadowFlags(this.attLib, attLib0, baseLib, transVal);
            baseLib = CharAttrHelper.setShadowColor(this.attLib, attLib0, baseLib, shadCol);
            baseLib = CharAttrHelper.setShadowAlpha(this.attLib, attLib0, baseLib, ShapePresets.toAlphaValue(alphaVal));
            baseLib = CharAttrHelper.setShadowType(this.attLib, attLib0, baseLib, shadowType);
        }

        return baseLib;
    }

    private void applyRelations(Element elem, CompositeObject obj) {
        String autoLayout = elem.attributeValue("autolayout");
        // Layout is automatic when the attribute is absent or is "t" in any case. Every other
        // value turns it off.
        if (autoLayout != null && !autoLayout.equalsIgnoreCase("t")) {
            obj.setAutoLayout(false);
        } else {
            obj.setAutoLayout(true);
        }

        Branch node = (Element)HtmlUtils.findChildNode(elem, "relationtable");
        if (node == null) {
            return;
        }
        List children = node.content();
        if (children != null) {
            int size = children.size();
            // Each relation takes three slots: source, destination (leader) and connector.
            int[] relation = new int[3 * size];
            int index = 0;

            // The array is sized from all content nodes, including text and non-rel elements, so
            // only the first index slots get filled. The loop below counts from index, not from
            // the array length.
            for(int childIndex = 0; childIndex < size; ++childIndex) {
                Node childNode = (Node)children.get(childIndex);
                if ("rel".equalsIgnoreCase(childNode.getName())) {
                    Element relNode = (Element)childNode;
                    String source = relNode.attributeValue("idsrc");
                    if (source == null) {
                        relation[index++] = -1;
                    } else {
                        // The id is the text after '#'. With no '#', indexOf returns -1 and the
                        // whole string is used.
                        int hash = source.indexOf("#");
                        relation[index++] = this.shape.getObjectId(source.substring(hash + 1));
                    }

                    String target = relNode.attributeValue("iddest");
                    if (target == null) {
                        relation[index++] = -1;
                    } else {
                        int hash = target.indexOf("#");
                        relation[index++] = this.shape.getObjectId(target.substring(hash + 1));
                    }

                    String connector = relNode.attributeValue("idcntr");
                    if (connector == null) {
                        relation[index++] = -1;
                    } else {
                        int hash = connector.indexOf("#");
                        relation[index++] = this.shape.getObjectId(connector.substring(hash + 1));
                    }

                    // A relation pointing to itself marks the boss and is not kept.
                    if (source != null && source.equalsIgnoreCase(target)) {
                        // Stepping back three slots lets the next relation overwrite this one.
                        // After the step, relation[index] holds its source id.
                        index -= 3;
                        obj.setBoss(relation[index]);
                    }
                }
            }

            SolidObject member = null;
            IntList employees = new IntList();
            IntList assistants = new IntList();
            int relIndex = 0;

            while(true) {
                int count = index / 3;
                // The lists are cleared on every pass so each leader receives only its own
                // members.
                employees.clear();
                assistants.clear();
                if (relIndex >= count) {
                    return;
                }

                int sourcePos = relIndex * 3;
                int leaderPos = sourcePos + 1;
                int leader = relation[leaderPos];
                // A leader of -1 means either no destination or an entry already taken during an
                // earlier leader's pass, because processed slots are set to -1.
                if (leader != -1) {
                    relation[leaderPos] = -1;
                    int memberId = relation[sourcePos];
                    if (memberId != -1) {
                        member = (SolidObject)this.document3.getCellObjectForFC(49, memberId);
                        relation[sourcePos] = -1;
                        if (member != null) {
                            member.setLeader(leader);
                            // Only node types 2 and 3 are listed on the leader. Other members just
                            // get the leader set.
                            if (member.getNodeType() == 2) {
                                employees.add(Integer.valueOf(memberId));
                            } else if (member.getNodeType() == 3) {
                                assistants.add(Integer.valueOf(memberId));
                            }
                        }
                    }

                    int connectorPos = sourcePos + 2;
                    int connectorId = relation[connectorPos];
                    if (connectorId != -1) {
                        SolidObject connectorObject = (SolidObject)this.document3.getCellObjectForFC(49, connectorId);
                        relation[connectorPos] = -1;
                        if (connectorObject != null) {
                            connectorObject.setLeader(leader);
                            connectorObject.setEmployeeTarget(memberId);
                            // The connector takes the node type of the member loaded last.
                            connectorObject.setNodeType(member.getNodeType());
                        }
                    }

                    // Collect the remaining relations that share this leader.
                    for(int other = relIndex + 1; other < count; ++other) {
                        int otherPos = other * 3;
                        int otherLeaderPos = otherPos + 1;
                        int otherLeader = relation[otherLeaderPos];
                        if (otherLeader == leader) {
                            relation[otherLeaderPos] = -1;
                            int otherId = relation[otherPos];
                            if (otherId != -1) {
                                member = (SolidObject)this.document3.getCellObjectForFC(49, otherId);
                                relation[otherPos] = -1;
                                if (member != null) {
                                    member.setLeader(otherLeader);
                                    if (member.getNodeType() == 2) {
                                        employees.add(Integer.valueOf(otherId));
                                    } else if (member.getNodeType() == 3) {
                                        assistants.add(Integer.valueOf(otherId));
                                    }
                                }
                            }

                            int otherConnectorPos = otherPos + 2;
                            int otherConnectorId = relation[otherConnectorPos];
                            if (otherConnectorId != -1) {
                                SolidObject connectorObject = (SolidObject)this.document3.getCellObjectForFC(49, otherConnectorId);
                                relation[otherConnectorPos] = -1;
                                if (connectorObject != null) {
                                    connectorObject.setLeader(otherLeader);
                                    connectorObject.setEmployeeTarget(otherId);
                                    connectorObject.setNodeType(member.getNodeType());
                                }
                            }
                        }
                    }

                    // The leader receives the lists of all its members at once, in document order,
                    // so each leader is written once per call.
                    SolidObject leaderObject = (SolidObject)this.document3.getCellObjectForFC(49, leader);
                    if (leaderObject != null) {
                        leaderObject.setEmployee(employees.toArray());
                        leaderObject.setAssist(assistants.toArray());
                    }
                }

                ++relIndex;
            }
        }
    }

}
