package emo.fc.html;

import text.chars.ScaleFactors;
import app.editor.ShapeObject;
import emo.commonkit.AttributeChecker;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.Units;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.graphics.objects.CompositeObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Callout;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.HandlePoint;
import emo.graphics.shapes.ShapeFormulas;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import java.util.HashMap;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.DefaultIValue;

// Writes drawing objects as VML elements and attributes.
public class VmlShapeWriter {

    private ShapeObject shape;
    private ObjectWriter formatter;
    private HtmlExporter exporter;
    private Worksheet sheet;
    private boolean cellObjects;
    private String cacheKey;
    private HashMap<String, String> attrMap;
    private boolean dirtyFlag;
    private int stage;
    private BasicSlide slide;
    private CellWriter cachedDir;
    
    protected boolean inline;
    protected int shapeIdCounter = 1026;
    protected HashMap<Integer, String> idToName;
    protected HtmlWriter context;
    
    private boolean compact;
    private int counter;
    private int counter2;
    private IntObjectMap masterCache;
    private int columnCount;
    private boolean relativePaths;
    private SheetHtmlWriter imageWriter;
    private ObjectExporter objectExporter;
    private IntObjectMap document;
    private boolean exportFlag;
    /**
     * Appended to every length written here, such as distance, gap, length and depth.
     */
    private String unit = "pt";
    private int exportMode;

    public VmlShapeWriter(int mode, HtmlWriter writer) {
        // Delegates with a null source.
        this(mode, writer, null);
    }

    public VmlShapeWriter(int mode, HtmlWriter writer, Object source) {
        setSource(mode, writer, source);
    }

    private void writeCallout(Element el) {
        Callout callout = (Callout)shape.getShapeByPointer();
        el.addAttribute("on", "t");
        if(callout.isAccentBar()) {
            el.addAttribute("accentbar", "t");
        }
        int i = callout.getCalloutAngleType();
        String s;
        // Angle types 1 to 4 map to fixed degrees. Any other value, including 0, writes "auto".
        if(i == 1) {
            s = "30";
        } else if(i == 2) {
            s = "45";
        } else if(i == 3) {
            s = "60";
        } else if(i == 4) {
            s = "90";
        } else {
            s = "auto";
        }
        el.addAttribute("angle", s);
        float distance = callout.getDistance();
        // A positive distance takes precedence, and drop is then not written. Drop types outside
        // 0..2 write nothing.
        if(distance > 0) {
            // Lengths are String.valueOf(float) plus the unit, so 12 becomes "12.0pt".
            el.addAttribute("distance", String.valueOf(distance) + unit);
        } else {
            int dropType = callout.getDropType();
            String pos = null;
            if(dropType == 0) {
                pos = "top";
            } else if(dropType == 1) {
                pos = "center";
            } else if(dropType == 2) {
                pos = "bottom";
            }
            if(pos != null) {
                el.addAttribute("drop", pos);
            }
        }
        if(callout.isAutoDrop()) {
            el.addAttribute("dropauto", "t");
        }
        float gap = callout.getGap();
        if(gap > 0) {
            el.addAttribute("gap", String.valueOf(gap) + unit);
        }
        float length = callout.getLength();
        // lengthspecified is written when a length is given or when auto drop is on, even with no
        // length.
        if(length > 0) {
            el.addAttribute("length", String.valueOf(length) + unit);
            el.addAttribute("lengthspecified", "t");
        } else if(callout.isAutoDrop()) {
            el.addAttribute("lengthspecified", "t");
        }
        // minusx, minusy and textborder are always written, as "t" or "f", so the output never
        // depends on a default for them.
        if(callout.isMinusX()) {
            el.addAttribute("minusx", "t");
        } else {                   
            el.addAttribute("minusx", "f");
        }
        if(callout.isMinuxY()) {
            el.addAttribute("minusy", "t");
        } else {
            el.addAttribute("minusy", "f");
        }
        if(callout.hasTextBorder()) {
            el.addAttribute("textborder", "t");
        } else {
            el.addAttribute("textborder", "f");
        }
    }
    
    // Connector start and end points, scaled or made relative to the shape's location
    // depending on the export mode.
    private float[] connectorPoints(boolean inGroup) {
        // Both endpoints are copied before any scaling, so x1..y2 keep the raw connector
        // coordinates while the array entries are overwritten below.
        Connector connector = (Connector)shape.getShapeByPointer();
        com.android.java.awt.geom.k.b_2 start = connector.getMStartPoint();
        com.android.java.awt.geom.k.b_2 end = connector.getMEndPoint();
        float[] points = new float[4];
        float x1 = points[0] = start.a;
        float y1 = points[1] = start.b;
        float x2 = points[2] = end.a;
        float y2 = points[3] = end.b;

        // Mode 2 in a group multiplies by the pixel ratio and truncates to int; outside a group
        // the points are made relative to the shape's location and divided by Units.scale. Mode 1
        // returns the raw points, and other modes scale by the zoom ratio only inside a group.
        if(exportMode == 2) {
            if (inGroup) {
                points[0] = (int)(x1 * ScaleFactors.pixelRatio);
                points[1] = (int)(y1 * ScaleFactors.pixelRatio);
                points[2] = (int)(x2 * ScaleFactors.pixelRatio);
                points[3] = (int)(y2 * ScaleFactors.pixelRatio);
            } else {
                float tx = 0, ty = 0;
                com.android.java.awt.geom.k general = shape.getLocationPoint();
                // With no location point the offsets stay 0, so the points are only divided by the
                // scale. For example, start.a 100, location x 40 and Units.scale 2 give 30.
                if(general != null) {
                    tx = (float)general.getX();
                    ty = (float)general.getY();
                }
                points[0] = (start.a - tx) / Units.scale;
                points[1] = (start.b - ty) / Units.scale;
                points[2] = (end.a - tx) / Units.scale;
                points[3] = (end.b - ty) / Units.scale;
            }
        } else if(exportMode != 1) {
            if(inGroup) {
                points[0] *= ScaleFactors.zoomRatio;
                points[1] *= ScaleFactors.zoomRatio;
                points[2] *= ScaleFactors.zoomRatio;
                points[3] *= ScaleFactors.zoomRatio;
            }
        }
        return points;
    }

    // Effect name and direction for the given effect type and direction index.
    private String[] directionValues(int l, int r) {
        String[] s = new String[2];
        // An unlisted effect type leaves both entries null. A listed type with an unlisted
        // direction leaves s[1] null, and callers get null for the direction.
        switch(l) {
            case 1: {
                s[0] = SlideConstants.effectNames[16];
                switch(r) {
                    case 0: {
                        s[1] = "down";
                        break;
                    }
                    case 1: {
                        s[1] = "left";
                        break;
                    }
                    case 2: {
                        s[1] = "right";
                        break;
                    }
                    case 3: {
                        s[1] = "up";
                        break;
                    }
                }
                break;
            }
            case 2: {
                s[0] = SlideConstants.effectNames[0];
                break;
            }
            case 5: {
                s[0] = SlideConstants.effectNames[5];
                switch(r) {
                    case 0: {
                        s[1] = "down";
                        break;
                    }
                    case 1: {
                        s[1] = "left";
                        break;
                    }
                    case 2: {
                        s[1] = "right";
                        break;
                    }
                    case 3: {
                        s[1] = "up";
                        break;
                    }
                }
                break;
            }
            case 6: {
                s[0] = SlideConstants.effectNames[14];
                switch(r) {
                    case 0: {
                        s[1] = "leftDown";
                        break;
                    }
                    case 1: {
                        s[1] = "leftUp";
                        break;
                    }
                    case 2: {
                        s[1] = "rightDown";
                        break;
                    }
                    case 3: {
                        s[1] = "rightUp";
                        break;
                    }
                }
                break;
            }
            case 10: {
                s[0] = SlideConstants.effectNames[4];
                // Two-way directions test only r == 0. Every other value, including negatives,
                // selects the second word.
                if(r == 0) {
                    s[1] = "horizontal";
                } else {
                    s[1] = "vertical";
                }
                break;
            }
            case 15: {
                s[0] = SlideConstants.effectNames[9];
                if(r == 0) {
                    s[1] = "horizontal";
                } else {
                    s[1] = "vertical";
                }
                break;
            }
            case 3: {
                s[0] = SlideConstants.effectNames[1];
                switch(r) {
                    case 0: {
                        s[1] = "down";
                        break;
                    }
                    case 1: {
                        s[1] = "left";
                        break;
                    }
                    case 2: {
                        s[1] = "right";
                        break;
                    }
                    case 3: {
                        s[1] = "up";
                        break;
                    }
                    case 4: {
                        s[1] = "leftDown";
                        break;
                    }
                    case 5: {
                        s[1] = "rightDown";
                        break;
                    }
                    case 6: {
                        s[1] = "leftUp";
                        break;
                    }
                    case 7: {
                        s[1] = "rightUp";
                        break;
                    }
                }
                break;
            }
            case 17: {
                s[0] = SlideConstants.effectNames[6];
                break;
            }
            case 4: {
                s[0] = SlideConstants.effectNames[3];
                if(r == 0) {
                    s[1] = "out";
                } else {
                    s[1] = "in";
                }
                break;
            }
            case 0: {
                s[0] = SlideConstants.effectNames[2];
                // For this effect, index 0 is vertical and the rest horizontal, the reverse of the
                // other two-way cases.
                if(r == 0) {
                    s[1] = "vertical";
                } else {
                    s[1] = "horizontal";
                }
                break;
            }
            case 44: {
                s[0] = SlideConstants.effectNames[10];
                break;
            }
            case 24: {
                s[0] = SlideConstants.effectNames[15];
                break;
            }
            case 16: {
                s[0] = SlideConstants.effectNames[18];
                break;
            }
            case 31: {
                s[0] = SlideConstants.effectNames[11];
                if(r == 0) {
                    s[1] = "horizontal";
                } else {
                    s[1] = "vertical";
                }
                break;
            }
            case 33: {
                s[0] = SlideConstants.effectNames[12];
                if(r == 0) {
                    s[1] = "horizontal";
                } else {
                    s[1] = "vertical";
                }
                break;
            }
            case 29: {
                s[0] = SlideConstants.effectNames[17];
                switch(r) {
                    case 0: {
                        s[1] = "in";
                        break;
                    }
                    case 1: {
                        s[1] = "center";
                        break;
                    }
                    case 2: {
                        s[1] = "inSlightly";
                        break;
                    }
                    case 3: {
                        s[1] = "out";
                        break;
                    }
                    case 4: {
                        s[1] = "bottom";
                        break;
                    }
                    case 5: {
                        s[1] = "outSlightly";
                        break;
                    }
                }
                break;
            }
            case 27: {
                s[0] = SlideConstants.effectNames[13];
                switch(r) {
                    case 0: {
                        s[1] = "across";
                        break;
                    }
                    case 1: {
                        s[1] = "down";
                        break;
                    }
                    case 2: {
                        s[1] = "left";
                        break;
                    }
                    case 3: {
                        s[1] = "right";
                        break;
                    }
                    case 4: {
                        s[1] = "up";
                        break;
                    }
                }
                break;
            }
            case 11: {
                s[0] = SlideConstants.effectNames[8];
                switch(r) {
                    case 0: {
                        s[1] = "up";
                        break;
                    }
                    case 1: {
                        s[1] = "right";
                        break;
                    }
                    case 2: {
                        s[1] = "left";
                        break;
                    }
                    case 3: {
                        s[1] = "down";
                        break;
                    }
                }
                break;
            }
            case 12: {
                s[0] = SlideConstants.effectNames[7];
                break;
            }
        }
        return s;
    }

    // 创建 vml 三维样式， 如果存在三维样式则创建并返回true,否则返回false.
    private boolean writeThreeD(Element el) {
        SharedAttrLib attrLib = shape.getCellObjectSheet().getParent().getSharedAttrLib();
        int lib = shape.getThreeDAttLib();
        int row = shape.getThreeDAttRow();
        boolean result = AttributeChecker.isThreeDOn(attrLib, row, lib);
        // When 3D is off, nothing is added to the element and the caller gets false.
        if(!result) {
            return false;
        }
        el.addAttribute("on", "t");
        float skewAngle = AttributeChecker.getSkewAngle(attrLib, row, lib);
        // 把-135作为默认角度
        if(skewAngle != -135) {
            StringBuffer viewpoint = new StringBuffer();
            StringBuffer viewpointorigin = new StringBuffer();
            // The angle is truncated to int before matching, so 45.7 takes the 45 case. An angle
            // with no case writes no viewpoint attributes but still writes skewangle.
            switch((int)skewAngle) {
                case 0: {
                    viewpoint.append(0);
                    viewpoint.append(',');
                    viewpoint.append(0);
                    viewpointorigin.append(0);
                    viewpointorigin.append(',');
                    viewpointorigin.append(0);
                    break;
                }
                case 45: {
                    viewpoint.append(-1250000);
                    viewpoint.append(',');
                    viewpoint.append(1250000);
                    viewpointorigin.append(-0.5);
                    viewpointorigin.append(',');
                    viewpointorigin.append(0.5);
                    break;
                }
                case 90: {
                    viewpoint.append(0);
                    viewpoint.append(',');
                    viewpoint.append(1250000);
                    viewpointorigin.append(0);
                    viewpointorigin.append(',');
                    viewpointorigin.append(0.5);
                    break;
                }
                case 135: {
                    viewpoint.append(',');
                    viewpoint.append(1250000);
                    viewpointorigin.append(',');
                    viewpointorigin.append(0.5);
                    break;
                }
                case -90: {
                    viewpoint.append(0);
                    viewpointorigin.append(0);
                    break;
                }
                case -45: {
                    viewpoint.append(-1250000);
                    viewpointorigin.append(-0.5);
                    break;
                }
                case 180: {
                    viewpoint.append(',');
                    viewpoint.append(0);
                    viewpointorigin.append(',');
                    viewpointorigin.append(0);
                    break;
                }
                case -360: {
                    viewpoint.append(-1250000);
                    viewpoint.append(',');
                    viewpoint.append(0);
                    viewpointorigin.append(-0.5);
                    viewpointorigin.append(',');
                    viewpointorigin.append(0);
                    break;
                }
            }
            // Each attribute is written only if its case appended something, so an unmatched angle
            // leaves both out.
            if(viewpoint.length() > 0) {
                el.addAttribute("viewpoint", viewpoint.toString());
            }
            if(viewpointorigin.length() > 0) {
                el.addAttribute("viewpointorigin", viewpointorigin.toString());
            }

            el.addAttribute("skewangle", String.valueOf(skewAngle));
        }
        float rotationX = AttributeChecker.getRotationX(attrLib, row, lib);
        float rotationY = AttributeChecker.getRotationY(attrLib, row, lib);
        if (rotationX != 0 || rotationY != 0) {
            // The X rotation is negated and the Y kept. For example, 30 and 10 give "-30.0,10.0".
            // Both zero writes nothing.
            el.addAttribute("rotationangle", new StringBuffer().append(-rotationX).append(',').append(rotationY).toString());
        }
        float depth = AttributeChecker.getDepth(attrLib, row, lib);
        String key;
        String value;
        // The sign of depth picks the attribute, and the value is always written as a magnitude.
        // For example, -12 gives foredepth "12.0pt", while 0 gives backdepth "0.0pt".
        if(depth >= 0) {
            value = depth + unit;
            key = "backdepth";
        } else {
            value = (-depth) + unit;
            key = "foredepth";
        }
        el.addAttribute(key, value);
        boolean perspective = AttributeChecker.isPerspective(attrLib, row, lib);
        if(perspective) {
            el.addAttribute("type", "perspective");
        }
        int preset = AttributeChecker.getRenderType(attrLib, row, lib);
        // Preset 1 and any value outside 0..3 add no render attributes.
        switch(preset) {
            case 0: {
                el.addAttribute("render", "wireFrame");
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                el.addAttribute("specularity", "80000f");
                break;
            }
            case 3: {
                el.addAttribute("specularity", "80000f");
                el.addAttribute("diffusity", "43712f");
                el.addAttribute("metal", "t");
                break;
            }
        }
        float zRotation = AttributeChecker.getLightLevel(attrLib, row, lib);
        // The light level is compared exactly against two float constants. Any other value writes
        // no brightness or light levels.
        if(zRotation == 0.7f) {
            el.addAttribute("brightness", "10000f");
            el.addAttribute("lightlevel", "44000f");
            el.addAttribute("lightlevel2", "24000f");
        } else if(zRotation == 0.4f) {
            el.addAttribute("brightness", "4000f");
            el.addAttribute("lightlevel", "52000f");
            el.addAttribute("lightlevel2", "14000f");
        }
        String c = HtmlUtils.toHexColor(AttributeChecker.getColor(attrLib, row, lib), null);
        if (c != null) {
            el.addAttribute("color", c);
        }
        StringBuffer lightPosition1 = new StringBuffer();
        StringBuffer lightPosition2 = new StringBuffer();
        float[] xy = AttributeChecker.getLightPosition(attrLib, row, lib);
        int x = (int)xy[0];
        // A coordinate equal to its default is left out. When only y is written, the value starts
        // with the comma, for example ",20000".
        if(x != 50000) {
            lightPosition1.append(x);
        }
        int y = (int)xy[1];
        if(y != 0) {
            lightPosition1.append(',');
            lightPosition1.append(y);
        }

        xy = AttributeChecker.getLightPosition2(attrLib, row, lib);
        x = (int)xy[0];
        // The second light uses a different default x than the first.
        if(x != -50000) {
            lightPosition2.append(x);
        }
        y = (int)xy[1];
        if(y != 0) {
            lightPosition2.append(',');
            lightPosition2.append(y);
        }
        // A light position whose coordinates both match the defaults writes no attribute at all.
        if(lightPosition1.length() > 0) {
            el.addAttribute("lightposition", lightPosition1.toString());
        }
        if(lightPosition2.length() > 0) {
            el.addAttribute("lightposition2", lightPosition2.toString());
        }
        return true;
    }

    private void writeFlip(boolean isGroup, DefaultIValue el, int objectType) {
        String flip = null;
        boolean flipX = false;
        boolean flipY = false;
        if(isGroup) {
            // With isGroup set, the flips are read from the shape as a Connector, and the object
            // type check is skipped.
            Connector connector = (Connector)shape.getShapeByPointer();
            flipX = connector.isMXFlip();
            flipY = connector.isMYFlip();
        } else {
            flipX = shape.isHorizontalFlip();
            flipY = shape.isVerticalFlip();
            // For object type 75 the flip survives only when the shape's own type is one of the
            // listed ones and its picture data has a positive size. Otherwise both flips are
            // cleared.
            if(objectType == 75) {
                // the flip is kept only for these object types when they carry data
                objectType = shape.getObjectType();
                if((objectType == 0 ||
                        objectType == 17 ||
                        objectType == 5 ||
                        objectType == 6 ||
                        objectType == 12) && PictureStreamUtil.getPictureSize(shape.getDataByPointer(), 0) > 0) {
                } else {
                    flipX = false;
                    flipY = false;
                }
            }
        }
        // Both flips together give "x y". No flip leaves the attribute out.
        if(flipX && flipY) {
            flip = "x y";
        } else if(flipX) {
            flip = "x";
        } else if(flipY) {
            flip = "y";
        }
        if(flip != null) {
            el.addAttribute("flip", flip);
        }
    }
    
    // Writes a group element and its children; nested groups are written recursively.
    private Element writeGroup(Element parent, ShapeObject group, boolean isBackground, boolean isPlaceholder) {
        Element groupVml = parent.addElement(new QName("GROUP", VmlNamespaces.VML));
        // The shape field is switched to the group before writeShape, and each non-group child
        // below replaces it. After this method returns, the field holds the last child written,
        // not the group.
        this.shape = group;
        writeShape(parent, groupVml, true, isBackground, -1);
        int objectType = group.getObjectType();
        if(objectType == 21) {
            writeShapeContent(groupVml, false);
            writeSlideShapes(groupVml, true);
        }
        if(formatter != null) {
            HashMap<Integer, AnimationInfo> animation = formatter.animations;
            if(animation != null) {
                AnimationInfo animationInfo = animation.get(group.getObjectID());
                if(animationInfo != null) {
                    addAnimation(groupVml, animationInfo);
                }
            }
        }
        ShapeObject shapes[] = ((CompositeObject)group).getDirectChild();
        if(shapes != null) {
            for(int i = 0, length = shapes.length; i < length; i++) {
                objectType = shapes[i].getObjectType();
                // Types 22 and 21 are nested groups and recurse with isBackground set to true,
                // whatever was passed in. Only leaf shapes reach the image check.
                if(objectType == 22 || objectType == 21) {
                    writeGroup(groupVml, shapes[i], true, isPlaceholder);
                } else {
                    shape = shapes[i];
                    writeShapeContent(groupVml, false);
                    writeSlideShapes(groupVml, true);
                    if((!isPlaceholder
                            && (exportMode == 5 || exportMode == 2 || exportMode == 1)
                            && needsTextFill(shape))
                            || (exportMode == 1 && objectType == 3)) {
                        // The image element goes to the outer parent, not into groupVml.
                        writeImageElement(parent, true, true);
                    }
                    
                }
            }
        }
        return groupVml;
    }

    // Writes the shape's handles with their position and ranges.
    private void writeHandles(BaseShape shape, Element el) {
        ShapeFormulas handles[] = shape.getHandler();
        if(handles != null) {
            Branch handlesElement = el.addElement(new QName("handles", VmlNamespaces.VML));
            // Every handle gets an h element, even when none of its five formulas is set. A null
            // handler array writes no handles element.
            for(int i = 0; i < handles.length; i++) {
                ShapeFormulas handle = handles[i];
                // Formula indexes 0 to 4 map in order to position, xrange, yrange, polar and
                // radiusrange. Each is written as "first,second".
                HandlePoint p = handle.getFormula(0);
                Element point = handlesElement.addElement(new QName("h", VmlNamespaces.VML));
                if(p != null) {
                    point.addAttribute("position", p.getFirst() + "," + p.getSecond());
                }
                p = handle.getFormula(1);
                if(p != null) {
                    point.addAttribute("xrange", p.getFirst() + "," + p.getSecond());
                }
                p = handle.getFormula(2);
                if(p != null) {
                    point.addAttribute("yrange", p.getFirst() + "," + p.getSecond());
                }
                p = handle.getFormula(3);
                if(p != null) {
                    point.addAttribute("polar", p.getFirst() + "," + p.getSecond());
                }
                p = handle.getFormula(4);
                if(p != null) {
                    point.addAttribute("radiusrange", p.getFirst() + "," + p.getSecond());
                }
            }
        }
    }
}
